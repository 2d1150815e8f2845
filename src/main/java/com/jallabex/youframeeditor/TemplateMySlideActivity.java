/*
 * Shows the saved-slide library as a grid of folder cells and slide thumbnails, in one of four
 * page modes taken from the "PageType" extra, and lets the user check, delete and upload items or
 * open and pick folders. The folder list passes between instances of this activity as a parcelable
 * extra and comes back through returnData and onActivityResult, where a "DataChanged" flag decides
 * whether the grid is rebuilt. Grid content is built on the main thread by startParsing and the
 * fill methods, which append items and row-padding cells to TemplateSlideAdapter and then post
 * message 3 to start ThumbnailThread. Thumbnail bitmaps are held in a sliding window of at most
 * MAX_VALID_THUMB positions: getValidBitmap, called from getView, starts SubThumbThread to evict
 * from one end and load toward the requested position. Background threads stop cooperatively
 * through the shared mStopThread flag, which onPause sets and onResume clears.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallabex.youframeeditor.controls.GridItemView;
import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.SubItemFolderData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateFolderData;
import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.parser.TemplateItemsXMLParser;
import com.jallabex.youframeeditor.parser.TemplateMySlideParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameDefine;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class TemplateMySlideActivity extends Activity {
	public static final String TAG = "TemplateSlideActivity";
	
	private static final int MAX_VALID_THUMB = 40;	//	Maximum valid thumbnail count, holding bitmaps
	/**
	 * Slack below MAX_VALID_THUMB: once 40 - 10 = 30 bitmaps are held, a request outside the
	 * loaded range triggers eviction back down to 30 and a refill up to 40.
	 */
	private static final int ADDITIONAL_THUMB_CNT = 10;
	/**
	 * Shared default socket thread, fetched in onResume; its events reach this page through
	 * mSocketCB.
	 */
	private SocketClientThread mSocketThread = null;
	private SocketCallback mSocketCB = null;
	private boolean mSocketReady = false;
	/**
	 * One of the PG_SL_MGMT_EDTR_SL* page types from the launching intent; it selects the title,
	 * the initial button set, the parser used by startParsing and what a grid tap does.
	 */
	private int mPageType = 0;
	/**
	 * Folder whose contents the folder page lists; the folder-selection page passes it on
	 * unchanged to the slide-selection page.
	 */
	private String mSrcFolderName = "";
	private String mDstFolderName = "";

	private GridView mGridView;
	private TemplateSlideAdapter adapter;

	/**
	 * Folder list shared with parent and child pages: the entry with nFolderRoot 1 holds loose
	 * slides and every other entry is a user folder. Checks and deletions are applied to it here,
	 * then it is saved and returned to the parent.
	 */
	private ArrayList<TemplateFolderData> marTemplateFolderData;
	private String msdCardPath;
	private TemplateGroupData mTmlptGpData;
	private String mLocale;
    private float mfDensity;
	private int mnDisplayWidth;
	private int mnThumbWidth;
	private int mnThumbHeight;
    /**
     * True below 1024 pixels of width; drives the column count and every row-padding calculation.
     */
    private boolean mb2ColumnGrid;
    /**
     * Set while the fill methods append items, so a queued message 2 does not refresh the grid
     * mid-build.
     */
    private boolean mbAdapterAdding = false;
    /**
     * Reported to the parent as DataChanged; set after any add, delete or changed child result.
     */
    private boolean mbFolderDataChanged = false;
  	private String msIPAddress = "";
	private int mnPort = 0;
	private boolean mbNetErrorClose = false;

	/**
	 * Item index decoded from a folder cell's view id in mOnClick.
	 */
	private int mnFolderIdx = 0;

	private Button mBtnSelectAll = null;
	private Button mFolderAddBtn = null;
	private Button mFolderAddRightBtn = null;
	private Button mBtnMove = null;
	private Button mBtnMoveHide = null;
	private Button mBtnUpLoad = null;
	private Button mBtnUpLoadHide = null;
	private Button mBtnTrashcan = null;
	private Button mBtnTrashcanHide = null;
	private Button mBtnPasteMiddle = null;
    private Button mBtnPasteRight = null;
	private Toast mToast = null;
	/**
	 * Socket events posted from SocketCallback: 10 is an error and other codes cause no action.
	 * Errors get through even while mStopThread is set, so a paused page still reports them.
	 */
	private Handler mSocketHandler = new Handler(){
		public void handleMessage(Message msg){		

			//	10: socket error
			if(mStopThread && (msg.what != 10) )
				return;			
			
			if(msg.what == 10){
				// The busy dialog is dismissed first so the network popup is not left behind it.
				m_BusyUiHandler.sendEmptyMessage(2);
				popNetworkConnectDlg();
			}
		}
	};
	

	private boolean mbSlideDeleting = false;
	private TransparentProgressDlg mBusyUiDlg;
	/**
	 * Message 1 shows the transparent busy dialog and keeps it in mBusyUiDlg; message 2 dismisses
	 * the tracked dialog and clears the field.
	 */
	private Handler m_BusyUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mBusyUiDlg = TransparentProgressDlg.show(R.style.style_trans_prog_dlg, TemplateMySlideActivity.this, "", "", 
						true, true, new DialogInterface.OnCancelListener() {
	                                 @Override
	                                 public void onCancel(DialogInterface dialog) {
	                                 }
	                              });
			} else if (msg.what == 2) {
				if (mBusyUiDlg != null) {
					mBusyUiDlg.dismiss();
					mBusyUiDlg = null;
				}
			}
		}
	};

	
	CountDownTimer mCountDownTimer = null;
	/**
	 * Cooperative stop flag read by the handlers, both thumbnail threads and the bitmap loaders;
	 * set by onPause, uploadSelectedItems and stopThumbThreads.
	 */
	private boolean mStopThread = false;
	/**
	 * False from the start of parsing until MakeThumbnail finishes its loop; while it is false,
	 * onResume and folderAdd restart the thumbnail thread.
	 */
	private boolean mThreadCompleted = true;
	private Handler m_ParsingHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message, 101 included, is dropped while stopped; an interrupted run is resumed
			// later when onResume posts message 3.
			if (mStopThread) 
				return;

			//	1: Start parsing after a short delay
			//	2: notifyDataSetChanged doing parsing 
			//	3: Create and start thread
			//	4: Refreshing thumbnails
			//	5: Finished at least one thread loop for all items
            //  101 start parsing
			
			if (msg.what == 1) {
				mStopThread = false;
				mThreadCompleted = false;
				// Parsing is deferred 100 ms through message 101, so it runs on this handler's
				// thread after onCreate has returned and the grid and its adapter exist.
				m_ParsingHandler.sendEmptyMessageDelayed(101, 100);
			} else if (msg.what == 2) {
				if (!mbAdapterAdding)
					adapter.notifyDataSetChanged();
			} else if (msg.what == 3) {
				if (!mStopThread) {
					mThumbnailThread = new ThumbnailThread();
					mThumbnailThread.start();
				}
			} else if (msg.what == 4) {
				// Each grid cell's view id is its position (set in getView), so findViewById(ii)
				// finds the cell for item ii, or null when that cell is not on screen.
				for (int ii = 0; ii < adapter.getCurAddedBmpSize() && !mStopThread; ii++) {
					GridItemView giv = (GridItemView)mGridView.findViewById(ii);
					if (giv != null && !giv.isThumbnailLoaded()) {
						giv.setThumbnailBitmap(adapter.getBitmapAt(ii));
						giv.invalidate();
					}
				}
			} else if (msg.what == 5) {
				// Sent only when MakeThumbnail completes its loop without being stopped.
				mThreadCompleted = true;
                mnThumbThreadRunning = false;
			} else if (msg.what == 101) {
                startParsing();
            }
		}
	};

	private ThumbnailThread mThumbnailThread = null;
	/**
	 * Loaded-window bounds: bitmaps between mnFirstValidThumbPos and mnLastValidThumbPos are held,
	 * mnValidThumbCount counts the non-null entries, and mnLastRequestedPos is the last position
	 * getView asked for.
	 */
	private int mnFirstValidThumbPos = 0;
	private int mnLastValidThumbPos = 0;
	private int mnValidThumbCount = 0;
	private int mnLastRequestedPos = 0;
	private boolean mnThumbThreadRunning = false;
	private SubThumbThread mSubThumbThread = null;
	private boolean mnSubThumbThreadRunning = false;
	/**
	 * Set when getValidBitmap decides to start SubThumbThread, before the thread runs, so getView
	 * calls in between do not start a second one.
	 */
	private boolean mnSubThumbThreadTriggered = false;
	/**
	 * Direction of the next window shift: true evicts from the low end and loads after the last
	 * position, false does the reverse.
	 */
	private boolean mbSubThumbLast = false;
	/**
	 * msg.what carries the grid position whose bitmap setBitmapAtToAdapter just stored; the bounds
	 * check drops positions that no longer exist after the adapter was rebuilt.
	 */
	private Handler m_ThumbRefreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mStopThread || mbSlideDeleting)
				return;
			
			GridItemView giv = (GridItemView)mGridView.findViewById(msg.what);
			if (giv != null && msg.what < adapter.getCount()) {
				giv.setThumbnailBitmap(adapter.getBitmapAt(msg.what));
				giv.invalidate();
			}
		}
	};

	/**
	 * Reads the page type, folder names and folder list from the intent, sizes thumbnails from the
	 * screen, shows the busy dialog and schedules parsing, then wires up the buttons for the page
	 * type.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msdCardPath = SlideTagManager.getInstance().getStoragePath();
		
		Intent intent = getIntent();
		mPageType = intent.getIntExtra("PageType", 0);
		mSrcFolderName = intent.getStringExtra("SrcFolderName");
		mDstFolderName = intent.getStringExtra("DstFolderName");
		if (mSrcFolderName == null)
			mSrcFolderName = "";
		if (mDstFolderName == null)
			mDstFolderName = "";
		Bundle bdl = intent.getExtras();
		// May be absent on the root page; parseTemplateMySlide then loads or builds the list.
		marTemplateFolderData = bdl.getParcelableArrayList("folderDataList");

		SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
		msIPAddress = pref.getString("ServerIp", "");
		mnPort = pref.getInt("ServerPort", 0);

		//	It needs to change the language on creating this Activity.
   		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), pref.getInt("LanguageCode", 0));

   		// Read after the language change, so the ISO 639-2 code "kor" selects the Korean group
   		// name for the root page title.
   		mLocale = Locale.getDefault().getISO3Language();

		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		if (bAutoLockDisable) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		//	Screen lock
		}
		
		//	Page types: 784 my slide root, 785 folder contents, 786 folder selection for moving, 787 destination folder
		int nId = 0;
		// All four page types use the same layout; an unknown type leaves nId at 0.
		switch (mPageType) {
		case YouFrameDefine.PG_SL_MGMT_EDTR_SL:
            nId = R.layout.template_slide_sl_move;
            break;
		case YouFrameDefine.PG_SL_MGMT_EDTR_SL_FLD_IN:
		case YouFrameDefine.PG_SL_MGMT_EDTR_SL_SELECT_FLD:
		case YouFrameDefine.PG_SL_MGMT_EDTR_SL_SELECT_SLD:
            nId = R.layout.template_slide_sl_move;
            break;
		}
		setContentView(nId);

		TextView tv = (TextView)findViewById(R.id.lo_title);

		switch (mPageType) {
		case YouFrameDefine.PG_SL_MGMT_EDTR_SL:
			mTmlptGpData = bdl.getParcelable("TemplateGroupData");
			tv.setText(mLocale.equals("kor") ? mTmlptGpData.strGroupNameKor : mTmlptGpData.strGroupName);
			break;
		case YouFrameDefine.PG_SL_MGMT_EDTR_SL_FLD_IN:
            String title = mSrcFolderName;
            if (title == null) return;
			tv.setText(title);
            break;
		case YouFrameDefine.PG_SL_MGMT_EDTR_SL_SELECT_FLD:
			tv.setText(R.string.folder_select_to_move);
			break;
		case YouFrameDefine.PG_SL_MGMT_EDTR_SL_SELECT_SLD:
            title = mDstFolderName;
            if (title == null) return;
			tv.setText(title);
            break;
		}		
		
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();	
		display.getMetrics(displayMetrics);	
		
		mfDensity = displayMetrics.density;
		mnDisplayWidth = displayMetrics.widthPixels;			
		// Example: 720 px wide gives 2 columns and 237 x 134 thumbnails (720 x 0.32916667 + 0.5
		// and 720 x 0.18541667 + 0.5, truncated); 1280 px wide gives 3 columns and 332 x 187.
		mb2ColumnGrid = (mnDisplayWidth < 1024);
		if (mb2ColumnGrid) {
			mnThumbWidth = (int)(mnDisplayWidth * 0.32916667f + 0.5f); 
			mnThumbHeight = (int)(mnDisplayWidth * 0.18541667f + 0.5f);	//	9:16
		} else {
			mnThumbWidth = (int)(mnDisplayWidth * 0.259375f + 0.5f); 
			mnThumbHeight = (int)(mnDisplayWidth * 0.14609376f + 0.5f);	//	9:16
		}
		
		adapter = new TemplateSlideAdapter(this, mPageType, mnDisplayWidth, mfDensity);

        // The busy dialog goes up now and is dismissed by message 2 at the end of whichever fill
        // method runs.
        m_BusyUiHandler.sendEmptyMessage(1);
        
        m_ParsingHandler.sendEmptyMessage(1);
        
		mGridView = (GridView)findViewById(R.id.plmgmt_grid);
		mGridView.setNumColumns(mb2ColumnGrid ? 2 : 3);
		mGridView.setAdapter(adapter);
		
		mBtnSelectAll = (Button)findViewById(R.id.btn_select_all);
		mBtnSelectAll.setBackgroundDrawable(getResources().getDrawable(R.drawable.topbuttom_allselect_n));
		// The touch listeners only swap the pressed artwork and return false, so the touch still
		// goes on to produce the click.
		mBtnSelectAll.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int ev = event.getAction();
				if (ev == MotionEvent.ACTION_DOWN) {
					mBtnSelectAll.setBackgroundResource(R.drawable.topbuttom_allselect_s);
				} else if (ev == MotionEvent.ACTION_UP) {
					mBtnSelectAll.setBackgroundResource(R.drawable.topbuttom_allselect_n);
				}
				return false;
			};
		});

		mBtnUpLoad = (Button)findViewById(R.id.btn_upload);
		mBtnUpLoad.setBackgroundDrawable(getResources().getDrawable(R.drawable.topbuttom_upload_n));
		mBtnUpLoadHide = (Button)findViewById(R.id.btn_upload_hide);
		mBtnUpLoadHide.setBackgroundDrawable(getResources().getDrawable(R.drawable.topbuttom_upload_o));
		mBtnUpLoad.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int ev = event.getAction();
				if (ev == MotionEvent.ACTION_DOWN) {
					mBtnUpLoad.setBackgroundResource(R.drawable.topbuttom_upload_s);
				} else if (ev == MotionEvent.ACTION_UP) {
					mBtnUpLoad.setBackgroundResource(R.drawable.topbuttom_upload_n);
				}
				return false;
			};
		});

		mBtnTrashcan = (Button)findViewById(R.id.btn_trashcan);
		mBtnTrashcan.setBackgroundDrawable(getResources().getDrawable(R.drawable.topbuttom_delete_n));
		mBtnTrashcanHide = (Button)findViewById(R.id.btn_trashcan_hide);
		mBtnTrashcanHide.setBackgroundDrawable(getResources().getDrawable(R.drawable.topbuttom_delete_o));
		mBtnTrashcan.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int ev = event.getAction();
				if (ev == MotionEvent.ACTION_DOWN) {
					mBtnTrashcan.setBackgroundResource(R.drawable.topbuttom_delete_s);
				} else if (ev == MotionEvent.ACTION_UP) {
					mBtnTrashcan.setBackgroundResource(R.drawable.topbuttom_delete_n);
				}
				return false;
			};
		});
		
		
		
		// Initial button sets per page; the arguments follow updateTitleBtnUI's order: select-all,
		// folder-add, right folder-add, move, move-hide, trashcan, trashcan-hide, upload,
		// upload-hide, paste-middle, paste-right.
		if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL) {
			updateTitleBtnUI(true, true, false, false, false, false, true, false, true, false, false);
		}
		
		
		if(mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL_SELECT_FLD) {
	    	updateTitleBtnUI(false, false, true, false, false, false, false, false, false, true, false);
		}
		
		if(mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL_SELECT_SLD){
	    	updateTitleBtnUI(false, false, false, false, false, false, false, false, false, false, true);
		}
		
		if(mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL_FLD_IN){
	    	updateTitleBtnUI(true, false, false, false, true, false, true, false, true, false, false);
		}
        
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (mPageType) {
				case YouFrameDefine.PG_SL_MGMT_EDTR_SL:
				case YouFrameDefine.PG_SL_MGMT_EDTR_SL_FLD_IN: {
					upDataBtnToChecked(position);
                    break;
				} 
				
				// On the folder-selection page a tap opens a slide-selection page for that folder,
				// passing the current folder list; its result comes back under
				// PG_SL_MGMT_EDTR_SL_SELECT_SLD.
				case YouFrameDefine.PG_SL_MGMT_EDTR_SL_SELECT_FLD: {
					Intent intent = new Intent(getBaseContext(), TemplateMySlideActivity.class);
					intent.putExtra("PageType", YouFrameDefine.PG_SL_MGMT_EDTR_SL_SELECT_SLD);
					Bundle bdl = new Bundle();
					bdl.putParcelableArrayList("folderDataList", marTemplateFolderData);
					intent.putExtras(bdl);
					SubItemFolderData adData = (SubItemFolderData)adapter.getItem(position);
					intent.putExtra("SrcFolderName", mSrcFolderName);
					intent.putExtra("DstFolderName", adData.strTemplateFileName);
					startActivityForResult(intent, YouFrameDefine.PG_SL_MGMT_EDTR_SL_SELECT_SLD);
                    break;
				} 
				
				case YouFrameDefine.PG_SL_MGMT_EDTR_SL_SELECT_SLD:
					break;
				}
			}
		});
	}
	
	//	Grid View Position이 바뀌기 때문에 Adapter의 array도 같이 바뀌게 해야 합니다.
	private void upDataBtnToChecked(int position) {
		// Toggles the cell's check and mirrors it into the adapter. For a slide it also flips
		// nChecked on the entry with the same template ID in each folder, because deletion works
		// from those flags. A cell that is off screen returns null, and the tap is then ignored.
		GridItemView giv = (GridItemView)mGridView.findViewById(position);
		SubItemFolderData adData = (SubItemFolderData)adapter.getItem(position);
		
		if(giv != null && adData != null) {
			giv.ToggleCheck();
			adapter.setCheckedAt(position, giv.getChecked() ? 1 : 0);

			
			int i;
			if (marTemplateFolderData != null && adData.nIsFolder == 0) {
				for (i = 0; i < marTemplateFolderData.size(); i++) {
		 			TemplateFolderData templateFolderData = marTemplateFolderData.get(i);
		 			if (templateFolderData == null)
		 				continue;
					for (int j = 0; j < templateFolderData.arSubItemFolderData.size(); j++) {
						SubItemFolderData folderData = templateFolderData.arSubItemFolderData.get(j);
						if(adData.strTemplateID.equals(folderData.strTemplateID)) {
							if(folderData.nChecked == 0) { 
								folderData.nChecked = 1; 
							} else {
								folderData.nChecked = 0;
							} 
							break;
						}
					}
				}
			}
			
			// Bitmask over the checked items: bit 1 means a folder, bit 2 a slide. Example: one
			// folder and one slide checked gives 3, which shows trashcan and upload but not move,
			// since move needs exactly 2 (slides only).
			int check = 0;
			for(i = 0; i < adapter.getCount(); i++) {
				if(adapter.getCheckedAt(i) == 1) {
					SubItemFolderData adData1 = (SubItemFolderData)adapter.getItem(i);
					if(adData1.nIsFolder == 1)
						check |= 1;
					else if (adData1.nIsFolder != 1)
						check |= 2;
				}
			}
			boolean bShowSelectAll = true;
			boolean bShowFolderAdd = (check == 0) && (mPageType != YouFrameDefine.PG_SL_MGMT_EDTR_SL_FLD_IN);
			boolean bShowRightFolderAdd = false;
			boolean bShowSlideMove = (check == 2);
			boolean bShowSlideMoveHide = (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL && (check == 1 || check == 3) || mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL_FLD_IN && check == 0);
			boolean bShowTrashcan = (check != 0);
			boolean bShowTrashcanHide = (check == 0);
			boolean bShowUpLoad = (check != 0);
			boolean bShowUpLoadHide = (check == 0);
			boolean bShowPasteMiddle = false;
			boolean bShowPasteRight = false;
			
			updateTitleBtnUI(bShowSelectAll, bShowFolderAdd, bShowRightFolderAdd, bShowSlideMove, bShowSlideMoveHide, bShowTrashcan, bShowTrashcanHide, bShowUpLoad, bShowUpLoadHide, bShowPasteMiddle, bShowPasteRight);
		}
	}
	
    /**
     * Sets each title button VISIBLE or INVISIBLE from its flag; INVISIBLE keeps the button's
     * layout slot. Null button fields are skipped.
     */
    public void updateTitleBtnUI(boolean bShowSelectAll, boolean bShowFolderAdd, boolean bShowRightFolderAdd,
   		   				boolean bShowSlideMove, boolean bShowSlideMoveHide, boolean bShowTrashcan, boolean bShowTrashcanHide,
   		   				boolean bShowUpLoad, boolean bShowUpLoadHide, boolean bShowPasteMiddle, boolean bShowPasteRight) {
    	if (mBtnSelectAll != null)
       	  mBtnSelectAll.setVisibility(bShowSelectAll ? View.VISIBLE : View.INVISIBLE);
       	if (mFolderAddBtn != null)
       	  mFolderAddBtn.setVisibility(bShowFolderAdd ? View.VISIBLE : View.INVISIBLE);
       	if (mFolderAddRightBtn != null)
       	  mFolderAddRightBtn.setVisibility(bShowRightFolderAdd ? View.VISIBLE : View.INVISIBLE);
       	if (mBtnMove != null)
       	  mBtnMove.setVisibility(bShowSlideMove ? View.VISIBLE : View.INVISIBLE);
       	if (mBtnMoveHide != null)
       	  mBtnMoveHide.setVisibility(bShowSlideMoveHide ? View.VISIBLE : View.INVISIBLE);
       	if (mBtnTrashcan != null)
       	  mBtnTrashcan.setVisibility(bShowTrashcan ? View.VISIBLE : View.INVISIBLE);
       	if (mBtnTrashcanHide != null)
       	  mBtnTrashcanHide.setVisibility(bShowTrashcanHide ? View.VISIBLE : View.INVISIBLE);
       	if (mBtnUpLoad != null)
       	  mBtnUpLoad.setVisibility(bShowUpLoad ? View.VISIBLE : View.INVISIBLE);
       	if (mBtnUpLoadHide != null)
            	  mBtnUpLoadHide.setVisibility(bShowUpLoadHide ? View.VISIBLE : View.INVISIBLE);
    	if (mBtnPasteMiddle != null)
        	  mBtnPasteMiddle.setVisibility(bShowPasteMiddle ? View.VISIBLE : View.INVISIBLE);
    	if (mBtnPasteRight != null)
        	mBtnPasteRight.setVisibility(bShowPasteRight ? View.VISIBLE : View.INVISIBLE);
    }
    
	/**
	 * Recycles the bitmaps held by visible cells and by the whole view tree, empties the folder
	 * list only on the root page, and finally recycles the adapter's bitmaps through
	 * releaseAdapter.
	 */
	@Override
	protected void onDestroy() {
		int i;
		int nIdx = adapter.getCount();
    	for (i = 0; i < nIdx; i++) {
    		GridItemView giv = (GridItemView)mGridView.findViewById(i);
    		
    		if(giv != null) {
    			YouFrameUtils.recursiveRecycle(giv);
    		}
    	}
    	
    	View decorV = getWindow().getDecorView();
    	YouFrameUtils.recursiveRecycle(decorV);

   		if (marTemplateFolderData != null && mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL) {
   			for (i = 0; i < marTemplateFolderData.size(); i++) {
   				TemplateFolderData templateFolderData = marTemplateFolderData.get(i);
   				if (templateFolderData != null) {
   					templateFolderData.arSubItemFolderData.clear();
   				}
   			}
   			marTemplateFolderData.clear();
   			marTemplateFolderData = null;
   		}
    	
    	if (adapter != null) {
       	  adapter.releaseAdapter();
    	}
		
    	System.gc();
    	
    	super.onDestroy();
	}
	
	@Override
    protected void onPause() {
		// Dismisses the busy dialog and raises mStopThread so the loaders exit at their next
		// check; mThreadCompleted stays false for an interrupted run.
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
    	
    	// Reattaches this page's callback to the shared socket thread, creating the callback on
    	// the first resume; when no default socket thread exists, nothing is attached.
    	if(mSocketCB != null) {
    		mSocketThread = SocketClientThread.getDefaultSocketThread();
    		if (mSocketThread  != null)
    		  mSocketThread.setCallBack(mSocketCB);
    	} else {
    		if (SocketClientThread.getDefaultSocketThread() != null) {
        		mSocketCB = new SocketCallback();
        		mSocketThread = SocketClientThread.getDefaultSocketThread();
        		mSocketThread.setCallBack(mSocketCB);
    		}
    	}
    
    	// Restarts the thumbnail thread when an earlier run was stopped; MakeThumbnail continues
    	// from getCurAddedBmpSize.
    	if (!mThreadCompleted)
    		m_ParsingHandler.sendEmptyMessage(3);
    	
    	super.onResume();
    }
	
	/**
	 * Receives socket events; only ready and error act, and both hand UI work to mSocketHandler.
	 */
	private class SocketCallback implements SocketClientThread.CallBack {
		@Override
		public void onReady() {
			// Publishes readiness and stores the connected server address and port, so returnData
			// and later pages see them.
			mSocketReady = true;
			SocketClientThread.setSocketReady(mSocketReady);
			msIPAddress = mSocketThread.getServerIpAddress();
			mnPort = mSocketThread.getServerPort();
			saveServerInfo();
			mSocketHandler.sendEmptyMessage(1);
		}
		
		public void onUploadProgress(int nCount, int nTotCount) {
		}

		public void onDownloadProgress(int nCount, int nTotCount) {
		}

		public void onTransmissionComplete() {
		}

		public boolean onReturnValue(int nCommnd, Object objReturn) {
			return true;
		}

		public void onErrorOccur(int nErrorCode) {
	    	// On error the shared socket thread is torn down and the stored server address cleared
	    	// before message 10 shows the Wi-Fi popup.
	    	releaseSocketThread();
	    	msIPAddress = "";
	    	mnPort = 0;
	    	saveServerInfo();
			mSocketHandler.sendEmptyMessage(10);
		}

		@Override
		public void onAllTransmissionComplete() {	
		}
		
		@Override
		public void onPopupNotify(int nType) {
		}
	}
	
	/**
	 * Wi-Fi popup: OK only closes it, while the other button opens YouFrameSelectActivity with
	 * request code 1794; the server fields that activity returns are read in onActivityResult.
	 */
	public void popNetworkConnectDlg() {
  		LinearLayout loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null) {
			tvTitle.setText(R.string.popup_wifi_title);
		}

		LinearLayout loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
		if (tvText != null) {
			tvText.setText(R.string.popup_wifi_text);
		}
		
		new AlertDialog.Builder(this)
    	.setCustomTitle(loTitle)
    	.setView(loBody)
    	.setPositiveButton(getResources().getString(R.string.popup_ok),
    			new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    		}
    	}).setNegativeButton(getResources().getString(R.string.popup_sel_youframe), new DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface dialog, int whichButton) {				
    			Intent intent = new Intent(getBaseContext(), YouFrameSelectActivity.class);
    			startActivityForResult(intent, 1794);
    		}
    	}).show();
	}
	
    /**
     * Stops the shared socket thread and clears both its static default reference and the static
     * ready flag, so other pages see no connection.
     */
    private void releaseSocketThread() {
    	if (mSocketThread != null)
    	  mSocketThread.TerminateThread();
    	mSocketThread = null;
    	mSocketCB = null;
    	mSocketReady = false;
    	
    	SocketClientThread.setDefaultSocketThread(null);
    	SocketClientThread.setSocketReady(mSocketReady);
    }
    
    /**
     * commit writes synchronously, so the address is stored before any later read of these
     * preferences.
     */
    private void saveServerInfo() {
  		SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("ServerIp", msIPAddress);
		editor.putInt("ServerPort", mnPort);
		editor.commit();
    }

	/**
	 * returnData runs before super, so the result is set before the activity finishes.
	 */
	public void onBackPressed() {
		returnData();
		super.onBackPressed();
	}
	
	/**
	 * The parent's onActivityResult reads this result under the same keys; every known page type
	 * also returns DataChanged and the current folder list.
	 */
	public void returnData() {
		Intent intent = new Intent();	
		intent.putExtra("ServerIp", msIPAddress);
		intent.putExtra("ServerPort", mnPort);
		intent.putExtra("NetErrorClose", mbNetErrorClose);
		switch (mPageType) {
		case YouFrameDefine.PG_SL_MGMT_EDTR_SL: 
		case YouFrameDefine.PG_SL_MGMT_EDTR_SL_FLD_IN: 
		case YouFrameDefine.PG_SL_MGMT_EDTR_SL_SELECT_FLD:
		case YouFrameDefine.PG_SL_MGMT_EDTR_SL_SELECT_SLD: {
			intent.putExtra("DataChanged", mbFolderDataChanged);
			Bundle bdl = new Bundle();
			bdl.putParcelableArrayList("folderDataList", marTemplateFolderData);
			intent.putExtras(bdl);
            break;
		}
		}
		setResult(RESULT_OK, intent);
	}
	
	public void doFinish() {
		returnData();
		finish();
	}
	
	/**
	 * Handles clicks by view id, both for the title buttons and for parts of folder cells.
	 */
	public void mOnClick(View v){
		int nId = v.getId();
		switch (nId){
		case R.id.btn_back: {
			doFinish();
			break;
		}
		
		case R.id.btn_select_all:{
			selectDeselectAllItems();
			break;
		}
		
		case R.id.btn_trashcan: {
			popDelTemplate();
			break;
		}
		
		case R.id.btn_upload: {
			uploadSelectedItems();
			break;
		}
		
		default: {
		        //	Folder item views encode the item index in bits 8-15 and the touched part in bits 0-7
		        if ((nId & 0x7FFF0000) == 0x7FFF0000) {
			        nId = nId & 0xFFFF;
			        mnFolderIdx = (nId >> 8);
			        int type = nId & 0xFF;
			        DebugLog.elog( "nId = " + nId + ", mnFolderIdx = " + mnFolderIdx + ", type = " + type);
			        if (type == 1) {
				        SubItemFolderData adData = (SubItemFolderData)adapter.getItem(mnFolderIdx);
				        if (adData.nIsFolder == 1 && marTemplateFolderData != null) {
					        Intent intent = new Intent(getBaseContext(), TemplateMySlideActivity.class);
					        intent.putExtra("PageType", YouFrameDefine.PG_SL_MGMT_EDTR_SL_FLD_IN);
                            intent.putExtra("SrcFolderName", adData.strTemplateFileName);
					        Bundle bdl = new Bundle();
					        bdl.putParcelableArrayList("folderDataList", marTemplateFolderData);
					        intent.putExtras(bdl);
					        startActivityForResult(intent, YouFrameDefine.PG_SL_MGMT_EDTR_SL_FLD_IN);
				        }
		            } else if (type == 2 || type == 4) {
		            	upDataBtnToChecked(mnFolderIdx);
        		    }
                }
		        
			break;
			}
		}
	}
			
	

	/**
	 * If every position is checked, padding cells included, it clears all checks; otherwise it
	 * checks all. Padding is marked too, so a second press finds the full count and clears.
	 * bfolderCheck records whether any folder cell exists, checked or not, and on the root page it
	 * hides Move.
	 */
	private void selectDeselectAllItems() {
		int i;
		int nCount = 0;
		boolean bfolderCheck = false;
		
		for(i = 0; i < adapter.getCount(); i++){
			if(adapter.getCheckedAt(i) == 1) {  
    			nCount++;  
   			}

			SubItemFolderData adData = (SubItemFolderData)adapter.getItem(i);
			if(adData.nIsFolder == 1) {
				bfolderCheck = true;				
			} 
		}

		boolean bEnable = (nCount == adapter.getCount()) ? false : true;
		
		if(bEnable){ 
			boolean bShowSelectAll = true;
			boolean bShowFolderAdd = false;
			boolean bShowRightFolderAdd = false;
			boolean bShowSlideMove = ((mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL) && bfolderCheck) ? false : true;
			boolean bShowSlideMoveHide = ((mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL) && bfolderCheck) ? true: false;
			boolean bShowTrashcan = true;
			boolean bShowTrashcanHide = false;
			boolean bShowUpLoad = true;
			boolean bShowUpLoadHide = false;
			boolean bShowPasteMiddle = false;
			boolean bShowPasteRight = false;
					
			updateTitleBtnUI(bShowSelectAll, bShowFolderAdd, bShowRightFolderAdd, bShowSlideMove, bShowSlideMoveHide, bShowTrashcan, bShowTrashcanHide, bShowUpLoad, bShowUpLoadHide, bShowPasteMiddle, bShowPasteRight);
		}else {
			boolean bShowSelectAll = true;
			boolean bShowFolderAdd = (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL_FLD_IN) ? false : true;
			boolean bShowRightFolderAdd = false;
			boolean bShowSlideMove = false;
			boolean bShowSlideMoveHide = (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL_FLD_IN) ? true: false;
			boolean bShowTrashcan = false;
			boolean bShowTrashcanHide = true;
			boolean bShowUpLoad = false;
			boolean bShowUpLoadHide = true;
			boolean bShowPasteMiddle = false;
			boolean bShowPasteRight = false;
			
			updateTitleBtnUI(bShowSelectAll, bShowFolderAdd,  bShowRightFolderAdd, bShowSlideMove, bShowSlideMoveHide, bShowTrashcan, bShowTrashcanHide, bShowUpLoad, bShowUpLoadHide, bShowPasteMiddle, bShowPasteRight);
		}
		
		for(i = 0; i < adapter.getCount(); i++) {
			adapter.setCheckedAt(i, bEnable ? 1 : 0);
			
			GridItemView giv = (GridItemView)mGridView.findViewById(i);
			if(giv != null){
				giv.setChecked(bEnable);
			}
		}

		// Mirrors the new state into the folder list for the folder shown: the named folder on the
		// folder page, the root entry on the root page, and every folder on the other pages.
		if (marTemplateFolderData == null)
			return;
		for (i = 0; i < marTemplateFolderData.size(); i++) {
			TemplateFolderData templateFolderData = marTemplateFolderData.get(i);
			if (templateFolderData == null)
				continue;

			if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL_FLD_IN && !templateFolderData.strFolderName.equals(mSrcFolderName))
				continue;
			if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL && templateFolderData.nFolderRoot != 1)
				continue;

			for (int j = 0; j < templateFolderData.arSubItemFolderData.size(); j++) {
				SubItemFolderData folderData = templateFolderData.arSubItemFolderData.get(j);
				if (folderData != null)
				  folderData.nChecked = bEnable ? 1 : 0;
			}
		}
	}

 	
	public void popDelTemplate() {
		// Does nothing when no position is checked; otherwise it asks for confirmation, deletes,
		// and resets the buttons to the nothing-checked set.
		boolean bFound = false;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getCheckedAt(i) == 1) {
				bFound = true;
				break;
			}
		}
		if (!bFound)
			return;
		
		String title = getString(R.string.delete);
		LinearLayout loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null) {
			tvTitle.setText(title);
		}

		LinearLayout loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
		if (tvText != null) {
			title = getString(R.string.slides);
			String msg = String.format(getString(R.string.popup_imatxt_del), title);
			tvText.setText(msg);
		}
		
		new AlertDialog.Builder(this)
    	.setCustomTitle(loTitle)
    	.setView(loBody)
    	.setPositiveButton(getResources().getString(R.string.popup_ok),
    			new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			removeSelectedItems();
    			
    			boolean bShowSelectAll = true;
    			boolean bShowFolderAdd = (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL_FLD_IN) ? false : true;
    			boolean bShowRightFolderAdd = false;
    			boolean bShowSlideMove = false;
    			boolean bShowSlideMoveHide = (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL_FLD_IN) ? true: false;
    			boolean bShowTrashcan = false;
    			boolean bShowTrashcanHide = true;
    			boolean bShowUpLoad = false;
    			boolean bShowUpLoadHide = true;
    			boolean bShowPasteMiddle = false;
    			boolean bShowPasteRight = false;
					
    			updateTitleBtnUI(bShowSelectAll, bShowFolderAdd, bShowRightFolderAdd, bShowSlideMove, bShowSlideMoveHide, bShowTrashcan, 
						bShowTrashcanHide, bShowUpLoad, bShowUpLoadHide, bShowPasteMiddle, bShowPasteRight);
		    }
		}).setNegativeButton(getResources().getString(R.string.popup_cancel), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}
	
	private void popFolderAdd(){
		// Prompts for a folder name prefilled with the default. An empty name is ignored, and an
		// exact, case-sensitive match with an existing folder shows popFolderAddError instead of
		// adding.
		String title = getString(R.string.add);
		LinearLayout loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
		
		final LinearLayout loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_edit, null);
		EditText edName = (EditText)loBody.findViewById(R.id.popup_edit);
		if (edName != null) {
			edName.setText(R.string.new_folder);
		}
		
		new AlertDialog.Builder(this)
    	.setCustomTitle(loTitle)
    	.setView(loBody)
    	.setPositiveButton(getResources().getString(R.string.add),
    			new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
				EditText edPlName = (EditText)loBody.findViewById(R.id.popup_edit);
				String folderName = "";
				if (edPlName != null) {
					folderName = edPlName.getText().toString();
				}				

				if(folderName == null || !(folderName.length() > 0)) 
					return;

				boolean bFound = false;
				for(int i = 0; i < marTemplateFolderData.size(); i++){
					TemplateFolderData data = marTemplateFolderData.get(i);					
					if(data.strFolderName.equals(folderName)){					
						bFound = true;					
						break;		
					}
				}
	
				if(!bFound){					
					folderAdd(folderName);				
				} else {					
					popFolderAddError();				
				}
				
    		}
    	}).setNegativeButton(getResources().getString(R.string.popup_cancel), 
    			new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    		}
    	}).show();
	}
	
	private void popFolderAddError(){
		String title = getString(R.string.error);
		LinearLayout loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
		
		LinearLayout loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
		if (tvText != null) {
			tvText.setText(R.string.folder_name_same);
		}
		
		new AlertDialog.Builder(this)
    	.setCustomTitle(loTitle)
    	.setView(loBody)
    	.setNegativeButton(getResources().getString(R.string.popup_ok), 
    			new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    		}
    	}).show();
	}
	
	private void folderAdd(String folderName){
		// Inserts the folder in name order, rebuilds the adapter with folder cells first, and
		// saves the list. The thumbnail threads are joined first because the adapter they write to
		// is about to be replaced.
		if (marTemplateFolderData == null || folderName == null)
			return;

		boolean bAdded = false;
		stopThumbThreads();
		switch (mPageType) {
		case YouFrameDefine.PG_SL_MGMT_EDTR_SL: {
			int i;	
			for (i = 0; i < marTemplateFolderData.size(); i++) {
				TemplateFolderData folData = marTemplateFolderData.get(i);
				if (folData == null)
					continue;
				// The new folder goes before the first folder whose name sorts after it, ignoring
				// case. Example: with "", "Beach", "Zoo", the name "city" sorts after "" and
				// "Beach" and before "Zoo", so it lands at index 2; with no later name it is
				// appended.
				if(folderName.compareToIgnoreCase(folData.strFolderName) < 0){
					TemplateFolderData TemplateFolderDataBack = new TemplateFolderData(folderName, 0);				
					marTemplateFolderData.add(i, TemplateFolderDataBack);				
					bAdded = true;				
					break;		
				}
			}
			if(!bAdded){			
				TemplateFolderData TemplateFolderDataBic = new TemplateFolderData(folderName, 0);	
				marTemplateFolderData.add(TemplateFolderDataBic);		
			}
			
			// New adapter: one 997-type folder cell per non-root entry (nIsFolder 1, slide count
			// taken from its list), followed by the old adapter's slides.
			TemplateSlideAdapter adapterTemp = new TemplateSlideAdapter(this, mPageType, mnDisplayWidth, mfDensity);
			if (marTemplateFolderData != null)
			for (i = 0; i < marTemplateFolderData.size(); i++) {
				TemplateFolderData test = marTemplateFolderData.get(i);
				if (test.strFolderName.compareToIgnoreCase(test.strFolderName) < 0) {
					marTemplateFolderData.add(i, test);
					return;
				}

				if (test.nFolderRoot != 1) {
					adapterTemp.addItem(new SubItemFolderData(997, 0, test.strFolderName, 0,
							"", 1, test.arSubItemFolderData.size(), 0));
				}
			}		
							
			// Old padding (998) and folder (997) cells are skipped because they are regenerated.
			// Slides keep their loaded bitmaps, and the old adapter is dropped without
			// releaseAdapter, which would recycle the bitmaps now shared with adapterTemp.
			for(i = 0; i < adapter.getCount(); i++){
				SubItemFolderData data = (SubItemFolderData)adapter.getItem(i);
				if (data == null || data.nTemplateType == 997 || data.nTemplateType == 998)
					continue;

				Bitmap bFolder = BitmapFactory.decodeResource(getResources(), R.drawable.icon_slide_folder);
				adapterTemp.addItem(data);
				if(data.nIsFolder == 1) {
					adapterTemp.setBitmapAt(adapterTemp.getCount() - 1, bFolder);
				} else {
					adapterTemp.setBitmapAt(adapterTemp.getCount() - 1, adapter.getBitmapAt(i));
				}
			}

			// Re-pads so each type group starts a new row: nFound counts the current group, and at
			// a type change the needed dummies are inserted before the item. Example: 3 folders in
			// 2 columns gives (2 - 3 % 2) % 2 = 1 dummy before the first slide; i then skips past
			// it and nFound restarts at 1.
			int nFound = 0;
			int nIndex = -1;
			if (adapterTemp.getCount() > 0)
				nIndex = ((SubItemFolderData)adapterTemp.getItem(0)).nTemplateType;

			int nDummy;	
			for(i = 0; i < adapterTemp.getCount(); i++) {
				SubItemFolderData data = (SubItemFolderData)adapterTemp.getItem(i);
				if(data == null)
					continue;
				if (nIndex == data.nTemplateType) {
					nFound++;
				} else if (nIndex != data.nTemplateType) {
					if (mb2ColumnGrid) {
						nDummy = (2 - (nFound % 2)) % 2;
					} else {
						nDummy = (3 - (nFound % 3)) % 3;
					}
					for (int j = 0; j < nDummy; j++) {
						adapterTemp.insertItemAt(i, new SubItemFolderData(998, 998, "", 0, "", 0, 0, 0));
					}
					i += nDummy;
					nIndex = data.nTemplateType;
					nFound = 1;
				}
			}

			adapter = adapterTemp;
			mGridView.setAdapter(adapter);
            break;
		}	
			
		// Same sorted insertion; the rebuilt adapter holds folder cells followed by the remaining
		// old items, each given the folder icon.
		case YouFrameDefine.PG_SL_MGMT_EDTR_SL_SELECT_FLD: {
			int i;	
			for (i = 0; i < marTemplateFolderData.size(); i++) {
				TemplateFolderData folData = marTemplateFolderData.get(i);
				if (folData == null)
					continue;
				if(folderName.compareToIgnoreCase(folData.strFolderName) < 0){			
					TemplateFolderData TemplateFolderDataBack = new TemplateFolderData(folderName, 0);				
					marTemplateFolderData.add(i, TemplateFolderDataBack);				
					bAdded = true;				
					break;		
				}
			}
			if(!bAdded){			
				TemplateFolderData TemplateFolderDataBic = new TemplateFolderData(folderName, 0);	
				marTemplateFolderData.add(TemplateFolderDataBic);		
			}
			
			TemplateSlideAdapter adapterTemp = new TemplateSlideAdapter(this, mPageType, mnDisplayWidth, mfDensity);
			
			if (marTemplateFolderData != null)
			for (i = 0; i < marTemplateFolderData.size(); i++) {
				TemplateFolderData test = marTemplateFolderData.get(i);
				if (test.strFolderName.compareToIgnoreCase(test.strFolderName) < 0) {
					marTemplateFolderData.add(i, test);
					return;
				}

				if (test.nFolderRoot != 1) {
					adapterTemp.addItem(new SubItemFolderData(997, 0, test.strFolderName, 0,
							"", 1, test.arSubItemFolderData.size(), 0));
				}
			}				
								
			for(i = 0; i < adapter.getCount(); i++){
				SubItemFolderData data = (SubItemFolderData)adapter.getItem(i);
				if (data == null || data.nTemplateType == 997 || data.nTemplateType == 998)
					continue;

				Bitmap bFolder = BitmapFactory.decodeResource(getResources(), R.drawable.icon_slide_folder);
				adapterTemp.addItem(data);
				adapterTemp.setBitmapAt(adapterTemp.getCount() - 1, bFolder);
			}			
			
			adapter = adapterTemp;
			mGridView.setAdapter(adapter);
            break;
		}
		// Other pages only resume an interrupted thumbnail run; nothing is added or saved.
		default:
			if (!mThreadCompleted)
				m_ParsingHandler.sendEmptyMessage(3);
			return;
		}	
			
		if (!mThreadCompleted)
			m_ParsingHandler.sendEmptyMessage(3);
		// The flag is set and the list saved only for the two pages that add folders.
		mbFolderDataChanged = true;
		TemplateMySlideParser.saveMySlideFolderDataList(msdCardPath, marTemplateFolderData);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result overwrites the server address and port. A NetErrorClose result finishes
		// this page as well, and returnData forwards the flag, so each page in the chain closes in
		// turn.
		if (data == null)
			return;

		msIPAddress = data.getStringExtra("ServerIp");
		mnPort = data.getIntExtra("ServerPort", mnPort);
		mbNetErrorClose = data.getBooleanExtra("NetErrorClose", false);
		if (mbNetErrorClose) {
			doFinish();
			return;
		}
		
		// Upload results carry no folder list, so the current one is kept.
		if (requestCode != YouFrameDefine.PG_SL_MGMT_SL_UPLOAD) {
			Bundle bdl = data.getExtras();
			marTemplateFolderData = bdl.getParcelableArrayList("folderDataList");
		}
		// Defaults to the current flag, so a result without DataChanged leaves it unchanged.
		boolean bChanged = data.getBooleanExtra("DataChanged", mbFolderDataChanged);
		
		int i;
		switch (requestCode) {
		case YouFrameDefine.PG_SL_MGMT_EDTR_SL_FLD_IN: {
			// The window state is reset for every child result, changed or not.
			resetSubThumbnailTread();
			if (!bChanged)
				break;
				
			mbFolderDataChanged = bChanged;
			
			if (adapter != null) {
				adapter.releaseAdapter();				
			}
			
			// On a change the grid is rebuilt from the returned list, which already holds the
			// child's edits, without re-reading the XML.
			adapter = new TemplateSlideAdapter(this, mPageType, mnDisplayWidth, mfDensity);
			mGridView.setAdapter(adapter);
            
			m_BusyUiHandler.sendEmptyMessage(1);
            
			fillAdapterTemplateMySlide();
            break;
		}

		case 786: {
			resetSubThumbnailTread();
			if (!bChanged)
				break;
				
			mbFolderDataChanged = bChanged;
			
			if (marTemplateFolderData == null)
				break;

			// Clears the check marks in this page's scope before the grid is rebuilt.
			for(i = 0; i < marTemplateFolderData.size(); i++) {
				TemplateFolderData templateFolderData = marTemplateFolderData.get(i);
				if (templateFolderData == null)
					return;
				if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL_FLD_IN && !templateFolderData.strFolderName.equals(mSrcFolderName))
					continue;
				if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL && templateFolderData.nFolderRoot != 1)
					continue;

				for (int j = 0; j < templateFolderData.arSubItemFolderData.size(); j++) {
					SubItemFolderData folderData = templateFolderData.arSubItemFolderData.get(j);
					if (folderData != null)
					  folderData.nChecked = 0;
				}
			}
			
			if (adapter != null) {
				adapter.releaseAdapter();				
			}
			
			adapter = new TemplateSlideAdapter(this, mPageType, mnDisplayWidth, mfDensity);
			mGridView.setAdapter(adapter);
            
			m_BusyUiHandler.sendEmptyMessage(1);
            
			// Non-root pages close and pass the updated list up instead of rebuilding.
			if (mPageType != YouFrameDefine.PG_SL_MGMT_EDTR_SL) {
				doFinish();
				break;
			}
            
			fillAdapterTemplateMySlide();
            
			boolean bShowSelectAll = true;
			boolean bShowFolderAdd = (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL_FLD_IN) ? false : true;
			boolean bShowRightFolderAdd = false;
			boolean bShowSlideMove = false;
			boolean bShowSlideMoveHide = (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL_FLD_IN) ? true: false;
			boolean bShowTrashcan = false;
			boolean bShowTrashcanHide = true;
			boolean bShowUpLoad = false;
			boolean bShowUpLoadHide = true;
			boolean bShowPasteMiddle = false;
			boolean bShowPasteRight = false;
					
			updateTitleBtnUI(bShowSelectAll, bShowFolderAdd,  bShowRightFolderAdd, bShowSlideMove, bShowSlideMoveHide,
						bShowTrashcan, bShowTrashcanHide, bShowUpLoad, bShowUpLoadHide, bShowPasteMiddle, bShowPasteRight);
            break;
		}
		
		case YouFrameDefine.PG_SL_MGMT_EDTR_SL_SELECT_SLD:{
			resetSubThumbnailTread();
			if (!bChanged)
				break;
				
			mbFolderDataChanged = bChanged;
			
			if (adapter != null) {
				adapter.releaseAdapter();
				
			}
			
			adapter = new TemplateSlideAdapter(this, mPageType, mnDisplayWidth, mfDensity);
			mGridView.setAdapter(adapter);

			// Closing here passes the slide-selection result on to this page's own parent.
			doFinish();
            break;
		}
		
		}
	}
	
	/**
	 * Resets the loaded-window bookkeeping for a new adapter. Running loader threads are
	 * stopped first, and the previous SubThumbThread reference is dropped.
	 */
	private void resetSubThumbnailTread(){
		stopThumbThreads();
		mnFirstValidThumbPos = 0;
		mnLastValidThumbPos = 0;
		mnValidThumbCount = 0;
		mnLastRequestedPos = 0;
		mnThumbThreadRunning = false;
		if (mSubThumbThread != null){
			mSubThumbThread = null;
		}
		mnSubThumbThreadRunning = false;
		mnSubThumbThreadTriggered = false;
		mbSubThumbLast = false;
	}

	/**
	 * Joins both loader threads on the calling thread with mStopThread raised, then restores the
	 * previous flag so callers decide whether loading resumes. The running and triggered flags are
	 * cleared here because a SubThumbThread that exits through its stop path leaves
	 * mnSubThumbThreadRunning set.
	 */
	private void stopThumbThreads() {
		boolean bStop = mStopThread;
		mStopThread = true;
		try {
			if (mThumbnailThread != null)
				mThumbnailThread.join();
			if (mSubThumbThread != null)
				mSubThumbThread.join();
		} catch (InterruptedException e) {
			// Restores the interrupt status instead of discarding it.
			Thread.currentThread().interrupt();
		}
		mnThumbThreadRunning = false;
		mnSubThumbThreadRunning = false;
		mnSubThumbThreadTriggered = false;
		mStopThread = bStop;
	}
	
	private void removeSelectedItems() {
		applyRemovedItems();
	}

	private void applyRemovedItems() {
		// While this is set, the refresh handler and releaseLoadedBitmap do nothing, so no bitmap
		// work touches the adapter being torn down.
		mbSlideDeleting = true;
		stopThumbThreads();
		
		int i, j;
		String path = msdCardPath + "/YouFrameDevice/SaveTemplate/";
		// Pass 1: checked slides in scope are removed back to front, so a removal does not shift
		// entries not yet visited, and each slide's SaveTemplate/<id> directory is deleted.
		for (i = 0; i < marTemplateFolderData.size(); i++) {
			TemplateFolderData templateFolderData = marTemplateFolderData.get(i);
			if (templateFolderData == null)
				continue;
			if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL_FLD_IN && !templateFolderData.strFolderName.equals(mSrcFolderName))
				continue;
			if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL && templateFolderData.nFolderRoot != 1)
				continue;
			
			for (j = templateFolderData.arSubItemFolderData.size() - 1; j >= 0; j--) {
				SubItemFolderData subData = templateFolderData.arSubItemFolderData.get(j);
				if (subData == null || subData.nChecked != 1)
					continue;
				
				templateFolderData.arSubItemFolderData.remove(j);
				
				if (subData.strTemplateID.length() > 0) {
					YouFrameUtils.removeDir(path + subData.strTemplateID);
				}
			}
		}

		// Pass 2: each checked folder cell deletes every slide directory in the folder of the same
		// name, then removes that folder entry from the list.
		for (i = 0; i < adapter.getCount(); i++) {
			SubItemFolderData data = (SubItemFolderData)adapter.getItem(i);
			if (data == null || adapter.getCheckedAt(i) != 1 || data.nIsFolder != 1)
				continue;
			for (j = 0; j < marTemplateFolderData.size(); j++) {
				TemplateFolderData folderData = marTemplateFolderData.get(j);
				if (folderData == null || !folderData.strFolderName.equals(data.strTemplateFileName))
					continue;
				
				for (int k = folderData.arSubItemFolderData.size() - 1; k >= 0; k--) {
					SubItemFolderData subData = folderData.arSubItemFolderData.get(k);
					if (subData == null)
						continue;
					
					folderData.arSubItemFolderData.remove(k);
					
					if (subData.strTemplateID.length() > 0) {
						YouFrameUtils.removeDir(path + subData.strTemplateID);
					}
				}
				
				marTemplateFolderData.remove(j);
			}
		}
		mbSlideDeleting = false;
		
		if (adapter != null) {
			adapter.releaseAdapter();
		}

		// The grid is rebuilt from the edited list: the root page refills directly, and other
		// pages go through message 1 and startParsing after the delay.
		adapter = new TemplateSlideAdapter(this, mPageType, mnDisplayWidth, mfDensity);
		mGridView.setAdapter(adapter);
        
		m_BusyUiHandler.sendEmptyMessage(1);
        
		resetSubThumbnailTread();
		if (mPageType != YouFrameDefine.PG_SL_MGMT_EDTR_SL)
			m_ParsingHandler.sendEmptyMessage(1);
		else
			fillAdapterTemplateMySlide();
		
		mbFolderDataChanged = true;
		TemplateMySlideParser.saveMySlideFolderDataList(msdCardPath, marTemplateFolderData);
	}
	
	/**
	 * Builds three index-aligned lists (template IDs, titles, step counts) from the checked items
	 * and opens the upload progress page. Items without a template ID are skipped. Thumbnail
	 * loading is stopped while the upload page is up, and it is re-enabled here only when nothing
	 * was queued.
	 */
	private void uploadSelectedItems() {
		mStopThread = true;
		ArrayList<String> arsTmpltIdTrans = new ArrayList<String>();
		ArrayList<String> arsTitleTrans = new ArrayList<String>();
		ArrayList<Integer> arnSteps = new ArrayList<Integer>();
		
		for (int i = 0; i < adapter.getCount(); i++) {
			SubItemFolderData data = (SubItemFolderData)adapter.getItem(i);
			if (data == null || adapter.getCheckedAt(i) != 1)
				continue;
			
			// A checked folder sends every slide of the folder with the matching name.
			if (data.nIsFolder == 1) {
				for (int ii = 0; ii < marTemplateFolderData.size(); ii++) {
					TemplateFolderData topFolder = marTemplateFolderData.get(ii);
					if (topFolder == null || !(topFolder.strFolderName.equals(data.strTemplateFileName)))	{
						continue;
					}
					
					for (int iInSub = 0; iInSub < topFolder.arSubItemFolderData.size(); iInSub++) {
						SubItemFolderData subItemFolderData = topFolder.arSubItemFolderData.get(iInSub);
						String sId = subItemFolderData.strTemplateID;
						if (sId == null || sId.length() == 0)
							continue;
						
						arsTmpltIdTrans.add(sId);
						String title = subItemFolderData.strTemplateFileName;
						// The title ends before ".xml", so "Trip.xml" becomes "Trip"; names
						// without it are sent whole.
						int idx = title.indexOf(".xml");
						if (idx != -1) {
							title = title.substring(0, idx);
						}
						arsTitleTrans.add(title);
						arnSteps.add(subItemFolderData.nTemplateSteps);
					}
				}
			} else {
				String sId = data.strTemplateID;
				if (sId == null || sId.length() == 0)
					continue;
				
				arsTmpltIdTrans.add(sId);
				String title = data.strTemplateFileName;
				int idx = title.indexOf(".xml");
				if (idx != -1) {
					title = title.substring(0, idx);
				}
				arsTitleTrans.add(title);
				arnSteps.add(data.nTemplateSteps);
			}
		}
		
		if (arsTmpltIdTrans.size() > 0) {
			Intent intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
			intent.putExtra("PageType", YouFrameDefine.PG_SL_MGMT_SL_UPLOAD);
			Bundle bdl = new Bundle();
			//	sId list
			bdl.putStringArrayList("TmpltIdList", arsTmpltIdTrans);
			//	Transporting string list
			bdl.putStringArrayList("TmpltTitleList", arsTitleTrans);
			//	steps list
			bdl.putIntegerArrayList("TmpltStepList", arnSteps);
			intent.putExtras(bdl);
			
			startActivityForResult(intent, YouFrameDefine.PG_SL_MGMT_SL_UPLOAD);		
		} else {
			mStopThread = false;
		}
	}
	
    /**
     * Reuses the toast while its timer is live: a repeat call shows it again and restarts the
     * 2-second timer. Otherwise any leftover toast and timer are cancelled and a fresh custom
     * toast is built, which the timer's onFinish cancels and clears.
     */
    public void showAddToast() {
    	if (mToast != null && mCountDownTimer != null) {
    		mToast.show();
		    mCountDownTimer.cancel();
			mCountDownTimer.start();
    	} else {
    		if (mCountDownTimer != null) {
    			mCountDownTimer.cancel();
    			mCountDownTimer = null;
    		}
    		
    		if (mToast != null) {
    			mToast.cancel();
    			mToast = null;
    		}
    	    View layout = getLayoutInflater().inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_root));
    	    TextView tv = (TextView)layout.findViewById(R.id.toast_text);
    	    tv.setText(R.string.pl_sl_add_msg);
    	    
    	    mToast = new Toast(this);
    	    mToast.setDuration(Toast.LENGTH_SHORT);
    	    mToast.setGravity(Gravity.BOTTOM, 0, 20);
    		mToast.setView(layout);
    		mToast.show();
    		
		    mCountDownTimer = new CountDownTimer(2000, 100) {
		        @Override public void onTick(long millisUntilFinished) {}
		        @Override public void onFinish() {
		        	if (mToast != null) {
		        		mToast.cancel();
		        		mToast = null;
		        	}
		        }
		    }; 
		    mCountDownTimer.start();
    	}
	}
	
    public void MakeThumbnail() {
    	// Runs on ThumbnailThread. It continues from getCurAddedBmpSize, so a run stopped by
    	// onPause resumes where it left off, and it stops once MAX_VALID_THUMB bitmaps are
    	// counted. Folder cells share one decoded icon and padding cells get null, and neither
    	// raises mnValidThumbCount. Slides load Thumbnail.png from their template directory when
    	// the file exists.
    	int i;
    	int nStart = adapter.getCurAddedBmpSize();
		Bitmap bFolder = BitmapFactory.decodeResource(getResources(), R.drawable.icon_slide_folder);
		for (i = nStart; i < adapter.getCount(); i++) {	//	Decoding bitmaps up to MAX_VALID_THUMB
			if (mStopThread)
				return;
			
			if (mnValidThumbCount >= MAX_VALID_THUMB)
				break;

			SubItemFolderData data = (SubItemFolderData)adapter.getItem(i);
			if (data == null)
				continue;
    		if (data.nIsFolder == 1) {
    			adapter.setBitmapAt(i, bFolder);
    			continue;
        	} else if (data.nTemplateGroup == 998 || data.nTemplateType == 998) {
    			adapter.setBitmapAt(i, null);
    			continue;
        	}
    		
    		String id = data.strTemplateID;
			String path = msdCardPath + "/YouFrameDevice/SaveTemplate/" + id + "/Thumbnail.png";
     		if (YouFrameUtils.FileExists(path)) {
    			loadBitmapSetBitmapAt(i, path, true);
    		}
    	}
		// Reached only when the loop ends without a stop; a stopped run returns above and leaves
		// mThreadCompleted false.
		m_ParsingHandler.sendEmptyMessage(5);	//	Finished by flag
    }

    private void loadBitmapSetBitmapAt(int idx, String path, boolean bLast) {
    	// No decoding is done once stopped.
    	if (!mStopThread) {
    		Bitmap bm = YouFrameUtils.loadSafeBitmap(path, 1);
			setBitmapAtToAdapter(bm, idx, bLast);
    	}
    }
    
    private void setBitmapAtToAdapter(Bitmap bm, int idx, boolean bLast) {
		// Scales the bitmap to thumbnail size; a portrait image keeps the height and takes a 9:16
		// width, e.g. height 134 gives round(75.375) = 75. On OutOfMemoryError the image is
		// dropped. The source is recycled unless the scaler returned the same object.
		if (bm == null || mStopThread)
			return;
		
    	int width = mnThumbWidth;
    	int height = mnThumbHeight;

    	if (bm.getWidth() < bm.getHeight())
    		width = Math.round((float)height * (float)9 / (float)16);

		Bitmap reSize = null;
		try {
			reSize = Bitmap.createScaledBitmap(bm, width, height, true);
	    } catch (OutOfMemoryError e) {
	    	if (reSize != null) {
	    		reSize.recycle();
	    		reSize = null;
	    	}
	    	System.gc();
	    }
 		if (bm != reSize) {
 			bm.recycle();
 		}
 		 
		if (reSize != null && !mStopThread) {			
			adapter.setBitmapAt(idx, reSize);
			// bLast says which edge of the window this load extends: forward loads move the last
			// position and backward loads move the first.
			if (bLast)
				mnLastValidThumbPos = idx;
			else
				mnFirstValidThumbPos = idx;
			mnValidThumbCount++;
			// The view update is posted with the position as the message code, because this runs
			// on a loader thread.
			m_ThumbRefreshHandler.sendEmptyMessage(idx);
		}
    }
    
    private Bitmap getValidBitmap(int idx) {
		// Called from getView on the main thread. Position 0 is loaded synchronously here and is
		// never evicted.
		Bitmap bmp;
		if (mStopThread)
			return null;

    	if (idx == 0) {
			onSubThumbThreadLoad(idx);
			bmp = adapter.getBitmapAt(idx);
			return bmp;
    	}
    	
    	mnLastRequestedPos = idx;
    	if (mStopThread)
			return null;

    	bmp = adapter.getBitmapAt(idx);
    	
		// A window shift starts only when the slot is empty, no loader is running or pending, the
		// window is nearly full (at least 30 of 40), and the position lies outside it. Example:
		// window 1..40 holding 40 and a request for 55 starts a forward shift.
		if (bmp == null &&
			!mnThumbThreadRunning && 
			!mnSubThumbThreadRunning && 
			!mnSubThumbThreadTriggered && 
			mnValidThumbCount >= MAX_VALID_THUMB - ADDITIONAL_THUMB_CNT && 
			(idx < mnFirstValidThumbPos || idx > mnLastValidThumbPos)) {
			
			mnSubThumbThreadTriggered = true;
			mbSubThumbLast = idx > mnLastValidThumbPos;
			// Eviction runs here on the main thread before the loader starts, freeing room for it.
			releaseLoadedBitmap(idx);
			
    	  if (mStopThread)
			return null;

			mSubThumbThread = new SubThumbThread();
			mSubThumbThread.start();
		}
		
    	return bmp;
    }
    
    private void releaseLoadedBitmap(int idx) {
		// Recounts the held bitmaps, then evicts from the end away from the request until at most
		// 30 remain or the window spans 30 or fewer. Example: window 1..40 holding 40 and a
		// forward shift clears 1..10, leaving the first position at 11 and 30 held.
		Bitmap bmp;
    	int i;

    	if (mStopThread || mbSlideDeleting)
			return;

		mnValidThumbCount = 0;
    	for (i = 0; i < adapter.getCount(); i++) {
    		bmp = adapter.getBitmapAt(i);
    		if (bmp != null)
    			mnValidThumbCount++;
    	}
    	
    	if (mbSubThumbLast) {
    		for (i = mnFirstValidThumbPos; i < adapter.getCount(); i++) {
    	    	if (mStopThread || mbSlideDeleting)
    				return;

        		// Position 0 is skipped because getValidBitmap loads it synchronously.
        		if (i == 0)
    				continue;
    			if (mnValidThumbCount <= MAX_VALID_THUMB - ADDITIONAL_THUMB_CNT || (mnLastValidThumbPos - mnFirstValidThumbPos) <= MAX_VALID_THUMB - ADDITIONAL_THUMB_CNT)
    				break;
    
    			bmp = adapter.getBitmapAt(i);
    			if (bmp != null) {
    				adapter.setBitmapAt(i, null);
    				mnFirstValidThumbPos = i + 1; 
    				mnValidThumbCount--;
    			}
    		}
    	} else {
       		for (i = mnLastValidThumbPos; i >= 0; i--) {
    	    	if (mStopThread || mbSlideDeleting)
    				return;

       			if (mnValidThumbCount <= MAX_VALID_THUMB - ADDITIONAL_THUMB_CNT || (mnLastValidThumbPos - mnFirstValidThumbPos) <= MAX_VALID_THUMB - ADDITIONAL_THUMB_CNT)
    				break;
    			
    			bmp = adapter.getBitmapAt(i);
    			if (bmp != null) {
    				adapter.setBitmapAt(i, null);
    				bmp.recycle();
    				bmp = null;
    				mnLastValidThumbPos = i - 1;
    				mnValidThumbCount--;
    			}
    		}
    	}
    	
    	// If eviction crossed the bounds, they are recomputed from the first and last non-null
    	// bitmaps above position 0.
    	if (mnFirstValidThumbPos > mnLastValidThumbPos) {
    		for (i = 1; i < adapter.getCount(); i++) {
        		bmp = adapter.getBitmapAt(i);
        		if (bmp != null) {
        			mnFirstValidThumbPos = i;
        			break;
        		}
    		}
    		
    		for (int j = adapter.getCount() - 1; j >= 1; j--) {
        		bmp = adapter.getBitmapAt(j);
        		if (bmp != null) {
        			mnLastValidThumbPos = j;
        			break;
        		}
    		}
    	}
    }
    
    private void onSubThumbThread() {
    	// Loads outward from the window edge in the shift direction until 40 are held, the list
    	// ends, or a stop arrives. Continuing the example, a window of 11..40 holding 30 loads
    	// positions 41..50.
    	int i;
    	
    	if (mbSubThumbLast) {
    		for (i = mnLastValidThumbPos + 1; i < adapter.getCount() && !mStopThread && mnValidThumbCount < MAX_VALID_THUMB; i++) {
    			onSubThumbThreadLoad(i);
    		}
    	} else {
    		for (i = mnFirstValidThumbPos - 1; i >= 0 && !mStopThread && mnValidThumbCount < MAX_VALID_THUMB; i--) {
    			onSubThumbThreadLoad(i);
    		}
    	}
    }
    
    private void onSubThumbThreadLoad(int idx) {
    	// Loads one slot if it is empty. Folder and padding slots stay null (getView draws folder
    	// icons itself), and a missing thumbnail file leaves the slot empty.
    	Bitmap bmp = adapter.getBitmapAt(idx);
 		if (bmp == null) {
			SubItemFolderData data = (SubItemFolderData)adapter.getItem(idx);
			if (data.nIsFolder == 1) {
				adapter.setBitmapAt(idx, null);
				return;
	    	} else if (data.nTemplateGroup == 998 || data.nTemplateType == 998) {
	    		adapter.setBitmapAt(idx, null);
				return;
	    	}

			String id = data.strTemplateID;
	   		String path = msdCardPath + "/YouFrameDevice/SaveTemplate/" + id + "/Thumbnail.png";
	 		if (YouFrameUtils.FileExists(path)) {
	    		loadBitmapSetBitmapAt(idx, path, mbSubThumbLast);
	    	} else if (mStopThread || mbSlideDeleting) {
	    	    return;
	    	} 
		}
    }

	public void startParsing() {
		// Chooses the fill routine for the page type; it runs from message 101 on the handler's
		// thread.
		switch (mPageType) {
		case YouFrameDefine.PG_SL_MGMT_EDTR_SL: {
			parseTemplateMySlide();
            break;					
		}
		case YouFrameDefine.PG_SL_MGMT_EDTR_SL_FLD_IN:
		case YouFrameDefine.PG_SL_MGMT_EDTR_SL_SELECT_SLD: {
			parseTemplateMySlideInFolder();
            break;					
		}
		case YouFrameDefine.PG_SL_MGMT_EDTR_SL_SELECT_FLD: {		
			parseTemplateMySlideFolderSelect();
            break;					
		}
		}
	}
	
	class ParsingThread extends Thread {
		@Override
		public void run() {
            startParsing();
		}
	}

	public void parseTemplateMySlideInFolder() {
		// Lists one folder's slides: the source folder on the folder page, the destination folder
		// on the slide-selection page. Groups are added in a fixed order (100 and above, 6, 5,
		// then 4 and below plus unknown types), and each type starts a new row. The three messages
		// then refresh the grid, dismiss the busy dialog and start ThumbnailThread, handled in
		// that order.
		String receiveFolderName = "";
		if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_SL_FLD_IN)
			receiveFolderName = mSrcFolderName;
		else
			receiveFolderName = mDstFolderName;

		mbAdapterAdding = true;

		if (marTemplateFolderData != null) {
            addMySlideDataToAdapter(100, 1, receiveFolderName);
            addMySlideDataToAdapter(6, 0, receiveFolderName);
            addMySlideDataToAdapter(5, 0, receiveFolderName);
            addMySlideDataToAdapter(4, -1, receiveFolderName);
		}
		
		mbAdapterAdding = false;
		m_ParsingHandler.sendEmptyMessage(2);
		m_BusyUiHandler.sendEmptyMessage(2);	//	1: ShowDialog, 2: DismissDialog
		m_ParsingHandler.sendEmptyMessage(3);
	}
	
	public void parseTemplateMySlideFolderSelect() {
		// Lists only the user folders (non-root entries) as folder cells, then saves the list.
		mbAdapterAdding = true;
		
		if (marTemplateFolderData != null) {
			for (int i = 0; i < marTemplateFolderData.size(); i++) {
				TemplateFolderData test = marTemplateFolderData.get(i);
				if (test.nFolderRoot != 1) {
					adapter.addItem(new SubItemFolderData(997, 0, test.strFolderName, test.arSubItemFolderData.size(),
							"", 1, test.arSubItemFolderData.size(), 0));
				}
			}
		}
		
		TemplateMySlideParser.saveMySlideFolderDataList(msdCardPath, marTemplateFolderData);
		
		mbAdapterAdding = false;
		m_ParsingHandler.sendEmptyMessage(2);
		m_BusyUiHandler.sendEmptyMessage(2);	//	1: ShowDialog, 2: DismissDialog
		m_ParsingHandler.sendEmptyMessage(3);
	}
	
	private void addMySlideDataToAdapter(int group, int compare, String sildeFolder) {
		// compare picks the test applied to each type's nTemplateGroup: 0 means equal, positive
		// means at least group, negative means at most group.
		if (marTemplateFolderData == null)
			return;

		ArrayList<Integer> arTmpltType = new ArrayList<Integer>();
		ArrayList<TemplateTypeData> typeDataList = SlideTagManager.getInstance().getTemplateTypeDataArray();
		if (typeDataList == null)
			return;

		int i;
		for (i = 0; i < typeDataList.size(); i++) {
			TemplateTypeData templateTypeData = typeDataList.get(i);
			if (templateTypeData == null)
				continue;
			if (compare == 0 && templateTypeData.nTemplateGroup == group ||
				compare > 0 && templateTypeData.nTemplateGroup >= group ||
				compare < 0 && templateTypeData.nTemplateGroup <= group) {
				arTmpltType.add(templateTypeData.nTemplateType);
			}
		}
		
		// The at-most call also collects the types of slides that no TemplateTypeData entry knows,
		// so every slide of the folder appears in some call.
		if (compare < 0) {
			for (i = 0; i < marTemplateFolderData.size(); i++) {
				TemplateFolderData templateFolderData = marTemplateFolderData.get(i);
				if (templateFolderData == null || !templateFolderData.strFolderName.equals(sildeFolder))
					continue;
				for (int ii = 0; ii < templateFolderData.arSubItemFolderData.size(); ii++) {
					SubItemFolderData subItemFolderData = templateFolderData.arSubItemFolderData.get(ii);
					if (subItemFolderData == null)
						continue;
					boolean bFound = false;
					for (int j = 0; j < typeDataList.size(); j++) {
						TemplateTypeData templateTypeData = typeDataList.get(j);
						if (templateTypeData == null)
							continue;
						if (templateTypeData.nTemplateType == subItemFolderData.nTemplateType) {
							bFound = true;
							break;
						}
					}
					
					if (!bFound)
						arTmpltType.add(subItemFolderData.nTemplateType);
				}
			}
		}
		
		if (arTmpltType.size() == 0)
			return;
		else {
			// Types are sorted, and a repeat of the previous value is skipped, so [3, 1, 3] adds
			// type 1 and then type 3 once.
			Collections.sort(arTmpltType);
			int nLastAdded = -1;
			for (i = 0; i < arTmpltType.size(); i++) {
				int nType = arTmpltType.get(i);
				if (nType == nLastAdded)
					continue;
				__addMySlideDataToAdapter(nType, sildeFolder);
				nLastAdded = nType;
			}
		}
	}

	private void __addMySlideDataToAdapter(int tmplt_type, String sildeFolder) {
		// Appends fresh copies of the folder's slides of one type, with folder and check fields
		// zeroed, then pads the row. Example: 3 columns and 7 items gives (3 - 7 % 3) % 3 = 2
		// invisible 998 cells, while 6 items gives none.
		int i, ii;

		for (i = 0; i < marTemplateFolderData.size(); i++) {
			TemplateFolderData templateFolderData = marTemplateFolderData.get(i);
			if (templateFolderData == null || !templateFolderData.strFolderName.equals(sildeFolder))
				continue;
			for (ii = 0; ii < templateFolderData.arSubItemFolderData.size(); ii++) {
				SubItemFolderData subItemFolderData = templateFolderData.arSubItemFolderData.get(ii);
				if (subItemFolderData == null || tmplt_type != subItemFolderData.nTemplateType)
					continue;
				adapter.addItem(new SubItemFolderData(subItemFolderData.nTemplateType,
						subItemFolderData.nTemplateGroup,
						subItemFolderData.strTemplateFileName,
						subItemFolderData.nTemplateSteps,
						subItemFolderData.strTemplateID, 0, 0, 0));
			}
		}
		
		int nDummy;
		if (mb2ColumnGrid) {
			nDummy = (2 - (adapter.getCount() % 2)) % 2;
		} else {
			nDummy = (3 - (adapter.getCount() % 3)) % 3;
		}
		for (int j = 0; j < nDummy; j++) {
			adapter.addItem(new SubItemFolderData(998,
					998, "", 0, "", 0, 0, 0));
		}
	}
	
	public void parseTemplateMySlide() {
		// Loads the folder list from myslidedata2.xml. When no list exists, it rebuilds one by
		// scanning every template directory for Template.xml into a single root entry (empty name,
		// root flag 1) and saves it.
		int i;

		String xmlpath = msdCardPath + "/YouFrameDevice/SaveTemplate/";
		xmlpath += "myslidedata2.xml";
		if( YouFrameUtils.FileExists(xmlpath) ){
			TemplateMySlideParser templateMySlideParser = new TemplateMySlideParser();
			if( templateMySlideParser.Parse(xmlpath) ){
				marTemplateFolderData = templateMySlideParser.getTemplateFolderDataArray();
			}
		}
		
		if (marTemplateFolderData == null) {	//	In case the folder data list could not be loaded
			marTemplateFolderData = new ArrayList<TemplateFolderData>();
			TemplateFolderData templateFolderData = new TemplateFolderData("", 1);
			marTemplateFolderData.add(templateFolderData);
			TemplateItemsXMLParser parser = new TemplateItemsXMLParser();
			String mypath = msdCardPath + "/YouFrameDevice/SaveTemplate/";
			File fileFolder = new File(mypath);
			String[] sFolders = null;
			if (fileFolder != null) {
				sFolders = fileFolder.list();
			}
			// sFolders is null when the directory is missing, and the root entry then stays empty.
			if (sFolders != null && sFolders.length > 0) {
				for (i = 0; i < sFolders.length; i++) {
					String folderName = sFolders[i];
					File fData = new File(fileFolder, folderName);
					if (fData.isDirectory()) {
						String path = mypath + folderName + "/Template.xml"; 
						if( YouFrameUtils.FileExists(path) ){
							if( parser.Parse(path) ){
								TemplateData data = parser.getTemplateData();
								if (data == null)
									continue;
								templateFolderData.arSubItemFolderData.add(new SubItemFolderData(data.nTemplateType, data.nTemplateGroup,
									data.strTemplateName, parser.getTemplateItemDataListSize(), data.strTemplateID, 0, 0, 0));
							}
							
						} 
						// The parser is released after each directory, so no parsed state carries
						// over to the next one.
						parser.releaseParser();
					}
				}
			}
			
			TemplateMySlideParser.saveMySlideFolderDataList(msdCardPath, marTemplateFolderData);
		}
		
		fillAdapterTemplateMySlide();
	}
	
	public void fillAdapterTemplateMySlide() {
		// Root page layout: user folder cells, padding to end their row, then root slides by group
		// in the fixed order 100 and above, 16, 15, 10 to 14, 6, 5, then 4 and below. The empty
		// folder name selects the root entry.
		mbAdapterAdding = true;
		
		if (marTemplateFolderData != null) {
			for (int i = 0; i < marTemplateFolderData.size(); i++) {
				TemplateFolderData test = marTemplateFolderData.get(i);
				if (test.nFolderRoot != 1) {
					adapter.addItem(new SubItemFolderData(997, 0, test.strFolderName, 0,
							"", 1, test.arSubItemFolderData.size(), 0));
				}
			}
			
			int nDummy;
			if (mb2ColumnGrid) {
				nDummy = (2 - (adapter.getCount() % 2)) % 2;
			} else {
				nDummy = (3 - (adapter.getCount() % 3)) % 3;
			}
			for (int i = 0; i < nDummy; i++) {
				adapter.addItem(new SubItemFolderData(998,
						998, "", 0, "", 0, 0, 0));
			}
			
	        addMySlideDataToAdapter(100, 1, "");
	        addMySlideDataToAdapter(16, 0, "");
	        addMySlideDataToAdapter(15, 0, "");
	        addMySlideDataToAdapter(10, 0, "");
	        addMySlideDataToAdapter(11, 0, "");
	        addMySlideDataToAdapter(12, 0, "");
	        addMySlideDataToAdapter(13, 0, "");
	        addMySlideDataToAdapter(14, 0, "");
	        addMySlideDataToAdapter(6, 0, "");
	        addMySlideDataToAdapter(5, 0, "");
	        addMySlideDataToAdapter(4, -1, "");
		}
		
		mbAdapterAdding = false;
		m_ParsingHandler.sendEmptyMessage(2);
		m_BusyUiHandler.sendEmptyMessage(2);	//	1: ShowDialog, 2: DismissDialog
		m_ParsingHandler.sendEmptyMessage(3);//	3: MakeThumbnail()
	}

	class ThumbnailThread extends Thread {
		@Override
		public void run() {
			// Marks itself running so getValidBitmap does not start SubThumbThread alongside it.
			mnThumbThreadRunning = true;
			MakeThumbnail();
			mnThumbThreadRunning = false;
		}
	}
	
	class SubThumbThread extends Thread {
		@Override
		public void run() {
			// Clears the triggered flag on start, then loads and re-evicts until the last
			// requested position falls inside the window, so it follows scrolling that happens
			// during the load. A stop returns at once, leaving mnSubThumbThreadRunning set until
			// stopThumbThreads or resetSubThumbnailTread clears it.
			mnSubThumbThreadRunning = true;
			mnSubThumbThreadTriggered = false;

			while (true) {
				onSubThumbThread();
		
				if (mStopThread || mbSlideDeleting)
					return;

				// The loop ends once the latest position requested by getView is inside the
				// window; otherwise the direction is re-decided and the window shifts again toward
				// it.
				if (mnLastRequestedPos >= mnFirstValidThumbPos && mnLastRequestedPos <= mnLastValidThumbPos) {
					break;
				} else {
					mbSubThumbLast = mnLastRequestedPos > mnLastValidThumbPos ? true : false;
					releaseLoadedBitmap(mnLastRequestedPos);
				}
			}
			
			mnSubThumbThreadRunning = false;
		}
	}
	
	class TemplateSlideAdapter extends BaseAdapter {
		/**
		 * Keeps three parallel lists indexed by grid position: items, check flags (0 or 1) and
		 * bitmaps. Every add, insert or remove touches all three so they stay aligned.
		 */
		private Context maincon;
		int picture;
		private ArrayList<SubItemFolderData> arMySlideItems;
		private ArrayList<String> arGpDisplay;
		private ArrayList<Integer> arChecked;
		private ArrayList<Bitmap> arBitmaps;
		private int mnLastBmpAddedIdx = -1;
		
		private int mcell_width;
		private int mcell_height;
		private int mdisplay_width;
		private int mPageType;
		private float mDensity;
		
		public TemplateSlideAdapter(Context context, int type, int width, float density) {
			maincon = context;
			mPageType = type;
			mdisplay_width = width;
			mDensity = density;
			// Cell size: 720 px wide gives 360 x 198 and 1280 px wide gives 426 x 297, truncated.
			if (mdisplay_width < 1024) {
				mcell_width = (int)(mdisplay_width * 0.5f);
				mcell_height = (int)(mdisplay_width * 0.27604166f);
			} else {
				mcell_width = (int)(mdisplay_width * 0.33333334f);
				mcell_height = (int)(mdisplay_width * 0.23203126f);
			}
			arMySlideItems = new ArrayList<SubItemFolderData>();
			arChecked = new ArrayList<Integer>();
			arBitmaps = new ArrayList<Bitmap>();
		}

		public void addSubItem() {
			if (arBitmaps != null)
				arBitmaps.add(null);
			if (arChecked != null)
				arChecked.add(0);
		}
		
		public void addItem(SubItemFolderData item) {
			arMySlideItems.add(item);
			addSubItem();
		}
		
		public int getCount() {
			return arMySlideItems.size();
		}

		public Object getItem(int position) {
			return position < 0 || (arMySlideItems == null) || (position >= arMySlideItems.size()) ? null : arMySlideItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public void insertItemAt(int idx, Object item) {
			// An out-of-range index appends, and the bitmap and check lists apply the same rule,
			// so the three lists stay aligned.
			if (arMySlideItems != null) {
				if (idx >= 0 && idx < arMySlideItems.size())
					arMySlideItems.add(idx, (SubItemFolderData)item);
				else
					arMySlideItems.add((SubItemFolderData)item);
			}

			insertBitmapAt(idx, null);
			insertCheckedAt(idx, 0);
		}
		
		public void removeItemAt(int idx) {
			if (arMySlideItems != null && idx >= 0 && idx < arMySlideItems.size()) {
				arMySlideItems.remove(idx);
			}
			
			removeBitmapAt(idx);
			removeCheckedAt(idx);
		}

    	public void addGpDisplayString(String sDsp) {
    		arGpDisplay.add(sDsp);
    	}
    	
    	public String getGpDisplayStringAt(int idx) {
    		return (idx < 0 || idx >= arGpDisplay.size()) ? null : arGpDisplay.get(idx);
    	}
    	
		public int getCurAddedBmpSize() {
			// One past the last index passed to setBitmapAt, null stores included; MakeThumbnail
			// starts there.
			return mnLastBmpAddedIdx + 1;
		}

		public Bitmap getBitmapAt(int idx) {
			return (idx < 0 || idx >= arBitmaps.size()) ? null : arBitmaps.get(idx);
		}
		
		public void setBitmapAt(int idx, Bitmap bmp) {
    		if (idx >= 0 && idx < arBitmaps.size()) {
    			arBitmaps.set(idx, bmp);
    			mnLastBmpAddedIdx = idx;
    		}
		}
		
		public void insertBitmapAt(int idx, Bitmap bmp) {
			if (idx >= 0 && idx < arBitmaps.size())
				arBitmaps.add(idx, bmp);
			else
				arBitmaps.add(bmp);
		}
		
		public Bitmap removeBitmapAt(int idx) {
			return (idx < 0 || idx >= arBitmaps.size()) ? null : arBitmaps.remove(idx);
		}
		
		public int getCheckedAt(int idx) {
			return (idx < 0 || idx >= arChecked.size()) ? 0 : arChecked.get(idx);
		}
		
		public void setCheckedAt(int idx, int value) {
    		if (idx >= 0 && idx < arChecked.size())
    		  arChecked.set(idx, value);
		}
		
		public void insertCheckedAt(int idx, int value) {
			if (idx >= 0 && idx < arChecked.size())
				arChecked.add(idx, value);
			else
				arChecked.add(value);
		}
		
		public void removeCheckedAt(int idx) {
    		if (idx >= 0 && idx < arChecked.size())
    		  arChecked.remove(idx);
		}
		
		public void releaseAdapter() {
			// Empties the lists and recycles every held bitmap; the adapter is left empty and
			// callers replace it.
			if (arMySlideItems != null)
			  arMySlideItems.clear();
			if (arGpDisplay != null)
				arGpDisplay.clear();
			if (arChecked != null)
			  arChecked.clear();
			
			if (arBitmaps != null) {
				for (int i = 0; i < arBitmaps.size(); i++) {
					Bitmap bmp = arBitmaps.get(i);
					if (bmp != null) {
						bmp.recycle();
						bmp = null;
					}
				}
				arBitmaps.clear();
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
		
			// convertView is reused only when it is the same kind (folder or slide) as the item.
			int nFolderidx = position;
			
			SubItemFolderData data = (SubItemFolderData)(arMySlideItems.get(position));
			boolean bFolderCheck = data.nIsFolder == 1 ? true : false;
			GridItemView giv = null;
			if (convertView != null)
			  giv = (GridItemView)convertView;
			
			if (giv == null || giv.isMySlideFolder() != bFolderCheck) {
				giv = new GridItemView(maincon, mPageType, mdisplay_width, mDensity, 
						mcell_width, mcell_height, bFolderCheck, nFolderidx);
			} else {
				if (data.nIsFolder == 1)
				  giv.setFolderIdx(nFolderidx);
			}
			
			// Padding cells stay in the grid to fill rows but are drawn invisible.
			if (data.nTemplateGroup == 998 || data.nTemplateType == 998) {
				giv.setVisibility(View.INVISIBLE);
	    		return giv;
	    	}
	    	else 
	    		giv.setVisibility(View.VISIBLE);

			String sTitle = YouFrameUtils.convertXmlString(data.strTemplateFileName);
			giv.setTitle(sTitle);
			
			if (data.nIsFolder != 1) {
				// Slide bitmaps go through getValidBitmap, which also drives the loaded window;
				// folders decode the icon on each bind.
				giv.setThumbnailBitmap(getValidBitmap(position));
			} else {
				Bitmap bmpFolder = BitmapFactory.decodeResource(getResources(), R.drawable.icon_slide_folder);
				giv.setThumbnailBitmap(bmpFolder);
			}

			if (data.nIsFolder != 1) {
				giv.setStepInfo(data.nTemplateSteps);
			} else {
				giv.setSlideNumber(data.nSlideCnt);
			}
				
			giv.setChecked(getCheckedAt(position) == 1);
			
			// The position becomes the view id, so the handlers and click code find this cell with
			// findViewById(position).
			giv.setId(position);
			
			return giv;
		}
	}
}
