/*
 * Lets the user edit the text style and slide settings of one image template item through a
 * preference list, then hands the edited template back to the calling screen. onCreate reads the
 * template and its default copy from the intent, picks one text entry to edit according to the
 * setting mode, and builds a preference tree whose rows also depend on that mode. Clicking a row
 * either toggles a style flag at once or starts a picker activity; the picker's result comes back
 * through onActivityResult, which updates the working text data and the row's label together.
 * Edits set mOptionChange, and returnData writes the working data into the template and sets the
 * activity result only when that flag is set.
 */
package com.jallabex.youframeeditor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.SgAlignmentPreference;
import com.jallabex.youframeeditor.controls.SgCheckPreference;
import com.jallabex.youframeeditor.controls.SgColorPreference;
import com.jallabex.youframeeditor.controls.SgDefaultPrefrence;
import com.jallabex.youframeeditor.controls.SgPreferenceCategory;
import com.jallabex.youframeeditor.controls.SgSizePreference;
import com.jallabex.youframeeditor.controls.SgTextValuePreference;
import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.data.TemplateImageExItemData;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.Locale;

/**
 * Serves as the click listener for the preference rows it creates; onPreferenceClick dispatches on
 * the row keys assigned in createPreferenceHierarchy, so the two sets of key strings must match.
 */
public class SetTextExPropertyActivity extends PreferenceActivity implements View.OnClickListener,
																			SharedPreferences.OnSharedPreferenceChangeListener,
																			Preference.OnPreferenceClickListener
{
	
	//Preference Category - Effect
		private final int DISPLAY_EFFECT = 1000;	// Slide Effect
		/**
		 * These constants and the font and paragraph ones below are request codes for
		 * startActivityForResult; onActivityResult switches on them, so the values 1000 to 1009
		 * must stay distinct.
		 */
		private final int DISPLAY_TIME = 1001;	// Slide 재생 시간.
	
	//Preference Category - Font
		private final static int FONT_COLOR = 1002;
		private final static int FONT_SIZE = 1003;
		private final static int SHADOW_COLOR = 1004;
		private final static int STROKE_COLOR = 1005;
		private final int FONT_FACENAME = 1006;
		
	
	//Preference Category - Paragraph
		private final int LINE_BREAK = 1007;
		private final int LINE_SPACING = 1008;
		private final int FONT_ALIGN = 1009;
	
	
	//control
		private SgTextValuePreference mSlideEffect;
		private SgTextValuePreference mDisplayTime;
		
		/**
		 * Rows are created only in createPreferenceHierarchy and stay null for categories the
		 * setting mode leaves out, which is why onCreate and onDestroy guard them with null
		 * checks.
		 */
		private SgTextValuePreference mFontFaceName;
		private SgColorPreference mFontColor;
		private SgSizePreference mFontSize;
		private SgCheckPreference mFontBold;
		private SgCheckPreference mFontItalic;
		private SgCheckPreference mFontShadow;
		private SgColorPreference mShadowColor;
		private SgCheckPreference mFontStroke;
		private SgColorPreference mStrokeColor;
		
		private SgTextValuePreference mLineBreak;
		private SgTextValuePreference mLineSpacing;
		private SgAlignmentPreference mFontAlign;
		
		/**
		 * Both of these rows are created in every setting mode.
		 */
		private SgDefaultPrefrence mMakeDefault;
		private SgDefaultPrefrence mSettingApply;
		
		/**
		 * Receives seek bar positions from mFontSize and turns them into a font size.
		 */
		private Handler m_SeekBarHandler;
	
	/**
	 * The template being edited; slide effect and time are written into it directly, and the whole
	 * object is sent back in the result intent.
	 */
	private TemplateImageExItemData mTemplateImageExItemData;
	/**
	 * Reference template used by make_default to restore the slide settings and, through
	 * mSubItemTextDataDft, the text style.
	 */
	private TemplateImageExItemData mTemplateImageExItemDataDft;
	
	/**
	 * Working copy of the single text entry being edited; it stays null in MODE_EFFECT_ONLY
	 * because onCreate skips the text selection in that mode.
	 */
	private SubItemTextData mSubItemTextData = null;
	private SubItemTextData mSubItemTextDataDft;
	
	private int mnSettingMode = 0;	// 0: 빠른설정, 1: font only, 2: effect only
	/**
	 * Group and entry positions within the template's group list; the title index is used both in
	 * MODE_FONT_ONLY and when mbNotAddible is set.
	 */
	private int mnEditingGroupIdx = 0;
	private int mnEditingTitleIdx = 0;
	private boolean mbNotAddible = false;	// 사용자가 삽입한 text인경우 true
	
	/**
	 * Set by any edit or any successful picker result; returnData does nothing while it is false.
	 */
	private boolean mOptionChange = false;	
	public static final int MODE_EFFECT_FONT = 0;	// 빠른설정
	public static final int MODE_FONT_ONLY = 1;		// effect 설정 부분을 제거.
	public static final int MODE_EFFECT_ONLY = 2;	// font 설정 부분을 제거.
	
	/**
	 * Mirror the check rows; derived from nFontStyle, fShadowRadius and fStrokeWidth, and kept in
	 * step with those fields on every toggle and on make_default.
	 */
	private boolean mBold = false;
	private boolean mItalic = false;
	private boolean mShadow = false;
	private boolean mStroke = false;
	
	//Locale 구분을 위한 변수
		private String mLocale;
	
	/**
	 * Selection of the text entry must happen before createPreferenceHierarchy, because the font,
	 * effect and paragraph rows are filled from mSubItemTextData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The stored LanguageCode is passed to YouFrameUtils before any string resources are read
		// for the row labels.
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", 0);
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), pref.getInt("LanguageCode", 0));
		
		// DisableAutoLock defaults to true, so the screen is kept on unless that preference was
		// explicitly set to false.
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		if(bAutoLockDisable)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Must be assigned before getDefaultSubItemTextData runs, since both default builders
		// compare it with "kor" to choose the font file.
		mLocale = Locale.getDefault().getISO3Language();
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		// The edited template and its default counterpart arrive as parcelables under these two
		// keys.
		mTemplateImageExItemData = ((TemplateImageExItemData)bundle.getParcelable("ImageExEdit"));
	    mTemplateImageExItemDataDft = ((TemplateImageExItemData)bundle.getParcelable("ImageExEditDft"));
	    
		mnSettingMode = intent.getIntExtra("SettingMode", 0);
		mnEditingGroupIdx = intent.getIntExtra("EditingGroupIdx", 0);
		mnEditingTitleIdx = intent.getIntExtra("EditingTitleIdx", 0);
		mbNotAddible = intent.getBooleanExtra("NotAddible", false);
		
		// Text data is only needed when font rows are shown; the three branches pick the entry
		// that this mode edits.
		if(mnSettingMode != MODE_EFFECT_ONLY)
		{	
			if(mTemplateImageExItemData != null)
			{
				SubItemGroupData subItemGroupData = null;
				// 고정위치 그룹
				if(mbNotAddible)
				{
					// A user-inserted text lives in group 0 and is addressed by the title index
					// alone.
					if(mTemplateImageExItemData.arSubItemGroupData.size() > 0)
					subItemGroupData = mTemplateImageExItemData.arSubItemGroupData.get(0);
					if(subItemGroupData != null && subItemGroupData.arSubItemTextData.size() > mnEditingTitleIdx)
						mSubItemTextData = new SubItemTextData(subItemGroupData.arSubItemTextData.get(mnEditingTitleIdx));	
				}
				else if(mnSettingMode == MODE_FONT_ONLY)
				{
					// The > 0 test excludes group 0 here; in that case subItemGroupData stays null
					// and the fallback below supplies the text data.
					if(mnEditingGroupIdx > 0 && mTemplateImageExItemData.arSubItemGroupData.size() > mnEditingGroupIdx)
						subItemGroupData = mTemplateImageExItemData.arSubItemGroupData.get(mnEditingGroupIdx);
					if(subItemGroupData != null && subItemGroupData.arSubItemTextData.size() > mnEditingTitleIdx)
						mSubItemTextData = new SubItemTextData(subItemGroupData.arSubItemTextData.get(mnEditingTitleIdx));
				}
				else
				{
					// In the remaining mode the first entry of group 1 stands for all titles,
					// since returnData later copies the style to every entry.
					if(mTemplateImageExItemData.arSubItemGroupData.size() > 1)
					{
						subItemGroupData = mTemplateImageExItemData.arSubItemGroupData.get(1);
						if(subItemGroupData != null && subItemGroupData.arSubItemTextData != null && subItemGroupData.arSubItemTextData.size() > 0)
							mSubItemTextData = new SubItemTextData(subItemGroupData.arSubItemTextData.get(0));
					}
				}
			}
			// No matching entry was found, so a default is built; note that this call can rewrite
			// a group inside the template when mbNotAddible is false.
			if(mSubItemTextData == null)
				mSubItemTextData = getDefaultSubItemTextData(mTemplateImageExItemData);
			
			// The default template goes through the same selection so make_default restores the
			// entry that corresponds to the one being edited.
			if(mTemplateImageExItemDataDft != null)
			{
				SubItemGroupData subItemGroupData = null;
				// 고정위치 그룹
				if(mbNotAddible)
				{
					if(mTemplateImageExItemDataDft.arSubItemGroupData.size() > 0)
						subItemGroupData = mTemplateImageExItemDataDft.arSubItemGroupData.get(0);
					if(subItemGroupData != null && subItemGroupData.arSubItemTextData.size() > mnEditingTitleIdx)
						mSubItemTextDataDft = new SubItemTextData(subItemGroupData.arSubItemTextData.get(mnEditingTitleIdx));
				}
				else if(mnSettingMode == MODE_FONT_ONLY)
				{
					if(mnEditingGroupIdx > 0 && mTemplateImageExItemDataDft.arSubItemGroupData.size() > mnEditingGroupIdx)
						subItemGroupData = mTemplateImageExItemDataDft.arSubItemGroupData.get(mnEditingGroupIdx);
					if(subItemGroupData != null && subItemGroupData.arSubItemTextData.size() > mnEditingTitleIdx)
						mSubItemTextDataDft = new SubItemTextData(subItemGroupData.arSubItemTextData.get(mnEditingTitleIdx));
				}
				else
				{
					if(mTemplateImageExItemDataDft.arSubItemGroupData.size() > 1)
					{
						subItemGroupData = mTemplateImageExItemDataDft.arSubItemGroupData.get(1);
						if(subItemGroupData != null && subItemGroupData.arSubItemTextData != null && subItemGroupData.arSubItemTextData.size() > 0)
							mSubItemTextDataDft = new SubItemTextData(subItemGroupData.arSubItemTextData.get(0));
					}
						
				}
			}
			if(mSubItemTextDataDft == null)
				mSubItemTextDataDft = getDefaultSubItemTextData(mTemplateImageExItemDataDft);
			
			// nFontStyle uses the Typeface bits, 1 for bold and 2 for italic; a value of 3 turns
			// both check rows on.
			mBold = ((mSubItemTextData.nFontStyle & 1) == 1);
			mItalic = ((mSubItemTextData.nFontStyle & 2) == 2);
			// Shadow and stroke have no flag of their own; a nonzero radius or width counts as on.
			mShadow = (mSubItemTextData.fShadowRadius == 0 ? false : true);
			mStroke = (mSubItemTextData.fStrokeWidth == 0 ? false : true);
		}
		
		// Messages carry the seek bar position in msg.what; arrival alone marks the data as
		// changed.
		m_SeekBarHandler = new Handler() {
			@Override
			public void handleMessage(Message msg)
			{
				mOptionChange = true;
				// The position is offset by 2, mirroring setSeekbarPos(nFontSize - 2) in the
				// hierarchy: position 48 gives a font size of 50.
				mSubItemTextData.nFontSize = msg.what + 2;
			}
		};
		
		// Built before the listeners are attached below, since the listeners go on the rows this
		// call creates.
		setPreferenceScreen(createPreferenceHierarchy());
		
		setContentView(R.layout.template_edit_property);
		
		//	타이틀 설정
			((TextView)findViewById(R.id.lo_title)).setText(R.string.text_property);
		
		mLocale = Locale.getDefault().getISO3Language();
		
		// Registering this activity routes every row click to onPreferenceClick.
		if(mSlideEffect != null)
			mSlideEffect.setOnPreferenceClickListener(this);
		if(mDisplayTime != null)
			mDisplayTime.setOnPreferenceClickListener(this);
		if(mFontFaceName != null)
			mFontFaceName.setOnPreferenceClickListener(this);
		if(mFontColor != null)
			mFontColor.setOnPreferenceClickListener(this);
		if(mFontSize != null)
			mFontSize.setOnPreferenceClickListener(this);
		if(mFontBold != null)
			mFontBold.setOnPreferenceClickListener(this);
		if(mFontItalic != null)
			mFontItalic.setOnPreferenceClickListener(this);
		if(mFontShadow != null)
			mFontShadow.setOnPreferenceClickListener(this);
		if(mShadowColor != null)
			mShadowColor.setOnPreferenceClickListener(this);
		if(mFontStroke != null)
			mFontStroke.setOnPreferenceClickListener(this);
		if(mStrokeColor != null)
			mStrokeColor.setOnPreferenceClickListener(this);
		if(mLineBreak != null)
			mLineBreak.setOnPreferenceClickListener(this);
		if(mLineSpacing != null)
			mLineSpacing.setOnPreferenceClickListener(this);
		if(mFontAlign != null)
			mFontAlign.setOnPreferenceClickListener(this);
		if(mMakeDefault != null)
			mMakeDefault.setOnPreferenceClickListener(this);
		if(mSettingApply != null)
			mSettingApply.setOnPreferenceClickListener(this);
	}

	/**
	 * Builds a fallback text entry when the template has none for the edited position. A null
	 * template or an out-of-range group goes to getOldDefaultSubItemTextData.
	 */
	protected SubItemTextData getDefaultSubItemTextData(TemplateImageExItemData templateImageExItemData)
	{
		// 기존 코드로 만든 default TextData
		if(templateImageExItemData == null)
			return getOldDefaultSubItemTextData(templateImageExItemData);
		SubItemTextData subItemTextData = null;
		// 고정위치 그룹
		if(mbNotAddible)
		{
			// User-inserted text defaults to centered, size 50, inset by 20 on each side.
			subItemTextData = new SubItemTextData();
			subItemTextData.nX = 20;
			subItemTextData.nY = 20;
			// Inset example: a template 800 by 600 gives nX 20, nWidth 760 and nHeight 560.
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
		// 고정위치, 가변갯수, 가변위치
		else
		{
			// Group 0 serves as the model for other groups, so it cannot be the target here.
			if(mnEditingGroupIdx == 0 || mnEditingGroupIdx >= templateImageExItemData.arSubItemGroupData.size())
				return getOldDefaultSubItemTextData(templateImageExItemData);
			SubItemGroupData subItemGroupDataBase = templateImageExItemData.arSubItemGroupData.get(0);
			SubItemGroupData subItemGroupData = templateImageExItemData.arSubItemGroupData.get(mnEditingGroupIdx);
			if(subItemGroupDataBase == null || subItemGroupData == null)
				return getOldDefaultSubItemTextData(templateImageExItemData);
			
			// Rebuilds the target group's list in the passed template from group 0: if group 0
			// holds three entries, the group receives three new entries built from them, and the
			// title index then picks one.
			subItemGroupData.arSubItemTextData.clear();
			// With an empty model group, two baseline entries are added, so title indexes 0 and 1
			// resolve.
			if(subItemGroupDataBase.arSubItemTextData.size() == 0)
			{
				subItemGroupData.arSubItemTextData.add(getOldDefaultSubItemTextData(templateImageExItemData));
				subItemGroupData.arSubItemTextData.add(getOldDefaultSubItemTextData(templateImageExItemData));
			}
			else
			{
				for(int i=0;i<subItemGroupDataBase.arSubItemTextData.size();i++)
				{
					SubItemTextData subItemTextData2 = subItemGroupDataBase.arSubItemTextData.get(i);
					// A null model entry becomes a blank SubItemTextData so positions stay aligned
					// with group 0.
					if(subItemTextData2 == null)
						subItemGroupData.arSubItemTextData.add(new SubItemTextData());
					else
						subItemGroupData.arSubItemTextData.add(new SubItemTextData(subItemTextData2));
				}
			}
			// A new object is built from the list entry, so later edits to the returned data do
			// not touch the entry held in the group.
			if(subItemGroupData.arSubItemTextData.size() > mnEditingTitleIdx)
				subItemTextData = new SubItemTextData(subItemGroupData.arSubItemTextData.get(mnEditingTitleIdx));
			else
				subItemTextData = getOldDefaultSubItemTextData(templateImageExItemData);
		}
		return subItemTextData;
	}
	
	/**
	 * Baseline style: inset of 20 on each side, bottom-right alignment, size 20, opaque white text
	 * on a fully transparent background, with the font file chosen by mLocale.
	 */
	protected SubItemTextData getOldDefaultSubItemTextData(TemplateImageExItemData templateImageExItemData)
	{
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
		return subItemTextData;
	}
	
	/**
	 * Recycles the view trees of the rows that were created, and then the whole window's tree,
	 * before handing off to the superclass.
	 */
	@Override
	protected void onDestroy() 
	{
		//	Preference 에 설정해 놓았던 drawableState 제거
			
			if(mDisplayTime != null)
				YouFrameUtils.recursiveRecycle(mDisplayTime.getPreferenceFrameLayout());
			if(mSlideEffect != null)
				YouFrameUtils.recursiveRecycle(mSlideEffect.getPreferenceFrameLayout());
			if(mFontFaceName != null)
				YouFrameUtils.recursiveRecycle(mFontFaceName.getPreferenceFrameLayout());
			if(mFontColor != null)
				YouFrameUtils.recursiveRecycle(mFontColor.getPreferenceFrameLayout());
			if(mFontSize != null)
				YouFrameUtils.recursiveRecycle(mFontSize.getPreferenceFrameLayout());
			if(mShadowColor != null)
				YouFrameUtils.recursiveRecycle(mShadowColor.getPreferenceFrameLayout());
			if(mStrokeColor != null)
				YouFrameUtils.recursiveRecycle(mStrokeColor.getPreferenceFrameLayout());
			if(mLineBreak != null)
				YouFrameUtils.recursiveRecycle(mLineBreak.getPreferenceFrameLayout());
			if(mLineSpacing != null)
				YouFrameUtils.recursiveRecycle(mLineSpacing.getPreferenceFrameLayout());
			if(mFontAlign != null)
				YouFrameUtils.recursiveRecycle(mFontAlign.getPreferenceFrameLayout());
			if(mMakeDefault != null)
				YouFrameUtils.recursiveRecycle(mMakeDefault.getPreferenceFrameLayout());
			if(mSettingApply != null)
				YouFrameUtils.recursiveRecycle(mSettingApply.getPreferenceFrameLayout());
			
			YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
			
			System.gc();
		
		super.onDestroy();
	}
	
	/**
	 * Back button handler: the result has to be set before finish so the caller receives it.
	 */
	public void mOnClick(View v)
	{
		switch(v.getId()) 
		{
			case R.id.btn_back:
				returnData();
				
				finish();
				break;
		}
	}
	
	/**
	 * returnData runs before super because the superclass call finishes the activity, and a result
	 * set after that would not reach the caller.
	 */
	public void onBackPressed()
	{
		returnData();
		
		super.onBackPressed();
	}
	
	/**
	 * Writes the working text data into the template and sets RESULT_OK with the template; with no
	 * change no result is set.
	 */
	public void returnData()
	{
		if(mOptionChange)
		{
			if(mTemplateImageExItemData != null)
			{
				if(mnSettingMode == MODE_EFFECT_FONT)
				{
					// Quick-setting mode applies the edited style to every non-null entry in every
					// group.
					for(int j=0;j<mTemplateImageExItemData.arSubItemGroupData.size();j++)
					{
						SubItemGroupData subItemGroupData = mTemplateImageExItemData.arSubItemGroupData.get(j);
						if(subItemGroupData != null)
						{	
							for(int k=0;k<subItemGroupData.arSubItemTextData.size();k++)
							{
								SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(k);
								if(subItemTextData == null)
									continue;
								
								SubItemTextData subItemTextDataNew = new SubItemTextData(mSubItemTextData);
								// Each entry keeps its own text; only style and layout fields come
								// from the edited data.
								subItemTextDataNew.strText = subItemTextData.strText;
								subItemGroupData.arSubItemTextData.set(k, subItemTextDataNew);					
							}
						}
					}
				}
				else if(mnSettingMode == MODE_FONT_ONLY)
				{
					// Font-only mode stores the working object itself at the edited position,
					// replacing the entry that was there.
					if(mTemplateImageExItemData.arSubItemGroupData.size() > mnEditingGroupIdx)
					{
						SubItemGroupData subItemGroupData = mTemplateImageExItemData.arSubItemGroupData.get(mnEditingGroupIdx);
						if(subItemGroupData != null && subItemGroupData.arSubItemTextData.size() > mnEditingTitleIdx)
							subItemGroupData.arSubItemTextData.set(mnEditingTitleIdx, mSubItemTextData);
					}
				}
			}			
				
			// The template goes back under ReturnImageExObject; in MODE_EFFECT_ONLY it carries
			// only the changed slide effect and time.
			Intent intent = new Intent();
			intent.putExtra("ReturnImageExObject", mTemplateImageExItemData);
			
			setResult(RESULT_OK, intent);
		}
	}
	
	//Create Preference layout
	private PreferenceScreen createPreferenceHierarchy()
	{
		// Root
			PreferenceManager manager = getPreferenceManager();
			// Returning null here leaves setPreferenceScreen with no hierarchy and every row field
			// null.
			if (manager == null)
				return null;
			PreferenceScreen root = manager.createPreferenceScreen(SetTextExPropertyActivity.this);
			if (root == null)
				return null;
			
			String strCount = "";
			
			if(mnSettingMode != MODE_FONT_ONLY)
			{
		    //	Effect
		        SgPreferenceCategory effect = new SgPreferenceCategory(this, getString(R.string.slide_playtime));
				// Labels come from getValueString with the same mode numbers the pickers receive
				// as ListValueType.
				root.addPreference(effect);
				
				//	Slide Effect
					strCount =  getValueString(mTemplateImageExItemData.nSlideEffect, 20);
					mSlideEffect = new SgTextValuePreference(this, getString(R.string.effect), strCount, true);
					mSlideEffect.setKey("slide_effect");
					effect.addPreference(mSlideEffect);
				
				//	Slide Time
					strCount =  getValueString(mTemplateImageExItemData.nSlideTime, 7);
					mDisplayTime = new SgTextValuePreference(this, getString(R.string.slide_playtime), strCount, true);
					mDisplayTime.setKey("display_time");
					effect.addPreference(mDisplayTime);
			}
			
			if(mnSettingMode != MODE_EFFECT_ONLY)
			{
			//	Font
				SgPreferenceCategory font = new SgPreferenceCategory(this, getString(R.string.font));
				root.addPreference(font);
				
				//	Font Face name
					strCount = mSubItemTextData.strFontType;
					mFontFaceName = new SgTextValuePreference(this, getString(R.string.facename), strCount, true);
					mFontFaceName.setKey("facename");
					mFontFaceName.setFontPreference(true);
					font.addPreference(mFontFaceName);
					
				//	Color
					strCount = mSubItemTextData.strFontColor;
					mFontColor = new SgColorPreference(this, getString(R.string.color), strCount, true);
					mFontColor.setKey("color");
					font.addPreference(mFontColor);
				//	Size
					strCount = getValueString(mSubItemTextData.nFontSize, 2);
					mFontSize = new SgSizePreference(this, getString(R.string.size), strCount);
					// Seek bar positions run two below the font size; see the handler in onCreate.
					mFontSize.setSeekbarPos(mSubItemTextData.nFontSize - 2);
					// Seek bar moves reach m_SeekBarHandler, which writes nFontSize.
					mFontSize.setNotifyHandler(m_SeekBarHandler);
					mFontSize.setKey("size");
					font.addPreference(mFontSize);
					
				//	Effect
					SgPreferenceCategory effectSub = new SgPreferenceCategory(this, getString(R.string.effect));
					root.addPreference(effectSub);
					//	Bold
						mFontBold = new SgCheckPreference(this, getString(R.string.bold), mBold);
						mFontBold.setKey("bold");
						mFontBold.setTitle(R.string.bold);
						mFontBold.setCheckedEx(mBold);
						effectSub.addPreference(mFontBold);
					//	Italic
						mFontItalic = new SgCheckPreference(this, getString(R.string.italic), mItalic);
						mFontItalic.setKey("italic");
						mFontItalic.setTitle(R.string.italic);
						mFontItalic.setCheckedEx(mItalic);
						effectSub.addPreference(mFontItalic);
					//	Shadow
						mFontShadow = new SgCheckPreference(this, getString(R.string.shadow), mShadow);
						mFontShadow.setKey("shadow");
						mFontShadow.setTitle(R.string.shadow);
						mFontShadow.setCheckedEx(mShadow);
						effectSub.addPreference(mFontShadow);
						
					//	Shadow Color
						strCount = mSubItemTextData.strShadowColor;
						// The shadow and stroke color rows reuse the color title and are marked as
						// sub-color rows.
						mShadowColor = new SgColorPreference(this, getString(R.string.color), strCount, true);
						mShadowColor.setKey("shadow_color");
						mShadowColor.setSubColorTitle(true);
						effectSub.addPreference(mShadowColor);
					//	Stroke 
						mFontStroke = new SgCheckPreference(this, getString(R.string.stroke), mStroke);
						mFontStroke.setKey("stroke");
						mFontStroke.setTitle(R.string.stroke);
						mFontStroke.setCheckedEx(mStroke);
						effectSub.addPreference(mFontStroke);
					//	Stroke Color
						strCount = mSubItemTextData.strStrokeColor;
						mStrokeColor = new SgColorPreference(this, getString(R.string.color), strCount, true);
						mStrokeColor.setSubColorTitle(true);
						mStrokeColor.setKey("stroke_color");
						effectSub.addPreference(mStrokeColor);
						
				
				//	Paragraph
					SgPreferenceCategory paragraph = new SgPreferenceCategory(this, getString(R.string.paragraph));
					root.addPreference(paragraph);
				//	Wrap
					strCount = getValueString(mSubItemTextData.nWordBreak, 4);
					mLineBreak = new SgTextValuePreference(this, getString(R.string.line_break), strCount, true);
					mLineBreak.setKey("line_break");
					paragraph.addPreference(mLineBreak);
				//	Line Gap
					strCount = getValueString((int)mSubItemTextData.fTextLineSpacing, 5);
					mLineSpacing = new SgTextValuePreference(this, getString(R.string.line_spacing), strCount, true);
					mLineSpacing.setKey("line_spacing");
					paragraph.addPreference(mLineSpacing);
					
				//	Align
					strCount = mSubItemTextData.strAlign;
					mFontAlign = new SgAlignmentPreference(this, getString(R.string.alignment), strCount, true);
					mFontAlign.setKey("alignment");
					paragraph.addPreference(mFontAlign);
			}
			//	Set default 
				SgPreferenceCategory makeDefault = new SgPreferenceCategory(this, getString(R.string.settings));
				root.addPreference(makeDefault);
				mMakeDefault = new SgDefaultPrefrence(this, getString(R.string.make_default));
				mMakeDefault.setKey("make_default");
				makeDefault.addPreference(mMakeDefault);
			//	Setting Apply 
				int id = R.string.setting_apply;
				// Font-only mode uses a different label for the apply row.
				if(mnSettingMode == MODE_FONT_ONLY)
					id = R.string.setting_apply_text;
				mSettingApply = new SgDefaultPrefrence(this, getString(id));
				mSettingApply.setKey("setting_apply");
				makeDefault.addPreference(mSettingApply);
 	                 	
		return root;
	}
	
	//mode 2: Size, 3: Pixel, 4: Wrap, 5: Line Gap, 7: Slide Time, 20: Slide Effect.
	protected String getValueString(int nCount, int mode)
	{
		String strCount = "";
		switch(mode)
		{
			case 2://Size
				// Size example: 50 becomes "50 %".
				strCount = Integer.toString(nCount) + " %";
			break;
			
			case 3://Pixel
				strCount = Integer.toString(nCount) + " " 
						   + getString(R.string.pixel);
			break;	
			case 4:
				//Char Wrap or Word Wrap
				if(mSubItemTextData.nWordBreak == 1)
					strCount = getString(R.string.char_wrap);
				else
					strCount = getString(R.string.word_wrap);
			break;
			case 5:
				if(mSubItemTextData.fTextLineSpacing == 1.5f)
					strCount = getString(R.string.line_1_5);
				else if(mSubItemTextData.fTextLineSpacing == 2.0f)
					strCount = getString(R.string.line_2_0);
				else
					strCount = getString(R.string.line_1_0);
			break;
			
			case 20://Slide Effect
			{
				switch(nCount)
				{
					case 0:
						strCount = getString(R.string.random_slide);
					break;
					
					case 1:
						strCount = getString(R.string.fade_inout);
					break;
				}
			}
			break;
			
			case 7:
			{
				// Time is in milliseconds, clamped up to 5 seconds: 3000 shows as 5 seconds.
				if(nCount < 5000) nCount = 5000;
				
				nCount /= 1000;
			
				// Whole minutes use integer division: 90000 becomes 90, then "1 min"; 30000
				// becomes "30 sec".
				if(nCount < 60)
					strCount = Integer.toString(nCount) + " " +
					           getString(R.string.sec);
				else
					strCount = Integer.toString(nCount/60) + " " + 
							   getString(R.string.min);
			}
			break;
		}
	
		return strCount;
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
	}

	public void onClick(View v) 
	{
	}

	
	/**
	 * List-type rows open SizeListActivity with a ListValueType matching the getValueString mode,
	 * color rows open ColorPickerActivity, and toggles change the working data directly. Unknown
	 * keys return false.
	 */
	public boolean onPreferenceClick(Preference preference)
	{
		String key = preference.getKey();
		Intent intent;

		if(key.equals("slide_effect"))
		{
			String title = getString(R.string.effect);
			intent = new Intent(getBaseContext(), SizeListActivity.class);
			intent.putExtra("IntValue", mTemplateImageExItemData.nSlideEffect);
			intent.putExtra("ListValueType", 20);	// slide effect
			intent.putExtra("Title", title);
			startActivityForResult (intent, DISPLAY_EFFECT);
			return true;
		}
		else if(key.equals("display_time"))
		{
			String title = getString(R.string.slide_playtime);
			intent = new Intent(getBaseContext(), SizeListActivity.class);
			intent.putExtra("IntValue", mTemplateImageExItemData.nSlideTime);
			intent.putExtra("ListValueType", 7);	// slide time
			intent.putExtra("Title", title);
			startActivityForResult (intent, DISPLAY_TIME);
			return true;
		}
		else if(key.equals("facename"))
		{
			String title;
			title = getString(R.string.font) + " / " + getString(R.string.facename);
			intent = new Intent(getBaseContext(), SizeListActivity.class);
			intent.putExtra("FontName", mSubItemTextData.strFontType);
			// Font face uses list type 1 and passes the current file name in place of an integer.
			intent.putExtra("ListValueType", 1);	// facename
			intent.putExtra("Title", title);
			startActivityForResult (intent, FONT_FACENAME);
			return true;
		}
		else if(key.equals("color"))
		{
			// When no color is set, the picker starts from fully transparent black.
			String strColor = "#00000000";
			if(mSubItemTextData != null && mSubItemTextData.strFontColor != null)
				strColor = mSubItemTextData.strFontColor;				
			intent = new Intent(getBaseContext(), ColorPickerActivity.class);
			intent.putExtra("SelectedColor", YouFrameUtils.colorTextToInt(strColor));
			startActivityForResult (intent, FONT_COLOR);
			return true;
		}
		else if(key.equals("size"))
		{
			String title;
			title = getString(R.string.font) + " / " + getString(R.string.size);
			intent = new Intent(getBaseContext(), SizeListActivity.class);
			intent.putExtra("IntValue", mSubItemTextData.nFontSize);
			intent.putExtra("ListValueType", 2);	// size
			intent.putExtra("Title", title);
			startActivityForResult (intent, FONT_SIZE);
			return true;
		}
		else if(key.equals("bold"))
		{
			// Style is rebuilt from both flags rather than flipping one bit, so nFontStyle ends as
			// 0, 1, 2 or 3.
			mOptionChange = true;
			mBold = !mBold;
			mFontBold.setCheckedEx(mBold);
			
			mSubItemTextData.nFontStyle = 0;
			mSubItemTextData.nFontStyle = (mBold ? Typeface.BOLD : 0);
			if(mItalic)
				mSubItemTextData.nFontStyle |= Typeface.ITALIC;
			return true;
		}
		else if(key.equals("italic"))
		{
			mOptionChange = true;
			mItalic = !mItalic;
			mFontItalic.setCheckedEx(mItalic);
			
			mSubItemTextData.nFontStyle = 0;
			mSubItemTextData.nFontStyle = (mBold ? Typeface.BOLD : 0);
			if(mItalic)
				mSubItemTextData.nFontStyle |= Typeface.ITALIC;
			return true;
		}
		else if(key.equals("shadow"))
		{
			mOptionChange = true;
			mShadow = !mShadow;
			mFontShadow.setCheckedEx(mShadow);
			
			// Turning shadow on sets offsets of 1 and radius 4; off zeroes all three, which is
			// what onCreate reads back as off.
			mSubItemTextData.fShadowDX = (mShadow ? 1 : 0);
			mSubItemTextData.fShadowDY = (mShadow ? 1 : 0);
			mSubItemTextData.fShadowRadius = (mShadow ? 4 : 0);
			return true;
		}
		else if(key.equals("shadow_color"))
		{
			String strColor = "#00000000";
			if(mSubItemTextData != null && mSubItemTextData.strShadowColor != null)
				strColor = mSubItemTextData.strShadowColor;
			intent = new Intent(getBaseContext(), ColorPickerActivity.class);
			intent.putExtra("SelectedColor", YouFrameUtils.colorTextToInt(strColor));
			startActivityForResult (intent, SHADOW_COLOR);
			return true;
		}
		else if(key.equals("stroke"))
		{
			mOptionChange = true;
			mStroke = !mStroke;
			mFontStroke.setCheckedEx(mStroke);
			
			// Stroke on means a width of 3; 0 reads back as off.
			mSubItemTextData.fStrokeWidth = (mStroke ? 3 : 0);
			return true;
		}
		else if(key.equals("stroke_color"))
		{
			String strColor = "#00000000";
			if(mSubItemTextData != null && mSubItemTextData.strStrokeColor != null)
				strColor = mSubItemTextData.strStrokeColor;
			intent = new Intent(getBaseContext(), ColorPickerActivity.class);
			intent.putExtra("SelectedColor", YouFrameUtils.colorTextToInt(strColor));
			startActivityForResult (intent, STROKE_COLOR);
			return true;
		}
		else if(key.equals("line_break"))
		{
			String title;
			title = getString(R.string.paragraph) + " / " + getString(R.string.line_break);
			intent = new Intent(getBaseContext(), SizeListActivity.class);
			intent.putExtra("IntValue", mSubItemTextData.nWordBreak);
			intent.putExtra("ListValueType", 4);	// wrap
			intent.putExtra("Title", title);
			startActivityForResult (intent, LINE_BREAK);
			return true;
		}
		else if(key.equals("line_spacing"))
		{
			// Spacing maps to list index 0, 1 or 2 for 1.0, 1.5 and 2.0; onActivityResult applies
			// the inverse formula.
			int count = 0;
			if(mSubItemTextData.fTextLineSpacing == 1.5f)
				count = 1;
			else if(mSubItemTextData.fTextLineSpacing == 2.0f)
				count = 2;
			String title;
			title = getString(R.string.paragraph) + " / " + getString(R.string.line_spacing);
			intent = new Intent(getBaseContext(), SizeListActivity.class);
			intent.putExtra("IntValue", count);
			intent.putExtra("ListValueType", 5);	// line gap
			intent.putExtra("Title", title);
			startActivityForResult (intent, LINE_SPACING);
			return true;
		}
		else if(key.equals("alignment"))
		{
			String title;
			title = getString(R.string.paragraph) + " / " + getString(R.string.alignment);
			// The alignment picker returns an index from 0 to 8, decoded in onActivityResult.
			intent = new Intent(getBaseContext(), PrefAlignActivity.class);
			intent.putExtra("Title", title);
			startActivityForResult (intent, FONT_ALIGN);
			return true;
		}
		else if(key.equals("make_default"))
		{
			// Restores the slide settings and text style from the default template and refreshes
			// each row label and check state.
			mOptionChange = true;
			if(mnSettingMode != MODE_FONT_ONLY)
			{	
				mTemplateImageExItemData.nSlideEffect = mTemplateImageExItemDataDft.nSlideEffect;
				mTemplateImageExItemData.nSlideTime = mTemplateImageExItemDataDft.nSlideTime;
				mSlideEffect.applyNewData(getValueString(mTemplateImageExItemData.nSlideEffect, 20));
				mDisplayTime.applyNewData(getValueString(mTemplateImageExItemData.nSlideTime, 7));
			}
			if(mnSettingMode != MODE_EFFECT_ONLY)
			{
				// A new object built from the defaults, so later edits leave mSubItemTextDataDft
				// unchanged for another reset.
				mSubItemTextData = new SubItemTextData(mSubItemTextDataDft);
				mFontFaceName.applyNewData(mSubItemTextData.strFontType);
				mFontColor.applyNewData(mSubItemTextData.strFontColor);
				mShadowColor.applyNewData(mSubItemTextData.strShadowColor);
				mStrokeColor.applyNewData(mSubItemTextData.strStrokeColor);
				mLineBreak.applyNewData(getValueString(mSubItemTextData.nWordBreak, 4));
				mLineSpacing.applyNewData(getValueString((int)mSubItemTextData.fTextLineSpacing, 5));
				mFontAlign.applyNewData(mSubItemTextData.strAlign);
				// The seek bar is moved as well as the label, keeping the offset of 2.
				mFontSize.setSeekbarPos(mSubItemTextData.nFontSize - 2);
				String strCount = Integer.toString(mSubItemTextData.nFontSize) + " %";
				mFontSize.applyNewData(strCount);
				
				// Flags are re-derived the same way as in onCreate so the toggles stay consistent
				// with the restored data.
				mBold = ((mSubItemTextData.nFontStyle & 1) == 1);
				mFontBold.setCheckedEx(mBold);
				
				mItalic = ((mSubItemTextData.nFontStyle & 2) == 2);
				mFontItalic.setCheckedEx(mItalic);
				
				mShadow = (mSubItemTextData.fShadowRadius == 0 ? false : true);
				mFontShadow.setCheckedEx(mShadow);
				
				mStroke = (mSubItemTextData.fStrokeWidth == 0 ? false : true);
				mFontStroke.setCheckedEx(mStroke);
			}
			return true;
		}
		else if(key.equals("setting_apply"))
		{
			// font&effect, 제목 전체
			if(mnSettingMode == MODE_EFFECT_FONT)
			{
				// Quick mode broadcasts the working style together with the slide settings under
				// the apply_all action.
				Intent i = new Intent();
				i.putExtra("subitemtextdata", mSubItemTextData);
				i.putExtra("sildeeffect", mTemplateImageExItemData.nSlideEffect);
				i.putExtra("sildetime", mTemplateImageExItemData.nSlideTime);
				i.setAction("apply_all");
				sendBroadcast(i);
				
			}
			// font only, 제목
			else if(mnSettingMode == MODE_FONT_ONLY)
			{
				// This bound is checked on the edited template, the same one the group is read
				// from.
				if(mTemplateImageExItemData.arSubItemGroupData.size() > mnEditingGroupIdx)
				{
					SubItemGroupData subItemGroupData = mTemplateImageExItemData.arSubItemGroupData.get(mnEditingGroupIdx);
					if(subItemGroupData != null)
					{
						for(int k=0;k<subItemGroupData.arSubItemTextData.size();k++)
						{
							SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(k);
							if(subItemTextData != null)
							{
								// Font properties are copied into the entries in place; these
								// reach the caller through returnData, which returns the template
								// only when mOptionChange is set.
								subItemTextData.copyFontProperty(mSubItemTextData);
							}
						}
					}
				}
			}
			// effect only, 제목 전체
			else if(mnSettingMode == MODE_EFFECT_ONLY)
			{
				// Effect-only mode broadcasts just the slide settings under apply_effect.
				Intent i = new Intent();
				i.putExtra("sildeeffect", mTemplateImageExItemData.nSlideEffect);
				i.putExtra("sildetime", mTemplateImageExItemData.nSlideTime);
				i.setAction("apply_effect");
				sendBroadcast(i);
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * Cancelled pickers and missing data are ignored; otherwise the request code selects the field
	 * to update, followed by its row label.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (resultCode == RESULT_OK && data != null)
		{
			// Any accepted result counts as a change, even if the same value was picked.
			mOptionChange = true;
			
			switch (requestCode) 
			{	
				case DISPLAY_EFFECT:
					mTemplateImageExItemData.nSlideEffect = data.getIntExtra("nReturnValue", 0);
					if(mSlideEffect != null)
						mSlideEffect.applyNewData(getValueString(mTemplateImageExItemData.nSlideEffect, 20));
					break;
				case DISPLAY_TIME:
					mTemplateImageExItemData.nSlideTime = data.getIntExtra("nReturnValue", 5000);
					if(mDisplayTime != null)
						mDisplayTime.applyNewData(getValueString(mTemplateImageExItemData.nSlideTime, 7));
					break;
				case FONT_COLOR:
					// Colors are stored as eight-digit ARGB hex: 0xffff0000 becomes "#ffff0000". A
					// missing extra gives opaque white.
					mSubItemTextData.strFontColor = String.format("#%08x", data.getIntExtra("SelectedColor", 0xffffffff));
					mFontColor.applyNewData(mSubItemTextData.strFontColor);
					break;
				case FONT_SIZE:
					// If the extra is missing, the current size is kept.
					mSubItemTextData.nFontSize = data.getIntExtra("nReturnValue", mSubItemTextData.nFontSize);
					mFontSize.setSeekbarPos(mSubItemTextData.nFontSize - 2);
					mFontSize.applyNewData(getValueString(mSubItemTextData.nFontSize, 2));
					break;
				case SHADOW_COLOR:
					mSubItemTextData.strShadowColor = String.format("#%08x", data.getIntExtra("SelectedColor", 0xffffffff));
					mShadowColor.applyNewData(mSubItemTextData.strShadowColor);
					break;
				case STROKE_COLOR:
					mSubItemTextData.strStrokeColor = String.format("#%08x", data.getIntExtra("SelectedColor", 0xffffffff));
					mStrokeColor.applyNewData(mSubItemTextData.strStrokeColor);
					break;	
				case FONT_FACENAME:
					String strData = data.getStringExtra("FontName");
					mSubItemTextData.strFontType = strData;
					mFontFaceName.applyNewData(mSubItemTextData.strFontType);
					break;
				case LINE_BREAK:
					// A missing value defaults to 1, which getValueString shows as character wrap.
					mSubItemTextData.nWordBreak = data.getIntExtra("nReturnValue", 1);
					mLineBreak.applyNewData(getValueString(mSubItemTextData.nWordBreak, 4));
					break;
				case LINE_SPACING:
					// Index to spacing: 0 gives 1.0, 1 gives 1.5, 2 gives 2.0.
					mSubItemTextData.fTextLineSpacing = 0.5f * data.getIntExtra("nReturnValue", 0) + 1.0f;
					mLineSpacing.applyNewData(getValueString((int)mSubItemTextData.fTextLineSpacing, 5));
					break;
				case FONT_ALIGN:					
					// The nine indexes run row by row over a 3 by 3 grid, top-left first; the
					// default 4 is center.
					switch(data.getIntExtra("nReturnValue", 4))
					{
						case 0: mSubItemTextData.strAlign = "top|left"; break;
						case 1: mSubItemTextData.strAlign = "top|center_horizontal"; break;
						case 2: mSubItemTextData.strAlign = "top|right"; break;
						case 3: mSubItemTextData.strAlign = "center_vertical|left"; break;
						case 4: mSubItemTextData.strAlign = "center"; break;
						case 5: mSubItemTextData.strAlign = "center_vertical|right"; break;
						case 6: mSubItemTextData.strAlign = "bottom|left"; break;
						case 7: mSubItemTextData.strAlign = "bottom|center_horizontal"; break;
						case 8: mSubItemTextData.strAlign = "bottom|right"; break;
						// Any other index leaves the previous alignment in place.
						default:
							break;
					}
					mFontAlign.applyNewData(mSubItemTextData.strAlign);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Converts each literal backslash followed by n into a real line feed. The regex matches the
	 * two-character sequence, and in the replacement the backslash escapes the line feed, so
	 * "a\nb" typed with a real backslash becomes a, line feed, b.
	 */
	public String applyCarriageReturn(String sText)
	{
		return sText.replaceAll("\\\\n", "\\\n");
	}
	
}
