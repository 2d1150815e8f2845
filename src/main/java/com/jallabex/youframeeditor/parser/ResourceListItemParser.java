/*
 * Reads an XML resource list into a list id and ResourceItem entries, each holding a type and a
 * source path. An item start tag opens a ResourceItem, and item_type and src_url set m_nTagState
 * so the following text fills that field. The item end tag appends the entry, and text after
 * resource_list_id goes to mResourceListID. Each event is handled inside its own try, so the first
 * failure stops the loop and Parse returns false.
 */
package com.jallabex.youframeeditor.parser;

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

public class ResourceListItemParser {
	
	public static final String TAG = "ResourceListItemParser";

	public static final int XMLTAG_NONE = 0x0000;

	public static final int XMLTAG_YOUFRAME = 0x1000;
	
	/**
	 * Plain switch codes: list id 0x1100, item 0x1300, type 0x1310 and source path 0x1320; each
	 * must stay distinct because they are compared as whole values.
	 */
	public static final int XMLTAG_RSC_LIST_ID = XMLTAG_YOUFRAME | 0x0100;
	public static final int XMLTAG_ITEM = XMLTAG_YOUFRAME | 0x0300;
	public static final int XMLTAG_ITEM_TYPE = XMLTAG_ITEM | 0x0010;
	public static final int XMLTAG_ITEM_SRC_PATH = XMLTAG_ITEM | 0x0020;
	
	private int m_nTagState = XMLTAG_NONE;
	
	/**
	 * Not cleared when Parse starts, so a document without resource_list_id leaves the value from
	 * an earlier parse.
	 */
	public String mResourceListID;
	
	/**
	 * The default constructor sets empty strings, so an item missing item_type or src_url keeps ""
	 * rather than null.
	 */
	public class ResourceItem {
		ResourceItem() {
			mRscType = "";
			mRscPath = "";
		}
		
		ResourceItem(String strType, String strPath) {
			mRscType = strType;
			mRscPath = strPath;
		}
		
		public String mRscType;
		public String mRscPath;
	}
	
	public ArrayList<ResourceItem> mlistResourceItem = null;
	
	public boolean Parse(String strFilePath) {
		boolean bResult = false;
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(strFilePath));
			bResult = Parse(bis);
		} catch (FileNotFoundException e) {
			bResult = false;
		}
		
		return bResult;
	}
	
	public boolean Parse(ByteBuffer pBuffData) {
		InputStream is = YouFrameUtils.ByteBufferToInputStream(pBuffData);
		return Parse(is);
	}
	
	/**
	 * Closes the given stream when it is done, so callers must not reuse the stream afterwards.
	 */
	public boolean Parse(InputStream is) {
		boolean bResult = true;
		InputStream in = is;
		
		ResourceItem resourceItem = null;
		// Replaced on every call; items completed before a failure stay in it.
		mlistResourceItem = new ArrayList<ResourceItem>();
		
		try	{
		
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(in, "utf-8");
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				try {
				
					switch (eventType) {
					
					case XmlPullParser.START_DOCUMENT:
						break;
	
					case XmlPullParser.START_TAG:
						boolean bChangeTagOnly = false;
						String strTagName = xpp.getName();
						
						if (strTagName.equals("resource_list_id")) {
							m_nTagState = XMLTAG_RSC_LIST_ID;
							bChangeTagOnly = true;
						}
						else if (strTagName.equals("item")) {
							resourceItem = new ResourceItem();
						}
						else if (strTagName.equals("item_type")) {
							m_nTagState = XMLTAG_ITEM_TYPE;
							bChangeTagOnly = true;
						}
						else if (strTagName.equals("src_url")) {
							m_nTagState = XMLTAG_ITEM_SRC_PATH;
							bChangeTagOnly = true;
						}
						else {
							m_nTagState = XMLTAG_NONE;
							bChangeTagOnly = true;
						}
					
						if (!bChangeTagOnly) {
							m_nTagState = XMLTAG_ITEM;
						}
						break;
	
					case XmlPullParser.TEXT:
						String ContentText = xpp.getText();
						switch (m_nTagState) {
						case XMLTAG_RSC_LIST_ID:
							mResourceListID = ContentText;
							break;
							
						case XMLTAG_ITEM_TYPE:
							// item_type and src_url must sit inside an item element; otherwise
							// resourceItem is null here, the access throws, and the inner catch
							// ends the parse with false.
							resourceItem.mRscType = ContentText;
							break;
							
						case XMLTAG_ITEM_SRC_PATH:
							resourceItem.mRscPath = ContentText;
							break;
						}
						// Reset so later text, such as whitespace after the closing tag, does not
						// overwrite the field just set.
						m_nTagState = XMLTAG_NONE;
						break;
	
					case XmlPullParser.END_TAG:
						String strEndTagName = xpp.getName();
						if (strEndTagName.equals("item")) {
							mlistResourceItem.add(resourceItem);
							resourceItem = null;
						}
						break;
	
	
					}
					
					eventType = xpp.next();
				} catch (Exception e) {
					// Forcing END_DOCUMENT ends the while loop after the first failure instead of
					// reading more events.
					e.printStackTrace();
					eventType = XmlPullParser.END_DOCUMENT;
					bResult = false;
				}
			}
			
		}
		catch (Exception e) {
			// Catches failures outside the loop, such as creating the parser or setting its input.
			e.printStackTrace();
			bResult = false;
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bResult;
	}
	
	public String getResourceListID() {
		return mResourceListID;
	}
	
	public ArrayList<ResourceItem> getResourceItemList() {
		return mlistResourceItem;
	}
	
		
	/**
	 * Clears the list in place; mResourceListID keeps its value.
	 */
	public void releaseParser() {
		if (mlistResourceItem != null) {
			mlistResourceItem.clear();
		}
	}
	
	
	
}
