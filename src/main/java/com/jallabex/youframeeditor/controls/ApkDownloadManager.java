/*
 * Downloads an update APK on a background thread and reports its state and result to a UI Handler.
 * A lazily created singleton holds the shared state. startApkDownloadThread resets that state and
 * starts ApkDownloadThread, which runs onApkDownloadThread. That method picks a version-info XML
 * URL, parses it into one chosen entry, and downloads the file into an Update folder under the
 * storage path through a .tmp file that is renamed on success. While bytes arrive, callers poll
 * getProgPos, getProgMax and isNeedRefresh, and they may swap the handler or set the abort flag at
 * any time.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.os.Handler;

import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApkDownloadManager {

	/**
	 * Version-info XML locations for the viewer; getVersionInfoUrl returns one of these three.
	 */
	public static final String VIEWER_VER_URL = "https://updates.example/patch/verinfo_se.xml";
	public static final String VIEWER_VER_URL_TEST = "https://updates.example/patch/verinfo_se_test.xml";	
	public static final String VIEWER_VER_URL_VGS = "https://partner-updates.example/patch/verinfo_partner_se.xml";
		
	/**
	 * The same three choices for the updater, used when the update type is UPDATE_UPDATER.
	 */
	public static final String UPDATER_VER_URL = "https://updates.example/patch/uverinfo_se.xml";
	public static final String UPDATER_VER_URL_TEST = "https://updates.example/patch/uverinfo_se_test.xml";	
	public static final String UPDATER_VER_URL_VGS = "https://partner-updates.example/patch/uverinfo_partner_se.xml";
	
	
	// Message Types
	public static final int MSG_APK_DOWNLOAD_SUCCEED	= 0x1000;
	/**
	 * Failures are sent as this value plus an ERR_ code, so ERR_FILE_DOWNLOAD arrives as 0x2004
	 * and the receiver recovers the code by subtracting 0x2000.
	 */
	public static final int MSG_APK_DOWNLOAD_FAIL		= 0x2000;
	
	/**
	 * These states are sent in order as the thread reaches the version check, the download
	 * preparation and the start of the byte copy.
	 */
	public static final int MSG_STATE_CHECKING_VER		= 0x3000;
	public static final int MSG_STATE_PREPARING_DOWNLOAD= MSG_STATE_CHECKING_VER + 1;
	public static final int MSG_STATE_DOWNLOAD			= MSG_STATE_CHECKING_VER + 2;
	
	// Error Types
	public static final int ERR_SUCCEED			= 0;
	/**
	 * These are the values of mnErrorCode, and each later step runs only while it is still
	 * ERR_SUCCEED.
	 */
	public static final int ERR_PARSE_VER_INFO	= 1;
	public static final int ERR_NO_VALID_FILE	= 2;
	/**
	 * Set when a file of the expected size is already present; it is reported through the failure
	 * message as 0x2003.
	 */
	public static final int ERR_ALREADY_EXIST	= 3;
	public static final int ERR_FILE_DOWNLOAD	= 4;
	
	// Update Type
	public static final int UPDATE_VIEWER	= 0;
	/**
	 * Selects both the version-info URL and the XML element name, "viewer" or "updater", that the
	 * parser collects.
	 */
	public static final int UPDATE_UPDATER	= 1;
	
	
	private static ApkDownloadManager mInstance = null;
	private String		mStoragePath = null;
	
	private int			mnUpdateType = UPDATE_VIEWER;
	/**
	 * Result of the current run, one of the ERR_ values.
	 */
	private int			mnErrorCode = 0;
	/**
	 * Set after each written chunk so a poller knows progress changed; the caller clears it with
	 * setNeedRefresh.
	 */
	private boolean		mbNeedRefresh = false;
	/**
	 * Bytes written so far; it is reset only when a run starts.
	 */
	private long		mnProgPos = 0;
	/**
	 * The content length from the server, which is -1 when the server does not send one.
	 */
	private long		mnProgMax = 0;
	/**
	 * The part of the download URL after its last slash; it stays empty until parsing succeeds.
	 */
	private String		mApkFilename = "";
	private String		mPackageName = "";
	private ApkDownloadThread	mApkDownloadThread = null;
	/**
	 * Blocks a second start while a run is active; the thread clears it after its work returns.
	 */
	private boolean		mbThreadRunning = false;
	/**
	 * Checked between steps and inside the parse and copy loops; an aborted run sends no final
	 * message.
	 */
	private boolean		mbThreadAbort = false;
	private Handler		mNotifyHandler;
	
	/**
	 * One entry from the version-info XML: the attributes fill ver, test, url and filesize, and
	 * the element's text fills info_se.
	 */
	class ViewerVersionInfo {
		public String info_se = "";
		public String info_ver = "";
		public boolean info_test = false;
		public String info_url = "";
		public long file_size = 0;
		public ViewerVersionInfo() {}
		public ViewerVersionInfo(String se, String ver, boolean test, String url, long filesize) {
			info_se = se;
			info_ver = ver;
			info_test = test;
			info_url = url;
			file_size = filesize;
		}
	}

	
	public static ApkDownloadManager getInstance() {
		// Creation happens under the class lock, so concurrent first callers receive the same
		// object.
		synchronized (ApkDownloadManager.class) {
			if (mInstance == null)
				mInstance = new ApkDownloadManager();
		}
		return mInstance;
	}
	
    class ApkDownloadThread extends Thread {
        @Override
        public void run() {
        	onApkDownloadThread();
        	// Clearing the flag after the work ends lets the next startApkDownloadThread call
        	// proceed.
        	mbThreadRunning = false;
        }
    }

    /**
     * Returns false and changes nothing if a run is active; otherwise it resets error, progress
     * and abort state, records the package name used for URL selection, and starts a new thread.
     */
    public boolean startApkDownloadThread(Context context, int nUpdateType, Handler hUI) {
    	boolean bRet = false;
    	if (!mbThreadRunning) {
    		mnUpdateType = nUpdateType;
    		mNotifyHandler = hUI;
    		mnErrorCode = 0;
			mbNeedRefresh = false;
			mnProgPos = 0;
			mnProgMax = 0;
			
			mbThreadRunning = true;
			mbThreadAbort = false;
			mApkFilename = "";
			mPackageName = context.getPackageName();
			
			mApkDownloadThread = new ApkDownloadThread();
		    mApkDownloadThread.start();
		    bRet = true;
    	}
    	return bRet;
    }
    
    /**
     * Lets a recreated screen receive the remaining messages of a run already in progress.
     */
    public void setNotifyApkDownloadThread(Handler hUI) {
    	mNotifyHandler = hUI;
    }
    
    public void abortApkDownloadThread() {
    	// Only sets the flag; the worker stops at its next check and cleans up its own files.
    	mbThreadAbort = true;
    }
     
    public boolean isNeedRefresh() {
		return mbNeedRefresh;
	}
    
    public void setNeedRefresh(boolean bSet) {
		mbNeedRefresh = bSet;
	}
    
	public long getProgPos() {
		return mnProgPos;
	}
	public long getProgMax() {
		return mnProgMax;
	}
	public String getApkFilename() {
		return mApkFilename;
	}
	
	private void onApkDownloadThread() {
		mStoragePath = SlideTagManager.getInstance().getStoragePath();
   		if (mNotifyHandler != null)
   			mNotifyHandler.sendEmptyMessage(MSG_STATE_CHECKING_VER);
   		
   		// Get version Info from url.
		ViewerVersionInfo versionInfo = null;	
		
		// Preset so that an exception or a null parse result leaves this code in place and is
		// reported as a parse failure.
		mnErrorCode = ERR_PARSE_VER_INFO;	// to determine error type If error occured...
	    String strUrl = getVersionInfoUrl(mnUpdateType);
		try {
			URL url = new URL(strUrl);
			versionInfo = parseVersionInfo(url.openStream());
			if (versionInfo != null)
				mnErrorCode = ERR_SUCCEED;
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		}
  		
		// Make URL file name
		if (mnErrorCode == ERR_SUCCEED && !mbThreadAbort) {
			if (versionInfo != null) {
				// For a URL ending in "/dl/app.apk" the name becomes "app.apk"; a URL with no
				// slash leaves the name empty, which fails below.
				int idx = versionInfo.info_url.lastIndexOf("/");
	    		if (idx != -1)
	    			mApkFilename = versionInfo.info_url.substring(idx + 1);
			}
			if (mApkFilename == null || mApkFilename.length() == 0) {
				DebugLog.elog("onApkDownloadThread() failed apkFilename == null");
				mnErrorCode = ERR_NO_VALID_FILE;
			}
			
			if (mnErrorCode == ERR_SUCCEED && !mbThreadAbort) {
				// Update
	    		if (mNotifyHandler != null)
	    			mNotifyHandler.sendEmptyMessage(MSG_STATE_PREPARING_DOWNLOAD);
	    		
	    		// Get Update filePath
				String dstPath = mStoragePath + "/YouFrameDevice/Update/";
				if (!YouFrameUtils.isDirectory(dstPath))
					YouFrameUtils.CreateDirectory(dstPath);
				dstPath = dstPath + mApkFilename;
				// A file with the same name and exactly the size given in the XML counts as
				// already downloaded, so the download is skipped.
				if (YouFrameUtils.FileExists(dstPath) && (versionInfo.file_size == YouFrameUtils.getFileSize(dstPath))) {
					DebugLog.ilog("onApkDownloadThread() File Already Exist... Skip");
					mnErrorCode = ERR_ALREADY_EXIST;
				}
				
				// Download & Rename
				if (mnErrorCode == ERR_SUCCEED && !mbThreadAbort) {
					// Data goes to name.tmp first, so a partial download never sits under the
					// final name.
					if (!downloadApkFile(versionInfo.info_url, dstPath + ".tmp", dstPath, versionInfo.file_size)) {
						DebugLog.elog("onApkDownloadThread() failed downloadApkFile");
						mnErrorCode = ERR_FILE_DOWNLOAD;
					}
				}
			}
		}
		
		// With the abort flag set, no final message is sent even if the work had completed.
		if (mNotifyHandler != null && !mbThreadAbort) {
			if (mnErrorCode == ERR_SUCCEED)
				mNotifyHandler.sendEmptyMessage(MSG_APK_DOWNLOAD_SUCCEED);
			else
				mNotifyHandler.sendEmptyMessage(MSG_APK_DOWNLOAD_FAIL + mnErrorCode);
		}
	}
	
    // Get Target url
	public String getVersionInfoUrl(int nUpdateType) {
		// Stays null for an update type other than the two known ones.
		String strUrl = null;
        switch (nUpdateType) {
            case UPDATE_VIEWER:
            	// The test package gets the test URL; for any other package the literal comparison
            	// in the next branch holds, so the partner URL is returned.
            	if (mPackageName != null && mPackageName.equals("com.jallabex.youframeeditor.test"))
        			strUrl = VIEWER_VER_URL_TEST;	// test
        		else if ("102".equals("102"))
        			strUrl = VIEWER_VER_URL_VGS;	// vgs
        		else
        			strUrl = VIEWER_VER_URL;		// real
                break;
            case UPDATE_UPDATER:
            	if (mPackageName != null && mPackageName.equals("com.jallabex.youframeeditor.test"))
        			strUrl = UPDATER_VER_URL_TEST;	// test
        		else if ("102".equals("102"))
        			strUrl = UPDATER_VER_URL_VGS;	// vgs
        		else
        			strUrl = UPDATER_VER_URL;		// real
                break;
        }

        return strUrl;		
	}
	
	// Parse Ver Info
	private ViewerVersionInfo parseVersionInfo(final InputStream in) throws Exception {
	    // Collects every element named after the update type, then returns a copy of the first
	    // non-test entry whose text is "102", else of the first non-test entry whose text is "0",
	    // else null.
	    ViewerVersionInfo infoRet = null;
		if (in == null)
			return infoRet;
		
		// Parse XML from File.
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	    XmlPullParser 		 xpp = factory.newPullParser();
	    // A null encoding lets the parser detect the encoding from the stream.
	    xpp.setInput(in , null);
	    int eventType = xpp.getEventType();
	    String el = null;
	    String ver_tag = "viewer";
	    if (mnUpdateType == UPDATE_UPDATER)
	    	ver_tag = "updater";
	    ViewerVersionInfo itemRef = null;
	    ArrayList<ViewerVersionInfo> arVersionInfo = new ArrayList<ViewerVersionInfo>();
	    while (eventType != XmlPullParser.END_DOCUMENT && !mbThreadAbort) {
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                break;
            case XmlPullParser.END_DOCUMENT:
                break;
            case XmlPullParser.START_TAG:
            	// el keeps the name of the most recently opened tag, so text is matched against
            	// that element.
            	el = xpp.getName();
            	if (el != null && el.equals(ver_tag)) {
            		itemRef = new ViewerVersionInfo();
            		arVersionInfo.add(itemRef);
                	for (int i = 0; i < xpp.getAttributeCount(); i++) {
                		String key = xpp.getAttributeName(i);
                		if (key != null) {
                			String value = xpp.getAttributeValue(i);
                			if (key.equals("ver"))
                				itemRef.info_ver = value;
                			else if (key.equals("test"))
                				itemRef.info_test = value.equals("1");
                			else if (key.equals("url"))
                				itemRef.info_url = value;
                			else if (key.equals("filesize"))
                				itemRef.file_size = YouFrameUtils.getSafeLong(value);
                		}
                	}
            	}
            	break;
            case XmlPullParser.TEXT:
            	String value = xpp.getText().trim();
            	// Whitespace-only text is skipped, so indentation between tags does not overwrite
            	// info_se.
            	if (itemRef != null && value != null && value.length() > 0 && el.equals(ver_tag)) {
                    itemRef.info_se = value;
            	}
                break;
            case XmlPullParser.END_TAG:
                break;
            }
            eventType = xpp.next();
	    }
	    // After an abort, the entries collected so far are discarded and null is returned.
	    if (mbThreadAbort) {
	    	arVersionInfo.clear();
	    	return infoRet;
	    }

		// Find Valid Version
	    // prefer the entry for SE version "102"
    	for (int i = 0; i < arVersionInfo.size(); i++) {
    		itemRef = arVersionInfo.get(i);
    		if (itemRef != null && !itemRef.info_test && itemRef.info_se.equals("102")) {
    	    	infoRet = new ViewerVersionInfo(itemRef.info_se, itemRef.info_ver, itemRef.info_test, itemRef.info_url, itemRef.file_size);
				return infoRet;
    		}
    	}
    	// otherwise fall back to the entry for SE version "0"
	    if (!"102".equals("0")) {
	    	for (int i = 0; i < arVersionInfo.size(); i++) {
	    		itemRef = arVersionInfo.get(i);
	    		if (itemRef != null && !itemRef.info_test && itemRef.info_se.equals("0")) {
	    	    	infoRet = new ViewerVersionInfo(itemRef.info_se, itemRef.info_ver, itemRef.info_test, itemRef.info_url, itemRef.file_size);
	    			return infoRet;
	    		}
	    	}
	    }
		arVersionInfo.clear();
	    return infoRet;
	}
	
	// Get File from Url.
	private boolean downloadApkFile(String downloadUrl, String dstPathTmp, String dstPath, long filesize) {
		// Removes leftovers from an earlier attempt, so the copy starts from an empty file and an
		// old final file cannot pass as complete.
		if (YouFrameUtils.FileExists(dstPathTmp))
			YouFrameUtils.removeFile(dstPathTmp);
		if (YouFrameUtils.FileExists(dstPath))
			YouFrameUtils.removeFile(dstPath);
		
		boolean bRet = false;
		try {
			URL url = new URL(downloadUrl);
            URLConnection connection = url.openConnection();
			connection.connect();
			mnProgMax = connection.getContentLength();
			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(dstPathTmp);
			if (mNotifyHandler != null)
	        	mNotifyHandler.sendEmptyMessage(MSG_STATE_DOWNLOAD);
			byte data[] = new byte[4096];
			int count;
			// The abort check comes after each read, so a chunk read after abort is set is
			// dropped, not written.
			while ((count = input.read(data)) != -1 && !mbThreadAbort) {
				output.write(data, 0, count);
				mnProgPos += count;
				mbNeedRefresh = true;
			}
			output.flush();
			output.close();
			input.close();
			
			// Confirm Offset
			if (filesize > 0 && filesize != mnProgPos) {
				DebugLog.elog("downloadApkFile() Fail filesize = " + filesize + ", total = " + mnProgPos);
			} else if (!mbThreadAbort) {
				File tmpFile = new File(dstPathTmp);
				File apkFile = new File(dstPath);
				if (tmpFile.renameTo(apkFile))
					bRet = true;
				else
					DebugLog.elog("downloadApkFile() failed to rename !!! ");
			}
		} catch (Exception e) {
			DebugLog.elog("downloadApkFile() " + e.toString());
		}
		
		// Remove Temp File If an error or aborted occured.
		if (!bRet) {
			if (YouFrameUtils.FileExists(dstPathTmp))
				YouFrameUtils.removeFile(dstPathTmp);
			if (YouFrameUtils.FileExists(dstPath))
				YouFrameUtils.removeFile(dstPath);
		}
		return bRet;
	}
}
