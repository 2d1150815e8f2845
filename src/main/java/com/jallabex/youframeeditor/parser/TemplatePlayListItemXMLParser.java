/*
 * Reads a playlist XML document, given as a file path or a ByteBuffer, into one
 * TemplatePlayListItemData for the playlist header and a list of TemplateListItemData with one
 * entry per template element. Both public Parse overloads turn their input into an InputStream and
 * pass it to the private Parse, which walks the XmlPullParser events. A START_TAG event records in
 * m_nTagState which element was opened. The next TEXT event copies its text into the matching
 * field of the current object and resets the state. The END_TAG of a template appends the finished
 * item to the list, and callers read the results through the getters after Parse returns.
 */
package com.jallabex.youframeeditor.parser;

import com.jallabex.youframeeditor.data.TemplateListItemData;
import com.jallabex.youframeeditor.data.TemplatePlayListItemData;
import com.jallabex.youframeeditor.utils.DebugLog;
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

public class TemplatePlayListItemXMLParser
{
	public static final String TAG = "TemplatePlayListItemXMLParser";

	/**
	 * Playlist header, created when a playlist start tag is met and filled by the playlist_id,
	 * playlist_name and playlist_color text; if the document holds several playlist elements, only
	 * the last one is kept here.
	 */
	public TemplatePlayListItemData					m_PlayListItemData = null;
	/**
	 * Template items in document order, replaced by a new list at the start of each Parse call.
	 */
	public ArrayList<TemplateListItemData>				m_listTemplatePlayListItemData = null;

	////////////////////////////////////////////////////////////////////////////////////////////////
	//	XML TAG parsing에 필요한 TAG정의
	////////////////////////////////////////////////////////////////////////////////////////////////
	public static final int XMLTAG_NONE = 0;
	public static final int XMLTAG_YOUFRAME = 0x1000;
	public static final int XMLTAG_PLAYLIST = 0x1100;
	public static final int XMLTAG_PLAYLIST_ID = 0x1110;
	public static final int XMLTAG_PLAYLIST_NAME = 0x1120;
	public static final int XMLTAG_PLAYLIST_COLOR = 0x1130;
	public static final int XMLTAG_TEMPLATE = 0x1200;
	public static final int XMLTAG_TEMPLATE_SEQUENCE = 0x1210;
	public static final int XMLTAG_TEMPLATE_ID = 0x1220;
	public static final int XMLTAG_TEMPLATE_TYPE = 0x1230;
	public static final int XMLTAG_TEMPLATE_NAME = 0x1240;
	public static final int XMLTAG_TEMPLATE_STEPS = 0x1250;
	public static final int XMLTAG_TEMPLATE_START_TIME = 0x1260;
	public static final int XMLTAG_TEMPLATE_STOP_TIME = 0x1270;
	public static final int XMLTAG_TEMPLATE_DURATION = 0x1280;
	public static final int XMLTAG_TEMPLATE_FIT_VIDEO = 0x1290;
	public static final int XMLTAG_TEMPLATE_TOTAL_VIDEO_TIME = 0x12a0;
	public static final int XMLTAG_TEMPLATE_USE_HDMI_IN = 0x12b0;
	public static final int XMLTAG_TEMPLATE_PLAY_FROM_FIRST = 0x12b1;
	public static final int XMLTAG_TEMPLATE_FILE_FOLDER = 0x12c0;
	public static final int XMLTAG_TEMPLATE_FILE_THUMB = 0x12d0;
	public static final int XMLTAG_TEMPLATE_VIDEO_ITEM = 0x12e0;

	/**
	 * Which element's text the next TEXT event belongs to. It is set on every START_TAG and reset
	 * to XMLTAG_NONE after every TEXT event, so only the first text run after a start tag is
	 * stored.
	 */
	private int m_nTagState = XMLTAG_NONE;

	public TemplatePlayListItemXMLParser()
	{

	}

	/**
	 * Returns false if the file cannot be opened. The stream is closed by the private Parse, in
	 * its finally block, not here.
	 */
	public boolean Parse(String strXMLFilePath)
	{
		InputStream	inStream = null;
		boolean bResult = true;

		try
		{
			inStream =  new BufferedInputStream(new FileInputStream(strXMLFilePath));
			bResult = Parse(inStream);
		}
		catch (FileNotFoundException e) 
		{
			bResult = false;
			DebugLog.elog(e.toString());
		}

		return bResult;
	}
	
	/**
	 * Converts the buffer with YouFrameUtils and parses the stream it returns in the same way as a
	 * file.
	 */
	public boolean Parse(ByteBuffer musicSchedule)  
	{
		InputStream	inStream = YouFrameUtils.ByteBufferToInputStream(musicSchedule);
		return Parse(inStream);
	}
	
	/**
	 * Returns false on the first exception, whether it comes from the parser or from
	 * Integer.parseInt. Items completed before the failure stay in the list, while an item still
	 * open is dropped.
	 */
	private boolean Parse(InputStream inStream)  
	{
		boolean bResult = true;
		TemplateListItemData	item = null;
		// The list is created before any parsing, so the getter returns an empty list rather than
		// null after a failed parse.
		m_listTemplatePlayListItemData = new ArrayList<TemplateListItemData>();
		
		try
		{
			XmlPullParserFactory pullParserFactory;
			// init the parser
			pullParserFactory = XmlPullParserFactory.newInstance(); 
			// With namespaces on, getName gives each element's local name without a prefix, which
			// is what the string comparisons below expect.
			pullParserFactory.setNamespaceAware(true); 
			XmlPullParser parser = pullParserFactory.newPullParser(); 
			// assign the inputstream to the parser
			parser.setInput(inStream, "utf-8");
			// get the first event type
			int eventType = parser.getEventType(); 
			// begin processing events, and checking for end of document
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				try
				{
					String name = null;
	                // get the tag type
	                switch (eventType)
	                {
		                // detect the beginning of a document
		                case (XmlPullParser.START_DOCUMENT):
		                    break;
		                    // check the start tag of the various elements
		                case (XmlPullParser.START_TAG):
	                        name = parser.getName();
	                        // Tag names are compared exactly and are case sensitive. Any other
	                        // element sets the state to XMLTAG_NONE, so its text is ignored.
	                        if (name.equals("playlist"))
	                        {	// play_list 정보
	                        	// A new header object replaces any earlier one, so fields from a
	                        	// previous playlist element are not carried over.
	                        	m_PlayListItemData = new TemplatePlayListItemData();
	                            m_nTagState = XMLTAG_PLAYLIST;
	                        }
	                        else if (name.equals("playlist_id"))
	                        	m_nTagState = XMLTAG_PLAYLIST_ID;
	                        else if (name.equals("playlist_name"))
	                        	m_nTagState = XMLTAG_PLAYLIST_NAME;
	                        else if (name.equals("playlist_color"))
	                        	m_nTagState = XMLTAG_PLAYLIST_COLOR;
	                        else if (name.equals("template"))
	                        {	// template item 정보
		                        // For example, given
		                        // <template><template_id>T1</template_id></template>, this creates
		                        // the item. The whitespace text after the start tag falls to the
		                        // default case and resets the state. The template_id start tag
		                        // sets XMLTAG_TEMPLATE_ID, the text "T1" is stored in
		                        // strTemplateID, and the template end tag adds the item to the
		                        // list.
		                        item = new TemplateListItemData();
	                            m_nTagState = XMLTAG_TEMPLATE;
	                        }
	                        else if (name.equals("template_sequence"))
	                        	m_nTagState = XMLTAG_TEMPLATE_SEQUENCE;
	                        else if (name.equals("template_id"))
	                        	m_nTagState = XMLTAG_TEMPLATE_ID;
	                        else if (name.equals("template_type"))
	                        	m_nTagState = XMLTAG_TEMPLATE_TYPE;
	                        else if (name.equals("template_name"))
	                        	m_nTagState = XMLTAG_TEMPLATE_NAME;
	                        else if (name.equals("template_steps"))
	                        	m_nTagState = XMLTAG_TEMPLATE_STEPS;
	                        else if (name.equals("template_start_time"))
	                        	m_nTagState = XMLTAG_TEMPLATE_START_TIME;
	                        else if (name.equals("template_stop_time"))
	                        	m_nTagState = XMLTAG_TEMPLATE_STOP_TIME;
	                        else if (name.equals("template_duration"))
	                        	m_nTagState = XMLTAG_TEMPLATE_DURATION;
	                        else if (name.equals("fit_to_video_time"))
	                        	m_nTagState = XMLTAG_TEMPLATE_FIT_VIDEO;
	                        else if (name.equals("use_total_video_time"))
	                        	m_nTagState = XMLTAG_TEMPLATE_TOTAL_VIDEO_TIME;
	                        else if (name.equals("use_hdmi_in"))
	                        	m_nTagState = XMLTAG_TEMPLATE_USE_HDMI_IN;
	                        else if (name.equals("play_from_first"))
	                        	m_nTagState = XMLTAG_TEMPLATE_PLAY_FROM_FIRST;
	                        else if (name.equals("file_folder"))
	                        	m_nTagState = XMLTAG_TEMPLATE_FILE_FOLDER;
	                        else if (name.equals("file_thumbnail"))
	                        	m_nTagState = XMLTAG_TEMPLATE_FILE_THUMB;
	                        else if (name.equals("video_item"))
	                        	m_nTagState = XMLTAG_TEMPLATE_VIDEO_ITEM;
	                        else
	                            m_nTagState = XMLTAG_NONE;
		                    break;
		                // detect end tags of the various elements
		                case (XmlPullParser.END_TAG):
	                        name = parser.getName();
	                        // Only the end of a template finishes an object. Other end tags leave
	                        // m_nTagState as it is until the next TEXT event.
	                        if (name.equals("template"))
	                        {
	                        	m_listTemplatePlayListItemData.add(item);
	                        	// Clearing the reference means text that arrives outside a
	                        	// template element cannot change an item that has already been
	                        	// added.
	                        	item = null;
	                        }
		                    break;
		                // detect text values we are interested in
		                case (XmlPullParser.TEXT):
	                        // For a TEXT event, getText returns the raw characters, including any
	                        // surrounding whitespace.
	                        String textValue = parser.getText();
	                        switch (m_nTagState)
	                        {
	                        case XMLTAG_PLAYLIST_ID:
	                        	// The header fields are null-checked because their text can appear
	                        	// before any playlist element has been seen.
	                        	if(m_PlayListItemData!=null)
	                        		m_PlayListItemData.strPlayListID = textValue;
	                        	break;
	                        case XMLTAG_PLAYLIST_NAME:
	                        	if(m_PlayListItemData!=null)
	                        		m_PlayListItemData.strPlayListName = textValue;
	                        	break;
	                        case XMLTAG_PLAYLIST_COLOR:
	                        	if(m_PlayListItemData!=null)
	                        		m_PlayListItemData.strPlayListColor = textValue;
	                        	break;
	                        case XMLTAG_TEMPLATE_ID:
	                        	item.strTemplateID = textValue;
	                            break;
	                        case XMLTAG_TEMPLATE_NAME:
	                        	item.strTemplateName = textValue;
	                            break;
	                        case XMLTAG_TEMPLATE_TYPE:
	                        	// Numeric fields use Integer.parseInt, so "3" gives 3, but " 3" or
	                        	// an empty value throws. The inner catch then sets the result to
	                        	// false and stops the loop.
	                        	item.nTemplateType = Integer.parseInt(textValue);
	                            break;
	                        case XMLTAG_TEMPLATE_SEQUENCE:
	                        	item.nTemplateSequence = Integer.parseInt(textValue);
	                        	break;
	                        case XMLTAG_TEMPLATE_STEPS:
	                        	item.nTemplateSteps = Integer.parseInt(textValue);
	                            break;
	                        case XMLTAG_TEMPLATE_START_TIME:
	                        	item.strTemplateStartTime = textValue;
	                        	break;
	                        case XMLTAG_TEMPLATE_STOP_TIME:
	                        	item.strTemplateStopTime = textValue;
	                        	break;
	                        case XMLTAG_TEMPLATE_DURATION:
	                        	item.nTemplateDuration = Integer.parseInt(textValue);
	                        	break;
	                        case XMLTAG_TEMPLATE_FIT_VIDEO:
	                        	item.fit_to_video_time = Integer.parseInt(textValue);
	                        	break;
	                        case XMLTAG_TEMPLATE_TOTAL_VIDEO_TIME:
	                        	item.use_total_video_time = Integer.parseInt(textValue);
	                        	break;
	                        case XMLTAG_TEMPLATE_USE_HDMI_IN:
	                        	item.use_hdmi_in = Integer.parseInt(textValue);
	                        	break;
	                        case XMLTAG_TEMPLATE_PLAY_FROM_FIRST:
	                        	item.play_from_first = Integer.parseInt(textValue);
	                        	break;
	                        case XMLTAG_TEMPLATE_FILE_FOLDER:
	                        	item.file_folder = textValue;
	                        	break;
	                        case XMLTAG_TEMPLATE_FILE_THUMB:
	                        	item.file_thumbnail = textValue;
	                        	break;
	                        case XMLTAG_TEMPLATE_VIDEO_ITEM:
	                        	// A template can hold several video_item elements, and each one
	                        	// adds one entry to arVideoItem in document order.
	                        	item.arVideoItem.add(textValue);
	                        	break;
	                        default:
	                        	break;
	                        }
	                        // Resetting the state here keeps later text, such as the whitespace
	                        // between elements, from overwriting a field that was just set.
	                        m_nTagState = XMLTAG_NONE;
	                    	break;
					}
				}
				catch (Exception e)
				{
					// The break leaves the event loop, so parsing stops at the first bad value
					// rather than skipping it.
					bResult = false;
					e.printStackTrace();
					break;				
				}
				// jump to the next event
	            eventType = parser.next();
			}
		}
		catch (Exception e)
		{
			bResult = false;			
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// The stream is closed on every path, including those that fail, since both public
				// overloads hand ownership of the stream to this method.
				if(inStream != null)
					inStream.close();
			} catch (IOException e)  
			{
				e.printStackTrace();
			}
		}

		return bResult;
	}

	/**
	 * Returns null until a playlist start tag has been parsed.
	 */
	public TemplatePlayListItemData getPlayListItemData()
	{
		return m_PlayListItemData;
	}
	
	public ArrayList<TemplateListItemData> getTemplatePlayListItemDataList()
	{
		return m_listTemplatePlayListItemData;
	}
	
	/**
	 * Empties the same list object that getTemplatePlayListItemDataList returns, so any caller
	 * still holding that list sees it become empty.
	 */
	public void releaseParser()
	{
		if(m_listTemplatePlayListItemData!=null)
		{
			m_listTemplatePlayListItemData.clear();
		}
		
	}

}
