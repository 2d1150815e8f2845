/*
 * Shows a help screen with a three-row list (quick guide, user manual, homepage), sizing its bars,
 * text and rows at runtime from the screen width and orientation. onCreate records the width,
 * density and orientation in fields, then builds the layout and list. ViewUI, getCurrentVlaue, the
 * back-button touch listener and the adapter all read those fields, so they must be set first. Row
 * 0 starts QuickGuideActivity, and rows 1 and 2 open a web address with a VIEW intent. Leaving the
 * screen plays a slide animation chosen by orientation, and onDestroy recycles the row views by
 * the ids getView gave them.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Help menu listing the quick guide, the user manual and the homepage.
 */
public class HelpListActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Backing list for the rows. The adapter holds this same list object, so items added after the
	 * adapter is built still show up.
	 */
	private ArrayList<ListItem> mListItemList;
	private ListItemAdapter mListItemAdapter;
	private ListView mList;

	/**
	 * Screen width in pixels, the base that getCurrentVlaue scales every layout size against.
	 */
	private int mnWidth;

	private float mfDensity = (float)1.0;
	/**
	 * Stays false unless onCreate finds a 90 or 270 degree rotation. It picks the reference width,
	 * row height and animations.
	 */
	private boolean mbLandscape = false;
	private String mLocale;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_listview2);

		// Three-letter ISO language code of the default locale, read by the item-click handler.
		mLocale = Locale.getDefault().getISO3Language();
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// Density divides pixel sizes before setTextSize, which treats its argument as scaled
		// pixels.
		mfDensity = metrics.density;
		mnWidth = metrics.widthPixels;
		int rotation = display.getRotation();
		// The raw display rotation is adjusted against the current configuration before it is
		// tested. Any value not matched below leaves mbLandscape at its default of false.
		rotation = YouFrameUtils.getRealRotation(rotation, getResources().getConfiguration());
		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			mbLandscape = true;
		} else if (rotation == Surface.ROTATION_180 || rotation == 4) {
			mbLandscape = false;
		}
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", Activity.MODE_PRIVATE);
		int nLanguageCode = pref.getInt("LanguageCode", 0);
		// The stored language code is applied before the list labels are read with getString
		// further down.
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), nLanguageCode);

		// Defaults to true, so the screen is kept on unless the preference was saved as false.
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		if(bAutoLockDisable) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Both calls depend on mnWidth and mbLandscape set above, so they must stay after the
		// metrics and rotation code.
		ViewUI();
		onTouchEvent();

		mListItemList = new ArrayList<ListItem>();
		// The adapter is created before the items are added. This works because getCount reads the
		// list size each time it is called.
		mListItemAdapter = new ListItemAdapter(getBaseContext(), mListItemList);
		mListItemList.add(new ListItem(0, getString(R.string.quick_guide)));
		mListItemList.add(new ListItem(1, getString(R.string.user_manual2)));
		mListItemList.add(new ListItem(2, getString(R.string.visit_homepage2)));

		mList = (ListView)findViewById(R.id.plmgmt_list);
		mList.setAdapter(mListItemAdapter);
		mList.setOnItemClickListener(this);
	}

	/**
	 * Sizes and pads the side bar, top bar, title bar and list container from one design button
	 * width of 112 units. It also hides the refresh button.
	 */
	public void ViewUI() {
		FrameLayout flo_;
		int nTextMgnL, nTextMgnT, nBtnW, nBtnH;
		int nBtnRefreshMgnR, nBtnRefreshMgnT, nBtnRefreshW, nBtnRefreshH;
		int nTopBar, nTopBarMgnT;

		int deviceW = mnWidth;
		// button
		nBtnW = getCurrentVlaue(112, deviceW);
		// nBtnH is set here for both orientations because the side-bar code below reads it even on
		// the landscape path.
		nBtnH = (int)(nBtnW*1.f);
		nBtnRefreshMgnR = getCurrentVlaue(33, deviceW);
		nBtnRefreshMgnT = (int)(nBtnW*0.375f);
		nBtnRefreshW = getCurrentVlaue(85, deviceW);
		nBtnRefreshH = (int)(nBtnW*0.75f);


		// top
		if(mbLandscape) {
			// text
			nBtnW = this.getCurrentVlaue(112, deviceW);
			nTextMgnL = this.getCurrentVlaue(54, deviceW);
			nTextMgnT = (int)(nBtnW*0.5625f);
			nTopBar  = (int)(nBtnW*0.44642857f);
			// nTopBarMgnT is both the top bar's height and the list's top padding, so the list
			// starts just below the bar. For example, nBtnW 112 gives (int)172.0000016 = 172.
			nTopBarMgnT = (int)(nBtnW*1.5357143f);
			int nBottomBarH = (int)(nBtnW*0.95535713f);
			int nBottomBarMgnT = (int)(nBtnW*0.17857143f);
		} else {
			// text
			nTextMgnT = (int)(nBtnW*0.5625f);
			nTextMgnL = getCurrentVlaue(54, deviceW);
			nBtnW = getCurrentVlaue(112, deviceW);
			nBtnH = (int)(nBtnW*1.f);
			nTopBar  = (int)(nBtnW*0.44642857f);
			nTopBarMgnT = (int)(nBtnW*1.5357143f);
			int nBottomBarH = (int)(nBtnW*0.95535713f);
			int nBottomBarMgnT = (int)(nBtnW*0.17857143f);
		}

		FrameLayout flo = (FrameLayout)findViewById(R.id.silde_side_bar);
		FrameLayout.LayoutParams floPrmsSideBar = (FrameLayout.LayoutParams)flo.getLayoutParams();
		// In portrait the side bar runs across the screen and gets a height. In landscape it runs
		// down the side and gets a width.
		if (!mbLandscape)
			floPrmsSideBar.height = nBtnH;
		else
			floPrmsSideBar.width = nBtnW;
		flo.setLayoutParams(floPrmsSideBar);

		flo_ = (FrameLayout)findViewById(R.id.lo_top_bar_pd);
		flo_.setPadding(0, 0, 0, 0);
		flo_ = (FrameLayout)findViewById(R.id.lo_top_bar_bg);
		FrameLayout.LayoutParams floPrms_TopBar = (FrameLayout.LayoutParams)flo_.getLayoutParams();
		floPrms_TopBar.height = nTopBarMgnT;
		flo_.setLayoutParams(floPrms_TopBar);

		flo_ = (FrameLayout)findViewById(R.id.lo_title_bar_pd);
		flo_.setPadding(nTextMgnL, nTextMgnT, 0, 0);
		flo_ = (FrameLayout)findViewById(R.id.lo_title_bar_bg);
		FrameLayout.LayoutParams floPrmsNumberBar = (FrameLayout.LayoutParams)flo_.getLayoutParams();
		floPrmsNumberBar.height = nTopBar;
		flo_.setLayoutParams(floPrmsNumberBar);

		flo_ = (FrameLayout)findViewById(R.id.list_bar);
		flo_.setPadding(0, nTopBarMgnT, 0, 0);

		TextView textView_title = (TextView)findViewById(R.id.textViewPlus_title1);
		// Title size follows the top-bar height. With a bar of 172 px at density 3, 172*0.235/3
		// gives about 13.5.
		textView_title.setTextSize((float)(nTopBarMgnT*0.235/mfDensity));
		textView_title.setText(R.string.help);

		flo_ = (FrameLayout)findViewById(R.id.btn_refresh_pd);
		flo_.setPadding(0, nBtnRefreshMgnT, nBtnRefreshMgnR, 0);
		// The refresh button is laid out but kept invisible, so it still takes up its space.
		flo_.setVisibility(View.INVISIBLE);
		flo_ = (FrameLayout)findViewById(R.id.btn_refresh_bg);
		FrameLayout.LayoutParams floprmsMeunuBtn = (FrameLayout.LayoutParams)flo_.getLayoutParams();
		floprmsMeunuBtn.height = nBtnRefreshW;
		floprmsMeunuBtn.width = nBtnRefreshH;
		flo_.setLayoutParams(floprmsMeunuBtn);
	}

	/**
	 * Converts a design size into pixels for this screen, taking 1920 as the landscape reference
	 * width and 1080 as the portrait one, and rounding half up. In portrait at 720 px,
	 * 112*720/1080 = 74.67, plus 0.5 is 75.17, truncated to 75.
	 */
	public int getCurrentVlaue(int value, int deviceW) {
		int nValue;

		if (mbLandscape)
			nValue = (int)(((float)value)*deviceW/1920 + 0.5f);
		else
			nValue = (int)(((float)value)*deviceW/1080 + 0.5f);
		return nValue;
	}


	//Button Touch Event
	public void onTouchEvent() {
		Button btnOpn = (Button)findViewById(R.id.btn_back);
		// The listener returns false, so the button's normal touch and click handling still runs
		// after this code.
		btnOpn.setOnTouchListener( new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				int deviceW = mnWidth;
				int nBtnW = getCurrentVlaue(112, deviceW);
				int nBtnH = (int)(nBtnW*1.f);

				final int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN : {
					break;
				}
				case MotionEvent.ACTION_MOVE : {
					break;
				}
				case MotionEvent.ACTION_UP : {
					float end_x = event.getX();
					float end_y = event.getY();

					// On release, the screen closes only if the lift point is at least twice the
					// scaled button size along x (landscape) or y (portrait). Relative to the
					// view, that is far past a 112-unit button.
					if (mbLandscape && end_x >= (nBtnW*2)) {
						finishAnim();
					} else if (!mbLandscape && end_y >= (nBtnH*2)) {
						finishAnim();
					}

					break;
				}
				}

				return false;
			}
		});

	}

	protected void onDestroy() {
		// Looks up each row by the id that getView set to its position, so rows that are not
		// currently attached are not found and are skipped.
		int nIdx = mListItemAdapter.getCount();
		for (int i = 0; i < nIdx; i++) {
			View childView = mList.findViewById(i);
			if (childView != null) {
				YouFrameUtils.recursiveRecycle(childView);	
			}
		}
		// The whole window tree is recycled after the rows, and the item list is emptied before
		// super.onDestroy.
		YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
		if (mListItemList != null) {
			mListItemList.clear();
		}


		System.gc( );
		super.onDestroy();
	}

	/**
	 * A row of the list, holding a position-like value and the label text shown in it.
	 */
	class ListItem {
		ListItem(int value, String text) {
			mValue = value;
			mText = text;
		}

		int mValue;
		String mText;
	}

	/**
	 * Adapter over the activity's own list that sizes each row from the same screen fields as
	 * ViewUI.
	 */
	class ListItemAdapter extends BaseAdapter  {
		Context mContext;
		LayoutInflater inflater;
		ArrayList<ListItem> mItemList;

		public ListItemAdapter(Context context, ArrayList<ListItem> items) {
			mContext = context;
			inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
			mItemList = items;
		}

		public void addItem(ListItem item) {
			mItemList.add(item);
		}

		public int getCount() {
			return mItemList.size();
		}
		public Object getItem(int position) {
			return mItemList.get(position);
		}
		/**
		 * The row position serves as its id, matching the setId call in getView.
		 */
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated only when no view is recycled. Sizes and text are still set on
				// every call, so recycled rows get refreshed.
				convertView = inflater.inflate(R.layout.radio_listview_item2, parent, false);
			}

			if (convertView != null) {
				FrameLayout flo_bar;
				FrameLayout flo_bg;

				int nPrefH, nUnderBarH, nBtnWidth;

				// height and margin top
				int deviceW = mnWidth;

				// Underline height scaled from the button width. At 112 px this is 112*0.035714287
				// + 0.5 = 4.5, which truncates to 4.
				nUnderBarH = (int)(0.5f + (getCurrentVlaue(112, deviceW)*0.035714287f));

				nBtnWidth = getCurrentVlaue(112, deviceW);
				// Row height is 1.25 button widths in landscape and about 1.223 in portrait,
				// giving 140 px or 137 px at a width of 112.
				if (mbLandscape)
					nPrefH = (int)(nBtnWidth*1.25f);
				else
					nPrefH = (int)(nBtnWidth*1.2232143f);

				flo_bg = (FrameLayout)convertView.findViewById(R.id.flo_bg);
				FrameLayout.LayoutParams floPrms_Height = (FrameLayout.LayoutParams)flo_bg.getLayoutParams();
				floPrms_Height.height = nPrefH;
				flo_bg.setLayoutParams(floPrms_Height);

				flo_bar = (FrameLayout)convertView.findViewById(R.id.flo_bottom_pd);
				// Top padding of the row height minus the underline height puts the underline at
				// the row's bottom edge, for example 137 - 4 = 133.
				flo_bar.setPadding(0, nPrefH-nUnderBarH, 0, 0);

				flo_bar = (FrameLayout)convertView.findViewById(R.id.flo_bottom);
				FrameLayout.LayoutParams floPrms_bar = (FrameLayout.LayoutParams)flo_bar.getLayoutParams();
				floPrms_bar.height = nUnderBarH;
				flo_bar.setLayoutParams(floPrms_bar);

				TextView tvValue = (TextView)convertView.findViewById(R.id.pref_title);
				if (tvValue != null) {
					String sValue = mItemList.get(position).mText;
					tvValue.setText(sValue);
					tvValue.setTextSize((float)(nBtnWidth*0.338/mfDensity));
				}

				flo_bar = (FrameLayout)convertView.findViewById(R.id.pref_radio_pd);
				// The radio indicator from the shared row layout is hidden because these rows are
				// plain links.
				flo_bar.setVisibility(View.INVISIBLE);
			}

			// This id lets onDestroy find each row through mList.findViewById(position).
			if (convertView != null) convertView.setId(position);
			return convertView;
		}
	}

	/**
	 * Positions match the order of the items added in onCreate. The incoming animation slides from
	 * the right in landscape and from the bottom in portrait.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		int nSlideInAnim = R.anim.right_slide_in;

		if (mbLandscape) {
			nSlideInAnim = R.anim.right_slide_in;
		} else {
			nSlideInAnim = R.anim.bottom_silde_in;
		}

		switch(position) {
		case 0: { // quick guide
			Intent intent = new Intent(getBaseContext(),	QuickGuideActivity.class);
			startActivity(intent);
			overridePendingTransition(nSlideInAnim, R.anim.lefe_slide_out);
		}
		break;

		case 1: { // user manual
			Uri uriUrl;
			if("102".equals("102")) {
				uriUrl = Uri.parse("http://www.app.example/guide");
			} else {
				if(mLocale.equals("kor")) {
					uriUrl = Uri.parse("http://www.app.example/manual/ko");
				} else if(mLocale.equals("jpn")) {
					uriUrl = Uri.parse("https://www.app.example/ja/userguide");
				} else {
					uriUrl = Uri.parse("http://www.app.example/manual");
				}
			}
			// Hands the address to whatever activity handles ACTION_VIEW, typically a browser.
			Intent launchBrowser = new Intent("android.intent.action.VIEW", uriUrl);
			startActivity(launchBrowser);
			overridePendingTransition(nSlideInAnim, R.anim.lefe_slide_out);
		}
		break;

		case 2: { // visit website
			Uri uriUrl;
			if("102".equals("102")) {
				uriUrl = Uri.parse("http://www.app.example/guide");
			} else {
				if(mLocale.equals("kor")) {
					uriUrl = Uri.parse("http://www.app.example/ko");
				} else if(mLocale.equals("jpn")) {
					uriUrl = Uri.parse("https://www.app.example/ja/");
				} else {
					uriUrl = Uri.parse("http://www.app.example/");
				}
			}
			Intent launchBrowser = new Intent("android.intent.action.VIEW", uriUrl);
			startActivity(launchBrowser);
			overridePendingTransition(nSlideInAnim, R.anim.lefe_slide_out);
		}
		break;
		}
	}

	/**
	 * overridePendingTransition runs after finish() so the exit animation replaces the default
	 * one. The slide-out direction follows the orientation.
	 */
	public void finishAnim() {
		finish();

		int nSlideOutAnim = R.anim.right_slide_out;
		if (mbLandscape) {
			nSlideOutAnim = R.anim.right_slide_out;
		} else {
			nSlideOutAnim = R.anim.bottom_sile_out;
		}

		overridePendingTransition(R.anim.lefe_silde_in, nSlideOutAnim);
	}

	/**
	 * Uses the same orientation-dependent exit animation as finishAnim, applied after the default
	 * back handling finishes the activity.
	 */
	public void onBackPressed() {
		super.onBackPressed();

		int nSlideOutAnim = R.anim.right_slide_out;
		if (mbLandscape) {
			nSlideOutAnim = R.anim.right_slide_out;
		} else {
			nSlideOutAnim = R.anim.bottom_sile_out;
		}

		overridePendingTransition(R.anim.lefe_silde_in, nSlideOutAnim);
	}

	/**
	 * Handles clicks by view id. Only the back button is handled, and it closes the screen with
	 * the slide animation.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			finishAnim();
		}
		break;

		}
	}
}
