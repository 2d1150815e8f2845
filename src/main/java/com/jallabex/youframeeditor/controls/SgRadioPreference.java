/*
 * A radio-style preference row from the pref_radio layout that shows an on or an off image beside
 * a title. mbChecked holds the state; setCheckedEx changes it and updateRadioButton mirrors it
 * onto the images. The images exist only after onCreateView, so a state set before then is applied
 * when the row is created and again at each bind.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallabex.youframeeditor.vgs5.R;

public class SgRadioPreference extends Preference {
	private FrameLayout mfloPref;
	private TextView mtvTitle;
	private ImageView mivRadioOn;
	private ImageView mivRadioOff;
	private String mTitle;
	private boolean mbChecked;
	
	public SgRadioPreference(Context context, String title, boolean bChecked) {
		super(context);

		//Status
		mfloPref = null;
		mtvTitle = null;
		mivRadioOn = null;
		mivRadioOff = null;
		mTitle = "";
		mbChecked = false;
		
		mTitle = title;
		mbChecked = bChecked;
	}

	public void setCheckedEx(boolean checked){
		mbChecked = checked;
		updateRadioButton();
	}

	/**
	 * Exactly one image is visible for a given state; an image still null before onCreateView is
	 * skipped.
	 */
	private void updateRadioButton(){
    	if(mivRadioOn != null){
    		mivRadioOn.setVisibility((mbChecked)?View.VISIBLE:View.INVISIBLE);
    	}
    	if(mivRadioOff != null){
    		mivRadioOff.setVisibility((!mbChecked)?View.VISIBLE:View.INVISIBLE);
    	}
	}

	protected View onCreateView(ViewGroup parent){
	    LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    if( mInflater != null ){
	    	mfloPref = (FrameLayout)mInflater.inflate(R.layout.pref_radio, parent, false);
	    	if(mfloPref != null){
	    		//get reference to TextView
	            mtvTitle = (TextView)mfloPref.findViewById(R.id.pref_title);
	            mivRadioOn = (ImageView)mfloPref.findViewById(R.id.pref_rad_on);
	            mivRadioOff = (ImageView)mfloPref.findViewById(R.id.pref_rad_off);
	    	}
	    }
	    // Applies a state set before the view existed; runs even when inflation failed, since each
	    // image is checked for null.
	    updateRadioButton();
	    return mfloPref;
	}

	@Override
	public void onBindView(View view) {
	    // The title goes to the view found in onCreateView, not to one looked up in the view
	    // argument.
	    super.onBindView(view);
	    //set title dynamically
	    if(mtvTitle != null){
	        mtvTitle.setText(mTitle);
	    }
	    updateRadioButton();
	}

}
