/*
 * Shows one grid whose contents depend on the "PageType" extra: template groups or tags, the
 * template slides of one group, locally saved slides, slides held on a connected device, or fonts.
 * The user can open, check, delete, upload or download items. onCreate builds a
 * TemplateSlideAdapter and posts message 1 to m_ParsingHandler, which runs startParsing on the
 * main thread after 100 ms. The parse methods fill the adapter, then post 2 to refresh the grid
 * and 3 to start a ThumbnailThread. Worker threads put thumbnails into the adapter and post the
 * position to mThumbRefreshHandler, which repaints the GridItemView whose view id equals that
 * position. Device pages share a SocketClientThread whose SocketCallback feeds mSocketHandler, and
 * the flag mStopThread, set on pause and before any child activity starts, makes every loop stop.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallabex.youframeeditor.controls.CustomerCodeManager;
import com.jallabex.youframeeditor.controls.DynamicView;
import com.jallabex.youframeeditor.controls.GridItemView;
import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.data.FontData;
import com.jallabex.youframeeditor.data.SlideTagData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.SubItemFolderData;
import com.jallabex.youframeeditor.data.TagItemData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateFolderData;
import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.network.TransferSocketManager;
import com.jallabex.youframeeditor.parser.FontInfoListXMLParser;
import com.jallabex.youframeeditor.parser.TemplateDownloadListXMLParser;
import com.jallabex.youframeeditor.parser.TemplateGroupDefineParser;
import com.jallabex.youframeeditor.parser.TemplateItemsXMLParser;
import com.jallabex.youframeeditor.parser.TemplateMySlideParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameDefine;
import com.jallabex.youframeeditor.utils.YouFrameFontUtils;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class TemplateSlideActivity extends Activity { 
	public static final String TAG = "TemplateSlideActivity";
	/**
	 * Controls the extra "customer template" grid entry (group id 0xFFFF), its click handling and
	 * the creation of CustomerCodeManager. This class only reads it and never assigns it.
	 */
	private boolean SUPPORT_CUSTOMER_CODE = true;
	/**
	 * mLocale holds the three-letter ISO 639-2 language code of the default locale, read after the
	 * stored language preference is applied; "kor" selects Korean names. msdCardPath is the
	 * storage root from SlideTagManager and prefixes every file path this class builds.
	 */
	private String mLocale, msdCardPath;
	private ArrayList<String>		marsTmpltIdTrans;
	/**
	 * The group handed in by the parent group page; only slide pages set it. Group id 9 lists
	 * several groups together, and group id 999 marks entries that are saved slides rather than
	 * template types.
	 */
	private TemplateGroupData       mTmlptGpData;
	/**
	 * Folders of locally saved slides, filled once by parseMySlideList. It stays null until then,
	 * and __addTemplateSlideToAdapter reads it without a null check, so parseMySlideList must run
	 * first.
	 */
	private ArrayList<TemplateFolderData> marTemplateFolderData;
	/**
	 * Copied from the intent in onCreate. It selects the layout, the adapter list, the parser, the
	 * thumbnail paths and which action buttons appear.
	 */
	private int		                mPageType = 0;
	private TemplateSlideAdapter	adapter;
	/**
	 * Runs parallel to the adapter positions on slide pages: it holds the saved-slide id for
	 * entries with group 999 and "" for template-type headers and padding cells. Every adapter add
	 * on those pages must also append here, or position lookups return the wrong id or throw.
	 */
	private ArrayList<String>       marTmpltId;
	/**
	 * Slides tapped on page type 1041, sent back to the caller under "AddedSlide". Each tap
	 * appends, so the same slide can appear more than once.
	 */
	private ArrayList<TemplateData> marAddedSlide;
    /**
     * Set to 1 when the page was opened from the editor; doFinish then reopens the group page at
     * the same group.
     */
    private int                     mnFromEdit = 0;
    private int                     mnSelectedGroupIdx = 0;
    private int                     mnSelectedSlideIdx = 0;
    private TransparentProgressDlg  mBusyUiDlg;
    /**
     * True while a parse method appends to the adapter. Message 2 of m_ParsingHandler skips
     * notifyDataSetChanged while it is set, so the grid never refreshes against a half-filled
     * list.
     */
    private boolean                 mbAdapterAdding = false;
    /**
     * Language code sent with viewer font-thumbnail requests. It stays 1033 unless the locale
     * matches one of the cases in onCreate.
     */
    private int                     mnCountryCode = 1033;
    private SocketClientThread      mSocketThread = null;
    private SocketCallback          mSocketCB = null;
    private boolean                 mSocketReady = false;
    private String                  msIPAddress = ""; 
    private int                     mnPort = 0;
    /**
     * Set when the user gives up after a connection error. It is returned to the caller, and a
     * child that returns it as true makes this page finish as well.
     */
    private boolean                 mbNetErrorClose = false;
    /**
     * Which socket job is pending: thumbnail download, slide removal or font removal; 0 means
     * none. doPendingSocketJob, doProgressSocketJob, doCompleteSocketJob and SocketCallback all
     * read it to route socket events.
     */
    private int                     mnSocketWaitMode = 0;
    /**
     * Latest progress count and total from the socket callbacks. doProgressSocketJob treats
     * mnProgPos == mnProgMax as the end of a thumbnail batch.
     */
    private int                     mnProgPos = 0, mnProgMax = 0;
    /**
     * Stored preference "SlideSort", default 1. 1 lists groups and slides by tag; 0 lists them by
     * template group.
     */
    private int                     mnSlideSort = 0;
    private BroadcastReceiver       mBroadcast = null, mBroadcast2 = null;
    /**
     * Set once a slide is opened in the editor. It is returned as "EditViewEntered" so that the
     * group page closes as well.
     */
    private boolean                 mEditViewEntered; 
    /**
     * Each action button has a "Hide" twin drawn in the inactive look. When at least one item is
     * checked, the real button is shown and its twin hidden; otherwise the reverse.
     */
    private Button                  mBtnSelectAll = null, mBtnUpLoad = null, mBtnUpLoadHide = null, 
                                    mBtnDownLoad = null, mBtnDownLoadHide = null, mBtnTrashcan = null,
                                    mBtnTrashcanHide = null;
    private GridView                mGridView;
    private float                   mfDensity;
    private Toast                   mToast = null;
    private int				        mnDisplayWidth; 
    /**
     * Request codes for the slide-list child page and the editor child. onActivityResult uses them
     * to decide whether this page should close as well.
     */
    private static final int        SLIDE_LIST = 1001;
    private static final int        SLIDE_EDIT = 1002;
    /**
     * Blocks a second device removal request until doCompleteSocketJob clears it after the device
     * answers.
     */
    private boolean                 mbRemoveRequesting = false;
    /**
     * Raw XML answer from the device to a removal request. checkRemoveResponse and
     * checkRemoveResponseFont scan it item by item.
     */
    private String                  mRemoveResponse;
    private CustomerCodeManager     mCustomerCodeManager = null;
    /**
     * Set while applyRemovedItems rebuilds the adapter. Thumbnail loaders and the refresh handler
     * leave the adapter alone while it is set.
     */
    private boolean                 mbSlideDeleting = false;

	/**
	 * True when the display is narrower than 1024 px: the grid then has two columns instead of
	 * three. The same flag sets how many padding cells complete a row.
	 */
	private boolean mb2ColumnGrid;
	private int     mnThumbWidth, mnThumbHeight;
	/**
	 * Size in pixels of the font thumbnails written to storage by makeFontThumbnail.
	 */
	private static final int THUMBNAIL_WIDTH = 480;
	private static final int THUMBNAIL_HEIGHT = 270;

    /**
     * Receives messages from CustomerCodeManager. 0x1001 opens the code prompt, and 0x1002 means a
     * code was entered. Any value 0x2000-0x2FFF is an error whose low 12 bits pick the message;
     * for example, 0x2003 closes the busy dialog and shows error 3. Values from 0x4000 up only
     * refresh the grid. The 0x2000 test comes first, so error codes never count as a refresh.
     */
    private Handler mCustomerCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x1001) {
                if (mCustomerCodeManager != null)
                    mCustomerCodeManager.popupCustomerCode();
            }
            else if (msg.what == 0x1002) {
                if (mCustomerCodeManager != null) {
                	String customerCode = mCustomerCodeManager.getCustomerCode();
                    if (customerCode == null || customerCode.length() == 0)
                        popupCustomerCodeErrorMsg(2);
                    else {
                        // Stops parsing and thumbnail loops before leaving for the download page;
                        // onResume clears the flag again.
                        mStopThread = true;
                        Intent  intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
                        intent.putExtra("PageType", YouFrameDefine.PG_CUSTOMER_TMPLT_DL);
                        intent.putExtra("CustomerCode", customerCode);
                        startActivityForResult(intent, YouFrameDefine.PG_CUSTOMER_TMPLT_DL);
                    }
                }
            }
            else if ((msg.what&0xF000) == 0x2000) {
                // The busy dialog is closed before the error popup so the two never overlap.
                m_BusyUiHandler.sendEmptyMessage(2);
                popupCustomerCodeErrorMsg(msg.what&0x0FFF);
            }
            else if (msg.what >= 0x4000) {
                adapter.notifyDataSetChanged();
            }
        }
    };
	/**
	 * Shows (1) or dismisses (2) the transparent busy dialog. Other values do nothing. Worker
	 * threads post here rather than touching the dialog directly, because the dialog must be
	 * handled on the main thread.
	 */
	private Handler     m_BusyUiHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mBusyUiDlg = TransparentProgressDlg.show(R.style.style_trans_prog_dlg, TemplateSlideActivity.this, "", "", true, true, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dlg) {
						;
					}
				});
			}
			else if (msg.what == 2) {
				// The dialog is nulled after dismiss so that a repeated 2, or onPause, does not
				// dismiss it twice.
				if (mBusyUiDlg != null) {
				   mBusyUiDlg.dismiss();
				   mBusyUiDlg = null;
				}
			} 
		}
	};
    /**
     * Paired with mToast in showAddToast: the timer closes the toast 2000 ms after the last add.
     */
    CountDownTimer 					mCountDownTimer = null;
	private ParsingThread           mParseThread = null;
	/**
	 * Cooperative stop flag read by every parsing, thumbnail and socket loop in this class.
	 * onPause and the code that starts child activities set it; onResume clears it.
	 */
	private boolean                 mStopThread = false;
	/**
	 * False from the start of a parse until message 5 reports that the thumbnail pass is done.
	 * onResume restarts the thumbnail thread while it is false.
	 */
	private boolean     		    mThreadCompleted = true; 
    /**
     * Drives parsing on the main thread. 1 schedules 101 after 100 ms, and 101 runs startParsing.
     * 2 refreshes the grid, 3 starts a ThumbnailThread, 4 pushes loaded bitmaps into visible
     * cells, and 5 marks the thumbnail pass done. While mStopThread is set, every message is
     * dropped.
     */
    private Handler     			m_ParsingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mStopThread)
                return;
            if (msg.what == 1) {
                mStopThread = false;
                mThreadCompleted = false;
                // Parsing runs on this handler's thread, so startParsing is queued as message 101
                // and runs after a 100 ms delay.
                m_ParsingHandler.sendEmptyMessageDelayed (101, 100);
            }
            else if (msg.what == 2) { 
            	if (!mbAdapterAdding) { 
            	    adapter.notifyDataSetChanged();
            	    // Scrolls back to the group or slide the user came from, once only: the index
            	    // is reset to 0 so that later refreshes do not scroll again. Indexes 0 to 3
            	    // are not scrolled to.
            	    if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP && mnSelectedGroupIdx > 3) {
	                    mGridView.smoothScrollToPosition(mnSelectedGroupIdx);
            	        mnSelectedGroupIdx = 0;
            	    }
            	    else if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL && mnSelectedSlideIdx > 3) {
	                    mGridView.smoothScrollToPosition(mnSelectedSlideIdx);
            	        mnSelectedSlideIdx = 0;
            	    }
            	} 
            }
            else if (msg.what == 3) {
                switch (mPageType) {
                    case YouFrameDefine.PG_NEW_TEMPLATE_GP:
                    case YouFrameDefine.PG_NEW_TEMPLATE_SL:
                    case YouFrameDefine.PG_SL_MGMT_EDTR_SL:
                    case YouFrameDefine.PG_SL_MGMT_VIEWER_SL:
                    case 1041:
                    case YouFrameDefine.PG_FONT_MGR_EDTR:
                    case YouFrameDefine.PG_FONT_MGR_VIEWER:
                        // A ThumbnailThread starts only if nothing has stopped the page since the
                        // parse queued this message.
                        if (!mStopThread) {
                            mThumbnailThread = new ThumbnailThread();
                            mThumbnailThread.start();
                        }
                        break;
                }
            }
            else if (msg.what == 4) {
            	// Walks only up to one past the last position passed to setBitmapAt. Each cell is
            	// found by its view id, which getView sets to the cell's position.
            	for (int ii=0; ii<adapter.getCurAddedBmpSize(); ii++) { 
            	    if (mStopThread)
            	    	return;
            		GridItemView		giv = (GridItemView)mGridView.findViewById(ii);
            	    if (giv != null && !giv.isThumbnailLoaded()) {
            	    	giv.setThumbnailBitmap(adapter.getBitmapAt(ii));
            	        giv.invalidate();
            	    }
            	} 
            }
            else if (msg.what == 5) {
            	// Both flags are cleared here, on the main thread, whichever thumbnail path posted
            	// the completion.
            	mThreadCompleted = true;
            	mnThumbThreadRunning = false;
            }
            else if (msg.what == 101) {
                startParsing();
            }
        } 
    };

    private ThumbnailThread          mThumbnailThread = null;
    /**
     * Thumbnails are loaded in a window from mnFirstValidThumbPos to mnLastValidThumbPos, and
     * mnValidThumbCount counts the bitmaps held. mnLastRequestedPos is the last position above 0
     * that getView asked for; SubThumbThread keeps moving the window until it covers that
     * position.
     */
    private int                      mnFirstValidThumbPos = 0, mnLastValidThumbPos = 0, mnValidThumbCount = 0,
                                     mnLastRequestedPos = 0;
    /**
     * True while ThumbnailThread or the device thumbnail pass runs. getValidBitmap does not start
     * a SubThumbThread meanwhile.
     */
    private boolean                  mnThumbThreadRunning = false;
    private SubThumbThread           mSubThumbThread = null;
    /**
     * mnSubThumbThreadTriggered is set before the thread starts, so two quick getView calls cannot
     * start two threads. mbSubThumbLast gives the direction: true grows the window forward and
     * frees bitmaps at its start, false does the opposite.
     */
    private boolean                  mnSubThumbThreadRunning = false, mnSubThumbThreadTriggered = false, mbSubThumbLast = true;
    /**
     * Message codes carry a tag in the high 16 bits and a grid position in the low 16. For
     * example, THUMBNAIL_REQUEST_THUMB_VIEW|7 gives 0xfff10007, which decodes to position 7 and
     * the request tag; a position above 0xFFFF would spill into the tag.
     */
    private static final int 		 THUMBNAIL_REQUEST_THUMB_VIEW = 0xfff10000;
    private static final int 		 THUMBNAIL_PROGRESS_VIEW = 0xfff20000;
    /**
     * Positions whose thumbnail was already requested from the device, so that repeated getView
     * passes send no duplicate requests. onPause and startParsing clear it and set it to null;
     * getValidBitmap's device branch only runs once it exists again.
     */
    ArrayList<Integer>               marRequestIdx = null;
	/**
	 * Runs thumbnail events on the main thread, keyed by the high bits of what. 0 repaints the
	 * cell at the position. THUMBNAIL_REQUEST_THUMB_VIEW asks the socket thread to download that
	 * cell's thumbnail. THUMBNAIL_PROGRESS_VIEW means a file has arrived and should be loaded.
	 */
	private Handler mThumbRefreshHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			if (mStopThread)
				return;
			if (adapter == null)
				return;
			// For example, 0xfff20005 gives idx 5 with the progress tag, while a plain 12 gives
			// idx 12 with tag 0.
			int idx = msg.what&0x0000FFFF;
			if ((msg.what&0xFFFF0000) == 0) {
				if (adapter != null && mGridView != null && !mbSlideDeleting) {
        	        GridItemView giv = (GridItemView)mGridView.findViewById(idx);
        	        // The idx < getCount test drops repaint messages left over from an adapter
        	        // that deletion has since replaced with a shorter one.
        	        if (giv != null && idx < adapter.getCount()) {
        	            giv.setThumbnailBitmap(adapter.getBitmapAt(idx));
        	            giv.invalidate();
        	        }
				} 
			}
			else if ((msg.what&0xFFFF0000) == THUMBNAIL_REQUEST_THUMB_VIEW) {
			    if (adapter == null || mSocketThread == null)
			    	return;
			    // The list is created on the first request after onPause or startParsing has
			    // dropped it.
			    if (marRequestIdx == null)
			        marRequestIdx = new ArrayList<Integer>();
			    for (int ii=0; ii<marRequestIdx.size(); ii++) {
			        if (marRequestIdx.get(ii) == idx)
			            return;
			    }
			    // Slide thumbnails are requested by template id and font thumbnails by the local
			    // thumbnail path plus mnCountryCode. The last argument differs between the two
			    // kinds (19 or 22) and is passed to downloadViewerThumbnail as it stands.
			    if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_SL || mPageType == 1041) {
    		        TemplateData item = (TemplateData)adapter.getItem(idx);
    		        if (item == null)
    		            return;
			        mSocketThread.downloadViewerThumbnail(item.strTemplateID, idx, 0, 19);
			    }
			    else if (mPageType == YouFrameDefine.PG_FONT_MGR_VIEWER) {
			        FontData item = (FontData)adapter.getItem(idx);
    		        if (item == null)
    		        	return;
			        String file = YouFrameFontUtils.getFontThumbnailPath(item.msFileName, mLocale, msdCardPath+"/YouFrameDevice/Fonts/Thumbnail/", mPageType==YouFrameDefine.PG_FONT_MGR_VIEWER);
			        mSocketThread.downloadViewerThumbnail(file, idx, mnCountryCode, 22);
			    } 
			    // The position is recorded so that later getView passes for the same cell send no
			    // second request.
			    if (marRequestIdx != null)
			        marRequestIdx.add(idx); 
			}
			else if ((msg.what&0xFFFF0000) == THUMBNAIL_PROGRESS_VIEW) {
			    // Loads the file only if the cell still has no bitmap and is on screen. The path
			    // is built the same way as in the request, so the file just written is the one
			    // found.
			    if (adapter != null && mGridView != null && !mbSlideDeleting && (adapter.getBitmapAt(idx) == null)) {
                    GridItemView giv = (GridItemView)mGridView.findViewById(idx);
                    if (giv == null)
                        return;
    				String file = null;
	                if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_SL || mPageType == 1041) {
    	                TemplateData item = (TemplateData)adapter.getItem(idx);
    	                if (item == null)
    	                    return;
                        file = msdCardPath+"/YouFrameDevice/TemplateDownload/"+item.strTemplateID+"/Thumbnail.png";
	                }
                    else if (mPageType == YouFrameDefine.PG_FONT_MGR_VIEWER) {
	                    FontData item = (FontData)adapter.getItem(idx);
    	                if (item == null)
    	                	return;
	                	file = YouFrameFontUtils.getFontThumbnailPath(item.msFileName, mLocale, msdCardPath+"/YouFrameDevice/Fonts/Thumbnail/", mPageType==YouFrameDefine.PG_FONT_MGR_VIEWER);
                    }
	                if (YouFrameUtils.FileExists(file))
                        loadBitmapSetBitmapAt(idx, file, true);
			    } 
			}
		}
	};
	/**
	 * Group definitions parsed from the group definition XML, sorted, with nTmpltCnt counts added
	 * by parseTemplateGroup. getTmpltCnt and addGroupDataToAdapter read it.
	 */
	private ArrayList<TemplateGroupData>    marGroupData = null;
	/**
	 * Runs socket events on the main thread. 1 means the socket is ready, so the pending job
	 * starts; 2 is progress, and 9 is completion. 10 is a connection error, 11 another client, 12
	 * a viewer update, and 17 a password prompt. While mStopThread is set, everything except 10 is
	 * dropped, so a connection error still reaches the user on a stopped page.
	 */
	private Handler     mSocketHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        if (!mStopThread || msg.what == 10) {
	            if (msg.what == 1) {
	                doPendingSocketJob();
	            }
	            else if (msg.what == 2) {
	                doProgressSocketJob();
	            }
	            else if (msg.what == 9) {
	                doCompleteSocketJob();
	            }
	            else if (msg.what == 10) {
	                popNetworkConnectDlg();
	            }
	            else if (msg.what == 11) {
	                m_BusyUiHandler.sendEmptyMessage(3);
	                popExistingClientDlg();
	            }
	            else if (msg.what == 12) {
	                m_BusyUiHandler.sendEmptyMessage(2);
                    popViewerUpdate();
	            }
	            else if (msg.what == 17) {
	                m_BusyUiHandler.sendEmptyMessage(2);
                    popDevicePassword();
	            }
	        }
	    }
	};
	
	/**
	 * Runs startParsing on its own thread instead of the parsing handler.
	 */
	class ParsingThread extends Thread {
		public void run() {
			startParsing();
		}
	}
	
	/**
	 * Grows the thumbnail window past its current edge, in the direction of mbSubThumbLast, until
	 * 40 bitmaps are held. Clearing mnSubThumbThreadTriggered at the start, and
	 * mnSubThumbThreadRunning at the end, lets getValidBitmap start the next thread after this one
	 * is done.
	 */
	class SubThumbThread extends Thread {
	    public void run() {
	        mnSubThumbThreadRunning = true;
	        mnSubThumbThreadTriggered = false;
	        for (;;) {
	            // The window edges are saved before each round so the test below can tell whether
	            // the round loaded anything.
	            int nFirst = mnFirstValidThumbPos, nLast = mnLastValidThumbPos;
	            onSubThumbThread();
	        
	            if (mStopThread || mbSlideDeleting)
	            	break;
                // Keeps sliding the window while the last requested position is outside the loaded
                // range, which happens when the user keeps scrolling during a load. The loop ends
                // once the request falls inside, or when a round loaded nothing (the cells past the
                // window have no local thumbnail yet); the next request starts it again.
                if (!(mnLastRequestedPos >= mnFirstValidThumbPos && mnLastRequestedPos <= mnLastValidThumbPos) &&
                    (nFirst != mnFirstValidThumbPos || nLast != mnLastValidThumbPos))
                {
                    // The direction is worked out again from where the user now is, and
                    // releaseLoadedBitmap frees bitmaps on the far side so the next round has room
                    // under the 40 limit.
                    mbSubThumbLast = mnLastRequestedPos > mnLastValidThumbPos;
                    releaseLoadedBitmap(mnLastRequestedPos);
                }
	            else
	            	break;
	        } 
            mnSubThumbThreadRunning = false;
	    }
	}
	
	/**
	 * Device pages (slide viewer, 1041 and font viewer) use MakeThumbnailSeverItems. That pass may
	 * hand work to the socket and report completion later through message 5, so the running flag
	 * is left for that message to clear. The other pages render locally and clear the flag right
	 * away.
	 */
	class ThumbnailThread extends Thread {
		public void run() {
			mnThumbThreadRunning = true;
            if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_SL || mPageType == 1041 || mPageType == YouFrameDefine.PG_FONT_MGR_VIEWER)
                MakeThumbnailSeverItems();
            else {
				MakeThumbnail();
				mnThumbThreadRunning = false;
			}
		}
	}
	
    /**
     * Holds the one item list that matches the page type, plus arBitmaps and, on selectable pages,
     * arChecked. All three stay the same length, so one position indexes all of them. Its own
     * mPageType hides the activity's field of the same name.
     */
    class TemplateSlideAdapter extends BaseAdapter {
        private Context                     maincon;
        private int				            mPageType, mcell_width, mcell_height, mdisplay_width; 
        private float                       mDensity;
        private ArrayList<TemplateGroupData>arGroupItems;
        private ArrayList<TemplateTypeData> arSlideItems;
        private ArrayList<TemplateData>     arPlItems;
        private ArrayList<FontData>       arFontItems;
        private ArrayList<String>           arGpDisplay;
        private ArrayList<Bitmap>           arBitmaps;
        private int                         mnLastBmpAddedIdx = -1; 
        private ArrayList<Integer>          arChecked;

        /**
         * Cell size comes from the display width. Below 1024 px, a cell is half the width by 0.276
         * of it; for example, 800 px gives 400 x 220. At 1024 px or more, it is a third by 0.232;
         * for example, 1280 px gives 426 x 297.
         */
        public TemplateSlideAdapter(Context context, int pagetype, int display_width, float density) { 
    	    maincon = context;
    	    mPageType = pagetype;
    	    mdisplay_width = display_width;
    	    mDensity = density;
    		if (mdisplay_width < 1024) {
    		    mcell_width = (int)(mdisplay_width * 0.5f);
    		    mcell_height = (int)(mdisplay_width * 0.27604166f);
    		}
    		else {
        	    mcell_width = (int)(mdisplay_width * 0.33333334f); 
        	    mcell_height = (int)(mdisplay_width * 0.23203126f);
    		}
			switch (mPageType) {
				case YouFrameDefine.PG_NEW_TEMPLATE_GP:
				    arGroupItems = new ArrayList<TemplateGroupData>(); 
				    arGpDisplay = new ArrayList<String>();
				    break;
				case YouFrameDefine.PG_NEW_TEMPLATE_SL:
				case YouFrameDefine.PG_SL_MGMT_EDTR_SL:
				    arSlideItems = new ArrayList<TemplateTypeData>();
				    break;
				case YouFrameDefine.PG_SL_MGMT_VIEWER_SL:
				case 1041:
				    arPlItems = new ArrayList<TemplateData>();
				    break;
				case YouFrameDefine.PG_FONT_MGR_EDTR:
				case YouFrameDefine.PG_FONT_MGR_VIEWER:
				    arFontItems = new ArrayList<FontData>();
				    break;
			}
			// arChecked exists only on pages with checkable items. getCheckedAt, setCheckedAt,
			// insertCheckedAt and removeCheckedAt use it without a null check, so they are valid
			// only on those pages.
			if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL || mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_SL || mPageType == YouFrameDefine.PG_FONT_MGR_EDTR || mPageType == YouFrameDefine.PG_FONT_MGR_VIEWER)
                arChecked = new ArrayList<Integer>();
            arBitmaps = new ArrayList<Bitmap>(); 
        } 
        
        /**
         * Adds an empty bitmap slot and an unchecked state for the item just added, keeping the
         * lists parallel.
         */
        public void addSubItem() {
            if (arBitmaps != null)
                arBitmaps.add(null);
            if (arChecked != null)
                arChecked.add(0);
        }
        
        /**
         * Only the overload matching the page type has a list behind it; the lists of the other
         * page types are null.
         */
        public void addItem(TemplateGroupData item) {
            arGroupItems.add(item);
            addSubItem();
        }

        public void addItem(TemplateTypeData item) {
            arSlideItems.add(item);
            addSubItem();
        }

        public void addItem(TemplateData item) {
            arPlItems.add(item);
            addSubItem();
        }

        public void addItem(FontData item) {
        	arFontItems.add(item);
            addSubItem();
        }

        /**
         * Unknown page types count as empty, so the grid shows nothing for them.
         */
        public int getCount() {
			switch (mPageType) {
				case YouFrameDefine.PG_NEW_TEMPLATE_GP:
				    return arGroupItems.size(); 
				case YouFrameDefine.PG_NEW_TEMPLATE_SL:
				case YouFrameDefine.PG_SL_MGMT_EDTR_SL:
				    return arSlideItems.size();
				case YouFrameDefine.PG_SL_MGMT_VIEWER_SL:
				case 1041:
				    return arPlItems.size();
				case YouFrameDefine.PG_FONT_MGR_EDTR:
				case YouFrameDefine.PG_FONT_MGR_VIEWER:
				    return arFontItems.size();
				default:
				    return 0;
			}
        } 

        /**
         * Negative or out-of-range positions give null, which callers treat as "skip this cell".
         */
        public Object getItem(int position) {
        	if (position >= 0) {
				switch (mPageType) {
					case YouFrameDefine.PG_NEW_TEMPLATE_GP:
		        	    if (arGroupItems != null && position < arGroupItems.size())
		        	        return arGroupItems.get(position); 
		        	case YouFrameDefine.PG_NEW_TEMPLATE_SL:
		        	case YouFrameDefine.PG_SL_MGMT_EDTR_SL:
		        	    if (arSlideItems != null && position < arSlideItems.size())
		        	        return arSlideItems.get(position); 
		        	case YouFrameDefine.PG_SL_MGMT_VIEWER_SL:
		        	case 1041:
		        	    if (arPlItems != null && position < arPlItems.size())
		        	        return arPlItems.get(position); 
					case YouFrameDefine.PG_FONT_MGR_EDTR:
					case YouFrameDefine.PG_FONT_MGR_VIEWER:
		        	    if (arFontItems != null && position < arFontItems.size())
		        	    	return arFontItems.get(position);
				}
        	}
            return null;
        }

        public long getItemId(int position) { 
            return position;
        }
        
        /**
         * An index outside the list appends; for example, idx equal to the size adds at the end.
         * Only the first non-null list takes the item, and a bitmap slot and an unchecked state go
         * in at the same index.
         */
        public void insertItemAt(int idx, Object item) {
            if (arSlideItems != null) {
                if (idx >= 0 && idx < arSlideItems.size())
                    arSlideItems.add(idx, (TemplateTypeData)item);
                else
                    arSlideItems.add((TemplateTypeData)item);
            }
            else if (arPlItems != null) {
                if (idx >= 0 && idx < arPlItems.size())
                    arPlItems.add(idx, (TemplateData)item);
        		else 
        	        arPlItems.add((TemplateData)item);
            }
            else if (arFontItems != null) {
                if (idx >= 0 && idx < arFontItems.size())
                	arFontItems.add(idx, (FontData)item);
        		else 
        	        arFontItems.add((FontData)item);
            }
            insertBitmapAt(idx, null);
            insertCheckedAt(idx, 0);
        }

        /**
         * An index outside the list leaves that list alone, but the bitmap and checked lists are
         * still trimmed by the same rule.
         */
        public void removeItemAt(int idx) {
            if (arSlideItems != null) {
                if (idx >= 0 && idx < arSlideItems.size())
                    arSlideItems.remove(idx);
            }
            if (arPlItems != null) {
                if (idx >= 0 && idx < arPlItems.size())
                    arPlItems.remove(idx);
            }
            if (arFontItems != null) {
                if (idx >= 0 && idx < arFontItems.size())
                	arFontItems.remove(idx);
            }
            removeBitmapAt(idx);
            removeCheckedAt(idx);
        }
        
        public void addGpDisplayString(String sDsp) {
            arGpDisplay.add(sDsp);
        } 

        public String getGpDisplayStringAt(int idx) {
            if (idx >= 0 && idx < arGpDisplay.size())
                return arGpDisplay.get(idx);
            return null;
        } 

        /**
         * Returns one past the position most recently passed to setBitmapAt, not a count of loaded
         * bitmaps. For example, after setting 10 and then 3, it returns 4. Thumbnail passes start
         * from here to pick up where they stopped.
         */
        public int getCurAddedBmpSize() {
            return mnLastBmpAddedIdx + 1;
        }
        
        public Bitmap getBitmapAt(int idx) {
            if (idx >= 0 && idx < arBitmaps.size())
                return arBitmaps.get(idx); 
            return null;
        }
        
        /**
         * Setting null still moves mnLastBmpAddedIdx. The bitmap being replaced is not recycled
         * here.
         */
        public void setBitmapAt(int idx, Bitmap bmp) {
            if (idx >= 0 && idx < arBitmaps.size()) {
                arBitmaps.set(idx, bmp); 
                mnLastBmpAddedIdx = idx; 
            }
        }
        
        /**
         * Same rule as insertItemAt: an index outside the list appends.
         */
        public void insertBitmapAt(int idx, Bitmap bmp) {
            if (idx >= 0 && idx < arBitmaps.size())
                arBitmaps.add(idx, bmp);
            else
                arBitmaps.add(bmp);
        }
        
        /**
         * Returns the removed bitmap so the caller decides what to do with it.
         */
        public Bitmap removeBitmapAt(int idx) {
            if (idx >= 0 && idx < arBitmaps.size())
                return arBitmaps.remove(idx);
            return null;
        }
        
        public int getCheckedAt(int idx) {
            if (idx >= 0 && idx < arChecked.size())
                return arChecked.get(idx); 
            return 0;
        }
        
        public void setCheckedAt(int idx, int value) {
            if (idx >= 0 && idx < arChecked.size())
                arChecked.set(idx, value); 
        }
        
        public void insertCheckedAt(int idx, int value) {
            if (idx >= 0 && idx < arChecked.size())
                arChecked.add(idx, value);
            else
                arChecked.add(value);
        }
        
        public void removeCheckedAt(int idx) {
            if (idx >= 0 && idx < arChecked.size())
                arChecked.remove(idx);
        }
        
		/**
		 * Clears every list and recycles every bitmap still held, so no cell drawn from this
		 * adapter can show its thumbnail afterwards.
		 */
		public void releaseAdapter() {
            if (arGroupItems != null)
				arGroupItems.clear();
            if (arSlideItems != null)
				arSlideItems.clear();
            if (arPlItems != null)
				arPlItems.clear();
            if (arFontItems != null)
            	arFontItems.clear();
            if (arGpDisplay != null)
				arGpDisplay.clear();
            if (arChecked != null)
				arChecked.clear();
            if (arBitmaps != null)
            {
            	Bitmap  bmp;
            	for (int ii=0; ii<arBitmaps.size(); ii++) {
            		bmp = arBitmaps.get(ii);
            		if (bmp != null)
            			bmp.recycle();
            	}
            	arBitmaps.clear();
            }
        }
		
        /**
         * Reuses convertView when given one. The closing setId(position) is what all the
         * findViewById(position) lookups in this class rely on.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	GridItemView giv;
        	TemplateTypeData data; 
        	FontData item;
    		if (convertView == null) {
				giv = new GridItemView(maincon, mPageType, mdisplay_width, mDensity, mcell_width, mcell_height);
			}
			else
			    giv = (GridItemView)convertView;
    		switch (mPageType) {
				case YouFrameDefine.PG_NEW_TEMPLATE_GP:
					TemplateGroupData   templateGroupData = (TemplateGroupData)arGroupItems.get(position);
	                giv.showUpdateReleased(isUpdateReleased(templateGroupData.nGroupID));
				    giv.setTitle(arGpDisplay.get(position));
				    giv.setThumbnailBitmap(getBitmapAt(position));
				    break;
	            case YouFrameDefine.PG_NEW_TEMPLATE_SL:
	            case YouFrameDefine.PG_SL_MGMT_EDTR_SL:
    	            data = (TemplateTypeData)arSlideItems.get(position);
    	            // Padding entries (group or type 998) keep their grid slot but are drawn
    	            // invisible, so the next template type starts on a new row.
    	            if (data.nTemplateGroup == 998 || data.nTemplateType == 998) {
    			        giv.setVisibility(View.INVISIBLE);
    	            }
    	            else {
	                    giv.setVisibility(View.VISIBLE);
	                    if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL) {
		            	    // Only template types show the template icon; saved slides (group 999)
		            	    // do not.
		            	    giv.showTemplateIcon(data.nTemplateGroup != 999 ? true : false);
	            	    }
                        String sTitle;
                        if (mLocale.equals("kor")) 
                            sTitle = data.TemplateNameKor;
                        else
                            sTitle = data.TemplateNameEng;
                        sTitle = YouFrameUtils.convertXmlString(sTitle);
	            	    giv.setTitle(sTitle); 
	            	    giv.setThumbnailBitmap(getValidBitmap(position));
                        giv.setStepInfo(data.nTemplateSteps);
                        // For saved slides, the step count comes from the matching template type
                        // definition, and the slide id from marTmpltId is shown through
                        // setDateInfo.
                        if (data.nTemplateGroup == 999) {
		                    giv.setStepInfo(getActualTmpltStep(data.nTemplateType, data.nTemplateSteps));
	                        String  date = marTmpltId.get(position);
		                    giv.setDateInfo(date);
                        }
                        else
                    	    giv.setStepInfo(data.nTemplateSteps);
    	            }
			        break;
	            case YouFrameDefine.PG_SL_MGMT_VIEWER_SL:
	            case 1041:
    	            TemplateData  plData = (TemplateData)arPlItems.get(position);
    	            if (plData.nTemplateGroup == 998 || plData.nTemplateType == 998) {
    			        giv.setVisibility(View.INVISIBLE);
    	            }
    	            else {
	                    giv.setVisibility(View.VISIBLE);
    	                giv.setThumbnailBitmap(getValidBitmap(position));
	                	String title = plData.strTemplateName;
                        title = YouFrameUtils.convertXmlString(title);
	                	giv.setTitle(title);
		                // The step count is looked up by template type and falls back to the item
		                // count the device listed.
		                giv.setStepInfo(getActualTmpltStep(plData.nTemplateType, plData.nTemplateItemCnt));
		                giv.setDateInfo(plData.strTemplateID);
    	            }
			        break;
		        case YouFrameDefine.PG_FONT_MGR_EDTR:
		        case YouFrameDefine.PG_FONT_MGR_VIEWER:
		           	item = (FontData)arFontItems.get(position);
                    giv.setVisibility(View.VISIBLE);
    	            giv.setThumbnailBitmap(getValidBitmap(position));
                	giv.setTitle(item.msFontTitle);
                	giv.setFontFileSize(item.msFileSize);
                	giv.setFontFileDate(item.msFileDate);
	        	    break;
    		}
    		// A reused cell keeps its old check mark, so the state is restored from arChecked on
    		// every bind.
    		switch (mPageType) {
                case YouFrameDefine.PG_SL_MGMT_EDTR_SL:
                case YouFrameDefine.PG_SL_MGMT_VIEWER_SL:
                case YouFrameDefine.PG_FONT_MGR_EDTR:
                case YouFrameDefine.PG_FONT_MGR_VIEWER:
                	giv.setChecked(getCheckedAt(position) == 1 ? true : false);
                	break;
    		}
    		giv.setId(position);
            return giv;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Registers as the active activity with SlideTagManager; onResume does the same after
        // returning from a child.
        SlideTagManager.getInstance().mActiveActivity = this;
        msdCardPath = SlideTagManager.getInstance().getStoragePath();
		Intent   		intent = getIntent();
        mPageType = intent.getIntExtra("PageType", 0);
        // The group page finishes on a "release_adapter" broadcast. A slide page, on
        // "release_adapter2", sends "release_adapter" and then finishes, so one broadcast closes
        // both pages.
        if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP) {
            mnFromEdit = intent.getIntExtra("FromEdit", 0); 
            mnSelectedGroupIdx = intent.getIntExtra("SelectedGroupIdx", 0);
            mBroadcast = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) { 
                    if (intent.getAction().equals("release_adapter"))
                        TemplateSlideActivity.this.finish();
                }
            };
            TemplateSlideActivity.this.registerReceiver(mBroadcast,  new IntentFilter("release_adapter"));
        }
        else if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL) {
            mnFromEdit = intent.getIntExtra("FromEdit", 0); 
            mnSelectedGroupIdx = intent.getIntExtra("SelectedGroupIdx", 0);
            mnSelectedSlideIdx = intent.getIntExtra("SelectedSlideIdx", 0);
            mBroadcast2 = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) { 
                    if (intent.getAction().equals("release_adapter2")) { 
                        Intent intentB = new Intent();
                        intentB.setAction("release_adapter");
                        TemplateSlideActivity.this.sendBroadcast(intentB);
                        TemplateSlideActivity.this.finish();
                    }
                }
            };
            TemplateSlideActivity.this.registerReceiver(mBroadcast2,  new IntentFilter("release_adapter2"));
        }
		Bundle				bdl = intent.getExtras(); 
        SharedPreferences pref = getSharedPreferences("YouFrameEditor",MODE_PRIVATE); 
        msIPAddress = pref.getString("ServerIp", "");
        mnPort = pref.getInt("ServerPort", 0);
        // Device pages connect at once so that thumbnail and removal requests can use the socket.
        if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_SL || mPageType == YouFrameDefine.PG_FONT_MGR_VIEWER || mPageType == 1041)
            startSocketThread();
        mnSlideSort = pref.getInt("SlideSort", 1);
        // The language preference is applied before the locale is read, so mLocale reflects the
        // user's choice.
        YouFrameUtils.changeLocaleConfiguration(getBaseContext(), pref.getInt("LanguageCode", 0));   
        mLocale = Locale.getDefault().getISO3Language(); 
        boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
	    if (bAutoLockDisable)
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Maps the three-letter language to the code sent with font-thumbnail requests; any other
        // language keeps 1033.
        if (mLocale.equals("kor")) mnCountryCode = 0x0412; // Korean
        else if (mLocale.equals("zho")) mnCountryCode = 0x0804; // Chinese
        else if (mLocale.equals("jpn")) mnCountryCode = 0x0411; // japanese
        else if (mLocale.equals("tha")) mnCountryCode = 0x041E; // Thai
        else if (mLocale.equals("spa")) mnCountryCode = 0x040A; // Spanish
        // Picks one of three layouts: the plain layout for group, slide and 1041 pages, the upload
        // layout for editor-side lists, and the download layout for device lists.
        int     nId = 0;
		switch (mPageType) {
			case YouFrameDefine.PG_NEW_TEMPLATE_GP:
			case YouFrameDefine.PG_NEW_TEMPLATE_SL:
			case 1041:
			    nId = R.layout.template_slide;
			    break;
			case YouFrameDefine.PG_SL_MGMT_EDTR_SL:
			case YouFrameDefine.PG_FONT_MGR_EDTR:
            	nId = R.layout.template_slide_sl_up;
            	break;
			case YouFrameDefine.PG_SL_MGMT_VIEWER_SL:
			case YouFrameDefine.PG_FONT_MGR_VIEWER:
			    nId = R.layout.template_slide_sl_dn;
			    break;
		}
        setContentView(nId); 
		TextView tv = (TextView)findViewById(R.id.lo_title);
		switch (mPageType) {
			case YouFrameDefine.PG_NEW_TEMPLATE_GP:
			    if (mnSlideSort == 0) tv.setText(R.string.template_group);
			    else if (mnSlideSort == 1) tv.setText(R.string.template_tag);
                break;
			case YouFrameDefine.PG_NEW_TEMPLATE_SL:  
			case YouFrameDefine.PG_SL_MGMT_EDTR_SL:  
                // Slide pages need the "TemplateGroupData" parcelable extra; without it, this
                // lookup throws.
                mTmlptGpData = (TemplateGroupData)bdl.getParcelable("TemplateGroupData");
			    tv.setText(mLocale.equals("kor") ? mTmlptGpData.strGroupNameKor : mTmlptGpData.strGroupName);
			    break;
		    case YouFrameDefine.PG_SL_MGMT_VIEWER_SL:
		        tv.setText(R.string.pl_slide_list);
		        break;
	        case 1041:
	            tv.setText(R.string.sel_slide);
	            break;
			case YouFrameDefine.PG_FONT_MGR_EDTR:
			case YouFrameDefine.PG_FONT_MGR_VIEWER:
			    tv.setText(R.string.font_manager);
			    break;
		}
		// The group page has no marTmpltId, so nothing that indexes it may run on that page.
		if (mPageType != YouFrameDefine.PG_NEW_TEMPLATE_GP)
		    marTmpltId = new ArrayList<String>(); 
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        mfDensity = (float) (outMetrics.density);
        mnDisplayWidth = outMetrics.widthPixels; 
        // Thumbnail sizes are about 16:9 fractions of the width. 800 px gives 263 x 148 (800*0.329
        // + 0.5 → 263, 800*0.185 + 0.5 → 148). 1280 px gives 332 x 187.
        mb2ColumnGrid = mnDisplayWidth < 1024;
        if (mb2ColumnGrid) {
    		mnThumbWidth = (int)(mnDisplayWidth*0.32916668f+0.5f);
    		mnThumbHeight = (int)(mnDisplayWidth*0.18541667f+0.5f);
        }
        else {
            mnThumbWidth = (int)(mnDisplayWidth*0.259375f+0.5f);
            mnThumbHeight = (int)(mnDisplayWidth*0.14609376f+0.5f);
        }
    	adapter = new TemplateSlideAdapter(this, mPageType, mnDisplayWidth, mfDensity);
        // The busy dialog opens and the parse is queued before the grid gets the adapter, which is
        // still empty and fills when message 2 arrives.
        m_BusyUiHandler.sendEmptyMessage(1);
        m_ParsingHandler.sendEmptyMessage(1); 
        mGridView = (GridView)findViewById(R.id.plmgmt_grid);
	    mGridView.setNumColumns(mb2ColumnGrid ? 2 : 3);
        mGridView.setAdapter(adapter); 
        mBtnSelectAll = (Button)findViewById(R.id.btn_select_all);
        mBtnUpLoad = (Button)findViewById(R.id.btn_upload);
        mBtnUpLoadHide = (Button)findViewById(R.id.btn_upload_hide);
        mBtnDownLoad = (Button)findViewById(R.id.btn_download);
        mBtnDownLoadHide = (Button)findViewById(R.id.btn_download_hide);
        mBtnTrashcan = (Button)findViewById(R.id.btn_trashcan); 
        mBtnTrashcanHide = (Button)findViewById(R.id.btn_trashcan_hide);
        // The touch listeners below only swap the button background between pressed and normal.
        // They return false, so the press still reaches the button's click handling.
        if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_SL || mPageType == YouFrameDefine.PG_FONT_MGR_EDTR || mPageType == YouFrameDefine.PG_FONT_MGR_VIEWER) {
            mBtnSelectAll.setBackgroundResource(R.drawable.topbuttom_allselect_n);
            mBtnSelectAll.setVisibility(View.VISIBLE);
            mBtnSelectAll.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						mBtnSelectAll.setBackgroundResource(R.drawable.topbuttom_allselect_s);
					} else if (action == MotionEvent.ACTION_UP) {
						mBtnSelectAll.setBackgroundResource(R.drawable.topbuttom_allselect_n);
					}
					return false;
				}
			});
        }
        if (mPageType == YouFrameDefine.PG_FONT_MGR_EDTR) {
        	mBtnUpLoad.setBackgroundDrawable(getResources().getDrawable(R.drawable.topbuttom_upload_n));
        	mBtnUpLoadHide.setBackgroundDrawable(getResources().getDrawable(R.drawable.topbuttom_upload_o));
        	mBtnUpLoadHide.setVisibility(View.VISIBLE);
        	mBtnUpLoad.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						mBtnUpLoad.setBackgroundResource(R.drawable.topbuttom_upload_s);
					} else if (action == MotionEvent.ACTION_UP) {
						mBtnUpLoad.setBackgroundResource(R.drawable.topbuttom_upload_n);
					}
					return false;
				}
			});
        }
        if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_SL || mPageType == YouFrameDefine.PG_FONT_MGR_VIEWER) {
            mBtnDownLoad.setBackgroundDrawable(getResources().getDrawable(R.drawable.topbuttom_download_n));
            mBtnDownLoadHide.setBackgroundDrawable(getResources().getDrawable(R.drawable.topbuttom_download_o));
        	mBtnDownLoadHide.setVisibility(View.VISIBLE);
        	mBtnDownLoad.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						mBtnDownLoad.setBackgroundResource(R.drawable.topbuttom_download_s);
					} else if (action == MotionEvent.ACTION_UP) {
						mBtnDownLoad.setBackgroundResource(R.drawable.topbuttom_download_n);
					}
					return false;
				}
			});
        }
        if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_SL || mPageType == YouFrameDefine.PG_FONT_MGR_EDTR || mPageType == YouFrameDefine.PG_FONT_MGR_VIEWER) {
            mBtnTrashcan.setBackgroundDrawable(getResources().getDrawable(R.drawable.topbuttom_delete_n));
            mBtnTrashcanHide.setBackgroundDrawable(getResources().getDrawable(R.drawable.topbuttom_delete_o));
    	    mBtnTrashcanHide.setVisibility(View.VISIBLE);
        	mBtnTrashcan.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						mBtnTrashcan.setBackgroundResource(R.drawable.topbuttom_delete_s);
					} else if (action == MotionEvent.ACTION_UP) {
						mBtnTrashcan.setBackgroundResource(R.drawable.topbuttom_delete_n);
					}
					return false;
				}
			});
        }
        // Group and slide pages open a child page; selectable pages toggle a check mark; page type
        // 1041 collects slides.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent      intent = null;
                TemplateGroupData     gpData;
                TemplateTypeData     mTmplt;  
                int         nRequestCode = 0;
                switch (mPageType) {
                    case YouFrameDefine.PG_NEW_TEMPLATE_GP:
                        if ((gpData = (TemplateGroupData)adapter.getItem(position)) != null) {
                            // The customer-template entry asks for a customer code instead of
                            // opening a slide list.
                            if (SUPPORT_CUSTOMER_CODE && gpData.nGroupID == 0xFFFF) {
                                if (mCustomerCodeManager != null)
                                    mCustomerCodeHandler.sendEmptyMessage(0x1001);
                                return;
                            }
                            else if (mCustomerCodeManager != null && mCustomerCodeManager.isUpdateReleased(gpData.nGroupID)) {
                                popUpdateReleasedDlg(position, gpData.nGroupID);
                                return;
                            }
                            // Thumbnail work stops before the child slide page starts, since this
                            // page's grid is then hidden.
                            mStopThread = true;
                            intent = new Intent(getBaseContext(), TemplateSlideActivity.class);
                            intent.putExtra("TemplateGroupData", (TemplateGroupData)adapter.getItem(position));
                            intent.putExtra("SelectedGroupIdx", position); 
                            intent.putExtra("PageType", YouFrameDefine.PG_NEW_TEMPLATE_SL);
                            nRequestCode = SLIDE_LIST;
                        }
                        else
                            return;
                        break;
                    case YouFrameDefine.PG_NEW_TEMPLATE_SL:
                        mStopThread = true;
                        mTmplt = (TemplateTypeData)adapter.getItem(position);
                        if (mTmplt != null) {
                            intent = new Intent(getBaseContext(), TemplateEditingViewActivity.class);
                            intent.putExtra("TemplateTypeData", mTmplt);
                            // Saved slides need their id for the editor to open the stored files.
                            if (mTmlptGpData.nGroupID == 999 || mTmplt.nTemplateGroup == 999)  
                                intent.putExtra("TemplateID", (String)marTmpltId.get(position));
			                intent.putExtra("TemplateGroupData", mTmlptGpData);
			                intent.putExtra("SelectedGroupIdx", mnSelectedGroupIdx);
			                intent.putExtra("SelectedSlideIdx", position); 
                            intent.putExtra("PageType", YouFrameDefine.PG_NEW_TMPLT_SL_EDIT);
			                mEditViewEntered = true;
                            nRequestCode = SLIDE_EDIT;
			                // Resets the editor's "EditImageEx" and "StepCntBackup" preferences to
			                // 0 before entering the editor.
			                SharedPreferences pref = getSharedPreferences("YouFrameEditor",MODE_PRIVATE);
	                        SharedPreferences.Editor editor = pref.edit();
	                        editor.putInt("EditImageEx", 0);
	                        editor.putInt("StepCntBackup", 0);
	                        editor.commit();
                        }
                        break;
			        case YouFrameDefine.PG_SL_MGMT_VIEWER_SL:
			        case YouFrameDefine.PG_FONT_MGR_EDTR:
			        case YouFrameDefine.PG_FONT_MGR_VIEWER:
			            // The tapped cell toggles first; then the whole list is rescanned, because
			            // one checked item anywhere makes the action buttons active.
			            GridItemView giv = (GridItemView)mGridView.findViewById(position); 
			            if (giv != null) {
			                giv.ToggleCheck();
			                adapter.setCheckedAt(position, giv.getChecked() ? 1 : 0);
			                boolean bChecked = false;
			                for (int ii=0; ii<adapter.getCount(); ii++) {
			                    if (adapter.getCheckedAt(ii) == 1) {
			                        bChecked = true;
			                        break;
			                    }
			                }
			                if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_SL || mPageType == YouFrameDefine.PG_FONT_MGR_EDTR || mPageType == YouFrameDefine.PG_FONT_MGR_VIEWER) {
			                	mBtnTrashcan.setVisibility(bChecked ? View.VISIBLE : View.INVISIBLE);
			                	mBtnTrashcanHide.setVisibility(!bChecked ? View.VISIBLE : View.INVISIBLE);
			                }
			                if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL || mPageType == YouFrameDefine.PG_FONT_MGR_EDTR) {
			                	mBtnUpLoad.setVisibility(bChecked ? View.VISIBLE : View.INVISIBLE);
			                	mBtnUpLoadHide.setVisibility(!bChecked ? View.VISIBLE : View.INVISIBLE);
			                }
			                if (mPageType == YouFrameDefine.PG_FONT_MGR_VIEWER || mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_SL) {
			                	mBtnDownLoad.setVisibility(bChecked ? View.VISIBLE : View.INVISIBLE);
			                	mBtnDownLoadHide.setVisibility(!bChecked ? View.VISIBLE : View.INVISIBLE);
			                }
			            }
			            return;
			        // Each tap adds the slide and shows the "added" toast. No child page starts,
			        // so this case returns before startActivityForResult.
			        case 1041:
			            TemplateData item = (TemplateData)adapter.getItem(position); 
			            if (item != null) {
                            if (marAddedSlide == null)
                                marAddedSlide = new ArrayList<TemplateData>();
			            	marAddedSlide.add(item); 
			            	showAddToast();
			            }
			            return;
                } 
                startActivityForResult(intent, nRequestCode);
            }
        }); 
        // Only the group page has a customer-code manager; every use of mCustomerCodeManager
        // checks for null.
        if (SUPPORT_CUSTOMER_CODE && mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP)
            mCustomerCodeManager = new CustomerCodeManager(this, mCustomerCodeHandler, msdCardPath);
    }

    /**
     * Recycles the grid cells, then the whole window's views, then the adapter's bitmaps, and
     * unregisters whichever receiver onCreate registered.
     */
    @Override
    protected void onDestroy() {
		if (marsTmpltIdTrans != null) {
			marsTmpltIdTrans.clear();
		}

        int		nIdx = adapter.getCount();
        GridItemView                 giv;
        for (int ii=0; ii<nIdx; ii++) { 
            giv = (GridItemView)mGridView.findViewById(ii);
            if (giv != null) { 
                YouFrameUtils.recursiveRecycle(giv);
            }
        }
        YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
        if (marTemplateFolderData != null) {
			TemplateFolderData  fData;
        	for (int ii=0; ii<marTemplateFolderData.size(); ii++) {
        	    fData = marTemplateFolderData.get(ii);
        	    if (fData != null) {
        	        fData.arSubItemFolderData.clear();
        	    }
        	}
            marTemplateFolderData.clear(); 
            marTemplateFolderData = null; 
        }
        if (marTmpltId != null)
            marTmpltId.clear(); 
        if (adapter != null)
            adapter.releaseAdapter();
        if (mBroadcast != null) {
            unregisterReceiver(mBroadcast); 
            mBroadcast = null;
        }
        if (mBroadcast2 != null) {
            unregisterReceiver(mBroadcast2); 
            mBroadcast2 = null;
        }
        System.gc();
        super.onDestroy();
    }

    @Override
	protected void onPause() {
        // Pausing drops the busy dialog, stops every loop, aborts transfers in flight and forgets
        // requested positions, so that after resume those thumbnails can be asked for again.
        if (mBusyUiDlg != null) {
        	mBusyUiDlg.dismiss();
        	mBusyUiDlg = null;
        }
        mStopThread = true;
        TransferSocketManager.getInstance().abortAllTransfer();
        if (marRequestIdx != null) {
            marRequestIdx.clear();
            marRequestIdx = null;
        }
        super.onPause();
	}

	@Override
	protected void onResume() {
		// Clears the stop flag and, if the shared socket thread exists, attaches this page's
		// callback, since another page may have replaced it. An unfinished thumbnail pass restarts
		// through message 3.
		mStopThread = false;
        SlideTagManager.getInstance().mActiveActivity = this;
	    if (mSocketCB != null) {
	        mSocketThread = SocketClientThread.getDefaultSocketThread();
	        if (mSocketThread != null)
	            mSocketThread.setCallBack(mSocketCB);
	    }
	    else if (SocketClientThread.getDefaultSocketThread() != null) {
	        mSocketCB = new SocketCallback();
	        mSocketThread = SocketClientThread.getDefaultSocketThread();
	        mSocketThread.setCallBack(mSocketCB);
	    }
	    if (!mThreadCompleted)
	        m_ParsingHandler.sendEmptyMessage(3);
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
	    returnData();
		super.onBackPressed();
	}

	/**
	 * Always RESULT_OK. It carries the server address, port and error flag so the parent keeps the
	 * same connection settings. Slide pages add "EditViewEntered", and page type 1041 adds the
	 * collected slides.
	 */
	public void returnData() {
		Intent      intent = new Intent(); 
		intent.putExtra("ServerIp", msIPAddress);
		intent.putExtra("ServerPort", mnPort);
		intent.putExtra("NetErrorClose", mbNetErrorClose);
		if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL)
		    intent.putExtra("EditViewEntered", mEditViewEntered ? 1 : 0);
		else if (mPageType == 1041 && marAddedSlide != null) {
		    Bundle      bdl = new Bundle();
		    bdl.putParcelableArrayList("AddedSlide", marAddedSlide);
            intent.putExtras(bdl);
		}
		setResult(RESULT_OK, intent); 
	}

	/**
	 * The result is set before finish so the parent receives it. A slide page opened from the
	 * editor also reopens the group page, at the same group.
	 */
	public void doFinish() {
	    returnData();
	    finish();
	    if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL && mnFromEdit == 1) {
	    	Intent      intent = new Intent(getBaseContext(), TemplateSlideActivity.class);	
	        intent.putExtra("PageType", YouFrameDefine.PG_NEW_TEMPLATE_GP);
	        intent.putExtra("FromEdit", 1); 
	        intent.putExtra("SelectedGroupIdx", mnSelectedGroupIdx);
	    	startActivity(intent);
	    }
	}
	/**
	 * Dispatches the top bar buttons by view id.
	 */
	public void mOnClick(View v) {
	    switch (v.getId()) {
            case R.id.btn_back:
                doFinish();
    	        break;
	    	case R.id.btn_select_all:
        	    selectDeselectAllItems();
        	    break;
        	case R.id.btn_trashcan:
        	    popDelTemplate();
        	    break;
	        case R.id.btn_upload:
        	    uploadSelectedItems();
        	    break;
	        case R.id.btn_download:
        	    downloadSelectedItems();
        	    break;
        }
	}

	/**
	 * Does nothing unless at least one item is checked. The message fills popup_imatxt_del with
	 * "slides" or "font" depending on the page. After OK, the removal runs and every action button
	 * returns to its inactive look.
	 */
	public void popDelTemplate() { 
		int			ii;
		boolean		bFound = false;
		for (ii=0; ii<adapter.getCount(); ii++) {
		    if (adapter.getCheckedAt(ii) == 1) {
		    	bFound = true;
		        break;
		    }
		}
		if (bFound) {
            String title = getString(R.string.delete);
            LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
            TextView tv = (TextView)layout.findViewById(R.id.popup_title);
            if (tv != null) {
                tv.setText(title);
            }
            LinearLayout layout2 = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
            TextView tv2 = (TextView)layout2.findViewById(R.id.popup_title);
            if (tv2 != null) {
            	if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_SL || mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL) {
	            	title = getString(R.string.slides);
	            	String      mgs = getString(R.string.popup_imatxt_del);
	            	mgs = String.format(mgs, title); 
	            	tv2.setText(mgs);
            	}
            	if (mPageType == YouFrameDefine.PG_FONT_MGR_EDTR || mPageType == YouFrameDefine.PG_FONT_MGR_VIEWER) {
	            	title = getString(R.string.font);
	            	String      mgs = getString(R.string.popup_imatxt_del);
	            	mgs = String.format(mgs, title); 
	            	tv2.setText(mgs);
            	}
            }
            AlertDialog.Builder dlg = new AlertDialog.Builder(this)
                      .setCustomTitle(layout)
                      .setView(layout2)
                      .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog,
                                  int whichButton) {
                              removeSelectedItems();
            			      if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_SL || mPageType == YouFrameDefine.PG_FONT_MGR_VIEWER) {
	                        	  mBtnDownLoad.setVisibility(View.INVISIBLE);
	                        	  mBtnDownLoadHide.setVisibility(View.VISIBLE);
	                          }
            			      else if (mPageType == YouFrameDefine.PG_FONT_MGR_EDTR) {
		                          mBtnUpLoad.setVisibility(View.INVISIBLE);
		                          mBtnUpLoadHide.setVisibility(View.VISIBLE);
		                      }
	                          mBtnTrashcan.setVisibility(View.INVISIBLE);
	                          mBtnTrashcanHide.setVisibility(View.VISIBLE);
                          }
                      })
                      .setNegativeButton(getResources().getString(R.string.popup_cancel), new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog,
                                  int whichButton) {
                                ;
                          }
                      });
            dlg.show();
		}
	}

	/**
	 * Any child that returns data updates the server address and port; if it reports
	 * NetErrorClose, this page closes too. The group page closes after a slide list in which the
	 * editor was entered; a slide page closes whenever the editor returns; a successful customer
	 * download rebuilds the group list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
		    msIPAddress = data.getStringExtra("ServerIp");
		    mnPort = data.getIntExtra("ServerPort", mnPort);
		    mbNetErrorClose = data.getBooleanExtra("NetErrorClose", false);
		    if (mbNetErrorClose) {
		        doFinish();
		        return;
		    }
		}
		if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP && requestCode == SLIDE_LIST) { 
	    	if (resultCode == RESULT_OK && data.getIntExtra("EditViewEntered", 0) == 1)  
		        doFinish();
        }
        else if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL && requestCode == SLIDE_EDIT) {
		    doFinish();
		}
        else if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP && requestCode == YouFrameDefine.PG_CUSTOMER_TMPLT_DL) {  // customer template update
            if (resultCode == RESULT_OK)
                onCustomerTemplateUpdateFinished();
        }
	}

    /**
     * If every item is checked, all are unchecked; otherwise all are checked. For example, with 3
     * of 5 checked, bEnable is true, so all 5 become checked and the buttons turn active. Visible
     * cells are updated directly, and the others pick up the state in getView.
     */
    private void selectDeselectAllItems() {
        int         nCount = 0;
        boolean     bEnable;
        for (int ii=0; ii<adapter.getCount(); ii++) {
            if (adapter.getCheckedAt(ii) == 1)
                nCount++;
        }
        bEnable = nCount != adapter.getCount();
        if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL || mPageType == YouFrameDefine.PG_FONT_MGR_EDTR) { 
            mBtnUpLoad.setVisibility(bEnable ? View.VISIBLE : View.INVISIBLE);
            mBtnUpLoadHide.setVisibility(!bEnable ? View.VISIBLE : View.INVISIBLE);
        }
        else if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_SL || mPageType == YouFrameDefine.PG_FONT_MGR_VIEWER) {
            mBtnDownLoad.setVisibility(bEnable ? View.VISIBLE : View.INVISIBLE);
            mBtnDownLoadHide.setVisibility(!bEnable ? View.VISIBLE : View.INVISIBLE);
        }
        mBtnTrashcan.setVisibility(bEnable ? View.VISIBLE : View.INVISIBLE);
        mBtnTrashcanHide.setVisibility(!bEnable ? View.VISIBLE : View.INVISIBLE);
        for (int ii=0; ii<adapter.getCount(); ii++) {
            adapter.setCheckedAt(ii, bEnable ? 1 : 0);
        	GridItemView	giv = (GridItemView)mGridView.findViewById(ii);
        	if (giv != null)
        	    giv.setChecked(bEnable); 
        }
    }

    /**
     * Editor pages delete local files at once. Device pages send a removal request, and
     * applyRemovedItems or applyRemovedFonts runs later from doCompleteSocketJob. If the socket is
     * not ready yet, startSocketThread returns false, and onReady posts message 1 to send the
     * request.
     */
    private void removeSelectedItems() {
		if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL) {
		    applyRemovedItems();
		}
		else if (mPageType == YouFrameDefine.PG_FONT_MGR_EDTR) {
		    applyRemovedFonts();
		}
        else if ((mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_SL || mPageType == YouFrameDefine.PG_FONT_MGR_VIEWER) && !mbRemoveRequesting) { 
            mbRemoveRequesting = true;
            m_BusyUiHandler.sendEmptyMessage(1);
		    mnSocketWaitMode = mPageType == YouFrameDefine.PG_FONT_MGR_VIEWER ? YouFrameDefine.SOCK_WAIT_REMOVE_FONT : YouFrameDefine.SOCK_WAIT_REMOVE_SL;
            if (startSocketThread())
                mSocketHandler.sendEmptyMessage(1);
        }
    }

	/**
	 * Builds a new adapter from the fonts that stay, bringing their bitmaps along. On the editor
	 * page a checked font's file is deleted. On the viewer page a checked font stays unless the
	 * device confirmed its removal, and such a font brings up a notice.
	 */
	private void applyRemovedFonts() {
    	TemplateSlideAdapter   adapterTemp = new TemplateSlideAdapter(this, mPageType, mnDisplayWidth, mfDensity);
    	FontData       item;  
    	String          sdPath = msdCardPath+"/YouFrameDevice/Fonts/"; 
        boolean         bRemovedItem, bNeedRemovePopup = false;
    	for (int ii=0; ii<adapter.getCount(); ii++) {  
            item = (FontData)adapter.getItem(ii); 
            if (item == null)
                continue;
            bRemovedItem = adapter.getCheckedAt(ii) == 1 ? true : false;
            if (bRemovedItem && mPageType == YouFrameDefine.PG_FONT_MGR_VIEWER) {
                bRemovedItem = checkRemoveResponseFont(item.msFileName);
			    if (!bRemovedItem)
			        bNeedRemovePopup = true;
			}
			if (bRemovedItem) { 
			    if (mPageType == YouFrameDefine.PG_FONT_MGR_EDTR) {
				    YouFrameUtils.removeFile(sdPath+item.msFileName);
			    }
			}
			else {
        		adapterTemp.addItem(item);
        		// The bitmap reference moves to the new adapter; the old one is never released, so
        		// the moved bitmaps remain drawable.
        		adapterTemp.setBitmapAt(adapterTemp.getCount()-1, adapter.getBitmapAt(ii));
			}
		}
        GridItemView     giv;
        // The old cells are recycled before the grid switches adapters.
        for (int ii=0; ii<adapter.getCount(); ii++) {
            giv = (GridItemView)mGridView.findViewById(ii);
            if (giv != null)
                YouFrameUtils.recursiveRecycle(giv);
        }
	    adapter = adapterTemp;
	    mGridView.setAdapter(adapter);
	    // After local deletion, a connected device is asked to refresh its font list.
	    if (mPageType == YouFrameDefine.PG_FONT_MGR_EDTR && SocketClientThread.getSocketReady()) {
	        SocketClientThread socketThread = SocketClientThread.getDefaultSocketThread();
	        if (socketThread != null)
	            socketThread.updateCurrentFontList(true);
        }
		// On the viewer page, the busy dialog opened by removeSelectedItems closes here.
		if (mPageType == YouFrameDefine.PG_FONT_MGR_VIEWER)
	        m_BusyUiHandler.sendEmptyMessage(2);
        if (bNeedRemovePopup) {
            LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
            TextView tv = (TextView)layout.findViewById(R.id.popup_title);
            if (tv != null) {
                tv.setText(R.string.font_manager);
            }
            LinearLayout layout2 = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
            TextView tv2 = (TextView)layout2.findViewById(R.id.popup_title);
            if (tv2 != null) {
                tv2.setText(R.string.remove_font_msg);
            }
            AlertDialog.Builder dlg = new AlertDialog.Builder(this)
            .setCustomTitle(layout)
            .setView(layout2)
            .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                        int whichButton) {
                }
            });
            dlg.show();
        }
	}
	
	/**
	 * Finds <font_name>name</font_name>, then the first </font_remove_ack> after it, and reads the
	 * single character just before that tag. For example,
	 * "<font_name>a.ttf</font_name><font_remove_ack>1</font_remove_ack>" gives 1, which counts as
	 * removed. A non-digit parses as 0, which does not.
	 */
	private boolean checkRemoveResponseFont(String fontName) {
	    int			idx, idx2, nValue;
	    boolean     bRemoved = false;
	    if (mRemoveResponse != null) { 
	        idx = mRemoveResponse.indexOf("<font_name>"+fontName+"</font_name>");
	        if (idx != -1) {
	            idx2 = mRemoveResponse.indexOf("</font_remove_ack>", idx);
	            if (idx2 != -1) {
	            	nValue = 0;
	            	try { nValue = Integer.parseInt(mRemoveResponse.substring(idx2-1, idx2)); } catch(NumberFormatException e) {;}
	            	if (nValue != 0)
	            	    bRemoved = true;
	            }
	        }
	    }
	    return bRemoved;
	}

	/**
	 * Rebuilds the adapter without the removed items. On the editor page, checked slides have
	 * their saved folder deleted, and the other slides move over with their ids. On the device
	 * page, a checked slide stays unless checkRemoveResponse confirms it. Padding cells are
	 * dropped and rebuilt afterwards.
	 */
	private void applyRemovedItems() {
		mbSlideDeleting = true;
    	TemplateSlideAdapter   adapterTemp = new TemplateSlideAdapter(this, mPageType, mnDisplayWidth, mfDensity);
		ArrayList<String>    arTmpltIdTemp = null;
    	TemplateTypeData       dataT;
    	TemplateData           dataP;  
		int							jj, idx;
		boolean              bRemovedItem, bNeedRemovePopup = false;
        String		         sTmplt, sdPath;
        if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL) { 
            arTmpltIdTemp = new ArrayList<String>();
    	    sdPath = msdCardPath+"/YouFrameDevice/SaveTemplate/"; 
    		for (int ii=0; ii<adapter.getCount(); ii++) {  
	            dataT = (TemplateTypeData)adapter.getItem(ii); 
	            if (dataT == null)
	                continue;
	            // Padding entries (type 998) are never carried over; the loop below inserts fresh
	            // ones where rows need them.
	            if (adapter.getCheckedAt(ii) == 1 && dataT.nTemplateType != 998) {
	                sTmplt = marTmpltId.get(ii);
	                if (sTmplt != null && sTmplt.length() > 0) {
					    YouFrameUtils.removeDir(sdPath+sTmplt);
                    }
	            }
        		else if (adapter.getCheckedAt(ii) == 0 &&
        		         dataT.nTemplateType != 998) { 
                    adapterTemp.addItem(dataT);
                    // Bitmap references move over, so kept thumbnails need no reload.
                    adapterTemp.setBitmapAt(adapterTemp.getCount()-1, adapter.getBitmapAt(ii));
                    arTmpltIdTemp.add(marTmpltId.get(ii));
                } 
    		}
        }
        else if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_SL) { 
    		for (int ii=0; ii<adapter.getCount(); ii++) { 
	            dataP = (TemplateData)adapter.getItem(ii); 
	            if (dataP == null || dataP.nTemplateGroup == 998 || 
	                dataP.nTemplateType == 998) {
	                continue;
	            }
	            bRemovedItem = adapter.getCheckedAt(ii) == 1 ? true : false;
	            if (bRemovedItem) {
				    bRemovedItem = checkRemoveResponse(dataP.strTemplateID);
				    if (!bRemovedItem)
				        bNeedRemovePopup = true;
				}
    			if (!bRemovedItem && dataP.nTemplateType != 998) {
            		adapterTemp.addItem(dataP);
            		adapterTemp.setBitmapAt(adapterTemp.getCount()-1, adapter.getBitmapAt(ii));
			    } 
            }
        }
        GridItemView     giv;
        for (int ii=0; ii<adapter.getCount(); ii++) {
            giv = (GridItemView)mGridView.findViewById(ii);
            if (giv != null)
                YouFrameUtils.recursiveRecycle(giv);
        }
        // pad each template-type run with invisible dummies so a new type starts on a new grid row
        idx = 0;
        jj = -1;
        if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL) {
            if (adapterTemp.getCount() > 0) {
        	    dataT = (TemplateTypeData)adapterTemp.getItem(0);
        	    jj = dataT.nTemplateType;
            }
        	for (int ii=0; ii<adapterTemp.getCount(); ii++) {
        	    dataT = (TemplateTypeData)adapterTemp.getItem(ii);
        	    if (dataT == null)
        	    	continue;
        		if (jj == dataT.nTemplateType)
        			idx++;
        		else if (jj != dataT.nTemplateType) {
        		    int			nDummy;
        		    // idx counts the items in the current type run. In a 3-column grid, a run of 4
        		    // gives (3 - 4%3) % 3 = 2 padding cells, so the next type starts at position
        		    // 6. A run that already fills its rows gives 0.
        		    if (mb2ColumnGrid)
        		        nDummy = (2-(idx%2)) % 2;
        			else
        		        nDummy = (3-(idx%3)) % 3;
        			for (int kk=0; kk<nDummy; kk++) {
        			    adapterTemp.insertItemAt(ii, new TemplateTypeData(998, 998, "", 0, "","","", 0, 0, 0));
        			    // The id list gets a matching "" for each padding cell to stay parallel
        			    // with the adapter.
        			    arTmpltIdTemp.add(ii, "");  
        			} 
        			// ii skips past the inserted padding so the loop moves on to the item that
        			// started the new run; idx restarts at 1 for that item.
        			ii = ii + nDummy;
        			jj = dataT.nTemplateType;
        			idx = 1;
        		}
        	}
	        // The saved-slide folder is created again if it is missing after the deletions.
	        sdPath = msdCardPath+"/YouFrameDevice/SaveTemplate/";
	        if (!YouFrameUtils.isDirectory(sdPath))
	            YouFrameUtils.CreateDirectory(sdPath);
        }
        else if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_SL) {
            if (adapterTemp.getCount() > 0) {
                dataP = (TemplateData)adapterTemp.getItem(0);
                jj = dataP.nTemplateType;
            }
            for (int ii=0; ii<adapterTemp.getCount(); ii++) {
                dataP = (TemplateData)adapterTemp.getItem(ii);
                if (dataP == null)
                    continue;
                if (jj == dataP.nTemplateType)
                    idx++;
                else if (jj != dataP.nTemplateType) {
                    int      nDummy;
                    if (mb2ColumnGrid)
                        nDummy = (2-(idx%2)) % 2;
                    else
                        nDummy = (3-(idx%3)) % 3;
                    for (int kk=0; kk<nDummy; kk++) { 
                        adapterTemp.insertItemAt(ii, new TemplateData("", "", 998, 998, 0, 0, 0, "", "",""));
                    } 
                    ii = ii + nDummy;
                    jj = dataP.nTemplateType;
                    idx = 1;
                }
            }
        }
		// The flag is cleared before the adapter swap, so thumbnail work can resume on the new
		// list.
		mbSlideDeleting = false;
	    adapter = adapterTemp;
	    marTmpltId = arTmpltIdTemp; 
	    mGridView.setAdapter(adapter);
	    if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_SL)
	        m_BusyUiHandler.sendEmptyMessage(2);
        if (bNeedRemovePopup) { 
            LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
            TextView tv = (TextView)layout.findViewById(R.id.popup_title);
            if (tv != null) {
                tv.setText(R.string.remove_slides);
            }
            LinearLayout layout2 = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
            TextView tv2 = (TextView)layout2.findViewById(R.id.popup_title);
            if (tv2 != null) {
                tv2.setText(R.string.remove_slides_msg);
            }
            AlertDialog.Builder dlg = new AlertDialog.Builder(this)
            .setCustomTitle(layout)
            .setView(layout2)
            .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                        int whichButton) {
                }
            });
            dlg.show();
	    }
	}

	/**
	 * Like checkRemoveResponseFont, but the closing ack tag must start within 80 characters after
	 * the matched id, and only the character "1" counts as removed.
	 */
	private boolean checkRemoveResponse(String tmpltId) {
	    int			idx, idx2, nValue;
	    boolean     bRemoved = false;
	    if (mRemoveResponse != null) { 
	        idx = mRemoveResponse.indexOf("<template_id>"+tmpltId+"</template_id>");
	        if (idx != -1) {
	            idx2 = mRemoveResponse.indexOf("</template_remove_ack>", idx);
	            if (idx2 != -1 && idx2 <= (idx+80)) {
	            	nValue = 0;
	            	try { nValue = Integer.parseInt(mRemoveResponse.substring(idx2-1, idx2)); } catch(NumberFormatException e) {;}
	            	if (nValue == 1)
	            	    bRemoved = true;
	            }
	        }
	    }
	    return bRemoved;
	}
	
	/**
	 * Slide editor page: collects the checked saved slides with an id and starts the upload page.
	 * Each title is the file name cut at ".xml"; for example, "Trip.xml" becomes "Trip". The step
	 * count comes from the type definition. With nothing to send, the stop flag is cleared again.
	 * The font editor page sends its fonts through downloadUploadSelectedFonts(false).
	 */
	private void uploadSelectedItems() {
        mStopThread = true;
        if (mPageType != YouFrameDefine.PG_FONT_MGR_EDTR) {
	        ArrayList<String>  arsTmpltIdTrans = new ArrayList<String>();
	        ArrayList<String>  arsTitleTrans = new ArrayList<String>();
			TemplateTypeData    data;
			String              sId, title;
	        ArrayList<Integer> arnSteps = new ArrayList<Integer>();
			int					idx;
	        for (int ii=0; ii<adapter.getCount(); ii++) {
	            // The size test keeps the id lookup inside marTmpltId.
	            if (adapter.getCheckedAt(ii) == 1 && ii < marTmpltId.size()) {
	                sId = marTmpltId.get(ii);
	                if (sId == null || sId.length() == 0)
	                    continue;
	                arsTmpltIdTrans.add(sId);
	                data = (TemplateTypeData)adapter.getItem(ii);
	                if (data != null) {
			        	title = data.strTemplateFileName;
			        	idx = title.indexOf(".xml");
			        	if (idx != -1) title = title.substring(0, idx);
	                    arsTitleTrans.add(title);
	                    arnSteps.add(getActualTmpltStep(data.nTemplateType, data.nTemplateSteps));
	                }
	            } 
	        } 
	        if (arsTmpltIdTrans.size() > 0) {  
		        Intent  intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
		        intent.putExtra("PageType", YouFrameDefine.PG_SL_MGMT_SL_UPLOAD);
		        Bundle bdl = new Bundle();
		        bdl.putStringArrayList("TmpltIdList", arsTmpltIdTrans);
		        bdl.putStringArrayList("TmpltTitleList", arsTitleTrans);
                bdl.putIntegerArrayList("TmpltStepList", arnSteps);
		        intent.putExtras(bdl);  
				startActivityForResult(intent, YouFrameDefine.PG_SL_MGMT_SL_UPLOAD); 
	        }
	        else
	            mStopThread = false;
        }
        else
            downloadUploadSelectedFonts(false);
	}

	/**
	 * Device slide page: collects the checked slides, skipping padding, and starts the download
	 * page with their ids, names and step counts. The font viewer page goes through
	 * downloadUploadSelectedFonts(true).
	 */
	private void downloadSelectedItems() {
        mStopThread = true;
        if (mPageType != YouFrameDefine.PG_FONT_MGR_VIEWER) {
	        ArrayList<String>  arsTmpltIdTrans = new ArrayList<String>();
	        ArrayList<String>  arsTitleTrans = new ArrayList<String>();
	        TemplateData       data;
	        ArrayList<Integer> arnSteps = new ArrayList<Integer>();
	        for (int ii=0; ii<adapter.getCount(); ii++) {
	            if (adapter.getCheckedAt(ii) == 1) {
	                data = (TemplateData)adapter.getItem(ii);
			        if (data == null || data.nTemplateGroup == 998 || data.nTemplateType == 998)
			            continue;
	                arsTmpltIdTrans.add(data.strTemplateID);
	                arsTitleTrans.add(data.strTemplateName);
	                arnSteps.add(getActualTmpltStep(data.nTemplateType, data.nTemplateSteps));
	            } 
	        } 
	        if (arsTmpltIdTrans.size() > 0) {  
		        Intent  intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
		        intent.putExtra("PageType", YouFrameDefine.PG_SL_MGMT_SL_DOWNLOAD);
		        Bundle bdl = new Bundle();
		        bdl.putStringArrayList("TmpltIdList", arsTmpltIdTrans);
		        bdl.putStringArrayList("TmpltTitleList", arsTitleTrans);
                bdl.putIntegerArrayList("TmpltStepList", arnSteps);
		        intent.putExtras(bdl);
				startActivityForResult(intent, YouFrameDefine.PG_SL_MGMT_SL_DOWNLOAD); 
	        }
	        else
	            mStopThread = false;
        }
        else
            downloadUploadSelectedFonts(true);
	}

	/**
	 * The checked fonts travel as parcelables. The same number serves as the child's page type and
	 * as the request code: 2337 for download, 2321 for upload.
	 */
	private void downloadUploadSelectedFonts(boolean bDownload) {
	    ArrayList<FontData>    arFontData = new ArrayList<FontData>();
	    for (int ii=0; ii<adapter.getCount(); ii++) {
	        if (adapter.getCheckedAt(ii) == 1) 
                arFontData.add((FontData)adapter.getItem(ii));
	    }
	    if (arFontData.size() > 0) {
	    	int			nPage = bDownload ? 2337 : 2321;
	        Intent  intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
	        intent.putExtra("PageType", nPage);
	        Bundle bdl = new Bundle();
	        bdl.putParcelableArrayList("FontList", arFontData);
	        intent.putExtras(bdl);
	        startActivityForResult(intent, nPage);
	    }
	    else
	        mStopThread = false;
	}
	
    private void onCustomerTemplateUpdateFinished() {
        // To update all relating variable after customer code is processed.
        SlideTagManager.getInstance().loadTmpltTypeData();
        SocketClientThread  socketClientThread = SocketClientThread.getDefaultSocketThread();
        if (socketClientThread != null)
            socketClientThread.updateTmpltTypeArrayForViewer(); 
        if (mCustomerCodeManager != null)
            mCustomerCodeManager.refreshUpdateReleased();
        if (adapter != null) { 
            adapter.releaseAdapter();
            adapter = null;
        }
    	adapter = new TemplateSlideAdapter(getBaseContext(), mPageType, mnDisplayWidth, mfDensity);
        mGridView.setAdapter(adapter); 
        m_BusyUiHandler.sendEmptyMessage(1);
        m_ParsingHandler.sendEmptyMessage(1); 
    }

    /**
     * Error numbers 1 to 6 each pick a message; any other number returns before a dialog is built,
     * so nothing appears.
     */
    private void popupCustomerCodeErrorMsg(int err) {
        LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
        TextView tv = (TextView)layout.findViewById(R.id.popup_title);
        if (tv != null)
            tv.setText(R.string.customer_code);
        LinearLayout layout2 = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
        TextView tv2 = (TextView)layout2.findViewById(R.id.popup_title);
        int			nId;
        if (tv2 != null) {
            switch (err) {
                case 1: 
                    nId = R.string.customer_code_err1;
                    break;
                case 2: 
                    nId = R.string.customer_code_err2;
                    break;
                case 3: 
                    nId = R.string.customer_code_err3;
                    break;
                case 4: 
                    nId = R.string.customer_code_err4;
                    break;
                case 5: 
                    nId = R.string.customer_code_err5;
                    break;
                case 6: 
                    nId = R.string.customer_code_err6;
                    break;
                default:
                    return;
            }
            tv2.setText(nId);
        }
        AlertDialog.Builder dlg = new AlertDialog.Builder(this)
        .setCustomTitle(layout)
        .setView(layout2)
        .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                    int whichButton) {
            }
        });
        dlg.show();
    } 

    /**
     * The group is registered as the pending customer group before the dialog opens. OK downloads
     * the update with the stored customer code, or shows error 2 if there is none; Cancel opens
     * the group's slides without updating.
     */
    public void popUpdateReleasedDlg(final int position, final int nGroupID) {
        LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
        TextView tv = (TextView)layout.findViewById(R.id.popup_title);
        if (tv != null)
            tv.setText(R.string.customer_template);
        LinearLayout layout2 = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
        TextView tv2 = (TextView)layout2.findViewById(R.id.popup_title);
        if (tv2 != null)
            tv2.setText(R.string.new_custom_tmplt_msg);
        if (mCustomerCodeManager != null)
            mCustomerCodeManager.setPendingCustomerCode(nGroupID);
	    AlertDialog.Builder dlg = new AlertDialog.Builder(this)
	    .setCustomTitle(layout)
	    .setView(layout2)
	    .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
		        String  customerCode = "";
	        	if (mCustomerCodeManager != null)
	                customerCode = mCustomerCodeManager.getCustomerCode();
	            if (customerCode == null || customerCode.length() == 0)
	            {
	                popupCustomerCodeErrorMsg(2);
	                return;
	            }
			    mStopThread = true; 
			    Intent  intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
			    intent.putExtra("PageType", YouFrameDefine.PG_CUSTOMER_TMPLT_DL);
			    intent.putExtra("CustomerCode", customerCode);
			    startActivityForResult(intent, YouFrameDefine.PG_CUSTOMER_TMPLT_DL);
	        }
	    })
	    .setNegativeButton(getResources().getString(R.string.popup_cancel), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
			    mStopThread = true; 
			    Intent      intent = new Intent(getBaseContext(), TemplateSlideActivity.class);
                intent.putExtra("TemplateGroupData", (TemplateGroupData)adapter.getItem(position));
                intent.putExtra("SelectedGroupIdx", position); 
                intent.putExtra("PageType", YouFrameDefine.PG_NEW_TEMPLATE_SL);
	            startActivityForResult(intent, SLIDE_LIST);
	        }
	    });
	    dlg.show();
    }
	
	/**
	 * Only groups 100 to 900 are checked for a released update; all others report none.
	 */
	private boolean isUpdateReleased(int group) {
	    if (mCustomerCodeManager != null) {
	    	if (group >= 100 && group <= 900) {
	            return mCustomerCodeManager.isUpdateReleased(group);
	    	}
	    }
	    return false;
	}
	
    /**
     * A second tap within the 2000 ms window reshows the same toast and restarts the timer, so
     * taps in quick succession keep one toast on screen. The first tap builds a new toast and
     * timer.
     */
    public void showAddToast() {
        if (mToast != null && mCountDownTimer != null) {
            mToast.show();
            mCountDownTimer.cancel();
            mCountDownTimer.start();
        }
        else {
	        if (mCountDownTimer != null) {
	            mCountDownTimer.cancel();
	            mCountDownTimer = null;
	        }
	        if (mToast != null) {
	            mToast.cancel();
	            mToast = null;
	        }
	        View layout = getLayoutInflater().inflate(R.layout.toast, (ViewGroup)findViewById(R.id.toast_root));
	        ((TextView) layout.findViewById(R.id.toast_text)).setText(R.string.pl_sl_add_msg); 
	        mToast = new Toast(this);
	        mToast.setDuration(Toast.LENGTH_SHORT);
	        mToast.setGravity(Gravity.BOTTOM, 0, 20);
	        mToast.setView(layout);
	        mToast.show();
	        mCountDownTimer = new CountDownTimer(2000, 100) { 
	            public void onTick(long millisUntilFinished) {
	                ;
	            } 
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
	 * Runs on ThumbnailThread. It starts at getCurAddedBmpSize so that a restart resumes, and it
	 * stops once 40 thumbnails are held. Each entry is either rendered through DynamicView and
	 * scaled, or loaded from a stored Thumbnail.png; each one found extends the window forward and
	 * posts a repaint.
	 */
	public void MakeThumbnail() { 
		DynamicView dv;
        FontData 	item;
		Bitmap	        bm, reSize;
		TemplateGroupData             groupData;
		int             nStart, width, height;
		String  		path;
		nStart = adapter.getCurAddedBmpSize();
        for (int ii=nStart; ii<adapter.getCount(); ii++) { 
            if (mStopThread)
                return;
            if (mnValidThumbCount >= 40)
                break;
		    dv = null;
            switch (mPageType) {
				case YouFrameDefine.PG_NEW_TEMPLATE_GP:
	                if ((groupData = (TemplateGroupData)adapter.getItem(ii)) != null) { 
	                    // The customer-template entry always shows the same bundled icon.
	                    if (SUPPORT_CUSTOMER_CODE && groupData.nGroupID == 0xFFFF) {
	                        setBitmapAtToAdapter(BitmapFactory.decodeResource(getResources(), R.drawable.icon_custom_template), ii, true);
	                        continue;
	                    }
	                    else if (mnSlideSort == 1) {
	                        // In tag mode, the untagged entry (65534) shows a bundled icon. Other
	                        // tags render their first template type, or else use the stored
	                        // thumbnail of their first saved slide. A tag with neither gets no
	                        // bitmap.
	                        if (groupData.nGroupID == 65534) {
		                        setBitmapAtToAdapter(BitmapFactory.decodeResource(getResources(), R.drawable.tag_untaggede), ii, true);
				                continue;
	                        }
	                        else {
	                            TemplateTypeData tmplt_type = SlideTagManager.getInstance().getFirstTemplateType(groupData.strGroupName);
	                            if (tmplt_type != null)
	                                dv = new DynamicView(this, msdCardPath, tmplt_type.strTemplateFileName, tmplt_type.nTemplateType);
	                            else {
	                                String tmpltId = SlideTagManager.getInstance().getFirstTemplateId(true, groupData.nGroupID, groupData.strGroupName);
	                                if (tmpltId != null) {
			                            path = msdCardPath+"/YouFrameDevice/SaveTemplate/"+tmpltId+"/Thumbnail.png";
					                    if (YouFrameUtils.FileExists(path)) {
	    			                        loadBitmapSetBitmapAt(ii, path, true);
	    			                        continue;
					                    }
	                                }
	                                else
		                                continue;
	                            } 
	                        }
	                    }
	                    else
                            dv = new DynamicView(this, msdCardPath, "", groupData.nGroupID, SlideTagManager.getInstance().getTemplateTypeDataArray()); 
	                }
	                else
	                    continue; 
		            break;
		        case YouFrameDefine.PG_NEW_TEMPLATE_SL:
		        case YouFrameDefine.PG_SL_MGMT_EDTR_SL:
	                TemplateTypeData mTmplt = (TemplateTypeData)adapter.getItem(ii);
	                if (mTmplt != null) {
            	        // Padding cells get no bitmap.
            	        if (mTmplt.nTemplateGroup == 998 || mTmplt.nTemplateType == 998) {
		                    adapter.setBitmapAt(ii, null);
            	        	continue;
            	        }
	                	// Saved slides load their stored Thumbnail.png. If the file is missing, dv
	                	// stays null, and the slot is cleared below.
	                	if (mTmlptGpData.nGroupID == 999 || mTmplt.nTemplateGroup == 999) {
	                   	    String  id = marTmpltId.get(ii); 
					    	path = msdCardPath+"/YouFrameDevice/SaveTemplate/"+id+"/Thumbnail.png";
					    	if (YouFrameUtils.FileExists(path)) {
	    			    	    loadBitmapSetBitmapAt(ii, path, true);
						        continue;
	    			    	}
	                	}
	                	else {
                            dv = new DynamicView(this, msdCardPath, mTmplt.strTemplateFileName, mTmplt.nTemplateType); 
	                    }
	                }
	                else
	                	continue; 
		    		break;
		    	case YouFrameDefine.PG_FONT_MGR_EDTR:
		    	case YouFrameDefine.PG_FONT_MGR_VIEWER:
		        	item = (FontData)adapter.getItem(ii);
		        	if (item == null)
		        		continue;
		        	// Font thumbnails are made on demand and cached as PNG files, so later visits
		        	// only load them.
		        	path = YouFrameFontUtils.getFontThumbnailPath(item.msFileName, mLocale, msdCardPath+"/YouFrameDevice/Fonts/Thumbnail/", mPageType==YouFrameDefine.PG_FONT_MGR_VIEWER);
		        	if (makeFontThumbnail(path, item.msFileName))
		        	    loadBitmapSetBitmapAt(ii, path, true);
		            continue; 
		    }
		    if (mStopThread)
		    	return;
		    if (dv != null) {
	    	    bm = dv.getImage();
	    	    reSize = null;
	    	    if (bm != null) {
	    	    	if (mStopThread)
	    	    		return;
			    	width = mnThumbWidth;
			    	height = mnThumbHeight;
				    // A portrait source keeps the thumbnail height and takes a 9:16 width; for
				    // example, height 148 gives round(148*9/16) = 83.
				    if (bm.getWidth() < bm.getHeight())
				    	width = Math.round(height*9/16.0f); 
				    reSize = Bitmap.createScaledBitmap(bm, width, height, true); 
				    if (mStopThread)
				    	return;
				}
    	        adapter.setBitmapAt(ii, reSize);
				// The source is recycled unless createScaledBitmap handed back the same object,
				// which happens when no scaling was needed.
				if (bm != null && bm != reSize)
					bm.recycle();
    	        mnLastValidThumbPos = ii;
    	        mnValidThumbCount++;
    	        mThumbRefreshHandler.sendEmptyMessage(ii);
		        dv.release();
		    }
		    else {
    	        adapter.setBitmapAt(ii, null);
		    }
        } 
        // Sent when the loop ends or hits the 40 limit, but not after an early return on stop;
        // onResume then sees mThreadCompleted false and restarts the pass.
        m_ParsingHandler.sendEmptyMessage(5);  
	}

	/**
	 * Returns true if the thumbnail file already exists or was just written, and false if
	 * rendering or opening the file failed.
	 */
	private boolean makeFontThumbnail(String thumbPath, String fileName) {
	    boolean     bSucceed = true;
	    if (!YouFrameUtils.FileExists(thumbPath)) {
            Bitmap  bmpCapture = makeFontThumbnailBitmap(fileName);
            if (bmpCapture == null)
                bSucceed = false;
            else {
                try {
                    FileOutputStream out = new FileOutputStream(thumbPath);
                    bmpCapture.compress(Bitmap.CompressFormat.PNG, 100, out);
                    bmpCapture.recycle();
                } catch(FileNotFoundException e) {
                    DebugLog.elog(e.toString()+" "+thumbPath);
                    bSucceed = false;
                }
            }
	    }
	    return bSucceed;
	}

	private Bitmap makeFontThumbnailBitmap(String fileName) {
	    return YouFrameUtils.makeFontThumbnailBitmap(this, fileName, msdCardPath+"/YouFrameDevice/Fonts/"+fileName, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
	}

	/**
	 * Nothing is decoded once the page has stopped.
	 */
	private void loadBitmapSetBitmapAt(int idx, String path, boolean bLast) {
		if (!mStopThread) {
	        Bitmap   bm = YouFrameUtils.loadSafeBitmap(path, 1);
	        setBitmapAtToAdapter(bm, idx, bLast);
		}
	}

	/**
	 * Scales the bitmap to the thumbnail size, with 9:16 for portrait, and recycles the source. It
	 * then stores the result and moves the window end given by bLast: the last edge when true, the
	 * first otherwise. An OutOfMemoryError drops this thumbnail after a gc request instead of
	 * ending the thread.
	 */
	private void setBitmapAtToAdapter(Bitmap bm, int idx, boolean bLast) {
	    if (bm != null && !mStopThread) {
	    	int width = mnThumbWidth;
		    int height = mnThumbHeight;
		    if (bm.getWidth() < bm.getHeight()) {
		    	width = Math.round(height*9/16.0f); 
            }
            Bitmap  reSize = null;
            boolean bError = false; 
            try {
			    reSize = Bitmap.createScaledBitmap(bm, width, height, true); 
            }
            catch (OutOfMemoryError e) {
                if (bError)
                    reSize.recycle();
                reSize = null;
                System.gc();
            }
            if (bm != reSize)
                bm.recycle();
		    if (reSize != null && !mStopThread) {
    	        adapter.setBitmapAt(idx, reSize); 
    	        if (bLast)
    	            mnLastValidThumbPos = idx; 
    	        else
    	            mnFirstValidThumbPos = idx;
    	        mnValidThumbCount++;
    	        mThumbRefreshHandler.sendEmptyMessage(idx);
		    }
	    }
	}

	/**
	 * Called from getView on the main thread. Position 0 loads at once, and releaseLoadedBitmap
	 * never frees it. For other positions, the request is recorded; if the bitmap is missing,
	 * outside a window holding 30 or more, and no loader is running, the window is trimmed and a
	 * SubThumbThread starts. On device pages a missing thumbnail instead gets its own short
	 * thread.
	 */
	private Bitmap getValidBitmap(int idx) {
	    Bitmap    bmp;
    	if (mStopThread)
    		return null;
        if (idx == 0) {
            onSubThumbThreadLoad(idx);
        	return adapter.getBitmapAt(idx);
        }
        mnLastRequestedPos = idx;
    	if (mStopThread)
    		return null;
        bmp = adapter.getBitmapAt(idx);
        // For example, with positions 0 to 39 loaded and the user at 55: 55 is past the end, so
        // the direction is forward, releaseLoadedBitmap frees positions 1 to 8, and SubThumbThread
        // loads from 40 on.
        if (bmp == null && !mnThumbThreadRunning && !mnSubThumbThreadRunning && !mnSubThumbThreadTriggered &&
            mnValidThumbCount >= 30 && (idx < mnFirstValidThumbPos || idx > mnLastValidThumbPos)) {
            mnSubThumbThreadTriggered = true;
            mbSubThumbLast = idx > mnLastValidThumbPos;
            releaseLoadedBitmap(idx);
            if (mStopThread)
            	return null;
        	mSubThumbThread = new SubThumbThread();
        	mSubThumbThread.start();
        }
        else if (bmp == null && adapter != null && (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_SL || mPageType == 1041 || mPageType == YouFrameDefine.PG_FONT_MGR_VIEWER) && marRequestIdx != null) {
    	    boolean     	bNeedRefresh = false;
            TemplateData  plData;
    	    if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_SL || mPageType == 1041) {
    	        plData = (TemplateData)adapter.getItem(idx);
    	        if (plData != null && plData.nTemplateGroup != 998 && 
    	            plData.nTemplateType != 998) {
	        	    bNeedRefresh = true;
    	        }
    	    }
    	    // Padding cells on device slide pages are skipped. Font cells always start a load,
    	    // which reads the file or requests it from the device.
    	    if (bNeedRefresh || mPageType == YouFrameDefine.PG_FONT_MGR_VIEWER) {
            	final int nIndex = idx;
            	Thread thread = new Thread(new Runnable() {
            	public void run() {
                        onSubThumbThreadLoad(nIndex);
                    }});
                thread.start();
            }
        }
        return bmp;
	} 

    /**
     * First recounts every held bitmap. Moving forward, it frees from the window start upward,
     * skipping position 0; moving backward, it frees from the window end downward. Either way it
     * stops once 30 or fewer remain or the window spans 30 or fewer positions. For example, with 0
     * to 39 loaded, the forward pass frees 1 to 8 and leaves the window 9 to 39.
     */
    private void releaseLoadedBitmap(int idx) {
        if (mStopThread || mbSlideDeleting) 
            return;
        Bitmap  bmp;
        int		ii, jj;
        mnValidThumbCount = 0;
        for (ii=0; ii<adapter.getCount(); ii++) {
            bmp = adapter.getBitmapAt(ii);
            if (bmp != null)
                mnValidThumbCount++;
        }
        if (mbSubThumbLast) {
            for (ii=mnFirstValidThumbPos; ii<adapter.getCount(); ii++) { 
                if (mStopThread || mbSlideDeleting) 
                    return;
                if (ii == 0) 
                    continue; 
                if (mnValidThumbCount <= 30 || mnLastValidThumbPos - mnFirstValidThumbPos <= 30)
                    break;
                bmp = adapter.getBitmapAt(ii);
                if (bmp != null) {
                    adapter.setBitmapAt(ii, null);
                    mnFirstValidThumbPos = ii+1; 
                    mnValidThumbCount--;
                }
            }
        }
        else {
            for (ii=mnLastValidThumbPos; ii>=0; ii--) { 
                if (mStopThread || mbSlideDeleting) 
                    return; 
                if (mnValidThumbCount <= 30 || mnLastValidThumbPos - mnFirstValidThumbPos <= 30)
                    break;
                bmp = adapter.getBitmapAt(ii);
                if (bmp != null) {
                    adapter.setBitmapAt(ii, null);
                    bmp.recycle();
                    mnLastValidThumbPos = ii-1;
                    mnValidThumbCount--;
                }
            }
        }
        // If the window has emptied out (start past end), its edges are found again by scanning
        // for the first and last bitmaps from position 1 on.
        if (mnFirstValidThumbPos > mnLastValidThumbPos) {
            for (ii=1; ii<adapter.getCount(); ii++) {
                bmp = adapter.getBitmapAt(ii);
                if (bmp != null) { 
                    mnFirstValidThumbPos = ii;
                    break;
                }
            } 
            for (jj=adapter.getCount()-1; jj>=1; jj--) {
                bmp = adapter.getBitmapAt(jj);
                if (bmp != null) {
                    mnLastValidThumbPos = jj;
                    break;
                }
            } 
        }
    } 

    /**
     * Loads one position at a time past the window edge in the current direction, stopping at 40
     * bitmaps, at the list end, or on stop.
     */
    private void onSubThumbThread() { 
        if (mbSubThumbLast)
        {
            for (int ii=mnLastValidThumbPos+1; ii<adapter.getCount(); ii++) {
                if (mStopThread || mnValidThumbCount >= 40)
                    return;
                onSubThumbThreadLoad(ii);
            }
        }
        else {
            for (int ii=mnFirstValidThumbPos-1; ii>=0; ii--) {
                if (mStopThread || mnValidThumbCount >= 40)
                    return;
                onSubThumbThreadLoad(ii);
            }
        }
    } 

    /**
     * Synchronized on the activity, so SubThumbThread and the one-shot getView threads never load
     * at the same time; a position that already has a bitmap is left as is. Device slide pages
     * load the stored file or ask the device for it. Group pages render through DynamicView. Font
     * editor pages generate the file; font viewer pages load it or request it. Slide pages load a
     * saved slide's file or render a type.
     */
    private void onSubThumbThreadLoad(int idx) {
        synchronized (this)
        {
    		TemplateTypeData 	data;  
            DynamicView         dv = null;
            Bitmap              bmp;
            String              path;
            bmp = adapter.getBitmapAt(idx);
            if (bmp != null)
                return; 
            if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_SL || mPageType == 1041) { 
        	    if (adapter == null || mGridView == null)
        	        return;
                TemplateData  plData = (TemplateData)adapter.getItem(idx);
                if (plData == null || mStopThread || mbSlideDeleting)
                    return;
    	    	if (plData.nTemplateGroup != 998 && plData.nTemplateType != 998) {
            	    String pathDir = msdCardPath+"/YouFrameDevice/TemplateDownload/";
                	path = pathDir + plData.strTemplateID + "/Thumbnail.png";
                	// A file that is missing is requested through the main-thread handler, because
                	// the socket request and marRequestIdx are handled there.
                	if (YouFrameUtils.FileExists(path))
                     	loadBitmapSetBitmapAt(idx, path, mbSubThumbLast); 
                    else
	        	        mThumbRefreshHandler.sendEmptyMessage(THUMBNAIL_REQUEST_THUMB_VIEW|idx);
    	    	}
    	    	else
    	            adapter.setBitmapAt(idx, null);
    	    	return;
    	    }
            switch (mPageType) { 
                case YouFrameDefine.PG_NEW_TEMPLATE_GP:
                    TemplateGroupData groupData = (TemplateGroupData)adapter.getItem(idx);
                    if (groupData != null)
                        dv = new DynamicView(this, msdCardPath, "", groupData.nGroupID, SlideTagManager.getInstance().getTemplateTypeDataArray());
                    break;
                case YouFrameDefine.PG_FONT_MGR_EDTR:
		        case YouFrameDefine.PG_FONT_MGR_VIEWER:
                    FontData item = (FontData)adapter.getItem(idx);  
		        	if (item == null) 
		        		return;
		        	path = YouFrameFontUtils.getFontThumbnailPath(item.msFileName, mLocale, msdCardPath+"/YouFrameDevice/Fonts/Thumbnail/", mPageType==YouFrameDefine.PG_FONT_MGR_VIEWER);
					if (mPageType == YouFrameDefine.PG_FONT_MGR_EDTR) {
	                    if (makeFontThumbnail(path, item.msFileName))
	                        loadBitmapSetBitmapAt(idx, path, mbSubThumbLast);
					}
					else if (mPageType == YouFrameDefine.PG_FONT_MGR_VIEWER) { 
	        	        if (YouFrameUtils.FileExists(path))
	        	            loadBitmapSetBitmapAt(idx, path, mbSubThumbLast);
    	    	        else
	        	            mThumbRefreshHandler.sendEmptyMessage(THUMBNAIL_REQUEST_THUMB_VIEW|idx);
	        	    }
                    return;
            	case YouFrameDefine.PG_NEW_TEMPLATE_SL:
            	case YouFrameDefine.PG_SL_MGMT_EDTR_SL:
                	data = (TemplateTypeData)adapter.getItem(idx);
                	if (data != null) { 
                	    if (data.nTemplateGroup == 998 || data.nTemplateType == 998) {
		                    adapter.setBitmapAt(idx, null);
                    	    return;
                	    }
                    	// A saved slide with no stored thumbnail returns nothing here: dv stays
                    	// null, so the slot is cleared below.
                    	if (mTmlptGpData.nGroupID == 999 || data.nTemplateGroup == 999) {
    	                    String  id = marTmpltId.get(idx);
	    	                path = msdCardPath+"/YouFrameDevice/SaveTemplate/"+id+"/Thumbnail.png";
	    	                if (YouFrameUtils.FileExists(path)) {
				    	        loadBitmapSetBitmapAt(idx, path, mbSubThumbLast);
					            return;
					        }
                    	}
                    	else {
                            dv = new DynamicView(this, msdCardPath, data.strTemplateFileName, data.nTemplateType); 
                        }
                    }
    				break;
        		default:
        		    break;
        	}
            // Nothing is stored once the page has stopped or a deletion is rebuilding the adapter.
            if (!mStopThread && !mbSlideDeleting) {
                if (dv != null) {
                    adapter.setBitmapAt(idx, dv.getImage());
                    if (mbSubThumbLast)
                        mnLastValidThumbPos = idx;
                    else
                        mnFirstValidThumbPos = idx;
                    mnValidThumbCount++;
                    mThumbRefreshHandler.sendEmptyMessage(idx);
                    dv.release();
                }
                else
                    adapter.setBitmapAt(idx, null);
            }
        }
    } 

	/**
	 * Any transfer still running and the record of requested positions belong to the old list, so
	 * both are dropped before the adapter is filled again.
	 */
	public void startParsing() {
	    TransferSocketManager.getInstance().abortAllTransfer();
        if (marRequestIdx != null) {
            marRequestIdx.clear();
            marRequestIdx = null;
        }
	    switch (mPageType) {
	    	case YouFrameDefine.PG_NEW_TEMPLATE_GP: 
				parseTemplateGroup();
				break;
			case YouFrameDefine.PG_NEW_TEMPLATE_SL: 
				parseTemplateSlide();
				break;
		    case YouFrameDefine.PG_SL_MGMT_VIEWER_SL:
		    case 1041:
				parsePlSlideAdd();
				break;
            case YouFrameDefine.PG_FONT_MGR_EDTR:
		        parseEditorFont();
		        break;
	    	case YouFrameDefine.PG_FONT_MGR_VIEWER:
                parseViewerFont();
                break;
	    }
	}

	/**
	 * Loads the saved-slide folders only once. If myslidedata2.xml is missing or fails to parse,
	 * every subfolder with a readable Template.xml becomes a slide in one default folder, and the
	 * list is then written out so that the next call can read the XML.
	 */
	public void parseMySlideList() {
		TemplateFolderData  fData;
		SubItemFolderData   subItem;
	    if (marTemplateFolderData == null) {
		    String      folder, mypath, sFolders[] = null, path;
		    int         ii;
		    String    xmlpath = msdCardPath+"/YouFrameDevice/SaveTemplate/";
            xmlpath = xmlpath + "myslidedata2.xml";
			if (YouFrameUtils.FileExists(xmlpath)) {
				TemplateMySlideParser   templateMySlideParser = new TemplateMySlideParser();
				if (templateMySlideParser.Parse(xmlpath)) {
				    marTemplateFolderData = templateMySlideParser.getTemplateFolderDataArray();
				}
			}
			if (marTemplateFolderData == null) {
			    marTemplateFolderData = new ArrayList<TemplateFolderData>();
			    fData = new TemplateFolderData("", 1);
			    marTemplateFolderData.add(fData);
			    TemplateData   		templatedata;
                TemplateItemsXMLParser            plItemsPsr = new TemplateItemsXMLParser();
			    mypath = msdCardPath+"/YouFrameDevice/SaveTemplate/"; 
		        File fileFolder = new File(mypath);
		        if (fileFolder != null)
		            sFolders = fileFolder.list(); 
		        if (sFolders != null && sFolders.length > 0) {
    			    for (ii=0; ii<sFolders.length; ii++) {
    			        folder = sFolders[ii];
    			        if (new File(fileFolder, folder).isDirectory()) {
	        				path = mypath + folder + "/Template.xml";
		        			if (YouFrameUtils.FileExists(path)) {
    				            if (plItemsPsr.Parse(path)) {
    				                templatedata = plItemsPsr.getTemplateData();
    				                if (templatedata == null)
    				                    continue;
		        	                subItem = new SubItemFolderData(templatedata.nTemplateType, 
		        	                                                templatedata.nTemplateGroup, templatedata.strTemplateName, 
		        	    	                                        plItemsPsr.getTemplateItemDataListSize(), templatedata.strTemplateID, 0, 0, 0);
		        	                fData.arSubItemFolderData.add(subItem);
    				            }
		        			}
		        			// The parser is released after each folder, whether or not that folder
		        			// parsed.
		        			plItemsPsr.releaseParser();
    			        }
    			    }
		        }
    			TemplateMySlideParser.saveMySlideFolderDataList(msdCardPath, marTemplateFolderData);
			}
	    }
    }

    /**
     * Adds one to the first group with this id; an id with no group changes nothing.
     */
    private void incrementTmpltToGroupData(int group) {
        TemplateGroupData   templateGroupData;
        if (marGroupData != null) { 
	        for (int ii=0; ii<marGroupData.size(); ii++) {
	            templateGroupData = marGroupData.get(ii);
	            if (templateGroupData != null && templateGroupData.nGroupID == group) {
	                templateGroupData.nTmpltCnt++;
	                break;
	            }
	        }
        }
    }
    
    private int getTmpltCnt(int group) {
        if (marGroupData != null) {
            TemplateGroupData   templateGroupData;
	        for (int ii=0; ii<marGroupData.size(); ii++) {
	            templateGroupData = marGroupData.get(ii);
	            if (templateGroupData != null && templateGroupData.nGroupID == group) {
	                return templateGroupData.nTmpltCnt;
	            }
	        }
        }
        return 0;
    }

    /**
     * compare picks the groups: 0 takes exactly that group, and above 0 takes every group with id
     * at or above it. Below 0 takes only that group, but its count is the sum over group ids 0 to
     * group-1; for example, (9, -1) adds group 9 showing the total of groups 0 to 8. Groups with a
     * count of 0 are left out, and each label reads "Name (count)".
     */
    private void addGroupDataToAdapter(int group, int compare) { 
        String      sDisplay;
        TemplateGroupData             gpData; 
        int         nCnt;
        for (int ii=0; ii<marGroupData.size(); ii++) { 
            gpData = marGroupData.get(ii); 
            if (gpData == null)
                continue;
            if (compare == 0 && gpData.nGroupID != group ||
                compare > 0 && gpData.nGroupID < group ||
                compare < 0 && gpData.nGroupID > group ||
                compare < 0 && gpData.nGroupID < group)
                continue;
            if (compare < 0 && gpData.nGroupID == group) {
                nCnt = 0;
                for (int jj=0; jj<group; jj++)
                    nCnt+=getTmpltCnt(jj);
            }
            else
                nCnt = getTmpltCnt(gpData.nGroupID);
            if (nCnt == 0)
                continue;
            if (mLocale.equals("kor"))
                sDisplay = gpData.strGroupNameKor;
            else
                sDisplay = gpData.strGroupName;
            sDisplay += " ("+nCnt+")"; 
            adapter.addItem(gpData);
            adapter.addGpDisplayString(sDisplay);
        }
    }

    /**
     * Counts templates per group from the type list, then adds one for each saved slide whose type
     * belongs to a group. Groups at or above 100 go first, then group 9 with its summed count,
     * then the customer entry. The customer update check starts whether or not the parse
     * succeeded.
     */
    public void parseTemplateGroup() {
        if (mnSlideSort == 1) {
            parseTemplateGroupTag();
            return;
        }
        ArrayList<TemplateTypeData>    typeDataList = SlideTagManager.getInstance().getTemplateTypeDataArray();
        if (typeDataList == null)
            return;
        // Saved slide and tag data are reloaded first, so the counts include slides saved since
        // the last visit.
        SlideTagManager.getInstance().loadSavedSlideDataEditor(); 
        SlideTagManager.getInstance().updateTagData(true);
		TemplateGroupDefineParser   groupDefineParsr = new TemplateGroupDefineParser();
		TemplateFolderData          templateFolderData;
		SubItemFolderData           subItemFolderData;
		TemplateTypeData            typeData;
		int                         ii, jj;
		boolean                     bSucceed = false;
		String 		        		path = msdCardPath+"/YouFrameDevice/Template/" + "TemplateGroupDefine.xml";
		if (groupDefineParsr.Parse(path)) {
		    marGroupData = groupDefineParsr.getTemplateGroupDataList();
		    Collections.sort(marGroupData); 
            for (ii=0; ii<typeDataList.size(); ii++)
                incrementTmpltToGroupData(typeDataList.get(ii).nTemplateGroup);
		    parseMySlideList();
			for (ii=0; ii<marTemplateFolderData.size(); ii++) {
			    templateFolderData = marTemplateFolderData.get(ii);
			    if (templateFolderData == null)
			        continue;
			    for (int ii2=0; ii2<templateFolderData.arSubItemFolderData.size(); ii2++) {
			        subItemFolderData = templateFolderData.arSubItemFolderData.get(ii2);
			        if (subItemFolderData == null)
			            continue;
                    for (jj=0; jj<typeDataList.size(); jj++) {
                    	typeData = typeDataList.get(jj);
                        if (subItemFolderData.nTemplateType == typeData.nTemplateType)
		                    incrementTmpltToGroupData(typeData.nTemplateGroup);
                    }
	            }
			}
			mbAdapterAdding = true;
            addGroupDataToAdapter(100, 1); 
            if (!"102".equals("102")) {
                addGroupDataToAdapter(16, 0);
                addGroupDataToAdapter(15, 0);
                addGroupDataToAdapter(10, 0);
                addGroupDataToAdapter(11, 0);
                addGroupDataToAdapter(12, 0);
                addGroupDataToAdapter(13, 0);
                addGroupDataToAdapter(14, 0);
            }
            addGroupDataToAdapter(9, -1);
		    if (SUPPORT_CUSTOMER_CODE) {
                String      title = getString(R.string.customer_template);
                adapter.addItem(new TemplateGroupData(0xFFFF, title, title, 0));
                adapter.addGpDisplayString(title);
		    }
			mbAdapterAdding = false;
			m_ParsingHandler.sendEmptyMessage(2);  
	        m_BusyUiHandler.sendEmptyMessage(2);
			m_ParsingHandler.sendEmptyMessage(3); 
		    bSucceed = true;
		}
		if (groupDefineParsr != null)
			groupDefineParsr.releaseParser();
		if (!bSucceed)
	        m_BusyUiHandler.sendEmptyMessage(2);
		if (SUPPORT_CUSTOMER_CODE && mCustomerCodeManager != null)
		    mCustomerCodeManager.startCustomerTemplateCheckThread();
	}

    /**
     * Adds one entry per tag with at least one slide. The untagged tag gets id 65534 and the
     * localized "untagged" title; the default tag gets 65532; all others get 65533 with the tag
     * name. The customer entry goes last.
     */
    private void parseTemplateGroupTag() {
        ArrayList<TemplateTypeData>    typeDataList = SlideTagManager.getInstance().getTemplateTypeDataArray();
        if (typeDataList == null)
            return;
        SlideTagManager.getInstance().loadSavedSlideDataEditor(); 
        SlideTagManager.getInstance().updateTagData(true);
        ArrayList<TagItemData> arTagItemData = SlideTagManager.getInstance().getGroupTagItemDataArray(true);
        if (arTagItemData == null)
            return;
        TagItemData tagItemData;
		mbAdapterAdding = true;
		for (int ii=0; ii<arTagItemData.size(); ii++) { 
		    tagItemData = arTagItemData.get(ii);
		    if (tagItemData == null || tagItemData.tagCount == 0)
		        continue;
            String  title = tagItemData.tagName;
            int     tag = 65533;
            if (tagItemData.untagged == 1) {
                title = getString(R.string.untagged);
                tag = 65534;
            }
            else if (tagItemData.defaultTag == 1) {
                tag = 65532;
            }
		    String sDisplay = title+" ("+tagItemData.tagCount+")"; 
            adapter.addItem(new TemplateGroupData(tag, title, title, 0));
            adapter.addGpDisplayString(sDisplay);
		}
        if (SUPPORT_CUSTOMER_CODE) {
            String      title = getString(R.string.customer_template);
            adapter.addItem(new TemplateGroupData(0xFFFF, title, title, 0));
            adapter.addGpDisplayString(title);
        }
        mbAdapterAdding = false;
		m_ParsingHandler.sendEmptyMessage(2);  
        m_BusyUiHandler.sendEmptyMessage(2);
		m_ParsingHandler.sendEmptyMessage(3);
		if (SUPPORT_CUSTOMER_CODE && mCustomerCodeManager != null)
		    mCustomerCodeManager.startCustomerTemplateCheckThread();
	}

    /**
     * Runs two passes over the tag's slides: pass 0 takes landscape types and pass 1 portrait.
     * After each pass the grid is padded to a full row, so portrait starts on a new row; for
     * example, 7 items in 3 columns get 2 padding cells.
     */
    private void parseTemplateSlideTag() { 
        ArrayList<TemplateTypeData>    arTemplateTypeData = SlideTagManager.getInstance().getTagTemplateTypeDataArray(mTmlptGpData.nGroupID, mTmlptGpData.strGroupName);
        ArrayList<TemplateData>           arTemplateData = SlideTagManager.getInstance().getTagTemplateDataArray(true, mTmlptGpData.nGroupID, mTmlptGpData.strGroupName);
        int nDummy;
		mbAdapterAdding = true;
        for (int ii=0; ii<2; ii++) {
            addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 100, 1, ii); 
            if (!"102".equals("102")) {
                addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 16, 0, ii);
                addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 15, 0, ii);
                addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 10, 0, ii);
                addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 11, 0, ii);
                addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 12, 0, ii);
                addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 13, 0, ii);
                addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 14, 0, ii);
            }
            addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 6, 0, ii);
            addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 5, 0, ii);
            addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 4, -1, ii);
            if (mb2ColumnGrid)
                nDummy = (2-(adapter.getCount()%2)) % 2;
            else
                nDummy = (3-(adapter.getCount()%3)) % 3;
            for (int jj=0; jj<nDummy; jj++) {
                adapter.addItem(new TemplateTypeData(998, 998, "", 0, "","","", 0, 0, 0));
                marTmpltId.add("");  
            }
        }
		mbAdapterAdding = false;
		m_ParsingHandler.sendEmptyMessage(2);  
        m_BusyUiHandler.sendEmptyMessage(2);
		m_ParsingHandler.sendEmptyMessage(3);
	}

    /**
     * Collects the template types of the chosen groups that match the wanted orientation. Here
     * compare below 0 means every group at or below the given one, plus types found only among the
     * saved slides. The types are then sorted, each is added once as a header, and that type's
     * saved slides follow it.
     */
    private void addTagSlideDataToAdapter(ArrayList<TemplateTypeData> arTemplateTypeData, ArrayList<TemplateData> arViewerSlideData, int group, int compare, int nPortrait) {
	    if (arTemplateTypeData == null || arViewerSlideData == null)
	        return;
        TemplateTypeData    templateTypeData;
        TemplateData        templateData;
	    ArrayList<Integer>  arTmpltType = new ArrayList<Integer>();
        int			        ii, jj, nType, nLastAdded, nIsPortrait;
        boolean				bFound;
        for (ii=0; ii<arTemplateTypeData.size(); ii++) {
        	templateTypeData = arTemplateTypeData.get(ii);
            if (templateTypeData == null)
                continue;
            nIsPortrait = templateTypeData.nIsPortrait;
            // A type not flagged portrait still counts as portrait if SlideTagData reports its
            // type number as portrait.
            if (nIsPortrait == 0 && SlideTagData.isPortraitTemplateType(templateTypeData.nTemplateType))
            	nIsPortrait = 1;
            if (nIsPortrait != nPortrait)
            	continue;
    		if (compare == 0 && templateTypeData.nTemplateGroup != group ||
    		    compare > 0 && templateTypeData.nTemplateGroup < group ||
    		    compare < 0 && templateTypeData.nTemplateGroup > group)
    		    continue;
            arTmpltType.add(templateTypeData.nTemplateType);
        }
        if (compare < 0) {
            for (ii=0; ii<arViewerSlideData.size(); ii++) {
                templateData = arViewerSlideData.get(ii);
                if (templateData == null)
                    continue;
                nIsPortrait = SlideTagData.isPortraitTemplateType(templateData.nTemplateType) ? 1 : 0;
                if (nIsPortrait != nPortrait)
                	continue;
                bFound = false;
                for (jj=0; jj<arTemplateTypeData.size(); jj++) {
                	templateTypeData = arTemplateTypeData.get(jj);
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
	    if (arTmpltType.size() == 0)
	        return;
	    Collections.sort(arTmpltType);
        nLastAdded = -1;
        // Sorting puts equal types next to each other, so comparing with the last added type is
        // enough to skip duplicates.
        for (ii=0; ii<arTmpltType.size(); ii++) {
	        nType = arTmpltType.get(ii);
	        if (nType == nLastAdded)
	            continue; 
            for (jj=0; jj<arTemplateTypeData.size(); jj++) {
            	templateTypeData = arTemplateTypeData.get(jj);
                if (templateTypeData != null && templateTypeData.nTemplateType == nType) {
                    adapter.addItem(templateTypeData);
                    marTmpltId.add("");
                    break;
                }
            }
            __addTagSlideDataToAdapter(arViewerSlideData, nType);
            nLastAdded = nType;
	    }
    }
 
    /**
     * Each saved slide of the type becomes a TemplateTypeData with group 999, and its id goes to
     * marTmpltId at the same position.
     */
    private void __addTagSlideDataToAdapter(ArrayList<TemplateData> arViewerSlideData, int tmplt_type) {
        TemplateData        templateData;
        for (int ii=0; ii<arViewerSlideData.size(); ii++) {
        	templateData = arViewerSlideData.get(ii);
            if (templateData.nTemplateType == tmplt_type) {
            	adapter.addItem(new TemplateTypeData(templateData.nTemplateType, 999, templateData.strTemplateName, templateData.nTemplateSteps, "", 
            			                       templateData.strTemplateName, templateData.strTemplateName, 0, 0, 0));
                marTmpltId.add(templateData.strTemplateID);
            }
        }
    }
 
	/**
	 * Group 9 gathers groups 6, 5, 0, 1, 2, 3 and 4, in that order; any other group lists only
	 * itself.
	 */
	public void parseTemplateSlide() {
        if (mnSlideSort == 1) {
            parseTemplateSlideTag();
            return;
        }
        ArrayList<TemplateTypeData>    typeDataList = SlideTagManager.getInstance().getTemplateTypeDataArray();
        if (typeDataList == null)
            return; 
		parseMySlideList();
		mbAdapterAdding = true;
		if (mTmlptGpData.nGroupID == 9) {
		    __parseTemplateSlide(6);
		    __parseTemplateSlide(5);
		    __parseTemplateSlide(0);
		    __parseTemplateSlide(1);
		    __parseTemplateSlide(2);
		    __parseTemplateSlide(3);
		    __parseTemplateSlide(4);
		}
		else 
		    __parseTemplateSlide(mTmlptGpData.nGroupID);
		mbAdapterAdding = false;
        m_ParsingHandler.sendEmptyMessage(2);  
        m_BusyUiHandler.sendEmptyMessage(2);
		m_ParsingHandler.sendEmptyMessage(3);
	}
	
	/**
	 * Group 12 lists types 200 to 300 before types 100 to 200, both ranges inclusive. Other groups
	 * follow the order of the type list. Every type header is followed by its saved slides.
	 */
	public void __parseTemplateSlide(int group_id) { 
        TemplateTypeData    typeData;
        ArrayList<TemplateTypeData>    typeDataList;
		if (group_id == 12) {
		    addTemplateSlideToAdapter(group_id, 200, 300);
		    addTemplateSlideToAdapter(group_id, 100, 200);
		}
		else {
            typeDataList = SlideTagManager.getInstance().getTemplateTypeDataArray();
            if (typeDataList != null) {
	            for (int ii=0; ii<typeDataList.size(); ii++) {
	                typeData = typeDataList.get(ii);
	                if (typeData != null && typeData.nTemplateGroup == group_id) {
	                    adapter.addItem(typeData);
	                    marTmpltId.add("");  
	                    __addTemplateSlideToAdapter(typeData.nTemplateType);
	                }
	            }
            }
		}
    }

	public void addTemplateSlideToAdapter(int group_id, int nMinType, int nMaxType) {
        TemplateTypeData    typeData;
        ArrayList<TemplateTypeData>    typeDataList;
		typeDataList = SlideTagManager.getInstance().getTemplateTypeDataArray();
		if (typeDataList != null) {
	        for (int ii=0; ii<typeDataList.size(); ii++) {
	            typeData = typeDataList.get(ii);
	            if (typeData != null && typeData.nTemplateGroup == group_id &&
	                typeData.nTemplateType >= nMinType && typeData.nTemplateType <= nMaxType) {
	                adapter.addItem(typeData);
	                marTmpltId.add("");  
	                __addTemplateSlideToAdapter(typeData.nTemplateType);
	            }
	        }
		}
	}

	/**
	 * Adds every saved slide of the given type, from all folders, as a group-999 entry with its id
	 * in marTmpltId.
	 */
	public void __addTemplateSlideToAdapter(int nTemplateType) {
        TemplateFolderData  templateFolderData;
        SubItemFolderData   subItemFolderData;
		for (int jj=0; jj<marTemplateFolderData.size(); jj++) {
		    templateFolderData = marTemplateFolderData.get(jj);
		    if (templateFolderData == null)
		        continue;
		    for (int ii=0; ii<templateFolderData.arSubItemFolderData.size(); ii++) {
		        subItemFolderData = templateFolderData.arSubItemFolderData.get(ii);
		        if (subItemFolderData != null && subItemFolderData.nTemplateType == nTemplateType) {
	                adapter.addItem(new TemplateTypeData(subItemFolderData.nTemplateType, 999, subItemFolderData.strTemplateFileName,
	                        subItemFolderData.nTemplateSteps, "",
	                        subItemFolderData.strTemplateFileName, subItemFolderData.strTemplateFileName, 0, 0, 0));
					marTmpltId.add(subItemFolderData.strTemplateID);
		        }
		    }
		}
    }
	
    /**
     * Selects types by group: compare 0 takes that group only, above 0 takes groups at or above
     * it, and below 0 takes groups at or below it plus types missing from the type list. Only the
     * device's slides are added, sorted by type, with no headers.
     */
    private void addViewSlideDataToAdapter(ArrayList<TemplateData> arViewerSlideData, int group, int compare) {
	    if (arViewerSlideData == null)
	        return;
	    ArrayList<Integer>  arTmpltType = new ArrayList<Integer>();
        TemplateTypeData    templateTypeData;
        TemplateData        templateData;
	    ArrayList<TemplateTypeData> typeDataList = SlideTagManager.getInstance().getTemplateTypeDataArray();
        int			        ii, jj, nType, nLastAdded;
        boolean				bFound;
	    for (ii=0; ii<typeDataList.size(); ii++) {
	        templateTypeData = typeDataList.get(ii);
	        if (templateTypeData == null)
	            continue;
	        if (compare == 0 && templateTypeData.nTemplateGroup == group ||
	            compare > 0 && templateTypeData.nTemplateGroup >= group ||
	            compare < 0 && templateTypeData.nTemplateGroup <= group)
	            arTmpltType.add(templateTypeData.nTemplateType);
	    }
        if (compare < 0) {
            for (ii=0; ii<arViewerSlideData.size(); ii++) {
                templateData = arViewerSlideData.get(ii);
                if (templateData == null)
                    continue;
                bFound = false;
                for (jj=0; jj<typeDataList.size(); jj++) {
                	templateTypeData = typeDataList.get(jj);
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
	    if (arTmpltType.size() == 0)
	        return;
	    Collections.sort(arTmpltType);
        nLastAdded = -1;
        for (ii=0; ii<arTmpltType.size(); ii++) {
	        nType = arTmpltType.get(ii);
	        if (nType == nLastAdded)
	            continue; 
            __addViewSlideDataToAdapter(arViewerSlideData, nType);
            nLastAdded = nType;
	    }
    }
 
    private void __addViewSlideDataToAdapter(ArrayList<TemplateData> arViewerSlideData, int tmplt_type) {
        TemplateData        data;
        for (int ii=0; ii<arViewerSlideData.size(); ii++) {
            data = arViewerSlideData.get(ii);
            if (data.nTemplateType == tmplt_type)
            	adapter.addItem(data);
        }
    }
 
	/**
	 * Reads the download list XML and adds its slides in four blocks: groups from 100 up, group 6,
	 * group 5, then groups up to 4 together with unknown types. A failed parse only closes the
	 * busy dialog, which leaves the grid empty.
	 */
	public void parsePlSlideAdd() {
		TemplateDownloadListXMLParser   parsr = new TemplateDownloadListXMLParser();
		boolean                         bSucceed = false;
		String 		        		path = msdCardPath+"/YouFrameDevice/TemplateDownload/" + "TemplateDownloadList.xml";
		if (parsr.Parse(path)) {
		    ArrayList<TemplateData> arData = parsr.getTemplateDownloadItemDataList();
			mbAdapterAdding = true;
            addViewSlideDataToAdapter(arData, 100, 1); 
            if (!"102".equals("102")) {
                addViewSlideDataToAdapter(arData, 16, 0);
                addViewSlideDataToAdapter(arData, 15, 0);
                addViewSlideDataToAdapter(arData, 10, 0);
                addViewSlideDataToAdapter(arData, 11, 0);
                addViewSlideDataToAdapter(arData, 12, 0);
                addViewSlideDataToAdapter(arData, 13, 0);
                addViewSlideDataToAdapter(arData, 14, 0);
            }
            addViewSlideDataToAdapter(arData, 6, 0);
            addViewSlideDataToAdapter(arData, 5, 0);
            addViewSlideDataToAdapter(arData, 4, -1);
			mbAdapterAdding = false;
			m_ParsingHandler.sendEmptyMessage(2);   
	        m_BusyUiHandler.sendEmptyMessage(2);
			m_ParsingHandler.sendEmptyMessage(3);
		    bSucceed = true;
		}
		parsr.releaseParser();
		if (!bSucceed)
	        m_BusyUiHandler.sendEmptyMessage(2);
	}

    /**
     * Returns the step count of the type definition with this number, or dft when none matches.
     * For example, with no type 150 defined, getActualTmpltStep(150, 4) returns 4.
     */
    public int getActualTmpltStep(int nType, int dft) { 
        ArrayList<TemplateTypeData>    typeDataList = SlideTagManager.getInstance().getTemplateTypeDataArray();
        if (typeDataList != null) {
        	TemplateTypeData templateTypeData;
	        for (int jj=0; jj<typeDataList.size(); jj++) {
	        	templateTypeData = typeDataList.get(jj);
	            if (templateTypeData != null && templateTypeData.nTemplateType == nType) {
	                dft = templateTypeData.nTemplateSteps;
                    break;
	            }
	        }
        }
        return dft;
    }

	/**
	 * Lists the bundled fonts first, font_eng_01 to font_eng_12 and then font_kor_01 to
	 * font_kor_12, each only if its file exists. Then come all other fonts in the folder, sorted
	 * without regard to case. A font whose file details cannot be read is skipped.
	 */
	private void parseEditorFont() {
		int      			ii, jj;
		FontData      	data;
		String             strfont, fontName, value;
		ArrayList<String>   arDftFont = new ArrayList<String>();
		for (ii=1; ii<=12; ii++) {
			value = "font_eng_" + String.format("%02d", ii) + ".ttf";
			if (YouFrameUtils.FileExists(msdCardPath+"/YouFrameDevice/Fonts/"+value))
			    arDftFont.add(value);
		}
		for (ii=1; ii<=12; ii++) {
			value = "font_kor_" + String.format("%02d", ii) + ".ttf";
			if (YouFrameUtils.FileExists(msdCardPath+"/YouFrameDevice/Fonts/"+value))
			    arDftFont.add(value);
		}
		ArrayList<String>   arAdditionalFont = new ArrayList<String>();
		boolean        bAdded;
	    ArrayList<String>   arFontPath = YouFrameFontUtils.getFontsList(false, true,
	    		                                                                      msdCardPath+"/YouFrameDevice/Fonts/");
	    for (jj=0; jj<arFontPath.size(); jj++) { 
	        fontName = arFontPath.get(jj);
	        if (fontName == null)
	            continue;
	        // Bundled fonts were added above, so every name containing either prefix is skipped
	        // here.
	        if (fontName.indexOf("font_eng_") != -1 || fontName.indexOf("font_kor_") != -1) 
	            continue;
	        bAdded = false;
	    	for (ii=0; ii<arAdditionalFont.size(); ii++) {
	            strfont = arAdditionalFont.get(ii);
	            if (strfont == null)
	                continue;
			    // Insertion sort: the name goes before the first entry that compares greater, or
			    // at the end when none does.
			    if (fontName.compareToIgnoreCase(strfont) < 0) {
			        arAdditionalFont.add(ii, fontName);
			        bAdded = true;
			        break;
			    }
	    	}
	        if (!bAdded)
	            arAdditionalFont.add(fontName);
	    }
	    arFontPath.clear();
		mbAdapterAdding = true;
		for (ii=0; ii<arDftFont.size(); ii++) {
			strfont = arDftFont.get(ii);
			if (strfont == null)
			    continue;
			data = getFontData(msdCardPath+"/YouFrameDevice/Fonts/"+strfont, strfont);
			if (data != null)
			    adapter.addItem(data);
		}
		arDftFont.clear();
	    for (ii=0; ii<arAdditionalFont.size(); ii++) {
			strfont = arAdditionalFont.get(ii);
			if (strfont == null)
			    continue;
			data = getFontData(msdCardPath+"/YouFrameDevice/Fonts/"+strfont, strfont);
			if (data != null)
			    adapter.addItem(data);
	    }
	    arAdditionalFont.clear();
		mbAdapterAdding = false;
		m_ParsingHandler.sendEmptyMessage(2);  
        m_BusyUiHandler.sendEmptyMessage(2);
		m_ParsingHandler.sendEmptyMessage(3);
	}

	/**
	 * Adds every font listed in the font info XML. A failed parse only closes the busy dialog.
	 */
	private void parseViewerFont() {
		FontInfoListXMLParser    parsr = new FontInfoListXMLParser();
		boolean                         bSucceed = false;
		String 		        		path = msdCardPath+"/YouFrameDevice/Fonts/" + "FontInfo.xml";
		if (parsr.Parse(path)) {
			mbAdapterAdding = true;
		    ArrayList<FontData> arData = parsr.getFontDataList();
		    FontData        data;
		    if (arData != null) {
			    for (int ii=0; ii<arData.size(); ii++) {
			        data = arData.get(ii);
			        if (data != null)
			            adapter.addItem(data);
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

	/**
	 * Builds the display name, size and date of a font file. For example, 2,500,000 bytes shows as
	 * "2.384 MB" and 512,000 bytes as "500.000 KB"; the date is the last-modified time as
	 * MM/dd/yyyy. Any exception gives null, and callers skip that font.
	 */
	private FontData getFontData(String path, String filename) {
		if (!YouFrameUtils.FileExists(path))
			return null;
		FontData        data = null;
        try {
        	File file = new File(path);
		    String      sFontName = 
		    YouFrameFontUtils.getFontDisplayName2(filename, getString(R.string.youframe_eng), getString(R.string.youframe_kor));
        	String      sFontSize;
        	long		length = file.length();
        	if (length > (1024*1024))
        		sFontSize = String.format("%5.3f MB", (float)(length/(1024*1024f)));
        	else
        		sFontSize = String.format("%5.3f KB", (float)(length/1024.0f));
        	SimpleDateFormat formatter = new SimpleDateFormat ("MM/dd/yyyy");
        	String      sFontDate = formatter.format(new Date(file.lastModified()));
            data = new FontData(sFontName, filename, sFontSize, sFontDate);
		} catch(Exception e) {
		    DebugLog.elog(e.toString());
		} 
		return data;
	}

    /**
     * On device pages, OK sets NetErrorClose and closes the page, so the parent learns of the
     * failure. The other button opens a selection activity with request code 1794, whose result
     * comes back through onActivityResult.
     */
    public void popNetworkConnectDlg() {
    	LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
    	TextView tv = (TextView)layout.findViewById(R.id.popup_title);
    	if (tv != null) {
    		tv.setText(R.string.popup_yf_connection);
    	}
    	LinearLayout layout2 = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
    	TextView tv2 = (TextView)layout2.findViewById(R.id.popup_title);
    	if (tv2 != null) {
    		tv2.setText(R.string.popup_wifi_text); 
    	}
    	AlertDialog.Builder dlg = new AlertDialog.Builder(this)
    	.setCustomTitle(layout)
    	.setView(layout2)
    	.setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
                if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_SL || mPageType == YouFrameDefine.PG_FONT_MGR_VIEWER || mPageType == 1041)
                {
                    mbNetErrorClose = true;
                    doFinish();
                }
    		}
    	}) 
    	.setNegativeButton(getResources().getString(R.string.popup_sel_youframe), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
        		Intent      intent = new Intent(getBaseContext(), YouFrameSelectActivity.class);
        		startActivityForResult(intent, 1794);
    		}
    	});
    	dlg.show(); 
    }

    /**
     * OK shows the busy dialog and asks the device to disconnect its other client; Cancel drops
     * the socket thread.
     */
    public void popExistingClientDlg() {
    	LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
    	TextView tv = (TextView)layout.findViewById(R.id.popup_title);
    	if (tv != null) {
    		tv.setText(R.string.popup_yf_connection);
    	}
    	LinearLayout layout2 = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
    	TextView tv2 = (TextView)layout2.findViewById(R.id.popup_title);
    	if (tv2 != null) {
    		tv2.setText(R.string.popup_exist_msg);
    	}
    	AlertDialog.Builder dlg = new AlertDialog.Builder(this)
    	.setCustomTitle(layout)
    	.setView(layout2)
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
    	});
    	dlg.show(); 
    }
    
    public void popViewerUpdate() {
	}

    /**
     * A non-empty password is stored under "Password_" plus the "LastPasswordQuery" preference,
     * and the device is asked to check it. An empty entry or Cancel drops the socket thread.
     */
    public void popDevicePassword() {
    	LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
    	TextView tv = (TextView)layout.findViewById(R.id.popup_title);
    	if (tv != null) {
    		tv.setText(R.string.password);
    	}
    	LinearLayout layout2 = (LinearLayout) View.inflate(this,R.layout.popup_body_edit, null);
    	final EditText edName = (EditText)layout2.findViewById(R.id.popup_edit);
    	if (edName != null) {
    	    edName.setHint(getResources().getString(R.string.type_password));
    	    edName.setText("");
    	}
    	AlertDialog.Builder dlg = new AlertDialog.Builder(this)
    	.setCustomTitle(layout)
    	.setView(layout2)
    	.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
	    	    String      password = null;
	    	    if (edName != null)
	    	        password = edName.getText().toString();
	    	    if (mSocketThread != null && password != null && password.length() > 0) { 
				    SharedPreferences pref = getSharedPreferences("YouFrameEditor",MODE_PRIVATE);
			        String str = pref.getString("LastPasswordQuery", "");
			        SharedPreferences.Editor editor = pref.edit();
			        editor.putString("Password_"+str, password);
			        editor.commit();
			        m_BusyUiHandler.sendEmptyMessage(1);
			        mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_PASSWORD_CHECK, null, null);
	    	    }
	    	    else
	    	        releaseSocketThread();
    		}
    	}) 
    	.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    		    releaseSocketThread();
    		}
    	});
    	dlg.show(); 
	}

	/**
	 * Also clears the shared default thread and the ready flag, so the next startSocketThread
	 * connects from scratch.
	 */
	private void releaseSocketThread() {
	    if (mSocketThread != null)
            mSocketThread.TerminateThread();
	    mSocketThread = null;
        mSocketCB = null;
        mSocketReady = false;
        SocketClientThread.setDefaultSocketThread(null);
        SocketClientThread.setSocketReady(mSocketReady);
	}

	/**
	 * Returns true only when an existing shared thread is reused and has already finished its
	 * ready check. A new thread returns false, and the job waits until onReady posts message 1.
	 */
	private boolean startSocketThread() {
	    boolean     bReady = false;
	    if (mSocketCB == null)
	        mSocketCB = new SocketCallback();
        mSocketThread = SocketClientThread.getDefaultSocketThread();
        if (mSocketThread == null) {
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
     * Called from the socket thread. Each event only stores values and posts to a handler, so all
     * UI work happens on the main thread.
     */
    private class SocketCallback implements SocketClientThread.CallBack {
        /**
         * Popup types 0, 1 and 6 map to socket messages 11, 12 and 17; any other type is ignored.
         */
        public void onPopupNotify(int nType) {
            if (nType == 0) {
                mSocketHandler.sendEmptyMessage(11);
            }
            else if (nType == 1) {
                mSocketHandler.sendEmptyMessage(12);
            }
            else if (nType == 6) {
                mSocketHandler.sendEmptyMessage(17);
            }
        }
        /**
         * Saves the address and port actually reached, then posts 1 to start whatever job is
         * waiting.
         */
        public void onReady() {
            mSocketReady = true;
            SocketClientThread.setSocketReady(mSocketReady);
            msIPAddress = mSocketThread.getServerIpAddress();
            mnPort = mSocketThread.getServerPort();  
            saveServerInfo();
            mSocketHandler.sendEmptyMessage(1);
        }
        /**
         * On devices with several sockets, nCount is the position of a thumbnail that has just
         * arrived; otherwise it is upload progress, and it is forwarded only while an upload is
         * pending.
         */
        public void onUploadProgress(int nCount, int nTotCount) {
        	if (mSocketThread != null && mSocketThread.isSupportMultipleSocket())
        	    mThumbRefreshHandler.sendEmptyMessage(THUMBNAIL_PROGRESS_VIEW|nCount);
        	else {
	            mnProgPos = nCount;
	            mnProgMax = nTotCount;
	            if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_UPLOAD)
	                mSocketHandler.sendEmptyMessage(2);
        	}
        }
        public void onDownloadProgress(int nCount, int nTotCount) {
            mnProgPos = nCount;
            mnProgMax = nTotCount;
    		// Limits progress refreshes. With a total of 50, the step is 50/10 + 1 = 6: positions
    		// 0 to 9 post, then every multiple of 6, and always the last one. Totals of 10 or
    		// fewer post every time.
    		if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_THUMB && (mnProgPos < 10 || mnProgMax <= 10 || mnProgPos == mnProgMax || (mnProgMax > 10 && (mnProgPos%((mnProgMax/10)+1)) == 0)))
				mSocketHandler.sendEmptyMessage(2);
        }
        public void onTransmissionComplete() {
            DebugLog.log("onTransmissionComplete ");
        }
        public void onAllTransmissionComplete() {
            DebugLog.log("onAllTransmissionComplete ");
        }
        /**
         * Returns true only for the removal answer that the page is waiting for, which it stores
         * before posting completion.
         */
        public boolean onReturnValue(int nCommnd, Object objReturn) {
            DebugLog.log("onReturnValue ["+nCommnd+"]");  
            if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_SL && nCommnd == CommandType.COMMAND_RESPONSE_REMOVE_TEMPLATE) {
                mRemoveResponse = (String)objReturn; 
                mSocketHandler.sendEmptyMessage(9);
            }
            else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_FONT && nCommnd == CommandType.COMMAND_RESPONSE_REMOVE_FONT) {
                mRemoveResponse = (String)objReturn; 
                mSocketHandler.sendEmptyMessage(9);
            }
            else
                return false;
            return true;
        }
        /**
         * Drops the connection, clears the stored server, and asks the user what to do.
         */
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
     * Marks the socket as in use by this page before sending the request; doCompleteSocketJob
     * clears the mark.
     */
    public void doPendingSocketJob() {
        if (mnSocketWaitMode == 0 || mSocketThread == null)
            return;
        if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_THUMB) {
            mSocketThread.setUsingSocketInActivity(true);
            requestServerThumbnail();
        }
        else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_SL) {
            mSocketThread.setUsingSocketInActivity(true);
            requestRemoveSlide();
        }
        else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_FONT) {
            mSocketThread.setUsingSocketInActivity(true);
            requestRemoveFont();
        } 
    }

    /**
     * One more batch of thumbnails is loaded on each progress step; once the count reaches the
     * total, completion is posted.
     */
    public void doProgressSocketJob() {
        if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_THUMB) {
            loadServerThumbnail();
            if (mnProgPos == mnProgMax)
                mSocketHandler.sendEmptyMessage(9);
        }
    }
    
    /**
     * A thumbnail job completes as message 5, like a local pass; a removal job rebuilds the list
     * from mRemoveResponse and unblocks further removals.
     */
    public void doCompleteSocketJob() {
        if (mSocketThread != null)
            mSocketThread.setUsingSocketInActivity(false);
            
        if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_THUMB)
            m_ParsingHandler.sendEmptyMessage(5);
        else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_SL) {
            applyRemovedItems();
	        mbRemoveRequesting = false;
        }
        else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_FONT) {
            applyRemovedFonts();
	        mbRemoveRequesting = false;
        }
    }

    /**
     * Lists, as XML, every slide from getCurAddedBmpSize onward that has no local Thumbnail.png,
     * and sends the list with its count. A stop mid-loop returns without sending anything.
     */
    public void requestServerThumbnail() {
        StringBuffer    strTemplateDownloadRequestListXML = new StringBuffer();
        strTemplateDownloadRequestListXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        strTemplateDownloadRequestListXML.append("<YouFrame version=\"0.1\" xmlns:jallabex=\"http://vendor.example/\">\n");
        TemplateData    data;
        String          path;
        int             nStart = adapter.getCurAddedBmpSize();
        int             nCount = 0;
        for (int ii=nStart; ii<adapter.getCount(); ii++) {
            if (mStopThread)
                return;
            data = (TemplateData)adapter.getItem(ii);
            if (data == null || data.strTemplateID.length() == 0)
                continue;
            path = msdCardPath+"/YouFrameDevice/TemplateDownload/"+data.strTemplateID+"/Thumbnail.png";
            if (!YouFrameUtils.FileExists(path)) {
                strTemplateDownloadRequestListXML.append("\t<template>\n");
                strTemplateDownloadRequestListXML.append("\t\t<template_id>");
                strTemplateDownloadRequestListXML.append(data.strTemplateID);
                strTemplateDownloadRequestListXML.append("</template_id>\n");
                strTemplateDownloadRequestListXML.append("\t</template>\n");
                nCount++;
            }
        }
        strTemplateDownloadRequestListXML.append("</YouFrame>");
        String  strXML = strTemplateDownloadRequestListXML.toString();
        if (mSocketThread != null)
            mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_TEMPLATE_DOWNLOAD_THUMBNAIL_XML, strXML, nCount);
    }

    /**
     * Lists every checked slide that has an id; the answer arrives in onReturnValue as
     * mRemoveResponse.
     */
    public void requestRemoveSlide() {
        StringBuffer    strTemplateRemoveRequestListXML = new StringBuffer();
        strTemplateRemoveRequestListXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        strTemplateRemoveRequestListXML.append("<YouFrame version=\"0.1\" xmlns:jallabex=\"http://vendor.example/\">\n");
        TemplateData    data;
        for (int ii=0; ii<adapter.getCount(); ii++) {
            if (adapter.getCheckedAt(ii) == 1) {
                data = (TemplateData)adapter.getItem(ii);
                if (data != null && data.strTemplateID.length() != 0) {
                    strTemplateRemoveRequestListXML.append("\t<template>\n");
                    strTemplateRemoveRequestListXML.append("\t\t<template_id>");
                    strTemplateRemoveRequestListXML.append(data.strTemplateID);
                    strTemplateRemoveRequestListXML.append("</template_id>\n");
                    strTemplateRemoveRequestListXML.append("\t</template>\n");
                }
            }
        }
        strTemplateRemoveRequestListXML.append("</YouFrame>");
        String  strXML = strTemplateRemoveRequestListXML.toString();
        if (mSocketThread != null)
            mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_REMOVE_TEMPLATE, strXML, null);
    }

    /**
     * Sends the file names of the checked fonts; with none checked, nothing is sent.
     */
    public void requestRemoveFont() {
        ArrayList<String>   arFontList = new ArrayList<String>();
        FontData            data;
        for (int ii=0; ii<adapter.getCount(); ii++) {
            data = (FontData)adapter.getItem(ii);
            if (data != null && adapter.getCheckedAt(ii) == 1)
                arFontList.add(data.msFileName);
        }
        if (arFontList.size() != 0) {
            if (mSocketThread != null)
                mSocketThread.requestFontRemove(arFontList);
            arFontList.clear();
        }
    }

    /**
     * Only the positions whose downloads should be done are scanned. For example, with 30 items, a
     * total of 20 and 5 received, nMax = 30 - 15 = 15. Cells already loaded are skipped, and the
     * 40-bitmap limit still holds.
     */
    public void loadServerThumbnail() {
        String          pathDir = msdCardPath+"/YouFrameDevice/TemplateDownload/";
        String          path;
        GridItemView    giv;
        TemplateData    data;
        Bitmap          bm;
        int             nMax = adapter.getCount() - (mnProgMax - mnProgPos);
        for (int ii=0; ii<nMax && !mStopThread && mnValidThumbCount < 40; ii++) {
            giv = (GridItemView)mGridView.findViewById(ii);
            if (giv != null && giv.isThumbnailLoaded())
                continue;
            data = (TemplateData)adapter.getItem(ii);
            if (data == null)
                continue;
            bm = adapter.getBitmapAt(ii);
            if (bm != null)
                continue;
            path = pathDir + data.strTemplateID + "/Thumbnail.png";
            if (YouFrameUtils.FileExists(path))
                loadBitmapSetBitmapAt(ii, path, true);
        }
    }

	/**
	 * The connection is stored in preferences so that the next page or launch reconnects to the
	 * same device.
	 */
	private void saveServerInfo() {
	    SharedPreferences pref = getSharedPreferences("YouFrameEditor",MODE_PRIVATE);
	    SharedPreferences.Editor editor = pref.edit();
	    editor.putString("ServerIp", msIPAddress);
	    editor.putInt("ServerPort", mnPort);
	    editor.commit();
	}

    /**
     * Used with devices that allow several sockets. Local files are loaded until 40 bitmaps are
     * held; each missing file is requested per position through mThumbRefreshHandler, and the
     * answers arrive as progress messages.
     */
    public void MakeThumbnailViewerSlide() {
        GridItemView        giv;
        if (adapter == null || mGridView == null)
            return;
        Bitmap              bm;
        String              path;
        String              pathDir = msdCardPath+"/YouFrameDevice/TemplateDownload/";
        FontData      item;
        TemplateData        data;
        int                 ii, nStart;
		// Starts where the last pass stopped; padding cells get no bitmap.
		nStart = adapter.getCurAddedBmpSize();
        for (ii=nStart; ii<adapter.getCount(); ii++) { 
            if (mStopThread)
                return;
            try {
                giv = (GridItemView)mGridView.findViewById(ii);
            } catch(Exception e) {
                continue;
            }
		    if (giv != null && giv.isThumbnailLoaded())
		    	continue;
	        bm = adapter.getBitmapAt(ii);
	        if (bm != null)
	        	continue;
            path = null;
            switch (mPageType) { 
                case YouFrameDefine.PG_SL_MGMT_VIEWER_SL:
                case 1041:
        	        data = (TemplateData)adapter.getItem(ii);
					if (data == null)
						continue;
        	        if (data.nTemplateGroup == 998 || data.nTemplateType == 998) {
        	        	adapter.setBitmapAt(ii, null);
        	        	continue;
        	        }
                    path = pathDir + data.strTemplateID + "/Thumbnail.png";
    	    		break;
	    		case YouFrameDefine.PG_FONT_MGR_VIEWER:
    	            item = (FontData)adapter.getItem(ii);
        		    if (item == null)
        		        continue;
                	path = YouFrameFontUtils.getFontThumbnailPath(item.msFileName, mLocale, msdCardPath+"/YouFrameDevice/Fonts/Thumbnail/", mPageType==YouFrameDefine.PG_FONT_MGR_VIEWER);
    	            break;
        	}
        	if (YouFrameUtils.FileExists(path)) {
        		if (mnValidThumbCount < 40)
        		    loadBitmapSetBitmapAt(ii, path, true); 
        	}
        	else
        	    mThumbRefreshHandler.sendEmptyMessage(THUMBNAIL_REQUEST_THUMB_VIEW|ii);
        }
        m_ParsingHandler.sendEmptyMessage(5);  
    } 

    /**
     * With a single socket, one batch request replaces the per-cell ones. If any slide lacks a
     * local thumbnail, the job is sent as SOCK_WAIT_THUMB, and its completion later posts message
     * 5. Otherwise local files load from position 0 until 40 are held.
     */
    public void MakeThumbnailSeverItems() {
        if (mSocketThread != null && mSocketThread.isSupportMultipleSocket()) 
            MakeThumbnailViewerSlide();
        else
        {
            String      pathDir, path; 
            GridItemView                 giv;
            TemplateData             data;
            int                 ii, nStart;
            boolean	            bNextNetwork = false;
            FontData      item;
		    nStart = adapter.getCurAddedBmpSize();
            if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_SL || mPageType == 1041) { 
                for (ii=nStart; ii<adapter.getCount(); ii++) { 
                    if (mStopThread)
                        return;
                    data = (TemplateData)adapter.getItem(ii);
                    if (data == null || data.strTemplateID.length() == 0)
                        continue;
                    pathDir = msdCardPath+"/YouFrameDevice/TemplateDownload/";
                	path = pathDir + data.strTemplateID + "/Thumbnail.png";
					// One missing file is enough to choose the network path, so the loop stops at
					// the first.
					if (!YouFrameUtils.FileExists(path)) {
				        bNextNetwork = true;
				        break;
					}
                }
            }
            if (bNextNetwork) {
    	        mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_THUMB;
                if (startSocketThread())
                    mSocketHandler.sendEmptyMessage(1);
            }
            else
            {
    	        pathDir = msdCardPath+"/YouFrameDevice/TemplateDownload/";
	            if (adapter != null && mGridView != null) {
                    for (ii=0; ii<adapter.getCount(); ii++) { 
                        if (mStopThread)
                            return;
                        if (mnValidThumbCount >= 40)
                            break;
	                    try {
	                        giv = (GridItemView)mGridView.findViewById(ii);
	                    } catch(Exception e) {
	                        continue;
	                    }
    		            if (giv != null && giv.isThumbnailLoaded())
    		                continue;
			            if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_SL || mPageType == 1041) {
            	            data = (TemplateData)adapter.getItem(ii);
        				    if (data == null)
	        				    continue;
	        			    Bitmap bm = adapter.getBitmapAt(ii);
				            if (bm != null)
			        		    continue;
                    	    path = pathDir + data.strTemplateID + "/Thumbnail.png";
            	            if (YouFrameUtils.FileExists(path))
            	                loadBitmapSetBitmapAt(ii, path, true);
					    }
                        else if (mPageType == YouFrameDefine.PG_FONT_MGR_VIEWER) {
	                        item = (FontData)adapter.getItem(ii);
        		            if (item == null)
        		                continue;
                	        path = YouFrameFontUtils.getFontThumbnailPath(item.msFileName, mLocale, msdCardPath+"/YouFrameDevice/Fonts/Thumbnail/", mPageType==YouFrameDefine.PG_FONT_MGR_VIEWER);
            	            if (YouFrameUtils.FileExists(path))
            	                loadBitmapSetBitmapAt(ii, path, true);
					    }
                    }
	            }
                m_ParsingHandler.sendEmptyMessage(5);
            }
        }
    }
}
