package com.jallabex.youframeeditor;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.jallabex.youframeeditor.data.SlideTagData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.SrcUrlItem;
import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemImageData;
import com.jallabex.youframeeditor.data.SubItemTextData;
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
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import java.util.ArrayList;

/**
 * Template editor screen. Holds the template layout parsed from the template file, the editable
 * item values parsed from the saved or property file, and a default copy of those items made at
 * load time.
 */
public class TemplateEditingViewActivity extends Activity implements View.OnClickListener {
	private String msdCardPath;
	private String mLocale;

	private String 					mTmlptID;
	private TemplateTypeData		mTmlptTypeData = null;			///< 지정한 관리 아이디로 구성된 템플릿 데이터
	private TemplateData 			mTmpltData          = null;		///< 지정한 경로  파일로 구성된 템플릿 데이터
	private ArrayList<TemplateBaseItemData> mTmpltDataList = null;
	private TemplateData 			mTmpltItemData		= null;		///< 편집되서 저장된된 경로의 파일로 구성된 템플릿 데이터
	private ArrayList<TemplateBaseItemData> mTmpltItemDataList = null;
	private ArrayList<TemplateBaseItemData> mTmpltItemDataListDft = null;
	private SlideTagData mSlideTagData	= null;
	private TemplateXMLParser 		mTmpltXmlParser = null;
	private TemplateItemsXMLParser 	mTmpltItemXMLParser = null;

	private SelectView mSelectView;				// 선택된 아이템의 범위를 표시 하는 화면
	private FrameLayout mfLoFullCover;			// 편집 영역 전체를 가려주는 화면
	private FrameLayout mfLoFocusCover;			// 포커스 되어있는 아이템 뒤를 채우는 화면
	private FrameLayout mfLoFocusEdge;			// 포커스 되어있는 아이템의 테두리를 표시하는 화면
	private ImageView frameImage1;
	private ImageView frameImage2;
	private ImageView frameImage3;
	private ImageView frameImage4;

	private boolean mbPortraitMode    = false;      ///< 템플릿 가로/세로 모드 설정
	private boolean mbDftTmpltSize	  = true;

	private int	mnZOrderMax = 1;
	private int mnItemIdMax = 1;
	
	private boolean mbRecreated = false;
	
	

	/**
	 * Resolves two files and parses both: the template file gives layout and geometry, the item
	 * file gives editable content. Reads mTmlptTypeData without a null check, so it must be set
	 * before this runs. If the type list from SlideTagManager is null, nothing is parsed and every
	 * template field keeps its previous value.
	 */
	private void startParsing() {
		String tmpltPath = "";
		String tmpltItemPath = "";
		String sdPath = msdCardPath;
		
		ArrayList<TemplateTypeData> tmpltTypeDataList = SlideTagManager.getInstance().getTemplateTypeDataArray();

		if(tmpltTypeDataList != null) {

			// Group 999 finds its template file by matching nTemplateType in the shared type list.
			// Other groups use the file name held in their own type data.
			if(mTmlptTypeData.nTemplateGroup == 999) {
				for(int i = 0; i < tmpltTypeDataList.size(); i++) {
					TemplateTypeData typeData = tmpltTypeDataList.get(i);
					
					if(typeData != null) {
						if(mTmlptTypeData.nTemplateType == typeData.nTemplateType) {
							tmpltPath = sdPath + "/YouFrameDevice/Template/" + typeData.strTemplateFileName;
							break;
						}
					}
				}
				
				// Fallback order when the listed file is missing: the listed name, then
				// "<type>_frame.xml", then "Frame_<type>.xml". The last candidate is used without
				// checking that it exists, so a failed parse is the only sign that all three are
				// absent.
				if(tmpltPath.length() == 0 || !YouFrameUtils.FileExists(tmpltPath)) {
					tmpltPath = sdPath + "/YouFrameDevice/Template/" + mTmlptTypeData.nTemplateType + "_frame" + ".xml";
				}
				
				if(tmpltPath.length() == 0 || !YouFrameUtils.FileExists(tmpltPath)) {
					tmpltPath = sdPath + "/YouFrameDevice/Template/" + "Frame_" + mTmlptTypeData.nTemplateType + ".xml";
				}
				
				// A recreated activity reloads the backup in Temp, not the saved copy, so edits
				// made before recreation are kept.
				if(mbRecreated) {
					tmpltItemPath = sdPath + "/YouFrameDevice/Temp/" + "TemplateBackup.xml";
				} else {
					tmpltItemPath = sdPath + "/YouFrameDevice/SaveTemplate/" + mTmlptID + "/Template.xml";
				}
			} else {
				tmpltPath = sdPath + "/YouFrameDevice/Template/" + mTmlptTypeData.strTemplateFileName;
				if(mbRecreated) {
					tmpltItemPath = sdPath + "/YouFrameDevice/Temp/" + "TemplateBackup.xml";
				} else {
					String fRName = mTmlptTypeData.strTemplateFileName;
					// Derives the item file from the template name. For example "A_frame.xml"
					// becomes "A_property_kor.xml" when mLocale is "kor", and "A_property_eng.xml"
					// for any other locale. A name without "_frame.xml" is used unchanged as the
					// item file.
					int barIndex = fRName.lastIndexOf("_frame" + ".xml");
					if(barIndex != -1) {
						if(mLocale.equals("kor")) {
							fRName = fRName.substring(0, barIndex) + "_property_kor" + ".xml";
						} else {
							fRName = fRName.substring(0, barIndex) + "_property_eng" + ".xml";
						}
					}

					tmpltItemPath = sdPath + "/YouFrameDevice/Template/" + fRName;
				}
			}

			mTmpltXmlParser = new TemplateXMLParser();
			if(mTmpltXmlParser.Parse(tmpltPath)) {
				mTmpltData = mTmpltXmlParser.getTemplateData();
				mTmpltDataList = mTmpltXmlParser.getTemplateBaseItemDataList();
			}

			// The special transition is reset to 0 when parsing fails, and forced to 0 for groups
			// 200 to 299.
			SlideTagManager.getInstance().mnSpTransition = (mTmpltData == null) ? 0 : mTmpltData.nSpecialTransition;

			if(mTmpltData != null && mTmpltData.nTemplateGroup >= 200 && mTmpltData.nTemplateGroup <= 299) {
				SlideTagManager.getInstance().mnSpTransition = 0;
			}

			// mnTmpltGroup is only updated on a successful parse, so after a failure it keeps the
			// previous template's value.
			if(mTmpltData != null) {
				SlideTagManager.getInstance().mnTmpltGroup = mTmpltData.nTemplateGroup;
			}

			mbPortraitMode = false;
			if(mTmpltData != null && mTmpltData.strTemplateOrientation.compareTo("portrait") == 0) {
				mbPortraitMode = true;
			}

			// The size counts as default only for 1920x1080 in landscape or 1080x1920 in portrait.
			// A width or height of 0 also leaves it as default.
			mbDftTmpltSize = true;
			if(mTmpltData != null) {
				if(mTmpltData.nTemplateWidth != 0 && mTmpltData.nTemplateHeight != 0) {
					if((mbPortraitMode == false && mTmpltData.nTemplateWidth == 1920 && mTmpltData.nTemplateHeight == 1080)
					|| (mbPortraitMode == true && mTmpltData.nTemplateWidth == 1080 && mTmpltData.nTemplateHeight == 1920)) {

					} else {
						mbDftTmpltSize = false;
					}
				}
			}

			mTmpltItemXMLParser = new TemplateItemsXMLParser();
			if(mTmpltItemXMLParser.Parse(tmpltItemPath)) {
				mTmpltItemData = mTmpltItemXMLParser.getTemplateData();
				mTmpltItemDataList = mTmpltItemXMLParser.getTemplateItemDataList();

				// Items are paired by list index, not by id. A pair is merged only when both items
				// have the same strItemType. Extra items in either list are left as they are.
				if(mTmpltDataList != null && mTmpltItemDataList != null) {
					for(int i = 0; i < mTmpltDataList.size(); i++) {
						if(i < mTmpltItemDataList.size()) {
							TemplateBaseItemData templateItemData = mTmpltDataList.get(i);
							TemplateBaseItemData innerIemplateItemData = mTmpltItemDataList.get(i);

							if(innerIemplateItemData.strItemType.equals(templateItemData.strItemType)) {
								// Geometry, z-order and behaviour flags always come from the
								// template file, so a saved item can change its content but not
								// its placement.
								innerIemplateItemData.fRotate = templateItemData.fRotate;
								innerIemplateItemData.nHeight = templateItemData.nHeight;
								innerIemplateItemData.nWidth = templateItemData.nWidth;
								innerIemplateItemData.nX = templateItemData.nX;
								innerIemplateItemData.nY = templateItemData.nY;
								innerIemplateItemData.nZOrder = templateItemData.nZOrder;
								innerIemplateItemData.nNotEditable = templateItemData.nNotEditable;
								innerIemplateItemData.nIsBackGround = templateItemData.nIsBackGround;
								innerIemplateItemData.nInnerItemID = templateItemData.nInnerItemID;
								innerIemplateItemData.nEditBorder = templateItemData.nEditBorder;
								innerIemplateItemData.nFullImage = templateItemData.nFullImage;
								innerIemplateItemData.nTextureFade = templateItemData.nTextureFade;
								innerIemplateItemData.nStyleType = templateItemData.nStyleType;

								// mnZOrderMax and mnItemIdMax only grow from their starting value
								// of 1 and are never reset here, so a second parse keeps the
								// earlier maximums. Only merged items count toward them.
								if(mnZOrderMax < innerIemplateItemData.nZOrder)
									mnZOrderMax = innerIemplateItemData.nZOrder;
								
								if(mnItemIdMax < innerIemplateItemData.nItemID)
									mnItemIdMax = innerIemplateItemData.nItemID;
							}
						}

					}
					
					// The default snapshot is taken after the merge, so it carries the template
					// geometry together with the loaded content.
					copyToDefaultData();
				}
			}

			// Any slide tag set beforehand overrides the tag read from the item file.
			if(mSlideTagData != null && mTmpltItemData != null)
				mTmpltItemData.slideTagData.copyTag(mSlideTagData);
		}
	}

	///< 디폴트 편집 데이터 복사 기능
	private void copyToDefaultData() {
		// Builds deep copies of the loaded items so the defaults stay fixed while the live list is
		// edited. List sizes are read without null checks, so both lists must be non-null before
		// this runs. Only the first min(template count, item count) items are copied. Null items
		// and unknown item types are skipped, so a default's index can differ from its live item's
		// index.
		mTmpltItemDataListDft = new ArrayList<TemplateBaseItemData>();
		
		for(int i = 0; i < mTmpltDataList.size() && i < mTmpltItemDataList.size(); i++) {
			TemplateBaseItemData dftItemData = mTmpltItemDataList.get(i);
			if(dftItemData == null)
				continue;
			
			// The downcasts rely on strItemType matching the object's runtime class. A mismatch
			// throws ClassCastException.
			if(dftItemData.strItemType.equals("Image")) {
				TemplateImageItemData dftImageItemData = new TemplateImageItemData(dftItemData);
				
				dftImageItemData.listSrcUrl = new ArrayList<SrcUrlItem>();
				for(int j = 0; j < ((TemplateImageItemData)dftItemData).listSrcUrl.size(); j++) {
					SrcUrlItem dftSrcUrlItem = ((TemplateImageItemData)dftItemData).listSrcUrl.get(j);
					// Each source URL is rebuilt with its third argument set to 0, and only the
					// URL and default flag are carried over.
					SrcUrlItem srcUrlItem = new SrcUrlItem(dftSrcUrlItem.strSrcUrl, dftSrcUrlItem.nIsDefault, 0);
					dftImageItemData.listSrcUrl.add(srcUrlItem);
				}
				dftImageItemData.strBGColor = ((TemplateImageItemData)dftItemData).strBGColor;
				dftImageItemData.nSlideEffect = ((TemplateImageItemData)dftItemData).nSlideEffect;
				dftImageItemData.nSlideTime = ((TemplateImageItemData)dftItemData).nSlideTime;
				dftImageItemData.nNotEditable = ((TemplateImageItemData)dftItemData).nNotEditable;
				dftImageItemData.nIsBackGround = ((TemplateImageItemData)dftItemData).nIsBackGround;
				dftImageItemData.nFullImage = ((TemplateImageItemData)dftItemData).nFullImage;
				dftImageItemData.nTextureFade = ((TemplateImageItemData)dftItemData).nTextureFade;
				dftImageItemData.nStyleType = ((TemplateImageItemData)dftItemData).nStyleType;
				
				mTmpltItemDataListDft.add(dftImageItemData);
			} else if(dftItemData.strItemType.equals("Text")) {
				TemplateTextItemData dftTextItemData = new TemplateTextItemData(dftItemData);
				
				dftTextItemData.strSrcUrl = ((TemplateTextItemData)dftItemData).strSrcUrl;
				dftTextItemData.nIsDefault = ((TemplateTextItemData)dftItemData).nIsDefault;
				dftTextItemData.nNewResource = ((TemplateTextItemData)dftItemData).nNewResource;
				dftTextItemData.strBGColor = ((TemplateTextItemData)dftItemData).strBGColor;
				dftTextItemData.strText = ((TemplateTextItemData)dftItemData).strText;
				dftTextItemData.strFontType = ((TemplateTextItemData)dftItemData).strFontType;
				dftTextItemData.nFontStyle = ((TemplateTextItemData)dftItemData).nFontStyle;
				dftTextItemData.nFontSize = ((TemplateTextItemData)dftItemData).nFontSize;
				dftTextItemData.strFontColor = ((TemplateTextItemData)dftItemData).strFontColor;
				dftTextItemData.fStrokeWidth = ((TemplateTextItemData)dftItemData).fStrokeWidth;
				dftTextItemData.strStrokeColor = ((TemplateTextItemData)dftItemData).strStrokeColor;
				dftTextItemData.fShadowDX = ((TemplateTextItemData)dftItemData).fShadowDX;
				dftTextItemData.fShadowDY = ((TemplateTextItemData)dftItemData).fShadowDY;
				dftTextItemData.fShadowRadius = ((TemplateTextItemData)dftItemData).fShadowRadius;
				dftTextItemData.strShadowColor = ((TemplateTextItemData)dftItemData).strShadowColor;
				dftTextItemData.nMarqueeCount = ((TemplateTextItemData)dftItemData).nMarqueeCount;
				dftTextItemData.nWordBreak = ((TemplateTextItemData)dftItemData).nWordBreak;
				dftTextItemData.fTextLineSpacing = ((TemplateTextItemData)dftItemData).fTextLineSpacing;

				mTmpltItemDataListDft.add(dftTextItemData);
			} else if(dftItemData.strItemType.equals("Border")) {
				TemplateBorderItemData dftBorderItemData = new TemplateBorderItemData(dftItemData);
				dftBorderItemData.listSrcUrl = new ArrayList<SrcUrlItem>();
				for(int j = 0; j < ((TemplateBorderItemData)dftItemData).listSrcUrl.size(); j++) {
					SrcUrlItem dftSrcUrlItem = ((TemplateBorderItemData)dftItemData).listSrcUrl.get(j);
					SrcUrlItem srcUrlItem = new SrcUrlItem(dftSrcUrlItem.strSrcUrl, dftSrcUrlItem.nIsDefault, 0);
					dftBorderItemData.listSrcUrl.add(srcUrlItem);
				}
				dftBorderItemData.nInnerItemID = ((TemplateBorderItemData)dftItemData).nInnerItemID;
				dftBorderItemData.nEditBorder = ((TemplateBorderItemData)dftItemData).nEditBorder;
				
				mTmpltItemDataListDft.add(dftBorderItemData);
			} else if(dftItemData.strItemType.equals("Video")) {
				TemplateVideoItemData dftVideoItemData = new TemplateVideoItemData(dftItemData);
				dftVideoItemData.strSrcUrl = ((TemplateVideoItemData)dftItemData).strSrcUrl;
				mTmpltItemDataListDft.add(dftVideoItemData);
			} else if(dftItemData.strItemType.equals("News")) {
				TemplateNewsItemData dftNewsItemData = new TemplateNewsItemData(dftItemData);
				dftNewsItemData.nUpdateInterval = ((TemplateNewsItemData)dftItemData).nUpdateInterval;
				dftNewsItemData.nDisplayTime = ((TemplateNewsItemData)dftItemData).nDisplayTime;
				dftNewsItemData.strLangId = ((TemplateNewsItemData)dftItemData).strLangId;
				dftNewsItemData.strFeedId = ((TemplateNewsItemData)dftItemData).strFeedId;
				dftNewsItemData.nNewsPatch = ((TemplateNewsItemData)dftItemData).nNewsPatch;
				dftNewsItemData.nDispalySetting = ((TemplateNewsItemData)dftItemData).nDispalySetting;
				dftNewsItemData.nSlideEffect = ((TemplateNewsItemData)dftItemData).nSlideEffect;
				dftNewsItemData.nDisplayPeriod = ((TemplateNewsItemData)dftItemData).nDisplayPeriod;
				dftNewsItemData.nUseAutoRead = ((TemplateNewsItemData)dftItemData).nUseAutoRead;
				dftNewsItemData.nSearchType = ((TemplateNewsItemData) dftItemData).nSearchType;
				dftNewsItemData.nSnsUiType = ((TemplateNewsItemData) dftItemData).nSnsUiType;
				dftNewsItemData.nChangeTime = ((TemplateNewsItemData) dftItemData).nChangeTime;
				dftNewsItemData.nFontSize = ((TemplateNewsItemData)dftItemData).nFontSize;
				dftNewsItemData.nUseFilter = ((TemplateNewsItemData)dftItemData).nUseFilter;
				dftNewsItemData.strAutoReadclr = ((TemplateNewsItemData) dftItemData).strAutoReadclr;
				dftNewsItemData.strFocusFontclr = ((TemplateNewsItemData) dftItemData).strFocusFontclr;
				// addAll copies element references into the new lists. The lists are separate, but
				// the elements are shared.
				dftNewsItemData.arFilter.addAll(((TemplateNewsItemData)dftItemData).arFilter);
				dftNewsItemData.arFilterId.addAll(((TemplateNewsItemData)dftItemData).arFilterId);
				
				for(int j = 0; j < ((TemplateNewsItemData)dftItemData).arSubItemGroupData.size(); j++) {
					SubItemGroupData subItemGroupData = ((TemplateNewsItemData)dftItemData).arSubItemGroupData.get(j);
					if(subItemGroupData == null)
						continue;
					
					// Sub-item groups are rebuilt item by item, so later edits to the live groups
					// do not reach the defaults. Null groups and null entries are dropped.
					SubItemGroupData dftSubItemGroupData = new SubItemGroupData();
					
					// copy SubItemImageData to default data
					for(int k = 0; k < subItemGroupData.arSubItemImageData.size(); k++) {
						SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(k);
						if(subItemImageData == null)
							continue;
						
						SubItemImageData dftSubItemImageData = new SubItemImageData(subItemImageData);
						
						dftSubItemGroupData.arSubItemImageData.add(dftSubItemImageData);
					}
					
					// copy SubItemTextData to default data
					for(int k = 0; k < subItemGroupData.arSubItemTextData.size(); k++) {
						SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(k);
						if(subItemTextData == null)
							continue;
						
						SubItemTextData dftSubItemTextData = new SubItemTextData(subItemTextData);
						
						dftSubItemGroupData.arSubItemTextData.add(dftSubItemTextData);
					}
					
					dftNewsItemData.arSubItemGroupData.add(dftSubItemGroupData);
				}
				
				mTmpltItemDataListDft.add(dftNewsItemData);
						
			} else if(dftItemData.strItemType.equals("Weather")) { // Weather
				TemplateWeatherItemData dftWeatherItemData = new TemplateWeatherItemData(dftItemData);
				dftWeatherItemData.nUpdateInterval = ((TemplateWeatherItemData)dftItemData).nUpdateInterval;
				dftWeatherItemData.strCityCode = ((TemplateWeatherItemData)dftItemData).strCityCode;
				dftWeatherItemData.strCityName = ((TemplateWeatherItemData)dftItemData).strCityName;
				dftWeatherItemData.nTempFormat = ((TemplateWeatherItemData)dftItemData).nTempFormat;
				dftWeatherItemData.nDateFormat = ((TemplateWeatherItemData)dftItemData).nDateFormat;
				dftWeatherItemData.nTimeFormat = ((TemplateWeatherItemData)dftItemData).nTimeFormat;
				
				for(int j = 0; j < ((TemplateWeatherItemData)dftItemData).arSubItemGroupData.size(); j++) {
					SubItemGroupData subItemGroupData = ((TemplateWeatherItemData)dftItemData).arSubItemGroupData.get(j);
					if(subItemGroupData == null)
						continue;
					
					SubItemGroupData dftSubItemGroupData = new SubItemGroupData();
					
					// copy SubItemImageData to default data
					for(int k = 0; k < subItemGroupData.arSubItemImageData.size(); k++) {
						SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(k);
						if(subItemImageData == null)
							continue;
						
						SubItemImageData dftSubItemImageData = new SubItemImageData(subItemImageData);
						
						dftSubItemGroupData.arSubItemImageData.add(dftSubItemImageData);
					}
					
					// copy SubItemTextData to default data
					for(int k = 0; k < subItemGroupData.arSubItemTextData.size(); k++) {
						SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(k);
						if(subItemTextData == null)
							continue;
						
						SubItemTextData dftSubItemTextData = new SubItemTextData(subItemTextData);
						
						dftSubItemGroupData.arSubItemTextData.add(dftSubItemTextData);
					}
					
					dftWeatherItemData.arSubItemGroupData.add(dftSubItemGroupData);
				}
				
				mTmpltItemDataListDft.add(dftWeatherItemData);
			} else if(dftItemData.strItemType.equals("ImageEx")) {
				TemplateImageExItemData dftImageExItemData = new TemplateImageExItemData(dftItemData);
				dftImageExItemData.copyImageExItemData((TemplateImageExItemData)dftItemData);
				
				for(int j = 0; j < ((TemplateImageExItemData)dftItemData).arSubItemGroupData.size(); j++) {
					SubItemGroupData subItemGroupData = ((TemplateImageExItemData)dftItemData).arSubItemGroupData.get(j);
					if(subItemGroupData == null)
						continue;
					
					SubItemGroupData dftSubItemGroupData = new SubItemGroupData();
					
					// copy SubItemImageData to default data
					for(int k = 0; k < subItemGroupData.arSubItemImageData.size(); k++) {
						SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(k);
						if(subItemImageData == null)
							continue;
						
						SubItemImageData dftSubItemImageData = new SubItemImageData(subItemImageData);
						
						dftSubItemGroupData.arSubItemImageData.add(dftSubItemImageData);
					}
					
					// copy SubItemTextData to default data
					for(int k = 0; k < subItemGroupData.arSubItemTextData.size(); k++) {
						SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(k);
						if(subItemTextData == null)
							continue;
						
						SubItemTextData dftSubItemTextData = new SubItemTextData(subItemTextData);
						
						dftSubItemGroupData.arSubItemTextData.add(dftSubItemTextData);
					}
					
					dftImageExItemData.arSubItemGroupData.add(dftSubItemGroupData);
				}
				
				mTmpltItemDataListDft.add(dftImageExItemData);
			}
		}
	}
	
	/**
	 * Shows only the full-screen cover and hides the selection box, focus fill, focus edge and the
	 * four frame images.
	 */
	private void fillFullCover() {
		mfLoFullCover.setVisibility(View.VISIBLE);
		mSelectView.setVisibility(View.INVISIBLE);
		mfLoFocusCover.setVisibility(View.INVISIBLE);
		mfLoFocusEdge.setVisibility(View.INVISIBLE);
		frameImage1.setVisibility(View.INVISIBLE);    
		frameImage2.setVisibility(View.INVISIBLE);    
		frameImage3.setVisibility(View.INVISIBLE);    
		frameImage4.setVisibility(View.INVISIBLE);	
	}
}
