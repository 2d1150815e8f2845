/*
 * An Android preference row that shows up to ten image slots, each with a thumbnail, an add
 * button, a delete button and an underline bar, and fills the thumbnails from image files under an
 * SD card path. onCreateView inflates a fixed ten-slot layout and shows the first mnImageAddCnt
 * slots. It sizes them from the given pixel width through getCurrentVlaue, rewrites the button
 * ids, and positions each thumbnail with repositionThumbnail, which then calls refreshThumbnail.
 * Image data comes from a SubItemGroupData or a TemplateImageItemData, and the SubItemGroupData is
 * used when both are set. refreshThumbnail and updateThumbnail resolve each slot's file with
 * getImagePath, then decode and scale it and cache it in marBmpThumb, which unitnit recycles.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemImageData;
import com.jallabex.youframeeditor.data.TemplateImageItemData;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;

public class Image10ExAddPreference extends Preference {
	/**
	 * Number of slots in the layout and in each id array below, and the cap on the requested slot
	 * count.
	 */
	private final int MAX_IMAGE_CNT = 10;
	/**
	 * Per-slot view ids indexed by slot 0..9; every array here must keep MAX_IMAGE_CNT entries in
	 * the same slot order. These frames get the left and top padding that places each thumbnail.
	 */
	private static final int idFloImageMainPad[] = {
		R.id.flo_add1_pad,
		R.id.flo_add2_pad,
		R.id.flo_add3_pad,
		R.id.flo_add4_pad,
		R.id.flo_add5_pad,
		R.id.flo_add6_pad,
		R.id.flo_add7_pad,
		R.id.flo_add8_pad,
		R.id.flo_add9_pad,
		R.id.flo_add10_pad,
	};
	/**
	 * Delete-button frames, sized to the scaled button width and height in onCreateView.
	 */
	private static final int floImageDelBg[] = {
		R.id.flo_image_del1_bg,
		R.id.flo_image_del2_bg,
		R.id.flo_image_del3_bg,
		R.id.flo_image_del4_bg,
		R.id.flo_image_del5_bg,
		R.id.flo_image_del6_bg,
		R.id.flo_image_del7_bg,
		R.id.flo_image_del8_bg,
		R.id.flo_image_del9_bg,
		R.id.flo_image_del10_bg,
	};
	/**
	 * Thumbnail boxes, sized by repositionThumbnail.
	 */
	private static final int idFloImageMainBg[] = {
		R.id.flo_add1_bg,
		R.id.flo_add2_bg,
		R.id.flo_add3_bg,
		R.id.flo_add4_bg,
		R.id.flo_add5_bg,
		R.id.flo_add6_bg,
		R.id.flo_add7_bg,
		R.id.flo_add8_bg,
		R.id.flo_add9_bg,
		R.id.flo_add10_bg,
	};
	/**
	 * ImageViews that show the scaled thumbnail, the empty placeholder or a fill color.
	 */
	private static final int idIvImageAdd[] = {
		R.id.img_add1,
		R.id.img_add2,
		R.id.img_add3,
		R.id.img_add4,
		R.id.img_add5,
		R.id.img_add6,
		R.id.img_add7,
		R.id.img_add8,
		R.id.img_add9,
		R.id.img_add10,
	};
	/**
	 * Add buttons; onCreateView replaces their ids with encoded values.
	 */
	private static final int idBtnImageAdd[] = {
		R.id.btn_add1,
		R.id.btn_add2,
		R.id.btn_add3,
		R.id.btn_add4,
		R.id.btn_add5,
		R.id.btn_add6,
		R.id.btn_add7,
		R.id.btn_add8,
		R.id.btn_add9,
		R.id.btn_add10,
	};
	/**
	 * Delete buttons; onCreateView replaces their ids with encoded values.
	 */
	private static final int idbtnImageDel[] = {
		R.id.btn_image_del1,
		R.id.btn_image_del2,
		R.id.btn_image_del3,
		R.id.btn_image_del4,
		R.id.btn_image_del5,
		R.id.btn_image_del6,
		R.id.btn_image_del7,
		R.id.btn_image_del8,
		R.id.btn_image_del9,
		R.id.btn_image_del10,
	};
	/**
	 * Frames whose top padding places the underline at the bottom of each slot.
	 */
	private static final int idfloAddImageBarPd[] = {
		R.id.flo_add_image_bar1_pd,
		R.id.flo_add_image_bar2_pd,
		R.id.flo_add_image_bar3_pd,
		R.id.flo_add_image_bar4_pd,
		R.id.flo_add_image_bar5_pd,
		R.id.flo_add_image_bar6_pd,
		R.id.flo_add_image_bar7_pd,
		R.id.flo_add_image_bar8_pd,
		R.id.flo_add_image_bar9_pd,
		R.id.flo_add_image_bar10_pd,
	};
	/**
	 * Underline frames, sized to the scaled bar width and height.
	 */
	private static final int idfloAddImageBar[] = {
		R.id.flo_add_image_bar1,
		R.id.flo_add_image_bar2,
		R.id.flo_add_image_bar3,
		R.id.flo_add_image_bar4,
		R.id.flo_add_image_bar5,
		R.id.flo_add_image_bar6,
		R.id.flo_add_image_bar7,
		R.id.flo_add_image_bar8,
		R.id.flo_add_image_bar9,
		R.id.flo_add_image_bar10,
	};
	/**
	 * Frames whose top and right padding place each delete button.
	 */
	private static final int idfloImageDelPd[] = {
		R.id.flo_image_del1_pd,
		R.id.flo_image_del2_pd,
		R.id.flo_image_del3_pd,
		R.id.flo_image_del4_pd,
		R.id.flo_image_del5_pd,
		R.id.flo_image_del6_pd,
		R.id.flo_image_del7_pd,
		R.id.flo_image_del8_pd,
		R.id.flo_image_del9_pd,
		R.id.flo_image_del10_pd,
	};
	/**
	 * Whole-slot containers, made visible only for the first mnImageAddCnt slots.
	 */
	private static final int idfloAddFull[] = {
		R.id.flo_add1_full,
		R.id.flo_add2_full,
		R.id.flo_add3_full,
		R.id.flo_add4_full,
		R.id.flo_add5_full,
		R.id.flo_add6_full,
		R.id.flo_add7_full,
		R.id.flo_add8_full,
		R.id.flo_add9_full,
		R.id.flo_add10_full,
	};
	/**
	 * Pixel width that every reference measurement is scaled to.
	 */
	private int mnWidth;
	private float mfDensity = 1.0f;
	/**
	 * Inflated root view; null until onCreateView runs, and refreshThumbnail does nothing while it
	 * is null.
	 */
	private FrameLayout mfloPref;
	private SubItemGroupData mSubItemGroupData;
	private TemplateImageItemData mTemplateImageItemData = null;
	private Context mContext;
	private String mTemplateID; 
	/**
	 * Packed into bits 8-15 of the button ids, so it must stay below 256 to keep those fields
	 * apart.
	 */
	private int mnGroupIndex;
	private String msdCardPath;
	/**
	 * Scaled thumbnail per slot, where null means none; updateThumbnail recycles the old entry
	 * before replacing it.
	 */
	private ArrayList<Bitmap> marBmpThumb;
	private int mnSpace;
	private int mnCellW;
	/**
	 * Chooses the 1920 or 1080 reference width and the landscape-specific margins.
	 */
	private boolean mbLandscape = false;
	/**
	 * Number of visible slots, capped at MAX_IMAGE_CNT.
	 */
	private int mnImageAddCnt = 1;
	
	/**
	 * There is no lower bound on nImageAddCount: zero or a negative count leaves every slot
	 * hidden.
	 */
	public Image10ExAddPreference(Context context, String sdCardPath,
			int nWidth, float fDensity, SubItemGroupData subItemGroupData,
			String strTemplateID, int nGroupIndex, boolean bCreateText,
			boolean bRegionCover, int nImageAddCount, int nTextCount, boolean bLandscape) {
		super(context);
		mContext = context;
		mnWidth = nWidth;
		mfDensity = fDensity;
		mSubItemGroupData = subItemGroupData;
		mTemplateID = strTemplateID;
		mnGroupIndex = nGroupIndex;
		msdCardPath = sdCardPath;
		mbLandscape = bLandscape;
		mnImageAddCnt = nImageAddCount;
		if(mnImageAddCnt > MAX_IMAGE_CNT) {
			mnImageAddCnt = MAX_IMAGE_CNT;
		}
	}
	/**
	 * Takes template image data instead, leaving mSubItemGroupData null.
	 */
	public Image10ExAddPreference(Context context, String sdCardPath,
			int nWidth, float fDensity,	TemplateImageItemData templateImageItemData,
			String strTemplateID, int nGroupIndex, boolean bCreateText,
			boolean bRegionCover, int nImageAddCount, int nTextCount, boolean bLandscape) {
		super(context);
		mContext = context;
		mnWidth = nWidth;
		mfDensity = fDensity;
		mTemplateImageItemData = templateImageItemData;
		mTemplateID = strTemplateID;
		mnGroupIndex = nGroupIndex;
		msdCardPath = sdCardPath;
		mbLandscape = bLandscape;
		mnImageAddCnt = nImageAddCount;
		if(mnImageAddCnt > MAX_IMAGE_CNT) {
			mnImageAddCnt = MAX_IMAGE_CNT;
		}
	}
	
	/**
	 * Only swaps the data; the thumbnails change on the next refreshThumbnail or applyNewData
	 * call.
	 */
	public void setSubItemGroupData(SubItemGroupData subItemGroupData) {
		mSubItemGroupData = subItemGroupData;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// Recycles thumbnails from an earlier view, then builds ten null entries so
		// updateThumbnail can store any slot by index.
		unitnit();
		marBmpThumb = new ArrayList<Bitmap>();
		int i;
		for(i = 0; i < MAX_IMAGE_CNT; i++) {
			marBmpThumb.add(null);
		}

		try {
			int nLayout = R.layout.pref_add_image_ex_10;
			int nPrefWidth = mnWidth;
			// The other sizes are derived from this 112-unit button width, so vertical sizes
			// follow the same scale as the width.
			int nBtnWidth = getCurrentVlaue(112, nPrefWidth);
			int nMgnL = getCurrentVlaue(78, nPrefWidth);
			// At width 1080 in portrait, nBtnWidth is 112 and this is 34; at width 540 nBtnWidth
			// is 56 and this is 17.
			int nMgnT = (int)((float)nBtnWidth * (34.f/112.f) + 0.5f);
			int nMgnB = (int)((float)nBtnWidth * (34.f/112.f) + 0.5f);
			
			int nUnderBarH = (int)((float)nBtnWidth * (4.f/112.f) + 0.5f);
			int nUnderBarW = getCurrentVlaue(mbLandscape?1564:905, nPrefWidth);
			int nUnderBarMngL = getCurrentVlaue(47, nPrefWidth);
			int nImageBarMidB = (int)((float)nBtnWidth * (22.f/112.f) + 0.5f);
			
			int nImageH = (int)((float)nBtnWidth * (235.f/112.f) + 0.5f);
			int nImageMgnL = getCurrentVlaue(54, nPrefWidth);
			int nBtnMgnR = getCurrentVlaue(mbLandscape?217:132, nPrefWidth);
			int nBtnMgnT = (int)((float)nBtnWidth * (224.f/112.f) + 0.5f);
			int nBtnMgnM = (int)((float)nBtnWidth * (225.f/112.f) + 0.5f);
			int nBtnW = getCurrentVlaue(66, nPrefWidth);
			int nBtnH = (int)((float)nBtnWidth * (66.f/112.f) + 0.5f);
			
			int nCount;
			LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			mfloPref = (FrameLayout) mInflater.inflate(nLayout, parent, false); 
			FrameLayout fLayout;
			
			// Each visible slot i sits one row pitch (nMgnT + nImageH + nImageBarMidB) below the
			// previous one; the pitch is 34+235+22=291 at width 1080.
			for(i = 0; i < MAX_IMAGE_CNT; i++) {
				fLayout = (FrameLayout)mfloPref.findViewById(idfloAddFull[i]);
				if(i >= mnImageAddCnt) {
					fLayout.setVisibility(View.INVISIBLE);
					continue;
				}
				else {
					fLayout.setVisibility(View.VISIBLE);
					nCount = i + 1;
					// The shared container is resized on every visible pass, so its final height
					// is set by the last visible slot.
					fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_add_image);
					FrameLayout.LayoutParams floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
					floPrms.width = nPrefWidth;
					// Three slots at width 1080 give 291*3+34 = 907 pixels.
					floPrms.height = (nMgnT + nImageH + nImageBarMidB) * nCount  + nMgnB;
					fLayout.setLayoutParams(floPrms);
					fLayout = null;
					floPrms = null;
					
					fLayout = (FrameLayout)mfloPref.findViewById(idfloAddImageBarPd[i]);
					// The top padding is the bottom edge of slot i's row, so the bar sits under
					// that row.
					fLayout.setPadding(mbLandscape?nMgnL:nUnderBarMngL, ((nMgnT + nImageH + nImageBarMidB) * nCount),
							0, 0);
					fLayout = (FrameLayout)mfloPref.findViewById(idfloAddImageBar[i]);
					FrameLayout.LayoutParams floPrms_bar = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
					floPrms_bar.width = nUnderBarW;
					floPrms_bar.height = nUnderBarH;
					fLayout.setLayoutParams(floPrms_bar);
					fLayout = null;
					floPrms_bar = null;
					
					// Delete buttons step by nBtnH + nBtnMgnM, which is 66+225=291 at width 1080,
					// the same as the row pitch.
					int nBtnGapH = (nBtnH + nBtnMgnM) * (nCount - 1);
					fLayout = (FrameLayout)mfloPref.findViewById(idfloImageDelPd[i]);
					fLayout.setPadding(0, nBtnMgnT+nBtnGapH,
							mbLandscape?(nBtnMgnR+nBtnW):nBtnMgnR, 0);
					fLayout = (FrameLayout)mfloPref.findViewById(floImageDelBg[i]);
					FrameLayout.LayoutParams floPrms_del = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
					floPrms_del.width = nBtnW;
					floPrms_del.height = nBtnH;
					fLayout.setLayoutParams(floPrms_del);
					fLayout = null;
					floPrms_del = null;
					
					// View id encodes group index, slot index and button kind (1 = add, 4 = delete)
					Button btn = (Button)mfloPref.findViewById(idBtnImageAdd[i]);
					if(btn != null) {
						// Because + binds tighter than |, group 2, slot 3 gives 0x7fff0231 here
						// and 0x7fff0234 for delete; the slot must stay below 16 to fit its 4-bit
						// field.
						btn.setId(0x7fff0000 | (mnGroupIndex<<8) | (i<<4) + 1);
					}
					btn = (Button)mfloPref.findViewById(idbtnImageDel[i]);
					if(btn != null) {
						btn.setId(0x7fff0000 | (mnGroupIndex<<8 | (i<<4)) + 4);
					}
					
                    if(i == 0) {
                        // nMgnB equals nMgnT, so both branches give a top of pitch*i + nMgnT.
                        repositionThumbnail(0, mbLandscape?nMgnL:nImageMgnL, nMgnT);
                    }
                    else {
					    repositionThumbnail(i, mbLandscape?nMgnL:nImageMgnL, (nMgnT + nImageH + nImageBarMidB) * (nCount - 1) + nMgnB);
					}
				}
			}
		} 
		catch (Exception e) {
			e.toString();
		}
		return mfloPref;
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
	}

	/**
	 * Null until onCreateView has run.
	 */
	public FrameLayout getPreferenceFrameLayout() {
		return mfloPref;
	}
	
	/**
	 * Leaves marBmpThumb null, so updateThumbnail stops caching until onCreateView rebuilds the
	 * list. An ImageView still holds its recycled bitmap until it is refreshed.
	 */
	public void unitnit() {
		if(marBmpThumb != null) {
			int i; 
			Bitmap bmp;
			for(i= 0; i < marBmpThumb.size(); i++) {
				bmp = marBmpThumb.get(i);
				if(bmp != null) {
					bmp.recycle();
					bmp = null;
				}
			}
			marBmpThumb.clear();
			marBmpThumb = null;
		}
	}
	
	/**
	 * nGroupIndex picks the single slot to redraw (0..9); mnGroupIndex and the button ids stay
	 * unchanged.
	 */
	public void applyNewData(SubItemGroupData subItemGroupData, int nGroupIndex) {
		mSubItemGroupData = subItemGroupData;
		refreshThumbnail(nGroupIndex);
	}
	
	/**
	 * Only slot 0 is redrawn.
	 */
	public void applyNewData(TemplateImageItemData templateImageItemData) {
		mTemplateImageItemData = templateImageItemData;
		refreshThumbnail(0);
	}
	
	/**
	 * Template data counts as one image whatever its listSrcUrl size; with neither data set the
	 * count is 0, and refreshThumbnail then shows the empty state.
	 */
	public int getImageCount() {
		int nCount = 0;
		if(mSubItemGroupData != null) {
			nCount = mSubItemGroupData.arSubItemImageData.size();
		}
		else if(mTemplateImageItemData != null) {
			nCount = 1;
		}
		return nCount;
	}

	/**
	 * nGroupIndex is the slot index (0..9). The box height uses a 234 ratio and truncates, so at
	 * width 1080 the box is 350 by 234.
	 */
	protected void repositionThumbnail(int nGroupIndex, int nLeftMgn, int nTopMgn) {
		int nPrefWidth = mnWidth;
		int nBtnWidth = getCurrentVlaue(112, nPrefWidth);

		int nImageW = getCurrentVlaue(350, nPrefWidth);
		int nImageH = (int)((float)nBtnWidth * (234.f/112.f));

		FrameLayout fLayout = (FrameLayout)mfloPref.findViewById(idFloImageMainPad[nGroupIndex]);
		if(fLayout != null) {
			fLayout.setPadding(nLeftMgn, nTopMgn, 0, 0);
		}
		fLayout = (FrameLayout)mfloPref.findViewById(idFloImageMainBg[nGroupIndex]);
		if(fLayout != null) {
			FrameLayout.LayoutParams floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			floPrms.width = nImageW;
			floPrms.height = nImageH;
			fLayout.setLayoutParams(floPrms);
			fLayout = null;
			floPrms = null;
		}
		refreshThumbnail(nGroupIndex);
	}

	/**
	 * Scales a measurement from the 1920 (landscape) or 1080 (portrait) reference width and rounds
	 * to the nearest pixel; for example, 112 at landscape width 960 gives 56.
	 */
	public int getCurrentVlaue(int nValue850, int nCurrentWidth) {
		if(mbLandscape) {
			return (int)((float)nValue850 * (float)nCurrentWidth / 1920.0f + 0.5f);
		}
		else {
			return (int)((float)nValue850 * (float)nCurrentWidth / 1080.0f + 0.5f);
		}
	}

	protected void refreshThumbnail(int nGroupIndex) {
		if(mfloPref != null) {
			ImageView iv = (ImageView)mfloPref.findViewById(idIvImageAdd[nGroupIndex]);
			if(iv != null) {
				boolean bClickable = true;
				// With no images at all, only slot 0 shows the placeholder and keeps a clickable
				// add button; the other slots get a grey fill and an unclickable button.
				if(getImageCount() == 0) {
					iv.setVisibility(View.VISIBLE);
					if(nGroupIndex == 0) {
						iv.setImageResource(R.drawable.__230_image_bg);
						iv.setBackgroundColor(Color.TRANSPARENT);
					}
					else {
						iv.setBackgroundColor(0xFFF7F7F7);
						bClickable = false;
					}
				}
				else {
					updateThumbnail(iv, nGroupIndex);
				}
				// bClickable stays true whenever images exist, so a refresh with data enables the
				// button again.
				Button button = (Button)mfloPref.findViewById(idBtnImageAdd[nGroupIndex]);
				if(button != null) {
					button.setClickable(bClickable);
				}
			}
		}
	}

	/**
	 * Returns "" for an index past the list or a null entry; updateThumbnail treats an empty path
	 * as no image.
	 */
	protected String getImagePath(int nGroupIdex) {
		String imgPath = "";
		
		if(mSubItemGroupData != null) {
			if(nGroupIdex >= mSubItemGroupData.arSubItemImageData.size()) {
				return imgPath;
			}
			SubItemImageData subItemImageData = mSubItemGroupData.arSubItemImageData.get(nGroupIdex);
			if(subItemImageData == null) {
				return imgPath;
			}

			String sdCardPath = msdCardPath;
			String resourse = subItemImageData.strSrcUrl;
			// Default resources share one folder, independent of the template.
			if(subItemImageData.nIsDefault == 1) {
				imgPath = sdCardPath
					+ "/YouFrameDevice/DefaultResource/Image/ETC/"
					+ resourse;
			}
			else {
				// With path /sdcard, template T1 and source a.png, this is
				// /sdcard/YouFrameDevice/Temp/T1/resource/a.png.
				imgPath = sdCardPath 
					+ "/YouFrameDevice/Temp/"
					+ mTemplateID
					+ "/resource/"
					+ resourse;
				if(YouFrameUtils.FileExists(imgPath) == false) {
					// The saved-template path is returned even if it does not exist;
					// updateThumbnail checks the file again before loading.
					imgPath = sdCardPath 
						+ "/YouFrameDevice/SaveTemplate/"
						+ mTemplateID
						+ "/resource/"
						+ resourse;
				}
			}
		}
		else if(mTemplateImageItemData != null) {
			if(nGroupIdex >= mTemplateImageItemData.listSrcUrl.size()) {
				return  imgPath;
			}

			String sdCardPath = msdCardPath;
			String resourse = mTemplateImageItemData.listSrcUrl.get(nGroupIdex).strSrcUrl;

			if(mTemplateImageItemData.listSrcUrl.get(nGroupIdex).nIsDefault == 1) {
				imgPath = sdCardPath
					+ "/YouFrameDevice/DefaultResource/Image/ETC/"
					+ resourse;
			}
			else {
				imgPath = sdCardPath 
					+ "/YouFrameDevice/Temp/"
					+ mTemplateID
					+ "/resource/"
					+ resourse;
				if(YouFrameUtils.FileExists(imgPath) == false) {
					imgPath = sdCardPath 
						+ "/YouFrameDevice/SaveTemplate/"
						+ mTemplateID
						+ "/resource/"
						+ resourse;
				}
			}
		}
		
		return imgPath;
	}

	protected void updateThumbnail(ImageView iv, int nGroupIdex) {
	String imgPath = getImagePath(nGroupIdex);
	
	Bitmap bmp = null;
	// The old bitmap is recycled before the new one is loaded, so this slot never keeps two cached
	// bitmaps.
	if(marBmpThumb != null && nGroupIdex < marBmpThumb.size()) {
		bmp = marBmpThumb.get(nGroupIdex);
		if(bmp != null) {
			bmp.recycle();
		}
	}
	bmp = null;
	
	if( imgPath.length() > 0 &&  
		YouFrameUtils.FileExists(imgPath) ) {
		int nPrefWidth = mnWidth;
		int nImageW = getCurrentVlaue(350, nPrefWidth);
		// Half the box width is passed as the requested size for the sampling helper.
		int nSize = nImageW / 2;

		Bitmap bm = null;
		try {
			int sampleSize = YouFrameUtils.getThumbnailSampleSize(imgPath, nSize, nSize);
			bm = YouFrameUtils.loadSafeBitmap(imgPath, sampleSize);
		}
		catch(OutOfMemoryError e) {
			if(bm != null) {
				bm.recycle();
				bm = null;
			}
			System.gc();
		}
		
		if(bm != null) {
			float width = bm.getWidth();
			float height = bm.getHeight();
			if(width != 0 && height != 0) {
				// The longer side is fit to nImageW and the aspect ratio kept: 800x600 at width
				// 350 becomes 350x262, and 600x800 becomes 262x350.
				if(width >= height) {
					height = nImageW * height / width;
					width = nImageW;
				}
				else if(width < height) {
					width = nImageW * width / height;
					height = nImageW;
				}
				// Keeps a very thin image from being scaled to a zero size.
				if(width < 1) width = 1;
	            if(height < 1) height = 1;

	            boolean recycleBm = false;
	            
	            try {
	                bmp = Bitmap.createScaledBitmap (bm, (int)width, (int)height, true); 
	            }
	            catch(OutOfMemoryError e) {
	                if(bmp != null) {
	                    recycleBm = true;
	                    bmp.recycle();
	                    bmp = null;
	                }
	                System.gc();
	            }
	            
	            // createScaledBitmap can return the source itself when the size is unchanged, so
	            // the source is recycled only when a separate copy was made.
	            if(bm != null && (bmp != bm || recycleBm)) bm.recycle();
	            bm = null;
			}
		}
		
	}
	// Caches the result, even null, so the next refresh or unitnit recycles the right bitmap.
	if(marBmpThumb != null && nGroupIdex < marBmpThumb.size()) {
		marBmpThumb.set(nGroupIdex, bmp);	
	}
	String strBGColor = null;
	// Without a bitmap, the slot's own background color is used, or the template's single color.
	if(bmp == null && mSubItemGroupData != null && nGroupIdex < mSubItemGroupData.arSubItemImageData.size()) {
		SubItemImageData subItemImageData = mSubItemGroupData.arSubItemImageData.get(nGroupIdex);
		if(subItemImageData != null) {
			strBGColor = subItemImageData.strBGColor;
		}
	}
	else if(bmp == null && mTemplateImageItemData != null && (nGroupIdex < mTemplateImageItemData.listSrcUrl.size()
			|| mTemplateImageItemData.strBGColor != null)) {
		if(mTemplateImageItemData != null) {
			strBGColor = mTemplateImageItemData.strBGColor;
		}
	}
	if(strBGColor != null) {
		iv.setVisibility(View.VISIBLE);
		iv.setImageDrawable(null);
		// Color.parseColor throws IllegalArgumentException on an unparseable string, and nothing
		// here catches it.
		iv.setBackgroundColor(Color.parseColor(strBGColor));
	}
	else {
		// With neither a bitmap nor a color, the slot is hidden rather than left showing its
		// previous image.
		iv.setVisibility(bmp==null?View.INVISIBLE:View.VISIBLE);
		
		if (bmp != null) {
			iv.setImageBitmap(bmp);
		}
		iv.setBackgroundColor(Color.TRANSPARENT);
	}
	}

}
