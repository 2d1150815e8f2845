/*
 * Runs the app's home screen. It sizes a logo column and a two-column grid of four menu tiles from
 * the display metrics, opens local editor screens directly, and drives a socket connection to a
 * remote playback device before opening the playlist, schedule or presentation screens. A tap on a
 * device-backed item sets mnSocketWaitMode and starts or reuses the process-wide
 * SocketClientThread. SocketCallback then answers each device response by issuing the next request
 * or by posting a numbered message to mSocketHandler, which shows dialogs and, on message 9, opens
 * the screen for the current mode. mnSocketWaitMode, mbSlidePlaying and the two popup flags are
 * the state these paths share, and onPause resets the mode so late responses cannot navigate. A
 * separate thread downloads a version file and stores the viewer version string in shared
 * preferences.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.TextViewPlus;
import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.network.TransferSocketManager;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameDefine;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class YouFrameDeviceActivity extends Activity {
	public static final String TAG = "YouFrameDeviceActivity";
	/**
	 * Overwritten in versionRefresh with the installed package's versionName, cut at its first
	 * "t"; this literal remains only if that package lookup throws.
	 */
	public static String mVersionInfo = "1.22.0220";
	private IntroItemAdapter mAdapter;
	private GridView mGridView;
	private Display mDisplay;
    private String mLocale;
    /**
     * Pixel height of the logo image box, computed once in onCreate and reused after a language
     * change to rescale the version and presentation labels.
     */
    private int mlo_height;
    private TextViewPlus mtvPresentation;
    private TextViewPlus mtvSync;
	
	/**
	 * Set in onPause and cleared in onResume; while it is set, mSocketHandler drops every message
	 * except 10.
	 */
	private boolean mStopThread = false;
	/**
	 * Makes the kill_intro broadcast go out on the first onResume of this instance only.
	 */
	private boolean mIntroReleased = false;
	
	/**
	 * Local handle on the process-wide default socket thread; onResume, startSocketThread and
	 * releaseSocketThread each refresh it from SocketClientThread.getDefaultSocketThread().
	 */
	private SocketClientThread mSocketThread = null;
	private SocketCallback mSocketCB = null;
	/**
	 * Kept equal to the static flag passed to SocketClientThread.setSocketReady; onReady sets both
	 * to true and releaseSocketThread sets both to false.
	 */
	private boolean mSocketReady = false;
	/**
	 * Language code stored under LanguageCode; 0 means none is stored yet, and onCreate then
	 * resolves one and saves it.
	 */
	private int mnLanguageCode = 0x0000;
	/**
	 * Last known device address and port: loaded from preferences, replaced by activity results
	 * and by onReady, and reset to "" and 0 by onErrorOccur.
	 */
	private String msIPAddress = "";
	private int mnPort = 0;
	private int mnSocketWaitMode = 0; // 0: none, 7: playlist, 8: schedule, 9: presentation, 14: connect & exit
	/**
	 * Together with mbProceedSubMenu this defers navigation: while the viewer-update popup is
	 * open, message 9 only sets mbProceedSubMenu, and the popup's OK button then opens the screen.
	 * startSocketThread resets both flags.
	 */
	private boolean mbUpdatePopupShowing = false;
	private boolean mbProceedSubMenu = false;
	/**
	 * Playback state last applied to the presentation button; onReturnValue compares it with the
	 * thread's current state so message 8 is posted only when the state changes.
	 */
	private boolean mbSlidePlaying = false;
	private Button mvideoBtn = null;
	private Button mfontBtn = null;
	private Button mpresentationBtn = null;
	
	/**
	 * True when the effective locale's ISO3 language is "kor"; it selects the Korean font scale,
	 * the single-line tile titles and the Korean support link, and is passed to SlideTagManager.
	 */
	boolean mbKor = false;
	
	private BroadcastReceiver mBroadcast = null;
	/**
	 * Chooses the slide-in animation in OnSubMenu; stays false unless the rotation check in
	 * onCreate returns 1 or 3.
	 */
	private boolean mbLandscape = false;
	private VersionCheckThread mVersionCheckThread = null;
    private TransparentProgressDlg mBusyUiDlg;
    /**
     * Busy indicator: message 1 shows the transparent progress dialog and message 2 dismisses it.
     * Every mSocketHandler branch that ends a device wait sends 2 first, and onPause dismisses the
     * dialog directly.
     */
    private Handler m_BusyUiHandler = new Handler(){
          @Override
          public void handleMessage(android.os.Message msg) {
              if(msg.what == 1) // show busy ui
              {
                  // If the dialog is cancelled the listener does nothing, so any socket job in
                  // progress keeps running.
                  mBusyUiDlg = TransparentProgressDlg.show(R.style.style_trans_prog_dlg, YouFrameDeviceActivity.this, "", "", true, true, new DialogInterface.OnCancelListener() {
	    				@Override
	    				public void onCancel(DialogInterface dialog) {
	    				}
                  });
              }
              else if(msg.what == 2) // dismiss busy ui
              {
                  // The null check makes a second dismiss message do nothing, and clearing the
                  // field lets the next show create a fresh dialog.
                  if(mBusyUiDlg != null)
                  {
                	  mBusyUiDlg.dismiss();  
                	  mBusyUiDlg = null;
                  }
              }
          }
    };
	
	/**
	 * Main-thread dispatcher for socket events. Messages 1 and 16 run doSocketPendingJob, 8
	 * refreshes the presentation button, and 9 ends a wait and opens the screen for
	 * mnSocketWaitMode. Messages 10, 11, 12, 13 and 17 hide the busy dialog, then show the
	 * connection, existing-client, viewer-update, no-playing-item or password popup.
	 */
	private Handler mSocketHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// while paused only the network connect issue popup is handled
			if (mStopThread == true && msg.what != 10)
				return;
			
			if (msg.what == 1) {
				doSocketPendingJob();
			}
			else if (msg.what == 8) {
				updatePresentationBtnUi();
			}
			else if (msg.what == 9) {
				m_BusyUiHandler.sendEmptyMessage(2);
				// Hands the socket back for general use now that this activity's request chain has
				// finished; doSocketPendingJob set the flag to true when the chain began.
				if (mSocketThread != null)
					mSocketThread.setUsingSocketInActivity(false);
				// Wait modes map to OnSubMenu indices: 7 gives 2 (playlists), the schedule mode
				// gives 3, the presentation mode gives 4, and 14 gives 5.
				if (mbUpdatePopupShowing == false) {
					if (mnSocketWaitMode == 7)
						OnSubMenu(2); // slide playlist
					else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_SCHEDULE)
						OnSubMenu(3); // schedule
					else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_PRESENTATION)
						OnSubMenu(4); // presentation
					else if (mnSocketWaitMode == 14) {
						OnSubMenu(5);
					}
				}
				else {
					// The update popup is still open, so the navigation is recorded here and
					// carried out by that popup's OK button.
					mbProceedSubMenu = true;
				}
			}
			else if (msg.what == 10) {
				m_BusyUiHandler.sendEmptyMessage(2);
				// This branch is allowed through even while paused. The dialog offers to pick
				// another device; onErrorOccur releases the socket thread separately.
				popNetworkConnectDlg();
			}
			else if (msg.what == 11) {
				m_BusyUiHandler.sendEmptyMessage(2);
				popExistingClientDlg();
			}
			else if (msg.what == 12) {
				m_BusyUiHandler.sendEmptyMessage(2);
				popViewerUpdate();
			}
			else if (msg.what == 17) {
				m_BusyUiHandler.sendEmptyMessage(2);
				popDevicePassword();
			}
			else if (msg.what == 13) {
				m_BusyUiHandler.sendEmptyMessage(2);
				popNoPlayingItem();
			}
			else if(msg.what == 16)
			{
				// Posted when the thread reports a false connect sequence (popup type 4); the
				// pending job is reissued with the unchanged wait mode.
				DebugLog.elog("POPUP_FALSE_SEQUENCE_RETRY ===> doSocketPendingJob()");
				doSocketPendingJob();
			}
		}
	};
	
	/**
	 * Builds the whole screen. It resolves the language, derives every layout size from the
	 * display metrics, and wires the buttons and grid. It then starts template loading and the
	 * version check. On first launch it opens the quick guide and leaves the one-time update
	 * popups to onActivityResult.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		DebugLog.ilog("onCreateMax Heap: " + YouFrameUtils.getMaxHeapMemory() + " MB");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // On API levels 11 to 13 the main thread's StrictMode policy permits everything, so disk
        // or network work on it is not flagged.
        if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 13) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        //
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", 0); // 0 - for private mode
		SharedPreferences.Editor editor = pref.edit();
		//
		msIPAddress = pref.getString("ServerIp", "");
		mnPort = pref.getInt("ServerPort", 0);
		new SocketClientThread();
		// The shared transfer-socket manager is initialised with the application context;
		// onDestroy closes all of its sockets.
		TransferSocketManager tsm = TransferSocketManager.getInstance();
		tsm.init(getApplicationContext());
		//
		mnLanguageCode = pref.getInt("LanguageCode", 0x0000); 
		// A stored value of 0 means no language has been chosen; the resolved code is committed
		// below, so later launches skip this block.
		if (mnLanguageCode == 0x0000) {
			mLocale = Locale.getDefault().getISO3Language();
			if ("102".equals("102")) { // product code 102
				mnLanguageCode = 0x0409; // english
			} 
			else {
				// check language
				if (mLocale.equals("kor"))
					mnLanguageCode = 0x0412; // korean
				else if (mLocale.equals("zho"))
					mnLanguageCode = 0x0804; // chinese
				else if (mLocale.equals("jpn"))
					mnLanguageCode = 0x0411; // jpn
				else if (mLocale.equals("tha"))
					mnLanguageCode = 0x041e; // thailand
				else if (mLocale.equals("spa"))
					mnLanguageCode = 0x040a; // spanish
				else
					mnLanguageCode = 0x0409; // default english
			}
			editor.putInt("LanguageCode", mnLanguageCode);
			editor.commit();
		}
		// The language is applied before any string is loaded, so every getString call below uses
		// it; mLocale and mbKor are then read from Locale.getDefault() after this call.
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), mnLanguageCode);
		mLocale = Locale.getDefault().getISO3Language();
        mbKor = mLocale.equals("kor");

		// auto lock disable
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		if (bAutoLockDisable == true) 
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //
        mDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        mDisplay.getMetrics(metrics);
        //
		Display display = getWindowManager().getDefaultDisplay();
		// Rotations 1 and 3 are treated as landscape and 2 and 4 as portrait; any other value
		// leaves mbLandscape at its initial false.
		int rotation = YouFrameUtils.getRealRotation(display.getRotation(), getResources().getConfiguration());
		if (rotation == 1 || rotation == 3)
			mbLandscape = true;
		else if (rotation == 2 || rotation == 4)
			mbLandscape = false;
		//
		int nGridRectWidth = (int)(metrics.widthPixels * 0.79f + 0.5f);
		int nLogoRectWidth = metrics.widthPixels - nGridRectWidth;
		// Usable height is the screen height minus 42 dp converted to pixels; at densityDpi 240
		// that is 42 * 1.5 + 0.5 = 63.5, so 63 px, and an 800 px screen leaves 737 px.
		int nRectHeight = metrics.heightPixels - (int)(42.0f * (metrics.densityDpi/(float)DisplayMetrics.DENSITY_DEFAULT) + 0.5f);
		//
        FrameLayout fLayout = (FrameLayout)findViewById(R.id.lo_center);
        fLayout.setPadding((int)(nGridRectWidth * 0.03f + 0.5f), 0, 0, 0);
        //
        FrameLayout fLayout1 = (FrameLayout)findViewById(R.id.flo_body_grid);
        FrameLayout.LayoutParams floPrms = (FrameLayout.LayoutParams)fLayout1.getLayoutParams();
        // The grid body loses 6% of its column width and 10% of the height, then gains 3 px back,
        // and sits 5% down. With 1011 and 737 it is 1011 - 61 = 950 wide, 737 - 74 + 3 = 666 tall,
        // with a 37 px top margin.
        floPrms.width = nGridRectWidth - (int)(nGridRectWidth * 0.06f + 0.5f);
        floPrms.height = nRectHeight - (int)(nRectHeight * 0.10f + 0.5f)+3;
        floPrms.leftMargin = 0;
        floPrms.topMargin = (int)(nRectHeight * 0.05f + 0.5f);
        fLayout1.setLayoutParams(floPrms);
        //
		FrameLayout fLayout2 = (FrameLayout)findViewById(R.id.flo_logo_bg_pd);
		// The logo column is padded to start at the grid width less 3%; for a 1011 px grid that is
		// 1011 - 30 = 981 px from the left.
		fLayout2.setPadding(nGridRectWidth - (int)(nGridRectWidth * 0.03f + 0.5f), 0, 0, 0);
		//
		FrameLayout fLayout3 = (FrameLayout)findViewById(R.id.flo_logo_bg);
		fLayout3.setBackgroundResource(R.drawable.introview_logo_bg);
		//
		int gapW = (int)(nLogoRectWidth * 0.10f + 0.5f);
		int gapB = (int)(nRectHeight * 0.05f + 0.5f);
		int nSize = (int)(nLogoRectWidth * 0.38f + 0.5f);
		int nHeightBtm = (int)(nSize * 92.0f / 102.0f + 0.5f);
		int nWidthTxt = nLogoRectWidth - gapW - nSize - gapW;
		int nHeightTxtMax = nRectHeight - gapB - nHeightBtm;
		int logoLeft = (int)(nLogoRectWidth * 0.17f + 0.5f);
		int logoWidth = (int)(nLogoRectWidth * 0.73f + 0.5f);
		int logoHeight = (int)(logoWidth * 415.0f / 196.0f + 0.5f);
		int logoHeightUp = (int)((nHeightTxtMax - logoHeight) * 0.6f + 0.5f);
		//
		int lo_width = (int)(nLogoRectWidth * 0.8786611f);
		mlo_height = (int)(nLogoRectWidth * 0.8786611f * 0.44761905f);
		FrameLayout fLayout4 = (FrameLayout)findViewById(R.id.llo_logo_img_pd);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)fLayout4.getLayoutParams();
		// pw centres the logo: (269 - 236) / 2 = 16.5, truncated to 16. ph places it vertically at
		// about 31% of the logo height, 32 px for a 105 px logo.
		int pw = (int)((nLogoRectWidth - lo_width)/2.0f);  
		int ph = (int)(mlo_height * 0.30851063f);
        fLayout4.setPadding(pw, ph, 0, 0);
		
		FrameLayout fLayout5 = (FrameLayout)findViewById(R.id.llo_logo_img);
		FrameLayout.LayoutParams floPrms_logo = (FrameLayout.LayoutParams)fLayout5.getLayoutParams();
		floPrms_logo.width = lo_width;
		floPrms_logo.height = mlo_height;
		int nId = R.drawable.youframe_logo;
		
		if ("102".equals("102")) 
        	nId = R.drawable.vgs_logo_main;

		fLayout5.setBackgroundResource(nId);
		fLayout5.setLayoutParams(floPrms_logo);
		//
		FrameLayout fLayout6 = (FrameLayout)findViewById(R.id.llo_logo_ver_pd);
		// The version label is padded to start right under the logo (mlo_height + ph) and is kept
		// 1.4 times the side gap from the right edge.
		fLayout6.setPadding(0, mlo_height + ph, (int)(pw*1.4f), 0);
		
		FrameLayout layout1 = (FrameLayout)findViewById(R.id.llo_logo_ver_bg);
		versionRefresh();

		// Button sizes for a 269 px column: width 229, height 85, bottom padding 46, left padding
		// 20, gap 17. The presentation button sits 46 px above the bottom and the sync button one
		// button height plus the gap higher, at 148 px.
		int btn_width = (int)(nLogoRectWidth * 0.8535565f);
		int height =  (int)(btn_width*0.37254903f);
		int pa_bom = (int)(height*32.0f/58.0f);
		int le_pa = (int)((nLogoRectWidth - btn_width)/2.0f);
		int btn_side = (int)(height*12.0f/58.0f);
		int side =btn_side + height ;
		FrameLayout fLayout7 = (FrameLayout)findViewById(R.id.llo_presentation_btn_pd);
		fLayout7.setPadding(le_pa, 0, 0, pa_bom);
		
		FrameLayout fLayout8 = (FrameLayout)findViewById(R.id.llo_presentation_btn_bg);
 		floPrms = (FrameLayout.LayoutParams)fLayout8.getLayoutParams();
 		floPrms.width = btn_width;
		floPrms.height = height;
		fLayout8.setLayoutParams(floPrms);
		//
		FrameLayout fLayout9 = (FrameLayout)findViewById(R.id.llo_sync_btn_pd);
		fLayout9.setPadding(le_pa, 0, 0, pa_bom + side);
		
		FrameLayout fLayout10 = (FrameLayout)findViewById(R.id.llo_sync_btn_bg);
 		floPrms = (FrameLayout.LayoutParams)fLayout10.getLayoutParams();
 		floPrms.width = btn_width;
		floPrms.height = height;
		fLayout10.setLayoutParams(floPrms);		
 		//
		mainSubMenuText(mlo_height, mDisplay);
		//
        mfontBtn = (Button) findViewById(R.id.btn_sync);
        // The sync (font) button is hidden but still wired; its click handler is the R.id.btn_sync
        // case in OnClickMenuBtn.
        mfontBtn.setVisibility(View.INVISIBLE);
        // Both touch listeners switch label colour and background on press and restore them on
        // release. Returning false leaves the event unconsumed, so the button's normal click
        // handling still runs.
        mfontBtn.setOnTouchListener(new View.OnTouchListener(){
        	  public boolean onTouch(View v, MotionEvent event) {
        	    final int action = event.getAction();
        	    if (action == MotionEvent.ACTION_DOWN) {
        	    	mtvSync.setTextColor(0xff0973B7);
        	    	mfontBtn.setBackgroundResource(R.drawable.font_en_sbtn);
        	    } else if (action == MotionEvent.ACTION_UP) {
        	    	mtvSync.setTextColor(0xff808080);
        	    	mfontBtn.setBackgroundResource(R.drawable.font_en_btn);
        	    }
        	    return false;
        	  }
        });
        mpresentationBtn = (Button) findViewById(R.id.btn_presentation);
        mpresentationBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.presentation_en_btn));
        mpresentationBtn.setOnTouchListener(new View.OnTouchListener(){
      	  public boolean onTouch(View v, MotionEvent event) {
      	    final int action = event.getAction();
      	    if (action == MotionEvent.ACTION_DOWN) {
      	    	mtvPresentation.setTextColor(0xff0973B7);
      	    	mpresentationBtn.setBackgroundResource(R.drawable.presentation_en_sbtn);
      	    } else if (action == MotionEvent.ACTION_UP) {
      	    	mtvPresentation.setTextColor(0xff808080);
      	    	mpresentationBtn.setBackgroundResource(R.drawable.presentation_en_btn);
      	    }
      	    return false;
      	  }
        });
        // The presentation button is disabled unless a socket thread already exists and reports a
        // playing slide.
        updatePresentationBtnUi();
        //        
        mGridView = (GridView) findViewById(R.id.intro_body_grid);
        // The adapter receives the grid column size and screen density so each tile can size
        // itself in IntroItemView.building.
        mAdapter = new IntroItemAdapter(this, nGridRectWidth, nRectHeight, metrics.density);
        // Item indices match grid positions 0 to 3; the click listener, getView's layout choice
        // and the language refresh loop in onActivityResult all rely on this order.
        mAdapter.addItem(new IntroItem(0, R.string.new_slide, getString(R.string.new_slide)));
        mAdapter.addItem(new IntroItem(1, R.string.content_manager, getString(R.string.content_manager)));
        mAdapter.addItem(new IntroItem(2, R.string.playlist_management, getString(R.string.playlist_management)));
        mAdapter.addItem(new IntroItem(3, R.string.schedule, getString(R.string.schedule)));
        //
        mGridView.setNumColumns(2);
        mGridView.setAdapter(mAdapter);
        //
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Positions 0 and 1 open local screens at once. Positions 2 and 3 need the device
            	// first and start the socket job with wait modes 7 and 8.
            	if(position == 0 || position == 1) {
            		OnSubMenu(position);
            	}
            	else if(position == 2)
            		startSocketThreadJob(7);
            	else if(position == 3)
            		startSocketThreadJob(8);
            }
        });
        //
        final SlideTagManager slideTagManager = SlideTagManager.getInstance();
        slideTagManager.init(getApplicationContext());
		slideTagManager.mActiveActivity = this;
		slideTagManager.SetKor(mbKor);
		new Thread(new Runnable() {
	        @Override
	        public void run() {
	        	slideTagManager.loadTmpltTypeData();
	        }
	    }).start();
		
        // On first launch the quick guide opens with request code 1537 and the two update popups
        // move to onActivityResult. On later launches each popup is offered at most once, guarded
        // by its own preference flag.
        boolean bQGPlayed = pref.getBoolean("QuickGuideLaunched", false);
		if (bQGPlayed == false) {
			// play quick guide
			editor.putBoolean("QuickGuideLaunched", true); 
			editor.commit();
        	Intent intentQG = new Intent(getBaseContext(), QuickGuideActivity.class); 
        	startActivityForResult(intentQG, 1537);
		}		
		else {
			boolean bSchedPresUpdatePopup = pref.getBoolean("SchedPresUpdatePopup", false); 
			if (bSchedPresUpdatePopup == false) {
				editor.putBoolean("SchedPresUpdatePopup", true);
				editor.commit();
				// Offers the update message if the installed major version is below 1 or its minor
				// number is at most 9; see popUpdateAfterCheckVer.
				popUpdateAfterCheckVer(1, 9);
			}
			//
			boolean bSectionUpdatePopup = pref.getBoolean("SectionUpdatePopup", false); 
			if (bSectionUpdatePopup == false) {
				editor.putBoolean("SectionUpdatePopup", true); 
				editor.commit();
				popUpdateAfterCheckVer(1, 30);
			}
		}
		//
		mVersionCheckThread = new VersionCheckThread();
		mVersionCheckThread.start();

	
    }
	/**
	 * Text size is 18/94 of the logo height in pixels, divided by density because
	 * setTextSize(float) takes scaled units; 105 px at density 1.5 gives 105 * 18 / 94 / 1.5 ≈
	 * 13.4.
	 */
	private void mainSubMenuText(int lo_height, Display display){
		DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float textSize = (float)(lo_height*18.0f/94.0f/metrics.density);

        mtvPresentation = (TextViewPlus)findViewById(R.id.tv_presentation);
        mtvPresentation.setTextSize(textSize);
        mtvPresentation.setText(getString(R.string.presentation));
	}
    
	/**
	 * Tears down in order: the broadcast receiver if one is registered, then the shared socket
	 * thread, which is terminated and forgotten, then every transfer socket.
	 */
	@Override
	protected void onDestroy() {
		if (mBroadcast != null) {
			unregisterReceiver(mBroadcast);
			mBroadcast = null;
		}
		//
		releaseSocketThread();
		TransferSocketManager tsm = TransferSocketManager.getInstance();
		tsm.closeAllSocket();
		
		super.onDestroy();
	}
	
	/**
	 * Raises mStopThread so mSocketHandler ignores everything except message 10, and resets the
	 * wait mode to 0. A response that arrives later then only refreshes the presentation button
	 * instead of opening a screen.
	 */
	@Override
	protected void onPause() {
        if(mBusyUiDlg != null)
       	{
           mBusyUiDlg.dismiss();  
           mBusyUiDlg = null;
       	}
        mStopThread = true;
        mnSocketWaitMode = 0;
        
		super.onPause();
	}

	/**
	 * Reattaches to the process-wide socket thread. It reuses mSocketCB if this activity already
	 * has one, or creates one when a thread exists without it, then refreshes the presentation
	 * button from the thread's playback state.
	 */
	@Override
	protected void onResume() {
		mStopThread = false;
		
		SlideTagManager slideTagManager = SlideTagManager.getInstance();
		slideTagManager.mActiveActivity = this;
		//
		if (mSocketCB != null) {
			mSocketThread = SocketClientThread.getDefaultSocketThread();
			if (mSocketThread != null) 
				mSocketThread.setCallBack(mSocketCB);
		}
		else {
			if (SocketClientThread.getDefaultSocketThread() != null) {
				mSocketCB = new SocketCallback();
		    	mSocketThread = SocketClientThread.getDefaultSocketThread();
		    	mSocketThread.setCallBack(mSocketCB);
			}
		}
		
        //
        updatePresentationBtnUi();
        
		super.onResume();
		//
		if (mIntroReleased == false) {
			mIntroReleased = true;
			//
			Intent intent2 = new Intent();
			intent2.setAction("kill_intro");
			sendBroadcast(intent2);
		}
	}
	

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Returning from the quick guide shows the same one-time update popups that onCreate
		// skipped on first launch, each still guarded by its own preference flag.
		if (requestCode == 1537) { // quick guide
			SharedPreferences pref = getSharedPreferences("YouFrameEditor", 0); // 0 - for private mode
			boolean bSchedPresUpdatePopup = pref.getBoolean("SchedPresUpdatePopup", false); 
			if (bSchedPresUpdatePopup == false) {
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("SchedPresUpdatePopup", true);
				editor.commit();
				popUpdateAfterCheckVer(1, 9);
			}
			//
			boolean bSectionUpdatePopup = pref.getBoolean("SectionUpdatePopup", false); 
			if (bSectionUpdatePopup == false) {
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("SectionUpdatePopup", true);
				editor.commit();
				popUpdateAfterCheckVer(1, 30);
			}
		}
		else { 
			// A null result intent leaves the address, screen lock and language as they were.
			if (data != null) {	
				switch (requestCode) {
					case YouFrameDefine.PG_NEW_TEMPLATE_GP:
					case YouFrameDefine.PG_SLIDE_MGMT:
					case YouFrameDefine.PG_PL_MGMT_PL_LIST:
					case YouFrameDefine.PG_SETTINGS:
					// 1794 is the request code used by popNetworkConnectDlg when it opens the
					// device selection screen.
					case 1794:
					case YouFrameDefine.PG_PRESENTATION:
						// check ip address and refresh
						msIPAddress = data.getStringExtra("ServerIp");
						mnPort = data.getIntExtra("ServerPort", mnPort);
		                break;
				}
				// Only the settings page can change the screen-lock and language preferences, so
				// only its result rereads them.
				if (requestCode == YouFrameDefine.PG_SETTINGS) { // settings page
					SharedPreferences pref = getSharedPreferences("YouFrameEditor", 0); // 0 - for private mode
					//
					boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
					if (bAutoLockDisable == true) {
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
					else {
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
					//
					int lang = pref.getInt("LanguageCode", mnLanguageCode);
					// On a language change the locale is reapplied and every localised view is
					// refreshed in place instead of recreating the activity.
					if (lang != mnLanguageCode) {
						mnLanguageCode = lang;
						// apply language change
						YouFrameUtils.changeLocaleConfiguration(getBaseContext(), mnLanguageCode);
						mLocale = Locale.getDefault().getISO3Language();
						mbKor = mLocale.equals("kor");
						SlideTagManager slideTagManager = SlideTagManager.getInstance();
						slideTagManager.SetKor(mbKor);
						// update presentation btn by language
						updatePresentationBtnUi();
						//
						versionRefresh(); // call for new language setting
						mainSubMenuText(mlo_height, mDisplay); // call for new language setting
						//
						for (int i = 0; i < mAdapter.getCount(); i++) {
			    			// findViewById(i) works because getView gives each tile an id equal to
			    			// its position; tiles not created yet return null and are skipped.
			    			IntroItemView iiv = (IntroItemView)mGridView.findViewById(i); // call for new language setting
			    			if (iiv != null)
			    				iiv.updateTitleInfo();
			    		}
					}
				}
			}	
		}
	}
	/**
	 * Reloads the version label from the package's versionName, so it also picks up a new language
	 * for the "version" prefix.
	 */
	private void versionRefresh(){
		mDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        mDisplay.getMetrics(metrics);
        
        TextView ver_tv = (TextView)findViewById(R.id.txt_logo_ver);
		try {
			mVersionInfo = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException nnfe) {
			nnfe.printStackTrace();
		}
		
		// The version is cut at its first "t", which also turns the label grey; for example
		// "1.30test" shows "1.30" in grey, while "1.22.0220" has no "t" and stays blue.
		int idx = mVersionInfo.indexOf("t");
			if(idx != -1)
			{
				mVersionInfo = mVersionInfo.substring(0, idx);
				ver_tv.setTextColor(0xff808080);
			}
			else
				ver_tv.setTextColor(0xff0A74B9);
		// Uses the same scaling as mainSubMenuText with 16/94 of the logo height; 105 px at
		// density 1.5 gives about 11.9.
		ver_tv.setTextSize((float)(mlo_height*16.0f/94.0f/metrics.density));
		ver_tv.setText(new StringBuilder().append(getString(R.string.version)).append(" ").append(mVersionInfo).toString());
		ver_tv.setGravity(Gravity.TOP | Gravity.RIGHT);
	}
	/**
	 * Button click handler matched by view id. Settings and the font page start with their
	 * page-type constant as the request code so onActivityResult can tell them apart. Help starts
	 * with request code 0, and presentation goes through the socket path with mode 9 without
	 * starting an activity here. Unknown ids do nothing.
	 */
	public void OnClickMenuBtn(View v) {
		Intent intent;
		int nRequestCode = 0;
		
		switch (v.getId()) {
			case R.id.btn_setting:
				intent = new Intent(getBaseContext(), SettingsActivity.class);
				intent.putExtra("PageType", YouFrameDefine.PG_SETTINGS);
				nRequestCode = YouFrameDefine.PG_SETTINGS;
				break;
			case R.id.btn_help:
				intent = new Intent(getBaseContext(), HelpListActivity.class);
				break;
			case R.id.btn_sync:
				intent = new Intent(getBaseContext(), SlideManagementActivity.class);
				intent.putExtra("PageType", YouFrameDefine.PG_FONT_MGR);
				nRequestCode = YouFrameDefine.PG_FONT_MGR;
				break;
			case R.id.btn_presentation:
				startSocketThreadJob(9);
				return;
			default:
				return;
		}
		
		startActivityForResult(intent, nRequestCode);
	}
	
	/**
	 * Shows the busy dialog and records the wait mode before touching the thread, since
	 * SocketCallback reads the mode. If an existing thread is already ready, message 1 is posted
	 * at once; otherwise message 1 comes from SocketCallback.onReady.
	 */
	private void startSocketThreadJob(int nWaitMode) {
		//
		m_BusyUiHandler.sendEmptyMessage(1);
		//
		mnSocketWaitMode = nWaitMode;
		if (startSocketThread() == true) 
			mSocketHandler.sendEmptyMessage(1);
	}
	
	/**
	 * Opens the screen for indices 0 to 4 with a matching request code; any other index returns
	 * without starting anything. Index 4 needs a live mSocketThread, because it reads the playing
	 * playlist id from it.
	 */
	private void OnSubMenu(int idx) {
		Intent intent;
		int nRequestCode = 0;
		
		switch(idx){
		case 0:
			intent = new Intent(getBaseContext(), TagSlideManagementActicity.class);
			intent.putExtra("PageType", YouFrameDefine.PG_NEW_TEMPLATE_GP);
			nRequestCode = YouFrameDefine.PG_NEW_TEMPLATE_GP;
			// slide in slide out effect
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out); 
			break;
		case 1:
			intent = new Intent(getBaseContext(), SlideManagementActivity.class);
			intent.putExtra("PageType", YouFrameDefine.PG_SLIDE_MGMT);
			nRequestCode = YouFrameDefine.PG_SLIDE_MGMT;
			break;
		case 2:
			intent = new Intent(getBaseContext(), PlayListManagementActivity.class);
			intent.putExtra("PageType", YouFrameDefine.PG_PL_MGMT_PL_LIST);
			nRequestCode = YouFrameDefine.PG_PL_MGMT_PL_LIST;
			break;
		case 3:
			intent = new Intent(getBaseContext(), ScheduleActivity.class);
			nRequestCode = 1280;
			break;
		case 4:
			{
				// use playlist id played on device
				String playlistId = mSocketThread.getPlayingPlaylistId();
				//
				intent = new Intent(getBaseContext(), PresentationActivity2.class);
				intent.putExtra("PlaylistId", playlistId);
				intent.putExtra("PageType", YouFrameDefine.PG_PRESENTATION);
				nRequestCode = YouFrameDefine.PG_PRESENTATION;
			}
			break;
		default:
			return;
		}
		
		startActivityForResult(intent, nRequestCode);
	}
	
	/**
	 * The button is enabled only while the socket thread reports a slide playing. The result is
	 * cached in mbSlidePlaying, which onReturnValue compares against to decide whether message 8
	 * is needed.
	 */
	private void updatePresentationBtnUi() {
	  	if(mpresentationBtn != null) {
	  		mbSlidePlaying = ((mSocketThread != null) && mSocketThread.isSlidePlaying());
	  		//
	  		mpresentationBtn.setEnabled(mbSlidePlaying);
	  		if (mbSlidePlaying) 
	  			mpresentationBtn.setBackgroundResource(R.drawable.presentation_en_btn); 
	  		else 
	  			mpresentationBtn.setBackgroundResource(R.drawable.presentation_en_dbtn);
	  	}
	}
	
	/**
	 * Downloads the version file, takes the trimmed text between <viewer> and </viewer>, and
	 * stores it under ViewerVersion2. Any failure, missing tag or misordered tags returns without
	 * changing preferences.
	 */
	private void versionCheck() {
		// reads the <viewer> element of verinfo.xml
		String strUrl = "http://updates.example/patch/verinfo.xml";
		if ("102".equals("102")) 
			strUrl = "http://commondatastorage.googleapis.com/example_bucket/verinfo.xml";
		
		HttpGet httpRequest = null;
		
		try {
			httpRequest = new HttpGet(strUrl);
		}
		catch (Exception e) {
			DebugLog.log(e.toString());
		}
		
		// A malformed URL makes the HttpGet constructor throw; the exception is logged and the
		// method stops.
		if (httpRequest == null)
			return;
		
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		try {
			response = client.execute(httpRequest);
			if (response == null)
				return;
		} catch (ClientProtocolException e) {
			DebugLog.log(e.toString());
			return;
		} catch (IOException e) {
			DebugLog.log(e.toString());
			return;
		}
		
		HttpEntity entity = response.getEntity();
		
		BufferedHttpEntity bufHttpEntity;
		try {
	        // The entity is buffered so the whole body is in memory before it is read line by
	        // line.
	        bufHttpEntity = new BufferedHttpEntity(entity);
		} catch (IOException e) {
			DebugLog.log(e.toString());
			return;
		}
		
        StringBuilder html = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(bufHttpEntity.getContent()));
            String line;
            while ((line = br.readLine()) != null) {
                html.append(line + '\n');
            }
            br.close();
        }
        catch (IOException e) {
			DebugLog.log(e.toString());
			return;
        }
        
        String version = html.toString();
        // Only a body containing an XML declaration is parsed; anything else is ignored.
        if (version.indexOf("<?xml version") != -1) {
        	String sTag = "<viewer>";
        	
        	int idx = version.indexOf(sTag);
        	if (idx == -1)
        		return;
        	idx += sTag.length();
        	//
        	int idx2 = version.indexOf("</viewer>");
        	if (idx2 == -1)
        		return;
        	//
        	if (idx > idx2)
        		return;
        	//
        	String sVerInfo = version.substring(idx, idx2).trim();
        	
        	// with three dots, remove the second one
        	int pos = -1;
        	int cnt = 0;
        	while(true) {
        		pos = sVerInfo.indexOf(".", pos+1);
        		if (pos == -1)
        			break;
        		//
        		cnt++;
        	}
        	if (cnt == 3) {
        		pos = 	sVerInfo.indexOf(".", 0);
        		pos = 	sVerInfo.indexOf(".", pos+1);
        		//
        		sVerInfo = sVerInfo.substring(0, pos) + sVerInfo.substring(pos+1);
        	}
        	//
    		SharedPreferences pref = getSharedPreferences("YouFrameEditor", 0); // 0 - for private mode
    		SharedPreferences.Editor editor = pref.edit();
    		editor.putString("ViewerVersion2", sVerInfo);
    		editor.commit();
        }
	}

	// ------------------------
	// classes
	// ------------------------
	class IntroItem {
		/**
		 * Grid entry: its position, its title string resource, and the title resolved when it was
		 * created. Tiles use mnStringID to reload the title after a language change.
		 */
		int mnIndex;
		int mnStringID;
		String msTitle;
		
		IntroItem(int idx, int stringid, String title) {
			mnIndex = idx;
			mnStringID = stringid;
			msTitle = title;
		}
	}
	
	/**
	 * One grid tile. Its inflated layout and every child's size are derived from the grid column
	 * size passed in, and its title can be rebuilt later by updateTitleInfo.
	 */
	class IntroItemView extends FrameLayout {
    	public IntroItemView(Context context, LayoutInflater inflater, int layout, int w, int h, float dens, int position, int stringid) {
        	super(context);
        	
        	mContext = context;
        	mItemView = null;
        	
        	mnBaseRectW = w;
        	mnBaseRectH = h;
        	mfDensity = dens;
        	mnPosition = position;
        	mnStringID = stringid;
        	
        	building(inflater, layout);
        }
        
        /**
         * Builds the tile only once; mItemView is null only before the first call.
         */
        private void building(LayoutInflater inflater, int layout) {
        	if (mItemView == null) {
        		int width2;
        		int height2;
    			// Each tile takes 47% by 45% of the grid column, leaving room for two columns and
    			// two rows; for 1011 x 737 that is 475 x 332.
    			width2 = (int)(mnBaseRectW * 0.47f + 0.5f); 
    			height2 = (int)(mnBaseRectH * 0.45f + 0.5f);
        		//
    			mItemView = inflater.inflate(layout, null);
            	//
            	// item parent - layout percentage
            	FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width2, height2);
            	addView(mItemView, param);
            	
            	//
            	FrameLayout fLayout = (FrameLayout)mItemView.findViewById(R.id.flo_intro_item);
                FrameLayout.LayoutParams floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
                floPrms.width = (int)(mnBaseRectW * 0.47f + 0.5f); 
                floPrms.height = (int)(mnBaseRectH * 0.45f + 0.5f);
                floPrms.leftMargin = 0;
                floPrms.topMargin = 0;
                fLayout.setLayoutParams(floPrms);
                //
                FrameLayout fLayout1 = (FrameLayout)mItemView.findViewById(R.id.flo_intro_item2);
                FrameLayout.LayoutParams floPrms1 = (FrameLayout.LayoutParams)fLayout1.getLayoutParams();
                floPrms1.width =(int)( mnBaseRectW * 0.45f);
                floPrms1.height = (int)(mnBaseRectH * 0.42f);
                fLayout1.setLayoutParams(floPrms1);
                
                // The inner border size, 45% by 42% of the column (454 x 309 for 1011 x 737), is
                // the base for every icon and text measurement below and in updateTitleInfo.
                mnBorderW = floPrms1.width;
                mnBorderH = floPrms1.height;
                //
                FrameLayout fLayout2 = (FrameLayout)mItemView.findViewById(R.id.flo_intro_item_icon_cov);
                //
                FrameLayout fLayout3 = (FrameLayout)mItemView.findViewById(R.id.flo_intro_item_icon);
                FrameLayout.LayoutParams floPrms3 = (FrameLayout.LayoutParams)fLayout3.getLayoutParams();
                // Icon height is 58.72% of the border height and its width keeps a 286:272 ratio.
                // The cover padding leaves the icon's right gap equal to its bottom gap. For a 454
                // x 309 border: height 181, top 110, width 190, bottom gap 309 - 181 - 110 = 18,
                // padding 454 - 190 - 18 = 246.
                float fMargin = (floPrms1.height) * 0.5872f;
                floPrms3.height = (int)fMargin;
                floPrms3.topMargin = (int)(mnBorderH * 0.357f);
                floPrms3.width = (int)(286.0f*floPrms3.height/272.0f);
                fLayout2.setPadding(mnBorderW-floPrms3.width-(mnBorderH-floPrms3.height-floPrms3.topMargin), 0, 0, 0);
                floPrms3.leftMargin = 0;
                fLayout3.setLayoutParams(floPrms3);
                //
                updateTitleInfo();
                //
                FrameLayout fLayout4 = (FrameLayout)mItemView.findViewById(R.id.flo_intro_item_txt_cov3);
                // 
                FrameLayout fLayout5 = (FrameLayout)mItemView.findViewById(R.id.flo_intro_item_txt3);
                FrameLayout.LayoutParams floPrms5 = (FrameLayout.LayoutParams)fLayout5.getLayoutParams();
                floPrms5.width = (int)(mnBorderW * 0.20f);
                floPrms5.height = (int)(mnBorderH * 0.20f);
                fLayout4.setPadding((int)(mnBorderW * 0.07f), 0, 0, 0);
                floPrms5.leftMargin = 0;
                floPrms5.topMargin = (int)(mnBorderH * 0.76f);
                fLayout5.setLayoutParams(floPrms5);
                //
                float fFontSize2 = 0.15f;
                // Korean text uses a slightly smaller font factor, 0.14 of the border height
                // instead of 0.15.
                if (mLocale.equals("kor"))
                	fFontSize2 = 0.14f;
                TextView tvNum = (TextView)mItemView.findViewById(R.id.intro_item_txt3);
				// The tile number shown is the position plus one, so the tiles read 1 to 4.
				tvNum.setText(Integer.toString(mnPosition + 1));
				tvNum.setTextSize((float)(mnBorderH * fFontSize2 / mfDensity));
        	}
        }
 		
 		/**
 		 * Reads the title again from its resource, so it follows the current language. It lays out
 		 * the first title line at 10% of the border height and a possible second line at 24%.
 		 */
 		public void updateTitleInfo() {
 			String title = mContext.getString(mnStringID);
 			
 			float fFontSize = 0.15f;
            if (mLocale.equals("kor"))
            	fFontSize = 0.14f;
            //
 			FrameLayout fLayout4 = (FrameLayout)mItemView.findViewById(R.id.flo_intro_item_txt_cov);
            FrameLayout fLayout5 = (FrameLayout)mItemView.findViewById(R.id.flo_intro_item_txt);
            FrameLayout.LayoutParams floPrms5 = (FrameLayout.LayoutParams)fLayout5.getLayoutParams();
            floPrms5.width = (int)(mnBorderW * 0.9f);
            floPrms5.height = (int)(mnBorderH * 0.2f);
            fLayout4.setPadding((int)(mnBorderW * 0.07f), 0, 0, 0);
            floPrms5.leftMargin = 0;
            floPrms5.topMargin = (int)(mnBorderH * 0.1f);
            fLayout5.setLayoutParams(floPrms5);
            //
            // non-Korean titles of items other than the first are split into two lines at the first space
            String value = title;
            // Outside Korean, every tile except the first splits its title at the first space into
            // two single lines; a title such as "Playlist Management" becomes "Playlist" over
            // "Management". Otherwise the second line is cleared.
            int idx = title.indexOf(" ");
            if ((mLocale.equals("kor") == false) && (mnPosition != 0) && (idx != -1)) 
            	value = title.substring(0, idx); 
            
            TextView tv = (TextView)mItemView.findViewById(R.id.intro_item_txt);
            tv.setText(value);
            tv.setTextSize((float)(mnBorderH * fFontSize / mfDensity));
            if ((mLocale.equals("kor") == false) && (mnPosition != 0) && (idx != -1)) {
            	value = title.substring(idx+1); 
            	//
            	FrameLayout fLayout4_1 = (FrameLayout)mItemView.findViewById(R.id.flo_intro_item_txt_cov2);
                FrameLayout fLayout5_1 = (FrameLayout)mItemView.findViewById(R.id.flo_intro_item_txt2);
                FrameLayout.LayoutParams floPrms5_1 = (FrameLayout.LayoutParams)fLayout5_1.getLayoutParams();
                floPrms5_1.width = (int)(mnBorderW * 0.9f);
                floPrms5_1.height = (int)(mnBorderH * 0.2f);
                fLayout4_1.setPadding((int)(mnBorderW * 0.07f), 0, 0, 0);
                floPrms5_1.leftMargin = 0;
                floPrms5_1.topMargin = (int)(mnBorderH * 0.24f);
                fLayout5_1.setLayoutParams(floPrms5_1);
                //
                TextView tv2 = (TextView)mItemView.findViewById(R.id.intro_item_txt2);
                tv2.setText(value);
                tv2.setTextSize((float)(mnBorderH * fFontSize / mfDensity));
                tv2.setSingleLine(true);
            }
            else {
            	TextView tv2 = (TextView)mItemView.findViewById(R.id.intro_item_txt2);
            	tv2.setText("");
            	tv2.setSingleLine(true);
            }
 		}
 		
    	/**
    	 * mnBorderW and mnBorderH are set in building before updateTitleInfo first runs; that
    	 * method depends on them.
    	 */
    	Context mContext;
    	View mItemView;
    	int mnBaseRectW;
    	int mnBaseRectH;
    	int mnBorderW;
    	int mnBorderH;
    	float mfDensity;
    	int mnPosition;
    	int mnStringID;
   	}
	
	/**
	 * Adapter for the four menu tiles. It keeps the grid column size and density so each
	 * IntroItemView can size itself.
	 */
	class IntroItemAdapter extends BaseAdapter {
   		public IntroItemAdapter(Context context, int w, int h, float density) {
   			mContext = context;
   			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   			marIntroItem = new ArrayList<IntroItem>();
   			//
   			mnBaseRectW = w;
   			mnBaseRectH = h;
   			mfDensity = density;
   		}
   		
   		public int getCount() {
   			return marIntroItem.size();
   		}

   		public void addItem(final IntroItem item) {
   			marIntroItem.add(item);
   		}

   		public Object getItem(int position) {
   			return marIntroItem.get(position);
   		}

   		public long getItemId(int position) {
   			return position;
   		}

   		/**
   		 * A new tile is built only when no recycled view is offered; a recycled view is returned
   		 * unchanged, with its earlier layout and id.
   		 */
   		public View getView(int position, View convertView, ViewGroup parent) {
   			View introView = null;
   			
   			if (convertView == null) {
   				int loId;
   				
   				// Positions 1 to 3 each have their own layout, and any other position uses the
   				// position-0 layout.
   				loId = R.layout.intro_gi_00;
   				if (position == 1)
   					loId = R.layout.intro_gi_01;
   				else if (position == 2)
   					loId = R.layout.intro_gi_02;
   				else if (position == 3)
   					loId = R.layout.intro_gi_03;
   				
   				//
   				IntroItemView iiv = new IntroItemView(mContext, inflater, loId, mnBaseRectW, mnBaseRectH, mfDensity, position, marIntroItem.get(position).mnStringID);
   				introView = iiv;
   				if (introView != null) {
   					// The id is set to the position so onActivityResult can find each tile with
   					// findViewById.
   					introView.setId(position);
   				}
   			}
   			else {
   				introView = convertView;
   			}
   			
   			return introView;
   		}

   		Context mContext;
   		LayoutInflater inflater; 
   		ArrayList<IntroItem> marIntroItem;
   		int mnBaseRectW;
   		int mnBaseRectH;
   		float mfDensity;
   	}
	
	/**
	 * Shown after a socket error. OK only closes the dialog; the other button opens device
	 * selection with request code 1794, and its result updates the address in onActivityResult.
	 */
	public void popNetworkConnectDlg() {
		LinearLayout loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.popup_yf_connection);
		
		LinearLayout loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
		if (tvText != null)
			tvText.setText(R.string.popup_wifi_text);
		
		new AlertDialog.Builder(this)
        .setCustomTitle(loTitle)
        .setView(loBody)
        .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        })
        .setNegativeButton(getResources().getString(R.string.popup_sel_youframe), new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int whichButton) {
        		// start select youframe sw activity for reconnect
        		Intent intent = new Intent(getBaseContext(), YouFrameSelectActivity.class);
            	startActivityForResult(intent, 1794);
            }
        })
        .show();	
	}
	
	/**
	 * Shown when the device reports another client. OK asks the thread to disconnect that client
	 * and shows the busy dialog while waiting; Cancel releases the socket thread.
	 */
	public void popExistingClientDlg() {
		LinearLayout loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.popup_yf_connection);
		
		LinearLayout loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
		if (tvText != null)
			tvText.setText(R.string.popup_exist_msg);
		
		new AlertDialog.Builder(this)
        .setCustomTitle(loTitle)
        .setView(loBody)
        .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	if (mSocketThread != null) {
            		m_BusyUiHandler.sendEmptyMessage(1);
            		mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_OTHER_CLIENT_DISCONNECT, null, null);
            	}
            }
        })
        .setNegativeButton(getResources().getString(R.string.popup_cancel), new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int whichButton) {
            	releaseSocketThread();
            }
        })
        .show();	
	}
	
	public void popViewerUpdate() {
		// Stays true until OK is pressed, so message 9 arriving in the meantime is deferred to the
		// OK button.
		mbUpdatePopupShowing = true;
		
		LinearLayout loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.yf_viewer_update);
		
		LinearLayout loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
		if (tvText != null)
			tvText.setText(mSocketThread.getViewerUpdateMsg());
		
		new AlertDialog.Builder(this)
        .setCustomTitle(loTitle)
        .setView(loBody)
        .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	mbUpdatePopupShowing = false;
            	if (mbProceedSubMenu == true) {
    				if (mnSocketWaitMode == 7)
    					OnSubMenu(2); // slide playlist
    				else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_SCHEDULE)
    					OnSubMenu(3); // schedule
			    	else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_PRESENTATION)
						OnSubMenu(4); // Presentation
            	}
            }
        })
        .show();	
	}
	
	/**
	 * Asks for the device password. A non-empty entry is saved under "Password_" plus the
	 * LastPasswordQuery preference, and the thread is asked to check it. An empty entry, a missing
	 * thread or Cancel releases the socket thread.
	 */
	public void popDevicePassword() {
		LinearLayout loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.password);
		
		LinearLayout loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_edit, null);
		final EditText edName = (EditText)loBody.findViewById(R.id.popup_edit);
		if (edName != null) {
			edName.setHint(getResources().getString(R.string.type_password));
			edName.setText("");
		}

		new AlertDialog.Builder(this)
        .setCustomTitle(loTitle)
        .setView(loBody)
        .setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int whichButton) {
            	String password = null;
            	if (edName != null)
            		password = edName.getText().toString();
            	//
        		if (mSocketThread == null || password == null || password.length() <= 0) {
        			releaseSocketThread();
        		}
        		else {
            		SharedPreferences pref = getSharedPreferences("YouFrameEditor", 0); // 0 - for private mode
            		String query = pref.getString("LastPasswordQuery", "");
            		SharedPreferences.Editor editor = pref.edit();
            		// The password is stored before the check request, so the key "Password_" +
            		// query holds it even if the check then fails.
            		editor.putString("Password_" + query, password);
            		editor.commit();
            		
	            	m_BusyUiHandler.sendEmptyMessage(1);
	            	mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_PASSWORD_CHECK, null, null);
        		}
            }
        })
        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int whichButton) {
            	releaseSocketThread();
            }
        })
        .show();
	}
	
	/**
	 * Shown when the presentation job finds no playlist id starting with "20"; it only informs,
	 * and the socket stays as it is.
	 */
	public void popNoPlayingItem() {
		LinearLayout loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.presentation);
		
		LinearLayout loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
		if (tvText != null)
			tvText.setText(R.string.presentation_msg);
		
		new AlertDialog.Builder(this)
        .setCustomTitle(loTitle)
        .setView(loBody)
        .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        })
        .show();	
	}
	
	/**
	 * Parses the major number before the first dot and the minor number between the first and
	 * second dots of versionName. With "1.22.0220", the pair (1, 9) gives no popup because 22 > 9,
	 * while (1, 30) shows it. A version without two dots throws inside the try and shows nothing.
	 */
	public void popUpdateAfterCheckVer(int nMajor, int nMinor) {
		boolean bNeedPopup = false;
		try { 
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			int pos1 = version.indexOf(".");
			String sVer = version.substring(0, pos1);
			int nVer = Integer.parseInt(sVer);
			//
			if (nVer < nMajor) {
				bNeedPopup = true;
			}
			else { 
				int pos2 = version.indexOf(".", pos1+1);
				if (Integer.parseInt(version.substring(pos1+1, pos2)) <= nMinor)
					bNeedPopup = true;
			}
		}
		catch (PackageManager.NameNotFoundException nnfe) {
			nnfe.printStackTrace();
		}
		catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		//
		if (bNeedPopup) 
			popNewFeatureViewerUpdateMsg();
	}
	
	/**
	 * Explains that the device's viewer needs an update. The second button opens a support page in
	 * the browser, with a separate page chosen for the Korean locale.
	 */
	public void popNewFeatureViewerUpdateMsg() {
		LinearLayout loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.yf_viewer_update);
		
		LinearLayout loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
		if (tvText != null)
			tvText.setText(R.string.yf_viewer_update_msg_sched_pres);
		
		new AlertDialog.Builder(this)
        .setCustomTitle(loTitle)
        .setView(loBody)
        .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) { 
            }
        })
        .setNegativeButton(getResources().getString(R.string.visit_support_page), new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int whichButton) {
        		String url = "http://goo.gl/4qDbyj";
        		if (mLocale.equals("kor")) 
        			url = "http://goo.gl/sXoMAU";
        		//
            	Uri uriUrl = Uri.parse(url);
            	Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            	startActivity(launchBrowser);
            }
        })
        .show();	
	}
	
	/**
	 * Terminates the process-wide thread, not just this activity's handle, and clears it and the
	 * ready flag, both locally and in SocketClientThread's statics, so the next job starts a new
	 * connection.
	 */
	private void releaseSocketThread() {
    	mSocketThread = SocketClientThread.getDefaultSocketThread();
    	if (mSocketThread != null)
    		mSocketThread.TerminateThread();
    	
    	mSocketThread = null;
    	mSocketCB = null;
		
		mSocketReady = false;
		SocketClientThread.setDefaultSocketThread(null);
		SocketClientThread.setSocketReady(mSocketReady);
	}
	
	/**
	 * Returns true only when an existing default thread has already finished its readiness check.
	 * A new thread is created, started and registered as the default, and false is returned so the
	 * job waits for onReady. An existing thread always gets this activity's callback.
	 */
	private boolean startSocketThread() {
        mbUpdatePopupShowing = false;
        mbProceedSubMenu = false;
        //
        boolean bRet = false;
        //
        if (mSocketCB == null) {
        	mSocketCB = new SocketCallback();
        }
        
    	mSocketThread = SocketClientThread.getDefaultSocketThread();
	    if (mSocketThread == null) {
	    	// prepare
			mSocketThread = new SocketClientThread(getApplicationContext(), msIPAddress, mnPort);
			mSocketThread.setCallBack(mSocketCB);
			//
			mSocketThread.start();
			SocketClientThread.setDefaultSocketThread(mSocketThread);
	    }
	    else {
	    	// reset CB
			mSocketThread.setCallBack(mSocketCB);
			//
			mSocketReady = mSocketThread.getSocketReadyInitCheckingFinished();
			bRet = mSocketReady;
	    }
	    //
	    return bRet;
	}
	
	/**
	 * Persists the address and port that onCreate loads on the next launch; onErrorOccur calls it
	 * with "" and 0 to forget the device.
	 */
	private void saveServerInfo() {
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", 0); // 0 - for private mode
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("ServerIp", msIPAddress);
		editor.putInt("ServerPort", mnPort);
		editor.commit();
	}
	
	/**
	 * Receives socket-thread events. Its UI work goes through mSocketHandler, whose handleMessage
	 * runs on the main thread where the activity created it, so dialogs and navigation never run
	 * on the socket thread.
	 */
	private class SocketCallback implements SocketClientThread.CallBack {
		/**
		 * Popup types 0, 1, 6 and 4 map to messages 11, 12, 17 and 16; any other type is ignored.
		 */
		public void onPopupNotify(int nType) {
			if (nType == 0) { // existing client
				mSocketHandler.sendEmptyMessage(11);
			}
			else if (nType == 1) { // device update
				mSocketHandler.sendEmptyMessage(12);
			}
			else if (nType == 6) { // device password
				mSocketHandler.sendEmptyMessage(17);
			}
			else if (nType == 4) { // false connect sequence
				mSocketHandler.sendEmptyMessage(16);
			}
		}

		/**
		 * Records readiness and the address the thread actually connected to, saves it for the
		 * next launch, then posts message 1 to run the waiting job.
		 */
		public void onReady() {
			mSocketReady = true;
			SocketClientThread.setSocketReady(mSocketReady);
			//
			msIPAddress = mSocketThread.getServerIpAddress();
			mnPort = mSocketThread.getServerPort();
			saveServerInfo();
			//
			mSocketHandler.sendEmptyMessage(1);
		}

		public void onUploadProgress(int nCount, int nTotCount) {
			DebugLog.log("onUploadProgress ["+nCount+"/"+nTotCount+"]");
		}

		public void onDownloadProgress(int nCount, int nTotCount) {
			DebugLog.log("onDownloadProgress ["+nCount+"/"+nTotCount+"]");
			
		}

		public void onTransmissionComplete() {
			
		}

		public void onAllTransmissionComplete() {
			
		}
		
		/**
		 * Drives the request chain for the current wait mode and returns true for every command
		 * listed here, false for any other. Playlist and schedule requests the template playlist
		 * XML, then the schedule XML when the device supports it. Presentation requests the
		 * playing playlist's item XML, then a presentation start, ending on its ACK. Each chain
		 * ends with message 9.
		 */
		public boolean onReturnValue(int nCommnd, Object objReturn) {
			DebugLog.log("onReturnValue ["+nCommnd+"]");
			
			if (nCommnd == CommandType.COMMAND_RESPONSE_PLAYING_PLAYLIST_ID) {
				if (mSocketThread.isSupportMultipleSocket()) {
					// With multiple-socket support the playing-id response only updates the
					// button, and only when the playing state flips relative to mbSlidePlaying.
					if ((mbSlidePlaying == false && mSocketThread.isSlidePlaying()) || (mbSlidePlaying == true && mSocketThread.isSlidePlaying() == false)) { // send only if value change
						mSocketHandler.sendEmptyMessage(8);
					}
				}
				else {
					// Without multiple-socket support the job starts from the playing-id request
					// issued by doSocketPendingJob, so this response continues the chain for the
					// current mode.
					if (mnSocketWaitMode == 7 || mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_SCHEDULE) {
						mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE_PLAYLIST_XML, null, null);
					}
					else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_PRESENTATION) {
						String playlistId = mSocketThread.getPlayingPlaylistId();
						//
						if (playlistId.indexOf("20") != 0) { // no playing item
							mSocketHandler.sendEmptyMessage(13);
						}
						else {
							mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE_PLAYLIST_ITEM_XML, playlistId, null);
						}
					}
					else if (mnSocketWaitMode == 0) {
						if ((mbSlidePlaying == false && mSocketThread.isSlidePlaying()) || (mbSlidePlaying == true && mSocketThread.isSlidePlaying() == false)) 
							mSocketHandler.sendEmptyMessage(8);
					}
				} 
			}
			else if (nCommnd == CommandType.COMMAND_RESPONSE_SERVER_TEMPLATE_PLAYLIST_XML) {
				if (mnSocketWaitMode == 7) // slide playlist
					mSocketHandler.sendEmptyMessage(9);
				else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_SCHEDULE) { // schedule
					// A device without schedule and presentation support finishes at the playlist
					// XML; otherwise the schedule XML is fetched before message 9.
					if(mSocketThread.isSupportSchedulePres() == false)
						mSocketHandler.sendEmptyMessage(9);
					else
						mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_SERVER_SCHEDULE_XML, null, null);
				}
			}
			else if (nCommnd == CommandType.COMMAND_RESPONSE_SERVER_SCHEDULE_XML) {
				if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_SCHEDULE)
					mSocketHandler.sendEmptyMessage(9);
			}
			else if (nCommnd == CommandType.COMMAND_RESPONSE_SERVER_TEMPLATE_PLAYLIST_ITEM_XML) {
				if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_PRESENTATION) {
					if(mSocketThread.isSupportSchedulePres() == false)
						mSocketHandler.sendEmptyMessage(9);
					else
						mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_PRESENTATION_START, null, null);
				}
			}
			else if (nCommnd == CommandType.COMMAND_RESPONSE_PRESENTATION_ACK) {
				if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_PRESENTATION)
					mSocketHandler.sendEmptyMessage(9);
			}
			else if (nCommnd == CommandType.COMMAND_RESPONSE_VIDEO_SRC) {
				if (mnSocketWaitMode == 14) {
					// Mode 14 chain: video source, then video continuous only if the major version
					// is at least 1.51, then folder list, then video control; the status response
					// ends it with message 9.
					if (mSocketThread.getMajorVersion() >= 1.51f)
						mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_VIDEO_CONTINUOUS, 65535, null);
					else {
						mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_VIDEO_FOLDER_LIST, null, null);
					}
				}
			}
			else if (nCommnd == CommandType.COMMAND_RESPONSE_VIDEO_CONTINUOUS) {
				if (mnSocketWaitMode == 14) 
					mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_VIDEO_FOLDER_LIST, null, null);
			}
			else if (nCommnd == CommandType.COMMAND_RESPONSE_VIDEO_FOLDER_LIST) {
				if (mnSocketWaitMode == 14) 
					mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_VIDEO_CONTROL, 65535, null);
			}
			else if (nCommnd == CommandType.COMMAND_RESPONSE_VIDEO_STATUS) {
				if (mnSocketWaitMode == 14) 
					mSocketHandler.sendEmptyMessage(9);
			}
			else {
				return false;
			}
			
			return true;
		}

		/**
		 * Releases the thread through the main-thread handler, forgets and saves an empty address
		 * so the next launch does not reuse it, then posts message 10, which is shown even while
		 * paused.
		 */
		public void onErrorOccur(int nErrorCode) {
			DebugLog.log("onErrorOccur ["+nErrorCode+"]");
			//
			mSocketHandler.post(new Runnable() {
				@Override
				public void run() {
					releaseSocketThread();
				}
			});
			//
			msIPAddress = "";
			mnPort = 0;
			//
			saveServerInfo();
			//
			mSocketHandler.sendEmptyMessage(10);
		}
	}
	
	/**
	 * Runs versionCheck once, started at the end of onCreate.
	 */
	class VersionCheckThread extends Thread {
		@Override
		public void run() {
			versionCheck();
		}
	}
	
	/**
	 * Starts the request chain for mnSocketWaitMode once the thread is ready. Mode 0 only
	 * refreshes the presentation button. Playlist, schedule and presentation mark the socket as
	 * used by this activity, and a device without multiple-socket support starts with a playing-id
	 * request handled in onReturnValue.
	 */
	public void doSocketPendingJob() {
		if (mnSocketWaitMode == 0) {
			updatePresentationBtnUi();
		}
		
		if (mnSocketWaitMode != 0 && mSocketThread != null) {
			if (mnSocketWaitMode == 7 || mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_SCHEDULE || mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_PRESENTATION) { 
				mSocketThread.setUsingSocketInActivity(true);
				//
				if (mSocketThread.isSupportMultipleSocket()) {
					if (mnSocketWaitMode == 7 || mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_SCHEDULE) 
						mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE_PLAYLIST_XML, null, null);
					else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_PRESENTATION) { // Presentation
						String playlistId = mSocketThread.getPlayingPlaylistId();
						//
						if (playlistId.indexOf("20") != 0) { // no playing item
							mSocketHandler.sendEmptyMessage(13);
						}
						else {
							mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE_PLAYLIST_ITEM_XML, playlistId, null);
						}
					}
				}
				else { // no multiple socket support
					mSocketThread.setThreadStateReqPlId(3);
				}
			}
			else if (mnSocketWaitMode == 14) { // connect & exit
				// viewers older than 1.14 get the update message
				if (mSocketThread.getMajorVersion() < 1.14f) {
					m_BusyUiHandler.sendEmptyMessage(2);
					popNewFeatureViewerUpdateMsg();
				}
				else {
					mSocketThread.setUsingSocketInActivity(true);
					SharedPreferences pref = getSharedPreferences("YouFrameEditor", 0); // 0 - for private mode
					int nType = pref.getInt("LastDeviceType", 0);
					// Device type 1 from preferences starts the mode-14 chain at the video source
					// request; other types go straight to the continuous or folder-list step,
					// depending on the major version.
					if (nType == 1) {
						mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_VIDEO_SRC, 65535, null);
					}
					else {
						if (mSocketThread.getMajorVersion() >= 1.51f)
							mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_VIDEO_CONTINUOUS, 65535, null);
						else
							mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_VIDEO_FOLDER_LIST, null, null);
					}
				}
			}
		}
	}
}
