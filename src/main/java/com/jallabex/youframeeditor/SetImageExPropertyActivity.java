/*
 * Shows and edits one image-and-text frame item of a template as a list of preference rows, one
 * row per sub-item group, and hands the edited item back to its caller. The item, a default copy
 * of it and the owning template come in as intent extras. A click reaches the code either as a
 * preference key in onPreferenceClick or as an encoded view id in mOnClick. Both start child
 * activities or change the item in place, and onActivityResult merges the returned data and
 * refreshes one row or rebuilds the whole screen. mOptionChange records whether anything changed,
 * and returnData only sets RESULT_OK with the item when it is true.
 */
package com.jallabex.youframeeditor;

import android.app.AlertDialog;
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
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.ImageExAddPreference;
import com.jallabex.youframeeditor.controls.SgDefaultPrefrence;
import com.jallabex.youframeeditor.controls.SgPreferenceCategory;
import com.jallabex.youframeeditor.controls.SgTextValuePreference;
import com.jallabex.youframeeditor.controls.TextEditDialog;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemImageData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateImageExItemData;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Preference screen for the frame item; the rows it builds report clicks back through
 * onPreferenceClick.
 */
public class SetImageExPropertyActivity extends PreferenceActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Working copy of the item; child activities get it and return a replacement that is swapped
     * in here.
     */
    private TemplateData mTemplateData;
    private TemplateImageExItemData mTemplateImageExData;
	/**
	 * Default values of the item, used by make_default and passed to the text property screen.
	 */
	private TemplateImageExItemData mTemplateImageExDataDft; 

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to decide how to
	 * merge the returned data.
	 */
	private final int ADD_IMAGE			= 1001;
	private final int DETAILED_SETTINGS = 1002;
	private final int CHANGE_TEXT       = 1003;
	private final int FONT_SETTINGS     = 1004;
	private final int EFFECT_SETTINGS   = 1005;
	private final int DISPLAY_TIME      = 1006;

	/**
	 * Screen width in pixels, passed to every image row.
	 */
	private int 		mnWidth;
	
	private String      msdCardPath; 
	/**
	 * ISO 639-2 code of the default locale; "kor" selects the Korean font file name for default
	 * text items.
	 */
	private String      mLocale;

	/**
	 * Header text and the prefix of every numbered category title and of the delete prompt.
	 */
	private String mTitleBase;	
	/**
	 * Image rows in build order; with mbNotAddible the group index equals the row index, otherwise
	 * the row index is the group index minus one because group 0 has no row.
	 */
	private ArrayList<ImageExAddPreference> marAddImagePref		= new ArrayList<ImageExAddPreference>(); 	
	/**
	 * Delete rows in build order, including the one for the empty trailing group.
	 */
	private ArrayList<SgTextValuePreference> marDeleteImagePref = new ArrayList<SgTextValuePreference>();
	/**
	 * Created only in the addible, non-color layout; it stays null in the other layouts unless an
	 * earlier build set it.
	 */
	private SgTextValuePreference mDetailPref;
	/**
	 * Slide time row, created only in the addible color layout.
	 */
	private SgTextValuePreference mDisplayTime;
	private SgDefaultPrefrence    mMakeDefault;

	/**
	 * Set by every edit, so returnData knows whether to send the item back.
	 */
	private boolean 	mOptionChange = false;
	/**
	 * Group, image and title indices of the control last clicked; they are saved into the intent
	 * on pause so later results still land on the right slot.
	 */
	private int 		mnEditingGroupIdx = 0;
	private int 		mnEditingImageIdx = 0;
	private int 		mnEditingTitleIdx = 0;

	private float 		mfDensity  = 1.0f;
	/**
	 * With this set, only group 0 gets a row, it has no delete row, and row index equals group
	 * index.
	 */
	private boolean     mbNotAddible = false;  //background must be true( can't insert image or move )     
	private boolean     mbNotTextParentRect = false;   //can't divide by several textbox simultaneously. 
	private boolean     mbNotNeedAddImage = false; 
	/**
	 * Set when nTextureFade is 1; switches to the color title, one image, no text, and the slide
	 * time and make-default rows.
	 */
	private boolean     mbBgImageColor = false;   

	/**
	 * Counts passed to each image row; onCreate may replace them with the sizes found in group 0.
	 */
	private int 		mnImageAddCnt = 1;  //Initial value
	private int 		mnTextEditCnt = 2;  //Initial value

	@Override
	protected void onCreate(Bundle saveInstanceState)
	{
		super.onCreate(saveInstanceState);
		
		// The locale is set from the app settings before mLocale and any getString call read it.
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), pref.getInt("LanguageCode", 0));

		// The screen is kept on unless the setting is stored as false.
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true); 
		if(bAutoLockDisable)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mLocale = Locale.getDefault().getISO3Language(); 
		msdCardPath 	= SlideTagManager.getInstance().getStoragePath(); 

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras(); 		
		// onPause writes the edited item and indices back into this same intent, so a later
		// onCreate that reads it picks up the edited state.
		mTemplateImageExData = (TemplateImageExItemData)bundle.getParcelable("ImageExEdit"); 
		mbNotAddible = (mTemplateImageExData.nNotAddible == 1); 
		mbNotTextParentRect =  (mTemplateImageExData.nNotTextParentRect == 1); 		
		// In the fixed or single-text-box layouts the counts follow group 0, for example 3 images
		// and 1 text give 3 and 1.
		if(mTemplateImageExData.arSubItemGroupData != null && mTemplateImageExData.arSubItemGroupData.size() > 0) {			
			SubItemGroupData subItemGroupData = mTemplateImageExData.arSubItemGroupData.get(0);
			if(subItemGroupData != null) {
				if(mbNotAddible || mbNotTextParentRect) {
					mnImageAddCnt = subItemGroupData.arSubItemImageData.size(); 
					mnTextEditCnt = subItemGroupData.arSubItemTextData.size(); 
				}
			}
		}
		// The color layout overrides the counts from group 0 and forces mbNotTextParentRect after
		// the check above has used its original value.
		mbBgImageColor = (mTemplateImageExData.nTextureFade == 1); 
		if(mbBgImageColor) {
			mnImageAddCnt = 1;  
			mnTextEditCnt = 0;  
			mbNotTextParentRect = true; 
		}
		// Each restore falls back to the field's current value when the key is absent.
		mOptionChange = intent.getBooleanExtra("OptionChangeBackup", mOptionChange);
		mnEditingGroupIdx = intent.getIntExtra("ImageEditIdxBackup", mnEditingGroupIdx);
		mnEditingImageIdx = intent.getIntExtra("EditingImageIdxBackup", mnEditingImageIdx);
		mnEditingTitleIdx = intent.getIntExtra("EditingTitleIdxBackup", mnEditingTitleIdx);		

		mTemplateImageExDataDft = (TemplateImageExItemData)bundle.getParcelable("ImageExEditDft"); 
		mTemplateData = (TemplateData)bundle.getParcelable("ImageTemplate"); 

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// Density and width are read before initView, because the image rows receive them at build
		// time.
		mfDensity  = outMetrics.density;
		mnWidth = outMetrics.widthPixels;

		if(mbBgImageColor)
			mTitleBase = getString(R.string.image_color);
		else
			mTitleBase = getString(R.string.image_text);

		initView();

	}

	@Override
	protected void onDestroy() {

		// Rows are released before the decor view is recycled so their frame layouts are handled
		// first.
		uninitPreference(); 
		
		YouFrameUtils.recursiveRecycle(getWindow().getDecorView());		
		System.gc();

		super.onDestroy();	
	}

	@Override
	public void onBackPressed() {
		
		this.returnData(); 
		super.onBackPressed();
	}

	/**
	 * Without a change no result is set here, so the caller receives the activity's default
	 * result.
	 */
	public void returnData() {

		if(mOptionChange) {
			Intent intent = new Intent();								
			intent.putExtra("ReturnImageExObject", mTemplateImageExData);				
			setResult(RESULT_OK, intent); 
		}
	}

	@Override
	protected void onPause() {

		// Stores the working state in the launch intent under the same keys onCreate reads back.
		Intent intent = this.getIntent(); 
		intent.putExtra("ImageExEdit", mTemplateImageExData);	
		intent.putExtra("OptionChangeBackup", mOptionChange); 
		intent.putExtra("ImageEditIdxBackup", mnEditingGroupIdx); 
		intent.putExtra("EditingImageIdxBackup", mnEditingImageIdx); 
		intent.putExtra("EditingTitleIdxBackup", mnEditingTitleIdx); 		
		super.onPause(); 
	}		

	private void initView()
	{
		// createPreferenceHierarchy appends to the row lists, so the old rows are released and the
		// lists cleared first; otherwise stale rows would shift every row index.
		uninitPreference(); 		
		setPreferenceScreen(createPreferenceHierarchy());			
		// The content view is set after the screen is built, and the title view must exist in this
		// layout.
		setContentView(R.layout.template_edit_property); 

		TextView tv = (TextView)findViewById(R.id.lo_title); 
		tv.setText(mTitleBase); 

		// Listeners are attached only after the build, so every newly created row routes clicks to
		// onPreferenceClick.
		for(int i=0; i<marAddImagePref.size(); i++) {			
			ImageExAddPreference imageExAddPreference = marAddImagePref.get(i); 
			if(imageExAddPreference != null) {
				imageExAddPreference.setOnPreferenceClickListener(this);
			}
		}

		for(int i=0; i<marDeleteImagePref.size(); i++) {			
			SgTextValuePreference sgTextValuePreference = marDeleteImagePref.get(i); 
			if(sgTextValuePreference != null) {
				sgTextValuePreference.setOnPreferenceClickListener(this);
			}
		}

		if(mDetailPref != null) {
			mDetailPref.setOnPreferenceClickListener(this); 
		}
		if(mDisplayTime != null) {
			mDisplayTime.setOnPreferenceClickListener(this); 
		}
		if(mMakeDefault != null) {
			mMakeDefault.setOnPreferenceClickListener(this); 
		}
	}

	private void uninitPreference() {

		if(marAddImagePref != null) {
			for(int i=0; i<marAddImagePref.size(); i++) {			
				ImageExAddPreference imageExAddPreference = marAddImagePref.get(i); 
				if(imageExAddPreference != null) {
					// Only image rows get unitnit(); all kinds of row have their frame layout
					// recycled.
					imageExAddPreference.unitnit(); 
					YouFrameUtils.recursiveRecycle(imageExAddPreference.getPreferenceFrameLayout());
				}
			}
			// The single rows in mDetailPref, mDisplayTime and mMakeDefault are not nulled here,
			// only the lists are cleared.
			marAddImagePref.clear(); 	
		}

		if(marDeleteImagePref != null) {
			for(int i=0; i<marDeleteImagePref.size(); i++) {			
				SgTextValuePreference sgTextValuePreference = marDeleteImagePref.get(i); 
				if(sgTextValuePreference != null) {
					YouFrameUtils.recursiveRecycle(sgTextValuePreference.getPreferenceFrameLayout());
				}
			}
			marDeleteImagePref.clear(); 	
		}

		if(mDetailPref != null) {
			YouFrameUtils.recursiveRecycle(mDetailPref.getPreferenceFrameLayout());
		}
		if(mDisplayTime != null) {
			YouFrameUtils.recursiveRecycle(mDisplayTime.getPreferenceFrameLayout());
		}		
		if(mMakeDefault != null) {
			YouFrameUtils.recursiveRecycle(mMakeDefault.getPreferenceFrameLayout());
		}
	}

	/**Create preference by designated type.*/
	private PreferenceScreen createPreferenceHierarchy()
	{
		// Returns null when there is no manager or no screen, and then no rows are created.
		PreferenceManager mgr = getPreferenceManager(); 
		if (mgr == null) {
			return null; 
		}

		PreferenceScreen root = mgr.createPreferenceScreen(this);
		if (root == null) {
			return null; 
		}		

		ImageExAddPreference addImagePref;		
		SgPreferenceCategory prefCat;
		SgTextValuePreference deleteImagePref;

		int nCount = 0; 
		// Fixed layout: one untitled-number category for group 0 with key add_image_0 and nothing
		// else, not even the detailed settings rows.
		if(mbNotAddible == true) {  //background must be true( can't insert image or move )         
			if(mTemplateImageExData == null || mTemplateImageExData.arSubItemGroupData.size() == 0)   
				return root; 

			SubItemGroupData subItemGroupData = mTemplateImageExData.arSubItemGroupData.get(0); 
			if(subItemGroupData == null) 
				return root; 

			prefCat = new SgPreferenceCategory(this, mTitleBase);		
			root.addPreference(prefCat);

			addImagePref = new ImageExAddPreference(this, msdCardPath, 
					mnWidth, mfDensity, subItemGroupData, 
					mTemplateData.strTemplateID, nCount, mbNotAddible, mbNotTextParentRect, mnImageAddCnt, mnTextEditCnt); 		
			addImagePref.setKey("add_image_" + nCount);
			prefCat.addPreference(addImagePref);
			marAddImagePref.add(addImagePref); 			

		}else{

			// Group 0 is the base group and gets no row when addible. Each non-null group from 1
			// up gets a numbered category, for example " 01" and " 02", plus a delete row keyed by
			// its group index.
			if(mTemplateImageExData != null && mTemplateImageExData.arSubItemGroupData.size() > 1) {			
				// Example: groups [base, A, B] give categories " 01" and " 02" with keys
				// add_image_1, add_image_2 and del_image_1, del_image_2.
				for(int i=1; i<mTemplateImageExData.arSubItemGroupData.size(); i++) {
					SubItemGroupData subItemGroupData = mTemplateImageExData.arSubItemGroupData.get(i);
					if(subItemGroupData == null) {
						// Null groups are skipped without advancing nCount. The numbers in the
						// titles and add_image keys then stop matching list positions once a null
						// group comes before them.
						continue; 
					}

					nCount ++; 
					prefCat = new SgPreferenceCategory(this, mTitleBase + String.format(" %02d", nCount));   
					root.addPreference(prefCat);

					addImagePref = new ImageExAddPreference(this, msdCardPath, 
							mnWidth, mfDensity, subItemGroupData, 
							mTemplateData.strTemplateID, nCount, mbNotAddible, mbNotTextParentRect, mnImageAddCnt, mnTextEditCnt); 		
					addImagePref.setKey("add_image_" + nCount);
					prefCat.addPreference(addImagePref);
					marAddImagePref.add(addImagePref); 			

					deleteImagePref = new SgTextValuePreference(this, getString(R.string.delete), "", true); 
					// The delete key carries the real list index i rather than nCount, so
					// onPreferenceClick can parse it straight back into a group index.
					deleteImagePref.setKey("del_image_" + i);
					prefCat.addPreference(deleteImagePref);
					marDeleteImagePref.add(deleteImagePref); 					
				}
			}

			//Add template 
			if(nCount < 10) {  //The processing is necessary as up to 10 can be added.
				nCount ++; 
				prefCat = new SgPreferenceCategory(this, mTitleBase + String.format(" %02d", nCount));   
				root.addPreference(prefCat);

				// The blank row edits a fresh group not yet in the item, and is built with
				// position 0 instead of nCount.
				SubItemGroupData subItemGroupData = new SubItemGroupData(); 
				addImagePref = new ImageExAddPreference(this, msdCardPath, 
						mnWidth, mfDensity, subItemGroupData, 
						mTemplateData.strTemplateID, 0, mbNotAddible, mbNotTextParentRect, mnImageAddCnt, mnTextEditCnt); 		
				addImagePref.setKey("add_image_new");
				prefCat.addPreference(addImagePref);
				marAddImagePref.add(addImagePref); 	

				deleteImagePref = new SgTextValuePreference(this, getString(R.string.delete), "", true); 
				// This key is matched before the del_image_ prefix in onPreferenceClick, where it
				// does nothing.
				deleteImagePref.setKey("del_image_new");
				prefCat.addPreference(deleteImagePref);
				marDeleteImagePref.add(deleteImagePref); 
			}

			prefCat = new SgPreferenceCategory(this, getString(R.string.detailed_settings));   
			root.addPreference(prefCat);

			// Color layout: slide time is shown formatted through getValueString type 7, and the
			// make-default row gets its own untitled category.
			if(mbBgImageColor) {
				String value = getValueString(mTemplateImageExData.nSlideTime, 7); 						
				mDisplayTime = new SgTextValuePreference(this, getString(R.string.slide_playtime), value, true); 
				mDisplayTime.setKey("display_time");
				prefCat.addPreference(mDisplayTime);

				prefCat = new SgPreferenceCategory(this, "");   
				root.addPreference(prefCat);
				mMakeDefault = new SgDefaultPrefrence(this, getString(R.string.make_default));
				mMakeDefault.setKey("make_default");
				prefCat.addPreference(mMakeDefault);	
				
			}else{								
				mDetailPref = new SgTextValuePreference(this, getString(R.string.detailed_settings), "", true); 
				mDetailPref.setKey("detailed_settings");
				prefCat.addPreference(mDetailPref);	
			}
		}

		return root;
	}	

	@Override
	public void onClick(View view) {
	}	

	/**
	 * Decodes a clicked view id: the bits in 0x7fff0000 must all be set, bits 0-3 give the
	 * command, 4-7 an image or title index and 8-15 the group index.
	 */
	public void mOnClick(View v)
	{
		int nId = v.getId();
		switch( nId )
		{	
		case R.id.btn_back:{   //Back button
			this.returnData(); 
			this.finish(); 
			break; 
		}
		default:
		{			
			// Example: id 0x7fff0231 gives command 1, sub index 3 and group 2, so at most 16 sub
			// items and 256 groups can be addressed.
			if((nId & 0x7fff0000) == 0x7fff0000) {

				final int SUB_CMD_MARK 	= 0x00000f; 	
				final int SUB_DATA_MARK = 0x0000f0; 
				final int GROUP_MARK 	= 0x00ff00; 		

				int nSubCmd   = (nId & SUB_CMD_MARK);     //1: image, 2: title, 4: clear, 8: text font
				mnEditingGroupIdx = (nId & GROUP_MARK) >> 8; 

				// Only command 1 updates the image index; commands 2, 4 and 8 all store the sub
				// index as the title index.
				if(nSubCmd == 1) 
					mnEditingImageIdx = (nId & SUB_DATA_MARK) >> 4; 
				else
					mnEditingTitleIdx = (nId & SUB_DATA_MARK) >> 4;

				if(nSubCmd == 1) {
					
					// The whole item goes to the image screen, and the ADD_IMAGE result returns it
					// with the same indices.
					Intent intent = new Intent(getBaseContext(), ProfAddImageActivity.class);   //Add Image				
					intent.putExtra("ImageExEdit", mTemplateImageExData);				
					intent.putExtra("ImageIdx", mnEditingGroupIdx); 
					intent.putExtra("SubImageIdx", mnEditingImageIdx); 
					intent.putExtra("NotAddible", mbNotAddible); 
					intent.putExtra("ImageTemplate", mTemplateData); 

					intent.putExtra("IsBG", mTemplateImageExData.nIsBackGround); 
					intent.putExtra("IsFullImage", mTemplateImageExData.nFullImage); 

					startActivityForResult(intent, ADD_IMAGE);
				} 
				else if(nSubCmd == 2) {  //Edit Text

					if(!mbNotAddible) {   //the first group can't be edited when addible
						if(mnEditingGroupIdx == 0)
							break;
					}

					// Any missing group, text list or title yields an empty string for the editor.
					String strText = null; 
					if(mTemplateImageExData.arSubItemGroupData.size() > mnEditingGroupIdx) {

						SubItemGroupData subItemGroupData = mTemplateImageExData.arSubItemGroupData.get(mnEditingGroupIdx); 
						if(subItemGroupData != null && subItemGroupData.arSubItemTextData != null &&  
								subItemGroupData.arSubItemTextData.size() > mnEditingTitleIdx) {
							
							SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(mnEditingTitleIdx);
							if(subItemTextData != null) {
								strText = subItemTextData.strText; 
							}
						}
					}

					if(strText == null) {	
						strText = "";
					}

					Intent intent = new Intent(getBaseContext(), TextEditDialog.class);    //Edit Text
					intent.putExtra("EditText", strText);
					// The result comes back without indices, so onActivityResult uses the stored
					// group and title indices.
					startActivityForResult(intent, CHANGE_TEXT);
				} 
				else if(nSubCmd == 4) {  //Delete Title or Image		

					// Example: when addible, group 2 maps to row 1.
					int nPrefIdx = mnEditingGroupIdx; 
					if(mbNotAddible == false) {    //first group has no preference
						nPrefIdx--; 
					}

					// The bounds check is applied only in the addible layout.
					if(!mbNotAddible && (mnEditingGroupIdx == 0 || marAddImagePref.size() <= nPrefIdx))
						break; 

					ImageExAddPreference imageExAddPreference = marAddImagePref.get(nPrefIdx); 
					if(imageExAddPreference != null) {
						mOptionChange = true; 
						// Marked as changed before the row clears the title at the stored index.
						imageExAddPreference.onClearButton(mnEditingTitleIdx); 
					}
				} 
				else if(nSubCmd == 8) {  //Edit font			

					if(mbNotAddible == false && mnEditingGroupIdx == 0)   //For top not addible				
						break;

					//Set Text File 
					Intent intent = new Intent(getBaseContext(), SetTextExPropertyActivity.class);    //Edit font
					intent.putExtra("ImageExEdit", mTemplateImageExData);
					intent.putExtra("ImageExEditDft", mTemplateImageExDataDft); 
					// Mode 1 tells the text property screen to edit one title, named by the group
					// and title indices.
					intent.putExtra("SettingMode", 1);	
					intent.putExtra("EditingGroupIdx", mnEditingGroupIdx); 
					intent.putExtra("EditingTitleIdx", mnEditingTitleIdx); 
					intent.putExtra("NotAddible", mbNotAddible); 
					startActivityForResult(intent, FONT_SETTINGS);
				} 				
			}
		}}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		int i; 

		boolean bRet = false; 
		String key = preference.getKey();
		// Must be tested before the del_image_ prefix branch, or parseInt("new") would throw
		// NumberFormatException.
		if(key.equals("del_image_new")) {
			bRet = true; 
		} 				
		else if(key.equals("detailed_settings")) { //Effect, Text, Image Position, Size  				


			// Needs at least one group beyond the base group; otherwise the click is consumed
			// without action, and a null item counts as zero groups.
			int nSize = 0; 
			if(this.mTemplateImageExData != null) 
				nSize = this.mTemplateImageExData.arSubItemGroupData.size();				
			if(nSize <= 1) {
				return true;						
			}

			Intent intent = new Intent(getBaseContext(), SetTextExPropertyActivity.class);
			intent.putExtra("ImageExEdit", mTemplateImageExData);
			intent.putExtra("ImageExEditDft", mTemplateImageExDataDft); 
			// Mode 2 with EFFECT_SETTINGS for single-text-box items, otherwise mode 0 with
			// DETAILED_SETTINGS; onActivityResult handles both the same way.
			if(mbNotTextParentRect) {  
				intent.putExtra("SettingMode", 2);					
				startActivityForResult(intent, EFFECT_SETTINGS);

			}else{
				intent.putExtra("SettingMode", 0);						
				startActivityForResult(intent, DETAILED_SETTINGS);
			}
			bRet = true; 
		} 
		else if(key.indexOf("del_image_") == 0) { //Delete area				
			// 10 is the length of "del_image_", so "del_image_3" gives group index 3, the list
			// index set at build time.
			mnEditingGroupIdx = Integer.parseInt(key.substring(10));
			popDelImage(); 
			bRet = true; 
		} 
		else if(key.equals("display_time")) { //Slide display time

			// Value type 7 matches the millisecond formatting in getValueString; the result comes
			// back as nReturnValue.
			Intent intent = new Intent(getBaseContext(), SizeListActivity.class); //setting display time 
			intent.putExtra("IntValue", mTemplateImageExData.nSlideTime);
			intent.putExtra("ListValueType", 7);
			intent.putExtra("Title", getString(R.string.slide_playtime)); 
			startActivityForResult(intent, DISPLAY_TIME);
			bRet = true; 
		} 	
		else if(key.equals("make_default")) { //Restore default values.

			mOptionChange = true; 			
			mTemplateImageExData.nSlideTime = mTemplateImageExDataDft.nSlideTime; 				

			// Removes groups from the last one down to 1, so removal never shifts an index still
			// to be visited, and group 0 is kept.
			for(i=mTemplateImageExData.arSubItemGroupData.size()-1; i>0; i--) {

				SubItemGroupData sigd = mTemplateImageExData.arSubItemGroupData.get(i);
				if(sigd != null) {
					sigd.arSubItemImageData.clear(); 
					sigd.arSubItemTextData.clear(); 
				}
				mTemplateImageExData.arSubItemGroupData.remove(i); 
			}

			// Each non-null default group from index 1 is rebuilt as a new group whose items come
			// from the copy constructors, so the working item does not share these group objects;
			// null groups and null items are dropped.
			for(i=1; i<mTemplateImageExDataDft.arSubItemGroupData.size(); i++) {

				 SubItemGroupData sigd = mTemplateImageExDataDft.arSubItemGroupData.get(i); 
				 if(sigd != null) {
					 SubItemGroupData sigdNew = new SubItemGroupData(); 					 
					 mTemplateImageExData.arSubItemGroupData.add(sigdNew); 	

					 for(int j=0; j<sigd.arSubItemImageData.size(); j++) {

						 SubItemImageData subItemImageData = sigd.arSubItemImageData.get(j); 
						 if(subItemImageData != null) {
							 SubItemImageData subItemImageDataNew = new SubItemImageData(subItemImageData); 
							 sigdNew.arSubItemImageData.add(subItemImageDataNew); 								 
						 } 
					 }

					 for(int j=0; j<sigd.arSubItemTextData.size(); j++) {

						 SubItemTextData subItemTextData = sigd.arSubItemTextData.get(j); 
						 if(subItemTextData != null) {
							 SubItemTextData subItemTextDataNew = new SubItemTextData(subItemTextData); 
							 sigdNew.arSubItemTextData.add(subItemTextDataNew); 								 
						 } 						  
					 }
				 }
			}

			// The group list has changed completely, so every row is rebuilt.
			initView(); //new Refresh			
			bRet = true; 			
		} 		

		return bRet;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	public void popDelImage() {

		String strTitle = getString(R.string.delete); 

		LinearLayout loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null); 
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title); 
		if(tvTitle != null) {
			tvTitle.setText(strTitle); 
		}

		LinearLayout loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView)loBody.findViewById(R.id.popup_title); 

		if(tvText != null) {
			// Uses the list index, so the number in the prompt matches the category title only
			// when no null group comes before it.
			strTitle = mTitleBase + String.format(" %02d", mnEditingGroupIdx);  
			String strMsg =  String.format(getString(R.string.popup_imatxt_del), strTitle); 			
			tvText.setText(strMsg); 			
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(this); 

		builder.setCustomTitle(loTitle)
		.setView(loBody)
		.setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {					
			public void onClick(DialogInterface dialog, int whichButton) {

				// Re-checks the index when OK is pressed, then removes the group and rebuilds so
				// the row indices match the shortened list.
				if(mTemplateImageExData.arSubItemGroupData.size() > mnEditingGroupIdx) {

					mOptionChange = true; 
					mTemplateImageExData.arSubItemGroupData.remove(mnEditingGroupIdx); 
					initView();
				}				
			}
		}) 
		.setNegativeButton(getResources().getString(R.string.popup_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {				
			}
		})
		.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result other than OK leaves the item and mOptionChange as they are.
		if (resultCode != RESULT_OK) {			
			return;	 
		}

		// Every OK result counts as a change, even before the result is checked.
		mOptionChange = true; 

		switch(requestCode) {
		case ADD_IMAGE:  				

			// The returned item replaces the working item as a whole.
			mTemplateImageExData = (TemplateImageExItemData)data.getExtras().getParcelable("ReturnImageExObject");
			if(mTemplateImageExData != null) {

				int nImageIdx 		= data.getIntExtra("ImageIdx", 0);
				int nSubImageIdx 	= data.getIntExtra("SubImageIdx", 0); 

				// Group 0 has no row in the addible layout, so the whole screen is rebuilt.
				if(mbNotAddible == false && nImageIdx == 0) {  //the first group has no preference, rebuild all
					initView(); 	
					break; 
				}

				if(mTemplateImageExData.arSubItemGroupData.size() <= nImageIdx) //abnormal			
					break; 

				SubItemGroupData subItemGroupData = mTemplateImageExData.arSubItemGroupData.get(nImageIdx); 
				if(subItemGroupData == null) {
					break;
				}

				int nPrefIdx = nImageIdx; 
				if(mbNotAddible == false) {    //first group has no preference
					nPrefIdx--; 
				}

				if(marAddImagePref.size() <= nPrefIdx) {
					break;
				}

				ImageExAddPreference imageExAddPreference = marAddImagePref.get(nPrefIdx); 
				if(imageExAddPreference != null) {
					// Only the affected row is refreshed, with the returned group and the image
					// slot that was edited.
					imageExAddPreference.applyNewData(subItemGroupData, nSubImageIdx);
				}
			}
			break;
		case DETAILED_SETTINGS:  //Effect, text, image/ position, size 
		case EFFECT_SETTINGS: {

			// These screens can change any group, so the item is replaced and every row rebuilt.
			mTemplateImageExData = (TemplateImageExItemData)data.getExtras().getParcelable("ReturnImageExObject");
			initView();
			break;
		}
		case CHANGE_TEXT: 
		case FONT_SETTINGS: {			

			// Text editing returns only a string, so only the font screen replaces the item; both
			// paths then use the indices stored at click time.
			if(requestCode == FONT_SETTINGS) {			
				mTemplateImageExData = (TemplateImageExItemData)data.getExtras().getParcelable("ReturnImageExObject");
			}

			if(mTemplateImageExData.arSubItemGroupData.size() <= mnEditingGroupIdx) {  //abnormal				
				break; 
			}

			SubItemGroupData subItemGroupData = mTemplateImageExData.arSubItemGroupData.get(mnEditingGroupIdx); 
			if(subItemGroupData == null) {
				break; 
			}

			//Set default value for text data.
			if(subItemGroupData.arSubItemTextData.size() <= mnEditingTitleIdx) {  
				makeDefaultSubItemTextData(mTemplateImageExData); 
			}

			// Checked again because the defaults may still not reach the index, for example when
			// the base group has one text and title index 1 was clicked.
			if(subItemGroupData != null && 
					(subItemGroupData.arSubItemTextData.size() > mnEditingTitleIdx)) {

				SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(mnEditingTitleIdx);
				if(subItemTextData != null) {

					if(requestCode == CHANGE_TEXT) {
						String strReturn = data.getStringExtra("ReturnData"); 
						subItemTextData.strText = strReturn; 
					}					

					// Same group-to-row mapping as in mOnClick; only this group's row and that
					// text slot are refreshed.
					int nPrefIdx = mnEditingGroupIdx; 
					if(mbNotAddible == false) {    //first group has no preference
						nPrefIdx--; 
					}

					if(marAddImagePref.size() <= nPrefIdx) {						
						break;
					}

					ImageExAddPreference imageExAddPreference = marAddImagePref.get(nPrefIdx); 
					if(imageExAddPreference != null) {
						imageExAddPreference.setSubItemGroupData(subItemGroupData); 
						imageExAddPreference.updateTextEditUI(this.mnEditingTitleIdx); 												
					}
				}
			}
			break;
		}
		case DISPLAY_TIME:
			// Falls back to 5000 ms when the extra is missing.
			mTemplateImageExData.nSlideTime = data.getIntExtra("nReturnValue", 5000);			
			if(mDisplayTime != null) {            
				mDisplayTime.applyNewData(getValueString(mTemplateImageExData.nSlideTime, 7)); 
			}
			break; 
		}
	}

	/**
	 * Only type 7 is formatted; any other type gives an empty string. Values under 5000 ms count
	 * as 5000, then whole seconds are shown under a minute and whole minutes otherwise, so 3000
	 * gives 5 sec and 90000 gives 1 min.
	 */
	protected String getValueString(int nValue, int nListValueType) {
		String strText = "";
		if(nListValueType == 7) {  //time value in milliseconds
			if(nValue < 5000) 
				nValue = 5000;
			nValue /= 1000;
			if(nValue < 60) {
				strText = Integer.toString(nValue) + " " + getString(R.string.sec);
			}else{
				strText = Integer.toString(nValue/60) + " " + getString(R.string.min);
			}
		}
		return strText; 
	}

	protected void makeDefaultSubItemTextData(TemplateImageExItemData templateImageExItemData) {

		if(templateImageExItemData == null) return;   

		// Fixed layout: builds one centered text item inset 20 px on each side with font size 50.
		if(mbNotAddible == true) {  //The case of background	

			SubItemTextData subItemTextData = new SubItemTextData(); 
			subItemTextData.nX 			  = 20;  
			subItemTextData.nY 			  = 20;  
			// Example: a 400 x 300 item gives a 360 x 260 text box at (20, 20).
			subItemTextData.nWidth 		  = templateImageExItemData.nWidth  - 40; 
			subItemTextData.nHeight 	  = templateImageExItemData.nHeight - 40; 
			subItemTextData.strAlign 	  = "center"; 
			subItemTextData.strBGColor 	  = "#00000000"; 
			subItemTextData.strText 	  = "";

			if(mLocale.equals("kor"))  
				subItemTextData.strFontType = "font_kor_04.ttf"; 
			else
				subItemTextData.strFontType = "font_eng_07.ttf"; 

			subItemTextData.nFontSize     = 50; 
			subItemTextData.strFontColor     = "#ffffffff"; 

		}else{   //In case of image
			
			// Addible layout: does nothing for the base group or an index past the list.
			if(mnEditingGroupIdx == 0 || templateImageExItemData.arSubItemGroupData.size() <= mnEditingGroupIdx) {  
				return;
			}

			SubItemGroupData subItemGroupDataBase = templateImageExItemData.arSubItemGroupData.get(0); 
			SubItemGroupData subItemGroupData = templateImageExItemData.arSubItemGroupData.get(this.mnEditingGroupIdx); 
			if(subItemGroupDataBase == null || subItemGroupData == null) {
				return;
			}

			// Any existing texts of the edited group are discarded before refilling.
			subItemGroupData.arSubItemTextData.clear(); 
			// Without base texts, two bottom-right text items of size 20 are made with the same 20
			// px inset.
			if(subItemGroupDataBase.arSubItemTextData.size() == 0) {

				for(int i=0; i<2; i++) {

					SubItemTextData subItemTextData = new SubItemTextData(); 
					subItemTextData.nX 			  = 20;  
					subItemTextData.nY 			  = 20; 
					subItemTextData.nWidth 		  = templateImageExItemData.nWidth  - 40; 
					subItemTextData.nHeight 	  = templateImageExItemData.nHeight - 40;  
					subItemTextData.strAlign 	  = "bottom|right"; 
					subItemTextData.strBGColor 	  = "#00000000"; 
					subItemTextData.strText 	  = ""; 		

					if(mLocale.equals("kor"))  
						subItemTextData.strFontType   = "font_kor_04.ttf"; 
					else
						subItemTextData.strFontType   = "font_eng_07.ttf"; 

					subItemTextData.nFontSize     = 20; 
					subItemTextData.strFontColor  = "#ffffffff"; 

					subItemGroupData.arSubItemTextData.add(subItemTextData); 	
				}	

			}else{

				// Otherwise each base text is copied in order, with an empty item standing in for
				// a null one so the text indices stay aligned with the base group.
				for(int i=0; i<subItemGroupDataBase.arSubItemTextData.size(); i++) {

					SubItemTextData subItemTextData = subItemGroupDataBase.arSubItemTextData.get(i);
					if(subItemTextData == null) {
						subItemGroupData.arSubItemTextData.add(new SubItemTextData()); //Dummy
					}else{
						SubItemTextData subItemTextDataNew = new SubItemTextData(subItemTextData);  
						subItemGroupData.arSubItemTextData.add(subItemTextDataNew); 
					}
				}

			}

		}
	}

}
