/*
 * Reads an XML list of playlists, from a file path or a ByteBuffer, into PlaylistListItem objects
 * kept in m_listPlayListItemData. Both public Parse overloads feed the private stream overload,
 * which walks pull-parser events. A playlist start tag opens an item, and a known child tag sets
 * m_nTagState. The text event that follows fills the matching field and clears the state, and the
 * playlist end tag appends the item. Every Parse call starts a fresh list, and releaseParser
 * empties it in place.
 */
package com.jallabex.youframeeditor.parser;

import com.jallabex.youframeeditor.data.PlaylistListItem;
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

public class PlaylistListParser {

	public static final String TAG = "PlaylistListParser";

	public static final int XMLTAG_NONE = 0x0000;

	public static final int XMLTAG_YOUFRAME = 0x1000;
	
	/**
	 * The codes are compared only as whole switch values: playlist is 0x1100 and its children
	 * 0x1110 to 0x1140, so any new code needs its own distinct value rather than a free bit.
	 */
	public static final int XMLTAG_PLAYLIST = XMLTAG_YOUFRAME | 0x0100;
	public static final int XMLTAG_PLAYLIST_ID = XMLTAG_PLAYLIST | 0x0010;
	public static final int XMLTAG_PLAYLIST_NAME = XMLTAG_PLAYLIST | 0x0020;
	public static final int XMLTAG_PLAYLIST_COLOR = XMLTAG_PLAYLIST | 0x0030;
	
	public static final int XMLTAG_TMPLT_CNT = XMLTAG_PLAYLIST | 0x0040;

	/**
	 * Null until the first Parse; the getter and releaseParser both work on this same list
	 * instance.
	 */
	public ArrayList<PlaylistListItem> m_listPlayListItemData = null;

	/**
	 * Returns false if the file cannot be opened; otherwise it returns the stream parse result,
	 * and that parse closes the stream.
	 */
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
	
	private boolean Parse (InputStream is) {
		
		boolean bResult = true;
		InputStream in = null;
		PlaylistListItem playlistListItemData = null;
		
		// Created before parsing starts, so after a failure the list still holds every item whose
		// end tag was reached.
		m_listPlayListItemData = new ArrayList<PlaylistListItem>();
		
		try	{
			in = is;
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(in, "utf-8");
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					// Only the playlist tag leaves this false, which sets the state to
					// XMLTAG_PLAYLIST; no text case matches that state, so whitespace right after
					// the tag is dropped.
					boolean bChangeTagOnly = false;
					String strTagName = xpp.getName();
					if (strTagName.equals("playlist")) {
						playlistListItemData = new PlaylistListItem();
					}
					else if (strTagName.equals("playlist_id")) {
						m_nTagState = XMLTAG_PLAYLIST_ID;
						bChangeTagOnly = true;
					}
					else if (strTagName.equals("playlist_name")) {
						m_nTagState = XMLTAG_PLAYLIST_NAME;
						bChangeTagOnly = true;
					}
					else if (strTagName.equals("playlist_color")) {
						m_nTagState = XMLTAG_PLAYLIST_COLOR;
						bChangeTagOnly = true;
					}
					else if (strTagName.equals("template_count")) {
						m_nTagState = XMLTAG_TMPLT_CNT;
						bChangeTagOnly = true;
					}
					else {
						// Unknown tags clear the state so their text is not stored in any field.
						m_nTagState = XMLTAG_NONE;
						bChangeTagOnly = true;
					}
				
					if (!bChangeTagOnly) {
						m_nTagState = XMLTAG_PLAYLIST;
					}
					break;

				case XmlPullParser.TEXT:
					String ContentText = xpp.getText();
					switch (m_nTagState) {
					case XMLTAG_PLAYLIST_ID:
						if (playlistListItemData != null) {
							playlistListItemData.strPlayListID = ContentText;
						}
						break;
						
					case XMLTAG_PLAYLIST_NAME:
						if (playlistListItemData != null) {
							playlistListItemData.strPlayListName = ContentText;
						}
						break;
						
					case XMLTAG_PLAYLIST_COLOR:
						if (playlistListItemData != null) {
							playlistListItemData.strPlayListColor = ContentText;
						}
						break;
						
					case XMLTAG_TMPLT_CNT:
						if (playlistListItemData != null) {
							// The text is not trimmed, so a count such as " 3" makes parseInt
							// throw, and the outer catch then ends the parse with false.
							playlistListItemData.nTemplateCount = Integer.parseInt(ContentText);
						}
						break;
					}
					
					// Without this reset, the newline after </playlist_id> arrives as another text
					// event and would overwrite the id just stored.
					m_nTagState = XMLTAG_NONE;
					break;

				case XmlPullParser.END_TAG:
					String strEndTagName = xpp.getName();
					if (strEndTagName.equals("playlist")) {
						// Appends the open item and drops it, so field text outside a playlist
						// element finds no item and is skipped by the null checks.
						m_listPlayListItemData.add(playlistListItemData);
						playlistListItemData = null;
					}
					break;


				}
				
				eventType = xpp.next();
			}
			
		}
		catch (Exception e) {
			// Any failure, an XML error or a bad number alike, is reported only through the false
			// result.
			e.printStackTrace();
			bResult = false;
		}
		finally {
			// Closes the stream in every case, including streams built from a ByteBuffer.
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
	
	public ArrayList<PlaylistListItem> getPlayListItemDataList() {
		return m_listPlayListItemData;
	}
	
	/**
	 * Empties the list in place, so a list already returned by the getter becomes empty too; the
	 * field stays non-null.
	 */
	public void releaseParser() {
		if (m_listPlayListItemData != null) {
			m_listPlayListItemData.clear();
		}
	}
	
	/**
	 * Carries which field the next text event belongs to, from a START_TAG event to the TEXT event
	 * after it.
	 */
	private int m_nTagState = XMLTAG_NONE;
}
