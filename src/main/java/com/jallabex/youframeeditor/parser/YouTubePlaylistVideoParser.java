/*
 * Collects the videos of a playlist feed into marPlVideoData, one IDSelectData per entry that
 * yields a title, a video id and a duration. A single pull-parser pass resets the per-entry locals
 * when an entry opens. It fills them from the first title text and from the thumbnail and duration
 * attributes, and adds an item when the entry closes. The list is created once with the object and
 * never cleared, so repeated parse calls append to it.
 */
package com.jallabex.youframeeditor.parser;

import com.jallabex.youframeeditor.data.IDSelectData;
import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class YouTubePlaylistVideoParser {
    public ArrayList<IDSelectData> marPlVideoData	= new ArrayList<IDSelectData>();

    /**
     * Returns false for empty input or any parse exception; it returns true otherwise, even if no
     * entry produced an item.
     */
    public boolean parse(String strXmlData) {
        if (YouFrameUtils.isEmpty(strXmlData))
            return false;
        XmlPullParserFactory					factory;
        XmlPullParser							xpp;
        InputStream								inputStream = null;
        int										nEventType;
        boolean									bInsideEntry = false;
        int										nTagState	= XMLTAG_NONE;
        String									strTemp		= null;
        String									strVideoTitle	= null;
        String									strVideoId	= null;
        String									strTime		= null;
        String									strThumbUrl	= null;
        boolean									bResult	= true;

        try {
            inputStream = new ByteArrayInputStream(strXmlData.getBytes("UTF-8"));
            factory = XmlPullParserFactory.newInstance();
            // Namespace processing lets getName return local names such as thumbnail and duration
            // without their prefixes.
            factory.setNamespaceAware(true);
            xpp = factory.newPullParser();
            xpp.setInput(inputStream, "utf-8");
            nEventType = xpp.getEventType();
            while (nEventType != XmlPullParser.END_DOCUMENT) {
                if(nEventType == XmlPullParser.START_DOCUMENT) {
                } else if(nEventType == XmlPullParser.START_TAG) {
                    strTemp	= xpp.getName();

                    // Per-entry values are reset when an entry opens, and the null checks below
                    // keep only the first title, video id and duration of each entry; a later
                    // title falls to the final else and is ignored.
                    if (strTemp.equals("entry")) {
                        bInsideEntry	= true;
                        strVideoTitle	= null;
                        strVideoId	= null;
                        strTime		= null;
                        strThumbUrl	= null;
                    } else if (bInsideEntry && strTemp.equals("title") && strVideoTitle == null) {
                        nTagState	= XMLTAG_TITLE;
                    } else if (bInsideEntry && strTemp.equals("thumbnail") && strVideoId == null) {
                        // the video id is the path segment after "/vi/" in the thumbnail URL
                        for(int i = 0; i < xpp.getAttributeCount(); i++) {
                            String attr_name = xpp.getAttributeName(i);
                            if(attr_name == null)
                                continue;
                            if(attr_name.equals("url")) {
                                strThumbUrl = xpp.getAttributeValue(i);

                                // For a url "x/vi/ABC/0.jpg", "/vi/" is at index 1, so the id
                                // starts at 5 and ends before the slash at 8, giving "ABC".
                                int nIndex1	= strThumbUrl.indexOf("/vi/");
                                // If the url lacks "/vi/" or a following slash, the id stays null
                                // and a later thumbnail in the same entry is tried, while
                                // strThumbUrl keeps the last url read.
                                if (nIndex1 != -1) {
                                    int nIndex2	= strThumbUrl.indexOf("/", nIndex1 + 4);
                                    if (nIndex2 != -1) {
                                        strVideoId	= strThumbUrl.substring(nIndex1 + 4, nIndex2);
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (bInsideEntry && strTemp.equals("duration") && strTime == null) {
                        for(int i = 0; i < xpp.getAttributeCount(); i++) {
                            String attr_name = xpp.getAttributeName(i);
                            if(attr_name == null)
                                continue;
                            // The duration comes from the seconds attribute and is stored as text
                            // without conversion.
                            if(attr_name.equals("seconds")) {
                                strTemp = xpp.getAttributeValue(i);
                                strTime		= strTemp;
                                break;
                            }
                        }
                    } else {
                        nTagState	= XMLTAG_NONE;
                    }
                } else if(nEventType == XmlPullParser.END_TAG) {
                    strTemp	= xpp.getName();
                    if (strTemp.equals("entry")) {
                        bInsideEntry	= false;

                        // Entries missing a title, id or duration are dropped; the thumbnail url
                        // is optional.
                        if (YouFrameUtils.isEmpty(strVideoTitle) || YouFrameUtils.isEmpty(strVideoId)
                                || YouFrameUtils.isEmpty(strTime)) {
                        } else {
                            // set video item data
                            IDSelectData	item	= new IDSelectData();
                            item.item_id	= strVideoId;
                            item.item_title	= strVideoTitle;
                            // item_info carries the duration in seconds as a string.
                            item.item_info	= strTime;
                            item.thumb_url	= strThumbUrl;

                            marPlVideoData.add(item);
                        }
                    }
                } else if(nEventType == XmlPullParser.TEXT) {
                    strTemp	= xpp.getText();
                    strTemp	= YouFrameUtils.convertXmlString(strTemp);
                    switch (nTagState) {
                        case XMLTAG_TITLE:
                            strVideoTitle	= strTemp;
                            break;
                        case XMLTAG_TIME:
                            strTime		= strTemp;
                            break;
                        default:
                            break;
                    }
                    // Only the first text event after a title tag is taken as the title.
                    nTagState	= XMLTAG_NONE;
                }
                nEventType	= xpp.next();
            }
        } catch (Exception e) {
            // Items added before an exception stay in the list.
            bResult	= false;
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)			inputStream.close();
            } catch (IOException e) 			{e.printStackTrace();}
        }

        return bResult;
    }

    /**
     * Tag states for the text switch, compared only for equality.
     */
    public static final int XMLTAG_NONE		= 0x0000;
    public static final int XMLTAG_TITLE		= 0x1000;
    public static final int XMLTAG_TIME		= 0x2000;
    public static final int XMLTAG_THUMB_URL	= 0x3000;
}
