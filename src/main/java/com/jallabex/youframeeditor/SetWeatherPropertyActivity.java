/*
 * Shows a preference screen for editing a weather template item's settings: city, temperature
 * unit, update interval, date and time formats, font and background colour. The item being edited
 * and a defaults item arrive as the parcelables "TextEdit" and "TextEditDft". Clicking the unit,
 * date or time row cycles that format in place. Clicking city, interval, font or colour opens
 * SizeListActivity or ColorPickerActivity for a result, and onActivityResult writes the pick into
 * the working item and refreshes the row summary through applyNewData. When the back button or
 * back key is pressed, the edited item goes back under "ReturnWeatherObject", but only if
 * mOptionChange was set.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.SgColorPreference;
import com.jallabex.youframeeditor.controls.SgDefaultPrefrence;
import com.jallabex.youframeeditor.controls.SgPreferenceCategory;
import com.jallabex.youframeeditor.controls.SgTextValuePreference;
import com.jallabex.youframeeditor.controls.SgTogglePreference;
import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemImageData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.data.TemplateWeatherItemData;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/*----------------------------------------------------------------------------------------------------------
 * Name : SetWeatherPropertyActivity
 * Description : 날씨설정속성 Activity
*----------------------------------------------------------------------------------------------------------*/
public class SetWeatherPropertyActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them to tell which
	 * row a returned pick belongs to: BACK_COLOR results come from ColorPickerActivity, the other
	 * three from SizeListActivity.
	 */
	private final int WEATHER_LOCAL = 3003; // 날씨 지역
    private final int WEATHER_UPDATE = 3004; // 갱신 주기
    private final int BACK_COLOR = 3005; // 배경색
    private final int WEATHER_FACENAME = 3006; // 날씨 글꼴
    private SgTextValuePreference mWeatherLocal;
    private SgTogglePreference mTemperatureDisplay;
    private SgTextValuePreference mUpDataCycle;
    private SgTogglePreference mDateDisplay;
    private SgTextValuePreference mFaceName;
    private SgTogglePreference mTimeDisplay;
    private SgColorPreference mBackColor;
    private SgDefaultPrefrence mMakeDefault;
    /**
     * Working copy received under "TextEdit". Every edit writes into it, and returnData hands it
     * back to the caller.
     */
    private TemplateWeatherItemData mTemplateWeatherItemData;
    /**
     * Received under "TextEditDft" and only read, as the source of values when the make_default
     * row is clicked.
     */
    private TemplateWeatherItemData mTemplateWeatherItemDataDft;
    /**
     * Reset to the current time on each getValueString call, so the date and time rows preview the
     * moment they were formatted.
     */
    private Date mRightNow;
    /**
     * Becomes true after any handled in-place edit or any RESULT_OK child result, and nothing sets
     * it back to false. returnData sets a result only while it is true.
     */
    private boolean mOptionChange = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 저장되어 있는 언어코드 값 설정한다.
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", Context.MODE_PRIVATE);
		// The saved language code is applied before any string resource is read, so the titles
		// built in createPreferenceHierarchy come out in that language.
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), pref.getInt("LanguageCode", 0));
		
		// 저장된 자동잠금금지 설정값을 얻는다.
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		// DisableAutoLock defaults to true, so the screen stays on unless the setting was saved as
		// false.
		if (bAutoLockDisable) {
			// 자동잠금이 실행되지 않도록 한다.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		// The extras must carry both parcelables, because createPreferenceHierarchy reads
		// mTemplateWeatherItemData straight away.
		Bundle bundle = getIntent().getExtras();
    	mTemplateWeatherItemData = bundle.getParcelable("TextEdit");
    	mTemplateWeatherItemDataDft = bundle.getParcelable("TextEditDft");
    	// The hierarchy is built before the listeners below are attached, because the row fields
    	// are only assigned inside createPreferenceHierarchy. The title view can only be found
    	// after setContentView has set this layout.
    	setPreferenceScreen(createPreferenceHierarchy());
    	setContentView(R.layout.template_edit_property);
    	// 타이틀 설정
		((TextView) findViewById(R.id.lo_title)).setText(R.string.weathersetting);
		// Every row sends its clicks to onPreferenceClick, which tells them apart by the keys set
		// in createPreferenceHierarchy.
		mWeatherLocal.setOnPreferenceClickListener(this);
	    mTemperatureDisplay.setOnPreferenceClickListener(this);
	    mUpDataCycle.setOnPreferenceClickListener(this);
	    mDateDisplay.setOnPreferenceClickListener(this);
	    mFaceName.setOnPreferenceClickListener(this);
	    mTimeDisplay.setOnPreferenceClickListener(this);
	    mBackColor.setOnPreferenceClickListener(this);
	    mMakeDefault.setOnPreferenceClickListener(this);
	}
	
	/**
	 * Releases the backgrounds of each row's frame layout, and then of the whole window decor
	 * view, through YouFrameUtils.recursiveRecycle. It then asks for a garbage collection before
	 * the base class tears down.
	 */
	@Override
	protected void onDestroy() {
		// 바닥뷰 백그라운드 제거
		YouFrameUtils.recursiveRecycle(mWeatherLocal.getPreferenceFrameLayout());
		YouFrameUtils.recursiveRecycle(mTemperatureDisplay.getPreferenceFrameLayout());
		YouFrameUtils.recursiveRecycle(mUpDataCycle.getPreferenceFrameLayout());
		YouFrameUtils.recursiveRecycle(mDateDisplay.getPreferenceFrameLayout());
		YouFrameUtils.recursiveRecycle(mFaceName.getPreferenceFrameLayout());
		YouFrameUtils.recursiveRecycle(mTimeDisplay.getPreferenceFrameLayout());
		YouFrameUtils.recursiveRecycle(mBackColor.getPreferenceFrameLayout());
		YouFrameUtils.recursiveRecycle(mMakeDefault.getPreferenceFrameLayout());
		// 최상단 백그라운드 해제
		YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Builds titled categories for weather, date, time, font and background colour, plus an
	 * untitled one for the reset row. Each summary is taken from the working item, and coded
	 * values go through getValueString. The keys set here are the strings onPreferenceClick
	 * compares. Returns null only if no PreferenceManager or screen could be made, and in that
	 * case no row field is assigned.
	 */
	private PreferenceScreen createPreferenceHierarchy() {
        // 루트
        PreferenceScreen tPreferenceScreen = null;
        SgPreferenceCategory prefCat;
        String value = "";
        PreferenceManager tPreferenceManager = getPreferenceManager();
        if (tPreferenceManager != null) {
        	tPreferenceScreen = tPreferenceManager.createPreferenceScreen(this);
        	if (tPreferenceScreen != null) {
        		//날씨 속성
        		prefCat = new SgPreferenceCategory(this,getString(R.string.weather_property));
        		tPreferenceScreen.addPreference(prefCat);
        		// The city name is shown as is; the city code stays only in the item.
        		value = mTemplateWeatherItemData.strCityName;
        		mWeatherLocal = (SgTextValuePreference)new SgTextValuePreference(this,getString(R.string.weatherlocal), value, true);
        		mWeatherLocal.setKey("weatherlocal");
        		mWeatherLocal.setFontPreference(true);
        		prefCat.addPreference(mWeatherLocal);
        		// 온도표시 설정
        		value = getValueString(mTemplateWeatherItemData.nTempFormat,13);
        		mTemperatureDisplay = (SgTogglePreference)new SgTogglePreference(this,getString(R.string.temperaturedisplay), value, true);
        		mTemperatureDisplay.setKey("temperaturedisplay");
        		prefCat.addPreference(mTemperatureDisplay);
        		// 갱신주기 설정
    	    	value = getValueString(mTemplateWeatherItemData.nUpdateInterval,16);
    	    	mUpDataCycle = (SgTextValuePreference)new SgTextValuePreference(this,getString(R.string.updatecycle), value, true);
        		mUpDataCycle.setKey("update");
        		mUpDataCycle.setFontPreference(true);
        		prefCat.addPreference(mUpDataCycle);
        		
        		//날짜 설정
        		prefCat = new SgPreferenceCategory(this,getString(R.string.settingthedate));
        		tPreferenceScreen.addPreference(prefCat);
        		// 날짜표시 설정
        		value = getValueString(mTemplateWeatherItemData.nDateFormat,14);
        		mDateDisplay = (SgTogglePreference)new SgTogglePreference(this,getString(R.string.datedisplay), value, true);
        		mDateDisplay.setKey("datedisplay");
        		prefCat.addPreference(mDateDisplay);
        		
        		//시간 설정
        		prefCat = new SgPreferenceCategory(this,getString(R.string.settingthetime));
        		tPreferenceScreen.addPreference(prefCat);
        		// 시간표시 설정
        		value = getValueString(mTemplateWeatherItemData.nTimeFormat,17);
            	mTimeDisplay = (SgTogglePreference)new SgTogglePreference(this,getString(R.string.timedisplay), value, true);
            	mTimeDisplay.setKey("timedisplay");
        		prefCat.addPreference(mTimeDisplay);
        		
        		prefCat = new SgPreferenceCategory(this,getString(R.string.fonts));
        		tPreferenceScreen.addPreference(prefCat);
        		// Each pass overwrites value, so the row shows the font of the first text entry in
        		// the last group that has one. For example, groups with fonts A then B show B.
        		for (int i = 0; i < mTemplateWeatherItemData.arSubItemGroupData.size(); i++)
        		{
	        		if(mTemplateWeatherItemData != null && mTemplateWeatherItemData.arSubItemGroupData.size() > 0)
	        		{
	        			SubItemGroupData subItemGroupData = null;
	        			subItemGroupData = mTemplateWeatherItemData.arSubItemGroupData.get(i);
	
	        			if(subItemGroupData != null && subItemGroupData.arSubItemTextData.size() > 0)
	        			{
	        				SubItemTextData subItemTexData = subItemGroupData.arSubItemTextData.get(0);
	        				if(subItemTexData != null)
	        					value = subItemTexData.strFontType;
	        			}
	        		}
        		}
        		// Fallback font used when the font name found is null or empty.
        		if (value == null || value.length() == 0)
        			value = "font_kor_04.ttf";
        		mFaceName = (SgTextValuePreference)new SgTextValuePreference(this,getString(R.string.facename), value, true);
        		mFaceName.setKey("fontname");
        		mFaceName.setFontPreference(true);
        		prefCat.addPreference(mFaceName);
        		
        		prefCat = new SgPreferenceCategory(this,getString(R.string.background_color));
        		tPreferenceScreen.addPreference(prefCat);
        		// Transparent default, kept if group 0 has no image data. Otherwise the colour of
        		// the first image entry of group 0 is shown.
        		value = "#00000000";
        		if(mTemplateWeatherItemData != null && mTemplateWeatherItemData.arSubItemGroupData.size() > 0)
        		{       			
        			SubItemGroupData subItemGroupData = null;
        			subItemGroupData = mTemplateWeatherItemData.arSubItemGroupData.get(0);

        			if(subItemGroupData != null && subItemGroupData.arSubItemImageData.size()>0)
        			{
        				SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(0);
        				if(subItemImageData != null)
        					value = subItemImageData.strBGColor;
        			}
        		}
        		mBackColor = (SgColorPreference)new SgColorPreference(this,getString(R.string.color), value, true);
        		mBackColor.setKey("backcolor");
        		prefCat.addPreference(mBackColor);
        		
        		// Untitled category that holds only the make_default row.
        		prefCat = new SgPreferenceCategory(this,"");
        		tPreferenceScreen.addPreference(prefCat);
        		// 초기설정 가져오기
    	        mMakeDefault = new SgDefaultPrefrence(this,getString(R.string.make_default));
    	        mMakeDefault.setKey("make_default");
        		prefCat.addPreference(mMakeDefault);
            }
        }
        return tPreferenceScreen;
    }
	
	// 데이텟값에 대한 텍스트 문자열을 출력한다.
	// nType: 13 온도, 16 갱신주기, 14 날짜, 17 시간
	protected String getValueString(int nValue, int nType) {
		mRightNow = new Date( System.currentTimeMillis() );
		if ( nType == 13 ) {
			if ( nValue == 0 ) {
				return getString(R.string.celsius);
			}
			else if ( nValue == 1 ) {
				return getString(R.string.fahrenheit);
			}
		}
		else if ( nType == 16 ) {
			// Intervals are stored in milliseconds and raised to at least 20000 before conversion.
			// For example, 5000 becomes 20000, which is 20 s and shows as 20 with the seconds
			// label. 300000 is 300 s and shows as 5 with the minutes label. Anything from 60 s up
			// is shown in whole minutes rounded down, so 90000 shows as 1.
			if ( nValue < 20000 )
				nValue = 20000;
			// 초 단위로 바꾼다.
			nValue /= 1000;
			if ( nValue < 60 ) {
				return new StringBuilder(Integer.toString(nValue)).append(" ").append(getString(R.string.sec)).toString();
			}
			else if ( nValue >= 60 || nValue <= 3600 ) {
				return new StringBuilder(Integer.toString(nValue/60)).append(" ").append(getString(R.string.min)).toString();
			}
			else if ( nValue > 3600 ) {
				return new StringBuilder(Integer.toString(nValue/3600)).append(" ").append(getString(R.string.time)).toString();
			}
		}
		else if ( nType == 14 ) {
			if ( nValue == 0 ) {
				// Date code 0 puts the year first, 1 the month first and 2 the day first, always
				// separated by dots.
				SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy.MM.dd");
				return dateformatter.format(mRightNow);
			}
			else if ( nValue == 1 ) {
				SimpleDateFormat dateformatter = new SimpleDateFormat("MM.dd.yyyy");
				return dateformatter.format(mRightNow);
			}
			else if ( nValue == 2 ) {
				SimpleDateFormat dateformatter = new SimpleDateFormat("dd.MM.yyyy");
				return dateformatter.format(mRightNow);
			}
		}
		else if ( nType == 17 ) {
			if ( nValue == 0 ) {
				// Time code 0 puts the AM/PM marker before a 12-hour clock, 1 puts it after, and 2
				// uses a 24-hour clock with no marker.
				SimpleDateFormat timeformatter = new SimpleDateFormat("aa hh:mm");
				return timeformatter.format(mRightNow);
			}
			else if ( nValue == 1 ) {
				SimpleDateFormat timeformatter = new SimpleDateFormat("hh:mm aa");
				return timeformatter.format(mRightNow);
			}
			else if ( nValue == 2 ) {
				SimpleDateFormat timeformatter = new SimpleDateFormat("HH:mm");
				return timeformatter.format(mRightNow);
			}
		}
		return "";
	}
	@Override 
	protected void onPause() { 
		super.onPause(); 
	} 
	/* 버튼 클릭 이벤트 처리 */
	public void mOnClick(View v) {
		switch(v.getId())	{
		case (R.id.btn_back):
			returnData();
			finish(); break;
		}
	}
	
	@Override 
	public void onBackPressed() { 
		// returnData runs before super.onBackPressed finishes the activity, so the result is
		// already in place when the activity closes.
		returnData();
		super.onBackPressed(); 
	}
	/* 변경된 설정값을 부모로 반납한다. */
	public void returnData() {
		// If nothing changed, no result is set and the caller sees the activity's default
		// RESULT_CANCELED.
		if (mOptionChange) {
			Intent intent = new Intent();
			intent.putExtra("ReturnWeatherObject", mTemplateWeatherItemData);
			setResult(RESULT_OK, intent);
		}
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Returns true for each key listed below. Any other key is left unhandled and returns
		// false.
		boolean bHandled = false;
		String tStr = preference.getKey();
		/* 기본값으로 불러오기 */
		if ( tStr.equals( "make_default" ) ) {
			bHandled = true;
			mOptionChange = true;
			// The scalar settings are copied from the defaults first, because the applyNewData
			// calls at the end of this branch read them back from the working item.
			mTemplateWeatherItemData. nUpdateInterval = mTemplateWeatherItemDataDft.nUpdateInterval;
			mTemplateWeatherItemData. strCityCode = mTemplateWeatherItemDataDft.strCityCode;
			mTemplateWeatherItemData. strCityName = mTemplateWeatherItemDataDft.strCityName;
			mTemplateWeatherItemData. nTempFormat = mTemplateWeatherItemDataDft.nTempFormat;
			mTemplateWeatherItemData. nDateFormat = mTemplateWeatherItemDataDft.nDateFormat;
			mTemplateWeatherItemData. nTimeFormat = mTemplateWeatherItemDataDft.nTimeFormat;
			// Fallbacks used when the defaults item has no group, no text data or no image data.
			String fontName = "font_kor_04.ttf";
			String colorName= "#00000000";
			if(mTemplateWeatherItemDataDft != null && mTemplateWeatherItemDataDft.arSubItemGroupData.size() > 0)
    		{
    			
    			SubItemGroupData subItemGroupData = null;
    			subItemGroupData = mTemplateWeatherItemDataDft.arSubItemGroupData.get(0);

    			if(subItemGroupData != null && subItemGroupData.arSubItemTextData.size() > 0)
    			{
    				SubItemTextData subItemTexData = subItemGroupData.arSubItemTextData.get(0);
    				if(subItemTexData != null)
    					fontName = subItemTexData.strFontType;
    			}
    		}
			// The default font is written into every text entry of group 0 only.
			if(mTemplateWeatherItemData != null && mTemplateWeatherItemData.arSubItemGroupData.size() > 0)
			{
				SubItemGroupData subItemGroupData = null;
				subItemGroupData = mTemplateWeatherItemData.arSubItemGroupData.get(0);
				if(subItemGroupData != null)
    			{
					for (int i = 0; i < subItemGroupData.arSubItemTextData.size(); i++)
					{
						SubItemTextData subItemTexData = subItemGroupData.arSubItemTextData.get(i);
						if(subItemTexData != null)
							subItemTexData.strFontType = fontName;
					}
    			}
			}

			if(mTemplateWeatherItemDataDft != null && mTemplateWeatherItemDataDft.arSubItemGroupData.size() > 0)
    		{
    			
    			SubItemGroupData subItemGroupData = null;
    			subItemGroupData = mTemplateWeatherItemDataDft.arSubItemGroupData.get(0);

    			if(subItemGroupData != null && subItemGroupData.arSubItemImageData.size() > 0)
    			{
    				SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(0);
    				if(subItemImageData != null)
    					colorName = subItemImageData.strBGColor;
    			}
    		}

			// The default colour is written into every image entry of every group.
			if(mTemplateWeatherItemData != null)
			{
				for (int i = 0; i < mTemplateWeatherItemData.arSubItemGroupData.size(); i++)
    			{
        			SubItemGroupData subItemGroupData = mTemplateWeatherItemData.arSubItemGroupData.get(i);
        			if(subItemGroupData != null && subItemGroupData.arSubItemImageData.size() > 0)
        			{
        				for (int j = 0; j < subItemGroupData.arSubItemImageData.size(); j++)
        				{
        					SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(j);
            				if(subItemImageData != null)
            					subItemImageData.strBGColor = colorName;
        				}
        			}
    			}
			}

			// Rows are refreshed only after the model has been reset. The font and colour rows
			// show the values just chosen, not a re-read of the item.
			mWeatherLocal.applyNewData(mTemplateWeatherItemData.strCityName);
			mTemperatureDisplay.applyNewData(getValueString(mTemplateWeatherItemData.nTempFormat,13));
			mUpDataCycle.applyNewData(getValueString(mTemplateWeatherItemData. nUpdateInterval,16));
			mDateDisplay.applyNewData(getValueString(mTemplateWeatherItemData. nDateFormat,14));
			mTimeDisplay.applyNewData(getValueString(mTemplateWeatherItemData. nTimeFormat,17));
			mBackColor.applyNewData(colorName);
			mFaceName.applyNewData(fontName);
			
		}
		/* 온도표시 설정 */
    	else if ( tStr.equals("temperaturedisplay")) {
			bHandled = true;
			mOptionChange = true;
			// Cycles 0, 1, 0. For example, 1 becomes 2 % 2 = 0, which shows Celsius.
			mTemplateWeatherItemData.nTempFormat = (++mTemplateWeatherItemData.nTempFormat) % 2; // 순환시키기위해서 
			mTemperatureDisplay.applyNewData(getValueString(mTemplateWeatherItemData.nTempFormat, 13));
    	}
    	/* 날짜표시 설정 */
    	else if ( tStr.equals("datedisplay")) {
			bHandled = true;
			mOptionChange = true;
			// Cycles through the three date formats. For example, 2 becomes 3 % 3 = 0, which is
			// year first.
			mTemplateWeatherItemData.nDateFormat = (++mTemplateWeatherItemData.nDateFormat) % 3; // 순환시키기위해서 
			mDateDisplay.applyNewData(getValueString(mTemplateWeatherItemData.nDateFormat, 14));
    	}
    	/* 시간표시 설정 */
    	else if ( tStr.equals("timedisplay")) {
			bHandled = true;
			mOptionChange = true;
			// Cycles through the three time formats in the same way, so 2 wraps back to 0.
			mTemplateWeatherItemData.nTimeFormat = (++mTemplateWeatherItemData.nTimeFormat) % 3; // 순환시키기위해서 
			mTimeDisplay.applyNewData(getValueString(mTemplateWeatherItemData.nTimeFormat, 17));
    	}
		/* 날씨 지역 설정 */
    	else if ( tStr.equals("weatherlocal")) {
			// The branches that open a child screen do not set mOptionChange. onActivityResult
			// sets it only when the child returns RESULT_OK.
			bHandled = true;
			String pName = getString(R.string.weatherlocal);
			Intent intent = new Intent(getBaseContext(), SizeListActivity.class);
			intent.putExtra("WeatherLocal", mTemplateWeatherItemData.strCityCode);
			// ListValueType tells SizeListActivity which list to show: 15 here, 16 for the update
			// interval and 1 for fonts.
			intent.putExtra("ListValueType", 15);
			intent.putExtra("Title", pName);
			startActivityForResult(intent, WEATHER_LOCAL);
    	}
		/* 날씨 갱신 설정 */
    	else if ( tStr.equals("update")) {
			bHandled = true;
			String pName = getString(R.string.updatecycle);
			Intent intent = new Intent(getBaseContext(), SizeListActivity.class);
			intent.putExtra("IntValue", mTemplateWeatherItemData. nUpdateInterval);
			intent.putExtra("ListValueType", 16);
			intent.putExtra("Title", pName);
			startActivityForResult(intent, WEATHER_UPDATE);
    	}
    	else if (tStr.equals("fontname")) {
    		bHandled = true;
    		String fontNmae = null;
    		// Same search as in createPreferenceHierarchy: the first text font of the last group
    		// that has one is offered as the current choice, with the same fallback.
    		for (int i = 0; i < mTemplateWeatherItemData.arSubItemGroupData.size(); i++)
    		{
    			if(mTemplateWeatherItemData != null && mTemplateWeatherItemData.arSubItemGroupData.size() > 0)
    			{
	    			SubItemGroupData subItemGroupData = null;
    				subItemGroupData = mTemplateWeatherItemData.arSubItemGroupData.get(i);

    				if(subItemGroupData != null && subItemGroupData.arSubItemTextData.size() > 0)
    				{
    					SubItemTextData subItemTexData = subItemGroupData.arSubItemTextData.get(0);
    					if(subItemTexData != null)
    						fontNmae = subItemTexData.strFontType;
    				}
    			}
    		}
    		if (fontNmae == null || fontNmae.length() == 0)
    			fontNmae = "font_kor_04.ttf";
    		String pName = getString(R.string.facename);
			Intent intent = new Intent(getBaseContext(), SizeListActivity.class);
			intent.putExtra("FontName", fontNmae);
			intent.putExtra("ListValueType", 1);
			intent.putExtra("Title", pName);
			startActivityForResult(intent, WEATHER_FACENAME);
    		
    	}
	    else if ( tStr.equals("backcolor")){
    		bHandled = true;
    		// The picker opens on the first image colour of group 0, converted to an int by
    		// YouFrameUtils.colorTextToInt, or on transparent if there is none.
    		String colorValue = "#00000000";
    		if(mTemplateWeatherItemData != null && mTemplateWeatherItemData.arSubItemGroupData.size() > 0)
    		{
    			SubItemGroupData subItemGroupData = null;
    			subItemGroupData = mTemplateWeatherItemData.arSubItemGroupData.get(0);

    			if(subItemGroupData != null && subItemGroupData.arSubItemImageData.size() > 0)
    			{
    				SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(0);
    				if(subItemImageData != null)
    					colorValue = subItemImageData.strBGColor;
    			}

    		}
			Intent intent = new Intent(getBaseContext(), ColorPickerActivity.class);
			intent.putExtra("SelectedColor", YouFrameUtils.colorTextToInt(colorValue));
			startActivityForResult(intent, BACK_COLOR);
    	}
		return bHandled;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled results change nothing. Any OK result marks the options as changed, even if
		// the same value was picked again.
		if (resultCode == Activity.RESULT_OK)
		{
			String locateCode, locateName;
			int nValue;
			String colorValue;
			String fontValue;
			mOptionChange = true;
			switch (requestCode)
			{
			case WEATHER_LOCAL:
				locateCode = data.getStringExtra("WeatherLocal");
				locateName = data.getStringExtra("WeatherName");
				mTemplateWeatherItemData.strCityCode = locateCode;
				mTemplateWeatherItemData.strCityName = locateName;
				mWeatherLocal.applyNewData(locateName);
				break;
			case WEATHER_UPDATE:
				// A missing extra gives 0. The item then stores 0, which getValueString raises to
				// 20000 and shows as 20 seconds.
				nValue = data.getIntExtra("nReturnValue", 0);
				mTemplateWeatherItemData.nUpdateInterval = nValue;
				mUpDataCycle.applyNewData(getValueString(mTemplateWeatherItemData. nUpdateInterval,16));
				break;
			case BACK_COLOR:
				// The colour int is written as eight lowercase hex digits with alpha first. For
				// example, 0xFF112233 becomes "#ff112233", and a missing extra gives -1, which
				// becomes "#ffffffff".
				colorValue = String.format("#%08x", Integer.valueOf(data.getIntExtra("SelectedColor", -1)));
				if (mTemplateWeatherItemData != null)
				{
					// Only the first image entry of each group receives the picked colour.
					for (int i = 0; i < mTemplateWeatherItemData.arSubItemGroupData.size(); i++)
					{
						SubItemGroupData subItemGroupData = mTemplateWeatherItemData.arSubItemGroupData.get(i);
						if(subItemGroupData != null && subItemGroupData.arSubItemImageData.size() > 0)
						{
							SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(0);
							if(subItemImageData != null)
								subItemImageData.strBGColor = colorValue;
						}
					}
				}
				mBackColor.applyNewData(colorValue);
				break;			
			case WEATHER_FACENAME:
				fontValue = data.getStringExtra("FontName");
				// The picked font is written into every text entry of every group. The row then
				// shows the returned name.
				for (int i = 0; i < mTemplateWeatherItemData.arSubItemGroupData.size(); i++)
				{
					if(mTemplateWeatherItemData != null && mTemplateWeatherItemData.arSubItemGroupData.size() > 0)
					{
						SubItemGroupData subItemGroupData = null;
						subItemGroupData = mTemplateWeatherItemData.arSubItemGroupData.get(i);

						if(subItemGroupData != null)
						{
							for (int j = 0; j < subItemGroupData.arSubItemTextData.size(); j++)
			    			{
			        			SubItemTextData subItemTexData = subItemGroupData.arSubItemTextData.get(j);
			        			if(subItemTexData != null)
			        			{
			        				subItemTexData.strFontType = fontValue;
			        			}

			    			}
						}
		    		}
				}
				mFaceName.applyNewData(fontValue);
				break;
			}
		}
	}

	
}
