/*
 * Shows a settings row with a title and a pair of on and off check images, only one of which is
 * shown at a time, according to mbChecked. onCreateView inflates the row and keeps its views, and
 * onBindView writes the title and applies the check state. setCheckedEx changes the state and
 * updates the images at once when they exist.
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

public class SgDragPreference extends Preference {
	
	private FrameLayout mfloPref = null;
	private TextView mtvTitle = null;
	private ImageView mivCheckOn = null;
	private ImageView mivCheckOff = null;
	private String mTitle = "";
	private boolean mbChecked = false;
	
	public SgDragPreference(Context context, String title, boolean bChecked) {
		super(context);
		mTitle	= title;
		mbChecked = bChecked;
	}

	public void setCheckedEx(boolean checked) {
		mbChecked = checked;
		updateCheckButton();
	}
	
	public void updateTitle(String title){
		mTitle = title;
		if(mtvTitle != null)
			mtvTitle.setText(mTitle);
	}

	
	/**
	 * One image is visible and the other INVISIBLE. INVISIBLE, unlike GONE, keeps the hidden
	 * image's space, so the row does not reflow when toggled.
	 */
	private void updateCheckButton() {
		if (mivCheckOn != null) {
			mivCheckOn.setVisibility(mbChecked ? View.VISIBLE : View.INVISIBLE);
		}
		if (mivCheckOff != null) {
			mivCheckOff.setVisibility(!mbChecked ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		
		LayoutInflater mInflater = (LayoutInflater)
			getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (mInflater != null) {
			
			mfloPref = (FrameLayout)mInflater.inflate(R.layout.pref_check, parent, false);
			if(mfloPref != null) {
				mtvTitle = (TextView)mfloPref.findViewById(R.id.pref_title);
				mivCheckOn = (ImageView)mfloPref.findViewById(R.id.pref_check_on);
				mivCheckOff = (ImageView)mfloPref.findViewById(R.id.pref_check_off);
			}
		}
		
		// Called here as well, so a newly created row shows the right state before its first bind.
		updateCheckButton();
		
		return mfloPref;
	}
	
	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		if(mtvTitle != null)
			mtvTitle.setText(mTitle);
		updateCheckButton();
	}

}
