/*
 * Builds a preference row that shows image thumbnails and text-entry fields for one group of
 * sub-items and keeps them in step with a SubItemGroupData. onCreateView first releases earlier
 * bitmaps through unitnit. It then either sizes a fixed layout with one thumbnail and two text
 * fields, or calls CreateDynamicView to place up to five thumbnails and ten text rows; every size
 * is derived from the row width. Each button gets an id that packs the group index, item index and
 * control kind. updateTextEditUI and refreshThumbnail read the shared data to switch text, hint,
 * clear-button and image views, and EditBgView draws each field's stretched background.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemImageData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;

/**
 * Holds per-slot view references and cached bitmaps between onCreateView and later updates, so the
 * update methods only work once a view has been created.
 */
public class ImageExAddPreference2 extends Preference {
	
	/**
	 * Root of the inflated layout; null until onCreateView runs, and refreshThumbnail does nothing
	 * while it is null.
	 */
	private FrameLayout 				mfloPref;
	/**
	 * Scaled thumbnail per image slot, with MAX_IMAGE_CNT entries after onCreateView and null
	 * where no image is loaded; an entry is recycled before it is replaced, and all entries are
	 * recycled in unitnit.
	 */
	private ArrayList<Bitmap>			marBmpThumb;
	private SubItemGroupData			mSubItemGroupData;
	/**
	 * Text, hint and clear-button references indexed by text slot; slots that were not laid out
	 * stay null, which updateTextEditUI checks before touching them.
	 */
	private TextViewPlus[]				martvpTitle;
	private TextViewPlus[]				martvpTitleHint;
	private Button						marbtnClear[];
	
	/******************************************************************************************
	 * 
	   +-----------------------------------------------------------+
       |   +----------+-------------------------------------+      |   -----
	   |   |          | Title                .               |      |     |
	   |   |          +-------------------------------------+      |   btnSize
	   |   |          | SubTitle             .               |      |     |
	   |   |          +-------------------------------------+      |   -----
	   |   +----------+  
	   |                                                           |
	   +-----------------------------------------------------------+ 
       	   btnSize &-&     imgbg &-& textbox     ...         btnSize
	 */
	
	private int					mnWidth;
	/**
	 * Side of each square thumbnail cell in pixels: three quarters of one fifth of mnWidth,
	 * rounded; for width 1000 that is 150.
	 */
	private int					mnCellW;
	/**
	 * Gap between cells: half of the leftover width split into six gaps, truncated; for width 1000
	 * and cell 150, (1000-750)/6 = 41.67 gives 41, halved to 20.
	 */
	private int					mnSpace;
	
	private Context 			mContext;
	/**
	 * Screen density used to turn pixel heights into the units setTextSize expects.
	 */
	private float				mfDensity		= 1.0f;
	/**
	 * If either of these flags is set, onCreateView takes the dynamic layout path instead of the
	 * fixed two-field layout.
	 */
	private boolean				mbNotAddible 	= false;
	private boolean				mbNotTextParentRect = false;
	
	private int 				mnGroupIndex;
	private String				msdCardPath;
	private String				mTemplateID;
	
	/**
	 * Caps on thumbnail and text slots; they match the lengths of the view-id tables below, so a
	 * larger index would overrun the tables.
	 */
	private final int			MAX_IMAGE_CNT		= 5;
	private final int			MAX_EDIT_CNT		= 10;
	/**
	 * Slot counts actually shown in the dynamic layout; slots past them are set INVISIBLE.
	 */
	private int					mnImageAddCnt 		= 1;
	private int					mnTextEditCnt 		= 2;
	
	/**
	 * Each id table is indexed by slot number, so entry i of every table belongs to the same
	 * thumbnail or text row.
	 */
	private static final int []	idFloImageMainPad = {
		R.id.flo_add1_pad,
		R.id.flo_add2_pad,
		R.id.flo_add3_pad,
		R.id.flo_add4_pad,
		R.id.flo_add5_pad
	}; 

	private static final int []	idFloImageMainBg = {
		R.id.flo_add1_bg,
		R.id.flo_add2_bg,
		R.id.flo_add3_bg,
		R.id.flo_add4_bg,
		R.id.flo_add5_bg
	}; 
	private static final int []	idIvImageAdd = {
		R.id.img_add1,
		R.id.img_add2,
		R.id.img_add3,
		R.id.img_add4,
		R.id.img_add5
	}; 
	private static final int []	idBtnImageAdd = {
		R.id.btn_add1,
		R.id.btn_add2,
		R.id.btn_add3,
		R.id.btn_add4,
		R.id.btn_add5
	}; 
	
	private static final int []	idFloTextMainPad = {
		R.id.flo_text1_pad,
		R.id.flo_text2_pad,
		R.id.flo_text3_pad,
		R.id.flo_text4_pad,
		R.id.flo_text5_pad,
		R.id.flo_text6_pad,
		R.id.flo_text7_pad,
		R.id.flo_text8_pad,
		R.id.flo_text9_pad,
		R.id.flo_text10_pad
	}; 
	
	private static final int []	idFloTextMainBg = {
		R.id.flo_text1_bg,
		R.id.flo_text2_bg,
		R.id.flo_text3_bg,
		R.id.flo_text4_bg,
		R.id.flo_text5_bg,
		R.id.flo_text6_bg,
		R.id.flo_text7_bg,
		R.id.flo_text8_bg,
		R.id.flo_text9_bg,
		R.id.flo_text10_bg
	}; 
	private static final int []	idFloTextEditBg = {
		R.id.flo_text1_edit_bg,
		R.id.flo_text2_edit_bg,
		R.id.flo_text3_edit_bg,
		R.id.flo_text4_edit_bg,
		R.id.flo_text5_edit_bg,
		R.id.flo_text6_edit_bg,
		R.id.flo_text7_edit_bg,
		R.id.flo_text8_edit_bg,
		R.id.flo_text9_edit_bg,
		R.id.flo_text10_edit_bg
	}; 
	private static final int []	idFloTextBtnPad = {
		R.id.flo_btn_text1_txt_pad,
		R.id.flo_btn_text2_txt_pad,
		R.id.flo_btn_text3_txt_pad,
		R.id.flo_btn_text4_txt_pad,
		R.id.flo_btn_text5_txt_pad,
		R.id.flo_btn_text6_txt_pad,
		R.id.flo_btn_text7_txt_pad,
		R.id.flo_btn_text8_txt_pad,
		R.id.flo_btn_text9_txt_pad,
		R.id.flo_btn_text10_txt_pad
	}; 
	private static final int []	idFloTextBtnBg = {
		R.id.flo_btn_text1_txt_bg,
		R.id.flo_btn_text2_txt_bg,
		R.id.flo_btn_text3_txt_bg,
		R.id.flo_btn_text4_txt_bg,
		R.id.flo_btn_text5_txt_bg,
		R.id.flo_btn_text6_txt_bg,
		R.id.flo_btn_text7_txt_bg,
		R.id.flo_btn_text8_txt_bg,
		R.id.flo_btn_text9_txt_bg,
		R.id.flo_btn_text10_txt_bg
	}; 
	private static final int []	idTxtTextHint = {
		R.id.txt_text1_hint,
		R.id.txt_text2_hint,
		R.id.txt_text3_hint,
		R.id.txt_text4_hint,
		R.id.txt_text5_hint,
		R.id.txt_text6_hint,
		R.id.txt_text7_hint,
		R.id.txt_text8_hint,
		R.id.txt_text9_hint,
		R.id.txt_text10_hint
	}; 
	private static final int []	idTxtText = {
		R.id.txt_text1,
		R.id.txt_text2,
		R.id.txt_text3,
		R.id.txt_text4,
		R.id.txt_text5,
		R.id.txt_text6,
		R.id.txt_text7,
		R.id.txt_text8,
		R.id.txt_text9,
		R.id.txt_text10
	}; 
	private static final int []	idBtnText = {
		R.id.btn_text1_txt,
		R.id.btn_text2_txt,
		R.id.btn_text3_txt,
		R.id.btn_text4_txt,
		R.id.btn_text5_txt,
		R.id.btn_text6_txt,
		R.id.btn_text7_txt,
		R.id.btn_text8_txt,
		R.id.btn_text9_txt,
		R.id.btn_text10_txt
	}; 
	private static final int []	idFloTextClearPad = {
		R.id.flo_btn_text1_clear_pad,
		R.id.flo_btn_text2_clear_pad,
		R.id.flo_btn_text3_clear_pad,
		R.id.flo_btn_text4_clear_pad,
		R.id.flo_btn_text5_clear_pad,
		R.id.flo_btn_text6_clear_pad,
		R.id.flo_btn_text7_clear_pad,
		R.id.flo_btn_text8_clear_pad,
		R.id.flo_btn_text9_clear_pad,
		R.id.flo_btn_text10_clear_pad
	}; 
	private static final int []	idFloTextClearBg = {
		R.id.flo_btn_text1_clear_bg,
		R.id.flo_btn_text2_clear_bg,
		R.id.flo_btn_text3_clear_bg,
		R.id.flo_btn_text4_clear_bg,
		R.id.flo_btn_text5_clear_bg,
		R.id.flo_btn_text6_clear_bg,
		R.id.flo_btn_text7_clear_bg,
		R.id.flo_btn_text8_clear_bg,
		R.id.flo_btn_text9_clear_bg,
		R.id.flo_btn_text10_clear_bg
	}; 
	private static final int []	idBtnClear = {
		R.id.btn_text1_clear,
		R.id.btn_text2_clear,
		R.id.btn_text3_clear,
		R.id.btn_text4_clear,
		R.id.btn_text5_clear,
		R.id.btn_text6_clear,
		R.id.btn_text7_clear,
		R.id.btn_text8_clear,
		R.id.btn_text9_clear,
		R.id.btn_text10_clear
	}; 
	private static final int []	idFloFontOptPad = {
		R.id.flo_btn_text1_font_opt_pad,
		R.id.flo_btn_text2_font_opt_pad,
		R.id.flo_btn_text3_font_opt_pad,
		R.id.flo_btn_text4_font_opt_pad,
		R.id.flo_btn_text5_font_opt_pad,
		R.id.flo_btn_text6_font_opt_pad,
		R.id.flo_btn_text7_font_opt_pad,
		R.id.flo_btn_text8_font_opt_pad,
		R.id.flo_btn_text9_font_opt_pad,
		R.id.flo_btn_text10_font_opt_pad
	}; 
	private static final int []	idFloFontOptBg = {
		R.id.flo_btn_text1_font_opt_bg,
		R.id.flo_btn_text2_font_opt_bg,
		R.id.flo_btn_text3_font_opt_bg,
		R.id.flo_btn_text4_font_opt_bg,
		R.id.flo_btn_text5_font_opt_bg,
		R.id.flo_btn_text6_font_opt_bg,
		R.id.flo_btn_text7_font_opt_bg,
		R.id.flo_btn_text8_font_opt_bg,
		R.id.flo_btn_text9_font_opt_bg,
		R.id.flo_btn_text10_font_opt_bg
	}; 
	private static final int []	idBtnFontOpt = {
		R.id.btn_text1_font_opt,
		R.id.btn_text2_font_opt,
		R.id.btn_text3_font_opt,
		R.id.btn_text4_font_opt,
		R.id.btn_text5_font_opt,
		R.id.btn_text6_font_opt,
		R.id.btn_text7_font_opt,
		R.id.btn_text8_font_opt,
		R.id.btn_text9_font_opt,
		R.id.btn_text10_font_opt
	}; 
	/**
	 * Backgrounds created for the visible text fields, kept so unitnit can free their bitmaps.
	 */
	private ArrayList<EditBgView>	marEditBgView;
	
	/**
	 * Stores the configuration only; no views are built until onCreateView, which reads all of
	 * these values.
	 */
	public ImageExAddPreference2(Context context, 
			String sdCardPath,
			int width, 
			float density, 
			SubItemGroupData subItemGroupData,
			String tmpltId,
			int idx,
			boolean notAddible, 
			boolean notTextParentRect,
			int imageAddCnt,
			int textEditCnt ) {
		super(context);

		mContext 		= context;
		mnWidth 		= width;
		mfDensity		= density;
		mSubItemGroupData= subItemGroupData;
		mTemplateID		= tmpltId;
		mnGroupIndex	= idx;
		msdCardPath		= sdCardPath;
		mbNotAddible	= notAddible;
		mbNotTextParentRect	= notTextParentRect;
		mnImageAddCnt	= imageAddCnt;
		mnTextEditCnt	= textEditCnt;
	}
	
	
    public void setSubItemGroupData(SubItemGroupData subItemGroupData) {
    	mSubItemGroupData = subItemGroupData;
    }

	@Override
	protected View onCreateView(ViewGroup parent) {

		// Releases bitmaps and views from any earlier creation before new ones are made, so a
		// repeated call does not keep the old bitmaps.
		unitnit();
		
		int i;
		
	    // Prefilled with nulls so updateThumbnail can set any slot from 0 to 4 by index.
	    marBmpThumb = new ArrayList<Bitmap>();
	    for ( i = 0 ; i < MAX_IMAGE_CNT ; i ++ ) {
	    	marBmpThumb.add(null);
	    }

	    marEditBgView = new ArrayList<EditBgView>();
    	martvpTitle = new TextViewPlus[MAX_EDIT_CNT];
	    martvpTitleHint = new TextViewPlus[MAX_EDIT_CNT];
    	marbtnClear = new Button[MAX_EDIT_CNT];
    	
    	// Fixed layout: one thumbnail on the left with title and subtitle fields to its right;
    	// either flag sends the row to CreateDynamicView.
    	if ( !mbNotAddible && !mbNotTextParentRect ) {
    	  	int nLayout  = R.layout.pref_add_image_ex;
    		try {
    			LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			mfloPref = (FrameLayout)mInflater.inflate(nLayout, parent, false);
    			
    			mnCellW = (int)(mnWidth/(float)MAX_IMAGE_CNT*0.75f + 0.5f);
    			mnSpace = (int)((mnWidth - mnCellW * MAX_IMAGE_CNT)/(float)(MAX_IMAGE_CNT+1))/2;
    			
    			FrameLayout	fLayout;
    			LinearLayout.LayoutParams loPrms;
    			FrameLayout.LayoutParams	floPrms;

    			fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_add_image);
    			floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
    			floPrms.width = mnWidth;
    			// Row height is one cell plus a gap above and below: 150 + 40 = 190 for width
    			// 1000.
    			floPrms.height= mnCellW + mnSpace*2;
    			fLayout.setLayoutParams(floPrms);
    			
    			// Slot 0 sits one gap in from the top-left corner.
    			repositionThumbnail( 0, mnSpace, mnSpace );
    			// Button ids encode the group index, the item index and the control type
    		    Button btnAddImage = (Button) mfloPref.findViewById( idBtnImageAdd[0] );
    		    if ( btnAddImage != null ) {
    		      btnAddImage.setId( 0x7fff0000 | mnGroupIndex << 8 | 0 << 4 | 1 );
    		    }
    			
    			// Fields fill the width right of the thumbnail after three gaps, and each is half
    			// the cell minus half a gap high, so two fields and one gap stack to the cell
    			// height. For width 1000: nEditW = 1000-150-60 = 790, nEditH = (150-20)/2 = 65.
    			int nEditW = mnWidth - mnCellW - mnSpace*3;
    			int nEditH = (mnCellW-mnSpace)/2;

    			fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_title_pad);
    			// The title starts right of the thumbnail at x = 20+150+20 = 190 for width 1000.
    			fLayout.setPadding( mnSpace + mnCellW + mnSpace, mnSpace, 0, 0 );

    			fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_title_bg);
    			floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
    			floPrms.width = nEditW;
    			floPrms.height= nEditH;
    			fLayout.setLayoutParams(floPrms);

    			fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_title_edit_bg);
    			loPrms = new LinearLayout.LayoutParams(
    					LinearLayout.LayoutParams.MATCH_PARENT,
    					LinearLayout.LayoutParams.MATCH_PARENT );
    			// The background bitmap is sized from the field width and height set just above.
    			EditBgView	editBgView = new EditBgView( mContext, floPrms.width, floPrms.height );        
    			fLayout.addView(editBgView, loPrms);
    			marEditBgView.add(editBgView);
    			
    			fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_btn_title_txt_pad);
    			// Text starts one fifth of the field height in, and its box leaves room on the
    			// right for the clear button: 790 - 65 - 26 = 699 for width 1000.
    			fLayout.setPadding( nEditH/5, 0, 0, 0 );

    			fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_btn_title_txt_bg);
    			floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
    			floPrms.width = nEditW - nEditH - nEditH*2/5;
    			floPrms.height= nEditH;
    			fLayout.setLayoutParams(floPrms);

    			TextViewPlus tvp = (TextViewPlus)mfloPref.findViewById(R.id.txt_title_hint);
    			// Text size is 0.375 of the field height converted out of pixels by density; 65 px
    			// at density 2 gives about 12.2.
    			tvp.setTextSize(nEditH*0.375f/mfDensity);
    			martvpTitleHint[0] = tvp;
    			tvp = (TextViewPlus)mfloPref.findViewById(R.id.txt_title);
    			tvp.setTextSize(nEditH*0.375f/mfDensity);
    			martvpTitle[0] = tvp;
    			Button btn = (Button)mfloPref.findViewById(R.id.btn_title_txt);
    			if ( btn != null ) {
    				btn.setId( 0x7fff0000 | mnGroupIndex << 8 | 0 << 4 | 2 );
    			}

    			fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_btn_title_clear_pad);
    			// The clear button is a square 3/5 of the field height, placed one fifth in from
    			// the last field-height of the width and one fifth down: x = 790-65+13 = 738, size
    			// 39 for the example width.
    			fLayout.setPadding( nEditW - nEditH + nEditH/5, nEditH/5, 0, 0 );

    			fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_btn_title_clear_bg);
    			floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
    			floPrms.width = nEditH*3/5;
    			floPrms.height= nEditH*3/5;
    			fLayout.setLayoutParams(floPrms);

    			btn = (Button)mfloPref.findViewById(R.id.btn_title_clear);
    			if ( btn != null ) {
    				btn.setId( 0x7fff0000 | mnGroupIndex << 8 | 0 << 4 | 4 );
    			}
    			marbtnClear[0] = btn;
    			
    			// Must come after the views are stored in the arrays, because updateTextEditUI
    			// reads them to set visibility and text.
    			updateTextEditUI(0);
    			
    			fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_subtitle_pad);
    			// The subtitle sits one field height and one gap below the title: y = 20+65+20 =
    			// 105.
    			fLayout.setPadding( mnSpace + mnCellW + mnSpace, mnSpace+(mnCellW-mnSpace)/2+mnSpace, 0, 0 );

    			fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_subtitle_bg);
    			floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
    			floPrms.width = nEditW;
    			floPrms.height= nEditH;
    			fLayout.setLayoutParams(floPrms);

    			fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_subtitle_edit_bg);
    			loPrms = new LinearLayout.LayoutParams(
    					LinearLayout.LayoutParams.MATCH_PARENT,
    					LinearLayout.LayoutParams.MATCH_PARENT );
    			EditBgView	editBgView1 = new EditBgView( mContext, floPrms.width, floPrms.height );        
    			fLayout.addView(editBgView1, loPrms);
    			marEditBgView.add(editBgView1);
    			
    			fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_btn_subtitle_txt_pad);
    			fLayout.setPadding( nEditH/5, 0, 0, 0 );

    			fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_btn_subtitle_txt_bg);
    			floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
    			floPrms.width = nEditW - nEditH - nEditH*2/5;
    			floPrms.height= nEditH;
    			fLayout.setLayoutParams(floPrms);

    			tvp = (TextViewPlus)mfloPref.findViewById(R.id.txt_subtitle_hint);
    			tvp.setTextSize(nEditH*0.375f/mfDensity);
    			martvpTitleHint[1] = tvp;
    			tvp = (TextViewPlus)mfloPref.findViewById(R.id.txt_subtitle);
    			tvp.setTextSize(nEditH*0.375f/mfDensity);
    			martvpTitle[1] = tvp;
    			btn = (Button)mfloPref.findViewById(R.id.btn_subtitle_txt);
    			if ( btn != null ) {
    				// Item index 1 in bits 4 to 7 marks the subtitle; for group 2 this gives
    				// 0x7fff0212.
    				btn.setId( 0x7fff0000 | mnGroupIndex << 8 | 1 << 4 | 2 );
    			}

    			fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_btn_subtitle_clear_pad);
    			fLayout.setPadding( nEditW - nEditH + nEditH/5, nEditH/5, 0, 0 );

    			fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_btn_subtitle_clear_bg);
    			floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
    			floPrms.width = nEditH*3/5;
    			floPrms.height= nEditH*3/5;
    			fLayout.setLayoutParams(floPrms);

    			btn = (Button)mfloPref.findViewById(R.id.btn_subtitle_clear);
    			if ( btn != null ) {
    				btn.setId( 0x7fff0000 | mnGroupIndex << 8 | 1 << 4 | 4 );
    			}
    			marbtnClear[1] = btn;
    			updateTextEditUI(1);
    			
    		} catch (Exception e) {
    			// Any exception while configuring ends layout setup quietly, and whatever mfloPref
    			// holds at that point is returned.
    			e.toString();
    		}
    	} else {
    		mfloPref = (FrameLayout)CreateDynamicView( parent );
    	}
		return mfloPref;
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
	}

	private View CreateDynamicView(ViewGroup parent) {
  	  	// Inflates a layout holding five thumbnail slots and ten text rows, then shows, positions
  	  	// and sizes only the first mnImageAddCnt and mnTextEditCnt of them.
  	  	int nLayout  = R.layout.pref_add_image_ex_txt_10;
		try {
			LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mfloPref = (FrameLayout)mInflater.inflate(nLayout, parent, false);
			
			mnCellW = (int)(mnWidth/(float)MAX_IMAGE_CNT*0.75f + 0.5f);
			mnSpace = (int)((mnWidth - mnCellW * MAX_IMAGE_CNT)/(float)(MAX_IMAGE_CNT+1))/2;
			int nEditH = (mnCellW-mnSpace)/2;
			
			// Row count in field-height units. A cell is about two field heights plus a gap, so
			// with several images the thumbnail row above the text adds two rows. Otherwise the
			// text stands beside a single thumbnail and at least two rows are kept so that
			// thumbnail fits. Example: 3 images and 4 texts give 6; 1 image and 1 text give 2.
			int		nCount = mnImageAddCnt > 1 ? mnTextEditCnt + 2 :
						 mnTextEditCnt > 2 ? mnTextEditCnt : 2;
			
			FrameLayout	fLayout;
			LinearLayout.LayoutParams loPrms;
			FrameLayout.LayoutParams	floPrms;

			fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_add_image);
			floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			// One leading gap plus a gap and a field height per row: for width 1000 and nCount 6,
			// 20 + 85*6 = 530.
			floPrms.height= mnSpace + (mnSpace + nEditH)*(nCount);
			fLayout.setLayoutParams(floPrms);
			
			// With one thumbnail the fields start right of it; otherwise they start at the left
			// edge. Both cases reserve a square font-option button of nEditH with its gaps on the
			// right. Width 1000 gives 1000-190-105 = 705 with one image and 1000-20-105 = 875
			// otherwise.
			int nEditW = mnWidth - (mnSpace + mnCellW + mnSpace) - (mnSpace + nEditH + mnSpace);
			if ( mnImageAddCnt != 1 ) {
				nEditW = mnWidth - mnSpace - (mnSpace + nEditH + mnSpace);
			}
			int	nPosX = mnSpace, nPosY = mnSpace;
			
			for ( int i = 0 ; i < MAX_IMAGE_CNT ; i ++ ) {
				fLayout = (FrameLayout)mfloPref.findViewById(idFloImageMainPad[i]);
				// Unused slots are INVISIBLE rather than GONE, so they keep their layout space.
				if ( i >= mnImageAddCnt ) {
					fLayout.setVisibility(View.INVISIBLE);
				} else {
					fLayout.setVisibility(View.VISIBLE);
					
	    			repositionThumbnail( i, nPosX, nPosY );
		    		Button btnAddImage = (Button) mfloPref.findViewById( idBtnImageAdd[i] );
		    		if ( btnAddImage != null ) {
		    			// For group 2, slot 3, this yields 0x7fff0231.
		    			btnAddImage.setId( 0x7fff0000 | mnGroupIndex << 8 | i << 4 | 1 );
		    		}
		    		
	    			// Thumbnails run left to right, one cell and one gap apart: x = 20, 190, 360
	    			// and so on for width 1000.
	    			nPosX += mnCellW + mnSpace;
				}
			}
			
			// Text rows start at the top-left with no images, beside the single thumbnail with
			// one, and below the thumbnail row with several (y = 190 for width 1000).
			if ( mnImageAddCnt == 0 ) {
		    	nPosX = mnSpace;
		    	nPosY = mnSpace;
			} else if ( mnImageAddCnt == 1 ) {
		    	nPosX = mnSpace + mnCellW + mnSpace;
		    	nPosY = mnSpace;
			} else {
				nPosX = mnSpace;
				nPosY = mnSpace + mnCellW + mnSpace;
			}
			for ( int i = 0 ; i < MAX_EDIT_CNT ; i ++ ) {
				fLayout = (FrameLayout)mfloPref.findViewById(idFloTextMainPad[i]);
				// Hidden rows also hide their font-option button, which sits in its own pad.
				if ( i >= mnTextEditCnt ) {
					fLayout.setVisibility(View.INVISIBLE);
					fLayout = (FrameLayout)mfloPref.findViewById(idFloFontOptPad[i]);
					fLayout.setVisibility(View.INVISIBLE);
				} else {
					fLayout.setVisibility(View.VISIBLE);

					fLayout.setPadding( nPosX, nPosY, 0, 0 );

					fLayout = (FrameLayout)mfloPref.findViewById(idFloTextMainBg[i]);
					floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
					floPrms.width = nEditW;
					floPrms.height= nEditH;
					fLayout.setLayoutParams(floPrms);

					fLayout = (FrameLayout)mfloPref.findViewById(idFloTextEditBg[i]);
					loPrms = new LinearLayout.LayoutParams(
	    					LinearLayout.LayoutParams.MATCH_PARENT,
	    					LinearLayout.LayoutParams.MATCH_PARENT );
	    			EditBgView	editBgView = new EditBgView( mContext, floPrms.width, floPrms.height );        
					fLayout.addView(editBgView, loPrms);
					marEditBgView.add(editBgView);
					
					fLayout = (FrameLayout)mfloPref.findViewById(idFloTextBtnPad[i]);
					fLayout.setPadding( nEditH/5, 0, 0, 0 );

					fLayout = (FrameLayout)mfloPref.findViewById(idFloTextBtnBg[i]);
					floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
					floPrms.width = nEditW - nEditH - nEditH*2/5;
					floPrms.height= nEditH;
					fLayout.setLayoutParams(floPrms);

					TextViewPlus tvp = (TextViewPlus)mfloPref.findViewById(idTxtTextHint[i]);
	    			tvp.setTextSize(nEditH*0.375f/mfDensity);
					martvpTitleHint[i] = tvp;
					tvp = (TextViewPlus)mfloPref.findViewById(idTxtText[i]);
	    			tvp.setTextSize(nEditH*0.375f/mfDensity);
					martvpTitle[i] = tvp;
					Button btn = (Button)mfloPref.findViewById(idBtnText[i]);
					if ( btn != null ) {
						btn.setId( 0x7fff0000 | mnGroupIndex << 8 | i << 4 | 2 );
					}

					fLayout = (FrameLayout)mfloPref.findViewById(idFloTextClearPad[i]);
					fLayout.setPadding( nEditW - nEditH + nEditH/5, nEditH/5, 0, 0 );

					fLayout = (FrameLayout)mfloPref.findViewById(idFloTextClearBg[i]);
					floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
					floPrms.width = nEditH*3/5;
					floPrms.height= nEditH*3/5;
					fLayout.setLayoutParams(floPrms);

					btn = (Button)mfloPref.findViewById(idBtnClear[i]);
					if ( btn != null ) {
						btn.setId( 0x7fff0000 | mnGroupIndex << 8 | i << 4 | 4 );
					}
					marbtnClear[i] = btn;
	    			updateTextEditUI(i);
	    			
					fLayout = (FrameLayout)mfloPref.findViewById(idFloFontOptPad[i]);
					// The font-option button sits at the right edge, one gap in, on the same y as
					// its row: x = 1000-65-20 = 915 for width 1000.
					fLayout.setPadding( mnWidth - nEditH - mnSpace, nPosY, 0, 0 );

					fLayout = (FrameLayout)mfloPref.findViewById(idFloFontOptBg[i]);
					floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
					floPrms.width = nEditH;
					floPrms.height= nEditH;
					fLayout.setLayoutParams(floPrms);

					btn = (Button)mfloPref.findViewById(idBtnFontOpt[i]);
					if ( btn != null ) {
						// Control kind 8 marks the font-option button, alongside 1 for image add,
						// 2 for text and 4 for clear.
						btn.setId( 0x7fff0000 | mnGroupIndex << 8 | i << 4 | 8 );
					}
					// The next row moves down by a gap plus a field height, 85 for width 1000.
					nPosY += mnSpace + nEditH;
				}
			}
		} catch (Exception e) {
			e.toString();
		}
		return mfloPref;
	}

    /**
     * Shows either the entry's text with its clear button, or the hint, never both. An idx at or
     * above the cap is ignored, and the view arrays must already exist from onCreateView.
     */
    public void updateTextEditUI( int idx ) {
    	if ( idx < MAX_EDIT_CNT ) {
	    	boolean	bEmptyEdit = false;
	    	// The hint defaults to a string resource; an entry's own non-empty hint replaces it
	    	// even when its text is set.
	    	String	editText = "", editHint = mContext.getString(R.string.type_contents);
			if ( mSubItemGroupData != null ) {
				if ( mSubItemGroupData.arSubItemTextData != null &&
						idx < mSubItemGroupData.arSubItemTextData.size() ) {
					SubItemTextData subItemTextData = mSubItemGroupData.arSubItemTextData.get(idx);
					if ( subItemTextData == null ||
							subItemTextData.strText == null ||
							subItemTextData.strText.length() <= 0 ) 
					{
						// An entry counts as empty when it is null or its text is null or zero
						// length; missing data or an index past the list is treated the same way.
						bEmptyEdit = true;
					} else {
						editText = subItemTextData.strText;
					}
					if ( subItemTextData != null &&
							subItemTextData.strHint != null &&
							subItemTextData.strHint.length() > 0 ) {
						editHint = subItemTextData.strHint;
					}
				} else {
					bEmptyEdit = true;
				}
			} else {
				bEmptyEdit = true;
			}
			if ( martvpTitle[idx] != null ) {
				martvpTitle[idx].setVisibility( bEmptyEdit ? 
						View.INVISIBLE : 
						View.VISIBLE );
				// Text is set even while hidden, to "" in the empty case, so stale text is
				// cleared.
				martvpTitle[idx].setText( editText );
			}
			if ( martvpTitleHint[idx] != null ) {
				martvpTitleHint[idx].setVisibility( bEmptyEdit ? 
						View.VISIBLE : 
						View.INVISIBLE );
				martvpTitleHint[idx].setText( editHint );
			}
			if ( marbtnClear[idx] != null ) {
				marbtnClear[idx].setVisibility( bEmptyEdit ? 
						View.INVISIBLE : 
						View.VISIBLE );
			}
    	}
    }
    
    /**
     * Writes an empty string into the shared SubItemTextData itself, so the caller's data changes
     * too, then redraws the row as empty. Missing data, an index past the list or a null entry
     * leave everything unchanged.
     */
    public void onClearButton( int idx ) {
    	if ( mSubItemGroupData != null ) {
			if ( mSubItemGroupData.arSubItemTextData != null &&
					idx < mSubItemGroupData.arSubItemTextData.size() ) {
				SubItemTextData subItemTextData = mSubItemGroupData.arSubItemTextData.get(idx);
				if ( subItemTextData != null ) {
					subItemTextData.strText = "";
					updateTextEditUI(idx);
				}
			}
		} 
    }
    
    public FrameLayout getPreferenceFrameLayout() {
		return mfloPref;
    }
    
	/**
	 * Recycles every cached thumbnail and background bitmap and drops all view references. After
	 * this the arrays are null until onCreateView allocates them again, so update methods must not
	 * run in between.
	 */
	public void unitnit() {

    	if ( marBmpThumb != null ) {
			for ( int i = 0 ; i < marBmpThumb.size() ; i ++ ) {
				Bitmap bmp = marBmpThumb.get(i);
				if ( bmp != null )
					bmp.recycle();
			}
			marBmpThumb.clear();
			marBmpThumb = null;
		}
		if ( marEditBgView != null ) {
			for ( int i = 0 ; i < marEditBgView.size() ; i ++ ) {
				EditBgView edv = marEditBgView.get(i);
				if ( edv != null )
					edv.releaseView();
			}
			marEditBgView.clear();
			marEditBgView = null;
		}
		martvpTitle = null;
		martvpTitleHint = null;
		marbtnClear = null;
	}
	
	/**
	 * Swaps in new data and redraws only thumbnail slot idx; text fields are not refreshed here.
	 * idx must be 0 to 4 to index the id tables.
	 */
	public void applyNewData( SubItemGroupData	subItemGroupData,
								int idx ) {
		mSubItemGroupData = subItemGroupData;
		refreshThumbnail(idx);
	}
	
    /**
     * Counts image entries in the current data, 0 when there is no data; refreshThumbnail uses 0
     * to show the placeholder.
     */
    public int getImageCount() {
    	int	nCnt = 0;
    	if ( mSubItemGroupData != null ) {
    		nCnt = mSubItemGroupData.arSubItemImageData.size();
    	}
    	return nCnt;
    }

	/**
	 * Draws a three-slice field background: left and right caps scaled to the view height with
	 * their proportions kept, and a middle piece stretched over the width between them.
	 */
	class EditBgView extends View
	{
		Bitmap	mBmpProgBgL;
		Bitmap	mBmpProgBgM;
		Bitmap	mBmpProgBgR;
		Rect	rcSrc;
		Rect	rcDst;
		
		int		mnProgLeftMgn;
		int		mnProgTopMgn;
		int		mnThumbRightMgn;
		int		mnBgLeftMgn;
		int		mnBgTopMgn;

		int 		mnInfoW;
			
		int _nProgPos = 0;
		int _nProgMin = 0;
		int _nProgMax = 0;
				
		int		mnWidth, mnHeight;
		
		public EditBgView(Context context, int width, int height) {
			super(context);
			
			mnWidth  = width;
			mnHeight = height;

			// The resource bitmaps are decoded once per view; if any decode fails, the scaled
			// pieces stay null and onDraw draws nothing.
			Bitmap	bmpProgBgL = BitmapFactory.decodeResource(getResources(), R.drawable.text_field_left);
			Bitmap	bmpProgBgM = BitmapFactory.decodeResource(getResources(), R.drawable.text_field_center);
			Bitmap	bmpProgBgR = BitmapFactory.decodeResource(getResources(), R.drawable.text_field_right);
			if ( bmpProgBgL != null && bmpProgBgM != null && bmpProgBgR != null ) {

				// Every piece is scaled by the left cap's height ratio; a cap 20 wide and 40 tall
				// becomes 32 wide at height 65 (ratio 1.625).
				float	fRatio = 1.0f;
				
				if ( bmpProgBgL.getHeight() > 0 ) {
					fRatio = (float)mnHeight/(float)bmpProgBgL.getHeight();					
				}

				mBmpProgBgL = Bitmap.createScaledBitmap(
						bmpProgBgL,
						(int)(bmpProgBgL.getWidth()*fRatio),
						mnHeight, 
						true );
				mBmpProgBgM = Bitmap.createScaledBitmap(
							bmpProgBgM,
							(int)(bmpProgBgM.getWidth()*fRatio),
							mnHeight, 
							true );
				mBmpProgBgR = Bitmap.createScaledBitmap(
							bmpProgBgR,
							(int)(bmpProgBgR.getWidth()*fRatio),
							mnHeight, 
							true );

				bmpProgBgL.recycle();
				bmpProgBgM.recycle();
				bmpProgBgR.recycle();
			}
			
			rcSrc = new Rect();
			rcDst = new Rect();
	    }

	    /**
	     * Recycles the three pieces; after this onDraw returns early because it checks them for
	     * null.
	     */
	    public void releaseView() {
	    	if ( mBmpProgBgL != null ) {
	    		mBmpProgBgL.recycle();
	    		mBmpProgBgL = null;
	    	}
	    	if ( mBmpProgBgM != null ) {
	    		mBmpProgBgM.recycle();
	    		mBmpProgBgM = null;
	    	}
	    	if ( mBmpProgBgR != null ) {
	    		mBmpProgBgR.recycle();
	    		mBmpProgBgR = null;
	    	}
	    }

	    @Override
	    public void onDraw(Canvas canvas)
		{
	    	try {
		    	if ( mBmpProgBgL == null || mBmpProgBgM == null || mBmpProgBgR == null )
		    		return;
	
		    	int		nPosX = 0;
		    	rcSrc.left 		= 0;
		    	rcSrc.right 	= mBmpProgBgL.getWidth();
		    	rcSrc.top 		= 0;
		    	rcSrc.bottom 	= mBmpProgBgL.getHeight();
		    	rcDst.left 		= nPosX;
		    	rcDst.right 	= rcDst.left + mBmpProgBgL.getWidth();
		    	rcDst.top 		= 0;
		    	rcDst.bottom 	= rcDst.top + mBmpProgBgL.getHeight();
	
		    	canvas.drawBitmap(mBmpProgBgL, rcSrc, rcDst, null);
		
		    	nPosX += rcDst.width();
		
		    	// The middle fills what the caps leave: for width 790 and caps 32 wide each,
		    	// 790-32-32 = 726.
		    	int		nMidWidth = mnWidth - mBmpProgBgL.getWidth() - mBmpProgBgR.getWidth();
				rcSrc.left 		= 0;
				rcSrc.right 	= mBmpProgBgM.getWidth();
				rcSrc.top 		= 0;
				rcSrc.bottom 	= mBmpProgBgM.getHeight();
				rcDst.left 		= nPosX;
				rcDst.right 	= rcDst.left + nMidWidth;
				rcDst.top 		= 0;
				rcDst.bottom 	= rcDst.top + mBmpProgBgM.getHeight();
				canvas.drawBitmap(mBmpProgBgM, rcSrc, rcDst, null);
				
				nPosX += rcDst.width();
		
				rcSrc.left 		= 0;
				rcSrc.right 	= mBmpProgBgR.getWidth();
				rcSrc.top 		= 0;
				rcSrc.bottom 	= mBmpProgBgR.getHeight();
				rcDst.left 		= nPosX;
				rcDst.right 	= rcDst.left + mBmpProgBgR.getWidth();
				rcDst.top 		= 0;
				rcDst.bottom 	= rcDst.top + mBmpProgBgR.getHeight();
				canvas.drawBitmap(mBmpProgBgR, rcSrc, rcDst, null);

	    	} catch( Exception e ) {
	    		e.printStackTrace();
	    	}
	    }
	}
	
	/**
	 * Places slot idx by padding its pad layout, sizes the inner frame to a square cell of
	 * mnCellW, then redraws that slot's image.
	 */
	protected void repositionThumbnail( int idx, int leftMgn, int topMgn ) {
	
		FrameLayout	fLayout = (FrameLayout)mfloPref.findViewById(idFloImageMainPad[idx]);
		if ( fLayout != null ) {
			fLayout.setPadding( leftMgn, topMgn, 0, 0 );
		}
		fLayout = (FrameLayout)mfloPref.findViewById(idFloImageMainBg[idx]);
		if ( fLayout != null ) {
			FrameLayout.LayoutParams floPrms;
			floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			floPrms.width = mnCellW;
			floPrms.height= mnCellW;
			fLayout.setLayoutParams(floPrms);
		}
		refreshThumbnail(idx);
	}
	
	/**
	 * With no images in the data, slot 0 shows the placeholder and stays clickable, while other
	 * slots turn white and their add buttons stop taking clicks. Otherwise the slot's image is
	 * loaded through updateThumbnail.
	 */
	protected void refreshThumbnail( int idx ) {
		
		if ( mfloPref != null ) {

			ImageView iv = (ImageView) mfloPref.findViewById( idIvImageAdd[idx] );
			if ( iv != null ) {

				boolean bClickable = true;
				if (getImageCount() == 0) {
					iv.setVisibility( ImageView.VISIBLE );
					
					if ( idx == 0 ) {
						iv.setImageResource(R.drawable.__230_image_bg);
						iv.setBackgroundColor(0);
					} else {
						iv.setBackgroundColor(0xFFFFFFFF);
						bClickable = false;
					}

				} else {

					updateThumbnail( iv, idx );
					
				}
				Button button = (Button) mfloPref.findViewById( idBtnImageAdd[idx] );
				if ( button != null ) {
					button.setClickable(bClickable);
				}
			}
			
		}
	}
	
	/**
	 * Builds the file path for image entry idx under msdCardPath; returns "" when there is no
	 * data, the index is past the list or the entry is null.
	 */
	protected String getImagePath( int idx ) {

		String	imagePath = "";
		
		if ( mSubItemGroupData != null &&
				idx < mSubItemGroupData.arSubItemImageData.size() ) {
			
			SubItemImageData subItemImageData = mSubItemGroupData.arSubItemImageData.get(idx);
			if (subItemImageData == null)
				imagePath = "";
			else {
				imagePath = msdCardPath;
				String imgFileName = subItemImageData.strSrcUrl;
				
				// Default images come from a shared folder. Others come from the template's Temp
				// folder, falling back to its SaveTemplate folder when the Temp file does not
				// exist; the fallback path is not checked.
				if (subItemImageData.nIsDefault == 1) {
				    imagePath = imagePath + "/YouFrameDevice/DefaultResource/Image/ETC/" + imgFileName;
				}
				else {
				    imagePath = imagePath + "/YouFrameDevice/Temp/" + mTemplateID + "/resource/" + imgFileName;

				    if (YouFrameUtils.FileExists(imagePath) == false) {
					imagePath = msdCardPath + "/YouFrameDevice/SaveTemplate/" + mTemplateID + "/resource/" + imgFileName;                        
				    }
				}    		            
			}			
		}
		
		return imagePath;
	}
	
	/**
	 * Loads, scales and caches the image for slot idx, or falls back to the entry's background
	 * colour; the earlier cached bitmap for the slot is recycled first.
	 */
	protected void updateThumbnail( ImageView iv, int idx ) {
		
		String					imgPath = getImagePath( idx );
    	
		if ( marBmpThumb != null &&
				idx < marBmpThumb.size() ) {
			Bitmap bmp = marBmpThumb.get(idx);
			if ( bmp != null ) {
				bmp.recycle();
			}
		}
		Bitmap	bm = null, bmp = null;
		boolean	bmFlag = false, bmpFlag = false;
		
        if ( imgPath.length() > 0 &&
        		YouFrameUtils.FileExists(imgPath) ) {

    		// Decoding targets half a cell per side through the sample size, and the result is
    		// then scaled to the full cell.
    		int	unit = mnCellW/2;
		
    		try {
	        	int sampleSize = YouFrameUtils.getThumbnailSampleSize(imgPath, unit, unit);	        	
				bm = YouFrameUtils.loadSafeBitmap(imgPath, sampleSize);
				
				bmFlag = true;
			} catch (OutOfMemoryError e) {
				if ( bmFlag )
					bm.recycle();
				bm = null;
	        	System.gc();
			}
        	if ( bm != null ) {
        		float	w = bm.getWidth(), h = bm.getHeight();
        		if ( w != 0.0f && h != 0.0f ) {
        			// The longer side becomes mnCellW and the aspect is kept: a 400x300 image with
        			// a 150 cell becomes 150x112.5, cast to 150x112.
        			if ( w >= h ) {
        				h = mnCellW * h/w;
        				w = mnCellW;
        			} else if ( w < h ) {
        				w = mnCellW * w/h;
        				h = mnCellW;
        			}
        			// Clamped to at least 1 because createScaledBitmap rejects a zero width or
        			// height, which a very thin image would otherwise give.
        			if ( w < 1.0f ) w = 1.0f;
        			if ( h < 1.0f ) h = 1.0f;
        			
	        		try {
	    				bmp = Bitmap.createScaledBitmap(bm, (int)w, (int)h, true);
    					bmpFlag = true;
	    			} catch (OutOfMemoryError e) {
	    				if ( bmpFlag )
	    					bmp.recycle();
	    				bmp = null;
			        	System.gc();
	    			}
        			// createScaledBitmap can return the source itself when no scaling is needed,
        			// so the source is only recycled when it differs.
        			if ( bm != null && bmp != bm ) {
        				bm.recycle();
        			}
        		}
        	}
        }
		if ( marBmpThumb != null &&
				idx < marBmpThumb.size() ) {
			// Stored even when null, which replaces the reference to the bitmap recycled above.
			marBmpThumb.set( idx, bmp );
		}

		String	strBGColor = null;
		// A colour is used only when no bitmap was made.
		if ( bmp == null ) {
			if ( mSubItemGroupData != null &&
					idx < mSubItemGroupData.arSubItemImageData.size() ) {
				SubItemImageData subItemImageData = mSubItemGroupData.arSubItemImageData.get(idx);
				if ( subItemImageData != null ) {
					 strBGColor = subItemImageData.strBGColor;
				}
			}
		}
		if ( strBGColor != null ) {
			iv.setVisibility( ImageView.VISIBLE );
			iv.setImageDrawable(null);
			try {
				iv.setBackgroundColor( Color.parseColor( strBGColor ) );
			} catch (RuntimeException e) {
				iv.setBackgroundColor(0xFFFFFFFF);
			}
		} else {
			iv.setVisibility( bmp == null ? ImageView.INVISIBLE : ImageView.VISIBLE );
			if ( bmp != null ) {
				iv.setImageBitmap( bmp );
				iv.setBackgroundColor(0);
			}
			iv.setBackgroundColor(0xFFFFFFFF);
		}

	}

}
