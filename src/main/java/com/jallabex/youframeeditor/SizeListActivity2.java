/*
 * Shows one list of option values and returns the chosen value to the calling activity through
 * setResult; the "ListValueType" intent extra decides which list is shown. onCreate reads the
 * extras and preferences, measures the screen, and fills mSizeItem through exactly one fill
 * method. That same list object is handed to SizeListAdapter, which draws each row and marks the
 * one (or, for the contents type, the several) matching mnValue. onItemClick, the back button and
 * the back key update mnValue and call returnData before finishAnim or the default back handling.
 * Every pixel size is scaled from a 1920-wide landscape or 1080-wide portrait layout by
 * getCurrentVlaue, so mnWidth, mfDensity and mbLandscape must be set before ViewUI runs or the
 * adapter draws rows.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.TextViewPlus;
import com.jallabex.youframeeditor.data.GoogleNewsInfo;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.WeatherInfo;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameDefine;
import com.jallabex.youframeeditor.utils.YouFrameFontUtils;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;
import java.util.Locale;

public class SizeListActivity2 extends Activity implements AdapterView.OnItemClickListener {
	private TextViewPlus mvpValue = null;
	private TextView mtvTitle = null;
	private TextView mtvValue = null;
	/**
	 * Value currently marked as selected and returned as "nReturnValue". It starts at -1, so no
	 * row is marked until an extra or a fill method sets it. For LIST_VALUE_CONTENTS_TYPE it is a
	 * bit mask of the item values 1, 2 and 4 rather than a single value.
	 */
	private int mnValue = -1;
	/**
	 * Read from the "SnsUiType" extra. A value of at least 1 adds the social entries to the
	 * display list, and at least 4 enables the image and video choices and multi-selection for the
	 * contents type.
	 */
	private int mnSnsUiType = -1;
	private boolean mbHasVideo = false;
	private ListView mList;
	private SizeListAdapter mSizeListAdapter;
	/**
	 * Rows in display order; the adapter holds this same list, so adding to it here changes what
	 * the adapter shows.
	 */
	private ArrayList<SizeItem> mSizeItem;
	private int mListValueType;
	private String mFontName;
	private String mLocale;
	/**
	 * Non-default font file names, kept in case-insensitive order by addFontNameToArray; it is
	 * numbered after the default fonts.
	 */
	private ArrayList<String> marAdditionalFont;
	private String msdCardPath;
	private String mWeatherCode;
	private String mWeatherName;
	public WeatherInfo mWeatherInfo;
	public GoogleNewsInfo mGoogleNewsInfo;
	private String mNewsCountryId;
	private String mNewTitle;
	/**
	 * Set only when a contents-type toggle is accepted; the back paths use it to decide whether to
	 * send a result.
	 */
	private boolean mbOptionChanged = false;
	public String mCategoryId;

	private float mfDensity = 1;
	/**
	 * Chooses the reference width (1920 or 1080) in getCurrentVlaue and the landscape or portrait
	 * branch in layout, touch and exit animation code.
	 */
	private boolean mbLandscape = false;
	private int mnWidth;
	/**
	 * The LIST_VALUE_* constants are the values the caller passes in the "ListValueType" extra;
	 * each one selects one fill method in onCreate.
	 */
	public static final int LIST_VALUE_FONTSIZE = 30;
	public static final int LIST_VALUE_LINE_SPACE = 5;
	public static final int LIST_VALUE_LINE_BREAK = 4;
	public static final int LIST_VALUE_FONT_NAME = 1;
	public static final int LIST_VALUE_SIZE_PCT = 2;
	public static final int LIST_VALUE_SIZE_PXL = 3;
	public static final int LIST_VALUE_SLIDE_EFT = 6;
	public static final int LIST_VALUE_SLIDE_EFT2 = 20;
	public static final int LIST_VALUE_SLIDE_TIME = 7;
	public static final int LIST_VALUE_SLIDE_TIME_PL = 8;
	public static final int LIST_VALUE_STG_YF_DIRN = 9;
	public static final int LIST_VALUE_STG_MULTI_VISION = 25;
	public static final int LIST_VALUE_STG_SL_EFFCT = 10;
	public static final int LIST_VALUE_VID_FILE = 11;
	public static final int LIST_VALUE_LANG = 12;
	public static final int LIST_VALUE_TEMP_DSY = 13;
	public static final int LIST_VALUE_DATE_DISPLAY = 14;
	public static final int LIST_VALUE_WEATHER_LOCAL = 15;
	public static final int LIST_VALUE_WEATHER_UPDATE = 16;
	public static final int LIST_VALUE_WEATHER_TIME = 17;
	public static final int LIST_VALUE_NEWS_COUNTRY = 18;
	public static final int LIST_VALUE_NEWS_PATCH_CNT = 19;
	public static final int LIST_VALUE_DISPLAY_SETTINGS = 21;
	public static final int LIST_VALUE_VOLUME_PCT = 22;
	public static final int LIST_VALUE_SLIDE_SORT = 23;
	public static final int LIST_VALUE_STG_GMT_OFFSET = 24;
	public static final int LIST_VALUE_CONTENTS_TYPE = 26;
	public static final int LIST_VALUE_SEARCH_FILTER_OPT = 31;
	public static final int LIST_VALUE_CHANGE_TIME = 27;
	public static final int LIST_VALUE_DISPLAY_PERIOD = 28;
	public static final int LIST_VALUE_NUMBER_DP_CONTENTS = 29;
	
	public static final int LIST_VALUE_SEARCH_TYPE_TWITTER = 250;
	public static final int LIST_VALUE_SEARCH_TYPE_FACEBOOK = 251;
	public static final int LIST_VALUE_SEARCH_TYPE_INSTAGRAM = 252;
	
	/**
	 * Highest two-digit suffix tried for each default font family, giving font_eng_01.ttf to
	 * font_eng_12.ttf and the same range for font_kor_.
	 */
	public static final int DEFAULT_FONT_MAX = 12;
		
	/**
	 * Builds the screen in a fixed order: locale and window flags, screen metrics and orientation,
	 * type-specific extras, list contents, adapter, then the sizing in ViewUI and the back button
	 * listener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_listview2);

		// Applies the stored language before any getString call below, so the item labels come out
		// in that language.
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", 0);
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), pref.getInt("LanguageCode", 0));
		// Keeping the screen on is the default when the preference has never been written.
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		if (bAutoLockDisable)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Display display = getWindowManager().getDefaultDisplay();		
		DisplayMetrics disMetrics = new DisplayMetrics();
		display.getMetrics(disMetrics);
		mfDensity = disMetrics.density;
		mnWidth = disMetrics.widthPixels;
		// Orientation is taken from the rotation and not from the width and height. A rotation
		// value outside the four Surface constants leaves mbLandscape false.
		int rotation = YouFrameUtils.getRealRotation(display.getRotation(), getResources().getConfiguration());
		
		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			mbLandscape = true;
		} else if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
			mbLandscape = false;
		}
		
		Intent intent = getIntent();
		
		TextView tv = (TextView) findViewById(R.id.textViewPlus_title1);		
		tv.setText(intent.getStringExtra("Title"));
		
		msdCardPath = SlideTagManager.getInstance().getStoragePath();			
		// A missing extra gives 0, which matches no LIST_VALUE_* constant, so no fill method runs
		// and the list stays empty.
		mListValueType = intent.getIntExtra("ListValueType", 0);
				
		// The font, weather and news lists identify the current choice by a string and work out
		// mnValue while filling; every other type gets the current value directly as "IntValue".
		if (mListValueType == LIST_VALUE_FONT_NAME) {
			mLocale = Locale.getDefault().getISO3Language();
			mFontName = intent.getStringExtra("FontName");
		}
		else if (mListValueType == LIST_VALUE_WEATHER_LOCAL) {
			mWeatherCode = intent.getStringExtra("WeatherLocal");
		}
		else if (mListValueType == LIST_VALUE_NEWS_COUNTRY) {
			mNewsCountryId = intent.getStringExtra("thecountry");
		}
		else {
			// Both the "HasVideo" flag and the SNS UI type are read here, and fillContentsType and
			// fillSettingDisplay depend on them.
			mnValue = intent.getIntExtra("IntValue", 0);
			mnSnsUiType = intent.getIntExtra("SnsUiType", -1);
			mbHasVideo = intent.getBooleanExtra("HasVideo", false);
		}
		
		mSizeItem = new ArrayList<SizeItem>();
		if (mListValueType == LIST_VALUE_FONT_NAME)
			fillFontName();
		else if (mListValueType == LIST_VALUE_SIZE_PCT)
			fillSizePercent();
		else if (mListValueType == LIST_VALUE_SIZE_PXL)
			fillSizePixel();
		else if (mListValueType == LIST_VALUE_LINE_BREAK)
			fillLineBreak();
		else if (mListValueType == LIST_VALUE_LINE_SPACE)
			fillLineSpacing();
		else if (mListValueType == LIST_VALUE_SLIDE_EFT)
			fillSlideEffect();
		else if (mListValueType == LIST_VALUE_SLIDE_TIME)
			fillSlideTime();
		else if (mListValueType == LIST_VALUE_SLIDE_TIME_PL)
			fillSlideTimePlMgmt();
		else if (mListValueType == LIST_VALUE_STG_YF_DIRN)
			fillSettingYfDirection();
		else if (mListValueType == LIST_VALUE_STG_SL_EFFCT)
			fillSettingSlEffect();
		else if (mListValueType == LIST_VALUE_STG_MULTI_VISION)
			fillSettingMultiVision();
		else if (mListValueType == LIST_VALUE_VID_FILE)
			fillVideoFile();
		else if (mListValueType == LIST_VALUE_LANG)
			fillLanguage();
		else if (mListValueType == LIST_VALUE_TEMP_DSY)
			fillTemperature();
		else if (mListValueType == LIST_VALUE_DATE_DISPLAY)
			fillDateDisplay();
		else if (mListValueType == LIST_VALUE_WEATHER_LOCAL)
			fillWeatherLocal();
		else if (mListValueType == LIST_VALUE_WEATHER_UPDATE)
			fillWeatherUpDate();
		else if (mListValueType == LIST_VALUE_WEATHER_TIME)
			fillWeatherTime();
		else if (mListValueType == LIST_VALUE_NEWS_COUNTRY)
			fillNewsCountry();
		else if (mListValueType == LIST_VALUE_NEWS_PATCH_CNT)
			fillNewsPatchCnt();
		else if (mListValueType == LIST_VALUE_SLIDE_EFT2)
			fillSettingSlEffect2();
		else if (mListValueType == LIST_VALUE_DISPLAY_SETTINGS)
			fillSettingDisplay();
		else if (mListValueType == LIST_VALUE_VOLUME_PCT)
			fillVolumePercent();
		else if (mListValueType == LIST_VALUE_SLIDE_SORT)
			fillSettingSlideSort();
		else if (mListValueType == LIST_VALUE_STG_GMT_OFFSET)
			fillSettingGmtOffset();
		else if (mListValueType == LIST_VALUE_SEARCH_TYPE_TWITTER)
			fillSearchType();
		else if (mListValueType == LIST_VALUE_SEARCH_TYPE_FACEBOOK)
			fillSearchType();
		else if (mListValueType == LIST_VALUE_SEARCH_TYPE_INSTAGRAM)
			fillSearchType();
		else if (mListValueType == LIST_VALUE_CONTENTS_TYPE)
			fillContentsType();
		else if (mListValueType == LIST_VALUE_SEARCH_FILTER_OPT)
			fillFilterOption();
		else if (mListValueType == LIST_VALUE_CHANGE_TIME)
			fillChangeTime();
		else if (mListValueType == LIST_VALUE_DISPLAY_PERIOD)
			fillDisplayPeriod();
		else if (mListValueType == LIST_VALUE_NUMBER_DP_CONTENTS)
			fillNumberDPContents();
		else if (mListValueType == LIST_VALUE_FONTSIZE)
			fillFontSize();
		
		
		// Font rows use their own layout so that each name can be drawn in its own typeface;
		// getView casts that row's text view to TextViewPlus.
		int loId = R.layout.radio_listview_item2;
		if (mListValueType == LIST_VALUE_FONT_NAME) loId = R.layout.radio_font_li2;
		
		mSizeListAdapter = new SizeListAdapter(getBaseContext(), loId, mSizeItem);
		mList = (ListView) findViewById(R.id.plmgmt_list);
		mList.setAdapter(mSizeListAdapter);
		mList.setOnItemClickListener(this);		

		ViewUI();
		onTouchEvent();
		
		// With no default or extra font files on storage the list is empty, and a dialog with the
		// font manager message is shown.
		if (mListValueType == LIST_VALUE_FONT_NAME) {
			if (mSizeItem.size() == 0)
				popFontManagerMsg();
		}
			
	}
	
	/**
	 * Builds a dialog from the shared popup title and body layouts. The OK button has an empty
	 * listener, so pressing it only closes the dialog.
	 */
	private void popFontManagerMsg() {
		LinearLayout loTitle = (LinearLayout)View.inflate(SizeListActivity2.this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null) tvTitle.setText(R.string.font);
		
		LinearLayout loBody = (LinearLayout)View.inflate(SizeListActivity2.this, R.layout.popup_body_text, null);
		TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
		if (tvText != null) tvText.setText(R.string.font_manager_msg);
		
		new AlertDialog.Builder(SizeListActivity2.this)
			.setCustomTitle(loTitle)
			.setView(loBody)      		            
			.setPositiveButton(getResources().getString(R.string.popup_ok), 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {}
			})
			.show();
	}
	
	// Scales a value laid out for a 1920 (landscape) or 1080 (portrait) wide screen to this device
	public int getCurrentVlaue(int value, int deviceW) {
		// Example: on a 1280-pixel-wide landscape screen a 112 reference value becomes 112 * 1280
		// / 1920 = 74.67, and the + 0.5 rounds it to 75.
		if(mbLandscape)
			return (int)((float)value * deviceW / 1920 + 0.5f);
		else
			return (int)((float)value * deviceW / 1080 + 0.5f);
	}
	
	/**
	 * Despite its name this does not handle touch events itself; it attaches a listener to the
	 * back button that closes the screen when a touch is released well outside the button.
	 */
	public void onTouchEvent()
	{
		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The button size is recomputed on each event from the stored width, using the
				// same 112 reference as ViewUI.
				int deviceW = mnWidth;		
				int nBtnWidth = getCurrentVlaue(112, deviceW);
				int nBtnHeight = (int)(nBtnWidth * 1f);
					
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
				} else if (action == MotionEvent.ACTION_MOVE) {
				} else if (action == MotionEvent.ACTION_UP) {
					float end_x = event.getX();
					float end_y = event.getY();
					if(mbLandscape)
					{
						// In landscape the release must be at least two button widths to the right
						// of the button's left edge. With nBtnWidth 112 that means x >= 224, so a
						// release inside the button does not close the screen this way.
						if (end_x >= nBtnWidth * 2) {
							returnData();
							finishAnim();
						}
					}
					else {
						// In portrait the same test uses the vertical release position and two
						// button heights.
						if (end_y >= nBtnHeight * 2) {
							returnData();
							finishAnim();
						}
					}
				}
				// Returning false leaves the event unconsumed, so the button's normal press and
				// click handling still runs.
				return false;
			}
		});
	}
	
	/**
	 * Sizes the side bar, top bar, title bar and list padding from the 112-pixel button reference.
	 * The two orientation branches differ only in whether the side bar gets a width or a height.
	 */
	public void ViewUI() {
		int deviceW = mnWidth;
		int nBtnWidth 					= getCurrentVlaue(112, deviceW);
		int nBtnHeight 					= (int)(nBtnWidth * 1f);
		int nTopBar;
		int nTopBarMgnT;
		int nTextMgnT;
		int nTextMgnL;
		int nListMgnT;

		FrameLayout 				flSideBar;
		FrameLayout.LayoutParams 	flpSideBarParams;
		FrameLayout 				flTopBar;
		FrameLayout.LayoutParams 	flpTopBarParams;
		FrameLayout					flttBar;
		FrameLayout.LayoutParams	flptBarParams;
		FrameLayout 				flptbarbg;
		FrameLayout.LayoutParams	flptbarbgParams;
		FrameLayout 				fllistbar;
		
		// Example on a 1080-wide portrait screen: nBtnWidth 112 gives a 63 title top margin, a 50
		// title bar, a 172 top bar and a 20 list gap, so the list starts 192 pixels down.
		nBtnWidth 					= getCurrentVlaue(112, deviceW);
		nBtnHeight 					= (int)(nBtnWidth * 1f);
		nTextMgnL					= getCurrentVlaue(54, deviceW);
		nTextMgnT					= (int)(nBtnWidth * (63f/112f));
		nTopBar 					= (int)(nBtnWidth * (50f/112f));
		nTopBarMgnT					= (int)(nBtnWidth * (172f/112f));
		nListMgnT					= (int)(nBtnWidth * (20f/112f));
	
		// In landscape the side bar is a column, so its width is set to one button width.
		if(mbLandscape) {
			flSideBar = (FrameLayout) findViewById(R.id.silde_side_bar);
			flpSideBarParams = (FrameLayout.LayoutParams)flSideBar.getLayoutParams();
			flpSideBarParams.width = nBtnWidth;
			flSideBar.setLayoutParams(flpSideBarParams);		
			
			flTopBar = (FrameLayout)findViewById(R.id.lo_top_bar_pd);
			flTopBar.setPadding(0, 0, 0, 0);
			
			flTopBar = (FrameLayout)findViewById(R.id.lo_top_bar_bg);
			flpTopBarParams = (FrameLayout.LayoutParams)flTopBar.getLayoutParams();
			flpTopBarParams.height = nTopBarMgnT;
			flTopBar.setLayoutParams(flpTopBarParams);
			
			flttBar = (FrameLayout)findViewById(R.id.lo_title_bar_pd);
			flttBar.setPadding(nTextMgnL, nTextMgnT, 0, 0);
			
			flptbarbg = (FrameLayout)findViewById(R.id.lo_title_bar_bg);
			flptbarbgParams = (FrameLayout.LayoutParams)flptbarbg.getLayoutParams();
			flptbarbgParams.height = nTopBar;
			flptbarbg.setLayoutParams(flptbarbgParams);
			
			fllistbar = (FrameLayout)findViewById(R.id.list_bar);
			// The list is padded below the top bar plus a gap, so the first row is not hidden
			// under the bar.
			fllistbar.setPadding(0, nTopBarMgnT + nListMgnT, 0, 0);
			
			TextView tv = (TextView)findViewById(R.id.textViewPlus_title1);
			// Dividing by density turns the pixel-based size into the sp value setTextSize
			// expects. For example, 172 * 0.235 / 3.0 gives about 13.5.
			tv.setTextSize((float)(nTopBarMgnT * 0.235 / mfDensity));
		}
		else {
			// In portrait the side bar runs along the top, so its height is set to one button
			// height.
			flSideBar = (FrameLayout) findViewById(R.id.silde_side_bar);
			flpSideBarParams = (FrameLayout.LayoutParams)flSideBar.getLayoutParams();
			flpSideBarParams.height = nBtnHeight; 
			flSideBar.setLayoutParams(flpSideBarParams);		
			
			flTopBar = (FrameLayout)findViewById(R.id.lo_top_bar_pd);
			flTopBar.setPadding(0, 0, 0, 0);
			
			flTopBar = (FrameLayout)findViewById(R.id.lo_top_bar_bg);
			flpTopBarParams = (FrameLayout.LayoutParams)flTopBar.getLayoutParams();
			flpTopBarParams.height = nTopBarMgnT;
			flTopBar.setLayoutParams(flpTopBarParams);
			
			flttBar = (FrameLayout)findViewById(R.id.lo_title_bar_pd);
			flttBar.setPadding(nTextMgnL, nTextMgnT, 0, 0);
			
			flptbarbg = (FrameLayout)findViewById(R.id.lo_title_bar_bg);
			flptbarbgParams = (FrameLayout.LayoutParams)flptbarbg.getLayoutParams();
			flptbarbgParams.height = nTopBar;
			flptbarbg.setLayoutParams(flptbarbgParams);
			
			fllistbar = (FrameLayout)findViewById(R.id.list_bar);
			fllistbar.setPadding(0, nTopBarMgnT + nListMgnT, 0, 0);
			
			TextView tv = (TextView)findViewById(R.id.textViewPlus_title1);
			tv.setTextSize((float)(nTopBarMgnT * 0.235 / mfDensity));
		}
	}
	
	/**
	 * Row views can be looked up by position because getView sets each row's id to its position.
	 * Rows that are not currently attached are not found and are skipped.
	 */
	@Override
	protected void onDestroy() {
		int nIdx = mSizeListAdapter.getCount();
		for(int i=0; i<nIdx; i++) {
		    View giv = mList.findViewById(i);
		    if(giv != null)
		    	YouFrameUtils.recursiveRecycle(giv);
		}
		
		// After the rows, the whole window view tree is recycled, and then the item lists are
		// cleared.
		View v = getWindow().getDecorView();
		YouFrameUtils.recursiveRecycle(v);		
		
		if(mSizeItem != null)
			mSizeItem.clear();
		
		if(marAdditionalFont != null)
			marAdditionalFont.clear();
		
		// The garbage collection request and the heap log after super.onDestroy are there to watch
		// memory use when the screen closes.
		System.gc();
		super.onDestroy();
		
		DebugLog.ilog("onDestroy 999Used Heap: " + YouFrameUtils.getUsedHeapMemory() + " MB");	
	}

    /**
     * Draws each SizeItem as a row holding a text view and a pair of on/off marker images. Sizes
     * are scaled to the screen, and the selection state is worked out from the activity's mnValue
     * and list type.
     */
    class SizeListAdapter extends BaseAdapter {
    	int layout;
    	Context mContext;
    	LayoutInflater inflater;
    	ArrayList<SizeItem> mSizeItem;
    	
		public SizeListAdapter(Context context, int alayout, ArrayList<SizeItem> SizeItem) {
			mContext = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mSizeItem = SizeItem;
			layout = alayout;
		}

		public void addItem(SizeItem it) {
			mSizeItem.add(it);
		}

		@Override
		public int getCount() {
			return mSizeItem.size();
		}

		@Override
		public Object getItem(int position) {
			return mSizeItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Sizes are applied only when a new row is inflated; a recycled convertView keeps the
		 * sizes it was given then, and only its text, markers and id are refreshed.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			int 						deviceW = mnWidth;
			int 						nBtnWidth = getCurrentVlaue(112, deviceW);
			int 						nPrefH = 0;
			FrameLayout					flBg;
			FrameLayout.LayoutParams	flPrms_Height;
			FrameLayout 				flradiopd;
			// Radio margins and sizes mix getCurrentVlaue (rounded) with ratios of nBtnWidth. With
			// nBtnWidth 112 the radio box is 80 by 80 and sits 34 down.
			int 						nRadioMgnT = (int)(nBtnWidth * (34f/112f) + 0.5f);
			int							nRadioMgnR = getCurrentVlaue(45, deviceW);
			FrameLayout					flRdioBg;
			FrameLayout.LayoutParams	flPrms_Wh;
			int							nRadioW = getCurrentVlaue(80, deviceW);
			int							nRadioH = (int)(nBtnWidth * (80f/112f) + 0.5f);
			FrameLayout					flBt_pd;
			int							nUnderBarH = (int)(nBtnWidth * (4f/112f) + 0.5f);
			FrameLayout					flBt_Bg;
			FrameLayout.LayoutParams	flPrms_bar;

			if (convertView == null) {
				convertView = inflater.inflate(layout, parent, false);
				
				nBtnWidth = getCurrentVlaue(112, deviceW);
				
				// Row height example: with nBtnWidth 112, landscape gives 140 and portrait gives
				// (int)137.0 = 137.
				if(mbLandscape)
					nPrefH = (int)(nBtnWidth * 1.25f);
				else 
					nPrefH = (int)(nBtnWidth * 1.2232143f);
				
				flBg = (FrameLayout)convertView.findViewById(R.id.flo_bg);				
				flPrms_Height = (FrameLayout.LayoutParams)flBg.getLayoutParams();
				flPrms_Height.height = nPrefH;
				flBg.setLayoutParams(flPrms_Height);
				
				flradiopd = (FrameLayout)convertView.findViewById(R.id.pref_radio_pd);
				flradiopd.setPadding(0, nRadioMgnT, nRadioMgnR, 0);
				
				flRdioBg = (FrameLayout)convertView.findViewById(R.id.pref_radio_bg);
				flPrms_Wh = (FrameLayout.LayoutParams)flRdioBg.getLayoutParams();
				flPrms_Wh.width = nRadioW;
				flPrms_Wh.height = nRadioH;
				flRdioBg.setLayoutParams(flPrms_Wh);
				
				flBt_pd = (FrameLayout)convertView.findViewById(R.id.flo_bottom_pd);
				// The underline is pushed down to the row's bottom edge. A 137 row with a 4-pixel
				// bar gets 133 of top padding.
				flBt_pd.setPadding(0, nPrefH - nUnderBarH, 0, 0);
				
				flBt_Bg = (FrameLayout)convertView.findViewById(R.id.flo_bottom);
				flPrms_bar = (FrameLayout.LayoutParams)flBt_Bg.getLayoutParams();
				flPrms_bar.height = nUnderBarH;
				flBt_Bg.setLayoutParams(flPrms_bar);
				
				// The mtvValue field is reassigned on each new row, so it ends up referring to the
				// most recently inflated row's text view.
				mtvValue = (TextView)convertView.findViewById(R.id.pref_title);
				mtvValue.setTextSize((float)(nBtnWidth * 0.338 / mfDensity));
			}
			
			if (convertView != null)
			{
				TextView tvValue = (TextView)convertView.findViewById(R.id.pref_title);
				if (tvValue != null)
				{
					String sValue = mSizeItem.get(position).mSizeText;
					
					// For font rows the item text is a file name. The typeface is loaded from the
					// Fonts folder on the storage path, and the label shows a display name derived
					// from that file name.
					if (mListValueType == LIST_VALUE_FONT_NAME) {
						TextViewPlus tvp = (TextViewPlus)tvValue;
						tvp.setFont(msdCardPath + "/YouFrameDevice/Fonts/" + sValue);
						tvValue.setText(YouFrameFontUtils.getFontDisplayName2(sValue, mContext.getString(R.string.youframe_eng), mContext.getString(R.string.youframe_kor)));
					}
					else tvValue.setText(sValue);
				}
				
				ImageView ivRadioOn = (ImageView) convertView.findViewById(R.id.pref_radio_on);
				ImageView ivRadioOff = (ImageView) convertView.findViewById(R.id.pref_radio_off);
				
				// The contents type uses check box images because several values can be on at
				// once; every other type uses radio images.
				if (ivRadioOn != null || ivRadioOff != null)
				{
					if (mListValueType == LIST_VALUE_CONTENTS_TYPE) {
						ivRadioOn.setImageResource(R.drawable.checkbox_s);
						ivRadioOff.setImageResource(R.drawable.checkbox_n);
					}
					else {
						ivRadioOn.setImageResource(R.drawable.radio_btn_on);
						ivRadioOff.setImageResource(R.drawable.radio_btn_off);
					}
					int value = mSizeItem.get(position).mSizeValue;
					boolean bMatched;
					
					// The contents type marks a row when all its bits are set in the mask.
					// Example: mnValue 5 marks text (1) and video (4) but not image (2).
					if (mListValueType == LIST_VALUE_CONTENTS_TYPE) 
						bMatched = (mnValue & value) == value;
					else
						bMatched = (mnValue == value);
					
					ivRadioOn.setVisibility(bMatched ? View.VISIBLE : View.INVISIBLE);
					ivRadioOff.setVisibility(bMatched ? View.INVISIBLE : View.VISIBLE);					
				}
			}
			// The row id is set to its position so that onDestroy can find the row with
			// findViewById.
			if(convertView != null)
				convertView.setId(position);
			
			return convertView;
		}
	}

	/**
	 * For the contents type a tap toggles a flag and the screen stays open. For every other type a
	 * tap records the value, sends the result and closes the screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int value = mSizeItem.get(position).mSizeValue;
		if (mListValueType == LIST_VALUE_CONTENTS_TYPE) {
			// Below SNS UI type 4 only the text entry exists, and taps on it are ignored.
			if (mnSnsUiType >= 4) {
				// Adding or subtracting works as a bit toggle here because the bit test just above
				// shows whether the bit is already set.
				if ((mnValue & value) == value)
					mnValue -= value;
				else
					mnValue += value;
				
				// At least one of text (1) and image (2) must stay on. Example: with mnValue 1,
				// tapping text gives 0; 0 & 3 is 0, so the bit is restored and nothing is redrawn.
				// With mnValue 3, tapping image gives 1, which is accepted.
				if ((mnValue & 3) == 0)
					mnValue += value;
				else {
					// Redrawing is needed because a toggle does not close the screen; the adapter
					// then re-reads mnValue for the markers.
					mbOptionChanged = true;
					mSizeListAdapter.notifyDataSetChanged();
				}
			}				
		}
		else {
			// For the weather and news lists, position indexes the parsed lists directly because
			// the fill methods add one row per entry in the same order.
			mnValue = value;
			if (mListValueType == LIST_VALUE_FONT_NAME) {
				mFontName = mSizeItem.get(position).mSizeText;
			}
			else if (mListValueType == LIST_VALUE_WEATHER_LOCAL) {
				if (mWeatherInfo != null && mWeatherInfo.mCityInfoList != null) {
					mWeatherCode = mWeatherInfo.mCityInfoList.get(position).mcode;
					mWeatherName = mWeatherInfo.mCityInfoList.get(position).mcity;
				}
			}
			else if (mListValueType == LIST_VALUE_NEWS_COUNTRY) {
				if (mGoogleNewsInfo != null && mGoogleNewsInfo.mlistGoogleCategory != null) {
					mNewsCountryId = mGoogleNewsInfo.mlistGoogleCategory.get(position).id;
					mNewTitle = mGoogleNewsInfo.mlistGoogleCategory.get(position).title;
				}
			}
			// The result is set before finishing so that the caller receives it when this activity
			// closes.
			returnData();
			finishAnim();
		}
	}
	
	/**
	 * The exit animation depends on orientation: a slide to the right in landscape and to the
	 * bottom in portrait.
	 */
	public void finishAnim() {
		finish();
		overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
	}
	
	/**
	 * Handles a click on the btn_back view. For the contents type a result is sent only if a
	 * toggle was accepted; for other types leaving this way sends no new result.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			if (mListValueType == LIST_VALUE_CONTENTS_TYPE && mbOptionChanged)
				returnData();
			finishAnim();
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Same rule as the back button: only a changed contents mask is sent back. For other types
		// the result is the one set by an earlier returnData, if any.
		if (mListValueType == LIST_VALUE_CONTENTS_TYPE && mbOptionChanged)
			returnData();
		
		super.onBackPressed();
		overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
	}
	
	/**
	 * Always sends the current mnValue as "nReturnValue" with RESULT_OK, plus the string extras
	 * that identify the choice for the font, weather and news lists. It also applies the exit
	 * animation, which callers apply again after finishing.
	 */
	public void returnData() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("nReturnValue", mnValue);
		// The extra font list is cleared here because mFontName already holds the chosen name as a
		// string.
		if (mListValueType == LIST_VALUE_FONT_NAME) {
			if(marAdditionalFont != null)
				marAdditionalFont.clear();
			returnIntent.putExtra("FontName", mFontName);
		}
		else if (mListValueType == LIST_VALUE_WEATHER_LOCAL) {
			returnIntent.putExtra("WeatherLocal", mWeatherCode);
			returnIntent.putExtra("WeatherName", mWeatherName);
		}
		else if (mListValueType == LIST_VALUE_NEWS_COUNTRY) {
			returnIntent.putExtra("thecountry", mNewsCountryId);
			returnIntent.putExtra("newstitle", mNewTitle);
		}
		setResult(RESULT_OK, returnIntent);
		overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
	}
	
	/**
	 * One row: the integer returned to the caller and the text shown, which for the font list is a
	 * file name.
	 */
	class SizeItem {
		int mSizeValue;
		String mSizeText;
		
		SizeItem(int value, String text) {
			mSizeValue = value;
			mSizeText = text;
		}
	}
	
	/**
	 * Numbers the fonts from 1: default English fonts first, then default Korean fonts, then other
	 * font files in name order. mnValue becomes the number of the font whose name equals the
	 * "FontName" extra, so that extra must be present.
	 */
	private void fillFontName() {
		ArrayList<String> arDftFont = new ArrayList<String>();
		// Only default fonts whose files exist are listed. If only font_eng_01 and font_kor_03
		// exist, they become items 1 and 2.
		for (int i = 1; i <= DEFAULT_FONT_MAX; i++) {
			String value = "font_eng_" + String.format("%02d", i) + ".ttf";
			if (YouFrameUtils.FileExists(msdCardPath + "/YouFrameDevice/" + "Fonts/" + value)) {
				arDftFont.add(value);
			}
		}
		
		for (int i = 1; i <= DEFAULT_FONT_MAX; i++) {
			String value = "font_kor_" + String.format("%02d", i) + ".ttf";
			if (YouFrameUtils.FileExists(msdCardPath + "/YouFrameDevice/" + "Fonts/" + value)) {
				arDftFont.add(value);
			}
		}
		
		for (int i = 0; i < arDftFont.size(); i++) {
			String fontName = arDftFont.get(i);
			
			// The match is exact and case-sensitive. If nothing matches, mnValue stays -1 and no
			// row is marked.
			if (mFontName.equals(fontName)) {
				mnValue = i + 1;
			}
			mSizeItem.add(new SizeItem(i + 1, fontName));
		}
		
		marAdditionalFont = new ArrayList<String>();
		
		// Default fonts that show up in this scan are dropped by addFontNameToArray, so no file is
		// listed twice.
		ArrayList<String> arFontPath = YouFrameFontUtils.getFontsList(false, true, msdCardPath + "/YouFrameDevice/" + "Fonts/");
		for (int i = 0; i < arFontPath.size(); i++) {
			String fontName = arFontPath.get(i);
			addFontNameToArray(fontName);
		}

		for (int i = 0; i < marAdditionalFont.size(); i++) {
			String fontName = marAdditionalFont.get(i);
			
			if (mFontName.equals(fontName)) {
				// Extra fonts are numbered after the defaults. With 3 default fonts found, the
				// first extra font is item 4.
				mnValue = arDftFont.size() + 1 + i;
			}
			mSizeItem.add(new SizeItem(arDftFont.size() + 1 + i, fontName));
		}
		
		arFontPath.clear();
		arDftFont.clear();
	}

	/**
	 * Inserts before the first entry that compares greater, ignoring case, which keeps the list
	 * sorted. Example: adding "Batang" to [Arial, Gothic] places it at index 1. Equal names are
	 * placed after their match, and null names and names containing a default prefix are skipped.
	 */
	private void addFontNameToArray(String fontName) {
		if (marAdditionalFont != null && fontName != null
				&& fontName.indexOf("font_eng_") == -1 && fontName.indexOf("font_kor_") == -1) {
			for (int i = 0; i < marAdditionalFont.size(); i++) {
				String strfont = marAdditionalFont.get(i);
				if (strfont != null) {
					if (fontName.compareToIgnoreCase(strfont) < 0) {
						marAdditionalFont.add(i, fontName);
						return;
					}
				}
			}
			marAdditionalFont.add(fontName);
		}
	}

	public void fillFontSize() {
		mSizeItem.add(new SizeItem(0, getString(R.string.small)));
		mSizeItem.add(new SizeItem(1, getString(R.string.normal)));
		mSizeItem.add(new SizeItem(2, getString(R.string.large)));
	}
	
	/**
	 * Twenty entries, 5 to 100 in steps of 5, with the value and label the same.
	 */
	public void fillSizePercent() {
		for (int i = 5; i <= 100; i+=5)
			mSizeItem.add(new SizeItem(i, Integer.toString(i)));
	}

	/**
	 * Twenty-one entries, 0 to 20 pixels; the value is the pixel count.
	 */
	public void fillSizePixel() {
		for (int i = 0; i <= 20; i++) {
			String value = Integer.toString(i) + " " + getString(R.string.pixel);
			mSizeItem.add(new SizeItem(i, value));
		}
	}

	public void fillLineBreak() {
		mSizeItem.add(new SizeItem(0, getString(R.string.word_wrap)));
		mSizeItem.add(new SizeItem(1, getString(R.string.char_wrap)));
	}

	public void fillLineSpacing() {
		mSizeItem.add(new SizeItem(0, getString(R.string.line_1_0)));
		mSizeItem.add(new SizeItem(1, getString(R.string.line_1_5)));
		mSizeItem.add(new SizeItem(2, getString(R.string.line_2_0)));
	}

	public void fillSlideEffect() {
		mSizeItem.add(new SizeItem(0, getString(R.string.no_effect)));
	}

	/**
	 * Values are milliseconds, matching the labels. A current value below 5000, including the 0
	 * used when the extra is missing, is raised to 5000 so that the 5-second row is marked.
	 */
	public void fillSlideTime() {
		if (mnValue < 5000)
			mnValue = 5000;
			
		mSizeItem.add(new SizeItem(5000, " 5 " + getString(R.string.sec)));
		mSizeItem.add(new SizeItem(10000, "10 " + getString(R.string.sec)));
		mSizeItem.add(new SizeItem(15000, "15 " + getString(R.string.sec)));
		mSizeItem.add(new SizeItem(30000, "30 " + getString(R.string.sec)));
		mSizeItem.add(new SizeItem(60000, " 1 " + getString(R.string.min)));
		mSizeItem.add(new SizeItem(300000, " 5 " + getString(R.string.min)));
		mSizeItem.add(new SizeItem(600000, "10 " + getString(R.string.min)));
	}

	/**
	 * Same steps as fillSlideTime but in seconds, up to 3600. Values below 5 are raised to 5.
	 */
	public void fillSlideTimePlMgmt() {
		if (mnValue < 5)
			mnValue = 5;
			
		mSizeItem.add(new SizeItem(5, " 5 " + getString(R.string.sec)));
		mSizeItem.add(new SizeItem(10, "10 " + getString(R.string.sec)));
		mSizeItem.add(new SizeItem(15, "15 " + getString(R.string.sec)));
		mSizeItem.add(new SizeItem(30, "30 " + getString(R.string.sec)));
		mSizeItem.add(new SizeItem(60, " 1 " + getString(R.string.min)));
		mSizeItem.add(new SizeItem(300, " 5 " + getString(R.string.min)));
		mSizeItem.add(new SizeItem(600, "10 " + getString(R.string.min)));
		mSizeItem.add(new SizeItem(1800, "30 " + getString(R.string.min)));
		mSizeItem.add(new SizeItem(3600, "60 " + getString(R.string.min)));
	}

	public void fillSettingYfDirection() {
		mSizeItem.add(new SizeItem(0, getString(R.string.landscape)));
	}

	public void fillSettingSlEffect() {
		mSizeItem.add(new SizeItem(0, getString(R.string.slide_to_left)));
		mSizeItem.add(new SizeItem(1, getString(R.string.slide_to_right)));
		mSizeItem.add(new SizeItem(2, getString(R.string.slide_to_top)));
		mSizeItem.add(new SizeItem(3, getString(R.string.slide_to_bottom)));
		mSizeItem.add(new SizeItem(4, getString(R.string.slide_fade_out)));
		mSizeItem.add(new SizeItem(5, getString(R.string.slide_random)));
		mSizeItem.add(new SizeItem(6, getString(R.string.slide_fade_out_no_resize)));
	}

	public void fillSettingMultiVision() {
		mSizeItem.add(new SizeItem(0, getString(R.string.not_use)));
		mSizeItem.add(new SizeItem(1, getString(R.string.master)));
		mSizeItem.add(new SizeItem(2, getString(R.string.slave)));
	}

	public void fillVideoFile() {
		mSizeItem.add(new SizeItem(0, getString(R.string.yf_ext_mem)));
	}

	public void fillLanguage() {
		if ("102".equals("102")) {
			mSizeItem.add(new SizeItem(1033, getString(R.string.english)));
		}
		else {
			mSizeItem.add(new SizeItem(1033, getString(R.string.english)));
			mSizeItem.add(new SizeItem(1034, getString(R.string.spanish)));
			mSizeItem.add(new SizeItem(1054, getString(R.string.thai)));
			mSizeItem.add(new SizeItem(1042, getString(R.string.korean)));
			mSizeItem.add(new SizeItem(2052, getString(R.string.chinese)));
			mSizeItem.add(new SizeItem(1041, getString(R.string.japanese)));
		}
	}

	public void fillTemperature() {
		mSizeItem.add(new SizeItem(0, getString(R.string.celsius)));
		mSizeItem.add(new SizeItem(1, getString(R.string.fahrenheit)));
	}

	public void fillDateDisplay() {
	}

	/**
	 * Values are milliseconds matching the labels, e.g. 300000 for 5 minutes and 3600000 for 1
	 * hour.
	 */
	public void fillWeatherUpDate() {
		if (mnValue < 10)
			mnValue = 10;

		mSizeItem.add(new SizeItem(300000, " 5 " + getString(R.string.min)));
		mSizeItem.add(new SizeItem(600000, "10 " + getString(R.string.min)));
		mSizeItem.add(new SizeItem(900000, "15 " + getString(R.string.min)));
		mSizeItem.add(new SizeItem(1200000, "20 " + getString(R.string.min)));
		mSizeItem.add(new SizeItem(1500000, "25 " + getString(R.string.min)));
		mSizeItem.add(new SizeItem(1800000, "30 " + getString(R.string.min)));
		mSizeItem.add(new SizeItem(3600000, " 1 " + getString(R.string.hours)));
		mSizeItem.add(new SizeItem(7200000, " 2 " + getString(R.string.hours)));
		mSizeItem.add(new SizeItem(10800000, " 3 " + getString(R.string.hours)));
	}

	public void fillWeatherTime() {
	}
	
	/**
	 * Parses the bundled city XML and numbers the cities from 1 in file order. mnValue becomes the
	 * number of the city whose code equals the "WeatherLocal" extra, so that extra must be
	 * present.
	 */
	public void fillWeatherLocal()	{
		mWeatherInfo = new WeatherInfo(getResources().getXml(R.xml.cityinfo), 0, "", 0);
		if (mWeatherInfo != null && mWeatherInfo.mCityInfoList != null) {
			for (int i = 0; i < mWeatherInfo.mCityInfoList.size(); i++) {
				WeatherInfo.LocationInfo weather = mWeatherInfo.mCityInfoList.get(i);
				
				if (mWeatherCode.equals(weather.mcode)) {
					mnValue = i + 1;
				}
				mSizeItem.add(new SizeItem(i + 1, weather.mcity));
			}
		}		
	}
	
	/**
	 * Parses the bundled news section XML and numbers the entries from 1. mnValue becomes the
	 * number of the entry whose id equals the "thecountry" extra.
	 */
	public void fillNewsCountry()
	{
		mGoogleNewsInfo = new GoogleNewsInfo(getResources().getXml(R.xml.googlenewssection), 0, "", "");
		
		if (mGoogleNewsInfo != null && mGoogleNewsInfo.mlistGoogleCategory != null) {
			for (int i = 0; i < mGoogleNewsInfo.mlistGoogleCategory.size(); i++) {
				GoogleNewsInfo.GoogleCategory newsCountry = mGoogleNewsInfo.mlistGoogleCategory.get(i);
				
				if (mNewsCountryId.equals(newsCountry.id)) {
					mnValue = i + 1;
				}
				mSizeItem.add(new SizeItem(i + 1, newsCountry.title));
			}
		}
	}
	
	/**
	 * Sixteen entries, 0 to 15, with the value and label the same.
	 */
	public void fillVolumePercent() {
		for (int i = 0; i <= 15; i++)
			mSizeItem.add(new SizeItem(i, Integer.toString(i)));
	}
	
	public void fillNewsPatchCnt() {
		mSizeItem.add(new SizeItem(5, " 5 " + getString(R.string.news_cnt_unit)));
		mSizeItem.add(new SizeItem(10, "10 " + getString(R.string.news_cnt_unit)));
		mSizeItem.add(new SizeItem(15, "15 " + getString(R.string.news_cnt_unit)));
		mSizeItem.add(new SizeItem(20, "20 " + getString(R.string.news_cnt_unit)));
		mSizeItem.add(new SizeItem(30, "30 " + getString(R.string.news_cnt_unit)));
		mSizeItem.add(new SizeItem(40, "40 " + getString(R.string.news_cnt_unit)));
		mSizeItem.add(new SizeItem(50, "50 " + getString(R.string.news_cnt_unit)));
	}

	public void fillSettingSlEffect2() {
		mSizeItem.add(new SizeItem(0, getString(R.string.random_slide)));
		mSizeItem.add(new SizeItem(1, getString(R.string.fade_inout)));
	}

	/**
	 * The "not use" entry uses 255 so that it stays distinct from the 0 to 3 service values
	 * whether or not the SNS entries are shown.
	 */
	public void fillSettingDisplay() {
		mSizeItem.add(new SizeItem(0, getString(R.string.google_news)));
		// The social service entries appear only when the SNS UI type is at least 1; otherwise the
		// choice is Google News or not use.
		if (mnSnsUiType >= 1) {
			mSizeItem.add(new SizeItem(1, getString(R.string.twitter)));
			mSizeItem.add(new SizeItem(2, getString(R.string.facebook)));
			mSizeItem.add(new SizeItem(3, getString(R.string.intagram)));
		}
		mSizeItem.add(new SizeItem(255, getString(R.string.not_use)));			

	}

	public void fillSettingSlideSort() {
		mSizeItem.add(new SizeItem(0, getString(R.string.group)));
		mSizeItem.add(new SizeItem(1, getString(R.string.tag)));
	}

	/**
	 * The value is the index into the time zone tables. The display name array is read with the
	 * same index, so it needs at least as many entries as mTimeZoneID.
	 */
	public void fillSettingGmtOffset() {
		for (int i = 0; i < YouFrameDefine.mTimeZoneID.length; i++)
			mSizeItem.add(new SizeItem(i, YouFrameDefine.mTimeZoneDisplayName[i]));
	}
	
	/**
	 * One method serves all three search type constants and branches again on the type. The row
	 * order differs from the value order: the first Twitter row has value 3, and the Instagram
	 * rows skip value 1.
	 */
	public void fillSearchType() {
		if (mListValueType == LIST_VALUE_SEARCH_TYPE_TWITTER) {
			mSizeItem.add(new SizeItem(3, getString(R.string.tweet_reply)));
			mSizeItem.add(new SizeItem(0, getString(R.string.tweet_from)));
			mSizeItem.add(new SizeItem(1, getString(R.string.mention_to)));
			mSizeItem.add(new SizeItem(2, getString(R.string.search_for)));
		}
		else if (mListValueType == LIST_VALUE_SEARCH_TYPE_FACEBOOK) {
			mSizeItem.add(new SizeItem(0, getString(R.string.timeline_page)));
			mSizeItem.add(new SizeItem(1, getString(R.string.post_timeline_page)));
		}
		else if (mListValueType == LIST_VALUE_SEARCH_TYPE_INSTAGRAM) {
			mSizeItem.add(new SizeItem(0, getString(R.string.page)));
			mSizeItem.add(new SizeItem(2, getString(R.string.search_for)));
		}
	}
	
	/**
	 * Values 1, 2 and 4 are separate bits, so onItemClick and getView can combine them in mnValue
	 * as a mask. Text is always listed.
	 */
	public void fillContentsType() {
		mSizeItem.add(new SizeItem(1, getString(R.string.text)));			
		if (mnSnsUiType >= 4) {
			mSizeItem.add(new SizeItem(2, getString(R.string.image)));
			// The video entry is left out when "HasVideo" is true.
			if (!mbHasVideo)
				mSizeItem.add(new SizeItem(4, getString(R.string.video)));
		}
	}
	
	public void fillFilterOption() {
		mSizeItem.add(new SizeItem(0, getString(R.string.not_use)));
		mSizeItem.add(new SizeItem(1, getString(R.string.use_white_filter)));
		mSizeItem.add(new SizeItem(2, getString(R.string.use_black_filter)));
		mSizeItem.add(new SizeItem(3, getString(R.string.use_hashtag_filter)));
	}
	
	public void fillChangeTime() {
		mSizeItem.add(new SizeItem(0, getString(R.string.time_short)));
		mSizeItem.add(new SizeItem(1, getString(R.string.normal)));
		mSizeItem.add(new SizeItem(2, getString(R.string.time_long)));
	}

	/**
	 * Values 0 to 5 run from the shortest period to showing everything.
	 */
	public void fillDisplayPeriod() {
		mSizeItem.add(new SizeItem(0, getString(R.string.today)));
		mSizeItem.add(new SizeItem(1, getString(R.string.within_3day)));
		mSizeItem.add(new SizeItem(2, getString(R.string.within_1week)));
		mSizeItem.add(new SizeItem(3, getString(R.string.within_2weeks)));
		mSizeItem.add(new SizeItem(4, getString(R.string.within_1month)));
		mSizeItem.add(new SizeItem(5, getString(R.string.display_all)));
	}
	
	/**
	 * Ten entries, 10 to 100 in steps of 10, with the value and label the same.
	 */
	public void fillNumberDPContents() {
		mSizeItem.add(new SizeItem(10, "10"));
		mSizeItem.add(new SizeItem(20, "20"));
		mSizeItem.add(new SizeItem(30, "30"));
		mSizeItem.add(new SizeItem(40, "40"));
		mSizeItem.add(new SizeItem(50, "50"));
		mSizeItem.add(new SizeItem(60, "60"));
		mSizeItem.add(new SizeItem(70, "70"));
		mSizeItem.add(new SizeItem(80, "80"));
		mSizeItem.add(new SizeItem(90, "90"));
		mSizeItem.add(new SizeItem(100, "100"));
	}
}
