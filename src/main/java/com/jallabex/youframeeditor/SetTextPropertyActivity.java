/*
 * Edits the style of one text item from a template as an Android preference list, then hands the
 * edited item back to the caller. onCreate reads a working item and a default item from the
 * launching intent, derives the bold, italic, shadow and stroke flags from it, and builds the
 * rows. A tap on a row either flips a style flag in place or starts a picker activity with a
 * request code. onActivityResult writes the picked value into the working item and refreshes that
 * row. Leaving through the back button or the back key returns the item only if mOptionChange was
 * set along the way.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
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
import com.jallabex.youframeeditor.controls.TextEditDialog;
import com.jallabex.youframeeditor.data.TemplateTextItemData;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.Locale;

public class SetTextPropertyActivity extends PreferenceActivity
implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener,  Preference.OnPreferenceClickListener {

    /**
     * Working copy of the item. It is changed in place (or replaced by make_default) and sent back
     * under "ReturnTextObject".
     */
    private TemplateTextItemData mTemplateTextItemData;
    /**
     * Default values of the item, read only by the make_default branch to rebuild the working
     * copy.
     */
    private TemplateTextItemData mTemplateTextItemDataDft;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to know which
     * picker answered.
     */
    private final int EDIT_DIALOG = 1001;
    private final int FONT_COLOR = 1002;
    private final int FONT_SIZE = 1003;
    private final int SHADOW_COLOR = 1004;
    private final int STROKE_COLOR = 1005;
    private final int FONT_FACENAME = 1006;
    private final int LINE_BREAK = 1007;
    private final int LINE_SPACING = 1008;
    private final int FONT_ALIGN = 1009;
    
    /**
     * Set by any edit and never cleared, so returnData sets a result only once the user has
     * changed something.
     */
    private boolean mOptionChange = false;
    /**
     * These four flags mirror the working item: bold is bit 1 of nFontStyle, italic is bit 2,
     * shadow means a non-zero shadow radius and stroke means a non-zero stroke width.
     */
    private boolean mBold = false;
    private boolean mItalic = false;
    private boolean mShadow = false;
    private boolean mStroke = false;

    private PreferenceScreen    mChangeText;
    private SgTextValuePreference   mFontFaceName;
    private SgColorPreference   mFontColor;
    private SgSizePreference    mFontSize;
    private SgCheckPreference   mFontBold;
    private SgCheckPreference   mFontItalic;
    private SgCheckPreference   mFontShadow;
    private SgColorPreference   mShadowColor;
    private SgCheckPreference   mFontStroke;
    private SgColorPreference   mStrokeColor;
    private SgTextValuePreference   mLineBreak;
    private SgTextValuePreference   mLineSpacing;
    private SgAlignmentPreference  mFontAlign;
    private SgDefaultPrefrence  mMakeDefault;
    
    private SgCheckPreference   dummyCheck;
    
    /**
     * Filled in onCreate with the three-letter ISO language code of the default locale.
     */
    private String mLocale;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved language is applied to the base context before any string resource is read, so
        // the titles from getString below come out in that language.
        SharedPreferences     pref = getSharedPreferences("YouFrameEditor", Activity.MODE_PRIVATE);
        int nLanguageCode = pref.getInt("LanguageCode", 0);

        YouFrameUtils.changeLocaleConfiguration(this.getBaseContext(), nLanguageCode);

        // The screen stays on unless the stored setting is explicitly false; the setting defaults
        // to true.
        boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);

        if (bAutoLockDisable == true) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        Intent intent = getIntent() ;
        Bundle bundle = intent.getExtras();

        // Both extras are needed: the working item's fields are read on the next lines, and the
        // default item is used later by make_default.
        mTemplateTextItemData = bundle.getParcelable("TextEdit");
        mTemplateTextItemDataDft = bundle.getParcelable("TextEditDft");
        
        // With nFontStyle 3 both bold and italic are set, and with 2 only italic is set; mItalic
        // keeps its false initial value when bit 2 is clear.
        mBold = (mTemplateTextItemData.nFontStyle & 1) == 1 ? true : false;
        if ((mTemplateTextItemData.nFontStyle & 2) == 2)
        	mItalic = true;
        mShadow = mTemplateTextItemData.fShadowRadius == 0 ? false : true;
        mStroke = mTemplateTextItemData.fStrokeWidth == 0 ? false : true;
        // Building the hierarchy assigns every preference field, so it has to run before the
        // listeners are attached below.
        setPreferenceScreen(createPreferenceHierarchy());

        // The layout supplies the lo_title header, which gets the screen's title.
        setContentView(R.layout.template_edit_property);

        TextView loTitle = (TextView)findViewById(R.id.lo_title);
        loTitle.setText(R.string.text_property);

        mLocale = Locale.getDefault().getISO3Language();
        
        // Every row sends its clicks to onPreferenceClick, which dispatches on the keys set in
        // createPreferenceHierarchy.
        mChangeText.setOnPreferenceClickListener(this);
        mFontFaceName.setOnPreferenceClickListener(this);
        mFontColor.setOnPreferenceClickListener(this);
        mFontSize.setOnPreferenceClickListener(this);
        mFontBold.setOnPreferenceClickListener(this);
        mFontItalic.setOnPreferenceClickListener(this);
        mFontShadow.setOnPreferenceClickListener(this);
        mShadowColor.setOnPreferenceClickListener(this);
        mFontStroke.setOnPreferenceClickListener(this);
        mStrokeColor.setOnPreferenceClickListener(this);
        mLineBreak.setOnPreferenceClickListener(this);
        mLineSpacing.setOnPreferenceClickListener(this);
        mFontAlign.setOnPreferenceClickListener(this);
        mMakeDefault.setOnPreferenceClickListener(this);
    }

    @Override
    protected void onDestroy(){
        // Frees the view trees of the custom rows first and then the whole window's views, before
        // the activity is torn down.
        YouFrameUtils.recursiveRecycle(mFontFaceName.getPreferenceFrameLayout());
        YouFrameUtils.recursiveRecycle(mFontColor.getPreferenceFrameLayout());
        YouFrameUtils.recursiveRecycle(mFontSize.getPreferenceFrameLayout());
        YouFrameUtils.recursiveRecycle(mShadowColor.getPreferenceFrameLayout());
        YouFrameUtils.recursiveRecycle(mStrokeColor.getPreferenceFrameLayout());
        YouFrameUtils.recursiveRecycle(mLineBreak.getPreferenceFrameLayout());
        YouFrameUtils.recursiveRecycle(mLineSpacing.getPreferenceFrameLayout());
        YouFrameUtils.recursiveRecycle(mFontAlign.getPreferenceFrameLayout());
        YouFrameUtils.recursiveRecycle(mMakeDefault.getPreferenceFrameLayout());
        // Destroy all Activity View
        YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();

        super.onDestroy();
    }
    

    /**
     * The back button stores the result before finish so the caller receives it; other view ids
     * are ignored.
     */
    public void mOnClick(View v) {
        int id = v.getId();
        switch(id) {
            case R.id.btn_back:
                returnData();
                finish();
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // returnData has to run before super.onBackPressed, because the result must be set before
        // the activity finishes.
        returnData();
        super.onBackPressed();
    }

    /**
     * When nothing changed no result is set, so the caller gets the activity's default
     * RESULT_CANCELED with no data.
     */
    public void returnData(){
        if (mOptionChange == true){
            Intent  result = new Intent();
            result.putExtra("ReturnTextObject", mTemplateTextItemData);
            setResult(RESULT_OK, result);
        }
    }

    /**
     * Builds four titled categories (text, font, effect, paragraph) and one untitled category for
     * the reset row. Each row's key is the string that onPreferenceClick matches. It returns null
     * if the preference manager or the root screen cannot be created.
     */
    private PreferenceScreen createPreferenceHierarchy() {
        // Root
        PreferenceManager  preferenceManager = getPreferenceManager();

        if (preferenceManager == null){
            return null;
        }

        PreferenceScreen   root = preferenceManager.createPreferenceScreen(this);

        if (root == null){
            return null;
        }

        // Inline preferences
        PreferenceCategory     textPC = new SgPreferenceCategory(this, getString(R.string.text));
        root.addPreference(textPC);

        mChangeText = preferenceManager.createPreferenceScreen(this);
        setTheme(R.style.Theme_title);
        mChangeText.setKey("change_text");
        mChangeText.setTitle(R.string.change_text);
        // The summary shows the text with escaped "\n" sequences turned into real line breaks.
        mChangeText.setSummary(applyCarriageReturn(mTemplateTextItemData.strText));
        textPC.addPreference(mChangeText);

        PreferenceCategory     fontPC = new SgPreferenceCategory(this, getString(R.string.font));
        root.addPreference(fontPC);

        String szDetail = mTemplateTextItemData.strFontType;
        mFontFaceName = new SgTextValuePreference(this, getString(R.string.facename), szDetail, true);
        mFontFaceName.setKey("facename");
        mFontFaceName.setFontPreference(true);
        fontPC.addPreference(mFontFaceName);

        szDetail = mTemplateTextItemData.strFontColor;
        mFontColor = new SgColorPreference(this, getString(R.string.color), szDetail, true);
        mFontColor.setKey("color");
        fontPC.addPreference(mFontColor);

        // Font size is shown as a percentage, and the seekbar position is the size minus 2. For
        // example, size 100 puts the bar at 98 with the label "100 %", and m_SeekBarHandler adds
        // the 2 back.
        szDetail = getValueString(mTemplateTextItemData.nFontSize, 2);
        mFontSize = new  SgSizePreference(this, getString(R.string.size), szDetail);
        mFontSize.setSeekbarPos(mTemplateTextItemData.nFontSize-2);
        mFontSize.setNotifyHandler(m_SeekBarHandler);
        mFontSize.setKey("size");
        fontPC.addPreference(mFontSize);
        
        PreferenceCategory     effectPC = new SgPreferenceCategory(this, getString(R.string.effect));
        root.addPreference(effectPC);

        mFontBold = new SgCheckPreference(this, getString(R.string.bold), mBold);
        mFontBold.setKey("bold");
        mFontBold.setCheckedEx(mBold);
        effectPC.addPreference(mFontBold);

        mFontItalic = new SgCheckPreference(this, getString(R.string.italic), mItalic);
        mFontItalic.setKey("italic");
        mFontItalic.setCheckedEx(mItalic);
        effectPC.addPreference(mFontItalic);
        
        mFontShadow = new SgCheckPreference(this, getString(R.string.shadow), mShadow);
        mFontShadow.setKey("shadow");
        mFontShadow.setCheckedEx(mShadow);
        effectPC.addPreference(mFontShadow);

        szDetail = mTemplateTextItemData.strShadowColor;
        mShadowColor = new SgColorPreference(this, getString(R.string.color), szDetail, true);
        mShadowColor.setKey("shadow_color");
        mShadowColor.setSubColorTitle(true);
        effectPC.addPreference(mShadowColor);

        mFontStroke = new SgCheckPreference(this, getString(R.string.stroke), mStroke);
        mFontStroke.setKey("stroke");
        mFontStroke.setCheckedEx(mStroke);
        effectPC.addPreference(mFontStroke);

        szDetail = mTemplateTextItemData.strStrokeColor;
        mStrokeColor = new SgColorPreference(this, getString(R.string.color), szDetail, true);
        mStrokeColor.setSubColorTitle(true);
        mStrokeColor.setKey("stroke_color");
        effectPC.addPreference(mStrokeColor);

        PreferenceCategory     paragraphPC = new SgPreferenceCategory(this, getString(R.string.paragraph));
        root.addPreference(paragraphPC);

        // For type 4, getValueString ignores the value passed in and reads nWordBreak from the
        // working item.
        szDetail = getValueString(mTemplateTextItemData.nWordBreak, 4);
        mLineBreak = new  SgTextValuePreference(this, getString(R.string.line_break), szDetail, true);
        mLineBreak.setKey("line_break");
        paragraphPC.addPreference(mLineBreak);
        
        // The int cast only fits the signature; type 5 reads fTextLineSpacing itself, so 1.5 is
        // still labelled correctly.
        szDetail = getValueString((int) mTemplateTextItemData.fTextLineSpacing, 5);
        mLineSpacing = new  SgTextValuePreference(this, getString(R.string.line_spacing), szDetail, true);
        mLineSpacing.setKey("line_spacing");
        paragraphPC.addPreference(mLineSpacing);
        
        szDetail = mTemplateTextItemData.strAlign;
        mFontAlign = new SgAlignmentPreference(this, getString(R.string.alignment), szDetail, true);
        mFontAlign.setKey("alignment");
        paragraphPC.addPreference(mFontAlign);

        PreferenceCategory     defaultPC = new SgPreferenceCategory(this, null);
        root.addPreference(defaultPC);

        mMakeDefault = new SgDefaultPrefrence(this, getString(R.string.make_default));
        mMakeDefault.setKey("make_default");
        defaultPC.addPreference(mMakeDefault);

        return root;
    }

    
    /**
     * Turns a value into a row label by type: 2 gives a percentage, 3 gives a pixel count, 4 gives
     * the wrap mode and 5 gives the line spacing; any other type gives an empty string. For type
     * 4, nWordBreak 1 is character wrap and anything else is word wrap. For type 5, 1.5 and 2.0
     * have their own labels and every other spacing reads as 1.0.
     */
    protected String getValueString(int nIntValue, int type){
    	if (type == 2) 
    		return Integer.toString(nIntValue) + " %";
        else if (type == 3) 
        	return Integer.toString(nIntValue) + " " + getString(R.string.pixel);
        else if (type == 4) 
        	return mTemplateTextItemData.nWordBreak == 1 ? getString(R.string.char_wrap) : getString(R.string.word_wrap);
        else if (type == 5)
        	return mTemplateTextItemData.fTextLineSpacing == 1.5f ? getString(R.string.line_1_5):(mTemplateTextItemData.fTextLineSpacing == 2 ? getString(R.string.line_2_0) : getString(R.string.line_1_0));
    	return "";
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns false for the four toggles and for unknown keys, and true after starting a picker or
     * restoring the defaults.
     */
    public boolean onPreferenceClick(Preference preference){
    	
        String key = preference.getKey();
        Intent intent = null;
        String szValue = "";

        if (key.equals("change_text") == true){
        	intent = new Intent(getBaseContext(), TextEditDialog.class);
        	// The editor receives the summary, which already has real line breaks, not the raw
        	// stored text.
        	intent.putExtra("EditText", mChangeText.getSummary());
            startActivityForResult(intent, EDIT_DIALOG);
        }else if (key.equals("facename") == true){
        	szValue = getString(R.string.font) + " / " + getString(R.string.facename);
            intent = new Intent(getBaseContext(), SizeListActivity.class);
            intent.putExtra("FontName", this.mTemplateTextItemData.strFontType);
            // ListValueType tells SizeListActivity which list to show. Here 1 is used for face
            // names and the size, line break and spacing branches send 2, 4 and 5, the same
            // numbers getValueString uses for their labels.
            intent.putExtra("ListValueType", 1);
            intent.putExtra("Title", szValue);
            startActivityForResult(intent, FONT_FACENAME);
        }else if (key.equals("color") == true){
        	// Fallback color used when the item has no font color, converted to an int for the
        	// picker.
        	String strColor = "#00000000";
        	if (mTemplateTextItemData != null && mTemplateTextItemData.strFontColor != null){
        		strColor = mTemplateTextItemData.strFontColor;
        	}
            intent = new Intent(getBaseContext(), ColorPickerActivity.class);
            intent.putExtra("SelectedColor", YouFrameUtils.colorTextToInt(strColor));
            startActivityForResult(intent, FONT_COLOR);
        }else if (key.equals("size") == true){
        	szValue = getString(R.string.font) + " / " + getString(R.string.size);
            intent = new Intent(getBaseContext(), SizeListActivity.class);
            intent.putExtra("IntValue", mTemplateTextItemData.nFontSize);
            intent.putExtra("ListValueType", 2);
            intent.putExtra("Title", szValue);
            startActivityForResult(intent, FONT_SIZE);
        }else if (key.equals("bold") == true){
        	// nFontStyle is rebuilt from both flags instead of flipping one bit. For example, with
        	// bold and italic on (3), turning bold off gives 0 and then 2 once italic is ORed back
        	// in.
        	mOptionChange = true;
        	mBold = !mBold;
        	mFontBold.setCheckedEx(mBold);
        	mTemplateTextItemData.nFontStyle = mBold ? 1 : 0;
        	if (mItalic == true) mTemplateTextItemData.nFontStyle |= 2;  
        	return false;
        }else if (key.equals("italic") == true){
        	mOptionChange = true;
        	mItalic = !mItalic;
        	mFontItalic.setCheckedEx(mItalic);
        	mTemplateTextItemData.nFontStyle = mBold ? 1 : 0;
        	if (mItalic == true) mTemplateTextItemData.nFontStyle |= 2;
        	return false;
        }else if (key.equals("shadow") == true){
        	mOptionChange = true;
        	// Turning the shadow on sets offset 3,3 and radius 12; turning it off zeroes all
        	// three, so the radius test in onCreate reads it as off next time.
        	mShadow = mShadow ? false : true;
        	mFontShadow.setCheckedEx(mShadow);
        	mTemplateTextItemData.fShadowDX = mShadow ? 3 : 0;
        	mTemplateTextItemData.fShadowDY = mShadow ? 3 : 0;
        	mTemplateTextItemData.fShadowRadius = mShadow ? 12 : 0;
        	return false;
        }else if (key.equals("shadow_color") == true){
        	String strColor = "#00000000";
        	if (mTemplateTextItemData != null && mTemplateTextItemData.strShadowColor != null){
        		strColor = mTemplateTextItemData.strShadowColor;
        	}
            intent = new Intent(getBaseContext(), ColorPickerActivity.class);
            intent.putExtra("SelectedColor", YouFrameUtils.colorTextToInt(strColor));
            startActivityForResult(intent, SHADOW_COLOR);
        }else if (key.equals("stroke") == true){
        	mOptionChange = true;
        	mStroke = mStroke ? false : true;
        	mFontStroke.setCheckedEx(mStroke);
        	// Width 3 turns the stroke on and 0 turns it off; onCreate and make_default read any
        	// non-zero width as on.
        	mTemplateTextItemData.fStrokeWidth = mStroke ? 3 : 0;
        	return false;
        }else if (key.equals("stroke_color") == true){
        	String strColor = "#00000000";
        	if (mTemplateTextItemData != null && mTemplateTextItemData.strStrokeColor != null){
        		strColor = mTemplateTextItemData.strStrokeColor;
        	}
            intent = new Intent(getBaseContext(), ColorPickerActivity.class);
            intent.putExtra("SelectedColor", YouFrameUtils.colorTextToInt(strColor));
            startActivityForResult(intent, STROKE_COLOR);
        }else if (key.equals("line_break") == true){
        	szValue = getString(R.string.paragraph) + " / " + getString(R.string.line_break);
        	intent = new Intent(getBaseContext(), SizeListActivity.class);
            intent.putExtra("IntValue", mTemplateTextItemData.nWordBreak);
            intent.putExtra("ListValueType", 4);
            intent.putExtra("Title", szValue);
            startActivityForResult(intent, LINE_BREAK);
        }else if (key.equals("line_spacing") == true){
        	// Maps the spacing to a list index (1.5 gives 1, 2.0 gives 2, anything else gives 0),
        	// the reverse of the 1.0 + 0.5 × index formula in onActivityResult.
        	int tempValue = 0;
        	if (mTemplateTextItemData.fTextLineSpacing == 1.5f){
        		tempValue = 1;
        	}else if (mTemplateTextItemData.fTextLineSpacing == 2.0f){
        		tempValue = 2;
        	}
        	szValue = getString(R.string.paragraph) + " / " + getString(R.string.line_spacing);
        	intent = new Intent(getBaseContext(), SizeListActivity.class);
            intent.putExtra("IntValue", tempValue);
            intent.putExtra("ListValueType", 5);
            intent.putExtra("Title", szValue);
            startActivityForResult(intent, LINE_SPACING);
        }else if (key.equals("alignment") == true){
        	szValue = getString(R.string.paragraph) + " / " + getString(R.string.alignment);
        	// The alignment picker receives only a title; the current alignment is not passed to
        	// it.
        	intent = new Intent(getBaseContext(), PrefAlignActivity.class);
            intent.putExtra("Title", szValue);
            startActivityForResult(intent, FONT_ALIGN);
        }else if (key.equals("make_default") == true){
        	mOptionChange = true;
        	// The working item is replaced by a new object built from the defaults, so the caller
        	// gets a different instance than the one it sent. The lines below copy the listed
        	// fields from the defaults one by one.
        	mTemplateTextItemData = null;
        	mTemplateTextItemData = new TemplateTextItemData(mTemplateTextItemDataDft);
        	
        	mTemplateTextItemData.strSrcUrl = mTemplateTextItemDataDft.strSrcUrl;
        	mTemplateTextItemData.strBGColor = mTemplateTextItemDataDft.strBGColor;
        	mTemplateTextItemData.strText = mTemplateTextItemDataDft.strText;
        	mTemplateTextItemData.strFontType = mTemplateTextItemDataDft.strFontType;
        	mTemplateTextItemData.nFontStyle = mTemplateTextItemDataDft.nFontStyle;
        	mTemplateTextItemData.nFontSize = mTemplateTextItemDataDft.nFontSize;
        	mTemplateTextItemData.strFontColor = mTemplateTextItemDataDft.strFontColor;
        	mTemplateTextItemData.fStrokeWidth = mTemplateTextItemDataDft.fStrokeWidth;
        	mTemplateTextItemData.strStrokeColor = mTemplateTextItemDataDft.strStrokeColor;
        	
        	mTemplateTextItemData.fShadowDX = mTemplateTextItemDataDft.fShadowDX;
        	mTemplateTextItemData.fShadowDY = mTemplateTextItemDataDft.fShadowDY;
        	mTemplateTextItemData.fShadowRadius = mTemplateTextItemDataDft.fShadowRadius;
        	mTemplateTextItemData.strShadowColor = mTemplateTextItemDataDft.strShadowColor;
        	
        	mTemplateTextItemData.nMarqueeCount = mTemplateTextItemDataDft.nMarqueeCount;
        	mTemplateTextItemData.nWordBreak = mTemplateTextItemDataDft.nWordBreak;
        	mTemplateTextItemData.fTextLineSpacing = mTemplateTextItemDataDft.fTextLineSpacing;
        	
        	// Every row and flag is refreshed from the restored item so the screen matches the
        	// data that will be returned.
        	mChangeText.setSummary(applyCarriageReturn(mTemplateTextItemData.strText));
        	mFontFaceName.applyNewData(mTemplateTextItemData.strFontType);
        	mFontColor.applyNewData(mTemplateTextItemData.strFontColor);
        	mShadowColor.applyNewData(mTemplateTextItemData.strShadowColor);
        	mStrokeColor.applyNewData(mTemplateTextItemData.strStrokeColor);
        	mLineBreak.applyNewData(getValueString(mTemplateTextItemData.nWordBreak, 4));
        	mLineSpacing.applyNewData(getValueString((int) mTemplateTextItemData.fTextLineSpacing, 5));
        	mFontAlign.applyNewData(mTemplateTextItemData.strAlign);
        	// Seekbar position and size label follow the same size−2 and "N %" rules as in
        	// createPreferenceHierarchy.
        	mFontSize.setSeekbarPos(mTemplateTextItemData.nFontSize-2);
        	mFontSize.applyNewData(Integer.toString(mTemplateTextItemData.nFontSize) + " %");
        	
        	mBold = (mTemplateTextItemData.nFontStyle & 1) == 1 ? true : false;
        	mFontBold.setCheckedEx(mBold);
        	mItalic = (mTemplateTextItemData.nFontStyle & 2) == 2 ? true : false;
        	mFontItalic.setCheckedEx(mItalic);
        	mShadow = mTemplateTextItemData.fShadowRadius == 0 ? false : true;
        	mFontShadow.setCheckedEx(mShadow);
        	mStroke = mTemplateTextItemData.fStrokeWidth == 0 ? false : true;
        	mFontStroke.setCheckedEx(mStroke);
        }else{
            return false;
        }

        return true;
    }

    /**
     * msg.what carries the seekbar position, and adding 2 gives the font size, the reverse of
     * setSeekbarPos(size−2). For example, position 98 stores size 100. The row label is not
     * touched here.
     */
    private Handler m_SeekBarHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
        	mOptionChange = true;
            mTemplateTextItemData.nFontSize = msg.what+2;
        }
    };

    /**
     * Required by the interfaces this class implements; left empty.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    public void onClick(View v) {

    }

    /**
     * The regex matches a literal backslash followed by n, and the replacement's escaped newline
     * puts a real line break in its place. For example, A\nB written with a backslash becomes A
     * and B on two lines.
     */
    public String applyCarriageReturn(String sText)
    {
    	String  str;

    	str = sText.replaceAll("\\\\n", "\\\n");

    	return str;
    }

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or empty results are ignored. Any OK result marks the item changed, even if
        // the picked value equals the old one.
        if (resultCode == RESULT_OK && data != null) {
            int     nValue;
            String  strData = "";

            mOptionChange = true;
            switch(requestCode) {
            case EDIT_DIALOG:
            	strData = data.getStringExtra("ReturnData");
                mChangeText.setSummary(applyCarriageReturn(strData));
                // The item keeps the text exactly as returned; only the summary gets the
                // line-break conversion.
                mTemplateTextItemData.strText = strData;
                break;
            case FONT_FACENAME:
            	strData = data.getStringExtra("FontName");
            	mTemplateTextItemData.strFontType = strData;
                mFontFaceName.applyNewData(strData);
            	break;
            case FONT_COLOR: 
            	// Defaults to opaque white if the extra is missing. The int is stored as eight
            	// lowercase hex ARGB digits, so 0xff00ff00 becomes "#ff00ff00"; the shadow and
            	// stroke cases below do the same.
            	nValue = data.getIntExtra("SelectedColor", 0xffffffff);
                mTemplateTextItemData.strFontColor = String.format("#%08x", nValue);
                mFontColor.applyNewData(mTemplateTextItemData.strFontColor);
            	break;
            case FONT_SIZE:
            	// If the extra is missing, the current size is kept; the seekbar is moved to
            	// size−2 to stay in step with the value.
            	nValue = data.getIntExtra("nReturnValue", mTemplateTextItemData.nFontSize);
            	mTemplateTextItemData.nFontSize = nValue;
            	mFontSize.setSeekbarPos(nValue-2);
            	mFontSize.applyNewData(getValueString(nValue, 2));
            	break;
            case SHADOW_COLOR: 
            	nValue = data.getIntExtra("SelectedColor", 0xffffffff);
            	mTemplateTextItemData.strShadowColor = String.format("#%08x", nValue);
                mShadowColor.applyNewData(mTemplateTextItemData.strShadowColor);
            	break;
            case STROKE_COLOR: 
            	nValue = data.getIntExtra("SelectedColor", 0xffffffff);
            	mTemplateTextItemData.strStrokeColor = String.format("#%08x", nValue);
                mStrokeColor.applyNewData(mTemplateTextItemData.strStrokeColor);
            	break;
            case LINE_BREAK:
            	// If no value is returned, the code falls back to 1, which getValueString labels
            	// as character wrap.
            	nValue = data.getIntExtra("nReturnValue", 1);
            	mTemplateTextItemData.nWordBreak = nValue;
                mLineBreak.applyNewData(getValueString(mTemplateTextItemData.nWordBreak, 4));
            	break;
            case LINE_SPACING:
            	nValue = data.getIntExtra("nReturnValue", 0);
            	// Index 0, 1 and 2 become spacings 1.0, 1.5 and 2.0.
            	mTemplateTextItemData.fTextLineSpacing = 1.0f + (nValue*0.5f); 
                mLineSpacing.applyNewData(getValueString((int) mTemplateTextItemData.fTextLineSpacing, 5));
            	break;
            case FONT_ALIGN:
            	// The nine values form a 3×3 grid read row by row, from 0 for top-left to 8 for
            	// bottom-right, with 4 (center) as the default. A value outside 0–8 leaves
            	// strAlign as it was, but the row is still refreshed.
            	nValue = data.getIntExtra("nReturnValue", 4);
            	switch (nValue){
            	case 0 : mTemplateTextItemData.strAlign = "top|left"; break;
            	case 1 : mTemplateTextItemData.strAlign = "top|center_horizontal"; break;
            	case 2 : mTemplateTextItemData.strAlign = "top|right"; break;
            	case 3 : mTemplateTextItemData.strAlign = "center_vertical|left"; break;
            	case 4 : mTemplateTextItemData.strAlign = "center"; break;
            	case 5 : mTemplateTextItemData.strAlign = "center_vertical|right"; break;
            	case 6 : mTemplateTextItemData.strAlign = "bottom|left"; break;
            	case 7 : mTemplateTextItemData.strAlign = "bottom|center_horizontal"; break;
            	case 8 : mTemplateTextItemData.strAlign = "bottom|right"; break;
            	}
                mFontAlign.applyNewData(mTemplateTextItemData.strAlign);
            	break;
            }
        }
    }
}
