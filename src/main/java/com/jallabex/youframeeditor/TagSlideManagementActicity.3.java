package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.google.android.apps.iosched.util.ImageLoader;
import com.jallabex.youframeeditor.controls.CustomerCodeManager;
import com.jallabex.youframeeditor.controls.GridItemView2;
import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.data.ViewerFileData;
import com.jallabex.youframeeditor.data.YouTubeVideoData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.network.TransferSocketManager;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public class TagSlideManagementActicity extends Activity {
	private boolean SUPPORT_CUSTOMER_CODE = true;

	private String msdCardPath;
	private TransparentProgressDlg mBusyUiDlg;

	private int mnSelectedGroupIdx = 0;
	private int mnYouFrameType = 1;

	private SocketClientThread mSocketThread = null;
	private SocketCallback mSocketCB = null;
	private int mPageType = 0;
	private String mSrcFolderName = "";
	private String mDstFolderName = "";
	private String mLocale;
	private boolean mbLandscape = false;

	private TemplateGroupData mTmlptGpData = null;
	private ViewerFileData mFolderData = null;
	boolean mbKor = false;

	private int mnCountryCode = 1033;

	private int m_nDeviceWidth;
	private int m_nDeviceHeight;

	private String msIPAddress = "";
	private int mnPort = 0;

	private int mnThumbWidth = 480;
	private int mnThumbHeight = 270;
	private int mnWidth;
	private int mnHeight;
	private int mnDisplayWidth;
	private float mfDensity;
	private int mnSelectedTab = 0;
	private int mnUpdateType = 0;
	private int mnSlideSort = 0;
	private PopupWindow mPopupWindow = null;
	private Bitmap[] mBmpCheck = null;
	private CustomerCodeManager mCustomerCodeManager = null;

	private TemplateSlideAdapter adapter;
	private GridView mGridView;

	private boolean mbTransferThumbDownloading = false;
	private boolean mbSaved = false;
	private int mnSelectPosition = 0;

	private ArrayList<String> marTmpltId;

	private YouTubeVideoData mAddedYouTubeFile = null;
	private ArrayList<ViewerFileData> marAddedViewerFile;


	private boolean mbNeedRefrshThumbnailOnResume = false;

	private boolean mEditViewEntered;
	private ArrayList<TemplateData> marTemplateDataDelete = null;
	private ArrayList<String> marFontNameDelete = null;
	private ArrayList<String> marFilePathDelete = null;
	private boolean mStopThread = false;
	private boolean mThreadCompleted = true;
	ArrayList<Integer> marRequestIdx = null;
	ArrayList<ThumbnailItem> marThumbnailItem = new ArrayList<>();
	private boolean mbThumbnailMakeThreadRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SlideTagManager.getInstance().mActiveActivity = TagSlideManagementActicity.this;
		if(mPageType == 802 ||
				mPageType == 803){
			startSocketThread();
		}
		msdCardPath = SlideTagManager.getInstance().getStoragePath();	

		Intent intent = getIntent();
		mPageType = intent.getIntExtra("PageType", 0);
		mnSelectedTab = intent.getIntExtra("TabIndex", 0);
		mnUpdateType = intent.getIntExtra("UpdateType", 0);
		mbSaved = intent.getBooleanExtra("Saved", false);
		mSrcFolderName = intent.getStringExtra("SrcFolderName");
		mDstFolderName = intent.getStringExtra("DstFolderName");

		// Missing extras become empty strings so that later string use never meets null.
		if(mSrcFolderName == null) mSrcFolderName = "";
		if(mDstFolderName == null) mDstFolderName = "";

		Bundle bdl = intent.getExtras();

		SharedPreferences pref = getSharedPreferences("YouFrameEditor", TagSlideManagementActicity.MODE_PRIVATE);
		msIPAddress = pref.getString("ServerIp", "");
		mnPort = pref.getInt("ServerPort", 0);		
		int nDeviceType = pref.getInt("LastDeviceType", 0);

		mnYouFrameType = nDeviceType;
		int nLocaleType = pref.getInt("LanguageCode", 0);
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), nLocaleType);
		// This is the three-letter ISO language code. The locale change on the line above must run
		// first so that the code reflects the stored language choice.
		mLocale = Locale.getDefault().getISO3Language();
		mbKor = mLocale.equals("kor")?true:false;

		//lock off check
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		if (bAutoLockDisable) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Slide sort defaults to 1, which is the value that lets tab 0 open a group on item click.
		mnSlideSort = pref.getInt("SlideSort", 1);

		if(mLocale.equals("kor"))
		{
			mnCountryCode = 1042; // korean
		}else if(mLocale.equals("zho"))
		{
			mnCountryCode = 2052; // Chineese
		}else if(mLocale.equals("jpn"))
		{
			mnCountryCode = 1041; // Japanese
		}else if(mLocale.equals("tha"))
		{
			mnCountryCode = 1054; // Thai
		}else if(mLocale.equals("spa")){
			mnCountryCode = 1034; //spanich
		}

		// These page types use the "my slide" layout, and all others use the player layout. The
		// grid ids looked up below must exist in the chosen layout.
		if(mPageType == 789 || mPageType == 790 ||
				mPageType == 512 || mPageType == 528){
			setContentView(R.layout.template_tag_myslide);
		}else{
			setContentView(R.layout.template_tag_player);
		}

		marTmpltId = new ArrayList<String>();
		if(bdl != null){
			mTmlptGpData = bdl.getParcelable("TemplateGroupData");
			mFolderData = bdl.getParcelable("ViewerFileData");
			mAddedYouTubeFile = bdl.getParcelable("YouTubeFileData");
		}

		updateTitleText();

		SlideTagManager.getInstance().resetFilePathDeleteBackup();

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		mfDensity = metrics.density; 
		mnWidth = metrics.widthPixels; ;
		mnHeight= metrics.heightPixels;
		mnDisplayWidth = metrics.widthPixels;

		int nRotation = YouFrameUtils.getRealRotation(display.getRotation(), getResources().getConfiguration());
		// Only rotations 1 and 3 set landscape. Rotations 2 and 4 set portrait, and any other
		// value keeps the current flag, which starts as false.
		switch (nRotation) { 
		case 2: 
		case 4: 
			mbLandscape = false;
			break; 
		case 1: 
		case 3: 
			mbLandscape = true;
			break; 
		default: 
			break; 
		}
		// getRawWidth and getRawHeight are looked up by reflection. If either lookup or call
		// throws, the DisplayMetrics size is used instead.
		if(YouFrameUtils.sdkVersion > 11){
			try {
				Method mGetRawH = Display.class.getMethod("getRawHeight"); 
				Method mGetRawW = Display.class.getMethod("getRawWidth");

				m_nDeviceWidth = (Integer) mGetRawW.invoke(display); 
				m_nDeviceHeight = (Integer) mGetRawH.invoke(display); 
			} 
			catch (Exception e) { 
				m_nDeviceWidth = metrics.widthPixels;                 
				m_nDeviceHeight = metrics.heightPixels; 
			} 
		} 
		else{                 
			m_nDeviceWidth = display.getWidth(); 
			m_nDeviceHeight = display.getHeight(); 
		} 
		// Swap so the width is always the longer side, whatever the orientation. For example, a
		// raw 1080x1920 display is stored as width 1920 and height 1080.
		if(m_nDeviceHeight > m_nDeviceWidth){
			int tmp = m_nDeviceWidth;            
			m_nDeviceWidth = m_nDeviceHeight;            
			m_nDeviceHeight = tmp;
		}

		if(mbLandscape){
			// In landscape the thumbnail is about 17.7% of the window width, with a 16:9 height,
			// each rounded by adding 0.5 and truncating. For example, a width of 1920 gives a
			// thumbnail of 340x191.
			mnThumbWidth = (int) (0.177194862f * (float)mnWidth + 0.5f);
			mnThumbHeight = (int) (mnThumbWidth * 9.0f / 16.0f + 0.5f);
		}else{
			// In portrait the thumbnail is about 30.1% of the window width, kept at 16:9. For
			// example, a width of 1080 gives a thumbnail of 325x183.
			mnThumbWidth = (int) (0.300619840f * (float)mnWidth + 0.5f);
			mnThumbHeight = (int) (mnThumbWidth * 9.0f / 16.0f + 0.5f);

		}

		adapter = new TemplateSlideAdapter(TagSlideManagementActicity.this, mPageType, mnDisplayWidth, mfDensity);
		mBmpCheck = new Bitmap[3];
		mBmpCheck[0] = BitmapFactory.decodeResource(getResources(), R.drawable.check_box_n);
		mBmpCheck[1] = BitmapFactory.decodeResource(getResources(), R.drawable.check_box_s);
		mBmpCheck[2] = BitmapFactory.decodeResource(getResources(), R.drawable.check_box_h);

		initViewUI();
		onTouchEvent();
		selectSildeSendBtnTouchEvent();
		onSelectAllBtnTouch();
		initTouchSelectTapBnt();
		initGridView();

		// The tab index picks which grid in the layout shows the adapter. Each tab has its own
		// grid view id.
		if(mnSelectedTab == 0){
			mGridView = (GridView) findViewById(R.id.tag_select_slide);
		}else if(mnSelectedTab == 1){
			mGridView = (GridView) findViewById(R.id.tag_select_image);
		}else if(mnSelectedTab == 2){
			mGridView = (GridView) findViewById(R.id.tag_select_video);
		}else if(mnSelectedTab == 4){
			mGridView = (GridView) findViewById(R.id.tag_select_font);
		}else if(mnSelectedTab == 5){
			mGridView = (GridView) findViewById(R.id.tag_select_update);
		}else if(mnSelectedTab == 6){
			mGridView = (GridView) findViewById(R.id.playlist_select_youtube_video);
		}

		mGridView.setVisibility(View.VISIBLE);
		// Landscape shows 4 columns and portrait shows 3, matching the smaller landscape thumbnail
		// width.
		mGridView.setNumColumns(mbLandscape?4:3);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// While a popup is open, a tap only closes it and does not select or open
				// anything.
				if(mPopupWindow != null){
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}else	if(mnSelectedTab == 0 && 
						mnSlideSort == 1 &&
						(mPageType == 789 || mPageType == 802)){
					TemplateGroupData templateGroupData = (TemplateGroupData)adapter.getItem(position);
					if(templateGroupData != null){
						// Set the stop flag before leaving so background thumbnail work halts.
						// onResume clears the flag again.
						mStopThread = true;
						int page = 790;
						if(mPageType == 802){
							page = 803;
						}					
						Intent intent = new Intent(getBaseContext(), TagSlideManagementActicity.class);
						intent.putExtra("TemplateGroupData", templateGroupData);
						intent.putExtra("PageType", page);
						startActivityForResult(intent, 1001);
						overridePendingTransition(mbLandscape?R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);

					}
				}else if(mPageType == 528){
					TemplateTypeData data = (TemplateTypeData)adapter.getItem(position);
					mnSelectPosition = position;
					if(data != null){
						if(SlideTagManager.getInstance().checkEditableSlide(data.nTemplateType)){
							mStopThread = true;					
							Intent intent = new Intent(getBaseContext(), TemplateEditingViewActivity.class);
							intent.putExtra("TemplateTypeData", data);
							// For group 999 the template id is taken by grid position, so
							// marTmpltId must stay index-aligned with the adapter's items.
							if(mTmlptGpData.nGroupID == 999 || data.nTemplateGroup == 999){
								intent.putExtra("TemplateID", marTmpltId.get(position));		  					
							}
							intent.putExtra("TemplateGroupData", mTmlptGpData);
							intent.putExtra("SlideTagData", data.slideTagData);
							intent.putExtra("SelectedGroupIdx", mnSelectedGroupIdx);
							intent.putExtra("SelectedSlideIdx", position);							
							intent.putExtra("PageType", 544);
							mEditViewEntered = true;

							// Clear the editor's saved image and step count before it starts.
							// commit writes synchronously, so the editor never reads stale values.
							SharedPreferences pref = getSharedPreferences("YouFrameEditor", TagSlideManagementActicity.MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();
							editor.putInt("EditImageEx", 0);//reset image 
							editor.putInt("StepCntBackup", 0);
							editor.commit();
							startActivityForResult(intent, 1002);
							overridePendingTransition(mbLandscape?R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);
						}else{							
							popuupNotEditablrSlide();							
						}
					}
				}else{
					// The cell is found by using its adapter position as its view id, so item
					// views must carry that id for toggling to work.
					GridItemView2 giv = (GridItemView2)mGridView.findViewById(position);
					if(giv != null){
						giv.ToggleCheck();
						// Copy the toggled state into the adapter so that getCheckedCount and the
						// later send use the same selection the user sees.
						adapter.setCheckedAt(position, giv.getChecked() ? 1 : 0);
					}
					Button btn = (Button)findViewById(R.id.tag_upload_btn);
					if(btn != null){						
						// On tab 5 the button is enabled only when exactly one item is checked. On
						// the other listed page types, any number above zero enables it.
						int nCount = adapter.getCheckedCount();
						if(mnSelectedTab == 5){
							if(nCount == 1){
								btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_n));
							}else{
								btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_disable));
							}
						}else if(mPageType == 789 || mPageType == 790){
							if(nCount > 0){
								btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_n));
							}else{
								btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_disable));
							}
						}else if(mPageType == 802 || mPageType == 803){
							if(nCount > 0){
								btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_download_n));
							}else{
								btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_download_disable));
							}					
						}
					}
				}
			}

		});	
		// The customer code manager is only created for page type 512 while the feature flag is
		// on.
		if(SUPPORT_CUSTOMER_CODE && mPageType == 512){
			mCustomerCodeManager = new CustomerCodeManager(this, mCustomerCodeHandler, msdCardPath);
		}

		SlideTagManager.getInstance().initStreamImageLoader(this, getResources());
		ImageLoader.setAnimationDuration(333);
	}

	@Override
	protected void onDestroy() {

		if(mPopupWindow != null){
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		if(marRequestIdx != null){
			marRequestIdx.clear();
			marRequestIdx = null;
		}
		if(marTemplateDataDelete != null){
			marTemplateDataDelete.clear();
			marTemplateDataDelete = null;
		}
		if(marFontNameDelete != null){
			marFontNameDelete.clear();
			marFontNameDelete = null;
		}
		if(marFilePathDelete != null){
			marFilePathDelete.clear();
			marFilePathDelete = null;
		}
		// Recycle each cell's bitmaps before releasing the adapter and the window's view tree.
		// Cells are found by position id, the same way as on click.
		int nIdx = adapter.getCount();
		for(int i = 0; i < nIdx; i++)
		{
			GridItemView2 giv = (GridItemView2)mGridView.findViewById(i);
			if(giv != null){
				YouFrameUtils.recursiveRecycle(giv);
			}
		}
		YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
		if(adapter != null){
			adapter.releaseAdapter();
		}
		if(marTmpltId != null){
			marTmpltId.clear();
		}
		// The three check-box bitmaps are owned by this activity, so they are recycled here and
		// nowhere else.
		if(mBmpCheck != null){
			if(mBmpCheck[0] != null){
				mBmpCheck[0].recycle();
				mBmpCheck[0] = null;
			}
			if(mBmpCheck[1] != null){
				mBmpCheck[1].recycle();
				mBmpCheck[1] = null;
			}
			if(mBmpCheck[2] != null){
				mBmpCheck[2].recycle();
				mBmpCheck[2] = null;
			}
			mBmpCheck = null;
		}
		System.gc();
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		// State is written back into the launch intent so that a recreated activity reads the same
		// page, tab and saved flag from getIntent in onCreate.
		Intent intent = getIntent();
		intent.putExtra("PageType", mPageType);
		intent.putExtra("TabIndex", mnSelectedTab);
		intent.putExtra("Saved", mbSaved);

		if(marAddedViewerFile != null){
			Bundle bdl = new Bundle();
			bdl.putParcelableArrayList("AddedViewerFile", marAddedViewerFile);
			intent.putExtras(bdl);
		}
		if(mBusyUiDlg != null){
			mBusyUiDlg.dismiss();
			mBusyUiDlg = null;
		}
		mStopThread = true;
		// Lock on this activity while touching the thumbnail queue. If any pending items are
		// dropped, the queue is rebuilt on resume.
		synchronized(this)
		{
			if(marThumbnailItem != null){
				if(marThumbnailItem.size()>0){
					marThumbnailItem.clear();
					mbNeedRefrshThumbnailOnResume = true;
				}
			}
		}
		// The downloading flag is consumed once, so the next pause skips the abort. Every other
		// pause aborts all transfers.
		if(mbTransferThumbDownloading){
			mbTransferThumbDownloading = false;
		}else{
			TransferSocketManager.getInstance().abortAllTransfer();
		}
		// Pending request indices are discarded on pause and recreated when needed.
		if(marRequestIdx != null){
			marRequestIdx.clear();
			marRequestIdx = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		mStopThread = false;
		SlideTagManager.getInstance().mActiveActivity = TagSlideManagementActicity.this;
		// Reattach the callback to the current default socket thread, because that thread may have
		// changed while paused. A callback is created only when a thread exists.
		if(mSocketCB != null){
			mSocketThread = SocketClientThread.getDefaultSocketThread();	
			if(mSocketThread != null){
				mSocketThread.setCallBack(mSocketCB);	
			}
		}else if (SocketClientThread.getDefaultSocketThread() != null){
			mSocketCB = new SocketCallback();
			mSocketThread = SocketClientThread.getDefaultSocketThread();
			mSocketThread.setCallBack(mSocketCB);	
		}
		// Restart thumbnail generation if work was dropped on pause or the last run did not
		// complete. The running flag is cleared first so message 3 can start a new run.
		if(mbNeedRefrshThumbnailOnResume || !mThreadCompleted){
			mbNeedRefrshThumbnailOnResume = false;
			mbThumbnailMakeThreadRunning = false;
			m_ParsingHandler.sendEmptyMessage(3);
		}

		super.onResume();
	}

}
