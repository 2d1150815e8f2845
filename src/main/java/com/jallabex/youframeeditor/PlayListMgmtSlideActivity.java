/*
 * Shows one playlist's slides in one of two modes chosen by the "PageType" extra: an editable list
 * where slides can be dragged into a new order, played, saved, added and opened for display-time
 * edits, and a checklist page for removing slides. Slides come from intent extras or from parsing
 * the playlist XML on storage, and are held twice, as adapter rows and in marPlItems, which must
 * stay in the same order. Thumbnails load lazily on background threads into the adapter's bitmap
 * list, with the number held kept near 40; missing files are requested from the device over a
 * shared SocketClientThread. Socket callbacks become message codes on mSocketHandler or
 * m_ThumbRefreshHandler, and mnSocketWaitMode decides which pending job (play, save, thumbnails,
 * add page, display-time page) a "ready" or "complete" message continues. mStopThread, set in
 * onPause, makes handlers and loaders return early, and returnData hands the server address,
 * removed slide IDs and newly saved playlists back to the caller.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallabex.youframeeditor.controls.ListItemView;
import com.jallabex.youframeeditor.controls.TouchInterceptor;
import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.data.PlaylistListItem;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateListItemData;
import com.jallabex.youframeeditor.data.TemplatePlayListItemData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.data.ViewerFileData;
import com.jallabex.youframeeditor.data.ViewerTmpltHelper;
import com.jallabex.youframeeditor.data.YouTubeVideoData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.network.TransferSocketManager;
import com.jallabex.youframeeditor.parser.TemplateDownloadListXMLParser;
import com.jallabex.youframeeditor.parser.TemplatePlayListItemXMLParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameDefine;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class PlayListMgmtSlideActivity extends Activity 
{
	public static final String TAG = "PlayListManagementActivity";
	/**
	 * Gates the extra error-level logging around play and save requests; with false, only the
	 * DebugLog.log calls run.
	 */
	private boolean PLAYLIST_DEBUG = false;
	/**
	 * Codes stored in mnSaveMode by popUpPlSaveDlg, so that onBackPressedSuper can resume the
	 * action that opened the save dialog; SAVE_SW_SAVE resumes nothing.
	 */
	private static final int SAVE_SW_BACK = 1;
	private static final int SAVE_SW_SAVE = 2;
	private static final int SAVE_SW_PLAY = 3;
	private static final int SAVE_HW_BACK = 4;
	/**
	 * Default play time given to new slides that carry no video duration of their own.
	 */
	private static final int DFT_SL_SHOWTIME = 60;
	
	private int mPageType = 0;					// 1040 : View PlayList, 1042 : Delete Slides
	/**
	 * Replaced by a new instance in removeSelectedItems, so other code must read this field each
	 * time instead of keeping a reference.
	 */
	private PlSlideAdapter adapter             = null;
	/**
	 * True while a batch of items is being appended; REFRESH_LIST skips notifyDataSetChanged then,
	 * and each batch clears it and posts its own REFRESH_LIST afterwards.
	 */
	private boolean mbAdapterAdding = false;
	/**
	 * Kept in the same order as the adapter's items; this is the list serialized by
	 * requestSendPlaylist, checked for orientation, and passed to child pages and back to the
	 * caller.
	 */
	private ArrayList<TemplateListItemData> marPlItems = null;
	private ArrayList<TemplateTypeData> mTypeDataList;
	/**
	 * Set by the broadcast receiver when a change was copied to every slide, and consumed in
	 * onActivityResult for request 1043 to redraw the whole list instead of one row.
	 */
	private boolean mbApplyAllChanged = false;
	private String mPlaylistId;
	private String mPlaylistName = "";
	private String mPlaylistColor = "";
	/**
	 * True when the page opened without a saved playlist; START_SOCKET_THREAD then goes straight
	 * to the add-slide flow, and the first save assigns a fresh ID.
	 */
	private boolean mbNewPlaylist = false;
	private boolean mbLandscape = false;
	private AbsListView mListView;
	/**
	 * Set by every edit (drag, add, remove, display time); gates the save prompt on back and
	 * blocks play until the playlist is saved.
	 */
	private boolean mNeedSave = false;
	/**
	 * Name typed in the save dialog; savePlaylist compares it with mPlaylistName to decide whether
	 * to create a new playlist.
	 */
	private String mPlSaveAs;
	
	private SocketClientThread mSocketThread = null;
	private SocketCallback mSocketCB = null;
	private boolean mSocketReady = false;
	private String msIPAddress = "";
	private int mnPort = 0;
	/**
	 * Forwarded from child pages and from the network dialog, then handed to the caller by
	 * returnData so the caller can close too.
	 */
	private boolean mbNetErrorClose = false;
	/**
	 * Which socket job is pending; doPendingSocketJob starts it and doCompleteSocketJob finishes
	 * it. The literal 7 is used for the add-slide file list flow.
	 */
	private int mnSocketWaitMode = 0;
	/**
	 * Last download progress reported by onDownloadProgress; loadServerThumbnail uses the gap
	 * between them to judge how many rows are ready.
	 */
	private int mnProgPos = 0;
	private int mnProgMax = 0;
	private TextView mtvpTitle      = null;

	/**
	 * Blocks repeated play requests until the request completes or an orientation warning dialog
	 * takes over.
	 */
	private boolean mbPlaylistPlayRequesting = false;	
	/**
	 * Limits the orientation warnings to one dialog per play request; playPlaylist resets it.
	 */
	private boolean mbOrientationPopuUped = false;
	/**
	 * Device type read from the "LastDeviceType" preference; a value of 1 makes new video-section
	 * template slides start with use_hdmi_in set.
	 */
	private int mnYouFrameType = 0;

	private BroadcastReceiver mBroadcast = null;

	private float mfDensity = 1.0f;
	/**
	 * Read by onBackPressedSuper after the save dialog or a completed save.
	 */
	private int mnSaveMode;					// 1: Back Button, 2: Save menu Button, 3: Play menu Button, 4: Back Key
	private TransparentProgressDlg mBusyUiDlg = null;
	/**
	 * Message 1 shows the transparent busy dialog and 2 dismisses it; any other code, such as the
	 * 3 sent for the existing-client popup, does nothing here.
	 */
	private Handler m_BusyUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				mBusyUiDlg = TransparentProgressDlg.show(R.style.style_trans_prog_dlg, PlayListMgmtSlideActivity.this, "", "", true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
			} else if(msg.what == 2) {
				if(mBusyUiDlg != null) {
					mBusyUiDlg.dismiss();
					mBusyUiDlg = null;
				}
			}
		}
	};

	private Toast mToast = null;
	private CountDownTimer mCountDownTimer = null;
	/**
	 * One-shot flag that lets showAddToast run only once per play request.
	 */
	private boolean mbNeedPlayToast = false;
	
	private ParsingThread mParseThread = null;
	/**
	 * Set in onPause and cleared in onResume and on STRT_PARSING_THREAD; loaders, handlers and
	 * thumbnail passes check it and return early while the page is paused.
	 */
	private boolean mStopThread = false;
	/**
	 * Set when a thumbnail pass posts THREAD_COMPLETED.
	 */
	private boolean mThreadCompleted = false;
	
	/**
	 * Message codes for m_ParsingHandler; START_SOCKET_THREAD and DISPLAY_TOAST_MSG share the
	 * handler but sit in a separate range.
	 */
	private static final int STRT_PARSING_THREAD 		= 1;
    private static final int REFRESH_LIST      		 	= 2;
	private static final int START_THUMBNAIL_THREAD		= 3;
	private static final int START_THUMBNAIL_RESET      = 4;
	private static final int THREAD_COMPLETED       	= 5;
	private static final int START_SOCKET_THREAD       	= 101;
	private static final int DISPLAY_TOAST_MSG			= 102;
	
	/**
	 * Runs on the main thread and sequences page start-up: STRT_PARSING_THREAD leads after 100 ms
	 * to START_SOCKET_THREAD, which either opens the add flow or parses the playlist, which then
	 * posts REFRESH_LIST and START_THUMBNAIL_THREAD.
	 */
	private Handler m_ParsingHandler = new Handler()
	{
	    @Override
	    public void handleMessage(Message msg)
	    {
	    	if(msg.what == STRT_PARSING_THREAD) {
	    		// Clearing the stop flag here lets a start-up that follows a pause carry on with
	    		// parsing and thumbnail loading.
	    		mStopThread = false;
	        	m_ParsingHandler.sendEmptyMessageDelayed(START_SOCKET_THREAD, 100);
	    	} else if (msg.what == REFRESH_LIST) {
	    		if(mbAdapterAdding == false) {
	    	        adapter.notifyDataSetChanged();
	    		}
	    	} else if (msg.what == START_THUMBNAIL_THREAD) {
	    		// No thumbnail thread is started while paused; the rows will request their bitmaps
	    		// through getValidBitmap instead.
	    		if(mStopThread == false) {
		    		mThumbnailThread = new ThumbnailThread();
		    		mnThumbThreadRunning = true;
		    		mThumbnailThread.start();
	    		}
	    	} else if (msg.what == START_THUMBNAIL_RESET) {
    			// Walks rows up to the last bitmap index that was set, pushing already decoded
    			// bitmaps into rows that still show no thumbnail.
    			for(int i = 0 ; i < adapter.getCurAddedBmpSize() ; i++) {
    				if(mStopThread == true)
    					return;
    				// findViewById(i) reaches a row because getView sets each row's id to its
    				// position; rows that are off screen return null and are skipped.
    				ListItemView liv = (ListItemView)mListView.findViewById(i);
    				if(liv != null && liv.isThumbnailLoaded() == false) {
    					liv.setThumbnailBitmap(adapter.getBitmapAt(i));
    					liv.invalidate();
    				}
    	    	}
	    	} else if (msg.what == THREAD_COMPLETED) {
	        	mThreadCompleted = true;
	    	} else if (msg.what == START_SOCKET_THREAD) {
	    		// A new playlist has no XML to parse, so the add-slide flow (mode 7) starts at
	    		// once; an existing one is parsed from storage.
	    		if(mbNewPlaylist == true) {
	    			mnSocketWaitMode = 7;
	        		if(startSocketThread() == true) {
	        			// When the socket is already ready the job starts now; otherwise
	        			// doPendingSocketJob runs later, when the socket thread reports
	        			// COMMAND_SERVER_SCREEN_SWITCHING_END.
	        			mSocketHandler.sendEmptyMessage(1);
	        		}
	    		} else {
	    			startParsing();
	    		}
	    	} else if (msg.what == DISPLAY_TOAST_MSG) {
	    		// Loads thumbnails only for slides appended by applyAddSlideImageVideo, starting
	    		// at mnLastIndex, the item count before the append; new loads stop once 40 bitmaps
	    		// are held.
	    		for(int i = mnLastIndex ; i < adapter.getCount() ; i++) {
		    		if(mStopThread == true)
		    			return;
		    		TemplateListItemData data = (TemplateListItemData)adapter.getItem(i);
		    		if(data != null && data.strTemplateID.length() != 0) {
		    			// A video-file slide named "HDMI IN" has no thumbnail file and takes the
		    			// bundled drawable instead.
		    			if(data.strTemplateID.equals("20000101000002") && data.strTemplateName.equals("HDMI IN") == true) {
			    			if(mnValidThumbCount < 40) {
			    				loadHdmiThumbnail(i, true);
			    			}
		    			}
		    			else {
		    				String path = getThumbnailPath(data);
		   	   		    	if(path != null && YouFrameUtils.FileExists(path) == true) {
			   	   		    	if(mnValidThumbCount < 40) {
			   	   		    		loadBitmapSetBitmapAt(i, path, true);
			   	   		    	}
			   	   		    }
		    			}
		    		}
	    		}
	    	}
	    }
	};
	
	/**
	 * Holds three lists indexed alike: items, bitmaps (null until loaded) and check flags (0 or
	 * 1). addItem grows all three, but each insert/remove method moves only its own list, so a
	 * caller moving a row must move items and bitmaps together.
	 */
	class PlSlideAdapter extends BaseAdapter {
		private Context maincon; 
        private int mLayout;
        private ArrayList<TemplateListItemData> arPlItems;
        private ArrayList<Bitmap> arBitmaps;
        private ArrayList<Integer> arChecked;
        /**
         * Index of the most recent setBitmapAt call, including the null stores done by
         * removeLoadedBitmap; thumbnail passes start scanning just after it.
         */
        private int mnLastBmpAddedIdx = -1;

        public PlSlideAdapter(Context context, int layout)
        {
            maincon = context;
            mLayout = layout;
            
            arPlItems = new ArrayList<TemplateListItemData>();
            arBitmaps = new ArrayList<Bitmap>();
            arChecked = new ArrayList<Integer>();
        }
        
        public void addItem(TemplateListItemData item)
        {
        	arPlItems.add(item);
        	arBitmaps.add(null);
        	arChecked.add(0);
        }
        
        public int getCount()
        {
            return arPlItems.size();
        }

        public Object getItem(int position)
        {
        	// An index outside the list returns null instead of throwing, so every caller
        	// null-checks the result.
        	return (position >= 0 && position < getCount()) ? arPlItems.get(position) : null;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public void setItemAt(int idx, TemplateListItemData item) {
        	if(idx >= 0 && idx < getCount())
	        	arPlItems.set(idx, item);
        }
        
        /**
         * An index at or past the end appends; the drag listener relies on this when a row moves
         * to the last position.
         */
        public void insertItemAt(int idx, TemplateListItemData item) {
        	if(idx >= 0 && idx < getCount())
	        	arPlItems.add(idx, item);
        	else
        		arPlItems.add(item);
        }
        
        public TemplateListItemData removeItemAt(int idx) {
        	return (idx >= 0 && idx < getCount()) ? arPlItems.remove(idx) : null;
        }
        
        /**
         * Not a count of loaded bitmaps but the last index set plus one: after bitmaps are set at
         * 9 and then at 3 it returns 4.
         */
        public int getCurAddedBmpSize() {
        	return mnLastBmpAddedIdx+1;
        }
        
        public Bitmap getBitmapAt(int idx) {
        	return (idx >= 0 && idx < arBitmaps.size()) ? arBitmaps.get(idx) : null;
        }
        
        public void setBitmapAt(int idx, Bitmap bmp) {
        	if(idx >= 0 && idx < arBitmaps.size()) {
        		arBitmaps.set(idx, bmp);
        		mnLastBmpAddedIdx = idx;
        	}
        }
        
        public void insertBitmapAt(int idx, Bitmap item) {
        	if(idx >= 0 && idx < arBitmaps.size())
        		arBitmaps.add(idx, item);
        	else
        		arBitmaps.add(item);
        }
        
        public Bitmap removeBitmapAt(int idx) {
        	return (idx >= 0 && idx < arBitmaps.size()) ? arBitmaps.remove(idx) : null;
        }
        
        public int getCheckedAt(int idx) {
        	return (idx >= 0 && idx < arChecked.size()) ? arChecked.get(idx) : 0;
        }
        
        public void setCheckedAt(int idx, int value) {
        	if(idx >= 0 && idx < arChecked.size())
	        	arChecked.set(idx, value);
        }
        
        public void insertCheckedAt(int idx, int value) {
        	if(idx >= 0 && idx < arChecked.size())
        		arChecked.add(idx, value);
        	else
        		arChecked.add(value);
        }
        
        public int removeCheckedAt(int idx) {
        	return (idx >= 0 && idx < arChecked.size()) ? arChecked.remove(idx) : 0;
        }
        
        /**
         * Recycles every bitmap still held, so no row may draw them afterwards; onDestroy recycles
         * the row views before calling this.
         */
        public void releaseAdapter() {
        	if(arPlItems != null)
        		arPlItems.clear();
        	if(arChecked != null)
        		arChecked.clear();
        	if(arBitmaps != null) {
        		for(int i = 0 ; i < arBitmaps.size() ; i++) {
        			Bitmap bmp = arBitmaps.get(i);
        			if(bmp != null) {
        				bmp.recycle();
        			}
        		}
        		arBitmaps.clear();
        	}
        }
        
        /**
         * Reuses the recycled row when given one, fills it from the item, and sets the row id to
         * the position, which the whole page uses to find rows again.
         */
        public View getView(int position, View convertView, ViewGroup parent) 
    	{
    		ListItemView liv;
    		if (convertView == null) {
    			liv = new ListItemView(maincon, mPageType, mLayout);
            } else {
                liv = (ListItemView)convertView;
            }
            
    		// getValidBitmap returns null for a thumbnail not yet loaded and queues the position,
    		// so the row is filled later through m_ThumbRefreshHandler.
    		liv.setThumbnailBitmap(getValidBitmap(position));
    		
    		TemplateListItemData data = arPlItems.get(position);
    		if(data != null) {
	    		String title = data.strTemplateName;
	    		title = YouFrameUtils.convertXmlString(title);
	            liv.setTitle(title);
	            // The two viewer-file IDs show a step count of 1 whatever nTemplateSteps holds;
	            // template slides show their own step count.
	            if(data.strTemplateID.equals("20000101000001") == true)
	            	liv.setStepInfo(1);
	            else if(data.strTemplateID.equals("20000101000002") == true)
	            	liv.setStepInfo(1);
	            else
	            	liv.setStepInfo(data.nTemplateSteps);
	            liv.setSlidePlayTime(data.nTemplateDuration);
    		}
            
    		// On the list page the row being dragged stays hidden while isInvisible is true; the
    		// drop listener clears the flag.
    		if(mPageType == YouFrameDefine.PG_PL_MGMT_SL_LIST) {
    	    	if(isInvisible == true) {
        	  		if(mInvisibleIndex == position) {
        	  			liv.setVisibility(View.INVISIBLE);
        	  		} else {
        	  			liv.setVisibility(View.VISIBLE);
        	  		}
    	    	}
    		}
    		else if(mPageType == YouFrameDefine.PG_PL_MGMT_SL_DEL) {
            	liv.setChecked(getCheckedAt(position) == 1 ? true : false, 0);
    		}
    		
    		// Slides in the YouTube folder are cropped to fill the thumbnail; all others are
    		// fitted inside it.
    		if(data != null && data.file_folder != null && data.file_folder.equals("/YouFrame/YouTube/") == true)
    			liv.setThumbnailScaleType(ImageView.ScaleType.CENTER_CROP);
    		else
    			liv.setThumbnailScaleType(ImageView.ScaleType.CENTER_INSIDE);

            liv.setId(position);
            
    		return liv;
    	}
   	}
	
	/**
	 * Each callback only records values or posts a message to a handler created on the main
	 * thread, so the UI work runs there whichever thread calls back.
	 */
	private class SocketCallback implements SocketClientThread.CallBack	{
		@Override
		public void onPopupNotify(int nType) {
			// Popup types 0, 1 and 6 map to socket messages 11 (existing client), 12 (viewer
			// update) and 17 (device password); any other type is ignored.
			if(nType == 0) {
				mSocketHandler.sendEmptyMessage(11);
			} else if(nType == 1) {
				mSocketHandler.sendEmptyMessage(12);
			} else if(nType == 6) {
				mSocketHandler.sendEmptyMessage(17);
			}
		}
		
		@Override
		public void onReady() {
		}
		
		@Override
		public void onUploadProgress(int nCount, int nTotCount) {
			if(mSocketThread != null && mSocketThread.isSupportMultipleSocket() == true) {
				// With multiple-socket support the upload count is sent as a row index tagged
				// 0xfff2 in the upper 16 bits, and m_ThumbRefreshHandler loads that row's
				// thumbnail from disk if it is still missing.
				m_ThumbRefreshHandler.sendEmptyMessage(0xfff20000 | nCount);
			}
		}
		
		@Override
		public void onDownloadProgress(int nCount, int nTotCount) {
			mnProgPos = nCount;
			mnProgMax = nTotCount;
			
			// Throttles list refreshes while thumbnails download: with mnProgMax 35 the step is
			// 35/10+1 = 4, so message 2 goes out at positions 0 to 9, then 12, 16, 20, 24, 28, 32,
			// and at 35.
			if(mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_THUMB) {
				// Refresh for the first items, small totals, the last item and about every tenth of the total
				if(mnProgPos < 10 ||
					mnProgMax <= 10 ||
					mnProgPos == mnProgMax ||
					(mnProgMax > 10 && (mnProgPos % ((mnProgMax / 10) + 1)) == 0)) {
						mSocketHandler.sendEmptyMessage(2);
				}
			} else {
				// Outside the thumbnail modes, progress matters only for the two modes that fetch
				// thumbnails before opening a page; they complete when the last file arrives.
				if(mnSocketWaitMode != YouFrameDefine.SOCK_WAIT_THUMB_FOR_SELECT_PAGE &&
					mnSocketWaitMode != YouFrameDefine.SOCK_WAIT_THUMB_FOR_DSIPLAY_TIME)
					return;

				if(mnProgPos == mnProgMax)	// Completed
					mSocketHandler.sendEmptyMessage(9);
			}
		}
		
		@Override
		public void onTransmissionComplete() {
			DebugLog.log("onTransmissionComplete ");
		}
		
		@Override
		public void onAllTransmissionComplete() {
			DebugLog.log("onAllTransmissionComplete ");
		}

		@Override
		public boolean onReturnValue(int nCommnd, Object objReturn) {
			// Returns false for any command not listed here; the handled ones become socket
			// messages.
			boolean bHandled = true;
			DebugLog.log("onReturnValue ["+nCommnd+"]");
			// Only an ack of 1 completes the play job and dismisses the busy dialog.
			if ((nCommnd == CommandType.COMMAND_RESPONSE_PLAY_TEMPLATE_PLAYLIST)) {
				int nAck = (Integer)objReturn;
				if(PLAYLIST_DEBUG == true)
					DebugLog.elog("onReturnValue() COMMAND_RESPONSE_PLAY_TEMPLATE_PLAYLIST "+nAck);
				if(nAck == 1) {
					mSocketHandler.sendEmptyMessage(9);
				}
			}
			else if (nCommnd == CommandType.COMMAND_SERVER_SCREEN_SWITCHING_END) {
				if(PLAYLIST_DEBUG == true)
					DebugLog.elog("onReturnValue() COMMAND_SERVER_SCREEN_SWITCHING_END !!!!");
				// This is the signal that starts a job which was set up while the socket was not
				// yet ready.
				mSocketHandler.sendEmptyMessage(1);
			}
			else if (nCommnd == CommandType.COMMAND_SEND_CLIENT_TEMPLATE_PLAYLIST_ITEM_XML_ACK) {
				if(PLAYLIST_DEBUG == true)
					DebugLog.elog("onReturnValue() Request COMMAND_SEND_CLIENT_TEMPLATE_PLAYLIST_ITEM_XML_ACK....");
				mSocketHandler.sendEmptyMessage(9);
			} else if (nCommnd == CommandType.COMMAND_RESPONSE_TEMPLATE_DOWNLOAD_LIST_XML) {
    			// With multiple-socket support, thumbnails whose template changed are deleted and
    			// the add or display-time page opens at once, each row fetching its own thumbnail
    			// later; otherwise missing or outdated thumbnails are requested before the page
    			// opens.
    			if(mSocketThread != null && mSocketThread.isSupportMultipleSocket() == true) {
    				deleteOldViewerSlideThumbnail();
    				mSocketHandler.sendEmptyMessage(9);
    			}
    			else
    				requestThumbnailForSelectPage();
			} else {
                bHandled = false;
			}
			
			return bHandled;
		}
		
		/**
		 * Drops the shared thread and stores an empty server address, so the next
		 * startSocketThread builds a fresh connection; message 10 then shows the connection
		 * dialog.
		 */
		@Override
		public void onErrorOccur(int nErrorCode) {
			DebugLog.log("onErrorOccur ["+nErrorCode+"]");
			releaseSocketThread();
			msIPAddress = "";
			mnPort = 0;
			saveServerInfo();
			mSocketHandler.sendEmptyMessage(10);
		}
	}

	/**
	 * Dispatches socket events on the main thread: 1 starts the pending job, 2 handles progress, 9
	 * completes the job, 10 reports a lost connection, and 11, 12, 17 open device popups.
	 */
	private Handler mSocketHandler = new Handler() {
		public void handleMessage(Message msg) {
        	// Message 10 is the only code allowed through while paused, so a lost connection is
        	// still reported.
        	if(mStopThread == true && msg.what != 10)
        		return;

			if(msg.what == 1) {
				doPendingSocketJob();
			} else if(msg.what == 2) {
				doProgressSocketJob();
			} else if(msg.what == 9) {
				m_BusyUiHandler.sendEmptyMessage(2);
				doCompleteSocketJob();
			} else if(msg.what == 10) {
				m_BusyUiHandler.sendEmptyMessage(2);
				popNetworkConnectDlg();
			} else if(msg.what == 11) {
				m_BusyUiHandler.sendEmptyMessage(3);
				popExistingClientDlg();
			} else if(msg.what == 12) {
				m_BusyUiHandler.sendEmptyMessage(2);
				popViewerUpdate();
			} else if(msg.what == 17) {
				m_BusyUiHandler.sendEmptyMessage(2);
				popDevicePassword();
			}
		}
	};

	/**
	 * The message code packs a tag in its upper 16 bits and a row index in its lower 16: tag 0
	 * shows the adapter bitmap in that row, 0xfff1 asks the device for the row's thumbnail once,
	 * 0xfff2 loads a thumbnail that has arrived on disk. For example 0xfff10007 requests row 7.
	 */
	private Handler m_ThumbRefreshHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
    		if(mStopThread == true)
    			return;

			if(adapter == null)
				return;
			
			int idx = msg.what & 0x0000ffff;
			if((msg.what & 0xffff0000) == 0x00000000) {
	            if(mListView != null) {
        			try {
        				// Any exception while reaching the row is ignored and the row keeps what
        				// it shows.
        				ListItemView liv = (ListItemView)mListView.findViewById(idx);
        				if(liv != null && idx < adapter.getCount()) {
        					liv.setThumbnailBitmap(adapter.getBitmapAt(idx));
        					liv.invalidate();
        				}
        			} catch(Exception e) {}
	            }
			} else if((msg.what & 0xffff0000) == 0xfff10000) {
				if(mSocketThread != null) {
        			// Rows already requested are recorded so repeated passes do not send the same
        			// download twice; the list is dropped on pause, on parsing and on destroy.
        			if(marRequestIdx == null)
        				marRequestIdx = new ArrayList<Integer>();
        			for(int i = 0 ; i < marRequestIdx.size() ; i++) {
        				if(marRequestIdx.get(i) == idx)
        					return;
        			}
    				TemplateListItemData data = (TemplateListItemData)adapter.getItem(idx);
    				if(data != null) {
    					// Viewer image and video slides are requested by their thumbnail file name
    					// and template slides by template ID; the last argument differs between
    					// these three kinds.
    					if(data.strTemplateID.equals("20000101000001") == true)
    						mSocketThread.downloadViewerThumbnail(data.file_thumbnail, idx, 0, 20);
    					else if(data.strTemplateID.equals("20000101000002") == true)
    						mSocketThread.downloadViewerThumbnail(data.file_thumbnail, idx, 0, 21);
    					else
    						mSocketThread.downloadViewerThumbnail(data.strTemplateID, idx, 0, 19);
	        			if(marRequestIdx != null)
	        				marRequestIdx.add(idx);
    				}
				}
			} else if((msg.what & 0xffff0000) == 0xfff20000) {
	            if(mListView != null) {
	            	// Only rows still without a bitmap, and only while their row view exists, are
	            	// loaded from disk.
	            	if(adapter.getBitmapAt(idx) == null) {
	                    ListItemView liv = (ListItemView)mListView.findViewById(idx);
	                    if(liv != null) {
							TemplateListItemData data = (TemplateListItemData)adapter.getItem(idx);
							if(data != null) {
								String path = getThumbnailPath(data);
								if(YouFrameUtils.FileExists(path) == true) {
			            			loadBitmapSetBitmapAt(idx, path, true);
								}
							}
	                    }
	            	}
	            }
			}
		}
	};
	
	/**
	 * Works through the positions getValidBitmap queued in marFillThumb, starting at mnFillIndex,
	 * so a new thread continues where the last one stopped. Each position is filled from disk or
	 * the HDMI drawable, or requested from the device, and then bitmaps 40 rows away are freed to
	 * bound memory.
	 */
	class SubThumbThread extends Thread {
		public void run() {
			mnSubThumbThreadRunning = true;
			// Load the thumbnails requested by the list
			for(int i = mnFillIndex ; i < marFillThumb.size() &&
									  adapter != null &&
									  mListView != null ; i++) {
				int idx = marFillThumb.get(i);
				Bitmap bmp = adapter.getBitmapAt(idx);
				if(bmp == null) {
					TemplateListItemData data = (TemplateListItemData)adapter.getItem(idx);
					if(data != null) {
						if(data.strTemplateID.equals("20000101000002") && data.strTemplateName.equals("HDMI IN") == true) {
							loadHdmiThumbnail(idx, mbSubThumbLast);
						}
						else {
							String path = getThumbnailPath(data);
			   		    	if(YouFrameUtils.FileExists(path) == true) {
			        			loadBitmapSetBitmapAt(idx, path, mbSubThumbLast);
			   		    	}
			   		    	else {
		        				// Slides in the YouTube folder are never requested from the
		        				// device; they stay without a thumbnail when the file is missing.
		        				if(data.file_folder == null || data.file_folder.equals("/YouFrame/YouTube/") == false)
		        					m_ThumbRefreshHandler.sendEmptyMessage(0xfff10000 | idx);
			   		    	}
						}
					}
				}
				
				// Clear Previous Loaded Bitmap
				removeLoadedBitmap(idx);
				
				// Advanced per position so that getValidBitmap can append while the thread runs
				// and a later thread skips what is done.
				mnFillIndex++;
			}
			
			// Cleared only at the end, so getValidBitmap starts no second loader while this one
			// runs.
			mnSubThumbThreadRunning = false;
		}
	}

	private ThumbnailThread mThumbnailThread = null;
	/**
	 * Runs one full thumbnail pass; mnThumbThreadRunning stays true until it ends, which keeps
	 * getValidBitmap from starting a SubThumbThread alongside it.
	 */
	class ThumbnailThread extends Thread {
		public void run() {
			MakeThumbnail();
			mnThumbThreadRunning = false;
		}
	};

	/**
	 * Runs startParsing off the main thread; startParsing sends its UI updates through
	 * m_ParsingHandler and m_BusyUiHandler.
	 */
	class ParsingThread extends Thread {
		public void run() {
			startParsing();
		}
	};
	
	/**
	 * Builds the result intent: the server address and network-error flag always, the removed IDs
	 * with the trimmed list only from the delete page, and newly saved playlists only from the
	 * list page. It also drops the saved check flags.
	 */
	public void returnData() {
		Intent intent = new Intent();
		intent.putExtra("ServerIp", msIPAddress);
		intent.putExtra("ServerPort", mnPort);		intent.putExtra("NetErrorClose", mbNetErrorClose);
    	if(mPageType == YouFrameDefine.PG_PL_MGMT_SL_DEL && marRemovedSlId != null && marRemovedSlId.size() > 0) {
			Bundle bdl = new Bundle();
			bdl.putStringArrayList("RemovedSlide", marRemovedSlId);
			// The trimmed list travels with the removed IDs so the list page can adopt it directly
			// in onActivityResult.
			bdl.putParcelableArrayList("PlaylistItem", marPlItems);
			intent.putExtras(bdl);
    	} else if(mPageType == YouFrameDefine.PG_PL_MGMT_SL_LIST && marNewlySavedPl != null && marNewlySavedPl.size() > 0) {
			Bundle bdl = new Bundle();
			bdl.putParcelableArrayList("NewlySavedPlList", marNewlySavedPl);
			intent.putExtras(bdl);
    	}
		setResult(RESULT_OK, intent);
		
		if(marChecked != null) {
			marChecked.clear();
			marChecked = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			switch(requestCode) {
			case 1041:
			case YouFrameDefine.PG_PL_MGMT_SL_DEL:
			case 1794:
				msIPAddress = data.getStringExtra("ServerIp");
				mnPort = data.getIntExtra("ServerPort", mnPort);
				mbNetErrorClose = data.getBooleanExtra("NetErrorClose", false);
				
				// A child page closed by a network error closes this page as well, passing
				// mbNetErrorClose on through returnData.
				if(mbNetErrorClose == true) {
					doFinish();
					break;
				}
				
				if(requestCode == 1041) {
					// Added files are turned into slides and appended at the end of the list.
					marAddedViewerFile = data.getExtras().getParcelableArrayList("AddedSlideImageVideo");	// Viewer File List Image, Video
					if(marAddedViewerFile != null && marAddedViewerFile.size() > 0) {
						mNeedSave = true;
						applyAddSlideImageVideo();
					}
				} else if(requestCode == YouFrameDefine.PG_PL_MGMT_SL_DEL) {
					Bundle bdl = data.getExtras();
					marRemovedSlId = bdl.getStringArrayList("RemovedSlide");
					if(marRemovedSlId != null && marRemovedSlId.size() > 0) {
						mNeedSave = true;
				    	// Adopts the child's trimmed list, then removeSelectedItems rebuilds the
				    	// adapter from it, reusing the thumbnails of the slides that remain.
				    	marPlItems = bdl.getParcelableArrayList("PlaylistItem");
						removeSelectedItems();
					}
				}
				break;
			case 1043:
				msIPAddress = data.getStringExtra("ServerIp");
				mnPort = data.getIntExtra("ServerPort", mnPort);
				mbNetErrorClose = data.getBooleanExtra("NetErrorClose", false);
				
				if(mbNetErrorClose == true) {
					doFinish();
					break;
				}
				
				// mnCurSel is the row clicked before the display-time page opened.
				if(mnCurSel >= 0 && mnCurSel < marPlItems.size()) {
		   			TemplateListItemData templateListItemData  = (TemplateListItemData)data.getExtras().getParcelable("TemplateListItemData");
		   			if(templateListItemData != null) {
		   				mNeedSave = true;
	   					marPlItems.set(mnCurSel, templateListItemData);
	   					adapter.setItemAt(mnCurSel, templateListItemData);
			   			// Only the edited row is updated directly; the whole list is redrawn only
			   			// when a broadcast copied a change to every slide.
			   			int value = templateListItemData.nTemplateDuration;
			   			ListItemView liv = (ListItemView)mListView.findViewById(mnCurSel);
			   			if(liv != null)
			   				liv.setSlidePlayTime(value);
				   		if(mbApplyAllChanged == true) {
				   			mbApplyAllChanged = false;
			   				adapter.notifyDataSetChanged();
				   		}
		   			}
				}
				break;
			}
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the page type, type data, items, check flags and NeedSave from extras; onPause
		// writes the last three back into this intent so a recreated page restores them. The
		// extras bundle is required.
		super.onCreate(savedInstanceState);

		// Registers this activity as the active one before anything else runs.
		SlideTagManager.getInstance().mActiveActivity = this;
		
		Intent intent = getIntent();
		mPageType = intent.getIntExtra("PageType", 0);
		Bundle bdl = intent.getExtras();
		mTypeDataList = bdl.getParcelableArrayList("TypeDataList");
		marPlItems = bdl.getParcelableArrayList("PlaylistItem");
		marChecked = bdl.getIntegerArrayList("Checked");
		mNeedSave = bdl.getBoolean("NeedSave");

		SharedPreferences pref = this.getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
		msIPAddress = pref.getString("ServerIp", "");
		mnPort = pref.getInt("ServerPort", 0);
		mnYouFrameType = pref.getInt("LastDeviceType", 0);
		// The socket thread is started or reattached early so it has time to become ready before a
		// job needs it; the readiness result is not needed yet.
		startSocketThread();
		
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), pref.getInt("LanguageCode", 0));
		
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true); 
         if (bAutoLockDisable == true) {
                 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
         }
        
		msdCardPath = SlideTagManager.getInstance().getStoragePath();		

		Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        mfDensity = metrics.density;
        mnWidth = metrics.widthPixels;
		
        // mbLandscape selects the 1920 or 1080 design width used by getCurrentVlaue and the side
        // the bars and animations use.
        int rotation = YouFrameUtils.getRealRotation(display.getRotation(), this.getResources().getConfiguration());
		
        switch (rotation)
        {
	        case Surface.ROTATION_0:
	        case Surface.ROTATION_180:
	        	mbLandscape = false;
	        	break;
	        case Surface.ROTATION_90:
	        case Surface.ROTATION_270:
	        	mbLandscape = true;
	        	break;
        }

        // Thumbnails are 86 dp wide at 16:9; at densityDpi 480 the width is (int)(86*3+0.5) = 258
        // and the height (int)(258*9/16+0.5) = 145.
        mnThumbWidth = (int)(86.f * (metrics.densityDpi/160.f) + .5f);
        mnThumbHeight = (int)(mnThumbWidth * 9.f / 16.f + .5f);
		
	    // The delete page builds all rows at once from the given items and restores the check
	    // flags saved by onPause.
	    if(mPageType == YouFrameDefine.PG_PL_MGMT_SL_DEL) {
	    	setContentView(R.layout.playlist_mgmt_slide_del); 
	    	ViewUI();
	    	adapter = new PlSlideAdapter(this, R.layout.playlist_mgmt_slide_del_li);
	    	mtvpTitle = (TextView)findViewById(R.id.lo_title);
	    	if(mtvpTitle != null) 
	    		mtvpTitle.setText(R.string.remove_slides);
	    	
	    	mbAdapterAdding = true;
	    	for(int i = 0 ; i < marPlItems.size() ; i++) {
	    		adapter.addItem(marPlItems.get(i));
	    	}
	    	mbAdapterAdding = false;
	    	
	    	// With no items there is no thumbnail thread to start and no flags to restore.
	    	if(marPlItems.size() > 0) {
    			m_ParsingHandler.sendEmptyMessage(START_THUMBNAIL_THREAD);
		        if(marChecked != null) {
		    	    for(int i = 0 ; i < adapter.getCount() ; i++) {
		    	    	if(i < marChecked.size()) {
		    	    		adapter.setCheckedAt(i, marChecked.get(i));
		    	    	}
		    	    }
		        }
	    	}
	    } else {
	    	setContentView(R.layout.playlist_mgmt_slide);
	    	adapter = new PlSlideAdapter(this, R.layout.playlist_mgmt_slide_li);
	    	mPlaylistId = intent.getStringExtra("PlaylistId");
			mPlaylistName = intent.getStringExtra("PlaylistTitle");
			mbNewPlaylist = intent.getIntExtra("NewPlaylist", 0) == 1;
	    	mtvpTitle = (TextView)findViewById(R.id.textViewPlus_title1);
	    	if(mtvpTitle != null) {
	    		mtvpTitle.setText(mPlaylistName);
	    		mtvpTitle.setSelected(true);
	    	}
	    	
			// When no "NextPlaylistIndex" is stored, the colour index starts at a random value
			// from 1 to 19, since nextInt(19) returns 0 to 18.
			Random rd = new Random(); 
			int dft = rd.nextInt(19) + 1;
			mnNextPlIdx = pref.getInt("NextPlaylistIndex", dft);	
	    	
			// Without items in the extras the page shows the busy dialog and, after the
			// STRT_PARSING_THREAD chain, either parses the playlist or opens the add flow.
			if(marPlItems == null) {
				marPlItems = new ArrayList<TemplateListItemData>();
				m_BusyUiHandler.sendEmptyMessage(1);
				m_ParsingHandler.sendEmptyMessage(STRT_PARSING_THREAD);
			} else {
		    	if(marPlItems != null) {
		    		mbAdapterAdding = true;
                    if(marPlItems != null) {
			    		for(int i = 0 ; i < marPlItems.size() ; i++)
			    			adapter.addItem(marPlItems.get(i));
                    }
			    	mbAdapterAdding = false;
				}
	    	}
	    }

	    // The delete page keeps the layout's ListView; the list page replaces the centre frame
	    // with a TouchInterceptor whose drag area is 140 dp wide.
	    ListView listView = (ListView)findViewById(R.id.plmgmt_list);
    	if(mPageType == YouFrameDefine.PG_PL_MGMT_SL_LIST) {
	    	ViewUI();
			FrameLayout framelo = (FrameLayout)findViewById(R.id.lo_center_screen);
			framelo.removeAllViews();
			int nDragWidth = (int)(140.0f * (metrics.densityDpi/160.f) + .5f);
			listView = (ListView)new TouchInterceptor(this, nDragWidth);
			listView.setDividerHeight(0);
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			framelo.addView(listView, param);
			// In landscape the drag area is offset by the side-bar width of 112 design units.
			if(mbLandscape == true)
				((TouchInterceptor)listView).setInitPosX(getCurrentVlaue(112, mnWidth));
			((TouchInterceptor)listView).setDragListener(new TouchInterceptor.DragListener() {
				@Override
				public void drag(int from, int to)
				{
					if(mListView != null) {
						ListItemView fromView = (ListItemView)mListView.findViewById(from);
						ListItemView toView = (ListItemView)mListView.findViewById(to);
						if(fromView != null && toView != null) {
		
							String titleFrom = fromView.getTitle();
							String stepInfoFrom = fromView.getStepInfo();
							String dateInfoFrom = fromView.getDateInfo();
							
							String titleTo = toView.getTitle();
							String stepInfoTo = toView.getStepInfo();
							String dateInfoTo = toView.getDateInfo();
							
							// Row ids are swapped with the content so that findViewById(position)
							// keeps finding the right row before notifyDataSetChanged rebinds
							// them.
							fromView.setThumbnailBitmap(adapter.getBitmapAt(to));
							fromView.setTitle(titleTo);
							fromView.setStepInfoS(stepInfoTo);
							fromView.setDateInfoS(dateInfoTo);
							fromView.setId(to);
							
							toView.setThumbnailBitmap(adapter.getBitmapAt(from));
							toView.setTitle(titleFrom);
							toView.setStepInfoS(stepInfoFrom);
							toView.setDateInfoS(dateInfoFrom);
							toView.setId(from);
						}
					}
					
					mInvisibleIndex = to;							
					isInvisible = true;
					// Bitmaps, adapter items and marPlItems must move alike to stay aligned. With
					// A B C D, moving 2 to 3 removes C leaving A B D, then appends it because 3 is
					// not below the size, giving A B D C.
					Bitmap bm = adapter.removeBitmapAt(from);
					adapter.insertBitmapAt(to, bm);
					
					TemplateListItemData data = adapter.removeItemAt(from);
					adapter.insertItemAt(to, data);
					data = marPlItems.remove(from);
					marPlItems.add(to, data);
					adapter.notifyDataSetChanged();
					
					mNeedSave = true;
				}
			});
			((TouchInterceptor)listView).setDropListener(new TouchInterceptor.DropListener() {
				@Override
				public void drop(int from, int to)
				{
					isInvisible = false;
				}		
			});
			((TouchInterceptor)listView).setDragEnable(true);
			isInvisible = false;
    	}
    	
    	// Receives changes that the display-time page applies to every slide: "apply_display_time"
    	// copies the duration and video options, "apply_display_video" copies the HDMI flag and
    	// the video list.
    	mBroadcast = new BroadcastReceiver() {  
            @Override  
            public void onReceive(Context context, Intent intent) {  
                if(intent.getAction().equals("apply_display_time")) {
		   			TemplateListItemData newData  = (TemplateListItemData)intent.getExtras().getParcelable("TemplateListItemDataChanged");
		   			if(newData != null) {
		            	boolean bVideoTmpltNew = isSlideVideoSectionTmplt(newData.nTemplateType);
		            	boolean bVideoFileNew = newData.strTemplateID.equals("20000101000002");
			    		for(int i = 0 ; i < marPlItems.size() ; i++) {
			    			TemplateListItemData data = marPlItems.get(i);
			    			if(data != null) {
			    				data.nTemplateDuration = newData.nTemplateDuration;
			    				
				            	boolean bVideoTmpltOld = isSlideVideoSectionTmplt(data.nTemplateType);
				            	boolean bVideoFileOld = data.strTemplateID.equals("20000101000002");
				            	// Fit-to-video and total-video flags are kept only when both the
				            	// new and the old slide are video-section templates other than the
				            	// video-file ID; in every other case they are cleared.
				            	if(bVideoTmpltNew == false || bVideoFileNew == true || bVideoTmpltOld == false || bVideoFileOld == true) {
									data.fit_to_video_time = 0;
									data.use_total_video_time = 0;
				            	} else {
				                	boolean bSameVideoList = true;
				            		// Lists count as the same only when their sizes match and each
				            		// path equals its counterpart; a null path counts as
				            		// different.
				            		if(data.arVideoItem.size() == newData.arVideoItem.size()) {
						            	for(int j = 0 ; j < data.arVideoItem.size() ; j++) {
						            		String path = data.arVideoItem.get(j);
						            		if(path == null || path.equals(newData.arVideoItem.get(j)) == false) {
							                	bSameVideoList = false;
							                	break;
						            		}
						            	}
				            		} else {
					                	bSameVideoList = false;
				            		}
				            		
				            		// Different video lists clear both flags, because their timing
				            		// would no longer match the slide's own videos.
				            		data.fit_to_video_time = bSameVideoList ? newData.fit_to_video_time : 0;
				            		data.use_total_video_time = bSameVideoList ? newData.use_total_video_time : 0;
				            		data.play_from_first = newData.play_from_first;
				            	}
			    			}
			    		}
	
	    	    		mbApplyAllChanged = true;
		   			}
                } else if(intent.getAction().equals("apply_display_video")) {
	                int nTotalVideoTime = intent.getIntExtra("TotalVideoTime", 0);
		   			TemplateListItemData newData  = (TemplateListItemData)intent.getExtras().getParcelable("TemplateListItemDataChanged");
		   			if(newData != null) {
			    		for(int i = 0 ; i < marPlItems.size() ; i++) {
			    			TemplateListItemData data = marPlItems.get(i);
			    			// Only video-section template slides take the new video list; the
			    			// video-file ID is excluded.
			    			if(data != null && isSlideVideoSectionTmplt(data.nTemplateType) == true && data.strTemplateID.equals("20000101000002") == false) {
			    				data.use_hdmi_in = newData.use_hdmi_in;
			    				data.arVideoItem.clear();
			    				for(int j = 0 ; j < newData.arVideoItem.size() ; j++)
			    					data.arVideoItem.add(newData.arVideoItem.get(j));

								// When the videos set the slide time, the duration becomes the
								// total video time sent with the broadcast.
								if(data.use_hdmi_in == 0 && data.use_total_video_time == 1)
									data.nTemplateDuration = nTotalVideoTime;
				    		}
			    		}
	    	    		mbApplyAllChanged = true;
		   			}
                }
            }  
        };  
        
		topBtnTouchEvent();
        // The receiver is registered for both actions and unregistered in onDestroy.
        registerReceiver(mBroadcast, new IntentFilter("apply_display_time"));  
        registerReceiver(mBroadcast, new IntentFilter("apply_display_video"));  

        // mListView must be set before rows are built, since the handlers and loaders use it to
        // find rows by id.
        mListView = listView;
        listView.setAdapter(adapter);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	        {
	        	// A click on a video-section template slide (other than an HDMI IN video file)
	        	// first fetches the template download list so the display-time page has its
	        	// thumbnails; any other slide opens the display-time page directly.
	        	if(mPageType == YouFrameDefine.PG_PL_MGMT_SL_LIST) {
	        		mnCurSel = position;
		        	TemplateListItemData templateListItemData = null;
		            if(mnCurSel < marPlItems.size())
		            	templateListItemData = marPlItems.get(mnCurSel);

		            if(templateListItemData != null) {
			            if(isSlideVideoSectionTmplt(templateListItemData.nTemplateType) == true && 
		       		    	(templateListItemData.strTemplateID.equals("20000101000002") == false ||
		       		    	 templateListItemData.strTemplateName.equals("HDMI IN") == false)) {
			            	m_BusyUiHandler.sendEmptyMessage(1);
							mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_PL_DSIPLAY_TIME;
		            		if(startSocketThread() == true) {
		            			mSocketHandler.sendEmptyMessage(1);
		            		}
			            } else {
							OnSubMenu(2);
			            }
		            }
	        	} else if(mPageType == YouFrameDefine.PG_PL_MGMT_SL_DEL) {
	    			// On the delete page a click toggles the row and stores the new state as 1 or
	    			// 0 in the adapter.
	    			ListItemView liv = (ListItemView)mListView.findViewById(position);
	    			if(liv != null) {
	    				liv.ToggleCheck();
	    				adapter.setCheckedAt(position, liv.getChecked() ? 1 : 0);
	    			}
	        	}
	        }
	    });
	}
	
	/**
	 * Checks every row unless all are already checked, in which case it clears them: with 3 of 5
	 * checked all 5 become checked. On an empty list the count 0 equals the size, so nothing
	 * changes.
	 */
	private void selectDeselectAllItems() {
	    int nCount = 0;
	    for(int i = 0 ; i < adapter.getCount() ; i++) {
	    	if(adapter.getCheckedAt(i) == 1)
	    		nCount++;
	    }

	    boolean bEnable = nCount != adapter.getCount() ? true : false;
	    for(int i = 0 ; i < adapter.getCount() ; i++) {
    		adapter.setCheckedAt(i, bEnable ? 1 : 0);
    		ListItemView liv = (ListItemView)mListView.findViewById(i);
			if(liv != null) {
	    		liv.setChecked(bEnable, 0);
			}
    	}
	}

	private boolean isSlideVideoSectionTmplt(int type) {
		return ViewerTmpltHelper.getInstance().isSlideVideoSectionTmplt(type);
	}
	
    /**
     * Check flags carried across pause in the intent extras and restored in onCreate.
     */
    private ArrayList<Integer> marChecked = null; 
    /**
     * Row chosen by the last list click; onActivityResult for request 1043 writes the edited slide
     * back to this index.
     */
    private int mnCurSel;                                   
	/**
	 * Only a saved, unchanged playlist is sent to the device; unsaved changes open the save dialog
	 * with SAVE_SW_PLAY, after which onBackPressedSuper calls this method again. A new playlist
	 * with no changes does nothing.
	 */
	private void playPlaylist() {
		if(mbNewPlaylist == false && mNeedSave == false) {
			if(mbPlaylistPlayRequesting == false) {
				mbPlaylistPlayRequesting = true;
				mbNeedPlayToast = true;
				showAddToast();
	
				// Cleared so that the orientation checks in doPendingSocketJob run again for this
				// request.
				mbOrientationPopuUped = false;
				m_BusyUiHandler.sendEmptyMessage(1);
				mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_PL_PLAY;
	    		if(startSocketThread() == true) {
	    			mSocketHandler.sendEmptyMessage(1);
	    		}
			}
		} else if(mNeedSave == true) {
			popUpPlSaveDlg(SAVE_SW_PLAY);
		}
	}
	
	/**
	 * A new or renamed playlist gets a fresh 14-digit time-based ID and the next colour, so saving
	 * under a new name creates another playlist instead of overwriting. With mnNextPlIdx 23 the
	 * colour index is 23 % 20 = 3 and 24 is stored.
	 */
	private void savePlaylist() {
		if(mbNewPlaylist == true || mPlSaveAs.equals(mPlaylistName) == false) {
			mbNewPlaylist = false;
			
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
			mPlaylistId = formatter.format(new Date(System.currentTimeMillis()));   
			mPlaylistName = mPlSaveAs;
			mPlaylistColor = YouFrameDefine.playlistColorsText[(mnNextPlIdx++) % 20];
            SharedPreferences pref = this.getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
            editor.putInt("NextPlaylistIndex", mnNextPlIdx);
            editor.commit();
		}
		
		// Sending happens in doPendingSocketJob, and the completed save continues in
		// doCompleteSocketJob.
		mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_PL_SAVE;
		if(startSocketThread() == true) {
			mSocketHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Builds a new adapter instead of removing rows in place. On the delete page checked rows
	 * leave and their IDs are added to marRemovedSlId, which grows across presses; on the list
	 * page marPlItems has already been trimmed, and each remaining slide takes the thumbnail of
	 * its matching old row.
	 */
	private void removeSelectedItems() {
		PlSlideAdapter adapterTemp;
		if(mPageType == YouFrameDefine.PG_PL_MGMT_SL_DEL) {
			if(marRemovedSlId == null)
				marRemovedSlId = new ArrayList<String>();
			adapterTemp = new PlSlideAdapter(this, R.layout.playlist_mgmt_slide_del_li);
			ArrayList<TemplateListItemData> arPlItemsTmp = new ArrayList<TemplateListItemData>();
			for(int i = 0 ; i < adapter.getCount() ; i++) {
				TemplateListItemData data = (TemplateListItemData)adapter.getItem(i);
				if(data != null) {
					if(adapter.getCheckedAt(i) == 0) {
						adapterTemp.addItem(data);
						// The unchecked row keeps its bitmap, so no thumbnail has to be reloaded.
						adapterTemp.setBitmapAt(adapterTemp.getCount() - 1, adapter.getBitmapAt(i));
						arPlItemsTmp.add(marPlItems.get(i));
					} else if(adapter.getCheckedAt(i) == 1) {
						marRemovedSlId.add(data.strTemplateID);
					}
				}
			}
			marPlItems = arPlItemsTmp;
		} else {
			if(marRemovedSlId == null || marRemovedSlId.size() == 0)
				return;
			adapterTemp = new PlSlideAdapter(this, R.layout.playlist_mgmt_slide_li);
			int idx = 0;
			for(int i = 0 ; i < marPlItems.size() ; i++) {
				TemplateListItemData data = marPlItems.get(i);
				if(data != null && data.strTemplateID != null) {
					adapterTemp.addItem(data);
					// Take over the thumbnail of the matching slide of the old list
					Bitmap bmp = null;
					// The search resumes after the last match, so repeated slides map in order:
					// old rows A B A and new rows A A match old rows 0 and then 2.
					for(int j = idx ; j < adapter.getCount() ; j++) {
						TemplateListItemData dataOld = (TemplateListItemData)adapter.getItem(j);
						// Image and video file slides share one template ID per kind, so for those
						// types the folder and name must match too; template slides match by ID
						// alone.
						if(dataOld != null && data.strTemplateID.equals(dataOld.strTemplateID) &&
						   ((data.nTemplateType != 9801 && data.nTemplateType != 9828) ||
						    ((data.file_folder == null || data.file_folder.equals(dataOld.file_folder)) &&
						     (data.strTemplateName == null || data.strTemplateName.equals(dataOld.strTemplateName))))) {
							bmp = adapter.getBitmapAt(j);
							idx = j + 1;
							break;
						}
					}
					adapterTemp.setBitmapAt(adapterTemp.getCount() - 1, bmp);
				}
			}
		}

		// The old rows are recycled before the new adapter replaces them.
		for(int i = 0 ; i < adapter.getCount() ; i++) {
			ListItemView liv = (ListItemView)mListView.findViewById(i);
			if(liv != null)
				YouFrameUtils.recursiveRecycle(liv);
		}
		adapter = adapterTemp;
		((ListView)mListView).setAdapter(adapter);
	}

	/**
	 * Type 0 opens the delete page with the current items, 1 opens the add page, 2 opens the
	 * display-time page for mnCurSel. Every intent also carries the type data list, and each
	 * request code is one onActivityResult handles.
	 */
	private void OnSubMenu(int type) {
		Intent intent = null;
		int nRequestCode = 0;
		switch(type) {
			case 0:
				intent = new Intent(getBaseContext(), PlayListMgmtSlideActivity.class);
		    	Bundle bdl = new Bundle();
		    	bdl.putParcelableArrayList("PlaylistItem", marPlItems);
		    	intent.putExtras(bdl);
		    	intent.putExtra("PageType", YouFrameDefine.PG_PL_MGMT_SL_DEL);
		    	nRequestCode = YouFrameDefine.PG_PL_MGMT_SL_DEL;
				break;
			case 1:
	    		intent = new Intent(getBaseContext(), TemplateSlideActivity2.class);
	    		intent.putExtra("PageType", 1041);
	    		nRequestCode = 1041;
				break;
			case 2:
	            if(mnCurSel >= 0 && mnCurSel < marPlItems.size()) {
		    		TemplateListItemData templateListItemData = null;
					if(mnCurSel < marPlItems.size())
						templateListItemData  = (TemplateListItemData)marPlItems.get(mnCurSel); 
					intent = new Intent(getBaseContext(), DisplayTimeActivity.class);
					intent.putExtra("TemplateListItemData", templateListItemData);
					nRequestCode = 1043;
	            }
				break;
		}
		if(intent != null) {
			Bundle bdl = new Bundle(); 
            bdl.putParcelableArrayList("TypeDataList", mTypeDataList);
            intent.putExtras(bdl);
	    	startActivityForResult(intent, nRequestCode);
			// Slides in from the right in landscape and from the bottom in portrait.
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
		}
	}
	
	/**
	 * Leaving from the on-screen back button prompts for a save only on the list page with unsaved
	 * changes.
	 */
	public void mOnClick(View v) {
		switch(v.getId()) {
				
			case R.id.btn_back:
				if(mPageType == YouFrameDefine.PG_PL_MGMT_SL_LIST && mNeedSave == true)
					popUpPlSaveDlg(SAVE_SW_BACK);
				else
					doFinish();
				break;
		}
	}
	
	/**
	 * The hardware back key follows the same rule, remembering SAVE_HW_BACK so the key press can
	 * be finished after the dialog.
	 */
	@Override
	public void onBackPressed() {
    	if(mPageType == YouFrameDefine.PG_PL_MGMT_SL_LIST && mNeedSave == true) {
    		popUpPlSaveDlg(SAVE_HW_BACK);
    	} else {
    		returnData();
    		super.onBackPressed();
			overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
    	}
	}

	/**
	 * Resumes what opened the save dialog: HW back leaves, SW back finishes, play retries
	 * playPlaylist. SAVE_SW_SAVE and 0 do nothing. A completed save also calls this.
	 */
	public void onBackPressedSuper() {
		if(mnSaveMode == SAVE_HW_BACK) {
    		returnData();
    		super.onBackPressed();
		}
		else if(mnSaveMode == SAVE_SW_BACK) {
			doFinish();
		}
		else if(mnSaveMode == SAVE_SW_PLAY) {
			playPlaylist();
		}
	} 
	
	/**
	 * Prefills the new-playlist name or the current name. A non-empty name clears mNeedSave and
	 * saves; an empty name drops the changes and resumes the interrupted action.
	 */
	public void popUpPlSaveDlg(int nMode) {
		mnSaveMode = nMode;		
		final LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if(tvTitle != null) {
			tvTitle.setText(R.string.pl_save);
		}

		final LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_edit, null);
		EditText edName = (EditText)loBody.findViewById(R.id.popup_edit);
		if(edName != null) {
			if(mbNewPlaylist == true || mPlaylistName.length() == 0) {
				edName.setText(R.string.new_playlist);
			} else {
				edName.setText(mPlaylistName);
			}
		}

		new AlertDialog.Builder(this)
		.setCustomTitle(loTitle)
		.setView(loBody)
		.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				EditText edPlName = (EditText)loBody.findViewById(R.id.popup_edit);
				if(edPlName != null) {
					mPlSaveAs = edPlName.getText().toString();
				}

				if(mPlSaveAs != null && mPlSaveAs.length() > 0) {
					// mNeedSave is cleared before the save runs, so a retried play passes its
					// check once the save completes.
					mNeedSave = false;

				    savePlaylist();
				    
			    	if(mtvpTitle != null)
			    		mtvpTitle.setText(mPlSaveAs);
				} else {
					mNeedSave = false;
					onBackPressedSuper();
				}
			}
		})

		.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if(mnSaveMode == SAVE_HW_BACK && mnSaveMode == SAVE_SW_BACK)
					mnSaveMode = 0;
				// Cancel discards the changes and resumes the interrupted action.
				mNeedSave = false;
            	onBackPressedSuper();
			}
		})
		.show();
	}

	
	/**
	 * Sizes the side bar, title bar and menu buttons from design values scaled by getCurrentVlaue.
	 * With a 2560 px landscape screen the button width is (int)(112*2560/1920+0.5) = 149 and the
	 * top bar 228 px; the title text size is that height times 0.235 divided by density.
	 */
	public void ViewUI(){
		int deviceW = mnWidth;
        int nBtnWidth = getCurrentVlaue(112, deviceW);
        int nBtnHeight = (int)(nBtnWidth * 1.0f);
        int nBtnMenuW = getCurrentVlaue(108, deviceW);
        int nBtnMenuMgnR = getCurrentVlaue(31, deviceW);
        int nBtnMenuMgnT = (int)(nBtnWidth * 0.285714286f);
        int nBtnMenuH = (int)(nBtnWidth * 0.964285714f);
        int nBtnMenuItemH = (int)(nBtnWidth * 0.973214286f);
        int applyVideoMgnR = getCurrentVlaue(30, deviceW);
        
        int nTextMgnL = 0;
        int nTextMgnT = 0;
        
        int nTopBar = 0;
        int nTopBarMgnT = 0;
        

        int nListMgnT = 0;
        
        if(mbLandscape) {
        	nBtnWidth = getCurrentVlaue(112, deviceW);
        	nTextMgnL = getCurrentVlaue(54, deviceW);
        	nTextMgnT = (int)(nBtnWidth * 0.5625f);
        	nTopBar = (int)(nBtnWidth * 0.446428571f);
        	nTopBarMgnT = (int)(nBtnWidth * 1.535714286f);
        	int nBtnMenuItemH2 = (int)(nBtnWidth * 0.955357143f);
        	nListMgnT = (int)(nBtnWidth * 0.178571429f);
        } else {
        	
        	nTextMgnT = (int)(nBtnWidth * 0.5625f);
        	nTextMgnL = getCurrentVlaue(54, deviceW);
        	nBtnWidth = getCurrentVlaue(112, deviceW);
        	nBtnHeight = (int)(nBtnWidth * 1.0f);
        	nTopBar = (int)(nBtnWidth * 0.446428571f);
        	nTopBarMgnT = (int)(nBtnWidth * 1.535714286f);
        	int nBtnMenuItemH3 = (int)(nBtnWidth * 0.955357143f);
        	nListMgnT = (int)(nBtnWidth * 0.178571429f);
        }
		
		FrameLayout fLayout = (FrameLayout)findViewById(R.id.silde_side_bar) ;
		FrameLayout.LayoutParams floPrmsSideBar = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
		if(mbLandscape) {
			floPrmsSideBar.width = nBtnWidth;
		} else {
			floPrmsSideBar.height = nBtnHeight;
		}
		fLayout.setLayoutParams(floPrmsSideBar);
		
		fLayout = (FrameLayout)findViewById(R.id.lo_top_bar_pd) ;
		fLayout.setPadding(0, 0, 0, 0);
		fLayout = (FrameLayout)findViewById(R.id.lo_top_bar_bg) ;
		FrameLayout.LayoutParams floPrms_TopBar = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
		floPrms_TopBar.height = nTopBarMgnT;
		fLayout.setLayoutParams(floPrms_TopBar);

		fLayout = (FrameLayout)findViewById(R.id.lo_title_bar_pd) ;
		fLayout.setPadding(nTextMgnL, nTextMgnT, 0, 0);
		fLayout = (FrameLayout)findViewById(R.id.lo_title_bar_bg) ;
		FrameLayout.LayoutParams floPrmsNumberBar = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
		floPrmsNumberBar.height = nTopBar;
		if(mbLandscape) {
			// The title gets what is left after the menu buttons and gaps: five buttons and six
			// gaps in landscape, four and five in portrait.
			floPrmsNumberBar.width = mnWidth - (nBtnMenuW*5 + applyVideoMgnR*6);
		} else {
			floPrmsNumberBar.width = mnWidth - (nBtnMenuW*4 + applyVideoMgnR*5);
		}
		fLayout.setLayoutParams(floPrmsNumberBar);
		
		fLayout = (FrameLayout)findViewById(R.id.lo_center); 
		fLayout.setPadding(0, nTopBarMgnT+nListMgnT, 0, 0);

		TextView tv = (TextView)findViewById(R.id.textViewPlus_title1);
   		tv.setTextSize((float)(nTopBarMgnT*0.235/mfDensity));
		
		if(mPageType == YouFrameDefine.PG_PL_MGMT_SL_DEL) {
			fLayout = (FrameLayout)findViewById(R.id.btn_select_all_pd) ; 
			fLayout.setPadding(0, 0, nBtnMenuW*1 + applyVideoMgnR *2, 0);
			fLayout = (FrameLayout)findViewById(R.id.btn_select_all_bg) ;
			FrameLayout.LayoutParams floNewBtnBg = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			floNewBtnBg.width = nBtnMenuItemH;
			floNewBtnBg.height = nBtnMenuItemH;
			fLayout.setLayoutParams(floNewBtnBg);
	
			fLayout = (FrameLayout)findViewById(R.id.btn_select_all_range_bg) ;
			FrameLayout.LayoutParams flofloNewBtnRangeBg = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			flofloNewBtnRangeBg.width = nBtnMenuItemH;
			flofloNewBtnRangeBg.height = nBtnMenuItemH*2;
			fLayout.setLayoutParams(flofloNewBtnRangeBg);
			Button newBtnRange = (Button)findViewById(R.id.btn_select_all_range);
			newBtnRange.setWidth(nBtnMenuItemH);
			newBtnRange.setHeight(nBtnMenuItemH*2);
			
			Button newBtn = (Button)findViewById(R.id.btn_select_all);
			newBtn.setWidth(nBtnMenuItemH);
			newBtn.setHeight(nBtnMenuItemH);

			fLayout = (FrameLayout)findViewById(R.id.btn_del_range_bg) ;
			FrameLayout.LayoutParams floSelectAllRange = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			floSelectAllRange.width = nBtnMenuW;
			floSelectAllRange.height = nBtnMenuH*2;
			fLayout.setLayoutParams(floSelectAllRange);
			
			Button selectAllbtnRange = (Button)findViewById(R.id.btn_del_range);
			selectAllbtnRange.setWidth(nBtnMenuW);
			selectAllbtnRange.setHeight(nBtnMenuW*2);
			
			fLayout = (FrameLayout)findViewById(R.id.btn_del_pd) ;
			fLayout.setPadding(0, nBtnMenuMgnT, nBtnMenuMgnR, 0);
			fLayout = (FrameLayout)findViewById(R.id.btn_del_bg) ;
			FrameLayout.LayoutParams floprmsMeunuBtn = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			floprmsMeunuBtn.height = nBtnMenuW;
			floprmsMeunuBtn.width = nBtnMenuH;
			fLayout.setLayoutParams(floprmsMeunuBtn);
			
		} else {
			fLayout = (FrameLayout)findViewById(R.id.btn_play_pd); 
			fLayout.setPadding(0, 0, nBtnMenuW*3 + applyVideoMgnR*4, 0);
			fLayout = (FrameLayout)findViewById(R.id.btn_play_bg) ;
			FrameLayout.LayoutParams floPlayBtn = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			floPlayBtn.width = nBtnMenuItemH;
			floPlayBtn.height = nBtnMenuItemH;
			fLayout.setLayoutParams(floPlayBtn);
	
			fLayout = (FrameLayout)findViewById(R.id.btn_play_range_bg) ;
			FrameLayout.LayoutParams floPlayBtnRange = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			floPlayBtnRange.width = nBtnMenuItemH;
			floPlayBtnRange.height = nBtnMenuItemH*2;
			fLayout.setLayoutParams(floPlayBtnRange);
			Button playBtnRange = (Button)findViewById(R.id.btn_play_range);
			playBtnRange.setWidth(nBtnMenuItemH);
			playBtnRange.setHeight(nBtnMenuItemH*2);
			
			Button playBtn = (Button)findViewById(R.id.btn_play);
			playBtn.setWidth(nBtnMenuItemH);
			playBtn.setHeight(nBtnMenuItemH);


			fLayout = (FrameLayout)findViewById(R.id.btn_save_pd) ;
			fLayout.setPadding(0 , 0, nBtnMenuW*2 + applyVideoMgnR *3 , 0);
			fLayout = (FrameLayout)findViewById(R.id.btn_save_bg) ;
			FrameLayout.LayoutParams floSaveBtn = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			floSaveBtn.width = nBtnMenuItemH;
			floSaveBtn.height = nBtnMenuItemH;
			fLayout.setLayoutParams(floSaveBtn);
	
			fLayout = (FrameLayout)findViewById(R.id.btn_save_range_bg) ;
			FrameLayout.LayoutParams floSaveBtnRange = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			floSaveBtnRange.width = nBtnMenuItemH;
			floSaveBtnRange.height = nBtnMenuItemH*2;
			fLayout.setLayoutParams(floSaveBtnRange);
			Button saveBtnRange = (Button)findViewById(R.id.btn_save_range);
			saveBtnRange.setWidth(nBtnMenuItemH);
			saveBtnRange.setHeight(nBtnMenuItemH*2);
			
			Button saveBtn = (Button)findViewById(R.id.btn_save);
			saveBtn.setWidth(nBtnMenuItemH);
			saveBtn.setHeight(nBtnMenuItemH);

			fLayout = (FrameLayout)findViewById(R.id.btn_add_pd) ;
			fLayout.setPadding(0 , 0, nBtnMenuW*1 + applyVideoMgnR *2 , 0);
			fLayout = (FrameLayout)findViewById(R.id.btn_add_bg) ;
			FrameLayout.LayoutParams floUpLoad = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			floUpLoad.width = nBtnMenuItemH;
			floUpLoad.height = nBtnMenuItemH;
			fLayout.setLayoutParams(floUpLoad);
	
			fLayout = (FrameLayout)findViewById(R.id.btn_add_range_bg) ;
			FrameLayout.LayoutParams floUpLoadRange = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			floUpLoadRange.width = nBtnMenuItemH;
			floUpLoadRange.height = nBtnMenuItemH*2;
			fLayout.setLayoutParams(floUpLoadRange);
			
			Button selectSendBtn = (Button)findViewById(R.id.btn_add_range);
			selectSendBtn.setWidth(nBtnMenuItemH);
			selectSendBtn.setHeight(nBtnMenuItemH*2);
			
			Button selectUpLoadBtn = (Button)findViewById(R.id.btn_add);
			selectUpLoadBtn.setWidth(nBtnMenuItemH);
			selectUpLoadBtn.setHeight(nBtnMenuItemH);
	
			fLayout = (FrameLayout)findViewById(R.id.btn_del_range_bg) ;
			FrameLayout.LayoutParams floSelectAllRange = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			floSelectAllRange.width = nBtnMenuW;
			floSelectAllRange.height = nBtnMenuH*2;
			fLayout.setLayoutParams(floSelectAllRange);
			
			Button selectAllbtnRange = (Button)findViewById(R.id.btn_del_range);
			selectAllbtnRange.setWidth(nBtnMenuW);
			selectAllbtnRange.setHeight(nBtnMenuW*2);
			
			fLayout = (FrameLayout)findViewById(R.id.btn_del_pd) ;
			fLayout.setPadding(0, nBtnMenuMgnT, nBtnMenuMgnR, 0);
			fLayout = (FrameLayout)findViewById(R.id.btn_del_bg) ;
			FrameLayout.LayoutParams floprmsMeunuBtn = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			floprmsMeunuBtn.height = nBtnMenuW;
			floprmsMeunuBtn.width = nBtnMenuH;
			fLayout.setLayoutParams(floprmsMeunuBtn);
		}
		
		// Hooks the back-button touch handler once the layout is sized.
		onTouchEvent();
	}
	
	/**
	 * Scales a design value by the screen width against 1920 in landscape or 1080 in portrait,
	 * rounding to nearest: 54 on a 1440 px portrait screen gives (int)(72.5) = 72.
	 */
	public int getCurrentVlaue(int value, int deviceW){
		return mbLandscape ? (int)((float)value * deviceW / 1920.0f + 0.5f) : (int)((float)value * deviceW / 1080.0f + 0.5f);
	}
	
	/**
	 * Each button acts on ACTION_DOWN and restores its normal image on ACTION_UP; returning false
	 * lets the button handle the touch as well, so the later ACTION_UP still reaches the listener.
	 */
	public void topBtnTouchEvent() {
		if(mPageType == YouFrameDefine.PG_PL_MGMT_SL_DEL) {
			Button fLayout = (Button)findViewById(R.id.btn_select_all_range); 
			final Button editBtn = (Button)findViewById(R.id.btn_select_all);
			editBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_all_n));    				
			fLayout.setOnTouchListener(new View.OnTouchListener() { 
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if( action == MotionEvent.ACTION_DOWN) {
						editBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_all_s));
						selectDeselectAllItems();
					} else if( action == MotionEvent.ACTION_UP) {
						editBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_all_n));
					}
					return false;
				}
			});		
			
			fLayout = (Button)findViewById(R.id.btn_del_range); 
			final Button newBtn = (Button)findViewById(R.id.btn_del);
			newBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_n));    				
			fLayout.setOnTouchListener(new View.OnTouchListener() { 
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if( action == MotionEvent.ACTION_DOWN) {
						newBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_s));
						removeSelectedItems();
					} else if( action == MotionEvent.ACTION_UP) {
						newBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_n));
					}
					return false;
				}
			});		
		} else {
			Button fLayout = (Button)findViewById(R.id.btn_play_range); 
			final Button playBtn = (Button)findViewById(R.id.btn_play);
			playBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_n));    				
			fLayout.setOnTouchListener(new View.OnTouchListener() { 
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if( action == MotionEvent.ACTION_DOWN) {
						playBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_s));
						playPlaylist();
					} else if( action == MotionEvent.ACTION_UP) {
						playBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_n));
					}
					return false;
				}
			});		
			
			fLayout = (Button)findViewById(R.id.btn_save_range); 
			final Button saveBtn = (Button)findViewById(R.id.btn_save);
			saveBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.save_n));    				
			fLayout.setOnTouchListener(new View.OnTouchListener() { 
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if( action == MotionEvent.ACTION_DOWN) {
						saveBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.save_s));
						popUpPlSaveDlg(SAVE_SW_SAVE);
					} else if( action == MotionEvent.ACTION_UP) {
						saveBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.save_n));
					}
					return false;
				}
			});		
			
			fLayout = (Button)findViewById(R.id.btn_add_range); 
			final Button addBtn = (Button)findViewById(R.id.btn_add);
			addBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_n));    				
			fLayout.setOnTouchListener(new View.OnTouchListener() { 
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if( action == MotionEvent.ACTION_DOWN) {
						addBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_s));
						m_BusyUiHandler.sendEmptyMessage(1);
						mnSocketWaitMode = 7;	// Viewer File List
			    		if(startSocketThread() == true) {
			    			mSocketHandler.sendEmptyMessage(1);
			    		}
					} else if( action == MotionEvent.ACTION_UP) {
						addBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_n));
					}
					return false;
				}
			});		
			
			fLayout = (Button)findViewById(R.id.btn_del_range); 
			final Button removeBtn = (Button)findViewById(R.id.btn_del);
			removeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.subtraction_n));    				
			fLayout.setOnTouchListener(new View.OnTouchListener() { 
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if( action == MotionEvent.ACTION_DOWN) {
						removeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.subtraction_s));
						OnSubMenu(0);
					} else if( action == MotionEvent.ACTION_UP) {
						removeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.subtraction_n));
					}
					return false;
				}
			});		
		}
	}
	
	/**
	 * The back button finishes the page on release only when the release point is at least two
	 * button sizes along the bar: with a 149 px button that means x from 298 in landscape, y from
	 * 298 in portrait.
	 */
	public void onTouchEvent(){
		Button backBtn = (Button)findViewById(R.id.btn_back) ;
		backBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int deviceW = mnWidth;
				int nBtnWidth = getCurrentVlaue(112, deviceW);
				int nBtnHeight = (int)(nBtnWidth * 1.0f);
				int action = event.getAction();
		
				switch(action)
				{
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						float   end_x = event.getX();
						float   end_y = event.getY();
						if(mbLandscape && end_x >= nBtnWidth*2) {
							doFinish();
						} else if (!mbLandscape && end_y >= nBtnHeight*2) {
							doFinish();
						}
						break;
					default:
						break;
				}
				return false;
			}
		});
	}
	
    /**
     * Sets the result before finishing so the caller always receives the server address and edits.
     */
    public void doFinish() {
    	returnData();
    	finish();
		overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
    }
	
	/**
	 * Positions queued by getValidBitmap for SubThumbThread; mnFillIndex is the next one to
	 * process.
	 */
	private ArrayList<Integer> marFillThumb = new ArrayList<Integer>();
	private int mnFillIndex = 0;
	/**
	 * Row hidden during a drag while isInvisible is true.
	 */
	private int mInvisibleIndex;                           
	private boolean isInvisible;
	private int mnWidth;
	private int mnThumbWidth;
	private int mnThumbHeight;
	private int mnNextPlIdx;
	private String msdCardPath;
 
	/**
	 * Every loader returns at once while paused, so no bitmap is decoded for a stopped page.
	 */
	private void loadBitmapSetBitmapAt(int idx, String path, boolean bLast) {
		if(mStopThread == true)
			return;
		
		Bitmap bm = YouFrameUtils.loadSafeBitmap(path, 2);
		setBitmapAtToAdapter(bm, idx, bLast);
	}
	
	private void loadHdmiThumbnail(int idx, boolean bLast) {
		if(mStopThread == true)
			return;

		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.hdmi);
		setBitmapAtToAdapter(bm, idx, bLast);
	}

	/**
	 * Scales to the thumbnail box keeping the aspect: a tall bitmap keeps the height and a wide
	 * one keeps the width. With a 258x145 box, 600x800 gives width round(145*600/800) = 109, and
	 * 1000x500 gives height round(258*500/1000) = 129.
	 */
	private void setBitmapAtToAdapter(Bitmap bm, int idx, boolean bLast) {
		if(mStopThread == true)
			return;

		if(bm != null) {
	        int width = mnThumbWidth;
	        int height = mnThumbHeight;
	        int widthBmp = bm.getWidth();
	        int heightBmp = bm.getHeight();
	        if(widthBmp < heightBmp && heightBmp > 0) {
	        	width = Math.round((height * widthBmp) / (float)heightBmp);
	        } else if(widthBmp >= heightBmp && widthBmp > 0) {
	        	// 480x270 and 960x540 thumbnails keep the default thumbnail size
	        	if((widthBmp == 480 && heightBmp == 270) == false &&
	        	   (widthBmp == 960 && heightBmp == 540) == false) {
	        		height = Math.round((width * heightBmp) / (float)widthBmp);
	        	}
	        }
	        
	    	Bitmap reSize = null;
	        try {
	    		reSize = Bitmap.createScaledBitmap(bm, width, height, true);
	    	} catch(OutOfMemoryError e) {
	    		if(reSize != null)
	    			reSize.recycle();
	    		reSize = null; 
	    		System.gc();
	    	}
	    	
	    	// createScaledBitmap can return the same object when the size already matches; the
	    	// original is recycled only when a new copy exists.
	    	if(bm != reSize)
	    		bm.recycle();
	    	
	    	if(reSize != null) {
	    		if(mStopThread == true)
	    			return;
	    		adapter.setBitmapAt(idx, reSize);
	    		// Counts bitmaps held; loaders stop decoding at 40 and removeLoadedBitmap
	    		// decreases it.
	    		mnValidThumbCount++;
	    		// A bare index with no tag makes m_ThumbRefreshHandler draw the bitmap into that
	    		// row on the main thread.
	    		m_ThumbRefreshHandler.sendEmptyMessage(idx);
	    	}
		}
	}
	
	/**
	 * Returns the loaded bitmap, or null after queuing the position and starting a SubThumbThread
	 * when no loader thread is running.
	 */
	private Bitmap getValidBitmap(int idx) {
		Bitmap bmp = null;
		if(mStopThread == true)
			return bmp;
		
		bmp = adapter.getBitmapAt(idx);
		if(bmp == null) {
			marFillThumb.add(idx);
			if(mnThumbThreadRunning == false && mnSubThumbThreadRunning == false) {
				mSubThumbThread = new SubThumbThread();
				mnSubThumbThreadRunning = true;
				mSubThumbThread.start();
			}
		}
		
		return bmp;
	}
	
	/**
	 * Frees the bitmaps exactly 40 rows above and below the row just filled: for row 50 these are
	 * rows 10 and 90.
	 */
	private void removeLoadedBitmap(int idx) {
		int index = idx - 40;
		if(index >= 0 && index < adapter.getCount()) {
			Bitmap bmp = adapter.getBitmapAt(index);
			if(bmp != null) {
				adapter.setBitmapAt(index, null);
				bmp.recycle();
				mnValidThumbCount--;
			}
		}

		index = idx + 40;
		if(index >= 0 && index < adapter.getCount()) {
			Bitmap bmp = adapter.getBitmapAt(index);
			if(bmp != null) {
				adapter.setBitmapAt(index, null);
				bmp.recycle();
				mnValidThumbCount--;
			}
		}
	}
	
	private int mnValidThumbCount = 0;
	private boolean mnThumbThreadRunning = false;
	private SubThumbThread mSubThumbThread = null;
	private boolean mnSubThumbThreadRunning = false;
	private boolean mbSubThumbLast = true;
	/**
	 * Item count before the last append; DISPLAY_TOAST_MSG starts loading from here.
	 */
	private int mnLastIndex = 0;

	/**
	 * Image-file and video-file slides keep their thumbnails in the Image and Video folders under
	 * their file name; template slides use Thumbnail.png in a folder named by template ID. Only
	 * null data returns null.
	 */
	private String getThumbnailPath(TemplateListItemData data) {
    	String path = msdCardPath;
    	if(data == null)
    		return null;
    	else if(data.strTemplateID.equals("20000101000001"))
    		path += "/YouFrameDevice/TemplateDownload/Image/" + data.file_thumbnail;
    	else if(data.strTemplateID.equals("20000101000002"))
    		path += "/YouFrameDevice/TemplateDownload/Video/" + data.file_thumbnail;
    	else
    		path += "/YouFrameDevice/TemplateDownload/" + data.strTemplateID + "/Thumbnail.png";
		return path;
	}
	
	public void MakeThumbnail() {
		MakeThumbnailSeverItems();
	}

	/**
	 * Multiple-socket path: from the first row after the last set bitmap, loads existing files
	 * while fewer than 40 are held and asks the device, row by row, for missing non-YouTube
	 * thumbnails.
	 */
	public void MakeThumbnailViewerSlide() {
		if(adapter == null || mListView == null)
			return;
		
		int nStart = adapter.getCurAddedBmpSize();
		for(int i = nStart ; i < adapter.getCount() ; i++) {
			if(mStopThread == true)
				return;
	    	
			ListItemView liv;
			try {
	    	    liv = (ListItemView)mListView.findViewById(i);
			} catch(Exception e) {
				continue;
			}
			if(liv == null || liv.isThumbnailLoaded() == false) {
		    	TemplateListItemData data = (TemplateListItemData)adapter.getItem(i);
		    	if(data != null) {
		        	Bitmap bm = adapter.getBitmapAt(i);
		        	if(bm == null) {
		        		if(data.strTemplateID.equals("20000101000002") && data.strTemplateName.equals("HDMI IN") == true) {
		        			loadHdmiThumbnail(i, true);
		        		}
		        		else {
		            		String path = getThumbnailPath(data);
		            	    if(YouFrameUtils.FileExists(path) == true) {
		            	    	if(mnValidThumbCount < 40) {
			            	    	loadBitmapSetBitmapAt(i, path, true);
		            	    	}
		            	    }
		            	    else if(data.file_folder == null || data.file_folder.equals("/YouFrame/YouTube/") == false)
			        			m_ThumbRefreshHandler.sendEmptyMessage(0xfff10000 | i);
		            	}
		        	}
		    	}
			}
    	}

		m_ParsingHandler.sendEmptyMessage(THREAD_COMPLETED);
	}

	/**
	 * Single-socket path: if any slide other than HDMI IN lacks its thumbnail file, the page
	 * switches to SOCK_WAIT_THUMB and requests all missing files at once, loading them as progress
	 * arrives. Otherwise rows are filled from disk until 40 bitmaps are held.
	 */
	public void MakeThumbnailSeverItems() {
		if(mSocketThread == null || mSocketThread.isSupportMultipleSocket() == false) {
				int nStart = adapter.getCurAddedBmpSize();
				boolean bNeedDownloadThumbnail = false;
				for(int i = nStart ; i < adapter.getCount() ; i++) {
					if(mStopThread == true)
						return;
			    	TemplateListItemData data = (TemplateListItemData)adapter.getItem(i);
			    	if(data != null && data.strTemplateID.length() != 0) {
						if(data.strTemplateID.equals("20000101000002") && data.strTemplateName.equals("HDMI IN") == true) {
						}
						else {
				            String path = getThumbnailPath(data);
				            if(path != null && YouFrameUtils.FileExists(path) == false) {
				            	bNeedDownloadThumbnail = true;
				            	break;
				            }
						}
			    	}
				}
				
				if(bNeedDownloadThumbnail == true) {
					mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_THUMB;
		    		if(startSocketThread() == true) {
		    			mSocketHandler.sendEmptyMessage(1);
		    		}
					// Completion is posted later by the socket job, not here.
					return;
				}
			
			if(adapter != null && mListView != null) {
				for(int i = 0 ; i < adapter.getCount() ; i++) {
					if(mStopThread == true || mListView == null)
						return;
					if(mnValidThumbCount >= 40)
						break;
					ListItemView liv;
					try {
			    	    liv = (ListItemView)mListView.findViewById(i);
					} catch(Exception e) {
						continue;
					}
					if(liv == null || liv.isThumbnailLoaded() == false) {
				    	TemplateListItemData data = (TemplateListItemData)adapter.getItem(i);
				    	if(data != null) {
				        	Bitmap bm = adapter.getBitmapAt(i);
				        	if(bm == null) {
				        		if(data.strTemplateID.equals("20000101000002") && data.strTemplateName.equals("HDMI IN") == true) {
				        			loadHdmiThumbnail(i, true);
				        		}
				        		else {
				            		String path = getThumbnailPath(data);
				            	    if(path != null && YouFrameUtils.FileExists(path) == true) {
				            	    	loadBitmapSetBitmapAt(i, path, true);
				            	    }
				        		}
				        	}
				    	}
					}
		    	}
			}
			m_ParsingHandler.sendEmptyMessage(THREAD_COMPLETED);
		} else {
			MakeThumbnailViewerSlide();	// for only Viewer Slides
		}
	}
	
	/**
	 * Aborts pending transfers and forgets requested rows, then parses TemplatePlayListItem.xml in
	 * the playlist folder. Each slide takes its step count from the type data list and is added to
	 * the adapter and marPlItems. A failed parse leaves the list empty, and the busy dialog is
	 * dismissed either way.
	 */
	public void startParsing() {
    	TransferSocketManager.getInstance().abortAllTransfer();

		if(marRequestIdx != null) {
			marRequestIdx.clear();
			marRequestIdx = null;
		}
		
    	TemplatePlayListItemXMLParser parsr = new TemplatePlayListItemXMLParser();
    	boolean bParsingOK = false;
    	String path = msdCardPath + "/YouFrameDevice/PlayList/" + mPlaylistId + "/TemplatePlayListItem.xml";
    	bParsingOK = parsr.Parse(path);
	    if(bParsingOK) {
	    	TemplatePlayListItemData plData = parsr.getPlayListItemData();
	    	if(plData != null) {
	    		mPlaylistName = plData.strPlayListName;
	    		mPlaylistColor = plData.strPlayListColor;
	    		if(mPlaylistColor.equals("#FF9F73B4")) // This color is replaced by the first playlist color
	    			mPlaylistColor = YouFrameDefine.playlistColorsText[0];
		    	ArrayList<TemplateListItemData> arSlide = parsr.getTemplatePlayListItemDataList();
		    	ArrayList<TemplateTypeData> typeDataList = SlideTagManager.getInstance().getTemplateTypeDataArray();
		    	if(arSlide != null && typeDataList != null) {
		    		mbAdapterAdding = true;
		    		for(int i = 0 ; i < arSlide.size() ; i++) {
		    			TemplateListItemData data = arSlide.get(i);
		    			if(data != null) {
				            if(typeDataList != null) {
					            for(int j = 0 ; j < typeDataList.size() ; j++) {
					                if(data.nTemplateType == typeDataList.get(j).nTemplateType) {
					                	data.nTemplateSteps = typeDataList.get(j).nTemplateSteps;
					                	break;
					                }
					            }
				            }
				            
				            adapter.addItem(data);
				            marPlItems.add(data);
		    			}
		    		}
			    	mbAdapterAdding = false;
			    	m_ParsingHandler.sendEmptyMessage(REFRESH_LIST);
			    	m_ParsingHandler.sendEmptyMessage(START_THUMBNAIL_THREAD);
		    	}
	    	}
	    }

	    if(parsr != null)
	    	parsr.releaseParser();
	    
		m_BusyUiHandler.sendEmptyMessage(2);
	}
	
	/**
	 * Turns picked files into slides by file_type: 0 template (file_folder as template ID,
	 * file_thumbnail read as type), 1 image, 2 video with its duration, 3 HDMI IN, 6 YouTube,
	 * whose folder holds the path and the ".jpg" thumbnail name. Other types are skipped.
	 */
	public void applyAddSlideImageVideo() {
		// The count before appending tells DISPLAY_TOAST_MSG where the new slides begin.
		mnLastIndex = adapter.getCount();
		mbAdapterAdding = true;
        ArrayList<TemplateTypeData> typeDataList = SlideTagManager.getInstance().getTemplateTypeDataArray();
		for(int i = 0 ; i < marAddedViewerFile.size() ; i++) {
			ViewerFileData data = marAddedViewerFile.get(i);
			if(data != null) {
				if(data.file_type == 0) {
		            int tmpltType = YouFrameUtils.getSafeInteger(data.file_thumbnail);
		            int tmpltSteps = 0;
		            if(typeDataList != null) {
			            for(int j = 0 ; j < typeDataList.size() ; j++) {
			                if(tmpltType == typeDataList.get(j).nTemplateType) {
			                	tmpltSteps = typeDataList.get(j).nTemplateSteps;
			                	break;
			                }
			            }
		            }
		            
		            int use_hdmi_in = 0;
			    	if(mnYouFrameType == 1 && isSlideVideoSectionTmplt(tmpltType) == true) {
			    		use_hdmi_in = 1;
			    	}
	            	TemplateListItemData sldata = new TemplateListItemData(0,		// Sequence
									     		 				   data.file_folder,		// TemplateId
									     		 				   tmpltType,				// TemplateType
									     		 				   data.file_name,			// TemplateName
									     		 				   tmpltSteps,				// TemplateSteps
									     		 				   "",						// FileName
									     		 				   "",						// FileThumbnail
									     		 				   DFT_SL_SHOWTIME,			// TemplateDuration
									     		 				   0,
									     		 				   0,
									     		 				   0,						// PlayFromFirst
									     		 				   use_hdmi_in,				// UseHdmiIn
									     		 				   0,						// UseTotalVideoTime
									     		 				   "",						// FolderName
									     		 				   "",						// FileName
									     		 				   "");
	            	adapter.addItem(sldata);
	            	marPlItems.add(sldata);
				}
				else if(data.file_type == 1) {
	            	TemplateListItemData sldata = new TemplateListItemData(0,						// Sequence
									     		 				   "20000101000001",	// TemplateId
									     		 				   9801,		// TemplateType
									     		 				   data.file_name,			// TemplateName
									     		 				   0,						// TemplateSteps
									     		 				   "",						// FileName
									     		 				   "",						// FileThumbnail
									     		 				   DFT_SL_SHOWTIME,			// TemplateDuration
									     		 				   0,
									     		 				   0,
									     		 				   0,						// PlayFromFirst
									     		 				   0,						// UseHdmiIn
									     		 				   0,						// UseTotalVideoTime
									     		 				   data.file_folder,		// FolderName
									     		 				   data.file_thumbnail,		// FileName
									     		 				   "");
	            	adapter.addItem(sldata);
	            	marPlItems.add(sldata);
				}
				else if(data.file_type == 2) {
	            	TemplateListItemData sldata = new TemplateListItemData(0,						// Sequence
									     		 				   "20000101000002",	// TemplateId
									     		 				   9828,		// TemplateType
									     		 				   data.file_name,			// TemplateName
									     		 				   0,						// TemplateSteps
									     		 				   "",						// FileName
									     		 				   "",						// FileThumbnail
									     		 				   YouFrameUtils.getDurationFromInfo(data.file_info_01),	// TemplateDuration
									     		 				   0,
									     		 				   0,
									     		 				   1,						// PlayFromFirst
									     		 				   0,						// UseHdmiIn
									     		 				   0,						// UseTotalVideoTime
									     		 				   data.file_folder,		// FolderName
									     		 				   data.file_thumbnail,		// FileName
									     		 				   data.file_folder + data.file_name);
	            	adapter.addItem(sldata);
	            	marPlItems.add(sldata);
				}
				else if(data.file_type == 3) {
	            	TemplateListItemData sldata = new TemplateListItemData(0,						// Sequence
									     		 				   "20000101000002",		// TemplateId
									     		 				   9828,			// TemplateType
									     		 				   "HDMI IN",		// TemplateName
									     		 				   0,						// TemplateSteps
									     		 				   "",						// FileName
									     		 				   "",						// FileThumbnail
									     		 				   DFT_SL_SHOWTIME,			// TemplateDuration
									     		 				   0,
									     		 				   0,
									     		 				   0,						// PlayFromFirst
									     		 				   1,						// UseHdmiIn
									     		 				   0,						// UseTotalVideoTime
									     		 				   data.file_folder,		// FolderName
									     		 				   data.file_thumbnail,		// FileName
									     		 				   "");
	            	adapter.addItem(sldata);
	            	marPlItems.add(sldata);
				}
				else if(data.file_type == 6) {
	            	TemplateListItemData sldata = new TemplateListItemData(0,						// Sequence
									     		 				   "20000101000002",	// TemplateId
									     		 				   9828,		// TemplateType
									     		 				   data.file_name,			// TemplateName
									     		 				   0,						// TemplateSteps
									     		 				   "",						// FileName
									     		 				   "",						// FileThumbnail
									     		 				   YouFrameUtils.getDurationFromInfo(data.file_info_01),	// TemplateDuration
									     		 				   0,
									     		 				   0,
									     		 				   1,						// PlayFromFirst
									     		 				   0,						// UseHdmiIn
									     		 				   0,						// UseTotalVideoTime
									     		 				   "/YouFrame/YouTube/",		// FolderName
									     		 				   data.file_folder + ".jpg",		// FileName
									     		 				   data.file_folder);
	            	adapter.addItem(sldata);
	            	marPlItems.add(sldata);
				}
			}
		}
		// Cleared so a later result cannot add the same files twice.
		marAddedViewerFile.clear();
    	mbAdapterAdding = false;
    	m_ParsingHandler.sendEmptyMessage(REFRESH_LIST);
    	// The 300 ms delay lets the refreshed list build its rows before thumbnails are loaded
    	// into them.
    	m_ParsingHandler.sendEmptyMessageDelayed(DISPLAY_TOAST_MSG, 300);
	}

	/**
	 * Device type 0 without portrait-video support warns when the playlist holds any portrait
	 * slide.
	 */
	private boolean checkPlayerPortraitSlide() {
    	SharedPreferences pref = this.getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
    	int nHwType = pref.getInt("LastDeviceType", 0);
    	int nPortraitVideo = pref.getInt("LastPortraitVideo", 0);
    	return (nHwType == 0 && nPortraitVideo == 0) ? checkPortraitSlideIncluded() : false;
	}
	
	/**
	 * Device type 1 without portrait-video support but with multiple-socket support gets the same
	 * portrait check.
	 */
	private boolean checkTvFwUpdate() {
    	SharedPreferences pref = this.getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
    	int nHwType = pref.getInt("LastDeviceType", 0);
    	int nPortraitVideo = pref.getInt("LastPortraitVideo", 0);
    	return(nHwType == 1 && nPortraitVideo == 0 && mSocketThread != null && mSocketThread.isSupportMultipleSocket() == true) ? checkPortraitSlideIncluded() : false;
	}
	
	/**
	 * True when any slide's type has nIsPortrait set to 1; slides whose type is not in the type
	 * list are ignored, and a missing list gives false.
	 */
	private boolean checkPortraitSlideIncluded() {
		boolean result = false;
        ArrayList<TemplateTypeData> typeDataList = SlideTagManager.getInstance().getTemplateTypeDataArray();
        if(typeDataList != null) {
			for(int i = 0 ; i < marPlItems.size() ; i++) {
				TemplateListItemData data = marPlItems.get(i);
				if(data != null) {
					for(int j = 0 ; j < typeDataList.size() ; j++) {
						TemplateTypeData templateTypeData = typeDataList.get(j);
						if(templateTypeData != null && templateTypeData.nTemplateType == data.nTemplateType) {
							if(templateTypeData.nIsPortrait == 1) {
								result = true;
								break;
							}
							
						}
					}
				}
				if(result == true)
					break;
			}
        }
        return result;
	}

	/**
	 * Bit 1 marks a landscape type and bit 2 a portrait type, so 3 means both occur: slides typed
	 * landscape, landscape, portrait give 1|1|2 = 3.
	 */
	private boolean checkLandscapePortraitMixed() {
		boolean result = false;
        ArrayList<TemplateTypeData> typeDataList = SlideTagManager.getInstance().getTemplateTypeDataArray();
        if(typeDataList != null) {
        	int nMixed = 0;
			for(int i = 0 ; i < marPlItems.size() ; i++) {
				TemplateListItemData data = marPlItems.get(i);
				if(data != null) {
					for(int j = 0 ; j < typeDataList.size() ; j++) {
						TemplateTypeData templateTypeData = typeDataList.get(j);
						if(templateTypeData != null && templateTypeData.nTemplateType == data.nTemplateType) {
							if(templateTypeData.nIsPortrait == 0) {
								nMixed |= 0x0001;
							} else if(templateTypeData.nIsPortrait == 1) {
								nMixed |= 0x0002;
							}
							break;
						}
					}
				}
			}
			if(nMixed == 0x0003)
				result = true;
        }
        return result;
	}

	/**
	 * Dismisses the busy dialog and allows a new play request; OK sends the play command anyway,
	 * Cancel sends nothing.
	 */
	private void popUpOrientationWarnDlg(int nMsgType) {
		m_BusyUiHandler.sendEmptyMessage(2);

		mbPlaylistPlayRequesting = false;
		
		final LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if(tvTitle != null) {
			tvTitle.setText(R.string.yf_direction);
		}

		final LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
		if(tvText != null) {
			if(nMsgType == 1)
				tvText.setText(R.string.pl_player_potrait_warn);
			else if(nMsgType == 2)
				tvText.setText(R.string.pl_tv_fw_update_warn);
			else if(nMsgType == 3)
				tvText.setText(R.string.pl_rotation_mixed_warn);
		}
		
		new AlertDialog.Builder(this)
		.setCustomTitle(loTitle)
		.setView(loBody)
		.setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				m_BusyUiHandler.sendEmptyMessage(1);
				mbPlaylistPlayRequesting = true;
				
	    		mSocketThread.setUsingSocketInActivity(true);
				if(PLAYLIST_DEBUG == true)
					DebugLog.elog("Request Play Playlist.... 222");
	            mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_PLAY_TEMPLATE_PLAYLIST, mPlaylistId, null);
			}
		})

		.setNegativeButton(getResources().getString(R.string.popup_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.show();
	}

	/**
	 * Loads whatever thumbnails have arrived and completes the job when the last file is in.
	 */
	public void doProgressSocketJob() {
		if(mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_THUMB) {
			loadServerThumbnail(); 
			if(mnProgPos == mnProgMax) {
				mSocketHandler.sendEmptyMessage(9);
			}
		}
	}

	/**
	 * Hands the socket back and finishes the job named by mnSocketWaitMode.
	 */
	public void doCompleteSocketJob() {
		if(mSocketThread != null)
			mSocketThread.setUsingSocketInActivity(false);
		
		if(mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_THUMB) {
			m_ParsingHandler.sendEmptyMessage(THREAD_COMPLETED);
		} else if(mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_PL_PLAY) {
			mbPlaylistPlayRequesting = false;
		} else if(mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_PL_SAVE) {
         	// An entry with the same ID is replaced, so each saved playlist appears once in the
         	// result with its latest name, colour and slide count.
         	if(marNewlySavedPl == null) marNewlySavedPl = new ArrayList<PlaylistListItem>();
         	if(marNewlySavedPl != null) {
		    	for(int i = 0 ; i < marNewlySavedPl.size() ; i++) {
		    		if(mPlaylistId.equals(marNewlySavedPl.get(i).strPlayListID)) {
		    			marNewlySavedPl.remove(i);
		    			break;
		    		}
		    	}
		    	marNewlySavedPl.add(new PlaylistListItem(mPlaylistId, mPlaylistName, mPlaylistColor, adapter.getCount()));
         	}
         	// Resumes the action that opened the save dialog, such as leaving the page or playing.
         	onBackPressedSuper();
		} else if(mnSocketWaitMode == 7 ||
				  mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_THUMB_FOR_SELECT_PAGE) {
			OnSubMenu(1);
		} else if(mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_PL_DSIPLAY_TIME ||
				  mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_THUMB_FOR_DSIPLAY_TIME) {
			OnSubMenu(2);
		}
	}
	
	/**
	 * Compares the current template download list with the previous copy and deletes the
	 * thumbnails of templates whose update date changed, so they are fetched again. Both list
	 * files must exist, and only templates present in both are affected.
	 */
	public void deleteOldViewerSlideThumbnail() {
    	int i;
        String sdCardPath = SlideTagManager.getInstance().getStoragePath();
    	String folder = sdCardPath + "/YouFrameDevice/TemplateDownload/";
    	
    	ArrayList<TemplateData> arData = null;
        ArrayList<TemplateData> arDataPre = null;
        
        TemplateDownloadListXMLParser parsr = null;
    	TemplateDownloadListXMLParser parsrPre = new TemplateDownloadListXMLParser();
        
        if(YouFrameUtils.FileExists(folder + "TemplateDownloadListPre.xml")) { 
    		if(parsrPre.Parse(folder + "TemplateDownloadListPre.xml") == true) {
    			arDataPre = parsrPre.getTemplateDownloadItemDataList();
    		}
    	}

        if(arDataPre != null) {
	        parsr = new TemplateDownloadListXMLParser();
	        
	        if(YouFrameUtils.FileExists(folder + "TemplateDownloadList.xml")) { 
	    		if(parsr.Parse(folder + "TemplateDownloadList.xml") == true)
	    			arData = parsr.getTemplateDownloadItemDataList();
	    	}
	        
	        if(arData != null) {
				for(i = 0 ; i < arData.size() ; i++) {
					TemplateData data = arData.get(i);
					if(data != null && data.strTemplateID != null && data.strTemplateUpdateDate != null) {
						String thumbPath = sdCardPath + "/YouFrameDevice/TemplateDownload/" + data.strTemplateID + "/Thumbnail.png";
						if(YouFrameUtils.FileExists(thumbPath)) {
	        				for(int k = 0 ; k < arDataPre.size() ; k++) {
								TemplateData dataPre = arDataPre.get(k);
								if(dataPre != null && dataPre.strTemplateID != null && (dataPre.strTemplateID.equals(data.strTemplateID) == true)) {
									if(data.strTemplateUpdateDate.equals(dataPre.strTemplateUpdateDate) == false) {
										YouFrameUtils.removeFile(thumbPath);
										break;
									}
								}
	        				}
						}
					}
				}
	        }
        }

        if(parsrPre != null)
        	parsrPre.releaseParser();
        if(parsr != null)
        	parsr.releaseParser();
	}
	
	/**
	 * Collects template thumbnails that are missing or outdated against the previous list, plus
	 * missing image and video thumbnails, and requests them. Mode 7 and the display-time mode
	 * switch to their thumbnail variants so onDownloadProgress completes them on the last file;
	 * with nothing to fetch the job completes at once.
	 */
	private void requestThumbnailForSelectPage() {
    	int i, k;
    	ArrayList<ViewerFileData> arThumbnailInfo = new ArrayList<ViewerFileData>();

    	ArrayList<TemplateData> arDataPre = null;
    	String folder = msdCardPath + "/YouFrameDevice/TemplateDownload/";
    	
    	TemplateDownloadListXMLParser parsrPre = new TemplateDownloadListXMLParser();
        
        if(YouFrameUtils.FileExists(folder + "TemplateDownloadListPre.xml")) { 
    		if(parsrPre.Parse(folder + "TemplateDownloadListPre.xml") == true) {
    			arDataPre = parsrPre.getTemplateDownloadItemDataList();
    		}
    	}

    	boolean bParsingOK = false;
        TemplateDownloadListXMLParser parsr = new TemplateDownloadListXMLParser();
        if(YouFrameUtils.FileExists(folder + "TemplateDownloadList.xml")) { 
    		bParsingOK = parsr.Parse(folder + "TemplateDownloadList.xml");
    		if(bParsingOK == true) {
    	        ArrayList<TemplateData> arData = parsr.getTemplateDownloadItemDataList();
    	        if(arData != null) {
    				for(i = 0 ; i < arData.size() ; i++) {
    					TemplateData data = arData.get(i);
    					if(data != null && data.strTemplateID.length() != 0) {
			            	String thumbPath = msdCardPath + "/YouFrameDevice/TemplateDownload/" + data.strTemplateID + "/Thumbnail.png";
			            	if(YouFrameUtils.FileExists(thumbPath) == false) {
	    						ViewerFileData viewerFileData = new ViewerFileData();
	    						viewerFileData.file_type = 0;
	    						viewerFileData.file_name = data.strTemplateID;
	    						arThumbnailInfo.add(viewerFileData);
			            	} else {
							    // A date stored as the text "null" is not compared, so that
							    // template is not fetched again.
							    if(arDataPre != null && data.strTemplateUpdateDate != null && data.strTemplateUpdateDate.equals("null") == false) {
			        				for(k = 0 ; k < arDataPre.size() ; k++) {
										TemplateData dataPre = arDataPre.get(k);
										if(dataPre != null && dataPre.strTemplateID.equals(data.strTemplateID)) {
											if(dataPre.strTemplateUpdateDate.equals(data.strTemplateUpdateDate) == false) {
					    						ViewerFileData viewerFileData = new ViewerFileData();
					    						viewerFileData.file_type = 0;
					    						viewerFileData.file_name = data.strTemplateID;
					    						arThumbnailInfo.add(viewerFileData);
											}
											break;
										}
			        				}
							    }
			            	}
    					}
    				}
    	        }

    	        ArrayList<ViewerFileData> arViewerFileDataImage = parsr.getViewerFileDataImageArray();
    			if(arViewerFileDataImage != null) {
    				for(i = 0 ; i < arViewerFileDataImage.size() ; i++) {
    					ViewerFileData viewerFileData = arViewerFileDataImage.get(i);
    					if(viewerFileData != null) {
							String thumbPath = msdCardPath + "/YouFrameDevice/TemplateDownload/Image/" + viewerFileData.file_thumbnail;
			            	if(YouFrameUtils.FileExists(thumbPath) == false)
								arThumbnailInfo.add(new ViewerFileData(viewerFileData));
    					}
    				}
    	        }
    			
    			ArrayList<ViewerFileData> arViewerFileDataVideo = parsr.getViewerFileDataVideoArray();
    			if(arViewerFileDataVideo != null) {
    				for(i = 0 ; i < arViewerFileDataVideo.size() ; i++) {
    					ViewerFileData viewerFileData = arViewerFileDataVideo.get(i);
    					if(viewerFileData != null) {
							String thumbPath = msdCardPath + "/YouFrameDevice/TemplateDownload/Video/" + viewerFileData.file_thumbnail;
			            	if(YouFrameUtils.FileExists(thumbPath) == false)
								arThumbnailInfo.add(new ViewerFileData(viewerFileData));
    					}
    				}
    	        }
    		}
        }
        
		if(arThumbnailInfo.size() > 0) {
			if(mnSocketWaitMode == 7)
				mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_THUMB_FOR_SELECT_PAGE;
			else if(mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_PL_DSIPLAY_TIME)
				mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_THUMB_FOR_DSIPLAY_TIME;
			mSocketThread.requestViewerThumbnail(arThumbnailInfo);
			arThumbnailInfo.clear();
		} else {
			mSocketHandler.sendEmptyMessage(9);
		}

        if(parsrPre != null)
        	parsrPre.releaseParser();
        if(parsr != null)
        	parsr.releaseParser();
	}
	
	/**
	 * Requests thumbnails missing on disk from the first row after the last set bitmap: image
	 * files as type 1 and video files as type 2 by thumbnail name, templates as type 0 by ID.
	 */
	private void requestServerThumbnail() {
		ArrayList<ViewerFileData> arThumbnailInfo = new ArrayList<ViewerFileData>();
		for(int i = adapter.getCurAddedBmpSize() ; i < adapter.getCount() ; i++) {
			if(mStopThread == true)
				return;
	    	TemplateListItemData data = (TemplateListItemData)adapter.getItem(i);
	    	
            if(data != null && data.strTemplateID.length() != 0) {
				if(data.strTemplateID.equals("20000101000002") && data.strTemplateName.equals("HDMI IN") == true) {
				}
				else {
					String path = getThumbnailPath(data);
	        	    if(path != null && YouFrameUtils.FileExists(path) == false) {
						ViewerFileData viewerFileData = new ViewerFileData();
						if(data.strTemplateID.equals("20000101000001") == true) {
							viewerFileData.file_type = 1;
							viewerFileData.file_thumbnail = data.file_thumbnail;
						} else if(data.strTemplateID.equals("20000101000002") == true) {
							viewerFileData.file_type = 2;
							viewerFileData.file_thumbnail = data.file_thumbnail;
						} else {
							viewerFileData.file_type = 0;
							viewerFileData.file_name = data.strTemplateID;
						}
						arThumbnailInfo.add(viewerFileData);
	        	    }
				}
            }
    	}
		
		if(arThumbnailInfo.size() > 0) {
			mSocketThread.requestViewerThumbnail(arThumbnailInfo);
			arThumbnailInfo.clear();
		}
	}
	
	/**
	 * Treats the first item count minus the remaining downloads as ready: with 20 rows, max 12 and
	 * position 5 it scans 20 - 7 = 13 rows, loading those with files present.
	 */
	private void loadServerThumbnail() {
		int nMax = adapter.getCount() - (mnProgMax - mnProgPos);
		for(int i = 0 ; i < nMax ; i++) {
			if(mStopThread == true)
				return;
			if(mnValidThumbCount >= 40)
				break;
	    	ListItemView liv = (ListItemView)mListView.findViewById(i);
    	    if(liv == null || liv.isThumbnailLoaded() == false) {
            	TemplateListItemData data = (TemplateListItemData)adapter.getItem(i);
            	if(data != null) {
		        	Bitmap bm = adapter.getBitmapAt(i);
		        	if(bm == null) {
        				if(data.strTemplateID.equals("20000101000002") && data.strTemplateName.equals("HDMI IN") == true) {
		        			loadHdmiThumbnail(i, true);
		        		}
		        		else {
		        			String path = getThumbnailPath(data);
		        			if(path != null && YouFrameUtils.FileExists(path)) {
		        				loadBitmapSetBitmapAt(i, path, true);
		        			}
	        			}
		        	}
            	}
    	    }
    	}
	}
	
    /**
     * Rows whose thumbnail download was already requested.
     */
    ArrayList<Integer> marRequestIdx = null;
    
    /**
     * Playlists saved on this page, returned to the caller.
     */
    private ArrayList<PlaylistListItem> marNewlySavedPl = null;
    /**
     * IDs of removed slides, added on the delete page and read back on the list page.
     */
    private ArrayList<String> marRemovedSlId = null;
    private ArrayList<ViewerFileData> marAddedViewerFile;	// Slides picked on the add slide page
    private ArrayList<YouTubeVideoData> marAddedYouTubeFile;

	/**
	 * Serializes the playlist header and every slide to XML, escaping names, folders and paths
	 * with makeXmlString, and sends it under the playlist ID. The device's ack comes back as
	 * message 9 and completes the save.
	 */
	private void requestSendPlaylist() {
		StringBuffer strPlaylistItemXML = new StringBuffer();
		strPlaylistItemXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		strPlaylistItemXML.append("<YouFrame version=\"0.1\" xmlns:vendor=\"http://vendor.example/\">\n");
		strPlaylistItemXML.append("\t<playlist>\n");
		
		strPlaylistItemXML.append("\t\t<playlist_id>");
		strPlaylistItemXML.append(mPlaylistId);
		strPlaylistItemXML.append("</playlist_id>\n");
		
		strPlaylistItemXML.append("\t\t<playlist_name>");
		String title = mPlaylistName;
		title = YouFrameUtils.makeXmlString(title);
		strPlaylistItemXML.append(title);
		strPlaylistItemXML.append("</playlist_name>\n");
		
		strPlaylistItemXML.append("\t\t<playlist_color>");
		strPlaylistItemXML.append(mPlaylistColor);
		strPlaylistItemXML.append("</playlist_color>\n");

		strPlaylistItemXML.append("\t</playlist>\n");
		
		for(int i = 0 ; i < marPlItems.size() ; i++) {
			TemplateListItemData data = marPlItems.get(i);
			if(data != null) {
				strPlaylistItemXML.append("\t<template>\n");
				
				// Sequence numbers start at 1 and follow the list order, so a drag changes the
				// saved order.
				strPlaylistItemXML.append("\t\t<template_sequence>" + Integer.toString(i+1) + "</template_sequence>\n");
				
				strPlaylistItemXML.append("\t\t<template_id>" + data.strTemplateID + "</template_id>\n");
				strPlaylistItemXML.append("\t\t<template_type>" + Integer.toString(data.nTemplateType) + "</template_type>\n");
				
				title = data.strTemplateName;
				title = YouFrameUtils.makeXmlString(title);
				strPlaylistItemXML.append("\t\t<template_name>" + title + "</template_name>\n");

				strPlaylistItemXML.append("\t\t<template_duration>" + Integer.toString(data.nTemplateDuration) + "</template_duration>\n");
				
				title = data.file_folder;
				title = YouFrameUtils.makeXmlString(title);
                strPlaylistItemXML.append("\t\t<file_folder>" + title + "</file_folder>\n");
                
                title = data.file_thumbnail;
				title = YouFrameUtils.makeXmlString(title);
                strPlaylistItemXML.append("\t\t<file_thumbnail>" + title + "</file_thumbnail>\n");

                strPlaylistItemXML.append("\t\t<fit_to_video_time>" + Integer.toString(data.fit_to_video_time) + "</fit_to_video_time>\n");
                strPlaylistItemXML.append("\t\t<use_total_video_time>" + Integer.toString(data.use_total_video_time) + "</use_total_video_time>\n");
                strPlaylistItemXML.append("\t\t<use_hdmi_in>" + Integer.toString(data.use_hdmi_in) + "</use_hdmi_in>\n");
                strPlaylistItemXML.append("\t\t<play_from_first>" + Integer.toString(data.play_from_first) + "</play_from_first>\n");
                for(int j = 0 ; j < data.arVideoItem.size() ; j++) {
    				title = data.arVideoItem.get(j);
    				title = YouFrameUtils.makeXmlString(title);
                	strPlaylistItemXML.append("\t\t<video_item>" + title + "</video_item>\n");
                }
				strPlaylistItemXML.append("\t</template>\n");
			}
		}

		strPlaylistItemXML.append("</YouFrame>");
		String strXML = strPlaylistItemXML.toString();
		
		if(PLAYLIST_DEBUG == true)
			DebugLog.elog("Request Save Playlist....");
		mSocketThread.setThreadState(CommandType.COMMAND_SEND_CLIENT_TEMPLATE_PLAYLIST_ITEM_XML, mPlaylistId, strXML);
	}
	
	/**
	 * OK closes the page with the network-error flag; the other button opens device selection,
	 * whose result arrives as request 1794.
	 */
	public void popNetworkConnectDlg() {
		final LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if(tvTitle != null) {
			tvTitle.setText(R.string.popup_yf_connection);
		}

		final LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
		if(tvText != null) {
			tvText.setText(R.string.popup_wifi_text);
		}
		
		new AlertDialog.Builder(this)
		.setCustomTitle(loTitle)
		.setView(loBody)
		.setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mbNetErrorClose = true;
				doFinish();
			}
		})

		.setNegativeButton(getResources().getString(R.string.popup_sel_youframe), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
		    	Intent intent = new Intent(getBaseContext(), YouFrameSelectActivity.class);
		        startActivityForResult(intent, 1794);
				overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			}
		})
		.show();
	}
	
	/**
	 * OK asks the device to disconnect the other client while the busy dialog shows; Cancel drops
	 * the socket.
	 */
	public void popExistingClientDlg() {
		final LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if(tvTitle != null) {
			tvTitle.setText(R.string.popup_yf_connection);
		}
		
		final LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
		if(tvText != null) {
			tvText.setText(R.string.popup_exist_msg);
		}
		
		new AlertDialog.Builder(this)
		.setCustomTitle(loTitle)
		.setView(loBody)
		.setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if(mSocketThread != null) {
					m_BusyUiHandler.sendEmptyMessage(1);
					mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_OTHER_CLIENT_DISCONNECT, null, null);
				}
			}
		})

		.setNegativeButton(getResources().getString(R.string.popup_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				releaseSocketThread();
			}
		})
		.show();
	}
	
	public void popViewerUpdate() {
		
	}
 
	/**
	 * Stores the typed password under "Password_" plus the stored "LastPasswordQuery" value, then
	 * asks the socket thread to check it; an empty entry or Cancel drops the socket.
	 */
	public void popDevicePassword() {
		final LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if(tvTitle != null) {
			tvTitle.setText(R.string.password);
		}

		final LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_edit, null);
		EditText edName = (EditText)loBody.findViewById(R.id.popup_edit);
		if(edName != null) {
			edName.setHint(getResources().getString(R.string.type_password));
			edName.setText("");
		}

		new AlertDialog.Builder(this)
		.setCustomTitle(loTitle)
		.setView(loBody)
		.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String password = null;
				EditText edName = (EditText)loBody.findViewById(R.id.popup_edit);
				if(edName != null) {
					password = edName.getText().toString();
				}

		    	if(mSocketThread != null && password != null && password.length() > 0) {
		            SharedPreferences pref = getSharedPreferences("YouFrameEditor",  Activity.MODE_PRIVATE);
	                String query = pref.getString("LastPasswordQuery", "");
					SharedPreferences.Editor editor = pref.edit();
			        editor.putString("Password_"+query, password);
			        editor.commit();
					m_BusyUiHandler.sendEmptyMessage(1);
			    	mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_PASSWORD_CHECK, null, null);
		    	} else {
					releaseSocketThread();
		    	}
			}
		})

		.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				releaseSocketThread();
			}
		})
		.show();
	}

	/**
	 * Terminates and clears the process-wide default thread so the next startSocketThread builds a
	 * new one.
	 */
	private void releaseSocketThread() {
		if(mSocketThread != null) {
			mSocketThread.TerminateThread();
			mSocketThread = null;
		}
		mSocketCB = null;
		mSocketReady = false;
		SocketClientThread.setDefaultSocketThread(null);
		SocketClientThread.setSocketReady(mSocketReady);
	}

	/**
	 * Reuses the process-wide default thread when one exists and returns its readiness. A freshly
	 * created thread returns false, and its job then starts on
	 * COMMAND_SERVER_SCREEN_SWITCHING_END.
	 */
	private boolean startSocketThread() {
		boolean bReady = false;
		if(mSocketCB == null)
			mSocketCB = new SocketCallback();
		mSocketThread = SocketClientThread.getDefaultSocketThread();
		if(mSocketThread == null) {
			mSocketThread = new SocketClientThread(getApplicationContext(), msIPAddress, mnPort);
			mSocketThread.setCallBack(mSocketCB);
			mSocketThread.start();
			SocketClientThread.setDefaultSocketThread(mSocketThread);
		}
		else {
			mSocketThread.setCallBack(mSocketCB);
			mSocketReady = mSocketThread.getSocketReadyInitCheckingFinished();
			bReady = mSocketReady;
		}
		return bReady;
	}

	/**
	 * Stores the current address, including the empty one set after an error.
	 */
	private void saveServerInfo() {
		SharedPreferences pref = this.getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString("ServerIp", msIPAddress);
		editor.putInt("ServerPort", mnPort);
		editor.commit();
	}
	
	/**
	 * Starts the job in mnSocketWaitMode. A play request first checks the orientation warnings in
	 * order and shows only the first that applies, once per request; a nonzero mode is required.
	 */
	public void doPendingSocketJob() {
		if(mnSocketWaitMode == 0 || mSocketThread == null)
			return;
		if(mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_THUMB) {
			mSocketThread.setUsingSocketInActivity(true);
			requestServerThumbnail();
		} else if(mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_PL_PLAY) {
		    if(mbOrientationPopuUped == false && checkPlayerPortraitSlide() == true) {
		    	mbOrientationPopuUped = true;
		    	popUpOrientationWarnDlg(1);
		    } else if(mbOrientationPopuUped == false && checkTvFwUpdate() == true) {
		    	mbOrientationPopuUped = true;
		    	popUpOrientationWarnDlg(2);
		    } else if(mbOrientationPopuUped == false && checkLandscapePortraitMixed() == true) {
		    	mbOrientationPopuUped = true;
		    	popUpOrientationWarnDlg(3);
		    } else {
		    	mSocketThread.setUsingSocketInActivity(true);
				if(PLAYLIST_DEBUG == true)
					DebugLog.elog("Request Play Playlist.... 111");
		        mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_PLAY_TEMPLATE_PLAYLIST, mPlaylistId, null);
		    }
		} else if(mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_PL_SAVE) {
			mSocketThread.setUsingSocketInActivity(true);
    		requestSendPlaylist();
		} else if(mnSocketWaitMode == 7 ||
				  mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_PL_DSIPLAY_TIME) {
    		mSocketThread.setUsingSocketInActivity(true);
    		// The current download list is copied to the Pre file before a new one is requested,
    		// so the two can be compared when the response arrives.
    		String folder = msdCardPath + "/YouFrameDevice/TemplateDownload/";
    		if(YouFrameUtils.FileExists(folder + "TemplateDownloadList.xml"))
    		{
        		if(YouFrameUtils.FileExists(folder + "TemplateDownloadListPre.xml"))
        			YouFrameUtils.removeFile(folder + "TemplateDownloadListPre.xml");
        		YouFrameUtils.copyFile(folder + "TemplateDownloadList.xml", folder + "TemplateDownloadListPre.xml");
    		}
            mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_TEMPLATE_DOWNLOAD_LIST_XML, null, null);
		}
	}

	/**
	 * Shows the play message once per request; a toast and timer that are still alive are shown
	 * again and restarted, otherwise a new toast is built and the timer cancels it after 2
	 * seconds.
	 */
	public void showAddToast() {
		if(mbNeedPlayToast == true) {
			mbNeedPlayToast = false;
			if(mToast != null && mCountDownTimer != null) {
				mToast.show();
				
				mCountDownTimer.cancel();
				mCountDownTimer.start();
			} else {

				if(mCountDownTimer != null) {
					mCountDownTimer.cancel();
					mCountDownTimer = null;
				}

				if(mToast != null) {
					mToast.cancel();
					mToast = null;
				}
				
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast, (ViewGroup)findViewById(R.id.toast_root));
				TextView text = (TextView)layout.findViewById(R.id.toast_text);
				text.setText(R.string.pl_pl_play_msg);
		
				mToast = new Toast(this);
				mToast.setDuration(Toast.LENGTH_SHORT);
				mToast.setGravity(Gravity.BOTTOM, 0, 20);
				mToast.setView(layout);
				mToast.show();
				
				mCountDownTimer = new CountDownTimer(2000, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
					}
		
					@Override
					public void onFinish() {
						if(mToast != null) {
							mToast.cancel();
							mToast = null;
						}
					}
		            
				}.start();
			}

		}
	}

	/**
	 * Unregisters the receiver, recycles the row views and the window, then the adapter's bitmaps,
	 * in this order so no view draws a recycled bitmap.
	 */
	@Override
	protected void onDestroy() {
		if(marRequestIdx != null) {
			marRequestIdx.clear();
			marRequestIdx = null;
		}

		if(mBroadcast != null) {
			unregisterReceiver(mBroadcast);   
			mBroadcast = null; 
		}
		
		int nIdx = adapter.getCount();
		for(int i = 0 ; i < nIdx ; i++) {
			View giv = mListView.findViewById(i);
			if(giv != null)
				YouFrameUtils.recursiveRecycle(giv);
		}
		YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
		
		if(adapter != null)
			adapter.releaseAdapter();
		
		if(marFillThumb != null)
			marFillThumb.clear();
		
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Stops thread work, aborts transfers and writes the items, check flags and NeedSave into the
	 * launch intent so onCreate can restore them.
	 */
	@Override
	protected void onPause() {
		if(mBusyUiDlg != null) {
			mBusyUiDlg.dismiss();
			mBusyUiDlg = null;
		}
		
		mStopThread = true;
		TransferSocketManager.getInstance().abortAllTransfer();
		
		if(marRequestIdx != null) {
			marRequestIdx.clear();
			marRequestIdx = null;
		}

		if(marPlItems != null) {
			if(marChecked != null) {
				marChecked.clear();
				marChecked = null;
			}
	        
			marChecked = new ArrayList<Integer>();
			for(int i = 0 ; i < adapter.getCount() ; i++) {
				marChecked.add(adapter.getCheckedAt(i));
			}
			Intent intent = getIntent();
	    	Bundle bdl = intent.getExtras();
	    	if(marPlItems != null)
	    		bdl.putParcelableArrayList("PlaylistItem", marPlItems);
	    	if(marChecked != null)
	    		bdl.putIntegerArrayList("Checked", marChecked);
	    	// NeedSave is written only when true.
	    	if(mNeedSave == true)
	    		bdl.putBoolean("NeedSave", mNeedSave);
	    	intent.putExtras(bdl);
		}

		super.onPause();
	}

	/**
	 * Clears the stop flag and reattaches this activity's callback to the current default socket
	 * thread, so socket events route here again.
	 */
	@Override
	protected void onResume() {
		mStopThread = false;
		SlideTagManager.getInstance().mActiveActivity = this;
		if(mSocketCB != null) {
			mSocketThread = SocketClientThread.getDefaultSocketThread();
			if(mSocketThread != null) {
				mSocketThread.setCallBack(mSocketCB);
			}
		}
		super.onResume();
	}
}
