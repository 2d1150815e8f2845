/*
 * Shows a full-screen picker where the user chooses a display duration from a fixed list of values
 * in seconds, each drawn as a radio row. onCreate applies the stored locale and keep-screen-on
 * preferences and records screen density, width and orientation. It then builds the list from the
 * "IntValue" extra, sizes every layout piece from a 1920 or 1080 reference width, and wires the
 * back button. Tapping a normal row returns that value as "nReturnValue" and closes with a slide
 * animation that depends on orientation, while the custom row opens VideoSelectActivity instead.
 * mnValue is shared state: it decides which row's radio is on and is the value sent back.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.TextViewPlus;
import com.jallabex.youframeeditor.data.GoogleNewsInfo;
import com.jallabex.youframeeditor.data.WeatherInfo;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;

public class DisplayTime extends Activity implements AdapterView.OnItemClickListener {
	
	private TextViewPlus mvpValue = null;
	private TextView mtvTitle = null;
	private TextView mtvValue = null;
    /**
     * Starts as the "IntValue" extra (0 when absent), is raised to at least 5 by
     * fillSlideTimePlMgmt, and is replaced by the tapped row's value in onItemClick.
     */
    private int mnValue = -1;
    private float mfDensity = 1.0f;
    public String mCategoryId; 
    public WeatherInfo mWeatherInfo;
    public GoogleNewsInfo mGoogleNewsInfo;
 
    /**
     * Chooses the reference width in getCurrentVlaue (1920 when true, 1080 when false) and which
     * slide-out animation the closing calls use.
     */
    private boolean mbLandscape = false;
    private int mnWidth;
  
    private String msdCardPath;

    private SizeListAdapter mSizeListAdapter;
    private ArrayList<SizeItem> mSizeItem;
    private ArrayList<String> marAdditionalFont;
    private String mFontName;
    private String mWeatherName;
    private String mWeatherCode;
    private String mLocale;
    private String mNewsCountryId;
    private String mNewTitle;
    private int mListValueType;

    private ListView mList;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	   	super.onCreate(savedInstanceState);	
	   	setContentView(R.layout.edit_listview2);

	   	SharedPreferences pref = getSharedPreferences("YouFrameEditor", Activity.MODE_PRIVATE);	
	   	int appLocale = pref.getInt("LanguageCode", 0);
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), appLocale); // Select locale Type
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
    	if (bAutoLockDisable == true)
    	{
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}

    	Display display = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		mfDensity  = outMetrics.density;
		mnWidth = outMetrics.widthPixels;

		int rotation = YouFrameUtils.getRealRotation(display.getRotation(), getResources().getConfiguration());
	    // Any rotation other than 90 or 270 leaves this false, since the field starts false.
	    if ((rotation == android.view.Surface.ROTATION_90) || (rotation == android.view.Surface.ROTATION_270)) 
	    {
            mbLandscape = true;
	    } 
	    else if ((rotation == android.view.Surface.ROTATION_180) || (rotation == 4))
	    {
	    	mbLandscape = false;
	    }

		Intent intent = getIntent();

		TextView tv = (TextView) findViewById(R.id.textViewPlus_title1);
		tv.setText(intent.getStringExtra("Title"));

		// Must be read before fillSlideTimePlMgmt, which clamps it, and before the adapter draws
		// rows, which compare against it.
		mnValue = intent.getIntExtra("IntValue", 0);

        mSizeItem = new ArrayList<SizeItem>();        
        // The adapter receives this same list by reference, so rows shown are exactly the items
        // added here.
        fillSlideTimePlMgmt();
        
		int loId = R.layout.radio_listview_item2;
		mSizeListAdapter = new SizeListAdapter(this.getBaseContext(), loId, mSizeItem);
        mList = (ListView)findViewById(R.id.list);
        mList.setAdapter(mSizeListAdapter);
        mList.setOnItemClickListener(this);

        // Both calls rely on mnWidth and mbLandscape, so they must run after the display metrics
        // are read above.
        ViewUI();
        onTouchEvent();
	}
	
	/**
	 * Scales a length from the reference design to device pixels as value * deviceW / fMax,
	 * rounded by adding 0.5 and truncating; e.g. 112 on a 720-pixel-wide portrait screen gives
	 * 112*720/1080 = 74.67, plus 0.5 = 75.17, so 75.
	 */
	public int getCurrentVlaue(int value, int deviceW)
    {
        float fMax = (mbLandscape == true) ? 1920.0f : 1080.0f;
        float fItemValue = (((float) value * deviceW) / fMax)+ 0.5f;
             
        return (int)fItemValue;
    }

    /**
     * On ACTION_UP the activity closes only when the release point lies at least two button sizes
     * from the origin along the slide axis, x in landscape and y in portrait; with a 75-pixel
     * button that means 150 or more. Returning false lets the button's own touch handling still
     * run.
     */
    public void onTouchEvent()
    {
    	Button backBtn = (Button)findViewById(R.id.btn_back);
    	backBtn.setOnTouchListener(new View.OnTouchListener() 
    	{
    		@Override  
    		public boolean onTouch(View v, MotionEvent event) 
            { 
     	        int deviceW = mnWidth; 
				int nBtnWidth = getCurrentVlaue(112, deviceW);
				int nBtnHeight = (int)(nBtnWidth * 1.0f);    	        
    	        
    	        int action = event.getAction();
		     	switch (action) 
		     	{   
		    	   case MotionEvent.ACTION_DOWN:   
		    	    case MotionEvent.ACTION_MOVE:  
		    	    	break;    
		    	    case MotionEvent.ACTION_UP:   
		    	    	float end_x = event.getX();    
		    	    	float end_y = event.getY();
		    	    	
		    	        if ((mbLandscape == true) && (end_x >= (nBtnWidth * 2)))
		    	        {
		    	        	finishAnim();
		    	        }
		    	        else if ((mbLandscape == false) && (end_y >= (nBtnHeight * 2)))
		    	        {
		    	        	finishAnim();
		    	        }

		    	        break;  
		     	} 
		     	return false;     
            } 

    	});
    }
    
    /**
     * overridePendingTransition has to follow finish() to replace the default closing animation.
     */
    public void finishAnim()
    {
    	finish();
		overridePendingTransition(R.anim.lefe_silde_in, 
				  (mbLandscape == true) ? R.anim.right_slide_out : R.anim.bottom_sile_out);        			    	    	    	
    }
    
    @Override
    public void onBackPressed()
    {
    	super.onBackPressed();
		overridePendingTransition(R.anim.lefe_silde_in, 
				  (mbLandscape == true) ? R.anim.right_slide_out : R.anim.bottom_sile_out);        			    	    	    	
    }
    
	/**
	 * Every size here is a fraction of the scaled 112-unit button width; with nBtnWidth 75,
	 * nTopBarMgnT = (int)(75*1.5357143) = 115, nTopBar = 33, nTextMgnT = 42 and the final
	 * nListMgnT = (int)(75*0.17857143) = 13.
	 */
	public void ViewUI()
	{
        int deviceW = mnWidth; 
		
    	int nBtnWidth = getCurrentVlaue(112, deviceW);
    	int nBtnHeight = (int)(nBtnWidth * 1.0f);
    	int nTopBar;
		int nTopBarMgnT;
		int nListMgnT;
		int nTextMgnL;
		int nTextMgnT;
    	
        if (mbLandscape == true)
        {        	
        	nBtnWidth = getCurrentVlaue(112, deviceW);
        	nTextMgnL = getCurrentVlaue(54, deviceW);      	        	
        	nTextMgnT = (int)(nBtnWidth * 0.5625f);        	    	
        	nTopBar = (int)(nBtnWidth * 0.44642857f);
    	    nTopBarMgnT = (int)(nBtnWidth * 1.5357143f);
    		nListMgnT =  (int)(nBtnWidth * 0.95535713f);
    		nListMgnT =  (int)(nBtnWidth * 0.17857143f);
        }
        else
        {
        	nTextMgnL = getCurrentVlaue(54, deviceW);
        	nTextMgnT = (int)(nBtnWidth * 0.5625f);
        	
        	nBtnWidth = getCurrentVlaue(112, deviceW);
        	nBtnHeight = (int)(nBtnWidth * 1.0f);
        	nTopBar = (int)(nBtnWidth * 0.44642857f);
    	    nTopBarMgnT = (int)(nBtnWidth * 1.5357143f);    		
    		nListMgnT =  (int)(nBtnWidth * 0.95535713f);
    		nListMgnT =  (int)(nBtnWidth * 0.17857143f);        			
        }
                
        FrameLayout fLayout;  
        FrameLayout.LayoutParams floPrmsSideBar;        
 
        fLayout = (FrameLayout) findViewById(R.id.silde_side_bar);
    	floPrmsSideBar = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
    	// The side bar takes the button width in landscape and the button height in portrait.
    	if (mbLandscape == true)
        {
    		floPrmsSideBar.width = nBtnWidth;
        }
    	else
    	{
    		floPrmsSideBar.height = nBtnHeight;
    	}
    	
    	fLayout.setLayoutParams(floPrmsSideBar);

		fLayout = (FrameLayout) findViewById(R.id.lo_top_bar_pd);		
		fLayout.setPadding(0, 0, 0, 0);
    	
		fLayout = (FrameLayout) findViewById(R.id.lo_top_bar_bg);	
		FrameLayout.LayoutParams floPrms_TopBar = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
		floPrms_TopBar.height = nTopBarMgnT;
		fLayout.setLayoutParams(floPrms_TopBar);

		fLayout = (FrameLayout) findViewById(R.id.lo_title_bar_pd);
		fLayout.setPadding(nTextMgnL, nTextMgnT, 0, 0);        					

		fLayout = (FrameLayout) findViewById(R.id.lo_title_bar_bg);	
    	FrameLayout.LayoutParams floPrmsNumberBar = (FrameLayout.LayoutParams) fLayout.getLayoutParams();		
    	floPrmsNumberBar.height = nTopBar;
    	fLayout.setLayoutParams(floPrmsNumberBar);	    		
    	
        fLayout = (FrameLayout) findViewById(R.id.list_bar);		
		// Pushes the list below the top bar plus its margin, e.g. 115 + 13 = 128 pixels with the
		// example above.
		fLayout.setPadding(0, nTopBarMgnT + nListMgnT, 0, 0);
		
	    TextView tv = (TextView)findViewById(R.id.textViewPlus_title1);
	    // setTextSize takes scaled pixels, so the pixel size is divided by density; 115*0.235 =
	    // 27.0 at density 2.0 gives 13.5.
	    tv.setTextSize((float)((nTopBarMgnT * 0.235) / mfDensity ));
	    // Replaces the text set from the "Title" extra in onCreate.
	    tv.setText("Display Time");

    }

	@Override 
	protected void onDestroy()
	{
		// getView sets each row's id to its position, so findViewById(i) locates the row views
		// still attached, which are recycled before the whole window tree.
		int nIdx = mSizeListAdapter.getCount();
		for (int i=0; i < nIdx; i++)
		{
        	View giv = mList.findViewById(i);
        	if (giv != null)        		
				YouFrameUtils.recursiveRecycle(giv);
		}	

		YouFrameUtils.recursiveRecycle(getWindow().getDecorView());		
        if (mSizeItem != null)
        {
        	mSizeItem.clear();
        }
        
        if (marAdditionalFont != null)
        	marAdditionalFont.clear();
        
        System.gc();		
		super.onDestroy();
		DebugLog.ilog("onDestroy 999Used Heap: " + YouFrameUtils.getUsedHeapMemory() + " MB");		
	}	

	@Override
	public void onItemClick(AdapterView<?> avParent, View v, int nPos, long lId)
	{
		// nPos indexes mSizeItem directly because the adapter reports the list in order with item
		// ids equal to positions.
		mnValue = mSizeItem.get(nPos).mSizeValue;
							
		// 111 marks the custom input entry
		if (mnValue == 111)
		{			
		    Intent intent = new Intent (getBaseContext(), VideoSelectActivity.class);
		    startActivity(intent);
	    	overridePendingTransition((mbLandscape == true) ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
		}
		else
		{
			// setResult has to happen before finish so the caller receives the chosen value.
			returnData();
			finishAnim();
		}
	}	
	
	public void mOnClick(View v)
	{
		switch (v.getId())
		{
		// Performs the same animated close as a touch released past the threshold.
		case R.id.btn_back:
				finishAnim();
			break;
		}
	}
	
	public void returnData()
	{
		Intent returnIntent = new Intent();				 	
		returnIntent.putExtra("nReturnValue", mnValue);		
		setResult(RESULT_OK, returnIntent);		
	}
	
    /**
     * Builds a dialog with a custom title and an edit field prefilled with a default name; both
     * button handlers are empty, so either button only dismisses the dialog.
     */
    public void popUpPlSaveDlg()
    {
    	LinearLayout loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null);
    	TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
    	{
    		tvTitle.setText(R.string.pl_save);
    	}
		
    	LinearLayout loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_edit, null);
    	EditText etPlName = (EditText)loBody.findViewById(R.id.popup_edit);
    	etPlName.setText("Coustom Input");
		
		new AlertDialog.Builder(this)
		.setCustomTitle(loTitle)
		.setView(loBody)
		.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        }
	    })
		.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        }
	    })
	    .show();
    }
	
	/**
	 * Pairs the stored value in seconds with the label shown in the row.
	 */
	class SizeItem
	{
		int mSizeValue;
		String mSizeText;
		SizeItem(int value, String text)
		{
			mSizeValue = value;
			mSizeText = text;
		}
	}
	
    public void fillSlideTimePlMgmt()
    {
		// A missing extra yields 0, which this clamp turns into 5 so the first row starts
		// selected; a value such as 20 that matches no row leaves every radio off.
		if (mnValue < 5)
			mnValue = 5;

    	mSizeItem.add(new SizeItem(5, " 5 " + getString(R.string.sec)));
        mSizeItem.add(new SizeItem(10, "10 " + getString(R.string.sec)));
        mSizeItem.add(new SizeItem(15, "15 " + getString(R.string.sec)));
        mSizeItem.add(new SizeItem(30, "30 " + getString(R.string.sec)));
        mSizeItem.add(new SizeItem(60, " 1 " + getString(R.string.min)));
        mSizeItem.add(new SizeItem(300, " 5 " + getString(R.string.min)));
        mSizeItem.add(new SizeItem(600, "10 " + getString(R.string.min)));
        mSizeItem.add(new SizeItem(1800, "30 " + getString(R.string.min)));
        mSizeItem.add(new SizeItem(3600, "60 " + getString(R.string.min)));
        // Its value 111 is not a duration but the marker onItemClick checks for.
        mSizeItem.add(new SizeItem(111, "Custom Input (00 : 00)"));
    }

	
    class SizeListAdapter extends BaseAdapter
    {
    	Context mContext;
    	LayoutInflater inflater;
		ArrayList<SizeItem> mSizeItem;
		int layout;

    	public SizeListAdapter(Context context, int alayout, ArrayList<SizeItem> sizeItem)
    	{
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
		public int getCount() 
		{
			return mSizeItem.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return mSizeItem.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * Sizing runs only when a fresh view is inflated, so recycled rows keep the dimensions
		 * they were first given; text and radio state are refreshed on every call.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) 
			{      
				convertView = inflater.inflate(layout, parent, false);		    

                int deviceW = mnWidth; 
				int nBtnWidth = getCurrentVlaue(112, deviceW);
				int nPrefH;
				// With nBtnWidth 75 this gives nRadioMgnT = (int)(22.77+0.5) = 23, nRadioH =
				// (int)(53.57+0.5) = 54 and nUnderBarH = (int)(2.68+0.5) = 3.
				int nRadioMgnT = (int)((nBtnWidth * 0.30357143f) + 0.5f);
				int nRadioMgnR = getCurrentVlaue(45, deviceW); 
				int nRadioW = getCurrentVlaue(80, deviceW);
				int nRadioH = (int)((nBtnWidth * 0.71428573f) + 0.5f);
				int nUnderBarH = (int)((nBtnWidth * 0.035714287f) + 0.5f);

				nBtnWidth = getCurrentVlaue(112, deviceW);				
				if (mbLandscape == true)
				{
					nPrefH = (int)(nBtnWidth * 1.25f); 
				}
				else
				{
					// Portrait row height is 75*1.2232143 = 91.74, truncated to 91; landscape uses
					// 1.25, giving 93.
					nPrefH = (int)(nBtnWidth * 1.2232143f); 
				}

                FrameLayout fLayout;
                FrameLayout.LayoutParams floPrms_Height;
                FrameLayout.LayoutParams floPrms_Arrow;
                FrameLayout.LayoutParams floPrms_bar;

                fLayout = (FrameLayout) convertView.findViewById(R.id.flo_bg);
            	floPrms_Height = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
            	floPrms_Height.height = nPrefH;
            	                			
            	fLayout.setLayoutParams(floPrms_Height);

				fLayout = (FrameLayout) convertView.findViewById(R.id.pref_radio_pd);
        		fLayout.setPadding(0, nRadioMgnT, nRadioMgnR, 0);

				fLayout = (FrameLayout) convertView.findViewById(R.id.pref_radio_bg);
            	floPrms_Arrow = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
            	floPrms_Arrow.width = nRadioW;
            	floPrms_Arrow.height = nRadioH;
            	fLayout.setLayoutParams(floPrms_Arrow);
				

                fLayout = (FrameLayout) convertView.findViewById(R.id.flo_bottom_pd);		
        		// Padding the row height minus the underline height places the underline at the
        		// row's bottom edge, e.g. 91 - 3 = 88.
        		fLayout.setPadding(0, nPrefH - nUnderBarH, 0, 0);		

        		fLayout = (FrameLayout) convertView.findViewById(R.id.flo_bottom);		
            	floPrms_bar = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
            	floPrms_bar.height = nUnderBarH;
            	fLayout.setLayoutParams(floPrms_bar);		
                
				mtvValue = (TextView)convertView.findViewById(R.id.pref_title);
				mtvValue.setTextSize((float)((nBtnWidth * 0.338) / mfDensity));				
			}
			if (convertView != null)
			{  
				TextView tv = (TextView)convertView.findViewById(R.id.pref_title);
    			if (tv != null)
    			{
    				String sValue = mSizeItem.get(position).mSizeText;
    				tv.setText(sValue);;
    			}

    			ImageView ivOn = (ImageView)convertView.findViewById(R.id.pref_radio_on);	
    			ImageView ivOff = (ImageView)convertView.findViewById(R.id.pref_radio_off);	
    			if ((ivOn != null) || (ivOff != null))
    			{
    				boolean bMatched = false;
	    			// Exactly the row whose value equals mnValue shows the "on" image; every other
	    			// row shows "off".
	    			if (mnValue == mSizeItem.get(position).mSizeValue)
	    				bMatched = true; 

   			    	ivOn.setVisibility((bMatched == true) ? View.VISIBLE : View.INVISIBLE);
        		    ivOff.setVisibility((bMatched == true) ? View.INVISIBLE : View.VISIBLE);
    			}
		    }
			// The position-based id is what onDestroy uses to find rows again.
			if (convertView != null)
            	convertView.setId(position);
			
			return convertView;
		}	
    	
    }

}
