/*
 * Produces a thumbnail bitmap for a frame template. It either loads a cached PNG from the
 * thumbnail folder or parses the template's frame XML and its locale-specific property XML, builds
 * a FrameLayout with one layer per z-order, renders it through the drawing cache and writes the
 * PNG. Construction runs everything in order: initDynamicView, then StartParsing, then setLayout
 * when no cached image was found, then screenshot. StartParsing fills the parsed lists, template
 * size and orientation that setLayout and the Build*Layout helpers read. Editable borders are
 * assembled from corner and edge pieces and cached as PNG files that the border view then loads.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jallabex.youframeeditor.data.SrcUrlItem;
import com.jallabex.youframeeditor.data.TemplateBaseItemData;
import com.jallabex.youframeeditor.data.TemplateBorderItemData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateImageExItemData;
import com.jallabex.youframeeditor.data.TemplateImageItemData;
import com.jallabex.youframeeditor.data.TemplateNewsItemData;
import com.jallabex.youframeeditor.data.TemplateTextItemData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.data.TemplateVideoItemData;
import com.jallabex.youframeeditor.data.TemplateWeatherItemData;
import com.jallabex.youframeeditor.parser.TemplateItemsXMLParser;
import com.jallabex.youframeeditor.parser.TemplateXMLParser;
import com.jallabex.youframeeditor.utils.YouFrameFontUtils;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

public class DynamicView {
	
	/**
	 * Root layout created by setLayout and captured by screenshot; release recycles its view tree.
	 */
	private FrameLayout m_layoutScreen;
	
	/**
	 * Items from the frame XML; StartParsing copies their geometry and flags into the matching
	 * property items.
	 */
	private ArrayList<TemplateBaseItemData> mTmpltDataList;
	/**
	 * Items from the property XML; after merging, these are the items setLayout turns into views.
	 */
	private ArrayList<TemplateBaseItemData> mTmpltItemDataList;
	/**
	 * Template-level data from the property XML; its strTemplateID and strTemplateOriginalID pick
	 * the resource folders used by the view builders.
	 */
	private TemplateData mTmpltItemData;
	
	/**
	 * The group constructor stores nType in mnTmpltGroup and the filename constructor stores it in
	 * mTmpltType, so each instance sets only one of them.
	 */
	private int mnTmpltGroup, mTmpltType;
	/**
	 * Set only by the group constructor, before initDynamicView runs, so StartParsing picks the
	 * frame file by group number instead of by filename.
	 */
	private boolean mGroupItem = false;
	
	private boolean mbPortraitMode = false;
	/**
	 * Stays true for 1920x1080 landscape, 1080x1920 portrait, or a missing size; false turns on
	 * the aspect-ratio scaling in setLayout and BuildImageExViewLayout.
	 */
	private boolean mbDftTmpltSize = true;
	/**
	 * Highest nZOrder among merged items; setLayout creates mMaxZOrder + 1 layers, and each item
	 * goes into the layer at its nZOrder.
	 */
	private int mMaxZOrder = 0;
	private boolean mVideoBgItem;
	
	// Template Type Contents
	private ArrayList<TemplateTypeData> mTypeDataList = null;
	
	/**
	 * Template size read from the frame XML; 0 when the parser gave no template data.
	 */
	private int mnTemplateWidth = 0;
	private int mnTemplateHeight = 0;
	
	/**
	 * Holds either the thumbnail loaded from disk or the drawing cache captured by screenshot; a
	 * non-null value after parsing means no layout is built.
	 */
	private Bitmap mBitmap;
	
	private String msdCardPath;
	private String mTitle;
	/**
	 * ISO 639-2 language code of the default locale; "kor" selects the Korean property and
	 * thumbnail files, and every other value selects the English ones.
	 */
	private String mLocale;
	/**
	 * Full path of the thumbnail PNG, derived in StartParsing and written to by screenshot.
	 */
	private String mThumbPath;
	
	/**
	 * Landscape thumbnail size; portrait swaps the two values to 270x480.
	 */
	private static final int THUMBNAIL_WIDTH = 480;
	private static final int THUMBNAIL_HEIGHT = 270;
	
	/**
	 * Reference height of item coordinates; the default reference width is 1080 * 16 / 9 = 1920.
	 */
	private static final int RESOURCE_HEIGHT = 1080;
		
	private static final int SCREEN_WIDTH_MARGIN_RATE = 5;
	private static final int SCREEN_HEIGHT_MARGIN_RATE = 7;
	
	/**
	 * While false, an existing thumbnail file skips XML parsing entirely.
	 */
	private static final boolean mbAlwaysMakeThumb = false;
	
	private Context mContext;
	
	/**
	 * Opens a single template whose frame file name is given directly.
	 */
	public DynamicView(Context context, String sdCardPath, String filename, int nType) {
		initDynamicView(context, sdCardPath, filename, nType);
	}
	
	/**
	 * Opens a template chosen by group number; typeItems resolves group numbers that have no fixed
	 * file name.
	 */
	public DynamicView(Context context, String sdCardPath, String filename, int nType, ArrayList<TemplateTypeData> typeItems) {
		mGroupItem = true;
		mTypeDataList = typeItems;
		initDynamicView(context, sdCardPath, filename, nType);
	}
		
	/**
	 * Stores the context, paths and locale, then parses; the layout and screenshot run only when
	 * parsing succeeded and no cached thumbnail was loaded. Example: when the thumbnail file
	 * exists, mBitmap is loaded, loadflag is true, and setLayout is skipped.
	 */
	public void initDynamicView(Context context, String sdCardPath, String filename, int nType) {			
		boolean loadflag;
		
		mContext = context;
		msdCardPath = sdCardPath;
		mTitle = filename;
		mLocale = Locale.getDefault().getISO3Language();
		
		if (mGroupItem) {
			mnTmpltGroup = nType;
		} else {
			mTmpltType = nType;
		}
		// StartParsing reads mGroupItem, mnTmpltGroup and mTitle, so those fields must be set
		// before this call.
		loadflag = StartParsing(filename);
		if (loadflag && (mBitmap == null)) {
			// Layout 생성
			this.setLayout();
		}
	}
	
	/**
	 * Frees the view tree and clears both item lists; mBitmap is left alone, so getImage still
	 * works after release.
	 */
	public void release() {
		if (m_layoutScreen != null) {
			YouFrameUtils.recursiveRecycle(m_layoutScreen);
		}
		if (mTmpltDataList != null) {
			mTmpltDataList.clear();
		}
		if (mTmpltItemDataList != null) {
			mTmpltItemDataList.clear();
		}
		
		System.gc();
	}
	
	// 해당 platform에 대한 xml parsing을 수행한다.
	public boolean StartParsing(String filename) {
		// All frame and property files live under this folder below the storage root.
		String templatePath = msdCardPath + "/YouFrameDevice/Template/";
		String path = templatePath;
		if (mGroupItem) {
			// Groups 0 and 9 both open the same frame file; numbers without a case are looked up
			// in mTypeDataList.
			switch(mnTmpltGroup) {
				case 0:
					path += "Menu3_frame.xml";
					break;
				case 1:
					path += "Event_frame.xml";
					break;
				case 2:
					path += "Polaroid10_frame.xml";
					break;
				case 3:
					path += "Welcome_frame.xml";
					break;
				case 4:
					path += "VideoLeft1_frame.xml";
					break;
				case 5:
					path += "section_01_frame.xml";
					break;
				case 6:
					path += "dmbd_01_frame.xml";
					break;
				case 9:
					path += "Menu3_frame.xml";
					break;
				case 100:
					path += "dunkin_01_frame.xml";
					break;
				default:
					// The first entry whose group matches supplies the file name; when none
					// matches, path stays the bare folder and parsing it decides the outcome.
					for (int i = 0; i < mTypeDataList.size(); i++) {
						TemplateTypeData item = mTypeDataList.get(i);
						if (item != null && item.nTemplateGroup == mnTmpltGroup) {
							path += item.strTemplateFileName;
							break;
						}
					}
					
					break;
			}
		}
		else
			path += mTitle;
		
		// The thumbnail name is the frame file name without folder and extension, plus a locale
		// suffix. Example: ".../Template/Event_frame.xml" becomes
		// ".../Thumbnail/Event_frame_kor.png" under a Korean locale.
		mThumbPath = path;
		int idx = mThumbPath.lastIndexOf("/");
		if (idx != -1) {
			mThumbPath = mThumbPath.substring(idx + 1, mThumbPath.length());
		}

		idx = mThumbPath.lastIndexOf(".");
		if (idx != -1) {
			mThumbPath = mThumbPath.substring(0, idx);
		}
				
		mThumbPath = msdCardPath + "/YouFrameDevice/Thumbnail/" + mThumbPath;

		if (mLocale.equals("kor")) {
			mThumbPath += "_kor.png";
		} else {
			mThumbPath += "_eng.png";
		}
				
		boolean loadflag = false;
		// A cached thumbnail counts as a successful load, and none of the template fields below
		// are filled in that case.
		if (!mbAlwaysMakeThumb && YouFrameUtils.FileExists(mThumbPath)) {
			mBitmap = YouFrameUtils.loadBitmap(mThumbPath, false);
			loadflag = true;
		}
		else {
			TemplateXMLParser templateXmlParser = new TemplateXMLParser();
			loadflag = templateXmlParser.Parse(path);
			if (loadflag) {
				TemplateData tmpltData = templateXmlParser.getTemplateData();
				
				// Portrait mode인지를 결정한다.
				mbPortraitMode = false;
				if (tmpltData != null) {
					// Any orientation string other than exactly "portrait" leaves landscape mode
					// on.
					if (tmpltData.strTemplateOrientation.compareTo("portrait") == 0) {
						mbPortraitMode = true;
					}
				}
				
				// Template의 Width, Height 값을 구한다.
				mnTemplateWidth = tmpltData == null ? 0 : tmpltData.nTemplateWidth;
				mnTemplateHeight = tmpltData == null ? 0 : tmpltData.nTemplateHeight;
				
				// Size check example: a landscape 1280x720 template sets mbDftTmpltSize to false,
				// while a template with width or height 0 keeps it true.
				mbDftTmpltSize = true;
				if (!(mnTemplateWidth == 0 || mnTemplateHeight == 0)) {
					if ((mbPortraitMode == false && mnTemplateWidth == 1920 && mnTemplateHeight == 1080) ||
						(mbPortraitMode == true && mnTemplateWidth == 1080 && mnTemplateHeight == 1920)) {
						mbDftTmpltSize = true;
					} else {
						mbDftTmpltSize = false;
					}
				}
				
				mTmpltDataList = templateXmlParser.getTemplateBaseItemDataList();
				// Without frame items there is nothing to merge or lay out, so the load fails.
				if (mTmpltDataList == null)
					loadflag = false;
				else {
					// The property file sits next to the frame file: "X_frame.xml" becomes
					// "X_property_kor.xml" or "X_property_eng.xml". A path without "_frame.xml" is
					// passed to the property parser unchanged.
					int idx2 = path.lastIndexOf("_frame.xml");
					if (idx2 != -1) {
						if (mLocale.equals("kor"))
							path = path.substring(0, idx2) + "_property_kor.xml";
						else
							path = path.substring(0, idx2) + "_property_eng.xml";
					}
					
					// Parse Item Properties
					TemplateItemsXMLParser templateItemXMLParser = new TemplateItemsXMLParser();
					loadflag = templateItemXMLParser.Parse(path);
					if (!loadflag) {
						loadflag = false;
					} else {
						mTmpltItemData = templateItemXMLParser.getTemplateData();
						mTmpltItemDataList = templateItemXMLParser.getTemplateItemDataList();
						if ((mTmpltItemData == null) || (mTmpltItemDataList == null))
							loadflag = false;
						else {
							// Items are matched by list index, not by id. Pairs that have a null
							// entry, a null type or different types are skipped, as are frame
							// items past the end of the property list. Matched pairs take
							// position, size, rotation, z-order and flags from the frame item.
							for(int i = 0; i < mTmpltDataList.size(); i++) {
								if (i >= mTmpltItemDataList.size())
									continue;
								
								if ((mTmpltDataList.get(i) == null) || (mTmpltItemDataList.get(i) == null) ||
									(mTmpltDataList.get(i).strItemType == null) ||
									(mTmpltItemDataList.get(i).strItemType == null) ||
									(mTmpltItemDataList.get(i).strItemType.equals(mTmpltDataList.get(i).strItemType) == false))
									continue;
								
								mTmpltItemDataList.get(i).fRotate = mTmpltDataList.get(i).fRotate;
								mTmpltItemDataList.get(i).nHeight = mTmpltDataList.get(i).nHeight;
								mTmpltItemDataList.get(i).nWidth = mTmpltDataList.get(i).nWidth;
								mTmpltItemDataList.get(i).nX = mTmpltDataList.get(i).nX;
								mTmpltItemDataList.get(i).nY = mTmpltDataList.get(i).nY;
								mTmpltItemDataList.get(i).nZOrder = mTmpltDataList.get(i).nZOrder;
								mTmpltItemDataList.get(i).nNotEditable = mTmpltDataList.get(i).nNotEditable;
								mTmpltItemDataList.get(i).nIsBackGround = mTmpltDataList.get(i).nIsBackGround;
								mTmpltItemDataList.get(i).nInnerItemID = mTmpltDataList.get(i).nInnerItemID;
								mTmpltItemDataList.get(i).nEditBorder = mTmpltDataList.get(i).nEditBorder;
								mTmpltItemDataList.get(i).nFullImage = mTmpltDataList.get(i).nFullImage;
								mTmpltItemDataList.get(i).nTextureFade = mTmpltDataList.get(i).nTextureFade;
								mTmpltItemDataList.get(i).nStyleType = mTmpltDataList.get(i).nStyleType;
								
								// Only matched items raise mMaxZOrder.
								if (mMaxZOrder < mTmpltItemDataList.get(i).nZOrder)
									mMaxZOrder = mTmpltItemDataList.get(i).nZOrder;
							}
						}
					}
				}
			}
		}

		return loadflag;	
	}
	
	// Parsing된 정보를 이용해 Layout을 생성한다.
	public void setLayout() {
		int i;
		// Returns without building anything when parsing did not fill all three structures.
		if (mTmpltDataList == null || mTmpltItemData == null || mTmpltItemDataList == null)
			return;
		
		int width = THUMBNAIL_WIDTH;						
		int height = THUMBNAIL_HEIGHT;

		if (mbPortraitMode)
		{
			width = THUMBNAIL_HEIGHT;
			height = THUMBNAIL_WIDTH;
		}
		
		//////////////////////////////////////////////////////////////////////////
		// Template의 크기가 1920 x 1080이거나 Template의 크기가 지정되어 있지 않으면.
		// 원래 Editor 기본 크기를 출력해 따른다.
		if (!mbDftTmpltSize && mnTemplateWidth != 0 && mnTemplateHeight != 0)
		{
			float fRatioX = 1.f;
			float fRatioY = 1.f;
			if (mbPortraitMode) {
				if (mnTemplateWidth != 1080)
					fRatioX = 1080.f / (float) mnTemplateWidth;
				if (mnTemplateHeight != 1920)
					fRatioY = 1920.f / (float) mnTemplateHeight;
			} else {
				if (mnTemplateWidth != 1920)
					fRatioX = 1920.f / (float) mnTemplateWidth;
				if (mnTemplateHeight != 1080)
					fRatioY = 1080.f / (float) mnTemplateHeight;
			}
			if (fRatioX != 1.f || fRatioY != 1.f) {
				width = (int) ((float) width / fRatioX + 0.5f);
				height = (int) ((float) height / fRatioY + 0.5f);
				if (width >= height) {
					if (width != THUMBNAIL_WIDTH) {
						height = (int) ((float) height * (float) THUMBNAIL_WIDTH / (float) width + 0.5f);
						width = THUMBNAIL_WIDTH;
					}
				} else {
					if (height != THUMBNAIL_WIDTH) {
						width = (int) ((float) width * (float) THUMBNAIL_WIDTH / (float) height + 0.5f);
						height = THUMBNAIL_WIDTH;
					}
				}
			}
		}
		//////////////////////////////////////////////////////////////////////////
		
		int nDftW = RESOURCE_HEIGHT * 16 / 9;
		int nDftH = RESOURCE_HEIGHT;
		if (!mbDftTmpltSize && mnTemplateWidth != 0 && mnTemplateHeight != 0) {
			nDftW = mnTemplateWidth;
			nDftH = mbPortraitMode ? mnTemplateWidth : mnTemplateHeight;
		}
			
		// 배경 Layout을 생성한다.
		m_layoutScreen = new FrameLayout(mContext);
		
		// width 와 height 값을 template_width parsing 결과를 이용해 구한다.
		// 모든 item data는 Editor의 template에 대한 상대적인 좌표로 구성되어 있다.
		FrameLayout.LayoutParams paramsScreenLayout = new FrameLayout.LayoutParams(width, height);
		m_layoutScreen.setLayoutParams(paramsScreenLayout);
		
		// Margins of freshly created LayoutParams are 0, so items are placed from the layout's
		// top-left corner.
		FrameLayout.LayoutParams loScreen = (FrameLayout.LayoutParams) m_layoutScreen.getLayoutParams();
		int nTemplateLeft = loScreen.leftMargin;
		int nTemplateTop = loScreen.topMargin;
		int nTemplateWidth = loScreen.width;
		float fRate = (float) nTemplateWidth / nDftW;
		if (mbPortraitMode)
			fRate = (float) loScreen.width / nDftH;
		
		ArrayList<FrameLayout> frameLoList = new ArrayList<FrameLayout>();
		
		// Z-Order 순서대로 Layout을 선언한다.
		for (i = 0; i <= mMaxZOrder; i++) {
			FrameLayout frameLayout = new FrameLayout(mContext);
			frameLayout.setLayoutParams(loScreen);
			frameLoList.add(frameLayout);
			m_layoutScreen.addView(frameLayout);
		}
	
		int nItemLeft, nItemTop;
		int nItemWidth, nItemHeight;
		for (i = 0; i < mTmpltItemDataList.size(); i++) {
			TemplateBaseItemData objectData = mTmpltItemDataList.get(i);
			if(objectData == null) continue;
			
			// Scaled values are truncated, and a width or height of 0 is raised to 1 so that each
			// item still gets a view. Example: nWidth 3 at 0.25 gives 0, which becomes 1.
			nItemLeft = nTemplateLeft + (int)(objectData.nX * fRate);
			nItemTop = nTemplateTop + (int)(objectData.nY * fRate);
			nItemWidth = (int)(objectData.nWidth * fRate);
			nItemHeight = (int)(objectData.nHeight * fRate);
			if (nItemWidth == 0)
				nItemWidth = 1;
			if (nItemHeight == 0)
				nItemHeight = 1;
			
			FrameLayout.LayoutParams loParams = new FrameLayout.LayoutParams(nItemWidth, nItemHeight, Gravity.TOP | Gravity.LEFT);
			loParams.leftMargin = nItemLeft;
			loParams.topMargin = nItemTop;
			
			// Item의 속성값에 따라 다른 View를 생성한다.
			FrameLayout frameLo = frameLoList.get(objectData.nZOrder);
			if (frameLo != null) {
				// Picks the view builder by item type string; types not listed here add no view.
				if (objectData.strItemType.compareTo("Image") == 0) {
					TemplateImageItemData imageItem = (TemplateImageItemData) objectData;
					ImageView view = BuildImageViewLayout(loParams, imageItem, false);
					if (view != null) {
						frameLo.addView(view);
					}
				} else if (objectData.strItemType.compareTo("Text") == 0) {
					TemplateTextItemData textItem = (TemplateTextItemData) objectData;
					TextViewPlus textview = BuildTextViewLayout(loParams, textItem);
					if (textview != null) {
						frameLo.addView(textview);
					}
				} else if (objectData.strItemType.compareTo("Border") == 0) {
					TemplateBorderItemData borderItem = (TemplateBorderItemData) objectData;
					ImageView iv = BuildBorderViewLayout(loParams, borderItem);
					if (iv != null)
						frameLo.addView(iv);
				} else if (objectData.strItemType.compareTo("Video") == 0) {
					TemplateVideoItemData videoItem = (TemplateVideoItemData) objectData;
					ImageView video_view = BuildVideoViewLayout(loParams, videoItem);
					if (video_view != null) {
						frameLo.addView(video_view);
					}
				} else if (objectData.strItemType.compareTo("News") == 0) {
					TemplateNewsItemData newsItem = (TemplateNewsItemData) objectData;
					NewsItemView newsview = BuildNewsItemViewLayout(loParams, newsItem);
					if (newsview != null)
						frameLo.addView(newsview);
				} else if (objectData.strItemType.compareTo("Weather") == 0) {
					TemplateWeatherItemData weatherItem = (TemplateWeatherItemData) objectData;
					WeatherTimeView weatherview = BuildWeatherViewLayout(loParams, weatherItem);
					if (weatherview != null)
						frameLo.addView(weatherview);
				} else if (objectData.strItemType.compareTo("ImageEx") == 0) {
					// ImageEx items with a non-zero calendar type become agenda views, and all
					// others become generic ImageEx views.
					if (((TemplateImageExItemData) objectData).nCalendarType != 0) {
						TemplateImageExItemData imageExItem = (TemplateImageExItemData) objectData;
						CalendarAgendaView caView = BuildCalendarViewLayout(loParams, imageExItem);
						if (caView != null)
							frameLo.addView(caView);
					} else {
						TemplateImageExItemData imageExItem = (TemplateImageExItemData) objectData;
						ImageExView imageExView = BuildImageExViewLayout(loParams, imageExItem);
						if (imageExView != null)
							frameLo.addView(imageExView);
					}
				} 
			}
		}
		
		// Renders the finished tree into mBitmap and saves it as the thumbnail file.
		screenshot(m_layoutScreen);
	}
	
	// Template에 정의된 Default font를 적용하여 TextView를 만든다.
	private TextViewPlus BuildTextViewLayout(FrameLayout.LayoutParams params, TemplateTextItemData objectData) {
		if (objectData == null)
			return null;
		
		float fontsize;
		Bitmap bm;
		
		TextViewPlus tv = new TextViewPlus(mContext);
		
		// Font pixel size is the item height passed through res_px2device_px with 1080 and 270,
		// minus 3, times nFontSize as a percentage.
		fontsize = ((YouFrameUtils.res_px2device_px(RESOURCE_HEIGHT,
									objectData.nHeight, THUMBNAIL_HEIGHT) - 3)  * objectData.nFontSize / 100);
		
		if (params != null)
			tv.setLayoutParams(params);
		
		tv.setGravity(Gravity.CENTER);	//Default holding condition

		// A RotateAnimation with equal start and end angles and fillAfter holds the view at that
		// fixed angle.
		if (objectData.fRotate != 0) {
			RotateAnimation ranim = new RotateAnimation(objectData.fRotate, objectData.fRotate);
			ranim.setFillAfter(true);
			tv.setAnimation(ranim);
		}
				
		// strAlign, when present, replaces the centered default set above.
		if(objectData.strAlign != null)
			tv.setGravity(getGravity(objectData.strAlign));
		
		if (objectData.strBGColor != null)
			tv.setBackgroundColor(Color.parseColor(objectData.strBGColor));
		// Default images come from the shared ETC folder. Other images come from the template's
		// Temp resources, with the SaveTemplate copy used when the Temp file does not exist.
		if(objectData.strSrcUrl != null && objectData.strSrcUrl.length() > 0) {
			String strImagePath = msdCardPath;
			if (objectData.nIsDefault == 1) {
				strImagePath += "/YouFrameDevice/DefaultResource/Image/ETC/" + objectData.strSrcUrl;
			} else {
				strImagePath += "/YouFrameDevice/Temp/" + mTmpltItemData.strTemplateID + "/resource/" + objectData.strSrcUrl;
				
				if (!YouFrameUtils.FileExists(strImagePath)) {
					strImagePath = msdCardPath + "/YouFrameDevice/SaveTemplate/" + mTmpltItemData.strTemplateID + "/resource/" + objectData.strSrcUrl;
				}
			}
			
			try {
				bm = YouFrameUtils.loadBitmap2(strImagePath, true, 480, 270, 1.0f);
				if (bm != null) {
					BitmapDrawable dr = new BitmapDrawable(mContext.getResources(), bm);
					if (dr != null) {
						dr.setFilterBitmap(true);
						dr.setAntiAlias(true);
						dr.setDither(true);
						tv.setBackgroundDrawable(dr);
					}
				}
			} catch(Exception ex) {
				ex.printStackTrace();
				System.gc();
			}
		}
		
		String strText = null;
		if (objectData.strText != null) {
			// Turns each literal backslash-n pair in the stored text into a real line break.
			strText = objectData.strText.replaceAll("\\\\n", "\\\n");
		}
		
		tv.setText(strText);
		
		tv.setFont(msdCardPath + "/YouFrameDevice/Fonts/" + objectData.strFontType, objectData.nFontStyle);
		
		// 글자 높이에 맞는 실제 font size를 구해서 적용한다.
		int fontsize1 = 1;
		if (fontsize > 0) {
			fontsize1 = YouFrameFontUtils.findActualFontSize((int)fontsize, msdCardPath + "/YouFrameDevice/Fonts/" + objectData.strFontType);
		}
		// The size found for the font file is in pixels, so it is converted to sp because
		// setTextSize expects sp.
		tv.setTextSize(YouFrameUtils.pixelsToSp(mContext, Float.valueOf(fontsize1)));
		
		// strFontColor is parsed without a null check, so every text item needs a color string
		// that Color.parseColor accepts.
		tv.setTextColor(Color.parseColor(objectData.strFontColor));
		if (objectData.strShadowColor != null && objectData.fShadowRadius > 0) {
			String color = objectData.strShadowColor; 
			// Shadow radius and offsets are given on a 1920-wide scale and are converted to the
			// 480-wide thumbnail.
			tv.setShadowLayer(YouFrameUtils.res_px2device_px(1920, objectData.fShadowRadius, THUMBNAIL_WIDTH),
					YouFrameUtils.res_px2device_px(1920, objectData.fShadowDX, THUMBNAIL_WIDTH),
					YouFrameUtils.res_px2device_px(1920, objectData.fShadowDY, THUMBNAIL_WIDTH),
					Color.parseColor(objectData.strShadowColor));
		}
		
		if (objectData.strStrokeColor != null && objectData.fStrokeWidth > 0) {
			String color = objectData.strStrokeColor;
			if (color == null) {
				color = "#000000";
			}

			// Stroke 두께는 fStrokeWidth와 관계없이 3으로 고정한다.
			tv.setStrokeWidth(YouFrameUtils.res_px2device_px(1920, 3, THUMBNAIL_WIDTH));
			tv.setStrokeColor(color);
		}
		
		if (objectData.nUnderline == 1) {
			tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
		
		tv.setSingleLine(false);
		
		return tv;
	}
	
	// Image View를 만든다.
	private ImageView BuildImageViewLayout(FrameLayout.LayoutParams params, TemplateImageItemData objectData, boolean bHidden) {
		if (objectData == null)
			return null;
		
		String fileName;
		
		int nImageIndex = bHidden ? 1 : 0;
		SrcUrlItem srcItem = null;
		if (objectData.listSrcUrl != null && objectData.listSrcUrl.size() > nImageIndex)
			srcItem = objectData.listSrcUrl.get(nImageIndex);
		
		ImageView iv = new ImageView(mContext);
		if (params != null)
			iv.setLayoutParams(params);
		
		if (bHidden)
			iv.setVisibility(ImageView.INVISIBLE);
		
		if (objectData.fRotate != 0) {
			RotateAnimation ranim = new RotateAnimation(objectData.fRotate, objectData.fRotate);
			ranim.setFillAfter(true);
			iv.setAnimation(ranim);
		}
		
		iv.setScaleType(ImageView.ScaleType.FIT_XY);

		// Items with texture fade set get no bitmap, only the optional background color below.
		if (objectData.nTextureFade == 0 && srcItem != null) {
			Bitmap bm;			
			fileName = srcItem.strSrcUrl;
			 
			String strImagePath = msdCardPath;
			// default로 지정된 Image라면 (preset에서 사용되는 기본적인 이미지)
			if (srcItem.nIsDefault == 1) {
				// Background라면 BackGround 폴더를 먼저 찾고, 파일이 없으면 ETC 폴더를 사용한다.
				if (objectData.nIsBackGround == 1) {
					strImagePath += "/YouFrameDevice/DefaultResource/Image/BackGround/" + fileName;
					if (!YouFrameUtils.FileExists(strImagePath))
						strImagePath = msdCardPath + "/YouFrameDevice/DefaultResource/Image/ETC/" + fileName;
				} else {
					strImagePath += "/YouFrameDevice/DefaultResource/Image/ETC/" + fileName;
				}
			} else {
				// 수정되지 않은 download template이면 download directory의 resource를 사용한다.
				if (mTmpltItemData.strTemplateOriginalID != null && objectData.nIsModify == 0) {
					strImagePath += "/YouFrameDevice/TemplateDownload/" + mTmpltItemData.strTemplateOriginalID;
				} else {
					strImagePath += "/YouFrameDevice/Temp/" + mTmpltItemData.strTemplateID;
				}
				strImagePath += "/resource/" + fileName;
			}
					
			if (fileName != null) {
				// Images are loaded at the 480x270 thumbnail size whatever the item's size, and
				// FIT_XY stretches them to the view.
				bm = YouFrameUtils.loadBitmap2(strImagePath, true, 480, 270, 1.0f);
				if (bm != null) {
					iv.setImageBitmap(bm);
				}
			}
		}
		if (objectData.strBGColor != null) {
			iv.setBackgroundColor(Color.parseColor(objectData.strBGColor));
		}
		return iv;
	}
	
	// Border image의 View를 생성한다.
	private ImageView BuildBorderViewLayout(FrameLayout.LayoutParams params, TemplateBorderItemData objectData) {
		if (objectData == null)
			return null;
		
		SrcUrlItem srcItem = null;
		if (objectData.listSrcUrl != null && objectData.listSrcUrl.size() > 0)
			srcItem = objectData.listSrcUrl.get(0);
		
		ImageView iv = new ImageView(mContext);
		iv.setLayoutParams(params);
		
		if (objectData.fRotate != 0) {
			RotateAnimation ranim = new RotateAnimation(objectData.fRotate, objectData.fRotate);
			ranim.setFillAfter(true);
			iv.setAnimation(ranim);
		}
		
		if (srcItem != null) {
			if (objectData.nEditBorder == 1) {
				String borderPath = srcItem.strSrcUrl;
				if (borderPath != null) {
					if (borderPath.indexOf("editborder://") == 0) {
						try {
							int bdType = Integer.parseInt(borderPath.substring(13));

							String folder = msdCardPath + "/YouFrameDevice/Border/";
							// The border is generated at the item's template-scale size and cached
							// under Border/, then loaded from that file. An exception leaves the
							// view without an image.
							String filename = makeBorderImage(bdType, (int)objectData.nWidth, (int)objectData.nHeight, false);
							Bitmap bm = YouFrameUtils.loadBitmap2(folder + filename, true, 480, 270, 1.0f);
							if (bm != null) {
								iv.setImageBitmap(bm);
							}								
						} catch (Exception e) {
							e.printStackTrace();
						}
						return iv;
					}
				}
			}
			
			Bitmap bm;
			
			String strImagePath = msdCardPath;
			if (srcItem.nIsDefault == 1) {
				strImagePath += "/YouFrameDevice/DefaultResource/Image/Border/" + srcItem.strSrcUrl;
			} else {
				strImagePath += "/YouFrameDevice/";
				if (mTmpltItemData.strTemplateOriginalID != null && objectData.nIsModify == 0) {
					strImagePath += "TemplateDownload/" + mTmpltItemData.strTemplateOriginalID + "/resource/" + srcItem.strSrcUrl;
				} else {
					strImagePath += "Temp/" + mTmpltItemData.strTemplateID + "/resource/" + srcItem.strSrcUrl;
				}
			}
			
			if (srcItem.strSrcUrl != null) {
				bm = YouFrameUtils.loadBitmap2(strImagePath, true, 480, 270, 1.0f);
				if (bm != null) {
					iv.setImageBitmap(bm);
				}
			}		
		}
		
		return iv;
	}
	
	/**
	 * Video items are not played; the view shows a placeholder picture, with the portrait picture
	 * used when the item is taller than it is wide.
	 */
	private ImageView BuildVideoViewLayout(FrameLayout.LayoutParams params, TemplateVideoItemData objectData) {
		if (objectData == null)
			return null;
			
		ImageView iv = new ImageView(mContext);
		if (params != null)
			iv.setLayoutParams(params);
		
		if (objectData.fRotate != 0) {
			RotateAnimation ranim = new RotateAnimation(objectData.fRotate, objectData.fRotate);
			ranim.setFillAfter(true);
			iv.setAnimation(ranim);
		}
		
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
	
		Bitmap bm;			
		String path = msdCardPath;
		String fileName;
		path += "/YouFrameDevice/DefaultResource/Image/ETC/";
		if (objectData.nWidth < objectData.nHeight)
			fileName = "port_video_bg.png";
		else
			fileName = "video_bg.jpg";
		
		path += fileName;
		
		bm = YouFrameUtils.loadBitmap2(path, true, 480, 270, 1.0f);
		if (bm != null) {
			iv.setImageBitmap(bm);
		}
		
		return iv;
	}
	
	// News Item View를 만든다.
	private NewsItemView BuildNewsItemViewLayout(FrameLayout.LayoutParams params, TemplateBaseItemData ObjectData) {
		if (ObjectData == null) {
			return null;
		}
		
		NewsItemView newsView = new NewsItemView(mContext, msdCardPath);
		
		if (params != null) {
			newsView.setLayoutParams(params);
		}
		
		TemplateNewsItemData newsItem = (TemplateNewsItemData) ObjectData;

		if (newsItem.nDispalySetting == 1 || newsItem.nDispalySetting == 2 || newsItem.nDispalySetting == 3) {
			// SNS 표시 설정이면 UI type에 맞는 미리보기 이미지를 사용한다.
			if (newsItem.nSnsUiType == 0) {
				newsItem.nSnsUiType = newsItem.nDisplayTime & 0x0F;
			}
			if (newsItem.nSnsUiType == 0) {
				newsItem.nSnsUiType = 2;
			}
			ImageView iv = new ImageView(mContext);
			// Types 4 and above share the type 04 picture, which is drawn with CENTER_INSIDE and
			// not stretched.
			iv.setScaleType((newsItem.nSnsUiType == 4)?ImageView.ScaleType.CENTER_INSIDE:ImageView.ScaleType.FIT_XY);
			
			if (newsItem.nSnsUiType == 2)
				iv.setImageResource(R.drawable.sns_ui_type_02);
			else if (newsItem.nSnsUiType == 3)
				iv.setImageResource(R.drawable.sns_ui_type_03);
			else if (newsItem.nSnsUiType >= 4)
				iv.setImageResource(R.drawable.sns_ui_type_04);
			else
				iv.setImageResource(R.drawable.sns_ui_type_02);
			
			newsView.addView(iv);
		} else {
			// params.width and params.height are read here, so this branch needs non-null params.
			newsView.initView(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, params.width, params.height,
					newsItem, mTmpltItemData.strTemplateID, true);
		}

		return newsView;
	}
	
	// Weather Item View를 만든다.
	private WeatherTimeView BuildWeatherViewLayout(FrameLayout.LayoutParams params, TemplateBaseItemData ObjectData) {
		WeatherTimeView weatherView = new WeatherTimeView(mContext, msdCardPath);
		
		if (params != null) {
			weatherView.setLayoutParams(params);
		}
		
		TemplateWeatherItemData weatherItem = (TemplateWeatherItemData) ObjectData;
		weatherView.initView(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, params.width, params.height, weatherItem, mTmpltItemData.strTemplateID, true);
		
		return weatherView;
	}

	// Calendar Item View를 만든다.
	private CalendarAgendaView BuildCalendarViewLayout(FrameLayout.LayoutParams params, TemplateBaseItemData ObjectData)
	{
		CalendarAgendaView caView = new CalendarAgendaView(mContext, msdCardPath);
		
		if (params != null)
		{
			caView.setLayoutParams(params);
		}
		
		TemplateImageExItemData imgExItem = (TemplateImageExItemData) ObjectData;
		
		caView.initViewData(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, params.width, params.height, imgExItem, mTmpltItemData.strTemplateID, true);
		caView.updateCalendarView();
		
		if (ObjectData.fRotate != 0) {
			RotateAnimation ranim = new RotateAnimation(ObjectData.fRotate, ObjectData.fRotate);
			ranim.setFillAfter(true);
			caView.setAnimation(ranim);
		}
		
		return caView;
	}
	
	// ImageEx View를 만든다.
	private ImageExView BuildImageExViewLayout(FrameLayout.LayoutParams params, TemplateBaseItemData ObjectData)
	{
		ImageExView imageEx = new ImageExView(mContext, msdCardPath, true);
		
		if (params != null)
		{
			imageEx.setLayoutParams(params);
		}
		
		TemplateImageExItemData imgExItem = (TemplateImageExItemData) ObjectData;
		
		int width = THUMBNAIL_WIDTH;						
		int height = THUMBNAIL_HEIGHT;
		if (!mbDftTmpltSize && mnTemplateWidth != 0 && mnTemplateHeight != 0)
		{
			float fRatioX = 1.f;
			float fRatioY = 1.f;
			if (mbPortraitMode) {
				if (mnTemplateWidth != 1080)
					fRatioX = 1080.f / (float) mnTemplateWidth;
				if (mnTemplateHeight != 1920)
					fRatioY = 1920.f / (float) mnTemplateHeight;
			} else {
				if (mnTemplateWidth != 1920)
					fRatioX = 1920.f / (float) mnTemplateWidth;
				if (mnTemplateHeight != 1080)
					fRatioY = 1080.f / (float) mnTemplateHeight;
			}
			if (fRatioX != 1.f || fRatioY != 1.f) {
				if (mbPortraitMode) {
					width = THUMBNAIL_HEIGHT;
					height = THUMBNAIL_WIDTH;
				}
				imageEx.RESOURCE_WIDTH = mnTemplateWidth;
				imageEx.RESOURCE_HEIGHT = mnTemplateHeight;
				
				width = (int) ((float) width / fRatioX + 0.5f);
				height = (int) ((float) height / fRatioY + 0.5f);
				if (width >= height) {
					if (width != THUMBNAIL_WIDTH) {
						height = (int) ((float) height * (float) THUMBNAIL_WIDTH / (float) width + 0.5f);
						width = THUMBNAIL_WIDTH;
					}
				} else {
					if (height != THUMBNAIL_WIDTH) {
						width = (int) ((float) width * (float) THUMBNAIL_WIDTH / (float) height + 0.5f);
						height = THUMBNAIL_WIDTH;
					}
				}
			}
		}

		imageEx.initView(width, height, params.width, params.height, imgExItem, mTmpltItemData.strTemplateID, true);
		
		if (ObjectData.fRotate != 0) {
			RotateAnimation ranim = new RotateAnimation(ObjectData.fRotate, ObjectData.fRotate);
			ranim.setFillAfter(true);
			imageEx.setAnimation(ranim);
		}
		
		return imageEx;
	}
	
	// Template에 기술 되어 있는 gravity의 정보를 Android SDK gravity flag로 바꾸어준다.
	private int getGravity(String strAlign)
	{
		int top_check = 0;
		int bottom_check = 0;
		int center_h_check = 0;
		int center_v_check = 0;
		int center_all_check = 0;
		int left_check = 0;
		int right_check = 0;
		int nGravity = 0;
		
		if (strAlign == null)
			return Gravity.CENTER_VERTICAL | Gravity.LEFT;
		
		StringTokenizer st = new StringTokenizer(strAlign, "[|]");
		String[] align =  new String[st.countTokens()];	
		int stCount = 0;
		while(st.hasMoreTokens())
		{
			align[stCount] = st.nextToken().trim();
			if(align[stCount].compareTo("top") == 0)
				top_check = 1;
			else if(align[stCount].compareTo("bottom") == 0)
				bottom_check = 1;
			else if(align[stCount].compareTo("left") == 0)
				left_check = 1;
			else if(align[stCount].compareTo("right") == 0)
				right_check = 1;
			else if(align[stCount].compareTo("center_vertical") == 0)
				center_v_check = 1;
			else if(align[stCount].compareTo("center_horizontal") == 0)
				center_h_check = 1;
			else if(align[stCount].compareTo("center") == 0)
				center_all_check = 1;
			stCount++;
		}
		
		// Flags are OR-ed together, so combinations such as "center_vertical|right" add up.
		if(top_check == 1) {
			nGravity |= Gravity.TOP;
		}
		if(bottom_check == 1) {
			nGravity |= Gravity.BOTTOM;
		}
		if(left_check == 1) {
			nGravity |= Gravity.LEFT;
		}
		if(right_check == 1) {
			nGravity |= Gravity.RIGHT;
		}
		if(center_v_check == 1) {
			nGravity |= Gravity.CENTER_VERTICAL;
		}
		if(center_h_check == 1) {
			nGravity |= Gravity.CENTER_HORIZONTAL;
		}
		if(center_all_check == 1) {
			nGravity |= Gravity.CENTER;
		}

		return nGravity;
	}
		
	// Layout을 그려서 썸네일 이미지를 만들고 파일로 저장한다.
	private void screenshot(FrameLayout framelayout){
	    framelayout.setDrawingCacheEnabled(true);
	    framelayout.buildDrawingCache(true);
	    // Measuring with UNSPECIFIED lets the children take their sizes before the explicit layout
	    // call below fixes the root size.
	    framelayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	    int width, height;
	    if (!mbPortraitMode) {
	    	width = THUMBNAIL_WIDTH;
	    	height = THUMBNAIL_HEIGHT;
	    } else {
	    	width = THUMBNAIL_HEIGHT;
	    	height = THUMBNAIL_WIDTH;
	    }
		// Size is computed as in setLayout. In the default sizes both ratios are 1, so the plain
		// thumbnail size is kept even without the mbDftTmpltSize check.
		if (mnTemplateWidth != 0 && mnTemplateHeight != 0) {
			float fRatioX = 1.f;
			float fRatioY = 1.f;
			if (mbPortraitMode) {
				if (mnTemplateWidth != 1080)
					fRatioX = 1080.f / (float) mnTemplateWidth;
				if (mnTemplateHeight != 1920)
					fRatioY = 1920.f / (float) mnTemplateHeight;
			} else {
				if (mnTemplateWidth != 1920)
					fRatioX = 1920.f / (float) mnTemplateWidth;
				if (mnTemplateHeight != 1080)
					fRatioY = 1080.f / (float) mnTemplateHeight;
			}
			if (fRatioX != 1.f || fRatioY != 1.f) {
				width = (int) ((float) width / fRatioX + 0.5f);
				height = (int) ((float) height / fRatioY + 0.5f);
				if (width >= height) {
					if (width != THUMBNAIL_WIDTH) {
						height = (int) ((float) height * (float) THUMBNAIL_WIDTH / (float) width + 0.5f);
						width = THUMBNAIL_WIDTH;
					}
				} else {
					if (height != THUMBNAIL_WIDTH) {
						width = (int) ((float) width * (float) THUMBNAIL_WIDTH / (float) height + 0.5f);
						height = THUMBNAIL_WIDTH;
					}
				}
			}
		}        
	    framelayout.layout(0, 0, width, height);
	    mBitmap = framelayout.getDrawingCache();
	    
	    try {
	    	if (mBitmap != null) {
	    		// A thumbnail path that cannot be opened only prints the error; mBitmap keeps the
	    		// captured image.
	    		FileOutputStream out = new FileOutputStream(mThumbPath);
	    		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	    	}
	    } catch(FileNotFoundException e) {
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * Returns the cached or freshly rendered thumbnail, or null when loading and rendering
	 * produced none.
	 */
	public Bitmap getImage() {
		return mBitmap;
	}
	
	/**
	 * Loads one border piece. x is the column and y the row, from 0 to 2. The type becomes 1-based
	 * and two-digit. Example: type 4 at (2, 0) loads "Border05_TR.png". The center (1, 1) has no
	 * suffix and is never requested.
	 */
	private Bitmap loadBorderImage(int type, int x, int y) {
		String folder = msdCardPath + "/YouFrameDevice/DefaultResource/Image/Border_New/";
		String filename = "Border";
		
		filename = folder + filename;
		type++;
		if (type < 10)
			filename += "0";
		
		switch (x) {
		case 0:
			switch (y) {
			case 0:
				filename += type + "_TL.png";
				break;
			case 1:
				filename += type + "_ML.png";
				break;
			case 2:
				filename += type + "_BL.png";
				break;
			}
			break;
		case 1:
			switch (y) {
			case 0:
				filename += type + "_TM.png";
				break;
			case 1:
				break;
			case 2:
				filename += type + "_BM.png";
				break;
			}
			break;
		case 2:
			switch (y) {
			case 0:
				filename += type + "_TR.png";
				break;
			case 1:
				filename += type + "_MR.png";
				break;
			case 2:
				filename += type + "_BR.png";
				break;
			}
			break;
		}
		
		return YouFrameUtils.loadOrigianlPicture(filename, 1);
	}
	
	// 실제 Border를 생성시키는 함수
	// Default로 존재하는 Border 조각 이미지로 영역을 채워 넣는다.
	private String makeBorderImage(int type, int w, int h, boolean bCheckPath) {
		Bitmap borderImg = null;
		Bitmap bmp11 = null, bmp12 = null, bmp13 = null, bmp21 = null, bmp23 = null;
		Bitmap bmp31 = null, bmp32 = null, bmp33 = null;

		int nMgn;
		int nPosX, nPosY;
		int nMidWidth, nMidHeight;
		Rect rcSrc, rcDst;
		
		String folder = msdCardPath + "/YouFrameDevice/Border/";
		String filename = "EditBorder_" + type + "_" + w + "_" + h + ".png";
		
		if (!bCheckPath && !YouFrameUtils.FileExists(folder + filename)) {
			try {
				// Create image
				borderImg = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(borderImg);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setDither(true);
				
				// Load border image
				bmp11 = loadBorderImage(type, 0, 0);
				bmp12 = loadBorderImage(type, 1, 0);
				bmp13 = loadBorderImage(type, 2, 0);
				bmp21 = loadBorderImage(type, 0, 1);
				bmp23 = loadBorderImage(type, 2, 1);
				bmp31 = loadBorderImage(type, 0, 2);
				bmp32 = loadBorderImage(type, 1, 2);
				bmp33 = loadBorderImage(type, 2, 2);
				
				nMgn = 0;
				nPosX = nMgn;
				nPosY = nMgn;
				
				rcSrc = new Rect();
				rcSrc.left = 0;
				rcSrc.right = bmp11.getWidth();
				rcSrc.top = 0;
				rcSrc.bottom = bmp11.getHeight();
				rcDst = new Rect();
				rcDst.left = nPosX;
				rcDst.right = nPosX + bmp11.getWidth();
				rcDst.top = nPosY;
				rcDst.bottom = nPosY + bmp11.getHeight();
				canvas.drawBitmap(bmp11, rcSrc, rcDst, paint);
				// The bottom corners reuse the source rectangle of the top-left piece and take
				// their height from it.
				rcDst.top = h - nMgn - bmp11.getHeight();
				rcDst.bottom = h - nMgn;
				canvas.drawBitmap(bmp31, rcSrc, rcDst, paint);
				
				nPosX += bmp11.getWidth();
				// The top and bottom edges are tiled between the corners, and the last tile is
				// clipped through rcSrc.right. Example: w 110 with 20-pixel corners and 30-pixel
				// tiles draws tiles of 30, 30 and 10, and the right corner starts at x 90.
				nMidWidth = w - bmp11.getWidth() * 2 - nMgn * 0;
				while (nMidWidth > 0) {
					int destWidth = bmp12.getWidth();
					if (nMidWidth < destWidth) {
						destWidth = nMidWidth;					
					}
					
					rcSrc.right = destWidth;

					rcDst.left = nPosX;
					rcDst.right = rcDst.left + destWidth;
					rcDst.top = nPosY;
					rcDst.bottom = nPosY + bmp11.getHeight();
					canvas.drawBitmap(bmp12, rcSrc, rcDst, paint);
					rcDst.top = h - nMgn - bmp11.getHeight();
					rcDst.bottom = h - nMgn;
					canvas.drawBitmap(bmp32, rcSrc, rcDst, paint);
					
					nPosX += destWidth;
					nMidWidth -= destWidth;
				}
				
				rcSrc.right = bmp13.getWidth();
				rcDst.left = nPosX;
				rcDst.right = rcDst.left + bmp13.getWidth();
				rcDst.top = nPosY;
				rcDst.bottom = nPosY + bmp13.getHeight();
				canvas.drawBitmap(bmp13, rcSrc, rcDst, paint);
				rcDst.top = h - nMgn - bmp11.getHeight();
				rcDst.bottom = h - nMgn;
				canvas.drawBitmap(bmp33, rcSrc, rcDst, paint);
				
				nPosY += bmp11.getHeight();
				// The left and right edges are tiled vertically the same way, with the last tile
				// shortened through rcSrc.bottom.
				nMidHeight = h - bmp11.getHeight() * 2 - nMgn * 0;
				while (nMidHeight > 0) {
					int destHeight = bmp21.getHeight();
					if (nMidHeight < destHeight) {
						destHeight = nMidHeight;					
					}
					
					rcSrc.bottom = destHeight;

					rcDst.top = nPosY;
					rcDst.bottom = rcDst.top + destHeight;
					rcDst.left = nMgn;
					rcDst.right = nMgn + bmp21.getWidth();
					canvas.drawBitmap(bmp21, rcSrc, rcDst, paint);
					rcDst.left = w - nMgn - bmp23.getWidth();
					rcDst.right = w - nMgn;
					canvas.drawBitmap(bmp23, rcSrc, rcDst, paint);
					
					nPosY += destHeight;
					nMidHeight -= destHeight;
				}
				
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// The composed image is saved to the Border folder, where BuildBorderViewLayout loads
			// it by the returned name.
			if (borderImg != null) {
				OutputStream outStream;
				try {
					File f = new File(folder, filename);
			    	f.createNewFile();
				    outStream = new FileOutputStream(f);
				    borderImg.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				    outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// Recycle all
			if (borderImg != null)
				borderImg.recycle();
			if (bmp11 != null)
				bmp11.recycle();
			if (bmp12 != null)
				bmp12.recycle();
			if (bmp13 != null)
				bmp13.recycle();
			if (bmp21 != null)
				bmp21.recycle();
			if (bmp23 != null)
				bmp23.recycle();
			if (bmp31 != null)
				bmp31.recycle();
			if (bmp32 != null)
				bmp32.recycle();
			if (bmp33 != null)
				bmp33.recycle();
		}
		
		return filename;
	}
}
