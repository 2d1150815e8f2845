/*
 * Keeps a process-wide list of template type numbers and their section flags, loaded from and
 * saved to XML files under the storage path that SlideTagManager gives. getInstance builds the
 * single instance lazily, and building it loads ViewerTmpltInfo.xml right away. A later
 * loadViewerTmpltInfo(false) reads TmpltInfo.xml and appends each section entry for which
 * isSlideVideoSectionTmplt returns false. If it appended anything, it rewrites
 * ViewerTmpltInfo.xml. isSlideVideoSectionTmplt checks a utility test first, then
 * SlideTagManager's type table, then the loaded list.
 */
package com.jallabex.youframeeditor.data;

import android.app.Activity;

import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ViewerTmpltHelper {

	// for xml parsing
	public static final int XMLTAG_NONE = 0;
	/**
	 * Parser states that record which child tag of an item the next TEXT event belongs to.
	 */
	public static final int XMLTAG_ITEM = 0x1000;
	public static final int XMLTAG_ITEM_TEMPLATE_TYPE = 0x1010;
	public static final int XMLTAG_ITEM_IS_SECTION = 0x1020;

	private static ViewerTmpltHelper mInstance = null;

	public Activity mActiveActivity = null;

	private ArrayList<TmpltInfo> marTmpltInfo;

	/**
	 * An inner, non-static class, so each instance holds a reference to its enclosing helper.
	 */
	class TmpltInfo {
		public int tmplt_type = 0;
		public int is_section = 0;

		TmpltInfo() {
		}

		TmpltInfo(int tmplt_type, int is_section) {
			this.tmplt_type = tmplt_type;
			this.is_section = is_section;
		}
	}

	public ViewerTmpltHelper() {
		marTmpltInfo = new ArrayList<ViewerTmpltHelper.TmpltInfo>();
		loadViewerTmpltInfo(true);
	}

	public static ViewerTmpltHelper getInstance() {
		// Locking on the class keeps two threads from both seeing null and each building an
		// instance.
		synchronized (ViewerTmpltHelper.class) {
			if (mInstance == null) {
				mInstance = new ViewerTmpltHelper();
			}
		}

		return mInstance;
	}

	// bool 값이 true 일때는 ViewerTmpltInfo.xml 파일만을 읽어서 marTmpltInfo 멤버 변수에 저장하고,
	// bool 값이 false 일때는 TmpltInfo.xml 파일을 임시 변수에 읽어서 ViewerTmpltInfo.xml 파일에
	// 필요한 데이터만 marTmpltInfo 멤버변수에 저장하도록 한다.
	public void loadViewerTmpltInfo(boolean bInit) {
		String strTmpltInfoFile = SlideTagManager.getInstance().getStoragePath() + "/YouFrameDevice/PlayList/";

		boolean bSaving = false;

		if (bInit) {
			strTmpltInfoFile += "ViewerTmpltInfo.xml";

			loadViewerTmpltInfo(strTmpltInfoFile, marTmpltInfo);
		} else {
			strTmpltInfoFile += "TmpltInfo.xml";

			ArrayList<TmpltInfo> arTmpltInfo = new ArrayList<TmpltInfo>();
			loadViewerTmpltInfo(strTmpltInfoFile, arTmpltInfo);

			for (int i = 0; i < arTmpltInfo.size(); i++) {
				TmpltInfo tmpltInfo = arTmpltInfo.get(i);

				// isSlideVideoSectionTmplt also scans marTmpltInfo, so a type already loaded with
				// is_section 1 is skipped here, unless the utility test or SlideTagManager's table
				// decides first.
				if (tmpltInfo == null || tmpltInfo.is_section != 1 || isSlideVideoSectionTmplt(tmpltInfo.tmplt_type))
					continue;

				bSaving = true;
				marTmpltInfo.add(tmpltInfo);
			}

			arTmpltInfo.clear();
		}

		// Writes only when at least one entry was appended, so the init load never rewrites the
		// file.
		if (bSaving)
			saveViewerTmpltInfo();
	}

	/**
	 * Items are added at their end tag, and only if tmplt_type parsed to a non-zero value, so
	 * items with no type or type 0 are dropped. Any exception, including a missing file, is logged
	 * and leaves the list holding whatever was added before the failure.
	 */
	public void loadViewerTmpltInfo(String strTmpltInfoFile, ArrayList<TmpltInfo> arTmpltInfo) {
		// parsing
		InputStream input = null;

		try
		{
			input = new BufferedInputStream(new FileInputStream(strTmpltInfoFile));

		    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    factory.setNamespaceAware(true);

		    XmlPullParser xpp = factory.newPullParser();
		    xpp.setInput( input, "utf-8" );

			int eventType = xpp.getEventType();
			int nTagState = XMLTAG_NONE;
			TmpltInfo tmpltInfo = null;

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType != XmlPullParser.START_DOCUMENT) {
					if(eventType == XmlPullParser.START_TAG) {
						String strTag = xpp.getName();

						// Any tag other than the three known ones resets the state, so its text is
						// ignored.
						if (strTag.equals("item")) {
							tmpltInfo = new TmpltInfo();
							nTagState = XMLTAG_ITEM;
						} else if (strTag.equals("tmplt_type")) {
							nTagState = XMLTAG_ITEM_TEMPLATE_TYPE;
						} else if (strTag.equals("is_section")) {
							nTagState = XMLTAG_ITEM_IS_SECTION;
						} else {
							nTagState = XMLTAG_NONE;
						}
					} else if(eventType == XmlPullParser.END_TAG) {
						String strTag = xpp.getName();

						if (strTag.equals("item")) {
							if (tmpltInfo != null) {
								if (tmpltInfo.tmplt_type != 0)
									arTmpltInfo.add(tmpltInfo);
							}

							tmpltInfo = null;
						}
					} else if(eventType == XmlPullParser.TEXT) {
						String strValue = xpp.getText();

						if (tmpltInfo != null) {
							switch (nTagState) {
							case XMLTAG_ITEM_TEMPLATE_TYPE:
								tmpltInfo.tmplt_type = YouFrameUtils.getSafeInteger(strValue);
								break;
							case XMLTAG_ITEM_IS_SECTION:
								tmpltInfo.is_section = YouFrameUtils.getSafeInteger(strValue);
								break;
							}
						}

						// The state resets after every text event, so only the text right after a
						// known start tag is used. Whitespace between tags then meets NONE and is
						// ignored.
						nTagState = XMLTAG_NONE;
					}
				}

				eventType = xpp.next();
			}
		}
		catch(Exception e)
		{
			DebugLog.elog(e.toString());
		}
		finally
		{
			if ( input != null ) {
				try { input.close(); }
				catch (IOException ex) { DebugLog.elog( ex.toString() ); }
			}
		}
	}

	public void saveViewerTmpltInfo() {
		// Builds the whole document in memory from marTmpltInfo and skips null entries. The old
		// file is removed before the new bytes are written.
		String strTmpltInfoFile = SlideTagManager.getInstance().getStoragePath() + "/YouFrameDevice/PlayList/" + "ViewerTmpltInfo.xml";

 		StringBuffer strXMLBuf = new StringBuffer();
 		strXMLBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
 		strXMLBuf.append("<YouFrame version=\"0.1\" xmlns:jallabex=\"http://vendor.example/\">\n");

		for (int i = 0; i < marTmpltInfo.size(); i++) {
			TmpltInfo tmpltInfo = marTmpltInfo.get(i);

			if (tmpltInfo == null)
				continue;

			strXMLBuf.append("\t<item>\n");
			strXMLBuf.append("\t\t<tmplt_type>" + tmpltInfo.tmplt_type + "</tmplt_type>\n");
			strXMLBuf.append("\t\t<is_section>" + tmpltInfo.is_section + "</is_section>\n");
			strXMLBuf.append("\t</item>\n");
		}

 		strXMLBuf.append("</YouFrame>");

 		String strXML = strXMLBuf.toString();
 		byte[] xmlbyte = null;

 		try {
			xmlbyte = strXML.getBytes("utf-8");
		} catch(UnsupportedEncodingException e) {
			DebugLog.elog(e.toString());
			return;
		}

 		FileOutputStream fos = null;
 		BufferedOutputStream bos = null;

 		try {
			xmlbyte = strXML.getBytes("utf-8");

			YouFrameUtils.removeFile(strTmpltInfoFile);

			fos = new FileOutputStream(new File(strTmpltInfoFile));
			bos = new BufferedOutputStream(fos);

			bos.write(xmlbyte);
			bos.flush();

			bos.close();
		} catch (UnsupportedEncodingException e) {
			DebugLog.log(e.toString());
		} catch (FileNotFoundException e) {
			DebugLog.log(e.toString());
		} catch (IOException e) {
			DebugLog.log(e.toString());
		}
	}

	/**
	 * Returns true when the utility test says the type includes video. Otherwise, if
	 * SlideTagManager's table is null the result is false. If the table has an entry for the type,
	 * the first such entry decides by its section or video flag. Only when the table has no entry
	 * does the first matching loaded entry decide by is_section, and a type found nowhere gives
	 * false.
	 */
	public boolean isSlideVideoSectionTmplt(int nTmpltType) {
		if (YouFrameUtils.isSlideIncludeVideo(nTmpltType))
			return true;

		ArrayList<TemplateTypeData> typeDataList = SlideTagManager.getInstance().getTemplateTypeDataArray();

		if (typeDataList == null)
			return false;

		for (int j = 0; j < typeDataList.size(); j++) {
			TemplateTypeData templateTypeData = typeDataList.get(j);
			if ( templateTypeData == null || templateTypeData.nTemplateType != nTmpltType )
				continue;

			if ((templateTypeData.nIsSection == 1) || (templateTypeData.nIsVideo == 1))
				return true;
			else
				return false;
		}

		for (int i = 0; i < marTmpltInfo.size(); i++) {
			TmpltInfo tmpltInfo = marTmpltInfo.get(i);

			if (tmpltInfo == null || tmpltInfo.tmplt_type != nTmpltType)
				continue;

			if (tmpltInfo.is_section == 1)
				return true;
			else
				return false;
		}

		return false;
	}
}
