/*
 * Lets the user edit a weekly playback schedule for a connected frame device and send it back to
 * the device. A grid of TableItem cells is painted with playlists taken from a playlist list. On
 * create, m_ParsingHandler first fills the grid from Schedule.xml and then fills the list from
 * PlaylistList.xml. That order matters because the schedule parse sets mPhotoFrameMode, which
 * decides which list entries exist. Saving goes through a shared SocketClientThread:
 * doSocketPendingJob sends the grid as XML, and the acknowledgement, routed through SocketCallback
 * and mSocketHandler, ends in doCompleteSocketJob. While paused, mStopThread holds back parsing
 * messages until onResume.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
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
 * Every grid position p maps to hour p/8 and column p%8. Column 0 is the hour label and columns 1
 * to 7 are Sunday to Saturday, matching the selectDay numbers in mOnClick. For example, position
 * 83 is Tuesday 10:00 (83/8 = 10, 83%8 = 3). There are 24 rows, so 192 positions. Selection,
 * repainting and the saved XML all depend on this mapping.
 */
public class ScheduleActivity extends Activity{

    public static final String TAG = "ScheduleActivity";

    private ListView mListView;
    private GridView mGridView;

    private PlayListItemAdapter mAdapter = null;
    private TableItemAdapter mTableAdapter;
    /**
     * Full playlist list for small-screen mode, where mAdapter shows only the selected playlist;
     * onActivityResult indexes it with the SelPlIndex returned by the picker. Because it is
     * static, every instance of this activity shares it, and onDestroy clears it.
     */
    private static ArrayList<PlaylistListItem> marPlItems = null;

    private PlaylistListParser mPlaylistListParser = null;
    private boolean mbSmallResmode;

    /**
     * -1 means no playlist is selected, and in that state every toggle clears cells instead of
     * painting them. In large mode it is also the list position whose row draws the selected
     * background.
     */
    private int mnLastSelPlIdx = -1;
    /**
     * These three values are what addSchedule copies into a cell when a tap paints it; they are
     * refreshed together whenever the selection changes.
     */
    private String mSelectedPlId = "";
    private String mSelectedPlTitle = "";
    private String mSelectedPlColor = "";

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

    /**
     * Set by every cell change. Cleared when a save is handed to the socket thread or when the
     * user declines to apply. While it is true, both back paths open the apply dialog instead of
     * leaving.
     */
    private boolean mNeedSave = false;
    /**
     * 0 means no back press is waiting on a save. SAVE_SW_BACK or SAVE_HW_BACK make
     * doCompleteSocketJob leave through onBackPressedSuper once the device acknowledges, and any
     * nonzero value also suppresses the playing-state refresh in mSocketHandler.
     */
    private int mnSaveMode = 0;
    private static final int SAVE_SW_BACK = 1;
    private static final int SAVE_HW_BACK = 2;

    private SocketClientThread mSocketThread = null;
    private SocketCallback mSocketCB = null;
    private boolean mSocketReady = false;
    private String msIPAddress = "";
    private int mnPort = 0;
    /**
     * Returned to the caller in returnData so it can tell the screen closed because of a
     * connection failure. A child activity's result can also set it, and then this screen closes
     * as well.
     */
    private boolean mbNetErrorClose = false;
    /**
     * Zero until a save sets it. doSocketPendingJob returns at once while it is zero, so the
     * onReady that follows the connection made in onCreate does not send a schedule.
     */
    private int mnSocketWaitMode = 0;
    //Photo Frame
    private int mPhotoFrameMode;

    /**
     * Snapshot of what the device reports as playing. A cell shows the now-playing marker only
     * when its weekday and hour equal the snapshot's, the device is playing by schedule, and the
     * cell holds the reported playlist id.
     */
    private boolean mbPlayingBySchedule = false;
    private String mPlayingPlaylistId = "";
    private int mPlayingTimeWeekday = 0;
    private int mPlayingTimeHour = 0;

    /**
     * Blocks a second press of the save button while a save is outstanding. doCompleteSocketJob
     * and the connection error message 10 clear it.
     */
    private boolean mbScheduleSaveRequesting = false;

    private TransparentProgressDlg mBusyUiDlg;

    /**
     * Message 1 shows a cancelable transparent progress dialog and keeps its reference; message 2
     * dismisses it. Going through messages lets socket and parsing code ask for the dialog with a
     * delay, as startPlParsing does.
     */
    private Handler m_BusyUiHandler = new Handler(){
        public void handleMessage(Message msg){
            if(msg.what == 1){
                mBusyUiDlg = TransparentProgressDlg.show(R.style.style_trans_prog_dlg, ScheduleActivity.this, "", "", true, true, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
            }else if(msg.what == 2){
                if (mBusyUiDlg != null){
                    mBusyUiDlg.dismiss();
                    mBusyUiDlg = null;
                }
            }
        }
    };

    private Toast mToast = null;
    /**
     * Hides the save toast after 2 seconds; see showAddToast for how it is reused.
     */
    CountDownTimer mCountDownTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this screen as the active activity; onResume registers it again after
        // returning from another screen.
        SlideTagManager.getInstance().mActiveActivity = this;

        Intent intent = getIntent();

        intent.getExtras();

        SharedPreferences pref = getSharedPreferences("YouFrameEditor", Activity.MODE_PRIVATE);
        // The stored server address is passed on to startSocketThread, which uses it only when no
        // shared socket thread exists yet.
        msIPAddress = pref.getString("ServerIp", "");
        mnPort = pref.getInt("ServerPort", 0);
        // The return value is ignored here. If a new thread is created, its onReady later posts
        // message 1, which does nothing because mnSocketWaitMode is still 0.
        startSocketThread();
        YouFrameUtils.changeLocaleConfiguration(getBaseContext(), pref.getInt("LanguageCode", 0));
        // Keep-screen-on defaults to true when the preference has never been written.
        boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);

        if(bAutoLockDisable)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dspMetrics = new DisplayMetrics();
        display.getMetrics(dspMetrics);

        int nTableTimeTxtOffset;

        int nTableH;
        int nTableHeadH;
        int nTableItemW;
        int nTableMgnL;
        int nListH;
        int nListW;


        // Screens narrower than 1024 px get the table-only layout, where the playlist is chosen in
        // another activity; wider screens show the list and table side by side.
        mbSmallResmode = dspMetrics.widthPixels < 1024;

        if(mbSmallResmode){

            setContentView(R.layout.schedule_s);

            marPlItems = new ArrayList<PlaylistListItem>();

            // Sizes in dp become pixels as dp * densityDpi / 160, rounded by the +0.5 truncation.
            // At 240 dpi, 112 dp becomes 168 px and 42 dp becomes 63 px, so a 1280 px high screen
            // gets a table height of 1112.
            nTableH = dspMetrics.heightPixels - (int)((float)112 * (dspMetrics.densityDpi / 160.0f) + 0.5f);;
            nTableHeadH = (int)((float)42 * (dspMetrics.densityDpi / 160.0f) + 0.5f);
            // Eight equal columns fill the width. leftMargin takes the rounding remainder, which
            // right-aligns the table: at 1020 px, columns are 127 px, the table is 1016 px and the
            // margin is 4.
            nTableItemW = dspMetrics.widthPixels / 8;
            nTableMgnL = 0;

            FrameLayout fLayout = (FrameLayout) findViewById(R.id.flo_table_bg);
            FrameLayout.LayoutParams floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
            floPrms.width = nTableItemW * 8;
            floPrms.leftMargin = dspMetrics.widthPixels - floPrms.width;
            fLayout.setLayoutParams(floPrms);

            FrameLayout fLayout1 = (FrameLayout) findViewById(R.id.flo_table_head);
            FrameLayout.LayoutParams floPrms1 = (FrameLayout.LayoutParams)fLayout1.getLayoutParams();
            floPrms1.height = nTableHeadH;
            fLayout1.setLayoutParams(floPrms1);

            FrameLayout fLayout2 = (FrameLayout) findViewById(R.id.flo_table_body_bg);
            fLayout2.setPadding(0, nTableHeadH, 0, 0);

            FrameLayout fLayout3 = (FrameLayout) findViewById(R.id.table_seperator);
            fLayout3.setPadding(nTableItemW, 0, 0, 0);

            // In small mode the hour text is inset 10 dp inside its cell.
            nTableTimeTxtOffset = (int)((float)10 * (dspMetrics.densityDpi / 160.0f) + 0.5f);;

            mAdapter = new PlayListItemAdapter(this);
            // mTableAdapter gets the full table width and derives each cell height from the column
            // width (see TableItemAdapter).
            mTableAdapter = new TableItemAdapter(this, nTableItemW * 8, nTableH, nTableMgnL, dspMetrics.density, nTableTimeTxtOffset);
        }else{

            setContentView(R.layout.schedule);
            // Worked example at 1280 px wide: the list gets 397 px (1280 * 0.31 + 0.5), the margin
            // is 20 px (16 * 1280 / 1024 + 0.5), and each column is (1280 - 397 + 20) / 8 = 112
            // px. The table is therefore padded 1280 - 896 = 384 px from the left.
            nListW = (int)((float)dspMetrics.widthPixels * 0.310f + 0.5f);
            nListH = dspMetrics.heightPixels - (int)((float)42 * (dspMetrics.densityDpi / 160.0f) + 0.5f);;
            nTableHeadH = (int)((float)42 * (dspMetrics.densityDpi / 160.0f) + 0.5f);

            nTableMgnL = (int)(((float)16 * (float)dspMetrics.widthPixels / 1024.0f) + 0.5f);
            nTableItemW = (dspMetrics.widthPixels - nListW + nTableMgnL) / 8;

            FrameLayout fLayout = (FrameLayout) findViewById(R.id.flo_list_bg);
            FrameLayout.LayoutParams floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
            floPrms.width = nListW;
            fLayout.setLayoutParams(floPrms);

            FrameLayout fLayout1 = (FrameLayout) findViewById(R.id.list_seperator);
            fLayout1.setPadding(nListW, 0, 0, 0);

            FrameLayout fLayout2 = (FrameLayout) findViewById(R.id.flo_table_bg);
            // The table's left padding is whatever width the eight columns do not use, so the
            // table stays right-aligned.
            fLayout2.setPadding(dspMetrics.widthPixels - (nTableItemW*8) , 0, 0, 0);

            FrameLayout fLayout3 = (FrameLayout) findViewById(R.id.flo_table_head);
            FrameLayout.LayoutParams floPrms1 = (FrameLayout.LayoutParams)fLayout3.getLayoutParams();
            floPrms1.height = nTableHeadH;
            fLayout3.setLayoutParams(floPrms1);

            FrameLayout fLayout4 = (FrameLayout) findViewById(R.id.flo_table_body_bg);
            fLayout4.setPadding(0, nTableHeadH, 0, 0);

            FrameLayout fLayout5 = (FrameLayout) findViewById(R.id.table_seperator);
            fLayout5.setPadding(nTableItemW, 0, 0, 0);

            // In the large layout the hour text inset is 3 dp instead of 10.
            nTableTimeTxtOffset = (int)((float)3 * (dspMetrics.densityDpi / 160.0f) + 0.5f);;

            mAdapter = new PlayListItemAdapter(this);
            mTableAdapter = new TableItemAdapter(this, nTableItemW * 8, nListH, nTableMgnL, dspMetrics.density, nTableTimeTxtOffset);
        }

        // The busy dialog stays up until startPlParsing, the last step of the parse chain,
        // dismisses it 100 ms after finishing.
        m_BusyUiHandler.sendEmptyMessage(1);

        // Starts the parse chain: 7, then 107 after 100 ms, which runs startSchedParsing. That
        // posts 1, then 101 after another 100 ms, which runs startPlParsing. The schedule must be
        // parsed before the playlists because it sets mPhotoFrameMode.
        m_ParsingHandler.sendEmptyMessageDelayed(7, 100);

        mListView = (ListView)findViewById(R.id.plmgmt_list);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                // Playlist row taps go to doListItemClick, which in small mode opens the picker
                // and in large mode moves the selection.
                doListItemClick(position);
            }
        });

        mGridView = (GridView)findViewById(R.id.table_grid);
        mGridView.setAdapter(mTableAdapter);

        // Weekday header buttons exist only in the large layout; in small mode these fields stay
        // null and whole columns cannot be toggled.
        if(!mbSmallResmode){
            mBtnDaySun = (Button)findViewById(R.id.btn_schedule_sun);
            mBtnDaySun.setBackgroundResource(R.drawable.schedule_day_box_n);

            mBtnDayMon = (Button)findViewById(R.id.btn_schedule_mon);
            mBtnDayMon.setBackgroundResource(R.drawable.schedule_day_box_n);

            mBtnDayTue = (Button)findViewById(R.id.btn_schedule_tue);
            mBtnDayTue.setBackgroundResource(R.drawable.schedule_day_box_n);

            mBtnDayWed = (Button)findViewById(R.id.btn_schedule_wed);
            mBtnDayWed.setBackgroundResource(R.drawable.schedule_day_box_n);

            mBtnDayThu = (Button)findViewById(R.id.btn_schedule_thu);
            mBtnDayThu.setBackgroundResource(R.drawable.schedule_day_box_n);

            mBtnDayFri = (Button)findViewById(R.id.btn_schedule_fri);
            mBtnDayFri.setBackgroundResource(R.drawable.schedule_day_box_n);

            mBtnDaySat = (Button)findViewById(R.id.btn_schedule_sat);
            mBtnDaySat.setBackgroundResource(R.drawable.schedule_day_box_n);

            mTvScheduleSun = (TextViewPlus)findViewById(R.id.tv_schedule_sun);
            // The listener only swaps the pressed look: DOWN highlights the label and box, and UP
            // restores them. It returns false so the event is not consumed and the button still
            // delivers its click.
            mBtnDaySun.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mTvScheduleSun.setTextColor(Color.rgb(9, 115, 183));
                        mBtnDaySun.setBackgroundResource(R.drawable.schedule_day_box_s);
                        break;
                    case MotionEvent.ACTION_UP:
                        mTvScheduleSun.setTextColor(Color.rgb(70, 70, 70));
                        mBtnDaySun.setBackgroundResource(R.drawable.schedule_day_box_n);
                        break;
                    }
                    return false;
                }
            });

            mTvScheduleMon = (TextViewPlus)findViewById(R.id.tv_schedule_mon);
            mBtnDayMon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mTvScheduleMon.setTextColor(Color.rgb(9, 115, 183));
                        mBtnDayMon.setBackgroundResource(R.drawable.schedule_day_box_s);
                        break;
                    case MotionEvent.ACTION_UP:
                        mTvScheduleMon.setTextColor(Color.rgb(70, 70, 70));
                        mBtnDayMon.setBackgroundResource(R.drawable.schedule_day_box_n);
                        break;
                    }
                    return false;
                }
            });

            mTvScheduleTue = (TextViewPlus)findViewById(R.id.tv_schedule_tue);
            mBtnDayTue.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mTvScheduleTue.setTextColor(Color.rgb(9, 115, 183));
                        mBtnDayTue.setBackgroundResource(R.drawable.schedule_day_box_s);
                        break;
                    case MotionEvent.ACTION_UP:
                        mTvScheduleTue.setTextColor(Color.rgb(70, 70, 70));
                        mBtnDayTue.setBackgroundResource(R.drawable.schedule_day_box_n);
                        break;
                    }
                    return false;
                }
            });

            mTvScheduleWed = (TextViewPlus)findViewById(R.id.tv_schedule_wed);
            mBtnDayWed.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mTvScheduleWed.setTextColor(Color.rgb(9, 115, 183));
                        mBtnDayWed.setBackgroundResource(R.drawable.schedule_day_box_s);
                        break;
                    case MotionEvent.ACTION_UP:
                        mTvScheduleWed.setTextColor(Color.rgb(70, 70, 70));
                        mBtnDayWed.setBackgroundResource(R.drawable.schedule_day_box_n);
                        break;
                    }
                    return false;
                }
            });

            mTvScheduleThu = (TextViewPlus)findViewById(R.id.tv_schedule_thu);
            mBtnDayThu.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mTvScheduleThu.setTextColor(Color.rgb(9, 115, 183));
                        mBtnDayThu.setBackgroundResource(R.drawable.schedule_day_box_s);
                        break;
                    case MotionEvent.ACTION_UP:
                        mTvScheduleThu.setTextColor(Color.rgb(70, 70, 70));
                        mBtnDayThu.setBackgroundResource(R.drawable.schedule_day_box_n);
                        break;
                    }
                    return false;
                }
            });

            mTvScheduleFri = (TextViewPlus)findViewById(R.id.tv_schedule_fri);
            mBtnDayFri.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mTvScheduleFri.setTextColor(Color.rgb(9, 115, 183));
                        mBtnDayFri.setBackgroundResource(R.drawable.schedule_day_box_s);
                        break;
                    case MotionEvent.ACTION_UP:
                        mTvScheduleFri.setTextColor(Color.rgb(70, 70, 70));
                        mBtnDayFri.setBackgroundResource(R.drawable.schedule_day_box_n);
                        break;
                    }
                    return false;
                }
            });

            mTvScheduleSat = (TextViewPlus)findViewById(R.id.tv_schedule_sat);
            mBtnDaySat.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mTvScheduleSat.setTextColor(Color.rgb(9, 115, 183));
                        mBtnDaySat.setBackgroundResource(R.drawable.schedule_day_box_s);
                        break;
                    case MotionEvent.ACTION_UP:
                        mTvScheduleSat.setTextColor(Color.rgb(70, 70, 70));
                        mBtnDaySat.setBackgroundResource(R.drawable.schedule_day_box_n);
                        break;
                    }
                    return false;
                }
            });
        }

        // Taps in the hour column toggle the whole row across all seven days; every other cell
        // toggles alone.
        mGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adptView, View v,
                    int position, long id) {
                // the first column holds the hour labels
                if (position%8 == 0)
                selectWeek(position);
                else
                doGridItemClick(position);
            }
        });


    }

    @Override
    protected void onDestroy() {

        // The parser is created in startPlParsing, so it is null if destroy comes before the
        // playlist parse ran.
        if(mPlaylistListParser != null){
            mPlaylistListParser.releaseParser();
            mPlaylistListParser = null;
        }

        // List rows carry their position as view id (set in getView), so this can find them; only
        // rows currently attached to the list are found.
        int nIdx = mAdapter.getCount();
        for (int i = 0; i < nIdx; i++) {
            View giv = mListView.findViewById(i);
            if(giv != null)
                YouFrameUtils.recursiveRecycle(giv);
        }

        // The decor view is recycled after the rows, covering everything else in the window.
        YouFrameUtils.recursiveRecycle(getWindow().getDecorView());

        if(marPlItems != null){
            // Clearing the shared static list also affects any other live instance of this
            // activity.
            marPlItems.clear();
        }

        if(mAdapter!=null)
            mAdapter.releaseAdapter();

        if(mTableAdapter!=null)
            mTableAdapter.releaseAdapter();
        // The adapters are emptied before the collector is requested, so their items can be freed.
        System.gc();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The busy dialog is dropped so it does not stay tied to a paused window.
        if (mBusyUiDlg != null){
            mBusyUiDlg.dismiss();
            mBusyUiDlg = null;
        }
        // While this flag is set, parsing messages are queued, socket messages other than 9 and 10
        // are dropped, and doSocketPendingJob stops building its XML.
        mStopThread = true;

        super.onPause();
    }

    @Override
    protected void onResume() {
        // The flag is cleared before the queued messages are re-sent; otherwise m_ParsingHandler
        // would queue them again when they arrive.
        mStopThread = false;

        // Queued parsing steps are re-sent in the order they arrived, so an interrupted
        // schedule-then-playlist chain resumes where it stopped.
        for (int i = 0; i < marPendingParseMsgs.size(); i++)
            m_ParsingHandler.sendEmptyMessage(marPendingParseMsgs.get(i));
        marPendingParseMsgs.clear();
        SlideTagManager.getInstance().mActiveActivity = this;

        // Points the shared socket thread's callback back at this screen, since another screen may
        // have replaced it while this one was hidden.
        if (mSocketCB != null) {
            mSocketThread = SocketClientThread.getDefaultSocketThread();
            if (mSocketThread != null) {
                mSocketThread.setCallBack(mSocketCB);
            }
        }

        // Refreshes the playing-state snapshot that getView and doGridItemClick use for the
        // now-playing marker.
        if (mSocketThread != null) {
            mbPlayingBySchedule = mSocketThread.isPlayingBySchedule();
            mPlayingPlaylistId = mSocketThread.getPlayingPlaylistId();
            mPlayingTimeWeekday = mSocketThread.getPlayingTimeWeekday();
            mPlayingTimeHour = mSocketThread.getPlayingTimeHour();
        }


        super.onResume();
    }
    /*********
     * EVENT
     *********/
    public void returnData(){

        // The caller receives the current server address and whether the screen closed because of
        // a network error. doFinish sets this result just before finishing.
        Intent intent = new Intent();
        intent.putExtra("ServerIp", msIPAddress);
        intent.putExtra("ServerPort", mnPort);
        intent.putExtra("NetErrorClose", mbNetErrorClose);
        setResult(RESULT_OK, intent);
    }

    public void doFinish(){
        returnData();
        finish();
    }

    /**
     * Dispatches clicks by view id. The day buttons pass column numbers 1 (Sunday) to 7 (Saturday)
     * to selectDay, matching position % 8 in the grid.
     */
    public void mOnClick(View v){
        switch(v.getId()){
        case R.id.btn_back:
            // With unsaved edits the apply dialog takes over, and break skips the immediate
            // finish.
            if(mNeedSave){
                popUpScheduleApplyDlg(SAVE_SW_BACK);
                break;
            }
            doFinish();
            break;
        case R.id.btn_save:
            // A save is ignored when the connected device reports no schedule support, or while an
            // earlier save is still waiting. doCompleteSocketJob or a connection error clears the
            // pending flag.
            if ((mSocketThread != null && !mSocketThread.isSupportSchedulePres()) || mbScheduleSaveRequesting){
                break;
            }

            // The pending flag is set before any network work. This press leaves mnSaveMode
            // unchanged, so a save from this button keeps the screen open after the
            // acknowledgement.
            mbScheduleSaveRequesting = true;

            showAddToast();
            m_BusyUiHandler.sendEmptyMessage(1);
            mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_SCHED_SAVE;
            // If the shared thread already finished its ready check, the save is sent at once
            // through message 1. Otherwise the save waits for SocketCallback.onReady, which posts
            // message 1 itself.
            if (startSocketThread()){
            mSocketHandler.sendEmptyMessage(1);
            }
            break;
        case R.id.btn_select_all:
            selectAllSchedule();
            break;
        case R.id.btn_schedule_sun:
            selectDay(1);
            break;
        case R.id.btn_schedule_mon:
            selectDay(2);
            break;
        case R.id.btn_schedule_tue:
            selectDay(3);
            break;
        case R.id.btn_schedule_wed:
            selectDay(4);
            break;
        case R.id.btn_schedule_thu:
            selectDay(5);
            break;
        case R.id.btn_schedule_fri:
            selectDay(6);
            break;
        case R.id.btn_schedule_sat:
            selectDay(7);
            break;
        default:
            break;
        }
    }

    /**
     * Toggles one weekday column in two passes. The first pass sets checked if any cell in the
     * column holds a playlist other than the selected one. The second pass then paints all 24
     * cells with the selection, or clears them all when every cell already matches or nothing is
     * selected. Example: selection A, column 3 holding A in 23 cells and B in one, so the whole
     * column becomes A; a second tap clears it.
     */
    private void selectDay(int dayNo){
        boolean checked = false;
        for (int i = 0; i < mTableAdapter.getCount(); i++) {
            if (i%8 == dayNo) {
                TableItem tableItem = (TableItem)mTableAdapter.getItem(i);
                if (i%8 != 0 && !mSelectedPlId.equals(tableItem.mPlaylistId))
                    checked = true;
            }
        }

        for (int i = 0; i < mTableAdapter.getCount(); i++) {
            if (i%8 == 0)
                continue;

            if ( (i%8) == dayNo) {
                TableItem tableItem = (TableItem)mTableAdapter.getItem(i);

                if (mnLastSelPlIdx == -1 || !checked) {
                    tableItem.removeSchedule();
                    mNeedSave = true;
                } else {
                    tableItem.addSchedule(mSelectedPlId, mSelectedPlTitle, mSelectedPlColor);
                    mNeedSave = true;
                }
            }
            mTableAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same two-pass toggle as selectDay, but over one hour row: position/8 picks the row, so
     * tapping the label at position 80 (10:00) affects positions 81 to 87.
     */
    private void selectWeek(int position){
        boolean checked = false;
        for (int i = 0; i < mTableAdapter.getCount(); i++) {
            if (i%8 != 0 && i/8 == position/8) {
                TableItem tableItem = (TableItem)mTableAdapter.getItem(i);
                if (!mSelectedPlId.equals(tableItem.mPlaylistId))
                    checked = true;
            }
        }

        for (int i = 0; i < mTableAdapter.getCount(); i++) {
            if (i%8 != 0 && i/8 == position/8) {
                TableItem tableItem = (TableItem)mTableAdapter.getItem(i);
                if (mnLastSelPlIdx == -1 || !checked) {
                    tableItem.removeSchedule();
                    mNeedSave = true;
                } else {
                    tableItem.addSchedule(mSelectedPlId, mSelectedPlTitle, mSelectedPlColor);
                    mNeedSave = true;
                }
            }
            mTableAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same two-pass toggle across all 168 day cells: it paints the whole week with the selection
     * unless every cell already holds it or nothing is selected, in which case it clears
     * everything.
     */
    private void selectAllSchedule(){
        boolean checked = false;
        for (int i = 0; i < mTableAdapter.getCount(); i++) {
            TableItem tableItem = (TableItem)mTableAdapter.getItem(i);
            if (i%8 != 0 && !mSelectedPlId.equals(tableItem.mPlaylistId))
                checked = true;
        }

        for (int i = 0; i < mTableAdapter.getCount(); i++) {
            TableItem tableItem = (TableItem)mTableAdapter.getItem(i);

            if (i%8 == 0)
                continue;

            if (mnLastSelPlIdx == -1 || !checked) {
                tableItem.removeSchedule();
                mNeedSave = true;
            } else {
                tableItem.addSchedule(mSelectedPlId, mSelectedPlTitle, mSelectedPlColor);
                mNeedSave = true;
            }
        }
        mTableAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results from the picker and from the device selection screen both carry server info. A
        // result without data changes nothing.
        if(data!=null){
            msIPAddress = data.getStringExtra("ServerIp");
            mnPort = data.getIntExtra("ServerPort", mnPort);
            mbNetErrorClose = data.getBooleanExtra("NetErrorClose", false);

            // A network-error result from a child closes this screen too, passing the flag on
            // through returnData.
            if(mbNetErrorClose){
                doFinish();
            }else if(mbSmallResmode){
                // SelPlIndex indexes the static marPlItems. -1 or the already-selected index keeps
                // the current selection.
                int nIndex = data.getIntExtra("SelPlIndex", -1);
                if(nIndex != -1 && nIndex != mnLastSelPlIdx){

                    PlaylistListItem plItem = marPlItems.get(nIndex);

                    if (plItem != null) {

                        // In small mode the adapter always holds only the chosen playlist, so it
                        // is emptied before the new one is added, and message 2 redraws the list.
                        mAdapter.releaseAdapter();
                        mnLastSelPlIdx = nIndex;
                        mSelectedPlId = plItem.strPlayListID;
                        mSelectedPlTitle = plItem.strPlayListName;
                        mSelectedPlColor = plItem.strPlayListColor;
                        mAdapter.addItem(plItem);
                        m_ParsingHandler.sendEmptyMessage(2);

                    }

                }
            }
        }
    }

    /*********
     * EVENT
     *********/

    public void doListItemClick(int position) {

        // In small mode the one visible row just opens the playlist picker; the choice comes back
        // through onActivityResult under request code PG_SCHEDULE_SEL_PL.
        if(mbSmallResmode){

            Intent intent = new Intent(getBaseContext(), PlayListManagementActivity.class);
            intent.putExtra("PageType", YouFrameDefine.PG_SCHEDULE_SEL_PL);
            intent.putExtra("PhotoFrameMode", mPhotoFrameMode);
            setResult(RESULT_OK, intent);

            startActivityForResult(intent, YouFrameDefine.PG_SCHEDULE_SEL_PL);

        }else{
            //SELECT
            if(position != mnLastSelPlIdx){

                //remove last
                if(mnLastSelPlIdx != -1){
                    // The previous row is looked up by its view id. It may be null when scrolled
                    // off screen, and in that case getView restores its look from mnLastSelPlIdx
                    // when the row is bound again.
                    View viewLast = (FrameLayout)mListView.findViewById(mnLastSelPlIdx);

                    if(viewLast != null){

                        FrameLayout fLayout = (FrameLayout)viewLast.findViewById(R.id.flo_bg_sel);
                        if (fLayout != null){
                            fLayout.setVisibility(View.INVISIBLE);
                        }
                        fLayout = (FrameLayout)viewLast.findViewById(R.id.flo_bg_dft);
                        if (fLayout != null){
                            fLayout.setVisibility(View.VISIBLE);
                        }

                        Button BtnPlChecked = (Button)viewLast.findViewById(R.id.pl_btn_icon_image);
                        if(BtnPlChecked != null){

                            BtnPlChecked.setVisibility(View.INVISIBLE);
                        }

                    }
                }

                //add new
                View viewNew = (FrameLayout)mListView.findViewById(position);
                if(viewNew != null){

                    FrameLayout fLayout = (FrameLayout)viewNew.findViewById(R.id.flo_bg_sel);
                    if (fLayout != null){
                        fLayout.setVisibility(View.VISIBLE);
                    }
                    fLayout = (FrameLayout)viewNew.findViewById(R.id.flo_bg_dft);
                    if (fLayout != null){
                        fLayout.setVisibility(View.INVISIBLE);
                    }

                    Button BtnPlChecked = (Button)viewNew.findViewById(R.id.pl_btn_icon_image);
                    if(BtnPlChecked != null){

                        BtnPlChecked.setVisibility(View.VISIBLE);
                    }

                }

                // The index is updated even when the new row view was not found, so getView later
                // draws the right row as selected.
                mnLastSelPlIdx = position;

                PlaylistListItem plItem = (PlaylistListItem)mAdapter.getItem(position);
                if (plItem != null) {
                    mSelectedPlId = plItem.strPlayListID;
                    mSelectedPlTitle = plItem.strPlayListName;
                    mSelectedPlColor = plItem.strPlayListColor;
                }
            }
        }
    }

    /**
     * Toggles one day cell. The cell is cleared when it is reserved and either nothing is selected
     * or it already holds the selected playlist. Otherwise it is painted with the selection, if
     * there is one. Example: cell holds B and A is selected, so it becomes A; tapping again clears
     * it; an empty cell with no selection returns without repainting.
     */
    public void doGridItemClick(int position) {

        if (position%8 != 0) {
            TableItem tableItem = (TableItem) mTableAdapter.getItem(position);
            if (tableItem != null) {
                if (tableItem.isReserved() && (mnLastSelPlIdx == -1 || mSelectedPlId.equals(tableItem.mPlaylistId))) {
                    tableItem.removeSchedule();
                    mNeedSave = true;
                } else if (mnLastSelPlIdx != -1) {
                    tableItem.addSchedule(mSelectedPlId, mSelectedPlTitle, mSelectedPlColor);
                    mNeedSave = true;
                } else {

                    return;
                }

                // The cell is repainted in place instead of calling notifyDataSetChanged. The
                // drawing rules copy TableItemAdapter.getView and must be kept in step with it.
                // The view is found by the position id set in getView, so a cell that is not
                // attached is skipped.
                TableItemView tiv = (TableItemView)mGridView.findViewById(position);
                if(tiv != null){
                    boolean bfocused = false;

                    // The focus frame and now-playing image appear only on the cell matching the
                    // device's playing weekday and hour, and only when it holds the playlist the
                    // device is playing by schedule.
                    if(mPlayingTimeWeekday == tableItem.mnWeekday && mPlayingTimeHour == tableItem.mnStartHour){
                        if(mbPlayingBySchedule && mPlayingPlaylistId.equals(tableItem.mPlaylistId)){
                            bfocused = true;
                        }else{
                            bfocused = false;
                        }
                    }

                    if(tiv.mfloTableFocus != null){
                        tiv.mfloTableFocus.setVisibility(bfocused ? View.VISIBLE : View.INVISIBLE);
                    }

                    if (tiv.mivTablePlaying != null) {
                        if (!bfocused) {
                            tiv.mivTablePlaying.setImageDrawable(null);
                        } else {
                            BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.now_playing);
                            tiv.mivTablePlaying.setImageDrawable(drawable);
                        }
                    }

                    if(tiv.mfloTableTxtBg != null){
                        if(tableItem != null && tableItem.isReserved()){
                            int nColor;
                            // The sleep-mode and photo-frame ids created in startPlParsing get
                            // fixed greys. Any other colour text is matched against the 20 palette
                            // entries, falling back to the first palette colour when none matches.
                            if(tableItem.mPlaylistId.equalsIgnoreCase("ffffffffffffff")){

                                nColor = 0xff333333;
                            }else if(tableItem.mPlaylistId.equalsIgnoreCase("eeeeeeeeeeeeee")){
                                nColor = 0xff959595;
                            }else{
                                nColor = YouFrameDefine.playlistColors[0];

                                for(int i=0 ; i<20 ; i++){

                                    if(tableItem.mPlaylistColor.equalsIgnoreCase(YouFrameDefine.playlistColorsText[i])){
                                        nColor = YouFrameDefine.playlistColors[i];
                                        break;
                                    }
                                }
                            }
                            tiv.mfloTableTxtBg.setBackgroundColor(nColor);
                        }else{
                            tiv.mfloTableTxtBg.setBackgroundColor(Color.WHITE);
                        }
                    }

                    if(tiv.mtvpTable != null){
                        if(tableItem != null && tableItem.isReserved()){
                            tiv.mtvpTable.setText(tableItem.mTitle);
                        }else{
                            tiv.mtvpTable.setText("");
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks whether to apply the schedule first when there are unsaved changes
     */
    @Override
    public void onBackPressed() {

        // Records the hardware path so that, after the dialog, onBackPressedSuper leaves the same
        // way the user tried to.
        if(mNeedSave){
            popUpScheduleApplyDlg(SAVE_HW_BACK);
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Finishes whichever back action is recorded in mnSaveMode. With mode 0, which a cancelled
     * dialog sets, it does nothing and the screen stays open.
     */
    public void onBackPressedSuper(){

        if(mnSaveMode == SAVE_HW_BACK)
            super.onBackPressed();
        else if ( mnSaveMode == SAVE_SW_BACK )
            doFinish();
    }

    /****************************
     * SCHEDULE APPLY MSG POPUP
     ****************************/
    public void popUpScheduleApplyDlg(int nMode){

        mnSaveMode = nMode;//1-SW Back ; 2-HW Back


        LinearLayout loTitle = (LinearLayout) View.inflate(this,
                R.layout.popup_title, null);
        TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);

        if (tvTitle != null) {
            tvTitle.setText(R.string.apply_schedule);
        }

        LinearLayout loBody = (LinearLayout) View.inflate(this,
                R.layout.popup_body_text, null);
        TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);

        if (tvText != null) {
            tvText.setText(R.string.apply_schedule_msg);
        }

        new AlertDialog.Builder(this) // Alert.Dialog.Builder Path
            .setCustomTitle(loTitle) // Popup Title
            .setView(loBody) // Popup Content
            .setPositiveButton(getResources().getString(R.string.apply),
                    new DialogInterface.OnClickListener() {

                @Override
                public void onClick(
                        DialogInterface dialog, int whichButton) {
                    //Click Button Action
                    mNeedSave = false;

                    m_BusyUiHandler.sendEmptyMessage(1);
                    mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_SCHED_SAVE;
                    // As in the save button path, a thread that is not ready yet sends the save
                    // later from onReady.
                    if (startSocketThread()){
                        mSocketHandler.sendEmptyMessage(1); // start the pending socket job
                    }

                }
            })
            .setNegativeButton(getResources().getString(R.string.do_not_apply),
                    new DialogInterface.OnClickListener() {

                @Override
                public void onClick(
                        DialogInterface dialog, int whichButton) {
                    //Click Button Action
                    mNeedSave = false;
                    onBackPressedSuper();

                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    mnSaveMode = 0;
                }
            })
            .show();
    }

    /**********************
     * Toast Msg
     **********************/
    public void showAddToast() {
        // When both a toast and a timer exist, the toast is shown again and the 2 s timer
        // restarts. The timer's onFinish nulls mToast but keeps the timer, so the next call after
        // expiry takes the else branch and builds a fresh toast.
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
            LayoutInflater inflater = getLayoutInflater();
            // The toast layout is inflated under the toast_root view so the layout's own root
            // parameters apply.
            View layout = inflater.inflate(R.layout.toast,
                    (ViewGroup) findViewById(R.id.toast_root));
            TextView toast_text = (TextView) layout
                    .findViewById(R.id.toast_text);
            toast_text.setText(R.string.pl_schedule_save_msg);

            mToast = new Toast(this);
            mToast.setDuration(Toast.LENGTH_SHORT);

            mToast.setGravity(Gravity.BOTTOM, 0, 20);
            mToast.setView(layout);
            mToast.show();

            // Counts down 2000 ms with 100 ms ticks. Ticks are ignored; only onFinish matters, and
            // it hides the toast.
            mCountDownTimer = new CountDownTimer(2000, 100) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (mToast != null) {
                        mToast.cancel();
                        mToast = null;
                    }
                }
            };
            mCountDownTimer.start();
        }
    }
    /**********************
     * Playlist Adapter
     **********************/
    class PlayListItemAdapter extends BaseAdapter {

        private Context maincon;
        private LayoutInflater Inflater;
        private ArrayList<PlaylistListItem> arPlItems;

        public PlayListItemAdapter(Context context)
        {
            maincon = context;
            Inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            arPlItems = new ArrayList<PlaylistListItem>();
        }

        public void addItem(PlaylistListItem it) {
            arPlItems.add(it);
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

        public void releaseAdapter(){
            if(arPlItems != null){
                arPlItems.clear();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Layout을 받아온다.
            if (null == convertView) {

                int litRes;
                if(mbSmallResmode){
                    litRes = R.layout.schedule_pl_li_s;
                }else{
                    litRes = R.layout.schedule_pl_li2;
                }
                // Rows are inflated only when no recycled view is offered, so every attribute
                // below is set on each bind to overwrite what a recycled row showed.
                convertView = Inflater.inflate( litRes, parent, false);
            }

            // The selection look is recomputed from mnLastSelPlIdx on each bind, which is how rows
            // that were off screen during doListItemClick show the right state.
            if(!mbSmallResmode){

                FrameLayout fLayout = (FrameLayout)convertView.findViewById(R.id.flo_bg_sel);
                if (fLayout != null){
                    fLayout.setVisibility( mnLastSelPlIdx == position ? View.VISIBLE : View.INVISIBLE);
                }
                fLayout = (FrameLayout)convertView.findViewById(R.id.flo_bg_dft);
                if (fLayout != null){
                    fLayout.setVisibility( mnLastSelPlIdx == position ? View.INVISIBLE : View.VISIBLE);
                }

                Button BtnPlChecked = (Button)convertView.findViewById(R.id.pl_btn_icon_image);
                if(BtnPlChecked != null){

                    BtnPlChecked.setVisibility( mnLastSelPlIdx == position ? View.VISIBLE : View.INVISIBLE);
                }
            }

            PlaylistListItem data= arPlItems.get(position);
            if(data!=null){

                //Set Playlist Img
                ImageView img = (ImageView) convertView.findViewById(R.id.pl_img);
                if(img != null){
                    // Picks the icon: the sleep-mode id gets the sleep icon, the photo-frame id
                    // gets the photo-frame icon, and other playlists get the icon whose palette
                    // text matches their colour, with imgPlIcon[0] as the default.
                    int nId = YouFrameDefine.imgPlIcon[0];

                    for(int i=0 ; i<20 ; i++){
                        if (data.strPlayListID.equalsIgnoreCase("ffffffffffffff")) {
                            nId = R.drawable._400_sleepmode_icon;
                            break;
                        } else if(data.strPlayListID.equalsIgnoreCase("eeeeeeeeeeeeee")){
                            nId = R.drawable._400_photo_frame_icon02;
                        } else if(data.strPlayListColor.equalsIgnoreCase(YouFrameDefine.playlistColorsText[i])){

                            nId = YouFrameDefine.imgPlIcon[i];
                            break;
                        }
                    }

                    img.setImageResource(nId);
                }

                //Set Playlist Name
                TextView txt = (TextView)convertView.findViewById(R.id.pl_text);
                if(txt != null){
                    txt.setText( data.strPlayListName );
                }

                //Set Playlist Content Count
                txt = (TextView)convertView.findViewById(R.id.pl_text_ctn);
                if (data.strPlayListID == "ffffffffffffff") {
                    if (txt != null)
                        txt.setText(R.string.display_off);
                } else if(data.strPlayListID == "eeeeeeeeeeeeee") {
                    if (txt != null)
                        txt.setText(R.string.photo_frame);
                } else {
                    // Ordinary playlists show their slide count, for example a count of 5 shows
                    // "5" followed by the localized slides string.
                    String sCnt = data.nTemplateCount + " "
                        + maincon.getResources().getString(R.string.slides);
                    if(txt != null){
                        txt.setText( sCnt );
                    }
                }
            }


            // the position is used as the view id so the row can be found with findViewById

            convertView.setId(position);

            return convertView;
        }

    }

     /**********************
     * Thread Array List
     **********************/
    private PlParsingThread mPlParseThread = null;

    /**
     * Runs startPlParsing on its own thread when started.
     */
    class PlParsingThread extends Thread {

        @Override
        public void run() {
            startPlParsing();
        }
    }

    private SchedParsingThread mSchedParseThread = null;

    /**
     * Runs startSchedParsing on its own thread when started.
     */
    class SchedParsingThread extends Thread {



        @Override
        public void run() {
            startSchedParsing();
        }
    }

    /*************************
     * Thread
     *************************/
    private boolean mStopThread = false;
    /**
     * Parsing message codes received while paused, in arrival order, re-sent by onResume.
     */
    private ArrayList<Integer> marPendingParseMsgs = new ArrayList<Integer>();

    /**********************
     * Parsing Handler
     **********************/
    private Handler m_ParsingHandler = new Handler(){

        public void handleMessage(Message msg){

            // Parsing messages that arrive while the activity is paused are held and sent again
            // from onResume.
            if ( mStopThread ) {
                marPendingParseMsgs.add(msg.what);
                return;
            }

            // Message codes: 1 schedules 101, and 101 runs startPlParsing; 7 schedules 107, and
            // 107 runs startSchedParsing; 2 redraws the list and 8 redraws the grid. Both parses
            // are called from here, so they run on the handler's main-thread looper.
            if (msg.what == 1) //Playlist Parsing
            {
                mStopThread = false;
                m_ParsingHandler.sendEmptyMessageDelayed(101, 100);
            }
            else if (msg.what ==  2)//Playlist update
            {
                mAdapter.notifyDataSetChanged();
            }
            else if (msg.what == 7) //Schedule Parsing
            {
                m_ParsingHandler.sendEmptyMessageDelayed(107, 100);
            }
            else if (msg.what == 8) //Schedule update
            {
                mTableAdapter.notifyDataSetChanged();
            }
            else if (msg.what ==  107)//start schedule parsing
            {
                startSchedParsing();
            }
            else if (msg.what ==  101)//start playlist parsing
            {
                startPlParsing();
            }


        }
    };

    public void startPlParsing(){

        // The playlist index is read from the device folder under the storage root that
        // SlideTagManager reports.
        String path = SlideTagManager.getInstance().getStoragePath()+"/YouFrameDevice/PlayList/"+"PlaylistList.xml";

        mPlaylistListParser = new PlaylistListParser();

        // Takes the device's playing state before the grid is redrawn by message 8.
        if(mSocketThread != null){
            mbPlayingBySchedule = mSocketThread.isPlayingBySchedule();
            mPlayingPlaylistId = mSocketThread.getPlayingPlaylistId();
            mPlayingTimeWeekday = mSocketThread.getPlayingTimeWeekday();
            mPlayingTimeHour = mSocketThread.getPlayingTimeHour();
        }

        // Devices whose major version is at least 1.51 get a sleep-mode entry first, and a
        // photo-frame entry when mPhotoFrameMode is nonzero. In small mode the sleep entry goes
        // both into the adapter and into marPlItems, while the photo-frame entry goes only into
        // marPlItems.
        if(mSocketThread != null && mSocketThread.getMajorVersion() >= 1.51f){

            if(mbSmallResmode){
                PlaylistListItem dummy = new PlaylistListItem("ffffffffffffff", getString(R.string.sleep_mode), "#ff333333", 0);
                mAdapter.addItem(dummy);
                marPlItems.add(dummy);

                if(mPhotoFrameMode != 0){
                    PlaylistListItem dummy_photo = new PlaylistListItem("eeeeeeeeeeeeee", getString(R.string.photo_frame), "#ff959595", 0);
                    marPlItems.add(dummy_photo);
                }

            }else{
                mAdapter.addItem(new PlaylistListItem("ffffffffffffff", getString(R.string.sleep_mode), "#ff333333", 0));

                if(mPhotoFrameMode != 0){
                    mAdapter.addItem(new PlaylistListItem("eeeeeeeeeeeeee", getString(R.string.photo_frame), "#ff959595", 0));
                }
            }
        }

        boolean berr_value = false;

        berr_value = mPlaylistListParser.Parse( path );

        if( berr_value ){

            ArrayList< PlaylistListItem > arData = mPlaylistListParser.getPlayListItemDataList();

            // Parsed playlists are listed only when photo frame mode is off; otherwise the list
            // keeps just the special entries.
            if(mPhotoFrameMode == 0){

                if(mbSmallResmode){

                    for (int i = 0; i < arData.size(); i++) {
                        PlaylistListItem data = arData.get(i);
                        if(data!=null){
                            marPlItems.add( data );
                            // In small mode, when no sleep entry was added because there is no
                            // socket thread or the version is older, the first parsed playlist
                            // becomes the default selection and the one row the adapter shows.
                            if ((mSocketThread == null || mSocketThread.getMajorVersion() < 1.51f) && (i==0)) {
                                mnLastSelPlIdx = 0;
                                mSelectedPlId = data.strPlayListID;
                                mSelectedPlTitle = data.strPlayListName;
                                mSelectedPlColor = data.strPlayListColor;
                                mAdapter.addItem(data);
                            }
                        }
                    }
                }else{
                    for (int i = 0; i < arData.size(); i++) {
                        PlaylistListItem data = arData.get(i);
                        if(data!=null){
                            mAdapter.addItem(data);
                        }
                    }
                }
            }

            m_ParsingHandler.sendEmptyMessage(2);
        }

        // Message 5 goes to m_ParsingHandler, which has no branch for code 5.
        m_ParsingHandler.sendEmptyMessage(5);

        // Dismisses the busy dialog shown in onCreate, 100 ms after the list is filled.
        m_BusyUiHandler.sendEmptyMessageDelayed(2, 100);

    }

    /**
     * Rebuilds all 192 cells. Each cell takes the first ScheduleData whose weekday and hour match
     * its own, for example weekday 2 at 9:00 lands in cell 9*8+2 = 74. If the parse fails, the
     * grid still gets 192 empty cells and mPhotoFrameMode is still read.
     */
    public void startSchedParsing(){
        String path = SlideTagManager.getInstance().getStoragePath()+"/YouFrameDevice/Schedule/"+"Schedule.xml";

        ScheduleParser scheduleParser = new ScheduleParser();
        ArrayList<ScheduleData> arSchedData = null;

        boolean berr_value = false;

        berr_value = scheduleParser.Parse( path );

        if( berr_value ){
            arSchedData = scheduleParser.getScheduleDataList();
        }

        //Photo Frame
        mPhotoFrameMode = scheduleParser.getPhotoFrame();

        // 24 hours x 8 columns (hour label + 7 weekdays)
        for ( int i=0; i < 192; i++) {
            TableItem item = new TableItem(i);

            if (arSchedData != null) {
                for (int j = 0; j < arSchedData.size(); j++) {
                    ScheduleData data = arSchedData.get(j);
                    if (data != null) {
                        if ( item.mnWeekday == data.nWeekday && item.mnStartHour == data.nStartHour) {
                            item.addSchedule(data.strPlayListID, data.strPlayListName, data.strPlayListColor);
                            break;
                        }
                    }
                }
            }
            mTableAdapter.addItem(item);
        }

        scheduleParser.releaseParser();

        // Continues the chain into the playlist parse and redraws the grid now.
        m_ParsingHandler.sendEmptyMessageDelayed(1, 100);
        m_ParsingHandler.sendEmptyMessage(8);

    }


    /**
     * Shown on connection errors. OK closes the screen with the network-error flag set. The other
     * button opens device selection under request 1794, whose result comes back through
     * onActivityResult with the new server info.
     */
    public void popNetworkConnectDlg(){
        LinearLayout loTitle = (LinearLayout) View.inflate(this,
                R.layout.popup_title, null);
        TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);

        if (tvTitle != null) {
            tvTitle.setText(R.string.popup_yf_connection);
        }

        LinearLayout loBody = (LinearLayout) View.inflate(this,
                R.layout.popup_body_text, null);
        TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);

        if (tvText != null) {
            tvText.setText(R.string.popup_wifi_text);
        }

        new AlertDialog.Builder(this) // Alert.Dialog.Builder Path
            .setCustomTitle(loTitle) // Popup Title
            .setView(loBody) // Popup Content
            .setPositiveButton(getResources().getString(R.string.popup_ok),
                    new DialogInterface.OnClickListener() {

                @Override
                public void onClick(
                        DialogInterface dialog, int whichButton) {
                    //Click Button Action
                    mbNetErrorClose = true;
                    doFinish();
                }
            })
            .setNegativeButton(getResources().getString(R.string.popup_sel_youframe),
                    new DialogInterface.OnClickListener() {

                @Override
                public void onClick(
                        DialogInterface dialog, int whichButton) {
                    //Click Button Action
                    Intent intent = new Intent(getBaseContext(), YouFrameSelectActivity.class);
                    startActivityForResult(intent, 1794);
                }
            }).show();
    }

    /**
     * OK shows the busy dialog and asks the device to drop its other client; Cancel gives up the
     * connection.
     */
    public void popExistingClientDlg() {
        LinearLayout loTitle = (LinearLayout) View.inflate(this,
                R.layout.popup_title, null);
        TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);

        if (tvTitle != null) {
            tvTitle.setText(R.string.popup_yf_connection);
        }

        LinearLayout loBody = (LinearLayout) View.inflate(this,
                R.layout.popup_body_text, null);
        TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);

        if (tvText != null) {
            tvText.setText(R.string.popup_exist_msg);
        }

        new AlertDialog.Builder(this) // Alert.Dialog.Builder Path
            .setCustomTitle(loTitle) // Popup Title
            .setView(loBody) // Popup Content
            .setPositiveButton(getResources().getString(R.string.popup_ok),
                    new DialogInterface.OnClickListener() {

                @Override
                public void onClick(
                        DialogInterface dialog, int whichButton) {
                    //Click Button Action
                    if (mSocketThread != null) {
                        m_BusyUiHandler.sendEmptyMessage(1);

                        //launch existing activity
                        mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_OTHER_CLIENT_DISCONNECT, null, null);
                    }
                }
            })
            .setNegativeButton(getResources().getString(R.string.popup_cancel),
                    new DialogInterface.OnClickListener() {

                @Override
                public void onClick(
                        DialogInterface dialog, int whichButton) {
                    //Click Button Action
                    releaseSocketThread();
                }
            }).show();
    }


    public void popViewerUpdate(){
    }

    /**
     * An empty entry, or no socket thread, drops the connection. Otherwise the password is stored
     * under "Password_" plus the LastPasswordQuery preference, and the thread is told to run its
     * password check.
     */
    public void popDevicePassword() {
        LinearLayout loTitle = (LinearLayout) View.inflate(this,
                R.layout.popup_title, null);
        TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);

        if (tvTitle != null) {
            tvTitle.setText(R.string.password);
        }

        LinearLayout loBody = (LinearLayout) View.inflate(this,
                R.layout.popup_body_edit, null);
        final EditText edName = (EditText) loBody.findViewById(R.id.popup_edit);
        if (edName != null) {
            edName.setHint(getResources().getString(R.string.type_password));
            edName.setText("");
        }

        new AlertDialog.Builder(this) // Alert.Dialog.Builder Path
            .setCustomTitle(loTitle) // Popup Title
            .setView(loBody) // Popup Content
            .setPositiveButton(getResources().getString(R.string.save),
                    new DialogInterface.OnClickListener() {

                @Override
                public void onClick(
                        DialogInterface dialog, int whichButton) {
                    //Click Button Action
                    String password = null;
                    if (edName != null) {
                        password = edName.getText().toString();
                    }

                    if (mSocketThread == null || password == null || password.length()<=0) {
                        releaseSocketThread();
                        return;
                    }

                    SharedPreferences pref = getSharedPreferences("YouFrameEditor", Activity.MODE_PRIVATE);

                    String query = pref.getString("LastPasswordQuery", "");

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("Password_" + query, password);
                    editor.commit();

                    m_BusyUiHandler.sendEmptyMessage(1);
                    mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_PASSWORD_CHECK, null, null);
                }
            })
            .setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                                DialogInterface dialog, int whichButton) {
                            //Click Button Action
                            releaseSocketThread();
                        }
                    })
            .show();
    }

    /**************************
     * SOCKET
     **************************/
    private class SocketCallback implements SocketClientThread.CallBack {
        @Override
        public void onPopupNotify(int nType) {


            // Popup types map to messages: 0 to 11 (another client exists), 1 to 12 (viewer
            // update), 6 to 17 (password).
            if(nType == 0)
                mSocketHandler.sendEmptyMessage(11);
            else if(nType == 1)
                mSocketHandler.sendEmptyMessage(12);
            else if(nType == 6)
                mSocketHandler.sendEmptyMessage(17);
        }

        @Override
        public void onReady() {
            // The ready flag is also mirrored into SocketClientThread's static state for other
            // screens.
            mSocketReady = true;
            SocketClientThread.setSocketReady(mSocketReady);

            // Stores the address the thread actually connected to, so the next launch starts from
            // it.
            msIPAddress = mSocketThread.getServerIpAddress();
            mnPort = mSocketThread.getServerPort();
            saveServerInfo();

            // Sends any save that was waiting for the connection.
            mSocketHandler.sendEmptyMessage(1);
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
        public boolean onReturnValue(int nCommnd, Object objReturn) {
            DebugLog.log("onReturnValue [" + nCommnd + "]");

            if (nCommnd == CommandType.COMMAND_SEND_CLIENT_SCHEDULE_XML_ACK) {
                mSocketHandler.sendEmptyMessage(9);
            }
            else if (nCommnd == CommandType.COMMAND_RESPONSE_PLAYING_PLAYLIST_ID) {
                mSocketHandler.sendEmptyMessage(8);
            }
            else
                return false;

            return true;
        }

        @Override
        public void onErrorOccur(int nErrorCode) {

            DebugLog.log("onErrorOccur [" + nErrorCode + "]");

            // The thread is dropped and the stored server is forgotten before message 10 shows the
            // connection dialog, so the next attempt starts fresh.
            releaseSocketThread();

            msIPAddress = "";
            mnPort = 0;
            saveServerInfo();

            mSocketHandler.sendEmptyMessage(10);
        }
    }

    /**
     * Also clears the shared default thread, so the next startSocketThread creates a new
     * connection instead of reusing this one.
     */
    private void releaseSocketThread() {
        if (mSocketThread != null) {
            mSocketThread.TerminateThread();
        }
        mSocketThread = null;
        mSocketCB = null;
        mSocketReady = false;
        SocketClientThread.setDefaultSocketThread(null);
        SocketClientThread.setSocketReady(mSocketReady);
    }

    /**
     * Reuses the shared default thread when there is one, taking over its callback. Returns true
     * only when that existing thread has finished its ready check. A newly created thread always
     * returns false, and its onReady later triggers the pending job.
     */
    private boolean startSocketThread(){
        if (mSocketCB == null) {
            mSocketCB = new SocketCallback();
        }
        mSocketThread = SocketClientThread.getDefaultSocketThread();

        boolean bSocketReady = false;

        if (mSocketThread == null) {
            mSocketThread = new SocketClientThread(getApplicationContext(), msIPAddress, mnPort);
            mSocketThread.setCallBack(mSocketCB);
            mSocketThread.start();
            SocketClientThread.setDefaultSocketThread(mSocketThread);

        } else {
            mSocketThread.setCallBack(mSocketCB);

            bSocketReady = mSocketThread.getSocketReadyInitCheckingFinished();
            mSocketReady = bSocketReady;
        }

        return bSocketReady;
    }

    /**
     * Written with commit, so the values are on disk before the method returns.
     */
    private void saveServerInfo() {

    SharedPreferences pref = getSharedPreferences("YouFrameEditor", Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();

    editor.putString("ServerIp", msIPAddress);
    editor.putInt("ServerPort", mnPort);
    editor.commit();
    }

    private Handler mSocketHandler = new Handler() {
        public void handleMessage(Message msg) {

            // Message 10 is the connection error and message 9 the save reply. Both are let
            // through even while paused so the network dialog is still shown and the save
            // completes. All other socket messages are dropped while mStopThread is set.
            if (mStopThread && msg.what != 10 && msg.what != 9) return;
            if (msg.what == 1) {
                doSocketPendingJob();
            } else if (msg.what == 8) {

                // The grid is redrawn only when one of the four playing values changed. The
                // refresh is skipped while a back-triggered save is in flight.
                if (mnSaveMode == 0 && mSocketThread != null) {

                    boolean bPlayingBySchedule = mSocketThread.isPlayingBySchedule();
                    String playingPlaylistId = mSocketThread.getPlayingPlaylistId();
                    int playingTimeWeekday = mSocketThread.getPlayingTimeWeekday();
                    int playingTimeHour = mSocketThread.getPlayingTimeHour();

                    if(bPlayingBySchedule != mbPlayingBySchedule || !playingPlaylistId.equals(mPlayingPlaylistId)
                            || playingTimeWeekday != mPlayingTimeWeekday || playingTimeHour != mPlayingTimeHour ){

                        mbPlayingBySchedule = bPlayingBySchedule;
                        mPlayingPlaylistId = playingPlaylistId;
                        mPlayingTimeWeekday = playingTimeWeekday;
                        mPlayingTimeHour = playingTimeHour;
                        m_ParsingHandler.sendEmptyMessage(8);
                    }
                }


            } else if (msg.what == 9) {
                // Acknowledgement: hides the busy dialog and finishes the save.
                m_BusyUiHandler.sendEmptyMessage(2);
                doCompleteSocketJob();
            } else if (msg.what == 10) {
                // The pending-save flag is cleared so the save button works again after
                // reconnecting.
                mbScheduleSaveRequesting = false;
                m_BusyUiHandler.sendEmptyMessage(2);
                popNetworkConnectDlg();
            } else if (msg.what == 11) {

                m_BusyUiHandler.sendEmptyMessage(2);
                popExistingClientDlg();
            } else if (msg.what == 12) {
                m_BusyUiHandler.sendEmptyMessage(2);
                popViewerUpdate();
            } else if (msg.what == 17) {
                m_BusyUiHandler.sendEmptyMessage(2);
                popDevicePassword();
            }
        }
    };

    /**
     * Serialises the grid and hands it to the socket thread. Each reserved cell becomes one
     * schedule element with id, escaped name, colour, schedule_week (column 1 to 7) and
     * schedule_time (hour 0 to 23). For example, cell 74 holding a playlist writes week 2 and time
     * 9.
     */
    public void doSocketPendingJob(){

        if (mnSocketWaitMode == 0 || mSocketThread == null) return;

        // Marks the socket as in use by this screen until doCompleteSocketJob releases it.
        mSocketThread.setUsingSocketInActivity(true);
        StringBuffer strTemplateDownloadRequestListXML;

        strTemplateDownloadRequestListXML = new StringBuffer();

        strTemplateDownloadRequestListXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        strTemplateDownloadRequestListXML.append("<YouFrame version=\"0.1\" xmlns:vendor=\"http://vendor.example/\">\n");

        //	add photo frame
        strTemplateDownloadRequestListXML.append(" <photo_frame>\n");
        strTemplateDownloadRequestListXML.append("  <photo_frame_mode>");
        strTemplateDownloadRequestListXML.append(mPhotoFrameMode);
        strTemplateDownloadRequestListXML.append("</photo_frame_mode>\n");
        strTemplateDownloadRequestListXML.append(" </photo_frame>\n");

        for (int i = 0; i < mTableAdapter.getCount(); i++) {
            // A pause while building returns without sending and leaves mNeedSave set, so the
            // edits are still marked unsaved.
            if ( mStopThread ) return;
            TableItem tableItem = (TableItem)mTableAdapter.getItem(i);

            if (tableItem != null && tableItem.isReserved()) {
                strTemplateDownloadRequestListXML.append("\t<schedule>\n");
                strTemplateDownloadRequestListXML.append("\t\t<playlist_id>");
                strTemplateDownloadRequestListXML.append(tableItem.mPlaylistId);
                strTemplateDownloadRequestListXML.append("</playlist_id>\n");
                strTemplateDownloadRequestListXML.append("\t\t<playlist_name>");
                // Titles go through makeXmlString before insertion, unlike id and colour, which
                // are appended as they are.
                String title = YouFrameUtils.makeXmlString(tableItem.mTitle);
                strTemplateDownloadRequestListXML.append(title);
                strTemplateDownloadRequestListXML.append("</playlist_name>\n");
                strTemplateDownloadRequestListXML.append("\t\t<playlist_color>");
                strTemplateDownloadRequestListXML.append(tableItem.mPlaylistColor);
                strTemplateDownloadRequestListXML.append("</playlist_color>\n");
                strTemplateDownloadRequestListXML.append("\t\t<schedule_week>");
                strTemplateDownloadRequestListXML.append(Integer.toString(tableItem.mnWeekday));
                strTemplateDownloadRequestListXML.append("</schedule_week>\n");
                strTemplateDownloadRequestListXML.append("\t\t<schedule_time>");
                strTemplateDownloadRequestListXML.append(Integer.toString(tableItem.mnStartHour));
                strTemplateDownloadRequestListXML.append("</schedule_time>\n");
                strTemplateDownloadRequestListXML.append("\t</schedule>\n");
            }
        }

        strTemplateDownloadRequestListXML.append("</YouFrame>");

        String strXML = strTemplateDownloadRequestListXML.toString();
        mSocketThread.setThreadState(CommandType.COMMAND_SEND_CLIENT_SCHEDULE_XML, strXML, null);

        // Edits count as saved once handed to the thread, before the device acknowledges.
        mNeedSave = false;

    }

    /**
     * Releases the socket and clears the pending-save flag. If the save came from a back press, it
     * also leaves the screen the way that press asked.
     */
    public void doCompleteSocketJob(){

        if (mSocketThread != null) {
            mSocketThread.setUsingSocketInActivity(false);
        }
        mbScheduleSaveRequesting = false;

        if (mnSaveMode == 0) return;
        onBackPressedSuper();
    }

    /**********************
     * Table Adapter
     **********************/

    class TableItemAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater inflater;
        ArrayList<TableItem> marTableItem;
        int mnBaseRectW;
        int mnBaseRectH;
        int mnCellH;
        int mnTableMgnL;
        float mfDensity;
        int mnFocusIdx = -1;
        /**
         * Inset of the hour text inside label cells, in pixels, passed through to every
         * TableItemView.
         */
        int mnTableTimeTxtOffset = 00;

        public TableItemAdapter(Context context, int w, int h, int mgnL, float density, int nTableTimeTxtOffset){

            mContext = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            marTableItem = new ArrayList<TableItem>();
            mnBaseRectW = w;

            mnBaseRectH = h;

            mnTableMgnL = mgnL;
            mfDensity = density;
            mnTableTimeTxtOffset = nTableTimeTxtOffset;

            // Cell height keeps a fixed aspect ratio to the column width. Small mode: 800 / 8 =
            // 100, times 124 / 161, plus 0.5, gives 77. Large mode at 896: 112 times 72 / 86, plus
            // 0.5, gives 94.
            if(mbSmallResmode)
                mnCellH = (int) (((float)mnBaseRectW / 8) * 124 / 161 +0.5f);
            else
                mnCellH = (int) (((float)mnBaseRectW / 8) * 72 / 86 +0.5f);

        }

        @Override
        public int getCount() {
            return marTableItem.size();
        }

        public void addItem(TableItem it) {
            marTableItem.add(it);
        }

        @Override
        public Object getItem(int position) {
            return marTableItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void releaseAdapter() {
            if (marTableItem != null) {
                marTableItem.clear();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TableItemView tiv = null;

            // A new TableItemView is built only when nothing is recycled; otherwise the recycled
            // one is rebound below.
            if (convertView == null) {
                // layout을 inflate 하여 convertView 참조 획득.

                tiv = new TableItemView(mContext, inflater, R.layout.table_item_gi, mnBaseRectW / 8, mnCellH, mnTableMgnL, mfDensity, mnTableTimeTxtOffset);


            } else {
                tiv = (TableItemView) convertView;
            }

            // Each cell view holds both a time part and a playlist part, and the column decides
            // which one shows.
            if(tiv.mfloTimeItem != null){
                tiv.mfloTimeItem.setVisibility(position%8 == 0 ? View.VISIBLE : View.INVISIBLE);
            }

            if(tiv.mfloTableItem != null){
                tiv.mfloTableItem.setVisibility(position%8 == 0 ? View.INVISIBLE : View.VISIBLE);
            }


            if(position%8 == 0){

                if(tiv.mtvpTime != null){

                    String timeText = "";
                    // Hours below 10 get a leading zero: position 40 gives hour 5 and "05:00",
                    // while position 176 gives "22:00".
                    if ((position/8) < 10) {
                        timeText = "0";
                    }

                    timeText += (position/8) + ":00";
                    tiv.mtvpTime.setText(timeText);

                }
            }else{
                TableItem tableItem = (TableItem) mTableAdapter.getItem(position);

                boolean bfocused = false;

                // Same now-playing and colour rules as doGridItemClick; a change here must be
                // mirrored there.
                if(mPlayingTimeWeekday == tableItem.mnWeekday && mPlayingTimeHour == tableItem.mnStartHour){
                    if(mbPlayingBySchedule && mPlayingPlaylistId.equals(tableItem.mPlaylistId)){
                        bfocused = true;
                    }else{
                        bfocused = false;
                    }
                }

                if(tiv.mfloTableFocus != null){
                    tiv.mfloTableFocus.setVisibility(bfocused ? View.VISIBLE : View.INVISIBLE);
                }

                if (tiv.mivTablePlaying != null) {
                    if (!bfocused) {
                        tiv.mivTablePlaying.setImageDrawable(null);
                    } else {
                        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.now_playing);
                        tiv.mivTablePlaying.setImageDrawable(drawable);
                    }
                }

                if(tiv.mfloTableTxtBg != null){
                    if(tableItem != null && tableItem.isReserved()){
                        int nColor;
                        if(tableItem.mPlaylistId.equalsIgnoreCase("ffffffffffffff")){

                            nColor = 0xff333333;
                        }else if(tableItem.mPlaylistId.equalsIgnoreCase("eeeeeeeeeeeeee")){
                            nColor = 0xff959595;
                        }else{
                            nColor = YouFrameDefine.playlistColors[0];

                            for(int i=0 ; i<20 ; i++){

                                if(tableItem.mPlaylistColor.equalsIgnoreCase(YouFrameDefine.playlistColorsText[i])){
                                    nColor = YouFrameDefine.playlistColors[i];
                                    break;
                                }
                            }
                        }
                        tiv.mfloTableTxtBg.setBackgroundColor(nColor);
                    }else{
                        tiv.mfloTableTxtBg.setBackgroundColor(Color.WHITE);
                    }
                }

                if(tiv.mtvpTable != null){
                    if(tableItem != null && tableItem.isReserved()){
                        tiv.mtvpTable.setText(tableItem.mTitle);
                    }else{
                        tiv.mtvpTable.setText("");
                    }
                }
            }


            // the position is used as the view id so the cell can be found with findViewById
            if (tiv != null)
                tiv.setId(position);

            return tiv;
        }
    }

    /**
     * One grid cell: the inflated table_item_gi layout added at a fixed width and height, with its
     * subviews looked up once and kept in fields for getView and doGridItemClick.
     */
    class TableItemView extends LinearLayout{

        FrameLayout mfloTimeItem;
        TextViewPlus mtvpTime;

        FrameLayout mfloTableItem;

        FrameLayout mfloTableFocus;
        ImageView mivTablePlaying;

        FrameLayout mfloTableTxtBg;
        TextViewPlus mtvpTable;


        public TableItemView(Context context, LayoutInflater inflater, int layout, int w, int h, int mgn, float dens, int nTableTimeTxtOffset) {
            super(context);

            View view = inflater.inflate(layout, null);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(w, h);
            addView(view, param);

            mfloTimeItem = (FrameLayout) findViewById(R.id.flo_table_time);
            mtvpTime = (TextViewPlus) findViewById(R.id.table_time_txt);

            if( mbSmallResmode ){
                mtvpTime.setPadding(nTableTimeTxtOffset, 0, 0, 0);
            }else{
                mtvpTime.setPadding(nTableTimeTxtOffset, 0, 0, 0);
            }

            mfloTableItem = (FrameLayout) findViewById(R.id.flo_table_item);

            mfloTableFocus = (FrameLayout) findViewById(R.id.flo_table_item_focus);
            mivTablePlaying = (ImageView) findViewById(R.id.table_time_iv_bg_playing);

            mfloTableTxtBg = (FrameLayout) findViewById(R.id.table_time_txt_bg);
            mtvpTable = (TextViewPlus) findViewById(R.id.table_item_txt);

            // The left margin insets only the hour label part of the cell.
            if(mfloTimeItem!= null)
                mfloTimeItem.setPadding(mgn, 0, 0, 0);

            // Text sizes scale with cell height: a 94 px cell at density 1.0 gives 22.09 for the
            // time and 23.5 for the title. Dividing by density converts the pixel-based figure to
            // the scaled units setTextSize expects.
            if(mtvpTime!= null)
                mtvpTime.setTextSize((h*0.235f)/dens);

            if(mtvpTable!= null){

                mtvpTable.setTextSize((h*0.25f)/dens);
            }

        }
    }

    /**
     * Table Item Class
     *
     *
     */
    class TableItem
    {
        int mnIndex;
        String mPlaylistId;
        String mTitle;
        String mPlaylistColor;
        int mnStartHour;
        int mnWeekday;
        boolean mbReserved;


        /**
         * Hour and column are fixed at construction from the index, for example index 83 gives
         * hour 10 and column 3.
         */
        TableItem (int idx)
        {
            mnIndex = idx;
            mPlaylistId = "";
            mTitle = "";
            mPlaylistColor = "";
            mnStartHour = (int)idx/8;
            mnWeekday =idx%8;
            mbReserved = false;
        }


        /**
         * Overwrites whatever the cell held; a cell holds at most one playlist.
         */
        public void addSchedule(String plId, String title, String color){
            mPlaylistId = plId;
            mTitle = title;
            mPlaylistColor = color;
            mbReserved = true;
            //Transfer the old color
            if(mPlaylistColor.equals("#FF9F73B4")){
                mPlaylistColor=YouFrameDefine.playlistColorsText[0];
            }
        }

        /**
         * Clears all three strings and the flag, so an empty cell never matches a selected
         * playlist id.
         */
        public void removeSchedule(){
            mPlaylistId = "";
            mTitle = "";
            mPlaylistColor = "";
            mbReserved = false;
        }

        public boolean isReserved() {
            return mbReserved;
        }
    }
}
