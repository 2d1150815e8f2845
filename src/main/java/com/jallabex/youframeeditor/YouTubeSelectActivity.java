/*
 * Shows a preference list holding one account-name entry, under a header bar sized from the
 * display width and orientation. onCreate reads the width, height, density and rotation first,
 * because both the preference objects and initViewUI take those values. The back button and the
 * system back key both close the screen with slide animations chosen by orientation.
 */
package com.jallabex.youframeeditor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.SgPreferenceCategoryErmpty;
import com.jallabex.youframeeditor.controls.SgTextValuePreference2;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

public class YouTubeSelectActivity extends PreferenceActivity implements View.OnClickListener,
	SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener 
{

	/**
	 * The width scales the bar sizes and the account preference; the height is passed only to the
	 * category.
	 */
	private int mnWidth, mnHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		final Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		mnWidth = dm.widthPixels;
		mnHeight = dm.heightPixels;
		mfDensity = dm.density;
		
		// Rotations 1 and 3 mean landscape and 2 and 4 portrait; any other value leaves
		// mbLandscape false.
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
		// The preference hierarchy is built once the orientation is known, so the preference
		// controls get the landscape flag.
		setPreferenceScreen(createPreferenceHierarchy());
		// PreferenceActivity shows its preferences in the ListView with id android.R.id.list,
		// which this layout must supply. initViewUI needs this layout inflated to find its views.
		setContentView(R.layout.youtube_video_select);

		initViewUI();
	}

	private SgPreferenceCategoryErmpty mPrefCatYouTube; 
	private SgTextValuePreference2 mYouTubeName;
	private boolean mbLandscape;
	private float mfDensity = 1;
	/**
	 * Returns a root screen with one category holding one text-value preference, or null when no
	 * preference manager or screen is available.
	 */
	private PreferenceScreen createPreferenceHierarchy(){
		boolean bUseFixedPos = true;
		// Root
		PreferenceManager pMgr = getPreferenceManager();
		if(pMgr == null)
			return null;
		
		PreferenceScreen root = pMgr.createPreferenceScreen(this);
		if(root == null)
			return null;
		
		// 1. YouTube Account Name
		final String youtubeTxt = getString(R.string.youtube_account);
		// The account name starts empty, so the entry shows only its label until something updates
		// mYouTubeName.
		String youTubeAccountName = "";
		mPrefCatYouTube = new SgPreferenceCategoryErmpty(this,mbLandscape,mnHeight,bUseFixedPos);
		root.addPreference(mPrefCatYouTube);

		mYouTubeName = new SgTextValuePreference2(this, youtubeTxt, youTubeAccountName,
			false, mbLandscape, mnWidth, mfDensity);
		// The key lets the entry be found again by findPreference.
		mYouTubeName.setKey("connected_youframe");
		mPrefCatYouTube.addPreference(mYouTubeName);
		
		return root;
	}
	
	public void initViewUI()
	{
		final int BTN_taWidth = 112;
		int deviceW = mnWidth;

		// On a 720-wide portrait display this is 75; getCurrentVlaue handles the rounding.
		int nBtnWidth = getCurrentVlaue(BTN_taWidth, deviceW);
		int nBtnHeight = (int) (nBtnWidth * 1.0f);

		int nTopBar = (int) (nBtnWidth * 0.44642857f );
		int nTopBarMgnT = (int) (nBtnWidth * 1.5357143f );
		int nTextMgnT = (int) (nBtnWidth * 0.5625f );
		int nTextMgnL = getCurrentVlaue(54, deviceW);

		// For a button width of 112 this is 20, so the list body below starts at 172 + 20 = 192
		// pixels.
		int nListMgnT = (int) (nBtnWidth * 0.17857143f );
		
		FrameLayout fLayout = (FrameLayout) findViewById(R.id.silde_side_bar);
		FrameLayout.LayoutParams floPrmsSideBar = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
		if( mbLandscape )
			floPrmsSideBar.width = nBtnWidth;
		else
			floPrmsSideBar.height = nBtnHeight;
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
		// Dividing by density gives setTextSize a value in sp that matches the pixel amount at the
		// default font scale.
		tv.setTextSize((float) (nTopBarMgnT * 0.235 / mfDensity));
		tv.setText(R.string.playlist);

		fLayout = (FrameLayout) findViewById(R.id.flo_list_body_pd);
		fLayout.setPadding(0, nTopBarMgnT+nListMgnT, 0, 0);
	}
	
	/**
	 * Uses the same proportional scaling as the other screens: value * deviceW / 1920 in landscape
	 * and / 1080 otherwise, rounded by adding 0.5 before truncation.
	 */
	public int getCurrentVlaue(int value,int deviceW)
	{
		if( mbLandscape )
			return (int) ((float)value * (float)deviceW  / 1920.0f + 0.5f);
		else
			return (int) ((float)value * (float)deviceW  / 1080.0f + 0.5f);
	}
	public void doFinish()
	{
		finish();
		overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out );
	}

	public void mOnClick(View v)
	{
		final int nId = v.getId();
		switch ( nId )
		{
		case R.id.btn_back:
			doFinish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() 
	{
		// super closes the activity, and the transition call after it replaces the exit animation.
		super.onBackPressed();
		overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out );
	}

	@Override
	public boolean onPreferenceClick(Preference preference) 
	{
		// Returning false lets the preference's default click handling proceed.
		return false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}

	@Override
	public void onClick(View v) {
	}
}
