package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallabex.youframeeditor.controls.GridItemView2;
import com.jallabex.youframeeditor.controls.SearchQueryAdapter;
import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.data.IDSelectData;
import com.jallabex.youframeeditor.data.SlideTagData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.TagItemData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.data.ViewerFileData;
import com.jallabex.youframeeditor.data.YouTubeVideoData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.network.TransferSocketManager;
import com.jallabex.youframeeditor.parser.TemplateDownloadListXMLParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameDefine;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TemplateSlideActivity2 extends Activity {
	
	// Resource Variable
	private int mPageType = 0;
	/**
	 * Active tab: 0 slides (templates or tags), 1 images, 2 videos, 6 YouTube. getCount, getItem,
	 * the parse methods and the thumbnail path helpers all branch on it, so it changes only
	 * together with a new adapter built by initGridView, as the tab listeners do.
	 */
	private int mnSelectedTab = 0;
    /**
     * Device type read from "LastDeviceType"; type 1 puts an HDMI IN entry at the head of the
     * video folder list on page 1041.
     */
    private int mnYouFrameType = 0;
	/**
	 * mnWidth is the screen width in pixels and feeds every scaled size through getCurrentVlaue.
	 */
	private int mnWidth, mnHeight;
	/**
	 * True when getRealRotation reports 1 or 3. It picks 4 grid columns instead of 3, the 1920
	 * design width instead of 1080, and which slide animations run.
	 */
	private boolean mbLandscape; 
	private int mnDisplayWidth;
	private float mfDensity = 1F;
	/**
	 * Set while a parse method fills the adapter; message 2 of m_ParsingHandler skips
	 * notifyDataSetChanged while it is set.
	 */
	private boolean mbAdapterAdding = false;
	/**
	 * Bounding box for single thumbnails, computed in onCreate from the screen width; group slots
	 * use half of each side.
	 */
	private int mnThumbWidth, mnThumbHeight;
	/**
	 * Storage root from SlideTagManager; every thumbnail path is built under its
	 * YouFrameDevice/TemplateDownload folder.
	 */
	private String msdCardPath;
    private String mLocale; 	

	// Data Class Variable
	private Toast mToast = null;
	/**
	 * Entries picked so far, including those merged from nested pages' results. onPause stores it
	 * in the intent, and returnData hands it back as "AddedSlideImageVideo".
	 */
	private ArrayList<ViewerFileData> marAddedViewerFile;
	
	// Control Class Variable
	private TemplateSlideAdapter adapter = null;
	/**
	 * One of four GridViews in the layout, one per tab; initGridView points this at the current
	 * tab's grid.
	 */
	private GridView mGridView = null;
	/**
	 * Folder passed in by a parent page. Outside page 1041 its file_folder selects which files
	 * parseFolderFileData lists, and its file_info_02 is appended to the title.
	 */
	private ViewerFileData mFolderData = null;
	/**
	 * Playlist passed in by a parent page; YouTubeListThread fetches its videos and its title
	 * replaces the page title.
	 */
	private YouTubeVideoData mAddedYouTubeFile = null;
	/**
	 * Read from a nested page's result; when true this page finishes too and passes
	 * CloseFileManager on to its own caller.
	 */
	private boolean mbCloseFileManager = false;
	/**
	 * True when position 0 holds the HDMI entry, so getView subtracts one before asking
	 * SlideTagManager for a folder's item count.
	 */
	private boolean mbHdmiAdded = false;
	/**
	 * From "SlideSort", default 1. Value 1 lists slides grouped by tag; any other value lists the
	 * download XML directly.
	 */
	private int mnSlideSort = 0;
	/**
	 * 0 shows the tag list and 1 the slides of the tag in mnSelectedTagGroup and
	 * mnSelectedTagName; only the PG_PL_MGMT_SL_ADD_TAG_SL page starts at 1, and a tab switch
	 * resets it to 0.
	 */
	private int mnTagDepth = 0;
	private int mnSelectedTagGroup = 0;
	private String mnSelectedTagName = null;
	private Button mBtnAdd;
	
	// Server Variable
	private SocketClientThread mSocketThread = null;
	/**
	 * Callback this instance installs on the shared socket thread. onResume installs it again
	 * because a nested instance of this activity installs its own on the same thread.
	 */
	private SocketCallback mSocketCB = null;
	private boolean mSocketReady = false;
	/**
	 * Server address read from preferences, replaced by the address in any child result, cleared
	 * on socket error and returned to the caller.
	 */
	private String msIPAddress = "";
	private int mnPort = 0;
	/**
	 * Set when the user leaves after a network error. A parent that finds it true in a result
	 * finishes as well, so the whole chain of pages unwinds.
	 */
	private boolean mbNetErrorClose = false;
	
	private SearchQueryAdapter mSearchQueryAdapter = null;
	
	// Thread Control Variable
	private Handler mHandler = new Handler();
	/**
	 * Set by onPause when it discarded queued thumbnail requests, so onResume starts a new
	 * thumbnail pass.
	 */
	private boolean mbNeedRefrshThumbnailOnResume = false;
	/**
	 * Two-second timer that cancels mToast. While both exist, another add only shows the toast
	 * again and restarts the timer.
	 */
	CountDownTimer mCountDownTimer = null;
	/**
	 * False from the start of parsing until the thumbnail pass sends message 5; onResume starts a
	 * new pass while it is false.
	 */
	private boolean mThreadCompleted = true;
	private ThumbnailThread mThumbnailThread = null;
	
    /**
     * Soft limit on loaded single thumbnails: count-checked requests stop loading at 60, and
     * recycleThumbnail trims back towards it.
     */
    private static final int MAX_VALID_THUMB = 60;
    /**
     * Slack above the limit, so trimming starts only once more than 70 thumbnails are held.
     */
    private static final int ADDITIONAL_THUMB_CNT = 10;

	// Message Queue Handler ----------------------------------------------------------------------------------------------------------
    private TransparentProgressDlg mBusyUiDlg;
    /**
     * Busy indicator control: message 1 shows the transparent progress dialog and message 2
     * dismisses it; other values are ignored.
     */
    private Handler m_BusyUiHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				// The dialog can be cancelled, and cancelling only closes it; parsing and
				// downloads go on.
				mBusyUiDlg = TransparentProgressDlg.show(R.style.style_trans_prog_dlg, TemplateSlideActivity2.this, 
						 "", "", true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
			}else if (msg.what == 2) {
				if (mBusyUiDlg != null) {
					mBusyUiDlg.dismiss();
					mBusyUiDlg = null;
				}
			}
		}
	};
	
    private YouTubeListThread mYoutubeListThread = null;
    /**
     * Raised in onPause and cleared in onResume. While it is set the handlers drop their messages
     * (mSocketHandler still handles 10), and the worker threads and bitmap loaders check it
     * between steps and give up.
     */
    private boolean mStopThread = false;
    /**
     * While set, thumbnail refresh and load messages leave grid cells untouched.
     */
    private boolean mbSlideDeleting = false;
    
	/**
	 * Set when a ThumbnailThread starts; cleared by message 5 or by resetSubThumbnailTread.
	 */
	private boolean mnThumbThreadRunning = false;
	/**
	 * Count of single thumbnails stored by setBitmapAtToAdapter since the last grid reset, lowered
	 * as recycleThumbnail frees them; group slots are not counted.
	 */
	private int mnValidThumbCount = 0;
	/**
	 * FIFO of positions waiting for ThumbnailMakeThread, guarded by the activity lock together
	 * with mbThumbnailMakeThreadRunning.
	 */
	ArrayList<ThumbnailItem> marThumbnailItem = new ArrayList<TemplateSlideActivity2.ThumbnailItem>();
	private ThumbnailMakeThread mThumbnailMakeThread = null;
	/**
	 * True while a ThumbnailMakeThread owns the queue; requestMakeThumbnail starts a new worker
	 * only when it is false.
	 */
	private boolean mbThumbnailMakeThreadRunning = false;
	// The list the worker's current item was read from. A tab switch replaces the adapter under
	// the activity lock, and the worker stores a thumbnail only while it is still the same list.
	private TemplateSlideAdapter mThumbMakeAdapter = null;
    
	/**
	 * Shared runnable so startYouTubeListRefreshRunnable can cancel a pending refresh before
	 * posting a new one.
	 */
	private YouTubeListRefreshRunnable mYouTubeListRefreshRunnable = null;

	/**
	 * Runs parsing and thumbnail passes on the UI thread: 1 marks a pass as running and posts 101
	 * after 100 ms, 101 runs startParsing, 2 refreshes the grid, 3 starts a ThumbnailThread and 5
	 * marks the pass done. The delay lets the busy dialog requested just before be drawn before
	 * the parse occupies the UI thread.
	 */
	private Handler m_ParsingHandler = new Handler() {
		public void handleMessage(Message msg) {

			int uMsgParsingStart 	= 1;
			int uMsgAdapterNotify 	= 2;
			int uMsgMakeThumbSvItem	= 3;
			int uMsgThreadCompleted	= 5;
			
			int uMsgDelayStart = 101;
			
			if (!mStopThread) {
				
				if (msg.what == uMsgParsingStart) {
					mStopThread = false;
					mThreadCompleted = false;
					m_ParsingHandler.sendEmptyMessageDelayed(uMsgDelayStart, 100);
				}else if (msg.what == uMsgAdapterNotify) {
					if (!mbAdapterAdding) 
						adapter.notifyDataSetChanged();
				}else if (msg.what == uMsgMakeThumbSvItem) {
					if (!mStopThread) {
						mThumbnailThread = new ThumbnailThread();
						mThumbnailThread.start();
					}
				}else if (msg.what == uMsgThreadCompleted) {
					mThreadCompleted = true;
					mnThumbThreadRunning = false;
				}else if (msg.what == uMsgDelayStart) {
					startParsing();
				}
			}
		}
	};
	
	/**
	 * Positions with a server download in flight; a position in the list is not requested again.
	 * An entry leaves when a progress callback with total 65535 names it, and the whole list is
	 * dropped in onPause, startParsing and onDestroy.
	 */
	ArrayList<Integer> marRequestIdx = null;
	// upper 16 bits of msg.what select the action, lower 16 bits hold the item index
	private Handler m_ThumbRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!mStopThread) {
				if (adapter != null) {

					// For example what 0xFFF20007 gives response 0xFFF20000 and index 7, while a
					// plain 7 has response 0 and repaints cell 7.
					int response = msg.what & 0xFFFF0000;
					int index = msg.what & 0x0000FFFF;
					
					if (response == 0x00000000) {
						if (adapter != null && mGridView != null && !mbSlideDeleting) {
							GridItemView2 giv = null;
							try {
								// getView sets each cell's id to its position, so this finds a
								// cell only while it is bound to this index.
								giv = (GridItemView2) mGridView.findViewById(index);
							} catch (Exception e) {
							}
							// The index check drops a message queued before the adapter was
							// replaced by a shorter one.
							if (giv != null && index < adapter.getCount()) {
								// Group cells take up to four bitmaps; a null slot is passed on as
								// null.
								if (giv.isGroupThumb()) {
									giv.setThumbnailBitmap(adapter.getGpBitmapAt(index, 0), 0);
									giv.setThumbnailBitmap(adapter.getGpBitmapAt(index, 1), 1);
									giv.setThumbnailBitmap(adapter.getGpBitmapAt(index, 2), 2);
									giv.setThumbnailBitmap(adapter.getGpBitmapAt(index, 3), 3);
								}else {
									giv.setThumbnailBitmap(adapter.getBitmapAt(index));
								}
								
								giv.invalidate();
							}
						}
					}
					else if (response == 0xFFF10000) {
						// The YouTube tab gets its thumbnails from YouTubeManager, so it sends no
						// server requests.
						if (mSocketThread != null && mnSelectedTab != 6) {

				            if (marRequestIdx == null) {
				                marRequestIdx = new ArrayList<Integer>();
				            }
				            
				            // A position already waiting for a download is not requested twice.
				            for (int i = 0; i < marRequestIdx.size(); i++) {
				                if (marRequestIdx.get(i) == index)
				                    return;
				            } 
				            
				            if (mnSelectedTab == 0) {
				                TemplateData data = (TemplateData) adapter.getItem(index);
				                if (data == null)
				                    return;

				                // On the tag list one request goes out for each matched template
				                // of the tag whose Thumbnail.png is missing, from the same call
				                // getThumbnailPathArray uses for the four slots. Every request
				                // carries this cell's index, so the progress callback repaints the
				                // right cell.
				                if (mPageType == 1041 && mnSlideSort == 1) {
				                    ArrayList<String> arTmpltId = SlideTagManager.getInstance().getMatchedTemplateIdArray(false, data.nTemplateGroup, data.strTemplateID, 4);
				                    if (arTmpltId == null)
				                        return;
				                    for (int i = 0; i < arTmpltId.size(); i++) {
				                        String tmpltId = arTmpltId.get(i);
				                        if (tmpltId == null || tmpltId.length() == 0)
				                            continue;
				                        // For example template id T gives
				                        // <storage>/YouFrameDevice/TemplateDownload/T/Thumbnail.png.
				                        String path = msdCardPath + "/YouFrameDevice/TemplateDownload/" + tmpltId + "/Thumbnail.png";
				                        if (!YouFrameUtils.FileExists(path))
					                		mSocketThread.downloadViewerThumbnail(tmpltId, index, 0, 19);
				                    }
				                    arTmpltId.clear();
				                }else {
				                    // Other slide lists request the one template's thumbnail
				                    // without checking whether the file already exists.
				                    String tmpltId = data.strTemplateID;
				                    if (tmpltId != null && tmpltId.length() != 0)
					                    mSocketThread.downloadViewerThumbnail(tmpltId, index, 0, 19);
				                }
				            }else {
				                ViewerFileData data = (ViewerFileData) adapter.getItem(index);
				                if (data == null)
				                    return;

				                // On page 1041 each cell is a folder, and each of its matched
				                // files without a local thumbnail is requested; tab 1 requests use
				                // 20 and tab 2 requests use 21.
				                if (mPageType == 1041) {
				                    ArrayList<ViewerFileData> arViewerFileData = SlideTagManager.getInstance().getFileDataArray(false, mnSelectedTab, data.file_folder, 4);
				                    if (arViewerFileData == null)
				                        return;
				                    for (int i = 0; i < arViewerFileData.size(); i++) {
				                        ViewerFileData viewerFileData = arViewerFileData.get(i);
				                        if (viewerFileData == null)
				                            continue;
				                        
				                        String path = null;
				                        if (mnSelectedTab == 1) {
					                        path = msdCardPath + "/YouFrameDevice/TemplateDownload/Image/" + viewerFileData.file_thumbnail;
				                        }					
				                        else if (mnSelectedTab == 2) {
					                        path = msdCardPath + "/YouFrameDevice/TemplateDownload/Video/" + viewerFileData.file_thumbnail;
				                        }
				                        
				                        if (!YouFrameUtils.FileExists(path)) {
				                            if (mnSelectedTab == 1) {
					                			mSocketThread.downloadViewerThumbnail(viewerFileData.file_thumbnail, index, 0, 20);
				                            }
				                            else if (mnSelectedTab == 2) {
					                			mSocketThread.downloadViewerThumbnail(viewerFileData.file_thumbnail, index, 0, 21);
				                            }
				                        }
				                    }
				                    arViewerFileData.clear();
				                }else {
				                    // Single files are requested directly, with the same
				                    // tab-to-type mapping as folders.
				                    if (mnSelectedTab == 1) {
					                	mSocketThread.downloadViewerThumbnail(data.file_thumbnail, index, 0, 20);
				                    }
				                    else if (mnSelectedTab == 2) {
					                	mSocketThread.downloadViewerThumbnail(data.file_thumbnail, index, 0, 21);
				                    }
				                }
				            }
				            
				            // Recorded only after the requests went out, so an early return above
				            // leaves the position free to be requested again.
				            if (marRequestIdx != null)
				            	marRequestIdx.add(index);
						}
					}
					else if (response == 0xFFF20000) {
						// Loads thumbnails from disk for a position, after the socket thread
						// reported progress on it.
						if (adapter != null && mGridView != null && !mbSlideDeleting) {
							GridItemView2 giv = null;
							try {
								giv = (GridItemView2) mGridView.findViewById(index);
							} catch (Exception e) {
							}
							// Single cells are skipped once their bitmap is loaded. Group cells
							// load only the slots that are still empty.
							if (giv != null && (giv.isGroupThumb() || adapter.getBitmapAt(index) == null)) {
								if (giv.isGroupThumb()) {
						            // Each empty slot whose file now exists is loaded; the others
						            // stay empty until a later pass.
						            ArrayList<String> arPath = getThumbnailPathArray(index);
						            for (int j = 0; j < arPath.size(); j++) {
						                if (mStopThread)
						                    return;
						                Bitmap bm = adapter.getGpBitmapAt(index, j);
						                if (bm == null) {
						                    String path = arPath.get(j);
						                    if (YouFrameUtils.FileExists(path)) {
							        			loadBitmapSetGpBitmapAt(index, path, true, j);
						                    }
						                }
						            }
						            // One repaint after all slots, because setGpBitmapAtToAdapter
						            // sends none itself.
						            m_ThumbRefreshHandler.sendEmptyMessage(index);
								}else {
									if (adapter.getBitmapAt(index) != null) {
							            m_ThumbRefreshHandler.sendEmptyMessage(index);
									}else {
							            String path = getThumbnailPath(index);
							            if (YouFrameUtils.FileExists(path)) {
						        			// setBitmapAtToAdapter sends the repaint message once
						        			// the bitmap is stored.
						        			loadBitmapSetBitmapAt(index, path, true);
							            }
									}
								}
							}
						}
					}
				}
			}
		}
	};
	
	// Socket Callback Handler --------------------------------------------------------------------------------------------------------
	private class SocketCallback implements SocketClientThread.CallBack {
		/**
		 * Receives the shared socket thread's events; the thumbnail and error paths forward their
		 * work to handlers on the UI thread.
		 */
		@Override
		public void onReady() {
		}
		/**
		 * When the socket thread supports multiple sockets, progress carries a grid position:
		 * total 65535 frees that position for new requests, and any other total asks the UI thread
		 * to load the position's thumbnail from disk.
		 */
		@Override		
		public void onUploadProgress(int progress, int total) {
            if (mSocketThread != null && mSocketThread.isSupportMultipleSocket()) {
                if (total == 65535) {
                    // Posted so that marRequestIdx is read and changed on the handler's thread, as
                    // everywhere else.
                    m_ThumbRefreshHandler.post(new Runnable() {
                        public void run() {
                            if (marRequestIdx == null)
                                return;
                            for (int i = 0; i < marRequestIdx.size(); i++) {
                                if (marRequestIdx.get(i) == progress) {
                                    marRequestIdx.remove(i); 
                                    return;
                                }
                            }
                        }
                    });
                }else {
                	m_ThumbRefreshHandler.sendEmptyMessage(progress | 0xFFF20000);
                }
            }
		}
		@Override
		public void onDownloadProgress(int progress, int total) {
		}
		@Override
		public boolean onReturnValue(int nCommnd, Object objReturn) {
			return true;
		}
		@Override
		public void onErrorOccur(int nErrorCode) {
			DebugLog.log("onErrorOccur ["+nErrorCode+"]");
			releaseSocketThread();
			msIPAddress = "";
			mnPort = 0;
			saveServerInfo();
	        mSocketHandler.sendEmptyMessage(10);
		}
		@Override
		public void onPopupNotify(int nType) {
			if (nType == 0)
				mSocketHandler.sendEmptyMessage(11);
			else if (nType == 1)
				mSocketHandler.sendEmptyMessage(12);
			else if (nType == 6)
				mSocketHandler.sendEmptyMessage(17);
		}
		@Override
		public void onTransmissionComplete() {
		}
		@Override
		public void onAllTransmissionComplete() {
		}
	}

	/**
	 * UI-thread side of the socket callback: 10 network error dialog, 11 existing-client dialog,
	 * 12 viewer update, 17 password dialog. Messages 9, 10, 12 and 17 close the busy dialog first.
	 */
	private Handler mSocketHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!mStopThread || msg.what == 10) {
				if (msg.what == 1) {	
					
				}else if (msg.what == 2) {
					
				}else if (msg.what == 9) {
					m_BusyUiHandler.sendEmptyMessage(2);
				}else if (msg.what == 10) {
					m_BusyUiHandler.sendEmptyMessage(2);
					popNetworkConnectDlg();
				}else if (msg.what == 11) {
					m_BusyUiHandler.sendEmptyMessage(3);
					popExistingClientDlg();
				}else if (msg.what == 12) {
					m_BusyUiHandler.sendEmptyMessage(2);
					popViewerUpdate();
				}else if (msg.what == 17) {
					m_BusyUiHandler.sendEmptyMessage(2);
					popDevicePassword();
				} 
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registers this instance with SlideTagManager; onResume repeats it because a nested
		// instance overwrites the same field.
		SlideTagManager.getInstance().mActiveActivity = TemplateSlideActivity2.this;
		
		msdCardPath = SlideTagManager.getInstance().getStoragePath();
		Intent intent = getIntent();
		mPageType = intent.getIntExtra("PageType", 0);
		mnSelectedTab = intent.getIntExtra("TabIndex", 0);
		// The tag-slide page opens directly on the slides of one tag rather than the tag list.
		if (mPageType == YouFrameDefine.PG_PL_MGMT_SL_ADD_TAG_SL)
			mnTagDepth = 1;
		mnSelectedTagGroup = intent.getIntExtra("SelectedTagGroup", 0);
		mnSelectedTagName = intent.getStringExtra("SelectedTagName");
		
		// Parcelable extras: a folder or playlist from a parent page, and selections carried
		// across onPause.
		Bundle bdl = intent.getExtras();
		if (bdl != null) {
			mFolderData = bdl.getParcelable("ViewerFileData");
			mAddedYouTubeFile = bdl.getParcelable("YouTubeFileData");
	        marAddedViewerFile = bdl.getParcelableArrayList("AddedViewerFile");
		}
		
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", 0);
		msIPAddress = pref.getString("ServerIp", "");
		mnPort = pref.getInt("ServerPort", 0);
		// The socket thread is started after the saved server address is read.
		startSocketThread();
        mnYouFrameType = pref.getInt("LastDeviceType", 0);
		mnSlideSort = pref.getInt("SlideSort", 1);
        int nLanguageCode = pref.getInt("LanguageCode", 0);
		// The locale is changed before any string resource is read, so titles use the saved
		// language.
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), nLanguageCode);
        mLocale = Locale.getDefault().getISO3Language();
        
    	// Keeps the screen on unless the user turned "DisableAutoLock" off; it defaults to on.
    	boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
    	if (bAutoLockDisable) {
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
		
        Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
	    mnWidth = metrics.widthPixels;
	    mfDensity = metrics.density;
	    mnDisplayWidth = metrics.widthPixels;
	    
		// Rotation 1 or 3 means landscape, 2 or 4 portrait; any other value leaves mbLandscape
		// false.
		int rotation = YouFrameUtils.getRealRotation(display.getRotation(), this.getResources().getConfiguration());
		
		if (rotation == 1 || rotation == 3) {
			mbLandscape = true;
		}else if (rotation == 2 || rotation == 4) {
			mbLandscape = false;
		}
        
        if (mbLandscape) {
    	    // For example landscape width 1920 gives width (int)(340.21 + 0.5) = 340 and height
    	    // (int)(191.25 + 0.5) = 191; portrait width 1080 gives 325 by 183.
    	    mnThumbWidth = (int) ((0.17719486f * mnWidth) + 0.5f);
    	    mnThumbHeight = (int) (((mnThumbWidth * 9) / 16f) + 0.5f);
        }else {
    	    mnThumbWidth = (int) ((0.30061984f * mnWidth) + 0.5f);
    	    mnThumbHeight = (int) (((mnThumbWidth * 9) / 16f) + 0.5f);
        }

		// The layout must be set before the init methods below, which look views up by id.
		setContentView(R.layout.template_slide2);
		
		updateTitleText();
		initViewUI();
		initTouchEvent();
		initTouchSelectTapBnt();		
		initGridView();
		
		// Busy dialog first, then message 1 to start parsing; the parse methods send message 2 to
		// close the dialog when they finish or find nothing.
		m_BusyUiHandler.sendEmptyMessage(1);
	    m_ParsingHandler.sendEmptyMessage(1);
	}

	@Override
	protected void onPause() {
		// Writes the current page type and tab back into this activity's own intent, so a later
		// getIntent sees the state the user left.
		Intent intent = getIntent();
        intent.putExtra("PageType", mPageType);
        intent.putExtra("TabIndex", mnSelectedTab);
        
        if (mBusyUiDlg != null) {
			mBusyUiDlg.dismiss();
			mBusyUiDlg = null;
        }
        
        if (marAddedViewerFile != null) {
        	Bundle bdl = new Bundle();
            bdl.putParcelableArrayList("AddedViewerFile", marAddedViewerFile);
            intent.putExtras(bdl);
        }
        
        // Stops handlers and worker threads before the queue is cleared, so the worker cannot take
        // a new item meanwhile.
        mStopThread = true;

        // Queued requests are discarded under the same lock the worker uses, and onResume is told
        // to start a new pass.
        synchronized (TemplateSlideActivity2.this) {
            if(marThumbnailItem != null && marThumbnailItem.size() > 0) {
                marThumbnailItem.clear();
                mbNeedRefrshThumbnailOnResume = true;
            }
        }
        
        // Pending downloads are aborted and their positions forgotten, so after resume every
        // position may be requested again.
        TransferSocketManager.getInstance().abortAllTransfer();
        
		if (marRequestIdx != null) {
			marRequestIdx.clear();
			marRequestIdx = null;
		}
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		mStopThread = false;
		SlideTagManager.getInstance().mActiveActivity = TemplateSlideActivity2.this;
		
        // A nested instance may have installed its own callback on the shared socket thread, so
        // this instance's callback is put back, or created if this page had none.
        if (mSocketCB != null) {
            mSocketThread = SocketClientThread.getDefaultSocketThread();
            if (mSocketThread != null) {
                mSocketThread.setCallBack(mSocketCB);
            }
        }else {
            if (SocketClientThread.getDefaultSocketThread() != null) {
                mSocketCB = new SocketCallback();
                mSocketThread = SocketClientThread.getDefaultSocketThread();
                mSocketThread.setCallBack(mSocketCB);
            }
        }

        // A new thumbnail pass runs if requests were discarded in onPause or the last pass had not
        // finished.
        if (mbNeedRefrshThumbnailOnResume || !mThreadCompleted) {
            mbNeedRefrshThumbnailOnResume = false;
            // Forced false so requestMakeThumbnail starts a fresh worker; the previous worker left
            // its loop once mStopThread was set.
            mbThumbnailMakeThreadRunning = false;
            m_ParsingHandler.sendEmptyMessage(3);
        }
        
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (marRequestIdx != null) {
			marRequestIdx.clear();
			marRequestIdx = null;
		}
        // Bitmaps held by bound cells, by the whole view tree and by the adapter are recycled
        // before the activity goes away.
        int nIdx = adapter.getCount();
		for (int i = 0; i < nIdx; i++) {
			GridItemView2 giv = (GridItemView2) mGridView.findViewById(i);
			if (giv != null) {
                YouFrameUtils.recursiveRecycle(giv);
			}
		}
        YouFrameUtils.recursiveRecycle(getWindow().getDecorView());

    	if (adapter != null)
            adapter.releaseAdapter();
    	
        System.gc();
        
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		doFinish();
	}
	
	/**
	 * Builds the result for the caller: server address, the network-error flag, the close flag and
	 * the selected entries.
	 */
	public void returnData() {
		Intent intent = new Intent();
		intent.putExtra("ServerIp", msIPAddress);
		intent.putExtra("ServerPort", mnPort);
		intent.putExtra("NetErrorClose", mbNetErrorClose);
		
		// Page 1041 always asks its caller to close as well.
		if (mbCloseFileManager || mPageType == 1041) {
			intent.putExtra("CloseFileManager", true);
		}
		
		Bundle bdl = new Bundle();
        if (marAddedViewerFile != null) {
            bdl.putParcelableArrayList("AddedSlideImageVideo", marAddedViewerFile);
            intent.putExtras(bdl);
        }

        setResult(RESULT_OK, intent);
	}
		
	/**
	 * Sets the result before finishing, so the caller's onActivityResult receives it; the exit
	 * animation follows the orientation.
	 */
	public void doFinish() {

		returnData();		
		finish();
		overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Every result with data, including one from YouFrameSelectActivity (request 1794),
		// replaces the server address; the port keeps its old value when the extra is missing.
		if (data != null) {
			msIPAddress = data.getStringExtra("ServerIp");
			mnPort = data.getIntExtra("ServerPort", mnPort);
			mbNetErrorClose = data.getBooleanExtra("NetErrorClose", false);
			// A child that closed after a network error makes this page close too, before any
			// selection is merged.
			if (mbNetErrorClose) {
				doFinish();
				return;
			}
		}

		// Entries picked on the nested page are added to this page's list, so they reach the
		// caller together.
		if (resultCode == RESULT_OK) {
            ArrayList<ViewerFileData> arViewerFileData = data.getExtras().getParcelableArrayList("AddedSlideImageVideo");
            
            if(arViewerFileData != null) {
                if (marAddedViewerFile == null)
                    marAddedViewerFile = new ArrayList<ViewerFileData>();
                marAddedViewerFile.addAll(arViewerFileData);
            }
    		
    		// A close request from the child finishes this page as well, passing the flag on
    		// through returnData.
    		mbCloseFileManager = data.getBooleanExtra("CloseFileManager", false);
    		if (mbCloseFileManager) {
				doFinish();
    		}
        }
	}
	
//***********************************************************************************************************************************************************
	public void initTouchSelectTapBnt() {

		// Wires the four tab buttons; each switch rebuilds the grid for the new tab and starts a
		// new parse.
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.select_slide);		
		frameLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// Acts on ACTION_DOWN, and only when the tab actually changes, so touching the
				// current tab does nothing.
				if (action == MotionEvent.ACTION_DOWN) {
					if (mnSelectedTab != 0) {
		                mGridView.setVisibility(View.INVISIBLE);
						mnSelectedTab = 0;

						// The tag-slide page falls back to page 1041 and depth 0 on any tab
						// switch, so the new tab opens at its top level.
						if (mPageType == YouFrameDefine.PG_PL_MGMT_SL_ADD_TAG_SL)
							mPageType = 1041;
						mnTagDepth = 0;
						
		                // initGridView replaces the adapter before parsing, so the parse fills an
		                // empty list for the new tab.
		                initGridView();
		    			m_BusyUiHandler.sendEmptyMessage(1);
		        	    m_ParsingHandler.sendEmptyMessage(1);
					}
				}
				// Returns false so the touch is not consumed and the view still receives it.
				return false;
			}
		});
		
		FrameLayout frameLayout1 = (FrameLayout) findViewById(R.id.select_image);		
		frameLayout1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					// Same steps as the slide tab, for the image tab.
					if (mnSelectedTab != 1) {
		                mGridView.setVisibility(View.INVISIBLE);
						mnSelectedTab = 1;

						if (mPageType == YouFrameDefine.PG_PL_MGMT_SL_ADD_TAG_SL)
							mPageType = 1041;
						mnTagDepth = 0;
						
		                initGridView();
		    			m_BusyUiHandler.sendEmptyMessage(1);
		        	    m_ParsingHandler.sendEmptyMessage(1);
					}
				}
				return false;
			}
		});
	   
		FrameLayout frameLayout2 = (FrameLayout) findViewById(R.id.select_video);		
		frameLayout2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					// Same steps as the slide tab, for the video tab.
					if (mnSelectedTab != 2) {
		                mGridView.setVisibility(View.INVISIBLE);
						mnSelectedTab = 2;

						if (mPageType == YouFrameDefine.PG_PL_MGMT_SL_ADD_TAG_SL)
							mPageType = 1041;
						mnTagDepth = 0;
						
		                initGridView();
		    			m_BusyUiHandler.sendEmptyMessage(1);
		        	    m_ParsingHandler.sendEmptyMessage(1);
					}
				}
				return false;
			}
		});
		
		FrameLayout frameLayout3 = (FrameLayout) findViewById(R.id.select_youtube_video);		
		frameLayout3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					// Same steps as the slide tab, for the YouTube tab.
					if (mnSelectedTab != 6) {
		                mGridView.setVisibility(View.INVISIBLE);
						mnSelectedTab = 6;

						if (mPageType == YouFrameDefine.PG_PL_MGMT_SL_ADD_TAG_SL)
							mPageType = 1041;
						mnTagDepth = 0;
						
		                initGridView();
		    			m_BusyUiHandler.sendEmptyMessage(1);
		        	    m_ParsingHandler.sendEmptyMessage(1);
					}
				}
				return false;
			}
		});
	}
	
	public void initTouchEvent() {

		//***** TOP_BAR ******************************************************************************************************	
		Button backBtn = (Button) findViewById(R.id.btn_back);
		// The back button finishes the page on ACTION_UP, depending on where the finger lifts
		// relative to the button.
		backBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int nDeviceW = mnWidth;
		   	    int nBtnWidth = getCurrentVlaue(112, nDeviceW);
		   	    int nBtnHeight = (int) (nBtnWidth * 1f);

				int action = event.getAction();
			    switch(action){
			    
			    case MotionEvent.ACTION_DOWN:
			    	
			    	break;
			    	
			    case MotionEvent.ACTION_MOVE:
			    	
			    	break;
			    case MotionEvent.ACTION_UP:
			    	
			    	float end_x = event.getX();
			    	float end_y = event.getY();

			    	if (mbLandscape) {
				    	// The finish happens only when the lift point is at least twice the scaled
				    	// button size from the view's left edge in landscape, or its top edge in
				    	// portrait; at width 1920 in landscape the size is 112, so x must reach
				    	// 224.
				    	if (end_x >= nBtnWidth * 2 ) {
				    		doFinish();
				    	}
			    	}else {
				    	if (end_y >= nBtnHeight * 2 ) {
				    		doFinish();
				    	}
			    	}
			    	break;
			    	
			    default:
			    }
				return false;
			}
		});
	}
	
	/**
	 * Hides the add button on every tab and gives the selected tab the tab_s background, the
	 * others tab_n.
	 */
	public void selectTepBtnUI() {
	    
		mBtnAdd = (Button) findViewById(R.id.youtube_add); 
		if (mnSelectedTab == 6) {
			if (mBtnAdd != null) {
				mBtnAdd.setVisibility(View.INVISIBLE);
			}
		}else {
			if (mBtnAdd != null) {
				mBtnAdd.setVisibility(View.INVISIBLE);
			}
		}
		
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.select_slide);
		frameLayout.setBackgroundDrawable(getResources().getDrawable(mnSelectedTab == 0 ? R.drawable.tab_s : R.drawable.tab_n));

		FrameLayout frameLayout1 = (FrameLayout) findViewById(R.id.select_image);
		frameLayout1.setBackgroundDrawable(getResources().getDrawable(mnSelectedTab == 1 ? R.drawable.tab_s : R.drawable.tab_n));

		FrameLayout frameLayout2 = (FrameLayout) findViewById(R.id.select_video);
		frameLayout2.setBackgroundDrawable(getResources().getDrawable(mnSelectedTab == 2 ? R.drawable.tab_s : R.drawable.tab_n));

		FrameLayout frameLayout3 = (FrameLayout) findViewById(R.id.select_youtube_video);
		frameLayout3.setBackgroundDrawable(getResources().getDrawable(mnSelectedTab == 6 ? R.drawable.tab_s : R.drawable.tab_n));
	}
	
    /**
     * Scales a size designed for a 1920-pixel landscape or 1080-pixel portrait screen to the real
     * width, rounding: 112 at landscape width 1280 gives (int)(74.67 + 0.5) = 75, and 351 at
     * portrait width 720 gives 234.
     */
    public int getCurrentVlaue(int value, int deviceW) {

   		return (mbLandscape ? (int) (((float) value * deviceW / 1920) + 0.5f) : (int) (((float) value * deviceW / 1080) + 0.5f));
    }
    
    /**
     * Title is the tab name; on the tag-slide page it also names the tag or folder, and on the
     * YouTube tab the playlist title replaces it.
     */
    private void updateTitleText() {
        TextView tv = (TextView) findViewById(R.id.lo_title);
        if (tv != null) {
            String title = "";

            if (mnSelectedTab == 0) {
   				title += getString(R.string.select_slide);
            }else if (mnSelectedTab == 1) {
   				title += getString(R.string.select_image);
            }else if (mnSelectedTab == 2) {
   				title += getString(R.string.select_video);
            }else if (mnSelectedTab == 6) {
   				title += getString(R.string.youtube);
            }

            if (mPageType == YouFrameDefine.PG_PL_MGMT_SL_ADD_TAG_SL) {
    			if (mnSelectedTab == 0) {
    				if (mnSelectedTagName != null) {
        	   			title += " > " + mnSelectedTagName;
    				}
    			}
                else if (mnSelectedTab == 1 || mnSelectedTab == 2) {
                    if (mFolderData != null)
            			title += " > " + mFolderData.file_info_02;
                }
                else if (mnSelectedTab == 6) {
                    if (mAddedYouTubeFile != null)
            			title = mAddedYouTubeFile.youtube_title;
                }
            }
            tv.setText(title);
        }
    }
    
	/**
	 * Sizes the side bar, top bar, tab bar and grid padding from the scaled button size, so the
	 * layout keeps its proportions on any screen width.
	 */
	public void initViewUI() {

        int nDeviceW = mnWidth;
        
   	    // The button size is the base for the bar sizes below; for example nTextMgnT = 0.5625 *
   	    // 112 = 63 when the button is 112 pixels.
   	    int nBtnWidth = getCurrentVlaue(112, nDeviceW);
   	    int nBtnHeight = (int) (nBtnWidth * 1f);
		
		int nTopBar = (int) (nBtnWidth * 0.44642857f);
		int nTopBarMgnT = (int) (nBtnWidth * 1.5357143f);
		int nTextMgnT = (int) (nBtnWidth * 0.5625f);
		int nTextMgnL = getCurrentVlaue(54, nDeviceW);

		int nSelectBarMgnT = (int) (nBtnWidth * 0.22321428f);
		int nSelectBarH = (int) (nBtnWidth * 0.9285714f);
		
		//***** Title ******************************************************************************************************	
	    FrameLayout fLayout = (FrameLayout) findViewById(R.id.silde_side_bar);
	    FrameLayout.LayoutParams floPrmsSideBar = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
	    // The side bar takes the button's width in landscape and its height in portrait.
	    if (mbLandscape)
	    	floPrmsSideBar.width = nBtnWidth;
	    else
	    	floPrmsSideBar.height = nBtnHeight;
	    fLayout.setLayoutParams(floPrmsSideBar);
	    
	    //add layout
	    FrameLayout fLayout1 = (FrameLayout) findViewById(R.id.lo_top_bar_pd);
	    fLayout1.setPadding(0, 0, 0, 0);

	    //add layout
	    FrameLayout fLayout2 = (FrameLayout) findViewById(R.id.lo_top_bar_bg);
	    FrameLayout.LayoutParams floPrms_TopBar = (FrameLayout.LayoutParams) fLayout2.getLayoutParams();
	    floPrms_TopBar.height = nTopBarMgnT;
	    fLayout2.setLayoutParams(floPrms_TopBar);

	    //add layout_title_bar
	    FrameLayout fLayout3 = (FrameLayout) findViewById(R.id.lo_title_bar_pd);
	    fLayout3.setPadding(nTextMgnL, nTextMgnT, 0, 0);
	    
	    //add layout_title_bar
	    FrameLayout fLayout4 = (FrameLayout) findViewById(R.id.lo_title_bar_bg);
	    FrameLayout.LayoutParams floPrmsNumberBar = (FrameLayout.LayoutParams) fLayout4.getLayoutParams();
	    floPrmsNumberBar.height = nTopBar;
	    fLayout4.setLayoutParams(floPrmsNumberBar);
	    
	    //add title
	    TextView tv = (TextView) findViewById(R.id.lo_title);
	    // Text size is a fraction of the top bar, converted from pixels by the density: a
	    // 172-pixel bar at density 3 gives about 13.5.
	    tv.setTextSize((float) (nTopBarMgnT * 0.235 / mfDensity));
	    
	    //add select_bar
	    FrameLayout fLayout5 = (FrameLayout) findViewById(R.id.select_bar_pd);
	    fLayout5.setPadding(0, nTopBarMgnT + nSelectBarMgnT, 0, 0);
	    
	    //add select_bar
	    FrameLayout fLayout6 = (FrameLayout) findViewById(R.id.select_bar_bg);
	    FrameLayout.LayoutParams floPrms_selectBar = (FrameLayout.LayoutParams) fLayout6.getLayoutParams();
	    floPrms_selectBar.height = nSelectBarH;
	    fLayout6.setLayoutParams(floPrms_selectBar);

	    //add slide_bar
	    TextView tv1 = (TextView) findViewById(R.id.select_slide_text);
	    tv1.setTextSize((float) (nTopBarMgnT * 0.235 / mfDensity));
	    tv1.setText("Slide");

	    //add image_bar
	    TextView tv2 = (TextView) findViewById(R.id.select_image_text);
	    tv2.setTextSize((float) (nTopBarMgnT * 0.235 / mfDensity));
	    tv2.setText("Image");

	    //add video_bar
	    TextView tv3 = (TextView) findViewById(R.id.select_video_text);
	    tv3.setTextSize((float) (nTopBarMgnT * 0.235 / mfDensity));
	    tv3.setText("Video");
	    
	    //add youtube_video_bar
	    TextView tv4 = (TextView) findViewById(R.id.select_youtube_video_text);
	    tv4.setTextSize((float) (nTopBarMgnT * 0.235 / mfDensity));
	    tv4.setText("YouTube");
	    
	    mBtnAdd = (Button) findViewById(R.id.youtube_add);
	    mBtnAdd.setBackgroundResource(R.drawable.add_n);
	    int nSelectGridViewWidth = 0;
		if (mbLandscape) {
			nSelectGridViewWidth = mnWidth - nBtnWidth;
		}else {
			nSelectGridViewWidth = mnWidth;
		}
		
	    // Centers the columns: at landscape width 1920 the grid is 1920 - 112 = 1808 wide, four
	    // cells of 429 take 1716, leaving 46 on each side; at portrait width 1080 three cells of
	    // 351 leave 13.
	    int nCell_W = getCurrentVlaue(mbLandscape ? 429 : 351, nDeviceW);
	    int nPadding = mbLandscape ? (nSelectGridViewWidth - (nCell_W * 4)) / 2 : (nSelectGridViewWidth - (nCell_W * 3)) / 2;

	    FrameLayout fLayout7 = (FrameLayout) findViewById(R.id.lo_center);
	    fLayout7.setPadding(nPadding, nTopBarMgnT + nSelectBarMgnT + nSelectBarH, nPadding, 0);

	}

	/**
	 * Releases the old adapter's bitmaps and cell views, then binds a new empty adapter and the
	 * tab's grid; callers send message 1 afterwards to fill it.
	 */
	public void initGridView() {

		// The valid-thumbnail count starts from zero because every bitmap of the old adapter is
		// recycled below.
		resetSubThumbnailTread();
		updateTitleText();

    	// Old cells are found by their position ids and recycled before the adapter that owns
    	// their bitmaps is released.
    	if (adapter != null) {
            int nIdx = adapter.getCount();
    		for (int i = 0; i < nIdx; i++) {
    			GridItemView2 giv = (GridItemView2) mGridView.findViewById(i);
    			if (giv != null) {
                    YouFrameUtils.recursiveRecycle(giv);
    			}
    		}
            adapter.releaseAdapter();
    	}
    	
    	if (adapter != null)
    		adapter.setPageType(mPageType);
		
		selectTepBtnUI();
		
        // Replaced under the activity lock, so the thumbnail worker sees either the old or the new
        // adapter when it compares with mThumbMakeAdapter.
        synchronized (this) {
            adapter = new TemplateSlideAdapter(this, mPageType, mnDisplayWidth, mfDensity);
        }
        if (mnSelectedTab == 0)
            mGridView = (GridView) findViewById(R.id.playlist_select_slide);
        else if (mnSelectedTab == 1)
            mGridView = (GridView) findViewById(R.id.playlist_select_image);
        else if (mnSelectedTab == 2)
            mGridView = (GridView) findViewById(R.id.playlist_select_video);
	    else if (mnSelectedTab == 6)
	        mGridView = (GridView) findViewById(R.id.playlist_select_youtube_video);
        
        mGridView.setVisibility(View.VISIBLE);
		// Four columns in landscape and three in portrait, matching the padding set in initViewUI.
		mGridView.setNumColumns(mbLandscape ? 4 : 3);

        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tab 0 on the tag list opens the tapped tag in a nested page; otherwise the
				// tapped template is added as a type-0 entry.
				if (mnSelectedTab == 0) {
					TemplateData data = (TemplateData) adapter.getItem(position);
					if (data == null)
						return;
					
	                // The nested page is started for a result, so its selections return through
	                // onActivityResult.
	                if (mnSlideSort == 1 && mnTagDepth == 0) {	
	                    mStopThread = true;
	                    int page = 1057;
	                    Intent intent = new Intent(getBaseContext(), TemplateSlideActivity2.class);
	                    intent.putExtra("SelectedTagGroup", data.nTemplateGroup);
	                    intent.putExtra("SelectedTagName", data.strTemplateID);
	                    intent.putExtra("PageType", page);
	                    startActivityForResult(intent, page);
	                    overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
	                    return;
					}else {
	                    
	    				if (marAddedViewerFile == null)
	    					marAddedViewerFile = new ArrayList<ViewerFileData>();
	    				
	                    // A slide entry stores the template id in file_folder and the template
	                    // type, as text, in file_thumbnail.
	                    ViewerFileData viewerFileData = new ViewerFileData();
	                    viewerFileData.file_type = 0;
	                    viewerFileData.file_name = data.strTemplateName; 
	                    viewerFileData.file_folder = data.strTemplateID; 
	                    viewerFileData.file_thumbnail = Integer.toString(data.nTemplateType);

	                    marAddedViewerFile.add(viewerFileData);
	                }
				}else if (mnSelectedTab == 6) {
					YouTubeVideoData data = (YouTubeVideoData) adapter.getItem(position);
					if (data == null)
						return;
					
    				if (marAddedViewerFile == null)
    					marAddedViewerFile = new ArrayList<ViewerFileData>();
    				
                    ViewerFileData viewerFileData = new ViewerFileData();
                    viewerFileData.file_type = 6;
                    viewerFileData.file_name = data.youtube_title; 
                    viewerFileData.file_folder = data.youtube_id; 
                    viewerFileData.file_thumbnail = "";
                    // Play time in seconds becomes hh:mm:ss: 3725 gives h 1, m 2, s 5, shown as
                    // "01:02:05".
                    int h = data.youtube_play_time / 3600;
                    int m = (data.youtube_play_time % 3600) / 60;
                    int s = (data.youtube_play_time % 3600) % 60;
                    viewerFileData.file_info_01 = (h <= 9 ? "0"+h : h) + ":" + (m <= 9 ? "0"+m : m) + ":" + (s <= 9 ? "0"+s : s);

                    marAddedViewerFile.add(viewerFileData);
				}else {

					// Image and video items are added as they are, without a copy.
					ViewerFileData data = (ViewerFileData) adapter.getItem(position);
					if (data == null)
						return;
					
    				if (marAddedViewerFile == null)
    					marAddedViewerFile = new ArrayList<ViewerFileData>();
                    marAddedViewerFile.add(data);
				}
				
                showAddToast();
			} 		
        });
	}
	
//***********************************************************************************************************************************************************
	public void mOnClick(View v) {
	    // Handles the back button and buttons whose id encodes a grid position and an action type.
	    int nId = v.getId();
        switch (nId) {
        	case R.id.btn_back:
                doFinish();
                break;
            default:
                // ids of the form 0x7FFFppTT: pp = position, TT = action type
                if ((nId & 0x7FFF0000) == 0x7FFF0000) {
                	
                	// For example id 0x7FFF0301 becomes 0x0301, so type is 1 and position is 3.
                	nId &= 0xFFFF;
                	int type = nId & 0xFF;
                	int position = nId >> 8;
                	// Type 1 on page 1041 opens the tapped folder, tag or playlist in a nested
                	// page with page type 1057.
                	if (type == 1) {
                        if (mPageType == 1041) {
                            // Only tag-sorted slides, images, videos and YouTube items have
                            // folders to open.
                            if (!((mnSelectedTab == 0 && mnSlideSort == 1) || mnSelectedTab == 1 || mnSelectedTab == 2 || mnSelectedTab == 6 ))
                                return;
                            
                            mStopThread = true;
                            int page = 1057;
                            Intent intent = new Intent(getBaseContext(), TemplateSlideActivity2.class);
                            if (mnSelectedTab == 0) {
                                TemplateData data = (TemplateData) adapter.getItem(position);
                                intent.putExtra("SelectedTagGroup", data == null ? "" : data.nTemplateGroup);
                                intent.putExtra("SelectedTagName", data == null ? "" : data.strTemplateID);
                            }else if (mnSelectedTab == 1 || mnSelectedTab == 2) {
                                intent.putExtra("ViewerFileData", (ViewerFileData) adapter.getItem(position));
                            }else if (mnSelectedTab == 6) {
                                intent.putExtra("YouTubeFileData", (YouTubeVideoData) adapter.getItem(position));
                            }
                            intent.putExtra("PageType", page);
                            intent.putExtra("TabIndex", mnSelectedTab);
                            startActivityForResult(intent, page);
                            overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
                        }
                	}
                }
                break;
        }
	}
	
    /**
     * Shows the "added" message near the top, reusing the live toast so repeated taps do not stack
     * new toasts.
     */
    public void showAddToast() {
		
		// Both exist only within two seconds of the last show; the timer's onFinish clears mToast,
		// so a later call builds a new toast.
		if (mToast != null && mCountDownTimer != null) {
		    mToast.show();
			mCountDownTimer.cancel();
			mCountDownTimer.start();
	    }else {
			if (mCountDownTimer != null) {
				mCountDownTimer.cancel();
				mCountDownTimer = null;
			}
			if (mToast != null) {
				mToast.cancel();
				mToast = null;
			}
			
	        int nDeviceW = mnWidth;
			int nBtnWidth = getCurrentVlaue(112, nDeviceW);
			float BASE_HEIGHT = 112f;
			// The top margin scales with the button size: at landscape width 1280 the button is
			// 75, so the margin is (int)(321 / 112 * 75) = 214.
			int nToastMgnT = (int) ((mbLandscape ? 321f : 433f) / BASE_HEIGHT * nBtnWidth);
			
			View layout = getLayoutInflater().inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_root));
	        TextView text = (TextView)layout.findViewById(R.id.toast_text); 
	        text.setText(R.string.pl_sl_add_msg);
	
	        mToast = new Toast(TemplateSlideActivity2.this);
	        mToast.setDuration(Toast.LENGTH_SHORT);
	        mToast.setGravity(Gravity.TOP, 0, nToastMgnT);
	        mToast.setView(layout);
	        mToast.show();
	
	        mCountDownTimer = new CountDownTimer(2000, 100) {
	            @Override
	            public void onTick(long millisUntilFinished) {
	
	            }
	            @Override
	            public void onFinish() {
	                if (mToast != null) {
	                    mToast.cancel();
	                    mToast = null;
	                }
	            }  
	        };
	        mCountDownTimer.start();
	    }
    }

    /**
     * Runs on the UI thread from message 101; aborts downloads of the previous list, then fills
     * the adapter for the current tab.
     */
    public void startParsing() {
			
		TransferSocketManager.getInstance().abortAllTransfer();
		
		if (marRequestIdx != null) {
			marRequestIdx.clear();
			marRequestIdx = null;
		}
		
		if (mnSelectedTab == 0) {
			parsePlSlideAdd();
		}
		else if (mnSelectedTab == 1) {
			parsePlImageAdd();
		}
		else if (mnSelectedTab == 2) {
			parsePlVideoAdd();
		}		
		else if (mnSelectedTab == 6) {
			parsePlYouTubeAdd();
		}		

    }
	
	/**
	 * Adds templates whose type belongs to a matching group and orientation, in ascending type
	 * order. compare 0 matches the group exactly, a positive compare groups at or above it, and a
	 * negative one groups at or below it.
	 */
	private void addViewSlideDataToAdapter(ArrayList<TemplateData> arViewerSlideData, int group, int compare, int nPortrait) {

	    if (arViewerSlideData == null)
	        return;

	    ArrayList<Integer> arTmpltType = new ArrayList<Integer>();
	    ArrayList<TemplateTypeData> typeDataList = SlideTagManager.getInstance().getTemplateTypeDataArray();

	    if (typeDataList == null)
	        return;

	    for (int i = 0; i < typeDataList.size(); i++) {
	    	TemplateTypeData templateTypeData = typeDataList.get(i);
	        if (templateTypeData == null)
	            continue;
	        int nIsPortrait = templateTypeData.nIsPortrait;
	        // A type counts as portrait when its data says so or isPortraitTemplateType recognises
	        // it.
	        if (nIsPortrait == 0 && SlideTagData.isPortraitTemplateType(templateTypeData.nTemplateType)) {
	            nIsPortrait = 1;
	        }
	        // For example group 100 with compare 1 takes every type in groups 100 and up; group 4
	        // with compare -1 takes groups 4 and below.
	        if (nIsPortrait == nPortrait && ((compare == 0 && templateTypeData.nTemplateGroup == group) || 
	                (compare > 0 && templateTypeData.nTemplateGroup >= group) || (compare < 0 && templateTypeData.nTemplateGroup <= group))) {
	            arTmpltType.add(templateTypeData.nTemplateType);
	        }
	    }

	    // The lowest range also takes template types missing from the type table, so templates of
	    // unknown type still appear.
	    if (compare < 0) {
	        for (int i = 0; i < arViewerSlideData.size(); i++) {
	            TemplateData templateData = arViewerSlideData.get(i);
	            if (templateData == null)
	                continue;

	            int nIsPortrait = 0;
	            if (SlideTagData.isPortraitTemplateType(templateData.nTemplateType))
	                nIsPortrait = 1;

	            if (nIsPortrait == nPortrait) {
	                boolean bFound = false;
	                for (int j = 0; j < typeDataList.size(); j++) {
	                	TemplateTypeData templateTypeData = typeDataList.get(j);
	                    if (templateTypeData == null)
	                        continue;
	                    if (templateTypeData.nTemplateType == templateData.nTemplateType) {
	                        bFound = true;
	                        break;
	                    }
	                }
	                if (!bFound)
	                    arTmpltType.add(templateData.nTemplateType);
	            }
	        }
	    }

	    if (arTmpltType.size() == 0) {
	        return;
	    }

	    // Sorting puts equal types next to each other, so nLastAdded skips repeats: types 7, 3, 7
	    // add the templates of type 3, then type 7 once.
	    Collections.sort(arTmpltType);

	    int nLastAdded = -1;
	    for (int i = 0; i < arTmpltType.size(); i++) {
	        int nType = arTmpltType.get(i);
	        if (nType != nLastAdded) {
	            __addViewSlideDataToAdapter(arViewerSlideData, nType);
	            nLastAdded = nType;
	        }
	    }
	}

	/**
	 * Adds every template of one type in list order; the list must hold no null entries, since
	 * each one is dereferenced.
	 */
	private void __addViewSlideDataToAdapter(ArrayList<TemplateData> arViewerSlideData, int tmplt_type) {

	    for (int i = 0; i < arViewerSlideData.size(); i++) {
	    	TemplateData data = arViewerSlideData.get(i);
	        if (data.nTemplateType == tmplt_type)
	            adapter.addItem(data);
	    }
	}
	
    /**
     * Fills tab 0: the tag list or one tag's slides when sorting by tag, otherwise every template
     * in TemplateDownloadList.xml.
     */
    private void parsePlSlideAdd() {

        if (mnSlideSort == 1) {
            if (mnTagDepth == 0)
                parseTemplateTagList();
            else if (mnTagDepth == 1)
                parseTemplateTagSlide();
        }else {
            TemplateDownloadListXMLParser parsr = new TemplateDownloadListXMLParser();
            String path = msdCardPath + "/YouFrameDevice/TemplateDownload/" + "TemplateDownloadList.xml";
            boolean bSucceed = false;
            if (parsr.Parse(path)) {
		        ArrayList<TemplateData> arData = parsr.getTemplateDownloadItemDataList();
		        
		        mbAdapterAdding = true;
		        // Pass 0 adds landscape templates and pass 1 portrait ones, since i is passed as
		        // nPortrait.
		        for (int i = 0; i < 2; i++) {

                    addViewSlideDataToAdapter(arData, 100, 1, i);

                    if (!"102".equals("102")) {
                        addViewSlideDataToAdapter(arData, 18, 0, i);
                        addViewSlideDataToAdapter(arData, 17, 0, i);
                        addViewSlideDataToAdapter(arData, 16, 0, i);
                        if (i == 1) {
                            addViewSlideDataToAdapter(arData, 15, 0, i);
                        }
                        addViewSlideDataToAdapter(arData, 10, 0, i);
                        addViewSlideDataToAdapter(arData, 11, 0, i);
                        addViewSlideDataToAdapter(arData, 12, 0, i);
                        addViewSlideDataToAdapter(arData, 13, 0, i);
                        addViewSlideDataToAdapter(arData, 14, 0, i);
                    }

	                // Order within each orientation is groups 100 and above, then 6, then 5, then
	                // 4 and below.
	                addViewSlideDataToAdapter(arData, 6, 0, i);
	                addViewSlideDataToAdapter(arData, 5, 0, i);
	                addViewSlideDataToAdapter(arData, 4, -1, i);
	                
	                // pad the last row with invisible placeholder cells
	                int nDummy = mbLandscape ? ((4 - (adapter.getCount() % 4)) % 4) : ((3 - (adapter.getCount() % 3)) % 3);
	                // For example 10 items in landscape need (4 - 2) % 4 = 2 dummies; 9 items in
	                // portrait need (3 - 0) % 3 = 0. Group 998 makes getView hide them and
	                // getThumbnailPath skip them.
	                for (int j = 0; j < nDummy; j++)
	                    adapter.addItem(new TemplateData("", "", 998, 998, 0, 0, 0, "", "", ""));
		        }
		        // The grid is refreshed, the busy dialog closed and a thumbnail pass started only
		        // after all items are in.
		        mbAdapterAdding = false;
		        m_ParsingHandler.sendEmptyMessage(2);
		        m_BusyUiHandler.sendEmptyMessage(2);
		        m_ParsingHandler.sendEmptyMessage(3);
                bSucceed = true;
            }
            parsr.releaseParser();
            // A failed parse still closes the busy dialog, leaving an empty grid.
            if (!bSucceed) {
    	        m_BusyUiHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Fills the YouTube tab from the saved viewer data: playlists then single videos at the top
     * level, or the videos of one playlist on a nested page.
     */
    private void parsePlYouTubeAdd() {
    	
    	SlideTagManager.getInstance().loadSavedSlideDataViewer();
    	ArrayList<YouTubeVideoData> arYouTubeVideoData = SlideTagManager.getInstance().getViewerYouTubeVideoDataArray();
    	ArrayList<YouTubeVideoData> arNewYouTubeVideoData = new ArrayList<YouTubeVideoData>();
        // An empty saved list ends here, even on a nested playlist page, before any playlist
        // thread is started.
        if (arYouTubeVideoData == null || arYouTubeVideoData.size() == 0) {
	        m_BusyUiHandler.sendEmptyMessage(2);
            return;
        }
        Collections.sort(arYouTubeVideoData);

        // Entries flagged 1 are playlists and come first; single videos follow, each group keeping
        // the sorted order.
        if (mnTagDepth == 0) {
            for (int i = 0; i < arYouTubeVideoData.size(); i++) {
            	if (arYouTubeVideoData.get(i).youtube_play_list == 1) {
            		arNewYouTubeVideoData.add(arYouTubeVideoData.get(i));
            	}
            }
            for (int i = 0; i < arYouTubeVideoData.size(); i++) {
            	if (arYouTubeVideoData.get(i).youtube_play_list == 0) {
            		arNewYouTubeVideoData.add(arYouTubeVideoData.get(i));
            	}
            }
        }else {
        	// A nested page fetches the playlist's videos on YouTubeListThread, which adds them to
        	// the adapter later; the loop below adds nothing in that case.
        	if (mAddedYouTubeFile != null) {
        		if (!YouTubeShareVideoHelper.getInstance().isInited())
    				YouTubeShareVideoHelper.getInstance().init(getBaseContext());
        		
            	mYoutubeListThread = new YouTubeListThread();
            	mYoutubeListThread.start();
        	}
        }
        
        mbAdapterAdding = true;
        mbHdmiAdded = true;
        for (int i = 0; i < arNewYouTubeVideoData.size(); i++) {
        	YouTubeVideoData viewerFileData = arNewYouTubeVideoData.get(i);
            if (viewerFileData == null)
                continue;
            adapter.addItem(viewerFileData);
        }
        arNewYouTubeVideoData.clear();
        mbAdapterAdding = false;
        m_ParsingHandler.sendEmptyMessage(2);
        m_BusyUiHandler.sendEmptyMessage(2);
        m_ParsingHandler.sendEmptyMessage(3);
    }

    /**
     * Images and videos share parseFolderFileData, which reads mnSelectedTab to pick the media
     * type.
     */
    private void parsePlImageAdd() {
    	
    	SlideTagManager.getInstance().loadSavedSlideDataViewer();
        parseFolderFileData(false, true);
    }
	
    private void parsePlVideoAdd() {
    	
    	SlideTagManager.getInstance().loadSavedSlideDataViewer();
        parseFolderFileData(false, true);
    }
    
	/**
	 * Lists the tab's folders on page 1041, or the files of mFolderData elsewhere, into the
	 * adapter.
	 */
	private void parseFolderFileData(boolean bEditorFile, boolean bFolderData) {
	    ArrayList<ViewerFileData> arViewerFileData = null;
	    // Outside page 1041 a missing mFolderData leaves the list null, so the page shows nothing.
	    if (mPageType == 1041) {
	        arViewerFileData = SlideTagManager.getInstance().getFolderDataArray(bEditorFile, mnSelectedTab);
	    }else {
	        if (mFolderData != null)
	            arViewerFileData = SlideTagManager.getInstance().getFileDataArray(bEditorFile, mnSelectedTab, mFolderData.file_folder, -1);
	    }

	    if (arViewerFileData == null || arViewerFileData.size() == 0) {
	        m_BusyUiHandler.sendEmptyMessage(2);
	        return;
	    }
	    
        mbAdapterAdding = true;
		mbHdmiAdded = false;
        // Device type 1 shows an HDMI IN entry first in the video folder list; file_type 3 marks
        // it for getView and the thumbnail code.
        if (mnYouFrameType == 1 && mPageType == 1041 && mnSelectedTab == 2) {
        	ViewerFileData data = new ViewerFileData();
            data.file_type = 3;
            adapter.addItem(data);
			mbHdmiAdded = true;
        }
        
        for (int i = 0; i < arViewerFileData.size(); i++) {
            ViewerFileData viewerFileData = arViewerFileData.get(i);
            if (viewerFileData == null)
                continue;
            adapter.addItem(viewerFileData);
        }
        arViewerFileData.clear();
        mbAdapterAdding = false;
        m_ParsingHandler.sendEmptyMessage(2);
        m_BusyUiHandler.sendEmptyMessage(2);
        m_ParsingHandler.sendEmptyMessage(3);
	}
	
	/**
	 * Fills tab 0 with one cell per tag; the group number tells getView and the thumbnail code
	 * what kind of tag a row is.
	 */
	private void parseTemplateTagList() {
		
	    SlideTagManager.getInstance().loadSavedSlideDataViewer();
	    SlideTagManager.getInstance().updateTagDataViewer();
	    ArrayList<TagItemData> arTagItemData = SlideTagManager.getInstance().getGroupTagItemDataArray(false);
	    if (arTagItemData == null)
	    	return;
	    mbAdapterAdding = true;
	    for (int i = 0; i < arTagItemData.size(); i++) {
	        TagItemData tagItemData = arTagItemData.get(i);
	        // Default and untagged tags are shown only when they hold slides; ordinary tags are
	        // always shown.
	        if (tagItemData != null && ((tagItemData.defaultTag != 1 && tagItemData.untagged != 1) || tagItemData.tagCount != 0)) {
	        	String title = tagItemData.tagName;
	        	// 65533 is an ordinary tag, 65534 the untagged row and 65532 the default tag. The
	        	// cell text reads name plus count, for example a tag with 3 slides shows "name
	        	// (3)".
	        	int group = 65533;
	            if (tagItemData.untagged == 1) {
	            	title = getString(R.string.untagged);
	            	group = 65534;
	            }else if (tagItemData.defaultTag == 1) {
	                group = 65532;
	            }
	            String sDisplay = title + " (" + tagItemData.tagCount + ")";
	            adapter.addItem(new TemplateData(title, "", group, group, 0, 0, 0, "", sDisplay, ""));
	        }
	    }
	    mbAdapterAdding = false;
        m_ParsingHandler.sendEmptyMessage(2);
        m_BusyUiHandler.sendEmptyMessage(2);
        m_ParsingHandler.sendEmptyMessage(3);
	}

    /**
     * Same layout as the download list in parsePlSlideAdd, for the templates of the selected tag.
     */
    private void parseTemplateTagSlide() {
        ArrayList<TemplateData> arTemplateData = SlideTagManager.getInstance().getTagTemplateDataArray(false, mnSelectedTagGroup, mnSelectedTagName);
        mbAdapterAdding = true;
        for (int i = 0; i < 2; i++) {
            
        	addViewSlideDataToAdapter(arTemplateData, 100, 1, i);

            if (!"102".equals("102")) {
                addViewSlideDataToAdapter(arTemplateData, 18, 0, i);
                addViewSlideDataToAdapter(arTemplateData, 17, 0, i);
                addViewSlideDataToAdapter(arTemplateData, 16, 0, i);
                if (i == 1) {
                    addViewSlideDataToAdapter(arTemplateData, 15, 0, i);
                }
                addViewSlideDataToAdapter(arTemplateData, 10, 0, i);
                addViewSlideDataToAdapter(arTemplateData, 11, 0, i);
                addViewSlideDataToAdapter(arTemplateData, 12, 0, i);
                addViewSlideDataToAdapter(arTemplateData, 13, 0, i);
                addViewSlideDataToAdapter(arTemplateData, 14, 0, i);
            }

    		addViewSlideDataToAdapter(arTemplateData, 6, 0, i);
    		addViewSlideDataToAdapter(arTemplateData, 5, 0, i);
    		addViewSlideDataToAdapter(arTemplateData, 4, -1, i);
    		
            int nDummy = mbLandscape ? ((4 - (adapter.getCount() % 4)) % 4) : ((3 - (adapter.getCount() % 3)) % 3);
            for (int j = 0; j < nDummy; j++)
                adapter.addItem(new TemplateData("", "", 998, 998, 0, 0, 0, "", "", ""));
        }
        mbAdapterAdding = false;
        m_ParsingHandler.sendEmptyMessage(2);
        m_BusyUiHandler.sendEmptyMessage(2);
        m_ParsingHandler.sendEmptyMessage(3);
    }

	/**
	 * Returns the cached bitmap or null; a miss queues the position for the worker, which repaints
	 * the cell when the bitmap arrives.
	 */
	private Bitmap getValidBitmap(int idx) {

		Bitmap bmp = null;
		if (!mStopThread) {

			bmp = adapter.getBitmapAt(idx);
			if (bmp == null) {
				onSubThumbThreadLoad(idx);
			}
		}
		return bmp;
	}
	
    /**
     * Looks up the step count of a template type in the type table, falling back to dft when the
     * type is unknown.
     */
    public int getActualTmpltStep(int nType, int dft) {
        ArrayList<TemplateTypeData> typeDataList = SlideTagManager.getInstance().getTemplateTypeDataArray();
        if (typeDataList != null) {
            for (int j = 0; j < typeDataList.size(); j++) {
            	TemplateTypeData data = typeDataList.get(j);
                if (data != null && data.nTemplateType == nType) {
                    dft = data.nTemplateSteps;
                    break;
                }
            }
        }
        return dft;
    }
    
    /**
     * Scales a decoded bitmap into the thumbnail box, stores it in the adapter, counts it and
     * queues a repaint; bm is recycled whenever a new bitmap was made from it.
     */
    private void setBitmapAtToAdapter(Bitmap bm, int idx, boolean bLast) {
    	
    	if (bm == null || mStopThread)
    		return;
    	
		int width = mnThumbWidth;
		int height = mnThumbHeight;
  	   
	    int widthBmp = bm.getWidth();
	    int heightBmp = bm.getHeight();

	    // Aspect ratio is kept: a 1080 by 1920 bitmap in a 340 by 191 box becomes 107 by 191, and
	    // 800 by 600 becomes 340 by 255. Exact 480 by 270 and 960 by 540 bitmaps already have the
	    // box's shape and are not recomputed.
	    if (widthBmp < heightBmp && heightBmp > 0)
			width = Math.round((float) (height * widthBmp) / heightBmp);
	    else if (widthBmp >= heightBmp && widthBmp > 0) {
			if (!((widthBmp == 480 && heightBmp == 270) || (widthBmp == 960 && heightBmp == 540))) 
				height = Math.round((float) (width * heightBmp) / widthBmp);
	    }
    				
  	   Bitmap reSize = null;
  	   boolean bOom = false;
  	   try {
 			reSize = Bitmap.createScaledBitmap(bm, width, height, true);
 		} catch (OutOfMemoryError e) {
  	   		if (bOom){
  	   			reSize.recycle();
  	   			reSize = null;
  	   		}
  			System.gc();
 		}

    	// createScaledBitmap returns the source itself when the size is unchanged, and that bitmap
    	// must not be recycled.
    	if (bm != reSize)
    		bm.recycle();
    	
    	// The store is skipped when paused, and when the worker's item came from an adapter that
    	// initGridView has since replaced.
    	synchronized (this) {
    	if (reSize != null && !mStopThread && (Thread.currentThread() != mThumbnailMakeThread || mThumbMakeAdapter == adapter)) {
    		
			adapter.setBitmapAt(idx, reSize);
			mnValidThumbCount++;
			
	        m_ThumbRefreshHandler.sendEmptyMessage(idx);
    	}
    	}
    }

    /**
     * Uses the built-in HDMI image as the thumbnail of the HDMI entry.
     */
    private void loadHdmiThumbnail(int idx, boolean bLast) {
    	
    	if (!mStopThread) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.hdmi);
          	setBitmapAtToAdapter(bm, idx, bLast);
    	}
    }
    
    /**
     * Loads a thumbnail file for a single cell; a file that cannot be decoded is deleted, so the
     * next pass finds it missing and requests it again.
     */
    private void loadBitmapSetBitmapAt(int idx, String path, boolean bLast) {

    	if (!mStopThread) {
    		Bitmap bm = YouFrameUtils.loadSafeBitmap(path, 1);
    		if (bm == null) {
    			DebugLog.ilog("loadBitmapSetBitmapAt bmp null "+path);
    			YouFrameUtils.removeFile(path);
    		}else {
              	setBitmapAtToAdapter(bm, idx, bLast);
    		}
    	}
    }
    
    private void loadBitmapSetGpBitmapAt(int idx, String path, boolean bLast, int thumbIdx) {

	    if (!mStopThread) {
			Bitmap bm = YouFrameUtils.loadSafeBitmap(path, 1);
			if (bm == null) {
				DebugLog.ilog("loadBitmapSetGpBitmapAt bmp null "+path);
				YouFrameUtils.removeFile(path);
			}else {
            	setGpBitmapAtToAdapter(bm, idx, bLast, thumbIdx);
			}
	    }
    }
    
    /**
     * Same as setBitmapAtToAdapter for one slot of a group cell, in a half-size box (340 by 191
     * becomes 170 by 95); it neither counts the bitmap nor queues a repaint.
     */
    private void setGpBitmapAtToAdapter(Bitmap bm, int idx, boolean bLast, int thumbIdx) {
    	
    	if (bm == null || mStopThread)
    		return;
    	
		int width = mnThumbWidth / 2;
		int height = mnThumbHeight / 2;
	    int widthBmp = bm.getWidth();
	    int heightBmp = bm.getHeight();

	    if (widthBmp < heightBmp && heightBmp > 0)
			width = Math.round((float) (height * widthBmp) / heightBmp);
	    else if (widthBmp >= heightBmp && widthBmp > 0) {
			if (!((widthBmp == 480 && heightBmp == 270) || (widthBmp == 960 && heightBmp == 540))) 
				height = Math.round((float) (width * heightBmp) / widthBmp);
	    }
    				
  	   if (mStopThread)
  	   	   return;
  	   
  	   Bitmap reSize = null;
  	   boolean bOom = false;
  	   try {
 			reSize = Bitmap.createScaledBitmap(bm, width, height, true);
 		} catch (OutOfMemoryError e) {
  	   		if (bOom){
  	   			reSize.recycle();
  	   			reSize = null;
  	   		}
  			System.gc();
 		}

    	if (bm != reSize)
    		bm.recycle();
    	
    	synchronized (this) {
    	if (!mStopThread && reSize != null && (Thread.currentThread() != mThumbnailMakeThread || mThumbMakeAdapter == adapter)) {
			adapter.setGpBitmapAt(idx, thumbIdx, reSize);
    	}
    	}
    }

    /**
     * Zeroes the counters for a fresh adapter, whose bitmaps all start out empty.
     */
    private void resetSubThumbnailTread() {
    	mnThumbThreadRunning = false;
    	mnValidThumbCount = 0;
    }
    
	private void onSubThumbThreadLoad(int idx) {
		requestMakeThumbnail(idx, false, true);
	}

    /**
     * Queues a position for the thumbnail worker and starts the worker when none is running; the
     * check and set happen under the lock the worker uses to exit.
     */
    private void requestMakeThumbnail(int idx, boolean bCheckCnt, boolean bRequestThumb) {

        boolean bNeedStart = false;
        synchronized(this) {
            marThumbnailItem.add(new ThumbnailItem(idx, bCheckCnt, bRequestThumb));
            if(!mbThumbnailMakeThreadRunning) {
                mbThumbnailMakeThreadRunning = true;
                bNeedStart = true;
            }
        }
        
        if(bNeedStart) {
            mThumbnailMakeThread = new ThumbnailMakeThread();
            mThumbnailMakeThread.start();
        }
    }

    /**
     * Frees loaded single thumbnails far from idx while more than MAX_VALID_THUMB are held,
     * keeping those that cells on screen draw; runs on the UI thread.
     */
    public void recycleThumbnail(int idx) {

        // Finds the lowest and highest positions holding a bitmap; with none loaded the bounds
        // stay crossed at count - 1 and 0.
        int nMinValid = adapter.getCount() - 1;
        int nMaxValid = 0;
        Bitmap bmp = null;
        for (int i = 0; i < adapter.getCount(); i++) {
			bmp = adapter.getBitmapAt(i);
            if (bmp != null) {
                if (i < nMinValid)
                    nMinValid = i;
                if (i > nMaxValid)
                    nMaxValid = i;
            }
        }
        
        // drop the loaded thumbnails farthest from idx until the count is back at the limit,
        // passing over a cell on screen
        while (mnValidThumbCount > MAX_VALID_THUMB) {
        	// A bound within 30 positions of idx stops its side. For example with idx 100 and
        	// bitmaps at 0 to 120, the top bound 120 is below 130 and stops at once, so bitmaps
        	// are freed from 0 upward until the count is back at 60 or the bottom bound passes 70.
        	if (nMinValid > (idx - (MAX_VALID_THUMB / 2)))
        		nMinValid = -1;
        	if (nMaxValid < (idx + (MAX_VALID_THUMB / 2)))
        		nMaxValid = -1;
        	
        	if (nMinValid == -1 && nMaxValid == -1)
        		break;
        	
            if (nMinValid != -1 && (nMaxValid == -1 || (idx - nMinValid > nMaxValid - idx))) {
            	bmp = adapter.getBitmapAt(nMinValid);
            	// A cell on screen keeps its bitmap; the bound moves on either way.
            	if (bmp != null && mGridView.findViewById(nMinValid) == null) {
            		adapter.setBitmapAt(nMinValid, null);
            		bmp.recycle();
            		mnValidThumbCount--;
            	}
            	nMinValid++;
            }else if (nMaxValid != -1) {
            	bmp = adapter.getBitmapAt(nMaxValid);
            	if (bmp != null && mGridView.findViewById(nMaxValid) == null) {
            		adapter.setBitmapAt(nMaxValid, null);
            		bmp.recycle();
            		mnValidThumbCount--;
            	}
            	nMaxValid--;
            }
        }
    }
    
    /**
     * Worker-thread step for one position: load what exists on disk, otherwise request a download
     * or clear the slot, then queue a repaint.
     */
    private void onThumbnailMakeThread(int idx, boolean bCheckCnt, boolean bRequestThumb) {
    	
		if (!mStopThread) {

			if (isGroupThumbnailNeeded(idx)) {
				ArrayList<String> arPath = getThumbnailPathArray(idx);
		        // Slots beyond the available paths are cleared, so a group with fewer than four
		        // items shows empty slots.
		        for (int i = 0; i < 4; i++) {
		            if (mStopThread)
		                return;
		            if (i >= arPath.size()) {
		            	adapter.setGpBitmapAt(idx, i, null);
		                continue;
		            }
		            Bitmap bm = adapter.getGpBitmapAt(idx, i);
		            if (bm == null) {
		                String path = arPath.get(i);
		                if (YouFrameUtils.FileExists(path)) {
		                	loadBitmapSetGpBitmapAt(idx, path, true, i);
		                } else {
							// YouTube thumbnails are fetched through YouTubeManager by video id,
							// and a refresh pass follows 500 ms after the last such request.
							if (mnSelectedTab == 6) {
								YouTubeManager.getInstance().onDownloadYouTubeThumbnail(YouFrameUtils.getFileTitle(path));
								startYouTubeListRefreshRunnable();
							}
							else {
			                    // Passes started from MakeThumbnailSeverItems pass bRequestThumb
			                    // false, so missing files there clear the slot instead of going to
			                    // the server.
			                    if (path != null && bRequestThumb) {
			                    	m_ThumbRefreshHandler.sendEmptyMessage(0xFFF10000 | idx);
			                    }else {
			                    	adapter.setGpBitmapAt(idx, i, null);
			                    }
							}
		                }
		            }
		        }
		        arPath.clear();
		        m_ThumbRefreshHandler.sendEmptyMessage(idx);
			}else {

				Bitmap bm = adapter.getBitmapAt(idx);
				if (bm != null) {
		            m_ThumbRefreshHandler.sendEmptyMessage(idx);
				}
	            else if (!doThumbnailException(idx, bCheckCnt)) {
					
	                if (mStopThread)
	                    return;
	                
	                String path = getThumbnailPath(idx);

					if (YouFrameUtils.FileExists(path)) {
						// Count-checked requests stop loading new files once MAX_VALID_THUMB
						// thumbnails are held.
						if (!bCheckCnt || (bCheckCnt && mnValidThumbCount < MAX_VALID_THUMB)) {
		                	loadBitmapSetBitmapAt(idx, path, true);
						}
					}else {
						if (mnSelectedTab == 6) {
							YouTubeVideoData data = (YouTubeVideoData) adapter.getItem(idx);
			    			if (data != null && data.youtube_play_list == 0) {
			    				YouTubeManager.getInstance().onDownloadYouTubeThumbnail(data.youtube_id);
			    				startYouTubeListRefreshRunnable();
			    			}
						}
						else {
		                    if (path != null && bRequestThumb) {
		                    	m_ThumbRefreshHandler.sendEmptyMessage(0xFFF10000 | idx);
		                    }else {
		                        adapter.setBitmapAt(idx, null);
		                    }
						}
					}
				}
			}
		}
    }

    /**
     * Builds the local path of a position's single thumbnail, or null when the item has none.
     */
    private String getThumbnailPath(int idx) {
        
        String path = null;
        if (mnSelectedTab == 0) {
			TemplateData data = (TemplateData) adapter.getItem(idx);
            if (data == null || data.nTemplateGroup == 998 || data.nTemplateType == 998)
                return null;
            String tmpltId = data.strTemplateID;
            // On the tag list a tag row uses its first template's thumbnail; the untagged row gets
            // a built-in image from doThumbnailException instead.
            if (mnSlideSort == 1 && mPageType == 1041) {
                if (data.nTemplateGroup == 65534) {
                    return null;
                }
                else {
                    tmpltId = SlideTagManager.getInstance().getFirstTemplateId(false, data.nTemplateGroup, data.strTemplateID);
                }
            }
            
            if (tmpltId != null)
            	path = msdCardPath + "/YouFrameDevice/TemplateDownload/" + tmpltId + "/Thumbnail.png";
		}
		else if (mnSelectedTab == 1 || mnSelectedTab == 2) {
			ViewerFileData data = (ViewerFileData) adapter.getItem(idx);
            if (data == null)
                return null;
            if (mnSelectedTab == 1)
            	path = msdCardPath + "/YouFrameDevice/TemplateDownload/Image/" + data.file_thumbnail;
            else if (mnSelectedTab == 2)
            	path = msdCardPath + "/YouFrameDevice/TemplateDownload/Video/" + data.file_thumbnail;
		}
		else if (mnSelectedTab == 6) {
			YouTubeVideoData data = (YouTubeVideoData) adapter.getItem(idx);
            if (data == null)
                return null;
            // Only single videos have a thumbnail file; playlists use getThumbnailPathArray.
            if (data.youtube_play_list == 0)
            	path = msdCardPath + "/YouFrameDevice/TemplateDownload/Video/" + data.youtube_id + ".jpg";
		}
    
        return path;
    }
    
    /**
     * Builds the local paths for the slots of a group cell; an empty list means nothing to show
     * yet.
     */
    private ArrayList<String> getThumbnailPathArray(int idx) {

    	ArrayList<String> arPath = new ArrayList<String>();
        
        String path = null;
        String tmpltId = null;
        if (mnSelectedTab == 0) {
			TemplateData data = (TemplateData) adapter.getItem(idx);
            if (data == null)
                return arPath;
            
            // Tab 0 uses the templates matched to the tag, tabs 1 and 2 the files of the folder.
            ArrayList<String> arTmpltId = SlideTagManager.getInstance().getMatchedTemplateIdArray(false, data.nTemplateGroup, data.strTemplateID, 4);
            if (arTmpltId == null)
                return arPath;
            
            for (int i = 0; i < arTmpltId.size(); i++) {
                tmpltId = arTmpltId.get(i);
                if (tmpltId == null || tmpltId.length() == 0)
                    continue;
                path = msdCardPath + "/YouFrameDevice/TemplateDownload/" + tmpltId + "/Thumbnail.png";
                arPath.add(path);
            }
            
            arTmpltId.clear();
		}
		else if (mnSelectedTab == 1 || mnSelectedTab == 2) {
			ViewerFileData data = (ViewerFileData) adapter.getItem(idx);
            if (data == null)
                return arPath;

            ArrayList<ViewerFileData> arViewerFileData = SlideTagManager.getInstance().getFileDataArray(false, mnSelectedTab, data.file_folder, 4);
            if (arViewerFileData == null)
                return arPath;
            
            for (int i = 0; i < arViewerFileData.size(); i++) {
                ViewerFileData viewerFileData = arViewerFileData.get(i);
                if (viewerFileData == null)
                    continue;
                
                if (mnSelectedTab == 1)
                	path = msdCardPath + "/YouFrameDevice/TemplateDownload/Image/" + viewerFileData.file_thumbnail;
                else if (mnSelectedTab == 2)
                	path = msdCardPath + "/YouFrameDevice/TemplateDownload/Video/" + viewerFileData.file_thumbnail;
                arPath.add(path);
            }
            
            arViewerFileData.clear();
		}else if (mnSelectedTab == 6) {
			YouTubeVideoData data = (YouTubeVideoData) adapter.getItem(idx);
            if (data == null || data.youtube_play_list == 0)
                return arPath;
            
            // comma separated video ids of the playlist, fetched in the background when missing
            String ids = YouFrameUtils.getSharedPreferencesStringValue(getApplicationContext(), "YouFrameEditor", data.youtube_id, "");
            // Each successful background fetch schedules a refresh pass, which calls back here and
            // then finds the ids.
            if (YouFrameUtils.isEmpty(ids)) {
                new Thread(new Runnable() {
                    public void run() {
            			if (YouTubeManager.getInstance().onGetYouTubePlVideoInfoThread(data.youtube_id, "", ""))
	                        startYouTubeListRefreshRunnable();
                    }
                }).start();
            }else {
            	List<String> liComma = Arrays.asList(ids.split(","));
            	if (liComma != null) {
            		String id = null;
                    for (int i = 0; i < liComma.size(); i++) {
                    	id = liComma.get(i);
                    	if (YouFrameUtils.isEmpty(id))
                    		continue;
                    	path = msdCardPath + "/YouFrameDevice/TemplateDownload/Video/" + id + ".jpg";
                        arPath.add(path);
                    }
            	}
            }
		}
        return arPath;
    }
    
    /**
     * Debounces refresh passes: each call cancels a pending one and posts it again 500 ms later,
     * so a burst of downloads leads to one message 3.
     */
    private void startYouTubeListRefreshRunnable() {
    	if (mYouTubeListRefreshRunnable == null)
            mYouTubeListRefreshRunnable = new YouTubeListRefreshRunnable();
        m_ParsingHandler.removeCallbacks(mYouTubeListRefreshRunnable);
        m_ParsingHandler.postDelayed(mYouTubeListRefreshRunnable, 500);
    }
    
    /**
     * Handles items with built-in images: the untagged row on the tag list and the HDMI entry.
     * Returns true so no file is looked up for them.
     */
    private boolean doThumbnailException(int idx, boolean bCheckCnt) {
    	
        if (mPageType == 1041 && mnSelectedTab == 0 && mnSlideSort == 1) {
			TemplateData data = (TemplateData) adapter.getItem(idx);
            if (data != null && data.nTemplateGroup == 65534) {
                if (!bCheckCnt || (bCheckCnt && mnValidThumbCount < MAX_VALID_THUMB)) {
                	setBitmapAtToAdapter(BitmapFactory.decodeResource(getResources(), R.drawable.tag_untaggede), idx, true);
                }
                return true;
            }
        }else if (mnSelectedTab == 2) {
			ViewerFileData data = (ViewerFileData) adapter.getItem(idx);
            if (data != null && data.file_type == 3) {
                if (!bCheckCnt || (bCheckCnt && mnValidThumbCount < MAX_VALID_THUMB)) {
                	loadHdmiThumbnail(idx, true);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Shown after a socket error: OK leaves this page and marks the result so parents close too;
     * the other button opens device selection, whose result updates the server address.
     */
    public void popNetworkConnectDlg() {

		LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
	    TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
	    if (tvTitle != null) {
	    	tvTitle.setText(R.string.popup_yf_connection);
	    }

		LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
	    TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);
	    if (tvText != null) {
	    	tvText.setText(R.string.popup_wifi_text);
	    }
	    
        new AlertDialog.Builder(this)
        .setCustomTitle(loTitle)
        .setView(loBody)
        .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
				mbNetErrorClose = true;
				doFinish();
            }
        })
        .setNegativeButton(getResources().getString(R.string.popup_sel_youframe), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent(getBaseContext(), YouFrameSelectActivity.class);
				startActivityForResult(intent, 1794);
				overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
            }
        })
        .show();

    }
    
    /**
     * Another client holds the device: OK asks the server to disconnect it and shows the busy
     * dialog; cancel drops the socket thread.
     */
    public void popExistingClientDlg() {

		LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
	    TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
	    if (tvTitle != null) {
	    	tvTitle.setText(R.string.popup_yf_connection);
	    }

		LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
	    TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);
	    if (tvText != null) {
	    	tvText.setText(R.string.popup_exist_msg);
	    }
	    
        new AlertDialog.Builder(this)
        .setCustomTitle(loTitle)
        .setView(loBody)
        .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	if (mSocketThread != null) {
            		m_BusyUiHandler.sendEmptyMessage(1);
            		mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_OTHER_CLIENT_DISCONNECT, null, null);
            	}
            }
        })
        .setNegativeButton(getResources().getString(R.string.popup_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
    			releaseSocketThread();
            }
        })
        .show();

    }

    public void popViewerUpdate() {
	}
    
    /**
     * Asks for the device password and saves it as "Password_" plus the "LastPasswordQuery" value,
     * then asks the socket thread to check it; an empty entry drops the socket thread.
     */
    public void popDevicePassword() {

		LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
	    TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
	    if (tvTitle != null) {
	    	tvTitle.setText(R.string.password);
	    }

		LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_edit, null);
	    EditText edName = (EditText) loBody.findViewById(R.id.popup_edit);
	    if (edName != null) {
	    	edName.setHint(getResources().getString(R.string.type_password));
	    	edName.setText("");
	    }

        new AlertDialog.Builder(this)
        .setCustomTitle(loTitle)
        .setView(loBody)
        .setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
    			String password = null;
    			if (edName != null) {
    				password = edName.getText().toString();
    			}
        		if (mSocketThread != null && password != null && password.length() > 0) {
    				SharedPreferences pref = getSharedPreferences("YouFrameEditor", 0);
    				String query = pref.getString("LastPasswordQuery", "");
    				SharedPreferences.Editor editor = pref.edit();
    				editor.putString("Password"+"_"+query, password);
    				editor.commit();
    				m_BusyUiHandler.sendEmptyMessage(1);
    				mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_PASSWORD_CHECK, null, null);
    			}
        		else {
        			releaseSocketThread();
                }
            }
        })
        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
    			releaseSocketThread();
            }
        })
        .show();

	}
	
	/**
	 * Stops the shared socket thread and clears the static default, so the next startSocketThread
	 * creates a new connection.
	 */
	private void releaseSocketThread() {
		if (mSocketThread != null) {
			mSocketThread.TerminateThread();
        }
		mSocketThread = null;
		mSocketCB = null;
		mSocketReady = false;
		SocketClientThread.setDefaultSocketThread(null);
		SocketClientThread.setSocketReady(mSocketReady);
	}

	/**
	 * Reuses the shared socket thread if one exists, only swapping in this instance's callback;
	 * otherwise starts a new one to the saved address. Returns true only when a reused thread
	 * reports it is ready.
	 */
	private boolean startSocketThread() {
		
		if (mSocketCB == null)
			mSocketCB = new SocketCallback();

		mSocketThread = SocketClientThread.getDefaultSocketThread();
		if (mSocketThread == null) {
			mSocketThread = new SocketClientThread(getApplicationContext(), msIPAddress, mnPort);
			mSocketThread.setCallBack(mSocketCB);
			mSocketThread.start();
			SocketClientThread.setDefaultSocketThread(mSocketThread);
		}else {
			mSocketThread.setCallBack(mSocketCB);
			mSocketReady = mSocketThread.getSocketReadyInitCheckingFinished();
			return mSocketReady;
		}
		return false;
	}
	
	/**
	 * Persists the server address under the keys onCreate reads.
	 */
	private void saveServerInfo() {
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("ServerIp", msIPAddress);
		editor.putInt("ServerPort", mnPort);
		editor.commit();
	}
	
    /**
     * Queues every position whose cell is not on screen or lacks its thumbnail, with downloads
     * allowed, then marks the pass done with message 5.
     */
    public void MakeThumbnailViewerSlide() {

	    boolean bLateAfterAdd = true;
	    // getCurAddedBmpSize returns 0, so the scan starts at the first position.
	    int nStart = bLateAfterAdd ? adapter.getCurAddedBmpSize() : 0;

        for (int i = nStart; i < adapter.getCount(); i++) {
            if (mStopThread)
                return;

            GridItemView2 giv = null;
            try {
				giv = (GridItemView2) mGridView.findViewById(i);
            } catch (Exception e) {
            	continue;
			}
            if (giv == null || !giv.isThumbnailLoaded()) {
                requestMakeThumbnail(i, true, true);
            }
        }
        m_ParsingHandler.sendEmptyMessage(5);
    }
	
	/**
	 * Thumbnail pass run on ThumbnailThread; with multiple-socket support it hands over to
	 * MakeThumbnailViewerSlide.
	 */
	public void MakeThumbnailSeverItems() {

		if (adapter == null)
			return;

		int nStart;
		if (mGridView == null)
			return;
		
	    if (mSocketThread != null && mSocketThread.isSupportMultipleSocket()) {
	    	MakeThumbnailViewerSlide();
	    	return;
	    }
		boolean bLateAfterAdd = true;
		nStart = bLateAfterAdd ? adapter.getCurAddedBmpSize() : 0;
		
		for (int i = nStart; i < adapter.getCount(); i++) {

			if (mStopThread)
				return;

			// Without multiple-socket support at most MAX_VALID_THUMB thumbnails are queued in one
			// pass, and none of them asks the server.
			if (mnValidThumbCount >= MAX_VALID_THUMB)
				break;
			
			GridItemView2 giv = null;
			try {
				giv = (GridItemView2) mGridView.findViewById(i);
	        } catch (Exception e) {
	        	continue;
			}
			
	        if (giv == null || !giv.isThumbnailLoaded()) {
				requestMakeThumbnail(i, true, false);
	        }
		}

        m_ParsingHandler.sendEmptyMessage(5);
    }
	
    /**
     * Group cells with four small thumbnails are used on page 1041 for tag-sorted slides, images,
     * videos and YouTube, except the untagged row, the HDMI entry and single videos.
     */
    private boolean isGroupThumbnailNeeded(int idx) {

        if (mPageType == 1041 && 
                ((mnSelectedTab == 0 && mnSlideSort == 1) || mnSelectedTab == 1 || mnSelectedTab == 2 || mnSelectedTab == 6 )) {
            
        	if (mnSelectedTab == 0 && mnSlideSort == 1) {
				TemplateData data = (TemplateData) adapter.getItem(idx);
	            if (data != null && data.nTemplateGroup == 65534)
	                return false;
	            
	        }else if (mnYouFrameType == 1 && mnSelectedTab == 2) {
				ViewerFileData data = (ViewerFileData) adapter.getItem(idx);
	            if (data != null && data.file_type == 3)
	                return false;
	            
	        }else if (mnSelectedTab == 6) {
				YouTubeVideoData data = (YouTubeVideoData) adapter.getItem(idx);
	            if (data != null && data.youtube_play_list == 0)
	                return false;
	        }
            
        	return true;
        }
        
        return false;
    }

    /**
     * Holds the items of the current tab and, index for index, their thumbnails; three item lists
     * exist but getCount and getItem read only the one for mnSelectedTab.
     */
    class TemplateSlideAdapter extends BaseAdapter {
    
        private ArrayList<TemplateData> arPlItems;
        private ArrayList<ViewerFileData> arViewerFileItems;
        private ArrayList<YouTubeVideoData> arYouTubeVideoItems;
        /**
         * arBitmaps holds single thumbnails and slot 0 of group cells; arBitmaps2 to arBitmaps4
         * hold slots 1 to 3.
         */
        private ArrayList<Bitmap> arBitmaps;
        private ArrayList<Bitmap> arBitmaps2;
        private ArrayList<Bitmap> arBitmaps3;
        private ArrayList<Bitmap> arBitmaps4;
        /**
         * One value per item, kept in step with the bitmap lists.
         */
        private ArrayList<Integer> arChecked;
        private Context maincon;
        /**
         * Last position that received a bitmap through setBitmapAt; releaseAdapter resets it to
         * -1.
         */
        private int mnLastBmpAddedIdx = -1;
        
        private int mdisplay_width;
        private int mcell_width;
        private int mcell_height;
        private int mPageType;
        private float mDensity;
        
        private int deviceW = mnWidth;
        
        public TemplateSlideAdapter(Context context, int type, int width, float density) {
            maincon = context;
            mPageType = type;
            mdisplay_width = width;
            mDensity = density;
            // Cell size from the design width: 351 in portrait gives a height of (int)(351 *
            // 1.4662005) = 514.
            mcell_width = getCurrentVlaue(mbLandscape ? 429 : 351, deviceW);
            mcell_height = (int) (mcell_width * 1.4662005f);
            arPlItems = new ArrayList<TemplateData>();
            arViewerFileItems = new ArrayList<ViewerFileData>();
            arYouTubeVideoItems = new ArrayList<YouTubeVideoData>();
            arBitmaps = new ArrayList<Bitmap>();
            arBitmaps2 = new ArrayList<Bitmap>();
            arBitmaps3 = new ArrayList<Bitmap>();
            arBitmaps4 = new ArrayList<Bitmap>();
            arChecked = new ArrayList<Integer>();
        }
        
        public void setPageType(int type) {
        	mPageType = type;
        }

        /**
         * Every add appends an empty slot to each parallel list, so a position indexes the items,
         * bitmaps and checks alike.
         */
        public void addSubItem() {
        	if (arBitmaps != null)
                arBitmaps.add(null);
        	if (arBitmaps2 != null)
                arBitmaps2.add(null);
        	if (arBitmaps3 != null)
                arBitmaps3.add(null);
        	if (arBitmaps4 != null)
                arBitmaps4.add(null);
        	if (arChecked != null)
                arChecked.add(0);
        }
        
        public void addItem(TemplateData item) { 
            arPlItems.add(item);
            addSubItem();
        }
        
        public void addItem(ViewerFileData item) { 
            arViewerFileItems.add(item);
            addSubItem();
        }

        public void addItem(YouTubeVideoData item) { 
        	arYouTubeVideoItems.add(item);
            addSubItem();
        }
        
        @Override
        public int getCount() {
            return mnSelectedTab == 0 ? arPlItems.size() : (mnSelectedTab == 6 ? arYouTubeVideoItems.size() : arViewerFileItems.size());
        }

        @Override
        public Object getItem(int position) {
        	if (mnSelectedTab == 0) {
        		if (position >= 0 && position < arPlItems.size())
                    return arPlItems.get(position);
        	}else if (mnSelectedTab == 6) {
        		if (position >= 0 && position < arYouTubeVideoItems.size())
                    return arYouTubeVideoItems.get(position);
        	}else {
        		if (position >= 0 && position < arViewerFileItems.size())
                    return arViewerFileItems.get(position);
        	}
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getCurAddedBmpSize() {
            return 0;
        }
        
        /**
         * Out-of-range positions give null rather than throwing, so stale messages are harmless.
         */
        public Bitmap getBitmapAt(int idx) {
            return (idx >= 0 && idx < arBitmaps.size()) ? arBitmaps.get(idx) : null;
        }
        
        public void setBitmapAt(int idx, Bitmap bmp) {
            if (idx >= 0 && idx < arBitmaps.size()) {
                arBitmaps.set(idx, bmp);
                mnLastBmpAddedIdx = idx;
            }
        }

        /**
         * thumbIdx 0 to 3 selects the slot list; any other value or a bad position gives null.
         */
        public Bitmap getGpBitmapAt(int idx, int thumbIdx) {
        	return ((thumbIdx == 0 && arBitmaps != null && idx >= 0 && idx < arBitmaps.size()) ? arBitmaps.get(idx) :
        		((thumbIdx == 1 && arBitmaps2 != null && idx >= 0 && idx < arBitmaps2.size()) ? arBitmaps2.get(idx) :
            		((thumbIdx == 2 && arBitmaps3 != null && idx >= 0 && idx < arBitmaps3.size()) ? arBitmaps3.get(idx) :
                		((thumbIdx == 3 && arBitmaps4 != null && idx >= 0 && idx < arBitmaps4.size()) ? arBitmaps4.get(idx) : null))));
        }
        
        public void setGpBitmapAt(int idx, int thumbIdx, Bitmap bmp) {
        	if (thumbIdx == 0 && arBitmaps != null && idx >= 0 && idx < arBitmaps.size()) {
        		arBitmaps.set(idx, bmp);
        	}else if (thumbIdx == 1 && arBitmaps2 != null && idx >= 0 && idx < arBitmaps2.size()) {
        		arBitmaps2.set(idx, bmp);
        	}else if (thumbIdx == 2 && arBitmaps3 != null && idx >= 0 && idx < arBitmaps3.size()) {
        		arBitmaps3.set(idx, bmp);
        	}else if (thumbIdx == 3 && arBitmaps4 != null && idx >= 0 && idx < arBitmaps4.size()) {
        		arBitmaps4.set(idx, bmp);
        	}
        }
        
        public int getCheckedAt(int idx) {
        	return (idx >= 0 && idx < arChecked.size()) ? arChecked.get(idx) : 0;
        }
        
        public void setCheckedAt(int idx, int value) {
            if (idx >= 0 && idx < arChecked.size()) {
                arChecked.set(idx, value);
            }
        }

        /**
         * Clears every item list and recycles all cached bitmaps; the adapter is empty afterwards.
         */
        public void releaseAdapter() {
        	if (arPlItems != null)
                arPlItems.clear();
        	if (arViewerFileItems != null)
                arViewerFileItems.clear();
        	if (arYouTubeVideoItems != null)
                arYouTubeVideoItems.clear();
        	if (arChecked != null)
                arChecked.clear();
        	int i = 0;
        	if (arBitmaps != null) {
                for (i = 0; i < arBitmaps.size(); i++) {
                	Bitmap bmp = arBitmaps.get(i);
            		if (bmp != null)
            			bmp.recycle();
                }
                arBitmaps.clear();
        	}
        	if (arBitmaps2 != null) {
                for (i = 0; i < arBitmaps2.size(); i++) {
                	Bitmap bmp = arBitmaps2.get(i);
            		if (bmp != null)
            			bmp.recycle();
                }
                arBitmaps2.clear();
        	}
        	if (arBitmaps3 != null) {
                for (i = 0; i < arBitmaps3.size(); i++) {
                	Bitmap bmp = arBitmaps3.get(i);
            		if (bmp != null)
            			bmp.recycle();
                }
                arBitmaps3.clear();
        	}
        	if (arBitmaps4 != null) {
                for (i = 0; i < arBitmaps4.size(); i++) {
                	Bitmap bmp = arBitmaps4.get(i);
            		if (bmp != null)
            			bmp.recycle();
                }
                arBitmaps4.clear();
        	}
            mnLastBmpAddedIdx = -1;
        }
        
        /**
         * Binds a cell for the current tab, then sets the position as the view id so thumbnail
         * messages can find it.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	
            boolean bFolder = false;
    		// Folder cells are used in the same cases as group thumbnails; on the YouTube tab only
    		// playlists are folders.
    		if (mPageType == 1041 &&
    				((mnSelectedTab == 0 && mnSlideSort == 1) || mnSelectedTab == 1 || mnSelectedTab == 2 || mnSelectedTab == 6 )) {
	    		if (mnSelectedTab == 6) {
	    			if (arYouTubeVideoItems.get(position).youtube_play_list == 1) {
	    				bFolder = true;
	    			}else {
	    				bFolder = false;
	    			}
	    		}else {
	    			bFolder = true;
	    		}
    		}
    		
    		if (mnYouFrameType == 1 && mPageType == 1041 && mnSelectedTab == 2) {
    			ViewerFileData data = (ViewerFileData) adapter.getItem(position);
                if (data != null && data.file_type == 3)
                	bFolder = false;
    		}

    		boolean bGroupThumbnail = isGroupThumbnailNeeded(position);
            GridItemView2 giv = null;
            if (convertView != null)
            	giv = (GridItemView2) convertView;
            
            // A recycled view is reused only when it has the same folder kind; otherwise a new
            // cell is built.
            if (giv == null || giv.isMySlideFolder() != bFolder) {
                if (!bFolder)
                    giv = new GridItemView2(maincon, mPageType, mnWidth, mDensity, mcell_width, mcell_height, mbLandscape, bGroupThumbnail, false);
                else
                    giv = new GridItemView2(maincon, mPageType, mnWidth, mDensity, mcell_width, mcell_height, true, position, mbLandscape, bGroupThumbnail, false);
            }
    
            if (bFolder)
                 giv.setFolderIdx(position);

            giv.setGroupThumb(bGroupThumbnail);
           
            if (mnSelectedTab == 0) {
            	TemplateData data = (TemplateData) adapter.getItem(position);
                // Padding cells added by the slide parsers are hidden and get no thumbnail.
                if (data.nTemplateGroup == 998 || data.nTemplateType == 998) {
                    giv.setVisibility(View.INVISIBLE);
                    return giv; 
                }
                
                String title = data.strTemplateName;
                title = YouFrameUtils.convertXmlString(title);
                giv.setTitle(title);

                // Rows whose group is 65533 or whose type is 65534 or 65532 get empty info lines;
                // the others show the step count and template id.
                if (data.nTemplateGroup != 65533 && 
                		data.nTemplateType != 65534 && 
                		data.nTemplateType != 65532 ) {
                    giv.setStepInfo(getActualTmpltStep(data.nTemplateType, data.nTemplateItemCnt));
                    giv.setDateInfo(data.strTemplateID);
                }
                else {
                	giv.setInfo01("");
                	giv.setInfo02("");
                }
            }
            
            else if (mnSelectedTab == 6){
        		YouTubeVideoData data = (YouTubeVideoData) adapter.getItem(position);
                if(data != null) {
                	if (data.youtube_play_list == 0) {
	                    giv.setTitle(data.youtube_title);

	                    // Play time in seconds as hh:mm:ss, for example 59 gives "00:00:59"; for a
	                    // playlist the value is shown in parentheses after the title.
	                    int h = data.youtube_play_time / 3600;
	                    int m = (data.youtube_play_time % 3600) / 60;
	                    int s = (data.youtube_play_time % 3600) % 60;
	                    giv.setInfo01((h <= 9 ? "0"+h : h) + ":" + (m <= 9 ? "0"+m : m) + ":" + (s <= 9 ? "0"+s : s));
                	}else {
	                    giv.setTitle(data.youtube_title + " (" + data.youtube_play_time + ")");
                	}
                }
            }else {
        		ViewerFileData data = (ViewerFileData) adapter.getItem(position);
                if(data != null) {
                    if (mnSelectedTab == 2 && data.file_type == 3) {
                        giv.setTitle("HDMI IN");
                    }else if (mPageType == 1041) {
                        String title = data.file_info_02;
                        title = YouFrameUtils.convertXmlString(title);
                        // With the HDMI entry at position 0, position 1 shows the item count of
                        // folder 0.
                        title += " (" + SlideTagManager.getInstance().getFolderItemCount(mbHdmiAdded ? position - 1 : position) +")";
                        giv.setTitle(title);
                    }else {
                        String title = data.file_name;
                        title = YouFrameUtils.convertXmlString(title);
                        giv.setTitle(title);
                        giv.setInfo01(data.file_info_01);
                        if (mnSelectedTab == 2) {
                        	giv.setInfo02("");
                        }else {
                            giv.setInfo02(data.file_info_02);
                        }
                    }
                }
            }

            giv.setVisibility(View.VISIBLE);
            
    		if (bGroupThumbnail) {
    			giv.setThumbnailBitmap(getGpBitmapAt(position, 0), 0);
    			giv.setThumbnailBitmap(getGpBitmapAt(position, 1), 1);
    			giv.setThumbnailBitmap(getGpBitmapAt(position, 2), 2);
    			giv.setThumbnailBitmap(getGpBitmapAt(position, 3), 3);
    		}else {
                // A miss here queues the position for the worker, which repaints this cell when
                // the bitmap is ready.
                giv.setThumbnailBitmap(getValidBitmap(position));
    		}
    		
            giv.setThumbnailScaleType(mnSelectedTab == 6 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.CENTER_INSIDE);
            
            giv.setId(position);
            return giv;
        }

    }
    
    /**
     * One queued request: the position, whether MAX_VALID_THUMB limits loading, and whether
     * missing files may be requested from the server.
     */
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
    
    /**
     * Single worker that drains marThumbnailItem in order and exits when the queue is empty or the
     * activity pauses, clearing mbThumbnailMakeThreadRunning under the lock so the next request
     * starts a new worker.
     */
    private class ThumbnailMakeThread extends Thread {

        @Override
        public void run() {
            while (!mStopThread) {
                ThumbnailItem item;
                synchronized (TemplateSlideActivity2.this) {
                    if(marThumbnailItem.size() == 0){
                        mbThumbnailMakeThreadRunning = false;
                        return;
                    }
                    item = marThumbnailItem.get(0);
                    marThumbnailItem.remove(0);
                    // Records which adapter this item came from, so the bitmap setters can drop a
                    // result after a tab switch.
                    mThumbMakeAdapter = adapter;
                }
                
                if(item == null) {
                    continue;
                }
                
                // Count before the step, to tell whether this item stored a new single thumbnail.
                int nLast = mnValidThumbCount;
                onThumbnailMakeThread(item.idx, item.check_cnt, item.thumb_request);
                if (!mStopThread) {
                	// Trimming runs only after a new thumbnail was stored and more than 70 (60 +
                	// 10) are held. Position 0 never triggers it.
                	// It runs on the UI thread, where cells are bound, so that it can keep the bitmaps
                	// that cells on screen draw.
                	if (item.idx != 0 && nLast != mnValidThumbCount && mnValidThumbCount > MAX_VALID_THUMB + ADDITIONAL_THUMB_CNT) {
                		final int nIdx = item.idx;
                		m_ThumbRefreshHandler.post(new Runnable() {
                			public void run() {
                				recycleThumbnail(nIdx);
                			}
                		});
                	}
                }else {
                    // Paused: the flag is cleared so onResume, which also resets it, can start a
                    // new worker.
                    synchronized (TemplateSlideActivity2.this) {
                        mbThumbnailMakeThreadRunning = false;
                    }
                	return;
                }
            }
            synchronized (TemplateSlideActivity2.this) {
                mbThumbnailMakeThreadRunning = false;
            }
        }
    }
    
	/**
	 * Background thumbnail pass started by message 3 of m_ParsingHandler.
	 */
	class ThumbnailThread extends Thread {
		
		public void run() {

			mnThumbThreadRunning = true;
			MakeThumbnailSeverItems();
		}
	}
	
	/**
	 * Fetches the videos of mAddedYouTubeFile's playlist off the UI thread, then adds them to the
	 * adapter on the UI thread and starts a thumbnail pass.
	 */
	class YouTubeListThread extends Thread {
		
		public void run() {

			m_BusyUiHandler.sendEmptyMessage(1);
	        YouTubeManager.getInstance().onGetYouTubePlVideoInfoThread(mAddedYouTubeFile.youtube_id, "", "");

	        ArrayList<YouTubeVideoData> arNewYouTubeVideoData = new ArrayList<YouTubeVideoData>();
	        if (YouTubeManager.getInstance().marPlVideoData == null || YouTubeManager.getInstance().marPlVideoData.size() == 0) {
	        	m_BusyUiHandler.sendEmptyMessage(2);
	            return;
	        }

	        ArrayList<IDSelectData> arPlVideoData = YouTubeManager.getInstance().marPlVideoData;
        	// Each playlist video becomes a single-video entry; item_info becomes the play time in
        	// seconds through getSafeInteger.
        	for (int i = 0; i < YouTubeManager.getInstance().marPlVideoData.size(); i++) {
        		YouTubeVideoData videoInfo = new YouTubeVideoData();
        		videoInfo.youtube_id = arPlVideoData.get(i).item_id;
        		videoInfo.youtube_title = arPlVideoData.get(i).item_title;
        		videoInfo.youtube_play_time = YouFrameUtils.getSafeInteger(arPlVideoData.get(i).item_info);
        		videoInfo.youtube_play_list = 0;
        		arNewYouTubeVideoData.add(videoInfo);
        	}
            
            // The posted runnable refreshes the grid, starts thumbnails and closes the busy dialog
            // that this thread opened.
            m_ParsingHandler.post(new Runnable() {
                public void run() {
                    // Items are added on the UI thread.
                    for (int i = 0; i < arNewYouTubeVideoData.size(); i++) {
                        YouTubeVideoData viewerFileData = arNewYouTubeVideoData.get(i);
                        if (viewerFileData == null)
                            continue;
                        adapter.addItem(viewerFileData);
                    }
                    arNewYouTubeVideoData.clear();
                    mbAdapterAdding = false;
                    m_ParsingHandler.sendEmptyMessage(2);
                    m_ParsingHandler.sendEmptyMessage(3);
                    m_BusyUiHandler.sendEmptyMessage(2);
                }
            });
		}
	}
	
	/**
	 * Starts a new thumbnail pass; scheduled by startYouTubeListRefreshRunnable after downloads.
	 */
	private class YouTubeListRefreshRunnable implements Runnable {

		@Override
		public void run() {
			m_ParsingHandler.sendEmptyMessage(3);
		}
	}
}
