package com.jallabex.youframeeditor.network;
import com.jallabex.youframeeditor.controls.TemplateInfo;
import com.jallabex.youframeeditor.data.ProtocolData;
import com.jallabex.youframeeditor.data.SrcUrlItem;
import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemImageData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.data.TemplateBaseItemData;
import com.jallabex.youframeeditor.data.TemplateBorderItemData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateImageExItemData;
import com.jallabex.youframeeditor.data.TemplateImageItemData;
import com.jallabex.youframeeditor.data.TemplateNewsItemData;
import com.jallabex.youframeeditor.data.TemplateTextItemData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.data.TemplateWeatherItemData;
import com.jallabex.youframeeditor.parser.TemplateItemsXMLParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameFontUtils;
import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The protocol is a state machine in m_nState. Request handlers send a command with m_objectParam1
 * as the argument, response handlers read m_ReceiveCommand and its payload, and results go back
 * through m_CallBack, which may be null.
 */
public class SocketClientThread extends Thread {
    private boolean mbSocketDebug = false;

    public int m_nState = 0;

    public CallBack m_CallBack = null;

    public ProtocolData m_ReceiveCommand = null;
    public ByteBuffer m_BufferReceivePayload = null;

    public Object m_objectParam1 = null;

    private int mnVideoSource = 0;
    private int mnVideoContinuous = 1;

    private ArrayList<String> marFontDownload = null;
    private ArrayList<String> marFontUpload = null;

    private static ArrayList<String> marCurFont = null;
    private ArrayList<String> marNewFont = null;

    private static ArrayList<TemplateTypeData> marCurTmpltType = null;
    public ArrayList<TemplateTypeData> marNewTmpltType = null;

    private ArrayList<String> marPendingFont = null;
    public String mPendingFrameXml = null;
    public boolean mbSendingPreview = false;

    private boolean mbInitChecking = false;

    public float mfVersion = 1.0F;

    public boolean mbNotSupportedSlideGroup = false;


    /**
     * With no download list this is an error (61). Otherwise the list is emptied, the exchange is
     * marked done (state 3) and the caller is notified with no value.
     */
    private boolean processReceiveFontThumbDownloadComplete() {
        boolean bReturn = true;
        if (marFontDownload == null) {
            setErrorState(61, null);
            bReturn = false;
        } else {
            marFontDownload.clear();
            m_nState = 3;

            if (m_CallBack != null) {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
            }
        }

        return bReturn;
    }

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

        // State 4 means a request is on the wire and a response is awaited. State 2 means the send
        // failed. Every request method below follows this pattern.
        bReturn = sendCommand(327712, bufferSend.length, bufferSend);
        if (!bReturn) {
            m_nState = 2;
        } else {
            m_nState = 4;
        }

        return bReturn;
    }

    /**
     * The callback receives the raw payload as a string. After that, marNewFont is refilled with
     * the downloaded fonts that are still present in marCurFont, so both lists must be non-null
     * whenever marFontDownload is. The pending download list is then cleared.
     */
    private boolean processReceiveResponseRemoveFont() {
        boolean bReturn = true;
        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(63, null);
            return false;
        } else {
            String strRemoveResponse = new String(m_BufferReceivePayload.array());

            m_nState = 3;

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

        bReturn = sendCommand(327714, bufferSend.length, bufferSend);
        if (!bReturn) {
            m_nState = 2;
        } else {
            m_nState = 4;
        }

        return bReturn;
    }

    /**
     * The first response after the initial check only consumes mbInitChecking. Later responses
     * release the socket that updateCurrentFontList claimed.
     */
    private boolean processResponseEditorAllFontList() {
        boolean bReturn = true;

        m_nState = 3;
        if (mbInitChecking) {
            mbInitChecking = false;
        } else {
            setUsingSocketInActivity(false);
        }

        return bReturn;
    }

    private boolean processRequestVideoSource() {
        boolean bReturn = true;
        if (m_objectParam1 == null) {
            setErrorState(64, null);
            return false;
        }

        // m_objectParam1 must be an Integer here, or the cast throws.
        int nSouce = (Integer) m_objectParam1;
        bReturn = sendCommand(65543, nSouce);
        if (!bReturn) {
            m_nState = 2;
        } else {
            m_nState = 4;
        }

        return bReturn;
    }

    private boolean processResponseVideoSource() {
        boolean bReturn = true;
        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(64, null);
            return false;
        } else {
            // The reply payload is decoded as one int and kept as the current video source.
            int nResult = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());
            mnVideoSource = nResult;

            m_nState = 3;

            if (m_CallBack != null) {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, nResult);
            }
        }

        return bReturn;
    }

    private boolean processRequestVideoContinuous() {
        boolean bReturn = true;
        if (m_objectParam1 == null) {
            setErrorState(68, null);
            return false;
        }

        int nContinuous = (Integer) m_objectParam1;
        bReturn = sendCommand(65545, nContinuous);
        if (!bReturn) {
            m_nState = 2;
        } else {
            m_nState = 4;
        }

        return bReturn;
    }

    private boolean processResponseVideoContinuous() {
        boolean bReturn = true;
        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(68, null);
            return false;
        } else {
            int nResult = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());
            // The reply payload is decoded as one int and kept as the continuous-play setting.
            mnVideoContinuous = nResult;

            m_nState = 3;

            if (m_CallBack != null) {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, nResult);
            }
        }

        return bReturn;
    }

    private boolean processRequestVideoVolume() {
        boolean bReturn = true;
        if (m_objectParam1 == null) {
            setErrorState(69, null);
            return false;
        }

        int nVolume = (Integer) m_objectParam1;

        bReturn = sendCommand(65547, nVolume);
        if (!bReturn) {
            m_nState = 2;
        } else {
            // 0xFFFF asks the device for the current volume, so a response is awaited
            if ((Integer) m_objectParam1 == 0xFFFF) {
                m_nState = 4;
            } else {
                m_nState = 3;
            }
        }

        return bReturn;
    }

    private boolean processResponseVideoVolume() {
        boolean bReturn = true;
        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(69, null);
            return false;
        } else {
            int nResult = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());

            m_nState = 3;

            if (m_CallBack != null) {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, nResult);
            }
        }

        return bReturn;
    }

    /**
     * The payload is saved as VideoFolderList.xml for other code to read, and the callback only
     * signals that the file is ready. The receive buffer is cleared in the finally block whether
     * the write succeeds or not. The exists-check is skipped because a missing folder surfaces as
     * FileNotFoundException.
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

            m_nState = 3;

            if (m_CallBack != null) {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
            }
        }

        return bReturn;
    }

    private boolean processRequestChangeVideoFolder() {
        boolean bReturn = true;
        if (m_objectParam1 == null) {
            setErrorState(66, null);
            return false;
        }

        int nFolder = (Integer) m_objectParam1;
        // The folder index goes out as the command's int argument, and the reply int is handed to
        // the callback.
        bReturn = sendCommand(331779, nFolder);
        if (!bReturn) {
            m_nState = 2;
        } else {
            m_nState = 4;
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
            m_nState = 3;

            if (m_CallBack != null) {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, nResult);
            }
        }

        return bReturn;
    }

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

        bReturn = sendCommand(331781, nControl);
        if (!bReturn) {
            m_nState = 2;
        } else {
            m_nState = 4;
        }

        return bReturn;
    }

    private boolean processResponseVideoStatus() {
        boolean bReturn = true;

        if (!receivePayload(m_ReceiveCommand)) {
            setErrorState(67, null);
            return false;
        } else {
            try {
                // Same flow as the folder list, but a write failure here reports error 58 while a
                // receive failure reports 67.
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

            m_nState = 3;

            if (m_CallBack != null) {
                m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
            }
        }

        return bReturn;
    }

    /**
     * This parses the frame XML, resets every item's nNewResource, sets bit 2 on text items whose
     * font must be sent, and writes the regenerated XML back over strFileName. It returns true
     * only when the template's group and type pair is found in marNewTmpltType, and in that case
     * sending of the matching frame file has already started. marPendingFont is recreated here, so
     * pending fonts from an earlier call are dropped.
     */
    public boolean checkSendFrameXmlUpdateNewFlag(String strFileName, boolean bPreview) {
        boolean bReturn = true;

        mbSendingPreview = bPreview;

        // This must exist before the item loop, because checkNewResourceItem returns false while
        // the pending list is null.
        marPendingFont = new ArrayList<String>();
        TemplateItemsXMLParser xmlParser = new TemplateItemsXMLParser();
        if (!xmlParser.Parse(strFileName)) {
            return false;
        }

        TemplateData tmpltData = xmlParser.getTemplateData();
        if (tmpltData == null) {
            return false;
        }

        // Each clause excludes one template group the device firmware cannot handle. Group 5 needs
        // a version above 1.2, group 6 needs 1.33, groups 100 and up need 1.34, and groups 10 to
        // 99 need 1.58. When any clause matches, the else branch flags mbNotSupportedSlideGroup
        // and the method returns true without rewriting the file.
        if (!(tmpltData.nTemplateGroup == 5 && mfVersion <= 1.2F)
                && !(tmpltData.nTemplateGroup == 6 && mfVersion < 1.33F)
                && !(tmpltData.nTemplateGroup >= 100 && mfVersion < 1.34F)
                && !(tmpltData.nTemplateGroup >= 10 && tmpltData.nTemplateGroup < 100 && mfVersion < 1.58F)) {

            ArrayList<TemplateBaseItemData> arTmpltItem = xmlParser.getTemplateItemDataList();
            if (arTmpltItem != null) {
                for (int i = 0; i < arTmpltItem.size(); i++) {
                    TemplateBaseItemData baseItem = arTmpltItem.get(i);
                    if (baseItem != null) {
                        if (baseItem.strItemType.compareTo("Text") == 0) {
                            TemplateTextItemData txtItem = (TemplateTextItemData) baseItem;
                            txtItem.nNewResource = 0;
                            // A text item is marked as carrying a new font (bit 2) only if the
                            // font is newly known and the font file still exists under the local
                            // Fonts folder. Otherwise nNewResource stays 0 after the reset above.
                            if ((txtItem.strFontType != null) && checkNewResourceItem(txtItem.strFontType, marNewFont,
                                    marPendingFont)) {
                                String s = getSDcardPath() + "/YouFrameDevice/Fonts/" + txtItem.strFontType;
                                if (YouFrameUtils.FileExists(s)) {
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
                                                // Fonts inside sub-item text only take part for
                                                // device versions 1.27 and later. An empty font name
                                                // is skipped along with null.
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

                TemplateInfo myXmlInfo = new TemplateInfo(getSDcardPath(), strFileName, isSupportFontDefaultValue(),
                        tmpltData, arTmpltItem, bPreview);
                String rs = myXmlInfo.returnXML();
                final File f = new File(strFileName);

                // A write failure is only printed. The method still goes on to look up and send
                // the frame XML.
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

                // The first entry whose group and type both match wins. Its file name becomes
                // mPendingFrameXml before the send starts.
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
     * Returns true only the first time a font listed in arNew is met during the current pending
     * cycle, and records it in arPending. A repeat of the same font returns false, so each font is
     * queued for upload once. A null argument or a font not in arNew also returns false.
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

            // This is set before the pending scan, but the early return false below overrides it
            // for fonts already queued.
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

    private void clearPendingResource() {
        __clearPendingResource(marPendingFont, marNewFont);
    }

    /**
     * Fonts taken from the file upload list stop counting as new, and that upload list is emptied.
     */
    public void clearPendingFileFont() {
        __clearPendingResource(marFontUpload, marNewFont);
    }

    public void clearPendingSlideFont() {
        __clearPendingResource(marPendingFont, marNewFont);
    }

    /**
     * The list is reused rather than replaced, so it starts empty for the next slide.
     */
    public void initPendingSlideFont() {
        if (marPendingFont == null) {
            marPendingFont = new ArrayList<String>();
        } else {
            marPendingFont.clear();
        }
    }

    /**
     * Returns the local path of a font that still has to be uploaded, and queues it as pending. It
     * returns null when the font is not new, is already pending, or has no file on disk.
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
     * This returns the frame file name to transfer, or null. A known template type takes its
     * stored file name first. Otherwise it falls back to the local Template folder, trying
     * "<type>_frame.xml" and then "Frame_<type>.xml". For type 12 these are "12_frame.xml" and
     * then "Frame_12.xml".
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
     * Every name in arPending is removed from arNew, at most one occurrence per name, and
     * arPending is then emptied. Names that are not in arNew are ignored. This means fonts that
     * have been handled stop counting as new.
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
     * marCurFont is static, so every instance sees the refreshed list. After a removal, devices
     * from version 1.13 on are sent the full editor font list while the socket is marked as in
     * use.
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
}
