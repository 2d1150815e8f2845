/*
 * Lets the user pick a device on the local network and connect to it. A background thread
 * broadcasts a UDP request and collects XML replies into marYfPlayerItem. It posts message 102 so
 * the main thread copies new entries into the list adapter. Tapping a row either reuses the shared
 * SocketClientThread for the same address and port or replaces it. SocketCallback turns that
 * thread's events into mSocketHandler messages, which show dialogs or finish with the chosen
 * server as the activity result. The selection lives in msIPAddress and mnPort and is persisted in
 * the "YouFrameEditor" preferences; onPause sets mStopThread, which ends the search loop and makes
 * both handlers drop most messages.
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

import com.jallabex.youframeeditor.controls.TextViewPlus;
import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.data.NetworkConnectionData;
import com.jallabex.youframeeditor.data.ProtocolData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.parser.IPPortXMLParser;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Registers itself as the list's item-click listener. On leaving, whether by doFinish or by back,
 * it returns the extras ServerIp, ServerPort and NetErrorClose through setResult.
 */
public class YouFrameSelectActivity extends Activity implements AdapterView.OnItemClickListener
{
    /**
     * Set true in onPause and false in onResume. The discovery loop breaks when it sees true.
     * m_BusyUiHandler ignores every message while it is true, and mSocketHandler ignores every
     * code except 10.
     */
    private boolean mStopThread = false;
    private ListView mList;
    private YfViewerItemAdapter mAdapter;
    /**
     * Staging list written by the discovery thread through addToYfPlayerItemArray and read on the
     * main thread when message 102 arrives. mbAddedToAdapter on each item records whether it has
     * already been copied into mAdapter.
     */
    ArrayList<YfViewerItem> marYfPlayerItem;
    private SocketClientThread mSocketThread = null;
    private SocketCallback mSocketCB = null;
    /**
     * Mirrored into the static SocketClientThread.setSocketReady whenever it changes, so other
     * code can see the shared thread's state.
     */
    private boolean mSocketReady = false;
    /**
     * Currently selected server, loaded from preferences in onCreate. An empty string with port 0
     * means no server; returnData reports that case as NetErrorClose.
     */
    private String msIPAddress = "";
    private int mnPort = 0;
    /**
     * Works with mbProceedSubMenu to hold back finishing while the viewer-update dialog is open.
     * Message 9 only sets mbProceedSubMenu in that case, and the dialog's OK button then calls
     * doFinish.
     */
    private boolean mbUpdatePopupShowing = false;
    private boolean mbProceedSubMenu = false;
    /**
     * Reset at the start of each search and set by any row tap. While it is true, the end of the
     * search leaves the saved server alone.
     */
    private boolean mbItemClicked = false;
    /**
     * Pixel sizes are divided by this before setTextSize, which takes scaled-pixel units by
     * default. For example, 115 px at density 2.0 becomes 57.5.
     */
    private float mfDensity = 1.0f;
    /**
     * Screen width in pixels; every size in ViewUI and getView is scaled from it by
     * getCurrentVlaue.
     */
    private int mnWidth;
    private boolean mbLandscape = false;
    private TransparentProgressDlg mBusyUiDlg;
    /**
     * Created on the main thread, so the worker thread can post UI work here. The codes are: 1
     * shows the busy dialog, 2 dismisses it, 102 dismisses it and pushes newly found devices into
     * the adapter, and 202 starts the socket thread on the main thread.
     */
    private Handler m_BusyUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // While paused, every code is ignored, including 2 and 102. A dismiss or a list update
            // posted during a pause is therefore not replayed later.
            if (mStopThread) {
                return;
            }
            
            if (msg.what==1) {
                // The cancel listener does nothing, so cancelling only closes the dialog.
                mBusyUiDlg = TransparentProgressDlg.show(R.style.style_trans_prog_dlg,
                    YouFrameSelectActivity.this, "", "", true, true, new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                        }
                });
            } else if (msg.what==2) {
                if (mBusyUiDlg!=null) {
                    mBusyUiDlg.dismiss();
                    mBusyUiDlg = null;
                }
            } else if (msg.what==102) {
                if (mBusyUiDlg!=null) {
                    mBusyUiDlg.dismiss();
                    mBusyUiDlg = null;
                }
                
                // Copies only items not yet flagged. Each discovery that adds a device posts its
                // own 102, so earlier items would be added again without the mbAddedToAdapter
                // check.
                for (int i=0; i<marYfPlayerItem.size(); i++) {
                    YfViewerItem item = marYfPlayerItem.get(i);
                    if (item!=null && item.mbAddedToAdapter==false) {
                        item.mbAddedToAdapter = true;
                        mAdapter.addItem(item);
                    }
                }
                mAdapter.notifyDataSetChanged();
            } else if (msg.what==202) {
                // Reached 300 ms after onItemClick requests the busy dialog, using the address and
                // port it just stored.
                startSocketThread();
            }
        }
    };
    
    private FindServerThread mFindServerThread = null;
    private boolean mbFindServerThreadRunning = false;
    
    // Largest payload a single UDP datagram can carry
    private static final int MAX_DATAGRAM_PAYLOAD = 65535;
    
    /**
     * Receives outcomes from SocketCallback as codes, and each code first dismisses the busy
     * dialog via code 2. Code 9 ends the selection with a result; 10 reports a connection error;
     * 11 an existing client; 12 a viewer update; 17 a password request.
     */
    private Handler mSocketHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 10 is still handled while paused, so an error dialog can appear. The dismiss it
            // sends to m_BusyUiHandler is dropped in that state, though.
            if (mStopThread && msg.what!=10)
                return;
            
            if (msg.what==9) {
                m_BusyUiHandler.sendEmptyMessage(2);
                
                // If the update dialog is open, finishing waits until its OK button is pressed.
                if (!mbUpdatePopupShowing)
                    doFinish();
                else 
                    mbProceedSubMenu = true;
            } else if (msg.what==10) {
                m_BusyUiHandler.sendEmptyMessage(2);
                popNetworkConnectDlg();
            } else if (msg.what==11) {
                m_BusyUiHandler.sendEmptyMessage(2);
                popExistingClientDlg();
            } else if (msg.what==12) {
                m_BusyUiHandler.sendEmptyMessage(2);
                popViewerUpdate();
            } else if (msg.what==17) {
                m_BusyUiHandler.sendEmptyMessage(2);
                popDevicePassword();
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Registers this activity in the shared SlideTagManager; onResume does the same again.
        SlideTagManager.getInstance().mActiveActivity = this;
        setContentView(R.layout.edit_listview2);
        
        // The same preference file is read by popDevicePassword and written by onItemClick,
        // popDevicePassword and saveServerInfo.
        SharedPreferences pref = getSharedPreferences("YouFrameEditor", 0);
        msIPAddress = pref.getString("ServerIp", "");
        mnPort = pref.getInt("ServerPort", 0);
        
        YouFrameUtils.changeLocaleConfiguration(getBaseContext(), pref.getInt("LanguageCode", 0));
        
        // When the key is absent the default is true, so the screen is kept on.
        boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
        if (bAutoLockDisable) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        mfDensity = outMetrics.density;
        mnWidth = outMetrics.widthPixels;
        // Rotation values 1 and 3 are treated as landscape and 2 and 4 as portrait. Any other
        // value leaves mbLandscape at its default of false.
        int rotation = YouFrameUtils.getRealRotation(display.getRotation(), getResources().getConfiguration());
        if (rotation==1 || rotation==3) {
            mbLandscape = true;
        } else if (rotation==2 || rotation==4) {
            mbLandscape = false;
        }
        
        TextView mtv = (TextView) findViewById(R.id.textViewPlus_title1);
        mtv.setText(R.string.hardware_select);
        
        // Starts empty; rows appear only through message 102.
        mAdapter = new YfViewerItemAdapter(this.getBaseContext(), R.layout.yf_select_li);
        marYfPlayerItem = new ArrayList<YfViewerItem>();
        
        mList = (ListView) findViewById(R.id.plmgmt_list);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        
        ViewUI();
        // This is the no-argument helper below that installs the back-button touch listener. It is
        // not the Activity touch override.
        onTouchEvent();
        
        // Despite the variable name, this looks up and shows the refresh button.
        Button btn_back = (Button)findViewById(R.id.btn_refresh);
        if (btn_back!=null)
            btn_back.setVisibility(View.VISIBLE);
        
        // Passing true skips clearing the lists, since nothing has been found yet.
        startFindYouFrameServer(true);
    }
    
    public void ViewUI()
    {
        //////////////////////////////////////////////////////////
        // Field
        int nDeviceWidth = mnWidth;
        // Sizes scale from a design width of 1080 (portrait) or 1920 (landscape). The 112-unit
        // value nBtnWidth is the base, and most other sizes are fractions of it. Example: in
        // portrait at 720 px, nBtnWidth = (int)(112*720/1080+0.5) = 75, and nTopBarMgnT =
        // (int)(75*1.5357143) = 115. It relies on mnWidth and mbLandscape, which onCreate sets
        // first.
        int nBtnWidth = getCurrentVlaue(112, nDeviceWidth);
        int nBtnHeight = (int) (nBtnWidth*1.0f);
        int nBtnRefreshMgnR = getCurrentVlaue(33, nDeviceWidth);
        int nBtnRefreshMgnT = (int) (nBtnWidth*0.375f);
        int nBtnRefreshW = getCurrentVlaue(85, nDeviceWidth);
        int nBtnRefreshH = (int) (nBtnWidth*0.75f);
        int nTextMgnL = 0;
        int nTextMgnT = 0;
        int nTopBar = 0;
        int nTopBarMgnT = 0;
        int nSideGab = 0;
        int nTopGab = 0;
        
        if (mbLandscape) {
            nBtnWidth = getCurrentVlaue(112, nDeviceWidth);
            nTextMgnL = getCurrentVlaue(54, nDeviceWidth);
            nTextMgnT = (int) (nBtnWidth*0.5625f);
            nTopBar = (int) (nBtnWidth*0.44642857f);
            nTopBarMgnT = (int) (nBtnWidth*1.5357143f);
            nSideGab = (int) (nBtnWidth*0.95535713f);
            nTopGab = (int) (nBtnWidth*0.17857143f);
        } else {
            nTextMgnT = (int) (nBtnWidth*0.5625f);
            nTextMgnL = getCurrentVlaue(54, nDeviceWidth);
            nBtnWidth = getCurrentVlaue(112, nDeviceWidth);
            nBtnHeight = (int) (nBtnWidth*1.0f);
            nTopBar = (int) (nBtnWidth*0.44642857f);
            nTopBarMgnT = (int) (nBtnWidth*1.5357143f);
            nSideGab = (int) (nBtnWidth*0.95535713f);
            nTopGab = (int) (nBtnWidth*0.17857143f);
        }
        
        // Set Side Bar
        FrameLayout flo = (FrameLayout)findViewById(R.id.silde_side_bar);
        // In landscape the side bar's width is set; in portrait its height is set instead.
        FrameLayout.LayoutParams floPrmsSideBar = (FrameLayout.LayoutParams) flo.getLayoutParams();
        if (mbLandscape) {
            floPrmsSideBar.width = nBtnWidth;
        } else {
            floPrmsSideBar.height = nBtnHeight;
        }
        flo.setLayoutParams(floPrmsSideBar);
        
        // Topbar Layout
        flo = (FrameLayout)findViewById(R.id.lo_top_bar_pd);
        flo.setPadding(0, 0, 0, 0);
        flo = (FrameLayout)findViewById(R.id.lo_top_bar_bg);
        FrameLayout.LayoutParams floPrms_TopBar = (FrameLayout.LayoutParams) flo.getLayoutParams();
        // The top bar's height equals the list's top padding set below, so the list starts where
        // the bar ends.
        floPrms_TopBar.height = nTopBarMgnT;
        flo.setLayoutParams(floPrms_TopBar);
        
        // Title Bar Layout
        flo = (FrameLayout)findViewById(R.id.lo_title_bar_pd);
        flo.setPadding(nTextMgnL, nTextMgnT, 0, 0);
        flo = (FrameLayout)findViewById(R.id.lo_title_bar_bg);
        FrameLayout.LayoutParams floPrmsNumberBar = (FrameLayout.LayoutParams) flo.getLayoutParams();
        floPrmsNumberBar.height =nTopBar;
        flo.setLayoutParams(floPrmsNumberBar);
        
        // List Bar
        flo = (FrameLayout)findViewById(R.id.list_bar);
        flo.setPadding(0, nTopBarMgnT, 0, 0);
        
        // Title String
        TextView mtvTitle1 = (TextView) findViewById(R.id.textViewPlus_title1);
        // Text size is 0.235 of the top bar height, converted by density. With 115 px at density
        // 2.0 this gives 13.5.
        mtvTitle1.setTextSize((float)(nTopBarMgnT*0.235/mfDensity));
        
        // Refresh Button
        flo = (FrameLayout)findViewById(R.id.btn_refresh_pd);
        // Offsets the refresh button from the top and right edges using the same width-based
        // scaling.
        flo.setPadding(0, nBtnRefreshMgnT, nBtnRefreshMgnR, 0);
        flo.setVisibility(View.VISIBLE);
        flo = (FrameLayout)findViewById(R.id.btn_refresh_bg);
        FrameLayout.LayoutParams floprmsMeunuBtn = (FrameLayout.LayoutParams) flo.getLayoutParams();
        floprmsMeunuBtn.height = nBtnRefreshW;
        floprmsMeunuBtn.width = nBtnRefreshH;
        flo.setLayoutParams(floprmsMeunuBtn);
    }
    
    public void onTouchEvent() {
        Button btn;
        
        // Back
        btn = (Button) findViewById(R.id.btn_back);
        // Finishes only when ACTION_UP lands at least two button sizes from the view's origin: x
        // in landscape, y in portrait. With a 75 px base the threshold is 150 px. Returning false
        // leaves the event to the button's other handlers.
        btn.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int nDeviceWidth = mnWidth;
                int nBtnWidth = getCurrentVlaue(112, nDeviceWidth);
                int nBtnHeight = (int) (nBtnWidth*1.0f);
                float end_x = 0;
                float end_y = 0;

                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                }
                else if (action == MotionEvent.ACTION_UP) {
                    end_x = event.getX();
                    end_y = event.getY();
                    
                    if (mbLandscape) {
                        if (end_x>=nBtnWidth*2)
                            doFinish();
                    } else {
                        if (end_y>=nBtnHeight*2)
                            doFinish();
                    }
                }
                
                return false;
            }
        });
    }
    
    /**
     * Scales a design-space value to this screen and rounds half up by adding 0.5 before
     * truncation. For example, 112 at 1280 px in landscape gives 112*1280/1920 = 74.67, and 75.17
     * truncates to 75.
     */
    public int getCurrentVlaue(int nValue, int nDeviceWidth) {
        if (mbLandscape)
            return (int) (((float)nValue*nDeviceWidth/1920.0f)+0.5f);
        else
            return (int) (((float)nValue*nDeviceWidth/1080.0f)+0.5f);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // A tap on a different address or port first terminates the shared socket thread. A tap on
        // the current server with a live thread then just finishes through code 9 after 300 ms.
        // Otherwise the new selection is saved and a new connection is started through code 202.
        YfViewerItem item = (YfViewerItem) mAdapter.getItem(position);
        if (item!=null) {
            mbItemClicked = true;
            // Either the address or the port differing counts as a different device.
            if (!msIPAddress.equals(item.mIpAddress) || mnPort!=item.mnPort)
            {
                SocketClientThread thread;
                thread = SocketClientThread.getDefaultSocketThread();
                if (thread!=null) {
                    thread.TerminateThread();
                    SocketClientThread.setDefaultSocketThread(null);
                    SocketClientThread.setSocketReady(false);
                }
            }
            // After the block above, a shared thread can remain only when the address and port
            // both match. This branch therefore reuses the live connection.
            if (msIPAddress.equals(item.mIpAddress) && mnPort==item.mnPort &&
                SocketClientThread.getDefaultSocketThread()!=null)
            {
                // Return to main
                m_BusyUiHandler.sendEmptyMessage(1);
                mSocketHandler.sendEmptyMessageDelayed(9, 300L);
            }
            else
            {
                // The new selection is stored in the fields only. ServerIp and ServerPort in
                // preferences change later, when onReady or onReturnValue calls saveServerInfo.
                msIPAddress = item.mIpAddress;
                mnPort = item.mnPort;
                SharedPreferences pref = getSharedPreferences("YouFrameEditor", 0);
                SharedPreferences.Editor editor = pref.edit();
                String msLastDeviceID;
                msLastDeviceID = item.mDeviceID;
                // Gives the device a name from its type when the ID is empty, in the same way as
                // the YfViewerItem constructor.
                if (item.mDeviceID==null || item.mDeviceID.length()==0) {
                    if ("102".equals("102")) {
                        if (item.mnDeviceType==1)
                            msLastDeviceID = "Simplicity TV";
                        else
                            msLastDeviceID = "Simplicity Player";
                    } else {
                        if (item.mnDeviceType==2)
                            msLastDeviceID = "YouFrmae Inside";
                        else
                            msLastDeviceID = "YouFrmae Player";
                    }
                }
                editor.putString("LastDeviceID", msLastDeviceID);
                editor.putInt("LastDeviceType", item.mnDeviceType);
                editor.putInt("LastOrientation", item.mnOrientation);
                editor.putInt("LastPortraitVideo", item.mnPortraitVideo);
                // popDevicePassword reads this later to build the key under which the typed
                // password is stored.
                editor.putString("LastPasswordQuery", item.mPasswordQuery);
                editor.commit();
                
                m_BusyUiHandler.sendEmptyMessage(1);
                // The socket thread is started on the main thread via code 202, 300 ms after the
                // busy dialog is requested.
                m_BusyUiHandler.sendEmptyMessageDelayed(202, 300);
            }
        }
    }// onItemClick

    /**
     * One discovered device. Its public fields are read by getView, onItemClick and the duplicate
     * check in addToYfPlayerItemArray.
     */
    class YfViewerItem {
        public String mIpAddress = "";
        public int mnPort = 0;
        public String mDeviceID = "";
        public int mnDeviceType = 0;
        public int mnOrientation = 1;
        public int mnPortraitVideo = 0;
        public String mPasswordQuery = "";
        public boolean mbAddedToAdapter = false;
        
        YfViewerItem(String IpAddress, int nPort, String DeviceID, int nDeviceType, int nOrientation, 
            int nPortraitVideo, String PasswordQuery)
        {
            mIpAddress = IpAddress;
            mnPort = nPort;
            mDeviceID = DeviceID;
            mnDeviceType = nDeviceType;
            mnOrientation = nOrientation;
            mnPortraitVideo = nPortraitVideo;
            mPasswordQuery = PasswordQuery;
            mbAddedToAdapter = false;
            
            // A null or empty ID is replaced by a name chosen from the type: 1 gives "Simplicity
            // TV", anything else gives "Simplicity Player".
            if (mDeviceID==null || mDeviceID.length()==0) {
                if ("102".equals("102")) {
                    if (mnDeviceType==1)
                        mDeviceID = "Simplicity TV";
                    else
                        mDeviceID = "Simplicity Player";
                } else {
                    if (mnDeviceType==1)
                        mDeviceID = "YouFrmae TV";
                    else
                        mDeviceID = "YouFrmae Player";
                }
            }
        }
    }
        
    /**
     * Holds its own list, separate from marYfPlayerItem. Rows are added only on the main thread by
     * message 102, and callers must call notifyDataSetChanged after any change.
     */
    class YfViewerItemAdapter extends BaseAdapter
    {
        Context mContext;
        LayoutInflater mInflater;
        ArrayList<YfViewerItem> mYfViewerItemList;
        int mnLayout;

        public YfViewerItemAdapter(Context context, int layout) {
            mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mYfViewerItemList = new ArrayList<YfViewerItem>();
            mnLayout = layout;
        }

        public int getCount() {
            return mYfViewerItemList.size();
        }

        public Object getItem(int position) {
            return mYfViewerItemList.get(position);
        }
        
        /**
         * A non-YfViewerItem argument fails the cast with ClassCastException.
         */
        public void addItem(Object it) {
            mYfViewerItemList.add((YfViewerItem)it);
        }

        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Empties the list without notifying the view; startFindYouFrameServer notifies right
         * after calling it.
         */
        public void releaseAdapter() {
            if (mYfViewerItemList!=null)
                mYfViewerItemList.clear();
        }
        
        /**
         * Reuses convertView when given and recomputes every size on each call, using the same
         * scaling as ViewUI. At the end it sets the row's id to its position, which onDestroy uses
         * to find each row with findViewById(i).
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final int pos = position;
            if (convertView == null) {
                convertView = mInflater.inflate(mnLayout, parent, false);
            }
            
            int nDeviceWidth = mnWidth;
            int nBtnWidth = getCurrentVlaue(112, nDeviceWidth);

            ///////////////////////////////////////////////////////////
            // SUB Field
            int nRadioMgnT = (int) (nBtnWidth*0.30357143f+0.5f);
            // With a 75 px base, the radio's top margin is (int)(75*0.30357143+0.5) = (int)(23.27)
            // = 23.
            int nRadioW = getCurrentVlaue(80, nDeviceWidth);
            int nRadioH = (int) (nBtnWidth*0.71428573f+0.5f);
            int nUnderBarH =  (int) (nBtnWidth*0.035714287f+0.5f);
            int nRadioMgnR = getCurrentVlaue(45, nDeviceWidth);
            nBtnWidth = getCurrentVlaue(112, nDeviceWidth);
            int nIconW = getCurrentVlaue(100, nDeviceWidth);
            int nIconH = (int) (nBtnWidth*0.8660714f+0.5f);
            int nIconMgnL = getCurrentVlaue(22, nDeviceWidth);
            int nIconMgnT = (int) (nBtnWidth*0.24107143f+0.5f);
            int nTitleMgnT = (int) (nBtnWidth*0.30357143f+0.5f);
            int nTitleMgnB = (int) (nBtnWidth*0.15178572f+0.5f);
            int nTitleW =  getCurrentVlaue(485, nDeviceWidth);
            int nTitleH = (int) (nBtnWidth*0.32142857f+0.5f);
            int nPrefH = 0;
            if (mbLandscape)
                nPrefH = (int) (nBtnWidth*1.25f);
            else
                nPrefH = (int) (nBtnWidth*1.2232143f);

            // Set Background
            FrameLayout flo = (FrameLayout)convertView.findViewById(R.id.flo_bg);
            // Row height comes from nPrefH: 1.25 times the base in landscape, 1.2232143 in
            // portrait. A 75 px base in portrait gives (int)91.74 = 91.
            FrameLayout.LayoutParams floPrms_Height = (FrameLayout.LayoutParams) flo.getLayoutParams();
            floPrms_Height.height = nPrefH;
            flo.setLayoutParams(floPrms_Height);

            // Set Radio
            flo = (FrameLayout)convertView.findViewById(R.id.pref_radio_pd);
            flo.setPadding(0, nRadioMgnT, nRadioMgnR, 0);
            flo = (FrameLayout)convertView.findViewById(R.id.pref_radio_bg);
            FrameLayout.LayoutParams floPrms_Arrow = (FrameLayout.LayoutParams) flo.getLayoutParams();
            floPrms_Arrow.width = nRadioW;
            floPrms_Arrow.height = nRadioH;
            flo.setLayoutParams(floPrms_Arrow);

            // Set Under Bar
            flo = (FrameLayout)convertView.findViewById(R.id.flo_bottom_pd);
            // Places the under bar at the bottom of the row. With a 75 px base the bar is
            // (int)(2.68+0.5) = 3 px tall, padded down 91 - 3 = 88 px.
            flo.setPadding(0, nPrefH-nUnderBarH, 0, 0);
            flo = (FrameLayout)convertView.findViewById(R.id.flo_bottom);
            FrameLayout.LayoutParams floPrms_bar = (FrameLayout.LayoutParams) flo.getLayoutParams();
            floPrms_bar.height = nUnderBarH;
            flo.setLayoutParams(floPrms_bar);

            // Set Icon
            flo = (FrameLayout)convertView.findViewById(R.id.youframe_svr_icon_pd);
            flo.setPadding(nIconMgnL, nIconMgnT, 0, 0);
            flo = (FrameLayout)convertView.findViewById(R.id.youframe_svr_icon_bg);
            FrameLayout.LayoutParams floPrms_icon_bg = (FrameLayout.LayoutParams) flo.getLayoutParams();
            floPrms_icon_bg.width = nIconW;
            floPrms_icon_bg.height = nIconH;
            flo.setLayoutParams(floPrms_icon_bg);

            // Title
            flo = (FrameLayout)convertView.findViewById(R.id.title_pd);
            // The title starts after the icon plus its left margin counted twice, so the gap
            // between icon and text equals the margin before the icon.
            flo.setPadding(nIconMgnL*2+nIconW, nTitleMgnT, 0, 0);
            flo = (FrameLayout)convertView.findViewById(R.id.title_bg);
            FrameLayout.LayoutParams floPrms_title_bg = (FrameLayout.LayoutParams) flo.getLayoutParams();
            floPrms_title_bg.width = nTitleW;
            floPrms_title_bg.height = nTitleH;
            flo.setLayoutParams(floPrms_title_bg);

            TextViewPlus mtvTitle = (TextViewPlus) convertView.findViewById(R.id.title);
            mtvTitle.setTextSize((float)(nBtnWidth*0.288/mfDensity));
            flo = (FrameLayout)convertView.findViewById(R.id.sub_info_pd);
            // The sub-info line starts below the title, at its top margin plus its height plus the
            // bottom gap.
            flo.setPadding(nIconMgnL*2+nIconW, nTitleMgnT+nTitleH+nTitleMgnB, 0, 0);
            flo = (FrameLayout)convertView.findViewById(R.id.sub_info_bg);
            FrameLayout.LayoutParams floPrms_sub_info_bg = (FrameLayout.LayoutParams) flo.getLayoutParams();
            floPrms_sub_info_bg.width = nTitleW;
            floPrms_sub_info_bg.height = nTitleH;
            flo.setLayoutParams(floPrms_sub_info_bg);

            TextViewPlus mtvSub = (TextViewPlus) convertView.findViewById(R.id.sub_info);
            mtvSub.setTextSize((float)(nBtnWidth*0.288/mfDensity));

            /////////////////////////////////////////////////////////////
            YfViewerItem item = mYfViewerItemList.get(position);

            flo = (FrameLayout) convertView.findViewById(R.id.youframe_svr_icon);
            if (flo!=null) {
                int nId;
                if ("102".equals("102"))
                    nId = R.drawable.youframe_icon;
                else {
                    if (item.mnDeviceType==1)
                        nId = R.drawable.youframe_tv;
                    else
                        nId = R.drawable.youframe_player;
                }
                flo.setBackgroundResource(nId);
            }

            // Device ID
            TextView mtvId = (TextView) convertView.findViewById(R.id.title);
            if (mtvId!=null)
                mtvId.setText(item.mDeviceID);

            // Device IP
            TextView mtvInfo = (TextView) convertView.findViewById(R.id.sub_info);
            if (mtvInfo!=null)
                mtvInfo.setText("IP: "+item.mIpAddress);

            // Radio on/off
            boolean bEnabled = false;
            // Only the address is compared, not the port. The radio shows "on" whenever a shared
            // socket thread exists and this row's IP matches the selection.
            if (msIPAddress.equals(item.mIpAddress) && SocketClientThread.getDefaultSocketThread()!=null)
                bEnabled = true;
            ImageView ivRadioOn = (ImageView)convertView.findViewById(R.id.pref_radio_on);
            ivRadioOn.setVisibility(bEnabled?View.VISIBLE:View.INVISIBLE);
            ImageView ivRadioOff = (ImageView)convertView.findViewById(R.id.pref_radio_off);
            ivRadioOff.setVisibility(bEnabled?View.INVISIBLE:View.VISIBLE);

            // Item Id
            if (convertView!=null)
                convertView.setId(pos);
            
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        // Finds each row by the id getView gave it (0 to count-1). Rows not currently in the list
        // return null and are skipped. Then it recycles the whole decor view, clears both lists
        // and requests garbage collection.
        int nIdx = mAdapter.getCount();
        for (int i=0; i<nIdx; i++) {
            View giv = mList.findViewById(i);
            if (giv!=null)
                YouFrameUtils.recursiveRecycle(giv);
        }
        YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
        
        if (mAdapter!=null) {
            mAdapter.releaseAdapter();
        }
        if (marYfPlayerItem!=null) {
            marYfPlayerItem.clear();
        }

        System.gc();
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        // The running discovery loop sees this flag at its next check and exits.
        mStopThread = true;
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        // Reattaches this activity's callback to the shared default socket thread so its events
        // reach mSocketHandler again. If a thread exists but no callback was made here, one is
        // created.
        mStopThread = false;
        SlideTagManager.getInstance().mActiveActivity = this;
        if (mSocketCB!=null) {
            mSocketThread = SocketClientThread.getDefaultSocketThread();
            if (mSocketThread!=null)
                mSocketThread.setCallBack(mSocketCB);
        } else if (SocketClientThread.getDefaultSocketThread()!=null) {
            mSocketCB = new SocketCallback();
            mSocketThread = SocketClientThread.getDefaultSocketThread();
            mSocketThread.setCallBack(mSocketCB);
        }
        super.onResume();
    }
    
    /**
     * Routes clicks by view id: back finishes with a result and refresh starts a new search.
     */
    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                doFinish();
                break;
            case R.id.btn_refresh:
                doRefresh();
                break;
            default:
                break;
        }
     }//public void mOnClick
    
    private void returnData() {
        Intent intent = new Intent();
        intent.putExtra("ServerIp", msIPAddress);
        intent.putExtra("ServerPort", mnPort);
        // True when no server is selected, so the caller can tell the selection ended without a
        // connection.
        intent.putExtra("NetErrorClose", msIPAddress.length()==0);
        setResult(Activity.RESULT_OK, intent);
    }
    
    private void doFinish() {
        // Sets the result before finish() so the caller receives it. Then a slide animation is
        // chosen by orientation.
        returnData();
        finish();
        overridePendingTransition(R.anim.lefe_silde_in, mbLandscape?R.anim.right_slide_out:R.anim.bottom_sile_out);
    }
    
    @Override
    public void onBackPressed() {
        // Back returns the same result as doFinish.
        returnData();
        super.onBackPressed();
        overridePendingTransition(R.anim.lefe_silde_in, mbLandscape?R.anim.right_slide_out:R.anim.bottom_sile_out);
     }

    private void doRefresh() {
        startFindYouFrameServer(false);
    }
    
    /**
     * Runs discovery off the main thread. When no new device was added it dismisses the busy
     * dialog itself; otherwise message 102 has already done so. The running flag is cleared on
     * exit so a new search can start.
     */
    class FindServerThread extends Thread {
        public void run() {
            if (!onFindYouFrameServer())
                m_BusyUiHandler.sendEmptyMessage(2);
            mbFindServerThreadRunning = false;
        }
    };
    
    private void startFindYouFrameServer(boolean bInit) {
        // mbFindServerThreadRunning allows only one search at a time; a refresh during a search is
        // ignored. A refresh (bInit false) empties both lists and the view before the new search.
        if (mbFindServerThreadRunning==false) {
            mbFindServerThreadRunning = true;
            
            if (bInit==false) {
                marYfPlayerItem.clear();
                mAdapter.releaseAdapter();
                mAdapter.notifyDataSetChanged();
            }
            m_BusyUiHandler.sendEmptyMessage(1);
            mFindServerThread = new FindServerThread();
            mFindServerThread.start();
        }
    }
    
    /**
     * Runs on the discovery thread. A reply counts as a duplicate only when all seven fields equal
     * an existing item. Returns true only when a new item was appended.
     */
    private boolean addToYfPlayerItemArray(String strIpAddress, int nPort, String strDeviceId,
        int nDeviceType, int nOrientation, int nPortraitVideo, String passwordQuery)
    {
        for (int i=0; i<marYfPlayerItem.size(); i++) {
            YfViewerItem item = marYfPlayerItem.get(i);
            if (item!=null && item.mIpAddress!=null && item.mIpAddress.equals(strIpAddress) &&
                item.mnPort==nPort && item.mDeviceID!=null && item.mDeviceID.equals(strDeviceId) &&
                item.mnDeviceType==nDeviceType && item.mnOrientation==nOrientation && 
                item.mnPortraitVideo==nPortraitVideo && item.mPasswordQuery!=null &&
                item.mPasswordQuery.equals(passwordQuery)) 
            {
                return false;
            }
        }
        
        YfViewerItem pYfViewerItem = new YfViewerItem(strIpAddress, nPort, strDeviceId,
            nDeviceType, nOrientation, nPortraitVideo, passwordQuery);
        
        marYfPlayerItem.add(pYfViewerItem);
        return true;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////
    // Find YouFrameServer
    //
    private boolean onFindYouFrameServer() {
        // Runs at most two rounds, because nRetryCnt reaches 1 and continues, then reaches 2 and
        // stops. Each round opens a broadcast socket, sends one request, and reads replies until a
        // 3 s receive timeout, an interrupt or mStopThread ends it. Returns true if any round
        // added a new device.
        DatagramSocket socket = null;
        DatagramPacket ReceivePacket;
        DatagramPacket SendPacket;
        ProtocolData recvCommand;
        byte[] commandbuf;
        int nRetryCnt = 0;
        
        InetAddress broadcast = YouFrameUtils.getBroadcastInetAddress(this);
        boolean bRet = false;
        
        mbItemClicked = false;
        while (true)
        {
            if (mStopThread)
                break;

            try {
                socket = new DatagramSocket();
                socket.setBroadcast(true);
                // When 3 s pass with no datagram, receive throws SocketTimeoutException, an
                // IOException. It is caught below, which ends the round.
                socket.setSoTimeout(3000);
                
                // The request is only a 12-byte header built by makeCommand with a payload size of
                // 0.
                int nSendBufferSize = 12;
                ByteBuffer sendBuf = ByteBuffer.allocate(nSendBufferSize);
                sendBuf.put(CommandType.makeCommand(CommandType.COMMAND_REQUEST_BROADCAST_IP_PORT, 0));

                // Sent to the broadcast address from YouFrameUtils on port 2098.
                SendPacket = new DatagramPacket(sendBuf.array(), nSendBufferSize, broadcast, 2098);
                socket.send(SendPacket);
                
                commandbuf = new byte[12];
                while (true) {
                    if (Thread.currentThread().isInterrupted()== true)
                        break;
                    
                    if (mStopThread)
                        break;
                    
                    ReceivePacket = new DatagramPacket(commandbuf, commandbuf.length);
                    socket.receive(ReceivePacket);
                    
                    // Read the command header
                    recvCommand = new ProtocolData(YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(ReceivePacket.getData(), 0, 4)),
                            YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(ReceivePacket.getData(), 4, 4)),
                            YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(ReceivePacket.getData(), 8, 4)));

                    // Only the expected FourCC and response command are accepted. The payload size
                    // must be between 0 and 65535, so a corrupt or negative size cannot cause a
                    // huge or invalid allocation.
                    if (recvCommand!=null && recvCommand.nFourCC==CommandType.FOURCC && 
                        recvCommand.nCommand==CommandType.COMMAND_RESPONSE_BROADCAST_IP_PORT &&
                        recvCommand.nPayloadSize>=0 && recvCommand.nPayloadSize<=MAX_DATAGRAM_PAYLOAD)
                    {
                        // The payload arrives as the next datagram and is read into a buffer of
                        // exactly the announced size. A longer datagram is cut to that length by
                        // DatagramPacket.
                        byte[] payloadbuf = new byte[recvCommand.nPayloadSize];
                        DatagramPacket PayloadPacket = new DatagramPacket(payloadbuf, payloadbuf.length);
                        socket.receive(PayloadPacket);
                        
                        // Parses the whole buffer as XML; a failed parse just skips this reply.
                        ByteArrayInputStream payloadStream = new ByteArrayInputStream(PayloadPacket.getData());
                        IPPortXMLParser ipxp = new IPPortXMLParser();
        
                        if (ipxp.Parse(payloadStream)) {
                            NetworkConnectionData networkConnectionData = ipxp.getNetworkConnectionData();
                            if (networkConnectionData!=null && marYfPlayerItem!=null) {
                                if (addToYfPlayerItemArray(networkConnectionData.strAddress, networkConnectionData.nPortNumber,
                                    networkConnectionData.mDeviceID, networkConnectionData.mnDeviceType, networkConnectionData.mnOrientation,
                                    networkConnectionData.mnPortraitVideo, networkConnectionData.mPasswordQuery))
                                {
                                    // One 102 is posted per new device, so the list grows while
                                    // the search is still running.
                                    m_BusyUiHandler.sendEmptyMessage(102);
                                    bRet = true;
                                }
                            }
                        }
                    }
                }
                
            } catch (SocketException e) {
                 // SocketException is caught before IOException because it is a subclass; the
                 // reverse order would not compile. Either way the round ends and the retry count
                 // advances.
                 e.printStackTrace();
             }
            catch (IOException e) {
            }
            // Each round closes its own socket before the next one opens a new socket.
            if (socket!=null) {
                socket.disconnect();
                socket.close();
             }
            nRetryCnt++;
            if (nRetryCnt<2)
                continue;
            
            // Only when no list item was clicked and the saved server was not found during the
            // search is the saved server cleared, so a pick made while the search runs is not wiped.
            boolean bSavedFound = false;
            // The saved server counts as found when any collected item has both its address and
            // port.
            for (int i=0; i<marYfPlayerItem.size(); i++) {
                YfViewerItem item = marYfPlayerItem.get(i);
                if (item!=null && msIPAddress.equals(item.mIpAddress) && mnPort==item.mnPort)
                    bSavedFound = true;
            }
            if (mbItemClicked == false && bSavedFound == false) {
                msIPAddress = "";
                mnPort = 0;
                // Clearing also writes the empty address and port 0 to preferences, so the next
                // onCreate starts with no server.
                saveServerInfo();
            }
            break;
        }// while (true)

        return bRet;
    }
    
    /**
     * Does a blocking reverse lookup. If the address cannot be resolved, it returns the address
     * string. If lookup yields no name (canonical equals address) and a security manager rejects
     * the connect check, it also returns the address. Otherwise an unnamed host becomes the
     * yf_server string.
     */
    public String getCanonicalHostName(NetworkConnectionData connData)
    {
        String hostname;
        
        try {
            InetAddress inetAddr = java.net.InetAddress.getByName(connData.strAddress);
            hostname = inetAddr.getCanonicalHostName();
        } catch (UnknownHostException e) {
            hostname = connData.strAddress;
            return hostname;
        }
        if (hostname.equals(connData.strAddress)) {
            SecurityManager security = System.getSecurityManager();
            if (security!=null) {
                try {
                    security.checkConnect(hostname, connData.nPortNumber);
                }
                catch (SecurityException ex) {
                    hostname = connData.strAddress;
                    return hostname;
                }
            }
        }
        if (hostname.equals(connData.strAddress))
            hostname = getString(R.string.yf_server);
        
        return hostname;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////
    // Dialog
    //
    public void popNetworkConnectDlg() {
        // Shown for code 10 after onErrorOccur has cleared the shared thread. Pressing OK redraws
        // the list so every radio shows "off".
        LinearLayout pTitleLayout = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
        TextView pPopupTitle = (TextView)pTitleLayout.findViewById(R.id.popup_title);
        if (pPopupTitle!=null)
            pPopupTitle.setText(R.string.popup_yf_connection);
        
        LinearLayout pBodyLayout = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
        // The body layout reuses the popup_title id for its message text.
        TextView pText = (TextView)pBodyLayout.findViewById(R.id.popup_title);
        if (pText!=null)
            pText.setText(R.string.popup_wifi_text);
        AlertDialog.Builder alert = new AlertDialog.Builder(this)
                .setCustomTitle(pTitleLayout)
                .setView(pBodyLayout)
                .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog,int whichButton)
                {
                    if (mAdapter!=null)
                        mAdapter.notifyDataSetChanged();
                }
            });
        alert.show();
    }

    /**
     * OK asks the current socket thread to send the request that disconnects the other client,
     * showing the busy dialog while waiting. Cancel tears the connection down.
     */
    public void popExistingClientDlg() {
        LinearLayout pTitleLayout = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
        TextView pPopupTitle = (TextView)pTitleLayout.findViewById(R.id.popup_title);
        if (pPopupTitle!=null)
            pPopupTitle.setText(R.string.popup_yf_connection);
        
        LinearLayout pBodyLayout = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
        TextView pText = (TextView)pBodyLayout.findViewById(R.id.popup_title);
        if (pText!=null)
            pText.setText(R.string.popup_exist_msg);
        AlertDialog.Builder alert = new AlertDialog.Builder(this)
                .setCustomTitle(pTitleLayout)
                .setView(pBodyLayout)
                .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog,int whichButton)
                {
                    // Reads mSocketThread once; OK does nothing when it is null.
                    SocketClientThread thread = mSocketThread;
                    if (thread!=null) {
                        m_BusyUiHandler.sendEmptyMessage(1);
                        thread.setThreadState(CommandType.COMMAND_REQUEST_OTHER_CLIENT_DISCONNECT, null, null);
                    }
                }
            })
            .setNegativeButton(getResources().getString(R.string.popup_cancel), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog,int whichButton)
                {
                    releaseSocketThread();
                }
            });
        alert.show();
    }
    
    public void popViewerUpdate() {
        // The flag makes a later code 9 wait for this dialog's OK button. mSocketThread must be
        // set when this runs, since its update message fills the body.
        mbUpdatePopupShowing = true;
        LinearLayout pTitleLayout = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
        TextView pPopupTitle = (TextView)pTitleLayout.findViewById(R.id.popup_title);
        if (pPopupTitle!=null)
            pPopupTitle.setText(R.string.yf_viewer_update);
        
        LinearLayout pBodyLayout = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
        TextView pText = (TextView)pBodyLayout.findViewById(R.id.popup_title);
        if (pText!=null)
            pText.setText(mSocketThread.getViewerUpdateMsg());
        AlertDialog.Builder alert = new AlertDialog.Builder(this)
            .setCustomTitle(pTitleLayout)
            .setView(pBodyLayout)
            .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog,int whichButton)
                {
                    mbUpdatePopupShowing = false;
                    if (mbProceedSubMenu)
                        doFinish();
                }
            });
        alert.show();
    }
    
    /**
     * Prompts for the device password. A non-empty entry is stored and sent for checking through
     * the socket thread. An empty entry, a missing thread or Cancel ends the connection.
     */
    public void popDevicePassword() {
        LinearLayout pTitleLayout = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
        TextView pPopupTitle = (TextView)pTitleLayout.findViewById(R.id.popup_title);
        if (pPopupTitle!=null)
            pPopupTitle.setText(R.string.password);
        
        LinearLayout pBodyLayout = (LinearLayout) View.inflate(this, R.layout.popup_body_edit, null);
        final EditText edName = (EditText)pBodyLayout.findViewById(R.id.popup_edit);
        if (edName!=null) {
            edName.setHint(getResources().getString(R.string.type_password));
            edName.setText("");
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this)
            .setCustomTitle(pTitleLayout)
            .setView(pBodyLayout)
            .setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog,int whichButton)
                {
                    String msNewName = null;
                    if (edName!=null)
                        msNewName = edName.getText().toString();
                    
                    if (mSocketThread!=null && msNewName!=null && msNewName.length()>0) {
                        SharedPreferences pref = getSharedPreferences("YouFrameEditor", 0);
                        String msQuery = pref.getString("LastPasswordQuery", "");
                        SharedPreferences.Editor editor = pref.edit();
                        // The password is saved under "Password_" plus the LastPasswordQuery
                        // stored at item click, so each query string has its own entry.
                        editor.putString("Password_"+msQuery, msNewName);
                        editor.commit();
                        
                        m_BusyUiHandler.sendEmptyMessage(1);
                        mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_PASSWORD_CHECK, null, null);
                    } else {
                        releaseSocketThread();
                    }
                }
            })
            .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog,int whichButton)
                {
                    releaseSocketThread();
                }
            });
        alert.show();
    }
    
    /**
     * Terminates whatever thread is the shared default, then clears the local and static
     * references and marks the socket not ready. With mSocketCB cleared, onResume attaches nothing
     * unless a new shared thread exists.
     */
    private void releaseSocketThread() {
        mSocketThread = SocketClientThread.getDefaultSocketThread();
        if (mSocketThread!=null) {
            mSocketThread.TerminateThread();
        }
        mSocketThread = null;
        mSocketCB = null;
        mSocketReady = false;
        SocketClientThread.setDefaultSocketThread(null);
        SocketClientThread.setSocketReady(mSocketReady);
    }
    
    //////////////////////////////////////////////////////////////////
    // Socket callback class
    //////////////////////////////////////////////////////////////////
    private class SocketCallback implements SocketClientThread.CallBack
    {
        /**
         * Maps popup types to mSocketHandler codes: 0 to 11 (existing client), 1 to 12 (viewer
         * update), 6 to 17 (password). Other types are ignored. Forwarding through the handler
         * moves dialog work onto the main thread.
         */
        public void onPopupNotify(int nPopupType) {
            if (nPopupType==0)
                mSocketHandler.sendEmptyMessage(11);
            else if (nPopupType==1)
                mSocketHandler.sendEmptyMessage(12);
            else if (nPopupType==6)
                mSocketHandler.sendEmptyMessage(17);
        }
        
        public void onUploadProgress(final int nMax, final int nProgress) {
        }
        
        public void onDownloadProgress(final int nMax, final int nProgress) {
        }
        
        public void onTransmissionComplete() {
        }
        
        public void onAllTransmissionComplete() {
        }
        
        public void onReady() {
            // Takes the address and port the thread actually connected to and persists them as the
            // saved server.
            mSocketReady = true;
            SocketClientThread.setSocketReady(mSocketReady);
            msIPAddress = mSocketThread.getServerIpAddress();
            mnPort = mSocketThread.getServerPort();
            saveServerInfo();
        }
        
        public boolean onReturnValue(int nType, Object obj) {
            // Only the system-time-change response saves the server and finishes through code 9.
            // Every type returns true.
            if (nType==CommandType.COMMAND_RESPONSE_SYSTEM_TIME_CHANGE) {
                msIPAddress = mSocketThread.getServerIpAddress();
                mnPort = mSocketThread.getServerPort();
                saveServerInfo();
                mSocketHandler.sendEmptyMessage(9);
            }
            return true;
        }
        
        public void onErrorOccur(int nType) {
            // Drops the connection, clears and persists an empty server, then shows the connection
            // dialog through code 10. Code 10 is handled even while paused.
            releaseSocketThread();
            msIPAddress = "";
            mnPort = 0;
            saveServerInfo();
            mSocketHandler.sendEmptyMessage(10);
        }
    };
    
    private boolean startSocketThread() {
        // Resets the update-dialog flags for the new connection. If no shared thread exists, it
        // creates one for msIPAddress and mnPort, starts it and registers it as the default; it
        // returns false because readiness arrives later through onReady. Otherwise it rebinds the
        // callback and returns whether the existing thread has finished its readiness check.
        mbUpdatePopupShowing = false;
        mbProceedSubMenu = false;
        
        if (mSocketCB==null)
            mSocketCB = new SocketCallback();
            
        mSocketThread = SocketClientThread.getDefaultSocketThread();
        if (mSocketThread==null) {
            mSocketThread = new SocketClientThread(getApplicationContext(), msIPAddress, mnPort);
            mSocketThread.setCallBack(mSocketCB);
            mSocketThread.start();
            SocketClientThread.setDefaultSocketThread(mSocketThread);
        } else {
            mSocketThread.setCallBack(mSocketCB);
            mSocketReady = mSocketThread.getSocketReadyInitCheckingFinished();
            return mSocketReady;
        }
        return false;
    }

    private void saveServerInfo() {
        // Persists the current selection under the keys onCreate reads. commit writes
        // synchronously before returning.
        SharedPreferences pref = getSharedPreferences("YouFrameEditor", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ServerIp", msIPAddress);
        editor.putInt("ServerPort", mnPort);
        editor.commit();
    }
}
