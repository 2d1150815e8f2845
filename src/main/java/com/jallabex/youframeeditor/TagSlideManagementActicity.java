package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.jallabex.youframeeditor.controls.CustomerCodeManager;
import com.jallabex.youframeeditor.controls.IDSelectAdapter;
import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateFolderData;
import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.data.ViewerFileData;
import com.jallabex.youframeeditor.data.YouTubeVideoData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.vgs5.R;
import java.util.ArrayList;

public class TagSlideManagementActicity extends Activity{
	public static final String TAG = "TemplateSlideActivity";
	
	private static final int ADDITIONAL_THUMB_CNT = 10;
	private static final int MAX_VALID_THUMB = 60;
	private static final int SLIDE_LIST = 1001;
	private static final int SLIDE_EDIT = 1002;
	private static final int THUMBNAIL_WIDTH = 480;
	private static final int THUMBNAIL_HEIGHT = 270;
	private ArrayList<TemplateFolderData> marTemplateFolderData;
	private TemplateSlideAdapter adapter;
	
	private float mfDensity;
	private int m_nDeviceWidth;
	private int m_nDeviceHeight;
	
	private boolean mEditViewEntered;
	private GridView mGridView;
	private boolean SUPPORT_CUSTOMER_CODE = true;
	
	private int mnFromEdit = 0;
	private ArrayList<String> marTmpltId;
	private int mnSelectedGroupIdx = 0;
	private int mnSelectedSlideIdx = 0;
	private TransparentProgressDlg mBusyUiDlg;
	private BroadcastReceiver mBroadcast = null;
	private BroadcastReceiver mBroadcast2 = null;
	
	private int mnYouFrameType = 1;
	private SocketClientThread mSocketThread = null;
	private SocketCallback mSocketCB = null;
	
	private boolean mSocketReady = false;
	private int mnSocketWaitMode = 0;
	private boolean mbRemoveRequesting = false;
	private String mRemoveResponse = null;
	
	private int mPageType = 0;
	private String mSrcFolderName = "";
	private String mDstFolderName = "";
	private int mnDisplayWidth;
	
	private boolean mbAdapterAdding = false;
	private boolean mbLandscape = false;
	private String msdCardPath;
	private String mLocale;
	private boolean mb2ColumnGrid;
	
	private int mnWidth;
	private int mnHeight;
	
	private TemplateGroupData mTmlptGpData = null;
	private ViewerFileData mFolderData = null;
	private ArrayList<ViewerFileData> marAddedViewerFile;
	
	boolean mbKor = false;
	
	private int mnCountryCode = 1033;
	private String msIPAddress = "";
	private int mnPort = 0;
	private boolean mbNetErrorClose = false;
	
	private boolean mbCloseFileManager = false;
	private int mnFolderIdx = 0;
	private Toast mToast = null;
	private int mnThumbWidth = 480;
	private int mnThumbHeight = 270;
	
	private int mnSelectedTab = 0;
	private int mnUpdateType = 0;
	private int mnSlideSort = 0;
	
	private PopupWindow mPopupWindow = null;
	private Bitmap[] mBmpCheck = null;
	private CustomerCodeManager mCustomerCodeManager = null;
	
	private boolean mbTransferThumbDownloading = false;
	
	private boolean mbSaved = false;
	private int mnSelectPosition = 0;

	// YouTube
	private boolean mbParsingComplete = false;
	private YouTubeVideoData mAddedYouTubeFile = null;
	private String mYouTubeAccountTmp = null;
	private String mYouTubeUserIdTmp = null;
	private String mYouTubePlNameTmp = null;
	private String mYouTubePlIdTmp = null;
	private ParsingThread mParseThread = null;
	private boolean mbNeedRefrshThumbnailOnResume = false;
	
	// While the threads are stopped, only the network error message (10) is handled
	private Handler mSocketHandler  = new Handler()
	{
        public void handleMessage(Message msg)
        {
        	if( mStopThread == true )
        	{
        		// While mStopThread is set, every message except 10 is dropped, so a network error
        		// still closes the busy dialog and shows the connect dialog after the threads have
        		// been stopped.
        		if( msg.what != 10 )
        			return ;
        	}
        	if( msg.what == 1 )
        	{ 
        		doPendingSocketJob();
        	}
        	else if( msg.what == 9 )
        	{
        		doCompleteSocketJob();
        	}   
        	else if( msg.what == 10 )
        	{
        		// Each branch closes the busy dialog before it opens its own popup, so the
        		// progress overlay never stays on top of a dialog.
        		m_BusyUiHandler.sendEmptyMessage(2);
        		popNetworkConnectDlg();
        	}
        	else if( msg.what == 11 )
        	{
        		// Message 11 sends 3 rather than 2 to the busy handler, which ignores every value
        		// except 1 and 2, so the busy dialog stays open here.
        		m_BusyUiHandler.sendEmptyMessage(3);
        		popExistingClientDlg();
        	}
        	else if( msg.what == 12 )
        	{
        		m_BusyUiHandler.sendEmptyMessage(2);
        		popViewerUpdate();
        	}
        	else if( msg.what == 17 )
        	{
        		m_BusyUiHandler.sendEmptyMessage(2);
        		popDevicePassword();
        	}
        	else if( msg.what == 3002 )
        	{
        		m_BusyUiHandler.sendEmptyMessage(2);
        		if( YouTubeManager.getInstance().marUserData.size() == 0 )
        			popUpMessageDlg(-1, getString(R.string.select_playlist), getString(R.string.msg_fail_youtube_pl));
        		else
        			popUpOptionDlg(212);        		
        	}
        	else if( msg.what == 3001 )
        	{
        		m_BusyUiHandler.sendEmptyMessage(2);
        		// On a load-more reply only the open selection list is refreshed; the playlist
        		// dialog is opened only on the first load.
        		if( YouTubeManager.getInstance().isLoadMoreLast() == true )
        		{
        			if( mIDSelectAdapter != null )
        				mIDSelectAdapter.notifyDataSetChanged();
        		}
        		else
        		{
	        		if( YouTubeManager.getInstance().marPlaylistData.size() == 0 )
	        			popUpMessageDlg(-1, getString(R.string.select_playlist), getString(R.string.msg_no_youtube_pl));
	        		else
	        			popUpOptionDlg(211);
        		}
        	}
        	else if( msg.what == 3003 )
        	{
        		m_BusyUiHandler.sendEmptyMessage(2);
        		if( YouTubeManager.getInstance().isLoadMoreLast() == true )
        		{
        			if( mIDSelectAdapter != null )
        				mIDSelectAdapter.notifyDataSetChanged();
        		}
        		else
        			popUpMessageDlg(-1, getString(R.string.select_playlist), getString(R.string.msg_fail_youtube_pl));
        	}
        }
	};
	
	private AlertDialog mPopupOptDlg = null;
	private TagEditorAdapter mTagEditAdapter = null;
	private ListView mTagEditListView = null;
	private boolean mbTagChanged = false;
	// 0x2000 range carries an error code in the low 12 bits, 0x4000 and above refreshes the grid
	private Handler mCustomerCodeHandler  = new Handler()
	{
        public void handleMessage(Message msg)
        {
        	if( msg.what == 4097 )
        	{
        		if( mCustomerCodeManager != null )
					mCustomerCodeManager.popupCustomerCode();
        	}
        	else if( msg.what == 4098 )
        	{
        		if( mCustomerCodeManager != null )
				{
					String sCustomerCode = mCustomerCodeManager.getCustomerCode();
					// A null or empty customer code never starts the transfer; error 2 is shown
					// instead.
					if( sCustomerCode != null && sCustomerCode.length() != 0 )
					{
						// Threads are stopped before the transfer activity starts, so the parsing
						// and network handlers ignore later messages until they are cleared.
						mStopThread= true;
						Intent _intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
		            	_intent.putExtra("PageType", 513);
		            	_intent.putExtra("CustomerCode", sCustomerCode);
		            	startActivityForResult(_intent, 513);
		            	overridePendingTransition(mbLandscape?R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);
					}
					else
						popupCustomerCodeErrorMsg(2);
				}
        	}
        	else if( (msg.what&0xF000) == 0x2000 )
        	{
        		m_BusyUiHandler.sendEmptyMessage(2);
        		popupCustomerCodeErrorMsg(msg.what&0x0FFF);
        	}
        	else if( msg.what >= 0x4000 )
        	{
        		adapter.notifyDataSetChanged();
        	}
        }
	};
	
	
	private AlertDialog mPopupPlDlg = null;
	private TextView mtvVidAccount = null;
	private TextView mtvYouTubePl = null;
	private Button mButtonAdd = null;
	private TextWatcher mFileNameTextWatcher = new TextWatcher() 
	{
		   public void afterTextChanged(Editable s) {
			   if( mButtonOk != null )
				   mButtonOk.setEnabled(s.toString().length() > 0);
		   }
		   public void beforeTextChanged(CharSequence s, int start,
		     int count, int after) {
		   }
		   public void onTextChanged(CharSequence s, int start, int before,
		     int count) {
		   }
	};
	private String mResult = "";
	private AlertDialog mPopupInputDlg = null;
	private Button mButtonOk = null;
	private IDSelectAdapter mIDSelectAdapter = null;
	
	private boolean mbSlideDeleting = false;
	private ArrayList<TemplateData> marTemplateDataDelete = null;
	private ArrayList<String> marFontNameDelete = null;
	private ArrayList<String> marFilePathDelete = null;
	private ArrayList<YouTubeVideoData> marYouTubeDataDelete = null;
	private boolean mbSlideFileAddDeleted = false;
	
	// 1: show the busy dialog, 2: dismiss it
	private Handler m_BusyUiHandler = new Handler()
	{
	    public void handleMessage(Message msg)
	    {
	    	if( msg.what == 1 )
	    	{
	    		// The cancel listener does nothing, so a cancelled dialog stays referenced until
	    		// message 2 clears it.
	    		mBusyUiDlg = TransparentProgressDlg.show(R.style.style_trans_prog_dlg, TagSlideManagementActicity.this, "", "", true, true, new DialogInterface.OnCancelListener() {
	    			public void onCancel(DialogInterface dialog) {
	    			}
	    		});
	    	}
	    	else if( msg.what == 2 && mBusyUiDlg != null )
	    	{
	    		mBusyUiDlg.dismiss();
	    		mBusyUiDlg = null;
	    	}
	    }
	};
	
	private boolean mStopThread = false;
	private boolean mThreadCompleted = true;

	private Handler m_ParsingHandler = new Handler()
	{
	    public void handleMessage(Message msg)
	    {
	    	// Once mStopThread is set, every parsing message is dropped, including 5, so
	    	// mThreadCompleted and mnThumbThreadRunning keep their last values.
	    	if (mStopThread)
	    		return ;

	        if( msg.what == 1 )
	        {
	        	// Message 1 marks a parse as running and starts it 100 ms later through message
	        	// 101, not in this call.
	        	mStopThread = false;
	        	mThreadCompleted = false;
	        	m_ParsingHandler.sendEmptyMessageDelayed(101, 100);
	        }
	        else if( msg.what == 2 )
	        {
	        	// The grid is not refreshed while the adapter is being filled, so the list is
	        	// never redrawn half built.
	        	if( !mbAdapterAdding )
	        	{
					adapter.notifyDataSetChanged();
					if( mPageType == 512 )
					{
						// Only an index above 4 makes the grid scroll; after one scroll the index
						// is reset to 0, so later refreshes do not scroll again.
						if( mnSelectedGroupIdx > 4 )
						{
							mGridView.smoothScrollToPosition(mnSelectedGroupIdx);
							mnSelectedGroupIdx = 0;
						}
					}
					else if( mPageType == 528 )
					{
						if( mnSelectedSlideIdx > 4 )
						{
							mGridView.smoothScrollToPosition(mnSelectedSlideIdx);
							mnSelectedSlideIdx = 0;
						}
					}
	        	}
	        }
	        else if( msg.what == 101 )
	        {
	        	startParsing();
	        }        
	        else if( msg.what == 5 )
	        {
	        	// Message 5 marks the thumbnail work as finished for both flags.
	        	mThreadCompleted = true;
	        	mnThumbThreadRunning = false;
	        }
	        else if( msg.what == 3 )
	        {
	        	// The stop flag is checked again here, so no thumbnail thread is started after
	        	// stopping.
	        	if(!mStopThread)
	        	{
	        		mThumbnailThread = new ThumbnailThread();
	        		mThumbnailThread.start();
	            }
	        }
	    }
	};
	
	private Handler m_YouTubeHandler = new Handler()
	{
	    public void handleMessage(Message msg)
	    {
	        if (mStopThread)
	        	return;
	        
	        if( msg.what == 1 )
	        {
	        	initGridView();
	        }
	    }
	};
	
	class ParsingThread extends Thread{
		@Override
		public void run() {
			// This runs on a background thread; the grid is rebuilt only by m_YouTubeHandler on
			// the UI thread, 100 ms later.
			YouTubeShareVideoHelper.getInstance().__addYouTubeShareInfo(mYouTubePlIdTmp, mYouTubePlNameTmp, 1); 
			
			m_YouTubeHandler.sendEmptyMessageDelayed(1, 100);
		}
		
	};
	
	private ThumbnailThread mThumbnailThread = null;
	private boolean mnThumbThreadRunning = false;
	private int mnValidThumbCount = 0;
	ArrayList<Integer> marRequestIdx = null;
	class ThumbnailThread extends  Thread{
		public void run()
		{
			// The running flag is set on the worker thread, so a check made just after start() may
			// still see false.
			mnThumbThreadRunning = true;
			MakeThumbnail();
			mnThumbThreadRunning = false;
		}
	}
}
