/*
 * Reads a template description written in XML and turns it into a TemplateData plus an ordered
 * list of item objects, using an XmlPullParser. All the work happens in one loop in
 * Parse(InputStream). A start tag sets m_nTagState to the constant for that element. The next text
 * event is routed by a switch on that state into the template, the current item, or the open
 * sub-group, sub-image or sub-text. End tags then commit finished items and sub-objects into their
 * parents. Which item class gets built depends on the item_type text, so tags read before
 * item_type land on a shared base object; results are read back through the getters after Parse
 * returns.
 */
package com.jallabex.youframeeditor.parser;

import com.jallabex.youframeeditor.data.SrcUrlItem;
import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemImageData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.data.TemplateBaseItemData;
import com.jallabex.youframeeditor.data.TemplateBorderItemData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateImageExItemData;
import com.jallabex.youframeeditor.data.TemplateImageItemData;
import com.jallabex.youframeeditor.data.TemplateNewsItemData;
import com.jallabex.youframeeditor.data.TemplateTextItemData;
import com.jallabex.youframeeditor.data.TemplateVideoItemData;
import com.jallabex.youframeeditor.data.TemplateWeatherItemData;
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

/**
 * Each instance keeps the result of its latest parse in public fields and carries m_nTagState
 * between pull events, so calls to Parse on one instance must not overlap.
 */
public class TemplateItemsXMLParser {
	public static final String TAG = "TemplateItemsXMLParser";

	/**
	 * XMLTAG_NONE is the state after every end tag and after each handled text event, so
	 * whitespace and any text not directly inside a recognised leaf element reaches no case and is
	 * dropped.
	 */
	public final static int XMLTAG_NONE = 0;
	/**
	 * The remaining constants serve only as keys for m_nTagState and are never combined
	 * arithmetically; they must stay distinct because the text switch uses them as case labels.
	 */
	public final static int XMLTAG_YOUFRAME = 0x1000;
	public final static int XMLTAG_TEMPLATE = 0x1100;
	public final static int XMLTAG_TEMPLATE_ID = 0x1110;
	public final static int XMLTAG_TEMPLATE_UPDATE_DATE = 0x1120;
	public final static int XMLTAG_TEMPLATE_TYPE = 0x1130;
	public final static int XMLTAG_TEMPLATE_GROUP = 0x1140;
	public final static int XMLTAG_TEMPLATE_NAME = 0x1150;
	public final static int XMLTAG_TEMPLATE_DOWNLOAD_RESRC_CNT = 0x1160;
	public final static int XMLTAG_TEMPLATE_ORIGINAL_ID = 0x1170;
	public final static int XMLTAG_TEMPLATE_STEPS = 0x1180;
	public final static int XMLTAG_TEMPLATE_GOOGLESHEET_ID = 0x1190;
	public final static int XMLTAG_TEMPLATE_GOOGLESHEET_VER = 0x11a0;
	public final static int XMLTAG_TEMPLATE_GOOGLESHEET_VIDEO = 0x11b0;

	/**
	 * Item-level tags: their text goes to the typed item once item_type has created one, and
	 * otherwise to the shared base object.
	 */
	public final static int XMLTAG_ITEM = 0x1300;
	public final static int XMLTAG_ITEM_ID = 0x1310;
	public final static int XMLTAG_ITEM_TYPE = 0x1320;
	public final static int XMLTAG_ITEM_IS_MODIFY = 0x1330;
	public final static int XMLTAG_ITEM_ALIGN = 0x1340;
	public final static int XMLTAG_ITEM_ZORDER = 0x1350;
	public final static int XMLTAG_ITEM_SRCURL = 0x1360;
	public final static int XMLTAG_ITEM_BGCOLOR = 0x1370;
	public final static int XMLTAG_ITEM_TEXT = 0x1380;
	/**
	 * font has no case in the text switch and only groups its children; the values come from
	 * font_type, font_style, font_size and font_color.
	 */
	public final static int XMLTAG_ITEM_FONT = 0x1390;
	public final static int XMLTAG_ITEM_FONT_TYPE = 0x1391;
	public final static int XMLTAG_ITEM_FONT_STYLE = 0x1392;
	public final static int XMLTAG_ITEM_FONT_SIZE = 0x1393;
	public final static int XMLTAG_ITEM_FONT_COLOR = 0x1394;
	/**
	 * border_rect only groups its children, and the border_* values are stored only on Border
	 * items, type code 7.
	 */
	public final static int XMLTAG_ITEM_BORDER_RECT = 0x13a0;
	public final static int XMLTAG_ITEM_BORDER_RECT_X = 0x13a1;
	public final static int XMLTAG_ITEM_BORDER_RECT_Y = 0x13a2;
	public final static int XMLTAG_ITEM_BORDER_RECT_WIDTH = 0x13a3;
	public final static int XMLTAG_ITEM_BORDER_RECT_HEIGHT = 0x13a4;
	public final static int XMLTAG_ITEM_BORDER_EDIT = 0x13a5;
	public final static int XMLTAG_ITEM_INNER_ITEM_ID = 0x13b0;
	public final static int XMLTAG_ITEM_IS_DEFAULT = 0x13c0;
	public final static int XMLTAG_ITEM_NOT_EDITABLE = 0x13d0;
	public final static int XMLTAG_ITEM_TEXT_IS_MULTILINE = 0x13e0;
	public final static int XMLTAG_ITEM_TEXT_LINE_SPACING = 0x13f0;

	/**
	 * effect and effect_text have no case in the text switch; the stroke, shadow, marquee,
	 * wordbreak and underline tags carry the actual values.
	 */
	public final static int XMLTAG_ITEM_EFFECT = 0x2100;
	public final static int XMLTAG_ITEM_EFFECT_TEXT = 0x2101;
	public final static int XMLTAG_ITEM_EFFECT_STROKE_WIDTH = 0x2111;
	public final static int XMLTAG_ITEM_EFFECT_STROKE_COLOR = 0x2112;
	public final static int XMLTAG_ITEM_EFFECT_SHADOW_DX = 0x2121;
	public final static int XMLTAG_ITEM_EFFECT_SHADOW_DY = 0x2122;
	public final static int XMLTAG_ITEM_EFFECT_SHADOW_RADIUS = 0x2123;
	public final static int XMLTAG_ITEM_EFFECT_SHADOW_COLOR = 0x2124;
	public final static int XMLTAG_ITEM_EFFECT_MARQUEE_COUNT = 0x2125;
	public final static int XMLTAG_ITEM_EFFECT_TEXT_WORDBREAK = 0x2126;
	public final static int XMLTAG_ITEM_EFFECT_TEXT_UNDERLINE = 0x2127;

	public final static int XMLTAG_ITEM_IMAGE_EFFECT = 0x2200;
	public final static int XMLTAG_ITEM_IMAGE_SLIDE_EFFECT = 0x2201;
	public final static int XMLTAG_ITEM_IMAGE_SLIDE_TIME = 0x2202;
	public final static int XMLTAG_ITEM_IMAGE_FULL = 0x2203;
	public final static int XMLTAG_ITEM_IMAGE_TEXTURE_FADE = 0x2204;

	public final static int XMLTAG_ITEM_NEW_RESOURCE = 0x2300;

	// item - sub_item_group
	public final static int XMLTAG_ITEM_SUB_GROUP = 0x2400;
	/**
	 * The start tags for sub_image and sub_text also allocate the matching sub-object. It lives in
	 * a local variable until the end tag adds it to the current group.
	 */
	public final static int XMLTAG_ITEM_SUB_IMAGE = 0x2401;
	public final static int XMLTAG_ITEM_SUB_TEXT = 0x2402;
	// item - sub_item_group - sub_image sub_text
	public final static int XMLTAG_ITEM_RECT_X = 0x2403;
	public final static int XMLTAG_ITEM_RECT_Y = 0x2404;
	public final static int XMLTAG_ITEM_RECT_WIDTH = 0x2405;
	public final static int XMLTAG_ITEM_RECT_HEIGHT = 0x2406;
	// item - sub_item_group(News)
	public final static int XMLTAG_ITEM_NEWS_INTERVAL = 0x2407;
	public final static int XMLTAG_ITEM_NEWS_DP_TIME = 0x2408;
	public final static int XMLTAG_ITEM_NEWS_LANG_ID = 0x2409;
	// item - sub_item_group(Weather)
	public final static int XMLTAG_ITEM_NEWS_FEED_ID = 0x2410;
	public final static int XMLTAG_ITEM_CITY_CODE = 0x2411;
	public final static int XMLTAG_ITEM_CITY_NAME = 0x2412;
	public final static int XMLTAG_ITEM_TEMP_FORMAT = 0x2413;
	public final static int XMLTAG_ITEM_DATE_FORMAT = 0x2414;
	public final static int XMLTAG_ITEM_TIME_FORMAT = 0x2415;
	// item - sub_item_group(News) - sub_image sub_text
	public final static int XMLTAG_ITEM_NEWS_COUNT = 0x2416;
	public final static int XMLTAG_ITEM_NOT_ADDIBLE = 0x2417;
	public final static int XMLTAG_ITEM_NOT_TEXT_PARENT_RECT = 0x2418;
	public final static int XMLTAG_ITEM_ATTACH_SUBIMG_DIR = 0x2419;
	public final static int XMLTAG_ITEM_ATTACH_SUBIMG_IDX = 0x241a;
	public final static int XMLTAG_ITEM_ALPHA_MASK = 0x241b;
	public final static int XMLTAG_ITEM_RECT_ROTATE = 0x241c;
	public final static int XMLTAG_ITEM_NEWS_DISPLAY = 0x241d;
	public final static int XMLTAG_ITEM_ATTACH_SUBTXT_DIR = 0x241e;
	public final static int XMLTAG_ITEM_ATTACH_SUBTXT_IDX = 0x241f;

	public final static int XMLTAG_ITEM_SHADOW_IDX = 0x2420;
	public final static int XMLTAG_ITEM_IS_SHADOW = 0x2421;
	public final static int XMLTAG_ITEM_CALENDAR_TYPE = 0x2422;

	public final static int XMLTAG_ITEM_FADE_NO_TMP_BG = 0x2424;
	public final static int XMLTAG_ITEM_FADE_RANDOM_POS = 0x2425;

	public final static int XMLTAG_ITEM_SUB_GROUP_IDX = 0x2426;

	public final static int XMLTAG_ITEM_SPACING_Y = 0x2423;
	public final static int XMLTAG_ITEM_OBJ_LOCK = 0x2427;
	public final static int XMLTAG_ITEM_LOCK_PASSWORD = 0x2428;
	public final static int XMLTAG_ITEM_GP_ANI_UNIT = 0x2429;
	public final static int XMLTAG_ITEM_WIRE_LIMIT = 0x242a;
	public final static int XMLTAG_ITEM_SP_EFFECT = 0x242b;

	public final static int XMLTAG_ITEM_SNS_UI_TYPE = 0x2431;
	public final static int XMLTAG_ITEM_SNS_CONTENTS_TYPE = 0x2436;
	public final static int XMLTAG_ITEM_SNS_AUTOREAD_CLR = 0x2432;
	public final static int XMLTAG_ITEM_SNS_FOCUS_FONT_CLR= 0x2433;
	public final static int XMLTAG_ITEM_SNS_FILTER = 0x2434;
	public final static int XMLTAG_ITEM_SNS_FILTER_ID = 0x2435;

	/**
	 * Replaced only when a template start tag is seen, so a later Parse on input without one keeps
	 * the TemplateData from the previous parse.
	 */
	public TemplateData m_templateData = null;
	/**
	 * Replaced by a new empty list at the start of every Parse(InputStream). The getter hands out
	 * this same list, so releaseParser empties it for every caller holding it.
	 */
	public ArrayList<TemplateBaseItemData> m_listTemplateItemData = null;
	/**
	 * The leaf element whose text is expected next. It is set on START_TAG and reset to
	 * XMLTAG_NONE on END_TAG and after each text event is handled.
	 */
	private int m_nTagState = XMLTAG_NONE;

	/*
	 * Methods
	 */
	// Constructor
	public TemplateItemsXMLParser(){
	}

	/**
	 * Opens the file and delegates to Parse(InputStream), whose finally block closes the
	 * BufferedInputStream and with it the FileInputStream. If the file cannot be opened,
	 * FileNotFoundException makes this return false quietly, before m_listTemplateItemData or
	 * m_templateData are touched.
	 */
	public boolean Parse(String strXMLFilePath){
		boolean bRet = false;
		FileInputStream fstream = null;
		try {
			fstream = new FileInputStream(strXMLFilePath);
			bRet = Parse(new BufferedInputStream(fstream));
		} catch (FileNotFoundException e) {
		}
		return bRet;
	}

	/**
	 * Turns the buffer into a stream with YouFrameUtils.ByteBufferToInputStream and parses it the
	 * same way, so the stream is closed when parsing ends.
	 */
	public boolean Parse(ByteBuffer pDataBuffer){
		return Parse(YouFrameUtils.ByteBufferToInputStream(pDataBuffer));
	}

	/**
	 * Returns true unless an exception escapes the event loop. In that case it returns false,
	 * prints the stack trace, and m_listTemplateItemData keeps only the items completed before the
	 * failure. A template field such as template_id must come after the template start tag; while
	 * m_templateData is still null, storing it throws and fails the parse this way.
	 */
	public boolean Parse(InputStream inStream){
		boolean bRet = true;
		// One base object serves the whole parse and is never reset. Item fields read while no
		// typed item exists go here, and it is passed to the typed constructor when item_type
		// arrives. An item whose type builds no object (Time, RSS or unrecognised text) is added
		// to the list as this very instance. Two such items therefore appear as the same object
		// twice, and values an earlier item left here stay until a later tag overwrites them.
		TemplateBaseItemData itemDataBase = new TemplateBaseItemData();
		// The typed item being filled. It is set when item_type names a known class and set back
		// to null when the item end tag adds it to the list.
		TemplateBaseItemData itemData = null;

		// Code chosen from the item_type text: Text 0, Image 1, Video 2, News 3, Weather 4, Time
		// 5, RSS 6, Border 7, ImageEx 8. It starts at 0 and is not reset at an item end, so an
		// item with missing or unrecognised type text keeps the previous item's code.
		int nItemDataType = 0;
		m_listTemplateItemData = new ArrayList<TemplateBaseItemData>();

		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespace processing on, getName returns the local name, so the comparisons
			// below see tag names without a prefix.
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			// The encoding is fixed to UTF-8 here instead of being taken from the document.
			xpp.setInput(inStream, "utf-8");

			int eventType = xpp.getEventType();
			String strText;

			// temporary local variable
			SubItemGroupData sig = null;
			SubItemImageData sii = null;
			SubItemTextData sit = null;

			while( eventType != XmlPullParser.END_DOCUMENT ){
				if( eventType == XmlPullParser.START_DOCUMENT ){
				} else if( eventType == XmlPullParser.START_TAG ){
					// A start tag only selects a state. An element name not in this chain sets
					// XMLTAG_NONE, so its text is dropped.
					strText = xpp.getName();

					if( strText.equals("template") ){
						// A fresh TemplateData replaces any earlier one, including one left by a
						// previous Parse on this instance.
						m_templateData = new TemplateData();
						m_nTagState = XMLTAG_TEMPLATE;
					} else if( strText.equals("template_id") ){
						m_nTagState = XMLTAG_TEMPLATE_ID;
					} else if( strText.equals("template_update_date") ){
						m_nTagState = XMLTAG_TEMPLATE_UPDATE_DATE;
					} else if( strText.equals("template_type") ){
						m_nTagState = XMLTAG_TEMPLATE_TYPE;
					} else if( strText.equals("template_group") ){
						m_nTagState = XMLTAG_TEMPLATE_GROUP;
					} else if( strText.equals("template_name") ){
						m_nTagState = XMLTAG_TEMPLATE_NAME;
					} else if( strText.equals("template_download_resrc_cnt") ){
						m_nTagState = XMLTAG_TEMPLATE_DOWNLOAD_RESRC_CNT;
					} else if( strText.equals("template_original_id") ){
						m_nTagState = XMLTAG_TEMPLATE_ORIGINAL_ID;
					} else if( strText.equals("template_steps") ){
						m_nTagState = XMLTAG_TEMPLATE_STEPS;
					} else if( strText.equals("template_gsheet_id") ){
						m_nTagState = XMLTAG_TEMPLATE_GOOGLESHEET_ID;
					} else if( strText.equals("template_gsheet_ver") ){
						m_nTagState = XMLTAG_TEMPLATE_GOOGLESHEET_VER;
					} else if( strText.equals("template_gsheet_video") ){
						m_nTagState = XMLTAG_TEMPLATE_GOOGLESHEET_VIDEO;
					} else if( strText.equals("item") ){
						// The item start tag builds nothing; the typed object is created only when
						// the item_type text arrives in the TEXT branch.
						m_nTagState = XMLTAG_ITEM;
					} else if( strText.equals("item_id") ){
						m_nTagState = XMLTAG_ITEM_ID;
					} else if( strText.equals("item_type") ){
						m_nTagState = XMLTAG_ITEM_TYPE;
					} else if( strText.equals("item_is_modify") ){
						m_nTagState = XMLTAG_ITEM_IS_MODIFY;
					} else if( strText.equals("align") ){
						m_nTagState = XMLTAG_ITEM_ALIGN;
					}  else if( strText.equals("z-order") ){
						m_nTagState = XMLTAG_ITEM_ZORDER;
					} else if( strText.equals("src_url") ){
						m_nTagState = XMLTAG_ITEM_SRCURL;
					} else if( strText.equals("bg_color") ){
						m_nTagState = XMLTAG_ITEM_BGCOLOR;
					} else if( strText.equals("text") ){
						m_nTagState = XMLTAG_ITEM_TEXT;
					} else if( strText.equals("font") ){
						m_nTagState = XMLTAG_ITEM_FONT;
					} else if( strText.equals("font_type") ){
						m_nTagState = XMLTAG_ITEM_FONT_TYPE;
					} else if( strText.equals("font_style") ){
						m_nTagState = XMLTAG_ITEM_FONT_STYLE;
					}  else if( strText.equals("font_size") ){
						m_nTagState = XMLTAG_ITEM_FONT_SIZE;
					}  else if( strText.equals("font_color") ){
						m_nTagState = XMLTAG_ITEM_FONT_COLOR;
					}  else if( strText.equals("border_rect") ){
						m_nTagState = XMLTAG_ITEM_BORDER_RECT;
					}  else if( strText.equals("border_x") ){
						m_nTagState = XMLTAG_ITEM_BORDER_RECT_X;
					}  else if( strText.equals("border_y") ){
						m_nTagState = XMLTAG_ITEM_BORDER_RECT_Y;
					}  else if( strText.equals("border_width") ){
						m_nTagState = XMLTAG_ITEM_BORDER_RECT_WIDTH;
					}  else if( strText.equals("border_height") ){
						m_nTagState = XMLTAG_ITEM_BORDER_RECT_HEIGHT;
					}  else if( strText.equals("edit_border") ){
						m_nTagState = XMLTAG_ITEM_BORDER_EDIT;
					}  else if( strText.equals("inner_item_id") ){
						m_nTagState = XMLTAG_ITEM_INNER_ITEM_ID;
					}  else if( strText.equals("is_default") ){
						m_nTagState = XMLTAG_ITEM_IS_DEFAULT;
					}  else if( strText.equals("not_editable") ){
						m_nTagState = XMLTAG_ITEM_NOT_EDITABLE;
					}  else if( strText.equals("text_multiline") ){
						m_nTagState = XMLTAG_ITEM_TEXT_IS_MULTILINE;
					}  else if( strText.equals("text_line_spacing") ){
						m_nTagState = XMLTAG_ITEM_TEXT_LINE_SPACING;
					} else if( strText.equals("effect") ){
						m_nTagState = XMLTAG_ITEM_EFFECT;
					} else if( strText.equals("effect_text") ){
						m_nTagState = XMLTAG_ITEM_EFFECT_TEXT;
					}  else if( strText.equals("stroke_width") ){
						m_nTagState = XMLTAG_ITEM_EFFECT_STROKE_WIDTH;
					} else if( strText.equals("stroke_color") ){
						m_nTagState = XMLTAG_ITEM_EFFECT_STROKE_COLOR;
					} else if( strText.equals("shadow_dx") ){
						m_nTagState = XMLTAG_ITEM_EFFECT_SHADOW_DX;
					} else if( strText.equals("shadow_dy") ){
						m_nTagState = XMLTAG_ITEM_EFFECT_SHADOW_DY;
					} else if( strText.equals("shadow_radius") ){
						m_nTagState = XMLTAG_ITEM_EFFECT_SHADOW_RADIUS;
					} else if( strText.equals("shadow_color") ){
						m_nTagState = XMLTAG_ITEM_EFFECT_SHADOW_COLOR;
					} else if( strText.equals("marquee_count") ){
						m_nTagState = XMLTAG_ITEM_EFFECT_MARQUEE_COUNT;
					} else if( strText.equals("wordbreak") ){
						m_nTagState = XMLTAG_ITEM_EFFECT_TEXT_WORDBREAK;
					} else if( strText.equals("underline") ){
						m_nTagState = XMLTAG_ITEM_EFFECT_TEXT_UNDERLINE;
					} else if( strText.equals("image_slide_effect") ){
						m_nTagState = XMLTAG_ITEM_IMAGE_SLIDE_EFFECT;
					} else if( strText.equals("image_slide_time") ){
						m_nTagState = XMLTAG_ITEM_IMAGE_SLIDE_TIME;
					} else if( strText.equals("full_image") ){
						m_nTagState = XMLTAG_ITEM_IMAGE_FULL;
					} else if( strText.equals("texture_fade") ){
						m_nTagState = XMLTAG_ITEM_IMAGE_TEXTURE_FADE;
					} else if( strText.equals("new_resource") ){
						m_nTagState = XMLTAG_ITEM_NEW_RESOURCE;
					} else if( strText.equals("sub_item_group") ){
						m_nTagState = XMLTAG_ITEM_SUB_GROUP;
						// A new group is allocated at each sub_item_group start. It becomes part
						// of the item only at the matching end tag.
						sig = new SubItemGroupData();
					} else if( strText.equals("sub_image") ){
						m_nTagState = XMLTAG_ITEM_SUB_IMAGE;
						// sii and sit stay non-null from here until their end tags. The value
						// cases test exactly this to decide whether text belongs to a sub-object
						// or to the item.
						sii = new SubItemImageData();
					} else if( strText.equals("sub_text") ){
						m_nTagState = XMLTAG_ITEM_SUB_TEXT;
						sit = new SubItemTextData();
					} else if( strText.equals("x") ){
						m_nTagState = XMLTAG_ITEM_RECT_X;
					} else if( strText.equals("y") ){
						m_nTagState = XMLTAG_ITEM_RECT_Y;
					} else if( strText.equals("width") ){
						m_nTagState = XMLTAG_ITEM_RECT_WIDTH;
					} else if( strText.equals("height") ){
						m_nTagState = XMLTAG_ITEM_RECT_HEIGHT;
					} else if( strText.equals("update_interval") ){
						m_nTagState = XMLTAG_ITEM_NEWS_INTERVAL;
					} else if( strText.equals("display_time") ){
						m_nTagState = XMLTAG_ITEM_NEWS_DP_TIME;
					} else if( strText.equals("lang_id") ){
						m_nTagState = XMLTAG_ITEM_NEWS_LANG_ID;
					} else if( strText.equals("feed_id") ){
						m_nTagState = XMLTAG_ITEM_NEWS_FEED_ID;
					} else if( strText.equals("city_code") ){
						m_nTagState = XMLTAG_ITEM_CITY_CODE;
					} else if( strText.equals("city_name") ){
						m_nTagState = XMLTAG_ITEM_CITY_NAME;
					} else if( strText.equals("temp_format") ){
						m_nTagState = XMLTAG_ITEM_TEMP_FORMAT;
					} else if( strText.equals("date_format") ){
						m_nTagState = XMLTAG_ITEM_DATE_FORMAT;
					} else if( strText.equals("time_format") ){
						m_nTagState = XMLTAG_ITEM_TIME_FORMAT;
					} else if( strText.equals("news_patch_cnt") ){
						m_nTagState = XMLTAG_ITEM_NEWS_COUNT;
					} else if( strText.equals("news_dipaly_setting") ){
						m_nTagState = XMLTAG_ITEM_NEWS_DISPLAY;
					} else if( strText.equals("not_addible") ){
						m_nTagState = XMLTAG_ITEM_NOT_ADDIBLE;
					} else if( strText.equals("not_text_parent_rect") ){
						m_nTagState = XMLTAG_ITEM_NOT_TEXT_PARENT_RECT;
					} else if( strText.equals("attach_sub_image_dir") ){
						m_nTagState = XMLTAG_ITEM_ATTACH_SUBIMG_DIR;
					} else if( strText.equals("attach_sub_image_idx") ){
						m_nTagState = XMLTAG_ITEM_ATTACH_SUBIMG_IDX;
					} else if( strText.equals("attach_sub_text_dir") ){
						m_nTagState = XMLTAG_ITEM_ATTACH_SUBTXT_DIR;
					} else if( strText.equals("attach_sub_text_idx") ){
						m_nTagState = XMLTAG_ITEM_ATTACH_SUBTXT_IDX;
					} else if( strText.equals("shadow_idx") ){
						m_nTagState = XMLTAG_ITEM_SHADOW_IDX;
					} else if( strText.equals("is_shadow") ){
						m_nTagState = XMLTAG_ITEM_IS_SHADOW;
					} else if( strText.equals("alpha_mask") ){
						m_nTagState = XMLTAG_ITEM_ALPHA_MASK;
					} else if( strText.equals("rotate") ){
						m_nTagState = XMLTAG_ITEM_RECT_ROTATE;
					} else if( strText.equals("calendar_type") ){
						m_nTagState = XMLTAG_ITEM_CALENDAR_TYPE;
					} else if( strText.equals("spacing_y") ){
						m_nTagState = XMLTAG_ITEM_SPACING_Y;
					} else if( strText.equals("fade_no_temp_bg") ){
						m_nTagState = XMLTAG_ITEM_FADE_NO_TMP_BG;
					} else if( strText.equals("fade_random_pos") ){
						m_nTagState = XMLTAG_ITEM_FADE_RANDOM_POS;
					} else if( strText.equals("sub_group_idx") ){
						m_nTagState = XMLTAG_ITEM_SUB_GROUP_IDX;
					} else if( strText.equals("obj_lock") ){
						m_nTagState = XMLTAG_ITEM_OBJ_LOCK;
					} else if( strText.equals("lock_password") ){
						m_nTagState = XMLTAG_ITEM_LOCK_PASSWORD;
					} else if( strText.equals("group_ani_unit") ){
						m_nTagState = XMLTAG_ITEM_GP_ANI_UNIT;
					} else if( strText.equals("wire_limit") ){
						m_nTagState = XMLTAG_ITEM_WIRE_LIMIT;
					} else if( strText.equals("special_effect") ){
						m_nTagState = XMLTAG_ITEM_SP_EFFECT;
					} else if( strText.equals("sns_ui_type") ){
						m_nTagState = XMLTAG_ITEM_SNS_UI_TYPE;
					} else if( strText.equals("sns_contents_type") ){
						m_nTagState = XMLTAG_ITEM_SNS_CONTENTS_TYPE;
					} else if( strText.equals("sns_autoread_clr") ){
						m_nTagState = XMLTAG_ITEM_SNS_AUTOREAD_CLR;
					} else if( strText.equals("sns_focus_font_clr") ){
						m_nTagState = XMLTAG_ITEM_SNS_FOCUS_FONT_CLR;
					} else if( strText.equals("sns_filter") ){
						m_nTagState = XMLTAG_ITEM_SNS_FILTER;
					} else if( strText.equals("sns_filter_id") ){
						m_nTagState = XMLTAG_ITEM_SNS_FILTER_ID;
					} else {
						m_nTagState = XMLTAG_NONE;
					}
				} else if( eventType == XmlPullParser.END_TAG ){
					// State is cleared first, so whitespace between this end tag and the next
					// start tag is ignored by the TEXT branch.
					m_nTagState = XMLTAG_NONE;
					strText = xpp.getName();

					// Closing an item adds the typed object and clears itemData for the next item.
					// If no typed object was built, the shared base object is added instead.
					if( strText.equals("item") ){
						if( itemData != null ){
							m_listTemplateItemData.add(itemData);
							itemData = null;
						} else {
							m_listTemplateItemData.add(itemDataBase);
						}
					} else if( strText.equals("sub_item_group") ){
						// A group is attached only to News (3), Weather (4) and ImageEx (8) items,
						// chosen by nItemDataType. For any other type, or when no typed item
						// exists, the group is not stored.
						if( itemData != null ){
							switch( nItemDataType ){
							case 3 :
								((TemplateNewsItemData)itemData).arSubItemGroupData.add(sig);
								break;
							case 4 :
								((TemplateWeatherItemData)itemData).arSubItemGroupData.add(sig);
								break;
							case 8 :
								((TemplateImageExItemData)itemData).arSubItemGroupData.add(sig);
								break;
							default :
								break;
							}
						}
					} else if( strText.equals("sub_image") ){
						// The sub-image joins the most recently started group, and is discarded if
						// no group has been started yet. Clearing sii lets later value tags fall
						// through to sit or to the item.
						if( sig != null ) sig.arSubItemImageData.add(sii);
						sii = null;
					} else if( strText.equals("sub_text") ){
						if( sig != null ) sig.arSubItemTextData.add(sit);
						sit = null;
					}
				} else if( eventType == XmlPullParser.TEXT){
					// Text is passed through YouFrameUtils.convertXmlString before the state
					// decides which field receives it.
					strText = xpp.getText();
					strText = YouFrameUtils.convertXmlString(strText);

					// States with no case here leave their text unused. These include item, font,
					// effect and the sub_item_group, sub_image and sub_text containers.
					switch( m_nTagState ){
					case XMLTAG_TEMPLATE_ID :
						m_templateData.strTemplateID = strText;
						break;
					case XMLTAG_TEMPLATE_UPDATE_DATE :
						m_templateData.strTemplateUpdateDate = strText;
						break;
					case XMLTAG_TEMPLATE_TYPE :
						// Numeric fields go through parseIntValue, so text that is not a plain
						// integer is stored as 0 instead of failing the parse.
						m_templateData.nTemplateType = parseIntValue(strText);
						break;
					case XMLTAG_TEMPLATE_GROUP :
						m_templateData.nTemplateGroup = parseIntValue(strText);
						break;
					case XMLTAG_TEMPLATE_NAME :
						m_templateData.strTemplateName = strText;
						break;
					case XMLTAG_TEMPLATE_DOWNLOAD_RESRC_CNT :
						m_templateData.nTemplateDownloadResrcCnt = parseIntValue(strText);
						break;
					case XMLTAG_TEMPLATE_ORIGINAL_ID :
						m_templateData.strTemplateOriginalID = strText;
						break;
					case XMLTAG_TEMPLATE_STEPS :
						m_templateData.nTemplateSteps = parseIntValue(strText);
						break;
					case XMLTAG_TEMPLATE_GOOGLESHEET_ID :
						m_templateData.strGoogleSheetId = strText;
						break;
					case XMLTAG_TEMPLATE_GOOGLESHEET_VER :
						m_templateData.strGoogleSheetVer = strText;
						break;
					case XMLTAG_TEMPLATE_GOOGLESHEET_VIDEO :
						m_templateData.strGoogleSheetVideo = strText;
						break;
					// An item_id read before item_type is stored on the shared base, which the
					// typed constructor is then given. One read after item_type goes straight to
					// the typed item.
					case XMLTAG_ITEM_ID :
						if( itemData != null ){
							itemData.nItemID =  parseIntValue(strText);
						} else {
							itemDataBase.nItemID =  parseIntValue(strText);
						}
						break;
					case XMLTAG_ITEM_TYPE :
						// Matching is exact and case-sensitive. Time and RSS only set the code and
						// build no object, so that item goes on writing to itemDataBase and is
						// listed as that object. Text outside this list changes neither itemData
						// nor nItemDataType. Each typed class is constructed with itemDataBase as
						// it stands at this moment.
						if( strText.compareTo("Text") == 0 ){
							nItemDataType = 0;
							itemData = new TemplateTextItemData(itemDataBase);
						} else if( strText.compareTo("Image") == 0 ){
							nItemDataType = 1;
							itemData = new TemplateImageItemData(itemDataBase);
						} else if( strText.compareTo("Video") == 0 ){
							nItemDataType = 2;
							itemData = new TemplateVideoItemData(itemDataBase);
						} else if( strText.compareTo("News") == 0 ){
							nItemDataType = 3;
							itemData = new TemplateNewsItemData(itemDataBase);
						} else if( strText.compareTo("Weather") == 0 ){
							nItemDataType = 4;
							itemData = new TemplateWeatherItemData(itemDataBase);
						} else if( strText.compareTo("ImageEx") == 0 ){
							nItemDataType = 8;
							itemData = new TemplateImageExItemData(itemDataBase);
						} else if( strText.compareTo("Time") == 0 ){
							nItemDataType = 5;
						} else if( strText.compareTo("RSS") == 0 ){
							nItemDataType = 6;
						} else if( strText.compareTo("Border") == 0 ){
							nItemDataType = 7;
							itemData = new TemplateBorderItemData(itemDataBase);
						}
						// The raw type text is recorded only on a typed object; for Time, RSS or
						// unknown text the base keeps whatever strItemType it had.
						if( itemData != null ) itemData.strItemType = strText;
						break;
					case XMLTAG_ITEM_IS_MODIFY :
						if( itemData != null ){
							itemData.nIsModify = parseIntValue(strText);
						} else {
							itemDataBase.nIsModify = parseIntValue(strText);
						}
						break;
					case XMLTAG_ITEM_ALIGN :
						// An open sub-text takes align first, so inside sub_text the value never
						// reaches the item. Once the sub_text end tag clears sit, align goes to
						// the item again.
						if( sit != null ){
							sit.strAlign = strText;
						} else if( itemData != null ){
							itemData.strAlign = strText;
						} else {
							itemDataBase.strAlign = strText;
						}
						break;
					case XMLTAG_ITEM_ZORDER :
						if( itemData != null ){
							itemData.nZOrder = parseIntValue(strText);
						} else {
							itemDataBase.nZOrder = parseIntValue(strText);
						}
						break;
					case XMLTAG_ITEM_SRCURL :
						// Only this case trims its text. A Text item keeps one URL that each
						// src_url overwrites. Image and Border items append one SrcUrlItem per
						// tag, in document order. News, Weather and ImageEx items store it on the
						// open sub-image only, and other types drop it.
						if( itemData != null ){
							strText = strText.trim();
							switch( nItemDataType ){
							case 0 :
								((TemplateTextItemData)itemData).strSrcUrl = strText;
								break;
							case 1 :
								SrcUrlItem srcItem = new SrcUrlItem();
								srcItem.strSrcUrl = strText;
								((TemplateImageItemData)itemData).listSrcUrl.add(srcItem);
								break;
							case 3 :
							case 4 :
							case 8 :
								if( sii != null ) sii.strSrcUrl = strText;
								break;
							case 7 :
								SrcUrlItem borderSrcItem = new SrcUrlItem();
								borderSrcItem.strSrcUrl = strText;
								((TemplateBorderItemData)itemData).listSrcUrl.add(borderSrcItem);
								break;
							default :
								break;
							}
						}
						break;
					case XMLTAG_ITEM_BGCOLOR :
						if( itemData != null ){
							switch( nItemDataType ){
							case 0 :
								((TemplateTextItemData)itemData).strBGColor = strText;
								break;
							case 1 :
								((TemplateImageItemData)itemData).strBGColor = strText;
								break;
							case 3 :
							case 4 :
							case 8 :
								// When both a sub-image and a sub-text are open, the sub-image
								// takes the colour.
								if( sii != null ){
									sii.strBGColor = strText;
								} else if( sit != null ){
									sit.strBGColor = strText;
								}
								break;
							default :
								break;
							}
						}
						break;
					case XMLTAG_ITEM_TEXT :
						// The text, font, stroke, shadow, wordbreak and line-spacing cases share
						// one pattern. Text items store the value on the item, News, Weather and
						// ImageEx items store it on the open sub-text, and other types, or text
						// outside a sub-text, drop it.
						if( itemData != null ){
							switch( nItemDataType ){
							case 0 :
								((TemplateTextItemData)itemData).strText = strText;
								break;
							case 3 :
							case 4 :
							case 8 :
								if( sit != null ) sit.strText = strText;
								break;
							default :
								break;
							}
						}
						break;
					case XMLTAG_ITEM_FONT_TYPE :
						if( itemData != null ){
							switch( nItemDataType ){
							case 0 :
								((TemplateTextItemData)itemData).strFontType = strText;
								break;
							case 3 :
							case 4 :
							case 8 :
								if( sit != null ) sit.strFontType = strText;
								break;
							default :
								break;
							}
						}
						break;
					case XMLTAG_ITEM_FONT_STYLE :
						if( itemData != null ){
							switch( nItemDataType ){
							case 0 :
								((TemplateTextItemData)itemData).nFontStyle = parseIntValue(strText);
								break;
							case 3 :
							case 4 :
							case 8 :
								if( sit != null ) sit.nFontStyle = parseIntValue(strText);
								break;
							default :
								break;
							}
						}
						break;
					case XMLTAG_ITEM_FONT_SIZE :
						if( itemData != null ){
							switch( nItemDataType ){
							case 0 :
								((TemplateTextItemData)itemData).nFontSize = parseIntValue(strText);
								break;
							case 3 :
							case 4 :
							case 8 :
								if( sit != null ) sit.nFontSize = parseIntValue(strText);
								break;
							default :
								break;
							}
						}
						break;
					case XMLTAG_ITEM_FONT_COLOR :
						if( itemData != null ){
							switch( nItemDataType ){
							case 0 :
								((TemplateTextItemData)itemData).strFontColor = strText;
								break;
							case 3 :
							case 4 :
							case 8 :
								if( sit != null ) sit.strFontColor = strText;
								break;
							default :
								break;
							}
						}
						break;
					// The border rectangle and edit values apply only to Border items; the same
					// tags inside any other item are ignored.
					case XMLTAG_ITEM_BORDER_RECT_X :
						if( itemData != null ){
							switch( nItemDataType ){
							case 7 :
								((TemplateBorderItemData)itemData).nBorderX = parseIntValue(strText);
								break;
							default :
								break;
							}
						}
						break;
					case XMLTAG_ITEM_BORDER_RECT_Y :
						if( itemData != null ){
							switch( nItemDataType ){
							case 7 :
								((TemplateBorderItemData)itemData).nBorderY = parseIntValue(strText);
								break;
							default :
								break;
							}
						}
						break;
					case XMLTAG_ITEM_BORDER_RECT_WIDTH :
						if( itemData != null ){
							switch( nItemDataType ){
							case 7 :
								((TemplateBorderItemData)itemData).nBorderWidth = parseIntValue(strText);
								break;
							default :
								break;
							}
						}
						break;
					case XMLTAG_ITEM_BORDER_RECT_HEIGHT :
						if( itemData != null ){
							switch( nItemDataType ){
							case 7 :
								((TemplateBorderItemData)itemData).nBorderHeight = parseIntValue(strText);
								break;
							default :
								break;
							}
						}
						break;
					case XMLTAG_ITEM_BORDER_EDIT :
						if( itemData != null ){
							switch( nItemDataType ){
							case 7 :
								((TemplateBorderItemData)itemData).nEditBorder = parseIntValue(strText);
								break;
							default :
								break;
							}
						}
						break;
					// Before item_type the value is kept on the base. After item_type only a
					// Border item stores it.
					case XMLTAG_ITEM_INNER_ITEM_ID :
						if( itemData != null ){
							switch( nItemDataType ){
							case 7 :
								((TemplateBorderItemData)itemData).nInnerItemID = parseIntValue(strText);
								break;
							default :
								break;
							}
						} else {
							itemDataBase.nInnerItemID = parseIntValue(strText);
						}
						break;
					case XMLTAG_ITEM_IS_DEFAULT :
						// For Image and Border items the flag belongs to the last SrcUrlItem, so
						// it must follow its src_url. If no URL exists yet, an empty SrcUrlItem is
						// added to carry it, and a later src_url appends a second entry instead of
						// filling that one. Example: src_url A, is_default 1, src_url B,
						// is_default 0 marks A with 1 and B with 0.
						if( itemData != null ){
							switch( nItemDataType ){
							case 0 :
								((TemplateTextItemData)itemData).nIsDefault = parseIntValue(strText);
								break;
							case 1 :
								TemplateImageItemData tmpItemData = (TemplateImageItemData)itemData;
								if( tmpItemData.listSrcUrl.size() == 0 ){
									tmpItemData.listSrcUrl.add(new SrcUrlItem());
								}
								{
									SrcUrlItem data = tmpItemData.listSrcUrl.get(tmpItemData.listSrcUrl.size()-1);
									if( data != null )
										data.nIsDefault = parseIntValue(strText);
								}
								break;
							case 3 :
							case 4 :
							case 8 :
								if( sii != null ) sii.nIsDefault = parseIntValue(strText);
								break;
							case 7 :
								TemplateBorderItemData tmpBorderItemData = (TemplateBorderItemData)itemData;
								if( tmpBorderItemData.listSrcUrl.size() == 0 ){
									tmpBorderItemData.listSrcUrl.add(new SrcUrlItem());
								}
								{
									SrcUrlItem data = tmpBorderItemData.listSrcUrl.get(tmpBorderItemData.listSrcUrl.size()-1);
									if( data != null )
										data.nIsDefault = parseIntValue(strText);
								}
								break;
							default :
								break;
							}
						}
						break;
					// Like item_id, these two flags go to the base before item_type and to the
					// typed item after it.
					case XMLTAG_ITEM_NOT_EDITABLE :
						if( itemData != null ){
							itemData.nNotEditable = parseIntValue(strText);
						} else {
							itemDataBase.nNotEditable = parseIntValue(strText);
						}
						break;
					case XMLTAG_ITEM_TEXT_IS_MULTILINE :
						if( itemData != null ){
							itemData.nIsTextMultiLine = parseIntValue(strText);
						} else {
							itemDataBase.nIsTextMultiLine = parseIntValue(strText);
						}
						break;
					case XMLTAG_ITEM_TEXT_LINE_SPACING :
						// Float fields use parseFloatValue, which stores 0 when the text cannot be
						// read as a float.
						if( itemData != null ){
							switch( nItemDataType ){
							case 0 :
								((TemplateTextItemData)itemData).fTextLineSpacing = parseFloatValue(strText);
								break;
							case 3 :
							case 4 :
							case 8 :
								if( sit != null ) sit.fTextLineSpacing = parseFloatValue(strText);
								break;
							default :
								break;
							}
						}
						break;
					case XMLTAG_ITEM_EFFECT_STROKE_WIDTH :
						if( itemData != null ){
							switch( nItemDataType ){
							case 0 :
								((TemplateTextItemData)itemData).fStrokeWidth = parseFloatValue(strText);
								break;
							case 3 :
							case 4 :
							case 8 :
								if( sit != null ) sit.fStrokeWidth = parseFloatValue(strText);
								break;
							default :
								break;
							}
						}
						break;
					case XMLTAG_ITEM_EFFECT_STROKE_COLOR :
						if( itemData != null ){
							switch( nItemDataType ){
							case 0 :
								((TemplateTextItemData)itemData).strStrokeColor = strText;
								break;
							case 3 :
							case 4 :
							case 8 :
								if( sit != null ) sit.strStrokeColor = strText;
								break;
							default :
								break;
							}
						}
						break;
					case XMLTAG_ITEM_EFFECT_SHADOW_DX :
						if( itemData != null ){
							switch( nItemDataType ){
							case 0 :
								((TemplateTextItemData)itemData).fShadowDX = parseFloatValue(strText);
								break;
							case 3 :
							case 4 :
							case 8 :
								if( sit != null ) sit.fShadowDX = parseFloatValue(strText);
								break;
							default :
								break;
							}
						}
						break;
					case XMLTAG_ITEM_EFFECT_SHADOW_DY :
						if( itemData != null ){
							switch( nItemDataType ){
							case 0 :
								((TemplateTextItemData)itemData).fShadowDY = parseFloatValue(strText);
								break;
							case 3 :
							case 4 :
							case 8 :
								if( sit != null ) sit.fShadowDY = parseFloatValue(strText);
								break;
							default :
								break;
							}
						}
						break;
					case XMLTAG_ITEM_EFFECT_SHADOW_RADIUS :
						if( itemData != null ){
							switch( nItemDataType ){
							case 0 :
								((TemplateTextItemData)itemData).fShadowRadius = parseFloatValue(strText);
								break;
							case 3 :
							case 4 :
							case 8 :
								if( sit != null ) sit.fShadowRadius = parseFloatValue(strText);
								break;
							default :
								break;
							}
						}
						break;
					case XMLTAG_ITEM_EFFECT_SHADOW_COLOR :
						if( itemData != null ){
							switch( nItemDataType ){
							case 0 :
								((TemplateTextItemData)itemData).strShadowColor = strText;
								break;
							case 3 :
							case 4 :
							case 8 :
								if( sit != null ) sit.strShadowColor = strText;
								break;
							default :
								break;
							}
						}
						break;
					// Only Text items keep a marquee count; the same tag on a sub-text is ignored.
					case XMLTAG_ITEM_EFFECT_MARQUEE_COUNT :
						if( itemData != null ){
							switch( nItemDataType ){
							case 0 :
								((TemplateTextItemData)itemData).nMarqueeCount = parseIntValue(strText);
								break;
							default :
								break;
							}
						}
						break;
					case XMLTAG_ITEM_EFFECT_TEXT_WORDBREAK :
						if( itemData != null ){
							switch( nItemDataType ){
							case 0 :
								((TemplateTextItemData)itemData).nWordBreak = parseIntValue(strText);
								break;
							case 3 :
							case 4 :
							case 8 :
								if( sit != null ) sit.nWordBreak = parseIntValue(strText);
								break;
							default :
								break;
							}
						}
						break;
					// Only Text items store underline, unlike wordbreak above, which sub-texts
					// also take.
					case XMLTAG_ITEM_EFFECT_TEXT_UNDERLINE :
						if( itemData != null ){
							switch( nItemDataType ){
							case 0 :
								((TemplateTextItemData)itemData).nUnderline = parseIntValue(strText);
								break;
							default :
								break;
							}
						}
						break;
					// Image, News and ImageEx items keep their own slide effect, while slide time
					// is read only for Image and ImageEx.
					case XMLTAG_ITEM_IMAGE_SLIDE_EFFECT :
						if( itemData != null ){
							switch( nItemDataType ){
							case 1 :
								((TemplateImageItemData)itemData).nSlideEffect = parseIntValue(strText);
								break;
							case 3 :
								((TemplateNewsItemData)itemData).nSlideEffect = parseIntValue(strText);
								break;
							case 8 :
								((TemplateImageExItemData)itemData).nSlideEffect = parseIntValue(strText);
								break;
							default :
								break;
							}
						}
						break;
					case XMLTAG_ITEM_IMAGE_SLIDE_TIME :
						if( itemData != null ){
							switch( nItemDataType ){
							case 1 :
								((TemplateImageItemData)itemData).nSlideTime = parseIntValue(strText);
								break;
							case 8 :
								((TemplateImageExItemData)itemData).nSlideTime = parseIntValue(strText);
								break;
							default :
								break;
							}
						}
						break;
					// full_image and texture_fade exist only on Image items.
					case XMLTAG_ITEM_IMAGE_FULL :
						if( itemData != null ){
							switch( nItemDataType ){
							case 1 :
								((TemplateImageItemData)itemData).nFullImage = parseIntValue(strText);
								break;
							default :
								break;
							}
						}
						break;
					case XMLTAG_ITEM_IMAGE_TEXTURE_FADE :
						if( itemData != null ){
							switch( nItemDataType ){
							case 1 :
								((TemplateImageItemData)itemData).nTextureFade = parseIntValue(strText);
								break;
							default :
								break;
							}
						}
						break;
					// This follows the is_default rules. Text items keep one value, Image and
					// Border items mark their last SrcUrlItem (adding an empty one if needed), and
					// News, Weather and ImageEx items prefer the open sub-image over the open
					// sub-text.
					case XMLTAG_ITEM_NEW_RESOURCE :
						if( itemData != null ){
							switch( nItemDataType ){
							case 0 :
								((TemplateTextItemData)itemData).nNewResource = parseIntValue(strText);
								break;
							case 1 :
								TemplateImageItemData tmpItemData = (TemplateImageItemData)itemData;
								if( tmpItemData.listSrcUrl.size() == 0 ){
									tmpItemData.listSrcUrl.add(new SrcUrlItem());
								}
								{
									SrcUrlItem data = tmpItemData.listSrcUrl.get(tmpItemData.listSrcUrl.size()-1);
									if( data != null )
										data.nNewResource = parseIntValue(strText);
								}
								break;
							case 3 :
							case 4 :
							case 8 :
								if( sii != null ){
									sii.nNewResource = parseIntValue(strText);
								} else if( sit != null ){
									sit.nNewResource = parseIntValue(strText);
								}
								break;
							case 7 :
								TemplateBorderItemData tmpBorderItemData = (TemplateBorderItemData)itemData;
								if( tmpBorderItemData.listSrcUrl.size() == 0 ){
									tmpBorderItemData.listSrcUrl.add(new SrcUrlItem());
								}
								{
									SrcUrlItem data = tmpBorderItemData.listSrcUrl.get(tmpBorderItemData.listSrcUrl.size()-1);
									if( data != null )
										data.nNewResource = parseIntValue(strText);
								}
								break;
							default :
								break;
							}
						}
						break;
					// This case does not test itemData. The target depends only on nItemDataType
					// and on which sub-object is open, sub-image first; the same holds for y,
					// width, height and rotate below.
					case XMLTAG_ITEM_RECT_X :
						switch( nItemDataType ){
						case 3 :
						case 4 :
						case 8 :
							if( sii != null ){
								sii.nX = parseIntValue(strText);
							} else if( sit != null ){
								sit.nX = parseIntValue(strText);
							}
							break;
						default :
							break;
						}
						break;
					case XMLTAG_ITEM_RECT_Y :
						switch( nItemDataType ){
						case 3 :
						case 4 :
						case 8 : 
							if( sii != null ){
								sii.nY = parseIntValue(strText);
							} else if( sit != null ){
								sit.nY = parseIntValue(strText);
							}							
								break;
						default :
							break;
						}
						break;
					case XMLTAG_ITEM_RECT_WIDTH :
						switch( nItemDataType ){
						case 3 :
						case 4 :
						case 8 :
							if( sii != null ){
								sii.nWidth = parseIntValue(strText);
							} else if( sit != null ){
								sit.nWidth = parseIntValue(strText);
							}	
							break;
						default :
							break;
						}
						break;
					case XMLTAG_ITEM_RECT_HEIGHT :
						switch( nItemDataType ){
						case 3 :
						case 4 :
						case 8 :
							if( sii != null ){
								sii.nHeight = parseIntValue(strText);
							} else if( sit != null ){
								sit.nHeight = parseIntValue(strText);
							}	
							break;
						default :
							break;
						}
						break;
					// News and Weather items each keep their own update interval; other types
					// ignore it.
					case XMLTAG_ITEM_NEWS_INTERVAL :
						if( itemData != null ){
							switch( nItemDataType ){
							case 3 :
								((TemplateNewsItemData)itemData).nUpdateInterval = parseIntValue(strText);
								break;
							case 4 :
								((TemplateWeatherItemData)itemData).nUpdateInterval = parseIntValue(strText);
								break;
							default :
								break;
							}
						}
						break;
					// display_time, lang_id and feed_id are cast to the News class whatever the
					// item type, so they may appear only inside News items. On any other typed
					// item the cast throws and Parse returns false.
					case XMLTAG_ITEM_NEWS_DP_TIME :
						if( itemData != null ){
							((TemplateNewsItemData)itemData).nDisplayTime = parseIntValue(strText);
						}
						break;
					case XMLTAG_ITEM_NEWS_LANG_ID :
						if( itemData != null ){
							((TemplateNewsItemData)itemData).strLangId = strText;
						}
						break;
					case XMLTAG_ITEM_NEWS_FEED_ID :
						if( itemData != null ){
							((TemplateNewsItemData)itemData).strFeedId = strText;
						}
						break;
					// The city and format tags likewise require the current typed item to be a
					// Weather item.
					case XMLTAG_ITEM_CITY_CODE :
						if( itemData != null ){
							((TemplateWeatherItemData)itemData).strCityCode = strText;
						}
						break;
					case XMLTAG_ITEM_CITY_NAME :
						if( itemData != null ){
							((TemplateWeatherItemData)itemData).strCityName = strText;
						}
						break;
					case XMLTAG_ITEM_TEMP_FORMAT :
						if( itemData != null ){
							((TemplateWeatherItemData)itemData).nTempFormat = parseIntValue(strText);
						}
						break;
					case XMLTAG_ITEM_DATE_FORMAT :
						if( itemData != null ){
							((TemplateWeatherItemData)itemData).nDateFormat = parseIntValue(strText);
						}
						break;
					case XMLTAG_ITEM_TIME_FORMAT :
						if( itemData != null ){
							((TemplateWeatherItemData)itemData).nTimeFormat = parseIntValue(strText);
						}
						break;
					case XMLTAG_ITEM_NEWS_COUNT :
						if( itemData != null ){
							((TemplateNewsItemData)itemData).nNewsPatch = parseIntValue(strText);
						}
						break;
					// not_addible and not_text_parent_rect, like the calendar, spacing and fade
					// tags further down, require the current typed item to be an ImageEx item.
					case XMLTAG_ITEM_NOT_ADDIBLE :
						if( itemData != null ){
							((TemplateImageExItemData)itemData).nNotAddible = parseIntValue(strText);
						}
						break;
					case XMLTAG_ITEM_NOT_TEXT_PARENT_RECT :
						if( itemData != null ){
							((TemplateImageExItemData)itemData).nNotTextParentRect = parseIntValue(strText);
						}
						break;
					// The attach direction and index values belong to a sub-text and are dropped
					// when none is open.
					case XMLTAG_ITEM_ATTACH_SUBIMG_DIR :
						if( sit != null ){
							sit.nAttachSubImageDir = parseIntValue(strText);
						}
						break;
					case XMLTAG_ITEM_ATTACH_SUBIMG_IDX :
						if( sit != null ){
							sit.nAttachSubImageIdx = parseIntValue(strText);
						}
						break;
					// Image items keep the text as is. For ImageEx items, a value of exactly "0"
					// is replaced by getMaskException's lookup for the current template and item.
					// When that lookup returns null, the open sub-image keeps its previous mask.
					// Any other text is stored unchanged.
					case XMLTAG_ITEM_ALPHA_MASK :
						if( itemData != null ){
							switch( nItemDataType ){
							case 1 :
								((TemplateImageItemData)itemData).strAlphaMask = strText;
								break;
							case 8 :
								if( strText != null && strText.equals("0") ){
									strText = getMaskException(m_templateData, itemData);
								}
								if( sii != null && strText != null ) sii.strAlphaMask = strText;
								break;
							default :
								break;
							}
						}
						break;
					case XMLTAG_ITEM_ATTACH_SUBTXT_DIR :
						if( sit != null ){
							sit.nAttachSubTextDir = parseIntValue(strText);
						}
						break;
					case XMLTAG_ITEM_ATTACH_SUBTXT_IDX :
						if( sit != null ){
							sit.nAttachSubTextIdx = parseIntValue(strText);
						}
						break;
					// Shadow index and flag belong only to a sub-image and are dropped when none
					// is open.
					case XMLTAG_ITEM_SHADOW_IDX :
						if( sii != null ){
							sii.nShadowIdx = parseIntValue(strText);
						}
						break;
					case XMLTAG_ITEM_IS_SHADOW :
						if( sii != null ){
							sii.nIsShadow = parseIntValue(strText);
						}
						break;
					case XMLTAG_ITEM_RECT_ROTATE :
						switch( nItemDataType ){
						case 3 :
						case 4 :
						case 8 :
							if( sii != null ){
								sii.fRotate = parseFloatValue(strText);
							} else if( sit != null ){
								sit.fRotate = parseFloatValue(strText);
							}
							break;
						default :
							break;
						}
						break;
					case XMLTAG_ITEM_CALENDAR_TYPE :
						if( itemData != null ){
							((TemplateImageExItemData)itemData).nCalendarType = parseIntValue(strText);
						}
						break;
					case XMLTAG_ITEM_NEWS_DISPLAY :
						if( itemData != null ){
							((TemplateNewsItemData)itemData).nDispalySetting = parseIntValue(strText);
						}
						break;
					case XMLTAG_ITEM_SPACING_Y :
						if( itemData != null ){
							((TemplateImageExItemData)itemData).nSpacingY = parseIntValue(strText);
						}
						break;
					case XMLTAG_ITEM_FADE_NO_TMP_BG :
						if( itemData != null ){
							((TemplateImageExItemData)itemData).nFadeNoTmpBg = parseIntValue(strText);
						}
						break;
					case XMLTAG_ITEM_FADE_RANDOM_POS :
						if( itemData != null ){
							((TemplateImageExItemData)itemData).nFadeRandomPos = parseIntValue(strText);
						}
						break;
					// Because sig is not cleared when its group closes, a sub_group_idx after the
					// end tag still changes the last group.
					case XMLTAG_ITEM_SUB_GROUP_IDX :
						if( sig != null ){
							sig.nSubGroupIdx = parseIntValue(strText);
						}
						break;
					// Only Text, Image and ImageEx items take the lock flag and password; other
					// codes match no case and store nothing.
					case XMLTAG_ITEM_OBJ_LOCK :
						if( itemData != null ){
							switch( nItemDataType ){
							case 0 :
								((TemplateTextItemData)itemData).nLocked = parseIntValue(strText);
								break;
							case 1 :
								((TemplateImageItemData)itemData).nLocked = parseIntValue(strText);
								break;
							case 8 :
								((TemplateImageExItemData)itemData).nLocked = parseIntValue(strText);
								break;
							}
						}
						break;
					// convertXmlString runs here a second time, on text that was already converted
					// at the start of the TEXT branch.
					case XMLTAG_ITEM_LOCK_PASSWORD :
						if( itemData != null ){
							switch( nItemDataType ){
							case 0 :
								((TemplateTextItemData)itemData).strPassword = YouFrameUtils.convertXmlString(strText);
								break;
							case 1 :
								((TemplateImageItemData)itemData).strPassword = YouFrameUtils.convertXmlString(strText);
								break;
							case 8 :
								((TemplateImageExItemData)itemData).strPassword = YouFrameUtils.convertXmlString(strText);
								break;
							}
						}
						break;
					// These three tags cast itemData directly, with no null or type test, so they
					// require the current item to be a typed ImageEx item.
					case XMLTAG_ITEM_GP_ANI_UNIT :
						((TemplateImageExItemData)itemData).nGroupAniUnit = parseIntValue(strText);
						break;
					case XMLTAG_ITEM_WIRE_LIMIT :
						((TemplateImageExItemData)itemData).nWireLimit = parseIntValue(strText);
						break;
					case XMLTAG_ITEM_SP_EFFECT :
						((TemplateImageExItemData)itemData).nSpEffect = parseIntValue(strText);
						break;
					case XMLTAG_ITEM_SNS_UI_TYPE :
						if( itemData != null ){
							((TemplateNewsItemData)itemData).nSnsUiType = parseIntValue(strText);
						}
						break;
					case XMLTAG_ITEM_SNS_AUTOREAD_CLR :
						if( itemData != null ){
							((TemplateNewsItemData)itemData).strAutoReadclr = strText;
						}
						break;
					case XMLTAG_ITEM_SNS_FOCUS_FONT_CLR :
						if( itemData != null ){
							((TemplateNewsItemData)itemData).strFocusFontclr = strText;
						}
						break;
					// Each sns_filter and sns_filter_id element appends one entry, so repeated
					// tags build lists in document order, with duplicates kept.
					case XMLTAG_ITEM_SNS_FILTER :
						if( itemData != null ){
							((TemplateNewsItemData)itemData).arFilter.add(strText);
						}
						break;
					case XMLTAG_ITEM_SNS_FILTER_ID :
						if( itemData != null ){
							((TemplateNewsItemData)itemData).arFilterId.add(strText);
						}
						break;
					case XMLTAG_ITEM_SNS_CONTENTS_TYPE :
						if( itemData != null ){
							((TemplateNewsItemData)itemData).nContentsType = parseIntValue(strText);
						}
						break;
					}
					// The state is reset after every text event. Text that follows a child
					// element's end tag, or any text while the state is XMLTAG_NONE, therefore
					// reaches no case.
					m_nTagState = XMLTAG_NONE;
				}

				eventType = xpp.next();
			}
		} catch( Exception e ){
			// The parse stops at the first exception. The items already added stay in the list,
			// and m_templateData keeps whatever was stored so far.
			bRet = false;
			e.printStackTrace();
		} finally{
			// The stream is closed whether or not parsing failed. An IOException on close is only
			// printed and does not change the returned value.
			if( inStream != null ){
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bRet;
	}

	/**
	 * Returns 0 for null, empty, non-numeric or out-of-range text, and for text with surrounding
	 * spaces, since Integer.parseInt accepts only an optional sign and digits. For example "42"
	 * gives 42, while " 42" and "4.2" give 0. A stored 0 therefore cannot be told apart from a
	 * written zero.
	 */
	public int parseIntValue(String strValue){
		int nVal = 0;
		try{
			nVal = Integer.parseInt(strValue);
		} catch( Exception ex ){
		}
		return nVal;
	}

	/**
	 * Returns 0 when parsing fails, for example for null, empty text or "abc". Float.parseFloat
	 * ignores leading and trailing whitespace, so " 1.5 " gives 1.5, and values beyond float range
	 * become infinity instead of failing.
	 */
	private float parseFloatValue(String strValue){
		float fVal = 0.f;
		try{
			fVal = Float.parseFloat(strValue);
		} catch( Exception ex ){
		}
		return fVal;
	}

	/**
	 * Stays null until some parse on this instance has seen a template start tag.
	 */
	public TemplateData getTemplateData(){
		return m_templateData;
	}

	/**
	 * Returns the field itself, so later parses and releaseParser affect what the caller sees. It
	 * is null before the first Parse(InputStream).
	 */
	public ArrayList<TemplateBaseItemData> getTemplateItemDataList(){
		return m_listTemplateItemData;
	}

	/**
	 * Gives 0 before any Parse, while the list is still null.
	 */
	public int getTemplateItemDataListSize(){
		return (m_listTemplateItemData != null)? m_listTemplateItemData.size() : 0;
	}

	/**
	 * Empties the list in place, which also empties it for callers holding it from
	 * getTemplateItemDataList. m_templateData and m_nTagState are left as they are.
	 */
	public void releaseParser(){
		if( m_listTemplateItemData != null ) m_listTemplateItemData.clear();
	}
	
	// Fixed alpha mask names for specific templates and items; null when none applies
	private String getMaskException(TemplateData templateData, TemplateBaseItemData baseData){
		// The lookup uses the template's group and type, then the item's nItemID and, in some
		// branches, its nX and nY. The else-if chain stops at the first group/type condition that
		// matches, even when that branch's item test then leaves the result null.
		String strAlphaMask = null;
		if( templateData == null || baseData == null){
			return strAlphaMask;
		}
		
		// Example: group 12 with type 114, item 1, gives "new_vid_skyline_l". The same template
		// with item 2 returns null, so the caller keeps the sub-image's earlier mask.
		if( ( templateData.nTemplateGroup == 12 && templateData.nTemplateType == 114 ) || (templateData.nTemplateGroup == 503 && templateData.nTemplateType == 50314 ) ){
			if( baseData.nItemID == 1){
				strAlphaMask = "new_vid_skyline_l";
			}
		}else if( ( templateData.nTemplateGroup == 12 && templateData.nTemplateType == 118 ) || (templateData.nTemplateGroup == 503 && templateData.nTemplateType == 50318 ) ){
			if( baseData.nItemID == 1){
				strAlphaMask = "new_vid_skyline_r";
			}
		}else if( ( templateData.nTemplateGroup == 12 && templateData.nTemplateType == 123 ) || (templateData.nTemplateGroup == 503 && templateData.nTemplateType == 50323 ) ){
			if( baseData.nItemID == 2 || baseData.nItemID == 3 || baseData.nItemID == 4 || baseData.nItemID == 5) { 
				strAlphaMask = "new_vid_skyline_b";
			}
		}else if( ( templateData.nTemplateGroup == 13 && templateData.nTemplateType == 102 ) || (templateData.nTemplateGroup == 503 && templateData.nTemplateType == 50343 ) ){
			// This branch also requires the item to be at nX 0, nY 0. Items 3 and 5 both map to
			// "new_frame_pick_03".
			if( baseData.nX == 0 && baseData.nY == 0 ){
				if( baseData.nItemID == 1){
					strAlphaMask = "new_frame_pick_01";
				}else if(baseData.nItemID == 2){
					strAlphaMask = "new_frame_pick_02";
				}else if(baseData.nItemID == 3){
					strAlphaMask = "new_frame_pick_03";
				}else if(baseData.nItemID == 4){
					strAlphaMask = "new_frame_pick_04";
				}else if(baseData.nItemID == 5){
					strAlphaMask = "new_frame_pick_03";
				}
			}
		}else if( ( templateData.nTemplateGroup == 102 && templateData.nTemplateType == 10231 ) || (templateData.nTemplateGroup == 503 && templateData.nTemplateType == 50331 ) ){
			if( baseData.nItemID == 0){
				strAlphaMask = "vgs_01_04";
			}else if(baseData.nItemID == 1){
				strAlphaMask = "vgs_01_01";
			}
		}else if( ( templateData.nTemplateGroup == 102 && templateData.nTemplateType == 10232 ) || (templateData.nTemplateGroup == 503 && templateData.nTemplateType == 50332 ) ){
			if( baseData.nItemID == 0){
				strAlphaMask = "vgs_02_04";
			}
		}else if( ( templateData.nTemplateGroup == 102 && templateData.nTemplateType == 10233 ) || (templateData.nTemplateGroup == 503 && templateData.nTemplateType == 50333 ) ){
			// Example: group 102 with type 10233, item 6, gives "vgs_03_02" at nX 0, nY 0 and
			// "vgs_03_04" at nX 5, nY 4. At any other position it gives null.
			if( baseData.nItemID == 5 || baseData.nItemID == 6 || baseData.nItemID == 7 || baseData.nItemID == 8 ){
				if( baseData.nX == 5 && baseData.nY == 4 ){
					strAlphaMask = "vgs_03_04";
				}else if( baseData.nX == 0 && baseData.nY == 0 ){
					strAlphaMask = "vgs_03_02";
				}else if( baseData.nX == 4 && baseData.nY == 532 ){
					strAlphaMask = "vgs_03_03";
				}
			}
		}else if( ( templateData.nTemplateGroup == 102 && templateData.nTemplateType == 10234 ) || (templateData.nTemplateGroup == 503 && templateData.nTemplateType == 50334 ) ){
			if( baseData.nItemID == 4 || baseData.nItemID == 5 || baseData.nItemID == 6 || baseData.nItemID == 7  ){
				if( baseData.nX == 0 && baseData.nY == 0 ){
					strAlphaMask = "vgs_04_03";
				}else if( baseData.nX == 261 && baseData.nY == 0 ){
					strAlphaMask = "vgs_04_02";
				}
			}
		}else if( ( templateData.nTemplateGroup == 102 && templateData.nTemplateType == 10236 ) || (templateData.nTemplateGroup == 503 && templateData.nTemplateType == 50336 ) ){
			// Item 11 maps regardless of position. Item 1 needs nX 0, nY 12, and items 3 to 9 need
			// nX 214, nY 78.
			if( baseData.nItemID == 11 ){
				strAlphaMask = "vgs_06_03";
			}else if( baseData.nItemID == 1 ){
				if( baseData.nX == 0 && baseData.nY == 12 ){
					strAlphaMask = "vgs_06_04";
				}
			}else if( baseData.nItemID == 3 || baseData.nItemID == 4 || baseData.nItemID == 5 || baseData.nItemID == 6 || 
					baseData.nItemID == 7 || baseData.nItemID == 8 || baseData.nItemID == 9 ){
				if( baseData.nX == 214 && baseData.nY == 78 ){
					strAlphaMask = "vgs_06_02";
				}
			}
		}else if( ( templateData.nTemplateGroup == 102 && templateData.nTemplateType == 10237 ) || (templateData.nTemplateGroup == 503 && templateData.nTemplateType == 50337 ) ){
			if( baseData.nItemID == 0 ){
				strAlphaMask = "vgs_07_01";
			}else if( baseData.nItemID == 7 ){
				strAlphaMask = "vgs_07_04";
			}
		}else if( ( templateData.nTemplateGroup == 102 && templateData.nTemplateType == 10239 ) || (templateData.nTemplateGroup == 503 && templateData.nTemplateType == 50339 ) ){
			if( baseData.nItemID == 0 ){
				strAlphaMask = "vgs_22_04";
			}
		}else if( ( templateData.nTemplateGroup == 102 && templateData.nTemplateType == 10237 ) || (templateData.nTemplateGroup == 503 && templateData.nTemplateType == 50337 ) ){
			if( baseData.nItemID == 0 ){
				strAlphaMask = "vgs_27_01";
			}else if( baseData.nItemID == 5 ){
				strAlphaMask = "vgs_07_04";
			}
		}else if( templateData.nTemplateGroup == 102 && templateData.nTemplateType == 10231 ){
			if( baseData.nItemID == 0){
				strAlphaMask = "vgs_01_04";
			}else if(baseData.nItemID == 1){
				strAlphaMask = "vgs_01_01";
			}
		}else if( templateData.nTemplateGroup == 102 && templateData.nTemplateType == 10232 ){
			if( baseData.nItemID == 0){
				strAlphaMask = "vgs_02_04";
			}
		}else if( templateData.nTemplateGroup == 102 && templateData.nTemplateType == 10233 ){
			if( baseData.nItemID == 5 || baseData.nItemID == 6 || baseData.nItemID == 7 || baseData.nItemID == 8 ){
				if( baseData.nX == 5 && baseData.nY == 4 ){
					strAlphaMask = "vgs_03_04";
				}else if( baseData.nX == 0 && baseData.nY == 0 ){
					strAlphaMask = "vgs_03_02";
				}else if( baseData.nX == 4 && baseData.nY == 532 ){
					strAlphaMask = "vgs_03_03";
				}
			}
		}else if( templateData.nTemplateGroup == 102 && templateData.nTemplateType == 10234 ){
			if( baseData.nItemID == 4 || baseData.nItemID == 5 || baseData.nItemID == 6 || baseData.nItemID == 7  ){
				if( baseData.nX == 0 && baseData.nY == 0 ){
					strAlphaMask = "vgs_04_03";
				}else if( baseData.nX == 261 && baseData.nY == 0 ){
					strAlphaMask = "vgs_04_02";
				}
			}
		}else if( templateData.nTemplateGroup == 102 && templateData.nTemplateType == 10236 ){
			if( baseData.nItemID == 15 ){
				strAlphaMask = "vgs_06_03";
			}else if( baseData.nItemID == 7 || baseData.nItemID == 8 || baseData.nItemID == 9 || 
				baseData.nItemID == 10 || baseData.nItemID == 11 || baseData.nItemID == 12 || baseData.nItemID == 13){
				if( baseData.nX == 214 && baseData.nY == 78 ){
					strAlphaMask = "vgs_06_02";
				}
			}
		}else if( templateData.nTemplateGroup == 102 && templateData.nTemplateType == 10207 ){
			// Types 10207, 10212 and 10213 appear only in these single-condition branches near the
			// end of the chain.
			if( baseData.nItemID == 0 ){
				strAlphaMask = "vgs_07_01";
			}else if( baseData.nItemID == 17 ){
				strAlphaMask = "vgs_07_04";
			}
		}else if( templateData.nTemplateGroup == 102 && templateData.nTemplateType == 10212 ){
			if( baseData.nItemID == 0 ){
				strAlphaMask = "vgs_22_04";
			}
		}else if( templateData.nTemplateGroup == 102 && templateData.nTemplateType == 10213 ){
			if( baseData.nItemID == 0 ){
				strAlphaMask = "vgs_27_01";
			}else if( baseData.nItemID == 15 ){
				strAlphaMask = "vgs_07_04";
			}
		}
		// The result is null when no branch or item test matched. In that case the ImageEx caller
		// leaves the sub-image mask unchanged.
		return strAlphaMask;
	}
}
