/*
 * Builds a category header with a title, a triangle marker whose left offset steps with the
 * selected page, an editor button and an apply-to-all button, all sized from the screen width
 * passed to the constructor. Every size comes from getCurrentVlaue, which scales a pixel value
 * laid out for a 1920-wide landscape or 1080-wide portrait screen to the actual width.
 * onCreateView inflates the layout and applies sizes, visibility, button ids and the apply
 * button's pressed look. refreshLayout later moves the triangle on that same view, and onBindView
 * writes the title text.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceCategory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.vgs5.R;

public class SgPreferenceCategorySideBar extends PreferenceCategory {

	private FrameLayout mfloPref;
	private TextView mtvTitle;
	private String mTitle;
	/**
	 * When true, shows the triangle marker and pushes the bar and the apply button down by the
	 * marker's height.
	 */
	private boolean mbTriangle;
	private boolean mbApplyToAll;
	/**
	 * Set from bApplyStyleToAll; when true the apply-to-all frames stay hidden even if
	 * mbApplyToAll is set.
	 */
	private boolean mbCalendarType;
	private boolean mEditor;
	/**
	 * Screen width in pixels that getCurrentVlaue scales every layout value against.
	 */
	private int mnWidth;

	/// Orientation
	private boolean mbLandscape;
	
	private Button mPrefApplyTextBtn;
	private TextViewPlus mPrefApplyText;
	private Context mContext;
	
	/**
	 * Group index packed into the ids given to the editor and apply buttons.
	 */
	private int mnGroupIndex;
	/**
	 * Page whose position the triangle marks; refreshLayout replaces it.
	 */
	private int mnSelectPage;
	
	/**
	 * Divisor that turns pixel text sizes into setTextSize's scaled-pixel unit, so it must not be
	 * zero.
	 */
	private float mfDensity;
	
	//Constructor
	public SgPreferenceCategorySideBar(Context context,
			String title,
			int widith, 
			boolean triangle, 
			boolean bApplyToAll,
			boolean bEditor, 
			boolean landscape,
			float fDensity,
			int nIndex, 
			int nSelectPage,
			boolean bApplyStyleToAll
			) 
	{
		super(context);

		//Status
		mfloPref = null;
		mtvTitle = null;
		mTitle = "";
		
		mbTriangle = false;
		mbApplyToAll = false;
		mbCalendarType = false;
		mEditor = false;
		
		mbLandscape = false;
		mfDensity = 1.0f;
		
		mContext = context;
		mTitle = title;
		
		mnWidth = widith;
		
		mbTriangle = triangle;
		mbApplyToAll = bApplyToAll;
		mEditor = bEditor;
		
		mbLandscape = landscape;
		mfDensity = fDensity;
		
		mnGroupIndex = nIndex;
		mnSelectPage = nSelectPage;
		
		mbCalendarType = bApplyStyleToAll;
	}

	protected View onCreateView(ViewGroup parent) {
		
		///// SIZE
		
		int nBtnWidth = getCurrentVlaue( 112, mnWidth );
		// The first left margin depends on orientation: 15 pixels at width 1080 in portrait, 36 at
		// width 1920 in landscape.
		int nFirstMgnL = ( mbLandscape ) ? getCurrentVlaue( 36, mnWidth ) : getCurrentVlaue( 15 , mnWidth );
		int nMidMgn = getCurrentVlaue( 28, mnWidth );
	
		int nTrashW = getCurrentVlaue( 75, mnWidth );
		// Derived from the already rounded button width, so at width 1080 in portrait 112 gives
		// (int)(112 * 0.71428573) = 80.
		int nTrashH = (int)( nBtnWidth * 0.71428573f );
		int nTrashMgnR = getCurrentVlaue( 41, mnWidth );
		int nMidMgT = (int)( nBtnWidth * 0.3482143f );
		
		int nTriangleW = getCurrentVlaue( 55, mnWidth );
		int nTriangleH= getCurrentVlaue( 55, mnWidth );
		
		int nApplyToAllW = getCurrentVlaue( 75, mnWidth );
		int nApplyToAllH = (int)( nBtnWidth * 0.71428573f );
		int nApplyToAllMngR = getCurrentVlaue( 44, mnWidth );
		int nApplyTextW = getCurrentVlaue( 510, mnWidth );
		int nApplyTextH = getCurrentVlaue( 133, mnWidth );
		// for Android Preference View (Pauding Left)
		int nTriangleCenterMgn = getCurrentVlaue( 56, mnWidth );
		
		
		
		LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if( mInflater != null ){
			mfloPref = (FrameLayout)mInflater.inflate(R.layout.pref_category_side_bar, parent, false);
			
			if( mfloPref != null ){
				mtvTitle = (TextView)mfloPref.findViewById(R.id.pref_title);
			}
			//////////////////////////////////////////////////////////////
	    	////////// Category Title Text Size
			/////////////////////////////////////////////////////////////
	    	if( mtvTitle != null ){
	    		// The pixel size is divided by density and passed in setTextSize's default
	    		// scaled-pixel unit; 112 * 0.35 = 39.2 over density 3.0 gives about 13.07.
	    		mtvTitle.setTextSize(
	    				(float)( ( ( nBtnWidth * 0.350 ) / mfDensity ) ) );
	    	}
	    	
	    	
	    	
	    	//////////////////////////////////////////////////////////////
	    	////////// Set triangle											
	    	/////////////////////////////////////////////////////////////
	    	FrameLayout fLayout = (FrameLayout)mfloPref.findViewById(R.id.pref_title_triangle_pd);
	    	// INVISIBLE rather than GONE keeps the frame in the layout pass, so the hidden marker
	    	// still holds its place.
	    	fLayout.setVisibility( ( mbTriangle ) ? View.VISIBLE : View.INVISIBLE );
	    	
	    	// Left padding places the triangle under the selected page: at width 1080 in portrait
	    	// with page 2, 15 + 56 + (112 + 28) * 2 = 351 pixels.
	    	fLayout.setPadding(
	    				nFirstMgnL + nTriangleCenterMgn + ( ( nBtnWidth + nMidMgn ) * mnSelectPage ), 
	    				0, 
	    				0, 
	    				0);
	    	
	    	fLayout = (FrameLayout)mfloPref.findViewById(R.id.pref_title_triangle);
	    	FrameLayout.LayoutParams floPrms_triangle = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
    		
	    	fLayout.setVisibility( ( mbTriangle ) ? View.VISIBLE : View.INVISIBLE );
	    	
	    	floPrms_triangle.width = nTriangleW;
	    	// Height is taken from the width; 55 gives (int)(55 * 0.45454547) = 25.
	    	floPrms_triangle.height = (int)( nTriangleW * 0.45454547f );
	    	fLayout.setLayoutParams(floPrms_triangle);
	    	

	    	
	    	
	    	//////////////////////////////////////////////////////////////
	    	////////// Set Trangle + bar	(Padding Top)
			/////////////////////////////////////////////////////////////
	    	fLayout = (FrameLayout)mfloPref.findViewById(R.id.pref_title_bar_pd);
	    	// With the triangle shown the bar starts right below it, 25 pixels down at width 1080
	    	// in portrait.
	    	fLayout.setPadding( 0, ( mbTriangle == true ) ? (int)( nTriangleW * 0.45454547f ) : 0, 0, 0 );
	    	
	    	fLayout = (FrameLayout)mfloPref.findViewById(R.id.pref_title_bar);//bartotal
	    	FrameLayout.LayoutParams floPrms_bar = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
	    	// At width 1080 in portrait the bar is (int)(112 * 0.97321427) = 109 pixels tall.
	    	floPrms_bar.height = (int)( nBtnWidth * 0.97321427f );
	    	fLayout.setLayoutParams(floPrms_bar);
	    	
	    	
	    	
	    	//////////////////////////////////////////////////////////////
	    	////////// Editor Sigh							(Padding Right)
			/////////////////////////////////////////////////////////////
	    	fLayout = (FrameLayout)mfloPref.findViewById(R.id.category_editor_pd);
	    	fLayout.setVisibility( ( mEditor ) ? View.VISIBLE : View.INVISIBLE );
	    	
	    	// The editor frame sits nMidMgT from the top, 39 pixels at width 1080 in portrait, and
	    	// nTrashMgnR, 41 pixels, from the right edge.
	    	fLayout.setPadding(0, 
	    				nMidMgT,
	    				nTrashMgnR, 
	    				0);
	    	
	    	fLayout = (FrameLayout)mfloPref.findViewById(R.id.category_editor_bg);
	    	FrameLayout.LayoutParams floPrms_del = (FrameLayout.LayoutParams)fLayout.getLayoutParams();

	    	fLayout.setVisibility( ( mEditor ) ? View.VISIBLE : View.INVISIBLE );
	    	
	    	floPrms_del.width = nTrashW;
	    	floPrms_del.height = nTrashH;
	    	fLayout.setLayoutParams(floPrms_del);
	    	
	    	
	    	Button button = (Button)mfloPref.findViewById(R.id.category_btn_editor);//viewbutton
    	    
    	    if(button != null){
	    	    // The id packs the group index into bits 8 to 15 under the fixed high bits, with 6
	    	    // in the low byte; group 2 gives 0x7fff0206. Indices up to 255 keep the group
	    	    // inside its byte.
	    	    button.setId((int)(0x7fff0000 | mnGroupIndex<<8 |
	    	    					6));       
	    	} 
	    	
	    	
	    	
	    	//////////////////////////////////////////////////////////////
	    	////////// "Apply Text Button				(Padding Right)
			/////////////////////////////////////////////////////////////
	    	fLayout = (FrameLayout)mfloPref.findViewById(R.id.category_apply_all_pd);
    		// Shown only when apply-to-all is on and the flag from bApplyStyleToAll is off; the
    		// same test governs the background frame below.
    		if( mbApplyToAll && !mbCalendarType ){
    			fLayout.setVisibility( View.VISIBLE );
    		}else{
    			fLayout.setVisibility( View.INVISIBLE );
    		}
	    	
	    	// Top padding is two triangle heights when the triangle shows and one otherwise: 50 or
	    	// 25 pixels at width 1080 in portrait.
	    	fLayout.setPadding(0, 
	    				( mbTriangle == true ) ? (int)( nTriangleW * 0.45454547f ) * 2 : (int)( nTriangleW * 0.45454547f ),
	    				nApplyToAllMngR , 
	    				0);
	    	
	    	fLayout = (FrameLayout)mfloPref.findViewById(R.id.category_apply_all_bg);
	    	FrameLayout.LayoutParams floPrms_apply_all = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
    		
    		if( mbApplyToAll && !mbCalendarType ){
    			fLayout.setVisibility( View.VISIBLE );
    		}else{
    			fLayout.setVisibility( View.INVISIBLE );
    		}
	    	
	    	// The frame holds the text and the icon side by side: 510 + 75 = 585 pixels wide at
	    	// width 1080 in portrait.
	    	floPrms_apply_all.width = nApplyTextW + nApplyToAllW;
	    	floPrms_apply_all.height = nApplyToAllH;
	    	fLayout.setLayoutParams(floPrms_apply_all);
	    	
	    	// Captured as a final local so the touch listener can later scale the pressed and
	    	// normal icons to the same square, 80 by 80 at width 1080 in portrait.
	    	final int height =  floPrms_apply_all.height;
	    	
	    	
	    	mPrefApplyTextBtn = (Button)mfloPref.findViewById(R.id.category_apply_all);//sub category title// Apply to All
    		
	    	if(mPrefApplyTextBtn != null){
	    		// Same packing as the editor button but with 0 in the low byte, so a group's two
	    		// buttons differ only there; group 2 gives 0x7fff0200.
	    		mPrefApplyTextBtn.setId((0x7fff0000 | mnGroupIndex<<8));
	    	}
    		mPrefApplyTextBtn.setTextColor(0xFF057AFB);
    		
    		mPrefApplyTextBtn.setTextSize((float)( ( nBtnWidth * 0.350 ) / mfDensity));
    		
    		// The drawable is cast to BitmapDrawable, so apply_nor must be a bitmap resource.
    		Drawable dr = mContext.getResources().getDrawable(R.drawable.apply_nor);
    		Bitmap bitmap = ((BitmapDrawable)dr).getBitmap();
    		// Scale it to the button height
    		Drawable drawable = new BitmapDrawable(mContext.getResources(), Bitmap.createScaledBitmap(bitmap, height, height, true));
    		mPrefApplyTextBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    		
    		
    		// Swaps to gray text and the apply_sel icon on press, and back to blue text and the
    		// apply_nor icon on release; other actions leave the look as it is.
    		mPrefApplyTextBtn.setOnTouchListener(new View.OnTouchListener() {
    			@Override
    		    public boolean onTouch(View v, MotionEvent event) {
    		        int action = event.getAction();
    		        
    		        if ( action == MotionEvent.ACTION_DOWN ){
    		        	mPrefApplyTextBtn.setTextColor(0xFF959595);
    		        	
    		        	Drawable dr = mContext.getResources().getDrawable(R.drawable.apply_sel);
    		    		Bitmap bitmap = ((BitmapDrawable)dr).getBitmap();
    		    		Drawable drawable = new BitmapDrawable(mContext.getResources(), Bitmap.createScaledBitmap(bitmap, height, height, true));
    		    		mPrefApplyTextBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    		        }else if ( action == MotionEvent.ACTION_UP ){
    		        	mPrefApplyTextBtn.setTextColor(0xFF057AFB);
    		        	Drawable dr = mContext.getResources().getDrawable(R.drawable.apply_nor);
    		    		Bitmap bitmap = ((BitmapDrawable)dr).getBitmap();
    		    		Drawable drawable = new BitmapDrawable(mContext.getResources(), Bitmap.createScaledBitmap(bitmap, height, height, true));
    		    		mPrefApplyTextBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    		        }
    		        
    		        // Returning false leaves the event unconsumed, so the button's own press and
    		        // click handling still runs.
    		        return false;
    		    }
    		});
    		
		}
		
		// Null if no inflater was available.
		return mfloPref;
	}

	/**
	 * Moves the triangle to SelectPage on the view built by onCreateView, recomputing the same
	 * sizes from mnWidth; before onCreateView has run, only the stored page changes.
	 */
	public void refreshLayout( int SelectPage ){
		
		int nBtnWidth = getCurrentVlaue( 112, mnWidth );
		int nFirstMgnL = ( mbLandscape ) ? getCurrentVlaue( 36, mnWidth ) : getCurrentVlaue( 15 , mnWidth );
		int nMidMgn = getCurrentVlaue( 28, mnWidth );
		
		int nTriangleW = getCurrentVlaue( 55, mnWidth );
		// for Android Preference View (Pauding Left)
		int nTriangleCenterMgn = getCurrentVlaue( 56, mnWidth );
		
		
		////////// Start with Style Page
		mnSelectPage = SelectPage;
		
		// In portrait, pages from 5 on start again from the left
		if( mnSelectPage >= 5 ){
			// Landscape keeps the page as given; in portrait page 7 becomes 2, so at width 1080
			// the left padding is 15 + 56 + 140 * 2 = 351.
			mnSelectPage = ( mbLandscape ) ? mnSelectPage : mnSelectPage - 5;	
		}
		
		
		////////////////////////
		if( mfloPref != null ){
		
	    	//////////////////////////////////////////////////////////////
	    	////////// Set Triangle Postion
			/////////////////////////////////////////////////////////////
	    	FrameLayout fLayout = (FrameLayout)mfloPref.findViewById(R.id.pref_title_triangle_pd);
	    	
	    	fLayout.setPadding(
	    				nFirstMgnL + nTriangleCenterMgn + ( ( nBtnWidth + nMidMgn ) * mnSelectPage ), 
	    				0, 
	    				0, 
	    				0);
	    	
	    	fLayout.invalidate();
	    	
	    	
	    	fLayout = (FrameLayout)mfloPref.findViewById(R.id.pref_title_triangle);
	    	FrameLayout.LayoutParams floPrms_triangle = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
	    	
	    	floPrms_triangle.width = nTriangleW;
	    	floPrms_triangle.height = (int)( nTriangleW * 0.45454547f );
	    	// Repeats onCreateView's size, since mnWidth and the orientation are set only in the
	    	// constructor.
	    	fLayout.setLayoutParams(floPrms_triangle);
	    	
	    	fLayout.invalidate();

		}
	}
	
	/**
	 * Null until onCreateView has run; refreshLayout works on this same view.
	 */
	public FrameLayout getPreferenceFrameLayout(){
		return mfloPref;
	}
	
	
	protected void onBindView(View view) {
	    super.onBindView(view);
	    // Looks the title up in the bound view rather than reusing the one from onCreateView, so
	    // the text lands on the row actually shown.
	    mtvTitle = (TextView)view.findViewById(R.id.pref_title);
	    if(mtvTitle != null){
	        mtvTitle.setText(mTitle);
	    }
	}
	
	
	 /**
	  * Adding 0.5 before the cast rounds half up: in portrait, 112 at width 1440 gives 149.33 +
	  * 0.5, cast to 149, and at width 1080 any value comes back unchanged.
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
