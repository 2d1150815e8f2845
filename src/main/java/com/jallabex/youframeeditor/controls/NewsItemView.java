/*
 * Builds one template news item out of child views. When the item has more than one sub-item
 * group, the first image of group 0 becomes a plain coloured background and group 1 supplies the
 * content; otherwise group 0 supplies it. From the content group it adds a thumbnail image, a
 * second image kept as the QR code, and a one-line title. Each is sized and placed by passing 1920
 * (for x and width) or 1080 (for y and height), with the device size, to res_px2device_px.
 * initView stores the template id that getImagePath reads, so it must run before any image path is
 * built, and uninit frees the bitmaps it loaded.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemImageData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.data.TemplateNewsItemData;
import com.jallabex.youframeeditor.utils.YouFrameFontUtils;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

public class NewsItemView  extends FrameLayout {

	private Context mContext = null;
	/**
	 * Set to true only when the item has more than one group; it decides whether group 0 is drawn
	 * as background and group 1 as content.
	 */
	private boolean mbBgNeeded = false;
	private String msdCardPath;	
	private int m_nDeviceWidth;
	private int m_nDeviceHeight;
	private int mWidth;
	private int mHeight;
	private String mTmpltId;
	private boolean mbThumb = false;
	
	// Thumbnail
	private ImageView mivThumbnail = null;
	/**
	 * Marks mbmpThumbnail as the bundled resource bitmap, so uninit can tell it apart from a
	 * loaded one.
	 */
	private boolean mbThumbFromRes = false;
	private Bitmap mbmpThumbnail = null;	
	
	private ImageView mivQrCode = null;
	private Bitmap mbmpQrCode = null;
	
	private TextViewPlus mtvpTitle = null;
	
	
	/**
	 * sdCardPath is the root under which the YouFrameDevice font and image folders are looked up;
	 * no child view is built until initView runs.
	 */
	public NewsItemView(Context context, String sdCardPath) {
		super(context);
		
		mContext = context;
		this.msdCardPath = sdCardPath;
	}
	
	/**
	 * nOrgWidth and nOrgHeight are only stored, and all sizing uses the device size. Only the
	 * first two groups are ever read, so any further groups are ignored. A null item, or a missing
	 * or empty group list, returns before any view is added.
	 */
	public void initView(int nDeviceWidth, int nDeviceHeight, int nOrgWidth, int nOrgHeight, TemplateNewsItemData newsItem, String tmpltId, boolean bThumb) {
		
		if(newsItem == null)return;
		this.m_nDeviceWidth = nDeviceWidth;
		this.m_nDeviceHeight = nDeviceHeight;
		this.mWidth = nOrgWidth;
		this.mHeight = nOrgHeight;
		this.mTmpltId = tmpltId;
		this.mbThumb = bThumb;
		
		if(newsItem == null || newsItem.arSubItemGroupData == null || newsItem.arSubItemGroupData.size() == 0)return;
		
		// Example: with two groups, group 0 gives the background and group 1 the content; with one
		// group, group 0 gives the content.
		if(newsItem.arSubItemGroupData.size() > 1)
			mbBgNeeded = true;
		
		SubItemGroupData subItemGroupData = null;
		if(mbBgNeeded){
			// 1st group: background
			subItemGroupData = newsItem.arSubItemGroupData.get(0);
			if(subItemGroupData != null && subItemGroupData.arSubItemImageData.size() >= 1){
				SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(0);
				if(subItemImageData != null){
					// The background ImageView never gets an image, only the optional colour, so
					// without strBGColor it adds an empty box.
					int nNewWidth = YouFrameUtils.res_px2device_px(1920, subItemImageData.nWidth, m_nDeviceWidth);
					int nNewHeight = YouFrameUtils.res_px2device_px(1080, subItemImageData.nHeight, m_nDeviceHeight);
					ImageView ivBack = new ImageView(mContext);
					FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(nNewWidth, nNewHeight);
					param.leftMargin = YouFrameUtils.res_px2device_px(1920, subItemImageData.nX, m_nDeviceWidth);
					param.topMargin =  YouFrameUtils.res_px2device_px(1080, subItemImageData.nY, m_nDeviceHeight);					
					addView(ivBack, param);
					
					// Color.parseColor throws IllegalArgumentException for a string it cannot
					// parse, which ends initView here with later views not added.
					if(subItemImageData.strBGColor != null)
						ivBack.setBackgroundColor(Color.parseColor(subItemImageData.strBGColor));						
				}
			}
			
			subItemGroupData = newsItem.arSubItemGroupData.get(1);
		}
		else{
			subItemGroupData = newsItem.arSubItemGroupData.get(0);
		}
		
		
		if(subItemGroupData != null){
			
			if(subItemGroupData.arSubItemImageData.size() >= 1){
				// nDispalySetting has two effects in this method: 1 swaps the thumbnail for the
				// bundled Twitter icon, and 255 hides the whole item at the end.
				int nQRType = newsItem.nDispalySetting;
				
				SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(0);
				if(subItemImageData != null){
					int nNewWidth = YouFrameUtils.res_px2device_px(1920, subItemImageData.nWidth, m_nDeviceWidth);
					int nNewHeight = YouFrameUtils.res_px2device_px(1080, subItemImageData.nHeight, m_nDeviceHeight);
					mivThumbnail = new ImageView(mContext);
					FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(nNewWidth, nNewHeight);
					param.leftMargin = YouFrameUtils.res_px2device_px(1920, subItemImageData.nX, m_nDeviceWidth);
					param.topMargin =  YouFrameUtils.res_px2device_px(1080, subItemImageData.nY, m_nDeviceHeight);					
					addView(mivThumbnail, param);
					// FIT_XY stretches the bitmap to fill the scaled box without keeping its
					// aspect ratio.
					mivThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
					
					if(subItemImageData.strSrcUrl != null){
						String strImgPath = getImagePath(subItemImageData.strSrcUrl,subItemImageData.nIsDefault);
						mbmpThumbnail = YouFrameUtils.loadBitmap(strImgPath, false);
						// The swap only happens when strSrcUrl is set, and the icon replaces the
						// bitmap just loaded from the path.
						if(nQRType == 1){	// Twitter
							Drawable drawTwitterIcon = getResources().getDrawable( R.drawable.twitter_icon);
							BitmapDrawable bitDraw = (BitmapDrawable)drawTwitterIcon;
							mbmpThumbnail = bitDraw.getBitmap();
							mbThumbFromRes = true;
						}
						// When loading fails, the ImageView stays in the layout with no image.
						if(mbmpThumbnail != null){
							BitmapDrawable bdThumb = new BitmapDrawable(getResources(), mbmpThumbnail);
							if(bdThumb != null){
								// Filtering, anti-aliasing and dithering smooth the bitmap as
								// FIT_XY scales it.
								bdThumb.setFilterBitmap(true);
								bdThumb.setAntiAlias(true);
								bdThumb.setDither(true);								
								
								mivThumbnail.setImageDrawable(bdThumb);
							}
						}
					}
				}
			}
			
			// The group's second image is the QR code. It is placed and loaded like the thumbnail
			// but has no icon swap, so uninit always recycles it.
			if(subItemGroupData.arSubItemImageData.size() >= 2){
				SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(1);
				if(subItemImageData != null){
					int nNewWidth = YouFrameUtils.res_px2device_px(1920, subItemImageData.nWidth, m_nDeviceWidth);
					int nNewHeight = YouFrameUtils.res_px2device_px(1080, subItemImageData.nHeight, m_nDeviceHeight);
					mivQrCode = new ImageView(mContext);
					FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(nNewWidth, nNewHeight);
					param.leftMargin = YouFrameUtils.res_px2device_px(1920, subItemImageData.nX, m_nDeviceWidth);
					param.topMargin =  YouFrameUtils.res_px2device_px(1080, subItemImageData.nY, m_nDeviceHeight);					
					addView(mivQrCode, param);
					mivQrCode.setScaleType(ImageView.ScaleType.FIT_XY);
					
					if(subItemImageData.strSrcUrl != null){
						String strImgPath = getImagePath(subItemImageData.strSrcUrl,subItemImageData.nIsDefault);
						mbmpQrCode = YouFrameUtils.loadBitmap(strImgPath, false);
						if(mbmpQrCode != null){
							BitmapDrawable bdThumb = new BitmapDrawable(getResources(), mbmpQrCode);
							if(bdThumb != null){
								bdThumb.setFilterBitmap(true);
								bdThumb.setAntiAlias(true);
								bdThumb.setDither(true);								
								
								mivQrCode.setImageDrawable(bdThumb);
							}
						}
					}
				}
			}
			
			if(subItemGroupData.arSubItemTextData.size() >= 1){
				SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(0);
				if(subItemTextData != null){
					
					int nNewWidth = YouFrameUtils.res_px2device_px(1920, subItemTextData.nWidth, m_nDeviceWidth);
					int nNewHeight = YouFrameUtils.res_px2device_px(1080, subItemTextData.nHeight, m_nDeviceHeight);
					
					mtvpTitle = new TextViewPlus(mContext);
					// The title sits in a full-size wrapper whose left padding gives its x
					// position. The text's nY is not applied, so the title is drawn at the top of
					// the item.
					FrameLayout floDummy = new FrameLayout(mContext);					
					FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
					addView(floDummy, param);
					
					int nX = YouFrameUtils.res_px2device_px(1920, subItemTextData.nX, m_nDeviceWidth);					
					floDummy.setPadding(nX, 0, 0, 0);
					
					FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams(nNewWidth, nNewHeight);
					floDummy.addView(mtvpTitle, param1);
					
					// A stroke is set only when a colour and a positive width are both given.
					if(subItemTextData.strStrokeColor != null && subItemTextData.fStrokeWidth > 0){
						mtvpTitle.setStrokeWidth(subItemTextData.fStrokeWidth);
						mtvpTitle.setStrokeColor(subItemTextData.strStrokeColor);
					}					
								
					// The font file is looked up by name under the Fonts folder of the sdCardPath
					// root, and the same path is passed to findActualFontSize below.
					mtvpTitle.setFont(this.msdCardPath + "/YouFrameDevice/Fonts/" + subItemTextData.strFontType, subItemTextData.nFontStyle);
					mtvpTitle.setGravity(YouFrameUtils.getGravity(subItemTextData.strAlign));
					
					// Thumbnails use the scaled height as it is; doubling it only made up for the
					// second scaling, and would now give text twice the box's share.
					int nFontSizeHeight = nNewHeight;					
					// Worked example: a 100 px box height at 1080 on a 720-high device gives 66,
					// and a font size of 50 gives 33 px. The box height is already scaled in
					// nNewHeight.
					int nFontSize = nFontSizeHeight*subItemTextData.nFontSize/100;
					int nActualFontSize = YouFrameFontUtils.findActualFontSize(nFontSize, this.msdCardPath + "/YouFrameDevice/Fonts/" + subItemTextData.strFontType);
					// The pixel size goes through pixelsToSp because TextView.setTextSize(float)
					// takes scaled-pixel units.
					mtvpTitle.setTextSize(YouFrameUtils.pixelsToSp(mContext, Float.valueOf(nActualFontSize)));
										
					if(subItemTextData.strFontColor != null){
						mtvpTitle.setTextColor(Color.parseColor(subItemTextData.strFontColor));
					}
					
					if(subItemTextData.strBGColor != null){
						mtvpTitle.setBackgroundColor(Color.parseColor(subItemTextData.strBGColor));
					}
					
					// The shadow is applied when both a colour and a positive radius are set.
					// Radius and both offsets scale against the 1920 width.
					if(subItemTextData.strShadowColor != null && subItemTextData.fShadowRadius > 0){
						mtvpTitle.setShadowLayer(
								YouFrameUtils.res_px2device_px(1920, subItemTextData.fShadowRadius, m_nDeviceWidth), 
								YouFrameUtils.res_px2device_px(1920, subItemTextData.fShadowDX, m_nDeviceWidth), 
								YouFrameUtils.res_px2device_px(1920, subItemTextData.fShadowDY, m_nDeviceWidth), 
								Color.parseColor(subItemTextData.strShadowColor));
					}
					
					mtvpTitle.setSingleLine(true);
					mtvpTitle.setText(subItemTextData.strText);
				}
			}
			// INVISIBLE hides the item but keeps its space in the layout. This runs only when a
			// content group exists; otherwise the view keeps its previous visibility.
			setVisibility(newsItem.nDispalySetting == 255 ? View.INVISIBLE : View.VISIBLE);
		}
	}
	
	/**
	 * When nIsDefault is 1, the image comes from the shared default ETC folder. Otherwise the
	 * template's Temp copy is used if it exists, and the SaveTemplate copy is returned in its
	 * place, without checking that one exists. A null name returns null.
	 */
	private String getImagePath(String strImgFName, int nIsDefault){
		
		if(strImgFName == null) return null;
		
		if(nIsDefault == 1)
		{
			return this.msdCardPath + "/YouFrameDevice/DefaultResource/Image/ETC/" + strImgFName;
		}
		else
		{
			String strImagePath = this.msdCardPath + "/YouFrameDevice/Temp/" + this.mTmpltId + "/resource/" + strImgFName;
			if(!YouFrameUtils.FileExists(strImagePath))
			{
				strImagePath = this.msdCardPath + "/YouFrameDevice/SaveTemplate/" + this.mTmpltId + "/resource/" + strImgFName;				
			}
			
			return strImagePath;
		}
	}
	
	/**
	 * Recycles both bitmaps, except the Twitter icon bitmap, which comes from app resources and is
	 * left alone. Clearing the fields makes a second call do nothing.
	 */
	public void uninit(){
		if(mbmpThumbnail != null){
			if(!mbThumbFromRes)
				mbmpThumbnail.recycle();
			mbmpThumbnail = null;
		}
		
		if(mbmpQrCode != null){
			mbmpQrCode.recycle();
			mbmpQrCode = null;
		}
	}	
}
