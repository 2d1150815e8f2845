package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import com.jallabex.youframeeditor.controls.DynamicView;
import com.jallabex.youframeeditor.data.FontData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.data.ViewerFileData;
import com.jallabex.youframeeditor.data.YouTubeVideoData;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameFontUtils;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import java.util.ArrayList;

public class TagSlideManagementActicity extends Activity {
	private int mPageType = 0;
	private int mnSelectedTab = 0;
    private String msdCardPath;
    private TemplateGroupData mTmlptGpData = null;
    private int mnThumbWidth = 480;				// thumbnail width
 	private int mnThumbHeight = 270;			// thumbnail height
 	
 	private int mnSlideSort = 0;
 	private boolean mStopThread = false;        // thumbnail thread stopped
 	private boolean mnThumbThreadRunning = false;
 	private int mnValidThumbCount = 0;
	
	private class ThumbnailItem {
		public int idx = 0;
		public boolean check_cnt = false;
		public boolean thumb_request = false;
		ThumbnailItem(int nIndex, boolean bCheckCnt, boolean bRequestThumb) {
			idx = nIndex;
			check_cnt = bCheckCnt;
			thumb_request = bRequestThumb;
		}
	}

	private String mLocale = null;
	private ArrayList<String> marTmpltId;
    private TemplateSlideAdapter adapter;
	ArrayList<ThumbnailItem> marThumbnailItem = new ArrayList<ThumbnailItem>();	
    
    private ThumbnailMakeThread mThumbnailMakeThread = null;
	private boolean mbThumbnailMakeThreadRunning = false;

	private void loadBitmapSetBitmapAt(int idx, String sFileName, boolean bSearchThumb) {
		if(mStopThread == true) return;
		Bitmap bmp = YouFrameUtils.loadSafeBitmap(sFileName, 1);
		if(bmp == null) {
			DebugLog.ilog("loadBitmapSetBitmapAt bmp null " + sFileName);
			// drop the unreadable file
			if(mPageType == 802 || mPageType == 803) {
				YouFrameUtils.removeFile(sFileName);
			}
		} else {
			setBitmapAtToAdapter(bmp, idx, bSearchThumb);
		}
	}
		
	private void loadSdCardFileThumbnail(ViewerFileData viewerFileData, int idx, boolean bSearchThumb) {
		if(mStopThread == true) return;
		if(viewerFileData == null) return;
		ContentResolver crThumb = getContentResolver();
		if(crThumb == null) return;
		Bitmap bmp = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// file_thumbnail holds a MediaStore id here, not a path; only tabs 1 and 2 give a bitmap,
		// other tabs pass null and nothing is set.
		int nImageID = YouFrameUtils.getSafeInteger(viewerFileData.file_thumbnail);
		if (mnSelectedTab == 1) {
			bmp = MediaStore.Images.Thumbnails.getThumbnail(crThumb, nImageID, MediaStore.Images.Thumbnails.MINI_KIND, options);
		} else if (mnSelectedTab == 2) {
			bmp = MediaStore.Video.Thumbnails.getThumbnail(crThumb, nImageID, MediaStore.Video.Thumbnails.MINI_KIND, options);
		}
		
		setBitmapAtToAdapter(bmp, idx, bSearchThumb);
	}

	private void setBitmapAtToAdapter(Bitmap bmp, int idx, boolean bSearchThumb) {
		if(bmp == null) return;
		if(mStopThread == true) return;
		// resize to the thumbnail size, keeping the aspect ratio
    	int nDstWidth  = mnThumbWidth;
    	int nDstHeight = mnThumbHeight;
    	int w = bmp.getWidth();
    	int h = bmp.getHeight();
    	if(w < h && h > 0) {
    		// Portrait source keeps the target height and narrows the width, e.g. 300x600 gives
    		// round(270*300/600) = 135 wide by 270 high.
    		nDstWidth = Math.round((float)(nDstHeight * w) / h);
    	} else if(w >= h && w > 0) {
    		// Sources already at 480x270 or 960x540 are treated as 16:9 and keep the full height,
    		// so no height rounding is done for them.
    		if((w != 480 || h != 270) && (w != 960 || h != 540)) {
		    	// Landscape source keeps the target width, e.g. 800x600 gives round(480*600/800) =
		    	// 360 high. The product is taken in int before the float cast, so very large sizes
		    	// could overflow.
		    	nDstHeight = Math.round((float)(nDstWidth * h) / w);
    		}
    	}
    	Bitmap bmpResize = null;
		try {
			bmpResize = Bitmap.createScaledBitmap(bmp, nDstWidth, nDstHeight, true);
		} catch (OutOfMemoryError e) {
			if (bmpResize != null) {
				bmpResize.recycle();
				bmpResize = null;
			}
			System.gc();
		}

		// createScaledBitmap can return the same object when no scaling is needed, so the source
		// is recycled only when a new bitmap was made; otherwise the stored thumbnail would be
		// recycled.
		if(bmp != bmpResize) {
			bmp.recycle();
		}

		if(bmpResize == null) return;
		// The stop flag is checked again after the slow scaling step so nothing is put into the
		// adapter after the thread is told to stop.
		if(mStopThread == true) return;
    	
    	adapter.setBitmapAt(idx, bmpResize);
		// Counts loaded main thumbnails; recycleThumbnail and the bCheckCnt path use it to cap
		// loaded bitmaps at 60.
		mnValidThumbCount++;

		// The message code is the item index, so the handler refreshes that one row.
		m_ThumbRefreshHandler.sendEmptyMessage(idx);
	}

	private void loadBitmapSetGpBitmapAt(int idx, String sFileName, boolean bSearchThumb, int nGpThumbIdx) {
		if(mStopThread == true) return;
		Bitmap bmp = YouFrameUtils.loadSafeBitmap(sFileName, 1);
		if(bmp == null) {
			DebugLog.ilog("loadBitmapSetGpBitmapAt bmp null " + sFileName);
			// drop the unreadable file
			if(mPageType == 802 || mPageType == 803) {
				YouFrameUtils.removeFile(sFileName);
			}
		} else {
			setGpBitmapAtToAdapter(bmp, idx, bSearchThumb, nGpThumbIdx);
		}
	}
	
	private void loadSdCardGpFileThumbnail(ViewerFileData viewerFileData, int idx, boolean bSearchThumb, int nGpThumbIdx) {
		if(mStopThread == true) return;
		if(viewerFileData == null) return;
		ContentResolver crThumb = getContentResolver();
		if(crThumb == null) return;
		Bitmap bmp = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		int nImageID = YouFrameUtils.getSafeInteger(viewerFileData.file_thumbnail);
		if (mnSelectedTab == 1) {
			bmp = MediaStore.Images.Thumbnails.getThumbnail(crThumb, nImageID, MediaStore.Images.Thumbnails.MINI_KIND, options);
		} else if (mnSelectedTab == 2) {
			bmp = MediaStore.Video.Thumbnails.getThumbnail(crThumb, nImageID, MediaStore.Video.Thumbnails.MINI_KIND, options);
		}
		
		setGpBitmapAtToAdapter(bmp, idx, bSearchThumb, nGpThumbIdx);
	}

	private void setGpBitmapAtToAdapter(Bitmap bmp, int idx, boolean bSearchThumb, int nGpThumbIdx) {
		if(bmp == null) return;
		if(mStopThread == true) return;
		// resize to half the thumbnail size, keeping the aspect ratio
    	int nDstWidth  = mnThumbWidth/2;
    	int nDstHeight = mnThumbHeight/2;
    	int w = bmp.getWidth();
    	int h = bmp.getHeight();
    	if(w < h && h > 0) {
    		// Same rule as setBitmapAtToAdapter but on a 240x135 target, e.g. 300x600 becomes
    		// 68x135.
    		nDstWidth = Math.round((float)(nDstHeight * w) / h);
    	} else if(w >= h && w > 0) {
    		if((w != 480 || h != 270) && (w != 960 || h != 540)) {
		    	nDstHeight = Math.round((float)(nDstWidth * h) / w);
    		}
    	}
		if(mStopThread == true) return;
		Bitmap bmpResize = null;
		try {
			bmpResize = Bitmap.createScaledBitmap(bmp, nDstWidth, nDstHeight, true);
		} catch (OutOfMemoryError e) {
			if (bmpResize != null) {
				bmpResize.recycle();
				bmpResize = null;
			}
			System.gc();
		}

		if(bmp != bmpResize) {
			bmp.recycle();
		}

		if(mStopThread == true) return;
		if(bmpResize == null) return;
    	
    	// Group thumbnails do not change mnValidThumbCount, so recycleThumbnail never frees them.
    	adapter.setGpBitmapAt(idx, nGpThumbIdx, bmpResize);
	}
	
		
	/** Returns the bitmap of idx, or requests it and returns null when it is not loaded yet */
	private Bitmap getValidBitmap(int idx) {
		if(mStopThread == true) return null;
    	Bitmap bmp = adapter.getBitmapAt(idx);
    	if(bmp != null) {
    		return bmp;
    	}
		// Queues a load and returns null at once, so callers must handle null and get the bitmap
		// later through the refresh handler.
		onSubThumbThreadLoad(idx);
    	return null;
	}
	
	private void resetSubThumbnailTread() {
 		mnThumbThreadRunning = false;
		mnValidThumbCount = 0;
    }
    
	private void onSubThumbThreadLoad(int idx)
	{
		requestMakeThumbnail(idx, false, 
    		mPageType == 802 
    		|| mPageType == 803);
	}
	
	/**
	 * Items are queued under the lock and only the first caller while no thread runs starts one,
	 * so at most one ThumbnailMakeThread runs at a time.
	 */
	private void requestMakeThumbnail(int idx, boolean bCheckCnt, boolean bRequestThumb) {
		boolean bRun = false;
	  	synchronized (this) {
	  		marThumbnailItem.add(new ThumbnailItem(idx, bCheckCnt, bRequestThumb));
			if(mbThumbnailMakeThreadRunning == false) {
				mbThumbnailMakeThreadRunning = true;
				bRun = true;
			}
	  	}
		if(bRun == true) {
			// The thread is started outside the lock so the caller does not hold the monitor
			// during start.
			mThumbnailMakeThread = new ThumbnailMakeThread();
        	mThumbnailMakeThread.start();
		}  	
	}

	// frees thumbnails far from nCurIdx while more than 60 are loaded
    public void recycleThumbnail(int nCurIdx) {
    	// Starts with an inverted range, min at the last index and max at 0, so the loop narrows
    	// it to the loaded thumbnails.
    	int nMinValid = adapter.getCount() - 1;
    	int nMaxValid = 0;
    	for(int i = 0; i < adapter.getCount(); i++) {
    		Bitmap bmp = adapter.getBitmapAt(i);
    		if(bmp != null) {
    			if(i < nMinValid) nMinValid = i;
    			if(i > nMaxValid) nMaxValid = i;
    		}
    	}
    	while(mnValidThumbCount > 60) {
    		// Thumbnails within 30 of nCurIdx are kept; once an end reaches that window it is
    		// marked -1 and no longer freed.
    		if(nMinValid > nCurIdx - 30) nMinValid = -1;
    		if(nMaxValid < nCurIdx + 30) nMaxValid = -1;
    		// Stops when both ends are inside the window, so more than 60 thumbnails can stay
    		// loaded.
    		if(nMinValid == -1 && nMaxValid == -1) break;
    		if(nMinValid != -1
    			&& (nMaxValid == -1 || nCurIdx - nMinValid > nMaxValid - nCurIdx)) {
    			Bitmap bmp = adapter.getBitmapAt(nMinValid);
    			if(bmp != null) {
	    			adapter.setBitmapAt(nMinValid, null);
		    		bmp.recycle();
					mnValidThumbCount--;
    			}
    			nMinValid++;
    		} else if(nMaxValid != -1) {
    			Bitmap bmp = adapter.getBitmapAt(nMaxValid);
    			if(bmp != null) {
	    			adapter.setBitmapAt(nMaxValid, null);
		    		bmp.recycle();
					mnValidThumbCount--;
    			}
    			nMaxValid--;
    		}
    	}
	}
    
	private void onThumbnailMakeThread(int idx, boolean bCheckCnt, boolean bRequestThumb) {
		if(mStopThread == true) return;
		if(isGroupThumbnailNeeded(idx)) {
			if(mPageType == 512) {
				TemplateGroupData tmpltGpData = (TemplateGroupData)adapter.getItem(idx);
				if(tmpltGpData != null) {
					int nGpThumbIdx = 0; 
					// With slide sort 1, templates matched by group name fill the four preview
					// slots first, then saved template ids fill the rest.
					if( mnSlideSort == 1 ) {
						ArrayList<TemplateTypeData> arTmpltType = 
							SlideTagManager.getInstance().getMatchedTemplateTypeArray(tmpltGpData.strGroupName, 4);
						if(arTmpltType != null) {
							for(int i = 0; i < arTmpltType.size(); i++) {
								TemplateTypeData tmpltData = arTmpltType.get(i);
								if(tmpltData != null) {
									DynamicView dynamicView = new DynamicView(getApplicationContext(), msdCardPath, 
										tmpltData.strTemplateFileName, tmpltData.nTemplateType);

									if(dynamicView != null) {
										Bitmap bmp = dynamicView.getImage();
										setGpBitmapAtToAdapter(bmp, idx, true, nGpThumbIdx++);
										dynamicView.release();
									}
								}
							}
							arTmpltType.clear();
						}
						// Asks only for the slots still free, e.g. 1 type found asks for 3 ids.
						if(nGpThumbIdx < 4) {
						    ArrayList<String> arTmpltId = SlideTagManager.getInstance().getMatchedTemplateIdArray(
						    	true, tmpltGpData.nGroupID, tmpltGpData.strGroupName, 4 - nGpThumbIdx);

							if(arTmpltId != null) {
								for(int i = 0; i < arTmpltId.size(); i++) {
									if(mStopThread == true) break;
									String sTmpltId = arTmpltId.get(i);
									if(sTmpltId == null || sTmpltId.length() == 0) continue;
									
									String sFileName = msdCardPath + "/YouFrameDevice/SaveTemplate/"
										+ sTmpltId + "/Thumbnail.png";
									if (!YouFrameUtils.FileExists(sFileName)) {
										adapter.setGpBitmapAt(idx, nGpThumbIdx++, null);
									} else {
										loadBitmapSetGpBitmapAt(idx, sFileName, true, nGpThumbIdx++);
									}
								}
							}
							arTmpltId.clear();
						}
						
						if(mStopThread == true) return;
						// Empty slots are cleared so stale previews from a reused item do not
						// show.
						for(int i = nGpThumbIdx; i < 4; i++) {
							adapter.setGpBitmapAt(idx, i, null);
						}
					} else {
						ArrayList<TemplateTypeData> arTmpltType = 
							SlideTagManager.getInstance().getMatchedTemplateTypeArray(tmpltGpData.nGroupID, 4);
						if(arTmpltType != null) {
							for(int i = 0; i < arTmpltType.size(); i++) {
								if(mStopThread == true) break;
								TemplateTypeData tmpltData = arTmpltType.get(i);
								if(tmpltData != null) {
									DynamicView dynamicView = new DynamicView(getApplicationContext(), msdCardPath, 
										tmpltData.strTemplateFileName, tmpltData.nTemplateType);

									if(dynamicView != null) {
										Bitmap bmp = dynamicView.getImage();
										setGpBitmapAtToAdapter(bmp, idx, true, nGpThumbIdx++);
										dynamicView.release();
									}
								}
							}
							
							// fill the remaining slots with saved slides of the matched types
							if(nGpThumbIdx < 4) {
								ArrayList<TemplateData> arTmpltData = SlideTagManager.getInstance().getSavedSlideDataEditor();
								if(arTmpltData != null) {
									for(int i = 0; i < arTmpltData.size(); i++) {
										if(mStopThread == true) break;
										TemplateData tmpltData = arTmpltData.get(i);
										if(tmpltData != null) {
											for(int j = 0; j < arTmpltType.size(); j++) {
												if(mStopThread == true) break;
												TemplateTypeData tmpltTypeData = arTmpltType.get(j);
												if(tmpltTypeData != null && 
													tmpltTypeData.nTemplateType == tmpltData.nTemplateType) {
													String sFileName = msdCardPath + "/YouFrameDevice/SaveTemplate/"
													+ tmpltData.strTemplateID + "/Thumbnail.png";
													if (!YouFrameUtils.FileExists(sFileName)) {
														adapter.setGpBitmapAt(idx, nGpThumbIdx++, null);
													} else {
														loadBitmapSetGpBitmapAt(idx, sFileName, true, nGpThumbIdx++);
													}
													
													if(nGpThumbIdx >= 4) {
														break;
													}
												}
											}
											if(nGpThumbIdx >= 4) break;
										}
									}
								}
							}
							if(mStopThread == true) {
								return;
							}

							// Cleared only when not stopped; an early return above skips it.
							arTmpltType.clear();
						}
						if(mStopThread == true) return;
						for(int i = nGpThumbIdx; i < 4; i++) {
							adapter.setGpBitmapAt(idx, i, null);
						}
					}
					if(mStopThread == true) return;
					m_ThumbRefreshHandler.sendEmptyMessage(idx);
				}
	    	} else if(mPageType == 789 && (mnSelectedTab == 1 || mnSelectedTab == 2)) {
				ViewerFileData data = (ViewerFileData) adapter.getFileDataItem(idx);
				if(data != null) {
					ArrayList<ViewerFileData> arViewerFileData = 
						SlideTagManager.getInstance().getFileDataArray(
							mPageType == 789, 
							mnSelectedTab, data.file_folder, 4);
					if(arViewerFileData != null) {
						// Always walks all four slots, clearing those past the list end.
						for(int i = 0; i < 4; i++) {
							if(mStopThread == true) break;
							if(i >= arViewerFileData.size()) {
								adapter.setGpBitmapAt(idx, i, null);
							} else {
								ViewerFileData viewerFileData = arViewerFileData.get(i);
								if(viewerFileData != null) {
									loadSdCardGpFileThumbnail(viewerFileData, idx, true, i);
								}
							}
						}
						arViewerFileData.clear();
						if(mStopThread == true) return;
						m_ThumbRefreshHandler.sendEmptyMessage(idx);
					}
				}
	    	} else {
				ArrayList<String> arFileName = getThumbnailPathArray(idx);

				for(int i = 0; i < 4; i++) {
					if(mStopThread == true) break;
					if(i >= arFileName.size()) {
						adapter.setGpBitmapAt(idx, i, null);
					} else {
						Bitmap bmp = adapter.getGpBitmapAt(idx, i);
						if(bmp == null) {
							String sFileName = arFileName.get(i);
							if(YouFrameUtils.FileExists(sFileName)) {
								loadBitmapSetGpBitmapAt(idx, sFileName, true, i);
							} else {
								// YouTube thumbnail
								if(mnSelectedTab == 6) {
									YouTubeManager.getInstance().onDownloadYouTubeThumbnail(YouFrameUtils.getFileTitle(sFileName));
									startYouTubeListRefreshRunnable();
								} else {
									if(sFileName != null && bRequestThumb && (mPageType == 802
										|| mPageType == 803)) {
										// let the handler request the missing thumbnail
										m_ThumbRefreshHandler.sendEmptyMessage(0xfff10000 | idx);
									} else {
										adapter.setGpBitmapAt(idx, i, null);
									}
								}
							}
						}
					}
				}
				arFileName.clear();
				
				if(mStopThread == true) return;
				m_ThumbRefreshHandler.sendEmptyMessage(idx);
	    	}
		} else {
			Bitmap bmp = adapter.getBitmapAt(idx);
			if(bmp != null) {
				m_ThumbRefreshHandler.sendEmptyMessage(idx);
			} else {
				if(!doThumbnailException(idx, bCheckCnt) && !mStopThread) {
					String sFileName = getThumbnailPath(idx);
					if(YouFrameUtils.FileExists(sFileName)) {
						// With bCheckCnt set, loading is skipped once 60 thumbnails are loaded,
						// leaving room for recycleThumbnail.
						if(bCheckCnt == false || (bCheckCnt == true && mnValidThumbCount < 60)) {
							loadBitmapSetBitmapAt(idx, sFileName, true);
						}
					} else {
						// YouTube thumbnail
						if(mnSelectedTab == 6) {
							YouTubeVideoData tubeData = adapter.getYouTubeDataItem(idx);
							// Only single videos, not playlists, get a thumbnail download.
							if(tubeData != null && tubeData.youtube_play_list == 0) {
								YouTubeManager.getInstance().onDownloadYouTubeThumbnail(tubeData.youtube_id);
								startYouTubeListRefreshRunnable();
							}
						} else {
							if(sFileName != null && bRequestThumb 
								&& (mPageType == 802
								|| mPageType == 803)) {
								// let the handler request the missing thumbnail
								m_ThumbRefreshHandler.sendEmptyMessage(0xfff10000 | idx);
							} else {
								adapter.setBitmapAt(idx, null);
							}
						}
					}
				}
			}
		}
	}
										
	private String getThumbnailPath(int idx) {
		String sFileName = null;
		if(mnSelectedTab == 0) {
			String sTmpltId = null;

			if(mPageType == 512
			|| ((mPageType == 789 || mPageType == 802)
				&& mnSlideSort == 1)) {
		    	TemplateGroupData tmpltGpData = (TemplateGroupData)adapter.getItem(idx);
		    	if(tmpltGpData != null) {
					// Group ids 65534 and, on page 512, 65535 have no file thumbnail and return
					// null.
					if(tmpltGpData.nGroupID == 65534) return null;
					if(mPageType == 512) {
		    			if(tmpltGpData.nGroupID == 65535) return null;

						if(mnSlideSort != 1) {
							return null;
						} else {
							// check if any template exists
							TemplateTypeData tmpltTypeData = SlideTagManager.getInstance().getFirstTemplateType(tmpltGpData.strGroupName);
							// On page 512 a group with a template type is drawn from its template,
							// so no file path is returned.
							if(tmpltTypeData != null) {
								return null;
							}
						}
					}
			    	sTmpltId = SlideTagManager.getInstance().getFirstTemplateId(
			    		mPageType != 802, 
			    		tmpltGpData.nGroupID, tmpltGpData.strGroupName);
				}  
			} else {
		    	TemplateTypeData tmpltTypeData = (TemplateTypeData)adapter.getItem(idx);
		    	if(tmpltTypeData != null) {
		    		if(mTmlptGpData != null) {
						if(mTmlptGpData.nGroupID == 999 
							|| tmpltTypeData.nTemplateGroup == 999) {
			    			// Only group 999 uses marTmpltId; its list is indexed by the same idx
			    			// as the adapter.
			    			sTmpltId = marTmpltId.get(idx);
						}
		    		}
		    	}
			}
			
			if(sTmpltId != null) {
			    // Pages 528, 789 and 790 use saved templates; other pages use downloaded
			    // templates.
			    if(mPageType == 528 
				|| mPageType == 789
				|| mPageType == 790) {
			    	sFileName =  msdCardPath + "/YouFrameDevice/SaveTemplate/" + sTmpltId + "/Thumbnail.png";
			    } else {
			    	sFileName =  msdCardPath + "/YouFrameDevice/TemplateDownload/" + sTmpltId + "/Thumbnail.png";
			    }
			}

		} else if(mnSelectedTab == 1
			|| mnSelectedTab == 2) {
	    	ViewerFileData viewerFileData = (ViewerFileData)adapter.getFileDataItem(idx);
	    	if(viewerFileData != null) {
			    // On pages 789 and 790 files have no path thumbnail; they come from MediaStore
			    // instead.
			    if(mPageType == 789
				|| mPageType == 790) {
			    	sFileName = null;
		    	} else if(mnSelectedTab == 1) {
			    	sFileName =  msdCardPath + "/YouFrameDevice/TemplateDownload/Image/" + viewerFileData.file_thumbnail;
		    	} else if(mnSelectedTab == 2) {
			    	sFileName =  msdCardPath + "/YouFrameDevice/TemplateDownload/Video/" + viewerFileData.file_thumbnail;
		    	}
	    	}
		} else if(mnSelectedTab == 6) {
			YouTubeVideoData tubeData = (YouTubeVideoData)adapter.getYouTubeDataItem(idx);
			if(tubeData != null && tubeData.youtube_play_list == 0) {
				sFileName =  msdCardPath + "/YouFrameDevice/TemplateDownload/Video/" + tubeData.youtube_id + ".jpg";
			}
		} else if(mnSelectedTab == 4) {
			FontData fontData = (FontData)adapter.getFontDataItem(idx);
			if(fontData != null) {
				boolean bImageThumb = 
					mPageType == 802
				    || mPageType == 803;

				sFileName = YouFrameFontUtils.getFontThumbnailPath(
					fontData.msFileName, 
					mLocale, 
					msdCardPath + "/YouFrameDevice/Fonts/Thumbnail/", 
					bImageThumb);
				// Non-image font thumbnails are made on demand; if that fails the path is null so
				// no load is tried.
				if(!bImageThumb && !makeFontThumbnail(sFileName, fontData.msFileName)) {
					sFileName = null;
				}
			}
		}

		return sFileName;
	}
	
    
}
