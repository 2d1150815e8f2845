/*
 * Shows a single-choice list of setting values and returns the value the user taps to the calling
 * activity. onCreate reads the list kind from the ListValueType extra, along with the current
 * selection (an int, a font file name, a weather code or a news country id). It then calls one
 * fill method, which appends SizeItem value/label pairs to mSizeItem. SizeListAdapter draws those
 * pairs and puts the radio mark on the row whose value equals mnValue. A tap stores the chosen
 * value in mnValue and the kind-specific fields, returnData packs them into the result intent, and
 * the activity finishes; the back button finishes without setting a result.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.TextViewPlus;
import com.jallabex.youframeeditor.data.GoogleNewsInfo;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.WeatherInfo;
import com.jallabex.youframeeditor.utils.YouFrameFontUtils;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;
import java.util.Locale;

public class SizeListActivity extends Activity implements AdapterView.OnItemClickListener {
	//상수 정의
	public final static int DEFAULT_FONT_MAX = 12;
	/**
	 * List kinds passed in the ListValueType extra. Each one picks one fill method in onCreate.
	 * Only FONT_NAME, WEATHER_LOCAL and NEWS_COUNTRY exchange string extras in place of IntValue.
	 */
	public final static int LIST_VALUE_FONT_NAME = 1;
	public final static int LIST_VALUE_SIZE_PCT = 2;
	public final static int LIST_VALUE_SIZE_PXL = 3;
	public final static int LIST_VALUE_LINE_BREAK = 4;
	public final static int LIST_VALUE_LINE_SPACE = 5;
	public final static int LIST_VALUE_SLIDE_EFT = 6;
	public final static int LIST_VALUE_SLIDE_TIME = 7;
	public final static int LIST_VALUE_SLIDE_TIME_PL = 8;
	public final static int LIST_VALUE_STG_YF_DIRN = 9;
	public final static int LIST_VALUE_STG_SL_EFFCT = 10;
	public final static int LIST_VALUE_VID_FILE = 11;
	public final static int LIST_VALUE_LANG = 12;
	public final static int LIST_VALUE_TEMP_DSY = 13;
	public final static int LIST_VALUE_DATE_DISPLAY = 14;
	public final static int LIST_VALUE_WEATHER_LOCAL = 15;
	public final static int LIST_VALUE_WEATHER_UPDATE = 16;
	public final static int LIST_VALUE_WEATHER_TIME = 17;
	public final static int LIST_VALUE_NEWS_COUNTRY = 18;
	public final static int LIST_VALUE_NEWS_PATCH_CNT = 19;
	public final static int LIST_VALUE_SLIDE_EFT2 = 20;
	public final static int LIST_VALUE_DISPLAY_SETTINGS = 21;
	public final static int LIST_VALUE_SLIDE_SORT = 22;

	//변수 선언
	private int mnValue = -1;
    /**
     * Rows in display order. A tap's position indexes this list; for weather and news it also
     * indexes the parsed source lists, which holds because those fill methods add exactly one row
     * per source entry in the same order.
     */
    private ArrayList<SizeItem> mSizeItem;
    private ListView mList;
    private SizeListAdapter mSizeListAdapter;

    private String msdCardPath;
    /**
     * Names of font files in the fonts folder other than the numbered defaults, kept sorted
     * case-insensitively by addFontNameToArray.
     */
    private ArrayList<String> marAdditionalFont;
    private TextViewPlus mtvpDate;

    private int mListValueType;
    private String mLocale;
    private String mFontName;
    public String mCategoryId;

    public WeatherInfo mWeatherInfo;
    private String mWeatherCode;
    private String mWeatherName;

    public GoogleNewsInfo mGoogleNewsInfo;
    private String mNewsCountryId;
    private String mNewTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_listview);

        // The language code and the auto-lock flag come from the app's private preferences. The
        // locale change affects the getString calls the fill methods make later.
        SharedPreferences pref = getSharedPreferences("YouFrameEditor", Activity.MODE_PRIVATE);
        int nLangCode = pref.getInt("LanguageCode", 0);
        YouFrameUtils.changeLocaleConfiguration(getBaseContext(), nLangCode);

        // A missing key counts as true, so by default the screen is kept on while the list is
        // open.
        boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
        if(bAutoLockDisable)
        {
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        Intent intent = getIntent();

        TextView tv = (TextView)findViewById(R.id.textViewPlus_title1);
        tv.setText(intent.getStringExtra("Title"));

        msdCardPath = SlideTagManager.getInstance().getStoragePath();

        // The default 0 matches no LIST_VALUE constant, so no fill method runs and the list stays
        // empty.
        mListValueType = intent.getIntExtra("ListValueType", 0);

        // For these three kinds the current selection arrives as a string, which the fill method
        // turns into a row number in mnValue. Every other kind reads IntValue directly, defaulting
        // to 0.
        if(mListValueType == LIST_VALUE_FONT_NAME)
        {
            mLocale = Locale.getDefault().getISO3Language();
        	mFontName = intent.getStringExtra("FontName");
        }
        else if(mListValueType == LIST_VALUE_WEATHER_LOCAL)
        {
        	mWeatherCode = intent.getStringExtra("WeatherLocal");
        }
        else if(mListValueType == LIST_VALUE_NEWS_COUNTRY)
        {
        	mNewsCountryId = intent.getStringExtra("thecountry");
        }
        else
        {
        	mnValue = intent.getIntExtra("IntValue", 0);
        }


        // Must exist before the fill methods run, because they append to it.
        mSizeItem = new ArrayList<SizeItem>();
        if(mListValueType == LIST_VALUE_FONT_NAME)
        {
        	fillFontName();
        }
        else if(mListValueType == LIST_VALUE_SIZE_PCT)
        {
        	fillSizePercent();
        }
        else if(mListValueType == LIST_VALUE_SIZE_PXL)
        {
        	fillSizePixel();
        }
        else if(mListValueType == LIST_VALUE_LINE_BREAK)
        {
        	fillLineBreak();
        }
        else if(mListValueType == LIST_VALUE_LINE_SPACE)
        {
        	fillLineSpacing();
        }
        else if(mListValueType == LIST_VALUE_SLIDE_EFT)
        {
        	fillSlideEffect();
        }
        else if(mListValueType == LIST_VALUE_SLIDE_TIME)
        {
        	fillSlideTime();
        }
        else if(mListValueType == LIST_VALUE_SLIDE_TIME_PL)
        {
        	fillSlideTimePlMgmt();
        }
        else if(mListValueType == LIST_VALUE_STG_YF_DIRN)
        {
            fillSettingYfDirection();
        }
        else if(mListValueType == LIST_VALUE_STG_SL_EFFCT)
        {
            fillSettingSlEffect();
        }
        else if(mListValueType == LIST_VALUE_VID_FILE)
        {
            fillVideoFile();
        }
        else if(mListValueType == LIST_VALUE_LANG)
        {
            fillLanguage();
        }
        else if(mListValueType == LIST_VALUE_TEMP_DSY)
        {
            fillTemperature();
        }
        else if(mListValueType == LIST_VALUE_DATE_DISPLAY)
        {
        	fillDateDisplay();
        }
        else if(mListValueType == LIST_VALUE_WEATHER_LOCAL)
        {
        	fillWeatherLocal();
        }
        else if(mListValueType == LIST_VALUE_WEATHER_UPDATE)
        {
        	fillWeatherUpDate();
        }
        else if(mListValueType == LIST_VALUE_WEATHER_TIME)
        {
        	fillWeatherTime();
        }
        // News
        else if(mListValueType == LIST_VALUE_NEWS_COUNTRY)
        {
        	fillNewsCountry();
        }
        else if(mListValueType == LIST_VALUE_NEWS_PATCH_CNT)
        {
        	fillNewsPatchCnt();
        }
        else if(mListValueType == LIST_VALUE_SLIDE_EFT2)
        {
            fillSettingSlEffect2();
        }
        else if(mListValueType == LIST_VALUE_DISPLAY_SETTINGS)
        {
        	fillSettingDisplay();
        }
        else if(mListValueType == LIST_VALUE_SLIDE_SORT)
        {
        	fillSettingSlideSort();
        }
        // Font rows use their own layout because getView casts that layout's text view to
        // TextViewPlus to apply each font.
        int loId = R.layout.radio_listview_item;
        if(mListValueType == LIST_VALUE_FONT_NAME)
        {
            loId = R.layout.radio_font_li;
        }
        mSizeListAdapter = new SizeListAdapter(getBaseContext(), loId, mSizeItem);

        mList = (ListView)findViewById(R.id.list);
        mList.setAdapter(mSizeListAdapter);

        mList.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // list item views carry their position as id (see getView)
        int nIdx = mSizeListAdapter.getCount();
        // Ids 0 up to count minus one are searched, so only row views currently attached to the
        // ListView are found and recycled.
        for(int i=0;i<nIdx;i++)
        {
            View giv = mList.findViewById(i);
            if(giv != null)
            {
                YouFrameUtils.recursiveRecycle(giv);
            }
        }
        // After the rows, the whole window hierarchy is recycled.
        View v = getWindow().getDecorView();
        YouFrameUtils.recursiveRecycle(v);

        if(mSizeItem != null)
        {
            mSizeItem.clear();
        }

        if(marAdditionalFont != null)
        {
            marAdditionalFont.clear();
        }

        System.gc();
        super.onDestroy();
    }

    class SizeItem
    {
        int mSizeValue;
        String mSizeText;

        SizeItem (int value, String text)
        {
            mSizeValue = value;
            mSizeText = text;
        }
    }

    /**
     * Holds the same list object as the activity's mSizeItem, so rows the fill methods added are
     * what the ListView shows.
     */
    class SizeListAdapter extends BaseAdapter
    {

        LayoutInflater inflater;
        ArrayList<SizeItem> mSizeItem;
        Context mContext;
        int layout;

        public SizeListAdapter(Context context, int alayout, ArrayList<SizeItem> sizeItem) {
            mContext = context;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mSizeItem = sizeItem;
            layout = alayout;
        }

        public void addItem(SizeItem item)
        {
            mSizeItem.add(item);
        }

        @Override
        public int getCount() {
            return mSizeItem.size();
        }

        @Override
        public Object getItem(int position) {
            return mSizeItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled row views are reused and rebound. Because of that, the text and both radio
            // images are set on every call rather than only at inflation.
            if(convertView == null)
            {
                convertView = inflater.inflate(layout, parent, false);
            }

            if(convertView != null)
            {
                TextView tvValue = (TextView)convertView.findViewById(R.id.listview_text);

                if(tvValue != null)
                {
                    String sValue = mSizeItem.get(position).mSizeText;
                    // For fonts the row text is a file name. The typeface is loaded from that file
                    // under the fonts folder, and the label shown is the display name derived from
                    // it rather than the raw name.
                    if(mListValueType == LIST_VALUE_FONT_NAME)
                    {
                        TextViewPlus tvp = (TextViewPlus) tvValue;
                        tvp.setFont(msdCardPath+"/YouFrameDevice/Fonts/"+sValue);

                        tvValue.setText(YouFrameFontUtils.getFontDisplayName2(sValue,
                                mContext.getString(R.string.youframe_eng), mContext.getString(R.string.youframe_kor)));
                    }
                    else
                    {
                        tvValue.setText(sValue);
                    }
                }

               ImageView ivRadioOn = (ImageView)convertView.findViewById(R.id.pref_rad_on);
               ImageView ivRadioOff = (ImageView)convertView.findViewById(R.id.pref_rad_off);


                // The match is by value, not position. For example, with slide time and mnValue
                // 10000, only the second row shows the on image.
                if((ivRadioOn != null) || (ivRadioOff != null))
                {
                    boolean bMatched = false;
                    if(mnValue == mSizeItem.get(position).mSizeValue)
                    {
                        bMatched = true;
                    }

                    ivRadioOn.setVisibility(bMatched ? View.VISIBLE : View.INVISIBLE);
                    ivRadioOff.setVisibility(bMatched ? View.INVISIBLE : View.VISIBLE);
                }
            }

            if(convertView != null)
            {
                // The row's id is set to its position so onDestroy can find the views by index.
                convertView.setId(position);
            }
            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row's value becomes the return value. For fonts that is the row number, and the file
        // name is taken from the row text.
        mnValue = mSizeItem.get(position).mSizeValue;

        if(mListValueType == LIST_VALUE_FONT_NAME)
        {
        	mFontName = mSizeItem.get(position).mSizeText;
        }
        else if(mListValueType == LIST_VALUE_WEATHER_LOCAL)
        {
        	// Uses the tap position to read code and name from the parsed city list, which
        	// fillWeatherLocal walked in row order.
        	if(mWeatherInfo != null && mWeatherInfo.mCityInfoList != null){
	        	mWeatherCode = mWeatherInfo.mCityInfoList.get(position).mcode;
	        	mWeatherName = mWeatherInfo.mCityInfoList.get(position).mcity;
        	}
        }
        else if(mListValueType == LIST_VALUE_NEWS_COUNTRY)
        {
        	if(mGoogleNewsInfo != null && mGoogleNewsInfo.mlistGoogleCategory != null){
	        	mNewsCountryId = mGoogleNewsInfo.mlistGoogleCategory.get(position).id;
	        	mNewTitle = mGoogleNewsInfo.mlistGoogleCategory.get(position).title;
        	}
        }

        // The result has to be set before finish so the caller receives it.
        returnData();

        finish();
    }

        /**
         * Finishing here skips returnData, so the caller gets RESULT_CANCELED and no extras.
         */
        public void mOnClick(View v){
            switch(v.getId()){
            case R.id.btn_back:
            finish();
            break;
            }
        }

        /**
         * nReturnValue is always included. Fonts, weather and news add their string selection
         * under the same keys their selection was read from, plus a display name for weather and
         * news.
         */
        public void returnData() {

            Intent returnIntent = new Intent();
            returnIntent.putExtra("nReturnValue",mnValue);
            if(mListValueType == LIST_VALUE_FONT_NAME)
            {
                // The custom font list is not needed once the result is built.
                if(marAdditionalFont != null)
                {
                    marAdditionalFont.clear();
                }

                returnIntent.putExtra("FontName",mFontName);
            }
            else if(mListValueType == LIST_VALUE_WEATHER_LOCAL)
            {
                returnIntent.putExtra("WeatherLocal",mWeatherCode);
                returnIntent.putExtra("WeatherName",mWeatherName);
            }
            else if(mListValueType == LIST_VALUE_NEWS_COUNTRY)
            {

                returnIntent.putExtra("thecountry",mNewsCountryId);
                returnIntent.putExtra("newstitle",mNewTitle);
            }
            setResult(RESULT_OK,returnIntent);
        }

        /**
         * Rows are numbered from 1 across two groups. Existing default files come first, English
         * before Korean, and then the sorted custom fonts. For example, with font_eng_01,
         * font_eng_03 and font_kor_01 present, those are rows 1 to 3 and the first custom font is
         * row 4.
         */
        private void fillFontName() {

            ArrayList<String> arDftFont = new ArrayList<String>();
            for(int i=1;i<= DEFAULT_FONT_MAX;i++)
            {
                String value = "font_eng_" + String.format("%02d", i) + ".ttf";
                if(YouFrameUtils.FileExists(msdCardPath+"/YouFrameDevice/Fonts/"+value))
                    arDftFont.add(value);
            }
            for(int i=1;i<= DEFAULT_FONT_MAX;i++)
            {
                String value = "font_kor_" + String.format("%02d", i) + ".ttf";
                if(YouFrameUtils.FileExists(msdCardPath+"/YouFrameDevice/Fonts/"+value))
                    arDftFont.add(value);
            }

            // When mFontName equals a listed file, its row number goes into mnValue so the radio
            // marks the current font.
            for(int i=0;i<arDftFont.size();i++)
            {
                String fontName = arDftFont.get(i);
                if(mFontName.equals(fontName))
                {
                    mnValue = i+1;
                }
                mSizeItem.add(new SizeItem(i + 1, fontName));
            }

            marAdditionalFont = new ArrayList<String>();

            // addFontNameToArray drops the default file names from this scan, so each default
            // appears only in the first group.
            ArrayList<String> arFontPath = YouFrameFontUtils.getFontsList(false, true, msdCardPath+"/YouFrameDevice/Fonts/");
            for(int i=0;i<arFontPath.size();i++)
            {
                String fontName = arFontPath.get(i);
                addFontNameToArray(fontName);
            }

            for(int i=0;i<marAdditionalFont.size();i++)
            {
                String fontName = marAdditionalFont.get(i);
                if(mFontName.equals(fontName))
                {
                    // The offset continues numbering after the defaults. With 3 defaults, the
                    // custom font at index 0 is row 4.
                    mnValue = arDftFont.size() + i + 1;
                }
                mSizeItem.add(new SizeItem(arDftFont.size() + i + 1, fontName));
            }

            // Both lists are only scratch space; the rows already hold the names.
            arFontPath.clear();
            arDftFont.clear();
        }

    private void addFontNameToArray(String fontName) {
    	// default fonts (font_eng_, font_kor_) are listed separately; custom fonts are inserted sorted by name
        if( (marAdditionalFont == null) ||
        	(fontName == null) ||
        	(fontName.indexOf("font_eng_") != -1) ||
        	(fontName.indexOf("font_kor_") != -1))
        {
            return;
        }

    	// Insertion sort that places the name before the first entry it sorts below, ignoring
    	// case. For example, adding "courier" to [Arial, Verdana] passes Arial, sorts below
    	// Verdana and lands at index 1. A name equal to an existing entry is placed after it, so
    	// duplicates are kept.
    	for(int i=0; i<marAdditionalFont.size(); i++){
    		String strfont = marAdditionalFont.get(i);
    		if(strfont != null){
	    		if(fontName.compareToIgnoreCase(strfont) < 0){
	    			marAdditionalFont.add(i, fontName);
	    			return;
	    		}
    		}
    	}

    	// Reached when no entry sorts after the name, including when the list is empty.
    	marAdditionalFont.add(fontName);
    }

    public void fillWeatherLocal() {
    	// City entries are parsed from the cityinfo XML resource. Each entry becomes one row
    	// numbered from 1 and labelled with the city name.
    	mWeatherInfo = new WeatherInfo(getResources().getXml(R.xml.cityinfo), 0, "", 0);

        if(mWeatherInfo != null)
        {
        	if(mWeatherInfo.mCityInfoList != null){

        		int listSize = mWeatherInfo.mCityInfoList.size();

	        	for(int i=0;i<listSize;i++)
	            {
	        		WeatherInfo.LocationInfo weather = mWeatherInfo.mCityInfoList.get(i);

	        		// The row whose city code equals the incoming WeatherLocal code becomes the
	        		// selection. For example, a match at index 2 sets mnValue to 3.
	        		if(mWeatherCode.equals(weather.mcode))
	                {
	                    mnValue = i+1;
	                }
	                mSizeItem.add(new SizeItem(i + 1, weather.mcity));
	            }
        	}
        }
	}

	public void fillNewsCountry() {
		// News sections are parsed from the googlenewssection XML resource, with one row per
		// category numbered from 1 and labelled with its title.
		mGoogleNewsInfo = new GoogleNewsInfo(getResources().getXml(R.xml.googlenewssection), 0, "", "");

        if(mGoogleNewsInfo != null)
        {
        	if(mGoogleNewsInfo.mlistGoogleCategory != null){

        		int listSize = mGoogleNewsInfo.mlistGoogleCategory.size();

	        	for(int i=0;i<listSize ;i++)
	            {
	        		GoogleNewsInfo.GoogleCategory newsCountry =( (GoogleNewsInfo.GoogleCategory)mGoogleNewsInfo.mlistGoogleCategory.get(i));
	        		// The category whose id equals the incoming country id sets mnValue to its row
	        		// number.
	        		if(mNewsCountryId.equals(newsCountry.id))
	                {
	                    mnValue = i+1;
	                }
	                mSizeItem.add(new SizeItem(i + 1, newsCountry.title));
	            }
        	}
        }
	}

	public void fillSizePercent() {
		// Twenty rows, 5 to 100 in steps of 5. The value equals the percentage shown.
		for(int i=5;i<=100;i=i+5)
        {
            mSizeItem.add(new SizeItem(i, Integer.toString(i) + " %" ));
        }
	}

	public void fillSizePixel() {
		// Twenty-one rows, 0 to 20, each value equal to the pixel count shown.
		for(int i=0;i<=20;i++)
        {
            mSizeItem.add(new SizeItem(i, Integer.toString(i) + " " + getString(R.string.pixel) ));
        }
	}

	public void fillLineBreak() {
		mSizeItem.add(new SizeItem(0, getString(R.string.word_wrap) ));
        mSizeItem.add(new SizeItem(1, getString(R.string.char_wrap) ));
	}


	public void fillLineSpacing() {
		mSizeItem.add(new SizeItem(0, getString(R.string.line_1_0) ));
        mSizeItem.add(new SizeItem(1, getString(R.string.line_1_5) ));
        mSizeItem.add(new SizeItem(2, getString(R.string.line_2_0) ));
	}

	public void fillSlideEffect() {
		mSizeItem.add(new SizeItem(0, getString(R.string.no_effect) ));
	}

	public void fillSlideTime() {
		// Values below the first row's value are raised to it, so the first row is marked. For
		// example, a missing IntValue reads as 0, becomes 5000, and marks the 5 second row.
		if(mnValue < 5000)
		{
			mnValue = 5000;
		}
		// Row values are the labelled duration times 1000. For example, 1 minute is stored as
		// 60000.
		mSizeItem.add(new SizeItem(5000, " 5 " + getString(R.string.sec) ));
        mSizeItem.add(new SizeItem(10000, "10 " + getString(R.string.sec) ));
        mSizeItem.add(new SizeItem(15000, "15 " + getString(R.string.sec) ));
        mSizeItem.add(new SizeItem(30000, "30 " + getString(R.string.sec) ));
        mSizeItem.add(new SizeItem(60000, " 1 " + getString(R.string.min) ));
        mSizeItem.add(new SizeItem(300000, " 5 " + getString(R.string.min) ));
        mSizeItem.add(new SizeItem(600000, "10 " + getString(R.string.min) ));

	}

	public void fillSlideTimePlMgmt() {
		// Same rule as fillSlideTime, but row values here are the labelled duration in seconds, so
		// the lowest is 5.
		if(mnValue < 5)
		{
			mnValue = 5;
		}
		mSizeItem.add(new SizeItem( 5, " 5 " + getString(R.string.sec) ));
        mSizeItem.add(new SizeItem(10, "10 " + getString(R.string.sec) ));
        mSizeItem.add(new SizeItem(15, "15 " + getString(R.string.sec) ));
        mSizeItem.add(new SizeItem(30, "30 " + getString(R.string.sec) ));
        mSizeItem.add(new SizeItem(60, " 1 " + getString(R.string.min) ));
        mSizeItem.add(new SizeItem(300, " 5 " + getString(R.string.min) ));
        mSizeItem.add(new SizeItem(600, "10 " + getString(R.string.min) ));
        mSizeItem.add(new SizeItem(1800, "30 " + getString(R.string.min) ));
        mSizeItem.add(new SizeItem(3600, "60 " + getString(R.string.min) ));

	}

    public void fillSettingYfDirection() {
        mSizeItem.add(new SizeItem(0, getString(R.string.landscape) ));
    }

    public void fillSettingSlEffect() {
        mSizeItem.add(new SizeItem(0, getString(R.string.slide_to_left) ));
        mSizeItem.add(new SizeItem(1, getString(R.string.slide_to_right) ));
        mSizeItem.add(new SizeItem(2, getString(R.string.slide_to_top) ));
        mSizeItem.add(new SizeItem(3, getString(R.string.slide_to_bottom) ));
        mSizeItem.add(new SizeItem(4, getString(R.string.slide_fade_out) ));
        mSizeItem.add(new SizeItem(5, getString(R.string.slide_random) ));
    }

    public void fillVideoFile() {
        mSizeItem.add(new SizeItem(0, getString(R.string.yf_ext_mem) ));
    }

    public void fillLanguage() {
        mSizeItem.add(new SizeItem(1033, getString(R.string.english) ));

        if(!"102".equals("102")) {
            mSizeItem.add(new SizeItem(1042, getString(R.string.korean) ));
            mSizeItem.add(new SizeItem(2052, getString(R.string.chinese) ));
            mSizeItem.add(new SizeItem(1041, getString(R.string.japanese) ));
            mSizeItem.add(new SizeItem(1054, getString(R.string.thai) ));
        }
    }

    public void fillTemperature() {
        mSizeItem.add(new SizeItem(0, getString(R.string.celsius) ));
        mSizeItem.add(new SizeItem(1, getString(R.string.fahrenheit) ));
    }

    public void fillDateDisplay() {
    }

	public void fillWeatherUpDate() {

		if(mnValue < 10)
		{
			mnValue = 10;
		}
		// Row values are the labelled interval times 1000. For example, 5 minutes is 300000 and 1
		// hour is 3600000.
		mSizeItem.add(new SizeItem(300000, " 5 " + getString(R.string.min) ));
        mSizeItem.add(new SizeItem(600000, "10 " + getString(R.string.min) ));
        mSizeItem.add(new SizeItem(900000, "15 " + getString(R.string.min) ));
        mSizeItem.add(new SizeItem(1200000, "20 " + getString(R.string.min) ));
        mSizeItem.add(new SizeItem(1500000, "25 " + getString(R.string.min) ));
        mSizeItem.add(new SizeItem(1800000, "30 " + getString(R.string.min) ));
        mSizeItem.add(new SizeItem(3600000, " 1 " + getString(R.string.hours) ));
        mSizeItem.add(new SizeItem(7200000, " 2 " + getString(R.string.hours) ));
        mSizeItem.add(new SizeItem(10800000, " 3 " + getString(R.string.hours) ));
	}

	public void fillWeatherTime() {
	}

	public void fillNewsPatchCnt() {

		// Each row value equals the count shown in its label.
		mSizeItem.add(new SizeItem( 5, " 5 " + getString(R.string.news_cnt_unit) ));
		mSizeItem.add(new SizeItem( 10, "10 " + getString(R.string.news_cnt_unit) ));
		mSizeItem.add(new SizeItem( 15, "15 " + getString(R.string.news_cnt_unit) ));
		mSizeItem.add(new SizeItem( 20, "20 " + getString(R.string.news_cnt_unit) ));
		mSizeItem.add(new SizeItem( 30, "30 " + getString(R.string.news_cnt_unit) ));
		mSizeItem.add(new SizeItem( 40, "40 " + getString(R.string.news_cnt_unit) ));
		mSizeItem.add(new SizeItem( 50, "50 " + getString(R.string.news_cnt_unit) ));

	}

    public void fillSettingSlEffect2() {
        mSizeItem.add(new SizeItem(0, getString(R.string.random_slide) ));
        mSizeItem.add(new SizeItem(1, getString(R.string.fade_inout) ));
    }

    public void fillSettingDisplay() {
        // Display order differs from value order: the first row carries 255 and the second 0. The
        // caller's IntValue selects a row by value.
        mSizeItem.add(new SizeItem(255, getString(R.string.not_use) ));
        mSizeItem.add(new SizeItem(0, getString(R.string.google_news) ));
    }

    public void fillSettingSlideSort() {
        // Two rows, with the values 0 and 1 in display order.
        mSizeItem.add(new SizeItem(0, getString(R.string.group) ));
        mSizeItem.add(new SizeItem(1, getString(R.string.tag) ));
    }

}
