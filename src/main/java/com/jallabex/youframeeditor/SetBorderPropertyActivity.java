/*
 * Edits one border item of a template on a preference screen. onCreate reads the item being edited
 * and its default from the intent extras. It then builds a single picker: a color picker when
 * nEditBorder is 0, otherwise a border-resource picker, plus an entry that restores the default.
 * Clicking the picker starts a child activity for a result, and onActivityResult writes the choice
 * into the first entry of listSrcUrl. Any edit or reset sets mOptionChange, and only then does
 * returnData hand the edited item back to the caller when the screen closes.
 */
package com.jallabex.youframeeditor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.SgBorderPreference;
import com.jallabex.youframeeditor.controls.SgColorPreference;
import com.jallabex.youframeeditor.controls.SgDefaultPrefrence;
import com.jallabex.youframeeditor.controls.SgPreferenceCategory;
import com.jallabex.youframeeditor.data.SrcUrlItem;
import com.jallabex.youframeeditor.data.TemplateBorderItemData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;

public class SetBorderPropertyActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener
{
	/**
	 * Request codes tell onActivityResult which child activity is answering, the color list or the
	 * border selector.
	 */
	private final int BORDER_COLOR = 1001;
	private final int BORDER_SELECT = 1002;
	
	private SgColorPreference mPrefSelColor;
	private SgBorderPreference mPrefSelBorder;
	private SgDefaultPrefrence mMakeDefault;
	
	/**
	 * Working copy that is edited and finally returned; the make_default branch replaces it with a
	 * new object.
	 */
	private TemplateBorderItemData mTemplateBorderItemData;
	private TemplateBorderItemData mTemplateBorderItemDataDft;
	private TemplateData mTemplateData;
	
	/**
	 * Gates returnData, so a screen closed without any edit or reset sets no result and the caller
	 * keeps the platform default of RESULT_CANCELED.
	 */
	private boolean mOptionChange = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The saved locale is applied before any view or string is created, so the screen's text
		// comes out in the chosen language; a missing key gives code 0.
		SharedPreferences pref = this.getSharedPreferences("YouFrameEditor", Context.MODE_PRIVATE);
		int nLocaleCode = pref.getInt("LanguageCode", 0);
		
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), nLocaleCode);
		
		// A missing setting counts as true, so the screen stays on unless the user turned that
		// off.
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		
		if(bAutoLockDisable == true) this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Bundle bundle = this.getIntent().getExtras();
		
		// The caller must supply these extras. createPreferenceHierarchy reads nEditBorder and the
		// first listSrcUrl entry of the edited item straight away.
		mTemplateBorderItemData = (TemplateBorderItemData)bundle.getParcelable("BorderEdit");
		mTemplateBorderItemDataDft = (TemplateBorderItemData)bundle.getParcelable("BorderEditDft");
		mTemplateData = (TemplateData)bundle.getParcelable("BorderTemplate");

		// The preference fields are created inside createPreferenceHierarchy, so listeners can
		// only be attached after it runs; exactly one of mPrefSelBorder and mPrefSelColor ends up
		// non-null.
		setPreferenceScreen(createPreferenceHierarchy());
		
		setContentView(R.layout.template_edit_property);
		
		TextView tv = (TextView) findViewById(R.id.lo_title);
		tv.setText(R.string.border_property);
		
		if(mPrefSelBorder != null) mPrefSelBorder.setOnPreferenceClickListener(this);
		if(mPrefSelColor != null) mPrefSelColor.setOnPreferenceClickListener(this);
		
		mMakeDefault.setOnPreferenceClickListener(this);
	}
	
	@Override
	protected void onDestroy()
	{
		// Recycles the views held by each preference and then the whole window before
		// super.onDestroy, skipping whichever picker was never built.
		if(mPrefSelBorder != null) YouFrameUtils.recursiveRecycle(mPrefSelBorder.getPreferenceFrameLayout());
		if(mPrefSelColor != null) YouFrameUtils.recursiveRecycle(mPrefSelColor.getPreferenceFrameLayout());
		YouFrameUtils.recursiveRecycle(mMakeDefault.getPreferenceFrameLayout());

		YouFrameUtils.recursiveRecycle(this.getWindow().getDecorView());
		System.gc();
		
		super.onDestroy();
	}

	/**
	 * Returns null if there is no preference manager or screen. Otherwise it returns a titled
	 * category holding one picker and an untitled category holding the reset entry. Both pickers
	 * use the key "select_border", so onPreferenceClick handles them in one branch.
	 */
	private PreferenceScreen createPreferenceHierarchy()
	{
	    PreferenceScreen screenRtn = null;
	    // Root
	    PreferenceManager pmgr = getPreferenceManager();
	    if(pmgr == null)
	    {
	    	return screenRtn;
	    }
	    
	    screenRtn = pmgr.createPreferenceScreen(this);
	    if(screenRtn == null)
	    {
	    	return null;
	    }
	    
	    SgPreferenceCategory prefCat = new SgPreferenceCategory(this, getString(R.string.border));
	    screenRtn.addPreference(prefCat);
	    
	    // 0: color border, otherwise resource border
	    if(mTemplateBorderItemData.nEditBorder == 0)
	    {
	    	// listSrcUrl needs at least one entry; only the first is shown or edited.
	    	String sSrcUrl = mTemplateBorderItemData.listSrcUrl.get(0).strSrcUrl;
		    // The color picker is seeded with the hex value mapped from the file name, e.g. "mint
		    // polaroid.png" gives "#40E0D0".
		    mPrefSelColor = new SgColorPreference(this, getString(R.string.sel_border), getColorFromRscFilename(sSrcUrl), true);
		    mPrefSelColor.setKey("select_border");
		    prefCat.addPreference(mPrefSelColor);
	    }
	    else
	    {
	    	String sSrcUrl = mTemplateBorderItemData.listSrcUrl.get(0).strSrcUrl;
	    	mPrefSelBorder = new SgBorderPreference(this, getString(R.string.sel_border), sSrcUrl, true);
	    	mPrefSelBorder.setKey("select_border");
		    prefCat.addPreference(mPrefSelBorder);
	    }

	    prefCat = new SgPreferenceCategory(this, null);
	    screenRtn.addPreference(prefCat);
	    
	    mMakeDefault = new SgDefaultPrefrence(this, getString(R.string.make_default));
	    mMakeDefault.setKey("make_default");
	    prefCat.addPreference(mMakeDefault);
	    
	    return screenRtn;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	/**
	 * Handles the layout's back button the same way as onBackPressed: returnData runs before
	 * finish so the result is set while the activity is still open.
	 */
	public void mOnClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btn_back:
			{
				doFinish();
				break;
			}
		}
	}
	
	public void doFinish()
	{
		returnData();
		this.finish();
	}
	
	@Override
	public void onBackPressed()
	{
		returnData();
		super.onBackPressed();
	}
	
	/**
	 * Only sets the result; finishing is left to doFinish or onBackPressed.
	 */
	public void returnData()
	{
		if(mOptionChange == false) return;
		
		Intent intent = new Intent();
		intent.putExtra("ReturnBorderObject", mTemplateBorderItemData);
		setResult(RESULT_OK, intent);
	}
	
	/**
	 * Maps the eight polaroid file names to hex colors, but only in color mode. Any other name, or
	 * resource mode, yields "#FFFFFF". onActivityResult holds the reverse table, so the two must
	 * change together.
	 */
	public String getColorFromRscFilename(String sFilename)
	{
		if(mTemplateBorderItemData.nEditBorder == 0)
		{
		    if(sFilename.equals("blue polaroid.png")) return "#AFEEEE";
		    else if(sFilename.equals("green polaroid.png")) return "#9ACD32";
		    else if(sFilename.equals("mint polaroid.png")) return "#40E0D0";
		    else if(sFilename.equals("orange polaroid.png")) return "#FFA500";
		    else if(sFilename.equals("pink polaroid.png")) return "#FFC0CB";
		    else if(sFilename.equals("purple polaroid.png")) return "#9370DB";
		    else if(sFilename.equals("white polaroid.png")) return "#FFFFFF";
		    else if(sFilename.equals("yellow polaroid.png")) return "#FFFF00";
		}

		return "#FFFFFF";
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		String sKey = preference.getKey();
		
		if(sKey.equals("select_border"))
		{
			
			String sTitle = getString(R.string.border) + " / " + getString(R.string.sel_border);
			
			// The choice of child activity follows the same nEditBorder test that chose which
			// picker was built.
			if(mTemplateBorderItemData.nEditBorder == 0)
			{
				Intent intent = null;
				String sSrcUrl = mTemplateBorderItemData.listSrcUrl.get(0).strSrcUrl;
				String sColor = getColorFromRscFilename(sSrcUrl);
				intent = new Intent(getBaseContext(), ColorListActivity.class);
				intent.putExtra("Color", sColor);
				intent.putExtra("Title", sTitle);
				intent.putExtra("ColorType", 1);
				startActivityForResult(intent, BORDER_COLOR);
			}
			else
			{
				Intent intent = new Intent(getBaseContext(), BorderSelectActivity.class);
				intent.putExtra("Title", sTitle);
				startActivityForResult(intent, BORDER_SELECT);
			}
			
			return true;
		}
		else if(sKey.equals("make_default"))
		{
			// Counts as a change even when the values already equal the defaults, so the reset
			// item is always returned.
			mOptionChange = true;
			
			mTemplateBorderItemData = null;
			mTemplateBorderItemData = new TemplateBorderItemData(mTemplateBorderItemDataDft);
			// The list is rebuilt from new SrcUrlItem objects, keeping each nIsDefault and passing
			// 0 as the third value, so later edits to the first entry do not touch the default's
			// items.
			mTemplateBorderItemData.listSrcUrl = new ArrayList<SrcUrlItem>();
			
			for(int nPos=0; nPos<mTemplateBorderItemDataDft.listSrcUrl.size(); nPos++)
			{
				SrcUrlItem itemSrc = mTemplateBorderItemDataDft.listSrcUrl.get(nPos);
				SrcUrlItem itemSrc2 = new SrcUrlItem(itemSrc.strSrcUrl, itemSrc.nIsDefault, 0);
				mTemplateBorderItemData.listSrcUrl.add(itemSrc2);
			}
			
			mTemplateBorderItemData.nInnerItemID = mTemplateBorderItemDataDft.nInnerItemID;
			mTemplateBorderItemData.nEditBorder = mTemplateBorderItemDataDft.nEditBorder;
			
			// The picker type was fixed in onCreate, so only the non-null one is refreshed with
			// the default's first source.
			if(mPrefSelColor != null) mPrefSelColor.applyNewData(
					getColorFromRscFilename(mTemplateBorderItemData.listSrcUrl.get(0).strSrcUrl));
			
			if(mPrefSelBorder != null) mPrefSelBorder.applyNewData(
					mTemplateBorderItemData.listSrcUrl.get(0).strSrcUrl);
			
			return true;
		}
		
		
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled child leaves the edited item and mOptionChange untouched.
		if(resultCode != RESULT_OK) return;
		
		switch(requestCode)
		{
		case BORDER_COLOR:
		{
			// A color result is applied only in color mode.
			if(mTemplateBorderItemData.nEditBorder != 0) break;
			
			mOptionChange = true;
			
			String sColorValue = data.getStringExtra("ColorValue");
			
			// Reverse of getColorFromRscFilename: "#9370DB" becomes "purple polaroid.png". Any
			// unlisted color falls back to "white polaroid.png", although the picker below still
			// shows the returned value.
			if(sColorValue.equals("#AFEEEE")) mTemplateBorderItemData.listSrcUrl.get(0).strSrcUrl = "blue polaroid.png";
			else if(sColorValue.equals("#9ACD32")) mTemplateBorderItemData.listSrcUrl.get(0).strSrcUrl = "green polaroid.png";
			else if(sColorValue.equals("#40E0D0")) mTemplateBorderItemData.listSrcUrl.get(0).strSrcUrl = "mint polaroid.png";
			else if(sColorValue.equals("#FFA500")) mTemplateBorderItemData.listSrcUrl.get(0).strSrcUrl = "orange polaroid.png";
			else if(sColorValue.equals("#FFC0CB")) mTemplateBorderItemData.listSrcUrl.get(0).strSrcUrl = "pink polaroid.png";
			else if(sColorValue.equals("#9370DB")) mTemplateBorderItemData.listSrcUrl.get(0).strSrcUrl = "purple polaroid.png";
			else if(sColorValue.equals("#FFFFFF")) mTemplateBorderItemData.listSrcUrl.get(0).strSrcUrl = "white polaroid.png";
			else if(sColorValue.equals("#FFFF00")) mTemplateBorderItemData.listSrcUrl.get(0).strSrcUrl = "yellow polaroid.png";
			else mTemplateBorderItemData.listSrcUrl.get(0).strSrcUrl = "white polaroid.png";
			
			if(mPrefSelColor != null) mPrefSelColor.applyNewData(sColorValue);
			
			break;
		}
		case BORDER_SELECT:
		{
			// Requires nEditBorder to be exactly 1. A border picker is built for any nonzero
			// value, but selections for values other than 1 are dropped here.
			if(mTemplateBorderItemData.nEditBorder != 1) break;
			
			mOptionChange = true;
			
			String sSrcUrl = data.getStringExtra("SelectedPath");
			// Replaces the first entry with a new item holding 0 for both numeric fields, whereas
			// the color branch changes the existing entry's strSrcUrl in place.
			mTemplateBorderItemData.listSrcUrl.set(0, new SrcUrlItem(sSrcUrl, 0, 0));
			
			if(mPrefSelBorder != null) mPrefSelBorder.applyNewData(sSrcUrl);
			
			break;
		}
		default:			
			return;
		}
	}
}
