package com.jallabex.youframeeditor.network;
import com.jallabex.youframeeditor.data.ProtocolData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateDownloadItemData;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Drives one template transfer with the device. Each process step hands off to DataTransferManager
 * when robust transfer is available; otherwise it runs the socket exchange itself and leaves the
 * next step in m_nState (2 on failure, 3 when finished).
 */
public class SocketClientThread extends Thread {

    public  int          m_nState                                        = 0;
    public 	CallBack m_CallBack                                          = null;
    public ProtocolData m_ReceiveCommand                                = null;
    public ByteBuffer   m_BufferReceivePayload                          = null;
    public int          m_nDownloadResourceCnt                          = 0;
    /**
     * Holds the template ID as a String for most steps. It is cast without a check, and in
     * processRequestServerTemplate it is the request text that gets sent.
     */
    public Object       m_objectParam1                                  = null;
    public TemplateData m_TemplateData                                  = null;

    /**
     * Set only by code outside this excerpt. When true, the resource loops resume each item from
     * its saved sequence number and skip items that are already complete.
     */
    private boolean m_bContinueDownload = false;
    public boolean  mbNotSupportedSlideGroup = false;

    private DataTransferManager mDataTransferManager = null;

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

            // The saved template is read from SaveTemplate/<id>/Template.xml. The preview path
            // uses Temp/<id> instead.
            String strTemplatePath = getSDcardPath() + "/YouFrameDevice/SaveTemplate/" + (String) m_objectParam1 + "/Template.xml";

            if (false == YouFrameUtils.FileExists(strTemplatePath)) {
                setErrorState(10, null);
                return false;
            }

            // Reset before the check, because checkSendFrameXmlUpdateNewFlag may set it and an
            // earlier run must not leave it set.
            mbNotSupportedSlideGroup = false;

            // A true result means the XML is not uploaded and the method reports success. Only
            // when the slide group is unsupported is the transfer also ended here, with state 3
            // and the completion callback.
            if (bCheckFrameXml && checkSendFrameXmlUpdateNewFlag(strTemplatePath, false) == true) {
                if (mbNotSupportedSlideGroup) {
                    m_nState = 3;
                    if (m_CallBack != null) {
                        m_CallBack.onTransmissionComplete();
                    }
                }
                return true;
            }

            File file = new File(strTemplatePath);
            try {
                // template xml upload command
                bResult = sendCommand(131073, (int) file.length() + 24, (String) m_objectParam1, (short) 0, (short) 0, (short) 0, (int) file.length(), YouFrameUtils.getBytesFromFile(file));
            } catch (IOException e) {
                DebugLog.log(e.toString());
                bResult = false;
            }

            if (false == bResult)
                m_nState = 2;
            else
                m_nState = 4;
        }
        return bResult;
    }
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
                // Ack values: 0 fails without changing the state; 1 clears the resume flag and
                // moves to 12; 2 and 4 move to 4; 3 moves to 13. Any other value returns true and
                // leaves the state unchanged.
                int nAck = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());

                DebugLog.log("nAck: " + nAck);

                switch (nAck) {
                    case 0:
                        bResult = false;
                        break;
                    case 1:
                        m_bContinueDownload = false;
                        m_nState = 12;
                        break;
                    case 2:
                        DebugLog.log("Continue Download");
                        m_nState = 4;
                        break;
                    case 3:
                        DebugLog.log("Already down complete");
                        m_nState = 13;
                        break;
                    case 4:
                        DebugLog.log("Switching Screen");
                        m_nState = 4;
                        break;

                }
            }
        }
        return bResult;
    }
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

            int nSendResourceCnt = m_TemplateData.nTemplateDownloadResrcCnt;

            if (YouFrameUtils.FileExists(getSDcardPath() + "/YouFrameDevice/SaveTemplate/" + (String) m_objectParam1 + "/Thumbnail.png")) {
                // The thumbnail is counted as one more resource when it exists, so progress totals
                // include it.
                nSendResourceCnt++;  // 썸넬 이미지
            }
            // Resources are sent on a separate thread. This loop only reads the device's replies,
            // one round per resource.
            ResourceSendThread resourceSendThread = new ResourceSendThread((String) m_objectParam1, false);
            resourceSendThread.start();

            //연속데이터 수신 :  1 step
            int nRecvDataCount = 1;
            DebugLog.log("nSendResourceCnt: " + nSendResourceCnt);

            main_loop :
            for (int cnt = 0; cnt < nSendResourceCnt; cnt++) {

                int nStartCnt = 0;
                TemplateDownloadItemData CDItemData;

                if (m_bContinueDownload) {

                    CDItemData = findCDItem(cnt);

                    // Items whose received size already reaches the resource size are skipped. The
                    // continue also skips their progress callback.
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

                    // A lost connection or unreadable header ends the whole loop, and the state
                    // becomes 2 below.
                    if (recvCommand == null) {
                        bResult = false;
                        break main_loop;
                    }

                    // 1397184818: FourCC of the device's replies
                    if (recvCommand.nFourCC == 1397184818 && recvCommand.nCommand == 196610) {

                        // A payload read failure returns at once and skips the state update at the
                        // end.
                        if (false == receivePayload(recvCommand)) {
                            setErrorState(13, null);
                            return false;
                        }

                        int nAck = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());

                        switch (nAck) {
                            case 0:
                                DebugLog.elog("Server Receive Fail!!!");
                                bResult = false;
                                // This leaves only the wait for this resource. The outer loop goes
                                // on to the next one, and the false result still ends in state 2.
                                break wait_loop;
                            case 1:
                                DebugLog.log("Server Receive Complete");
                        }

                    } else if (recvCommand.nFourCC == 1397184818 && recvCommand.nCommand == 196611) {

                        if (false == receivePayload(recvCommand)) {
                            setErrorState(14, null);
                            return false;
                        }

                        // The received-size report is only logged. It does not end the wait,
                        // because the loop allows a single reply.
                        int nServerReceiveSize = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());

                        DebugLog.log("Server Receive Size: " + nServerReceiveSize);


                    } else {
                        //error
                        bResult = false;
                        break wait_loop;
                    }
                }

                // Progress is 1-based, for example 3 of 5 after the third resource.
                if (m_CallBack != null)
                    m_CallBack.onUploadProgress(cnt + 1, nSendResourceCnt);
            }

            if (false == bResult) {
                m_nState = 2;
            } else {
                m_nState = 13;
            }
        }
        return bResult;
    }
    private boolean processSendTemplateTransmissionComplete(){
        boolean bResult;
        if (isRobustDataTransferAvailable())
        {
            bResult = mDataTransferManager.processSendTemplateTransmissionComplete(false);
        }
        else {
            // A 24-byte length with no payload is a header-only packet.
            bResult = sendCommand(983041, 24, (String) m_objectParam1, (short) 0, (short) 0, (short) 0, 0, null);
            if (false == bResult) {
                m_nState = 2;
            } else {
                m_nState = 4;
            }
        }
        return bResult;
    }
    private boolean processReceiveTemplateTransmissionCompleteAck(){
        // Pending resources are cleared before the callback so listeners see the finished state.
        clearPendingResource();
        m_nState = 3;
        if (m_CallBack != null)
        {
            m_CallBack.onTransmissionComplete();
        }
        return true;
    }

    private boolean processSendTemplateAllTransmissionComplete(){
        boolean bResult;
        if (isRobustDataTransferAvailable())
        {
            bResult = mDataTransferManager.processSendTemplateAllTransmissionComplete();
        }
        else {
            bResult = sendCommand(983048);
            if (false == bResult) {
                m_nState = 2;
            } else {
                m_nState = 4;
            }
        }
        return bResult;
    }
    private boolean processReceiveTemplateAllTransmissionCompleteAck(){
        boolean bResult = true;
        if (m_CallBack != null)
        {
            m_CallBack.onAllTransmissionComplete();
        }
        m_nState = 3;
        return bResult;
    }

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

            // Previews are read from Temp/<id>, not SaveTemplate.
            String strPreviewTemplatePath = getSDcardPath() + "/YouFrameDevice/Temp/" + (String) m_objectParam1 + "/Template.xml";

            if (false == YouFrameUtils.FileExists(strPreviewTemplatePath)) {
                setErrorState(7, null);
                return false;
            }

            mbNotSupportedSlideGroup = false;
            if (bCheckFrameXml && checkSendFrameXmlUpdateNewFlag(strPreviewTemplatePath, true) == true) {
                if (mbNotSupportedSlideGroup) {
                    m_nState = 3;
                    if (m_CallBack != null) {
                        m_CallBack.onTransmissionComplete();
                    }
                }
                return true;
            }

            File file = new File(strPreviewTemplatePath);

            try {
                // preview template xml upload command
                bResult = sendCommand(131075, (int) file.length() + 24, (String) m_objectParam1, (short) 0, (short) 0, (short) 0, (int) file.length(), YouFrameUtils.getBytesFromFile(file));
            } catch (IOException e) {
                DebugLog.log(e.toString());
                bResult = false;
            }

            if (false == bResult)
                m_nState = 2;
            else
                m_nState = 4;
        }
        return bResult;
    }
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

                // Preview acks: 3 moves to 20, 4 moves to 4, and every other value, including 0,
                // moves to 19.
                if (nAck == 3) {
                    m_nState = 20;
                } else {
                    if (nAck == 4) {
                        m_nState = 4;
                    } else {
                        m_nState = 19;
                    }
                }
            }
        }
        return bResult;
    }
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

            // A preview with no resources starts no send thread and goes straight to state 20.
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

                        // 1397184818: FourCC of the device's replies
                        if (recvCommand.nFourCC == 1397184818 && recvCommand.nCommand == 196613) {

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

                        } else if (recvCommand.nFourCC == 1397184818 && recvCommand.nCommand == 196614) {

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

                // Failure returns here so that state 2 is not overwritten by 20.
                if (false == bResult) {
                    m_nState = 2;
                    return bResult;
                }
                m_nState = 20;

            } else {
                m_nState = 20;
                bResult = true;
            }
        }
        return bResult;
    }
    private boolean processSendPreviewTransmissionComplete()
    {
        boolean bResult;
        if (isRobustDataTransferAvailable())
        {
            bResult = mDataTransferManager.processSendTemplateTransmissionComplete(true);
        }
        else {
            bResult = sendCommand(983043, 24, (String) m_objectParam1, (short) 0, (short) 0, (short) 0, 0, null);
            if (false == bResult) {
                m_nState = 2;
            } else {
                m_nState = 4;
            }
        }
        return bResult;
    }
    private boolean processReceivePreviewTransmissionCompleteAck()
    {
        clearPendingResource();

        if (m_CallBack != null)
        {
            m_CallBack.onTransmissionComplete();
        }
        m_nState = 3;
        return true;
    }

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

                // The UTF-8 byte count, not the character count, is sent as the payload length.
                xmlbyte = ((String) m_objectParam1).getBytes("utf-8");

            } catch (UnsupportedEncodingException e) {
                DebugLog.elog(e.toString());
                setErrorState(18, null);
                return false;
            }
            bResult = sendCommand(131078, xmlbyte.length, xmlbyte);
            if (false == bResult)
                m_nState = 2;
            else
                m_nState = 4;
        }
        return bResult;
    }
    private boolean processReceiveServerTemplateXML(){
        boolean bResult;
        if (isRobustDataTransferAvailable())
        {
            bResult = mDataTransferManager.processReceiveServerTemplateXML();
        }
        else{
            bResult = true;
            // The header must already have been received before this step runs.
            if (m_ReceiveCommand == null) {
                setErrorState(19, null);
                return false;
            }

            if (false == receivePayload(m_ReceiveCommand)) {
                setErrorState(19, null);
                return false;
            }

            // Always 1 on this path. A parse failure sends ack 0 through the early return below.
            int nAck = 1; // 정상

            // template xml 파일을 저장한다.
            try {
                // strTemplateID comes from the received header. It must resolve inside
                // SaveTemplate before any folder is created or file written, so names containing
                // ".." cannot reach other locations.
                if (false == isInsideFolder(getSDcardPath() + "/YouFrameDevice/SaveTemplate", getSDcardPath() + "/YouFrameDevice/SaveTemplate/" + m_ReceiveCommand.strTemplateID)) {
                    DebugLog.elog("Invalid template id: " + m_ReceiveCommand.strTemplateID);
                    setErrorState(19, null);
                    return false;
                }
                YouFrameUtils.CreateDirectory(getSDcardPath() + "/YouFrameDevice/SaveTemplate/" + m_ReceiveCommand.strTemplateID);
                YouFrameUtils.CreateDirectory(getSDcardPath() + "/YouFrameDevice/SaveTemplate/" + m_ReceiveCommand.strTemplateID + "/resource");

                // Any existing Template.xml is deleted first, so the new file holds only the
                // received bytes.
                YouFrameUtils.removeFile(getSDcardPath() + "/YouFrameDevice/SaveTemplate/" + m_ReceiveCommand.strTemplateID + "/Template.xml");
                FileOutputStream fos = new FileOutputStream(new File(getSDcardPath()  + "/YouFrameDevice/SaveTemplate/" + m_ReceiveCommand.strTemplateID + "/Template.xml"));

                BufferedOutputStream bos = new BufferedOutputStream(fos);
                bos.write(m_BufferReceivePayload.array());
                bos.flush();
                // On a write error, close is never reached and the stream is left open.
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
                // The payload buffer is released whether or not the write succeeded. From here on
                // the XML is read back from the file.
                clearReceivePayloadBuffer();
            }

            if (false == parseTemplateXML(getSDcardPath() + "/YouFrameDevice/SaveTemplate/" + m_ReceiveCommand.strTemplateID + "/Template.xml")) {
                //error
                setErrorState(20, null);
                bResult = false;
            } else {
                //다운받을 이미지 개수 저장
                m_nDownloadResourceCnt = m_TemplateData.nTemplateDownloadResrcCnt;
                // The thumbnail is expected to have been downloaded beforehand into
                // TemplateDownload/<id>. It is copied only if present, and a missing one is not an
                // error.
                String src = getSDcardPath() + "/YouFrameDevice/TemplateDownload/" + m_ReceiveCommand.strTemplateID + "/Thumbnail.png";

                if (YouFrameUtils.FileExists(src)) {
                    String dst = getSDcardPath() + "/YouFrameDevice/SaveTemplate/" + m_ReceiveCommand.strTemplateID + "/Thumbnail.png";
                    YouFrameUtils.copyFile(src, dst);
                }
            }

            if (false == bResult) {
                // On parse failure the device gets ack 0 and error state 20 stays set. State 19
                // replaces it only if that ack cannot be sent.
                if (false == sendAck(131080, 0)) {
                    setErrorState(19, null);
                    bResult = false;
                }
                return bResult;
            }

            switch (nAck) {
                case 1:
                    // With no resources to download the next step is 4; otherwise it is 25 to
                    // fetch them.
                    if (m_nDownloadResourceCnt == 0) {
                        m_nState = 4;
                    } else {
                        m_nState = 25;
                    }
                    break;
            }

            if (false == sendAck(131080, nAck)) {
                setErrorState(19, null);
                bResult = false;
            }
        }
        return bResult;
    }

    /**
     * Returns true only for a path strictly below strBase. Canonical paths resolve ".." and
     * symbolic links. The appended separator stops a sibling such as "SaveTemplateX" from
     * matching, and strBase itself does not count as inside.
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
}
