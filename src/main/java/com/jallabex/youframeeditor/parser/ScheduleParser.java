/*
 * Reads schedule XML into ScheduleData entries plus one photo frame mode value kept on the parser.
 * Both public Parse overloads feed the private stream overload. A schedule start tag opens an
 * entry, and a known child tag sets m_nTagState. The following text is trimmed and stored in the
 * matching field, and the schedule end tag appends the entry. photo_frame_mode is read wherever it
 * appears and is returned by getPhotoFrame rather than stored per schedule.
 */
package com.jallabex.youframeeditor.parser;

import com.jallabex.youframeeditor.data.ScheduleData;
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

public class ScheduleParser {

	public static final String TAG = "ScheduleParser";

	public static final int XMLTAG_NONE = 0x0000;

	public static final int XMLTAG_YOUFRAME = 0x1000;
	
	/**
	 * Switch codes: schedule is 0x1100 and its fields run from 0x1110 to 0x1190; each must stay
	 * distinct because they are compared as whole values.
	 */
	public static final int XMLTAG_SCHEDULE = XMLTAG_YOUFRAME | 0x0100;
	public static final int XMLTAG_SCHED_PL_ID 			= XMLTAG_SCHEDULE | 0x0010;
	public static final int XMLTAG_SCHED_PL_NAME 		= XMLTAG_SCHEDULE | 0x0020;
	public static final int XMLTAG_SCHED_PL_COLOR  	= XMLTAG_SCHEDULE | 0x0030;
	
	public static final int XMLTAG_SCHED_PL_WEEKDAY	= XMLTAG_SCHEDULE | 0x0040;
	public static final int XMLTAG_SCHED_PL_ST_TIME	= XMLTAG_SCHEDULE | 0x0050;
	
	/**
	 * photo_frame gets its own state, but no text case handles it, so its text is ignored.
	 */
	public static final int XMLTAG_SCHED_PHOTO_FRAME	= XMLTAG_SCHEDULE | 0x0060;
	public static final int XMLTAG_SCHED_PHOTO_FRAME_MODE	= XMLTAG_SCHEDULE | 0x0070;
	
	public static final int XMLTAG_SCHED_PL_START_MIN = XMLTAG_SCHEDULE | 0x0080;
	public static final int XMLTAG_SCHED_PL_END_MIN  = XMLTAG_SCHEDULE | 0x0090;


	/**
	 * Rebuilt on each Parse; null until the first one.
	 */
	public ArrayList<ScheduleData> m_listScheduleData = null;

	/**
	 * Returns false when the file cannot be opened; otherwise it returns the stream parse result,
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
	
	private boolean Parse(InputStream is) {
		boolean bResult = true;
		InputStream in = null;
		ScheduleData scheduleData = null;

		m_listScheduleData = new ArrayList<ScheduleData>();

		try {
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
					boolean bChangeTagOnly = false;
					String strTagName = xpp.getName();
					// photo_frame and photo_frame_mode are checked first and do not need an open
					// schedule entry.
					if (strTagName.equals("photo_frame")) {
						m_nTagState = XMLTAG_SCHED_PHOTO_FRAME;
						bChangeTagOnly = true;
					}
					else if (strTagName.equals("photo_frame_mode")) {
						m_nTagState = XMLTAG_SCHED_PHOTO_FRAME_MODE;
						bChangeTagOnly = true;
					}
					else if (strTagName.equals("schedule")) {
						scheduleData = new ScheduleData();
					}
					else if (strTagName.equals("playlist_id")) {
						m_nTagState = XMLTAG_SCHED_PL_ID;
						bChangeTagOnly = true;
					}
					else if (strTagName.equals("playlist_name")) {
						m_nTagState = XMLTAG_SCHED_PL_NAME;
						bChangeTagOnly = true;
					}
					else if (strTagName.equals("playlist_color")) {
						m_nTagState = XMLTAG_SCHED_PL_COLOR;
						bChangeTagOnly = true;
					}
					else if (strTagName.equals("schedule_week")) {
						m_nTagState = XMLTAG_SCHED_PL_WEEKDAY;
						bChangeTagOnly = true;
					}
					else if (strTagName.equals("schedule_time")) {
						m_nTagState = XMLTAG_SCHED_PL_ST_TIME;
						bChangeTagOnly = true;
					}
					else if (strTagName.equals("start_min")) {
						m_nTagState = XMLTAG_SCHED_PL_START_MIN;
						bChangeTagOnly = true;
					}
					else if (strTagName.equals("end_min")) {
						m_nTagState = XMLTAG_SCHED_PL_END_MIN;
						bChangeTagOnly = true;
					}
					else {
						m_nTagState = XMLTAG_NONE;
						bChangeTagOnly = true;
					}
					
				
					// Only schedule leaves bChangeTagOnly false; the XMLTAG_SCHEDULE state matches
					// no text case, so whitespace after <schedule> is ignored.
					if (!bChangeTagOnly) {
						m_nTagState = XMLTAG_SCHEDULE;
					}
					break;

				case XmlPullParser.TEXT:
					String ContentText = xpp.getText();
					// Trimming turns text like " 30\n" into "30" before conversion; it is skipped
					// when YouFrameUtils.isEmpty reports the text as empty.
					if (!YouFrameUtils.isEmpty(ContentText)) {
						ContentText = ContentText.trim();
					}
					switch (m_nTagState) {
					case XMLTAG_SCHED_PHOTO_FRAME_MODE:
						// Unlike the schedule fields, this uses Integer.parseInt, so non-numeric
						// text throws and the outer catch ends the parse with false; no open
						// schedule is needed.
						m_nPhoto_frame = Integer.parseInt(ContentText);
						break;
						
					case XMLTAG_SCHED_PL_ID:
						if (scheduleData != null) {
							scheduleData.strPlayListID = ContentText;
						}
						break;
						
					case XMLTAG_SCHED_PL_NAME:
						if (scheduleData != null) {
							// Only the name goes through YouFrameUtils.convertXmlString; the id
							// and color are stored as trimmed.
							scheduleData.strPlayListName = YouFrameUtils.convertXmlString(ContentText);
						}
						break;
						
					case XMLTAG_SCHED_PL_COLOR:
						if (scheduleData != null) {
							scheduleData.strPlayListColor = ContentText;
						}
						break;
					case XMLTAG_SCHED_PL_WEEKDAY:
						if (scheduleData != null) {
							scheduleData.nWeekday = YouFrameUtils.getSafeInteger(ContentText);
						}
						break;
					// The schedule_time element supplies the start hour, while start_min and
					// end_min supply minutes.
					case XMLTAG_SCHED_PL_ST_TIME:
						if (scheduleData != null) {
							scheduleData.nStartHour = YouFrameUtils.getSafeInteger(ContentText);
						}
						break;
					case XMLTAG_SCHED_PL_START_MIN:
						if (scheduleData != null) {
							scheduleData.nStartMin = YouFrameUtils.getSafeInteger(ContentText);
						}
						break;
					case XMLTAG_SCHED_PL_END_MIN:
						if (scheduleData != null) {
							scheduleData.nEndMin = YouFrameUtils.getSafeInteger(ContentText);
						}
						break;
						
					}
					
					// Reset so the text after a closing tag cannot overwrite the value just
					// stored.
					m_nTagState = XMLTAG_NONE;
					break;

				case XmlPullParser.END_TAG:
					String strEndTagName = xpp.getName();
					if (strEndTagName.equals("schedule")) {
						// Appends the open entry and drops it, so schedule field text outside a
						// schedule element is ignored.
						m_listScheduleData.add(scheduleData);
						scheduleData = null;
					}
					
					break;


				}
				
				eventType = xpp.next();
			}
			
		}
		catch (Exception e) {
			// Any failure ends the parse with false; entries completed earlier stay in the list.
			e.printStackTrace();
			bResult = false;
		}
		finally {
			// The stream is closed in every case, including streams built from a ByteBuffer.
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
	
	public ArrayList<ScheduleData> getScheduleDataList() {
		return m_listScheduleData;
	}

	private int m_nTagState = XMLTAG_NONE;
	/**
	 * Starts at 0 and is not reset by Parse, so a document without photo_frame_mode keeps the
	 * value from the previous parse.
	 */
	private int m_nPhoto_frame = 0;
	
	public int getPhotoFrame() {
		return m_nPhoto_frame;
	}
	
	/**
	 * Clears only the schedule list in place; the photo frame value is kept.
	 */
	public void releaseParser() {
		if (m_listScheduleData != null) {
			m_listScheduleData.clear();
		}
	}
}
