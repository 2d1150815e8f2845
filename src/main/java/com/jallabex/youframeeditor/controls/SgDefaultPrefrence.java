/*
 * Shows a settings row with only a title, inflated from the default text layout. onCreateView
 * inflates the row and keeps its title view. onBindView and updateTitle both write mTitle into
 * that kept view, so a title set before the row exists appears once the list binds it.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.vgs5.R;

public class SgDefaultPrefrence extends Preference {
	
	private FrameLayout mfloPref = null;
	private TextView mtvTitle = null;
	private String mTitle = "";
	
	public SgDefaultPrefrence(Context context, String title) {
		super(context);
		mTitle	= title;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		
		LayoutInflater mInflater = (LayoutInflater)
			getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (mInflater != null) {
			
			mfloPref = (FrameLayout)mInflater.inflate(R.layout.pref_text_default, parent, false);
			if(mfloPref != null)
				mtvTitle = (TextView)mfloPref.findViewById(R.id.pref_title);
			
		}
		
		return mfloPref;
	}
	
	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		if(mtvTitle != null)
			mtvTitle.setText(mTitle);
	}
	
	public FrameLayout getPreferenceFrameLayout() {
		return mfloPref;
	}
	
	/**
	 * When a title view exists, the text changes at once; otherwise the new title is shown at the
	 * next bind.
	 */
	public void updateTitle(String value){
		mTitle = value;
		if(mtvTitle != null)
			mtvTitle.setText(mTitle);
	}
	

}
