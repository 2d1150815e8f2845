package com.jallabex.youframeeditor.network;
import com.jallabex.youframeeditor.data.ProtocolData;
import com.jallabex.youframeeditor.data.SrcUrlItem;
import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemImageData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.data.TemplateBaseItemData;
import com.jallabex.youframeeditor.data.TemplateBorderItemData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateDownloadItemData;
import com.jallabex.youframeeditor.data.TemplateImageExItemData;
import com.jallabex.youframeeditor.data.TemplateImageItemData;
import com.jallabex.youframeeditor.data.TemplateNewsItemData;
import com.jallabex.youframeeditor.data.TemplateTextItemData;
import com.jallabex.youframeeditor.data.TemplateWeatherItemData;
import com.jallabex.youframeeditor.parser.TemplateItemsXMLParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SocketClientThread extends Thread {
    private static boolean mbResourceListRunning = false;

    private boolean mbUseDataTransferManager = true;

    public int m_nState = 0;
    public CallBack m_CallBack = null;

    // Socket 통신 Data
    public ProtocolData m_ReceiveCommand = null;
    public ByteBuffer m_BufferReceivePayload = null;
    public HashMap<Object, ByteBuffer> m_HashMapBufferReceivePayload = new HashMap<Object, ByteBuffer>();
    public HashMap<Object, TemplateDownloadItemData> m_HashMapDownloadItemData = new HashMap<Object, TemplateDownloadItemData>();
    public HashMapKey m_HashMapKey = new HashMapKey(0, 0);
    public DataInputStream m_DIS = null;

    public TemplateData m_TemplateData = null;
    public ArrayList<TemplateBaseItemData> m_ListTemplateItemData = null;
    private boolean m_bContinueDownload = false;
    private ArrayList<TemplateDownloadItemData> m_ListCDItemData = null;

    public float mfVersion = 1.0f;

    public interface CallBack {
        public boolean onReturnValue(int nFlag, Object strValue);

        public void onTransmissionComplete();

        public void onAllTransmissionComplete();

        public void onUploadProgress(int nProgressRate, int nItemID);

        public void onDownloadProgress(int nProgressRate, int nItemID);

        public void onErrorOccur(int nErrorType);

        public void onReady();

        public void onPopupNotify(int nPopupType);
    }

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

    public boolean receivePayload(ProtocolData protocol)
    {
        boolean bResult = false;
        int nRealPayloadSize = protocol.nPayloadSize, nReadSize = 0, nTotReadSize = 0;

        // these commands use the whole payload size; all others subtract the 24-byte header
        if (protocol.nCommand == 65538 ||
                protocol.nCommand == 65540 ||
                protocol.nCommand == 65542 ||
                protocol.nCommand == 131074 ||
                protocol.nCommand == 131076 ||
                protocol.nCommand == 131077 ||
                protocol.nCommand == 131083 ||
                protocol.nCommand == 196610 ||
                protocol.nCommand == 196611 ||
                protocol.nCommand == 196613 ||
                protocol.nCommand == 196614 ||
                protocol.nCommand == 196616 ||
                protocol.nCommand == 196618 ||
                protocol.nCommand == 196620 ||
                protocol.nCommand == 196628 ||
                protocol.nCommand == 262146 ||
                protocol.nCommand == 262150 ||
                protocol.nCommand == 262152 ||
                protocol.nCommand == 262160 ||
                protocol.nCommand == 262162 ||
                protocol.nCommand == 262168 ||
                protocol.nCommand == 262155 ||
                protocol.nCommand == 262159 ||
                protocol.nCommand == 327685 ||
                protocol.nCommand == 327687 ||
                protocol.nCommand == 393218 ||
                protocol.nCommand == 393220 ||
                protocol.nCommand == 524292 ||
                protocol.nCommand == 524294 ||
                protocol.nCommand == 524290 ||
                protocol.nCommand == 983047 ||
                protocol.nCommand == 983056 ||
                protocol.nCommand == 983058 ||
                protocol.nCommand == 327697 ||
                protocol.nCommand == 327699 ||
                protocol.nCommand == 327708 ||
                protocol.nCommand == 327713 ||
                protocol.nCommand == 458759 ||
                protocol.nCommand == 458761 ||
                protocol.nCommand == 458763 ||
                protocol.nCommand == 65544 ||
                protocol.nCommand == 331778 ||
                protocol.nCommand == 331780 ||
                protocol.nCommand == 331782 ||
                protocol.nCommand == 65546 ||
                protocol.nCommand == 65548 ||
                protocol.nCommand == 65550 ||
                protocol.nCommand == 262177 ||
                protocol.nCommand == 69633) {
            nRealPayloadSize = protocol.nPayloadSize;
        } else {
            nRealPayloadSize -= 24;
        }

        if (nRealPayloadSize < 0) {
            DebugLog.elog2("receivePayload() invalid payload size " + nRealPayloadSize);
            return false;
        }

        clearReceivePayloadBuffer();
        m_BufferReceivePayload = ByteBuffer.allocate(nRealPayloadSize);

        try {
            while (true) {
                nReadSize = m_DIS.read(m_BufferReceivePayload.array(), nTotReadSize, nRealPayloadSize - nTotReadSize);

                if (nReadSize == -1) {
                    bResult = true;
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
        if (resourceBuffer == null || resourceItemData == null || resourceItemData.nReceivedSize < 0
                || nRealPayloadSize > resourceBuffer.capacity() - resourceItemData.nReceivedSize) {
            DebugLog.elog2("receiveResourcePayload() payload size " + nRealPayloadSize + " exceeds resource size");
            return false;
        }

        try {
            while (true) {
                nReadSize = m_DIS.read(m_HashMapBufferReceivePayload.get(m_HashMapKey).array(),
                        m_HashMapDownloadItemData.get(m_HashMapKey).nReceivedSize, nRealPayloadSize - nTotReadSize);

                if (nReadSize == -1) {
                    bResult = true;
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

    private boolean sendResource(String strTemplateID, String strFilePath, int nItemID, int nItemSubID,
            boolean bPreview) {
        int nCommand;
        if (bPreview)
            nCommand = 196612;
        else
            nCommand = 196609;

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
        if (m_bContinueDownload) {
            // resume after the last sequence the viewer already received
            TemplateDownloadItemData CDItemData = findCDItem(1);
            if (CDItemData.nResourceSize <= CDItemData.nReceivedSize)
                return true;

            nStartCnt = CDItemData.nDataSeq + 1;
        } else {
            nStartCnt = 0;
        }

        boolean bRet = true;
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

    private TemplateDownloadItemData findCDItem(int nItemID) {
        Iterator<TemplateDownloadItemData> iterator = m_ListCDItemData.iterator();
        while (iterator.hasNext()) {
            TemplateDownloadItemData itemData = iterator.next();
            if (itemData.nItemID == nItemID)
                return itemData;
        }
        return null;
    }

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

            for (int i = 0; i < m_ListTemplateItemData.size(); i++) {
                TemplateBaseItemData baseItemData = m_ListTemplateItemData.get(i);
                if (baseItemData.strItemType.compareTo("Text") == 0) {
                    TemplateTextItemData itemData = (TemplateTextItemData) baseItemData;

                    if (itemData.strSrcUrl != null && itemData.strSrcUrl.length() > 0) {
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

                    if (itemData.strFontType != null) {
                        if ((itemData.nNewResource & 2) == 2) { // font resource 처리
                            if (!sendResource(m_strTemplateID, getSDcardPath() + "/YouFrameDevice/Fonts/" + itemData.strFontType,
                                    baseItemData.nItemID, 1, m_bPreview)) {
                                return;
                            }
                        }
                    }
                } else if (baseItemData.strItemType.compareTo("Image") == 0) {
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
                            nImgIdx++;
                        }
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
                                if (mfVersion >= 1.35f) {
                                    nTxtIdx++;
                                }
                            }
                        }
                    }
                }
            }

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

    private TemplateItemsXMLParser mTmpltItemParser;

    public boolean parseTemplateXML(final String strFilePath) {
        boolean bResult = false;
        if (mTmpltItemParser != null) {
            mTmpltItemParser.releaseParser();
            mTmpltItemParser = null;
        }

        mTmpltItemParser = new TemplateItemsXMLParser();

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

    private boolean processResponseAbortFromViewer() {
        boolean bResult = true;

        if (receivePayload(m_ReceiveCommand) == false) {
            DebugLog.elog("processResponseRetryFromViewer() Fail receivePayload");
            m_nState = 2;
            bResult = false;
        } else {
            receiveAbortCommandFromViewer(YouFrameUtils.getSafeInteger(new String(m_BufferReceivePayload.array())));
        }
        return bResult;
    }

    private boolean isRobustDataTransferAvailable() {
        return mbUseDataTransferManager && mDataTransferManager != null && mfVersion >= 1.55f;
    }

    public void notifyFailPopup(int cmd) {
        DebugLog.elog2("notifyFailPopup() 0x" + String.format("%x", cmd));
        m_nState = 3;

        if (m_CallBack != null) {
            m_CallBack.onPopupNotify(2);
        }
    }

    public void notifyFailDisconnect(int cmd) {
        DebugLog.elog2("notifyFailDisconnect() 0x" + String.format("%x", cmd));
        m_nState = 65535;

        if (m_CallBack != null) {
            m_CallBack.onPopupNotify(3);
        }
    }

    public void receiveAbortCommandFromViewer(int cmd) {
        DebugLog.elog2("receiveAbortCommandFromViewer() 0x" + String.format("%x", cmd));
        notifyFailPopup(cmd);
    }

    public void requestAbortCommandToViewer(int cmd) {
        DebugLog.elog2("requestAbortCommandToViewer() 0x" + String.format("%x", cmd));

        String strCmd = Integer.toString(cmd);
        if (!sendCommand(69635, strCmd.length(), strCmd.getBytes())) {
            notifyFailDisconnect(cmd);
        } else {
            notifyFailPopup(cmd);
        }
    }

    private DataTransferManager mDataTransferManager = null;

    public int getLastFailCode() {
        return mDataTransferManager != null ? mDataTransferManager.getLastFailCode() : 0;
    }

}
