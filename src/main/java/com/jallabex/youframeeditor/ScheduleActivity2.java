/*
 * Edits a weekly playback schedule. The grid has 24 rows by 8 columns: the first column shows each
 * hour's start time, and the other seven columns hold the playlist assigned to that weekday and
 * hour. A list of playlists to assign from sits beside it. On first entry, m_ParsingHandler runs a
 * chain of delayed messages that reads Schedule.xml into 192 TableItem cells and then
 * PlaylistList.xml into the list, while m_BusyUiHandler shows and hides a progress dialog. Taps
 * and long presses on the grid, the day buttons and the top buttons change cells and set
 * mNeedSave. Saving goes through the shared socket thread, whose callbacks post numbered messages
 * to mSocketHandler, and doSocketPendingJob turns the cells into XML. mStopThread, set in onPause
 * and cleared in onResume, holds or drops handler messages while paused, and mnSaveMode records
 * whether the screen should be left after a finished save.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jallabex.youframeeditor.controls.TextViewPlus;
import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.data.PlaylistListItem;
import com.jallabex.youframeeditor.data.ScheduleData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.parser.PlaylistListParser;
import com.jallabex.youframeeditor.parser.ScheduleParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameDefine;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;

/**
 * Cell state lives in TableItem objects shared by mTableAdapter and marTbItems. A cell's grid
 * position is hour * 8 + column. Column 0 is the time column, and columns 1 to 7 are the days that
 * mOnClick maps from the Sunday through Saturday buttons.
 */
public class ScheduleActivity2 extends Activity {
	public static final String TAG 		= "ScheduleActivity";
	
	private GridView		mGridView;
	private ListView        mListView = null;
	private PlayListItemAdapter mAdapter = null;

	private PlaylistListParser mPlaylistListParser = null;
	private TableItemAdapter mTableAdapter ;
	
	/**
	 * Index into the playlist list of the playlist that taps assign. -1 means none is selected,
	 * and the select methods then clear cells instead of filling them.
	 */
	private int mnLastSelPlIdx = -1;
	/**
	 * Id, title and color of the selected playlist, copied into each cell that gets assigned. The
	 * id starts empty.
	 */
	private String mSelectedPlId = "";
	private String mSelectedPlTitle = "";
	private String mSelectedPlColor = "";
	/**
	 * Set by every cell or time edit, and cleared when a save is sent or the apply dialog is
	 * answered. While it is set, both back paths open the apply dialog instead of leaving.
	 */
	private boolean mNeedSave = false;

	/**
	 * 0 while no leave is pending; otherwise SAVE_SW_BACK or SAVE_HW_BACK from
	 * popUpScheduleApplyDlg, which tells onBackPressedSuper whether to finish through doFinish or
	 * through the framework back handling. While it is non-zero, mSocketHandler skips schedule
	 * notifications.
	 */
	private int mnSaveMode = 0;
	private static final int SAVE_SW_BACK	= 1;
	private static final int SAVE_HW_BACK	= 2;
	
	/**
	 * Every playlist entry the screen knows, including the sleep and photo-frame entries that
	 * startPlParsing adds. It is handed to the picker activity and kept in the intent across
	 * onPause.
	 */
	private ArrayList<PlaylistListItem> marPlItems = null;
	/**
	 * The 192 schedule cells in grid order. These are the same objects mTableAdapter holds, so
	 * edits made through the adapter also show up here.
	 */
	private ArrayList<TableItem>		marTbItems = null;
	
	// Day of week buttons
	private Button mBtnDaySun;
	private Button mBtnDayMon;
	private Button mBtnDayTue;
	private Button mBtnDayWed;
	private Button mBtnDayThu;
	private Button mBtnDayFri;
	private Button mBtnDaySat;
	private TextViewPlus mTvScheduleSun;
	private TextViewPlus mTvScheduleMon;
	private TextViewPlus mTvScheduleTue;
	private TextViewPlus mTvScheduleWed;
	private TextViewPlus mTvScheduleThu;
	private TextViewPlus mTvScheduleFri;
	private TextViewPlus mTvScheduleSat;
	
	// Network
	private SocketClientThread mSocketThread = null;
	private SocketCallback mSocketCB = null;
	/**
	 * True once the socket thread reports ready through SocketCallback.onReady, or once a reused
	 * thread has finished its ready check. releaseSocketThread clears it.
	 */
	private boolean mSocketReady = false;
	private String msIPAddress = "";
	private int mnPort = 0;
	/**
	 * Set when the user gives up on the connection or a child screen reports doing so. returnData
	 * passes it back to the caller.
	 */
	private boolean mbNetErrorClose = false;

	/**
	 * Which job doSocketPendingJob runs once the socket is ready. 0 means none, and both save
	 * paths set the schedule-save value.
	 */
	private int mnSocketWaitMode = 0;
	

	// For Broadcasting
	private boolean mbPlayingBySchedule = false;
	private String mPlayingPlaylistId = "";
	/**
	 * The cell whose weekday and hour match the device's current playing time, as found by
	 * getScheduleItem. A cell shows the now-playing mark only when it is this cell, playback is by
	 * schedule, and its playlist id equals mPlayingPlaylistId.
	 */
	private TableItem mTableItemFocused = null;
	private boolean mbScheduleSaveRequesting = false; 
	
	// for resolution
	private float mfDensity = 1f;
	/**
	 * Set from the display rotation in onCreate. Together with mbSmallResmode it picks the tablet
	 * layout (wide and landscape) or the compact one.
	 */
	private boolean mbLandscape = false; 
	private int mnWidth;
	private int mnHeight;
	
	/**
	 * Read from Schedule.xml by startSchedParsing, or carried over in the intent. A non-zero value
	 * adds the photo-frame entry to the playlist list, and the value is written into the saved
	 * XML.
	 */
	private int mPhotoFrameMode;

	
	/**
	 * True when the display is under 1024 pixels wide; viewUI sets it before creating the
	 * adapters, and both adapters branch on it when building views.
	 */
	private boolean mbSmallResmode;
	
	// for Busy UI
	private TransparentProgressDlg mBusyUiDlg;
	/**
	 * Message 1 shows a cancelable transparent progress dialog and message 2 dismisses it; any
	 * other value does nothing. Callers pair the two around parsing and socket work.
	 */
	private Handler m_BusyUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if ( msg.what == 1 ) {
        		mBusyUiDlg = TransparentProgressDlg.show( R.style.style_trans_prog_dlg, ScheduleActivity2.this, "", "", true, true, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel( DialogInterface dialog ) {
							}} );
        	} else if ( msg.what == 2 ) {
	        	if (mBusyUiDlg != null){
	        		mBusyUiDlg.dismiss();
	        		mBusyUiDlg = null;
	        	}
        	}
        }
	};
	
	
	// Parsing
	private SchedParsingThread mSchedParseThread = null;
	private PlParsingThread mPlParseThread = null;

	/**
	 * Read by both handlers and by the XML loop in doSocketPendingJob. Only onPause sets it true;
	 * onResume and parse message 1 clear it.
	 */
	private boolean mStopThread = false;
	/**
	 * Parse message codes that arrived while paused. onResume replays them in arrival order and
	 * then clears the list.
	 */
	private ArrayList<Integer> marPendingParseMsgs = new ArrayList<Integer>();

	/**
	 * Reads the stored connection, language and screen-lock settings, starts or reuses the socket
	 * thread, then builds the layout through viewUI. viewUI must run before anything touches
	 * mAdapter or mTableAdapter, because it creates them. If the intent carries both lists, the
	 * screen is rebuilt from them; otherwise parsing starts through message 7.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		Intent intent = getIntent();
		Bundle bdl = intent.getExtras();
		
		// Preference 
		SharedPreferences pref = getSharedPreferences( "YouFrameEditor", MODE_PRIVATE );
		// When no shared socket thread exists yet, startSocketThread uses this stored address and
		// port. Empty and 0 are the defaults when nothing was saved.
		msIPAddress = pref.getString( "ServerIp", "" );
		mnPort = pref.getInt( "ServerPort", 0 );
		// The socket is started after the stored address is read.
		startSocketThread();
		
		// Change Locale
		int nLanguageCode = pref.getInt( "LanguageCode", 0 );
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), nLanguageCode);
		
		// Keeping the screen on is the default when the setting was never stored.
		boolean bAutoLockDisable = pref.getBoolean( "DisableAutoLock", true );
		if ( bAutoLockDisable == true )
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

		
		// Get previous data
		mnLastSelPlIdx = intent.getIntExtra( "SelPlIndex", -1 );
		
		// Both lists come back only when an earlier instance or the caller put them in the extras
		// under these keys. A missing key leaves the field null.
		if ( bdl != null ) {
			marPlItems = bdl.getParcelableArrayList("PlaylistItem");
			marTbItems = bdl.getParcelableArrayList("TblistItem");
		}
		
		
		// Check Landscape DeviceType (Landscape or Portrait)
		Display display = getWindowManager().getDefaultDisplay();
		
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics( metrics );
		
		mfDensity = metrics.density;
		
		mnWidth = metrics.widthPixels;
		mnHeight = metrics.heightPixels;
		
		// A helper result of 1 or 3 marks landscape, and 2 or 4 marks portrait. Any other result
		// leaves mbLandscape false.
		int rotation = YouFrameUtils.getRealRotation( display.getRotation(), getResources().getConfiguration() );
		if ( rotation == 1 || rotation == 3 ) {
			mbLandscape = true;
		}
		else if ( rotation == 2 || rotation == 4 ) {
			mbLandscape = false;
		}
		
		// viewUI picks the layout and creates both adapters from the display size.
		// topBtnTouchEvent needs the buttons that this layout inflates.
		viewUI();
		topBtnTouchEvent();

		// TableView Data Setting
		if ( marTbItems != null && marPlItems != null ) {		// recall
			// Restoring reuses the parcelled cell and playlist objects as the adapters' contents,
			// so no parsing runs and the busy dialog is not shown.
			for ( int i = 0; i < marTbItems.size(); i++ )
				mTableAdapter.addItem( marTbItems.get(i) );
			
			for ( int i = 0; i < marPlItems.size(); i++ )
				mAdapter.addItem( marPlItems.get(i) );
			
			// The stored index is checked against the restored list before use. An out-of-range
			// index or -1 leaves the selected id, title and color empty.
			if ( mnLastSelPlIdx >= 0 && mnLastSelPlIdx < marPlItems.size() ) {
				PlaylistListItem plItem = marPlItems.get( mnLastSelPlIdx );
				if ( plItem != null ) {
					mSelectedPlId = plItem.strPlayListID;
					mSelectedPlTitle = plItem.strPlayListName;
					mSelectedPlColor = plItem.strPlayListColor;
				}
			}
			
			// On restore, the photo-frame mode comes from the intent; if the extra is absent, the
			// current field value is kept.
			mPhotoFrameMode = intent.getIntExtra( "PhotoFrameMode", mPhotoFrameMode );
			
		} else {		// firstdata
			
			// Fresh empty lists are needed because startSchedParsing and startPlParsing append to
			// marTbItems and marPlItems.
			if ( marTbItems == null )
				marTbItems = new ArrayList<TableItem>();
			
			if ( marPlItems == null )
				marPlItems = new ArrayList<PlaylistListItem>();
			
			// Shows the busy dialog, then starts the chain 7, 107 (schedule parse), 1, 101
			// (playlist parse) in m_ParsingHandler. Each hop is posted 100 ms later, so the main
			// thread returns to its loop between steps.
			m_BusyUiHandler.sendEmptyMessage(1);
			m_ParsingHandler.sendEmptyMessageDelayed( 7, 100 );
		}
		
		// The list view and grid exist only after viewUI's setContentView, and they are bound to
		// the adapters viewUI created.
		mListView = (ListView)findViewById(R.id.plmgmt_list);
	    mListView.setAdapter( mAdapter );
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				doListItemClick( position );
			}
		});
	    
	    mGridView = (GridView)findViewById(R.id.table_grid);
	    mGridView.setAdapter( mTableAdapter );

	    
	    // 태블릿 버전에서만 요일별 선택 버튼 적용
	    if (!mbSmallResmode && mbLandscape) {
		    // The day buttons exist only in the tablet layout, so they are wired only under the
		    // same condition viewUI used to choose that layout. In the compact layout these fields
		    // stay null.
		    mBtnDaySun = (Button) findViewById(R.id.btn_schedule_sun);
		    mBtnDaySun.setBackgroundResource(R.drawable.schedule_day_box_n);
		    mBtnDayMon = (Button) findViewById(R.id.btn_schedule_mon);
		    mBtnDayMon.setBackgroundResource(R.drawable.schedule_day_box_n);
		    mBtnDayTue = (Button) findViewById(R.id.btn_schedule_tue);
		    mBtnDayTue.setBackgroundResource(R.drawable.schedule_day_box_n);
		    mBtnDayWed = (Button) findViewById(R.id.btn_schedule_wed);
		    mBtnDayWed.setBackgroundResource(R.drawable.schedule_day_box_n);
		    mBtnDayThu = (Button) findViewById(R.id.btn_schedule_thu);
		    mBtnDayThu.setBackgroundResource(R.drawable.schedule_day_box_n);
		    mBtnDayFri = (Button) findViewById(R.id.btn_schedule_fri);
		    mBtnDayFri.setBackgroundResource(R.drawable.schedule_day_box_n);
		    mBtnDaySat = (Button) findViewById(R.id.btn_schedule_sat);
		    mBtnDaySat.setBackgroundResource(R.drawable.schedule_day_box_n);
		    
		    mTvScheduleSun = (TextViewPlus) findViewById(R.id.tv_schedule_sun);
		    // Each day button's touch listener only swaps the label color and background between
		    // pressed and normal. It returns false, so the event is not consumed and normal click
		    // handling still runs; mOnClick maps these ids to selectDayOfWeek.
		    mBtnDaySun.setOnTouchListener(new View.OnTouchListener() {
		    	public boolean onTouch(View v, MotionEvent event) {
		    		final int action = event.getAction();
		    		if ( action == MotionEvent.ACTION_DOWN ) {
		    			mTvScheduleSun.setTextColor( 0xFF0973B7 );
		    			mBtnDaySun.setBackgroundResource( R.drawable.schedule_day_box_s );
		    		} else if ( action == MotionEvent.ACTION_UP  ) {
		    			mTvScheduleSun.setTextColor( 0xFF464646 );
		    			mBtnDaySun.setBackgroundResource( R.drawable.schedule_day_box_n );
		    		}
		    		return false;
		    	}
		    });
		    
		    mTvScheduleMon = (TextViewPlus) findViewById(R.id.tv_schedule_mon);
		    mBtnDayMon.setOnTouchListener(new View.OnTouchListener() {
		    	public boolean onTouch(View v, MotionEvent event) {
		    		final int action = event.getAction();
		    		if ( action == MotionEvent.ACTION_DOWN ) {
		    			mTvScheduleMon.setTextColor( 0xFF0973B7 );
		    			mBtnDayMon.setBackgroundResource( R.drawable.schedule_day_box_s );
		    		} else if ( action == MotionEvent.ACTION_UP  ) {
		    			mTvScheduleMon.setTextColor( 0xFF464646 );
		    			mBtnDayMon.setBackgroundResource( R.drawable.schedule_day_box_n );
		    		}
		    		return false;
		    	}
		    });
		    
		    mTvScheduleTue = (TextViewPlus) findViewById(R.id.tv_schedule_tue);
		    mBtnDayTue.setOnTouchListener(new View.OnTouchListener() {
		    	public boolean onTouch(View v, MotionEvent event) {
		    		final int action = event.getAction();
		    		if ( action == MotionEvent.ACTION_DOWN ) {
		    			mTvScheduleTue.setTextColor( 0xFF0973B7 );
		    			mBtnDayTue.setBackgroundResource( R.drawable.schedule_day_box_s );
		    		} else if ( action == MotionEvent.ACTION_UP  ) {
		    			mTvScheduleTue.setTextColor( 0xFF464646 );
		    			mBtnDayTue.setBackgroundResource( R.drawable.schedule_day_box_n );
		    		}
		    		return false;
		    	}
		    });
		    
		    mTvScheduleWed = (TextViewPlus) findViewById(R.id.tv_schedule_wed);
		    mBtnDayWed.setOnTouchListener(new View.OnTouchListener() {
		    	public boolean onTouch(View v, MotionEvent event) {
		    		final int action = event.getAction();
		    		if ( action == MotionEvent.ACTION_DOWN ) {
		    			mTvScheduleWed.setTextColor( 0xFF0973B7 );
		    			mBtnDayWed.setBackgroundResource( R.drawable.schedule_day_box_s );
		    		} else if ( action == MotionEvent.ACTION_UP  ) {
		    			mTvScheduleWed.setTextColor( 0xFF464646 );
		    			mBtnDayWed.setBackgroundResource( R.drawable.schedule_day_box_n );
		    		}
		    		return false;
		    	}
		    });
		    
		    mTvScheduleThu = (TextViewPlus) findViewById(R.id.tv_schedule_thu);
		    mBtnDayThu.setOnTouchListener(new View.OnTouchListener() {
		    	public boolean onTouch(View v, MotionEvent event) {
		    		final int action = event.getAction();
		    		if ( action == MotionEvent.ACTION_DOWN ) {
		    			mTvScheduleThu.setTextColor( 0xFF0973B7 );
		    			mBtnDayThu.setBackgroundResource( R.drawable.schedule_day_box_s );
		    		} else if ( action == MotionEvent.ACTION_UP  ) {
		    			mTvScheduleThu.setTextColor( 0xFF464646 );
		    			mBtnDayThu.setBackgroundResource( R.drawable.schedule_day_box_n );
		    		}
		    		return false;
		    	}
		    });
		    
		    mTvScheduleFri = (TextViewPlus) findViewById(R.id.tv_schedule_fri);
		    mBtnDayFri.setOnTouchListener(new View.OnTouchListener() {
		    	public boolean onTouch(View v, MotionEvent event) {
		    		final int action = event.getAction();
		    		if ( action == MotionEvent.ACTION_DOWN ) {
		    			mTvScheduleFri.setTextColor( 0xFF0973B7 );
		    			mBtnDayFri.setBackgroundResource( R.drawable.schedule_day_box_s );
		    		} else if ( action == MotionEvent.ACTION_UP  ) {
		    			mTvScheduleFri.setTextColor( 0xFF464646 );
		    			mBtnDayFri.setBackgroundResource( R.drawable.schedule_day_box_n );
		    		}
		    		return false;
		    	}
		    });
		    
		    mTvScheduleSat = (TextViewPlus) findViewById(R.id.tv_schedule_sat);
		    mBtnDaySat.setOnTouchListener(new View.OnTouchListener() {
		    	public boolean onTouch(View v, MotionEvent event) {
		    		final int action = event.getAction();
		    		if ( action == MotionEvent.ACTION_DOWN ) {
		    			mTvScheduleSat.setTextColor( 0xFF0973B7 );
		    			mBtnDaySat.setBackgroundResource( R.drawable.schedule_day_box_s );
		    		} else if ( action == MotionEvent.ACTION_UP  ) {
		    			mTvScheduleSat.setTextColor( 0xFF464646 );
		    			mBtnDaySat.setBackgroundResource( R.drawable.schedule_day_box_n );
		    		}
		    		return false;
		    	}
		    });
	    }
	    
	    // A tap on the time column (position % 8 == 0) toggles the whole hour row, and a tap on a
	    // day cell toggles that cell. Example: position 83 is hour 10, column 3, and goes to
	    // doGridItemClick.
	    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position % 8 == 0)
					selectWeek(position);
				else
					doGridItemClick( position );
			}
		});
	    
	    // Only long presses on the time column open the time editor. Returning true consumes every
	    // long press, so the grid does not also deliver a tap.
	    mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position % 8 == 0)
					selectHourOfDay(position);
				return true;
			}
		});
	}
	
	/**
	 * Releases the playlist parser if one was made, recycles list rows found by id and then the
	 * whole window's views, and requests a collection before the framework teardown.
	 */
	@Override
	protected void onDestroy() {
		if ( mPlaylistListParser != null ) {
			mPlaylistListParser.releaseParser();
			mPlaylistListParser = null;
		}

		// List rows carry their position as view id (set in PlayListItemAdapter.getView), so ids 0
		// to count-1 find the rows that are currently attached.
		int nIdx = mAdapter.getCount();
		for ( int i = 0; i < nIdx; i++ ) {
			View giv = mListView.findViewById(i);
			if ( giv != null )
				YouFrameUtils.recursiveRecycle( giv );
		}
		
		YouFrameUtils.recursiveRecycle( (View)(getWindow().getDecorView()) );
		
		System.gc();
		
		super.onDestroy();
	}
	
	/**
	 * Stores the selection, the photo-frame mode and both lists in the activity's own intent under
	 * the keys onCreate reads. It then dismisses any busy dialog and closes the pause gate.
	 */
	@Override
	protected void onPause() {
		Intent intent = getIntent();
		intent.putExtra("NeedSave", mNeedSave);
		intent.putExtra( "SelPlIndex", mnLastSelPlIdx );
		intent.putExtra( "PhotoFrameMode", mPhotoFrameMode );
		intent.putExtra( "TblistItems", marTbItems );
		
		// The lists also go into the extras bundle, so onCreate's getParcelableArrayList calls
		// find them under PlaylistItem and TblistItem.
		if ( marPlItems != null || marTbItems != null ) {
			Bundle bdl = intent.getExtras();
			if ( bdl == null )
				bdl = new Bundle();
			
			bdl.putParcelableArrayList("PlaylistItem", marPlItems);
			bdl.putParcelableArrayList("TblistItem", marTbItems);
			intent.putExtras(bdl);
		}
		
		// The busy dialog is dropped here, so a later message 2 finds it null and does nothing.
		if (mBusyUiDlg != null){
    		mBusyUiDlg.dismiss();
    		mBusyUiDlg = null;
		}
		
		// This gate makes mSocketHandler drop messages and m_ParsingHandler hold them until
		// onResume. mSocketHandler still passes 9 so the save completes and
		// 10 so a network error is shown. doSocketPendingJob also returns early while it is set.
		mStopThread = true;

		super.onPause();
	}
	
	/**
	 * Opens the pause gate, replays held parse messages, and attaches this activity's callback to
	 * whatever shared socket thread is current. It then re-reads the playing state and resets
	 * mTableItemFocused to null until the next message 8 recomputes it.
	 */
	@Override
	protected void onResume() {
		mStopThread = false;
		
		// The replay must come after mStopThread is cleared; otherwise m_ParsingHandler would just
		// queue the messages again.
		for ( int i = 0; i < marPendingParseMsgs.size(); i++ )
			m_ParsingHandler.sendEmptyMessage( marPendingParseMsgs.get(i) );
		marPendingParseMsgs.clear();
    	
		// Re-attach the callback to the shared socket thread
		if ( mSocketCB != null ) {
			mSocketThread = SocketClientThread.getDefaultSocketThread();
			if ( mSocketThread != null )
				mSocketThread.setCallBack( mSocketCB );
		}
		
		if ( mSocketThread != null ) {
			mbPlayingBySchedule = mSocketThread.isPlayingBySchedule();
			mPlayingPlaylistId = mSocketThread.getPlayingPlaylistId();
			mTableItemFocused = null;
		}
		
		super.onResume();
	}
	
	/**
	 * Builds the result for the caller with the server address, the port and the give-up flag. It
	 * then empties both lists and both adapters before calling setResult.
	 */
	public void returnData() {
		Intent intent = new Intent();
	
		intent.putExtra( "ServerIp", msIPAddress );
		intent.putExtra( "ServerPort", mnPort );
		intent.putExtra( "NetErrorClose", mbNetErrorClose );
		
		if ( marPlItems != null ) {
			marPlItems.clear();
			marPlItems = null;
		}

		if ( marTbItems != null ) {
			marTbItems.clear();
			marTbItems = null;
		}
		
		
		if ( mAdapter != null ) {
			mAdapter.releaseAdapter();
		}

		if ( mTableAdapter != null ) {
			mTableAdapter.releaseAdapter();
		}
		
		setResult( RESULT_OK, intent );		
	}
	
	/**
	 * returnData runs before finish so the result is already set when the screen closes. The exit
	 * animation slides out to the right in landscape and downward in portrait.
	 */
	public void doFinish() {
		returnData();
		finish();
	 	overridePendingTransition( R.anim.lefe_silde_in, mbLandscape?R.anim.right_slide_out:R.anim.bottom_sile_out );
	}

	/**
	 * Scales a size given for a 1920-wide landscape or 1080-wide portrait design to the device
	 * width, rounding to nearest. Example: 112 on a 1280-pixel landscape width gives 112 * 1280 /
	 * 1920 = 74.67; adding 0.5 and truncating gives 75.
	 */
	public int getCurrentVlaue( int value, int deviceW ) {			// w:1920
		if( !mbLandscape ) {
			return (int)(( ( float ) value * deviceW / 1080.0f ) + 0.5f);			// h:1080
		}else{
			return (int)(( ( float ) value * deviceW / 1920.0f ) + 0.5f);
		}
	}
	
	/**
	 * Chooses the tablet layout (width at least 1024 and landscape) or the compact layout, sizes
	 * bars, buttons, list and table, and creates both adapters. The table adapter gets the grid
	 * width and the time-text offset computed for the chosen layout.
	 */
	public void viewUI() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics( metrics );
		
		int deviceW     = mnWidth;
		
		
		// Every other size here is a fixed ratio of nBtnWidth, so all bars and buttons scale
		// together with the device width.
		int nBtnWidth			= getCurrentVlaue(112, deviceW);							// 가로
		int nBtnHeight			= (int)( nBtnWidth * 1.0f );								// 세로
		
		int nTopBarMgnT			= (int)( nBtnWidth * 1.5357143f );								// TopBar 직사각형 바 양쪽 마진값
		
		int nListBgH			= (int)( nBtnWidth * 1.8660715f );
		
		int nSaveBtnMgnR		= getCurrentVlaue(34, deviceW);
		
		int nTextMgnT			= (int)((float)nBtnWidth * 0.5625f);
		int nTextMgnL			= getCurrentVlaue(54, deviceW);
		int nTopBar				= (int)((float)nBtnWidth * 0.446428571f);
		
		int videoTypeW				= getCurrentVlaue( 109 , deviceW);
		int videoTypeH				= (int)((float)nBtnWidth * 0.973214286f);

		int nScheduleMgnT		= (int)( nBtnWidth * 2.8660715f );
		
		int			nTableTimeTxtOffset = 0;

		// mnWidth also comes from widthPixels, so this test uses the same width the sizes were
		// scaled from.
		mbSmallResmode = metrics.widthPixels<1024? true:false;
		
		
		
		int nTemp				= (int)( nBtnWidth * 0.17857143f );
		
		
		// 태블릿 버전
		if ( !mbSmallResmode && mbLandscape ) {
			// Each of the save, select-all and time-reset buttons sits in a holder of one button
			// height, with a range button twice as tall behind it. The range button takes the
			// touches, and topBtnTouchEvent repaints the visible button. The right paddings place
			// them side by side: save at nSaveBtnMgnR, select-all one button and gap further left,
			// and time-reset two.
			setContentView( R.layout.schedule2 );
			
			// left Btn Size Setting
			FrameLayout fLayout = (FrameLayout)findViewById(R.id.silde_side_bar);
			FrameLayout.LayoutParams floPrmsSideBar = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			if( mbLandscape ){
				floPrmsSideBar.width = (nBtnWidth);
			}else{
				floPrmsSideBar.height = (nBtnHeight);
			}
			fLayout.setLayoutParams( floPrmsSideBar );
			
			// TopBarBtn MarginTop Setting
			FrameLayout fLayout1 = (FrameLayout)findViewById( R.id.lo_top_bar_pd );
			fLayout1.setPadding(0, 0, 0, 0);
			
			FrameLayout fLayout2 = (FrameLayout)findViewById( R.id.lo_top_bar_bg );
			FrameLayout.LayoutParams floPrms_TopBar = (FrameLayout.LayoutParams)fLayout2.getLayoutParams();
			floPrms_TopBar.height = nTopBarMgnT;
			fLayout2.setLayoutParams( floPrms_TopBar );
			
			FrameLayout fLayout16 = (FrameLayout)findViewById( R.id.lo_title_bar_pd );
			fLayout16.setPadding( nTextMgnL, nTextMgnT, 0, 0);		
			
			FrameLayout fLayout17 = (FrameLayout)findViewById( R.id.lo_title_bar_bg );
			FrameLayout.LayoutParams floPrmsNumberBar = (FrameLayout.LayoutParams)fLayout17.getLayoutParams();
			floPrmsNumberBar.height = nTopBar;
			fLayout17.setLayoutParams( floPrmsNumberBar );
			
			TextView tv = (TextView)findViewById( R.id.lo_title );
			tv.setTextSize((float)( nTopBarMgnT * 0.235 / mfDensity ));
			
			// TextView Setting
		    FrameLayout fLayout18 = (FrameLayout)findViewById(R.id.btn_save_pd);
		    fLayout18.setPadding(0, 0, nSaveBtnMgnR, 0);
		    
		    FrameLayout fLayout19 = (FrameLayout)findViewById(R.id.btn_save_bg);
			FrameLayout.LayoutParams floSaveBtn = (FrameLayout.LayoutParams)fLayout19.getLayoutParams();
			floSaveBtn.width = (videoTypeW);
			floSaveBtn.height = (videoTypeH);
			fLayout19.setLayoutParams( floSaveBtn );
			
			FrameLayout fLayout20 = (FrameLayout)findViewById(R.id.btn_save_range_bg);
			FrameLayout.LayoutParams floSaveBtnRange = (FrameLayout.LayoutParams)fLayout20.getLayoutParams();
			floSaveBtnRange.width = videoTypeW;
			floSaveBtnRange.height = videoTypeH*2;
			fLayout20.setLayoutParams(floSaveBtnRange);
			
			Button saveBtnRange = (Button) findViewById(R.id.btn_save_range);
		    saveBtnRange.setWidth(videoTypeW);
		    saveBtnRange.setHeight(videoTypeH*2);
			
		    Button saveBtn = (Button) findViewById(R.id.btn_save);
		    saveBtn.setWidth(videoTypeW);
		    saveBtn.setHeight(videoTypeH);
		    
		    FrameLayout fLayout21 = (FrameLayout)findViewById(R.id.btn_select_all_pd);
		    fLayout21.setPadding(0, 0, nSaveBtnMgnR * 2 + videoTypeW, 0);
		    
		    FrameLayout fLayout22 = (FrameLayout)findViewById(R.id.btn_select_all_bg);
			FrameLayout.LayoutParams floSelectAllBtn = (FrameLayout.LayoutParams)fLayout22.getLayoutParams();
			floSelectAllBtn.width = (videoTypeW);
			floSelectAllBtn.height = (videoTypeH);
			fLayout22.setLayoutParams( floSelectAllBtn );
			
			FrameLayout fLayout23 = (FrameLayout)findViewById(R.id.btn_select_all_range_bg);
			FrameLayout.LayoutParams floSelectAllBtnRange = (FrameLayout.LayoutParams)fLayout23.getLayoutParams();
			floSelectAllBtnRange.width = videoTypeW;
			floSelectAllBtnRange.height = videoTypeH*2;
			fLayout23.setLayoutParams(floSelectAllBtnRange);
			
			Button selectAllBtnRange = (Button) findViewById(R.id.btn_select_all_range);
		    selectAllBtnRange.setWidth(videoTypeW);
		    selectAllBtnRange.setHeight(videoTypeH*2);
			
		    Button selectAllBtn = (Button) findViewById(R.id.btn_select_all);
		    selectAllBtn.setWidth(videoTypeW);
		    selectAllBtn.setHeight(videoTypeH);
		    
		    FrameLayout fLayout24 = (FrameLayout)findViewById(R.id.btn_time_begin_pd);
		    fLayout24.setPadding(0, 0, nSaveBtnMgnR * 3 + videoTypeW * 2, 0);
		    
		    FrameLayout fLayout25 = (FrameLayout)findViewById(R.id.btn_time_begin_bg);
			FrameLayout.LayoutParams floTimeBeginBtn = (FrameLayout.LayoutParams)fLayout25.getLayoutParams();
			floTimeBeginBtn.width = (videoTypeW);
			floTimeBeginBtn.height = (videoTypeH);
			fLayout25.setLayoutParams( floTimeBeginBtn );
			
			FrameLayout fLayout26 = (FrameLayout)findViewById(R.id.btn_time_begin_range_bg);
			FrameLayout.LayoutParams floTimeBeginBtnRange = (FrameLayout.LayoutParams)fLayout26.getLayoutParams();
			floTimeBeginBtnRange.width = videoTypeW;
			floTimeBeginBtnRange.height = videoTypeH*2;
			fLayout26.setLayoutParams(floTimeBeginBtnRange);
			
			Button timeBeginBtnRange = (Button) findViewById(R.id.btn_time_begin_range);
		    timeBeginBtnRange.setWidth(videoTypeW);
		    timeBeginBtnRange.setHeight(videoTypeH*2);
			
		    Button timeBeginBtn = (Button) findViewById(R.id.btn_time_begin);
		    timeBeginBtn.setWidth(videoTypeW);
		    timeBeginBtn.setHeight(videoTypeH);
			
			// The playlist list takes 31% of the width, and the table body height is the screen
			// height minus a 42 dp head. Example at 1280 pixels wide: 1280 * 0.31 + 0.5 truncates
			// to 397.
			int nListW = (int)(metrics.widthPixels * 0.31f  + 0.5f);	
			int nListH = metrics.heightPixels - (int)(42 * (metrics.densityDpi / 160f) + 0.5f);
			int nTableHeadH = (int)(42 * (metrics.densityDpi / 160f) + 0.5f);
			
			// Example at 1280 wide: the margin is 16 * 1280 / 1024 + 0.5, which truncates to 20.
			// Each of the 8 columns is then (1280 - 397 + 20) / 8 = 112 pixels, with integer
			// division dropping the remainder.
			int nTableMgnL = (int)(16f * metrics.widthPixels / 1024f + 0.5f);
			int nTableItemW = (metrics.widthPixels - nListW + nTableMgnL)/8;
			int nTableSeperator = (metrics.widthPixels - nListW + nTableMgnL - nBtnWidth)/8;
			
			// List bg size Setting
			FrameLayout fLayout3 = (FrameLayout)findViewById( R.id.flo_list_pd );
			fLayout3.setPadding( 0, nTopBarMgnT, 0, 0 );
			FrameLayout fLayout4 = (FrameLayout)findViewById( R.id.flo_list_bg );
			FrameLayout.LayoutParams floPrms = (FrameLayout.LayoutParams)fLayout4.getLayoutParams();
			floPrms.width = nListW;
			fLayout4.setLayoutParams( floPrms );
			
			FrameLayout fLayout5 = (FrameLayout)findViewById( R.id.list_seperator );
			fLayout5.setPadding( nListW, nTopBarMgnT, 0, 0 );
			
			// Table MarginTop Setting
			FrameLayout fLayout6 = (FrameLayout)findViewById( R.id.flo_table_bg );
			// The left padding places the table so that its 8 columns end at the right screen
			// edge.
			fLayout6.setPadding( metrics.widthPixels - nTableItemW*8, nTopBarMgnT, 0, 0);

			// table head
			FrameLayout fLayout7 = (FrameLayout)findViewById( R.id.flo_table_head );
			FrameLayout.LayoutParams floPrms1 = (FrameLayout.LayoutParams)fLayout7.getLayoutParams();
			floPrms1.height = nTableHeadH;
			fLayout7.setLayoutParams( floPrms1 );
			
			FrameLayout fLayout8 = (FrameLayout)findViewById( R.id.flo_table_body_bg );
			fLayout8.setPadding( 0, nTableHeadH, 0, 0 );
			
			// table seperator
			FrameLayout fLayout9 = (FrameLayout)findViewById( R.id.table_seperator );
			fLayout9.setPadding( nTableSeperator, 0, 0, 0 );
			nTableTimeTxtOffset = (int)(3 * (metrics.densityDpi / 160f) + 0.5f);
			
			// mbLandscape is always true in this branch, so the adapter gets 8 column widths minus
			// the side bar width nBtnWidth. With the numbers from the example, that is 896 - 75 =
			// 821.
			mTableAdapter = new TableItemAdapter( this, mbLandscape?nTableItemW*8-nBtnWidth:nTableItemW*8, nListH, nTableMgnL, metrics.density, nTableTimeTxtOffset  );
		}else{
			// The compact layout fills the full width with 8 columns and keeps 112 dp of height
			// for the bars and the table head.
			setContentView( R.layout.schedule_s );
			
			// table
			int nTableH = metrics.heightPixels - (int)(112 * (metrics.densityDpi / 160f) + 0.5f);
			int nTableHeadH = (int)(42 * (metrics.densityDpi / 160f) + 0.5f);

			int nTableMgnL = 0;
			// Example at 720 wide: 720 / 8 = 90 pixels per column, so in portrait the table is 720
			// wide.
			int nTableItemW = (metrics.widthPixels + nTableMgnL)/8;
			
			// Table MarginTop Setting
			FrameLayout fLayout6 = (FrameLayout)findViewById( R.id.flo_table_bg );
			FrameLayout.LayoutParams floPrms = (FrameLayout.LayoutParams)fLayout6.getLayoutParams();
			floPrms.width = mbLandscape?nTableItemW*8-nBtnWidth:nTableItemW*8;
			// In both orientations the left margin works out to the width left over by integer
			// division. In landscape the table is also narrower by nBtnWidth, so it stops that far
			// short of the right edge.
			floPrms.leftMargin = mbLandscape?metrics.widthPixels - floPrms.width - nBtnWidth:metrics.widthPixels - floPrms.width;
			fLayout6.setLayoutParams( floPrms );

			// table head
			FrameLayout fLayout7 = (FrameLayout)findViewById( R.id.flo_table_head );
			FrameLayout.LayoutParams floPrms1 = (FrameLayout.LayoutParams)fLayout7.getLayoutParams();
			floPrms1.height = nTableHeadH;
			fLayout7.setLayoutParams( floPrms1 );
			
			FrameLayout fLayout8 = (FrameLayout)findViewById( R.id.flo_table_body_bg );
			fLayout8.setPadding( 0, nTableHeadH, 0, 0 );
			
			// table seperator
			FrameLayout fLayout9 = (FrameLayout)findViewById( R.id.table_seperator );
			fLayout9.setPadding( nTableItemW, 0, 0, 0 );

			nTableTimeTxtOffset = (int)(5 * (metrics.densityDpi / 160f) + 0.5f);
			
			// left Btn Size Setting
			FrameLayout fLayout = (FrameLayout)findViewById(R.id.silde_side_bar);
			FrameLayout.LayoutParams floPrmsSideBar = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
			if( mbLandscape ){
				floPrmsSideBar.width = (nBtnWidth);
			}else{
				floPrmsSideBar.height = (nBtnHeight);
			}
			fLayout.setLayoutParams( floPrmsSideBar );

			// TopBarBtn MarginTop Setting
			FrameLayout fLayout2 = (FrameLayout)findViewById( R.id.lo_top_bar_pd );
			fLayout2.setPadding(0, 0, 0, 0);
			
			FrameLayout fLayout3 = (FrameLayout)findViewById( R.id.lo_top_bar_bg );
			FrameLayout.LayoutParams floPrms_TopBar = (FrameLayout.LayoutParams)fLayout3.getLayoutParams();
			floPrms_TopBar.height = nTopBarMgnT;
			fLayout3.setLayoutParams( floPrms_TopBar );
			
			FrameLayout fLayout16 = (FrameLayout)findViewById( R.id.lo_title_bar_pd );
			fLayout16.setPadding( nTextMgnL, nTextMgnT, 0, 0);		
			
			FrameLayout fLayout17 = (FrameLayout)findViewById( R.id.lo_title_bar_bg );
			FrameLayout.LayoutParams floPrmsNumberBar = (FrameLayout.LayoutParams)fLayout17.getLayoutParams();
			floPrmsNumberBar.height = nTopBar;
			fLayout17.setLayoutParams( floPrmsNumberBar );
			
			TextView tv = (TextView)findViewById( R.id.lo_title );
			tv.setTextSize((float)( nTopBarMgnT * 0.235 / mfDensity ));
			
			
			// List bg size Setting
			FrameLayout fLayout10 = (FrameLayout)findViewById( R.id.flo_list_pd );
			fLayout10.setPadding(0, nTopBarMgnT, 0, 0);
			
			FrameLayout fLayout11 = (FrameLayout)findViewById( R.id.flo_list_bg );
			FrameLayout.LayoutParams floListBg = (FrameLayout.LayoutParams)fLayout11.getLayoutParams();
			floListBg.height = nListBgH;
			fLayout11.setLayoutParams( floListBg );
			
			// Table MarginTop Setting
			FrameLayout fLayout12 = (FrameLayout)findViewById( R.id.flo_table_pd );
			fLayout12.setPadding( 0, nScheduleMgnT, 0, 0 );

			// Save Btn size Setting
		    FrameLayout fLayout14 = (FrameLayout)findViewById(R.id.btn_save_pd);
		    fLayout14.setPadding(0, 0, nSaveBtnMgnR, 0);
		    
		    FrameLayout fLayout15 = (FrameLayout)findViewById(R.id.btn_save_bg);
			FrameLayout.LayoutParams floSaveBtn = (FrameLayout.LayoutParams)fLayout15.getLayoutParams();
			floSaveBtn.width = (videoTypeW);
			floSaveBtn.height = (videoTypeH);
			fLayout15.setLayoutParams( floSaveBtn );
			
			FrameLayout fLayout15_1 = (FrameLayout)findViewById(R.id.btn_save_range_bg);
			FrameLayout.LayoutParams floSaveBtnRange = (FrameLayout.LayoutParams)fLayout15_1.getLayoutParams();
			floSaveBtnRange.width = videoTypeW;
			floSaveBtnRange.height = videoTypeH*2;
			fLayout15_1.setLayoutParams(floSaveBtnRange);
			
			Button saveBtnRange = (Button) findViewById(R.id.btn_save_range);
		    saveBtnRange.setWidth(videoTypeW);
		    saveBtnRange.setHeight(videoTypeH*2);
			
		    Button saveBtn = (Button) findViewById(R.id.btn_save);
		    saveBtn.setWidth(videoTypeW);
		    saveBtn.setHeight(videoTypeH);


			// select all Btn Size Setting
			FrameLayout fLayout16_49 = (FrameLayout)findViewById(R.id.btn_select_all_pd);
			fLayout16_49.setPadding(0, 0, nSaveBtnMgnR * 2 + videoTypeW, 0);

			FrameLayout fLayout17_49 = (FrameLayout)findViewById(R.id.btn_select_all_bg);
			FrameLayout.LayoutParams floSelectAllBtn = (FrameLayout.LayoutParams)fLayout17_49.getLayoutParams();
			floSelectAllBtn.width = (videoTypeW);
			floSelectAllBtn.height = (videoTypeH);
			fLayout17_49.setLayoutParams( floSelectAllBtn );

			FrameLayout fLayout18_1 = (FrameLayout)findViewById(R.id.btn_select_all_range_bg);
			FrameLayout.LayoutParams floSelectAllBtnRange = (FrameLayout.LayoutParams)fLayout18_1.getLayoutParams();
			floSelectAllBtnRange.width = videoTypeW;
			floSelectAllBtnRange.height = videoTypeH*2;
			fLayout18_1.setLayoutParams(floSelectAllBtnRange);

			Button selectAllBtnRange = (Button) findViewById(R.id.btn_select_all_range);
			selectAllBtnRange.setWidth(videoTypeW);
			selectAllBtnRange.setHeight(videoTypeH*2);

			Button selectAllBtn = (Button) findViewById(R.id.btn_select_all);
			selectAllBtn.setWidth(videoTypeW);
			selectAllBtn.setHeight(videoTypeH);

			// time begin Btn Size Setting
			FrameLayout fLayout16_50 = (FrameLayout)findViewById(R.id.btn_time_begin_pd);
			fLayout16_50.setPadding(0, 0, nSaveBtnMgnR * 3 + videoTypeW * 2, 0);

			FrameLayout fLayout17_50 = (FrameLayout)findViewById(R.id.btn_time_begin_bg);
			FrameLayout.LayoutParams floTimeBeginBtn = (FrameLayout.LayoutParams)fLayout17_50.getLayoutParams();
			floTimeBeginBtn.width = (videoTypeW);
			floTimeBeginBtn.height = (videoTypeH);
			fLayout17_50.setLayoutParams( floTimeBeginBtn );

			FrameLayout fLayout18_2 = (FrameLayout)findViewById(R.id.btn_time_begin_range_bg);
			FrameLayout.LayoutParams floTimeBeginBtnRange = (FrameLayout.LayoutParams)fLayout18_2.getLayoutParams();
			floTimeBeginBtnRange.width = videoTypeW;
			floTimeBeginBtnRange.height = videoTypeH*2;
			fLayout18_2.setLayoutParams(floTimeBeginBtnRange);

			Button timeBeginBtnRange = (Button) findViewById(R.id.btn_time_begin_range);
			timeBeginBtnRange.setWidth(videoTypeW);
			timeBeginBtnRange.setHeight(videoTypeH*2);

			Button timeBeginBtn = (Button) findViewById(R.id.btn_time_begin);
			timeBeginBtn.setWidth(videoTypeW);
			timeBeginBtn.setHeight(videoTypeH);



			mTableAdapter = new TableItemAdapter( this, mbLandscape?nTableItemW*8-nBtnWidth:nTableItemW*8, nTableH, nTableMgnL, metrics.density, nTableTimeTxtOffset  );
		}
		
		// The playlist adapter starts empty. onCreate fills it from the restored list, or
		// startPlParsing fills it after parsing.
		mAdapter = new PlayListItemAdapter( this );
	}
	
	/**
	 * Sets the normal drawables on the three visible top buttons. It adds touch listeners to the
	 * range buttons behind them that swap to the pressed drawable on touch down and back on touch
	 * up.
	 */
	public void topBtnTouchEvent() {
		
		// Save Btn
		Button fLayout = (Button) findViewById( R.id.btn_save_range );
	
		final Button saveBtn = (Button) findViewById(R.id.btn_save);
		saveBtn.setBackgroundDrawable( getResources().getDrawable( R.drawable.save_n) );
		fLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if ( action == MotionEvent.ACTION_DOWN ) {
					saveBtn.setBackgroundDrawable( getResources().getDrawable( R.drawable.save_s ) );
				} else if ( action == MotionEvent.ACTION_UP  ) {
					saveBtn.setBackgroundDrawable( getResources().getDrawable( R.drawable.save_n ) );
				}
				return false;
			}
		});

		
		// Select all Btn
		Button fLayout2 = (Button) findViewById( R.id.btn_select_all_range );
	
		final Button selectAllBtn = (Button) findViewById(R.id.btn_select_all);
		selectAllBtn.setBackgroundDrawable( getResources().getDrawable( R.drawable.select_all_n) );
		fLayout2.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if ( action == MotionEvent.ACTION_DOWN ) {
					selectAllBtn.setBackgroundDrawable( getResources().getDrawable( R.drawable.select_all_s ) );
				} else if ( action == MotionEvent.ACTION_UP  ) {
					selectAllBtn.setBackgroundDrawable( getResources().getDrawable( R.drawable.select_all_n ) );
					// Releasing the select-all range button runs selectAllSchedule directly from
					// the touch listener.
					selectAllSchedule();
				}
				return false;
			}
		});
		
		// time begin Btn
		Button fLayout3 = (Button) findViewById( R.id.btn_time_begin_range );
	
		final Button timeBtn = (Button) findViewById(R.id.btn_time_begin);
		timeBtn.setBackgroundDrawable( getResources().getDrawable( R.drawable.s_refresh_n) );
		fLayout3.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if ( action == MotionEvent.ACTION_DOWN ) {
					timeBtn.setBackgroundDrawable( getResources().getDrawable( R.drawable.s_refresh_s ) );
				} else if ( action == MotionEvent.ACTION_UP  ) {
					timeBtn.setBackgroundDrawable( getResources().getDrawable( R.drawable.s_refresh_n ) );
				} 
				return false;
			}
		});
	}

	/**
	 * Dispatches clicks by view id. Back asks to apply unsaved edits first, the save range button
	 * sends the schedule, the day buttons toggle one weekday column, and the time-reset range
	 * button asks to reset all times.
	 */
	public void mOnClick( View v ) {
		switch ( v.getId() ) {
		case R.id.btn_back:
			if ( mNeedSave == true )
				popUpScheduleApplyDlg(SAVE_SW_BACK);
			else
				doFinish();
			break;
		case R.id.btn_save_range:
			// Saving does nothing when the connected device reports no schedule support. With no
			// socket thread, the check is skipped and the save goes ahead.
			if ( mSocketThread != null && !mSocketThread.isSupportSchedulePres() )
				break;

			// A second tap is ignored until the result (message 9) clears the flag in
			// doCompleteSocketJob, or a network error clears it.
			if ( mbScheduleSaveRequesting == true )
				break;

			mbScheduleSaveRequesting = true;
			showAddToast();
			
			m_BusyUiHandler.sendEmptyMessage(1);
			mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_SCHED_SAVE;		// save schedule
			// If the shared thread has already finished its ready check, the job runs now through
			// message 1. Otherwise message 1 comes later from SocketCallback.onReady.
			if ( startSocketThread() == true )
				mSocketHandler.sendEmptyMessage( 1 );
			break;
			
		case R.id.btn_select_all:
			selectAllSchedule();
			break;

		// Day numbers match grid columns: Sunday is column 1 and Saturday is column 7.
		case R.id.btn_schedule_sun:
			selectDayOfWeek(1);
			break;

		case R.id.btn_schedule_mon:
			selectDayOfWeek(2);
			break;
			
		case R.id.btn_schedule_tue:
			selectDayOfWeek(3);
			break;
			
		case R.id.btn_schedule_wed:
			selectDayOfWeek(4);
			break;
			
		case R.id.btn_schedule_thu:
			selectDayOfWeek(5);
			break;
			
		case R.id.btn_schedule_fri:
			selectDayOfWeek(6);
			break;
			
		case R.id.btn_schedule_sat:
			selectDayOfWeek(7);
			break;

		case R.id.btn_time_begin_range:
			popUpScheduleTimeRefresh();
			break;

		}
	}
	
	/**
	 * Toggles one weekday column across all 24 hours. If any cell in the column holds a playlist
	 * id other than the selected one, every cell gets the selected playlist. If all already hold
	 * it, or nothing is selected, all are cleared. Example: with playlist P selected and one empty
	 * cell in column 2, checked becomes true and all 24 Monday cells get P.
	 */
	private void selectDayOfWeek(int dayNo)
	{
		boolean checked = false;
		
		for( int i = 0; i < mTableAdapter.getCount(); ++i ) {
			if (i % 8 != dayNo)
				continue;
			
			TableItem tableItem = (TableItem)(mTableAdapter.getItem(i));
			if (i % 8 == 0)
				continue;
			
			if (!TextUtils.equals(mSelectedPlId, tableItem.mPlaylistId)) {
				checked = true;
			}
		}
		
		for( int i = 0; i < mTableAdapter.getCount(); ++i ) {
			if (i % 8 == 0)
				continue;
			
			if (i % 8 == dayNo) {
				TableItem tableItem = (TableItem)(mTableAdapter.getItem(i));
				
				if ( mnLastSelPlIdx != -1 && checked ) {
					tableItem.addSchedule( mSelectedPlId, mSelectedPlTitle, mSelectedPlColor );
					mNeedSave = true;
				} else {
					tableItem.removeSchedule();
					mNeedSave = true;
				}
			}
		
			mTableAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Applies the same toggle as selectDayOfWeek to the seven day cells of one hour row. position
	 * is the tapped time-column cell, so position 80 means hour 10.
	 */
	private void selectWeek(int position)
	{
		int nHour = position / 8;
		
		boolean checked = false;

		for( int i = 0; i < mTableAdapter.getCount(); ++i ) {
			// The 7 day cells of the tapped hour row are compared; the time column is left out.
			if (i % 8 == 0 || i / 8 != nHour)
				continue;
			TableItem tableItem = (TableItem)(mTableAdapter.getItem(i));
			if (!TextUtils.equals(mSelectedPlId, tableItem.mPlaylistId)) {
				checked = true;
			}
		}

		for( int i = 0; i < mTableAdapter.getCount(); ++i ) {
			if (i % 8 != 0 && i / 8 == nHour) {
				TableItem tableItem = (TableItem)(mTableAdapter.getItem(i));
				if ( mnLastSelPlIdx != -1 && checked ) {
					tableItem.addSchedule( mSelectedPlId, mSelectedPlTitle, mSelectedPlColor );
					mNeedSave = true;
				} else {
					tableItem.removeSchedule();
					mNeedSave = true;
				}
			}

			mTableAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Long presses on the time column open the time editor for that hour row.
	 */
	private void selectHourOfDay(int position)
	{
		popupEditScheduleTime(position);
	}

	/**
	 * Applies the same toggle to all 168 day cells. If any cell does not hold the selected
	 * playlist, the whole grid takes it; otherwise the grid is cleared.
	 */
	private void selectAllSchedule()
	{
		boolean checked = false;
		
		for( int i = 0; i < mTableAdapter.getCount(); ++i ) {
			TableItem tableItem = (TableItem)(mTableAdapter.getItem(i));
			if (i % 8 == 0)
				continue;
			
			if (!TextUtils.equals(mSelectedPlId, tableItem.mPlaylistId)) {
				checked = true;
			}
		}
		
		// The time column is skipped here too, so only day cells change.
		for( int i = 0; i < mTableAdapter.getCount(); ++i ) {
			TableItem tableItem = (TableItem)(mTableAdapter.getItem(i));
			if (i % 8 == 0)
				continue;
			
			if ( mnLastSelPlIdx != -1 && checked ) {
				tableItem.addSchedule( mSelectedPlId, mSelectedPlTitle, mSelectedPlColor );
				mNeedSave = true;
			} else {
				tableItem.removeSchedule();
				mNeedSave = true;
			}
		}

		mTableAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Opens a dialog with start and end time pickers for one hour row, seeded from that row's
	 * time-column cell. Each picker clamps its value between the neighboring rows' times as it
	 * changes, with hour 23 wrapping to hour 0. OK passes both values and the three rows to
	 * onPopUpOkEditScheduleTime.
	 */
	private void popupEditScheduleTime(final int position)
	{
		final int nHour = position / 8;
		// Neighbor rows wrap around midnight: for hour 0 the previous row is hour 23 at position
		// 184, and for hour 23 the next row is hour 0 at position 0. The time-column cell stands
		// for its row, because onPopUpOkEditScheduleTime writes the same times into all 8 cells of
		// a row.
		final TableItem itemPrev = (TableItem)(mTableAdapter.getItem((nHour + 23) % 24 * 8));
		final TableItem itemCur = (TableItem)(mTableAdapter.getItem(nHour * 8));
		final TableItem itemNext = (TableItem)(mTableAdapter.getItem((nHour + 1) % 24 * 8));
		if (itemPrev == null || itemCur == null || itemNext == null)
			return;
		
		AlertDialog.Builder builder;
		// Below API level 11 the plain builder is used; from 11 on, the holo light theme is used.
		if( Build.VERSION.SDK_INT < 11 ) {
			builder = new AlertDialog.Builder( this );
		} else {
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT );
		}
		
		LinearLayout loTitle = ( LinearLayout )View.inflate( this, R.layout.popup_title, null );
		TextView tvTitle = ( TextView )loTitle.findViewById( R.id.popup_title );
		if( tvTitle != null ) {
			tvTitle.setText( R.string.schedule_time_edit );
		}
		builder.setCustomTitle(loTitle);
		
		LinearLayout loBody_CustomInput = ( LinearLayout )View.inflate( this, R.layout.popup_schedule_hour, null );
		
		final TimePicker start_TimePkr = ( TimePicker )loBody_CustomInput.findViewById( R.id.start_time_picker );
		if( start_TimePkr != null ) {
			start_TimePkr.setIs24HourView( true );
			// Times are stored as minutes from midnight, so 615 shows as 10:15.
			start_TimePkr.setCurrentHour( itemCur.nStartMin / 60 );
			start_TimePkr.setCurrentMinute( itemCur.nStartMin % 60 );
			start_TimePkr.setDescendantFocusability( TimePicker.FOCUS_BLOCK_DESCENDANTS );
			start_TimePkr.setOnTimeChangedListener( new TimePicker.OnTimeChangedListener(){
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					// Start limits: the row starts no earlier than one minute after the previous
					// row starts, and no later than two minutes before the next row ends. Hour 0
					// is pinned to 00:00. Example for hour 10 with default times: nMinTime is 540
					// and nMaxTime is 719. Picking 08:30 (510) snaps to 541 (09:01), and picking
					// 12:30 (750) snaps to 718 (11:58).
					final int nMin = hourOfDay * 60 + minute;
					final int nMinTime = itemCur.mnStartHour == 0 ? 0 : itemPrev.nStartMin;
					// The next row's end minus one, wrapped, so a next-row end of 0 (midnight)
					// gives 1439.
					final int nMaxTime = itemCur.mnStartHour == 23 ? 1440 - 1 : (itemNext.nEndMin - 1 + 1440) % 1440;
					int nMinCalib = nMin;
					int nMaxCalib = nMaxTime;
					
					// range wraps past midnight
					if (nMinTime > nMaxTime) {
						// Example: nMinTime 1400 and nMaxTime 30 give nMaxCalib 1470. Picking
						// 00:10 (10) falls within an hour after the max, so it counts as 1450 and
						// lies inside the window. Picking 12:00 (720) stays 720 and is clamped to
						// the low end.
						nMaxCalib += 1440;
						if (nMin <= nMaxTime + 60)
							nMinCalib += 1440;
					} else {
						// When the window starts in the first hour, a pick more than an hour past
						// the max is read as having wrapped backwards past midnight and is clamped
						// to the low end. Example: hour 1 with defaults has nMinTime 0 and
						// nMaxTime 179; picking 23:50 (1430) becomes 0 and snaps to 00:01.
						if (nMinTime < 60 && nMin > nMaxTime + 60)
							nMinCalib = nMinTime;
						// Mirror case for a window that ends in the last hour: a pick more than an
						// hour before the min is clamped to the high end.
						if (nMaxTime > 1440 - 60 && nMin < nMinTime - 60)
							nMinCalib = nMaxTime;
					}
					
					// -1 means the pick is inside the window and the picker is left alone. Setting
					// a clamped value fires this listener again, which then finds the value inside
					// the window and stops.
					int nNewMin = -1;
					if (itemCur.mnStartHour == 0)
						nNewMin = 0;
					else if (nMinCalib <= nMinTime)
						nNewMin = (itemCur.mnStartHour == 0) ? 0 : (itemPrev.nStartMin + 1) % 1440;
					else if (nMinCalib >= nMaxCalib)
						nNewMin = (itemCur.mnStartHour == 23) ? 1440 - 1 : (itemNext.nEndMin - 2 + 1440) % 1440;
					
					if (nNewMin != -1) {
						start_TimePkr.setCurrentHour( nNewMin / 60 );
						start_TimePkr.setCurrentMinute( nNewMin % 60 );
					}
				}
			});
		}
		
		final TimePicker finish_timePkr = ( TimePicker )loBody_CustomInput.findViewById( R.id.finish_time_picker );
		if( finish_timePkr != null ) {
			finish_timePkr.setIs24HourView( true );
			finish_timePkr.setCurrentHour( itemCur.nEndMin / 60 );
			finish_timePkr.setCurrentMinute( itemCur.nEndMin % 60 );
			finish_timePkr.setDescendantFocusability( TimePicker.FOCUS_BLOCK_DESCENDANTS );
			finish_timePkr.setOnTimeChangedListener( new TimePicker.OnTimeChangedListener(){
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					final int nMin = hourOfDay * 60 + minute;
					// End limits: at least two minutes after the previous row starts, and at most
					// one minute before the next row ends. Hour 23 is pinned to 0, which stands
					// for midnight at the end of the day. Example for hour 10 with defaults: the
					// window is 541 to 720. Picking 09:00 (540) snaps to 542 (09:02), and picking
					// 12:00 (720) snaps to 719 (11:59).
					final int nMinTime = itemCur.mnStartHour == 0 ? 1 : (itemPrev.nStartMin + 1) % 1440;
					final int nMaxTime = itemCur.mnStartHour == 23 ? 0 : itemNext.nEndMin;
					int nMinCalib = nMin;
					int nMaxCalib = nMaxTime;
					
					// range wraps past midnight
					if (nMinTime > nMaxTime) {
						nMaxCalib += 1440;
						if (nMin <= nMaxTime + 60)
							nMinCalib += 1440;
					} else {
						if (nMinTime < 60 && nMin > nMaxTime + 60)
							nMinCalib = nMinTime;
						if (nMaxTime > 1440 - 60 && nMin < nMinTime - 60)
							nMinCalib = nMaxTime;
					}
					
					int nNewMin = -1;
					if (itemCur.mnStartHour == 23)
						nNewMin = 0;
					else if (nMinCalib <= nMinTime)
						nNewMin = (itemCur.mnStartHour == 0) ? 1 : (itemPrev.nStartMin + 2) % 1440;
					else if (nMinCalib >= nMaxCalib)
						nNewMin = (itemCur.mnStartHour == 23) ? 0 : (itemNext.nEndMin - 1 + 1440) % 1440;
					
					if (nNewMin != -1) {
						finish_timePkr.setCurrentHour( nNewMin / 60 );
						finish_timePkr.setCurrentMinute( nNewMin % 60 );
					}
				}
			});
		}
		
	
		builder.setView(loBody_CustomInput);
		
		//ok버튼을 눌렀을시 작업
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picker values are read when OK is pressed, after any clamping by the listeners.
				final int nStartMin = start_TimePkr.getCurrentHour() * 60 + start_TimePkr.getCurrentMinute();
				final int nEndMin = finish_timePkr.getCurrentHour() * 60 + finish_timePkr.getCurrentMinute();
				onPopUpOkEditScheduleTime(position, itemPrev, itemCur, itemNext, nStartMin, nEndMin);
			}
		});
		
		//cancel 버튼을 눌렀을시 작업(아무것도 안함)
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Checks the picked times against the previous row's start and the next row's end, then writes
	 * them into all 8 cells of the three rows. The previous row ends at the new start, the edited
	 * row takes both values, and the next row starts at the new end.
	 */
	private void onPopUpOkEditScheduleTime(int position, TableItem itemPrev, TableItem itemCur, TableItem itemNext, int nStartMin, int nEndMin)
	{
		if (itemPrev == null || itemCur == null || itemNext == null)
			return;
		
		final int nMinTime = itemPrev.nStartMin;
		final int nMaxTime = itemNext.nEndMin;
		
		boolean bValid;
		
		// When the previous row's start is later than the next row's end, the allowed span crosses
		// midnight. The times are valid in three cases: both lie after the previous start with
		// start before end; the start lies after the previous start and the end before the next
		// end; or both lie before the next end with start before end. Example for hour 23 with
		// defaults: min 1320 and max 60; start 1380 with end 0 passes through the second case.
		if (nMinTime > nMaxTime) {
			bValid = nStartMin > nMinTime && nEndMin > nMinTime && nStartMin < nEndMin
				|| nStartMin > nMinTime && nEndMin < nMaxTime && nStartMin > nEndMin
				|| nStartMin < nMaxTime && nEndMin < nMaxTime && nStartMin < nEndMin;
		} else {
			// Otherwise the only test is that the row starts before it ends, so an end of 0 fails
			// here.
			bValid = nStartMin < nEndMin;
		}
		
		if (!bValid) {
			Toast.makeText( getApplicationContext(), getString(R.string.invalid_schedule_time), Toast.LENGTH_SHORT ).show();
			return;
		}
		
		// position is a time-column cell, so cur + 0..7 covers the whole edited row. prev and next
		// wrap exactly as in popupEditScheduleTime.
		int prev = ((position / 8) + 23) % 24 * 8;
		int cur = position;
		int next = ((position / 8) + 1) % 24 * 8;
		 
		for (int i = 0; i < 8; ++i) {
			TableItem itemPrevi = (TableItem)(mTableAdapter.getItem(prev + i));
			TableItem itemCuri = (TableItem)(mTableAdapter.getItem(cur + i));
			TableItem itemNexti = (TableItem)(mTableAdapter.getItem(next + i));
			if (itemPrevi != null)
				itemPrevi.nEndMin = nStartMin;
			if (itemCuri != null)
				itemCuri.nStartMin = nStartMin;
			if (itemCuri != null)
				itemCuri.nEndMin = nEndMin;
			if (itemNexti != null)
				itemNexti.nStartMin = nEndMin;
		}
		
		mNeedSave = true;
		mTableAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Handles results from the playlist picker and from the device selection screen in the same
	 * way. A child that closed on a network error closes this screen too; otherwise a new playlist
	 * index becomes the selection.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		if ( data != null ) {
			msIPAddress = data.getStringExtra( "ServerIp" );
			mnPort = data.getIntExtra( "ServerPort", mnPort );
			mbNetErrorClose = data.getBooleanExtra( "NetErrorClose", false );
			
			if ( mbNetErrorClose == true ) 
				doFinish();
			else {
				// In the tablet layout, only the index is taken over.
				if (!mbSmallResmode && mbLandscape) {
					int nIndex = data.getIntExtra( "SelPlIndex", -1 );
					
					if ( nIndex != -1 && nIndex != mnLastSelPlIdx ) {
						mnLastSelPlIdx = nIndex;
					}
				} else {
					// In the compact layout the list shows just the selected playlist. The adapter
					// is emptied and refilled with that one item before message 2 redraws it.
					int nIndex = data.getIntExtra( "SelPlIndex", -1 );
					
					if ( nIndex != -1 && nIndex != mnLastSelPlIdx ) {
						PlaylistListItem plItem = marPlItems.get( nIndex );
						if ( plItem != null ) {
							
							mAdapter.releaseAdapter();
							
							mnLastSelPlIdx = nIndex;
							
							mSelectedPlId = plItem.strPlayListID;
							mSelectedPlTitle = plItem.strPlayListName;
							mSelectedPlColor = plItem.strPlayListColor;
							
							mAdapter.addItem( plItem );
							
							m_ParsingHandler.sendEmptyMessage(2);
						}
					}
				}
			}
		}
	}
	
	/**
	 * In the tablet layout the list stays on screen and a tap moves the highlight. In the compact
	 * layout a tap opens the playlist picker with both lists, and its choice comes back through
	 * onActivityResult.
	 */
	public void doListItemClick( int position ) {
		if (!mbSmallResmode && mbLandscape) {
			if ( position != mnLastSelPlIdx ) {
				// Old Selected Item Set Unselected
				if ( mnLastSelPlIdx != -1 ) {
					// Rows are found by the view id getView gives each row, which is its position.
					// A row scrolled out of view is not found and gets its highlight from getView
					// when it is redrawn.
					View viewLast = (FrameLayout)mListView.findViewById( mnLastSelPlIdx );
					if ( viewLast != null ) {
						FrameLayout fLayout = (FrameLayout)viewLast.findViewById(R.id.flo_bg_sel);
						if (fLayout != null)
							fLayout.setVisibility( View.INVISIBLE );
						
						FrameLayout fLayout1 = (FrameLayout)viewLast.findViewById(R.id.flo_bg_dft);
						if ( fLayout1 != null)
							fLayout1.setVisibility( View.VISIBLE );

						Button BtnPlChecked = (Button)viewLast.findViewById(R.id.pl_btn_icon_image);
						if ( BtnPlChecked != null)
							BtnPlChecked.setVisibility( View.INVISIBLE );
					}
				}
				View viewNew = (FrameLayout)mListView.findViewById( position );
				if ( viewNew != null ) {
					FrameLayout fLayout = (FrameLayout)viewNew.findViewById(R.id.flo_bg_sel);
					if (fLayout != null)
						fLayout.setVisibility( View.VISIBLE );
					
					FrameLayout fLayout1 = (FrameLayout)viewNew.findViewById(R.id.flo_bg_dft);
					if ( fLayout1 != null)
						fLayout1.setVisibility( View.INVISIBLE );

					Button BtnPlChecked = (Button)viewNew.findViewById(R.id.pl_btn_icon_image);
					if ( BtnPlChecked != null)
						BtnPlChecked.setVisibility( View.VISIBLE );
				}
	
				mnLastSelPlIdx = position;
				
				PlaylistListItem plItem = (PlaylistListItem)(mAdapter.getItem( position ));
				if ( plItem != null ) {
					mSelectedPlId = plItem.strPlayListID;
					mSelectedPlTitle = plItem.strPlayListName;
					mSelectedPlColor = plItem.strPlayListColor;
				}
			}
		} else {
			Intent intent = new Intent( getBaseContext(), PlayListManagementActivity.class );
			intent.putExtra( "PageType", YouFrameDefine.PG_SCHEDULE_SEL_PL );
			intent.putExtra( "PhotoFrameMode", mPhotoFrameMode );
			
			Bundle bdl = new Bundle();
			bdl.putParcelableArrayList( "PlaylistItem", marPlItems );
			bdl.putParcelableArrayList( "TblistItem", marTbItems );
			intent.putExtras( bdl );
						
			startActivityForResult( intent, YouFrameDefine.PG_SCHEDULE_SEL_PL );
			overridePendingTransition( mbLandscape?R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out );
		}
	}

	/**
	 * Toggles one day cell. A reserved cell is cleared when nothing is selected or when it already
	 * holds the selected playlist. Otherwise the cell gets the selected playlist, and with no
	 * selection an empty cell is left as it is. Only this cell's view is then repainted, using the
	 * same rules as TableItemAdapter.getView, instead of refreshing the whole grid.
	 */
	public void doGridItemClick( int position ) {
		if ( ( position % 8 ) == 0 ) return;
		
		TableItem tableItem = (TableItem)(mTableAdapter.getItem(position));
		if (tableItem == null)
			return;
				
		if ( tableItem.isReserved() && ( mnLastSelPlIdx == -1 || mSelectedPlId.equals(tableItem.mPlaylistId) )  ) {
			tableItem.removeSchedule();
			mNeedSave = true;
		} else {
			if ( mnLastSelPlIdx == -1 )
				return;
			
			tableItem.addSchedule( mSelectedPlId, mSelectedPlTitle, mSelectedPlColor );
			mNeedSave = true;
		}
			
		// Grid cells carry their position as view id. An off-screen cell is not found and is
		// painted when it is next drawn.
		TableItemView tiv = (TableItemView)mGridView.findViewById( position );
		if ( tiv != null ) {
			// A cell shows the playing mark only when its weekday and hour match the focused cell,
			// playback is by schedule, and it holds the playing playlist.
			boolean bfocused = (tableItem != null && mTableItemFocused != null && tableItem.mnWeekday == mTableItemFocused.mnWeekday && tableItem.mnStartHour == mTableItemFocused.mnStartHour && mbPlayingBySchedule && mPlayingPlaylistId.equals(tableItem.mPlaylistId));
			
			if ( tiv.mfloTableFocus != null )
				tiv.mfloTableFocus.setVisibility( bfocused?View.VISIBLE:View.INVISIBLE );
			
			if ( tiv.mivTablePlaying != null ) {
				if ( !bfocused )
					tiv.mivTablePlaying.setImageDrawable( null );
				else {
					BitmapDrawable drawable = (BitmapDrawable)(getResources().getDrawable( R.drawable.now_playing ));
					tiv.mivTablePlaying.setImageDrawable( drawable );
				}
			}
			
			if ( tiv.mfloTableTxtBg != null ) {
				if ( tableItem != null && tableItem.isReserved() ) {
					int nColor;
					// The two special ids added by startPlParsing get fixed gray tones. Other
					// cells look up their color text among the first 20 palette entries and fall
					// back to entry 0.
					if (tableItem.mPlaylistId != null && tableItem.mPlaylistId.equalsIgnoreCase( "ffffffffffffff" )) {						//Sleep mode
						nColor = 0xFF333333;
					} else if (tableItem.mPlaylistId != null && tableItem.mPlaylistId.equalsIgnoreCase( "eeeeeeeeeeeeee" )) {			//Photo FrameOut
						nColor = 0xFF959595;
					} else {
						nColor = YouFrameDefine.playlistColors[0];
						for ( int i = 0; i < 20; i++ ) {
							if ( tableItem.mPlaylistColor != null && tableItem.mPlaylistColor.equalsIgnoreCase( YouFrameDefine.playlistColorsText[i] ) ) {
								nColor = YouFrameDefine.playlistColors[i];
								break;
							}
						}
					}
					tiv.mfloTableTxtBg.setBackgroundColor( nColor );
				} else {
					tiv.mfloTableTxtBg.setBackgroundColor( 0xffffffff );
				}
			}
			
			if ( tiv.mtvpTable != null ) {
				if ( tableItem != null && tableItem.isReserved() ) {
					tiv.mtvpTable.setText( tableItem.mTitle );
				} else {
					tiv.mtvpTable.setText( "" );
				}
			}
		}
	}
	
	/**
	 * Unsaved edits open the apply dialog with SAVE_HW_BACK instead of leaving.
	 */
	@Override
	public void onBackPressed() {
		if ( mNeedSave == true )
			popUpScheduleApplyDlg(SAVE_HW_BACK);
		else {
			super.onBackPressed();
			overridePendingTransition( R.anim.lefe_silde_in, mbLandscape?R.anim.right_slide_out:R.anim.bottom_sile_out );		
		}
	}
	
	/**
	 * Leaves the screen the way the pending back press asked for; with mnSaveMode 0 it does
	 * nothing. It is called directly when the user declines to apply, and from doCompleteSocketJob
	 * after a save.
	 */
	public void onBackPressedSuper() {
		if (mnSaveMode == SAVE_HW_BACK) {
			super.onBackPressed();
			overridePendingTransition( R.anim.lefe_silde_in, mbLandscape?R.anim.right_slide_out:R.anim.bottom_sile_out );
		}
		else if (mnSaveMode == SAVE_SW_BACK)
			doFinish();
	}

	/**
	 * Asks whether to apply edits before leaving. Apply starts the schedule save, and the screen
	 * is left later from doCompleteSocketJob. Do-not-apply leaves now. Cancelling resets
	 * mnSaveMode, so no leave follows and schedule notifications resume. Both buttons clear
	 * mNeedSave.
	 */
	public void popUpScheduleApplyDlg(int nMode) {
		mnSaveMode = nMode;
		
		LinearLayout loTitle = ( LinearLayout )View.inflate( this, R.layout.popup_title, null );
		TextView tvTitle = ( TextView )loTitle.findViewById( R.id.popup_title );
		if( tvTitle != null ) {
			tvTitle.setText( R.string.apply_schedule );
		}
		
		LinearLayout loBody = ( LinearLayout )View.inflate( this, R.layout.popup_body_text, null );
		TextView tvText = ( TextView )loBody.findViewById( R.id.popup_title );
		if( tvText != null ) {
			tvText.setText( R.string.apply_schedule_msg );
		}
		
		new AlertDialog.Builder( this )
		.setCustomTitle( loTitle )
		.setView( loBody )
		.setPositiveButton( getResources().getString( R.string.apply ),new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int whichButton ) {
				mNeedSave = false;

				m_BusyUiHandler.sendEmptyMessage(1);
				mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_SCHED_SAVE;		// save schedule
				if ( startSocketThread() == true )
					mSocketHandler.sendEmptyMessage( 1 );
			}
		})
		.setNegativeButton( getResources().getString(R.string.do_not_apply), new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int whichButton ) {
				mNeedSave = false;
				
				onBackPressedSuper();
			}
		})
		.setOnCancelListener( new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel( DialogInterface dialog ) {
				mnSaveMode = 0;
			}
		})
		.show();
	}
	
	/**
	 * After confirmation, every cell, including the time column, goes back to its hour's default
	 * times: start at hour * 60, end an hour later, or 0 for hour 23. Playlist assignments are
	 * kept.
	 */
	public void popUpScheduleTimeRefresh() {
		
		LinearLayout loTitle = ( LinearLayout )View.inflate( this, R.layout.popup_title, null );
		TextView tvTitle = ( TextView )loTitle.findViewById( R.id.popup_title );
		if( tvTitle != null ) {
			tvTitle.setText( R.string.refresh_schedule_msg );
		}
		
		LinearLayout loBody = ( LinearLayout )View.inflate( this, R.layout.popup_body_text, null );
		TextView tvText = ( TextView )loBody.findViewById( R.id.popup_title );
		if( tvText != null ) {
			tvText.setText( R.string.refresh_schedule_time );
		}
		
		new AlertDialog.Builder( this )
		.setCustomTitle( loTitle )
		.setView( loBody )
		.setPositiveButton( getResources().getString( R.string.ok ),new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int whichButton ) {
				for( int i = 0; i < mTableAdapter.getCount(); ++i ) {
					TableItem tableItem = (TableItem)(mTableAdapter.getItem(i));
					
					tableItem.setTimeBeginning();
				}
				
				mNeedSave = true;
				
				mTableAdapter.notifyDataSetChanged();
			}
		})
		.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int whichButton ) {

			}
		})
		.show();
	}
	
	/**
	 * The save toast and a 2-second timer that cancels it. Both are kept so that repeated saves
	 * reuse one toast.
	 */
	private Toast mToast = null;
	CountDownTimer mCountDownTimer = null;
	
	/**
	 * If both the toast and the timer exist, the toast is shown again and the timer restarted,
	 * giving it another 2 seconds. Otherwise any leftover is cancelled and a new toast is inflated
	 * from R.layout.toast. When the timer finishes it nulls mToast, so the next call takes the
	 * rebuild branch.
	 */
	public void showAddToast() {
		if ( mToast != null && mCountDownTimer != null ) {
			mToast.show();
			mCountDownTimer.cancel();
        	mCountDownTimer.start();
		} else {
			if ( mCountDownTimer != null ) {
				mCountDownTimer.cancel();
				mCountDownTimer = null;
			}
			
			if ( mToast != null ) {
				mToast.cancel();
				mToast = null;
			}
			
			View layout = getLayoutInflater().inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_root));
	        TextView text = (TextView)layout.findViewById(R.id.toast_text);
	        text.setText( R.string.pl_schedule_save_msg );
	        
			mToast = new Toast( this );
			mToast.setDuration(Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.BOTTOM, 0, 20);
			mToast.setView(layout);
			mToast.show();

			mCountDownTimer = new CountDownTimer(2000, 100) {

        		public void onTick(long millisUntilFinished) {
        		}

        		public void onFinish() {
        			if (mToast != null) {
        				mToast.cancel();
        				mToast = null;
        			}
        		}
			}.start();
		}
	}
	
	/**
	 * One grid cell: its position, the hour row and column derived from it, the assigned playlist,
	 * and the row's start and end in minutes from midnight. It is Parcelable so the cell list can
	 * travel in intents.
	 */
	static class TableItem implements Parcelable {
		int mnIndex;
		String mPlaylistId;
		String mTitle;
		String mPlaylistColor;
		int mnStartHour;
		int mnWeekday;
		boolean mbReserved;
		/**
		 * -1 marks an unset time; setScheduleTime replaces it with the hour default.
		 */
		int nStartMin = -1;
		int nEndMin = -1;

		/**
		 * Field initializers run before the constructor body, so both times are still -1 here and
		 * setScheduleTime fills in the defaults. Example: idx 83 gives hour 10, column 3, and
		 * times 600 to 660.
		 */
		TableItem( int idx ) {
			mnIndex = idx;
			mPlaylistId = "";
			mTitle = "";
			mPlaylistColor = "";
			mnStartHour = idx / 8;
			mnWeekday = idx % 8;
			mbReserved = false;
			
			setScheduleTime(nStartMin, nEndMin);		// set init value
		}
		
		/**
		 * Stores the playlist. The cell becomes reserved only when the utility's isEmpty check
		 * fails for the id; this method never clears the flag.
		 */
		public void addSchedule( String plId, String title, String color ) {
			mPlaylistId = plId;
			mTitle = title;
			mPlaylistColor = color;
			
			if ( !YouFrameUtils.isEmpty( mPlaylistId ) )
				mbReserved = true;
			
			if( mPlaylistColor.equals( "#FF9F73B4" )  ) // map this color to the first playlist color
				mPlaylistColor = YouFrameDefine.playlistColorsText[0];
		}

		/**
		 * Stores the given minutes. If either value is -1, both are replaced by the hour defaults,
		 * so a half-set pair never remains. Hour 23 ends at 0, meaning midnight.
		 */
		public void setScheduleTime( int startMin, int endMin ) {
			nStartMin = startMin;
			nEndMin = endMin;
			
			if ( nStartMin == -1 || nEndMin == -1 ) {		// init value
				nStartMin = mnStartHour * 60;
				nEndMin = (mnStartHour == 23) ? 0 : nStartMin + 60;
			}
		}

		/**
		 * Resets to the hour default whatever the current times are.
		 */
		public void setTimeBeginning() {
			nStartMin = mnStartHour * 60;
			nEndMin = (mnStartHour == 23) ? 0 : nStartMin + 60;
		}
		
		/**
		 * Clears the assignment only. The cell's times stay, so an emptied cell with edited times
		 * is still sent on save.
		 */
		public void removeSchedule() {
			mPlaylistId = "";
			mTitle = "";
			mPlaylistColor = "";
			mbReserved = false;
		}
		
		public boolean isReserved() {
			return mbReserved;
		}
		
		/**
		 * True when the times differ from the hour default. doSocketPendingJob uses it to send
		 * unassigned cells whose times were edited.
		 */
		public boolean isScheduleTimeChanged() {
			int startMin = mnStartHour * 60;
			int endMin = (mnStartHour == 23) ? 0 : startMin + 60;
			
			if (nStartMin != startMin || nEndMin != endMin)
				return true;
			
			return false;
		}

		/**
		 * Reads the fields in exactly the order writeToParcel writes them; any change to one must
		 * be matched in the other.
		 */
		public TableItem( Parcel src ) {
			mnIndex = src.readInt();
			mPlaylistId = src.readString();
			mTitle = src.readString();
			mPlaylistColor = src.readString();
			mnStartHour = src.readInt();
			mnWeekday = src.readInt();
			mbReserved = ( src.readInt() != 0 );
			nStartMin = src.readInt();
			nEndMin = src.readInt();
		}

		public int describeContents() {
			return 0;
		}
		
		public void writeToParcel( Parcel dest, int flags ) {
			dest.writeInt( mnIndex );
			dest.writeString( mPlaylistId );
			dest.writeString( mTitle );
			dest.writeString( mPlaylistColor );
			dest.writeInt( mnStartHour );
			dest.writeInt( mnWeekday );
			dest.writeInt( (mbReserved) ? 1 : 0 );
			dest.writeInt( nStartMin );
			dest.writeInt( nEndMin );
		}
		
		/**
		 * getParcelableArrayList uses this creator to rebuild cells from a parcel.
		 */
		public static final Parcelable.Creator<TableItem> CREATOR = new Parcelable.Creator<TableItem>() {
			public TableItem createFromParcel( Parcel source ) {
				return new TableItem( source );
			}
			
			public TableItem[] newArray( int size ) {
				return new TableItem[size];
			}
		};
	}
	
	/**
	 * View for one grid cell, inflated at w by h. It holds a time part, shown in column 0, and a
	 * playlist part, shown in the day columns; getView switches between them.
	 */
	class TableItemView extends LinearLayout {
		FrameLayout mfloTimeItem;
		TextViewPlus mtvpTime;
		FrameLayout mfloTableItem;
		FrameLayout mfloTableFocus;
		ImageView	mivTablePlaying;
		FrameLayout mfloTableTxtBg;
		TextViewPlus mtvpTable;
		
		/**
		 * Text sizes are set from the cell height in pixels converted to scaled units: the time
		 * text uses 23.5% of h and the playlist text 25%, each divided by density. Example: h 86
		 * at density 1.5 gives about 13.5 for the time text.
		 */
		public TableItemView( Context context, LayoutInflater inflater, int layout, int w, int h, int mgn, float dens, int nTableTimeTxtOffset ) {
			super( context );
			View view = inflater.inflate( layout, null );
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams( w, h );
			addView( view, param );
			
			mfloTimeItem = (FrameLayout)findViewById( R.id.flo_table_time );
			mtvpTime = (TextViewPlus)findViewById( R.id.table_time_txt );
			if ( !mbSmallResmode && mbLandscape )
				mtvpTime.setPadding(nTableTimeTxtOffset, 0, 0, 0);
			else
				mtvpTime.setPadding(nTableTimeTxtOffset, 0, 0, 0);
			
			mfloTableItem =  (FrameLayout)findViewById( R.id.flo_table_item );
			mfloTableFocus =  (FrameLayout)findViewById( R.id.flo_table_item_focus );
			mivTablePlaying = (ImageView)findViewById( R.id.table_time_iv_bg_playing );
			mfloTableTxtBg =  (FrameLayout)findViewById( R.id.table_time_txt_bg );
			mtvpTable = (TextViewPlus)findViewById( R.id.table_item_txt );
			
			if ( mfloTimeItem != null )
				mfloTimeItem.setPadding( mgn, 0, 0, 0 );
			
			if ( mtvpTime != null ) {
				mtvpTime.setTextSize( (float)(h * 0.235f / dens) );
			}
			
			if ( mtvpTable != null ) {
				mtvpTable.setTextSize( (float)(h * 0.25f / dens) );
			}
		}
	}
	
	/**
	 * Adapter over the 192 cells in grid order. Each cell is one eighth of the given width wide
	 * and mnCellH high, with the height derived from that width.
	 */
	class TableItemAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater inflater;
		ArrayList<TableItem> marTableItem;
		int mnFocusIdx = -1;
		int mnBaseRectW;
		int mnBaseRectH;
		int mnTableMgnL;
		int mnTableTimeTxtOffset = 0;
		int mnCellH;
		
		float mfDensity;

		public TableItemAdapter( Context context, int w, int h, int mgnL, float density, int nTableTimeTxtOffset) {
			mContext = context;
			inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			marTableItem = new ArrayList<TableItem>();
			mnBaseRectW = w;
			mnBaseRectH = h;
			mnTableMgnL = mgnL;
			mfDensity = density;
			mnTableTimeTxtOffset = nTableTimeTxtOffset;
			
			// Tablet cells use a width-to-height ratio of 86:72; compact cells use 161:124 in
			// landscape and 161:154 in portrait. Example: a width of 821 gives 821 / 8 * 72 / 86 +
			// 0.5, which truncates to 86.
			if (!mbSmallResmode && mbLandscape)
				mnCellH = (int)( w / 8f * 72f / 86f + 0.5f );
			else
				mnCellH = (int)( w / 8f * (mbLandscape?124f:154f) / 161f + 0.5f );
		}
		
		@Override
		public int getCount() {
			return marTableItem.size();
		}
		
		public void addItem( TableItem item ) {
			marTableItem.add( item );
		}

		/**
		 * Out-of-range positions return null, which the neighbor lookups in the time editor check
		 * for.
		 */
		@Override
		public Object getItem( int position ) {
			if ( position < 0 || position >= marTableItem.size() ) {
				return null;
			}
			
			return marTableItem.get( position );
		}
		
		/**
		 * Returns the first cell in the given column whose [start, end) span contains the time in
		 * minutes, reading an end of 0 as 1440, or null if none does. Example: column 3 at 10:15
		 * (615) finds position 83 with its default times 600 to 660.
		 */
		public TableItem getScheduleItem( int nCurrentWeek, int nCurTime ) {
			for ( int i = 0; i < marTableItem.size(); i++ ) {
				TableItem tableItem = (TableItem)( marTableItem.get( i ) );
				if ( tableItem == null )
					continue;
				
				if (tableItem.mnWeekday != nCurrentWeek)
					continue;
				
				int start = tableItem.nStartMin;
				int end = tableItem.nEndMin == 0 ? 1440 : tableItem.nEndMin;
				
				if (nCurTime >= start && nCurTime < end)
					return tableItem;
			}
			
			return null;
		}
		
		@Override
		public long getItemId( int position ) {
			return position;
		}
		
		public void releaseAdapter() {
			if ( marTableItem != null )
				marTableItem.clear();
		}
	
		/**
		 * Reuses a recycled cell view when one is given. Column 0 shows only the row's start time.
		 * Other columns show the assignment color, the title and, for the now-playing cell, a
		 * focus frame and icon. The position is set as the view id for the lookups in
		 * doGridItemClick.
		 */
		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			TableItemView tiv = null;
			
			if ( convertView == null ) {
				tiv = new TableItemView( mContext, inflater, R.layout.table_item_gi, mnBaseRectW/8, mnCellH, mnTableMgnL, mfDensity, mnTableTimeTxtOffset );
			} else {
				tiv = (TableItemView)convertView;
			}
			
			if ( tiv.mfloTimeItem != null )
				tiv.mfloTimeItem.setVisibility( ( position % 8 ) == 0 ? View.VISIBLE : View.INVISIBLE );
			
			if ( tiv.mfloTableItem != null )
				tiv.mfloTableItem.setVisibility( ( position % 8 ) == 0 ? View.INVISIBLE : View.VISIBLE );
			
			if ( ( position % 8 ) == 0 ) {
						
				TableItem tableItem = (TableItem)(mTableAdapter.getItem(position));
				if (tableItem != null && tiv.mtvpTime != null) {
					// Formats minutes as HH:MM; for example, 615 shows as 10:15.
					tiv.mtvpTime.setText(String.format("%02d:%02d", tableItem.nStartMin / 60,  tableItem.nStartMin % 60));
				}
			} else {
				TableItem tableItem = (TableItem)(mTableAdapter.getItem(position));
				boolean bfocused = (tableItem != null && mTableItemFocused != null && tableItem.mnWeekday == mTableItemFocused.mnWeekday && tableItem.mnStartHour == mTableItemFocused.mnStartHour && mbPlayingBySchedule && mPlayingPlaylistId.equals(tableItem.mPlaylistId));
				
				if ( tiv.mfloTableFocus != null )
					tiv.mfloTableFocus.setVisibility( bfocused?View.VISIBLE:View.INVISIBLE );
				
				if ( tiv.mivTablePlaying != null ) {
					if ( !bfocused )
						tiv.mivTablePlaying.setImageDrawable( null );
					else {
						BitmapDrawable drawable = (BitmapDrawable)(getResources().getDrawable( R.drawable.now_playing ));
						tiv.mivTablePlaying.setImageDrawable( drawable );
					}
				}
				
				if ( tiv.mfloTableTxtBg != null ) {
					if ( tableItem != null && tableItem.isReserved() ) {
						int nColor;

						if (tableItem.mPlaylistId != null && tableItem.mPlaylistId.equalsIgnoreCase( "ffffffffffffff" )) {						//Sleep mode
							nColor = 0xFF333333;
						} else if (tableItem.mPlaylistId != null && tableItem.mPlaylistId.equalsIgnoreCase( "eeeeeeeeeeeeee" )) {			//Photo FrameOut
							nColor = 0xFF959595;
						} else {
						
							nColor = YouFrameDefine.playlistColors[0];
							for ( int i = 0; i < 20; i++ ) {
								if ( tableItem.mPlaylistColor != null && tableItem.mPlaylistColor.equalsIgnoreCase( YouFrameDefine.playlistColorsText[i] ) ) {
									nColor = YouFrameDefine.playlistColors[i];
									break;
								}
							}
						}
						tiv.mfloTableTxtBg.setBackgroundColor( nColor );
					} else {
						tiv.mfloTableTxtBg.setBackgroundColor( 0xffffffff );
					}
				}
				
				if ( tiv.mtvpTable != null ) {
					if ( tableItem != null && tableItem.isReserved() ) {
						tiv.mtvpTable.setText( tableItem.mTitle );
					} else {
						tiv.mtvpTable.setText( "" );
					}
				}
			}
			
			if ( tiv != null )
				tiv.setId( position );

			return tiv;
		}
	}
	
	/**
	 * Adapter for the playlist list. In the tablet layout it shows its own items with the selected
	 * row highlighted. In the compact layout it sizes each row from the device width and, once a
	 * playlist is selected, draws that entry whatever position is requested.
	 */
	class PlayListItemAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<PlaylistListItem> marItems;
		
		public PlayListItemAdapter( Context context ) {
			mContext = context;
			mInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			marItems = new ArrayList<PlaylistListItem>();
		}
		
		public void addItem( PlaylistListItem item ) {
			marItems.add( item );
		}
		
		@Override
		public int getCount() {
			return marItems.size();
		}
		
		@Override
		public Object getItem( int position ) {
			return marItems.get( position );
		}
		
		@Override
		public long getItemId( int position ) {
			return position;
		}
		
		public void releaseAdapter() {
			if ( marItems != null )
				marItems.clear();
		}
		
		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			if ( convertView == null ) {
				if ( !mbSmallResmode && mbLandscape )
					convertView = mInflater.inflate( R.layout.schedule_pl_li2, parent, false );
				else
					convertView = mInflater.inflate( R.layout.schedule_pl_li_s, parent, false );
			}
			
			int deviceW = mnWidth;
			int deviceH = mnHeight;
			int nBtnWidth = getCurrentVlaue( 112, deviceW );
			int nBtnHeight = getCurrentVlaue( 112, deviceH );
			
			if ( !mbSmallResmode && mbLandscape ) {
				FrameLayout fLayout = (FrameLayout)convertView.findViewById( R.id.flo_bg_sel );
				if ( fLayout != null )
					fLayout.setVisibility( mnLastSelPlIdx == position ? View.VISIBLE : View.INVISIBLE );
				
				FrameLayout fLayout1 = (FrameLayout)convertView.findViewById( R.id.flo_bg_dft );
				if ( fLayout1 != null )
					fLayout1.setVisibility( mnLastSelPlIdx == position ? View.INVISIBLE : View.VISIBLE );
				
				Button BtnPlChecked = (Button)convertView.findViewById( R.id.pl_btn_icon_image );
				if ( BtnPlChecked != null )
					BtnPlChecked.setVisibility( mnLastSelPlIdx == position ? View.VISIBLE : View.INVISIBLE );
			} else if ( mbSmallResmode || !mbLandscape ) {
				// Compact rows are laid out from design sizes scaled by getCurrentVlaue. Most
				// heights follow nBtnWidth, so rows keep their proportions.
				int nIconMgnL		= getCurrentVlaue( 54, deviceW );
				int nIconW			= getCurrentVlaue( 140, deviceW );
				int nIconH			= (int)( nBtnWidth * 1.0178572f );
				int nPlayListH		= (int)( nBtnWidth * 2.1339285f );
				int nTitleMgnL		= getCurrentVlaue( 66, deviceW );
				int nTitleMgnT		= (int)( nBtnWidth * 0.19642857f );
				int nTitleW			= getCurrentVlaue( 478, deviceW );
				int nTitleH			= (int)( nBtnWidth * 0.44642857f );
				int nArrowMgnT		= (int)( nBtnWidth * 0.38392857f + 0.5f );
				int nArrowMgnL		= getCurrentVlaue( 250, deviceW );
				int nArrowW			= getCurrentVlaue( 43, deviceW );
				int nArrowH			= (int)( nBtnWidth * 0.5535714f + 0.5f );
				
				// list item height
				FrameLayout fLayout = (FrameLayout)convertView.findViewById( R.id.flo_play_list_bg );
				FrameLayout.LayoutParams floPrms_Height = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
				floPrms_Height.height = nPlayListH;
				fLayout.setLayoutParams( floPrms_Height );
				
				// icon
				FrameLayout fLayout1 = (FrameLayout)convertView.findViewById( R.id.flo_icon_pd );
				fLayout1.setPadding( nIconMgnL, 0, 0, 0 );
				
				FrameLayout fLayout2 = (FrameLayout)convertView.findViewById( R.id.flo_icon_bg );
				FrameLayout.LayoutParams floIconBg = (FrameLayout.LayoutParams)fLayout2.getLayoutParams();
				floIconBg.height = nIconW;
				floIconBg.width = nIconH;
				fLayout2.setLayoutParams( floIconBg );
				
				// title
				FrameLayout fLayout3 = (FrameLayout)convertView.findViewById( R.id.flo_title_text_pd );
				fLayout3.setPadding( nTitleMgnL, nTitleMgnT, 0, 0 );
				
				FrameLayout fLayout4 = (FrameLayout)convertView.findViewById( R.id.flo_title_text_bg );
				FrameLayout.LayoutParams floTitleBg = (FrameLayout.LayoutParams)fLayout4.getLayoutParams();
				floTitleBg.height = nTitleH;
				floTitleBg.width = nTitleW;
				fLayout4.setLayoutParams( floTitleBg );
				
				// sub title
				FrameLayout fLayout5 = (FrameLayout)convertView.findViewById( R.id.flo_title_subtext_pd );
				fLayout5.setPadding( nTitleMgnL, nTitleMgnT / 3, 0, 0 );
				
				FrameLayout fLayout6 = (FrameLayout)convertView.findViewById( R.id.flo_title_subtext_bg );
				FrameLayout.LayoutParams floSubTitleBg = (FrameLayout.LayoutParams)fLayout6.getLayoutParams();
				floSubTitleBg.height = (int)( nTitleH * 0.9 );
				floSubTitleBg.width = nTitleW;
				fLayout6.setLayoutParams( floSubTitleBg );
				
				// arrow
				FrameLayout fLayout7 = (FrameLayout)convertView.findViewById( R.id.pref_arrow_pd );
				// In landscape, the arrow's left padding is four times the design value.
				if ( mbLandscape )
					nArrowMgnL *= 4;
				fLayout7.setPadding( nArrowMgnL, nArrowMgnT, 0, 0 );
				
				FrameLayout fLayout8 = (FrameLayout)convertView.findViewById( R.id.pref_arrow_bg );
				FrameLayout.LayoutParams floPrms_Arrow = (FrameLayout.LayoutParams)fLayout8.getLayoutParams();
				floPrms_Arrow.width = nArrowW;
				floPrms_Arrow.height = nArrowH;
				fLayout8.setLayoutParams( floPrms_Arrow );
				
				// only the selected playlist is shown
				if ( mnLastSelPlIdx != -1 )
					position = mnLastSelPlIdx;
			}
			
			PlaylistListItem data;
			if ( marPlItems != null && mbSmallResmode || !mbLandscape )
				data = (PlaylistListItem)marPlItems.get( position );
			else
				data = marItems.get( position );
			
			if ( data != null ) {
				ImageView img = (ImageView)convertView.findViewById( R.id.pl_img );
				if ( img != null ) {
					// The icon is chosen first by the special ids, then by matching the color text
					// against the 20 palette entries, with entry 0 as the fallback.
					int nId = YouFrameDefine.imgPlIcon[0];
					for ( int i = 0; i < 20; i++ ) {
						if ( data.strPlayListID != null && data.strPlayListID.equalsIgnoreCase( "ffffffffffffff" ) ) {		//Sleep mode
							nId = R.drawable._400_sleepmode_icon;
							break;
						}
						
						if ( data.strPlayListID != null && data.strPlayListID.equalsIgnoreCase( "eeeeeeeeeeeeee" ) ) {		//Photo FrameOut
							nId = R.drawable._400_photo_frame_icon02;
						} else if ( data.strPlayListColor != null && data.strPlayListColor.equalsIgnoreCase( YouFrameDefine.playlistColorsText[i] ) ) {
							nId = YouFrameDefine.imgPlIcon[i];
							break;
						}
					}
					img.setImageResource( nId );
				}
				
				TextView txt = (TextView)convertView.findViewById( R.id.pl_text );
				if ( txt != null ) {
					txt.setSelected( true );
					txt.setText( data.strPlayListName );
					if ( mbSmallResmode || !mbLandscape )
						txt.setTextSize( (float)( nBtnWidth * 0.338 / mfDensity ) );
					
					txt = (TextView)convertView.findViewById( R.id.pl_text_ctn );
					if ( mbSmallResmode || !mbLandscape )
						txt.setTextSize( (float)( nBtnWidth * 0.338 / mfDensity ) );
				}
				
				// The second text line shows a fixed label for the two special entries and the
				// slide count otherwise, for example 12 followed by the slides string.
				if ( "ffffffffffffff".equals( data.strPlayListID ) ) {
					if ( txt != null )
						txt.setText( R.string.display_off );
				} else if ( "eeeeeeeeeeeeee".equals( data.strPlayListID ) ) {
					if ( txt != null )
						txt.setText( R.string.photo_frame );
				} else {
					String sCnt = data.nTemplateCount + " " + mContext.getResources().getString( R.string.slides );
					if ( txt != null )
						txt.setText( sCnt );
				}
			}
			
			// Using the position as view id lets doListItemClick and onDestroy find the row.
			convertView.setId( position );
			return convertView;
		}
	}
	
	/**
	 * Thread wrapper whose run calls startPlParsing.
	 */
	class PlParsingThread extends Thread {
		public void run() {
			startPlParsing();
		}
	}

	/**
	 * Thread wrapper whose run calls startSchedParsing.
	 */
	class SchedParsingThread extends Thread {
		public void run() {
			startSchedParsing();
		}
	}
	
	/**
	 * Drives loading on the main thread. Message 7 schedules 107 after 100 ms, and 107 parses the
	 * schedule, which posts 1. Message 1 schedules 101, which parses the playlists. Messages 2 and
	 * 8 refresh the list and the grid.
	 */
	private Handler m_ParsingHandler = new Handler() {
		@Override
        public void handleMessage( Message msg ) {
			// Messages that arrive while paused are held and sent again from onResume.
			if ( mStopThread == true ) {
				marPendingParseMsgs.add( msg.what );
				return;
			}
			
            if ( msg.what == 1 ) {				// schedule parsed, start playlist parsing
            	mStopThread = false;
            	m_ParsingHandler.sendEmptyMessageDelayed( 101, 100 );
            } else if ( msg.what == 2 ) {		// update list view
				mAdapter.notifyDataSetChanged();
			} else if ( msg.what == 7 ) {		// start schedule parsing
				m_ParsingHandler.sendEmptyMessageDelayed( 107, 100 );
			} else if ( msg.what == 8 ) {		// update table
				mTableAdapter.notifyDataSetChanged();
			} else if ( msg.what == 107 ) {
				startSchedParsing();
			} else if ( msg.what == 101 ) {
				startPlParsing();
            }
        }
    };
    
	/**
	 * Receives socket events posted by SocketCallback, so their UI work runs on the thread that
	 * created this handler. Message 1 runs the pending job, 8 updates the now-playing cell, 9 ends
	 * a save, 10 reports a network error, and 11, 12 and 17 open the existing-client,
	 * viewer-update and password dialogs.
	 */
	private Handler mSocketHandler = new Handler() {
		@Override
        public void handleMessage( Message msg ) {
			// While paused, every message except 9 (schedule saved) and 10 (network error) is dropped.
			if ( mStopThread == true && msg.what != 9 && msg.what != 10 )
				return;
			
			if ( msg.what == 1 ) {				// run pending socket job
				doSocketPendingJob();
			} else if ( msg.what == 8 ) {		// schedule notification
			
				// Notifications are skipped while a leave is pending. Otherwise the device's
				// playing weekday and time pick the focus cell, and the grid is redrawn only when
				// something changed.
				if ( mnSaveMode == 0 && mSocketThread != null ) {
					
					boolean bPlayingBySchedule = mSocketThread.isPlayingBySchedule();
					String playingId = mSocketThread.getPlayingPlaylistId();
					int nWeekday = mSocketThread.getPlayingTimeWeekday();
					int nHour = mSocketThread.getPlayingTimeHour();
					int nMin = mSocketThread.getPlayingTimeMin();
	
					// Example: weekday 3 at 10:15 looks up minute 615 in column 3.
					TableItem tableItem = mTableAdapter.getScheduleItem(nWeekday, nHour * 60 + nMin);
					
					// Cells are compared by identity, so the focus changes whenever the lookup
					// returns a different cell object or null.
					if ( bPlayingBySchedule != mbPlayingBySchedule || !playingId.equals( mPlayingPlaylistId) || tableItem != mTableItemFocused ) {
						mbPlayingBySchedule = bPlayingBySchedule;
						mPlayingPlaylistId = playingId;
						mTableItemFocused = tableItem;
						
						m_ParsingHandler.sendEmptyMessage(8);
					}
				}
			} else if ( msg.what == 9 ) {		// schedule saved
				m_BusyUiHandler.sendEmptyMessage(2);

				doCompleteSocketJob();
			} else if ( msg.what == 10 ) {		// network error
				m_BusyUiHandler.sendEmptyMessage(2);
				// A failed save frees the save button again, and the connection dialog then
				// decides whether to close.
				mbScheduleSaveRequesting = false;
				
				popNetworkConnectDlg();
				
			} else if ( msg.what == 11 ) {		// existing client
				m_BusyUiHandler.sendEmptyMessage(3);
				popExistingClientDlg();
				
			} else if ( msg.what == 12 ) {		// viewer update
				m_BusyUiHandler.sendEmptyMessage(2);
				popViewerUpdate();
				
			} else if ( msg.what == 17 ) {		// password required
				m_BusyUiHandler.sendEmptyMessage(2);
				popDevicePassword();
           }
        }
    };
    
    /**
     * Parses PlaylistList.xml from the tag manager's storage path into the list. When the socket
     * thread reports major version 1.51 or later, the sleep entry is added first, followed by the
     * photo-frame entry when mPhotoFrameMode is non-zero. After a successful parse it posts 2 to
     * redraw, and it hides the busy dialog 100 ms later.
     */
    public void startPlParsing() {
    	String path = SlideTagManager.getInstance().getStoragePath() + "/YouFrameDevice/PlayList/" + "PlaylistList.xml";
    	
    	// The parser is kept in the field so that onDestroy can release it.
    	mPlaylistListParser = new PlaylistListParser();

    	// Setting for broadcasting
		if ( mSocketThread != null ) {
			// The playing state is read here so that the first grid drawing can mark the playing
			// cell.
			mbPlayingBySchedule = mSocketThread.isPlayingBySchedule();
			mPlayingPlaylistId = mSocketThread.getPlayingPlaylistId();
			mTableItemFocused = null;
		}
    	
		if ( mSocketThread != null && mSocketThread.getMajorVersion() >= 1.51f ) {				// for photoframout mode
			if (!mbSmallResmode && mbLandscape) {
				mAdapter.addItem( new PlaylistListItem( "ffffffffffffff", getString(R.string.sleep_mode), "#ff333333", 0 ) );		//Sleepmode
				marPlItems.add( new PlaylistListItem( "ffffffffffffff", getString(R.string.sleep_mode), "#ff333333", 0 ));		// save for saveinstance 
				
				if(mPhotoFrameMode != 0){
					mAdapter.addItem( new PlaylistListItem( "eeeeeeeeeeeeee", getString(R.string.photo_frame), "#ff959595", 0 ) );	// save for photoframeout
					marPlItems.add( new PlaylistListItem( "eeeeeeeeeeeeee", getString(R.string.photo_frame), "#ff959595", 0 ) );		// save for photoframeout
				}
			} else {
				// In the compact layout, the photo-frame entry goes into marPlItems only, not into
				// the adapter.
				PlaylistListItem dummy = new PlaylistListItem( "ffffffffffffff", getString(R.string.sleep_mode), "#ff333333", 0 );
				mAdapter.addItem( dummy );
				marPlItems.add( dummy );

				if(mPhotoFrameMode != 0){
					PlaylistListItem dummy_photo = new PlaylistListItem( "eeeeeeeeeeeeee", getString(R.string.photo_frame), "#ff959595", 0 );
					marPlItems.add( dummy_photo );
				}
				
			}
		}
    	
		if ( mPlaylistListParser.Parse( path ) ) {
			ArrayList<PlaylistListItem> arData = mPlaylistListParser.getPlayListItemDataList();
			
			// Parsed playlists are added only when the photo-frame mode is 0.
			if(mPhotoFrameMode == 0){
			if (mbSmallResmode || !mbLandscape) {
				for ( int i = 0; i < arData.size(); i++ ) {
					PlaylistListItem data = arData.get( i );
					if ( data != null ) {
						marPlItems.add( data );
						
						// In the compact layout with no special entries (no thread, or a version
						// below 1.51), the first parsed playlist becomes the selection.
						if ((mSocketThread == null || mSocketThread.getMajorVersion() < 1.51f) && i == 0) {
							mnLastSelPlIdx = 0;
							mSelectedPlId = data.strPlayListID;
							mSelectedPlTitle = data.strPlayListName;
							mSelectedPlColor = data.strPlayListColor;
							
							mAdapter.addItem( data );
							marPlItems.add( data );
						}
					}
				}
				
			} else {
				for ( int i = 0; i < arData.size(); i++ ) {
					PlaylistListItem data = arData.get( i );
					if ( data != null ) {
						mAdapter.addItem( data );
						marPlItems.add( data );
					}
				}
			}}
			
			m_ParsingHandler.sendEmptyMessage(2);
		}

		m_ParsingHandler.sendEmptyMessage(5);
		// The busy dialog is hidden 100 ms later whether or not parsing succeeded.
		m_BusyUiHandler.sendEmptyMessageDelayed(2, 100);
    }
    
    /**
     * Parses Schedule.xml and builds all 192 cells in grid order. Each cell whose column and hour
     * match an entry gets the first matching entry's playlist and times; unmatched cells get the
     * hour-default times. The same objects fill both mTableAdapter and marTbItems; then message 1
     * starts the playlist step and message 8 redraws the grid.
     */
    public void startSchedParsing () {
		String path = SlideTagManager.getInstance().getStoragePath() + "/YouFrameDevice/Schedule/" + "Schedule.xml";

		ScheduleParser scheduleParser = new ScheduleParser();
		
		ArrayList<ScheduleData> arSchedData = null;
		if ( scheduleParser.Parse( path ) ) {
			arSchedData = scheduleParser.getScheduleDataList();
		}
		
		// The photo-frame mode is taken from the parser even when parsing failed.
		mPhotoFrameMode = scheduleParser.getPhotoFrame();
		
		// Table Adapter: 24 hours x (time column + 7 weekdays)
		for( int i = 0; i < 24 * 8; ++i ) {
			TableItem item = new TableItem( i );
			boolean bFound = false;
			if ( arSchedData != null && arSchedData.size() > 0 ) {
				for ( int j = 0; j < arSchedData.size(); j++ ) {
					ScheduleData data = arSchedData.get(j);
					if ( data == null )
						continue;
					
					// Entries match by weekday column and start hour, so column-0 cells match
					// entries with weekday 0.
					if ( item.mnWeekday == data.nWeekday && item.mnStartHour == data.nStartHour ) {
						item.addSchedule( data.strPlayListID, data.strPlayListName, data.strPlayListColor );
						item.setScheduleTime( data.nStartMin, data.nEndMin );
						bFound = true;
						break;
					}
				}
			}

			if (!bFound)
				item.setScheduleTime( -1, -1 );
			
			mTableAdapter.addItem( item );
			marTbItems.add( item );
		}

		scheduleParser.releaseParser();
		
		m_ParsingHandler.sendEmptyMessageDelayed( 1, 100 );
		m_ParsingHandler.sendEmptyMessage( 8 );
	}
	
    /**
     * Shown on a network error. OK closes this screen with the give-up flag set for the caller.
     * The other button opens the device selection screen, whose result comes back through
     * onActivityResult.
     */
    public void popNetworkConnectDlg() {
    	LinearLayout loTitle = ( LinearLayout )View.inflate( this, R.layout.popup_title, null );
    	TextView tvTitle = ( TextView )loTitle.findViewById(R.id.popup_title);
    	if( tvTitle != null ) {
			tvTitle.setText( R.string.popup_yf_connection );
		}
    	
    	LinearLayout loBody = ( LinearLayout )View.inflate( this, R.layout.popup_body_text, null );
    	TextView tvText = ( TextView )loBody.findViewById( R.id.popup_title );
    	if( tvText != null ) {
    		tvText.setText( R.string.popup_wifi_text );
    	}

        new AlertDialog.Builder( this )
        .setCustomTitle( loTitle )
        .setView( loBody )
        .setPositiveButton( getResources().getString( R.string.popup_ok ),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
             	mbNetErrorClose = true;
                
            	doFinish();
            }
        })
        .setNegativeButton( getResources().getString( R.string.popup_sel_youframe ), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            	Intent intent = new Intent( getBaseContext(), YouFrameSelectActivity.class );
            	startActivityForResult( intent, 1794 );
            }
        })
        .show();
    }
    
    /**
     * Shown when the device reports another connected client. OK asks the socket thread to
     * disconnect it while the busy dialog shows; cancel tears down the socket thread.
     */
    public void popExistingClientDlg() {
    	LinearLayout loTitle = ( LinearLayout )View.inflate( this, R.layout.popup_title, null );
    	TextView tvTitle = ( TextView )loTitle.findViewById(R.id.popup_title);
    	if( tvTitle != null ) {
			tvTitle.setText( R.string.popup_yf_connection );
		}
    	
    	LinearLayout loBody = ( LinearLayout )View.inflate( this, R.layout.popup_body_text, null );
    	TextView tvText = ( TextView )loBody.findViewById( R.id.popup_title );
    	if( tvText != null ) {
    		tvText.setText( R.string.popup_exist_msg );
    	}

        new AlertDialog.Builder( this )
        .setCustomTitle( loTitle )
        .setView( loBody )
        .setPositiveButton( getResources().getString( R.string.popup_ok ),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            	if ( mSocketThread != null ) {
            		m_BusyUiHandler.sendEmptyMessage(1);
            		// CommandType.COMMAND_REQUEST_OTHER_CLIENT_DISCONNECT is a command code the socket thread interprets.
            		mSocketThread.setThreadState( CommandType.COMMAND_REQUEST_OTHER_CLIENT_DISCONNECT, null, null );
            	}
            }
        })
        .setNegativeButton( getResources().getString( R.string.popup_cancel ), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            	releaseSocketThread();
            }
        })
        .show();
    }
    
    public void popViewerUpdate() {
    }
    
    /**
     * Asks for the device password. A non-empty entry is stored in preferences under Password_
     * plus the LastPasswordQuery value, and a password check is sent. An empty entry or cancel
     * tears down the socket thread.
     */
    public void popDevicePassword() {
    	
    	LinearLayout loTitle = ( LinearLayout )View.inflate( this, R.layout.popup_title, null );
    	TextView tvTitle = ( TextView )loTitle.findViewById( R.id.popup_title );
    	if( tvTitle != null ) {
    		tvTitle.setText( R.string.password );
		}
    	
    	LinearLayout loBody = ( LinearLayout )View.inflate( this, R.layout.popup_body_edit, null );
    	final EditText edName = ( EditText )loBody.findViewById( R.id.popup_edit );
    	if( edName != null ) {
    		edName.setHint( getResources().getString( R.string.type_password ) );
    		edName.setText( "" );
    	}
    	
		new AlertDialog.Builder( this )
		.setCustomTitle( loTitle )
		.setView( loBody )
		.setPositiveButton( getResources().getString( R.string.save ),new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int whichButton ) {
				String password = null;
				if( edName != null ) {
		    		password = edName.getText().toString();
				}

				if ( mSocketThread != null && password != null && password.length() > 0 ) {
					// save password
					SharedPreferences pref = getSharedPreferences( "YouFrameEditor", MODE_PRIVATE );
					String query = pref.getString("LastPasswordQuery", "");
					
					SharedPreferences.Editor editor = pref.edit();
					editor.putString( "Password_" + query, password );
					editor.commit();
					
					m_BusyUiHandler.sendEmptyMessage(1);
					mSocketThread.setThreadState( CommandType.COMMAND_REQUEST_PASSWORD_CHECK, null, null );
				} else
					releaseSocketThread();
			}
		})
		.setNegativeButton( getResources().getString( R.string.cancel ), new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int whichButton ) {
				releaseSocketThread();
			}
		})
		.show();
    }
    
    /**
     * Stops the thread and clears this activity's references and the shared default, so the next
     * startSocketThread builds a new thread from msIPAddress and mnPort.
     */
    private void releaseSocketThread() {
		if ( mSocketThread != null )
			mSocketThread.TerminateThread();
		
		mSocketThread = null;
		mSocketCB = null;
		mSocketReady = false;
		
		SocketClientThread.setDefaultSocketThread( null );
		SocketClientThread.setSocketReady( mSocketReady );
    }
    
	/**
	 * Reuses the shared socket thread when there is one and points its callback here; otherwise it
	 * starts a new thread with the stored address and registers it as the default. It returns true
	 * only for a reused thread that has finished its ready check; a new thread returns false and
	 * reports readiness later through onReady.
	 */
	private boolean startSocketThread() {
		if ( mSocketCB == null )
			mSocketCB = new SocketCallback();
		
		boolean bSocketReady = false; 
		
		mSocketThread = SocketClientThread.getDefaultSocketThread();
		if ( mSocketThread == null ) {
			mSocketThread = new SocketClientThread( getApplicationContext(), msIPAddress, mnPort );
			mSocketThread.setCallBack( mSocketCB );
			mSocketThread.start();
			
			SocketClientThread.setDefaultSocketThread( mSocketThread );
		} else {
			mSocketThread.setCallBack( mSocketCB );
			mSocketReady = mSocketThread.getSocketReadyInitCheckingFinished();
			bSocketReady = mSocketReady;
		}

		return bSocketReady;
	}
	
    /**
     * Socket thread callbacks. Each one that affects the screen posts a message to mSocketHandler
     * instead of touching views.
     */
    private class SocketCallback implements SocketClientThread.CallBack {
		@Override
		public void onPopupNotify( int nType ) {
			// Popup types 0, 1 and 6 map to messages 11, 12 and 17; other types are ignored.
			if ( nType == 0 ) {
				mSocketHandler.sendEmptyMessage( 11 );
			} else if ( nType == 1 ) {
				mSocketHandler.sendEmptyMessage( 12 );
			} else if ( nType == 6 ) {
				mSocketHandler.sendEmptyMessage( 17 );
			}
		}

		@Override
		public void onReady() {
			mSocketReady = true;

			SocketClientThread.setSocketReady( mSocketReady );
			
			// The thread's actual server address replaces the stored one and is saved, so the next
			// start connects to it.
			msIPAddress = mSocketThread.getServerIpAddress();
			mnPort = mSocketThread.getServerPort();
			
			saveServerInfo();

			// Message 1 here is what runs a save that was requested before the connection came up.
			mSocketHandler.sendEmptyMessage( 1 );
		}

		@Override
		public void onUploadProgress(int nCount, int nTotCount) {
			DebugLog.log("onUploadProgress [" + nCount + "/" + nTotCount + "]");
		}

		@Override
		public void onDownloadProgress(int nCount, int nTotCount) {
			DebugLog.log("onDownloadProgress [" + nCount + "/" + nTotCount + "]");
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
		public boolean onReturnValue( int nCommnd, Object objReturn ) {
			DebugLog.log("onReturnValue [" + nCommnd + "]");
			// Save acknowledgements become message 9 and playing-playlist reports become message
			// 8; any other command returns false.
			if (nCommnd == CommandType.COMMAND_SEND_CLIENT_SCHEDULE_XML_ACK)					// set schedule result
				mSocketHandler.sendEmptyMessage( 9 );
			else if (nCommnd == CommandType.COMMAND_RESPONSE_PLAYING_PLAYLIST_ID)				// schedule notification
				mSocketHandler.sendEmptyMessage( 8 );
			else return false;
			return true;
		}

		@Override
		public void onErrorOccur( int nErrorCode ) {
			DebugLog.log("onErrorOccur [" + nErrorCode + "]");
			
			// On error, the stored address is saved as empty and 0, so the next onCreate starts
			// without a server address. Message 10 then reports the failure.
			releaseSocketThread();
			
			msIPAddress = "";
			mnPort = 0;

			saveServerInfo();
			
			mSocketHandler.sendEmptyMessage( 10 );
		}
	}
    
    /**
     * Writes the address and port under the same keys that onCreate reads.
     */
    private void saveServerInfo() {
		SharedPreferences pref = getSharedPreferences( "YouFrameEditor", MODE_PRIVATE );

		SharedPreferences.Editor editor = pref.edit();
		editor.putString( "ServerIp", msIPAddress );
		editor.putInt( "ServerPort", mnPort );
		editor.commit();
    }
    
	/**
	 * Runs the job chosen by mnSocketWaitMode; any non-zero mode builds the schedule XML. The
	 * document holds the photo-frame mode and one schedule element per cell that is reserved or
	 * has non-default times. It goes to the socket thread as a send command, and the device's
	 * acknowledgement later arrives as message 9.
	 */
	public void doSocketPendingJob() {
		if ( mnSocketWaitMode != 0 ) { 
			if ( mSocketThread != null ) {
				// Marks the socket as in use by this screen until doCompleteSocketJob clears the
				// mark.
				mSocketThread.setUsingSocketInActivity(true);
			
				StringBuffer strTemplateDownloadRequestListXML = new StringBuffer();
				strTemplateDownloadRequestListXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
				strTemplateDownloadRequestListXML.append("<YouFrame version=\"0.1\" xmlns:vendor=\"http://vendor.example/\">\n");
				
				strTemplateDownloadRequestListXML.append(" <photo_frame>\n");
				strTemplateDownloadRequestListXML.append("  <photo_frame_mode>"); 
				strTemplateDownloadRequestListXML.append(mPhotoFrameMode); 
				strTemplateDownloadRequestListXML.append("</photo_frame_mode>\n"); 
				strTemplateDownloadRequestListXML.append(" </photo_frame>\n");
				
				for ( int i = 0; i < mTableAdapter.getCount(); ++i ) {
					// Pausing while the XML is being built abandons the request without sending,
					// and mNeedSave stays set.
					if ( mStopThread == true )
						return;
					
					TableItem tableItem = (TableItem)(mTableAdapter.getItem(i));
					
					// Example: a reserved cell at position 83 with default times produces
					// schedule_week 3, schedule_time 10, start_min 600 and end_min 660.
					// Time-column cells with edited times are included too, with week 0 and an
					// empty playlist id.
					if ( tableItem == null || (!tableItem.isReserved() && !tableItem.isScheduleTimeChanged()) )
						continue;
					
					// Only the title goes through makeXmlString before insertion; the id and color
					// are written as stored.
					String title = YouFrameUtils.makeXmlString( tableItem.mTitle );
					strTemplateDownloadRequestListXML.append("\t<schedule>\n");
					strTemplateDownloadRequestListXML.append("\t\t<playlist_id>" + tableItem.mPlaylistId + "</playlist_id>\n");
					strTemplateDownloadRequestListXML.append("\t\t<playlist_name>" + title + "</playlist_name>\n");
					strTemplateDownloadRequestListXML.append("\t\t<playlist_color>" + tableItem.mPlaylistColor + "</playlist_color>\n");
					strTemplateDownloadRequestListXML.append("\t\t<schedule_week>" + tableItem.mnWeekday + "</schedule_week>\n");
					strTemplateDownloadRequestListXML.append("\t\t<schedule_time>" + tableItem.mnStartHour + "</schedule_time>\n");
					strTemplateDownloadRequestListXML.append("\t\t<start_min>" + tableItem.nStartMin + "</start_min>\n");
					strTemplateDownloadRequestListXML.append("\t\t<end_min>" + tableItem.nEndMin + "</end_min>\n");
					strTemplateDownloadRequestListXML.append("\t</schedule>\n");
				}
				
				strTemplateDownloadRequestListXML.append("</YouFrame>");
				String strXML = strTemplateDownloadRequestListXML.toString();
				
				// Sending counts as saved for mNeedSave, even before the acknowledgement arrives.
				mSocketThread.setThreadState( CommandType.COMMAND_SEND_CLIENT_SCHEDULE_XML, strXML, null );		// set schedule
				mNeedSave = false;
			}
		}
	}

	/**
	 * Called on message 9. It releases the socket from this screen, frees the save button and, if
	 * the save came from the apply dialog, leaves the screen as mnSaveMode says.
	 */
	public void doCompleteSocketJob() {
		if ( mSocketThread != null )
			mSocketThread.setUsingSocketInActivity(false);
		
		mbScheduleSaveRequesting = false;
		
		if ( mnSaveMode != 0 )
			onBackPressedSuper();
	}
}
