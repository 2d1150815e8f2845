/*
 * Reads an XML font catalogue into FontData records plus one list identifier, using a pull parser
 * driven as a small state machine. The path and ByteBuffer overloads of Parse both end in the
 * InputStream overload: a file path is opened and buffered, and a ByteBuffer is converted by
 * YouFrameUtils. A start tag sets m_nTagState, the next text event stores its value into the
 * record opened by the most recent item tag, and the item end tag appends that record. Results
 * stay on the instance and are read afterwards through the getters, so Parse must run first.
 */
package com.jallabex.youframeeditor.parser;

import com.jallabex.youframeeditor.data.FontData;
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

public class FontInfoListXMLParser
{
	public static final int XMLTAG_NONE = 0x0000;
	public static final int XMLTAG_YOUFRAME = 0x1000;
	public static final int XMLTAG_FONT_LIST_ID = 0x1100;
	public static final int XMLTAG_ITEM = 0x1300;
	public static final int XMLTAG_ITEM_FONT_NAME = 0x1310;
	public static final int XMLTAG_ITEM_FONT_TITLE = 0x1320;
	public static final int XMLTAG_ITEM_FONT_SIZE = 0x1330;
	public static final int XMLTAG_ITEM_FONT_DATE = 0x1340;

	/**
	 * Null until the first Parse; each Parse call replaces it with a fresh list, and the getter
	 * hands out this same object.
	 */
	public ArrayList<FontData> m_listFontInfoData;
	public String m_strFontListID;

	/**
	 * Remembers which recognised element was last opened so the following text event knows which
	 * field to fill; it is reset to XMLTAG_NONE after any text event.
	 */
	private int m_nTagState;

	public FontInfoListXMLParser()
	{
		m_listFontInfoData = null;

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
		return  Parse(YouFrameUtils.ByteBufferToInputStream(byteBufferData));
	}

	public boolean Parse(InputStream inputstreamData)
	{
		boolean bResult = true;

		FontData fontData = null;

		// Created before parsing starts, so after a failure the caller still sees the records
		// appended before the error.
		m_listFontInfoData = new ArrayList<FontData>();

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

						// Element names are matched exactly and case-sensitively; any other
						// element, the root included, clears the state so its text is ignored.
						if     ( startTagName.equals("font_list_id"))	{ m_nTagState = XMLTAG_FONT_LIST_ID; }
						else if( startTagName.equals("item" ))			
						{ 
							m_nTagState = XMLTAG_ITEM; 
							// Each item start opens a new record, and the font fields that follow
							// are written into it until the matching end tag.
							fontData = new FontData();
						}
						else if( startTagName.equals("font_name"))	{ m_nTagState = XMLTAG_ITEM_FONT_NAME; }
						else if( startTagName.equals("font_title"))	{ m_nTagState = XMLTAG_ITEM_FONT_TITLE; }
						else if( startTagName.equals("font_size"))	{ m_nTagState = XMLTAG_ITEM_FONT_SIZE; }
						else if( startTagName.equals("font_date"))	{ m_nTagState = XMLTAG_ITEM_FONT_DATE; }
						else
						{
							m_nTagState = XMLTAG_NONE;
						}
						break;

					case XmlPullParser.TEXT:
						// With next(), whitespace between elements also arrives as a text event.
						String strTagValue = parser.getText();

						switch(m_nTagState)
						{
							case XMLTAG_ITEM_FONT_NAME:
								fontData.msFileName = strTagValue;
								break;

							case XMLTAG_ITEM_FONT_TITLE:
								fontData.msFontTitle = strTagValue;
								break;

							case XMLTAG_ITEM_FONT_SIZE:
								fontData.msFileSize = strTagValue;
								break;

							case XMLTAG_ITEM_FONT_DATE:
								fontData.msFileDate = strTagValue;
								break;

							case XMLTAG_FONT_LIST_ID:
								m_strFontListID = strTagValue;
								break;
						}

						// Clearing the state means only the first text after a recognised start
						// tag is stored; for <font_name>a.ttf</font_name> followed by a newline,
						// the value is a.ttf and the newline falls on XMLTAG_NONE and changes
						// nothing.
						m_nTagState = XMLTAG_NONE;
						
						break;

					case XmlPullParser.END_TAG:
						String endTagName = parser.getName();

						if     ( endTagName.equals("item"))	
						{ 
							// A record is added only on the item end tag, so a document that stops
							// inside an item leaves that record out of the list.
							m_listFontInfoData.add(fontData);
							fontData = null;
						}
						
						break;
				}

				nParserEvent = parser.next();
			}
		}
		catch(Exception e)
		{
			// Any failure, malformed XML included, makes the result false; records already
			// appended remain in the list.
			bResult = false;

			e.printStackTrace();			
		} finally {
			// Closing in finally covers success and failure alike, and also closes the streams
			// created by the file and ByteBuffer overloads.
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

	public ArrayList<FontData> getFontDataList()
	{
		return m_listFontInfoData;
	}

	public void releaseParser()
	{
		// Clears the list in place, so a list obtained earlier from getFontDataList becomes empty
		// too; the list identifier is kept.
		if(m_listFontInfoData != null)
			m_listFontInfoData.clear();
	}
}
