package com.jallabex.youframeeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.jallabex.youframeeditor.controls.NewsItemView;
import com.jallabex.youframeeditor.controls.TextViewPlus;
import com.jallabex.youframeeditor.data.SrcUrlItem;
import com.jallabex.youframeeditor.data.TemplateBaseItemData;
import com.jallabex.youframeeditor.data.TemplateBorderItemData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateImageItemData;
import com.jallabex.youframeeditor.data.TemplateNewsItemData;
import com.jallabex.youframeeditor.data.TemplateTextItemData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.data.TemplateVideoItemData;
import com.jallabex.youframeeditor.utils.YouFrameFontUtils;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Editing screen that steps through a template's items one at a time, laying a focus frame with
 * four corner images over the current item and building a view for each item type from its
 * template data.
 */
public class TemplateEditingViewActivity extends Activity implements View.OnClickListener{
	private FrameLayout mfLoFocusEdge;
	private FrameLayout mfLoFullCover;
	private FrameLayout mfLoFocusCover;
	private Button mbtnStepNext;
	private Button mbtnStepPrev;	
	private ImageView frameImage1, frameImage2, frameImage3, frameImage4;
	private SelectView mSelectView;
	private int m_nScreenWidth;
	private int m_nScreenHeight;
	private int m_nDeviceWidth;
	private int m_nDeviceHeight;
	private int m_nTitleHeight;
	private int mFocusEdgeW;
	private float mDensity =1.0f;
	private ArrayList<FrameLayout.LayoutParams> mLoParamsList;
	private int mStepCnt = 0;
	private boolean mbPortraitMode = false;
	private ArrayList<TemplateBaseItemData>		mTmpltItemDataList;
	private ArrayList<TemplateBaseItemData> mTmpltDataList;
	private String msdCardPath;
	private TemplateData mTmpltItemData;
	private TemplateTypeData mTmlptTypeData;
	private float mFocusRatio  = 1.0f;
	private NewsItemView mNewsItemView = null;
	
	/**
	 * Recomputes the step buttons and the focus frame for the item at mStepCnt. mStepCnt must be a
	 * valid index into mLoParamsList and mTmpltItemDataList.
	 */
	public void __viewStep(){
		// Scans forward past items whose nNotEditable is 1; Next is enabled only if an editable or
		// null entry remains. The bound is mTmpltDataList's size while reads come from
		// mTmpltItemDataList, so both lists must be at least as long.
		int nCnt = mStepCnt + 1;
		while(nCnt < mTmpltDataList.size()){
			TemplateBaseItemData item = (TemplateBaseItemData)mTmpltItemDataList.get(nCnt);
			if(item == null || item.nNotEditable != 1)
				break;
			nCnt++;
		}
		mbtnStepNext.setEnabled(nCnt < mTmpltDataList.size());
		
		// Same scan backwards; Prev stays disabled when every earlier item is not editable.
		nCnt = mStepCnt - 1;
		while(nCnt >= 0){
			TemplateBaseItemData item = (TemplateBaseItemData)mTmpltItemDataList.get(nCnt);
			if(item == null || item.nNotEditable != 1)
				break;
			nCnt--;
		}
		mbtnStepPrev.setEnabled(nCnt >= 0);
		
		FrameLayout.LayoutParams prmItem = (FrameLayout.LayoutParams)mLoParamsList.get(mStepCnt);
		FrameLayout.LayoutParams prmFocus;
		
		// Focus size is the item size scaled by mFocusRatio and rounded to the nearest pixel, e.g.
		// 300 * 1.5 + 0.5 gives 450.
		int nW = (int)(prmItem.width * mFocusRatio + 0.5f);
		int nH = (int)(prmItem.height * mFocusRatio + 0.5f);
		
		int nDX = 0, nDY = 0;
		TemplateBaseItemData data = (TemplateBaseItemData)mTmpltItemDataList.get(mStepCnt);
		if(data.fRotate != 0.0f){
			// shift the focus so that it follows the item rotated around its center
			float fDegree = data.fRotate;
			// Angles above 90 are mapped to the negative side, e.g. 270 becomes -90, before the
			// offset is worked out.
			if (fDegree > 90.0f) {
				fDegree = fDegree - 360.0f;
			}
			fDegree = (float)Math.toRadians(fDegree);
			// fWidth is half the diagonal and fTheta the diagonal's angle, so the offset is how
			// far the top-left corner moves when the box turns about its center. For a 100x100 box
			// rotated 90 degrees, fWidth is about 70.7 and nDX is about 100 while nDY is 0.
			float fWidth = (float)Math.sqrt(nW * nW + nH * nH) / 2;
			// A zero nW gives an infinite ratio and atan returns pi/2 rather than throwing.
			float fTheta = (float)Math.atan((double)nH / (double)nW);
			nDX = (int)(((float)Math.cos(fTheta) - (float)Math.cos(fTheta + fDegree)) * fWidth);
			nDY = (int)(((float)Math.sin(fTheta) - (float)Math.sin(fTheta + fDegree)) * fWidth);
		}
		
		prmFocus = new FrameLayout.LayoutParams(nW, nH, Gravity.LEFT | Gravity.TOP);
		// Centers the focus in the device area below the title bar, then adds the rotation offset.
		prmFocus.leftMargin = (int)(((float)m_nDeviceWidth - (float)nW) / 2) + nDX;
		prmFocus.topMargin = (int)(((float)m_nDeviceHeight - (float)m_nTitleHeight - (float)nH) / 2) + nDY;
		mfLoFocusEdge.setLayoutParams(prmFocus);
		mSelectView.setRectParams(prmFocus, data);
		
		// The four corner images are mFocusEdgeW squares placed at top-left, top-right,
		// bottom-right and bottom-left of the nW x nH focus; a focus smaller than mFocusEdgeW
		// gives negative margins.
		prmFocus = new FrameLayout.LayoutParams(mFocusEdgeW, mFocusEdgeW, Gravity.LEFT | Gravity.TOP);
		prmFocus.leftMargin = 0;
		prmFocus.topMargin = 0;
		frameImage1.setLayoutParams(prmFocus);
		
		prmFocus = new FrameLayout.LayoutParams(mFocusEdgeW, mFocusEdgeW, Gravity.LEFT | Gravity.TOP);
		prmFocus.leftMargin = nW - mFocusEdgeW;
		prmFocus.topMargin = 0;
		frameImage2.setLayoutParams(prmFocus);
		
		prmFocus = new FrameLayout.LayoutParams(mFocusEdgeW, mFocusEdgeW, Gravity.LEFT | Gravity.TOP);
		prmFocus.leftMargin = nW - mFocusEdgeW;
		prmFocus.topMargin = nH - mFocusEdgeW;
		frameImage3.setLayoutParams(prmFocus);
		
		prmFocus = new FrameLayout.LayoutParams(mFocusEdgeW, mFocusEdgeW, Gravity.LEFT | Gravity.TOP);
		prmFocus.leftMargin = 0;
		prmFocus.topMargin = nH - mFocusEdgeW;
		frameImage4.setLayoutParams(prmFocus);
	}
	
	/**
	 * Shows the focus frame, its cover and the select view, and hides the full-screen cover.
	 */
	public void showFocusEdge(){
		frameImage1.setVisibility(ImageView.VISIBLE);
		frameImage2.setVisibility(ImageView.VISIBLE);
		frameImage3.setVisibility(ImageView.VISIBLE);
		frameImage4.setVisibility(ImageView.VISIBLE);
		
		mfLoFocusEdge.setVisibility(FrameLayout.VISIBLE);
		mfLoFocusCover.setVisibility(FrameLayout.VISIBLE);
		mSelectView.setVisibility(ImageView.VISIBLE);
		mfLoFullCover.setVisibility(FrameLayout.INVISIBLE);
	}
	
	/**
	 * Builds a text view for a text item: rotation, alignment, background color or image, text,
	 * font, size, color, shadow, stroke and underline.
	 */
	private TextViewPlus BuildTextViewLayout(FrameLayout.LayoutParams params, TemplateTextItemData ObjectData){
		TextViewPlus tvp = new TextViewPlus(getBaseContext());
        String strText = null;
    	// Font height is the item height scaled from a 1080-high layout to the screen, less 3
    	// pixels, then nFontSize percent of that. With a 1080 screen, height 203 and nFontSize 50,
    	// it is (203 - 3) * 50 / 100 = 100.
    	int fontHeight = ((YouFrameUtils.res_px2device_px(1080, ObjectData.nHeight, m_nScreenHeight)) - 3) * ObjectData.nFontSize / 100;        
        tvp.setLayoutParams(params);
        tvp.setGravity(Gravity.CENTER);

        if (ObjectData.fRotate != 0.0) { 
            // A rotation animation with equal start and end angles plus setFillAfter holds the
            // view at that fixed angle.
            RotateAnimation ranim = new RotateAnimation(ObjectData.fRotate, ObjectData.fRotate);
            ranim.setFillAfter(true);
            tvp.setAnimation(ranim);
        }
        if(ObjectData.strAlign != null){
        	int align = getGravity(ObjectData.strAlign);
        	tvp.setGravity(align);
        }
        
        if (null != ObjectData.strBGColor) {
        	int color = Color.parseColor(ObjectData.strBGColor);
        	tvp.setBackgroundColor(color);
        }
        
        // load background image
        if (null != ObjectData.strSrcUrl && ObjectData.strSrcUrl.length() > 0) {
            String imagePath = msdCardPath;
            if (ObjectData.nIsDefault == 1) {
            	imagePath += "/YouFrameDevice/DefaultResource/Image/ETC/" + ObjectData.strSrcUrl;
            } else {
            	imagePath += "/YouFrameDevice/Temp/" + mTmpltItemData.strTemplateID + "/resource/" + ObjectData.strSrcUrl;
            	if (!YouFrameUtils.FileExists(imagePath)) {
            		imagePath = msdCardPath + "/YouFrameDevice/SaveTemplate/" + mTmpltItemData.strTemplateID + "/resource/" + ObjectData.strSrcUrl;
            	}
            }
            // A failed image load only prints the trace and asks for garbage collection; the text
            // view is still returned without a background.
            try {
                Bitmap bm = YouFrameUtils.loadBitmap2(imagePath, true, m_nScreenWidth, m_nScreenHeight, mDensity);
                if (bm != null) {
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bm);
                    if (null != drawable) {
                        drawable.setFilterBitmap(true);
                        drawable.setAntiAlias(true);
                        drawable.setDither(true);
                        tvp.setBackgroundDrawable(drawable);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.gc();
            }
        }
        
        // text setting
        if (null != ObjectData.strText) {
        	// Turns each literal backslash-n in the stored text into a real line break.
        	strText = ObjectData.strText.replaceAll("\\\\n", "\\\n");
        }
        tvp.setText(strText);
        
        tvp.setFont(msdCardPath + "/YouFrameDevice/Fonts/" + ObjectData.strFontType, ObjectData.nFontStyle);
        int fontsize = 1;
        // If the computed height is zero or less, the font size stays at 1.
        if(fontHeight > 0){
        	fontsize = YouFrameFontUtils.findActualFontSize(fontHeight, msdCardPath + "/YouFrameDevice/Fonts/" + ObjectData.strFontType);
        }
        tvp.setTextSize(YouFrameUtils.pixelsToSp(getBaseContext(), (float)fontsize));
        if (null != ObjectData.strFontColor) {
            int color = Color.parseColor(ObjectData.strFontColor);
        	tvp.setTextColor(color);
        }
        // Shadow and stroke use fixed sizes scaled from a 1920-wide layout, not the item's
        // fShadowRadius or fStrokeWidth, which only switch them on.
        if (null != ObjectData.strShadowColor && ObjectData.fShadowRadius > 0.0f) {
            String strShadowColor = ObjectData.strShadowColor; 
        	if (null == strShadowColor) strShadowColor = "#000000"; 
            float radius = (float)YouFrameUtils.res_px2device_px(1920, 12, m_nScreenWidth);
            float dx = (float)YouFrameUtils.res_px2device_px(1920, 3, m_nScreenWidth);
            float dy = (float)YouFrameUtils.res_px2device_px(1920, 3, m_nScreenWidth);
            int color = Color.parseColor(strShadowColor);
        	tvp.setShadowLayer(radius, dx, dy, color);
        }
        if (null != ObjectData.strStrokeColor && ObjectData.fStrokeWidth > 0.0f) {
            String strStrokeColor = ObjectData.strStrokeColor; 
        	if (null == strStrokeColor) strStrokeColor = "#000000"; 
            int width = YouFrameUtils.res_px2device_px(1920, 3, m_nScreenWidth);
        	tvp.setStrokeWidth(width);
            tvp.setStrokeColor(strStrokeColor);
        }
        if (ObjectData.nUnderline == 1) {
        	tvp.setPaintFlags(tvp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        tvp.setSingleLine(false);
        return tvp;
	}
	
	/**
	 * Builds an image view. bHidden makes it invisible and selects the second source URL instead
	 * of the first.
	 */
	private ImageView BuildImageViewLayout(FrameLayout.LayoutParams params, TemplateImageItemData ObjectData, boolean bHidden){
		ImageView iv = new ImageView(getBaseContext());
		if (null != params) {
			iv.setLayoutParams(params);
		}
		if (bHidden) {
			iv.setVisibility(View.INVISIBLE);
		}
		
		int nImageIndex = 0;
		if (!bHidden) {
			nImageIndex = 0;
		} else
			nImageIndex = 1;

		SrcUrlItem srcItem = null;
		if (null != ObjectData.listSrcUrl && ObjectData.listSrcUrl.size() > nImageIndex) {
			srcItem = (SrcUrlItem)ObjectData.listSrcUrl.get(nImageIndex);
		}
		
		if (ObjectData.fRotate != 0.0) { 
            RotateAnimation ranim = new RotateAnimation(ObjectData.fRotate, ObjectData.fRotate);
			ranim.setFillAfter(true);
            iv.setAnimation(ranim);
		}
		
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// An image is loaded only when nTextureFade is 0 and a source entry exists for the chosen
		// index.
		if (ObjectData.nTextureFade == 0 && null != srcItem) {
            String imagePath = msdCardPath;
            String imgFileName = srcItem.strSrcUrl; 
            if (srcItem.nIsDefault == 1) {
            	// Default background images are looked up in the BackGround folder first, then in
            	// ETC.
            	if (ObjectData.nIsBackGround == 1) {
            		imagePath += "/YouFrameDevice/DefaultResource/Image/BackGround/" + imgFileName;
            		if (!YouFrameUtils.FileExists(imagePath)) {
            			imagePath = msdCardPath + "/YouFrameDevice/DefaultResource/Image/ETC/" + imgFileName;
            		}
            	} else {
            		imagePath += "/YouFrameDevice/DefaultResource/Image/ETC/" + imgFileName;
            	}
            } else {
            	// An unmodified item of a template with an original ID reads from that download's
            	// folder; otherwise Temp is tried, then SaveTemplate.
            	if (mTmpltItemData.strTemplateOriginalID != null && ObjectData.nIsModify == 0) {
            		imagePath += "/YouFrameDevice/TemplateDownload/" + mTmpltItemData.strTemplateOriginalID + "/resource/" + imgFileName;
            	} else {
            		imagePath += "/YouFrameDevice/Temp/" + mTmpltItemData.strTemplateID + "/resource/" + imgFileName;
            		if (!YouFrameUtils.FileExists(imagePath)) {
            			imagePath = msdCardPath + "/YouFrameDevice/SaveTemplate/" + mTmpltItemData.strTemplateID + "/resource/" + imgFileName;
            		}
                }
            }
            
            if (null != imgFileName) {
            	try {
                	Bitmap bm;
                	// These template types load with a sample size fitted to the view height, so
                	// params must not be null here.
                	if (mTmlptTypeData.nTemplateType == 10 || mTmlptTypeData.nTemplateType == 28 || 
                		mTmlptTypeData.nTemplateType == 10301 || mTmlptTypeData.nTemplateType == 10328) {
                		bm = YouFrameUtils.loadSafeBitmap(imagePath, YouFrameUtils.getSampleSize(imagePath, params.height));
                	} else {
                    	bm = YouFrameUtils.loadBitmap2(imagePath, true, m_nScreenWidth, m_nScreenHeight, mDensity);
                	}
                    if (bm != null) {
                    	iv.setImageBitmap(bm);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.gc();
                }
            }
		}
		
		// set background color
        if (null != ObjectData.strBGColor) {
        	int color = Color.parseColor(ObjectData.strBGColor);
        	iv.setBackgroundColor(color);
        }

		return iv;
	}

	/**
	 * Builds a border image view from the first source URL; with an empty list the view is
	 * returned with no image.
	 */
	private ImageView BuildBorderViewLayout(FrameLayout.LayoutParams params, TemplateBorderItemData ObjectData){
		ImageView iv = new ImageView(getBaseContext());
		iv.setLayoutParams(params);
		if(ObjectData.listSrcUrl.size() > 0){
			SrcUrlItem srcItem = (SrcUrlItem)ObjectData.listSrcUrl.get(0);
			if (null != srcItem) {
				
        		if (ObjectData.fRotate != 0.0) { 
                    RotateAnimation ranim = new RotateAnimation(ObjectData.fRotate, ObjectData.fRotate);
                    ranim.setFillAfter(true);
                    iv.setAnimation(ranim);
        		}
        		
        		if (ObjectData.nEditBorder == 1) {
	                String borderPath = srcItem.strSrcUrl; 
	                if (borderPath != null) {
	                	if (borderPath.indexOf("editborder://") == 0) {
		    				// make border
		            		try {
		        				int bdType = Integer.parseInt(borderPath.substring(13));
		                        String folder = msdCardPath + "/YouFrameDevice/Border/";
		        				String filename = makeBorderImage(bdType, ObjectData.nWidth, ObjectData.nHeight, ObjectData.nInnerItemID, 0, false);
		        				Bitmap bm = YouFrameUtils.loadBitmap2(folder + filename, true, m_nScreenWidth, m_nScreenHeight, mDensity);
		        				if (bm != null) {
									iv.setImageBitmap(bm);
				                	// The source entry now names the generated file and is no
				                	// longer marked default, so later loads look for it in the
				                	// template's resource folder.
				                	srcItem.strSrcUrl = filename;
				                	srcItem.nIsDefault = 0;

				                	// copy to resource folder from border folder
				                    String dstPath = msdCardPath + "/YouFrameDevice/Temp/" + mTmpltItemData.strTemplateID; 
				                    File dir2 = new File(dstPath);
				                    if (dir2 != null) {
										if (!dir2.exists()) {
				                        	dir2.mkdirs();
				                        }
				        				dstPath += "/resource/"; 
				        				dir2 = new File(dstPath);
										if ((dir2 != null) && (!dir2.exists()))
											dir2.mkdirs();
				                    }

				        			dstPath += filename; 
				                	if (!YouFrameUtils.FileExists(dstPath)) {
				        				YouFrameUtils.copyFile(folder + filename, dstPath);
				                	}
		        				}
		            		} catch (Exception e) {
		            			e.printStackTrace();
		            			System.gc();
		            		}
		            		// The generated-border path always returns here, even if generating or
		            		// loading failed.
		            		return iv;
	                	} 
	                }
        		}
        		
                // Other borders use the same default, download, Temp and SaveTemplate lookup as
                // images, with defaults taken from the Border folder.
                String imagePath = msdCardPath;
                if (srcItem.nIsDefault == 1) {
                	imagePath += "/YouFrameDevice/DefaultResource/Image/Border/" + srcItem.strSrcUrl;
                } else{
                	if (mTmpltItemData.strTemplateOriginalID != null && ObjectData.nIsModify == 0) {
                		imagePath += "/YouFrameDevice/TemplateDownload/" + mTmpltItemData.strTemplateOriginalID + "/resource/" + srcItem.strSrcUrl;
                	} else {
                		imagePath += "/YouFrameDevice/Temp/" + mTmpltItemData.strTemplateID + "/resource/" + srcItem.strSrcUrl;
                		if (!YouFrameUtils.FileExists(imagePath)) {
                			imagePath = msdCardPath + "/YouFrameDevice/SaveTemplate/" + mTmpltItemData.strTemplateID + "/resource/" + srcItem.strSrcUrl;
                		}
                	}
                }
                if (null != srcItem.strSrcUrl) {
                	try {
	                	Bitmap bm = YouFrameUtils.loadBitmap2(imagePath, true, m_nScreenWidth, m_nScreenHeight, mDensity);
		                if(bm != null)
		                	iv.setImageBitmap(bm);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                    System.gc();
	                }
                }
			}
		}
		return iv;
	}
	
	/**
	 * Video items show a placeholder image, a portrait one when the item is taller than wide.
	 */
	private ImageView BuildVideoViewLayout(FrameLayout.LayoutParams params, TemplateVideoItemData ObjectData){
		ImageView iv = new ImageView(getBaseContext());
		iv.setLayoutParams(params);
		if (ObjectData.fRotate != 0.0) { 
            RotateAnimation ranim = new RotateAnimation(ObjectData.fRotate, ObjectData.fRotate);
            ranim.setFillAfter(true);
            iv.setAnimation(ranim);
		}
		iv.setScaleType(ImageView.ScaleType.FIT_XY); 
		
		String path = msdCardPath;
		path += "/YouFrameDevice/DefaultResource/Image/ETC/";
    	if (ObjectData.nWidth < ObjectData.nHeight) {
    		path += "port_video_bg.png";
    	} else {
    		path += "video_bg.jpg";
    	}
		Bitmap bm = YouFrameUtils.loadBitmap2(path, true, m_nScreenWidth, m_nScreenHeight, mDensity);
		if(bm != null)
			iv.setImageBitmap(bm);
		
		return iv;
	}
	
	/**
	 * Only one news view is kept; the previous one is uninitialized and recycled before a new one
	 * is made.
	 */
	private NewsItemView BuildNewsItemViewLayout(FrameLayout.LayoutParams params, TemplateBaseItemData ObjectData){
		if (mNewsItemView != null) {
			mNewsItemView.uninit();
			YouFrameUtils.recursiveRecycle(mNewsItemView);
			mNewsItemView = null;
		}
		
		mNewsItemView = new NewsItemView(getBaseContext(), msdCardPath);
		if(params != null)
			mNewsItemView.setLayoutParams(params);
		TemplateNewsItemData newsItem = (TemplateNewsItemData)ObjectData;
		int nDivWidth  = m_nScreenWidth;
		int nDivHeight = m_nScreenHeight;
		// In portrait mode the layout area is scaled by 9/16, e.g. a 1920 width becomes 1080.
		if (mbPortraitMode) {
			nDivWidth = Math.round(m_nScreenWidth * 9 / 16.0f);
			nDivHeight = Math.round(m_nScreenHeight * 9 / 16.0f);
		}

		// Display settings 1 to 3 show a static preview image instead of live content.
		if (newsItem.nDispalySetting == 1 || newsItem.nDispalySetting == 2 || newsItem.nDispalySetting == 3) {
			// make UI type
			if (newsItem.nSnsUiType == 0) {
				// When no UI type is set, it is taken from the low 4 bits of nDisplayTime, and 2
				// is used if those are zero. The result is written back into the item.
				newsItem.nSnsUiType = newsItem.nDisplayTime & 0x000F;
			}
			if (newsItem.nSnsUiType == 0) {
				newsItem.nSnsUiType = 2;
			}
			ImageView iv = new ImageView(getBaseContext());
			iv.setScaleType(newsItem.nSnsUiType == 4 ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.FIT_XY);
			if (newsItem.nSnsUiType == 2) {
				iv.setImageResource(R.drawable.sns_ui_type_02); 
			} else if (newsItem.nSnsUiType == 3) {
				iv.setImageResource(R.drawable.sns_ui_type_03); 
			} else if (newsItem.nSnsUiType >= 4) {
				iv.setImageResource(R.drawable.sns_ui_type_04); 
			} else {
				iv.setImageResource(R.drawable.sns_ui_type_02);
			}
	        mNewsItemView.addView(iv);
		} else {
			// Other display settings build live content, which needs non-null params.
			mNewsItemView.initView(nDivWidth, nDivHeight, params.width, params.height, newsItem, mTmpltItemData.strTemplateID, false);
		}

		return mNewsItemView;
	}
}
