/*
 * Runs file transfers to a device at a given IP and port through a queue of TransferSocketThread
 * objects, where only the head entry is ever started and is then restarted with the settings of
 * each next queued entry. Entries come from three kinds of batch. Plain file lists are uploaded or
 * downloaded as given. Thumbnails use batch mode 12. Slide templates use batch mode 13 and are
 * handled one template at a time: on upload, the template's XML is parsed and its frame XML,
 * template, thumbnail, resources and fonts are queued; on download, a file list is requested
 * first. Completion and failure callbacks from the threads update the shared counters, report
 * progress to the client thread's m_CallBack, retry failed entries through mRetryHandler and move
 * slide batches on to the next template. Only one batch mode is held at a time in mnFileType and
 * mbFileUpload, so starting a new batch changes how entries already queued are handled.
 */
package com.jallabex.youframeeditor.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jallabex.youframeeditor.controls.TemplateInfo;
import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.data.SlideTagManager;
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
import com.jallabex.youframeeditor.data.TemplateWeatherItemData;
import com.jallabex.youframeeditor.parser.TemplateItemsXMLParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TransferSocketManager {
	
	private final static int XFER_MAX_COUNT = 1;
	/**
	 * A failed entry is queued again while its incremented retry count is at most this value.
	 * Since a new entry starts at 0, the failures that bring the count to 1, 2 and 3 are retried,
	 * and the fourth failure is final.
	 */
	private final static int XFER_MAX_RETRY = 3;
	private static TransferSocketManager mInstance = null;
	private static long g_start = 0;
	private Context mContext = null;
	private boolean mbInited = false;
	private SocketClientThread mSocketClientThread = null;
	private AliveSocketThread mAliveSocketThread = null;
	/**
	 * One callback object is shared by every transfer thread, so the thread itself is passed to it
	 * to tell the entries apart.
	 */
	private TransferSocketCallBack mTransferSocketCallBack = new TransferSocketCallBack();
	private AliveSocketCallBack mAliveSocketCallBack = new AliveSocketCallBack();
	/**
	 * Transfer queue, guarded by synchronized(this). Index 0 is the thread that runs, and it is
	 * reused for the later entries, so the queue shrinks by one each time a transfer moves on.
	 */
	private ArrayList<TransferSocketThread> marTransferSocketThread = null;
	private boolean mbFileUpload = false;
	/**
	 * Batch mode that picks the handling used for completion, failure and restart: 12 for
	 * thumbnails, 13 for slides, and others for plain file lists. Each add call overwrites it.
	 */
	public int mnFileType = 2;
	/**
	 * Number of files queued in the current batch or template; it is the total in the progress
	 * reports.
	 */
	private int mnFileTotal = 0;
	private int mnFileCur = 0;
	/**
	 * State of the thread that last failed for good, as reported by getLastError.
	 */
	private int mnLastError = 0;
	
	/**
	 * Incremented once per completed template, or once per file in plain file batches. Nothing in
	 * this class resets it.
	 */
	public int mnTmpltCountTransIdx = 0;
	
	// for upload slide info.
	private String mSdPath = null;
	/**
	 * Template IDs of the current slide batch. The caller's list is stored as is, and mnSlideCur
	 * indexes into it.
	 */
	private ArrayList<String> marTransferTmpltId = null;
	private String mIpAddress = null;
	private int mnPort = 0;
	private int mnSlideTotal = 0;
	private int mnSlideCur = 0;
	private boolean mbSlidePreView = false;
	private String mCurTmpltId = null;
	/**
	 * Template type of the current slide, from the parsed Template.xml or from a downloaded
	 * Frame.xml_ name. It is stamped onto slide threads through setSlideInfo.
	 */
	private int mnCurTmpltType = 0;
	/**
	 * Remote file names from the last slide download response. startActaulSlideFileDownload
	 * consumes them.
	 */
	private ArrayList<String> marDownloadSlideFile = null;

	
	/**
	 * Lazily creates the single instance while holding the class lock, so concurrent first calls
	 * share one object.
	 */
	public static TransferSocketManager getInstance(){
		synchronized(TransferSocketManager.class){
			if(mInstance == null){
				mInstance = new TransferSocketManager();
			}
		}
		return mInstance;
	}
	
	public void init(Context context)
	{
		mbInited = true;
		mContext = context;
	}
	
	public boolean isInited()
	{
		return mbInited;
	}
	
	/**
	 * The client thread receives every progress and completion report through m_CallBack and
	 * answers the font and frame checks. While it is null, those reports are skipped.
	 */
	public void setSocketClientThread(SocketClientThread socketClientThread)
	{
		mSocketClientThread = socketClientThread;
	}
	
	public int getLastError()
	{
		return mnLastError;
	}

	/**
	 * Terminates any existing keep-alive thread before starting a new one, so only one is ever
	 * kept. Its failure closes every socket through AliveSocketCallBack.
	 */
	public void addAliveSocket(String strIP, int nPort)
	{
		if(mAliveSocketThread != null)
		{
			mAliveSocketThread.terminateThread();
			mAliveSocketThread = null;
		}
		mAliveSocketThread = new AliveSocketThread(strIP, nPort);
		mAliveSocketThread.setAliveSocketCallBack(mAliveSocketCallBack);
		mAliveSocketThread.start();
	}

	/**
	 * Queues one transfer per non-null path and starts the queue. Uploads skip paths whose file
	 * does not exist. A null list returns with no state changed.
	 */
	public void addFileTransfer(String strIPAddress, int nPort, boolean bUpload, int nFileType, ArrayList<String> arFileList)
	{
		if(arFileList == null)
		{
			return;
		}
		
		mSdPath = SlideTagManager.getInstance().getStoragePath();
		
		g_start = System.currentTimeMillis();
		
		mbFileUpload = bUpload;
		mnFileType = nFileType;
		// Counters restart for each file batch, so progress counts only this list.
		mnFileTotal = 0;
		mnFileCur = 0;
		
		String strDownPath = null;

		// set directory.
		if(mbFileUpload == false)
		{
			if(mnFileType == 1)
			{
				// Download path.
				strDownPath = mSdPath+"/Pictures/";
			}
			else if(mnFileType == 2)
			{
				// Download path.
				strDownPath = mSdPath+"/Video/";
			}
			
			// strDownPath stays null for downloads of types other than 1 and 2; those keep the
			// given path as their destination.
			if( strDownPath != null )
			{
				if (YouFrameUtils.isDirectory(strDownPath) == false) {
					YouFrameUtils.CreateDirectory(strDownPath);
				}
			}
		}
		
		for( int i = 0; i < arFileList.size(); i++ ){
			
			String strSrc = arFileList.get(i);
			
			if(strSrc != null){
				
				// If you want to send data from file, Check if file exists first.
				if(mbFileUpload == false || YouFrameUtils.FileExists(strSrc)){
					String strTemp = null;
					String strDest = strSrc;
					if( mbFileUpload == false &&
						( mnFileType == 1 ||
						  mnFileType == 2 ) ){
						// Example: downloading "/a/b/c.jpg" as type 1 gives strTemp "/a/b/" and
						// strDest mSdPath+"/Pictures/c.jpg". A path with no slash keeps strTemp
						// null and strDest unchanged.
						int idx = strSrc.lastIndexOf("/");
						if( idx != -1 ){
							strTemp = strSrc.substring(0, idx+1);
							// Download path.
							strDest = strDownPath+strSrc.substring(idx+1);
						}
					}
					mnFileTotal++;
					TransferSocketThread transferSocketThread = __addTransferSocket(true, strIPAddress, nPort, bUpload, nFileType, 0, strDest);
					if( transferSocketThread != null ){
						if( mbFileUpload == false &&
							( mnFileType == 1 ||
							  mnFileType == 2 ) ){
							// The remote directory travels in the template-ID slot, so a retry or
							// restart can copy it onto the reused head thread.
							transferSocketThread.setSlideInfo( 0, strTemp, false );
						}
					}
				}
			}
		}
		
		// Starts the head only if it is idle; otherwise the queue advances as each transfer
		// completes.
		startTransferSocket();
	}
	
	public void abortAllTransfer()
	{
		closeAllTransferSocket();
	}
	
	/**
	 * Stops the client thread, then the keep-alive thread, then all transfers. Any exception is
	 * logged and ends the shutdown at that step.
	 */
	public void closeAllSocket()
	{
		try {
			if(mSocketClientThread != null)
			{
				mSocketClientThread.TerminateThread();
				mSocketClientThread = null;
			}

			if(mAliveSocketThread != null)
			{
				mAliveSocketThread.terminateThread();
				mAliveSocketThread = null;
			}

			closeAllTransferSocket();
		} catch (Exception e) {
			DebugLog.elog("closeAllSocket() " + e.toString());
		}
	}

	/**
	 * Queues one thumbnail download. The thread gets `type` as its file type while the batch mode
	 * becomes 12. Type 22 treats strTmpltId as the full target path and clears the ID. Type 19
	 * saves as Thumbnail.png in the template's download folder. Types 20 and 21 save into the
	 * Image or Video folder under the template ID as the file name.
	 */
	public void addThumbnailTransfer(String strIPAddress, int nPort, String strTmpltId, int nThumbIdx, int nCountryCode, int type)
	{
		if(strTmpltId == null)
		{
			return;
		}
		
		mSdPath = SlideTagManager.getInstance().getStoragePath();
		
		mbFileUpload = false;
		mnFileType = 12;
		
		mbSlidePreView = false;
		
		String strPath = null;
		
		if(type == 22){
			strPath = strTmpltId;
			strTmpltId = "";
		}

		// set directory and file name.
		if( strPath == null ){
			if(type == 19){
				strPath = mSdPath+"/YouFrameDevice/TemplateDownload/"+strTmpltId+"/";
			}else if(type == 20){
				strPath = mSdPath+"/YouFrameDevice/TemplateDownload/Image/";
			}else if(type == 21){
				strPath = mSdPath+"/YouFrameDevice/TemplateDownload/Video/";
			}
			
			if (YouFrameUtils.isDirectory(strPath) == false) {
				YouFrameUtils.CreateDirectory(strPath);
			}
			
			if(type == 19){
				strPath += "Thumbnail.png";
			}else if(type == 20){
				strPath += strTmpltId;
			}else if(type == 21){
				strPath += strTmpltId;
			}
		}
		
		// __addTransferSocket always creates the queue, so the size checks below can read it
		// directly.
		TransferSocketThread transferSocketThread = __addTransferSocket(true, strIPAddress, nPort, mbFileUpload, type, 0, strPath);
		
		if( transferSocketThread != null ){
			transferSocketThread.setThumbnailInfo( strTmpltId, nThumbIdx, nCountryCode );
		}
		
		// The queue is started when the new entry is the only one, or when the head is in state 3
		// or has bit 0x1000 set, which isAllTransferThreadComplete also counts as finished.
		// Otherwise the running head picks the entry up when it completes.
		boolean bNeedStart = false;
		
		synchronized(this)
		{
			if( marTransferSocketThread.size() == 1 )
			{
				bNeedStart = true;
			}
			else if( marTransferSocketThread.size() > 0 )
			{
				transferSocketThread = marTransferSocketThread.get(0);
				if( transferSocketThread != null && ( transferSocketThread.mnState == 3 || (transferSocketThread.mnState&0x1000) == 0x1000 ) )
				{
					bNeedStart = true;
				}
			}
		}
		
		if( bNeedStart )
		{			
			startTransferSocket();
		}
	}
	
	/**
	 * Starts a slide batch of mode 13 over the template IDs, beginning at index 0. Each template
	 * is finished before the next begins, through message 11 of mRetryHandler.
	 */
	public void addSlideTransfer(String strIPAddress, int nPort, boolean bUpload, ArrayList<String> arTmpltId, boolean bSlidePreview)
	{
		if(arTmpltId == null)
		{
			return;
		}
		
		g_start = System.currentTimeMillis();

		mSdPath = SlideTagManager.getInstance().getStoragePath();

		marTransferTmpltId = arTmpltId;
		mIpAddress = strIPAddress;
		mnPort = nPort;
		mnSlideTotal = marTransferTmpltId.size();
		mnSlideCur = 0;
		mbSlidePreView = bSlidePreview;
		mbFileUpload = bUpload;
		mnFileType = 13;
		
		if(mbFileUpload)
		{
			startNextSlideUpload();
		}
		else
		{
			startNextSlideDownload();
		}
	}

	/**
	 * Counts one completed unit and notifies the client. m_CallBack is not null-checked here, so
	 * callers check it first.
	 */
	public void templateTransmissionTotalCount(){
		mnTmpltCountTransIdx++;
	
		if( mSocketClientThread != null ){
			mSocketClientThread.m_CallBack.onTransmissionComplete();
		}
	}
	
	public int getTemplateTransmissionTotalCount(){
		return mnTmpltCountTransIdx;
	}
	
	/**
	 * Queues every file of the current template and starts the queue. A template whose XML is
	 * missing or fails to parse is still counted and skipped, and the method recurses to the next
	 * one. Past the last index, the whole batch is reported complete.
	 */
	private void startNextSlideUpload()
	{
		if( mnSlideCur < mnSlideTotal )
		{
			mnFileTotal = 0;
			mnFileCur = 0;
			mCurTmpltId = marTransferTmpltId.get(mnSlideCur);
			String xmlFilePath = mSdPath;
			if( mbSlidePreView )
			{
				xmlFilePath += "/YouFrameDevice/Temp/"+mCurTmpltId+"/Template.xml";
			}
			else
			{
				xmlFilePath += "/YouFrameDevice/SaveTemplate/"+mCurTmpltId+"/Template.xml";
			}
			if( YouFrameUtils.FileExists(xmlFilePath) && checkSendFrameXmlUpdateNewFlag(xmlFilePath) && mnFileTotal != 0 )
			{
				if( mSocketClientThread != null && mSocketClientThread.m_CallBack != null ){
					// Reports the first file as starting, out of the total just counted.
					mSocketClientThread.m_CallBack.onUploadProgress( 1, mnFileTotal );
				}
				startTransferSocket();
			}
			else
			{
				if( mSocketClientThread != null && mSocketClientThread.m_CallBack != null ){
					this.templateTransmissionTotalCount();
				}
				mnSlideCur++;
				startNextSlideUpload();
			}
		}
		else
		{
			if( mSocketClientThread != null && mSocketClientThread.m_CallBack != null )
			{
				mSocketClientThread.m_CallBack.onAllTransmissionComplete();
			}
		}
	}
	
	/**
	 * Turns any exception from the parse-and-queue step into false, so the template is skipped
	 * instead of stopping the batch.
	 */
	private boolean checkSendFrameXmlUpdateNewFlag(String strPath)
	{
		boolean bReturn = false;
		try {
			bReturn = __checkSendFrameXmlUpdateNewFlag( strPath );
		} catch (Exception e) {
			DebugLog.elog( "checkSendFrameXmlUpdateNewFlag() " + e.toString() );
		}
		return bReturn;
	}
	
	/**
	 * Parses Template.xml and queues, in order, the frame XML (14), the template itself (15), the
	 * thumbnail (16, not in preview), image resources (17) and needed fonts (18), counting each
	 * one in mnFileTotal. It then rewrites Template.xml from the edited item data, with
	 * new-resource flags set to 0 and default flags cleared, before the caller starts the queue.
	 * It returns false, with nothing queued, when there is no client thread or the parse yields no
	 * data.
	 */
	private boolean __checkSendFrameXmlUpdateNewFlag(String strPath)
	{
		if( mSocketClientThread == null ){
			return false;
		}
		
		TemplateData templateData = null;
		ArrayList<TemplateBaseItemData> arTmpltItem = null;
		
		TemplateItemsXMLParser parser = new TemplateItemsXMLParser();
		if(parser.Parse( strPath ))
		{
			// Template Data.
			templateData = parser.getTemplateData();

			// Template Item.
			arTmpltItem = parser.getTemplateItemDataList();
		}
		
		if( templateData == null || arTmpltItem == null )
		{
			parser.releaseParser();
			return false;
		}

		// Stored before any entry is added, because __addTransferSocket stamps this type onto each
		// slide thread.
		mnCurTmpltType = templateData.nTemplateType;
		
		// Reset before any getUploadNeededFontPath query made for this template below.
		mSocketClientThread.initPendingSlideFont();
		
		String strFrameXmlPath = mSocketClientThread.checkFrameXmlNeedTransfer(templateData);
		if( strFrameXmlPath != null )
		{
			// The client returns a name relative to the shared Template folder.
			strFrameXmlPath = mSdPath+"/YouFrameDevice/Template/"+strFrameXmlPath;
			if( YouFrameUtils.FileExists(strFrameXmlPath) )
			{
				mnFileTotal++;
				this.__addTransferSocket(true, mIpAddress, mnPort, mbFileUpload, 14, 0, strFrameXmlPath);
			}
		}
		
		// add Template.xml
		mnFileTotal++;
		this.__addTransferSocket(true, mIpAddress, mnPort, mbFileUpload, 15, 0, strPath);
		
		// add Thumbnail.png
		if( mbSlidePreView == false )
		{
			String strThumbPath = mSdPath+"/YouFrameDevice/SaveTemplate/"+mCurTmpltId+"/Thumbnail.png";
			if( YouFrameUtils.FileExists(strThumbPath) )
			{
				mnFileTotal++;
				this.__addTransferSocket(true, mIpAddress, mnPort, mbFileUpload, 16, 0, strThumbPath);
			}
		}
		
		for( int i = 0; i < arTmpltItem.size(); i++ )
		{
			TemplateBaseItemData tmpltItem = arTmpltItem.get(i);
			if( tmpltItem != null )
			{
				if( tmpltItem.strItemType.compareTo("Text") == 0 )
				{
					TemplateTextItemData tmpltTextItem = (TemplateTextItemData)tmpltItem;
					
					// Cleared so the XML written at the end records 0 for this item.
					tmpltTextItem.nNewResource = 0;
					
					if( tmpltTextItem.strSrcUrl != null && tmpltTextItem.strSrcUrl.length() > 0 )
					{
						// A default image is first copied into the template's resource folder so
						// the add step below can find it there. The flag is then cleared so the
						// rewritten XML treats the image as a template resource.
						if( tmpltTextItem.nIsDefault == 1 )
						{
							copyDefaultImage( mCurTmpltId, tmpltTextItem.strSrcUrl, mbSlidePreView );
							tmpltTextItem.nIsDefault = 0;
						}
						addImageRscToTransferSocket( mCurTmpltId, tmpltTextItem.strSrcUrl, mbSlidePreView );
					}
					
					String strFontPath = mSocketClientThread.getUploadNeededFontPath(tmpltTextItem.strFontType);
					if( strFontPath != null )
					{
						mnFileTotal++;
						this.__addTransferSocket(true, mIpAddress, mnPort, mbFileUpload, 18, 0, strFontPath);
					}
				}
				else if( tmpltItem.strItemType.compareTo("Image") == 0 )
				{
					for( int j = 0; j < ((TemplateImageItemData)tmpltItem).listSrcUrl.size(); j++ )
					{
						SrcUrlItem srcUrlItem = ((TemplateImageItemData)tmpltItem).listSrcUrl.get(j);
						if( srcUrlItem != null )
						{
							srcUrlItem.nNewResource = 0;
							if( srcUrlItem.strSrcUrl != null && srcUrlItem.strSrcUrl.length() > 0 )
							{
								if( srcUrlItem.nIsDefault == 1 )
								{
									copyDefaultImage( mCurTmpltId, srcUrlItem.strSrcUrl, mbSlidePreView );
									srcUrlItem.nIsDefault = 0;
								}
					
								addImageRscToTransferSocket( mCurTmpltId, srcUrlItem.strSrcUrl, mbSlidePreView );
							}
						}
					}
				}
				else if( tmpltItem.strItemType.compareTo("Border") == 0 )
				{
					for( int j = 0; j < ((TemplateBorderItemData)tmpltItem).listSrcUrl.size(); j++ )
					{
						SrcUrlItem srcUrlItem = ((TemplateBorderItemData)tmpltItem).listSrcUrl.get(j);
						if( srcUrlItem != null )
						{
							srcUrlItem.nNewResource = 0;
							if( srcUrlItem.strSrcUrl != null && srcUrlItem.strSrcUrl.length() > 0 )
							{
								if( srcUrlItem.nIsDefault == 1 )
								{
									copyDefaultImage( mCurTmpltId, srcUrlItem.strSrcUrl, mbSlidePreView );
									srcUrlItem.nIsDefault = 0;
								}
					
								addImageRscToTransferSocket( mCurTmpltId, srcUrlItem.strSrcUrl, mbSlidePreView );
							}
						}
					}
				}
				else if(tmpltItem.strItemType.equals("News")
							|| tmpltItem.strItemType.equals("Weather")
							|| tmpltItem.strItemType.equals("ImageEx"))
				{
					ArrayList<SubItemGroupData> arSubItemGroupData = null;
					if(tmpltItem.strItemType.equals("News"))
					{
						TemplateNewsItemData tmpltTextItem = (TemplateNewsItemData)tmpltItem;
						if(tmpltTextItem == null || tmpltTextItem.arSubItemGroupData == null)
						{
							// Skips items with no sub-item groups; the other items are still
							// processed.
							continue;
						}
						arSubItemGroupData = tmpltTextItem.arSubItemGroupData;
					}
					else if(tmpltItem.strItemType.equals("Weather"))
					{
						TemplateWeatherItemData tmpltTextItem = (TemplateWeatherItemData)tmpltItem;
						if(tmpltTextItem == null || tmpltTextItem.arSubItemGroupData == null)
						{
							continue;
						}
						arSubItemGroupData = tmpltTextItem.arSubItemGroupData;
					}
					else if(tmpltItem.strItemType.equals("ImageEx"))
					{
						TemplateImageExItemData imageExItem = (TemplateImageExItemData)tmpltItem;
						if(imageExItem == null || imageExItem.arSubItemGroupData == null){
							continue;
						}
						arSubItemGroupData = imageExItem.arSubItemGroupData;
					}
					
					if(arSubItemGroupData != null)
					{
						for(int j = 0; j < arSubItemGroupData.size(); ++j)
						{
							SubItemGroupData subItemGroupData = arSubItemGroupData.get(j);
							if(subItemGroupData != null)
							{
								for(int k = 0; k < subItemGroupData.arSubItemImageData.size(); ++k)
								{
									SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(k);
									if(subItemImageData != null){
										subItemImageData.nNewResource = 0;
										
										if( subItemImageData.strSrcUrl != null 
												&& subItemImageData.strSrcUrl.length() != 0 )
										{
											if( subItemImageData.nIsDefault == 1 )
											{
												copyDefaultImage( mCurTmpltId, subItemImageData.strSrcUrl, mbSlidePreView );
												subItemImageData.nIsDefault = 0;
											}
								
											addImageRscToTransferSocket( mCurTmpltId, subItemImageData.strSrcUrl, mbSlidePreView );
										}
									}
								}
								
								for(int k = 0; k < subItemGroupData.arSubItemTextData.size(); ++k)
								{
									SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(k);
									if( subItemTextData != null ){
										subItemTextData.nNewResource = 0;
										
										if( subItemTextData.strFontType != null 
												&& subItemTextData.strFontType.length() != 0 ){
											String strFontPath = mSocketClientThread.getUploadNeededFontPath(subItemTextData.strFontType);
											if( strFontPath != null )
											{
												mnFileTotal++;
												this.__addTransferSocket(true, mIpAddress, mnPort, mbFileUpload, 18, 0, strFontPath);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		boolean isSupportFontDefaultValue = false;
		if( mSocketClientThread != null )
		{
			isSupportFontDefaultValue = mSocketClientThread.isSupportFontDefaultValue();
		}
		
		TemplateInfo templateInfo = new TemplateInfo( mSdPath, strPath, isSupportFontDefaultValue, templateData, arTmpltItem  );
		String strXmlResult = templateInfo.returnXML();
	    // FileOutputStream replaces the parsed Template.xml. Write errors are only printed, and
	    // the method still returns true with its entries queued.
	    File file = new File(strPath);
	    try {
	        FileOutputStream fo=new FileOutputStream(file);
	        fo.write(strXmlResult.getBytes());
	        fo.close();
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	    }
	    
		parser.releaseParser();
		
		return true;
	}

	/**
	 * Does nothing if the file is already in the template's resource folder. Otherwise it searches
	 * the default ETC, BackGround and Border folders in that order and copies the first match into
	 * the resource folder. If there is no match, nothing is copied.
	 */
	private void copyDefaultImage(String strTemplateID, String filename, boolean bPreview)
	{
		String path = "";
		
		path = mSdPath;
		if( bPreview )
		{
			path += "/YouFrameDevice/Temp/"+strTemplateID+"/resource/"+filename;
		}
		else
		{
			path += "/YouFrameDevice/SaveTemplate/"+strTemplateID+"/resource/"+filename;
		}
		
		if( YouFrameUtils.FileExists(path) == false )
		{
			path = mSdPath + "/YouFrameDevice/DefaultResource/Image/ETC/"+filename;
			if( YouFrameUtils.FileExists(path) == false )
			{
				path = mSdPath + "/YouFrameDevice/DefaultResource/Image/BackGround/"+filename;
			}
			if( YouFrameUtils.FileExists(path) == false )
			{
				path = mSdPath + "/YouFrameDevice/DefaultResource/Image/Border/"+filename;
			}
			if( YouFrameUtils.FileExists(path) )
			{
				String strResourcePath = mSdPath;
				if( bPreview )
				{
					strResourcePath += "/YouFrameDevice/Temp/"+strTemplateID+"/resource/"+filename;
				}
				else
				{
					strResourcePath += "/YouFrameDevice/SaveTemplate/"+strTemplateID+"/resource/"+filename;
				}
				
				YouFrameUtils.copyFile(path, strResourcePath);
			}
		}
	}
	
	/**
	 * Queues an existing resource only once. isSameFileReady matches the full path against every
	 * queued entry, so an image used by several items is sent and counted once.
	 */
	private void addImageRscToTransferSocket(String strTemplateID, String filename, boolean bPreview)
	{
		String path = "";
		
		path = mSdPath;
		if( bPreview )
		{
			path += "/YouFrameDevice/Temp/"+strTemplateID+"/resource/"+filename;
		}
		else
		{
			path += "/YouFrameDevice/SaveTemplate/"+strTemplateID+"/resource/"+filename;
		}
		
		if( YouFrameUtils.FileExists(path) )
		{
			if( isSameFileReady(path) == false )
			{
				mnFileTotal++;
				this.__addTransferSocket(true, mIpAddress, mnPort, mbFileUpload, 17, 0, path);
			}
		}
	}
	
	/**
	 * Queues a single mode-13 request whose path is the template ID. The file list in the reply
	 * arrives through onSlideDownloadResponse, which posts message 21 to start the actual file
	 * downloads.
	 */
	private void startNextSlideDownload()
	{
		if( mnSlideCur < mnSlideTotal )
		{
			mnFileTotal = 0;
			mnFileCur = 0;
			mCurTmpltId = marTransferTmpltId.get(mnSlideCur);
			this.__addTransferSocket(true, mIpAddress, mnPort, mbFileUpload, 13, 0, mCurTmpltId);
			startTransferSocket();
		}
		else
		{
			if( mSocketClientThread != null && mSocketClientThread.m_CallBack != null )
			{
				mSocketClientThread.m_CallBack.onAllTransmissionComplete();
			}
		}
	}
	
	/**
	 * Maps each remote name to a local target and queues it. An empty or missing list counts the
	 * template as done and moves to the next one. Names with an unknown prefix, or that resolve
	 * outside their target folder, are skipped without being counted.
	 */
	private void startActaulSlideFileDownload()
	{
		if( marDownloadSlideFile == null || marDownloadSlideFile.size() == 0 )
		{
			if( mSocketClientThread != null && mSocketClientThread.m_CallBack != null )
			{
				this.templateTransmissionTotalCount();
			}
			mnSlideCur++;
			startNextSlideDownload();
			return;
		}

		int nFileType;
		String path = "";
		String strSave = "";
		
		strSave = mSdPath+"/YouFrameDevice/SaveTemplate/"+mCurTmpltId+"/";
		if (YouFrameUtils.isDirectory(strSave) == false) {
			YouFrameUtils.CreateDirectory(strSave);
		}
		path = strSave+"resource/";
		if (YouFrameUtils.isDirectory(path) == false) {
			YouFrameUtils.CreateDirectory(path);
		}
		
		for( int i = 0; i < marDownloadSlideFile.size(); i++ )
		{
			path = marDownloadSlideFile.get(i);
			if( path != null )
			{
				if( path.startsWith("Frame.xml_") )
				{
					nFileType = 14;
					// "Frame.xml_" is 10 characters long. For example, "Frame.xml_7" sets the
					// template type to 7 and saves to Template/Frame_7.xml.
					mnCurTmpltType = YouFrameUtils.getSafeInteger( path.substring(10) );
					path = mSdPath+"/YouFrameDevice/Template/"+"Frame_"+mnCurTmpltType+".xml";
				}
				else if( path.indexOf("Template.xml") == 0 )
				{
					nFileType = 15;
					path = strSave+"Template.xml";
				}
				else if( path.indexOf("Thumbnail.png") == 0 )
				{
					nFileType = 16;
					path = strSave+"Thumbnail.png";
				}
				else if( path.indexOf("resource/") == 0 )
				{
					nFileType = 17;
					// "resource/" is 9 characters and "font/" is 5. A name such as "resource/../x"
					// resolves outside the folder and is dropped by isInsideFolder.
					path = strSave+"resource/"+path.substring(9);
					if( isInsideFolder(strSave+"resource/", path) == false )
					{
						continue;
					}
				}
				else if( path.indexOf("font/") == 0 )
				{
					nFileType = 18;
					path = mSdPath+"/YouFrameDevice/Fonts/"+path.substring(5);
					if( isInsideFolder(mSdPath+"/YouFrameDevice/Fonts/", path) == false )
					{
						continue;
					}
				}
				else
					continue;
				mnFileTotal++;				
				this.__addTransferSocket(true, mIpAddress, mnPort, mbFileUpload, nFileType, 0, path);
			}
		}
		
		// Cleared after queuing so a later response replaces the list instead of adding to it.
		marDownloadSlideFile.clear();
		
		if( mSocketClientThread != null && mSocketClientThread.m_CallBack != null )
		{
			mSocketClientThread.m_CallBack.onDownloadProgress(1,mnFileTotal);
		}
		
		startTransferSocket();
	}
	
	/**
	 * Compares canonical paths and requires the target to start with the base plus a separator.
	 * The base folder itself and sibling names such as "resourceX" therefore fail, and an
	 * IOException counts as outside.
	 */
	private static boolean isInsideFolder(String strFolder, String strPath)
	{
		try {
			String strBase = new File(strFolder).getCanonicalPath();
			String strTarget = new File(strPath).getCanonicalPath();
			return strTarget.startsWith(strBase + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	private class TransferSocketCallBack implements TransferSocketThread.TransferSocketCallBack 
	{	
		/**
		 * Retries through message 1 while the incremented count is at most XFER_MAX_RETRY. After
		 * that, in thumbnail mode it reports the index with 0xFFFF as the failure value, unless
		 * the index is 65535, and then hands the thread's state to onTransferThreadFailed.
		 */
		public void onSocketFail(TransferSocketThread transferSocketThread) 
		{
			if( transferSocketThread != null )
			{
				transferSocketThread.mnRetry++;
				if( transferSocketThread.mnRetry > XFER_MAX_RETRY )
				{
					if( mnFileType == 12 )
					{
						if( mSocketClientThread != null && mSocketClientThread.m_CallBack != null && transferSocketThread.mnThumbIdx != 65535 )
						{
							mSocketClientThread.m_CallBack.onUploadProgress( transferSocketThread.mnThumbIdx, 0xFFFF );
						}
					}
					onTransferThreadFailed(transferSocketThread.mnState);
				}
				else
				{
					DebugLog.elog("retryTransfer mnRetry = " + transferSocketThread.mnRetry + ", " + transferSocketThread.mFilePath);
					// The re-queue is deferred to mRetryHandler, so it runs on the handler's
					// thread and not inside this callback.
					mRetryHandler.sendEmptyMessage(1);
				}
			}
		}
		
		public void onUploadProgress(TransferSocketThread transferSocketThread, int nCount,int nTotCount) 
		{
			if( mSocketClientThread != null && mSocketClientThread.m_CallBack != null )
			{
				mSocketClientThread.m_CallBack.onUploadProgress(nCount,nTotCount);
			}
		}
		
		public void onDownloadProgress(TransferSocketThread transferSocketThread,int nCount,int nTotCount) 
		{
			if( mSocketClientThread != null && mSocketClientThread.m_CallBack != null )
			{
				mSocketClientThread.m_CallBack.onDownloadProgress(nCount,nTotCount);
			}
		}
		
		/**
		 * A frame XML (file type 14) lets the client clear its pending frame. In thumbnail mode,
		 * success is reported as the index with 0. mnFileCur is raised before
		 * onTransferThreadComplete decides whether to finish or advance.
		 */
		public void onTransferComplete(TransferSocketThread transferSocketThread) 
		{
			if( transferSocketThread != null )
			{
				if( transferSocketThread.mnFileType == 14 )
				{
					if( mSocketClientThread != null )
					{
						mSocketClientThread.clearFrameXmlAfterTransfer(transferSocketThread.mFilePath);
					}
				}
				if( mnFileType == 12 )
				{
					if( mSocketClientThread != null && mSocketClientThread.m_CallBack != null && transferSocketThread.mnThumbIdx != 65535 )
					{
						mSocketClientThread.m_CallBack.onUploadProgress( transferSocketThread.mnThumbIdx, 0 );
					}
				}
				mnFileCur++;
				onTransferThreadComplete();
			}
		}

		/**
		 * Stores the list and defers the download step to message 21 on mRetryHandler.
		 */
		@Override
		public void onSlideDownloadResponse(
				TransferSocketThread transferSocketThread,
				ArrayList<String> arSlideFile) {
			if( transferSocketThread != null )
			{
				marDownloadSlideFile = arSlideFile;
				mRetryHandler.sendEmptyMessage(21);
			}
		}

	}
	
	private class AliveSocketCallBack implements AliveSocketThread.AliveSocketCallBack
	{
		/**
		 * Loss of the keep-alive connection sets error 100 on the client and then closes every
		 * socket, including all queued transfers.
		 */
		public void onSocketFail()
		{
			if( mSocketClientThread != null )
			{
				mSocketClientThread.setErrorState(100,null);
			}
			
			closeAllSocket();
		}

		@Override
		public void onReceivePlaylistID() {
			if( mSocketClientThread != null && mSocketClientThread.m_CallBack != null )
			{
				// Forwards the notification with a null payload.
				mSocketClientThread.m_CallBack.onReturnValue(CommandType.COMMAND_RESPONSE_PLAYING_PLAYLIST_ID, null);
			}
		}
	}
	
	/**
	 * Creates the queue on first use. In slide mode each new thread is stamped with the current
	 * template. bAddLast false inserts at index 0, which makes the entry the head that runs next;
	 * the retry path uses this.
	 */
	private TransferSocketThread __addTransferSocket(boolean bAddLast, String strIPAddress, int nPort, boolean bUpload, int nFileType, int nRetry, String strFilePath)
	{
		synchronized(this)
		{
			if(marTransferSocketThread == null)
			{
				marTransferSocketThread = new ArrayList<TransferSocketThread>();
			}
			TransferSocketThread transferSocketThread =  new TransferSocketThread(strIPAddress, nPort, bUpload, nFileType, nRetry, strFilePath);
			transferSocketThread.setTransferSocketCallBack(mTransferSocketCallBack);
			if( mnFileType == 13 )
			{
				transferSocketThread.setSlideInfo( mnCurTmpltType, mCurTmpltId, mbSlidePreView );
			}
			if(bAddLast)
			{
				marTransferSocketThread.add(transferSocketThread);
			}
			else
			{
				marTransferSocketThread.add(0, transferSocketThread);
			}
			return transferSocketThread;
		}
		
	}
	
	/**
	 * Starts the head if it is idle (state 0 and not running). Otherwise it removes the entry at
	 * index 1 and restarts the head thread with that entry's direction, type, retry count and
	 * path. It returns false when there is nothing to start.
	 */
	private boolean startTransferSocket(){
		synchronized(this)
		{
			if(marTransferSocketThread == null || marTransferSocketThread.size() == 0)
			{
				return false;
			}
			TransferSocketThread transferSocketThread = marTransferSocketThread.get(0);
			if( transferSocketThread == null )
			{
				return false;
			}
			
			if( transferSocketThread.mnState == 0 && transferSocketThread.mbThreadRunning == false )
			{
				if( mnFileType == 13 )
				{
					transferSocketThread.setSlideInfo( mnCurTmpltType, mCurTmpltId, mbSlidePreView );
				}
				// True only when the head is the sole entry and, in slide mode, the current
				// template is the last one.
				transferSocketThread.setLastTransfer(isLastCondition(0));
				transferSocketThread.start();
				return true;
			}
			
			if(marTransferSocketThread.size() == 1)
			{
				return false;
			}
			
			// Reuse the head thread for the next queued transfer.
			TransferSocketThread transferSocketThreadNext = null;
			// In thumbnail mode, entries whose local file already exists are removed and reported
			// as done (index, 0). The loop stops at the first entry whose file is missing.
			if( mnFileType == 12 )
			{
				while(marTransferSocketThread.size() > 1)
				{
					transferSocketThreadNext = marTransferSocketThread.get(1);
					marTransferSocketThread.remove(1);
					if(transferSocketThreadNext == null){
						return false;
					}
					if( YouFrameUtils.FileExists(transferSocketThreadNext.mFilePath) == false )
					{
						break;
					}
					if( mSocketClientThread != null && mSocketClientThread.m_CallBack != null )
					{
						mSocketClientThread.m_CallBack.onUploadProgress( transferSocketThreadNext.mnThumbIdx, 0 );
					}
				}
			}
			else
			{
				transferSocketThreadNext = marTransferSocketThread.get(1);
				marTransferSocketThread.remove(1);
				if(transferSocketThreadNext == null){
					return false;
				}
			}
			
			if( mnFileType == 13 )
			{
				transferSocketThread.setSlideInfo( mnCurTmpltType, mCurTmpltId, mbSlidePreView );
			}
			else if( mnFileType == 12 )
			{
				transferSocketThread.setThumbnailInfo( transferSocketThreadNext.mCurTmpltId, transferSocketThreadNext.mnThumbIdx, transferSocketThreadNext.mnCountryCode );
			}
			else if( mbFileUpload == false && ( mnFileType == 1 || mnFileType == 2 ) )
			{
				transferSocketThread.setSlideInfo( 0, transferSocketThreadNext.mCurTmpltId, false );
			}
			// Evaluated after the removal above. For example, a queue of two shrinks to one, so
			// this transfer is flagged as the last.
			transferSocketThread.setLastTransfer(isLastCondition(0));
			transferSocketThread.restartThread(transferSocketThreadNext.mbUpload, transferSocketThreadNext.mnFileType, transferSocketThreadNext.mnRetry, transferSocketThreadNext.mFilePath);
			
		}
		

		return true;
	}
	
	/**
	 * True when the queue is empty, or holds only the head and the head is in state 3 or has bit
	 * 0x1000 set. Because the head is reused, the queue only shrinks to one entry after every
	 * other entry has run.
	 */
	public boolean isAllTransferThreadComplete(){
		synchronized(this)
		{
			if(marTransferSocketThread == null || marTransferSocketThread.size() == 0)
			{
				return true;
			}
			if(marTransferSocketThread.size() > 1)
			{
				return false;
			}
			TransferSocketThread transferSocketThread = marTransferSocketThread.get(0);
			if(transferSocketThread != null && 
					( transferSocketThread.mnState == 3 || (transferSocketThread.mnState&0x1000) == 0x1000 ) )
			{
				return true;
			}
		}
		return false;
	}
	
	private boolean isLastCondition(int idx){
		// Example: with three slides, the last-transfer flag can only be set while mnSlideCur is
		// 2.
		return idx == (marTransferSocketThread.size()-1) && (mnFileType != 13 || mnSlideCur >= mnSlideTotal - 1);
	}
	
	/**
	 * Terminates the thread and removes it by identity, not by path.
	 */
	private void removeTransferSocket(TransferSocketThread transferSocketThread)
	{
		synchronized(this)
		{
			if(transferSocketThread == null || marTransferSocketThread == null)
			{
				return;
			}
			transferSocketThread.terminateThread();
			for( int i = 0; i < marTransferSocketThread.size(); i++ )
			{
				TransferSocketThread transferSocketThreadCur = marTransferSocketThread.get(i);
				if(transferSocketThreadCur == transferSocketThread)
				{
					marTransferSocketThread.remove(i);
					break;
				}
			}
		}
	}
	
	/**
	 * The head keeps the path of the transfer it is running or last ran, so that path also counts
	 * as queued.
	 */
	private boolean isSameFileReady( String strFilePath )
	{
		synchronized(this)
		{
			if(marTransferSocketThread == null)
			{
				return false;
			}
			
			for( int i = 0; i < marTransferSocketThread.size(); i++ )
			{
				TransferSocketThread transferSocketThreadCur = marTransferSocketThread.get(i);
				if( transferSocketThreadCur != null && strFilePath.equals(transferSocketThreadCur.mFilePath) )
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Terminates every queued thread and empties the queue. The list object is kept, so later adds
	 * reuse it.
	 */
	private void closeAllTransferSocket()
	{
		synchronized(this)
		{
			if(marTransferSocketThread == null)
			{
				return;
			}
			
			for( int i = 0; i < marTransferSocketThread.size(); i++ )
			{
				TransferSocketThread transferSocketThreadCur = marTransferSocketThread.get(i);
				if( transferSocketThreadCur != null )
				{
					transferSocketThreadCur.terminateThread();
				}
			}
			
			marTransferSocketThread.clear();
		}
	}
	
	
	
	/**
	 * When all transfers are done, modes 1, 2, 11, 23, 25 and 24 report that the batch is
	 * complete. For mode 11 uploads, pending file fonts are cleared first. Mode 13 clears pending
	 * slide fonts on upload, counts the template and posts message 11 for the next one. Otherwise,
	 * modes 1, 2, 11, 23 and 25 count each file, mode 13 reports progress, and the next entry is
	 * started.
	 */
	private void onTransferThreadComplete()
	{
		synchronized(this)
		{
			if(marTransferSocketThread == null)
			{
				return;
			}
			
			boolean bAllComplete = isAllTransferThreadComplete();
			if( bAllComplete )
			{
				if( mSocketClientThread != null && mSocketClientThread.m_CallBack != null ){
					if( mnFileType == 1 || mnFileType == 2
							|| mnFileType == 11
							|| mnFileType == 23
							|| mnFileType == 25 ){
						if(mnFileType == 11 && mbFileUpload){
							mSocketClientThread.clearPendingFileFont();
						}
						mSocketClientThread.m_CallBack.onAllTransmissionComplete();
					}else if(mnFileType == 13){
					
						if(mbFileUpload)
						{
							mSocketClientThread.clearPendingSlideFont();
						}
						this.templateTransmissionTotalCount();
						
						mRetryHandler.sendEmptyMessage(11);
					}else if( mnFileType == 24 ){
						mSocketClientThread.m_CallBack.onAllTransmissionComplete();
					}
				}
			}
			else
			{
				if( mSocketClientThread != null && mSocketClientThread.m_CallBack != null ){
					if( mnFileType == 1 || mnFileType == 2
							|| mnFileType == 11
							|| mnFileType == 23
							|| mnFileType == 25 ){
						this.templateTransmissionTotalCount();
					}else if(mnFileType == 13){
						if(mbFileUpload)
						{
							// mnFileCur was already incremented, so this is the number of the next
							// file. For example, after the first of five files it reports 2 of 5.
							mSocketClientThread.m_CallBack.onUploadProgress( mnFileCur+1, mnFileTotal );
						}
						else
						{
							mSocketClientThread.m_CallBack.onDownloadProgress( mnFileCur+1, mnFileTotal );
						}
					}
				}
				startTransferSocket();
			}
		}
	}
	
	/**
	 * Records the failure state. Modes 12 and other listed modes each need a client callback for
	 * any action. The listed modes show popup 5 and leave the queue as it is, without starting
	 * anything. Thumbnail mode drops the head and starts the next entry.
	 */
	private void onTransferThreadFailed(int nState)
	{
		mnLastError = nState;
		
		if( mSocketClientThread != null && mSocketClientThread.m_CallBack != null ){
			if( mnFileType == 1 || mnFileType == 2
					|| mnFileType == 11
					|| mnFileType == 13
					|| mnFileType == 23
					|| mnFileType == 25
					|| mnFileType == 24 ){
				mSocketClientThread.m_CallBack.onPopupNotify(5);
			}else if(mnFileType == 12){
				
				synchronized(this)
				{
					if(marTransferSocketThread != null && marTransferSocketThread.size() > 0)
					{
						marTransferSocketThread.remove(0);
					}
				}
				startTransferSocket();
			}
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
	 * messages 1, 11 and 21 run on that thread.
	 */
	private Handler mRetryHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// Message 1 replaces the failed head with a fresh thread that has the same address,
			// direction, type, retry count and path. It restores the slide, thumbnail or download
			// info that the new thread would otherwise lack, then starts it.
			if(msg.what == 1){
				if(marTransferSocketThread == null || marTransferSocketThread.size() == 0){
					return;
				}
				TransferSocketThread transferSocketThread = marTransferSocketThread.get(0);
				if(transferSocketThread != null){
					removeTransferSocket(transferSocketThread);
					// Inserted at index 0 so that the retried file runs before the rest of the
					// queue.
					TransferSocketThread transferSocketThreadNew = __addTransferSocket(false, transferSocketThread.m_strIPAddress, transferSocketThread.m_nPort, transferSocketThread.mbUpload, transferSocketThread.mnFileType, transferSocketThread.mnRetry, transferSocketThread.mFilePath);
					if( mnFileType == 13 )
					{
						transferSocketThreadNew.setSlideInfo( mnCurTmpltType, mCurTmpltId, mbSlidePreView );
					}
					else if( mnFileType == 12 )
					{
						transferSocketThreadNew.setThumbnailInfo( transferSocketThread.mCurTmpltId, transferSocketThread.mnThumbIdx, transferSocketThread.mnCountryCode );
					}
					else if( mbFileUpload == false && ( mnFileType == 1 || mnFileType == 2 ) )
					{
						transferSocketThreadNew.setSlideInfo( 0, transferSocketThread.mCurTmpltId, false );
					}
					startTransferSocket();
				}				
			}else if(msg.what == 11){
				mnSlideCur++;
				if(mbFileUpload)
				{
					startNextSlideUpload();
				}
				else
				{
					startNextSlideDownload();
				}
			}else if(msg.what == 21){
				startActaulSlideFileDownload();
			}
		}
	};

}
