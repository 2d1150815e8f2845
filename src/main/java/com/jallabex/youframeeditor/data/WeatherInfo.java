/*
 * Holds weather display settings (refresh interval, city code and temperature format) and a list
 * of locations parsed from an XML resource, kept sorted by city name ignoring case. The
 * constructor stores the settings and fills the list. setWeatherInfo replaces the settings and
 * reports whether they were unchanged. Getters expose the current city name, temperature and
 * weather index, and finish cancels mtimer if one is set.
 */
package com.jallabex.youframeeditor.data;

import android.content.res.XmlResourceParser;

import java.util.ArrayList;
import java.util.Timer;

import org.xmlpull.v1.XmlPullParser;

public class WeatherInfo {
	public class LocationInfo {
		public String mcity = "";
		public String mzone = "";
		public String mday = "";
		public String mcode = "";
	}

	private static final String mURL = "http://weather.msn.com/RSS.aspx";
	private static final String mLOC = "wealocations";
	private static final String mDEG = "weadegreetype";

	private static final String TAG = "WeatherInfo";

	private LocationInfo mCityInfo;
	private Timer mtimer;
	private int mWeatherIndex = 0;
	// 현재 온도
	private int mnTemperature = 0;

	private int mnUpdateInterval = 1800000;	// default 는 30 분마다 한번씩 업데이트 한다.
	private String mCityCode = "KSXX0037";	// default 는 "Seoul, South Korea" city code
	private int mTempFormat = 0;

	public ArrayList<LocationInfo> mCityInfoList;

	public WeatherInfo(XmlResourceParser xpp, int updateInterval, String cityCode, int temperatureFormat) {
		mnUpdateInterval = updateInterval;
		mCityCode = cityCode;
		mTempFormat = temperatureFormat;

		mCityInfoList = new ArrayList<LocationInfo>();

		try {
			// A parse failure is printed and swallowed, so the list keeps whatever locations were
			// added before it.
			parseCityInfo( xpp );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 설정값이 이전과 모두 같으면 true 를 돌려준다.
	public boolean setWeatherInfo(int updateInterval, String cityCode, int temperatureFormat) {

		// The city code comparison is case-sensitive. Any difference in the three values
		// overwrites all three and returns false.
		if ( mnUpdateInterval == updateInterval && mCityCode.equals(cityCode) && mTempFormat == temperatureFormat )
			return true;

		mnUpdateInterval = updateInterval;
		this.mCityCode = cityCode;
		mTempFormat = temperatureFormat;

		return false;
	}

	public ArrayList<LocationInfo> getCityInfo() {
		return mCityInfoList;
	}

	public void finish() {
		if (mtimer != null) {
			// cancel stops any further runs, and purge then drops the cancelled tasks from the
			// timer's queue.
			mtimer.cancel();
			mtimer.purge();
		}
	}

	public String getCurCityName() {
		// Returns an empty string while no current city is set.
		return mCityInfo != null ? mCityInfo.mcity : "";
	}

	public int getCurTemperature() {
		return mnTemperature;
	}

	public int getWeatherIndex() {
		return mWeatherIndex;
	}

	/**
	 * name holds the last start tag seen. A "prog" start tag begins a new LocationInfo, and each
	 * text event goes to the field named by that tag. An end event that arrives while name is
	 * "city" inserts the location. The list keeps the same object, so zone, day and code text that
	 * comes after the city still lands in the inserted entry.
	 */
	public void parseCityInfo(XmlPullParser xpp) throws Exception {
		if ( xpp == null )
			return;

		int eventType = xpp.getEventType();
		String name = null;
		LocationInfo li = null;

		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_DOCUMENT) {

			} else if (eventType == XmlPullParser.START_TAG) {
				name = xpp.getName();
				if (name != null) {
					if (name.equals("prog")) {
						li = new LocationInfo();
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (name != null) {
					if (name.equals("city")) {
						addWeatherCityToArray(li);
					}
				}
			} else if (eventType == XmlPullParser.TEXT) {
				String value = xpp.getText();
				if (value != null && li != null) {
					if (name.equals("city")) {
						li.mcity = value;
					} else if (name.equals("zone")) {
						li.mzone = value;
					} else if (name.equals("day")) {
						li.mday = value;
					} else if (name.equals("code")) {
						li.mcode = value;
					}
				}
			}
			eventType = xpp.next();
		}
	}

	/**
	 * Inserts before the first entry whose city sorts after the new one, ignoring case, and skips
	 * null entries, so a tie goes after the existing entries. Example: adding Daegu to [Busan,
	 * Seoul] passes Busan, meets Seoul at index 1 and gives [Busan, Daegu, Seoul].
	 */
	private void addWeatherCityToArray(LocationInfo city) {
		// 파라미터로 들어온 city에 대한 information이 null 인 경우 그냥 return 하도록 한다.
		if ( mCityInfoList == null || city == null )
			return;

		for (int i = 0; i < mCityInfoList.size(); i++) {
			LocationInfo weatherLi = mCityInfoList.get(i);
			if (weatherLi != null
					&& city.mcity.compareToIgnoreCase(weatherLi.mcity) < 0) {
				mCityInfoList.add(i, city);
				return;
			}
		}
		mCityInfoList.add(city);
	}
}
