/*
 * Runs a full-screen kiosk screen where a visitor taps a language tile and the app asks a server,
 * through a shared SocketClientThread, to play the playlist linked to that language. onCreate
 * reads the saved server address, language and screen size, builds a layout scaled from a
 * 1920x1080 design and, when an address is saved, starts a playlist-list fetch (wait mode 7).
 * Socket work is staged in mnSocketWaitMode: startSocketThreadJob records the job, and the job is
 * sent once the socket reports ready. Replies arrive through SocketCallback and are passed as
 * messages to mSocketHandler. A mode-7 reply starts parsing of PlaylistList.xml on a worker
 * thread, which fills pl_id on each KioskItem so later taps can send a play request. mStopThread
 * is set in onPause and cleared in onResume, and both handlers drop messages while it is set.
 */
package com.jallabex.youframeeditor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallabex.youframeeditor.controls.TextViewPlus;
import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.data.PlaylistListItem;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.network.TransferSocketManager;
import com.jallabex.youframeeditor.parser.PlaylistListParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameDefine;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public class KioskActivity extends Activity {
	
    final static public int KOR = 0;
    /**
     * Full display size in pixels, set in onCreate; every scaled size in ViewUI and
     * makeLangItemView is derived from these.
     */
    private int mnWidth, mnHeight;
    
    /**
     * True between onPause and onResume; both handlers and the delayed retry runnable check it and
     * skip work while it is set.
     */
    private boolean mStopThread = false;

    /**
     * Guards the kill_intro broadcast so it goes out only on the first onResume of this instance.
     */
    private boolean mIntroReleased = false;
    
    /**
     * Set when new server settings arrive while paused; onResume then starts the list fetch, and
     * onPause clears it so a stale request is dropped.
     */
    private boolean mbNeedPlParse = false;

    private GridView mGridView;

	// Socket
    private SocketClientThread mSocketThread;
    /**
     * One callback per activity instance, re-attached to the shared thread in onResume and set to
     * null by releaseSocketThread.
     */
    private SocketCallback mSocketCB;
    private boolean mSocketReady = false;
    
    private int mnLanguageCode = 0;
    private String mLocale, msIPAddress = "";
    private int mnPort = 0;
    
    /**
     * The job waiting on the socket: 0 for none, 7 for the playlist-list fetch, and a play request
     * otherwise. doSocketPendingJob and the reply handling compare play requests with
     * YouFrameDefine.SOCK_WAIT_PL_PLAY. The tap handlers read this field to refuse overlapping
     * jobs.
     */
    private int mnSocketWaitMode = 0;
    
    /**
     * Derived from the locale after the language code is applied; mbKor is passed on to
     * SlideTagManager.
     */
    boolean mbKor = false;
    boolean mbJpn = false;

    /**
     * Picks 1920 or 1080 as the design width in getCurrentVlaue and picks the slide-in animation
     * for the settings screen.
     */
    private boolean mbLandscape = false;
    private float mfDensity = 1;
    
    /**
     * Holds seven entries in the order KOR, ENG, CHN, FRA, JPN, SPA, VET. getKioskIndex and
     * BreadPopupAdapter use positions in this order, not the lang_index constants.
     */
    private ArrayList<KioskItem> marKioskItem = new ArrayList<KioskItem>();
    
	/**
	 * Language indices stored in KioskItem.lang_index and used to build flag asset names and pick
	 * fonts; their values differ from the order in which items are added to marKioskItem.
	 */
	final static public int ENG = 3;
	final static public int CHN = 1;
	final static public int FRA = 4;
	final static public int JPN = 2;
	final static public int SPA = 5;
	final static public int VET = 6;
	
	/**
	 * One language tile. pl_id stays null until parsing fills it, and a null or empty pl_id makes
	 * a tap fetch the list instead of playing.
	 */
	class KioskItem {
		int lang_index;
		String pl_id;
		String pl_title;
		
		KioskItem(int idx, String id, String title) {
			lang_index = idx;
			pl_id = id;
			pl_title = title;
		}
	}
	
	/**
	 * Playlist id sent with the play request; it is set just before the play job starts.
	 */
	private String mPlaylistId = null;
	/**
	 * True from a play tap until message 9 follows an acknowledged play, or until onResume or the
	 * retry give-up clears it.
	 */
	private boolean mbPlaylistPlayRequesting = false;
	/**
	 * True while a newly created socket thread is connecting; onReady, message 9 or the retry
	 * give-up clears it.
	 */
	private boolean mbFindingViewer = false;
	/**
	 * Counts socket threads created in the current connect sequence; popNetworkConnectDlg stops
	 * retrying once it passes 2.
	 */
	private int mnConnectTryCnt = 0;
	/**
	 * Set when a tap starts a list fetch and cleared when parsing finishes.
	 */
	private boolean mbGetPlFromPopup = false;
	
	public static final boolean NEW_UI = true;
	public static final boolean NEW_UI_1211 = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kiosk);

        // permitAll lifts StrictMode thread checks, such as network or disk access on the main
        // thread, and only for API levels 11 to 13.
        if(Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 13) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

            StrictMode.setThreadPolicy(policy);

        }

            // Fullscreen
            View decorView = getWindow().getDecorView();
            // The same window setup is repeated in onResume.
            if (decorView != null)
            	decorView.setSystemUiVisibility(0xffff);

            ActionBar actionBar = getActionBar();
            if (actionBar != null)
            	actionBar.hide();
            
        // Screen Light always on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);



        // The "YouFrameEditor" preferences hold KioskServerIp/Port for this screen, ServerIp/Port,
        // LanguageCode and saved passwords.
        SharedPreferences pref = this.getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        
    	// An empty address or a port of 0 means no server is saved, and the startup fetch at the
    	// end of onCreate is then skipped.
    	msIPAddress = pref.getString("KioskServerIp", "");
        mnPort = pref.getInt("KioskServerPort", 0);
        
        //  Instance
        SlideTagManager.getInstance();
        new SocketClientThread();
        
        // The transfer sockets opened through this manager are closed in onDestroy.
        TransferSocketManager transferSocketManager = TransferSocketManager.getInstance();
        transferSocketManager.init(getApplicationContext());
        
        YouTubeManager youtubeManager = YouTubeManager.getInstance();
        youtubeManager.init(getApplicationContext());
        
        mnLanguageCode = pref.getInt("LanguageCode", 0);
        // A stored 0 means no language was saved yet; the code chosen here is committed so later
        // launches reuse it.
        if (mnLanguageCode == 0) {
	        mLocale = Locale.getDefault().getISO3Language();
	        if ("102".equals("102"))
	        {
	        	mnLanguageCode = 1033;	// en-US
	        }
	        else
	        {
		        if (mLocale.equals("kor")) {
		        	mnLanguageCode = 1042;	// ko-KR
		        }
		        else if (mLocale.equals("zho")) {
		        	mnLanguageCode = 2052;	// zh-CN
		        }
		        else if (mLocale.equals("jpn")) {
		        	mnLanguageCode = 1041;	// ja-JP
		        }
		        else if (mLocale.equals("tha")) {
		        	mnLanguageCode = 1054;	// th-TH
		        }
		        else if (mLocale.equals("spa")) {
		        	mnLanguageCode = 1034;	// es-ES
		        }
		        else {
		        	mnLanguageCode = 1033;	// en-US
		        }
	        }
	        
	        editor.putInt("LanguageCode", mnLanguageCode);
			editor.commit();
        }
        
        // The stored code is applied to the base context before any text is read, and the locale
        // is read again afterwards so mbKor and mbJpn follow the code that was applied.
        YouFrameUtils.changeLocaleConfiguration(this.getBaseContext(), mnLanguageCode);
        mLocale = Locale.getDefault().getISO3Language();
        mbKor = mLocale.equals("kor");
        mbJpn = mLocale.equals("jpn");

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);		
        mfDensity = metrics.density;
        
        // Raw display size is read by reflection on Display. Any failure, whether lookup,
        // invocation or cast, falls back to the metrics and, on API 17 and up, to getRealMetrics,
        // which reports the full physical size.
        if (YouFrameUtils.sdkVersion > 11) {
	        try {
	        	Method mGetRawH = Display.class.getMethod("getRawHeight");
	        	Method mGetRawW = Display.class.getMethod("getRawWidth");
	        	mnWidth = (Integer) mGetRawW.invoke(display);
	        	mnHeight = (Integer) mGetRawH.invoke(display);
	        } 
	        catch (Exception e) {
	        	mnWidth = metrics.widthPixels;
	        	mnHeight = metrics.heightPixels;
	        	if (Build.VERSION.SDK_INT >= 17) {
	        		DisplayMetrics metricsNew = new DisplayMetrics();
	        		display.getRealMetrics(metricsNew);
	        		if (metricsNew != null) {
	        			mnWidth = metricsNew.widthPixels;
	        			mnHeight = metricsNew.heightPixels;
	        		}
	        	}
	        }
        }
        else {
        	// This path, for SDK versions up to 11, reads the size with the older getWidth and
        	// getHeight calls.
        	mnWidth = display.getWidth();
            mnHeight = display.getHeight();
        }
        
        int rotation = YouFrameUtils.getRealRotation(display.getRotation(), getResources().getConfiguration());
        // Values 1 or 3 mean landscape and 2 or 4 mean portrait; any other value leaves
        // mbLandscape as it was, which is false on a fresh instance.
        if (rotation == 1 || rotation == 3) {
        	mbLandscape = true;
        }
        else if (rotation == 2 || rotation == 4) {
        	mbLandscape = false;
        }
        
        // ViewUI must run after size and orientation are known, because every scaled value depends
        // on mnWidth, mnHeight and mbLandscape.
        ViewUI(mfDensity);
        
        BtnTouchEvent();
        
        // SlideTagManager is told the active activity and the language; mActiveActivity is set
        // again in onResume.
        final SlideTagManager slideTagManager2 = SlideTagManager.getInstance();
        slideTagManager2.init(getApplicationContext());
        slideTagManager2.mActiveActivity = KioskActivity.this;
        slideTagManager2.SetKor(mbKor);
               
        // Template data loads on a worker thread so that onCreate does not wait for it.
        new Thread(new Runnable() { @Override public void run() {
        	slideTagManager2.loadTmpltTypeData(); 
    	}}).start();
        
        // Starting socket
        if (YouFrameUtils.isEmpty(msIPAddress) == false && mnPort != 0) {
        	startSocketThreadJob(7);
        }
    }

    @Override
    protected void onDestroy() {
    	// Stops and clears the shared default thread so the next screen creates a new one.
    	releaseSocketThread();
    	
    	TransferSocketManager transferSocketManager = TransferSocketManager.getInstance();
    	transferSocketManager.closeAllSocket();
    	
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        // From here on both handlers ignore messages until onResume.
        mStopThread = true;
        
        // Clearing the pending fetch and the wait mode means a reply that arrives while paused
        // matches no job, and the tap guards are open again after resume.
        mbNeedPlParse= false;
        mnSocketWaitMode = 0;
        
        super.onPause();
    }

    @Override
    protected void onResume() {
        View decorView = getWindow().getDecorView();
        if (decorView != null)
        	decorView.setSystemUiVisibility(0xffff);

        ActionBar actionBar = getActionBar();
        if (actionBar != null)
        	actionBar.hide();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
    	// Request flags are reset so that a request cut off by a pause cannot keep later taps
    	// blocked.
    	mStopThread = false;
    	SlideTagManager.getInstance().mActiveActivity = KioskActivity.this;
    	
    	mbPlaylistPlayRequesting = false;
    	mbFindingViewer = false;
    	mnConnectTryCnt = 0;
    	
    	// Events of the shared default thread are pointed back to this instance's callback. If no
    	// callback exists yet but a thread does, one is created for it.
    	if (mSocketCB != null) {
    		mSocketThread = SocketClientThread.getDefaultSocketThread();
    		if (mSocketThread != null) {
    			mSocketThread.setCallBack(mSocketCB);
    		}
    	}
    	else if (SocketClientThread.getDefaultSocketThread() != null) {
    		mSocketCB = new SocketCallback();
    		
    		mSocketThread = SocketClientThread.getDefaultSocketThread();
    		mSocketThread.setCallBack(mSocketCB);
    	}
    	
        super.onResume();
        if (mIntroReleased == false) {
        	mIntroReleased = true;
        	
        	Intent intent2 = new Intent();
			intent2.setAction("kill_intro");
			sendBroadcast(intent2);
        }
        
        // Runs the fetch that onActivityResult deferred while the activity was paused.
        if (mbNeedPlParse) {
        	mbNeedPlParse = false;
        	startSocketThreadJob(7);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {	// Setting OK!
    	if(data != null) {
    		switch(requestCode) {
    		// 1794 is the request code used by the settings frame; both codes carry ServerIp and
    		// ServerPort extras, and the port falls back to the current mnPort when the extra is
    		// missing.
    		case 1792:
    		case 1794:
	    		String ipAddress = data.getStringExtra("ServerIp");
	    		int port = data.getIntExtra("ServerPort", mnPort);    		
	    		// Only a non-empty address with a non-zero port is taken; otherwise nothing
	    		// changes.
	    		if (YouFrameUtils.isEmpty(ipAddress) == false && port != 0) {
	    			msIPAddress = ipAddress;
	    			mnPort = port;
	    			
	    			saveKioskServerInfo();
        			saveServerInfo(msIPAddress, mnPort);
	    			
	    			// Android delivers results before onResume, while mStopThread is still true
	    			// from onPause, so the fetch is deferred to onResume, where the handlers
	    			// accept messages again.
	    			if (mStopThread == true) {
	    				mbNeedPlParse = true;
	    				break;
	    			}
	    			
	    			startSocketThreadJob(7);
	    		}
	    		break;
    		}
    	}
    }
    
    /**
     * Scales a pixel value from the design width (1920 in landscape, 1080 in portrait) to the
     * device width, rounding to the nearest pixel. For example, in landscape with deviceW 2560 the
     * value 151 becomes 151*2560/1920 = 201.33, and adding 0.5 and truncating gives 201.
     */
    private int getCurrentVlaue(int value, int deviceW) {
    	if (mbLandscape) {
    		return (int)((float)value * (float)deviceW / 1920.0f + 0.5f);
    	}
    	else {
    		return (int)((float)value * (float)deviceW / 1080.0f + 0.5f);
    	}
    }
    
	/**
	 * Loads an asset into a Drawable; if the open fails the trace is printed and the view keeps
	 * its current background.
	 */
	private void setBackgroundAssetImage(View view, String imgFile) {
    	InputStream ims;
    	try {
    		ims = getApplicationContext().getAssets().open(imgFile);
    		Drawable d = Drawable.createFromStream(ims, null);
    		view.setBackgroundDrawable(d);
    	}
    	catch(IOException ex) {
    		ex.printStackTrace();
    	}
    }
	
	private void setAssetImage(ImageView iv, String imgFile) {
    	InputStream ims;
    	try {
    		ims = getApplicationContext().getAssets().open(imgFile);
    		Drawable d = Drawable.createFromStream(ims, null);
    		iv.setImageDrawable(d);
    	}
    	catch(IOException ex) {
    		ex.printStackTrace();
    	}
    }
    
    static public final int[] imgFlag = new int [] { R.drawable.kiosk_flag_0,	R.drawable.kiosk_flag_1,	R.drawable.kiosk_flag_2,	
    	R.drawable.kiosk_flag_3,	R.drawable.kiosk_flag_4,	R.drawable.kiosk_flag_5 };
    
    /**
     * Sizes and places the fixed views in pixels scaled from the 1920x1080 design, wires the
     * settings frame and builds the language tiles in two rows.
     */
    private void ViewUI(float density) {
    	
    	// The top bar is scaled only on screens wider than 1920, so narrower screens keep it at
    	// 151 px.
    	int topBarH = 151;
    	if (mnWidth > 1920)
    		topBarH = getCurrentVlaue(topBarH, mnWidth);
    	
    	FrameLayout.LayoutParams floprm;
    	TextViewPlus tvp;
    	
    	FrameLayout flo = (FrameLayout)findViewById(R.id.flo_main_bg);
    	setBackgroundAssetImage(flo, "kiosk_fonts/kiosk_bg.png");
    	
    	flo = (FrameLayout)findViewById(R.id.lo_top_bar_bg);
    	floprm = (FrameLayout.LayoutParams)flo.getLayoutParams();
    	floprm.height = topBarH;
    	flo.setLayoutParams(floprm);
    	
       	flo = (FrameLayout)findViewById(R.id.flo_main_text);
    	floprm = (FrameLayout.LayoutParams)flo.getLayoutParams();
    	floprm.width = mnWidth;
    	floprm.height = getCurrentVlaue(215, mnWidth);
    	// Top margins scale with the height against 1080 while widths scale with the width; at a
    	// height of 1080 this gives 355.
    	floprm.topMargin = (int)(355.0f * mnHeight / 1080.0f + 0.5f);
    	flo.setLayoutParams(floprm);
    	
    	tvp = new TextViewPlus(getApplicationContext());
        tvp.setAssetFont(getApplicationContext(), "kiosk_fonts/YD_YMJO34.TTF");
        // setTextSize takes scaled pixels, so the pixel target is divided by density; a 215 px
        // tall frame at density 1 gives 215*0.5116 = 110.
        tvp.setTextSize(floprm.height * 0.5116f / density);
        tvp.setTextColor(Color.WHITE);
        tvp.setGravity(Gravity.CENTER);
        tvp.setText("글로벌 예시그룹의 뿌리, 한빛당");
        
        flo.addView(tvp);
        
    	// The settings frame opens YouFrameSelectActivity with request code 1794, and the result
    	// is handled in onActivityResult.
    	flo = (FrameLayout)findViewById(R.id.flo_setting);
    	floprm = (FrameLayout.LayoutParams)flo.getLayoutParams();
    	floprm.width = getCurrentVlaue(120, mnWidth);
    	floprm.height = floprm.width;
    	floprm.topMargin = (int)(216.0f * mnHeight / 1080.0f + 0.5f);
    	floprm.leftMargin = getCurrentVlaue(615, mnWidth);
    	flo.setLayoutParams(floprm);
    	flo.setClickable(true);
    	flo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getBaseContext(), YouFrameSelectActivity.class);
				startActivityForResult(intent, 1794);
	 			overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			}
    	});
    	
    	flo = (FrameLayout)findViewById(R.id.flo_bread_btn);
    	// Kept in a field so ShowBellRunnable and HideBellRunnable can toggle it; it starts out
    	// invisible.
    	mfloBellBtn = flo;
      	
    	flo.setVisibility(View.INVISIBLE);
    	
    	int npx = getCurrentVlaue(424, mnWidth);
    	int npy = getCurrentVlaue(238, mnWidth);
    	int npm = getCurrentVlaue(20, mnWidth);
    	npx = getCurrentVlaue(1800, mnWidth);
    	npy = getCurrentVlaue(133, mnWidth);
    	npm = getCurrentVlaue(92, mnWidth);
    	// At 1920x1080 landscape this gives (1080-103)*941/977 = 941 px of top padding for
    	// lo_center.
    	int npt = (mnHeight - getCurrentVlaue(103, mnWidth)) * 941 / 977;
    	FrameLayout lolayout = (FrameLayout)findViewById(R.id.lo_center);
    	lolayout.setPadding(npm, npt, 0, 0);

    	FrameLayout breadPopup = (FrameLayout)findViewById(R.id.flo_body_grid);
    	FrameLayout.LayoutParams floPrms = (FrameLayout.LayoutParams)breadPopup.getLayoutParams();
    	floPrms.width = npx;
    	floPrms.height = npy;
    	breadPopup.setLayoutParams(floPrms);
    	// Kept in a field for ShowBellRunnable, which hides it.
    	mfloGridBody = breadPopup;
    	
    	// new Lang.
    	marKioskItem.add(new KioskItem(KOR, null, "한국어"));
		marKioskItem.add(new KioskItem(ENG, null, "English"));
		marKioskItem.add(new KioskItem(CHN, null, "中文"));
		marKioskItem.add(new KioskItem(FRA, null, "Français"));
		marKioskItem.add(new KioskItem(JPN, null, "日本語"));
		marKioskItem.add(new KioskItem(SPA, null, "Español"));
		marKioskItem.add(new KioskItem(VET, null, "Tiếng Việt"));
    	
    	breadPopup = (FrameLayout)findViewById(R.id.flo_new_lang);
    	breadPopup.setVisibility(View.VISIBLE);
    	
    	// new Lang.
    	int rectW = getCurrentVlaue(213, mnWidth);
    	// Keeps the 213:158 tile aspect at any width.
    	int rectH = (int)(rectW * 158.0f / 213.0f + 0.5f);
    	npx = getCurrentVlaue(96, mnWidth);
    	npy = getCurrentVlaue(66, mnWidth);
    	npm = getCurrentVlaue(92, mnWidth);
    	// At 1920x1080 landscape: rectW is 213, rectH 158, npx 96, npy 66 and npm 92. topMgn is
    	// then 1080-(316+66+92) = 606 and leftMgn is (1920-831)/2 = 544. The second row sits at
    	// 830 with leftMgn 390 and ends 92 px above the bottom.
    	int topMgn = mnHeight - (rectH * 2 + npy + npm);
    	int leftMgn = (mnWidth - (rectW * 3 + npx * 2)) / 2;
    	
    	// three items in the first row, four in the second
    	breadPopup.addView(makeLangItemView(KOR, rectW, rectH, leftMgn, topMgn, density));
    	breadPopup.addView(makeLangItemView(CHN, rectW, rectH, leftMgn + rectW + npx, topMgn, density));
    	breadPopup.addView(makeLangItemView(JPN, rectW, rectH, leftMgn + (rectW + npx) * 2, topMgn, density));
    	topMgn += rectH + npy;
    	leftMgn = (mnWidth - (rectW * 4 + npx * 3)) / 2;
    	breadPopup.addView(makeLangItemView(ENG, rectW, rectH, leftMgn, topMgn, density));
    	breadPopup.addView(makeLangItemView(FRA, rectW, rectH, leftMgn + rectW + npx, topMgn, density));
    	breadPopup.addView(makeLangItemView(SPA, rectW, rectH, leftMgn + (rectW + npx) * 2, topMgn, density));
    	breadPopup.addView(makeLangItemView(VET, rectW, rectH, leftMgn + (rectW + npx) * 3, topMgn, density));
    	
    	// The click handler is attached only when mGridView is set.
    	if (mGridView != null) {
       		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					hideGridLayout();
					
					// Guards against positions outside the list before get is called.
					if (position < 0 || position >= marKioskItem.size())
						return;
					
					KioskItem item = marKioskItem.get(position);
					if (item != null) {
						// An unlinked tile starts a list fetch unless a connection is already in
						// progress or a fetch is pending; a linked tile plays only when no
						// request, connection or job is pending.
						if (YouFrameUtils.isEmpty(item.pl_id)) {
							if (mbFindingViewer == false && mnSocketWaitMode != 7) {
								mbGetPlFromPopup = true;
								startSocketThreadJob(7);
							}
						}
						else {
							if (mbPlaylistPlayRequesting || mbFindingViewer || mnSocketWaitMode != 0) {
								DebugLog.elog("skip.. PlayRequesting=" + mbPlaylistPlayRequesting + ", FindingViewer=" + mbFindingViewer + ", mnSocketWaitMode=" + mnSocketWaitMode);
							}
							else {
								mPlaylistId = item.pl_id;
								mbPlaylistPlayRequesting = true;
								startSocketThreadJob(4);
							}
						}
					}
				}
       		});
    	}
    	
    }

    /**
     * Builds a bare tile whose background comes from a switch on lang_index; an index the switch
     * does not match leaves flag empty, and the asset open then fails and is only printed.
     */
    private FrameLayout makeLangItemView2(int idx, int w, int h, int mgnX, int mgnY, float density) {
    	
    	FrameLayout fLayout = null;
    	
    	fLayout = new FrameLayout(getApplicationContext());
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
		params.leftMargin = mgnX;
		params.topMargin = mgnY;
		fLayout.setLayoutParams(params);
    	
		KioskItem item = marKioskItem.get(idx);
		if (item != null) {
			fLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (YouFrameUtils.isEmpty(item.pl_id)) {
						if (mbFindingViewer == false && mnSocketWaitMode != 7) {
							mbGetPlFromPopup = true;
							startSocketThreadJob(7);
						}
					}
					else {
						if (mbPlaylistPlayRequesting || mbFindingViewer || mnSocketWaitMode != 0) {
							DebugLog.elog("skip.. PlayRequesting=" + mbPlaylistPlayRequesting + ", FindingViewer=" + mbFindingViewer + ", mnSocketWaitMode=" + mnSocketWaitMode);
						}
						else {
							mPlaylistId = item.pl_id;
							mbPlaylistPlayRequesting = true;
							startSocketThreadJob(4);
						}
					}
					
				}
			});
			
			String flag = "";
			switch(item.lang_index) {
			case KOR:
				flag = "tablet_JP_US.png";
				break;
			
			case CHN:
				flag = "tablet_JP_KR.png";
				break;
			case JPN:
				flag = "tablet_JP_CN.png";
				break;
			case ENG:
				flag = "tablet_US_JP.png";
				break;
			case FRA:
				flag = "tablet_US_SP_grey.png";
				break;
			case SPA:
				flag = "tablet_US_CN_grey.png";
				break;
			case VET:
				flag = "tablet_US_KR_grey.png";
				break;
			}
			
			setBackgroundAssetImage(fLayout, "kiosk_fonts/" + flag);
			
		}
		
        return fLayout;
    }
    
    /**
     * Inflates kiosk_item, places it by margins inside the parent FrameLayout and fills it from
     * marKioskItem at position idx. Its click logic matches the grid handler.
     */
    private FrameLayout makeLangItemView(int idx, int w, int h, int mgnX, int mgnY, float density) {
    	FrameLayout fLayout = null;
    	LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	fLayout = (FrameLayout)mInflater.inflate(R.layout.kiosk_item, null);
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
		params.leftMargin = mgnX;
		params.topMargin = mgnY;
		fLayout.setLayoutParams(params);
    	
		KioskItem item = marKioskItem.get(idx);
		if (item != null) {
			
			fLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// An empty pl_id starts a list fetch unless a connection attempt is running or
					// a fetch is already pending; otherwise a play is sent only when nothing is
					// pending, and is logged and dropped if something is.
					if (YouFrameUtils.isEmpty(item.pl_id)) {
						if (mbFindingViewer == false && mnSocketWaitMode != 7) {
							mbGetPlFromPopup = true;
							startSocketThreadJob(7);
						}
					}
					else {
						if (mbPlaylistPlayRequesting || mbFindingViewer || mnSocketWaitMode != 0) {
							DebugLog.elog("skip.. PlayRequesting=" + mbPlaylistPlayRequesting + ", FindingViewer=" + mbFindingViewer + ", mnSocketWaitMode=" + mnSocketWaitMode);
						}
						else {
							mPlaylistId = item.pl_id;
							mbPlaylistPlayRequesting = true;
							startSocketThreadJob(4);
						}
					}
					
				}
			});
			
			FrameLayout flo = (FrameLayout)fLayout.findViewById(R.id.flo_flag);
			FrameLayout.LayoutParams floPrms = (FrameLayout.LayoutParams)flo.getLayoutParams();
			floPrms.width = getCurrentVlaue(162, mnWidth);
			// Keeps the flag at a 162:100 ratio, so at a width of 1920 it is 162x100.
			floPrms.height = (int)(100.0f * floPrms.width / 162.0f + 0.5f);
			floPrms.leftMargin = getCurrentVlaue(26, mnWidth);
			flo.setLayoutParams(floPrms);
			// The asset name is built from lang_index; for example JPN (2) gives
			// kiosk_flag_02.png.
			setBackgroundAssetImage(flo, "kiosk_fonts/kiosk_flag_0" + item.lang_index + ".png");
			
			flo = (FrameLayout)fLayout.findViewById(R.id.flo_flag_cover);
			floPrms = (FrameLayout.LayoutParams)flo.getLayoutParams();
			floPrms.width = getCurrentVlaue(162, mnWidth);
			floPrms.height = (int)(100.0f * floPrms.width / 162.0f + 0.5f);
			floPrms.leftMargin = getCurrentVlaue(26, mnWidth);
			flo.setLayoutParams(floPrms);
			
			flo = (FrameLayout)fLayout.findViewById(R.id.flo_lang_text);
			floPrms = (FrameLayout.LayoutParams)flo.getLayoutParams();
			floPrms.width = w;
			floPrms.height = getCurrentVlaue(53, mnWidth);
			floPrms.topMargin = getCurrentVlaue(105, mnWidth);
			flo.setLayoutParams(floPrms);

			TextViewPlus tvp = (TextViewPlus)fLayout.findViewById(R.id.txt_language);
	        // A 53 px label at density 1 gets 53*0.6981 = 37.
	        tvp.setTextSize(floPrms.height * 0.6981f / density);
	        tvp.setGravity(Gravity.CENTER);
	        // The font is chosen by lang_index, with arial as the fallback for every other
	        // language.
	        if (item.lang_index == KOR)
	        	tvp.setAssetFont(getApplicationContext(), "kiosk_fonts/YD_YMJO34.TTF");
	        else if (item.lang_index == CHN)
	        	tvp.setAssetFont(getApplicationContext(), "kiosk_fonts/SimSun.ttf");
	        else if (item.lang_index == JPN)
	        	tvp.setAssetFont(getApplicationContext(), "kiosk_fonts/MsMincho.ttf");
	        else
	        	tvp.setAssetFont(getApplicationContext(), "kiosk_fonts/arial.ttf");
	        tvp.setText(item.pl_title);
			
		}
		
        return fLayout;
    }
    
    private void showGridLayout() {
    }
    
    private void hideGridLayout() {
    }
    
    FrameLayout mfloBellBtn = null;
    FrameLayout mfloGridBody = null;
    private Handler mHandler = new Handler();
    
    private boolean mbGridShowing = false;
    
    /**
     * Hides the two background views; no touch handlers are set here.
     */
    private void BtnTouchEvent() {
    	
    	View v;

    	v = findViewById(R.id.btn_setting_bg);
    	v.setVisibility(View.INVISIBLE);

    	v = findViewById(R.id.btn_home_bg);
    	v.setVisibility(View.INVISIBLE);
    	
    }
    
    //## Network
    
    private void startSocketThreadJob(int nWaitMode) {
    	// The job is posted at once only when an existing thread reports it is ready. Otherwise it
    	// waits in mnSocketWaitMode until onReady posts SOCKET_DO_PENDING_JOB.
    	mnSocketWaitMode = nWaitMode;
    	if (startSocketThread()) {	// Socket is Ready earlier
    		mSocketHandler.sendEmptyMessage(SOCKET_DO_PENDING_JOB);
    	}
    }
    
    /**
     * Returns true only when an existing shared thread has finished its ready check; it reuses or
     * creates the one callback and points the thread at it.
     */
    private boolean startSocketThread() {
        if (mSocketCB == null)
        	mSocketCB = new SocketCallback();
        
		mSocketThread = SocketClientThread.getDefaultSocketThread();
		if (mSocketThread == null) {
			// A new thread counts as one connect attempt and is registered as the process-wide
			// default so onResume and releaseSocketThread can find it. The method returns false
			// because that thread is not ready yet.
			mbFindingViewer = true;
			
			mnConnectTryCnt++;
			DebugLog.elog("startSocketThread() cnt=" + mnConnectTryCnt + ", mnSocketWaitMode=" + mnSocketWaitMode);
			
			mSocketThread = new SocketClientThread(getApplicationContext(), msIPAddress, mnPort);
			mSocketThread.setCallBack(mSocketCB);
			mSocketThread.start();
			SocketClientThread.setDefaultSocketThread(mSocketThread);
			return false;
		} else {
			mSocketThread.setCallBack(mSocketCB);
			// For an existing thread the result is its ready-check flag.
			mSocketReady = mSocketThread.getSocketReadyInitCheckingFinished();
			return mSocketReady;
		}
    }
	
    /**
     * Terminates the shared thread and clears the default reference, the callback and the static
     * ready flag, so the next startSocketThread creates a new thread.
     */
    private void releaseSocketThread() {
    	mSocketThread = SocketClientThread.getDefaultSocketThread();
    	
    	if (mSocketThread != null)
			mSocketThread.TerminateThread();
    	
    	mSocketThread = null;
    	mSocketCB = null;
    	mSocketReady = false;
    	
    	SocketClientThread.setDefaultSocketThread(null);
		SocketClientThread.setSocketReady( mSocketReady );
    }
    
    /**
     * Writes ServerIp and ServerPort; onErrorOccur calls it with an empty address and 0.
     */
    private void saveServerInfo(String ip, int port) {
        SharedPreferences pref = this.getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ServerIp", ip);
        editor.putInt("ServerPort", port);
        editor.commit();
    }
    
    /**
     * Saves only a complete pair, so an empty address or a zero port never overwrites the saved
     * kiosk server.
     */
    private void saveKioskServerInfo()
	{
		if (YouFrameUtils.isEmpty(msIPAddress) == false && mnPort != 0)
		{
	        SharedPreferences pref = this.getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
	        SharedPreferences.Editor editor = pref.edit();
	        editor.putString("KioskServerIp", msIPAddress);
	        editor.putInt("KioskServerPort", mnPort);
	        editor.commit();
		}
	}
    
  	private static final int SOCKET_DO_PENDING_JOB = 1;
  	private static final int SOCKET_RELEASE_SOCKETTHREAD = 10;
    /**
     * Main-thread dispatcher for socket events. While mStopThread is set it drops every message
     * except SOCKET_RELEASE_SOCKETTHREAD, so a connection error still reaches the retry logic,
     * which checks mStopThread itself before reconnecting.
     */
    private Handler mSocketHandler = new Handler() {
	    public void handleMessage(Message msg) {
	        if( (mStopThread == true) && (msg.what != SOCKET_RELEASE_SOCKETTHREAD) ) {
	            return;
	        }

	        if( msg.what == SOCKET_DO_PENDING_JOB ) {
	        	doSocketPendingJob();
	        } 
	        else if (msg.what == 9) {
	        	mbFindingViewer = false;
	        	mnConnectTryCnt = 0;
	        	
	        	if (mSocketThread != null)
	        		mSocketThread.setUsingSocketInActivity(false);
	        	
	        	if( mnSocketWaitMode == 7) {
					startParsingPlList();
				}
				else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_PL_PLAY) {
					mbPlaylistPlayRequesting = false;
					mnSocketWaitMode = 0;
				}
	        }
	        else if (msg.what == SOCKET_RELEASE_SOCKETTHREAD) {
	        	popNetworkConnectDlg();
	        }	
	        else if (msg.what == 11) {
	        	mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_OTHER_CLIENT_DISCONNECT, null, null);
	        } 
	        else if (msg.what == 17) {
	        	popDevicePassword();
	        }
	        else if (msg.what == 16) {
	        	DebugLog.elog("POPUP_FALSE_SEQUENCE_RETRY ===> doSocketPendingJob()");
	        	doSocketPendingJob();
	        } 
	    }
	};
	
	/**
	 * Does nothing when mode is 0 or no thread exists. Before a list fetch every pl_id is cleared,
	 * so all tiles count as unlinked until parsing fills them again.
	 */
	public void doSocketPendingJob() {
    	if( mnSocketWaitMode != 0 && mSocketThread != null) {
        	{
        		if( mnSocketWaitMode == 7) {
        			for (int i = 0; i < marKioskItem.size(); i++) {
        				KioskItem item = marKioskItem.get(i);
        				if (item != null) {
							item.pl_id = null;    					
        				}
        			}
        			
        			// Marks the socket as in use here until message 9 sets it back to false.
        			mSocketThread.setUsingSocketInActivity(true);
        			mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE_PLAYLIST_XML, null, null);
        		}
        		else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_PL_PLAY) {
        			mSocketThread.setUsingSocketInActivity(true);
        			mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_PLAY_TEMPLATE_PLAYLIST, mPlaylistId, null);
        		}
        	}
    	}
    }
	
    public void popNetworkConnectDlg() {
    	
    	// Retries at most while the try count is 2 or less; after that no reconnect is scheduled
    	// and the connect state is cleared so a new tap can start again.
    	if (mnConnectTryCnt > 2) {
    		mbFindingViewer = false;
    		mbPlaylistPlayRequesting = false;
    		mnSocketWaitMode = 0;
    		mnConnectTryCnt = 0;
    		return;
    	}
    	if (mnConnectTryCnt <= 2) {
    		
    		DebugLog.elog("popNetworkConnectDlg() cnt=" + mnConnectTryCnt + ", mnSocketWaitMode=" + mnSocketWaitMode);
    		
    		// retry the connection after a second
    		m_ParsingHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					if( mStopThread == false) {
	                    // A wait mode of 0 falls back to a list fetch.
	                    startSocketThreadJob( mnSocketWaitMode == 0 ? 7 : mnSocketWaitMode );
	                }						
				}
    		}, 1000); 
    	}
    }
    
    /**
     * Asks for the device password in a dialog built from popup_title and popup_body_edit layouts;
     * the answer either triggers a password check on the current thread or tears the thread down.
     */
    public void popDevicePassword() {
        
    	LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if( tvTitle != null ) {
			 tvTitle.setText( R.string.password);
		}

    	LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_edit, null);
    	final EditText edName = (EditText) loBody.findViewById(R.id.popup_edit);
		if( edName != null ) {
			String strTitle = getResources().getString(R.string.type_password);
			edName.setHint( strTitle );
			edName.setText( "" );
		}
    	
    	new AlertDialog.Builder(this)
    	.setCustomTitle( loTitle )
    	.setView( loBody )
    	.setPositiveButton( getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			
    			String password = null;
    			if( edName != null ) {
    				password = edName.getText().toString();    				
    			}
    			
    			if (mSocketThread != null && password != null && password.length() > 0) {
    			
		    		// The password is stored under "Password_" followed by the saved
		    		// LastPasswordQuery value.
		    		SharedPreferences pref = KioskActivity.this.getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
		    		String query = pref.getString( "LastPasswordQuery", "" );
		    		// Save PassWord
		    		SharedPreferences.Editor editor = pref.edit();
		    		editor.putString( "Password_"+query, password );
		    		editor.commit();
	
		    		// Request Reconnect
    				mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_PASSWORD_CHECK, null, null);
    			} 
    			else {
	    			
	    			// With no thread or an empty password, the connection is released instead of
	    			// retried.
	    			releaseSocketThread();
    			}
			}
    	} )
    	.setNegativeButton( getResources().getString (R.string.cancel), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			
    			releaseSocketThread();
			}
    	} )
    	.show();
    	
    }
    
    // Parsing list thread
    private void startParsingPlList() {
    	// Parses on a worker thread; the wait mode is cleared only after onParsingThread returns,
    	// so tap guards that test for mode 7 keep refusing new fetches until then.
    	Thread thread = new Thread( new Runnable() { 
			@Override 
			public void run() {
				onParsingThread();
				mnSocketWaitMode = 0;
		    }	
		} );
  		thread.start();
    }
    
    private void onParsingThread() {
    	// The list is read from PlaylistList.xml under the SlideTagManager storage path.
    	String sdCardPath = SlideTagManager.getInstance().getStoragePath();
    	String path = sdCardPath + "/YouFrameDevice/PlayList/" + "PlaylistList.xml";
    	
    	PlaylistListParser parser = new PlaylistListParser();
    	// If the parse fails every pl_id stays null from doSocketPendingJob, so the handler shows
    	// its toast.
    	if(parser.Parse(path) == true) {
	    	ArrayList<PlaylistListItem> arData = parser.getPlayListItemDataList();
	    	for (int i = 0; i < arData.size(); i++) {
	    		PlaylistListItem data = arData.get(i);
	    		if (data != null)
	    		{
	    			// Names that map to no tile give -1 and are skipped; a later entry for the
	    			// same language overwrites an earlier one.
	    			int idx = getKioskIndex(data.strPlayListName);
	    			if (idx != -1 && idx < marKioskItem.size()) {
	    				KioskItem item = marKioskItem.get(idx);
	    				if (item != null) {
	    					item.pl_id = data.strPlayListID;
	    				}
	    			}
	    		}
	    	}
    	}
    	
    	// Message 2 is sent whether or not the parse succeeded.
    	m_ParsingHandler.sendEmptyMessage(2);
    }
    
    // Maps a playlist name to its position in marKioskItem
    private int getKioskIndex(String title) {
    	int idx = -1;
    	if (YouFrameUtils.isEmpty(title) == false)
    	{
    		try {
		    	if (title.equalsIgnoreCase("Korean") || title.equalsIgnoreCase("Korea"))
		    		idx = 0;
		    	else if (title.equalsIgnoreCase("Chinese") || title.equalsIgnoreCase("China"))
		    		idx = 2;
		    	else if (title.equalsIgnoreCase("Japanese") || title.equalsIgnoreCase("Japan"))
		    		idx = 4;
		    	else if (title.equalsIgnoreCase("English") || title.equalsIgnoreCase("United States"))
		    		idx = 1;
		        else if (title.equalsIgnoreCase("French") || title.equalsIgnoreCase("France"))
		        	idx = 3;
		        else if (title.equalsIgnoreCase("Spanish") || title.equalsIgnoreCase("Spain"))
		        	idx = 5;
		        else if (title.equalsIgnoreCase("Vietnamese") || title.equalsIgnoreCase("Vietnam"))
		        	idx = 6;
    		}
    		catch(Exception e) {
    			DebugLog.elog("getKioskIndex() " + title + ", " + e.toString());
    		}
    	}
    	
    	return idx;
    }
    
    // Parsing done..
    private Handler m_ParsingHandler = new Handler() {
    	
        // Runs on the main thread after parsing, refreshes the adapter and warns when any tile is
        // still unlinked.
        public void handleMessage(Message msg) {
        	if (mStopThread == true)
        		return;
        	
        	if (msg.what == 2)
        	{
        		if (mBreadAdapter != null)
        			mBreadAdapter.notifyDataSetChanged();
        		
        		mbGetPlFromPopup = false;
        		
        		// A single tile with a null pl_id is enough to show the toast.
        		boolean bFound = false;
        		for (int i = 0; i < marKioskItem.size(); i++) {
        			KioskItem item = marKioskItem.get(i);
    				if (item != null) {
    					if (item.pl_id == null) {
    						bFound = true;
    						break;
    					}
    				}
        		}
        		
        		if (bFound) {
        			String info = "연결된 뷰어의 언어별 재생목록을 확인하세요.";
    		        // A duration of 0 is Toast.LENGTH_SHORT.
    		        Toast.makeText(KioskActivity.this.getApplicationContext(), info, 0).show();
        		}
        	}
        }   
    };
    
    /**
     * Grid adapter over the activity's marKioskItem list, so addItem changes that same list. Each
     * cell shows an image chosen by whether the item has a playlist.
     */
    class BreadPopupAdapter extends BaseAdapter{
        
        Context context;
        LayoutInflater inflater;
        
        int rectW, rectH, rectMgn;
        
        public BreadPopupAdapter(Context con, int w, int h, int mgn) {
          context = con;
          inflater = (LayoutInflater) context.
                      getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          
          rectW = w;
          rectH = h;
          rectMgn = mgn;
        }
        
        public int getCount(){
            return marKioskItem.size();
        }
        
        public void addItem(KioskItem item) {
          marKioskItem.add(item);
        }
        
        public Object getItem(int position){
            if (position < 0 || position >= marKioskItem.size())
            	return null;
            return marKioskItem.get(position);
        }
        
        public long getItemId(int position){
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent){
        	
    		FrameLayout fLayout0 = new FrameLayout(context);
    		
        	FrameLayout fLayout = new FrameLayout(context);
        	// The inner frame is the tile size plus the margin, and the image fills rectW by rectH
        	// at its top-left, leaving the margin as spacing.
        	FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(rectW + rectMgn, rectH + rectMgn);
        	fLayout.setLayoutParams(param);
        	
            KioskItem item = (KioskItem)getItem(position);
            
            ImageView iv = new ImageView(context);
            fLayout.addView(iv, new FrameLayout.LayoutParams(rectW, rectH));
            
            // Linked items show a bread image, with a separate one for CHN; unlinked or
            // out-of-range positions show the empty image.
            if (item != null && YouFrameUtils.isEmpty(item.pl_id) == false) {
            	
            	String filename = "kiosk_fonts/";
            	if (item.lang_index == KioskActivity.CHN)
            		filename += "pb15_bread_02.png";
            	else
            		filename += "pb15_bread_01.png";
            	setAssetImage(iv, filename);
            }
            else {
            	setAssetImage(iv, "kiosk_fonts/pb15_bread_empty.png");
            }
            
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            
            if (fLayout != null)
            	fLayout.setId(position);
            
            fLayout0.addView(fLayout);
            
            return fLayout0;
          }
       }
    
    BreadPopupAdapter mBreadAdapter;
    
    /**
     * Socket events for this activity; state changes that drive views or further jobs are passed
     * to mSocketHandler as messages.
     */
    private class SocketCallback implements SocketClientThread.CallBack {
		/**
		 * Clears the connect state, publishes the ready flag and saves the thread's server address
		 * both as the kiosk server and as ServerIp/ServerPort before posting the pending job.
		 */
		public void onReady() {
			
			mbFindingViewer = false;
        	mnConnectTryCnt = 0;
        	
			  mSocketReady = true;
			  SocketClientThread.setSocketReady( mSocketReady );
			  
			  String ipAddress = mSocketThread.getServerIpAddress();
			  int port = mSocketThread.getServerPort();
			  if (YouFrameUtils.isEmpty(ipAddress) == false && port != 0) {
				  msIPAddress = ipAddress;
				  mnPort = port;
				  
				  saveKioskServerInfo();
				  saveServerInfo(msIPAddress, mnPort);
			  }
				  
			  mSocketHandler.sendEmptyMessage( SOCKET_DO_PENDING_JOB );
	    }
	  
	    public void onUploadProgress(int cur, int total) {
	    }
	  
		public boolean onReturnValue(int cmd, Object value) {
			
			boolean bRet = true;
			
			DebugLog.log("onReturnValue [" + cmd + "]");
			
	    	// An XML response counts only while a list fetch is pending.
	    	if (cmd == CommandType.COMMAND_RESPONSE_SERVER_TEMPLATE_PLAYLIST_XML) {
	    		
	    		if( mnSocketWaitMode == 7) {
    			
	    			mSocketHandler.sendEmptyMessage(9);
	    		}
	    	}
	    	else if (cmd == CommandType.COMMAND_RESPONSE_PLAY_TEMPLATE_PLAYLIST) {
	    		if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_PL_PLAY) {
	    			// An ack of 1 means success; any other value is only logged, and
	    			// mbPlaylistPlayRequesting and the wait mode stay set.
	    			int nAck = ( (Integer)value );
	        		if( nAck != 1 ) {
	        			DebugLog.elog("onReturnValue() COMMAND_RESPONSE_PLAY_TEMPLATE_PLAYLIST Failed " + nAck );
	        		} 
	        		else {
	        			mSocketHandler.sendEmptyMessage(9);
	        		}
	    		}
	    	}
	    	else if (cmd == CommandType.COMMAND_SERVER_SCREEN_SWITCHING_END) {
	    		
	    		if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_PL_PLAY) {
	    			
	    			DebugLog.elog("onReturnValue() COMMAND_SERVER_SCREEN_SWITCHING_END !!!! => Retry" );
	    			
	    			mSocketHandler.sendEmptyMessage(SOCKET_DO_PENDING_JOB);
	    		}
	    	}
	    	else if (cmd != CommandType.COMMAND_RESPONSE_PLAYING_PLAYLIST_ID) {
	    		bRet = false;
	    	}
	    	
			return bRet;
		}

		/**
		 * Tears down the thread and clears ServerIp/ServerPort while KioskServerIp/Port and the
		 * fields stay set, so the retry from popNetworkConnectDlg reconnects to the same address.
		 */
		public void onErrorOccur(int errno) {
			DebugLog.log("onErrorOccur [" + errno + "]");
			  
			  releaseSocketThread();
			  saveServerInfo("", 0);
			  mSocketHandler.sendEmptyMessage(SOCKET_RELEASE_SOCKETTHREAD);
	    }

		/**
		 * Maps popup codes 0, 6 and 4 to messages 11, 17 and 16; popup 1 posts message 12.
		 */
		public void onPopupNotify(int popup) {
	        if( popup == 0 ) {
	        	mSocketHandler.sendEmptyMessage(11);
	        }
	        else if( popup == 1 ) {
	        	mSocketHandler.sendEmptyMessage(12);
	        }
	        else if( popup == 6 ) {
	        	mSocketHandler.sendEmptyMessage(17);
	        }
	        else if( popup == 4 ) {
	        	mSocketHandler.sendEmptyMessage(16);
	        }
		}

		@Override
		public void onDownloadProgress(int cur, int total) {
		}

		@Override
		public void onTransmissionComplete() {
		}

		@Override
		public void onAllTransmissionComplete() {
		}
	}
}
