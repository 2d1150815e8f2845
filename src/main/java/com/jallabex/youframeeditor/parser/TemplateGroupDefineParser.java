/*
 * Reads an XML list of template groups into TemplateGroupData objects, one per item element. Both
 * public Parse overloads turn their source into a stream and pass it to the private stream parser,
 * which starts a new result list, walks the pull-parser events and closes the stream. The
 * m_nTagState field links each START_TAG to the TEXT event after it, so only text directly inside
 * group_id, group_name or group_name_kor is stored in the open item. Call Parse before the getter;
 * releaseParser empties the list the getter returned.
 */
package com.jallabex.youframeeditor.parser;

import com.jallabex.youframeeditor.data.TemplateGroupData;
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

public class TemplateGroupDefineParser {
	public static final String TAG = "TemplateGroupDefineParser";
	
	public static final int XMLTAG_NONE = 0;
	public static final int XMLTAG_YOUFRAME = 0x1000;
	public static final int XMLTAG_ITEM = 0x1100;
	public static final int XMLTAG_ITEM_GROUP_ID = 0x1110;
	public static final int XMLTAG_ITEM_GROUP_NAME = 0x1120;
	public static final int XMLTAG_ITEM_GROUP_NAME_KOR = 0x1130;
	
	/**
	 * Replaced by a new list on every stream parse, so a list fetched earlier is not changed by a
	 * later Parse; after an error it still holds the items completed before it.
	 */
	public ArrayList<TemplateGroupData> m_listTemplateGroupData = null;
	
	/**
	 * Tells the TEXT handler which field the text belongs to; TEXT resets it to NONE, so only the
	 * first text chunk after a start tag is stored.
	 */
	private int m_nTagState = XMLTAG_NONE;
	
	public boolean Parse(String strFile) {
		boolean bParseResult = false;
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(strFile));
			bParseResult = Parse(is);
		} catch (FileNotFoundException e) {
			// A missing file returns false before the list is replaced, so the result of any
			// earlier parse stays in place.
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
		TemplateGroupData pData = null;
		m_listTemplateGroupData = new ArrayList<TemplateGroupData>();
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
            		// Each item start opens a fresh object, which the following child tags fill
            		// until the matching end tag adds it to the list.
            		if(strName.equals("item")) {
            			m_nTagState = XMLTAG_ITEM;            			
            			pData = new TemplateGroupData();
            		}
            		else if (strName.equals("group_id")) {
            			m_nTagState = XMLTAG_ITEM_GROUP_ID;
            		}
            		else if (strName.equals("group_name")) {
            			m_nTagState = XMLTAG_ITEM_GROUP_NAME;
            		}
            		else if (strName.equals("group_name_kor")) {
            			m_nTagState = XMLTAG_ITEM_GROUP_NAME_KOR;
            		}
            		else {
            			m_nTagState = XMLTAG_NONE;
            		}
            	}
            		break;
            	case XmlPullParser.TEXT : {
            		String strData = xpp.getText();
            		switch(m_nTagState) {
            		case XMLTAG_ITEM_GROUP_ID :
            			// Text for these tags is only valid inside an item: with no open item
            			// pData is null and the call throws, as does a non-numeric group_id; the
            			// catch below then returns false. Example:
            			// <item><group_id>3</group_id><group_name>A</group_name></item> yields one
            			// entry with nGroupID 3 and strGroupName "A".
            			pData.nGroupID = Integer.parseInt(strData);
            			break;
            		case XMLTAG_ITEM_GROUP_NAME :
            			pData.strGroupName = strData;
            			break;
            		case XMLTAG_ITEM_GROUP_NAME_KOR :
            			pData.strGroupNameKor = strData;
            			break;
            		}
            		m_nTagState = XMLTAG_NONE;
            	}
            		break;
            	case XmlPullParser.END_TAG : {
            		String strName = xpp.getName();
            		m_nTagState = XMLTAG_NONE;
            		if(strName.equals("item")) {
            			// An item is listed only when its end tag arrives, so an item cut off by a
            			// parse error is not kept.
            			m_listTemplateGroupData.add(pData);
            			pData = null;
            		}
            	}
            		break;
            	}
            	eventType = xpp.next();
            }
		}
		catch(Exception e) {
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
	
	public ArrayList<TemplateGroupData> getTemplateGroupDataList() {
		return m_listTemplateGroupData;
	}
	public void releaseParser()
	{
		// Clears the list rather than dropping it, so the list object already handed out by the
		// getter becomes empty too.
		if(m_listTemplateGroupData!=null)
			m_listTemplateGroupData.clear();		
	}
}
