/*
 * Reads a connected-wall layout XML file with a pull parser into slide-level settings and two
 * parallel lists of per-display data. Each recognized start tag sets a tag code in tag_type. The
 * next text event is converted, parsed as both int and float, and stored in the field that code
 * selects, after which the code resets to none. A display element opens a fresh CWDisplayData and
 * CWDisplayMatrix pair, and its end tag appends both. The getters then return the stored values
 * and the parser's live lists.
 */
package com.jallabex.connectedwall;

import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectedWallParser {

	/**
	 * The leading hex digit groups tag codes by level (1 slide, 2 display properties, 3 display
	 * placement); parse only compares codes for equality.
	 */
	public static final int XMLTAG_NONE = 0x0000;
	// document start tag 
	public static final int XMLTAG_YOUFRAME = 0x1000;

	// Connected Wall 01 tag level 1
	public static final int XMLTAG_SLIDE_NAME = 	0x1100;
	public static final int XMLTAG_GRID_SPACE = 	0x1200;
	public static final int XMLTAG_GD_FOLDER_ID = 	0x1300;
	public static final int XMLTAG_GD_FOLDER_NAME = 0x1400;
	public static final int XMLTAG_CW_GSHEET_ID = 	0x1500;

	// Connected Wall 01 tag level 2
	public static final int XMLTAG_DISPLAY_MODEL_NAME = 	0x2100;
	public static final int XMLTAG_DISPLAY_MODEL_ID = 		0x2200;
	public static final int XMLTAG_DISPLAY_RES_W = 			0x2300;
	public static final int XMLTAG_DISPLAY_RES_H = 			0x2400;
	public static final int XMLTAG_DISPLAY_ACTUAL_W = 		0x2500;
	public static final int XMLTAG_DISPLAY_ACTUAL_H = 		0x2600;
	public static final int XMLTAG_DISPLAY_ACTUAL_BZ_L = 	0x2700;
	public static final int XMLTAG_DISPLAY_ACTUAL_BZ_R = 	0x2800;
	public static final int XMLTAG_DISPLAY_ACTUAL_BZ_T = 	0x2900;
	public static final int XMLTAG_DISPLAY_ACTUAL_BZ_B = 	0x2A00;

	// Connected Wall 01 tag level 3
	public static final int XMLTAG_DISPLAY_MX_DEVICE_ID = 	0x3100;
	public static final int XMLTAG_DISPLAY_MX_MAC_ADDR = 	0x3200;
	public static final int XMLTAG_DISPLAY_MX_POS_X = 		0x3300;
	public static final int XMLTAG_DISPLAY_MX_POS_Y = 		0x3400;
	public static final int XMLTAG_DISPLAY_MX_ANGLE = 		0x3500;
	public static final int XMLTAG_DISPLAY_SCENE_L = 		0x3600;
	public static final int XMLTAG_DISPLAY_SCENE_T = 		0x3700;
	public static final int XMLTAG_DISPLAY_SCENE_W = 		0x3800;
	public static final int XMLTAG_DISPLAY_SCENE_H = 		0x3900;
	public static final int XMLTAG_DISPLAY_SCR_L = 			0x3A00;
	public static final int XMLTAG_DISPLAY_SCR_T = 			0x3B00;
	public static final int XMLTAG_DISPLAY_SCR_W = 			0x3C00;
	public static final int XMLTAG_DISPLAY_SCR_H = 			0x3D00;
	
	// tier 1 XML string 
	private String mSlideName = "Connected Wall";
	/**
	 * Slide-level defaults stay in place when the file lacks the matching tag or when parsing
	 * fails before reaching it.
	 */
	private int mnGridSpacing = 50;
	private String mGoogleFodlerId = null;
	private String mGoogleFodlerName = null;
	private String mCwGSheetId = null;
	
	// tier 2 XML string
	private ArrayList<CWDisplayData> marCWDisplayData = new ArrayList<CWDisplayData>();
	
	// tier 3 XML string
	private ArrayList<CWDisplayMatrix> marCWDisplayMatrix = new ArrayList<CWDisplayMatrix>();

	
	public ConnectedWallParser()
	{
		
	}
	
	/**
	 * Returns false when opening, reading or parsing throws; fields and lists then keep whatever
	 * was stored before the failure.
	 */
	public boolean parse(String strFile)
	{
		boolean bRet = true;
		
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(strFile));

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    factory.setNamespaceAware(true);
		    XmlPullParser xpp = factory.newPullParser();
		    xpp.setInput(is, "utf-8");
		    
		    // cw and mx are non-null only between a display start tag and its end tag, so the null
		    // checks drop display-level text found outside that span.
		    CWDisplayData cw = null;
		    CWDisplayMatrix mx = null;
		    // Code of the most recent recognized start tag whose text has not yet been consumed.
		    int tag_type = XMLTAG_NONE;
		    
		    int eventType = xpp.getEventType();
		    while (eventType != XmlPullParser.END_DOCUMENT) {
		    	if (eventType == XmlPullParser.START_DOCUMENT)
		    		;			    		
		    	else if (eventType == XmlPullParser.START_TAG) 
		    	{
		    		// Tag names are matched case-sensitively, and any unmatched name sets the code
		    		// to none so its text is ignored.
		    		String tag_name = xpp.getName();
		    		
		    		// A nested or repeated display start tag replaces the pair under construction
		    		// without storing the old one.
		    		if (tag_name.equals("display")) {
		    			cw = new CWDisplayData();
		    			mx = new CWDisplayMatrix();
		    		}

		    		// tier 1 tag
		    		else if (tag_name.equals("slide_name"))
		    			tag_type = XMLTAG_SLIDE_NAME;
		    		else if (tag_name.equals("grid_space"))
		    			tag_type = XMLTAG_GRID_SPACE;
		    		else if (tag_name.equals("gd_folder_id"))
		    			tag_type = XMLTAG_GD_FOLDER_ID;
		    		else if (tag_name.equals("gd_folder_name"))
		    			tag_type = XMLTAG_GD_FOLDER_NAME;
		    		else if (tag_name.equals("cw_gsheet_id"))
		    			tag_type = XMLTAG_CW_GSHEET_ID;
		    		
		    		// tier 2 tag
		    		else if (tag_name.equals("model_name"))
		    			tag_type = XMLTAG_DISPLAY_MODEL_NAME;
		    		else if (tag_name.equals("model_id"))
		    			tag_type = XMLTAG_DISPLAY_MODEL_ID;
		    		else if (tag_name.equals("res_w"))
		    			tag_type = XMLTAG_DISPLAY_RES_W;
		    		else if (tag_name.equals("res_h"))
		    			tag_type = XMLTAG_DISPLAY_RES_H;
		    		else if (tag_name.equals("actual_dp_w"))
		    			tag_type = XMLTAG_DISPLAY_ACTUAL_W;
		    		else if (tag_name.equals("actual_dp_h"))
		    			tag_type = XMLTAG_DISPLAY_ACTUAL_H;
		    		else if (tag_name.equals("actual_bz_l"))
		    			tag_type = XMLTAG_DISPLAY_ACTUAL_BZ_L;
		    		else if (tag_name.equals("actual_bz_r"))
		    			tag_type = XMLTAG_DISPLAY_ACTUAL_BZ_R;
		    		else if (tag_name.equals("actual_bz_t"))
		    			tag_type = XMLTAG_DISPLAY_ACTUAL_BZ_T;
		    		else if (tag_name.equals("actual_bz_b"))
		    			tag_type = XMLTAG_DISPLAY_ACTUAL_BZ_B;

		    		// tier 3 tag
		    		else if (tag_name.equals("device_id"))
		    			tag_type = XMLTAG_DISPLAY_MX_DEVICE_ID;
		    		else if (tag_name.equals("mac_addr"))
		    			tag_type = XMLTAG_DISPLAY_MX_MAC_ADDR;
		    		else if (tag_name.equals("pos_x"))
		    			tag_type = XMLTAG_DISPLAY_MX_POS_X;
		    		else if (tag_name.equals("pos_y"))
		    			tag_type = XMLTAG_DISPLAY_MX_POS_Y;
		    		else if (tag_name.equals("dp_angle"))
		    			tag_type = XMLTAG_DISPLAY_MX_ANGLE;
		    		else if (tag_name.equals("scene_l"))
		    			tag_type = XMLTAG_DISPLAY_SCENE_L;
		    		else if (tag_name.equals("scene_t"))
		    			tag_type = XMLTAG_DISPLAY_SCENE_T;
		    		else if (tag_name.equals("scene_w"))
		    			tag_type = XMLTAG_DISPLAY_SCENE_W;
		    		else if (tag_name.equals("scene_h"))
		    			tag_type = XMLTAG_DISPLAY_SCENE_H;
		    		else if (tag_name.equals("dp_l"))
		    			tag_type = XMLTAG_DISPLAY_SCR_L;
		    		else if (tag_name.equals("dp_t"))
		    			tag_type = XMLTAG_DISPLAY_SCR_T;
		    		else if (tag_name.equals("dp_w"))
		    			tag_type = XMLTAG_DISPLAY_SCR_W;
		    		else if (tag_name.equals("dp_h"))
		    			tag_type = XMLTAG_DISPLAY_SCR_H;
		    		else
		    			tag_type = XMLTAG_NONE;
		    	}
		    	else if (eventType == XmlPullParser.TEXT) 
		    	{
		    		String strXml = xpp.getText();
		    		// Text passes through YouFrameUtils.convertXmlString first, and both numeric
		    		// forms are computed for every text event, whichever field it feeds.
		    		strXml = YouFrameUtils.convertXmlString(strXml);
		    		
		    		int nXml = YouFrameUtils.getSafeInteger(strXml);
		    		float fXml = YouFrameUtils.getSafeFloat(strXml);

		    		// Slide-level fields are set wherever their tag appears, and a later
		    		// occurrence overwrites an earlier one.
		    		switch (tag_type) {
		    			case XMLTAG_SLIDE_NAME:
		        			mSlideName = strXml;
		        			break;
		    			
		    			case XMLTAG_GRID_SPACE:
		        			mnGridSpacing = nXml;
		        			break;
		    			
		    			case XMLTAG_GD_FOLDER_ID:
		        			mGoogleFodlerId = strXml;
		        			break;
		    			
		    			case XMLTAG_GD_FOLDER_NAME:
		        			mGoogleFodlerName = strXml;
		        			break;
		    			
		    			case XMLTAG_CW_GSHEET_ID:
		        			mCwGSheetId = strXml;
		        			break;
		    			
		    			case XMLTAG_DISPLAY_MODEL_NAME:
		    				if (cw != null)
		    					cw.model_name = strXml;
		    				break;
		    			
		    			case XMLTAG_DISPLAY_MODEL_ID:
		    				if (cw != null)
		    					cw.model_id = nXml;
		    				break;
		    			
		    			case XMLTAG_DISPLAY_RES_W:
		    				if (cw != null)
		    					cw.res_w = nXml;
		    				break;
		    			
		    			case XMLTAG_DISPLAY_RES_H:
		    				if (cw != null)
		    					cw.res_h = nXml;
		    				break;
		    			
		    			case XMLTAG_DISPLAY_ACTUAL_W:
		    				if (cw != null)
		    					cw.actual_dp_w = fXml;
		    				break;
		    			
		    			case XMLTAG_DISPLAY_ACTUAL_H:
		    				if (cw != null)
		    					cw.actual_dp_h = fXml;
		    				break;
		    			
		    			case XMLTAG_DISPLAY_ACTUAL_BZ_L:
		    				if (cw != null)
		    					cw.actual_bz_l = fXml;
		    				break;
		    			
		    			case XMLTAG_DISPLAY_ACTUAL_BZ_R:
		    				if (cw != null)
		    					cw.actual_bz_r = fXml;
		    				break;
		    			
		    			case XMLTAG_DISPLAY_ACTUAL_BZ_T:
		    				if (cw != null)
		    					cw.actual_bz_t = fXml;
		    				break;
		    			
		    			case XMLTAG_DISPLAY_ACTUAL_BZ_B:
		    				if (cw != null)
		    					cw.actual_bz_b = fXml;
		    				break;
		    			
		    			case XMLTAG_DISPLAY_MX_DEVICE_ID:
		    				if (mx != null)
		    					mx.device_id = strXml;
		    				break;
		    			
		    			case XMLTAG_DISPLAY_MX_MAC_ADDR:
		    				if (mx != null)
		    					mx.mac_addr = strXml;
		    				break;
		    			
		    			case XMLTAG_DISPLAY_MX_POS_X:
		    				if (mx != null)
		    					mx.mfPosX = fXml;
		    				break;
		    			
		    			case XMLTAG_DISPLAY_MX_POS_Y:
		    				if (mx != null)
		    					mx.mfPosY = fXml;
		    				break;
		    			
		    			case XMLTAG_DISPLAY_MX_ANGLE:
		    				if (mx != null)
		    					mx.dp_angle = fXml;
		    				break;
		    			
		    			case XMLTAG_DISPLAY_SCENE_L:
		    				if (mx != null)
		    					mx.scene_l = fXml;
		    				break;
		    			
		    			case XMLTAG_DISPLAY_SCENE_T:
		    				if (mx != null)
		    					mx.scene_t = fXml;
		    				break;
		    			
		    			case XMLTAG_DISPLAY_SCENE_W:
		    				if (mx != null)
		    					mx.scene_w = fXml;
		    				break;
		    			
		    			case XMLTAG_DISPLAY_SCENE_H:
		    				if (mx != null)
		    					mx.scene_h = fXml;
		    				break;
		    			
		    			case XMLTAG_DISPLAY_SCR_L:
		    				if (mx != null)
		    					mx.dp_l = fXml;
		    				break;
		    			
		    			case XMLTAG_DISPLAY_SCR_T:
		    				if (mx != null)
		    					mx.dp_t = fXml;
		    				break;
		    			
		    			case XMLTAG_DISPLAY_SCR_W:
		    				if (mx != null)
		    					mx.dp_w = fXml;
		    				break;
		    			
		    			case XMLTAG_DISPLAY_SCR_H:
		    				if (mx != null)
		    					mx.dp_h = fXml;
		    				break;
		    		}
		    		// Only the first text event after a recognized start tag is stored; any
		    		// further text before the next recognized start tag is ignored.
		    		tag_type = XMLTAG_NONE; 
		    	}
		    	else if (eventType == XmlPullParser.END_TAG) 
		    	{
		    		// Every end tag clears the code, so whitespace between elements never reaches
		    		// a field.
		    		tag_type = XMLTAG_NONE;
		    		String tag_name = xpp.getName();
		    		if (tag_name.equals("display")) {
		    			// Both objects are appended together, which keeps the two lists the same
		    			// length, so index i in one matches index i in the other.
		    			marCWDisplayData.add(cw);
		    			cw = null;
		    			marCWDisplayMatrix.add(mx);
		    			mx = null;
		    		}
		    		
		        }
		    	
		        eventType = xpp.next();
		    }

		} catch (Exception e) {
		    bRet = false;
		    DebugLog.elog(e.toString()); 
		    
		} finally {
		    // The stream is closed on success and on failure; an error while closing is only
		    // logged and leaves the result unchanged.
		    if (is != null) {
		        try {
		            is.close();
		        } catch (IOException e) {
		            DebugLog.elog(e.toString());
		        }
		    }
		}
		
		return bRet;
	}

	public String getSlideName()
	{
		return mSlideName;
	}

	public int getGridSpacing()
	{
		return mnGridSpacing;
	}
	
	public String getGoogleFodlerId()
	{
		return mGoogleFodlerId;
	}

	public String getGoogleFodlerName()
	{
		return mGoogleFodlerName;
	}

	public String getCwGoogleSheetId()
	{
		return mCwGSheetId;
	}
	
	/**
	 * Returns the parser's own list, not a copy, so caller changes are visible here and later
	 * parse calls append to it.
	 */
	public ArrayList<CWDisplayData> getCWDisplayDataArray()
	{
		return marCWDisplayData;
	}
	
	public ArrayList<CWDisplayMatrix> getCWDisplayMatrixArray()
	{
		return marCWDisplayMatrix;
	}

}
