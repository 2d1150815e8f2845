package com.jallabex.youframeeditor.network;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import com.jallabex.youframeeditor.data.ProtocolData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.TemplateBaseItemData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateDownloadItemData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.data.ViewerFileData;
import com.jallabex.youframeeditor.parser.TemplateItemsXMLParser;
import com.jallabex.youframeeditor.parser.TemplateTypeXMLParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameFontUtils;
import com.jallabex.youframeeditor.vgs5.R;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 *      STATE_REQUEST_SERVER_TEMPLATE_DOWNLOAD_LIST_XML >>> 30 >>> STATE_RECEIVE_SERVER_TEMPLATE_DOWNLOAD_LIST_XML << 31
 *      STATE_REQUEST_TEMPLATE_DOWNLOAD_THUMBNAIL >>> 32 >>> STATE_RECEIVE_TEMPLATE_DOWNLOAD_THUMBNAIL(Thumbnail Db Create) << 33
 *      STATE_REQUEST_REMOVE_SERVER_TEMPLATE >>> 34 >>> STATE_RECEIVE_RESPONSE_REMOVE_TEMPLATE << 35
 */
public class SocketClientThread extends Thread {
	
	public static final String TAG = "SocketClientThread";
	
	/**
	 * Size of one chunk when transferring data, in bytes.
	 */
	public static final int XFER_BUFFER_SIZE = 4096;
	/**
	 * Socket timeout in milliseconds (60000 ms is 60 s).
	 */
	public static final int SOCKET_TIMEOUT = 60000;
	public static final int BROADCAST_PORT = 2098;

	public static final int POPUP_EXISTING_CLIENT = 0;
	public static final int POPUP_VIEWER_UPDATE = 1;
	public static final int POPUP_TRANSFER_FAIL = 2;
	public static final int POPUP_TRANSFER_FAIL_CLOSED = 3;
	public static final int POPUP_FALSE_SEQUENCE_RETRY = 4;
	public static final int POPUP_TRANSFER_MGR_FAIL_FILE = 5;
	public static final int POPUP_DEVICE_PASSWORD = 6;

	public static final int STATE_NONE = 0;
	public static final int STATE_DONE = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_READY = 3;
	public static final int STATE_WAITING_SERVER_COMMAND = 4;
	public static final int STATE_RECEIVE_SERVER_VERSION = 5;
	public static final int STATE_RECEIVE_SERVER_ORIENTATION = 6;
	public static final int STATE_SEND_SLIDE_EFFECT = 7;
	public static final int STATE_RECEIVE_SLIDE_EFFECT_ACK = 8;
	public static final int STATE_SEND_TEMPLATE_XML = 10;
	public static final int STATE_RECEIVE_TEMPLATE_XML_ACK = 11;
	public static final int STATE_SEND_TEMPLATE_RESOURCE = 12;
	public static final int STATE_SEND_TEMPLATE_TRANSMISSION_COMPLETE = 13;
	public static final int STATE_RECEIVE_TEMPLATE_TRANSMISSION_COMPLETE_ACK = 14;
	public static final int STATE_SEND_TEMPLATE_ALL_TRANSMISSION_COMPLETE = 15;
	public static final int STATE_RECEIVE_TEMPLATE_ALL_TRANSMISSION_COMPLETE_ACK = 16;
	public static final int STATE_SEND_PREVIEW_TEMPLATE_XML = 17;
	public static final int STATE_RECEIVE_PREVIEW_TEMPLATE_XML_ACK = 18;
	public static final int STATE_SEND_PREVIEW_TEMPLATE_RESOURCE = 19;
	public static final int STATE_SEND_PREVIEW_TRANSMISSION_COMPLETE = 20;
	public static final int STATE_RECEIVE_PREVIEW_TRANSMISSION_COMPLETE_ACK = 21;
	public static final int STATE_RECEIVE_COUNTINUE_DOWNLOAD_XML = 22;
	public static final int STATE_REQUEST_SERVER_TEMPLATE = 23;
	public static final int STATE_RECEIVE_SERVER_TEMPLATE_XML = 24;
	public static final int STATE_RECEIVE_SERVER_TEMPLATE_RESOURCE = 25;
	public static final int STATE_SEND_SERVER_ONE_TEMPLATE_COMPLETE_ACK = 27;
	public static final int STATE_SEND_SERVER_TEMPLATE_COMPLETE_ACK = 28;
	public static final int STATE_REQUEST_SERVER_TEMPLATE_DOWNLOAD_LIST_XML = 30;
	public static final int STATE_RECEIVE_SERVER_TEMPLATE_DOWNLOAD_LIST_XML = 31;
	public static final int STATE_REQUEST_TEMPLATE_DOWNLOAD_THUMBNAIL = 32;
	public static final int STATE_RECEIVE_TEMPLATE_DOWNLOAD_THUMBNAIL = 33;
	public static final int STATE_REQUEST_REMOVE_SERVER_TEMPLATE = 34;
	public static final int STATE_RECEIVE_RESPONSE_REMOVE_TEMPLATE = 35;
	public static final int STATE_REQUEST_PREVIEW_CLOSE = 36;
	public static final int STATE_RECEIVE_RESPONSE_PREVIEW_CLOSE = 37;
	public static final int STATE_SEND_PLAYLIST_ITEM_XML = 40;
	public static final int STATE_RECEIVE_PLAYLIST_ITEM_XML_ACK = 41;
	public static final int STATE_RECEIVE_SERVER_PLAYLIST_XML = 42;
	public static final int STATE_REQUEST_SERVER_PLAYLIST_ITEM_XML = 43;
	public static final int STATE_RECEIVE_SERVER_PLAYLIST_ITEM_XML = 44;
	public static final int STATE_REQUEST_PLAY_PLAYLIST = 45;
	public static final int STATE_RECEIVE_RESPONSE_PLAY_PLAYLIST = 46;
	public static final int STATE_REQUEST_STOP_PLAYLIST = 47;
	public static final int STATE_RECEIVE_RESPONSE_STOP_PLAYLIST = 48;
	public static final int STATE_REQUEST_REMOVE_PLAYLIST = 49;
	public static final int STATE_RECEIVE_RESPONSE_REMOVE_PLAYLIST = 50;
	
	public static final int STATE_SEND_CANCEL_TEMPLATE_RESOURCE = 51;
	public static final int STATE_RECEIVE_RESPONSE_PLAYING_PLAYLIST_ID = 52;
	public static final int STATE_RECEIVE_SERVER_SCHEDULE_XML = 67;
	public static final int STATE_REQUEST_PRESENTATION_DISPLAY = 68;
	public static final int STATE_RECEIVE_RESPONSE_PRESENTATION_ACK = 69;
	public static final int STATE_RECEIVE_RESPONSE_CONNECT = 70;
	public static final int STATE_RECEIVE_RESPONSE_OTHER_CLIENT_DISCONNECT = 71;
	public static final int STATE_RECEIVE_RESPONSE_SERVER_RESOURCE_LIST = 61;
	public static final int STATE_RECEIVE_RESPONSE_SERVER_TEMPLATE_TYPE_XML = 62;
	public static final int STATE_RECEIVE_SCREEN_SWITCHING_END = 60;
	public static final int STATE_SEND_NEW_TEMPLATE_FRAME_XML = 63;
	public static final int STATE_RECEIVE_NEW_TEMPLATE_FRAME_XML_ACK = 64;
	public static final int STATE_SEND_SCHEDULE_XML = 65;
	public static final int STATE_RECEIVE_SCHEDULE_XML_ACK = 66;
	
	/**
	 * Sync Font Download
	 */
	public static final int STATE_REQUEST_SYNC_FONT_DOWNLOAD = 83;
	public static final int STATE_RECEIVE_SYNC_FONT_LIST_XML = 82;
	public static final int STATE_REQUEST_SYNC_FONT_UL_READY = 86;
	public static final int STATE_RECEIVE_SYNC_FONT_UL_READY = 87;
	public static final int STATE_RECEIVE_SYNC_FONT_DOWNLOAD = 84;
	public static final int STATE_RECEIVE_SYNC_FONT_DL_COMPLETE = 85;
	/**
	 * Sync Font List & Delete
	 */
	public static final int STATE_RECEIVE_FONT_INFO_LIST_XML = 88;
	public static final int STATE_REQUEST_FONT_THUMB_DOWNLOAD = 89;
	public static final int STATE_RECEIVE_FONT_THUMB_DOWNLOAD = 90;
	public static final int STATE_RECEIVE_FONT_THUMB_DL_COMPLETE = 91;
	public static final int STATE_REQUEST_REMOVE_FONT = 92;
	public static final int STATE_RECEIVE_RESPONSE_REMOVE_FONT = 93;
	public static final int STATE_SEND_EDTR_ALL_FONT_LIST = 94;
	public static final int STATE_RESPONSE_EDTR_ALL_FONT_LIST = 95;

	/**
	 * Motion by Editor
	 */
	public static final int STATE_REQUEST_SYSTEM_TIME_CHANGE = 80;
	public static final int STATE_RECEIVE_SYSTEM_TIME_CHANGE = 81;
	public static final int STATE_RECEIVE_SETTING_INFO = 108;
	public static final int STATE_REQUEST_SET_TIME_ZONE = 114;
	public static final int STATE_REQUEST_SET_SYSTEM_TIME = 115;
	public static final int STATE_RECEIVE_SERVER_SECTION_INFO_XML = 116;
	public static final int STATE_REQUEST_UPLOAD_YOUTUBE = 117;
	public static final int STATE_RECEIVE_RESPONSE_UPLOAD_YOUTUBE = 118;
	public static final int STATE_REQUEST_REMOVE_YOUTUBE = 119;
	public static final int STATE_RECEIVE_RESPONSE_REMOVE_YOUTUBE = 120;
	public static final int STATE_REQUEST_SET_MULTI_VISION = 121;
	public static final int STATE_RECEIVE_DEVICE_MAPPING = 122;
	public static final int STATE_SEND_CW_PREVIEW = 123;
	public static final int STATE_RECEIVE_CW_PREVIEWL_ACK = 124;
	public static final int STATE_REQUEST_CW_PREVIEW_CLOSE = 125;
	public static final int STATE_RECEIVE_CW_PREVIEW_CLOSE_ACK = 126;
	public static final int STATE_REQUEST_REMOVE_FILE = 111;
	public static final int STATE_RECEIVE_RESPONSE_REMOVE_FILE = 112;
	public static final int STATE_REQUEST_SET_AUTO_UPDATE = 113;
	public static final int STATE_REQUEST_SET_SHOW_WIDGET = 110;
	public static final int STATE_REQUEST_SET_SLIDE_EFFECT = 109;
	/**
	 * Temp by Editor
	 */
	public static final int STATE_REQUEST_VIDEO_SRC = 96;
	public static final int STATE_RESPONSE_VIDEO_SRC = 97;
	public static final int STATE_RESPONSE_VIDEO_FOLDER_LIST = 98;
	public static final int STATE_REQUEST_CHANGE_VIDEO_FOLDER = 99;
	public static final int STATE_RESPONSE_CHANGE_VIDEO_FOLDER = 100;
	public static final int STATE_REQUEST_VIDEO_CONTROL = 101;
	public static final int STATE_RESPONSE_VIDEO_STATUS = 102;
	public static final int STATE_REQUEST_VIDEO_CONTINUOUS = 103;
	public static final int STATE_RESPONSE_VIDEO_CONTINUOUS = 104;
	public static final int STATE_RESPONSE_ABORT_FROM_VIEWER = 105;
	public static final int STATE_REQUEST_VIDEO_VOLUME = 106;
	public static final int STATE_RESPONSE_VIDEO_VOLUME = 107;
	
	
	/**
	 * Offset by 1000 so that it can never equal any protocol state above, while the real request
	 * state can still be recovered by subtracting 1000.
	 */
	public static final int STATE_REQUEST_PLAY_PLAYLIST_TMP = STATE_REQUEST_PLAY_PLAYLIST + 1000;

	/**
	 * Kept separate from STATE_ERROR (2); its value lies far outside the range of the other
	 * states.
	 */
	public static final int STATE_ERROR_SMOOTH_CLOSE = 65535;

    /**
     * Pairs an item id with a sub id. It does not override equals or hashCode, so two keys with
     * the same ids still count as different HashMap keys; a lookup must use the same instance, and
     * changing it through set moves the entry under that same object.
     */
    public class HashMapKey {
		
		private int m_nItemID = 0;
		private int m_nItemSubID = 0;
		
		public HashMapKey(int nItemID, int nItemSubID) {
			m_nItemID = nItemID;
			m_nItemSubID = nItemSubID;
		}
		
		public void set(int nItemID, int nItemSubID) {
			m_nItemID = nItemID;
			m_nItemSubID = nItemSubID;
		}
		
		public int getItemID() {
			return m_nItemID;
		}
		
		public int getItemSubID() {
			return m_nItemSubID;
		}
	}
	
    /**
     * By default one resource is sent at a time.
     */
    public static final int DEFAULT_RESOURCE_SEND_CNT = 1;
    
	private Context m_context = null;
	public int m_nState = STATE_NONE;
	private boolean m_bReady = false;
	public CallBack m_CallBack = null;
	public ProtocolData m_ReceiveCommand = null;
	public ByteBuffer m_BufferReceivePayload = null;
	/**
	 * Payload buffers are stored per key object, so they follow the identity rule of HashMapKey.
	 */
	public HashMap<Object, ByteBuffer> m_HashMapBufferReceivePayload = new HashMap<Object, ByteBuffer>();
	public int m_nDownloadResourceCnt = 0;
	public HashMap<Object, TemplateDownloadItemData> m_HashMapDownloadItemData = new HashMap<Object, TemplateDownloadItemData>();
	/**
	 * A single key object that is reused: calling set on it changes every map entry that was
	 * stored under it.
	 */
	public HashMapKey m_HashMapKey = new HashMapKey(0,0);
	private int m_nIntegerPayload = 0;
	public Object m_objectParam1 = null;
	public Object m_objectParam2 = null;
	
	private Socket m_Socket = null;
	private String m_strIPAddress = null;
	private int m_nPort = 0;
	private int mnVideoSource = 0;
	private int mnVideoContinuous = 1;
	private int mnSocketType = 1; //Default
	public DataInputStream  m_DIS = null;
	public DataOutputStream m_DOS = null;
	private boolean m_bIsWaitting = false;

	public TemplateData m_TemplateData = null;
	public ArrayList<TemplateBaseItemData> m_ListTemplateItemData = null;
	private TemplateItemsXMLParser mTmpltItemParser;
	
	private boolean m_bContinueDownload = false;
	private TemplateData m_CDTemplateData = null;
	private ArrayList<TemplateDownloadItemData> m_ListCDItemData = null;
	private int m_nThumbnailReceiveTotCnt = 0;
	private int m_nThumbnailReceiveCnt = 0;
	private ArrayList<ViewerFileData> marThumbnailInfo = null;
	private ArrayList<String> marFontDownload = null;
	private ArrayList<String> marFontUpload = null;
	private int m_nSyncFontDownReceived = 0;
	private ArrayList<String> marNewFont = null;

	public static boolean mbPlayingBySchedule = false;
	/**
	 * These static fields are shared by all instances and are reset whenever any constructor runs.
	 */
	public static String mPlayingPlaylistId = "";
	public static int mPlayingTimeWeekday = 0;
	public static int mPlayingTimeHour = 0;
	public static int mPlayingTimeMin = 0;
	private static ArrayList<String> marCurImage = null;
	private static ArrayList<String> marCurBorder = null;
	private static ArrayList<String> marCurFont = null;
	private static ArrayList<TemplateTypeData> marCurTmpltType = null;
	public ArrayList<TemplateTypeData> marNewTmpltType = null;
	private static ArrayList<TemplateTypeData> marViewerTmpltType = null;
	private static ResourceListThread mResourceListThread = null;
	private static boolean mbResourceListRunning = false;
	private static SocketClientThread mDefault = null;
	private static boolean mbSocketReady = false;
	private static boolean mbWaitingPasswordInput = false;
	private String msdCardPath;
	
	private ArrayList<String> marPendingFont = null;
	public String mPendingFrameXml = null;
	public boolean mbSendingPreview = false;
	
	private boolean mbSocketDebug = false;
	private boolean mbCheckExistingUser = false;
	private boolean mbInitChecking = false;
	private boolean mbSkipOnReady = false;
	private String mViewerVersion = "1.00.0927";
	public String mstrVersion = "";
	/**
	 * Holds the parsed viewer version number; mstrVersion keeps the text form and mnVersionMinor
	 * the minor part.
	 */
	public float mfVersion = (float)1.0;
	public int mnVersionMinor = 0;
	private boolean mbSentEditorVer = false;
	public boolean mbNotSupportedSlideGroup = false;
	private boolean mbSupportSchedulePres = true;
	private int mnPresentationIdx = -1;
	
	private boolean mbUsingSocketInActivity = false;
	private boolean mbWaitingPlayingPlId = false;
	private boolean mbWaitingPresIndex = false;

	private int mPendingCmd = 0;
	private Object mPendingParam1 = null;
	private Object mPendingParam2 = null;
	private int mnCountry = 0;
	
	private boolean mbUseDataTransferManager = true;
	private DataTransferManager mDataTransferManager = null;
	public boolean mbDataTransferManagerWaiting = false;
	class ResourceListThread extends Thread {
		@Override
		public void run() {
			// The running flag is static, so only one list preparation runs at a time across all
			// instances; a second thread started meanwhile returns without doing anything. The
			// check and set are not atomic, so two threads starting together can both pass.
			if (!mbResourceListRunning) {
				mbResourceListRunning = true;
				prepareResourceList();
				mbResourceListRunning = false;
			}
		}
	}
	
	private Handler m_CurPlIdCheckHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				// The periodic check runs only while the socket and both streams exist; once any
				// is null the handler stops re-posting itself and the loop ends.
				if (m_Socket!=null && m_DIS!=null && m_DOS!=null) {
					// While an activity holds the socket, the poll must not change the thread
					// state, or it would interleave a request with the activity's own exchange.
					if (!mbUsingSocketInActivity) { //Activity 에서 소켓을 사용중이면 Skip.
						// Also skipped until the socket is marked ready, so no request is issued
						// before the connection handshake has finished.
						if (mbSocketReady) {
							setThreadStateReqPlId(STATE_NONE);
						}
					} else {
						if (mbSocketDebug)
							DebugLog.ilog("!!! Skip Checking PlId... mbUsingSocketInActivity = " + mbUsingSocketInActivity);
					}
					// Re-posts what 1 so the playlist id is polled every 3000 ms; a skipped cycle
					// (socket busy in an activity, or not ready) still schedules the next one.
					m_CurPlIdCheckHandler.sendEmptyMessageDelayed(1, 3000);
				}
			} else if (msg.what==10) {
				TransferSocketManager.getInstance().addAliveSocket(m_strIPAddress, m_nPort);
			} else if (msg.what==20) {
				popUpViewerSystemTimeWarnDlg();
			}
		}
	};

    /**
     * Every constructor resets the static schedule and playing-playlist state, so building a new
     * instance discards what an earlier instance recorded about the currently playing playlist.
     */
    public SocketClientThread() {
    	mbPlayingBySchedule = false;
		mPlayingPlaylistId = "";
		mPlayingTimeWeekday = 0;
		mPlayingTimeHour = 0;
		mPlayingTimeMin = 0;
		// Each constructor starts a new resource-list thread; because of the static running flag,
		// it does no work if another one is still running.
		mResourceListThread = new ResourceListThread();
		mResourceListThread.start();
	}

    public SocketClientThread(Context context) {
		m_context = context;
		mbPlayingBySchedule = false;
		mPlayingPlaylistId = "";
		mPlayingTimeWeekday = 0;
		mPlayingTimeHour = 0;
		mPlayingTimeMin = 0;
		
		if (mbUseDataTransferManager)
			mDataTransferManager = new DataTransferManager(this);
		
		// Falls back to "1.00.0927" when no viewer version has been stored; this value is what
		// getViewerUpdateMsg formats into the update message.
		SharedPreferences prefs = m_context.getSharedPreferences("YouFrameEditor", 0);
		mViewerVersion = prefs.getString("ViewerVersion2", "1.00.0927");
		mResourceListThread = new ResourceListThread();
		mResourceListThread.start();
		
    	// Registers this instance with the transfer socket manager singleton, so the instance
    	// built most recently is the one it refers to.
    	TransferSocketManager.getInstance().setSocketClientThread(this);
	}

    public SocketClientThread(Context context, String strIPAddress, int nPort) {
        m_context = context;
        mbPlayingBySchedule = false;
		mPlayingPlaylistId = "";
		mPlayingTimeWeekday = 0;
		mPlayingTimeHour = 0;
		mPlayingTimeMin = 0;
		
		if (mbUseDataTransferManager)
			mDataTransferManager = new DataTransferManager(this);
		
        m_strIPAddress = strIPAddress;
        m_nPort = nPort;
        
        SharedPreferences prefs = m_context.getSharedPreferences("YouFrameEditor", 0);
		mViewerVersion = prefs.getString("ViewerVersion2", "1.00.0927");
		mResourceListThread = new ResourceListThread();
		mResourceListThread.start();
		
    	TransferSocketManager.getInstance().setSocketClientThread(this);
    }

    public void setCallBack(CallBack callBack) {
        m_CallBack = callBack;
    }
    
    public String getViewerUpdateMsg() {
    	String strMsg = String.format(m_context.getString(R.string.yf_viewer_update_msg), mViewerVersion);
    	return strMsg;
    }
    
    public String getServerIpAddress() {
    	return m_strIPAddress;
    }
    
    public int getServerPort() {
    	return m_nPort;
    }
    
    public int getVideoSource() {
    	return mnVideoSource;
    }

    public int getVideoContinuous() {
    	return mnVideoContinuous;
    }
    
	/**
	 * The storage path is looked up once and cached; later changes in SlideTagManager are not
	 * picked up by this instance.
	 */
	public String getSDcardPath() {
		if (msdCardPath==null) {
			msdCardPath = SlideTagManager.getInstance().getStoragePath();
		}
		return msdCardPath;
	}
	
	/**
	 * Fills the static font and template-type caches only when they are still null, so the first
	 * successful load is reused by every later instance until refreshTmpltTypeArray replaces them.
	 */
	private void prepareResourceList() {
		if (marCurFont==null) {
			marCurFont = YouFrameFontUtils.getFontsList(false, true, getSDcardPath()+"/YouFrameDevice/Fonts/");
		}
		if (marCurTmpltType==null) {
    		TemplateTypeXMLParser typeParser = new TemplateTypeXMLParser();
    		// If parsing fails the cache stays null, so the next prepareResourceList call tries
    		// again.
    		if (typeParser.Parse(getSDcardPath() + "/YouFrameDevice/Template/" + "TemplateType2.xml")) {
    			marCurTmpltType = typeParser.getTemplateTypeDataList();
    		}
    	}
	}

	/**
	 * Rebuilds both static caches from the given storage path, unlike prepareResourceList which
	 * reads from getSDcardPath; call this after the storage location or its contents change.
	 */
	public static void refreshTmpltTypeArray(String storagePath) {
		if (marCurFont!=null) {
			marCurFont.clear();
			marCurFont = null;
		}
		marCurFont = YouFrameFontUtils.getFontsList(false, true, storagePath+"/YouFrameDevice/Fonts/");
		if (marCurTmpltType!=null) {
			marCurTmpltType.clear();
			marCurTmpltType = null;
		}
		TemplateTypeXMLParser typeParser = new TemplateTypeXMLParser();
		// When parsing fails the old list has already been cleared and set to null, so the
		// template-type cache ends up empty rather than stale.
		if (typeParser.Parse(storagePath + "/YouFrameDevice/Template/" + "TemplateType2.xml"))
			marCurTmpltType = typeParser.getTemplateTypeDataList();
	}
    
	public interface CallBack{
        public void onReady();
        public void onDownloadProgress(int nCursor, int nTotal);
        public void onUploadProgress(int nCursor, int nTotal);
        public void onAllTransmissionComplete();
		public void onPopupNotify(int nType);
        public void onTransmissionComplete();
        public void onErrorOccur(int nErroCode);
        public boolean onReturnValue(int nKey, Object valObject);
	}
}
