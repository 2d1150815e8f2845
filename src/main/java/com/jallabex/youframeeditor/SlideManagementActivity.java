/*
 * Shows a device-choice screen with two tiles. The smartphone tile opens the tag slide page for
 * local editing. The hardware tile connects to a player device over the shared SocketClientThread
 * before opening the viewer page. onCreate reads the saved server, sort and locale settings, works
 * out the orientation, sizes every view in ViewUI from one scaled button width, and then wires the
 * touch listeners. Socket events reach SocketCallback and become messages for mSocketHandler,
 * which steps through the list request, thumbnail checks and downloads, and ends with message 9
 * opening the viewer; errors and device prompts become dialogs. Results from request codes 784,
 * 800 and 1794 carry a server address back, which this screen keeps and returns to its own caller.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.data.FontData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.parser.FontInfoListXMLParser;
import com.jallabex.youframeeditor.parser.TemplateDownloadListXMLParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameDefine;
import com.jallabex.youframeeditor.utils.YouFrameFontUtils;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;
import java.util.Locale;

public class SlideManagementActivity extends Activity {

	public static final String TAG = "SlideManagementActivity";
	/**
	 * Set from the caller's PageType extra; decides whether the hardware tile asks the device for
	 * the template list or the font list.
	 */
	private int mPageType = 0;
	/**
	 * Group with id 999 named after the my_slide string; it is passed to every tag slide page this
	 * screen opens.
	 */
	private TemplateGroupData mGpMyslide;
	private TransparentProgressDlg mBusyUiDlg;
	private boolean mbLandscape;
	private String msdCardPath;
	private SocketClientThread mSocketThread = null;
	private SocketCallback mSocketCB = null;
	private boolean mSocketReady = false;
	/**
	 * Screen width in pixels, and the usable height left after subtracting a scaled bottom bar;
	 * mnWidth is the base for all getCurrentVlaue scaling.
	 */
	private int mnWidth, mnHeight;
	private String msIPAddress = "";
	private int mnPort = 0;
	private GridView mGridView;
	private DeviceItemAdapter mAdapter;
	private String mLocale;
	/**
	 * Which list the next doSocketPendingJob requests: 0 means nothing is pending, otherwise
	 * SOCK_WAIT_TEMPLT_LIST or SOCK_WAIT_FONT_LIST.
	 */
	private int mnSocketWaitMode = 0;
	/**
	 * True between onPause and onResume; mSocketHandler then drops every message except 10, so the
	 * connection-error dialog can still appear.
	 */
	private boolean mStopThread = false;
	private int mnSlideSort = 0;
	/**
	 * mbUpdatePopupShowing is set while the viewer-update dialog is open; if the flow finishes
	 * meanwhile, mbProceedSubMenu records it so the dialog's OK button opens the viewer instead of
	 * message 9.
	 */
	private boolean mbUpdatePopupShowing = false;
	private boolean mbProceedSubMenu = false;
	/**
	 * Latest download counts from onDownloadProgress; doProgressSocketJob treats equal values as
	 * the end of the download.
	 */
	private int mnProgPos = 0, mnProgMax = 0;
	private float mfDensity = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered as the active activity here and again in onResume, so the shared manager
		// points back at this screen whenever it is shown.
		SlideTagManager.getInstance().mActiveActivity = this;

		setContentView(R.layout.slide_management);

		mPageType = getIntent().getIntExtra("PageType", 0);

		SharedPreferences pref = getSharedPreferences("YouFrameEditor", Activity.MODE_PRIVATE);
		msIPAddress = pref.getString("ServerIp", "");
		mnPort = pref.getInt("ServerPort", 0);
		mnSlideSort = pref.getInt("SlideSort", 1);
		// Applies the saved language before any string is read, so mLocale below holds the
		// three-letter code later used for the support page choice and the font thumbnail
		// language.
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), pref.getInt("LanguageCode", 0));
		mLocale = Locale.getDefault().getISO3Language();

		// Keeping the screen on is the default when the preference was never saved.
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		if(bAutoLockDisable)
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		msdCardPath = SlideTagManager.getInstance().getStoragePath();

		Display display = getWindowManager().getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics(); display.getMetrics(metrics);
		mfDensity = metrics.density;
		mnWidth = metrics.widthPixels; 
		
		// mbLandscape is still false here, so the 1080 base is used: on a 1080-pixel-wide screen
		// the button is 112 and the bar is about 50 pixels, which is taken off the usable height.
		int nBottomBarHeight = (int)(getCurrentVlaue(112, mnWidth) * 0.44642857f);
		mnHeight = metrics.heightPixels - nBottomBarHeight;

		// getRealRotation maps the reported rotation through the current configuration; 90 and 270
		// count as landscape, 0 and 180 as portrait, and the flag must be set before ViewUI
		// because every size depends on it.
		int rotation = display.getRotation();
		rotation = YouFrameUtils.getRealRotation(rotation, getResources().getConfiguration());
		switch (rotation)
		{
		case Surface.ROTATION_0:
			mbLandscape = false;
			break;
		case Surface.ROTATION_90:
			mbLandscape = true;
			break;
		case Surface.ROTATION_180:
			mbLandscape = false;
			break;
		case Surface.ROTATION_270:
			mbLandscape = true;
			break;
		}

		// Layout sizing comes first, then the two tiles get their default images and listeners,
		// then the back button gets its listener.
		ViewUI();  

		selectYfPalyerTouch();
		selectYfHardwareTouch();

		onTouchEvent();


		nBottomBarHeight = metrics.heightPixels - (int)(42f * (metrics.densityDpi / 160f) + 0.5f);

		String name = getString(R.string.my_slide);       
		mGpMyslide = new TemplateGroupData(999, name, name, 0);
	}

	/**
	 * Scales a length given on a 1920-wide (landscape) or 1080-wide (portrait) design to the real
	 * width, rounding to nearest. Example: 112 on a 720-pixel portrait screen gives
	 * (int)(112*720/1080f+0.5) = (int)75.17 = 75.
	 */
	public int getCurrentVlaue(int value, int deviceW){
		int result;
		
		if (mbLandscape) {
			result = (int) (value * deviceW / 1920f + 0.5f);
		}else{
			result = (int) (value * deviceW / 1080f + 0.5f);
		}
		
		
		return result;
	}
	
	/**
	 * Sizes and pads the views from one button width, nBtnWidth; every other size is a fixed
	 * multiple of it or a scaled design length. On a 1080-wide portrait screen the button is 112
	 * and the top bar height nTopBarMgnT is about 172. The tile labels use 172*0.31 divided by the
	 * density as their text size in scaled pixels.
	 */
	public void ViewUI(){
		int deviceW = mnWidth;
		float nBtnWidth = getCurrentVlaue(112,deviceW);
		float nBtnHeight = nBtnWidth * 1.0F;
		float nCenterMgnT = 261f;
		if (!mbLandscape) {
			nCenterMgnT = 446f;			
		}
		// Turns the design margin into a multiple of the button width: 446 in portrait stays 446
		// when the button is 112, and halves when the button is 56.
		nCenterMgnT = nCenterMgnT / 112f * nBtnWidth;

		float nTopBar = 0.44642857F * nBtnWidth;
		int nTopBarMgnT = (int)(1.5357143F * nBtnWidth);
		float fFontSize = (float)(nTopBarMgnT * 0.31 / mfDensity);

		float nBottomMgnT = 357f;
		if (!mbLandscape) {
			nBottomMgnT = 33f;
		}
		nBottomMgnT = nBottomMgnT / 112f * nBtnWidth;
		
		float nTextMgnT = 0.5625f * nBtnWidth;
		float nTextMgnL = getCurrentVlaue(54,deviceW); 
		
		float nYfPalyerBgW = getCurrentVlaue(630,deviceW);
		float nYfPalyerBgMgnL = 188f;
		if (!mbLandscape) {
			nYfPalyerBgMgnL = 224f;			
		}
		nYfPalyerBgMgnL = getCurrentVlaue((int)nYfPalyerBgMgnL, deviceW);
		
		int nYfPalyerBgH = (int)(3.6517856F * nBtnWidth); 
		
		float nYfTxtBgW = getCurrentVlaue(435,deviceW); 
		int nYfTxtBgH = (int)(0.35714287F * nBtnWidth); 
		
		float nYfTxtBgMgnL = getCurrentVlaue(41,deviceW); 
		float nYfTxtBgMgnT = 0.14285715F * nBtnWidth;
		
		float nYfImgBgW = getCurrentVlaue(268,deviceW);
		float nYfImgBgH = 1.6428572f * nBtnWidth;
		float nYfImgBgMgnL = 333f;
		if (!mbLandscape) {
			nYfImgBgMgnL = 316f;			
		}
		nYfImgBgMgnL = getCurrentVlaue((int)nYfImgBgMgnL, deviceW);
		float nYfImgBgMgnT = 1.9642857f * nBtnWidth; 
		
		float nHwImgBgW = getCurrentVlaue(273,deviceW);
		float nHwImgBgH = 2.1160715F * nBtnWidth;
		float nHwImgBgMgnT = 1.6160715F * nBtnWidth;
		
		FrameLayout flo = (FrameLayout)findViewById(R.id.silde_side_bar);
        FrameLayout.LayoutParams floPrmsSideBar = (FrameLayout.LayoutParams) flo.getLayoutParams();
        // The side bar is a vertical strip one button wide in landscape and a horizontal strip one
        // button high in portrait.
        if(mbLandscape)
        	floPrmsSideBar.width = (int)nBtnWidth;
        else
        	floPrmsSideBar.height = (int)nBtnHeight;
        flo.setLayoutParams(floPrmsSideBar);
        
        flo = (FrameLayout)findViewById(R.id.lo_top_bar_pd);
        flo.setPadding(0, 0, 0, 0);
        
        flo = (FrameLayout)findViewById(R.id.lo_top_bar_bg);
        FrameLayout.LayoutParams floPrms_TopBar = (FrameLayout.LayoutParams) flo.getLayoutParams();
        floPrms_TopBar.height = nTopBarMgnT;
        flo.setLayoutParams(floPrms_TopBar);
        
        flo = (FrameLayout)findViewById(R.id.lo_title_bar_pd);
        flo.setPadding((int)nTextMgnL, (int)nTextMgnT, 0, 0);
        
        flo = (FrameLayout)findViewById(R.id.lo_title_bar_bg);
        FrameLayout.LayoutParams floPrmsNumberBar = (FrameLayout.LayoutParams) flo.getLayoutParams();
        floPrmsNumberBar.height = (int)nTopBar;
        flo.setLayoutParams(floPrmsNumberBar);
        
        int nNexus7H = mnHeight - nTopBarMgnT;
        // One portrait height, where the space under the top bar is exactly 1041 pixels, gets a
        // centre margin of about 3.13 button widths instead of the design value.
        if (!mbLandscape && nNexus7H == 1041) // Nexus 7 portrait layout adjustment
        {
        	nCenterMgnT = (int)(nBtnWidth * 3.1339285F);
        }
        
        flo = (FrameLayout)findViewById(R.id.lo_center);
        flo.setPadding(0, (int)nCenterMgnT, 0, 0);
        flo = (FrameLayout)findViewById(R.id.yf_palyer_pd);
        // In landscape the tiles start below the top bar; in portrait the centre padding set just
        // above already places them.
        flo.setPadding((int)nYfPalyerBgMgnL, (int)(mbLandscape ? nTopBarMgnT : 0), 0, 0);
        
        flo = (FrameLayout)findViewById(R.id.yf_palyer_bg);
        FrameLayout.LayoutParams  floPrmsYfPalyer = (FrameLayout.LayoutParams) flo.getLayoutParams();
        floPrmsYfPalyer.height = nYfPalyerBgH;
        floPrmsYfPalyer.width = (int)nYfPalyerBgW;
        flo.setLayoutParams(floPrmsYfPalyer);
        
        
        flo = (FrameLayout)findViewById(R.id.lo_hardware_pd);
        // The hardware tile sits beside the player tile in landscape, with left = tile width plus
        // 1.9 left margins. In portrait it sits below it, with top = top bar plus tile height. It
        // has the same width and height as the player tile.
        flo.setPadding((int)(mbLandscape ? (nYfPalyerBgW + nYfPalyerBgMgnL * 1.9) : nYfPalyerBgMgnL), (int)(mbLandscape ? nTopBarMgnT : (nTopBarMgnT + nYfPalyerBgH)), 0, 0);
        
        flo = (FrameLayout)findViewById(R.id.lo_hardware_bg);
        FrameLayout.LayoutParams floHardwareParams =  (FrameLayout.LayoutParams)flo.getLayoutParams();
        floHardwareParams.height = nYfPalyerBgH;
        floHardwareParams.width = (int)nYfPalyerBgW;
        flo.setLayoutParams(floHardwareParams);
        
        flo = (FrameLayout)findViewById(R.id.yf_palyer_txt_pd);
        flo.setPadding((int)nYfTxtBgMgnL, (int)nYfTxtBgMgnT, 0, 0);
        
        flo = (FrameLayout)findViewById(R.id.yf_palyer_txt_bg);
        FrameLayout.LayoutParams floPalyerTxtBgParams =  (FrameLayout.LayoutParams)flo.getLayoutParams();
        floPalyerTxtBgParams.height = (int)(nYfTxtBgH * 5);
        floPalyerTxtBgParams.width = (int)nYfTxtBgW;
        flo.setLayoutParams(floPalyerTxtBgParams);
        
        flo = (FrameLayout)findViewById(R.id.yf_hardware_txt_pd);
        flo.setPadding((int)nYfTxtBgMgnL, (int)nYfTxtBgMgnT, 0, 0);
        
        flo = (FrameLayout)findViewById(R.id.yf_hardware_txt_bg);
        FrameLayout.LayoutParams floHardwareTxtBgParams =  (FrameLayout.LayoutParams)flo.getLayoutParams();
        floHardwareTxtBgParams.height = (int)(nYfTxtBgH * 5);
        floHardwareTxtBgParams.width = (int)nYfTxtBgW;
        flo.setLayoutParams(floHardwareTxtBgParams);
        
        
        flo = (FrameLayout)findViewById(R.id.yf_palyer_img_pd);
        flo.setPadding((int)nYfImgBgMgnL, (int)nYfImgBgMgnT, 0, 0);
        
        flo = (FrameLayout)findViewById(R.id.yf_palyer_img_bg);
        FrameLayout.LayoutParams floPalyerImgBgParams =  (FrameLayout.LayoutParams)flo.getLayoutParams();
        floPalyerImgBgParams.height = (int)(nYfImgBgH);
        floPalyerImgBgParams.width = (int)nYfImgBgW;
        flo.setLayoutParams(floPalyerImgBgParams);
        
        flo = (FrameLayout)findViewById(R.id.yf_hardware_img_pd);
        flo.setPadding((int)nYfImgBgMgnL, (int)nHwImgBgMgnT, 0, 0);

        flo = (FrameLayout)findViewById(R.id.yf_hardware_img_bg);
        FrameLayout.LayoutParams floHardwareImgBgParams =  (FrameLayout.LayoutParams)flo.getLayoutParams();
        floHardwareImgBgParams.height = (int)(nHwImgBgH);
        floHardwareImgBgParams.width = (int)nHwImgBgW;
        flo.setLayoutParams(floHardwareImgBgParams);
        
        TextView tv = (TextView)findViewById(R.id.yf_palyer_txt);
        tv.setTextSize(fFontSize);
        tv.setText(getString(R.string.select_smartphone));
        tv = (TextView)findViewById(R.id.yf_hardware_txt);
        tv.setTextSize(fFontSize);
        tv.setText(getString(R.string.hardware));

        tv = (TextView)findViewById(R.id.lo_title);
        tv.setTextSize((float)(nTopBarMgnT * 0.235 / mfDensity));
        tv.setText(getString(R.string.select_device));
	}

	@Override
	protected void onDestroy() {
		// Passes the decor view to recursiveRecycle so the whole view tree is handled before
		// destruction, then requests a garbage collection.
		YouFrameUtils.recursiveRecycle(this.getWindow().getDecorView());
		System.gc();

		super.onDestroy();
	}

	@Override
	protected void onPause(){		
		// Any busy dialog is closed here so it does not stay on the paused window. mStopThread
		// makes mSocketHandler ignore socket steps until onResume.
		if (mBusyUiDlg != null) {
			mBusyUiDlg.dismiss();
			mBusyUiDlg = null;
		}

		mStopThread = true;
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		mStopThread = false;
		SlideTagManager.getInstance().mActiveActivity = this;

		// Re-registers this screen's callback on the shared default socket thread. The callback is
		// created here only if a thread already exists; with no thread, nothing is attached until
		// the hardware tile starts one.
		if (mSocketCB != null) {
			mSocketThread = SocketClientThread.getDefaultSocketThread();
			if (mSocketThread != null) 
				mSocketThread.setCallBack(mSocketCB);
		}else{
			if (SocketClientThread.getDefaultSocketThread() != null) {
				mSocketCB = new SocketCallback(); 
				mSocketThread = SocketClientThread.getDefaultSocketThread();
				mSocketThread.setCallBack(mSocketCB);
			}
		}
		
		super.onResume();
	}

	/**
	 * Message 1 shows the transparent busy dialog and 2 dismisses it; the socket flow posts these
	 * instead of touching the dialog directly, so showing and hiding run on this handler's thread.
	 */
	private Handler m_BusyUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mBusyUiDlg = TransparentProgressDlg.show(R.style.style_trans_prog_dlg, SlideManagementActivity.this, "", "", true, true, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {}
				});
			}
			else if (msg.what == 2) {
				if (mBusyUiDlg != null) {
					mBusyUiDlg.dismiss();
					mBusyUiDlg = null;
				}
			}
		}
	};

	@Override
	public void onBackPressed() {

		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives the current server address.
		returnData();

		super.onBackPressed();
		overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
	}
	
	/**
	 * Hands the server address and port back to the caller with RESULT_OK; they may have changed
	 * through onActivityResult or a successful connection.
	 */
	public void returnData(){
		Intent intent = new Intent();

		intent.putExtra("ServerIp", msIPAddress);
		intent.putExtra("ServerPort", mnPort);
		
		setResult(RESULT_OK, intent);
		
	}

	/**
	 * Installs the back button's touch listener; it returns false, so the touch still reaches the
	 * button's normal click handling.
	 */
	public void onTouchEvent(){
		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int deviceW = mnWidth;
				int nBtnWidth = getCurrentVlaue(112,deviceW);
				int nBtnHeight = (int) (nBtnWidth * 1.0F);
				
				float end_x = 0f, end_y = 0f;

				final int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:

					end_x = event.getX();
					end_y = event.getY();
					// Finishes only when the finger is lifted at least two button widths from the
					// button's left edge (landscape) or top edge (portrait); with a 112-pixel
					// button that means x or y of 224 or more. Lifts nearer the edge fall through
					// to click handling.
					if(mbLandscape){
						if(end_x >= (nBtnWidth*2)){
							doFinish();
						}
					}else{
						if(end_y >= (nBtnHeight*2)){
							doFinish();
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				}

				return false;
			}
		});
	}
	/**
	 * Same exit as the back key: set the result, finish, and play the reverse slide animation that
	 * matches the orientation.
	 */
	public void doFinish(){

		returnData();

		finish();
		overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
	}
	/**
	 * Click handler keyed by view id; only btn_back is handled, and it exits through doFinish.
	 */
	public void mOnClick(View view) {
		switch (view.getId()) 
		{
		case R.id.btn_back:
			doFinish();
			break;
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without an intent are ignored. 784 and 800 come from the tag slide pages opened
		// here and 1794 from the device-select screen. Each may return a new server address and
		// port, and NetErrorClose also closes this screen.
		if (data != null) {
			switch (requestCode) {
			case 784:
			case 800:
			case 1794: 
				msIPAddress = data.getStringExtra("ServerIp");
				// Keeps the old port when the extra is absent.
				mnPort = data.getIntExtra("ServerPort", mnPort);
				if(data.getBooleanExtra("NetErrorClose", false))
					doFinish();
				break;
			}
		}
    }

	/**
	 * Smartphone tile: pressed images on ACTION_DOWN, normal images on ACTION_UP, then a media
	 * rescan of the storage path and the tag slide page in editor mode with request code 784. No
	 * connection is made for this tile.
	 */
	public void selectYfPalyerTouch(){ 
		final FrameLayout selectYfPalyerBg=(FrameLayout)findViewById(R.id.yf_palyer_bg);
		selectYfPalyerBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.n_icon_box_n));
		final ImageView yfPalyerImg = (ImageView)findViewById(R.id.yf_palyer_img);
		yfPalyerImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.device_smartphone_n));
		final Button selectYfPalyerBtn=(Button)findViewById(R.id.yf_palyer_rang);
		selectYfPalyerBtn.setOnTouchListener(new View.OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
				final int action = event.getAction();
				FrameLayout selectYfPalyerBtn=(FrameLayout)findViewById(R.id.yf_palyer_bg);
				ImageView yfPalyerImg = (ImageView)findViewById(R.id.yf_palyer_img);
				
				switch (action) 
				{
				case MotionEvent.ACTION_DOWN:
					selectYfPalyerBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.n_icon_box_s));
					yfPalyerImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.device_smartphone_s));
					break;
					
				case MotionEvent.ACTION_UP:
					selectYfPalyerBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.n_icon_box_n));
					yfPalyerImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.device_smartphone_n));
					YouFrameUtils.rescanMediaScanData(SlideManagementActivity.this.getApplicationContext(), SlideTagManager.getInstance().getStoragePath());

					Intent intent = new Intent(getBaseContext(), TagSlideManagementActicity.class);
					intent.putExtra("TemplateGroupData", mGpMyslide);
					intent.putExtra("PageType", YouFrameDefine.PG_SL_MGMT_EDTR_TAG);
					startActivityForResult(intent, 784);
					overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				}
				return false;	
			}
		});
	}
	
	/**
	 * Hardware tile: on release it shows the busy dialog, records which list to fetch from
	 * mPageType, and starts or reuses the socket thread. If the thread is already ready, the job
	 * begins at once through message 1; otherwise onReady sends message 1 once the new thread
	 * connects. A page type other than the two handled leaves mnSocketWaitMode unchanged.
	 */
	public void selectYfHardwareTouch(){
		final FrameLayout selectHardwareBg=(FrameLayout)findViewById(R.id.lo_hardware_bg);
		selectHardwareBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.n_icon_box_n));
		final ImageView yfHardwareImg = (ImageView)findViewById(R.id.yf_hardware_img);
		yfHardwareImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.device_youframe_player_n));
		final Button selectHardwareBtn=(Button)findViewById(R.id.yf_hardware_rang);
		selectHardwareBtn.setOnTouchListener(new View.OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				final int action = event.getAction();
				FrameLayout selectHardwareBg=(FrameLayout)findViewById(R.id.lo_hardware_bg);
				ImageView yfHardwareImg = (ImageView)findViewById(R.id.yf_hardware_img);

				switch (action) 
				{
				case MotionEvent.ACTION_DOWN:
					selectHardwareBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.n_icon_box_s));
					yfHardwareImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.device_youframe_player_s));
					break;
				case MotionEvent.ACTION_UP:
					selectHardwareBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.n_icon_box_n));
					yfHardwareImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.device_youframe_player_n));
					m_BusyUiHandler.sendEmptyMessage(1);
					if (mPageType == YouFrameDefine.PG_SLIDE_MGMT) 
						mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_TEMPLT_LIST;
					else if (mPageType == YouFrameDefine.PG_FONT_MGR) 
						mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_FONT_LIST;
					if (startSocketThread()) 
						mSocketHandler.sendEmptyMessage(1);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * Opens the tag slide page: index 0 is editor mode with a media rescan first and request code
	 * 784, index 1 is viewer mode with 800. Every call in this class passes 1.
	 */
	private void OnSubMenu(int idx)
	{
		Intent intent = null;
		int nRequestCode = 0;
		switch (idx)
		{
		case 0:
			YouFrameUtils.rescanMediaScanData(SlideManagementActivity.this.getApplicationContext(), SlideTagManager.getInstance().getStoragePath());

			intent = new Intent(getBaseContext(), TagSlideManagementActicity.class);
			intent.putExtra("TemplateGroupData", mGpMyslide);
			intent.putExtra("PageType", YouFrameDefine.PG_SL_MGMT_EDTR_TAG);
			nRequestCode = 784;
			break;
		case 1:
			intent = new Intent(getBaseContext(), TagSlideManagementActicity.class);
			intent.putExtra("TemplateGroupData", mGpMyslide);
			intent.putExtra("PageType", YouFrameDefine.PG_SL_MGMT_VIEWER_TAG);
			nRequestCode = 800;
			break;
		}

		startActivityForResult(intent, nRequestCode);
		overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
	}
	
	/**
	 * Shown on message 10 after a socket error; OK only closes it, and the second button opens the
	 * device-select screen with request code 1794, whose result updates the server address.
	 */
	public void popNetworkConnectDlg()
	{
		/* pop-up sub title */
        final LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
        TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
        if (tvTitle != null) tvTitle.setText(R.string.popup_wifi_title);
        
        /* pop-up sub body */
        final LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
        TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);
        if (tvText != null) tvText.setText(R.string.popup_wifi_text);
        
        new AlertDialog.Builder(this).setCustomTitle(loTitle).setView(loBody)
        .setPositiveButton(getResources().getString(R.string.popup_ok),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}
        }).setNegativeButton(getResources().getString(R.string.popup_sel_youframe),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
        		Intent intent = new Intent(getBaseContext(), YouFrameSelectActivity.class);
        		startActivityForResult(intent, 1794);
        		overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
            }
        }).show();
	}
	
	/**
	 * Shown when the device reports popup type 0. OK asks the device, through the running thread,
	 * to disconnect the other client and shows the busy dialog while waiting; Cancel tears the
	 * connection down.
	 */
	public void popExistingClientDlg()
	{
		/* pop-up sub title */
        final LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
        TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
        if (tvTitle != null) tvTitle.setText(R.string.popup_yf_connection);
        
        /* pop-up sub body */
        final LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
        TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);
        if (tvText != null) tvText.setText(R.string.popup_exist_msg);
        
        new AlertDialog.Builder(this).setCustomTitle(loTitle).setView(loBody)
        .setPositiveButton(getResources().getString(R.string.popup_ok),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	
            	/* terminate existing client */
            	if (mSocketThread != null) {
            		m_BusyUiHandler.sendEmptyMessage(1);
            		mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_OTHER_CLIENT_DISCONNECT, null, null); 
            	}
            }
        }).setNegativeButton(getResources().getString(R.string.popup_cancel),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	releaseSocketThread();
            }
        }).show();
	}
	
	/**
	 * Shown when the device reports popup type 1; the message text comes from the socket thread.
	 * Because it sets mbUpdatePopupShowing, a finished download flow waits for OK here before the
	 * viewer page opens.
	 */
	public void popViewerUpdate()
	{
		mbUpdatePopupShowing = true;

		/* pop-up sub title */
        final LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
        TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
        if (tvTitle != null) tvTitle.setText(R.string.yf_viewer_update);
        
        /* pop-up sub body */
        final LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
        TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);
        if (tvText != null) tvText.setText(mSocketThread.getViewerUpdateMsg());
        
        new AlertDialog.Builder(this).setCustomTitle(loTitle).setView(loBody)
        .setPositiveButton(getResources().getString(R.string.popup_ok),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	mbUpdatePopupShowing = false;
            	if (mbProceedSubMenu) {
            		OnSubMenu(1);
            	}
            }
        }).show();
	}
	
	/**
	 * Shown when the device asks for a password (popup type 6). A non-empty entry is saved under
	 * Password_ followed by the LastPasswordQuery preference value, then a password check is
	 * requested with the busy dialog shown. An empty entry, a missing thread or Cancel releases
	 * the connection.
	 */
	public void popDevicePassword()
	{
		/* pop-up sub title */
        final LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
        TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
        if (tvTitle != null) tvTitle.setText(R.string.password);

        /* pop-up sub body */
        final LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_edit, null);
        final EditText edName = (EditText) loBody.findViewById(R.id.popup_edit);
        if (edName != null) { edName.setHint(this.getResources().getString(R.string.type_password)); edName.setText("");}
        
        new AlertDialog.Builder(this).setCustomTitle(loTitle).setView(loBody)
        .setPositiveButton(getResources().getString(R.string.save),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	String password = null;
            	if (edName != null) password = edName.getText().toString();
            	
                if (mSocketThread != null && password != null && password.length() > 0) {
                	SharedPreferences pref = getSharedPreferences("YouFrameEditor", Activity.MODE_PRIVATE);
                	String query = pref.getString("LastPasswordQuery", "");
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("Password_"+ query, password);
                	editor.commit();
                	
                    m_BusyUiHandler.sendEmptyMessage(1);
                    mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_PASSWORD_CHECK, null, null);
                }
                else
                	releaseSocketThread();
            }
        }).setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	releaseSocketThread();
            }
        }).show();
	}
	
	/**
	 * Stops the thread and clears this screen's references as well as the shared default thread
	 * and ready flag, so the next hardware tap builds a new thread instead of reusing this one.
	 */
	private void releaseSocketThread() {
		if (this.mSocketThread != null)
			this.mSocketThread.TerminateThread();
		this.mSocketThread = null;
		this.mSocketCB = null;
		this.mSocketReady = false;
		SocketClientThread.setDefaultSocketThread(null);
		SocketClientThread.setSocketReady(this.mSocketReady);
	}
	
	/**
	 * Returns true only when an existing shared thread has finished its ready check, so the caller
	 * may send message 1 at once. A new thread is started, published as the default and reported
	 * as false; its onReady callback then drives the job. Both update flags are reset so a
	 * deferred viewer opening left from an earlier run cannot fire.
	 */
	private boolean startSocketThread() {
		mbUpdatePopupShowing = false;
		mbProceedSubMenu = false;

		if (mSocketCB == null) {
			mSocketCB = new SocketCallback();
		}

		mSocketThread = SocketClientThread.getDefaultSocketThread();
		if (mSocketThread == null) {
			mSocketThread = new SocketClientThread(getApplicationContext(), msIPAddress, mnPort);
			mSocketThread.setCallBack(mSocketCB);
			mSocketThread.start();
			SocketClientThread.setDefaultSocketThread(mSocketThread);
			return false;

		}else {
			mSocketThread.setCallBack(mSocketCB);
			mSocketReady = mSocketThread.getSocketReadyInitCheckingFinished();
			return mSocketReady;
		}
	}

	/**
	 * Runs the connection flow: 1 sends the pending list request, 2 checks download progress, and
	 * 9 ends the flow and opens the viewer page. 10, 11, 12 and 17 close the busy dialog and show
	 * the matching popup.
	 */
	private Handler mSocketHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// While paused only the error message 10 gets through; any other step is dropped, not
			// queued.
			if (mStopThread && msg.what != 10)
				return;

			if (msg.what == 1) {
				doSocketPendingJob();
			}
			else if (msg.what == 2) {
				doProgressSocketJob();
			}
			else if (msg.what == 9) {
				// End of the flow: the busy dialog closes and the thread is told the activity no
				// longer uses the socket. The viewer page opens now or, if the update popup is
				// open, when that popup is confirmed.
				m_BusyUiHandler.sendEmptyMessage(2);
				if (mSocketThread != null)
					mSocketThread.setUsingSocketInActivity(false);

				if (!mbUpdatePopupShowing)
					OnSubMenu(1);
				else
					mbProceedSubMenu = true;
			}
			else if (msg.what == 10) {
				m_BusyUiHandler.sendEmptyMessage(2);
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
		}
	};

	/**
	 * Turns SocketClientThread events into mSocketHandler messages, so dialogs and screen changes
	 * run on the handler's thread rather than on whatever thread invokes the callback.
	 */
	private class SocketCallback implements SocketClientThread.CallBack {

		@Override
		public void onPopupNotify(int nType) {
			// Popup types 0, 1 and 6 map to messages 11, 12 and 17; any other type is ignored.
			if (nType == 0)
				mSocketHandler.sendEmptyMessage(11);
			else if (nType == 1)
				mSocketHandler.sendEmptyMessage(12);
			else if (nType == 6) // device password required
				mSocketHandler.sendEmptyMessage(17);
		}

		@Override
		public void onReady() {
			// Marks the socket ready both here and in the shared flag, takes the address the
			// thread actually connected to, persists it, and then triggers the pending job with
			// message 1.
			mSocketReady = true;
			SocketClientThread.setSocketReady(mSocketReady);
			msIPAddress = mSocketThread.getServerIpAddress();
			mnPort = mSocketThread.getServerPort();
			saveServerInfo();

			mSocketHandler.sendEmptyMessage(1);
		}

		@Override
		public void onUploadProgress(int nCount, int nTotCount) {
		}

		@Override
		public void onDownloadProgress(int nCount, int nTotCount) {
			// Only stores the counts and asks the handler to compare them; message 9 follows when
			// the position reaches the total, e.g. 5 of 5.
			mnProgPos = nCount;
			mnProgMax = nTotCount;
			mSocketHandler.sendEmptyMessage(2);
		}
		
		@Override
		public void onTransmissionComplete() {
			DebugLog.log("onTransmissionComplete ");
			
		}

		@Override
		public void onAllTransmissionComplete() {
			DebugLog.log("onAllTransmissionComplete ");
		}

		@Override
		public void onErrorOccur(int nErrorCode) {
			DebugLog.log("onErrorOccur [" + nErrorCode + "]");

			// The release is posted so it runs on the handler's thread. The address is cleared and
			// saved at once, and message 10 shows the error dialog even while paused.
			mSocketHandler.post(new Runnable() {
				@Override
				public void run() {
					releaseSocketThread();
				}
			});
			msIPAddress = "";
			mnPort = 0;
			saveServerInfo();
			mSocketHandler.sendEmptyMessage(10);
		}

		@Override
		public boolean onReturnValue(int nCommnd, Object objReturn) {
			DebugLog.log("onReturnValue [" + nCommnd + "]");

			if (nCommnd == CommandType.COMMAND_RESPONSE_TEMPLATE_DOWNLOAD_LIST_XML) {

				if (mSocketThread != null && mSocketThread.isSupportMultipleSocket()) {
					deleteOldViewerSlideThumbnail();
					mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_FONT_INFO_LIST_XML, null, null);
				}else {
					requestThumbnail();
				}
			}
			else if (nCommnd == CommandType.COMMAND_RESPONSE_FONT_INFO_LIST_XML) {

				if (mSocketThread != null && mSocketThread.isSupportMultipleSocket()) {
					mSocketHandler.sendEmptyMessage(9);
				}else {
					requestFontThumbnail();
				}
			}
			else
				return false;

			return true;
		}
	};

	/**
	 * Stores the address under the same keys onCreate reads, so the next launch starts with it;
	 * commit writes synchronously.
	 */
	private void saveServerInfo() {
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("ServerIp", msIPAddress);
		editor.putInt("ServerPort", mnPort);
		editor.commit();
	}

	/**
	 * Sends the request chosen by mnSocketWaitMode; does nothing if no mode is set or no thread
	 * exists.
	 */
	public void doSocketPendingJob() {
		if(mnSocketWaitMode == 0)
			return;
		
		if (mSocketThread == null)
			return;

		if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_TEMPLT_LIST) {
			mSocketThread.setUsingSocketInActivity(true);
			// Before a new template list is requested, the current one is copied to
			// TemplateDownloadListPre.xml, replacing any older copy, so later steps can compare
			// old and new update dates.
			String folder = msdCardPath + "/YouFrameDevice/TemplateDownload/";
			if(YouFrameUtils.FileExists(folder + "TemplateDownloadList.xml")){
				if(YouFrameUtils.FileExists(folder + "TemplateDownloadListPre.xml"))
					YouFrameUtils.removeFile(folder + "TemplateDownloadListPre.xml");
				
				YouFrameUtils.copyFile(folder + "TemplateDownloadList.xml", folder + "TemplateDownloadListPre.xml");
			}
			mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_TEMPLATE_DOWNLOAD_LIST_XML, null, null);		
		}
		else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_FONT_LIST) {
			// For a major version below 1.12 no font request is sent: the busy dialog closes, the
			// update message is shown, and the flow stops there.
			if (mSocketThread.getMajorVersion() < 1.12f) {
				m_BusyUiHandler.sendEmptyMessage(2);
				popNewFeatureViewerUpdateMsg();
			}
			else {
				mSocketThread.setUsingSocketInActivity(true);
				mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_FONT_INFO_LIST_XML, null, null);
			}
		}
	}
	
	/**
	 * Tells the user the device needs an update; the second button opens a support page in the
	 * browser, with a separate page when mLocale is kor.
	 */
	public void popNewFeatureViewerUpdateMsg()
	{
		/* pop-up sub title */
        final LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
        TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
        if (tvTitle != null) tvTitle.setText(R.string.yf_viewer_update);
        
        /* pop-up sub body */
        final LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
        TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);
        if (tvText != null) tvText.setText(R.string.yf_viewer_update_msg_sched_pres);
        
        new AlertDialog.Builder(this).setCustomTitle(loTitle).setView(loBody)
        .setPositiveButton(getResources().getString(R.string.popup_ok),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}
        }).setNegativeButton(getResources().getString(R.string.visit_support_page),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String url = "http://goo.gl/4qDbyj";
				if (mLocale.equals("kor"))
					url = "http://goo.gl/sXoMAU";

				Uri uriUrl = Uri.parse(url);
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
				overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
            }
        }).show();
	}
	
	/**
	 * Compares the new template list with the saved previous one and deletes a template's
	 * Thumbnail.png when its update date changed, so the next thumbnail step fetches it again.
	 * Example: template A dated d2 now and d1 before loses its thumbnail, while a template missing
	 * from the previous list or with the same date keeps it. Nothing is deleted if either file is
	 * missing or fails to parse.
	 */
	public void deleteOldViewerSlideThumbnail() {
		String folder = msdCardPath + "/YouFrameDevice/TemplateDownload/";
		ArrayList<TemplateData> arDataPre = null;
		ArrayList<TemplateData> arData = null;
		TemplateDownloadListXMLParser parsr = null;
		TemplateDownloadListXMLParser parsrPre = new TemplateDownloadListXMLParser();
		
		if(YouFrameUtils.FileExists(folder + "TemplateDownloadListPre.xml") && parsrPre.Parse(folder + "TemplateDownloadListPre.xml"))
			arDataPre = parsrPre.getTemplateDownloadItemDataList();

		if(arDataPre != null) {
			parsr = new TemplateDownloadListXMLParser();
			if(YouFrameUtils.FileExists(folder + "TemplateDownloadList.xml") && parsr.Parse(folder + "TemplateDownloadList.xml"))
				arData = parsr.getTemplateDownloadItemDataList();
			
			if(arData != null) {
				TemplateData data;
				TemplateData dataPre;
				String thumbPath;
				
				for(int i = 0; i < arData.size(); i++) {
					data = arData.get(i);
					if(data != null && data.strTemplateID != null) {
						if(data.strTemplateUpdateDate != null) {
							thumbPath = msdCardPath + "/YouFrameDevice/TemplateDownload/"+ data.strTemplateID + "/Thumbnail.png";

							if (YouFrameUtils.FileExists(thumbPath)) 
							{
								for(int k = 0; k < arDataPre.size(); k++) {
									dataPre = arDataPre.get(k);
									if (dataPre != null) 
									{
										if(dataPre.strTemplateID != null && 
											dataPre.strTemplateID.equals(data.strTemplateID) && 
											!data.strTemplateUpdateDate.equals(dataPre.strTemplateUpdateDate)) 
										{
											YouFrameUtils.removeFile(thumbPath);
											break;
										}
									}
								}
							}
						}
					}
				}
			}
			
		}
		if (parsrPre != null)
			parsrPre.releaseParser();
		
		if (parsr != null)
			parsr.releaseParser();
	}
	
	/**
	 * Message 9 is sent only when the counts match; earlier progress reports do nothing.
	 */
	public void doProgressSocketJob() {
		if (mnProgPos == mnProgMax) {
			mSocketHandler.sendEmptyMessage(9);
		}
	}

	/**
	 * Builds an XML request listing each template whose Thumbnail.png is missing, or whose update
	 * date differs from the previous list's entry with the same ID. If the request has entries, it
	 * goes to the device with the entry count; if it has none, message 9 ends the flow. Example:
	 * three templates, one without a thumbnail, give one template element and a count of 1.
	 */
	public void requestThumbnail() {
		String folder = msdCardPath + "/YouFrameDevice/TemplateDownload/";
		StringBuffer strTemplateDownloadRequestListXML = null;
		TemplateData data;
		ArrayList<TemplateData> arDataPre = null;
		int nCount = 0;

		TemplateDownloadListXMLParser parsrPre = new TemplateDownloadListXMLParser();			
		if(YouFrameUtils.FileExists(folder + "TemplateDownloadListPre.xml") && parsrPre.Parse(folder + "TemplateDownloadListPre.xml"))
			arDataPre = parsrPre.getTemplateDownloadItemDataList();

		TemplateDownloadListXMLParser parsr = new TemplateDownloadListXMLParser();
		if(YouFrameUtils.FileExists(folder + "TemplateDownloadList.xml") && parsr.Parse(folder + "TemplateDownloadList.xml"))
		{
			ArrayList<TemplateData> arData = parsr.getTemplateDownloadItemDataList();
			if (arData != null) {
				for (int i = 0; i < arData.size(); i++) {
					data = arData.get(i);
					if (data != null && data.strTemplateID != null && data.strTemplateID.length() != 0) {
						String thumbPath = msdCardPath + "/YouFrameDevice/TemplateDownload/"+ data.strTemplateID + "/Thumbnail.png";
						boolean bNeedDownload = false;

						if (!YouFrameUtils.FileExists(thumbPath)) 
							bNeedDownload = true;
						else {
							if (arDataPre != null) {
								// A date that is null or the literal text null counts as unknown,
								// so an existing thumbnail is kept.
								if(data.strTemplateUpdateDate != null && data.strTemplateUpdateDate.equals("null") == false)
								{
									TemplateData dataPre;
									
									for(int k = 0; k < arDataPre.size(); k++) {
										dataPre = arDataPre.get(k);
										if (dataPre != null && data.strTemplateID.equals(dataPre.strTemplateID)) {
											if (!data.strTemplateUpdateDate.equals(dataPre.strTemplateUpdateDate))
												bNeedDownload = true;
											// Stops at the first previous entry with the same ID,
											// whether or not its date differs.
											break;
										}
									}
								}
							}
						}
						
						if (bNeedDownload) {
							// The XML header and root element are written once, on the first
							// template that needs a download, so the buffer stays null when
							// nothing is needed.
							if (strTemplateDownloadRequestListXML == null) {
								strTemplateDownloadRequestListXML = new StringBuffer();
								strTemplateDownloadRequestListXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
								strTemplateDownloadRequestListXML.append("<YouFrame version=\"0.1\" xmlns:jallabex=\"http://vendor.example/\">\n");
							}
							
							strTemplateDownloadRequestListXML.append("\t<template>\n");
							strTemplateDownloadRequestListXML.append("\t\t<template_id>");
							strTemplateDownloadRequestListXML.append(data.strTemplateID);
							strTemplateDownloadRequestListXML.append("</template_id>\n");
							strTemplateDownloadRequestListXML.append("\t</template>\n");
							nCount++;
						}
					}
				}
			}
		}
		
		if (strTemplateDownloadRequestListXML != null) {
			strTemplateDownloadRequestListXML.append("</YouFrame>");
			String strXML = strTemplateDownloadRequestListXML.toString();

			mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_TEMPLATE_DOWNLOAD_THUMBNAIL_XML, strXML, nCount);
		}
		else
			mSocketHandler.sendEmptyMessage(9);

		if (parsrPre != null)
			parsrPre.releaseParser();

		if (parsr != null)
			parsr.releaseParser();
	}

	/**
	 * Collects the file names of fonts in FontInfo.xml whose localized thumbnail file is missing
	 * and asks the device for them; if none are missing, message 9 ends the flow.
	 */
	public void requestFontThumbnail() {
		FontData data;
		ArrayList<String> arFont = new ArrayList<String>();
		String thumbPath;

		FontInfoListXMLParser parsr = new FontInfoListXMLParser();
		String path = msdCardPath + "/YouFrameDevice/Fonts/"+ "FontInfo.xml";
		if(parsr.Parse(path)) {
			ArrayList<FontData> arData = parsr.getFontDataList();
			if (arData != null) {
				for (int i = 0; i < arData.size(); i++) {
					data = arData.get(i);
					if (data != null) {
						thumbPath = YouFrameFontUtils.getFontThumbnailPath(data.msFileName, mLocale, msdCardPath + "/YouFrameDevice/Fonts/Thumbnail/", true);
						if (!YouFrameUtils.FileExists(thumbPath))
							arFont.add(data.msFileName);
					}
				}
			}
		}
		parsr.releaseParser();

		if (arFont.size() > 0) 
		{
			// The number sent with the request is chosen from the three-letter language in
			// mLocale; languages not listed keep 1033.
			int nCountry = 1033;
			if (mLocale.equals("kor"))
				nCountry = 1042;
			else if (mLocale.equals("zho"))
				nCountry = 2052;
			else if (mLocale.equals("jpn"))
				nCountry = 1041;
			else if (mLocale.equals("tha"))
				nCountry = 1054;
			else if (mLocale.equals("spa"))
				nCountry = 1034;

			mSocketThread.requestFontThumbnail(arFont, nCountry);
		}
		else {
			mSocketHandler.sendEmptyMessage(9);
		}

		arFont.clear();
	}

	
}
