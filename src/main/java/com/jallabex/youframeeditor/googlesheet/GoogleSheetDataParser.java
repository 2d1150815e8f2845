/*
 * Reads an XML feed from a URL with a pull parser and collects a sheet title, a start index and
 * one GoogleSheetListItem per entry element. A start tag sets a state naming the field the next
 * text belongs to. A text event stores its value and resets that state. An end tag clears the
 * state and, for an entry, the current item. Results stay in the instance and are read through the
 * getters once parse returns.
 */
package com.jallabex.youframeeditor.googlesheet;

import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GoogleSheetDataParser {
    /**
     * Parser states; only the state in force when a text event arrives decides where that text
     * goes.
     */
    public static final int XMLTAG_NONE =		    0;
    public static final int XMLTAG_START_INDEX =	0x1000;
    public static final int XMLTAG_TITLE =	        0x1001;
    public static final int XMLTAG_ENTRY =		    0x2000;
    public static final int XMLTAG_GROUP_ID =		0x2001;
    public static final int XMLTAG_GROUP_NAME =	    0x2002;
    public static final int XMLTAG_TMPLT_NAME =	    0x2003;
    public static final int XMLTAG_SHEET_URL =	    0x2004;

    /**
     * Reset to XMLTAG_NONE after each text event, so only the first text chunk after a start tag
     * is stored.
     */
    private int        m_nTagState = XMLTAG_NONE;

    // シートのタイトルと開始位置.
    private String mSheetTitle = null;
    /**
     * Stays 1 unless the feed contains a startIndex element.
     */
    private int mnStartIndex = 1;

    // GoogleSheetListItem(このクラスもXMLエントリとしても扱う).
    private ArrayList<GoogleSheetListItem> marGoogleSheetListItem = new ArrayList<GoogleSheetListItem>();

    // 指定URLのXMLをパースする.
    public boolean parse(String srcUrl){
        // Returns false on any exception, but values and entries read before the failure remain.
        // The list is never cleared, so a second parse on the same instance appends to it.
        InputStream inputStream = null;
        boolean result = true;
        GoogleSheetListItem currentGoogleSheetItem = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName returns the local name, so a prefixed element such as
            // gsx:groupid matches the plain names checked below.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            URL url = new URL(srcUrl);
            inputStream = url.openStream();
            // The stream is read as UTF-8.
            xpp.setInput(inputStream, "utf-8");

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    //ドキュメント開始
                } else if (eventType == XmlPullParser.START_TAG) {
                    //開始タグ
                    String strTag = xpp.getName();
                    if (strTag.equals("startIndex")){
                        m_nTagState = XMLTAG_START_INDEX;
                    } else if (strTag.equals("title")){
                        m_nTagState = XMLTAG_TITLE;
                    } else if (strTag.equals("entry")){
                        // The item is added at its start tag, so an entry cut short by an error
                        // still appears with the fields it already has.
                        currentGoogleSheetItem = new GoogleSheetListItem();
                        marGoogleSheetListItem.add(currentGoogleSheetItem);

                        m_nTagState = XMLTAG_ENTRY;
                    } else if (strTag.equals("groupid")){
                        m_nTagState = XMLTAG_GROUP_ID;
                    } else if (strTag.equals("groupname")){
                        m_nTagState = XMLTAG_GROUP_NAME;
                    } else if (strTag.equals("templatename")){
                        m_nTagState = XMLTAG_TMPLT_NAME;
                    } else if (strTag.equals("googlesheeturl")) {
                        m_nTagState = XMLTAG_SHEET_URL;
                    } else {
                        // Any other tag turns capture off, so text inside unknown elements is
                        // ignored.
                        m_nTagState = XMLTAG_NONE;
                    }
                } else if(eventType == XmlPullParser.END_TAG) {
                    //終了タグ.
                    if (xpp.getName().equals("entry")) {
                        currentGoogleSheetItem = null;
                    }

                    m_nTagState = XMLTAG_NONE;
                } else if(eventType == XmlPullParser.TEXT) {
                    //テキスト.
                    String strValue = xpp.getText();
                    // For <entry><gsx:groupid>3</gsx:groupid></entry>, the start tag sets
                    // XMLTAG_GROUP_ID, the text 3 becomes group_id 3, and the end tag resets the
                    // state; whitespace between tags falls into the default branch.
                    switch(m_nTagState) {
                        case XMLTAG_START_INDEX:
                            // 開始位置.
                            mnStartIndex = YouFrameUtils.getSafeInteger(strValue);
                            break;
                        case XMLTAG_TITLE:
                            // シート全体またはシートテンプレートのタイトル.
                            if((mSheetTitle == null) && (currentGoogleSheetItem == null)) {
                                mSheetTitle = YouFrameUtils.convertXmlString(strValue);
                            }
                            break;
                        case XMLTAG_GROUP_ID:
                            // テンプレートのグループID.
                            if((currentGoogleSheetItem != null) ) {
                                currentGoogleSheetItem.group_id = YouFrameUtils.getSafeInteger(strValue);
                            }
                            break;
                        case XMLTAG_GROUP_NAME:
                            // テンプレートのグループ名.
                            if((currentGoogleSheetItem != null) ) {
                                currentGoogleSheetItem.group_name = YouFrameUtils.convertXmlString(strValue);
                            }
                            break;
                        case XMLTAG_TMPLT_NAME:
                            // テンプレートのタイトル.
                            if((currentGoogleSheetItem != null) ) {
                                currentGoogleSheetItem.tmplt_name = YouFrameUtils.convertXmlString(strValue);
                            }
                            break;
                        case XMLTAG_SHEET_URL:
                            // テンプレートのGoogle Sheet URL (or ID).
                            if((currentGoogleSheetItem != null) ) {
                                currentGoogleSheetItem.sheet_url = YouFrameUtils.convertXmlString(strValue);
                            }
                            break;
                        default:
                            break;
                    }
                    m_nTagState = XMLTAG_NONE;
                } else {
                    // その他のXMLタグ、NOP.
                }

                eventType = xpp.next();
            }
        }catch (Exception e){
            result = false;
            DebugLog.elog("GoogleSheetDataParser " + e.toString());
        } finally {
            if ( inputStream != null ){
                try{
                    inputStream.close();
                } catch (IOException e2){
                    DebugLog.elog("GoogleSheetDataParser " + e2.toString());
                }
            }
        }

        return result;
    }

    public String getSheetTitle(){
        return mSheetTitle;
    }

    public int getStartIndex(){
        return mnStartIndex;
    }

    public ArrayList<GoogleSheetListItem> getSheetListItemArray(){
        return marGoogleSheetListItem;
    }
}
