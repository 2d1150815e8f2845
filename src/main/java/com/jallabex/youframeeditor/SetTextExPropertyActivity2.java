/*
 * An Android preference screen that edits one template item's slide display options (effect and
 * play time) and its text style (face, colour, size, bold, italic, shadow, stroke, line break,
 * line spacing, alignment). onCreate reads the items and the mode from Intent extras and settles
 * on one SubItemTextData to edit, or falls back to a plain TemplateTextItemData. It then builds
 * the rows, sizes the bars from the screen width and registers itself as each row's click
 * listener. A click either flips a style flag at once or opens a picker activity, whose result
 * onActivityResult writes into the same style object and the row label. returnData hands the
 * edited item back to the caller on exit, and onPause writes it into this activity's Intent.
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
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.SgAlignmentPreference2;
import com.jallabex.youframeeditor.controls.SgCheckPreference2;
import com.jallabex.youframeeditor.controls.SgColorPreference2;
import com.jallabex.youframeeditor.controls.SgPreferenceCategorySideBar;
import com.jallabex.youframeeditor.controls.SgSizePreference2;
import com.jallabex.youframeeditor.controls.SgTextValuePreference2;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.data.TemplateImageExItemData;
import com.jallabex.youframeeditor.data.TemplateImageItemData;
import com.jallabex.youframeeditor.data.TemplateTextItemData;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.Locale;
import java.util.StringTokenizer;

public class SetTextExPropertyActivity2 extends PreferenceActivity implements View.OnClickListener , SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener
{
	/**
	 * Values of the "SettingMode" extra. Modes 0 and 2 show the display category (effect and
	 * time). Modes 0 and 1 show the font, effect and paragraph categories. Mode 2 also skips the
	 * text-style lookup in onCreate entirely.
	 */
	public static final int  MODE_EFFECT_FONT = 0;
	public static final int  MODE_FONT_ONLY = 1;
	public static final int  MODE_EFFECT_ONLY = 2;
	
	/**
	 * Request codes for startActivityForResult. onPreferenceClick sends them and onActivityResult
	 * matches them in its switch, so each one must differ from all the others.
	 */
	private final int DISPLAY_EFFECT = 1000;
	private final int DISPLAY_TIME = 1001;
	
	/**
	 * Request codes for the font, colour and paragraph pickers. Like the display codes above, each
	 * is matched by a case in onActivityResult.
	 */
	private final int FONT_COLOR = 1002;
	private final int FONT_SIZE = 1003;
	private final int SHADOW_COLOR = 1004;
	private final int STROKE_COLOR = 1005;	
	private final int FONT_FACENAME = 1006;
	private final int LINE_BREAK = 1007;
	private final int LINE_SPACING = 1008;
	private final int FONT_ALIGN = 1009;
	
	/**
	 * Display rows. They exist only in modes 0 and 2, and the effect row exists only when
	 * SlideTagManager's mnSpTransition is 0, so both can stay null and every use checks for null
	 * first.
	 */
	private SgTextValuePreference2 mSlideEffect;
	private SgTextValuePreference2 mDisplayTime;
	
	/**
	 * Font, effect and paragraph rows, built only when the mode is not MODE_EFFECT_ONLY.
	 * onActivityResult calls applyNewData on several of them without a null check. That works only
	 * because their picker results come back only after their own row was clicked.
	 */
	private SgTextValuePreference2 mFontFaceName;
	private SgColorPreference2 mFontColor;
	private SgSizePreference2 mFontSize;
	private SgCheckPreference2 mFontBold;
	private SgCheckPreference2 mFontItalic;
	private SgCheckPreference2 mFontShadow;
	private SgColorPreference2 mShadowColor;
	
	private SgCheckPreference2 mFontStroke;	
	private SgColorPreference2 mStrokeColor;
	private SgTextValuePreference2 mLineBreak;

	private SgTextValuePreference2 mLineSpacing;
	private SgAlignmentPreference2 mFontAlign;
	
	/**
	 * Items passed in and handed back. The non-Dft fields are the ones edited and returned. The
	 * Dft fields are resolved the same way and written back into the Intent in onPause.
	 */
	private TemplateImageExItemData	mTemplateImageExItemData, mTemplateImageExItemDataDft;
	private TemplateImageItemData 	mTemplateImageItemData, mTemplateImageItemDataDft;
	private TemplateTextItemData	mTemplateTextItemData,	mTemplateTextItemDataDft;
	/**
	 * The text style being edited when an image-ex item is present. It stays null when only a
	 * plain text item is edited; every later read then falls through to mTemplateTextItemData.
	 */
	private SubItemTextData 		mSubItemTextData, mSubItemTextDataDft;
	
	/**
	 * Three-letter ISO 639 language code. The default-style builders compare it with "kor" to
	 * choose the font file.
	 */
	private String mLocale;
	
	// PageOption;
	// 0: Effect + Edit Mode , 
	// 1: Edit Mode ,
	// 2: Effect Mode
	private int mnSettingMode = 0;
	/**
	 * Indices of the edited group inside arSubItemGroupData and of the edited entry inside that
	 * group's arSubItemTextData.
	 */
	private int mnEditingGroupIdx = 0;
	private int mnEditingTitleIdx = 0;
	/**
	 * When true, the edited entry is looked up in group mnEditingGroupIdx whatever the mode, and a
	 * missing entry is replaced by a centred, size-50 default instead of the bottom-right, size-20
	 * one.
	 */
	private boolean mbNotAddible = false;
	
	/**
	 * Screen density and pixel width. getCurrentVlaue scales layout sizes by the width; the title
	 * text size is divided by the density.
	 */
	private float mfDensity = 1.0f;
	private int mnWidth;
	/**
	 * Set from the display rotation in onCreate. It picks the 1920 or 1080 reference width, which
	 * bar dimension is sized, the axis tested by the back-button gesture and the slide animations.
	 */
	private boolean mbLandscape = false;
	
	/**
	 * Set by any toggle, any seek bar message or any OK picker result. returnData does nothing
	 * while it is false, so leaving without a change sets no result.
	 */
	private boolean mOptionChange = false;
	
	/**
	 * Toggle states that mirror the edited style. onCreate derives them from the style, and
	 * onPreferenceClick flips them before rewriting the matching style fields.
	 */
	private boolean mBold = false;
	private boolean mItalic = false;
	private boolean mShadow = false;
	private boolean mStroke = false;
	
	/**
	 * The order is required. The extras and the edited style must be resolved before
	 * createPreferenceHierarchy reads them, the layout must be set before ViewUI finds its views,
	 * and the rows must exist before the listeners are attached at the end.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// App-wide settings. The stored language code is applied to the base context before any
		// string is loaded, and "DisableAutoLock", which defaults to true, keeps the screen on
		// while this screen is shown.
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
		
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), pref.getInt("LanguageCode", 0));			
		
		if (pref.getBoolean("DisableAutoLock", true))
	    	getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Read after the locale change above. Both default-style builders and the font-face lookup
		// depend on this code.
		mLocale = Locale.getDefault().getISO3Language();
		
		// Any of these extras may be missing, which leaves its field null. Later code tests which
		// item is non-null to decide whether an image-ex item, a plain image item or a plain text
		// item is being edited.
		Intent getIntent			= getIntent();
		Bundle bundle				= getIntent.getExtras();
		mTemplateImageExItemData	= bundle.getParcelable("ImageExEdit");
		mTemplateImageExItemDataDft	= bundle.getParcelable("ImageExEditDft");	
		mTemplateImageItemData 		= bundle.getParcelable("ImageItemEdit");
		mTemplateImageItemDataDft 	= bundle.getParcelable("ImageItemEditDft");	
		
		mTemplateTextItemData		= bundle.getParcelable("TextEdit");
		mTemplateTextItemDataDft	= bundle.getParcelable("TextEditDft");

		// Mode, indices and the not-addible flag. The defaults are effect-plus-font mode, group 0,
		// entry 0 and addible.
		mnSettingMode				= getIntent.getIntExtra("SettingMode", MODE_EFFECT_FONT);
		mnEditingGroupIdx			= getIntent.getIntExtra("EditingGroupIdx", 0);
		mnEditingTitleIdx			= getIntent.getIntExtra("EditingTitleIdx", 0);
		mbNotAddible				= getIntent.getBooleanExtra("NotAddible", false);
				
		// Width and density come from the default display's metrics. widthPixels follows the
		// current orientation, so it is the landscape width when the screen is rotated.
		Display display = getWindowManager().getDefaultDisplay();		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		display.getMetrics(displaymetrics);
		mfDensity = displaymetrics.density;
		mnWidth = displaymetrics.widthPixels;
		
		// Rotation values 1 and 3 count as landscape and 2 and 4 as portrait. Any other value
		// leaves mbLandscape at its initial false.
		int nRotation = YouFrameUtils.getRealRotation(display.getRotation(), this.getResources().getConfiguration());
		if (nRotation == 1 || nRotation == 3)
		{
			mbLandscape = true;	
		}
        else if (nRotation == 2 || nRotation == 4) 
        { 
        	mbLandscape = false;
        }
		
		// In effect-only mode no text style is resolved, so mSubItemTextData stays null and the
		// font categories are never built.
		if (mnSettingMode != MODE_EFFECT_ONLY)
		{	
			// Three ways to find the entry to edit: by group and entry index when not addible; by
			// group and entry index with group 0 excluded in font-only mode; otherwise the first
			// entry of group 1.
			if (mTemplateImageExItemData != null)
			{
				SubItemGroupData subItemGroupData = null;
				
				// Not addible: group mnEditingGroupIdx is taken whenever the list has any groups,
				// then entry mnEditingTitleIdx if that group holds more entries than the index.
				if (mbNotAddible)
				{
					if (mTemplateImageExItemData.arSubItemGroupData.size() > 0)
						subItemGroupData = (SubItemGroupData) mTemplateImageExItemData.arSubItemGroupData.get(mnEditingGroupIdx);
					
	          	    if (subItemGroupData != null)
	          	    {
	          	    	if (subItemGroupData.arSubItemTextData.size() > mnEditingTitleIdx)
	          	    	{
	      					// The style edited here is a new SubItemTextData built from the chosen
	      					// entry. The item keeps its own entry object until returnData or
	      					// onPause stores the edited style back.
	      					mSubItemTextData  = new SubItemTextData((SubItemTextData) subItemGroupData.arSubItemTextData.get(mnEditingTitleIdx));
	          	    	}
	          	    }
				}
				else if (mnSettingMode == MODE_FONT_ONLY)
				{
	          		// Font-only mode accepts only group indices from 1 up to size minus one. For
	          		// example, index 0 leaves subItemGroupData null, so no entry is found and the
	          		// fallback below runs.
	          		if ((mnEditingGroupIdx > 0) && (mTemplateImageExItemData.arSubItemGroupData.size() > mnEditingGroupIdx))
	          			subItemGroupData = (SubItemGroupData) mTemplateImageExItemData.arSubItemGroupData.get(mnEditingGroupIdx);
	                	
	          		if (subItemGroupData != null)
	          		{
	          			if (subItemGroupData.arSubItemTextData.size() > mnEditingTitleIdx)
	          			{
	          				mSubItemTextData  = new SubItemTextData((SubItemTextData) subItemGroupData.arSubItemTextData.get(mnEditingTitleIdx));
	          			}
	          		}
				}
	          	else
	          	{
		        	// Effect-plus-font mode always starts from the first entry of group 1.
		        	// returnData later applies this one style to every entry of every group, so a
		        	// single sample is enough.
		        	if ( mTemplateImageExItemData.arSubItemGroupData.size() > 1 )
		        	{
		        		SubItemGroupData pSubItemGroupData = (SubItemGroupData) mTemplateImageExItemData.arSubItemGroupData.get(1);
		        		
		        		if( pSubItemGroupData != null )
		        		{
		        			if( pSubItemGroupData.arSubItemTextData != null && pSubItemGroupData.arSubItemTextData.size() > 0 )
		        			{
		        				mSubItemTextData  = new SubItemTextData((SubItemTextData) pSubItemGroupData.arSubItemTextData.get(0));
		        			}
		        		}
		        	}
	          	}	          		          
	        }
			
			// Nothing was found and no plain text item was passed, so a default style is built.
			// That call may also rebuild the edited group's entries inside
			// mTemplateImageExItemData.
			if (mSubItemTextData == null && mTemplateTextItemData == null)
			{
				mSubItemTextData = getDefaultSubItemTextData(mTemplateImageExItemData);	    			
			}
			
			// The Dft item is resolved by the same rules. This runs only when no default text item
			// was passed. In the not-addible case it reads group 0 rather than mnEditingGroupIdx.
			if (mTemplateImageExItemDataDft != null 
					&& mTemplateTextItemDataDft == null)
			{
				SubItemGroupData subItemGroupData = null;
				
				if (mbNotAddible)
				{
					if (mTemplateImageExItemDataDft.arSubItemGroupData.size() > 0)
						subItemGroupData = (SubItemGroupData) mTemplateImageExItemDataDft.arSubItemGroupData.get(0);
					
	          	    if (subItemGroupData != null)
	          	    {
	          	    	if (subItemGroupData.arSubItemTextData.size() > mnEditingTitleIdx)
	          	    	{
	          	    		mSubItemTextDataDft  = new SubItemTextData((SubItemTextData)subItemGroupData.arSubItemTextData.get(mnEditingTitleIdx));
	          	    	}
	          	    }
				}
				else if (mnSettingMode == MODE_FONT_ONLY)
				{
	          		if ((mnEditingGroupIdx > 0) && (mTemplateImageExItemDataDft.arSubItemGroupData.size() > mnEditingGroupIdx))
	          			subItemGroupData = (SubItemGroupData) mTemplateImageExItemDataDft.arSubItemGroupData.get(mnEditingGroupIdx);
	                	
	          		if (subItemGroupData != null)
	          		{
	          			if (subItemGroupData.arSubItemTextData.size() > mnEditingTitleIdx)
	          			{
	          				mSubItemTextDataDft  = new SubItemTextData((SubItemTextData) subItemGroupData.arSubItemTextData.get(mnEditingTitleIdx));
	          			}
	          		}
				}
	          	else
	          	{
		        	if ( mTemplateImageExItemDataDft.arSubItemGroupData.size() > 1 )
		        	{
		        		SubItemGroupData pSubItemGroupData = (SubItemGroupData) mTemplateImageExItemDataDft.arSubItemGroupData.get(1);
		        		
		        		if( pSubItemGroupData != null )
		        		{
		        			if( pSubItemGroupData.arSubItemTextData != null && pSubItemGroupData.arSubItemTextData.size() > 0 )
		        			{
		        				mSubItemTextDataDft  = new SubItemTextData((SubItemTextData)pSubItemGroupData.arSubItemTextData.get(0));
		        			}
		        		}
		        	}
	          	}
			}
			
			// Fallback for the Dft style. The call runs with the Dft item but still uses the
			// shared indices and the not-addible flag.
			if (mSubItemTextDataDft == null && mTemplateTextItemDataDft == null)
			{
				mSubItemTextDataDft = getDefaultSubItemTextData(mTemplateImageExItemDataDft);	    			
			}
			
			// Toggle states come from the style. Bold and italic are bits of nFontStyle, while
			// shadow and stroke are on when their radius or width is non-zero. For example,
			// nFontStyle 3 (BOLD|ITALIC) turns on both mBold and mItalic.
			if (mTemplateImageExItemData != null)
			{		
				mBold = ((mSubItemTextData.nFontStyle & Typeface.BOLD) == Typeface.BOLD);
				mItalic = ((mSubItemTextData.nFontStyle & Typeface.ITALIC) == Typeface.ITALIC);
				mShadow = (mSubItemTextData.fShadowRadius != 0.0f);
				mStroke = (mSubItemTextData.fStrokeWidth != 0);
			}
			else if (mTemplateTextItemData != null)
			{
				mBold = ((mTemplateTextItemData.nFontStyle & Typeface.BOLD) == Typeface.BOLD);
				mItalic = ((mTemplateTextItemData.nFontStyle & Typeface.ITALIC) == Typeface.ITALIC);
				mShadow = (mTemplateTextItemData.fShadowRadius != 0.0f);
				mStroke = (mTemplateTextItemData.fStrokeWidth != 0);
				
			}
		}
		
		// The rows are built first, then the layout. ViewUI sets the title to img_property, and
		// the lines after it overwrite that title for the mode, so that assignment must stay after
		// ViewUI.
		setPreferenceScreen(createPreferenceHierarchy());
		setContentView(R.layout.template_edit_property2);
		ViewUI();
		// Despite its name, this is the method below without parameters, not the Activity touch
		// callback. It attaches the gesture listener to the back button.
		onTouchEvent();
		
		// The title depends on the mode: image properties in effect-only mode, text properties in
		// the other two modes.
		TextView tvTitle = (TextView) findViewById(R.id.lo_title);
		if (mnSettingMode == MODE_EFFECT_ONLY)
		{
			tvTitle.setText(R.string.img_property);
		}
		else
		{
			tvTitle.setText(R.string.text_property);
		}
		
		// Recomputed after the layout is set up. It yields the same code as the read near the
		// start, because nothing in between changes the default locale.
		mLocale = Locale.getDefault().getISO3Language();
		
		// Rows not built in the current mode are still null, so each registration is guarded. All
		// clicks are then routed to onPreferenceClick.
		if (mSlideEffect != null)
		{
			mSlideEffect.setOnPreferenceClickListener(this);
		}
		
		if (mDisplayTime != null)
		{
			mDisplayTime.setOnPreferenceClickListener(this);
		}
		
        if (mFontFaceName != null)
        {
        	mFontFaceName.setOnPreferenceClickListener(this);
        }
        
        if (mFontColor != null)
        {
        	mFontColor.setOnPreferenceClickListener(this);
        }
        
        if (mFontSize != null)
        {
        	mFontSize.setOnPreferenceClickListener(this);
        }
        
        if (mFontBold != null)
        {
        	mFontBold.setOnPreferenceClickListener(this);
        }
        
        if (mFontItalic != null)
        {
        	mFontItalic.setOnPreferenceClickListener(this);
        }
        
        if (mFontShadow != null)
        {
        	mFontShadow.setOnPreferenceClickListener(this);
        }
        
        if (mShadowColor != null)
        {
        	mShadowColor.setOnPreferenceClickListener(this);
        }
        
        if (mFontStroke != null)
        {
        	mFontStroke.setOnPreferenceClickListener(this);
        }
        
        if (mStrokeColor != null)
        {
        	mStrokeColor.setOnPreferenceClickListener(this);
        }
        
        if (mLineBreak != null)
        {
        	mLineBreak.setOnPreferenceClickListener(this);
        }
        
        if (mLineSpacing != null)
        {
        	mLineSpacing.setOnPreferenceClickListener(this);
        }
        
        if (mFontAlign != null)
        {
        	mFontAlign.setOnPreferenceClickListener(this);
        }
	}//onCreate
		
	/**
	 * Leaves the screen when a touch on the back button is released far enough along one axis. The
	 * axis is x in landscape and y in portrait, and the threshold is two scaled button sizes.
	 */
	public void onTouchEvent()
	{
		Button backBtn = (Button) findViewById(R.id.btn_back);        	
        backBtn.setOnTouchListener(new View.OnTouchListener()
       	{
       		public boolean onTouch(View v, MotionEvent event)
       		{
       			int deviceW = mnWidth;
       			
       			// The button size is the reference 112 scaled by getCurrentVlaue. For example, a
       			// portrait width of 1080 gives 112, so the release threshold is 224 pixels.
       			int nBtnWidth = getCurrentVlaue(112, deviceW);
       			int nBtnHeight = (int) (nBtnWidth * 1.0f);
       			
       			switch(event.getAction())
       			{
	       	    	case MotionEvent.ACTION_DOWN:
	       	    		break;

	       	    	case MotionEvent.ACTION_MOVE:	       	    	
	       	    		break;

	       	    	case MotionEvent.ACTION_UP:
	       	    		// The coordinates are relative to the button view. They are tested only on
	       	    		// ACTION_UP; the down and move events pass through unchanged.
	       	    		float end_x = event.getX();
	       	    		float end_y = event.getY();
	       	    		
	       	    		if (mbLandscape)
	       	    		{
	       	    			if (end_x >= nBtnWidth * 2)
	       	    			{
	       	    				finishAnim();
	       	    			}
	       	    		}
	       	    		else
	       	    		{
	       	    			if (end_y >= nBtnHeight * 2)
	       	    			{
	       	    				finishAnim();
	       	    			}
	       	    		}
			       	    break;       		    	     		    
       			}
       			// Returns false in every case, so the button also receives its normal touch
       			// handling.
       			return false;
       		}
       	});
	}
	
	/**
	 * Scales a size given for a 1920-wide landscape or 1080-wide portrait reference to the real
	 * width. Adding 0.5 before truncating rounds to the nearest pixel. For example, 54 at a
	 * portrait width of 720 gives 54*720/1080 = 36.0, then 36.5, then 36.
	 */
	public int getCurrentVlaue(int value, int deviceW)
	{
		int nMagicValue;
		
		if (mbLandscape)
		{
			nMagicValue = (int) ((float) value * deviceW / 1920 + 0.5f);
		}
		else
		{
			nMagicValue = (int) ((float) value * deviceW / 1080 + 0.5f);
		}
		
		return nMagicValue;
	}
	
	/**
	 * Sizes the side bar, top bar, title bar and list padding from the one scaled button size. It
	 * needs the views from template_edit_property2 to exist, so it runs after setContentView.
	 */
	public void ViewUI()
	{
		int deviceW = mnWidth;

		int nBtnWidth = getCurrentVlaue(112, deviceW);
		int nBtnHeight = (int) (nBtnWidth * 1.0f);
		int nTextMgnL = 0;
		int nTextMgnT = 0;
	    int nTopBar = 0;
	    int nNumberBarMgnT = 0;
	    int nNumberBarMgnT2 = 0;
	    int nListMgnT = 0;
	    
		// Both branches give the same values. Each margin is a fixed fraction of the button size;
		// for example, with a 112 button nTextMgnT is 0.5625*112 = 63, and nTextMgnL is 54 scaled
		// the same way.
		if (mbLandscape)
		{			
			nTextMgnL = getCurrentVlaue(54, deviceW);
			nTextMgnT = (int) (nBtnWidth * 0.5625f);
			nTopBar = (int) (nBtnWidth * 0.446428571f);			
			nNumberBarMgnT2 = (int) (nBtnWidth * 1.5357142857f);
			nNumberBarMgnT = (int) (nBtnWidth * 0.955357142857f);
			nListMgnT = (int) (nBtnWidth * 0.178571428f);
		}
		else
		{
			nTextMgnT = (int) (nBtnWidth * 0.5625f);
			nTextMgnL = getCurrentVlaue(54, deviceW);
			nTopBar = (int) (nBtnWidth * 0.446428571f);
			nNumberBarMgnT2 = (int) (nBtnWidth * 1.5357142857f);
			nNumberBarMgnT = (int) (nBtnWidth * 0.955357142857f);
			nListMgnT = (int) (nBtnWidth * 0.178571428f);
		}		
				
    	// Only the dimension across the side bar is set: its width in landscape and its height in
    	// portrait. The other dimension keeps its value from the layout.
    	FrameLayout flo = (FrameLayout) this.findViewById(R.id.silde_side_bar);
       	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) flo.getLayoutParams();
       	
       	if (mbLandscape)
       	{
       		lp.width = nBtnWidth;
       	}
       	else
       	{
       		lp.height = nBtnHeight;
       	}
       	
       	flo.setLayoutParams(lp);
       	       	
    	FrameLayout numberBarPadding = (FrameLayout) this.findViewById(R.id.lo_top_bar_pd);
    	numberBarPadding.setPadding(0, 0, 0, 0);
    	
    	// The number bar height is nNumberBarMgnT2. The list padding below reuses this value so
    	// the list starts underneath the bar.
    	FrameLayout numberBar = (FrameLayout) this.findViewById(R.id.lo_top_bar_bg);
       	FrameLayout.LayoutParams lpNumber = (FrameLayout.LayoutParams) numberBar.getLayoutParams();       	
       	lpNumber.height = nNumberBarMgnT2;       	
       	numberBar.setLayoutParams(lpNumber);
       	
    	// The title text is inset nTextMgnL from the left and nTextMgnT from the top of its bar.
    	FrameLayout titleBarPadding = (FrameLayout) this.findViewById(R.id.lo_title_bar_pd);
    	titleBarPadding.setPadding(nTextMgnL, nTextMgnT, 0, 0);
    	
    	FrameLayout titlebar = (FrameLayout) this.findViewById(R.id.lo_title_bar_bg);    	   	
        FrameLayout.LayoutParams lpNumberBar = (FrameLayout.LayoutParams) titlebar.getLayoutParams();
        lpNumberBar.height = nTopBar;
        titlebar.setLayoutParams(lpNumberBar);
                
    	FrameLayout listBar = (FrameLayout) this.findViewById(R.id.list_bar);
       	
    	// The list starts below the number bar plus a small gap of nListMgnT.
    	listBar.setPadding(0, nNumberBarMgnT2 + nListMgnT, 0, 0);
    	
    	TextView tvTitle = (TextView) this.findViewById(R.id.lo_title);
    	// setTextSize(float) takes scaled pixels, so the pixel size is divided by the density. For
    	// example, with nNumberBarMgnT2 of 172 and density 3, 172*0.235/3 is about 13.5.
    	tvTitle.setTextSize((float) (nNumberBarMgnT2 * 0.235 / mfDensity));
    	// The title set here is replaced by onCreate with the text that fits the mode.
    	tvTitle.setText(R.string.img_property);
	}
	
	/**
	 * Builds a style for a text that does not exist yet. When templateImageExItemData is null and a
	 * plain text item exists, null is returned; otherwise every branch reads its size.
	 */
	protected SubItemTextData getDefaultSubItemTextData(TemplateImageExItemData templateImageExItemData)
	{
		SubItemTextData defaultSubItemTextData = null;
		
		if (templateImageExItemData != null)
		{
			// Not addible gives a centred, 50-size, white, transparent-background box inset 20
			// pixels on every side. For example, a 600x400 item gives a 560x360 box at (20,20).
			if (mbNotAddible)
			{
				defaultSubItemTextData = new SubItemTextData();	    		
				
				defaultSubItemTextData.nX = 20;
				defaultSubItemTextData.nY = 20;    			
				defaultSubItemTextData.nWidth = templateImageExItemData.nWidth - 40;    			
				defaultSubItemTextData.nHeight = templateImageExItemData.nHeight - 40;    			
				defaultSubItemTextData.strAlign = "center";
				defaultSubItemTextData.strBGColor = "#00000000";
				defaultSubItemTextData.strText = "";
				
				if (mLocale.equals("kor"))
				{
					defaultSubItemTextData.strFontType = "font_kor_04.ttf";
				}
				else
				{
					defaultSubItemTextData.strFontType = "font_eng_07.ttf";
				}
				
				defaultSubItemTextData.nFontSize = 50;    			
				defaultSubItemTextData.strFontColor = "#ffffffff";
			}
			else
			{
				// A group index of 0, or one past the end of the list, gets the bottom-right
				// default without touching the item.
				if (mnEditingGroupIdx != 0)
				{
					if (mnEditingGroupIdx < templateImageExItemData.arSubItemGroupData.size())
					{
						SubItemGroupData subItemGroupDataBase = (SubItemGroupData) templateImageExItemData.arSubItemGroupData.get(0);
						SubItemGroupData subItemGroupData = (SubItemGroupData) templateImageExItemData.arSubItemGroupData.get(mnEditingGroupIdx);
						
						if (subItemGroupDataBase != null && subItemGroupData != null)
						{
							// This changes the item passed in. The target group's entries are
							// cleared, then refilled with two bottom-right defaults when group 0
							// is empty, or with one entry per entry of group 0.
							subItemGroupData.arSubItemTextData.clear();
							
							if (subItemGroupDataBase.arSubItemTextData.size() == 0)
							{
								subItemGroupData.arSubItemTextData.add(getOldDefaultSubItemTextData(templateImageExItemData));
								subItemGroupData.arSubItemTextData.add(getOldDefaultSubItemTextData(templateImageExItemData));
							}
							else
							{
								for (int i = 0; i < subItemGroupDataBase.arSubItemTextData.size(); ++i)
								{
									SubItemTextData subItemTextDataTemp = (SubItemTextData) subItemGroupDataBase.arSubItemTextData.get(i);
									
									if (subItemTextDataTemp == null)
									{
										// A null entry in group 0 becomes a blank SubItemTextData,
										// so the indices in the rebuilt group still match group 0.
										subItemGroupData.arSubItemTextData.add(new SubItemTextData());
									}
									else
									{
										subItemGroupData.arSubItemTextData.add(new SubItemTextData(subItemTextDataTemp));
									}                					
								}                				
							}
							
							// The returned style is a new object built from the rebuilt entry at
							// mnEditingTitleIdx. For example, if group 0 has 3 entries and the
							// index is 5, the bottom-right default is returned instead.
							if (subItemGroupData.arSubItemTextData.size() > mnEditingTitleIdx)
							{
								defaultSubItemTextData = new SubItemTextData((SubItemTextData) subItemGroupData.arSubItemTextData.get(mnEditingTitleIdx));
							}
							else
							{
								defaultSubItemTextData = getOldDefaultSubItemTextData(templateImageExItemData);
							}
						}
						else
						{
							defaultSubItemTextData = getOldDefaultSubItemTextData(templateImageExItemData);
						}
					}
					else
					{
						defaultSubItemTextData = getOldDefaultSubItemTextData(templateImageExItemData);
					}
				}
				else
				{
					defaultSubItemTextData = getOldDefaultSubItemTextData(templateImageExItemData);
				}
			}			
		}
		else if (mTemplateTextItemData == null)
		{
			defaultSubItemTextData = getOldDefaultSubItemTextData(templateImageExItemData);
		}
		
		return defaultSubItemTextData;
	}
	
    /**
     * Builds the bottom-right, size-20, white-text default used for new texts. It reads the item's
     * width and height, so it needs a non-null item. For example, a 600x400 item gives a 560x360
     * box at (20,20).
     */
    protected SubItemTextData getOldDefaultSubItemTextData(TemplateImageExItemData templateImageExItemData)
    {
    	SubItemTextData defaultSubItemTextData = new SubItemTextData();	    		
    	defaultSubItemTextData.nX = 20;
    	defaultSubItemTextData.nY = 20;    			
    	defaultSubItemTextData.nWidth = templateImageExItemData.nWidth - 40;    			
    	defaultSubItemTextData.nHeight = templateImageExItemData.nHeight - 40;    			
    	defaultSubItemTextData.strAlign = "bottom|right";
    	defaultSubItemTextData.strBGColor = "#00000000";
    	defaultSubItemTextData.strText = "";
    	
    	// Korean locales get font_kor_04.ttf; every other locale gets font_eng_07.ttf.
    	if (mLocale.equals("kor"))
    	{
    		defaultSubItemTextData.strFontType = "font_kor_04.ttf";
    	}
    	else
    	{
    		defaultSubItemTextData.strFontType = "font_eng_07.ttf";
    	}
    	
    	defaultSubItemTextData.nFontSize = 20;    			
    	defaultSubItemTextData.strFontColor = "#ffffffff";
    	
		return defaultSubItemTextData;
	}
	
	/**
	 * Passes the view trees of the value, colour, size and alignment rows, then the whole decor
	 * view, to YouFrameUtils.recursiveRecycle. It asks for a garbage collection before
	 * super.onDestroy and logs the used heap afterward.
	 */
	@Override
    protected void onDestroy() 
    {
		if (mDisplayTime != null)
		{
			YouFrameUtils.recursiveRecycle(mDisplayTime.getPreferenceFrameLayout());
		}
		
		if (mSlideEffect != null)
		{
			YouFrameUtils.recursiveRecycle(mSlideEffect.getPreferenceFrameLayout());
		}
		
		if (mFontFaceName != null)
		{
			YouFrameUtils.recursiveRecycle(mFontFaceName.getPreferenceFrameLayout());
		}
		
        if (mFontColor != null)
        {
        	YouFrameUtils.recursiveRecycle(mFontColor.getPreferenceFrameLayout());
        }
        
        if (mFontSize != null)
        {
        	YouFrameUtils.recursiveRecycle(mFontSize.getPreferenceFrameLayout());
        }
        
        if (mShadowColor != null)
        {
        	YouFrameUtils.recursiveRecycle(mShadowColor.getPreferenceFrameLayout());
        }
        
        if (mStrokeColor != null)
        {
        	YouFrameUtils.recursiveRecycle(mStrokeColor.getPreferenceFrameLayout());
        }
        
        if (mLineBreak != null)
        {
        	YouFrameUtils.recursiveRecycle(mLineBreak.getPreferenceFrameLayout());
        }
        
        if (mLineSpacing != null)
        {
        	YouFrameUtils.recursiveRecycle(mLineSpacing.getPreferenceFrameLayout());
        }
        
        if (mFontAlign != null)
        {
        	YouFrameUtils.recursiveRecycle(mFontAlign.getPreferenceFrameLayout());
        }
    	
        YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
        
		System.gc();
		
        super.onDestroy();
        
		DebugLog.ilog("onDestroy 999Used Heap: " + YouFrameUtils.getUsedHeapMemory() + " MB");
    }
	
	/**
	 * Required by View.OnClickListener and left empty. Row clicks go through onPreferenceClick,
	 * and the back button goes through mOnClick or the touch gesture.
	 */
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * returnData runs before finish so that its setResult is in place when the activity closes.
	 * The exit animation slides to the right in landscape and to the bottom in portrait.
	 */
	public void finishAnim()
	{
		returnData();
		finish();
		overridePendingTransition(R.anim.lefe_silde_in, 
				(mbLandscape) ? R.anim.right_slide_out : R.anim.bottom_sile_out);			
	}
	
	/**
	 * Closes the screen when the back button's id is clicked; clicks on any other view are
	 * ignored.
	 */
	public void mOnClick(View v)
	{
		switch(v.getId())
    	{
    		case R.id.btn_back:
    		{
    			finishAnim();
    			break;
    		}
    		
    		default:
    			break;
    	}
	}
	
	/**
	 * The result is set before super.onBackPressed, which finishes the activity. The exit
	 * animation is the same as in finishAnim.
	 */
	public void onBackPressed() 
	{
		returnData();
		super.onBackPressed();
		
		overridePendingTransition(R.anim.lefe_silde_in, 
				(mbLandscape) ? R.anim.right_slide_out : R.anim.bottom_sile_out);
	}
	
	/**
	 * Applies the edited style to the image-ex item according to the mode, then returns all three
	 * items with RESULT_OK. Without mOptionChange nothing is set, so the caller gets the platform
	 * default result.
	 */
	public void returnData()
	{
		if (mOptionChange)
        {
		
	        if (mTemplateImageExItemData != null) 
	        {
	        	// Mode 0 restyles every entry of every group and keeps each entry's own text. For
	        	// example, a group holding texts "A" and "B" ends up with two entries in the
	        	// edited style that still read "A" and "B".
	        	if (mnSettingMode == MODE_EFFECT_FONT) 
	        	{        	
	    			for (int j = 0; j < mTemplateImageExItemData.arSubItemGroupData.size(); j++)
	    			{
	    				SubItemGroupData pSubItemGroupData = (SubItemGroupData) mTemplateImageExItemData.arSubItemGroupData.get(j);				
	    				 
	    				if (pSubItemGroupData != null)
	    				{
	    					// arSubItemTextData.
	    					for (int k = 0; k < pSubItemGroupData.arSubItemTextData.size(); k++)
	    					{
	    						
	    		    			SubItemTextData pSubItemTextData = (SubItemTextData) pSubItemGroupData.arSubItemTextData.get(k);
	    		    			
		    					if (pSubItemTextData != null)
		    					{		    						
		    						// A separate object is built for each entry, so assigning
		    						// strText changes only that entry and never mSubItemTextData.
		    						SubItemTextData subItemTextDataNew = new SubItemTextData(mSubItemTextData);
		    						subItemTextDataNew.strText = pSubItemTextData.strText;
		    						
		    						pSubItemGroupData.arSubItemTextData.set(k, subItemTextDataNew);
		    					}	    						    					
	    					}
	    				}
	    			}
				}
				else if (mnSettingMode == MODE_FONT_ONLY) 
				{
	        		if (mTemplateImageExItemData.arSubItemGroupData.size() > mnEditingGroupIdx)
	        		{
		    			SubItemGroupData pSubItemGroupData = (SubItemGroupData) mTemplateImageExItemData.arSubItemGroupData.get(mnEditingGroupIdx);				
		    			 
		    			if (pSubItemGroupData != null 
		    					&& pSubItemGroupData.arSubItemTextData.size() > mnEditingTitleIdx)
		    			{
		        			pSubItemGroupData.arSubItemTextData.set(mnEditingTitleIdx, mSubItemTextData);
		    			}
	        		}
				}
				else if (mnSettingMode == MODE_EFFECT_ONLY)        		
				{
					if (SlideTagManager.getInstance().mnSpTransition == 0
							&& mTemplateImageExItemData.nTextureFade == 0)
					{
				        Intent effectIntent = new Intent();
				        effectIntent.putExtra("sildeeffect", mTemplateImageExItemData.nSlideEffect);
				        effectIntent.putExtra("sildetime", mTemplateImageExItemData.nSlideTime);
				        effectIntent.setAction("apply_effect");
				        sendBroadcast(effectIntent);
					}
				}	        
	        }
	
			// All three items are returned, whichever were passed in. Any that were absent go back
			// as null extras.
			Intent intent = new Intent();
			
			intent.putExtra("ReturnImageExObject", mTemplateImageExItemData);
			intent.putExtra("ReturnImageObject", mTemplateImageItemData);
			intent.putExtra("ReturnTextObject", mTemplateTextItemData);
										
			setResult(RESULT_OK, intent);
        }
	}
	
	/**
	 * Creates the top-level preference screen.
	 */
	@SuppressWarnings("deprecation")
	private PreferenceScreen createPreferenceHierarchy() 
	{	    
	    // Root
	    PreferenceManager preManager = getPreferenceManager();
	    
	    if( preManager == null )
	        return null;
	    
	    PreferenceScreen root = preManager.createPreferenceScreen(this);
	    
	    if( root == null )
	        return null;
	    
	    // strValue is shared by every row. A row whose source item is absent shows whatever the
	    // previous assignment left, which starts as null.
	    String strValue = null;
	    
	    // nCount stays 0 and is passed unchanged to every category.
	    int nCount = 0;
	    
	    // Display.	
	    if (mnSettingMode != MODE_FONT_ONLY)
	    {
			// DisplayOptions
			SgPreferenceCategorySideBar infoCategory	= new SgPreferenceCategorySideBar(
					this,
					getString(R.string.display),
					mnWidth,
					false,
					false, 
					false, 
					mbLandscape, mfDensity,
					nCount,
					0, 
					false);
			
	        root.addPreference(infoCategory);
	       
	       	// The effect row is added only when SlideTagManager reports an mnSpTransition of 0.
	       	// Otherwise the display category holds only the time row.
	       	if (SlideTagManager.getInstance().mnSpTransition == 0)
	       	{
	    	    if (mTemplateImageExItemData != null)
	            {        
	        		// nType 20 turns the effect number into its name: 0 is random slide and 1 is
	        		// fade in/out.
	        		strValue = getValueString(mTemplateImageExItemData.nSlideEffect, 20);
	            }
	            else if (mTemplateImageItemData != null)
	            {
	            	strValue = getValueString(mTemplateImageItemData.nSlideEffect, 20);
	            }
	    
	            mSlideEffect = new SgTextValuePreference2(this, 
	            		getString(R.string.effect), 
	            		strValue,
	            		true, 
	            		mbLandscape, 
	            		mnWidth, 
	            		mfDensity);
	    
	            mSlideEffect.setKey("slide_effect");
	            infoCategory.addPreference(mSlideEffect);
		    }
	
	        if (mTemplateImageExItemData != null)
	        {        
	    		// nType 7 turns milliseconds into a seconds or minutes label, with a floor of 5
	    		// seconds.
	    		strValue = getValueString(mTemplateImageExItemData.nSlideTime, 7);
	        }
	        else if (mTemplateImageItemData != null)
	        {
	        	strValue = getValueString(mTemplateImageItemData.nSlideTime, 7);
	        }    	
	    
	        mDisplayTime = new SgTextValuePreference2(this, 
	        		getString(R.string.slide_playtime), 
	        		strValue, 
	        		true,
	        		mbLandscape, 
	        		mnWidth, 
	        		mfDensity);
	    
	        mDisplayTime.setKey("display_time");
	        infoCategory.addPreference(mDisplayTime);
	    }
	    
	    if (mnSettingMode != MODE_EFFECT_ONLY)
	    {
	    	// Font...
	    	SgPreferenceCategorySideBar fontCategory = new SgPreferenceCategorySideBar(
					this, 
					getString(R.string.font),
					mnWidth,
   	                false, 
					false, 
					false, 
					mbLandscape, 
					mfDensity, 
					nCount,
					0, 
					false);
	        
	        root.addPreference(fontCategory);
	        
	        // Every font row reads the sub-item style when an image-ex item is present, and the
	        // plain text item otherwise.
	        if (mTemplateImageExItemData != null)
	        {
	        	strValue = mSubItemTextData.strFontType;
	        }
	        else if (mTemplateTextItemData != null)
	        {
	        	strValue = mTemplateTextItemData.strFontType;
	        }
	        
	        mFontFaceName = new SgTextValuePreference2(this, 
					getString(R.string.facename), 
					strValue, 
	        		true,
					mbLandscape, 
					mnWidth, 
					mfDensity);	                
	                
				mFontFaceName.setKey("facename");
				mFontFaceName.setFontPreference(true);
				fontCategory.addPreference(mFontFaceName);			
				
		        if (mTemplateImageExItemData != null)
		        {
		        	strValue = mSubItemTextData.strFontColor;
		        }
		        else if (mTemplateTextItemData != null)
		        {
		        	strValue = mTemplateTextItemData.strFontColor;
		        }				
				
				mFontColor = new SgColorPreference2(this, 
						getString(R.string.color), 
						strValue,
						true, 
						mbLandscape, 
						mnWidth, 
						mfDensity);	
				
				mFontColor.setKey("color");
				fontCategory.addPreference(mFontColor);
				
		        // The size row also receives the text box height of whichever source is in use.
		        // Its seek bar position is set to the current font size below.
		        if (mTemplateImageExItemData != null)
		        {
		        	strValue = getValueString(mSubItemTextData.nFontSize, 2);
		        	
		    		mFontSize = new SgSizePreference2(this, 
								getString(R.string.size), 
								strValue, 
								mbLandscape, 
								mnWidth, 
								mfDensity,
								mSubItemTextData.nHeight);
		        }
		        else if (mTemplateTextItemData != null)
		        {
		        	strValue = getValueString(mTemplateTextItemData.nFontSize, 2);
		        	
		    		mFontSize = new SgSizePreference2(this, 
		    						getString(R.string.size), 
		    						strValue, 
		    						mbLandscape, 
		    						mnWidth, 
		    						mfDensity,
		    						mTemplateTextItemData.nHeight);
		    		
		        }
				
		        if (mTemplateImageExItemData != null)
		        {
		        	mFontSize.setSeekbarPos(mSubItemTextData.nFontSize);
		        }
		        else if (mTemplateTextItemData != null)
		        {
					mFontSize.setSeekbarPos(mTemplateTextItemData.nFontSize);		        	
		        }
	            
				// Seek bar moves reach m_SeekBarHandler, which stores the new size directly
				// without a picker round trip.
				mFontSize.setNotifyHandler(m_SeekBarHandler);
				mFontSize.setKey("size");
				fontCategory.addPreference(mFontSize);		
				
				// Effect...
		    	SgPreferenceCategorySideBar effectCategory = new SgPreferenceCategorySideBar(
						this, 
						getString(R.string.effect),
						mnWidth,
						false,
						false, 
						false,
						mbLandscape, 
						mfDensity, 
						nCount,
						0, 
						false);
		        
		        root.addPreference(effectCategory);
		        
		    	// The check rows get their initial state both through the constructor and through
		    	// setCheckedEx. onPreferenceClick keeps them in sync with the flags afterward.
		    	mFontBold = new SgCheckPreference2(this, 
		    						getString(R.string.bold), 
		    						mBold, 
		    						mbLandscape, 
		    						mnWidth, 
		    						mfDensity);				
				mFontBold.setKey("bold");
				mFontBold.setTitle(R.string.bold);
				mFontBold.setCheckedEx(mBold);	
		    	effectCategory.addPreference(mFontBold);
		    	
		    	mFontItalic = new SgCheckPreference2(this, 
		    						getString(R.string.italic), 
		    						mItalic, 
		    						mbLandscape, 
		    						mnWidth, 
		    						mfDensity);				
				mFontItalic.setKey("italic");
				mFontItalic.setTitle(R.string.italic);
				mFontItalic.setCheckedEx(mItalic);	
		    	effectCategory.addPreference(mFontItalic);  
		    	
			    mFontShadow = new SgCheckPreference2(this, 
			    			getString(R.string.shadow), 
			    			mShadow, 
			    			mbLandscape, 
			    			mnWidth, 
			    			mfDensity);	        	
			    	
			    mFontShadow.setKey("shadow");
			    mFontShadow.setTitle(R.string.shadow);
			    mFontShadow.setCheckedEx(mShadow);	
			    effectCategory.addPreference(mFontShadow);
			    
		        if (mTemplateImageExItemData != null)
		        {
		        	strValue = mSubItemTextData.strShadowColor;
		        }
		        else if (mTemplateTextItemData != null)
		        {
		        	strValue = mTemplateTextItemData.strShadowColor;
		        }			    
			    
			    mShadowColor = new SgColorPreference2(this, 
		        				getString(R.string.color), 
		        				strValue, 
		        				true, 
		        				mbLandscape, 
		        				mnWidth, 
		        				mfDensity);        		
			    mShadowColor.setKey("shadow_color");
			    // setSubColorTitle(true) is applied to the shadow and stroke colour rows and not
			    // to the main font colour row.
			    mShadowColor.setSubColorTitle(true);
			    effectCategory.addPreference(mShadowColor);
			    
		    	mFontStroke = new SgCheckPreference2(this, 
		    						getString(R.string.stroke), 
		    						mStroke, 
		    						mbLandscape, 
		    						mnWidth, 
		    						mfDensity);
				mFontStroke.setKey("stroke");
				mFontStroke.setTitle(R.string.stroke);
				mFontStroke.setCheckedEx(mStroke);	
				effectCategory.addPreference(mFontStroke);
				
		        if (mTemplateImageExItemData != null)
		        {
		        	strValue = mSubItemTextData.strStrokeColor;
		        }
		        else if (mTemplateTextItemData != null)
		        {
		        	strValue = mTemplateTextItemData.strStrokeColor;
		        }				
				
				mStrokeColor = new SgColorPreference2(this, 
						getString(R.string.color), 
						strValue, 
						true, 
						mbLandscape, 
						mnWidth, 
						mfDensity);
				
				mStrokeColor.setSubColorTitle(true);
				mStrokeColor.setKey("stroke_color");
				effectCategory.addPreference(mStrokeColor);
				
				// Paragraph...
		    	SgPreferenceCategorySideBar paragraphCategory = new SgPreferenceCategorySideBar(
						this, 
						getString(R.string.paragraph),
						mnWidth,
						false,
						false, 
						false,
						mbLandscape, 
						mfDensity, 
						nCount,
						0, 
						false);
		        
		        root.addPreference(paragraphCategory);
		        
		        if (mTemplateImageExItemData != null)
		        {
		        	// nType 4 builds its label from the nWordBreak fields themselves: char wrap
		        	// when one of them is 1, word wrap otherwise.
		        	strValue = getValueString(mSubItemTextData.nWordBreak, 4);
		        }
		        else if (mTemplateTextItemData != null)
		        {
		        	strValue = getValueString(mTemplateTextItemData.nWordBreak, 4);
		        }
		       
		        mLineBreak = new SgTextValuePreference2(this, 
			        		getString(R.string.line_break), 
							strValue, 
							true, 
							mbLandscape, 
							mnWidth, 
							mfDensity);
				
		        mLineBreak.setKey("line_break");
		        paragraphCategory.addPreference(mLineBreak);
		        
		        if (mTemplateImageExItemData != null)
		        {
		        	// nType 5 ignores the value passed in and reads fTextLineSpacing from the
		        	// fields, so the int cast here does not affect the label.
		        	strValue = getValueString((int) mSubItemTextData.fTextLineSpacing, 5);
		        }
		        else if (mTemplateTextItemData != null)
		        {
		        	strValue = getValueString(mTemplateTextItemData.nWordBreak, 5);
		        }				
				
	        	mLineSpacing = new SgTextValuePreference2(this, 
			        		getString(R.string.line_spacing), 
							strValue, 
							true, 
							mbLandscape, 
							mnWidth, 
							mfDensity);
				
		        mLineSpacing.setKey("line_spacing");
		        paragraphCategory.addPreference(mLineSpacing);
		        
		        if (mTemplateImageExItemData != null)
		        {
		        	strValue = mSubItemTextData.strAlign;
		        }
		        else if (mTemplateTextItemData != null)
		        {
		        	strValue = mTemplateTextItemData.strAlign;
		        }				
				
	        	mFontAlign = new SgAlignmentPreference2(this, 
			        		getString(R.string.alignment), 
							strValue, 
							true, 
							mbLandscape, 
							mnWidth, 
							mfDensity);
				
	        	mFontAlign.setKey("alignment");
	        	paragraphCategory.addPreference(mFontAlign);	        
	    }
	    
	    return root;

	}
	
	/**
	 * Turns a stored value into a row label. The nType codes match the ListValueType values sent
	 * to SizeListActivity2: 2 is a plain number, 3 a pixel count, 20 an effect name, 7 a play
	 * time, 5 line spacing and 4 line break. Any other type gives an empty string.
	 */
	protected String getValueString(int value, int nType)
	{
		String strValue = "";
		if (nType == 2)
		{
			strValue = Integer.toString(value);
		}
		else if (nType == 3)
		{
			strValue = Integer.toString(value) + " " + getString(R.string.pixel);
		}
		else if (nType == 20)
		{
            switch (value)
            {
	   	    	case 0: //Random Slide.
	   	    		strValue = getString(R.string.random_slide);
	   	    		break;
	        	
				case 1: //Fade In/Out
	   	    		strValue = getString(R.string.fade_inout);
					break;
					
				// Effect numbers other than 0 and 1 have no label and show as empty.
				default:
					break;
            }
		}
		else if (nType == 7)
		{
            // Times below 5000 ms are shown as 5 seconds. Integer division drops the remainders.
            // For example, 3000 gives "5 sec", 59999 gives "59 sec", and 90000 gives 90 seconds,
            // which shows as "1 min".
            int nSec = value;
            if (nSec < 5000)
            	nSec = 5000;
            
            nSec = nSec / 1000;
            if (nSec < 60)
            {
            	strValue = Integer.toString(nSec) + " " + getString(R.string.sec);
            }
            else
            {
            	strValue = Integer.toString(nSec / 60) + " " + getString(R.string.min);
            }
		}
		else if (nType == 5)
		{		
			// With a sub-item style present, 1.5 is checked on both sources before 2.0. For
			// example, a sub-item at 2.0 with a text item at 1.5 shows the 1.5 label.
			if (mSubItemTextData != null)
			{		
				if (mSubItemTextData.fTextLineSpacing == 1.5f)
				{
					strValue = getString(R.string.line_1_5);
				}
				else if (mTemplateTextItemData != null 
						&& mTemplateTextItemData.fTextLineSpacing == 1.5f)
				{
					strValue = getString(R.string.line_1_5);						
				}
				else if (mSubItemTextData != null 
						&& mSubItemTextData.fTextLineSpacing == 2.0f)
				{
					strValue = getString(R.string.line_2_0);
				}
				else if (mTemplateTextItemData != null 
						&& mTemplateTextItemData.fTextLineSpacing == 2.0f)
				{
					strValue = getString(R.string.line_2_0);						
				}
				else
				{
					strValue = getString(R.string.line_1_0);
				}
			}
			else if (mTemplateTextItemData != null)
			{
				if (mTemplateTextItemData.fTextLineSpacing == 1.5f)
				{
					strValue = getString(R.string.line_1_5);						
				}
				else if (mTemplateTextItemData.fTextLineSpacing == 2.0f)
				{
					strValue = getString(R.string.line_2_0);						
				}
				else
				{
					strValue = getString(R.string.line_1_0);
				}
			}
			else
			{
				strValue = getString(R.string.line_1_0);
			}
		}
		else if (nType == 4)
		{
			// The sub-item is checked first, then the text item. Any value other than 1 counts as
			// word wrap.
			if (mSubItemTextData != null
					&& mSubItemTextData.nWordBreak == 1)
			{
				strValue = getString(R.string.char_wrap);
			}
			else if (mTemplateTextItemData != null
					&& mTemplateTextItemData.nWordBreak == 1)
			{
				strValue = getString(R.string.char_wrap);
			}
			else
			{
				strValue = getString(R.string.word_wrap);
			}
		}
		
		return strValue;
	}
	
	/**
	 * Writes the edited style into the item with the same rules as modes 0 and 1 of returnData,
	 * but without the mOptionChange check and without the broadcast. It then stores all state in
	 * this activity's Intent, where getIntent can read it later.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		Intent intent = getIntent();
		
		if (mTemplateImageExItemData != null) 
        {
        	// When the back button leads here, returnData has already done this step. Running it
        	// twice gives the same entries as running it once, because the texts are kept and the
        	// same style is reapplied.
        	if (mnSettingMode == MODE_EFFECT_FONT) 
        	{        	
    			for (int j = 0; j < mTemplateImageExItemData.arSubItemGroupData.size(); j++)
    			{
    				SubItemGroupData pSubItemGroupData = (SubItemGroupData) mTemplateImageExItemData.arSubItemGroupData.get(j);				
    				 
    				if (pSubItemGroupData != null)
    				{
    					// arSubItemTextData.
    					for (int k = 0; k < pSubItemGroupData.arSubItemTextData.size(); k++)
    					{
    						
    		    			SubItemTextData pSubItemTextData = (SubItemTextData) pSubItemGroupData.arSubItemTextData.get(k);
    		    			
	    					if (pSubItemTextData != null)
	    					{
	    						SubItemTextData subItemTextDataNew = new SubItemTextData(mSubItemTextData);
	    						subItemTextDataNew.strText = pSubItemTextData.strText;
	    						
	    						pSubItemGroupData.arSubItemTextData.set(k, subItemTextDataNew);
	    					}	    						    					
    					}
    				}
    			}
			}
			else if (mnSettingMode == MODE_FONT_ONLY) 
			{
        		if (mTemplateImageExItemData.arSubItemGroupData.size() > mnEditingGroupIdx)
        		{
	    			SubItemGroupData pSubItemGroupData = (SubItemGroupData) mTemplateImageExItemData.arSubItemGroupData.get(mnEditingGroupIdx);				
	    			 
	    			if (pSubItemGroupData != null 
	    					&& pSubItemGroupData.arSubItemTextData.size() > mnEditingTitleIdx)
	    			{
	        			pSubItemGroupData.arSubItemTextData.set(mnEditingTitleIdx, mSubItemTextData);
	    			}
        		}
			}			
        }
		
		// Only the image-ex and text items and their Dft counterparts are stored; the plain image
		// item is not.
		intent.putExtra("ImageExEdit", mTemplateImageExItemData);
		intent.putExtra("ImageExEditDft", mTemplateImageExItemDataDft);
		intent.putExtra("TextEdit", mTemplateTextItemData);
		intent.putExtra("TextEditDft", mTemplateTextItemDataDft);
		
		intent.putExtra("SettingMode", mnSettingMode);
		intent.putExtra("EditingGroupIdx", mnEditingGroupIdx);
		intent.putExtra("EditingTitleIdx", mnEditingTitleIdx);
		intent.putExtra("NotAddible", mbNotAddible);
	}
	
	/**
	 * Returns true when a picker activity was opened, and false for the toggles and for unknown
	 * keys. Toggles change the style at once, while picker choices arrive later in
	 * onActivityResult.
	 */
	public boolean onPreferenceClick(Preference preference) 
	{
		boolean bRet = true;
		
        String key = preference.getKey();
        if( key.equals("slide_effect") )
        {
        	//Effect.
        	String strTitle = getString(R.string.effect) ;
    		// SizeListActivity2 receives the current value as "IntValue" and a ListValueType code
    		// that matches getValueString's nType: 20 for effects, 7 for time, 1 for font faces, 2
    		// for size, 4 for line break and 5 for line spacing.
    		Intent intent = new Intent(this.getBaseContext(), SizeListActivity2.class);
            
            if (mTemplateImageExItemData != null)
            {
            	intent.putExtra("IntValue", mTemplateImageExItemData.nSlideEffect);
            }
            else if (mTemplateImageItemData != null)
            {
            	intent.putExtra("IntValue", mTemplateImageItemData.nSlideEffect);
            }
            
    		intent.putExtra("ListValueType", 20);        		
    		intent.putExtra("Title", strTitle);
    		startActivityForResult(intent, DISPLAY_EFFECT);
    		overridePendingTransition(
    				(mbLandscape) ? R.anim.right_slide_in : R.anim.bottom_silde_in, 
    				R.anim.lefe_slide_out);
        }
        else if (key.equals("display_time"))
        {
        	//Slide time.
        	String strTitle = getString(R.string.slide_playtime);
    		Intent intent = new Intent(this.getBaseContext(), SizeListActivity2.class);
    		
            if (mTemplateImageExItemData != null)
            {
            	intent.putExtra("IntValue", mTemplateImageExItemData.nSlideTime);
            }
            else if (mTemplateImageItemData != null)
            {
            	intent.putExtra("IntValue", mTemplateImageItemData.nSlideTime);
            }
    		
    		intent.putExtra("ListValueType", 7);    		    
    		intent.putExtra("Title", strTitle);
    		startActivityForResult(intent, DISPLAY_TIME);
    		overridePendingTransition(
    				(mbLandscape) ? R.anim.right_slide_in : R.anim.bottom_silde_in, 
    				R.anim.lefe_slide_out);
        }
		else if (key.equals("facename"))
		{
			// The font face list receives the current file name under "FontName". When both
			// sources are null the extra is left out.
			String strTitle = getString(R.string.font) + " / " +  getString(R.string.facename);
			Intent intent = new Intent(this.getBaseContext(), SizeListActivity2.class);
			
			if (mSubItemTextData != null
					&& mSubItemTextData.strFontType != null)
			{
				intent.putExtra("FontName", mSubItemTextData.strFontType);
			}
			else if (mTemplateTextItemData != null
					&& mTemplateTextItemData.strFontType != null)
			{
				intent.putExtra("FontName", mTemplateTextItemData.strFontType);				
			}
			
			intent.putExtra("ListValueType", 1);    		    
			intent.putExtra("Title", strTitle);
			startActivityForResult(intent, FONT_FACENAME);
			overridePendingTransition(
    				(mbLandscape) ? R.anim.right_slide_in : R.anim.bottom_silde_in, 
    				R.anim.lefe_slide_out);
		}
		else if (key.equals("color"))
		{			
			// The colour pickers start from "#00000000" when the field is null;
			// YouFrameUtils.colorTextToInt converts the text to an int first.
			String strColor = "#00000000";
			
			if (mSubItemTextData != null
					&& mSubItemTextData.strFontColor != null)
			{
				strColor = mSubItemTextData.strFontColor;				
			}
			else if (mTemplateTextItemData != null
					&& mTemplateTextItemData.strFontColor != null)
			{
				strColor = mTemplateTextItemData.strFontColor;
				
			}
		
			Intent intent = new Intent(this.getBaseContext(), ColorPickerActivity2.class);			
            intent.putExtra("SelectedColor", YouFrameUtils.colorTextToInt( strColor )); 
            startActivityForResult(intent, FONT_COLOR);
            overridePendingTransition(
    				(mbLandscape) ? R.anim.right_slide_in : R.anim.bottom_silde_in, 
    				R.anim.lefe_slide_out);
		}
		else if (key.equals("size"))
		{
			String strTitle = getString(R.string.font) + " / " +  getString(R.string.size);
			Intent intent = new Intent(this.getBaseContext(), SizeListActivity2.class);
			
			if (mSubItemTextData != null)
			{
				intent.putExtra("IntValue", mSubItemTextData.nFontSize);
			}
			else if (mTemplateTextItemData != null)
			{
				intent.putExtra("IntValue", mTemplateTextItemData.nFontSize);				
			}
			
			intent.putExtra("ListValueType", 2);    		    
			intent.putExtra("Title", strTitle);
			startActivityForResult(intent, FONT_SIZE);
			overridePendingTransition(
    				(mbLandscape) ? R.anim.right_slide_in : R.anim.bottom_silde_in, 
    				R.anim.lefe_slide_out);
		}
		else if (key.equals("bold"))
		{
			// Bold and italic rebuild nFontStyle from both flags rather than flipping one bit:
			// bold or 0 first, then italic ORed in. For example, bold on and italic on give 1|2 =
			// 3. Any other bits in nFontStyle are dropped.
			mOptionChange = true;
			
			mBold = !mBold;
			mFontBold.setCheckedEx(mBold);
	
			if (mSubItemTextData != null)
			{
				mSubItemTextData.nFontStyle = mBold ? Typeface.BOLD : 0;
			}
			else if (mTemplateTextItemData != null)
			{
				mTemplateTextItemData.nFontStyle = mBold ? Typeface.BOLD : 0;				
			}
			
			if (mItalic && mSubItemTextData != null)
			{
	        	mSubItemTextData.nFontStyle |= Typeface.ITALIC;	
			}
			else if (mItalic && mTemplateTextItemData != null)
			{
				mTemplateTextItemData.nFontStyle |= Typeface.ITALIC;					
			}
			
			bRet = false;
		}
		else if (key.equals("italic"))
		{
			// Italic uses the same rebuild as bold, so both handlers always produce the same
			// nFontStyle for the same pair of flags.
			mOptionChange = true;
			
			mItalic = !mItalic;
			mFontItalic.setCheckedEx(mItalic);					
					
			if (mSubItemTextData != null)
			{
			    mSubItemTextData.nFontStyle = mBold ? Typeface.BOLD : 0;
			}
			else if (mTemplateTextItemData != null)
			{
				mTemplateTextItemData.nFontStyle = mBold ? Typeface.BOLD : 0;				
			}
			
	        if (mItalic && mSubItemTextData != null)
	        {
	        	mSubItemTextData.nFontStyle |= Typeface.ITALIC;	
	        }
	        else if (mItalic && mTemplateTextItemData != null)
	        {
	        	mTemplateTextItemData.nFontStyle |= Typeface.ITALIC;	
	        }
	        
	        bRet = false;
		}
		else if (key.equals("shadow"))
		{
			// Shadow on means offset (1,1) with radius 4. Off resets all three to zero, and a zero
			// radius is what onCreate reads as no shadow.
			mOptionChange = true;
			
			mShadow = !mShadow;
			mFontShadow.setCheckedEx(mShadow);
			
			if (mSubItemTextData != null)
			{
				mSubItemTextData.fShadowDX = (mShadow) ? 1 : 0;
				mSubItemTextData.fShadowDY = (mShadow) ? 1 : 0;
				mSubItemTextData.fShadowRadius = (mShadow) ? 4 : 0;
			}
			else if (mTemplateTextItemData != null)
			{
				mTemplateTextItemData.fShadowDX = (mShadow) ? 1 : 0;
				mTemplateTextItemData.fShadowDY = (mShadow) ? 1 : 0;
				mTemplateTextItemData.fShadowRadius = (mShadow) ? 4 : 0;				
			}
			
			bRet = false;
		}
		else if (key.equals("shadow_color"))
		{			
			String strColor = "#00000000";
			
			if (mSubItemTextData != null
					&& mSubItemTextData.strShadowColor != null)
			{
				strColor = mSubItemTextData.strShadowColor;				
			}
			else if (mTemplateTextItemData != null
					&& mTemplateTextItemData.strShadowColor != null)
			{
				strColor = mTemplateTextItemData.strShadowColor;				
			}
		
			Intent intent = new Intent(this.getBaseContext(), ColorPickerActivity2.class);			
            intent.putExtra("SelectedColor", YouFrameUtils.colorTextToInt( strColor )); 
            startActivityForResult(intent, SHADOW_COLOR);
            overridePendingTransition(
    				(mbLandscape) ? R.anim.right_slide_in : R.anim.bottom_silde_in, 
    				R.anim.lefe_slide_out);
		}
		else if (key.equals("stroke"))
		{
			// Stroke on sets the width to 3 and off sets it to 0. onCreate treats any non-zero
			// width as stroke on.
			mOptionChange = true;
			
			mStroke = !mStroke;
			mFontStroke.setCheckedEx(mStroke);
			
			if (mSubItemTextData != null)
			{
				mSubItemTextData.fStrokeWidth = (mStroke) ? 3 : 0;
			}
			else if (mTemplateTextItemData != null)
			{
				mTemplateTextItemData.fStrokeWidth = (mStroke) ? 3 : 0;
			}
			
			bRet = false;
		}
		else if (key.equals("stroke_color"))
		{
			String strColor = "#00000000";
			
			if (mSubItemTextData != null
					&& mSubItemTextData.strStrokeColor != null)
			{
				strColor = mSubItemTextData.strStrokeColor;				
			}
			else if (mTemplateTextItemData != null
					&& mTemplateTextItemData.strStrokeColor != null)
			{
				strColor = mTemplateTextItemData.strStrokeColor;				
			}
		
			Intent intent = new Intent(this.getBaseContext(), ColorPickerActivity2.class);			
            intent.putExtra("SelectedColor", YouFrameUtils.colorTextToInt(strColor)); 
            startActivityForResult(intent, STROKE_COLOR);
            overridePendingTransition(
    				(mbLandscape) ? R.anim.right_slide_in : R.anim.bottom_silde_in, 
    				R.anim.lefe_slide_out);
		}
		else if (key.equals("line_break"))
		{
			String strTitle = getString(R.string.paragraph) + " / " +  getString(R.string.line_break);
			Intent intent = new Intent(this.getBaseContext(), SizeListActivity2.class);
			
			if (mSubItemTextData != null)
			{
				intent.putExtra("IntValue", mSubItemTextData.nWordBreak);
			}
			else if (mTemplateTextItemData != null)
			{
				intent.putExtra("IntValue", mTemplateTextItemData.nWordBreak);				
			}
			
			intent.putExtra("ListValueType", 4);    		    
			intent.putExtra("Title", strTitle);
			startActivityForResult(intent, LINE_BREAK);
			overridePendingTransition(
    				(mbLandscape) ? R.anim.right_slide_in : R.anim.bottom_silde_in, 
    				R.anim.lefe_slide_out);
		}
		else if (key.equals("line_spacing"))
		{			
            // Maps the spacing to a list index: 1.5 to 1, 2.0 to 2, anything else to 0. This is
            // the inverse of onActivityResult's 1.0 + n*0.5.
            int nValue = 0;
            
			if (mSubItemTextData != null)
			{
	            if (mSubItemTextData.fTextLineSpacing == 1.5f)
	            	nValue = 1;
	            else if (mTemplateTextItemData != null 
	            		&& mTemplateTextItemData.fTextLineSpacing == 1.5f)					
					nValue = 1;
	            else if (mSubItemTextData != null 
	            		&& mSubItemTextData.fTextLineSpacing == 2.0f)					
					nValue = 2;
	            else if (mTemplateTextItemData != null 
	            		&& mTemplateTextItemData.fTextLineSpacing == 2.0f)
					nValue = 2;	            				
			}
			else if (mTemplateTextItemData != null)
			{				
	            if (mTemplateTextItemData.fTextLineSpacing == 1.5f)
	            {
	            	nValue = 1;	            	
	            }
	            else if (mTemplateTextItemData.fTextLineSpacing == 2.0f)
	            {
	            	nValue = 2;	            
	            }		            				
			}		
			
			String strTitle = getString(R.string.paragraph) + " / " +  getString(R.string.line_spacing);
			Intent intent = new Intent(this.getBaseContext(), SizeListActivity2.class);

			intent.putExtra("IntValue", nValue);			
			intent.putExtra("ListValueType", 5);    		    
			intent.putExtra("Title", strTitle);
			startActivityForResult(intent, LINE_SPACING);
			overridePendingTransition(
    				(mbLandscape) ? R.anim.right_slide_in : R.anim.bottom_silde_in, 
    				R.anim.lefe_slide_out);			
		}
        else if (key.equals("alignment"))
        {
        	String strTitle = getString(R.string.paragraph) + " / " +  getString(R.string.alignment);
            Intent intent1 = new Intent(this.getBaseContext(), PrefAlignActivity2.class);
            intent1.putExtra("Title", strTitle);
            
            int nAlignSys = 0;

            if (mSubItemTextData != null)
            {
            	nAlignSys = YouFrameUtils.getGravity(mSubItemTextData.strAlign);
            }
            else if (mTemplateTextItemData != null)
            {
            	nAlignSys = YouFrameUtils.getGravity(mTemplateTextItemData.strAlign);            	
            }
            
            // Maps the gravity to a 3x3 grid index, 0 to 8, read row by row from top-left to
            // bottom-right, with 3 as the default when nothing matches. For example, if getGravity
            // returns BOTTOM|RIGHT the index is 8. onActivityResult maps the index back to an
            // align string.
            int nAlign = 3;
            if (nAlignSys == (Gravity.TOP | Gravity.LEFT))
                nAlign = 0;
            else if (nAlignSys == (Gravity.TOP | Gravity.CENTER_HORIZONTAL))
                nAlign = 1;
            else if (nAlignSys == (Gravity.TOP | Gravity.RIGHT))
                nAlign = 2;
            else if (nAlignSys == (Gravity.CENTER_VERTICAL | Gravity.LEFT))
                nAlign = 3;
            else if (nAlignSys == (Gravity.CENTER))
                nAlign = 4;
            else if (nAlignSys == (Gravity.CENTER_VERTICAL | Gravity.RIGHT))
                nAlign = 5;
            else if (nAlignSys == (Gravity.BOTTOM | Gravity.LEFT))
                nAlign = 6;
            else if (nAlignSys == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL))
                nAlign = 7;
            else if (nAlignSys == (Gravity.BOTTOM | Gravity.RIGHT)) 
                nAlign = 8;
            
            int nGravity = 0;
            StringTokenizer st = new StringTokenizer( "[|]" );
            String []align = new String[st.countTokens()];
            int stCount = 0;
	        while (st.hasMoreTokens()) 
	        {
	        	align[stCount] = st.nextToken().trim();
	            if( align[stCount].compareTo("top") == 0 )
	                nGravity |= Gravity.TOP;
	            else if( align[stCount].compareTo("bottom") == 0 )
	                nGravity |= Gravity.BOTTOM;
	            else if( align[stCount].compareTo("left") == 0 )
	                nGravity |= Gravity.LEFT;
	            else if( align[stCount].compareTo("right") == 0 )
	                nGravity |= Gravity.RIGHT;
	            else if( align[stCount].compareTo("center_vertical") == 0 )
	                nGravity |= Gravity.CENTER_VERTICAL;
	            else if( align[stCount].compareTo("center_horizontal") == 0 )
	                nGravity |= Gravity.CENTER_HORIZONTAL;
	            else if( align[stCount].compareTo("center") == 0 )
	                nGravity |= Gravity.CENTER;
	            stCount++;
	        }
	        
            // PrefAlignActivity2 receives the grid index as "AlignPosition" and the title built
            // above.
            intent1.putExtra("AlignPosition", nAlign);             
            startActivityForResult(intent1, FONT_ALIGN);            
            overridePendingTransition(
    				(mbLandscape) ? R.anim.right_slide_in : R.anim.bottom_silde_in, 
    				R.anim.lefe_slide_out);        
        }
        else
        {
        	// Keys that match no row open nothing and report the click as not handled.
        	bRet = false;
        }
				
		return bRet;
	}
	
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) 
	{
	
	}	
	
	// Turns escaped "\n" sequences into real line breaks.
    public String applyCarriageReturn( String sText )
    {    	
    	// For example, a string holding the characters a, backslash, n, b becomes "a", a real
    	// newline and "b". The pattern matches a literal backslash followed by n, and the escaped
    	// backslash in the replacement produces a newline.
    	return sText.replaceAll("\\\\n", "\\\n");
    }
	
	/**
	 * Handles only RESULT_OK with data. Any such result sets mOptionChange, even when the value
	 * picked equals the old one. Each case writes the sub-item style first and falls back to the
	 * plain text item.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int nPos = 0;
		
		if (resultCode == RESULT_OK && data != null)
        {
			this.mOptionChange = true;
			
			switch(requestCode)
			{
				case DISPLAY_EFFECT:
				{
		            if (mTemplateImageExItemData != null)
		            {
		            	// A missing "nReturnValue" gives effect 0, which is the random slide
		            	// label.
		            	mTemplateImageExItemData.nSlideEffect = data.getIntExtra("nReturnValue", 0);	            	
		            }
		            else if (mTemplateImageItemData != null)
		            {
		            	mTemplateImageItemData.nSlideEffect = data.getIntExtra("nReturnValue", 0);
		            }
		            
		            if (mSlideEffect != null && mTemplateImageExItemData != null)
		            {
		            	String strValue = getValueString(mTemplateImageExItemData.nSlideEffect, 
		            			20);
		            	
		            	mSlideEffect.applyNewData(strValue);
		            }
		            else if (mSlideEffect != null && mTemplateImageItemData != null)
		            {
		            	String strValue = getValueString(mTemplateImageItemData.nSlideEffect, 
		            			20);
		            	
		            	mSlideEffect.applyNewData(strValue);
		            }
					break;
				}

				case DISPLAY_TIME:
				{
		            if (mTemplateImageExItemData != null)
		            {
		            	// A missing value gives 5000 ms, which getValueString shows as "5 sec".
		            	mTemplateImageExItemData.nSlideTime = data.getIntExtra("nReturnValue", 5000);	            	
		            }
		            else if (mTemplateImageItemData != null)
		            {
		            	mTemplateImageItemData.nSlideTime = data.getIntExtra("nReturnValue", 5000);
		            }
		            
		            if (mDisplayTime != null && mTemplateImageExItemData != null)
		            {
		            	String strValue = getValueString(mTemplateImageExItemData.nSlideTime, 
								7);
		            	
		        		mDisplayTime.applyNewData(strValue);
		            }
		            else if (mDisplayTime != null && mTemplateImageItemData != null)
		            {
		            	String strValue = getValueString(mTemplateImageItemData.nSlideTime, 
								7);
		            	
		            	mDisplayTime.applyNewData(strValue);
		            }
					break;
				}
				
				case FONT_COLOR:
		        {
		            if (mSubItemTextData != null)
		            {
		            	// "#%08x" gives lowercase eight-digit ARGB text. For example, the int
		            	// 0xffff0000 becomes "#ffff0000". A missing extra gives opaque white,
		            	// "#ffffffff".
		            	mSubItemTextData.strFontColor = String.format("#%08x",
		                        data.getIntExtra("SelectedColor", 0xffffffff));
		            	
		            	mFontColor.applyNewData(mSubItemTextData.strFontColor);
		            }
		            else if (mTemplateTextItemData != null)
		            {
		            	mTemplateTextItemData.strFontColor = String.format("#%08x",
		                        data.getIntExtra("SelectedColor", 0xffffffff));
		            	
		            	mFontColor.applyNewData(mTemplateTextItemData.strFontColor);
		            }
		            break;
		        }
				
				case SHADOW_COLOR:
		        {
		            if (mSubItemTextData != null)
		            {
		            	mSubItemTextData.strShadowColor = String.format("#%08x",
		                        data.getIntExtra("SelectedColor", 0xffffffff));
		            	
		            	mShadowColor.applyNewData(mSubItemTextData.strShadowColor);
		            }
		            else if (mTemplateTextItemData != null)
		            {
		            	mTemplateTextItemData.strShadowColor = String.format("#%08x",
		                        data.getIntExtra("SelectedColor", 0xffffffff));
		            	
		            	mShadowColor.applyNewData(mTemplateTextItemData.strShadowColor);
		            }            
		            break;
		        }
				
				case STROKE_COLOR:
		        {
		            if (mSubItemTextData != null)
		            {
		            	mSubItemTextData.strStrokeColor = String.format("#%08x",
		                        data.getIntExtra("SelectedColor", 0xffffffff));
		            	
		            	mStrokeColor.applyNewData(mSubItemTextData.strStrokeColor);
		            }
		            else if (mTemplateTextItemData != null)
		            {
		            	mTemplateTextItemData.strStrokeColor = String.format("#%08x",
		                        data.getIntExtra("SelectedColor", 0xffffffff));
		            	
		            	mStrokeColor.applyNewData(mTemplateTextItemData.strStrokeColor);
		            }            
		            break;
		        }
				
				case FONT_FACENAME:
		        {
		            // The face name is stored and shown as returned. If the picker sent no
		            // "FontName" it is null.
		            String strName = data.getStringExtra("FontName");
		            
		            if (mSubItemTextData != null)
		            {
		            	mSubItemTextData.strFontType = strName;
		            }
		            else if (mTemplateTextItemData != null)
		            {
		            	mTemplateTextItemData.strFontType = strName;
		            }
		            	
		        	mFontFaceName.applyNewData(strName);
		            break;
		        }
		        
				case LINE_BREAK:
				{
		            if (mSubItemTextData != null)
		            {
		            	// A missing value gives 1, which is shown as char wrap.
		            	mSubItemTextData.nWordBreak = data.getIntExtra("nReturnValue", 1);	            	
		            	
		            	mLineBreak.applyNewData(getValueString(mSubItemTextData.nWordBreak,
						4));
		            }
		            else if (mTemplateTextItemData != null)
		            {
		            	mTemplateTextItemData.nWordBreak = data.getIntExtra("nReturnValue", 1);
		            	
		            	mLineBreak.applyNewData(getValueString(mTemplateTextItemData.nWordBreak,
		    												   4));
		            }
		            
					break;
				}
				
				case LINE_SPACING:
				{
		            if (mSubItemTextData != null)
		            {
		            	// The list index becomes a spacing value: 0 gives 1.0, 1 gives 1.5, 2
		            	// gives 2.0. The label is read back from the fields by getValueString type
		            	// 5.
		            	mSubItemTextData.fTextLineSpacing  = 1.0f + 
		            			((float) data.getIntExtra("nReturnValue", 0) * 0.5f);
		            	
		            	mLineSpacing.applyNewData(getValueString((int) mSubItemTextData.fTextLineSpacing,
						5));
		            }
		            else if (mTemplateTextItemData != null)
		            {
		            	mTemplateTextItemData.fTextLineSpacing = 1.0f + 
		    					((float) data.getIntExtra("nReturnValue", 0) * 0.5f);
		            		
		            	mLineSpacing.applyNewData(getValueString((int) mTemplateTextItemData.fTextLineSpacing, 
		            			5));
		            }
				
					break;
				}
				
				case FONT_SIZE:
				{
		            // A missing value gives size 0. Both the seek bar position and the label are
		            // updated to the new size.
		            int nSize = data.getIntExtra("nReturnValue", 0);
		            if (mSubItemTextData != null)
		            {
		            	mSubItemTextData.nFontSize = nSize;
		            }
		            else if (mTemplateTextItemData != null)
		            {
		            	mTemplateTextItemData.nFontSize = nSize;
		            }
		            mFontSize.setSeekbarPos(nSize);
		            mFontSize.applyNewData(Integer.toString(nSize));
					break;
				}
				
				case FONT_ALIGN:
				{
		            // A missing value gives 4, the centre. Values outside 0 to 8 match no case, so
		            // strAlign is unchanged but the row is still refreshed.
		            nPos = data.getIntExtra("nReturnValue", 4);
		            
		            switch( nPos )
		            {
		                case 0:
		                    if (mSubItemTextData != null)
		                    {
		                    	mSubItemTextData.strAlign = "top|left";	                    	
		                    }
		                    else if (mTemplateTextItemData != null)
		                    {
		                    	mTemplateTextItemData.strAlign = "top|left";
		                    }            
		                    break;
		                    
		                case 1:
		                    if (mSubItemTextData != null)
		                    {
		                    	mSubItemTextData.strAlign = "top|center_horizontal";	                    	
		                    }
		                    else if (mTemplateTextItemData != null)
		                    {
		                    	mTemplateTextItemData.strAlign = "top|center_horizontal";
		                    }            
		                    break;
		                    
		                case 2:
		                    if (mSubItemTextData != null)
		                    {
		                    	mSubItemTextData.strAlign = "top|right";	                    	
		                    }
		                    else if (mTemplateTextItemData != null)
		                    {
		                    	mTemplateTextItemData.strAlign = "top|right";
		                    }            
		                    break;
		                    
		                case 3:
		                    if (mSubItemTextData != null)
		                    {
		                    	mSubItemTextData.strAlign = "center_vertical|left";	                    	
		                    }
		                    else if (mTemplateTextItemData != null)
		                    {
		                    	mTemplateTextItemData.strAlign = "center_vertical|left";
		                    }            
		                    break;
		                    
		                case 4:
		                    if (mSubItemTextData != null)
		                    {
		                    	mSubItemTextData.strAlign = "center";	                    	
		                    }
		                    else if (mTemplateTextItemData != null)
		                    {
		                    	mTemplateTextItemData.strAlign = "center";
		                    }            
		                    break;
		                    
		                case 5:
		                    if (mSubItemTextData != null)
		                    {
		                    	mSubItemTextData.strAlign = "center_vertical|right";	                    	
		                    }
		                    else if (mTemplateTextItemData != null)
		                    {
		                    	mTemplateTextItemData.strAlign = "center_vertical|right";
		                    }            
		                    break;
		                    
		                case 6:
		                    if (mSubItemTextData != null)
		                    {
		                    	mSubItemTextData.strAlign = "bottom|left";	                    	
		                    }
		                    else if (mTemplateTextItemData != null)
		                    {
		                    	mTemplateTextItemData.strAlign = "bottom|left";
		                    }
		                    break;
		                    
		                case 7:
		                    if (mSubItemTextData != null)
		                    {
		                    	mSubItemTextData.strAlign = "bottom|center_horizontal";	                    	
		                    }
		                    else if (mTemplateTextItemData != null)
		                    {
		                    	mTemplateTextItemData.strAlign = "bottom|center_horizontal";
		                    }
		                    break;
		                    
		                case 8:
		                    if (mSubItemTextData != null)
		                    {
		                    	mSubItemTextData.strAlign = "bottom|right";	                    	
		                    }
		                    else if (mTemplateTextItemData != null)
		                    {
		                    	mTemplateTextItemData.strAlign = "bottom|right";
		                    }            
		                    break;
		            }
		            
		            if (mSubItemTextData != null)
		            {
		            	mFontAlign.applyNewData(mSubItemTextData.strAlign);	                    	
		            }
		            else if (mTemplateTextItemData != null)
		            {
		            	mFontAlign.applyNewData(mTemplateTextItemData.strAlign);
		            }            		            		           
		            break;
				}				
			}
        }
	}
	
	/**
	 * Created while this Activity is constructed, so it handles messages on the main thread.
	 * msg.what carries the font size chosen on the size row's seek bar. The size label is not
	 * refreshed here.
	 */
	private Handler m_SeekBarHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{			
			mOptionChange = true;
			
			if (mSubItemTextData != null)
			{
    			mSubItemTextData.nFontSize = msg.what;	    			
			}
			else if (mTemplateTextItemData != null)
			{
    			mTemplateTextItemData.nFontSize = msg.what;	    					
			}
		}
	};	
}
