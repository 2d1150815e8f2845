/*
 * Loads and saves a two-level structure of folders that each hold a list of templates. Parsing
 * works like a state machine: folder and template start tags open new objects, child tags set
 * m_nTagState, TEXT fills whichever object is open, and end tags attach a template to the current
 * folder and a folder to the result list. saveMySlideFolderDataList writes the same tag set back
 * to a fixed file name under the given path, first into a .tmp file that is then renamed, so files
 * it writes can be read again by Parse.
 */
package com.jallabex.youframeeditor.parser;

import com.jallabex.youframeeditor.data.SubItemFolderData;
import com.jallabex.youframeeditor.data.TemplateFolderData;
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
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TemplateMySlideParser {
	public static final String TAG = "TemplateGroupDefineParser";
	
	public static final int XMLTAG_NONE = 0;
	public static final int XMLTAG_YOUFRAME = 0x1000;
	public static final int XMLTAG_ITEM_FOLDER = 0x1100;
	public static final int XMLTAG_ITEM_FOLDER_NAME = 0x1110;
	public static final int XMLTAG_ITEM_FOLDER_ROOT = 0x1120;
	public static final int XMLTAG_ITEM_TEMPLATE = 0x1200;
	public static final int XMLTAG_ITEM_TEMPLATE_GROUP = 0x1210;
	public static final int XMLTAG_ITEM_TEMPLATE_ID = 0x1220;
	public static final int XMLTAG_ITEM_TEMPLATE_TYPE = 0x1230;
	public static final int XMLTAG_ITEM_TEMPLATE_FILENAME = 0x1240;
	public static final int XMLTAG_ITEM_TEMPLATE_STEP = 0x1250;
		
	/**
	 * Top-level result of a parse; each folder's arSubItemFolderData holds the templates nested in
	 * it, in file order.
	 */
	public ArrayList<TemplateFolderData> m_templateFolderData = null;
	
	/**
	 * Unlike TEXT in the sibling parsers, TEXT here does not reset the state; end tags do.
	 * Whitespace between elements therefore arrives after an end tag (NONE) or after a folder or
	 * template start, neither of which the TEXT switch handles, so it is ignored.
	 */
	private int m_nTagState = XMLTAG_NONE;
	
	public boolean Parse(String strFile) {
		boolean bParseResult = false;
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(strFile));
			bParseResult = Parse(is);
		} catch (FileNotFoundException e) {
			bParseResult = false;
		}
		return bParseResult;
	}
	
	public boolean Parse(ByteBuffer pByteBuffer) {
		InputStream is = YouFrameUtils.ByteBufferToInputStream(pByteBuffer);
		return Parse(is);
	}
	
	private boolean Parse(InputStream is) {
		boolean bParseResult = true;
		// At most one folder and one template are open at a time; a new start tag of the same kind
		// replaces the open object.
		TemplateFolderData pTemplateFolderData = null;
		SubItemFolderData pSubItemFolderData = null;
		m_templateFolderData = new ArrayList<TemplateFolderData>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(is,"utf-8");
            
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
            	switch(eventType) {
            	case XmlPullParser.START_DOCUMENT :
            		break;
            	case XmlPullParser.START_TAG : {
            		String strName = xpp.getName();
            		if(strName.equals("folder")) {
            			pTemplateFolderData = new TemplateFolderData();   
            			m_nTagState = XMLTAG_ITEM_FOLDER;
            		}
            		else if (strName.equals("folder_name")) {
            			m_nTagState = XMLTAG_ITEM_FOLDER_NAME;
            		}
            		else if (strName.equals("folder_root")) {
            			m_nTagState = XMLTAG_ITEM_FOLDER_ROOT;
            		}
            		else if (strName.equals("template")) {
            			pSubItemFolderData = new SubItemFolderData();
            			m_nTagState = XMLTAG_ITEM_TEMPLATE;
            		}
            		else if (strName.equals("template_group")) {
            			m_nTagState = XMLTAG_ITEM_TEMPLATE_GROUP;
            		}
            		else if (strName.equals("template_id")) {
            			m_nTagState = XMLTAG_ITEM_TEMPLATE_ID;
            		}
            		else if (strName.equals("template_type")) {
            			m_nTagState = XMLTAG_ITEM_TEMPLATE_TYPE;
            		}
            		else if (strName.equals("template_name")) {
            			m_nTagState = XMLTAG_ITEM_TEMPLATE_FILENAME;
            		}
            		else if (strName.equals("templete_steps")) {
            			m_nTagState = XMLTAG_ITEM_TEMPLATE_STEP;
            		}
            		else {
            			m_nTagState = XMLTAG_NONE;
            		}
            	}
            		break;
            	case XmlPullParser.TEXT : {
            		String strData = xpp.getText();
            		switch(m_nTagState) {
            		case XMLTAG_ITEM_FOLDER_NAME :
            			// The null checks drop child text that appears outside its folder or
            			// template instead of throwing; non-numeric text for the integer fields
            			// still throws and ends the parse with false.
            			if(pTemplateFolderData != null)
            				pTemplateFolderData.strFolderName = strData;
            			break;
            		case XMLTAG_ITEM_FOLDER_ROOT :
            			if(pTemplateFolderData != null)
            				pTemplateFolderData.nFolderRoot = Integer.parseInt(strData);
            			break;
            		case XMLTAG_ITEM_TEMPLATE_GROUP :
            			if(pSubItemFolderData != null)
            				pSubItemFolderData.nTemplateGroup = Integer.parseInt(strData);
            			break;
            		case XMLTAG_ITEM_TEMPLATE_ID :
            			if(pSubItemFolderData != null)
            				pSubItemFolderData.strTemplateID = strData;
            			break;
            		case XMLTAG_ITEM_TEMPLATE_TYPE :
            			if(pSubItemFolderData != null)
            				pSubItemFolderData.nTemplateType = Integer.parseInt(strData);
            			break;
            		case XMLTAG_ITEM_TEMPLATE_FILENAME :
            			if(pSubItemFolderData != null)
            				pSubItemFolderData.strTemplateFileName = strData;
            			break;
            		case XMLTAG_ITEM_TEMPLATE_STEP :
            			if(pSubItemFolderData !=null)
            				pSubItemFolderData.nTemplateSteps = Integer.parseInt(strData);            		
            			break;
            		}
            	}
            		break;
            	case XmlPullParser.END_TAG : {
            		m_nTagState = XMLTAG_NONE;
            		String strName = xpp.getName();
            		if(strName.equals("folder")) {
            			// A folder is listed only at its end tag, after all its templates have
            			// been attached to it.
            			m_templateFolderData.add(pTemplateFolderData);
            			pTemplateFolderData = null;
            		}
            		else if (strName.equals("template")) {
            			// A template is attached to the folder open at its end tag; a template
            			// outside any folder finds pTemplateFolderData null, throws, and the parse
            			// returns false.
            			pTemplateFolderData.arSubItemFolderData.add(pSubItemFolderData);
            			pSubItemFolderData = null;
            		}
            	}
            		break;
            	}
            	eventType = xpp.next();
            }
		}
		catch(Exception e) {
			// Errors are turned into a false result; folders already completed remain in
			// m_templateFolderData.
			bParseResult = false;
			e.printStackTrace();
		}
		finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bParseResult;
	}
	
	public ArrayList<TemplateFolderData> getTemplateFolderDataArray() {
		return m_templateFolderData;
	}
	public void releaseParser()
	{
		// Clears rather than nulls, so a list obtained from getTemplateFolderDataArray becomes
		// empty as well.
		if(m_templateFolderData!=null)
			m_templateFolderData.clear();
	}
	/**
	 * Serialises the folders and their templates into the XML layout Parse reads. A null list
	 * writes nothing, and every error is only logged, so callers cannot tell whether the save
	 * succeeded.
	 */
	public static void saveMySlideFolderDataList(String sdCardPath, ArrayList<TemplateFolderData> arTemplateFolderData) 
	{
		if(arTemplateFolderData != null) {
			// For sdCardPath "/sdcard" the target is
			// "/sdcard/YouFrameDevice/SaveTemplate/myslidedata2.xml"; if that directory does not
			// exist, opening the .tmp file throws FileNotFoundException, which is only logged.
			String strXMLSrcFilePath = sdCardPath + "/YouFrameDevice/SaveTemplate/"
	                 + "myslidedata2.xml";
			//1.save folder data to xml
			StringBuffer strBufXml = new StringBuffer();
			strBufXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			strBufXml.append("<YouFrame version=\"0.1\" xmlns:jallabex=\"http://vendor.example/\">\n");
				for(int i=0;i<arTemplateFolderData.size();i++)
				{
					TemplateFolderData templateFolderData = arTemplateFolderData.get(i);
					// Null folders and null templates are skipped, so the file can contain fewer
					// entries than the list.
					if(templateFolderData!=null)
					{		
						strBufXml.append("\t<folder>\n");
												
						// Folder and template names go through makeXmlString before insertion,
						// while the template ID and the numeric fields are written as they are.
						String strFolderName = YouFrameUtils.makeXmlString(templateFolderData.strFolderName);						
						strBufXml.append("\t\t<folder_name>"+strFolderName+"</folder_name>\n");
						strBufXml.append("\t\t<folder_root>" + templateFolderData.nFolderRoot+"</folder_root>\n");
						for(int j=0;j<templateFolderData.arSubItemFolderData.size();j++)
						{
							SubItemFolderData subItemFolderData = templateFolderData.arSubItemFolderData.get(j);
							if(subItemFolderData != null)
							{
								// The leading space and tabs only affect layout; Parse ignores
								// whitespace between tags.
								strBufXml.append(" \t\t<template>\n");
								strBufXml.append(" \t\t\t<template_group>" + subItemFolderData.nTemplateGroup +"</template_group>\n");
								strBufXml.append(" \t\t\t<template_id>" + subItemFolderData.strTemplateID + "</template_id>\n");
								strBufXml.append(" \t\t\t<template_type>" + subItemFolderData.nTemplateType + "</template_type>\n");
								String strTemplateName = YouFrameUtils.makeXmlString(subItemFolderData.strTemplateFileName);
								strBufXml.append(" \t\t\t<template_name>" +  strTemplateName+"</template_name>\n");
								strBufXml.append(" \t\t\t<templete_steps>" + subItemFolderData.nTemplateSteps+"</templete_steps>\n");
								strBufXml.append(" \t\t</template>\n");
							}
						}
						strBufXml.append("\t</folder>\n");
					}
				}
			strBufXml.append("</YouFrame>");
			String strXML = strBufXml.toString();
			try{
				strXML.getBytes("utf-8");
			}
			catch(UnsupportedEncodingException e){
				DebugLog.log(e.toString());
			}
			
			FileOutputStream fos;
			BufferedOutputStream bos;
			try{
				// Encoded as UTF-8 to match the encoding named in the XML declaration and the
				// "utf-8" that Parse reads with.
				byte[] xmlbyte = strXML.getBytes("utf-8");
				File tmpFile = new File(strXMLSrcFilePath + ".tmp");
				fos = new FileOutputStream(tmpFile);
				bos = new BufferedOutputStream(fos);
				bos.write(xmlbyte);
				bos.flush();
				// Closing before the rename ensures the renamed file holds every byte written.
				bos.close();
				//2.replace old xml file only after the new one is written
				if(YouFrameUtils.FileExists(strXMLSrcFilePath)) {
					YouFrameUtils.removeFile(strXMLSrcFilePath);
				}
				// renameTo signals failure by returning false rather than throwing, and that case
				// is only logged.
				if(!tmpFile.renameTo(new File(strXMLSrcFilePath))) {
					DebugLog.log("rename failed: " + tmpFile.getPath());
				}
			}
			catch(UnsupportedEncodingException e){
				DebugLog.log(e.toString());
			} catch (FileNotFoundException e) {					
				DebugLog.log(e.toString());
			} catch (IOException e) {	
				DebugLog.log(e.toString());
			}
		}
	}
}
