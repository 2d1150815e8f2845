package com.jallabex.youframeeditor.network;
import android.content.Context;
import android.content.SharedPreferences;
import com.jallabex.youframeeditor.data.NetworkConnectionData;
import com.jallabex.youframeeditor.data.ProtocolData;
import com.jallabex.youframeeditor.data.YouTubeVideoData;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * One thread per control connection to a viewer. run() resolves the address, connects, and runs an
 * initial handshake loop. It then runs the main loop, which dispatches on m_nState until the
 * socket is closed or an exception ends it.
 */
public class SocketClientThread extends Thread {

    private static boolean mbResourceListRunning = false;

    private Context m_context = null;
    public int m_nState = 0;
    private boolean m_bReady = false;

    public CallBack m_CallBack = null;
    public ProtocolData m_ReceiveCommand = null;
    public ByteBuffer m_BufferReceivePayload = null;

    public Object m_objectParam1 = null;

    private Socket m_Socket = null;
    private String m_strIPAddress = null;
    private int m_nPort = 0;
    public DataInputStream m_DIS = null;
    public DataOutputStream m_DOS = null;

    private boolean mbCheckExistingUser = false;
    private boolean mbInitChecking = false;
    private boolean mbSkipOnReady = false;

    public void run() {

        // The address and port are looked up only when they were not preset. The connection data
        // found is stored in the "YouFrameEditor" preferences as the last used device before any
        // connect attempt.
        if (m_strIPAddress == null || m_nPort == 0) {
            NetworkConnectionData ncdConnectionData = getServerIPPort();
            if (ncdConnectionData != null) {
                m_strIPAddress = ncdConnectionData.strAddress;
                m_nPort = ncdConnectionData.nPortNumber;

                SharedPreferences pref = m_context.getSharedPreferences(
                        "YouFrameEditor", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                String strDisplayName = ncdConnectionData.mDeviceID;
                // With a null or empty device ID, the stored display name falls back to a label
                // chosen by mnDeviceType.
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
                // commit() writes synchronously, so the preferences are saved before the socket is
                // opened.
                editor.commit();
            }
        }

        // Still no address, or port 0: report error 93 and return. No socket is opened, and the
        // transfer sockets are not closed on this path.
        if (m_strIPAddress == null || m_nPort == 0) {
            setErrorState(93, null);
            return;
        }

        try {
            // The Socket constructor blocks until connected or throws. Exceptions from connecting,
            // and from the setup below, go to the outer catch as error 95.
            m_Socket = new Socket(m_strIPAddress, m_nPort);
            if (m_Socket != null) {
                m_DIS = new DataInputStream(m_Socket.getInputStream());
                m_DOS = new DataOutputStream(m_Socket.getOutputStream());

                if (m_DIS == null || m_DOS == null) {
                    m_nState = 2;
                } else {
                    // State 4 makes the handshake start by waiting for a command from the server.
                    m_nState = 4;

                    // check existing user
                    mbCheckExistingUser = true;
                    mbInitChecking = true;
                    mbSkipOnReady = false;

                    // The handshake loop ends when both mbCheckExistingUser and mbInitChecking are
                    // false, or when the socket is null or unconnected. It also ends when an
                    // exception breaks out.
                    while ((mbCheckExistingUser || mbInitChecking)
                            && m_Socket != null && m_Socket.isConnected()) {
                        try {
                            switch (m_nState) {
                            case 4:
                                processWaittingServerCommand();
                                break;
                            case 2:
                            case 0:
                                // Closing and nulling the socket here ends the loop through its
                                // null check on the next pass.
                                m_Socket.close();
                                m_Socket = null;
                                break;
                            case 5:
                                processReceiveServerVersion();
                                break;
                            case 70:
                                processReceiveResponseConnect();
                                break;
                            case 71:
                                processReceiveResponseOtherClientDisconnect();
                                break;
                            case 80:
                                processRequestSystemTimeChange();
                                break;
                            case 81:
                                processReceiveSystemTimeChange();
                                break;
                            case 61:
                                processReceiveResponseServerResourceList();
                                break;
                            case 62:
                                // wait until the resource list processing has finished
                                while (mbResourceListRunning) {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                    }
                                }
                                processReceiveResponseServerTemplateTypeXML();
                                break;
                            case 94:
                                processSendEditorAllFontList();
                                break;
                            case 95:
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

                    // The main loop starts idle in state 3, waiting in waitForThread for a
                    // request.
                    m_nState = 3;
                }

                // Servers that support multiple sockets get handler message 10 after 1 s. Others
                // get message 1 after 3 s and a 60 s read timeout. With that timeout, a blocking
                // read with no data for 60000 ms throws, and the main loop ends with error 94.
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

                // m_bReady is set before onReady fires. mbSkipOnReady suppresses that callback
                // only once and is then cleared.
                m_bReady = true;
                if (m_CallBack != null && mbSkipOnReady == false) {
                    m_CallBack.onReady();
                }
                mbSkipOnReady = false;

                // Main dispatch loop. Each handler sets the next m_nState, and states 65535, 2/0
                // and unknown values close the socket.
                while (m_Socket != null && m_Socket.isConnected()) {
                    try {
                        switch (m_nState) {
                        case 3:
                            waitForThread();
                            break;
                        case 4:
                            processWaittingServerCommand();
                            break;
                        case 5:
                            processReceiveServerVersion();
                            break;
                        case 6:
                            processReceiveServerOrientation();
                            break;
                        case 7:
                            processSendSlideEffect();
                            break;
                        case 8:
                            processReceiveSlideEffectAck();
                            break;
                        case 10:
                            processSendTemplateXML(true);
                            break;
                        case 11:
                            processReceiveTemplateXMLAck();
                            break;
                        case 12:
                            processSendTemplateResource();
                            break;
                        case 13:
                            processSendTemplateTransmissionComplete();
                            break;
                        case 14:
                            processReceiveTemplateTransmissionCompleteAck();
                            break;
                        case 15:
                            processSendTemplateAllTransmissionComplete();
                            break;
                        case 16:
                            processReceiveTemplateAllTransmissionCompleteAck();
                            break;
                        case 17:
                            processSendPreviewTemplateXML(true);
                            break;
                        case 18:
                            processReceivePreviewTemplateXMLAck();
                            break;
                        case 19:
                            processSendPreviewTempalteResource();
                            break;
                        case 20:
                            processSendPreviewTransmissionComplete();
                            break;
                        case 21:
                            processReceivePreviewTransmissionCompleteAck();
                            break;
                        case 22:
                            processReceiveContinueDownloadXML();
                            break;
                        case 23:
                            processRequestServerTemplate();
                            break;
                        case 24:
                            processReceiveServerTemplateXML();
                            break;
                        case 25:
                            processReceiveServerTemplateResource();
                            break;
                        case 27:
                            processSendServerOneTemplateCompleteAck();
                            break;
                        case 28:
                            processSendServerTemplateCompleteAck();
                            break;
                        case 30:
                            processRequestServerTemplateDownloadListXML();
                            break;
                        case 31:
                            processReceiveServerTemplateDownloadListXML();
                            break;
                        case 32:
                            processRequestTemplateDownloadThumbnail();
                            break;
                        case 33:
                            processReceiveTemplateDownloadThumbnail();
                            break;
                        case 34:
                            processRequestRemoveServerTemplate();
                            break;
                        case 35:
                            processReceiveResponseRemoveTemplate();
                            break;
                        case 36:
                            processRequestPreviewClose();
                            break;
                        case 37:
                            processReceiveResponsePreviewClose();
                            break;
                        case 40:
                            processSendPlaylistItemXML();
                            break;
                        case 41:
                            processReceivePlaylistItemXMLAck();
                            break;
                        case 42:
                            processReceiveServerPlaylistXML();
                            break;
                        case 43:
                            processRequestServerPlaylistItemXML();
                            break;
                        case 44:
                            processReceiveServerPlaylistItemXML();
                            break;
                        case 45:
                            processRequestPlayPlaylist(false);
                            break;
                        case 46:
                            processReceiveResponsePlayPlaylist();
                            break;
                        case 47:
                            processRequestStopPlaylist();
                            break;
                        case 48:
                            processReceiveResponseStopPlaylist();
                            break;
                        case 49:
                            processRequestRemovePlaylist();
                            break;
                        case 50:
                            processReceiveResponseRemovePlaylist();
                            break;
                        case 52:
                            processReceiveResponsePlayingPlaylistID();
                            break;
                        case 60:
                            processReceiveScreenSwitchingEnd();
                            break;
                        case 64:
                            processReceiveNewTemplateFrameXMLAck();
                            break;
                        case 65:
                            processSendScheduleXML();
                            break;
                        case 66:
                            processReceiveScheduleXMLAck();
                            break;
                        case 67:
                            processReceiveServerScheduleXML();
                            break;
                        case 68:
                            processRequestPresentationDisplay();
                            break;
                        case 69:
                            processReceiveResponsePresentationAck();
                            break;
                        // font
                        case 82:
                            processReceiveSyncFontListXML();
                            break;
                        case 83:
                            processRequestSyncFontDownload();
                            break;
                        case 84:
                            processReceiveSyncFontDownload();
                            break;
                        case 85:
                            processReceiveSyncFontDownloadComplete();
                            break;
                        case 86:
                            processRequestSyncFontUploadReady();
                            break;
                        case 87:
                            processReceiveSyncFontUploadReady();
                            break;
                        case 88:
                            processReceiveFontInfoListXML();
                            break;
                        case 89:
                            processRequestThumbDownload();
                            break;
                        case 90:
                            processReceiveFontThumbDownload();
                            break;
                        case 91:
                            processReceiveFontThumbDownloadComplete();
                            break;
                        case 92:
                            processRequestRemoveFont();
                            break;
                        case 93:
                            processReceiveResponseRemoveFont();
                            break;
                        case 94:
                            processSendEditorAllFontList();
                            break;
                        case 95:
                            processResponseEditorAllFontList();
                            break;
                        case 96:
                            processRequestVideoSource();
                            break;
                        case 97:
                            processResponseVideoSource();
                            break;
                        case 98:
                            processResponseVideofolderList();
                            break;
                        case 99:
                            processRequestChangeVideoFolder();
                            break;
                        case 100:
                            processResponseChangeVideoFolder();
                            break;
                        case 101:
                            processRequestVideoControl();
                            break;
                        case 102:
                            processResponseVideoStatus();
                            break;
                        case 103:
                            processRequestVideoContinuous();
                            break;
                        case 104:
                            processResponseVideoContinuous();
                            break;
                        case 105:
                            processResponseAbortFromViewer();
                            break;
                        case 106:
                            processRequestVideoVolume();
                            break;
                        case 107:
                            processResponseVideoVolume();
                            break;
                        case 108:
                            processReceiveSettingInfo();
                            break;
                        case 109:
                            processRequestSetSlideEffect();
                            break;
                        case 110:
                            processRequestSetShowWidget();
                            break;
                        case 111:
                            processRequestRemoveFile();
                            break;
                        case 112:
                            processReceiveResponseRemoveFile();
                            break;
                        case 113:
                            processRequestSetAutoUpdate();
                            break;
                        case 114:
                            processRequestSetTimeZone();
                            break;
                        case 115:
                            processRequestSetSystemTime();
                            break;
                        case 116:
                            processReceiveServerSectionInfoXML();
                            break;
                        case 117:
                            processRequestUploadYouTube();
                            break;
                        case 118:
                            processReceiveResponseUploadYouTube();
                            break;
                        case 119:
                            processRequestRemoveYouTube();
                            break;
                        case 120:
                            processReceiveResponseRemoveYouTube();
                            break;
                        case 121:
                            processRequestSetMultiVision();
                            break;
                        case 122:
                            processReceiveDeviceMapping();
                            break;
                        case 123:
                            processSendCwPreview();
                            break;
                        case 124:
                            processReceiveCwPreviewAck();
                            break;
                        case 125:
                            processRequestCwPreviewClose();
                            break;
                        case 126:
                            processReceiveCwPreviewCloseAck();
                            break;
                        case 1045:
                            processRequestPlayPlaylist(true);
                            break;
                        // 65535 is the normal close. It is one of the states the final check
                        // treats as not an error.
                        case 65535:
                            m_Socket.close();
                            m_Socket = null;
                            break;
                        // An unknown state closes the connection and reports -1.
                        default:
                            m_Socket.close();
                            m_Socket = null;
                            setErrorState(-1, null);
                            break;
                        }
                    } catch (Exception e) {
                        // A failing handler ends the main loop with error 94, and the socket is
                        // then closed below.
                        DebugLog.elog2("Error on loop : " + e.toString());
                        setErrorState(94, null);
                        break;
                    }
                }
            }

            // Closes a socket still open after either loop, including after a break on error.
            if (m_Socket != null) {
                m_Socket.close();
                m_Socket = null;
            }
        } catch (Exception e) {
            DebugLog.elog2("connect err : " + e.getMessage());
            setErrorState(95, null);
        }

        // This runs after every exit from the connection block, including error exits. A loop that
        // ended with error 94 in a state other than 65535, 2 or 0 therefore also reports -1 here.
        if (m_nState != 65535 && m_nState != 2
                && m_nState != 0)
            setErrorState(-1, null);

        // Every transfer socket is closed whenever this control connection ends, on any path past
        // the address check.
        TransferSocketManager.getInstance().closeAllSocket();

    }

    /**
     * Each transfer is queued with TransferSocketManager on this connection's address and port.
     * The method returns true whether or not the transfer later succeeds.
     */
    public boolean uploadEditorFile(ArrayList<String> arPath, int nType) {
        TransferSocketManager.getInstance().addFileTransfer(m_strIPAddress,
                m_nPort, true, nType, arPath);
        return true;
    }

    public boolean downloadViewerFile(ArrayList<String> arPath, int nType) {
        TransferSocketManager.getInstance().addFileTransfer(m_strIPAddress,
                m_nPort, false, nType, arPath);
        return true;
    }

    /**
     * bPreView is passed through only for uploads. Downloads always pass false.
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
     * Queues a thumbnail transfer only for a non-null template id on a server that supports
     * multiple sockets. Otherwise it returns false and nothing is queued.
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
     * Builds the removal XML with getFontListXmlString and hands it to the thread as state 458758.
     * The result is setThreadState's, or false for a null list or a server without multiple-socket
     * support.
     */
    public boolean requestFileRemove(ArrayList<String> arFilePathDelete) {
        boolean bResult = false;
        if (arFilePathDelete != null && isSupportMultipleSocket()) {
            String strXML = getFontListXmlString(arFilePathDelete);
            bResult = setThreadState(458758, strXML, null);
        }

        return bResult;
    }

    /**
     * Sends the pending remove request. m_objectParam1 must hold the String from
     * requestFileRemove, and it is encoded as UTF-8.
     */
    private boolean processRequestRemoveFile() {
        boolean bResult = false;
        byte[] protocolPayload = null;

        // A missing parameter reports error 70 and leaves m_nState unchanged.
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
            bResult = sendCommand(458758,
                    protocolPayload.length, protocolPayload);
            // A failed send moves to state 2, which closes the socket in the loop. A successful
            // send moves to state 4 to wait for the server's response.
            if (bResult == false)
                m_nState = 2;
            else
                m_nState = 4;
        }

        return bResult;
    }

    /**
     * Reads the payload announced by m_ReceiveCommand and passes it to the callback as text
     * together with the command number.
     */
    private boolean processReceiveResponseRemoveFile() {
        boolean bResult = true;

        boolean bRead = receivePayload(m_ReceiveCommand);
        if (!bRead) {
            // A failed read reports 71 and returns false. The state is left for setErrorState to
            // decide.
            setErrorState(71, null);
            bResult = false;
        } else {
            // The whole backing array is decoded with the platform default charset.
            String strRemoveResponse = new String(m_BufferReceivePayload.array());
            // The state returns to idle before the callback, so the callback can queue the next
            // request.
            m_nState = 3;
            if (m_CallBack != null) {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand,
                        strRemoveResponse);
            }
        }

        return bResult;
    }

    /**
     * Builds the upload XML from the video list. A null list gives null, null entries are skipped,
     * and an empty list gives only the root element. For example, one entry yields a single
     * youtubeinfo block with four child elements.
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
                    // The id and title go through makeXmlString. The play list and play time
                    // values are written as they are.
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
     * Queues the YouTube info upload as state 458760. It returns false for a null list or a server
     * without multiple-socket support.
     */
    public boolean uploadYoutubeVideoInfo(
            ArrayList<YouTubeVideoData> arYouTubeData) {
        boolean bResult = false;

        if (arYouTubeData != null && isSupportMultipleSocket()) {
            String strXML = getYoutubeVideoInfoXmlString(arYouTubeData);
            bResult = setThreadState(458760, strXML,
                    null);
        }

        return bResult;
    }

    /**
     * Sends the pending YouTube upload. m_objectParam1 must hold the String built by
     * getYoutubeVideoInfoXmlString, encoded as UTF-8.
     */
    private boolean processRequestUploadYouTube() {
        boolean bResult = false;
        byte[] protocolPayload = null;

        // A missing parameter reports error 72 and leaves m_nState unchanged.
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
            bResult = sendCommand(458760,
                    protocolPayload.length, protocolPayload);
            // A failed send moves to state 2 to close. A success moves to state 4 to wait for the
            // response.
            if (bResult == false)
                m_nState = 2;
            else
                m_nState = 4;
        }

        return bResult;
    }
}
