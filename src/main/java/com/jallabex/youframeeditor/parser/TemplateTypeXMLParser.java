/*
 * Reads an XML template catalogue into a list of TemplateTypeData records, using an XmlPullParser.
 * The file-path and ByteBuffer overloads turn their input into an InputStream and hand it to the
 * stream overload. That overload rebuilds the list, fills one record per item element and closes
 * the stream. Parsing is stateful: the tag code set on each start tag decides which field the next
 * text event fills. The lookup methods and releaseParser all act on the list left by the most
 * recent Parse call.
 */
package com.jallabex.youframeeditor.parser;

import com.jallabex.youframeeditor.data.TagItemData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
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

public class TemplateTypeXMLParser {
	public static final String TAG = "TemplateTypeXMLParser";

	/**
	 * Holds the results of the latest Parse. It is null until the first parse, replaced on each
	 * stream parse, and emptied but kept by releaseParser.
	 */
	public ArrayList<TemplateTypeData> m_listTemplateTypeData = null;
	
	/**
	 * Set on each start tag and reset to XMLTAG_NONE after each text event. An unrecognised tag
	 * also clears it, so that tag's text is ignored.
	 */
	private int m_nTagState	= 0;					//파싱중 현재의 태그 상태를 나타내는 변수

	/**
	 * These values are only compared against m_nTagState in the switch inside Parse, so each needs
	 * to be distinct.
	 */
	public static final int XMLTAG_NONE					= 0;
	//XML Level1
	public static final int XMLTAG_YOUFRAME				= 0x1000;
	//XML Level2
	public static final int XMLTAG_ITEM					= 0x1300;

	//XML Level3
	public static final int XMLTAG_ITEM_TEMPLATE_TYPE 	= 0x1310;
	public static final int XMLTAG_ITEM_TEMPLATE_GROUP	= 0x1320;
	public static final int XMLTAG_ITEM_TEMPLATE_FILE	= 0x1330;
	public static final int XMLTAG_ITEM_TEMPLATE_STEPS	= 0x1340;
	public static final int XMLTAG_ITEM_TEMPLATE_MINIMUM_VER	= 0x1350;
	public static final int XMLTAG_ITEM_TMPLT_NAME_ENG	= 0x1360;
	public static final int XMLTAG_ITEM_TMPLT_NAME_KOR	= 0x1370;
	public static final int XMLTAG_ITEM_PORTRAIT_TMPLT	= 0x1380;
	public static final int XMLTAG_ITEM_SECTION_TMPLT	= 0x1390;
	public static final int XMLTAG_ITEM_VIDEO_TMPLT		= 0x13A0;
	public static final int XMLTAG_TEMPLATE_REMOVED		= 0x1150;
	public static final int XMLTAG_TEMPLATE_UNTAGGED	= 0x1151;
	public static final int XMLTAG_TEMPLATE_TAG_ENG		= 0x1152;
	public static final int XMLTAG_TEMPLATE_TAG_KOR		= 0x1153;
	public static final int XMLTAG_TEMPLATE_TAG_CUSTOM	= 0x1154;

	public TemplateTypeXMLParser() {
	}

	/**
	 * 파일로부터 XML을 파싱.
	 * @param path 파싱하고자 하는 xml파일의 경로
	 * @return 성공시 true.
	 */
	public boolean Parse(String path) {
		// Stays false when the file cannot be opened, because the FileNotFoundException is
		// swallowed and callers only see the false return.
		boolean bResult = false;

		InputStream in;
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			// The stream overload closes this stream in its finally block.
			bResult = Parse(in);
		} catch (FileNotFoundException e) {
		}

		return bResult;
	}

	/**
	 * xml 데이터가 저장된 ByteBuffer 객체를 파싱
	 * @param pData 파싱하고자 하는 데이터의 ByteBuffer 객체
	 * @return 성공시 true.
	 */
	public boolean Parse(ByteBuffer pData) {

		// The resulting stream goes straight to the stream overload, which also closes it.
		InputStream parserInput = YouFrameUtils.ByteBufferToInputStream(pData);

		return Parse(parserInput);
	}

	/**
	 * xml 파일의 데이터가 저장된 InputStream 객체로 부터 파싱
	 * @param parserInput 파싱하고자 하는 데이터가 저장된 InputStream객체
	 * @return 성공시 true.
	 */
	public boolean Parse(InputStream parserInput) {
		boolean ret = true;
		TemplateTypeData data = null;
		// The list is recreated on every call, so earlier results are dropped even if this parse
		// fails.
		m_listTemplateTypeData = new ArrayList<TemplateTypeData>();

		InputStream in = parserInput;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespace awareness on, getName returns the local name, so prefixed elements
			// still match the comparisons below.
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			// the stream is read as UTF-8
			xpp.setInput( in, "utf-8" );

			int eventType = xpp.getEventType();
			while ( eventType != XmlPullParser.END_DOCUMENT ) {

				if ( eventType == XmlPullParser.START_DOCUMENT ) {
				} else if ( eventType == XmlPullParser.START_TAG ) {
					//태그 이름을 확인해서 어떤 태그인지 확인하고, 필요에 따라 다음 이벤트로 스킵.
					String xpp_name = xpp.getName();

					// Each item start creates a fresh record. Field text met while data is null
					// throws NullPointerException, which the catch below turns into a false
					// return.
					if(xpp_name.equals("item")) {
						data = new TemplateTypeData();
						m_nTagState = XMLTAG_ITEM;
					}
					else if(xpp_name.equals("template_type")) {
						m_nTagState = XMLTAG_ITEM_TEMPLATE_TYPE;
					}
					else if(xpp_name.equals("template_group")) {
						m_nTagState = XMLTAG_ITEM_TEMPLATE_GROUP;
					}							
					else if(xpp_name.equals("template_file")) {
						m_nTagState = XMLTAG_ITEM_TEMPLATE_FILE;
					}
					else if(xpp_name.equals("template_steps")) {
						m_nTagState = XMLTAG_ITEM_TEMPLATE_STEPS;
					}
					else if (xpp_name.equals("template_minimum_ver")) {
						m_nTagState = XMLTAG_ITEM_TEMPLATE_MINIMUM_VER;
					}
					else if (xpp_name.equals("template_name_eng")) {
						m_nTagState = XMLTAG_ITEM_TMPLT_NAME_ENG;
					}
					else if(xpp_name.equals("template_name_kor")) {
						m_nTagState = XMLTAG_ITEM_TMPLT_NAME_KOR;
					}
					else if(xpp_name.equals("template_portrait")) {
						m_nTagState = XMLTAG_ITEM_PORTRAIT_TMPLT;
					}
					else if(xpp_name.equals("template_section")) {
						m_nTagState = XMLTAG_ITEM_SECTION_TMPLT;
					}
					else if(xpp_name.equals("template_video")) {
						m_nTagState = XMLTAG_ITEM_VIDEO_TMPLT;
					}
					else if(xpp_name.equals("template_removed")) {
						m_nTagState = XMLTAG_TEMPLATE_REMOVED;
					}
					else if(xpp_name.equals("template_untagged")) {
						m_nTagState = XMLTAG_TEMPLATE_UNTAGGED;
					}
					else if(xpp_name.equals("template_tag_eng")) {
						m_nTagState = XMLTAG_TEMPLATE_TAG_ENG;
					}
					else if(xpp_name.equals("template_tag_kor")) {
						m_nTagState = XMLTAG_TEMPLATE_TAG_KOR;
					}
					else if(xpp_name.equals("template_tag_custom")) {
						m_nTagState = XMLTAG_TEMPLATE_TAG_CUSTOM;
					}
					else {
						m_nTagState = XMLTAG_NONE;
					}
				} else if ( eventType == XmlPullParser.END_TAG ) {
					// Only the item end tag commits a record; end tags of field elements need no
					// handling because the text handler has already reset the state.
					if ( xpp.getName().equals( "item" ) ) {
						m_listTemplateTypeData.add(data);
						data = null;
					}
				} else if ( eventType == XmlPullParser.TEXT ) {
					// Numeric fields go through Integer.parseInt. Text that is not a plain
					// integer, such as " 3" with a leading space, throws NumberFormatException and
					// ends the parse with false.
					switch (m_nTagState) {
					case XMLTAG_ITEM_TEMPLATE_TYPE :
						data.nTemplateType = Integer.parseInt(xpp.getText());
						break;
					case XMLTAG_ITEM_TEMPLATE_GROUP:
						data.nTemplateGroup = Integer.parseInt(xpp.getText());
						break;						
					case XMLTAG_ITEM_TEMPLATE_FILE:
						data.strTemplateFileName = xpp.getText();
						break;
					case XMLTAG_ITEM_TEMPLATE_STEPS:
						data.nTemplateSteps = Integer.parseInt(xpp.getText());
						break;
					case XMLTAG_ITEM_TEMPLATE_MINIMUM_VER:
						data.strTemplateMinimumVer = xpp.getText();
						break;
					case XMLTAG_ITEM_TMPLT_NAME_ENG :
						data.TemplateNameEng = xpp.getText();
						break;
					case XMLTAG_ITEM_TMPLT_NAME_KOR:
						data.TemplateNameKor = xpp.getText();
						break;
					case XMLTAG_ITEM_PORTRAIT_TMPLT:
						data.nIsPortrait = Integer.parseInt(xpp.getText());
						break;
					case XMLTAG_ITEM_SECTION_TMPLT:
						data.nIsSection = Integer.parseInt(xpp.getText());
						break;
					case XMLTAG_ITEM_VIDEO_TMPLT:
						data.nIsVideo = Integer.parseInt(xpp.getText());
						break;
					case XMLTAG_TEMPLATE_REMOVED:
						data.nIsRemoved = Integer.parseInt(xpp.getText());
						break;
					case XMLTAG_TEMPLATE_UNTAGGED:
						data.slideTagData.nTagEmpty = Integer.parseInt(xpp.getText());
						break;
					// Tag elements may repeat, and each occurrence appends one TagItemData. For
					// example, two template_tag_eng elements give two entries in arTagEng.
					case XMLTAG_TEMPLATE_TAG_ENG:
						data.slideTagData.arTagEng.add(new TagItemData(xpp.getText()));
						break;
					case XMLTAG_TEMPLATE_TAG_KOR:
						data.slideTagData.arTagKor.add(new TagItemData(xpp.getText()));
						break;
					case XMLTAG_TEMPLATE_TAG_CUSTOM:
						data.slideTagData.arTagCustom.add(new TagItemData(xpp.getText()));
						break;
					default:
						break;
					}
					// Because of this reset, whitespace between a field's end tag and the next
					// start tag arrives under XMLTAG_NONE and falls to the default case.
					m_nTagState = XMLTAG_NONE;	//텍스트를 가져올 목적으로 사용되었던 태그값을 초기화
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		} finally {

			// Closing in finally covers both success and failure. A failure to close is only
			// printed and does not change the return value.
			if ( in != null ) try { in.close(); } catch ( IOException ioe ) { ioe.printStackTrace(); }		
		}

		return ret;
	}

	/**
	 * Returns the list itself rather than a copy, and null before the first parse.
	 */
	public ArrayList<TemplateTypeData> getTemplateTypeDataList() {
		return m_listTemplateTypeData;
	}

	/**
	 * Scans the list in order and returns the first record whose nTemplateType matches. With
	 * duplicate types, later records are never returned. It returns null when nothing matches or
	 * before any parse.
	 */
	public TemplateTypeData getTemplateTypeData(int nTemplateType) {
		if(m_listTemplateTypeData != null) {
			for(int i = 0; i < m_listTemplateTypeData.size(); i++) {
				if(m_listTemplateTypeData.get(i).nTemplateType == nTemplateType){
					return m_listTemplateTypeData.get(i);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * 파서 객체 내부에서 사용하는 리소스 반환
	 */
	public void releaseParser() {
		// Clears the entries but keeps the list object, so getTemplateTypeDataList afterwards
		// returns an empty list rather than null.
		if ( m_listTemplateTypeData != null ) {
			m_listTemplateTypeData.clear();
		}
	}
}
