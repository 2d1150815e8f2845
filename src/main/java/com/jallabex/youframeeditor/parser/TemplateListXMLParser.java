/*
 * Reads an XML template list into TemplateListItemData objects, one per template element. The
 * file-path and ByteBuffer overloads both feed the private stream parser, which starts a new list,
 * steps through the pull-parser events and closes the stream in its finally block. The m_nTagState
 * field carries the most recent child tag from START_TAG to the TEXT event that follows, where
 * that text is copied into the open item. IDs, names and both times are kept as the raw strings
 * from the file; only template_remove_ack is converted to a number.
 */
package com.jallabex.youframeeditor.parser;

import com.jallabex.youframeeditor.data.TemplateListItemData;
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

public class TemplateListXMLParser {
	public static final String TAG = "TemplateListXMLParser";
	
	public static final int XMLTAG_NONE = 0;
	public static final int XMLTAG_YOUFRAME = 0x1000;
	public static final int XMLTAG_TEMPLATE = 0x1100;
	public static final int XMLTAG_TEMPLATE_ID = 0x1110;
	public static final int XMLTAG_TEMPLATE_START_TIME = 0x1130;
	public static final int XMLTAG_TEMPLATE_STOP_TIME = 0x1140;
	public static final int XMLTAG_TEMPLATE_NAME = 0x1120;
	public static final int XMLTAG_TEMPLATE_REMOVE_ACK = 0x1150;
	
	
	/**
	 * Replaced on each stream parse; it holds only templates whose end tag was reached, including
	 * those read before an error.
	 */
	public ArrayList<TemplateListItemData> m_listTemplateListItemData = null;
	
	/**
	 * Set by start tags and reset to NONE by every TEXT and END_TAG event, so whitespace between
	 * elements and any text after the first chunk are ignored.
	 */
	private int m_nTagState = XMLTAG_NONE;
	
	public boolean Parse(String strFile) {
		boolean bParseResult = false;
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(strFile));
			bParseResult = Parse(is);
		} catch (FileNotFoundException e) {
			// Returns false without replacing the list, so a missing file leaves the previous
			// result readable through the getter.
			bParseResult = false;
		}
		return bParseResult;
	}
	
	public boolean Parse(ByteBuffer pByteBuffer) {
		InputStream is = YouFrameUtils.ByteBufferToInputStream(pByteBuffer);
		return Parse(is);
	}
	
	private boolean Parse(InputStream is) {
		boolean bParseResult = true;
		TemplateListItemData pData = null;
		m_listTemplateListItemData = new ArrayList<TemplateListItemData>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(is,"utf-8");
            
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
            	switch(eventType) {
            	case XmlPullParser.START_DOCUMENT :
            		break;
            	case XmlPullParser.START_TAG : {
            		String strName = xpp.getName();
            		// Opens a new item; child-tag text fills it until the closing template tag
            		// adds it to the list.
            		if(strName.equals("template")) {
            			m_nTagState = XMLTAG_TEMPLATE;            			
            			pData = new TemplateListItemData();
            		}
            		else if (strName.equals("template_id")) {
            			m_nTagState = XMLTAG_TEMPLATE_ID;
            		}
            		else if (strName.equals("template_name")) {
            			m_nTagState = XMLTAG_TEMPLATE_NAME;
            		}
            		else if (strName.equals("template_start_time")) {
            			m_nTagState = XMLTAG_TEMPLATE_START_TIME;
            		}
            		else if (strName.equals("template_stop_time")) {
            			m_nTagState = XMLTAG_TEMPLATE_STOP_TIME;
            		}
            		else if (strName.equals("template_remove_ack")) {
            			m_nTagState = XMLTAG_TEMPLATE_REMOVE_ACK;
            		}
            		else {
            			m_nTagState = XMLTAG_NONE;
            		}
            	}
            		break;
            	case XmlPullParser.TEXT : {
            		String strData = xpp.getText();
            		switch(m_nTagState) {
            		case XMLTAG_TEMPLATE_ID :
            			// Text for a child tag outside any template finds pData null and throws,
            			// which ends the whole parse with false.
            			pData.strTemplateID = strData;
            			break;
            		case XMLTAG_TEMPLATE_NAME :
            			pData.strTemplateName = strData;
            			break;
            		case XMLTAG_TEMPLATE_START_TIME :
            			pData.strTemplateStartTime = strData;
            			break;
            		case XMLTAG_TEMPLATE_STOP_TIME :
            			pData.strTemplateStopTime = strData;
            			break;
            		case XMLTAG_TEMPLATE_REMOVE_ACK :
            			// Must be a decimal integer; text such as "yes" throws
            			// NumberFormatException, and the catch below returns false with the list
            			// holding only the items finished so far.
            			pData.nTemplateRemoveAck = Integer.parseInt(strData);
            		}
            		m_nTagState = XMLTAG_NONE;
            	}
            		break;
            	case XmlPullParser.END_TAG : {
            		String strName = xpp.getName();
            		m_nTagState = XMLTAG_NONE;
            		if(strName.equals("template")) {
            			// Adding at the end tag means every listed item has seen all of its child
            			// tags.
            			m_listTemplateListItemData.add(pData);
            			pData = null;
            		}
            	}
            		break;
            	}
            	eventType = xpp.next();
            }
		}
		catch(Exception e) {
			// All failures, whether XML errors, null items or bad numbers, are reduced to a false
			// result after the stack trace is printed.
			bParseResult = false;
			e.printStackTrace();
		}
		finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bParseResult;
	}
	
	public ArrayList<TemplateListItemData> getTemplatePlayListItemDataList() {
		return m_listTemplateListItemData;
	}
}
