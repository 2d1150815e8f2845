/*
 * Reads a download-progress XML document into one TemplateData and a list of
 * TemplateDownloadItemData. The file-path and ByteBuffer overloads both turn their source into an
 * InputStream and hand it to Parse(InputStream). That method walks pull-parser events: a start tag
 * sets m_nTagState, the next TEXT event stores its value into the object that state points at and
 * resets the state, and an item end tag appends the current item. Results stay in public fields
 * that the getters return by reference, so they hold data only after a Parse call.
 */
package com.jallabex.youframeeditor.parser;

import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateDownloadItemData;
import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TemplateDownloadItemXMLParser  {
    public final static String TAG = "TemplateDownloadItemXMLParser";

    /**
     * Tag-state codes held in m_nTagState and only compared for equality. XMLTAG_TEMPLATE and
     * XMLTAG_ITEM mark an open container, and the switch has no case for them, so text directly
     * inside a container is ignored.
     */
    public final static int XMLTAG_NONE = 0x0000;
    public final static int XMLTAG_YOUFRAME = 0x1000;
    public final static int XMLTAG_TEMPLATE = 0x1100;
    public final static int XMLTAG_TEMPLATE_ID = 0x1110;
    public final static int XMLTAG_TEMPLATE_TYPE = 0x1120;
    public final static int XMLTAG_TEMPLATE_DOWNLOAD_RESRC_CNT = 0x1130;
    public final static int XMLTAG_ITEM = 0x1300;
    public final static int XMLTAG_ITEM_ID = 0x1310;
    public final static int XMLTAG_ITEM_DATA_SEQ = 0x1320;
    public final static int XMLTAG_ITEM_RESOURCE_SIZE = 0x1330;
    public final static int XMLTAG_ITEM_RECEIVED_SIZE = 0x1340;

    /**
     * Names the field the next TEXT event should fill, and XMLTAG_NONE means the text is dropped;
     * it is not reset at the start of a Parse call.
     */
    private int m_nTagState = XMLTAG_NONE;

    /**
     * Created fresh by every Parse(InputStream) call, so a list obtained earlier from the getter
     * is not updated by a later parse.
     */
    public ArrayList<TemplateDownloadItemData> m_listTemplateDownloadItemData = null;

    /**
     * Created when a template start tag is seen; Parse does not null it first, so a document
     * without a template element leaves whatever the previous parse set, or null.
     */
    public TemplateData m_templateData = null;

    public TemplateDownloadItemXMLParser() {
    }

    /**
     * Returns false without parsing when the file cannot be opened; otherwise the result and the
     * closing of the stream come from Parse(InputStream).
     */
    public boolean Parse(String file_path) {
        boolean bResult = false;

        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file_path));
            bResult = Parse(in);
        } catch (FileNotFoundException e) {
        }

        return bResult;
    }

    /**
     * The stream made from the buffer is closed by Parse(InputStream) once parsing ends.
     */
    public boolean Parse(ByteBuffer byteBuffer) {
        InputStream in = YouFrameUtils.ByteBufferToInputStream(byteBuffer);

        return Parse(in);
    }

    /**
     * Returns true unless an exception is thrown while reading; on false, items closed before the
     * error remain in the list. The stream is closed in the finally block, so a caller passing its
     * own stream cannot reuse it.
     */
    public boolean Parse(InputStream in) {
        boolean bResult = true;

        TemplateDownloadItemData itemData = null;

        m_listTemplateDownloadItemData = new ArrayList<TemplateDownloadItemData>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace processing on, getName returns the local name, so prefixed elements
            // still match the string comparisons below.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // The encoding is fixed to UTF-8 rather than taken from the XML declaration.
            xpp.setInput(in, "utf-8");
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_DOCUMENT) {
                    // nothing to do at the start of the document
                } else if(eventType == XmlPullParser.START_TAG) {
                    String strTag = xpp.getName();
                    if (strTag.equals("template")) {
                        m_templateData = new TemplateData();
                        m_nTagState = XMLTAG_TEMPLATE;
                    } else if (strTag.equals("template_id")) {
                        m_nTagState = XMLTAG_TEMPLATE_ID;
                    } else if (strTag.equals("template_type")) {
                        m_nTagState = XMLTAG_TEMPLATE_TYPE;
                    } else if (strTag.equals("template_download_resrc_cnt")) {
                        m_nTagState = XMLTAG_TEMPLATE_DOWNLOAD_RESRC_CNT;
                    } else if (strTag.equals("item")) {
                        itemData = new TemplateDownloadItemData();
                        m_nTagState = XMLTAG_ITEM;
                    } else if (strTag.equals("item_id")) {
                        m_nTagState = XMLTAG_ITEM_ID;
                    } else if (strTag.equals("data_seq")) {
                        m_nTagState = XMLTAG_ITEM_DATA_SEQ;
                    } else if (strTag.equals("resource_size")) {
                        m_nTagState = XMLTAG_ITEM_RESOURCE_SIZE;
                    } else if (strTag.equals("received_size")) {
                        m_nTagState = XMLTAG_ITEM_RECEIVED_SIZE;
                    } else {
                        m_nTagState = XMLTAG_NONE;
                    }
                } else if(eventType == XmlPullParser.END_TAG) {
                    String strTag = xpp.getName();
                    // An item is kept only at its end tag, after all its child values have been
                    // set.
                    if (strTag.equals("item")) {
                        m_listTemplateDownloadItemData.add(itemData);
                        itemData = null;
                    }
                } else if(eventType == XmlPullParser.TEXT) {
                    // Whitespace between tags also arrives as TEXT and is harmless only when the
                    // state is NONE. End tags do not reset the state here, so an empty element
                    // such as <item_id></item_id> followed by a line break sends that whitespace
                    // to Integer.parseInt, whose NumberFormatException makes Parse return false.
                    String strValue = xpp.getText();

                    switch(m_nTagState) {
                        case XMLTAG_TEMPLATE_ID:
                            m_templateData.strTemplateID = strValue;
                            break;
                        case XMLTAG_TEMPLATE_TYPE:
                            m_templateData.nTemplateType = Integer.parseInt(strValue);
                            break;
                        case XMLTAG_TEMPLATE_DOWNLOAD_RESRC_CNT:
                            m_templateData.nTemplateDownloadResrcCnt = Integer.parseInt(strValue);
                            break;
                        case XMLTAG_ITEM_ID:
                            // itemData is null outside an item element, so an item_id there throws
                            // and the parse returns false.
                            itemData.nItemID = Integer.parseInt(strValue);
                            break;
                        case XMLTAG_ITEM_DATA_SEQ:
                            itemData.nDataSeq = Integer.parseInt(strValue);
                            break;
                        case XMLTAG_ITEM_RESOURCE_SIZE:
                            itemData.nResourceSize = Integer.parseInt(strValue);
                            break;
                        case XMLTAG_ITEM_RECEIVED_SIZE:
                            itemData.nReceivedSize = Integer.parseInt(strValue);
                            break;
                    }
                    // Because the state is cleared here, only the first TEXT event after a start
                    // tag is stored.
                    m_nTagState = XMLTAG_NONE;
                }

                eventType = xpp.next();
            }
        } catch (Exception e) {
            bResult = false;
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bResult;
    }

    /**
     * Null until some Parse call sees a template start tag.
     */
    public TemplateData getTemplateData() {
        return m_templateData;
    }

    public ArrayList<TemplateDownloadItemData> getTemplateDownloadItemDataList() {
        return m_listTemplateDownloadItemData;
    }

    /**
     * Empties the item list in place, which also empties a list already handed out by
     * getTemplateDownloadItemDataList; m_templateData is left unchanged.
     */
    public void releaseParser() {
        if (m_listTemplateDownloadItemData != null) {
            m_listTemplateDownloadItemData.clear();
        }
    }
}
