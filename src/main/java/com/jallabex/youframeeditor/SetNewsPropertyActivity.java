/*
 * Edits the settings of one news item, whose source is Google News, Twitter, Facebook or
 * Instagram, as a preference list, and hands the edited object back to the caller. onCreate reads
 * the TemplateNewsItemData parcel, and createPreferenceHierarchy builds rows that depend on
 * nDispalySetting. A row click either opens a picker activity, toggles a value in place, or opens
 * an input dialog. Picker results come back through onActivityResult, which writes into that same
 * data object, refreshes the row and, for a source or search-type change, rebuilds every row
 * through initView. Account searches and logins run through the Twitter, Facebook and Instagram
 * managers, which report to mSnsAuthHandler. mOptionChange decides whether onPause or returnData
 * put the edited object into the activity result.
 */
package com.jallabex.youframeeditor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.jallabex.snsboard.FacebookManager;
import com.jallabex.snsboard.InstagramManager;
import com.jallabex.snsboard.TwitterManager;
import com.jallabex.youframeeditor.controls.IDSelectAdapter;
import com.jallabex.youframeeditor.controls.SearchQueryAdapter;
import com.jallabex.youframeeditor.controls.SgCheckPreference2;
import com.jallabex.youframeeditor.controls.SgColorPreference2;
import com.jallabex.youframeeditor.controls.SgPreferenceCategorySideBar;
import com.jallabex.youframeeditor.controls.SgSelectPreference2;
import com.jallabex.youframeeditor.controls.SgTextValuePreference2;
import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.data.GoogleNewsInfo;
import com.jallabex.youframeeditor.data.IDSelectData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemImageData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.data.TemplateNewsItemData;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Every row registers this activity as its click listener, so onPreferenceClick dispatches on the
 * row's key string; each key set in createPreferenceHierarchy needs a matching branch there.
 */
public class SetNewsPropertyActivity extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {

	/**
	 * Request codes for activityStart; onActivityResult switches on them, so each must be distinct
	 * to route a picker's answer to the right field.
	 */
	private final int NEWS_PLAYTIME = 4003; // newsplaytime
	private final int NEWS_COUNTRY = 4002; // newscountry
	private final int NEWS_UPDATE = 4001; // newsupdate
	private final int NEWS_FACENAME = 4004; // facename
	private final int NEWS_PATCH_CNT = 4005; // patch_cnt
	private final int BACK_COLOR = 4006; // back color
	private final int DISPLAY_SETTINGS = 4007; // display type
	private final int SEARCH_TYPE = 4008; // search type
	private final int CONTENTS_TYPE = 4009; // contents type
	private final int CHANGE_TIME = 40010; // change time
	private final int DISPLAY_PERIOD = 4011; // display period
	private final int NUMBER_DP_CONTENTS = 4012; // number display contents
	private final int FONTSIZE = 4013; // font size
	private final int FONTCOLOR = 4014; // font color
	private final int FONTFOCUSCOLOR = 4015; // font focus color
	private final int SEARCH_KEYWORD = 4016; // search keyword
	private final int SEARCH_FILTER = 4017; // search filter
	private final int AUTOREADCOLOR = 4018; // autoread color
	private final int CHANGE_FILTER_OPT = 4019; // change Filter Option

	/**
	 * Physical screen size in pixels; after onCreate, m_nDeviceWidth always holds the longer side
	 * and m_nDeviceHeight the shorter, whatever the current rotation.
	 */
	private int m_nDeviceWidth;
	private int m_nDeviceHeight;
	/**
	 * Taken from the launching intent and only forwarded to the contents-type picker as its
	 * "HasVideo" extra.
	 */
	private boolean mbHasVideo = false;

	private SgCheckPreference2 mAutoRead; // use auto read
	private SgColorPreference2 mAutoReadColor; // auto read text color
	private SgTextValuePreference2 mDisplayTime; // display time
	private SgTextValuePreference2 mDispalyTheCountry; // display the country
	private SgTextValuePreference2 mUpdateTime; // update cycle
	private SgTextValuePreference2 mNumberOf; // number of display
	private SgTextValuePreference2 mFaceName; // face name
	private SgColorPreference2 mBackColor; // back color
	private SgTextValuePreference2 mDisplaySettings; // display settings
	private SgTextValuePreference2 mSearchType; // search type
	private SgTextValuePreference2 mSearchKeyWord; // search keyword
	private SgTextValuePreference2 mContentsType; // contents type
	private SgTextValuePreference2 mSearchFilterOpt; // search filter option
	private SgTextValuePreference2 mSearchFilter; // search filter
	private SgTextValuePreference2 mChangeTime; // change time
	private SgTextValuePreference2 mDisplayPeriod; // display period
	private SgTextValuePreference2 mNoDpContents; // number display contents
	private SgTextValuePreference2 mFontSize; // font size
	private SgColorPreference2 mFontColor; // font color
	private SgColorPreference2 mFontFocusColor; // font focus color
	/**
	 * One select row per Google News feed of the chosen country, in feed order; uninitPreference
	 * empties it before each rebuild so rows are not added twice.
	 */
	private ArrayList<SgSelectPreference2> mCategoryArray = new ArrayList<SgSelectPreference2>();
	/**
	 * Set by any confirmed edit; while false, neither onPause nor returnData calls setResult, so
	 * the caller receives no data.
	 */
	private boolean mOptionChange = false;

	/**
	 * True when the item has more than one sub-item group: group 0 then carries the background
	 * image and its color, and the text settings move to group 1.
	 */
	private boolean mbBgNeeded = false;

	/**
	 * Screen density and window size in pixels from DisplayMetrics; mfDensity turns pixel sizes
	 * into scaled text sizes, mnWidth scales the layout, mnHeight sizes the query list.
	 */
	private float mfDensity = 1;
	private int mnWidth;
	private int mnHeight;
	/**
	 * Decided once in onCreate from the display rotation; it picks the reference width in
	 * getCurrentVlaue, the side-bar axis and the slide animations.
	 */
	private boolean mbLandscape = false;

	private boolean mbUseFilterDisable = false;

	/**
	 * Country and feed table parsed from the googlenewssection XML resource; getGoogleCateryInfo
	 * searches it by language id.
	 */
	public GoogleNewsInfo mGoogleNewsInfo;
	private TemplateNewsItemData mTemplateNewsItemData;

	/**
	 * Adapter over marFilterTmp in the filter-list dialog; onPopUpOk notifies it after a searched
	 * user is appended.
	 */
	private SearchQueryAdapter mSearchQueryAdapter = null;

	/**
	 * OK button of the most recently shown input or option dialog; mFileNameTextWatcher enables it
	 * only while the edit text is non-empty.
	 */
	private Button mButtonOk = null;

	private AlertDialog mPopupInputDlg = null;

	private ListView mPlayListView = null;
	/**
	 * Working copies of the filter names and ids used by popUpOptionFilterId; the data object is
	 * only replaced from them when that dialog's OK is pressed.
	 */
	private ArrayList<String> marFilterTmp = null;
	private ArrayList<String> marFilterIdTmp = null;
	private AlertDialog mPopupPlDlg = null;
	/**
	 * Set when the filter row is tapped for Instagram with hashtag filtering, so the next keyword
	 * input replaces the filter list instead of searching for users.
	 */
	private boolean mbInstaHashTagFilter = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: the Facebook lifecycle helper must exist before any Facebook
		// callback, the locale is applied before any string is loaded, and the data object must be
		// read before the preference rows are built from it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_news_property);

		// UiLifecycleHelper receives this activity's lifecycle calls in onResume, onPause,
		// onSaveInstanceState, onDestroy and onActivityResult, and reports session changes through
		// mFacebookCallback.
		mFacebookUiHelper = new UiLifecycleHelper(this, mFacebookCallback);
		mFacebookUiHelper.onCreate(savedInstanceState);

		SharedPreferences pref = getSharedPreferences("YouFrameEditor", Context.MODE_PRIVATE);
		// Applies the language chosen elsewhere in the editor, stored as "LanguageCode" in the
		// "YouFrameEditor" preferences; code 0 is used when nothing is stored.
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), pref.getInt("LanguageCode", 0));

		// Keeps the screen on unless "DisableAutoLock" was stored as false; a missing value counts
		// as true.
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		if (bAutoLockDisable) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 자동잠금비활성화
		}

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras; "TextEdit" holds the parcel of the item to edit
		// and "HasVideo" defaults to false.
		mbHasVideo = bundle.getBoolean("HasVideo", false);
		mTemplateNewsItemData = bundle.getParcelable("TextEdit");

		// Without an item there is nothing to edit, so the activity closes before any view or SNS
		// manager is set up.
		if (mTemplateNewsItemData == null) {
			finish();
			return;
		}
		// Copies the stored options into the SNS-specific fields the rows read;
		// applySnsValueToOptions performs the reverse step before the object is returned.
		mTemplateNewsItemData.applyOptionsToSnsValue();

		Display display = this.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		mfDensity = outMetrics.density;
		mnWidth = outMetrics.widthPixels;
		mnHeight = outMetrics.heightPixels;

		// Rotations 90 and 270 mean landscape; any other value leaves mbLandscape at its default
		// false.
		int rotation = YouFrameUtils.getRealRotation(display.getRotation(), getResources().getConfiguration());
		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			mbLandscape = true;
		} else if (rotation == Surface.ROTATION_180 || rotation == 4) {
			mbLandscape = false;
		}

		// Above API 11 the raw display size is read by reflection, which excludes nothing for
		// system bars; if the methods are missing or fail, the DisplayMetrics size is used
		// instead.
		if (YouFrameUtils.sdkVersion > 11) {
			try {
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");

				m_nDeviceWidth = (Integer) mGetRawW.invoke(display);
				m_nDeviceHeight = (Integer) mGetRawH.invoke(display);
			} catch (Exception e) {
				m_nDeviceWidth = outMetrics.widthPixels;
				m_nDeviceHeight = outMetrics.heightPixels;
			}
		} else {
			m_nDeviceWidth = display.getWidth();
			m_nDeviceHeight = display.getHeight();
		}
		// Swaps so the width is the long side; for example a raw 1080 x 1920 becomes 1920 x 1080,
		// which fitPopupHeight relies on.
		if (m_nDeviceHeight > m_nDeviceWidth) {
			int nTmp = m_nDeviceWidth;
			m_nDeviceWidth = m_nDeviceHeight;
			m_nDeviceHeight = nTmp;
		}

		// Two or more groups mean a background group is present at index 0; one group or none
		// means the text group is at index 0.
		if (mTemplateNewsItemData != null && mTemplateNewsItemData.arSubItemGroupData.size() > 1) {
			mbBgNeeded = true;
		}

		// The trailing arguments are fixed values; only the parsed country list,
		// mlistGoogleCategory, is used by this activity.
		mGoogleNewsInfo = new GoogleNewsInfo(getResources().getXml(R.xml.googlenewssection), 0, "", "");

		// The SNS managers get mSnsAuthHandler first so their replies have a target, then the
		// login views are looked up, then the rows are built and the back button listener is
		// installed.
		initSnsManager();
		initSnsObject();

		initView();
		// Despite its name, this call only installs the touch listener on the back button.
		onTouchEvent();
	}

	/**
	 * Refreshes the authorization flags each time the activity returns, since a login may have
	 * finished in another activity or in the Facebook SDK.
	 */
	protected void onResume() {
		super.onResume();
		mFacebookUiHelper.onResume();

		updateAuthCheckedValue();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mFacebookUiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Recycles the row views and the window's view tree before super.onDestroy; the Facebook
	 * helper is told last.
	 */
	@Override
	protected void onDestroy() {
		uninitPreference();
		YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
		mFacebookUiHelper.onDestroy();
	}

	/**
	 * Builds or rebuilds all rows; onActivityResult calls it again when the source, country or
	 * search type changes, so it must tolerate rows that already exist.
	 */
	private void initView() {
		// Releases the views of the previous rows and empties mCategoryArray, so a rebuild starts
		// with no category rows.
		uninitPreference();

		// createPreferenceHierarchy assigns the row fields as a side effect, so listeners can only
		// be attached after it returns.
		setPreferenceScreen(createPreferenceHierarchy());

		ViewUI();

		// Each row field is checked for null because only the rows for the current source are
		// created, and a field never created stays null.
		if (mDisplayTime != null) {
			mDisplayTime.setOnPreferenceClickListener(this);
		}
		if (mDispalyTheCountry != null) {
			mDispalyTheCountry.setOnPreferenceClickListener(this);
		}
		if (mUpdateTime != null) {
			mUpdateTime.setOnPreferenceClickListener(this);
		}
		if (mNumberOf != null) {
			mNumberOf.setOnPreferenceClickListener(this);
		}
		if (mDisplaySettings != null) {
			mDisplaySettings.setOnPreferenceClickListener(this);
		}
		if (mSearchType != null) {
			mSearchType.setOnPreferenceClickListener(this);
		}
		if (mSearchKeyWord != null) {
			mSearchKeyWord.setOnPreferenceClickListener(this);
		}
		if (mContentsType != null) {
			mContentsType.setOnPreferenceClickListener(this);
		}
		if (mSearchFilterOpt != null) {
			mSearchFilterOpt.setOnPreferenceClickListener(this);
		}
		if (mSearchFilter != null) {
			mSearchFilter.setOnPreferenceClickListener(this);
		}
		if (mChangeTime != null) {
			mChangeTime.setOnPreferenceClickListener(this);
		}
		if (mDisplayPeriod != null) {
			mDisplayPeriod.setOnPreferenceClickListener(this);
		}
		if (mNoDpContents != null) {
			mNoDpContents.setOnPreferenceClickListener(this);
		}
		if (mAutoRead != null) {
			mAutoRead.setOnPreferenceClickListener(this);
		}
		if (mAutoReadColor != null) {
			mAutoReadColor.setOnPreferenceClickListener(this);
		}
		if (mFaceName != null) {
			mFaceName.setOnPreferenceClickListener(this);
		}
		if (mFontSize != null) {
			mFontSize.setOnPreferenceClickListener(this);
		}
		if (mFontColor != null) {
			mFontColor.setOnPreferenceClickListener(this);
		}
		if (mFontFocusColor != null) {
			mFontFocusColor.setOnPreferenceClickListener(this);
		}
		if (mBackColor != null) {
			mBackColor.setOnPreferenceClickListener(this);
		}

		// Category rows report clicks here too; their keys "category_N" are decoded back to an
		// index in onPreferenceClick.
		for (int j = 0; j < mCategoryArray.size(); j++) {
			SgSelectPreference2 categoryPref = mCategoryArray.get(j);
			if (categoryPref != null) {
				categoryPref.setOnPreferenceClickListener(this);
			}
		}
	}

	/**
	 * Sizes the side bar, top bar, title bar and list padding from one button width, which is 112
	 * units of a 1920-wide landscape or 1080-wide portrait design scaled to the real width.
	 */
	public void ViewUI() {

		int nTextMgnL_P2 = 0, nTextMgnT_P2 = 0;
		// Title BAR
		int nTopBar_P2 = 0, nTopBarMgnT_P2 = 0;
		// BackGround Layout
		int nListMgnT_P2 = 0;
		// ListView
		
		int deviceW		= this.mnWidth;
		// For example, a 1080-pixel-wide portrait screen gives 112 pixels and a 720-pixel-wide one
		// gives 75; the button is square.
		int nBtnWidth 	= getCurrentVlaue(112, deviceW);
		int nBtnHeight	= (int) (nBtnWidth*1.00f);
		
		if (mbLandscape) {

			nTextMgnL_P2 	= getCurrentVlaue(54, deviceW);
			// The landscape and portrait branches compute the same ratios, for example a top text
			// margin of 0.5625 × 112 = 63 pixels on a 1080-wide portrait screen.
			nTextMgnT_P2 	= (int) (nBtnWidth * 0.5625f);
			nTopBar_P2 		= (int) (nBtnWidth * 0.44642857f);
			nTopBarMgnT_P2 	= (int) (nBtnWidth * 1.53571430f);
			int nImgW 		= (int) (nBtnWidth * 0.95535713f);
			nListMgnT_P2 	= (int) (nBtnWidth * 0.17857143f);

		} else {

			nTextMgnT_P2 	= (int) (nBtnWidth * 0.56250000f);
			nTextMgnL_P2 	= getCurrentVlaue(54, deviceW);
			nTopBar_P2 		= (int) (nBtnWidth * 0.44642857f);
			nTopBarMgnT_P2 	= (int) (nBtnWidth * 1.53571430f);
			int nImgW 		= (int) (nBtnWidth * 0.95535713f);
			nListMgnT_P2 	= (int) (nBtnWidth * 0.17857143f);
		}
		
		//----------------------------------------------------------------
		FrameLayout fLayout 			= (FrameLayout) findViewById(R.id.silde_side_bar);
		// The side bar lies along the left edge in landscape and along the top in portrait, so
		// only its width or only its height is set to the button size.
		FrameLayout.LayoutParams floPrmsSideBar = (FrameLayout.LayoutParams) fLayout.getLayoutParams();

		if (mbLandscape) {
			floPrmsSideBar.width = nBtnWidth;
		} else {
			floPrmsSideBar.height = nBtnHeight;
		}
		fLayout.setLayoutParams(floPrmsSideBar);
		
		//----------------------------------------------------------------
		FrameLayout flo_top_bar_pd 		= (FrameLayout) findViewById(R.id.lo_top_bar_pd);
		flo_top_bar_pd.setPadding(0, 0, 0, 0);

		FrameLayout flo_top_bar_bg 		= (FrameLayout) findViewById(R.id.lo_top_bar_bg);
		FrameLayout.LayoutParams floPrms_TopBar = (FrameLayout.LayoutParams) flo_top_bar_bg.getLayoutParams();
		// The top bar background is about 1.54 button widths tall, roughly 172 pixels at a
		// 112-pixel button; the list below is pushed down by this plus about 0.18 widths.
		floPrms_TopBar.height 			= nTopBarMgnT_P2; 	

		flo_top_bar_bg.setLayoutParams(floPrms_TopBar);
		
		//----------------------------------------------------------------
		FrameLayout flo_number_pd 		= (FrameLayout) findViewById(R.id.lo_title_bar_pd);
		flo_number_pd.setPadding(nTextMgnL_P2, nTextMgnT_P2, 0, 0);

		FrameLayout flo_number_bg = (FrameLayout) findViewById(R.id.lo_title_bar_bg);
		FrameLayout.LayoutParams floPrmsNumberBar = (FrameLayout.LayoutParams) flo_number_bg.getLayoutParams();
		floPrmsNumberBar.height 		= nTopBar_P2;
		
		flo_number_bg.setLayoutParams(floPrmsNumberBar);
		
		//----------------------------------------------------------------
		FrameLayout fLoListbar 			= (FrameLayout) findViewById(R.id.list_bar);
		fLoListbar.setPadding(0, nTopBarMgnT_P2 + nListMgnT_P2, 0, 0);
		//----------------------------------------------------------------
		TextView tvTitle 				= (TextView) findViewById(R.id.lo_title);
		// setTextSize takes scaled pixels, so dividing by density keeps the title at about 23.5%
		// of the bar height; at 172 pixels and density 3 that is about 13.5.
		tvTitle.setTextSize((float) (nTopBarMgnT_P2 * 0.235/ this.mfDensity));
		tvTitle.setText(R.string.news_property);
		
		//----------------------------------------------------------------
	}
	
	/**
	 * Scales a length from the design width, 1920 in landscape or 1080 in portrait, to deviceW and
	 * rounds to nearest by adding 0.5 before truncating; 54 on a 720-wide portrait screen gives
	 * 36.
	 */
	public int getCurrentVlaue(int value, int deviceW) {
		
	    return mbLandscape	?	(int)(((float)value * deviceW)/1920f + 0.5f)
	    					:	(int)(((float)value * deviceW)/1080f + 0.5f);
	}

	/**
	 * Every row owns a frame layout whose views are recycled here; the row fields themselves stay
	 * assigned, so the same object can be recycled again on a later call.
	 */
	private void uninitPreference() {
		if (mDisplayTime != null) {
			YouFrameUtils.recursiveRecycle(mDisplayTime.getPreferenceFrameLayout());
		}
		if (mDispalyTheCountry != null) {
			YouFrameUtils.recursiveRecycle(mDispalyTheCountry.getPreferenceFrameLayout());
		}
		if (mUpdateTime != null) {
			YouFrameUtils.recursiveRecycle(mUpdateTime.getPreferenceFrameLayout());
		}
		if (mNumberOf != null) {
			YouFrameUtils.recursiveRecycle(mNumberOf.getPreferenceFrameLayout());
		}
		if (mBackColor != null) {
			YouFrameUtils.recursiveRecycle(mBackColor.getPreferenceFrameLayout());
		}
		if (mDisplaySettings != null) {
			YouFrameUtils.recursiveRecycle(mDisplaySettings.getPreferenceFrameLayout());
		}
		if (mSearchType != null) {
			YouFrameUtils.recursiveRecycle(mSearchType.getPreferenceFrameLayout());
		}
		if (mSearchKeyWord != null) {
			YouFrameUtils.recursiveRecycle(mSearchKeyWord.getPreferenceFrameLayout());
		}
		if (mContentsType != null) {
			YouFrameUtils.recursiveRecycle(mContentsType.getPreferenceFrameLayout());
		}
		if (mSearchFilterOpt != null) {
			YouFrameUtils.recursiveRecycle(mSearchFilterOpt.getPreferenceFrameLayout());
		}
		if (mSearchFilter != null) {
			YouFrameUtils.recursiveRecycle(mSearchFilter.getPreferenceFrameLayout());
		}
		if (mChangeTime != null) {
			YouFrameUtils.recursiveRecycle(mChangeTime.getPreferenceFrameLayout());
		}
		if (mDisplayPeriod != null) {
			YouFrameUtils.recursiveRecycle(mDisplayPeriod.getPreferenceFrameLayout());
		}
		if (mNoDpContents != null) {
			YouFrameUtils.recursiveRecycle(mNoDpContents.getPreferenceFrameLayout());
		}
		if (mAutoRead != null) {
			YouFrameUtils.recursiveRecycle(mAutoRead.getPreferenceFrameLayout());
		}
		if (mAutoReadColor != null) {
			YouFrameUtils.recursiveRecycle(mAutoReadColor.getPreferenceFrameLayout());
		}
		if (mFaceName != null) {
			YouFrameUtils.recursiveRecycle(mFaceName.getPreferenceFrameLayout());
		}
		if (mFontSize != null) {
			YouFrameUtils.recursiveRecycle(mFontSize.getPreferenceFrameLayout());
		}
		if (mFontColor != null) {
			YouFrameUtils.recursiveRecycle(mFontColor.getPreferenceFrameLayout());
		}
		if (mFontFocusColor != null) {
			YouFrameUtils.recursiveRecycle(mFontFocusColor.getPreferenceFrameLayout());
		}

		if (mCategoryArray != null) {
			for (int i = 0; i < mCategoryArray.size(); i++) {
				SgSelectPreference2 categoryPref = mCategoryArray.get(i);
				if (categoryPref != null) {
					YouFrameUtils.recursiveRecycle(categoryPref.getPreferenceFrameLayout());
				}
			}
			// Clearing the list is what keeps initView from appending a second set of category
			// rows.
			mCategoryArray.clear();
		}
	}

	/**
	 * Builds the rows for the current nDispalySetting: 1, 2 and 3 get search, display and font
	 * rows, 255 only the source row, and any other value the Google News rows; the country,
	 * background and category sections are added only for value 0.
	 */
	private PreferenceScreen createPreferenceHierarchy() {
		PreferenceManager manager = getPreferenceManager();
		// Returning null leaves setPreferenceScreen with no hierarchy; in that case no row field
		// is assigned.
		if (manager == null) {
			return null;
		}
		PreferenceScreen root = manager.createPreferenceScreen(this);
		if (root == null) {
			return null;
		}

		SgPreferenceCategorySideBar prefCatBar = new SgPreferenceCategorySideBar(this,
				getString(R.string.dispaly_settings), mnWidth, false, false, false, mbLandscape, mfDensity, 0, 0, false);
		root.addPreference(prefCatBar);

		// Type 21 in getValueString turns the source number into its label, for example 2 into the
		// Facebook string.
		String value = getValueString(mTemplateNewsItemData.nDispalySetting, 21);
		mDisplaySettings = new SgTextValuePreference2(this, getString(R.string.dispaly_type), value, true,
				mbLandscape, mnWidth, mfDensity);
		mDisplaySettings.setKey("displaysettings");
		mDisplaySettings.setFontPreference(false);
		prefCatBar.addPreference(mDisplaySettings);

		int nDisplaySetting = mTemplateNewsItemData.nDispalySetting;
		// The three SNS sources share one layout; only Instagram adds the filter-option and filter
		// rows.
		if (nDisplaySetting == 1 || nDisplaySetting == 2 || nDisplaySetting == 3) {
			// Twitter / Facebook / Instagram
			int type = searchType();
			value = getValueString(mTemplateNewsItemData.nSearchType, type);
			mSearchType = new SgTextValuePreference2(this, getString(R.string.search_type), value, true,
					mbLandscape, mnWidth, mfDensity);
			mSearchType.setKey("searchtype");
			mSearchType.setFontPreference(false);
			prefCatBar.addPreference(mSearchType);

			// The search keyword is kept in strLangId, the same field Google News uses for the
			// country id.
			value = mTemplateNewsItemData.strLangId;
			mSearchKeyWord = new SgTextValuePreference2(this, getString(R.string.search_query), value, true,
					mbLandscape, mnWidth, mfDensity);
			mSearchKeyWord.setKey("searchkeyword");
			mSearchKeyWord.setFontPreference(false);
			prefCatBar.addPreference(mSearchKeyWord);

			value = getValueString(mTemplateNewsItemData.nContentsType, 26);
			mContentsType = new SgTextValuePreference2(this, getString(R.string.contents_type), value, true,
					mbLandscape, mnWidth, mfDensity);
			mContentsType.setKey("contentstype");
			mContentsType.setFontPreference(false);
			prefCatBar.addPreference(mContentsType);

			// Both filter rows exist only for Instagram, so mSearchFilterOpt and mSearchFilter are
			// null for Twitter and Facebook.
			if (nDisplaySetting == 3) {
				value = getValueString(mTemplateNewsItemData.nUseFilter, 31);
				mSearchFilterOpt = new SgTextValuePreference2(this, getString(R.string.search_filter_opt), value,
						true, mbLandscape, mnWidth, mfDensity);
				mSearchFilterOpt.setKey("searchfilter_opt");
				mSearchFilterOpt.setFontPreference(false);
				prefCatBar.addPreference(mSearchFilterOpt);

				// The filter row shows the filter names joined with ", ", for example "a, b".
				value = getSnsFilterIdString();
				mSearchFilter = new SgTextValuePreference2(this, getString(R.string.search_filter), value, true,
						mbLandscape, mnWidth, mfDensity);
				mSearchFilter.setKey("searchfilter");
				mSearchFilter.setFontPreference(false);
				prefCatBar.addPreference(mSearchFilter);
			}

			SgPreferenceCategorySideBar prefCatDisplay = new SgPreferenceCategorySideBar(this,
					getString(R.string.display), mnWidth, false, false, false, mbLandscape, mfDensity, 0, 0, false);
			root.addPreference(prefCatDisplay);

			value = getValueString(mTemplateNewsItemData.nChangeTime, 27);
			mChangeTime = new SgTextValuePreference2(this, getString(R.string.slide_playtime), value, true,
					mbLandscape, mnWidth, mfDensity);
			mChangeTime.setKey("changetime");
			mChangeTime.setFontPreference(false);
			prefCatDisplay.addPreference(mChangeTime);

			value = getValueString(mTemplateNewsItemData.nDisplayPeriod, 28);
			mDisplayPeriod = new SgTextValuePreference2(this, getString(R.string.display_period), value, true,
					mbLandscape, mnWidth, mfDensity);
			mDisplayPeriod.setKey("displayperiod");
			mDisplayPeriod.setFontPreference(false);
			prefCatDisplay.addPreference(mDisplayPeriod);

			value = getValueString(mTemplateNewsItemData.nNewsPatch, 29);
			mNoDpContents = new SgTextValuePreference2(this, getString(R.string.number_dp_contents), value, true,
					mbLandscape, mnWidth, mfDensity);
			mNoDpContents.setKey("numberdpcontents");
			mNoDpContents.setFontPreference(false);
			prefCatDisplay.addPreference(mNoDpContents);

			SgPreferenceCategorySideBar prefCatFont = new SgPreferenceCategorySideBar(this,
					getString(R.string.fonts), mnWidth, false, false, false, mbLandscape, mfDensity, 0, 0, false);
			root.addPreference(prefCatFont);

			// The check row starts checked for any non-zero nUseAutoRead; clicking it toggles the
			// stored value between 0 and 1.
			mAutoRead = new SgCheckPreference2(this, getString(R.string.autoread),
					mTemplateNewsItemData.nUseAutoRead != 0, mbLandscape, mnWidth, mfDensity);
			mAutoRead.setKey("autoread");
			prefCatFont.addPreference(mAutoRead);

			value = mTemplateNewsItemData.strAutoReadclr;
			mAutoReadColor = new SgColorPreference2(this, getString(R.string.auto_read_color), value, true,
					mbLandscape, mnWidth, mfDensity);
			mAutoReadColor.setKey("autoreadcolor");
			prefCatFont.addPreference(mAutoReadColor);

			// The font name and color shown come from the first text sub-item of the text group,
			// which is group 1 when a background group exists and group 0 otherwise.
			String fontType = "";
			String fontColor = "";
			if (mTemplateNewsItemData != null && ((!mbBgNeeded && mTemplateNewsItemData.arSubItemGroupData.size() > 0) || (mbBgNeeded && mTemplateNewsItemData.arSubItemGroupData.size() > 1))) {
				// The size checks above guarantee this index exists: group 1 is only read when
				// there are at least two groups.
				SubItemGroupData subItemGroupData = mTemplateNewsItemData.arSubItemGroupData.get(mbBgNeeded ? 1 : 0);
				if (subItemGroupData != null && subItemGroupData.arSubItemTextData.size() > 0) {
					SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(0);
					if (subItemTextData != null) {
						fontType = subItemTextData.strFontType;
						fontColor = subItemTextData.strFontColor;
					}
				}
			}
			// A missing or empty font name is shown, and later passed to the font picker, as a
			// fixed default font file name.
			if (fontType == null || fontType.length() == 0) {
				fontType = "font_kor_04.ttf";
			}
			mFaceName = new SgTextValuePreference2(this, getString(R.string.facename), fontType, true,
					mbLandscape, mnWidth, mfDensity);
			mFaceName.setKey("fontname");
			mFaceName.setFontPreference(true);
			prefCatFont.addPreference(mFaceName);

			value = getValueString(mTemplateNewsItemData.nFontSize, 30);
			mFontSize = new SgTextValuePreference2(this, getString(R.string.font_size), value, true,
					mbLandscape, mnWidth, mfDensity);
			mFontSize.setKey("fontsize");
			mFontSize.setFontPreference(false);
			prefCatFont.addPreference(mFontSize);

			// An empty stored color is shown as opaque black, matching the default the color
			// picker receives in onPreferenceClick.
			if (YouFrameUtils.isEmpty(fontColor)) {
				value = "#ff000000";
			} else {
				value = fontColor;
			}
			mFontColor = new SgColorPreference2(this, getString(R.string.font_color), value, true, mbLandscape,
					mnWidth, mfDensity);
			mFontColor.setKey("fontcolor");
			prefCatFont.addPreference(mFontColor);
		} else if (nDisplaySetting != 255) {
			// Google news
			value = getValueString(mTemplateNewsItemData.nDisplayTime, 7);
			mDisplayTime = new SgTextValuePreference2(this, getString(R.string.displaytime), value, true,
					mbLandscape, mnWidth, mfDensity);
			mDisplayTime.setKey("news_playtime");
			mDisplayTime.setFontPreference(false);
			prefCatBar.addPreference(mDisplayTime);

			value = getValueString(mTemplateNewsItemData.nUpdateInterval, 16);
			mUpdateTime = new SgTextValuePreference2(this, getString(R.string.updatecycle), value, true,
					mbLandscape, mnWidth, mfDensity);
			mUpdateTime.setKey("updatecycle");
			mUpdateTime.setFontPreference(false);
			prefCatBar.addPreference(mUpdateTime);

			value = getValueString(mTemplateNewsItemData.nNewsPatch, 19);
			mNumberOf = new SgTextValuePreference2(this, getString(R.string.thenumberofdisplays), value, true,
					mbLandscape, mnWidth, mfDensity);
			mNumberOf.setKey("numberof");
			mNumberOf.setFontPreference(false);
			prefCatBar.addPreference(mNumberOf);

			prefCatBar = new SgPreferenceCategorySideBar(this, getString(R.string.fonts), mnWidth, false, false,
					false, mbLandscape, mfDensity, 0, 0, false);
			root.addPreference(prefCatBar);

			// Same text-group lookup as in the SNS branch; if none is found, value still holds the
			// number-of-items label and is replaced by the default font only when empty.
			if (mTemplateNewsItemData != null && ((!mbBgNeeded && mTemplateNewsItemData.arSubItemGroupData.size() > 0) || (mbBgNeeded && mTemplateNewsItemData.arSubItemGroupData.size() > 1))) {
				SubItemGroupData subItemGroupData = mTemplateNewsItemData.arSubItemGroupData.get(mbBgNeeded ? 1 : 0);
				if (subItemGroupData != null && subItemGroupData.arSubItemTextData.size() > 0) {
					SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(0);
					if (subItemTextData != null) {
						value = subItemTextData.strFontType;
					}
				}
			}
			if (value == null || value.length() == 0) {
				value = "font_kor_04.ttf";
			}
			mFaceName = new SgTextValuePreference2(this, getString(R.string.facename), value, true,
					mbLandscape, mnWidth, mfDensity);
			mFaceName.setKey("fontname");
			mFaceName.setFontPreference(true);
			prefCatBar.addPreference(mFaceName);
		}

		// The country row shows the title of the category whose id equals strLangId; if no
		// category matches, value keeps the previous row's text.
		if (mTemplateNewsItemData.nDispalySetting == 0) {
			SgPreferenceCategorySideBar prefCatNews = new SgPreferenceCategorySideBar(this,
					getString(R.string.newsdisplaysettings), mnWidth, false, false, false, mbLandscape, mfDensity,
					0, 0, false);
			root.addPreference(prefCatNews);

			// The feed rows below list that category's feeds; with no matching category no feed
			// row is created.
			GoogleNewsInfo.GoogleCategory googleCategory = getGoogleCateryInfo(mTemplateNewsItemData.strLangId);
			if (googleCategory != null) {
				value = googleCategory.title;
			}
			mDispalyTheCountry = new SgTextValuePreference2(this, getString(R.string.displaythecountry), value,
					true, mbLandscape, mnWidth, mfDensity);
			mDispalyTheCountry.setKey("displaythecountry");
			mDispalyTheCountry.setFontPreference(false);
			prefCatNews.addPreference(mDispalyTheCountry);

			// The background section appears only when a background group exists, and its row is
			// created with an empty color string.
			if (mbBgNeeded) {
				SgPreferenceCategorySideBar prefCatBack = new SgPreferenceCategorySideBar(this,
						getString(R.string.background_color), mnWidth, false, false, false, mbLandscape, mfDensity,
						0, 0, false);
				root.addPreference(prefCatBack);

				String strBGColor = "";
				if (mTemplateNewsItemData != null && mTemplateNewsItemData.arSubItemGroupData.size() > 0) {
					SubItemGroupData subItemGroupData = mTemplateNewsItemData.arSubItemGroupData.get(0);
					if (subItemGroupData != null && subItemGroupData.arSubItemImageData.size() > 0) {
						SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(0);
						if (subItemImageData != null) {
							strBGColor = subItemImageData.strBGColor;
						}
					}
				}
				value = "";
				mBackColor = new SgColorPreference2(this, getString(R.string.color), value, true, mbLandscape,
						mnWidth, mfDensity);
				mBackColor.setKey("backcolor");
				prefCatBack.addPreference(mBackColor);
			}

			prefCatBar = new SgPreferenceCategorySideBar(this, getString(R.string.categoryset), mnWidth, false,
					false, false, mbLandscape, mfDensity, 0, 0, false);
			root.addPreference(prefCatBar);

			// nCount counts only the non-null feeds, so keys run "category_0", "category_1" and so
			// on without gaps and match positions in mCategoryArray.
			int nCount = 0;
			if (googleCategory != null) {
				for (int j = 0; j < googleCategory.listGoogleFeed.size(); j++) {
					GoogleNewsInfo.GoogleFeed googleFeed = googleCategory.listGoogleFeed.get(j);
					if (googleFeed != null) {
						value = googleFeed.title;
						SgSelectPreference2 category = new SgSelectPreference2(this, value,
								isCheckedFeed(googleFeed.id), mbLandscape, mnWidth, mfDensity);
						// Each row is pre-checked when its feed id appears in the ";"-separated
						// strFeedId.
						category.setKey("category_" + nCount);
						prefCatBar.addPreference(category);
						mCategoryArray.add(category);
						nCount++;
					}
				}
			}
		}
		return root;
	}

	/**
	 * Hint for the input dialog's edit field; types other than the two search types get an empty
	 * hint.
	 */
	private String getEditHintString(int type) {
		if (type == SEARCH_KEYWORD) {
			return getString(R.string.search_query);
		} else if (type == SEARCH_FILTER) {
			return getString(R.string.search_filter);
		}
		return "";
	}

	private String getPopUpTitle(int type) {
		switch (type) {
		case SEARCH_KEYWORD:
			return getString(R.string.search_query);

		case SEARCH_FILTER:
			return getString(R.string.search_filter);

		default:
			break;
		}
		return "";
	}

	/**
	 * Uses the default dialog theme before Honeycomb and the Holo light theme from Honeycomb on.
	 */
	public AlertDialog.Builder getAlertDialogBuildert() {
		AlertDialog.Builder builder = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? 
				 new AlertDialog.Builder(SetNewsPropertyActivity.this) :
				 new AlertDialog.Builder(SetNewsPropertyActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		return builder;
	}

	/**
	 * Shows a text input dialog with a most-recently-used query list; the typed or picked text
	 * goes through applyMruString and then onPopUpOkInput, which decides whether it is stored or
	 * starts an account search.
	 */
	public void popUpCustomInput(final int type) {

		AlertDialog.Builder builder = getAlertDialogBuildert();

		LinearLayout loTitle = (LinearLayout) View.inflate(SetNewsPropertyActivity.this, R.layout.popup_title2, null);
		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null) {
			tvTitle.setText(getPopUpTitle(type));
		}
		builder.setCustomTitle(loTitle);

		// Facebook search offers id / people / page choices
		boolean bNeedRadioBtn = (mTemplateNewsItemData.nDispalySetting == 2);

		// Facebook keyword and filter input use the layout with the ID, people and page radio
		// buttons; other sources use the plain query layout.
		int nId = R.layout.popup_body_edit;
		if (type == SEARCH_KEYWORD || type == SEARCH_FILTER) {
			if (bNeedRadioBtn) {
				nId = R.layout.popup_search_facebook;
			} else {
				nId = R.layout.popup_search_query;
			}
		}

		LinearLayout loBody = (LinearLayout) View.inflate(SetNewsPropertyActivity.this, nId, null);

		final ArrayList<String> arStringTitle = new ArrayList<String>();

		// Both search layouts must contain popup_edit and search_list, since they are used without
		// null checks.
		final EditText editText = (EditText) loBody.findViewById(R.id.popup_edit);
		editText.setHint(getEditHintString(type));
		editText.setText("");
		editText.addTextChangedListener(mFileNameTextWatcher);
		// Pressing Done on the keyboard behaves like the OK button; returning false lets the
		// keyboard perform its default action as well.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String title = editText.getText().toString();
					applyMruString(type, title, arStringTitle);
					onPopUpOkInput(type, title);
					if (mPopupInputDlg != null) {
						mPopupInputDlg.dismiss();
						mPopupInputDlg = null;
					}
				}
				return false;
			}
		});

		// search_list
		ListView layout = (ListView) loBody.findViewById(R.id.search_list);
		LinearLayout.LayoutParams layparam = (LinearLayout.LayoutParams) layout.getLayoutParams();
		// The query list is fixed at half the window height in pixels, for example 960 on a
		// 1920-pixel-tall window.
		layparam.height = (int) (mnHeight * 0.5f);
		layout.setLayoutParams(layparam);

		editText.setText("");

		ListView listView = (ListView) loBody.findViewById(R.id.search_list);

		// Queries are stored as "SearchQuery0" to "SearchQuery" + (count - 1) with the count under
		// "SearchQueryCnt" in the "YouFrameEditer" preferences; empty entries are skipped.
		int nCnt = YouFrameUtils.getSharedPreferencesIntValue(
				getApplicationContext(), "YouFrameEditer", "SearchQueryCnt", 0);

		for (int i = 0; i < nCnt; i++) {
			String query = YouFrameUtils.getSharedPreferencesStringValue(
					getApplicationContext(), "YouFrameEditer", "SearchQuery"
							+ i, "");
			if (!YouFrameUtils.isEmpty(query)) {
				arStringTitle.add(query);
			}
		}

		// The adapter shares arStringTitle, so applyMruString reorders the same list the dialog is
		// showing.
		SearchQueryAdapter adapter = new SearchQueryAdapter(
				getApplicationContext(), arStringTitle, type);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Guards against a position past the list, for example a footer row of the
				// adapter.
				if (position < arStringTitle.size()) {
					String title = arStringTitle.get(position);
					applyMruString(type, title, arStringTitle);
					onPopUpOkInput(type, title);
					if (mPopupInputDlg != null) {
						mPopupInputDlg.dismiss();
						mPopupInputDlg = null;
					}
				}
			}
		});

		// The Facebook search kind is reset to 0 each time the dialog opens; the radio listeners
		// change it to 1 or 2 before a search starts.
		mbFbIdSearchType = 0;

		// The radio buttons store their choice in mbFbIdSearchType, which onPopUpOkInput passes to
		// the Facebook user search and the handler uses to choose between the user and the page
		// list.
		if (bNeedRadioBtn) {
			RadioButton rb0 = (RadioButton)loBody.findViewById(R.id.type_fb_id);
			RadioButton rb1 = (RadioButton)loBody.findViewById(R.id.type_people);
			RadioButton rb2 = (RadioButton)loBody.findViewById(R.id.type_page);
			
			rb0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						mbFbIdSearchType = 0;
					}
				}
			});
			rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						mbFbIdSearchType = 1;
					}
				}
			});
			rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						mbFbIdSearchType = 2;
					}
				}
			});
		}
		
		builder.setView(loBody);
		builder.setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		// The edit text was just cleared, so this reads an empty string and the OK button starts
		// disabled.
		String mResult = editText.getText().toString();

		builder.setPositiveButton(getResources().getString(R.string.popup_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						String title = editText.getText().toString();
						applyMruString(type, title, arStringTitle);
						onPopUpOkInput(type, title);
						if (mPopupInputDlg != null) {
							mPopupInputDlg.dismiss();
							mPopupInputDlg = null;
						}
					}
				});

		// The dialog is kept in a field so each confirm path can dismiss it and clear the
		// reference.
		mPopupInputDlg = builder.create();

		mPopupInputDlg.show();

		// On windows narrower than 1024 pixels the dialog is stretched to full width.
		if (mnWidth < 1024) {
			ViewGroup.LayoutParams params = mPopupInputDlg.getWindow().getAttributes();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mPopupInputDlg.getWindow().setAttributes(
					(android.view.WindowManager.LayoutParams) params);
		}

		/** To disable when empty **/
		mButtonOk = mPopupInputDlg.getButton(DialogInterface.BUTTON_POSITIVE);

		// The OK button must be looked up after show, because the dialog's buttons do not exist
		// before that.
		if (YouFrameUtils.isEmpty(mResult) || mResult == "") {
			mButtonOk.setEnabled(false);
		}
	}

	/**
	 * Applies confirmed input: a hashtag filter replaces the filter list, a Facebook, Instagram
	 * user or Twitter account keyword starts an asynchronous user search answered through
	 * mSnsAuthHandler, and any other keyword is stored directly.
	 */
	private void onPopUpOkInput(int type, String value) {
		switch (type) {

		case SEARCH_KEYWORD:

			// For the Instagram hashtag filter the typed tag becomes both the only filter name and
			// the only filter id.
			if (mbInstaHashTagFilter) {
				mbInstaHashTagFilter = false;
				mTemplateNewsItemData.arFilter.clear();
				mTemplateNewsItemData.arFilterId.clear();
				mTemplateNewsItemData.arFilter.add(value);
				mTemplateNewsItemData.arFilterId.add(value);
				mOptionChange = true;
				mSearchFilter.applyNewData(getSnsFilterIdString());
				
			} else {
				// The busy dialog is shown before each search and hidden by the handler when the
				// manager posts its result; mbFacebookFilterChanging false makes onPopUpOk treat
				// the picked account as the keyword.
				if (mTemplateNewsItemData.nDispalySetting == 2) {
					mSnsAuthHandler.sendEmptyMessage(MSG_SHOW_BUSYUI);
					mbFacebookFilterChanging = false;
					FacebookManager.getInstance().startGetFacebookUserList(value, mbFbIdSearchType);
				} else if (mTemplateNewsItemData.nDispalySetting == 3
						&& mTemplateNewsItemData.nSearchType == 0) {
					mSnsAuthHandler.sendEmptyMessage(MSG_SHOW_BUSYUI);
					mbFacebookFilterChanging = false;
					InstagramManager.getInstance().startGetInstagramUserList(value);
					
				} else if (mTemplateNewsItemData.nDispalySetting == 1
						&& mTemplateNewsItemData.nSearchType != 2) {
					mSnsAuthHandler.sendEmptyMessage(MSG_SHOW_BUSYUI);
					mbFacebookFilterChanging = false;
					TwitterManager.getInstance().startGetTwitterUserList(value);
				} else {
					// Twitter search type 2 and Instagram search types other than 0 take free
					// text: it is stored as strLangId and any stored feed id is cleared.
					mTemplateNewsItemData.strLangId = value;
					mTemplateNewsItemData.strFeedId = "";
					mOptionChange = true;
					mSearchKeyWord.applyNewData(value);
				}
			}
			break;

		// Filter input always starts an account search, Facebook or Instagram;
		// mbFacebookFilterChanging true makes onPopUpOk append the picked account to the working
		// filter lists.
		case SEARCH_FILTER:
			if (mTemplateNewsItemData.nDispalySetting == 2) {
				mSnsAuthHandler.sendEmptyMessage(MSG_SHOW_BUSYUI);
				mbFacebookFilterChanging = true;
				FacebookManager.getInstance().startGetFacebookUserList(value, mbFbIdSearchType);
			} else if (mTemplateNewsItemData.nDispalySetting == 3) {
				mSnsAuthHandler.sendEmptyMessage(MSG_SHOW_BUSYUI);
				mbFacebookFilterChanging = true;
				InstagramManager.getInstance().startGetInstagramUserList(value);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Shows a title and message with OK and Cancel; both only close the dialog unless type is 999.
	 */
	private void popUpMessageDlg(final int type, String title, String message) {
		AlertDialog.Builder builder = getAlertDialogBuildert();

		LinearLayout loTitle = (LinearLayout) View.inflate(SetNewsPropertyActivity.this, R.layout.popup_title2, null);
		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
		builder.setCustomTitle(loTitle);

		LinearLayout loBody = (LinearLayout) View.inflate(SetNewsPropertyActivity.this, R.layout.popu_body_msg, null);
		TextView tvMsg = (TextView) loBody.findViewById(R.id.popup_title);
		if (tvMsg != null) {
			// White text before Honeycomb suits the default dark dialog; later versions use a gray
			// on the Holo light theme.
			int nSdk = Build.VERSION.SDK_INT;
			if (nSdk < Build.VERSION_CODES.HONEYCOMB) {
				tvMsg.setTextColor(Color.WHITE);
			} else {
				tvMsg.setTextColor(0xFF646464);
			}
			tvMsg.setText(message);
		}
		builder.setView(loBody);

		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					// The handler calls this with type -1, so OK only closes the dialog for those
					// calls; type 999 opens a store page and ends the process.
					public void onClick(DialogInterface dialog, int whichButton) {
						// version update popup: open the store page
						if (type == 999) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse("https://play.google.com/store/apps/details?id=com.example.editor"));
							startActivity(intent);
							System.exit(0);
						}
					}
				});

		builder.setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		AlertDialog popupOptDlg = builder.create();

		popupOptDlg.show();
	}

	/**
	 * Shows the current filter list and lets the user add accounts through the add button; changes
	 * stay in marFilterTmp and marFilterIdTmp until OK copies them into the data object.
	 */
	private void popUpOptionFilterId(final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				SetNewsPropertyActivity.this, AlertDialog.THEME_HOLO_LIGHT);

		LinearLayout loTitle = (LinearLayout) View.inflate(SetNewsPropertyActivity.this, R.layout.popup_title_add, null);
		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null) {
			tvTitle.setText(getPopUpTitle(type));
		}
		final Button popupAddBtn = (Button) loTitle.findViewById(R.id.popup_add_btn);
		popupAddBtn.setBackgroundResource(R.drawable.add_nor);
		// The add button swaps its pressed image on touch down and opens the filter input on touch
		// up; returning false leaves the event to the button.
		popupAddBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					popupAddBtn.setBackgroundResource(R.drawable.add_sel);
				} else if (action == MotionEvent.ACTION_UP) {
					popupAddBtn.setBackgroundResource(R.drawable.add_nor);
					popUpCustomInput(SEARCH_FILTER);
				}
				return false;
			}
		});
		builder.setCustomTitle(loTitle);

		LinearLayout loBody_Video = (LinearLayout) View.inflate(
				SetNewsPropertyActivity.this, R.layout.popup_video_list, null);

		mPlayListView = (ListView) loBody_Video.findViewById(R.id.video_list);

		// Fresh working lists on every open, so a dialog closed without OK discards its additions.
		marFilterTmp = new ArrayList<String>();
		marFilterIdTmp = new ArrayList<String>();

		// Names and ids are paired by position, so both lists are copied only when their sizes
		// agree; otherwise editing starts from empty lists.
		if (mTemplateNewsItemData.arFilter.size() == mTemplateNewsItemData.arFilterId.size()) {
			marFilterTmp.addAll(mTemplateNewsItemData.arFilter);
			marFilterIdTmp.addAll(mTemplateNewsItemData.arFilterId);
		}

		mSearchQueryAdapter = new SearchQueryAdapter(getApplicationContext(),
				marFilterTmp, SEARCH_FILTER);
		mPlayListView.setAdapter(mSearchQueryAdapter);

		builder.setView(loBody_Video);

		// OK replaces both data lists with the working copies and refreshes the filter row's
		// summary.
		builder.setPositiveButton(getResources().getString(R.string.popup_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mTemplateNewsItemData.arFilter.clear();
						mTemplateNewsItemData.arFilterId.clear();
						mTemplateNewsItemData.arFilter.addAll(marFilterTmp);
						mTemplateNewsItemData.arFilterId.addAll(marFilterIdTmp);
						mOptionChange = true;
						mSearchFilter.applyNewData(getSnsFilterIdString());
					}
				});
		mPopupPlDlg = builder.create();
		mPopupPlDlg.show();

		// Caps the dialog height to fit many entries; it does nothing for an empty list.
		fitPopupHeight(mPopupPlDlg, marFilterTmp.size());

		// With no filters yet, the input dialog opens at once on top of the empty list.
		if (marFilterTmp.size() == 0) {
			popUpCustomInput(SEARCH_FILTER);
		}
	}

	/**
	 * Limits a list dialog to 90% of the screen's short side in landscape or its long side in
	 * portrait, estimating the content as the theme's list item height times (items + 2).
	 */
	private void fitPopupHeight(AlertDialog dlg, int nArraySize) {
		if (dlg == null || nArraySize == 0) {
			return;
		}
		TypedValue typedValue = new TypedValue(); 

		getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);

		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Resolves the theme's preferred list row height in pixels, for example 48 dp at density 2
		// gives 96.
		int h = (int) typedValue.getDimension(metrics);

		// m_nDeviceHeight is the short side and m_nDeviceWidth the long side, so on a 1920 x 1080
		// screen maxH is 972 in landscape and 1728 in portrait.
		int maxH = (mbLandscape) ? (m_nDeviceHeight) * 9 / 10 : m_nDeviceWidth * 9 / 10;
		// At 96 pixels per row, 10 entries estimate 1152 pixels, which is capped only in landscape
		// with maxH 972.
		int nListItemH = h * (nArraySize + 2);

		if ((nListItemH) > maxH) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dlg.getWindow().getAttributes());
			lp.height = maxH;
			dlg.getWindow().setAttributes(lp);

		}
	}

	/**
	 * Moves title to the front of the recent-query list, removing case-insensitive duplicates, and
	 * writes the whole list back; an empty title changes nothing.
	 */
	private void applyMruString(int type, String title, ArrayList<String> arStringTitle) {

		if (YouFrameUtils.isEmpty(title))
			return;

		// Walks backwards so removing an item does not skip the next one; with ["a", "B"] and
		// title "b", "B" is removed and the list becomes ["b", "a"].
		for (int i = arStringTitle.size() - 1; i >= 0; i--) {
			if (title.equalsIgnoreCase(arStringTitle.get(i))) {
				arStringTitle.remove(i);
			}
		}
		arStringTitle.add(0, title);

		// Rewrites every slot from 0 and then the count, so a shorter list leaves old higher slots
		// in storage that the count excludes from reading.
		for (int i = 0; i < arStringTitle.size(); i++) {
			YouFrameUtils.setSharedPreferencesStringValue(
					getApplicationContext(), "YouFrameEditer",
					"SearchQuery" + i, arStringTitle.get(i));
		}
		YouFrameUtils.setSharedPreferencesIntValue(getApplicationContext(),
				"YouFrameEditer", "SearchQueryCnt", arStringTitle.size());

	}

	/**
	 * Checks whether id is one of the ";"-separated, trimmed ids in strFeedId; for "w; n" and id
	 * "n" the answer is true, and an empty strFeedId always gives false.
	 */
	protected boolean isCheckedFeed(String id) {
		StringTokenizer st = new StringTokenizer(mTemplateNewsItemData.strFeedId, ";");

		String[] feedIds = new String[st.countTokens()];
		int stCount = 0;
		while (st.hasMoreTokens()) {
			feedIds[stCount] = st.nextToken().trim();
			if (feedIds[stCount].equals(id)) {
				return true;
			}
			stCount++;
		}
		return false;
	}

	/**
	 * Linear search for the category whose id equals langId exactly; null when the table or list
	 * is missing or no id matches.
	 */
	protected GoogleNewsInfo.GoogleCategory getGoogleCateryInfo(String langId) {
		if (mGoogleNewsInfo == null)
			return null;
		if (mGoogleNewsInfo.mlistGoogleCategory == null)
			return null;
		for (int i = 0; i < mGoogleNewsInfo.mlistGoogleCategory.size(); i++) {
			GoogleNewsInfo.GoogleCategory googleCategory = mGoogleNewsInfo.mlistGoogleCategory
					.get(i);
			if (googleCategory != null && googleCategory.id.equals(langId)) {
				return googleCategory;
			}
		}
		return null;
	}

	/**
	 * Joins the filter names with ", " in list order; an empty filter list gives an empty string.
	 */
	protected String getSnsFilterIdString() {
		String value = "";
		for (int i = 0; i < mTemplateNewsItemData.arFilter.size(); i++) {
			value += ((value.length() == 0) ? "" : ", ")
					+ mTemplateNewsItemData.arFilter.get(i);
		}
		return value;
	}

	/**
	 * Turns a stored number into the text shown on a row; type selects the table, matching the
	 * ListValueType sent to the picker, and an unknown type or value gives an empty string.
	 */
	protected String getValueString(int value, int type) {
		String val = "";

		if (type == 7) {
			// display time (ms)
			val = "";
			// Values under 5000 ms are shown as 5000 ms; for example 3000 shows 5 seconds, 45000
			// shows 45 seconds and 90000 shows 1 minute, rounded down.
			if (value < 5000) {
				value = 5000;
			}
			value = value / 1000;
			if (value < 60) {
				val = Integer.toString(value) + " "
						+ getString(R.string.sec);
			} else {
				val = Integer.toString(value / 60) + " "
						+ getString(R.string.min);
			}
		} else if (type == 16) {
			// update interval (ms)
			val = "";
			// Values under 20000 ms count as 20000; 1800000 shows 30 minutes, 3600000 shows 60
			// minutes, and 7200000 shows 2 with the hour unit string.
			if (value < 20000) {
				value = 20000;
			}
			value = value / 1000;
			if (value < 60) {
				val = Integer.toString(value) + " "
						+ getString(R.string.sec);
			} else if (value >= 60 && value <= 3600) {
				val = Integer.toString(value / 60) + " "
						+ getString(R.string.min);
			} else if (value > 3600) {
				val = Integer.toString(value / 3600) + " "
						+ getString(R.string.time);
			}
		} else if (type == 19) {
			// Counts below 5 are shown as 5, followed by the item-count unit string.
			if (value < 5) {
				value = 5;
			}
			val = Integer.toString(value) + " " + getString(R.string.news_cnt_unit);

		} else if (type == 21) {
			if (value == 0) {
				val = getString(R.string.google_news);
			} else if (value == 1) {
				val = getString(R.string.twitter);
			} else if (value == 2) {
				val = getString(R.string.facebook);
			} else if (value == 3) {
				val = getString(R.string.intagram);
			}  else if (value == 255) {
				val = getString(R.string.not_use);
			} 
		}  else if (type == 250) {
			// Twitter search type
			if (value == 3) {
				val = getString(R.string.tweet_reply);
			} else if (value == 0) {
				val = getString(R.string.tweet_from);
			} else if (value == 1) {
				val = getString(R.string.mention_to);
			} else if (value == 2) {
				val = getString(R.string.search_for);
			}
		}  else if (type == 251) {
			// Facebook search type
			if (value == 0) {
				val = getString(R.string.timeline_page);
			} else if (value == 1) {
				val = getString(R.string.post_timeline_page);
			}
		}  else if (type == 252) {
			// Instagram search type
			if (value == 0) {
				val = getString(R.string.page);
			} else if (value == 2) {
				val = getString(R.string.search_for);
			} 
		} else if (type == 26) {
			// contents type bit flags
			int filter = 1;
			// Contents type is a bit set, 1 text, 2 image, 4 video; labels join with ", ", so 5
			// shows text and video and 0 shows nothing.
			if ((value & filter) == filter) {
				val = getString(R.string.text);
			}
			filter = 2;
			if ((value & filter) == filter) {
				val = val
						+ ((val.length() > 0) ? ", " : "")
						+ getString(R.string.image);
			}
			filter = 4;
			if ((value & filter) == filter) {
				val = val
						+ ((val.length() > 0) ? ", " : "")
						+ getString(R.string.video);
			}

		} else if (type == 31) {
			if (value == 0) {
				val = getString(R.string.not_use);
			} else if (value == 1) {
				val = getString(R.string.use_white_filter);
			} else if (value == 2) {
				val = getString(R.string.use_black_filter);
			} else if (value == 3) {
				val = getString(R.string.use_hashtag_filter);
			}
		} else if (type == 27) {
			if (value == 0) {
				val = getString(R.string.time_short);
			} else if (value == 1) {
				val = getString(R.string.normal);
			} else if (value == 2) {
				val = getString(R.string.time_long);
			}
		} else if (type == 28) {
			if (value == 0) {
				val = getString(R.string.today);
			} else if (value == 1) {
				val = getString(R.string.within_3day);
			} else if (value == 2) {
				val = getString(R.string.within_1week);
			} else if (value == 3) {
				val = getString(R.string.within_2weeks);
			} else if (value == 4) {
				val = getString(R.string.within_1month);
			} else if (value == 5) {
				val = getString(R.string.display_all);
			}
		} else if (type == 29) {
			// The SNS item count is shown as a bare number with no unit or minimum.
			val = Integer.toString(value);
		} else if (type == 30) {
			if (value == 0) {
				val = getString(R.string.small);
			} else if (value == 1) {
				val = getString(R.string.normal);
			} else if (value == 2) {
				val = getString(R.string.large);
			}
		}
		return val;
	}

	/**
	 * Leaving the activity also publishes edits, here on the launching intent under "TextEdit", so
	 * the result is set even when the activity is left by other means than back.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mFacebookUiHelper.onPause();

		// The Google News feed ids are collected from the checked rows before the SNS fields are
		// folded back into the stored options.
		if (mOptionChange) {
			updateGoogleNewsFeedId();
			if (mTemplateNewsItemData != null) {
				mTemplateNewsItemData.applySnsValueToOptions();
			}
			Intent intent = getIntent();
			intent.putExtra("TextEdit", mTemplateNewsItemData);
			setResult(RESULT_OK, intent);
		}
	}
	
	/**
	 * Sets the result first so it is in place before finish, then plays the exit animation for the
	 * current orientation.
	 */
	public void doFinish() {
		returnData();
		finish();
		overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
	}

	/**
	 * Click handler for the back button and the SNS login panel buttons; login buttons go to
	 * onSnsButtonClick.
	 */
	public void mOnClick(View v) {

		int nId = v.getId();

		switch (nId) {
		case R.id.btn_back:
			doFinish();
			break;
		case R.id.btn_enter_pin:
		case R.id.btn_auth_cancel:
		case R.id.btn_facebook_login_cancel:
			onSnsButtonClick(nId);
			break;
		default:
			break;
		}
	}

	/**
	 * Installs a back-button touch listener that finishes the activity when the finger lifts far
	 * enough into the button.
	 */
	public void onTouchEvent() {

		Button backBtn = (Button) findViewById(R.id.btn_back);

		backBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float end_x, end_y;
				
				int deviceW		= mnWidth;
				int nBtnWidth 	= getCurrentVlaue(112, deviceW);
				int nBtnHeight	= (int) (nBtnWidth*1.00f);
				
				
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
				} else if (action == MotionEvent.ACTION_MOVE) {
				} else if (action == MotionEvent.ACTION_UP) {
					end_x = event.getX();
					end_y = event.getY();

					// On release, x must be at least two button widths in landscape, or y two
					// button heights in portrait; with a 112-pixel button that is 224 pixels.
					if (mbLandscape && end_x >= nBtnWidth*2){
						doFinish();
					} else if (!mbLandscape && end_y >= nBtnHeight*2 ){
						doFinish();
					}
				}
				// Returning false lets the button handle the touch normally as well.
				return false;
			}
		});
	}

	/**
	 * The result is set before super.onBackPressed finishes the activity, then the exit animation
	 * for the orientation is applied.
	 */
	@Override
	public void onBackPressed() {
		returnData();
		super.onBackPressed();
		overridePendingTransition(
				R.anim.lefe_silde_in,
				mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
	}

	/**
	 * For Google News only, rebuilds strFeedId from the checked category rows, joining feed ids
	 * with ";" in row order; with no row checked it becomes empty.
	 */
	private void updateGoogleNewsFeedId() {
		if (mTemplateNewsItemData.nDispalySetting == 0) {
			String feedId = "";
			GoogleNewsInfo.GoogleCategory googleCategory = getGoogleCateryInfo(mTemplateNewsItemData.strLangId);
			if (googleCategory != null && mCategoryArray != null) {
				for (int i = 0; i < mCategoryArray.size(); i++) {
					SgSelectPreference2 categoryPref = mCategoryArray.get(i);
					// Row i is matched to feed i of the category's list, so rows and feeds must
					// stay in the same order, and an index past the feed list is skipped.
					if (categoryPref != null
							&& categoryPref.getCheckedEx()
							&& i < googleCategory.listGoogleFeed.size()) {
						if (feedId.length() == 0) {
							feedId = googleCategory.listGoogleFeed.get(i).id;
						} else {
							feedId += ";"
									+ googleCategory.listGoogleFeed.get(i).id;
						}
					}
				}
			}
			mTemplateNewsItemData.strFeedId = feedId;
		}

	}

	/**
	 * Same as onPause but puts the object in a new intent under "ReturnNewsObject"; nothing is set
	 * when no option changed.
	 */
	public void returnData() {
		if (mOptionChange) {
			updateGoogleNewsFeedId();
			if (mTemplateNewsItemData != null) {
				mTemplateNewsItemData.applySnsValueToOptions();
			}
			Intent intent = new Intent();
			intent.putExtra("ReturnNewsObject", mTemplateNewsItemData);
			setResult(RESULT_OK, intent);
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Assumes every clicked row has a key; all rows built in createPreferenceHierarchy set
		// one.
		String key = preference.getKey();

		if (key.equals("news_playtime")) {
			String title = getString(R.string.img_playtime);
			// Picker rows open SizeListActivity2 with the current value and a ListValueType
			// matching getValueString, so the picker and the row summary use the same tables.
			Intent intent = new Intent(getBaseContext(), SizeListActivity2.class);
			intent.putExtra("IntValue", mTemplateNewsItemData.nDisplayTime);
			intent.putExtra("ListValueType", 7);
			intent.putExtra("Title", title);
			activityStart(intent, NEWS_PLAYTIME);
			return true;
		} else if (key.equals("displaythecountry")) {
			String title = getString(R.string.displaythecountry);
			Intent intent = new Intent(getBaseContext(), SizeListActivity2.class);
			intent.putExtra("thecountry", mTemplateNewsItemData.strLangId);
			intent.putExtra("ListValueType", 18);
			intent.putExtra("Title", title);
			activityStart(intent, NEWS_COUNTRY);
			return true;
		} else if (key.equals("updatecycle")) {
			String title = getString(R.string.updatecycle);
			Intent intent = new Intent(getBaseContext(), SizeListActivity2.class);
			intent.putExtra("IntValue", mTemplateNewsItemData.nUpdateInterval);
			intent.putExtra("ListValueType", 16);
			intent.putExtra("Title", title);
			activityStart(intent, NEWS_UPDATE);
			return true;
		} else if (key.equals("numberof")) {
			String title = getString(R.string.facename);
			Intent intent = new Intent(getBaseContext(), SizeListActivity2.class);
			intent.putExtra("IntValue", mTemplateNewsItemData.nNewsPatch);
			intent.putExtra("ListValueType", 19);
			intent.putExtra("Title", title);
			activityStart(intent, NEWS_PATCH_CNT);
			return true;
		} else if (key.equals("fontname")) {
			String strFont = null;

			// The font picker starts from the first text sub-item's font, or the default font file
			// name when none is set, the same choice the row shows.
			if (mTemplateNewsItemData != null && ((!mbBgNeeded && mTemplateNewsItemData.arSubItemGroupData.size() > 0) || (mbBgNeeded && mTemplateNewsItemData.arSubItemGroupData.size() > 1))) {
				SubItemGroupData subItemGroupData = mTemplateNewsItemData.arSubItemGroupData.get(mbBgNeeded ? 1 : 0);
				if (subItemGroupData != null && subItemGroupData.arSubItemTextData.size() > 0) {
					SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(0);
					if (subItemTextData != null) {
						strFont = subItemTextData.strFontType;
					}
				}
			}
			if (strFont == null || strFont.length() == 0) {
				strFont = "font_kor_04.ttf";
			}

			String title = getString(R.string.facename);
			Intent intent = new Intent(getBaseContext(), SizeListActivity2.class);
			intent.putExtra("FontName", strFont);
			intent.putExtra("ListValueType", 1);
			intent.putExtra("Title", title);
			activityStart(intent, NEWS_FACENAME);
			return true;
		} else if (key.equals("backcolor")) {
			// The background color picker opens only when a background group exists; it starts
			// from the first image sub-item's color or a fixed default string.
			if (mbBgNeeded) {
				String strColor = "#00000000";
				if (mTemplateNewsItemData != null && mTemplateNewsItemData.arSubItemGroupData.size() > 0) {
					SubItemGroupData subItemGroupData = mTemplateNewsItemData.arSubItemGroupData.get(0);
					if (subItemGroupData != null && subItemGroupData.arSubItemImageData.size() > 0) {
						SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(0);
						if (subItemImageData != null) {
							strColor = subItemImageData.strBGColor;
						}
					}
				}
				Intent intent = new Intent(getBaseContext(),
						ColorPickerActivity2.class);
				intent.putExtra("SelectedColor",
						YouFrameUtils.colorTextToInt(strColor));
				activityStart(intent, BACK_COLOR);
			}
			return true;
		} else if (key.indexOf("category_") == 0) {
			// The row index is the number after "category_", for example "category_3" gives 3; the
			// row toggles in place and the feed ids are collected later by updateGoogleNewsFeedId.
			int nCategoryIdx = Integer.parseInt(key.substring("category_"
					.length()));
			mOptionChange = true;
			if (nCategoryIdx >= 0 && nCategoryIdx < mCategoryArray.size()) {
				SgSelectPreference2 categoryPref = mCategoryArray
						.get(nCategoryIdx);
				if (categoryPref != null) {
					categoryPref.toggleCheckedEx();
				}
			}
			return true;
		} else if (key.equals("displaysettings")) {
			String title = getString(R.string.dispaly_type);
			Intent intent = new Intent(getBaseContext(),
					SizeListActivity2.class);
			// The source picker also gets nSnsUiType, which it may use to limit which sources are
			// offered.
			intent.putExtra("IntValue", mTemplateNewsItemData.nDispalySetting);
			intent.putExtra("SnsUiType", mTemplateNewsItemData.nSnsUiType);
			intent.putExtra("ListValueType", 21);
			intent.putExtra("Title", title);
			activityStart(intent, DISPLAY_SETTINGS);
			return true;
		} else if (key.equals("searchtype")) {
			int type = searchType();

			String title = getString(R.string.search_type);
			Intent intent = new Intent(getBaseContext(),
					SizeListActivity2.class);
			intent.putExtra("IntValue", mTemplateNewsItemData.nSearchType);
			intent.putExtra("ListValueType", type);
			intent.putExtra("Title", title);
			activityStart(intent, SEARCH_TYPE);
			return true;
		}  else if (key.equals("searchkeyword")) {
			// Opens the keyword input only when the current source is logged in, or needs no
			// login; otherwise checkSnsAuthorized has already started a login.
			if (checkSnsAuthorized(false)) {
				mbInstaHashTagFilter = false;
				popUpCustomInput(SEARCH_KEYWORD);
			}
			return true;
		}  else if (key.equals("contentstype")) {
			String title = getString(R.string.contents_type);
			Intent intent = new Intent(getBaseContext(),
					SizeListActivity2.class);
			intent.putExtra("SnsUiType", mTemplateNewsItemData.nSnsUiType);
			intent.putExtra("IntValue", mTemplateNewsItemData.nContentsType);
			intent.putExtra("HasVideo", mbHasVideo);

			intent.putExtra("ListValueType", 26);
			intent.putExtra("Title", title);
			activityStart(intent, CONTENTS_TYPE);
			return true;
		} else if (key.equals("autoread")) {
			// Toggles between 0 and 1 and updates the check mark to match, marking the item as
			// changed.
			mOptionChange = true;
			if (mTemplateNewsItemData.nUseAutoRead != 0) {
				mTemplateNewsItemData.nUseAutoRead = 0;
			} else {
				mTemplateNewsItemData.nUseAutoRead = 1;
			}
			mAutoRead.setCheckedEx(mTemplateNewsItemData.nUseAutoRead != 0);
			return true;
		} else if (key.equals("searchfilter_opt")) {
			String title = getString(R.string.search_filter_opt);
			Intent intent = new Intent(getBaseContext(),
					SizeListActivity2.class);
			intent.putExtra("IntValue", mTemplateNewsItemData.nUseFilter);
			intent.putExtra("ListValueType", 31);
			intent.putExtra("Title", title);
			activityStart(intent, CHANGE_FILTER_OPT);
			return true;
		} else if (key.equals("searchfilter")) {
			
			
			// For Instagram with search type 0 and filter option 3 the filter is one typed
			// hashtag, entered through the keyword dialog; every other case edits the account
			// list.
			if (checkSnsAuthorized(true)) {
				// Instagram with hashtag filter takes a single free-text tag
				if (mTemplateNewsItemData.nDispalySetting == 3 &&
					mTemplateNewsItemData.nSearchType == 0 &&
					mTemplateNewsItemData.nUseFilter == 3) {
					mbInstaHashTagFilter = true;
					popUpCustomInput(SEARCH_KEYWORD);
					return true;
				} else {
					popUpOptionFilterId(SEARCH_FILTER);
				}
			}
			return true;
		} else if (key.equals("changetime")) {
			String title = getString(R.string.slide_playtime);
			Intent intent = new Intent(getBaseContext(),
					SizeListActivity2.class);
			intent.putExtra("IntValue", mTemplateNewsItemData.nChangeTime);
			intent.putExtra("ListValueType", 27);
			intent.putExtra("Title", title);
			activityStart(intent, CHANGE_TIME);
			return true;
		} else if (key.equals("displayperiod")) {
			String title = getString(R.string.display_period);
			Intent intent = new Intent(getBaseContext(),
					SizeListActivity2.class);
			intent.putExtra("IntValue", mTemplateNewsItemData.nDisplayPeriod);
			intent.putExtra("ListValueType", 28);
			intent.putExtra("Title", title);
			activityStart(intent, DISPLAY_PERIOD);
			return true;
		} else if (key.equals("numberdpcontents")) {
			String title = getString(R.string.number_dp_contents);
			Intent intent = new Intent(getBaseContext(),
					SizeListActivity2.class);
			intent.putExtra("IntValue", mTemplateNewsItemData.nNewsPatch);
			intent.putExtra("ListValueType", 29);
			intent.putExtra("Title", title);
			activityStart(intent, NUMBER_DP_CONTENTS);
			return true;
		} else if (key.equals("fontsize")) {
			String title = getString(R.string.font_size);
			Intent intent = new Intent(getBaseContext(),
					SizeListActivity2.class);
			intent.putExtra("IntValue", mTemplateNewsItemData.nFontSize);
			intent.putExtra("ListValueType", 30);
			intent.putExtra("Title", title);
			activityStart(intent, FONTSIZE);
			return true;
		} else if (key.equals("fontcolor")) {
			String fontColor = null;

			if (mTemplateNewsItemData != null && ((!mbBgNeeded && mTemplateNewsItemData.arSubItemGroupData.size() > 0) || (mbBgNeeded && mTemplateNewsItemData.arSubItemGroupData.size() > 1))) {
				SubItemGroupData subItemGroupData = mTemplateNewsItemData.arSubItemGroupData.get(mbBgNeeded ? 1 : 0);
				if (subItemGroupData != null && subItemGroupData.arSubItemTextData.size() > 0) {
					SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(0);
					if (subItemTextData != null) {
						fontColor = subItemTextData.strFontColor;
					}
				}
			}

			if (YouFrameUtils.isEmpty(fontColor)) {
				fontColor = "#ff000000";
			}
			Intent intent = new Intent(getBaseContext(),ColorPickerActivity2.class);
			intent.putExtra("SelectedColor",YouFrameUtils.colorTextToInt(fontColor));
			activityStart(intent, FONTCOLOR);
			return true;
		} else if (key.equals("autoreadcolor")) {
			
			String strColor = mTemplateNewsItemData.strAutoReadclr;
			
			Intent intent = new Intent(getBaseContext(),
					ColorPickerActivity2.class);
			intent.putExtra("SelectedColor",
					YouFrameUtils.colorTextToInt(strColor));
			activityStart(intent, AUTOREADCOLOR);
			return true;
		} 
		

		return false;
	}



	/**
	 * Maps source 1, 2 or 3 to list type 250, 251 or 252; any other source number is returned
	 * unchanged.
	 */
	private int searchType() {
		int type = mTemplateNewsItemData.nDispalySetting;
		if (type == 1) {
			type = 250;
		} else if (type == 2) {
			type = 251;
		} else if (type == 3) {
			type = 252;
		}
		return type;
	}

	/**
	 * Opens a picker for a result and plays an orientation-dependent slide-in animation.
	 */
	private void activityStart(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(
				mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in,
				R.anim.lefe_slide_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results change nothing here but still go to the Facebook helper,
		// which needs results from its own login activity.
		if (resultCode != RESULT_OK) {
			mFacebookUiHelper.onActivityResult(requestCode, resultCode, data);
			return;
		}

		// Any OK result marks the item changed, even when the picked value equals the old one.
		mOptionChange = true;

		int nValue;
		String strValue;
		switch (requestCode) {
		case NEWS_PLAYTIME:
			mTemplateNewsItemData.nDisplayTime = data.getIntExtra("nReturnValue", 0);

			mDisplayTime.applyNewData(getValueString(mTemplateNewsItemData.nDisplayTime, 7));
			break;
		case NEWS_COUNTRY:
			strValue = data.getStringExtra("thecountry");
			// A different country resets strFeedId to a fixed string and rebuilds the rows, since
			// the feed rows belong to the old country.
			if (!mTemplateNewsItemData.strLangId.equals(strValue)) {
				mTemplateNewsItemData.strLangId = strValue;
				mTemplateNewsItemData.strFeedId = "h";
				initView();
			}
			break;
		case NEWS_UPDATE:
			mTemplateNewsItemData.nUpdateInterval = data.getIntExtra("nReturnValue", 0);
			
			mUpdateTime.applyNewData(getValueString(mTemplateNewsItemData.nUpdateInterval, 16));
			break;
		case NEWS_PATCH_CNT:
			mTemplateNewsItemData.nNewsPatch = data.getIntExtra("nReturnValue", 0);

			mNumberOf.applyNewData(getValueString(mTemplateNewsItemData.nNewsPatch, 19));
			break;
		case NEWS_FACENAME:
			strValue = data.getStringExtra("FontName");

			// The chosen font is applied to every text sub-item of the text group, not only the
			// first one shown.
			if (mTemplateNewsItemData != null && ((!mbBgNeeded && mTemplateNewsItemData.arSubItemGroupData.size() > 0) 
					|| (mbBgNeeded && mTemplateNewsItemData.arSubItemGroupData.size() > 1))) {
				SubItemGroupData subItemGroupData = mTemplateNewsItemData.arSubItemGroupData.get(mbBgNeeded ? 1 : 0);
				if (subItemGroupData != null) {
					for (int i = 0; i < subItemGroupData.arSubItemTextData.size(); i++) {
						SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(i);
						if (subItemTextData != null) {
							subItemTextData.strFontType = strValue;
						}
					}
				}
			}
			mFaceName.applyNewData(strValue);
			break;
		case BACK_COLOR:
			
			if (mbBgNeeded) {
				// The picked color is stored as 8 hex digits of ARGB; 0xFF000000 becomes
				// "#ff000000", and a missing extra gives -1, "#ffffffff".
				strValue = String.format("#%08x", data.getIntExtra("SelectedColor", -1));

				if (mTemplateNewsItemData != null	&& mTemplateNewsItemData.arSubItemGroupData.size() > 0) {
					SubItemGroupData subItemGroupData = mTemplateNewsItemData.arSubItemGroupData.get(0);
					if (subItemGroupData != null && subItemGroupData.arSubItemImageData.size() > 0) {
						SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(0);
						if (subItemImageData != null) {
							subItemImageData.strBGColor = strValue;
						}
					}
				}

				if( mBackColor != null){
					mBackColor.applyNewData(strValue);
				}
			}
			break;
			
		case DISPLAY_SETTINGS:
			nValue = data.getIntExtra("nReturnValue", 0);
			// A new source resets the SNS fields via applySnsTypeChange and rebuilds the rows,
			// because each source shows a different set.
			mTemplateNewsItemData.nDispalySetting = nValue;
			if( mTemplateNewsItemData != null){
				mTemplateNewsItemData.applySnsTypeChange();
			}
			initView();
			break;
		case SEARCH_TYPE:
			int nSerachType = mTemplateNewsItemData.nSearchType;
			int type = searchType();
			nValue = data.getIntExtra("nReturnValue", 0);
			mTemplateNewsItemData.nSearchType = nValue;
			mSearchType.applyNewData(getValueString(mTemplateNewsItemData.nSearchType,type));
			// The search-type label is updated right away, but the rows are reset and rebuilt only
			// when the value actually changed.
			if (nSerachType != mTemplateNewsItemData.nSearchType) {
				if( mTemplateNewsItemData != null){
					mTemplateNewsItemData.searchTypeChange();
				}
				initView();
			}
			break;
			
		case CONTENTS_TYPE:

			nValue = data.getIntExtra("nReturnValue", 0);
			mTemplateNewsItemData.nContentsType = nValue;
			if (mContentsType != null) {
				mContentsType.applyNewData(getValueString(mTemplateNewsItemData.nContentsType, 26));
			}
			break;			

		case DISPLAY_PERIOD:
			mTemplateNewsItemData.nDisplayPeriod = data.getIntExtra("nReturnValue", 0);
			mDisplayPeriod.applyNewData(getValueString(mTemplateNewsItemData.nDisplayPeriod, 28));
			break;
			
		case NUMBER_DP_CONTENTS:
			mTemplateNewsItemData.nNewsPatch = data.getIntExtra("nReturnValue", 0);
			mNoDpContents.applyNewData(getValueString(mTemplateNewsItemData.nNewsPatch, 29));
			break;
			
		case FONTSIZE:
			mTemplateNewsItemData.nFontSize = data.getIntExtra("nReturnValue",
					0);
			mFontSize.applyNewData(getValueString(
					mTemplateNewsItemData.nFontSize, 30));
			break;
		case FONTCOLOR:

			strValue = String.format("#%08x",
					data.getIntExtra("SelectedColor", -1));
			if (mTemplateNewsItemData != null && ((!mbBgNeeded && mTemplateNewsItemData.arSubItemGroupData.size() > 0) || (mbBgNeeded && mTemplateNewsItemData.arSubItemGroupData.size() > 1))) {
				SubItemGroupData subItemGroupData = mTemplateNewsItemData.arSubItemGroupData.get(mbBgNeeded ? 1 : 0);
				if (subItemGroupData != null) {
					for (int i = 0; i < subItemGroupData.arSubItemTextData.size(); i++) {
						SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(i);
						if (subItemTextData != null) {
							subItemTextData.strFontColor = strValue;
						}
					}
				}
			}
			mFontColor.applyNewData(strValue);
			break;
			
		case AUTOREADCOLOR:

			strValue = String.format("#%08x",
					data.getIntExtra("SelectedColor", -1));
			mTemplateNewsItemData.strAutoReadclr = strValue;
			mAutoReadColor.applyNewData(strValue);
			break;
			
		case CHANGE_FILTER_OPT:

			nValue = data.getIntExtra("nReturnValue", 0);
			mTemplateNewsItemData.nUseFilter = nValue;
			if (mSearchFilterOpt != null) {
				mSearchFilterOpt.applyNewData(getValueString(mTemplateNewsItemData.nUseFilter, 31));
			}
			break;
			
			// ---------------------------------------------------------------------------------
		case CHANGE_TIME:
			mTemplateNewsItemData.nChangeTime = data.getIntExtra("nReturnValue",	0);
			mChangeTime.applyNewData(getValueString(mTemplateNewsItemData.nChangeTime, 27));
			break;
	
		default:
			break;
		}
		// OK results are also forwarded to the Facebook helper after this activity's own handling.
		mFacebookUiHelper.onActivityResult(requestCode, resultCode, data);
	}
	
    /**
     * Message ids for mSnsAuthHandler; the SNS managers receive the same handler in
     * initSnsManager.
     */
    public final static int MSG_SHOW_BUSYUI = 101;
    public final static int MSG_HIDE_BUSYUI = 102;
    
    // Twitter
    public final static int MSG_TWITTER_AUTH_URL = 201;
    public final static int MSG_TWITTER_AUTH_URL_COMPLETED = 202;
    public final static int MSG_HIDE_TWITTER_AUTH = 203;
    public final static int MSG_HIDE_INSTAGRAM_AUTH = 204;


    /**
     * Transparent busy dialog shown while a login or search is running; the handler creates and
     * dismisses it.
     */
    private TransparentProgressDlg mBusyUiDlg = null;

	/**
	 * Runs on the main thread and turns manager events into UI: busy dialog on and off, login
	 * panels, refreshed auth flags, and the user-pick dialogs after searches.
	 */
	private Handler mSnsAuthHandler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == MSG_SHOW_BUSYUI) {

				// Cancelling the busy dialog dismisses it, but the running search or login
				// continues.
				mBusyUiDlg = TransparentProgressDlg.show(R.style.style_trans_prog_dlg, SetNewsPropertyActivity.this, "", "", true, false, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								if (mBusyUiDlg != null) {
									mBusyUiDlg.dismiss();
									mBusyUiDlg = null;
								}
							}
				});

			} else if (msg.what == MSG_HIDE_BUSYUI) {

				if (mBusyUiDlg != null) {
					mBusyUiDlg.dismiss();
					mBusyUiDlg = null;
				}

			} else if (msg.what == MSG_HIDE_TWITTER_AUTH) {
				
				closeTwitterAuth();
				updateAuthCheckedValue();
				
			} else if (msg.what == MSG_HIDE_INSTAGRAM_AUTH) {
				
				closeInstagramLogin();
				updateAuthCheckedValue();
				
			} else if (msg.what == MSG_TWITTER_AUTH_URL) {

				// The Twitter login URL is ready, so the busy dialog is hidden and the web panel
				// opens with that URL.
				mSnsAuthHandler.sendEmptyMessage(MSG_HIDE_BUSYUI);
				openTwitterLogin();

			} else if (msg.what == MSG_TWITTER_AUTH_URL_COMPLETED) {

				updateAuthCheckedValue();

			} else if (msg.what == 2001) {
				// Facebook user list received

				mSnsAuthHandler.sendEmptyMessage(MSG_HIDE_BUSYUI);
				// An empty result shows a message; with the page search kind the page title and
				// message are used instead of the user ones.
				if (FacebookManager.getInstance().marUserData.size() == 0) {
					int titleId = R.string.select_user;
					int msgId = R.string.msg_no_user;
					if (mbFbIdSearchType == 2) {
						titleId = R.string.select_page;
						msgId = R.string.msg_no_page;
					}
					popUpMessageDlg(-1, getString(titleId), getString(msgId));
				} else {
					// Code 215 selects Facebook pages and 214 Facebook users; both read the same
					// user list and are handled alike in onPopUpOk.
					int type = (mbFbIdSearchType == 2) ? 215 : 214;
					popUpOptionDlg(type);
				}
				
			} else if (msg.what == 2011) {
				// Instagram user list received

				mSnsAuthHandler.sendEmptyMessage(MSG_HIDE_BUSYUI);
				if (InstagramManager.getInstance().marUserData.size() == 0) {
					popUpMessageDlg(-1, getString(R.string.select_user), getString(R.string.msg_no_user));
				} else {
					popUpOptionDlg(222);
				}
				
			} else if (msg.what == 2021) {
				// Twitter user list received

				mSnsAuthHandler.sendEmptyMessage(MSG_HIDE_BUSYUI);
				if (TwitterManager.getInstance().marUserData.size() == 0) {
					popUpMessageDlg(-1, getString(R.string.select_user), getString(R.string.msg_no_user));
				} else {
					popUpOptionDlg(223);
				}
				
			} 
		}
	};
	
	
    private AlertDialog mPopupOptDlg 			= null;
    
	/**
	 * Shows a single-choice list of accounts held by a manager singleton; tapping an entry applies
	 * it through onPopUpOk and closes the dialog.
	 */
	private void popUpOptionDlg(final int type) {

		AlertDialog.Builder builder = getAlertDialogBuildert();

		LinearLayout loTitle = (LinearLayout) View.inflate(
				SetNewsPropertyActivity.this, R.layout.popup_title, null);
		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null) {
			tvTitle.setText(getPopUpTitle(type));
		}
		builder.setCustomTitle(loTitle);
		
		int nArraySize = 0;

		if (type == 211
				|| type == 212
				|| type == 214
				|| type == 215
				|| type == 222
				|| type == 223) {
			ArrayList<IDSelectData> arIdData = null;
			
			if (type == 211) {
				arIdData = YouTubeManager.getInstance().marPlaylistData;
			} else if (type == 212) {
				arIdData = YouTubeManager.getInstance().marUserData;
			} else if (type == 214) {
				arIdData = FacebookManager.getInstance().marUserData;
			} else if (type == 215) {
				arIdData = FacebookManager.getInstance().marUserData;
			} else if (type == 222) {
				arIdData = InstagramManager.getInstance().marUserData;
			} else if (type == 223) {
				arIdData = TwitterManager.getInstance().marUserData;
			} 
			
			IDSelectAdapter adapter = new IDSelectAdapter(getApplicationContext(),  arIdData, type);

			// No entry is preselected, index -1; the tap itself confirms the choice, so there is
			// no OK button.
			builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					onPopUpOk(type, which);

					if (mPopupOptDlg != null) {
						mPopupOptDlg.dismiss();
						mPopupOptDlg = null;
					}
				}
			});
			// Only the account list types fill the list and size; any other type shows an empty
			// dialog whose height is not adjusted.
			nArraySize = arIdData.size();
		}

		builder.setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});

		mPopupOptDlg = builder.create();

		mPopupOptDlg.show();

		mButtonOk = mPopupOptDlg.getButton(DialogInterface.BUTTON_POSITIVE);

		fitPopupHeight(mPopupOptDlg, nArraySize);

	}
	
    /**
     * Applies the account picked from a search list: for a filter search it appends name and id to
     * the working filter lists, otherwise it becomes the keyword in strLangId with its id in
     * strFeedId.
     */
    private void onPopUpOk(int type, int position) {
		switch (type) {
		case 215:
		case 214:
			// Facebook page / user
			if (position < FacebookManager.getInstance().marUserData.size()) {
				String userId 	= FacebookManager.getInstance().getUserId(position);
				String userName = FacebookManager.getInstance().getUserName(position);
				
				// The flag was set by onPopUpOkInput when the search started; true means the pick
				// belongs to the filter list dialog.
				if (mbFacebookFilterChanging) {
					if( marFilterTmp != null ){
						marFilterTmp.add(userName);
					}
					if( marFilterIdTmp != null ){
						marFilterIdTmp.add(userId);
					}
					if( mSearchQueryAdapter != null ){
						mSearchQueryAdapter.notifyDataSetChanged();
					}
				} else {					
					mTemplateNewsItemData.strLangId = userName;
					mTemplateNewsItemData.strFeedId = userId;
					mOptionChange = true;
					mSearchKeyWord.applyNewData(userName);
				} 
			}
			break;
		case 222:
			// Instagram user
			if (position < InstagramManager.getInstance().marUserData.size()) {
				String userId 	= InstagramManager.getInstance().getUserId(position);
				String userName = InstagramManager.getInstance().getUserName(position);
				
				if (mbFacebookFilterChanging) {
					if( marFilterTmp != null ){
						marFilterTmp.add(userName);
					}
					if( marFilterIdTmp != null ){
						marFilterIdTmp.add(userId);
					}
					if( mSearchQueryAdapter != null ){
						mSearchQueryAdapter.notifyDataSetChanged();
					}
				} else {					
					mTemplateNewsItemData.strLangId = userName;
					mTemplateNewsItemData.strFeedId = userId;
					mOptionChange = true;
					mSearchKeyWord.applyNewData(userName);
				} 
			}
			break;
		case 223:
			// Twitter user
			if (position < TwitterManager.getInstance().marUserData.size()) {
				String userName = TwitterManager.getInstance().getUserName(position);
				// Twitter names keep only the text after the first "@", for example "Name @handle"
				// gives "handle"; the feed id is cleared.
				int idx = userName.indexOf("@");
				if (idx != -1) {
					userName = userName.substring(idx + 1);
				}
				
				mTemplateNewsItemData.strLangId = userName;
				mTemplateNewsItemData.strFeedId = "";
				mOptionChange = true;
				mSearchKeyWord.applyNewData(userName);
			}
			break;

		default:
			break;
		}
	}
	
// private TextWatcher for checking "ok" button enable
	private TextWatcher  mFileNameTextWatcher = new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {	
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Keeps the current dialog's OK button enabled only while the text is non-empty.
			if(mButtonOk!=null){
				mButtonOk.setEnabled(s.toString().length()>0);
			}
		}
		
	};
	
    /**
     * True while the Facebook login panel is shown; onSessionStateChange closes the panel once a
     * session opens.
     */
    private boolean 			mbFacebookLoginMode = false;
    /**
     * Facebook search kind from the radio buttons: 0 ID, 1 people, 2 page.
     */
    private int      			mbFbIdSearchType = 0;
    /**
     * Tells onPopUpOk whether a search result adds to the filter list (true) or sets the keyword
     * (false); it is used for Instagram too.
     */
    private boolean				mbFacebookFilterChanging = true;
    private FrameLayout 	    mfloFacebookLogin = null;
    private LoginButton         mbtnFacebookLogin	  = null;
    private TextView     		mtvFacebookUser	  = null;
    private FrameLayout			mfloOtion		  = null;
    private FrameLayout 	    mfloWebView		  = null;
    private WebView        		mWebView		  = null;
    private EditText 			mEditTextPin	  = null;
    /**
     * Bit set of logged-in services rebuilt by updateAuthCheckedValue: 0x01 Twitter, 0x02
     * Facebook, 0x04 Instagram.
     */
    private int      			mnSnsAuthChecked = 0;

	/**
	 * Each manager gets the application context and this activity's handler, which they use to
	 * post their results.
	 */
	private void initSnsManager() {		
		TwitterManager.getInstance().init(this.getApplicationContext(), mSnsAuthHandler);
		FacebookManager.getInstance().init(this.getApplicationContext(), mSnsAuthHandler);
		InstagramManager.getInstance().init(this.getApplicationContext(), mSnsAuthHandler);
	}
	
	/**
	 * Looks up the shared web login panel, its PIN field and the Facebook login panel from the
	 * content view.
	 */
	private void initSnsObject() {
		mfloWebView  = (FrameLayout) findViewById(R.id.flo_web);
		mWebView	 = (WebView) findViewById(R.id.webview);
		mEditTextPin = (EditText) findViewById(R.id.pin_edit);

		mfloFacebookLogin = (FrameLayout) findViewById(R.id.flo_facebook_login);
		mbtnFacebookLogin = (LoginButton) findViewById(R.id.btn_facebook_login);
		mtvFacebookUser   = (TextView) findViewById(R.id.txt_facebook_user);
	}

    /**
     * Mirrors the Facebook session into SlideTagManager.mbFacebookEnabled; when a session closes
     * the cached user name and label are cleared.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
    	boolean bFacebookEnabledPrev = SlideTagManager.getInstance().mbFacebookEnabled;
    	SlideTagManager.getInstance().mbFacebookEnabled = ((state != null) && state.isOpened());
    	
    	if (bFacebookEnabledPrev && !SlideTagManager.getInstance().mbFacebookEnabled) {
    		SlideTagManager.getInstance().mFacebookUsername = null;
    		if (mtvFacebookUser != null) {
    			mtvFacebookUser.setText("");
    		}
    	} else if (!bFacebookEnabledPrev && SlideTagManager.getInstance().mbFacebookEnabled) {
    		
    	}
    	
    	// A session that opens while the login panel is shown closes the panel and refreshes the
    	// auth flags.
    	if (mbFacebookLoginMode && SlideTagManager.getInstance().mbFacebookEnabled) {
    		closeFacebookLogin();
    		updateAuthCheckedValue();
    	}
    }
    private UiLifecycleHelper mFacebookUiHelper = null;
    /**
     * Session callback given to UiLifecycleHelper in onCreate; every state change goes through
     * onSessionStateChange.
     */
    private Session.StatusCallback mFacebookCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
    };
    
    /**
     * Sets the Facebook flag from the active session and, when it is open, fetches the user name
     * if none is cached.
     */
    private void checkFacebookEnabled() {
    	Session session = Session.getActiveSession();
    	SlideTagManager.getInstance().mbFacebookEnabled = (session != null && session.isOpened());
    	if (SlideTagManager.getInstance().mbFacebookEnabled) {
    		requestUserName(session);
    	}
    }
    
    /**
     * Requests the current user only when no name is cached; the answer is stored asynchronously,
     * and an error leaves the name null.
     */
    private void requestUserName(final Session session) {
		if (YouFrameUtils.isEmpty(SlideTagManager.getInstance().mFacebookUsername)) {
			Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					// A reply for a session that is no longer active is ignored, so a late answer
					// cannot set the name of another login.
					if (session == Session.getActiveSession()) {
						if (user != null) {
							SlideTagManager.getInstance().mFacebookUsername = user.getName();
						}
					}
					if (response.getError() != null) {
						SlideTagManager.getInstance().mFacebookUsername = null;
					}
				}
			});
			request.executeAsync();
		}
    }
    
    /**
     * Returns true when the current source can be searched now; otherwise it starts that source's
     * login and returns false so the caller does not open its dialog.
     */
    private boolean checkSnsAuthorized(boolean bFilter) {
    	boolean bAuthorized = true;
    	
    	// Filter editing always needs a login; a keyword needs one unless search type is 2, the
    	// free-text search of Twitter and Instagram.
    	if (bFilter || (mTemplateNewsItemData.nSearchType != 2)) {
			if (mTemplateNewsItemData.nDispalySetting == 1 && 
					!TwitterManager.getInstance().isAuthorized()) {
				initTwitterLogin();
				bAuthorized = false;
			} else if (mTemplateNewsItemData.nDispalySetting == 2 && 
					!SlideTagManager.getInstance().mbFacebookEnabled) {
				openFacebookLogin();
				bAuthorized = false;
			} else if (mTemplateNewsItemData.nDispalySetting == 3 && 
					!InstagramManager.getInstance().isAuthorized()) {
				openInstagramLogin();
				bAuthorized = false;
			}
    	}
    	
    	return bAuthorized;
    }
	
    /**
     * Recomputes the flags from each service's current state; the Facebook check may also start a
     * user-name request.
     */
    private void updateAuthCheckedValue() {
    	mnSnsAuthChecked = 0;
    	if (TwitterManager.getInstance().isAuthorized()) {
    		mnSnsAuthChecked |= 0x01;
    	}
    	
    	checkFacebookEnabled();    	
    	if (SlideTagManager.getInstance().mbFacebookEnabled) {
    		mnSnsAuthChecked |= 0x02;
    	}
    	
    	if (InstagramManager.getInstance().isAuthorized()) {
    		mnSnsAuthChecked |= 0x04;
    	} 
    }
    
    /**
     * Shows the Facebook login panel over the options and sets the read permissions on the login
     * button before the user taps it.
     */
    private void openFacebookLogin() {
    	mbFacebookLoginMode = true;
    	
		if (mfloFacebookLogin != null) {
			mfloFacebookLogin.setVisibility(View.VISIBLE);
		}
		if (mfloOtion != null) {
			mfloOtion.setVisibility(View.INVISIBLE);
		}
		if (mtvFacebookUser != null) {
			mtvFacebookUser.setText(SlideTagManager.getInstance().mFacebookUsername);
		}
		
		if( mbtnFacebookLogin != null ){
	    	// Read permissions must be set on the button before login, since they are sent with
	    	// the login request.
	    	mbtnFacebookLogin.setReadPermissions(Arrays.asList(new String[] { "user_friends", "read_stream",
	    			"user_likes", "user_status", "user_about_me", "user_photos", "user_activities", "user_videos" }));
		}
    }
    
    /**
     * Hides the login panel and clears the cached name so the next successful login fetches it
     * again.
     */
    private void closeFacebookLogin() {
    	mbFacebookLoginMode = false;
    	SlideTagManager.getInstance().mFacebookUsername = null;
    	
    	if (mfloOtion != null) {
			mfloOtion.setVisibility(View.VISIBLE);
		}
		if (mfloFacebookLogin != null) {
			mfloFacebookLogin.setVisibility(View.INVISIBLE);
		}
    }
    
    /**
     * Shows the busy dialog and asks the manager to fetch a login URL; the manager answers with
     * MSG_TWITTER_AUTH_URL.
     */
    private void initTwitterLogin() {    
    	mSnsAuthHandler.sendEmptyMessage(MSG_SHOW_BUSYUI);
    	TwitterManager.getInstance().startTwitterAuthentication();
    }
    
    /**
     * Opens the web panel for Twitter PIN login with the PIN field and its button visible, and
     * loads the URL the manager stored in SlideTagManager.
     */
    private void openTwitterLogin() {
		if (mfloWebView != null) {
			mfloWebView.setVisibility(View.VISIBLE);
		}
		if (mfloOtion != null) {
			mfloOtion.setVisibility(View.INVISIBLE);
		}
		if (mEditTextPin != null) {
			mEditTextPin.setVisibility(View.VISIBLE);
		}

		Button btn = (Button) findViewById(R.id.btn_enter_pin);
		if (btn != null) {
			btn.setVisibility(View.VISIBLE);
		}

		// The flag must be set before initWebViewClient, which registers the JavaScript bridge and
		// page hooks only in Twitter mode.
		mbTwitterAuth = true;
		
		initWebViewClient();

		if (mWebView != null) {
			mWebView.loadUrl(SlideTagManager.getInstance().mAuthUrl);
		}
    }

	/**
	 * Chooses how the shared WebView behaves: true reads a PIN from Twitter pages, false watches
	 * for the Instagram callback URL.
	 */
	boolean mbTwitterAuth = false;
	/**
	 * JavaScript bridge named "TwitterLoginViewer"; onPageFinished passes it the page HTML so a
	 * displayed PIN is captured without typing.
	 */
	class TweeterJavaScriptInterface {
		@JavascriptInterface
		public void print(String html) {
			if (mbTwitterAuth) {
				// Takes the text after the oauth_pin div marker up to its closing div, then the
				// part between code tags.
				int idx = html.indexOf("<div id=\"oauth_pin\">");
				if (idx != -1) {
					String s = html.substring(idx + 18);
					idx = s.indexOf("</div>");
					if (idx != -1) {
						s = s.substring(0, idx);
						idx = s.indexOf("<code>");
						if (idx != -1) {
							s = s.substring(idx + 6);
							idx = s.indexOf("</code>");
							if (idx != -1) {
								String pinCode = s.substring(0, idx);
								// strip any remaining tags from the pin text
								while (true) {
									// Strips tags from the first "<" to the first ">":
									// "<b>1234</b>" becomes "1234</b>" and then "1234".
									idx = pinCode.indexOf("<");
									if (idx == -1) {
										break;
									}
									int idx2 = pinCode.indexOf(">");
									if (idx2 == -1) {
										// A "<" with no ">" ends the parse and stores no PIN.
										return;
									}
									pinCode = pinCode.substring(0, idx)
											+ pinCode.substring(idx2 + 1);
								}
								// The PIN is stored before the hide message, because
								// closeTwitterAuth reads it to request the token.
								SlideTagManager.getInstance().mPinCode = pinCode;
								mSnsAuthHandler.sendEmptyMessage(MSG_HIDE_TWITTER_AUTH);
							}
						}
					}
				}
			}
		}
	}

    /**
     * Starts the token request with the stored PIN, which may be empty after Cancel, and returns
     * from the web panel to the options.
     */
    private void closeTwitterAuth() {
        TwitterManager.getInstance().startTwitterTokenThread(SlideTagManager.getInstance().mPinCode);
		if (mfloWebView != null) {
			mfloWebView.setVisibility(View.INVISIBLE);
		}
		if (mfloOtion != null) {
			mfloOtion.setVisibility(View.VISIBLE);
		}
    }    
    
    /**
     * Reuses the web panel for Instagram login with the PIN field and button hidden, then loads
     * the manager's login URL.
     */
    private void openInstagramLogin() {
		if (mfloWebView != null) {
			mfloWebView.setVisibility(View.VISIBLE);
		}
		if (mfloOtion != null) {
			mfloOtion.setVisibility(View.INVISIBLE);
		}
		if (mEditTextPin != null) {
			mEditTextPin.setVisibility(View.INVISIBLE);
		}

		Button btn = (Button) findViewById(R.id.btn_enter_pin);
		if (btn != null) {
			btn.setVisibility(View.INVISIBLE);
		}

		mbTwitterAuth = false;
		
		if( mfloWebView != null){
			initWebViewClient();
			if( mWebView != null){
				mWebView.loadUrl(InstagramManager.getInstance().getAuthUrl());
			}
		}
    }
    
    /**
     * Hides the web panel; the handler refreshes the auth flags afterwards.
     */
    private void closeInstagramLogin() {
		if (mfloWebView != null) {
			mfloWebView.setVisibility(View.INVISIBLE);
		}
		if (mfloOtion != null) {
			mfloOtion.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * Cancel stores an empty PIN and Enter stores the typed one; both close the Twitter panel
     * through MSG_HIDE_TWITTER_AUTH.
     */
    private void onSnsButtonClick(int id) {

		switch (id) {
		case R.id.btn_auth_cancel:
			SlideTagManager.getInstance().mPinCode = "";
			mSnsAuthHandler.sendEmptyMessage(MSG_HIDE_TWITTER_AUTH);
			break;
		case R.id.btn_enter_pin:
			if (mEditTextPin != null) {
				SlideTagManager.getInstance().mPinCode = mEditTextPin.getText().toString();
			}
			mSnsAuthHandler.sendEmptyMessage(MSG_HIDE_TWITTER_AUTH);
			break;
		case R.id.btn_facebook_login_cancel:
	    	closeFacebookLogin();
	    	updateAuthCheckedValue();
			break;
		default:
			break;
		}
    }

	/**
	 * Sets up the shared WebView for the current login mode and may be called again for each
	 * login; each call installs a new client.
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebViewClient() {
			
		if (mWebView != null) {
			mWebView.getSettings().setJavaScriptEnabled(true);
			// The JavaScript bridge is added only in Twitter mode and only from API 17, where
			// methods need @JavascriptInterface to be callable.
			if (mbTwitterAuth && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				mWebView.addJavascriptInterface(new TweeterJavaScriptInterface(), "TwitterLoginViewer");
			}
			mWebView.setWebViewClient(new WebViewClient() {
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean bRet = true;
					// In Instagram mode, a URL starting with the callback prefix is not loaded;
					// its text after the first "=" goes to refreshAccessToken, so
					// "prefix?code=abc" passes "abc".
					if (!mbTwitterAuth && url.startsWith("http://www.callback-host.example/callback")) {
						String token[] = url.split("=");
						InstagramManager.getInstance().refreshAccessToken(token[1]);
					} else {
						bRet = false;
					}
					return bRet;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// After each Twitter page other than the first login page loads, its HTML is
					// sent to the bridge to look for a PIN.
					if (mbTwitterAuth
							&& url != null
							&& !url.equals(SlideTagManager.getInstance().mAuthUrl)) {
						String html = "javascript:window.TwitterLoginViewer.print(document.getElementsByTagName('html')[0].innerHTML);";
						view.loadUrl(html);
					}
				}

			});
		}
	}

}
