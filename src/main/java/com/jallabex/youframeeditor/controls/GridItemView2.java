/*
 * Builds one grid cell showing a slide or folder thumbnail, either as a single 16:9 image or as
 * four quarter images, with a cover frame, an optional check mark, an optional template badge and
 * three text lines below. The constructors store the sizing inputs and call initGridItemView,
 * which derives every pixel size from the display width and stacks the layers in one FrameLayout,
 * so later layers draw over earlier ones. The setters then fill images and text, swap between
 * single and group thumbnails, and keep the check state and the folder buttons' ids in step with
 * mChecked and mFolderidx.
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
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.utils.YouFrameDefine;
import com.jallabex.youframeeditor.vgs5.R;

public class GridItemView2 extends LinearLayout {
	public final static float CELL_W3				= 1.0f/3.0f;				//0.333333333
	public final static float CELL_H3				= 0.23203126f;

	public final static float CELL_W2				= 0.5f;
	public final static float CELL_H2				= 0.27604166f;

	/**
	 * Fractions of the display width rather than of a reference size: at a 1080 px width they give
	 * 9 px below the cover and 5.625 px back up. They ignore orientation, unlike getCurrentVlaue.
	 */
	private final static float TITLE_OFFSET_Y2		= 9.0f / 1080.0f;			// 9/1080 = 0.00833333~
	private final static float SUBINFO_OFFSET_Y2	= -5.6250f / 1080.0f;		// -5.625/1080 = -0.005208333~

	private int mdisplay_width; 						//	display width
	private float mDensity;
	private int mcell_width;							//	grid cell width
	private int mcell_height;							//	grid cell height
	private boolean mbLandscape;						//	landscape or potrait mode
	private int mPageType;
	
	private boolean mThumbLoaded = false;
	private boolean mChecked = false;

	private boolean mbMySlideFolder = false;
	private boolean mbGroupThumb = false;
	/**
	 * Quadrants of the group thumbnail in row-major order: index 0 top-left, 1 top-right, 2
	 * bottom-left, 3 bottom-right. mGpThumbLoaded tracks the same four indexes.
	 */
	private ImageView[]	mGroupThumbnail = new ImageView[4];
	private boolean[] mGpThumbLoaded = new boolean[4];

	private boolean mbHideCheckBox = false;
	/**
	 * Folder index stamped into the folder buttons' view ids; see setFolderIdx.
	 */
	private int mFolderidx;

	//	controls
	private LinearLayout	mloThumb		= null;
	private ImageView		 mThumbnail;
	private FrameLayout		mfloGpThumb	= null;

	private ImageView       mTmpltIcon;
	private ImageView		mThumbCover;
	private Button			mFolderCover;

	private Button			mFolderCheck;
	private ImageView		mThumbCheck;
	private Button			mFolderChecked;

	private TextView		mTitle;
	private TextView		mStepInfo;
	private TextView		mDateInfo;

	//data
	private ScaleType mScaleType = ScaleType.CENTER_INSIDE;
	
	public GridItemView2(Context context, int page, int width, float density, int cx, int cy, boolean fc, int idx, boolean landscape, boolean group, boolean bHideCheckBox) {
		super(context);

		mPageType = page;
		mdisplay_width = width;
		mDensity = density;
		mcell_width = cx;
		mcell_height = cy;
		mbLandscape = landscape;
		mbGroupThumb = group;
		mbHideCheckBox = bHideCheckBox;
		mbMySlideFolder = fc;
		mFolderidx = idx;
		initGridItemView(context);
	}

	/**
	 * Leaves mbMySlideFolder false and mFolderidx at 0, so the cell is built with the plain cover
	 * and no folder buttons.
	 */
	public GridItemView2(Context context, int page, int width, float density, int cx, int cy, boolean landscape, boolean group, boolean bHideCheckBox) {
		super(context);

		mPageType = page;
		mdisplay_width = width;
		mDensity = density;
		mcell_width = cx;
		mcell_height = cy;
		mbLandscape = landscape;
		mbGroupThumb = group;
		mbHideCheckBox = bHideCheckBox;
		initGridItemView(context);
	}

	public boolean isMySlideFolder() {
		return mbMySlideFolder;
	}

	public boolean isHideCheckBox() {
		return mbHideCheckBox;
	}

	public void initGridItemView(Context context) {
		LayoutInflater liflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//	control size
		//-----------------------------------
		boolean		bNeedCheck	= false;
		boolean		bNeedTmpltIcon = false;

		// Only management and file-manager pages get a check mark; bHideCheckBox can still remove
		// it below.
		if( mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG		||
			mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG		||
			mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL		||
			mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL		||
			mPageType == YouFrameDefine.PG_FILE_MANAGER		)		bNeedCheck	= true;

		if( mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL		)		bNeedTmpltIcon	= true;

		if( mbHideCheckBox == true )			bNeedCheck = false;

		// Sizes are designed against a 1920 px (landscape) or 1080 px (portrait) width and scaled.
		// For example, in portrait at width 1080 without folder mode: cover 305, top 30, inset x
		// 10 and y 12, thumbnail 285 x 160, cover height 184, check 53.
		int	cover_width = getCurrentVlaue( mbLandscape ? 345 : 305, mdisplay_width);
		int	cover_toffset = getCurrentVlaue(30, mdisplay_width);
		// Centres the cover horizontally in the cell, rounding half up.
		int	cover_loffset = (int)((mcell_width-cover_width)/2.0f+0.5f);
		int	incover_toffset_x = getCurrentVlaue((mbMySlideFolder == true ? 23 : 10), mdisplay_width);
		int	incover_toffset_y = getCurrentVlaue((mbMySlideFolder == true ? 22 : 12), mdisplay_width);
		int	thumbnail_width = cover_width-incover_toffset_x*2;
		// Height is derived from the width at 16:9, rounded, so the thumbnail area always has that
		// ratio.
		int	thumbnail_height = (int)((float)thumbnail_width*9.0f/16.0f+0.5f);
		int	tmpltIcon_size = 0;
		int	cover_height = 	thumbnail_height+incover_toffset_y*2;
		int	check_size = (int)(cover_width*(60.0f/345.0f));
		int	info_y_offset = (int)(TITLE_OFFSET_Y2*mdisplay_width);
		int	title_item_height = (int)(cover_width*(38.0f/345.0f));
		int	title_font_height = (int)(cover_width*(25.0f/345.0f));
		int	subinfo_y_offset = (int)(SUBINFO_OFFSET_Y2*mdisplay_width);
		int	subinfo_item_height = (int)(cover_width*(38.0f/345.0f));
		int	subinfo_font_height = (int)(cover_width*(25.0f/345.0f));
		// Pixel heights divided by density, because TextView.setTextSize(float) takes scaled units
		// rather than pixels.
		float	title_font_size = (float)title_font_height/mDensity;
		float	subinfo_font_size = (float)subinfo_font_height/mDensity;

		FrameLayout frame = new FrameLayout(this.getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(frame, layoutParams);

		//	thumb nail image view
		//-----------------------------------
		mloThumb = new LinearLayout(this.getContext());
		mloThumb.setGravity(Gravity.LEFT|Gravity.TOP);
		mloThumb.setOrientation(LinearLayout.VERTICAL);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		frame.addView(mloThumb, layoutParams);

		mThumbnail = new ImageView(this.getContext());
		mThumbnail.setBackgroundColor(0x0f000000);			//	argb
		layoutParams = new LayoutParams(thumbnail_width, thumbnail_height);
		layoutParams.setMargins(cover_loffset + incover_toffset_x, cover_toffset + incover_toffset_y, 0, 0);
		mloThumb.addView(mThumbnail, layoutParams);
		
		//	group thumb nail intialize
		//-----------------------------------
		mfloGpThumb = new FrameLayout(this.getContext());
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		frame.addView(mfloGpThumb, layoutParams);
		
		
		// Each quadrant gets its own full-size FrameLayout whose padding positions it. Column is
		// kk%2 and row is kk/2, and the second column or row is shifted by half the thumbnail plus
		// 1 px, leaving a one-pixel gap.
		for( int kk=0 ; kk<4 ; kk++ )		{
			FrameLayout floDummy = new FrameLayout(this.getContext());
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mfloGpThumb.addView(floDummy, layoutParams);

			mGroupThumbnail[kk] = new ImageView(this.getContext());
			mGroupThumbnail[kk].setBackgroundColor(0x0f000000);			//	argb
			layoutParams = new LayoutParams(thumbnail_width/2, thumbnail_height/2);
			int		gpthumb_loffset = ((kk%2) == 1 ? (thumbnail_width/2+1) : 0);
			int		gpthumb_toffset = ((kk/2) == 1 ? (thumbnail_height/2+1) : 0);
			floDummy.setPadding(cover_loffset + incover_toffset_x+gpthumb_loffset, cover_toffset + incover_toffset_y+gpthumb_toffset, 0, 0);
			floDummy.addView(mGroupThumbnail[kk], layoutParams);
		}

		// Only one of the single and group layers is visible at a time; setGroupThumb keeps them
		// in step later.
		mloThumb.setVisibility(mbGroupThumb == true?View.INVISIBLE:View.VISIBLE);
		mfloGpThumb.setVisibility(mbGroupThumb == true?View.VISIBLE:View.INVISIBLE);

		//	thumb nail cover
		//-----------------------------------
		LinearLayout loThumbCover = new LinearLayout(this.getContext());
		loThumbCover.setGravity(Gravity.LEFT|Gravity.TOP);
		loThumbCover.setOrientation(LinearLayout.VERTICAL);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		frame.addView(loThumbCover, layoutParams);
		
		// Cover is added after the thumbnails so it draws on top of them.
		if (mbMySlideFolder == true) {
			mFolderCover = (Button) liflater.inflate(R.layout.template_slide_gi_frame_sld_fld, null);
			layoutParams = new LayoutParams(cover_width, cover_height);
			layoutParams.setMargins(cover_loffset, cover_toffset, 0, 0);
			loThumbCover.addView(mFolderCover, layoutParams);

			if (mFolderCover != null) {
				// Id = 0x7fff0000 OR (index << 8) OR a role bit: 1 for the cover, 2 for the check,
				// 4 for the checked button. For index 3 the cover gets 0x7fff0301. Indexes of 256
				// or more spill into the upper bits.
				int id = 0x7fff0000 | (mFolderidx << 8) | 1; 
				mFolderCover.setId(id);			
			}
		}
		else {
			mThumbCover = (ImageView) liflater.inflate(R.layout.template_slide_gi_frame, null);
			layoutParams = new LayoutParams(cover_width, cover_height);
			layoutParams.setMargins(cover_loffset, cover_toffset, 0, 0);
			loThumbCover.addView(mThumbCover, layoutParams);
		}

		//	thumb nail left check
		//-----------------------------------
		if (bNeedCheck == true) {
			FrameLayout loThumbCheck = new FrameLayout(this.getContext());
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			frame.addView(loThumbCheck, layoutParams);

			// select area of CheckBox 
			if (mdisplay_width < 1024) {
				loThumbCheck.setPadding(mbLandscape ? mcell_width - check_size - (int)((float)mcell_width*0.12f) : mcell_width - check_size/2 - (int)((float)mcell_width*0.12f), (int)(cover_toffset*0.3f), 0, 0);
			} else {
				loThumbCheck.setPadding(mcell_width - check_size - (int)((float)mcell_width*0.05f), (int)(cover_toffset*0.5f), 0, 0);
			}

			// Folder cells show two stacked buttons, unchecked and checked, whose visibility is
			// swapped by setChecked. Other cells show one ImageView whose drawable is swapped
			// instead.
			if (mbMySlideFolder == true) {
				mFolderCheck = (Button) liflater.inflate(R.layout.template_slide_gi_frame_sld_fld_check, null);
				layoutParams = new LayoutParams(check_size, check_size);
				loThumbCheck.addView(mFolderCheck, layoutParams);

				if (mFolderCheck != null) {
					int id = 0x7fff0000 | (mFolderidx << 8) | 2; 
					mFolderCheck.setId(id);			
				}

				mFolderChecked = (Button) liflater.inflate(R.layout.template_slide_gi_frame_sld_fld_checked, null);
				layoutParams = new LayoutParams(check_size, check_size);
				loThumbCheck.addView(mFolderChecked, layoutParams);

				if (mFolderChecked != null) {
					int id = 0x7fff0000 | (mFolderidx << 8) | 4; 
					mFolderChecked.setId(id);			
				}
			}
			else {
				mThumbCheck = new ImageView(this.getContext());
				mThumbCheck.setImageResource(R.drawable.checkbox_n);
				layoutParams = new LayoutParams(check_size, check_size);
				loThumbCheck.addView(mThumbCheck, layoutParams);
			}
		}

		//	template icon
		//-----------------------------------
		if (bNeedTmpltIcon == true) {
			LinearLayout loTmpltIcon = new LinearLayout(this.getContext());
			loTmpltIcon.setGravity(Gravity.LEFT|Gravity.TOP);
			loTmpltIcon.setOrientation(LinearLayout.VERTICAL);
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			frame.addView(loTmpltIcon, layoutParams);

			tmpltIcon_size = (int)((float)cover_width*102.0f/358.0f);
			int tmpltIcon_height = (int)((float)tmpltIcon_size*104.0f/102.0f);

			mTmpltIcon = new ImageView(this.getContext());
			mTmpltIcon.setImageResource(R.drawable.template_icon);
			layoutParams = new LayoutParams(tmpltIcon_size, tmpltIcon_height);
			layoutParams.setMargins(cover_loffset, cover_toffset, 0, 0);
			loTmpltIcon.addView(mTmpltIcon, layoutParams);
			
			showTemplateIcon(false);
		}
		else if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP) {
			LinearLayout loTmpltIcon = new LinearLayout(this.getContext());
			loTmpltIcon.setGravity(Gravity.LEFT|Gravity.TOP);
			loTmpltIcon.setOrientation(LinearLayout.VERTICAL);
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			frame.addView(loTmpltIcon, layoutParams);

			tmpltIcon_size = (int)((float)cover_width*82.0f/358.0f);

			mTmpltIcon = new ImageView(this.getContext());
			mTmpltIcon.setImageResource(R.drawable.new_template_icon);
			layoutParams = new LayoutParams(tmpltIcon_size, tmpltIcon_size);
			layoutParams.setMargins(cover_loffset+incover_toffset_x, cover_toffset+incover_toffset_y, 0, 0);
			loTmpltIcon.addView(mTmpltIcon, layoutParams);

			showUpdateReleased(false);
		}

		//	Title
		//-----------------------------------
		LinearLayout loTitle = new LinearLayout(this.getContext());
		loTitle.setGravity(Gravity.LEFT|Gravity.TOP);
		loTitle.setOrientation(LinearLayout.VERTICAL);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		frame.addView(loTitle, layoutParams);
		
		mTitle = (TextView)liflater.inflate(R.layout.template_slide_gi_title, null);
		mTitle.setGravity(Gravity.LEFT);
		mTitle.setSingleLine();
		mTitle.setTextSize(title_font_size);
		layoutParams = new LayoutParams(thumbnail_width, title_item_height);
		// Top margin equals the cover's bottom edge (cover_toffset + cover_height) plus
		// info_y_offset, so the title sits just under the cover and is as wide as the thumbnail.
		layoutParams.setMargins(cover_loffset+incover_toffset_x, cover_toffset+incover_toffset_y+thumbnail_height+info_y_offset+incover_toffset_y, 0, cover_toffset);
		loTitle.addView(mTitle, layoutParams);

		//	Step Info
		//-----------------------------------
		LinearLayout loStepInfo = new LinearLayout(this.getContext());
		loStepInfo.setGravity(Gravity.LEFT|Gravity.TOP);
		loStepInfo.setOrientation(LinearLayout.VERTICAL);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		frame.addView(loStepInfo, layoutParams);

		mStepInfo = (TextView)liflater.inflate(R.layout.template_slide_gi_subinfo, null);
		mStepInfo.setGravity(Gravity.LEFT);
		mStepInfo.setTextSize(subinfo_font_size);
		mStepInfo.setSingleLine();
		// Step info and date share one row beneath the title, each half the thumbnail width.
		// subinfo_y_offset is negative and pulls the row up slightly.
		layoutParams = new LayoutParams(thumbnail_width/2, subinfo_item_height);
		layoutParams.setMargins(cover_loffset+incover_toffset_x, cover_toffset+incover_toffset_y+thumbnail_height+info_y_offset+title_item_height+subinfo_y_offset+incover_toffset_y, 0, 0);
		loStepInfo.addView(mStepInfo, layoutParams);

		//	Date Info
		//-----------------------------------
		LinearLayout loDateInfo = new LinearLayout(this.getContext());
		loDateInfo.setGravity(Gravity.LEFT|Gravity.TOP);
		loDateInfo.setOrientation(LinearLayout.VERTICAL);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		frame.addView(loDateInfo, layoutParams);

		mDateInfo = (TextView)liflater.inflate(R.layout.template_slide_gi_subinfo, null);
		mDateInfo.setGravity(Gravity.RIGHT);
		mDateInfo.setTextSize(subinfo_font_size);
		mDateInfo.setSingleLine();
		
		layoutParams = new LayoutParams(thumbnail_width/2, subinfo_item_height);
		// Offset by half the thumbnail width and right-aligned, so the date sits at the row's
		// right end.
		layoutParams.setMargins(cover_loffset+incover_toffset_x+thumbnail_width/2, cover_toffset+incover_toffset_y+thumbnail_height+info_y_offset+title_item_height+subinfo_y_offset+incover_toffset_y, 0, 0);
		loDateInfo.addView(mDateInfo, layoutParams);
	}
	
    /**
     * Scales a value designed for the reference width to the current width, rounding half up. For
     * example, 305 in portrait at width 720 gives 203.33 + 0.5, which truncates to 203.
     */
    public int getCurrentVlaue(int hardCodingValue, int curScreenWidth) {
         return (int)((mbLandscape ? (float)hardCodingValue*curScreenWidth/1920f+0.5f : (float)hardCodingValue*curScreenWidth/1080f+0.5f));
    }
	 
	/**
	 * Re-stamps all three folder button ids with the new index, using the same role bits as
	 * initGridItemView; buttons that were never created are skipped.
	 */
	public void setFolderIdx(int folderidx) {
		mFolderidx = folderidx;

		if (mFolderCheck != null) {
			int id = 0x7fff0000 | (mFolderidx << 8) | 2; 
			mFolderCheck.setId(id);			
		}
		if (mFolderCover != null) {
			int id = 0x7fff0000 | (mFolderidx << 8) | 1; 
			mFolderCover.setId(id);			
		}
		if (mFolderChecked != null) {
			int id = 0x7fff0000 | (mFolderidx << 8) | 4; 
			mFolderChecked.setId(id);			
		}
	}

	/**
	 * Hides both folder buttons without changing mChecked. A later setChecked or ToggleCheck makes
	 * one of them visible again.
	 */
	public void disableFolderCheck() {
		if (mFolderCheck != null) {
			mFolderCheck.setVisibility(View.INVISIBLE);
		}
		if (mFolderChecked != null) {
			mFolderChecked.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only swaps which layer is visible; images already set on either layer are kept.
	 */
	public void setGroupThumb(boolean group) {
		mbGroupThumb = group;

		if( mloThumb != null )				{
			mloThumb.setVisibility(mbGroupThumb == true ? View.INVISIBLE : View.VISIBLE);
		}
		if( mfloGpThumb != null )			{
			mfloGpThumb.setVisibility(mbGroupThumb == true ? View.VISIBLE : View.INVISIBLE);
		}
	}

	 public boolean isGroupThumb() {
		return mbGroupThumb;
	}

	public void setThumbnailScaleType(ScaleType scaleType)			{
		mScaleType = scaleType;
	}
	
	/**
	 * In group mode the bitmap goes to quadrant 0 only. A null bitmap clears and hides the single
	 * thumbnail and marks it not loaded.
	 */
	public void setThumbnailBitmap(Bitmap bm)			{
		if( mbGroupThumb == true )					{
			setThumbnailBitmap(bm, 0);
		}
		else if( mThumbnail != null )				{
			if( bm == null ) {
				mThumbLoaded = false;
				mThumbnail.setImageDrawable(null);
				mThumbnail.setVisibility(View.INVISIBLE);
			} else {
				mThumbLoaded = true;
				mThumbnail.setVisibility(View.VISIBLE);
				mThumbnail.setScaleType(mScaleType);
				mThumbnail.setImageBitmap(bm);
			}
		}
	}

	/**
	 * A group thumbnail counts as loaded only when all four quadrants hold a bitmap.
	 */
	public boolean isThumbnailLoaded() {
		if( mbGroupThumb == true ) {
			return isThumbnailLoaded(0) && isThumbnailLoaded(1) && isThumbnailLoaded(2) && isThumbnailLoaded(3);
		} else {
			return mThumbLoaded;
		}
	}

	/**
	 * idx must be 0 to 3, or the array access throws. A null bitmap clears the quadrant but,
	 * unlike the single thumbnail, leaves its visibility unchanged.
	 */
	public void setThumbnailBitmap(Bitmap bm, int idx)			{
		if( mGroupThumbnail != null && mGroupThumbnail[idx] != null )				{
			if( bm == null ) {
				mGpThumbLoaded[idx] = false;
				mGroupThumbnail[idx].setImageDrawable(null);
			} else {
				mGpThumbLoaded[idx] = true;
				mGroupThumbnail[idx].setVisibility(View.VISIBLE);
				mGroupThumbnail[idx].setScaleType(mScaleType);
				mGroupThumbnail[idx].setImageBitmap(bm);
			}
		}
	}
	
	public boolean isThumbnailLoaded(int idx) {
		return mGpThumbLoaded[idx];
	}

	/**
	 * Null or empty text hides the title and keeps any earlier text.
	 */
	public void setTitle(String info) {
		if( mTitle != null )		{
			if( info == null || info.length() == 0 ) {
				mTitle.setVisibility(View.INVISIBLE);
			} else {
				mTitle.setVisibility(View.VISIBLE);
				mTitle.setText(info);
			}
		}
	}

	/**
	 * Zero hides the line. Otherwise it shows the count and the localized word in parentheses. It
	 * shares mStepInfo with setSlideNumber and setFontFileSize, so the last call wins.
	 */
	public void setStepInfo(int cnt) {
		if( mStepInfo != null )			{
			String info = "";

			if( cnt == 0 )		info = "";
			else				info = "( " + Integer.toString(cnt) + " " + getResources().getString(R.string.steps) + " )";

			if( info == null || info.length() == 0 ) {
				mStepInfo.setVisibility(View.INVISIBLE);
			} else {
				mStepInfo.setVisibility(View.VISIBLE);
				mStepInfo.setText(info);
			}
		}
	}

	public void setSlideNumber(int cnt) {
		if( mStepInfo != null )			{
			String info = "";
			
			if( cnt == 0 )		info = "";
			else				info = "( " + Integer.toString(cnt) + " " + getResources().getString(R.string.slides) + " )";

			if( info == null || info.length() == 0 ) {
				mStepInfo.setVisibility(View.INVISIBLE);
			} else {
				mStepInfo.setVisibility(View.VISIBLE);
				mStepInfo.setText(info);
			}
		}
	}

	/**
	 * Needs a non-null id of at least 8 characters, or substring throws. It reorders characters
	 * 4-5, 6-7 and 0-3, so an id shaped yyyyMMdd... shows as MM/dd/yyyy.
	 */
	public void setDateInfo(String id) {
		if( mDateInfo != null )			{
			String info = "";

			if( id == "" || id.length() == 0 )
				info = "";
			else
				info = id.substring(4,6) + "/" + id.substring(6,8) + "/" + id.substring(0,4);

			if( info == null || info.length() == 0 ) {
				mDateInfo.setVisibility(View.INVISIBLE);
			} else {
				mDateInfo.setVisibility(View.VISIBLE);
				mDateInfo.setText(info);
			}
		}
	}
	/**
	 * Unlike the other setters, this one and setInfo02 show the line even for null or empty text.
	 */
	public void setInfo01(String info) {
		if( mStepInfo != null )			{
			mStepInfo.setVisibility(View.VISIBLE);
			mStepInfo.setText(info);
		}
	}

	public void setInfo02(String info) {
		if( mDateInfo != null )			{
			mDateInfo.setVisibility(View.VISIBLE);
			mDateInfo.setText(info);
		}
	}

	public void setFontFileSize(String info) {
		if( mStepInfo != null )			{
			if( info == null || info.length() == 0 ) {
				mStepInfo.setVisibility(View.INVISIBLE);
			} else {
				mStepInfo.setVisibility(View.VISIBLE);
				mStepInfo.setText(info);
			}
		}
	}

	public void setFontFileDate(String info) {
		if( mDateInfo != null )			{
			if( info == null || info.length() == 0 ) {
				mDateInfo.setVisibility(View.INVISIBLE);
			} else {
				mDateInfo.setVisibility(View.VISIBLE);
				mDateInfo.setText(info);
			}
		}
	}

	/**
	 * Flips mChecked. When a plain check mark exists, setChecked redraws it and also updates the
	 * folder buttons. The lines below repeat that folder update for folder cells, which have no
	 * plain check mark.
	 */
	public void ToggleCheck() {
		mChecked = !mChecked;
		
		if( mThumbCheck != null )		{
			setChecked(mChecked);
		}

		if( mFolderCheck != null )		{
			mFolderCheck.setVisibility(mChecked ? View.INVISIBLE : View.VISIBLE);
		}
		if( mFolderChecked != null )		{
			mFolderChecked.setVisibility(mChecked ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	public boolean getChecked() {
		return mChecked;
	}
	
	/**
	 * Plain cells swap the check drawable; folder cells show exactly one of the unchecked and
	 * checked buttons.
	 */
	public void setChecked(boolean bSet) {
		mChecked = bSet;

		if( mThumbCheck != null )		{
			if( mChecked == true ) {
				mThumbCheck.setImageResource(R.drawable.checkbox_s);
			} else {
				mThumbCheck.setImageResource(R.drawable.checkbox_n);
			}
		}

		if( mFolderCheck != null )		{
			mFolderCheck.setVisibility(mChecked ? View.INVISIBLE : View.VISIBLE);
		}
		if( mFolderChecked != null )		{
			mFolderChecked.setVisibility(mChecked ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	/**
	 * Has an effect only on the page type whose badge initGridItemView created, so mTmpltIcon is
	 * non-null whenever it is used.
	 */
	public void showTemplateIcon(boolean bShow)	{
		if( mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL )		{
			mTmpltIcon.setVisibility(bShow == true ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void showUpdateReleased(boolean isShow) {
		if( mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP )		{
			mTmpltIcon.setVisibility((isShow == true) ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
