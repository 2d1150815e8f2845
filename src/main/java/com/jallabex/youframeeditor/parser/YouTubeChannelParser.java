/*
 * Reads an Atom-style XML feed of channel search results with a pull parser, and either collects
 * every usable entry into marUserData or finds the user id of the first entry whose names match a
 * requested name. Both public methods delegate to __parse, which does one pass over start tags,
 * text and end tags. Start tags set a tag state and the entry and author flags, and text events
 * store their value in per-entry locals. Each closing entry tag checks the collected values and
 * then clears them. mUserName must be set before a matching pass, and mUserId holds that pass's
 * result.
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

public class YouTubeChannelParser {
    /**
     * Entries collected by the last parse call. It is null until parse runs and is replaced with a
     * fresh list at the start of each collecting pass, so earlier results are dropped.
     */
    public ArrayList<IDSelectData> marUserData		= null;

    /**
     * Requested name for a matching pass, compared case-insensitively with both the entry title
     * and the author name.
     */
    private String	mUserName		= null;
    /**
     * Result of the last matching pass; it is cleared when the pass starts and set only when an
     * entry matches.
     */
    private String	mUserId			= null;

    /**
     * Returns null when either argument is empty, when parsing throws, or when no entry matches;
     * otherwise it returns the id of the first matching entry in document order.
     */
    public String findMatchedChannelUserId(String strXmlData, String strUserName) {
        if (YouFrameUtils.isEmpty(strXmlData) || YouFrameUtils.isEmpty(strUserName))
            return null;
        mUserName = strUserName;
        if (__parse(strXmlData, true))
            return mUserId;
        return null;
    }

    /**
     * Collects entries into marUserData and returns false for empty input or a parse error; it
     * returns true otherwise, even when no entry qualified.
     */
    public boolean parse(String strXmlData) {
        if (!YouFrameUtils.isEmpty(strXmlData))
            return __parse(strXmlData, false);
        return false;
    }

    /**
     * Records which element the next TEXT event belongs to; the values are only compared for
     * equality.
     */
    public static final int XMLTAG_NONE		= 0x0000;
    public static final int XMLTAG_TITLE		= 0x1000;
    public static final int XMLTAG_NAME		= 0x2000;
    public static final int XMLTAG_USER_ID		= 0x3000;
    public static final int XMLTAG_USER_URI	= 0x4000;
    public static final int XMLTAG_THUMB_URL	= 0x5000;

    /**
     * Single pass shared by both public methods: bFindMatched chooses between stopping at the
     * first name match and collecting all complete entries.
     */
    private boolean __parse(String strXmlData, boolean bFindMatched) {

        XmlPullParserFactory					factory;
        XmlPullParser							xpp;
        InputStream								inputStream = null;
        int										nEventType;
        boolean									bInsideEntry = false;
        boolean									bInsideAuthor = false;
        int										nTagState	= XMLTAG_NONE;
        String									strTemp		= null;
        String									strUserTitle	= null;
        String									strUserName	= null;
        String									strUserId		= null;
        String									strUserUri	= null;
        String									strThumbUrl	= null;
        boolean									bResult	= true;

        if (bFindMatched)
            mUserId	= null;
        else
            marUserData	= new ArrayList<IDSelectData>();

        try {
            inputStream = new ByteArrayInputStream(strXmlData.getBytes("UTF-8"));
            factory = XmlPullParserFactory.newInstance();
            // With namespace processing on, getName returns the local name, so prefixed tags such
            // as userId or thumbnail still match the plain names below.
            factory.setNamespaceAware(true);
            xpp = factory.newPullParser();
            xpp.setInput(inputStream, "utf-8");
            nEventType = xpp.getEventType();
            while (nEventType != XmlPullParser.END_DOCUMENT) {
                if(nEventType == XmlPullParser.START_DOCUMENT) {
                } else if(nEventType == XmlPullParser.START_TAG) {
                    strTemp	= xpp.getName();

                    // The author flag is raised only inside an entry, so name, userId and uri text
                    // outside an entry's author is not kept.
                    if (strTemp.equals("entry"))
                        bInsideEntry	= true;
                    else if (strTemp.equals("author") && bInsideEntry) {
                        bInsideAuthor	= true;
                    }

                    // A title counts anywhere inside the entry, not only under author; any
                    // unlisted tag resets the state so its text is ignored.
                    if (strTemp.equals("title")) {
                        nTagState	= XMLTAG_TITLE;
                    } else if (strTemp.equals("name")) {
                        nTagState	= XMLTAG_NAME;
                    } else if (strTemp.equals("userId")) {
                        nTagState	= XMLTAG_USER_ID;
                    } else if (strTemp.equals("uri")) {
                        nTagState	= XMLTAG_USER_URI;
                    } else if (strTemp.equals("thumbnail") && bInsideEntry) {
                        // the thumbnail URL comes from an attribute; the tag state is left unchanged
                        for(int i = 0; i < xpp.getAttributeCount(); i++) {
                            String attr_name = xpp.getAttributeName(i);
                            if(attr_name == null)
                                continue;
                            if(attr_name.equals("url")) {
                                strThumbUrl = xpp.getAttributeValue(i);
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

                        if (bFindMatched) {
                            // equalsIgnoreCase returns false for null, so an entry missing a title
                            // or author name never matches, and at least one of userId or uri must
                            // be present.
                            if (mUserName.equalsIgnoreCase(strUserTitle) && mUserName.equalsIgnoreCase(strUserName)
                                    && (!YouFrameUtils.isEmpty(strUserId) || !YouFrameUtils.isEmpty(strUserUri))) {
                                // Without a userId, the id is the text after the last slash of the
                                // uri, e.g. "a/b/xyz" gives "xyz"; with no slash, lastIndexOf
                                // returns -1 and the whole uri is used.
                                if (YouFrameUtils.isEmpty(strUserId))
                                    strUserId	= strUserUri.substring(strUserUri.lastIndexOf("/") + 1);
                                mUserId	= strUserId;
                                // This break leaves the while loop, so the rest of the document is
                                // skipped, the finally block still closes the stream, and the
                                // method returns true.
                                break;
                            }
                        } else {
                            // Entries that lack a title, an author name, or both an id and a uri
                            // are skipped.
                            if (YouFrameUtils.isEmpty(strUserTitle) || YouFrameUtils.isEmpty(strUserName)
                                    || (YouFrameUtils.isEmpty(strUserId) && YouFrameUtils.isEmpty(strUserUri))) {
                            } else {
                                if (YouFrameUtils.isEmpty(strUserId))
                                    strUserId	= strUserUri.substring(strUserUri.lastIndexOf("/") + 1);

                                IDSelectData	item	= new IDSelectData();
                                item.item_id	= strUserId;
                                item.item_title	= strUserName;
                                item.thumb_url	= strThumbUrl;
                                item.item_info = strUserTitle;

                                marUserData.add(item);
                            }
                        }

                        // Cleared after every entry so values from one entry cannot carry into the
                        // next.
                        strUserTitle	= null;
                        strUserName	= null;
                        strUserId		= null;
                        strUserUri		= null;
                        strThumbUrl	= null;
                    } else if (strTemp.equals("author")) {
                        bInsideAuthor	= false;
                    }
                } else if(nEventType == XmlPullParser.TEXT) {
                    strTemp	= xpp.getText();
                    strTemp	= YouFrameUtils.convertXmlString(strTemp);
                    // Text outside an entry, or name, id or uri text outside an author, overwrites
                    // the held value with null.
                    switch (nTagState) {
                        case XMLTAG_TITLE:
                            if (bInsideEntry)
                                strUserTitle	= strTemp;
                            else
                                strUserTitle	= null;
                            break;
                        case XMLTAG_NAME:
                            if (bInsideEntry && bInsideAuthor)
                                strUserName	= strTemp;
                            else
                                strUserName	= null;
                            break;
                        case XMLTAG_USER_ID:
                            if (bInsideEntry && bInsideAuthor)
                                strUserId		= strTemp;
                            else
                                strUserId		= null;
                            break;
                        case XMLTAG_USER_URI:
                            if (bInsideEntry && bInsideAuthor)
                                strUserUri	= strTemp;
                            else
                                strUserUri	= null;
                            break;
                        default:
                            break;
                    }
                    // Reset after every text event, so only the first text following a recognised
                    // start tag is stored.
                    nTagState	= XMLTAG_NONE;
                }
                nEventType	= xpp.next();
            }
        } catch (Exception e) {
            // Any exception, including malformed XML, ends the pass with false; entries already
            // added to marUserData remain.
            bResult	= false;
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)			inputStream.close();
            } catch (IOException e) 			{e.printStackTrace();}
        }

        return bResult;
    }
}
