/*
 * Shows a full-screen progress page for one transfer job chosen by the PageType extra. Slide, font
 * and file uploads or downloads go through a shared SocketClientThread, while customer-template
 * and APK downloads run on CustomerCodeManager and ApkDownloadManager threads. onCreate reads the
 * job from intent extras, builds the bars and a landscape or portrait centre layout in code, then
 * drives startup through m_BusyUiHandler messages. Worker callbacks write the progress fields and
 * post messages to mSocketHandler, mCustomerCodeInfoHandle or mApkDownloadInfoHandler, and a 50 ms
 * timer redraws both ProgressView bars and their labels through updateXferInfo. onPause writes the
 * transfer indices back into the intent so a recreated instance reattaches to running workers
 * instead of restarting them, and doFinish sets the result and closes the page.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.ApkDownloadManager;
import com.jallabex.youframeeditor.controls.CustomerCodeManager;
import com.jallabex.youframeeditor.controls.TextViewPlus;
import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.data.FontData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.SubItemFolderData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateFolderData;
import com.jallabex.youframeeditor.data.YouTubeVideoData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.network.TransferSocketManager;
import com.jallabex.youframeeditor.parser.TemplateItemsXMLParser;
import com.jallabex.youframeeditor.parser.TemplateMySlideParser;
import com.jallabex.youframeeditor.utils.YouFrameDefine;
import com.jallabex.youframeeditor.utils.YouFrameFontUtils;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DownUpProgressActivity extends Activity
{
	public static final String TAG = "SlideManagementActivity";
	/**
	 * Pixel size used only when an uploaded font has no stored thumbnail file and
	 * updateTXferTmpltInfo renders one from the font itself.
	 */
	private static final int THUMBNAIL_WIDTH = 480;							// 출력썸네일 가로크기 회전0도
	private static final int THUMBNAIL_HEIGHT = 270;
	public static final String UIFONT = "Helvetica.ttf";
	/**
	 * Holds one of the YouFrameDefine.PG_* values from the PageType extra; layout images, labels,
	 * the worker that is started, progress text and the result code all branch on it.
	 */
	private int mPageType = 0;

	/**
	 * Static so it outlives a recreated activity instance: on recreation, message 4 only rebinds
	 * the new handler with setCustomerNotify instead of starting a second update thread, and the
	 * centre builders can show the known title at once.
	 */
	private static CustomerCodeManager mCustomerCodeManager = null;
	//전송진행정보
	private TransparentProgressDlg mBusyUiDlg;

	public Display mDisplay;
	/**
	 * Set by doFinish and onDestroy; the popup methods check it so no dialog is built for a page
	 * that is closing.
	 */
	private boolean mbClosed = false;
	private SocketClientThread mSocketThread = null;
	private SocketCallback mSocketCB = null;
	/**
	 * True once the socket thread reports readiness; together with mSlideTransfering it decides
	 * whether the back button finishes the page or is ignored.
	 */
	private boolean mSocketReady = false;
	/**
	 * Set by SocketCallback for popup type 2 (false) and type 3 (true); when true,
	 * popupTransferFail adds 1000 to the shown fail code and its OK button releases the shared
	 * socket thread.
	 */
	private boolean mbSmoothClosed = false;
	/**
	 * Becomes 1 after popup type 5; popupTransferFail then shows TransferSocketManager's last
	 * error in hex instead of the socket thread's fail code.
	 */
	private int mnTransferSocketManagerErr = 0;
	private String msIPAddress = "";
	private int mnPort = 0;
	/**
	 * Returned to the caller as the NetErrorClose extra; set when the user closes after a network
	 * error or refuses to disconnect another client.
	 */
	private boolean mbNetErrorClose = false;
	/**
	 * While the viewer-update popup is open, message 5 does not finish the page; it sets
	 * mbProceedSubMenu instead, and that popup's OK button then calls doFinish.
	 */
	private boolean mbUpdatePopupShowing = false;
	private boolean mbProceedSubMenu = false;

	/**
	 * Progress of the current item (mnProgPos of mnProgMax) plus a per-file value mnFileProg,
	 * written by worker callbacks and read by updateXferInfo; a callback reporting a total of -1
	 * sets only mnFileProg.
	 */
	private long mnProgPos = 0, mnProgMax = 0, mnFileProg = 0;
	/**
	 * Index of the item in progress; advanced by onTransmissionComplete, by customer-template
	 * stage messages and by downloadUpdaterApkFile, and saved by onPause for a recreated instance.
	 */
	private int mnCurXferIdx = 0;
	/**
	 * Index last shown by updateTXferTmpltInfo; the initial -1 differs from any real index, so the
	 * first updateXferInfo call always loads thumbnail and title.
	 */
	private int mnLastXferIdx = -1;
	/**
	 * True from message 4 until completion, a failure popup or a network error; while true, back
	 * either asks to abort or, on a ready single-socket transfer, is ignored.
	 */
	private boolean mSlideTransfering = false;
	/**
	 * Set when a slide being downloaded had no thumbnail on disk; each new total reported by
	 * onDownloadProgress then posts message 18 to try loading it again.
	 */
	private boolean mbNeedThumbnail = false;

	/**
	 * From the FileType extra on file pages; 6 switches to YouTubeVideoData entries instead of the
	 * path and file-ID lists, 1 and 2 select image or video thumbnails, and the value is passed on
	 * to the socket thread for transfers.
	 */
	private int mFileType = 0;
	private ArrayList<String> marTransferPath = null;
	private ArrayList<String> marTransferFileId = null;
	private ArrayList<YouTubeVideoData> marYouTubeData = null;
	private int mnUpdateType = 0;
	/**
	 * Set at start of a slide upload so the first completion message sends the tag file and a
	 * second doPendingSocketJob pass uploads the slides; see mSocketHandler message 9.
	 */
	private boolean mbNeedCompleteSendTagInfo = false;	
	
	/**디바이스가 Landscape 모드인지	*/
	private boolean mbLandscape = false;

	/**
	 * Screen density used to turn pixel sizes into sp for the landscape text views and the title.
	 */
	private float mfDensity = 1.f;
	
	private String mCustomerCode = "";										    // 강사코드정보
	private String mApkFilename;												// 전송 apk파일명	
	private String mLocale;
	private Bitmap mBmpThumbnail;
	
	//폰트관련
	private ArrayList<FontData> marFonts;
	//템플릿관련
	private ArrayList<String> marsTmpltIdTrans;
	/**
	 * Same indexes as marsTmpltIdTrans: titles and step counts for each selected slide, read
	 * together in updateTXferTmpltInfo.
	 */
	private ArrayList<String> marsTmpltTitleTrans;
	private ArrayList<Integer> marsTmpltStepTrans;
	private String msdCardPath;
	/**
	 * Refreshed by both centre builders from the current metrics and passed to getCurrentVlaue as
	 * deviceW.
	 */
	private int mnWidth;								// landscape 0도, 90도 디스플레이 가로크기
	//UI관련
	private ImageView mivThumbnail;
	private TextViewPlus mtvpCurXferTitle, mtvpCurrentXfer, mtvpTotalXfer;	// 현재전송상태
	private TextViewPlus mtvpTitle, mtvpSteps, mtvpDate;					// 프로젝트정보
	private ProgressView mProgressCur, mProgressTotal;						// 현재, 전체 전송상태
	/**
	 * mbClosedByUser is set only in doFinish and makes onDestroy abort workers and save folder
	 * data; mbRecreate comes from the Recreate extra and makes startup reattach to running workers
	 * instead of starting new ones.
	 */
	private boolean mbClosedByUser = false, mbRecreate = false;
	/**
	 * Main-thread control messages: 1 shows the busy dialog, 2 dismisses it, 3 dismisses it and
	 * finishes, 4 starts or reattaches the worker for the page type, and 5 finishes after a
	 * successful transfer.
	 */
	private Handler m_BusyUiHandler = new Handler()  {
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == 1)
			{
				mBusyUiDlg = TransparentProgressDlg.show(R.style.style_trans_prog_dlg, DownUpProgressActivity.this, "", "", true, true, new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
			}
			else if(msg.what == 2)
			{
				if(mBusyUiDlg != null)
				{
					mBusyUiDlg.dismiss();
					mBusyUiDlg = null;
				}
			}
			else if(msg.what == 3)
			{
				if(mBusyUiDlg != null)
				{
					mBusyUiDlg.dismiss();
					mBusyUiDlg = null;
				}
				doFinish();
			}
			else if(msg.what == 4)
			{
				// File and font downloads must wait until TransferSocketManager has no transfer
				// thread running; message 4 is reposted every 500 ms until that holds.
				if(((mPageType == YouFrameDefine.PG_FILE_MGR_DOWNLOAD) ||
					  (mPageType == YouFrameDefine.PG_FONT_MGR_DOWNLOAD)) && 
				   !TransferSocketManager.getInstance().isAllTransferThreadComplete())
				{
					m_BusyUiHandler.sendEmptyMessageDelayed(4, 500);
				}
				else
				{
					mSlideTransfering = true;	
					// A fresh start aborts whatever TransferSocketManager still runs; a recreated
					// instance leaves the running transfer alone.
					if(!mbRecreate)
						TransferSocketManager.getInstance().abortAllTransfer();
					if(mPageType == YouFrameDefine.PG_CUSTOMER_TMPLT_DL)
					{
						if(mBusyUiDlg != null)
						{
							mBusyUiDlg.dismiss();
							mBusyUiDlg = null;
						}
						if(!mbRecreate)
						{
							// A fresh start builds the manager with the application context, so
							// the static instance stays valid after this activity is destroyed.
							mCustomerCodeManager = new CustomerCodeManager(getApplicationContext(), mCustomerCodeInfoHandle, msdCardPath);
							mCustomerCodeManager.startCustomerTemplateUpdateThread(mCustomerCode);
						}
						else
						{
							// Rebinding only the handler lets the running update thread report to
							// the new instance.
							if(mCustomerCodeManager != null)
								mCustomerCodeManager.setCustomerNotify(mCustomerCodeInfoHandle);
						}
					}
					else if(mPageType == YouFrameDefine.PG_APK_FILE_DOWNLOAD)
					{
						if(mBusyUiDlg != null)
						{
							mBusyUiDlg.dismiss();
							mBusyUiDlg = null;
						}
						// ApkDownloadManager is a singleton, so a recreated instance gets the same
						// manager whose thread may still be running.
						mApkDownloadManager = ApkDownloadManager.getInstance();
						// Index 0 starts the first of the two APK files counted in updateXferInfo;
						// downloadUpdaterApkFile starts index 1 later.
						if(!mbRecreate)
							mApkDownloadManager.startApkDownloadThread(getApplicationContext(), 0, mApkDownloadInfoHandler);
						else
							mApkDownloadManager.setNotifyApkDownloadThread(mApkDownloadInfoHandler);
					}
					else
					{
						if(mPageType == YouFrameDefine.PG_SL_MGMT_SL_UPLOAD)
							mbNeedCompleteSendTagInfo = true;
						// startSocketThread returns true only when an existing socket thread has
						// finished its ready check; otherwise SocketCallback.onReady posts message
						// 1 once the new thread is ready.
						if(startSocketThread()){
							if(!mbRecreate)
								mSocketHandler.sendEmptyMessage(1);
							else
								m_BusyUiHandler.sendEmptyMessage(2);
						}
					}
					
					// The refresh timer runs for every page type from here until
					// doCompleteSocketJob or onDestroy stops it.
					startRefreshTimer();
					
				}
			}
			else if(msg.what == 5)
			{
				// Posted 500 ms after success by doCompleteSocketJob, so the full bars stay
				// visible for that time before the page closes.
				if(!mbUpdatePopupShowing)
					doFinish();
				else
					mbProceedSubMenu = true;
			}
		}
	};

	private CopyThread mCopyThread = null;
	/**
	 * Receives one message per completed slide index from onTransmissionComplete and registers
	 * that slide on the main thread; msg.what carries the index, not a command code.
	 */
	private Handler mMySlideDataHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			addMyForlderData(msg.what);					
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registers this instance as the active activity; onResume repeats it after another screen
		// has been in front.
		SlideTagManager.getInstance().mActiveActivity = this;
		setContentView(R.layout.down_up_progress);

		Intent intent = getIntent();
		mPageType = intent.getIntExtra("PageType", 0);
		// The same preference file holds the last server address and port, the language and the
		// auto-lock option; saveServerInfo and popDevicePassword write to it.
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", Activity.MODE_PRIVATE);
		msIPAddress = pref.getString("ServerIp", "");
		mnPort = pref.getInt("ServerPort", 0);
		// Applies the saved language before ViewUI sets any text; mLocale then selects
		// locale-specific font thumbnails.
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), pref.getInt("LanguageCode", 0));
		mLocale = Locale.getDefault().getISO3Language();

		
		// Keeps the screen on during the transfer unless the user turned the option off; the
		// default is on.
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		if(bAutoLockDisable)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Each page type reads only its own extras; lists for other page types stay null, so code
		// paths for one type must not touch another type's lists.
		if(mPageType == YouFrameDefine.PG_CUSTOMER_TMPLT_DL)
			mCustomerCode = intent.getStringExtra("CustomerCode");
		else if((mPageType == YouFrameDefine.PG_FILE_MGR_UPLOAD) || (mPageType == YouFrameDefine.PG_FILE_MGR_DOWNLOAD))
		{
			mFileType = intent.getIntExtra("FileType", 0);
			// File type 6 reads a parcelable list instead of the two string lists, so
			// marTransferPath stays null on that path.
			if(mFileType == 6)
				marYouTubeData = intent.getExtras().getParcelableArrayList("YouTubeDataArray");
			else
			{
				marTransferPath = intent.getStringArrayListExtra("PathArray");
	        	marTransferFileId = intent.getStringArrayListExtra("FileIdArray");
			}
		}
		else if(mPageType == YouFrameDefine.PG_APK_FILE_DOWNLOAD)
			mApkFilename = intent.getStringExtra("UpdateFile");
		else if(mPageType == YouFrameDefine.PG_APK_FILE_UPLOAD)
		{
			mApkFilename = intent.getStringExtra("UpdateFile");
			mnUpdateType = intent.getIntExtra("UpdateType", 0);
		}
		else
		{
			Bundle bdl = intent.getExtras();
			if((mPageType == YouFrameDefine.PG_SL_MGMT_SL_DOWNLOAD) || (mPageType == YouFrameDefine.PG_SL_MGMT_SL_UPLOAD))
			{
				marsTmpltIdTrans = bdl.getStringArrayList("TmpltIdList");
				marsTmpltTitleTrans = bdl.getStringArrayList("TmpltTitleList");
				marsTmpltStepTrans = bdl.getIntegerArrayList("TmpltStepList");
			}
			else if((mPageType == YouFrameDefine.PG_FONT_MGR_DOWNLOAD) || (mPageType == YouFrameDefine.PG_FONT_MGR_UPLOAD))
				marFonts = bdl.getParcelableArrayList("FontList");
		}
		
		// Restores what onPause stored in the intent; on a first launch these keys are missing and
		// the defaults apply, and the indices are reset below anyway.
		Bundle bdl = intent.getExtras();
		mbRecreate = bdl.getBoolean("Recreate", false);
		mnCurXferIdx = bdl.getInt("CurXferIdx", 0);
		mnLastXferIdx = bdl.getInt("LastXferIdx", -1);
		
		msdCardPath = SlideTagManager.getInstance().getStoragePath();
		
		// Loads folder data only for slide downloads; other pages leave marTemplateFolderData
		// null.
		loadMyForlderData();
		
		mDisplay = getWindowManager().getDefaultDisplay();
	    DisplayMetrics metrics = new DisplayMetrics();
	    mDisplay.getMetrics(metrics);
	    mfDensity = metrics.density;
	    mnWidth = metrics.widthPixels;
	    
	    
		// Rotation 1 or 3 counts as landscape and 2 or 4 as portrait; any other value leaves
		// mbLandscape false.
		int rotation = YouFrameUtils.getRealRotation(mDisplay.getRotation(), getResources().getConfiguration());
		if( ( rotation == 1 ) || ( rotation == 3 ) )
			mbLandscape = true;
		else if( ( rotation == 2 ) || ( rotation == 4 ) )
			mbLandscape = false;
		
		// ViewUI must run first: it sizes the side and top bars and pads lo_center, which both
		// centre builders then fill. The landscape builder scales against 1920 design pixels, the
		// portrait one against 1080.
		ViewUI();
		if(mbLandscape)
			LandscapeCenterViewUI();
		else
			PortraitCenterViewUI();
		// A fresh start resets the shared template counter and indices, shows the busy dialog at
		// once and starts the job 500 ms later; a recreated instance reattaches right away and
		// redraws the current item's thumbnail and title.
		if(!mbRecreate)
		{
			TransferSocketManager.getInstance().mnTmpltCountTransIdx = 0;
			mnCurXferIdx = 0;
			mnLastXferIdx = -1;
			m_BusyUiHandler.sendEmptyMessage(1);
			
			m_BusyUiHandler.sendEmptyMessageDelayed(4, 500);
		}
		else
		{
			m_BusyUiHandler.sendEmptyMessage(4);
			updateTXferTmpltInfo();
		}
		// Fills labels and bars from the current fields, which on recreation are the restored
		// indices.
		updateXferInfo();
	}
    
    /**
     * Builds the landscape centre inside lo_center as a horizontal row of phone image, arrow,
     * thumbnail card, second arrow and target image, then adds two full-size vertical stacks that
     * place the current and total bars low on the screen. Widths are fractions of nScrRectW, the
     * screen width minus the side bar: with nScrRectW 1800, the thumbnail column is 37% or 666 px
     * and its card 666*276/473, or 388 px, tall.
     */
    public void LandscapeCenterViewUI()  
    {
        DisplayMetrics metrics = new DisplayMetrics();
        mDisplay.getMetrics(metrics);
        mfDensity = metrics.density;
	    mnWidth = metrics.widthPixels;
	    
	    int deviceW = mnWidth; 
	    
	    // Example: a 1920-wide landscape screen gives a 112 px side bar and 112*1.5357 = 172 px
	    // for the top bars.
	    int nBtnWidth = getCurrentVlaue(112,deviceW); 							//업다운 progress 너비 [set]
		int nTopBarMgnT = (int)(nBtnWidth*1.5357142857142858f);							 //타이틀바 탭바 
		// Content area left below the top bars and beside the side bar.
		int nScrRectH = metrics.heightPixels - nTopBarMgnT;                     	//업다운 progress 높이
	    int nScrRectW = metrics.widthPixels - nBtnWidth;
	
	    //폰영역배경
	    FrameLayout floBody = (FrameLayout)findViewById(R.id.lo_center);
	    LayoutParams loPrm = null;
	    /*  레이아웃 생성/설정 */
	    LinearLayout lloBodyTop = new LinearLayout(this);
	    // Horizontal row holding the image columns; each column below is a vertical LinearLayout
	    // whose width is a share of nScrRectW.
	    Layout( lloBodyTop , null,null, null,loPrm, nScrRectW, nScrRectH, false, null, floBody, 0 ) ;
	    
	    /*  새로 레이아웃 생성/설정 */
	    LinearLayout lloBodyT1 = new LinearLayout(this);
	    Layout( lloBodyT1 , null,null, null,loPrm, (int)(nScrRectW*(float)0.04), -1, true, lloBodyTop, null, 0 ) ;
	    
	    LinearLayout lloBodyT2 = new LinearLayout(this);
	    Layout( lloBodyT2 , null,null, null,loPrm, (int)(nScrRectW*(float)0.21), -1, true, lloBodyTop, null, 0 ) ;
	    
	    // Image heights keep each drawable's aspect ratio from the column width, while each t is a
	    // top spacer given as a share of the content height.
	    int  h = (int)(nScrRectW*(float)0.21*184/268);
	    int  t = (int)(nScrRectH*(float)0.15);
	    FrameLayout floBodyT20 = new FrameLayout(this);
	    Layout( null , floBodyT20, null, null,loPrm, -1, t, true, lloBodyT2, null, 0 ) ;
	    int nId = R.drawable.device_smartphone_n;
	    // The phone image gets its selected drawable on download page types and the target image
	    // on upload types, marking the sending side.
	    if((mPageType == YouFrameDefine.PG_SL_MGMT_SL_DOWNLOAD) || (mPageType == YouFrameDefine.PG_FONT_MGR_DOWNLOAD) || (mPageType == YouFrameDefine.PG_FILE_MGR_DOWNLOAD)
		    		|| (mPageType == YouFrameDefine.PG_APK_FILE_DOWNLOAD) || (mPageType == YouFrameDefine.PG_CUSTOMER_TMPLT_DL))
		    	nId = R.drawable.device_smartphone_s;
	    FrameLayout floBodyT21 = new FrameLayout(this);
	    Layout( null , floBodyT21, null, null,loPrm, -1, h, true, lloBodyT2, null, nId ) ;
	    TextViewPlus textViewPlus = new TextViewPlus(this);
	    nId = R.string.select_smartphone;
	    ViewText( textViewPlus, loPrm, -1, -1, null, floBodyT21, nScrRectH*(float)0.04/metrics.density, nId, -15240011, false ) ;
	    textViewPlus.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	   
	    LinearLayout lloBodyT3 = new LinearLayout(this);
	    Layout( lloBodyT3 , null,null, null,loPrm, (int)(nScrRectW*(float)0.06), -1, true, lloBodyTop, null, 0 ) ;
	    
	    h = (int)(nScrRectW*(float)0.06*33/77);
	    t = (int)(nScrRectH*(float)0.22);
	    FrameLayout floBodyT30 = new FrameLayout(this);
	    Layout( null , floBodyT30, null, null,loPrm, -1, t, true, lloBodyT3, null, 0 ) ;
	    nId = R.drawable.download_arrow_1;
	    // Upload page types get the upload arrows; every other type keeps the download arrows.
	    if((mPageType == YouFrameDefine.PG_SL_MGMT_SL_UPLOAD) || (mPageType == YouFrameDefine.PG_FILE_MGR_UPLOAD) 
    		|| (mPageType == YouFrameDefine.PG_APK_FILE_UPLOAD) || (mPageType == YouFrameDefine.PG_FONT_MGR_UPLOAD))
	    	nId = R.drawable.upload_arrow_1;
	    FrameLayout floBodyT31 = new FrameLayout(this);
	    Layout( null , floBodyT31, null, null,loPrm, -1, h, true, lloBodyT3, null, nId ) ;
	    
	    LinearLayout lloBodyT4 = new LinearLayout(this);
	    Layout( lloBodyT4 , null,null, null,loPrm, (int)(nScrRectW*(float)0.37), -1, true, lloBodyTop, null, 0 ) ;
	    
	    h = (int)(nScrRectW*(float)0.37*276/473);
	    t = (int)(nScrRectH*(float)0.04);
	    FrameLayout floBodyT40 = new FrameLayout(this);
	    Layout( null , floBodyT40, null, null,loPrm, -1, t, true, lloBodyT4, null, 0 ) ;
	    
	    FrameLayout floBodyT41 = new FrameLayout(this);
	    Layout( null , floBodyT41, null, null,loPrm, -1, h, true, lloBodyT4, null, 0 ) ;
	    // Padding of 0.9375% of the width frames the thumbnail, and the template_bg frame is
	    // stacked over the ImageView in the same parent.
	    int nPadding = (int)(nScrRectW*(float)0.009375);
	    FrameLayout floBodyT411 = new FrameLayout(this);
	    Layout( null , floBodyT411, null, null,loPrm, -1, -1, true, null, floBodyT41, 0 ) ;
	    floBodyT411.setPadding(nPadding, nPadding, nPadding, nPadding);
	    FrameLayout floBodyT4111 = new FrameLayout(this);
	    Layout( null , floBodyT4111, null, null,loPrm, -1, -1, true, null, floBodyT411, 0 ) ;
	    floBodyT4111.setBackgroundColor(0x0f000000);
	    mivThumbnail = new ImageView(this);
	    Layout( null , null, mivThumbnail, null,loPrm, -1, -1, true, null, floBodyT4111, 0 ) ;
	    FrameLayout floBodyT412 = new FrameLayout(this);
	    Layout( null , floBodyT412, null, null,loPrm, -1, -1, true, null, floBodyT41, 0 ) ;
	    FrameLayout floBodyT4121 = new FrameLayout(this);
	    nId = R.drawable.template_bg;
	    Layout( null , floBodyT4121, null, null,loPrm, -1, -1, true, null, floBodyT412, nId ) ;
	    
	    h = (int)(nScrRectW*(float)0.04);
	    FrameLayout floBodyT42 = new FrameLayout(this);
	    Layout( null , floBodyT42, null, null,loPrm, -1, h, false, lloBodyT4, null, 0 ) ;
	    floBodyT42.setPadding(nPadding, 0, 0, 0);
	    mtvpTitle = new TextViewPlus(this);
	    ViewText( mtvpTitle, loPrm, -1, -1, null, floBodyT42, nScrRectH*(float)0.05/metrics.density, 0, -10132123, true ) ;
	    mtvpTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	    mtvpTitle.setEllipsize(TextUtils.TruncateAt.END);
	    
		// After recreation the static manager may already know the template title, so it is shown
		// before the next stage message arrives.
		if(mCustomerCodeManager != null && mtvpTitle != null)
			mtvpTitle.setText(mCustomerCodeManager.getDownloadmTitle());
	    FrameLayout floBodyT43 = new FrameLayout(this);
	    Layout( null , floBodyT43, null, null,loPrm, -1, h, true, lloBodyT4, null, 0 ) ;
	    LinearLayout lloBodyT431 = new LinearLayout(this);
	    Layout( lloBodyT431 , null, null, null,loPrm, -1, -1, false, null, floBodyT43, 0 ) ;
	    
	    LinearLayout lloBodyT4311 = new LinearLayout(this);
	    Layout( lloBodyT4311 , null,null, null,loPrm, (int)(nScrRectW*(float)0.37/2), -1, false, lloBodyT431, null, 0 ) ;
	    lloBodyT4311.setPadding(nPadding, 0, nPadding, 0);
	    mtvpSteps = new TextViewPlus(this);
	    ViewText( mtvpSteps, loPrm, -1, -1, lloBodyT4311, null, nScrRectH*(float)0.04/metrics.density, 0, -7434610, true ) ;
	    mtvpSteps.setGravity(Gravity.BOTTOM | Gravity.LEFT);
	    
	    LinearLayout lloBodyT4312 = new LinearLayout(this);
	    Layout( lloBodyT4312 , null,null, null,loPrm, (int)(nScrRectW*(float)0.37/2), -1, false, lloBodyT431, null, 0 ) ;
	    lloBodyT4312.setPadding(nPadding, 0, nPadding, 0);
	    mtvpDate = new TextViewPlus(this);
	    ViewText( mtvpDate, loPrm, -1, -1, lloBodyT4312, null, nScrRectH*(float)0.04/metrics.density, 0, -7434610, true ) ;
	    mtvpDate.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
	    
	    LinearLayout lloBodyT5 = new LinearLayout(this);
	    Layout( lloBodyT5 , null,null, null,loPrm, (int)(nScrRectW*(float)0.06), -1, true, lloBodyTop, null, 0 ) ;
	    
	    h = (int)(nScrRectW*(float)0.06*33/77);
	    t = (int)(nScrRectH*(float)0.22);
	    FrameLayout floBodyT50 = new FrameLayout(this);
	    Layout( null , floBodyT50, null, null,loPrm, -1, t, true, lloBodyT5, null, 0 ) ;
	    nId = R.drawable.download_arrow_2;
	    if((mPageType == YouFrameDefine.PG_SL_MGMT_SL_UPLOAD) || (mPageType == YouFrameDefine.PG_FILE_MGR_UPLOAD) 
	    		|| (mPageType == YouFrameDefine.PG_APK_FILE_UPLOAD) || (mPageType == YouFrameDefine.PG_FONT_MGR_UPLOAD))
		    	nId = R.drawable.upload_arrow_2;
	    FrameLayout floBodyT51 = new FrameLayout(this);
	    Layout( null , floBodyT51, null, null,loPrm, -1, h, true, lloBodyT5, null, nId ) ;
	    
	    LinearLayout lloBodyT6 = new LinearLayout(this);
	    Layout( lloBodyT6 , null,null, null,loPrm, (int)(nScrRectW*(float)0.22), -1, true, lloBodyTop, null, 0 ) ;
	    h = (int)(nScrRectW*(float)0.22*237/273);
	    t = (int)(nScrRectH*(float)0.08);
	    FrameLayout floBodyT60 = new FrameLayout(this);
	    Layout( null , floBodyT60, null, null,loPrm, -1, t, true, lloBodyT6, null, 0 ) ;
	    FrameLayout floBodyT600 = new FrameLayout(this);
	    Layout( null , floBodyT600, null, null,loPrm, -1, -1, true, lloBodyT6, null, 0 ) ;
	    nId = R.drawable.device_youframe_player_n;
	    // Upload types select the player image; customer-template and APK downloads show the cloud
	    // image instead.
	    if((mPageType == YouFrameDefine.PG_SL_MGMT_SL_UPLOAD) || (mPageType == YouFrameDefine.PG_FILE_MGR_UPLOAD)
			|| (mPageType == YouFrameDefine.PG_FONT_MGR_UPLOAD) || (mPageType == YouFrameDefine.PG_APK_FILE_UPLOAD))
	    	nId = R.drawable.device_youframe_player_s;
	    else if((mPageType == YouFrameDefine.PG_CUSTOMER_TMPLT_DL) || (mPageType == YouFrameDefine.PG_APK_FILE_DOWNLOAD))
	    	nId = R.drawable.device_cloud_n;
	    FrameLayout floBodyT61 = new FrameLayout(this);
	    Layout( null , floBodyT61, null, null,loPrm, -1, h, true, null, floBodyT600, nId ) ;
	    LinearLayout lloBodyT601 = new LinearLayout(this);
	    Layout( lloBodyT601 , null, null, null,loPrm, -1, -1, true, null, floBodyT600, 0 ) ;
	    FrameLayout floBodyT602 = new FrameLayout(this);
	    Layout( null , floBodyT602, null, null,loPrm, -1, h*205/237, true, lloBodyT601, null, 0 ) ;
	    TextViewPlus textViewPlus1 = new TextViewPlus(this);
	    LayoutParams loPrm1 = new LayoutParams(-1, h*72/237);
	    nId = R.string.select_youframe_player;
	    if((mPageType == YouFrameDefine.PG_CUSTOMER_TMPLT_DL) || (mPageType == YouFrameDefine.PG_APK_FILE_DOWNLOAD))
	    	nId = R.string.select_youframe_cloud;
	    ViewText( textViewPlus1, loPrm1, -1, h*72/237, lloBodyT601, null, nScrRectH*(float)0.04/metrics.density, nId, -15240011, true) ;
	    textViewPlus1.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	    
	    // 20 dp in pixels, rounded: at densityDpi 480 this is 20*3 + 0.5, giving 60 px.
	    nPadding = (int) (20 * (metrics.densityDpi / 160f) + 0.5f);
	    LinearLayout lloBodyCur = new LinearLayout(this);
	    // Both progress stacks are added to lo_center over the image row; a tall empty spacer at
	    // the top of each (62% and 80% of the height) pushes its labels and bar down.
	    Layout( lloBodyCur , null, null, null,loPrm1, -1, -1, true, null, floBody, 0 ) ;
	    lloBodyCur.setPadding(nPadding, 0, nPadding, 0);
	    
	    LinearLayout lloBodyCur1 = new LinearLayout(this);
	    Layout( lloBodyCur1 , null,null, null,loPrm1, nScrRectW-nPadding*2, (int)(nScrRectH*(float)0.62), true, lloBodyCur, null, 0 ) ;
	    
	    LinearLayout lloBodyCur2 = new LinearLayout(this);
	    Layout( lloBodyCur2 , null,null, null,loPrm1, nScrRectW-nPadding*2, (int)(nScrRectH*(float)0.15), true, lloBodyCur, null, 0 ) ;
	    
	    LinearLayout lloBodyCur21 = new LinearLayout(this);
	    Layout( lloBodyCur21 , null,null, null,loPrm1, nScrRectW-nPadding*2, (int)(nScrRectH*(float)0.06), false, lloBodyCur2, null, 0 ) ;
	    LinearLayout lloBodyCur211 = new LinearLayout(this);
	    Layout( lloBodyCur211 , null,null, null,loPrm1, (nScrRectW-nPadding*2)/2, -1, false, lloBodyCur21, null, 0 ) ;
	    lloBodyCur211.setPadding(nPadding/2, 0, nPadding/2, 0);
	    nId = R.string.cur_slide;
	    if((mPageType == YouFrameDefine.PG_FONT_MGR_DOWNLOAD) || (mPageType == YouFrameDefine.PG_FONT_MGR_UPLOAD) )
	    	nId = R.string.cur_font;
	    else if((mPageType == YouFrameDefine.PG_FILE_MGR_DOWNLOAD) || (mPageType == YouFrameDefine.PG_FILE_MGR_UPLOAD) 
    		|| (mPageType == YouFrameDefine.PG_APK_FILE_DOWNLOAD) || (mPageType == YouFrameDefine.PG_APK_FILE_UPLOAD))
	    	nId = R.string.cur_file;
	    else if(mPageType == YouFrameDefine.PG_CUSTOMER_TMPLT_DL)
	    	nId = R.string.check_ver_info;
	    mtvpCurXferTitle = new TextViewPlus(this);
	    ViewText( mtvpCurXferTitle, loPrm1, -1, -1, lloBodyCur211, null, nScrRectH*(float)0.04/metrics.density, nId, -9737365, false) ;
	    mtvpCurXferTitle.setGravity(Gravity.TOP | Gravity.LEFT);
	    
	    LinearLayout lloBodyCur212 = new LinearLayout(this);
	    Layout( lloBodyCur212 , null,null, null,loPrm1, (nScrRectW-nPadding*2)/2, -1, false, lloBodyCur21, null, 0 ) ;
	    lloBodyCur212.setPadding(nPadding/2, 0, nPadding/2, 0);
	    mtvpCurrentXfer = new TextViewPlus(this);
	    ViewText( mtvpCurrentXfer, loPrm1, -1, -1, lloBodyCur212, null, nScrRectH*(float)0.04/metrics.density, 0, -9737365, false) ;
	    mtvpCurrentXfer.setGravity(Gravity.TOP | Gravity.RIGHT);
	    
	    LinearLayout lloBodyCur22 = new LinearLayout(this);
	    Layout( lloBodyCur22 , null,null, null,loPrm1, nScrRectW-nPadding*2, (int)(nScrRectH*(float)0.09), true, lloBodyCur2, null, 0 ) ;

	    // Bar height scales with the side bar: a 112 px side bar gives about 68 px, and
	    // ProgressView scales its bitmaps to that height.
	    int nTotalProgH = (int)(nBtnWidth*0.60714285714285714285714285714285f);
	    mProgressCur = new ProgressView(this, nScrRectW-(nPadding*2), nTotalProgH, 0 );
	    LayoutParams loPrm2 = new LayoutParams(-1, -1);
	    Layout( null , null, null , mProgressCur,loPrm2, -1, -1, true, lloBodyCur22, null, 0 ) ;

	    LinearLayout lloBodyTtl = new LinearLayout(this);
	    Layout( lloBodyTtl , null, null, null,loPrm2, -1, -1, true, null, floBody, 0 ) ;
	    lloBodyTtl.setPadding(nPadding, 0, nPadding, 0);
	    LinearLayout lloBodyTtl1 = new LinearLayout(this);
	    Layout( lloBodyTtl1 , null,null, null,loPrm2, nScrRectW-nPadding*2, (int)(nScrRectH*(float)0.80), true, lloBodyTtl, null, 0 ) ;
	    
	    LinearLayout lloBodyTtl2 = new LinearLayout(this);
	    Layout( lloBodyTtl2 , null,null, null,loPrm2, nScrRectW-nPadding*2, (int)(nScrRectH*(float)0.15), true, lloBodyTtl, null, 0 ) ;
	    
	    LinearLayout lloBodyTtl21 = new LinearLayout(this);
	    Layout( lloBodyTtl21 , null,null, null,loPrm2, nScrRectW-nPadding*2, (int)(nScrRectH*(float)0.06), false, lloBodyTtl2, null, 0 ) ;
	    LinearLayout lloBodyTtl211 = new LinearLayout(this);
	    Layout( lloBodyTtl211 , null,null, null,loPrm2, (nScrRectW-nPadding*2)/2, -1, false, lloBodyTtl21, null, 0 ) ;
	    lloBodyTtl211.setPadding(nPadding/2, 0, nPadding/2, 0);
	    nId = R.string.total_slide;
	    if((mPageType == YouFrameDefine.PG_FONT_MGR_DOWNLOAD) || (mPageType == YouFrameDefine.PG_FONT_MGR_UPLOAD) )
	    	nId = R.string.total_font;
	    else if((mPageType == YouFrameDefine.PG_FILE_MGR_DOWNLOAD) || (mPageType == YouFrameDefine.PG_FILE_MGR_UPLOAD) 
        		|| (mPageType == YouFrameDefine.PG_APK_FILE_DOWNLOAD) || (mPageType == YouFrameDefine.PG_APK_FILE_UPLOAD))
    	    	nId = R.string.total_file;
	    else if(mPageType == YouFrameDefine.PG_CUSTOMER_TMPLT_DL)
	    	nId = R.string.total;
	    TextViewPlus textViewPlus2 = new TextViewPlus(this);
	    ViewText( textViewPlus2, loPrm2, -1, -1, lloBodyTtl211, null, nScrRectH*(float)0.04/metrics.density, nId, -9737365, false) ;
	    textViewPlus2.setGravity(Gravity.TOP | Gravity.LEFT);
	    
	    LinearLayout lloBodyTtl212 = new LinearLayout(this);
	    Layout( lloBodyTtl212 , null,null, null,loPrm2, (nScrRectW-nPadding*2)/2, -1, false, lloBodyTtl21, null, 0 ) ;
	    lloBodyTtl212.setPadding(nPadding/2, 0, nPadding/2, 0);
	    mtvpTotalXfer = new TextViewPlus(this);
	    
	    // The initial text is replaced by updateXferInfo on the first refresh.
	    ViewText( mtvpTotalXfer, loPrm2, -1, -1, lloBodyTtl212, null, nScrRectH*(float)0.04/metrics.density, nId, -9737365, false) ;
	    mtvpTotalXfer.setGravity(Gravity.TOP | Gravity.RIGHT);
	    
	    LinearLayout lloBodyTtl22 = new LinearLayout(this);
	    Layout( lloBodyTtl22 , null,null, null,loPrm2, nScrRectW-nPadding*2, (int)(nScrRectH*(float)0.09), false, lloBodyTtl2, null, 0 ) ;
	    mProgressTotal = new ProgressView(this, nScrRectW-(nPadding*2), nTotalProgH, 1 );
	    Layout( null , null, null , mProgressTotal,loPrm2, -1, -1, false, lloBodyTtl22, null, 0 ) ;
    }
    
    /**
     * Adds exactly one new view to a parent with fresh LayoutParams(width, height); it checks the
     * new LinearLayout, new FrameLayout and ImageView arguments in that order and otherwise adds
     * progressView. floParent is used when non-null, otherwise lloParent. A width or height of -1
     * is MATCH_PARENT. Orientation applies only to a new LinearLayout, and a non-zero nId sets a
     * background only on new layouts, not on images or progress views.
     */
    public void Layout( LinearLayout newllolayout, FrameLayout newflolayout, ImageView imageView, ProgressView progressView,LayoutParams loPrm, int width, int height, boolean vertical, LinearLayout lloParent, FrameLayout floParent, int nId )
    {    
     	LayoutParams loPrm1 = new LayoutParams(width, height);
     	if( newllolayout != null )
     	{	
     		if ( vertical )
     			newllolayout.setOrientation(LinearLayout.VERTICAL) ;
     		else 
     			newllolayout.setOrientation(LinearLayout.HORIZONTAL) ;
     		if( floParent != null )   		
     			floParent.addView( newllolayout, loPrm1 );
     		else
     			lloParent.addView( newllolayout, loPrm1 );

     		if( nId != 0 )
     			newllolayout.setBackgroundResource(nId);
     	}  	    	
     	else if( newflolayout != null )
     	{
     		if( floParent != null )   		
     			floParent.addView( newflolayout, loPrm1 );
     		else
     			lloParent.addView( newflolayout, loPrm1 );
     		if( nId != 0 )
     			newflolayout.setBackgroundResource(nId);
     	}
     	else if(imageView != null)
     	{
     		if( floParent != null )   		
     			floParent.addView( imageView, loPrm1 );
     		else
     			lloParent.addView( imageView, loPrm1 );
     	}
        else//progress
        {
        	if( floParent != null )   		
     			floParent.addView( progressView, loPrm1 );
     		else
     			lloParent.addView( progressView, loPrm1 );
        }	
    }
      
    /**
     * Adds a TextViewPlus to lloParent, or to floParent when lloParent is null, then sets resource
     * text only for a non-zero nId, and applies the bundled Helvetica font, size, color and
     * single-line mode. TextView.setTextSize(float) reads the size in sp, so landscape callers
     * divide pixel values by density.
     */
    public void ViewText( TextViewPlus tvp, LayoutParams loPrm, int width, int height, LinearLayout lloParent, FrameLayout floParent, float textSize, int nId, int color, boolean singleLine )
    {
     	LayoutParams loPrm1 = new LayoutParams(width, height);
     	if( lloParent != null )  		
     		lloParent.addView(tvp, loPrm1);
     	else
     		floParent.addView(tvp, loPrm1);
     	if( nId != 0 )
     	tvp.setText(nId);
        tvp.setAssetFont(getBaseContext(), "fonts/Helvetica.ttf", 0) ;
        tvp.setTextSize(textSize);
        tvp.setTextColor(color);
        tvp.setSingleLine(singleLine);
    }
  
    /**
     * Builds the portrait centre as one vertical column in lo_center: target image at the top,
     * arrow, thumbnail card with title, steps and date, second arrow and phone image, plus a
     * separate bottom-aligned stack with both bars. Sizes come from getCurrentVlaue against 1080
     * design pixels and from multiples of nBtnWidth; on a 1080-wide screen nBtnWidth is 112 and
     * the thumbnail row is 112*3.5 = 392 px tall.
     */
    public void PortraitCenterViewUI()  
    {
    	mDisplay = getWindowManager().getDefaultDisplay();    
	    DisplayMetrics metrics = new DisplayMetrics();
	    mDisplay.getMetrics(metrics);
	    mfDensity = metrics.density;
	    mnWidth = metrics.widthPixels;
	    
	    int deviceW = mnWidth; 
	    
	    int nBtnWidth = getCurrentVlaue(112,deviceW);                          	//업다운 progress 너비 [set]
		int nTopBarMgnT = (int)(nBtnWidth*1.5357142857142858f);							//타이틀바 탭바 
		int nScrRectH = metrics.heightPixels - nTopBarMgnT;                     	//업다운 progress 높이
	    // Portrait has no side column, so the full width is used; ViewUI turns the side bar into a
	    // top strip of nBtnHeight.
	    int nScrRectW = metrics.widthPixels;
	
	    
	    
	    FrameLayout floBody = (FrameLayout)findViewById(R.id.lo_center);
	    LayoutParams loPrm = null;
	   
	    
	    LinearLayout lloBodyTop = new LinearLayout(this);
	    Layout( lloBodyTop , null,null, null,loPrm, nScrRectW, nScrRectH, true, null, floBody, 0 ) ;
	 
	 /* YouFrame(또는 클라우드) 기기 이미지 생성 시작 */
	    int nAreaH = (int)(nBtnWidth*2.455357142857143f);
	    LinearLayout lloBodyT2 = new LinearLayout(this);
	    Layout( lloBodyT2 , null,null, null,loPrm, -1, nAreaH, false, lloBodyTop, null, 0 ) ;
	    
	    // Fixed design widths become device pixels: on a 720-wide screen 399 turns into
	    // 399*720/1080 + 0.5, giving 266 px.
	    int nAreaW = getCurrentVlaue(399,deviceW);
	   
	    FrameLayout floBodyT20 = new FrameLayout(this);
	    Layout( null , floBodyT20, null, null,loPrm, nAreaW, nAreaH, true, lloBodyT2, null, 0 ) ;
	
	    nAreaW = getCurrentVlaue(281,deviceW);
	    FrameLayout floBodyT211 = new FrameLayout(this);
	    Layout( null , floBodyT211, null, null,loPrm, nAreaW, nAreaH, true, lloBodyT2, null, 0 ) ;
	    
	    int nId = R.drawable.device_youframe_player_n;
	    if((mPageType == YouFrameDefine.PG_SL_MGMT_SL_UPLOAD) || (mPageType == YouFrameDefine.PG_FILE_MGR_UPLOAD) 
	    		|| (mPageType == YouFrameDefine.PG_FONT_MGR_UPLOAD) || (mPageType == YouFrameDefine.PG_APK_FILE_UPLOAD))
	    	nId = R.drawable.device_youframe_player_s;
	    else if((mPageType == YouFrameDefine.PG_CUSTOMER_TMPLT_DL) || (mPageType == YouFrameDefine.PG_APK_FILE_DOWNLOAD))
	    	nId = R.drawable.device_cloud_n;
	    nAreaH = (int)(nBtnWidth*2.1160714285714286f);
	    FrameLayout floBodyT21 = new FrameLayout(this);
	    Layout( null , floBodyT21, null, null,loPrm, -1, nAreaH, true, null, floBodyT211, nId ) ;
	    
	    nId = R.string.select_youframe_player;
	    if((mPageType == YouFrameDefine.PG_CUSTOMER_TMPLT_DL) || (mPageType == YouFrameDefine.PG_APK_FILE_DOWNLOAD))
	    	nId = R.string.select_youframe_cloud;
	    // Portrait text sizes scale with nBtnWidth and are passed to setTextSize as is, without
	    // dividing by density.
	    int nTextSize = (int)(nBtnWidth*0.205357142857142857f);
	    TextViewPlus textViewPlus = new TextViewPlus(this);
	    ViewText( textViewPlus, loPrm, -1, -1, null, floBodyT211, nTextSize, nId, -15240011, false ) ;
	    textViewPlus.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	/* YouFrame(또는 클라우드) 기기 이미지 생성 끝 */
    /* 스마트폰 - youframe 연결선 생성 시작 [set]*/
	
	    nAreaH = (int)(nBtnWidth*0.13392857142857142857142857142857f);
	    LinearLayout lloBodyT23 = new LinearLayout(this);
	    Layout( lloBodyT23 , null, null, null,loPrm, -1, nAreaH, true, lloBodyTop, null, 0 ) ;
	    
	    nAreaH = (int)(nBtnWidth*0.6875f);
	    LinearLayout lloBodyT3 = new LinearLayout(this);
	    Layout( lloBodyT3 , null,null, null,loPrm, -1, nAreaH, false, lloBodyTop, null, 0 ) ;
	
	    nAreaW = getCurrentVlaue(525,deviceW);
	    FrameLayout floBodyT30 = new FrameLayout(this);
	    
	    Layout( null , floBodyT30, null, null,loPrm, nAreaW, nAreaH, true, lloBodyT3, null, 0 ) ;
	
	    nAreaW = getCurrentVlaue(33,deviceW); 
	    nId = R.drawable.down_arrow_2;
	    if((mPageType == YouFrameDefine.PG_SL_MGMT_SL_UPLOAD) || (mPageType == YouFrameDefine.PG_FILE_MGR_UPLOAD) 
	    		|| (mPageType == YouFrameDefine.PG_APK_FILE_UPLOAD) || (mPageType == YouFrameDefine.PG_FONT_MGR_UPLOAD))
	    	nId = R.drawable.up_arrow_1;
	    FrameLayout floBodyT31 = new FrameLayout(this);
	    
	    Layout( null , floBodyT31, null, null,loPrm, nAreaW, nAreaH, true, lloBodyT3, null, nId ) ;
	/* 스마트폰 - youframe 연결선 생성 끝 */	
	/* 템플릿/콘텐츠 썸네일출력 , 파일명출력 생성 시작  [set] */
	    nAreaH = (int)(nBtnWidth*0.13392857142857142857142857142857f);
	    LinearLayout lloBodyT24 = new LinearLayout(this);
	    Layout( lloBodyT24 , null, null, null,loPrm, -1, nAreaH, true, lloBodyTop, null, 0 ) ;
	    
	    nAreaH = (int)(nBtnWidth*3.5f);
	    LinearLayout lloBodyT4 = new LinearLayout(this);
	    Layout( lloBodyT4 , null,null, null,loPrm, -1, nAreaH, false, lloBodyTop, null, 0 ) ;
	      
	    nAreaW = getCurrentVlaue(304,deviceW);
	    nAreaH = (int)(nBtnWidth*3.5f);
	    FrameLayout floBodyT40 = new FrameLayout(this);
	    Layout( null , floBodyT40, null, null,loPrm, nAreaW, nAreaH, true, lloBodyT4, null, 0 ) ;
	    
	    nAreaW = getCurrentVlaue(473,deviceW);
	    nAreaH = (int)(nBtnWidth*3.5f);
	    LinearLayout lloBodyT401 = new LinearLayout(this);
	    Layout( lloBodyT401 , null,null, null,loPrm, nAreaW, nAreaH, true, lloBodyT4, null, 0 ) ;
	    
	    nAreaH = (int)(nBtnWidth*2.4642857142857143f);
	    FrameLayout floBodyT41 = new FrameLayout(this);
	    Layout( null , floBodyT41, null, null,loPrm, nAreaW, nAreaH, true, lloBodyT401, null, 0 ) ;
	    
	    FrameLayout floBodyT411 = new FrameLayout(this);
	    Layout( null , floBodyT411, null, null,loPrm, -1, -1, true, null, floBodyT41, 0 ) ;
	    int nPadding = (int)(nScrRectW*(float)0.009375);
	    floBodyT411.setPadding(nPadding, nPadding, nPadding, nPadding);
	    FrameLayout floBodyT4111 = new FrameLayout(this);
	    Layout( null , floBodyT4111, null, null,loPrm, -1, -1, true, null, floBodyT411, 0 ) ;
	    floBodyT4111.setBackgroundColor(0x0f000000);
	    mivThumbnail = new ImageView(this);
	    Layout( null , null, mivThumbnail, null,loPrm, -1, -1, true, null, floBodyT4111, 0 ) ;
	    FrameLayout floBodyT412 = new FrameLayout(this);
	    Layout( null , floBodyT412, null, null,loPrm, -1, -1, true, null, floBodyT41, 0 ) ;
	    nId = R.drawable.template_bg;
	    FrameLayout floBodyT4121 = new FrameLayout(this);
	    Layout( null , floBodyT4121, null, null,loPrm, -1, -1, true, null, floBodyT412, nId ) ;
	    
	    // Title and info rows share this height, about 50 px for a 112 px nBtnWidth.
	    nAreaH = (int)(nBtnWidth*0.44642857142857142857142857142857f);
	    FrameLayout floBodyT42 = new FrameLayout(this);
	    Layout( null , floBodyT42, null, null,loPrm, -1, nAreaH, true, lloBodyT401, null, 0 ) ;
	    floBodyT42.setPadding(nPadding, 0, 0, 0);
	    nTextSize = (int)(nBtnWidth*0.22321428571428571428571428571429f);
	    mtvpTitle = new TextViewPlus(this);
	    ViewText( mtvpTitle, loPrm, -1, nAreaH, null, floBodyT42, nTextSize, 0, -10132123, true ) ;
	    mtvpTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	    mtvpTitle.setEllipsize(TextUtils.TruncateAt.END);
	    
		if(mCustomerCodeManager != null && mtvpTitle != null)
			mtvpTitle.setText(mCustomerCodeManager.getDownloadmTitle());
	    FrameLayout floBodyT43 = new FrameLayout(this);
	    Layout( null , floBodyT43, null, null,loPrm, -1, nAreaH, true, lloBodyT401, null, 0 ) ;
	    LinearLayout lloBodyT431 = new LinearLayout(this);
	    Layout( lloBodyT431 , null, null, null,loPrm, -1,-1, false, null, floBodyT43, 0 ) ;
	
	    nAreaW = getCurrentVlaue(235,deviceW);
	    LinearLayout lloBodyT4311 = new LinearLayout(this);
	    Layout( lloBodyT4311 , null,null, null,loPrm, nAreaW, -1, false, lloBodyT431, null, 0 ) ;
	    lloBodyT4311.setPadding(nPadding, 0, nPadding, 0);
	    nTextSize = (int)(nBtnWidth*0.19642857142857142857142857142857f);
	    mtvpSteps = new TextViewPlus(this);
	    ViewText( mtvpSteps, loPrm, -1,nAreaH, lloBodyT4311, null, nTextSize, 0, -7434610, false ) ;
	    mtvpSteps.setGravity(Gravity.BOTTOM | Gravity.LEFT);
	    
	    LinearLayout lloBodyT4312 = new LinearLayout(this);
	    Layout( lloBodyT4312 , null,null, null, loPrm, nAreaW, -1, false, lloBodyT431, null, 0 ) ;
	    mtvpDate = new TextViewPlus(this);
	    ViewText( mtvpDate, loPrm, -1, nAreaH, lloBodyT4312, null, nTextSize, 0, -7434610, false ) ;
	    mtvpDate.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
	
	/*템플릿/콘텐츠 썸네일출력 , 파일명출력 생성 끝 */
	/*스마트폰 youframe 연결선 생성 시작 [set]*/ 
	    LinearLayout lloBodyT5 = new LinearLayout(this);
	    nAreaH = (int)(nBtnWidth*0.6875f);
	    Layout( lloBodyT5 , null,null, null,loPrm, -1, nAreaH, false, lloBodyTop, null, 0 ) ;
	
	
	    FrameLayout floBodyT50 = new FrameLayout(this);
	    nAreaW = getCurrentVlaue(525,deviceW);
	    Layout( null , floBodyT50, null, null,loPrm, nAreaW, -1, false, lloBodyT5, null, 0 ) ;
	    
	    nId = R.drawable.down_arrow_1;
	    if((mPageType == YouFrameDefine.PG_SL_MGMT_SL_UPLOAD) || (mPageType == YouFrameDefine.PG_FILE_MGR_UPLOAD) 
	    		|| (mPageType == YouFrameDefine.PG_APK_FILE_UPLOAD) || (mPageType == YouFrameDefine.PG_FONT_MGR_UPLOAD))
	    	nId = R.drawable.up_arrow_2;
	    nAreaW = getCurrentVlaue(33,deviceW) ;
	    FrameLayout floBodyT51 = new FrameLayout(this);
	    Layout( null , floBodyT51, null, null,loPrm, nAreaW, -1, false, lloBodyT5, null, nId ) ;
	    
	    LinearLayout lloBodyT59 = new LinearLayout(this);
	    nAreaH = (int)(nBtnWidth*0.13392857142857142857142857142857f);
	    Layout( lloBodyT59 , null,null, null,loPrm, -1, nAreaH, false, lloBodyTop, null, 0 ) ;
	    
	    nAreaH = (int)(nBtnWidth*1.6428571428571428571428571428571f);
	    LinearLayout lloBodyT6 = new LinearLayout(this);
	    Layout( lloBodyT6 , null,null, null,loPrm, -1, nAreaH, false, lloBodyTop, null, 0 ) ;
	    
	    nAreaW = getCurrentVlaue(405,deviceW);
	    FrameLayout floBodyT60 = new FrameLayout(this);
	    Layout( null , floBodyT60, null, null,loPrm, nAreaW, -1, false, lloBodyT6, null, 0 ) ;
	
	    nAreaW = getCurrentVlaue(268,deviceW);
	    FrameLayout floBodyT600 = new FrameLayout(this);
	    Layout( null , floBodyT600, null, null,loPrm, nAreaW, -1, false, lloBodyT6, null, 0 ) ;
	    
	    nId = R.drawable.device_smartphone_n;
	    if((mPageType == YouFrameDefine.PG_SL_MGMT_SL_DOWNLOAD) || (mPageType == YouFrameDefine.PG_FONT_MGR_DOWNLOAD) || (mPageType == YouFrameDefine.PG_FILE_MGR_DOWNLOAD)
	    		|| (mPageType == YouFrameDefine.PG_APK_FILE_DOWNLOAD) || (mPageType == YouFrameDefine.PG_CUSTOMER_TMPLT_DL))
	    	nId = R.drawable.device_smartphone_s;
	    FrameLayout floBodyT61 = new FrameLayout(this);
	    Layout( null , floBodyT61, null, null,loPrm, -1, -1, false, null, floBodyT600, nId ) ;
	    FrameLayout floBodyT601 = new FrameLayout(this);
	    Layout( null , floBodyT601, null, null,loPrm, -1, -1, false, null, floBodyT600, 0 ) ;
	    nId = R.string.select_smartphone;
	    nTextSize = (int)(nBtnWidth*0.205357142857142857f);
	    TextViewPlus textViewPlus1 = new TextViewPlus(this);
	    ViewText( textViewPlus1, loPrm, -1, -1, null, floBodyT601, nTextSize, nId, -15240011, false ) ;
	    textViewPlus1.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	/*스마트폰 youframe 연결선 생성 끝 */
		/* 하단 프로그래스바 이름출력 만들기 시작 [set]*/
	    LinearLayout lloBodyCur = new LinearLayout(this);
	    // Same 20 dp side padding as in landscape, used for both bars and their labels.
	    nPadding = (int) (20 * (metrics.densityDpi / 160f) + 0.5f);
	    Layout( lloBodyCur , null, null, null,loPrm, -1, -1, true, null, floBody, 0 ) ;
	    // Gravity BOTTOM on the full-size stack keeps the progress block at the bottom of
	    // lo_center.
	    lloBodyCur.setGravity(Gravity.BOTTOM);
	    lloBodyCur.setPadding(nPadding, 0, nPadding, 0);
	/* 프로그래스바 이름출력 [set] */
	
	    nAreaH = (int)(nBtnWidth*1.2142857142857142857142857142857f);
	    LinearLayout lloBodyCur2 = new LinearLayout(this);
	    Layout( lloBodyCur2 , null,null, null,loPrm, nScrRectW-nPadding*2, nAreaH, true, lloBodyCur, null, 0 ) ;
	    
	    nAreaH = (int)(nBtnWidth*0.4910714285714286f);
	    LinearLayout lloBodyCur21 = new LinearLayout(this);
	    
	    Layout( lloBodyCur21 , null,null, null,loPrm, nScrRectW-nPadding*2, nAreaH, false, lloBodyCur2, null, 0 ) ;
	    LinearLayout lloBodyCur211 = new LinearLayout(this);
	    Layout( lloBodyCur211 , null,null, null,loPrm, (nScrRectW-nPadding*2)/2, -1, false, lloBodyCur21, null, 0 ) ;
	    lloBodyCur211.setPadding(nPadding/2, 0, nPadding/2, 0);
	    
	    nId = R.string.cur_slide;
	    if((mPageType == YouFrameDefine.PG_FONT_MGR_DOWNLOAD) || (mPageType == YouFrameDefine.PG_FONT_MGR_UPLOAD) )
	    	nId = R.string.cur_font;
	    else if((mPageType == YouFrameDefine.PG_FILE_MGR_DOWNLOAD) || (mPageType == YouFrameDefine.PG_FILE_MGR_UPLOAD) 
        		|| (mPageType == YouFrameDefine.PG_APK_FILE_DOWNLOAD) || (mPageType == YouFrameDefine.PG_APK_FILE_UPLOAD))
    	    	nId = R.string.cur_file;
	    else if(mPageType == YouFrameDefine.PG_CUSTOMER_TMPLT_DL)
	    	nId = R.string.check_ver_info;
	    
	    mtvpCurXferTitle = new TextViewPlus(this);
	    nTextSize = (int)(nBtnWidth*0.27678571428571428571428571428571f);
	    ViewText( mtvpCurXferTitle, loPrm, -1, -1, lloBodyCur211, null, nTextSize, nId, -9737365, false) ;
	    mtvpCurXferTitle.setGravity(Gravity.TOP | Gravity.LEFT);
	    
	    LinearLayout lloBodyCur212 = new LinearLayout(this);
	    LayoutParams loPrm1 = new LayoutParams((nScrRectW-nPadding*2)/2, -1);
	    Layout( lloBodyCur212 , null,null, null,loPrm1, (nScrRectW-nPadding*2)/2, -1, true, lloBodyCur21, null, 0 ) ;
	    lloBodyCur212.setPadding(nPadding/2, 0, nPadding/2, 0);
	    mtvpCurrentXfer = new TextViewPlus(this);
	    ViewText( mtvpCurrentXfer, loPrm1, -1, -1, lloBodyCur212, null, nTextSize, nId, -9737365, false) ;
	    mtvpCurrentXfer.setGravity(Gravity.TOP | Gravity.RIGHT);
	    
	    LinearLayout lloBodyCur22 = new LinearLayout(this);
	    Layout( lloBodyCur22 , null,null, null,loPrm1, nScrRectW-nPadding*2, (int)(nScrRectH*(float)0.09), true, lloBodyCur2, null, 0 ) ;
	    // The current bar is drawn with the label-row height, about 55 px for a 112 px nBtnWidth.
	    mProgressCur = new ProgressView(this, nScrRectW-(nPadding*2), nAreaH, 0 );
	    Layout( null , null, null , mProgressCur,loPrm1, -1, -1, true, lloBodyCur22, null, 0 ) ;
	    
	    nAreaH = (int)(nBtnWidth*1.4821428571428571428571428571429f);
	    LinearLayout lloBodyTtl2 = new LinearLayout(this);
	    Layout( lloBodyTtl2 , null,null, null,loPrm1, nScrRectW-nPadding*2, nAreaH, true, lloBodyCur, null, 0 ) ;
	    
	    nAreaH = (int)(nBtnWidth*0.4910714285714286f);
	    LinearLayout lloBodyTtl21 = new LinearLayout(this);
	    Layout( lloBodyTtl21 , null,null, null,loPrm1, nScrRectW-nPadding*2, nAreaH, false, lloBodyTtl2, null, 0 ) ;
	    
	    LinearLayout lloBodyTtl211 = new LinearLayout(this);
	    Layout( lloBodyTtl211 , null,null, null,loPrm1, (nScrRectW-nPadding*2)/2, -1, true, lloBodyTtl21, null, 0 ) ;
	    lloBodyTtl211.setPadding(nPadding/2, 0, nPadding/2, 0);
	    
	    nId = R.string.total_slide;
	    if((mPageType == YouFrameDefine.PG_FONT_MGR_DOWNLOAD) || (mPageType == YouFrameDefine.PG_FONT_MGR_UPLOAD) )
	    	nId = R.string.total_font;
	    else if((mPageType == YouFrameDefine.PG_FILE_MGR_DOWNLOAD) || (mPageType == YouFrameDefine.PG_FILE_MGR_UPLOAD) 
        		|| (mPageType == YouFrameDefine.PG_APK_FILE_DOWNLOAD) || (mPageType == YouFrameDefine.PG_APK_FILE_UPLOAD))
    	    	nId = R.string.total_file;
	    else if(mPageType == YouFrameDefine.PG_CUSTOMER_TMPLT_DL)
	    	nId = R.string.total;
	    
	    TextViewPlus textViewPlus2 = new TextViewPlus(this);
	    ViewText( textViewPlus2, loPrm1, -1, -1, lloBodyTtl211, null, nTextSize, nId, -9737365, false) ;
	    textViewPlus2.setGravity(Gravity.TOP | Gravity.LEFT);
	    
	    LinearLayout lloBodyTtl212 = new LinearLayout(this);
	    Layout( lloBodyTtl212 , null,null, null,loPrm1, (nScrRectW-nPadding*2)/2, -1, true, lloBodyTtl21, null, 0 ) ;
	    lloBodyTtl212.setPadding(nPadding/2, 0, nPadding/2, 0);
	    mtvpTotalXfer = new TextViewPlus(this);
	    ViewText( mtvpTotalXfer, loPrm1, -1, -1, lloBodyTtl212, null, nTextSize, nId, -9737365, false) ;
	    mtvpTotalXfer.setGravity(Gravity.TOP | Gravity.RIGHT);
	    
	    LinearLayout lloBodyTtl22 = new LinearLayout(this);
	    Layout( lloBodyTtl22 , null,null, null,loPrm1, nScrRectW-nPadding*2, (int)(nScrRectH*(float)0.09), true, lloBodyTtl2, null, 0 ) ;
	    mProgressTotal = new ProgressView(this, nScrRectW-(nPadding*2), nAreaH, 1 );
	    Layout( null , null, null , mProgressTotal,loPrm1, -1, -1, true, lloBodyTtl22, null, 0 ) ;
    }
      
    /**
     * Sizes the chrome from the layout XML: the side bar gets nBtnWidth as its width in landscape
     * or as its height in portrait, the top bar nTopBarMgnT, the title bar nTop, and lo_center is
     * padded down by nTopBarMgnT so the centre builders start below the bars. Both orientations
     * compute the same values; the page type picks the Download or Upload title.
     */
    public void ViewUI()
    {
    	int deviceW = mnWidth; 
    	int nBtnWidth = getCurrentVlaue(112,deviceW);                          //업다운 progress 너비
    	int nBtnHeight = (int)(nBtnWidth*1.0f);    						// 세팅 트렌스레이트 버튼 높이   
    	int nTextMgnL, nTextMgnT, nTop, nTopBarMgnT, nTopMgnT, nBottomMgnT;		//top 총 높이 세팅 트렌스레이트 사이 변수
    	
    	if(mbLandscape){ 
    		nTextMgnL = getCurrentVlaue(54,deviceW);
    		nTextMgnT = (int)(nBtnWidth*0.5625f);
    		nTop = (int)(nBtnWidth*0.44642857142857142857142857142857f);
    		nTopBarMgnT = (int)(nBtnWidth*1.5357142857142858f);							  //타이틀바 탭바 
    		nTopMgnT = (int)(nBtnWidth*0.95535714285714285714285714285714f);
    		nBottomMgnT = (int)(nBtnWidth*0.17857142857142857142857142857143f);
    	}
    	else{ 
    		nTextMgnT = (int)(nBtnWidth*0.5625f);
    		nTextMgnL = getCurrentVlaue(54,deviceW);
    		nTop = (int)(nBtnWidth*0.44642857142857142857142857142857f);
    		nTopBarMgnT = (int)(nBtnWidth*1.5357142857142858f);							  //타이틀바 탭바 
    		nTopMgnT = (int)(nBtnWidth*0.95535714285714285714285714285714f);
    		nBottomMgnT = (int)(nBtnWidth*0.17857142857142857142857142857143f);
    	} 
    	
    	FrameLayout fLayout = (FrameLayout) findViewById(R.id.silde_side_bar);	//left 버튼영역 
        FrameLayout.LayoutParams floPrmsSideBar = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
        
        if(mbLandscape)
        	floPrmsSideBar.width = nBtnWidth ;
        else
        	floPrmsSideBar.height = nBtnHeight ;
        fLayout.setLayoutParams(floPrmsSideBar);
       
        /* title 배경 */
    	FrameLayout fLayout1 = (FrameLayout)findViewById(R.id.lo_top_bar_pd);
    	fLayout1.setPadding(0, 0, 0,0);
    	
    	fLayout = (FrameLayout)findViewById(R.id.lo_top_bar_bg);
    	FrameLayout.LayoutParams floPrms_TopBar = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
    	floPrms_TopBar.height = nTopBarMgnT;	//top 총 높이

    	fLayout.setLayoutParams(floPrms_TopBar);

    	FrameLayout fLayout2 = (FrameLayout)findViewById(R.id.lo_title_bar_pd);
    	fLayout2.setPadding(nTextMgnL, nTextMgnT, 0, 0);
    	
    	fLayout = (FrameLayout)findViewById(R.id.lo_title_bar_bg);
    	final FrameLayout.LayoutParams floPrmsNumberBar = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
    	floPrmsNumberBar.height = nTop;

    	fLayout.setLayoutParams(floPrmsNumberBar);
    	
    	TextView tv = (TextView)findViewById(R.id.lo_title);
    	// Title size is 23.5% of the top bar height, in sp: 172 px at density 3 gives 172*0.235/3,
    	// about 13.5.
    	tv.setTextSize((float)(nTopBarMgnT*0.235/mfDensity));
    	
    	if((mPageType == YouFrameDefine.PG_SL_MGMT_SL_DOWNLOAD) || (mPageType == YouFrameDefine.PG_CUSTOMER_TMPLT_DL) || (mPageType == YouFrameDefine.PG_FILE_MGR_DOWNLOAD)
    			|| (mPageType == YouFrameDefine.PG_APK_FILE_DOWNLOAD) || (mPageType == YouFrameDefine.PG_FONT_MGR_DOWNLOAD))
    		tv.setText(R.string.download);
    	else if((mPageType == YouFrameDefine.PG_SL_MGMT_SL_UPLOAD) || (mPageType == YouFrameDefine.PG_FILE_MGR_UPLOAD)
    			|| (mPageType == YouFrameDefine.PG_APK_FILE_UPLOAD) || (mPageType == YouFrameDefine.PG_FONT_MGR_UPLOAD))
    		tv.setText(R.string.upload);

    	FrameLayout fLayout3 = (FrameLayout)findViewById(R.id.lo_center);
        fLayout3.setPadding(0, nTopBarMgnT, 0, 0);
    }

	/**
	 * Scales a design value to the device and rounds: against 1920 in landscape and 1080 in
	 * portrait. Example: 112 on a 2560-wide landscape screen gives 112*2560/1920 + 0.5 = 149.8, so
	 * 149.
	 */
	public int getCurrentVlaue(int value,int deviceW)
	{
		int curValue;
		if(mbLandscape)
    		curValue = (int)(((float)value*deviceW/1920)+0.5f);
    	else
    		curValue = (int)(((float)value*deviceW/1080)+0.5f);
    	return curValue;
	}
	
	/**
	 * Workers are stopped and downloaded slide data saved only when the user closed the page
	 * through doFinish; a destroy for recreation leaves workers running so the next instance can
	 * reattach. The refresh timer is stopped and view bitmaps recycled in both cases.
	 */
	@Override
	protected void onDestroy()
	{
		mbClosed = true;
		if(mbClosedByUser)
		{
			TransferSocketManager.getInstance().abortAllTransfer();
			if(mCustomerCodeManager != null)
				mCustomerCodeManager.abortCustomerTemplateUpdateThread();
			if(mApkDownloadManager != null)
				mApkDownloadManager.abortApkDownloadThread();			
			saveMyForlderData();
			TransferSocketManager.getInstance().mnTmpltCountTransIdx = 0;
		}
		stopRefreshTimer();
		YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Stores the current indices, the APK filename and the customer code in the launching intent
	 * and marks Recreate, so an instance rebuilt from that intent reattaches instead of
	 * restarting.
	 */
	@Override
	protected void onPause()
	{
		// The busy dialog belongs to this window, so it is dismissed here rather than left
		// showing.
		if(mBusyUiDlg != null)
		{
			mBusyUiDlg.dismiss();
			mBusyUiDlg = null;
		}
		mbRecreate = true;
		Intent intent = getIntent();
		intent.putExtra("UpdateFile", mApkFilename);
		intent.putExtra("CustomerCode", mCustomerCode);
		// Intent.getExtras returns a copy, so the edited bundle must be written back with
		// putExtras for the values to reach the next instance.
		Bundle bdl = intent.getExtras();
		bdl.putBoolean("Recreate", mbRecreate);
		bdl.putInt("CurXferIdx", mnCurXferIdx);
		bdl.putInt("LastXferIdx", mnLastXferIdx);
		intent.putExtras(bdl);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		SlideTagManager.getInstance().mActiveActivity = this;
		super.onResume();
	}

	/**
	 * Abortable transfers (multi-socket thread, customer-code manager or APK manager) ask for
	 * confirmation; a finished or not-yet-ready transfer closes at once; a ready single-socket
	 * transfer ignores the back press.
	 */
	@Override
	public void onBackPressed()
	{
		if(mSlideTransfering && ((mSocketThread != null && mSocketThread.isSupportMultipleSocket()) || (mCustomerCodeManager != null)
			|| (mApkDownloadManager != null)))
			popUpAbortTransfer();
		else if(!mSlideTransfering || !mSocketReady)
			doFinish();
	}
    
    /**
     * Returns the last server address and port and the network-error flag; APK and
     * customer-template downloads that ended with an error code report RESULT_CANCELED, every
     * other case RESULT_OK.
     */
    public void returnData()
    {
    	Intent intent = new Intent();
    	intent.putExtra("ServerIp", msIPAddress);
    	intent.putExtra("ServerPort", mnPort);
    	intent.putExtra("NetErrorClose", mbNetErrorClose);
    	if(((mPageType == YouFrameDefine.PG_APK_FILE_DOWNLOAD) || (mPageType == YouFrameDefine.PG_CUSTOMER_TMPLT_DL)) && mnErrorCode != 0)
    		setResult(Activity.RESULT_CANCELED, intent);
    	else
    		setResult(Activity.RESULT_OK, intent);
    }

	/**
	 * Marks a user close so onDestroy aborts workers and saves folder data, then sets the result
	 * and finishes with an orientation-specific exit animation.
	 */
	public void doFinish()
	{
		mbClosedByUser = true;
		// Registers the downloaded files with the media scanner data so they show up in media
		// listings.
		if(mPageType == YouFrameDefine.PG_FILE_MGR_DOWNLOAD)
			YouFrameUtils.addToMediaScanData(getApplicationContext(), SlideTagManager.getInstance().getStoragePath(), marTransferPath, mFileType);
		mbClosed = true;
		returnData();
		this.finish();
		overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
	}

	/**
	 * Layout click handler for the back button; it applies the same rules as onBackPressed.
	 */
	public void mOnClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_back:
			{
				if(mSlideTransfering && ((mSocketThread != null && mSocketThread.isSupportMultipleSocket()) || (mCustomerCodeManager != null)
					|| (mApkDownloadManager != null)))
					popUpAbortTransfer();
				else if(!mSlideTransfering || !mSocketReady)
					doFinish();
				break;
			}
		}
	}

	/**
	 * Recursively copies srcPath into dstPath, creating directories as needed; it returns at once
	 * when srcPath is not a directory, and an empty source directory only creates the target.
	 */
	public void copyFolder(String srcPath, String dstPath)
	{
		File folder = new File(srcPath);
		if( folder == null || !folder.isDirectory())
			return;
		if(!YouFrameUtils.isDirectory(dstPath))
			YouFrameUtils.CreateDirectory(dstPath);
		
		// The separator is appended once so child paths below can be built by plain concatenation.
		srcPath += "/";
		dstPath += "/";
		String[] sFolders = null;
		
		if(folder != null)
			sFolders = folder.list();
		
		if(sFolders != null && sFolders.length > 0)
		{
			for(int i = 0; i < sFolders.length; i++)
			{
				if(YouFrameUtils.isDirectory(srcPath + sFolders[i]))
					copyFolder(srcPath + sFolders[i], dstPath + sFolders[i]);
				else
					YouFrameUtils.copyFile(srcPath+sFolders[i], dstPath+sFolders[i]);
			}
		}
	}

	/**템플릿 다운로드(801)일때만 데이터가 있을수 있다.	*/
	private ArrayList<TemplateFolderData> marTemplateFolderData;
	/**myslidedata2.xml을 파싱한다.
	*
	*/
	private void loadMyForlderData()
	{
		// Only slide downloads load folder data; for other pages, or a missing or unparsable file,
		// marTemplateFolderData stays null and addMyForlderData skips the folder step.
		if(mPageType == YouFrameDefine.PG_SL_MGMT_SL_DOWNLOAD)
		{
			String xmlpath = msdCardPath + "/YouFrameDevice/SaveTemplate/";
			xmlpath += "myslidedata2.xml";
			if(YouFrameUtils.FileExists(xmlpath))
			{
				TemplateMySlideParser templateMySlideParser = new TemplateMySlideParser();
				if(templateMySlideParser.Parse(xmlpath))
					marTemplateFolderData = templateMySlideParser.getTemplateFolderDataArray();
			}
		}
	}
	/**다운로드된 템플릿정보를 폴더데이터에 등록한다.
	*
	*@param idx 수신된 슬라이드index
	*/
	private void addMyForlderData(int idx)
	{
		// Shares this instance's monitor with saveMyForlderData, so a save cannot read the folder
		// list while a slide is being added.
		synchronized(this)
		{
			if(mPageType == YouFrameDefine.PG_SL_MGMT_SL_DOWNLOAD)
			{
				if(marsTmpltIdTrans == null || idx >= marsTmpltIdTrans.size())
					return;
				// Each completed download index is registered with SlideTagManager, even when no
				// folder list is loaded.
				SlideTagManager.getInstance().addSlideAfterDownload(marsTmpltIdTrans.get(idx));
			}

			// Index checks repeat here because the registration above must happen before the
			// folder-list conditions can end the method.
			if(mPageType != YouFrameDefine.PG_SL_MGMT_SL_DOWNLOAD || marTemplateFolderData == null || marsTmpltIdTrans == null || idx >= marsTmpltIdTrans.size())
				return;
			TemplateItemsXMLParser parser = new TemplateItemsXMLParser();
			String mypath = msdCardPath + "/YouFrameDevice/SaveTemplate/";
			String folderName = marsTmpltIdTrans.get(idx);
			// The step count comes from the parsed Template.xml of the slide in SaveTemplate, via
			// getTemplateItemDataListSize.
			String path = mypath + folderName + "/Template.xml";
			if(YouFrameUtils.FileExists(path) && parser.Parse(path))
			{
				TemplateData data = parser.getTemplateData();
				if(data == null)
					return;
				if(mPageType == YouFrameDefine.PG_SL_MGMT_SL_DOWNLOAD && marTemplateFolderData != null)
				{
					// 이미 등록된 템플릿이면 추가하지 않는다.
					for(int i = 0; i < marTemplateFolderData.size(); i++)
					{
						TemplateFolderData templateFolderData = marTemplateFolderData.get(i);
						for(int ii = 0; ii < templateFolderData.arSubItemFolderData.size(); ii++)
						{
							SubItemFolderData subItemFolderData = templateFolderData.arSubItemFolderData.get(ii);
							if(folderName.equals(subItemFolderData.strTemplateID))
								return;
						}
					}
					// 루트 폴더에 추가한다.
					for(int i = 0; i < marTemplateFolderData.size(); i++)
					{
						TemplateFolderData templateFolderData = marTemplateFolderData.get(i);
						// Only the first folder with nFolderRoot 1 receives the new entry; if no
						// such folder exists the slide is not listed.
						if(templateFolderData == null || templateFolderData.nFolderRoot != 1)
							continue;
						templateFolderData.arSubItemFolderData.add(new SubItemFolderData(data.nTemplateType, data.nTemplateGroup, data.strTemplateName, parser.getTemplateItemDataListSize(), data.strTemplateID, 0, 0, 0));
						break;
					}
				}
			}
			parser.releaseParser();
		}
	}
	/**다운로드된 템플릿정보를 myslidedata2.xml에 저장한다.
	*
	*/
	private void saveMyForlderData()
	{
		synchronized(this)
		{
			// saveSavedSlideDataEditor runs even without folder data; the folder file is rewritten
			// only when it was loaded.
			if(mPageType == YouFrameDefine.PG_SL_MGMT_SL_DOWNLOAD)
			{
				SlideTagManager.getInstance().saveSavedSlideDataEditor();
				if(marTemplateFolderData != null)
					TemplateMySlideParser.saveMySlideFolderDataList(msdCardPath, marTemplateFolderData);
			}
		}
	}

	/**
	 * Copies each selected template folder from TemplateDownload to SaveTemplate on a background
	 * thread, then posts message 3 so the busy dialog is dismissed and the page finishes on the
	 * main thread.
	 */
	class CopyThread extends Thread
	{
		public void run()
		{
			String srcFolder = msdCardPath + "/YouFrameDevice/TemplateDownload/";
			String dstFolder = msdCardPath + "/YouFrameDevice/SaveTemplate/";
			for(int i = 0; i < marsTmpltIdTrans.size(); i++)
			{
				String tmpltId = marsTmpltIdTrans.get(i);
				copyFolder(srcFolder + tmpltId, dstFolder + tmpltId);
			}
			m_BusyUiHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * Draws a bar from three-slice bitmaps: a left cap, a tiled middle and a right cap for the
	 * background, and the same for the fill, whose middle length follows the 0 to 100 position.
	 * Type 0 uses the bg_s background set and type 1 the bg_n set; both use the same fill bitmaps.
	 */
	class ProgressView extends View
	{
		Rect rcSrc;
		Rect rcDst;
		Bitmap mBmpProgBgL, mBmpProgBgM, mBmpProgBgR;
		Bitmap mBmpProgL, mBmpProgM, mBmpProgR;
		int mnMargin;
		int mnWidth, mnHeight;
		int mnProgPos = 0;
		int mnType; //0:cur, 1:total

		public ProgressView(Context context, int width, int height, int type)
		{
			super(context);
			mnWidth = width;
			mnHeight = height;
			mnType = type;

			if(type == 0)
			{
			mBmpProgBgL = BitmapFactory.decodeResource(getResources(), R.drawable.upload_progressbar_bg_s1);
				mBmpProgBgM = BitmapFactory.decodeResource(getResources(), R.drawable.upload_progressbar_bg_s2);
				mBmpProgBgR = BitmapFactory.decodeResource(getResources(), R.drawable.upload_progressbar_bg_s3);
			}
			else
			{
				mBmpProgBgL = BitmapFactory.decodeResource(getResources(), R.drawable.upload_progressbar_bg_n1);
				mBmpProgBgM = BitmapFactory.decodeResource(getResources(), R.drawable.upload_progressbar_bg_n2);
				mBmpProgBgR = BitmapFactory.decodeResource(getResources(), R.drawable.upload_progressbar_bg_n3);
			}
			mBmpProgL = BitmapFactory.decodeResource(getResources(), R.drawable.upload_progressbar_1);
			mBmpProgM = BitmapFactory.decodeResource(getResources(), R.drawable.upload_progressbar_2);
			mBmpProgR = BitmapFactory.decodeResource(getResources(), R.drawable.upload_progressbar_3);

			
			// Background slices are scaled to the view height, keeping each slice's aspect ratio;
			// a source height of 0 keeps ratio 1.
			if((mBmpProgBgL != null) && (mBmpProgBgM != null) && (mBmpProgBgR != null))
			{
				float fRatio = 1.f;
				if(mBmpProgBgL.getHeight() > 0)
					fRatio = (float)mnHeight/(float)mBmpProgBgL.getHeight();
				int w = (int)((float)mBmpProgBgL.getWidth()*fRatio);
				mBmpProgBgL = Bitmap.createScaledBitmap(mBmpProgBgL, w, mnHeight, true);
				w = (int)((float)mBmpProgBgM.getWidth()*fRatio);
				mBmpProgBgM = Bitmap.createScaledBitmap(mBmpProgBgM, w, mnHeight, true);
				w = (int)((float)mBmpProgBgR.getWidth()*fRatio);
				mBmpProgBgR = Bitmap.createScaledBitmap(mBmpProgBgR, w, mnHeight, true);
			}
			if((mBmpProgL != null) && (mBmpProgM != null) && (mBmpProgR != null))
			{
				// Fill inset is 10/68 of the height, rounded: a 68 px bar gets a 10 px margin and
				// fill slices 68 - 15 = 53 px tall.
				mnMargin = (int)(((float)10*mnHeight/68)+0.5);
				int h = mnHeight-(mnMargin*3/2);
				float fRatio = 1.f;
				if(mBmpProgL.getHeight() > 0)
					fRatio = (float)h/(float)mBmpProgL.getHeight();
				int w = (int)((float)mBmpProgL.getWidth()*fRatio);
				mBmpProgL = Bitmap.createScaledBitmap(mBmpProgL, w, h, true);
				w = (int)((float)mBmpProgM.getWidth()*fRatio);
				mBmpProgM = Bitmap.createScaledBitmap(mBmpProgM, w, h, true);
				w = (int)((float)mBmpProgR.getWidth()*fRatio);
				mBmpProgR = Bitmap.createScaledBitmap(mBmpProgR, w, h, true);
			}
			rcSrc = new Rect();
			rcDst = new Rect();
		}

		/**
		 * Values above 100 are clamped; 0 or below draws no fill.
		 */
		public void setPos(int pos)
		{
			mnProgPos = pos;
			if(mnProgPos > 100)
				mnProgPos = 100;
		}

		public void onDraw(Canvas canvas)
		{
			try
			{
				int nPosX = 0;
				int nMidWidth = 0;
				if(mBmpProgBgL != null && mBmpProgBgM != null && mBmpProgBgR != null)
				{
					rcSrc.left = 0;
					rcSrc.top = 0;
					rcSrc.bottom = mnHeight;
					rcSrc.right = mBmpProgBgL.getWidth();
					rcDst.left = nPosX;
					rcDst.top = 0;
					rcDst.bottom = mnHeight;
					rcDst.right = rcDst.left+mBmpProgBgL.getWidth();
					canvas.drawBitmap(mBmpProgBgL, rcSrc, rcDst, null);
					nPosX += rcDst.width();
					
					// The middle is covered by repeated copies of the middle slice, the last one
					// cropped through rcSrc: caps of 20 px in a 300 px view leave 260 px, drawn as
					// 100, 100 and 60.
					nMidWidth = mnWidth - mBmpProgBgL.getWidth() - mBmpProgBgR.getWidth();
					while(nMidWidth > 0)
					{
						int width = mBmpProgBgM.getWidth();
						if(nMidWidth < mBmpProgBgM.getWidth())
							width = nMidWidth;
						rcDst.left = nPosX;
						rcSrc.right = width;
						rcDst.right = rcDst.left + width;
						canvas.drawBitmap(mBmpProgBgM, rcSrc, rcDst, null);
						nPosX += width;
						nMidWidth -= width;
					}
					rcDst.left = nPosX;
					rcSrc.right = mBmpProgBgR.getWidth();
					rcDst.right = rcDst.left + mBmpProgBgR.getWidth();
					canvas.drawBitmap(mBmpProgBgR, rcSrc, rcDst, null);
				}
				
				// The fill starts mnMargin in from the left and top edges.
				if((mnProgPos > 0) && (mBmpProgL != null) && (mBmpProgM != null) && (mBmpProgR != null))
				{
					nPosX = mnMargin;
					rcSrc.left = 0;
					rcSrc.top = 0;
					rcSrc.right = mBmpProgL.getWidth();
					rcSrc.bottom = mBmpProgL.getHeight();
					rcDst.left = nPosX;
					rcDst.top = mnMargin;
					rcDst.right = rcDst.left+mBmpProgL.getWidth();
					rcDst.bottom = mBmpProgL.getHeight();
					canvas.drawBitmap(mBmpProgL, rcSrc, rcDst, null);
					nPosX += rcDst.width();
					
					nMidWidth = mnWidth - mBmpProgL.getWidth() - mBmpProgR.getWidth() - (mnMargin*2);
					// Scales the available middle width by the percent: 400 px at 25 gives 100 px,
					// and the right cap follows directly after it.
					nMidWidth = mnProgPos*nMidWidth/100;
					while(nMidWidth > 0)
					{
						int width = mBmpProgM.getWidth();
						if(nMidWidth < mBmpProgM.getWidth())
							width = nMidWidth;
						rcDst.left = nPosX;
						rcSrc.right = width;
						rcDst.right = rcDst.left + width;
						canvas.drawBitmap(mBmpProgM, rcSrc, rcDst, null);
						nPosX += width;
						nMidWidth -= width;
					}
					rcDst.left = nPosX;
					rcSrc.right = mBmpProgR.getWidth();
					rcDst.right = rcDst.left + mBmpProgR.getWidth();
					canvas.drawBitmap(mBmpProgR, rcSrc, rcDst, null);				
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**소켓콜백함수*/
	private class SocketCallback implements SocketClientThread.CallBack
	{
		/**
		 * Only posts messages, so every dialog is built in mSocketHandler: type 0 goes to 11
		 * (existing client), 1 to 12 (viewer update), 6 to 17 (password), 2 and 3 to 15 with
		 * mbSmoothClosed false or true, and 5 to 15 with the transfer-manager error flag. Other
		 * types are ignored.
		 */
		public void onPopupNotify(int nType)
		{
			if(nType == 0)
				mSocketHandler.sendEmptyMessage(11);
			else if(nType == 1)
				mSocketHandler.sendEmptyMessage(12);
			else if(nType == 6)
				mSocketHandler.sendEmptyMessage(17);
			else if(nType == 2)
			{
				mbSmoothClosed = false;
				mSocketHandler.sendEmptyMessage(15);
			}
			else if(nType == 3)
			{
				mbSmoothClosed = true;
				mSocketHandler.sendEmptyMessage(15);
			}
			else if(nType == 5)
			{
				mnTransferSocketManagerErr = 1;
				mSocketHandler.sendEmptyMessage(15);
			}
		}
		
		/**
		 * Stores the address and port the socket actually used, both in fields for returnData and
		 * in preferences, then posts message 1 to send the pending job.
		 */
		public void onReady()
		{
			mSocketReady = true;
			SocketClientThread.setSocketReady(mSocketReady);
			msIPAddress = mSocketThread.getServerIpAddress();
			mnPort = mSocketThread.getServerPort();
			saveServerInfo();
			mSocketHandler.sendEmptyMessage(1);
		}
		
		/**
		 * A total of -1 updates only the per-file value; any other total starts a new item, so
		 * mnFileProg resets to 0. Message 2 only flags a redraw for the next timer tick.
		 */
		public void onUploadProgress(int nCount, int nTotCount)
		{
			if(nTotCount == -1)
				mnFileProg = nCount;
			else
			{
				mnProgPos = nCount;
				mnProgMax = nTotCount;
				mnFileProg = 0;
			}
			mSocketHandler.sendEmptyMessage(2);
		}
		
		public void onDownloadProgress(int nCount, int nTotCount)
		{
			if(nTotCount == -1)
				mnFileProg = nCount;
			else
			{
				mnProgPos = nCount;
				mnProgMax = nTotCount;
				mnFileProg = 0;
				if(mPageType == YouFrameDefine.PG_SL_MGMT_SL_DOWNLOAD && mbNeedThumbnail)
					mSocketHandler.sendEmptyMessage(18);
			}
			mSocketHandler.sendEmptyMessage(2);
		}
		
		/**
		 * Resets the current bar and jumps mnCurXferIdx to the manager's completed count, posting
		 * one registration message per newly finished index: from 2 to 4 it posts 2 and 3, which
		 * call addMyForlderData(2) and addMyForlderData(3).
		 */
		public void onTransmissionComplete()
		{
			mnProgPos = 0;
			mnProgMax = 0;
			mnFileProg = 0;

			int nCurXferIdxPre = mnCurXferIdx;
			mnCurXferIdx = TransferSocketManager.getInstance().getTemplateTransmissionTotalCount();
			for(int i = nCurXferIdxPre; i < mnCurXferIdx; i++)
				mMySlideDataHandler.sendEmptyMessage(i);

			// Single-socket slide uploads send one template per request, so each completion posts
			// message 1 and doPendingSocketJob sends the next one.
			if((mPageType == YouFrameDefine.PG_SL_MGMT_SL_UPLOAD) && !mSocketThread.isSupportMultipleSocket())
				mSocketHandler.sendEmptyMessage(1);
			mSocketHandler.sendEmptyMessage(2);
		}
		
		public void onAllTransmissionComplete()
		{
			mSocketHandler.sendEmptyMessage(9);
		}
		
		/**
		 * Only the YouTube upload response is handled: the string "1" completes the job. The
		 * method returns true for every command.
		 */
		public boolean onReturnValue(int nCommnd, Object objReturn)
		{
			if(nCommnd == CommandType.COMMAND_RESPONSE_UPLOAD_YOUTUBE)
			{
				String strResponse = (String)objReturn;
				if(strResponse != null && strResponse.equals("1"))
					mSocketHandler.sendEmptyMessage(9);
			}
			return true;
		}
		
		/**
		 * Drops the socket thread and clears the stored server address and port before posting
		 * message 10 for the network dialog.
		 */
		public void onErrorOccur(int nErrorCode)
		{
			releaseSocketThread();
			msIPAddress = "";
			mnPort = 0;
			saveServerInfo();
			mSocketHandler.sendEmptyMessage(10);
		}
	}

	/**소켓관련 큐*/
	private Handler mSocketHandler = new Handler()
	{
		// Main-thread dispatcher for socket events: 1 dismisses the busy dialog and sends the
		// pending job, 2 flags a redraw for the timer, 9 completes the job or runs the second
		// slide-upload pass, 10 to 17 dismiss the busy dialog and open the matching popup, and 18
		// reloads the current slide's thumbnail.
		public void handleMessage(Message msg)
		{
			if(msg.what == 1)
			{
				m_BusyUiHandler.sendEmptyMessage(2);
				doPendingSocketJob();
			}
			else if(msg.what == 2)
				mbNeedRefresh = true;
			else if(msg.what == 9)
			{
				// Slide-upload trace: doPendingSocketJob first sends the tag file if it exists;
				// its completion lands here with the flag still set, so the flag is cleared and
				// the second pass removes the tag file and uploads the slides; the next 9
				// completes. Without a tag file the first pass already clears the flag.
				if (mPageType == YouFrameDefine.PG_SL_MGMT_SL_UPLOAD && 
					 mbNeedCompleteSendTagInfo)
				{
					mbNeedCompleteSendTagInfo = false;
					doPendingSocketJob();
				}
				else
					doCompleteSocketJob();
			}
			else if(msg.what == 10)
			{
				m_BusyUiHandler.sendEmptyMessage(2);
				popNetworkConnectDlg();
			}
			else if(msg.what == 11)
			{
				m_BusyUiHandler.sendEmptyMessage(2);
				popExistingClientDlg();
			}
			else if(msg.what == 12)
			{
				m_BusyUiHandler.sendEmptyMessage(2);
				popViewerUpdate();
			}
			else if(msg.what == 15)
			{
				m_BusyUiHandler.sendEmptyMessage(2);
				popupTransferFail();
			}
			else if(msg.what == 17)
			{
				m_BusyUiHandler.sendEmptyMessage(2);
				popDevicePassword();
			}
			else if(msg.what == 18)
				updateTXferTmpltInfo();
		}
	};
	
	/**강사코드정보관련 쓰레드 정보 처리 핸들러*/
	private int mnErrorCode = 0;
	/**
	 * Stage messages from CustomerCodeManager: codes 12288 to 12293 swap the stage label, and
	 * 12291 and 12293 also reset the current bar and advance mnCurXferIdx, moving the total
	 * through the three stages counted in updateXferInfo. 4099 and error codes both post message
	 * 9; doCompleteSocketJob tells them apart by mnErrorCode.
	 */
	private Handler mCustomerCodeInfoHandle = new Handler()
	{
		public void handleMessage(Message msg)
		{
			//작업상태관련 처리
			switch(msg.what)
			{
				case 4099:
					//작업 완료
					mSocketHandler.sendEmptyMessage(9);
					break;
					
				case 12288:
					refreshStateText(R.string.check_ver_info);
					break;
					
				case 12289:
					refreshStateText(R.string.preparing_download);
					if(mCustomerCodeManager != null && mtvpTitle != null)
						mtvpTitle.setText(mCustomerCodeManager.getDownloadmTitle()); //템플릿이름업데이트
					break;
					
				case 12290:
					refreshStateText(R.string.download);
					break;
					
				case 12291:
					refreshStateText(R.string.preparing_unzip);
					mnProgPos = 0;
					mnProgMax = 0;
					mnCurXferIdx++;
					break;
					
				case 12292:
					refreshStateText(R.string.unzip);
					break;
					
				case 12293:
					refreshStateText(R.string.updating_file);
					mnProgPos = 0;
					mnProgMax = 0;
					mnCurXferIdx++;
					break;
					
				default:
				// 상위 4비트가 0x2이면 에러, 하위 12비트가 에러코드
				if((msg.what&0xf000) == 0x2000)
				{
					// Example: 0x2003 gives mnErrorCode 3, which popupCustomerCodeErrorMsg maps to
					// its third message.
					mnErrorCode = msg.what&0xfff;
					mSocketHandler.sendEmptyMessage(9);
				}
			}
		}
	};
	
	/**어플(viewer, updater)전송(다운로드)관련 매니저*/
	private ApkDownloadManager mApkDownloadManager = null;
	/**어플(viewer, updater)전송(다운로드)관련 핸들러*/
	private Handler mApkDownloadInfoHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			//작업상태관련 처리
			switch(msg.what)
			{
				// After the first file (index 0) the second download starts; after the second the
				// job completes.
				case 4096: //다운완료시 다음진행
					if(mnCurXferIdx == 0)	//현재 다운완료된 apk가 viewer다.
						downloadUpdaterApkFile();
					else
						mSocketHandler.sendEmptyMessage(9);
					break;
					
				case 12288:
					refreshStateText(R.string.check_ver_info);
					break;
					
				case 12289:
					refreshStateText(R.string.preparing_download);
					if(mApkDownloadManager != null)
					{
						mApkFilename = mApkDownloadManager.getApkFilename();
						updateApkFileName();
					}
					break;
					
				case 12290:
					refreshStateText(R.string.download);
					break;
					
				default:
				// An error on the first file still moves on to the second; downloadUpdaterApkFile
				// resets mnErrorCode to 0 before starting it, so only an error on the second file
				// reaches doCompleteSocketJob.
				if((msg.what&0xf000) == 0x2000)
				{
					mnErrorCode = msg.what&0xfff;
					if(mnCurXferIdx == 0)
					{
						downloadUpdaterApkFile();
						return;
					}
					else
					{
						mSocketHandler.sendEmptyMessage(9);
					}
				}
			}
		}
	};
	
	/**refresh progress bar and text관련 타이머*/
	private Handler mRefreshHandler = null;
	private RefreshTimerTask mRefreshTimerTask = null;
	private RefreshRunnable mRefreshRunnable = null;			
	private Timer mRefreshTimer = null;
	/**
	 * Runs on the main thread each timer tick: customer-template and APK pages copy progress from
	 * their manager when it reports new data, other pages redraw only when message 2 set
	 * mbNeedRefresh. updateXferInfo runs at most once per tick however many progress callbacks
	 * arrived.
	 */
	private class RefreshRunnable implements Runnable
	{
		public void run()
		{
			if(mPageType == YouFrameDefine.PG_CUSTOMER_TMPLT_DL)
			{
				if(mCustomerCodeManager != null && mCustomerCodeManager.isNeedRefresh())
				{
					mCustomerCodeManager.setNeedRefresh(false);
					mnProgPos = mCustomerCodeManager.getProgPos(); 
					mnProgMax = mCustomerCodeManager.getProgMax();
					updateXferInfo();
				}
			}
			else if(mPageType == YouFrameDefine.PG_APK_FILE_DOWNLOAD)
			{
				if(mApkDownloadManager != null && mApkDownloadManager.isNeedRefresh())
				{
					mApkDownloadManager.setNeedRefresh(false);
					mnProgPos = mApkDownloadManager.getProgPos(); 
					mnProgMax = mApkDownloadManager.getProgMax();
					updateXferInfo();
				}
			}
			else
			{
				if(mbNeedRefresh)
				{
					mbNeedRefresh = false;
					updateXferInfo();
				}
			}
		}
	}
	/**
	 * Runs on the Timer's own thread, so it only posts the runnable to mRefreshHandler, which
	 * startRefreshTimer created on the main thread.
	 */
	class RefreshTimerTask extends TimerTask
	{
		public void run()
		{
			if(mRefreshHandler != null && mRefreshRunnable != null)
				mRefreshHandler.post(mRefreshRunnable);
		}
	}
	
	/**
	 * Set by mSocketHandler message 2 and cleared by the tick that performs the redraw.
	 */
	private boolean mbNeedRefresh = false;
	/**
	 * Creates the handler, task, runnable and timer only when missing, then schedules the task
	 * every 50 ms after a first 50 ms delay.
	 */
	private void startRefreshTimer()
	{
		if(mRefreshHandler == null)
			mRefreshHandler = new Handler();
		
		if(mRefreshTimerTask == null)
			mRefreshTimerTask = new RefreshTimerTask();
		
		if(mRefreshRunnable == null)
			mRefreshRunnable = new RefreshRunnable();
		
		if(mRefreshTimer == null)
			mRefreshTimer = new Timer();
		
		mRefreshTimer.schedule(mRefreshTimerTask, 50, 50);
		
	}
	/**
	 * Cancels the timer so no further ticks post the runnable, and drops the task reference; the
	 * Timer object itself is kept.
	 */
	private void stopRefreshTimer()
	{
		if(mRefreshTimer != null)
			mRefreshTimer.cancel();
		
		if(mRefreshTimerTask != null)
			mRefreshTimerTask = null;
	}
	//-------------------------------------------------------------------------------------
	/**전송관련 팝업UI, socket전송관련 소스*/
	private boolean startSocketThread()
	{
		boolean bRet = false;	
		// Clears the update-popup flags so state from an earlier popup cannot hold back message 5.
		mbUpdatePopupShowing = false;
		mbProceedSubMenu = false;
		if(mSocketCB == null)
			mSocketCB = new SocketCallback();
		// One socket thread is shared through SocketClientThread's default; a new one is started
		// only when none exists, and it reports readiness later through onReady, so false is
		// returned.
		mSocketThread = SocketClientThread.getDefaultSocketThread();
		if(mSocketThread == null)
		{
			mSocketThread = new SocketClientThread(getApplicationContext(), msIPAddress, mnPort);
			mSocketThread.setCallBack(mSocketCB);
			mSocketThread.start();
			SocketClientThread.setDefaultSocketThread(mSocketThread);
			bRet = false;
		}
		else
		{
			mSocketThread.setCallBack(mSocketCB);
			// An existing thread gets this activity's callback; its ready-check result is cached
			// in mSocketReady and returned.
			bRet = mSocketReady = mSocketThread.getSocketReadyInitCheckingFinished();
		}

		return bRet;
	}
	/**
	 * Persists the address and port that onReady set or onErrorOccur cleared, so the next launch
	 * reads them in onCreate.
	 */
	private void saveServerInfo()
	{
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("ServerIp", msIPAddress);
		editor.putInt("ServerPort", mnPort);
		editor.commit();
	}
	
	/**
	 * Sends the request for the page type once the socket is ready. File uploads, file downloads
	 * and APK uploads need multiple-socket support, and file type 6 needs YouTube support; without
	 * it an update message appears and OK closes the page. setUsingSocketInActivity(true) marks
	 * the socket in use until doCompleteSocketJob or popupTransferFail clears it.
	 */
	public void doPendingSocketJob()
	{
		if(mSocketThread != null)
		{
			if(!mSocketThread.isSupportMultipleSocket() && ((mPageType == YouFrameDefine.PG_FILE_MGR_UPLOAD) || 
				  (mPageType == YouFrameDefine.PG_FILE_MGR_DOWNLOAD) || (mPageType == YouFrameDefine.PG_APK_FILE_UPLOAD)))
				popNewFeatureViewerUpdateMsg();
			else if((mFileType == 6) && !mSocketThread.isSupportYouTube())
				popNewFeatureViewerUpdateMsg();
			else
			{
				mSocketThread.setUsingSocketInActivity(true);
				if (mPageType == YouFrameDefine.PG_SL_MGMT_SL_UPLOAD)
				{
					if (mSocketThread.isSupportMultipleSocket())
					{
						// The tag file is sent only on the first slide-upload pass; the second
						// pass deletes it and uploads all selected slides in one call.
						String path = SlideTagManager.getInstance().getStoragePath() + "/YouFrameDevice/SaveTemplate/" + "TemplateTagUpload.xml";
						if (mbNeedCompleteSendTagInfo && YouFrameUtils.FileExists(path)) 
						{
							ArrayList<String> arPath = new ArrayList<String>();
							arPath.add(path);
							mSocketThread.uploadEditorFile(arPath, 24);
							arPath.clear();
						}
						else 
						{
							mbNeedCompleteSendTagInfo = false;
							YouFrameUtils.removeFile(path);
							mSocketThread.uploadEditorSlide(marsTmpltIdTrans, false);
						}
					}
					else 
					{
						// Single-socket uploads send the template at mnCurXferIdx; once the index
						// reaches the list size the completion command is sent instead.
						if (mnCurXferIdx < marsTmpltIdTrans.size())
							mSocketThread.setThreadState(CommandType.COMMAND_SEND_TEMPLATE_XML, marsTmpltIdTrans.get(mnCurXferIdx), null);
						else
							mSocketThread.setThreadState(CommandType.COMMAND_SEND_TEMPLATE_COMPLETE, null, null);
					}
				}
				else if (mPageType == YouFrameDefine.PG_SL_MGMT_SL_DOWNLOAD)
				{
					if (!mSocketThread.isSupportMultipleSocket())
					{
						// Single-socket downloads send one request whose XML holds a template_id
						// element for each selected ID; the reply is then handled through the
						// callbacks.
						StringBuffer strTemplateDownloadRequestListXML = new StringBuffer();
						strTemplateDownloadRequestListXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
						strTemplateDownloadRequestListXML.append("<YouFrame version=\"0.1\" xmlns:vendor=\"http://vendor.example/\">\n");
						for (int i = 0; i < marsTmpltIdTrans.size(); i++) 
						{
							strTemplateDownloadRequestListXML.append("\t<template>\n");
							strTemplateDownloadRequestListXML.append("\t\t<template_id>");
							strTemplateDownloadRequestListXML.append(marsTmpltIdTrans.get(i));
							strTemplateDownloadRequestListXML.append("</template_id>\n");
							strTemplateDownloadRequestListXML.append("\t</template>\n");
						}
						strTemplateDownloadRequestListXML.append("</YouFrame>");
						String strXML = strTemplateDownloadRequestListXML.toString();
						mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE, strXML, null);
						return;
					}
					else
						mSocketThread.downloadViewerSlide(marsTmpltIdTrans);
				}
				else if (mPageType == YouFrameDefine.PG_FONT_MGR_UPLOAD) 
					mSocketThread.requestFontUpload(marFonts);
				else if (mPageType == YouFrameDefine.PG_FONT_MGR_DOWNLOAD) 
					mSocketThread.requestFontDownload(marFonts);
				else if (mPageType == YouFrameDefine.PG_FILE_MGR_UPLOAD) 
				{
					if (mFileType == 6)
						mSocketThread.uploadYoutubeVideoInfo(marYouTubeData);
					else
						mSocketThread.uploadEditorFile(marTransferPath, mFileType);
				}
				else if (mPageType == YouFrameDefine.PG_FILE_MGR_DOWNLOAD) 
				{
					if (mFileType == 6) 
					{
						// File type 6 downloads move no data over the socket: the entries go to
						// YouTubeShareVideoHelper and the job completes at once.
						if (!YouTubeShareVideoHelper.getInstance().isInited())
							YouTubeShareVideoHelper.getInstance().init(getBaseContext());
						YouTubeShareVideoHelper.getInstance().addYouTubeShareInfo(marYouTubeData);
						doCompleteSocketJob();
					}
					else
						mSocketThread.downloadViewerFile(marTransferPath, mFileType);
				}
				else if (mPageType == YouFrameDefine.PG_APK_FILE_UPLOAD) 
				{
					ArrayList<String> arPath = new ArrayList<String>();
					arPath.add(SlideTagManager.getInstance().getStoragePath() + "/YouFrameDevice/Update/" + mApkFilename);
					// The UpdateType extra picks which of two file codes is sent with the APK path
					// from the Update folder.
					mSocketThread.uploadEditorFile(arPath, mnUpdateType == 0 ? 23 : 25);
				}
			}
		}
	}
	
	/**
	 * Stops the timer, releases the socket, fills both bars and ends the transferring state; an
	 * error on a customer-template or APK download shows its error popup, otherwise message 5
	 * closes the page 500 ms later.
	 */
	public void doCompleteSocketJob()
	{
		stopRefreshTimer();
		if(mSocketThread != null)
			mSocketThread.setUsingSocketInActivity(false);
		// Bars are forced full even if the last progress callback stopped short of the total.
		mProgressCur.setPos(100);
		mProgressCur.invalidate();
		mProgressTotal.setPos(100);
		mProgressTotal.invalidate();
		mSlideTransfering = false;
		if(mPageType == YouFrameDefine.PG_CUSTOMER_TMPLT_DL)
		{
			if(mnErrorCode != 0)
			{
				popupCustomerCodeErrorMsg(mnErrorCode);
				return;
			}
		}
		else if(mPageType == YouFrameDefine.PG_APK_FILE_DOWNLOAD)
		{
			if(mnErrorCode != 0)
			{
				popupApkDownloadErrorMsg(mnErrorCode);
				return;
			}
		}
		m_BusyUiHandler.sendEmptyMessageDelayed(5, 500);
	}
	
	/**
	 * OK closes through doFinish, which also makes onDestroy abort the running transfer; Cancel
	 * leaves everything running.
	 */
	public void popUpAbortTransfer()
	{
		if(!mbClosed){
			LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
			TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
			if(tvTitle != null)
			{
				if((mPageType == YouFrameDefine.PG_SL_MGMT_SL_DOWNLOAD) || (mPageType == YouFrameDefine.PG_CUSTOMER_TMPLT_DL) || (mPageType == YouFrameDefine.PG_FILE_MGR_DOWNLOAD)
		    			|| (mPageType == YouFrameDefine.PG_APK_FILE_DOWNLOAD) || (mPageType == YouFrameDefine.PG_FONT_MGR_DOWNLOAD))
					tvTitle.setText(R.string.download);
				else if((mPageType == YouFrameDefine.PG_SL_MGMT_SL_UPLOAD) || (mPageType == YouFrameDefine.PG_FILE_MGR_UPLOAD)
		    			|| (mPageType == YouFrameDefine.PG_APK_FILE_UPLOAD) || (mPageType == YouFrameDefine.PG_FONT_MGR_UPLOAD))
					tvTitle.setText(R.string.upload);
			}
			LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
			TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
			if(tvText != null)
			{
				if((mPageType == YouFrameDefine.PG_SL_MGMT_SL_DOWNLOAD) || (mPageType == YouFrameDefine.PG_CUSTOMER_TMPLT_DL) || (mPageType == YouFrameDefine.PG_FILE_MGR_DOWNLOAD)
		    			|| (mPageType == YouFrameDefine.PG_APK_FILE_DOWNLOAD) || (mPageType == YouFrameDefine.PG_FONT_MGR_DOWNLOAD))
					tvText.setText(R.string.popup_abort_download_msg);
				else if((mPageType == YouFrameDefine.PG_SL_MGMT_SL_UPLOAD) || (mPageType == YouFrameDefine.PG_FILE_MGR_UPLOAD)
		    			|| (mPageType == YouFrameDefine.PG_APK_FILE_UPLOAD) || (mPageType == YouFrameDefine.PG_FONT_MGR_UPLOAD))
					tvText.setText(R.string.popup_abort_upload_msg);
			}
	
			new AlertDialog.Builder(DownUpProgressActivity.this)
			.setCustomTitle(loTitle)
			.setView(loBody)
			.setPositiveButton(getResources().getString(R.string.popup_ok), 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					doFinish();
				}
			})
			.setNegativeButton(getResources().getString(R.string.popup_cancel), 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}
			})
			.show();
		}
	}
	
	/**wifi 연결 끊김 팝업함수*/
	public void popNetworkConnectDlg()
	{
		// Ends the transferring state, so a back press after the dialog closes finishes the page.
		if(!mbClosed)
		{
			mSlideTransfering = false;
			LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
			TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
			if(tvTitle != null)
				tvTitle.setText(R.string.popup_yf_connection); 
			LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
			TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
			if(tvText != null)
				tvText.setText(R.string.popup_wifi_text);
			new AlertDialog.Builder(DownUpProgressActivity.this)
			.setCustomTitle(loTitle)
			.setView(loBody)
			.setPositiveButton(getResources().getString(R.string.popup_ok), 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mbNetErrorClose = true;
					doFinish();
				}
			}).show();
		}
	
	}
	/**기존에 연결된 client이 있음 팝업함수*/
	public void popExistingClientDlg()
	{
		if(!mbClosed)
		{
			LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
			TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
			if(tvTitle != null)
				tvTitle.setText(R.string.popup_yf_connection); 
			LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
			TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
			if(tvText != null)
				tvText.setText(R.string.popup_exist_msg);
			new AlertDialog.Builder(DownUpProgressActivity.this)
			.setCustomTitle(loTitle)
			.setView(loBody)
			.setPositiveButton(getResources().getString(R.string.popup_ok), 
			new DialogInterface.OnClickListener() {
				// OK asks the device to disconnect the other client and shows the busy dialog
				// until the next socket event dismisses it.
				public void onClick(DialogInterface dialog, int whichButton) {
					if(mSocketThread != null)
					{
						m_BusyUiHandler.sendEmptyMessage(1);
						mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_OTHER_CLIENT_DISCONNECT, null, null);
					}
				}
			})
			.setNegativeButton(getResources().getString(R.string.popup_cancel), 
			new DialogInterface.OnClickListener() {
				// Cancel gives up the connection entirely, releasing the shared socket thread, and
				// reports a network-error close to the caller.
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					mSlideTransfering = false;
					releaseSocketThread();
					mbNetErrorClose = true;
					doFinish();
				}
			}).show();
		}
	}
	/**신기능 및 기능개선에 의한 viewer update요청 안내 메시지*/
	public void popNewFeatureViewerUpdateMsg()
	{
		// Shown when the connected device lacks a feature the job needs; the body text depends on
		// page and file type, and OK closes the page.
		LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if(tvTitle != null)
			tvTitle.setText(R.string.yf_viewer_update); 
		LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
		if(tvText != null)
		{
			if((mPageType == YouFrameDefine.PG_FILE_MGR_UPLOAD) || (mPageType == YouFrameDefine.PG_FILE_MGR_DOWNLOAD))
				tvText.setText((mFileType == 6) ? R.string.yf_youtube_transfer_error : R.string.yf_viewer_file_transfer_error);
			else if(mPageType == YouFrameDefine.PG_APK_FILE_UPLOAD)
				tvText.setText(R.string.yf_viewer_update_error);
		}
		new AlertDialog.Builder(DownUpProgressActivity.this)
		.setCustomTitle(loTitle)
		.setView(loBody)
		.setPositiveButton(getResources().getString(R.string.popup_ok), 
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				doFinish();
			}
		}).show();
	}
	/**viewerupdate제안 메시지 팝업함수*/
	public void popViewerUpdate()
	{
		if(!mbClosed)
		{
			// Tells message 5 to defer finishing to this popup's OK button.
			mbUpdatePopupShowing = true;
			LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
			TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
			if(tvTitle != null)
				tvTitle.setText(R.string.yf_viewer_update); 
			LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
			TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
			if(tvText != null)
				tvText.setText(mSocketThread.getViewerUpdateMsg());
			new AlertDialog.Builder(DownUpProgressActivity.this)
			.setCustomTitle(loTitle)
			.setView(loBody)
			.setPositiveButton(getResources().getString(R.string.popup_ok), 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					mbUpdatePopupShowing = false;
					if(mbProceedSubMenu)
					{
						doFinish();
					}
				}
			}).show();
		}
	}
	/**패스워드 정보 입력 팝업함수*/
	public void popDevicePassword()
	{
		// An empty password or a missing socket thread releases the socket thread instead of
		// checking. Otherwise the password is stored under Password_ plus the LastPasswordQuery
		// preference, the busy dialog is shown and the device is asked to check it. Cancel also
		// releases the socket thread.
		LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if(tvTitle != null)
			tvTitle.setText(R.string.password); 
		LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_edit, null);
		final EditText edName = (EditText) loBody.findViewById(R.id.popup_edit);
		if(edName != null)
		{
			edName.setHint(getResources().getString(R.string.type_password));
			edName.setText("");
		}
		
		new AlertDialog.Builder(DownUpProgressActivity.this)
		.setCustomTitle(loTitle)
		.setView(loBody)
		.setPositiveButton(getResources().getString(R.string.save), 
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				String password = null;
				if(edName != null)
					password = edName.getText().toString();
				if(mSocketThread == null || password == null || password.length() <= 0)
					releaseSocketThread();
				else
				{
					SharedPreferences pref = getSharedPreferences("YouFrameEditor", Activity.MODE_PRIVATE);
					String query = pref.getString("LastPasswordQuery", "");
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("Password_" + query, password);
					editor.commit();
					m_BusyUiHandler.sendEmptyMessage(1);
					mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_PASSWORD_CHECK, null, null);
				}
			}
		})
		.setNegativeButton(getResources().getString(R.string.cancel),
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				releaseSocketThread();
			}
		}).show();
	}

	/**전송실패 팝업함수*/
	public void popupTransferFail()
	{
		if(!mbClosed)
		{
			mSlideTransfering = false;
			if(mSocketThread != null)
				mSocketThread.setUsingSocketInActivity(false);
			LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
			TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
			if(tvTitle != null)
				tvTitle.setText(R.string.slide_transfer); 
			LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
			TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
			
			if(tvText != null)
			{
				String msg;
				// The manager error is shown as four hex digits: 26 appears as (0x001a).
				if(mnTransferSocketManagerErr != 0)
				{
					msg = getString(R.string.file_transfer_fail_msg);
					msg += " (" + String.format("0x%04x", TransferSocketManager.getInstance().getLastError()) + ")";
				}
				else
				{
					int errcode = -1;
					if(mSocketThread != null)
						errcode = mSocketThread.getLastFailCode();
					// A smooth close adds 1000, so fail code 5 appears as 1005, and the -1 used
					// when there is no socket thread appears as 999.
					if(mbSmoothClosed)
						errcode += 1000;
					msg = getString(R.string.slide_transfer_fail_msg) + " (" + errcode + ")";
				}
				tvText.setText(msg);
			}
			
			new AlertDialog.Builder(DownUpProgressActivity.this)
			.setCustomTitle(loTitle)
			.setView(loBody)
			.setPositiveButton(getResources().getString(R.string.popup_ok), 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// After a smooth close the shared socket thread is dropped so the next
					// transfer starts a new one.
					if(mbSmoothClosed)
						releaseSocketThread();
					doFinish();
				}
			}).show();
		}
		
	}
	
	/**
	 * Terminates and forgets the shared socket thread and clears the global ready flag, so
	 * startSocketThread on any later page creates a new thread.
	 */
	private void releaseSocketThread()
	{
		if(mSocketThread != null)
			mSocketThread.TerminateThread();
		mSocketThread = null;
		mSocketCB = null;
		mSocketReady = false;
		SocketClientThread.setDefaultSocketThread(null);
		SocketClientThread.setSocketReady(mSocketReady);
	}
	
	/**강사코드관련 에러메시지 팝업함수*/
	private void popupCustomerCodeErrorMsg(int err)
	{
		// Only codes 1 to 6 have a message; for any other code the method returns before showing a
		// dialog.
		mSlideTransfering = false;
		LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if(tvTitle != null)
			tvTitle.setText(R.string.customer_code); 
		LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
		if(tvText != null)
		{
			int nId = 0;
			switch(err)
			{
			case 1:
				nId = R.string.customer_code_err1;
				break;
				
			case 2:
				nId = R.string.customer_code_err2;
				break;
				
			case 3:
				nId = R.string.customer_code_err3;
				break;
				
			case 4:
				nId = R.string.customer_code_err4;
				break;
				
			case 5:
				nId = R.string.customer_code_err5;
				break;
				
			case 6:
				nId = R.string.customer_code_err6;
				break;
				
			default:
				return;
			}
			tvText.setText(nId);
		}
		new AlertDialog.Builder(DownUpProgressActivity.this)
		.setCustomTitle(loTitle)
		.setView(loBody)
		.setPositiveButton(getResources().getString(R.string.popup_ok), 
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				doFinish();
			}
		}).show();
	}

	/**viewer 다운로드 후 updater apk 다운로드를 시작한다.*/
	private void downloadUpdaterApkFile()
	{
		// Moves to the second APK file: resets the current bar, advances mnCurXferIdx to 1, clears
		// the shown filename until message 12289 reports the new one, redraws labels and icon, and
		// starts download index 1 with a cleared error code.
		mnProgPos = 0;
		mnProgMax = 0;
		mnCurXferIdx++;
		mApkFilename = "";
		updateXferInfo();
		updateTXferTmpltInfo();
		mnErrorCode = 0;
		mApkDownloadManager.startApkDownloadThread(getApplicationContext(), 1, mApkDownloadInfoHandler);
	}

	/**
	 * Replaces the current-item label, which customer-template and APK pages use as a stage label.
	 */
	private void refreshStateText(int nId)
	{
		if(mtvpCurXferTitle != null)
			mtvpCurXferTitle.setText(nId);
	}

	/**apk 다운로드관련 에러메시지 팝업함수*/
	private void popupApkDownloadErrorMsg(int err)
	{
		mSlideTransfering = false;
		LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if(tvTitle != null)
			tvTitle.setText(R.string.download); 
		LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
		if(tvText != null)
		{
			int nId = 0;
			// Only codes 1 to 3 have a message; for any other code the method returns before
			// showing a dialog.
			switch(err)
			{
			case 1:
				nId = R.string.apk_download_err1;
				break;
				
			case 2:
				nId = R.string.apk_download_err2;
				break;
				
			case 3:
				nId = R.string.apk_download_err3;
				break;
				
			default:
				return;
			}
			tvText.setText(nId);
		}
		new AlertDialog.Builder(DownUpProgressActivity.this)
		.setCustomTitle(loTitle)
		.setView(loBody)
		.setPositiveButton(getResources().getString(R.string.popup_ok), 
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				doFinish();
			}
		}).show();
	}

	/**현재/전체 전송 진행정보를 갱신한다.*/
	public void updateXferInfo()
	{
		// Recomputes both labels and bars from the progress fields for the page type, then reloads
		// thumbnail and title when the item index changed. The total adds finished items to the
		// current item's share: with 4 items, index 1 and the current bar at 50, it shows 1*100/4
		// + 50/4 = 25 + 12 = 37.
		String sInfo = "";
		int nPos = 0;
		int nPosTotal = 0;
		int nSize;
		int nCur;
		if((mPageType == YouFrameDefine.PG_SL_MGMT_SL_DOWNLOAD) || (mPageType == YouFrameDefine.PG_SL_MGMT_SL_UPLOAD))
		{
			// An index past the list end, as after the last completion, leaves the display
			// unchanged; the font and file branches guard the same way.
			if(mnCurXferIdx >= marsTmpltIdTrans.size())
				return;
			// Fields are read once into locals, so the values used below stay consistent even if
			// callbacks update the fields meanwhile.
			long nProgPos = mnProgPos;
			long nProgMax = mnProgMax;
			long nFileProg = mnFileProg;
			int nCurXferIdx = mnCurXferIdx;
			if(nProgPos > nProgMax)
				nProgPos = nProgMax;
			nPos = 0;
			if(nProgPos > 0 && nProgMax > 0)
			{
				// Percent of the current slide: 30 of 120 gives 25; mnFileProg is added after
				// division by the item maximum, in whole units.
				nPos = (int)(100*nProgPos/nProgMax);
				nPos += (int)(nFileProg/nProgMax);
			}
			else if(nProgMax > 0)
				nPos += (int)(nFileProg/nProgMax);
			if(nPos > 100)
				nPos = 100;
			sInfo = Integer.toString((int)nProgPos) + " / " + Integer.toString((int)nProgMax);
			mtvpCurrentXfer.setText(sInfo);
			mProgressCur.setPos(nPos);
			mProgressCur.invalidate();
			nSize = marsTmpltIdTrans.size();
			// The shown count is 1-based and capped at the list size.
			nCur = nCurXferIdx + 1;
			if(nCur > nSize)
				nCur = nSize;
			if(nSize > 0)
				nPosTotal = nCurXferIdx*100/nSize + nPos/nSize;
			if(nPosTotal > 100)
				nPosTotal = 100;
			sInfo = Integer.toString(nCur) + " / " + Integer.toString(nSize) + " " + getString(R.string.slides);
		}
		else if((mPageType == YouFrameDefine.PG_FONT_MGR_DOWNLOAD) || (mPageType == YouFrameDefine.PG_FONT_MGR_UPLOAD))
		{
			if(mnCurXferIdx >= marFonts.size())
				return;
			if(mnProgMax > 0)
				nPos = (int)(mnProgPos*100/mnProgMax);
			sInfo = getFileSizeString(mnProgPos) + " / " + getFileSizeString(mnProgMax);
			mtvpCurrentXfer.setText(sInfo);
			mProgressCur.setPos(nPos);
			mProgressCur.invalidate();
			nSize = marFonts.size();
			nCur = mnCurXferIdx + 1;
			if(nCur > nSize)
				nCur = nSize;
			if(nSize > 0)
				nPosTotal = mnCurXferIdx*100/nSize + nPos/nSize;
			sInfo = Integer.toString(nCur) + " / " + Integer.toString(nSize) + " " + getString(R.string.fonts);
		}
		else if((mPageType == YouFrameDefine.PG_FILE_MGR_DOWNLOAD) || (mPageType == YouFrameDefine.PG_FILE_MGR_UPLOAD))
		{
			if(mFileType == 6)
			{
				updateTXferTmpltInfo();
				return;
			}
			if(mnCurXferIdx >= marTransferPath.size())
				return;
			if(mnProgMax > 0)
				nPos = (int)(mnProgPos*100/mnProgMax);
			sInfo = getFileSizeString(mnProgPos) + " / " + getFileSizeString(mnProgMax);
			mtvpCurrentXfer.setText(sInfo);
			mProgressCur.setPos(nPos);
			mProgressCur.invalidate();
			nSize = marTransferPath.size();
			nCur = mnCurXferIdx + 1;
			if(nCur > nSize)
				nCur = nSize;
			if(nSize > 0)
				nPosTotal = mnCurXferIdx*100/nSize + nPos/nSize;
			sInfo = Integer.toString(nCur) + " / " + Integer.toString(nSize) + " " + getString(R.string.files);
		}
		else if(mPageType == YouFrameDefine.PG_APK_FILE_UPLOAD)
		{
			if(mnProgMax > 0)
				nPos = (int)(mnProgPos*100/mnProgMax);
			sInfo = getFileSizeString(mnProgPos) + " / " + getFileSizeString(mnProgMax);
			mtvpCurrentXfer.setText(sInfo);
			mProgressCur.setPos(nPos);
			mProgressCur.invalidate();
			// An APK upload is always one file, so while mnCurXferIdx stays 0 the total bar
			// matches the current bar.
			nSize = 1;
			nCur = mnCurXferIdx + 1;
			if(nCur > nSize)
				nCur = nSize;
			if(nSize > 0)
				nPosTotal = mnCurXferIdx*100/nSize + nPos/nSize;
			sInfo = Integer.toString(nCur) + " / " + Integer.toString(nSize) + " " + getString(R.string.files);
		}
		else if(mPageType == YouFrameDefine.PG_APK_FILE_DOWNLOAD)
		{
			// viewer, updater 2개 파일
			if(mnProgMax > 0)
				nPos = (int)(mnProgPos*100/mnProgMax);
			sInfo = getFileSizeString(mnProgPos) + " / " + getFileSizeString(mnProgMax);
			mtvpCurrentXfer.setText(sInfo);
			mProgressCur.setPos(nPos);
			mProgressCur.invalidate();
			// Two files: downloading the second (index 1) at 40 shows a total of 50 + 20 = 70.
			nSize = 2;
			nCur = mnCurXferIdx + 1;
			if(nCur > nSize)
				nCur = nSize;
			if(nSize > 0)
				nPosTotal = mnCurXferIdx*100/nSize + nPos/nSize;
			sInfo = Integer.toString(nCur) + " / " + Integer.toString(nSize) + " " + getString(R.string.files);
		}
		else if(mPageType == YouFrameDefine.PG_CUSTOMER_TMPLT_DL)
		{
			// 다운로드, 압축해제, 파일갱신 3단계
			if(mnProgMax > 0)
				nPos = (int)(mnProgPos*100/mnProgMax);
			// The first stage shows byte sizes, later stages only a percent; over three stages,
			// stage index 2 at 90 gives 66 + 30 = 96 %.
			if(mnCurXferIdx == 0)
				sInfo = getFileSizeString(mnProgPos) + " / " + getFileSizeString(mnProgMax);
			else if(mnCurXferIdx >= 1)
				sInfo = nPos + " %";
			mtvpCurrentXfer.setText(sInfo);
			mProgressCur.setPos(nPos);
			mProgressCur.invalidate();
			nSize = 3;
			nCur = mnCurXferIdx + 1;
			if(nCur > nSize)
				nCur = nSize;
			if(nSize > 0)
				nPosTotal = mnCurXferIdx*100/nSize + nPos/nSize;
			sInfo = nPosTotal + " %";
		}
		mtvpTotalXfer.setText(sInfo);
		mProgressTotal.setPos(nPosTotal);
		mProgressTotal.invalidate();
		// Thumbnail and title are reloaded only when the index changed since the last call, not on
		// every tick.
		if(mnCurXferIdx != mnLastXferIdx)
			updateTXferTmpltInfo();
	}

	/**
	 * Sizes above 1048576 bytes are shown in MB, others in KB, with three decimals: 2097152 gives
	 * 2.000 MB and exactly 1048576 gives 1024.000 KB.
	 */
	private String getFileSizeString(long size)
	{
		String sSize;
		if(size > 1048576)
			sSize = String.format("%5.3f MB", size/1048576f);
		else
			sSize = String.format("%5.3f KB", size/1024f);
		return sSize;
	}

	/**현재 전송중인 항목의 썸네일, 제목 등의 정보를 갱신한다.*/
	public void updateTXferTmpltInfo()
	{
		// Records the shown index first, then recycles the previous thumbnail before loading the
		// next, so at most one thumbnail bitmap is held.
		mnLastXferIdx = mnCurXferIdx;
		if(mBmpThumbnail != null)
		{
			mBmpThumbnail.recycle();
			mBmpThumbnail = null;
		}
		if((mPageType == YouFrameDefine.PG_SL_MGMT_SL_DOWNLOAD) || (mPageType == YouFrameDefine.PG_SL_MGMT_SL_UPLOAD))
		{
			String sId = "";
			String title = "";
			int nStep = 0;
			if(mnLastXferIdx < marsTmpltIdTrans.size())
			{
				sId = marsTmpltIdTrans.get(mnLastXferIdx);
				title = marsTmpltTitleTrans.get(mnLastXferIdx);
				nStep = marsTmpltStepTrans.get(mnLastXferIdx).intValue();
				String path = msdCardPath;
				if(mPageType == YouFrameDefine.PG_SL_MGMT_SL_UPLOAD)
					path += "/YouFrameDevice/SaveTemplate/" + sId + "/Thumbnail.png";
				else if(mPageType == YouFrameDefine.PG_SL_MGMT_SL_DOWNLOAD)
					path += "/YouFrameDevice/TemplateDownload/" + sId + "/Thumbnail.png";
				// Uploads read the thumbnail from SaveTemplate and downloads from
				// TemplateDownload; a download without one there falls back to SaveTemplate.
				if(!YouFrameUtils.FileExists(path))
				{
					path = null;
					// 다운로드 폴더에 없으면 저장된 템플릿 폴더에서 찾는다.
					if(mPageType == YouFrameDefine.PG_SL_MGMT_SL_DOWNLOAD)
					{
						path = msdCardPath + "/YouFrameDevice/SaveTemplate/" + sId + "/Thumbnail.png";
						if(!YouFrameUtils.FileExists(path))
							path = null;
					}
				}
				if(path != null)
					mBmpThumbnail = YouFrameUtils.loadSafeBitmap(path, 1);
				// A download with no thumbnail on disk sets mbNeedThumbnail, so onDownloadProgress
				// retries when the next item total arrives.
				if(mPageType == YouFrameDefine.PG_SL_MGMT_SL_DOWNLOAD)
					mbNeedThumbnail = (path == null);
			}
			mivThumbnail.setVisibility(mBmpThumbnail == null ? View.INVISIBLE : View.VISIBLE);
			if(mBmpThumbnail != null)
				mivThumbnail.setImageBitmap(mBmpThumbnail);
			// Titles are passed through convertXmlString before display.
			title = YouFrameUtils.convertXmlString(title);
			mtvpTitle.setText(title);
			String info = Integer.toString(nStep) + " " + getString(R.string.steps);
			mtvpSteps.setText(info);
			info = "";
			// 템플릿ID 앞 8자리를 날짜로 표시
			if(sId.length() >= 8)
				info = sId.substring(4, 6) + "/" + sId.substring(6, 8) + "/" + sId.substring(0, 4);
			// An ID beginning YYYYMMDD is shown as MM/DD/YYYY; an ID shorter than 8 characters
			// shows an empty date.
			mtvpDate.setText(info);
		}
		else if((mPageType == YouFrameDefine.PG_FONT_MGR_DOWNLOAD) || (mPageType == YouFrameDefine.PG_FONT_MGR_UPLOAD))
		{
			if(mnLastXferIdx < marFonts.size())
			{
				FontData data = marFonts.get(mnLastXferIdx);
				if(data != null)
				{
					// The thumbnail path depends on the font file name, the current language and
					// whether this is a download; an upload without a stored file renders one at
					// 480x270 from the font file itself.
					String path = YouFrameFontUtils.getFontThumbnailPath(data.msFileName, mLocale, msdCardPath + "/YouFrameDevice/Fonts/Thumbnail/", mPageType == YouFrameDefine.PG_FONT_MGR_DOWNLOAD);
					if(YouFrameUtils.FileExists(path))
						mBmpThumbnail = YouFrameUtils.loadSafeBitmap(path, 1);
					else if(mPageType == YouFrameDefine.PG_FONT_MGR_UPLOAD)
						mBmpThumbnail = YouFrameUtils.makeFontThumbnailBitmap(this, data.msFileName, msdCardPath + "/YouFrameDevice/Fonts/" + data.msFileName, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
					mivThumbnail.setVisibility(mBmpThumbnail == null ? View.INVISIBLE : View.VISIBLE);
					if(mBmpThumbnail != null)
						mivThumbnail.setImageBitmap(mBmpThumbnail);
					mtvpTitle.setText(data.msFontTitle);
					mtvpSteps.setText(data.msFileSize);
					mtvpDate.setText(data.msFileDate);
				}
			}
		}
		else if((mPageType == YouFrameDefine.PG_FILE_MGR_DOWNLOAD) || (mPageType == YouFrameDefine.PG_FILE_MGR_UPLOAD))
		{
			if(mFileType == 6)
			{
				String vidId = null;
				YouTubeVideoData data = null;
				// Only the first entry is shown. For a playlist entry, the preference stored under
				// its ID holds a comma-separated list, and the text before the first comma names
				// the thumbnail file.
				if(marYouTubeData.size() > 0)
					data = marYouTubeData.get(0);
				if(data != null)
				{
					vidId = data.youtube_id;
					// 재생목록이면 첫번째 비디오ID를 사용한다.
					if(data.youtube_play_list == 1)
					{
						vidId = YouFrameUtils.getSharedPreferencesStringValue(getApplicationContext(), "YouFrameEditor", vidId, "");
						int idx = vidId.indexOf(",");
						if(idx != -1)
							vidId = vidId.substring(0, idx);
					}
				}
				if(vidId != null)
				{
					String path = msdCardPath + "/YouFrameDevice/TemplateDownload/Video/" + vidId + ".jpg";
					if(YouFrameUtils.FileExists(path))
						mBmpThumbnail = YouFrameUtils.loadSafeBitmap(path, 1);
				}
				mivThumbnail.setVisibility(mBmpThumbnail == null ? View.INVISIBLE : View.VISIBLE);
				if(mBmpThumbnail != null)
					mivThumbnail.setImageBitmap(mBmpThumbnail);
			}
			else if(mnLastXferIdx < marTransferPath.size() && mnLastXferIdx < marTransferFileId.size())
			{
				String path = marTransferPath.get(mnLastXferIdx);
				if(path != null)
				{
					String fileID = marTransferFileId.get(mnLastXferIdx);
					if(fileID != null)
					{
						// Downloads load the file saved under the file ID in the Image or Video
						// download folder; uploads ask MediaStore for the thumbnail of the media
						// row with that ID, where kind 1 is MINI_KIND.
						if(mPageType == YouFrameDefine.PG_FILE_MGR_DOWNLOAD)
						{
							String thumbPath = null;
							if(mFileType == 1)
								thumbPath = msdCardPath + "/YouFrameDevice/TemplateDownload/Image/" + fileID;
							else if(mFileType == 2)
								thumbPath = msdCardPath + "/YouFrameDevice/TemplateDownload/Video/" + fileID;
							mBmpThumbnail = YouFrameUtils.loadSafeBitmap(thumbPath, 1);
						}
						else if(mPageType == YouFrameDefine.PG_FILE_MGR_UPLOAD)
						{
							int nFileID = YouFrameUtils.getSafeInteger(fileID);
							ContentResolver crThumb = getContentResolver();
							if(crThumb == null)
								return;
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = 1;
							if(mFileType == 1)
								mBmpThumbnail = MediaStore.Images.Thumbnails.getThumbnail(crThumb, nFileID, 1, options);
							else if(mFileType == 2)
								mBmpThumbnail = MediaStore.Video.Thumbnails.getThumbnail(crThumb, nFileID, 1, options);
						}
						mivThumbnail.setVisibility(mBmpThumbnail == null ? View.INVISIBLE : View.VISIBLE);
						if(mBmpThumbnail != null)
							mivThumbnail.setImageBitmap(mBmpThumbnail);
						mtvpTitle.setText(YouFrameUtils.getFilenameFromPath(path));
					}
				}
			}
		}
		else if((mPageType == YouFrameDefine.PG_APK_FILE_UPLOAD) || (mPageType == YouFrameDefine.PG_APK_FILE_DOWNLOAD))
		{
			mivThumbnail.setVisibility(View.VISIBLE);
			boolean bUpdater;
			// The second APK download (index 1), or an upload with UpdateType 1, gets the updater
			// icon; every other case gets the viewer icon.
			if((mPageType == YouFrameDefine.PG_APK_FILE_DOWNLOAD && mnCurXferIdx == 1) || (mPageType == YouFrameDefine.PG_APK_FILE_UPLOAD && mnUpdateType == 1))
				bUpdater = true;
			else
				bUpdater = false;
			int nId;
			if("102".equals("102"))
			{
				if(bUpdater)
					nId = R.drawable.icon_updater_vgs;
				else
					nId = R.drawable.icon_viewer_vgs;
			}
			else if(bUpdater)
				nId = R.drawable.icon_updater;
			else
				nId = R.drawable.icon_viewer;
			mivThumbnail.setImageResource(nId);
			updateApkFileName();
		}
		else if(mPageType == YouFrameDefine.PG_CUSTOMER_TMPLT_DL)
		{
			mivThumbnail.setVisibility(View.VISIBLE);
			mivThumbnail.setImageResource(R.drawable.icon_custom_template);
		}
	}

	/**파일명에서 prefix 뒤, ".apk" 앞의 버전 문자열을 얻는다.*/
	private String getVersionString(String filename, String prefix)
	{
		// Returns the text after the prefix up to the last .apk, or null when filename is null or
		// lacks the prefix; the cut starts at prefix.length(), so for a name starting with the
		// prefix, youframeviewer_X.apk gives X.
		String version = null;
		if(filename != null)
		{
			int idx = filename.indexOf(prefix);
			if(idx != -1)
			{
				version = filename.substring(prefix.length());
				idx = version.lastIndexOf(".apk");
				if(idx != -1)
					version = version.substring(0, idx);
			}
		}
		return version;
	}

	/**
	 * Shows Version plus the version parsed from the lowercased APK name, trying four prefixes in
	 * order; an empty name, a name without .apk or one with no known prefix clears the title.
	 */
	private void updateApkFileName()
	{
		if(mtvpTitle != null)
		{
			String version = null;
			String filename;
			if(mApkFilename != null && mApkFilename.length() != 0)
			{
				filename = mApkFilename.toLowerCase();
				if(filename.endsWith(".apk"))
				{
					version = getVersionString(filename, "youframeviewer_");
					if(version == null)
					{
						version = getVersionString(filename, "youframeupdater_");
						if(version == null)
						{
							version = getVersionString(filename, "vgssimplicitymobileviewer_");
							if(version == null)
								version = getVersionString(filename, "vgssimplicitymobileupdater_");
						}
					}
				}
			}
			if(version != null)
				filename = "Version " + version;
			else
				filename = "";
			mtvpTitle.setText(filename);
		}
	}

}
