/*
 * Reads an XML list of folder entries, each with an index, name, depth and selected flag, into a
 * list of VideoFolderItem. The file-path and ByteBuffer overloads both produce a stream and
 * delegate to Parse(InputStream). That method runs a start-tag/text state machine and adds an
 * entry at each item end tag.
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

public class VideoFolderListParser {
	
	public static final int XMLTAG_NONE 				= 0x0000;
	
	//youframe
	public static final int XMLTAG_YOUFRAME 			= 0x1000;
	
	//folder item
	public static final int XMLTAG_ITEM					= 0x1300;
	public static final int XMLTAG_ITEM_INDEX			= 0x1310;
	public static final int XMLTAG_ITEM_NAME			= 0x1320;
	public static final int XMLTAG_ITEM_DEPTH			= 0x1330;
	public static final int XMLTAG_ITEM_SELECTED		= 0x1340;
	
	/**
	 * Because this is an inner class, each instance needs an enclosing parser, and only code in
	 * this package can construct it.
	 */
	public class VideoFolderItem {
		public int mIndex = 0;
		public String mFolderName = "";
		public int mDepth = 0;
		public boolean mbSelected = false;

		VideoFolderItem() {}
	}
	
	public ArrayList<VideoFolderItem> marVideoFolderItem = null;
	
	/**
	 * Reset on every end tag as well as after each text event, so text outside a folder_* element
	 * is ignored.
	 */
	private int m_nTagState = XMLTAG_NONE;
	
	public VideoFolderListParser() {
		
	}
	
	/**
	 * A missing file returns false without touching marVideoFolderItem, so the list from any
	 * earlier parse remains.
	 */
	public boolean Parse(String xmlPath) {
		boolean bSuccess = false;
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(xmlPath));
			bSuccess = Parse(is);
		} catch (FileNotFoundException e) {

		}
		
		return bSuccess;
	}
	
	public boolean Parse(ByteBuffer byteBuffer) {
		
		InputStream is = YouFrameUtils.ByteBufferToInputStream(byteBuffer);

		return Parse(is);
	}
	
	/**
	 * Closes the given stream when done, including one passed in by a caller. Any exception, for
	 * example a non-numeric folder_index or a folder_* element outside an item, is printed and
	 * gives false, keeping the entries gathered so far.
	 */
	public boolean Parse(InputStream is) {
		boolean bSuccess = true;
		
		VideoFolderItem videoFolderItem = null;
	
		marVideoFolderItem = new ArrayList<VideoFolderItem>();
		
		try {
		
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
	
			xpp.setInput(is, "utf-8");
	
			int eventType = xpp.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String strStart = xpp.getName();
					if(strStart.equals("item")) {
						videoFolderItem = new VideoFolderItem();
						m_nTagState = XMLTAG_ITEM;
					}
					else if(strStart.equals("folder_index")) {
						m_nTagState = XMLTAG_ITEM_INDEX;
					}
					else if(strStart.equals("folder_name")) {
						m_nTagState = XMLTAG_ITEM_NAME;
					}else if(strStart.equals("folder_depth")) {
						m_nTagState = XMLTAG_ITEM_DEPTH;
					}else if(strStart.equals("folder_selected")) {
						m_nTagState = XMLTAG_ITEM_SELECTED;
					}else {
						m_nTagState = XMLTAG_NONE;
					}
					
					break;
				case XmlPullParser.END_TAG:
					String strEnd = xpp.getName();
					m_nTagState = XMLTAG_NONE;
					if(strEnd.equals("item")) {
						marVideoFolderItem.add(videoFolderItem);
						videoFolderItem = null;
					}
					break;
				case XmlPullParser.TEXT:
					String strText = xpp.getText();
					
					switch(m_nTagState) {
					case XMLTAG_ITEM_INDEX: videoFolderItem.mIndex = Integer.parseInt(strText); break;
					case XMLTAG_ITEM_NAME: videoFolderItem.mFolderName = strText; break;
					case XMLTAG_ITEM_DEPTH: videoFolderItem.mDepth = Integer.parseInt(strText); break;
					// Any non-zero number counts as selected: 2 gives true and 0 gives false.
					case XMLTAG_ITEM_SELECTED: videoFolderItem.mbSelected = (Integer.parseInt(strText) != 0); break;
					default:
					}

					m_nTagState = XMLTAG_NONE;
					break;
				}
				
				eventType = xpp.next();
			}
			
		}catch(Exception e) {
			e.printStackTrace();
			bSuccess = false;
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return bSuccess;
	}
	
	public ArrayList<VideoFolderItem> getVideoFolderItemList() {
		return marVideoFolderItem;
	}

	/**
	 * Clears the list in place, which also empties it for callers holding the reference returned
	 * by getVideoFolderItemList.
	 */
	public void releaseParser() {
		if(marVideoFolderItem != null) marVideoFolderItem.clear();
	}
}
