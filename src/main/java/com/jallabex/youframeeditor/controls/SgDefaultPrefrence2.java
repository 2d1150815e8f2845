/*
 * Shows a title-only settings row whose height and text size come from a screen width and density
 * passed in. onCreateView scales a 112-pixel reference button to that width, makes the row 140/112
 * (landscape) or 137/112 (portrait) of it, and sizes the title text from it. onBindView and
 * updateTitle then write mTitle into the kept title view.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import com.jallabex.youframeeditor.vgs5.R;

public class SgDefaultPrefrence2 extends Preference {
	
	private FrameLayout mfloPref = null;
	private TextView mtvTitle = null;
	private String mTitle = "";
	private boolean mbLandscape = false;
	private int mnWidth;
	private float mfDensity;
	
	public SgDefaultPrefrence2(Context context, String title, boolean Landscape, int Width, float Density) {
		super(context);
		mTitle	= title;
		mbLandscape = Landscape;
		mnWidth = Width;
		mfDensity = Density;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		
		int deviceW = mnWidth;
  		int nBtnWidth = getCurrentVlaue(112, deviceW);
  		// With a 1920-wide landscape screen, nBtnWidth is 112 and the row is 1.25 × 112 = 140
  		// pixels high. The cast truncates rather than rounds.
  		int nPrefH = (int)(  ( mbLandscape ? 140.0f: 137.0f )/112.0f * nBtnWidth);
		
		LayoutInflater mInflater = (LayoutInflater)
			getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (mInflater != null) {
			
			mfloPref = (FrameLayout)mInflater.inflate(R.layout.pref_text_default2, parent, false);
			if(mfloPref != null){
				mtvTitle = (TextView)mfloPref.findViewById(R.id.pref_title);
				// For example, 112 × 0.358 ≈ 40 pixels; dividing by density turns this into the
				// scaled pixels setTextSize(float) expects.
				mtvTitle.setTextSize((float)(nBtnWidth*0.358/mfDensity));
				{//background
				    FrameLayout fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_bg);
					LayoutParams floPrms_Height = (LayoutParams)fLayout.getLayoutParams();
					floPrms_Height.height = nPrefH;
					fLayout.setLayoutParams(floPrms_Height);
				}
			}
		}
		
		return mfloPref;
	}
	
	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		if(mtvTitle != null)
			mtvTitle.setText(mTitle);
	}
	
	// Scales a size laid out for a 1920px (landscape) or 1080px (portrait) wide screen
	public int getCurrentVlaue(int value, int deviceW){
		return mbLandscape ? (int)( (float)value * deviceW/1920.0f + 0.5f) : (int)( (float)value * deviceW/1080.0f + 0.5f);
	}
	
	public FrameLayout getPreferenceFrameLayout() {
		return mfloPref;
	}
	
	public void updateTitle(String value){
		mTitle = value;
		if(mtvTitle != null)
			mtvTitle.setText(mTitle);
	}
	

}
