package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.jallabex.youframeeditor.data.SlideTagData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.TagItemData;
import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.data.ViewerFileData;
import com.jallabex.youframeeditor.data.YouTubeVideoData;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;
import java.util.ArrayList;

/**
 * Handles tag slides for several page types (512, 528, 789, 790, 803), chosen by mPageType. It
 * keeps marTmpltId index-aligned with the adapter's items, so every insert or remove on the
 * adapter is mirrored at the same index.
 */
public class TagSlideManagementActicity extends Activity {
	private int mnYouFrameType = 1;

	private int mPageType = 0;
	private boolean mbLandscape = false;

	private TemplateGroupData mTmlptGpData = null;
	private ViewerFileData mFolderData = null;
	private String msIPAddress = "";
	private int mnPort = 0;

	private boolean mbNetErrorClose = false;
	private boolean mbCloseFileManager = false;
	private int mnSelectedTab = 0;
	private int mnUpdateType = 0;
	private int mnSlideSort = 0;
	private boolean mbSaved = false;
	private int mnSelectPosition = 0;

	private boolean mbParsingComplete = false;

	private YouTubeVideoData mAddedYouTubeFile = null;

	private boolean mbNeedRefrshThumbnailOnResume = false;
	private boolean mbSlideFileAddDeleted = false;

	private boolean mStopThread = false;

	
	private ArrayList<String> marTmpltId;

	
	private TemplateSlideAdapter adapter;
	
	private float mfDensity;
	private int mnWidth;

	private ArrayList<ViewerFileData> marAddedViewerFile;

	private String mLocale;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		int nNewlySavedCnt = 0;
		boolean bModified = false;
		if (data != null) {
			msIPAddress = data.getStringExtra("ServerIp");
			mnPort = data.getIntExtra("ServerPort", mnPort);
			mbNetErrorClose = data.getBooleanExtra("NetErrorClose", false);
			// A network-error close ends the activity at once and skips all later result handling,
			// including the RESULT_OK part.
			if (mbNetErrorClose) {
				doFinish();
				return;
			}
			// Read the result flags only for the request that matches the current page type; the
			// same pairs are checked again below to act on them.
			if (mPageType == 512 && requestCode == 1001) {
				mbSaved = data.getBooleanExtra("Saved", false);
			} else if (mPageType == 528
					&& requestCode == 1002) {
				nNewlySavedCnt = data.getIntExtra("NewlySavedCnt", 0);
				if (nNewlySavedCnt > 0) {
					mbSaved = true;
				}
				bModified = data.getBooleanExtra("Modified", false);
			}
		}

		if (mPageType == 512 && requestCode == 1001) {
			if (mbSaved) {
				mbSaved = false;
				if (mbParsingComplete)
					initGridView();
				final ArrayList<TagItemData> arTagItemData = SlideTagManager
						.getInstance().getGroupTagItemDataArray(true);
				int cnt = 0;
				for (int i = 0; i < arTagItemData.size(); i++) {
					final TagItemData tagItemData = arTagItemData.get(i);
					if (tagItemData != null && tagItemData.tagCount != 0) {
						String title = tagItemData.tagName;
						if (tagItemData.untagged == 1) {
							title = getString(R.string.untagged);
						}
						final String sDisplay = title + " " + "("
								+ tagItemData.tagCount + ")";
						// cnt advances only for shown tags, so display slots stay packed: null and
						// zero-count entries take no slot.
						adapter.setGpDisplayString(cnt++, sDisplay);
					}
				}
				adapter.notifyDataSetChanged();
			}
		} else if (mPageType == 528
				&& requestCode == 1002) {

			mStopThread = false;

			// Several new saves at once rebuild the whole grid instead of patching cells. The
			// early return also skips the RESULT_OK handling at the end of this method.
			if (nNewlySavedCnt > 1) {
				if (mbParsingComplete)
					initGridView();
				return;
			} else {
				if (bModified) {
					final String path = getThumbnailPath(mnSelectPosition);
					if (YouFrameUtils.FileExists(path)) {
						// Take the bitmap out of the adapter before recycling it, so no cell still
						// points at a recycled bitmap when it is drawn.
						Bitmap bmp = adapter.getBitmapAt(mnSelectPosition);
						if (bmp != null) {
							adapter.setBitmapAt(mnSelectPosition, null);
							bmp.recycle();
						}
						loadBitmapSetBitmapAt(mnSelectPosition, path, true);
					}
				}
				if (nNewlySavedCnt > 0) {
					final TemplateTypeData templateTypeData = (TemplateTypeData) adapter
							.getItem(mnSelectPosition);
					if (templateTypeData != null) {
						final String strTemplateFileName = data
								.getStringExtra("TemplateFileName");
						final String strTemplateID = data
								.getStringExtra("TemplateID");
						// The copy keeps the source's template type and step count, and uses the
						// returned file name for all three name fields. Its tags are copied from
						// the source below.
						final TemplateTypeData newTemplate = new TemplateTypeData(
								templateTypeData.nTemplateType,
								999,
								strTemplateFileName,
								templateTypeData.nTemplateSteps, "",
								strTemplateFileName, strTemplateFileName, 0, 0,
								0);
						newTemplate.slideTagData
								.copyTag(templateTypeData.slideTagData);
						// The new item goes right after the selected one. The id list gets the
						// same index so both lists stay aligned.
						adapter.insertItemAt(mnSelectPosition + 1,
								newTemplate);
						marTmpltId.add(mnSelectPosition + 1,
								strTemplateID);

						final String path = getThumbnailPath(mnSelectPosition + 1);
						if (YouFrameUtils.FileExists(path)) {
							loadBitmapSetBitmapAt(mnSelectPosition + 1, path, true);
						}

						// Drop one placeholder (998) cell of the same orientation block, or pad before the first portrait item
						boolean bFound = false;
						final boolean bPortrait = SlideTagData
								.isPortraitTemplateType(templateTypeData.nTemplateType);
						// Start after the inserted item. Take out the first 998/998 cell found,
						// but stop once an item of the other orientation begins, so only a filler
						// from the same block is taken.
						int i = mnSelectPosition + 2;
						for (; i < adapter.getCount(); i++) {
							final TemplateTypeData tyeData = (TemplateTypeData) adapter
									.getItem(i);
							if (tyeData != null) {
								if (tyeData.nTemplateGroup == 998
										&& tyeData.nTemplateType == 998) {
									adapter.removeAt(i);
									marTmpltId.remove(i);
									bFound = true;
									break;
								} else {
									if (bPortrait != SlideTagData
											.isPortraitTemplateType(tyeData.nTemplateType))
										break;
								}
							}
						}
						// No filler was removed and the template is not portrait. Insert filler
						// cells in front of the first portrait item: 3 in landscape, 2 in
						// portrait. If no portrait item follows, nothing is added.
						if (!bFound) {
							if (!bPortrait) {
								int firstPortraitIdx = -1;
								for (i = mnSelectPosition + 2; i < adapter
										.getCount(); i++) {
									final TemplateTypeData tyeData = (TemplateTypeData) adapter
											.getItem(i);
									if (tyeData != null && SlideTagData
											.isPortraitTemplateType(tyeData.nTemplateType)) {
										firstPortraitIdx = i;
										break;
									}
								}
								if (firstPortraitIdx != -1) {
									int nDummy;
									if (mbLandscape)
										nDummy = 3;
									else
										nDummy = 2;
									for (int j = 0; j < nDummy; j++) {
										// Each insert at the same index pushes the earlier fillers
										// forward, so they end up as a run just before the
										// portrait item.
										adapter.insertItemAt(
												firstPortraitIdx,
												new TemplateTypeData(
														998,
														998,
														"", 0, "", "", "", 0, 0,
														0));
										marTmpltId.add(
												firstPortraitIdx,
												"");
									}
								}
							}
						}
					}
				}
				// Refresh only when a cell was reloaded or items were added or removed.
				if (bModified || nNewlySavedCnt > 0) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		else if (mPageType == 512
				&& requestCode == 513) {
			// Only a successful result from request 513 triggers the update-finished handling.
			if (resultCode == RESULT_OK) {
				onCustomerTemplateUpdateFinished();
			}
		}

		if (resultCode == RESULT_OK) {
			final Bundle bdl = data.getExtras();
			final ArrayList<ViewerFileData> arViewerFileData = bdl.getParcelableArrayList("AddedSlideImageVideo");
			if (arViewerFileData != null) {
				if (marAddedViewerFile == null)
					marAddedViewerFile = new ArrayList<ViewerFileData>();

				marAddedViewerFile.addAll(arViewerFileData);
			}

			mbCloseFileManager = data.getBooleanExtra("CloseFileManager", false);
			if (mbCloseFileManager)
				doFinish();
			else {
				if (data.getBooleanExtra("SlideDeleted", false)
						&& (mPageType == 789
								|| mPageType == 790)
						&& mnSelectedTab == 5) {

					initGridView();
				}
				if (requestCode == 2594) {
					// Set on any successful 2594 result; nothing else in this method reads it.
					mbSlideFileAddDeleted = true;
				}
				if (requestCode == 2594
						|| ((requestCode == 790
								|| requestCode == 803) && data != null && (data
								.getBooleanExtra("SlideDeleted", false) || data
								.getBooleanExtra("TagChanged", false)))) {
					// The grid is rebuilt here, so a thumbnail refresh on resume is no longer
					// needed. The flag is cleared even when parsing is not yet complete and no
					// rebuild happens.
					mbNeedRefrshThumbnailOnResume = false;
					if (mbParsingComplete)
						initGridView();
				}
			}
		}
	}

	/**
	 * Scales a size given for a reference width (1920 in landscape, 1080 in portrait) to deviceW,
	 * rounded to nearest. For example, 112 at deviceW 1280 in landscape: 112*1280/1920 = 74.67 ->
	 * 75.
	 */
	public int getCurrentVlaue(int value, int deviceW) {
		if(mbLandscape)
			return (int)(((float)value*deviceW/1920f)+0.5f);
		else 
			return (int)(((float)value*deviceW/1080f)+0.5f);
			
	}

	private void updateTitleText() {
		final TextView tv = (TextView) findViewById(R.id.lo_title);
		if (tv != null) {
			String title = "";
			if (mPageType == 512) {
				if (mnSlideSort == 0) {
					tv.setText(R.string.template_group);
				} else if (mnSlideSort == 1) {
					tv.setText(R.string.template_tag);
				}
			} else if (mPageType == 528) {
				// mLocale and mTmlptGpData must already be set on this page type; neither is
				// null-checked here.
				if(mLocale.equals("kor")){
					tv.setText(mTmlptGpData.strGroupNameKor);
				} else {
					tv.setText(mTmlptGpData.strGroupName);
				}
			} else {
				// Pages 790 and 803 get no "device >" prefix. The 789/790 test inside can only
				// match 789 here.
				if (mPageType != 790
						&& mPageType != 803) {
					int nTitleText = 0;
					if (mPageType == 789
							|| mPageType == 790) {
						nTitleText = R.string.select_smartphone;
					} else if (mnYouFrameType == 1)
						nTitleText = R.string.youframe_tv;
					else
						nTitleText = R.string.youframe_player;
					title = getString(nTitleText) + " > ";
				}
				switch (mnSelectedTab) {
				case 0:
					title += getString(R.string.random_slide);
					break;
				case 1:
					title += getString(R.string.image);
					break;
				case 2:
					title += getString(R.string.video);
					break;
				case 4:
					title += getString(R.string.font);
					break;
				case 5:
					title += getString(R.string.viewer_update);
					break;
				case 6:
					title += getString(R.string.youtube);
					break;
				default:
					break;
				}

				// Adds a third title level for the group, folder or update kind, on the listed
				// page types only.
				if (mnSelectedTab == 0
						&& (mPageType == 790 || mPageType == 803)) {
					if (mTmlptGpData != null)
						title += " > " + mTmlptGpData.strGroupName;
				} else if ((mnSelectedTab == 1 || mnSelectedTab == 2)
						&& (mPageType == 790 || mPageType == 803)) {
					if (mFolderData != null)
						title += " > " + mFolderData.file_info_02;
				} else if (mnSelectedTab == 5
						&& mPageType == 790) {
					int nString = 0;
					if (mnUpdateType == 0)
						nString = R.string.youframe_viewer;
					else
						nString = R.string.youframe_updater;
					title += " > " + getString(nString);
				}
				tv.setText(title);
			}
		}
	}

	public void initViewUI() {
		final int deviceW = mnWidth;
		// All bar sizes derive from the scaled button width. For example, at nBtnWidth 112: top
		// bar 50, top margin 172, title top margin 63, select bar 104.
		final int nBtnWidth = getCurrentVlaue(112, deviceW);
		final int nBtnHeight = (int) (nBtnWidth * 1.0f);
		final int nTopBar = (int) (nBtnWidth * 0.44642857f);
		final int nTopBarMgnT = (int) (nBtnWidth * 1.5357143f);
	    final int nTextMgnT = (int) (nBtnWidth * 0.5625f);
	    final int nTextMgnL = getCurrentVlaue(54, deviceW); 
	    final int nBtnMenuMgnR = getCurrentVlaue(31, deviceW);
	    final int nBtnMenuMgnT = (int) (nBtnWidth * 0.2857143f);
	    final int nBtnMenuW = getCurrentVlaue(108, deviceW);
	    final int nBtnMenuH = (int) (nBtnWidth * 0.96428573f);
	    final int videoTypeH = (int) (nBtnWidth * 0.71428573f);
	    final int applyVideoMgnR = getCurrentVlaue(30, deviceW);
	    final int nSelectBarH = (int) (nBtnWidth * 0.9285714f);
	    final int nSelectBarMgnT = (int) (nBtnWidth * 0.22321428f);
	    

		final FrameLayout fLayout = (FrameLayout) findViewById(R.id.silde_side_bar);
		final FrameLayout.LayoutParams floPrmsSideBar = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
		// The side bar is the button width wide in landscape and the button height tall in
		// portrait.
		if (mbLandscape)
			floPrmsSideBar.width = nBtnWidth;
		else
			floPrmsSideBar.height = nBtnHeight;
		fLayout.setLayoutParams(floPrmsSideBar);

		final FrameLayout fLayout1 = (FrameLayout) findViewById(R.id.lo_top_bar_pd);
		fLayout1.setPadding(0, 0, 0, 0);
	
		final FrameLayout fLayout2 = (FrameLayout) findViewById(R.id.lo_top_bar_bg);
		final FrameLayout.LayoutParams floPrms_TopBar = (FrameLayout.LayoutParams) fLayout2.getLayoutParams();
		floPrms_TopBar.height = nTopBarMgnT;
		fLayout2.setLayoutParams(floPrms_TopBar);

		final FrameLayout fLayout3 = (FrameLayout) findViewById(R.id.lo_title_bar_pd);
		fLayout3.setPadding(nTextMgnL, nTextMgnT, 0, 0);
		
		final FrameLayout fLayout4 = (FrameLayout) findViewById(R.id.lo_title_bar_bg);
		final FrameLayout.LayoutParams floPrmsNumberBar = (FrameLayout.LayoutParams) fLayout4.getLayoutParams();
		floPrmsNumberBar.height = nTopBar;
		fLayout4.setLayoutParams(floPrmsNumberBar);
		
		final TextView tv = (TextView) findViewById(R.id.lo_title);
		// setTextSize takes scaled units, so the pixel size (about 23.5% of the top-bar height) is
		// divided by density.
		tv.setTextSize((float) (nTopBarMgnT * 0.235 / mfDensity));

		final FrameLayout fLayout5 = (FrameLayout) findViewById(R.id.tag_upload_btn_pd);
		fLayout5.setPadding(0, 0, 2 * applyVideoMgnR + nBtnMenuW, 0);
		// Pages 512 and 528 hide the upload, select-all, menu and select-bar controls. Their sizes
		// are still set so the layout stays consistent.
		if (mPageType == 512
				|| mPageType == 528) {
			fLayout5.setVisibility(FrameLayout.INVISIBLE);
		}

		final FrameLayout fLayout6 = (FrameLayout) findViewById(R.id.tag_upload_btn_bg);
		final FrameLayout.LayoutParams floUpLoad= (FrameLayout.LayoutParams) fLayout6.getLayoutParams();
		floUpLoad.width = videoTypeH;
		floUpLoad.height = videoTypeH;
		fLayout6.setLayoutParams(floUpLoad);

		final FrameLayout fLayout7 = (FrameLayout) findViewById(R.id.tag_upload_btn_range_bg);
		final FrameLayout.LayoutParams floUpLoadRange = (FrameLayout.LayoutParams) fLayout7.getLayoutParams();
		floUpLoadRange.width = videoTypeH;
		floUpLoadRange.height = videoTypeH*2;
		fLayout7.setLayoutParams(floUpLoadRange);
		
		final Button selectSendBtn = (Button) findViewById(R.id.tag_upload_btn_range);
		selectSendBtn.setWidth(videoTypeH);
		selectSendBtn.setHeight(videoTypeH*2);
		
		final Button selectUpLoadBtn = (Button) findViewById(R.id.tag_upload_btn);
		if (mPageType == 789
				|| mPageType == 790)
			selectUpLoadBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_disable));
		else
			selectUpLoadBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_download_disable));
		selectUpLoadBtn.setWidth(videoTypeH);
		selectUpLoadBtn.setHeight(videoTypeH);
				
		final FrameLayout fLayout8 = (FrameLayout) findViewById(R.id.tag_select_all_btn_pd);
		fLayout8.setPadding(0, 0, 2 * nBtnMenuW + 2*applyVideoMgnR, 0);
		if (mPageType == 512
				|| mPageType == 528) {
			fLayout8.setVisibility(FrameLayout.INVISIBLE);
		}

		final FrameLayout fLayout9 = (FrameLayout) findViewById(R.id.tag_select_all_btn_bg);
		final FrameLayout.LayoutParams floSelectAll= (FrameLayout.LayoutParams) fLayout9.getLayoutParams();
		floSelectAll.width = videoTypeH;
		floSelectAll.height = videoTypeH;
		fLayout9.setLayoutParams(floSelectAll);
		
		final FrameLayout fLayout10 = (FrameLayout) findViewById(R.id.tag_select_all_btn_range_bg);
		final FrameLayout.LayoutParams floSelectAllRange= (FrameLayout.LayoutParams) fLayout10.getLayoutParams();
		floSelectAllRange.width = videoTypeH;
		floSelectAllRange.height= videoTypeH*2;
		fLayout10.setLayoutParams(floSelectAllRange);
		
		final Button selectAllbtnRange = (Button) findViewById(R.id.tag_select_all_btn_range);
		selectAllbtnRange.setWidth(videoTypeH);
		selectAllbtnRange.setHeight(videoTypeH*2);
		
		final Button selectAllBtn = (Button) findViewById(R.id.tag_select_all_btn);
		selectAllBtn.setWidth(videoTypeH);
		selectAllBtn.setHeight(videoTypeH);
		
		final FrameLayout fLayout11 = (FrameLayout) findViewById(R.id.menu_btn_pd);
		fLayout11.setPadding(0, nBtnMenuMgnT, nBtnMenuMgnR, 0);
		if (mPageType == 512
				|| mPageType == 528) {
			fLayout11.setVisibility(FrameLayout.INVISIBLE);
		}

		final FrameLayout fLayout12 = (FrameLayout) findViewById(R.id.menu_btn_bg);
		final FrameLayout.LayoutParams floprmsMeunuBtn = (FrameLayout.LayoutParams) fLayout12.getLayoutParams();
		floprmsMeunuBtn.height = nBtnMenuW;
		floprmsMeunuBtn.width = nBtnMenuH;
		fLayout12.setLayoutParams(floprmsMeunuBtn);
		
		final Button btnCreatePopup = (Button) findViewById(R.id.menu_btn);
		btnCreatePopup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu popup opens only while no YouTube file is pending.
				if (mAddedYouTubeFile == null)
					initiatePopupWindow();
			}

		});

		final FrameLayout fLayout13 = (FrameLayout) findViewById(R.id.select_bar_pd);
		fLayout13.setPadding(0, nTopBarMgnT+nSelectBarMgnT, 0, 0);
		if (mPageType == 512
				|| mPageType == 528) {
			fLayout13.setVisibility(FrameLayout.INVISIBLE);
		}
		
		final FrameLayout fLayout14 = (FrameLayout) findViewById(R.id.select_bar_bg);
		final FrameLayout.LayoutParams floPrms_selectBar = (FrameLayout.LayoutParams) fLayout14.getLayoutParams();
		floPrms_selectBar.height = nSelectBarH;
		fLayout14.setLayoutParams(floPrms_selectBar);

		// Narrow portrait screens (under 600 px) shrink the tab labels to the title text size.
		// Each view is null-checked because a layout may not contain it.
		if (!mbLandscape && mnWidth < 600) {
			final TextView  textView1 = (TextView) findViewById(R.id.select_slide_text);
			if(textView1 != null)
				textView1.setTextSize((float)(nTopBarMgnT*0.235/mfDensity));
			final TextView textView2 = (TextView) findViewById(R.id.select_image_text);
			if(textView2 != null)
				textView2.setTextSize((float)(nTopBarMgnT*0.235/mfDensity));
			final TextView textView3 = (TextView) findViewById(R.id.select_video_text);
			if(textView3 != null)
				textView3.setTextSize((float)(nTopBarMgnT*0.235/mfDensity));
			final TextView textView4 = (TextView) findViewById(R.id.select_font_text);
			if(textView4 != null)
				textView4.setTextSize((float)(nTopBarMgnT*0.235/mfDensity));
			final TextView textView5 = (TextView) findViewById(R.id.select_update_text);
			if(textView5 != null)
				textView5.setTextSize((float)(nTopBarMgnT*0.235/mfDensity));
		
		}

		int nSelectGridViewWidth;
		if (mbLandscape)
			nSelectGridViewWidth = mnWidth - nBtnWidth;
		else
			nSelectGridViewWidth = mnWidth;
		int nCell_W;
		int nGridViewMgnL_R;

		// Landscape shows 4 columns of 429 and portrait shows 3 of 351, both scaled to width. The
		// rest is split into equal side margins. For example, at 1920 landscape: 1808 - 4*429 = 92
		// -> 46 each side. At 1080 portrait: 1080 - 1053 = 27 -> 13 each side.
		nCell_W = getCurrentVlaue((mbLandscape ? 429 : 351), deviceW);
		
		if(mbLandscape){
			nGridViewMgnL_R = (nSelectGridViewWidth-(nCell_W*4))/2;
	    }
	    else {
	    	nGridViewMgnL_R = (nSelectGridViewWidth-(nCell_W*3))/2;
	       
	    }

		final FrameLayout fLayout15 = (FrameLayout) findViewById(R.id.lo_center);
		
		// Pages 512 and 528 have no select bar, so the grid starts right under the top bar.
		if(mPageType == 512
				|| mPageType == 528) {
			fLayout15.setPadding(nGridViewMgnL_R, nTopBarMgnT, nGridViewMgnL_R, 0);
		} else {
			fLayout15.setPadding(nGridViewMgnL_R, nTopBarMgnT+nSelectBarMgnT+nSelectBarH, nGridViewMgnL_R, 0);
		}
	}

    

	/**
	 * Pages 789 and 790 send by upload; all other pages send by download.
	 */
	public void selectSildeSendBtnTouchEvent() {
		if (mPageType == 789
				|| mPageType == 790) {
			selectUpLoadBtnTouchEvent();
		} else {
			selectDownLoadBtnTouchEvent();
		}
	}

}
