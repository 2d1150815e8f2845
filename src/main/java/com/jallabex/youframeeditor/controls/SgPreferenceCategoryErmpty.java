/*
 * A preference category row that shows only an empty frame of computed height: onCreateView
 * inflates the layout and sets the inner frame's height from the constructor's height, the
 * orientation and the text-count flag. onBindView adds nothing to the base binding.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jallabex.youframeeditor.vgs5.R;

public class SgPreferenceCategoryErmpty extends PreferenceCategory  {

	private FrameLayout mfloPref;
	private boolean mbLandscape;
	private int mnHeight;
	private boolean mbTextCount;
	public SgPreferenceCategoryErmpty(Context context, boolean landscape, int height, boolean textCount) {
		super(context);
		
		//Status
		mfloPref = null;
		mbLandscape = false;
		mbTextCount = false;
				
		mbLandscape = landscape;
		mnHeight = height;
		mbTextCount = textCount;
	}
	
	protected View onCreateView(ViewGroup parent){
		    LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    if( mInflater != null ){
		    	mfloPref = (FrameLayout)mInflater.inflate(R.layout.pref_category_ermpty, parent, false);


			    //////////////////////////////////////////////////////////////
		    	////////// Set height											
		    	/////////////////////////////////////////////////////////////
		    	FrameLayout fLayout = (FrameLayout)mfloPref.findViewById(R.id.layout_height);
		    	FrameLayout.LayoutParams floPrmsHeight = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
		    	if( !mbTextCount ){
		    		// Adding 0.5 before the cast rounds to the nearest pixel; with height 1000,
		    		// landscape gives 550 and portrait 430.
		    		floPrmsHeight.height = (int)((mbLandscape) ? (mnHeight * 0.550f) + 0.5f : (mnHeight * 0.4300f) + 0.5f);
		    	}else{
		    		// With the text-count flag only landscape changes: height 1000 gives 600 here,
		    		// while portrait stays at 430 as in the other branch.
		    		floPrmsHeight.height = (int)((mbLandscape) ? (mnHeight * 0.6000f) + 0.5f : (mnHeight * 0.4300f) + 0.5f);
		    	}
			    fLayout.setLayoutParams(floPrmsHeight);
		    }
		    
		    // Returns null when no inflater service was found, since the frame is only built
		    // inside that check.
		    return mfloPref;
	}
	
	protected void onBindView(View view) {
	    super.onBindView(view);
	    
	}
	
}
