package com.jallabex.youframeeditor;

import android.app.Activity;
import com.jallabex.youframeeditor.controls.CustomerCodeManager;
import com.jallabex.youframeeditor.data.FontData;
import com.jallabex.youframeeditor.data.SlideTagData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.TagItemData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.data.ViewerFileData;
import com.jallabex.youframeeditor.data.YouTubeVideoData;
import com.jallabex.youframeeditor.parser.FontInfoListXMLParser;
import com.jallabex.youframeeditor.utils.YouFrameFontUtils;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;
import java.util.ArrayList;
import java.util.Collections;

public class TagSlideManagementActicity extends Activity {
	private TemplateSlideAdapter adapter;
	
	private ArrayList<String> marTmpltId;
	private String msdCardPath;
	
	private boolean SUPPORT_CUSTOMER_CODE = true;
	private int mPageType = 0;
	private boolean mbAdapterAdding = false;
	private boolean mbLandscape = false;
	private TemplateGroupData mTmlptGpData = null;
	private ViewerFileData mFolderData = null;
	private int mnSelectedTab = 0;
	private CustomerCodeManager mCustomerCodeManager = null;
	
	private void parseTemplateTagList(boolean bEditorTag){
			ArrayList<TagItemData> arTagItemData = null;
			
			if (bEditorTag){
					SlideTagManager.getInstance().loadSavedSlideDataEditor();
					// Page type 512 passes true to updateTagData and also gets the extra customer
					// template group appended below.
					if(mPageType == 512)
					SlideTagManager.getInstance().updateTagData(true);
					else
					SlideTagManager.getInstance().updateTagData(false);
					arTagItemData = SlideTagManager.getInstance().getGroupTagItemDataArray(true);
			}	
			else{
					// Viewer tags are built on top of editor tag data, so the editor data is
					// loaded first if it is not already.
					if (!SlideTagManager.getInstance().isEditorTagDataLoaded()){
							SlideTagManager.getInstance().loadSavedSlideDataEditor();
							SlideTagManager.getInstance().updateTagData(false);
					}
					
					SlideTagManager.getInstance().loadSavedSlideDataViewer();
					SlideTagManager.getInstance().updateTagDataViewer();
					
					arTagItemData = SlideTagManager.getInstance().getGroupTagItemDataArray(false);
			}

			if (arTagItemData != null){
					// mbAdapterAdding is true only while items are being added, and is cleared
					// before the handlers are signalled.
					mbAdapterAdding = true;
					for (int i=0; i<arTagItemData.size(); i++){
							TagItemData data = arTagItemData.get(i);
							
							// Tags with a count of zero are skipped, so the group list shows only
							// tags that have slides.
							if (data!=null && data.tagCount!=0){
									int gp_id = 65533;
									String gp_name = data.tagName;
									// The untagged group keeps its own id and localized name; the
									// untagged flag is checked before the default flag, so it wins
									// if both are set.
									if (data.untagged==1){
											gp_id = 65534;
											gp_name = getString(R.string.untagged);
									}	else if (data.defaultTag==1)
											gp_id = 65532;
									
									// For example, a tag "Travel" with 3 slides displays as
									// "Travel (3)".
									String sDisplay = gp_name + " (" + data.tagCount + ")";
									adapter.addItem(new TemplateGroupData(gp_id, gp_name, gp_name, 0));
									adapter.addGpDisplayString(sDisplay);
							}
					}
					
					if(mPageType == 512)
					{
						String string = getString(R.string.customer_template);
						adapter.addItem(new TemplateGroupData(65535, string, string, 0));
						adapter.addGpDisplayString(string);
					}
					
					mbAdapterAdding = false;
					
					// The same message order (parsing 2, busy 2, parsing 3) follows every
					// successful fill in this class; when nothing is added, only the busy handler
					// gets message 2.
					m_ParsingHandler.sendEmptyMessage(2);
					m_BusyUiHandler.sendEmptyMessage(2);
					m_ParsingHandler.sendEmptyMessage(3);
					
					// The customer template check starts only after the tag groups have been
					// added.
					if(SUPPORT_CUSTOMER_CODE && mCustomerCodeManager!=null)
						mCustomerCodeManager.startCustomerTemplateCheckThread();
					
			}
	}
	
	/**
	 * Does nothing when no group is selected; otherwise lists the selected group's slides in both
	 * orientations.
	 */
	private void parseTemplateTagSlide(boolean bEditorTag){
			if (mTmlptGpData != null){
					ArrayList<TemplateTypeData> arTemplateTypeData = 
						SlideTagManager.getInstance().getTagTemplateTypeDataArray(mTmlptGpData.nGroupID, 
																																						  mTmlptGpData.strGroupName);
					
					ArrayList<TemplateData> arTemplateData = 
						SlideTagManager.getInstance().getTagTemplateDataArray(bEditorTag, mTmlptGpData.nGroupID, 
																																					mTmlptGpData.strGroupName);
					
							mbAdapterAdding = true;								
							// Runs the landscape pass (0) first, then portrait (1); the groups are
							// added from highest to lowest, with 100 and above first and 4 and
							// below last.
							for (int nPortrait=0; nPortrait<2; nPortrait++){
									// For these two page types the headers come from the tag's own
									// type list; for other pages only slides are added.
									if(mPageType != 512 && mPageType != 528)
									{
											addTagSlideDataToAdapter(arTemplateData, 100, 1, nPortrait);
										if (!"102".equals("102")){
												addTagSlideDataToAdapter(arTemplateData, 18, 0, nPortrait);
												addTagSlideDataToAdapter(arTemplateData, 17, 0, nPortrait);
												addTagSlideDataToAdapter(arTemplateData, 16, 0, nPortrait);
												if (nPortrait == 1)
														addTagSlideDataToAdapter(arTemplateData, 15, 0, nPortrait);
												
												addTagSlideDataToAdapter(arTemplateData, 10, 0, nPortrait);
												addTagSlideDataToAdapter(arTemplateData, 11, 0, nPortrait);
												addTagSlideDataToAdapter(arTemplateData, 12, 0, nPortrait);
												addTagSlideDataToAdapter(arTemplateData, 13, 0, nPortrait);
												addTagSlideDataToAdapter(arTemplateData, 14, 0, nPortrait);
										}
												addTagSlideDataToAdapter(arTemplateData, 6, 0, nPortrait);
												addTagSlideDataToAdapter(arTemplateData, 5, 0, nPortrait);
												addTagSlideDataToAdapter(arTemplateData, 4, -1, nPortrait);
									} else{
											addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 100, 1, nPortrait);
											if (!"102".equals("102")){
													addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 18, 0, nPortrait);
													addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 17, 0, nPortrait);
													addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 16, 0, nPortrait);
													if (nPortrait == 1)
															addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 15, 0, nPortrait);
													
													addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 10, 0, nPortrait);
													addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 11, 0, nPortrait);
													addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 12, 0, nPortrait);
													addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 13, 0, nPortrait);
													addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 14, 0, nPortrait);
											}
											
											addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 6, 0, nPortrait);
											addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 5, 0, nPortrait);
											addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 4, -1, nPortrait);
									}

									// pad the last row with spare items
									if(mbLandscape) 
										while(adapter.getCount()%4 != 0){
											// Padding entries use group 998 so they can be told
											// apart from real slides (999) and type headers; each
											// pad also adds an empty id so marTmpltId stays the
											// same length as the adapter.
											adapter.addItem(new TemplateTypeData(998, 998, "", 0, "", "", "", 0, 0, 0));
											marTmpltId.add("");
									}
									else
										while(adapter.getCount()%3 != 0){
											adapter.addItem(new TemplateTypeData(998, 998, "", 0, "", "", "", 0, 0, 0));
											marTmpltId.add("");
											}
									
							}
							
							mbAdapterAdding = false;
					m_ParsingHandler.sendEmptyMessage(2);
					m_BusyUiHandler.sendEmptyMessage(2);
					m_ParsingHandler.sendEmptyMessage(3);
			}
	}
	
	/**
	 * Adds, for one orientation and one group range, a header item per template type followed by
	 * that type's slides. Null lists add nothing.
	 */
	private void addTagSlideDataToAdapter(ArrayList<TemplateTypeData> arTemplateTypeData, 
																	ArrayList<TemplateData> arViewerSlideData, int group, int compare, int nPortrait){
			if (arTemplateTypeData != null && arViewerSlideData != null){
					ArrayList<Integer> arTmpltType = new ArrayList<Integer>();
					int prev_tmplt_type;					
					
					for (int i=0; i<arTemplateTypeData.size(); i++){
							TemplateTypeData data = arTemplateTypeData.get(i);
							if (data != null){
									int isPortrait = data.nIsPortrait;
									// A type flagged as landscape is still treated as portrait if
									// SlideTagData classifies it so; that classification wins over
									// the stored flag.
									if (isPortrait==0 && SlideTagData.isPortraitTemplateType(data.nTemplateType))
											isPortrait = 1;
									
									if (isPortrait==nPortrait){
											// compare selects the match: 0 for exactly this group,
											// positive for this group or above, negative for this
											// group or below.
											if ((compare==0 && data.nTemplateGroup==group) ||
												(compare>0 && data.nTemplateGroup>=group) ||
												(compare<0 && data.nTemplateGroup<=group)){
													arTmpltType.add(data.nTemplateType);
											}
									}
							}
					}
					
					// Only the last bucket (compare < 0) also takes slides whose type has no
					// TemplateTypeData entry, so every unknown type is listed exactly once, at the
					// end of each orientation.
					if (compare<0){
							for (int i=0; i<arViewerSlideData.size(); i++){
									TemplateData data = arViewerSlideData.get(i);
									if (data != null){
											boolean bPortrait = SlideTagData.isPortraitTemplateType(data.nTemplateType);
											if (bPortrait ? (nPortrait==1) : (nPortrait==0)){
													boolean bFound = false;
													for (int j=0; j<arTemplateTypeData.size(); j++){
															TemplateTypeData data2 = arTemplateTypeData.get(j);
															if (data2 != null){
																if (data2.nTemplateType == data.nTemplateType){
																		bFound = true;
																    break;
																}
															}
													}
													if (!bFound)
															arTmpltType.add(data.nTemplateType);
											}
									}
							}
					}
					
					if (arTmpltType.size() != 0){
							Collections.sort(arTmpltType);
							
							// -1 works as the start value only because template types are expected
							// to be non-negative; the list is sorted, so equal types sit together
							// and each distinct type is emitted once.
							prev_tmplt_type = -1;
							for (int i=0; i<arTmpltType.size(); i++){
									int tmplt_type = arTmpltType.get(i);
									if (tmplt_type != prev_tmplt_type){										
											for (int j=0; j<arTemplateTypeData.size(); j++){
													TemplateTypeData data = arTemplateTypeData.get(j);
													if (data != null){
															if (data.nTemplateType == tmplt_type){
																	adapter.addItem(data);
																	// An empty id is added for the header so marTmpltId
																	// indexes stay aligned with adapter positions.
																	marTmpltId.add("");
																	break;
															}
													}
											}
											
											__addTagSlideDataToAdapter(arViewerSlideData, tmplt_type);
										prev_tmplt_type = tmplt_type;
									}
							}
					}
			}
	}

	/**
	 * Same selection as the overload above, using the manager's full type list, but adds only
	 * slides and no type headers. Returns without adding if the manager has no type list.
	 */
	private void addTagSlideDataToAdapter(ArrayList<TemplateData> arViewerSlideData, int group, int compare, int nPortrait){
			if (arViewerSlideData != null){
					ArrayList<Integer> arTmpltType = new ArrayList<Integer>();
					int prev_tmplt_type;
					
					ArrayList<TemplateTypeData> arTemplateTypeData = SlideTagManager.getInstance().getTemplateTypeDataArray();
							
					if(arTemplateTypeData == null)return;
					
					for (int i=0; i<arTemplateTypeData.size(); i++){
							TemplateTypeData data = arTemplateTypeData.get(i);
							if (data != null){
									int isPortrait = data.nIsPortrait;
									if (isPortrait==0 && SlideTagData.isPortraitTemplateType(data.nTemplateType))
											isPortrait = 1;
									
									if (isPortrait==nPortrait){
											if ((compare==0 && data.nTemplateGroup==group) ||
												(compare>0 && data.nTemplateGroup>=group) ||
												(compare<0 && data.nTemplateGroup<=group)){
													arTmpltType.add(data.nTemplateType);
											}
									}
							}
					}
					
					if (compare<0){
							for (int i=0; i<arViewerSlideData.size(); i++){
									TemplateData data = arViewerSlideData.get(i);
									if (data != null){
											boolean bPortrait = SlideTagData.isPortraitTemplateType(data.nTemplateType);
											if (bPortrait ? (nPortrait==1) : (nPortrait==0)){
													boolean bFound = false;
													for (int j=0; j<arTemplateTypeData.size(); j++){
															TemplateTypeData data2 = arTemplateTypeData.get(j);
															if (data2 != null){
																if (data2.nTemplateType == data.nTemplateType){
																		bFound = true;
																    break;
																}
															}
													}
													if (!bFound)
															arTmpltType.add(data.nTemplateType);
											}
									}
							}
					}
					
					if (arTmpltType.size() != 0){
							Collections.sort(arTmpltType);
							
							prev_tmplt_type = -1;
							for (int i=0; i<arTmpltType.size(); i++){
									int tmplt_type = arTmpltType.get(i);
									if (tmplt_type != prev_tmplt_type){										
											__addTagSlideDataToAdapter(arViewerSlideData, tmplt_type);
										prev_tmplt_type = tmplt_type;
									}
							}
					}
			}
	}
	
	/**
	 * Wraps each slide of the given type as a group-999 TemplateTypeData with a copy of its tags,
	 * in list order; no-op for a type with no slides.
	 */
	private void __addTagSlideDataToAdapter(ArrayList<TemplateData> arViewerSlideData, int tmplt_type){
			for (int j=0; j<arViewerSlideData.size(); j++){
					TemplateData data = arViewerSlideData.get(j);
					if (data != null){
							if (data.nTemplateType == tmplt_type){
									TemplateTypeData data2 = 
										new TemplateTypeData(data.nTemplateType, 999, 
																					data.strTemplateName, data.nTemplateSteps, "",
																					data.strTemplateName, 
																					data.strTemplateName, 0, 0, 0);
									data2.slideTagData.copyTag(data.slideTagData);
									
									adapter.addItem(data2);
									
									// Every adapter item added here is paired with one id entry;
									// callers rely on both lists growing in step.
									marTmpltId.add(data.strTemplateID);
							}
					}
			}
	}
	
	private void parseSdCardImage(){
			SlideTagManager.getInstance().loadSdCardImageData(this);
			
			parseFolderFileData(true, true);
	}
	
	private void parseSdCardVideo(){
			SlideTagManager.getInstance().loadSdCardVideoData(this);
			
			parseFolderFileData(true, true);
	}

	private YouTubeVideoData mAddedYouTubeFile = null;
	private YouTubeListThread mYoutubeListThread = null;
	private void parseYouTube(boolean bEditorTag){
			ArrayList<YouTubeVideoData> arYouTubeVideoData = null;
			if (bEditorTag){
				if(!YouTubeShareVideoHelper.getInstance().isInited())
					YouTubeShareVideoHelper.getInstance().init(getBaseContext());
				arYouTubeVideoData = YouTubeShareVideoHelper.getInstance().getYouTubeVideoData();
			}	
			else{
					SlideTagManager.getInstance().loadSavedSlideDataViewer();
					arYouTubeVideoData = SlideTagManager.getInstance().getViewerYouTubeVideoDataArray();
			}
			
			ArrayList<YouTubeVideoData> arNewYouTubeVideoData = new ArrayList<YouTubeVideoData>();
			// A null or empty video list still clears the busy state through the else branch.
			if (arYouTubeVideoData != null && arYouTubeVideoData.size()!=0){
					Collections.sort(arYouTubeVideoData);
					
					// For these page types playlists (youtube_play_list == 1) go before single
					// videos, each part keeping its sorted order; on other pages the new list
					// stays empty and nothing is added.
					if (mPageType==789 ||
						mPageType==802){ // put list to the first
							int i;
						for (i=0; i<arYouTubeVideoData.size(); i++)
								if (arYouTubeVideoData.get(i).youtube_play_list==1)
										arNewYouTubeVideoData.add(arYouTubeVideoData.get(i));
						for (i=0; i<arYouTubeVideoData.size(); i++)
								if (arYouTubeVideoData.get(i).youtube_play_list==0)
										arNewYouTubeVideoData.add(arYouTubeVideoData.get(i));
					}
					else if (mAddedYouTubeFile != null)	{
						if(!YouTubeShareVideoHelper.getInstance().isInited()) YouTubeShareVideoHelper.getInstance().init(getBaseContext());
						mYoutubeListThread = new YouTubeListThread();
						mYoutubeListThread.start();
					}
						
					mbAdapterAdding = true;
					for (int i=0; i<arNewYouTubeVideoData.size(); i++){
							YouTubeVideoData data = arNewYouTubeVideoData.get(i);
							if (data != null){
									adapter.addItem(data);
							}
					}
					arNewYouTubeVideoData.clear();
					mbAdapterAdding = false;
					
					m_ParsingHandler.sendEmptyMessage(2);
					m_BusyUiHandler.sendEmptyMessage(2);
					m_ParsingHandler.sendEmptyMessage(3);
			}	else
					m_BusyUiHandler.sendEmptyMessage(2);
	}

	private void parseFolderFileData(boolean bEditorFile, boolean bFolderData){
		ArrayList<ViewerFileData> arViewerFileData = null;
		// Playlist/folder page types list folders; other pages list the files of the selected
		// folder, and nothing is listed when no folder is chosen.
		if (mPageType!=789 &&
			mPageType!=802){
				if (mFolderData != null){		
						arViewerFileData = SlideTagManager.getInstance().getFileDataArray(bEditorFile, mnSelectedTab, mFolderData.file_folder, -1);
				}
		}	
		else{
			arViewerFileData = SlideTagManager.getInstance().getFolderDataArray(bEditorFile, mnSelectedTab);
		}
		if (arViewerFileData != null && arViewerFileData.size()!=0){
			mbAdapterAdding = true;
			for (int i=0; i<arViewerFileData.size(); i++){
					ViewerFileData FileData = arViewerFileData.get(i);
					if (FileData != null){
						adapter.addItem(FileData);	
						if (mPageType==789 ||
							mPageType==802){
							// Uses the loop index i as the folder index, so this relies on the
							// folder list order matching the manager's folder counts.
							String sDisplay = FileData.file_info_02 + " (" + SlideTagManager.getInstance().getFolderItemCount(i) + ")";
						adapter.addGpDisplayString(sDisplay);
					}
				}
			}
			arViewerFileData.clear();
			mbAdapterAdding = false;
			
			m_ParsingHandler.sendEmptyMessage(2);
			m_BusyUiHandler.sendEmptyMessage(2);
			m_ParsingHandler.sendEmptyMessage(3);
		}else{
			m_BusyUiHandler.sendEmptyMessage(2);
		}
	}
	
	private void parseViewerImage(){
			SlideTagManager.getInstance().loadSavedSlideDataViewer();
				
			parseFolderFileData(false, true);
	}

	private void parseViewerVideo(){
			SlideTagManager.getInstance().loadSavedSlideDataViewer();
			
			parseFolderFileData(false, true);
	}
	
	/**
	 * Default fonts are listed first, English then Korean, numbered 01 to 12, and only if the file
	 * exists; then all other fonts sorted by name.
	 */
	private void parseEditorFont(){		
		ArrayList<String> arDftFont = new ArrayList<String>();
		final int MAX_DFT_FONT = 12;
		for (int i=1; i<=MAX_DFT_FONT; i++){
			String strfont = "font_eng_" + String.format("%02d", i) + ".ttf";
			if (YouFrameUtils.FileExists(msdCardPath + "/YouFrameDevice/Fonts/" + strfont))
				arDftFont.add(strfont);
		}
		
		for (int i=1; i<=MAX_DFT_FONT; i++){
			String strfont = "font_kor_" + String.format("%02d", i) + ".ttf";
			if (YouFrameUtils.FileExists(msdCardPath + "/YouFrameDevice/Fonts/" + strfont))
				arDftFont.add(strfont);
		}
		
		ArrayList<String> arAdditionalFont = new ArrayList<String>();
		ArrayList<String> arFontPath = YouFrameFontUtils.getFontsList(false,true, msdCardPath + "/YouFrameDevice/Fonts/");		
		for (int i=0; i<arFontPath.size(); i++){
			String strfont = arFontPath.get(i);
			if (strfont != null){
				// Files whose names contain either default prefix are left out here, so default
				// fonts never appear twice.
				if (strfont.indexOf("font_eng_") == -1){
					if (strfont.indexOf("font_kor_") == -1){
						int j;
						boolean bAdded = false;
						for (j=0; j<arAdditionalFont.size(); j++){
							String strfont_add = arAdditionalFont.get(j);
							if (strfont_add != null){
								// Insertion sort that ignores case: each name goes before the
								// first larger entry, or at the end, so equal names keep their
								// found order.
								if (strfont.compareToIgnoreCase(strfont_add) < 0){
									arAdditionalFont.add(j, strfont);
									
									bAdded = true;
									
									break;
								}
							}
						}
						
						if (!bAdded)
							arAdditionalFont.add(strfont);
					}
				}
			}
		}
		arFontPath.clear();
		
		mbAdapterAdding = true;
		
    for (int i=0; i<arDftFont.size(); i++){
			String strfont = arDftFont.get(i);
			if (strfont != null){	
				FontData font_data = getFontData(msdCardPath + "/YouFrameDevice/Fonts/" + strfont, strfont);
				// Fonts that getFontData cannot read are skipped rather than added as null.
				if (font_data != null)
					adapter.addItem(font_data);
			}
    }
    arDftFont.clear();
    
    for (int i=0; i<arAdditionalFont.size(); i++){
			String strfont = arAdditionalFont.get(i);
			if (strfont != null){	
				FontData font_data = getFontData(msdCardPath + "/YouFrameDevice/Fonts/" + strfont, strfont);
				if (font_data != null)
					adapter.addItem(font_data);
			}
    }
    arAdditionalFont.clear();
    
    mbAdapterAdding = false;
    
    m_ParsingHandler.sendEmptyMessage(2);
		m_BusyUiHandler.sendEmptyMessage(2);
		m_ParsingHandler.sendEmptyMessage(3);
	}
	
	private void parseViewerFont(){
		FontInfoListXMLParser parser = new FontInfoListXMLParser();
		String file = msdCardPath + "/YouFrameDevice/Fonts/" + "FontInfo.xml";
		boolean bSucceed = false;
		// If FontInfo.xml cannot be parsed, nothing is added and only the busy state is cleared; a
		// parsed file with no list still signals success.
		if (parser.Parse(file)){				
			mbAdapterAdding = true;	
			
			ArrayList<FontData> arData = parser.getFontDataList();
			if (arData != null){
				for (int i=0; i<arData.size(); i++){
					FontData Data = arData.get(i);
					if (Data != null)
						adapter.addItem(Data);	
				}
			}
			
			mbAdapterAdding = false;	
			
			m_ParsingHandler.sendEmptyMessage(2);
			m_BusyUiHandler.sendEmptyMessage(2);
			m_ParsingHandler.sendEmptyMessage(3);
		
			bSucceed = true;
		}
		
		if (!bSucceed)
			m_BusyUiHandler.sendEmptyMessage(2);
		
	}
}
