/*
 * Extracts network connection settings (server address, port, device id and type, orientation,
 * portrait-video value and password query) from an XML stream and packages them as a
 * NetworkConnectionData. Parse walks the document with a pull parser, storing each recognised
 * element's text in a private field; only element names are matched, so the elements may appear in
 * any order and at any depth. getNetworkConnectionData is called after Parse and builds its result
 * from whatever the fields hold, defaults included.
 */
package com.jallabex.youframeeditor.parser;

import com.jallabex.youframeeditor.data.NetworkConnectionData;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class IPPortXMLParser {
    public final static String TAG = "IPPortXMLParser";

	public static final int XMLTAG_NONE 			= 0x0000;
	public static final int XMLTAG_YOUFRAME 		= 0x1000;
	public static final int XMLTAG_IPADDRESS 		= 0x1100;
	public static final int XMLTAG_PORT 			= 0x1200;
	public static final int XMLTAG_DEVICE_ID 		= 0x1300;
	public static final int XMLTAG_DEVICE_TYPE 		= 0x1400;
	public static final int XMLTAG_ORIENTATION	 	= 0x1500;
	public static final int XMLTAG_PORTRAIT_VIDEO 	= 0x1600;
	public static final int XMLTAG_PASSWORD_QUERY	= 0x1700;

	/**
	 * Replaced with a new object on every getNetworkConnectionData call; null until the first one.
	 */
	public NetworkConnectionData m_networkConnectionData;
	
	private int m_nTagState;

	private String m_strServerIP;
	private int    m_nServerPort;
	private String m_strDeviceID;
	private int    m_nDeviceType;
	private int    m_nOrientation;
	private int    mnPortraitVideo;
	private String mPasswordQuery;

	public IPPortXMLParser()
	{
		m_networkConnectionData = null;
		
		m_nTagState = XMLTAG_NONE;
		
		// Defaults used for any element the document leaves out; orientation alone starts at 1,
		// the rest at zero or empty.
		m_strServerIP   = "";
		m_nServerPort   = 0;
		m_strDeviceID   = "";
		m_nDeviceType   = 0;
		m_nOrientation  = 1;
		mnPortraitVideo = 0;
		mPasswordQuery  = "";
	}

	/**
	 * Fields are not reset at the start, so calling Parse again keeps earlier values for elements
	 * the new document lacks.
	 */
	public boolean Parse(InputStream instream)
	{
		boolean bResult = true;

		try
		{
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			parserCreator.setNamespaceAware(true);
			
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(instream, "utf-8");
			
			int nParserEvent = parser.getEventType();
			
			while( nParserEvent != XmlPullParser.END_DOCUMENT)
			{	                    	
				switch(nParserEvent)
				{
					case XmlPullParser.START_DOCUMENT:
						break;
						
					case XmlPullParser.START_TAG:
						String startTagName = parser.getName();
						
						if     ( startTagName.equals("IPAddress"))		        { m_nTagState = XMLTAG_IPADDRESS; }
						else if( startTagName.equals("Port" ))			 	    { m_nTagState = XMLTAG_PORT; }
						else if( startTagName.equals("Device_ID" ))		    	{ m_nTagState = XMLTAG_DEVICE_ID; }
						else if( startTagName.equals("Device_Type" ))	        { m_nTagState = XMLTAG_DEVICE_TYPE; }
						else if( startTagName.equals("Orientation" ))           { m_nTagState = XMLTAG_ORIENTATION; }
						else if( startTagName.equals("PortraitVideo" ))         { m_nTagState = XMLTAG_PORTRAIT_VIDEO; }
						else if( startTagName.equals("PasswordQuery" ))         { m_nTagState = XMLTAG_PASSWORD_QUERY; }
						else
						{
							m_nTagState = XMLTAG_NONE;
						}
						break;
						
					case XmlPullParser.TEXT:
						String strTagValue = parser.getText();
						
						// Integer fields go through Integer.parseInt, so a value with surrounding
						// spaces or letters throws and Parse returns false; fields set before that
						// point keep their new values.
						switch(m_nTagState)
						{
							case XMLTAG_IPADDRESS:
								m_strServerIP = strTagValue;
								break;
								
							case XMLTAG_PORT:
								m_nServerPort = Integer.parseInt(strTagValue);
								break;	
								
							case XMLTAG_DEVICE_ID:
								m_strDeviceID = strTagValue;
								break;
								
							case XMLTAG_DEVICE_TYPE:
								m_nDeviceType = Integer.parseInt(strTagValue);
								break;
								
							case XMLTAG_ORIENTATION:
								m_nOrientation = Integer.parseInt(strTagValue);
								break;
								
							case XMLTAG_PORTRAIT_VIDEO:
								mnPortraitVideo = Integer.parseInt(strTagValue);
								break;
							
							case XMLTAG_PASSWORD_QUERY:
								mPasswordQuery = strTagValue;
								break;
						}
						
						// Only the first text event after a recognised tag is kept; whitespace
						// between elements then hits XMLTAG_NONE and changes nothing.
						m_nTagState = XMLTAG_NONE;
						
						break;
				}
				
				nParserEvent = parser.next();
			}
		}
		catch(Exception e)
		{
			// The exception is dropped without logging, so the false result is the only sign of
			// failure.
			bResult = false;
		} finally {
			// The caller's stream is closed on every path, so it cannot be read again after Parse.
			if(instream!=null) {
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return bResult;
	}
	
	public NetworkConnectionData getNetworkConnectionData()
	{
		// Built from the current field values, so before Parse it carries the defaults; each call
		// creates a new object.
		m_networkConnectionData = new NetworkConnectionData(m_strServerIP, m_nServerPort, m_strDeviceID, m_nDeviceType, m_nOrientation, mnPortraitVideo, mPasswordQuery);
		
		return m_networkConnectionData;
	}
}
