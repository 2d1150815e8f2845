/*
 * Reads an XML list of fonts into FontItemData entries, each holding a numeric id and a name, and
 * records the list identifier. The path and ByteBuffer overloads both feed the InputStream
 * overload, which drives a pull parser: a start tag sets m_nTagState, the following text event
 * fills the matching field of the entry being built, and the item end tag appends it. The parsed
 * list and identifier stay on the instance for the getters.
 */
package com.jallabex.youframeeditor.parser;

import com.jallabex.youframeeditor.data.FontItemData;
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

public class FontListXMLParser
{
    public final static String TAG = "FontListXMLParser";

	public static final int XMLTAG_NONE = 0x0000;
	public static final int XMLTAG_YOUFRAME = 0x1000;
	public static final int XMLTAG_FONT_LIST_ID = 0x1100;
	public static final int XMLTAG_ITEM = 0x1300;
	public static final int XMLTAG_ITEM_FONT_ID = 0x1310;
	public static final int XMLTAG_ITEM_FONT_NAME = 0x1320;

	/**
	 * Null before the first Parse; each Parse replaces it with a new list rather than appending to
	 * the old one.
	 */
	public ArrayList<FontItemData> m_listFontItemData;
	/**
	 * Not reset at the start of Parse, so a document without font_list_id leaves the value from
	 * any earlier call in place.
	 */
	public String m_strFontListID;

	private int m_nTagState;

	public FontListXMLParser()
	{
		m_listFontItemData = null;

		m_nTagState = XMLTAG_NONE;
	}

	public boolean Parse(String strFilePath)
	{
		boolean bResult = false;

		try
		{
			BufferedInputStream bufferInputStream = new BufferedInputStream(new FileInputStream(strFilePath));

			bResult = Parse(bufferInputStream);
		}
		catch(FileNotFoundException e)
		{
			bResult = false;
		}

		return bResult;
	}

	public boolean Parse(ByteBuffer byteBufferData)
	{
		return Parse(YouFrameUtils.ByteBufferToInputStream(byteBufferData));
	}

	public boolean Parse(InputStream inputstreamData)
	{
		boolean bResult = true;

		FontItemData fontItemData = null;

		m_listFontItemData = new ArrayList<FontItemData>();

		try
		{
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			parserCreator.setNamespaceAware(true);

			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(inputstreamData, "utf-8");

			int nParserEvent = parser.getEventType();

			while( nParserEvent != XmlPullParser.END_DOCUMENT)
			{	                    	
				switch(nParserEvent)
				{
					case XmlPullParser.START_DOCUMENT:
						break;

					case XmlPullParser.START_TAG:
						String startTagName = parser.getName();

						if     ( startTagName.equals("font_list_id"))		{ m_nTagState = XMLTAG_FONT_LIST_ID; }
						else if( startTagName.equals("item" ))			
						{ 
							m_nTagState = XMLTAG_ITEM; 
							// Starts a fresh entry; font_id and font_name text up to the item end
							// tag goes into it.
							fontItemData = new FontItemData();
						}
						else if( startTagName.equals("font_id"))			{ m_nTagState = XMLTAG_ITEM_FONT_ID; }
						else if( startTagName.equals("font_name"))			{ m_nTagState = XMLTAG_ITEM_FONT_NAME; }
						else
						{
							m_nTagState = XMLTAG_NONE;
						}
						break;

					case XmlPullParser.TEXT:
						String strTagValue = parser.getText();

						switch(m_nTagState)
						{
							case XMLTAG_FONT_LIST_ID:
								m_strFontListID = strTagValue;
								break;

							case XMLTAG_ITEM_FONT_ID:
								// A font_id that is not a plain decimal int throws
								// NumberFormatException, which the catch below turns into a false
								// result; for example "12" gives 12, but "12a" ends the parse.
								fontItemData.nFontID = Integer.parseInt(strTagValue);
								break;

							case XMLTAG_ITEM_FONT_NAME:
								fontItemData.strFontName = strTagValue;
								break;
						}
						// Only the first text after a recognised start tag is kept; whitespace
						// text that follows hits XMLTAG_NONE and is ignored.
						m_nTagState = XMLTAG_NONE;

						break;

					case XmlPullParser.END_TAG:
						String endTagName = parser.getName();
						// Resetting on every end tag means an empty element such as <font_name/>
						// leaves its field unset instead of taking the whitespace after it.
						m_nTagState = XMLTAG_NONE;

						if     ( endTagName.equals("item"))	
						{ 
							// Entries are appended in document order.
							m_listFontItemData.add(fontItemData);
							fontItemData = null;
						}

						break;
				}

				nParserEvent = parser.next();
			}
		}
		catch(Exception e)
		{
			// Entries added before the failure remain in the list.
			bResult = false;

			e.printStackTrace();			
		} finally {
			if(inputstreamData!=null) {
				try {
					inputstreamData.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bResult;
	}

	public String getFontListID()
	{
		return m_strFontListID;
	}

	public ArrayList<FontItemData> getFontItemDataList()
	{
		return m_listFontItemData;
	}

	public void releaseParser()
	{
		// Empties the list in place, which also empties any list reference already returned by
		// getFontItemDataList.
		if(m_listFontItemData != null)
			m_listFontItemData.clear();
	}
}
