/*
 * Keeps the app's shared slide and tag state in one lazily created instance: a template type
 * catalogue, a saved slide list each for the editor and the viewer, an aggregated SlideTagData for
 * each side, and media file lists for a file manager. Load methods parse XML files below the
 * storage path into these lists, and updateTagData and updateTagDataViewer then build each
 * aggregate from every slide's tags plus the stored custom tags. Tag edits change the aggregate
 * and the slides in memory, and the save methods or onAfterTagChange rewrite the whole XML file
 * from the lists. init must supply the Context before anything reads strings or applies default
 * tags.
 */
package com.jallabex.youframeeditor.data;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.google.android.apps.iosched.util.ImageLoader;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.parser.TemplateDownloadListXMLParser;
import com.jallabex.youframeeditor.parser.TemplateItemsXMLParser;
import com.jallabex.youframeeditor.parser.TemplateMySlideParser;
import com.jallabex.youframeeditor.parser.TemplateTypeXMLParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Only getInstance synchronizes. Every other method reads, clears and replaces the shared lists
 * without locking, so callers on several threads need their own coordination.
 */
public class SlideTagManager {
	
	/**
	 * Created on the first getInstance call and never reset here, so all state below lives as long
	 * as the process.
	 */
	private static SlideTagManager mInstance = null;
	/**
	 * Set by init. It is used by getTagString, and it is passed to SlideTagData.applyDefaultTag
	 * and saveTmpltTypeData whenever default tags are filled in.
	 */
	private Context mContext = null;
	
	/**
	 * Becomes true on the first init call. Only isInited reads it.
	 */
	private boolean mbInited = false;
	
	/**
	 * Cached by getStoragePath, and every XML and frame path in this class is built from it. If
	 * findSDcardPath returns null, the lookup is simply tried again on the next call.
	 */
	private String mStoragePath = null;
	
	/**
	 * Language switch passed as the language argument to isTagMatched, getTagItemDataArray,
	 * modifyTag, deleteTag and addDefaultTag. Lookups and edits therefore act on the Korean or the
	 * English default tag names depending on its value.
	 */
	private boolean mbKor = false;
	
	public Activity mActiveActivity = null;
	/**
	 * Bound to the main looper, so anything posted to it runs on the UI thread whichever thread
	 * first created the manager.
	 */
	public Handler mDummyHandler = new Handler(Looper.getMainLooper());
	public int mnSpTransition = 0;
	public int mnTmpltGroup = 0;
	public boolean mbGroupWireEdit = false;
	public String mYouTubeUserId = null;
	/**
	 * Created once by initStreamImageLoader and kept for later calls.
	 */
	public ImageLoader mImageLoader = null;
	public boolean mbFacebookEnabled = false;
	public String mFacebookUsername = null;
	
	public String mAuthUrl = null;
	public String mPinCode = "";
	
	/**
	 * Catalogue parsed from TemplateType2.xml and sorted. It is null when that parse fails.
	 * Entries with nIsRemoved == 1 are skipped by most lookups here, but saveTmpltTypeData still
	 * writes them back.
	 */
	private ArrayList<TemplateTypeData> marTemplateTypeData = null;
	/**
	 * Editor slides, read from SaveTemplate/TemplateTag.xml or rebuilt from older sources by
	 * loadSavedSlideDataEditor. It stays null until that method runs, and many editor methods
	 * quietly do nothing while it is null.
	 */
	private ArrayList<TemplateData> marSavedTemplateDataEditor = null;
	/**
	 * Custom tag names stored in the editor file apart from any slide. updateTagData folds them
	 * into mSlideTagDataEditor and removes the ones it merges into a default tag.
	 */
	private ArrayList<String> marCustomTagEditor = null;
	
	
	/**
	 * Union of all editor tags, rebuilt by updateTagData. While it is null, addTag, modifyTag and
	 * deleteTag return false, and no custom_tag elements are saved.
	 */
	private SlideTagData mSlideTagDataEditor = null;
	
	
	/**
	 * Viewer slides from TemplateDownload/TemplateDownloadList.xml. loadSavedSlideDataViewer
	 * leaves it non-null, possibly empty.
	 */
	private ArrayList<TemplateData> marSavedTemplateDataViewer = null;
	/**
	 * Image and video entries listed in the viewer file. They are written back as image_file and
	 * video_file elements by saveSavedSlideData.
	 */
	private ArrayList<ViewerFileData> marViewerFileDataImage = null;
	private ArrayList<ViewerFileData> marViewerFileDataVideo = null;
	/**
	 * Video entries from the viewer file, written back as youtubeinfo elements and removed by
	 * matching youtube_id.
	 */
	public ArrayList<YouTubeVideoData> marViewerYouTubeVideoData = null;
	private ArrayList<String> marCustomTagViewer = null;
	/**
	 * Union of all viewer tags, rebuilt by updateTagDataViewer.
	 */
	private SlideTagData mSlideTagDataViewer = null;
	
	
	/**
	 * Raised when a default tag rename or delete changed catalogue entries. onAfterTagChange(true)
	 * writes TemplateType2.xml once and clears it.
	 */
	private boolean mbNeedSaveTmpltType = false;
	
	
	/**
	 * Cursor from the latest media store query. Each load method replaces it.
	 */
	private Cursor mCursor = null;
	/**
	 * Media store files that exist on disk and are not in marFilePathDeleteBackup. They are filled
	 * by the load methods and sorted in ViewerFileData's natural order.
	 */
	private ArrayList<ViewerFileData> marSdCardDataImage = null;
	private ArrayList<ViewerFileData> marSdCardDataVideo = null;
	/**
	 * Paths deleted during a file manager session. The load methods skip any row whose full path
	 * equals one of them, which hides those files even if the media store still lists them.
	 */
	private ArrayList<String> marFilePathDeleteBackup = null;
	/**
	 * Parallel lists rebuilt by each getFolderDataArray call: entry j is the first file seen in a
	 * folder, and marFolderCount entry j is how many files share that folder. An index given to
	 * getFolderItemCount therefore refers to the latest call.
	 */
	private ArrayList<ViewerFileData> marFolderData = null;
	private ArrayList<Integer> marFolderCount = null;
	
	
	/**
	 * The first call creates the instance under the class lock, and later calls return the same
	 * object. The instance has no Context until init runs.
	 */
	public static SlideTagManager getInstance() {
        
        synchronized (SlideTagManager.class) {
        	
        	if (mInstance == null)
            	mInstance = new SlideTagManager();
        }
        
        return mInstance;
	}
	
	
	
	/**
	 * Calling this again replaces the stored Context. Default tags filled in afterwards use the
	 * new one.
	 */
	public void init(Context context) {
		
		mbInited = true;
		
		mContext = context;
	}
	
	public boolean isInited() {
		
		return mbInited;
	}
	
	
	/**
	 * The path is resolved once and reused, so a storage change after the first non-null result is
	 * not picked up.
	 */
	public String getStoragePath() {
		
		if (mStoragePath == null)
		{
			mStoragePath = YouFrameUtils.findSDcardPath();
		}
		
		return mStoragePath;
	}
	
	
	/**
	 * Fails if init has not yet supplied mContext.
	 */
	public String getTagString(int resId) {
		
		return mContext.getString(resId);
	}
	
	
	public void SetKor(boolean bSet) {
		
		mbKor = bSet;
	}
	
	
	public boolean getKor() {
		
		return mbKor;
	}
	
	//Template Type
	public void loadTmpltTypeData() {
		
		if (marTemplateTypeData != null)
		{
			marTemplateTypeData.clear();
		}
		
		String path = getStoragePath();
		path = path + "/YouFrameDevice/Template/";
		String typepath = path + "TemplateType2.xml";
		
		TemplateTypeXMLParser typeParser = new TemplateTypeXMLParser();
		if(typeParser.Parse(typepath)) {
			marTemplateTypeData = typeParser.getTemplateTypeDataList();
			if (marTemplateTypeData != null)
				Collections.sort(marTemplateTypeData);
		} else {
			marTemplateTypeData = null;
		}
	}
	
	
	/**
	 * Static, and it touches no instance field. It rebuilds TemplateType2.xml under the given root
	 * from the list, one item element per non-null entry. Failures are only logged, so the caller
	 * cannot tell whether the file was written.
	 */
	public static void saveTmpltTypeData(String path, ArrayList<TemplateTypeData> arTemplateTypeData, Context context) {
		
		String xmlpath = path + "/YouFrameDevice/Template/";
		String outpath = xmlpath + "TemplateType2.xml";
		
		
		// The old file is removed before the empty check, so a null or empty list leaves no
		// TemplateType2.xml at all.
		YouFrameUtils.removeFile(outpath);
		
		
		if (arTemplateTypeData == null || arTemplateTypeData.size() == 0)
			return;
		
		
		if (YouFrameUtils.FileExists(outpath))
			YouFrameUtils.removeFile(outpath);
		
		StringBuffer strBufXml = new StringBuffer();
		
		strBufXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		strBufXml.append("<YouFrame version=\"0.1\" xmlns:vendor=\"http://vendor.example/\">\n");
		
		for (int i=0; i<arTemplateTypeData.size(); i++)
		{
			TemplateTypeData typeData = arTemplateTypeData.get(i);
			if (typeData == null)
				continue;
			
			strBufXml.append("\t<item>\n");
			// Numeric fields and strTemplateFileName are written as they are. Only the two names
			// and the tag names pass through makeXmlString.
			strBufXml.append("\t\t<template_type>" + typeData.nTemplateType + "</template_type>\n");
			strBufXml.append("\t\t<template_group>" + typeData.nTemplateGroup + "</template_group>\n");
			strBufXml.append("\t\t<template_file>" + typeData.strTemplateFileName + "</template_file>\n");
			strBufXml.append("\t\t<template_steps>" + typeData.nTemplateSteps + "</template_steps>\n");
			String title = YouFrameUtils.makeXmlString(typeData.TemplateNameEng);
			strBufXml.append("\t\t<template_name_eng>" + title + "</template_name_eng>\n");
			title = YouFrameUtils.makeXmlString(typeData.TemplateNameKor);
			strBufXml.append("\t\t<template_name_kor>" + title + "</template_name_kor>\n");
			strBufXml.append("\t\t<template_portrait>" + typeData.nIsPortrait + "</template_portrait>\n");
			strBufXml.append("\t\t<template_section>" + typeData.nIsSection + "</template_section>\n");
			strBufXml.append("\t\t<template_video>" + typeData.nIsVideo + "</template_video>\n");
			strBufXml.append("\t\t<template_removed>" + typeData.nIsRemoved + "</template_removed>\n");
			
			// applyDefaultTag runs on each entry's own tag object, so saving can change the
			// in-memory catalogue as well as the file.
			if (typeData.slideTagData != null)
			{
				typeData.slideTagData.applyDefaultTag(typeData.nTemplateType, context);
				strBufXml.append("\t\t<template_untagged>" + typeData.slideTagData.nTagEmpty + "</template_untagged>\n");
				
				// Tags with a null or empty name are left out of all three tag lists. An all-blank
				// tag list therefore leaves only template_untagged.
				for (int j=0; j<typeData.slideTagData.arTagEng.size(); j++)
				{
					TagItemData tagItemData = typeData.slideTagData.arTagEng.get(j);
					
					if (tagItemData == null)
						continue;
					
					if (tagItemData.tagName == null || tagItemData.tagName.length() == 0)
						continue;

					
					title = YouFrameUtils.makeXmlString(tagItemData.tagName);
					strBufXml.append("\t\t<template_tag_eng>" + title + "</template_tag_eng>\n");
				}
				
				for (int j=0; j<typeData.slideTagData.arTagKor.size(); j++)
				{
					TagItemData tagItemData = typeData.slideTagData.arTagKor.get(j);
					
					if (tagItemData == null)
						continue;
					
					if (tagItemData.tagName == null || tagItemData.tagName.length() == 0)
						continue;
					
					title = YouFrameUtils.makeXmlString(tagItemData.tagName);
					strBufXml.append("\t\t<template_tag_kor>" + title + "</template_tag_kor>\n");
				}
				
				for (int j=0; j<typeData.slideTagData.arTagCustom.size(); j++)
				{
					TagItemData tagItemData = typeData.slideTagData.arTagCustom.get(j);
					
					if (tagItemData == null)
						continue;
					
					if (tagItemData.tagName == null || tagItemData.tagName.length() == 0)
						continue;
					
					title = YouFrameUtils.makeXmlString(tagItemData.tagName);
					strBufXml.append("\t\t<template_tag_custom>" + title + "</template_tag_custom>\n");
				}
			}
			
			strBufXml.append("\t</item>\n");
		}
		
		strBufXml.append("</YouFrame>");

		String strXML = strBufXml.toString();
		
        try
        {
		    String txt = strXML;
            txt.getBytes("utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
        	DebugLog.log(e.toString());
            
        }
        
        // The text is encoded as UTF-8 to match the encoding named in the XML declaration.
        try
        {
        	String txt = strXML;
            byte[] xmlbyte = txt.getBytes("utf-8");
            
            FileOutputStream fos = new FileOutputStream( new File( outpath ) );
            BufferedOutputStream bos = new BufferedOutputStream( fos );
            bos.write( xmlbyte);
            bos.flush(); bos.close();
        }
        catch (UnsupportedEncodingException e)
        {
        	DebugLog.log(e.toString());
    		
        }
        catch (FileNotFoundException e)
        {
        	DebugLog.log(e.toString());
    		
        }
        catch( IOException e )
        {
        	DebugLog.log(e.toString());
            
        }
	}
	
	
	/**
	 * Returns the live list, or null before loading or after a failed parse. Changes a caller
	 * makes show up in later saves.
	 */
	public ArrayList<TemplateTypeData> getTemplateTypeDataArray() {
		
		return marTemplateTypeData;
	}
	
	
	/**
	 * Fills in a slide's tags only if they are not yet inited. It uses the first catalogue entry
	 * with the same type, removed or not. If that entry's tags are inited they are copied;
	 * otherwise SlideTagData builds defaults for the type. For example, a slide of type 5 with a
	 * catalogue entry of type 5 whose tags are inited gets copyTag from that entry.
	 */
	private void applyDefaultTag(int type, SlideTagData slideTagData) {
		
		if (slideTagData == null)
			return;
		
		if (slideTagData.isTagInited())
			return;
		
		if (marTemplateTypeData != null)
		{
	        for (int i=0; i<marTemplateTypeData.size(); i++)
	        {
	        	TemplateTypeData templateTypeData = marTemplateTypeData.get(i);
	        	
	        	if (templateTypeData == null)
	        		continue;
	        	
	        	if (templateTypeData.nTemplateType != type)
	        		continue;
	        	
	        	// The catalogue entry has nothing to copy yet, so the slide gets defaults built
	        	// from the type and mContext.
	        	if (!templateTypeData.slideTagData.isTagInited())
	        	{
	        		slideTagData.applyDefaultTag(type, mContext);
	        		return;
	        	}
	        	
	        	slideTagData.copyTag(templateTypeData.slideTagData);
	        	
	        	return;
	        }
		}
        
		// Reached when the catalogue is null or has no entry of this type.
		slideTagData.applyDefaultTag(type, mContext);
	}
	
	
	
	
	//Slide Data Editor
	public ArrayList<TemplateData> getSavedSlideDataEditor() {
		
		return marSavedTemplateDataEditor;
	}
	
	
	/**
	 * Tries three sources in turn: TemplateTag.xml, then the folder list in myslidedata2.xml, then
	 * a Template.xml inside each subfolder of SaveTemplate. Either fallback ends by writing
	 * TemplateTag.xml, so the next load takes the first path. Only the first path sets
	 * marCustomTagEditor.
	 */
	public void loadSavedSlideDataEditor() {
		
		
		// Clearing first means a list a caller is holding is emptied even when the parse below
		// then replaces the field.
		if (marSavedTemplateDataEditor != null)
		{
			marSavedTemplateDataEditor.clear();
		}
		
		String path = getStoragePath();
		String filepath = path + "/YouFrameDevice/SaveTemplate/";
		String tagpath = filepath + "TemplateTag.xml";
		
		TemplateDownloadListXMLParser parsr = new TemplateDownloadListXMLParser();
		// FileExists is checked first, so the parser only runs on a file that is present.
		if (YouFrameUtils.FileExists(tagpath) && parsr.Parse(tagpath))
		{
			marSavedTemplateDataEditor = parsr.getTemplateDownloadItemDataList();
			marCustomTagEditor = parsr.getCustomTagArray();
		}
		else
		{
			// In the fallback the cleared list instance is reused, or a new one is created if none
			// existed.
			if (marSavedTemplateDataEditor == null)
				marSavedTemplateDataEditor = new ArrayList<TemplateData>();
			
			ArrayList<TemplateFolderData> arTemplateFolderData = null;
			path = getStoragePath();
			path = path + "/YouFrameDevice/SaveTemplate/";
			String folderpath = path + "myslidedata2.xml";
			TemplateMySlideParser templateMySlideParser = new TemplateMySlideParser();
			if (YouFrameUtils.FileExists(folderpath) && templateMySlideParser.Parse(folderpath))
			{
				arTemplateFolderData = templateMySlideParser.getTemplateFolderDataArray();
			}
			
			// Each sub item of each folder becomes a TemplateData carrying only type, group, name
			// (from strTemplateFileName), steps and ID.
			if (arTemplateFolderData != null)
			{
				for (int i=0; i<arTemplateFolderData.size(); i++)
				{
					TemplateFolderData templateFolderData = arTemplateFolderData.get(i);
					if (templateFolderData == null)
						continue;
					
					
					for (int j=0; j<templateFolderData.arSubItemFolderData.size(); j++)
					{
						SubItemFolderData subItemFolderData = templateFolderData.arSubItemFolderData.get(j);
						if (subItemFolderData == null)
							continue;
						
						TemplateData templateData = new TemplateData();
						templateData.nTemplateType = subItemFolderData.nTemplateType;
						templateData.nTemplateGroup = subItemFolderData.nTemplateGroup;
						templateData.strTemplateName = subItemFolderData.strTemplateFileName;
						templateData.nTemplateSteps = subItemFolderData.nTemplateSteps;
						templateData.strTemplateID = subItemFolderData.strTemplateID;
						
						marSavedTemplateDataEditor.add(templateData);
					}
				}
			}
			else
			{
				// Last fallback: every directory under SaveTemplate that contains Template.xml
				// adds one slide. Plain files in that folder are skipped. The one parser instance
				// is reused for every folder.
				path = getStoragePath();
				path = path + "/YouFrameDevice/SaveTemplate/";
				
				
				TemplateItemsXMLParser parser = new TemplateItemsXMLParser();
				
				File fileFolder = new File(path);
				String[] sFolders = null;
				if (fileFolder != null) {
					
					sFolders = fileFolder.list();
				}
				
				if (sFolders != null && sFolders.length > 0) {
				
					for (int i=0; i<sFolders.length; i++)
					{
						String folderName= sFolders[i];
						File current = new File(fileFolder, folderName);
						if( null != folderName && current.isDirectory() ){
							
							folderName = path + folderName + "/Template.xml";
							if (YouFrameUtils.FileExists(folderName) && parser.Parse(folderName))
							{
								TemplateData data = parser.getTemplateData();
								
								if (data == null)
									continue;
								
								// A copy is stored, not the parser's own object.
								TemplateData templateData = new TemplateData(data);
								marSavedTemplateDataEditor.add(templateData);
							}
							
				
				            parser.releaseParser();
						}
					}
				}
			}
			
			// Writes what was gathered to TemplateTag.xml. Custom tags are included only if
			// mSlideTagDataEditor already exists.
			saveSavedSlideDataEditor();
		}
		
		
	}
	
	
	/**
	 * True as soon as any load has set the list, even if it is empty.
	 */
	public boolean isEditorTagDataLoaded() {
		
		if (marSavedTemplateDataEditor == null)
			return false;
		
		
		return true;
	}
	
	
	/**
	 * Rebuilds mSlideTagDataEditor from scratch. It adds catalogue tags, then the tags of each
	 * saved slide, then stored custom tags not yet known in any form. After that it merges custom
	 * tags that match a default tag, and saves TemplateTag.xml only if such a merge happened.
	 * bIncludeDftTmplt is forwarded to addToTagArray for catalogue entries and also filters saved
	 * slides.
	 */
	public void updateTagData(boolean bIncludeDftTmplt) {
		
		// The existing aggregate is cleared and reused, not replaced.
		if (mSlideTagDataEditor == null)
		{
			mSlideTagDataEditor = new SlideTagData();
		}
		else
		{
			mSlideTagDataEditor.clearAll();
		}
		
		
		if (marTemplateTypeData != null)
		{
			for (int i=0; i<marTemplateTypeData.size(); i++)
			{
				TemplateTypeData templateTypeData = marTemplateTypeData.get(i);
				if (templateTypeData == null || templateTypeData.nIsRemoved == 1)
					continue;
				
				// Default tags are filled in on the catalogue entry itself, so this call also
				// changes marTemplateTypeData.
				applyDefaultTag(templateTypeData.nTemplateType, templateTypeData.slideTagData);
				
				mSlideTagDataEditor.addToTagArray(templateTypeData.slideTagData, bIncludeDftTmplt);
			}
		}
		
		
		if (marSavedTemplateDataEditor != null)
		{
			for (int i=0; i<marSavedTemplateDataEditor.size(); i++)
			{
				TemplateData templateData = marSavedTemplateDataEditor.get(i);
				
				if (templateData == null)
					continue;
				
				if (bIncludeDftTmplt && !isEditableSlide(templateData.nTemplateType))
					continue;
				
				applyDefaultTag(templateData.nTemplateType, templateData.slideTagData);
				
				mSlideTagDataEditor.addToTagArray(templateData.slideTagData, true);
			}
		}
		
		
		// Stored names are trimmed, and blank ones are skipped. A name already matching a default
		// tag in either language, or an existing custom tag, is not added again.
		if (marCustomTagEditor != null)
		{
			for (int i=0; i<marCustomTagEditor.size(); i++)
			{
				String tagName = marCustomTagEditor.get(i);
				
				if (tagName == null)
					continue;
				
				tagName = tagName.trim();
				
				if (tagName.length() <= 0)
					continue;
				
				if (mSlideTagDataEditor.isTagMatched(tagName, true, true))
					continue;
				
				if (mSlideTagDataEditor.isTagMatched(tagName, true, false))
					continue;
				
				if (mSlideTagDataEditor.isTagMatched(tagName, false, true))
					continue;
				
				mSlideTagDataEditor.addCustomTag(tagName);
			}
		}
		
		
		int matchedIdx = -1;
		boolean bMerged = false;
		
		// Walks backwards because matched entries are removed in place. With custom tags [A, B, C]
		// and B matching, removing index 1 leaves index 0 still to be visited.
		for (int i=mSlideTagDataEditor.arTagCustom.size()-1; i>=0; i--)
		{
			TagItemData tagItemData = mSlideTagDataEditor.arTagCustom.get(i);
			if (tagItemData == null)
				continue;
			
			// The same index addresses both arTagEng and arTagKor, so those two lists are treated
			// as parallel. For example, if "Trip" matches index 3, arTagEng[3] and arTagKor[3]
			// both gain Trip's tagCount and supply the names passed to moveCustomTagToDefault.
			matchedIdx = mSlideTagDataEditor.getMatchedDefaultTagIndex(tagItemData.tagName);
			if (matchedIdx == -1)
				continue;
			
			bMerged = true;
			
			mSlideTagDataEditor.arTagCustom.remove(i);
			
			// Only the first equal stored name is removed, so a duplicate in marCustomTagEditor
			// would be re-added and merged again on the next rebuild.
			if (marCustomTagEditor != null)
			{
				for (int j=0; j<marCustomTagEditor.size(); j++)
				{
					String tagName = marCustomTagEditor.get(j);
					if (tagName == null)
						continue;
					
					if (!tagName.equals(tagItemData.tagName))
						continue;
					
					marCustomTagEditor.remove(j);
					break;
				}
			}
			
			String tagEng = null;
			String tagKor = null;
			
			// Bounds checks keep a shorter language list from throwing. Its name then stays null
			// when passed to moveCustomTagToDefault.
			if (matchedIdx < mSlideTagDataEditor.arTagEng.size())
			{
				TagItemData tagItemDataEng = mSlideTagDataEditor.arTagEng.get(matchedIdx);
				if (tagItemDataEng != null)
				{
					tagItemDataEng.tagCount += tagItemData.tagCount;
					tagEng = tagItemDataEng.tagName;
				}
			}
			
			if (matchedIdx < mSlideTagDataEditor.arTagKor.size())
			{
				TagItemData tagItemDataKor = mSlideTagDataEditor.arTagKor.get(matchedIdx);
				if (tagItemDataKor != null)
				{
					tagItemDataKor.tagCount += tagItemData.tagCount;
					tagKor = tagItemDataKor.tagName;
				}
			}
			
			// Moves the tag on every saved slide, using the same filter as the slide step above.
			if (marSavedTemplateDataEditor != null)
			{
				for (int j=0; j<marSavedTemplateDataEditor.size(); j++)
				{
					TemplateData templateData = marSavedTemplateDataEditor.get(j);
					
					if (templateData == null)
						continue;
					
					if (bIncludeDftTmplt && !isEditableSlide(templateData.nTemplateType))
						continue;
					
					templateData.slideTagData.moveCustomTagToDefault(tagItemData.tagName, tagEng, tagKor);
				}
			}
		}
		
		
		// Saves only when a merge changed slides, so a rebuild with nothing to merge does not
		// write the file.
		if (bMerged)
		{
			saveSavedSlideDataEditor();
		}

	}
	
	
	/**
	 * Writes TemplateTag.xml in the editor format, with no image, video or video entry elements.
	 */
	public void saveSavedSlideDataEditor() {
		
		String path = getStoragePath();
		String pathXml = path + "/YouFrameDevice/SaveTemplate/";
		String outpath = pathXml + "TemplateTag.xml";
		
		saveSavedSlideData(outpath, marSavedTemplateDataEditor, true);
	}
	
	
	/**
	 * Rebuilds one slide list file from memory: custom_tag elements from the chosen aggregate,
	 * then one template element per slide, then the viewer's file and video entries when
	 * bEditorTag is false. A null path or list returns before anything is touched. Writing also
	 * changes slides in memory, because update dates are fixed up and default tags are filled in.
	 */
	private void saveSavedSlideData(String storagePath, ArrayList<TemplateData> arTemplateData, boolean bEditorTag) {
		
		if (storagePath == null || arTemplateData == null)
		{
			return;
		}
		
		final String outpath = storagePath;
		
		// The old file is removed before the new content is built.
		YouFrameUtils.removeFile(outpath);
		
		StringBuffer xmlBuffer = new StringBuffer();
		
		xmlBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlBuffer.append("<YouFrame version=\"0.1\" xmlns:vendor=\"http://vendor.example/\">\n");
		
		SlideTagData slideTagData;
		
		// Only the aggregate's custom tags are written. marCustomTagEditor and marCustomTagViewer
		// are not read here.
		if (bEditorTag)
			slideTagData = mSlideTagDataEditor;
		else
			slideTagData = mSlideTagDataViewer;
		
		if (slideTagData != null)
		{
			for (int i=0; i<slideTagData.arTagCustom.size(); i++)
			{
				TagItemData tagItemData = slideTagData.arTagCustom.get(i);
				
				if (tagItemData == null)
					continue;
				
				if (tagItemData.tagName == null || tagItemData.tagName.length() == 0)
					continue;
				
				String title = YouFrameUtils.makeXmlString(tagItemData.tagName);
				xmlBuffer.append("\t<custom_tag>" + title + "</custom_tag>\n");
			}
		}
		
		for (int i=0; i<arTemplateData.size(); i++)
		{
			TemplateData templateData = arTemplateData.get(i);
			
			if (templateData == null)
				continue;
			String title = "";
			// Any update date that is null or not exactly 14 characters long is replaced by the
			// template ID, and the slide in memory keeps the replacement. For example, "abc"
			// becomes the strTemplateID value.
			if (templateData.strTemplateUpdateDate == null || templateData.strTemplateUpdateDate.length() != 14)
			{
				templateData.strTemplateUpdateDate = templateData.strTemplateID;
			}
			
			// Only the name is escaped. The ID and the date are written as they are.
			title = YouFrameUtils.makeXmlString(templateData.strTemplateName);
			
			xmlBuffer.append("\t<template>\n");
			xmlBuffer.append("\t\t<template_id>" + templateData.strTemplateID + "</template_id>\n");
			xmlBuffer.append("\t\t<template_update_date>" + templateData.strTemplateUpdateDate + "</template_update_date>\n");
			xmlBuffer.append("\t\t<template_type>" + templateData.nTemplateType + "</template_type>\n");
			xmlBuffer.append("\t\t<template_name>" + title + "</template_name>\n");
			xmlBuffer.append("\t\t<template_steps>" + templateData.nTemplateSteps + "</template_steps>\n");
			
			if (templateData.slideTagData != null)
			{
				// Defaults are filled in before writing, so the saved file lists tags even for
				// slides that had none inited.
				applyDefaultTag(templateData.nTemplateType, templateData.slideTagData);
				xmlBuffer.append("\t\t<template_untagged>" + templateData.slideTagData.nTagEmpty + "</template_untagged>\n");
				
				for (int j=0; j<templateData.slideTagData.arTagEng.size(); j++)
				{
					TagItemData tagItemData = templateData.slideTagData.arTagEng.get(j);
					
					if (tagItemData == null)
						continue;
					
					if (tagItemData.tagName == null || tagItemData.tagName.length() == 0)
						continue;
					
					
					title = YouFrameUtils.makeXmlString(tagItemData.tagName);
					xmlBuffer.append("\t\t<template_tag_eng>" + title + "</template_tag_eng>\n");
				}
				
				for (int j=0; j<templateData.slideTagData.arTagKor.size(); j++)
				{
					TagItemData tagItemData = templateData.slideTagData.arTagKor.get(j);
					
					if (tagItemData == null)
						continue;
					
					if (tagItemData.tagName == null || tagItemData.tagName.length() == 0)
						continue;
					
					title = YouFrameUtils.makeXmlString(tagItemData.tagName);
					xmlBuffer.append("\t\t<template_tag_kor>" + title + "</template_tag_kor>\n");
				}
				
				for (int j=0; j<templateData.slideTagData.arTagCustom.size(); j++)
				{
					TagItemData tagItemData = templateData.slideTagData.arTagCustom.get(j);
					
					if (tagItemData == null)
						continue;
					
					if (tagItemData.tagName == null || tagItemData.tagName.length() == 0)
						continue;
					
					title = YouFrameUtils.makeXmlString(tagItemData.tagName);
					xmlBuffer.append("\t\t<template_tag_custom>" + title + "</template_tag_custom>\n");
				}
			}
			
			xmlBuffer.append("\t</template>\n");
		}
		
		
		// Only the viewer file carries image, video and video entry elements.
		if (!bEditorTag)
		{
			if (marViewerFileDataImage != null)
			{
				for (int i=0; i<marViewerFileDataImage.size(); i++)
				{
					ViewerFileData data = marViewerFileDataImage.get(i);
					if (data == null)
						continue;
					
					xmlBuffer.append("\t<image_file>\n");
					String title = YouFrameUtils.makeXmlString(data.file_name);
					xmlBuffer.append("\t\t<file_name>" + title + "</file_name>\n");
					
					title = YouFrameUtils.makeXmlString(data.file_folder);
					xmlBuffer.append("\t\t<file_folder>" + title + "</file_folder>\n");
					
					title = YouFrameUtils.makeXmlString(data.file_thumbnail);
					xmlBuffer.append("\t\t<file_thumbnail>" + title + "</file_thumbnail>\n");
					
					title = YouFrameUtils.makeXmlString(data.file_info_01);
					xmlBuffer.append("\t\t<file_info_01>" + title + "</file_info_01>\n");
					
					title = YouFrameUtils.makeXmlString(data.file_info_02);
					xmlBuffer.append("\t\t<file_info_02>" + title + "</file_info_02>\n");
					
					xmlBuffer.append("\t</image_file>\n");
				}
			}
			
			if (marViewerFileDataVideo != null)
			{
				for (int i=0; i<marViewerFileDataVideo.size(); i++)
				{
					ViewerFileData data = marViewerFileDataVideo.get(i);
					if (data == null)
						continue;
					
					xmlBuffer.append("\t<video_file>\n");
					String title = YouFrameUtils.makeXmlString(data.file_name);
					xmlBuffer.append("\t\t<file_name>" + title + "</file_name>\n");
					
					title = YouFrameUtils.makeXmlString(data.file_folder);
					xmlBuffer.append("\t\t<file_folder>" + title + "</file_folder>\n");
					
					title = YouFrameUtils.makeXmlString(data.file_thumbnail);
					xmlBuffer.append("\t\t<file_thumbnail>" + title + "</file_thumbnail>\n");
					
					title = YouFrameUtils.makeXmlString(data.file_info_01);
					xmlBuffer.append("\t\t<file_info_01>" + title + "</file_info_01>\n");
					
					title = YouFrameUtils.makeXmlString(data.file_info_02);
					xmlBuffer.append("\t\t<file_info_02>" + title + "</file_info_02>\n");
					
					xmlBuffer.append("\t</video_file>\n");
				}
			}
			
			if (marViewerYouTubeVideoData != null)
			{
				for (int i=0; i<marViewerYouTubeVideoData.size(); i++)
				{
					YouTubeVideoData item = marViewerYouTubeVideoData.get(i);
					
					if (item == null)
						continue;
					
					xmlBuffer.append("\t<youtubeinfo>\n");
					xmlBuffer.append("\t\t<youtube_id>" + YouFrameUtils.makeXmlString(item.youtube_id) + "</youtube_id>\n");
					xmlBuffer.append("\t\t<youtube_title>" + YouFrameUtils.makeXmlString(item.youtube_title) + "</youtube_title>\n");
					// Playlist and play time are written unescaped, as their values are.
					xmlBuffer.append("\t\t<youtube_play_list>" + item.youtube_play_list + "</youtube_play_list>\n");
					xmlBuffer.append("\t\t<youtube_play_time>" + item.youtube_play_time + "</youtube_play_time>\n");
					xmlBuffer.append("\t</youtubeinfo>\n");
				}
			}
		}
		
		
		
		xmlBuffer.append("</YouFrame>");
		
        
        String strXML = xmlBuffer.toString();
        
        // Encoding is tried once before writing. If it fails the method returns, and because of
        // the earlier removal no file is left.
        byte[] xmlbyte = null;
        try
        {
		    String txt = strXML;
            xmlbyte = txt.getBytes("utf-8");
            
            
        }
        catch (UnsupportedEncodingException e)
        {
        	DebugLog.elog(e.toString());
            
        }
        
        if(xmlbyte == null)
        	return;
        
        // Write failures are only logged, so callers get no signal that the file is missing.
        try
        {
        	String txt = strXML;
            xmlbyte = txt.getBytes("utf-8");
            
            FileOutputStream fos = new FileOutputStream( new File( outpath ) );
            BufferedOutputStream bos = new BufferedOutputStream( fos );
            bos.write( xmlbyte);
            bos.flush(); bos.close();
        }
        catch (UnsupportedEncodingException e)
        {
        	DebugLog.elog(e.toString());
    		
        }
        catch (FileNotFoundException e)
        {
        	DebugLog.elog(e.toString());
    		
        }
        catch( IOException e )
        {
        	DebugLog.elog(e.toString());
            
        }
	}
	
	
	
	//Slide Data Viewer
	public ArrayList<TemplateData> getSavedSlideDataViewer() {
		
		return marSavedTemplateDataViewer;
	}
	
	
	/**
	 * Live list, or null until a viewer file has been parsed.
	 */
	public ArrayList<YouTubeVideoData> getViewerYouTubeVideoDataArray() {
		
		return marViewerYouTubeVideoData;
	}
	
	
	/**
	 * The list is made non-null and empty first. So when the file is missing or fails to parse,
	 * the viewer list is empty while the custom tag, file and video lists keep whatever an earlier
	 * load set. On success all five fields are replaced by the parser's lists.
	 */
	public void loadSavedSlideDataViewer() {
		
		if (marSavedTemplateDataViewer == null)
		{
			marSavedTemplateDataViewer = new ArrayList<TemplateData>();
		}
		else
		{
			marSavedTemplateDataViewer.clear();
		}
		
		String path = getStoragePath();
		String filepath = path + "/YouFrameDevice/TemplateDownload/";
		String tagpath = filepath + "TemplateDownloadList.xml";
		
		TemplateDownloadListXMLParser parsr = new TemplateDownloadListXMLParser();
		
		if (YouFrameUtils.FileExists(tagpath) && parsr.Parse(tagpath))
		{
			marSavedTemplateDataViewer = parsr.getTemplateDownloadItemDataList();
			marCustomTagViewer = parsr.getCustomTagArray();
			marViewerFileDataImage = parsr.getViewerFileDataImageArray();
			marViewerFileDataVideo = parsr.getViewerFileDataVideoArray();
			marViewerYouTubeVideoData = parsr.getYouTubeVideoDataArray();
		}
	}
	
	
	/**
	 * Same rebuild as updateTagData, for the viewer side: slide tags first, then stored custom
	 * tags, then merging custom tags that match a default tag. There is no catalogue step and no
	 * slide filter. A merge saves the viewer file without sending it.
	 */
	public void updateTagDataViewer() {
		
		if (mSlideTagDataViewer == null)
		{
			mSlideTagDataViewer = new SlideTagData();
		}
		else
		{
			mSlideTagDataViewer.clearAll();
		}
		
		
		if (marSavedTemplateDataViewer != null)
		{
			for (int i=0; i<marSavedTemplateDataViewer.size(); i++)
			{
				TemplateData templateData = marSavedTemplateDataViewer.get(i);
				
				if (templateData == null)
					continue;
				
				applyDefaultTag(templateData.nTemplateType, templateData.slideTagData);
				
				mSlideTagDataViewer.addToTagArray(templateData.slideTagData, true);
			}
		}
		
		
		// Trimmed, non-blank names not yet present as a default tag in either language or as a
		// custom tag are added as custom tags.
		if (marCustomTagViewer != null)
		{
			for (int i=0; i<marCustomTagViewer.size(); i++)
			{
				String tagName = marCustomTagViewer.get(i);
				
				if (tagName == null)
					continue;
				
				tagName = tagName.trim();
				
				if (tagName.length() <= 0)
					continue;
				
				if (mSlideTagDataViewer.isTagMatched(tagName, true, true))
					continue;
				
				if (mSlideTagDataViewer.isTagMatched(tagName, true, false))
					continue;
				
				if (mSlideTagDataViewer.isTagMatched(tagName, false, true))
					continue;
				
				mSlideTagDataViewer.addCustomTag(tagName);
			}
		}
		
		
		int matchedIdx = -1;
		boolean bMerged = false;
		
		// Reverse order so removing a merged entry does not shift entries still to be checked.
		for (int i=mSlideTagDataViewer.arTagCustom.size()-1; i>=0; i--)
		{
			TagItemData tagItemData = mSlideTagDataViewer.arTagCustom.get(i);
			if (tagItemData == null)
				continue;
			
			// The index is used for both language lists, as in updateTagData.
			matchedIdx = mSlideTagDataViewer.getMatchedDefaultTagIndex(tagItemData.tagName);
			
			if (matchedIdx == -1)
				continue;
			
			bMerged = true;
			
			mSlideTagDataViewer.arTagCustom.remove(i);
			
			if (marCustomTagViewer != null)
			{
				for (int j=0; j<marCustomTagViewer.size(); j++)
				{
					String tagName = marCustomTagViewer.get(j);
					if (tagName == null)
						continue;
					
					if (!tagName.equals(tagItemData.tagName))
						continue;
					
					marCustomTagViewer.remove(j);
					break;
				}
			}
			
			String tagEng = null;
			String tagKor = null;
			
			if (matchedIdx < mSlideTagDataViewer.arTagEng.size())
			{
				TagItemData tagItemDataEng = mSlideTagDataViewer.arTagEng.get(matchedIdx);
				if (tagItemDataEng != null)
				{
					tagItemDataEng.tagCount += tagItemData.tagCount;
					tagEng = tagItemDataEng.tagName;
				}
			}
			
			if (matchedIdx < mSlideTagDataViewer.arTagKor.size())
			{
				TagItemData tagItemDataKor = mSlideTagDataViewer.arTagKor.get(matchedIdx);
				if (tagItemDataKor != null)
				{
					tagItemDataKor.tagCount += tagItemData.tagCount;
					tagKor = tagItemDataKor.tagName;
				}
			}
			
			if (marSavedTemplateDataViewer != null)
			{
				for (int j=0; j<marSavedTemplateDataViewer.size(); j++)
				{
					TemplateData templateData = marSavedTemplateDataViewer.get(j);
					
					if (templateData == null)
						continue;
					
					// Every viewer slide gets the custom tag moved to the matched default pair.
					templateData.slideTagData.moveCustomTagToDefault(tagItemData.tagName, tagEng, tagKor);
				}
			}
		}
		
		
		if (bMerged)
		{
			saveSavedSlideDataViewer(false);
		}

	}
	
	
	/**
	 * Writes TemplateDownloadList.xml. When bSendXml is true and the default socket thread exists
	 * and supports multiple sockets, that file's path is also passed to uploadEditorFile.
	 */
	public void saveSavedSlideDataViewer(boolean bSendXml) {
		
		String path = getStoragePath();
		String pathXml = path + "/YouFrameDevice/TemplateDownload/";
		String outpath = pathXml + "TemplateDownloadList.xml";
		saveSavedSlideData(outpath, marSavedTemplateDataViewer, false);
		
		if ( bSendXml )
		{
			// send new list file to editor
			SocketClientThread socketThread = SocketClientThread.getDefaultSocketThread();
			if (socketThread != null && socketThread.isSupportMultipleSocket() )
			{
				ArrayList<String> arPath = new ArrayList<String>();
				arPath.add( getStoragePath() + "/YouFrameDevice/TemplateDownload/" + "TemplateDownloadList.xml" );
				socketThread.uploadEditorFile( arPath, 10 );
				
				arPath.clear();
			
			}
		}
	}
	
	
	
	/**
	 * Returns the chosen aggregate's tag items in the current language, or null before the
	 * matching update method has built it.
	 */
	public ArrayList<TagItemData> getGroupTagItemDataArray(boolean bEditorTag) {
		
		if (bEditorTag)
			return getGroupTagItemDataArray(mSlideTagDataEditor);
		else
			return getGroupTagItemDataArray(mSlideTagDataViewer);
	}
	
	
	private ArrayList<TagItemData> getGroupTagItemDataArray(SlideTagData slideTagData) {
		
		if (slideTagData == null)
			return null;
		
		return slideTagData.getTagItemDataArray(mbKor);
	}
	
	
	/**
	 * Scans non-removed catalogue entries. groupId 65534 selects entries whose nTagEmpty is 1. Any
	 * other value selects entries with a default tag matching tagName in the current language. The
	 * result is never null; it is empty when the catalogue is not loaded.
	 */
	public ArrayList<TemplateTypeData> getTagTemplateTypeDataArray(int groupId, String tagName) {
		
		ArrayList <TemplateTypeData> arTemplateTypeData = new ArrayList <TemplateTypeData>();
		
		if (marTemplateTypeData == null)
			return arTemplateTypeData;
		
		
		for (int i=0; i<marTemplateTypeData.size(); i++)
        {
        	TemplateTypeData templateTypeData = marTemplateTypeData.get(i);
        	
        	if (templateTypeData == null || templateTypeData.nIsRemoved == 1)
        		continue;
        	
        	if (groupId == 65534)
        	{
        		if (templateTypeData.slideTagData.nTagEmpty != 1)
        			continue;
        		
        		arTemplateTypeData.add(templateTypeData);
        	}
        	else
        	{
        		if (!templateTypeData.slideTagData.isTagMatched(tagName, true, mbKor))
        			continue;
        		
        		arTemplateTypeData.add(templateTypeData);
        	}
        }
        
		
		return arTemplateTypeData;
	}
	
	
	/**
	 * Picks the editor or viewer slide list and filters it by groupId and tagName.
	 */
	public ArrayList<TemplateData> getTagTemplateDataArray(boolean bEditorTag, int groupId, String tagName) {
		
		if (bEditorTag)
			return getTagTemplateDataArray(marSavedTemplateDataEditor, groupId, tagName);
		else
			return getTagTemplateDataArray(marSavedTemplateDataViewer, groupId, tagName);
	}
	
	
	/**
	 * groupId 65534 keeps slides whose nTagEmpty is 1, 65532 keeps slides with a matching default
	 * tag, and 65533 keeps slides with a matching custom tag. Any other value returns an empty
	 * list. The result is never null.
	 */
	private ArrayList<TemplateData> getTagTemplateDataArray(ArrayList<TemplateData> arTemplateDataTag, int groupId, String tagName) {
		
		ArrayList <TemplateData> arTemplateData = new ArrayList <TemplateData>();
		
		if (arTemplateDataTag == null)
			return arTemplateData;
		
		
        for (int i=0; i<arTemplateDataTag.size(); i++)
        {
        	TemplateData templateData = arTemplateDataTag.get(i);
        	
        	if (templateData == null)
        		continue;
        	
        	
        	if (groupId == 65534)
        	{
        		if (templateData.slideTagData.nTagEmpty != 1)
        			continue;
        		
        		arTemplateData.add(templateData);
        	}
        	else if (groupId == 65532)
        	{
        		if (!templateData.slideTagData.isTagMatched(tagName, true, mbKor))
        			continue;
        		
        		arTemplateData.add(templateData);
        	}
        	else if (groupId == 65533)
        	{
        		if (!templateData.slideTagData.isTagMatched(tagName, false, mbKor))
        			continue;
        		
        		arTemplateData.add(templateData);
        	}
        	
        }
		
		return arTemplateData;
	}
	
	
	/**
	 * Returns the first non-removed entry, in the catalogue's sorted order, that has tagName as a
	 * default tag. It returns null if there is none or the catalogue is not loaded.
	 */
	public TemplateTypeData getFirstTemplateType(String tagName) {
		
		if (marTemplateTypeData == null)
			return null;
		
		
		for (int i=0; i<marTemplateTypeData.size(); i++)
        {
        	TemplateTypeData templateTypeData = marTemplateTypeData.get(i);
        	
        	if (templateTypeData == null || templateTypeData.nIsRemoved == 1)
        		continue;
        	
        	if (!templateTypeData.slideTagData.isTagMatched(tagName, true, mbKor))
        		continue;
        		
        	return templateTypeData;
        }
        
		return null;
	}
	
	
	/**
	 * Collects matching non-removed entries in catalogue order and stops as soon as nCount are
	 * found. The count is checked only after an add, so nCount 0 or below never equals the size,
	 * and every match is returned. It returns null, not an empty list, when the catalogue is not
	 * loaded.
	 */
	public ArrayList<TemplateTypeData> getMatchedTemplateTypeArray(String tagName, int nCount) {
		
		if (marTemplateTypeData == null)
			return null;
		
		ArrayList<TemplateTypeData> arTemplateType = new ArrayList<TemplateTypeData>();
		
		for (int i=0; i<marTemplateTypeData.size(); i++)
        {
        	TemplateTypeData templateTypeData = marTemplateTypeData.get(i);
        	
        	if (templateTypeData == null || templateTypeData.nIsRemoved == 1)
        		continue;
        	
        	if (!templateTypeData.slideTagData.isTagMatched(tagName, true, mbKor))
        		continue;
        	
        	arTemplateType.add(templateTypeData);
        	
        	if (arTemplateType.size() == nCount)
        		return arTemplateType;
        }
        
		
		return arTemplateType;
	}
	
	
	/**
	 * Same as the tag version but matches nTemplateGroup. Group 9 is looked up as group 0, so both
	 * return the same entries. nCount 0 or below returns all matches.
	 */
	public ArrayList<TemplateTypeData> getMatchedTemplateTypeArray(int nGroupId, int nCount) {
		
		if (marTemplateTypeData == null)
			return null;
		
		if (nGroupId == 9)
		{
			nGroupId = 0;
		}
		
		ArrayList<TemplateTypeData> arTemplateType = new ArrayList<TemplateTypeData>();
		
		for (int i=0; i<marTemplateTypeData.size(); i++)
        {
        	TemplateTypeData templateTypeData = marTemplateTypeData.get(i);
        	
        	if (templateTypeData == null || templateTypeData.nIsRemoved == 1)
        		continue;
        	
        	if (templateTypeData.nTemplateGroup != nGroupId)
        		continue;
        	
        	arTemplateType.add(templateTypeData);
        	
        	if (arTemplateType.size() == nCount)
        		return arTemplateType;
        }
        
		
		return arTemplateType;
	}
	
	
	/**
	 * Returns the ID of the first slide on the chosen side that matches the tag.
	 */
	public String getFirstTemplateId(boolean bEditorTag, int groupId, String tagName) {
		
		if (bEditorTag)
			return getFirstTemplateId(marSavedTemplateDataEditor, groupId, tagName);
		else
			return getFirstTemplateId(marSavedTemplateDataViewer, groupId, tagName);
	}
	
	
	/**
	 * Only groupId 65532 (default tag match) and 65533 (custom tag match) can return an ID. Any
	 * other value, or no match, returns null.
	 */
	private String getFirstTemplateId(ArrayList<TemplateData> arTemplateData, int groupId, String tagName) {
		
		String strTemplateId = null;
		
		if (arTemplateData == null)
			return strTemplateId;
		
		
		for (int i=0; i<arTemplateData.size(); i++)
        {
        	TemplateData templateData = arTemplateData.get(i);
        	
        	if (templateData == null)
        		continue;
        	
        	if (groupId == 65532)
        	{
        		if (!templateData.slideTagData.isTagMatched(tagName, true, mbKor))
        			continue;
        		
        		return templateData.strTemplateID;
        	}
        	else if (groupId == 65533)
        	{
        		if (!templateData.slideTagData.isTagMatched(tagName, false, mbKor))
        			continue;
        		
        		return templateData.strTemplateID;
        	}
        	
        }
		
		return strTemplateId;
	}
	
	
	/**
	 * Returns up to nCount matching slide IDs from the chosen side.
	 */
	public ArrayList<String> getMatchedTemplateIdArray(boolean bEditorTag, int groupId, String tagName, int nCount) {
		
		if (bEditorTag)
			return getMatchedTemplateIdArray(marSavedTemplateDataEditor, groupId, tagName, nCount);
		else
			return getMatchedTemplateIdArray(marSavedTemplateDataViewer, groupId, tagName, nCount);
	}
	
	
	/**
	 * Null only when the slide list is null. An unknown groupId yields an empty list. As
	 * elsewhere, nCount 0 or below collects every match.
	 */
	private ArrayList<String> getMatchedTemplateIdArray(ArrayList<TemplateData> arTemplateData, int groupId, String tagName, int nCount) {
		
		if (arTemplateData == null)
			return null;
		
		ArrayList<String> arTemplateID = new ArrayList<String>();
		
		
		for (int i=0; i<arTemplateData.size(); i++)
        {
        	TemplateData templateData = arTemplateData.get(i);
        	
        	if (templateData == null)
        		continue;
        	
        	if (groupId == 65532)
        	{
        		if (!templateData.slideTagData.isTagMatched(tagName, true, mbKor))
        			continue;
        		
        		arTemplateID.add(templateData.strTemplateID);
        		
        		if (arTemplateID.size() == nCount)
        			return arTemplateID;
        	}
        	else if (groupId == 65533)
        	{
        		if (!templateData.slideTagData.isTagMatched(tagName, false, mbKor))
        			continue;
        		
        		arTemplateID.add(templateData.strTemplateID);
        		
        		if (arTemplateID.size() == nCount)
        			return arTemplateID;
        	}
        	
        }
		
		return arTemplateID;
	}
	
	public boolean isEditableSlide(int type) {
		boolean isEditable = true;
		return isEditable;
	}

	/**
	 * True if a catalogue entry with nIsRemoved exactly 0 has this type. Otherwise it is true if
	 * the Template folder holds "<type>_frame.xml" or "Frame_<type>.xml"; for type 12 that is
	 * 12_frame.xml, then Frame_12.xml. A null catalogue returns false before either file is
	 * checked.
	 */
	public boolean checkEditableSlide(int type) {
		
		if (marTemplateTypeData == null)
			return false;
		
		for (int i=0; i<marTemplateTypeData.size(); i++)
        {
        	TemplateTypeData templateTypeData = marTemplateTypeData.get(i);
        	
        	if (templateTypeData == null || templateTypeData.nIsRemoved != 0)
        		continue;
        	
        	if (templateTypeData.nTemplateType != type)
        		continue;
        	
        	return true;
        }
		
		String path = getStoragePath();
		String pathXml = path + "/YouFrameDevice/Template/";
		String strFileName = "";
		strFileName = type + "_frame.xml";
		String strPath = pathXml + strFileName;
		if (YouFrameUtils.FileExists(strPath))
			return true;
		
		strFileName = "Frame_" + type + ".xml";
		strPath = pathXml + strFileName;
		if (YouFrameUtils.FileExists(strPath))
			return true;
		
		return false;
	}	
	
	/**
	 * Stores a copy of a newly saved slide: tags are copied explicitly, defaults filled in, the
	 * slide is added to the aggregate when one exists, and TemplateTag.xml is rewritten at once.
	 * It does nothing before the editor list is loaded.
	 */
	public void addNewSlideAfterSave(TemplateData data) {
		
		if (data == null)
			return;
		
		if (marSavedTemplateDataEditor == null)
			return;
		
		TemplateData templateData = new TemplateData(data);
		
		templateData.slideTagData.copyTag(data.slideTagData);
		
		applyDefaultTag(templateData.nTemplateType, templateData.slideTagData);
		
		marSavedTemplateDataEditor.add(templateData);
		
		if (mSlideTagDataEditor != null)
		{
			mSlideTagDataEditor.addToTagArray(templateData.slideTagData, true);
		}
		
		saveSavedSlideDataEditor();
	}
	
	
	/**
	 * Puts the downloaded viewer slide with this ID into the editor list: it replaces the editor
	 * slide with the same ID, or is appended and added to the editor aggregate. The same object
	 * then sits in both lists, so later edits through either side show in both. Nothing is saved
	 * here, and it does nothing unless both lists are loaded and the ID is on the viewer side.
	 */
	public void addSlideAfterDownload(String tmpltId) {
		
		if (tmpltId == null || marSavedTemplateDataEditor == null || marSavedTemplateDataViewer == null)
			return;
		
		
		TemplateData templateDataViewer = null;
		
		// Resetting to null on each mismatch means a null after the loop means no viewer slide has
		// this ID.
		for (int i=0; i<marSavedTemplateDataViewer.size(); i++)
		{
			templateDataViewer = marSavedTemplateDataViewer.get(i);
			
			if (templateDataViewer == null)
				continue;
			
			if (!tmpltId.equals(templateDataViewer.strTemplateID))
			{
				templateDataViewer = null;
				continue;
			}
			
			break;
		}
		
		if (templateDataViewer == null)
			return;
		
		
		applyDefaultTag(templateDataViewer.nTemplateType, templateDataViewer.slideTagData);
		
		
		TemplateData templateDataEditor = null;
		
		for (int i=0; i<marSavedTemplateDataEditor.size(); i++)
		{
			templateDataEditor = marSavedTemplateDataEditor.get(i);
			
			if (templateDataEditor == null)
				continue;
			
			if (!tmpltId.equals(templateDataEditor.strTemplateID))
			{
				templateDataEditor = null;
				continue;
			}
			
			// After a replacement templateDataEditor stays non-null, so the method returns below
			// without touching the editor aggregate.
			marSavedTemplateDataEditor.set(i, templateDataViewer);
			
			break;
		}
		
		if (templateDataEditor != null)
			return;
		
		
		marSavedTemplateDataEditor.add(templateDataViewer);
		
		if (mSlideTagDataEditor != null)
		{
			mSlideTagDataEditor.addToTagArray(templateDataViewer.slideTagData, true);
		}
	}
	
	
	
	/**
	 * Removes every editor slide with this ID, walking backwards so removals do not skip entries.
	 * It does not save, and returns true if at least one was removed.
	 */
	public boolean deleteEditorSlideFromFileManager(String tmpltId) {
		
		if (tmpltId == null || marSavedTemplateDataEditor == null)
			return false;
		
		
		TemplateData data;
		boolean bResult = false;
		
		for (int i=marSavedTemplateDataEditor.size()-1; i>=0; i--)
        {
        	data = marSavedTemplateDataEditor.get(i);
        	
        	if (data == null)
        		continue;
        	
        	if (!tmpltId.equals(data.strTemplateID))
        		continue;
        
        	marSavedTemplateDataEditor.remove(i);
        	
        	bResult = true;
        }
		
		return bResult;
	}
	
	/**
	 * For each given slide with an ID, removes every viewer slide sharing that ID. The viewer file
	 * is rewritten, without sending, only if something was removed.
	 */
	public void deleteViewerSlideFromFileManager(ArrayList<TemplateData> arTemplateData) {
		
		if (arTemplateData == null || marSavedTemplateDataViewer == null)
			return;
		
		TemplateData dataDelete;
		TemplateData data;
		boolean bNeedSave = false;
		
		for (int j=0; j<arTemplateData.size(); j++)
        {
			dataDelete = arTemplateData.get(j);
        	
			if (dataDelete == null)
        		continue;
			
			if (dataDelete.strTemplateID == null)
        		continue;
			
			for (int i=marSavedTemplateDataViewer.size()-1; i>=0; i--)
	        {
	        	data = marSavedTemplateDataViewer.get(i);
	        	
	        	if (data == null)
	        		continue;
	        	
	        	if (!dataDelete.strTemplateID.equals(data.strTemplateID))
	        		continue;
	        
	        	marSavedTemplateDataViewer.remove(i);
	        	
	        	bNeedSave = true;
	        }
        }
		
		if (bNeedSave)
		{
			saveSavedSlideDataViewer(false);
		}
	}
	
	/**
	 * type 1 selects the viewer image list and type 2 the video list; any other type does nothing.
	 * Each path is compared with file_folder + file_name joined with no separator added, so folder
	 * "/pics/" and name "a.jpg" match only "/pics/a.jpg". Any removal rewrites the viewer file.
	 */
	public void deleteViewerFileFromFileManager(ArrayList<String> arFilePathDelete, int type) {
		
		if (arFilePathDelete == null)
			return;
	
		ArrayList<ViewerFileData> arViewerFileData = null;
		
		if (type == 1)
		{
			arViewerFileData = marViewerFileDataImage;
		}
		else if (type == 2)
		{
			arViewerFileData = marViewerFileDataVideo;
		}
		
		if (arViewerFileData == null)
			return;
		
		
		String pathDelete = null;
		ViewerFileData data = null;
		boolean bNeedSave = false;
		
		for (int j=0; j<arFilePathDelete.size(); j++)
        {
			pathDelete = arFilePathDelete.get(j);
        	
			if (pathDelete == null)
        		continue;
        	
        	for (int i=arViewerFileData.size()-1; i>=0; i--)
        	{
        		data = arViewerFileData.get(i);
        		
        		if (data == null)
	        		continue;
	        	
        		if (data.file_folder == null)
	        		continue;
        		
        		if (data.file_name == null)
	        		continue;
        		
        		if (!pathDelete.equals(data.file_folder + data.file_name))
	        		continue;
	        
        		arViewerFileData.remove(i);
	        	
	        	bNeedSave = true;
        	}
        }
		
		if (bNeedSave)
		{
			saveSavedSlideDataViewer(false);
		}
	}
	
	/**
	 * For each given id, only the first stored entry with the same youtube_id is removed. cnt
	 * counts removals, and any removal rewrites the viewer file without sending it.
	 */
	public void deleteViewerYouTube(ArrayList<YouTubeVideoData> arYouTubeData) {
		
		if (arYouTubeData == null || marViewerYouTubeVideoData == null)
			return;


        int cnt = 0;
		for (int i=0; i<arYouTubeData.size(); i++)
		{
			final YouTubeVideoData info = arYouTubeData.get(i);
			
			if (info == null)
				continue;
			if (info.youtube_id == null)
				continue;
			
			for (int j=0; j<marViewerYouTubeVideoData.size(); j++)
			{
				YouTubeVideoData videoInfo = marViewerYouTubeVideoData.get(j);
				
				if (videoInfo == null)
					continue;
				if (videoInfo.youtube_id == null)
					continue;
				
				if (videoInfo.youtube_id.equals(info.youtube_id))
				{
                    cnt++;
					marViewerYouTubeVideoData.remove(j);
					break;
				}
			}
		}
		
		if ( cnt > 0 )
		{
		    saveSavedSlideDataViewer(false);
		}
	}

	
	
	/**
	 * Writes SaveTemplate/TemplateTagUpload.xml holding a template element for each editor slide
	 * whose ID is listed, in the order of arTmpltId. A listed ID repeated twice is written twice.
	 * A null or empty list leaves no file, and a non-empty list needs marSavedTemplateDataEditor
	 * loaded. No custom_tag elements are written.
	 */
	public void saveUploadTagInfo(ArrayList<String> arTmpltId) {
		
		String outpath = getStoragePath() + "/YouFrameDevice/SaveTemplate/TemplateTagUpload.xml";
		
		YouFrameUtils.removeFile(outpath);
		
		if (arTmpltId == null || arTmpltId.size() == 0)
			return;
		
		String tmpltId = null;
		TemplateData templateData = null;
		
		StringBuffer xmlBuffer = new StringBuffer();
		
		xmlBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlBuffer.append("<YouFrame version=\"0.1\" xmlns:vendor=\"http://vendor.example/\">\n");
		
		for (int i=0; i<arTmpltId.size(); i++)
		{
			tmpltId = arTmpltId.get(i);
			
			if (tmpltId == null)
				continue;
			
			for (int k=0; k<marSavedTemplateDataEditor.size(); k++)
			{
				templateData = marSavedTemplateDataEditor.get(k);
				
				if (templateData == null)
					continue;
				
				if (!tmpltId.equals(templateData.strTemplateID))
					continue;
				
				// Same update date fallback as saveSavedSlideData, and it also changes the slide
				// in memory.
				if (templateData.strTemplateUpdateDate == null || templateData.strTemplateUpdateDate.length() != 14)
				{
					templateData.strTemplateUpdateDate = templateData.strTemplateID;
				}

				String title = YouFrameUtils.makeXmlString(templateData.strTemplateName);
				xmlBuffer.append("\t<template>\n");
				xmlBuffer.append("\t\t<template_id>" + templateData.strTemplateID + "</template_id>\n");
				xmlBuffer.append("\t\t<template_update_date>" + templateData.strTemplateUpdateDate + "</template_update_date>\n");
				xmlBuffer.append("\t\t<template_type>" + templateData.nTemplateType + "</template_type>\n");
				xmlBuffer.append("\t\t<template_name>" + title + "</template_name>\n");
				xmlBuffer.append("\t\t<template_steps>" + templateData.nTemplateSteps + "</template_steps>\n");
				
				if (templateData.slideTagData != null)
				{
					// Default tags are filled in on the slide before its tags are written.
					applyDefaultTag(templateData.nTemplateType, templateData.slideTagData);
					xmlBuffer.append("\t\t<template_untagged>" + templateData.slideTagData.nTagEmpty + "</template_untagged>\n");
					
					for (int j=0; j<templateData.slideTagData.arTagEng.size(); j++)
					{
						TagItemData tagItemData = templateData.slideTagData.arTagEng.get(j);
						
						if (tagItemData == null)
							continue;
						
						if (tagItemData.tagName == null || tagItemData.tagName.length() == 0)
							continue;
						
						title = YouFrameUtils.makeXmlString(tagItemData.tagName);
						xmlBuffer.append("\t\t<template_tag_eng>" + title + "</template_tag_eng>\n");
					}
					
					for (int j=0; j<templateData.slideTagData.arTagKor.size(); j++)
					{
						TagItemData tagItemData = templateData.slideTagData.arTagKor.get(j);
						
						if (tagItemData == null)
							continue;
						
						if (tagItemData.tagName == null || tagItemData.tagName.length() == 0)
							continue;
						
						title = YouFrameUtils.makeXmlString(tagItemData.tagName);
						xmlBuffer.append("\t\t<template_tag_kor>" + title + "</template_tag_kor>\n");
					}
					
					for (int j=0; j<templateData.slideTagData.arTagCustom.size(); j++)
					{
						TagItemData tagItemData = templateData.slideTagData.arTagCustom.get(j);
						
						if (tagItemData == null)
							continue;
						
						if (tagItemData.tagName == null || tagItemData.tagName.length() == 0)
							continue;
						
						title = YouFrameUtils.makeXmlString(tagItemData.tagName);
						xmlBuffer.append("\t\t<template_tag_custom>" + title + "</template_tag_custom>\n");
					}
				}
				
				xmlBuffer.append("\t</template>\n");
				
			}
		}
		
		
		
		
		xmlBuffer.append("</YouFrame>");
		
        
        String strXML = xmlBuffer.toString();
        
        byte[] xmlbyte = null;
        
        try
        {
		    String txt = strXML;
            xmlbyte = txt.getBytes("utf-8");
            
            
        }
        catch (UnsupportedEncodingException e)
        {
        	DebugLog.elog(e.toString());
            
        }
        
        // If encoding failed, the file removed above stays absent.
        if(xmlbyte == null)
        	return;
        
        try
        {
        	String txt = strXML;
            xmlbyte = txt.getBytes("utf-8");
            
            FileOutputStream fos = new FileOutputStream( new File( outpath ) );
            BufferedOutputStream bos = new BufferedOutputStream( fos );
            bos.write( xmlbyte);
            bos.flush(); bos.close();
        }
        catch (UnsupportedEncodingException e)
        {
        	DebugLog.elog(e.toString());
    		
        }
        catch (FileNotFoundException e)
        {
        	DebugLog.elog(e.toString());
    		
        }
        catch( IOException e )
        {
        	DebugLog.elog(e.toString());
            
        }
	}
	
	
	/**
	 * Asks the chosen aggregate whether the name is already a default tag in either language or a
	 * custom tag. It is false while that aggregate is null.
	 */
	public boolean isTagExist(boolean bEditorTag, String tagName) {
		
		if (bEditorTag)
		{
			return isTagExist(mSlideTagDataEditor, tagName);
		}
		else
		{
			return isTagExist(mSlideTagDataViewer, tagName);
		}
	}
	
	
	private boolean isTagExist(SlideTagData slideTagData, String tagName) {
		
		
		if (slideTagData != null)
		{
			if (slideTagData.isTagMatched(tagName, true, false))
		    	return true;
		    
			if (slideTagData.isTagMatched(tagName, true, true))
		    	return true;
			
			if (slideTagData.isTagMatched(tagName, false, true))
		    	return true;
		}
		
		
		return false;
	}
	
	
	
	/**
	 * Returns the current-language tag items of the first slide on the chosen side with this ID.
	 * It returns null for a null or empty ID, an unloaded list, or no match.
	 */
	public ArrayList<TagItemData> getSlideTagItemArray(boolean bEditorTag, String tmpltId) {
		
		if (tmpltId == null || tmpltId.length() == 0)
			return null;
		
		
		TemplateData templateData = null;
		
		
		if (bEditorTag)
		{
			if (marSavedTemplateDataEditor == null)
				return null;
			
			for (int i=0; i<marSavedTemplateDataEditor.size(); i++)
			{
				templateData = marSavedTemplateDataEditor.get(i);
				
				if (templateData == null)
					continue;
				
				if (!tmpltId.equals(templateData.strTemplateID))
					continue;
				
				return templateData.slideTagData.getTagItemDataArray(mbKor);
			}
		}
		else
		{
			if (marSavedTemplateDataViewer == null)
				return null;
			
			for (int i=0; i<marSavedTemplateDataViewer.size(); i++)
			{
				templateData = marSavedTemplateDataViewer.get(i);
				
				if (templateData == null)
					continue;
				
				if (!tmpltId.equals(templateData.strTemplateID))
					continue;
				
				return templateData.slideTagData.getTagItemDataArray(mbKor);
			}
		}
		
		
		
		return null;
	}
	
	
	/**
	 * Returns the live tag object of the first slide with this ID, so changes a caller makes apply
	 * to that slide. selectTag swaps and clears this object.
	 */
	public SlideTagData getSlideTagData(boolean bEditorTag, String tmpltId) {
		
		if (tmpltId == null || tmpltId.length() == 0)
			return null;
		
		
		TemplateData templateData = null;
		
		
		if (bEditorTag)
		{
			if (marSavedTemplateDataEditor == null)
				return null;
			
			for (int i=0; i<marSavedTemplateDataEditor.size(); i++)
			{
				templateData = marSavedTemplateDataEditor.get(i);
				
				if (templateData == null)
					continue;
				
				if (!tmpltId.equals(templateData.strTemplateID))
					continue;
				
				return templateData.slideTagData;
			}
		}
		else
		{
			if (marSavedTemplateDataViewer == null)
				return null;
			
			for (int i=0; i<marSavedTemplateDataViewer.size(); i++)
			{
				templateData = marSavedTemplateDataViewer.get(i);
				
				if (templateData == null)
					continue;
				
				if (!tmpltId.equals(templateData.strTemplateID))
					continue;
				
				return templateData.slideTagData;
			}
		}
		
		
		
		return null;
	}
	
	
	/**
	 * The persistence step after tag edits. On the editor side it writes TemplateType2.xml only if
	 * a default tag edit flagged it, then TemplateTag.xml. On the viewer side it writes
	 * TemplateDownloadList.xml and asks for it to be sent.
	 */
	public void onAfterTagChange(boolean bEditorTag) {
		
		if (bEditorTag)
		{
			if (mbNeedSaveTmpltType)
			{
				mbNeedSaveTmpltType = false;
				
				if (marTemplateTypeData != null)
				{
					saveTmpltTypeData(getStoragePath(), marTemplateTypeData, mContext);
				}
			}
			
			if (marSavedTemplateDataEditor != null)
			{
				saveSavedSlideDataEditor();
			}
		}
		else
		{
			if (marSavedTemplateDataViewer != null)
			{
				saveSavedSlideDataViewer(true);
			}
		}
	}
	
	
	/**
	 * Adds a new custom tag to the chosen aggregate and saves right away; the viewer side also
	 * sends its file. It returns true only when the tag was added. A null or empty name, a name
	 * already known in any form, or a missing aggregate returns false.
	 */
	public boolean addTag(boolean bEditorTag, String tagName) {
		
		boolean bResult = false;
		
		if (tagName == null || tagName.length() == 0)
			return bResult;
		
		
		if (isTagExist(bEditorTag, tagName))
			return bResult;
		
		
		
		if (bEditorTag)
		{
			if (mSlideTagDataEditor == null)
				return bResult;
			
			mSlideTagDataEditor.addCustomTag(tagName);
			
			saveSavedSlideDataEditor();
		}
		else
		{
			if (mSlideTagDataViewer == null)
				return bResult;
			
			mSlideTagDataViewer.addCustomTag(tagName);
			
			saveSavedSlideDataViewer(true);
		}
		
		bResult = true;
		
		
		return bResult;
	}
	
	
	/**
	 * Routes to the aggregate and slide list of the chosen side.
	 */
	public boolean selectTag(boolean bEditorTag, String tmpltId, ArrayList<String> arTagNameAdd, ArrayList<String> arTagNameAddExist) {
		
		if (bEditorTag)
		{
			return selectTag(bEditorTag, mSlideTagDataEditor, marSavedTemplateDataEditor, tmpltId, arTagNameAdd, arTagNameAddExist);
		}
		else
		{
			return selectTag(bEditorTag, mSlideTagDataViewer, marSavedTemplateDataViewer, tmpltId, arTagNameAdd, arTagNameAddExist);
		}
	}
	
	
	/**
	 * Rebuilds one slide's tags from two name lists. Names in arTagNameAdd are resolved against
	 * the aggregate and names in arTagNameAddExist against the slide's previous tags. A default
	 * match becomes a default tag, a custom match a custom tag, and unknown names are dropped. It
	 * returns true once the slide is found. Nothing is saved here.
	 */
	public boolean selectTag(boolean bEditorTag, SlideTagData slideTagData, ArrayList<TemplateData> arTemplateData, String tmpltId, ArrayList<String> arTagNameAdd, ArrayList<String> arTagNameAddExist) {
		
		boolean bResult = false;
		
		if (slideTagData == null || arTemplateData == null || arTagNameAdd == null || arTagNameAddExist == null)
			return bResult;
		
		
		TemplateData templateData = null;
		
		for (int i=0; i<arTemplateData.size(); i++)
		{
			templateData = arTemplateData.get(i);
			
			if (templateData == null)
				continue;
			
			// tmpltId must not be null, because it is dereferenced for each non-null slide.
			if (!tmpltId.equals(templateData.strTemplateID))
			{
				templateData = null;
				continue;
			}
			
			break;
		}
		
		if (templateData == null)
			return bResult;
		
		
		// The old tag object is kept only to resolve names in arTagNameAddExist. The slide then
		// gets a fresh SlideTagData.
		SlideTagData slideTagDataBackup = templateData.slideTagData;
		
		templateData.slideTagData = new SlideTagData();
		
		String tagName = null;
		
		
		for (int i=0; i<arTagNameAdd.size(); i++)
		{
			tagName = arTagNameAdd.get(i);
			
			if (tagName == null)
				continue;
			
			if (slideTagData.isTagMatched(tagName, true, mbKor))
			{
				templateData.slideTagData.addDefaultTag(tagName, mbKor, slideTagData);
			}
			else if (slideTagData.isTagMatched(tagName, false, mbKor))
			{
				templateData.slideTagData.addCustomTag(tagName);
			}
		}
		
		for (int i=0; i<arTagNameAddExist.size(); i++)
		{
			tagName = arTagNameAddExist.get(i);
			
			if (tagName == null)
				continue;
			
			if (slideTagDataBackup.isTagMatched(tagName, true, mbKor))
			{
				templateData.slideTagData.addDefaultTag(tagName, mbKor, slideTagDataBackup);
			}
			else if (slideTagDataBackup.isTagMatched(tagName, false, mbKor))
			{
				templateData.slideTagData.addCustomTag(tagName);
			}
		}
		
		// Clears the old object in place, so anyone still holding it, such as a caller of
		// getSlideTagData, now sees it empty.
		slideTagDataBackup.clearAll();
		
		// A slide left with no tags is marked untagged, which the 65534 group lookups select.
		if (templateData.slideTagData.getTagItemDataArraySize() == 0)
		{
			templateData.slideTagData.nTagEmpty = 1;
		}
		
		return true;
	}
	
	
	/**
	 * Renames a tag everywhere on the editor side; the viewer side is delegated to
	 * modifyTagViewer. The new name must be non-empty and unknown in any form. The old name must
	 * match a default or custom tag in the current language. Nothing is written here;
	 * onAfterTagChange saves.
	 */
	public boolean modifyTag(boolean bEditorTag, String tagNameOld, String tagNameNew) {
		
		boolean bResult = false;
		
		if (!bEditorTag)
		{
			return modifyTagViewer(tagNameOld, tagNameNew);
		}
		
		
		if (mSlideTagDataEditor == null)
			return bResult;
		
		if (tagNameOld == null || tagNameOld.length() == 0)
			return bResult;
		
		if (tagNameNew == null || tagNameNew.length() == 0)
			return bResult;
		
		
		if (isTagExist(bEditorTag, tagNameNew))
			return bResult;
		
		
		boolean bDefaultTagModify = false;
		
		// A default match takes precedence. A name that is neither default nor custom aborts with
		// false.
		if (mSlideTagDataEditor.isTagMatched(tagNameOld, true, mbKor))
			bDefaultTagModify = true;
		else if (!mSlideTagDataEditor.isTagMatched(tagNameOld, false, mbKor))
			return bResult;
		
		
		mSlideTagDataEditor.modifyTag(tagNameOld, tagNameNew, bDefaultTagModify, mbKor);
		
		
		// Default tag renames also reach non-removed catalogue entries and flag TemplateType2.xml
		// for the next onAfterTagChange.
		if (marTemplateTypeData != null && bDefaultTagModify)
		{
			for (int i=0; i<marTemplateTypeData.size(); i++)
	        {
	        	TemplateTypeData templateTypeData = marTemplateTypeData.get(i);
	        	
	        	if (templateTypeData == null || templateTypeData.nIsRemoved == 1)
	        		continue;
	        	
	        	templateTypeData.slideTagData.modifyTag(tagNameOld, tagNameNew, bDefaultTagModify, mbKor);
	        }
			
			mbNeedSaveTmpltType = true;
		}
		
		
		// Every editor slide gets the same rename, whether or not it carries the tag.
		if (marSavedTemplateDataEditor != null)
		{
			for (int i=0; i<marSavedTemplateDataEditor.size(); i++)
			{
				TemplateData templateData = marSavedTemplateDataEditor.get(i);
				
				if (templateData == null)
					continue;
				
				templateData.slideTagData.modifyTag(tagNameOld, tagNameNew, bDefaultTagModify, mbKor);
			}
		}
		
		
		bResult = true;
		
		
		return bResult;
	}
	
	
	/**
	 * Same checks and rename as the editor path, applied to the viewer aggregate and viewer slides
	 * only.
	 */
	private boolean modifyTagViewer(String tagNameOld, String tagNameNew) {
		
		boolean bResult = false;
		
		
		if (mSlideTagDataViewer == null)
			return bResult;
		
		if (tagNameOld == null || tagNameOld.length() == 0)
			return bResult;
		
		if (tagNameNew == null || tagNameNew.length() == 0)
			return bResult;
		
		if (isTagExist(false, tagNameNew))
			return bResult;

		
		boolean bDefaultTagModify = false;
		
		if (mSlideTagDataViewer.isTagMatched(tagNameOld, true, mbKor))
			bDefaultTagModify = true;
		else if (!mSlideTagDataViewer.isTagMatched(tagNameOld, false, mbKor))
			return bResult;
		
		
		mSlideTagDataViewer.modifyTag(tagNameOld, tagNameNew, bDefaultTagModify, mbKor);
		
		
		if (marSavedTemplateDataViewer != null)
		{
			for (int i=0; i<marSavedTemplateDataViewer.size(); i++)
			{
				TemplateData templateData = marSavedTemplateDataViewer.get(i);
				
				if (templateData == null)
					continue;
				
				templateData.slideTagData.modifyTag(tagNameOld, tagNameNew, bDefaultTagModify, mbKor);
			}
		}
		
		
		bResult = true;
		
		
		return bResult;
	}
	
	
	
	/**
	 * Deletes a tag from the editor aggregate and, for a default tag, from non-removed catalogue
	 * entries, flagging TemplateType2.xml for saving. It also deletes the tag from every editor
	 * slide. The viewer side is delegated. It returns false for an empty name, a missing
	 * aggregate, or a name that is neither default nor custom, and writes no file.
	 */
	public boolean deleteTag(boolean bEditorTag, String tagName, boolean bDeleteSlide) {
		
		boolean bResult = false;
		
		if (!bEditorTag)
		{
			return deleteTagViewer(tagName, bDeleteSlide);
		}
		
		
		if (mSlideTagDataEditor == null)
			return bResult;
		
		if (tagName == null || tagName.length() == 0)
			return bResult;
		

		boolean bDefaultTagDelete = false;
		
		// Whether the name matches a default tag decides if the catalogue is touched below.
		if (mSlideTagDataEditor.isTagMatched(tagName, true, mbKor))
			bDefaultTagDelete = true;
		else if (!mSlideTagDataEditor.isTagMatched(tagName, false, mbKor))
			return bResult;
		
		mSlideTagDataEditor.deleteTag(tagName, bDefaultTagDelete, mbKor);
		
		
		if (marTemplateTypeData != null && bDefaultTagDelete)
		{
			for (int i=0; i<marTemplateTypeData.size(); i++)
	        {
	        	TemplateTypeData templateTypeData = marTemplateTypeData.get(i);
	        	
	        	if (templateTypeData == null || templateTypeData.nIsRemoved == 1)
	        		continue;
	        	
	        	templateTypeData.slideTagData.deleteTag(tagName, bDefaultTagDelete, mbKor);
	        	if(bDeleteSlide )
	        		templateTypeData.nIsRemoved = 1;
	        }
			
			mbNeedSaveTmpltType = true;
		}
		
		
		if (marSavedTemplateDataEditor != null)
		{
			for (int i=0; i<marSavedTemplateDataEditor.size(); i++)
			{
				TemplateData templateData = marSavedTemplateDataEditor.get(i);
				
				if (templateData == null)
					continue;
				
				templateData.slideTagData.deleteTag(tagName, bDefaultTagDelete, mbKor);
				if(bDeleteSlide)
					templateData.slideTagData.isTagMatched(tagName, bDefaultTagDelete, mbKor);
			}
		}
		
		
		bResult = true;
		return bResult;
	}
	
	
	/**
	 * Viewer counterpart of deleteTag: the tag leaves the viewer aggregate and every viewer slide.
	 * No catalogue is involved and no file is written.
	 */
	private boolean deleteTagViewer(String tagName, boolean bDeleteSlide) {
		
		boolean bResult = false;
		
		
		if (mSlideTagDataViewer == null)
			return bResult;
		
		if (tagName == null || tagName.length() == 0)
			return bResult;
		

		boolean bDefaultTagDelete = false;
		
		if (mSlideTagDataViewer.isTagMatched(tagName, true, mbKor))
			bDefaultTagDelete = true;
		else if (!mSlideTagDataViewer.isTagMatched(tagName, false, mbKor))
			return bResult;
		
		mSlideTagDataViewer.deleteTag(tagName, bDefaultTagDelete, mbKor);
		
		
		if (marSavedTemplateDataViewer != null)
		{
			for (int i=0; i<marSavedTemplateDataViewer.size(); i++)
			{
				TemplateData templateData = marSavedTemplateDataViewer.get(i);
				
				if (templateData == null)
					continue;
				
				if(bDeleteSlide)
					templateData.slideTagData.deleteTag(tagName, bDefaultTagDelete, mbKor);
				else
					templateData.slideTagData.deleteTag(tagName, bDefaultTagDelete, mbKor);
			}
		}
		
		
		bResult = true;
		
		
		return bResult;
	}
	
	
	//File Manager
	
	public void loadSdCardImageData(Activity activity) {
		
		if (marSdCardDataImage == null)
		{
			marSdCardDataImage = new ArrayList<ViewerFileData>();
		}
		else
		{
			marSdCardDataImage.clear();
		}
		
		
		String[] proj={ MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE};
		mCursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
		int size = 0;
		if (mCursor != null)
			size = mCursor.getCount();
		
		// Also covers a null cursor, since size then stays 0.
		if (size == 0)
			return;
		
		
		ViewerFileData data;
		
		for (int i = 0; i< size; i++)
		{	
			data = new ViewerFileData();
		    
		    data.file_type = 1; // image
		    
		    int columnIndex = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    mCursor.moveToPosition(i);
		    String path = mCursor.getString(columnIndex);
		    if(YouFrameUtils.FileExists(path))
		    {
			    data.file_folder = YouFrameUtils.getFolderFromPath(path);
			    data.file_name = YouFrameUtils.getFilenameFromPath(path);
			    
			    // Linear search by exact path, so a removed file stays hidden until
			    // resetFilePathDeleteBackup.
			    if(marFilePathDeleteBackup != null)
				{
					boolean bFound = false;
					for (int k=0; k<marFilePathDeleteBackup.size(); k++)
					{
						if( marFilePathDeleteBackup.get(k).equals(path) )
						{
							bFound = true;
							break;
						}
					}
					if(bFound)
						continue;
				}
				
				// The media store row ID, read as a string, is what file_thumbnail holds for these
				// entries.
				columnIndex = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			    mCursor.moveToPosition(i);
			    path = mCursor.getString(columnIndex);
			    data.file_thumbnail = path;
			    
			    columnIndex = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
			    mCursor.moveToPosition(i);
			    path = mCursor.getString(columnIndex);
			    data.file_info_01 = path;
			    
			    marSdCardDataImage.add(data);
		    }
		}
		
		Collections.sort(marSdCardDataImage);
	}

	/**
	 * Same as loadSdCardImageData for external videos, with file_type 2 and the video columns.
	 */
	public void loadSdCardVideoData(Activity activity) {
		
		if (marSdCardDataVideo == null)
		{
			marSdCardDataVideo = new ArrayList<ViewerFileData>();
		}
		else
		{
			marSdCardDataVideo.clear();
		}
		
		
		String[] proj={ MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE};
		mCursor = activity.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
		int size = 0;
		if (mCursor != null)
			size = mCursor.getCount();
		
		if (size == 0)
			return;
		
		
		ViewerFileData data;
		
		for (int i = 0; i< size; i++)
		{	
			data = new ViewerFileData();
		    
		    data.file_type = 2; // video
		    
		    int columnIndex = mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		    mCursor.moveToPosition(i);
		    String path = mCursor.getString(columnIndex);
		    if(YouFrameUtils.FileExists(path))
		    {
			    data.file_folder = YouFrameUtils.getFolderFromPath(path);
			    data.file_name = YouFrameUtils.getFilenameFromPath(path);
			    
			    if(marFilePathDeleteBackup != null)
				{
					boolean bFound = false;
					for (int k=0; k<marFilePathDeleteBackup.size(); k++)
					{
						if( marFilePathDeleteBackup.get(k).equals(path) )
						{
							bFound = true;
							break;
						}
					}
					if(bFound)
						continue;
				}
				
				columnIndex = mCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
			    mCursor.moveToPosition(i);
			    path = mCursor.getString(columnIndex);
			    data.file_thumbnail = path;
			    
			    columnIndex = mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
			    mCursor.moveToPosition(i);
			    path = mCursor.getString(columnIndex);
			    data.file_info_01 = path;
			    
			    marSdCardDataVideo.add(data);
		    }
		}
		
		Collections.sort(marSdCardDataVideo);
	}
	
	/**
	 * Leaves an empty, non-null list, so the next media load shows every existing file again.
	 */
	public void resetFilePathDeleteBackup()
	{
		if (marFilePathDeleteBackup == null)
		{
			marFilePathDeleteBackup = new ArrayList<String>();
		}
		else
		{
			marFilePathDeleteBackup.clear();
		}
	}
	
	/**
	 * Appends the given paths without removing duplicates; null or empty input is ignored.
	 */
	public void addAllToFilePathDeleteBackup(ArrayList<String> arFilePathDelete) {
		
		if (arFilePathDelete == null || arFilePathDelete.size() == 0)
			return;
		
		
		if (marFilePathDeleteBackup == null)
		{
			marFilePathDeleteBackup = new ArrayList<String>();
		}
		
		
		marFilePathDeleteBackup.addAll(arFilePathDelete);
	}

	/**
	 * Groups a file list by file_folder. bEditorFile picks the media store lists, otherwise the
	 * viewer lists; type 1 means images and 2 videos, anything else returns null. The first file
	 * seen in each folder stands for it. For /a/x.jpg, /a/y.jpg and /b/z.jpg the result is [x, z]
	 * with counts [2, 1]. The returned list is shared and is cleared by the next call.
	 */
	public ArrayList<ViewerFileData> getFolderDataArray(boolean bEditorFile, int type) {
		
		ArrayList<ViewerFileData> arFileData = null;
		ArrayList<ViewerFileData> arViewerFileData = null;
		
		
		if (bEditorFile)
		{
			if (type == 1)
			{
				arViewerFileData = marSdCardDataImage;
			}
			else if (type == 2)
			{
				arViewerFileData = marSdCardDataVideo;
			}
		}
		else
		{
			if (type == 1)
			{
				arViewerFileData = marViewerFileDataImage;
			}
			else if (type == 2)
			{
				arViewerFileData = marViewerFileDataVideo;
			}
		}
		
		if (arViewerFileData == null)
			return arFileData;
		
		
		if (marFolderData == null)
		{
			marFolderData = new ArrayList<ViewerFileData>();
		}
		else
		{
			marFolderData.clear();
		}
		
		
		if (marFolderCount == null)
		{
			marFolderCount = new ArrayList<Integer>();
		}
		else
		{
			marFolderCount.clear();
		}
		
		
		boolean bFound = false;
		
		for (int i=0; i<arViewerFileData.size(); i++)
		{
			ViewerFileData viewerFileData = arViewerFileData.get(i);
			
			if (viewerFileData == null)
				continue;
			
			
			bFound = false;
			
			for (int j=0; j<marFolderData.size(); j++)
			{
				ViewerFileData folderData = marFolderData.get(j);
				
				if (folderData == null)
					continue;
				
				// Entries with a null folder are never matched, so each file without a folder
				// becomes its own group.
				if (folderData.file_folder == null)
					continue;
				
				
				if (folderData.file_folder.equals(viewerFileData.file_folder))
				{
					Integer integer = marFolderCount.get(j);
					marFolderCount.set(j, ++integer);
					
					bFound = true;
					break;
				}
			}
			
			if (bFound)
				continue;
			
			// The representative file's file_info_02 is overwritten with its folder name, which
			// changes the file entry itself.
			viewerFileData.file_info_02 = YouFrameUtils.getFolderNameFromPath(viewerFileData.file_folder);
			
			marFolderData.add(viewerFileData);
			marFolderCount.add(1);
		}
		
		
		return marFolderData;
	}
	
	
	/**
	 * Reads the count of the matching group from the latest getFolderDataArray call, or 0 if the
	 * index is out of range or no call has run.
	 */
	public int getFolderItemCount(int idx) {
		
		if (marFolderCount == null)
		{
			return 0;
		}
		
		if (idx < 0 || idx >= marFolderCount.size())
			return 0;
		
		
		return marFolderCount.get(idx);
	}
	
	
	/**
	 * Returns a new list of the shared entries whose file_folder equals folder exactly, in list
	 * order. nCount -1 means no limit; otherwise the loop stops once that many are found. Because
	 * the check also runs after non-matching entries, nCount 0 returns an empty list. It returns
	 * null for an empty folder or an unselected or missing source list.
	 */
	public ArrayList<ViewerFileData> getFileDataArray(boolean bEditorFile, int type, String folder, int nCount) {
		
		ArrayList<ViewerFileData> arFileData = null;
		ArrayList<ViewerFileData> arViewerFileData = null;
		
		
		if (folder == null || folder.length() == 0)
			return arFileData;
		
		
		if (bEditorFile)
		{
			if (type == 1)
			{
				arViewerFileData = marSdCardDataImage;
			}
			else if (type == 2)
			{
				arViewerFileData = marSdCardDataVideo;
			}
		}
		else
		{
			if (type == 1)
			{
				arViewerFileData = marViewerFileDataImage;
			}
			else if (type == 2)
			{
				arViewerFileData = marViewerFileDataVideo;
			}
		}
		
		if (arViewerFileData == null)
			return arFileData;
		
		
		arFileData = new ArrayList<ViewerFileData>();
		
		
		for (int i=0; i<arViewerFileData.size(); i++)
		{
			ViewerFileData viewerFileData = arViewerFileData.get(i);
			
			if (viewerFileData != null && folder.equals(viewerFileData.file_folder))
			{
				arFileData.add(viewerFileData);
			}
			
			if (nCount != -1)
			{
				if (nCount == arFileData.size())
					break;
			}
		}
		
		
		return arFileData;
	}
	
	
	/**
	 * Builds the image loader only once; later calls, even with another Activity, keep the first
	 * one. The largest image size is the longer screen side in pixels, for example 1920 on a 1080
	 * by 1920 screen. Index 0 holds the empty person placeholder and index 1 a plain colour
	 * placeholder.
	 */
	public void initStreamImageLoader(Activity activity, Resources resources) {
		
		if( mImageLoader == null )
		{
			DisplayMetrics dm = resources.getDisplayMetrics();
			int maxPx = (dm.widthPixels > dm.heightPixels)? dm.widthPixels : dm.heightPixels;
			
			ArrayList< Drawable > placeHolderDrawables = new ArrayList< Drawable >();
			placeHolderDrawables.add( 0, activity.getResources().getDrawable(R.drawable.person_image_empty) );
			placeHolderDrawables.add( 1, new ColorDrawable( resources.getColor( R.color.plus_empty_image_background_color ) ) );
			
			mImageLoader = new ImageLoader(activity, placeHolderDrawables).setMaxImageSize(maxPx);
		}
	}
}
