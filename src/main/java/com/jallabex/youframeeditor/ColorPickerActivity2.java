/*
 * Runs a color selection screen that starts from the ARGB value in the "SelectedColor" extra and,
 * when the save button is pressed, returns the chosen value under the same key. onCreate scales
 * every box from a reference width and places a shade square, a hue bar, a 5×4 grid of fixed
 * swatches, a current-color box with a hex EditText and a save button, in either a landscape or a
 * portrait arrangement. The three inner views and the hex field all write the outer field
 * mnCurColor and then call one of three refresh methods, which decide which other widgets are
 * reset or redrawn. Picking a swatch or entering a hex value resets both markers and rebuilds the
 * square, moving the hue bar rebuilds the square, and picking inside the square only redraws.
 * onDestroy recycles each view's bitmaps.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;

public class ColorPickerActivity2 extends Activity {
	
	/**
	 * Twenty opaque swatch colors, read by ColorCell through its index. onCreate builds exactly 5
	 * rows of 4 cells numbered row*4+column, so the table length has to match that grid.
	 */
	static private final int[] rgbColorTable = {	0xFFE12436,	0xFFDF2E64, 0xFFF65463, 0xFFF79CA4,
											0xFF4DBA2C, 0xFF7FBB37, 0xFFACB78D, 0xFFD5DEBA,
			                                0xFF2861AE, 0xFF4D69B2, 0xFF39C0C4, 0xFF88C7C9,
											0xFFFFC600, 0xFFCABF49,	0xFFE8E441, 0xFFF7EABE,
			                                0xFF000000, 0xFF424242, 0xFF8E8E8E,	0xFFFFFFFF };
	
	private float mfDensity = 1.0f;
	/**
	 * Set only from the rotation in onCreate and read by the size math and by ColorPicker, whose
	 * constructor and touch handler depend on it, so it must be set before that view is built.
	 */
	private boolean mbLandscape = false;
	/**
	 * Display size in pixels. The inner view classes declare their own mnWidth and mnHeight, which
	 * shadow these inside them and hold the view's own size instead.
	 */
	private int mnWidth = 0;
	private int mnHeight = 0;
	/**
	 * The color being edited, opaque white unless the caller sends one. Every picker view and the
	 * hex watcher write it directly and then call a refresh method, and returnData sends it back.
	 */
	private int mnCurColor = 0xFFFFFFFF;
	private ColorCell mColorCurrent = null;
	private ColorPicker mColorPicker = null;
	private BrightnessPicker mBrightnessPicker = null;
	/**
	 * Holds the 20 grid cells so that onDestroy can release their bitmaps.
	 */
	private ArrayList<ColorCell> marColorCell = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_picker2);
        
        // Both settings come from the app-wide preference file. The locale is switched before
        // OutlineUI sets the title string, but after setContentView has already inflated the
        // layout.
        SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
    	int nLangCode = pref.getInt("LanguageCode", 0);
    	
    	YouFrameUtils.changeLocaleConfiguration(getBaseContext(), nLangCode);
    	
    	/*Keep Screen On*/
    	boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
    	// Keeping the screen on is the default when the preference has never been written.
    	if (bAutoLockDisable) {
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
    	
    	Intent intent = getIntent();
    	// Falls back to the opaque white default when the caller sends no color.
    	mnCurColor = intent.getIntExtra("SelectedColor", mnCurColor);
    	
	    Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		mfDensity = metrics.density;
		mnWidth = metrics.widthPixels;
		mnHeight = metrics.heightPixels;
		// Only results 1 and 3 count as landscape, and 2 and 4 as portrait; any other value keeps
		// the portrait default.
		int rotation = YouFrameUtils.getRealRotation(display.getRotation(),getResources().getConfiguration());
		switch (rotation) {
			case 1:
		    case 3:
		    	mbLandscape = true;
		    	break;
			case 2:
		    case 4:
		        mbLandscape = false;
		        break;
		    default:
		    	break;
		}
		
		int nRectWidth = metrics.widthPixels;
		
        int deviceW = mnWidth;
        // All sizes below scale from reference pixels: getCurrentVlaue maps them onto the real
        // width, and most other boxes are ratios of this button width.
        int nBtnWidth = getCurrentVlaue(112, deviceW); // button size
        // Gap between boxes, 20 reference pixels per 1280 of width, rounded; a 1080-pixel width
        // gives (int)(16.875 + 0.5) = 17.
        int mgn = (int)((nRectWidth*20.0f)/1280.0f + 0.5f);
        // Uses the same factor OutlineUI uses for the top bar height, so the content padding
        // starts just under that bar.
        int nTopMgn = (int)(nBtnWidth * 1.5178572f);
        int nBrtPickRectW = getCurrentVlaue(mbLandscape ? 694 : 749, deviceW);
        // The shade square's width follows the device width, while its height is a multiple of the
        // button width that depends on orientation.
        int nBrtPickRectH = (int)((mbLandscape ? 694.0f : 654.0f) / 112.0f * nBtnWidth);
        
        int nClrSelRectW = getCurrentVlaue(1007, deviceW);
        int nClrSelRectH = (int)((mbLandscape ? 606.0f : 580.0f) / 112.0f * nBtnWidth);
        
        int nClrPickRectW = (int)(nBtnWidth * 2.142857f);
        int nClrPickRectH = (int)(nBtnWidth * 1.0714285f);
        // Hue marker thickness is 18/80 of the bar thickness minus the 2-pixel inset, rounded; a
        // bar of 82 pixels gives 80*18/80 + 0.5, which truncates to 18.
        int nClrPickFocusW = (int)(((nClrPickRectH - 2)*18.0f)/80.0f + 0.5f);
        
        int nBrtPickFocusW = (int)(nBtnWidth * 0.38392857f);
        
        // Four grid columns share the box width minus three gaps. With a 1007-pixel box and
        // 17-pixel gaps this is (1007-51)/4 + 0.5, which truncates to 239.
        int nClrSelUnitW = (int)(((nClrSelRectW - mgn*3)/4.0f) + 0.5f);
        // The current-color box spans three columns and the two gaps between them, leaving the
        // fourth column for the save button placed after it.
        int nClrCurRectW = nClrSelUnitW*3 + mgn*2;
        
        int nClrCurRectH = (int)(nBtnWidth * 1.9732143f);
        // The hex box keeps 166/540 of the current box width and 80/172 of its height. ColorCell
        // draws its background in the same bottom-right corner that the EditText is padded to.
        int nClrCurHexRectW = (int)((166.0f*nClrCurRectW)/540.0f + 0.5f);
        int nClrCurHexRectH =  (int)((80.0f*nClrCurRectH)/172.0f + 0.5f);
		
		int nFirstMgnTop = (int)((mbLandscape ? 40.0f : 30.0f)/112.0f * nBtnWidth);
		int nFirstMgnL = getCurrentVlaue(40, deviceW);
		
		// Height left for the color cell grid
		int nRectHeight = metrics.heightPixels - nTopMgn - nBtnWidth - nBrtPickRectH - nClrCurRectH - nFirstMgnTop - mgn*4;
		
        // Five rows share the grid height minus four gaps. Portrait uses the height left over from
        // the other boxes, and landscape uses a fixed box height.
        int nClrSelUnitH = (int)((((mbLandscape ? nClrSelRectH : nRectHeight) - mgn*4)/5.0f) + 0.5f);
		
		FrameLayout fLayout;
		FrameLayout.LayoutParams floPrms;
        
    	fLayout = (FrameLayout)findViewById(R.id.color_picker_pd);
        fLayout.setPadding(0, nTopMgn, 0, 0);
    	
        fLayout = (FrameLayout)findViewById(R.id.flo_bright_picker_pd);
        fLayout.setPadding(nFirstMgnL, nFirstMgnTop, 0, 0);
		
		fLayout = (FrameLayout)findViewById(R.id.flo_bright_picker_bg);
		floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams(); 
		floPrms.width = nBrtPickRectW;
		floPrms.height = nBrtPickRectH;
		fLayout.setLayoutParams(floPrms);
		
		// The square gets no gradient bitmap here; onColorSelectChanged at the end of onCreate
		// builds the first one. The marker is square, with the same size passed for both sides.
		mBrightnessPicker = new BrightnessPicker(this, nBrtPickRectW, nBrtPickRectH, nBrtPickFocusW, nBrtPickFocusW);
		LinearLayout.LayoutParams loPrm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		fLayout.addView(mBrightnessPicker, loPrm);
		
		fLayout = (FrameLayout)findViewById(R.id.flo_color_picker_pd);
        // Landscape puts the hue bar under the square, with the top margin repeated above and
        // below it. Portrait puts it one gap to the right of the square.
        fLayout.setPadding(mbLandscape ? nFirstMgnL : nFirstMgnL + nBrtPickRectW + mgn, mbLandscape ? nFirstMgnTop+nBrtPickRectH+nFirstMgnTop : nFirstMgnTop, 0, 0);
				
        fLayout = (FrameLayout)findViewById(R.id.flo_color_picker_bg);
		floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams(); 
		floPrms.width = mbLandscape ? nBrtPickRectW : nClrPickRectW;
		floPrms.height = mbLandscape ? nClrPickRectH : nBrtPickRectH;
		fLayout.setLayoutParams(floPrms);
		
		// The hue bar matches the square's length along the bar's own axis: square width in
		// landscape, square height in portrait. The marker spans across the bar and is thin along
		// it.
		mColorPicker = new ColorPicker(this, mbLandscape ? nBrtPickRectW : nClrPickRectW, mbLandscape ? nClrPickRectH : nBrtPickRectH, mbLandscape ? nClrPickFocusW : nClrPickRectW, mbLandscape ? nClrPickRectH-2 : nClrPickFocusW);
		loPrm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		fLayout.addView(mColorPicker, loPrm);
		
		fLayout = (FrameLayout)findViewById(R.id.flo_color_select_pd);
        // The swatch grid sits to the right of the square in landscape and below it in portrait.
        fLayout.setPadding(mbLandscape ? nFirstMgnL + nBrtPickRectW+mgn : nFirstMgnL, mbLandscape ? nFirstMgnTop : nFirstMgnTop + nBrtPickRectH + mgn, 0, 0);
		
		fLayout = (FrameLayout)findViewById(R.id.flo_color_select_bg);
		floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams(); 
		floPrms.width = nClrSelRectW + 5;
		floPrms.height = mbLandscape ? nClrSelRectH + 5 : nRectHeight + 5;
		fLayout.setLayoutParams(floPrms);
		
		marColorCell = new ArrayList<ColorCell>();
		int nColorIdx = 0;
		// Cells are added row by row, so the index into rgbColorTable is row*4 + column. Each cell
		// is offset by padding inside its own FrameLayout.
		for(int i=0; i<5; i++) {
			for(int j=0; j<4; j++) {
				FrameLayout fLayoutPd = new FrameLayout(this);
				fLayout.addView(fLayoutPd);
				fLayoutPd.setPadding(j*nClrSelUnitW + j*mgn, i*nClrSelUnitH + i*mgn, 0, 0);
				
				int width = nClrSelUnitW;
				int height = nClrSelUnitH;
				
				FrameLayout fLayoutBg = new FrameLayout(this);	
				loPrm = new LinearLayout.LayoutParams(width, height);								
				
				fLayoutPd.addView(fLayoutBg, loPrm);
				// Indexes 0 to 19 mark swatches; the last two arguments size a hex background that
				// only the -1 cell uses.
				ColorCell colorCell = new ColorCell(this, nClrSelUnitW, nClrSelUnitH, nColorIdx, 0, 0);
				loPrm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				fLayoutBg.addView(colorCell, loPrm);
				
				marColorCell.add(colorCell);
				nColorIdx++;
			}
		}
		
		fLayout = (FrameLayout)findViewById(R.id.flo_color_cur_pd);
        fLayout.setPadding(mbLandscape ? nFirstMgnL + nBrtPickRectW+mgn : nFirstMgnL, mbLandscape ? nFirstMgnTop + nClrSelRectH + mgn : nFirstMgnTop + nBrtPickRectH + mgn + nRectHeight + mgn, 0, 0);
		
		fLayout = (FrameLayout)findViewById(R.id.flo_color_cur_bg);
		floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams(); 
		floPrms.width = nClrCurRectW;
		floPrms.height = nClrCurRectH;
		fLayout.setLayoutParams(floPrms);
		
		// Index -1 makes this cell the live display of mnCurColor, with the hex background drawn
		// in its bottom-right corner.
		mColorCurrent = new ColorCell(this, nClrCurRectW, nClrCurRectH, -1, nClrCurHexRectW, nClrCurHexRectH);
		loPrm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		fLayout.addView(mColorCurrent, loPrm);
		
		fLayout = (FrameLayout)findViewById(R.id.flo_color_cur_hex_pd);
        // The padding adds the width and height differences to the current box position, so the
        // EditText lines up with that bottom-right corner.
        fLayout.setPadding(mbLandscape ? nFirstMgnL + nBrtPickRectW+mgn + (nClrCurRectW-nClrCurHexRectW) : nClrCurRectW-nClrCurHexRectW + nFirstMgnL, mbLandscape ? nFirstMgnTop + nClrSelRectH+mgn + (nClrCurRectH-nClrCurHexRectH) : nFirstMgnTop + nBrtPickRectH + mgn + nRectHeight + mgn + (nClrCurRectH-nClrCurHexRectH), 0, 0);
		
		fLayout = (FrameLayout)findViewById(R.id.flo_color_cur_hex_bg);
		floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams(); 
		floPrms.width = nClrCurHexRectW;
		floPrms.height = nClrCurHexRectH;
		fLayout.setLayoutParams(floPrms);
		EditText tvTitle = (EditText)findViewById(R.id.txt_color_cur_hex);
		if (tvTitle != null) {
			// Takes 0.4 of the hex box height in pixels and divides it by density to get the unit
			// setTextSize(float) takes at default font scale.
			tvTitle.setTextSize((nClrCurHexRectH*0.4f) / metrics.density );
			// The watcher is attached before onColorSelectChanged fills the field, so that first
			// setText passes through it. Because the text matches the stored color, it is ignored.
			tvTitle.addTextChangedListener(colorTextWatcher);
		}
		
		fLayout = (FrameLayout)findViewById(R.id.flo_color_save_pd);
        // The save button sits one gap to the right of the current box, in the same row, and is
        // one column wide.
        fLayout.setPadding(mbLandscape ? nFirstMgnL + nBrtPickRectW+mgn + nClrCurRectW+mgn : nFirstMgnL + nClrCurRectW+mgn, mbLandscape ? nFirstMgnTop + nClrSelRectH + mgn : nFirstMgnTop + nBrtPickRectH + mgn + nRectHeight + mgn, 0, 0);
		
		fLayout = (FrameLayout)findViewById(R.id.flo_color_save_bg);
		floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams(); 
		floPrms.width = nClrSelUnitW;
		floPrms.height = nClrCurRectH;
		fLayout.setLayoutParams(floPrms);
		
		// This must run after all views exist. It fills the hex field, resets both markers and
		// builds the shade bitmap for the first time; without it the square draws only its cover.
		onColorSelectChanged();
        OutlineUI();
		// Installs the touch listener on the back button.
		onTouchEvent();
         }
    
    /**
     * On release, finishes the screen when the finger lifts at or beyond two button sizes along
     * the bar direction: x in landscape, y in portrait. Returning false leaves the button's normal
     * press and click handling in place.
     */
    public void onTouchEvent(){
    
	    // Back Button
		Button backBtn		= (Button) findViewById(R.id.btn_back);
        backBtn.setOnTouchListener(new View.OnTouchListener() {
   	    	@Override
   	    	public boolean onTouch(final View v, MotionEvent event) {
   	    		
   	    		int deviceW = mnWidth;
                int nBtnWidth = getCurrentVlaue(112, deviceW); // button size
                int nBtnHeight = (int)(nBtnWidth * 1.0f);
   	    		final int action = event.getAction();
   	 
   	        	switch (action) {
   	        		case MotionEvent.ACTION_DOWN:
   	        		case MotionEvent.ACTION_MOVE:
   	        			break;
   	        		case MotionEvent.ACTION_UP:
   	        			
   	        			float end_x = event.getX();
   	                    float end_y = event.getY();
                    
   	                    // With a 112-pixel button, a release at x = 230 in landscape gives 230 >=
   	                    // 224 and finishes; a release at x = 100 does nothing here.
   	                    if( mbLandscape && (end_x >= nBtnWidth*2) ) {
   	                    	finishAnim();
   	                    } else if( !mbLandscape && (end_y >= nBtnHeight*2) ) {
   	                    	finishAnim();
   	                    }
   	        			
   	        			break;
   	        	default:
   	        			break;
   	        	}
   	        	
   	    		return false;
   	    	} 
   	    });
   	    
   	}

    /**
     * overridePendingTransition is called right after finish so the exit uses the slide animation
     * for the current orientation. No result is set here, so unless returnData ran first the
     * caller gets the default canceled result.
     */
    public void finishAnim() {
    	finish();
    	overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
	}
    
    @Override
    public void onBackPressed() {
    	// Applies the same exit transition as finishAnim when the system back key is pressed; no
    	// result is set.
    	super.onBackPressed();
    	overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
	}
    
    /**
     * Installs a hex-field touch listener that handles no action and returns false, so the
     * EditText keeps its default touch behavior.
     */
    public void onTouchEventColorEditText(){ 
    	
    	EditText etColorPick = (EditText) findViewById(R.id.txt_color_cur_hex);
    	etColorPick.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(final View v, MotionEvent event) {
    	 	
    			final int action = event.getAction();
    	 
    			switch (action) {
    				case MotionEvent.ACTION_DOWN:
					{
    	    			break;
					}
    				case MotionEvent.ACTION_MOVE:
					{
    	        			
    					break;
					}
    				case MotionEvent.ACTION_UP:
					{
     	        		break;
					}
    			default:
    				break;
    			}
 	        	
    			return false;
    		} 
    	});
   	    
   	}
         
    /**
     * Applies a color string that must be 9 characters long: '#' plus eight hex digits, alpha
     * first, which Color.parseColor accepts. Success stores the color and refreshes everything as
     * a new selection; a null, wrong-length or unparsable string shows the invalid-color dialog
     * instead.
     */
    public void onTouchEventColorChange(String colorText){

    	int color = 0;
		boolean bSucceed = false;
		
		if (colorText!=null && colorText.length()==9) {
			try {
				// parseColor throws IllegalArgumentException for text it cannot read, such as
				// non-hex digits. The exception is logged and the input is treated as a failure.
				color = Color.parseColor(colorText);
				bSucceed = true;
			} catch (Exception e) {
				DebugLog.elog(e.toString());
			}
		}
		
		if (bSucceed) {
			mnCurColor = color;
			onColorSelectChanged();
		} else {
			LayoutInflater factory = LayoutInflater.from(this);
			LinearLayout loTitle = (LinearLayout)factory.inflate(R.layout.popup_title, null);
			TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
			if (tvTitle!=null) 
				tvTitle.setText(R.string.color);
			
			LinearLayout loBody = (LinearLayout)factory.inflate(R.layout.popup_body_text, null);
			
			TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
			if (tvText!=null) 
				tvText.setText(R.string.invalid_color);

    		// The OK listener does nothing; pressing the button closes the dialog and the previous
    		// color stays.
    		new AlertDialog.Builder(this)
			.setCustomTitle(loTitle)					           
			.setView(loBody)
			.setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();
		}
    }

    
    /**
     * Sizes the side bar, top bar, title padding and title text from the button width. The top bar
     * height uses the same factor as the content padding in onCreate.
     */
    public void OutlineUI(){
    	
    	int deviceW = mnWidth;
        int nBtnWidth = getCurrentVlaue(112, deviceW); // button size
        int nBtnHeight = (int)(nBtnWidth * 1.0f);

        int nTextMgnT = (int)(nBtnWidth * 0.5625f);
        int nTextMgnL = getCurrentVlaue(54, deviceW);
        int nTopBar = (int)(nBtnWidth * 0.44642857f);
        int nTopBarMgnT = (int)(nBtnWidth * 1.5178572f);
    	
		FrameLayout fLayout;
		FrameLayout.LayoutParams floPrms;
        // Side Bar
        fLayout = (FrameLayout)findViewById(R.id.silde_side_bar);
    	// The side bar is one button thick: its width is set in landscape and its height in
    	// portrait, while the other dimension stays as defined in the layout.
    	floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
    	if (mbLandscape)  { 
    		floPrms.width = nBtnWidth; 
    	} else {
    		floPrms.height = nBtnHeight;
    	}
    	fLayout.setLayoutParams(floPrms);
        
    	fLayout = (FrameLayout)findViewById(R.id.lo_top_bar_pd);
        fLayout.setPadding(0, 0, 0, 0);
        
        fLayout = (FrameLayout)findViewById(R.id.lo_top_bar_bg);
		floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
		floPrms.height = nTopBarMgnT;
		fLayout.setLayoutParams(floPrms);
		
		fLayout = (FrameLayout)findViewById(R.id.lo_title_bar_pd);
        fLayout.setPadding(nTextMgnL, nTextMgnT, 0, 0);
        
        fLayout = (FrameLayout)findViewById(R.id.lo_title_bar_bg);
		floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
		floPrms.height = nTopBar;
		fLayout.setLayoutParams(floPrms);
		
		// Title Bar
		TextView tv = (TextView)findViewById(R.id.lo_title);
		
        // The title size is 0.235 of the top bar height in pixels, divided by density.
        tv.setTextSize((float)(nTopBarMgnT*0.235 / mfDensity));
        tv.setText(R.string.color);
    }
    
    /**
     * Scales a size given in reference pixels to this display, using a reference width of 1920 in
     * landscape and 1080 in portrait, rounded half up. For example, 112 on a 720-pixel portrait
     * width gives 112*720/1080 + 0.5 = 75.17, which truncates to 75.
     */
    public int getCurrentVlaue(int value, int deviceW) {
        return mbLandscape ? (int)((float)value * deviceW / 1920.f + 0.5f) : (int)((float)value * deviceW / 1080.f + 0.5f);
    }
    
    /**
     * Each custom view recycles its own bitmaps before the window's views are recycled
     * recursively. The fields are nulled so that the refresh methods' null checks skip those
     * views.
     */
    @Override
    protected void onDestroy() {
    	if (mBrightnessPicker!=null) {
    		mBrightnessPicker.releaseView();
    		mBrightnessPicker = null;
    	}
    	
    	if (mColorPicker!=null) {
    		mColorPicker.releaseView();
    		mColorPicker = null;
    	}
    	
    	if (mColorCurrent!=null) {
    		mColorCurrent.releaseView();
    		mColorCurrent = null;
    	}
    	for(int i=0; i<marColorCell.size(); i++) {
    		ColorCell colorCell = marColorCell.get(i);
    		if (colorCell!=null) 
    			colorCell.releaseView();
    	}
    	
    	marColorCell.clear();
    	
    	YouFrameUtils.recursiveRecycle(getWindow().getDecorView());

    	System.gc();
    	
    	super.onDestroy();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only request code 1000 with RESULT_OK is handled. The returned text is treated as six
	    // RGB hex digits and given an opaque alpha prefix.
	    if (resultCode == Activity.RESULT_OK) {
	    	
	        switch(requestCode) {
	        case 1000:
				{
					if (data!=null) {
						int color = 0;
						boolean bSucceed = false;
						// A missing extra concatenates to "#ffnull", which is 7 characters, so it
						// fails the length check and leads to the dialog.
						String colorText = "#ff" + data.getStringExtra("ReturnData");
						if (colorText!=null && colorText.length()==9) {
							try {
								color = Color.parseColor(colorText);
								bSucceed = true;
							} catch (Exception e) {
	    							DebugLog.elog(e.toString());
							}
						}
						
			    		if (bSucceed) {
			    			mnCurColor = color;
							onColorSelectChanged();
			    		} else {
			    			LayoutInflater factory = LayoutInflater.from(this);
							LinearLayout loTitle = (LinearLayout) factory.inflate(R.layout.popup_title, null);
							TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
							if (tvTitle!=null) tvTitle.setText(R.string.color);
							   
							LinearLayout loBody = (LinearLayout) factory.inflate(R.layout.popup_body_text, null);
							TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);
							if (tvText!=null) tvText.setText(R.string.invalid_color);
				    		new AlertDialog.Builder(this)
							.setCustomTitle(loTitle)					           
							.setView(loBody)
							.setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
				    			public void onClick(DialogInterface dialog, int whichButton) {
				    			}
				    		}).show();
			    		}
			    		
					}
					break;
				}
			}
	    }
	}
    
    /**
     * Dispatches clicks by view id. Save stores the result before finishing so the caller receives
     * the chosen color.
     */
    public void mOnClick(final View v) {

    	switch (v.getId()) {
    		case R.id.btn_back:
    			finishAnim();
    			break;
    		case R.id.btn_color_save:
    			returnData();
    			finishAnim();
    			break;
    		default:
    			break;
    	}
    }


    /**
     * Acts only after an edit completes. The typed text is the six RGB digits, and "#ff" is put in
     * front of it.
     */
    private TextWatcher colorTextWatcher = new TextWatcher() { 
        
        @Override 
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	
        } 
        
        @Override 
        public void beforeTextChanged(CharSequence s, int start, int count, int after){
        	
        }
        
        @Override 
        public void afterTextChanged(Editable s) { 
        	
        	// Renders the current color exactly as updateCurrentColor writes it, as six lowercase
        	// digits. The setText done by each refresh therefore matches and does not loop back
        	// into onTouchEventColorChange.
        	String colorSaved = "#ff" + String.format("%06x", (mnCurColor & 0xFFFFFF));
        	String colorText = "#ff" + s.toString();        	
        	// Typing fewer or more than six characters is ignored until the length is right.
        	// Uppercase digits differ from colorSaved and get parsed; the refresh then rewrites
        	// them in lowercase, and that second pass matches.
        	if (colorText.length()==9 && !colorSaved.equals(colorText) )
        	{
        		onTouchEventColorChange(colorText);        		
        	}
        	
        }
        
    }; 
  
    
    /**
     * Only sets the result; the caller has to finish the activity afterwards.
     */
    private void returnData() {
    	
    	Intent returnIntent = new Intent();
    	
    	returnIntent.putExtra("SelectedColor", mnCurColor);
    	setResult(RESULT_OK, returnIntent);
    }
    
	/**
	 * Redraws the current-color cell and rewrites the hex field from mnCurColor without its alpha;
	 * for 0xFF2861AE the field shows 2861ae.
	 */
	private void updateCurrentColor() {
		
		if (mColorCurrent!=null) {
			mColorCurrent.invalidate();
		}
		
		EditText tvTitle = (EditText) findViewById(R.id.txt_color_cur_hex);
		if(tvTitle != null) {
			tvTitle.setText(String.format("%06x", (mnCurColor & 0xFFFFFF)));
		}
	}
	
	/**
	 * Refresh for a whole new color (swatch, typed hex or returned hex): both markers jump back to
	 * their start positions and the shade square is rebuilt around the new color.
	 */
	private void onColorSelectChanged() {
		
		updateCurrentColor();
		
		if (mColorPicker!=null) {
			mColorPicker.resetFocusPos();
			mColorPicker.invalidate();
		}
		
		if (mBrightnessPicker!=null) {
			mBrightnessPicker.resetFocusPos();
			mBrightnessPicker.updateGradientBitmap();
		}
	}
	
	/**
	 * Refresh after a hue change: the hue marker stays under the finger, the square is rebuilt
	 * from the new hue, and its marker returns to the top-right corner, where the gradient equals
	 * that hue.
	 */
	private void onColorPickChanged() {
		
		updateCurrentColor();
		
		if (mColorPicker!=null) {
			mColorPicker.invalidate();
		}
		
		if (mBrightnessPicker!=null) {
			mBrightnessPicker.resetFocusPos();
			mBrightnessPicker.updateGradientBitmap();
		}
	}
	
	/**
	 * Refresh after picking inside the square, which only redraws. Rebuilding the gradient here
	 * would make the picked, darker shade the square's new end color and shift the square under
	 * the finger.
	 */
	private void onBrightnessPickChanged() {
		
		updateCurrentColor();
		
		if (mColorPicker!=null) {
			mColorPicker.invalidate();
		}
		
		if (mBrightnessPicker!=null) {
			mBrightnessPicker.invalidate();
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////
	// Brightness Picker
	
	class BrightnessPicker extends View {
		
		/**
		 * A lazily created shade bitmap for the current color, with a cover image and a marker
		 * drawn over it. mBmpColor stays null until the first updateGradientBitmap call.
		 */
		private Paint mShaderPaint = null;
		private Canvas mCanvas = null;
		private Bitmap mBmpColor = null;
		private Bitmap mBmpCover = null;
		private Bitmap mBmpFocus = null;
		private Rect rcSrcFocus = null;
		private Rect rcDstFocus = null;
		/**
		 * Marker center in view pixels, which is also the last sampled position.
		 */
		private int mnColorPosX = 0;
		private int mnColorPosY = 0;
		
		private int mnWidth = 0;
		private int mnHeight = 0;
		private int mnFocusW = 0;
		private int mnFocusH = 0;
		
		public BrightnessPicker(Context context, int width, int height, int focusW, int focusH) {
			super(context);
			
			mnWidth = width;
			mnHeight = height;
			mnFocusW = focusW;
			mnFocusH = focusH;
			
			mBmpCover = null;
			Bitmap bmpCover = BitmapFactory.decodeResource(getResources(), R.drawable.main_color_box);
			if (bmpCover!=null) {
				int vWidth = mnWidth;
				int vHeight = mnHeight;
				mBmpCover = Bitmap.createScaledBitmap(bmpCover, vWidth, vHeight, true);
				// createScaledBitmap can return the source itself when no scaling is needed, so
				// the decoded bitmap is recycled only when a new one was made.
				if (bmpCover!=mBmpCover) bmpCover.recycle();
			}
			
			mBmpFocus = null;
			Bitmap bmpFocus = BitmapFactory.decodeResource(getResources(), R.drawable.picker);
			if (bmpFocus!=null) {
				int vWidth = mnFocusW;
				int vHeight = mnFocusH;
				mBmpFocus = Bitmap.createScaledBitmap(bmpFocus, vWidth, vHeight, true);
				if (bmpFocus!=mBmpFocus) bmpFocus.recycle();
			}
			
			rcSrcFocus = new Rect();
			rcDstFocus = new Rect();
			
			rcSrcFocus.left = 0;
			rcSrcFocus.right = mnFocusW;
			rcSrcFocus.top = 0;
			rcSrcFocus.bottom = mnFocusH;
		}

		public void releaseView() {
			if (mBmpColor!=null) {
				mBmpColor.recycle();
				mBmpColor = null;
			}
			if (mBmpCover!=null) {
				mBmpCover.recycle();
				mBmpCover = null;
			}
			if (mBmpFocus!=null) {
				mBmpFocus.recycle();
				mBmpFocus = null;
			}
		}
		
		/**
		 * Top-right corner, where the horizontal white-to-color ramp ends and the vertical black
		 * ramp is still transparent, so the square shows mnCurColor itself there.
		 */
		public void resetFocusPos() {
			mnColorPosX = mnWidth;
			mnColorPosY = 0;
			
		}
		
		/**
		 * Creates the bitmap, canvas and paint on the first call and reuses them afterwards, so
		 * the square's size is fixed by the constructor arguments. Each call repaints the whole
		 * bitmap with a new shader built from mnCurColor.
		 */
		public void updateGradientBitmap() {
			
			if (mBmpColor==null) {
				mBmpColor = Bitmap.createBitmap(mnWidth, mnHeight, Bitmap.Config.ARGB_8888);
			}
			
			if (mCanvas==null) {
				mCanvas = new Canvas(mBmpColor);
       		}
			
			if(mShaderPaint == null) {
				mShaderPaint = new Paint(); 
        		
			}
			mShaderPaint.setAntiAlias(true); 
			
			// A horizontal ramp from white to mnCurColor is composed with DARKEN over a vertical
			// ramp from transparent to opaque black. The top row shows the color ramp, and the
			// rows darken toward black at the bottom.
			ComposeShader shader = 
					new ComposeShader(new LinearGradient(0, 0, mnWidth, 0, 0xFFFFFFFF, mnCurColor, Shader.TileMode.CLAMP),
									new LinearGradient(0, 0, 0, mnHeight, 0x00000000, 0xFF000000, Shader.TileMode.CLAMP), 
									PorterDuff.Mode.DARKEN); 
					
			mShaderPaint.setShader(shader);
       		mCanvas.drawRect (0, 0, mnWidth, mnHeight, mShaderPaint);
			mShaderPaint.setShader(null);
			
			invalidate();
		}
		
		/**
		 * Samples the shade under the finger from the generated bitmap. Returning true keeps move
		 * events coming after the down event.
		 */
		@Override
	    public boolean onTouchEvent(MotionEvent ev) {
			
			switch (ev.getAction()) {
	    		// The empty down block has no break, so a press falls through to the move handling
	    		// and picks a shade at once.
	    		case MotionEvent.ACTION_DOWN:
				{
	    		}
	    		case MotionEvent.ACTION_MOVE:
				{
	    			int posX = (int)ev.getX();
	    			int posY = (int)ev.getY();
					// The bounds test keeps getPixel inside the bitmap. Touches outside the view
					// change nothing, and nothing is picked until the gradient bitmap exists.
					if (posX>=0 && posX<mnWidth && posY>=0 && posY<mnHeight) {
						if (mBmpColor!=null) {
				    		mnCurColor = mBmpColor.getPixel(posX, posY);
				    		mnColorPosX = posX;
				    		mnColorPosY = posY;
							onBrightnessPickChanged();
						}
					}
	        		break;
				}
	    	}
	        
	        return true;
	    }
	    
	    @Override
	    public void onDraw(Canvas canvas) {
	    	try {
		    	if (mBmpColor!=null) {
		    		canvas.drawBitmap(mBmpColor, 0, 0, null);
		    	}
		    	
		    	if (mBmpCover!=null) {
		    		canvas.drawBitmap(mBmpCover, 0, 0, null);
		    	}
		    	
		    	// The marker is centered on the picked point and can extend past the view edges
		    	// near the corners.
		    	if (mBmpFocus!=null) {
		    		int nPosX = mnColorPosX - mnFocusW/2;
		    		int nPosY = mnColorPosY - mnFocusH/2;
		    		
		    		rcDstFocus.left = nPosX;
		    		rcDstFocus.right = rcDstFocus.left + mnFocusW;
		    		rcDstFocus.top = nPosY;
		    		rcDstFocus.bottom = rcDstFocus.top + mnFocusH;
		    		canvas.drawBitmap(mBmpFocus, rcSrcFocus, rcDstFocus, null);
		    		
		    	}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }
	    
	}
	

	////////////////////////////////////////////////////////////////////////////////////////
	// Color Cell
	
	class ColorCell extends View {
		
		/**
		 * Index into rgbColorTable, or -1 for the cell that shows mnCurColor.
		 */
		private int mnRgbIdx = 0;
		
		private Bitmap mBmpCover = null;
		private Bitmap mBmpHexBg = null;
		private Rect rcHexSrc = null;
		private Rect rcHexDst = null;
		
		private int mnWidth = 0;
		private int mnHeight = 0;
		
		/**
		 * Scales the cover to the cell size. Only the -1 cell loads the hex background, and it
		 * places that background flush with its bottom-right corner.
		 */
		public ColorCell(Context context, int width, int height, int idx, int hexBgW, int hexBgH) {
			super(context);
			
			mnWidth = width;
			mnHeight = height;
			
			mnRgbIdx = idx;
			
			Bitmap bmpCover = BitmapFactory.decodeResource(getResources(), (mnRgbIdx==-1?R.drawable.picked_box: R.drawable.color_box));
			if (bmpCover!=null) {
				mBmpCover = Bitmap.createScaledBitmap(bmpCover, width, height, true);
				if (bmpCover!=mBmpCover) bmpCover.recycle();
			}
			
			if (mnRgbIdx == -1) {
				Bitmap bmpHexBg = BitmapFactory.decodeResource(getResources(), R.drawable.hex_box);
				if (bmpHexBg!=null) {
					mBmpHexBg = Bitmap.createScaledBitmap(bmpHexBg, hexBgW, hexBgH, true);
					if (mBmpHexBg!=bmpHexBg) bmpHexBg.recycle();
				}
				
				rcHexSrc = new Rect();
				rcHexSrc.left = 0;
				rcHexSrc.right = hexBgW;
				rcHexSrc.top = 0;
				rcHexSrc.bottom = hexBgH;
				
				rcHexDst = new Rect();
				rcHexDst.left = mnWidth - hexBgW;
				rcHexDst.right = mnWidth;
				rcHexDst.top = mnHeight - hexBgH;
				rcHexDst.bottom = mnHeight;
			}
		}

		public void releaseView() {
			if (mBmpCover!=null) {
				mBmpCover.recycle();
				mBmpCover = null;
			}
			if (mBmpHexBg!=null) {
				mBmpHexBg.recycle();
				mBmpHexBg = null;
			}
		}
		
		@Override
	    public boolean onTouchEvent(MotionEvent ev) {
			
			boolean result = true;
	    	
	    	// The current-color cell uses the default View touch handling. Swatches consume every
	    	// event so they receive the matching up event, and they select only on a release
	    	// inside their bounds, so a press dragged off the cell picks nothing.
	    	if (mnRgbIdx == -1) {
	    		result = super.onTouchEvent(ev);
	    		
	    	} else {
		    	switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
					{
		    			break;
					}
					case MotionEvent.ACTION_MOVE:
					{
		        		break;
					}
					case MotionEvent.ACTION_UP:
					{
		    			int posX = (int)ev.getX();
		    			int posY = (int)ev.getY();
		    			if (posX>=0 && posX<mnWidth && posY>=0 && posY<mnHeight) {
		    				mnCurColor = rgbColorTable[mnRgbIdx];
							onColorSelectChanged();
		    			}
						break;
					}
		    	}
	    	}
	    	
	        return result;
	    }
		
	    @Override
	    public void onDraw(Canvas canvas) {
	    	try {
		    	// Draws the fill first, then the hex background, then the cover, so the cover
		    	// image lies over both.
		    	canvas.drawColor((mnRgbIdx == -1) ? mnCurColor : rgbColorTable[mnRgbIdx]);
		
				if (mnRgbIdx == -1 && mBmpHexBg!=null) {
					canvas.drawBitmap(mBmpHexBg, rcHexSrc, rcHexDst, null);
				}
				
		    	if (mBmpCover!=null) {
		    		canvas.drawBitmap(mBmpCover, 0, 0, null);
		    	}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }
	}
	
	////////////////////////////////////////////////////////////////////////////////////////
	// Color Picker
	
	class ColorPicker extends View {
		
		/**
		 * A hue bar whose gradient is drawn once in the constructor, horizontal in landscape and
		 * vertical in portrait. Touches copy the hue under the finger into mnCurColor.
		 */
		private Bitmap mBmpColor = null;
		private Bitmap mBmpCover = null;
		private Bitmap mBmpFocus = null;
		private Rect rcSrcFocus = null;
		private Rect rcDstFocus = null;
		/**
		 * Marker center along the bar's axis in view pixels; it is 0 after resetFocusPos.
		 */
		private int mnColorPos = 0;
		private int mnWidth = 0;
		private int mnHeight = 0;
		private int mnFocusW = 0;
		private int mnFocusH = 0;
		
		public ColorPicker(Context context, int width, int height, int focusW, int focusH) {
			super(context);
			
			mnWidth = width;
			mnHeight = height;
			mnFocusW = focusW;
			mnFocusH = focusH;
			
			mBmpColor = Bitmap.createBitmap(mnWidth, mnHeight, Bitmap.Config.ARGB_8888);
        	
        	Canvas canvasClr = new Canvas(mBmpColor);
        	
       		Paint shader_paint = new Paint(); 
			shader_paint.setAntiAlias(true); 
           		
       		// Hue stops run from red around to red again, spaced 0.17 apart; the last segment runs
       		// from 0.85 to 1.
       		int[] colors = new int[] { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
                       0xFF0000FF, 0xFFFF00FF, 0xFFFF0000 }; 
			float[] pos = new float[] { 0, (float)0.17, (float)0.34, (float)0.51, (float)0.68, (float)0.85, 1 }; 
			// The gradient runs along x in landscape and along y otherwise, so the bitmap has one
			// hue per column or per row.
			shader_paint.setShader(new LinearGradient(0, 0, mbLandscape ? mnWidth : 0, mbLandscape ? 0 : mnHeight, colors, pos, Shader.TileMode.CLAMP));
       		canvasClr.drawRect (0, 0, mnWidth, mnHeight, shader_paint);
       		shader_paint.setShader(null);
       		
			Bitmap bmpCover = BitmapFactory.decodeResource(getResources(), R.drawable.side_slider_box);
			if (bmpCover!=null) {
				mBmpCover = Bitmap.createScaledBitmap(bmpCover, mnWidth, mnHeight, true);
				if (bmpCover!=mBmpCover) bmpCover.recycle();
			}
			
			Bitmap bmpFocus = BitmapFactory.decodeResource(getResources(), mbLandscape ? R.drawable.slider_line : R.drawable.slider_line_port);
			if (bmpFocus!=null) {
				mBmpFocus = Bitmap.createScaledBitmap(bmpFocus, mnFocusW, mnFocusH, true);
				if (bmpFocus!=mBmpFocus) bmpFocus.recycle();
			}
			
			rcSrcFocus = new Rect();
			rcDstFocus = new Rect();
			
			rcSrcFocus.left = 0;
			rcSrcFocus.right = mnFocusW;
			rcSrcFocus.top = 0;
			rcSrcFocus.bottom = mnFocusH;
			
			// The marker's fixed edge across the bar is set once here, with a 1-pixel inset;
			// onDraw only moves it along the bar.
			if (mbLandscape) {
				rcDstFocus.top = 1;
				rcDstFocus.bottom = rcDstFocus.top + rcSrcFocus.bottom;
			} else {
				rcDstFocus.left = 1;
				rcDstFocus.right = rcDstFocus.left + rcSrcFocus.right;
			}
		}

		public void releaseView() {
			if (mBmpColor!=null) {
				mBmpColor.recycle();
				mBmpColor = null;
			}
			if (mBmpCover!=null) {
				mBmpCover.recycle();
				mBmpCover = null;
			}
			if (mBmpFocus!=null) {
				mBmpFocus.recycle();
				mBmpFocus = null;
			}
		}
		
		/**
		 * Puts the marker at the start of the bar, where the gradient is red.
		 */
		public void resetFocusPos() {
			mnColorPos = 0;
		}
		
		@Override
	    public boolean onTouchEvent(MotionEvent ev) {
			
			switch (ev.getAction()) {
	    		case MotionEvent.ACTION_DOWN:
	    		case MotionEvent.ACTION_MOVE:
				{
	    			int posX = (int)ev.getX();
	    			int posY = (int)ev.getY();
					if (posX>=0 && posX<mnWidth && posY>=0 && posY<mnHeight) {
						if (mBmpColor!=null) {
							if (mbLandscape) {
				    			// Samples the bar's middle line, so only the position along the
				    			// axis chooses the hue. The stored color is a full-strength hue,
				    			// which onColorPickChanged then spreads into the square.
				    			mnCurColor = mBmpColor.getPixel(posX, mnHeight/2);
				    			mnColorPos = posX;
							} else {
								mnCurColor = mBmpColor.getPixel(mnWidth/2, posY);
				    			mnColorPos = posY;
							}
							onColorPickChanged();
						}
					}
	        		break;
				}
	    	}
	        
	        return true;
	    }
	    
	    @Override
	    public void onDraw(Canvas canvas) {
	    	try {
		    	if (mBmpColor!=null) {
		    		canvas.drawBitmap(mBmpColor, 0, 0, null);
		    	}
		    	
		    	if (mBmpCover!=null) {
		    		canvas.drawBitmap(mBmpCover, 0, 0, null);
		    	}
		    	
		    	// Only the marker's position along the bar changes here; it is centered on
		    	// mnColorPos.
		    	if (mBmpFocus!=null) {
		    		if(mbLandscape) { 
		    			int nPos = mnColorPos - mnFocusW/2;
			    		rcDstFocus.left = nPos;
			    		rcDstFocus.right = rcDstFocus.left + rcSrcFocus.right;
			    		
			    		canvas.drawBitmap(mBmpFocus, rcSrcFocus, rcDstFocus, null);
		    			
		    		} else { 
		    			int nPos = mnColorPos - mnFocusH/2;
			    		rcDstFocus.top = nPos;
			    		rcDstFocus.bottom = rcDstFocus.top + rcSrcFocus.bottom;

			    		canvas.drawBitmap(mBmpFocus, rcSrcFocus, rcDstFocus, null);
		    			
		    		}
		    		
		    	}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }
	    
	}

}
