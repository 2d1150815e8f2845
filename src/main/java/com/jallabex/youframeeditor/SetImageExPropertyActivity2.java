/*
 * Edits one frame object's image and text properties as an Android preference screen, with a top
 * bar of up to ten numbered page buttons plus add, delete and lock buttons. The object arrives in
 * the intent in one of three forms: an image-ex item whose groups are the pages, a single image
 * item, or a single text item. onCreate derives slot counts and modes from the object's flags,
 * picks the starting group, then builds one image editor and/or one text editor bound to that
 * group. Page, add and delete actions change mnEditingGroupIdx, then rebind the editors through
 * imageRefresh and textRefresh, reposition the buttons and repaint the highlight, while other
 * screens opened for results hand back a replacement object in onActivityResult. Edits set
 * mOptionChange, and returnData gives the object back only when that flag is set; onPause stores
 * the editing state in the activity's own intent so that onCreate can read it again.
 */
package com.jallabex.youframeeditor;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.Image10ExAddPreference;
import com.jallabex.youframeeditor.controls.SgPreferenceCategoryErmpty;
import com.jallabex.youframeeditor.controls.SgPreferenceCategorySideBar;
import com.jallabex.youframeeditor.controls.Text10ExAddPreference;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemImageData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateImageExItemData;
import com.jallabex.youframeeditor.data.TemplateImageItemData;
import com.jallabex.youframeeditor.data.TemplateTextItemData;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings("static-access")
public class SetImageExPropertyActivity2 extends PreferenceActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, and it handles
	 * CHANGE_TEXT in the same case as FONT_SETTINGS.
	 */
	private final int ADD_IMAGE 		= 1001;
	private final int DETAILED_SETTINGS = 1002;
	private final int CHANGE_TEXT 		= 1003;
	private final int FONT_SETTINGS 	= 1004;
	private final int EFFECT_SETTINGS 	= 1005;

	/**
	 * Upper bound on page buttons. Every per-button resource array below holds exactly this many
	 * entries, and the loops index them from 0 to MAX_EDIT_CNT-1.
	 */
	private final int MAX_EDIT_CNT = 10;

	/**
	 * View ids of the ten numbered page buttons. Position i is the button for page i+1, matching
	 * getPageIndex, which maps top_btn_1..10 to 1..10.
	 */
	private static final int[] idtopNumBtn = { R.id.top_btn_1   , R.id.top_btn_2   , R.id.top_btn_3   , R.id.top_btn_4   , R.id.top_btn_5,
		R.id.top_btn_6   , R.id.top_btn_7   , R.id.top_btn_8   , R.id.top_btn_9,
	R.id.top_btn_10};

	/**
	 * One plus button per slot. topBtnUI shows at most the one that sits right after the last
	 * visible page button.
	 */
	private static final int[] idBtnAddPuls = { R.id.top_btn_puls1   , R.id.top_btn_puls2   , R.id.top_btn_puls3,
		R.id.top_btn_puls4   , R.id.top_btn_puls5   , R.id.top_btn_puls6,
		R.id.top_btn_puls7   , R.id.top_btn_puls8, R.id.top_btn_puls9,
	R.id.top_btn_puls10};

	/**
	 * Padding containers that position each page button; topBtnArray and btnLocation set their
	 * left and top padding.
	 */
	private static final int[] idtopBtnPd = { R.id.top_btn_1_pd   , R.id.top_btn_2_pd   , R.id.top_btn_3_pd   , R.id.top_btn_4_pd   , R.id.top_btn_5_pd   ,
		R.id.top_btn_6_pd   , R.id.top_btn_7_pd   , R.id.top_btn_8_pd   , R.id.top_btn_9_pd   ,
	R.id.top_btn_10_pd};

	/**
	 * Size containers for each page button, forced to a square of nBtnWidth by nBtnWidth.
	 */
	private static final int[] idtopBtnBg = { R.id.top_btn_1_bg   , R.id.top_btn_2_bg   , R.id.top_btn_3_bg   , R.id.top_btn_4_bg   , R.id.top_btn_5_bg   ,
		R.id.top_btn_6_bg   , R.id.top_btn_7_bg   , R.id.top_btn_8_bg   , R.id.top_btn_9_bg   ,
	R.id.top_btn_10_bg};

	/**
	 * Selected and normal page-button drawables, used when pages can be added (mbNotAddible
	 * false).
	 */
	private static final int[] idtopBtnSel = { R.drawable.top_btn_01_sel, R.drawable.top_btn_02_sel,
		R.drawable.top_btn_03_sel, R.drawable.top_btn_04_sel, R.drawable.top_btn_05_sel,
		R.drawable.top_btn_06_sel, R.drawable.top_btn_07_sel, R.drawable.top_btn_08_sel,
		R.drawable.top_btn_09_sel, R.drawable.top_btn_10_sel};

	private static final int[] idtopBtn = { R.drawable.top_btn_01, R.drawable.top_btn_02,
		R.drawable.top_btn_03, R.drawable.top_btn_04, R.drawable.top_btn_05,
		R.drawable.top_btn_06, R.drawable.top_btn_07, R.drawable.top_btn_08,
		R.drawable.top_btn_09, R.drawable.top_btn_10};

	/**
	 * Selected (S) and normal (N) number drawables, used instead when the page count is fixed
	 * (mbNotAddible true).
	 */
	private static final int[] idListNumberS = new int[]{R.drawable.list_number_01_s, R.drawable.list_number_02_s,
		R.drawable.list_number_03_s, R.drawable.list_number_04_s, R.drawable.list_number_05_s,
		R.drawable.list_number_06_s, R.drawable.list_number_07_s, R.drawable.list_number_08_s,
		R.drawable.list_number_09_s, R.drawable.list_number_10_s};


	private static final int[] idListNumberN = new int[]{R.drawable.list_number_01_n, R.drawable.list_number_02_n,
		R.drawable.list_number_03_n, R.drawable.list_number_04_n, R.drawable.list_number_05_n,
		R.drawable.list_number_06_n, R.drawable.list_number_07_n, R.drawable.list_number_08_n,
		R.drawable.list_number_09_n, R.drawable.list_number_10_n};

	private BroadcastReceiver mBroadcast = null;

	/**
	 * Editor preferences created by createPreferenceHierarchy. At most one of each kind exists at
	 * a time, and the rest of the code always addresses element 0. uninitPreference releases both
	 * lists and empties them.
	 */
	private ArrayList<Image10ExAddPreference> marAddImagePref = new ArrayList<Image10ExAddPreference>();
	private ArrayList<Text10ExAddPreference> marAddTextPref = new ArrayList<Text10ExAddPreference>();

	/**
	 * The edited object comes as an image-ex item with groups, a single image item or a single
	 * text item, and most methods test them in that order. The Dft copies are only passed on to
	 * the settings screens.
	 */
	private TemplateImageExItemData mTemplateImageExData 	= null;
	private TemplateImageExItemData mTemplateImageExDataDft = null;
	private TemplateImageItemData mTemplateImageItemData = null;
	private TemplateImageItemData mTemplateImageItemDataDft = null;
	private TemplateTextItemData mTemplateTextItemData 		= null;
	private TemplateTextItemData mTemplateTextItemDataDft 	= null;
	private TemplateData mTemplateData 						= null;

	/**
	 * Set by any edit, including text typed in the editor and any OK result. returnData sends the
	 * object back only when this is true.
	 */
	private boolean mOptionChange 		= false;
	/**
	 * Index into arSubItemGroupData of the group on screen. In addible mode group 0 has no button,
	 * so page button k edits group k. In fixed mode page button k edits group k-1.
	 */
	private int mnEditingGroupIdx 		= 0;
	/**
	 * Image slot and text slot in the current group most recently targeted by a generated-id
	 * click; onPause saves them for a later onCreate.
	 */
	private int mnEditingImageIdx 		= 0;
	private int mnEditingTitleIdx 		= 0;
	/**
	 * Screen size in pixels; all bar geometry is scaled from mnWidth.
	 */
	private int mnWidth 				= 0;
	private int mnHeight 				= 0;
	private float mfDensity 			= 1.0f;
	private String msdCardPath;
	private String mLocale;
	private boolean mbLandscape 		= false;
	/**
	 * mbNotAddible fixes the page count: no add, no delete, and number-list drawables.
	 * mbNotTextParentRect and mbBgImageColor come from template flags read in onCreate.
	 */
	private boolean mbNotAddible 		= false;
	private boolean mbNotTextParentRect = false;
	private boolean mbBgImageColor 		= false;
	/**
	 * How many image and text slots the editors show and refresh per group. A value of zero
	 * suppresses that editor and its category header.
	 */
	private int mnImageAddCnt 			= 1;
	private int mnTextEditCnt 			= 2;
	/**
	 * Height of the number bar in pixels, recomputed by topBtnArray and btnLocation.
	 */
	private int mnNumberBar 			= 0;
	
	private Button mbtnLock 			= null;
	/**
	 * True only when the object has nLocked set and a non-empty password. It selects the lock icon
	 * and decides whether the password dialog locks or unlocks.
	 */
	private boolean mbLockedObject 		= false;

	private Button mTopDelBtn = null;
	private Button[] marTopPageBtn;
	private Button[] marTopAddPageBtn;

	/**
	 * Password dialog and its body view. releasePopupDlg dismisses the dialog and recycles the
	 * body, so only one password dialog is alive at a time.
	 */
	private AlertDialog mPopupDlg 		= null;
	private LinearLayout mloPopupEdit 	= null;

	/**
	 * Category headers of the two editors. After a page change, the existing header is given the
	 * selected button index; the image header takes precedence.
	 */
	private SgPreferenceCategorySideBar	mCategoryTopTriangleImage = null;
	private SgPreferenceCategorySideBar	mCategoryTopTriangleText = null;

	private SubItemTextData mSubItemTextData = null;
	
	/**
	 * Reads the language, keep-awake setting and edited object from the intent, derives slot
	 * counts and mode flags, chooses the starting group, then builds the views. Flags and counts
	 * must be final before initView builds the editors. initView's setContentView must come before
	 * topBtnUI and onTouchEvent, because both look up views in that layout.
	 */
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		//언어설정
		SharedPreferences pref = this.getSharedPreferences("YouFrameEditor", 0);
		YouFrameUtils.changeLocaleConfiguration(this.getBaseContext(), pref.getInt("LanguageCode", 0));

		//화면절전방지
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		// The screen stays on unless the stored preference is explicitly false, since the default
		// is true.
		if (bAutoLockDisable) {
			SetImageExPropertyActivity2.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Three-letter language code. makeDefaultSubItemTextData compares it with "kor" to choose
		// the default font.
		mLocale = Locale.getDefault().getISO3Language();

		msdCardPath = SlideTagManager.getInstance().getStoragePath();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mTemplateImageExData 	= bundle.getParcelable("ImageExEdit");
		mTemplateImageExDataDft = bundle.getParcelable("ImageExEditDft");

		if ( mTemplateImageExData != null ) {
			mbNotAddible = (mTemplateImageExData.nNotAddible == 1) ? true : false;
			mbNotTextParentRect = (mTemplateImageExData.nNotTextParentRect == 1) ? true : false;
		}

		// For fixed or text-confined templates, slot counts come from group 0. Image slots are the
		// list size minus entries marked nIsShadow: four images with one shadow give three slots.
		// Null entries are skipped by the loop but still counted in the size. Text slots are the
		// full text list size.
		if ( mTemplateImageExData != null && mTemplateImageExData.arSubItemGroupData != null && mTemplateImageExData.arSubItemGroupData.size() > 0 ) {
			SubItemGroupData subItemGroupData = mTemplateImageExData.arSubItemGroupData.get(0);
			if ( subItemGroupData != null && (mbNotAddible || mbNotTextParentRect) ) {
				mnImageAddCnt = subItemGroupData.arSubItemImageData.size();
				for ( int i = 0; i < subItemGroupData.arSubItemImageData.size(); i++ ) {
					SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(i);
					if ( subItemImageData == null ) {
						continue;
					}
					if ( subItemImageData.nIsShadow == 1 ) {
						mnImageAddCnt--;
					}
				}
				mnTextEditCnt = subItemGroupData.arSubItemTextData.size();
			}
		}

		if ( mTemplateImageExData != null ) {
			// The texture-fade flag overrides the counts computed above.
			mbBgImageColor = (mTemplateImageExData.nTextureFade == 1) ? true : false;

			// single image, no text, text kept inside the parent rect
			if ( mbBgImageColor ) {
				mnImageAddCnt  = 1;
				mnTextEditCnt  = 0;
				mbNotTextParentRect = true;
			}
		}

		//개별 컨스럭션 데이터(이미지)
		mTemplateImageItemData = bundle.getParcelable("ImageEdit");
		mTemplateImageItemDataDft = bundle.getParcelable("ImageEditDft");

		// A standalone image item or text item is always edited as one fixed page with a single
		// slot.
		if ( mTemplateImageItemData != null ) {
			mbNotAddible = true;
			mnImageAddCnt = 1;
		}

		//개별 컨스럭션 데이터(텍스트)
		mTemplateTextItemData = bundle.getParcelable("TextEdit");
		mTemplateTextItemDataDft = bundle.getParcelable("TextEditDft");

		if ( mTemplateTextItemData != null ) {
			mbNotAddible = true;
			mnTextEditCnt = 1;
		}

		// The defaults are the current field values, so a fresh start keeps 0 and false. A
		// relaunch with extras written by onPause resumes the same group and slots.
		mOptionChange = intent.getBooleanExtra("OptionChangeBackup", mOptionChange);
		mnEditingGroupIdx = intent.getIntExtra("ImageEditIdxBackup", mnEditingGroupIdx);
		mnEditingImageIdx = intent.getIntExtra("EditingImageIdxBackup", mnEditingImageIdx);
		mnEditingTitleIdx = intent.getIntExtra("EditingTitleIdxBackup", mnEditingTitleIdx);

		// Runs only on a fresh start in addible mode, to move off group 0, which is not a page.
		// With more than one group, editing starts at group 1; when text is not confined, each
		// group with no text entries is also given defaults. With exactly one group, a copy of it
		// is appended as group 1, so at least one page exists.
		if ( mnEditingGroupIdx == 0 && !mbNotAddible ) {
			if ( !mbNotTextParentRect && !mbNotAddible && mTemplateImageExData != null && mTemplateImageExData.arSubItemGroupData.size() > 1 ) {
				mnEditingGroupIdx++;
				for ( int i = 0; i < mTemplateImageExData.arSubItemGroupData.size(); i++ ) {
					SubItemGroupData subItemGroupData = mTemplateImageExData.arSubItemGroupData.get(i);
					if ( subItemGroupData.arSubItemTextData.size() == 0 ) {
						makeDefaultSubItemTextData(mTemplateImageExData, i);
					}
				}
			}
			else if ( mTemplateImageExData != null && mTemplateImageExData.arSubItemGroupData.size() > 1 ) {
				mnEditingGroupIdx++;
			}
			else if ( mTemplateImageExData != null && mTemplateImageExData.arSubItemGroupData.size() == 1 ) {
				SubItemGroupData subItemGroupData = mTemplateImageExData.arSubItemGroupData.get(0);
				if ( subItemGroupData != null ) {
					SubItemGroupData subItemGroupDataNew = new SubItemGroupData();
					// The new group is appended before it is filled, so it already sits at index 1
					// when mnEditingGroupIdx is increased below.
					mTemplateImageExData.arSubItemGroupData.add(subItemGroupDataNew);

					for ( int j = 0; j < subItemGroupData.arSubItemImageData.size(); j++ ) {
						SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(j);
						if ( subItemImageData != null ) {
							SubItemImageData subItemImageDataNew = new SubItemImageData(subItemImageData);
							subItemGroupDataNew.arSubItemImageData.add(subItemImageDataNew);
						}
					}

					for ( int j = 0; j < subItemGroupData.arSubItemTextData.size(); j++ ) {
						SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(j);
						if ( subItemTextData != null ) {
							SubItemTextData subItemTextDataNew = new SubItemTextData(subItemTextData);
							subItemGroupDataNew.arSubItemTextData.add(subItemTextDataNew);
						}
					}

					mnEditingGroupIdx++;
					// When text is not confined, the new page also gets image entries with source
					// URL and background color cleared. Its text entries are then rebuilt from
					// group 0 by makeDefaultSubItemTextData.
					if ( !mbNotTextParentRect ) {
						for ( int j = 0; j < subItemGroupData.arSubItemImageData.size(); j++ ) {
							SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(j);
							if ( subItemImageData != null ) {
								SubItemImageData subItemImageDataNew = new SubItemImageData(subItemImageData);
								subItemImageDataNew.strBGColor = null;
								subItemImageDataNew.strSrcUrl  = null;
								subItemGroupDataNew.arSubItemImageData.add(subItemImageDataNew);
							}
						}
						makeDefaultSubItemTextData(mTemplateImageExData, mnEditingGroupIdx);
					}
				}
			}
		}

		mTemplateData = bundle.getParcelable("ImageTemplate");

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		mfDensity = metrics.density;
		mnWidth = metrics.widthPixels;
		mnHeight = metrics.heightPixels;

		// Here getRealRotation yields 1 to 4: 1 and 3 mean landscape, 2 and 4 portrait. Any other
		// value leaves mbLandscape false.
		switch (YouFrameUtils.getRealRotation(display.getRotation(), getResources().getConfiguration())) {
			case 1:
			case 3:
		    	mbLandscape = true;
			break;

		    case 2:
		    case 4:
		    	mbLandscape = false;
		    break;
		 }

		// checkObjectLock must run before topBtnUI so the lock icon starts in the right state.
		// topBtnUI ends in topBtnArray, which refreshes the category headers that initView
		// creates.
		checkObjectLock();
		initView();
		topBtnUI();
		this.onTouchEvent();

		int nGroupIdx = mnEditingGroupIdx;

		// Sets the initial highlight. In fixed mode button i matches group i. In addible mode
		// button i matches group i+1, so starting at group 1 selects button 0.
		if ( mTemplateImageExData != null ) {
			for ( int i = 0; i < MAX_EDIT_CNT; i++ ) {
				if ( mbNotAddible ) {
					if ( i == nGroupIdx ) {
						marTopPageBtn[i].setBackgroundResource((mbNotAddible) ? (idListNumberS[i]) : (idtopBtnSel[i]));
					}
					else {
						marTopPageBtn[i].setBackgroundResource((mbNotAddible) ? (idListNumberN[i]) : (idtopBtn[i]));
					}
				}
				else {
					if (i == (nGroupIdx - 1) ) {
						marTopPageBtn[i].setBackgroundResource((mbNotAddible) ? (idListNumberS[i]) : (idtopBtnSel[i]));
					}
					else {
						marTopPageBtn[i].setBackgroundResource((mbNotAddible) ? (idListNumberN[i]) : (idtopBtn[i]));
					}
				}
			}
		}
	}

	/**
	 * Installs a touch listener on the back button. On release, the screen finishes when the
	 * finger ends at least two button sizes along the bar's axis: x in landscape, y in portrait.
	 * Example: in portrait at 1080 px wide a button is 112 px, so lifting at y 224 or more
	 * finishes. The listener returns false, so the touch is not consumed.
	 */
	public void onTouchEvent() {

		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				int deviceW = mnWidth;
				int nBtnWidth = 0;
				int nBtnHeight = 0;
				nBtnWidth = getCurrentVlaue(112, deviceW);
				nBtnHeight = (int) (nBtnWidth * 1);

				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					float end_x = event.getX();
					float end_y = event.getY();
					if (mbLandscape && end_x >= nBtnWidth*2) {
						finishAnim();
					} else if(!mbLandscape && end_y >=  nBtnHeight*2) {
						finishAnim();
					}
					break;

				case MotionEvent.ACTION_MOVE:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Scales a length from the design reference width (1920 in landscape, 1080 in portrait) to the
	 * actual width deviceW, rounding half up. Example: 112 on a 720-wide portrait screen gives
	 * 112*720/1080 = 74.67; adding 0.5 and truncating gives 75.
	 */
	public int getCurrentVlaue(int value, int deviceW) {
		int tempPixel;

		if(mbLandscape) {
			float temp = (float) ( (float)(value*deviceW) / 1920.0f);
			tempPixel = (int) (temp + 0.5f);
		} else {
			float temp = (float) ( (float)(value*deviceW) / 1080.0f);
			tempPixel = (int) (temp + 0.5f);
		}

		return tempPixel;
	};

	/**
	 * Lays out the number bar, page buttons, delete button and lock button from design sizes
	 * scaled by getCurrentVlaue. Portrait uses two rows of five, but the bar is one row high when
	 * the image-ex item has fewer than six groups or there is no image-ex item. Example at 720 px
	 * portrait: buttons are 75 px, the gap 19, the first margin 27 and the top margin 17. Button i
	 * then sits at left (75+19)*i+27, and the second row at top 17+75+6 = 98.
	 */
	public void topBtnArray() {
		int deviceW = mnWidth;

		int nBtnWidth = getCurrentVlaue(112, deviceW);
		int nMidMgn = getCurrentVlaue(28, deviceW);
		int nTrashW = getCurrentVlaue(75, deviceW);
		int nTrashMgnR = getCurrentVlaue(41, deviceW);
		int nBtnMgnM = (int) (nBtnWidth * 0.08035714f); 					//nBtnSpace*2/x  -> 9/112
		int nBtnHeight = (int) (nBtnWidth * 1); 							//nBtnWidth*x -> nBtnWidth*112/112

		int nFirstMgnL = 0;
		int nTrashMgnT = 0;
		int nBtnMgnT = 0;
		if( mbLandscape) {
			nFirstMgnL = getCurrentVlaue(62, deviceW);
			nTrashMgnT = (int) (nBtnWidth * 0.54464287f); 					//nBtnWidth*x -> nBtnWidth*61/112
			mnNumberBar  = (int) (nBtnWidth * 1.5357143f);
			nBtnMgnT = (int) (nBtnWidth * 0.3482143f); 						//nBtnWidth*x -> nBtnWidth*39/112
		} else {
			nFirstMgnL = getCurrentVlaue(41,deviceW);
			nTrashMgnT = (int) (nBtnWidth * 1.5982143f); 					//nBtnWidth*x -> nBtnWidth*179/112
			mnNumberBar  = (int) (nBtnWidth * 2.544643f);
			nBtnMgnT = (int) (nBtnWidth * 0.23214285f); 					//nBtnWidth*x -> nBtnWidth*26/112
		}

		// bDoubleLines only affects the delete button's right padding further down. Row placement
		// of the buttons happens in the loop below and in btnLocation.
		boolean bDoubleLines = (mbLandscape) ? false : true;

		if ( mTemplateImageExData == null && !mbLandscape ) {
			bDoubleLines = false;
			nTrashMgnT = (int) (nBtnWidth * 0.54464287f); 					//nBtnWidth*x -> nBtnWidth*61/112
		}

		FrameLayout fLayout = (FrameLayout) findViewById(R.id.silde_side_bar);
		FrameLayout.LayoutParams floPrmsSideBar = (android.widget.FrameLayout.LayoutParams) fLayout.getLayoutParams();

		if ( mbLandscape ) {
			floPrmsSideBar.width = nBtnWidth;
		}
		else {
			floPrmsSideBar.height = nBtnHeight;
		}
		fLayout.setLayoutParams(floPrmsSideBar);

		// In the portrait single-row case, the two-row height is halved and two row gaps are
		// added. Example at 720 px: (int)(75*2.544643) = 190, halved to 95, plus 2*6 gives 107.
		if ( mTemplateImageExData != null ) {
			if ( mTemplateImageExData.arSubItemGroupData.size() < 5 + 1 ) {
				if (!mbLandscape) {
					mnNumberBar  = mnNumberBar/2 + (nBtnMgnM*2);
					nTrashMgnT = (int) (nBtnWidth * 0.54464287f); 			//nBtnWidth*x -> nBtnWidth*61/112
					bDoubleLines = false;
				}
			}
		}
		else {
			if (!mbLandscape) {
				mnNumberBar  = mnNumberBar/2 + (nBtnMgnM*2);
			}
		}

		FrameLayout fLayout1 = (FrameLayout) findViewById(R.id.top_number_bar);
		FrameLayout.LayoutParams floPrmsNumberBar = (android.widget.FrameLayout.LayoutParams) fLayout1.getLayoutParams();

		floPrmsNumberBar.height = mnNumberBar;
		fLayout1.setLayoutParams(floPrmsNumberBar);


		//기기 내 숫자 버튼 첫번째 버튼 배치하기
		for (int i = 0; i < MAX_EDIT_CNT; i++) {

			// Landscape places all ten buttons in one row. Portrait puts buttons 0 to 4 on the
			// first row and 5 to 9 on a second row, one button height plus nBtnMgnM lower.
			// btnLocation may swap these rows afterwards.
			if (mbLandscape) {
				FrameLayout fLayout2 = (FrameLayout) findViewById(idtopBtnPd[i]);
				fLayout2.setPadding(((nBtnWidth+nMidMgn)*i)+nFirstMgnL, nBtnMgnT, 0, 0);
			} else {
				if ( i < 5 ) {
					FrameLayout fLayout2 = (FrameLayout) findViewById(idtopBtnPd[i]);
					fLayout2.setPadding(((nBtnWidth+nMidMgn)*i)+nFirstMgnL, nBtnMgnT, 0, 0);
				} else {
					FrameLayout fLayout2 = (FrameLayout) findViewById(idtopBtnPd[(i-5)+5]);
					fLayout2.setPadding(((nBtnWidth+nMidMgn)*(i-5))+nFirstMgnL, nBtnMgnT+nBtnHeight+nBtnMgnM, 0, 0);
				}
			}

			FrameLayout fLayout2 = (FrameLayout) findViewById(idtopBtnBg[i]);
			FrameLayout.LayoutParams  floPrms = (android.widget.FrameLayout.LayoutParams) fLayout2.getLayoutParams();
			floPrms.width = nBtnWidth;
			floPrms.height = floPrms.width;
			fLayout2.setLayoutParams(floPrms);
		}

		// Converts the group index to the 0-based button index: the same value in fixed mode, one
		// less in addible mode.
		int nPageIndx = mnEditingGroupIdx;
		if ( !mbNotAddible ) {
			nPageIndx = mnEditingGroupIdx - 1;
		}

		btnLocation(nPageIndx);

		if ( mCategoryTopTriangleImage != null ) {
			mCategoryTopTriangleImage.refreshLayout(nPageIndx);
		}
		else if ( mCategoryTopTriangleText != null ){
			mCategoryTopTriangleText.refreshLayout(nPageIndx);
		}

		//기기 내 삭제 버튼 배치하기
		FrameLayout fLayout2 = (FrameLayout) findViewById(R.id.top_btn_del_pd);
		// The delete button is pinned by right padding. On a single row it is moved further left,
		// by the trash width plus 10 px beyond the lock button's right margin.
		fLayout2.setPadding(0, (int) (nBtnWidth * 0.54464287f), ((bDoubleLines)? 0 : nTrashW + 10) + nTrashMgnR, 0); //nBtnWidth*x -> nBtnWidth*61/112

		FrameLayout fLayout3 = (FrameLayout) findViewById(R.id.top_btn_del_bg);
		FrameLayout.LayoutParams  floPrms_del = (android.widget.FrameLayout.LayoutParams) fLayout3.getLayoutParams();
		floPrms_del.width = nTrashW;
		// Trash and lock icons use a 64:60 height-to-width ratio. At nTrashW 50, which is the 720
		// px portrait value, the height becomes 53.
		floPrms_del.height = (int) (floPrms_del.width * 1.0666667f); 			//nTrashW*x -> nTrashW*64/60
		fLayout3.setLayoutParams(floPrms_del);

		//기기 내 잠금 버튼 배치하기
		FrameLayout fLayout4 = (FrameLayout) findViewById(R.id.top_btn_lock_pd);
		if (fLayout4 != null)
			fLayout4.setPadding(0, nTrashMgnT, nTrashMgnR, 0);

		FrameLayout fLayout5 = (FrameLayout) findViewById(R.id.top_btn_lock_bg);
		if (fLayout5 != null){
			FrameLayout.LayoutParams  floPrms = (android.widget.FrameLayout.LayoutParams) fLayout5.getLayoutParams();
			floPrms.width = nTrashW;
			floPrms.height = (int) (floPrms.width * 1.0666667f); 				//nTrashW*x -> nTrashW*64/60
			fLayout5.setLayoutParams(floPrms);
		}
	}

	/**
	 * Looks up the top buttons, sets which page and plus buttons are visible for the current group
	 * count, installs press-feedback listeners, then re-lays out everything through topBtnArray.
	 * It runs again after a page is added or deleted, so the visible buttons follow the group
	 * list.
	 */
	public void topBtnUI(){
		mTopDelBtn = (Button)findViewById(R.id.top_btn_del);

		mbtnLock = (Button)findViewById(R.id.top_btn_lock);

		marTopPageBtn = new Button[10];
        marTopAddPageBtn = new Button[10];
		for ( int i = 0; i < MAX_EDIT_CNT; i++ ) {
			Button button = (Button) findViewById(idBtnAddPuls[i]);
			marTopAddPageBtn[i] = button;

			Button button1 = (Button) findViewById(idtopNumBtn[i]);
			marTopPageBtn[i] = button1;
			// All page buttons start hidden; only those backed by a group are shown below.
			marTopPageBtn[i].setVisibility(View.INVISIBLE);
		}

		if (mTemplateImageExData != null || mTemplateTextItemData != null || mTemplateImageItemData != null) {
			if ( mbtnLock != null ) mbtnLock.setVisibility(View.VISIBLE);
		}

		//버튼표시/비표시
		if ( mTemplateImageExData != null ) {
			// The group count minus one. In addible mode this is the number of pages, since group
			// 0 has no button. In fixed mode it is the last group index, which is why that loop
			// uses <=.
			int nGroupCnt = mTemplateImageExData.arSubItemGroupData.size() - 1;

			if ( mbNotAddible ) {
				for (int i = 0; i <= nGroupCnt; i++) {
					marTopPageBtn[i].setVisibility(View.VISIBLE);
				}
			}
			else {
				for (int i = 0; i < nGroupCnt; i++) {
					marTopPageBtn[i].setVisibility(View.VISIBLE);
				}

				// All plus buttons are hidden, then the one right after the last page is shown.
				// Example: 4 groups give 3 page buttons and the plus in slot 3. With ten pages
				// none is shown, because slot 9 is simply hidden again.
				for (int i = 0; i < MAX_EDIT_CNT; i++) {
					marTopAddPageBtn[i].setVisibility(View.INVISIBLE);
				}

				if (nGroupCnt == MAX_EDIT_CNT && nGroupCnt != 0) {
					marTopAddPageBtn[nGroupCnt - 1].setVisibility(View.INVISIBLE);
				}
				else {
					marTopAddPageBtn[nGroupCnt].setVisibility(View.VISIBLE);
				}

				// Deleting pages is offered only in addible mode.
				mTopDelBtn.setVisibility(View.VISIBLE);
			}

			// Each page button follows the same pattern: normal drawable at rest, selected while
			// pressed, normal again on release. The listener returns false, so the touch is not
			// consumed and normal click handling still runs.
			marTopPageBtn[0].setBackgroundDrawable(getResources().getDrawable((mbNotAddible) ? (R.drawable.list_number_01_n) : (R.drawable.top_btn_01)));
			marTopPageBtn[0].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							marTopPageBtn[0].setBackgroundResource((mbNotAddible) ? (R.drawable.list_number_01_s) : (R.drawable.top_btn_01_sel));
							break;

						case MotionEvent.ACTION_MOVE:
							break;

						case MotionEvent.ACTION_UP:
							marTopPageBtn[0].setBackgroundResource((mbNotAddible) ? (R.drawable.list_number_01_n) : (R.drawable.top_btn_01));
							break;
					}
					return false;
				}
			});

			marTopPageBtn[1].setBackgroundDrawable(getResources().getDrawable((mbNotAddible) ? (R.drawable.list_number_02_n) : (R.drawable.top_btn_02)));
			marTopPageBtn[1].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							marTopPageBtn[1].setBackgroundResource((mbNotAddible) ? (R.drawable.list_number_02_s) : (R.drawable.top_btn_02_sel));
							break;

						case MotionEvent.ACTION_MOVE:
							break;

						case MotionEvent.ACTION_UP:
							marTopPageBtn[1].setBackgroundResource((mbNotAddible) ? (R.drawable.list_number_02_n) : (R.drawable.top_btn_02));
							break;
					}
					return false;
				}
			});

			marTopPageBtn[2].setBackgroundDrawable(getResources().getDrawable((mbNotAddible) ? (R.drawable.list_number_03_n) : (R.drawable.top_btn_03)));
			marTopPageBtn[2].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							marTopPageBtn[2].setBackgroundResource((mbNotAddible) ? (R.drawable.list_number_03_s) : (R.drawable.top_btn_03_sel));
							break;

						case MotionEvent.ACTION_MOVE:
							break;

						case MotionEvent.ACTION_UP:
							marTopPageBtn[2].setBackgroundResource((mbNotAddible) ? (R.drawable.list_number_03_n) : (R.drawable.top_btn_03));
							break;
					}
					return false;
				}
			});

			marTopPageBtn[3].setBackgroundDrawable(getResources().getDrawable((mbNotAddible) ? (R.drawable.list_number_04_n) : (R.drawable.top_btn_04)));
			marTopPageBtn[3].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							marTopPageBtn[3].setBackgroundResource((mbNotAddible) ? (R.drawable.list_number_04_s) : (R.drawable.top_btn_04_sel));
							break;

						case MotionEvent.ACTION_MOVE:
							break;

						case MotionEvent.ACTION_UP:
							marTopPageBtn[3].setBackgroundResource((mbNotAddible) ? (R.drawable.list_number_04_n) : (R.drawable.top_btn_04));
							break;
					}
					return false;
				}
			});

			marTopPageBtn[4].setBackgroundDrawable(getResources().getDrawable((mbNotAddible) ? (R.drawable.list_number_05_n) : (R.drawable.top_btn_05)));
			marTopPageBtn[4].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							marTopPageBtn[4].setBackgroundResource((mbNotAddible) ? (R.drawable.list_number_05_s) : (R.drawable.top_btn_05_sel));
							break;

						case MotionEvent.ACTION_MOVE:
							break;

						case MotionEvent.ACTION_UP:
							marTopPageBtn[4].setBackgroundResource((mbNotAddible) ? (R.drawable.list_number_05_n) : (R.drawable.top_btn_05));
							break;
					}
					return false;
				}
			});

			marTopPageBtn[5].setBackgroundDrawable(getResources().getDrawable((mbNotAddible) ? (R.drawable.list_number_06_n) : (R.drawable.top_btn_06)));
			marTopPageBtn[5].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							marTopPageBtn[5].setBackgroundResource((mbNotAddible) ? (R.drawable.list_number_06_s) : (R.drawable.top_btn_06_sel));
							break;

						case MotionEvent.ACTION_MOVE:
							break;

						case MotionEvent.ACTION_UP:
							marTopPageBtn[5].setBackgroundResource((mbNotAddible) ? (R.drawable.list_number_06_n) : (R.drawable.top_btn_06));
							break;
					}

					return false;
				}
			});

			marTopPageBtn[6].setBackgroundDrawable(getResources().getDrawable((mbNotAddible) ? (R.drawable.list_number_07_n) : (R.drawable.top_btn_07)));
			marTopPageBtn[6].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							marTopPageBtn[6].setBackgroundResource((mbNotAddible) ? (R.drawable.list_number_07_s) : (R.drawable.top_btn_07_sel));
							break;

						case MotionEvent.ACTION_MOVE:
							break;

						case MotionEvent.ACTION_UP:
							marTopPageBtn[6].setBackgroundResource((mbNotAddible) ? (R.drawable.list_number_07_n) : (R.drawable.top_btn_07));
							break;
					}

					return false;
				}
			});

			marTopPageBtn[7].setBackgroundDrawable(getResources().getDrawable((mbNotAddible) ? (R.drawable.list_number_08_n) : (R.drawable.top_btn_08)));
			marTopPageBtn[7].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							marTopPageBtn[7].setBackgroundResource((mbNotAddible) ? (R.drawable.list_number_08_s) : (R.drawable.top_btn_08_sel));
							break;

						case MotionEvent.ACTION_MOVE:
							break;

						case MotionEvent.ACTION_UP:
							marTopPageBtn[7].setBackgroundResource((mbNotAddible) ? (R.drawable.list_number_08_n) : (R.drawable.top_btn_08));
							break;
					}
					return false;
				}
			});

			marTopPageBtn[8].setBackgroundDrawable(getResources().getDrawable((mbNotAddible) ? (R.drawable.list_number_09_n) : (R.drawable.top_btn_09)));
			marTopPageBtn[8].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							marTopPageBtn[8].setBackgroundResource((mbNotAddible) ? (R.drawable.list_number_09_s) : (R.drawable.top_btn_09_sel));
							break;

						case MotionEvent.ACTION_MOVE:
							break;

						case MotionEvent.ACTION_UP:
							marTopPageBtn[8].setBackgroundResource((mbNotAddible) ? (R.drawable.list_number_09_n) : (R.drawable.top_btn_09));
							break;
					}
					return false;
				}
			});

			marTopPageBtn[9].setBackgroundDrawable(getResources().getDrawable((mbNotAddible) ? (R.drawable.list_number_10_n) : (R.drawable.top_btn_10)));
			marTopPageBtn[9].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							marTopPageBtn[9].setBackgroundResource((mbNotAddible) ? (R.drawable.list_number_10_s) : (R.drawable.top_btn_10_sel));
							break;

						case MotionEvent.ACTION_MOVE:
							break;

						case MotionEvent.ACTION_UP:
							marTopPageBtn[9].setBackgroundResource((mbNotAddible) ? (R.drawable.list_number_10_n) : (R.drawable.top_btn_10));
							break;
					}

					return false;
				}
			});


			// The delete button follows the same pressed/normal pattern using the delete icons.
			mTopDelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_icon_nor));
			mTopDelBtn.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							mTopDelBtn.setBackgroundResource(R.drawable.delete_icon_sel);
							break;

						case MotionEvent.ACTION_MOVE:
							break;

						case MotionEvent.ACTION_UP:
							mTopDelBtn.setBackgroundResource(R.drawable.delete_icon_nor);
							break;
					}
					return false;
				}
			});

			// 개체 잠금 버튼 배치하기
			if ( mbtnLock != null ) {
				// Press feedback keeps the icon matching mbLockedObject. The lock state itself
				// changes only through the password dialog.
				mbtnLock.setBackgroundDrawable(getResources().getDrawable((mbLockedObject) ? (R.drawable.lock_icon_n) : (R.drawable.unlock_icon_n)));
				mbtnLock.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								mbtnLock.setBackgroundResource((mbLockedObject) ? (R.drawable.lock_icon_s) : (R.drawable.unlock_icon_s));
								break;

							case MotionEvent.ACTION_MOVE:
								break;

							case MotionEvent.ACTION_UP:
								mbtnLock.setBackgroundResource((mbLockedObject) ? (R.drawable.lock_icon_n) : (R.drawable.unlock_icon_n));
								break;
						}

						return false;
					}
				});
			}
		}

		// For a standalone item, one page button is shown selected. Its press feedback is
		// inverted, normal while pressed and selected on release, so it rests highlighted.
		if ( mTemplateTextItemData != null || mTemplateImageItemData != null ) {
			marTopPageBtn[0].setBackgroundDrawable(getResources().getDrawable((mbNotAddible) ? (R.drawable.list_number_01_s) : (R.drawable.top_btn_01_sel)));
			marTopPageBtn[0].setVisibility(View.VISIBLE);
			marTopPageBtn[0].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							marTopPageBtn[0].setBackgroundResource((mbNotAddible) ? (R.drawable.list_number_01_n) : (R.drawable.top_btn_01));
							break;

						case MotionEvent.ACTION_MOVE:
							break;

						case MotionEvent.ACTION_UP:
							marTopPageBtn[0].setBackgroundResource((mbNotAddible) ? (R.drawable.list_number_01_s) : (R.drawable.top_btn_01_sel));
							break;
					}
					return false;
				}
			});

			// 개체 잠금 버튼 배치하기
			if ( mbtnLock != null ) {
				mbtnLock.setBackgroundDrawable(getResources().getDrawable((mbLockedObject) ? (R.drawable.lock_icon_n) : (R.drawable.unlock_icon_n)));
				mbtnLock.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								mbtnLock.setBackgroundResource((mbLockedObject) ? (R.drawable.lock_icon_s) : (R.drawable.unlock_icon_s));
								break;

							case MotionEvent.ACTION_MOVE:
								break;

							case MotionEvent.ACTION_UP:
								mbtnLock.setBackgroundResource((mbLockedObject) ? (R.drawable.lock_icon_n) : (R.drawable.unlock_icon_n));
								break;
						}

						return false;
					}
				});
			}
		}

		// Layout runs last because it depends on the group count and on the category headers.
		topBtnArray();
	}

	@Override
	protected void onDestroy() {
		// Editor views are released before the window's whole view tree is recycled.
		uninitPreference();

		YouFrameUtils.recursiveRecycle(SetImageExPropertyActivity2.this.getWindow().getDecorView());

		System.gc();

		super.onDestroy();

		if (mBroadcast != null){
			unregisterReceiver(mBroadcast);
			mBroadcast = null;
		}
	}

	/**
	 * The result has to be set before super finishes the activity.
	 */
	public void onBackPressed() {
		returnData();

		super.onBackPressed();

		overridePendingTransition(R.anim.lefe_silde_in, (mbLandscape) ? (R.anim.right_slide_out) : (R.anim.bottom_sile_out));
	}

	/**
	 * With no changes, no result is set here, so the caller gets the default cancelled result.
	 * Only the non-null edited objects are added.
	 */
	public void returnData() {
		if ( mOptionChange ) {
			Intent intent = new Intent();
			if ( mTemplateImageExData != null ) {
				intent.putExtra("ReturnImageExObject", mTemplateImageExData);
			}

			if ( mTemplateImageItemData != null ) {
				intent.putExtra("ReturnImageObject", mTemplateImageItemData);
			}

			if ( mTemplateTextItemData != null ) {
				intent.putExtra("ReturnTextObject", mTemplateTextItemData);
			}

			setResult(RESULT_OK, intent);
		}
	}

	@Override
	protected void onPause() {
		// Writes the current edits and indices into this activity's own intent, under the same
		// keys onCreate reads. A later onCreate that receives this intent then continues from the
		// edited state instead of the original extras. The Dft copies are left as received.
		Intent intent = this.getIntent();
		intent.putExtra("ImageExEdit", mTemplateImageExData);
		intent.putExtra("ImageEdit", mTemplateImageItemData);
		intent.putExtra("TextEdit", mTemplateTextItemData);
		intent.putExtra("OptionChangeBackup", mOptionChange);
		intent.putExtra("ImageEditIdxBackup", mnEditingGroupIdx);
		intent.putExtra("EditingImageIdxBackup", mnEditingImageIdx);
		intent.putExtra("EditingTitleIdxBackup", mnEditingTitleIdx);

		super.onPause();
	}

	/**
	 * Rebuilds the editors from the current fields. Old editors are released first, then the new
	 * preference screen is set and the layout inflated, and finally this activity is registered as
	 * click listener on each new editor.
	 */
	private void initView() {
		uninitPreference();

		setPreferenceScreen(createPreferenceHierarchy());

		setContentView(R.layout.template_edit_property_bar);

		for ( int i = 0; i < marAddImagePref.size(); i++ ) {
			Image10ExAddPreference image10ExAddPreference = marAddImagePref.get(i);
			if ( image10ExAddPreference != null ) {
				image10ExAddPreference.setOnPreferenceClickListener(this);
			}
		}

		for ( int i = 0; i < marAddTextPref.size(); i++ ) {
			Text10ExAddPreference text10ExAddPreference = marAddTextPref.get(i);
			if ( text10ExAddPreference != null ) {
				text10ExAddPreference.setOnPreferenceClickListener(this);
			}
		}
	}

	/**
	 * Calls unitnit on every editor and recycles its frame layout, then empties both lists, so
	 * element 0 always refers to the newest editor.
	 */
	private void uninitPreference() {
		if ( marAddImagePref != null ) {
			for ( int i = 0; i < marAddImagePref.size(); i++ ) {
				Image10ExAddPreference image10ExAddPreference = marAddImagePref.get(i);
				if ( image10ExAddPreference != null ) {
					image10ExAddPreference.unitnit();
					YouFrameUtils.recursiveRecycle(image10ExAddPreference.getPreferenceFrameLayout());
				}
			}
			marAddImagePref.clear();
		}

		if ( marAddTextPref != null ) {
			for ( int i = 0; i <  marAddTextPref.size(); i++ ) {
				Text10ExAddPreference text10ExAddPreference = marAddTextPref.get(i);
				if ( text10ExAddPreference != null ) {
					text10ExAddPreference.unitnit();
					YouFrameUtils.recursiveRecycle(text10ExAddPreference.getPreferenceFrameLayout());
				}
			}
			marAddTextPref.clear();
		}
	}

	/**
	 * Builds the editor screen for the current group; the first non-null of image-ex item, text
	 * item and image item decides the content. Returns null when there is no preference manager or
	 * screen, and an empty root when the image-ex item has no groups.
	 */
	private PreferenceScreen createPreferenceHierarchy() {
		PreferenceManager manager = getPreferenceManager();
		if ( manager == null ) {
			return null;
		}

		PreferenceScreen root = manager.createPreferenceScreen(this);
		if ( root == null ) {
			return null;
		}
		

		int nCount 	= 0;

		if ( mTemplateImageExData != null ) {
			if (( mTemplateImageExData == null || mTemplateImageExData.arSubItemGroupData.size() == 0 )) {
				return root;
			}
			

			int nGroupIdx = mnEditingGroupIdx;
			boolean nCalendarType = (mTemplateImageExData.nCalendarType != 0) ? true : false;

			// The editors are bound to this one group. Switching pages later rebinds them through
			// imageRefresh and textRefresh instead of rebuilding the screen.
			SubItemGroupData subItemGroupData  = mTemplateImageExData.arSubItemGroupData.get(nGroupIdx);
			if ( subItemGroupData == null ) {
				return root;
			}
			

			if ( mnImageAddCnt != 0 ) {
				// Headers receive the 0-based button index, the same value topBtnArray later
				// passes to refreshLayout.
				int nPageIdx = ( mbNotAddible ) ? (nGroupIdx) : (nGroupIdx - 1);
				mCategoryTopTriangleImage = new com.jallabex.youframeeditor.controls.SgPreferenceCategorySideBar(this, getString(R.string.image), mnWidth,
						true, false, !mbNotAddible, mbLandscape, mfDensity, 0, nPageIdx, false);
				root.addPreference(mCategoryTopTriangleImage);

				Image10ExAddPreference addImagePref = new Image10ExAddPreference(this, msdCardPath, mnWidth, mfDensity, subItemGroupData, mTemplateData.strTemplateID, nCount,
						mbNotAddible, mbNotTextParentRect, mnImageAddCnt, mnTextEditCnt, mbLandscape);

				// nCount stays 0, so the keys are add_image_0 and add_text_0, and only one editor
				// of each kind is built.
				addImagePref.setKey("add_image_" + nCount);
				mCategoryTopTriangleImage.addPreference(addImagePref);
				marAddImagePref.add(addImagePref);
			}

			if ( mnTextEditCnt != 0 ) {
				int nPageIdx = ( mbNotAddible ) ? (nGroupIdx) : (nGroupIdx - 1);
				// The first boolean is true only when no image header comes before this one,
				// matching the true the image header gets in that position.
				mCategoryTopTriangleText = new SgPreferenceCategorySideBar(this,
						getString(R.string.text), mnWidth, mnImageAddCnt == 0, true, false, mbLandscape, mfDensity, 0, nPageIdx, nCalendarType);
				root.addPreference(mCategoryTopTriangleText);

				Text10ExAddPreference addTextPref = new Text10ExAddPreference(this, msdCardPath, mnWidth, mfDensity, subItemGroupData,
						mTemplateData.strTemplateID,
						nCount, mbNotAddible, mbNotTextParentRect, mnImageAddCnt, mnTextEditCnt, mbLandscape);
				addTextPref.setKey("add_text_" + nCount);
				mCategoryTopTriangleText.addPreference(addTextPref);
				marAddTextPref.add(addTextPref);

				// Typing in the text editor marks the object changed, so returnData sends it back.
				Text10ExAddPreference.CallBackTextChanged cb = new Text10ExAddPreference.CallBackTextChanged() {
					@Override
					public void onTextChanged() {
						mOptionChange = true;
					}
				};

				addTextPref.setCallBackTextChanged(cb);

				SgPreferenceCategoryErmpty sgPreferenceCategoryErmpty = new SgPreferenceCategoryErmpty(this, mbLandscape, mnHeight, (mnTextEditCnt == 1) ? (true) : (false));
				root.addPreference(sgPreferenceCategoryErmpty);
			}

		}
		else if ( mTemplateTextItemData != null ) {

			TemplateTextItemData templateTextItemData = mTemplateTextItemData;

			mCategoryTopTriangleText = new SgPreferenceCategorySideBar(this,
					getString(R.string.text), mnWidth, true, false, false, mbLandscape, mfDensity, nCount, 0, false);
			root.addPreference(mCategoryTopTriangleText);
			
			// For a text item, 1 is passed as the text slot count and no template id is given.
			Text10ExAddPreference addTextPref = new Text10ExAddPreference(this, msdCardPath, mnWidth, mfDensity, templateTextItemData,
																					nCount, mbNotAddible, mbNotTextParentRect, mnImageAddCnt, 1, mbLandscape);
			addTextPref.setKey("add_text_" + nCount);
			mCategoryTopTriangleText.addPreference(addTextPref);
			marAddTextPref.add(addTextPref);
						
			Text10ExAddPreference.CallBackTextChanged cb = new Text10ExAddPreference.CallBackTextChanged() {
				@Override
				public void onTextChanged() {
					mOptionChange = true;
				}
			};

			addTextPref.setCallBackTextChanged(cb);
			
			SgPreferenceCategoryErmpty sgPreferenceCategoryErmpty = new SgPreferenceCategoryErmpty(this, mbLandscape, mnHeight, (mnTextEditCnt == 1) ? (true) : (false));
			root.addPreference(sgPreferenceCategoryErmpty);
		}
		else if ( mTemplateImageItemData != null ) {
			mCategoryTopTriangleImage = new SgPreferenceCategorySideBar(this, getString(R.string.image), mnWidth,
					true, false, true, mbLandscape, mfDensity, nCount, 0, false);
			root.addPreference(mCategoryTopTriangleImage);

			Image10ExAddPreference addImagePref = new Image10ExAddPreference(this, msdCardPath, mnWidth, mfDensity, mTemplateImageItemData, mTemplateData.strTemplateID, nCount, 
					mbNotAddible, mbNotTextParentRect, mnImageAddCnt, mnTextEditCnt, mbLandscape);

			addImagePref.setKey("add_image_" + nCount);
			mCategoryTopTriangleImage.addPreference(addImagePref);
			marAddImagePref.add(addImagePref);			
		}

		return root;
	}

	/**
	 * Appends a new page cloned from the last group, makes it current, shows the buttons again,
	 * then refreshes the editors and the highlight. Example: groups 0 to 3 become 0 to 4, group 4
	 * is edited, and button 3 is highlighted.
	 */
	private void numberPlus() {

		if ( mTemplateImageExData == null || mTemplateImageExData.arSubItemGroupData.size() == 0 ) {
			return;
		}

		//와이어 페이지에서 페이지 추가를 하지 못하게 함
		if (SlideTagManager.getInstance().mbGroupWireEdit && mTemplateImageExData.arSubItemGroupData.size() >= 3) {
			return;
		}

		mOptionChange = true;
		// The new group gets a copy of every non-null image and text entry of the last group, made
		// through their copy constructors; null entries are dropped.
		SubItemGroupData subItemGroupData = mTemplateImageExData.arSubItemGroupData.get(mTemplateImageExData.arSubItemGroupData.size() - 1);
		if ( subItemGroupData != null ) {
			SubItemGroupData subItemGroupDataNew = new SubItemGroupData();
			mTemplateImageExData.arSubItemGroupData.add(subItemGroupDataNew);

			for ( int j = 0; j < subItemGroupData.arSubItemImageData.size(); j++ ) {
				SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(j);
				if ( subItemImageData != null ) {
					SubItemImageData subItemImageDataNew = new SubItemImageData(subItemImageData);
					subItemGroupDataNew.arSubItemImageData.add(subItemImageDataNew);
				}
			}

			for ( int j = 0; j < subItemGroupData.arSubItemTextData.size(); j++ ) {
				SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(j);
				if ( subItemTextData != null ) {
					SubItemTextData subItemTextDataNew = new SubItemTextData(subItemTextData);
					subItemGroupDataNew.arSubItemTextData.add(subItemTextDataNew);
				}
			}
		}

		int i = 0;
		int nGroupCnt = 0;
		nGroupCnt = mTemplateImageExData.arSubItemGroupData.size();
			
		mnEditingGroupIdx = nGroupCnt - 1;
		// Buttons are rebuilt only while the new index fits within the ten slots.
		if ( mnEditingGroupIdx <= MAX_EDIT_CNT ) {
			//버튼표시/비표시
			topBtnUI();
		}

		// Refresh failures are logged and ignored, so the button state below is still updated.
		try {
			imageRefresh(mnEditingGroupIdx);
			textRefresh(mnEditingGroupIdx);
		}
		catch ( Exception e ) {
			DebugLog.elog("numberPlus() " + e.toString());
		}

		btnLocation(mnEditingGroupIdx);
		nGroupCnt = mnEditingGroupIdx - 1;
		// Uses addible-mode drawables directly, because numberPlus is reached only when pages can
		// be added.
		for (i = 0; i < MAX_EDIT_CNT; i++) {
			if (i == nGroupCnt) {
				marTopPageBtn[i].setBackgroundResource(idtopBtnSel[i]);
			} else {
				marTopPageBtn[i].setBackgroundResource(idtopBtn[i]);
			}
		}

		if ( mCategoryTopTriangleImage != null ) {
			mCategoryTopTriangleImage.refreshLayout(nGroupCnt);
		}
		else {
			mCategoryTopTriangleText.refreshLayout(nGroupCnt);
		}
	}

	/**
	 * Maps page button ids to 1-based page numbers, so top_btn_1 gives 1. Any other id is returned
	 * unchanged.
	 */
	private int getPageIndex(int nId) {

		int nPageIndx = nId;

		switch(nId) {
		case R.id.top_btn_1: // 첫번째 넘버
			nPageIndx = 1;
			break;
		case R.id.top_btn_2: // 2번째 넘버
			nPageIndx = 2;
			break;
		case R.id.top_btn_3: // 3번째 넘버
			nPageIndx = 3;
			break;
		case R.id.top_btn_4: // 4번째 넘버
			nPageIndx = 4;
			break;
		case R.id.top_btn_5: // 5번째 넘버
			nPageIndx = 5;
			break;
		case R.id.top_btn_6: // 6번째 넘버
			nPageIndx = 6;
			break;
		case R.id.top_btn_7: // 7번째 넘버
			nPageIndx = 7;
			break;
		case R.id.top_btn_8: // 8번째 넘버
			nPageIndx = 8;
			break;
		case R.id.top_btn_9: // 9번째 넘버
			nPageIndx = 9;
			break;
		case R.id.top_btn_10: // 10번째 넘버
			nPageIndx = 10;
			break;
		}

		return nPageIndx;
	}

	/**
	 * Takes a 1-based page number. In addible mode that number is the group index; in fixed mode
	 * the group is one less. The button index passed to the header and to selectBtn is the page
	 * minus one in both modes. Example: addible page 3 edits group 3 and highlights button 2;
	 * fixed page 3 edits group 2 and also highlights button 2. Does nothing without an image-ex
	 * item.
	 */
	private void pageChange(int nPageIndx) {

		if ( mTemplateImageExData != null ) {
			btnLocation(nPageIndx);
			mnEditingGroupIdx = nPageIndx;

			if ( mbNotAddible ) {
				mnEditingGroupIdx--;
			}

			try {
				//refresh
				imageRefresh(mnEditingGroupIdx);
				textRefresh(mnEditingGroupIdx);
			}
			catch ( Exception e ) {
				DebugLog.elog("pageChange() " + e.toString());
			}

			int nGroupIdx = mnEditingGroupIdx;
			if ( !mbNotAddible ) {
				nGroupIdx--;
			}

			if ( mCategoryTopTriangleImage != null ) {
				mCategoryTopTriangleImage.refreshLayout(nGroupIdx);
			}
			else {
				mCategoryTopTriangleText.refreshLayout(nGroupIdx);
			}

			selectBtn(nGroupIdx);
		}
	}

	/**
	 * Acts only in portrait with an image-ex item and more than five buttons, counted as the group
	 * count in both modes; in addible mode that count includes the plus slot. When nPageIndx is at
	 * most 5, buttons 0 to 4 go to the lower row and 5 to 9 to the upper row; above 5 the order is
	 * reversed. Otherwise positions stay as topBtnArray set them.
	 */
	public void btnLocation(int nPageIndx) {

		int deviceW = mnWidth;

		int nBtnWidth = getCurrentVlaue(112, deviceW);
		int nMidMgn = getCurrentVlaue(28, deviceW);
		int nBtnMgnM = (int) (nBtnWidth * 0.08035714f); 				//nBtnSpace*2/x  -> 9/112
		int nBtnHeight = (int) (nBtnWidth * 1); 						//nBtnWidth*x -> nBtnWidth*112/112

		int nFirstMgnL = 0;
		int nBtnMgnT = 0;
		if( mbLandscape) {
			nFirstMgnL = getCurrentVlaue(62, deviceW);
			mnNumberBar  = (int) (nBtnWidth * 1.5357143f);
			nBtnMgnT = (int) (nBtnWidth * 0.3482143f); 					//nBtnWidth*x -> nBtnWidth*39/112
		} else {
			nFirstMgnL = getCurrentVlaue(41,deviceW);
			mnNumberBar  = (int) (nBtnWidth * 2.544643f);
			nBtnMgnT = (int) (nBtnWidth * 0.23214285f); 				//nBtnWidth*x -> nBtnWidth*26/112
		}

		if ( mTemplateImageExData != null ) {

			int nBtnCnt = 0;
			if ( mbNotAddible ) {
				nBtnCnt = mTemplateImageExData.arSubItemGroupData.size();
			}
			else {
				nBtnCnt = mTemplateImageExData.arSubItemGroupData.size() - 1;
			}

			if ( !mbNotAddible ) {
				nBtnCnt++;
			}

			if( !mbLandscape && nBtnCnt > 5 ) {
				for (int i = 0; i < MAX_EDIT_CNT; i++) {
					FrameLayout fLayout = (FrameLayout) findViewById(idtopBtnBg[i]);
					FrameLayout.LayoutParams  floPrms = (android.widget.FrameLayout.LayoutParams) fLayout.getLayoutParams();
					floPrms.width = nBtnWidth;
					floPrms.height = floPrms.width;
					fLayout.setLayoutParams(floPrms);

					if (nPageIndx <= 5) {
						if (i < 5) {
							FrameLayout fLayout2 = (FrameLayout) findViewById(idtopBtnPd[i]);
							fLayout2.setPadding(((nBtnWidth+nMidMgn)*i)+nFirstMgnL, nBtnMgnT+nBtnHeight+nBtnMgnM, 0, 0);
						} else {
							FrameLayout fLayout2 = (FrameLayout) findViewById(idtopBtnPd[(i-5)+5]);
							fLayout2.setPadding(((nBtnWidth+nMidMgn)*(i-5))+nFirstMgnL, nBtnMgnT, 0, 0);
						}
					} else if (nPageIndx > 5) {
						if (i < 5) {
							FrameLayout fLayout2 = (FrameLayout) findViewById(idtopBtnPd[i]);
							fLayout2.setPadding(((nBtnWidth+nMidMgn)*i)+nFirstMgnL, nBtnMgnT, 0, 0);
						} else {
							FrameLayout fLayout2 = (FrameLayout) findViewById(idtopBtnPd[(i-5)+5]);
							fLayout2.setPadding(((nBtnWidth+nMidMgn)*(i-5))+nFirstMgnL, nBtnMgnT+nBtnHeight+nBtnMgnM, 0, 0);
						}
					}
				}
			}
		}
	}

	/**
	 * Highlights the button at 0-based pageNum and resets the other nine, choosing drawables by
	 * mode. A value outside 0 to 9 leaves every button unhighlighted.
	 */
	public void selectBtn(int pageNum){

		for (int i = 0; i < MAX_EDIT_CNT; i++) {

			if ( i == pageNum ) {
				marTopPageBtn[i].setBackgroundResource((mbNotAddible) ? (idListNumberS[i]) : (idtopBtnSel[i]));
			}
			else {
				marTopPageBtn[i].setBackgroundResource((mbNotAddible) ? (idListNumberN[i]) : (idtopBtn[i]));
			}
		}
	}

	/**
	 * Handles the result the same way as back: returnData, then finish with the reverse slide
	 * transition chosen by orientation.
	 */
	public void finishAnim(){
		returnData();
		finish();
		overridePendingTransition(R.anim.lefe_silde_in, (mbLandscape) ? (R.anim.right_slide_out) : (R.anim.bottom_sile_out));
	}

	/**
	 * Click dispatch: fixed buttons are matched by id, and ids generated by the editors are
	 * decoded in the default branch.
	 */
	public void mOnClick(View v) {
		int nId = v.getId();

		switch (nId) {
			case R.id.btn_back: // 백버튼
				finishAnim();
			break;

			case R.id.top_btn_1: // 첫번째 넘버
			case R.id.top_btn_2: // 2번째 넘버
			case R.id.top_btn_3: // 3번째 넘버
			case R.id.top_btn_4: // 4번째 넘버
			case R.id.top_btn_5: // 5번째 넘버
			case R.id.top_btn_6: // 6번째 넘버
			case R.id.top_btn_7: // 7번째 넘버
			case R.id.top_btn_8: // 8번째 넘버
			case R.id.top_btn_9: // 9번째 넘버
			case R.id.top_btn_10: // 10번째 넘버
				pageChange(getPageIndex(nId));
				break;

			case R.id.top_btn_puls1: // 첫번째 넘버
			case R.id.top_btn_puls2: // 2번째 넘버
			case R.id.top_btn_puls3: // 3번째 넘버
			case R.id.top_btn_puls4: // 4번째 넘버
			case R.id.top_btn_puls5: // 5번째 넘버
			case R.id.top_btn_puls6: // 6번째 넘버
			case R.id.top_btn_puls7: // 7번째 넘버
			case R.id.top_btn_puls8: // 8번째 넘버
			case R.id.top_btn_puls9: // 9번째 넘버
			case R.id.top_btn_puls10: // 넘버 추가 버튼
				// Every plus button adds a page at the end, whichever slot was tapped. Ignored in
				// fixed mode.
				if ( !mbNotAddible ) {
					numberPlus();
				}
			break;

			case R.id.top_btn_lock:
				onObjectLockClicked();
			break;

			case R.id.top_btn_del: // 페이지 삭제 버튼
				if ( mTemplateImageExData != null ) {
					// More than two groups means at least two pages in addible mode, so one page
					// always remains after a delete.
					if (mTemplateImageExData.arSubItemGroupData.size() > 2) {
						popDelPage();
					}
				}
			break;

			default:
			{
				// Generated ids carry all bits of 0x7fff0000, and any other unknown id is ignored.
				// Bits 0 to 3 select the action and bits 4 to 7 the slot. Example: 0x7fff0021 is
				// action 1 (pick image) for slot 2.
				if ((nId & 0x7fff0000) != 0x7fff0000) {
					return;
				}

				int type = nId&0x000f;

				int nGroupIdx = mnEditingGroupIdx;

				// The slot bits update the image index for action 1 and the text index for every
				// other action.
				if ( type == 1 ) {
					mnEditingImageIdx = (nId&0x00f0)>>4;
				}
				else {
					mnEditingTitleIdx = (nId&0x00f0)>>4;
				}

				if ( type == 1 ) {
					// The image picker receives the whole object plus the group and slot.
					// onActivityResult reads ImageIdx and SubImageIdx back from its result instead
					// of using the current fields.
					Intent intent = new Intent(getBaseContext(), ProfAddImageActivity2.class);
					intent.putExtra("ImageExEdit", mTemplateImageExData);
					intent.putExtra("ImageEdit", mTemplateImageItemData);
					intent.putExtra("ImageIdx", nGroupIdx);
					intent.putExtra("SubImageIdx", mnEditingImageIdx);
					intent.putExtra("NotAddible", mbNotAddible);
					intent.putExtra("ImageTemplate", mTemplateData);
					if ( mTemplateImageExData != null )
						intent.putExtra("IsBG", mTemplateImageExData.nIsBackGround);
					else if ( mTemplateImageItemData != null )
						intent.putExtra("IsBG", mTemplateImageItemData.nIsBackGround);
					if ( mTemplateImageExData != null )
						intent.putExtra("IsFullImage", mTemplateImageExData.nFullImage);
					else if ( mTemplateImageItemData != null )
						intent.putExtra("IsFullImage", mTemplateImageItemData.nFullImage);
					startActivityForResult(intent, ADD_IMAGE);

					overridePendingTransition((mbLandscape) ? (R.anim.right_slide_in) : (R.anim.bottom_silde_in), R.anim.lefe_slide_out);
				}
				else if ( type == 8 ) {
					// Action 8 opens font settings for the current text slot, with SettingMode 1.
					Intent intent = new Intent(getBaseContext(), SetTextExPropertyActivity2.class);
					intent.putExtra("ImageExEdit", mTemplateImageExData);
					intent.putExtra("ImageExEditDft", mTemplateImageExDataDft);
					intent.putExtra("TextEdit", mTemplateTextItemData);
					intent.putExtra("TextEditDft", mTemplateTextItemDataDft);
					intent.putExtra("SettingMode", 1);
					intent.putExtra("EditingGroupIdx", nGroupIdx);
					intent.putExtra("EditingTitleIdx", mnEditingTitleIdx);
					intent.putExtra("NotAddible", mbNotAddible);
					startActivityForResult(intent, FONT_SETTINGS);

					overridePendingTransition((mbLandscape) ? (R.anim.right_slide_in) : (R.anim.bottom_silde_in), R.anim.lefe_slide_out);
				}
				else if ( type == 6 ) {
					// Action 6 opens effect settings, with SettingMode 2, only when there is more
					// than one group. An image item counts as 2, so it always passes.
					int nCount = 0;
					if ( mTemplateImageExData != null ) {
						nCount = mTemplateImageExData.arSubItemGroupData.size();
					}
					else if ( mTemplateImageItemData != null ) {
						nCount = 2;
					}

					if ( nCount > 1 ) {
						Intent intent = new Intent(getBaseContext(), SetTextExPropertyActivity2.class);
						intent.putExtra("ImageExEdit", mTemplateImageExData);
						intent.putExtra("ImageExEditDft", mTemplateImageExDataDft);
						intent.putExtra("ImageItemEdit", mTemplateImageItemData);
						intent.putExtra("ImageItemEditDft", mTemplateImageItemDataDft);
						intent.putExtra("SettingMode", 2);
						startActivityForResult(intent, EFFECT_SETTINGS);

						overridePendingTransition((mbLandscape) ? (R.anim.right_slide_in) : (R.anim.bottom_silde_in), R.anim.lefe_slide_out);
					}
				}
				else if ( type == 4 ) {
					if ( mTemplateImageExData == null && mTemplateImageItemData == null ) {
						return;
					}

					// Action 4 clears the image in the encoded slot after confirmation.
					int nImgIdx = (nId&0x00f0)>>4;
					popDelImage(nImgIdx);
				}
				else if ( type == 3 ) {
					// Action 3 clears the current text slot, but only when it holds text. The
					// editor is first rebound to the current group, so the clear applies to that
					// group's data.
					if ( marAddTextPref.size() >= 0 ) {

						Text10ExAddPreference text10ExAddPreference = null;
						if ( marAddTextPref.size() > 0 ) {
							text10ExAddPreference = marAddTextPref.get(0);
						}

						if ( text10ExAddPreference != null ) {

							mOptionChange = true;

							if ( mTemplateImageExData != null ) {
								SubItemGroupData subItemGroupData = mTemplateImageExData.arSubItemGroupData.get(nGroupIdx);
								text10ExAddPreference.setSubItemGroupData(subItemGroupData);

								SubItemTextData subItemTextData	= subItemGroupData.arSubItemTextData.get(mnEditingTitleIdx);
								String string = subItemTextData.strText;

								if ( string == null || string.length() <= 0 ) {
									return;
								}

								text10ExAddPreference.onClearButton(mnEditingTitleIdx);
								text10ExAddPreference.repositionTextEditUI(true);
							}
							else if ( mTemplateTextItemData != null ) {
								
								String string = mTemplateTextItemData.strText;
								
								if ( string == null || string.length() <= 0 ) {
									return;
								}

								text10ExAddPreference.onClearButton(mnEditingTitleIdx);
								text10ExAddPreference.repositionTextEditUI(true);
							}
						}
					}
				}
				else if ( type == 0 ) {
					// Action 0 asks whether to copy the current group's text style to all groups.
					if (mTemplateImageExData == null) {
						return;
					}

					popApplyStyle();
				}
			}
			break;
		}
	}

	/**
	 * Handles only the preference keyed detailed_settings; other clicks return false. With fewer
	 * than two groups, the click is consumed and nothing else happens. Otherwise
	 * SetTextExPropertyActivity opens in effect mode (2) when text is confined to the parent rect,
	 * or in detailed mode (0) otherwise.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean bRet = false;

		if ( preference.getKey().equals("detailed_settings") ) {
			int nCount 	= 0;
			if ( mTemplateImageExData != null ) {
				nCount = mTemplateImageExData.arSubItemGroupData.size();
			}

			//상세설정시, 카운트 처리
			if ( nCount <= 1 ) {
				bRet = true;
			}
			else {
				Intent intent = new Intent(getBaseContext(), SetTextExPropertyActivity.class);
				intent.putExtra("ImageExEdit", mTemplateImageExData);
				intent.putExtra("ImageExEditDft", mTemplateImageExDataDft);
				if(mbNotTextParentRect) {
					intent.putExtra("SettingMode", 2);
					startActivityForResult(intent, EFFECT_SETTINGS);
					overridePendingTransition((mbLandscape) ? (R.anim.right_slide_in) : (R.anim.bottom_silde_in), R.anim.lefe_slide_out);
				} else {
					intent.putExtra("SettingMode", 0);
					startActivityForResult(intent, DETAILED_SETTINGS);
					overridePendingTransition((mbLandscape) ? (R.anim.right_slide_in) : (R.anim.bottom_silde_in), R.anim.lefe_slide_out);
				}
				bRet = true;
			}
		}
		return bRet;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Pushes one group's data into the single image editor, once for each slot from 0 to
	 * mnImageAddCnt-1. An index at or past the group count is ignored. For an image item the whole
	 * item is applied and nGroupIdx is not used.
	 */
	public void imageRefresh(int nGroupIdx) {

		if ( mTemplateImageExData != null ) {
			if ( mnImageAddCnt != 0 ) {
				if ( nGroupIdx < mTemplateImageExData.arSubItemGroupData.size() ) {
					SubItemGroupData subItemGroupData  = mTemplateImageExData.arSubItemGroupData.get(nGroupIdx);
					if ( subItemGroupData != null ) {
						Image10ExAddPreference image10ExAddPreference = marAddImagePref.get(0);
						if ( image10ExAddPreference != null ) {
							for ( int i = 0; i < mnImageAddCnt; i++ ) {
								image10ExAddPreference.applyNewData(subItemGroupData, i);
							}
						}
					}
				}
			}
		}
		else if ( mTemplateImageItemData != null ) {
			TemplateImageItemData templateImageItemData = mTemplateImageItemData;

			Image10ExAddPreference image10ExAddPreference = marAddImagePref.get(0);
			if ( image10ExAddPreference != null ) {
				image10ExAddPreference.applyNewData(templateImageItemData);
			}
		}
	}

	/**
	 * Rebinds the text editor to the group, repositions its fields, then redraws each of the
	 * mnTextEditCnt slots. Only image-ex items are handled, and an out-of-range index does
	 * nothing.
	 */
	public void textRefresh(int nGroupIdx) {

		if ( mnTextEditCnt != 0 ) {
			if ( mTemplateImageExData != null ) {
				if ( nGroupIdx < mTemplateImageExData.arSubItemGroupData.size() ) {
					SubItemGroupData subItemGroupData  = mTemplateImageExData.arSubItemGroupData.get(nGroupIdx);
																								
					if ( subItemGroupData != null ) {									
						Text10ExAddPreference textExAddPreference = null;
						if ( marAddTextPref.size() > 0 ) {
							textExAddPreference = marAddTextPref.get(0);
						}

						if ( textExAddPreference != null ) {
							textExAddPreference.setSubItemGroupData(subItemGroupData);
							textExAddPreference.repositionTextEditUI(true);
							for ( int i = 0; i < mnTextEditCnt; i++ ) {
								textExAddPreference.updateTextEditUI(i);
							}
						}
					}
				}
			}
		}
	}

	//모든 텍스트에 스타일 적용 구현
	public void popApplyStyle() {
		// Shows a confirmation dialog. On OK, the current group's text font properties are copied,
		// position by position, onto the text entries of every group, the current group included,
		// and the object is broadcast.
		String title = getString(R.string.apply_style);		

		LinearLayout loTitle 	= (LinearLayout) View.inflate(this, R.layout.popup_title, 		null);
		TextView tvTitle 		= (TextView) loTitle.findViewById(R.id.popup_title);

		if (tvTitle != null) {
			tvTitle.setText(title);
		}

		LinearLayout loBody 	= (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText 		= (TextView) loBody.findViewById(R.id.popup_title);

		if (tvText != null) {
			String msg = getString(R.string.apply_style_to_all);			
			tvText.setText(msg);
		}

		new AlertDialog.Builder(this)
		.setCustomTitle(loTitle)
		.setView(loBody)
		.setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				if ( mTemplateImageExData != null ) {
					// Entry k of each group takes its style from entry k of the current group; a
					// null entry on either side is skipped.
					if (mTemplateImageExData.arSubItemGroupData.size() > mnEditingGroupIdx) {
						mOptionChange = true;
						SubItemGroupData subItemGroupDataSrc  = mTemplateImageExData.arSubItemGroupData.get(mnEditingGroupIdx);
						for (int j = 0; j < mTemplateImageExData.arSubItemGroupData.size(); j++) {
							SubItemGroupData subItemGroupData = mTemplateImageExData.arSubItemGroupData.get(j);
							if (subItemGroupData != null) {
								for ( int k = 0; k < subItemGroupData.arSubItemTextData.size(); k++ ) {
									SubItemTextData subItemTextData 	= subItemGroupData.arSubItemTextData.get(k);
									SubItemTextData subItemTextDataSrc = subItemGroupDataSrc.arSubItemTextData.get(k);
									if (subItemTextData != null && subItemTextDataSrc != null)
										subItemTextData.copyFontProperty(subItemTextDataSrc);
								}
							}
						}
					}
				}

				Intent intent = new Intent();
				intent.putExtra("textstyle", mTemplateImageExData);
				intent.setAction("apply_text_style");
				SetImageExPropertyActivity2.this.sendBroadcast(intent);
				
				return;
			}
		})
		.setNegativeButton(getResources().getString(R.string.popup_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.show(); 
	}
	
	/**
	 * Confirms, then empties one image slot. For an image-ex item, the entry in the current group
	 * stays in place but loses its source URL and background color, so the slot count does not
	 * change; the text editor is rebound to that group and the images refreshed. For an image
	 * item, every source URL is removed back to front and the color cleared.
	 */
	public void popDelImage(final int imgIdx) {
		String title = getString(R.string.delete);

		LinearLayout loTitle 	= (LinearLayout) View.inflate(this, R.layout.popup_title, 		null);
		TextView tvTitle 		= (TextView) loTitle.findViewById(R.id.popup_title);

		if (tvTitle != null) {
			tvTitle.setText(title);
		}

		LinearLayout loBody 	= (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText 		= (TextView) loBody.findViewById(R.id.popup_title);

		if (tvText != null) {
			String msg = String.format(getString(R.string.popup_imatxt_del), getString(R.string.image));
			tvText.setText(msg);
		}

		new AlertDialog.Builder(this)
		.setCustomTitle(loTitle)
		.setView(loBody)
		.setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				if ( mTemplateImageExData != null ) {
					if (mTemplateImageExData.arSubItemGroupData.size() > 0) {
						int nGroupIdx = mnEditingGroupIdx;
						mOptionChange = true;
						if (mTemplateImageExData.arSubItemGroupData != null) {
							SubItemGroupData arSubItemGroupDataget  = mTemplateImageExData.arSubItemGroupData.get(nGroupIdx);

							Text10ExAddPreference textExAddPreference = null;
							if ( marAddTextPref.size() > 0 ) {
								textExAddPreference = marAddTextPref.get(0);
							}

							if ( textExAddPreference != null ) {
								textExAddPreference.setSubItemGroupData(arSubItemGroupDataget);
							}

							if ( arSubItemGroupDataget != null ) {
								SubItemImageData arSubItemImageData = arSubItemGroupDataget.arSubItemImageData.get(imgIdx);
								arSubItemImageData.strSrcUrl = null;
								arSubItemImageData.strBGColor  = null;
							}
						}

						imageRefresh(nGroupIdx);
					}
				}

				if ( mTemplateImageItemData != null ) {
					mOptionChange = true;
					if ( mTemplateImageItemData.listSrcUrl != null ) {
						for ( int i = mTemplateImageItemData.listSrcUrl.size() - 1; i >= 0; i-- ) {
							mTemplateImageItemData.listSrcUrl.remove(i);
						}
					}

					if ( mTemplateImageItemData.strBGColor != null ) {
						mTemplateImageItemData.strBGColor = null;
					}

					imageRefresh(0);
				}

				return;
			}
		})
		.setNegativeButton(getResources().getString(R.string.popup_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		})
		.show();
	}

	/**
	 * Confirms, then removes the current group and moves to a neighbour. Removing group 0 moves to
	 * group 1, and removing the last group moves to the new last one. Otherwise the index now
	 * points at the group that used to follow. Example: groups 0 to 3, deleting 3 leaves 0 to 2,
	 * edits group 2 and highlights button 1.
	 */
	public void popDelPage() {
		String title = getString(R.string.delete);

		LinearLayout loTitle 	= (LinearLayout) View.inflate(this, R.layout.popup_title, 		null);
		TextView tvTitle 		= (TextView) loTitle.findViewById(R.id.popup_title);

		if (tvTitle != null) {
			tvTitle.setText(title);
		}

		LinearLayout loBody 	= (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText 		= (TextView) loBody.findViewById(R.id.popup_title);

		if (tvText != null) {
			String msg = String.format(getString(R.string.popup_imatxt_del), getString(R.string.image_text));
			tvText.setText(msg);
		}

		new AlertDialog.Builder(this)
		.setCustomTitle(loTitle)
		.setView(loBody)
		.setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				mOptionChange = true;

				//실제 페이지 삭제
				int nGroupIdx = mnEditingGroupIdx;

				SubItemGroupData subItemGroupData = mTemplateImageExData.arSubItemGroupData.get(nGroupIdx);
				if ( subItemGroupData != null ) {
					subItemGroupData.arSubItemImageData.clear();
					subItemGroupData.arSubItemTextData.clear();
				}

				mTemplateImageExData.arSubItemGroupData.remove(nGroupIdx);
				if ( nGroupIdx == 0 ) {
					nGroupIdx = 1;
				}
				else if ( nGroupIdx >= mTemplateImageExData.arSubItemGroupData.size() ) {
					nGroupIdx -= 1;
				}

				mnEditingGroupIdx = nGroupIdx;

				//버튼표시/비표시
				topBtnUI();

				try {
					//refresh
					imageRefresh(nGroupIdx);
					textRefresh(nGroupIdx);
				}
				catch ( Exception e ) {
					DebugLog.elog("popDelPage() " + e.toString());
				}

				btnLocation(nGroupIdx);
				// Converts back to a 0-based button index with addible-mode drawables, since page
				// deletion is offered only in that mode.
				nGroupIdx -= 1;
				for (int i = 0; i < MAX_EDIT_CNT; i++) {
					if (i == nGroupIdx) {
						marTopPageBtn[i].setBackgroundResource(idtopBtnSel[i]);
					} else {
						marTopPageBtn[i].setBackgroundResource(idtopBtn[i]);
					}
				}

				if ( mCategoryTopTriangleImage != null ) {
					mCategoryTopTriangleImage.refreshLayout(nGroupIdx);
				}
				else {
					mCategoryTopTriangleText.refreshLayout(nGroupIdx);
				}

				return;
			}
		})
		.setNegativeButton(getResources().getString(R.string.popup_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		})
		.show();
	}

	/**
	 * Type 7 formats a millisecond duration with a 5 s minimum: whole seconds below a minute,
	 * otherwise whole minutes, truncated. Example: 3000 gives 5 sec and 90000 gives 1 min. Any
	 * other type gives an empty string.
	 */
	protected String getValueString(int value, int type) {

		String strVal = "";

		switch (type) {
		case 7:
			if (value < 5000) {
				value = 5000;
			}
			value = value/1000;
			if (value < 60) {
				strVal = Integer.toString(value) + " " + getString(R.string.sec);
			} else {
				strVal = Integer.toString(value / 60) + " " + getString(R.string.min);
			}
			break;

		default:
			break;
		}

		return strVal;
	}

	/**
	 * In addible mode, replaces the target group's text entries with copies of group 0's entries,
	 * turning null entries into blank ones. When group 0 has none, two blank entries are made
	 * instead: inset 20 px on each side of the item, aligned bottom-right, size 20, white, with a
	 * Korean or English font chosen by locale. For a 400 by 300 item, each is 360 by 260 at (20,
	 * 20).
	 */
	protected void makeDefaultSubItemTextData(TemplateImageExItemData templateImageExItemData, int nGroupIdx) {

		if ( templateImageExItemData == null ) {
			return;
		}

		if ( mbNotAddible ) {
			SubItemTextData subItemTextData = new SubItemTextData();
			subItemTextData.nX = 20;
			subItemTextData.nY = 20;
			subItemTextData.nWidth = templateImageExItemData.nWidth - 40;
			subItemTextData.nHeight = templateImageExItemData.nHeight - 40;
			subItemTextData.strAlign = "center";
			subItemTextData.strBGColor = "#00000000";
			subItemTextData.strText = "";
			if(mLocale.equals("kor"))
				subItemTextData.strFontType = "font_kor_04.ttf";
			else
				subItemTextData.strFontType = "font_eng_07.ttf";
			subItemTextData.nFontSize = 50;
			subItemTextData.strFontColor = "#ffffffff";
		}
		else {
			SubItemGroupData subItemGroupDataBase  = templateImageExItemData.arSubItemGroupData.get(0);
			SubItemGroupData subItemGroupData 	   = templateImageExItemData.arSubItemGroupData.get(nGroupIdx);

			if ( subItemGroupDataBase == null || subItemGroupData == null ) {
				return;
			}

			// The list is cleared before the base is read, so for nGroupIdx 0 the base is already
			// empty and the two default entries are created.
			subItemGroupData.arSubItemTextData.clear();

			if (subItemGroupDataBase.arSubItemTextData.size() == 0) {
				for (int i = 0; i < 2; i++) {
					SubItemTextData subItemTextData = new SubItemTextData();
					subItemTextData.nX = 20;
					subItemTextData.nY = 20;
					subItemTextData.nWidth = templateImageExItemData.nWidth - 40;
					subItemTextData.nHeight = templateImageExItemData.nHeight - 40;
					subItemTextData.strAlign = "bottom|right";
					subItemTextData.strBGColor = "#00000000";
					subItemTextData.strText = "";
					if(mLocale.equals("kor"))
						subItemTextData.strFontType = "font_kor_04.ttf";
					else
						subItemTextData.strFontType = "font_eng_07.ttf";
					subItemTextData.nFontSize = 20;
					subItemTextData.strFontColor = "#ffffffff";

					subItemGroupData.arSubItemTextData.add(subItemTextData);
				}
			}
			else {
				for ( int i = 0; i < subItemGroupDataBase.arSubItemTextData.size(); i++ ) {
					SubItemTextData subItemTextData = subItemGroupDataBase.arSubItemTextData.get(i);
					if (subItemTextData == null) {
						subItemGroupData.arSubItemTextData.add(new SubItemTextData());
					} else {
						subItemGroupData.arSubItemTextData.add(new SubItemTextData(subItemTextData));
					}
				}
			}
		}
	}


	/**
	 * Only RESULT_OK results are used, and every one of them marks the object changed. Returned
	 * objects replace the fields, so the editors are then given groups taken from the new object.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			mOptionChange = true;

			switch (requestCode) {
			case ADD_IMAGE:
				if (mTemplateImageExData != null) {
					// Only the kind being edited is replaced. If neither field is non-null
					// afterwards, the method stops.
					mTemplateImageExData = (TemplateImageExItemData)data.getExtras().getParcelable("ReturnImageExObject");
				}

				if ( mTemplateImageItemData != null ) {
					mTemplateImageItemData = (TemplateImageItemData) data.getExtras().getParcelable("ReturnImageObject");
				}

				if ( mTemplateImageExData == null && mTemplateImageItemData == null ) {
					break;
				}

				// Group and slot come from the picker's result, not from the current fields.
				int nGroupIdx 	= data.getIntExtra("ImageIdx", 0);;
				int nSubImageIdx 	= data.getIntExtra("SubImageIdx", 0);

				if ( mTemplateImageExData != null ) {
					if (mTemplateImageExData.arSubItemGroupData.size() > nGroupIdx) {

						SubItemGroupData subItemGroupData = mTemplateImageExData.arSubItemGroupData.get(nGroupIdx);
						if ( subItemGroupData != null ) {
							Image10ExAddPreference image10ExAddPreference = marAddImagePref.get(0);

							Text10ExAddPreference textExAddPreference = null;
							if ( marAddTextPref.size() > 0 ) {
								textExAddPreference = marAddTextPref.get(0);
							}

							if ( textExAddPreference != null ) {
								textExAddPreference.setSubItemGroupData(subItemGroupData);
							}

							if ( image10ExAddPreference != null ) {
								image10ExAddPreference.applyNewData(subItemGroupData, nSubImageIdx);
							}
						}
					}
				}
				else if ( mTemplateImageItemData != null ) {
					TemplateImageItemData templateImageItemData = mTemplateImageItemData;
					Image10ExAddPreference image10ExAddPreference = marAddImagePref.get(0);
					if ( image10ExAddPreference != null ) {
						image10ExAddPreference.applyNewData(templateImageItemData);
					}
				}
				break;

			case CHANGE_TEXT:
			case FONT_SETTINGS:
				// FONT_SETTINGS replaces the object first. CHANGE_TEXT keeps the current object
				// and only writes ReturnData into the slot.
				if ( requestCode == FONT_SETTINGS && mTemplateImageExData != null ) {
					mTemplateImageExData = (TemplateImageExItemData)data.getExtras().getParcelable("ReturnImageExObject");
				}
				else if ( requestCode == FONT_SETTINGS && mTemplateTextItemData != null ) {
					mTemplateTextItemData = (TemplateTextItemData)data.getExtras().getParcelable("ReturnTextObject");
				}

				if ( mTemplateImageExData != null && mTemplateImageExData.arSubItemGroupData.size() <= 0 ) {
					break;
				}

				if ( mTemplateImageExData != null ) {
					nGroupIdx = mnEditingGroupIdx;
					SubItemGroupData subItemGroupData = mTemplateImageExData.arSubItemGroupData.get(nGroupIdx);

					if ( subItemGroupData != null ) {
						// If the edited slot index is past the group's text list, the list is
						// rebuilt from defaults. The slot is then used only if it now exists.
						if ( subItemGroupData.arSubItemTextData.size() <= mnEditingTitleIdx ) {
							makeDefaultSubItemTextData(mTemplateImageExData, mnEditingGroupIdx);
						}

						if ( subItemGroupData.arSubItemTextData.size() > mnEditingTitleIdx ) {
							SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(mnEditingTitleIdx);
							if ( subItemTextData != null ) {
								if (requestCode == CHANGE_TEXT) {
									subItemTextData.strText  = data.getStringExtra("ReturnData");
								}

								Text10ExAddPreference textExAddPreference = null;
								if ( marAddTextPref.size() > 0 ) {
									textExAddPreference = marAddTextPref.get(0);
								}

								if ( textExAddPreference != null ) {
									textExAddPreference.setSubItemGroupData(subItemGroupData);
									textExAddPreference.updateTextEditUI(mnEditingTitleIdx);
								}
							}
						}
					}
				}
				else if ( mTemplateTextItemData != null ) {
					if (requestCode == CHANGE_TEXT) {
						mTemplateTextItemData.strText  = data.getStringExtra("ReturnData");
					}

					Text10ExAddPreference textExAddPreference = null;
					if ( marAddTextPref.size() > 0 ) {
						textExAddPreference = marAddTextPref.get(0);
					}

					if ( textExAddPreference != null ) {
						textExAddPreference.updateTextEditUI(0);
					}
				}
				break;

			// Effect settings only replace the object; the editors are not refreshed here.
			case EFFECT_SETTINGS:
				if ( mTemplateImageExData != null ) {
					mTemplateImageExData = (TemplateImageExItemData) data.getExtras().getParcelable("ReturnImageExObject");
				}
				else if ( mTemplateImageItemData != null ) {
					mTemplateImageItemData = (TemplateImageItemData) data.getExtras().getParcelable("ReturnImageObject");
				}
				break;
			}
		}
	}

	/**
	 * Locked only when nLocked is non-zero and a password is stored; the first non-null object
	 * kind decides.
	 */
	private void checkObjectLock() {
		if ( mTemplateImageExData != null ) {
			mbLockedObject = (mTemplateImageExData.nLocked == 0 || YouFrameUtils.isEmpty(mTemplateImageExData.strPassword)) ? false : true;
		}
		else if ( mTemplateTextItemData != null ) {
			mbLockedObject = (mTemplateTextItemData.nLocked == 0 || YouFrameUtils.isEmpty(mTemplateTextItemData.strPassword)) ? false : true;
		}
		else if ( mTemplateImageItemData != null ) {
			mbLockedObject = (mTemplateImageItemData.nLocked == 0 || YouFrameUtils.isEmpty(mTemplateImageItemData.strPassword)) ? false : true;
		}
	}

	private void onObjectLockClicked() {
		popupObjectPassword();
	}

	/**
	 * Empty input is ignored. When locked, the input must equal the stored password; otherwise a
	 * mismatch popup appears and nothing changes, while a match clears nLocked and keeps the
	 * password. When unlocked, nLocked is set and the input is stored as the password. Each
	 * success flips mbLockedObject, marks the object changed and updates the icon.
	 */
	private void onObjectLockPassword(final String password) {
		if ( YouFrameUtils.isEmpty(password) ) {
			return;
		}

		if ( mbLockedObject ) {
			if ( mTemplateImageExData != null ) {
				if (! password.equals(mTemplateImageExData.strPassword)) {
					popupPasswordMismatch();
					return;
				}
				mTemplateImageExData.nLocked = 0;
			}
			else if ( mTemplateTextItemData != null ) {
				if (! password.equals(mTemplateTextItemData.strPassword)) {
					popupPasswordMismatch();
					return;
				}
				mTemplateTextItemData.nLocked = 0;
			}
			else {
				if ( mTemplateImageItemData == null ) {
					return;
				}
				if (! password.equals(mTemplateImageItemData.strPassword)) {
					popupPasswordMismatch();
					return;
				}
				mTemplateImageItemData.nLocked = 0;
			}
		}
		else {
			if ( mTemplateImageExData != null ) {
				mTemplateImageExData.nLocked = 1;
				mTemplateImageExData.strPassword = password;
			}
			else if ( mTemplateTextItemData != null ) {
				mTemplateTextItemData.nLocked = 1;
				mTemplateTextItemData.strPassword = password;
			}
			else {
				if ( mTemplateImageItemData == null ) {
					return;
				}
				mTemplateImageItemData.nLocked = 1;
				mTemplateImageItemData.strPassword = password;
			}
		}

		mbLockedObject = (mbLockedObject) ? (false) : (true);
		mOptionChange = true;

		if ( mbtnLock != null ) {
			mbtnLock.setBackgroundResource( (mbLockedObject) ? (R.drawable.lock_icon_n) : (R.drawable.unlock_icon_n));
		}
	}

	/**
	 * Recycles the dialog body and dismisses the dialog, leaving both fields null. Does nothing
	 * when no dialog is open.
	 */
	private void releasePopupDlg() {
		if (mloPopupEdit != null) {
			YouFrameUtils.recursiveRecycle(mloPopupEdit);
			mloPopupEdit = null;
		}

		if (mPopupDlg != null) {
			mPopupDlg.dismiss();
			mPopupDlg = null;
		}
	}

	/**
	 * Releases any previous dialog first, so only one password dialog exists, and titles it unlock
	 * or lock from the current state. On OK the typed text is passed to onObjectLockPassword
	 * before the dialog is released; cancel only releases it.
	 */
	private void popupObjectPassword() {
		releasePopupDlg();

		LinearLayout loTitle 	= (LinearLayout) View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle 		= (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null) {
			tvTitle.setText( (mbLockedObject) ? (R.string.unlock) : (R.string.lock) );
		}

		mloPopupEdit = (LinearLayout) View.inflate(this, R.layout.popup_body_edit, null);

		final EditText edName = (EditText) mloPopupEdit.findViewById(R.id.popup_edit);
		if ( edName != null ) {
			edName.setHint(getResources().getString(R.string.type_password));
			edName.setText("");
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setCustomTitle(loTitle);
		builder.setView(mloPopupEdit);

		builder.setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String password = null;
				if ( edName != null ) {
					password = edName.getText().toString();
				}
				onObjectLockPassword(password);
				releasePopupDlg();
			}
		});

		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				releasePopupDlg();
			}
		});

		mPopupDlg = builder.create();
		mPopupDlg.show();
	}

	// 패스워드가 일치하지 않을 때
	public void popupPasswordMismatch() {

		// An information-only dialog: OK just closes it, and the lock state stays as it was.
		LinearLayout loTitle 	= (LinearLayout) View.inflate(this, R.layout.popup_title, 		null);
		TextView tvTitle 		= (TextView) loTitle.findViewById(R.id.popup_title);

		if (tvTitle != null)
			tvTitle.setText(R.string.password);

		LinearLayout loBody 	= (LinearLayout) View.inflate(this, R.layout.popup_body_text, 	null);
		TextView tvText 		= (TextView) loBody.findViewById(R.id.popup_title);

		if (tvText != null)
			tvText.setText(R.string.password_mismatch);

		new AlertDialog.Builder(SetImageExPropertyActivity2.this)
		.setCustomTitle(loTitle)
		.setView(loBody)
		.setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				return;
			}
		})
		.show();
	}
}
