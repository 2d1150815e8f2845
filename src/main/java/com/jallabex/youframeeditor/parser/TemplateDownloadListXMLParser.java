/*
 * Reads a template list XML file into TemplateData entries plus document-wide lists of custom
 * tags, image files, video files and YouTube entries. Parse drives an XmlPullParser through the
 * file: start tags either open a container object (template, image_file, video_file, youtubeinfo)
 * or set m_nTagState to name the field the next TEXT event fills. End tags close containers by
 * appending them to their list. The local nPrevType decides whether file_* values go to the open
 * image or video object. Results live in public fields that the getters return by reference.
 */
package com.jallabex.youframeeditor.parser;

import com.jallabex.youframeeditor.data.TagItemData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.ViewerFileData;
import com.jallabex.youframeeditor.data.YouTubeVideoData;
import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TemplateDownloadListXMLParser {
    public final static String TAG = "TemplateDownloadItemXMLParser";

    /**
     * Tag-state codes for m_nTagState, compared only for equality in the TEXT switch.
     * XMLTAG_TEMPLATE is set on a template start tag but has no case, so text directly inside
     * template is ignored.
     */
    public final static int XMLTAG_NONE = 0x0000;
    public final static int XMLTAG_YOUFRAME = 0x1000;
    public final static int XMLTAG_TEMPLATE = 0x1100;
    public final static int XMLTAG_TEMPLATE_ID = 0x1110;
    public final static int XMLTAG_TEMPLATE_UPDATE_DATE = 0x1120;
    public final static int XMLTAG_TEMPLATE_TYPE = 0x1130;
    public final static int XMLTAG_TEMPLATE_NAME = 0x1140;
    public final static int XMLTAG_TEMPLATE_STEPS = 0x1150;
    public final static int XMLTAG_CUSTOM_TAG = 0x1151;
    public final static int XMLTAG_TEMPLATE_UNTAGGED = 0x1152;
    public final static int XMLTAG_TEMPLATE_TAG_ENG = 0x1153;
    public final static int XMLTAG_TEMPLATE_TAG_KOR = 0x1154;
    public final static int XMLTAG_TEMPLATE_TAG_CUSTOM = 0x1155;
    public final static int XMLTAG_FILE_NAME = 0x1160;
    public final static int XMLTAG_FILE_FOLDER = 0x1170;
    public final static int XMLTAG_FILE_THUMBNAIL = 0x1180;
    public final static int XMLTAG_FILE_INFO_01 = 0x1190;
    public final static int XMLTAG_FILE_INFO_02 = 0x11a0;
    public final static int XMLTAG_YOUTUBE_ID = 0x11b1;
    public final static int XMLTAG_YOUTUBE_TITLE = 0x11b2;
    public final static int XMLTAG_YOUTUBE_IS_PL = 0x11b3;
    public final static int XMLTAG_YOUTUBE_TIME = 0x11b4;

    /**
     * Field to fill from the next TEXT event; it is set back to XMLTAG_NONE after each TEXT event
     * and at each end tag.
     */
    private int m_nTagState = XMLTAG_NONE;

    /**
     * Parsed templates, one per closed template element, in document order.
     */
    public ArrayList<TemplateData> m_listTemplateDownloadItemData = null;
    /**
     * Every custom_tag value in the document, in order, not tied to any template; duplicates are
     * kept.
     */
    public ArrayList<String> marCustomTag = null;
    /**
     * Image, video and YouTube entries are collected for the whole document, not per template.
     */
    public ArrayList<ViewerFileData> marViewerFileDataImage = null;
    public ArrayList<ViewerFileData> marViewerFileDataVideo = null;
    public ArrayList<YouTubeVideoData> marYouTubeVideoData = null;

    /**
     * Returns false if opening or parsing the file throws anything, including a missing file or a
     * number that Integer.parseInt rejects; entries closed before the error stay in the lists. All
     * five lists are replaced with new ones at the start of each call.
     */
    public boolean Parse(String file_path) {
        boolean bResult = true;

        InputStream in = null;

        // Template being filled; it is null outside a template element, so template_id and the
        // other template fields throw there, which ends the parse with false.
        TemplateData itemData = null;

        m_listTemplateDownloadItemData = new ArrayList<TemplateData>();
        marCustomTag = new ArrayList<String>();

        ViewerFileData viewerFileDataImage = null;
        ViewerFileData viewerFileDataVideo = null;
        // Each container object is null until its start tag and again after its end tag.
        YouTubeVideoData youTubeVideoData = null;

        // 1 = inside image_file, 2 = inside video_file, 6 = inside youtubeinfo
        int nPrevType = 0;

        marViewerFileDataImage = new ArrayList<ViewerFileData>();
        marViewerFileDataVideo = new ArrayList<ViewerFileData>();
        marYouTubeVideoData = new ArrayList<YouTubeVideoData>();

        try {
            in = new BufferedInputStream(new FileInputStream(file_path));

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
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
                        itemData = new TemplateData();
                        m_nTagState = XMLTAG_TEMPLATE;
                    } else if (strTag.equals("template_id")) {
                        m_nTagState = XMLTAG_TEMPLATE_ID;
                    } else if (strTag.equals("template_update_date")) {
                        m_nTagState = XMLTAG_TEMPLATE_UPDATE_DATE;
                    } else if (strTag.equals("template_type")) {
                        m_nTagState = XMLTAG_TEMPLATE_TYPE;
                    } else if (strTag.equals("template_name")) {
                        m_nTagState = XMLTAG_TEMPLATE_NAME;
                    } else if (strTag.equals("template_steps")) {
                        m_nTagState = XMLTAG_TEMPLATE_STEPS;
                    } else if (strTag.equals("custom_tag")) {
                        m_nTagState = XMLTAG_CUSTOM_TAG;
                    } else if (strTag.equals("template_untagged")) {
                        m_nTagState = XMLTAG_TEMPLATE_UNTAGGED;
                    } else if (strTag.equals("template_tag_eng")) {
                        m_nTagState = XMLTAG_TEMPLATE_TAG_ENG;
                    } else if (strTag.equals("template_tag_kor")) {
                        m_nTagState = XMLTAG_TEMPLATE_TAG_KOR;
                    } else if (strTag.equals("template_tag_custom")) {
                        m_nTagState = XMLTAG_TEMPLATE_TAG_CUSTOM;
                    } else if (strTag.equals("image_file")) {
                        viewerFileDataImage = new ViewerFileData();
                        // image_file, video_file and youtubeinfo do not change m_nTagState. Text
                        // directly inside them is ignored.
                        viewerFileDataImage.file_type = 1;

                        nPrevType = 1;
                    } else if (strTag.equals("video_file")) {
                        viewerFileDataVideo = new ViewerFileData();
                        viewerFileDataVideo.file_type = 2;

                        nPrevType = 2;
                    } else if (strTag.equals("file_name")) {
                        m_nTagState = XMLTAG_FILE_NAME;
                    } else if (strTag.equals("file_folder")) {
                        m_nTagState = XMLTAG_FILE_FOLDER;
                    } else if (strTag.equals("file_thumbnail")) {
                        m_nTagState = XMLTAG_FILE_THUMBNAIL;
                    } else if (strTag.equals("file_info_01")) {
                        m_nTagState = XMLTAG_FILE_INFO_01;
                    } else if (strTag.equals("file_info_02")) {
                        m_nTagState = XMLTAG_FILE_INFO_02;
                    } else if (strTag.equals("youtubeinfo")) {
                        // youtubeinfo sets nPrevType too, but the youtube_* cases test only that
                        // youTubeVideoData is non-null.
                        youTubeVideoData = new YouTubeVideoData();

                        nPrevType = 6;
                    } else if (strTag.equals("youtube_id")) {
                        m_nTagState = XMLTAG_YOUTUBE_ID;
                    } else if (strTag.equals("youtube_title")) {
                        m_nTagState = XMLTAG_YOUTUBE_TITLE;
                    } else if (strTag.equals("youtube_play_list")) {
                        m_nTagState = XMLTAG_YOUTUBE_IS_PL;
                    } else if (strTag.equals("youtube_play_time")) {
                        m_nTagState = XMLTAG_YOUTUBE_TIME;
                    } else {
                        m_nTagState = XMLTAG_NONE;
                    }
                } else if(eventType == XmlPullParser.END_TAG) {
                    String strTag = xpp.getName();
                    // Resetting on every end tag means whitespace after an empty element, e.g.
                    // <template_type></template_type> followed by a line break, is dropped instead
                    // of reaching Integer.parseInt.
                    m_nTagState = XMLTAG_NONE;
                    // A template is appended only when its end tag arrives, after all its child
                    // values are set.
                    if (strTag.equals("template")) {
                        if (itemData != null) {
                            m_listTemplateDownloadItemData.add(itemData);
                        }

                        itemData = null;
                    } else if (strTag.equals("image_file")) {
                        if (viewerFileDataImage != null) {
                            marViewerFileDataImage.add(viewerFileDataImage);
                        }

                        viewerFileDataImage = null;

                        // nPrevType goes back to 0, so a file_name outside image_file or
                        // video_file is ignored. When containers are nested, closing the inner one
                        // also drops the outer one's context for the rest of the outer element.
                        nPrevType = 0;
                    } else if (strTag.equals("video_file")) {
                        if (viewerFileDataVideo != null) {
                            marViewerFileDataVideo.add(viewerFileDataVideo);
                        }

                        viewerFileDataVideo = null;

                        nPrevType = 0;
                    } else if (strTag.equals("youtubeinfo")) {
                        if (youTubeVideoData != null) {
                            marYouTubeVideoData.add(youTubeVideoData);
                        }

                        youTubeVideoData = null;

                        nPrevType = 0;
                    }
                } else if(eventType == XmlPullParser.TEXT) {
                    // Every text value goes through YouFrameUtils.convertXmlString before use,
                    // both for strings and for numbers.
                    String strValue = YouFrameUtils.convertXmlString(xpp.getText());

                    switch(m_nTagState) {
                        case XMLTAG_TEMPLATE_ID:
                            itemData.strTemplateID = strValue;
                            break;
                        case XMLTAG_TEMPLATE_UPDATE_DATE:
                            itemData.strTemplateUpdateDate = strValue;
                            break;
                        case XMLTAG_TEMPLATE_TYPE:
                            itemData.nTemplateType = Integer.parseInt(strValue);
                            break;
                        case XMLTAG_TEMPLATE_NAME:
                            itemData.strTemplateName = strValue;
                            break;
                        case XMLTAG_TEMPLATE_STEPS:
                            itemData.nTemplateItemCnt = Integer.parseInt(strValue);
                            break;
                        case XMLTAG_CUSTOM_TAG:
                            // Added to the flat document-wide list, not to itemData, so it works
                            // outside a template.
                            marCustomTag.add(strValue);
                            break;
                        case XMLTAG_TEMPLATE_UNTAGGED:
                            // The tag cases write into itemData.slideTagData; each tag element
                            // adds one TagItemData, so repeated tags accumulate in order.
                            itemData.slideTagData.nTagEmpty = Integer.parseInt(strValue);
                            break;
                        case XMLTAG_TEMPLATE_TAG_ENG:
                            itemData.slideTagData.arTagEng.add(new TagItemData(strValue));
                            break;
                        case XMLTAG_TEMPLATE_TAG_KOR:
                            itemData.slideTagData.arTagKor.add(new TagItemData(strValue));
                            break;
                        case XMLTAG_TEMPLATE_TAG_CUSTOM:
                            itemData.slideTagData.arTagCustom.add(new TagItemData(strValue));
                            break;
                        case XMLTAG_FILE_NAME:
                        {
                            // Example: inside <image_file> nPrevType is 1 and the name goes to the
                            // image object, inside <video_file> it is 2 and it goes to the video
                            // object, and elsewhere it is 0 and the value is dropped.
                            if (nPrevType == 1 && viewerFileDataImage != null) {
                                viewerFileDataImage.file_name = strValue;
                            }
                            else if (nPrevType == 2 && viewerFileDataVideo != null) {
                                viewerFileDataVideo.file_name = strValue;
                            }
                        }
                            break;
                        case XMLTAG_FILE_FOLDER:
                        {
                            if (nPrevType == 1 && viewerFileDataImage != null) {
                                viewerFileDataImage.file_folder = strValue;
                            }
                            else if (nPrevType == 2 && viewerFileDataVideo != null) {
                                viewerFileDataVideo.file_folder = strValue;
                            }
                        }
                            break;
                        case XMLTAG_FILE_THUMBNAIL:
                        {
                            if (nPrevType == 1 && viewerFileDataImage != null) {
                                viewerFileDataImage.file_thumbnail = strValue;
                            }
                            else if (nPrevType == 2 && viewerFileDataVideo != null) {
                                viewerFileDataVideo.file_thumbnail = strValue;
                            }
                        }
                            break;
                        case XMLTAG_FILE_INFO_01:
                        {
                            if (nPrevType == 1 && viewerFileDataImage != null) {
                                viewerFileDataImage.file_info_01 = strValue;
                            }
                            else if (nPrevType == 2 && viewerFileDataVideo != null) {
                                viewerFileDataVideo.file_info_01 = strValue;
                            }
                        }
                            break;
                        case XMLTAG_FILE_INFO_02:
                        {
                            if (nPrevType == 1 && viewerFileDataImage != null) {
                                viewerFileDataImage.file_info_02 = strValue;
                            }
                            else if (nPrevType == 2 && viewerFileDataVideo != null) {
                                viewerFileDataVideo.file_info_02 = strValue;
                            }
                        }
                            break;
                        case XMLTAG_YOUTUBE_ID:
                        {
                            if (youTubeVideoData != null) {
                                youTubeVideoData.youtube_id = strValue;
                            }
                        }
                            break;
                        case XMLTAG_YOUTUBE_TITLE:
                        {
                            if (youTubeVideoData != null) {
                                youTubeVideoData.youtube_title = strValue;
                            }
                        }
                            break;
                        case XMLTAG_YOUTUBE_IS_PL:
                        {
                            if (youTubeVideoData != null) {
                                // The play-list and play-time values use
                                // YouFrameUtils.getSafeInteger rather than the Integer.parseInt
                                // that the template numbers use.
                                youTubeVideoData.youtube_play_list = YouFrameUtils.getSafeInteger(strValue);
                            }
                        }
                            break;
                        case XMLTAG_YOUTUBE_TIME:
                        {
                            if (youTubeVideoData != null) {
                                youTubeVideoData.youtube_play_time = YouFrameUtils.getSafeInteger(strValue);
                            }
                        }
                            break;
                    }
                    // Because the state is cleared here, only the first TEXT event after a start
                    // tag is stored.
                    m_nTagState = XMLTAG_NONE;
                }

                eventType = xpp.next();
            }
        } catch (Exception e) {
            // Exceptions do not propagate; they are printed and reported only through the false
            // return.
            bResult = false;
            e.printStackTrace();
        } finally {
            // The file stream is closed whether parsing succeeds or fails.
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
     * The getters return the fields themselves, not copies, and each is null before the first
     * Parse call.
     */
    public ArrayList<TemplateData> getTemplateDownloadItemDataList() {
        return m_listTemplateDownloadItemData;
    }

    public ArrayList<String> getCustomTagArray() {
        return marCustomTag;
    }

    public ArrayList<ViewerFileData> getViewerFileDataImageArray() {
        return marViewerFileDataImage;
    }

    public ArrayList<ViewerFileData> getViewerFileDataVideoArray() {
        return marViewerFileDataVideo;
    }

    public ArrayList<YouTubeVideoData> getYouTubeVideoDataArray() {
        return marYouTubeVideoData;
    }

    /**
     * Clears the lists in place, so lists already returned by the getters become empty too.
     * marCustomTag is not cleared here and stays until the next Parse replaces it.
     */
    public void releaseParser() {
        if (m_listTemplateDownloadItemData != null) {
            m_listTemplateDownloadItemData.clear();
        }

        if (marViewerFileDataImage != null) {
            marViewerFileDataImage.clear();
        }

        if (marViewerFileDataVideo != null) {
            marViewerFileDataVideo.clear();
        }

        if (marYouTubeVideoData != null) {
            marYouTubeVideoData.clear();
        }
    }
}
