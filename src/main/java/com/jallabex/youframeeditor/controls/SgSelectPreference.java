/*
 * A selectable preference row from the pref_select layout that shows an on or an off image beside
 * a title. mbSelect holds the state; setSelectEx and toggleSelectEx change it, and
 * updateSelectButton shows the matching image. updateTitle stores a new title and writes it at
 * once if the title view exists. All of these work on the views found in onCreateView, and
 * onBindView applies the stored title and state again.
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

public class SgSelectPreference extends Preference {
	private FrameLayout mfloPref;
	private TextView mtvTitle;
	private ImageView mivSelectOn;
	private ImageView mivSelectOff;
	private String mTitle;
	private boolean mbSelect;
	
	public SgSelectPreference(Context context, String title, boolean bSelect) {
		super(context);

		//Status
		mfloPref = null;
		mtvTitle = null;
		mivSelectOn = null;
		mivSelectOff = null;
		mTitle = "";
		mbSelect = false;
		
		mTitle = title;
		mbSelect = bSelect;
	}

	public void setSelectEx(boolean checked){
		mbSelect = checked;
		updateSelectButton();
	}

	public boolean getSelectEx(){
		return mbSelect;
	}

	public void toggleSelectEx(){
		// Flips the state; the images follow at once only if onCreateView has already found them.
		mbSelect = (mbSelect)?(false):(true);
		updateSelectButton();
	}

	public void updateTitle(String title){
		mTitle = title;
    	// Before onCreateView the title is only stored, and onBindView writes it later.
    	if(mtvTitle != null){
    		mtvTitle.setText(mTitle);
    	}
	}

	/**
	 * Null until onCreateView runs, then the frame it inflated.
	 */
	public FrameLayout getPreferenceFrameLayout(){
		return mfloPref;
	}

	private void updateSelectButton(){
    	if(mivSelectOn != null){
    		mivSelectOn.setVisibility((mbSelect)?View.VISIBLE:View.INVISIBLE);
    	}
    	if(mivSelectOff != null){
    		mivSelectOff.setVisibility((!mbSelect)?View.VISIBLE:View.INVISIBLE);
    	}
	}

	protected View onCreateView(ViewGroup parent){
	    LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    if( mInflater != null ){
	    	mfloPref = (FrameLayout)mInflater.inflate(R.layout.pref_select, parent, false);
	    	if(mfloPref != null){
	    		//get reference to TextView
	            mtvTitle = (TextView)mfloPref.findViewById(R.id.pref_title);
	            mivSelectOn = (ImageView)mfloPref.findViewById(R.id.pref_select_on);
	            mivSelectOff = (ImageView)mfloPref.findViewById(R.id.pref_select_off);
	    	}
	    }
	    // Applies a state set before the view existed; the null checks in updateSelectButton cover
	    // a failed inflation.
	    updateSelectButton();
	    return mfloPref;
	}

	@Override
	public void onBindView(View view) {
	    super.onBindView(view);
	    //set title dynamically
	    if(mtvTitle != null){
	        mtvTitle.setText(mTitle);
	    }
	    updateSelectButton();
	}

}
