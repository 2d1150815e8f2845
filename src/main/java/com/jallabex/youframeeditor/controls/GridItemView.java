/*
 * Builds one cell of a grid browser as stacked, overlapping layers and then lets callers fill it
 * with a thumbnail, title, sub-info text and a check state. Each constructor stores the sizing
 * inputs and calls initGridItemView, which computes every size as a fraction of the display width.
 * It picks the two-column or three-column ratio set by comparing that width with MIN_3COL_W, and
 * the page type decides which optional layers are built. The setters run afterward and skip any
 * view that was not created, while mChecked is mirrored either by a check image or by a pair of
 * folder buttons.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.utils.YouFrameDefine;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

/**
 * Every layer is a full-size child of one FrameLayout and places its single child with margins or
 * padding, so the on-screen position comes from those offsets rather than from nesting, and later
 * layers draw over earlier ones.
 */
public class GridItemView extends LinearLayout {

	//---- W3, H3 ---- three-column layout (display width >= MIN_3COL_W)

	public static final float CELL_W3 = 0.33333334f;
	public static final float CELL_H3 = 0.23203126f;
	private static final float THUMB_W3 = 0.259375f;
	private static final float THUMB_H3 = 0.14609376f;
	private static final float THUMB_COVER_W3 = 0.2796875f;
	private static final float THUMB_COVER_H3 = 0.16953126f;
	/**
	 * The "G" cover sizes apply to template-group page types and to slide-folder cells.
	 */
	private static final float THUMB_COVER_W3G = 0.3f;
	private static final float THUMB_COVER_H3G = 0.18515626f;
	private static final float CHECK_W3 = 0.046875f;
	private static final float TITLE_H3 = 0.0328125f;
	/**
	 * The "G" title and offset ratios are used only for PG_NEW_TEMPLATE_GP, not for every cell
	 * that gets the larger cover.
	 */
	private static final float TITLE_H3G = 0.0359375f;
	private static final float TITLE_FONT3 = 0.021875f;
	private static final float TITLE_FONT3G = 0.025f;
	private static final float TITLE_OFFSET_Y3 = 0.015625f;
	private static final float TITLE_OFFSET_Y3G = 0.0171875f;
	private static final float TOP_MGN_COVER3 = 0.01328125f;
	private static final float SUBINFO_H3 = 0.021875f;
	private static final float SUBINFO_FONT3 = 0.0140625f;
	private static final float SUBINFO_OFFSET_Y3 = 0.00234375f;

	//--- W2, H2 ---- two-column layout (display width < MIN_3COL_W)
	
	public static final float CELL_W2 = 0.5f;
	public static final float CELL_H2 = 0.27604166f;
	private static final float THUMB_W2 = 0.32916668f;
	private static final float THUMB_H2 = 0.18541667f;
	private static final float THUMB_COVER_W2 = 0.35104167f;
	private static final float THUMB_COVER_H2 = 0.2125f;
	private static final float THUMB_COVER_W2G = 0.37916666f;
	private static final float THUMB_COVER_H2G = 0.23333333f;
	private static final float CHECK_W2 = 0.0625f;
	private static final float TITLE_H2 = 0.04375f;
	private static final float TITLE_H2G = 0.047916666f;
	private static final float TITLE_FONT2 = 0.029166667f;
	private static final float TITLE_FONT2G = 0.033333335f;
	private static final float TITLE_OFFSET_Y2 = 0.008333334f;
	private static final float TITLE_OFFSET_Y2G = 0.0125f;
	private static final float TOP_MGN_COVER2 = 0.010416667f;
	private static final float SUBINFO_H2 = 0.029166667f;
	private static final float SUBINFO_FONT2 = 0.01875f;
	/**
	 * This negative offset lifts the sub-info line into the bottom of the title box. At 800 it
	 * gives (int)(-4.17) = -4, because the cast truncates toward zero.
	 */
	private static final float SUBINFO_OFFSET_Y2 = -0.0052083335f;
	
	/**
	 * Display widths at or above this value use the three-column ratios, and widths below it use
	 * the two-column ratios.
	 */
	public static final int MIN_3COL_W = 1024;
	
    /**
     * Which of these views exist depends on the page type and folder flag. Any view that was not
     * built stays null, so every setter checks for null first.
     */
    private ImageView mThumbnail;
    private ImageView mThumbCover;
    private Button mFolderCover;
    private TextView mTitle;
    private ImageView mThumbCheck;
    private Button mFolderCheck;
    private Button mFolderChecked;
    private TextView mStepInfo;
    private TextView mDateInfo;
    private ImageView mTmpltIcon;
    
	/**
	 * This flag becomes true the first time a non-null bitmap is shown, and nothing here sets it
	 * back to false.
	 */
	private boolean mThumbLoaded = false;
	private boolean mChecked = false;

	private int mPageType;
	private int mdisplay_width;
	/**
	 * The pixel font sizes are divided by this density to get the value passed to
	 * setTextSize(float), which takes scaled units.
	 */
	private float mDensity;
	/**
	 * The cell width centres the cover horizontally and positions the check layer from the cell's
	 * right side.
	 */
	private int mcell_width;
	private int mcell_height;
	private boolean mbMySlideFolder = false;
	/**
	 * The folder index is shifted into bits 8 and up of the ids given to the folder buttons.
	 */
	private int mFolderidx;
	
	public boolean isMySlideFolder()
	{
		return mbMySlideFolder;
	}

	/**
	 * Builds a cell that is not a folder, so mbMySlideFolder stays false and mFolderidx stays 0.
	 */
	public GridItemView(Context context, int nPageType, int display_width, float density, int cell_width, int cell_height) {
		super(context);
		
		mPageType = nPageType;
		mdisplay_width = display_width;
		mDensity = density;
		mcell_width = cell_width;
		mcell_height = cell_height;

		initGridItemView(context);
	}
	
	/**
	 * Builds a cell that may be a folder. Its idx feeds the folder button ids, and setFolderIdx
	 * can change it later.
	 */
	public GridItemView(Context context, int nPageType, int display_width, float density, int cell_width, int cell_height, boolean bMySlideFolder, int idx) {
		super(context);
		
		mPageType = nPageType;
		mdisplay_width = display_width;
		mDensity = density;
		mcell_width = cell_width;
		mcell_height = cell_height;
		mbMySlideFolder = bMySlideFolder;
		mFolderidx = idx;

		initGridItemView(context);
	}

	/**
	 * Each call appends a new set of layers to this view and replaces the field references. All
	 * dimensions are computed first, and the views are created afterward in drawing order.
	 */
	public void initGridItemView(Context context) {

		int cover_height, cover_width, row_top_margin, left_margin;
		int title_height = 0;
		int title_offset_y = 0;
		int thumbnail_height, thumbnail_width;
		int thumbnail_offet_x, thumbnail_offset_y;
		int subinfo_height = 0;
		int subinfo_offset_y = 0;
		int subinfo_font_size = 0;
		int title_font_size;
		int check_width = 0;

    	// Template-group page types get the larger cover, the group frame layout and a centred
    	// title.
    	boolean bTemplateGroup = mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP
    			|| mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL_SELECT_FLD;
    	// Only these page types get a check layer. For PG_NEW_TEMPLATE_GP check_width stays 0, and
    	// that type is not in this list anyway.
    	boolean bNeedCheck = mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL
    			|| mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL_FLD_IN
    			|| mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_SL
    			|| mPageType == YouFrameDefine.PG_FONT_MGR_EDTR
    			|| mPageType == YouFrameDefine.PG_FONT_MGR_VIEWER
    			;
    	boolean bNeedTmpltIcon = mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL;
		
		if(mdisplay_width < MIN_3COL_W) {
			if(bTemplateGroup || mbMySlideFolder) {
				cover_height = (int)(THUMB_COVER_H2G * mdisplay_width);
				cover_width = (int)(THUMB_COVER_W2G * mdisplay_width);
			} else {
				cover_height = (int)(THUMB_COVER_H2 * mdisplay_width);
				cover_width = (int)(THUMB_COVER_W2 * mdisplay_width);
			}
			
			row_top_margin = (int)(TOP_MGN_COVER2 * mdisplay_width);
			
			// This centres the cover in the cell. A 426-wide cell with a 358-wide cover gives
			// (426-358)/2 = 34.
			left_margin = (mcell_width - cover_width)/2;
			
			// The thumbnail sizes add 0.5 so they round to the nearest pixel, while the cover
			// sizes just truncate.
			thumbnail_height = (int)(THUMB_H2 * mdisplay_width + 0.5f);
			thumbnail_width = (int)(THUMB_W2 * mdisplay_width + 0.5f);
			
			// This centres the thumbnail inside the cover. At 1280 that is (358-332)/2 = 13 across
			// and (217-187)/2 = 15 down.
			thumbnail_offet_x = (cover_width - thumbnail_width)/2;
			thumbnail_offset_y = (cover_height - thumbnail_height)/2;

			// Group pages have no sub-info lines, so only the title sizes are set here and the
			// sub-info height and font stay 0.
			if(mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP)
			{
				title_offset_y = (int)(TITLE_OFFSET_Y2G * mdisplay_width);
				title_height = (int)(TITLE_H2G * mdisplay_width);
				title_font_size = (int)(TITLE_FONT2G * mdisplay_width);
				subinfo_height = 0;
			}
			else
			{
				check_width = (int)(CHECK_W2 * mdisplay_width);

				title_offset_y = (int)(TITLE_OFFSET_Y2 * mdisplay_width);
				title_height = (int)(TITLE_H2 * mdisplay_width);
				title_font_size = (int)(TITLE_FONT2 * mdisplay_width);
				subinfo_offset_y = (int)(SUBINFO_OFFSET_Y2 * mdisplay_width);
				subinfo_height = (int)(SUBINFO_H2 * mdisplay_width);
				subinfo_font_size = (int)(SUBINFO_FONT2 * mdisplay_width);
			}
		} else {
			if(bTemplateGroup || mbMySlideFolder) {
				cover_height = (int)(THUMB_COVER_H3G * mdisplay_width);
				cover_width = (int)(THUMB_COVER_W3G * mdisplay_width);
			} else {
				cover_height = (int)(THUMB_COVER_H3 * mdisplay_width);
				cover_width = (int)(THUMB_COVER_W3 * mdisplay_width);
			}

			row_top_margin = (int)(TOP_MGN_COVER3 * mdisplay_width);
			
			left_margin = (mcell_width - cover_width)/2;
			
			thumbnail_height = (int)(THUMB_H3 * mdisplay_width + 0.5f);
			thumbnail_width = (int)(THUMB_W3 * mdisplay_width + 0.5f);

			thumbnail_offet_x = (cover_width - thumbnail_width)/2;
			thumbnail_offset_y = (cover_height - thumbnail_height)/2;
			
			if(mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP)
			{
				title_offset_y = (int)(TITLE_OFFSET_Y3G * mdisplay_width);
				title_height = (int)(TITLE_H3G * mdisplay_width);
				title_font_size = (int)(TITLE_FONT3G * mdisplay_width);
				subinfo_height = 0;
			}
			else
			{
				check_width = (int)(CHECK_W3 * mdisplay_width);
				
				title_offset_y = (int)(TITLE_OFFSET_Y3 * mdisplay_width);
				title_height = (int)(TITLE_H3 * mdisplay_width);
				title_font_size = (int)(TITLE_FONT3 * mdisplay_width);
				subinfo_offset_y = (int)(SUBINFO_OFFSET_Y3 * mdisplay_width);
				subinfo_height = (int)(SUBINFO_H3 * mdisplay_width);
				subinfo_font_size = (int)(SUBINFO_FONT3 * mdisplay_width);
			}
		}
		
		// At a density of 2.0, a 28-pixel title font becomes 14.
		final float title_font = (float)title_font_size / mDensity;
		final float subinfo_font = (float)subinfo_font_size / mDensity;		

		LayoutInflater inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		
		LinearLayout.LayoutParams lparam;
		FrameLayout fl = new FrameLayout(context);
		lparam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(fl, lparam);

		LinearLayout llThumb = new LinearLayout(context);
		llThumb.setGravity(Gravity.LEFT | Gravity.TOP);

		llThumb.setOrientation(VERTICAL);
		lparam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		fl.addView(llThumb, lparam);

		// The thumbnail layer is added first so the cover frame is drawn over it. The faint
		// translucent background shows where the image goes before a bitmap arrives.
		mThumbnail = new ImageView(context);
		mThumbnail.setBackgroundColor(0x0F000000);
		lparam = new LinearLayout.LayoutParams(thumbnail_width, thumbnail_height);
		lparam.setMargins(left_margin + thumbnail_offet_x, row_top_margin + thumbnail_offset_y, 0, 0);
		llThumb.addView(mThumbnail, lparam);
	
		LinearLayout llThumbCover = new LinearLayout(context);
		llThumbCover.setGravity(Gravity.LEFT | Gravity.TOP);
		llThumbCover.setOrientation(VERTICAL);
		lparam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		fl.addView(llThumbCover, lparam);
		
		// The plain slide frame is the default, and the two branches below replace it for group
		// and folder cells.
		int nGiFrameId = R.layout.template_slide_gi_frame;
		if(bTemplateGroup) {
			nGiFrameId = R.layout.template_slide_gi_frame_gp;
			
			// The view is inflated with a null parent, so the layout params built here are the
			// only ones that apply.
			mThumbCover = (ImageView)inflater.inflate(nGiFrameId, null);
			lparam = new LinearLayout.LayoutParams(cover_width, cover_height);
			lparam.setMargins(left_margin, row_top_margin, 0, 0);

			llThumbCover.addView(mThumbCover, lparam);
		} else if(mbMySlideFolder) {
			nGiFrameId = R.layout.template_slide_gi_frame_sld_fld;

			mFolderCover = (Button)inflater.inflate(nGiFrameId, null);
			lparam = new LinearLayout.LayoutParams(cover_width, cover_height);
			lparam.setMargins(left_margin, row_top_margin, 0, 0);
			llThumbCover.addView(mFolderCover, lparam);
			if(mFolderCover != null) {
				// view id: 0x7FFF0000 | folder index << 8 | part flag (1 cover, 2 check, 4 checked)
				int nViewID = 0x7FFF0000 | (mFolderidx << 8) | 1;
				mFolderCover.setId(nViewID);
			}

		} else {
			mThumbCover = (ImageView)inflater.inflate(nGiFrameId, null);
			lparam = new LinearLayout.LayoutParams(cover_width, cover_height);
			lparam.setMargins(left_margin, row_top_margin, 0, 0);

			llThumbCover.addView(mThumbCover, lparam);
	}

		// The check layer is right-aligned through its left padding. For example, a 400-wide
		// two-column cell with a 50-pixel check gets 400 - 50 - 48 = 302.
		if(bNeedCheck) {
			FrameLayout flCheck = new FrameLayout(context);
			lparam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			fl.addView(flCheck, lparam);

			if(mdisplay_width < MIN_3COL_W) {
				if(mbMySlideFolder) {
					// Folder checks sit at the full row margin. Other checks sit higher, at 30% of
					// that margin in two columns or 50% in three columns.
					int nTop_Padding = row_top_margin;
					flCheck.setPadding(mcell_width - check_width - (int)(mcell_width*0.12f), nTop_Padding, 0, 0);
				} else {
					int nTop_Padding = (int)(row_top_margin*0.3f);
					flCheck.setPadding(mcell_width - check_width - (int)(mcell_width*0.12f), nTop_Padding, 0, 0);
				}
			} else {
				if(mbMySlideFolder) {
					int nTop_Padding = row_top_margin;
					flCheck.setPadding(mcell_width - check_width - (int)(mcell_width*0.05f), nTop_Padding, 0, 0);
				} else {
					int nTop_Padding = (int)(row_top_margin*0.5f);
					flCheck.setPadding(mcell_width - check_width - (int)(mcell_width*0.05f), nTop_Padding, 0, 0);
				}
			}
			// Both folder buttons are placed at the same spot, and setChecked shows only one of
			// them. Until setChecked or ToggleCheck runs, both are visible and the checked button,
			// added last, is drawn on top.
			if(mbMySlideFolder) {
				nGiFrameId = R.layout.template_slide_gi_frame_sld_fld_check;

				mFolderCheck = (Button)inflater.inflate(nGiFrameId, null);
				lparam = new LinearLayout.LayoutParams(check_width, check_width);
				flCheck.addView(mFolderCheck, lparam);

				if(mFolderCheck != null) {
					int nViewID = 0x7FFF0000 | (mFolderidx << 8) | 2;
					mFolderCheck.setId(nViewID);
				}

				nGiFrameId = R.layout.template_slide_gi_frame_sld_fld_checked;
				mFolderChecked = (Button)inflater.inflate(nGiFrameId, null);
				lparam = new LinearLayout.LayoutParams(check_width, check_width);
				flCheck.addView(mFolderChecked, lparam);
				if(mFolderChecked != null) {
					int nViewID = 0x7FFF0000 | (mFolderidx << 8) | 4;
					mFolderChecked.setId(nViewID);
				}

			} else {
				// The plain check starts with the unchecked drawable, which matches mChecked being
				// false.
				mThumbCheck = new ImageView(context);
				mThumbCheck.setImageResource(R.drawable.checkbox_n);
				lparam = new LinearLayout.LayoutParams(check_width, check_width);
				flCheck.addView(mThumbCheck, lparam);
			}
		}
		
		if(bNeedTmpltIcon) {
			LinearLayout llTmpltIcon = new LinearLayout(context);
			llTmpltIcon.setGravity(Gravity.LEFT | Gravity.TOP);
			llTmpltIcon.setOrientation(VERTICAL);
			lparam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			fl.addView(llTmpltIcon, lparam);

			// The icon width scales with the cover at 102/358 and its height is 104/102 of that,
			// so a 358-wide cover gives a 102 by 104 icon.
			final int icon_width = (int)(cover_width*102.0f/358.0f);
			int icon_height = (int)(icon_width*104.0f/102.0f);

			mTmpltIcon = new ImageView(context);
			mTmpltIcon.setImageResource(R.drawable.template_icon);
			lparam = new LinearLayout.LayoutParams(icon_width, icon_height);
			lparam.setMargins(left_margin, row_top_margin, 0, 0);
			llTmpltIcon.addView(mTmpltIcon, lparam);

			// The icon stays hidden until showTemplateIcon(true) is called.
			showTemplateIcon(false);
		} else if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP) {
			LinearLayout llTmpltIcon = new LinearLayout(context);
			llTmpltIcon.setGravity(Gravity.LEFT | Gravity.TOP);
			llTmpltIcon.setOrientation(VERTICAL);
			lparam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			fl.addView(llTmpltIcon, lparam);

			// This is a square icon at 82/358 of the cover. At 1280 the group cover is 384 wide,
			// so the icon is (int)(384*82/358) = 87.
			final int icon_width = (int)(cover_width*82.0f/358.0f);
			int icon_height = icon_width;
			
			mTmpltIcon = new ImageView(context);
			mTmpltIcon.setImageResource(R.drawable.new_template_icon);
			lparam = new LinearLayout.LayoutParams(icon_width, icon_height);
			// Unlike the template icon, this one is anchored to the thumbnail's top-left corner
			// rather than the cover's.
			lparam.setMargins(left_margin + thumbnail_offet_x, row_top_margin + thumbnail_offset_y, 0, 0);
			llTmpltIcon.addView(mTmpltIcon, lparam);

			// The icon stays hidden until showUpdateReleased(true) is called.
			showUpdateReleased(false);
		}

		LinearLayout llTitle = new LinearLayout(context);
		llTitle.setGravity(Gravity.LEFT | Gravity.TOP);
		llTitle.setOrientation(VERTICAL);
		lparam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		fl.addView(llTitle, lparam);
		
		mTitle = (TextView)inflater.inflate(R.layout.template_slide_gi_title, null);
		if(bTemplateGroup)
			mTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		else
			mTitle.setGravity(Gravity.LEFT);
		mTitle.setSingleLine();
		mTitle.setTextSize(title_font);
		int title_x = left_margin + thumbnail_offet_x;
		// The title sits just under the thumbnail. At 1280 in a non-group cell that is 17 + 15 +
		// 187 + 20 = 239.
		int title_y = row_top_margin + thumbnail_offset_y + thumbnail_height + title_offset_y;
		lparam = new LinearLayout.LayoutParams(thumbnail_width, title_height);
		lparam.setMargins(title_x, title_y, 0, 0);
		llTitle.addView(mTitle, lparam);
		
		// Continuing that example, the sub-info y is 239 + 42 + 3 = 284.
		int sub_info_y = title_y + title_height + subinfo_offset_y;
		if(mPageType != YouFrameDefine.PG_NEW_TEMPLATE_GP) {
			LinearLayout llStepInfo = new LinearLayout(context);
			llStepInfo.setGravity(Gravity.LEFT | Gravity.TOP);
			llStepInfo.setOrientation(VERTICAL);
			lparam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			fl.addView(llStepInfo, lparam);
			mStepInfo = (TextView)inflater.inflate(R.layout.template_slide_gi_subinfo, null);
			mStepInfo.setGravity(Gravity.LEFT);
			mStepInfo.setTextSize(subinfo_font);
			mStepInfo.setSingleLine();
			// The step or size text takes the left half of the thumbnail width, and the date text
			// takes the right half starting at date_x.
			lparam = new LinearLayout.LayoutParams(thumbnail_width/2, subinfo_height);
			lparam.setMargins(title_x, sub_info_y, 0, 0);
			llStepInfo.addView(mStepInfo, lparam);
		}
		
		if(mPageType != YouFrameDefine.PG_NEW_TEMPLATE_GP) {
			LinearLayout llDateInfo = new LinearLayout(context);
			llDateInfo.setGravity(Gravity.LEFT | Gravity.TOP);
			llDateInfo.setOrientation(VERTICAL);
			lparam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			fl.addView(llDateInfo, lparam);
			mDateInfo = (TextView)inflater.inflate(R.layout.template_slide_gi_subinfo, null);
			mDateInfo.setGravity(Gravity.RIGHT);
			mDateInfo.setTextSize(subinfo_font);
			mDateInfo.setSingleLine();
			int date_x = title_x + thumbnail_width/2;
			lparam = new LinearLayout.LayoutParams(thumbnail_width/2, subinfo_height);
			lparam.setMargins(date_x, sub_info_y, 0, 0);
			llDateInfo.addView(mDateInfo, lparam);
		}
	}

	/**
	 * Call this when a folder cell moves to a new index so that its existing buttons carry ids
	 * matching the new index. Buttons that were never built are skipped.
	 */
	public void setFolderIdx(int idx)
	{
		mFolderidx = idx;
		if(mFolderCheck != null)
		{
			int nViewID = 0x7FFF0000 | (mFolderidx << 8) | 2;
			mFolderCheck.setId(nViewID);
		}
		if(mFolderCover != null)
		{
			int nViewID = 0x7FFF0000 | (mFolderidx << 8) | 1;
			mFolderCover.setId(nViewID);
		}
		if(mFolderChecked != null)
		{
			int nViewID = 0x7FFF0000 | (mFolderidx << 8) | 4;
			mFolderChecked.setId(nViewID);
		}
	}

	/**
	 * The thumbnail path is built under the storage path reported by SlideTagManager, using the
	 * template id as the folder name.
	 */
	public void setThumbnailImageWithId(String template_id) {
		String strFilepath = "";
		strFilepath += SlideTagManager.getInstance().getStoragePath();
		strFilepath += "/YouFrameDevice/TemplateDownload/" + template_id + "/Thumbnail.png";
		setThumbnailImage(strFilepath);
	}

	/**
	 * Loading is skipped when there is no thumbnail view. A failed load passes null through, which
	 * hides the image.
	 */
	public void setThumbnailImage(String strFilepath) {
		if(mThumbnail != null) {
			final Bitmap bmp = YouFrameUtils.loadBitmap(strFilepath, false);
			setThumbnailBitmap(bmp);
		}
	}

	/**
	 * A null bitmap hides the thumbnail but leaves mThumbLoaded as it was, so an earlier success
	 * still reads as loaded.
	 */
	public void setThumbnailBitmap(Bitmap bmp) {
		if(mThumbnail != null) {
			if(bmp == null) {
				mThumbnail.setVisibility(View.INVISIBLE);
				return;
			}

			mThumbLoaded = true;
			mThumbnail.setVisibility(View.VISIBLE);
			mThumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mThumbnail.setImageBitmap(bmp);
		}
	}
	
	public boolean isThumbnailLoaded() {
		return mThumbLoaded;
	}

	/**
	 * A null or empty title hides the text view instead of showing a blank line.
	 */
	public void setTitle(String strTitle) {
		
		if(mTitle != null) {
			if(strTitle == null || strTitle.length() == 0) {
				mTitle.setVisibility(View.INVISIBLE);
				return;
			}
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(strTitle);
		}
	}

	/**
	 * The text has the form "( n <steps> )" using the localized word. setStepInfo, setSlideNumber
	 * and setFontFileSize all write the same view, so the last call wins.
	 */
	public void setStepInfo(int nStepNum) {
		
		if(mStepInfo != null) {
			String strTitle = "( " + Integer.toString(nStepNum) + " " + getResources().getString(R.string.steps) + " )";
			if(strTitle == null || strTitle.length() == 0) {
				mStepInfo.setVisibility(View.INVISIBLE);
				return;
			}
			mStepInfo.setVisibility(View.VISIBLE);
			mStepInfo.setText(strTitle);
		}
	}
	
	/**
	 * This gives the same layout as setStepInfo, but with the localized word for slides.
	 */
	public void setSlideNumber(int nSlideNum) {
		
		if(mStepInfo != null) {
			String strTitle = "( " + Integer.toString(nSlideNum) + " " + getResources().getString(R.string.slides) + " )";
			if(strTitle == null || strTitle.length() == 0) {
				mStepInfo.setVisibility(View.INVISIBLE);
				return;
			}
			mStepInfo.setVisibility(View.VISIBLE);
			mStepInfo.setText(strTitle);
		}
	}


	// template id starts with yyyyMMdd; shown as MM/dd/yyyy
	public void setDateInfo(String strTemplateId) {
		
		// The id must have at least 8 characters, or substring throws
		// StringIndexOutOfBoundsException, and a null id throws NullPointerException.
		if(mDateInfo != null) {
			String strDate = strTemplateId.substring(4, 6) + "/" + strTemplateId.substring(6, 8) + "/" + strTemplateId.substring(0, 4);
			if(strDate == null || strDate.length() == 0) {
				mDateInfo.setVisibility(View.INVISIBLE);
				return;
			}
			mDateInfo.setVisibility(View.VISIBLE);
			mDateInfo.setText(strDate);
		}
	}
	
	/**
	 * This writes caller-formatted text into the step-info slot, and a null or empty string hides
	 * it.
	 */
	public void setFontFileSize(String sStepNum) {
		
		if(mStepInfo != null) {
			if(sStepNum == null || sStepNum.length() == 0) {
				mStepInfo.setVisibility(View.INVISIBLE);
				return;
			}
			mStepInfo.setVisibility(View.VISIBLE);
			mStepInfo.setText(sStepNum);
		}
	}
	
	/**
	 * This writes caller-formatted text into the date slot, and a null or empty string hides it.
	 */
	public void setFontFileDate(String sDate) {
		
		if(mDateInfo != null) {
			if(sDate == null || sDate.length() == 0) {
				mDateInfo.setVisibility(View.INVISIBLE);
				return;
			}
			mDateInfo.setVisibility(View.VISIBLE);
			mDateInfo.setText(sDate);
		}
	}


	/**
	 * For a plain check this delegates to setChecked with the already flipped value so the
	 * drawable is updated. Folder cells only swap which of their two buttons is visible.
	 */
	public void ToggleCheck() {
		mChecked = !mChecked;
		
		if(mThumbCheck != null) {
			setChecked(mChecked);
		}
		
	    if(mFolderCheck != null)
	    	mFolderCheck.setVisibility(mChecked ? View.INVISIBLE : View.VISIBLE);
	    if(mFolderChecked != null)
	    	mFolderChecked.setVisibility(mChecked ? View.VISIBLE : View.INVISIBLE);
	}

	public boolean getChecked() {
		return mChecked;
	}

	/**
	 * At most one folder button is visible after this call, with the checked button shown when
	 * bSet is true.
	 */
	public void setChecked(boolean bSet) {
		mChecked = bSet;
		
		if(mThumbCheck != null) {
			if(mChecked) {
				mThumbCheck.setImageResource(R.drawable.checkbox_s);
			} else {
				mThumbCheck.setImageResource(R.drawable.checkbox_n);
			}
		}

		if(mFolderCheck != null)
			mFolderCheck.setVisibility(mChecked ? View.INVISIBLE : View.VISIBLE);
		if(mFolderChecked != null)
			mFolderChecked.setVisibility(mChecked ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * The page-type test limits this to the type for which mTmpltIcon was built in
	 * initGridItemView.
	 */
	public void showTemplateIcon(boolean bSet) {
		if(mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL) {
    		mTmpltIcon.setVisibility(bSet ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	/**
	 * This acts only on PG_NEW_TEMPLATE_GP, the other type for which mTmpltIcon is created.
	 */
	public void showUpdateReleased(boolean bSet) {
		if(mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP) {
    		mTmpltIcon.setVisibility(bSet ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
