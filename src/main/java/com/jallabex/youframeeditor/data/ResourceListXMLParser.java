/*
 * Reads a resource list XML document from a file path, a ByteBuffer or a stream, storing the
 * resource_list_id text and one ResourceListItemData per item element. The file and buffer
 * overloads both end in the stream overload, which walks pull-parser events and uses m_nTagState
 * to remember which tag the next text belongs to. Results are read afterwards through the two
 * getters, and Parse returns false when the file is missing or parsing throws.
 */
package com.jallabex.youframeeditor.data;

import android.util.Log;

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

public class ResourceListXMLParser {
	public static final String TAG = "ResourceListXMLParser";

	public static final int XMLTAG_NONE = 0x0;
	public static final int XMLTAG_YOUFRAME 				= 0x1000;
	public static final int XMLTAG_RESOURCE_LIST_ID			= 0x1100;
	public static final int XMLTAG_ITEM 					= 0x1300;
	public static final int XMLTAG_ITEM_RESOURCE_TYPE		= 0x1310;
	public static final int XMLTAG_ITEM_RESOURCE_SRC_URL	= 0x1320;
	
	public String m_strResourceListID;
	/**
	 * Replaced with a new list at the start of every stream parse; m_strResourceListID is not
	 * reset, so it keeps an earlier value if the new document lacks that tag.
	 */
	public ArrayList<ResourceListItemData> m_listResourceItemData = null;
	
	/**
	 * Set on each start tag and cleared after each text event, so only the first text right after
	 * a known tag is stored.
	 */
	private int m_nTagState = XMLTAG_NONE;
	
	public boolean Parse(String strFile) {
		boolean bRet = false;

		BufferedInputStream buf;
		try {
			// The stream overload's finally block closes this stream.
			buf = new BufferedInputStream(new FileInputStream(strFile));
			bRet = Parse(buf);
		} catch (FileNotFoundException e) {
			bRet = false;
			DebugLog.elog(e.toString());
		}
		
		return bRet;
	}
	
	public boolean Parse(ByteBuffer buf) {
		InputStream in = YouFrameUtils.ByteBufferToInputStream(buf);
		return Parse(in);
	}

	public boolean Parse(InputStream in) {
		boolean bRet = true;
		
		ResourceListItemData resourceItem = null;
		m_listResourceItemData = new ArrayList<ResourceListItemData>();
		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);

			XmlPullParser xpp = parserFactory.newPullParser();
			xpp.setInput(in, "utf-8");

			int eventType = xpp.getEventType();
			while (true) {
				if (eventType == XmlPullParser.END_DOCUMENT) {
					Log.d(TAG, "End document");
					break;
				} 
				else if(eventType == XmlPullParser.START_DOCUMENT) {
					Log.d(TAG, "Start document");
				}
				else if(eventType == XmlPullParser.START_TAG) {
					Log.d(TAG, "Start tag " + xpp.getName());
					
					String strTag = xpp.getName();
					
					if(strTag.equals("resource_list_id")) {
						m_nTagState = XMLTAG_RESOURCE_LIST_ID;
					}
					else if(strTag.equals("item")) {
						// item_type and src_url must sit inside an item; outside one, resourceItem
						// is null, the exception is caught below, and Parse returns false.
						resourceItem = new ResourceListItemData();
						m_nTagState = XMLTAG_ITEM;
					}
					else if(strTag.equals("item_type")) {
						m_nTagState = XMLTAG_ITEM_RESOURCE_TYPE;
					}
					else if(strTag.equals("src_url")) {
						m_nTagState = XMLTAG_ITEM_RESOURCE_SRC_URL;
					}
					else {
						m_nTagState = XMLTAG_NONE;
					}
				}
				else if(eventType == XmlPullParser.END_TAG) {
					Log.d(TAG, "End tag " + xpp.getName());
					
					if(xpp.getName().equals("item")) {
						m_listResourceItemData.add(resourceItem);
						resourceItem = null;
					}
				}
				else if(eventType == XmlPullParser.TEXT) {
					Log.d(TAG, "Text "+xpp.getText());
					
					String strValue = xpp.getText();
					
					switch(m_nTagState) {
					case XMLTAG_RESOURCE_LIST_ID:
						m_strResourceListID = strValue;
						break;
						
					case XMLTAG_ITEM_RESOURCE_TYPE:
						resourceItem.strResourceType = strValue;
						break;						

					case XMLTAG_ITEM_RESOURCE_SRC_URL:
						resourceItem.strSrcUrl = strValue;
						break;						
					}
					
					// The reset stops whitespace between tags from overwriting the value just
					// stored: in <item_type>Image</item_type>, Image is stored and the newline
					// that follows is ignored.
					m_nTagState = XMLTAG_NONE;
					
				}
				
				eventType = xpp.next();
			}
		} catch (Exception e) {
			bRet = false;
			e.printStackTrace();
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return bRet;
	}
	
	public String getResourceListID() {
		return m_strResourceListID;
	}
	
	public ArrayList<ResourceListItemData> getResourceItemDataList() {
		return m_listResourceItemData;
	}	
	
}
