/*
 * Builds the settings row for one group of image and text items: square thumbnail cells plus
 * text-entry rows, all sized from the width passed in. onCreateView first releases earlier bitmaps
 * through unitnit, then either inflates a fixed layout with one image and two text rows or, when
 * notAddible or notTextParentRect is set, lays out up to five images and ten text rows in
 * CreateDynamicView. Every button gets a view id that packs the group index, the item index and a
 * button-type flag. updateTextEditUI, onClearButton and the thumbnail methods read and write the
 * shared SubItemGroupData, and they rely on the arrays that onCreateView creates.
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
 * A Preference whose row view is built in code from a width in pixels and a density factor, rather
 * than from default Preference layout handling.
 */
public class ImageExAddPreference extends Preference
{
	/**
	 * Draws a text-field background as three slices: a left cap, a middle piece stretched to fill
	 * the width, and a right cap. The slices are scaled once, to the view height, in the
	 * constructor.
	 */
	class EditBgView extends View
	{
		/**
		 * The three slice bitmaps are already scaled to mnHeight. They stay null if any source
		 * image fails to decode, and onDraw then draws nothing.
		 */
		Bitmap	mBmpProgBgL;
		Bitmap	mBmpProgBgM;
		Bitmap	mBmpProgBgR;
		
		Rect	rcSrc;
		Rect	rcDst;
		
		int		mnProgLeftMgn;
		int		mnProgTopMgn;
		int		mnBgLeftMgn;
		int		mnBgTopMgn;
		int		mnInfoW;
		
		int		mnThumbRightMgn;
		
		int		_nProgPos = 0;
		int		_nProgMin = 0;
		int		_nProgMax = 0;
		
		/**
		 * Target size of the whole background. The middle slice stretches so that left, middle and
		 * right together span mnWidth.
		 */
		int		mnWidth;
		int		mnHeight;
		
		public EditBgView(Context context, int width, int height)
		{
			super(context);
			
			mnWidth = width;
			mnHeight = height;
			
			Bitmap bmpProgBgL = BitmapFactory.decodeResource(getResources(), R.drawable.text_field_left);
			Bitmap bmpProgBgM = BitmapFactory.decodeResource(getResources(), R.drawable.text_field_center);
			Bitmap bmpProgBgR = BitmapFactory.decodeResource(getResources(), R.drawable.text_field_right);
			
			if (bmpProgBgL != null && bmpProgBgM != null && bmpProgBgR != null)
			{
				// One ratio, taken from the left cap, scales all three slices. This keeps their
				// widths in proportion. For example, a 20x30 left cap and a height of 60 give a
				// ratio of 2.0, so the cap becomes 40x60.
				float fRatio = 1.0f;
				if (bmpProgBgL.getHeight() > 0)
				{
					fRatio = (float) mnHeight / bmpProgBgL.getHeight();
				}
				mBmpProgBgL = Bitmap.createScaledBitmap(bmpProgBgL, (int) (bmpProgBgL.getWidth() * fRatio), mnHeight, true);
				mBmpProgBgM = Bitmap.createScaledBitmap(bmpProgBgM, (int) (bmpProgBgM.getWidth() * fRatio), mnHeight, true);
				mBmpProgBgR = Bitmap.createScaledBitmap(bmpProgBgR, (int) (bmpProgBgR.getWidth() * fRatio), mnHeight, true);

				// The unscaled decodes are only needed to produce the scaled copies, so they are
				// recycled here. The scaled copies are kept until releaseView.
				bmpProgBgL.recycle();
				bmpProgBgM.recycle();
				bmpProgBgR.recycle();
			}
			
			rcSrc = new Rect();
			rcDst = new Rect();
		}
		
		/**
		 * Frees the scaled slice bitmaps and nulls them. A view released this way draws nothing,
		 * because onDraw checks for null first.
		 */
		public void releaseView()
		{
			if (mBmpProgBgL != null)
			{
				mBmpProgBgL.recycle();
				mBmpProgBgL = null;
			}
			if (mBmpProgBgM != null)
			{
				mBmpProgBgM.recycle();
				mBmpProgBgM = null;
			}
			if (mBmpProgBgR != null)
			{
				mBmpProgBgR.recycle();
				mBmpProgBgR = null;
			}
		}
		
		@Override
		public void onDraw(Canvas canvas)
		{
			try
			{
				if (mBmpProgBgL != null && mBmpProgBgM != null && mBmpProgBgR != null)
				{
					int nPosX = 0;
					rcSrc.left = 0;
					rcSrc.right = mBmpProgBgL.getWidth();
					rcSrc.top = 0;
					rcSrc.bottom = mBmpProgBgL.getHeight();
					rcDst.left = nPosX;
					rcDst.right = rcDst.left + mBmpProgBgL.getWidth();
					rcDst.top = 0;
					rcDst.bottom = rcDst.top + mBmpProgBgL.getHeight();
					canvas.drawBitmap(mBmpProgBgL, rcSrc, rcDst, null);

					nPosX += rcDst.width();

					// Whatever the caps leave over goes to the middle slice. With mnWidth 300 and
					// two 40-pixel caps, the middle spans 220 pixels. The right cap then starts at
					// 40 + 220 = 260.
					int nMidWidth = mnWidth - mBmpProgBgL.getWidth() - mBmpProgBgR.getWidth();
					rcSrc.left = 0;
					rcSrc.right = mBmpProgBgM.getWidth();
					rcSrc.top = 0;
					rcSrc.bottom = mBmpProgBgM.getHeight();
					rcDst.left = nPosX;
					rcDst.right = rcDst.left + nMidWidth;
					rcDst.top = 0;
					rcDst.bottom = rcDst.top + mBmpProgBgM.getHeight();
					canvas.drawBitmap(mBmpProgBgM, rcSrc, rcDst, null);
					
					// nPosX advances by the drawn destination width, not the source width, so the
					// right cap lands right after the stretched middle.
					nPosX += rcDst.width();

					rcSrc.left = 0;
					rcSrc.right = mBmpProgBgR.getWidth();
					rcSrc.top = 0;
					rcSrc.bottom = mBmpProgBgR.getHeight();
					rcDst.left = nPosX;
					rcDst.right = rcDst.left + mBmpProgBgR.getWidth();
					rcDst.top = 0;
					rcDst.bottom = rcDst.top + mBmpProgBgR.getHeight();
					canvas.drawBitmap(mBmpProgBgR, rcSrc, rcDst, null);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Capacities of the layouts. Every image-slot id array has 5 entries and every text-slot id
	 * array has 10. The per-slot arrays created in onCreateView are sized by these counts.
	 */
	private final int	MAX_IMAGE_CNT	= 5;
	private final int	MAX_EDIT_CNT	= 10;
	/**
	 * The id tables are indexed by slot number. Entry i of each table belongs to the same image
	 * cell or text row, so all tables of one kind must keep the same order and length.
	 */
	private static final int idFloImageMainPad[] =
			{ R.id.flo_add1_pad, R.id.flo_add2_pad, R.id.flo_add3_pad, R.id.flo_add4_pad, R.id.flo_add5_pad, };
	private static final int idFloImageMainBg[] =
			{ R.id.flo_add1_bg, R.id.flo_add2_bg, R.id.flo_add3_bg, R.id.flo_add4_bg, R.id.flo_add5_bg, };
	private static final int idIvImageAdd[] =
			{ R.id.img_add1, R.id.img_add2, R.id.img_add3, R.id.img_add4, R.id.img_add5, };
	private static final int idBtnImageAdd[] =
			{ R.id.btn_add1, R.id.btn_add2, R.id.btn_add3, R.id.btn_add4, R.id.btn_add5, };

	private static final int idFloTextMainPad[] =
			{ R.id.flo_text1_pad, R.id.flo_text2_pad, R.id.flo_text3_pad, R.id.flo_text4_pad, R.id.flo_text5_pad,
			  R.id.flo_text6_pad, R.id.flo_text7_pad, R.id.flo_text8_pad, R.id.flo_text9_pad, R.id.flo_text10_pad, };
	private static final int idFloTextMainBg[] =
			{ R.id.flo_text1_bg, R.id.flo_text2_bg, R.id.flo_text3_bg, R.id.flo_text4_bg, R.id.flo_text5_bg, 
			  R.id.flo_text6_bg, R.id.flo_text7_bg, R.id.flo_text8_bg, R.id.flo_text9_bg, R.id.flo_text10_bg, };
	private static final int idFloTextEditBg[] =
			{ R.id.flo_text1_edit_bg, R.id.flo_text2_edit_bg, R.id.flo_text3_edit_bg, R.id.flo_text4_edit_bg, R.id.flo_text5_edit_bg, 
			  R.id.flo_text6_edit_bg, R.id.flo_text7_edit_bg, R.id.flo_text8_edit_bg, R.id.flo_text9_edit_bg, R.id.flo_text10_edit_bg, };
	private static final int idFloTextBtnPad[] =
			{ R.id.flo_btn_text1_txt_pad, R.id.flo_btn_text2_txt_pad, R.id.flo_btn_text3_txt_pad, R.id.flo_btn_text4_txt_pad, R.id.flo_btn_text5_txt_pad, 
			  R.id.flo_btn_text6_txt_pad, R.id.flo_btn_text7_txt_pad, R.id.flo_btn_text8_txt_pad, R.id.flo_btn_text9_txt_pad, R.id.flo_btn_text10_txt_pad, };
	private static final int idFloTextBtnBg[] =
			{ R.id.flo_btn_text1_txt_bg, R.id.flo_btn_text2_txt_bg, R.id.flo_btn_text3_txt_bg, R.id.flo_btn_text4_txt_bg, R.id.flo_btn_text5_txt_bg, 
			  R.id.flo_btn_text6_txt_bg, R.id.flo_btn_text7_txt_bg, R.id.flo_btn_text8_txt_bg, R.id.flo_btn_text9_txt_bg, R.id.flo_btn_text10_txt_bg, };
	private static final int idTxtTextHint[] =
			{ R.id.txt_text1_hint, R.id.txt_text2_hint, R.id.txt_text3_hint, R.id.txt_text4_hint, R.id.txt_text5_hint, 
			  R.id.txt_text6_hint, R.id.txt_text7_hint, R.id.txt_text8_hint, R.id.txt_text9_hint, R.id.txt_text10_hint, };
	private static final int idTxtText[] =
			{ R.id.txt_text1, R.id.txt_text2, R.id.txt_text3, R.id.txt_text4, R.id.txt_text5, 
			  R.id.txt_text6, R.id.txt_text7, R.id.txt_text8, R.id.txt_text9, R.id.txt_text10, };
	private static final int idBtnText[] =
			{ R.id.btn_text1_txt, R.id.btn_text2_txt, R.id.btn_text3_txt, R.id.btn_text4_txt, R.id.btn_text5_txt, 
			  R.id.btn_text6_txt, R.id.btn_text7_txt, R.id.btn_text8_txt, R.id.btn_text9_txt, R.id.btn_text10_txt, };
	private static final int idFloTextClearPad[] =
			{ R.id.flo_btn_text1_clear_pad, R.id.flo_btn_text2_clear_pad, R.id.flo_btn_text3_clear_pad, R.id.flo_btn_text4_clear_pad, R.id.flo_btn_text5_clear_pad, 
			  R.id.flo_btn_text6_clear_pad, R.id.flo_btn_text7_clear_pad, R.id.flo_btn_text8_clear_pad, R.id.flo_btn_text9_clear_pad, R.id.flo_btn_text10_clear_pad, };
	private static final int idFloTextClearBg[] =
			{ R.id.flo_btn_text1_clear_bg, R.id.flo_btn_text2_clear_bg, R.id.flo_btn_text3_clear_bg, R.id.flo_btn_text4_clear_bg, R.id.flo_btn_text5_clear_bg, 
			  R.id.flo_btn_text6_clear_bg, R.id.flo_btn_text7_clear_bg, R.id.flo_btn_text8_clear_bg, R.id.flo_btn_text9_clear_bg, R.id.flo_btn_text10_clear_bg, };
	private static final int idBtnClear[] =
			{ R.id.btn_text1_clear, R.id.btn_text2_clear, R.id.btn_text3_clear, R.id.btn_text4_clear, R.id.btn_text5_clear, 
			  R.id.btn_text6_clear, R.id.btn_text7_clear, R.id.btn_text8_clear, R.id.btn_text9_clear, R.id.btn_text10_clear, };
	private static final int idFloFontOptPad[] =
			{ R.id.flo_btn_text1_font_opt_pad, R.id.flo_btn_text2_font_opt_pad, R.id.flo_btn_text3_font_opt_pad, R.id.flo_btn_text4_font_opt_pad, R.id.flo_btn_text5_font_opt_pad, 
			  R.id.flo_btn_text6_font_opt_pad, R.id.flo_btn_text7_font_opt_pad, R.id.flo_btn_text8_font_opt_pad, R.id.flo_btn_text9_font_opt_pad, R.id.flo_btn_text10_font_opt_pad, };
	private static final int idFloFontOptBg[] =
			{ R.id.flo_btn_text1_font_opt_bg, R.id.flo_btn_text2_font_opt_bg, R.id.flo_btn_text3_font_opt_bg, R.id.flo_btn_text4_font_opt_bg, R.id.flo_btn_text5_font_opt_bg, 
			  R.id.flo_btn_text6_font_opt_bg, R.id.flo_btn_text7_font_opt_bg, R.id.flo_btn_text8_font_opt_bg, R.id.flo_btn_text9_font_opt_bg, R.id.flo_btn_text10_font_opt_bg, };
	private static final int idBtnFontOpt[] =
			{ R.id.btn_text1_font_opt, R.id.btn_text2_font_opt, R.id.btn_text3_font_opt, R.id.btn_text4_font_opt, R.id.btn_text5_font_opt, 
			  R.id.btn_text6_font_opt, R.id.btn_text7_font_opt, R.id.btn_text8_font_opt, R.id.btn_text9_font_opt, R.id.btn_text10_font_opt, };
	
	/**
	 * Root of the inflated row. Every findViewById lookup in this class goes through it, so the
	 * thumbnail methods do nothing useful before onCreateView has set it.
	 */
	private FrameLayout			mfloPref;

	/**
	 * Per-row text views, hint views and clear buttons, indexed by text slot. They are created in
	 * onCreateView and nulled by unitnit, so updateTextEditUI only works between those two calls.
	 */
	private TextViewPlus[]		martvpTitle;
	private TextViewPlus[]		martvpTitleHint;
	/**
	 * Cached thumbnail bitmaps, one slot per image cell and null where nothing is loaded.
	 * updateThumbnail recycles the old entry before it stores a new one.
	 */
	private ArrayList<Bitmap>	marBmpThumb;
	private ArrayList<EditBgView>	marEditBgView;
	private Button[]			marbtnClear;

	/**
	 * Side of one square thumbnail cell, and the gap unit used for margins. Both are derived from
	 * mnWidth when the view is built.
	 */
	private int					mnCellW;
	private int					mnSpace;
	
	private Context				mContext;
	private int					mnWidth;
	private float				mfDensity = 1.0f;
	private SubItemGroupData	mSubItemGroupData;
	private String				mTemplateID;
	private int					mnGroupIndex;
	private String				msdCardPath;
	/**
	 * Setting either flag sends onCreateView to the dynamic layout, which honours mnImageAddCnt
	 * and mnTextEditCnt. The fixed layout ignores both counts.
	 */
	private	boolean				mbNotAddible = false;
	private boolean				mbNotTextParentRect = false;
	private int					mnImageAddCnt = 1;
	private int					mnTextEditCnt = 2;
	
	/**
	 * Only stores its arguments. No views or bitmaps exist until the framework calls onCreateView.
	 */
	public ImageExAddPreference(Context context, String sdCardPath, int width, float density, SubItemGroupData subItemGroupData, String tmpltId, int idx, boolean notAddible, boolean notTextParentRect, int imageAddCnt, int textEditCnt)
	{
		super(context);
		mContext = context;
		mnWidth = width;
		mfDensity = density;
		mSubItemGroupData = subItemGroupData;
		mTemplateID = tmpltId;
		mnGroupIndex = idx;
		msdCardPath = sdCardPath;
		mbNotAddible = notAddible;
		mbNotTextParentRect = notTextParentRect;
		mnImageAddCnt = imageAddCnt;
		mnTextEditCnt = textEditCnt;
	}

	
	/**
	 * Replaces the data reference only. Visible rows keep their old content until updateTextEditUI
	 * or refreshThumbnail is called for them.
	 */
	public void setSubItemGroupData(SubItemGroupData subItemGroupData)
	{
		mSubItemGroupData = subItemGroupData;
	}

	@Override
	protected View onCreateView(ViewGroup parent)
	{
		// Recycles bitmaps from any earlier view before new ones are made, so a view built again
		// does not hold two sets.
		unitnit();
		
		marBmpThumb = new ArrayList<Bitmap>();
		// The cache is filled with null placeholders so that updateThumbnail can call set(idx) for
		// any of the five cells without growing the list.
		for (int i = 0; i < MAX_IMAGE_CNT; i++)
		{
			marBmpThumb.add(null);
		}
		
		marEditBgView = new ArrayList<EditBgView>();
		martvpTitle = new TextViewPlus[MAX_EDIT_CNT];
		martvpTitleHint = new TextViewPlus[MAX_EDIT_CNT];
		marbtnClear = new Button[MAX_EDIT_CNT];
		
		if (mbNotAddible || mbNotTextParentRect)
		{
			return CreateDynamicView(parent);
		}
		
		int nLayout = R.layout.pref_add_image_ex;
		try
		{
			LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mfloPref = (FrameLayout) mInflater.inflate(nLayout, parent, false);
			
			// The cells take three quarters of the width, split across five slots, and the rest
			// becomes spacing. With a width of 1000: 1000 / 5 * 0.75 + 0.5 = 150.5, giving a cell
			// of 150. Then (1000 - 750) / 6 = 41, and half of that is 20 for mnSpace.
			mnCellW = (int) (mnWidth / (float) MAX_IMAGE_CNT * 0.75f + 0.5f);
			mnSpace = (int) ((float) (mnWidth - (mnCellW * MAX_IMAGE_CNT)) / (MAX_IMAGE_CNT + 1)) / 2;
			
			// 첫번째 이미지 추가하기
			FrameLayout fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_add_image);
			FrameLayout.LayoutParams floPrms = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
			floPrms.width = mnWidth;
			floPrms.height = mnCellW + mnSpace * 2;
			fLayout.setLayoutParams(floPrms);

			// Only image cell 0 is laid out in the fixed layout.
			repositionThumbnail(0, mnSpace, mnSpace);
			
			Button button = (Button) mfloPref.findViewById(idBtnImageAdd[0]);
			if (button != null)
			{
				// view id encodes group index, item index and button type
				int nId = 0x7fff0000;
				// The id is 0x7fff0000 OR group << 8 OR item << 4 OR a type flag. The flags are 1
				// for image add, 2 for text, 4 for clear and 8 for font. For group 3, item 1 and
				// type 2, this gives 0x7fff0312. The fields stay separate only while the item is
				// below 16 and the group is below 256.
				nId = nId | (mnGroupIndex << 8) | (0 << 4) |(1);
				button.setId(nId);
			}

			// The text fields fill what is right of the thumbnail, and two of them stack in one
			// cell height. With a width of 1000, a cell of 150 and a space of 20, the width is
			// 1000 - 150 - 60 = 790 and the height is (150 - 20) / 2 = 65.
			int nEditW = mnWidth - (mnCellW) - (mnSpace * 3);
			int nEditH = (mnCellW - mnSpace) / 2;
			
			// 첫번째 title 추가하기
			fLayout = (FrameLayout) mfloPref.findViewById(R.id.flo_title_pad);
			// The title row starts one space plus one cell plus one space from the left, next to
			// the thumbnail, and one space down.
			fLayout.setPadding(mnSpace + (mnCellW) + (mnSpace), mnSpace, 0, 0);
			fLayout = (FrameLayout) mfloPref.findViewById(R.id.flo_title_bg);
			floPrms = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
			floPrms.width = nEditW;
			floPrms.height = nEditH;
			fLayout.setLayoutParams(floPrms);
			
			// title edit bg
			fLayout = (FrameLayout) mfloPref.findViewById(R.id.flo_title_edit_bg);
			LinearLayout.LayoutParams loPrm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// The background view is sized from the layout params just set, so it gets the edit
			// field's pixel size, not whatever the parent measures.
			EditBgView editBgView = new EditBgView(mContext, floPrms.width, floPrms.height);
			fLayout.addView(editBgView, loPrm);
			marEditBgView.add(editBgView);

			fLayout = (FrameLayout) mfloPref.findViewById(R.id.flo_btn_title_txt_pad);
			fLayout.setPadding(nEditH / 5, 0, 0, 0);
			fLayout = (FrameLayout) mfloPref.findViewById(R.id.flo_btn_title_txt_bg);
			floPrms = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
			// The text button leaves room for a square of nEditH at the right, for the clear
			// button, and for two fifths of nEditH as inner margin. For nEditH = 65, this is 790 -
			// 65 - 26 = 699.
			floPrms.width = nEditW - nEditH - (nEditH * 2 / 5);
			floPrms.height = nEditH;
			fLayout.setLayoutParams(floPrms);

			TextViewPlus tvp = (TextViewPlus)mfloPref.findViewById(R.id.txt_title_hint);
			// Font size is three eighths of the field height, divided by density. For example, 65
			// * 3 / 8 / 2.0 = 12.19 at a density of 2.
			tvp.setTextSize((float)nEditH * (3.0f / 8.0f) / mfDensity);
			martvpTitleHint[0] = tvp;
			tvp = (TextViewPlus)mfloPref.findViewById(R.id.txt_title);
			tvp.setTextSize((float)nEditH * (3.0f / 8.0f) / mfDensity);
			martvpTitle[0] = tvp;

			button = (Button) mfloPref.findViewById(R.id.btn_title_txt);
			if (button != null)
			{
				int nId = 0x7fff0000;
				nId = nId | (mnGroupIndex << 8) | (0 << 4) | (2);
				button.setId(nId);
			}

			fLayout = (FrameLayout) mfloPref.findViewById(R.id.flo_btn_title_clear_pad);
			// The clear button sits inside the right-hand nEditH square, inset by a fifth of
			// nEditH. Its side is three fifths of nEditH. For nEditH = 65, that is an offset of
			// 738, a top of 13 and a side of 39.
			fLayout.setPadding(nEditW - nEditH + (nEditH / 5), (nEditH / 5), 0, 0);
			fLayout = (FrameLayout) mfloPref.findViewById(R.id.flo_btn_title_clear_bg);
			floPrms = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
			floPrms.width = (nEditH * 3 / 5);
			floPrms.height = (nEditH * 3 / 5);
			fLayout.setLayoutParams(floPrms);

			button = (Button) mfloPref.findViewById(R.id.btn_title_clear);
			if (button != null)
			{
				int nId = 0x7fff0000;
				nId = nId | (mnGroupIndex << 8) | (0 << 4) | (4);
				button.setId(nId);
			}

			// The clear button is stored before updateTextEditUI runs, because that call sets the
			// button's visibility from whether the text is empty.
			marbtnClear[0] = button;
			
			updateTextEditUI(0);
			
			// 두번째 subtitle 추가하기
			fLayout = (FrameLayout) mfloPref.findViewById(R.id.flo_subtitle_pad);
			// The subtitle sits one field height plus one space below the title. Both rows
			// together fit inside one thumbnail cell height.
			fLayout.setPadding(mnSpace + (mnCellW) + (mnSpace), mnSpace + ((mnCellW - mnSpace)/2) + mnSpace, 0, 0);
			fLayout = (FrameLayout) mfloPref.findViewById(R.id.flo_subtitle_bg);
			floPrms = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
			floPrms.width = nEditW;
			floPrms.height = nEditH;
			fLayout.setLayoutParams(floPrms);
			
			// subtitle edit bg
			fLayout = (FrameLayout) mfloPref.findViewById(R.id.flo_subtitle_edit_bg);
			loPrm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			editBgView = new EditBgView(mContext, floPrms.width, floPrms.height);
			fLayout.addView(editBgView, loPrm);
			marEditBgView.add(editBgView);

			fLayout = (FrameLayout) mfloPref.findViewById(R.id.flo_btn_subtitle_txt_pad);
			fLayout.setPadding(nEditH / 5, 0, 0, 0);
			fLayout = (FrameLayout) mfloPref.findViewById(R.id.flo_btn_subtitle_txt_bg);
			floPrms = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
			floPrms.width = nEditW - nEditH - (nEditH * 2 / 5);
			floPrms.height = nEditH;
			fLayout.setLayoutParams(floPrms);

			tvp = (TextViewPlus)mfloPref.findViewById(R.id.txt_subtitle_hint);
			tvp.setTextSize((float)nEditH * (3.0f / 8.0f) / mfDensity);
			martvpTitleHint[1] = tvp;
			tvp = (TextViewPlus)mfloPref.findViewById(R.id.txt_subtitle);
			tvp.setTextSize((float)nEditH * (3.0f / 8.0f) / mfDensity);
			martvpTitle[1] = tvp;

			button = (Button) mfloPref.findViewById(R.id.btn_subtitle_txt);
			if (button != null)
			{
				int nId = 0x7fff0000;
				nId = nId | (mnGroupIndex << 8) | (1 << 4) | (2);
				button.setId(nId);
			}

			fLayout = (FrameLayout) mfloPref.findViewById(R.id.flo_btn_subtitle_clear_pad);
			fLayout.setPadding(nEditW - nEditH + (nEditH / 5), (nEditH / 5), 0, 0);
			fLayout = (FrameLayout) mfloPref.findViewById(R.id.flo_btn_subtitle_clear_bg);
			floPrms = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
			floPrms.width = (nEditH * 3 / 5);
			floPrms.height = (nEditH * 3 / 5);
			fLayout.setLayoutParams(floPrms);

			button = (Button) mfloPref.findViewById(R.id.btn_subtitle_clear);
			if (button != null)
			{
				int nId = 0x7fff0000;
				nId = nId | (mnGroupIndex << 8) | (1 << 4) | (4);
				button.setId(nId);
			}

			marbtnClear[1] = button;

			updateTextEditUI(1);
		}
		catch (Exception e)
		{
			// Any failure while looking up or sizing views is swallowed. The partly set-up
			// mfloPref is still returned.
			e.toString();
		}

		return mfloPref;
	}

	@Override
	public void onBindView(View view)
	{
		super.onBindView(view);
	}
	
	/**
	 * Lays out up to five image cells in a row, then up to ten text rows, each with a font button
	 * in a right-hand column. How many are shown comes from mnImageAddCnt and mnTextEditCnt. Slots
	 * past those counts stay in the layout but are made invisible.
	 */
	private View CreateDynamicView(ViewGroup parent)
	{
		try
		{
			int nLayout = R.layout.pref_add_image_ex_txt_10;
			LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mfloPref = (FrameLayout) mInflater.inflate(nLayout, parent, false);
			
			mnCellW = (int) (mnWidth / (float) MAX_IMAGE_CNT * 0.75f + 0.5f);
			mnSpace = (int) ((float) (mnWidth - (mnCellW * MAX_IMAGE_CNT)) / (MAX_IMAGE_CNT + 1)) / 2;
			int nEditH = (mnCellW - mnSpace) / 2;
			
			// 최소 2개 보장
			int nCount = 2;
			// 이미지가 2개 이상이면 2개 + 편집기 수, 아니면 편집기 수
			if (mnImageAddCnt > 1)
			{
				// The height is counted in text rows. With two or more images, two extra rows make
				// room for the thumbnail row, so 3 images and 4 texts give 6 rows. With zero or
				// one image, it takes the larger of 2 and the text count.
				nCount = 2 + mnTextEditCnt;
			}
			else
			{
				if (mnTextEditCnt > 2)
				{
					nCount = mnTextEditCnt;
				}
			}
			
			FrameLayout fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_add_image);
			FrameLayout.LayoutParams floPrms = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
			// The block height is one top space plus one space and one field height per row. With
			// a space of 20, nEditH of 65 and 6 rows, this is 20 + 85 * 6 = 530.
			floPrms.height = mnSpace + (mnSpace + nEditH) * nCount;
			fLayout.setLayoutParams(floPrms);
			
			// With exactly one image, the fields sit between the thumbnail and the font column:
			// 1000 - 190 - 105 = 705. Any other image count frees the left side: 1000 - 20 - 105 =
			// 875.
			int nEditW = mnWidth - (mnSpace + mnCellW + mnSpace) - (mnSpace + nEditH + mnSpace);
			if (mnImageAddCnt != 1)
			{
				nEditW = mnWidth - mnSpace - (mnSpace + nEditH + mnSpace);
			}
			
			int nPosX = mnSpace;
			int nPosY = mnSpace;
			
			// 이미지 추가하기
			for (int i = 0; i < 5; i++)
			{
				FrameLayout fLayout1 = (FrameLayout)mfloPref.findViewById(idFloImageMainPad[i]);
				// Image cells that are shown are placed left to right, one cell plus one space
				// apart. With a cell of 150 and a space of 20, their x positions are 20, 190, 360,
				// 530 and 700.
				if (i >= mnImageAddCnt)
				{
					fLayout1.setVisibility(View.INVISIBLE);
				}
				else
				{
					fLayout1.setVisibility(View.VISIBLE);
					repositionThumbnail(i, nPosX, nPosY);
					
					Button button = (Button) mfloPref.findViewById(idBtnImageAdd[i]);
					if (button != null)
					{
						int nId = 0x7fff0000;
						nId = nId | (mnGroupIndex << 8) | (i << 4) | (1);
						button.setId(nId);
					}
					
					nPosX += mnCellW + mnSpace;
				}
			}
			
			// Sets where the first text row starts. With no image it starts in the top-left
			// corner. With one image it starts right of the thumbnail. With several images it
			// starts below the thumbnail row.
			if (mnImageAddCnt == 0)
			{
				nPosX = mnSpace;
				nPosY = mnSpace;
			}
			else if (mnImageAddCnt == 1)
			{
				nPosX = mnSpace + mnCellW + mnSpace;
				nPosY = mnSpace;
			}
			else
			{
				nPosX = mnSpace;
				nPosY = mnSpace + mnCellW + mnSpace;
			}
			
			for (int i = 0; i < 10; i++)
			{
				FrameLayout fLayout1 = (FrameLayout)mfloPref.findViewById(idFloTextMainPad[i]);
				// Hidden rows also hide their font button, but get no background view, no id and
				// no entries in the per-slot arrays. Those array entries stay null, and
				// updateTextEditUI skips null entries.
				if (i >= mnTextEditCnt)
				{
					fLayout1.setVisibility(View.INVISIBLE);

					fLayout1 = (FrameLayout)mfloPref.findViewById(idFloFontOptPad[i]);
					fLayout1.setVisibility(View.INVISIBLE);
				}
				else
				{
					fLayout1.setVisibility(View.VISIBLE);
					fLayout1.setPadding(nPosX, nPosY, 0, 0);

					fLayout = (FrameLayout)mfloPref.findViewById(idFloTextMainBg[i]);
					floPrms = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
					floPrms.width = nEditW;
					floPrms.height = nEditH;
					fLayout.setLayoutParams(floPrms);
					
					// text edit bg
					fLayout = (FrameLayout) mfloPref.findViewById(idFloTextEditBg[i]);
					LinearLayout.LayoutParams loPrm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					EditBgView editBgView = new EditBgView(mContext, floPrms.width, floPrms.height);
					fLayout.addView(editBgView, loPrm);
					marEditBgView.add(editBgView);
					
					fLayout = (FrameLayout) mfloPref.findViewById(idFloTextBtnPad[i]);
					fLayout.setPadding(nEditH / 5, 0, 0, 0);
					fLayout = (FrameLayout) mfloPref.findViewById(idFloTextBtnBg[i]);
					floPrms = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
					floPrms.width = nEditW - nEditH - (nEditH * 2 / 5);
					floPrms.height = nEditH;
					fLayout.setLayoutParams(floPrms);

					TextViewPlus tvp = (TextViewPlus)mfloPref.findViewById(idTxtTextHint[i]);
					tvp.setTextSize((float)nEditH * (3.0f / 8.0f) / mfDensity);
					martvpTitleHint[i] = tvp;
					tvp = (TextViewPlus)mfloPref.findViewById(idTxtText[i]);
					tvp.setTextSize((float)nEditH * (3.0f / 8.0f) / mfDensity);
					martvpTitle[i] = tvp;

					Button button = (Button) mfloPref.findViewById(idBtnText[i]);
					if (button != null)
					{
						int nId = 0x7fff0000;
						nId = nId | (mnGroupIndex << 8) | (i << 4) | (2);
						button.setId(nId);
					}

					fLayout = (FrameLayout) mfloPref.findViewById(idFloTextClearPad[i]);
					fLayout.setPadding(nEditW - nEditH + (nEditH / 5), (nEditH / 5), 0, 0);
					fLayout = (FrameLayout) mfloPref.findViewById(idFloTextClearBg[i]);
					floPrms = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
					floPrms.width = (nEditH * 3 / 5);
					floPrms.height = (nEditH * 3 / 5);
					fLayout.setLayoutParams(floPrms);

					button = (Button) mfloPref.findViewById(idBtnClear[i]);
					if (button != null)
					{
						int nId = 0x7fff0000;
						nId = nId | (mnGroupIndex << 8) | (i << 4) | (4);
						button.setId(nId);
					}

					marbtnClear[i] = button;
					
					updateTextEditUI(i);
					
					// font
					fLayout = (FrameLayout) mfloPref.findViewById(idFloFontOptPad[i]);
					// The font button is pinned to the right edge at the current row's y, in a
					// column nEditH wide. With a width of 1000, that is x = 1000 - 65 - 20 = 915.
					fLayout.setPadding(mnWidth - nEditH - mnSpace, nPosY, 0, 0);
					fLayout = (FrameLayout) mfloPref.findViewById(idFloFontOptBg[i]);
					floPrms = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
					floPrms.width = nEditH;
					floPrms.height = nEditH;
					fLayout.setLayoutParams(floPrms);

					button = (Button) mfloPref.findViewById(idBtnFontOpt[i]);
					if (button != null)
					{
						int nId = 0x7fff0000;
						nId = nId | (mnGroupIndex << 8) | (i << 4) | (8);
						button.setId(nId);
					}

					// Each row moves down by one field height plus one space, so rows never
					// overlap.
					nPosY += mnSpace + nEditH;
				}
			}
		}
		catch (Exception e)
		{
			e.toString();
		}

		return mfloPref;
	}

	/**
	 * Shows either the item's text or its hint for text slot idx. It also hides the clear button
	 * when the text is empty. The hint is the type_contents string unless the item has its own
	 * non-empty strHint. If the data has no entry at idx, the slot counts as empty.
	 */
	public void updateTextEditUI(int idx)
	{
		// The idx check only guards against the array size. The arrays themselves must already
		// exist, which means onCreateView ran and unitnit has not run since.
		if (idx < MAX_EDIT_CNT)
		{
			boolean bEmptyEdit = false;
			String editText = "";
			String editHint = mContext.getString(R.string.type_contents);
			if (mSubItemGroupData != null && mSubItemGroupData.arSubItemTextData != null && idx < mSubItemGroupData.arSubItemTextData.size())
			{
				SubItemTextData subItemTextData = mSubItemGroupData.arSubItemTextData.get(idx);
				if (subItemTextData != null && subItemTextData.strText != null && subItemTextData.strText.length() > 0)
				{
					editText = subItemTextData.strText;
				}
				else
				{
					bEmptyEdit = true;
				}
				
				if (subItemTextData != null && subItemTextData.strHint != null && subItemTextData.strHint.length() > 0)
				{
					editHint = subItemTextData.strHint;
				}
			}
			else
			{
				bEmptyEdit = true;
			}
			
			if (martvpTitle[idx] != null)
			{
				// The text view and the hint view are shown in opposite states, so exactly one of
				// them is visible for each slot that is set.
				martvpTitle[idx].setVisibility((bEmptyEdit == true ? View.INVISIBLE : View.VISIBLE));
				martvpTitle[idx].setText(editText);
			}
			
			if (martvpTitleHint[idx] != null)
			{
				martvpTitleHint[idx].setVisibility((bEmptyEdit == false ? View.INVISIBLE : View.VISIBLE));
				martvpTitleHint[idx].setText(editHint);
			}
			
			if (marbtnClear[idx] != null)
			{
				marbtnClear[idx].setVisibility((bEmptyEdit == true ? View.INVISIBLE : View.VISIBLE));
			}
		}
	}
	
	/**
	 * Empties the item's text in the shared SubItemGroupData, so the change is seen by anyone
	 * holding that same object. It then redraws the row. An idx past the data list does nothing.
	 */
	public void onClearButton(int idx)
	{
		if (mSubItemGroupData != null && mSubItemGroupData.arSubItemTextData != null && idx < mSubItemGroupData.arSubItemTextData.size())
		{
			SubItemTextData subItemTextData = mSubItemGroupData.arSubItemTextData.get(idx);
			if (subItemTextData != null)
			{
				subItemTextData.strText = "";
				updateTextEditUI(idx);
			}
		}
	}
	
	public FrameLayout getPreferenceFrameLayout()
	{
		return mfloPref;
	}

	/**
	 * Recycles every cached thumbnail and every background slice, then drops all per-slot arrays.
	 * Safe to call twice, because each step checks for null first.
	 */
	public void unitnit()
	{
		if (marBmpThumb != null)
		{
			for (int i = 0; i < marBmpThumb.size(); i++)
			{
				Bitmap bmp = marBmpThumb.get(i);
				if (bmp != null)
				{
					bmp.recycle();
					bmp = null;
				}
			}
			marBmpThumb.clear();
			marBmpThumb = null;
		}

		if (marEditBgView != null)
		{
			for (int i = 0; i < marEditBgView.size(); i++)
			{
				EditBgView editBgView = marEditBgView.get(i);
				if (editBgView != null)
				{
					editBgView.releaseView();
					editBgView = null;
				}
			}
			marEditBgView.clear();
			marEditBgView = null;
		}

		martvpTitle = null;
		martvpTitleHint = null;
		marbtnClear = null;
	}

	/**
	 * Swaps in new data but redraws only image cell idx. Text rows keep showing the old values
	 * until updateTextEditUI is called.
	 */
	public void applyNewData(SubItemGroupData subItemGroupData, int idx)
	{
		mSubItemGroupData = subItemGroupData;
		refreshThumbnail(idx);
	}

	/**
	 * Counts images in the data. When data is present, arSubItemImageData must be non-null,
	 * because it is read without a check.
	 */
	public int getImageCount()
	{
		int nCnt = 0;
		if (mSubItemGroupData != null)
		{
			nCnt = mSubItemGroupData.arSubItemImageData.size();
		}

		return nCnt;
	}

	/**
	 * Pads the cell's outer frame to place it at (leftMgn, topMgn), sizes its inner frame to a
	 * square of mnCellW, then loads its image.
	 */
	protected void repositionThumbnail(int idx, int leftMgn, int topMgn)
	{
		FrameLayout fLayout = (FrameLayout) mfloPref.findViewById(idFloImageMainPad[idx]);
		if (fLayout != null)
		{
			fLayout.setPadding(leftMgn, topMgn, 0, 0);
		}

		fLayout = (FrameLayout) mfloPref.findViewById(idFloImageMainBg[idx]);
		if (fLayout != null)
		{
			FrameLayout.LayoutParams floPrms = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
			floPrms.width = mnCellW;
			floPrms.height = mnCellW;
			fLayout.setLayoutParams(floPrms);
		}

		refreshThumbnail(idx);
	}

	protected void refreshThumbnail(int idx)
	{
		if (mfloPref != null)
		{
			ImageView iv = (ImageView) mfloPref.findViewById(idIvImageAdd[idx]);
			if (iv != null)
			{
				boolean bClickable = true;

				// When the group has no images at all, cell 0 shows a placeholder drawable on a
				// transparent background. The other cells turn white and their add buttons stop
				// taking clicks.
				if (getImageCount() == 0)
				{
					iv.setVisibility(View.VISIBLE);
					if (idx == 0)
					{
						iv.setImageResource(R.drawable.__230_image_bg);
						iv.setBackgroundColor(0x00000000);
					}
					else
					{
						iv.setBackgroundColor(0xffffffff);
						bClickable = false;
					}
				} else
				{
					updateThumbnail(iv, idx);
				}

				Button button = (Button) mfloPref.findViewById(idBtnImageAdd[idx]);
				if (button != null)
				{
					button.setClickable(bClickable);
				}
			}
		}
	}

	/**
	 * Builds the file path for image idx under msdCardPath. Default images come from the shared
	 * default folder. Other images come from the template's Temp folder, or from its SaveTemplate
	 * folder when the Temp file is missing. The fallback path is not checked here, and
	 * updateThumbnail checks it before decoding. Returns an empty string when there is no data or
	 * no entry at idx.
	 */
	protected String getImagePath(int idx)
	{
		String imagePath = "";
		
		if (mSubItemGroupData != null && idx < mSubItemGroupData.arSubItemImageData.size())
		{
			SubItemImageData subItemImageData = mSubItemGroupData.arSubItemImageData.get(idx);
			if (subItemImageData == null)
			{
				return "";
			}

			imagePath = msdCardPath;
			if (subItemImageData.nIsDefault == 1)
			{
				imagePath += "/YouFrameDevice/DefaultResource/Image/ETC/" + subItemImageData.strSrcUrl;
			}
			else
			{
				imagePath += "/YouFrameDevice/Temp/" + mTemplateID + "/resource/" + subItemImageData.strSrcUrl;
				if (!YouFrameUtils.FileExists(imagePath))
				{
					imagePath = msdCardPath;
					imagePath += "/YouFrameDevice/SaveTemplate/" + mTemplateID + "/resource/" + subItemImageData.strSrcUrl;
				}
			}
		}

		return imagePath;
	}
	
	/**
	 * Loads image idx from disk, scales it so its longer side equals mnCellW, caches it in
	 * marBmpThumb and shows it. If nothing could be loaded and the item has a background colour,
	 * that colour is shown instead.
	 */
	protected void updateThumbnail(ImageView iv, int idx)
	{
		String imgPath = getImagePath(idx);
		if (marBmpThumb != null && idx < marBmpThumb.size())
		{
			Bitmap bmp = marBmpThumb.get(idx);
			if (bmp != null)
			{
				bmp.recycle();
				bmp = null;
			}
		}

		boolean bRecycleBm = false;
		Bitmap bm = null;
		// Decoding asks for a sample size that targets half a cell on each side. This keeps large
		// source images small in memory before the exact scale below.
		if (imgPath.length() > 0 && YouFrameUtils.FileExists(imgPath))
		{
			int nWidth = mnCellW / 2;
			int unit = nWidth;
			try
			{
				bm = YouFrameUtils.loadSafeBitmap(imgPath, YouFrameUtils.getThumbnailSampleSize(imgPath, unit, unit));
			}
			catch (OutOfMemoryError e)
			{
				if (bRecycleBm == true && bm != null)
				{
					bm.recycle();
					bm = null;
				}

				System.gc();
			}
		}

		boolean bRecycleBmp = false;
		Bitmap bmp = null;
		if (bm != null)
		{
			float width = bm.getWidth();
			float height = bm.getHeight();

			if (width != 0 && height != 0)
			{
				// Scales with the aspect ratio kept, so the longer side becomes mnCellW. With a
				// cell of 150, a 400x300 image becomes 150x112.5, which truncates to 150x112. A
				// 300x400 image becomes 112x150.
				if (width >= height)
				{
					height = (float) mnCellW * height / (float) width;
					width = (float) mnCellW;
				}
				else if (width < height)
				{
					width = (float) mnCellW * width / (float) height;
					height = (float) mnCellW;
				}

				// Very thin images could round a side down to zero. createScaledBitmap rejects a
				// zero size, so each side is clamped to at least one pixel.
				if (width < 1.0f)
					width = 1.0f;
				if (height < 1.0f)
					height = 1.0f;

				int scaledW = (int) width;
				int scaledH = (int) height;

				try
				{
					bmp = Bitmap.createScaledBitmap(bm, scaledW, scaledH, true);
				}
				catch (OutOfMemoryError e)
				{
					if (bRecycleBmp == true && bmp != null)
					{
						bmp.recycle();
						bmp = null;
					}

					System.gc();
				}

				// The decoded source is recycled once the scaled copy exists, or once scaling has
				// failed, unless scaling returned the same bitmap.
				if (bm != null && bm != bmp)
				{
					bm.recycle();
					bm = null;
				}
			}
		}

		if (marBmpThumb != null && idx < marBmpThumb.size())
		{
			// The new bitmap, or null when loading failed, replaces the cached entry so the next
			// call recycles it.
			marBmpThumb.set(idx, bmp);
		}

		String strBGColor = null;
		// The background colour is only used when no bitmap is available for this cell.
		if (bmp == null && mSubItemGroupData != null && idx < mSubItemGroupData.arSubItemImageData.size())
		{
			SubItemImageData subItemImageData = mSubItemGroupData.arSubItemImageData.get(idx);
			if (subItemImageData != null)
			{
				strBGColor = subItemImageData.strBGColor;
			}
		}

		if (strBGColor != null)
		{
			iv.setVisibility(View.VISIBLE);
			iv.setImageDrawable(null);
			try
			{
				// Color.parseColor throws IllegalArgumentException on a malformed string. That is
				// caught here as a RuntimeException, and the cell falls back to white.
				iv.setBackgroundColor(Color.parseColor(strBGColor));
			}
			catch (RuntimeException e)
			{
				iv.setBackgroundColor(0xffffffff);
			}
		}
		else
		{
			// Without a colour, the ImageView is shown only when a bitmap was produced.
			iv.setVisibility((bmp == null) ? View.INVISIBLE : View.VISIBLE);
			if (bmp != null)
			{
				iv.setImageBitmap(bmp);
				iv.setBackgroundColor(0x00000000);
			}

			iv.setBackgroundColor(0xffffffff);
		}
	}
}
