/*
 * Looks up Facebook users or pages through the Graph API and collects each match as an
 * IDSelectData entry in marUserData, then signals the caller's Handler with
 * FBMN_GET_USER_LIST_FINISHED. A caller runs init, then startGetFacebookUserList, which stores the
 * keyword and search type and hands off to getFacebookUserList. That method builds the request for
 * the chosen type and sends it through executeGraphAPICommand. The reply comes back in
 * mUserCallback, which parses it with getUserInfos. When an id lookup is rejected as a username
 * query, a background thread reads the public profile page, pulls out the numeric id, and reissues
 * the lookup through the Handler.
 */
package com.jallabex.snsboard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.model.GraphObject;
import com.jallabex.youframeeditor.data.IDSelectData;
import com.jallabex.youframeeditor.parser.JSONParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {
	private static FacebookManager mInstance = null;
	private Context mContext = null;
	private boolean mbInited = false;
	private Handler mHandler = null;
	private boolean mbFacebookGetPostFailed = false;
	private ArrayList<JSONObject> marJSONObject = null;
	/**
	 * Stays null until the first startGetFacebookUserList call, after which the same list object
	 * is cleared and refilled for each search.
	 */
	public ArrayList<IDSelectData> marUserData = null;	// FB Id Select Data
	
	public static final int FBMN_GET_USER_LIST_FINISHED = 2001;
	
	public FacebookManager() {
		marJSONObject = new ArrayList<JSONObject>();
		for(int i=0;i<10;i++) marJSONObject.add(null);
		
		Settings.setPlatformCompatibilityEnabled(true);
	}
	
	/**
	 * The null check runs under the class lock, so concurrent first callers still share a single
	 * instance.
	 */
	public static FacebookManager getInstance() {
		synchronized (FacebookManager.class) {
			if (mInstance == null) {
				mInstance = new FacebookManager();
			}
		}
		return mInstance;
	}

	/**
	 * The context is needed later to read the likes string when page results are parsed, and the
	 * handler receives every completion message.
	 */
	public void init(Context ctx, Handler handler) {
		this.mbInited = true;
		this.mContext = ctx;
		this.mHandler = handler;
	}
	
	public boolean isInited() {
		return this.mbInited;
	}
	
	public boolean isFacebookGetPostFailed() {
		return mbFacebookGetPostFailed;
	}
	
	/**
	 * Returns null if no search has run yet, if idx is out of range, or if the entry at idx is
	 * null.
	 */
	public String getUserName(int idx) {
		if(marUserData == null || idx < 0 || idx >= marUserData.size()) return null;
		IDSelectData sd = marUserData.get(idx);
		if(sd == null) return null;
		return sd.item_title;
	}
	
	public String getUserId(int idx) {
		if(marUserData == null || idx < 0 || idx >= marUserData.size()) return null;
		IDSelectData sd = marUserData.get(idx);
		if(sd == null) return null;
		return sd.item_id;
	}
	
	/**
	 * Returns true only when there is an open active session and the GET has been queued; the
	 * result then arrives later in mCallBack. On false no callback will fire, so every caller
	 * posts the finished message itself. Exceptions are logged and also give false.
	 */
	public static boolean executeGraphAPICommand(String mCmd, Bundle mParams, Request.Callback mCallBack) {
		boolean ret = false;
		try {
			Session mSession = Session.getActiveSession();
			if(mSession != null && mSession.isOpened()) {
				Request mRequest = new Request(mSession, mCmd, mParams, HttpMethod.GET, mCallBack);
				mRequest.executeAsync();
				ret = true;
			}
		} catch(Exception e) {
			DebugLog.elog("executeGraphAPICommand() " + e.toString());
		}
		return ret;
	}
	
	private String mFdIdKeyword = "";
	// 0: look up by id, 1: user search, 2: page search
	private int mbFbIdSearchType = 0;
	
	/**
	 * Clearing instead of replacing keeps the existing public list object, so code that holds
	 * marUserData sees the new results.
	 */
	public void startGetFacebookUserList(String str, int nType) {
		if(marUserData != null) {
			marUserData.clear();
		} else {
			marUserData = new ArrayList<IDSelectData>();
		}
		mFdIdKeyword = str;
		mbFbIdSearchType = nType;
		
		getFacebookUserList();
	}
	
	public void getFacebookUserList() {
		if(mbFbIdSearchType == 0) {
			String keyword = mFdIdKeyword;
			int idx = mFdIdKeyword.indexOf("@");
			if(idx != -1) keyword = keyword.substring(0, idx);
			// Only type 0 records the keyword; the callback checks it to decide whether the
			// profile-page fallback is allowed.
			mLastIdKeyword = keyword;
			Bundle params = new Bundle();
			if(!executeGraphAPICommand(keyword, params, mUserCallback) && mHandler != null)
				mHandler.sendEmptyMessage(FBMN_GET_USER_LIST_FINISHED);
			
		} else if(mbFbIdSearchType == 1) {
			String keyword = mFdIdKeyword;
			int idx = mFdIdKeyword.indexOf("@");
			if(idx != -1) keyword = keyword.substring(0, idx);
			Bundle params = new Bundle();
			params.putString("q", keyword);
			params.putString("type", "user");
			if(!executeGraphAPICommand("search", params, mUserCallback) && mHandler != null)
				mHandler.sendEmptyMessage(FBMN_GET_USER_LIST_FINISHED);
			
		} else if(mbFbIdSearchType == 2) {
			String keyword = mFdIdKeyword;
			int idx = mFdIdKeyword.indexOf("@");
			if(idx != -1) keyword = keyword.substring(0, idx);
			Bundle params = new Bundle();
			params.putString("q", keyword);
			params.putString("type", "page");
			// These are the fields that getUserInfos reads when it builds page entries.
			params.putString("fields", "id,name,picture,category,about,likes,location");
			if(!executeGraphAPICommand("search", params, mUserCallback) && mHandler != null)
				mHandler.sendEmptyMessage(FBMN_GET_USER_LIST_FINISHED);
		}
	}
	Request.Callback mUserCallback = new Request.Callback() {

		@Override
		public void onCompleted(Response response) {
			String err = getUserInfos(response);
			// username queries are rejected; fall back to resolving the numeric id from the profile page
			if(mLastIdKeyword != null && !mbLookUpIdThreadRunning &&
					err != null && err.contains("Cannot query users by their username")) {
				if(startLookUpIdThread()) return;
			}
			
			if(mHandler != null) mHandler.sendEmptyMessage(FBMN_GET_USER_LIST_FINISHED);
		}
	};
	
	/**
	 * Appends parsed entries to marUserData and returns the Graph error message, or null in every
	 * other case, including missing data and JSON errors. Type 0 expects a single object; the
	 * search types expect a "data" array.
	 */
	private String getUserInfos(Response response) {
		if(response == null) return null;
		
		FacebookRequestError err = response.getError();	
		if(err != null) {
			String msg = err.getErrorMessage();
			DebugLog.elog("getUserInfos() failed.. " + msg);
			return msg;
		}

		GraphObject go = response.getGraphObject();
		if(go == null) {
			return null;
		}

		JSONObject json = go.getInnerJSONObject();
		if(json == null) {
			return null;
		}
		
		try {
			if(mbFbIdSearchType == 0) {
				IDSelectData fd = new IDSelectData();
				fd.item_id = JSONParser.GetStringValue(json, "id");
				// A reply with no id adds nothing.
				if(YouFrameUtils.isEmpty(fd.item_id)) return null;
				fd.item_title = JSONParser.GetStringValue(json, "name");
				fd.thumb_url = "https://graph.facebook.com/" + fd.item_id + "/picture?type=square";
				marUserData.add(fd);
				
			} else {
				JSONArray ja = json.getJSONArray("data");
				for(int i=0;i<ja.length();i++) {
					JSONObject jo = (JSONObject)ja.get(i);
					// A null element ends the loop, so any later elements are skipped.
					if(jo == null) break;
					
					IDSelectData fid = new IDSelectData();
					
					if(mbFbIdSearchType == 1) {
						// "uid" is preferred; "id" is used when it is empty, and the picture URL
						// is built from that id if no "pic" is given.
						fid.item_id = JSONParser.GetStringValue(jo, "uid");
						if(YouFrameUtils.isEmpty(fid.item_id))
							fid.item_id = JSONParser.GetStringValue(jo, "id");
						fid.item_title = JSONParser.GetStringValue(jo, "name");
						fid.thumb_url = JSONParser.GetStringValue(jo, "pic");
						if(YouFrameUtils.isEmpty(fid.thumb_url))
							fid.thumb_url = "https://graph.facebook.com/" + fid.item_id + "/picture?type=square";
						
					} else if(mbFbIdSearchType == 2) {
						fid.item_id = JSONParser.GetStringValue(jo, "id");
						fid.item_title = JSONParser.GetStringValue(jo, "name");
						
						fid.thumb_url = "https://graph.facebook.com/" + fid.item_id + "/picture?type=square";
						
						String page_category = JSONParser.GetStringValue(jo, "category");
						if(!YouFrameUtils.isEmpty(page_category)) {
							fid.item_info = page_category;
						}
						// The likes count is always appended after the category. For example,
						// category "Musician" with likes "1200" gives "Musician, 1200 " followed
						// by the likes string.
						int page_likes = YouFrameUtils.getSafeInteger(JSONParser.GetStringValue(jo, "likes"));
						if(YouFrameUtils.isEmpty(fid.item_info)) {
							fid.item_info = page_likes + " " + mContext.getString(R.string.likes);
						} else {
							fid.item_info += ", " + page_likes + " " + mContext.getString(R.string.likes);
						}
						
						String page_about = JSONParser.GetStringValue(jo, "about");
						if(!YouFrameUtils.isEmpty(page_about)) {
							if(YouFrameUtils.isEmpty(fid.item_info)) fid.item_info = page_about;
							else fid.item_info += "\n" + page_about;
						} else {
							// The address is "city, country", or only whichever of the two is
							// present. It is added on its own line only when the page has no about
							// text.
							String city = JSONParser.GetStringValue(jo, "location", "city");
							String cntr = JSONParser.GetStringValue(jo, "location", "country");
							String addr = city;
							if(YouFrameUtils.isEmpty(addr)) {
								if(!YouFrameUtils.isEmpty(cntr)) addr = cntr;
							} else {
								if(!YouFrameUtils.isEmpty(cntr)) addr += ", " + cntr;
							}
							if(!YouFrameUtils.isEmpty(addr)) {
								if(YouFrameUtils.isEmpty(fid.item_info)) fid.item_info = addr;
								else fid.item_info += "\n" + addr;
							}
						}
					}
					
					marUserData.add(fid);
				}
			}
		} catch(JSONException e) {
			DebugLog.elog(e.getMessage());
			return null;
		}
		
		// Success also returns null, so the callback treats null as "no error to handle".
		return null;
	}

	/**
	 * Set by type 0 requests and cleared by onLookUpIdThread once the profile URL has been built.
	 */
	private String mLastIdKeyword = null;
	/**
	 * True from the moment the thread is started until onLookUpIdThread returns.
	 */
	private boolean mbLookUpIdThreadRunning = false;
	
	/**
	 * Returns false when a lookup is already running, so the callback sends the finished message
	 * itself.
	 */
	private boolean startLookUpIdThread() {
		if(mbLookUpIdThreadRunning) return false;
		mbLookUpIdThreadRunning = true;
		Thread thr = new Thread( new Runnable() {
			@Override
			public void run() {
				onLookUpIdThread();
				mbLookUpIdThreadRunning = false;
			}
		});
		thr.setPriority(Thread.MIN_PRIORITY);
		thr.start();
		return true;
	}
	
	private void onLookUpIdThread() {
		String url = "https://www.facebook.com/" + mLastIdKeyword;
		// Clearing the keyword means that an error on the retried numeric query cannot start
		// another lookup, which prevents a loop.
		mLastIdKeyword = null;
		
		String source = getPageSource(url);
		String uid = null;
		if(!YouFrameUtils.isEmpty(source)) {
			int pos = source.indexOf("content=\"fb://profile/");
			if(pos != -1) {
				int pos2 = source.indexOf("\"", pos + 22);
				if(pos2 != -1) {
					uid = source.substring(pos + 22, pos2);
				}
			}
		}
		
		if(YouFrameUtils.isEmpty(uid)) {
			if(mHandler != null) mHandler.sendEmptyMessage(FBMN_GET_USER_LIST_FINISHED);
			
		} else {
			// If there is no handler, the retry is not scheduled and no message is sent.
			if(mHandler != null) {
				final String query = uid;
				// The retry runs on the handler's thread after 1000 ms and goes through
				// mUserCallback again, so its result ends in the normal finished message.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!executeGraphAPICommand(query, new Bundle(), mUserCallback) && mHandler != null)
							mHandler.sendEmptyMessage(FBMN_GET_USER_LIST_FINISHED);
					}
				}, 1000);
			}
		}
	}
	
	/**
	 * Returns null for a malformed URL or for any fetch failure reported by __getPageSource.
	 */
	public String getPageSource(String url) {
		String ret = null;
		try {
			URL facebook = new URL(url);
			ret = __getPageSource(facebook);
		} catch(MalformedURLException e) {
			DebugLog.elog("getPageSource() " + e.toString());
		}
		return ret;
	}
	
	/**
	 * Performs a GET with Apache HttpClient and a no-cache header. The entity is buffered before
	 * it is read, and null is returned at the first failing step.
	 */
	public String __getPageSource(URL url) {
		String ret = null;
		HttpGet httpRequest = null;
	    try {
	    	httpRequest = new HttpGet(url.toURI());
	        httpRequest.addHeader("Cache-Control", "no-cache");
	        HttpClient httpclient = new DefaultHttpClient();
		    HttpResponse httpResponse = null;
			try {
				httpResponse = httpclient.execute(httpRequest);
				if(httpResponse == null) {
					return ret;
				}
			} catch (ClientProtocolException e) {
				DebugLog.elog("__getPageSource() " + e.toString());
				return ret;
			} catch (IOException e) {
				DebugLog.elog("__getPageSource() " + e.toString());
				return ret;
			}

			HttpEntity httpEntity = httpResponse.getEntity(); 
			BufferedHttpEntity bufHttpEntity = null;
			try {
				bufHttpEntity = new BufferedHttpEntity(httpEntity);
			} catch (IOException e) {
				DebugLog.elog("__getPageSource() " + e.toString());
				return ret;
			} 
			InputStream inputStream = null;
			try {
				inputStream = bufHttpEntity.getContent();
			} catch (IOException e) {
				DebugLog.elog("__getPageSource() " + e.toString());
				return ret;
			}
			BufferedReader br;
			StringBuilder result = new StringBuilder();
			try {
				// The lines are joined with no separator, so the marker search in onLookUpIdThread
				// runs on the whole page as one string.
				br = new BufferedReader(new InputStreamReader(inputStream));
				for (;;) {
					String line = br.readLine();
					if (line == null) break;
					result.append(line);
				}
				br.close();
			} catch (IOException e) {
				DebugLog.elog("__getPageSource() " + e.toString());
				return ret;
			}
			ret = result.toString();
		} catch(URISyntaxException e) {
			DebugLog.elog("__getPageSource() " + e.toString());
		}
		return ret;
	}
}
