/*
 * Shows a video property screen with a video-file entry and a make-default entry, built as
 * preferences in createPreferenceHierarchy and wired to onPreferenceClick in onCreate. Tapping the
 * video file opens SizeListActivity as list type 11, while tapping make default or receiving any
 * OK reply only sets mOptionChange. onCreate applies the locale and the keep-screen-on option from
 * the YouFrameEditor shared preferences. returnData has no body, so leaving through the back
 * button sets no result.
 */
package com.jallabex.youframeeditor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.ValuePreference;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

public class SetVideoPropertyActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {
	/**
	 * Records that a change happened; it is set by make default and by any OK reply.
	 */
	private boolean mOptionChange = false;
	private ValuePreference mPrefVidFile;	
	private ValuePreference mMakeDefault;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Get Language Code
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", 0);  
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), pref.getInt("LanguageCode", 0));
		
		// Get Auto Sleep Lock Disable
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		if(bAutoLockDisable == true)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        // Building the hierarchy first assigns mPrefVidFile and mMakeDefault, which the listener
        // calls at the end of onCreate dereference.
        setPreferenceScreen(createPreferenceHierarchy());
        setContentView(R.layout.template_edit_property);
        
        TextView textTitle = (TextView) findViewById(R.id.lo_title);
        textTitle.setText(R.string.video_property);
        
        mPrefVidFile.setOnPreferenceClickListener(this);
        mMakeDefault.setOnPreferenceClickListener(this);        
	}
	
	@Override
	protected void onDestroy() {
		// Recycles both preferences' frame layouts, then the whole window tree, and requests a
		// collection before teardown.
		YouFrameUtils.recursiveRecycle(mPrefVidFile.getPreferenceFrameLayout());
		YouFrameUtils.recursiveRecycle(mMakeDefault.getPreferenceFrameLayout());
		
		YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		
		super.onDestroy();
	}	
	
	protected void onPause()
	{
		super.onPause();		
	}
	
	public void mOnClick(View v)
	{	    
		// Only the back button is handled; it calls returnData before finishing.
		switch(v.getId())		
		{
			case R.id.btn_back:
				returnData();
				finish();
				break;
		}        
	}
	
	public void returnData()
	{	
	}
	
	// Listen preference clicked
	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		boolean ret = true;
		
		String key = preference.getKey();
		//video file
    	if(key.equals("video_file"))
    	{
    		//Get property string
    		String propertyStr = getString(R.string.video) + " / " + getString(R.string.video_file);
			
    		Intent intent = new Intent(getBaseContext(), SizeListActivity.class);
			// The current value is always sent as 0, and request code 11 matches the list type.
			intent.putExtra("IntValue", 0);
			intent.putExtra("ListValueType", 11);
			intent.putExtra("Title", propertyStr);
			startActivityForResult(intent, 11);
		}
		else if(key.equals("make_default"))
    	{
    		mOptionChange = true;
		}			
    	else
    	{	
    		ret = false;
    	}
    	
    	return ret;			
	}
	
	@SuppressWarnings("deprecation")
	private PreferenceScreen createPreferenceHierarchy()
	{
        // Root
        PreferenceScreen root = null;

        PreferenceManager prefManager = getPreferenceManager();
        if(prefManager == null)
        	return root;
       
        root = prefManager.createPreferenceScreen(this);
        if (root == null)
        	return root;
        
        // Two categories: one titled video that holds the file entry, whose value text is the
        // yf_ext_mem string, and an untitled one that holds make default with an empty value.
        PreferenceCategory prefCat1 = new PreferenceCategory(this);
        prefCat1.setTitle(R.string.video);
        root.addPreference(prefCat1);        
       	String value = getString(R.string.yf_ext_mem); 
        mPrefVidFile = new ValuePreference(this, 5, getString(R.string.video_file), value);
        mPrefVidFile.setKey("video_file");
        prefCat1.addPreference(mPrefVidFile);
        
        PreferenceCategory prefCat2 = new PreferenceCategory(this);
        prefCat2.setTitle("");
        root.addPreference(prefCat2);        
       	value = ""; 
        mMakeDefault = new ValuePreference(this, 6, getString(R.string.make_default), value);
        mMakeDefault.setKey("make_default");
        prefCat2.addPreference(mMakeDefault);
        
        return root;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any OK reply marks a change whatever its request code; the returned intent is not read.
		if(resultCode == RESULT_OK)
		{
			mOptionChange = true;
		}
	}
}
