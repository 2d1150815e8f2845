/*
 * Reads an XML document into a list of TemplatePlayListItemData, one per playlist element, each
 * with an id, name, colour and removal acknowledgement. The two public Parse overloads turn a file
 * path or a ByteBuffer into an InputStream for the private Parse, which walks the XmlPullParser
 * events. A START_TAG event records the opened element in m_nTagState, the following TEXT event
 * stores its value in the current playlist object, and the playlist END_TAG appends that object to
 * the list, which callers read through the getter.
 */
package com.jallabex.youframeeditor.parser;

import com.jallabex.youframeeditor.data.TemplatePlayListItemData;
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

public class TemplatePlayListXMLParser
{
	public static final String TAG = "TemplatePlayListItemXMLParser";

	/**
	 * Playlists in document order, replaced by a new list at the start of each Parse call.
	 */
	public ArrayList<TemplatePlayListItemData>			m_listPlayListItemData = null;

	////////////////////////////////////////////////////////////////////////////////////////////////
	//	XML TAG parsing에 필요한 TAG정의
	////////////////////////////////////////////////////////////////////////////////////////////////
	public static final int XMLTAG_NONE = 0;
	public static final int XMLTAG_YOUFRAME = 0x1000;
	public static final int XMLTAG_PLAYLIST = 0x1100;
	public static final int XMLTAG_PLAYLIST_ID = 0x1110;
	public static final int XMLTAG_PLAYLIST_NAME = 0x1120;
	public static final int XMLTAG_PLAYLIST_COLOR = 0x1130;
	public static final int XMLTAG_PLAYLIST_REMOVE_ACK = 0x1140;

	/**
	 * Set by each start tag and reset after each TEXT event, so only the first text run after an
	 * element's start tag is stored.
	 */
	private int m_nTagState = XMLTAG_NONE;

	public TemplatePlayListXMLParser()
	{

	}

	/**
	 * The stream opened here is closed by the private Parse, and a missing file returns false with
	 * nothing logged.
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
		}

		return bResult;
	}
	
	public boolean Parse(ByteBuffer musicSchedule)  
	{
		InputStream	inStream = YouFrameUtils.ByteBufferToInputStream(musicSchedule);
		return Parse(inStream);
	}
	
	/**
	 * Returns false when parsing or Integer.parseInt throws. Playlists completed before the
	 * failure stay in the list, while the one still open is not added.
	 */
	private boolean Parse(InputStream inStream)  
	{
		boolean bResult = true;
		TemplatePlayListItemData	item = null;
		// The list exists before parsing begins, so after a failure the getter returns it empty or
		// partly filled rather than null.
		m_listPlayListItemData = new ArrayList<TemplatePlayListItemData>();
		
		try
		{
			XmlPullParserFactory pullParserFactory;
			// init the parser
			pullParserFactory = XmlPullParserFactory.newInstance(); 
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
	                        if (name.equals("playlist"))
	                        {	// play_list 정보
	                        	// Each playlist element starts a new object, so its fields are not
	                        	// shared with earlier entries.
	                        	item = new TemplatePlayListItemData();
	                            m_nTagState = XMLTAG_PLAYLIST;
	                        }
	                        else if (name.equals("playlist_id"))
	                        	m_nTagState = XMLTAG_PLAYLIST_ID;
	                        else if (name.equals("playlist_name"))
	                        	m_nTagState = XMLTAG_PLAYLIST_NAME;
	                        else if (name.equals("playlist_color"))
	                        	m_nTagState = XMLTAG_PLAYLIST_COLOR;
	                        else if (name.equals("playlist_remove_ack"))
	                        	m_nTagState = XMLTAG_PLAYLIST_REMOVE_ACK;
	                        else
	                            m_nTagState = XMLTAG_NONE;
		                    break;
		                // detect end tags of the various elements
		                case (XmlPullParser.END_TAG):
	                        name = parser.getName();
	                        // Only the playlist end tag completes an entry. For example,
	                        // <playlist><playlist_id>7</playlist_id></playlist> gives one entry
	                        // whose strPlayListID is "7".
	                        if (name.equals("playlist"))
	                        {
	                        	m_listPlayListItemData.add(item);
	                        	item = null;
	                        }
		                    break;
		                // detect text values we are interested in
		                case (XmlPullParser.TEXT):
	                        String textValue = parser.getText();
	                        switch (m_nTagState)
	                        {
	                        // The null checks skip field text that appears outside any playlist
	                        // element.
	                        case XMLTAG_PLAYLIST_ID:
	                        	if(item!=null)
	                        		item.strPlayListID = textValue;
	                        	break;
	                        case XMLTAG_PLAYLIST_NAME:
	                        	if(item!=null)
	                        		item.strPlayListName = textValue;
	                        	break;
	                        case XMLTAG_PLAYLIST_COLOR:
	                        	if(item!=null)
	                        		item.strPlayListColor = textValue;
	                        	break;
	                        case XMLTAG_PLAYLIST_REMOVE_ACK:
	                        	// For example, "1" gives 1, while non-numeric text throws and ends
	                        	// the parse with a false result.
	                        	if(item!=null)
	                        		item.nPlayListRemoveAck = Integer.parseInt(textValue);
	                        default:
	                        	break;
	                        }
	                        // The reset keeps the whitespace between elements from overwriting the
	                        // field that was just read.
	                        m_nTagState = XMLTAG_NONE;
	                    	break;
					}
				}
				catch (Exception e)
				{
					// The break stops the event loop at the first exception, and the finally block
					// still closes the stream.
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
				if(inStream != null)
					inStream.close();
			} catch (IOException e)  
			{
				e.printStackTrace();
			}
		}

		return bResult;
	}

	public ArrayList<TemplatePlayListItemData> getPlayListItemDataList()
	{
		return m_listPlayListItemData;
	}
	
	/**
	 * Clears the same list object that getPlayListItemDataList hands out, so callers holding it
	 * see it emptied.
	 */
	public void releaseParser()
	{
		if(m_listPlayListItemData!=null)
		{
			m_listPlayListItemData.clear();
		}
		
	}

}
