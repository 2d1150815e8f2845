/*
 * Loads news categories and their feeds from an XML resource, and keeps the category and topic ids
 * used to build a Google News RSS URL. The constructor stores the interval and ids, then parses
 * the XML into mlistGoogleCategory. setFeedInfo later replaces those settings and reports whether
 * any changed, and getFeedUrl turns the current ids into the request URL. finish cancels the timer
 * if one is set and empties the category and feed lists.
 */
package com.jallabex.youframeeditor.data;

import android.content.res.XmlResourceParser;

import java.util.ArrayList;
import java.util.Timer;

import org.xmlpull.v1.XmlPullParser;

public class GoogleNewsInfo {
	private static final String TAG = "GoogleNewsInfo";

	private Timer mtimer = null;
	/**
	 * The default is 30 × 60 × 1000 = 1,800,000 milliseconds, or 30 minutes; the constructor
	 * overwrites it.
	 */
	private int mnUpdateInterval = 30 * 60 * 1000;
	private String mCategoryId = "kr";
	private String mFeedId = "h";

	public ArrayList<GoogleCategory> mlistGoogleCategory;

	/**
	 * Parse errors are printed and swallowed, so the object is still built, and
	 * mlistGoogleCategory may hold only the entries read before the failure.
	 */
	public GoogleNewsInfo(XmlResourceParser xpp, int updateInterval, String categoryid, String feedid) {
		mnUpdateInterval = updateInterval;
		mCategoryId = categoryid;
		mFeedId = feedid;
		mlistGoogleCategory = new ArrayList<GoogleNewsInfo.GoogleCategory>();

		try {
			parseNewsSection(xpp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Returns true when the feed settings are unchanged
	public boolean setFeedInfo(int updateInterval, String categoryid, String feedid) {
		// The new values are stored whether or not they differ, so the return value is the only
		// record of a change. For example, with current values 1800000, kr and h, passing the same
		// three returns true, while changing only the feed id returns false.
		boolean bUnchanged = true;

		if(mnUpdateInterval != updateInterval || mCategoryId.equals(categoryid) == false ||
				mFeedId.equals(feedid) == false)
			bUnchanged = false;

		mnUpdateInterval = updateInterval;
		mCategoryId = categoryid;
		mFeedId = feedid;

		return bUnchanged;
	}

	/**
	 * These are inner, non-static classes, so each instance is tied to an enclosing
	 * GoogleNewsInfo.
	 */
	public class GoogleCategory {
		public String id = "";
		public String title = "";
		public ArrayList<GoogleFeed> listGoogleFeed = new ArrayList<GoogleNewsInfo.GoogleFeed>();
	}

	public class GoogleFeed {
		public String id = "";
		public String title = "";
		public String url = "";
	}

	public class GoogleNewsItem {
		public String title = "";
		public String desc = "";
		public String newsUrl = "";
		public String guid = "";
		public String imgUrl = "";
	}

	public void finish() {
		if(mtimer != null) {
			mtimer.cancel();
			mtimer.purge();
		}

		if(mlistGoogleCategory != null) {
			for(int i = 0; i < mlistGoogleCategory.size(); i++) {
				GoogleCategory category = mlistGoogleCategory.get(i);
				if(category != null && category.listGoogleFeed != null) {
					category.listGoogleFeed.clear();
				}
			}

			mlistGoogleCategory.clear();
		}
	}

	/**
	 * Walks the pull-parser events once. A category tag starts a new category, and an item tag
	 * adds a feed to the latest category, so item elements must come after a category. Only the
	 * first attribute is read, and only when its name is id.
	 */
	public void parseNewsSection(XmlPullParser xpp) throws Exception {
		GoogleCategory googleCategory = null;
		GoogleFeed googleFeed = null;

		String curName = null;

		if(xpp == null) return;

		int eventType = xpp.getEventType();
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = xpp.getName();
					curName = name;
					if(name != null) {
						if(name.equals("category")) {
							googleCategory = new GoogleCategory();
							mlistGoogleCategory.add(googleCategory);
							int nAcount = xpp.getAttributeCount();
							if(nAcount > 0) {
								String attrname = xpp.getAttributeName(0);
								if(attrname != null && attrname.equals("id")) {
									String value = xpp.getAttributeValue(0);
									if(value != null) {
										googleCategory.id = value;
									}
								}
							}
						}
						else if(name.equals("item")) {
							googleFeed = new GoogleFeed();
							googleCategory.listGoogleFeed.add(googleFeed);
							int nAcount = xpp.getAttributeCount();
							if(nAcount > 0) {
								String attrname = xpp.getAttributeName(0);
								if(attrname != null && attrname.equals("id")) {
									String value = xpp.getAttributeValue(0);
									if(value != null) {
										googleFeed.id = value;
									}
								}
							}
						}
					}					
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					String text = xpp.getText();
					if(text != null) {
						// curName is the most recent start tag and is not cleared on end tags.
						// Title text goes to the category while it has no feeds yet. Once an item
						// exists, title and url text go to the newest feed.
						if(googleCategory != null && googleCategory.listGoogleFeed.size() == 0) {
							if(curName.equals("title")) googleCategory.title = text;
						}						
						else if(googleFeed != null) {
							if(curName.equals("title")) googleFeed.title = text;
							else if(curName.equals("url")) googleFeed.url = text;
						}
					}
					break;
				default:
					break;
			}
			eventType = xpp.next();
		}
	}

	public String getFeedUrl() {
		// Puts the category id in the ned parameter and the feed id in topic. With the default
		// values that gives ned=kr and topic=h.
		String strUrl = "https://news.google.com/news/feeds?output=rss&pz=1&ned="
				+ mCategoryId + "&topic=" + mFeedId;
		return strUrl;
	}
}
