/*
 * Keeps one TCP control connection to a viewer device and runs its command protocol as a state
 * machine on this thread. Callers on other threads use setThreadState or the request helpers,
 * which store arguments in m_objectParam1 and m_objectParam2, set m_nState and wake the thread;
 * run() then calls the process method for that state, which sends with sendCommand or sendAck, or
 * reads with receiveCommand and receivePayload, and chooses the next state.
 * processWaittingServerCommand maps each incoming command code to the state that reads its
 * payload, and results reach the UI through the CallBack. Before it accepts commands, run() finds
 * the viewer by UDP broadcast when no address was given, then walks a handshake chain: connection
 * ack, versions, time, template types, resource list and font list. Static fields share the local
 * font and template type lists, and the last reported playing playlist, across instances.
 */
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
import com.jallabex.youframeeditor.data.FontData;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.data.NetworkConnectionData;
import com.jallabex.youframeeditor.data.YouTubeVideoData;
import java.io.UnsupportedEncodingException;
import com.jallabex.youframeeditor.YouFrameDeviceActivity;
import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.parser.IPPortXMLParser;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import com.jallabex.youframeeditor.parser.TemplateDownloadItemXMLParser;
import com.jallabex.youframeeditor.parser.ResourceListItemParser;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.jallabex.youframeeditor.data.FontItemData;
import com.jallabex.youframeeditor.parser.FontListXMLParser;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import com.jallabex.youframeeditor.controls.TemplateInfo;
import com.jallabex.youframeeditor.data.SrcUrlItem;
import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemImageData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.data.TemplateBorderItemData;
import com.jallabex.youframeeditor.data.TemplateImageExItemData;
import com.jallabex.youframeeditor.data.TemplateImageItemData;
import com.jallabex.youframeeditor.data.TemplateNewsItemData;
import com.jallabex.youframeeditor.data.TemplateTextItemData;
import com.jallabex.youframeeditor.data.TemplateWeatherItemData;
import java.nio.Buffer;
import java.util.Iterator;

/**
 * 
 *      STATE_REQUEST_SERVER_TEMPLATE_DOWNLOAD_LIST_XML >>> 30 >>> STATE_RECEIVE_SERVER_TEMPLATE_DOWNLOAD_LIST_XML << 31
 *      STATE_REQUEST_TEMPLATE_DOWNLOAD_THUMBNAIL >>> 32 >>> STATE_RECEIVE_TEMPLATE_DOWNLOAD_THUMBNAIL(Thumbnail Db Create) << 33
 *      STATE_REQUEST_REMOVE_SERVER_TEMPLATE >>> 34 >>> STATE_RECEIVE_RESPONSE_REMOVE_TEMPLATE << 35
 *
 * One thread per control connection to a viewer. run() resolves the address, connects, and runs an
 * initial handshake loop. It then runs the main loop, which dispatches on m_nState until the
 * socket is closed or an exception ends it.
 *
 * Client thread that talks to the server over the socket. It holds the state
 * handlers that process server responses and send requests, plus the server
 * lookup and version-check logic.
 *
 * Drives one template transfer with the device. Each process step hands off to DataTransferManager
 * when robust transfer is available; otherwise it runs the socket exchange itself and leaves the
 * next step in m_nState (2 on failure, 3 when finished).
 *
 * The protocol is a state machine in m_nState. Request handlers send a command with m_objectParam1
 * as the argument, response handlers read m_ReceiveCommand and its payload, and results go back
 * through m_CallBack, which may be null.
 */
public class SocketClientThread extends Thread {
	
	public static final String TAG = "SocketClientThread";
	
	public static final int XFER_BUFFER_SIZE = 4096;
	public static final int SOCKET_TIMEOUT = 60000;
	public static final int BROADCAST_PORT = 2098;

	/**
	 * Codes for CallBack.onPopupNotify. The methods below pass the matching literal numbers: 0
	 * when the connect ack reports another client, 1 when the viewer's version is older than the
	 * stored viewer version, 2 from notifyFailPopup, 3 from notifyFailDisconnect, 4 when an
	 * unexpected command arrives while a playing playlist reply is awaited, and 6 when the viewer
	 * asks for a device password. Changing a value here does not change what those methods send,
	 * because they use the numbers directly.
	 */
	public static final int POPUP_EXISTING_CLIENT = 0;
	public static final int POPUP_VIEWER_UPDATE = 1;
	public static final int POPUP_TRANSFER_FAIL = 2;
	public static final int POPUP_TRANSFER_FAIL_CLOSED = 3;
	public static final int POPUP_FALSE_SEQUENCE_RETRY = 4;
	public static final int POPUP_TRANSFER_MGR_FAIL_FILE = 5;
	public static final int POPUP_DEVICE_PASSWORD = 6;

	/**
	 * Values of m_nState. run() switches on them, and they are never written to the socket.
	 * Request states send a command and usually move to STATE_WAITING_SERVER_COMMAND. Receive
	 * states read the reply and usually end in STATE_READY, where the thread sleeps in
	 * waitForThread until setThreadState wakes it. The values only have to be distinct from each
	 * other, which the switch in run() requires anyway. The numbering has gaps and is not in
	 * order.
	 */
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
	 * Offset by 1000 so that it stays apart from every other state value while sharing its base
	 * with the normal play request. run() maps it to processRequestPlayPlaylist(true), which sends
	 * the temporary-playlist command code instead of the normal one.
	 */
	public static final int STATE_REQUEST_PLAY_PLAYLIST_TMP = STATE_REQUEST_PLAY_PLAYLIST + 1000;

	/**
	 * Set by notifyFailDisconnect. The main loop closes the socket for this state without calling
	 * setErrorState, so the error callback is not raised on top of the disconnect popup.
	 * setThreadState also refuses every new command while this state is set.
	 */
	public static final int STATE_ERROR_SMOOTH_CLOSE = 65535;

    /**
     * Pairs an item ID with a sub ID to key a resource download. It overrides neither equals nor
     * hashCode, so the two HashMaps compare keys by identity. Because receiveResourcePayload and
     * processReceiveServerTemplateResource always use the single instance m_HashMapKey, every put
     * and get lands on the same entry whatever IDs it holds. The fields only carry the IDs of the
     * item in progress, and each map therefore holds at most one resource at a time.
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
	
    public static final int DEFAULT_RESOURCE_SEND_CNT = 1;
    
	/**
	 * Source of the app's shared preferences and string resources. The constructors that take a
	 * Context set it; the no-argument constructor leaves it null.
	 */
	private Context m_context = null;
    // Thread State
	public int m_nState = STATE_NONE;
	/**
	 * setThreadState refuses every command until this is true. run() sets it after the handshake
	 * loop, but processReceiveResponseConnect already sets it when the connection ack arrives.
	 * That earlier setting lets the handshake handlers queue their follow-up requests through
	 * setThreadState.
	 */
	private boolean m_bReady = false; //TCP/IP connection has been made
    // CallBack function
	public CallBack m_CallBack = null;
    // Command에 따른 프로토콜과 전달된 데이터 구조
    // Socket 통신 Data
    public ProtocolData m_ReceiveCommand = null; // 수신 프로토콜
    /**
     * receivePayload replaces this with a buffer sized to exactly the payload, so array() returns
     * only the payload bytes. processWaittingServerCommand drops it before each new command is
     * read, and several handlers release it right after saving the bytes to a file.
     */
    public ByteBuffer m_BufferReceivePayload = null; // 수신 데이터
	/**
	 * Receive buffer for the resource being downloaded. Its capacity is the resource size
	 * announced by the first chunk (sequence 0). Later chunks are appended at the received offset,
	 * and the buffer is written to disk once the received size reaches the resource size.
	 */
	public HashMap<Object, ByteBuffer> m_HashMapBufferReceivePayload = new HashMap<Object, ByteBuffer>();
	/**
	 * Number of resource files the viewer will send for the template being downloaded, taken from
	 * nTemplateDownloadResrcCnt of the parsed Template.xml. processReceiveServerTemplateResource
	 * loops until that many files are complete and reports progress against it.
	 */
	public int m_nDownloadResourceCnt = 0;
	/**
	 * Progress record for the resource in the receive buffer: item and sub ID, last sequence,
	 * total size and bytes received. It is stored under the same key object as the buffer map, so
	 * both maps describe the same item.
	 */
	public HashMap<Object, TemplateDownloadItemData> m_HashMapDownloadItemData = new HashMap<Object, TemplateDownloadItemData>();
	public HashMapKey m_HashMapKey = new HashMapKey(0,0);
	private int m_nIntegerPayload = 0;
    /**
     * Holds the template ID as a String for most steps. It is cast without a check, and in
     * processRequestServerTemplate it is the request text that gets sent.
     */
    // 전달된 데이터
	public Object m_objectParam1 = null;
	/**
	 * Second argument of the current command, usually a count or an integer option; for playlist
	 * items it holds the XML body while m_objectParam1 holds the playlist ID.
	 */
	public Object m_objectParam2 = null;
	
	private Socket m_Socket = null;
	private String m_strIPAddress = null;
	private int m_nPort = 0;
	/**
	 * Last video source the viewer reported; processResponseVideoSource updates it.
	 */
	private int mnVideoSource = 0;
	/**
	 * Last continuous-play setting the viewer reported; processResponseVideoContinuous updates it.
	 * It starts at 1 until a reply arrives.
	 */
	private int mnVideoContinuous = 1;
	private int mnSocketType = 1; //Default
	/**
	 * The socket thread reads every reply through this stream. ResourceSendThread only writes
	 * through m_DOS, so the two threads use the socket in opposite directions during a template
	 * upload.
	 */
	public DataInputStream m_DIS = null;		//Receive command
	public DataOutputStream m_DOS = null;		//Send command
	private boolean m_bIsWaitting = false;

	/**
	 * Template header from the last parseTemplateXML call. The upload path reads its resource
	 * count, and the download path reads the number of resources to expect.
	 */
	public TemplateData m_TemplateData = null;
	/**
	 * Item list from the last parseTemplateXML call. ResourceSendThread, findItemSrcUrl,
	 * checkNewResource and findFontName all iterate it, so a template must be parsed before any of
	 * them runs.
	 */
	public ArrayList<TemplateBaseItemData> m_ListTemplateItemData = null;
	/**
	 * Parser kept alive between parses; parseTemplateXML releases the old one before creating a
	 * new one, and TerminateThread releases it too.
	 */
	private TemplateItemsXMLParser mTmpltItemParser;
	
    /**
     * Set only by code outside this excerpt. When true, the resource loops resume each item from
     * its saved sequence number and skip items that are already complete.
     */
	// downloadContinue
	private boolean m_bContinueDownload = false;
	/**
	 * Template and per-item progress from the viewer's continue-download XML. findCDItem searches
	 * m_ListCDItemData by item ID to learn how far each resource already got.
	 */
	private TemplateData m_CDTemplateData = null;
	private ArrayList<TemplateDownloadItemData> m_ListCDItemData = null;
	// downloadThumbnail
	private int m_nThumbnailReceiveTotCnt = 0;
	/**
	 * Thumbnail download counters: processRequestTemplateDownloadThumbnail sets the total from
	 * m_objectParam2 and zeroes the count. Each received thumbnail increments the count, and the
	 * state returns to STATE_READY when count equals total.
	 */
	private int m_nThumbnailReceiveCnt = 0;
	/**
	 * Requested thumbnails reordered as templates, then images, then videos. Incoming image and
	 * video thumbnails use nItemSubID as an index into this list, so the order must match the
	 * request XML built from it.
	 */
	private ArrayList<ViewerFileData> marThumbnailInfo = null;
	/**
	 * Font names for the current download, thumbnail or removal exchange. Incoming font data and
	 * thumbnails use nItemID as an index into this list; that index matches the font_id written by
	 * getFontListXmlString.
	 */
	private ArrayList<String> marFontDownload = null;
	/**
	 * Font names to upload, in the same order as the font_id values of the upload-ready XML;
	 * processReceiveSyncFontUploadReady sends them in this order with their index as item ID.
	 */
	private ArrayList<String> marFontUpload = null;
	/**
	 * Count of font files or thumbnails received in the current exchange, reset when a download or
	 * thumbnail request is sent.
	 */
	private int m_nSyncFontDownReceived = 0;
    // 새로운 Font List로 폰트를 업데이트한다.
	private ArrayList<String> marNewFont = null;

    // Playing Playlist ID
	public static boolean mbPlayingBySchedule = false;
    /**
     * processReceiveResponsePlayingPlaylistID fills this with the 14 characters after the schedule
     * flag, and isSlidePlaying tests it. Every constructor resets it and the other playing fields
     * to empty values.
     */
    public static String mPlayingPlaylistId = ""; // Playlist uuid
	public static int mPlayingTimeWeekday = 0;
	public static int mPlayingTimeHour = 0;
	public static int mPlayingTimeMin = 0;
	private static ArrayList<String> marCurImage = null;
	private static ArrayList<String> marCurBorder = null;
    /********************************************************************************************
     * 서버 연결 및 종료와 소켓을 이용한 송수신 명령 처리를 위한 스레드
     ********************************************************************************************/
    // 현재 폰트 리스트
	private static ArrayList<String> marCurFont = null;
    // DB의 Template Type List
	private static ArrayList<TemplateTypeData> marCurTmpltType = null;
    // DB의 Template Type List와 Viewer Template Type List를 비교하여 클라이언트에서 송신할 템플릿 리스트를 필터링하여 업데이트한다.
	public ArrayList<TemplateTypeData> marNewTmpltType = null;
    // Viewer의 Template Type List
	private static ArrayList<TemplateTypeData> marViewerTmpltType = null;
	/**
	 * The background loader started by each constructor; only one load runs at a time because of
	 * mbResourceListRunning.
	 */
	private static ResourceListThread mResourceListThread = null;
	/**
	 * True while ResourceListThread loads the local lists. run() polls it before it handles the
	 * template type reply, because that handler compares against marCurTmpltType.
	 */
	private static boolean mbResourceListRunning = false;
	/**
	 * Process-wide current connection, set through setDefaultSocketThread. getDefaultSocketThread
	 * drops it while a password prompt is still pending.
	 */
	private static SocketClientThread mDefault = null;
	/**
	 * Process-wide readiness flag. getSocketReadyInitCheckingFinished sets it once the handshake
	 * chain has ended, and the 3-second poll only runs while it is true.
	 */
	private static boolean mbSocketReady = false;
	/**
	 * Set when the viewer asks for a password and no stored one is sent;
	 * processRequestPasswordCheck clears it, and getDefaultSocketThread terminates the connection
	 * if it is still set.
	 */
	private static boolean mbWaitingPasswordInput = false;
	/**
	 * Cached storage root. processReceiveFontThumbDownload reads this field directly rather than
	 * through getSDcardPath, so it depends on an earlier getSDcardPath call having filled it.
	 */
	private String msdCardPath;
	
	/**
	 * Fonts already scheduled for upload with the current template, so each font is marked only
	 * once even when several items use it. When the transfer completes, the names are removed from
	 * marNewFont and this list is emptied.
	 */
	private ArrayList<String> marPendingFont = null;
	/**
	 * File name of the frame XML being sent ahead of a template.
	 * processReceiveNewTemplateFrameXMLAck matches it against marNewTmpltType to drop the entry
	 * that was just sent.
	 */
	public String mPendingFrameXml = null;
    /**
     * Also decides which send path resumes after the frame XML ack: preview or normal template
     * upload.
     */
    public boolean mbSendingPreview = false; // 프리뷰 전송인지 일반 전송인지 구분하기 위한 플래그
	
	/**
	 * Turns on extra logging only; no protocol step depends on it.
	 */
	private boolean mbSocketDebug = false;
	/**
	 * Handshake flags. run() keeps its first loop going while mbCheckExistingUser or
	 * mbInitChecking is true. mbCheckExistingUser clears once the connect ack admits this client,
	 * and mbInitChecking clears at the end of the version, time, template type, resource list and
	 * font list chain.
	 */
	private boolean mbCheckExistingUser = false;
	private boolean mbInitChecking = false;
	/**
	 * Suppresses onReady in run() when getSocketReadyInitCheckingFinished has already reported
	 * readiness to the caller.
	 */
	private boolean mbSkipOnReady = false;
	/**
	 * Newest viewer version known to this app, read from preferences with this value as the
	 * default. processReceiveServerVersion compares the device's version against it, part by part,
	 * to decide on the update popup.
	 */
	private String mViewerVersion = "1.00.0927";
	/**
	 * Version text from the viewer, with a middle dot removed when it has four parts.
	 */
	public String mstrVersion = "";
	/**
	 * Major version: the first four characters of the version text parsed as a float, so 1.65.1111
	 * gives 1.65. A text that does not parse gives 1.0. Most protocol branches and every isSupport
	 * check compare against it.
	 */
	public float mfVersion = (float)1.0;
	/**
	 * Minor version: the text from the sixth character on, so 1.65.1111 gives 1111. The isSupport
	 * checks use it when the major version equals their threshold.
	 */
	public int mnVersionMinor = 0;
	/**
	 * True once this app's own version was sent, so processSendRequestVersion2 runs once per
	 * connection and the second version reply is recognized.
	 */
	private boolean mbSentEditorVer = false;
	/**
	 * Set by checkSendFrameXmlUpdateNewFlag when the template's group needs a newer viewer. The
	 * send methods then report the transmission complete without uploading anything.
	 */
	public boolean mbNotSupportedSlideGroup = false;
	/**
	 * Cleared when the viewer's version is older than 1.01.1025. setThreadState then answers
	 * playing playlist and presentation requests itself instead of sending them.
	 */
	private boolean mbSupportSchedulePres = true;
	/**
	 * Stays -1 until a presentation ack arrives. setThreadState sets it to 0 when it answers a
	 * presentation request locally.
	 */
	private int mnPresentationIdx = -1;
	
	private boolean mbUsingSocketInActivity = false;		// 현재 액티비티에서 통신을 사용하고 있음을 셋팅한다...
    // 재생중인 Playlist ID 응답을 기다리는 중인지 여부
	private boolean mbWaitingPlayingPlId = false;		// 새로운 명령 보내기 전에 requestPlayingPlId 의 결과 오기를 기다리는 상태...
	/**
	 * Set when a presentation start or display request is sent. It tells
	 * processReceiveResponsePresentationAck whether the reply is the one the caller waits for.
	 */
	private boolean mbWaitingPresIndex = false;

    // Pending
	private int mPendingCmd = 0;					// 결과를 기다리는 동안 들어온 명령을 나중에 처리하기 위해서 쌓아놓음.
	/**
	 * Parameters of the command parked while a playing playlist reply is awaited; only the latest
	 * parked command is kept.
	 */
	private Object mPendingParam1 = null;
	private Object mPendingParam2 = null;
	/**
	 * Country code for font thumbnails, kept so the received thumbnail is saved under the same
	 * country path that was requested.
	 */
	private int mnCountry = 0;
	
	/**
	 * Together with an existing manager and a viewer version of at least 1.55, this enables the
	 * DataTransferManager path checked by isRobustDataTransferAvailable.
	 */
	private boolean mbUseDataTransferManager = true;
    private DataTransferManager mDataTransferManager = null; // 강력한 데이터 송/수신을 위한 Manager
	/**
	 * One-shot flag: processWaittingServerCommand reads and clears it, and if it was set, an
	 * unknown or missing reply ends in notifyFailDisconnect instead of plain STATE_ERROR.
	 */
	public boolean mbDataTransferManagerWaiting = false;
	/**
	 * Loads the local font and template type lists off the constructing thread. The static running
	 * flag skips a second load while one is in progress and lets run() wait for the load to
	 * finish.
	 */
	class ResourceListThread extends Thread {
		@Override
		public void run() {
			if (!mbResourceListRunning) {
				mbResourceListRunning = true;
				prepareResourceList();
				mbResourceListRunning = false;
			}
		}
	}
	
	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that constructs this object. Message 1 polls the playing playlist ID, message 10 registers
	 * this connection with TransferSocketManager, and message 20 shows the viewer time warning.
	 */
	private Handler m_CurPlIdCheckHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				if (m_Socket!=null && m_DIS!=null && m_DOS!=null) {
					// The poll is skipped while an activity runs its own exchange on the socket,
					// so the poll reply cannot interleave with that exchange. It is also skipped
					// until the handshake has set the socket ready.
					if (!mbUsingSocketInActivity) { //Activity 에서 소켓을 사용중이면 Skip.
						if (mbSocketReady) {
							setThreadStateReqPlId(STATE_NONE);
						}
					} else {
						if (mbSocketDebug)
							DebugLog.ilog("!!! Skip Checking PlId... mbUsingSocketInActivity = " + mbUsingSocketInActivity);
					}
					// Re-posts itself every 3 seconds, so polling goes on until the socket or a
					// stream becomes null, and then stops for good.
					m_CurPlIdCheckHandler.sendEmptyMessageDelayed(1, 3000);
				}
			} else if (msg.what==10) {
				// Lets TransferSocketManager open extra transfer sockets to the same address and
				// port.
				TransferSocketManager.getInstance().addAliveSocket(m_strIPAddress, m_nPort);
			} else if (msg.what==20) {
				popUpViewerSystemTimeWarnDlg();
			}
		}
	};

    /**
     * Leaves the context, address, port and DataTransferManager unset and does not register with
     * TransferSocketManager; it only resets the shared playing fields and starts the list loader.
     */
    public SocketClientThread() {
    	mbPlayingBySchedule = false;
		mPlayingPlaylistId = "";
		mPlayingTimeWeekday = 0;
		mPlayingTimeHour = 0;
		mPlayingTimeMin = 0;
		mResourceListThread = new ResourceListThread();
		mResourceListThread.start();
	}

    /**
     * Address and port stay unset, so run() first looks for the viewer by UDP broadcast.
     */
    public SocketClientThread(Context context) {
		m_context = context;
		mbPlayingBySchedule = false;
		mPlayingPlaylistId = "";
		mPlayingTimeWeekday = 0;
		mPlayingTimeHour = 0;
		mPlayingTimeMin = 0;
		
		if (mbUseDataTransferManager)
			mDataTransferManager = new DataTransferManager(this);
		
		// Mode 0 is Context.MODE_PRIVATE. The stored viewer version replaces the default only when
		// the key exists.
		SharedPreferences prefs = m_context.getSharedPreferences("YouFrameEditor", 0);
		mViewerVersion = prefs.getString("ViewerVersion2", "1.00.0927");
		mResourceListThread = new ResourceListThread();
		mResourceListThread.start();
		
    	// Registers this instance with the TransferSocketManager singleton, to which the file,
    	// slide and thumbnail transfer methods below hand their work.
    	TransferSocketManager.getInstance().setSocketClientThread(this);
	}

    /**
     * With an address and port given, run() connects directly and skips discovery.
     */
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
    
    /**
     * Puts the stored viewer version into the localized update message shown with popup 1.
     */
    public String getViewerUpdateMsg() {
    	return String.format(m_context.getString(R.string.yf_viewer_update_msg), mViewerVersion);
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
	 * Every local path in this class is built under the storage root that this returns. The first
	 * call caches it, so a later change of the storage path does not reach this instance.
	 */
	public String getSDcardPath() {
		if (msdCardPath==null) {
			msdCardPath = SlideTagManager.getInstance().getStoragePath();
		}
		return msdCardPath;
	}
	
	/**
	 * Loads each static list only while it is still null, so the first instance pays the cost and
	 * later instances reuse the lists. If TemplateType2.xml fails to parse, marCurTmpltType stays
	 * null and the template type comparison later adds nothing to marNewTmpltType.
	 */
	private void prepareResourceList() {
		if (marCurFont==null) {
			marCurFont = YouFrameFontUtils.getFontsList(false, true, getSDcardPath()+"/YouFrameDevice/Fonts/");
		}
		if (marCurTmpltType==null) {
    		TemplateTypeXMLParser typeParser = new TemplateTypeXMLParser();
    		if (typeParser.Parse(getSDcardPath() + "/YouFrameDevice/Template/" + "TemplateType2.xml")) {
    			marCurTmpltType = typeParser.getTemplateTypeDataList();
    		}
    	}
	}

	/**
	 * Reloads both static lists from the given storage root, whatever they held before. Clearing
	 * the old lists before dropping them also empties them for any other holder of a reference.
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
		if (typeParser.Parse(storagePath + "/YouFrameDevice/Template/" + "TemplateType2.xml"))
			marCurTmpltType = typeParser.getTemplateTypeDataList();
	}
    
	/**
	 * Result listener. onReturnValue gets the response command code and a value whose type depends
	 * on the command: an Integer ack, a String response, a ByteBuffer of XML, or null. Its boolean
	 * result is not used here. Most calls come from the socket thread, but setThreadState can call
	 * onReturnValue on the caller's thread.
	 */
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
	
	/**
	 * Reloads the local fonts and template types and recomputes what the viewer lacks. Font names
	 * that were not in the previous list are appended to marNewFont, so marNewFont must already
	 * exist; a resource list reply creates it. marNewTmpltType is rebuilt with every local
	 * template type whose group and type pair is missing from the viewer's list. Example: local
	 * types (1,2) and (1,3) against viewer types (1,2) leave (1,3).
	 */
	public void updateTmpltTypeArrayForViewer()
	{
		ArrayList<String> arLastFont = marCurFont;
		marCurFont = YouFrameFontUtils.getFontsList(false, true, getSDcardPath()+"/YouFrameDevice/Fonts/");
		boolean bFound;
		String path;
		String pathLast;
		for (int i = 0; i < marCurFont.size(); i++)
		{
			path = marCurFont.get(i);
			if (path != null)
			{
				bFound = false;
				for (int j = 0; j < arLastFont.size(); j++)
				{
					pathLast = arLastFont.get(j);
					if (path.equals(pathLast))
					{
						bFound = true;
						break;
					}
				}
				if (!bFound)
					marNewFont.add(path);
			}
		}
		// The previous list is emptied after the comparison, so any other holder of that list sees
		// it empty.
		if (arLastFont != null)
			arLastFont.clear();
		
		if (marCurTmpltType != null)
		{
			marCurTmpltType.clear();
			marCurTmpltType = null;
		}
		TemplateTypeXMLParser parser = new TemplateTypeXMLParser();
		if (parser.Parse(getSDcardPath()+"/YouFrameDevice/Template/"+"TemplateType2.xml"))
		{
			marCurTmpltType = parser.getTemplateTypeDataList();
			if (marNewTmpltType != null)
			{
				marNewTmpltType.clear();
				marNewTmpltType = null;
			}
			marNewTmpltType = new ArrayList<TemplateTypeData>();
			if (marViewerTmpltType == null)
			{
				DebugLog.elog("updateTmpltTypeArrayForViewer null 222 .......................");
			}
			else if (marCurTmpltType != null && marViewerTmpltType != null && marNewTmpltType != null)
			{
				int j;
				for (int i = 0; i < marCurTmpltType.size(); i++)
				{
					TemplateTypeData data = marCurTmpltType.get(i);
					if(data != null)
					{
						bFound = false;
						for (j = 0; j < marViewerTmpltType.size(); j++)
						{
							TemplateTypeData type = marViewerTmpltType.get(j);
							if (type != null)
							{
								if (type.nTemplateGroup == data.nTemplateGroup && type.nTemplateType == data.nTemplateType)
								{
									bFound = true;
									break;
								}
							}
						}
						if (!bFound)
							marNewTmpltType.add(data);
					}
				}
			}
		}
	}
	
	/**
	 * Side effect: if a password prompt is still pending, the connection is terminated and null is
	 * returned, so callers get null instead of a connection stuck at the password step.
	 */
	public static SocketClientThread getDefaultSocketThread()
	{
		if (mDefault != null && true == mbWaitingPasswordInput)
		{
			mbWaitingPasswordInput = false;
			mDefault.TerminateThread();
			mDefault = null;
		}
		return mDefault;
	}
	
	public static void setDefaultSocketThread(SocketClientThread socketThread)
	{
		mDefault = socketThread;
	}

	public static boolean getSocketReady()
	{
		return mbSocketReady;
	}
	
	public static void setSocketReady(boolean bSet)
	{
		mbSocketReady = bSet;
	}

	/**
	 * Turns the process-wide ready flag on once the handshake chain has ended. It also sets
	 * mbSkipOnReady, so run() does not call onReady as well if it has not reached that point yet.
	 */
	public boolean getSocketReadyInitCheckingFinished()
	{
		if (false == getSocketReady() && false == mbInitChecking)
		{
			mbSkipOnReady = true;
			setSocketReady(true);
			DebugLog.ilog("startSocketThread() mbInitChecking finished.. mSocketReady false => true");
		}

		return getSocketReady();
	}

	public boolean isUsingSocketInActivity()
	{
		return mbUsingSocketInActivity;
	}

	/**
	 * While true, the 3-second poll skips its request. Several response handlers set it back to
	 * false when their exchange ends, such as preview close and the full font list reply.
	 */
	public void setUsingSocketInActivity(boolean bSet)
	{
		mbUsingSocketInActivity = bSet;
		if (mbSocketDebug)
			DebugLog.ilog("setUsingSocketInActivity() mbUsingSocketInActivity = "+mbUsingSocketInActivity);
	}
	
	public boolean isPlayingBySchedule()
	{
		return mbPlayingBySchedule;
	}
	
	public String getPlayingPlaylistId()
	{
		return mPlayingPlaylistId;
	}

	public int getPlayingTimeWeekday()
	{
		return mPlayingTimeWeekday;
	}
	
	public int getPlayingTimeHour()
	{
		return mPlayingTimeHour;
	}

	public int getPlayingTimeMin()
	{
		return mPlayingTimeMin;
	}
	
	public int getPresentationIndex()
	{
		return mnPresentationIdx;
	}
	
	public boolean isSupportSchedulePres()
	{
		return mbSupportSchedulePres;
	}

	public float getMajorVersion()
	{
		return mfVersion;
	}

	public int getMinorVersion()
	{
		return mnVersionMinor;
	}
	
	/**
	 * Version gate: true for a major version above 1.65, or exactly 1.65 with a minor of at least
	 * 1111. Example: 1.65 with minor 1110 is false, and 1.66 with any minor is true. The four
	 * checks below follow the same pattern with their own thresholds.
	 */
	public boolean isSupportMultipleSocket()
	{
		if (mfVersion > 1.65f || (mfVersion == 1.65f && mnVersionMinor >= 1111))
			return true;
		return false;
	}
	
	public boolean isSupportViewerSectionInfo()
	{
		if (mfVersion > 1.99f || (mfVersion == 1.99f && mnVersionMinor >= 707))
			return true;
		return false;
	}

	public boolean isSupportYouTube()
	{
		if (mfVersion > 2.0f || (mfVersion == 2.0f && mnVersionMinor >= 209))
			return true;
		return false;
	}
	
	public boolean isSupportFontDefaultValue()
	{
		if (mfVersion > 2.0f || (mfVersion == 2.0f && mnVersionMinor >= 425))
			return true;
		return false;
	}
	
	public boolean isSupportMultiVisionDefaultValue()
	{
		if (mfVersion > 2.0f || (mfVersion == 2.0f && mnVersionMinor >= 821))
			return true;
		return false;
	}
	
	/**
	 * True only for an ID of exactly 14 characters that is none of three fill patterns: all zeros,
	 * all F or all E, with the last two compared ignoring case. An empty or shorter ID gives
	 * false.
	 */
	public boolean isSlidePlaying()
	{
		if (mPlayingPlaylistId.length() == 14 && false == mPlayingPlaylistId.equals("00000000000000") && false == mPlayingPlaylistId.equalsIgnoreCase("FFFFFFFFFFFFFF") &&
				false == mPlayingPlaylistId.equalsIgnoreCase("EEEEEEEEEEEEEE"))
			return true;
		return false;
	}
	
	/**
	 * Ends the connection from any thread. Setting STATE_NONE and dropping the callback first
	 * means no further results are reported. Closing the streams and the socket makes a blocked
	 * read in run() fail, which ends its loop. The collections are cleared and set to null
	 * afterwards.
	 */
	public void TerminateThread()
	{
		m_nState = STATE_NONE;
		m_CallBack = null;
		// Wakes run() if it is parked in waitForThread.
		if (m_bIsWaitting == true)
			notifyThread(this);
		clearAllBuffer();
		if (m_HashMapBufferReceivePayload != null)
		{
			m_HashMapBufferReceivePayload.clear();
			m_HashMapBufferReceivePayload = null;
		}
		if (m_HashMapDownloadItemData != null)
		{
			m_HashMapDownloadItemData.clear();
			m_HashMapDownloadItemData = null;
		}
		try
		{
			if (m_DIS != null)
			{
				m_DIS.close();
				m_DIS = null;
			}
			if (m_DOS != null)
			{
				m_DOS.close();
				m_DOS = null;
			}
			if (m_Socket != null)
			{
				m_Socket.close();
				m_Socket = null;
			}
		}
		catch (Exception e)
		{
			DebugLog.elog(""+e.toString());
		}
		if (m_ListTemplateItemData != null)
		{
			m_ListTemplateItemData.clear();
			m_ListTemplateItemData = null;
		}
		if (m_ListCDItemData != null)
		{
			m_ListCDItemData.clear();
			m_ListCDItemData = null;
		}
		if (mTmpltItemParser != null)
		{
			mTmpltItemParser.releaseParser();
			mTmpltItemParser = null;
		}
		if (marNewFont != null)
		{
			marNewFont.clear();
			marNewFont = null;
		}
		if (marNewTmpltType != null)
		{
			marNewTmpltType.clear();
			marNewTmpltType = null;
		}
		if (marPendingFont != null)
		{
			marPendingFont.clear();
			marPendingFont = null;
		}
	}
	
	/**
	 * The type argument is only logged; the request sent is always the playing playlist ID
	 * command.
	 */
	public void setThreadStateReqPlId(int type)
	{
		if (mbSocketDebug)
			DebugLog.ilog("setThreadStateReqPlId() type = "+type+" bUsing = "+mbUsingSocketInActivity);
		
		setThreadState(CommandType.COMMAND_REQUEST_PLAYING_PLAYLIST_ID, null, null);
	}
	
	/**
	 * Records the file names in marFontUpload, then takes one of two paths. Viewers with
	 * multiple-socket support get a file transfer on a separate socket, with transfer type 11 and
	 * full local paths. Older viewers get the single-socket upload-ready exchange, with the names
	 * as font list XML and their count as the second parameter. Returns false only for a null list
	 * or when setThreadState refuses.
	 */
	public boolean requestFontUpload(ArrayList<FontData> arFontData)
	{
		boolean bRet = true;
		
		if (arFontData != null)
		{
			if (marFontUpload != null)
				marFontUpload.clear();
			else
				marFontUpload = new ArrayList<String>();
			FontData item;
			for (int i = 0; i < arFontData.size(); i++)
			{
				item = arFontData.get(i);
				if (item != null)
					marFontUpload.add(item.msFileName);
			}
			
			if (isSupportMultipleSocket())
			{
					ArrayList<String> arFontPath = new ArrayList<String>();
					for (int i = 0; i < arFontData.size(); i++)
					{
						item = arFontData.get(i);
						if (item != null)
							arFontPath.add(getSDcardPath()+"/YouFrameDevice/Fonts/"+item.msFileName);
					}
					uploadEditorFile(arFontPath, 11);
					arFontPath.clear();
			}
			else
				bRet = setThreadState(CommandType.COMMAND_REQUEST_SYNC_FONT_UPLOAD_READY, getFontListXmlString(marFontUpload), marFontUpload.size());
		}
		else
			bRet = false;
		
		return bRet;
	}
	
	/**
	 * Same split as requestFontUpload, but for downloads. On the single-socket path the incoming
	 * font data is matched to names by their position in marFontDownload.
	 */
	public boolean requestFontDownload(ArrayList<FontData> arFontData)
	{
		boolean bRet = true;
		
		if (arFontData != null)
		{
			if (marFontDownload != null)
				marFontDownload.clear();
			else
				marFontDownload = new ArrayList<String>();
			FontData item;
			for (int i = 0; i < arFontData.size(); i++)
			{
				item = arFontData.get(i);
				if (item != null)
					marFontDownload.add(item.msFileName);
			}
			
			if (isSupportMultipleSocket())
			{
					ArrayList<String> arFontPath = new ArrayList<String>();
					for (int i = 0; i < arFontData.size(); i++)
					{
						item = arFontData.get(i);
						if (item != null)
							arFontPath.add(getSDcardPath()+"/YouFrameDevice/Fonts/"+item.msFileName);
					}
					downloadViewerFile(arFontPath, 11);
					arFontPath.clear();
			}
			else
				bRet = setThreadState(CommandType.COMMAND_REQUEST_SYNC_FONT_DOWNLOAD, getFontListXmlString(marFontDownload), marFontDownload.size());
		}
		else
			bRet = false;
		
		return bRet;
	}
	
	/**
	 * Puts the names in marFontDownload, because processReceiveResponseRemoveFont reads that list
	 * afterwards to put removed fonts that still exist locally back into marNewFont.
	 */
	public boolean requestFontRemove(ArrayList<String> arFont)
	{
		boolean bRet = true;
		
		if (arFont != null)
		{
			if (marFontDownload != null)
				marFontDownload.clear();
			else
				marFontDownload = new ArrayList<String>();
			String fontname;
			for (int i = 0; i < arFont.size(); i++){
				fontname = arFont.get(i);
				if (fontname != null)
					marFontDownload.add(fontname);
			}
			bRet = setThreadState(CommandType.COMMAND_REQUEST_REMOVE_FONT, getFontListXmlString(marFontDownload), null);
		}
		else
			bRet = false;
		
		return bRet;
	}
	
	/**
	 * Stores the country for the save path and sends the name list with the country as the second
	 * parameter; the received thumbnails are matched to names by index into marFontDownload.
	 */
	public boolean requestFontThumbnail(ArrayList<String> arFont, int nCountry)
	{
		boolean bRet = true;
		
		if (arFont != null)
		{
			mnCountry = nCountry;
			
			if (marFontDownload != null)
				marFontDownload.clear();
			else
				marFontDownload = new ArrayList<String>();
			String fontname;
			for (int i = 0; i < arFont.size(); i++){
				fontname = arFont.get(i);
				if (fontname != null)
					marFontDownload.add(fontname);
			}
			bRet = setThreadState(CommandType.COMMAND_REQUEST_FONT_THUMB_DOWNLOAD, getFontListXmlString(marFontDownload), nCountry);
		}
		else
			bRet = false;
		
		return bRet;
	}	

	/**
	 * Reorders the entries as templates (type 0), images (1) and videos (2), drops nulls and other
	 * types, and sends one XML request that lists them in that order. The count passed as the
	 * second parameter is the number of thumbnails the receive step waits for. Example: inputs of
	 * types 2, 0, 1 become 0, 1, 2, and the reply with sub ID 1 is then the image.
	 */
	public boolean requestViewerThumbnail(ArrayList<ViewerFileData> arThumbnailInfo)
	{
		boolean bRet = true;

		if(arThumbnailInfo != null){
					isSupportMultipleSocket();
					
					// 템플릿, 이미지, 동영상 순서로 정렬한다
					if (marThumbnailInfo != null)
						marThumbnailInfo.clear();
					else
						marThumbnailInfo = new ArrayList<ViewerFileData>();
					ViewerFileData viewerFileData;
					for (int i = 0; i < arThumbnailInfo.size(); i++)
					{
						viewerFileData = arThumbnailInfo.get(i);
						if (viewerFileData != null && viewerFileData.file_type == 0)
							marThumbnailInfo.add(viewerFileData);
					}
					
					for (int i = 0; i < arThumbnailInfo.size(); i++)
					{
						viewerFileData = arThumbnailInfo.get(i);
						if (viewerFileData != null && viewerFileData.file_type == 1)
							marThumbnailInfo.add(viewerFileData);
					}

					for (int i = 0; i < arThumbnailInfo.size(); i++)
					{
						viewerFileData = arThumbnailInfo.get(i);
						if (viewerFileData != null && viewerFileData.file_type == 2)
							marThumbnailInfo.add(viewerFileData);
					}
					
					
					StringBuffer strTemplateDownloadRequestListXML = new StringBuffer();
					
					strTemplateDownloadRequestListXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
					strTemplateDownloadRequestListXML.append("<YouFrame version=\"0.1\" xmlns:jallabex=\"http://vendor.example/\">\n");										
				
					int i;
					for (i = 0; i < marThumbnailInfo.size(); i++)
					{
						viewerFileData = marThumbnailInfo.get(i);
						if (viewerFileData != null)		
						{
							String tag01 = "";
							String tag02 = "";
							String value = "";
							
							// Templates are listed by file name, images and videos by their
							// thumbnail name, and that name is also where the received image or
							// video thumbnail is saved.
							switch(viewerFileData.file_type){
							case 0:
								tag01 = "template";
								tag02 = "template_id";
								value = viewerFileData.file_name;
								break;							
							case 1:
								tag01 = "image_file";								
								tag02 = "file_thumbnail";
								value = viewerFileData.file_thumbnail;								
								break;
							case 2:
								tag01 = "video_file";
								tag02 = "file_thumbnail";
								value = viewerFileData.file_thumbnail;								
								break;
							default:
								break;
							}							
							strTemplateDownloadRequestListXML.append("\t<"+tag01+">\n");
							String title = YouFrameUtils.makeXmlString(value);
							strTemplateDownloadRequestListXML.append("\t\t<"+tag02+">"+title+"</"+tag02+">\n");
							strTemplateDownloadRequestListXML.append("\t</"+tag01+">\n");								
						}
					}
							
					strTemplateDownloadRequestListXML.append("</YouFrame>");
					String strXML = strTemplateDownloadRequestListXML.toString();

					bRet = setThreadState(CommandType.COMMAND_REQUEST_TEMPLATE_DOWNLOAD_THUMBNAIL_XML, strXML, marThumbnailInfo.size());
		}
		else
			bRet = false;
		
		return bRet;
	}	

	
	/**
	 * Sends the full local font list. The handshake uses it as its last step for 1.13+ viewers,
	 * and updateCurrentFontList uses it after fonts are removed.
	 */
	public boolean sendEditorAllFontList()
	{
		boolean bRet = false;
		
		if (marCurFont != null)
			bRet = setThreadState(CommandType.COMMAND_SEND_EDTR_ALL_FONT_LIST, getFontListXmlString(marCurFont), null);			
		else
			bRet = false;
		
		return bRet;
	}
	
	/**
	 * Entry point for other threads. It returns false until the connection is ready and after a
	 * smooth close. While a playing playlist reply is pending, any other command is parked (only
	 * the latest is kept) and replayed when that reply arrives, and true is still returned.
	 * Otherwise the command is either sent right here on the caller's thread (simple requests,
	 * password check, presentation end) or stored as a state for run(); the parameters are then
	 * kept and the socket thread is woken.
	 */
	public boolean setThreadState(int nCommand, Object param1, Object param2)
	{
		boolean bRet = true;
		
		if (m_bReady && (m_nState != STATE_ERROR_SMOOTH_CLOSE))
		{
			if (mbWaitingPlayingPlId == true)
			{
				if (nCommand != CommandType.COMMAND_REQUEST_PLAYING_PLAYLIST_ID)
				{
					if (mbSocketDebug)
						DebugLog.elog("Processing PlayingPlId ===> Reserve Command = "+String.format("0x%x", nCommand));
					
					mPendingCmd = nCommand;
					mPendingParam1 = param1;
					mPendingParam2 = param2;
				}
			}
			else
			{
				// Recorded before dispatch so the reply handlers know whether a caller waits for
				// the answer.
				mbWaitingPlayingPlId = nCommand == CommandType.COMMAND_REQUEST_PLAYING_PLAYLIST_ID;
				mbWaitingPresIndex = nCommand == CommandType.COMMAND_REQUEST_PRESENTATION_START || nCommand == CommandType.COMMAND_REQUEST_PRESENTATION_DISPLAY;

				// For viewers below the schedule and presentation threshold, these two requests
				// are answered here without touching the socket: a null playlist reply, or
				// presentation index 0.
				if (false == mbSupportSchedulePres)
				{
					if (mbWaitingPlayingPlId == true)
					{
						m_nState = STATE_READY;
						if (m_CallBack != null)
							m_CallBack.onReturnValue(CommandType.COMMAND_RESPONSE_PLAYING_PLAYLIST_ID, null);
						return true;
					}
					else if (mbWaitingPresIndex)
					{
						m_nState = STATE_READY;
						mnPresentationIdx = 0;
						if (m_CallBack != null)
							m_CallBack.onReturnValue(CommandType.COMMAND_RESPONSE_PRESENTATION_ACK, null);
						return true;
					}
				}

				// 명령에 따라 바로 전송하거나 스레드가 처리할 상태를 지정한다
				switch (nCommand)
				{
				// These are sent immediately from the calling thread with an empty payload, and
				// m_nState moves to waiting for the reply. The write happens on the caller's
				// thread, so the exchange stays ordered only while the socket thread is idle in
				// STATE_READY.
				case CommandType.COMMAND_REQUEST_VERSION:
				case CommandType.COMMAND_REQUEST_ORIENTATION:
				case CommandType.COMMAND_REQUEST_SETTING_INFO:
				case CommandType.COMMAND_REQUEST_SERVER_TEMPLATE_PLAYLIST_XML:
				case CommandType.COMMAND_REQUEST_PLAYING_PLAYLIST_ID:
				case CommandType.COMMAND_REQUEST_PRESENTATION_START:
				case CommandType.COMMAND_REQUEST_SERVER_SECTION_INFO_XML:
				case CommandType.COMMAND_REQUEST_RESOURCE_LIST:
				case CommandType.COMMAND_REQUEST_SERVER_TEMPLATE_TYPE_XML:
				case CommandType.COMMAND_REQUEST_SYNC_FONT_LIST_XML:
				case CommandType.COMMAND_REQUEST_FONT_INFO_LIST_XML:
				case CommandType.COMMAND_REQUEST_VIDEO_FOLDER_LIST:
				case CommandType.COMMAND_REQUEST_SERVER_SCHEDULE_XML:
				case CommandType.COMMAND_CW_REQUEST_DEVICE_MAPPING:
				case CommandType.COMMAND_REQUEST_OTHER_CLIENT_DISCONNECT:
					{
						processSendSimpleCommand(nCommand);
					}
					break;
					
				case CommandType.COMMAND_REQUEST_SLIDE_EFFECT:
					m_nState = STATE_SEND_SLIDE_EFFECT;
					break;
				case CommandType.COMMAND_REQUEST_VIDEO_SRC:
					m_nState = STATE_REQUEST_VIDEO_SRC;
					break;
				case CommandType.COMMAND_REQUEST_VIDEO_CONTINUOUS:
					m_nState = STATE_REQUEST_VIDEO_CONTINUOUS;
					break;
				case CommandType.COMMAND_REQUEST_VIDEO_VOLUME:
					m_nState = STATE_REQUEST_VIDEO_VOLUME;
					break;
				case CommandType.COMMAND_REQUEST_SET_SLIDE_EFFECT:
					m_nState = STATE_REQUEST_SET_SLIDE_EFFECT;
					break;
				case CommandType.COMMAND_REQUEST_SET_SHOW_WIDGET:
					m_nState = STATE_REQUEST_SET_SHOW_WIDGET;
					break;
				case CommandType.COMMAND_REQUEST_PASSWORD_CHECK:
					{
						processRequestPasswordCheck();
					}
					break;
				case CommandType.COMMAND_REQUEST_SET_AUTO_UPDATE:
					m_nState = STATE_REQUEST_SET_AUTO_UPDATE;
					break;
				case CommandType.COMMAND_REQUEST_SET_TIME_ZONE:
					m_nState = STATE_REQUEST_SET_TIME_ZONE;
					break;
				case CommandType.COMMAND_REQUEST_SET_SYSTEM_TIME:
					m_nState = STATE_REQUEST_SET_SYSTEM_TIME;
					break;
				case CommandType.COMMAND_REQUEST_SET_MULTI_VISION:
					m_nState = STATE_REQUEST_SET_MULTI_VISION;
					break;
				case CommandType.COMMAND_SEND_TEMPLATE_XML:
					m_nState = STATE_SEND_TEMPLATE_XML;
					break;
				case CommandType.COMMAND_SEND_PREVIEW_TEMPLATE_XML:
					m_nState = STATE_SEND_PREVIEW_TEMPLATE_XML;
					break;
				case CommandType.COMMAND_REQUEST_SERVER_TEMPLATE:
					m_nState = STATE_REQUEST_SERVER_TEMPLATE;
					break;
				case CommandType.COMMAND_SEND_NEW_TEMPLATE_FRAME_XML:
					m_nState = STATE_SEND_NEW_TEMPLATE_FRAME_XML;
					break;
				case CommandType.COMMAND_REQUEST_PREVIEW_CLOSE:
					m_nState = STATE_REQUEST_PREVIEW_CLOSE;
					break;
				case CommandType.COMMAND_SEND_CANCEL_RESOURCE_DATA:
					m_nState = STATE_SEND_CANCEL_TEMPLATE_RESOURCE;
					break;
				case CommandType.COMMAND_REQUEST_TEMPLATE_DOWNLOAD_LIST_XML:
					m_nState = STATE_REQUEST_SERVER_TEMPLATE_DOWNLOAD_LIST_XML;
					break;
				case CommandType.COMMAND_REQUEST_TEMPLATE_DOWNLOAD_THUMBNAIL_XML:
					m_nState = STATE_REQUEST_TEMPLATE_DOWNLOAD_THUMBNAIL;
					break;
				case CommandType.COMMAND_SEND_CLIENT_TEMPLATE_PLAYLIST_ITEM_XML:
					m_nState = STATE_SEND_PLAYLIST_ITEM_XML;
					break;
				case CommandType.COMMAND_REQUEST_SERVER_TEMPLATE_PLAYLIST_ITEM_XML:
					m_nState = STATE_REQUEST_SERVER_PLAYLIST_ITEM_XML;
					break;
				case CommandType.COMMAND_REQUEST_PRESENTATION_END:
					{
						processSendSimpleCommandNoReceiveAct(nCommand);
					}
					break;
				case CommandType.COMMAND_REQUEST_PRESENTATION_DISPLAY:
					m_nState = STATE_REQUEST_PRESENTATION_DISPLAY;
					break;
				case CommandType.COMMAND_REQUEST_REMOVE_TEMPLATE:
					m_nState = STATE_REQUEST_REMOVE_SERVER_TEMPLATE;
					break;
				case CommandType.COMMAND_REQUEST_PLAY_TEMPLATE_PLAYLIST:
					m_nState = STATE_REQUEST_PLAY_PLAYLIST;
					break;
				case CommandType.COMMAND_REQUEST_STOP_TEMPLATE_PLAYLIST:
					m_nState = STATE_REQUEST_STOP_PLAYLIST;
					break;
				case CommandType.COMMAND_REQUEST_REMOVE_PLAYLIST:
					m_nState = STATE_REQUEST_REMOVE_PLAYLIST;
					break;
				case CommandType.COMMAND_REQUEST_PLAY_TEMPLATE_PLAYLIST_TMP:
					m_nState = STATE_REQUEST_PLAY_PLAYLIST_TMP;
					break;
				case CommandType.COMMAND_REQUEST_SYSTEM_TIME_CHANGE:
					m_nState = STATE_REQUEST_SYSTEM_TIME_CHANGE;
					break;
				case CommandType.COMMAND_REQUEST_SYNC_FONT_DOWNLOAD:
					m_nState = STATE_REQUEST_SYNC_FONT_DOWNLOAD;
					break;
				case CommandType.COMMAND_REQUEST_SYNC_FONT_UPLOAD_READY:
					m_nState = STATE_REQUEST_SYNC_FONT_UL_READY;
					break;
				case CommandType.COMMAND_REQUEST_FONT_THUMB_DOWNLOAD:
					m_nState = STATE_REQUEST_FONT_THUMB_DOWNLOAD;
					break;
				case CommandType.COMMAND_REQUEST_REMOVE_FONT:
					m_nState = STATE_REQUEST_REMOVE_FONT;
					break;
				case CommandType.COMMAND_SEND_EDTR_ALL_FONT_LIST:
					m_nState = STATE_SEND_EDTR_ALL_FONT_LIST;
					break;
				case CommandType.COMMAND_REQUEST_CHANGE_VIDEO_FOLDER:
					m_nState = STATE_REQUEST_CHANGE_VIDEO_FOLDER;
					break;
				case CommandType.COMMAND_REQUEST_VIDEO_CONTROL:
					m_nState = STATE_REQUEST_VIDEO_CONTROL;
					break;
				case CommandType.COMMAND_SEND_CLIENT_SCHEDULE_XML:
					m_nState = STATE_SEND_SCHEDULE_XML;
					break;
				case CommandType.COMMAND_REQUEST_REMOVE_FILE:
					m_nState = STATE_REQUEST_REMOVE_FILE;
					break;
				case CommandType.COMMAND_REQUEST_UPLOAD_YOUTUBE:
					m_nState = STATE_REQUEST_UPLOAD_YOUTUBE;
					break;
				case CommandType.COMMAND_REQUEST_REMOVE_YOUTUBE:
					m_nState = STATE_REQUEST_REMOVE_YOUTUBE;
					break;
				case CommandType.COMMAND_CW_SEND_PREVIEW:
					m_nState = STATE_SEND_CW_PREVIEW;
					break;
				case CommandType.COMMAND_CW_CLOSE_PREVIEW:
					m_nState = STATE_REQUEST_CW_PREVIEW_CLOSE;
					break;
				case CommandType.COMMAND_SEND_TEMPLATE_COMPLETE:
					m_nState = STATE_SEND_TEMPLATE_ALL_TRANSMISSION_COMPLETE;
					break;
					
				default:
					break;
				}
				// A null argument keeps the previous value, so a command sent without parameters
				// still sees the last command's m_objectParam1 and m_objectParam2.
				if(param1 != null)
					m_objectParam1 = param1;
				if(param2 != null)
					m_objectParam2 = param2;
				
				// Wakes run() from waitForThread. If the thread is not waiting, the notify has no
				// effect and the new m_nState is picked up on the next pass of the loop.
				notifyThread(this);
			}
		}
		else
			bRet = false;
		
		return bRet;
	}

    /**
     * Connection lifetime in four steps: find the viewer if no address is known and remember it in
     * preferences, connect, run the handshake loop, then the main dispatch loop. At the end an
     * error is reported unless the state is already an error, none or smooth close, and all extra
     * transfer sockets are closed.
     */
    public void run() {

        // The discovered device's name, type, orientation, portrait video setting and password
        // query key are saved, and processReceiveResponseConnect and processRequestPasswordCheck
        // later read the query key back.
        if (m_strIPAddress == null || m_nPort == 0) {
            NetworkConnectionData ncdConnectionData = getServerIPPort();
            if (ncdConnectionData != null) {
                m_strIPAddress = ncdConnectionData.strAddress;
                m_nPort = ncdConnectionData.nPortNumber;

                SharedPreferences pref = m_context.getSharedPreferences(
                        "YouFrameEditor", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                String strDisplayName = ncdConnectionData.mDeviceID;
                // An empty device ID falls back to a display name chosen from the device type.
                if (ncdConnectionData.mDeviceID == null
                        || ncdConnectionData.mDeviceID.length() == 0) {
                    if ("102".equals("102")) {
                        strDisplayName = ncdConnectionData.mnDeviceType == 1 ? "Simplicity TV"
                                : "Simplicity Player";
                    } else {
                        if (ncdConnectionData.mnDeviceType == 1) {
                        }
                        strDisplayName = ncdConnectionData.mnDeviceType == 2 ? "YouFrmae Inside"
                                : "YouFrmae Player";
                    }
                }
                editor.putString("LastDeviceID",
                        strDisplayName);
                editor.putInt("LastDeviceType",
                        ncdConnectionData.mnDeviceType);
                editor.putInt("LastOrientation",
                        ncdConnectionData.mnOrientation);
                editor.putInt("LastPortraitVideo",
                        ncdConnectionData.mnPortraitVideo);
                editor.putString(
                        "LastPasswordQuery",
                        ncdConnectionData.mPasswordQuery);
                editor.commit();
            }
        }

        // Discovery found nothing: error 93 is reported and the thread ends without a socket.
        if (m_strIPAddress == null || m_nPort == 0) {
            setErrorState(93, null);
            return;
        }

        try {
            // A failed connect lands in the outer catch and is reported as error 95.
            m_Socket = new Socket(m_strIPAddress, m_nPort);
            if (m_Socket != null) {
                m_DIS = new DataInputStream(m_Socket.getInputStream());
                m_DOS = new DataOutputStream(m_Socket.getOutputStream());

                if (m_DIS == null || m_DOS == null) {
                    m_nState = STATE_ERROR;
                } else {
                    // The viewer speaks first, so the handshake starts by reading its connection
                    // ack.
                    m_nState = STATE_WAITING_SERVER_COMMAND;

                    // check existing user
                    mbCheckExistingUser = true;
                    mbInitChecking = true;
                    mbSkipOnReady = false;

                    // Handshake loop: it dispatches only the states of the connect, version, time,
                    // template type, resource list and font list chain, and ends when both flags
                    // are cleared or the socket is closed. States outside this list are not
                    // handled here. An exception reports error 94 and leaves the loop.
                    while ((mbCheckExistingUser || mbInitChecking)
                            && m_Socket != null && m_Socket.isConnected()) {
                        try {
                            switch (m_nState) {
                            case STATE_WAITING_SERVER_COMMAND:
                                processWaittingServerCommand();
                                break;
                            case STATE_ERROR:
                            case STATE_NONE:
                                m_Socket.close();
                                m_Socket = null;
                                break;
                            case STATE_READY:
                                waitForThread();
                                break;
                            case STATE_RECEIVE_SERVER_VERSION:
                                processReceiveServerVersion();
                                break;
                            case STATE_RECEIVE_RESPONSE_CONNECT:
                                processReceiveResponseConnect();
                                break;
                            case STATE_RECEIVE_RESPONSE_OTHER_CLIENT_DISCONNECT:
                                processReceiveResponseOtherClientDisconnect();
                                break;
                            case STATE_REQUEST_SYSTEM_TIME_CHANGE:
                                processRequestSystemTimeChange();
                                break;
                            case STATE_RECEIVE_SYSTEM_TIME_CHANGE:
                                processReceiveSystemTimeChange();
                                break;
                            case STATE_RECEIVE_RESPONSE_SERVER_RESOURCE_LIST:
                                processReceiveResponseServerResourceList();
                                break;
                            case STATE_RECEIVE_RESPONSE_SERVER_TEMPLATE_TYPE_XML:
                                // wait until the resource list processing has finished
                                while (mbResourceListRunning) {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                    }
                                }
                                // The reply is compared with marCurTmpltType, which
                                // ResourceListThread may still be loading, which is why the loop
                                // above waits in 100 ms steps until that load ends.
                                processReceiveResponseServerTemplateTypeXML();
                                break;
                            case STATE_SEND_EDTR_ALL_FONT_LIST:
                                processSendEditorAllFontList();
                                break;
                            case STATE_RESPONSE_EDTR_ALL_FONT_LIST:
                                processResponseEditorAllFontList();
                                break;
                            }
                        } catch (Exception e) {
                            DebugLog.elog("while err Initialize: "
                                    + e.getMessage());
                            setErrorState(94, null);
                            break;
                        }
                    }

                    // Whatever state the handshake ended in, the main loop starts idle.
                    m_nState = STATE_READY;
                }

                // Viewers with multiple-socket support get this connection registered with
                // TransferSocketManager after one second. Older viewers get the 3-second playing
                // playlist poll and a 60-second read timeout on this socket, after which a blocked
                // read fails.
                if (isSupportMultipleSocket()) {
                    // Support multiple socket
                    m_CurPlIdCheckHandler.sendEmptyMessageDelayed(
                            10, 1000);
                } else {
                    m_CurPlIdCheckHandler.sendEmptyMessageDelayed(
                            1,
                            3000);
                    m_Socket.setSoTimeout(60000);
                }

                // From here setThreadState accepts commands. onReady is skipped if
                // getSocketReadyInitCheckingFinished already reported readiness.
                m_bReady = true;
                if (m_CallBack != null && mbSkipOnReady == false) {
                    m_CallBack.onReady();
                }
                mbSkipOnReady = false;

                // Main loop: each pass runs the handler for the current state, and that handler
                // sets the next state. STATE_READY parks the thread until setThreadState notifies
                // it. An exception ends the loop with error 94, and a state without a case closes
                // the socket and reports error -1.
                while (m_Socket != null && m_Socket.isConnected()) {
                    try {
                        switch (m_nState) {
                        case STATE_READY:
                            waitForThread();
                            break;
                        case STATE_WAITING_SERVER_COMMAND:
                            processWaittingServerCommand();
                            break;
                        case STATE_RECEIVE_SERVER_VERSION:
                            processReceiveServerVersion();
                            break;
                        case STATE_RECEIVE_SERVER_ORIENTATION:
                            processReceiveServerOrientation();
                            break;
                        case STATE_SEND_SLIDE_EFFECT:
                            processSendSlideEffect();
                            break;
                        case STATE_RECEIVE_SLIDE_EFFECT_ACK:
                            processReceiveSlideEffectAck();
                            break;
                        case STATE_SEND_TEMPLATE_XML:
                            processSendTemplateXML(true);
                            break;
                        case STATE_RECEIVE_TEMPLATE_XML_ACK:
                            processReceiveTemplateXMLAck();
                            break;
                        case STATE_SEND_TEMPLATE_RESOURCE:
                            processSendTemplateResource();
                            break;
                        case STATE_SEND_TEMPLATE_TRANSMISSION_COMPLETE:
                            processSendTemplateTransmissionComplete();
                            break;
                        case STATE_RECEIVE_TEMPLATE_TRANSMISSION_COMPLETE_ACK:
                            processReceiveTemplateTransmissionCompleteAck();
                            break;
                        case STATE_SEND_TEMPLATE_ALL_TRANSMISSION_COMPLETE:
                            processSendTemplateAllTransmissionComplete();
                            break;
                        case STATE_RECEIVE_TEMPLATE_ALL_TRANSMISSION_COMPLETE_ACK:
                            processReceiveTemplateAllTransmissionCompleteAck();
                            break;
                        case STATE_SEND_PREVIEW_TEMPLATE_XML:
                            processSendPreviewTemplateXML(true);
                            break;
                        case STATE_RECEIVE_PREVIEW_TEMPLATE_XML_ACK:
                            processReceivePreviewTemplateXMLAck();
                            break;
                        case STATE_SEND_PREVIEW_TEMPLATE_RESOURCE:
                            processSendPreviewTempalteResource();
                            break;
                        case STATE_SEND_PREVIEW_TRANSMISSION_COMPLETE:
                            processSendPreviewTransmissionComplete();
                            break;
                        case STATE_RECEIVE_PREVIEW_TRANSMISSION_COMPLETE_ACK:
                            processReceivePreviewTransmissionCompleteAck();
                            break;
                        case STATE_RECEIVE_COUNTINUE_DOWNLOAD_XML:
                            processReceiveContinueDownloadXML();
                            break;
                        case STATE_REQUEST_SERVER_TEMPLATE:
                            processRequestServerTemplate();
                            break;
                        case STATE_RECEIVE_SERVER_TEMPLATE_XML:
                            processReceiveServerTemplateXML();
                            break;
                        case STATE_RECEIVE_SERVER_TEMPLATE_RESOURCE:
                            processReceiveServerTemplateResource();
                            break;
                        case STATE_SEND_SERVER_ONE_TEMPLATE_COMPLETE_ACK:
                            processSendServerOneTemplateCompleteAck();
                            break;
                        case STATE_SEND_SERVER_TEMPLATE_COMPLETE_ACK:
                            processSendServerTemplateCompleteAck();
                            break;
                        case STATE_REQUEST_SERVER_TEMPLATE_DOWNLOAD_LIST_XML:
                            processRequestServerTemplateDownloadListXML();
                            break;
                        case STATE_RECEIVE_SERVER_TEMPLATE_DOWNLOAD_LIST_XML:
                            processReceiveServerTemplateDownloadListXML();
                            break;
                        case STATE_REQUEST_TEMPLATE_DOWNLOAD_THUMBNAIL:
                            processRequestTemplateDownloadThumbnail();
                            break;
                        case STATE_RECEIVE_TEMPLATE_DOWNLOAD_THUMBNAIL:
                            processReceiveTemplateDownloadThumbnail();
                            break;
                        case STATE_REQUEST_REMOVE_SERVER_TEMPLATE:
                            processRequestRemoveServerTemplate();
                            break;
                        case STATE_RECEIVE_RESPONSE_REMOVE_TEMPLATE:
                            processReceiveResponseRemoveTemplate();
                            break;
                        case STATE_REQUEST_PREVIEW_CLOSE:
                            processRequestPreviewClose();
                            break;
                        case STATE_RECEIVE_RESPONSE_PREVIEW_CLOSE:
                            processReceiveResponsePreviewClose();
                            break;
                        case STATE_SEND_PLAYLIST_ITEM_XML:
                            processSendPlaylistItemXML();
                            break;
                        case STATE_RECEIVE_PLAYLIST_ITEM_XML_ACK:
                            processReceivePlaylistItemXMLAck();
                            break;
                        case STATE_RECEIVE_SERVER_PLAYLIST_XML:
                            processReceiveServerPlaylistXML();
                            break;
                        case STATE_REQUEST_SERVER_PLAYLIST_ITEM_XML:
                            processRequestServerPlaylistItemXML();
                            break;
                        case STATE_RECEIVE_SERVER_PLAYLIST_ITEM_XML:
                            processReceiveServerPlaylistItemXML();
                            break;
                        case STATE_REQUEST_PLAY_PLAYLIST:
                            processRequestPlayPlaylist(false);
                            break;
                        case STATE_RECEIVE_RESPONSE_PLAY_PLAYLIST:
                            processReceiveResponsePlayPlaylist();
                            break;
                        case STATE_REQUEST_STOP_PLAYLIST:
                            processRequestStopPlaylist();
                            break;
                        case STATE_RECEIVE_RESPONSE_STOP_PLAYLIST:
                            processReceiveResponseStopPlaylist();
                            break;
                        case STATE_REQUEST_REMOVE_PLAYLIST:
                            processRequestRemovePlaylist();
                            break;
                        case STATE_RECEIVE_RESPONSE_REMOVE_PLAYLIST:
                            processReceiveResponseRemovePlaylist();
                            break;
                        case STATE_RECEIVE_RESPONSE_PLAYING_PLAYLIST_ID:
                            processReceiveResponsePlayingPlaylistID();
                            break;
                        case STATE_RECEIVE_SCREEN_SWITCHING_END:
                            processReceiveScreenSwitchingEnd();
                            break;
                        case STATE_RECEIVE_NEW_TEMPLATE_FRAME_XML_ACK:
                            processReceiveNewTemplateFrameXMLAck();
                            break;
                        case STATE_SEND_SCHEDULE_XML:
                            processSendScheduleXML();
                            break;
                        case STATE_RECEIVE_SCHEDULE_XML_ACK:
                            processReceiveScheduleXMLAck();
                            break;
                        case STATE_RECEIVE_SERVER_SCHEDULE_XML:
                            processReceiveServerScheduleXML();
                            break;
                        case STATE_REQUEST_PRESENTATION_DISPLAY:
                            processRequestPresentationDisplay();
                            break;
                        case STATE_RECEIVE_RESPONSE_PRESENTATION_ACK:
                            processReceiveResponsePresentationAck();
                            break;
                        // font
                        case STATE_RECEIVE_SYNC_FONT_LIST_XML:
                            processReceiveSyncFontListXML();
                            break;
                        case STATE_REQUEST_SYNC_FONT_DOWNLOAD:
                            processRequestSyncFontDownload();
                            break;
                        case STATE_RECEIVE_SYNC_FONT_DOWNLOAD:
                            processReceiveSyncFontDownload();
                            break;
                        case STATE_RECEIVE_SYNC_FONT_DL_COMPLETE:
                            processReceiveSyncFontDownloadComplete();
                            break;
                        case STATE_REQUEST_SYNC_FONT_UL_READY:
                            processRequestSyncFontUploadReady();
                            break;
                        case STATE_RECEIVE_SYNC_FONT_UL_READY:
                            processReceiveSyncFontUploadReady();
                            break;
                        case STATE_RECEIVE_FONT_INFO_LIST_XML:
                            processReceiveFontInfoListXML();
                            break;
                        case STATE_REQUEST_FONT_THUMB_DOWNLOAD:
                            processRequestThumbDownload();
                            break;
                        case STATE_RECEIVE_FONT_THUMB_DOWNLOAD:
                            processReceiveFontThumbDownload();
                            break;
                        case STATE_RECEIVE_FONT_THUMB_DL_COMPLETE:
                            processReceiveFontThumbDownloadComplete();
                            break;
                        case STATE_REQUEST_REMOVE_FONT:
                            processRequestRemoveFont();
                            break;
                        case STATE_RECEIVE_RESPONSE_REMOVE_FONT:
                            processReceiveResponseRemoveFont();
                            break;
                        case STATE_SEND_EDTR_ALL_FONT_LIST:
                            processSendEditorAllFontList();
                            break;
                        case STATE_RESPONSE_EDTR_ALL_FONT_LIST:
                            processResponseEditorAllFontList();
                            break;
                        case STATE_REQUEST_VIDEO_SRC:
                            processRequestVideoSource();
                            break;
                        case STATE_RESPONSE_VIDEO_SRC:
                            processResponseVideoSource();
                            break;
                        case STATE_RESPONSE_VIDEO_FOLDER_LIST:
                            processResponseVideofolderList();
                            break;
                        case STATE_REQUEST_CHANGE_VIDEO_FOLDER:
                            processRequestChangeVideoFolder();
                            break;
                        case STATE_RESPONSE_CHANGE_VIDEO_FOLDER:
                            processResponseChangeVideoFolder();
                            break;
                        case STATE_REQUEST_VIDEO_CONTROL:
                            processRequestVideoControl();
                            break;
                        case STATE_RESPONSE_VIDEO_STATUS:
                            processResponseVideoStatus();
                            break;
                        case STATE_REQUEST_VIDEO_CONTINUOUS:
                            processRequestVideoContinuous();
                            break;
                        case STATE_RESPONSE_VIDEO_CONTINUOUS:
                            processResponseVideoContinuous();
                            break;
                        case STATE_RESPONSE_ABORT_FROM_VIEWER:
                            processResponseAbortFromViewer();
                            break;
                        case STATE_REQUEST_VIDEO_VOLUME:
                            processRequestVideoVolume();
                            break;
                        case STATE_RESPONSE_VIDEO_VOLUME:
                            processResponseVideoVolume();
                            break;
                        case STATE_RECEIVE_SETTING_INFO:
                            processReceiveSettingInfo();
                            break;
                        case STATE_REQUEST_SET_SLIDE_EFFECT:
                            processRequestSetSlideEffect();
                            break;
                        case STATE_REQUEST_SET_SHOW_WIDGET:
                            processRequestSetShowWidget();
                            break;
                        case STATE_REQUEST_REMOVE_FILE:
                            processRequestRemoveFile();
                            break;
                        case STATE_RECEIVE_RESPONSE_REMOVE_FILE:
                            processReceiveResponseRemoveFile();
                            break;
                        case STATE_REQUEST_SET_AUTO_UPDATE:
                            processRequestSetAutoUpdate();
                            break;
                        case STATE_REQUEST_SET_TIME_ZONE:
                            processRequestSetTimeZone();
                            break;
                        case STATE_REQUEST_SET_SYSTEM_TIME:
                            processRequestSetSystemTime();
                            break;
                        case STATE_RECEIVE_SERVER_SECTION_INFO_XML:
                            processReceiveServerSectionInfoXML();
                            break;
                        case STATE_REQUEST_UPLOAD_YOUTUBE:
                            processRequestUploadYouTube();
                            break;
                        case STATE_RECEIVE_RESPONSE_UPLOAD_YOUTUBE:
                            processReceiveResponseUploadYouTube();
                            break;
                        case STATE_REQUEST_REMOVE_YOUTUBE:
                            processRequestRemoveYouTube();
                            break;
                        case STATE_RECEIVE_RESPONSE_REMOVE_YOUTUBE:
                            processReceiveResponseRemoveYouTube();
                            break;
                        case STATE_REQUEST_SET_MULTI_VISION:
                            processRequestSetMultiVision();
                            break;
                        case STATE_RECEIVE_DEVICE_MAPPING:
                            processReceiveDeviceMapping();
                            break;
                        case STATE_SEND_CW_PREVIEW:
                            processSendCwPreview();
                            break;
                        case STATE_RECEIVE_CW_PREVIEWL_ACK:
                            processReceiveCwPreviewAck();
                            break;
                        case STATE_REQUEST_CW_PREVIEW_CLOSE:
                            processRequestCwPreviewClose();
                            break;
                        case STATE_RECEIVE_CW_PREVIEW_CLOSE_ACK:
                            processReceiveCwPreviewCloseAck();
                            break;
                        case STATE_REQUEST_PLAY_PLAYLIST_TMP:
                            processRequestPlayPlaylist(true);
                            break;
                        // Smooth close: the socket is closed without setErrorState, so the caller
                        // sees only the disconnect popup.
                        case STATE_ERROR_SMOOTH_CLOSE:
                            m_Socket.close();
                            m_Socket = null;
                            break;
                        default:
                            m_Socket.close();
                            m_Socket = null;
                            setErrorState(-1, null);
                            break;
                        }
                    } catch (Exception e) {
                        DebugLog.elog2("Error on loop : " + e.toString());
                        setErrorState(94, null);
                        break;
                    }
                }
            }

            if (m_Socket != null) {
                m_Socket.close();
                m_Socket = null;
            }
        } catch (Exception e) {
            DebugLog.elog2("connect err : " + e.getMessage());
            setErrorState(95, null);
        }

        // Reports the exit once, unless one of these states already accounts for it.
        if (m_nState != STATE_ERROR_SMOOTH_CLOSE && m_nState != STATE_ERROR
                && m_nState != STATE_NONE)
            setErrorState(-1, null);

        // Extra transfer sockets do not outlive the control connection.
        TransferSocketManager.getInstance().closeAllSocket();

    }

    /**
     * Hands the paths to TransferSocketManager for a transfer on a separate socket to the same
     * address and port. It always returns true, whatever the outcome of the transfer.
     */
    public boolean uploadEditorFile(ArrayList<String> arPath, int nType) {
        TransferSocketManager.getInstance().addFileTransfer(m_strIPAddress,
                m_nPort, true, nType, arPath);
        return true;
    }

    /**
     * Same as uploadEditorFile, in the download direction.
     */
    public boolean downloadViewerFile(ArrayList<String> arPath, int nType) {
        TransferSocketManager.getInstance().addFileTransfer(m_strIPAddress,
                m_nPort, false, nType, arPath);
        return true;
    }

    /**
     * Queues template uploads on a separate socket; bPreView selects the preview form. Always
     * returns true.
     */
    public boolean uploadEditorSlide(ArrayList<String> arTmpltId,
            boolean bPreView) {
        TransferSocketManager.getInstance().addSlideTransfer(m_strIPAddress,
                m_nPort, true, arTmpltId, bPreView);
        return true;
    }

    public boolean downloadViewerSlide(ArrayList<String> arTmpltId) {
        TransferSocketManager.getInstance().addSlideTransfer(m_strIPAddress,
                m_nPort, false, arTmpltId, false);
        return true;
    }

    /**
     * Queued only when a template ID is given and the viewer supports multiple sockets; otherwise
     * false is returned and nothing is sent.
     */
    public boolean downloadViewerThumbnail(String tmpltId, int idx, int nCode,
            int type) {
        boolean bResult = false;
        if (tmpltId != null && isSupportMultipleSocket()) {
            TransferSocketManager.getInstance().addThumbnailTransfer(
                    m_strIPAddress, m_nPort, tmpltId, idx, nCode, type);
            bResult = true;
        }

        return bResult;
    }

    /**
     * Reuses the font list XML layout to carry file paths: each path becomes a font_name entry
     * with its index as font_id. Requires multiple-socket support.
     */
    public boolean requestFileRemove(ArrayList<String> arFilePathDelete) {
        boolean bResult = false;
        if (arFilePathDelete != null && isSupportMultipleSocket()) {
            String strXML = getFontListXmlString(arFilePathDelete);
            bResult = setThreadState(CommandType.COMMAND_REQUEST_REMOVE_FILE, strXML, null);
        }

        return bResult;
    }

    /**
     * Sends the XML prepared by requestFileRemove; the reply is routed to
     * processReceiveResponseRemoveFile. Converting with getBytes before sending matters, because
     * the size in the header must be the UTF-8 byte count. That count differs from the string
     * length once non-ASCII characters appear: a two-character Korean name takes six bytes.
     */
    private boolean processRequestRemoveFile() {
        boolean bResult = false;
        byte[] protocolPayload = null;

        if (m_objectParam1 == null) {
            // error
            setErrorState(70, null);
        } else {
            try {
                protocolPayload = ((String) m_objectParam1)
                        .getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                DebugLog.elog(e.toString());
                setErrorState(70, null);
                return bResult;
            }

            // send request
            bResult = sendCommand(CommandType.COMMAND_REQUEST_REMOVE_FILE,
                    protocolPayload.length, protocolPayload);
            if (bResult == false)
                m_nState = STATE_ERROR;
            else
                m_nState = STATE_WAITING_SERVER_COMMAND;
        }

        return bResult;
    }

    /**
     * Passes the viewer's reply text to the callback, decoded with the platform default charset.
     */
    private boolean processReceiveResponseRemoveFile() {
        boolean bResult = true;

        boolean bRead = receivePayload(m_ReceiveCommand);
        if (!bRead) {
            setErrorState(71, null);
            bResult = false;
        } else {
            String strRemoveResponse = new String(m_BufferReceivePayload.array());
            m_nState = STATE_READY;
            if (m_CallBack != null) {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand,
                        strRemoveResponse);
            }
        }

        return bResult;
    }

    /**
     * Builds one youtubeinfo element per non-null entry. The video ID and title go through
     * makeXmlString, while the playlist and play time values are written as they are. Returns null
     * for a null list.
     */
    public String getYoutubeVideoInfoXmlString(
            ArrayList<YouTubeVideoData> arYouTubeData) {
        if (arYouTubeData != null) {
            StringBuffer strBuffer = new StringBuffer();

            strBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "\n");
            strBuffer.append("<" + "YouFrame"
                    + " version=\"" + "0.1"
                    + "\" xmlns:vendor=\""
                    + "http://vendor.example/" + "\">" + "\n");

            for (int i = 0; i < arYouTubeData.size(); i++) {
                YouTubeVideoData dataYouTube = arYouTubeData.get(i);
                if (dataYouTube != null) {
                    strBuffer.append("<" + "youtubeinfo"
                            + ">\n");
                    strBuffer
                            .append("\t<"
                                    + "youtube_id"
                                    + ">"
                                    + YouFrameUtils
                                            .makeXmlString(dataYouTube.youtube_id)
                                    + "</"
                                    + "youtube_id"
                                    + ">\n");
                    strBuffer
                            .append("\t<"
                                    + "youtube_title"
                                    + ">"
                                    + YouFrameUtils
                                            .makeXmlString(dataYouTube.youtube_title)
                                    + "</"
                                    + "youtube_title"
                                    + ">\n");
                    strBuffer
                            .append("\t<"
                                    + "youtube_play_list"
                                    + ">" + dataYouTube.youtube_play_list
                                    + "</"
                                    + "youtube_play_list"
                                    + ">\n");
                    strBuffer
                            .append("\t<"
                                    + "youtube_play_time"
                                    + ">" + dataYouTube.youtube_play_time + "</"
                                    + "youtube_play_time"
                                    + ">\n");
                    strBuffer.append("</"
                            + "youtubeinfo" + ">\n");
                }
            }

            strBuffer.append("</" + "YouFrame"
                    + ">");
            return strBuffer.toString();
        }
        return null;
    }

    /**
     * Requires multiple-socket support; otherwise it returns false and nothing is sent.
     */
    public boolean uploadYoutubeVideoInfo(
            ArrayList<YouTubeVideoData> arYouTubeData) {
        boolean bResult = false;

        if (arYouTubeData != null && isSupportMultipleSocket()) {
            String strXML = getYoutubeVideoInfoXmlString(arYouTubeData);
            bResult = setThreadState(CommandType.COMMAND_REQUEST_UPLOAD_YOUTUBE, strXML,
                    null);
        }

        return bResult;
    }

    /**
     * Same send pattern as processRequestRemoveFile, with error code 72, and the reply goes to
     * processReceiveResponseUploadYouTube.
     */
    private boolean processRequestUploadYouTube() {
        boolean bResult = false;
        byte[] protocolPayload = null;

        if (m_objectParam1 == null) {
            // error
            setErrorState(72, null);
        } else {
            try {
                protocolPayload = ((String) m_objectParam1)
                        .getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                DebugLog.elog(e.toString());
                setErrorState(72, null);
                return bResult;
            }

            // send request
            bResult = sendCommand(CommandType.COMMAND_REQUEST_UPLOAD_YOUTUBE,
                    protocolPayload.length, protocolPayload);
            if (bResult == false)
                m_nState = STATE_ERROR;
            else
                m_nState = STATE_WAITING_SERVER_COMMAND;
        }

        return bResult;
    }

	/**
	 * Passes the reply text to the callback and returns to idle; a failed read reports error 73.
	 */
	private boolean processReceiveResponseUploadYouTube() {
		boolean bResult = true;

		if(!receivePayload(m_ReceiveCommand)) {
			setErrorState(73, null);
			bResult = false;				
		}else{
			String strResponse = new String(m_BufferReceivePayload.array());
			m_nState = STATE_READY;
			if(m_CallBack != null) {
				m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, strResponse);
			}
		}
		return bResult;
	}

	/**
	 * Uses the same XML layout as the upload, and also requires multiple-socket support.
	 */
	public boolean removeYoutubeVideoInfo(ArrayList<YouTubeVideoData> arYouTubeData) {
		if(arYouTubeData != null && isSupportMultipleSocket()){
			return setThreadState(CommandType.COMMAND_REQUEST_REMOVE_YOUTUBE, getYoutubeVideoInfoXmlString(arYouTubeData), null);
		}
		return false;
	}

	/**
	 * Sends the removal XML as UTF-8 bytes; a failed send moves to STATE_ERROR, and the reply goes
	 * to processReceiveResponseRemoveYouTube.
	 */
	private boolean processRequestRemoveYouTube() {
		boolean bResult = true;
		if(m_objectParam1 == null){
			setErrorState(74, null);
			bResult = false;
		}else{
			try{
				byte[] xmlbyte = ((String)m_objectParam1).getBytes("utf-8");
				bResult = sendCommand(CommandType.COMMAND_REQUEST_REMOVE_YOUTUBE, xmlbyte.length, xmlbyte);
			}catch (UnsupportedEncodingException e){
				DebugLog.elog(e.toString());
				setErrorState(74, null);
				return false;
			}

			if(!bResult){
				m_nState = STATE_ERROR;
			}else{
				m_nState = STATE_WAITING_SERVER_COMMAND;
			}
		}
		return bResult;
	}

	private boolean processReceiveResponseRemoveYouTube() {
		boolean bResult = true;
		if(!receivePayload(m_ReceiveCommand)) {
			setErrorState(75, null);
			bResult = false;	
		}else{
			String strRemoveResponse = new String(m_BufferReceivePayload.array());
			m_nState = STATE_READY;
			if(m_CallBack != null) {
				m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, strRemoveResponse);
			}
		}
		return bResult;
	}

	/**
	 * Parks the socket thread on this object's monitor until notifyThread. Java does not queue
	 * notifications, so a notifyThread that runs before this wait begins does not wake it. An
	 * interrupt is logged and reported as false, and run() then re-checks the state.
	 */
	private boolean waitForThread() {
		boolean bResult = true;

		synchronized(this) {
			try{
				DebugLog.log("SocketClientThread waitting...");
				wait();
				DebugLog.log("SocketClientThread wake up...");
				m_bIsWaitting = true;
			}catch (InterruptedException e){
				DebugLog.elog(e.toString());
				bResult = false;
			}
		}
		return bResult;
	}

	/**
	 * Locks the same object the waiter locks, which is required for notify; the callers pass this
	 * instance.
	 */
	public void notifyThread(SocketClientThread thread) {
		DebugLog.log("notifyThread...");
		synchronized(thread) {
			thread.notify();
			m_bIsWaitting = false;
		}
	}

	/**
	 * Finds the viewer over UDP. It broadcasts a 12-byte request to port 2098 and waits up to 2.5
	 * s for a 12-byte reply header. If that header carries the FourCC, the response command and a
	 * payload size of 0 to 65535, the payload is read as a second datagram and parsed as XML with
	 * the address, port and device details. It tries at most twice; timeouts and socket errors
	 * count as a failed attempt. Returns null when no local address exists or nothing answered.
	 */
	private NetworkConnectionData getServerIPPort() {
		int nRetryCnt = 0;
		boolean bFoundYfServer = false;
		NetworkConnectionData networkConnectionData = null;

        InetAddress localhost = YouFrameUtils.getLocalIpAddress(1);
        if (localhost != null) {
            InetAddress broadcast = YouFrameUtils.getBroadcastInetAddress(m_context);
            // Broadcast a lookup request and wait for the server's IP/port answer
            do {
                DatagramSocket socket = null;
                try {
                    socket = new DatagramSocket();
                    socket.setBroadcast(true);
                    socket.setSoTimeout(2500);

                    int nSendBufferSize = 12;
                    ByteBuffer sendBuf = ByteBuffer.allocate(nSendBufferSize);
                    // Header only: the request carries no payload, so the size field is 0.
                    sendBuf.put(CommandType.makeCommand(CommandType.COMMAND_REQUEST_BROADCAST_IP_PORT, 0));
                    DatagramPacket SendPacket = new DatagramPacket(sendBuf.array(), nSendBufferSize, broadcast, 2098);
                    socket.send(SendPacket);

                    ProtocolData recvCommand = null;
                    byte[] commandbuf = new byte[12];
                    DatagramPacket ReceivePacket = new DatagramPacket(commandbuf, commandbuf.length);
                    socket.receive(ReceivePacket);
                    // Header fields are three 4-byte integers: FourCC, command and payload size.
                    recvCommand = new ProtocolData(YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(ReceivePacket.getData(), 0, 4)),
                            YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(ReceivePacket.getData(), 4, 4)),
                            YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(ReceivePacket.getData(), 8, 4)));

                    // A UDP datagram carries at most 65535 bytes
                    if (recvCommand != null && recvCommand.nFourCC == CommandType.FOURCC && recvCommand.nCommand == CommandType.COMMAND_RESPONSE_BROADCAST_IP_PORT
                            && recvCommand.nPayloadSize >= 0 && recvCommand.nPayloadSize <= 65535) {
                        // The payload arrives as its own datagram, so a second receive is needed.
                        // Its size was checked above, so this allocation is at most 65535 bytes.
                        byte[] payloadbuf = new byte[recvCommand.nPayloadSize];
                        DatagramPacket PayloadPacket = new DatagramPacket(payloadbuf, payloadbuf.length);
                        socket.receive(PayloadPacket);
                        ByteArrayInputStream payloadStream = new ByteArrayInputStream(PayloadPacket.getData());
                        IPPortXMLParser ipxp = new IPPortXMLParser();
                        if (ipxp.Parse(payloadStream)) {
                            networkConnectionData = ipxp.getNetworkConnectionData();
                            if (networkConnectionData != null) {
                                bFoundYfServer = true;
                            }
                        }
                    }
                } catch (SocketException e) {

                } catch (IOException e) {

                }
                // Each attempt uses a fresh socket, which is closed here whether or not the
                // attempt succeeded.
                if (socket != null) {
                    socket.disconnect();
                    socket.close();
                }
            } while (++nRetryCnt < 2 && !bFoundYfServer);
        }
		return networkConnectionData;
	}

	public void clearReceivePayloadBuffer() {
		if(m_BufferReceivePayload != null) {
			m_BufferReceivePayload.clear();
			m_BufferReceivePayload = null;
		}
	}

	/**
	 * Reads the next command header (and the item header where it applies) and maps the command to
	 * the state that handles its payload; the payload itself stays on the stream for that handler.
	 * While a playing playlist reply is awaited, any other command is drained and discarded, popup
	 * 4 is shown and the waiting flag is dropped. Unknown commands and read failures end in
	 * STATE_ERROR, or in a smooth disconnect when DataTransferManager was waiting.
	 */
	private boolean processWaittingServerCommand() {
		boolean bResult = true;
        boolean bDataTransferManagerWaiting = false;
        if(mbDataTransferManagerWaiting){
            bDataTransferManagerWaiting = true;
            mbDataTransferManagerWaiting = false;
        }

		// Drops the previous payload, so no handler sees stale bytes.
		clearAllBuffer();
		m_ReceiveCommand = null;
		m_ReceiveCommand = receiveCommand();
        if(mbWaitingPlayingPlId && m_ReceiveCommand != null && m_ReceiveCommand.nCommand != CommandType.COMMAND_RESPONSE_PLAYING_PLAYLIST_ID) {
            DebugLog.elog2("Waiting PlayingPlId ===> Command: 0x" + String.format("%x", m_ReceiveCommand.nCommand));
            // The payload has to be read even though it is thrown away; otherwise its bytes would
            // be taken as the next command header.
            receivePayload(m_ReceiveCommand);
            if(m_CallBack != null) {
                m_CallBack.onPopupNotify(4);
            }
            mbWaitingPlayingPlId = false;
            bResult = false;
        }else {
            if (m_ReceiveCommand != null) {
                boolean bDone = false;

                // A wrong FourCC is treated like an unknown command.
                if (m_ReceiveCommand.nFourCC == CommandType.FOURCC) {
                    bDone = true;
                    // Map the received command to the state that handles it
                    switch (m_ReceiveCommand.nCommand) {
                        case CommandType.COMMAND_RESPONSE_VERSION:
                            m_nState = STATE_RECEIVE_SERVER_VERSION;
                            break;
                        case CommandType.COMMAND_RESPONSE_ORIENTATION:
                            m_nState = STATE_RECEIVE_SERVER_ORIENTATION;
                            break;
                        case CommandType.COMMAND_RESPONSE_SLIDE_EFFECT:
                            m_nState = STATE_RECEIVE_SLIDE_EFFECT_ACK;
                            break;
                        case CommandType.COMMAND_RESPONSE_VIDEO_SRC:
                            m_nState = STATE_RESPONSE_VIDEO_SRC;
                            break;
                        case CommandType.COMMAND_RESPONSE_VIDEO_CONTINUOUS:
                            m_nState = STATE_RESPONSE_VIDEO_CONTINUOUS;
                            break;
                        case CommandType.COMMAND_RESPONSE_VIDEO_VOLUME:
                            m_nState = STATE_RESPONSE_VIDEO_VOLUME;
                            break;
                        case CommandType.COMMAND_RESPONSE_SETTING_INFO:
                            m_nState = STATE_RECEIVE_SETTING_INFO;
                            break;
                        case CommandType.COMMAND_REQUEST_ABORT_FROM_VIEWER:
                            m_nState = STATE_RESPONSE_ABORT_FROM_VIEWER;
                            break;
                        case CommandType.COMMAND_SEND_TEMPLATE_XML_ACK:
                            m_nState = STATE_RECEIVE_TEMPLATE_XML_ACK;
                            break;
                        case CommandType.COMMAND_SEND_PREVIEW_TEMPLATE_XML_ACK:
                            m_nState = STATE_RECEIVE_PREVIEW_TEMPLATE_XML_ACK;
                            break;
                        case CommandType.COMMAND_SEND_CONTINUE_DOWNLOAD_XML:
                            m_nState = STATE_RECEIVE_COUNTINUE_DOWNLOAD_XML;
                            break;
                        case CommandType.COMMAND_SEND_SERVER_TEMPLATE_XML:
                            m_nState = STATE_RECEIVE_SERVER_TEMPLATE_XML;
                            break;
                        case CommandType.COMMAND_SEND_NEW_TEMPLATE_FRAME_XML_ACK:
                            m_nState = STATE_RECEIVE_NEW_TEMPLATE_FRAME_XML_ACK;
                            break;
                        case CommandType.COMMAND_RESPONSE_PREVIEW_CLOSE:
                            m_nState = STATE_RECEIVE_RESPONSE_PREVIEW_CLOSE;
                            break;
                        case CommandType.COMMAND_RESPONSE_TEMPLATE_DOWNLOAD_LIST_XML:
                            m_nState = STATE_RECEIVE_SERVER_TEMPLATE_DOWNLOAD_LIST_XML;
                            break;
                        case CommandType.COMMAND_SEND_TEMPLATE_DOWNLOAD_THUBNAIL:
                            m_nState = STATE_RECEIVE_TEMPLATE_DOWNLOAD_THUMBNAIL;
                            break;
                        case CommandType.COMMAND_SEND_CLIENT_TEMPLATE_PLAYLIST_ITEM_XML_ACK:
                            m_nState = STATE_RECEIVE_PLAYLIST_ITEM_XML_ACK;
                            break;
                        case CommandType.COMMAND_RESPONSE_SERVER_TEMPLATE_PLAYLIST_XML:
                            m_nState = STATE_RECEIVE_SERVER_PLAYLIST_XML;
                            break;
                        case CommandType.COMMAND_RESPONSE_PLAYING_PLAYLIST_ID:
                            m_nState = STATE_RECEIVE_RESPONSE_PLAYING_PLAYLIST_ID;
                            break;
                        case CommandType.COMMAND_RESPONSE_PRESENTATION_ACK:
                            m_nState = STATE_RECEIVE_RESPONSE_PRESENTATION_ACK;
                            break;
                        case CommandType.COMMAND_RESPONSE_SERVER_TEMPLATE_PLAYLIST_ITEM_XML:
                            m_nState = STATE_RECEIVE_SERVER_PLAYLIST_ITEM_XML;
                            break;
                        case CommandType.COMMAND_RESPONSE_REMOVE_TEMPLATE:
                            m_nState = STATE_RECEIVE_RESPONSE_REMOVE_TEMPLATE;
                            break;
                        case CommandType.COMMAND_RESPONSE_PLAY_TEMPLATE_PLAYLIST:
                            m_nState = STATE_RECEIVE_RESPONSE_PLAY_PLAYLIST;
                            break;
                        case CommandType.COMMAND_RESPONSE_STOP_TEMPLATE_PLAYLIST:
                            m_nState = STATE_RECEIVE_RESPONSE_STOP_PLAYLIST;
                            break;
                        case CommandType.COMMAND_RESPONSE_REMOVE_PLAYLIST:
                            m_nState = STATE_RECEIVE_RESPONSE_REMOVE_PLAYLIST;
                            break;
                        case CommandType.COMMAND_RESPONSE_SERVER_SECTION_INFO_XML:
                            m_nState = STATE_RECEIVE_SERVER_SECTION_INFO_XML;
                            break;
                        case CommandType.COMMAND_RESPONSE_RESOURCE_LIST:
                            m_nState = STATE_RECEIVE_RESPONSE_SERVER_RESOURCE_LIST;
                            break;
                        case CommandType.COMMAND_RESPONSE_SERVER_TEMPLATE_TYPE_XML:
                            m_nState = STATE_RECEIVE_RESPONSE_SERVER_TEMPLATE_TYPE_XML;
                            break;
                        case CommandType.COMMAND_RESPONSE_SYSTEM_TIME_CHANGE:
                            m_nState = STATE_RECEIVE_SYSTEM_TIME_CHANGE;
                            break;
                        case CommandType.COMMAND_RESPONSE_SYNC_FONT_LIST_XML:
                            m_nState = STATE_RECEIVE_SYNC_FONT_LIST_XML;
                            break;
                        case CommandType.COMMAND_SEND_SYNC_FONT_DOWNLOAD:
                            m_nState = STATE_RECEIVE_SYNC_FONT_DOWNLOAD;
                            break;
                        case CommandType.COMMAND_SYNC_FONT_DOWNLOAD_COMPLETE:
                            m_nState = STATE_RECEIVE_SYNC_FONT_DL_COMPLETE;
                            break;
                        case CommandType.COMMAND_RESPONSE_SYNC_FONT_UPLOAD_READY:
                            m_nState = STATE_RECEIVE_SYNC_FONT_UL_READY;
                            break;
                        case CommandType.COMMAND_RESPONSE_FONT_INFO_LIST_XML:
                            m_nState = STATE_RECEIVE_FONT_INFO_LIST_XML;
                            break;
                        case CommandType.COMMAND_SEND_FONT_THUMB_DOWNLOAD:
                            m_nState = STATE_RECEIVE_FONT_THUMB_DOWNLOAD;
                            break;
                        case CommandType.COMMAND_SYNC_FONT_THUMB_DOWNLOAD_COMPLETE:
                            m_nState = STATE_RECEIVE_FONT_THUMB_DL_COMPLETE;
                            break;
                        case CommandType.COMMAND_RESPONSE_REMOVE_FONT:
                            m_nState = STATE_RECEIVE_RESPONSE_REMOVE_FONT;
                            break;
                        case CommandType.COMMAND_RESPONSE_EDTR_ALL_FONT_LIST:
                            m_nState = STATE_RESPONSE_EDTR_ALL_FONT_LIST;
                            break;
                        case CommandType.COMMAND_RESPONSE_VIDEO_FOLDER_LIST:
                            m_nState = STATE_RESPONSE_VIDEO_FOLDER_LIST;
                            break;
                        case CommandType.COMMAND_RESPONSE_CHANGE_VIDEO_FOLDER:
                            m_nState = STATE_RESPONSE_CHANGE_VIDEO_FOLDER;
                            break;
                        case CommandType.COMMAND_RESPONSE_VIDEO_STATUS:
                            m_nState = STATE_RESPONSE_VIDEO_STATUS;
                            break;
                        case CommandType.COMMAND_SEND_CLIENT_SCHEDULE_XML_ACK:
                            m_nState = STATE_RECEIVE_SCHEDULE_XML_ACK;
                            break;
                        case CommandType.COMMAND_RESPONSE_SERVER_SCHEDULE_XML:
                            m_nState = STATE_RECEIVE_SERVER_SCHEDULE_XML;
                            break;
                        case CommandType.COMMAND_RESPONSE_REMOVE_FILE:
                            m_nState = STATE_RECEIVE_RESPONSE_REMOVE_FILE;
                            break;
                        case CommandType.COMMAND_RESPONSE_UPLOAD_YOUTUBE:
                            m_nState = STATE_RECEIVE_RESPONSE_UPLOAD_YOUTUBE;
                            break;
                        case CommandType.COMMAND_RESPONSE_REMOVE_YOUTUBE:
                            m_nState = STATE_RECEIVE_RESPONSE_REMOVE_YOUTUBE;
                            break;
                        case CommandType.COMMAND_CW_RESPONSE_DEVICE_MAPPING:
                            m_nState = STATE_RECEIVE_DEVICE_MAPPING;
                            break;
                        case CommandType.COMMAND_CW_SEND_PREVIEW_ACK:
                            m_nState = STATE_RECEIVE_CW_PREVIEWL_ACK;
                            break;
                        case CommandType.COMMAND_CW_CLOSE_PREVIEW_ACK:
                            m_nState = STATE_RECEIVE_CW_PREVIEW_CLOSE_ACK;
                            break;
                        case CommandType.COMMAND_SEND_ONE_TEMPLATE_COMPLETE_ACK:
                            m_nState = STATE_RECEIVE_TEMPLATE_TRANSMISSION_COMPLETE_ACK;
                            break;
                        case CommandType.COMMAND_SEND_PREVIEW_TEMPLATE_COMPLETE_ACK:
                            m_nState = STATE_RECEIVE_PREVIEW_TRANSMISSION_COMPLETE_ACK;
                            break;
                        case CommandType.COMMAND_SERVER_SCREEN_SWITCHING_END:
                            m_nState = STATE_RECEIVE_SCREEN_SWITCHING_END;
                            break;
                        case CommandType.COMMAND_SEND_TEMPLATE_COMPLETE_ACK:
                            m_nState = STATE_RECEIVE_TEMPLATE_ALL_TRANSMISSION_COMPLETE_ACK;
                            break;
                        case CommandType.COMMAND_SEND_SERVER_ONE_TEMPLATE_COMPLETE:
                            m_nState = STATE_SEND_SERVER_ONE_TEMPLATE_COMPLETE_ACK;
                            break;
                        case CommandType.COMMAND_SEND_SERVER_TEMPLATE_COMPLETE:
                            m_nState = STATE_SEND_SERVER_TEMPLATE_COMPLETE_ACK;
                            break;
                        case CommandType.COMMAND_CONNECTION_ACK:
                            m_nState = STATE_RECEIVE_RESPONSE_CONNECT;
                            break;
                        case CommandType.COMMAND_RESPONSE_OTHER_CLIENT_DISCONNECT:
                            m_nState = STATE_RECEIVE_RESPONSE_OTHER_CLIENT_DISCONNECT;
                            break;
                        default:
                            bDone = false;
                            break;
                    }
                }
                // Any unmapped command stops this exchange; the rest of its bytes are not read.
                if (!bDone) {
                    DebugLog.elog2("processWaittingServerCommand() Unknown 0x" + String.format("%x", m_ReceiveCommand.nCommand));
                    if(bDataTransferManagerWaiting) {
                        notifyFailDisconnect(-1);
                    }else{
                        m_nState = STATE_ERROR;
                    }
                    bResult = false;
                }
            } else {
                DebugLog.elog2("processWaittingServerCommand() m_ReceiveCommand = null");
                if(bDataTransferManagerWaiting) {
                    notifyFailDisconnect(-1);
                }else {
                    m_nState = STATE_ERROR;
                }
                bResult = false;
            }
        }
        return bResult;
	}

	/**
	 * Header-only send. When setThreadState calls it, it runs on the caller's thread, and run()
	 * reads the reply after being woken.
	 */
	private boolean processSendSimpleCommand(int nCommand) {
		boolean bResult = true;
		bResult = sendCommand(nCommand);
		if(mbSocketDebug) {
			DebugLog.elog("processSendSimpleCommand() nCommand = " + String.format("0x%x", nCommand) + " bResult = " + bResult);
		}
		if(!bResult) {
			m_nState = STATE_ERROR;
		}else{
			m_nState = STATE_WAITING_SERVER_COMMAND;
		}

		return bResult;
	}

    /**
     * For commands the viewer does not answer, so the state goes straight back to STATE_READY.
     */
    private boolean processSendSimpleCommandNoReceiveAct(int nCommand) {
        boolean bResult = true;

        DebugLog.log("processSendSimpleCommandNoReceiveAct()");
        bResult = sendCommand(nCommand);
        if(!bResult) {
            m_nState = STATE_ERROR;
        }else{
            m_nState = STATE_READY;
        }
        return bResult;
    }

	/**
	 * Sends the effect as a 4-byte integer payload; the cast needs m_objectParam1 to be an
	 * Integer. The reply goes to processReceiveSlideEffectAck.
	 */
	private boolean processSendSlideEffect() {
		boolean bResult = true;
		
		DebugLog.log("processSendSlideEffect()");

		if(m_objectParam1 == null){
			setErrorState(4, null);
			bResult = false;
		}else{
			bResult = sendCommand(CommandType.COMMAND_REQUEST_SLIDE_EFFECT, (int)m_objectParam1);
			if(!bResult) {
				m_nState = STATE_ERROR;
			}else{
				m_nState = STATE_WAITING_SERVER_COMMAND;
			}
		}

		return bResult;
	}

	/**
	 * Sends this app's version text, prefixed with 2 for viewers at 1.32 or later and with 1 for
	 * older ones. Example: an app version text of 1.2.3 sent to a 1.40 viewer becomes 21.2.3. The
	 * size field is the string length, which matches the byte count while the text is ASCII.
	 */
	private boolean processSendRequestVersion2() {
		String strVerstion;
		if(mfVersion >= 1.32f) {
		    strVerstion = "2" + YouFrameDeviceActivity.mVersionInfo;
        }else{
            strVerstion = "1" + YouFrameDeviceActivity.mVersionInfo;
        }
		boolean bResult = sendCommand(CommandType.COMMAND_REQUEST_VERSION2, strVerstion.length(), strVerstion.getBytes());

		if(!bResult) {
			m_nState = STATE_ERROR;
		}else{
			m_nState = STATE_WAITING_SERVER_COMMAND;
		}
		return bResult;
	}

	/**
	 * Handles the version reply during the handshake, possibly twice. The first reply is parsed
	 * and compared with the stored viewer version (update popup) and with 1.01.1025 (schedule
	 * support). For 1.23+ viewers the app version is then sent and a second reply follows; that
	 * reply skips parsing and starts the time sync. Viewers from 1.1 up to 1.23 start the time
	 * sync after the first reply, and viewers below 1.1 end the handshake here. Parsing only
	 * happens when a callback is set.
	 */
	private boolean processReceiveServerVersion() {
		DebugLog.log("processReceiveServerVersion()");
		boolean bResult = true;

		if(!receivePayload(m_ReceiveCommand)) {
			setErrorState(2, null);
			bResult = false;	
		}else{
			// Outside the handshake a version reply is read and ignored.
			if(!mbInitChecking) {
				m_nState = STATE_WAITING_SERVER_COMMAND;
				return true;
			}else {
				// The second reply of a 1.23+ viewer skips this block, so the parsed values come
				// from the first reply.
				if(!mbSentEditorVer || mfVersion < 1.23f) {
					if (m_CallBack != null) {
						// Example: 1.65.1111 gives mfVersion 1.65; a text whose first four
						// characters do not form a number falls back to 1.0.
						mstrVersion = new String(m_BufferReceivePayload.array());
						try {
							mfVersion = Float.parseFloat(mstrVersion.substring(0, 4));
						}catch (NumberFormatException e){
							mfVersion = 1.0f;
						}
						mnVersionMinor = YouFrameUtils.getSafeInteger(mstrVersion.substring(5));

						// Count the dots; with exactly three, the second one is dropped
						int pos = -1;
						int cnt = 0;
						while ((pos = mstrVersion.indexOf(".", pos + 1)) != -1) {
							cnt++;
						}
						// Example: 1.02.03.1025 becomes 1.0203.1025, leaving three dot-separated
						// parts.
						if (cnt == 3) {
							pos = mstrVersion.indexOf(".", 0);
							pos = mstrVersion.indexOf(".", pos + 1);
							mstrVersion = mstrVersion.substring(0, pos)
									+ mstrVersion.substring(pos + 1);
						}

						int posC0 = 0, posS0 = 0, posC, posS;
						boolean bNeedUpdate = false;
						String verC, verS;

						// Compares the device version with the stored viewer version part by part
						// as integers, left to right, and the first part that differs decides.
						// Example with the default stored value 1.00.0927: a device at 1.00.0101
						// gives 1 = 1, 00 = 00, then 101 < 927, so bNeedUpdate becomes true. A
						// device at 1.02.0101 stops at the second part with no update. Equal
						// prefixes where one side runs out of parts end with no update.
						while (true) {
							posC = mstrVersion.indexOf(".", posC0);
							if (posC == -1) {
								verC = mstrVersion.substring(posC0);
							} else {
								verC = mstrVersion.substring(posC0, posC);
							}
							posS = mViewerVersion.indexOf(".", posS0);
							if (posS == -1) {
								verS = mViewerVersion.substring(posS0);
							} else {
								verS = mViewerVersion.substring(posS0, posS);
							}
							if (isOldVer(verC, verS)) {
								bNeedUpdate = true;
								break;
							} else if (isOldVer(verS, verC)) {
								break;
							}
							if (posC == -1 || posS == -1) {
								break;
							}
							posC0 = posC + 1;
							posS0 = posS + 1;
						}

                        mbSupportSchedulePres = true;

                        // Same part-wise comparison against 1.01.1025: a device at 1.00.0927 is
                        // older at the second part, so schedule and presentation support is turned
                        // off.
                        int posCPP0 = 0, posCPP;
                        String verCPP;
                        String mVerCurPlPre = "1.01.1025";

                        posC0 = 0;
                        while (true) {
                            posC = mstrVersion.indexOf(".", posC0);
                            if (posC == -1) {
                                verC = mstrVersion.substring(posC0);
                            } else {
                                verC = mstrVersion.substring(posC0, posC);
                            }
                            posCPP = mVerCurPlPre.indexOf(".", posCPP0);
                            if (posCPP == -1) {
                                verCPP = mVerCurPlPre.substring(posCPP0);
                            } else {
                                verCPP = mVerCurPlPre.substring(posCPP0, posCPP);
                            }
                            if (isOldVer(verC, verCPP)) {
                                mbSupportSchedulePres = false;
                                break;
                            } else if (isOldVer(verCPP, verC)) {
                                break;
                            }
                            if (posC == -1 || posCPP == -1) {
                                break;
                            }
                            posC0 = posC + 1;
                            posCPP0 = posCPP + 1;
                        }

						// Popup 1 uses getViewerUpdateMsg to show the stored version.
						if (bNeedUpdate) {
							m_CallBack.onPopupNotify(1);
						}
					}
				}

                // STATE_READY is set first, so the requests queued below replace it with their own
                // states.
                m_nState = STATE_READY;
				// The next handshake step: 1.23+ viewers get the app version once, which triggers
				// the second version reply. Otherwise, for 1.1+ viewers, the time sync starts.
				// From 1.96 with minor 217, the time is sent as epoch milliseconds in decimal
				// text; before that it is local time in yyyyMMddHHmmss form.
				if(!mbSentEditorVer && mfVersion >= 1.23f){
					mbSentEditorVer = true;
					processSendRequestVersion2();
				}else if(mfVersion >= 1.1f){
					if(mfVersion > 1.96f || (mfVersion == 1.96f && mnVersionMinor >= 217)) {
						String sysTime = System.currentTimeMillis() + "";
						setThreadState(CommandType.COMMAND_REQUEST_SYSTEM_TIME_CHANGE, sysTime, null);
					}else{
						SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
						String sysTime = formatter.format(new Date(System.currentTimeMillis()));
						setThreadState(CommandType.COMMAND_REQUEST_SYSTEM_TIME_CHANGE, sysTime, null);
					}

					if(mbSentEditorVer){
						m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
					}
				}else{
					mbInitChecking = false;
				}
			}
		}

		return bResult;
	}

	/**
	 * True when the first part is numerically smaller. If either part is not an integer, both
	 * count as 0, so the parts compare equal. Examples: 09 against 10 is true, 10 against 09 is
	 * false, 1a against 2 is false.
	 */
	private boolean isOldVer(String verCur, String verSvr) {
		int nCur = 0;
		int nSvr = 0;
		try {
			nCur = Integer.parseInt(verCur);
			nSvr = Integer.parseInt(verSvr);
		}catch (NumberFormatException nfe){
			DebugLog.log(nfe.toString());
			nCur = 0;
			nSvr = 0;
		}
		return (nCur < nSvr);
	}

	/**
	 * The payload is a 4-byte integer, passed to the callback as an Integer.
	 */
	private boolean processReceiveServerOrientation() {
		DebugLog.log("processReceiveServerOrientation()");
		boolean bResult = true;

		if(!receivePayload(m_ReceiveCommand)) {
			setErrorState(3, null);
			bResult = false;
		}else{
			m_nState = STATE_READY;
			if(m_CallBack != null) {
				m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array()));				
			}
		}

		return bResult;
	}

	private boolean processReceiveSlideEffectAck() {
		DebugLog.log("processReceiveSlideEffectAck()");
		boolean bResult = true;

		if(!receivePayload(m_ReceiveCommand)) {
			setErrorState(5, null);
			bResult = false;	
		}else{
			m_nState = STATE_READY;
			if(m_CallBack != null) {
				m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array()));				
			}
		}
		return bResult;
	}

	/**
	 * Unlike the other handlers, a failed read is not an error here: the callback still runs, with
	 * null instead of the text.
	 */
	private boolean processReceiveSettingInfo() {
		boolean bResult = true;
		String settingInfo = null;

		if(receivePayload(m_ReceiveCommand)) {
			settingInfo = new String(m_BufferReceivePayload.array());
		}
		m_nState = STATE_READY;
		if(m_CallBack != null) {
			m_CallBack.onReturnValue(CommandType.COMMAND_RESPONSE_SETTING_INFO, settingInfo);
		}
		clearReceivePayloadBuffer();
		return bResult;
	}


	/**
	 * Fire-and-forget setter: the send result is not checked, and the state returns to STATE_READY
	 * without waiting for a reply. The four setters below work the same way with their own command
	 * codes.
	 */
	private boolean processRequestSetSlideEffect() {
		boolean bResult = true;

		if (m_objectParam1 != null) {
			sendCommand(CommandType.COMMAND_REQUEST_SET_SLIDE_EFFECT, (int) m_objectParam1);
			m_nState = STATE_READY;
		}

		return bResult;
	}

	private boolean processRequestSetMultiVision() {
		boolean bResult = true;
		if (m_objectParam1 != null) {
			sendCommand(CommandType.COMMAND_REQUEST_SET_MULTI_VISION, (int) m_objectParam1);
			m_nState = STATE_READY;
		}
		return bResult;
	}

	private boolean processRequestSetShowWidget() {
		boolean bResult = true;
		if (m_objectParam1 != null) {
			sendCommand(CommandType.COMMAND_REQUEST_SET_SHOW_WIDGET, (int) m_objectParam1);
			m_nState = STATE_READY;
		}
		return bResult;
	}

	private boolean processRequestSetAutoUpdate() {
		boolean bResult = true;
		if (m_objectParam1 != null) {
			sendCommand(CommandType.COMMAND_REQUEST_SET_AUTO_UPDATE, (int) m_objectParam1);
			m_nState = STATE_READY;
		}
		return bResult;
	}

	private boolean processRequestSetTimeZone() {
		boolean bResult = true;
		if (m_objectParam1 != null) {
			sendCommand(CommandType.COMMAND_REQUEST_SET_TIME_ZONE, (int) m_objectParam1);
			m_nState = STATE_READY;
		}
		return bResult;
	}

	/**
	 * The parameter only gates the send. The value sent is the current time in epoch milliseconds
	 * as decimal text, taken when this runs.
	 */
	private boolean processRequestSetSystemTime() {
		boolean bResult = true;
		if (m_objectParam1 != null) {
			String curTime = System.currentTimeMillis() + "";
			sendCommand(CommandType.COMMAND_REQUEST_SET_SYSTEM_TIME, curTime.length(), curTime.getBytes());
			m_nState = STATE_READY;
		}
		return bResult;
	}

    /**
     * Uploads a saved template's Template.xml. From viewer 1.55 on, DataTransferManager runs the
     * step. Otherwise the file must exist. If the viewer lacks the frame XML for this template
     * type, that file is sent first and this method returns; the frame ack later comes back here
     * with the check turned off. The XML goes out with a 36-byte header whose size counts the
     * 24-byte item header plus the file.
     */
    public boolean processSendTemplateXML(boolean bCheckFrameXml){
        boolean bResult;
        if (isRobustDataTransferAvailable())
        {
            bResult = mDataTransferManager.processSendTemplateXML(false, bCheckFrameXml);
        }
        else {
            if (m_objectParam1 == null) {
                setErrorState(10, null);
                return false;
            }

            String strTemplatePath = getSDcardPath() + "/YouFrameDevice/SaveTemplate/" + (String) m_objectParam1 + "/Template.xml";

            if (false == YouFrameUtils.FileExists(strTemplatePath)) {
                setErrorState(10, null);
                return false;
            }

            // Cleared before the check so that a value from an earlier template does not carry
            // over.
            mbNotSupportedSlideGroup = false;

            // A true result means either a frame XML is now on its way, whose ack resumes this
            // send, or the group is too new for the viewer. In the second case the send is
            // reported complete without any upload.
            if (bCheckFrameXml && checkSendFrameXmlUpdateNewFlag(strTemplatePath, false) == true) {
                if (mbNotSupportedSlideGroup) {
                    m_nState = STATE_READY;
                    if (m_CallBack != null) {
                        m_CallBack.onTransmissionComplete();
                    }
                }
                return true;
            }

            File file = new File(strTemplatePath);
            // Example: a 1000-byte Template.xml gives a size field of 1024 and a remaining size of
            // 1000, followed by the 1000 file bytes.
            try {
                // template xml upload command
                bResult = sendCommand(CommandType.COMMAND_SEND_TEMPLATE_XML, (int) file.length() + 24, (String) m_objectParam1, (short) 0, (short) 0, (short) 0, (int) file.length(), YouFrameUtils.getBytesFromFile(file));
            } catch (IOException e) {
                DebugLog.log(e.toString());
                bResult = false;
            }

            if (false == bResult)
                m_nState = STATE_ERROR;
            else
                m_nState = STATE_WAITING_SERVER_COMMAND;
        }
        return bResult;
    }
    /**
     * Ack codes: 1 starts a fresh resource upload; 2 waits for the continue-download XML listing
     * what the viewer already has; 3 skips to the completion message; 4, logged as screen
     * switching, waits for the viewer's next message. Ack 0 makes the method return false.
     */
    private boolean processReceiveTemplateXMLAck() {
        boolean bResult;
        if (isRobustDataTransferAvailable())
        {
            bResult = mDataTransferManager.processReceiveTemplateXMLAck(false);
        }
        else {
            bResult = true;
            if (false == receivePayload(m_ReceiveCommand)) {
                setErrorState(11, null);
                return false;
            } else {
                int nAck = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());

                DebugLog.log("nAck: " + nAck);

                switch (nAck) {
                    case 0:
                        bResult = false;
                        break;
                    case 1:
                        m_bContinueDownload = false;
                        m_nState = STATE_SEND_TEMPLATE_RESOURCE;
                        break;
                    case 2:
                        DebugLog.log("Continue Download");
                        m_nState = STATE_WAITING_SERVER_COMMAND;
                        break;
                    case 3:
                        DebugLog.log("Already down complete");
                        m_nState = STATE_SEND_TEMPLATE_TRANSMISSION_COMPLETE;
                        break;
                    case 4:
                        DebugLog.log("Switching Screen");
                        m_nState = STATE_WAITING_SERVER_COMMAND;
                        break;

                }
            }
        }
        return bResult;
    }
    /**
     * Counts the resources listed in the template, plus one for Thumbnail.png when it exists, and
     * starts ResourceSendThread to write them. This thread meanwhile reads the viewer's acks, one
     * round per resource, and reports upload progress after each round. A fail ack (0) or any
     * other command marks the step failed, and a null read ends the loop. Success moves on to the
     * completion message.
     */
    private boolean processSendTemplateResource(){
        boolean bResult;
        if (isRobustDataTransferAvailable())
        {
            bResult = mDataTransferManager.processSendTemplateResource(false);
        }
        else {
            bResult = true;
            if (false == parseTemplateXML(getSDcardPath() + "/YouFrameDevice/SaveTemplate/" + (String) m_objectParam1 + "/Template.xml")) {
                setErrorState(12, null);
                return false;
            }

            // The thumbnail adds one because ResourceSendThread also sends it, as item 0xFFFF, for
            // non-preview uploads.
            int nSendResourceCnt = m_TemplateData.nTemplateDownloadResrcCnt;

            if (YouFrameUtils.FileExists(getSDcardPath() + "/YouFrameDevice/SaveTemplate/" + (String) m_objectParam1 + "/Thumbnail.png")) {
                nSendResourceCnt++;  // 썸넬 이미지
            }
            ResourceSendThread resourceSendThread = new ResourceSendThread((String) m_objectParam1, false);
            resourceSendThread.start();

            //연속데이터 수신 :  1 step
            int nRecvDataCount = 1;
            DebugLog.log("nSendResourceCnt: " + nSendResourceCnt);

            main_loop :
            for (int cnt = 0; cnt < nSendResourceCnt; cnt++) {

                int nStartCnt = 0;
                TemplateDownloadItemData CDItemData;

                // Resuming: a resource the viewer already holds in full is skipped without waiting
                // for an ack, and otherwise the wait starts after its last received sequence. With
                // nRecvDataCount at 1, a start of 1 or more reads no ack for that resource.
                if (m_bContinueDownload) {

                    CDItemData = findCDItem(cnt);

                    if (CDItemData.nResourceSize <= CDItemData.nReceivedSize) {
                        continue;
                    } else {
                        nStartCnt = CDItemData.nDataSeq + 1;
                    }
                }

                wait_loop :
                for (int i = nStartCnt; i < nRecvDataCount; i++) {

                    DebugLog.log("wait command");

                    ProtocolData recvCommand = receiveCommand();

                    if (recvCommand == null) {
                        bResult = false;
                        break main_loop;
                    }

                    // CommandType.FOURCC: FourCC of the device's replies
                    if (recvCommand.nFourCC == CommandType.FOURCC && recvCommand.nCommand == CommandType.COMMAND_SEND_RESOURCE_DATA_ACK) {

                        if (false == receivePayload(recvCommand)) {
                            setErrorState(13, null);
                            return false;
                        }

                        // 1 means the viewer stored the resource, and 0 ends this resource's round
                        // as a failure.
                        int nAck = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());

                        switch (nAck) {
                            case 0:
                                DebugLog.elog("Server Receive Fail!!!");
                                bResult = false;
                                break wait_loop;
                            case 1:
                                DebugLog.log("Server Receive Complete");
                        }

                    } else if (recvCommand.nFourCC == CommandType.FOURCC && recvCommand.nCommand == CommandType.COMMAND_RECEIVING_RESOURCE_DATA_ACK) {

                        if (false == receivePayload(recvCommand)) {
                            setErrorState(14, null);
                            return false;
                        }

                        int nServerReceiveSize = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());

                        DebugLog.log("Server Receive Size: " + nServerReceiveSize);


                    } else {
                        //error
                        bResult = false;
                        break wait_loop;
                    }
                }

                // Example: with 3 resources the callback sees 1/3, 2/3 and 3/3, also for skipped
                // and failed rounds.
                if (m_CallBack != null)
                    m_CallBack.onUploadProgress(cnt + 1, nSendResourceCnt);
            }

            if (false == bResult) {
                m_nState = STATE_ERROR;
            } else {
                m_nState = STATE_SEND_TEMPLATE_TRANSMISSION_COMPLETE;
            }
        }
        return bResult;
    }
    /**
     * Sends the completion header with the template ID and an empty payload; a size of 24 covers
     * the item header alone.
     */
    private boolean processSendTemplateTransmissionComplete(){
        boolean bResult;
        if (isRobustDataTransferAvailable())
        {
            bResult = mDataTransferManager.processSendTemplateTransmissionComplete(false);
        }
        else {
            // The viewer's ack arrives as COMMAND_SEND_ONE_TEMPLATE_COMPLETE_ACK and is handled by
            // processReceiveTemplateTransmissionCompleteAck.
            bResult = sendCommand(CommandType.COMMAND_SEND_ONE_TEMPLATE_COMPLETE, 24, (String) m_objectParam1, (short) 0, (short) 0, (short) 0, 0, null);
            if (false == bResult) {
                m_nState = STATE_ERROR;
            } else {
                m_nState = STATE_WAITING_SERVER_COMMAND;
            }
        }
        return bResult;
    }
    /**
     * Removes the fonts sent with this template from marNewFont, so later templates do not mark
     * them again, then reports one template done.
     */
    private boolean processReceiveTemplateTransmissionCompleteAck(){
        clearPendingResource();
        m_nState = STATE_READY;
        if (m_CallBack != null)
        {
            m_CallBack.onTransmissionComplete();
        }
        return true;
    }

    /**
     * Tells the viewer that a whole batch of templates has been sent; its ack ends in
     * onAllTransmissionComplete.
     */
    private boolean processSendTemplateAllTransmissionComplete(){
        boolean bResult;
        if (isRobustDataTransferAvailable())
        {
            bResult = mDataTransferManager.processSendTemplateAllTransmissionComplete();
        }
        else {
            bResult = sendCommand(CommandType.COMMAND_SEND_TEMPLATE_COMPLETE);
            if (false == bResult) {
                m_nState = STATE_ERROR;
            } else {
                m_nState = STATE_WAITING_SERVER_COMMAND;
            }
        }
        return bResult;
    }
    /**
     * Ends a multi-template send and returns to idle.
     */
    private boolean processReceiveTemplateAllTransmissionCompleteAck(){
        boolean bResult = true;
        if (m_CallBack != null)
        {
            m_CallBack.onAllTransmissionComplete();
        }
        m_nState = STATE_READY;
        return bResult;
    }

    /**
     * Same as processSendTemplateXML, but the file comes from the Temp folder, the preview command
     * codes are used and the error code is 7.
     */
    public boolean processSendPreviewTemplateXML(boolean bCheckFrameXml)
    {
        boolean bResult;
        if (isRobustDataTransferAvailable())
        {
            bResult = mDataTransferManager.processSendTemplateXML(true, bCheckFrameXml);
        }
        else {
            if (m_objectParam1 == null) {
                setErrorState(7, null);
                return false;
            }

            String strPreviewTemplatePath = getSDcardPath() + "/YouFrameDevice/Temp/" + (String) m_objectParam1 + "/Template.xml";

            if (false == YouFrameUtils.FileExists(strPreviewTemplatePath)) {
                setErrorState(7, null);
                return false;
            }

            mbNotSupportedSlideGroup = false;
            if (bCheckFrameXml && checkSendFrameXmlUpdateNewFlag(strPreviewTemplatePath, true) == true) {
                if (mbNotSupportedSlideGroup) {
                    m_nState = STATE_READY;
                    if (m_CallBack != null) {
                        m_CallBack.onTransmissionComplete();
                    }
                }
                return true;
            }

            File file = new File(strPreviewTemplatePath);

            try {
                // preview template xml upload command
                bResult = sendCommand(CommandType.COMMAND_SEND_PREVIEW_TEMPLATE_XML, (int) file.length() + 24, (String) m_objectParam1, (short) 0, (short) 0, (short) 0, (int) file.length(), YouFrameUtils.getBytesFromFile(file));
            } catch (IOException e) {
                DebugLog.log(e.toString());
                bResult = false;
            }

            if (false == bResult)
                m_nState = STATE_ERROR;
            else
                m_nState = STATE_WAITING_SERVER_COMMAND;
        }
        return bResult;
    }
    /**
     * Preview ack codes: 3 goes straight to completion, 4 waits for the viewer, and every other
     * value, including 0 and 2, goes on to the resource upload. Only 0 makes the method return
     * false.
     */
    private boolean processReceivePreviewTemplateXMLAck(){
        boolean bResult;
        if (isRobustDataTransferAvailable())
        {
            bResult = mDataTransferManager.processReceiveTemplateXMLAck(true);
        }
        else {
            bResult = true;
            if (false == receivePayload(m_ReceiveCommand)) {
                setErrorState(8, null);
                return false;
            } else {
                int nAck = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());
                switch (nAck) {
                    case 0:
                        bResult = false;
                        break;
                    case 1:
                        m_bContinueDownload = false;
                        break;
                    case 3:
                        DebugLog.log("Already down complete");
                        break;
                    case 4:
                        DebugLog.log("Switching Screen");
                        break;
                }

                // The state is chosen after the switch, so unlisted ack values also lead to the
                // resource upload.
                if (nAck == 3) {
                    m_nState = STATE_SEND_PREVIEW_TRANSMISSION_COMPLETE;
                } else {
                    if (nAck == 4) {
                        m_nState = STATE_WAITING_SERVER_COMMAND;
                    } else {
                        m_nState = STATE_SEND_PREVIEW_TEMPLATE_RESOURCE;
                    }
                }
            }
        }
        return bResult;
    }
    /**
     * Preview uploads count only the template's listed resources, with no thumbnail, and go
     * straight to completion when there are none. The ack loop otherwise matches
     * processSendTemplateResource, using the preview ack codes.
     */
    private boolean processSendPreviewTempalteResource(){
        boolean bResult;
        if (isRobustDataTransferAvailable())
        {
            bResult = mDataTransferManager.processSendTemplateResource(true);
        }
        else {
            bResult = true;
            if (false == parseTemplateXML(getSDcardPath() + "/YouFrameDevice/Temp/" + (String) m_objectParam1 + "/Template.xml")) {
                setErrorState(9, null);
                return false;
            }

            // With no resources, ResourceSendThread is not started at all.
            if (m_TemplateData.nTemplateDownloadResrcCnt != 0) {

                int nSendResourceCnt = m_TemplateData.nTemplateDownloadResrcCnt;

                ResourceSendThread resourceSendThread = new ResourceSendThread((String) m_objectParam1, true);
                resourceSendThread.start();
                //연속데이터 수신 :  1 step
                int nRecvDataCount = 1;
                DebugLog.log("nSendResourceCnt: " + nSendResourceCnt);

                main_loop:
                for (int cnt = 0; cnt < nSendResourceCnt; cnt++) {

                    int nStartCnt = 0;
                    TemplateDownloadItemData CDItemData;

                    if (m_bContinueDownload) {

                        CDItemData = findCDItem(cnt);

                        if (CDItemData.nResourceSize <= CDItemData.nReceivedSize) {
                            continue;
                        } else {
                            nStartCnt = CDItemData.nDataSeq + 1;
                        }
                    }

                    wait_loop:
                    for (int i = nStartCnt; i < nRecvDataCount; i++) {

                        DebugLog.log("wait command");
                        ProtocolData recvCommand = receiveCommand();

                        if (recvCommand == null) {
                            bResult = false;
                            break main_loop;
                        }

                        // CommandType.FOURCC: FourCC of the device's replies
                        if (recvCommand.nFourCC == CommandType.FOURCC && recvCommand.nCommand == CommandType.COMMAND_SEND_PREVIEW_RESOURCE_DATA_ACK) {

                            if (false == receivePayload(recvCommand)) {
                                setErrorState(13, null);
                                return false;
                            }

                            int nAck = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());

                            switch (nAck) {
                                case 0:
                                    DebugLog.elog("Server Receive Fail!!!");
                                    bResult = false;
                                    break wait_loop;
                                case 1:
                                    DebugLog.log("Server Receive Complete");
                            }

                        } else if (recvCommand.nFourCC == CommandType.FOURCC && recvCommand.nCommand == CommandType.COMMAND_RECEIVING_PREVIEW_RESOURCE_DATA_ACK) {

                            if (false == receivePayload(recvCommand)) {
                                setErrorState(13, null);
                                return false;
                            }

                            int nServerReceiveSize = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());

                            DebugLog.log("Server Receive Size: " + nServerReceiveSize);

                        } else {

                            //error
                            bResult = false;
                            break wait_loop;
                        }
                    }
                    if (m_CallBack != null)
                        m_CallBack.onUploadProgress(cnt + 1, nSendResourceCnt);
                }

                if (false == bResult) {
                    m_nState = STATE_ERROR;
                    return bResult;
                }
                m_nState = STATE_SEND_PREVIEW_TRANSMISSION_COMPLETE;

            } else {
                m_nState = STATE_SEND_PREVIEW_TRANSMISSION_COMPLETE;
                bResult = true;
            }
        }
        return bResult;
    }
    /**
     * Sends the preview completion header with the template ID; the ack comes back as
     * COMMAND_SEND_PREVIEW_TEMPLATE_COMPLETE_ACK.
     */
    private boolean processSendPreviewTransmissionComplete()
    {
        boolean bResult;
        if (isRobustDataTransferAvailable())
        {
            bResult = mDataTransferManager.processSendTemplateTransmissionComplete(true);
        }
        else {
            bResult = sendCommand(CommandType.COMMAND_SEND_PREVIEW_TEMPLATE_COMPLETE, 24, (String) m_objectParam1, (short) 0, (short) 0, (short) 0, 0, null);
            if (false == bResult) {
                m_nState = STATE_ERROR;
            } else {
                m_nState = STATE_WAITING_SERVER_COMMAND;
            }
        }
        return bResult;
    }
    /**
     * Same cleanup as the normal completion: fonts sent with this preview are removed from
     * marNewFont.
     */
    private boolean processReceivePreviewTransmissionCompleteAck()
    {
        clearPendingResource();

        if (m_CallBack != null)
        {
            m_CallBack.onTransmissionComplete();
        }
        m_nState = STATE_READY;
        return true;
    }

    /**
     * Requests a template from the viewer by sending m_objectParam1 as UTF-8. The reply starts
     * with the template XML, which processReceiveServerTemplateXML handles; resources and
     * completion messages follow.
     */
    private boolean processRequestServerTemplate()
    {
        boolean bResult;
        if (isRobustDataTransferAvailable())
        {
            bResult = mDataTransferManager.processRequestServerTemplate();
        }
        else {
            if (m_objectParam1 == null) {
                setErrorState(18, null);
                return false;
            }
            byte[] xmlbyte = null;
            try {

                xmlbyte = ((String) m_objectParam1).getBytes("utf-8");

            } catch (UnsupportedEncodingException e) {
                DebugLog.elog(e.toString());
                setErrorState(18, null);
                return false;
            }
            bResult = sendCommand(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE, xmlbyte.length, xmlbyte);
            if (false == bResult)
                m_nState = STATE_ERROR;
            else
                m_nState = STATE_WAITING_SERVER_COMMAND;
        }
        return bResult;
    }
    /**
     * Stores the received Template.xml under SaveTemplate/<template ID>, parses it to learn how
     * many resources follow, and copies an earlier downloaded thumbnail if one exists. It then
     * acks with 0 on a parse failure and 1 otherwise. With no resources the next state waits for
     * the completion command; otherwise the resource receive loop follows.
     */
    private boolean processReceiveServerTemplateXML(){
        boolean bResult;
        if (isRobustDataTransferAvailable())
        {
            bResult = mDataTransferManager.processReceiveServerTemplateXML();
        }
        else{
            bResult = true;
            if (m_ReceiveCommand == null) {
                setErrorState(19, null);
                return false;
            }

            if (false == receivePayload(m_ReceiveCommand)) {
                setErrorState(19, null);
                return false;
            }

            int nAck = 1; // 정상

            // template xml 파일을 저장한다.
            try {
                // The template ID comes from the item header. The canonical path of its folder
                // must lie strictly inside SaveTemplate, so an ID such as .. or ../x is rejected
                // before any directory is created.
                if (false == isInsideFolder(getSDcardPath() + "/YouFrameDevice/SaveTemplate", getSDcardPath() + "/YouFrameDevice/SaveTemplate/" + m_ReceiveCommand.strTemplateID)) {
                    DebugLog.elog("Invalid template id: " + m_ReceiveCommand.strTemplateID);
                    setErrorState(19, null);
                    return false;
                }
                YouFrameUtils.CreateDirectory(getSDcardPath() + "/YouFrameDevice/SaveTemplate/" + m_ReceiveCommand.strTemplateID);
                YouFrameUtils.CreateDirectory(getSDcardPath() + "/YouFrameDevice/SaveTemplate/" + m_ReceiveCommand.strTemplateID + "/resource");

                // An older Template.xml in the folder is removed before the new one is written.
                YouFrameUtils.removeFile(getSDcardPath() + "/YouFrameDevice/SaveTemplate/" + m_ReceiveCommand.strTemplateID + "/Template.xml");
                FileOutputStream fos = new FileOutputStream(new File(getSDcardPath()  + "/YouFrameDevice/SaveTemplate/" + m_ReceiveCommand.strTemplateID + "/Template.xml"));

                BufferedOutputStream bos = new BufferedOutputStream(fos);
                bos.write(m_BufferReceivePayload.array());
                bos.flush();
                bos.close();

            } catch (FileNotFoundException e) {
                DebugLog.elog(e.toString());
                setErrorState(19, null);
                return false;
            } catch (IOException e) {
                DebugLog.elog(e.toString());
                setErrorState(19, null);
                return false;
            } finally {
                clearReceivePayloadBuffer();
            }

            // Parsing fills m_ListTemplateItemData, which the resource receive loop uses to map
            // item IDs to file names.
            if (false == parseTemplateXML(getSDcardPath() + "/YouFrameDevice/SaveTemplate/" + m_ReceiveCommand.strTemplateID + "/Template.xml")) {
                //error
                setErrorState(20, null);
                bResult = false;
            } else {
                //다운받을 이미지 개수 저장
                m_nDownloadResourceCnt = m_TemplateData.nTemplateDownloadResrcCnt;
                String src = getSDcardPath() + "/YouFrameDevice/TemplateDownload/" + m_ReceiveCommand.strTemplateID + "/Thumbnail.png";

                if (YouFrameUtils.FileExists(src)) {
                    String dst = getSDcardPath() + "/YouFrameDevice/SaveTemplate/" + m_ReceiveCommand.strTemplateID + "/Thumbnail.png";
                    YouFrameUtils.copyFile(src, dst);
                }
            }

            if (false == bResult) {
                // A parse failure is still acknowledged with 0 before the method returns; the
                // state stays as setErrorState set it.
                if (false == sendAck(CommandType.COMMAND_SEND_SERVER_TEMPLATE_XML_ACK, 0)) {
                    setErrorState(19, null);
                    bResult = false;
                }
                return bResult;
            }

            // nAck is always 1 at this point, so the case only chooses between the resource loop
            // and waiting for completion.
            switch (nAck) {
                case 1:
                    if (m_nDownloadResourceCnt == 0) {
                        m_nState = STATE_WAITING_SERVER_COMMAND;
                    } else {
                        m_nState = STATE_RECEIVE_SERVER_TEMPLATE_RESOURCE;
                    }
                    break;
            }

            if (false == sendAck(CommandType.COMMAND_SEND_SERVER_TEMPLATE_XML_ACK, nAck)) {
                setErrorState(19, null);
                bResult = false;
            }
        }
        return bResult;
    }

    /**
     * Canonical paths resolve .. and symbolic links before the prefix test. Appending the
     * separator stops a sibling such as SaveTemplateX from matching SaveTemplate. The base folder
     * itself does not count as inside, and an IOException counts as outside.
     */
    private static boolean isInsideFolder(String strBase, String strChild) {
        try {
            String strBasePath = new File(strBase).getCanonicalPath();
            String strChildPath = new File(strChild).getCanonicalPath();
            return strChildPath.startsWith(strBasePath + File.separator);
        } catch (IOException e) {
            DebugLog.elog(e.toString());
            return false;
        }
    }
	
	// Receive
	
	private static boolean isPathInside(String strBaseFolder, String strPath) throws IOException {
		// Like isInsideFolder, but the base folder itself counts as inside, and an IOException
		// goes to the caller's catch.
		String strBase = new File(strBaseFolder).getCanonicalPath();
		String strTarget = new File(strPath).getCanonicalPath();
		return strTarget.equals(strBase) || strTarget.startsWith(strBase + File.separator);
	}
	
	// 리소스 파일 다운로드
	private boolean processReceiveServerTemplateResource() {
		// Receives resource chunks until m_nDownloadResourceCnt files are complete. Each chunk
		// header names the item and sub item, and its bytes are appended to that item's buffer.
		// When more data remains than this chunk holds, a receiving ack with the bytes received so
		// far is sent. A completed item is written to Fonts (a new font), to Thumbnail.png (item
		// 0xFFFF) or to the template's Resource folder, followed by a success ack and a progress
		// callback.
		boolean bResult = false;
		int nDownloadItemCnt = 0;
		if (isRobustDataTransferAvailable() == false) 
		{
			bResult = true;	// initialize.
			do {
				m_ReceiveCommand = receiveCommand();
				if (m_ReceiveCommand == null) {
					m_nState = STATE_ERROR;
					bResult = false;
					return bResult;
				}
				
				// A chunk with any other command ends the loop and is answered below with ack 0.
				if ((m_ReceiveCommand.nFourCC != CommandType.FOURCC) ||
					(m_ReceiveCommand.nCommand != CommandType.COMMAND_SEND_SERVER_RESOURCE_DATA)) {
					setErrorState(0, null);
					bResult = false;
					break;
				}

				if (receiveResourcePayload(m_ReceiveCommand) == false) {
					setErrorState(21, null);
					bResult = false;
					return bResult;
				}

				// Points the shared key at this chunk's item. Since the maps compare keys by
				// identity, the lookups below find the entry stored by receiveResourcePayload.
				m_HashMapKey.set(m_ReceiveCommand.nItemID, m_ReceiveCommand.nItemSubID);
				// 남은 데이터가 있으면 이어받기 Ack 전송 (24 = 리소스 헤더 크기)
				if (m_ReceiveCommand.nRemainSize > (m_ReceiveCommand.nPayloadSize - 24)) {
					if (sendAck(CommandType.COMMAND_RECEIVING_SERVER_RESOURCE_DATA_ACK, 
							m_HashMapDownloadItemData.get(m_HashMapKey).nReceivedSize) == false) {
						setErrorState(21, null);
						bResult = false;
						return bResult;
					}
				}
				// Example: a 10000-byte resource sent as one chunk with size 10024 has a remaining
				// size of 10000, so no receiving ack is sent, and the item is complete after this
				// chunk.
				if(m_HashMapDownloadItemData.get(m_HashMapKey).nResourceSize == m_HashMapDownloadItemData.get(m_HashMapKey).nReceivedSize){
					DebugLog.log("make resource");
					
					try {
						String strFilePath = "";
						String strBaseFolder = "";
						// checkNewResource decides from the template items whether this item and
						// sub ID carry a font rather than a file of the template.
						if (checkNewResource(m_ReceiveCommand.nItemID, m_ReceiveCommand.nItemSubID)) {
							String strFontName = findFontName(m_ReceiveCommand.nItemID, m_ReceiveCommand.nItemSubID);
							if (strFontName == null) {
								setErrorState(21, null);
								bResult = false;
								return bResult;
							}
							
							strBaseFolder = getSDcardPath() + "/YouFrameDevice/Fonts";
							strFilePath = getSDcardPath() + "/YouFrameDevice/Fonts/" + strFontName;
						} else {
							strBaseFolder = getSDcardPath() + "/YouFrameDevice/SaveTemplate";
							if (m_ReceiveCommand.nItemID == 0xFFFF) {
								strFilePath = getSDcardPath() + "/YouFrameDevice/SaveTemplate/" + m_ReceiveCommand.strTemplateID + "/Thumbnail.png";
							} else {
								strFilePath = getSDcardPath() + "/YouFrameDevice/SaveTemplate/" + m_ReceiveCommand.strTemplateID
										+ "/Resource"
										+ "/" + findItemSrcUrl(m_ReceiveCommand.nItemID, m_ReceiveCommand.nItemSubID);
							}
						}
						
						// All three destinations are checked to stay under their base folder,
						// because the names come from the template XML rather than from this app.
						if (isPathInside(strBaseFolder, strFilePath) == false) {
							throw new IOException("Invalid resource path: " + strFilePath);
						}
						
						FileOutputStream fos = new FileOutputStream(new File(strFilePath));
						BufferedOutputStream bos = new BufferedOutputStream(fos);
						
						bos.write(m_HashMapBufferReceivePayload.get(m_HashMapKey).array());
						bos.flush();
						bos.close();
					} catch (FileNotFoundException e) {
						DebugLog.elog(e.toString());
						setErrorState(21, null);
						bResult = false;
						return bResult;
					} catch (IOException e) {
						DebugLog.elog(e.toString());
						setErrorState(21, null);
						bResult = false;
						return bResult;
					} finally {
						if (sendAck(CommandType.COMMAND_SEND_SERVER_RESOURCE_DATA_ACK, 1) == false) {
							setErrorState(21, null);
							bResult = false;
							return bResult;
						}
						nDownloadItemCnt++;
						if (m_CallBack != null) {
							m_CallBack.onDownloadProgress(nDownloadItemCnt, m_nDownloadResourceCnt);
						}					
					}
				}
			} while (nDownloadItemCnt < m_nDownloadResourceCnt);
			
			// Only a wrong command sets bResult false without returning, so the 0 ack is sent only
			// in that case.
			if (bResult == false) {
				if (sendAck(CommandType.COMMAND_SEND_SERVER_RESOURCE_DATA_ACK, 0) == false) {
					setErrorState(21, null);
					bResult = false;
				}
			} else {
				m_nState = STATE_WAITING_SERVER_COMMAND;
			}
}
		else
		{
			bResult = mDataTransferManager.processReceiveServerTemplateResource();
		}

		return bResult;
	}
	/**
	 * Acknowledges one finished template, reports it, and waits for the viewer's next message,
	 * which is another template or the all-complete command.
	 */
	private boolean processSendServerOneTemplateCompleteAck() {
		
		boolean bResult = false;
		if (isRobustDataTransferAvailable() == false) 
		{
			bResult = sendCommand(CommandType.COMMAND_SEND_SERVER_ONE_TEMPLATE_COMPLETE_ACK);
			if (bResult == false) {
				m_nState = STATE_ERROR;
			} else {
				if (m_CallBack != null) {
					m_CallBack.onTransmissionComplete();
				}
				m_nState = STATE_WAITING_SERVER_COMMAND;
			}
		}
		else
		{
			bResult = mDataTransferManager.processSendServerOneTemplateCompleteAck();
		}
		return bResult;
	}

	/**
	 * Acknowledges the end of the whole download, reports it and returns to idle.
	 */
	private boolean processSendServerTemplateCompleteAck() {
		
		boolean bResult  = false;
		if (isRobustDataTransferAvailable() == false) 
		{
			bResult = sendCommand(CommandType.COMMAND_SEND_SERVER_TEMPLATE_COMPLETE_ACK);
			if (bResult == false) {
				m_nState = STATE_ERROR;
			} else {
				if (m_CallBack != null) {
					m_CallBack.onAllTransmissionComplete();
				}
				m_nState = STATE_READY;
			}
		}
		else
		{
			bResult = mDataTransferManager.processSendServerTemplateCompleteAck();
		}

		return bResult;
	}
	
	
	// function processing................................................................... 
	
	// 다운로드 가능한 컨텐츠 리스트 Request
	private boolean processRequestServerTemplateDownloadListXML() {
		DebugLog.log("processRequestServerTemplateDownloadListXML()");
		
		// Header-only request; the list comes back as COMMAND_RESPONSE_TEMPLATE_DOWNLOAD_LIST_XML.
		boolean bResult = sendCommand(CommandType.COMMAND_REQUEST_TEMPLATE_DOWNLOAD_LIST_XML);
		if (bResult == false) {
			m_nState = STATE_ERROR;
		} else {
			m_nState = STATE_WAITING_SERVER_COMMAND;
		}

		return bResult;
	}
	
	// 다운로드 가능한 컨텐츠 리스트 받음
	private boolean processReceiveServerTemplateDownloadListXML() {
		// Saves the list as TemplateDownload/TemplateDownloadList.xml and then passes the same
		// bytes to the callback as a ByteBuffer.
		DebugLog.log("processReceiveServerTemplateDownloadListXML()");
		
		boolean bResult = true;
		if (receivePayload(m_ReceiveCommand) == false) {
			setErrorState(17, null);
			bResult = false;
		} else {
			// The local reference keeps the buffer reachable for the callback after the field is
			// cleared.
			ByteBuffer bufferListXML = m_BufferReceivePayload;
			try {
				// TemplateDownloadList.xml 로 저장한다.
				final String TEMPLATE_DOWNLOADITEM_XML = "TemplateDownloadList.xml";
				String path = getSDcardPath() + "/YouFrameDevice/TemplateDownload/" + TEMPLATE_DOWNLOADITEM_XML;
				FileOutputStream fos = new FileOutputStream(new File(path));
				BufferedOutputStream bos = new BufferedOutputStream(fos);

				bos.write(m_BufferReceivePayload.array());
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				DebugLog.elog(e.toString());
				setErrorState(17, null);
				bResult = false;
				return bResult;
			} catch (IOException e) {
				DebugLog.elog(e.toString());
				setErrorState(17, null);
				bResult = false;
				return bResult;
			} finally {
				// The buffer is cleared in finally, before the callback below runs; the callback
				// gets the XML that was just saved through bufferListXML.
				clearReceivePayloadBuffer();
			}
			m_nState = STATE_READY;
			if (m_CallBack != null) {
				m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, bufferListXML);
			}
		}
		return bResult;
	}
	
	// 다운로드 할 썸네일 요청
	private boolean processRequestTemplateDownloadThumbnail() {
		// Needs the request XML and an expected count of at least 1; the count decides when the
		// receive step returns to idle.
		boolean bResult = true;
		if (m_objectParam1 == null) {
			setErrorState(23, null);
			bResult = false;
		} else {
			if (m_objectParam2 == null) {
				setErrorState(23, null);
				bResult = false;
			} else {
				m_nThumbnailReceiveTotCnt = (Integer) m_objectParam2;
				m_nThumbnailReceiveCnt = 0;
				if (m_nThumbnailReceiveTotCnt < 1) {
					setErrorState(23, null);
					bResult = false;
				} else {
					byte[] xmlbyte = null;
					
					try {
						xmlbyte = ((String)m_objectParam1).getBytes("utf-8");
					} catch (UnsupportedEncodingException e) {
						DebugLog.elog(e.toString());
						setErrorState(23, null);
						return false;
					}					
					bResult = sendCommand(CommandType.COMMAND_REQUEST_TEMPLATE_DOWNLOAD_THUMBNAIL_XML, xmlbyte.length, xmlbyte);
					if (bResult == false) {
						m_nState = STATE_ERROR;
					} else {
						m_nState = STATE_WAITING_SERVER_COMMAND;
					}
				}
			}
		}
		
		return bResult;
	}
	
	// 다운로드 할 썸네일 받음
	private boolean processReceiveTemplateDownloadThumbnail() {
		// Saves one thumbnail per message. Two fixed template IDs mark image and video thumbnails,
		// whose file names come from marThumbnailInfo at index nItemSubID. Any other ID is a
		// template, whose thumbnail goes to TemplateDownload/<ID>/Thumbnail.png. The thread keeps
		// waiting until the expected count has arrived.
		DebugLog.log("processReceiveTemplateDownloadThumbnail()");
		
		boolean bResult = true;
		if (receivePayload(m_ReceiveCommand) == false) {
			setErrorState(24, null);
			bResult = false;
		} else {
			try {
				String folder = "";
				String file = "";
				if (m_ReceiveCommand.strTemplateID.equals("20000101000001"))
				{
					folder = getSDcardPath() + "/YouFrameDevice/TemplateDownload/Image/";
					if (marThumbnailInfo != null && m_ReceiveCommand.nItemSubID < marThumbnailInfo.size())
					{
						ViewerFileData viewerFileData = marThumbnailInfo.get(m_ReceiveCommand.nItemSubID);
						if (viewerFileData != null)
						{
							file = viewerFileData.file_thumbnail;
						}
					}
				}
				else if (m_ReceiveCommand.strTemplateID.equals("20000101000002"))
				{
					folder = getSDcardPath() + "/YouFrameDevice/TemplateDownload/Video/";
					if (marThumbnailInfo != null && m_ReceiveCommand.nItemSubID < marThumbnailInfo.size())
					{
						ViewerFileData viewerFileData = marThumbnailInfo.get(m_ReceiveCommand.nItemSubID);
						if (viewerFileData != null)
						{
							file = viewerFileData.file_thumbnail;
						}
					}
				} 
				else
				{
					folder = getSDcardPath() + "/YouFrameDevice/TemplateDownload/" + m_ReceiveCommand.strTemplateID + "/";
					file = "Thumbnail.png";
				}
				// The destination must lie under TemplateDownload, because the ID and the names
				// come from the viewer.
				if (isPathInside(getSDcardPath() + "/YouFrameDevice/TemplateDownload", folder + file) == false) {
					throw new IOException("Invalid thumbnail path: " + folder + file);
				}
				YouFrameUtils.CreateDirectory(folder);
				YouFrameUtils.removeFile(folder + file);
				
				FileOutputStream fos = new FileOutputStream(new File(folder + file));
				BufferedOutputStream bos = new BufferedOutputStream(fos);

				bos.write(m_BufferReceivePayload.array());
				bos.flush();
				bos.close();
				
				// An empty payload leaves no file behind.
				if(YouFrameUtils.getFileSize(folder + file) == 0) {
					YouFrameUtils.removeFile(folder + file);
				}
			} catch (FileNotFoundException e) {
				DebugLog.elog(e.toString());
				setErrorState(24, null);
				bResult = false;
				return bResult;
			} catch (IOException e) {
				DebugLog.elog(e.toString());
				setErrorState(24, null);
				bResult = false;
				return bResult;
			} finally {
				clearReceivePayloadBuffer();
			}

			if (bResult == false) {
				m_nState = STATE_ERROR;
			} else {
				m_nThumbnailReceiveCnt++;
				if (m_CallBack != null) {
					m_CallBack.onDownloadProgress(m_nThumbnailReceiveCnt, m_nThumbnailReceiveTotCnt);
				}
				
				// Example: with 5 expected thumbnails, the fifth one returns the thread to idle,
				// and the first four keep it waiting for the next one.
				if (m_nThumbnailReceiveCnt == m_nThumbnailReceiveTotCnt) {
					m_nState = STATE_READY;
				} else {
					m_nState = STATE_WAITING_SERVER_COMMAND;		
				}
			}
		}

		return bResult;
	}
	
	// 이어받기 다운로드 XML 수신
	private boolean processReceiveContinueDownloadXML() {
		// Stores the viewer's record of partly received items, switches the upload into resume
		// mode and goes on to the resource upload.
		DebugLog.log("processReceiveContinueDownloadXML()");
		
		boolean bResult = true;
		if (receivePayload(m_ReceiveCommand) == false) {
			setErrorState(16, null);
			bResult = false;
		} else {
			TemplateDownloadItemXMLParser tdixp = new TemplateDownloadItemXMLParser();
			if (tdixp.Parse(m_BufferReceivePayload) == true) {
				m_CDTemplateData = tdixp.getTemplateData();
				m_ListCDItemData = tdixp.getTemplateDownloadItemDataList();
			}
			// From now on the resource upload skips complete items and starts the others after
			// their last sequence.
			m_bContinueDownload = true;
			m_nState = STATE_SEND_TEMPLATE_RESOURCE;
		}
		
		return bResult;
	}
	
	// 템플릿 삭제 요청
	private boolean processRequestRemoveServerTemplate() {
		// Sends the ID list as UTF-8, using the command code REMOVE_TEMPLATE2; the reply goes to
		// processReceiveResponseRemoveTemplate.
		DebugLog.log("processRequestRemoveServerTemplate()");
		
		boolean bResult = true;
		if (m_objectParam1 == null) {
			setErrorState(25, null);
			bResult = false;
		} else {
			byte[] xmlbyte = null;
			
			try {
				xmlbyte = ((String)m_objectParam1).getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				DebugLog.elog(e.toString());
				setErrorState(25, null);
				return false;
			}					
			// The size field is the UTF-8 byte count, not the string length.
			bResult = sendCommand(CommandType.COMMAND_REQUEST_REMOVE_TEMPLATE2, xmlbyte.length, xmlbyte);
			
			if (bResult == false) {
				m_nState = STATE_ERROR;
			} else {
				m_nState = STATE_WAITING_SERVER_COMMAND;
			}
		}
		
		return bResult;
	}
	
	// 템플릿 삭제 응답
	private boolean processReceiveResponseRemoveTemplate() {
		// Passes the viewer's reply text to the callback and returns to idle.
		DebugLog.log("processReceiveResponseRemoveTemplate()");
		
		boolean bResult = true;
		if (receivePayload(m_ReceiveCommand) == false) {
			setErrorState(26, null);
			bResult = false;
		} else {
			String strRemoveResponse = new String(m_BufferReceivePayload.array());
			m_nState = STATE_READY;
			if (m_CallBack != null) {
				m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, strRemoveResponse);
			}
		}
		
		return bResult;
	}

	// 미리보기 닫기 요청
	private boolean processRequestPreviewClose() {
		// Sends the preview's template ID in the item header with an empty payload; the viewer's
		// reply goes to processReceiveResponsePreviewClose.
		boolean bResult = sendCommand(CommandType.COMMAND_REQUEST_PREVIEW_CLOSE, 24, (String) m_objectParam1, (short) 0, (short) 0, (short) 0, 0, null);
		if (bResult == false) {
			m_nState = STATE_ERROR;
		} else {
			m_nState = STATE_WAITING_SERVER_COMMAND;
		}
		
		return bResult;
	}
	
	// 미리보기 닫기 응답
	private boolean processReceiveResponsePreviewClose() {
		// The reply is a 4-byte integer, passed to the callback.
		DebugLog.log("processReceiveResponsePreviewClose()");
		
		boolean bResult = true;
		if (receivePayload(m_ReceiveCommand) == false) {
			setErrorState(38, null);
			bResult = false;
		} else {
			m_nState = STATE_READY;
			if (m_CallBack != null) {
				m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array()));				
			}
			// Closing the preview ends the activity's exclusive use of the socket, so the 3-second
			// poll runs again.
			setUsingSocketInActivity(false);
		}
		
		return bResult;
	}
	
	
	// playlist.
	// 재생목록 아이템 XML 전송 요청
	private boolean processSendPlaylistItemXML() {
		// Needs both parameters: m_objectParam1 is the playlist ID placed in the item header, and
		// m_objectParam2 is the XML body.
		if (mbSocketDebug)DebugLog.elog("processSendPlaylistItemXML()");
		boolean bResult = false;		
		if (m_objectParam1 == null || m_objectParam2 == null) {
			setErrorState(27, null);
		} else {
			
			byte[] xmlbyte = null;
					
			try {
				xmlbyte = ((String)m_objectParam2).getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				DebugLog.elog(e.toString());
				setErrorState(27, null);
				return bResult;
			}					
			// Example: a 500-byte XML gives a size field of 524 and a remaining size of 500.
			bResult = sendCommand(CommandType.COMMAND_SEND_CLIENT_TEMPLATE_PLAYLIST_ITEM_XML, (24 + xmlbyte.length), (String)m_objectParam1, (short) 0, (short) 0, (short) 0, xmlbyte.length, xmlbyte);
			if (bResult == false) {
				m_nState = STATE_ERROR;
			} else {
				m_nState = STATE_WAITING_SERVER_COMMAND;
			}
		}
		
		return bResult;
	}
	
	// 재생목록 아이템 XML 전송 요청에 대한 응답
	private boolean processReceivePlaylistItemXMLAck() {
		// The ack is a 4-byte integer, passed to the callback.
		if (mbSocketDebug)DebugLog.log("processReceivePlaylistItemXMLAck()");
		
		boolean bResult = true;
		if (receivePayload(m_ReceiveCommand) == false) {
			setErrorState(28, null);
			bResult = false;
		} else {
			m_nState = STATE_READY;
			if (m_CallBack != null) {
				m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array()));				
			}
		}
		
		return bResult;
	}
	
	// 미디어폴더 재생목록 리스트 가져오기
	private boolean processReceiveServerPlaylistXML() {
		// Overwrites PlayList/PlaylistList.xml with the received list; the callback gets null and
		// reads the file.
		DebugLog.log("processReceiveServerPlaylistXML()");
		
		boolean bResult = true;
		if (receivePayload(m_ReceiveCommand) == false) {
			setErrorState(29, null);
			bResult = false;
		} else {
			try {
				final String TEMPLATE_DOWNLOADITEM_XML = "PlaylistList.xml";
				String path = getSDcardPath() + "/YouFrameDevice/PlayList/" + TEMPLATE_DOWNLOADITEM_XML;
				FileOutputStream fos = new FileOutputStream(new File(path));
				BufferedOutputStream bos = new BufferedOutputStream(fos);

				bos.write(m_BufferReceivePayload.array());
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				DebugLog.elog(e.toString());
				setErrorState(29, null);
				bResult = false;
				return bResult;
			} catch (IOException e) {
				DebugLog.elog(e.toString());
				setErrorState(29, null);
				bResult = false;
				return bResult;
			} finally {
				clearReceivePayloadBuffer();
			}	
			m_nState = STATE_READY;
			if (m_CallBack != null) {
				m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);	
			}
		}
		
		return bResult;
	}
	
	// 미디어폴더 재생목록 아이템 XML 요청
	private boolean processRequestServerPlaylistItemXML() {
		// Sends the playlist ID in the item header with no payload; the reply goes to
		// processReceiveServerPlaylistItemXML.
		boolean bResult = false;
		DebugLog.log("processRequestServerPlaylistItemXML()");
		
		if (m_objectParam1 == null) {
			setErrorState(30, null);
		} else {
			bResult = sendCommand(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE_PLAYLIST_ITEM_XML, 24, (String) m_objectParam1, (short) 0, (short) 0, (short) 0, 0, null);
			if (bResult == false) {
				m_nState = STATE_ERROR;
			} else {
				m_nState = STATE_WAITING_SERVER_COMMAND;
			}
		}
		
		return bResult;
	}
	
	// 미디어폴더 재생목록 아이템 XML 요청에 대한 응답
	private boolean processReceiveServerPlaylistItemXML() {
		// Saves the item XML as TemplatePlayListItem.xml in a folder named after the playlist ID
		// found inside that XML.
		DebugLog.log("processReceiveServerPlaylistItemXML()");
		
		boolean bResult = true;
		if (receivePayload(m_ReceiveCommand) == false) {
			setErrorState(31, null);
			bResult = false;
		} else {
			String strServerPlaylistItem = new String(m_BufferReceivePayload.array());
			try {
				String sPlId = "";
				// The ID is the text between the opening and closing playlist_id tags; 13 is the
				// length of the opening tag. Without the closing tag the ID stays empty and the
				// file goes straight into the PlayList folder.
				int idx = strServerPlaylistItem.indexOf("</playlist_id>");
				if (idx != -1) {
					sPlId = strServerPlaylistItem.substring(0, idx);

					idx = sPlId.indexOf("<playlist_id>");
					if (idx != -1) {
						sPlId = sPlId.substring(idx + 13);
					}				
				}				
				
				// The folder name comes from the received XML, so the path must stay under
				// PlayList.
				String path = getSDcardPath() + "/YouFrameDevice/PlayList/" + sPlId;
				if (isPathInside(getSDcardPath() + "/YouFrameDevice/PlayList", path) == false) {
					throw new IOException("Invalid playlist id: " + sPlId);
				}
				if (YouFrameUtils.isDirectory(path) == false) {
					YouFrameUtils.CreateDirectory(path);
				}
				
				path += "/TemplatePlayListItem.xml";
				FileOutputStream fos = new FileOutputStream(new File(path));
				BufferedOutputStream bos = new BufferedOutputStream(fos);

				bos.write(m_BufferReceivePayload.array());
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				DebugLog.elog(e.toString());
				setErrorState(31, null);
				bResult = false;
				return bResult;
			} catch (IOException e) {
				DebugLog.elog(e.toString());
				setErrorState(31, null);
				bResult = false;
				return bResult;
			} finally {
				clearReceivePayloadBuffer();
			}	
			m_nState = STATE_READY;
			if (m_CallBack != null) {
				m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);	
			}
		}
		
		return bResult;
	}

    // 수신받은 템플릿 정보 XML을 파일로 저장한다.
    private boolean processReceiveServerSectionInfoXML() {
        // Overwrites PlayList/TmpltInfo.xml with the received section info; the error code 29 is
        // shared with the playlist list handler.
        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(29, null);
            return false;
        }

        try {
            // 해당 경로에 파일이 있으면 제거한다.
            final String strXml = getSDcardPath() + "/YouFrameDevice/PlayList/" //$NON-NLS-1$
                    + "TmpltInfo.xml";
            YouFrameUtils.removeFile(strXml);
            File xmlFile = new File(strXml);
            FileOutputStream fos = new FileOutputStream(xmlFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bos.write(m_BufferReceivePayload.array());
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {
            DebugLog.elog(e.toString());
            setErrorState(29, null);
            return false;
        } catch (IOException e) {
            DebugLog.elog(e.toString());
            setErrorState(29, null);
            return false;
        } finally {
            clearReceivePayloadBuffer();
        }

        m_nState = STATE_READY;

        // 콜백함수를 마지막에 호출한다.
        if (m_CallBack != null) {
            m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
        }
        return true;
    }

    // 스케줄이 아닌 플레이리스트를 재생시키기 위한 요청
    private boolean processRequestPlayPlaylist(boolean bTmpPlaylist)
    {
        // The playlist ID travels in the item header with an empty payload; the temporary variant
        // changes only the command code.
        DebugLog.log("processRequestPlayPlaylist()");

        // Null예외발생
        if(m_objectParam1 == null)
        {
            setErrorState(32, null);
            return false;
        }

        // 임시 Playlist 여부에 따라 명령을 선택
        int nCmd = 0;
        if(bTmpPlaylist == true)
        {
            nCmd = CommandType.COMMAND_REQUEST_PLAY_TEMPLATE_PLAYLIST_TMP;
        }
        else
        {
            nCmd = CommandType.COMMAND_REQUEST_PLAY_TEMPLATE_PLAYLIST;
        }

        boolean bResult = sendCommand(nCmd, 24, (String)m_objectParam1, (short) 0, (short) 0, (short) 0, 0, null);

        if (!bResult)
        {
            // 전송 오류
            m_nState = STATE_ERROR;
        }
        else
        {
            // 서버의 응답을 기다린다.
            m_nState = STATE_WAITING_SERVER_COMMAND;
        }

        return bResult;
    }

    // Play Playlist 응답 패킷 처리
    private boolean processReceiveResponsePlayPlaylist()
    {
        // Unlike most handlers, this one calls the callback before it chooses the next state.
        DebugLog.log("processReceiveResponsePlayPlaylist()");

        boolean bResult = true;
        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(33, null);
            bResult = false;
        } else {
            // 수신된 데이터를 Int형으로 변환
            final int nAck = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());

            if(m_CallBack != null)
            {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, nAck);
            }

            // 응답값이 2이면 계속 서버를 기다린다.
            if(nAck == 2)
            {
                m_nState = STATE_WAITING_SERVER_COMMAND;
            }
            else
            {
                m_nState = STATE_READY;
            }
        }

        return bResult;
    }

    // Stop Playlist 요청
    private boolean processRequestStopPlaylist() {

        // Sends the playlist ID in the item header with an empty payload, like the play request.
        DebugLog.log("processRequestStopPlaylist()");

        // Null예외발생
        if(m_objectParam1 == null)
        {
            setErrorState(34, null);
            return false;
        }


        // 데이터 전송
        boolean bResult = sendCommand(CommandType.COMMAND_REQUEST_STOP_TEMPLATE_PLAYLIST, 24, (String)m_objectParam1, (short) 0, (short) 0, (short) 0, 0, null);

        if (!bResult) {
            // 전송 오류
            m_nState = STATE_ERROR;
        } else {
            // 서버의 응답을 기다린다.
            m_nState = STATE_WAITING_SERVER_COMMAND;

        }

        return bResult;
    }

    // Stop Playlist 응답 패킷 처리
    private boolean processReceiveResponseStopPlaylist()
    {
        // The ack is a 4-byte integer passed to the callback after the state returns to idle.
        DebugLog.log("processReceiveResponseStopPlaylist()");

        boolean bResult = true;
        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(35, null);
            bResult = false;
        } else {
            // 수신된 데이터를 Int형으로 변환
            final int nAck = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());

            m_nState = STATE_READY;
            // 콜백함수를 마지막에 호출한다.
            if(m_CallBack != null)
            {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, nAck);
            }
        }

        return bResult;
    }

    // Remove Playlist 요청
    private boolean processRequestRemovePlaylist() {
        // The payload here is removal XML, not a bare ID, and its size is the UTF-8 byte count.
        DebugLog.log("processRequestRemovePlaylist()");

        // 예외발생
        if(m_objectParam1 == null)
        {
            setErrorState(36, null);
            return false;
        }

        if(mbSocketDebug)
        {
            final String strDBuf = "processRequestRemovePlaylist()\n" + (String)m_objectParam1;
            DebugLog.elog(strDBuf);
        }

        // XML은 UTF-8의 바이트 배열을 전송
        byte[] xmlbyte;
        try {
            xmlbyte = ((String) m_objectParam1).getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            DebugLog.elog(e.toString());
            setErrorState(36, null);
            return false;
        }

        // XML 데이터 전송
        boolean bResult = sendCommand(CommandType.COMMAND_REQUEST_REMOVE_PLAYLIST, xmlbyte.length, xmlbyte);
        if (!bResult) {
            // 전송 오류
            m_nState = STATE_ERROR;
        } else {
            // 서버의 응답을 기다린다.
            m_nState = STATE_WAITING_SERVER_COMMAND;
        }

        return bResult;
    }

    // Remove Playlist 응답 패킷 처리
    private boolean processReceiveResponseRemovePlaylist()
    {
        // Passes the viewer's reply text to the callback.
        DebugLog.log("processReceiveResponseRemovePlaylist()");

        boolean bResult = true;
        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(37, null);
            bResult = false;
        } else {
            // 수신된 데이터를 String을 변환
            final String strRemoveResponse = new String(m_BufferReceivePayload.array());

            m_nState = STATE_READY;
            // 콜백함수를 마지막에 호출한다.
            if(m_CallBack != null)
            {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, strRemoveResponse);
            }
        }

        return bResult;
    }

    // 서버에서 받은 현재 재생중인 PlaylistID 응답을 처리함
    private boolean processReceiveResponsePlayingPlaylistID() {
        // Reply layout: character 0 is 1 when playing by schedule, characters 1 to 14 are the
        // playlist ID, then come the weekday (1 digit), hour and minute (2 digits each). Example:
        // 1, a 14-character ID, then 3, 09 and 30 give schedule true, weekday 3, hour 9 and minute
        // 30. A reply nobody waited for keeps the thread listening, and any parked command is
        // replayed at the end.
        boolean bResult = true;

        DebugLog.log("processReceiveResponsePlayingPlaylistID()");

        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(44, null);
            bResult = false;
        } else {
            // 수신된 데이터를 String을 변환
            final String strResponse = new String(m_BufferReceivePayload.array());

            // Replies shorter than 15 characters reset the playing state to empty.
            if(strResponse.length() >= 15)
            {
                // 첫 글자는 스케쥴 재생 여부, 이후 14자는 Playlist ID
                mbPlayingBySchedule = strResponse.substring(0, 1).equals("1") ? true : false;
                mPlayingPlaylistId = strResponse.substring(1, 15);
            }
            else
            {
                mbPlayingBySchedule = false;
                mPlayingPlaylistId = "";
            }

            // The time fields are read only from replies of at least 22 characters; shorter ones
            // reset them to 0.
            if(strResponse.length() >= 22)
            {
                // 재생 시각의 Weekday, Hour, Min 값을 읽는다.
                mPlayingTimeWeekday = YouFrameUtils.getSafeInteger(strResponse.substring(15, 16));
                mPlayingTimeHour = YouFrameUtils.getSafeInteger(strResponse.substring(16, 18));
                mPlayingTimeMin = YouFrameUtils.getSafeInteger(strResponse.substring(18, 20));
            }
            else
            {
                mPlayingTimeWeekday = 0;
                mPlayingTimeHour = 0;
                mPlayingTimeMin = 0;
            }

            if(mbWaitingPlayingPlId == false)
            {
                // 재생중인 Playlist ID요청을 기다리지 않던 중에 받은 응답
                m_nState = STATE_WAITING_SERVER_COMMAND;

                if(mbSocketDebug)
                {
                    DebugLog.elog("processReceiveResponsePlayingPlaylistID() Not mbWaitingPlayingPlId => STATE_WAITING_SERVER_COMMAND");
                }
            }
            else
            {
                mbWaitingPlayingPlId = false;

                m_nState = STATE_READY;
                // 콜백함수를 마지막에 호출한다.
                if(m_CallBack != null)
                {
                    m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
                }
            }

            // Pending 명령이 있는지 확인 및 실행
            if(mPendingCmd != 0)
            {
                if(mbSocketDebug)
                {
                    DebugLog.elog("Send mPendingCmd.. " + String.format("0x%x", mPendingCmd));
                }

                // The replay goes through setThreadState, which now sees no pending wait and
                // dispatches the command normally.
                setThreadState(mPendingCmd, mPendingParam1, mPendingParam2);

                mPendingCmd = 0;
                mPendingParam1 = null;
                mPendingParam2 = null;
            }
        }

        return bResult;
    }

    // 스크린 전환 종료 통지를 처리함
    private boolean processReceiveScreenSwitchingEnd()
    {
        // A header-only notification; the callback gets its command code.
        DebugLog.log("processReceiveScreenSwitchingEnd()");

        boolean bResult = true;

        m_nState = STATE_READY;

        // 콜백함수를 마지막에 호출한다.
        if(m_CallBack != null)
        {
            m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
        }

        return bResult;
    }

    // 요청에 대한 응답으로 서버에서 받은 리소스목록에 대해 처리함
    private boolean processReceiveResponseServerResourceList() {

        // ResourceListParser Class
        ResourceListItemParser parser;
        // Builds marNewFont as the local fonts whose path is not listed by the viewer as a Font
        // resource. During the handshake the next step follows: the full font list for 1.13+
        // viewers, or the end of the handshake for older ones. Outside the handshake the callback
        // is told. Example: local fonts A and B, with the viewer listing A, leave marNewFont
        // holding B.
        ArrayList<ResourceListItemParser.ResourceItem> arRscItem;

        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(39, null);
            return false;
        } else {
            parser = new ResourceListItemParser();

            if (!parser.Parse(m_BufferReceivePayload)) {
                clearReceivePayloadBuffer();
                setErrorState(39, null);
                return false;
            } else {
                clearReceivePayloadBuffer();

                // 해당 데이터를 가져옴
                arRscItem = parser.getResourceItemList();

                // 서버에 없는 폰트로 새로운 폰트 리스트를 만든다.
                marNewFont = new ArrayList<String>();

                // Without a local font list, marNewFont stays empty.
                if (marCurFont != null && marNewFont != null) {

                    for (int i = 0; i < marCurFont.size(); i++) {
                        final String strCurPath = marCurFont.get(i);
                        boolean bFound = false;

                        for (int j = 0; j < arRscItem.size(); j++) {
                            final ResourceListItemParser.ResourceItem item = arRscItem
                                    .get(j);

                            if (item != null) {
                                if (item.mRscType.equals("Font")) {
                                    if (strCurPath.equals(item.mRscPath)) {
                                        bFound = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // 해당 Font List와 매치되지 않으면 새로운 폰트리스트에 추가한다
                        if (!bFound) {
                            marNewFont.add(strCurPath);
                        }
                    }
                }

                parser.releaseParser();
            }
        }

        m_nState = STATE_READY;

        // 콜백함수를 마지막에 호출한다.
        if (mbInitChecking) {
            // If the full font list cannot be queued, the handshake ends here rather than waiting
            // for a reply that will not come.
            if(mfVersion >= 1.13f)
            {
                // 서버버전이 1.13보다 크거나 같으면 통합된 에디터와 뷰어간 폰트 리스트 교환 네트워크 구문을 사용한다.
                if(!sendEditorAllFontList())
                {
                    mbInitChecking = false;
                    DebugLog.ilog("processReceiveResponseServerResourceList() Failed to Send EditorAllFontList");
                }
            }
            else
            {
                // 서버버전이 1.13보다 작은 경우 단순히 여기서 종료하면 된다.
                mbInitChecking = false;
            }
        } else if (m_CallBack != null) {
            m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
        }

        return true;
    }

    // 서버에서 받은 최신 송신 가능 리스트를 저장한다.
    private boolean processReceiveResponseServerTemplateTypeXML()
    {
        // Stores the viewer's template types and rebuilds marNewTmpltType as the local types whose
        // group and type pair the viewer lacks. Example: local (1,2) and (1,3) against viewer
        // (1,2) leave (1,3). During the handshake the resource list request follows; otherwise the
        // callback is told.
        DebugLog.log("processReceiveResponseServerTemplateTypeXML()");

        // TemplateTypeXMLParser Class
        TemplateTypeXMLParser parser;

        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(40, null);
            return false;
        }
        else
        {
            parser = new TemplateTypeXMLParser();

            if (!parser.Parse(m_BufferReceivePayload)) {
                clearReceivePayloadBuffer();
                setErrorState(40, null);
                return false;
            }
            else
            {
                clearReceivePayloadBuffer();

                // 해당 데이터를 가져옴
                marViewerTmpltType = parser.getTemplateTypeDataList();

                // DB의 Template Type List와 Viewer Template Type List를 비교하여
                // 새로운 Template type List를 업데이트한다.
                if(marNewTmpltType != null)
                {
                    marNewTmpltType.clear();
                    marNewTmpltType = null;
                }

                marNewTmpltType = new ArrayList<TemplateTypeData>();

                if(marViewerTmpltType == null)
                {
                    DebugLog.elog("processReceiveResponseServerTemplateTypeXML marViewerTmpltType = null 111 .......................");
                }

                // A missing local list, for example a failed TemplateType2.xml parse, leaves
                // marNewTmpltType empty, so no frame XML is ever sent ahead of a template.
                if ((marCurTmpltType != null) && (marViewerTmpltType != null) && (marNewTmpltType != null)) {

                    for (int i = 0; i < marCurTmpltType.size(); i++) {
                        final TemplateTypeData curTTD = marCurTmpltType
                                .get(i); // DB의 템플릿리스트

                        if (curTTD != null) {
                            boolean bFound = false;

                            for (int j = 0; j < marViewerTmpltType.size(); j++) {
                                final TemplateTypeData vwrTTD = marViewerTmpltType
                                        .get(j);

                                if (vwrTTD != null) {
                                    if ((vwrTTD.nTemplateGroup == curTTD.nTemplateGroup)
                                            && (vwrTTD.nTemplateType == curTTD.nTemplateType)) {
                                        bFound = true;
                                        break;
                                    }
                                }
                            }

                            // DB에는 있으나 뷰어에는 없는 항목은 새로운 리스트에 추가한다.
                            if (!bFound) {
                                marNewTmpltType.add(curTTD);
                            }
                        }
                    }
                }
            }
        }

        m_nState = STATE_READY;

        // 콜백함수를 마지막에 호출한다.
        if(mbInitChecking)
        {
            setThreadState(CommandType.COMMAND_REQUEST_RESOURCE_LIST, null, null);
        }
        else
        {
            if(m_CallBack != null)
            {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
            }
        }

        return true;
    }

    // 서버로 새로운 템플릿 파일을 송신한다.
    private boolean processSendNewTemplateFrameXML() {
        // Sends the frame XML named by mPendingFrameXml from the local Template folder as a plain
        // payload without an item header. The viewer's ack leads back into the template send.
        boolean bResult = false;

        if(isRobustDataTransferAvailable()) // 강력한 데이터 송/수신이 가능하면 Manager를 사용한다.
        {
            bResult = mDataTransferManager.processSendNewTemplateFrameXML();
        }
        else // 그 외에는 기존 방식 사용
        {
            final String strTemplatePath = getSDcardPath() + "/YouFrameDevice/Template/" + mPendingFrameXml; //$NON-NLS-1$

            // 대상 Template이 존재하는지 조사
            if (!YouFrameUtils.FileExists(strTemplatePath)) {
                setErrorState(41, null);
                return false;
            } else {
                // 해당 Template File의 정보를 가져와 담는다.
                final File file = new File(strTemplatePath);

                try {
                    // The size field is the file length; there is no item header to add.
                    bResult = sendCommand(CommandType.COMMAND_SEND_NEW_TEMPLATE_FRAME_XML, (int) file.length(), YouFrameUtils.getBytesFromFile(file));
                } catch (IOException e) {
                    DebugLog.log(e.toString());
                    bResult = false;
                }

                if (!bResult) {
                    // 전송 오류
                    m_nState = STATE_ERROR;
                } else {
                    // 서버의 응답을 기다린다.
                    m_nState = STATE_WAITING_SERVER_COMMAND;
                }
            }
        }

        return bResult;
    }


    // 서버로 새로운 템플릿 파일 송신에 대한 응답 처리함
    private boolean processReceiveNewTemplateFrameXMLAck() {

        // Removes the sent type from marNewTmpltType so the frame goes out only once, then resumes
        // the template send that was interrupted.
        boolean bResult = true;

        if(isRobustDataTransferAvailable()) // 강력한 데이터 송/수신이 가능하면 Manager를 사용한다.
        {
            bResult = mDataTransferManager.processReceiveNewTemplateFrameXMLAck();
        }
        else
        {
            if (!receivePayload(m_ReceiveCommand)) {
                setErrorState(42, null);
                return false;
            } else {
                bResult = true;

                // 해당 Template 정보를 지정된 리스트에서 제거시키고 다음으로 이동한다.
                if (marNewTmpltType != null) {
                    for (int i = 0; i < marNewTmpltType.size(); i++) {
                        final TemplateTypeData t = marNewTmpltType.get(i);

                        if (t != null) {
                            if (t.strTemplateFileName.equals(mPendingFrameXml)) {
                                marNewTmpltType.remove(i);
                                break;
                            }
                        }
                    }
                }

                // The check is off on resume, so the same template is not examined for a frame XML
                // again.
                if (mbSendingPreview) {
                    processSendPreviewTemplateXML(false);
                } else {
                    processSendTemplateXML(false);
                }
            }


        }
        return bResult;
    }


    // Schedule XML을 서버에 전송함
    private boolean processSendScheduleXML()
    {
        // Sends the schedule XML as UTF-8 bytes; the reply goes to processReceiveScheduleXMLAck.
        DebugLog.log("processSendScheduleXML()");

        boolean bResult = false;

        // XML은 UTF-8의 바이트 배열을 전송
        if(m_objectParam1 == null)
        {
            setErrorState(45, null);
            return false;
        }

        byte[] xmlbyte;
        try {
            xmlbyte = ((String) m_objectParam1).getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            DebugLog.elog(e.toString());
            setErrorState(45, null);
            return false;
        }

        // XML 데이터 전송
        bResult = sendCommand(CommandType.COMMAND_SEND_CLIENT_SCHEDULE_XML, xmlbyte.length, xmlbyte);
        if (!bResult) {
            // 전송 오류
            m_nState = STATE_ERROR;
        } else {
            // 서버의 응답을 기다린다.
            m_nState = STATE_WAITING_SERVER_COMMAND;
        }

        return bResult;
    }

    // 서버로 Schedule XML 전송에 대한 응답 처리함
    private boolean processReceiveScheduleXMLAck()
    {
        // The ack payload is read but not passed on; the callback gets null.
        DebugLog.log("processReceiveScheduleXMLAck()");

        boolean bResult = true;

        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(46, null);
            bResult = false;
        } else {
            m_nState = STATE_READY;

            // 콜백함수를 마지막에 호출한다.
            if(m_CallBack != null)
            {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
            }
        }

        return bResult;
    }

    // 서버로부터 Schedule/Schedule.xml 데이터를 응답받은 후 처리 수행함
    private boolean processReceiveServerScheduleXML() {
        // Overwrites Schedule/Schedule.xml with the received schedule; the callback gets null and
        // reads the file.
        DebugLog.log("processReceiveServerScheduleXML()");

        boolean bResult = true;

        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(47, null);
            bResult = false;
        } else {
            try {
                // 수신 데이터를 파일로 저장한다.
                final String strXml = getSDcardPath() + "/YouFrameDevice/Schedule/" //$NON-NLS-1$
                        + "Schedule.xml";
                File xmlFile = new File(strXml);
                FileOutputStream fos = new FileOutputStream(xmlFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                bos.write(m_BufferReceivePayload.array());
                bos.flush();
                bos.close();
            } catch (FileNotFoundException e) {
                DebugLog.elog(e.toString());
                setErrorState(47, null);
                return false;
            } catch (IOException e) {
                DebugLog.elog(e.toString());
                setErrorState(47, null);
                return false;
            } finally {
                clearReceivePayloadBuffer();
            }

            m_nState = STATE_READY;

            // 콜백함수를 마지막에 호출한다.
            if (m_CallBack != null) {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
            }
        }

        return bResult;
    }

    // 서버로부터 장치맵핑 XML 데이터를 응답받아 파일로 저장함
    private boolean processReceiveDeviceMapping() {
        // Overwrites TemplateDownload/cw_device_mapping.xml with the received mapping; the
        // callback gets null and reads the file.
        boolean bResult = true;

        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(76, null);
            bResult = false;
        } else {
            try {
                // 수신 데이터를 파일로 저장한다.
                final String strXml = getSDcardPath() + "/YouFrameDevice/" + "TemplateDownload/" + "cw_device_mapping.xml"; //$NON-NLS-1$
                File xmlFile = new File(strXml);
                FileOutputStream fos = new FileOutputStream(xmlFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                bos.write(m_BufferReceivePayload.array());
                bos.flush();
                bos.close();
            } catch (FileNotFoundException e) {
                DebugLog.elog(e.toString());
                setErrorState(76, null);
                return false;
            } catch (IOException e) {
                DebugLog.elog(e.toString());
                setErrorState(76, null);
                return false;
            } finally {
                clearReceivePayloadBuffer();
            }

            m_nState = STATE_READY;

            // 콜백함수를 마지막에 호출한다.
            if (m_CallBack != null) {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
            }
        }

        return bResult;
    }

    // 서버로 CoolWall Preview XML를 전송한다.
    private boolean processSendCwPreview()
    {
        // Same send pattern as processSendScheduleXML, and it shares that method's error code 45.
        boolean bResult = false;

        // XML은 UTF-8의 바이트 배열을 전송
        if(m_objectParam1 == null)
        {
            setErrorState(45, null);
            return false;
        }

        byte[] xmlbyte;
        try {
            xmlbyte = ((String) m_objectParam1).getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            DebugLog.elog(e.toString());
            setErrorState(45, null);
            return false;
        }

        // XML 데이터 전송
        bResult = sendCommand(CommandType.COMMAND_CW_SEND_PREVIEW, xmlbyte.length, xmlbyte);
        if (!bResult) {
            // 전송 오류
            m_nState = STATE_ERROR;
        } else {
            // 응답이 있을때 까지 대기하기 위해 상태 설정
            m_nState = STATE_WAITING_SERVER_COMMAND;
        }

        return bResult;
    }

    // 서버로 CoolWall Preview XML 전송에 대한 응답 처리함
    private boolean processReceiveCwPreviewAck()
    {
        // The ack is a 4-byte integer passed to the callback; a failed read reports error 46,
        // shared with the schedule ack.
        boolean bResult = true;

        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(46, null);
            bResult = false;
        } else {
            m_nState = STATE_READY;

            // 콜백함수를 마지막에 호출한다.
            if(m_CallBack != null)
            {
                // 수신된 데이터를 Int형으로 변환
                final int nAck = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, nAck);
            }
        }

        return bResult;
    }

    // 서버로 CoolWall Preview XML Close CMD 전송함
    private boolean processRequestCwPreviewClose()
    {
        // Sends the template ID in the item header with an empty payload; the ack goes to
        // processReceiveCwPreviewCloseAck.
        boolean bResult = sendCommand(CommandType.COMMAND_CW_CLOSE_PREVIEW, 24, (String)m_objectParam1, (short) 0, (short) 0, (short) 0, 0, null);

        if (!bResult) {
            // 전송 오류
            m_nState = STATE_ERROR;
        } else {
            // 응답이 있을때 까지 대기하기 위해 상태 설정
            m_nState = STATE_WAITING_SERVER_COMMAND;

        }

        return bResult;
    }

    // 서버로부터 CoolWall Preview XML Close CMD의 ACK 받으면 처리함
    private boolean processReceiveCwPreviewCloseAck()
    {
        // Also ends the activity's exclusive use of the socket, so the 3-second poll runs again.
        boolean bResult = true;

        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(38, null);
            bResult = false;
        } else {
            m_nState = STATE_READY;

            // 콜백함수를 마지막에 호출한다.
            if (m_CallBack != null) {
                // 수신된 데이터를 Int형으로 변환
                final int nAck = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, nAck);
            }

            // 액티비티의 소켓 사용 플래그를 해제한다.
            setUsingSocketInActivity(false);
        }

        return bResult;
    }

    // CoolWall Test Display 수행함
    private boolean processRequestPresentationDisplay()
    {
        // Sends the display type as a 4-byte integer; m_objectParam1 must be an Integer.
        DebugLog.log("processRequestPresentationDisplay()"); //$NON-NLS-1$

        // 예외발생
        if(m_objectParam1 == null)
        {
            setErrorState(48, null);
            return false;
        }
        else
        {
            int nDisplayType = ((Integer)m_objectParam1).intValue();

            // 데이터 전송
            boolean bResult = sendCommand(CommandType.COMMAND_REQUEST_PRESENTATION_DISPLAY, nDisplayType);
            if (!bResult) {
                // 전송 오류
                m_nState = STATE_ERROR;
            } else {
                // 서버의 응답을 기다린다.
                m_nState = STATE_WAITING_SERVER_COMMAND;
            }

            return bResult;
        }
    }

	/**
	 * Always records the presentation index from the reply. Only a reply the caller waits for
	 * returns to idle and calls the callback; any other reply keeps the thread listening.
	 */
	private boolean processReceiveResponsePresentationAck() {
		DebugLog.log("processReceiveResponsePresentationAck()");
		boolean bResult = true;
		if(!receivePayload(m_ReceiveCommand)) {
			setErrorState(49, null);
			bResult = false;
		}
		else {
			mnPresentationIdx = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());
			if(!mbWaitingPresIndex) {
				m_nState = STATE_WAITING_SERVER_COMMAND;
			}
			else {
				m_nState = STATE_READY;
				if(m_CallBack != null)
					m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
			}
		}
		return bResult;
	}
	
	/**
	 * First message of every connection. Code 1 admits this client and starts the version request.
	 * Code 0 shows popup 0 and waits for the user's choice. Code 3 sends a stored password for the
	 * last device's query if there is one, and otherwise prompts with popup 6. Code 4 always
	 * prompts. m_bReady is set here so that these follow-up commands pass setThreadState during
	 * the handshake.
	 */
	private boolean processReceiveResponseConnect() {
		boolean bResult = true;
		if(!receivePayload(m_ReceiveCommand)) {
			setErrorState(43, null);
			bResult = false;
		}
		else {
			int nResponse = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());
			m_nState = STATE_READY;
			if(m_CallBack != null)
				m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, nResponse);
			
			m_bReady = true;
			if(mbCheckExistingUser) {
				if(nResponse == 0) { 
					if(m_CallBack != null)
						m_CallBack.onPopupNotify(0);
				}
				else if(nResponse == 1) { 
					mbCheckExistingUser = false;
					setThreadState(CommandType.COMMAND_REQUEST_VERSION, null, null);
				}
				else if(nResponse == 3) {
					// The stored password's key is Password_ followed by the query string saved at
					// discovery.
					SharedPreferences pref = m_context.getSharedPreferences("YouFrameEditor", 0);
					String lastQuery = pref.getString("LastPasswordQuery", "");
					String password = pref.getString("Password_" + lastQuery, "");	
					if(password == null || password.length() == 0) {
						if(m_CallBack != null) {
							mbWaitingPasswordInput = true;
							m_CallBack.onPopupNotify(6);
						}
					}
					else {
						setThreadState(CommandType.COMMAND_REQUEST_PASSWORD_CHECK, null, null);
					}
				}
				else if(nResponse == 4) {
					if(m_CallBack != null) {
						mbWaitingPasswordInput = true;
						m_CallBack.onPopupNotify(6);
					}
				}
			}
		}
		return bResult;
	}
	/**
	 * Runs on the caller's thread through setThreadState. It sends the password stored for the
	 * last query as its raw bytes, and an empty string when none is stored.
	 */
	private boolean processRequestPasswordCheck() {
		mbWaitingPasswordInput = false;
		SharedPreferences pref = m_context.getSharedPreferences("YouFrameEditor", 0);
		String query = pref.getString("LastPasswordQuery", "");
		String password = pref.getString("Password_" + query, "");	
		
		boolean bResult = true;
		if(bResult) bResult = sendCommand(CommandType.COMMAND_REQUEST_PASSWORD_CHECK, password.length(), password.getBytes());
		
		if(!bResult) {
			m_nState = STATE_ERROR;
		}
		else {
			m_nState = STATE_WAITING_SERVER_COMMAND;
		}	
		return bResult;
	}
	/**
	 * Another client's disconnect was confirmed, so this client continues the handshake with the
	 * version request.
	 */
	private boolean processReceiveResponseOtherClientDisconnect() {
		DebugLog.log("processReceiveResponseOtherClientDisconnect()");
		boolean bResult = true;
		m_nState = STATE_READY;
		if(m_CallBack != null)
			m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
		mbCheckExistingUser = false;
		setThreadState(CommandType.COMMAND_REQUEST_VERSION, null, null);
				
		return bResult;
	}
	/**
	 * Sends the time text prepared in processReceiveServerVersion; the size field is the string
	 * length, which matches the byte count for these digits.
	 */
	private boolean processRequestSystemTimeChange() {
		boolean bResult;
		if(m_objectParam1 == null) {
			setErrorState(50, null);
			bResult = false;
		}
		else {
			String strPayload = (String)m_objectParam1;
			bResult = sendCommand(CommandType.COMMAND_REQUEST_SYSTEM_TIME_CHANGE, strPayload.length(), strPayload.getBytes());
			if(!bResult) {
				m_nState = STATE_ERROR;
			}
			else {
				m_nState = STATE_WAITING_SERVER_COMMAND;
			}
		}
		return bResult;
	}
	/**
	 * During the handshake the next step is the template type request; outside it the reply is
	 * only read.
	 */
	private boolean processReceiveSystemTimeChange() {
		boolean bResult = true;
		if(!receivePayload(m_ReceiveCommand)) {
			setErrorState(51, null);
			bResult = false;
		}
		else {
			m_nState = STATE_READY;
			if(mbInitChecking) {
				m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
				setThreadState(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE_TYPE_XML, null, null);
			}
		}	
					
		return bResult;
	}
	/**
	 * Shows a warning dialog on the active activity and continues the handshake with the template
	 * type request when OK is pressed; without an active activity it continues at once. It
	 * inflates views and shows a dialog, so it has to run on the UI thread, which is why handler
	 * message 20 reaches it.
	 */
	private void popUpViewerSystemTimeWarnDlg() {
		Activity topActivity = SlideTagManager.getInstance().mActiveActivity;
		if(topActivity == null) {
			m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
			setThreadState(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE_TYPE_XML, null, null);
		}
		else {
			LinearLayout loTitle = (LinearLayout)View.inflate(topActivity, R.layout.popup_title, null);
			TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
			if(tvTitle != null) tvTitle.setText(R.string.system_time);		
			LinearLayout loBody = (LinearLayout)View.inflate(topActivity, R.layout.popup_body_text, null);
			TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
			if(tvText != null) tvText.setText(R.string.system_time_warn);		
			new AlertDialog.Builder(topActivity)
														.setCustomTitle(loTitle)
														.setView(loBody)
														.setPositiveButton(m_context.getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
																				public void onClick(DialogInterface dialog, int whichButton){
																					m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
																					setThreadState(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE_TYPE_XML, null, null);
																        }
																    })
														.show();
		}

	}	
	
	/**
	 * Two-way font sync. Fonts in the viewer's list but missing locally go to marFontDownload, and
	 * names that would resolve outside Fonts are dropped. Local fonts missing from the viewer's
	 * list go to marFontUpload. Example: viewer A and B, local B and C, give download A and upload
	 * C. If anything must be downloaded, only the download starts; the upload starts only when
	 * nothing is missing locally. With nothing to do, the callback gets the upload-complete code.
	 */
	private boolean processReceiveSyncFontListXML() {
		boolean bResult = false;
		DebugLog.log("processReceiveSyncFontListXML()");
		if(!receivePayload(m_ReceiveCommand)) {
			setErrorState(52, null);
		}
		else {
			if(marFontDownload != null) marFontDownload.clear();
			else marFontDownload = new ArrayList<String>();
			if(marFontUpload != null) marFontUpload.clear();
			else marFontUpload = new ArrayList<String>();
			
			FontListXMLParser fontParser = new FontListXMLParser();			
			if(fontParser.Parse(m_BufferReceivePayload)) {
				ArrayList<FontItemData> arFontItemList = fontParser.getFontItemDataList();
				ArrayList<String> arFontPath = YouFrameFontUtils.getFontsList(false, true, getSDcardPath() + "/YouFrameDevice/Fonts/");
				for(int i = 0; i < arFontItemList.size(); i++) {
					FontItemData data = arFontItemList.get(i);
					if(data == null || data.strFontName == null) continue;
					boolean bFound = false;
					for(int j = 0; j < arFontPath.size(); j++) {
						if(data.strFontName.equals(arFontPath.get(j))) {
							bFound = true;
							break;
						}
					}
					// The name comes from the viewer and becomes a file name under Fonts, so it
					// must stay inside that folder.
					if(bFound == false && isPathInsideFolder(getSDcardPath() + "/YouFrameDevice/Fonts/", data.strFontName)) marFontDownload.add(data.strFontName);
				}
				for(int i = 0; i < arFontPath.size(); i++) {
					String path = arFontPath.get(i);
					if(path == null) continue;
					boolean bFound = false;
					for(int j = 0; j < arFontItemList.size(); j++) {
						if(arFontItemList.get(j) == null) continue;
						if(path.equals(arFontItemList.get(j).strFontName)) {
							bFound = true;
							break;
						}
					}
					if(bFound == false) marFontUpload.add(path);
				}
				fontParser.releaseParser();
				arFontPath.clear();
				clearReceivePayloadBuffer();
				m_nState = STATE_READY;
				if(marFontDownload.size() == 0 && marFontUpload.size() == 0) {
					if(m_CallBack != null) m_CallBack.onReturnValue(CommandType.COMMAND_SYNC_FONT_UPLOAD_COMPLETE, null);
				}
				else if(marFontDownload.size() > 0) setThreadState(CommandType.COMMAND_REQUEST_SYNC_FONT_DOWNLOAD, getFontListXmlString(marFontDownload), marFontDownload.size());
				else if(marFontUpload.size() > 0) setThreadState(CommandType.COMMAND_REQUEST_SYNC_FONT_UPLOAD_READY, getFontListXmlString(marFontUpload), marFontUpload.size());
				
				bResult = true;
			}
			else {
				clearReceivePayloadBuffer();
				setErrorState(52, null);
			}
		}
		
		return bResult;
	}
	/**
	 * Resolves the name relative to the folder and requires the result to lie strictly inside it,
	 * so a name such as ../x is rejected. An IOException counts as outside.
	 */
	private static boolean isPathInsideFolder(String folder, String name) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		}
		catch(IOException e) {
			return false;
		}
	}
	/**
	 * Resets the received count and sends the name list; the viewer then sends one font file per
	 * name, identified by its index.
	 */
	private boolean processRequestSyncFontDownload() {
		boolean bResult = false;
		DebugLog.log("processRequestSyncFontDownload()");
		if(m_objectParam1 == null) {
			setErrorState(53, null);
		}
		else if(m_objectParam2 == null) {
			setErrorState(53, null);
		}
		else {
			m_nSyncFontDownReceived = 0;
			byte[] xmlbyte = null;
			try {
				String xmlString = (String)m_objectParam1;
				xmlbyte = xmlString.getBytes("utf-8");
			}
			catch(UnsupportedEncodingException e) {
				DebugLog.elog(e.toString());
				setErrorState(53, null);
				return bResult;
			}
			bResult = sendCommand(CommandType.COMMAND_REQUEST_SYNC_FONT_DOWNLOAD, xmlbyte.length, xmlbyte);
			if(!bResult) {
				m_nState = STATE_ERROR;
			}
			else {
				m_nState = STATE_WAITING_SERVER_COMMAND;
			}
		}
		return bResult;
	}
	private boolean processReceiveSyncFontDownload() {
		return onReceiveDownFontFile();
	}	
	/**
	 * Streams one font file straight from the socket to Fonts/<name>, with the name chosen by
	 * nItemID as an index into marFontDownload. No payload buffer is used, so memory stays at 4096
	 * bytes per read.
	 */
	private boolean onReceiveDownFontFile() {
		boolean bResult = false;

		if(marFontDownload == null || marFontDownload.size() <= m_ReceiveCommand.nItemID) {
			setErrorState(54, null);
			bResult = false;
		}
		else {
			String path = getSDcardPath() + "/YouFrameDevice/Fonts/" + marFontDownload.get(m_ReceiveCommand.nItemID);
			YouFrameUtils.removeFile(path);
			BufferedOutputStream bos;
			// The file size is the payload size minus the 24-byte item header. Example: a size of
			// 50024 gives 50000 bytes, read as 12 full chunks of 4096 and one of 848.
			int nFileSize = m_ReceiveCommand.nPayloadSize - 24;
			ByteBuffer buffer = ByteBuffer.allocate(4096);
			try {
				FileOutputStream fos = new FileOutputStream(new File(path));
				bos = new BufferedOutputStream(fos);
				int nTotReadSize = 0;
				int nTotWriteSize = 0;
				do {
					// Each read asks for at most what is left of this file, so the bytes of the
					// next message are never consumed here.
					int nReadSize = nFileSize - nTotReadSize;
					if(nReadSize > 4096) nReadSize = 4096;
					nReadSize = m_DIS.read(buffer.array(), 0, nReadSize);
					if(nReadSize == -1) break;
					nTotReadSize += nReadSize;
					bos.write(buffer.array(), 0, nReadSize);
					nTotWriteSize += nReadSize;
					if(m_CallBack != null) m_CallBack.onDownloadProgress(nTotWriteSize, nFileSize);
					buffer.clear();
				} while(nTotReadSize < nFileSize);
				bos.flush();
				bos.close();
			}
			catch(SocketTimeoutException ste) {
				DebugLog.elog("onReceiveDownFontFile()() " + ste.toString());
				bResult = false;
				return bResult;
			}
			catch(FileNotFoundException e) {
				DebugLog.elog("onReceiveDownFontFile()() " + e.toString());
				setErrorState(54, null);
				bResult = false;
				return bResult;
			}
			catch(IOException e) {
				DebugLog.elog("onReceiveDownFontFile()() " + e.toString());
				setErrorState(54, null);
				bResult = false;
				return bResult;
			}
			catch(Exception e) {
				DebugLog.elog("onReceiveDownFontFile()() " + e.toString());
				setErrorState(54, null);
				bResult = false;
				return bResult;
			}
			if(buffer != null) buffer.clear();
			
			m_nSyncFontDownReceived++;
			if(m_CallBack != null) m_CallBack.onTransmissionComplete();
			m_nState = STATE_WAITING_SERVER_COMMAND; 
			bResult = true;
		}
		return bResult;
	}
	/**
	 * Reloads the local font list so the downloaded fonts count as present, then ends the sync.
	 */
	private boolean processReceiveSyncFontDownloadComplete() {
		boolean bResult = false;
		DebugLog.log("processReceiveSyncFontDownloadComplete()");
		if(marFontDownload == null) {
			setErrorState(55, null);
		}
		else {
			updateCurrentFontList(false);
			marFontDownload.clear();
			m_nState = STATE_READY;
			if(m_CallBack != null) m_CallBack.onAllTransmissionComplete();
			bResult = true;
		}
		return bResult;
	}
	/**
	 * Needs the name list and a count of at least 1.
	 */
	private boolean processRequestSyncFontUploadReady() {
		boolean bResult = false;
		DebugLog.log("processRequestSyncFontUploadReady()");
		if(m_objectParam1 == null) {
			setErrorState(56, null);
		}
		else if(m_objectParam2 == null) {
			setErrorState(56, null);
		}
		else if(((Integer)m_objectParam2).intValue() < 1) {
			setErrorState(56, null);
		}
		else {
			byte[] xmlbyte = null;
			try {
				String xmlString = (String)m_objectParam1;
				xmlbyte = xmlString.getBytes("utf-8");
			}
			catch(UnsupportedEncodingException e) {
				DebugLog.elog(e.toString());
				setErrorState(56, null);
				return bResult;
			}
			bResult = sendCommand(CommandType.COMMAND_REQUEST_SYNC_FONT_UPLOAD_READY, xmlbyte.length, xmlbyte);
			if(!bResult) {
				m_nState = STATE_ERROR;
			}
			else {
				m_nState = STATE_WAITING_SERVER_COMMAND;
			}
		}
		return bResult;
	}
	/**
	 * Once the viewer is ready, every listed font is sent in order, with its index as item ID. A
	 * missing file is sent as a bare header with size 0, so each listed name still produces one
	 * message. The sent names are then removed from marNewFont, and the upload-complete command
	 * ends the exchange.
	 */
	private boolean processReceiveSyncFontUploadReady() {
		boolean bResult = false;
		if(marFontUpload == null) {
			setErrorState(57, null);
		}
		else {
			for(int i = 0; i < marFontUpload.size(); i++) {
				String fontFileName = marFontUpload.get(i);
				if(fontFileName == null) continue;
				String path = getSDcardPath() + "/YouFrameDevice/Fonts/" + fontFileName;
				if(YouFrameUtils.FileExists(path)) onSendUploadFontFile(fontFileName, path, i);
				else sendCommand(CommandType.COMMAND_SEND_SYNC_FONT_UPLOAD, 0, null);
			}
			// The viewer now has these fonts, so they no longer count as new.
			__clearPendingResource(marFontUpload, marNewFont);	
			marFontUpload.clear();
			bResult = sendCommand(CommandType.COMMAND_SYNC_FONT_UPLOAD_COMPLETE);
			if(!bResult) {
				m_nState = STATE_ERROR;
			}
			else {
				m_nState = STATE_READY;
				if(m_CallBack != null) m_CallBack.onAllTransmissionComplete();
				bResult = true;
			}
		}
		return bResult;		
	}
    /**
     * Writes a 36-byte header (the command block plus an item header with the fixed template ID
     * 00000000000000 and the index as item ID), then the file in 4096-byte pieces, reporting
     * upload progress per piece. Errors are only logged, and onTransmissionComplete is called
     * whether or not the file was sent.
     */
    private void onSendUploadFontFile(String fontFileName, String path, int index) {
	   	 	File file = new File(path);
   	     	int nFileSize = (int)file.length();
   	     	try {
   	     		// The size field counts the 24-byte item header plus the file. Example: a
   	     		// 30000-byte font gives 30024.
   	     		byte[] cmdBuf = CommandType.makeCommand(CommandType.COMMAND_SEND_SYNC_FONT_UPLOAD, nFileSize + 24, "00000000000000", (short)index, (short)0, (short)0, nFileSize);
   	     		m_DOS.write(cmdBuf, 0, 36);
   	     		InputStream is = new FileInputStream(file);
   			   	int nTotReadSize = 0;
   			   	int nTotWriteSize = 0;
   			   	byte[] buffer = new byte[4096];
    			while(nTotReadSize < nFileSize) {
    				int nReadSize = nFileSize - nTotReadSize;
    				if(nReadSize > 4096) nReadSize = 4096;
    				nReadSize = is.read(buffer, 0, nReadSize);
    				nTotReadSize += nReadSize;
    				int totWriteSize = 0;
    				do {
    					int writeSize = nReadSize - totWriteSize;
    					if(writeSize > 4096) writeSize = 4096;
    					m_DOS.write(buffer, totWriteSize, writeSize);
    					totWriteSize += writeSize;
    					nTotWriteSize += writeSize;
    					if(m_CallBack != null) m_CallBack.onUploadProgress(nTotWriteSize, nFileSize);
    				}while(totWriteSize < nReadSize);
    			}
    			if(nTotReadSize < nFileSize) DebugLog.elog("Could not completely read file " + file.getName());
    			is.close(); 
   	     	}
			catch(SocketTimeoutException ste) {
				DebugLog.elog("onSendUploadFontFile()() " + ste.toString());
			}
   	     	catch(IOException e) {
   	    	 		DebugLog.elog("onReceiveDownFontFile()() " + e.toString() + "\n" + fontFileName + " nFileSize = " + nFileSize);
    			}
    			catch(Exception e) {
    				DebugLog.elog("onReceiveDownFontFile()() " + e.toString() + "\n" + fontFileName + " nFileSize = " + nFileSize);
    			}
			catch(OutOfMemoryError e) {
    				DebugLog.elog("onReceiveDownFontFile()() " + e.toString() + "\n" + fontFileName + " nFileSize = " + nFileSize);
			}
    			
    			if(m_CallBack != null) m_CallBack.onTransmissionComplete();        	
   }
   /**
    * Overwrites Fonts/FontInfo.xml with the received info list; the callback gets null and reads
    * the file.
    */
   private boolean processReceiveFontInfoListXML() {
		boolean bResult = true;
		if(!receivePayload(m_ReceiveCommand)) {
			setErrorState(58, null);
			bResult = false;				
		}
		else {
			try {
				String path = getSDcardPath() + "/YouFrameDevice/Fonts/" + "FontInfo.xml";
				FileOutputStream fos = new FileOutputStream(new File(path));
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				bos.write(m_BufferReceivePayload.array());
				bos.flush();
				bos.close();
			}
			catch(FileNotFoundException e) {
				DebugLog.elog(e.toString());
				setErrorState(58, null);
				bResult = false;
				return bResult;
			}
			catch(IOException e) {
				DebugLog.elog(e.toString());
				setErrorState(58, null);
				bResult = false;
				return bResult;
			}
			finally {
				clearReceivePayloadBuffer();
			}
			m_nState = STATE_READY;
			if(m_CallBack != null) m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
		}
		return bResult;
   }
	/**
	 * The country code travels in the item ID field of the header and the name list as payload;
	 * getbytes sends a copy of the whole array.
	 */
	private boolean processRequestThumbDownload() {
		boolean bResult = false;
		if(m_objectParam1 == null || m_objectParam2 == null) {
			setErrorState(59, null);
		}
		else {
			int nCountry = ((Integer)m_objectParam2).intValue();
			m_nSyncFontDownReceived = 0;
			byte[] xmlbyte = null;
			try {
				String xmlString = (String)m_objectParam1;
				xmlbyte = xmlString.getBytes("utf-8");
			}
			catch(UnsupportedEncodingException e) {
				DebugLog.elog(e.toString());
				setErrorState(59, null);
				return bResult;
			}
			bResult = sendCommand(CommandType.COMMAND_REQUEST_FONT_THUMB_DOWNLOAD, xmlbyte.length + 24, "00000000000000", (short)nCountry, (short)0, (short)0, xmlbyte.length, getbytes(xmlbyte, 0, xmlbyte.length));
			if(!bResult) {
				m_nState = STATE_ERROR;
			}
			else {
				m_nState = STATE_WAITING_SERVER_COMMAND;
			}
		}
		return bResult; 
	}
	/**
	 * Each thumbnail is matched by nItemID to a name in marFontDownload and saved at the path
	 * YouFrameFontUtils builds for that font and the stored country. An empty file is removed, and
	 * progress counts against the number of names.
	 */
	private boolean processReceiveFontThumbDownload() {
		boolean bResult = false;
			
		if(!receivePayload(m_ReceiveCommand) || marFontDownload == null || marFontDownload.size() <= m_ReceiveCommand.nItemID) {
			setErrorState(60, null);
			bResult = false;
		}
		else {
			String path = YouFrameFontUtils.getFontThumbnailPath(marFontDownload.get(m_ReceiveCommand.nItemID), mnCountry, msdCardPath + "/YouFrameDevice/Fonts/Thumbnail/", true);
			try {
				YouFrameUtils.removeFile(path);
				FileOutputStream fos = new FileOutputStream(new File(path));
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				bos.write(m_BufferReceivePayload.array());
				bos.flush();
				bos.close();
				if(YouFrameUtils.getFileSize(path) == 0)
					YouFrameUtils.removeFile(path);				
			}
			catch(FileNotFoundException e) {
				DebugLog.elog(e.toString());
				setErrorState(60, null);
				bResult = false;
				return bResult;
			}
			catch(IOException e) {
				DebugLog.elog(e.toString());
				setErrorState(60, null);
				bResult = false;
				return bResult;
			}
			finally {
				clearReceivePayloadBuffer();
			}
			m_nSyncFontDownReceived++;
			if(m_CallBack != null) m_CallBack.onDownloadProgress(m_nSyncFontDownReceived, marFontDownload.size());
			m_nState = STATE_WAITING_SERVER_COMMAND; 
			bResult = true;
		}
		return bResult;
	}


    /**
     * Clears the requested names, returns to idle and passes the completion code to the callback.
     */
    private boolean processReceiveFontThumbDownloadComplete() {
        boolean bReturn = true;
        if (marFontDownload == null) {
            setErrorState(61, null);
            bReturn = false;
        } else {
            marFontDownload.clear();
            m_nState = STATE_READY;

            if (m_CallBack != null) {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
            }
        }

        return bReturn;
    }

    /**
     * Sends the removal list prepared by requestFontRemove; the reply goes to
     * processReceiveResponseRemoveFont.
     */
    private boolean processRequestRemoveFont() {
        boolean bReturn = true;
        if (m_objectParam1 == null) {
            setErrorState(62, null);
            return false;
        }

        String strFonts = (String) m_objectParam1;

        byte[] bufferSend = null;
        try {
            bufferSend = strFonts.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            DebugLog.elog(e.toString());
            setErrorState(62, null);
            return false;
        }

        bReturn = sendCommand(CommandType.COMMAND_REQUEST_REMOVE_FONT, bufferSend.length, bufferSend);
        if (!bReturn) {
            m_nState = STATE_ERROR;
        } else {
            m_nState = STATE_WAITING_SERVER_COMMAND;
        }

        return bReturn;
    }

    /**
     * After removal, requested names that still exist locally go back into marNewFont, because the
     * viewer no longer has them.
     */
    private boolean processReceiveResponseRemoveFont() {
        boolean bReturn = true;
        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(63, null);
            return false;
        } else {
            String strRemoveResponse = new String(m_BufferReceivePayload.array());

            m_nState = STATE_READY;

            if (m_CallBack != null) {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, strRemoveResponse);
            }

            if (marFontDownload != null) {
                for (int i = 0; i < marFontDownload.size(); i++) {
                    String strTemp = marFontDownload.get(i);
                    for (int j = 0; j < marCurFont.size(); j++) {
                        if (strTemp.equals(marCurFont.get(j))) {
                            marNewFont.add(strTemp);
                            break;
                        }
                    }
                }

                marFontDownload.clear();
            }
        }

        return bReturn;
    }

    /**
     * Sends the full font list built by sendEditorAllFontList; it shares error code 62 with the
     * removal request.
     */
    private boolean processSendEditorAllFontList() {
        boolean bReturn = true;
        if (m_objectParam1 == null) {
            setErrorState(62, null);
            return false;
        }

        String strFonts = (String) m_objectParam1;

        byte[] bufferSend = null;
        try {
            bufferSend = strFonts.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            DebugLog.elog(e.toString());
            setErrorState(62, null);
            return false;
        }

        bReturn = sendCommand(CommandType.COMMAND_SEND_EDTR_ALL_FONT_LIST, bufferSend.length, bufferSend);
        if (!bReturn) {
            m_nState = STATE_ERROR;
        } else {
            m_nState = STATE_WAITING_SERVER_COMMAND;
        }

        return bReturn;
    }

    /**
     * Last step of the handshake: clearing mbInitChecking lets run() leave its first loop. Outside
     * the handshake it ends the activity's use of the socket.
     */
    private boolean processResponseEditorAllFontList() {
        boolean bReturn = true;

        m_nState = STATE_READY;
        if (mbInitChecking) {
            mbInitChecking = false;
        } else {
            setUsingSocketInActivity(false);
        }

        return bReturn;
    }

    /**
     * Sends the source as a 4-byte integer and waits for the viewer's value, which
     * processResponseVideoSource stores.
     */
    private boolean processRequestVideoSource() {
        boolean bReturn = true;
        if (m_objectParam1 == null) {
            setErrorState(64, null);
            return false;
        }

        int nSouce = (Integer) m_objectParam1;
        bReturn = sendCommand(CommandType.COMMAND_REQUEST_VIDEO_SRC, nSouce);
        if (!bReturn) {
            m_nState = STATE_ERROR;
        } else {
            m_nState = STATE_WAITING_SERVER_COMMAND;
        }

        return bReturn;
    }

    /**
     * Stores the reported source in mnVideoSource before the callback gets it.
     */
    private boolean processResponseVideoSource() {
        boolean bReturn = true;
        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(64, null);
            return false;
        } else {
            int nResult = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());
            mnVideoSource = nResult;

            m_nState = STATE_READY;

            if (m_CallBack != null) {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, nResult);
            }
        }

        return bReturn;
    }

    /**
     * Sends the continuous-play setting and waits for the viewer's confirmation.
     */
    private boolean processRequestVideoContinuous() {
        boolean bReturn = true;
        if (m_objectParam1 == null) {
            setErrorState(68, null);
            return false;
        }

        int nContinuous = (Integer) m_objectParam1;
        bReturn = sendCommand(CommandType.COMMAND_REQUEST_VIDEO_CONTINUOUS, nContinuous);
        if (!bReturn) {
            m_nState = STATE_ERROR;
        } else {
            m_nState = STATE_WAITING_SERVER_COMMAND;
        }

        return bReturn;
    }

    /**
     * Stores the reported setting in mnVideoContinuous before the callback gets it.
     */
    private boolean processResponseVideoContinuous() {
        boolean bReturn = true;
        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(68, null);
            return false;
        } else {
            int nResult = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());
            mnVideoContinuous = nResult;

            m_nState = STATE_READY;

            if (m_CallBack != null) {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, nResult);
            }
        }

        return bReturn;
    }

    /**
     * Only the query value 0xFFFF waits for a reply; any other value sets the volume and returns
     * to idle.
     */
    private boolean processRequestVideoVolume() {
        boolean bReturn = true;
        if (m_objectParam1 == null) {
            setErrorState(69, null);
            return false;
        }

        int nVolume = (Integer) m_objectParam1;

        bReturn = sendCommand(CommandType.COMMAND_REQUEST_VIDEO_VOLUME, nVolume);
        if (!bReturn) {
            m_nState = STATE_ERROR;
        } else {
            // 0xFFFF asks the device for the current volume, so a response is awaited
            if ((Integer) m_objectParam1 == 0xFFFF) {
                m_nState = STATE_WAITING_SERVER_COMMAND;
            } else {
                m_nState = STATE_READY;
            }
        }

        return bReturn;
    }

    /**
     * Passes the reported volume to the callback as an Integer.
     */
    private boolean processResponseVideoVolume() {
        boolean bReturn = true;
        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(69, null);
            return false;
        } else {
            int nResult = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());

            m_nState = STATE_READY;

            if (m_CallBack != null) {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, nResult);
            }
        }

        return bReturn;
    }

    /**
     * Overwrites Video/VideoFolderList.xml with the received list; the callback gets null and
     * reads the file.
     */
    private boolean processResponseVideofolderList() {
        boolean bReturn = true;

        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(65, null);
            return false;
        } else {
            try {
                String strTempPathXml = getSDcardPath() + "/YouFrameDevice/Video/" + "VideoFolderList.xml";
                FileOutputStream fos = new FileOutputStream(new File(strTempPathXml));
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                bos.write(m_BufferReceivePayload.array());
                bos.flush();
                bos.close();
            } catch (FileNotFoundException e) {
                DebugLog.elog(e.toString());
                setErrorState(65, null);
                return false;
            } catch (IOException e) {
                DebugLog.elog(e.toString());
                setErrorState(65, null);
                return false;
            } finally {
                clearReceivePayloadBuffer();
            }

            m_nState = STATE_READY;

            if (m_CallBack != null) {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
            }
        }

        return bReturn;
    }

    /**
     * Sends the folder number and waits for the viewer's result, which goes to
     * processResponseChangeVideoFolder.
     */
    private boolean processRequestChangeVideoFolder() {
        boolean bReturn = true;
        if (m_objectParam1 == null) {
            setErrorState(66, null);
            return false;
        }

        int nFolder = (Integer) m_objectParam1;
        bReturn = sendCommand(CommandType.COMMAND_REQUEST_CHANGE_VIDEO_FOLDER, nFolder);
        if (!bReturn) {
            m_nState = STATE_ERROR;
        } else {
            m_nState = STATE_WAITING_SERVER_COMMAND;
        }

        return bReturn;
    }

    private boolean processResponseChangeVideoFolder() {
        boolean bReturn = true;
        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(66, null);
            return false;
        } else {
            int nResult = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());
            m_nState = STATE_READY;

            if (m_CallBack != null) {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, nResult);
            }
        }

        return bReturn;
    }

    /**
     * Sends the control code as a 4-byte integer; the viewer answers with a status XML handled by
     * processResponseVideoStatus.
     */
    private boolean processRequestVideoControl() {
        boolean bReturn = true;
        if (m_objectParam1 == null) {
            setErrorState(67, null);
            return false;
        }

        int nControl = (Integer) m_objectParam1;
        if (mbSocketDebug) {
            DebugLog.elog("processRequestVideoControl() " + nControl);
        }

        bReturn = sendCommand(CommandType.COMMAND_REQUEST_VIDEO_CONTROL, nControl);
        if (!bReturn) {
            m_nState = STATE_ERROR;
        } else {
            m_nState = STATE_WAITING_SERVER_COMMAND;
        }

        return bReturn;
    }

    /**
     * Overwrites Video/VideoStatus.xml; write failures report error 58 while a failed read reports
     * 67.
     */
    private boolean processResponseVideoStatus() {
        boolean bReturn = true;

        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(67, null);
            return false;
        } else {
            try {
                String strTempPathXml = getSDcardPath() + "/YouFrameDevice/Video/" + "VideoStatus.xml";
                FileOutputStream fos = new FileOutputStream(new File(strTempPathXml));
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                bos.write(m_BufferReceivePayload.array());
                bos.flush();
                bos.close();
            } catch (FileNotFoundException e) {
                DebugLog.elog(e.toString());
                setErrorState(58, null);
                return false;
            } catch (IOException e) {
                DebugLog.elog(e.toString());
                setErrorState(58, null);
                return false;
            } finally {
                clearReceivePayloadBuffer();
            }

            m_nState = STATE_READY;

            if (m_CallBack != null) {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
            }
        }

        return bReturn;
    }

    /**
     * Prepares a template file before upload. If the viewer version cannot show the template's
     * group, it sets mbNotSupportedSlideGroup and returns true. Otherwise it resets each item's
     * new-resource flags, sets bit 2 on text items whose font the viewer lacks (and on sub item
     * texts for 1.27+ viewers) so each font is sent once, and rewrites the file through
     * TemplateInfo. If the viewer also lacks the frame XML for this template type, it sends that
     * first and returns true; otherwise it returns false.
     */
    public boolean checkSendFrameXmlUpdateNewFlag(String strFileName, boolean bPreview) {
        boolean bReturn = true;

        mbSendingPreview = bPreview;

        // A fresh pending list per template, so fonts sent with earlier templates are only skipped
        // through marNewFont.
        marPendingFont = new ArrayList<String>();
        TemplateItemsXMLParser xmlParser = new TemplateItemsXMLParser();
        if (!xmlParser.Parse(strFileName)) {
            return false;
        }

        TemplateData tmpltData = xmlParser.getTemplateData();
        if (tmpltData == null) {
            return false;
        }

        // Group gates, for example: group 5 needs a viewer above 1.2, group 6 needs 1.33, groups
        // 10 to 99 need 1.58, and 100 and above need 1.34. A group 12 template on a 1.57 viewer is
        // therefore not sent.
        if (!(tmpltData.nTemplateGroup == 5 && mfVersion <= 1.2F)
                && !(tmpltData.nTemplateGroup == 6 && mfVersion < 1.33F)
                && !(tmpltData.nTemplateGroup >= 100 && mfVersion < 1.34F)
                && !(tmpltData.nTemplateGroup >= 10 && tmpltData.nTemplateGroup < 100 && mfVersion < 1.58F)) {

            ArrayList<TemplateBaseItemData> arTmpltItem = xmlParser.getTemplateItemDataList();
            if (arTmpltItem != null) {
                for (int i = 0; i < arTmpltItem.size(); i++) {
                    TemplateBaseItemData baseItem = arTmpltItem.get(i);
                    if (baseItem != null) {
                        // Only the first text item using a given new font is marked;
                        // checkNewResourceItem returns false for the others.
                        if (baseItem.strItemType.compareTo("Text") == 0) {
                            TemplateTextItemData txtItem = (TemplateTextItemData) baseItem;
                            txtItem.nNewResource = 0;
                            if ((txtItem.strFontType != null) && checkNewResourceItem(txtItem.strFontType, marNewFont,
                                    marPendingFont)) {
                                String s = getSDcardPath() + "/YouFrameDevice/Fonts/" + txtItem.strFontType;
                                if (YouFrameUtils.FileExists(s)) {
                                    // Bit 2 of nNewResource marks a font to be sent with the
                                    // template; ResourceSendThread, checkNewResource and
                                    // findFontName test it.
                                    txtItem.nNewResource |= 2;
                                }
                            }
                        } else if (baseItem.strItemType.compareTo("Image") == 0) {
                            for (int nSrcIndex = 0; nSrcIndex < ((TemplateImageItemData) baseItem).listSrcUrl.size(); nSrcIndex++) {
                                SrcUrlItem srcurlItem = ((TemplateImageItemData) baseItem).listSrcUrl.get(nSrcIndex);
                                if (srcurlItem != null) {
                                    srcurlItem.nNewResource = 0;
                                }
                            }
                        } else if (baseItem.strItemType.compareTo("Border") == 0) {
                            for (int nSrcIndex = 0; nSrcIndex < ((TemplateBorderItemData) baseItem).listSrcUrl.size(); nSrcIndex++) {
                                SrcUrlItem srcurlItem = ((TemplateBorderItemData) baseItem).listSrcUrl.get(nSrcIndex);
                                if (srcurlItem != null) {
                                    srcurlItem.nNewResource = 0;
                                }
                            }
                        } else if (baseItem.strItemType.equals("News")
                                || baseItem.strItemType.equals("Weather")
                                || baseItem.strItemType.equals("ImageEx")) {
                            ArrayList<SubItemGroupData> arSubItemGroupData = null;
                            if (baseItem.strItemType.equals("News")) {
                                TemplateNewsItemData newsItem = (TemplateNewsItemData) baseItem;
                                if (newsItem != null && newsItem.arSubItemGroupData != null) {
                                    arSubItemGroupData = newsItem.arSubItemGroupData;
                                } else {
                                    continue;
                                }
                            } else if (baseItem.strItemType.equals("Weather")) {
                                TemplateWeatherItemData weatherItemData = (TemplateWeatherItemData) baseItem;
                                if (weatherItemData != null && weatherItemData.arSubItemGroupData != null) {
                                    arSubItemGroupData = weatherItemData.arSubItemGroupData;
                                } else {
                                    continue;
                                }
                            } else if (baseItem.strItemType.equals("ImageEx")) {
                                TemplateImageExItemData imageExItemData = (TemplateImageExItemData) baseItem;
                                if (imageExItemData != null && imageExItemData.arSubItemGroupData != null) {
                                    arSubItemGroupData = imageExItemData.arSubItemGroupData;
                                } else {
                                    continue;
                                }
                            }
                            for (int nSubItemGroup = 0; nSubItemGroup < arSubItemGroupData.size(); nSubItemGroup++) {
                                SubItemGroupData itemGroupData = arSubItemGroupData.get(nSubItemGroup);
                                if (itemGroupData != null && itemGroupData.arSubItemImageData != null) {
                                    for (int nSubItemImage = 0; nSubItemImage < itemGroupData.arSubItemImageData.size(); nSubItemImage++) {
                                        SubItemImageData itemImageData = itemGroupData.arSubItemImageData
                                                .get(nSubItemImage);
                                        if (itemImageData != null) {
                                            itemImageData.nNewResource = 0;
                                        }
                                    }
                                    if (itemGroupData.arSubItemTextData != null) {
                                        for (int nSubTextItem = 0; nSubTextItem < itemGroupData.arSubItemTextData
                                                .size(); nSubTextItem++) {
                                            SubItemTextData subTextData = itemGroupData.arSubItemTextData
                                                    .get(nSubTextItem);
                                            if (subTextData != null) {
                                                subTextData.nNewResource = 0;
                                                // Fonts of sub item texts are sent only to viewers
                                                // at 1.27 or later.
                                                if (mfVersion >= 1.27F
                                                        && subTextData.strFontType != null
                                                        && subTextData.strFontType.length() != 0
                                                        && checkNewResourceItem(subTextData.strFontType, marNewFont,
                                                                marPendingFont)) {
                                                    String s = getSDcardPath() + "/YouFrameDevice/Fonts/"
                                                            + subTextData.strFontType;
                                                    if (YouFrameUtils.FileExists(s)) {
                                                        subTextData.nNewResource |= 2;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The rewritten XML carries the new flags, so the viewer learns which fonts come
                // with this template.
                TemplateInfo myXmlInfo = new TemplateInfo(getSDcardPath(), strFileName, isSupportFontDefaultValue(),
                        tmpltData, arTmpltItem, bPreview);
                String rs = myXmlInfo.returnXML();
                final File f = new File(strFileName);

                // Write errors are only printed; the upload then uses whatever is on disk.
                try {
                    final FileOutputStream fos = new FileOutputStream(f);
                    fos.write(rs.getBytes());
                    fos.close();
                } catch (final Exception e) {
                    e.printStackTrace();
                }

                if (tmpltData == null || marNewTmpltType == null) {
                    xmlParser.releaseParser();
                    return false;
                }

                // Only the first matching type is sent, and mPendingFrameXml names it for the ack
                // handler.
                for (int i = 0; i < marNewTmpltType.size(); i++) {
                    TemplateTypeData tmplttData = marNewTmpltType.get(i);
                    if (tmplttData != null && tmplttData.nTemplateGroup == tmpltData.nTemplateGroup
                            && tmplttData.nTemplateType == tmpltData.nTemplateType) {
                        mPendingFrameXml = tmplttData.strTemplateFileName;

                        processSendNewTemplateFrameXML();

                        xmlParser.releaseParser();
                        return true;
                    }
                }

                xmlParser.releaseParser();
                return false;
            } else {
                bReturn = false;
            }
        } else {
            mbNotSupportedSlideGroup = true;
        }

        return bReturn;
    }

    /**
     * True only the first time a font from arNew is seen for this send: the font is recorded in
     * arPending and true is returned. A later item with the same font gets false because the font
     * is already pending, and fonts not in arNew always give false. Example: two text items using
     * A.ttf, with A.ttf in arNew, mark only the first.
     */
    private boolean checkNewResourceItem(String strItemFontType, ArrayList<String> arNew, ArrayList<String> arPending) {
        boolean bReturn = false;

        if (strItemFontType == null || arNew == null || arPending == null) {
            return bReturn;
        }

        for (int i = 0; i < arNew.size(); i++) {
            String strFontType = arNew.get(i);
            if (!strItemFontType.equals(strFontType)) {
                continue;
            }

            bReturn = true;

            // already pending
            for (int j = 0; j < arPending.size(); j++) {
                if (strItemFontType.equals(arPending.get(j))) {
                    return false;
                }
            }

            // need transfer
            arPending.add(strItemFontType);
            break;
        }

        return bReturn;
    }

    /**
     * Clears the fonts that went out with the current template.
     */
    private void clearPendingResource() {
        __clearPendingResource(marPendingFont, marNewFont);
    }

    /**
     * Clears the fonts of a finished file upload from marNewFont.
     */
    public void clearPendingFileFont() {
        __clearPendingResource(marFontUpload, marNewFont);
    }

    public void clearPendingSlideFont() {
        __clearPendingResource(marPendingFont, marNewFont);
    }

    /**
     * Starts an empty pending list, as checkSendFrameXmlUpdateNewFlag does for each template.
     */
    public void initPendingSlideFont() {
        if (marPendingFont == null) {
            marPendingFont = new ArrayList<String>();
        } else {
            marPendingFont.clear();
        }
    }

    /**
     * Same first-time check as checkNewResourceItem, returning the local font path only when the
     * file exists. It returns null for fonts already pending, fonts the viewer has and fonts
     * missing locally.
     */
    public String getUploadNeededFontPath(String strItemFontType) {
        String strPath = null;
        if (strItemFontType == null || !checkNewResourceItem(strItemFontType, marNewFont, marPendingFont)) {
            return strPath;
        }

        strPath = getSDcardPath() + "/YouFrameDevice/Fonts/" + strItemFontType;
        if (!YouFrameUtils.FileExists(strPath)) {
            strPath = null;
        }
        return strPath;
    }

    /**
     * Looks up the frame file name for the template's group and type in the local type list. If
     * there is none, it tries <type>_frame.xml and then Frame_<type>.xml in the Template folder.
     * Example: type 7 tries 7_frame.xml, then Frame_7.xml, and returns null if neither exists.
     */
    public String checkFrameXmlNeedTransfer(TemplateData tmpltData) {
        if (tmpltData == null || marNewTmpltType == null) {
            return null;
        }

        for (int i = 0; i < marCurTmpltType.size(); i++) {
            TemplateTypeData tmplttData = marCurTmpltType.get(i);
            if (tmplttData != null && tmplttData.nTemplateGroup == tmpltData.nTemplateGroup && tmplttData.nTemplateType == tmpltData.nTemplateType) {
                return tmplttData.strTemplateFileName;
            }
        }

        String strFrameXmlFile = tmpltData.nTemplateType + "_frame.xml";
        String strFramePath = getSDcardPath() + "/YouFrameDevice/Template/" + strFrameXmlFile;
        if (!YouFrameUtils.FileExists(strFramePath)) {
            strFrameXmlFile = "Frame_" + tmpltData.nTemplateType + ".xml";
            strFramePath = getSDcardPath() + "/YouFrameDevice/Template/" + strFrameXmlFile;
            if (!YouFrameUtils.FileExists(strFramePath)) {
                return null;
            }
        }

        return strFrameXmlFile;
    }

    public void clearFrameXmlAfterTransfer(String strFileName) {
    }

    /**
     * Removes each pending name from arNew, first match only, then empties arPending. The index
     * loop stays valid because it breaks right after each removal.
     */
    private void __clearPendingResource(ArrayList<String> arPending, ArrayList<String> arNew) {
        if (arPending == null || arNew == null) {
            return;
        }
        for (int i = 0; i < arPending.size(); i++) {
            for (int j = 0; j < arNew.size(); j++) {
                if (arNew.get(j).equals(arPending.get(i))) {
                    arNew.remove(j);
                    break;
                }
            }
        }

        arPending.clear();
    }

    /**
     * With bAfterRemove on a 1.13+ viewer, it also claims the socket for the activity and resends
     * the full font list; the reply handler releases the socket.
     */
    public void updateCurrentFontList(boolean bAfterRemove) {
        if (marCurFont != null) {
            marCurFont.clear();
        }
        marCurFont = YouFrameFontUtils.getFontsList(false, true, getSDcardPath() + "/YouFrameDevice/Fonts/");

        if (bAfterRemove && mfVersion >= 1.13F) {
            setUsingSocketInActivity(true);
            sendEditorAllFontList();
        }
    }

	/**
	 * Layout of every font list message: a list ID from the current local time, then one item per
	 * entry with its index as font_id. Incoming font data and thumbnails are matched back to names
	 * by these indexes.
	 */
	public String getFontListXmlString(ArrayList<String> arFontList) {
		if(arFontList != null) {
			long lCurTime = System.currentTimeMillis();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String strFontListID = dateFormat.format(new Date(lCurTime));
			
			StringBuffer strFontListXML = new StringBuffer();
			strFontListXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			strFontListXML.append("<YouFrame version=\"0.1\" xmlns:jallabex=\"http://jallabex.com/\">\n");
			strFontListXML.append("<font_list_id>"+strFontListID+"</font_list_id>\n");
			for(int i=0; i<arFontList.size(); i++) {
				strFontListXML.append("\t<item>\n");
				strFontListXML.append("\t\t<font_id>"+i+"</font_id>\n");
				String title = YouFrameUtils.makeXmlString(arFontList.get(i));
				strFontListXML.append("\t\t<font_name>"+title+"</font_name>\n");
				strFontListXML.append("\t</item>\n");
			}
			strFontListXML.append("</YouFrame>");
			
			return ( strFontListXML.toString() );
		}
		return null;
	}
	
	/**
	 * Copies len bytes starting at off into a new array; System.arraycopy throws if that range
	 * leaves b.
	 */
	public static final byte[] getbytes(byte[] b, int off, int len)
	{
	    byte[] res = new byte[len];
	    System.arraycopy(b, off, res, 0, len);
	    return res;
	}

	/**
	 * Single error path: drops the payload buffer, sets STATE_ERROR and passes the code to the
	 * callback. The main loop has no case for STATE_ERROR, so on its next pass the default branch
	 * closes the socket and reports code -1 as well.
	 */
	public void setErrorState(int nErrorCode, Object errorDetail)
	{		
		DebugLog.elog2("setErrorState() ErrorCode: "+nErrorCode);
		
		clearAllBuffer();
		
		m_nState = STATE_ERROR;
		
		if(m_CallBack != null){
			m_CallBack.onErrorOccur( nErrorCode );
		}
	}

	/**
	 * Maps a resource header back to a file name. For text it is the item's source; for images and
	 * borders, nItemSubID indexes listSrcUrl. For News, Weather and ImageEx it counts every sub
	 * image with a source across the groups in order, and returns the one at position nItemSubID
	 * if it is not a default. Example: sub ID 2 picks the third image with a source. Only the
	 * first item with the matching ID is examined.
	 */
	public String findItemSrcUrl(int nItemID, int nItemSubID)
	{		
		for(TemplateBaseItemData itemData : m_ListTemplateItemData) {
			if( itemData.nItemID != nItemID )
				continue;
									
			if(itemData.strItemType.compareTo("Text") == 0)
			{
				TemplateTextItemData tempItemData = (TemplateTextItemData) itemData;
				return tempItemData.strSrcUrl;
			}
			else if(itemData.strItemType.compareTo("Image") == 0)
			{
				TemplateImageItemData tempItemData = (TemplateImageItemData) itemData;				
				return tempItemData.listSrcUrl.get(nItemSubID).strSrcUrl;
			}
			else if(itemData.strItemType.compareTo("Border") == 0)
			{
				TemplateBorderItemData tempItemData = (TemplateBorderItemData) itemData;				
				return tempItemData.listSrcUrl.get(nItemSubID).strSrcUrl;
			}
			else if (itemData.strItemType.equals("News") || itemData.strItemType.equals("Weather") || itemData.strItemType.equals("ImageEx") )
			{
				ArrayList<SubItemGroupData> arSubItemGroupData = null;
				if(itemData.strItemType.equals("News"))
				{
					TemplateNewsItemData itemdata = (TemplateNewsItemData)itemData;
					if(itemdata == null || itemdata.arSubItemGroupData == null)
						return null;
					arSubItemGroupData = itemdata.arSubItemGroupData;
				}
				else if(itemData.strItemType.equals("Weather"))
				{
					TemplateWeatherItemData itemdata = (TemplateWeatherItemData)itemData;
					if(itemdata == null || itemdata.arSubItemGroupData == null)
						return null;
					arSubItemGroupData = itemdata.arSubItemGroupData;
				}
				else if(itemData.strItemType.equals("ImageEx"))
				{
					TemplateImageExItemData itemdata = (TemplateImageExItemData)itemData;
					if(itemdata == null || itemdata.arSubItemGroupData == null)
						return null;
					arSubItemGroupData = itemdata.arSubItemGroupData;
				}
				
				int nImgIdx = 0;
				for(int k=0; k<arSubItemGroupData.size(); k++)
				{
					SubItemGroupData subItemGroupData = arSubItemGroupData.get(k);
					if(subItemGroupData != null && subItemGroupData.arSubItemImageData != null) 
					{
						for(int kk=0; kk<subItemGroupData.arSubItemImageData.size(); kk++) {
							SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(kk);
							if(subItemImageData != null && subItemImageData.strSrcUrl != null && subItemImageData.strSrcUrl.length() != 0)
							{
								// The index counts default images too, matching the numbering
								// ResourceSendThread uses when it sends.
								if(subItemImageData.nIsDefault == 0 && nItemSubID == nImgIdx )
									return subItemImageData.strSrcUrl;
								
								nImgIdx++;
							}
						}
					}
				}
			}
			
			break;
		}
		
		return null;
	}

	/**
	 * Tells whether a resource header carries a font. For text items that is sub ID 1 with
	 * nNewResource equal to 2. For News, Weather and ImageEx on 1.35+ viewers, sub IDs from 65281
	 * (0xFF01) count the text entries that have a font, so 65282 is the second. On viewers from
	 * 1.27 up to 1.35 only 65281 is used: any flagged sub text answers true, and the flags are
	 * reset as they are found.
	 */
	public boolean checkNewResource(int nItemID, int nItemSubID)
	{
		boolean bExistNewResource = false;
		for(TemplateBaseItemData itemData : m_ListTemplateItemData) {
			if( itemData.nItemID != nItemID )
				continue;
									
			if(itemData.strItemType.compareTo("Text") == 0)
			{
				TemplateTextItemData tempItemData = (TemplateTextItemData) itemData;				
				// Sub ID 1 is what ResourceSendThread uses for a text item's font, while sub ID 0
				// carries its source file.
				if(nItemSubID == 1 && tempItemData.nNewResource == 2)
					bExistNewResource = true;
				return bExistNewResource;
			}			
			else if ( itemData.strItemType.equals("News") || itemData.strItemType.equals("Weather") || itemData.strItemType.equals("ImageEx") )
			{
				if( mfVersion < 1.27f )
					continue;
				
				if(mfVersion >= 1.35f) {
					if(nItemSubID < 65281)
						return bExistNewResource;
				}
				else {
					if(nItemSubID != 65281)
						return bExistNewResource;
				}
				
				ArrayList<SubItemGroupData> arSubItemGroupData = null;
				if(itemData.strItemType.equals("News"))
				{
					TemplateNewsItemData itemdata = (TemplateNewsItemData)itemData;
					if(itemdata == null || itemdata.arSubItemGroupData == null)
						return bExistNewResource;
					arSubItemGroupData = itemdata.arSubItemGroupData;
				}
				else if(itemData.strItemType.equals("Weather"))
				{
					TemplateWeatherItemData itemdata = (TemplateWeatherItemData)itemData;
					if(itemdata == null || itemdata.arSubItemGroupData == null)
						return bExistNewResource;
					arSubItemGroupData = itemdata.arSubItemGroupData;
				}
				else if(itemData.strItemType.equals("ImageEx"))
				{
					TemplateImageExItemData itemdata = (TemplateImageExItemData)itemData;
					if(itemdata == null || itemdata.arSubItemGroupData == null)
						return bExistNewResource;
					arSubItemGroupData = itemdata.arSubItemGroupData;
				}
				
				if(mfVersion >= 1.35f) {
					int nTxtIdx = 0;
					int i = nItemSubID - 65281;
					for(int k=0; k<arSubItemGroupData.size(); k++)
					{
						SubItemGroupData subItemGroupData = arSubItemGroupData.get(k);
						if(subItemGroupData == null || subItemGroupData.arSubItemImageData == null)
							continue;
						
						for(int kk=0; kk<subItemGroupData.arSubItemTextData.size(); kk++)
						{
							SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(kk);
							if(subItemTextData != null && subItemTextData.strFontType != null && subItemTextData.strFontType.length() != 0)
							{
								if(i == nTxtIdx)
								{
									if((subItemTextData.nNewResource & 2) == 2)
										bExistNewResource = true;
									return bExistNewResource;
								}
								nTxtIdx++;
							}
						}
					}
				}
				else {
					for(int k=0; k<arSubItemGroupData.size(); k++)
					{
						SubItemGroupData subItemGroupData = arSubItemGroupData.get(k);
						if(subItemGroupData != null && subItemGroupData.arSubItemImageData != null) 
						{
							for(int kk=0; kk<subItemGroupData.arSubItemTextData.size(); kk++) {
								SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(kk);
								if(subItemTextData != null )
								{
									if((subItemTextData.nNewResource & 2) == 2)
									{
										bExistNewResource = true;								
										subItemTextData.nNewResource = 0;							
									}
								}
							}
						}
					}
				}
				return bExistNewResource;
			}
		}
		
		return bExistNewResource;
	}

	/**
	 * Returns the font file for a font resource header, using the same sub ID numbering as
	 * checkNewResource. Below 1.35 the first sub text with a font is returned, whatever the sub
	 * ID.
	 */
	public String findFontName(int nItemID, int nItemSubID)
	{
		for(TemplateBaseItemData itemData : m_ListTemplateItemData) {
			if( itemData.nItemID != nItemID )
				continue;
									
			if(itemData.strItemType.compareTo("Text") == 0)
			{
				TemplateTextItemData tempItemData = (TemplateTextItemData) itemData;
				return tempItemData.strFontType;
			}		
			else if (itemData.strItemType.equals("News") || itemData.strItemType.equals("Weather") || itemData.strItemType.equals("ImageEx") )
			{				
				ArrayList<SubItemGroupData> arSubItemGroupData = null; 
				if(itemData.strItemType.equals("News"))
				{
					TemplateNewsItemData itemdata = (TemplateNewsItemData)itemData;
					if(itemdata == null || itemdata.arSubItemGroupData == null)
						return null;
					arSubItemGroupData = itemdata.arSubItemGroupData;
				}
				else if(itemData.strItemType.equals("Weather"))
				{
					TemplateWeatherItemData itemdata = (TemplateWeatherItemData)itemData;
					if(itemdata == null || itemdata.arSubItemGroupData == null)
						return null;
					arSubItemGroupData = itemdata.arSubItemGroupData;
				}
				else if(itemData.strItemType.equals("ImageEx"))
				{
					TemplateImageExItemData itemdata = (TemplateImageExItemData)itemData;
					if(itemdata == null || itemdata.arSubItemGroupData == null)
						return null;
					arSubItemGroupData = itemdata.arSubItemGroupData;
				}
				
				int nTxtIdx = 0;
				nItemSubID -= 65281;
				for(int k=0; k<arSubItemGroupData.size(); k++)
				{
					SubItemGroupData subItemGroupData = arSubItemGroupData.get(k);
					if(subItemGroupData == null || subItemGroupData.arSubItemImageData == null)
						continue;
					
					for(int kk=0; kk<subItemGroupData.arSubItemTextData.size(); kk++)
					{
						SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(kk);
						if(subItemTextData != null && subItemTextData.strFontType != null && subItemTextData.strFontType.length() != 0)
						{
							if(mfVersion >= 1.35f) {
								if(nItemSubID == nTxtIdx)
								{
									return subItemTextData.strFontType;
								}
								nTxtIdx++;
							}
							else
								return subItemTextData.strFontType;
						}
					}
				}
			}
		}
		
		return null;
	}	

	private void clearAllBuffer(){
		clearReceivePayloadBuffer();
	}

	/**
	 * Decides what the send helpers return after an exception: false when the message names a
	 * closed socket, a timed-out connection or a broken pipe, and true for any other message.
	 */
	private boolean checkSocketCloseException( String err )
	{
		if( err.contains( "Socket closed") || err.contains("Connection timed out") || err.contains("Broken pipe")) 
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Ack layout: a 12-byte header with size 4, then the 4-byte value. It is flushed right away.
	 */
	public boolean sendAck(int command, int param) 
	{
		ByteBuffer bufferSendPayload = ByteBuffer.allocate(4);
		bufferSendPayload.put( YouFrameUtils.intToByteArray(param), 0, 4);
		byte[] buffer = CommandType.makeCommand(command, 4);
	
		boolean bRet = true;
		try {

			m_DOS.write(buffer, 0, 12 );			
			m_DOS.write(bufferSendPayload.array() );
			m_DOS.flush();
				
		}catch(SocketTimeoutException ste){
			DebugLog.elog2("sendAck(0x" + String.format("%x", command) + ") "+ ste.toString());		
			bRet = false;
			
		}catch (Exception e){
			DebugLog.elog2("sendAck(0x" + String.format("%x", command) + ") "+ e.toString());		
			bRet = checkSocketCloseException(e.toString());
		}
		
		if(bufferSendPayload != null){
			((Buffer) bufferSendPayload).clear();
		}

		return bRet;
	}	
	
	/**
	 * Header-only form: the size field is 0.
	 */
	public boolean sendCommand(int command) 
	{
		boolean bRet = true;
		byte[] buffer = CommandType.makeCommand(command, 0);

		try {

			m_DOS.write(buffer, 0, 12 );					
		}catch(SocketTimeoutException ste){
			DebugLog.elog2("sendCommand(0x" + String.format("%x", command) + ") "+ ste.toString());		
			bRet = false;
			
		}catch (Exception e){
			DebugLog.elog2("sendCommand(0x" + String.format("%x", command) + ") "+ e.toString());
			bRet = checkSocketCloseException(e.toString());
		}
		
		return bRet;
	}
	
	/**
	 * 4-byte integer payload form, used for option values such as effects and video settings.
	 */
	public boolean sendCommand(int command, int payload) 
	{
		boolean bRet = true;
		byte[] buffer = CommandType.makeCommand(command, 4);

		try {

			m_DOS.write(buffer, 0, 12 );			
			m_DOS.write(YouFrameUtils.intToByteArray(payload));
			m_DOS.flush();			
		}catch(SocketTimeoutException ste){
			DebugLog.elog2("sendCommand(0x" + String.format("%x", command) + ") "+ ste.toString());		
			bRet = false;
			
		}catch (Exception e){
			DebugLog.elog2("sendCommand(0x" + String.format("%x", command) + ") "+ e.toString());
			bRet = checkSocketCloseException(e.toString());
		}
		
		return bRet;
	}
	
	/**
	 * Raw payload form. The header announces nPayloadSize whatever is written after it, so the two
	 * must agree. A null payload sends the header alone.
	 */
	public boolean sendCommand(int command, int nPayloadSize, byte[] payload) 
	{
		
		if( mbSocketDebug ) DebugLog.elog( "sendCommand() cmd = "+ String.format("0x%x",command) + " " + "nPayloadSize = " + nPayloadSize);
		
		boolean bRet = true;
		byte[] buffer = CommandType.makeCommand(command, nPayloadSize);

		try {

			m_DOS.write(buffer, 0, 12 );
			if (payload != null) {
				m_DOS.write(payload);
			}
		}catch(SocketTimeoutException ste){
			DebugLog.elog2("sendCommand(0x" + String.format("%x", command) + ") "+ ste.toString());		
			bRet = false;
			
		}catch (Exception e){
			DebugLog.elog2("sendCommand(0x" + String.format("%x", command) + ") "+ e.toString());
			bRet = checkSocketCloseException(e.toString());
		}
		
		return bRet;
	}
	
	/**
	 * Resource form with a 36-byte header: the 12-byte command block and a 24-byte item header of
	 * template ID, item ID, sub ID, sequence and remaining size. nPayloadSize must include those
	 * 24 bytes, which is why the callers pass the data length plus 24.
	 */
	public boolean sendCommand(int command, int nPayloadSize, String strTemplateID, short sItemID, short sItemSubID, short sDataSeq, int nRemainSize, byte[] payload) 
	{
		boolean bRet = true;
		byte[] buffer = CommandType.makeCommand(command, nPayloadSize, strTemplateID, sItemID, sItemSubID, sDataSeq, nRemainSize);

		try {

			m_DOS.write(buffer, 0, 36 );
			if (payload != null) {
				m_DOS.write(payload);
			}
		}catch(SocketTimeoutException ste){
			DebugLog.elog2("sendCommand(0x" + String.format("%x", command) + ") "+ ste.toString());		
			bRet = false;
			
		}catch (Exception e){
			DebugLog.elog2("sendCommand(0x" + String.format("%x", command) + ") "+ e.toString());
			bRet = checkSocketCloseException(e.toString());
		}
		
		return bRet;
	}
	
	/**
	 * Reads the 12-byte command block (FourCC, command, size), looping until all bytes arrive. For
	 * commands outside the list below with a size of 24 or more, the 24-byte item header is read
	 * as well, parsed into template ID (14 bytes), item ID, sub ID, sequence (2 bytes each) and
	 * remaining size (4). Returns null on stream end, timeout or any error, and the callers treat
	 * null as a broken exchange.
	 */
	public ProtocolData receiveCommand() {
		
		ProtocolData recvCommand = null;
		
		byte[] commandBuffer = new byte[12];
		
		boolean bResult = true;
		int nReadSize;
		int nTotReadSize = 0;
		
		try{
			
			// A single read may return fewer bytes than asked, so the loop continues until all 12
			// are in.
			do {
				nReadSize = m_DIS.read(commandBuffer, nTotReadSize, 12-nTotReadSize);
				if (nReadSize == -1){
					bResult = false;
					break;				
				}
				
				nTotReadSize += nReadSize;
				
			} while (nTotReadSize < 12);

			// The command decides the layout, so it is decoded before the rest.
			int nCommand = YouFrameUtils.byteArrayToInt( YouFrameUtils.getbytes(commandBuffer, 4, 4));

			int nCommandPayloadSize = 0;
			byte[] commandHeaderBuffer = null;
			
			// These commands carry no item header after the command block
			if( nCommand == CommandType.COMMAND_SEND_NEW_TEMPLATE_FRAME_XML_ACK || nCommand == CommandType.COMMAND_SEND_RESOURCE_DATA_ACK || nCommand == CommandType.COMMAND_RECEIVING_RESOURCE_DATA_ACK || nCommand == CommandType.COMMAND_SEND_PREVIEW_RESOURCE_DATA_ACK
					|| nCommand == CommandType.COMMAND_RECEIVING_PREVIEW_RESOURCE_DATA_ACK || nCommand == CommandType.COMMAND_RESPONSE_PREVIEW_CLOSE || nCommand == CommandType.COMMAND_SEND_CANCEL_RESOURCE_DATA_ACK || nCommand == CommandType.COMMAND_SEND_CANCEL_PREVIEW_RESOURCE_DATA_ACK
					|| nCommand == CommandType.COMMAND_SEND_CANCEL_SERVER_RESOURCE_DATA_ACK || nCommand == CommandType.COMMAND_RESPONSE_TEMPLATE_DOWNLOAD_LIST_XML || nCommand == CommandType.COMMAND_SEND_CLIENT_TEMPLATE_PLAYLIST_ITEM_XML_ACK || nCommand == CommandType.COMMAND_RESPONSE_SERVER_TEMPLATE_PLAYLIST_XML
					|| nCommand == CommandType.COMMAND_RESPONSE_SERVER_TEMPLATE_PLAYLIST_ITEM_XML || nCommand == CommandType.COMMAND_RESPONSE_REMOVE_TEMPLATE || nCommand == CommandType.COMMAND_RESPONSE_REMOVE_PLAYLIST || nCommand == CommandType.COMMAND_RESPONSE_PLAYING_PLAYLIST_ID
					|| nCommand == CommandType.COMMAND_RESPONSE_RESOURCE_LIST || nCommand == CommandType.COMMAND_RESPONSE_SERVER_TEMPLATE_TYPE_XML || nCommand == CommandType.COMMAND_SEND_CLIENT_SCHEDULE_XML_ACK || nCommand == CommandType.COMMAND_RESPONSE_SERVER_SCHEDULE_XML
					|| nCommand == CommandType.COMMAND_CW_SEND_PREVIEW_ACK || nCommand == CommandType.COMMAND_CW_CLOSE_PREVIEW_ACK || nCommand == CommandType.COMMAND_CW_RESPONSE_DEVICE_MAPPING || nCommand == CommandType.COMMAND_SERVER_SCREEN_SWITCHING_END
					|| nCommand == CommandType.COMMAND_SEND_SERVER_TEMPLATE_COMPLETE || nCommand == CommandType.COMMAND_CONNECTION_ACK || nCommand == CommandType.COMMAND_RESPONSE_OTHER_CLIENT_DISCONNECT || nCommand == CommandType.COMMAND_RESPONSE_SYSTEM_TIME_CHANGE
					|| nCommand == CommandType.COMMAND_RESPONSE_SYNC_FONT_LIST_XML || nCommand == CommandType.COMMAND_SYNC_FONT_DOWNLOAD_COMPLETE || nCommand == CommandType.COMMAND_RESPONSE_SYNC_FONT_UPLOAD_READY || nCommand == CommandType.COMMAND_RESPONSE_FONT_INFO_LIST_XML
					|| nCommand == CommandType.COMMAND_SYNC_FONT_THUMB_DOWNLOAD_COMPLETE || nCommand == CommandType.COMMAND_RESPONSE_REMOVE_FONT || nCommand == CommandType.COMMAND_RESPONSE_EDTR_ALL_FONT_LIST || nCommand == CommandType.COMMAND_RESPONSE_REMOVE_FILE
					|| nCommand == CommandType.COMMAND_RESPONSE_UPLOAD_YOUTUBE || nCommand == CommandType.COMMAND_RESPONSE_REMOVE_YOUTUBE || nCommand == CommandType.COMMAND_RESPONSE_VIDEO_SRC || nCommand == CommandType.COMMAND_RESPONSE_VIDEO_FOLDER_LIST
					|| nCommand == CommandType.COMMAND_RESPONSE_CHANGE_VIDEO_FOLDER || nCommand == CommandType.COMMAND_RESPONSE_VIDEO_STATUS || nCommand == CommandType.COMMAND_RESPONSE_VIDEO_CONTINUOUS || nCommand == CommandType.COMMAND_RESPONSE_VIDEO_VOLUME
					|| nCommand == CommandType.COMMAND_RESPONSE_SERVER_SECTION_INFO_XML || nCommand == CommandType.COMMAND_RESPONSE_SETTING_INFO
					)
			{
			}
			else {
				// Example: a resource chunk of 1000 data bytes has size 1024, so 24 header bytes
				// are read here and 1000 are left for receiveResourcePayload.
				nCommandPayloadSize = YouFrameUtils.byteArrayToInt( YouFrameUtils.getbytes(commandBuffer, 8, 4));	
				
				// Messages shorter than 24 bytes have no item header, even for commands not in the
				// list.
				if(nCommandPayloadSize >= 24)
				{
				
					nTotReadSize = 0;
					commandHeaderBuffer = new byte[24];
					
					do {
						nReadSize = m_DIS.read(commandHeaderBuffer, nTotReadSize, 24-nTotReadSize);
						if (nReadSize == -1){
							bResult = false;
							break;				
						}
						
						nTotReadSize += nReadSize;				
					} while (nTotReadSize < 24);
				}
			}
			
			if( bResult ) 
			{
				if(nCommandPayloadSize >= 24)
				{
					recvCommand = new ProtocolData( 
							YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandBuffer, 0, 4)),
							YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandBuffer, 4, 4)),
							YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandBuffer, 8, 4)),
							
							new String(YouFrameUtils.getbytes(commandHeaderBuffer, 0, 14)),
							YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandHeaderBuffer, 14, 2)),
							YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandHeaderBuffer, 16, 2)),
							YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandHeaderBuffer, 18, 2)),
							YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandHeaderBuffer, 20, 4))
							);

				}
				else
				{
					recvCommand = new ProtocolData( 
							YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandBuffer, 0, 4)),
							YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandBuffer, 4, 4)),
							YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandBuffer, 8, 4)));
				}
			}
			
			if( mbSocketDebug ) 
				if( recvCommand != null ) DebugLog.elog( "receiveCommand() nCommand = "+ String.format("0x%x",recvCommand.nCommand));
			
		}catch(SocketTimeoutException ste){
			DebugLog.elog2("receiveCommand()() "+ ste.toString());			
			recvCommand = null;
			
		}catch (Exception e){
			DebugLog.elog2("receiveCommand() "+ e.toString());		
			recvCommand = null;
		}
		
		return recvCommand;
	}

    /**
     * Reads the rest of a message into a new buffer. For the commands listed, the size field is
     * the payload length. For all others it includes the 24-byte item header that receiveCommand
     * already consumed, so 24 is subtracted. Example: a template XML message of size 1024 gives
     * 1000 bytes. When a command is added, this list and the one in receiveCommand have to agree
     * on whether it carries the item header.
     */
    public boolean receivePayload(ProtocolData protocol)
    {
        boolean bResult = false;
        int nRealPayloadSize = protocol.nPayloadSize, nReadSize = 0, nTotReadSize = 0;

        // these commands use the whole payload size; all others subtract the 24-byte header
        if (protocol.nCommand == CommandType.COMMAND_RESPONSE_VERSION ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_ORIENTATION ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_SLIDE_EFFECT ||
                protocol.nCommand == CommandType.COMMAND_SEND_TEMPLATE_XML_ACK ||
                protocol.nCommand == CommandType.COMMAND_SEND_PREVIEW_TEMPLATE_XML_ACK ||
                protocol.nCommand == CommandType.COMMAND_SEND_CONTINUE_DOWNLOAD_XML ||
                protocol.nCommand == CommandType.COMMAND_SEND_NEW_TEMPLATE_FRAME_XML_ACK ||
                protocol.nCommand == CommandType.COMMAND_SEND_RESOURCE_DATA_ACK ||
                protocol.nCommand == CommandType.COMMAND_RECEIVING_RESOURCE_DATA_ACK ||
                protocol.nCommand == CommandType.COMMAND_SEND_PREVIEW_RESOURCE_DATA_ACK ||
                protocol.nCommand == CommandType.COMMAND_RECEIVING_PREVIEW_RESOURCE_DATA_ACK ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_PREVIEW_CLOSE ||
                protocol.nCommand == CommandType.COMMAND_SEND_CANCEL_RESOURCE_DATA_ACK ||
                protocol.nCommand == CommandType.COMMAND_SEND_CANCEL_PREVIEW_RESOURCE_DATA_ACK ||
                protocol.nCommand == CommandType.COMMAND_SEND_CANCEL_SERVER_RESOURCE_DATA_ACK ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_TEMPLATE_DOWNLOAD_LIST_XML ||
                protocol.nCommand == CommandType.COMMAND_SEND_CLIENT_TEMPLATE_PLAYLIST_ITEM_XML_ACK ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_SERVER_TEMPLATE_PLAYLIST_XML ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_SERVER_TEMPLATE_PLAYLIST_ITEM_XML ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_REMOVE_TEMPLATE ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_REMOVE_PLAYLIST ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_PLAYING_PLAYLIST_ID ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_PRESENTATION_ACK ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_RESOURCE_LIST ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_SERVER_TEMPLATE_TYPE_XML ||
                protocol.nCommand == CommandType.COMMAND_SEND_CLIENT_SCHEDULE_XML_ACK ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_SERVER_SCHEDULE_XML ||
                protocol.nCommand == CommandType.COMMAND_CW_SEND_PREVIEW_ACK ||
                protocol.nCommand == CommandType.COMMAND_CW_CLOSE_PREVIEW_ACK ||
                protocol.nCommand == CommandType.COMMAND_CW_RESPONSE_DEVICE_MAPPING ||
                protocol.nCommand == CommandType.COMMAND_SERVER_SCREEN_SWITCHING_END ||
                protocol.nCommand == CommandType.COMMAND_CONNECTION_ACK ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_OTHER_CLIENT_DISCONNECT ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_SYSTEM_TIME_CHANGE ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_SYNC_FONT_LIST_XML ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_FONT_INFO_LIST_XML ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_REMOVE_FONT ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_REMOVE_FILE ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_UPLOAD_YOUTUBE ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_REMOVE_YOUTUBE ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_VIDEO_SRC ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_VIDEO_FOLDER_LIST ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_CHANGE_VIDEO_FOLDER ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_VIDEO_STATUS ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_VIDEO_CONTINUOUS ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_VIDEO_VOLUME ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_SETTING_INFO ||
                protocol.nCommand == CommandType.COMMAND_RESPONSE_SERVER_SECTION_INFO_XML ||
                protocol.nCommand == CommandType.COMMAND_REQUEST_ABORT_FROM_VIEWER) {
            nRealPayloadSize = protocol.nPayloadSize;
        } else {
            nRealPayloadSize -= 24;
        }

        // A size below the header length cannot be read, so false is returned before any
        // allocation.
        if (nRealPayloadSize < 0) {
            DebugLog.elog2("receivePayload() invalid payload size " + nRealPayloadSize);
            return false;
        }

        clearReceivePayloadBuffer();
        // A size of 0 gives an empty buffer: the first read asks for 0 bytes, returns 0 and ends
        // the loop with true.
        m_BufferReceivePayload = ByteBuffer.allocate(nRealPayloadSize);

        try {
            while (true) {
                nReadSize = m_DIS.read(m_BufferReceivePayload.array(), nTotReadSize, nRealPayloadSize - nTotReadSize);

                if (nReadSize == -1) {
                    bResult = false;
                    break;
                }

                nTotReadSize += nReadSize;

                if (nTotReadSize >= nRealPayloadSize) {
                    bResult = true;
                    break;
                }
            }
        } catch (final SocketTimeoutException ste) {
            DebugLog.elog2("receivePayload() " + ste.toString());
        } catch (final Exception e) {
            DebugLog.elog2("receivePayload() " + e.toString());
        }

        return bResult;
    }

    /**
     * Appends one chunk to the item's buffer. Sequence 0 starts a new item, sized by nRemainSize
     * (the whole resource), and later sequences must find the existing record. A chunk that would
     * overflow the buffer is refused. Because both maps use the single key instance, a new item
     * replaces the previous one.
     */
    public boolean receiveResourcePayload(ProtocolData protocol) {
        boolean bResult = false;
        int nRealPayloadSize = protocol.nPayloadSize - 24, nReadSize = 0, nTotReadSize = 0;

        if (nRealPayloadSize < 0) {
            DebugLog.elog2("receiveResourcePayload() invalid payload size " + nRealPayloadSize);
            return false;
        }

        m_HashMapKey.set(protocol.nItemID, protocol.nItemSubID);

        if (protocol.nDataSeq == 0) {
            if (protocol.nRemainSize < 0) {
                DebugLog.elog2("receiveResourcePayload() invalid resource size " + protocol.nRemainSize);
                return false;
            }

            TemplateDownloadItemData downloadItemData = new TemplateDownloadItemData(protocol.nItemID, protocol.nItemSubID,
                    protocol.nDataSeq, protocol.nRemainSize, 0);

            m_HashMapDownloadItemData.put(m_HashMapKey, downloadItemData);
            m_HashMapBufferReceivePayload.put(m_HashMapKey, ByteBuffer.allocate(protocol.nRemainSize));
        } else {
            TemplateDownloadItemData existingItemData = m_HashMapDownloadItemData.get(m_HashMapKey);
            if (existingItemData == null) {
                DebugLog.elog2("receiveResourcePayload() no resource for sequence " + protocol.nDataSeq);
                return false;
            }
            existingItemData.nDataSeq = protocol.nDataSeq;
        }

        ByteBuffer resourceBuffer = m_HashMapBufferReceivePayload.get(m_HashMapKey);
        TemplateDownloadItemData resourceItemData = m_HashMapDownloadItemData.get(m_HashMapKey);
        // The check uses capacity minus bytes already received. Example: 10000 capacity with 6000
        // received allows at most 4000 more.
        if (resourceBuffer == null || resourceItemData == null || resourceItemData.nReceivedSize < 0
                || nRealPayloadSize > resourceBuffer.capacity() - resourceItemData.nReceivedSize) {
            DebugLog.elog2("receiveResourcePayload() payload size " + nRealPayloadSize + " exceeds resource size");
            return false;
        }

        try {
            while (true) {
                // Each read lands at the item's received offset, so chunks follow each other in
                // arrival order.
                nReadSize = m_DIS.read(m_HashMapBufferReceivePayload.get(m_HashMapKey).array(),
                        m_HashMapDownloadItemData.get(m_HashMapKey).nReceivedSize, nRealPayloadSize - nTotReadSize);

                if (nReadSize == -1) {
                    bResult = false;
                    break;
                }

                nTotReadSize += nReadSize;
                m_HashMapDownloadItemData.get(m_HashMapKey).nReceivedSize += nReadSize;

                if (nTotReadSize >= nRealPayloadSize) {
                    bResult = true;
                    break;
                }
            }
        } catch (final SocketTimeoutException ste) {
            DebugLog.elog2("receiveResourcePayload()() " + ste.toString());
        } catch (final Exception e) {
            DebugLog.elog2("receiveResourcePayload() " + e.toString());
        }

        return bResult;
    }

    /**
     * Sends one file as a single chunk: sequence 0, remaining size equal to the file size, and the
     * whole file as payload. In resume mode a resource the viewer already holds in full is
     * skipped, and a start sequence of 1 or more sends nothing.
     */
    private boolean sendResource(String strTemplateID, String strFilePath, int nItemID, int nItemSubID,
            boolean bPreview) {
        int nCommand;
        if (bPreview)
            nCommand = CommandType.COMMAND_SEND_PREVIEW_RESOURCE_DATA;
        else
            nCommand = CommandType.COMMAND_SEND_RESOURCE_DATA;

        File file = new File(strFilePath);
        int nFileSize = (int) file.length();
        byte[] bs = new byte[nFileSize];
        byte[] resourceBuffer;
        try {
            resourceBuffer = YouFrameUtils.getBytesFromFile(file);
        } catch (IOException e) {
            DebugLog.log(e.toString());
            return false;
        }

        int nStartCnt;
        // The resume record is looked up by item ID alone.
        if (m_bContinueDownload) {
            // resume after the last sequence the viewer already received
            TemplateDownloadItemData CDItemData = findCDItem(nItemID);
            if (CDItemData.nResourceSize <= CDItemData.nReceivedSize)
                return true;

            nStartCnt = CDItemData.nDataSeq + 1;
        } else {
            nStartCnt = 0;
        }

        boolean bRet = true;
        // Dividing into one part makes nSendDataSize the file size and the remainder 0. Example: a
        // 5000-byte file gives one payload of 5000 bytes with a size field of 5024 and a remaining
        // size of 5000.
        int nSendDataSize = nFileSize / 1;
        int nSendModDataSize = nFileSize % 1;
        for (int i = nStartCnt; i < 1; i++) {
            int nRemainDataSize = nFileSize - i * nSendDataSize;
            int nPayloadSize;
            if (i == 0)
                nPayloadSize = nSendDataSize + nSendModDataSize;
            else
                nPayloadSize = nSendDataSize;

            if (!sendCommand(nCommand, nPayloadSize + 24, strTemplateID, (short) nItemID, (short) nItemSubID, (short) i,
                    nRemainDataSize, YouFrameUtils.getbytes(resourceBuffer, i * nSendDataSize, nPayloadSize))) {
                bRet = false;
                break;
            }
        }
        return bRet;
    }

    /**
     * Linear search of the resume list by item ID alone, so items that share an ID but differ in
     * sub ID resolve to the first one. Returns null when the ID is absent.
     */
    private TemplateDownloadItemData findCDItem(int nItemID) {
        Iterator<TemplateDownloadItemData> iterator = m_ListCDItemData.iterator();
        while (iterator.hasNext()) {
            TemplateDownloadItemData itemData = iterator.next();
            if (itemData.nItemID == nItemID)
                return itemData;
        }
        return null;
    }

    /**
     * Writes every resource of one template on its own thread while the socket thread reads the
     * acks. Order: items in template order, each text's source (sub ID 0) and flagged font (sub ID
     * 1), image and border sources by list index, News, Weather and ImageEx sub images by running
     * index and flagged fonts at 0xFF01 plus text index, then Thumbnail.png as item 0xFFFF for
     * non-preview sends. A failed send stops the thread without reporting.
     */
    class ResourceSendThread extends Thread {
        String m_strTemplateID;
        boolean m_bPreview = false;

        ResourceSendThread(String strTemplateId, boolean bPreview) {
            m_strTemplateID = strTemplateId;
            m_bPreview = bPreview;
        }

        public void run() {
            String strResourcePath = null;
            if (m_bPreview)
                strResourcePath = getSDcardPath() + "/YouFrameDevice/Temp/" + m_strTemplateID
                        + "/Resource/";
            else
                strResourcePath = getSDcardPath() + "/YouFrameDevice/SaveTemplate/" + m_strTemplateID
                        + "/Resource/";

            if (m_strTemplateID == null)
                return;

            // The list comes from the parseTemplateXML call made just before this thread starts.
            for (int i = 0; i < m_ListTemplateItemData.size(); i++) {
                TemplateBaseItemData baseItemData = m_ListTemplateItemData.get(i);
                if (baseItemData.strItemType.compareTo("Text") == 0) {
                    TemplateTextItemData itemData = (TemplateTextItemData) baseItemData;

                    if (itemData.strSrcUrl != null && itemData.strSrcUrl.length() > 0) {
                        // Only non-default sources that exist in the Resource folder are sent.
                        if (itemData.nIsDefault == 0) {
                            if (isImageResourceExist(strResourcePath + itemData.strSrcUrl)) {
                                if (!sendResource(m_strTemplateID, strResourcePath + itemData.strSrcUrl, baseItemData.nItemID,
                                        0, m_bPreview)) {
                                    return;
                                }
                            }
                        } else if (itemData.nIsDefault == 1) {
                            int nNewResource = itemData.nNewResource;
                        }
                    }

                    // The font comes from the local Fonts folder, not from the template's Resource
                    // folder.
                    if (itemData.strFontType != null) {
                        if ((itemData.nNewResource & 2) == 2) { // font resource 처리
                            if (!sendResource(m_strTemplateID, getSDcardPath() + "/YouFrameDevice/Fonts/" + itemData.strFontType,
                                    baseItemData.nItemID, 1, m_bPreview)) {
                                return;
                            }
                        }
                    }
                } else if (baseItemData.strItemType.compareTo("Image") == 0) {
                    // The list index becomes the sub ID, so the receiver can look up the same
                    // entry with findItemSrcUrl.
                    for (int j = 0; j < ((TemplateImageItemData) baseItemData).listSrcUrl.size(); j++) {
                        SrcUrlItem urlItem = ((TemplateImageItemData) baseItemData).listSrcUrl.get(j);

                        if (urlItem == null || urlItem.strSrcUrl == null || urlItem.strSrcUrl.length() == 0)
                            continue;

                        if (urlItem.nIsDefault == 0) {
                            if (isImageResourceExist(strResourcePath + urlItem.strSrcUrl)) {
                                if (!sendResource(m_strTemplateID, strResourcePath + urlItem.strSrcUrl, baseItemData.nItemID,
                                        j, m_bPreview)) {
                                    return;
                                }

                            }
                        } else if (urlItem.nIsDefault == 1) {

                            int nNewResource = urlItem.nNewResource;
                        }
                    }
                } else if (baseItemData.strItemType.compareTo("Border") == 0) {
                    for (int j = 0; j < ((TemplateBorderItemData) baseItemData).listSrcUrl.size(); j++) {
                        SrcUrlItem urlItem = ((TemplateBorderItemData) baseItemData).listSrcUrl.get(j);

                        if (urlItem == null || urlItem.strSrcUrl == null || urlItem.strSrcUrl.length() == 0)
                            continue;

                        if (urlItem.nIsDefault == 0) {
                            if (isImageResourceExist(strResourcePath + urlItem.strSrcUrl)) {
                                if (!sendResource(m_strTemplateID, strResourcePath + urlItem.strSrcUrl, baseItemData.nItemID,
                                        j, m_bPreview)) {
                                    return;
                                }

                            }
                        } else if (urlItem.nIsDefault == 1) {
                            int nNewResource = urlItem.nNewResource;
                        }

                    }
                } else if (baseItemData.strItemType.equals("News") || baseItemData.strItemType.equals("Weather")
                        || baseItemData.strItemType.equals("ImageEx")) {
                    // send the images and fonts of the sub item groups
                    ArrayList<SubItemGroupData> arSubItemGroupData = null;

                    if (baseItemData.strItemType.equals("News")) {
                        TemplateNewsItemData itemData = (TemplateNewsItemData) baseItemData;
                        if (itemData == null || itemData.arSubItemGroupData == null)
                            continue;

                        arSubItemGroupData = itemData.arSubItemGroupData;
                    } else if (baseItemData.strItemType.equals("Weather")) {
                        TemplateWeatherItemData itemData = (TemplateWeatherItemData) baseItemData;
                        if (itemData == null || itemData.arSubItemGroupData == null)
                            continue;

                        arSubItemGroupData = itemData.arSubItemGroupData;
                    } else if (baseItemData.strItemType.equals("ImageEx")) {
                        TemplateImageExItemData itemData = (TemplateImageExItemData) baseItemData;
                        if (itemData == null || itemData.arSubItemGroupData == null)
                            continue;

                        arSubItemGroupData = itemData.arSubItemGroupData;
                    }

                    int k, kk, nImgIdx = 0, nTxtIdx = 0;

                    for (k = 0; k < arSubItemGroupData.size(); k++) {

                        SubItemGroupData subItemGroupData = arSubItemGroupData.get(k);

                        if (subItemGroupData == null || subItemGroupData.arSubItemImageData == null)
                            continue;

                        for (kk = 0; kk < subItemGroupData.arSubItemImageData.size(); kk++) {
                            SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(kk);

                            if (subItemImageData == null || subItemImageData.strSrcUrl == null
                                    || subItemImageData.strSrcUrl.length() == 0)
                                continue;

                            if (subItemImageData.nIsDefault == 0) {
                                if (isImageResourceExist(strResourcePath + subItemImageData.strSrcUrl)) {
                                    if (!sendResource(m_strTemplateID, strResourcePath + subItemImageData.strSrcUrl,
                                            baseItemData.nItemID, nImgIdx, m_bPreview)) {
                                        return;
                                    }
                                }
                            }
                            // The image index advances for every image with a source, sent or not,
                            // matching findItemSrcUrl's numbering.
                            nImgIdx++;
                        }
                        // Fonts of sub item texts go only to 1.27+ viewers, the same gate
                        // checkSendFrameXmlUpdateNewFlag uses when it sets the flags.
                        if (mfVersion >= 1.27f) {
                            for (kk = 0; kk < subItemGroupData.arSubItemTextData.size(); kk++) {
                                SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(kk);

                                if (subItemTextData == null || subItemTextData.strFontType == null
                                        || subItemTextData.strFontType.length() == 0)
                                    continue;

                                if ((subItemTextData.nNewResource & 2) == 2) { // font resource 처리
                                    DebugLog.elog("Editor ResourceSendThread.. " + subItemTextData.strFontType + ", nTxtIdx = "
                                            + nTxtIdx);
                                    if (!sendResource(m_strTemplateID,
                                            getSDcardPath() + "/YouFrameDevice/Fonts/" + subItemTextData.strFontType,
                                            baseItemData.nItemID, 0xff01 + nTxtIdx, m_bPreview)) {
                                        return;
                                    }
                                }
                                // Below 1.35 the index stays 0, so every sub text font goes out as
                                // 0xFF01, the single sub ID that checkNewResource accepts for
                                // those viewers.
                                if (mfVersion >= 1.35f) {
                                    nTxtIdx++;
                                }
                            }
                        }
                    }
                }
            }

            // Only normal uploads include the thumbnail; processSendTemplateResource counted it in
            // the same case.
            if (m_bPreview == false) {
                String strThumbnailPath = getSDcardPath() + "/YouFrameDevice/SaveTemplate/" + m_strTemplateID
                        + "/Thumbnail.png";
                if (YouFrameUtils.FileExists(strThumbnailPath)) {
                    if (!sendResource(m_strTemplateID, strThumbnailPath, 0xffff, 0, m_bPreview)) {
                        return;
                    }
                }
            }
        }

        public void notifyThread(SocketClientThread.ResourceSendThread thread) {
            DebugLog.log("notifyThread...");

            synchronized (thread) {
                thread.notify();
            }
        }

        private boolean isImageResourceExist(String filepath) {
            return YouFrameUtils.FileExists(filepath);
        }
    }

    /**
     * Replaces the parser and the parsed template. It returns true only when both the header and
     * the item list were produced. Both fields are read later by the resource helpers and by
     * ResourceSendThread.
     */
    public boolean parseTemplateXML(final String strFilePath) {
        boolean bResult = false;
        if (mTmpltItemParser != null) {
            mTmpltItemParser.releaseParser();
            mTmpltItemParser = null;
        }

        mTmpltItemParser = new TemplateItemsXMLParser();

        // The previous item list is emptied before it is replaced, so any other holder of it sees
        // it empty.
        if (mTmpltItemParser.Parse(strFilePath) == true) {
            m_TemplateData = mTmpltItemParser.getTemplateData();
            if (m_ListTemplateItemData != null) {
                m_ListTemplateItemData.clear();
                m_ListTemplateItemData = null;
            }
            m_ListTemplateItemData = mTmpltItemParser.getTemplateItemDataList();

            if (m_TemplateData != null && m_ListTemplateItemData != null)
                bResult = true;
        }

        return bResult;
    }

    /**
     * The payload is the aborted command code as decimal text; it leads to popup 2 and
     * STATE_READY, with the connection kept open.
     */
    private boolean processResponseAbortFromViewer() {
        boolean bResult = true;

        if (receivePayload(m_ReceiveCommand) == false) {
            DebugLog.elog("processResponseRetryFromViewer() Fail receivePayload");
            m_nState = STATE_ERROR;
            bResult = false;
        } else {
            receiveAbortCommandFromViewer(YouFrameUtils.getSafeInteger(new String(m_BufferReceivePayload.array())));
        }
        return bResult;
    }

    /**
     * The DataTransferManager path needs a viewer at 1.55 or later; below that the process methods
     * run their own socket exchanges.
     */
    private boolean isRobustDataTransferAvailable() {
        return mbUseDataTransferManager && mDataTransferManager != null && mfVersion >= 1.55f;
    }

    /**
     * Recoverable failure: returns to idle and shows popup 2, and the connection stays open.
     */
    public void notifyFailPopup(int cmd) {
        DebugLog.elog2("notifyFailPopup() 0x" + String.format("%x", cmd));
        m_nState = STATE_READY;

        if (m_CallBack != null) {
            m_CallBack.onPopupNotify(2);
        }
    }

    /**
     * Failure that ends the connection: STATE_ERROR_SMOOTH_CLOSE makes run() close the socket on
     * its next pass and blocks setThreadState, and popup 3 is shown.
     */
    public void notifyFailDisconnect(int cmd) {
        DebugLog.elog2("notifyFailDisconnect() 0x" + String.format("%x", cmd));
        m_nState = STATE_ERROR_SMOOTH_CLOSE;

        if (m_CallBack != null) {
            m_CallBack.onPopupNotify(3);
        }
    }

    /**
     * The viewer abandoned a command, which is handled as a recoverable failure.
     */
    public void receiveAbortCommandFromViewer(int cmd) {
        DebugLog.elog2("receiveAbortCommandFromViewer() 0x" + String.format("%x", cmd));
        notifyFailPopup(cmd);
    }

    /**
     * Tells the viewer which command was abandoned, as decimal text. If even that send fails, the
     * connection is closed; otherwise the popup is shown and the thread returns to idle.
     */
    public void requestAbortCommandToViewer(int cmd) {
        DebugLog.elog2("requestAbortCommandToViewer() 0x" + String.format("%x", cmd));

        String strCmd = Integer.toString(cmd);
        if (!sendCommand(CommandType.COMMAND_REQUEST_ABORT_FROM_EDITOR, strCmd.length(), strCmd.getBytes())) {
            notifyFailDisconnect(cmd);
        } else {
            notifyFailPopup(cmd);
        }
    }

    /**
     * Returns 0 when no manager exists, which is the case for the no-argument constructor.
     */
    public int getLastFailCode() {
        return mDataTransferManager != null ? mDataTransferManager.getLastFailCode() : 0;
    }
	
}
