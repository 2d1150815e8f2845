/*
 * Shows the playlists stored on a connected frame device and lets the user open, create, select or
 * delete them; one activity serves three page types chosen by the "PageType" extra: list, edit and
 * schedule selection. The list page reads PlaylistList.xml through m_ParsingHandler, and the edit
 * and selection pages receive the items in the launching intent. Opening or deleting a playlist
 * goes through the shared SocketClientThread. Its SocketCallback turns replies into mSocketHandler
 * messages, which end in doCompleteSocketJob. Items live in two lists that must stay in step,
 * marPlItems and the PlayListAdapter, and they travel between pages as intent extras and activity
 * results.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.data.PlaylistListItem;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.TemplateListItemData;
import com.jallabex.youframeeditor.data.ViewerFileData;
import com.jallabex.youframeeditor.data.ViewerTmpltHelper;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.parser.PlaylistListParser;
import com.jallabex.youframeeditor.parser.TemplatePlayListItemXMLParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameDefine;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The same class is started again with PG_PL_MGMT_PL_EDIT from OnSubMenu(2). Removed IDs come back
 * through onActivityResult.
 */
public class PlayListManagementActivity extends Activity {
	public static final String TAG = PlayListManagementActivity.class.getSimpleName();
	
	/**
	 * Selects the layout, the row layout, the click behaviour and the result extras. It is set
	 * once in onCreate from the "PageType" extra.
	 */
	private int mPageType = 0;
	
	private ListView mListView = null;
	private PlayListAdapter mAdapter = null;
	/**
	 * True while items are being appended to the adapter. While it is set, message 2 on
	 * m_ParsingHandler does not call notifyDataSetChanged.
	 */
	private boolean mbAdapterAdding = false;
	
	/**
	 * Holds the same items in the same order as mAdapter. applyRemovedItems and
	 * applyNewlySavedPlaylist pair index i of one list with index i of the other.
	 */
	private ArrayList<PlaylistListItem> marPlItems = null; //PlaylistListItem
	private PlaylistListParser mPlaylistListParser = null;
	/**
	 * On the edit page, this collects the IDs the device confirmed as deleted, which go back to
	 * the caller. On the list page, it holds those returned IDs until applyRemovedItems uses them
	 * up.
	 */
	private ArrayList<String> marRemovedPlId;
	/**
	 * Playlists returned by the slide page through onActivityResult. applyNewlySavedPlaylist
	 * merges them into the list.
	 */
	private ArrayList<PlaylistListItem> marNewlySavedPl;
	/**
	 * Per-row check flags (0 or 1), saved in onPause and restored in onCreate so edit-page
	 * selections survive re-creation.
	 */
	private ArrayList<Integer> marChecked;
	
	/**
	 * Row index last picked on the list or schedule page. -1 means none, and the schedule page
	 * returns it as "SelPlIndex".
	 */
	private int mnLastSelPlIdx = -1;
	
	private String mSelectedPlId = "";
	private String mSelectedPlTitle = "";
	
	private SocketClientThread mSocketThread 	= null;
	private SocketCallback mSocketCB 			= null;
	private boolean mSocketReady 				= false;
	
	private String 	msIPAddress = "";
	private int 	mnPort 		= 0;
	private boolean mbNetErrorClose = false;
	
	/**
	 * Tells doSocketPendingJob which request to send: SOCK_WAIT_PL_ITEM fetches one playlist,
	 * SOCK_WAIT_PL_EDIT deletes the checked ones, and 0 sends nothing.
	 */
	private int mnSocketWaitMode = 0;
	/**
	 * Download counters filled by onDownloadProgress. doProgressSocketJob treats pos == max as
	 * finished.
	 */
	private int mnProgPos = 0;
	private int mnProgMax = 0;
	
	/**
	 * ID reported by the device as currently playing. getView highlights the row whose ID equals
	 * it.
	 */
	private String mPlayingPlaylistId = "";
	/**
	 * Set when onResume claims the socket to ask for the playing ID. Message 8 releases the claim
	 * only if this flag is set.
	 */
	private boolean mbPlIdCheckOnResume = false;
	
	/**
	 * Blocks a second delete request while one is in flight. doCompleteSocketJob clears it, and so
	 * does removeSelectedItems when nothing is checked.
	 */
	private boolean mbRemoveRequesting = false;
	
	/**
	 * 1 makes the schedule page offer only the sleep-mode and photo-frame entries. 0 lets it parse
	 * the playlist file after the sleep-mode entry.
	 */
	private int mnPhotoFrame = 0;
	
	private int mnWidth;
	/**
	 * Decides whether getCurrentVlaue scales against 1920 or 1080, and which axis the side bar and
	 * back-swipe use.
	 */
	private boolean mbLandscape = false;
	private float mfDensity = 1.0f;
	
	/**
	 * Reads the page setup from the intent, connects or reattaches the socket, sizes the UI for
	 * the current rotation, and then fills the adapter. The fill comes from the bundle, or from
	 * the XML file through the parsing handler when the list page arrives without items.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity as the active one in the shared SlideTagManager. onResume does
		// this again when the activity returns to the front.
		SlideTagManager.getInstance().mActiveActivity = this;
		
		Intent intent = getIntent();
		Bundle bdl = intent.getExtras();
		
		// Both extras default to 0 when absent. A PageType of 0 matches none of the branches below
		// unless it equals one of the page constants.
		mPageType = intent.getIntExtra("PageType", 0);
		mnPhotoFrame = intent.getIntExtra("PhotoFrameMode", 0);
		
		// These four lists are null on a first start, except for items passed by the caller. After
		// onPause they hold the state that was written back into this intent.
		marRemovedPlId 	= bdl.getStringArrayList("RemovedPlaylist");
		marNewlySavedPl	= bdl.getParcelableArrayList("NewlySavedPlList");
		marPlItems 		= bdl.getParcelableArrayList("PlaylistItem");
		marChecked 		= bdl.getIntegerArrayList("Checked");
		
		// The server address saved by earlier sessions, or cleared by onErrorOccur.
		// startSocketThread uses it when no shared socket thread exists yet.
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
		msIPAddress = pref.getString("ServerIp", "");
		mnPort 		= pref.getInt("ServerPort", 0);
		// The result is ignored here. The call only makes sure a socket thread exists and carries
		// this activity's callback.
		startSocketThread();
		
		int nLanguage = pref.getInt("LanguageCode", 0);
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), nLanguage);
		
		Display display = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		mfDensity = metrics.density;
		mnWidth  	= metrics.widthPixels;
		
		// getRealRotation returns 1 or 3 for landscape and 2 or 4 for portrait. Any other value
		// leaves mbLandscape at false, so the portrait layout is used.
		int nAngle = YouFrameUtils.getRealRotation(display.getRotation(), getResources().getConfiguration());
		if(nAngle == 1 || nAngle == 3) {
			mbLandscape = true;
		} else if (nAngle == 2 || nAngle == 4) {
			mbLandscape = false;
		}
		
		// Keeping the screen on is the default when the preference has never been written.
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		if(bAutoLockDisable) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		// The edit page relies on the caller passing PlaylistItem. It never parses the XML file
		// itself.
		if (mPageType == YouFrameDefine.PG_PL_MGMT_PL_EDIT) {
			setContentView(R.layout.playlist_mgmt_edit);
			
			ViewUI();
			topBtnTouchEvent();

			// The adapter starts each row unchecked. The saved check flags are then copied onto
			// rows that still exist; if there are fewer flags than rows, the extra rows stay
			// unchecked.
			mAdapter = new PlayListAdapter(this);
			mbAdapterAdding = true;
			if(marPlItems != null) {
				for (int i = 0; i < marPlItems.size(); i++) {
					mAdapter.addItem(marPlItems.get(i));
				}
				
				// The flags are matched by position only. Example: 5 items and 3 saved flags
				// restore rows 0–2, and rows 3–4 stay 0.
				if(marChecked != null) {
					for (int i = 0; i < mAdapter.getCount(); i++) {
						if(i < marChecked.size()) {
							mAdapter.setCheckedAt(i, marChecked.get(i));
						}
					}
				}
			}
			
			mbAdapterAdding = false;
		} else if (mPageType == YouFrameDefine.PG_PL_MGMT_PL_LIST || mPageType == YouFrameDefine.PG_SCHEDULE_SEL_PL){
			setContentView(R.layout.playlist_mgmt);
			
			ViewUI();
			topBtnTouchEvent();

			mAdapter = new PlayListAdapter(this);
			
			// With no items from the caller, the busy dialog is shown and message 1 is posted.
			// That message posts 101 after 100 ms, and 101 runs startParsing, which fills both
			// marPlItems and mAdapter.
			if (marPlItems == null) {
				marPlItems = new ArrayList<PlaylistListItem>();
				
				m_BusyUiHandler.sendEmptyMessage(1);
				m_ParsingHandler.sendEmptyMessage(1);
			} else if(marPlItems != null){
				mbAdapterAdding = true;
				if(marPlItems != null) {
					for (int i = 0; i < marPlItems.size(); i++) {
						mAdapter.addItem(marPlItems.get(i));
					}
				}
				
				mbAdapterAdding = false;
			}
		}
		
		onTouchEvent();
		
		// The list view is looked up after setContentView, so ViewUI and topBtnTouchEvent above
		// must not touch it.
		mListView = (ListView)findViewById(R.id.plmgmt_list);
		mListView.setAdapter(mAdapter);
		// The row click depends on the page. The list page fetches the playlist from the device
		// before opening it. The edit page toggles the checkbox. The selection page returns the
		// chosen row at once.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mAdapter.notifyDataSetChanged();

				// The busy dialog stays until message 9 or 10. If the socket is not ready yet,
				// startSocketThread returns false and no request is posted here.
				if(mPageType == YouFrameDefine.PG_PL_MGMT_PL_LIST) {
					mnLastSelPlIdx = position;
					mSelectedPlId = marPlItems.get(position).strPlayListID;
					mSelectedPlTitle = marPlItems.get(position).strPlayListName;
					
					m_BusyUiHandler.sendEmptyMessage(1);
					
					mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_PL_ITEM;
					if(startSocketThread()) {
						mSocketHandler.sendEmptyMessage(1);
					}
				} else if(mPageType == YouFrameDefine.PG_PL_MGMT_PL_EDIT) {
					if(view != null) {
						ImageView iv = (ImageView)view.findViewById(R.id.img_check);
						if(iv != null) {
							int nChecked = mAdapter.getCheckedAt(position);
							if(nChecked == 0) {
								nChecked = 1;
							} else {
								nChecked = 0;
							}
							
							iv.setImageResource(nChecked == 0 ? R.drawable.checkbox_n : R.drawable.checkbox_s);
							mAdapter.setCheckedAt(position, nChecked);
						}
					}
				} else if(mPageType == YouFrameDefine.PG_SCHEDULE_SEL_PL) {
					mnLastSelPlIdx = position;
					mSelectedPlId = marPlItems.get(position).strPlayListID;
					mSelectedPlTitle = marPlItems.get(position).strPlayListName;
					
					mbActivityOut = true;
					doFinish();
				}
			}
		});
	}
	
	/**
	 * Frees the parser and the row bitmaps. It clears the shared item list only when the list page
	 * is really exiting, because the list may still be needed in the intent for re-creation.
	 */
	@Override
	protected void onDestroy() {
		if(mPlaylistListParser != null) {
			mPlaylistListParser.releaseParser();
			mPlaylistListParser = null;
		}
		
		int nIdx = 0;
		if(mAdapter != null) {
			nIdx = mAdapter.getCount();
		}
			
		// This works because getView sets each row view's id to its position, so findViewById(i)
		// returns row i if it is still attached.
		for (int i = 0; i < nIdx; i++) {
			View giv = mListView.findViewById(i);
			if(giv != null) {
				YouFrameUtils.recursiveRecycle(giv);
			}
		}
		
		YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
		
		// mbActivityOut separates leaving the page from a system destroy. On a system destroy the
		// items must survive in the intent saved by onPause.
		if(mPageType == YouFrameDefine.PG_PL_MGMT_PL_LIST && mbActivityOut) {
			if(marPlItems != null) {
				marPlItems.clear();
			}
		}
		
		if(mAdapter != null) {
			mAdapter.releaseAdapter();
		}
		
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Dismisses the busy dialog and pauses message handling. It then writes the current lists and
	 * check flags back into the launching intent's extras, so onCreate can restore them.
	 */
	@Override
	protected void onPause() {
		if(mBusyUiDlg != null) {
			mBusyUiDlg.dismiss();
			mBusyUiDlg = null;
		}
		
		// While this is true, m_ParsingHandler drops every message, and mSocketHandler drops every
		// message except 10.
		mStopThread = true;
		
		Intent intent = getIntent();
		if(marPlItems != null) {
			if(marChecked != null) {
				marChecked.clear();
				marChecked = null;
			}
			
			// Check flags are rebuilt from the adapter. Edits made by tapping rows are therefore
			// captured even though marChecked was not updated at the time.
			marChecked = new ArrayList<Integer>();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				marChecked.add(Integer.valueOf(mAdapter.getCheckedAt(i)));
			}
			
			Bundle bdl = intent.getExtras();
			if(marRemovedPlId != null) {
				bdl.putStringArrayList("RemovedPlaylist", marRemovedPlId);
			}
			
			if(marNewlySavedPl != null) {
				bdl.putParcelableArrayList("NewlySavedPlList", marNewlySavedPl);
			}
			
			if(marPlItems != null) {
				bdl.putParcelableArrayList("PlaylistItem", marPlItems);
			}
			
			if(marChecked != null) {
				bdl.putIntegerArrayList("Checked", marChecked);
			}
			
			intent.putExtras(bdl);
		}
		
		super.onPause();
	}
	
	/**
	 * Re-enables message handling and re-binds this activity's callback to the current shared
	 * socket thread, which another page may have replaced.
	 */
	@Override
	protected void onResume() {
		mStopThread = false;
		SlideTagManager.getInstance().mActiveActivity = this;
		
		if(mSocketCB != null) {
			mSocketThread = SocketClientThread.getDefaultSocketThread();
			if(mSocketThread != null) {
				mSocketThread.setCallBack(mSocketCB);
			}
		}
		
		// Single-socket devices need the channel claimed before use. If no other page holds it,
		// state 4 requests the playing playlist ID. The reply arrives as message 8, which releases
		// the claim and refreshes the highlight.
		if (mSocketThread != null && !mSocketThread.isSupportMultipleSocket()) {
			if(!mSocketThread.isUsingSocketInActivity()) {
				mbPlIdCheckOnResume = true;
				mSocketThread.setUsingSocketInActivity(true);
				mSocketThread.setThreadStateReqPlId(4);
			}
		}
	    super.onResume();
	}
	
	/**
	 * Same result as doFinish, but the platform does the finishing. returnData must run before
	 * super, because the result is set before the activity closes.
	 */
	@Override
	public void onBackPressed(){
		mbActivityOut = true;
		
		returnData();
        super.onBackPressed();
        overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
    }
	
	/**
	 * Always returns the possibly changed server address and the network-error flag. The edit page
	 * adds items and removed IDs only when something was removed. The selection page adds the
	 * chosen index and the items. The check flags are dropped after the result is set.
	 */
	public void returnData(){
        Intent intent = new Intent();
		
		intent.putExtra("ServerIp", msIPAddress);
		intent.putExtra("ServerPort", mnPort);
		intent.putExtra("NetErrorClose", mbNetErrorClose);
		
		// An edit page where nothing was deleted returns no PlaylistItem. The list page then sees
		// a null RemovedPlaylist and keeps its list.
		if(mPageType == YouFrameDefine.PG_PL_MGMT_PL_EDIT && marRemovedPlId != null && marRemovedPlId.size() > 0) {
			Bundle bdl = new Bundle();
			bdl.putParcelableArrayList("PlaylistItem", marPlItems);
			bdl.putStringArrayList("RemovedPlaylist", marRemovedPlId);
			intent.putExtras(bdl);
		} else if(mPageType == YouFrameDefine.PG_SCHEDULE_SEL_PL) {
			intent.putExtra("SelPlIndex", mnLastSelPlIdx);
			
			Bundle bdl = new Bundle();
			bdl.putParcelableArrayList("PlaylistItem", marPlItems);
			intent.putExtras(bdl);
		}
		
		setResult(Activity.RESULT_OK, intent);
		 if(marChecked != null) {
			marChecked.clear();
			marChecked = null;
		 }
    }
	
	/**
	 * Set just before any deliberate finish. onDestroy reads it.
	 */
	private boolean mbActivityOut = false;
	/**
	 * Closes the page when a touch on the back button is released far enough along the side bar
	 * axis. The listener returns false, so the button's normal click handling still runs.
	 */
	public void onTouchEvent(){
		Button backBtn = (Button)findViewById(R.id.btn_back);
		backBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The side bar thickness is the scaled 112 units, for example 112 px on a
				// 1080-wide portrait screen. The close threshold is then 224 px.
				int deviceW = mnWidth;
				int nWidth 	= getCurrentVlaue(112, deviceW);
				int nHeight = (int)(1.00f*nWidth);
				
				int action = event.getAction();
			    switch (action) {
			    	// releasing beyond twice the side bar size closes the page
			    	case MotionEvent.ACTION_UP:
			    		float end_x = event.getX();
			    		float end_y = event.getY();
				    	
				    	if(mbLandscape && end_x >= (nWidth * 2)) {
							mbActivityOut = true;
							doFinish();
				    	} else if(!mbLandscape && end_y >= (nHeight * 2)) {
							mbActivityOut = true;
							doFinish();
				    	}
				    	
						break;
			    }
				
				return false;
			}
		});
	}
	
	/**
	 * Sets the result and then finishes with the slide-out animation for the current orientation.
	 */
	public void doFinish() {
		returnData();
		
		finish();
		overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
	}
	/**
	 * Click handler for buttons bound by the layout. Trash and select-all reuse the same paths as
	 * the touch listeners in topBtnTouchEvent.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				mbActivityOut = true;
				doFinish();
				break;
			case R.id.btn_trashcan :
				removeSelectedItems();
				break;
			case R.id.btn_select_all :
				selectDeselectAllItems();
				break;
		}
	}
	
	/**
	 * The single busy dialog. It is shown by message 1, dismissed by message 2, and dismissed in
	 * onPause.
	 */
	private TransparentProgressDlg mBusyUiDlg;
	/**
	 * Handles message 1 to show and message 2 to dismiss the busy dialog. Any other value is
	 * ignored. Showing twice without dismissing replaces the reference to the first dialog.
	 */
	private Handler m_BusyUiHandler = new Handler() {
		public void handleMessage(Message msg) { 
			if(msg.what == 1){
				mBusyUiDlg = TransparentProgressDlg.show(R.style.style_trans_prog_dlg, PlayListManagementActivity.this, "", "", true, true, new DialogInterface.OnCancelListener() {
		        	@Override
					public void onCancel(DialogInterface dialog) {
					}
		        });
			} else if(msg.what == 2) {
				if(mBusyUiDlg != null) {
					mBusyUiDlg.dismiss();
					mBusyUiDlg = null;
				}
			}
		}
	};
	
	/**
	 * Declared only for ParsingThread. The message path below calls startParsing directly on the
	 * handler's thread.
	 */
	private ParsingThread mParseThread = null;
	private boolean mStopThread = false;
	private boolean mThreadCompleted = false;
	
	/**
	 * Message 1 delays parsing by 100 ms (via 101), 2 refreshes the list unless items are being
	 * added, 5 marks the load finished, and 101 runs startParsing.
	 */
	private Handler m_ParsingHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(mStopThread) {
				return;
			}
			
			// Resetting mStopThread here has no effect, because the earlier check already returned
			// when it was true.
			if(msg.what == 1) {
				mStopThread = false;
				m_ParsingHandler.sendEmptyMessageDelayed(101, 100);
            } else if(msg.what == 2) {
            	if(!mbAdapterAdding) {
	            	if(mAdapter != null) {
	            		mAdapter.notifyDataSetChanged();
	            	}
            	}
            } else if(msg.what == 5) {
            	mThreadCompleted = true;
            } else if(msg.what == 101){
				startParsing();
			}
		}
	};
	
	/**
	 * Results from the edit page, the slide page and the device picker all carry the server
	 * address. A network-error close in any of them closes this page too, so the chain of pages
	 * unwinds back to the start.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null) {
			switch (requestCode) {
				case YouFrameDefine.PG_PL_MGMT_PL_EDIT:
				case YouFrameDefine.PG_PL_MGMT_SL_LIST:
				// Request code used by popNetworkConnectDlg when it opens YouFrameSelectActivity.
				// Only the server fields are read for it.
				case 1794:
					msIPAddress = data.getStringExtra("ServerIp");
					mnPort = data.getIntExtra("ServerPort", mnPort);
					mbNetErrorClose = data.getBooleanExtra("NetErrorClose", false);
					
					if(mbNetErrorClose){
						mbActivityOut = true;
						doFinish();
						
						break;
					}
					
					// The edit page returns the deleted IDs. removeSelectedItems on the list page
					// then passes them to applyRemovedItems, which drops the matching rows.
					if(requestCode == YouFrameDefine.PG_PL_MGMT_PL_EDIT) {
						marRemovedPlId = data.getExtras().getStringArrayList("RemovedPlaylist");
						
						if(marRemovedPlId != null && marRemovedPlId.size() > 0) {
							removeSelectedItems();
						}
					} else if(requestCode == YouFrameDefine.PG_PL_MGMT_SL_LIST) {
						marNewlySavedPl = data.getExtras().getParcelableArrayList("NewlySavedPlList");
						
						if(marNewlySavedPl != null && marNewlySavedPl.size() > 0) {
							applyNewlySavedPlaylist();
						}
					}
					
					break;
			}
		}
	}
	
	/**
	 * Sizes the side bar, top bar, title and page buttons from design units scaled by
	 * getCurrentVlaue. Every size is derived from the scaled 112-unit side bar width. Example: on
	 * a 1080-wide portrait screen nWidth is 112, so nTopTitleMargin is 112 × 0.5625 = 63.
	 */
	public void ViewUI() {
		int deviceW = mnWidth;
		int nWidth 	= getCurrentVlaue(112, deviceW);
		int nHeight = (int)(1.00f*nWidth);
		int nEditTopMargin   	= (int)(0.2857143f*nWidth);
		int nEditWidthHeight 	= getCurrentVlaue(108, deviceW);
		int nEditMargneRight 	= getCurrentVlaue(31, deviceW);
		int nSubMenuWidthHeight = (int)(0.97321427f*nWidth);
		int nSubMenuLeftMargin	= getCurrentVlaue(30, deviceW);
		int nTopTitleLeftMargin;
		int nTopTitleMargin;
		int nTopBarHeight;
		int nTopBarMargin;
		int nListMargin;
		int nListMidHeight;
		
		// Used as the width of the edit or remove button background and as half the height of its
		// touch range.
		int nBtnMenuHeight = (int)(0.96428573f*nWidth);
		
		// Both branches produce the same values. Only the order of the assignments differs, so
		// orientation matters here only through getCurrentVlaue's base width.
		if(mbLandscape) {
			nTopTitleLeftMargin = getCurrentVlaue(54, deviceW);
			nWidth 	= getCurrentVlaue(112, deviceW);
			nTopTitleMargin = (int)(nWidth*0.5625f);
			nTopBarHeight  	= (int)(nWidth*0.44642857f);
			nTopBarMargin  	= (int)(nWidth*1.5357143f);
			nListMargin    	= (int)(nWidth*0.95535713f);
			nListMidHeight 	= (int)(nWidth*0.17857143f);
		} else {
			nTopTitleMargin = (int)(nWidth*0.5625f);
			nTopTitleLeftMargin = getCurrentVlaue(54, deviceW);
			nWidth 	= getCurrentVlaue(112, deviceW);
			nHeight = (int)(1.00f*nWidth);
			nTopBarHeight   = (int)(nWidth*0.44642857f);
			nTopBarMargin   = (int)(nWidth*1.5357143f);
			nListMargin     = (int)(nWidth*0.95535713f);
			nListMidHeight  = (int)(nWidth*0.17857143f);
		}
		
		// The side bar spans the short edge. In landscape it is nWidth wide, and in portrait it is
		// nHeight tall.
		FrameLayout fLayout = (FrameLayout)findViewById(R.id.silde_side_bar);
    	FrameLayout.LayoutParams floPrmsSideBar = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
    	if(mbLandscape) {
    		floPrmsSideBar.width = nWidth;
    	} else {
    		floPrmsSideBar.height = nHeight;
    	}
    	
		fLayout.setLayoutParams(floPrmsSideBar);
		
		fLayout = (FrameLayout)findViewById(R.id.lo_top_bar_pd);
		fLayout.setPadding(0, 0, 0, 0);
		fLayout = (FrameLayout)findViewById(R.id.lo_top_bar_bg);
		FrameLayout.LayoutParams floPrms_TopBar = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
		floPrms_TopBar.height = nTopBarMargin;
		fLayout.setLayoutParams(floPrms_TopBar);
		
		fLayout = (FrameLayout)findViewById(R.id.lo_title_bar_pd);
		fLayout.setPadding(nTopTitleLeftMargin, nTopTitleMargin, 0, 0);
		fLayout = (FrameLayout)findViewById(R.id.lo_title_bar_bg);
		FrameLayout.LayoutParams floPrmsNumberBar = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
		floPrmsNumberBar.height = nTopBarHeight;
		// The title takes what is left after four buttons and five margins. Example: at 1080 wide,
		// 1080 − (108 × 4 + 30 × 5) = 498 px.
		floPrmsNumberBar.width = mnWidth - (nEditWidthHeight * 4 + nSubMenuLeftMargin * 5);
		fLayout.setLayoutParams(floPrmsNumberBar);
		
		TextView tv = (TextView)findViewById(R.id.textViewPlus_title1);
		// Text size in sp is 23.5% of the top bar height converted from pixels by the display
		// density.
		tv.setTextSize((float)(nTopBarMargin*0.235 / mfDensity));
		tv.setText(R.string.playlist);
		
		fLayout = (FrameLayout)findViewById(R.id.list_bar);
		// The list starts below the top bar plus a small gap, so the rows do not sit under the
		// header.
		fLayout.setPadding(0, nTopBarMargin + nListMidHeight, 0, 0);
		
		// The list page gets the new and edit buttons. The edit page gets select-all and remove.
		// The selection page gets neither, because only those two page types are handled.
		if (mPageType == YouFrameDefine.PG_PL_MGMT_PL_LIST) {
			fLayout = (FrameLayout)findViewById(R.id.new_btn_pd);
			fLayout.setPadding(0, 0, nEditWidthHeight + (nSubMenuLeftMargin *2), 0);
			fLayout = (FrameLayout)findViewById(R.id.new_btn_bg);
			FrameLayout.LayoutParams floNewBtnBg = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			floNewBtnBg.width = nSubMenuWidthHeight;
			floNewBtnBg.height = nSubMenuWidthHeight;
			fLayout.setLayoutParams(floNewBtnBg);
			
			fLayout = (FrameLayout)findViewById(R.id.new_btn_range_bg);
			FrameLayout.LayoutParams flofloNewBtnRangeBg = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			flofloNewBtnRangeBg.width = nSubMenuWidthHeight;
			flofloNewBtnRangeBg.height = nSubMenuWidthHeight * 2;
			fLayout.setLayoutParams(flofloNewBtnRangeBg);
			
			Button newBtnRange = (Button)findViewById(R.id.new_btn_range);
			newBtnRange.setWidth(nSubMenuWidthHeight);
			newBtnRange.setHeight(nSubMenuWidthHeight * 2);
			
			Button newBtn = (Button)findViewById(R.id.new_btn);
			newBtn.setWidth(nSubMenuWidthHeight);
			newBtn.setHeight(nSubMenuWidthHeight);
			
			fLayout = (FrameLayout)findViewById(R.id.edit_btn_range_bg);
			FrameLayout.LayoutParams floSelectAllRange = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			floSelectAllRange.width = nEditWidthHeight;
			floSelectAllRange.height = nBtnMenuHeight *2;
			fLayout.setLayoutParams(floSelectAllRange);
			
			Button selectAllbtnRange = (Button)findViewById(R.id.edit_btn_range);
			selectAllbtnRange.setWidth(nEditWidthHeight);
			selectAllbtnRange.setHeight(nEditWidthHeight *2);

			fLayout = (FrameLayout)findViewById(R.id.edit_btn_pd);
			fLayout.setPadding(0, nEditTopMargin, nEditMargneRight, 0);
			fLayout = (FrameLayout)findViewById(R.id.edit_btn_bg);
			FrameLayout.LayoutParams floprmsMeunuBtn = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			floprmsMeunuBtn.height = nEditWidthHeight;
			floprmsMeunuBtn.width = nBtnMenuHeight;
			fLayout.setLayoutParams(floprmsMeunuBtn);
		} else if (mPageType == YouFrameDefine.PG_PL_MGMT_PL_EDIT) {
			fLayout = (FrameLayout)findViewById(R.id.select_all_btn_pd);
			fLayout.setPadding(0, 0, nEditWidthHeight + (nSubMenuLeftMargin *2), 0);
			fLayout = (FrameLayout)findViewById(R.id.select_all_btn_bg);
			FrameLayout.LayoutParams floUpLoad = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			floUpLoad.width = nSubMenuWidthHeight;
			floUpLoad.height = nSubMenuWidthHeight;
			fLayout.setLayoutParams(floUpLoad);
			
			fLayout = (FrameLayout)findViewById(R.id.select_all_btn_range_bg);
			FrameLayout.LayoutParams floUpLoadRange = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			floUpLoadRange.width = nSubMenuWidthHeight;
			floUpLoadRange.height = nSubMenuWidthHeight * 2;
			fLayout.setLayoutParams(floUpLoadRange);
			
			Button selectSendBtn = (Button)findViewById(R.id.select_all_btn_range);
			selectSendBtn.setWidth(nSubMenuWidthHeight);
			selectSendBtn.setHeight(nSubMenuWidthHeight * 2);
			
			Button selectUpLoadBtn = (Button)findViewById(R.id.select_all_btn);
			selectUpLoadBtn.setWidth(nSubMenuWidthHeight);
			selectUpLoadBtn.setHeight(nSubMenuWidthHeight);
			
			fLayout = (FrameLayout)findViewById(R.id.remove_btn_range_bg);
			FrameLayout.LayoutParams floSelectAllRange = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			floSelectAllRange.width = nEditWidthHeight;
			floSelectAllRange.height = nBtnMenuHeight *2;
			fLayout.setLayoutParams(floSelectAllRange);
			
			Button selectAllbtnRange = (Button)findViewById(R.id.remove_btn_range);
			selectAllbtnRange.setWidth(nEditWidthHeight);
			selectAllbtnRange.setHeight(nEditWidthHeight *2);
			
			fLayout = (FrameLayout)findViewById(R.id.remove_btn_pd);
			fLayout.setPadding(0, nEditTopMargin, nEditMargneRight, 0);
			fLayout = (FrameLayout)findViewById(R.id.remove_btn_bg);
			FrameLayout.LayoutParams floprmsMeunuBtn = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			floprmsMeunuBtn.height = nEditWidthHeight;
			floprmsMeunuBtn.width = nBtnMenuHeight;
			fLayout.setLayoutParams(floprmsMeunuBtn);
		}
		
		onTouchEvent();
	}
	
	/**
	 * Binds the page buttons for the list and edit pages. Each touch range acts on ACTION_DOWN and
	 * restores the normal image on ACTION_UP. Returning false leaves the event to the button
	 * itself.
	 */
	public void topBtnTouchEvent() {
		if (mPageType == YouFrameDefine.PG_PL_MGMT_PL_LIST) {
			Button fLayout = (Button)findViewById(R.id.edit_btn_range);
			final Button editBtn = (Button)findViewById(R.id.edit_btn);
			editBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_n));
			fLayout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					// The edit page is opened at the moment of the press, not on release.
					if (action == MotionEvent.ACTION_DOWN) {
						editBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_s));
						OnSubMenu(2);
					} else if (action == MotionEvent.ACTION_UP) {
						editBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_n));
					}
					return false;
				}
			});
			
			Button fLayout1 = (Button)findViewById(R.id.new_btn_range);
			final Button newBtn = (Button)findViewById(R.id.new_btn);
			newBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.new_playlist_n));
			fLayout1.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						newBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.new_playlist_s));
						// A new playlist's ID is the current time as yyyyMMddHHmmss, which gives
						// 14 characters. getView needs that length to show a date and a slide
						// count.
						mSelectedPlId = (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date(System.currentTimeMillis()));
						mSelectedPlTitle = getString(R.string.new_playlist);
						
						OnSubMenu(1);
					} else if (action == MotionEvent.ACTION_UP) {
						newBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.new_playlist_n));
					}
					return false;
				}
			});
			
		} else if (mPageType == YouFrameDefine.PG_PL_MGMT_PL_EDIT) {
			// On the edit page, select-all and delete also fire on ACTION_DOWN. mOnClick reaches
			// the same methods by click.
			Button fLayout = (Button)findViewById(R.id.select_all_btn_range);
			final Button editBtn = (Button)findViewById(R.id.select_all_btn);
			editBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_all_n));
			fLayout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						editBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_all_s));
						selectDeselectAllItems();
					} else if (action == MotionEvent.ACTION_UP) {
						editBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_all_n));
					}
					return false;
				}
			});
			
			Button fLayout1 = (Button)findViewById(R.id.remove_btn_range);
			final Button removeBtn = (Button)findViewById(R.id.remove_btn);
			removeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_n));
			fLayout1.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						removeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_s));
						removeSelectedItems();
					} else if (action == MotionEvent.ACTION_UP) {
						removeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_n));
					}
					return false;
				}
			});
		} 
	}
	
	/**
	 * Scales a design value to this screen, with rounding. The base width is 1920 in landscape and
	 * 1080 in portrait. Example: 112 on a 720-wide portrait screen gives 112 × 720 / 1080 + 0.5 =
	 * 75.17, which becomes 75.
	 */
	public int getCurrentVlaue(int value, int deviceW){
		int nRet = 0;

		if(mbLandscape) {
			// value × deviceW is integer multiplication done before the float division. The + 0.5f
			// makes the int cast round to nearest instead of truncating.
			nRet = (int)(value*deviceW/1920f + 0.5f);
		} else {
			nRet = (int)(value*deviceW/1080f + 0.5f);
		}
		
		return nRet;
	}

	/**
	 * Fills marPlItems and the adapter together from PlaylistList.xml in storage, with extra
	 * entries on the selection page. It then refreshes the list, dismisses the busy dialog and
	 * posts completion.
	 */
	public void startParsing() {
		String sdCardPath = SlideTagManager.getInstance().getStoragePath();
		String path = sdCardPath + "/YouFrameDevice/PlayList/" + "PlaylistList.xml";
		
		mPlaylistListParser = new PlaylistListParser();
		
		// The playing ID is captured before the rows are added, so the first refresh already
		// highlights the right row.
		if(mSocketThread != null) {
			mPlayingPlaylistId = mSocketThread.getPlayingPlaylistId();
		}
		
		// Set so that a refresh arriving during the add loop is skipped. It is cleared on every
		// path by the assignment after the branches.
		mbAdapterAdding = true;
		if (mPageType == YouFrameDefine.PG_SCHEDULE_SEL_PL) {
			// If parsing fails, mbAdapterAdding is still cleared before message 2 below refreshes
			// the list.
			if(mSocketThread != null && mSocketThread.getMajorVersion() >= 1.51f) {
				// Devices at major version 1.51 or above get a sleep-mode row first, marked by the
				// 14-character ID of all 'f'. getView gives that ID its own icon and label.
				PlaylistListItem dummy = new PlaylistListItem("ffffffffffffff", getString(R.string.sleep_mode), "#ffff0000", 0);
				mAdapter.addItem(dummy);
				marPlItems.add(dummy);
				
				// In photo-frame mode, the list shows only the sleep-mode and photo-frame rows,
				// and the file is not parsed. The photo-frame row is marked by the all-'e' ID.
				if(mnPhotoFrame == 1) {
					PlaylistListItem dummy_photo = new PlaylistListItem("eeeeeeeeeeeeee", getString(R.string.photo_frame), "#3fff0000", 0);
					
					mAdapter.addItem(dummy_photo);
					marPlItems.add(dummy_photo);
					
					mbAdapterAdding = false;
				} else if(mnPhotoFrame == 0 && mPlaylistListParser.Parse(path)) {
					ArrayList<PlaylistListItem> arData = mPlaylistListParser.getPlayListItemDataList();
					
					for (int i = 0; i < arData.size(); i++) {
						PlaylistListItem data = arData.get(i);
						if(data != null) {
							mAdapter.addItem(data);
							marPlItems.add(data);
						}
					}
					
					mbAdapterAdding = false;
				}
			} else if(mPlaylistListParser.Parse(path)) {
				ArrayList<PlaylistListItem> arData = mPlaylistListParser.getPlayListItemDataList();
				
				for (int i = 0; i < arData.size(); i++) {
					PlaylistListItem data = arData.get(i);
					if(data != null) {
						mAdapter.addItem(data);
						marPlItems.add(data);
					}
				}
				
				mbAdapterAdding = false;
			}
		} else {
			// On the list page, a failed parse leaves the list empty. The completion messages are
			// still sent, so the busy dialog closes.
			if(mPlaylistListParser.Parse(path)) {
				ArrayList<PlaylistListItem> arData = mPlaylistListParser.getPlayListItemDataList();
				
				for (int i = 0; i < arData.size(); i++) {
					PlaylistListItem data = arData.get(i);
					if(data != null) {
						mAdapter.addItem(data);
						marPlItems.add(data);
					}
				}
				
				mbAdapterAdding = false;
			}
		}
		
		mbAdapterAdding = false;
		
		// Message 2 runs only after this method returns, when mbAdapterAdding is already false, so
		// the refresh is not skipped.
		m_ParsingHandler.sendEmptyMessage(2);
		m_BusyUiHandler.sendEmptyMessage(2);
		m_ParsingHandler.sendEmptyMessage(5);
	}
	
	/**
	 * Merges the playlists saved on the slide page. The one matching mSelectedPlId has its slide
	 * count updated in place in both lists and on its visible row. Any other entry is appended as
	 * a new row, so a newly created playlist shows up without a reparse.
	 */
	public void applyNewlySavedPlaylist() {
		mbAdapterAdding = true;
		
		PlaylistListItem dataNew = null;
		PlaylistListItem data = null;
		PlaylistListItem data2 = null;
		TextView tv;
		
		for (int i = 0; i < marNewlySavedPl.size(); i++) {
			dataNew = marNewlySavedPl.get(i);
			if(dataNew != null && dataNew.strPlayListID != null) {
				boolean bFound = false;
				
				// Only the currently selected ID is looked up. Any other returned ID is treated as
				// new, even if a row with that ID already exists.
				if(dataNew.strPlayListID.equals(mSelectedPlId)) {
					for (int j = 0; j < mAdapter.getCount(); j++) {
						data = (PlaylistListItem)mAdapter.getItem(j);
						if(data == null || data.strPlayListID == null) {
							continue;
						}
						
						if(data.strPlayListID.equals(mSelectedPlId)) {
							data.nTemplateCount = dataNew.nTemplateCount;
							
							// Uses the adapter's index j into marPlItems, which is correct only
							// while both lists hold the same items in the same order.
							data2 = marPlItems.get(j);
							if(data2 != null) {
								data2.nTemplateCount = dataNew.nTemplateCount;
							}
							
							// The visible row is updated directly through its position id. A row
							// that is off screen picks up the new count the next time getView
							// binds it.
							View view = mListView.findViewById(j);
							if(view != null) {
								tv = (TextView)view.findViewById(R.id.pl_text_ctn);
								if(tv != null) {
									String sCnt = "( " + data.nTemplateCount + " " + getResources().getString(R.string.slides) + " )";
									tv.setText(sCnt);
								}
							}
							
							bFound = true;
							break;
						}
					}
				}
				
				if(!bFound) {
					mAdapter.addItem(dataNew);
					marPlItems.add(dataNew);
				}
			}
		}
			
		mbAdapterAdding = false;
		
		m_ParsingHandler.sendEmptyMessage(2);
	}
	
	/**
	 * Runs startParsing on a new thread. The handler path above calls startParsing directly
	 * instead.
	 */
	class ParsingThread extends Thread {
		@Override
		public void run() {
			startParsing();
		}
	}

    /**
     * Opens the next page for a result. Types 0 and 1 open the slide page for the selected or
     * newly named playlist, with the type passed as "NewPlaylist". Type 2 opens this activity as
     * the edit page with the current items. Any other type leaves intent null.
     */
    private void OnSubMenu(int type){
    	Intent intent = null;
    	int nRequestCode = 0;
    	
    	switch(type) {
    		case 0 :
    		case 1 :
	    		intent 		= new Intent(getBaseContext(), PlayListMgmtSlideActivity.class);
	    		intent.putExtra("PlaylistId", mSelectedPlId);
	    		intent.putExtra("PlaylistTitle", mSelectedPlTitle);
	    		// The slide page tells an existing playlist (0) from a new one (1) by this value.
	    		intent.putExtra("NewPlaylist", type);
	    		intent.putExtra("PageType", YouFrameDefine.PG_PL_MGMT_SL_LIST);
	            
	    		nRequestCode = YouFrameDefine.PG_PL_MGMT_SL_LIST;
    			break;
    			
    		case 2 :
    			// The edit page gets the item list but no check flags, so every row starts
    			// unchecked.
    			intent 		= new Intent(getBaseContext(), PlayListManagementActivity.class);
	    		intent.putExtra("PageType", YouFrameDefine.PG_PL_MGMT_PL_EDIT);
	    		
	    		Bundle bdl = new Bundle();
	    		bdl.putParcelableArrayList("PlaylistItem", marPlItems);
	    		intent.putExtras(bdl);
	    		
	    		nRequestCode = YouFrameDefine.PG_PL_MGMT_PL_EDIT;
    			
    			break;
    	}
    	
    	// The request code equals the target page type. onActivityResult switches on it.
    	startActivityForResult(intent, nRequestCode);
    	overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in,
    							  R.anim.lefe_slide_out);
    }
	
    /**
     * Row adapter. It owns its own item list and a parallel list of 0/1 check flags, and addItem
     * grows both together, so they always have equal length.
     */
    class PlayListAdapter extends BaseAdapter {
        private Context maincon;
        private LayoutInflater Inflater;
        private ArrayList<PlaylistListItem>  arPlItems;
        private ArrayList<Integer> arChecked;
         
        public PlayListAdapter(Context context) {
            maincon = context;
            Inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            arPlItems = new ArrayList<PlaylistListItem>();
            arChecked = new ArrayList<Integer>();
        }
         
        /**
         * The item is stored by reference. Changing the item's fields therefore changes what the
         * row shows after the next refresh.
         */
        public void addItem(final PlaylistListItem item) {
        	arPlItems.add(item);
        	if(arChecked != null) {
        		arChecked.add(Integer.valueOf(0));
        	}
        }
         
        @Override
        public int getCount() {
        return arPlItems.size();
        }
         
        @Override
        public Object getItem(int position) {
            return arPlItems.get(position);
        }
         
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Returns 0 for any out-of-range index, so callers can probe without checking bounds.
         */
        public int getCheckedAt(int idx) { 
        	return (idx >= 0 && idx < arChecked.size()) ? arChecked.get(idx) : 0;
        }
        
        public void removeCheckedAt(int idx) { 
        	if(idx >= 0 && idx < arChecked.size()) {
	        	arChecked.remove(idx);
        	}
        }
        
        /**
         * Out-of-range indices are ignored, which is why onCreate can apply a longer saved list
         * without error.
         */
        public void setCheckedAt(int idx, int value) { 
        	if(idx >= 0 && idx < arChecked.size()) {
	        	arChecked.set(idx, value);
        	}
        }
        
        /**
         * Empties both lists but keeps the adapter object, which onDestroy calls just before
         * teardown.
         */
        public void releaseAdapter() {
        	if(arPlItems != null) {
        		arPlItems.clear();
        	}
        	
        	if(arChecked != null) {
        		arChecked.clear();
        	}
        }
        
        /**
         * Builds one row. The layout depends on the page type. The playing playlist gets the
         * selected background and label. The icon follows the playlist colour. The counts and the
         * date are read from the 14-character ID. On the edit page, the checkbox follows the flag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// A recycled view keeps the layout chosen when it was first inflated. This is fine
        	// because mPageType never changes within one activity.
        	if (convertView == null) {
            	int nLayout = R.layout.playlist_mgmt_li;
            	if(mPageType == YouFrameDefine.PG_PL_MGMT_PL_EDIT) {
            		nLayout = R.layout.playlist_mgmt_edit_li;
            	} else if(mPageType == YouFrameDefine.PG_PL_MGMT_PL_LIST || mPageType == YouFrameDefine.PG_SCHEDULE_SEL_PL) {
            		nLayout = R.layout.playlist_mgmt_li;
            	}
            	
                convertView = Inflater.inflate(nLayout, parent, false);
            }
            
        	PlaylistListItem data = arPlItems.get(position);
        	if (data != null) {
        		boolean bfocused = false;
        		
        		// Every row is compared with the playing ID, so a change of ID needs a full
        		// refresh, as messages 2 and 8 trigger.
        		if(mPlayingPlaylistId != null) {
        			bfocused = mPlayingPlaylistId.equals(data.strPlayListID);
        		}
        		
        		FrameLayout floBgSel = (FrameLayout)convertView.findViewById(R.id.flo_bg_sel);
            	if(floBgSel != null) {
            		floBgSel.setVisibility(bfocused ? View.VISIBLE : View.INVISIBLE);
            	}
            	
            	FrameLayout floBgDft = (FrameLayout)convertView.findViewById(R.id.flo_bg_dft);
            	if(floBgDft != null) {
            		floBgDft.setVisibility(bfocused ? View.INVISIBLE : View.VISIBLE);
            	}
            	
            	TextView floPlaying = (TextView)convertView.findViewById(R.id.flo_playing);
            	if(floPlaying != null) {
            		floPlaying.setVisibility(bfocused ? View.VISIBLE : View.INVISIBLE);
            	}
            	
            	// Rows whose colour matches none of the known colours, or whose ID is not 14
            	// characters long, keep the first icon.
            	int nId = YouFrameDefine.imgPlIcon[0];
            	
            	if(data.strPlayListID != null && data.strPlayListID.length() == 14) {
            		if(data.strPlayListID.equals("ffffffffffffff")) {
            			nId = R.drawable._400_sleepmode_icon;
            		} else if(data.strPlayListID.equals("eeeeeeeeeeeeee")) {
            			nId = R.drawable._400_photo_frame_icon02;
            		} else {
	            		// The colour is compared without regard to case against the first 20
	            		// entries of the palette, and the first match wins.
	            		for (int i = 0; i < 20; i++) {
	            			if(data.strPlayListColor != null) {
	            				if(data.strPlayListColor.equalsIgnoreCase(YouFrameDefine.playlistColorsText[i])) {
	            					nId = YouFrameDefine.imgPlIcon[i];
	            					break;
	            				}
	            			}
	            		}
            		}
            	}
            	
            	ImageView playlistImg = (ImageView)convertView.findViewById(R.id.pl_img);
            	if(playlistImg != null) {
            		playlistImg.setImageResource(nId);
            	}
            	
            	TextView playlistTxt = (TextView)convertView.findViewById(R.id.pl_text);
            	if(playlistTxt != null) {
            		playlistTxt.setText(data.strPlayListName);
            		playlistTxt.setSelected(true);
            	}
            	
            	// IDs of other lengths get no count or date, so a recycled view may still show
            	// text from an earlier row.
            	if(data.strPlayListID != null && data.strPlayListID.length() == 14) {
            		if(data.strPlayListID.equals("ffffffffffffff")) {
            			TextView playlistCtn = (TextView)convertView.findViewById(R.id.pl_text_ctn);
            			if (playlistCtn != null) {
            				playlistCtn.setText(R.string.display_off);
						}
            		} else if(data.strPlayListID.equals("eeeeeeeeeeeeee")) {
            			TextView playlistCtn = (TextView)convertView.findViewById(R.id.pl_text_ctn);
            			if (playlistCtn != null) {
            				playlistCtn.setText(R.string.photo_frame);
						}
            		} else {
	            		String sCnt = "( " + data.nTemplateCount +" " + maincon.getResources().getString(R.string.slides) + " )";
	            		TextView playlistCtn = (TextView)convertView.findViewById(R.id.pl_text_ctn);
	            		if(playlistCtn != null) {
	            			playlistCtn.setText(sCnt);
	            		}
	            		
	            		// Reads the ID's yyyyMMddHHmmss layout. Characters 4–5 give the month, 6–7
	            		// the day and 0–3 the year, so "YYYYMMDDhhmmss" is shown as "MM/DD/YYYY".
	            		String sDate = data.strPlayListID.substring(4, 6) + "/" + data.strPlayListID.substring(6, 8) + "/" + data.strPlayListID.substring(0, 4);
	            		TextView dateTxt = (TextView)convertView.findViewById(R.id.pl_text_date);
	            		if(dateTxt != null) {
	                		dateTxt.setText(sDate);
	                	}
            		}
            	}
            	
            	if(mPageType == YouFrameDefine.PG_PL_MGMT_PL_EDIT) {
            		ImageView imgCheck = (ImageView)convertView.findViewById(R.id.img_check);
            		if(imgCheck != null) {
                		imgCheck.setImageResource(getCheckedAt(position) == 0 ? R.drawable.checkbox_n : R.drawable.checkbox_s);
                	}
            	}
            }
            
            // Other methods find a row through findViewById(position) because of this id. Only
            // rows attached to the ListView can be found that way.
            convertView.setId(position);
            return convertView;
        }
   } 
	
    /**
     * Toggles all rows. If every row is checked they are all cleared; otherwise they are all
     * checked. Example: 2 of 3 checked makes all 3 checked. An empty list counts as all checked,
     * so nothing happens.
     */
    private void selectDeselectAllItems() {
    	int nCount = 0;
    	for (int i = 0; i < mAdapter.getCount(); i++) {
    		if(mAdapter.getCheckedAt(i) == 1) {
    			++nCount;
    		}
    	}
    	
    	boolean bChecked = false;
    	
    	if(nCount != mAdapter.getCount()) {
    		bChecked = true;
    	} else {
    		bChecked = false;
    	}
    	
    	for (int i = 0; i < mAdapter.getCount(); i++) {
    		mAdapter.setCheckedAt(i, bChecked ? 1 : 0);
    		
    		// Only visible rows are redrawn here. Off-screen rows read the new flag when getView
    		// binds them.
    		View view = mListView.findViewById(i);
    		if(view != null) {
    			ImageView iv = (ImageView)view.findViewById(R.id.img_check);
    			if(iv != null) {
    				iv.setImageResource(bChecked ? R.drawable.checkbox_s : R.drawable.checkbox_n);
    			}
    		}
    	}
    }
    
    /**
     * On the edit page, this sends one delete request for the checked rows, with the result
     * handled in doCompleteSocketJob. On the list page, it applies the IDs the edit page already
     * deleted.
     */
    private void removeSelectedItems() {
    	if(mPageType == YouFrameDefine.PG_PL_MGMT_PL_EDIT) {
    		// The flag is set before the socket call, so repeated taps while a request is pending
    		// do nothing.
    		if(!mbRemoveRequesting) {
    			mbRemoveRequesting = true;
    			
    			boolean bFound = false;
    			for (int i = 0; i < mAdapter.getCount(); i++) {
		    		if(mAdapter.getCheckedAt(i) == 1) {
		    			bFound = true;
		    			break;
		    		}
		    	}
		    	
		    	// If the socket is not ready, the request is not posted now, and
		    	// mbRemoveRequesting stays set.
		    	if(bFound) {
		    		mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_PL_EDIT;
		    		if(startSocketThread()) {
		    			mSocketHandler.sendEmptyMessage(1);
		    		}
		    	} else {
		    		mbRemoveRequesting = false;
		    	}
    		}
    	} else if(mPageType == YouFrameDefine.PG_PL_MGMT_PL_LIST) {
    		applyRemovedItems();
    	}
    }
    
    /**
     * Rebuilds the adapter and marPlItems without the removed rows, then swaps in the new adapter.
     * On the edit page, a checked row is dropped only if the device confirmed it with code 1. Any
     * other code keeps the row and shows a dialog for the last code that was not 1.
     */
    private void applyRemovedItems() {
    	PlayListAdapter adapterTemp = null;
    	boolean bRemovedItem = false;
    	
    	// 1 means every checked row was deleted. 0, 3 or any other value, including -1 for no ack,
    	// selects which dialog message is shown.
    	int bReturnCode = 1;
    	
    	if(mPageType == YouFrameDefine.PG_PL_MGMT_PL_EDIT) {
    		if(marRemovedPlId == null) {
    			marRemovedPlId = new ArrayList<String>();
    		}
    		
    		PlaylistListItem data = null;
    		ArrayList<PlaylistListItem> arPlItemsTmp = new ArrayList<PlaylistListItem>();
    		
    		adapterTemp = new PlayListAdapter(this);
        	for (int i = 0; i < mAdapter.getCount(); i++) {
        		data = (PlaylistListItem)mAdapter.getItem(i);
        		if(data != null) {
        			bRemovedItem = mAdapter.getCheckedAt(i) == 1;
    	    		
        			if(bRemovedItem) {
		    			// Parses the reply saved from COMMAND_RESPONSE_REMOVE_PLAYLIST for this
		    			// ID.
		    			int nRet = checkRemoveResponse(data.strPlayListID);
		    			bRemovedItem = nRet == 1;
		    			
		    			// All three branches store nRet, so the code of the last failed row in
		    			// list order is the one shown.
		    			if(!bRemovedItem) {
		    				if(nRet == 0) {
		    					bReturnCode = nRet;
		    				} else if(bReturnCode != 0 && nRet == 3) {
		    					bReturnCode = nRet;
		    				} else {
		    					bReturnCode = nRet;
		    				}
		    			}
		    		}
    	    		
    	    		if(!bRemovedItem) {
    	    			adapterTemp.addItem((PlaylistListItem)mAdapter.getItem(i));
						// Copies from marPlItems at the adapter's index. This relies on both lists
						// holding the same items in the same order.
						arPlItemsTmp.add(marPlItems.get(i));
    	    		} else {
    	    			marRemovedPlId.add(data.strPlayListID);
    	    		}
        		}
        	}
        	
        	// Replaces the list reference. The caller's list passed in the intent is no longer
        	// changed from here on.
        	marPlItems = arPlItemsTmp;
    	} else if(mPageType == YouFrameDefine.PG_PL_MGMT_PL_LIST) {
    		// Nothing came back from the edit page, so the current adapter stays in place.
    		if(marRemovedPlId == null || marRemovedPlId.size() == 0){ 
    			return;
    		}
    		
    		adapterTemp = new PlayListAdapter(this);
    		ArrayList<PlaylistListItem> arPlItemsTmp = new ArrayList<PlaylistListItem>();
    		
    		PlaylistListItem data = null;
        	for (int i = 0; i < mAdapter.getCount(); i++) {
        		data = (PlaylistListItem)mAdapter.getItem(i);
        		if(data == null || data.strPlayListID == null) {
        			continue;
        		}
        		
        		boolean bFound = false;
        		// Each matched ID is removed from marRemovedPlId, so it is used only once. If two
        		// rows share an ID, only the first row is dropped.
        		for (int j = 0; j < marRemovedPlId.size(); j++) {
        			if(data.strPlayListID.equals(marRemovedPlId.get(j))) {
		    			marRemovedPlId.remove(j);
		    			bFound = true;
		    			
		    			break;
		    		}
				}
        		
        		if(!bFound) {
        			adapterTemp.addItem(data);
        			arPlItemsTmp.add(marPlItems.get(i));
        		}
        	}
        	
        	// Rows with a null item or null ID are skipped above. They end up in neither the new
        	// adapter nor the new list.
        	marPlItems = arPlItemsTmp;
    	}
    	
    	// Bitmaps of the visible old rows are recycled before the adapter swap, because those
    	// views will not be reused.
    	for (int i = 0; i < mAdapter.getCount(); i++) {
			View liv = mListView.findViewById(i);
			if(liv != null) {
				YouFrameUtils.recursiveRecycle(liv);
			}
		}
    	
    	// A new adapter starts with every row unchecked, so edit-page selections are cleared after
    	// a delete.
    	mAdapter = adapterTemp;
    	mListView.setAdapter(mAdapter);
    	
    	if(bReturnCode != 1) {
			LinearLayout	loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null);
			TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
			if(tvTitle != null) {
				tvTitle.setText(R.string.remove_playlist);
			}
			
			LinearLayout	loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_text, null);
			TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
			if(tvText != null) {
				int nId;
				// Code 0 means an ack whose status character was not a digit. Code 3 has its own
				// message. All other codes share the third message.
				if(bReturnCode == 0) {
					nId = R.string.remove_playlist_msg1;
				} else if(bReturnCode == 3) {
					nId = R.string.remove_playlist_msg2;
				} else {
					nId = R.string.remove_playlist_msg3;
				}
				
				tvText.setText(nId);
			}
			
			new AlertDialog.Builder(this).setCustomTitle(loTitle).setView(loBody)
	    	.setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();
		}
    }
    
    /**
     * Looks for this playlist's delete ack in the saved reply text. It returns -1 when there is no
     * reply, no matching ID, or no closing tag within 80 characters. It returns 0 when the
     * character before the tag is not a digit, and otherwise returns that digit.
     */
    private int checkRemoveResponse(String tmpltId) {
    	int nRet = -1;
    	
    	if(mRemoveResponse != null) {
			// The ID is matched as a prefix, with no closing tag, right after the opening tag.
			int idx = mRemoveResponse.indexOf("<playlist_id>" + tmpltId);
			if(idx != -1) {
				int idx2 = mRemoveResponse.indexOf("</playlist_remove_ack>", idx);
				// The 80-character limit keeps the search within this ID's entry, so the ack of a
				// later playlist is not read.
				if(idx2 != -1 && idx2 <= (idx + 80)) {
					nRet = 0;
					
					try {
						// The status is the single character just before the closing tag. Example:
						// "...1</playlist_remove_ack>" gives 1.
						String s = mRemoveResponse.substring(idx2 - 1, idx2);
						nRet = Integer.parseInt(s);
					}catch (NumberFormatException e) { }
				}
			}
    	}
    	
    	return nRet;
    }
    
    /**
     * Shown on message 10 after a socket error. OK marks a network-error close and leaves, which
     * the calling page passes on. The other button opens the device picker, whose result comes
     * back with request code 1794.
     */
    public void popNetworkConnectDlg() {
    	LinearLayout	loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if(tvTitle != null) {
			tvTitle.setText(R.string.popup_yf_connection);
		}
		
		LinearLayout	loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
		if(tvText != null) {
			tvText.setText(R.string.popup_wifi_text);
		}
		
		// The dialog is not made non-cancelable, so dismissing it takes neither path and the page
		// stays open.
		new AlertDialog.Builder(this).setCustomTitle(loTitle).setView(loBody)
    	.setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				mbNetErrorClose = true;
				
				mbActivityOut = true;
    			doFinish();
			}
		})
		.setNegativeButton(getResources().getString(R.string.popup_sel_youframe), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent(getBaseContext(), YouFrameSelectActivity.class);
		    	startActivityForResult(intent, 1794);
		    	overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, 
		  			  					  R.anim.lefe_slide_out);
			}
		})
		.show();
    }
    
    /**
     * Shown when the device reports another connected client. OK asks the device to drop that
     * client and shows the busy dialog. Cancel drops this app's socket.
     */
    public void popExistingClientDlg() {
    	LinearLayout	loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if(tvTitle != null) {
			tvTitle.setText(R.string.popup_yf_connection);
		}
		
		LinearLayout	loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
		if(tvText != null) {
			tvText.setText(R.string.popup_exist_msg);
		}
		
		new AlertDialog.Builder(this).setCustomTitle(loTitle).setView(loBody)
    	.setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(mSocketThread != null) {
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
    }
    
    /**
     * Asks for the device password when the socket reports that one is needed.
     */
    public void popDevicePassword() {
    	LinearLayout	loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if(tvTitle != null) {
			tvTitle.setText(R.string.password);
		}
		
		LinearLayout	loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_edit, null);
		final EditText edName = (EditText)loBody.findViewById(R.id.popup_edit);
		if(edName != null) {
			edName.setHint(getResources().getString(R.string.type_password));
			edName.setText("");
		}
		
		new AlertDialog.Builder(this).setCustomTitle(loTitle).setView(loBody)
    	.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String password = null;
				if(edName != null) {
					password = edName.getText().toString();	// get user's password
				}
				
				// An empty entry counts as cancel and tears the connection down.
				if(mSocketThread == null || password == null || password.length() <= 0) {
					releaseSocketThread();
				} else {
					SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
					// The password is saved under a key built from the last query string the
					// socket layer stored. The socket thread then asks the device to check it.
					String query = pref.getString("LastPasswordQuery", "");
					SharedPreferences.Editor editor = pref.edit();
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
     * Stops the socket thread and clears the shared default, so the next startSocketThread creates
     * a new connection.
     */
    private void releaseSocketThread() {
    	if(mSocketThread != null) {
    		mSocketThread.TerminateThread();
    	}
    	
    	mSocketThread	= null;
		mSocketCB 		= null;
		mSocketReady 	= false;
		
		SocketClientThread.setDefaultSocketThread(null);
		SocketClientThread.setSocketReady(mSocketReady);
    }
    
	/**
	 * Reuses the shared socket thread or creates one, and attaches this page's callback in both
	 * cases. It returns true only for an existing thread that has finished its ready check. A
	 * newly started thread returns false.
	 */
	private boolean startSocketThread() {
		if(mSocketCB == null) {
			mSocketCB = new SocketCallback();
		}
	
		boolean bRet = false;
		
		mSocketThread = SocketClientThread.getDefaultSocketThread();
		// The new thread is published as the default, so later pages and onResume attach to the
		// same connection.
		if(mSocketThread == null) {
			mSocketThread = new SocketClientThread(getApplicationContext(), msIPAddress, mnPort);
			mSocketThread.setCallBack(mSocketCB);
			mSocketThread.start();
			
			SocketClientThread.setDefaultSocketThread(mSocketThread);
		} else {
			mSocketThread.setCallBack(mSocketCB);
			mSocketReady = mSocketThread.getSocketReadyInitCheckingFinished();
			bRet = mSocketReady;
		}
		
		return bRet;
	}
    
	/**
	 * Saves the server address for the next session. onErrorOccur calls it after clearing the
	 * fields, which erases the saved address.
	 */
	private void saveServerInfo(){
    	SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putString("ServerIp", msIPAddress);
    	editor.putInt("ServerPort", mnPort);
		editor.commit();
    }
	
	/**
	 * Runs socket events on the thread that built the activity. The codes are 1 send pending
	 * request, 2 progress, 8 playing ID, 9 job done, 10 network error, 11 existing client, 12
	 * viewer update and 17 password.
	 */
	private Handler mSocketHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Network errors are always processed, so the error dialog still appears after a
			// pause.
			if(mStopThread && msg.what != 10) {
				return;
			}
			
			if (msg.what == 1) {
				doSocketPendingJob();
			} else if (msg.what == 2) {
				doProgressSocketJob();
			} else if(msg.what == 8) {
				if(mSocketThread != null && mbPlIdCheckOnResume) {
					mbPlIdCheckOnResume = false;
					mSocketThread.setUsingSocketInActivity(false);
				}
				
				if (mSocketThread != null) {
					String plId = mSocketThread.getPlayingPlaylistId();
					
					if(!plId.equals(mPlayingPlaylistId)){
						mPlayingPlaylistId = plId;
						m_ParsingHandler.sendEmptyMessage(2);
					}
				}
			} else if (msg.what == 9) {
				// The busy dialog must be closed before the next page opens or the removal dialog
				// appears.
				m_BusyUiHandler.sendEmptyMessage(2);
				
				doCompleteSocketJob();
			} else if (msg.what == 10) {
				// The dialog is shown even when the activity is paused, which is why message 10 is
				// exempt from the pause check.
				m_BusyUiHandler.sendEmptyMessage(2);
				
				popNetworkConnectDlg();
			} else if(msg.what == 11) {
				// m_BusyUiHandler acts only on 1 and 2, so this message leaves the busy dialog as
				// it is.
				m_BusyUiHandler.sendEmptyMessage(3);
				
				popExistingClientDlg();
			} else if(msg.what == 12) {
				m_BusyUiHandler.sendEmptyMessage(2);
				
				popViewerUpdate();
			} else if(msg.what == 17) {
				m_BusyUiHandler.sendEmptyMessage(2);
				
				popDevicePassword();
			}
		}
	};
	
    /**
     * Sends the request named by mnSocketWaitMode. It marks the socket as used by this page first,
     * so onResume does not claim it for the playing-ID check.
     */
    public void doSocketPendingJob() {
		if (mnSocketWaitMode != 0) {
			if (mSocketThread != null) {
				if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_PL_ITEM) {
					mSocketThread.setUsingSocketInActivity(true);
					mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE_PLAYLIST_ITEM_XML, mSelectedPlId, null);
				} else if(mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_PL_EDIT) {
					mSocketThread.setUsingSocketInActivity(true);
					
					// The delete request is an XML document with one playlist_id entry per checked
					// row, in list order.
					StringBuffer strRemovePlaylistItemXML = new StringBuffer();
					strRemovePlaylistItemXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
					strRemovePlaylistItemXML.append("<YouFrame version=\"0.1\" xmlns:vendor=\"http://vendor.example/\">\n");
					
					for (int i = 0; i < mAdapter.getCount(); i++) {
			    		if(mAdapter.getCheckedAt(i) == 1) {
			    			PlaylistListItem item = (PlaylistListItem)mAdapter.getItem(i);
			    			if(item != null) {
			    				strRemovePlaylistItemXML.append("\t<playlist>\n");
								strRemovePlaylistItemXML.append("\t\t<playlist_id>");
								strRemovePlaylistItemXML.append(item.strPlayListID);
								strRemovePlaylistItemXML.append("</playlist_id>\n");
								strRemovePlaylistItemXML.append("\t</playlist>\n");
			    			}
			    		}
			    	}
					
					strRemovePlaylistItemXML.append("</YouFrame>");
			        String strXML = strRemovePlaylistItemXML.toString();
			        // The reply comes back as COMMAND_RESPONSE_REMOVE_PLAYLIST and is stored in
			        // mRemoveResponse before message 9 is posted.
			        mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_REMOVE_PLAYLIST, strXML, null);
				}
			}
		}
	}
    
    /**
     * Runs after message 9. It releases the socket claim first, then opens the fetched playlist on
     * the list page or applies the device's delete result on the edit page.
     */
    public void doCompleteSocketJob() {
    	if(mSocketThread != null) {
			mSocketThread.setUsingSocketInActivity(false);
		}
    	
    	if(mPageType == YouFrameDefine.PG_PL_MGMT_PL_LIST) {
    		// Type 0 opens the existing playlist named by mSelectedPlId, which was set when its
    		// row was clicked.
    		OnSubMenu(0);
    	} else if(mPageType == YouFrameDefine.PG_PL_MGMT_PL_EDIT) {
    		applyRemovedItems();
    		mbRemoveRequesting = false;
    	}
    }
	
	/**
	 * Completes only when the last download count equals the total. Example: progress 3/5 waits,
	 * and 5/5 posts message 9.
	 */
	public void doProgressSocketJob() {
		if(mnProgPos == mnProgMax) {
			mSocketHandler.sendEmptyMessage(9);
		}
	}
	
	/**
	 * Collects the slides of the selected playlist whose thumbnail files are not in storage and
	 * asks the device for them. If every thumbnail is present, it completes at once with message
	 * 9.
	 */
	public void requestThumbnail() {
		String sdCardPath = SlideTagManager.getInstance().getStoragePath();
		ArrayList<ViewerFileData> arThumbnailInfo = new ArrayList<ViewerFileData>();
		
		TemplatePlayListItemXMLParser parsr = new TemplatePlayListItemXMLParser();
		String path = sdCardPath + "/YouFrameDevice/PlayList/" + mSelectedPlId + "/TemplatePlayListItem.xml";
    		
		// When parsing fails, the list stays empty, so the job completes without requesting
		// anything.
		if(parsr.Parse(path)) {
			String thumbPath;
			TemplateListItemData data;
			ViewerFileData viewerFileData;
			
			ArrayList<TemplateListItemData> arSlide = parsr.getTemplatePlayListItemDataList();
			if(arSlide != null) {
				for (int i = 0; i < arSlide.size(); i++) {
					data = arSlide.get(i);
					if(data == null || data.strTemplateID.length() == 0){
						continue;
					}
					
					// Entries with this ID and the name "HDMI IN" are skipped. Other entries with
					// the same ID look for their thumbnail in the Video folder.
					if(data.strTemplateID.equals("20000101000002") && data.strTemplateName.equals("HDMI IN")) {
						continue;
					} else if(data.strTemplateID.equals("20000101000001")) {
						thumbPath = sdCardPath + "/YouFrameDevice/TemplateDownload/Image/" + data.file_thumbnail;
					} else if(data.strTemplateID.equals("20000101000002")) {
						thumbPath = sdCardPath + "/YouFrameDevice/TemplateDownload/Video/" + data.file_thumbnail;
					} else {
						thumbPath = sdCardPath + "/YouFrameDevice/TemplateDownload/" + data.strTemplateID + "/Thumbnail.png";
					}
					
					// Image and video entries are identified by their thumbnail file name. Any
					// other slide is identified by its ID, which is also its folder name.
					if(!YouFrameUtils.FileExists(thumbPath)) {
						viewerFileData = new ViewerFileData();
						if (data.strTemplateID.equals("20000101000001")) {
							viewerFileData.file_type = 1;
							viewerFileData.file_thumbnail = data.file_thumbnail;
						} else if(data.strTemplateID.equals("20000101000002")) {
							viewerFileData.file_type = 2;
							viewerFileData.file_thumbnail = data.file_thumbnail;
						} else {
							viewerFileData.file_type = 0;
							viewerFileData.file_name = data.strTemplateID;
						}
						
						arThumbnailInfo.add(viewerFileData);
					}
				}
			}
		}
		
		parsr.releaseParser();
		
		// The download progress that follows is reported through onDownloadProgress, which ends in
		// message 9.
		if (arThumbnailInfo.size() > 0) {
	    	mSocketThread.requestViewerThumbnail(arThumbnailInfo);
	    	arThumbnailInfo.clear();
	    } else {
	    	mSocketHandler.sendEmptyMessage(9);
	    }
    }
	
	/**
	 * The last delete-ack text received. checkRemoveResponse reads it while applyRemovedItems
	 * runs.
	 */
	private String mRemoveResponse;
	/**
	 * Socket events arrive here. Each one that needs UI work posts a message to mSocketHandler
	 * instead of touching views directly.
	 */
	private class SocketCallback implements SocketClientThread.CallBack {
		@Override
		public void onReady() {
			
		}
		
		@Override
		public void onPopupNotify(int nType) {
			// Popup types 0, 1 and 6 map to messages 11, 12 and 17. Any other type is ignored.
			if(nType == 0) {
				mSocketHandler.sendEmptyMessage(11);
			} else if(nType == 1) {
				mSocketHandler.sendEmptyMessage(12);
			} else if(nType == 6) {
				mSocketHandler.sendEmptyMessage(17);
			}
		}

		@Override
		public void onUploadProgress(int nCount, int nTotCount) {
			DebugLog.log("onUploadProgress [" + nCount + "/" + nTotCount + "]");
		}

		@Override
		public void onDownloadProgress(int nCount, int nTotCount) {
			DebugLog.log("onDownloadProgress [" + nCount + "/" + nTotCount + "]");
			
			// The counters are written before the message is posted, so doProgressSocketJob sees
			// this update.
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
		
		/**
		 * Returns true for the four responses this page handles and false for anything else.
		 */
		@Override
		public boolean onReturnValue(int nCommnd, Object objReturn) {
			boolean bRet = false;
			DebugLog.log("onReturnValue [" + nCommnd + "]");
			
			if(nCommnd == CommandType.COMMAND_RESPONSE_SERVER_TEMPLATE_PLAYLIST_ITEM_XML) {
				// Multi-socket devices skip thumbnail fetching. They either load section info or
				// finish immediately. Single-socket devices fetch any thumbnails that are not in
				// storage.
				if(mSocketThread != null && mSocketThread.isSupportMultipleSocket()) {
					if (mSocketThread != null && mSocketThread.isSupportViewerSectionInfo()) {
						mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_SERVER_SECTION_INFO_XML, null, null);
					} else {
						mSocketHandler.sendEmptyMessage(9);
					}
				} else {
					requestThumbnail();
				}
				
			} else if(nCommnd == CommandType.COMMAND_RESPONSE_SERVER_SECTION_INFO_XML) {
				// Section info is loaded before message 9 opens the slide page that uses it.
				ViewerTmpltHelper.getInstance().loadViewerTmpltInfo(false);
				
				mSocketHandler.sendEmptyMessage(9);
			} else if(nCommnd == CommandType.COMMAND_RESPONSE_REMOVE_PLAYLIST) {
				mRemoveResponse = (String)objReturn;
				mSocketHandler.sendEmptyMessage(9);
			} else if(nCommnd == CommandType.COMMAND_RESPONSE_PLAYING_PLAYLIST_ID) {
				mSocketHandler.sendEmptyMessage(8);
			} else {
				// bRet is still false here, which reports the command as not handled.
				return bRet;
			}
			
			bRet = true;
			return bRet;
		}
		
		/**
		 * Any socket error drops the connection and the saved server address. Message 10 then
		 * offers to leave or pick a device again.
		 */
		@Override
		public void onErrorOccur(int nErrorCode) {
			DebugLog.log("onErrorOccur [" + nErrorCode + "]");
			
			// Releasing first clears the shared default, so a reconnect from the picker starts a
			// new thread.
			releaseSocketThread();
			
			msIPAddress = "";
			mnPort 		= 0;
			saveServerInfo();
			
			mSocketHandler.sendEmptyMessage(10);
		}
	}
}
