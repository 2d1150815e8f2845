package com.jallabex.youframeeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.jallabex.youframeeditor.controls.CustomerCodeManager;
import com.jallabex.youframeeditor.controls.DynamicView;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.data.ViewerFileData;
import com.jallabex.youframeeditor.data.YouTubeVideoData;
import com.jallabex.youframeeditor.network.TransferSocketManager;
import com.jallabex.youframeeditor.parser.TemplateGroupDefineParser;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TagSlideManagementActicity extends Activity {
	private TemplateSlideAdapter adapter;

	private ArrayList<String> marTmpltId;

	private boolean SUPPORT_CUSTOMER_CODE = true;
	private int mPageType = 0;
	private boolean mbAdapterAdding = false;
	private boolean mbLandscape = false;
	private String msdCardPath;
	private TemplateGroupData mTmlptGpData = null;
	private int mnSelectedTab = 0;
	private int mnUpdateType = 0;
	private int mnSlideSort = 0;
	private CustomerCodeManager mCustomerCodeManager = null;
	private boolean mbParsingComplete = false;
	private int mnValidThumbCount = 0;

	ArrayList<Integer> marRequestIdx = null;
	private String mLocale;

	private YouTubeListRefreshRunnable mYouTubeListRefreshRunnable = null;

	private ArrayList<TemplateGroupData> marGroupData = null;

	private class YouTubeListRefreshRunnable implements Runnable {
		public void run() {
			m_ParsingHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * Builds up to four preview image paths for the item at idx; the result is empty when no
	 * source matches the tab or page type.
	 */
	private ArrayList<String> getThumbnailPathArray(int idx) {
		ArrayList<String> arPath = new ArrayList<String>();
		String path = null;

		if (mnSelectedTab == 0
				&& mPageType != 512) {
			TemplateGroupData data = (TemplateGroupData) adapter.getItem(idx);
			if (data != null) {
				boolean bEditorTag = mPageType == 789;
				ArrayList<String> arTmpltId = SlideTagManager.getInstance()
						.getMatchedTemplateIdArray(bEditorTag, data.nGroupID,
								data.strGroupName, 4);
				if (arTmpltId != null) {
					for (int i = 0; i < arTmpltId.size(); i++) {
						String tmpltId = arTmpltId.get(i);
						if (tmpltId != null && tmpltId.length() != 0) {
							if (mPageType == 512
									|| mPageType == 789) {
								path = msdCardPath
										+ "/YouFrameDevice/SaveTemplate/"
										+ tmpltId
										+ "/Thumbnail.png";
							} else {
								path = msdCardPath
										+ "/YouFrameDevice/TemplateDownload/"
										+ tmpltId
										+ "/Thumbnail.png";
							}
							arPath.add(path);
						}
					}
					// The returned list is cleared once its ids are copied into paths.
					arTmpltId.clear();
				}
			}
		} else if (mnSelectedTab == 1
				|| mnSelectedTab == 2) {
			ViewerFileData data = adapter.getFileDataItem(idx);
			if (data != null) {
				boolean bEditorTag = mPageType == 789;
				ArrayList<ViewerFileData> arViewerFileData = SlideTagManager.getInstance()
						.getFileDataArray(bEditorTag, mnSelectedTab,
								data.file_folder, 4);
				if (arViewerFileData != null) {
					for (int i = 0; i < arViewerFileData.size(); i++) {
						ViewerFileData viewerFileData = arViewerFileData.get(i);
						if (viewerFileData != null) {
							if (mnSelectedTab == 1)
								path = msdCardPath
										+ "/YouFrameDevice/TemplateDownload/Image/"
										+ viewerFileData.file_thumbnail;
							else if (mnSelectedTab == 2)
								path = msdCardPath
										+ "/YouFrameDevice/TemplateDownload/Video/"
										+ viewerFileData.file_thumbnail;
							arPath.add(path);
						}
					}
					arViewerFileData.clear();
				}
			}
		} else if (mnSelectedTab == 6) {
			YouTubeVideoData data = adapter.getYouTubeDataItem(idx);
			if (data != null && data.youtube_play_list != 0) {
				String ids = YouFrameUtils.getSharedPreferencesStringValue(
						getApplicationContext(), "YouFrameEditor",
						data.youtube_id, "");
				// When no ids are cached for the playlist, this call returns no paths; the
				// background fetch schedules a list refresh once it succeeds.
				if (YouFrameUtils.isEmpty(ids)) {
					// Fetch the playlist's video ids in the background, then refresh the list
					new Thread(new Runnable() {
						public void run() {
							if (YouTubeManager.getInstance()
									.onGetYouTubePlVideoInfoThread(
											data.youtube_id, "", "")) {
								startYouTubeListRefreshRunnable();
							}
						}
					}).start();
				} else {
					// Cached ids are comma separated; empty pieces, such as those from ",,", are
					// skipped.
					List<String> liComma = Arrays.asList(ids.split(","));
					if (liComma != null) {
						for (int i = 0; i < liComma.size(); i++) {
							String id = liComma.get(i);
							if (!YouFrameUtils.isEmpty(id)) {
								path = msdCardPath
										+ "/YouFrameDevice/TemplateDownload/Video/"
										+ id + ".jpg";
								arPath.add(path);
							}
						}
					}
				}
			}
		}
		return arPath;
	}

	private void startYouTubeListRefreshRunnable() {
		if (mYouTubeListRefreshRunnable == null)
			mYouTubeListRefreshRunnable = new YouTubeListRefreshRunnable();

		// Removing the pending post first means repeated requests within 500 ms lead to a single
		// refresh.
		m_ParsingHandler.removeCallbacks(mYouTubeListRefreshRunnable);
		m_ParsingHandler.postDelayed(mYouTubeListRefreshRunnable, 500);
	}

	/**
	 * Returns true when the item gets a built-in or generated thumbnail, so no file lookup is
	 * needed. With bCheckCnt set, the bitmap is only set while fewer than 60 thumbnails are valid,
	 * but the item still counts as handled.
	 */
	private boolean doThumbnailException(int idx, boolean bCheckCnt) {
		boolean bExcepted = false;
		DynamicView dv = null;

		int nId = 0;
		if (mnSelectedTab == 0) {
			if (mPageType == 512
					|| ((mPageType == 789 || mPageType == 802) && mnSlideSort == 1)) {
				TemplateGroupData data = (TemplateGroupData) adapter.getItem(idx);
				if (data == null)
					return false;
				// 65534 marks the untagged group and gets a fixed icon instead of a rendered
				// preview.
				if (data.nGroupID == 65534) {
					if (!bCheckCnt || (bCheckCnt && mnValidThumbCount < 60)) {
						Bitmap bm = BitmapFactory.decodeResource(getResources(),
								R.drawable.tag_untaggede);
						setBitmapAtToAdapter(bm, idx, true);
					}
					return true;
				} else if (mPageType == 512) {
					if (data.nGroupID == 65535) {
						if (!bCheckCnt || (bCheckCnt && mnValidThumbCount < 60)) {
							Bitmap bm = BitmapFactory.decodeResource(getResources(),
									R.drawable.icon_custom_template);
							setBitmapAtToAdapter(bm, idx, true);
						}
						return true;
					} else {
						if (isGroupThumbnailNeeded(idx)) {
							if (mnSlideSort != 1) {
								dv = new DynamicView(getApplicationContext(), msdCardPath, "", data.nGroupID, SlideTagManager.getInstance().getTemplateTypeDataArray());
							}
							else {
								TemplateTypeData typeData = SlideTagManager.getInstance().getFirstTemplateType(data.strGroupName);
								if (typeData != null)
									dv = new DynamicView(getApplicationContext(), msdCardPath, typeData.strTemplateFileName, typeData.nTemplateType);
							}
						}
					}
				}
			} else if (mPageType == 528) {
				TemplateTypeData data = (TemplateTypeData) adapter.getItem(idx);
				if (data == null)
					return false;
				// Dummy cells (998) and saved-slide entries (999) get no rendered preview; false
				// is returned so the caller handles them.
				if (data.nTemplateGroup != 998
						&& data.nTemplateType != 998
						&& mTmlptGpData.nGroupID != 999
						&& data.nTemplateGroup != 999) {
					dv = new DynamicView(getApplicationContext(), msdCardPath,
							data.strTemplateFileName, data.nTemplateType);
				}
			}
		} else if (mnSelectedTab == 1
				|| mnSelectedTab == 2) {
			if (mPageType == 789
					|| mPageType == 790) {
				ViewerFileData data = adapter.getFileDataItem(idx);
				if (data != null) {
					if (!bCheckCnt || (bCheckCnt && mnValidThumbCount < 60)) {
						loadSdCardFileThumbnail(data, idx, true);
					}
					return true;
				}
			}
		} else if (mnSelectedTab == 5) {
			boolean bUpdater = false;
			if (mPageType == 789) {
				bUpdater = idx == 1;
			} else if (mPageType == 790) {
				bUpdater = mnUpdateType == 1;
			}
			if ("102".equals("102"))
				nId = bUpdater ? R.drawable.icon_updater_vgs
						: R.drawable.icon_viewer_vgs;
			else
				nId = bUpdater ? R.drawable.icon_updater : R.drawable.icon_viewer;
			if (!bCheckCnt || (bCheckCnt && mnValidThumbCount < 60)) {
				Bitmap bm = BitmapFactory.decodeResource(getResources(), nId);
				setBitmapAtToAdapter(bm, idx, true);
			}
			return true;
		}
		if (dv != null) {
			if (!bCheckCnt || (bCheckCnt && mnValidThumbCount < 60)) {
				Bitmap bm = dv.getImage();
				setBitmapAtToAdapter(bm, idx, true);
			}
			// The DynamicView is released even when the count limit skipped setting its bitmap.
			dv.release();
			bExcepted = true;
		}
		return bExcepted;
	}

	public void startParsing() {
		// Any running transfers are aborted and pending request indexes dropped before the adapter
		// is refilled for the new tab or page.
		mbParsingComplete = true;
		TransferSocketManager.getInstance().abortAllTransfer();
		if (marRequestIdx != null) {
			marRequestIdx.clear();
			marRequestIdx = null;
		}
		if (mnSelectedTab == 0) {
			if (mnSlideSort == 0) {
				switch (mPageType) {
				case 512:
					parseTemplateGroupList();
					break;
				case 528:
					parseTemplateGroupSlide();
					break;
				case 789:
				case 790:
					parseTemplateSlide(true);
					break;
				case 802:
				case 803:
					parseTemplateSlide(false);
					break;
				}
			}
			else if (mnSlideSort == 1) {
				switch (mPageType) {
				case 512:
					parseTemplateTagList(true);
					break;
				case 528:
					parseTemplateTagSlide(true);
					break;
				case 789:
					parseTemplateTagList(true);
					break;
				case 790:
					parseTemplateTagSlide(true);
					break;
				case 802:
					parseTemplateTagList(false);
					break;
				case 803:
					parseTemplateTagSlide(false);
					break;
				}
			}
		} else if (mPageType == 789
				|| mPageType == 790) {
			if (mnSelectedTab == 1)
				parseSdCardImage();
			else if (mnSelectedTab == 2)
				parseSdCardVideo();
			else if (mnSelectedTab == 6)
				parseYouTube(true);
			else if (mnSelectedTab == 4)
				parseEditorFont();
			else if (mnSelectedTab == 5)
				parseUpdateFiles();
		} else {
			if (mnSelectedTab == 1)
				parseViewerImage();
			else if (mnSelectedTab == 2)
				parseViewerVideo();
			else if (mnSelectedTab == 6)
				parseYouTube(false);
			else if (mnSelectedTab == 4)
				parseViewerFont();
		}
	}

	/**
	 * Adds one to the first group whose id matches; ids with no group are ignored.
	 */
	private void incrementTmpltToGroupData(int group) {
		if (marGroupData == null)
			return;
		for (int i = 0; i < marGroupData.size(); i++) {
			TemplateGroupData templateGroupData = marGroupData.get(i);
			if (templateGroupData != null && templateGroupData.nGroupID == group) {
				templateGroupData.nTmpltCnt++;
				break;
			}
		}
	}

	/**
	 * Returns 0 when the group is unknown or no group data is loaded.
	 */
	private int getTmpltCnt(int group) {
		int nCount = 0;
		if (marGroupData == null)
			return nCount;
		for (int i = 0; i < marGroupData.size(); i++) {
			TemplateGroupData templateGroupData = marGroupData.get(i);
			if (templateGroupData != null && templateGroupData.nGroupID == group) {
				nCount = templateGroupData.nTmpltCnt;
				break;
			}
		}
		return nCount;
	}

	/**
	 * compare == 0 adds only this group, compare > 0 adds every group with an id at or above it,
	 * and compare < 0 adds only this group.
	 */
	private void addGroupDataToAdapter(int group, int compare) {
		for (int i = 0; i < marGroupData.size(); i++) {
			TemplateGroupData gpData = marGroupData.get(i);
			if (gpData != null) {
				// compare == 0: only this group, > 0: groups from this id up, < 0: only this group with the counts of all lower groups
				if ((compare == 0 && gpData.nGroupID != group)
						|| (compare > 0 && gpData.nGroupID < group)
						|| (compare < 0 && gpData.nGroupID > group)
						|| (compare < 0 && gpData.nGroupID < group))
					continue;

				String sDisplay;
				if(mLocale.equals("kor")){
					sDisplay = gpData.strGroupNameKor;
				}
				else{
					sDisplay = gpData.strGroupName;
				}
				int nCnt = 0;
				if (compare < 0 && gpData.nGroupID == group) {
					// Sums template counts of every group id from 0 up to group - 1, so for group
					// 9 the label shows the combined count of groups 0 through 8, which the group
					// 9 slide page then lists.
					for (int j = 0; j < group; j++) {
						nCnt += getTmpltCnt(j);
					}
				} else
					nCnt = getTmpltCnt(gpData.nGroupID);
				// Groups with no templates, directly or through the summed lower groups, never get
				// an adapter item or a display string, so empty groups stay hidden.
				if (nCnt != 0) {
					sDisplay = sDisplay + " (" + nCnt + ")";
					adapter.addItem(gpData);
					adapter.addGpDisplayString(sDisplay);
				}
			}
		}
	}

	private void parseTemplateGroupList() {
		ArrayList<TemplateTypeData> typeDataList = SlideTagManager.getInstance()
				.getTemplateTypeDataArray();
		if (typeDataList == null)
			return;
		SlideTagManager.getInstance().loadSavedSlideDataEditor();
		SlideTagManager.getInstance().updateTagData(true);
		TemplateGroupDefineParser groupDefineParsr = new TemplateGroupDefineParser();
		String path = msdCardPath + "/YouFrameDevice/Template/"
				+ "TemplateGroupDefine.xml";
		boolean bSucceed = false;
		if (groupDefineParsr.Parse(path)) {
			marGroupData = groupDefineParsr.getTemplateGroupDataList();
			// Sorting puts group ids in order, which addGroupDataToAdapter relies on when it walks
			// the list for each id.
			Collections.sort(marGroupData);

			// The first pass counts template types per group; the second adds one per saved slide
			// whose type matches, so a group's count covers both.
			for (int i = 0; i < typeDataList.size(); i++) {
				TemplateTypeData tData = typeDataList.get(i);
				incrementTmpltToGroupData(tData.nTemplateGroup);
			}
			ArrayList<TemplateData> arTemplateData = SlideTagManager.getInstance()
					.getSavedSlideDataEditor();
			if (arTemplateData != null) {
				for (int i = 0; i < arTemplateData.size(); i++) {
					TemplateData tData = arTemplateData.get(i);
					if (tData == null)
						continue;
					for (int j = 0; j < typeDataList.size(); j++) {
						TemplateTypeData typeData = typeDataList.get(j);
						if (tData.nTemplateType == typeData.nTemplateType) {
							incrementTmpltToGroupData(typeData.nTemplateGroup);
						}
					}
				}
			}
			// mbAdapterAdding stays true while items are appended and goes false before the
			// handlers are told to refresh.
			mbAdapterAdding = true;
			// Adds every group from id 100 up, each with its own count.
			addGroupDataToAdapter(100, 1);
			if (!"102".equals("102")) {
				addGroupDataToAdapter(18, 0);
				addGroupDataToAdapter(17, 0);
				addGroupDataToAdapter(16, 0);
				
				addGroupDataToAdapter(15, 0);
				addGroupDataToAdapter(10, 0);
				addGroupDataToAdapter(11, 0);
				addGroupDataToAdapter(12, 0);
				addGroupDataToAdapter(13, 0);
				addGroupDataToAdapter(14, 0);
			}
			// Adds only group 9, labelled with the summed count of groups 0 to 8.
			addGroupDataToAdapter(9, -1);
			if (SUPPORT_CUSTOMER_CODE) {
				String title = getString(R.string.customer_template);
				// Group id 65535 marks the customer template entry, which doThumbnailException
				// draws with a fixed icon.
				adapter.addItem(new TemplateGroupData(
						65535, title, title, 0));
				adapter.addGpDisplayString(title);
			}
			mbAdapterAdding = false;
			m_ParsingHandler.sendEmptyMessage(2);
			m_BusyUiHandler.sendEmptyMessage(2);
			m_ParsingHandler.sendEmptyMessage(3);
			bSucceed = true;
		}
		if (groupDefineParsr != null) {
			groupDefineParsr.releaseParser();
		}
		// On a failed parse the busy indicator is still cleared, so the UI does not stay busy.
		if (!bSucceed)
			m_BusyUiHandler.sendEmptyMessage(2);
		if (SUPPORT_CUSTOMER_CODE && mCustomerCodeManager != null) {
			mCustomerCodeManager.startCustomerTemplateCheckThread();
		}
	}

	private void parseTemplateGroupSlide() {
		mbAdapterAdding = true;
		if (mTmlptGpData.nGroupID == 9) {
			__parseTemplateSlide(6);
			__parseTemplateSlide(5);
			__parseTemplateSlide(0);
			__parseTemplateSlide(1);
			__parseTemplateSlide(2);
			__parseTemplateSlide(3);
			__parseTemplateSlide(4);
		} else
			__parseTemplateSlide(mTmlptGpData.nGroupID);
		mbAdapterAdding = false;
		m_ParsingHandler.sendEmptyMessage(2);
		m_BusyUiHandler.sendEmptyMessage(2);
		m_ParsingHandler.sendEmptyMessage(3);
	}

	private void __parseTemplateSlide(int group_id) {
		if (group_id == 12) {
			// Group 12 lists types 200 to 300 before 100 to 200; both ranges are inclusive, so a
			// type of exactly 200 is added twice.
			addTemplateSlideToAdapter(group_id, 200, 300);
			addTemplateSlideToAdapter(group_id, 100, 200);
		} else {
			ArrayList<TemplateTypeData> typeDataList = SlideTagManager.getInstance()
					.getTemplateTypeDataArray();
			if (typeDataList != null) {
				for (int i = 0; i < typeDataList.size(); i++) {
					TemplateTypeData typeData = typeDataList.get(i);
					if (typeData == null)
						continue;
					if (typeData.nTemplateGroup != group_id)
						continue;
					adapter.addItem(typeData);
					// marTmpltId must receive exactly one entry per adapter item so both lists
					// share indexes; type headers get an empty id, saved slides get their own
					// template id.
					marTmpltId.add("");
					__addTemplateSlideToAdapter(typeData.nTemplateType);
				}
			}
		}
	}

	private void addTemplateSlideToAdapter(int group_id, int nMinType,
			int nMaxType) {
		ArrayList<TemplateTypeData> typeDataList = SlideTagManager.getInstance()
				.getTemplateTypeDataArray();
		if (typeDataList != null) {
			for (int i = 0; i < typeDataList.size(); i++) {
				TemplateTypeData typeData = typeDataList.get(i);
				if (typeData != null && typeData.nTemplateGroup == group_id
						&& typeData.nTemplateType >= nMinType
						&& typeData.nTemplateType <= nMaxType) {
					adapter.addItem(typeData);
					marTmpltId.add("");
					__addTemplateSlideToAdapter(typeData.nTemplateType);
				}
			}
		}
	}

	private void __addTemplateSlideToAdapter(int nTemplateType) {
		ArrayList<TemplateData> arTemplateData = SlideTagManager.getInstance()
				.getSavedSlideDataEditor();
		if (arTemplateData != null) {
			for (int i = 0; i < arTemplateData.size(); i++) {
				TemplateData templateData = arTemplateData.get(i);
				if (templateData != null
						&& templateData.nTemplateType == nTemplateType) {
					// Saved slides are wrapped as group 999, which doThumbnailException excludes
					// from DynamicView rendering.
					TemplateTypeData data = new TemplateTypeData(
							templateData.nTemplateType,
							999,
							templateData.strTemplateName,
							templateData.nTemplateSteps, "",
							templateData.strTemplateName,
							templateData.strTemplateName, 0, 0, 0);
					data.slideTagData.copyTag(templateData.slideTagData);
					adapter.addItem(data);
					marTmpltId.add(templateData.strTemplateID);
				}
			}
		}
	}

	private void parseTemplateSlide(boolean bEditorTag) {
		ArrayList<TemplateData> arTemplateData;
		SlideTagManager slideTagManager = SlideTagManager.getInstance();
		if (bEditorTag) {
			slideTagManager.loadSavedSlideDataEditor();
			arTemplateData = slideTagManager.getSavedSlideDataEditor();
		}
		else {
			// Viewer tags need the editor tag data first; it is loaded once and then reused while
			// isEditorTagDataLoaded reports it loaded.
			if (!slideTagManager.isEditorTagDataLoaded()) {
				slideTagManager.loadSavedSlideDataEditor();
				slideTagManager.updateTagData(false);
			}
			slideTagManager.loadSavedSlideDataViewer();
			arTemplateData = slideTagManager.getSavedSlideDataViewer();
		}
		mbAdapterAdding = true;
		// The same group order runs twice, once per orientation pass, and each pass pads its own
		// last row.
		for (int nPortrait = 0; nPortrait < 2; nPortrait++) {
			addTagSlideDataToAdapter(arTemplateData, 100, 1, nPortrait);
			if (!"102".equals("102")) {
				addTagSlideDataToAdapter(arTemplateData, 18, 0, nPortrait);
				addTagSlideDataToAdapter(arTemplateData, 17, 0, nPortrait);
				addTagSlideDataToAdapter(arTemplateData, 16, 0, nPortrait);
				if(nPortrait==1){
					addTagSlideDataToAdapter(arTemplateData, 15, 0, nPortrait);
				}
				
				addTagSlideDataToAdapter(arTemplateData, 10, 0, nPortrait);
				addTagSlideDataToAdapter(arTemplateData, 11, 0, nPortrait);
				addTagSlideDataToAdapter(arTemplateData, 12, 0, nPortrait);
				addTagSlideDataToAdapter(arTemplateData, 13, 0, nPortrait);
				addTagSlideDataToAdapter(arTemplateData, 14, 0, nPortrait);
			}
			addTagSlideDataToAdapter(arTemplateData, 6, 0, nPortrait);
			addTagSlideDataToAdapter(arTemplateData, 5, 0, nPortrait);
			addTagSlideDataToAdapter(arTemplateData, 4, -1, nPortrait);
			// Fill the last row with empty cells
			int nDummy;
			// Pads the grid so the item count becomes a multiple of the column count; with 4
			// columns and 10 items, (4 - 10 % 4) % 4 = 2 dummy cells, and with 12 items the outer
			// % 4 turns 4 into 0.
			if (mbLandscape)
				nDummy = (4 - adapter.getCount()
						% 4)
						% 4;
			else
				nDummy = (3 - adapter.getCount()
						% 3)
						% 3;
			for (int i = 0; i < nDummy; i++) {
				// Dummy cells use type and group 998, which doThumbnailException skips when
				// building a thumbnail; the matching empty id keeps marTmpltId aligned with the
				// adapter.
				adapter.addItem(new TemplateTypeData(998,
						998, "", 0, "", "", "", 0, 0, 0));
				marTmpltId.add("");
			}
		}
		mbAdapterAdding = false;
		m_ParsingHandler.sendEmptyMessage(2);
		m_BusyUiHandler.sendEmptyMessage(2);
		m_ParsingHandler.sendEmptyMessage(3);
	}
}
