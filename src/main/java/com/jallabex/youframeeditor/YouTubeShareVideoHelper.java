/*
 * Keeps a process-wide list of shared YouTube videos and playlists and mirrors it to an XML file
 * in the Youtube folder under the storage path that SlideTagManager reports. init must run first:
 * it records the context and storage path, creates the folder and file if they are missing, and
 * otherwise fills the list from the file through loadVideoInfo's pull parser. Each add or remove
 * that changes the list rewrites the whole file through saveXMLfile. The single-entry add runs on
 * a new thread, asks YouTubeManager for any missing title, length or playlist size, and then swaps
 * in a copied list.
 */
package com.jallabex.youframeeditor;

import android.content.Context;

import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.YouTubeVideoData;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class YouTubeShareVideoHelper {
	private Context mContext = null;
	private boolean mbInited = false;
	private String msdCardPath;
	/**
	 * Stays null until init or loadVideoInfo runs; loadVideoInfo and the single-entry add both
	 * replace the reference, so a list obtained earlier from getYouTubeVideoData can go stale.
	 */
	public ArrayList<YouTubeVideoData> marYouTubeVideoData = null;
	private static YouTubeShareVideoHelper mInstance = null;
	
	/**
	 * Creation happens under the class lock, so concurrent first calls share one instance.
	 */
	public static YouTubeShareVideoHelper getInstance() {
        synchronized (YouTubeShareVideoHelper.class) {
            if (mInstance == null) {
                mInstance = new YouTubeShareVideoHelper();
            }
        }

        return mInstance;
    }

	/**
	 * mbInited is set before any storage work, so isInited reports true even when the later steps
	 * fail.
	 */
	public void init(Context context) {
		mbInited = true;
		mContext = context;
		msdCardPath = SlideTagManager.getInstance().getStoragePath();
		// An existing list is kept on a repeated init; when the file exists, loadVideoInfo below
		// replaces it anyway.
		if(marYouTubeVideoData == null) {
			marYouTubeVideoData = new ArrayList<YouTubeVideoData>();
		}
		
		File folder = new File(msdCardPath + "/YouFrameDevice/Youtube/");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File videoInfoFile = new File(msdCardPath + "/YouFrameDevice/Youtube/", "YouTube_VideoList.xml");
		if(videoInfoFile.exists()) {
			loadVideoInfo();
		} else {
			try {
				videoInfoFile.createNewFile();
	         } catch(Exception e) {
	        	 e.printStackTrace();
	         }	
		}
	}

	public boolean isInited() {
		return (mbInited);
	}
	
	public ArrayList<YouTubeVideoData> getYouTubeVideoData() {
		return(marYouTubeVideoData);
	}

	/**
	 * A fresh empty list is installed before any checks, so a null storage path or a missing file
	 * leaves the list empty rather than stale.
	 */
	public synchronized void loadVideoInfo() {
		marYouTubeVideoData = new ArrayList<YouTubeVideoData>();
		String storagePath = SlideTagManager.getInstance().getStoragePath();
		if (storagePath == null) {
			return;
		}
		String xmlLocation = storagePath + "/YouFrameDevice/Youtube/"
				+ "YouTube_VideoList.xml";
		if (YouFrameUtils.FileExists(xmlLocation) == true) {
			InputStream is = null;
			try {
				is = new BufferedInputStream(new FileInputStream(xmlLocation));
				String strTag = null;
				String strValue = null;
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(is, "utf-8");
				int eventType = xpp.getEventType();
				YouTubeVideoData tempAr = null;
				// A start tag records its name and, for youtubeinfo, opens a new entry; text fills
				// the field named by the recorded tag; the matching end tag appends the entry to
				// the list.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_DOCUMENT) {
					} else if (eventType == XmlPullParser.START_TAG) {
						strTag = xpp.getName();
						if (strTag != null) {
							if (strTag.equals("youtubeinfo")) {
								tempAr = new YouTubeVideoData();
							}
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						strTag = xpp.getName();
						if (strTag != null) {
							if (strTag.equals("youtubeinfo")) {
								marYouTubeVideoData.add(tempAr);
								tempAr = null;
							}
						}
						// Clearing the tag here keeps whitespace between elements from being
						// written into the previous field.
						strTag = null;
					} else if (eventType == XmlPullParser.TEXT) {
						strValue = xpp.getText();
						// Text outside an entry, or after the current tag has already taken its
						// text, is ignored; the loop advances with next() before continue, or it
						// would keep reading the same event.
						if (tempAr == null || strTag == null
								|| strValue == null) {
							eventType = xpp.next();
							continue;
						}
						if (strTag.equals("youtube_id") == true) {
							tempAr.youtube_id = YouFrameUtils
									.convertXmlString(strValue);
						} else if (strTag.equals("youtube_title")) {
							tempAr.youtube_title = YouFrameUtils
									.convertXmlString(strValue);
						} else if (strTag.equals("youtube_play_list") == true) {
							tempAr.youtube_play_list = YouFrameUtils
									.getSafeInteger(strValue);
						}else if (strTag.equals("youtube_play_time") == true) {
							tempAr.youtube_play_time = YouFrameUtils
									.getSafeInteger(strValue);
						}  

						// Only the first TEXT event after a start tag is stored for that field.
						strTag = null;
					}
					eventType = xpp.next();
				}
			} catch (Exception e) {
				DebugLog.elog(e.toString());
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						DebugLog.elog(e.toString());
					}
				}
			}
		}

	}
	
	/**
	 * Builds the whole document in memory and overwrites the file, so the file always matches the
	 * current list. For example, id "abc" with play list 0 and play time 95 gives a youtubeinfo
	 * block holding those values. It relies on msdCardPath, which only init sets.
	 */
	public synchronized void saveXMLfile() {
		StringBuffer strTemplateDownloadRequestListXML = new StringBuffer();
		strTemplateDownloadRequestListXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		strTemplateDownloadRequestListXML.append("<YouFrame version=\"0.1\" xmlns:vendor=\"http://vendor.example/\">\n");
		
		for (int i = 0; i < marYouTubeVideoData.size(); i++) {
			YouTubeVideoData arYouTubeVideoData = marYouTubeVideoData.get(i);

			// Only the id and title pass through makeXmlString; the two integers are appended
			// directly.
			String youtube_id = YouFrameUtils
					.makeXmlString(arYouTubeVideoData.youtube_id);
			String youtube_title = YouFrameUtils
					.makeXmlString(arYouTubeVideoData.youtube_title);

			strTemplateDownloadRequestListXML.append("<youtubeinfo>\n");
			strTemplateDownloadRequestListXML.append("\t<youtube_id>")
					.append(youtube_id).append("</youtube_id>\n");
			strTemplateDownloadRequestListXML.append("\t<youtube_title>").append(youtube_title).append("</youtube_title>\n");
			strTemplateDownloadRequestListXML.append("\t<youtube_play_list>").append(arYouTubeVideoData.youtube_play_list).append("</youtube_play_list>\n");
			strTemplateDownloadRequestListXML.append("\t<youtube_play_time>").append(arYouTubeVideoData.youtube_play_time).append("</youtube_play_time>\n");
			strTemplateDownloadRequestListXML.append("</youtubeinfo>\n");
		}
		strTemplateDownloadRequestListXML.append("</YouFrame>");
		String strXML = strTemplateDownloadRequestListXML.toString();

		File videoInfoFile = new File(msdCardPath + "/YouFrameDevice/Youtube/", "YouTube_VideoList.xml");

		try {
				FileOutputStream fos = new FileOutputStream(videoInfoFile);
				fos.write(strXML.getBytes());
				fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns at once; the lookups below run on their own thread.
	 */
	public void addYouTubeShareInfo(final String id, final String title, final int list) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				__addYouTubeShareInfo(id, title, list);
			}
		}).start();
	}

	/**
	 * The duplicate check runs under the lock, the slow YouTubeManager lookups run without it, and
	 * the check repeats before the insert because another thread may have added the same id in the
	 * meantime.
	 */
	public void __addYouTubeShareInfo(String id, String title, int list) {
		synchronized (this) {
			if(hasYouTubeId(id)) {
				return;
			}
		}
		YouTubeVideoData arYouTubeVideoData = new YouTubeVideoData();
		arYouTubeVideoData.youtube_id = id;
		arYouTubeVideoData.youtube_title = title;
		arYouTubeVideoData.youtube_play_list = list;
		
		if(!YouTubeManager.getInstance().isInited()) {
			YouTubeManager.getInstance().init(mContext);
		}
		
		// A caller can pass an empty title and let YouTubeManager look it up.
		if(YouFrameUtils.isEmpty(arYouTubeVideoData.youtube_title)) {
			String tmpTitle = YouTubeManager.getInstance().onGetYouTubeVideoTitle(id);
			arYouTubeVideoData.youtube_title = tmpTitle;
		}
		
		// A play list value of 0 marks a single video: its length becomes the play time and its
		// thumbnail is downloaded.
		if(arYouTubeVideoData.youtube_play_list == 0) {
			arYouTubeVideoData.youtube_play_time = YouTubeManager.getInstance().onGetYouTubeVideoLength(id);
			YouTubeManager.getInstance().onDownloadYouTubeThumbnail(arYouTubeVideoData.youtube_id);
		} else {
			// for a playlist, the play time holds the number of videos in it
			boolean bRet = YouTubeManager.getInstance().onGetYouTubePlVideoInfoThread(id, "", "");
			// If the playlist fetch fails, play time is left unset.
			if(bRet) {
				arYouTubeVideoData.youtube_play_time = YouTubeManager.getInstance().marPlVideoData.size();
			}
		}
		
		synchronized (this) {
			if(hasYouTubeId(id)) {
				return;
			}
			// The new entry goes into a copy that then replaces the field, so code still walking
			// the old list does not see it change.
			ArrayList<YouTubeVideoData> newList = new ArrayList<YouTubeVideoData>(marYouTubeVideoData);
			newList.add(arYouTubeVideoData);
			marYouTubeVideoData = newList;
			saveXMLfile();
		}
	}

	/**
	 * Callers hold the instance lock. Null entries and null ids are skipped, and a null id never
	 * matches.
	 */
	private boolean hasYouTubeId(String id) {
		for (YouTubeVideoData data : marYouTubeVideoData) {
			if (data != null && data.youtube_id != null && data.youtube_id.equals(id)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Each incoming entry is checked against the stored list, which grows as entries are added, so
	 * repeats within one batch are caught. Example: stored [B], batch [A, A, B] adds one A and
	 * returns true. The file is written only when something was added.
	 */
	public synchronized boolean addYouTubeShareInfo(ArrayList<YouTubeVideoData> arYouTubeData) {
		YouTubeVideoData tempAr = null;
		YouTubeVideoData arYouTubeVideoData = null;
		boolean bFound = false;
		int count = 0;
		
		if(arYouTubeData == null) {
			return(false);
		}
		
		for(int i=0; i< arYouTubeData.size(); i++) {
			arYouTubeVideoData = arYouTubeData.get(i);
			if(arYouTubeVideoData == null) {
				continue;
			}
			
			if(arYouTubeVideoData.youtube_id == null) {
				continue;
			}
			
			bFound = false;
			for(int j=0; j< marYouTubeVideoData.size(); j++) {
				tempAr = marYouTubeVideoData.get(j);
				if(tempAr == null) {
					continue;
				}
				
				if(tempAr.youtube_id == null) {
					continue;
				}
				
				if(tempAr.youtube_id.equals(arYouTubeVideoData.youtube_id)) {
					bFound = true;
					break;
				}
			}
			
			if(!bFound) {
				marYouTubeVideoData.add(arYouTubeVideoData);
				count++;
			}
		}
		
		if(count > 0)
			saveXMLfile();
		
		return (count > 0) ? true : false;
	}
	
	/**
	 * Removal works in place, and the break removes only the first stored match for each request
	 * entry. Example: stored [A, A], request [A] leaves [A] and returns true.
	 */
	public synchronized boolean removeYouTubeShareInfo(ArrayList<YouTubeVideoData> arYouTubeData) {
		YouTubeVideoData tempAr = null;
		YouTubeVideoData arYouTubeVideoData = null;
		int count = 0;
		
		if(arYouTubeData == null) {
			return(false);
		}
		
		for(int i=0; i< arYouTubeData.size(); i++) {
			arYouTubeVideoData = arYouTubeData.get(i);
			if(arYouTubeVideoData == null) {
				continue;
			}
			
			if(arYouTubeVideoData.youtube_id == null) {
				continue;
			}
			
			for(int j=0; j< marYouTubeVideoData.size(); j++) {
				tempAr = marYouTubeVideoData.get(j);
				if(tempAr == null) {
					continue;
				}
				
				if(tempAr.youtube_id == null) {
					continue;
				}
				
				if(tempAr.youtube_id.equals(arYouTubeVideoData.youtube_id)) {
					marYouTubeVideoData.remove(j);
					count++;
					break;
				}
			}
		}
		
		if(count > 0)
			saveXMLfile();
	
		return (count > 0) ? true : false;
	}
}
