package com.jallabex.snsboard;

import android.content.Context;
import android.os.Handler;

import com.jallabex.youframeeditor.data.IDSelectData;
import com.jallabex.youframeeditor.parser.JSONParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instagram sign-in (implicit flow: the token comes back in the redirect URL) and user search.
 * The token is kept in memory and in the "SnsBoard" preferences, like the Twitter token.
 */
public class InstagramManager {
	public static String CLIENT_ID = "YOUR_CLIENT_ID";
	public static final String CALLBACK_URL = "http://www.callback-host.example/callback";
	public static final String AUTH_URL = "https://api.instagram.com/oauth/authorize/";
	public static final String API_URL = "https://api.instagram.com/v1";

	// token stored, the login view can close (SetNewsPropertyActivity.MSG_HIDE_INSTAGRAM_AUTH)
	public static final int INMN_AUTH_COMPLETED = 204;
	public static final int INMN_GET_USER_LIST_FINISHED = 2011;

	private static InstagramManager mInstance = null;
	private Context mContext = null;
	private Handler mHandler = null;
	private String mstrAccessToken = null;
	public volatile ArrayList<IDSelectData> marUserData = null;
	private volatile Thread mSearchThread = null;

	/**
	 * Lazily creates the single shared instance; the lock keeps two threads from each creating
	 * one.
	 */
	public static InstagramManager getInstance() {
		synchronized (InstagramManager.class) {
			if (mInstance == null) {
				mInstance = new InstagramManager();
			}
		}
		return mInstance;
	}

	public void init(Context ctx, Handler handler) {
		this.mContext = ctx;
		this.mHandler = handler;
		// An empty default means a fresh install has no token and isAuthorized() returns false
		// until refreshAccessToken runs.
		mstrAccessToken = YouFrameUtils.getSharedPreferencesStringValue(mContext,
				"SnsBoard", "InstagramToken", "");
	}

	public boolean isAuthorized() {
		return !YouFrameUtils.isEmpty(mstrAccessToken);
	}

	public String getAuthUrl() {
		return AUTH_URL + "?client_id=" + CLIENT_ID + "&redirect_uri=" + CALLBACK_URL
				+ "&response_type=token";
	}

	/**
	 * Takes the token cut from the redirect URL, keeps it and tells the handler that the login
	 * view can close.
	 */
	public void refreshAccessToken(String token) {
		mstrAccessToken = token;
		YouFrameUtils.setSharedPreferencesStringValue(mContext,
				"SnsBoard", "InstagramToken", mstrAccessToken);
		if (mHandler != null) mHandler.sendEmptyMessage(INMN_AUTH_COMPLETED);
	}

	/**
	 * The list is cleared on the caller's thread; the finished message is always sent, at once for
	 * an empty name and otherwise after the search.
	 */
	public void startGetInstagramUserList(final String name) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				getInstagramUserList(name);
				if (mHandler != null) mHandler.sendEmptyMessage(INMN_GET_USER_LIST_FINISHED);
			}
		});
		synchronized (this) {
			mSearchThread = YouFrameUtils.isEmpty(name) ? null : t;
			// The list is cleared in place, so a caller still holding the old reference sees it
			// empty too.
			if (marUserData != null) {
				marUserData.clear();
			} else {
				marUserData = new ArrayList<IDSelectData>();
			}
		}

		if (YouFrameUtils.isEmpty(name)) {
			if (mHandler != null) mHandler.sendEmptyMessage(INMN_GET_USER_LIST_FINISHED);
			return;
		}

		t.start();
	}

	private void getInstagramUserList(String name) {
		String url;
		try {
			// Both the query and the token are URL-encoded; a null token is sent as an empty
			// value.
			url = API_URL + "/users/search?q=" + URLEncoder.encode(name, "UTF-8")
					+ "&access_token=" + URLEncoder.encode(mstrAccessToken == null ? "" : mstrAccessToken, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			DebugLog.elog("getInstagramUserList() " + e.toString());
			return;
		}

		String source = getPageSource(url);
		// On a failed or empty fetch the list stays as cleared on the caller's thread.
		if (YouFrameUtils.isEmpty(source)) return;

		ArrayList<IDSelectData> list = new ArrayList<IDSelectData>();
		try {
			// A reply without a "data" array throws here, so an empty list is published.
			JSONArray ja = new JSONObject(source).getJSONArray("data");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.optJSONObject(i);
				if (jo == null) continue;

				IDSelectData id = new IDSelectData();
				id.item_id = JSONParser.GetStringValue(jo, "id");
				id.item_title = JSONParser.GetStringValue(jo, "username");
				id.thumb_url = JSONParser.GetStringValue(jo, "profile_picture");
				id.item_info = JSONParser.GetStringValue(jo, "full_name");
				// Entries with no id, and array slots that are not objects, are left out.
				if (YouFrameUtils.isEmpty(id.item_id)) continue;
				list.add(id);
			}
		} catch (JSONException e) {
			DebugLog.elog("getInstagramUserList() " + e.toString());
		}
		synchronized (this) {
			if (Thread.currentThread() == mSearchThread) marUserData = list;
		}
	}

	public String getUserName(int idx) {
		// Reads the volatile field once, so the bounds check and get() use the same list.
		ArrayList<IDSelectData> users = marUserData;
		if (users == null || idx < 0 || idx >= users.size()) return null;
		IDSelectData sd = users.get(idx);
		if (sd == null) return null;
		return sd.item_title;
	}

	public String getUserId(int idx) {
		ArrayList<IDSelectData> users = marUserData;
		if (users == null || idx < 0 || idx >= users.size()) return null;
		IDSelectData sd = users.get(idx);
		if (sd == null) return null;
		return sd.item_id;
	}

	/**
	 * Returns the body of a 200 reply, or null on any other status or failure.
	 */
	private String getPageSource(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				DebugLog.elog("getPageSource() " + conn.getResponseCode() + " " + url);
				return null;
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (;;) {
				String line = br.readLine();
				if (line == null) break;
				// Lines are joined again with '\n'. This changes the original line endings, which
				// does not matter for the JSON.
				sb.append(line).append('\n');
			}
			br.close();
			return sb.toString();
		} catch (IOException e) {
			DebugLog.elog("getPageSource() " + e.toString());
			return null;
		} finally {
			// Runs on every path, including the early return for a status other than 200.
			if (conn != null) conn.disconnect();
		}
	}
}
