/*
 * Holds one process-wide pair of Twitter clients, a REST Twitter and a TwitterStream, and runs the
 * OAuth PIN flow and user lookups on worker threads, reporting progress to the UI through the
 * Handler given to init. init must run first: it loads any saved token and secret from the
 * "SnsBoard" shared preferences and builds both clients, which the later methods use.
 * Authentication takes two steps: startTwitterAuthentication fetches a request token and publishes
 * its authorization URL, then startTwitterTokenThread trades the user's PIN for an access token,
 * installs it on both clients and saves it. startGetTwitterUserList fills marUserData, which
 * getUserName and getUserId read by index.
 */
package com.jallabex.snsboard;

import android.content.Context;
import android.os.Handler;

import com.jallabex.youframeeditor.data.IDSelectData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.util.ArrayList;

import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.TwitterStream;
import twitter4j.TwitterStreamFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterManager
{
	//---------------------------------------------------
	// variables
	//---------------------------------------------------
	public static String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	public static String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	public static final String IEXTRA_AUTH_URL = "auth_url";
	public static final String IEXTRA_OAUTH_VERIFIER = "oauth_verifier";
	public static final String IEXTRA_OAUTH_TOKEN = "oauth_token";
	public static final String CALLBACK_URL = "oauth://twitteruserauth";

	//---------------------------------------------------
	// singleton instance
	//---------------------------------------------------
	private static TwitterManager mInstance = null;

	/**
	 * Lazily creates the single instance under the class lock, so concurrent first calls still get
	 * the same object.
	 */
	public static TwitterManager getInstance()
	{
		synchronized (TwitterManager.class) 
		{
			if (mInstance == null) 
			{
				mInstance = new TwitterManager();
			}
		}
		return mInstance;
	}

	private Context mContext = null;
	private boolean mbInited = false;

	/**
	 * Always returns true; the stream is built only when none exists yet, so a repeated call keeps
	 * the first stream but reloads the saved credentials and reapplies them to the REST client.
	 */
	public boolean init(Context context, Handler handler)
	{
		mbInited = true; 
		mContext = context;
		mHandler = handler; 

		// initialize twitter api
		initTweeterApi();

		return true;
	}

	public boolean isInited()
	{
		return mbInited;
	}


	//---------------------------------------------------
	// ui handler
	//---------------------------------------------------
	private Handler mHandler = null;


	//---------------------------------------------------
	// for twitter app api
	//---------------------------------------------------
	private boolean mbTwitterSearchStreamRunning = false;	
	private String mstrAuthToken = null;
	private String mstrAuthSecret = null;
	private Twitter mTwitter = null;
	private TwitterStream mTwitterStream = null;
	private RequestToken mRequestToken = null;
	private TwitterFactory mTwitterFactory = null;

	//---------------------------------------------------
	// public methods
	//---------------------------------------------------
	public void startTwitterAuthentication()
	{
		TwitterAuthThread thTwitterAuth = new TwitterAuthThread();
		thTwitterAuth.start();
	}

	private class TwitterAuthThread extends Thread
	{
		public void run()
		{
			onTwitterAuthThread();
		}
	}

	/**
	 * The request token is kept in mRequestToken because onTwitterTokenThread must exchange the
	 * PIN against that same token; the URL goes to SlideTagManager.mAuthUrl for the UI to open,
	 * and the handler gets 201 on success or 102 on any exception.
	 */
	private void onTwitterAuthThread()
	{
		try
		{
			mTwitterStream.setOAuthAccessToken(null);
			mRequestToken = mTwitterStream.getOAuthRequestToken();
			SlideTagManager.getInstance().mAuthUrl = mRequestToken.getAuthorizationURL();

			// auth url ready
			mHandler.sendEmptyMessage(201);
		} 
		catch (TwitterException e)
		{
			DebugLog.elog("onTwitterAuthThread() " + e.toString());
			// no auth url: the UI handler takes its busy dialog down
			mHandler.sendEmptyMessage(102);
		}
		catch (Exception e)
		{
			DebugLog.elog("onTwitterAuthThread() " + e.toString());
			mHandler.sendEmptyMessage(102);
		}
	}
	
	/**
	 * A PIN that YouFrameUtils.isEmpty reports as empty starts no thread, so no handler message
	 * follows.
	 */
	public void startTwitterTokenThread(String strPin)
	{
		if (YouFrameUtils.isEmpty(strPin) == false)
		{
			TwitterTokenThread thToken = new TwitterTokenThread(strPin);
			thToken.start();
		}
	}

	private class TwitterTokenThread extends Thread
	{
		private String mstrPin = null;
		
		TwitterTokenThread(String strPin)
		{
			mstrPin = strPin;
		}
		
		public void run()
		{
			onTwitterTokenThread(mstrPin);
			// token request finished
			mHandler.sendEmptyMessage(202);
		}
	}

	/**
	 * Needs mRequestToken from a finished onTwitterAuthThread. The access token goes on both
	 * clients so searches and the stream share one identity, and it is saved under TwitterToken
	 * and TwitterSecret so initTweeterApi restores it on the next init.
	 */
	private void onTwitterTokenThread(String strPin)
	{
		try
		{
			AccessToken token = mTwitterStream.getOAuthAccessToken(mRequestToken, strPin);
			if (mTwitter != null)
			{
				mTwitter.setOAuthAccessToken(token);
			}
			if (mTwitterStream != null)
			{
				mTwitterStream.setOAuthAccessToken(token);	
			}
			
			mstrAuthToken = token.getToken();
			mstrAuthSecret = token.getTokenSecret();
			
			YouFrameUtils.setSharedPreferencesStringValue(mContext,
					"SnsBoard", "TwitterToken", mstrAuthToken);
			YouFrameUtils.setSharedPreferencesStringValue(mContext,
					"SnsBoard", "TwitterSecret", mstrAuthSecret);

		} 
		catch (TwitterException e)
		{
			DebugLog.elog("onTwitterTokenThread() " + e.toString());
		}
		catch (Exception e)
		{
			DebugLog.elog("onTwitterTokenThread() " + e.toString());
		}
	}
	
	/**
	 * Only checks that both token strings are non-empty, which holds after a saved token is loaded
	 * or a PIN exchange succeeds; no request is made.
	 */
	public boolean isAuthorized()
	{
		if (YouFrameUtils.isEmpty(mstrAuthToken)	== false
		&&  YouFrameUtils.isEmpty(mstrAuthSecret)	== false)
		{
			return true;
		}

		return false;
	}

	/**
	 * Missing preferences read as empty strings, so a first run starts with an empty token and
	 * secret and isAuthorized returns false.
	 */
	private void initTweeterApi()
	{
		mstrAuthToken = YouFrameUtils.getSharedPreferencesStringValue(mContext,
				"SnsBoard", "TwitterToken", "");
		mstrAuthSecret = YouFrameUtils.getSharedPreferencesStringValue(mContext,
				"SnsBoard", "TwitterSecret", "");

		initTweeterSearchApi();

		if (mTwitterStream == null)
		{
			ConfigurationBuilder cb = new ConfigurationBuilder();
			cb.setDebugEnabled(false);

			cb.setOAuthConsumerKey(CONSUMER_KEY);
			cb.setOAuthConsumerSecret(CONSUMER_SECRET);
			cb.setOAuthAccessToken(mstrAuthToken);
			cb.setOAuthAccessTokenSecret(mstrAuthSecret);

			TwitterStreamFactory twitterStreamFactory = new TwitterStreamFactory(cb.build());
			mTwitterStream = twitterStreamFactory.getInstance();
		}
	}
	

	/**
	 * Uses twitter4j's shared singleton, so the consumer pair and token set here apply to every
	 * caller of TwitterFactory.getSingleton in the process. An exception while setting the
	 * consumer is swallowed and the access token is still applied.
	 */
	private void initTweeterSearchApi()
	{
		try
		{
			mTwitter = TwitterFactory.getSingleton();
			mTwitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		}
		catch(Exception e)
		{
		}

		AccessToken accessToken = new AccessToken(mstrAuthToken, mstrAuthSecret);
		if (mTwitter != null)
		{
			mTwitter.setOAuthAccessToken(accessToken);

		}
	}

	// for public arrays
	public ArrayList<IDSelectData> 	marUserData = null;
	/**
	 * Counts user-list requests; each worker remembers its number and only the latest may publish
	 * results, so a slow older search cannot overwrite a newer one.
	 */
	private int mnUserListRequest = 0;

	// for users_lookup api
	public static final int		TWMN_GET_USER_LIST_FINISHED		= 2021;
	
	/**
	 * marUserData is emptied at once, so readers see an empty list until the worker publishes; an
	 * empty name ends right away with TWMN_GET_USER_LIST_FINISHED and that empty list.
	 */
	public void startGetTwitterUserList(final String name)
	{
		final int nRequest;
		synchronized (this)
		{
			nRequest = ++mnUserListRequest;
			if (marUserData != null)
			{
				marUserData.clear();
			}
			else
			{
				marUserData = new ArrayList<IDSelectData>();
			}
		}

		if (YouFrameUtils.isEmpty(name))
		{
			if (mHandler != null)
			{
				mHandler.sendEmptyMessage(TWMN_GET_USER_LIST_FINISHED);
			}
		}
		else
		{
			new Thread(new Runnable()
			{ 
				@Override
				public void run() 
				{
					long userId = 0;
					// Results are built in a private list and swapped in at the end, so the shared
					// marUserData never holds a half-filled list.
					ArrayList<IDSelectData> arResult = new ArrayList<IDSelectData>();
					try
					{
						ArrayList<String> arFromUser = new ArrayList<String>();
						arFromUser.add(name);

						String []folowers = arFromUser.toArray(new String[arFromUser.size()]);
						if (folowers != null)
						{
							// An exact screen-name lookup runs first so a direct match lands at
							// index 0; userId remembers it so the search pass can skip the
							// duplicate.
							ResponseList<User> results = mTwitter.lookupUsers(folowers);
							if (results != null && results.size() > 0)
							{
								User user = results.get(0);
								if (user != null)
								{
									userId = user.getId();
									IDSelectData id = new IDSelectData();
									id.item_id = Long.toString(userId);
									id.item_title = new StringBuilder().append(user.getName()).append(" @")
									.append(user.getScreenName()).toString();
									id.thumb_url = user.getBiggerProfileImageURL();
									id.item_info = user.getDescription();
									arResult.add(id);
								}
							}
						}
					}
					catch (TwitterException e)
					{
						DebugLog.elog("startGetTwitterUserList() " + e.toString());
					}
					catch (Exception e)
					{
						DebugLog.elog("startGetTwitterUserList() " + e.toString());
					}

					// search api
					try
					{
						// Page 0 of the user search; each pass has its own try, so a failing
						// lookup still lets the search run and the other way round.
						ResponseList<User> results = mTwitter.searchUsers(name, 0);
						if (results != null && results.size() > 0)
						{
							for (int i = 0 ; i < results.size(); i++)
							{
								User user = results.get(i);
								if (user != null)
								{
									// Example: lookup finds id 42 and the search returns 42 and
									// 77, giving [42, 77] rather than 42 twice; userId 0 means no
									// lookup hit, so nothing is skipped.
									if (userId == 0 || userId != user.getId())
									{
										IDSelectData id = new IDSelectData();
										id.item_id = Long.toString(user.getId());
										id.item_title = new StringBuilder().append(user.getName()).append(" @")
										.append(user.getScreenName()).toString();
										id.thumb_url = user.getBiggerProfileImageURL();
										id.item_info = user.getDescription();
										arResult.add(id);
									}
								}
							}
						}
					}
					catch (TwitterException e)
					{
						DebugLog.elog("startGetTwitterUserList() " + e.toString());
					}
					catch (Exception e)
					{
						DebugLog.elog("startGetTwitterUserList() " + e.toString());
					}

					synchronized (TwitterManager.this)
					{
						// A newer call has raised the counter, so this stale result is dropped,
						// though the finish message is still sent.
						if (nRequest == mnUserListRequest)
						{
							marUserData = arResult;
						}
					}

					if (mHandler != null)
					{
						mHandler.sendEmptyMessage(TWMN_GET_USER_LIST_FINISHED);
					}
				}
			}).start();
		}
	}
	
	//---------------------------------------------------
	// get user info
	//---------------------------------------------------
	public String getUserName(int nRealIndex)
	{
		// Returns null for an index outside marUserData or before any request; the title has the
		// form "name @screenName".
		String strUserName = null;
		if (marUserData != null && nRealIndex >= 0 && nRealIndex < marUserData.size())
		{
			IDSelectData idata = marUserData.get(nRealIndex);
			if (idata != null)
			{
				strUserName = idata.item_title;
			}
		}
		return strUserName;
	}
	
	/**
	 * Returns the numeric user id as a decimal string, or null under the same index rules as
	 * getUserName.
	 */
	public String getUserId(int nRealIndex)
	{
		String strUserId = null;
		if (marUserData != null && nRealIndex >= 0 && nRealIndex < marUserData.size())
		{
			IDSelectData idata = marUserData.get(nRealIndex);
			if (idata != null)
			{
				strUserId = idata.item_id;
			}
		}
		return strUserId;
	}
}
