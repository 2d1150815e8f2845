/*
 * Builds a playlist screen whose bars are sized from the display width and orientation, and offers
 * two AlertDialog popups: a playlist list and a playlist add form. onCreate reads the display
 * metrics and rotation into mnWidth, mfDensity and mbLandscape, and initViewUI then uses them
 * through getCurrentVlaue, so those fields must be set before initViewUI runs. Opening
 * YouTubeSelectActivity and leaving this screen both apply slide animations chosen by mbLandscape.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.SearchQueryAdapter;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;

public class YouTubeAddActivity extends Activity{

	/**
	 * Display width in pixels, read once in onCreate; every scaled size in initViewUI is derived
	 * from it.
	 */
	private int mnWidth;
	/**
	 * True for rotation values 1 and 3, false for 2 and 4; any other value leaves it at its
	 * previous value, false by default. It picks both the scaling base and the slide animations.
	 */
	private boolean mbLandscape;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		final Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		mnWidth = dm.widthPixels;
		// Stored before initViewUI runs so that method can turn pixel sizes into text sizes.
		mfDensity = dm.density;
		setContentView(R.layout.youtube_video_add);
		final int nDegree = YouFrameUtils.getRealRotation(display.getRotation(), this.getResources().getConfiguration());

		switch (nDegree) {
		case 1:
		case 3:
			mbLandscape = true;
			break;
		case 2:
		case 4:
			mbLandscape = false;
			break;
		}
		// Runs last because it needs the inflated layout and both mnWidth and mbLandscape.
		initViewUI();
	}
	
	public void initViewUI()
	{
		final int BTN_taWidth = 112;

		int deviceW = mnWidth;

		// Every other size derives from this button width. On a 720-wide portrait display it is
		// 112 * 720 / 1080 + 0.5 = 75.17, truncated to 75. On a 1080-wide portrait or 1920-wide
		// landscape display it stays 112.
		int nBtnWidth = getCurrentVlaue(BTN_taWidth, deviceW);
		int nBtnHeight = (int) (nBtnWidth * 1.0f);

		// Multiples of the button width keep the bars in proportion. For a width of 112 the top
		// bar margin is 172 and the title top margin is 63 (112 * 0.5625).
		int nTopBar = (int) (nBtnWidth * 0.44642857f );
		int nTopBarMgnT = (int) (nBtnWidth * 1.5357143f );
		int nTextMgnT = (int) (nBtnWidth * 0.5625f );
		int nTextMgnL = getCurrentVlaue(54, deviceW);

		FrameLayout fLayout = (FrameLayout) findViewById(R.id.silde_side_bar);
		FrameLayout.LayoutParams floPrmsSideBar = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
		// Landscape sets only the side bar's width and portrait only its height, in both cases to
		// the button size.
		if( mbLandscape )
			floPrmsSideBar.width = nBtnWidth;
		else
			floPrmsSideBar.height = nBtnHeight;
		// Setting the params back makes the view request a new layout; changing the fields alone
		// does not request one.
		fLayout.setLayoutParams(floPrmsSideBar);

		fLayout = (FrameLayout) findViewById(R.id.lo_top_bar_pd);
		fLayout.setPadding(0,0,0,0);

		fLayout = (FrameLayout) findViewById(R.id.lo_top_bar_bg);
		FrameLayout.LayoutParams floPrms_TopBar = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
		floPrms_TopBar.height = nTopBarMgnT;
		fLayout.setLayoutParams(floPrms_TopBar);

		fLayout = (FrameLayout) findViewById(R.id.lo_title_bar_pd);
		fLayout.setPadding(nTextMgnL,nTextMgnT,0,0);

		fLayout = (FrameLayout) findViewById(R.id.lo_title_bar_bg);
		FrameLayout.LayoutParams floPrmsNumberBar = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
		floPrmsNumberBar.height = nTopBar;
		fLayout.setLayoutParams(floPrmsNumberBar);


		final TextView tv = (TextView) findViewById(R.id.lo_title);				
		// setTextSize takes scaled pixels, so dividing by density turns the pixel amount into sp.
		// For a 172 margin at density 3 the text size is 172 * 0.235 / 3, about 13.5.
		tv.setTextSize((float) (nTopBarMgnT * 0.235 / mfDensity));
		tv.setText(R.string.playlist);

		fLayout = (FrameLayout) findViewById(R.id.lo_center);				
		// The top padding equals the top bar height set above, so the centre content starts just
		// beneath the bar.
		fLayout.setPadding(0, nTopBarMgnT, 0, 0);
	}

	/**
	 * Scales a size by deviceW / 1920 in landscape or by deviceW / 1080 otherwise. Adding 0.5
	 * before the int cast rounds to the nearest integer for positive inputs.
	 */
	public int getCurrentVlaue(int value,int deviceW)
	{
		if( mbLandscape )
			return (int) ((float)value * (float)deviceW  / 1920.0f + 0.5f);
		else
			return (int) ((float)value * (float)deviceW  / 1080.0f + 0.5f);
	}

	/**
	 * overridePendingTransition follows finish() to replace the default exit animation. It uses
	 * the right-slide resource in landscape and the bottom-slide one otherwise.
	 */
	public void doFinish()
	{
		finish();
		overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out );
	}


	@Override
	public void onBackPressed() 
	{
		// super closes the activity, then the same transition as in doFinish replaces its exit
		// animation.
		super.onBackPressed();
		overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out );
	}

	/**
	 * Dispatches clicks by view id; any id other than the two handled ones does nothing.
	 */
	public void mOnClick(View v)
	{
		final int nId = v.getId();
		switch ( nId )
		{
		case R.id.btn_back:
			doFinish();
			break;
		case R.id.popup_youtube_add:
			Intent intent = new Intent(getBaseContext(), YouTubeSelectActivity.class);
			startActivity(intent);
			// The entering animation is chosen by orientation, matching the exit animations this
			// screen uses when it closes.
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Holds 1 until onCreate stores the display density.
	 */
	private float mfDensity = 1;
	private SearchQueryAdapter mSearchQueryAdapter = null;
	/**
	 * Shared by both popups: each one stores its newly shown dialog here. Once the add form opens
	 * from the list dialog, this field refers to the add form.
	 */
	private AlertDialog mPopupPlDlg = null;
	private void popUpOptionYouTubePlaylist() 
	{
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this,
				android.app.AlertDialog.THEME_HOLO_LIGHT);

		LinearLayout loTitle = (LinearLayout) View.inflate(this,
				R.layout.popup_title_add, null);

		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null) 
		{
			tvTitle.setText(R.string.playlist);
		}
		final Button popupAddBtn = (Button) loTitle.findViewById(R.id.popup_add_btn);
		popupAddBtn.setBackgroundResource(R.drawable.add_n);
		// Swaps the drawable on press and release to show a pressed state. Returning false leaves
		// the event unconsumed, so the button's own touch handling still runs. Release also opens
		// the add form on top of this dialog.
		popupAddBtn.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				final int action = event.getAction();
				if(action == MotionEvent.ACTION_DOWN)
				{
					popupAddBtn.setBackgroundResource(R.drawable.add_s);
				}
				else if(action == MotionEvent.ACTION_UP)
				{
					popupAddBtn.setBackgroundResource(R.drawable.add_n);
					popUpOptionYouTubePlaylistAdd();
				}
				return false;						
			}
		});
		myAlertDialog.setCustomTitle(loTitle);

		LinearLayout loBody_Video = (LinearLayout) View.inflate(this,
				R.layout.popup_video_list, null);

		ListView mPlayListView = (ListView) loBody_Video.findViewById(R.id.video_list);
		ArrayList<String> arYouTubePlNameTmp = new ArrayList<String>();
		ArrayList<String> arYouTubePlIdTmp = new ArrayList<String>();
		// The list view shows whatever mSearchQueryAdapter holds, and here it starts with no
		// names.
		mSearchQueryAdapter = new SearchQueryAdapter(getApplicationContext(), arYouTubePlNameTmp,-1);
		mPlayListView.setAdapter(mSearchQueryAdapter);
		mPlayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
			}
		});

		myAlertDialog.setView(loBody_Video);
		myAlertDialog.setPositiveButton(
				getResources().getString(R.string.popup_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		mPopupPlDlg = myAlertDialog.create();
		mPopupPlDlg.show();
	}

	private void popUpOptionYouTubePlaylistAdd() 
	{
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this,
				android.app.AlertDialog.THEME_HOLO_LIGHT);

		LinearLayout loTitle = (LinearLayout) View.inflate(this,
				R.layout.popup_title, null);

		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null) 
		{
			tvTitle.setText(R.string.playlist);
		}
		myAlertDialog.setCustomTitle(loTitle);

		LinearLayout loBody_Video = (LinearLayout) View.inflate(this,
				R.layout.popup_video_pl, null);

		final TextView textView = (TextView) loBody_Video.findViewById(R.id.youtube_popup_title);
		textView.setText(getString(R.string.youtube_account));

		final TextView tvAccountValue = (TextView) loBody_Video.findViewById(R.id.video_account_value);

		LinearLayout lLayout = (LinearLayout) loBody_Video.findViewById(R.id.video_account);
		lLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});


		//select popup
		final TextView textView1 = (TextView) loBody_Video.findViewById(R.id.select_popup_title);
		textView1.setText(getString(R.string.select_playlist));

		final TextView tvValue1 = (TextView) loBody_Video.findViewById(R.id.select_popup_text_value);
		// The playlist selection row starts with a blank value.
		tvValue1.setText("");

		LinearLayout lLayout1 = (LinearLayout) loBody_Video.findViewById(R.id.select_popup_llayout);
		lLayout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		myAlertDialog.setView(loBody_Video);
		myAlertDialog.setPositiveButton(
				getResources().getString(R.string.add),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		myAlertDialog.setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		mPopupPlDlg = myAlertDialog.create();
		mPopupPlDlg.show();
	}
}
