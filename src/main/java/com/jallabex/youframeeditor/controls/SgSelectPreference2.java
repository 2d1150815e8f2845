/*
 * A check-style preference row from the pref_select2 layout whose row height, check image box and
 * bottom bar are sized from the screen width and orientation passed to the constructor.
 * onCreateView computes the sizes through getCurrentVlaue, which scales pixel values laid out for
 * a 1920-wide landscape or 1080-wide portrait screen, and applies them to the inflated frames. The
 * setters change only stored state and ask for a rebind. onBindView then takes the views from the
 * row it is given and writes the title and the visible check image.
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

public class SgSelectPreference2 extends Preference {
	private FrameLayout mfloPref;
	private TextView mtvTitle;
	private ImageView mivCheckOn;
	private ImageView mivCheckOff;
	private String mTitle;
	private boolean mbChecked;
	
	private boolean mbLandscape;
	
	private int mnWidth;
	/**
	 * Divisor for the title text size, so it must not be zero.
	 */
	private float mfDensity;
	
	// Constructor
	public SgSelectPreference2(Context context,
			String title, 
			boolean bChecked, 
			boolean landscape, 
			int width, 
			float fDensity) {
		super(context);

		//Status
		mfloPref = null;
		mtvTitle = null;
		mivCheckOn = null;
		mivCheckOff = null;
		mTitle = "";
		mbChecked = false;
		
		mbLandscape = false;
		mfDensity = 1.0f;
		
		mTitle = title;
		mbChecked = bChecked;
		
		mbLandscape = landscape;
		mnWidth = width;
		mfDensity = fDensity;
	}

	public void setCheckedEx(boolean checked){
		mbChecked = checked;
		// the row is bound again wherever the list shows this preference now
		notifyChanged();
	}

	public void toggleCheckedEx(){
		mbChecked = (mbChecked)?(false):(true);
		// the row is bound again wherever the list shows this preference now
		notifyChanged();
	}

	public boolean getCheckedEx(){
		return mbChecked;
	}

	public void updateTitle(String title){
		mTitle = title;
		// the row is bound again wherever the list shows this preference now
		notifyChanged();
	}

	public FrameLayout getPreferenceFrameLayout(){
		return mfloPref;
	}

	/**
	 * Works on the views last set by onCreateView or onBindView; before either runs the images are
	 * null and nothing changes.
	 */
	private void updateCheckButton(){
    	if(mivCheckOn != null){
    		mivCheckOn.setVisibility((mbChecked)?View.VISIBLE:View.INVISIBLE);
    	}
    	if(mivCheckOff != null){
    		mivCheckOff.setVisibility((!mbChecked)?View.VISIBLE:View.INVISIBLE);
    	}
	}

	protected View onCreateView(ViewGroup parent){
		int deviceW = mnWidth;
		
		int nBtnWidth =  getCurrentVlaue( 112, deviceW );
		
		int nChekeW =  getCurrentVlaue( 143, deviceW );
		// From the rounded button width: at width 1080 in portrait, (int)(112 * 0.77678573 + 0.5)
		// = 87.
		int nChekeH =  (int)( ( nBtnWidth * 0.77678573f ) + 0.5f );
		int nChekeMgnR =  getCurrentVlaue( 60, deviceW );
		int nChekeMgnT = 0;
		
		int nUnderBarH = 0;
		int nPrefH = 0;

		// Only the row height differs by orientation: at nBtnWidth 112, landscape gives (int)(112
		// * 1.25) = 140 and portrait (int)(112 * 1.2232143) = 137, while the bar is 4 and the
		// check's top margin 21 in both.
		if( mbLandscape ){		// LANDSCAPE
			nChekeMgnT = (int)( ( nBtnWidth * 0.1875f ) + 0.5f );
			nUnderBarH = (int)( ( nBtnWidth * 0.035714287f ) + 0.5f );
			nPrefH = (int)( nBtnWidth * 1.25f );
		}else{
			nUnderBarH = (int)( ( nBtnWidth * 0.035714287f ) + 0.5f );
			nChekeMgnT = (int)( ( nBtnWidth * 0.1875f ) + 0.5f );
			nPrefH = (int)( nBtnWidth * 1.2232143f );
		}
			
		LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    if( mInflater != null ){
	    	mfloPref = (FrameLayout)mInflater.inflate(R.layout.pref_select2, parent, false);
	    	
	    	if(mfloPref != null){
	    		//get reference to TextView
	            mtvTitle = (TextView)mfloPref.findViewById(R.id.pref_title);
	            
	            // Text size in setTextSize's default scaled-pixel unit: 112 * 0.358 = 40.1 pixels,
	            // about 13.4 over density 3.0.
	            mtvTitle.setTextSize((float)((nBtnWidth * 0.358) / mfDensity));
	            mivCheckOn = (ImageView)mfloPref.findViewById(R.id.pref_check_on);
	            mivCheckOff = (ImageView)mfloPref.findViewById(R.id.pref_check_off);
	            

	    		//////////////////////////////////////////////////////////////
	        	////////// Background
	    		/////////////////////////////////////////////////////////////
	    		FrameLayout fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_bg);
	    		FrameLayout.LayoutParams floPrms_Height = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
	    		
	    		floPrms_Height.height = nPrefH;							
	    		fLayout.setLayoutParams(floPrms_Height);
	    		
	            
	            
	    		//////////////////////////////////////////////////////////////
	        	////////// Check											(Margin Top / Margin Right)
	    		/////////////////////////////////////////////////////////////
	            fLayout = (FrameLayout)mfloPref.findViewById(R.id.pref_check_pd);
	            // Places the check box 21 pixels down and 60 in from the right at width 1080 in
	            // portrait.
	            fLayout.setPadding(0, nChekeMgnT, nChekeMgnR, 0);
	            
	            fLayout = (FrameLayout)mfloPref.findViewById(R.id.pref_check_bg);
	    		FrameLayout.LayoutParams floPrms_Check = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
	    		
	    		floPrms_Check.width = nChekeW;							
	    		floPrms_Check.height = nChekeH;					
	    		fLayout.setLayoutParams(floPrms_Check);
	    		
	            
	    		
	    		//////////////////////////////////////////////////////////////
	        	////////// Bar												(Margin Bottom)
	    		/////////////////////////////////////////////////////////////
	    		
	            fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_bottom_pd);//bottomlayout
	            // Top padding of row height minus bar height puts the bar flush with the row's
	            // bottom: 137 - 4 = 133 in portrait at width 1080.
	            fLayout.setPadding(0, nPrefH - nUnderBarH, 0, 0);
                
	            fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_bottom);//bottombar
	    		FrameLayout.LayoutParams floPrms_bar = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
	    		floPrms_bar.height = nUnderBarH;					
	    		fLayout.setLayoutParams(floPrms_bar);
	            
	    	}
	    }
	    
	    // Shows the image for the initial state; runs even if inflation failed, since
	    // updateCheckButton checks for null.
	    updateCheckButton();
	    
	    return mfloPref;
	}

	@Override
	public void onBindView(View view) {
	    super.onBindView(view);
	    // The list may hand over a row another preference created, so the views are those of this row.
	    mfloPref = (FrameLayout)view;
	    mtvTitle = (TextView)view.findViewById(R.id.pref_title);
	    mivCheckOn = (ImageView)view.findViewById(R.id.pref_check_on);
	    mivCheckOff = (ImageView)view.findViewById(R.id.pref_check_off);
	    //set title dynamically
	    if(mtvTitle != null){
	        mtvTitle.setText(mTitle);
	    }
	    updateCheckButton();
	}
	
    /**
     * Adding 0.5 before the cast rounds half up: in landscape, 55 at width 2560 gives 73.33 + 0.5,
     * cast to 73.
     */
    public int getCurrentVlaue( int value, int deviceW ){
    	int ret = 0;
    	
    	if( mbLandscape ){	// For Landscape Resoultion
    		ret = (int)( ( (float)value * deviceW / 1920.0f ) + 0.5f );	// 1920.0f = Target Resolution (w)
    	}else{
    		ret = (int)( ( (float)value * deviceW / 1080.0f ) + 0.5f );	// 1080.0f = Target Resolution (w)
    	}
    	
    	return ret;
    }

}
