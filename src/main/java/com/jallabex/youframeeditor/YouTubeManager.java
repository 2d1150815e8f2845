package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.jallabex.youframeeditor.data.IDSelectData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.parser.YouTubeChannelParser;
import com.jallabex.youframeeditor.parser.YouTubePlaylistVideoParser;
import com.jallabex.youframeeditor.parser.YouTubeUserPlaylistParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the YouTube feeds: channels found by a keyword, the playlists of a user (a page at a time,
 * with a "load_more" row while more may follow), the videos of a playlist, and the title, length
 * and thumbnail of one video. Lists shown by the UI are changed on the notify handler's thread,
 * right before its message is sent.
 */
public class YouTubeManager {
	public static final int YTMN_GET_PLAYLIST_FINISHED = 3001;
	public static final int YTMN_GET_USER_LIST_FINISHED = 3002;
	public static final int YTMN_GET_LIST_FAILED = 3003;

	public static final String FEED_URL = "https://gdata.youtube.com/feeds/api";
	public static final String THUMB_URL = "https://i.ytimg.com/vi/";

	private static final int PLAYLIST_PAGE_SIZE = 25;
	private static final int VIDEO_PAGE_SIZE = 50;
	// The feeds serve no entries past this start-index.
	private static final int MAX_START_INDEX = 1000;

	private static YouTubeManager mInstance = null;
	private Context mContext = null;
	private boolean mbInited = false;
	private Handler mNotifyHandler = null;
	private boolean mbLoadMoreLast = false;
	// start-index of the next playlist page
	private int mnPlNextIndex = 1;
	private HashSet<String> mThumbDownloading = new HashSet<String>();

	public ArrayList<IDSelectData> marPlVideoData = new ArrayList<IDSelectData>();
	public ArrayList<IDSelectData> marPlaylistData = new ArrayList<IDSelectData>();
	public ArrayList<IDSelectData> marUserData = new ArrayList<IDSelectData>();

	// last account whose playlists were read, and last playlist named to onGetYouTubePlVideoInfoThread
	public String mYouTubeAccount = null;
	public String mYouTubeUserId = null;
	public String mYouTubePlName = null;

	public static YouTubeManager getInstance() {
		synchronized (YouTubeManager.class) {
			if (mInstance == null) {
				mInstance = new YouTubeManager();
			}
			// Screens that never call init (TagSlideManagementActicity, TemplateSlideActivity2) still
			// need the prefs: they take the application context of the screen on top.
			Activity top = SlideTagManager.getInstance().mActiveActivity;
			if (!mInstance.mbInited && top != null) {
				mInstance.init(top.getApplicationContext());
			}
		}
		return mInstance;
	}

	public void init(Context ctx) {
		mbInited = true;
		mContext = ctx;
		mYouTubeAccount = YouFrameUtils.getSharedPreferencesStringValue(mContext, "SnsBoard", "YouTubeAccount", null);
		mYouTubeUserId = YouFrameUtils.getSharedPreferencesStringValue(mContext, "SnsBoard", "YouTubeUserId", null);
		mYouTubePlName = YouFrameUtils.getSharedPreferencesStringValue(mContext, "SnsBoard", "YouTubePlName", null);
	}

	public boolean isInited() {
		return mbInited;
	}

	/**
	 * True when the last playlist request was a "load_more" page, so its reply only extends the
	 * list already shown.
	 */
	public boolean isLoadMoreLast() {
		return mbLoadMoreLast;
	}

	public void setNotifyHandler(Handler handler) {
		mNotifyHandler = handler;
	}

	public String getPlaylistId(int idx) {
		IDSelectData sd = getItem(marPlaylistData, idx);
		return sd == null ? null : sd.item_id;
	}

	public String getPlaylistTitle(int idx) {
		IDSelectData sd = getItem(marPlaylistData, idx);
		return sd == null ? null : sd.item_title;
	}

	public String getUserId(int idx) {
		IDSelectData sd = getItem(marUserData, idx);
		return sd == null ? null : sd.item_id;
	}

	public String getUserName(int idx) {
		IDSelectData sd = getItem(marUserData, idx);
		return sd == null ? null : sd.item_title;
	}

	private IDSelectData getItem(ArrayList<IDSelectData> list, int idx) {
		if (list == null || idx < 0 || idx >= list.size()) return null;
		return list.get(idx);
	}

	/**
	 * With bSearchUser, str is a keyword and the matching channels go to marUserData (3002).
	 * Otherwise str is a user id and its playlists go to marPlaylistData (3001); bLoadMore appends
	 * the next page instead of starting over. Any failure sends 3003 and leaves the lists as they
	 * were.
	 */
	public void startGetYouTubePlaylistThread(final String str, final boolean bSearchUser, final boolean bLoadMore) {
		mbLoadMoreLast = !bSearchUser && bLoadMore;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (bSearchUser) {
					onGetYouTubeUserThread(str);
				} else {
					onGetYouTubePlaylistThread(str, bLoadMore);
				}
			}
		}).start();
	}

	private void onGetYouTubeUserThread(String keyword) {
		String xml = YouFrameUtils.isEmpty(keyword) ? null
				: getPageSource(FEED_URL + "/channels?q=" + encode(keyword) + "&v=2");
		final YouTubeChannelParser parser = new YouTubeChannelParser();
		if (xml == null || !parser.parse(xml)) {
			notifyResult(YTMN_GET_LIST_FAILED, null);
			return;
		}
		notifyResult(YTMN_GET_USER_LIST_FINISHED, new Runnable() {
			@Override
			public void run() {
				marUserData.clear();
				marUserData.addAll(parser.marUserData);
			}
		});
	}

	private void onGetYouTubePlaylistThread(final String userId, final boolean bLoadMore) {
		final int start = bLoadMore ? mnPlNextIndex : 1;
		String xml = YouFrameUtils.isEmpty(userId) ? null
				: getPageSource(FEED_URL + "/users/" + encode(userId) + "/playlists?v=2&start-index=" + start
						+ "&max-results=" + PLAYLIST_PAGE_SIZE);
		final YouTubeUserPlaylistParser parser = new YouTubeUserPlaylistParser();
		if (xml == null || !parser.parse(xml)) {
			notifyResult(YTMN_GET_LIST_FAILED, null);
			return;
		}
		notifyResult(YTMN_GET_PLAYLIST_FINISHED, new Runnable() {
			@Override
			public void run() {
				if (!bLoadMore) {
					marPlaylistData.clear();
					setAccount(userId);
				}
				for (int i = marPlaylistData.size() - 1; i >= 0; i--) {
					if ("load_more".equals(marPlaylistData.get(i).item_id)) marPlaylistData.remove(i);
				}
				marPlaylistData.addAll(parser.marPlaylistData);

				// A full page means more may follow.
				mnPlNextIndex = start + PLAYLIST_PAGE_SIZE;
				if (parser.marPlaylistData.size() >= PLAYLIST_PAGE_SIZE && mnPlNextIndex <= MAX_START_INDEX) {
					IDSelectData more = new IDSelectData(mContext != null ? mContext.getString(R.string.load_more) : "Load more");
					more.item_id = "load_more";
					marPlaylistData.add(more);
				}
			}
		});
	}

	/**
	 * Remembers the account whose playlists were just read; its name comes from the last channel
	 * search when the id is there.
	 */
	private void setAccount(String userId) {
		String name = null;
		for (int i = 0; i < marUserData.size(); i++) {
			if (userId.equals(marUserData.get(i).item_id)) {
				name = marUserData.get(i).item_title;
				break;
			}
		}
		if (name != null) {
			mYouTubeAccount = name;
		} else if (!userId.equals(mYouTubeUserId)) {
			mYouTubeAccount = userId;
		}
		mYouTubeUserId = userId;
		YouFrameUtils.setSharedPreferencesStringValue(mContext, "SnsBoard", "YouTubeAccount", mYouTubeAccount);
		YouFrameUtils.setSharedPreferencesStringValue(mContext, "SnsBoard", "YouTubeUserId", mYouTubeUserId);
	}

	private void notifyResult(final int what, final Runnable apply) {
		final Handler handler = mNotifyHandler;
		if (handler == null) {
			if (apply != null) apply.run();
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (apply != null) apply.run();
				handler.sendEmptyMessage(what);
			}
		});
	}

	/**
	 * Reads every page of the playlist into a new marPlVideoData (item_info holds the seconds) and
	 * saves its video ids, comma separated, under the playlist id in the "YouFrameEditor"
	 * preferences. Runs on the caller's thread. On failure marPlVideoData is left empty and false
	 * is returned. A user id or playlist name given is remembered as the current one.
	 */
	public synchronized boolean onGetYouTubePlVideoInfoThread(String strPlId, String strUserId, String strPlName) {
		if (YouFrameUtils.isEmpty(strPlId)) {
			marPlVideoData = new ArrayList<IDSelectData>();
			return false;
		}

		YouTubePlaylistVideoParser parser = new YouTubePlaylistVideoParser();
		for (int start = 1; start <= MAX_START_INDEX; start += VIDEO_PAGE_SIZE) {
			String xml = getPageSource(FEED_URL + "/playlists/" + encode(strPlId) + "?v=2&start-index=" + start
					+ "&max-results=" + VIDEO_PAGE_SIZE);
			int nBefore = parser.marPlVideoData.size();
			if (xml == null || !parser.parse(xml)) {
				marPlVideoData = new ArrayList<IDSelectData>();
				return false;
			}
			if (parser.marPlVideoData.size() - nBefore < VIDEO_PAGE_SIZE) break;
		}
		marPlVideoData = parser.marPlVideoData;

		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < marPlVideoData.size(); i++) {
			if (i > 0) ids.append(',');
			ids.append(marPlVideoData.get(i).item_id);
		}
		YouFrameUtils.setSharedPreferencesStringValue(mContext, "YouFrameEditor", strPlId, ids.toString());

		if (!YouFrameUtils.isEmpty(strUserId)) {
			mYouTubeUserId = strUserId;
			YouFrameUtils.setSharedPreferencesStringValue(mContext, "SnsBoard", "YouTubeUserId", mYouTubeUserId);
		}
		if (!YouFrameUtils.isEmpty(strPlName)) {
			mYouTubePlName = strPlName;
			YouFrameUtils.setSharedPreferencesStringValue(mContext, "SnsBoard", "YouTubePlName", mYouTubePlName);
		}
		return true;
	}

	/**
	 * Length of the video in seconds, 0 when it cannot be read; a length read is also kept in the
	 * "YouTubeVideoTime" preferences under the video id.
	 */
	public int onGetYouTubeVideoLength(String strVideoId) {
		String[] info = getVideoInfo(strVideoId);
		if (info == null) return 0;
		int seconds = YouFrameUtils.getSafeInteger(info[1]);
		YouFrameUtils.setSharedPreferencesIntValue(mContext, "YouTubeVideoTime", strVideoId, seconds);
		return seconds;
	}

	/**
	 * Title of the video, "" when it cannot be read.
	 */
	public String onGetYouTubeVideoTitle(String strVideoId) {
		String[] info = getVideoInfo(strVideoId);
		if (info == null || info[0] == null) return "";
		return info[0];
	}

	/**
	 * Returns {title, seconds} of the video entry, or null when the entry cannot be read.
	 */
	private String[] getVideoInfo(String strVideoId) {
		if (YouFrameUtils.isEmpty(strVideoId)) return null;
		String xml = getPageSource(FEED_URL + "/videos/" + encode(strVideoId) + "?v=2");
		if (xml == null) return null;

		String[] info = new String[2];
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(is, "utf-8");
			int nEventType = xpp.getEventType();
			while (nEventType != XmlPullParser.END_DOCUMENT) {
				if (nEventType == XmlPullParser.START_TAG) {
					String name = xpp.getName();
					// the entry's own title comes first; media:title repeats it later
					if (info[0] == null && name.equals("title")) {
						info[0] = YouFrameUtils.convertXmlString(xpp.nextText());
					} else if (info[1] == null && name.equals("duration")) {
						info[1] = xpp.getAttributeValue(null, "seconds");
					}
				}
				nEventType = xpp.next();
			}
		} catch (Exception e) {
			DebugLog.elog("getVideoInfo() " + e.toString());
			return null;
		} finally {
			try {
				if (is != null) is.close();
			} catch (IOException e) {
			}
		}
		return info;
	}

	/**
	 * Saves the video's thumbnail as TemplateDownload/Video/<id>.jpg under the storage path,
	 * unless it is there already or being fetched by another thread. Runs on the caller's thread.
	 */
	public void onDownloadYouTubeThumbnail(String strVideoId) {
		if (YouFrameUtils.isEmpty(strVideoId)) return;
		File folder = new File(SlideTagManager.getInstance().getStoragePath() + "/YouFrameDevice/TemplateDownload/Video/");
		File dst = new File(folder, strVideoId + ".jpg");
		if (dst.exists()) return;
		synchronized (mThumbDownloading) {
			if (!mThumbDownloading.add(strVideoId)) return;
		}
		try {
			if (!folder.exists()) folder.mkdirs();
			// written under another name first so a half-written file is never loaded
			File tmp = new File(folder, strVideoId + ".jpg.tmp");
			if (downloadFile(THUMB_URL + encode(strVideoId) + "/default.jpg", tmp)) {
				if (!tmp.renameTo(dst)) tmp.delete();
			} else {
				tmp.delete();
			}
		} finally {
			synchronized (mThumbDownloading) {
				mThumbDownloading.remove(strVideoId);
			}
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		return conn;
	}

	/**
	 * Returns the body of a 200 reply, or null on any other status or failure.
	 */
	private String getPageSource(String url) {
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				DebugLog.elog("getPageSource() " + conn.getResponseCode() + " " + url);
				return null;
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (;;) {
				String line = br.readLine();
				if (line == null) break;
				sb.append(line).append('\n');
			}
			br.close();
			return sb.toString();
		} catch (IOException e) {
			DebugLog.elog("getPageSource() " + e.toString());
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	private boolean downloadFile(String url, File dst) {
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				DebugLog.elog("downloadFile() " + conn.getResponseCode() + " " + url);
				return false;
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
			os.close();
			is.close();
			return true;
		} catch (IOException e) {
			DebugLog.elog("downloadFile() " + e.toString());
			return false;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
