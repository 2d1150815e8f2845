package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.jallabex.youframeeditor.controls.GridItemView2;
import com.jallabex.youframeeditor.data.FontData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.SubItemFolderData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateFolderData;
import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.data.YouTubeVideoData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.parser.TemplateMySlideParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TagSlideManagementActicity extends Activity
{
	private TemplateSlideAdapter adapter;
	private GridView mGridView;
	private ArrayList<TemplateFolderData> marTemplateFolderData;
	private ArrayList<String> marTmpltId;
	private String msdCardPath;
	private SocketClientThread mSocketThread = null;
	private int mnSocketWaitMode = 0;
	private String mRemoveResponse = null;
	private int mPageType = 0;
	private int mnSelectedTab = 0;
	private ArrayList<TemplateData> marTemplateDataDelete = null;
	private ArrayList<String> marFontNameDelete = null;
	private ArrayList<String> marFilePathDelete = null;
	private ArrayList<YouTubeVideoData> marYouTubeDataDelete = null;
	private boolean mbSlideFileAddDeleted = false;
	private boolean mStopThread = false;
	private int mnValidThumbCount = 0;

	private class ResponseItem
	{
		public String item_id = null;
		public int item_ack = 0;
		public ResponseItem()
		{}
	};
	
	// 삭제한 슬라이드들의 YouFrameDevice/SaveTemplate 폴더안의 Slide데이터를 삭제한다
	private void deleteLocalSlideData(ArrayList<TemplateData> arTemplateDataDelete)
	{
		if (arTemplateDataDelete == null || arTemplateDataDelete.size() == 0)
			return;

		// "내 슬라이드" 목록을 로드한다
		loadMyForlderData();

		SlideTagManager slideTagMan = SlideTagManager.getInstance();
		boolean bNeedSave = false;
		
		String strSaveTemplateFolder = msdCardPath + "/YouFrameDevice/SaveTemplate/";
		for (int i = 0; i < arTemplateDataDelete.size(); i++)
		{
			TemplateData templateData = arTemplateDataDelete.get(i);
			if (templateData != null && templateData.strTemplateID != null && templateData.strTemplateID.length() != 0)
			{
				// The slide folder is named after the template ID. IDs that are null or empty are
				// skipped so the whole SaveTemplate folder is never removed.
				String strSlidePath = strSaveTemplateFolder + templateData.strTemplateID;
				YouFrameUtils.removeDir(strSlidePath);
				
				// "내 슬라이드" 목록에 templateData.strTemplateID로 된 요소들을 삭제한다
				deleteMyForlderData(templateData);

				// 뷰정보데이터 정보파일에서도 삭제한다
				if (slideTagMan.deleteEditorSlideFromFileManager(templateData.strTemplateID))
					bNeedSave = true;
			}
		}

		// The "my slide" list is saved even when no entry changed, because loadMyForlderData may
		// have just created it empty.
		TemplateMySlideParser.saveMySlideFolderDataList(msdCardPath, marTemplateFolderData);
	
		if (bNeedSave)
			slideTagMan.saveSavedSlideDataEditor();
	}
	
	// "내 슬라이드" 목록을 로드한다
	private void loadMyForlderData()
	{
		// "내 슬라이드" 목록을 로드한다
		if (marTemplateFolderData == null)
		{
			// "내 슬라이드" 목록을 불러들인다
			String strFilePath = msdCardPath + "/YouFrameDevice/SaveTemplate/" + "myslidedata2.xml";
			if (YouFrameUtils.FileExists(strFilePath))
			{
				TemplateMySlideParser templateMySlideParser = new TemplateMySlideParser();
				if (templateMySlideParser.Parse(strFilePath))
					marTemplateFolderData = templateMySlideParser.getTemplateFolderDataArray();
			}

			// "내 슬라이드" 목록을 불러들이지 못한 경우 비여있는 배렬을 얻는다
			if (marTemplateFolderData == null)
				marTemplateFolderData = new ArrayList<TemplateFolderData>();
		}
	}

	// TemplateData값과 부합되는 "내 슬라이드" 목록의 요소들을 삭제한다
	private void deleteMyForlderData(TemplateData templateData)
	{
		if (marTemplateFolderData == null || templateData == null)
			return;
		
		for (int i = 0; i < marTemplateFolderData.size(); i++)
		{
			TemplateFolderData templateFolderData = marTemplateFolderData.get(i);
			if (templateFolderData == null)
				continue;
			
			// Walked in reverse so that removing subitem j does not shift entries still to be
			// checked.
			for (int j = templateFolderData.arSubItemFolderData.size() - 1; j >= 0; j--)
			{
				SubItemFolderData subItemFolderData = templateFolderData.arSubItemFolderData.get(j);
				if (subItemFolderData != null && templateData.strTemplateID.equals(subItemFolderData.strTemplateID))
					templateFolderData.arSubItemFolderData.remove(j);
			}
		}
	}
	
	// 글자체삭제를 적용한다
	private void deleteLocalFontData(ArrayList<String> arFontNameDelete)
	{
		if (arFontNameDelete == null)
			return;

		// 단말기의 원천폰트파일들을 삭제한다
		String strFontFoler = msdCardPath + "/YouFrameDevice/Fonts/";
		for (int i = 0; i < arFontNameDelete.size(); i++)
		{
			String sFontName = arFontNameDelete.get(i);
			if (sFontName != null && sFontName.length() != 0)
			{
				String strFontSDPath = strFontFoler + sFontName;
				if (YouFrameUtils.FileExists(strFontSDPath))
					YouFrameUtils.removeFile(strFontSDPath);
			}
		}
	}

	// 파일삭제를 적용한다
	private void deleteLocalFileData(ArrayList<String> arFilePathDelete)
	{
		if (arFilePathDelete == null)
			return;

		// 단말기의 해당 파일들을 삭제한다
		for (int i = 0; i < arFilePathDelete.size(); i++)
		{
			String sFilePath = arFilePathDelete.get(i);
			if (sFilePath != null && sFilePath.length() != 0)
			{
				if (YouFrameUtils.FileExists(sFilePath))
					YouFrameUtils.removeFile(sFilePath);
			}
		}
	}

	private void requestRemoveSlide()
	{
		if (marTemplateDataDelete == null)
			return;
		
		StringBuffer strTemplateRemoveRequestListXML = new StringBuffer();
		strTemplateRemoveRequestListXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		strTemplateRemoveRequestListXML.append("<YouFrame version=\"0.1\" xmlns:jallabex=\"http://jallabex.com/\">\n");

		for (int i = 0; i < marTemplateDataDelete.size(); i++)
		{
			TemplateData templateData = marTemplateDataDelete.get(i);
			// Unlike the local delete, a null strTemplateID throws here. Empty IDs are left out of
			// the request.
			if (templateData != null && templateData.strTemplateID.length() != 0)
			{
				strTemplateRemoveRequestListXML.append("\t<template>\n");

				strTemplateRemoveRequestListXML.append("\t\t<template_id>");
				strTemplateRemoveRequestListXML.append(YouFrameUtils.makeXmlString(templateData.strTemplateID));
				strTemplateRemoveRequestListXML.append("</template_id>\n");

				strTemplateRemoveRequestListXML.append("\t</template>\n");
			}
		}
		
		strTemplateRemoveRequestListXML.append("</YouFrame>");
		final String strXML = strTemplateRemoveRequestListXML.toString();
		if (mSocketThread != null)
			mSocketThread.setThreadState(262161, strXML, null);
	}

	private boolean requestRemoveFile()
	{
		if (marFilePathDelete != null && mSocketThread != null)
			return mSocketThread.requestFileRemove(marFilePathDelete);
		
		return false;
	}
	
	private void requestRemoveFont()
	{
		if (marFontNameDelete == null || mSocketThread == null)
			return;

		mSocketThread.requestFontRemove(marFontNameDelete);
	}
	
	// 자체구축서버에 대한 삭제요청후의 동작을 진행한다
	private void onRemoveResponse()
	{
		// Mode 29 gets a plain "1" reply instead of an XML item list, so success is a string
		// compare and any other reply, null included, shows the failure popup.
		if (mnSocketWaitMode == 29)
		{
			if (mRemoveResponse != null && mRemoveResponse.equals("1"))
			{
				SlideTagManager.getInstance().deleteViewerYouTube(marYouTubeDataDelete);
				initGridView();
			}
			else
				popupRemoveResponseMsg();
		}
		else
		{
			ArrayList<ResponseItem> arResponseItem = parseResponse(mRemoveResponse);
			if (arResponseItem != null)
			{
				// Acknowledged items (ack 1) are removed, leaving only the failures. The list is
				// walked backwards so that remove(i) keeps the remaining indices valid.
				for (int i = arResponseItem.size() - 1; i >= 0; i--)
				{
					ResponseItem item = arResponseItem.get(i);
					if (item != null && item.item_ack == 1)
						arResponseItem.remove(i);
				}
				
				if (arResponseItem.size() > 0)
				{
					// 자체구축서버로부터 돌려받은 응답에 근거하여 진행해야할것들을 진행한다
					if (applyResponseFailedItem(arResponseItem) == false)
					{
						arResponseItem.clear();
						return;
					}
				}
				
				// The wait mode chooses which local store is updated. Only mode 6 sets
				// mbSlideFileAddDeleted.
				if (mnSocketWaitMode == 6)
				{
					SlideTagManager.getInstance().deleteViewerSlideFromFileManager(marTemplateDataDelete);
					mbSlideFileAddDeleted = true;
				}
				else if (mnSocketWaitMode == 28)
					SlideTagManager.getInstance().deleteViewerFileFromFileManager(marFilePathDelete, mnSelectedTab);
				else if (mnSocketWaitMode == 13)
					saveViewerFontData(marFontNameDelete);
				
				// 그리드뷰를 다시 띄운다
				initGridView();
				// Failures are reported after the grid is rebuilt, so the user sees the partly
				// updated grid under the popup.
				if (arResponseItem.size() > 0)
				{
					popupRemoveResponseMsg();
					arResponseItem.clear();
				}
			}
		}
	}
	
	private void popupRemoveResponseMsg()
	{
		LinearLayout loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.remove_slides);

		LinearLayout loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
		if (tvText != null)
		{
			if (mnSocketWaitMode == 6)
				tvText.setText(R.string.remove_slides_msg);
			else if (mnSocketWaitMode == 28 ||
					mnSocketWaitMode == 29 ||
					mnSocketWaitMode == 13)
				tvText.setText(R.string.remove_file_msg);
		}

		new AlertDialog.Builder(this).setCustomTitle(loTitle).setView(loBody)
		.setPositiveButton(getResources().getString(R.string.popup_ok),
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
        		{}
    		})
	    .show();
	}
	
	// 글자체를 삭제한 후 남은 글자체목록을 FontInfo.xml에 보관한다
	private void saveViewerFontData(ArrayList<String> arFontNameDelete)
	{
		if (arFontNameDelete == null || arFontNameDelete.size() == 0)
			return;
		
		String sdXmlPath = msdCardPath + "/YouFrameDevice/Fonts/" + "FontInfo.xml";
		// ***** 글자체데재를 리용자료구조에서 구축한다 *****
		StringBuffer strFontListXML = new StringBuffer();
		strFontListXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		strFontListXML.append("<YouFrame version=\"0.1\" xmlns:jallabex=\"http://jallabex.com/\">\n");
		strFontListXML.append("<font_list_id></font_list_id>\n");

		// The surviving font list is rebuilt from the adapter's current items, so this must run
		// before initGridView reloads the adapter.
		for (int i = 0; i < adapter.getCount(); i++)
		{
			FontData font = adapter.getFontDataItem(i);
			if (font == null || font.msFileName == null)
				continue;

			boolean bFound = false;
			for (int j = 0; j < arFontNameDelete.size(); j++)
			{
				if (font.msFileName.equals(arFontNameDelete.get(j)) == true)
				{
					bFound = true;
					break;
				}
			}
			
			if (bFound == false)
			{
				strFontListXML.append("\t<item>\n");

				// ***** font_name *****
				String strValLocal = YouFrameUtils.makeXmlString(font.msFontTitle);
				// font_name receives msFontTitle and font_title receives msFileName. Readers of
				// FontInfo.xml depend on this mapping.
				strFontListXML.append("\t\t<" + "font_name" + ">" + strValLocal + "</" + "font_name" + ">\n");
		    			
				// ***** font_title *****
				strValLocal = YouFrameUtils.makeXmlString(font.msFileName);
				strFontListXML.append("\t\t<" + "font_title" + ">" + strValLocal + "</" + "font_title" + ">\n");
		    			
				// ***** font_size *******
				strValLocal = "" + font.msFileSize;
				strFontListXML.append("\t\t<" + "font_size" + ">" + strValLocal + "</" + "font_size" + ">\n");
	    			    			
				// ***** font_date *******
				strValLocal = "" + font.msFileDate;
				strFontListXML.append("\t\t<" + "font_date" + ">" + strValLocal + "</" + "font_date" + ">\n");

				strFontListXML.append("\t</item>\n");
			}
		}

		strFontListXML.append("</YouFrame>");

		final String strXML = strFontListXML.toString();
		byte[] xmlbyte = null;
		try {
			xmlbyte = strXML.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			DebugLog.elog(e.toString());
			return;
		}

		try{
			// 기존의 FontInfo.xml 파일을 삭제한다
			YouFrameUtils.removeFile(sdXmlPath);

			// ***** 글자체데재를 FontInfo.xml 파일에 보관한다 *****
			FileOutputStream fos = new FileOutputStream(new File(sdXmlPath));
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bos.write(xmlbyte);
			bos.flush();
			bos.close();
		}catch (UnsupportedEncodingException e) {
			DebugLog.elog(e.toString());
		}catch (FileNotFoundException e) {
			DebugLog.elog(e.toString());
		}catch (IOException e) {
			DebugLog.elog(e.toString());
		}
	}
	
	// 자체구축서버로부터 돌려받은 응답에 근거하여 진행해야할것들을 진행한다
	private boolean applyResponseFailedItem(ArrayList<ResponseItem> arResponseItem)
	{
		if (arResponseItem == null || arResponseItem.size() == 0)
			return false;
		
		if (mnSocketWaitMode == 6)
		{
			if (marTemplateDataDelete == null || marTemplateDataDelete.size() == 0)
				return false;
			
			for (int i = marTemplateDataDelete.size() - 1; i >= 0; i--)
			{
				// Items the server rejected are dropped here, so only acknowledged slides are
				// later removed from the viewer's file manager. Counting down keeps remove(i) from
				// skipping the element that shifts into slot i.
				TemplateData data = marTemplateDataDelete.get(i);
				if (data == null || data.strTemplateID == null)
					continue;
				
				boolean bFound = false;
				for (int j = 0; j < arResponseItem.size(); j++)
				{
					if (data.strTemplateID.equals(arResponseItem.get(j).item_id) == true)
					{
						bFound = true;
						break;
					}
				}

				if (bFound == true)
					marTemplateDataDelete.remove(i);
			}

			// If every requested slide was rejected, nothing is left to apply, so the failure
			// popup is shown here and false makes onRemoveResponse return before it rebuilds the
			// grid.
			if (marTemplateDataDelete.size() == 0)
			{
				popupRemoveResponseMsg();
				return false;
			}
		}
		else if (mnSocketWaitMode == 28)
		{
			if (marFilePathDelete == null || marFilePathDelete.size() == 0)
				return false;

			// This branch is reached only when the list is non-empty, so this test never succeeds
			// and failed file items never prune marFilePathDelete.
			if (marFilePathDelete.size() == 0)
			{
				popupRemoveResponseMsg();
				return false;
			}
		}
		else if (mnSocketWaitMode == 13)
		{
			if (marFontNameDelete == null || marFontNameDelete.size() == 0)
				return false;

			for (int i = marFontNameDelete.size() - 1; i >= 0; i--)
			{
				String sFontName = marFontNameDelete.get(i);
				if (sFontName == null)
					continue;
				
				boolean bFound = false;
				for (int j = 0; j < arResponseItem.size(); j++)
				{
					if (sFontName.equals(arResponseItem.get(j).item_id) == true)
					{
						bFound = true;
						break;
					}
				}

				if (bFound == true)
					marFontNameDelete.remove(i);
			}

			if (marFontNameDelete.size() == 0)
			{
				popupRemoveResponseMsg();
				return false;
			}
		}
		
		return true;
	}
	
	// 자체구축서버로부터의 응답마당을 파식한다
	private ArrayList<ResponseItem> parseResponse(String strXML)
	{
		ArrayList<ResponseItem> arResponseItem = null;
		if (strXML == null)
			return arResponseItem;

		String item_tag = null;
		String id_tag = null;
		String ack_tag = null;

		// 요청종류에 따라 ack-tag와 id-tag를 설정한다
		if (mnSocketWaitMode == 6)
		{
			item_tag = "template";
			id_tag = "template_id";
			ack_tag = "template_remove_ack";
		}
		else if (mnSocketWaitMode == 28)
		{
			item_tag = "item";
			id_tag = "font_name";
			ack_tag = "font_remove_ack";
		}
		else if (mnSocketWaitMode == 13)
		{
			item_tag = "item";
			id_tag = "font_name";
			ack_tag = "font_remove_ack";
		}

        // For any other mode the tags stay null and no TEXT matches, so the result is an empty
        // list.
        arResponseItem = new ArrayList<ResponseItem>();

        InputStream serverAddressInputStream = null;
		try{
			int eventType; 
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
  			XmlPullParser xpp = factory.newPullParser();

  			ResponseItem responseItem = null;
  			String id_name = null;
			serverAddressInputStream = new ByteArrayInputStream(strXML.getBytes("UTF-8"));
			xpp.setInput(serverAddressInputStream, null);
			eventType = xpp.getEventType(); 
			while(eventType != XmlPullParser.END_DOCUMENT) 
			{ 
				switch(eventType)
				{
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					id_name = xpp.getName(); 
					break;
				case XmlPullParser.TEXT:
					String strValue = xpp.getText();
					if (id_name != null && strValue != null)
					{
						if (id_name.equals(item_tag) == true)
						{
			            	// The item tag only counts as a new entry when it carries a TEXT
			            	// event, for example whitespace between child tags. An item element
			            	// with no text between its start tag and its first child adds no
			            	// entry.
			            	responseItem = new ResponseItem();
			            	arResponseItem.add(responseItem);
						}
						else if (id_name.equals(id_tag) == true)
						{
							if (responseItem != null)
							{
								// Only the first id seen for an item is kept. Later id tags are
								// ignored until the ack closes the entry.
								if (responseItem.item_id == null)
			            			responseItem.item_id = strValue;
							}
						}
						else if (id_name.equals(ack_tag) == true)
						{
							// An ack is only taken once an id has been read. Setting responseItem
							// to null then makes stray id or ack text outside a new item be
							// ignored.
							if (responseItem != null && responseItem.item_id != null)
							{
		        				int nSafeValue = YouFrameUtils.getSafeInteger(strValue);
		        				responseItem.item_ack = nSafeValue;
		        				responseItem = null;
		        			}
						}
					}
					// Clearing the tag name means only the first TEXT after a start tag is
					// matched, so text after an end tag is never credited to the enclosing
					// element.
					id_name = null;
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xpp.next(); 
			}
		}catch(Exception e){
			DebugLog.elog(e.toString());
		}finally
		{
			if (serverAddressInputStream != null)
			{
				try {
					serverAddressInputStream.close();
				} catch (IOException e) {
					DebugLog.elog(e.toString());
				}
			}
		}
		
		return arResponseItem;
	}
	
	// 그리드에서 사용자가 선택한 태그를 가지고있는 슬라이드데이터들을 얻는다
	private ArrayList<TemplateData> getSelectedTagGroupSlideData(boolean bEditorTag)
	{
        ArrayList<TemplateData> arTemplateData = new ArrayList<TemplateData>();
        
        for (int i = 0; i < adapter.getCount(); i++)
        {
        	if (adapter.getCheckedAt(i) != 1)
        		continue;
        	
        	TemplateGroupData tagGroupInfo = (TemplateGroupData)adapter.getItem(i);
        	if (tagGroupInfo == null)
        		continue;

            ArrayList<TemplateData> arTemplateDataTmp =
            	SlideTagManager.getInstance().getTagTemplateDataArray(bEditorTag, tagGroupInfo.nGroupID, tagGroupInfo.strGroupName);
            if (arTemplateDataTmp == null)
            	continue;
            
            // The first checked group is copied as it is. Later groups are merged with a linear ID
            // check, so a slide tagged in several selected groups appears once, at the cost of
            // O(n·m) time.
            if (arTemplateData.size() == 0)
            	arTemplateData.addAll(arTemplateDataTmp);
            else
            {
                for (int j = 0; j < arTemplateDataTmp.size(); j++)
                {
                	TemplateData templateDataTmp = arTemplateDataTmp.get(j);
                	if (templateDataTmp == null)
                		continue;
                	
                	// 이미 포함된 슬라이드인가를 검사하여 중복되지 않도록 한다
                	boolean bFound = false;
                    for (int k = 0; k < arTemplateData.size(); k++)
                    {
                     	TemplateData templateData = arTemplateData.get(k);
                     	if (templateData != null && templateData.strTemplateID != null)
                     	{
                     		if (templateData.strTemplateID.equals(templateDataTmp.strTemplateID) == true)
                     		{
                     			bFound = true;
                     			break;
                     		}
                     	}
                    }
                    
                	if (bFound == false)
                    	arTemplateData.add(templateDataTmp);
                }
            }
        }
        
        return arTemplateData;
	}
	
	// 그리드에서 사용자가 선택한 슬라이드데이터들을 얻는다
	private ArrayList<TemplateData> getSelectedTagSlideData()
	{
        ArrayList<TemplateData> arTemplateData = new ArrayList<TemplateData>();
        
        for (int i = 0; i < adapter.getCount(); i++)
        {
        	if (adapter.getCheckedAt(i) != 1)
        		continue;
        	
        	TemplateTypeData templateTypeData = (TemplateTypeData)adapter.getItem(i);
        	// Entries whose group or type is 998 are skipped and never sent for removal.
        	if (templateTypeData == null || templateTypeData.nTemplateGroup == 998 || templateTypeData.nTemplateType == 998)
        		continue;
        	
        	// marTmpltId is indexed by grid position, so it must stay aligned with the adapter's
        	// items.
        	String sId = marTmpltId.get(i);
        	if (sId == null || sId.length() == 0)
        		continue;
        	
        	TemplateData templateData = new TemplateData(marTmpltId.get(i), "", templateTypeData.nTemplateType,
            	templateTypeData.nTemplateGroup, 0, 0, templateTypeData.nTemplateSteps, "", templateTypeData.strTemplateFileName, "");
        	
        	arTemplateData.add(templateData);
        }
        
        return arTemplateData;
	}
	
	// 전개창의 오유화면슬라이드들의 축소화상들을 제작한다
	public void MakeThumbnailViewerSlide()
	{
		// Viewer pages with multiple sockets skip the 60-bitmap cap used in MakeThumbnail. Both
		// paths start after the bitmaps already added and post message 5 when done, unless
		// stopped.
		for (int i = adapter.getCurAddedBmpSize(); i < adapter.getCount(); i++)
		{
			// A stop request here returns before posting message 5, while MakeThumbnail breaks and
			// still posts it.
			if (mStopThread == true)
				return;
			
			GridItemView2 stvResultSlide = null;
			try {
				// Grid item views are looked up by using the adapter position as the view ID. A
				// lookup failure skips only that position.
				stvResultSlide = (GridItemView2)mGridView.findViewById(i);
			} catch (Exception e) {
				continue;
			}
			
			if (stvResultSlide != null && stvResultSlide.isThumbnailLoaded() == true)
				continue;
			
			requestMakeThumbnail(i, true, true);
		}

		// 축소화상요청이 끝났음을 핸들러에 알린다
		m_ParsingHandler.sendEmptyMessage(5);
	}

	// 축소화상을 제작한다
	public void MakeThumbnail()
	{
		if (adapter == null || mGridView == null)
			return;

		// 다중소켓을 지원하는 전개창 페이지일때에는 다른 제작함수로 분기된다
		if ((mSocketThread != null) && (mSocketThread.isSupportMultipleSocket()) &&
			(mPageType == 802 || mPageType == 803))
		{
			MakeThumbnailViewerSlide();
			return;
		}

		for (int i = adapter.getCurAddedBmpSize(); i < adapter.getCount(); i++)
		{
			if (mStopThread == true)
				break;
			
			// mnValidThumbCount is never changed in this loop, so the cap depends on updates made
			// elsewhere.
			if (mnValidThumbCount >= 60)
			{
				// 현재 생성된 bitmap객체수가 한계값에 이른 경우 축소화상제작을 끝낸다
				break;
			}
			
			GridItemView2 stvResultSlide = null;
			try {
				stvResultSlide = (GridItemView2)mGridView.findViewById(i);
			} catch (Exception e) {
				continue;
			}

			if (stvResultSlide != null && stvResultSlide.isThumbnailLoaded() == true)
				continue;
			
			requestMakeThumbnail(i, true, false);
		}

		// 축소화상요청이 끝났음을 핸들러에 알린다
		m_ParsingHandler.sendEmptyMessage(5);
	}
}
