/*
 * Collects the playlists of a user's playlist feed into marPlaylistData, one IDSelectData per
 * entry that has both a title and a playlist id. One pull-parser pass sets a tag state on title,
 * playlistId and countHint start tags and stores the text that follows in per-entry locals while
 * inside an entry. It reads the thumbnail url from an attribute, then adds the item and clears the
 * values when the entry closes. The list is created in the constructor and only appended to, so
 * results from several parse calls accumulate.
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

public class YouTubeUserPlaylistParser {
    public ArrayList<IDSelectData> marPlaylistData;

    public YouTubeUserPlaylistParser() {
        marPlaylistData	= new ArrayList<IDSelectData>();
    }

    /**
     * Returns false for empty input or a parse exception, keeping any items added before the
     * exception; otherwise it returns true.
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
        String									strPlTitle	= null;
        String									strPlId		= null;
        String									strThumbUrl	= null;
        int										vidoeCount = 0;
        boolean									bResult	= true;

        try {
            inputStream = new ByteArrayInputStream(strXmlData.getBytes("UTF-8"));
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xpp = factory.newPullParser();
            xpp.setInput(inputStream, "utf-8");
            nEventType = xpp.getEventType();
            while (nEventType != XmlPullParser.END_DOCUMENT) {
                if(nEventType == XmlPullParser.START_DOCUMENT) {
                } else if(nEventType == XmlPullParser.START_TAG) {
                    strTemp	= xpp.getName();

                    // There is no author tracking here: title, playlistId and countHint are
                    // recognised anywhere, but their text is kept only inside an entry.
                    if (strTemp.equals("entry"))
                        bInsideEntry	= true;

                    if (strTemp.equals("title")) {
                        nTagState	= XMLTAG_TITLE;
                    } else if (strTemp.equals("playlistId")) {
                        nTagState	= XMLTAG_PLAYLIST_ID;
                    } else if (strTemp.equals("thumbnail")) {
                        // the thumbnail URL comes from an attribute; the tag state is left unchanged
                        for(int i = 0; i < xpp.getAttributeCount(); i++) {
                            String attr_name = xpp.getAttributeName(i);
                            if(attr_name == null)
                                continue;
                            if(attr_name.equals("url")) {
                                // strThumbUrl is cleared only when an entry closes, so an entry
                                // gets the last thumbnail url read since the previous entry
                                // closed, including one read outside any entry.
                                strThumbUrl = xpp.getAttributeValue(i);
                                break;
                            }
                        }
                    } else if (strTemp.equals("countHint")) {
                        nTagState	= XMLTAG_VIDEO_COUNT;
                    } else {
                        nTagState	= XMLTAG_NONE;
                    }
                } else if(nEventType == XmlPullParser.END_TAG) {
                    strTemp	= xpp.getName();
                    if (strTemp.equals("entry")) {
                        bInsideEntry	= false;

                        // Thumbnail and count are optional. An entry without a title or id is
                        // dropped, but its values are still cleared below.
                        if (!YouFrameUtils.isEmpty(strPlTitle) && !YouFrameUtils.isEmpty(strPlId)) {
                            // set playlist data
                            IDSelectData	item	= new IDSelectData();
                            item.item_id	= strPlId;
                            item.item_title	= strPlTitle;
                            item.thumb_url	= strThumbUrl;
                            // item_value holds the count hint, or 0 when the entry had none.
                            item.item_value	= vidoeCount;

                            marPlaylistData.add(item);
                        }
                        strPlTitle	= null;
                        strPlId		= null;
                        strThumbUrl = null;
                        vidoeCount = 0;
                    }
                } else if(nEventType == XmlPullParser.TEXT) {
                    strTemp	= xpp.getText();
                    strTemp	= YouFrameUtils.convertXmlString(strTemp);
                    // A title or id outside an entry sets the held value to null, while a count
                    // outside an entry is ignored.
                    switch (nTagState) {
                        case XMLTAG_TITLE:
                            if (bInsideEntry)
                                strPlTitle	= strTemp;
                            else
                                strPlTitle	= null;
                            break;
                        case XMLTAG_PLAYLIST_ID:
                            if (bInsideEntry)
                                strPlId		= strTemp;
                            else
                                strPlId		= null;
                            break;
                        case XMLTAG_VIDEO_COUNT:
                            if (bInsideEntry)
                                vidoeCount = YouFrameUtils.getSafeInteger(strTemp);
                            break;
                        default:
                            break;
                    }
                    // Only the first text after a recognised tag is stored.
                    nTagState	= XMLTAG_NONE;
                }
                nEventType	= xpp.next();
            }
        } catch (Exception e) {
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
    public static final int XMLTAG_PLAYLIST_ID	= 0x2000;
    public static final int XMLTAG_THUMB_URL	= 0x3000;
    public static final int XMLTAG_VIDEO_COUNT	= 0x4000;
}
