/*
 * Reads a template XML file into one TemplateData and a list of TemplateBaseItemData, each item
 * holding image and text sub-items. Parse runs an XmlPullParser event loop as a small state
 * machine. A start tag picks a state from its name, the next text event writes its value into the
 * field for that state and then resets the state, and the end tags for item and sub_item commit
 * the object built so far. Callers read the results through the getters after Parse returns, and
 * releaseParser empties the item list.
 */
package com.jallabex.youframeeditor.parser;

import com.jallabex.youframeeditor.data.SubItemImageData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.data.TemplateBaseItemData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TemplateXMLParser {
	public static final String TAG = "TemplateXMLParser";
	
	/**
	 * Tag state codes that Parse uses as assignments and as case labels in its text switch, so
	 * every value must stay distinct or the switch will not compile. Tag names are matched without
	 * regard to nesting, so a width element anywhere selects the item width state.
	 */
	public static final int XMLTAG_NONE 				= 0x0000;
	
	//youframe
	public static final int XMLTAG_YOUFRAME 			= 0x1000;
	
	//template
	public static final int XMLTAG_TEMPLATE 			= 0x1100;
	public static final int XMLTAG_TEMPLATE_TYPE		= 0x1110;
	public static final int XMLTAG_TEMPLATE_ITEM_CNT	= 0x1120;
	public static final int XMLTAG_TEMPLATE_ORIENTATION	= 0x1130;
	public static final int XMLTAG_TEMPLATE_SPECIAL_TRANSITION	= 0x1131;
	public static final int XMLTAG_TEMPLATE_GROUP		= 0x1140;
	public static final int XMLTAG_TEMPLATE_STEPS		= 0x1150;
	public static final int XMLTAG_TEMPLATE_TITLE		= 0x1160;
	public static final int XMLTAG_TEMPLATE_WIDTH		= 0x1170;
	public static final int XMLTAG_TEMPLATE_HEIGHT		= 0x1180;
	
	//edit item
	public static final int XMLTAG_ITEM					= 0x1300;
	public static final int XMLTAG_ITEM_ID				= 0x1310;
	public static final int XMLTAG_ITEM_TYPE			= 0x1320;
	public static final int XMLTAG_ITEM_RECT			= 0x1330;
	public static final int XMLTAG_ITEM_RECT_X			= 0x1331;
	public static final int XMLTAG_ITEM_RECT_Y			= 0x1332;
	public static final int XMLTAG_ITEM_RECT_WIDTH		= 0x1333;
	public static final int XMLTAG_ITEM_RECT_HEIGHT		= 0x1334;
	public static final int XMLTAG_ITEM_RECT_ROTATE		= 0x1335;
	public static final int XMLTAG_ITEM_RECT_ZORDER		= 0x1336;
	
	public static final int XMLTAG_ITEM_TEXT_IS_MULTILINE= 0x1340;
	public static final int XMLTAG_ITEM_IS_BACKGROUND	= 0x1350;
	
	public static final int XMLTAG_ITEM_INNER_ITEM_ID	= 0x1360;
	
	public static final int XMLTAG_ITEM_NOT_EDITABLE	= 0x1370;
	public static final int XMLTAG_ITEM_BORDER_EDIT	    = 0x1380;
	public static final int XMLTAG_ITEM_FULL_IMAGE	    = 0x1390;
	public static final int XMLTAG_ITEM_IMAGE_TEXTURE_FADE= 0x13A0;
	public static final int XMLTAG_ITEM_STYLE_TYPE= 0x13B0;
	public static final int XMLTAG_ITEM_IMAGE_ONLY= 0x13B1;
	
	
	//sub_item
	public static final int XMLTAG_ITEM_SUB				= 0x13B2;
	public static final int XMLTAG_ITEM_TYPE_SUB		= 0x13B3;
	public static final int XMLTAG_ITEM_RECT_X_SUB			= 0x13B4;
	public static final int XMLTAG_ITEM_RECT_Y_SUB			= 0x13B5;
	public static final int XMLTAG_ITEM_RECT_WIDTH_SUB		= 0x13B6;
	public static final int XMLTAG_ITEM_RECT_HEIGHT_SUB		= 0x13B7;
	public static final int XMLTAG_ITEM_RECT_ROTATE_SUB		= 0x13B8;

	
	/**
	 * Created only when a template start tag is seen, and Parse does not clear it first, so a file
	 * without that tag leaves the previous value in place (null on a fresh parser). A template_*
	 * value seen before any template tag on a fresh parser dereferences null and makes Parse
	 * return false.
	 */
	public TemplateData 					      		m_templateData         		= null;
	/**
	 * Replaced by a new list at the start of every Parse call and appended to at each item end
	 * tag.
	 */
	public ArrayList<TemplateBaseItemData> 				m_listTemplateBaseItemData    = null;
	
	/**
	 * Names the leaf element that the next text event belongs to. It is set on each start tag and
	 * reset to XMLTAG_NONE after each text event, so only the first text chunk after a start tag
	 * is stored.
	 */
	private int m_nTagState = XMLTAG_NONE;
	
	
	public TemplateXMLParser() {
		
	}
	
	/**
	 * Returns true when the whole document was read. Any exception, such as a value that fails
	 * Integer.parseInt or an item field outside an item, is printed and yields false, and whatever
	 * was filled in up to that point is kept.
	 */
	public boolean Parse(String xmlPath) {
		boolean bSuccess = true;
		
		// Holds the item under construction between an item start tag and its end tag, and is null
		// outside items.
		TemplateBaseItemData templateBaseItemData = null;
		
		// Sub-item values are collected in these locals and turned into an object only at the
		// sub_item end tag, because the type decides which class to build and may appear in any
		// position among the other values.
		String m_itemSubDataType = "";
		int m_itemSubDataX =0;
		int m_itemSubDataY =0;
		int m_itemSubDataW =0;
		int m_itemSubDataH =0;
		float m_itemSubDataR =0;
		
		m_listTemplateBaseItemData = new ArrayList<TemplateBaseItemData>();
		
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(xmlPath));
		
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespace awareness on, getName returns the local name, so prefixed tags still
			// match the plain names below.
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
	
			// The stream is decoded as UTF-8.
			xpp.setInput(is, "utf-8");
	
			int eventType = xpp.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String strStart = xpp.getName();
					// Each recognised start tag only selects a state, and the value itself is
					// stored in the TEXT branch. The template and item tags also create the object
					// that the following values are written into.
					if(strStart.equals("template")) {
						m_templateData = new TemplateData();
						m_nTagState = XMLTAG_TEMPLATE;
					}else if(strStart.equals("template_type")) {
						m_nTagState = XMLTAG_TEMPLATE_TYPE;
					}else if(strStart.equals("template_itemcnt")) {
						m_nTagState = XMLTAG_TEMPLATE_ITEM_CNT;
					}else if(strStart.equals("template_orientation")) {
						m_nTagState = XMLTAG_TEMPLATE_ORIENTATION;
					}else if(strStart.equals("template_special_transition")) {
						m_nTagState = XMLTAG_TEMPLATE_SPECIAL_TRANSITION;
					}else if(strStart.equals("template_group")) {
						m_nTagState = XMLTAG_TEMPLATE_GROUP;
					}else if(strStart.equals("template_steps")) {
						m_nTagState = XMLTAG_TEMPLATE_STEPS;
					}else if(strStart.equals("template_title")) {
						m_nTagState = XMLTAG_TEMPLATE_TITLE;
					}else if(strStart.equals("template_width")) {
						m_nTagState = XMLTAG_TEMPLATE_WIDTH;
					}else if(strStart.equals("template_height")) {
						m_nTagState = XMLTAG_TEMPLATE_HEIGHT;
					}
					else if(strStart.equals("item")) {
						templateBaseItemData = new TemplateBaseItemData();
						m_nTagState = XMLTAG_ITEM;
					}
					else if(strStart.equals("item_id")) {
						m_nTagState = XMLTAG_ITEM_ID;
					}
					else if(strStart.equals("item_type")) {
						m_nTagState = XMLTAG_ITEM_TYPE;
					} else if(strStart.equals("x")) {
						m_nTagState = XMLTAG_ITEM_RECT_X;
					}else if(strStart.equals("y")) {
						m_nTagState = XMLTAG_ITEM_RECT_Y;
					}else if(strStart.equals("width")) {
						m_nTagState = XMLTAG_ITEM_RECT_WIDTH;
					}else if(strStart.equals("height")) {
						m_nTagState = XMLTAG_ITEM_RECT_HEIGHT;
					}else if(strStart.equals("rotate")) {
						m_nTagState = XMLTAG_ITEM_RECT_ROTATE;
					}else if(strStart.equals("z-order")) {
						m_nTagState = XMLTAG_ITEM_RECT_ZORDER;
					}else if(strStart.equals("text_multiline")) {
						m_nTagState = XMLTAG_ITEM_TEXT_IS_MULTILINE;
					}else if(strStart.equals("is_background")) {
						m_nTagState = XMLTAG_ITEM_IS_BACKGROUND;
					}else if(strStart.equals("inner_item_id")) {
						m_nTagState = XMLTAG_ITEM_INNER_ITEM_ID;
					}else if(strStart.equals("not_editable")) {
						m_nTagState = XMLTAG_ITEM_NOT_EDITABLE;
					}else if(strStart.equals("edit_border")) {
						m_nTagState = XMLTAG_ITEM_BORDER_EDIT;
					}else if(strStart.equals("full_image")) {
						m_nTagState = XMLTAG_ITEM_FULL_IMAGE;
					}else if(strStart.equals("texture_fade")) {
						m_nTagState = XMLTAG_ITEM_IMAGE_TEXTURE_FADE;
					}else if(strStart.equals("style_type")) {
						m_nTagState = XMLTAG_ITEM_STYLE_TYPE;
					}else if(strStart.equals("image_only")) {
						m_nTagState = XMLTAG_ITEM_IMAGE_ONLY;
					}else if(strStart.equals("sub_item")) {
						m_itemSubDataType = "";
						m_itemSubDataX =0;
						m_itemSubDataY =0;
						m_itemSubDataW =0;
						m_itemSubDataH =0;
						m_itemSubDataR =0;
						
						m_nTagState = XMLTAG_ITEM_SUB;
					}else if(strStart.equals("sub_item_type")) {
						m_nTagState = XMLTAG_ITEM_TYPE_SUB;
					} else if(strStart.equals("sub_item_x")) {
						m_nTagState = XMLTAG_ITEM_RECT_X_SUB;
					}else if(strStart.equals("sub_item_y")) {
						m_nTagState = XMLTAG_ITEM_RECT_Y_SUB;
					}else if(strStart.equals("sub_item_width")) {
						m_nTagState = XMLTAG_ITEM_RECT_WIDTH_SUB;
					}else if(strStart.equals("sub_item_height")) {
						m_nTagState = XMLTAG_ITEM_RECT_HEIGHT_SUB;
					}else if(strStart.equals("sub_item_rotate")) {
						m_nTagState = XMLTAG_ITEM_RECT_ROTATE_SUB;
					}else {
						m_nTagState = XMLTAG_NONE;
					}
					
					break;
				case XmlPullParser.END_TAG:
					String strEnd = xpp.getName();
					// The item is added even if none of its fields appeared, with only the fields
					// that did appear set.
					if(strEnd.equals("item")) {
						m_listTemplateBaseItemData.add(templateBaseItemData);
						templateBaseItemData = null;
					}
					else if(strEnd.equals("sub_item")) {
						// A sub_item outside any item is discarded. The comparison is
						// case-sensitive, so only exactly Image or Text creates a sub-item, and
						// any other value drops it.
						if(templateBaseItemData != null){
							if(m_itemSubDataType.equals("Image")){
								SubItemImageData subItemImageData = new SubItemImageData();
								subItemImageData.nX =m_itemSubDataX;
								subItemImageData.nY =m_itemSubDataY;
								subItemImageData.nWidth =m_itemSubDataW;
								subItemImageData.nHeight =m_itemSubDataH;
								subItemImageData.fRotate =m_itemSubDataR;
								templateBaseItemData.arSubItemImageData.add(subItemImageData);
							}else if(m_itemSubDataType.equals("Text")){
								SubItemTextData subItemTextData = new SubItemTextData();
								subItemTextData.nX =m_itemSubDataX;
								subItemTextData.nY =m_itemSubDataY;
								subItemTextData.nWidth =m_itemSubDataW;
								subItemTextData.nHeight =m_itemSubDataH;
								subItemTextData.fRotate =m_itemSubDataR;
								templateBaseItemData.arSubItemTextData.add(subItemTextData);
							}
						}
					}
					break;
				case XmlPullParser.TEXT:
					String strText = xpp.getText();
					
					// Whitespace between elements arrives while the state is a container state
					// such as XMLTAG_TEMPLATE or XMLTAG_ITEM, or XMLTAG_NONE. None of these has a
					// case here, so that text is skipped.
					switch(m_nTagState) {
					case XMLTAG_TEMPLATE_TYPE: m_templateData.nTemplateType = Integer.parseInt(strText); break;
					case XMLTAG_TEMPLATE_ITEM_CNT: m_templateData.nTemplateItemCnt = Integer.parseInt(strText); break;
					case XMLTAG_TEMPLATE_ORIENTATION: m_templateData.strTemplateOrientation = strText; break;
					case XMLTAG_TEMPLATE_SPECIAL_TRANSITION: m_templateData.nSpecialTransition = YouFrameUtils.getSafeInteger(strText); break;
					case XMLTAG_TEMPLATE_GROUP: m_templateData.nTemplateGroup = Integer.parseInt(strText); break;
					case XMLTAG_TEMPLATE_STEPS: m_templateData.nTemplateSteps = Integer.parseInt(strText); break;
					case XMLTAG_TEMPLATE_TITLE: m_templateData.strTemplateName = strText; break;
					case XMLTAG_TEMPLATE_WIDTH: m_templateData.nTemplateWidth = Integer.parseInt(strText); break;
					case XMLTAG_TEMPLATE_HEIGHT: m_templateData.nTemplateHeight = Integer.parseInt(strText); break;
					// The item fields assume an open item. Outside one, templateBaseItemData is
					// null, and the resulting exception ends the parse with false.
					case XMLTAG_ITEM_ID: templateBaseItemData.nItemID = Integer.parseInt(strText); break;
					case XMLTAG_ITEM_TYPE: templateBaseItemData.strItemType = strText; break;
					case XMLTAG_ITEM_RECT_X: templateBaseItemData.nX = Integer.parseInt(strText); break;
					case XMLTAG_ITEM_RECT_Y: templateBaseItemData.nY = Integer.parseInt(strText); break;
					case XMLTAG_ITEM_RECT_WIDTH: templateBaseItemData.nWidth = Integer.parseInt(strText); break;
					case XMLTAG_ITEM_RECT_HEIGHT: templateBaseItemData.nHeight = Integer.parseInt(strText); break;
					case XMLTAG_ITEM_RECT_ROTATE: 
						templateBaseItemData.fRotate = Float.parseFloat(strText); 
						// A negative angle is shifted once by 360: -90 becomes 270. Only a single
						// 360 is added, so -450 gives -90.
						if(templateBaseItemData.fRotate < 0) templateBaseItemData.fRotate = 360 + templateBaseItemData.fRotate;
						break;
					case XMLTAG_ITEM_RECT_ZORDER: templateBaseItemData.nZOrder = Integer.parseInt(strText); break;
					case XMLTAG_ITEM_TEXT_IS_MULTILINE: templateBaseItemData.nIsTextMultiLine = Integer.parseInt(strText); break;
					case XMLTAG_ITEM_IS_BACKGROUND: templateBaseItemData.nIsBackGround = Integer.parseInt(strText); break;
					case XMLTAG_ITEM_INNER_ITEM_ID: templateBaseItemData.nInnerItemID = Integer.parseInt(strText); break;
					case XMLTAG_ITEM_NOT_EDITABLE: templateBaseItemData.nNotEditable = Integer.parseInt(strText); break;
					case XMLTAG_ITEM_BORDER_EDIT: templateBaseItemData.nEditBorder = Integer.parseInt(strText); break;
					case XMLTAG_ITEM_FULL_IMAGE: templateBaseItemData.nFullImage = Integer.parseInt(strText); break;
					case XMLTAG_ITEM_IMAGE_TEXTURE_FADE: templateBaseItemData.nTextureFade = Integer.parseInt(strText); break;
					case XMLTAG_ITEM_STYLE_TYPE: templateBaseItemData.nStyleType = Integer.parseInt(strText); break;
					case XMLTAG_ITEM_IMAGE_ONLY: templateBaseItemData.nIsImageOnly = Integer.parseInt(strText); break;
						
					//sub item
					case XMLTAG_ITEM_TYPE_SUB: m_itemSubDataType = strText; break;
					case XMLTAG_ITEM_RECT_X_SUB: m_itemSubDataX = Integer.parseInt(strText); break;
					case XMLTAG_ITEM_RECT_Y_SUB: m_itemSubDataY = Integer.parseInt(strText); break;
					case XMLTAG_ITEM_RECT_WIDTH_SUB: m_itemSubDataW = Integer.parseInt(strText); break;
					case XMLTAG_ITEM_RECT_HEIGHT_SUB: m_itemSubDataH = Integer.parseInt(strText); break;
					case XMLTAG_ITEM_RECT_ROTATE_SUB: 
						m_itemSubDataR = Float.parseFloat(strText);
						// Same shift as the item rotation: -30 becomes 330.
						if(m_itemSubDataR < 0) m_itemSubDataR = 360 + m_itemSubDataR;
						break;
						
					}

					// Resetting the state here means later text, such as whitespace after the
					// closing tag, is not parsed into the same field again.
					m_nTagState = XMLTAG_NONE;
					break;
				}
				
				eventType = xpp.next();
			}
			
		}catch(Exception e) {
			e.printStackTrace();
			bSuccess = false;
		} finally {
			// The stream is closed whether or not parsing succeeded. A failure to close is only
			// printed and does not change the result.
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
	
	/**
	 * Returns the object created at the last template tag seen, or null if this parser has never
	 * seen one.
	 */
	public TemplateData getTemplateData() {
		return m_templateData;
	}
	
	/**
	 * Parse assigns a new list on each call, so a reference taken earlier keeps the old list.
	 * releaseParser, however, clears the current list in place.
	 */
	public ArrayList<TemplateBaseItemData> getTemplateBaseItemDataList() {
		return m_listTemplateBaseItemData;
	}
	
	/**
	 * Only the item list is emptied; m_templateData keeps its value.
	 */
	public void releaseParser() {
		if(m_listTemplateBaseItemData != null) m_listTemplateBaseItemData.clear();
	}
}
