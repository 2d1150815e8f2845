package com.jallabex.youframeeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.GridView;
import com.jallabex.youframeeditor.controls.GridItemView2;
import com.jallabex.youframeeditor.data.FontData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.data.ViewerFileData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.utils.YouFrameFontUtils;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import java.util.ArrayList;

public class TagSlideManagementActicity extends Activity {
	private GridView 				mGridView = null;
	private TemplateSlideAdapter 	adapter = null;
 	private String msdCardPath = null;
	private String mLocale;
	private ArrayList<String> marTmpltId = null;
	private int mPageType = 0;
	private SocketClientThread	mSocketThread = null;
	private int		mnSelectedTab = 0;
	private boolean	mbSlideDeleting = false;
	private int		mnCountryCode = 0x0409;
	private int		mnSlideSort = 0;
	private boolean	mStopThread = false;
	
	ArrayList<Integer> marRequestIdx = null;

	// msg.what carries the message kind in the upper 16 bits and the grid index in the lower 16 bits
	private Handler m_ThumbRefreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg ) {
			// Every message is dropped once mStopThread is set, so nothing touches the grid after
			// stopping.
			if ( mStopThread )
				return ;
			
			if ( adapter == null )
	    		return ;
			// While a slide is being deleted, indices may not match the adapter, so all refresh
			// work is skipped.
			if ( mbSlideDeleting )
				return ;
			
			// Only the upper 16 bits select the action; a message with no kind bits (key 0) is a
			// plain redraw of grid item idx.
			int key = msg.what & 0xffff0000;
			// Grid item views are looked up by this index as their view id, so it must fit in 16
			// bits.
			int idx = msg.what & 0x0000ffff;
			if ( key == 0 || key == -301989888 ) {	// draw the loaded bitmaps into the grid item
				if ( mGridView != null ) {	
					GridItemView2 giv = null;		
					try {
						giv = (GridItemView2)mGridView.findViewById(idx);
					} catch ( Exception ex ) {
						giv = null;
					}
					
					if ( giv == null )
						return ;
					
					// The view can outlive a shrinking adapter; an index past the end would read
					// outside the adapter data.
					if ( idx >= adapter.getCount() )
						return ;
					
					// Group items show four thumbnails, slots 0 to 3; slots with a null bitmap are
					// passed through as null.
					if ( giv.isGroupThumb() ) {
						giv.setThumbnailBitmap(adapter.getGpBitmapAt(idx, 0), 0);
						giv.setThumbnailBitmap(adapter.getGpBitmapAt(idx, 1), 1);
						giv.setThumbnailBitmap(adapter.getGpBitmapAt(idx, 2), 2);
						giv.setThumbnailBitmap(adapter.getGpBitmapAt(idx, 3), 3);
					} else {							
						giv.setThumbnailBitmap(adapter.getBitmapAt(idx));
					}					
					giv.invalidate();
				}
			} else if ( key == -917504 ) {	// load thumbnail files that already exist
				if ( adapter == null || mGridView == null)
					return ;
				if ( mbSlideDeleting == true )
					return ;				
				
				GridItemView2 giv = null;
				try {
					giv = (GridItemView2)mGridView.findViewById(idx);
				} catch ( Exception ex ) {
					giv = null;
				}
				if ( giv != null ) {				
					if ( giv.isGroupThumb() ) {					
						ArrayList<String> arPath = getThumbnailPathArray(idx);
						Bitmap bm = null;
						for ( int i = 0 ; i < arPath.size(); i++ ) {	
							if ( mStopThread )
								return ;
							
							bm = adapter.getGpBitmapAt(idx, i);
							// Slots that already hold a bitmap are not reloaded, so repeated
							// messages only fill missing slots.
							if ( bm != null )	continue;					
							String path = arPath.get(i);
							if ( YouFrameUtils.FileExists(path) ) {
								loadBitmapSetGpBitmapAt(idx, path, true, i);								
							}
						}
						// A redraw is queued even if no file existed, so already cached slots
						// still get drawn.
						m_ThumbRefreshHandler.sendEmptyMessage(idx);
					} else {						
						Bitmap bm = adapter.getBitmapAt(idx);
						if ( bm != null ) {
							// The bitmap is cached, so only a redraw is needed; no file is read.
							m_ThumbRefreshHandler.sendEmptyMessage(idx);
						} else {
							String path = getThumbnailPath(idx);
							if ( YouFrameUtils.FileExists(path) ) {
								loadBitmapSetBitmapAt(idx, path, true);
							}
						}
					}
				}
			} else if ( key == -983040 ) {	// request missing thumbnails from the device
				if ( mSocketThread == null )	return ;
				// Tab 6 never requests thumbnails from the device.
				if ( mnSelectedTab == 6 )
					return ;
				
				if ( marRequestIdx == null ) {
					marRequestIdx = new ArrayList<Integer>();
				}
				
				// Each index is requested at most once; later requests for an index already in
				// marRequestIdx are ignored.
				for(int i = 0 ; i < marRequestIdx.size() ; i++ ) {
					if ( marRequestIdx.get(i) == idx )
						return ;
				}
				
				
				if ( mnSelectedTab == 0 ) {
					// In sorted group view one grid item stands for a template group, so every
					// matched template without a local thumbnail is requested under the same idx.
					if ( mPageType == 802 && mnSlideSort == 1 ) {
						TemplateGroupData data = (TemplateGroupData)adapter.getItem(idx);
						if ( data == null )
							return ;
						ArrayList<String> arTmpltId = SlideTagManager.getInstance().getMatchedTemplateIdArray(false, data.nGroupID, data.strGroupName, 4);
						if ( arTmpltId == null )
							return ;
						for ( int j = 0 ; j < arTmpltId.size(); j++ ) {
							String tmpltId = arTmpltId.get(j);
							if ( tmpltId == null )	continue;
							if ( tmpltId.length() == 0 )	continue;
							// test thumbnail exist
							String path = msdCardPath + "/YouFrameDevice/TemplateDownload/" + tmpltId + "/Thumbnail.png";
							if ( YouFrameUtils.FileExists(path) ) {
								continue;
							} else {
								mSocketThread.downloadViewerThumbnail(tmpltId, idx, 0, 19);
							}
						}
						// The matched list is cleared after use, since each call returns a list
						// just for this request.
						arTmpltId.clear();
					} else {
						// Only the unsorted list or page type 803 maps idx straight to marTmpltId.
						if ( mnSlideSort == 0 || mPageType == 803 ) {
							String tmpltId = marTmpltId.get(idx);
							if ( tmpltId != null && tmpltId.length() != 0 ) {
								mSocketThread.downloadViewerThumbnail(tmpltId, idx, 0, 19);
							}
						}
					}
				} else if ( mnSelectedTab == 1 || mnSelectedTab == 2 ) {	// Image, Video
					ViewerFileData data = adapter.getFileDataItem(idx);
					if ( data == null )	return ;
					// On page type 802 one item stands for a folder, so each file in it without a
					// local thumbnail is requested.
					if ( mPageType == 802 ) {
						ArrayList<ViewerFileData> arViewerFileData = SlideTagManager.getInstance().getFileDataArray(false, mnSelectedTab, data.file_folder, 4);
						if ( arViewerFileData == null )		return ;
						for ( int j = 0 ; j < arViewerFileData.size(); j++ ) {
							ViewerFileData fdata = arViewerFileData.get(j);
							if ( fdata == null )	continue;
							String path = null;
							if ( mnSelectedTab == 1 ) {
								path = msdCardPath + "/YouFrameDevice/TemplateDownload/Image/" + fdata.file_thumbnail;
							} else if ( mnSelectedTab == 2 ) {
								path = msdCardPath + "/YouFrameDevice/TemplateDownload/Video/" + fdata.file_thumbnail;
							}
							if ( YouFrameUtils.FileExists(path) ) {
								continue;
							} else {
								if ( mnSelectedTab == 1 ) {
									mSocketThread.downloadViewerThumbnail(fdata.file_thumbnail, idx, 0, 20);
								} else if ( mnSelectedTab == 2 ) {
									mSocketThread.downloadViewerThumbnail(fdata.file_thumbnail, idx, 0, 21);
								}
							}
						}
						arViewerFileData.clear();
					} else {
						if ( mnSelectedTab == 1 ) {
							mSocketThread.downloadViewerThumbnail(data.file_thumbnail, idx, 0, 20);
						} else if ( mnSelectedTab == 2 ) {
							mSocketThread.downloadViewerThumbnail(data.file_thumbnail, idx, 0, 21);
						}
					}
				} else if ( mnSelectedTab == 4 ) {
					FontData data = adapter.getFontDataItem(idx);
					if ( data == null )		return ;
					String path = YouFrameFontUtils.getFontThumbnailPath(data.msFileName, mLocale,msdCardPath + "/YouFrameDevice/Fonts/Thumbnail/", true);
					mSocketThread.downloadViewerThumbnail( path, idx, mnCountryCode, 22 );
				}

				// The index is recorded even if nothing was sent, for example when all thumbnails
				// already exist.
				if ( marRequestIdx != null )
					marRequestIdx.add(idx);
			} 
		}
	};
	
	/**
	 * Pending thumbnail work for one grid index, with flags for a count check and a device
	 * request.
	 */
	private class ThumbnailItem {
		public int idx = 0;
		public boolean check_cnt = false;
		public boolean thumb_request = false;
		
		ThumbnailItem (int nIndex, boolean bCheckCnt, boolean bRequestThumb) {
			idx = nIndex;
			check_cnt = bCheckCnt;
			thumb_request = bRequestThumb;
		}
	}
	ArrayList<ThumbnailItem> marThumbnailItem = new ArrayList<ThumbnailItem>();
	
	private ThumbnailMakeThread mThumbnailMakeThread = null;
	private boolean mbThumbnailMakeThreadRunning = false;

	private YouTubeListRefreshRunnable mYouTubeListRefreshRunnable = null;
	private ArrayList<TemplateGroupData> marGroupData = null;
	private YouTubeListThread mYoutubeListThread = null;

	// Asks the parsing handler to refresh the YouTube list
	private class YouTubeListRefreshRunnable implements Runnable {
		@Override
		public void run() {
			m_ParsingHandler.sendEmptyMessage(3);
		}
	}
}
