/*
 * Builds a settings row that shows a title and a color swatch, with every size computed from a
 * screen width and density passed in rather than taken from layout dimensions. onCreateView
 * inflates the row and sets each height, padding and size from a 112-pixel reference button scaled
 * by getCurrentVlaue. onBindView then writes the title and color into whichever row view the list
 * hands over. The title and color string live in fields, so updateTitle and applyNewData change
 * them and call notifyChanged to have the row bound again.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallabex.youframeeditor.vgs5.R;

public class SgColorPreference2 extends Preference {
	
	private FrameLayout mfloPref = null;
	private TextView mtvTitle = null;
	private ImageView mivColor = null;
	private ImageView mivArrow = null;

	/**
	 * Selects both the reference width in getCurrentVlaue and which set of proportions
	 * onCreateView uses.
	 */
	private boolean mbLandscape = false;

	private String mTitle = "";
	private String mColor;	
	private boolean mbNeedArrow = true;
	/**
	 * When true, onBindView indents the title by five spaces; set through setSubColorTitle.
	 */
	private boolean mbIsColorShadow = false;
	
	private int mnWidth;
	/**
	 * Divides pixel text sizes so they fit setTextSize(float), which takes scaled pixels.
	 */
	private float mfDensity;

	public SgColorPreference2(Context context, String title, String value, boolean bNeedArrow, boolean landscape, int width, float density) {
		super(context);
		mTitle	= title;
		mColor = value;
		mbNeedArrow = bNeedArrow;
		mbLandscape = landscape;
		mnWidth = width;
		mfDensity = density;
		
		// Because of this fallback, onBindView can parse mColor without a null check; "#00000000"
		// has zero alpha, so it is fully transparent.
		if(mColor == null || mColor.length() == 0)
			mColor = "#00000000";
	}

	public void setSubColorTitle(Boolean bset){
		mbIsColorShadow = bset;
	}
	@Override
	protected View onCreateView(ViewGroup parent) {
		
		int deviceW = mnWidth;
  		// Reference button width; most margins and heights below are fractions of it. A 1080-wide
  		// portrait or 1920-wide landscape screen gives 112, and a 1280-wide landscape screen gives
  		// 75.
  		int nBtnWidth = getCurrentVlaue(112, deviceW);
  		
  		int nPrefH, nUnderBarH, nArrowW, nArrowH, 
  		nArrowMgnT, nArrowMgnR, nImgvalueMgnT, nImgvalueMgnR, nImgvalueMgnM, nImgvalueW, nImgvalueH;
  		
  	    // Landscape example with nBtnWidth 112: a 127x73 value box with top margin 28 and right
  	    // margin 164, inset 6, a 34x62 arrow at top 32 and right 67, a 4-pixel bar and a 140-pixel
  	    // row.
  	    if( mbLandscape ) {	
  	    	nImgvalueW = getCurrentVlaue(127, deviceW);
  	    	nImgvalueH = getCurrentVlaue(73, deviceW);
  	    	nImgvalueMgnR = getCurrentVlaue(164, deviceW);
    		
   	    	// Adding 0.5f before the int cast rounds to the nearest pixel instead of truncating.
   	    	nImgvalueMgnT = (int)(nBtnWidth * 0.250f + 0.5f);
   	    	
   	    	nArrowMgnT = (int)(nBtnWidth * 0.28571428571429f + 0.5f);
   	    	
   	    	nArrowMgnR = getCurrentVlaue(67, deviceW);
   	    	
   	    	nImgvalueMgnM = (int)(nBtnWidth * 0.0535714285714287f + 0.5f);
   	    	
    		nArrowW = getCurrentVlaue(34, deviceW);
    		nArrowH = (int)(nBtnWidth * 0.553571428571429f + 0.5f);
    		
    		nUnderBarH = (int)(nBtnWidth * 0.03571428571429f  + 0.5f);
    		
    		nBtnWidth = getCurrentVlaue(112, deviceW);
    		nPrefH = (int)(nBtnWidth * 1.25f);    		
    		
   	    }
   	    else {	
   	    	// Portrait example on a 1080-wide screen: a 122x74 value box at right margin 144 and
   	    	// top margin 30, with the same inset, arrow and bar sizes as landscape.
   	    	nImgvalueW = getCurrentVlaue(122, deviceW);
   	    	nImgvalueH = getCurrentVlaue(74, deviceW);
   	    	nImgvalueMgnR = getCurrentVlaue(144, deviceW);
 	    	
    	    nArrowMgnR = (int)(nBtnWidth * 0.598214285714286f + 0.5f);
    	    
   	    	nImgvalueMgnT = (int)(nBtnWidth * 0.26785714285714284f + 0.5f);
   	    	nImgvalueMgnM = (int)(nBtnWidth * 0.0535714285714287f + 0.5f);
   	    	
   	    	nArrowMgnT = (int)(nBtnWidth * 0.28571428571429f + 0.5f);
   	    	
    		nArrowW = getCurrentVlaue(34, deviceW);
    		nArrowH = (int)(nBtnWidth * 0.553571428571429f + 0.5f);
    		
    		nUnderBarH = (int)(nBtnWidth * 0.03571428571429f  + 0.5f);

    		nPrefH = (int)(nBtnWidth * 1.22321428571429f);
    		
    		nBtnWidth = getCurrentVlaue(112, deviceW);  		       		
    		
   	    }	
		
		LayoutInflater mInflater = (LayoutInflater)
			getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (mInflater != null) {
			
			// The row is not attached to parent, so the list can place it itself. The layout root
			// must be a FrameLayout or the cast throws ClassCastException.
			mfloPref = (FrameLayout)mInflater.inflate(R.layout.pref_text_color2, parent, false);
			if(mfloPref != null){
				
				mtvTitle = (TextView)mfloPref.findViewById(R.id.pref_title);
				// For example, 112 × 0.358 ≈ 40 pixels; at density 3 that is about 13.4 scaled
				// pixels, which is about 40 pixels again at the default font scale.
				mtvTitle.setTextSize((float)(nBtnWidth*0.358/mfDensity));
				
				mivColor = (ImageView)mfloPref.findViewById(R.id.pref_imgvalue);
				mivArrow = (ImageView)mfloPref.findViewById(R.id.pref_arrow);
				
				if(mColor == null || mColor.length() == 0)
					mColor = "#00000000";
				
				// Color.parseColor throws IllegalArgumentException for any string it does not
				// recognise as a color.
				mivColor.setBackgroundColor(Color.parseColor(mColor));
				
				{//background
					FrameLayout fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_bg);
					LayoutParams floPrms_Height = (LayoutParams)fLayout.getLayoutParams();
					floPrms_Height.height = nPrefH;
					fLayout.setLayoutParams(floPrms_Height);
					
					//Img value background
					fLayout = (FrameLayout)mfloPref.findViewById(R.id.pref_bg_imgvalue_pd);
					fLayout.setPadding(0, nImgvalueMgnT, nImgvalueMgnR, 0);
					
					fLayout = (FrameLayout)mfloPref.findViewById(R.id.pref_bg_imgvalue_bg);
					LayoutParams floPrms_Bg_Txtvalue = (LayoutParams)fLayout.getLayoutParams();
					floPrms_Bg_Txtvalue.width = nImgvalueW;
					floPrms_Bg_Txtvalue.height = nImgvalueH;
					fLayout.setLayoutParams(floPrms_Bg_Txtvalue);
					//Img value
					fLayout = (FrameLayout)mfloPref.findViewById(R.id.pref_imgvalue_pd);
					// The colored inner box is inset by nImgvalueMgnM. Its top and right padding
					// grow by the inset, and its width and height shrink by twice it, so 127x73
					// becomes 115x61 when the inset is 6.
					fLayout.setPadding(0, nImgvalueMgnT + nImgvalueMgnM, nImgvalueMgnR + nImgvalueMgnM, 0);
					
					fLayout = (FrameLayout)mfloPref.findViewById(R.id.pref_imgvalue_bg);
					LayoutParams floPrms_Txtvalue = (LayoutParams)fLayout.getLayoutParams();
					floPrms_Txtvalue.width = nImgvalueW - nImgvalueMgnM * 2;
					floPrms_Txtvalue.height = nImgvalueH - nImgvalueMgnM * 2;
					fLayout.setLayoutParams(floPrms_Txtvalue);
					//Arrow
					fLayout = (FrameLayout)mfloPref.findViewById(R.id.pref_arrow_pd);
					fLayout.setPadding(0, nArrowMgnT, nArrowMgnR, 0);
					
					fLayout = (FrameLayout)mfloPref.findViewById(R.id.pref_arrow_bg);
					LayoutParams floPrms_Arrow = (LayoutParams)fLayout.getLayoutParams();
					floPrms_Arrow.width = nArrowW;
					floPrms_Arrow.height = nArrowH;
					fLayout.setLayoutParams(floPrms_Arrow);					
									
					
					//Under bar
					fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_bottom_pd);
					// Padding the bar's frame by the row height minus the bar height puts the bar
					// on the row's last pixels, for example 140 - 4 = 136.
					fLayout.setPadding(0, nPrefH - nUnderBarH, 0, 0);
					
					fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_bottom);
					LayoutParams floPrms_bar = (LayoutParams)fLayout.getLayoutParams();
					floPrms_bar.height = nUnderBarH;
					fLayout.setLayoutParams(floPrms_bar);
				}
			}
		}
		
		return mfloPref;
	}
	
	@Override
	public void onBindView(View view) {
		// The list may hand over a row another preference created, so the views are those of this
		// row, and title and color set before inflation still appear.
		super.onBindView(view);
		mfloPref = (FrameLayout)view;
		mtvTitle = (TextView)view.findViewById(R.id.pref_title);
		mivColor = (ImageView)view.findViewById(R.id.pref_imgvalue);
		mivArrow = (ImageView)view.findViewById(R.id.pref_arrow);
		if(mtvTitle != null) {
			if(this.mbIsColorShadow)
				mtvTitle.setText("     "+mTitle);
			if(!this.mbIsColorShadow)
				mtvTitle.setText(mTitle);
		}
		
		if(mivColor != null) {
			mivColor.setBackgroundColor(Color.parseColor(mColor));
		}
		
		if(mivArrow != null) {
			mivArrow.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Returns the row last created or bound, or null if the list has not created one yet.
	 */
	public FrameLayout getPreferenceFrameLayout() {
		return mfloPref;
	}
	
	/**
	 * Updates the stored title; the list binds the row again with the same shadow indent rule.
	 */
	public void updateTitle(String value){
		mTitle = value;
		// the row is bound again wherever the list shows this preference now
		notifyChanged();
	}
	
	/**
	 * Null or empty resets to transparent; any other string must be a color Color.parseColor
	 * accepts or binding the row throws.
	 */
	public void applyNewData(final String value){
		mColor = value;
		if(mColor == null || mColor.length() == 0)
			mColor = "#00000000";
		// the row is bound again wherever the list shows this preference now
		notifyChanged();
	}

	// Scales a size laid out for a 1920px (landscape) or 1080px (portrait) wide screen
	public int getCurrentVlaue(int value, int deviceW){
		// Example: 112 on a 1280-wide landscape screen gives 112 × 1280 / 1920 = 74.67, and the +
		// 0.5f makes the cast round it to 75.
		return mbLandscape ? (int)( (float)value * deviceW/1920.0f + 0.5f) : (int)( (float)value * deviceW/1080.0f + 0.5f);
	}
	
}
