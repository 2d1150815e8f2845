package com.jallabex.youframeeditor.network;
import com.jallabex.youframeeditor.data.ProtocolData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.parser.ResourceListItemParser;
import com.jallabex.youframeeditor.parser.TemplateTypeXMLParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class SocketClientThread extends Thread {

    /********************************************************************************************
     * 서버 연결 및 종료와 소켓을 이용한 송수신 명령 처리를 위한 스레드
     ********************************************************************************************/
    // 현재 폰트 리스트
    private static ArrayList<String> marCurFont = null;
    // DB의 Template Type List
    private static ArrayList<TemplateTypeData> marCurTmpltType = null;
    // Viewer의 Template Type List
    private static ArrayList<TemplateTypeData> marViewerTmpltType = null;

    private boolean mbSocketDebug = false;

    // Thread State
    public int m_nState = 0;

    // CallBack function
    public CallBack m_CallBack = null;

    // Command에 따른 프로토콜과 전달된 데이터 구조
    public ProtocolData m_ReceiveCommand = null; // 수신 프로토콜
    public ByteBuffer m_BufferReceivePayload = null; // 수신 데이터

    // 전달된 데이터
    public Object m_objectParam1 = null;

    // 새로운 Font List로 폰트를 업데이트한다.
    private ArrayList<String> marNewFont = null;
    // DB의 Template Type List와 Viewer Template Type List를 비교하여 클라이언트에서 송신할 템플릿 리스트를 필터링하여 업데이트한다.
    public ArrayList<TemplateTypeData> marNewTmpltType = null;
    public String mPendingFrameXml = null;
    public boolean mbSendingPreview = false; // 프리뷰 전송인지 일반 전송인지 구분하기 위한 플래그

    private boolean mbInitChecking = false;
    public float mfVersion = 1.0f;
    // Playing Playlist ID
    public static boolean mbPlayingBySchedule = false;
    public static String mPlayingPlaylistId = ""; // Playlist uuid
    public static int mPlayingTimeWeekday = 0;
    public static int mPlayingTimeHour = 0;
    public static int mPlayingTimeMin = 0;

    // 재생중인 Playlist ID 응답을 기다리는 중인지 여부
    private boolean mbWaitingPlayingPlId = false;

    // Pending
    private int mPendingCmd = 0;
    private Object mPendingParam1 = null;
    private Object mPendingParam2 = null;

    private DataTransferManager mDataTransferManager = null; // 강력한 데이터 송/수신을 위한 Manager

    // 수신받은 템플릿 정보 XML을 파일로 저장한다.
    private boolean processReceiveServerSectionInfoXML() {
        // On any failure the error is reported with code 29 and the method returns before the
        // callback.
        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(29, null);
            return false;
        }

        try {
            // 해당 경로에 파일이 있으면 제거한다.
            final String strXml = getSDcardPath() + "/YouFrameDevice/PlayList/" //$NON-NLS-1$
                    + "TmpltInfo.xml";
            // Any existing file is removed first so that an earlier, longer file cannot leave
            // bytes past the new end.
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
            // The buffer is released whether the write succeeds or fails. The callback gets null,
            // so the listener must read TmpltInfo.xml itself.
            clearReceivePayloadBuffer();
        }

        m_nState = 3;

        // 콜백함수를 마지막에 호출한다.
        if (m_CallBack != null) {
            m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
        }
        return true;
    }

    // 스케줄이 아닌 플레이리스트를 재생시키기 위한 요청
    private boolean processRequestPlayPlaylist(boolean bTmpPlaylist)
    {
        DebugLog.log("processRequestPlayPlaylist()");

        // Null예외발생
        if(m_objectParam1 == null)
        {
            setErrorState(32, null);
            return false;
        }

        // 임시 Playlist 여부에 따라 명령을 선택
        int nCmd = 0;
        // A temporary playlist and a saved one are requested with different commands but share the
        // same reply handling.
        if(bTmpPlaylist == true)
        {
            nCmd = 266515;
        }
        else
        {
            nCmd = 262163;
        }

        // The playlist ID goes in the fixed 24-byte command header, not in a payload.
        boolean bResult = sendCommand(nCmd, 24, (String)m_objectParam1, (short) 0, (short) 0, (short) 0, 0, null);

        if (!bResult)
        {
            // 전송 오류
            m_nState = 2;
        }
        else
        {
            // 서버의 응답을 기다린다.
            m_nState = 4;
        }

        return bResult;
    }

    // Play Playlist 응답 패킷 처리
    private boolean processReceiveResponsePlayPlaylist()
    {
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
                m_nState = 4;
            }
            else
            {
                m_nState = 3;
            }
        }

        return bResult;
    }

    // Stop Playlist 요청
    private boolean processRequestStopPlaylist() {

        DebugLog.log("processRequestStopPlaylist()");

        // Null예외발생
        if(m_objectParam1 == null)
        {
            setErrorState(34, null);
            return false;
        }


        // 데이터 전송
        boolean bResult = sendCommand(262165, 24, (String)m_objectParam1, (short) 0, (short) 0, (short) 0, 0, null);

        if (!bResult) {
            // 전송 오류
            m_nState = 2;
        } else {
            // 서버의 응답을 기다린다.
            m_nState = 4;

        }

        return bResult;
    }

    // Stop Playlist 응답 패킷 처리
    private boolean processReceiveResponseStopPlaylist()
    {
        DebugLog.log("processReceiveResponseStopPlaylist()");

        boolean bResult = true;
        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(35, null);
            bResult = false;
        } else {
            // 수신된 데이터를 Int형으로 변환
            final int nAck = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());

            m_nState = 3;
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
            // The XML is encoded as UTF-8 so that the payload length sent matches the byte count,
            // not the character count.
            xmlbyte = ((String) m_objectParam1).getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            DebugLog.elog(e.toString());
            setErrorState(36, null);
            return false;
        }

        // XML 데이터 전송
        boolean bResult = sendCommand(262167, xmlbyte.length, xmlbyte);
        if (!bResult) {
            // 전송 오류
            m_nState = 2;
        } else {
            // 서버의 응답을 기다린다.
            m_nState = 4;
        }

        return bResult;
    }

    // Remove Playlist 응답 패킷 처리
    private boolean processReceiveResponseRemovePlaylist()
    {
        DebugLog.log("processReceiveResponseRemovePlaylist()");

        boolean bResult = true;
        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(37, null);
            bResult = false;
        } else {
            // 수신된 데이터를 String을 변환
            final String strRemoveResponse = new String(m_BufferReceivePayload.array());

            m_nState = 3;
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
        boolean bResult = true;

        DebugLog.log("processReceiveResponsePlayingPlaylistID()");

        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(44, null);
            bResult = false;
        } else {
            // 수신된 데이터를 String을 변환
            final String strResponse = new String(m_BufferReceivePayload.array());

            // The response is read as fixed character positions: index 0 is "1" when playback
            // comes from a schedule, 1..14 is the playlist ID, 15 is the weekday, 16..17 the hour
            // and 18..19 the minute. Anything shorter than 15 characters resets both the schedule
            // flag and the ID.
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

            // The time fields end at index 20, but at least 22 characters are required before any
            // of them is read. A 20- or 21-character response therefore leaves weekday, hour and
            // minute at 0.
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

            // An unrequested response still refreshes the static playing fields. It puts the
            // thread back to waiting (state 4) without calling the callback, so the listener hears
            // only about IDs it asked for.
            if(mbWaitingPlayingPlId == false)
            {
                // 재생중인 Playlist ID요청을 기다리지 않던 중에 받은 응답
                m_nState = 4;

                if(mbSocketDebug)
                {
                    DebugLog.elog("processReceiveResponsePlayingPlaylistID() Not mbWaitingPlayingPlId => STATE_WAITING_SERVER_COMMAND");
                }
            }
            else
            {
                mbWaitingPlayingPlId = false;

                m_nState = 3;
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
        DebugLog.log("processReceiveScreenSwitchingEnd()");

        boolean bResult = true;

        m_nState = 3;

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

                // marNewFont ends up holding every path in marCurFont that has no "Font" resource
                // with an equal path on the server. Example: current {a, b, c} with server fonts
                // {b} gives {a, c}. If marCurFont is null the list stays empty rather than null.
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

        m_nState = 3;

        // 콜백함수를 마지막에 호출한다.
        if (mbInitChecking) {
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

                // marNewTmpltType keeps each DB entry whose (nTemplateGroup, nTemplateType) pair
                // is missing from the viewer's list; these are the templates still to send. If
                // either source list is null, the result is an empty list, not null.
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

        m_nState = 3;

        // 콜백함수를 마지막에 호출한다.
        if(mbInitChecking)
        {
            setThreadState(327684, null, null);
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
        boolean bResult = false;

        // When the robust transfer manager is available it handles both the send and the ack.
        // processReceiveNewTemplateFrameXMLAck must make the same choice, or the ack is handled by
        // the wrong path.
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
                    // The length is narrowed to int, so a file of 2 GiB or more would report a
                    // wrong length.
                    bResult = sendCommand(131082, (int) file.length(), YouFrameUtils.getBytesFromFile(file));
                } catch (IOException e) {
                    DebugLog.log(e.toString());
                    bResult = false;
                }

                if (!bResult) {
                    // 전송 오류
                    m_nState = 2;
                } else {
                    // 서버의 응답을 기다린다.
                    m_nState = 4;
                }
            }
        }

        return bResult;
    }


    // 서버로 새로운 템플릿 파일 송신에 대한 응답 처리함
    private boolean processReceiveNewTemplateFrameXMLAck() {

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

                // Sending the next template continues the chain that was started. The preview or
                // normal send chain is picked by mbSendingPreview.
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
        bResult = sendCommand(393217, xmlbyte.length, xmlbyte);
        if (!bResult) {
            // 전송 오류
            m_nState = 2;
        } else {
            // 서버의 응답을 기다린다.
            m_nState = 4;
        }

        return bResult;
    }

    // 서버로 Schedule XML 전송에 대한 응답 처리함
    private boolean processReceiveScheduleXMLAck()
    {
        DebugLog.log("processReceiveScheduleXMLAck()");

        boolean bResult = true;

        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(46, null);
            bResult = false;
        } else {
            m_nState = 3;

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
                // Unlike TmpltInfo.xml, the file is not removed first. FileOutputStream truncates
                // it on open.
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

            m_nState = 3;

            // 콜백함수를 마지막에 호출한다.
            if (m_CallBack != null) {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
            }
        }

        return bResult;
    }

    // 서버로부터 장치맵핑 XML 데이터를 응답받아 파일로 저장함
    private boolean processReceiveDeviceMapping() {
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

            m_nState = 3;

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
        boolean bResult = false;

        // XML은 UTF-8의 바이트 배열을 전송
        if(m_objectParam1 == null)
        {
            // This reuses the schedule XML error code 45, so callers can't tell the two failures
            // apart by code.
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
        bResult = sendCommand(524291, xmlbyte.length, xmlbyte);
        if (!bResult) {
            // 전송 오류
            m_nState = 2;
        } else {
            // 응답이 있을때 까지 대기하기 위해 상태 설정
            m_nState = 4;
        }

        return bResult;
    }

    // 서버로 CoolWall Preview XML 전송에 대한 응답 처리함
    private boolean processReceiveCwPreviewAck()
    {
        boolean bResult = true;

        if (!receivePayload(m_ReceiveCommand)) {
            // This reuses code 46 from the schedule ack. The ack value is decoded only when a
            // callback exists to receive it.
            setErrorState(46, null);
            bResult = false;
        } else {
            m_nState = 3;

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
        boolean bResult = sendCommand(524293, 24, (String)m_objectParam1, (short) 0, (short) 0, (short) 0, 0, null);

        if (!bResult) {
            // 전송 오류
            m_nState = 2;
        } else {
            // 응답이 있을때 까지 대기하기 위해 상태 설정
            m_nState = 4;

        }

        return bResult;
    }

    // 서버로부터 CoolWall Preview XML Close CMD의 ACK 받으면 처리함
    private boolean processReceiveCwPreviewCloseAck()
    {
        boolean bResult = true;

        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(38, null);
            bResult = false;
        } else {
            m_nState = 3;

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
        DebugLog.log("processRequestPresentationDisplay()"); //$NON-NLS-1$

        // 예외발생
        if(m_objectParam1 == null)
        {
            setErrorState(48, null);
            return false;
        }
        else
        {
            // m_objectParam1 must be an Integer here; any other type throws ClassCastException.
            int nDisplayType = ((Integer)m_objectParam1).intValue();

            // 데이터 전송
            boolean bResult = sendCommand(262158, nDisplayType);
            if (!bResult) {
                // 전송 오류
                m_nState = 2;
            } else {
                // 서버의 응답을 기다린다.
                m_nState = 4;
            }

            return bResult;
        }
    }

}
