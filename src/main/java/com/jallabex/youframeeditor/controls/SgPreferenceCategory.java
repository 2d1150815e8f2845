/*
 * Shows a category header row whose title comes from a custom layout. onCreateView inflates the
 * header. onBindView finds the title view again in the view it is given before writing mTitle, so
 * updateCategory writes to the title view that was last bound.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.vgs5.R;

public class SgPreferenceCategory extends PreferenceCategory {
	
	private FrameLayout mfloPref = null;
	private TextView mtvTitle = null;
	private String mTitle = "";
	
	public SgPreferenceCategory(Context context, String title) {
		super(context);
		mTitle	= title;
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		
		LayoutInflater mInflater = (LayoutInflater)
			getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (mInflater != null) {
			
			mfloPref = (FrameLayout)mInflater.inflate(R.layout.pref_category, parent, false);
			if(mfloPref != null)
				mtvTitle = (TextView)mfloPref.findViewById(R.id.pref_title);
		}
		
		return mfloPref;
	}
	
	/**
	 * The visible text changes at once only after a row has been created or bound; otherwise the
	 * title appears at the next bind.
	 */
	public void updateCategory(String value){
		mTitle = value;
		if(mtvTitle != null)
			mtvTitle.setText(mTitle);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		mtvTitle = (TextView)view.findViewById(R.id.pref_title);
		if(mtvTitle != null)
			mtvTitle.setText(mTitle);
	}
	
	
}
