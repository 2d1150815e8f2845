/*
 * Builds an XML description of a template from its header data and its list of items, and one
 * constructor also prepares the resource files first. Each constructor stores the storage root,
 * the template data and the item list, then calls XmlItem, which runs XMLWrite2 to rebuild fullxml
 * from scratch; returnXML hands that string back. The six-argument constructor walks the items
 * before writing. It copies default images into the template's resource folder, clears their
 * default flags, and counts resources that are present or flagged as new fonts; that count goes
 * into the header. The backup flag decides whether each resource's default and new-resource values
 * are written as stored or as zeros.
 */
package com.jallabex.youframeeditor.controls;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds the inputs and the string buffers for one XML document; the buffers are instance fields,
 * so building is not meant to run on two threads at once for the same object.
 */
public class TemplateInfo {
	/**
	 * Supplies the header values (id, name, type, group and sheet fields) and the template id used
	 * in every resource folder path.
	 */
	TemplateData mTemplateData = null;
	/**
	 * Items are written in list order, and both passes skip null entries and entries with a null
	 * type. The type string chooses the cast, so an entry whose type string doesn't match its
	 * class throws ClassCastException.
	 */
	ArrayList<TemplateBaseItemData>mTemplateItemDataList = null;
	/**
	 * Storage root put in front of every resource path, as in root + "/YouFrameDevice/Temp/" +
	 * template id + "/resource/" + file name.
	 */
	private String msdCardPath;
	
	 /**
	  * Header part of the document, rebuilt on each XMLWrite2 call.
	  */
	 private String xml;
	 /**
	  * Buffer for one Image, Border, Video, News, Weather or ImageEx item; it is reassigned at the
	  * start of each such item, so nothing carries over between items.
	  */
	 private String xml2;
	 /**
	  * Buffer for one Text item, reassigned for each Text item.
	  */
	 private String xml3 = null;
	 /**
	  * Whole document; each constructor fills it by calling XmlItem before returning.
	  */
	 private String fullxml = null;
	 
	 /**
	  * Value written to template_download_resrc_cnt. Only the six-argument constructor increments
	  * it, so the other two constructors write 0.
	  */
	 private int mDownlodRscCnt = 0;
	 /**
	  * When true, each resource's stored is_default and new_resource values are written. When
	  * false, they are written as 0 or left out, depending on the item type. Only the
	  * three-argument constructor sets it true.
	  */
	 private boolean mbXmlBackup = false;
	 /**
	  * Lets sub-text output drop the default font size and color; it is read only when mbXmlBackup
	  * is false.
	  */
	 private boolean mbSupportFontDefaultValue = false;
	  
	
	 /**
	  * Backup-mode constructor: it does no file copying or counting, so the download count stays 0
	  * and resource flags go out as stored.
	  */
	 public TemplateInfo(final String sdCardPath, final TemplateData templateData, final ArrayList<TemplateBaseItemData> templateBaseItemData) {
		 msdCardPath = sdCardPath;
		 mTemplateData = templateData;
		 mTemplateItemDataList = templateBaseItemData;
		 mbXmlBackup = true;
		 
		 if("102".equals("102"))
		 {
			 mbSupportFontDefaultValue = false;
		 }
		 
		 // Builds the document right away so that returnXML has a result as soon as the object
		 // exists.
		 XmlItem();
	}
   
	 /**
	  * Non-backup constructor that touches no files. Every Image and Border src_url gets
	  * is_default and new_resource of 0, and every Text src_url gets is_default 0.
	  */
	 public TemplateInfo(final String sdCardPath, final String tmpltPath, final boolean bSupportFontDefaultValue, final TemplateData templateData, final ArrayList<TemplateBaseItemData> templateBaseItemData) {
		 msdCardPath = sdCardPath;
		 mTemplateData = templateData;
		 mTemplateItemDataList = templateBaseItemData;
		 mbSupportFontDefaultValue = bSupportFontDefaultValue;
		 
		 if("102".equals("102"))
		 {
			 mbSupportFontDefaultValue = false;
		 }
		 
		 XmlItem();
	}
	 	 
	/**
	 * Prepares the resource folder, then writes the XML in non-backup mode. bPreview picks the
	 * Temp folder or the SaveTemplate folder, for both copying and the existence check.
	 */
	public TemplateInfo(final String sdCardPath, final String tmpltPath, final boolean bSupportFontDefaultValue, final TemplateData templateData,
			final ArrayList<TemplateBaseItemData> templateBaseItemData, final boolean bPreview) {
		msdCardPath = sdCardPath;
		mTemplateData = templateData;
		mTemplateItemDataList = templateBaseItemData;
		mbSupportFontDefaultValue = bSupportFontDefaultValue;
		
		mbSupportFontDefaultValue = false;
		
		// This counting pass must finish before XmlItem runs, because the header copies
		// mDownlodRscCnt when it is composed.
		for(int i=0;i<mTemplateItemDataList.size();i++){
			TemplateBaseItemData data = mTemplateItemDataList.get(i);
			if(data == null || data.strItemType == null){
				continue;
			}
			if(data.strItemType.compareTo("Text")==0)
			{
				TemplateTextItemData itemData = (TemplateTextItemData)data;
				if (itemData.strSrcUrl != null && itemData.strSrcUrl.length() > 0) {
					
					// The copy comes before the existence test, so a default image that was just
					// copied counts as present. Clearing the flag changes the caller's item, so
					// later passes treat the image as an ordinary resource.
					if(itemData.nIsDefault == 1)
					{
						copyDefaultImage(itemData.strSrcUrl, bPreview);
						itemData.nIsDefault = 0;
					}
					
					// Counts once per reference: two items that name the same existing file add 2.
					if(isImageResourceExist(itemData.strSrcUrl, bPreview))
					{
						mDownlodRscCnt++;
					}
				}
				if (itemData.strFontType != null) {
					// Bit 0x0002 of nNewResource marks a new font. A value of 3 (binary 11) adds
					// one, and 1 adds nothing. Fonts are counted only when strFontType is
					// non-null, with no check for a file.
					if((itemData.nNewResource & 0x0002 ) ==  0x0002 )
					{
						mDownlodRscCnt++;
					}
				}
			}
			else if(data.strItemType.equals("Image"))
			{
				// Each entry with a non-empty URL is copied if it is a default, has its flag
				// cleared, and is counted if its file exists. Null entries and entries with an
				// empty URL are skipped.
				for (int j = 0; j < ((TemplateImageItemData)data).listSrcUrl.size(); j++)
            	{
					SrcUrlItem urlItem = (((TemplateImageItemData)data).listSrcUrl.get(j));
					if (urlItem != null) {
						if (urlItem.strSrcUrl != null && urlItem.strSrcUrl.length() > 0) {
							if (urlItem.nIsDefault == 1)
							{
								copyDefaultImage(urlItem.strSrcUrl, bPreview);
								urlItem.nIsDefault = 0;
							}
							if(isImageResourceExist(urlItem.strSrcUrl, bPreview))
							{
								mDownlodRscCnt++;
							}				
						}
					}
            	}
			}
			else if(data.strItemType.equals("Border"))
			{
				// Border URLs get the same copy, clear and count steps as Image URLs.
				for (int j = 0; j < ((TemplateBorderItemData)data).listSrcUrl.size(); j++)
            	{
					SrcUrlItem urlItem = (((TemplateBorderItemData)data).listSrcUrl.get(j));
					if (urlItem != null) {
						if (urlItem.strSrcUrl != null && urlItem.strSrcUrl.length() > 0) {
							if (urlItem.nIsDefault == 1)
							{
								copyDefaultImage(urlItem.strSrcUrl, bPreview);
								urlItem.nIsDefault = 0;
							}
							if(isImageResourceExist(urlItem.strSrcUrl, bPreview))
							{
								mDownlodRscCnt++;
							}				
						}
					}
            	}
			}
			else if(data.strItemType.equals("News") || data.strItemType.equals("Weather") || data.strItemType.equals("ImageEx"))
			{
				// The three group-based types share one walk over sub-item groups; the type string
				// only chooses which cast supplies the group list.
				ArrayList<SubItemGroupData> arSubItemGroupData = null;
				
				if(data.strItemType.equals("News"))
				{
					TemplateNewsItemData itemData = (TemplateNewsItemData)data;
					// An item without a group list is skipped whole and adds nothing to the count.
					if(itemData == null || itemData.arSubItemGroupData == null)
						continue;
					arSubItemGroupData = itemData.arSubItemGroupData;
				}
				else if(data.strItemType.equals("Weather"))
				{
					TemplateWeatherItemData itemData = (TemplateWeatherItemData)data;
					if(itemData == null || itemData.arSubItemGroupData == null)
						continue;			
					arSubItemGroupData = itemData.arSubItemGroupData;
				}
				else if(data.strItemType.equals("ImageEx"))
				{
					TemplateImageExItemData itemData = (TemplateImageExItemData)data;
					if(itemData == null || itemData.arSubItemGroupData == null)
						continue;			
					arSubItemGroupData = itemData.arSubItemGroupData;
				}
				
				// The list is non-null here, since each branch above either assigns it or
				// continues.
				for (int k = 0; k < arSubItemGroupData.size(); k++) {
					SubItemGroupData subItemGroupData = (SubItemGroupData)(arSubItemGroupData.get(k));
					if (subItemGroupData == null || subItemGroupData.arSubItemImageData == null)
						continue;
					
					// Sub images get the same copy, clear and count steps as top-level image URLs.
					for (int kk = 0; kk < subItemGroupData.arSubItemImageData.size(); kk++) {
						SubItemImageData subItemImageData = (SubItemImageData)(subItemGroupData.arSubItemImageData.get(kk));
						if (subItemImageData == null || subItemImageData.strSrcUrl == null || subItemImageData.strSrcUrl.length() == 0)
							continue;
						
						if(subItemImageData.nIsDefault == 1)
						{
							copyDefaultImage(subItemImageData.strSrcUrl, bPreview);
							subItemImageData.nIsDefault = 0;
						}
						
						if(isImageResourceExist(subItemImageData.strSrcUrl, bPreview))
						{
							mDownlodRscCnt++;
						}
					}
					
					// Sub texts are counted only by the new-font bit, with no file check. Entries
					// with a null or empty font type are skipped.
					for (int kk = 0; subItemGroupData.arSubItemTextData != null && kk < subItemGroupData.arSubItemTextData.size(); kk++) {
						SubItemTextData subItemTextData = (SubItemTextData)(subItemGroupData.arSubItemTextData.get(kk));
						if (subItemTextData == null || subItemTextData.strFontType == null || subItemTextData.strFontType.length() == 0)
							continue;
						
						if((subItemTextData.nNewResource & 0x0002 ) ==  0x0002 )
						{
							mDownlodRscCnt++;
						}
					}

				}
			}
		}
		XmlItem();
	}
    	
	/**
	 * Copies a default image into the template's resource folder only when it is not already
	 * there, so an existing file is never overwritten. The source is searched in ETC, then
	 * BackGround, then Border, and the first match is used. If no folder has the file, nothing is
	 * copied and no error is raised.
	 */
	private void copyDefaultImage(String filename, boolean bPreview) {
		String dst = msdCardPath;
		if(bPreview)
		{
			dst += "/YouFrameDevice/Temp/" + mTemplateData.strTemplateID + "/resource/" + filename;
		}
		else
		{
			dst += "/YouFrameDevice/SaveTemplate/" + mTemplateData.strTemplateID + "/resource/" + filename;
		}
			
		if(!YouFrameUtils.FileExists(dst))
		{
			// Each later lookup runs only if the earlier candidate was missing, so a name found in
			// ETC hides files with the same name in the other two folders.
			String src = msdCardPath + "/YouFrameDevice/DefaultResource/Image/ETC/" + filename;
			if(!YouFrameUtils.FileExists(src))
				src = msdCardPath + "/YouFrameDevice/DefaultResource/Image/BackGround/" + filename;
			if(!YouFrameUtils.FileExists(src))
				src = msdCardPath + "/YouFrameDevice/DefaultResource/Image/Border/" + filename;
						
			if(YouFrameUtils.FileExists(src))
				YouFrameUtils.copyFile(src, dst);
		}
	}
	
	/**
	 * Reports whether the file is in the resource folder chosen by bPreview. It builds the same
	 * path as copyDefaultImage, so the two must stay in step or counting will check the wrong
	 * place.
	 */
	private boolean isImageResourceExist(final String filename, boolean bPreview)
	{
		boolean bReturn = false;
		
		String dst = msdCardPath;
		if(bPreview)
		{
			dst += "/YouFrameDevice/Temp/" + mTemplateData.strTemplateID + "/resource/" + filename;
		}
		else
		{
			dst += "/YouFrameDevice/SaveTemplate/" + mTemplateData.strTemplateID + "/resource/" + filename;
		}
		
		bReturn = YouFrameUtils.FileExists(dst);
		
		return bReturn;
		
	}
    
    /**
     * Public rebuild entry: each call replaces fullxml and stamps a fresh update date. Text items
     * are normalized during writing, so a second call yields the same new_resource values.
     */
    public void XmlItem(){

        	XMLWrite2();
       }
      
    public void XMLWrite2(){
          
          // The update date is 14 digits, year through seconds, taken in the default time zone.
          SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
          String updateDate = formatter.format(new Date(System.currentTimeMillis()));

          // xml header
          String title = YouFrameUtils.makeXmlString(mTemplateData.strTemplateName);
          
          // The template name is escaped through makeXmlString; the id, type and group are written
          // as they are.
          xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + "<YouFrame version=\"0.1\" xmlns:jallabex=\"http://jallabex.com/\">\n" +
          			"<template>\n" +
          			"<template_id>" + mTemplateData.strTemplateID + "</template_id>\n" +
          			"<template_update_date>"+ updateDate + "</template_update_date>\n" +
          			"<template_type>"+ mTemplateData.nTemplateType + "</template_type>\n" +
          			"<template_group>"+ mTemplateData.nTemplateGroup + "</template_group>\n" +
          			"<template_name>"+ title + "</template_name>\n" +
          			"<template_download_resrc_cnt>" + mDownlodRscCnt + "</template_download_resrc_cnt>\n";
          
          // Each sheet tag is written only when its value is not empty according to isEmpty;
          // otherwise the tag is left out.
          if(!YouFrameUtils.isEmpty(mTemplateData.strGoogleSheetId)){
        	  xml = xml + "<template_gsheet_id>" + mTemplateData.strGoogleSheetId +"</template_gsheet_id>\n";
          }
          if(!YouFrameUtils.isEmpty(mTemplateData.strGoogleSheetVer)){
        	  xml = xml + "<template_gsheet_ver>" + mTemplateData.strGoogleSheetVer +"</template_gsheet_ver>\n";
          }
          if(!YouFrameUtils.isEmpty(mTemplateData.strGoogleSheetVideo)){
        	  xml = xml + "<template_gsheet_video>" + mTemplateData.strGoogleSheetVideo +"</template_gsheet_video>\n";
          }
          xml = xml + "</template>\n";
          
          // fullxml starts from the finished header; each item's text is then appended in list
          // order, and the root closes at the end.
          fullxml = xml;
          
          for(int i=0;i<mTemplateItemDataList.size();i++){
        	  TemplateBaseItemData itemdata = mTemplateItemDataList.get(i);
        	  
        	  if(itemdata == null || itemdata.strItemType == null){
        		  continue;
        	  }
        	  
        	  if(itemdata.strItemType.equals("Image")){
        		  //TemplateImageItemData에 들어있는 자원에 대해서는 새로운 자원인지 아닌지에 대해 아래의 xml tag를 작성해야 한다.

        		  TemplateImageItemData imageData = (TemplateImageItemData)itemdata;
        		  
        		  // Every Image item starts with its id, type and z-order, whatever else it holds.
        		  xml2 = "<item>\n" +
        					"<item_id>" + imageData.nItemID + "</item_id>\n" +
        					"<item_type>"+ imageData.strItemType + "</item_type>\n" +
        			  		"<z-order>" + imageData.nZOrder + "</z-order>\n";
        		  
        		 
        		  
        		  // Only non-null entries with a non-empty URL produce a src_url, is_default and
        		  // new_resource triple, repeated per URL. For example, two URLs give two src_url
        		  // tags inside one item.
        		  if (imageData.listSrcUrl != null && imageData.listSrcUrl.size() > 0) {
        			  for (int k = 0; k < imageData.listSrcUrl.size(); k++)
        			  {
        				  SrcUrlItem urlItem = (imageData.listSrcUrl.get(k));
        				  if (urlItem == null) {
        					  continue;
        				  }
        				  
        				  if (urlItem.strSrcUrl != null && urlItem.strSrcUrl.length() > 0) 
        				  {
        					  String srcurl = YouFrameUtils.makeXmlString(urlItem.strSrcUrl);
        					  // In backup mode the stored flags are kept. Otherwise both are
        					  // forced to 0, whatever the entry holds.
        					  if(mbXmlBackup)
        					  {
        						  xml2 = xml2 + "<src_url>"+ srcurl + "</src_url>\n"
        								  	+ "<is_default>" + urlItem.nIsDefault + "</is_default>\n"
        								  	+ "<new_resource>" + urlItem.nNewResource + "</new_resource>\n" ;
        					  }
        					  else
        					  {
        						  xml2 = xml2 + "<src_url>"+ srcurl + "</src_url>\n"
  								  	+ "<is_default>" + 0 + "</is_default>\n"
  								  	+ "<new_resource>" + 0 + "</new_resource>\n" ;
        					  }
        				  }
        			  }  
        		  }
        		  
        		  // Slide effect and slide time are always written, even when zero.
        		  xml2 = xml2 + "<image_slide_effect>" + imageData.nSlideEffect + "</image_slide_effect>\n"
    			  				+ "<image_slide_time>" + imageData.nSlideTime + "</image_slide_time>\n";
        		  
        		  if(imageData.strBGColor != null)
        		  {
        			  xml2 = xml2 + "<bg_color>" + imageData.strBGColor + "</bg_color>\n";
        		  }
        		  
        		  if(imageData.strAlphaMask != null)
        		  {
        			  xml2 = xml2 + "<alpha_mask>" + imageData.strAlphaMask + "</alpha_mask>\n";
        		  }
        		  
        		  // obj_lock appears only when the item is locked (non-zero). The password is
        		  // escaped and written only when it is non-empty.
        		  if(imageData.nLocked !=0)
        			{
        				xml2 = xml2 + "<obj_lock>" + imageData.nLocked + "</obj_lock>\n" ;
        			}
        		  
        		  if(!YouFrameUtils.isEmpty(imageData.strPassword))
        			{
        				xml2 = xml2 + "<lock_password>" + YouFrameUtils.makeXmlString(imageData.strPassword) + "</lock_password>\n";
        			}
            			 
        		  xml2 = xml2 +"</item>\n";
        		  
        		  fullxml = fullxml.concat(xml2);
        	  }
        	  else if(itemdata.strItemType.equals("Border")){
        		  TemplateBorderItemData borderData = (TemplateBorderItemData)itemdata;
        		  
        		  // Border items follow the Image layout but carry no slide, color, mask or lock
        		  // tags.
        		  xml2 = "<item>\n" +
        					"<item_id>" + borderData.nItemID + "</item_id>\n" +
        					"<item_type>"+ borderData.strItemType + "</item_type>\n" +
        			  		"<z-order>" + borderData.nZOrder + "</z-order>\n";
        		  
        		 
        		  
        		  if (borderData.listSrcUrl != null && borderData.listSrcUrl.size() > 0) {
        			  for (int k = 0; k < borderData.listSrcUrl.size(); k++)
        			  {
        				  SrcUrlItem urlItem = (borderData.listSrcUrl.get(k));
        				  if (urlItem == null) {
        					  continue;
        				  }
        				  if (urlItem.strSrcUrl != null && urlItem.strSrcUrl.length() > 0) 
        				  {
        					  String srcurl = YouFrameUtils.makeXmlString(urlItem.strSrcUrl);
        					  if(mbXmlBackup)
        					  {
        						  xml2 = xml2 + "<src_url>"+ srcurl + "</src_url>\n"
        								  	+ "<is_default>" + urlItem.nIsDefault + "</is_default>\n"
        								  	+ "<new_resource>" + urlItem.nNewResource + "</new_resource>\n" ;
        					  }
        					  else
        					  {
        						  xml2 = xml2 + "<src_url>"+ srcurl + "</src_url>\n"
  								  	+ "<is_default>" + 0 + "</is_default>\n"
  								  	+ "<new_resource>" + 0 + "</new_resource>\n" ;
        					  }
        				  }
        			  }  
        		  }
            			 
        		  xml2 = xml2 +"</item>\n";
        		  
        		  fullxml = fullxml.concat(xml2);
        	  }     
        	  else if(itemdata.strItemType.equals("Video")){
        		  TemplateVideoItemData videoData = (TemplateVideoItemData)itemdata;
        		  
        		  // A Video item carries only its id, type and z-order, plus a fixed is_default of
        		  // 1 in both modes.
        		  xml2 = "<item>\n" +
        					"<item_id>" + videoData.nItemID + "</item_id>\n" +
        					"<item_type>"+ videoData.strItemType + "</item_type>\n" +
        				  	"<z-order>" + videoData.nZOrder + "</z-order>\n" +
            				"<is_default>1</is_default>\n" +
        				  	"</item>\n";
        		  
        		  fullxml = fullxml.concat(xml2);
        	  }
        	  else if(itemdata.strItemType.equals("Text")){
        		  
        		  
        		  TemplateTextItemData textData = (TemplateTextItemData)itemdata;
        		  // Keeps only the new-font bit; for example, 3 gives 2 and 1 gives 0.
        		  int nFlag = (textData.nNewResource & 0x0002);
        		  
        		  
            	  xml3 = "<item>\n" +
            			  	"<item_id>" + textData.nItemID + "</item_id>\n" +
            			  	"<item_type>"+ textData.strItemType + "</item_type>\n" +
            			  	"<z-order>" + textData.nZOrder + "</z-order>\n";
            	  		
            	  		if(textData.strAlign != null)
            	  		{	
            	  			xml3 = xml3 +  "<align>"+ textData.strAlign + "</align>\n";
            	  		}
            	  		
            	  		// The text background URL writes src_url and is_default only. The single
            	  		// new_resource tag for the item follows after it.
            	  		if(textData.strSrcUrl != null && textData.strSrcUrl.length() > 0){
            	  			String srcurl = YouFrameUtils.makeXmlString(textData.strSrcUrl);
            	  			
            	  			if(mbXmlBackup)
            	  			{
            	  				xml3 = xml3 + "<src_url>" + srcurl + "</src_url>\n"
            	  							+ "<is_default>" + textData.nIsDefault + "</is_default>\n";
            	  			}
            				else
            				{
            					xml3 = xml3 + "<src_url>" + srcurl + "</src_url>\n"
	  							+ "<is_default>" + 0 + "</is_default>\n";
            				}
            	  		}
            	  		
                		
                		// Overwrites the caller's nNewResource with 2 or 0, dropping every other
                		// bit. The normalized value is written in both modes.
                		if(nFlag == 2)
                		{
                			textData.nNewResource = 2;
                		}
                		else
                			textData.nNewResource = 0;
            			
            			xml3 = xml3 + "<new_resource>" + textData.nNewResource + "</new_resource>\n";
            	  		
            	  		if(textData.strBGColor != null)
            	  		{
            	  			xml3 = xml3 +"<bg_color>" + textData.strBGColor + "</bg_color>\n"; 	
            	  		}
            	  		
            	  		// A null text is replaced by an empty string on the caller's item as well,
            	  		// so the text tag is always present.
            	  		if(textData.strText == null)
            	  			textData.strText = "";
            	  		
            	  		// Ampersands and angle brackets are escaped in the item text. Other characters go out as
            	  		// they are, unlike sub-item text, which goes through makeXmlString.
            	  		String txtData = textData.strText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
						 
						// The font type is escaped; style, size and color are written as they are.
						String font = YouFrameUtils.makeXmlString(textData.strFontType);
						 
            	  		xml3 = xml3 + 	"<text>" + txtData + "</text>\n" +
    			  						"<font>\n" +
    			  						"<font_type>" + font + "</font_type>\n" +
    			  	    					"<font_style>" + textData.nFontStyle + "</font_style>\n" +
    			  	    					"<font_size>" + textData.nFontSize + "</font_size>\n" +
    			  	    					"<font_color>" + textData.strFontColor + "</font_color>\n" +
    			  			  			"</font>\n";
            	  		
            	  		if(textData.nLocked !=0)
            			{
            	  			xml3 = xml3 + "<obj_lock>" + textData.nLocked + "</obj_lock>\n" ;
            			}
            	  		
            	  		if(!YouFrameUtils.isEmpty(textData.strPassword))
            			{
                        	xml3 = xml3 + "<lock_password>" + YouFrameUtils.makeXmlString(textData.strPassword) + "</lock_password>\n";
            			}
            	  		 	
            	  		// Collects the optional effect values. Each is skipped when it is zero or
            	  		// null, and if none is set the whole effect block is left out.
            	  		String xml4 = "<effect>\n";
            	  		boolean effect=false;
                        if(textData.fStrokeWidth != 0){
                       	 	xml4 = xml4 + "<stroke_width>" + textData.fStrokeWidth + "</stroke_width>\n";
                       	 	effect = true;
                        }
                        if(textData.strStrokeColor != null){
                       	 	xml4 = xml4 + "<stroke_color>" + textData.strStrokeColor + "</stroke_color>\n";
                       	 	effect = true;
                        }
                        if(textData.fShadowDX != 0){
                       	 	xml4 = xml4 + "<shadow_dx>" + textData.fShadowDX + "</shadow_dx>\n";
                       	 	effect = true;
                        }
                        if(textData.fShadowDY != 0){
                       	 	xml4 = xml4 + "<shadow_dy>" + textData.fShadowDY + "</shadow_dy>\n";
                       	 	effect = true;
                        }
                        if(textData.fShadowRadius != 0){
                       	 	xml4 = xml4 + "<shadow_radius>" + textData.fShadowRadius + "</shadow_radius>\n";
                       	 	effect = true;
                        }
                        if(textData.strShadowColor != null){
                       	 	xml4 = xml4 + "<shadow_color>" + textData.strShadowColor + "</shadow_color>\n";
                       	 	effect = true;
                        }
                        if(textData.nWordBreak != 0){
                       	 	xml4 = xml4 + "<wordbreak>" + textData.nWordBreak + "</wordbreak>\n";
                       	 	effect = true;
                        }
                        if(textData.fTextLineSpacing!= 0){
                       	 	xml4 = xml4 + "<text_line_spacing>" + textData.fTextLineSpacing + "</text_line_spacing>\n";
                       	 	effect = true;
                        }
						if (textData.nUnderline != 0) {
							xml4 = xml4 + "<underline>" + textData.nUnderline + "</underline>\n";
							effect = true;							
						}
                        // Both branches close the item; they differ only in whether the effect
                        // block comes before the closing tag.
                        if(effect == true){
                       	 	xml4 = xml4 + "</effect>\n" + "</item>\n";
                       	 	xml3 = xml3.concat(xml4);
                       	 	
                       	 	fullxml = fullxml.concat(xml3);
                        }
                        else if(effect == false){
                       	 	xml4 = "</item>\n";
                       	 	xml3 = xml3.concat(xml4);
                       	 	fullxml = fullxml.concat(xml3);
                        }
        	  } else if(itemdata.strItemType.equals("News") || itemdata.strItemType.equals("Weather") || itemdata.strItemType.equals("ImageEx")) {
				ArrayList<SubItemGroupData> arSubItemGroupData = null;

				// Group-based items are written as id and type, then their type-specific settings,
				// then every sub-item group.
				xml2 = "<item>\n";

				xml2 = xml2 + "<item_id>" + itemdata.nItemID + "</item_id>\n"
						+ "<item_type>" + itemdata.strItemType + "</item_type>\n";

				if (itemdata.strItemType.equals("News")) {
					TemplateNewsItemData itemData = (TemplateNewsItemData) itemdata;
					// Continuing here skips the append, so the partial xml2 is dropped and
					// reassigned by the next item.
					if (itemData == null || itemData.arSubItemGroupData == null)
						continue;
					arSubItemGroupData = itemData.arSubItemGroupData;

					// lang_id is escaped; the other News settings are written as they are.
					xml2 = xml2 + "<update_interval>" + itemData.nUpdateInterval + "</update_interval>\n"
							+ "<display_time>" + itemData.nDisplayTime + "</display_time>\n"
							+ "<lang_id>" + YouFrameUtils.makeXmlString(itemData.strLangId) + "</lang_id>\n"
							+ "<feed_id>" + itemData.strFeedId + "</feed_id>\n"
							+ "<news_patch_cnt>" + itemData.nNewsPatch + "</news_patch_cnt>\n"
							+ "<news_dipaly_setting>" + itemData.nDispalySetting + "</news_dipaly_setting>\n"
							+ "<image_slide_effect>" + itemData.nSlideEffect + "</image_slide_effect>\n";

					xml2 = xml2 + "<sns_ui_type>" + itemData.nSnsUiType + "</sns_ui_type>\n"
							+ "<sns_contents_type>" + itemData.nContentsType + "</sns_contents_type>\n"
							+ "<sns_autoread_clr>" + itemData.strAutoReadclr + "</sns_autoread_clr>\n"
							+ "<sns_focus_font_clr>" + itemData.strFocusFontclr + "</sns_focus_font_clr>\n";

					// Filters and filter ids are paired by index. If the counts differ, no filter
					// is written at all; for example, 3 filters and 2 ids give none.
					if (itemData.arFilter.size() == itemData.arFilterId.size()) {
						for (int k = 0; k < itemData.arFilter.size(); k++) {
							xml2 = xml2 + "<sns_filter>" + YouFrameUtils.makeXmlString(itemData.arFilter.get(k)) + "</sns_filter>\n"
									+ "<sns_filter_id>" + itemData.arFilterId.get(k) + "</sns_filter_id>\n";
						}
					}

				} else if (itemdata.strItemType.equals("Weather")) {
					TemplateWeatherItemData itemData = (TemplateWeatherItemData) itemdata;
					if (itemData == null || itemData.arSubItemGroupData == null)
						continue;
					arSubItemGroupData = itemData.arSubItemGroupData;

					// Weather settings are all written unconditionally and are not escaped.
					xml2 = xml2 + "<update_interval>" + itemData.nUpdateInterval + "</update_interval>\n"
							+ "<city_code>" + itemData.strCityCode + "</city_code>\n"
							+ "<city_name>" + itemData.strCityName + "</city_name>\n"
							+ "<temp_format>" + itemData.nTempFormat + "</temp_format>\n"
							+ "<date_format>" + itemData.nDateFormat + "</date_format>\n"
							+ "<time_format>" + itemData.nTimeFormat + "</time_format>\n";
				}
				else if(itemdata.strItemType.equals("ImageEx")){
					TemplateImageExItemData itemData = (TemplateImageExItemData)itemdata;
					if (itemData == null || itemData.arSubItemGroupData == null)
						continue;						
					arSubItemGroupData = itemData.arSubItemGroupData;
					// The slide effect is left out when it is 0; the slide time is always written.
					xml2 = xml2
							+ ((itemData.nSlideEffect == 0 ) ? "" : ("<image_slide_effect>" + itemData.nSlideEffect + "</image_slide_effect>\n"))
							+ "<image_slide_time>" + itemData.nSlideTime + "</image_slide_time>\n";

					// Each optional ImageEx setting is written only when it is non-zero, or
					// non-empty for the password.
					if (itemData.nNotAddible != 0) 
						xml2 = xml2 + "<not_addible>" + itemData.nNotAddible + "</not_addible>\n";
					if (itemData.nNotTextParentRect != 0)
						xml2 = xml2 + "<not_text_parent_rect>" + itemData.nNotTextParentRect + "</not_text_parent_rect>\n";
					if (itemData.nCalendarType != 0)
						xml2 = xml2 + "<calendar_type>" + itemData.nCalendarType + "</calendar_type>\n";
					if (itemData.nSpacingY != 0)
						xml2 = xml2 + "<spacing_y>" + itemData.nSpacingY + "</spacing_y>\n";
					if (itemData.nFadeNoTmpBg != 0)
						xml2 = xml2 + "<fade_no_temp_bg>" + itemData.nFadeNoTmpBg + "</fade_no_temp_bg>\n";
					if (itemData.nFadeRandomPos != 0)
						xml2 = xml2 + "<fade_random_pos>" + itemData.nFadeRandomPos + "</fade_random_pos>\n";
					if (itemData.nLocked != 0)
						xml2 = xml2 + "<obj_lock>" + itemData.nLocked + "</obj_lock>\n";
					if (!YouFrameUtils.isEmpty(itemData.strPassword))
						xml2 = xml2 + "<lock_password>" + YouFrameUtils.makeXmlString(itemData.strPassword) + "</lock_password>\n";
					if(itemData.nGroupAniUnit != 0)
						xml2 = xml2 + "<group_ani_unit>" + itemData.nGroupAniUnit + "</group_ani_unit>\n";
					if(itemData.nWireLimit != 0)
						xml2 = xml2 + "<wire_limit>" + itemData.nWireLimit + "</wire_limit>\n";
					if(itemData.nSpEffect != 0)
						xml2 = xml2 + "<special_effect>" + itemData.nSpEffect + "</special_effect>\n";
				}

				//SubItemGroupData 
				for (int k = 0; k < arSubItemGroupData.size(); k++) {
					// Null groups produce no tag. Every non-null group gets a sub_item_group
					// element, even when it has no images or texts.
					SubItemGroupData subItemGroupData = (SubItemGroupData)(arSubItemGroupData.get(k));
					if (subItemGroupData != null) {
						xml2 = xml2 + "<sub_item_group>\n";
						// A sub-group index of 0 is left out.
						if(subItemGroupData.nSubGroupIdx !=0)
							xml2 = xml2 + "<sub_group_idx>" + subItemGroupData.nSubGroupIdx + "</sub_group_idx>\n";

						if (subItemGroupData.arSubItemImageData != null && subItemGroupData.arSubItemImageData.size() > 0) {
							for (int kk = 0; kk < subItemGroupData.arSubItemImageData.size(); kk++) {
								SubItemImageData subItemImageData = (SubItemImageData)(subItemGroupData.arSubItemImageData.get(kk));
								if (subItemImageData != null) {
									xml2 = xml2 + "<sub_image>\n";

									// x, y and rotate are left out when they are 0; width and
									// height are always written.
									xml2 = xml2 + ((subItemImageData.nX == 0) ? "" : ("<x>" + subItemImageData.nX + "</x>\n"))
											+ ((subItemImageData.nY == 0) ? "" : ("<y>" + subItemImageData.nY + "</y>\n"))
											+ "<width>" + subItemImageData.nWidth + "</width>\n"
											+ "<height>" + subItemImageData.nHeight + "</height>\n"
											+ ((subItemImageData.fRotate == 0) ? "" : ("<rotate>" + subItemImageData.fRotate + "</rotate>\n"));

									if (subItemImageData.strSrcUrl != null && subItemImageData.strSrcUrl.length() > 0) {
										String srcurl = YouFrameUtils.makeXmlString(subItemImageData.strSrcUrl);
										// In non-backup mode a sub image carries only its src_url,
										// with no is_default or new_resource tags.
										if(mbXmlBackup)
										{
											xml2 = xml2 + "<src_url>" + srcurl + "</src_url>\n"
													+ "<is_default>" + subItemImageData.nIsDefault + "</is_default>\n"
													+ "<new_resource>" + subItemImageData.nNewResource + "</new_resource>\n";
										}
										else
										{
											xml2 = xml2 + "<src_url>" + srcurl + "</src_url>\n";
										}
										
									}

									// Color, mask and shadow tags appear only when they are set or
									// non-zero.
									if (subItemImageData.strBGColor != null) {
										xml2 = xml2 + "<bg_color>" + subItemImageData.strBGColor + "</bg_color>\n";
									}
									if (subItemImageData.strAlphaMask != null) {
										xml2 = xml2 + "<alpha_mask>" + subItemImageData.strAlphaMask + "</alpha_mask>\n";
									}
									if (subItemImageData.nShadowIdx != 0) {
										xml2 = xml2 + "<shadow_idx>" + subItemImageData.nShadowIdx + "</shadow_idx>\n";
									}
									if (subItemImageData.nIsShadow != 0) {
										xml2 = xml2 + "<is_shadow>" + subItemImageData.nIsShadow + "</is_shadow>\n";
									}	
									xml2 = xml2 + "</sub_image>\n";
								}
							}
						}

						if (subItemGroupData.arSubItemTextData != null && subItemGroupData.arSubItemTextData.size() > 0) {
							for (int kk = 0; kk < subItemGroupData.arSubItemTextData.size(); kk++) {
								SubItemTextData subItemTextData = (SubItemTextData)(subItemGroupData.arSubItemTextData.get(kk));
								if (subItemTextData != null) {
									xml2 = xml2 + "<sub_text>\n";

									xml2 = xml2 + ((subItemTextData.nX == 0) ? "" : ("<x>" + subItemTextData.nX + "</x>\n"))
											+ ((subItemTextData.nY == 0) ? "" : ("<y>" + subItemTextData.nY + "</y>\n"))
											+ "<width>" + subItemTextData.nWidth + "</width>\n"
											+ "<height>" + subItemTextData.nHeight + "</height>\n"
											+ ((subItemTextData.fRotate == 0) ? "" : ("<rotate>" + subItemTextData.fRotate + "</rotate>\n"));

									// The alignment "left|top" is left out, as are null
									// alignments; any other value is written.
									if (subItemTextData.strAlign != null && !subItemTextData.strAlign.equals("left|top")) {
										xml2 = xml2 + "<align>" + subItemTextData.strAlign + "</align>\n";
									}

									if (subItemTextData.strBGColor != null) {
										xml2 = xml2 + "<bg_color>" + subItemTextData.strBGColor + "</bg_color>\n";
									}

									// Sub text is escaped through makeXmlString, unlike the manual
									// escaping used for Text items. If that call returns null, an
									// empty text tag is written.
									String txtData = YouFrameUtils.makeXmlString(subItemTextData.strText);

									if (txtData == null)
										txtData = "";

									xml2 = xml2 + "<text>" + txtData + "</text>\n";

									// Backup mode always writes new_resource; non-backup mode
									// writes it only when it is non-zero.
									if(mbXmlBackup)
									{
										xml2 = xml2 + "<new_resource>" + subItemTextData.nNewResource + "</new_resource>\n";
									}
									else
									{
										xml2 = xml2 + ((subItemTextData.nNewResource == 0) ? "" : ("<new_resource>" + subItemTextData.nNewResource + "</new_resource>\n"));
									}
									
									String font = YouFrameUtils.makeXmlString(subItemTextData.strFontType);
									xml2 = xml2 + "<font_type>" + font + "</font_type>\n"
											+ ((subItemTextData.nFontStyle == 0) ? "" : ("<font_style>" + subItemTextData.nFontStyle + "</font_style>\n"));
									// default font size (80) and color (black) are left out when defaults are supported
									if(!mbXmlBackup && mbSupportFontDefaultValue)
									{
										xml2 = xml2 
												+ ((subItemTextData.nFontSize == 80) ? "" : ("<font_size>" + subItemTextData.nFontSize + "</font_size>\n"))
												+ (((subItemTextData.strFontColor != null) && (subItemTextData.strFontColor.equals("#ff000000"))) ? "" : ("<font_color>" + subItemTextData.strFontColor + "</font_color>\n"));
									}
									else
									{
										
										xml2 = xml2 
												+ "<font_size>" + subItemTextData.nFontSize + "</font_size>\n"
												+ "<font_color>" + subItemTextData.strFontColor + "</font_color>\n";
									}
									
									// Same effect rules as Text items, but without underline. When
									// no value is set, nothing is written, not even an empty
									// block.
									String xml4 = "<effect>\n";
									boolean effect=false;
									if(subItemTextData.fStrokeWidth != 0){
										xml4 = xml4 + "<stroke_width>" + subItemTextData.fStrokeWidth + "</stroke_width>\n";
										effect = true;
									}
									if(subItemTextData.strStrokeColor != null){
										xml4 = xml4 + "<stroke_color>" + subItemTextData.strStrokeColor + "</stroke_color>\n";
										effect = true;
									}
									if(subItemTextData.fShadowDX != 0){
										xml4 = xml4 + "<shadow_dx>" + subItemTextData.fShadowDX + "</shadow_dx>\n";
										effect = true;
									}
									if(subItemTextData.fShadowDY != 0){
										xml4 = xml4 + "<shadow_dy>" + subItemTextData.fShadowDY + "</shadow_dy>\n";
										effect = true;
									}
									if(subItemTextData.fShadowRadius != 0){
										xml4 = xml4 + "<shadow_radius>" + subItemTextData.fShadowRadius + "</shadow_radius>\n";
										effect = true;
									}
									if(subItemTextData.strShadowColor != null){
										xml4 = xml4 + "<shadow_color>" + subItemTextData.strShadowColor + "</shadow_color>\n";
										effect = true;
									}
									if(subItemTextData.nWordBreak != 0){
										xml4 = xml4 + "<wordbreak>" + subItemTextData.nWordBreak + "</wordbreak>\n";
										effect = true;
									}
									if(subItemTextData.fTextLineSpacing != 0){
										xml4 = xml4 + "<text_line_spacing>" + subItemTextData.fTextLineSpacing + "</text_line_spacing>\n";
										effect = true;
									}
									if(effect == true){
										xml4 = xml4 + "</effect>\n";
										xml2 = xml2.concat(xml4);
									}
									// The attach direction and index are written as a pair
									// whenever the direction is non-zero; the index itself is not
									// checked.
									if ((subItemTextData.nAttachSubImageDir) != 0 ) {
										xml2 = xml2 + "<attach_sub_image_dir>" + subItemTextData.nAttachSubImageDir + "</attach_sub_image_dir>\n";
										xml2 = xml2 + "<attach_sub_image_idx>" + subItemTextData.nAttachSubImageIdx + "</attach_sub_image_idx>\n";
									}
									if ((subItemTextData.nAttachSubTextDir) != 0 ) {
										xml2 = xml2 + "<attach_sub_text_dir>" + subItemTextData.nAttachSubTextDir + "</attach_sub_text_dir>\n";
										xml2 = xml2 + "<attach_sub_text_idx>" + subItemTextData.nAttachSubTextIdx + "</attach_sub_text_idx>\n";
									}
									xml2 = xml2 + "</sub_text>\n";
								}
							}
						}
						xml2 = xml2 + "</sub_item_group>\n";
					}
				}
				// The item closes after all of its groups have been written.
				xml2 = xml2 + "</item>\n";
				fullxml = fullxml.concat(xml2);
        	  }
          }
          // Closing the root completes the document that returnXML hands out.
          fullxml = fullxml.concat("</YouFrame>");
    }
      
      /**
       * Returns the document from the most recent build; since every constructor builds once, it
       * is set as soon as the object exists.
       */
      public String returnXML() {
          return fullxml;
      }
}
