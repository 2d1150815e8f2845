/*
 * Shows a playlist's templates as a horizontal gallery of cards and tells a connected device which
 * slide to display when the centered card is tapped. onCreate reads saved preferences, sizes the
 * layout and queues the busy dialog and the parse. startParsing fills the adapter plus two
 * parallel per-item lists, thumbnail bitmaps and card scales, then ThumbnailThread either loads
 * thumbnail files from the SD card or asks the device for the missing ones. SubThumbThread later
 * loads thumbnails on demand from getView and recycles bitmaps further away. Socket events are
 * turned into mSocketHandler messages, and mnSocketWaitMode picks which job a ready socket runs;
 * mStopThread, set in onPause, makes threads and handlers drop their work.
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
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallabex.youframeeditor.controls.TextViewPlus;
import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.TemplateListItemData;
import com.jallabex.youframeeditor.data.TemplatePlayListItemData;
import com.jallabex.youframeeditor.data.ViewerFileData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.parser.TemplatePlayListItemXMLParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameDefine;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;

/**
 * Main-thread Handlers pass work between the parser, the thumbnail threads, the socket callback
 * and the views, so Views are only touched from the main looper.
 */
public class PresentationActivity2 extends Activity {

    /**
     * The gallery finds cards with findViewById(position), because getView sets each card's id to
     * its adapter position.
     */
    private Gallery mGallery;
    private PresentationAdapter mPresAdapter;

    /**
     * Playlist id from the "PlaylistId" intent extra; it names the folder that holds
     * TemplatePlayListItem.xml.
     */
    private String mPlaylistId;
    /**
     * SD card root under which the PlayList and TemplateDownload folders are read.
     */
    private String msdCardPath;

    /**
     * One slot per adapter item, in the same order, null until a bitmap is loaded. It is created
     * in startParsing, filled by the loader methods and cleared again by removeLoadedBitmap and
     * onDestroy.
     */
    private ArrayList<Bitmap> marThuhmbnail = null;
    /**
     * Last scale given to each card: 1.0 for the selected card and 0.75 for the others, starting
     * at 0.75. The value is read as the start point of the next scale change.
     */
    private ArrayList<Float> marScaleRatio = null;
    /**
     * Gallery position of the last onItemSelected event; a tap acts only on the card at this
     * position.
     */
    private int mCurSelPresItem = -1;
    /**
     * View and position of the previously selected card, kept so that card can be shrunk when the
     * selection moves.
     */
    private View mLastPresView = null;
    private int mLastPresPos = -1;
    /**
     * Slide shown as current on the device. It is highlighted with the blue title and the selected
     * frame. It starts at -1, is taken from the socket thread in onResume and is clamped to the
     * list in startParsing.
     */
    private int mnCurSlideIdx = -1;

    /**
     * Taken from or registered as SocketClientThread's default thread, so other activities can
     * share the same connection.
     */
    private SocketClientThread mSocketThread = null;
    private SocketCallback mSocketCB = null;
    /**
     * Mirrors getSocketReadyInitCheckingFinished() of a reused thread; releaseSocketThread resets
     * it to false.
     */
    private boolean mSocketReady = false;

    /**
     * Device address from the "ServerIp" and "ServerPort" preferences. onErrorOccur clears both,
     * and returnData hands them back to the caller.
     */
    private String msIPAddress = "";
    private int mnPort = 0;
    /**
     * Set when the user closes from the network-error dialog; returned to the caller as
     * "NetErrorClose".
     */
    private boolean mbNetErrorClose = false;

    /**
     * Selects the job doPendingSocketJob runs once the socket is ready: thumbnail download or
     * presentation display. A value of 0 means no job.
     */
    private int mnSocketWaitMode = 0;
    /**
     * Received count and total from onDownloadProgress; doProgressSocketJob completes the download
     * when they are equal.
     */
    private int mnProgPos = 0;
    private int mnProgMax = 0;
    /**
     * Resume point and running count for loadServerThumbnail, so each progress event loads only
     * the thumbnails that arrived since the last one.
     */
    private int mnLastNetThumbIdx = 0;
    private int mnNetThumbCnt = 0;
    /**
     * False until the first onItemSelected, which is used to jump the gallery to the current
     * slide.
     */
    private boolean mbPositionInited = false;
    /**
     * Slide index sent with the display request and compared with the index the device
     * acknowledges.
     */
    private int mnPendingSlideIdx = -1;

    public static final String TAG = "PresentationActivity";
    public static final String UIFONT = "Helvetica.ttf";

    private TransparentProgressDlg mBusyUiDlg;
    /**
     * Message 1 shows the transparent busy dialog, 2 dismisses it, and 11, sent when a card's
     * scale-up animation ends, shrinks the cards on either side of the selected one.
     */
    private Handler m_BusyUiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1)
            {
                // The cancel listener is empty, so cancelling the dialog changes none of this
                // activity's state and the parse or socket work continues.
                mBusyUiDlg = TransparentProgressDlg.show(R.style.style_trans_prog_dlg, PresentationActivity2.this, "", "", true, true, new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                    }
                });
            }
            else if(msg.what == 2)
            {
                // Both the parse and socket completion send message 2, so dismissal is guarded and
                // a second 2 does nothing.
                if(mBusyUiDlg != null)
                {
                    mBusyUiDlg.dismiss();
                    mBusyUiDlg = null;
                }
            }
            else if(msg.what == 11)
            {
                // Neighbors are looked up by id, which getView sets equal to position; the bounds
                // checks keep -1 and positions past the end out of marScaleRatio.
                if(mGallery != null && marScaleRatio != null)
                {
                    if(mCurSelPresItem-1 >= 0 && (mCurSelPresItem-1) < marScaleRatio.size()) {scaleToNotFocused(mGallery.findViewById(mCurSelPresItem-1), mCurSelPresItem-1);}
                    if(mCurSelPresItem+1 >= 0 && (mCurSelPresItem+1) < marScaleRatio.size()) {scaleToNotFocused(mGallery.findViewById(mCurSelPresItem+1), mCurSelPresItem+1);}
                }
            }
        }
    };

    private int mnWidth;
    private int mnPresCellW;
    private int mnPresCellH;
    private int mnThumbWidth;
    private int mnThumbHeight;
    private Toast mToast = null;

    /**
     * Hides the toast two seconds after showAddToast last started it.
     */
    CountDownTimer mCountDownTimer = null;
    private ParsingThread mParseThread = null;
    /**
     * Set true in onPause and false again in onResume and on parse start. Loops in the worker
     * threads return on it, and most handler messages are ignored while it is set.
     */
    private boolean mStopThread = false;
    /**
     * Message 1 starts a parse, 101 runs it and 3 refreshes the adapter after parsing and starts
     * thumbnail loading.
     */
    private Handler m_ParsingHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1)
            {
                mStopThread = false;
                // The parse runs on the main thread 100 ms later, so the busy-dialog message
                // queued before it in onCreate is handled first.
                m_ParsingHandler.sendEmptyMessageDelayed(101, 100);
            }
            else if(msg.what == 3)
            {
                // Makes the gallery build cards for the items startParsing just added.
                mPresAdapter.notifyDataSetChanged();
                if(!mStopThread)
                {
                    // Thumbnail checking and loading run on a worker thread, and only when the
                    // activity has not been paused in the meantime.
                    mThumbnailThread = new ThumbnailThread();
                    mThumbnailThread.start();
                }
            }
            else if(msg.what == 101) { startParsing(); }
        }
    };

    /**
     * msg.what carries the adapter position, not a command code. Worker threads post here so the
     * ImageView is updated on the main thread.
     */
    private Handler m_ThumbRefreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(mStopThread) {}
            else { updateSlideThumbnail(msg.what); }
        }
    };

    private ThumbnailThread mThumbnailThread = null;
    /**
     * Limits how many bitmaps MakeThumbnail and loadServerThumbnail load in total. It is also the
     * distance at which removeLoadedBitmap recycles thumbnails.
     */
    private static final int MAX_VALID_THUMB = 10;
    /**
     * Count of bitmaps currently held in marThuhmbnail: setBitmapAtToAdapter adds one and
     * removeLoadedBitmap subtracts one per recycled bitmap.
     */
    private int mnValidThumbCount = 0;
    /**
     * Read by getValidBitmap together with mnSubThumbThreadRunning before it starts a
     * SubThumbThread.
     */
    private boolean mnThumbThreadRunning = false;
    private static final int ADDITIONAL_THUMB_CNT = 5;
    private SubThumbThread mSubThumbThread = null;
    /**
     * True while a SubThumbThread is draining marFillThumb, so getValidBitmap does not start a
     * second one.
     */
    private boolean mnSubThumbThreadRunning = false;
    private boolean mbSubThumbLast = false;
    /**
     * Positions that getView found without a bitmap, in request order; the same position can
     * appear more than once.
     */
    private ArrayList<Integer> marFillThumb = new ArrayList<Integer>();
    /**
     * Next marFillThumb entry to process. It only grows, so a later SubThumbThread resumes where
     * the previous one stopped.
     */
    private int mnFillIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity in the SlideTagManager singleton; onResume does the same again.
        SlideTagManager.getInstance().mActiveActivity = this;
        setContentView(R.layout.presentation2);

        TextView tv = (TextView)findViewById(R.id.textViewPlus_title1);
        tv.setText(R.string.presentation);

        mPlaylistId = getIntent().getStringExtra("PlaylistId");

        SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
        // The address is read before startSocketThread, which uses it only when it has to create a
        // new thread.
        msIPAddress = pref.getString("ServerIp", "");
        mnPort = pref.getInt("ServerPort", 0);
        startSocketThread();
        // Applies the saved language code to the base context's configuration.
        YouFrameUtils.changeLocaleConfiguration(getBaseContext(), pref.getInt("LanguageCode", 0));

        // The preference defaults to true, so the screen stays on unless it was explicitly saved
        // as false.
        boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
        if(bAutoLockDisable) { getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ); }

        msdCardPath = YouFrameUtils.findSDcardPath();
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Density converts pixel-based text sizes to the sp units that setTextSize expects.
        mfDensity = metrics.density;
        mnWidth = metrics.widthPixels;

        // mbLandscape must be set here, before getCurrentVlaue and ViewUI run, because both read
        // it. Rotations matched by neither case leave it at its initial false.
        int rotation = display.getRotation();
        rotation = YouFrameUtils.getRealRotation(rotation, getResources().getConfiguration());
        switch (rotation)
        {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
            {
                mbLandscape = true;
                break;
            }
            case Surface.ROTATION_180:
            case 4:
            {
                mbLandscape = false;
                break;
            }
        }

        int nScrRectW = metrics.widthPixels;
        // Screen height minus 42 dp converted to pixels and rounded. At densityDpi 480 the factor
        // is 3, so 126 px are removed.
        int nScrRectH = metrics.heightPixels - (int)(42.f * ((float)metrics.densityDpi/160.f) + 0.5f);

        int deviceW = mnWidth;

        // Width of the 112-pixel design button scaled to this screen.
        int nBtnWidth = getCurrentVlaue(112, deviceW);

        FrameLayout fLayout = (FrameLayout) findViewById(R.id.flo_gallery_pad);
        // Pushes the gallery down by 24% of the usable height.
        fLayout.setPadding(0, (int)(nScrRectH*0.240f+0.5f), 0, 0);

        FrameLayout fLayout1 = (FrameLayout) findViewById(R.id.flo_gallery_bg);
        FrameLayout.LayoutParams floPrms = (FrameLayout.LayoutParams)fLayout1.getLayoutParams();
        floPrms.width = nScrRectW - nBtnWidth;
        // Card height is a 38%-wide card at a 512:303 aspect plus one and a half text bands of
        // 45/758 of the height. For 1080 x 1794: 242.88 + 159.76 + 0.5 rounds to 403.
        floPrms.height = (int)(nScrRectW*0.380f*303.f/512.f + nScrRectH*45.f/758.f*1.5f + 0.5f);
        fLayout1.setLayoutParams(floPrms);
        // The parameterless onTouchEvent() is an overload, not the framework's MotionEvent
        // callback; it installs the back button's touch listener.
        ViewUI();
        onTouchEvent();

        // Card width is 38% of the screen width, rounded: 410 px on a 1080-wide screen.
        mnPresCellW = (int)(nScrRectW*0.380f+0.5f);
        mnPresCellH = floPrms.height;
        mPresAdapter = new PresentationAdapter(this, nScrRectW, nScrRectH, mnPresCellW, mnPresCellH, metrics.density);
        // The thumbnail is inset 1% of the width on each side and 2% of the height top and bottom,
        // matching the padding PresentationView applies.
        mnThumbWidth = mnPresCellW - ((int)(nScrRectW*0.010f+0.5f))*2;
        mnThumbHeight = (int)(mnPresCellW*303.f/512.f+0.5f) - ((int)(nScrRectH*0.020f+0.5f))*2;

        mGallery = (Gallery)findViewById(R.id.gallery);
        mGallery.setAdapter(mPresAdapter);
        // The gallery is set not to take focus.
        mGallery.setFocusable(false);

        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The first selection event comes before the gallery knows the current slide. If
                // it is not mnCurSlideIdx, the gallery jumps there and the selection event fired
                // by setSelection does the scaling.
                if(!mbPositionInited)
                {
                    mbPositionInited = true;
                    if(position != mnCurSlideIdx)
                    {
                        mGallery.setSelection(mnCurSlideIdx, true);
                        return;
                    }
                }

                // Shrinks the previously selected card back to 0.75 before the new one grows.
                if(mLastPresView != null && mLastPresPos >= 0 && mLastPresPos < marScaleRatio.size())
                {
                    scaleToNotFocused(mLastPresView, mLastPresPos);
                }

                if(view != null && position >= 0 && position < marScaleRatio.size())
                {
                    PresentationView presView = (PresentationView)view;

                    // The stored scale is the animation's start; it is replaced by 1.0 at once so
                    // getView and scaleToNotFocused see the target value.
                    float fCur = marScaleRatio.get(position);
                    float fNew = 1.f;

                    marScaleRatio.set(position, fNew);

                    // Above API 15 the card animates its own scaleX/scaleY over 150 ms. Older
                    // versions use a ScaleAnimation whose fill flags keep the end scale after it
                    // finishes.
                    if(android.os.Build.VERSION.SDK_INT > 15)
                    {
                        presView.startScaleAnimation(fCur, fNew, fCur, fNew, mnPresCellW/2, mnPresCellH/2);
                    }
                    else
                    {
                        ScaleAnimation scaleAni = new ScaleAnimation(fCur, fNew, fCur, fNew, mnPresCellW/2, mnPresCellH/2);
                        scaleAni.setFillBefore(true);
                        scaleAni.setFillAfter(true);
                        scaleAni.setInterpolator(new DecelerateInterpolator());
                        scaleAni.setDuration(150);
                        view.startAnimation(scaleAni);
                    }
                }

                // Saved so the next selection can shrink this card and so a tap can be matched
                // against this position.
                mLastPresView = view;
                mCurSelPresItem = position;
                mLastPresPos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                // Only a tap on the already selected card sends a slide; tapping another card just
                // lets the gallery select it.
                if(mCurSelPresItem == position) {
                    {
                        // The highlight moves at once, before the device acknowledges the slide.
                        updateCurrentSlideIndex(position);
                        mnPendingSlideIdx = position;
                        showAddToast();

                        // startSocketThread returns true only for an existing thread whose initial
                        // check has finished. Only then is message 1 sent to run
                        // doPendingSocketJob now.
                        mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_PRESENTATION;
                        if(startSocketThread()) { mSocketHandler.sendEmptyMessage(1); }
                    }
                }
            }
        });

        // The busy dialog is queued before the parse, and startParsing dismisses it when done.
        m_BusyUiHandler.sendEmptyMessage(1);
        m_ParsingHandler.sendEmptyMessage(1);
    }

    private float mfDensity = 1.f;
    private boolean mbLandscape = false;
    /**
     * Sizes the side bar, top bar and title from the scaled 112-pixel button width, so the layout
     * keeps its design proportions on any screen.
     */
    public void ViewUI()
    {
        int deviceW = mnWidth;

        int nBtnWidth = getCurrentVlaue(112, deviceW);
        int nBtnHeight = (int)(nBtnWidth*1.000f);
        int nTextMgnL;
        int nTextMgnT;
        int nTopBar;
        int nTopBarMgnT;
        int nTopText;
        int nTopTextMgnT;

        // Both branches give the same values; orientation only changes how the side bar is sized
        // below.
        if(mbLandscape)
        {
            nTextMgnL = getCurrentVlaue(54, deviceW);
            nTextMgnT = (int)(nBtnWidth*0.5625f);
            // These ratios are design pixels over 112: 63, 50, 172, 107 and 20 px at the design
            // width.
            nTopBar = (int)(nBtnWidth*0.446428571f);
            nTopBarMgnT = (int)(nBtnWidth*1.5357143f);
            nTopText = (int)(nBtnWidth*0.955357143f);
            nTopTextMgnT = (int)(nBtnWidth*0.178571429f);
        }
        else
        {
            nTextMgnT = (int)(nBtnWidth*0.5625f);
            nTextMgnL = getCurrentVlaue(54, deviceW);
            nTopBar = (int)(nBtnWidth*0.446428571f);
            nTopBarMgnT = (int)(nBtnWidth*1.5357143f);
            nTopText = (int)(nBtnWidth*0.955357143f);
            nTopTextMgnT = (int)(nBtnWidth*0.178571429f);
        }

        FrameLayout fLayout = (FrameLayout)findViewById(R.id.silde_side_bar);
        FrameLayout.LayoutParams floPrmsSideBar = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
        // In landscape the side bar is a vertical strip sized by width; in portrait it is a
        // horizontal strip sized by height.
        if(mbLandscape) { floPrmsSideBar.width = nBtnWidth; }
        else { floPrmsSideBar.height = nBtnHeight; }
        fLayout.setLayoutParams(floPrmsSideBar);

        FrameLayout fLayout1 = (FrameLayout)findViewById(R.id.lo_top_bar_pd);
        fLayout1.setPadding(0, 0, 0, 0);

        FrameLayout fLayout2 = (FrameLayout)findViewById(R.id.lo_top_bar_bg);
        FrameLayout.LayoutParams floPrms_TopBar = (FrameLayout.LayoutParams)fLayout2.getLayoutParams();
        floPrms_TopBar.height = nTopBarMgnT;
        fLayout2.setLayoutParams(floPrms_TopBar);

        FrameLayout fLayout3 = (FrameLayout)findViewById(R.id.lo_title_bar_pd);
        fLayout3.setPadding(nTextMgnL, nTextMgnT, 0, 0);

        FrameLayout fLayout4 = (FrameLayout)findViewById(R.id.lo_title_bar_bg);
        FrameLayout.LayoutParams floPrmsNumberBar = (FrameLayout.LayoutParams)fLayout4.getLayoutParams();
        floPrmsNumberBar.height = nTopBar;
        fLayout4.setLayoutParams(floPrmsNumberBar);

        TextView tv = (TextView) findViewById(R.id.textViewPlus_title1);
        // Title size is 23.5% of the top bar height in sp. On a 1080-wide portrait screen at
        // density 3: 172 × 0.235 / 3 ≈ 13.5 sp.
        tv.setTextSize((float)(nTopBarMgnT * 0.235 / mfDensity));
        tv.setText(R.string.presentation);

        FrameLayout fLayout5 = (FrameLayout)findViewById(R.id.lo_center);
        // Content starts below the top bar.
        fLayout5.setPadding(0, nTopBarMgnT, 0, 0);
    }

    /**
     * Scales a pixel value from a 1920-wide landscape or 1080-wide portrait design to this device,
     * rounded half up. For example, 112 on a 720-wide portrait screen gives 74.67 + 0.5, truncated
     * to 75.
     */
    public int getCurrentVlaue(int value, int deviceW)
    {
        if(mbLandscape) { return (int)(((float)value*(float)deviceW/1920.0f)+0.5f); }
        else { return (int)(((float)value*(float)deviceW/1080.0f)+0.5f); }
    }

    @Override
    protected void onDestroy() {

        // Tells the device the presentation ended and drops this activity's claim on the socket.
        // The shared thread is left registered as the default.
        if(mSocketThread != null)
        {
            mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_PRESENTATION_END, null, null);
            mSocketThread.setUsingSocketInActivity(false);
        }

        YouFrameUtils.recursiveRecycle(getWindow().getDecorView());

        if(mPresAdapter != null) { mPresAdapter.resetAdapter(); }

        // Recycles every thumbnail still held; empty slots are skipped.
        if(marThuhmbnail != null)
        {
            for(int i=0; i<marThuhmbnail.size(); i++)
            {
                Bitmap bmp = marThuhmbnail.get(i);
                if(bmp != null) { bmp.recycle(); }
            }

            marThuhmbnail.clear();
        }

        if(marScaleRatio != null)
        {
            marScaleRatio.clear();
        }

        if(marFillThumb != null)
        {
            marFillThumb.clear();
        }

        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        // The busy dialog is closed whenever the activity leaves the foreground.
        if(mBusyUiDlg != null)
        {
            mBusyUiDlg.dismiss();
            mBusyUiDlg = null;
        }

        // Makes the worker loops return and the handlers ignore their messages, except socket
        // error message 10.
        mStopThread = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        mStopThread = false;
        SlideTagManager.getInstance().mActiveActivity = this;

        // mSocketCB exists once startSocketThread has run and is cleared by releaseSocketThread.
        // On the first resume after onCreate this rebinds the callback and takes the device's
        // slide index before the delayed parse clamps it.
        if(mSocketCB != null)
        {
            // set socket thread & callback
            mSocketThread = SocketClientThread.getDefaultSocketThread();
            if(mSocketThread != null)
            {
                mSocketThread.setCallBack(mSocketCB);
                mnCurSlideIdx = mSocketThread.getPresentationIndex();
            }
        }

        super.onResume();
    }

    /**
     * Builds the result for the caller: the device address, which may have been cleared by a
     * socket error, and whether the close came from the network-error dialog.
     */
    public void returnData()
    {
        Intent intent = new Intent();
        intent.putExtra("ServerIp", msIPAddress);
        intent.putExtra("ServerPort", mnPort);
        intent.putExtra("NetErrorClose", mbNetErrorClose);
        setResult(RESULT_OK, intent);
    }

    /**
     * The result is set before finish so the caller receives it; the exit animation depends on
     * orientation.
     */
    public void doFinish()
    {
        returnData();
        finish();
        overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
    }

    /**
     * Sets the same result as doFinish before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        returnData();
        super.onBackPressed();
        overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
    }

    /**
     * Only the back button's id is handled.
     */
    public void mOnClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btn_back:
                doFinish();
                break;
        }
    }

    /**
     * Installs a touch listener on the back button that only acts on ACTION_UP and returns false,
     * so the button's normal click processing still runs.
     */
    public void onTouchEvent() {
        Button backBtn = (Button)findViewById(R.id.btn_back);

        backBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int deviceW = mnWidth;

                int nBtnWidth = getCurrentVlaue(112, deviceW);
                int nBtnHeight = (int)(nBtnWidth*1.000f);

                int action = event.getAction();
                switch (action)
                {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        break;
                    // Coordinates are relative to the button. The activity finishes only when the
                    // release point is at least twice the button size along the side bar's axis:
                    // for a 112 px button, x ≥ 224 in landscape or y ≥ 224 in portrait.
                    case MotionEvent.ACTION_UP:
                    {
                        float end_x = event.getX();
                        float end_y = event.getY();

                        if(mbLandscape)
                        {
                            if (end_x >= nBtnWidth*2) { doFinish(); }
                        }
                        else
                        {
                            if (end_y >= nBtnHeight*2) { doFinish(); }
                        }
                        break;
                    }
                }

                return false;
            }
        });
    }

    /**
     * Runs on the main thread from m_ThumbRefreshHandler and pushes the loaded bitmap for one
     * position into its card, if that card is currently built.
     */
    public void updateSlideThumbnail(int idx)
    {
        if(mStopThread)
        {
            // Do nothing...
        }
        else
        {
            try
            {
                // findViewById returns null when the card for this position is not built, and the
                // thumbnail is applied later by getView. Any exception, for example an index
                // outside the list, is ignored.
                PresentationView presView = (PresentationView)mGallery.findViewById(idx);
                if(presView != null)
                {
                    if(presView.mivThumb != null)
                    {
                        Bitmap bmp = marThuhmbnail.get(idx);
                        // An empty slot hides the image view instead of showing a stale bitmap.
                        presView.mivThumb.setVisibility(bmp == null ? View.INVISIBLE : View.VISIBLE);
                        if(bmp != null) { presView.mivThumb.setImageBitmap(bmp); }
                    }
                }
            }
            catch(Exception e)
            {
                // do nothing...
            }
        }
    }

    /**
     * Moves the highlight from the previous current slide to the tapped one and records the new
     * index.
     */
    public void updateCurrentSlideIndex(int position)
    {
        int index;
        // The position is wrapped by the item count: with 5 items, position 7 becomes 2. An empty
        // list keeps the position as is.
        if(mPresAdapter.getCount() > 0) { index = position % mPresAdapter.getCount(); }
        else { index = position; }

        // prev idx
        PresentationView presView = (PresentationView)mGallery.findViewById(mnCurSlideIdx);
        if(presView != null)
        {
            if(presView.mfloThumbBox != null)
            {
                presView.mfloThumbBox.setBackgroundResource(R.drawable.template_big_n);
            }

            if(presView.mtvpTitle != null)
            {
                presView.mtvpTitle.setTextColor(0xFF656565);
            }
        }

        // cur idx
        presView = (PresentationView)mGallery.findViewById(index);
        if(presView != null)
        {
            if(presView.mfloThumbBox != null)
            {
                presView.mfloThumbBox.setBackgroundResource(R.drawable.template_big_s);
            }

            if(presView.mtvpTitle != null)
            {
                presView.mtvpTitle.setTextColor(0xFF0A74B9);
            }
        }

        // Updated last so the lookup above still finds the previous card.
        mnCurSlideIdx = index;
    }

    /**
     * Shows the "slide shown" toast, reusing the current one while its two-second timer runs.
     */
    public void showAddToast()
    {
        // A live toast is shown again and its hide timer restarted, so repeated taps extend the
        // display instead of stacking toasts.
        if(mToast != null && mCountDownTimer != null)
        {
            mToast.show();
            mCountDownTimer.cancel();
            mCountDownTimer.start();
        }
        else
        {
            // Any leftover timer or toast is cleared before a new pair is built.
            if(mCountDownTimer != null) { mCountDownTimer.cancel(); mCountDownTimer = null; }
            if(mToast != null) { mToast.cancel(); mToast = null; }

            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast, (ViewGroup)findViewById(R.id.toast_root));

            TextView text = (TextView)layout.findViewById(R.id.toast_text);
            text.setText(R.string.pl_pres_show_sl_msg);

            mToast = new Toast(this);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.BOTTOM, 0, 20);
            mToast.setView(layout);
            mToast.show();

            // Ticks every 100 ms do nothing; onFinish cancels the toast and nulls it so the next
            // call builds a fresh one.
            mCountDownTimer = new CountDownTimer(2000, 100)
            {
                public void onTick(long millisUntilFinished) {}
                public void onFinish() {
                    if(mToast != null)
                    {
                        mToast.cancel();
                        mToast = null;
                    }
                }
            };

            mCountDownTimer.start();
        }
    }

    class ParsingThread extends Thread {
        public void run() {
            startParsing();
        }
    }

    /**
     * Reads <sdcard>/YouFrameDevice/PlayList/<playlist id>/TemplatePlayListItem.xml into the
     * adapter. When parsing fails or yields no data, no items are added, message 3 is not sent and
     * no thumbnail thread starts, but the busy dialog is still dismissed.
     */
    public void startParsing()
    {
        // Parsing TemplatePlayListItem
        TemplatePlayListItemXMLParser parsr = new TemplatePlayListItemXMLParser();

        String path = msdCardPath + "/YouFrameDevice/PlayList/" + mPlaylistId + "/TemplatePlayListItem.xml";

        if(parsr.Parse(path) == true)
        {
            TemplatePlayListItemData plData = parsr.getPlayListItemData();

            if(plData != null)
            {
                // Template List
                ArrayList<TemplateListItemData> listItem = parsr.getTemplatePlayListItemDataList();
                if(listItem != null)
                {
                    // Both lists are allocated only here. Each item gets a null thumbnail and a
                    // 0.75 scale at the same index as its adapter entry.
                    marThuhmbnail = new ArrayList<Bitmap>();
                    marScaleRatio = new ArrayList<Float>();
                    for(int i=0; i<listItem.size(); i++)
                    {
                        mPresAdapter.addItem(listItem.get(i));
                        marThuhmbnail.add(null);
                        marScaleRatio.add(0.75f);
                    }
                }

                // The index comes from getPresentationIndex in onResume and starts at -1. With -1
                // this gives item 0, and it wraps to 0 when it passes the end of the list.
                if(mnCurSlideIdx < 0) { mnCurSlideIdx = 0; }
                // With an empty list both checks leave 0, which matches no card.
                if(mnCurSlideIdx >= mPresAdapter.getCount()) { mnCurSlideIdx = 0; }

                // Message 3 runs on the main thread, where the adapter is refreshed and
                // ThumbnailThread starts.
                m_ParsingHandler.sendEmptyMessage(3);
            }
        }

        if(parsr != null) { parsr.releaseParser(); }

        // Dismisses the busy dialog whether or not parsing succeeded.
        m_BusyUiHandler.sendEmptyMessage(2);
    }

    /**
     * Supplies one PresentationView per playlist item and keeps each card's highlight, thumbnail
     * and scale in step with the activity's shared state.
     */
    class PresentationAdapter extends BaseAdapter{
        private ArrayList<TemplateListItemData> marPlItems = null;
        private Context mContext;
        private LayoutInflater inflater;
        private int mnBaseW;
        private int mnBaseH;
        private int mnCellW;
        private int mnCellH;
        private float mfDensity;

        public PresentationAdapter(Context context, int baseW, int baseH, int cellW, int cellH, float density) {
            mContext = context ;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mnBaseW = baseW;
            mnBaseH = baseH;
            mnCellW = cellW;
            mnCellH = cellH;
            mfDensity = density;
            marPlItems = new ArrayList<TemplateListItemData>();
        }

        @Override
        public int getCount() { return marPlItems.size(); }

        /**
         * Only startParsing adds items; it calls notifyDataSetChanged afterwards through message
         * 3.
         */
        public void addItem(TemplateListItemData item) { marPlItems.add(item); }

        @Override
        public Object getItem(int position) { return marPlItems.get(position); }

        /**
         * The id is the position, matching the view id getView assigns.
         */
        @Override
        public long getItemId(int position) { return position; }

        public void resetAdapter()
        {
            if(marPlItems != null) { marPlItems.clear(); }
        }

        /**
         * Reuses convertView when given, so every property set below must be set for every
         * position and not only on new cards.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PresentationView ptv;
            // A new card is built with the activity's base and cell sizes so its inner layout
            // matches the gallery cell.
            if(convertView == null) { ptv = new PresentationView(mContext, inflater, R.layout.presentation_item, mnBaseW, mnBaseH, mnCellW, mnCellH, mfDensity); }
            else { ptv = (PresentationView)convertView; }

            TemplateListItemData data = marPlItems.get(position);
            if(data != null)
            {
                // A current index at or past the end is wrapped by the item count: 7 with 5 items
                // becomes 2.
                if(getCount() > 0 && mnCurSlideIdx >= getCount()) { mnCurSlideIdx = mnCurSlideIdx % getCount(); }
                if(ptv.mfloThumbBox != null)
                {
                    ptv.mfloThumbBox.setBackgroundResource(mnCurSlideIdx == position ? R.drawable.template_big_s : R.drawable.template_big_n);
                }

                if(ptv.mtvpTitle != null)
                {
                    ptv.mtvpTitle.setTextColor(mnCurSlideIdx == position ? 0xFF0A74B9 : 0xFF656565);
                    ptv.mtvpTitle.setText(data.strTemplateName);
                }

                if(ptv.mivThumb != null)
                {
                    // A null bitmap clears the image and queues this position for SubThumbThread
                    // through getValidBitmap.
                    ptv.mivThumb.setImageBitmap(getValidBitmap(position));
                }
            }

            if(position >= 0 && position < marScaleRatio.size())
            {
                float fCur = marScaleRatio.get(position);
                float fNew = 1.f;

                // The selected card is set to full size and all others to 0.75, and the value is
                // stored for the next animation.
                if(position == mCurSelPresItem) {}
                else { fNew = 0.75f; }

                marScaleRatio.set(position, fNew);

                // Above API 15 the scale is set directly without animation. Older versions attach
                // a ScaleAnimation with fillAfter, which takes effect when the card is drawn.
                if(android.os.Build.VERSION.SDK_INT > 15) { ptv.setScaleAnimation(fCur, fNew, fCur, fNew, mnCellW/2, mnCellH/2); }
                else
                {
                    // The pivot is the cell center, so cards shrink toward their middle.
                    ScaleAnimation scaleAni = new ScaleAnimation(fCur, fNew, fCur, fNew, mnCellW/2, mnCellH/2);
                    scaleAni.setFillAfter(true);
                    ptv.setAnimation(scaleAni);
                }
            }

            // The view id equals the position so findViewById(position) on the gallery can locate
            // this card.
            ptv.setId(position);
            return ptv;
        }
    }

    /**
     * Runs MakeThumbnail off the main thread after the adapter is filled.
     */
    class ThumbnailThread extends Thread {
        public void run() {
            MakeThumbnail();
        }
    }

    /**
     * First checks whether any item's thumbnail file is missing; one missing file sends the whole
     * load to the device. Otherwise it loads local thumbnails until MAX_VALID_THUMB bitmaps are
     * held.
     */
    public void MakeThumbnail()
    {
        boolean bNeedDownloadThumbnail = false;

        // Check need to download template
        for(int i=0; i<mPresAdapter.getCount(); i++)
        {
            // Returns as soon as the activity is paused.
            if(mStopThread) { return; }

            TemplateListItemData data = (TemplateListItemData)mPresAdapter.getItem(i);
            if(data != null)
            {
                // Entries with an empty template ID and the "HDMI IN" entry with the video ID have
                // no file to check.
                if(data.strTemplateID.length() == 0 || (data.strTemplateID.equals("20000101000002") && data.strTemplateName.equals("HDMI IN")))
                {
                    // HDMI, Skip this
                    continue;
                }
                else
                {
                    String path = getThumbnailPath(data);
                    if(path != null)
                    {
                        if(!YouFrameUtils.FileExists(path))
                        {
                            bNeedDownloadThumbnail = true;
                            break;
                        }
                    }
                }
            }
        }

        // All files are present, so thumbnails load from disk in list order.
        if(!bNeedDownloadThumbnail)
        {
            String path = msdCardPath + "/YouFrameDevice/TemplateDownload/";

            for(int i=0; i<mPresAdapter.getCount(); i++)
            {
                if(mStopThread) { return; }

                // mnValidThumbCount also counts bitmaps loaded by SubThumbThread, so fewer than
                // ten may load here.
                if(mnValidThumbCount >= MAX_VALID_THUMB) { break; }

                TemplateListItemData data = (TemplateListItemData)mPresAdapter.getItem(i);
                if(data != null)
                {
                    Bitmap bm = marThuhmbnail.get(i);
                    if(bm != null) {}
                    else
                    {
                        // The "HDMI IN" entry uses the bundled hdmi drawable instead of a file.
                        if(data.strTemplateID.equals("20000101000002") && data.strTemplateName.equals("HDMI IN"))
                        {
                            loadHdmiThumbnail(i, true);
                        }
                        else
                        {
                            path = getThumbnailPath(data);
                            if(path == null) {}
                            else if(!YouFrameUtils.FileExists(path)) {}
                            else { loadBitmapSetBitmapAt(i, path, true); }
                        }
                    }
                }
            }

            m_ParsingHandler.sendEmptyMessage(5);
        }
        else
        {
            // Get thumbnail from server...
            mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_THUMB;
            // Thumbnail mode is set before checking the socket, so the download request can run as
            // the pending job once the socket is ready.
            if(startSocketThread()) { mSocketHandler.sendEmptyMessage(1); }
        }
    }

    /**
     * Maps an item to its local thumbnail file. The two fixed IDs marked in the branches select
     * the Image or Video folder plus file_thumbnail; any other ID gives
     * <sdcard>/YouFrameDevice/TemplateDownload/<ID>/Thumbnail.png.
     */
    private String getThumbnailPath(TemplateListItemData data)
    {
        String path;

        // Only null data gives a null path.
        if(data == null) { path = null; }
        else if(data.strTemplateID.equals("20000101000001"))
        {
            // slide image
            path = msdCardPath + "/YouFrameDevice/TemplateDownload/Image/"
                    + data.file_thumbnail;
        }
        else if(data.strTemplateID.equals("20000101000002"))
        {
            // video
            path = msdCardPath + "/YouFrameDevice/TemplateDownload/Video/"
                    + data.file_thumbnail;
        }
        else
        {
            // slide template
            path = msdCardPath + "/YouFrameDevice/TemplateDownload/"
                    + data.strTemplateID + "/Thumbnail.png";
        }

        return path;
    }

    class PresentationView extends LinearLayout{

        private FrameLayout mfloThumbBox;
        private ImageView mivThumb;
        private TextViewPlus mtvpTitle;
        private Handler mPvHandler = null;

        public PresentationView(Context context, LayoutInflater inflater, int layout, int baseW, int baseH, int cellW, int cellH, float dens)
        {
            super(context);
            View view = inflater.inflate(layout, null);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(cellW, cellH);
            addView(view, param);

            // Height of the thumbnail box at a 512:303 aspect. A 410 px cell gives 242.64 + 0.5,
            // truncated to 243.
            int nPosY = (int)(cellW*303.f/512.f+0.5f);

            // screen background
            mfloThumbBox = (FrameLayout)findViewById(R.id.flo_center_thumb_box_bg);
            FrameLayout.LayoutParams floPrms = (FrameLayout.LayoutParams)mfloThumbBox.getLayoutParams();
            floPrms.height = nPosY;
            mfloThumbBox.setLayoutParams(floPrms);
            mfloThumbBox.setBackgroundResource(R.drawable.template_big_n);

            // thumbnail
            FrameLayout fLayout = (FrameLayout) findViewById(R.id.flo_center_thumb_pad);
            // The thumbnail is inset 1% of the base width and 2% of the base height. Its size is
            // reduced by twice each inset so it sits centered in the box.
            fLayout.setPadding((int) (baseW * 0.010f + 0.5f), (int) (baseH * 0.020f + 0.5f), 0, 0);

            FrameLayout fLayout1 = (FrameLayout) findViewById(R.id.flo_center_thumb_bg);
            FrameLayout.LayoutParams floPrms1 = (FrameLayout.LayoutParams) fLayout1.getLayoutParams();
            floPrms1.width = cellW - (int) (baseW * 0.010f + 0.5f) * 2;
            floPrms1.height = nPosY - (int) (baseH * 0.020f + 0.5f) * 2;
            fLayout1.setLayoutParams(floPrms1);

            mivThumb = (ImageView)findViewById(R.id.img_center_thumb);

            // thumbnail shadow
            FrameLayout fLayout2 = (FrameLayout) findViewById(R.id.flo_center_thumb_shad_pad);
            // The shadow starts 8% of the box height above its bottom: 243 − 19 = 224 for a 243 px
            // box.
            fLayout2.setPadding(0, nPosY - (int) (nPosY * 0.080f + 0.5f), 0, 0);

            FrameLayout fLayout3 = (FrameLayout) findViewById(R.id.flo_center_thumb_shad_bg);
            FrameLayout.LayoutParams floPrms2 = (FrameLayout.LayoutParams) fLayout3.getLayoutParams();
            // Shadow height is twice 26/512 of the cell width: 41.64 + 0.5, truncated to 42 for a
            // 410 px cell.
            floPrms2.height = (int) (cellW * 26.f / 512.f * 2.f + 0.5f);
            fLayout3.setLayoutParams(floPrms2);

            // bottom text
            FrameLayout fLayout4 = (FrameLayout) findViewById(R.id.flo_center_text_pad);
            // The title band starts half a band above the box bottom and is three bands tall, each
            // band being 45/758 of the base height.
            fLayout4.setPadding(0, nPosY - (int)(baseH*45.f/758.f)/2, 0, 0);

            FrameLayout fLayout5 = (FrameLayout) findViewById(R.id.flo_center_text_bg);
            FrameLayout.LayoutParams floPrms3 = (FrameLayout.LayoutParams) fLayout5.getLayoutParams();
            floPrms3.height = (int)(baseH*45.f/758.f)*3;
            fLayout5.setLayoutParams(floPrms3);

            mtvpTitle = (TextViewPlus)findViewById(R.id.flo_center_text);
            int deviceW = mnWidth;

            int nBtnWidth = getCurrentVlaue(112, deviceW);
            int nTopBarMgnT = (int)(nBtnWidth*1.5357143f);
            // Uses the same top-bar height as ViewUI but 33.5% of it: on a 1080-wide portrait
            // screen at density 3, 172 × 0.335 / 3 ≈ 19.2 sp.
            mtvpTitle.setTextSize((float)(nTopBarMgnT * 0.335 / mfDensity));
            mtvpTitle.setHorizontallyScrolling(false);
            mtvpTitle.setSingleLine();

            if(mPvHandler == null) { mPvHandler = new Handler(); }
        }

        /**
         * Despite its name, it sets the target scale immediately on API 16 and above and does
         * nothing on older versions, where callers attach a ScaleAnimation instead. The start
         * values and pivots are not used.
         */
        public void setScaleAnimation(float fCurX, float fNewX, float fCurY, float fNewY, int pivotX, int pivotY)
        {
            if(android.os.Build.VERSION.SDK_INT > 15)
            {
                setScaleX(fNewX);
                setScaleY(fNewY);
            }
        }

        /**
         * Animates a uniform scale from fCurX to fNewX over 150 ms on API 16 and above. The Y
         * values and pivots are not used, so the view's default center pivot applies.
         */
        public void startScaleAnimation(float fCurX, float fNewX, float fCurY, float fNewY, int pivotX, int pivotY)
        {
            if(android.os.Build.VERSION.SDK_INT > 15)
            {
                __scaleAnimation(fCurX, fNewX, 150);
            }
        }

        /**
         * Re-posts one Runnable on the card's Handler until the duration has passed and
         * interpolates linearly on each run. From 0.75 to 1.0, at 75 ms the scale is 0.75 + 0.25 ×
         * 75 / 150 = 0.875.
         */
        private void __scaleAnimation(final float fCur, final float fNew, int durationMs)
        {
            final double dx = fNew - fCur;
            final long startTime = System.currentTimeMillis();
            final int durationMsF = durationMs;

            mPvHandler.post(new Runnable(){
                @Override
                public void run() {
                    long now = System.currentTimeMillis();
                    // The elapsed time is clamped to the duration, so the last run lands exactly
                    // on fNew.
                    double currentMs = Math.min(durationMsF, now - startTime);
                    double scale = fCur + (dx*currentMs)/durationMsF;
                    setScaleX((float)scale);
                    setScaleY((float)scale);

                    // When finished, message 11 shrinks the selected card's neighbors.
                    if (currentMs < durationMsF) { mPvHandler.post(this); }
                    else { m_BusyUiHandler.sendEmptyMessage(11); }
                }

            });
        }
    }

    //--------- Socket related functions & threads --------------------------------------------------------
    private class SocketCallback implements SocketClientThread.CallBack {

        /**
         * SocketCallback receives socket events and hands any UI work to mSocketHandler as
         * messages, so it runs on the main thread. onReady does nothing.
         */
        @Override
        public void onReady() {
        }

        @Override
        public void onUploadProgress(int nCount, int nTotCount) {
            DebugLog.log("onUploadProgress ["+nCount+"/"+nTotCount+"]");
        }

        @Override
        public void onDownloadProgress(int nCount, int nTotCount) {
            DebugLog.log("onDownloadProgress ["+nCount+"/"+nTotCount+"]");
            // Progress matters only while downloading thumbnails. Count and total are stored and
            // message 2 loads the files received so far.
            if(mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_THUMB)
            {
                mnProgPos = nCount;
                mnProgMax = nTotCount;
                mSocketHandler.sendEmptyMessage(2);
            }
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
            DebugLog.log("onErrorOccur ["+nErrorCode+"]");
            // On an error the connection is torn down and the saved address cleared, so the next
            // start creates a thread for an empty address.
            releaseSocketThread();

            msIPAddress = "";
            mnPort = 0;
            saveServerInfo();

            // Message 10 shows the network dialog even while paused, because mSocketHandler lets
            // only 10 through in that state.
            mSocketHandler.sendEmptyMessage(10);
        }

        @Override
        public boolean onReturnValue(int nCommnd, Object objReturn) {
            DebugLog.log("onReturnValue ["+nCommnd+"]");
            boolean bRet = true;
            // Only the presentation acknowledgment is handled here; other commands return false.
            if(nCommnd == CommandType.COMMAND_RESPONSE_PRESENTATION_ACK)
            {
                int idx = mSocketThread.getPresentationIndex();
                // A match with the requested slide, or a paused activity, completes the job.
                if(mStopThread || idx == mnPendingSlideIdx)
                {
                    // same index, do complete immediately...
                    mSocketHandler.sendEmptyMessage(9);
                }
                else
                {
                    // On a mismatch, and only if the device supports scheduled presentation,
                    // message 1 sends the same display request again. For example, a tap on slide
                    // 3 acknowledged as 2 is re-sent.
                    if(mSocketThread != null && mSocketThread.isSupportSchedulePres())
                    {
                        mSocketHandler.sendEmptyMessage(1);
                    }
                }
            }
            else { bRet = false; }

            return bRet;
        }

        @Override
        public void onPopupNotify(int nType)
        {
            // Popup types 0, 1 and 6 map to messages 11, 12 and 17; other types are ignored.
            if (nType == 0)
            {
                mSocketHandler.sendEmptyMessage(11);
            }
            else if(nType == 1)
            {
                mSocketHandler.sendEmptyMessage(12);
            }
            else if(nType == 6)
            {
                mSocketHandler.sendEmptyMessage(17);
            }
        }
    }

    /**
     * OK marks the close as a network error and finishes. The other button opens
     * YouFrameSelectActivity with request code 1794.
     */
    public void popNetworkConnectDlg()
    {
        LinearLayout loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null);
        TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
        if(tvTitle != null) { tvTitle.setText(R.string.popup_yf_connection); }

        LinearLayout loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_text, null);
        TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
        if(tvText != null) { tvText.setText(R.string.popup_wifi_text); }

        new AlertDialog.Builder(this).setCustomTitle(loTitle)
                .setView(loBody)
                .setPositiveButton(getResources().getString(R.string.popup_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mbNetErrorClose = true;
                                doFinish();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.popup_sel_youframe),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                Intent intent = new Intent(getBaseContext(), YouFrameSelectActivity.class);
                                startActivityForResult(intent, 1794);

                                overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
                            }
                        }).show();
    }

    /**
     * Asks whether to disconnect another client: OK shows the busy dialog and sends the disconnect
     * request, and Cancel tears down the socket.
     */
    public void popExistingClientDlg()
    {
        LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
        TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
        if(tvTitle != null) { tvTitle.setText(R.string.popup_yf_connection); }

        LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
        TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);
        if(tvText != null) { tvText.setText(R.string.popup_exist_msg); }

        new AlertDialog.Builder(this)
                .setCustomTitle(loTitle)
                .setView(loBody)
                .setPositiveButton(getResources().getString(R.string.popup_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if(mSocketThread != null) {
                                    // The busy dialog is shown only when a socket thread exists to
                                    // send the request.
                                    m_BusyUiHandler.sendEmptyMessage(1);
                                    mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_OTHER_CLIENT_DISCONNECT,
                                            null, null);
                                }
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.popup_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                releaseSocketThread();
                            }
                        }).show();
    }

    public void popViewerUpdate()
    {
    }

    /**
     * Asks for the device password. Save stores it under "Password_" plus the "LastPasswordQuery"
     * preference and asks the socket thread to check it.
     */
    public void popDevicePassword()
    {
        LinearLayout loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null);
        TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
        if(tvTitle != null) { tvTitle.setText(R.string.password); }

        LinearLayout loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_edit, null);
        final EditText edName = (EditText)loBody.findViewById(R.id.popup_edit);
        if(edName != null) { edName.setHint(getResources().getString(R.string.type_password)); edName.setText(""); }

        new AlertDialog.Builder(this)
                .setCustomTitle(loTitle)
                .setView(loBody)
                .setPositiveButton(getResources().getString(R.string.save),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                String password = null;
                                if(edName != null) { password = edName.getText().toString(); }

                                // An empty entry, or no socket thread, tears the connection down
                                // instead of checking.
                                if(mSocketThread == null || password == null || password.length() <= 0) { releaseSocketThread(); }
                                else
                                {
                                    SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
                                    String query = pref.getString("LastPasswordQuery", "");

                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putString("Password_"+query, password);
                                    editor.commit();

                                    m_BusyUiHandler.sendEmptyMessage(1);
                                    mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_PASSWORD_CHECK, null, null);
                                }
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                releaseSocketThread();
                            }
                        }).show();
    }

    /**
     * Terminates the thread and clears every reference to it. A null mSocketCB also stops onResume
     * from re-binding a callback.
     */
    private void releaseSocketThread()
    {
        if(mSocketThread != null) { mSocketThread.TerminateThread(); }
        mSocketThread = null;
        mSocketCB = null;
        mSocketReady = false;
        // Clears the shared default and ready flag so the next startSocketThread creates a new
        // thread.
        SocketClientThread.setDefaultSocketThread(null);
        SocketClientThread.setSocketReady(mSocketReady);
    }

    /**
     * Reuses the shared default thread or creates and registers a new one, always with this
     * activity's callback. A new thread returns false because its readiness is not known yet; a
     * reused one returns whether its initial check has finished.
     */
    private boolean startSocketThread()
    {
        // set socket thread & callback
        if(mSocketCB == null) { mSocketCB = new SocketCallback(); }
        // The shared default thread is looked up on every call, so a thread released elsewhere is
        // not reused.
        mSocketThread = SocketClientThread.getDefaultSocketThread();

        boolean bRet = false;

        if(mSocketThread == null)
        {
            mSocketThread = new SocketClientThread(getApplicationContext(), msIPAddress, mnPort);
            mSocketThread.setCallBack(mSocketCB);
            mSocketThread.start();

            SocketClientThread.setDefaultSocketThread(mSocketThread);
        }
        else
        {
            mSocketThread.setCallBack(mSocketCB);
            mSocketReady = mSocketThread.getSocketReadyInitCheckingFinished();
            bRet = mSocketReady;
        }

        return bRet;
    }

    /**
     * Saves the current address, including the cleared one after an error, so later launches start
     * from it.
     */
    private void saveServerInfo()
    {
        SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ServerIp", msIPAddress);
        editor.putInt("ServerPort", mnPort);
        editor.commit();
    }

    /**
     * Runs socket work on the main thread: 1 starts the pending job, 2 handles download progress,
     * 9 completes, and 10, 11, 12 and 17 close the busy dialog and show a dialog.
     */
    private Handler mSocketHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // While paused every message except the network error 10 is dropped.
            if(mStopThread && msg.what != 10) {}
            else if(msg.what == 1){ doPendingSocketJob(); }
            else if(msg.what == 2){ doProgressSocketJob(); }
            else if(msg.what == 9)
            {
                m_BusyUiHandler.sendEmptyMessage(2);
                doCompleteSocketJob();
            }
            else if(msg.what == 10)
            {
                m_BusyUiHandler.sendEmptyMessage(2);
                popNetworkConnectDlg();
            }
            else if(msg.what == 11)
            {
                m_BusyUiHandler.sendEmptyMessage(3);
                popExistingClientDlg();
            }
            else if(msg.what == 12)
            {
                m_BusyUiHandler.sendEmptyMessage(2);
                popViewerUpdate();
            }
            else if(msg.what == 17)
            {
                m_BusyUiHandler.sendEmptyMessage(2);
                popDevicePassword();
            }
        }
    };

    /**
     * Does nothing without a wait mode or a socket thread. Otherwise it claims the socket for this
     * activity and sends either the thumbnail request or the display request with the pending
     * slide index.
     */
    public void doPendingSocketJob()
    {
        if(mnSocketWaitMode == 0) {}
        else if(mSocketThread == null) {}
        else
        {
            if(mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_THUMB)
            {
                // download thumbnail
                mSocketThread.setUsingSocketInActivity(true);
                // Builds and sends the list of thumbnails missing on disk, or completes at once if
                // none are missing.
                requestServerThumbnail();
            }
            else if(mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_PRESENTATION)
            {
                // set current slide
                mSocketThread.setUsingSocketInActivity(true);
                mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_PRESENTATION_DISPLAY, mnPendingSlideIdx, null);
            }
        }
    }

    /**
     * Loads thumbnails as they arrive during a download and completes once the received count
     * equals the total, for example 4 of 4.
     */
    public void doProgressSocketJob()
    {
        if(mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_THUMB)
        {
            loadServerThumbnail();
            // A total of 0 with a count of 0 also counts as finished.
            if(mnProgPos == mnProgMax) { mSocketHandler.sendEmptyMessage(9); }
        }
    }

    /**
     * Releases the activity's claim on the socket before any mode-specific follow-up.
     */
    public void doCompleteSocketJob()
    {
        if(mSocketThread != null) { mSocketThread.setUsingSocketInActivity(false); }

        if(mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_THUMB)
        {
            m_ParsingHandler.sendEmptyMessage(5);
        }
    }

    /**
     * Shrinks one card to 0.75: instantly on API 16 and above, or through an attached
     * ScaleAnimation on older versions. The stored scale is updated either way.
     */
    private void scaleToNotFocused(View view, int pos)
    {
        if(view != null && pos >= 0 && pos < marScaleRatio.size())
        {
            PresentationView presView = (PresentationView)view;

            float fCur = marScaleRatio.get(pos);
            float fNew = 0.75f;

            marScaleRatio.set(pos, fNew);

            if(android.os.Build.VERSION.SDK_INT > 15) { presView.setScaleAnimation(fCur, fNew, fCur, fNew, mnPresCellW/2, mnPresCellH/2); }
            else
            {
                ScaleAnimation scaleAni = new ScaleAnimation(fCur, fNew, fCur, fNew, mnPresCellW/2, mnPresCellH/2);
                scaleAni.setFillAfter(true);
                presView.setAnimation(scaleAni);
            }
        }
    }

    /**
     * Drains marFillThumb from mnFillIndex, loading each queued position that is still empty, then
     * frees bitmaps ten positions away from it.
     */
    class SubThumbThread extends Thread {
        public void run() {

            mnSubThumbThreadRunning = true;
            // The size is read on every pass, so positions queued by getView while this thread
            // runs are also processed.
            for(int i=mnFillIndex; i<marFillThumb.size(); i++)
            {
                if(mPresAdapter == null) { break; }
                if(mGallery == null) { break; }

                int idx = marFillThumb.get(i);
                Bitmap bmp = marThuhmbnail.get(idx);
                if(bmp != null) {}
                else
                {
                    TemplateListItemData data = (TemplateListItemData)mPresAdapter.getItem(idx);
                    if(data != null)
                    {
                        if(data.strTemplateID.equals("20000101000002") && data.strTemplateName.equals("HDMI IN"))
                        {
                            loadHdmiThumbnail(idx, mbSubThumbLast);
                        }
                        else
                        {
                            String path = getThumbnailPath(data);
                            if(path == null) {}
                            else if(!YouFrameUtils.FileExists(path)) {}
                            else { loadBitmapSetBitmapAt(idx, path, mbSubThumbLast); }
                        }
                    }
                }

                // Runs even when the position was already loaded, so the window of held bitmaps
                // follows the requested positions.
                removeLoadedBitmap(idx);
                mnFillIndex += 1;
            }

            mnSubThumbThreadRunning = false;
        }
    }

    /**
     * Collects every item whose local thumbnail file is missing and asks the device for them in
     * one request.
     */
    private void requestServerThumbnail()
    {
        ArrayList<ViewerFileData> arThumbnailInfo = new ArrayList<ViewerFileData>();

        for(int i=0; i<mPresAdapter.getCount(); i++)
        {
            if(mStopThread) { return; }

            TemplateListItemData data = (TemplateListItemData)mPresAdapter.getItem(i);
            if(data != null)
            {
                // Entries with an empty ID and the "HDMI IN" entry are skipped, as in
                // MakeThumbnail's check.
                if(data.strTemplateID.length() == 0 || (data.strTemplateID.equals("20000101000002") && data.strTemplateName.equals("HDMI IN")))
                {
                    // HDMI, Skip this
                }
                else
                {
                    String path = getThumbnailPath(data);
                    if(path != null)
                    {
                        if(!YouFrameUtils.FileExists(path))
                        {
                            ViewerFileData viewerFileData = new ViewerFileData();

                            // Type 1 and 2 requests name the thumbnail file; type 0 requests name
                            // the template by its ID.
                            if(data.strTemplateID.equals("20000101000001"))
                            {
                                // Slide Image
                                viewerFileData.file_type = 1;
                                viewerFileData.file_thumbnail = data.file_thumbnail;
                            }
                            else if(data.strTemplateID.equals("20000101000002"))
                            {
                                // Video
                                viewerFileData.file_type = 2;
                                viewerFileData.file_thumbnail = data.file_thumbnail;
                            }
                            else
                            {
                                // Slide Template
                                viewerFileData.file_type = 0;
                                viewerFileData.file_name = data.strTemplateID;
                            }

                            arThumbnailInfo.add(viewerFileData);
                        }
                    }
                }
            }
        }

        // With nothing missing, message 9 completes the job immediately.
        if(arThumbnailInfo.size() > 0)
        {
            mSocketThread.requestViewerThumbnail(arThumbnailInfo);
            arThumbnailInfo.clear();
        }
        else
        {
            mSocketHandler.sendEmptyMessage(9);
        }
    }

    /**
     * Loads thumbnails in list order from the last loaded position until the loaded count reaches
     * the received count. Restarting at mnLastNetThumbIdx is harmless because that slot is already
     * filled and skipped.
     */
    private void loadServerThumbnail()
    {
            // Load thumbnail from server
            String path = msdCardPath + "/YouFrameDevice/TemplateDownload/";
            // Stops on pause or once MAX_VALID_THUMB bitmaps are held.
            for (int i = mnLastNetThumbIdx; i < mPresAdapter.getCount(); i++) {
                if (mStopThread) {
                    break;
                }
                if (mnValidThumbCount >= MAX_VALID_THUMB) {
                    break;
                }

                TemplateListItemData data = (TemplateListItemData) mPresAdapter.getItem(i);
                if (data != null) {
                    Bitmap bm = marThuhmbnail.get(i);
                    if (bm != null) {
                    } else {
                        if (data.strTemplateID.equals("20000101000002") && data.strTemplateName.equals("HDMI IN")) {
                            loadHdmiThumbnail(i, true);
                            mnNetThumbCnt += 1;
                            mnLastNetThumbIdx = i;
                            // Stopping when the count equals mnProgPos leaves later files for the
                            // next progress event.
                            if(mnNetThumbCnt == mnProgPos) { break; }
                        } else {
                            path = getThumbnailPath(data);
                            if (path == null) {
                            } else if (!YouFrameUtils.FileExists(path)) {
                            } else {
                                loadBitmapSetBitmapAt(i, path, true);
                                mnNetThumbCnt += 1;
                                mnLastNetThumbIdx = i;
                                if(mnNetThumbCnt == mnProgPos) { break; }
                            }
                        }
                    }
                }
            }
    }

    /**
     * Loads the file with YouFrameUtils.loadSafeBitmap (sample argument 2) and stores it, unless
     * the activity is paused.
     */
    private void loadBitmapSetBitmapAt(int idx, String path, boolean bLast)
    {
        if(mStopThread) {}
        else
        {
            // A failed decode gives null, which setBitmapAtToAdapter ignores, so the slot stays
            // empty.
            Bitmap bm = YouFrameUtils.loadSafeBitmap(path, 2);
            setBitmapAtToAdapter(bm, idx, bLast);
        }
    }

    private void loadHdmiThumbnail(int idx, boolean bLast)
    {
        if(mStopThread) {}
        else
        {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.hdmi);
            setBitmapAtToAdapter(bm, idx, bLast);
        }
    }

    /**
     * Stores a loaded bitmap in its slot, counts it and asks the main thread to refresh that card.
     * Null bitmaps and calls made while paused change nothing.
     */
    private void setBitmapAtToAdapter(Bitmap bm, int idx, boolean bLast)
    {
        if(mStopThread) {}
        else
        {
            // Only a non-null bitmap increments mnValidThumbCount, keeping it equal to the number
            // of held bitmaps.
            if(bm != null)
            {
                marThuhmbnail.set(idx, bm);
                mnValidThumbCount += 1;
                m_ThumbRefreshHandler.sendEmptyMessage(idx);
            }
        }
    }

    /**
     * Returns the held bitmap for a position. When there is none, the position is queued and a
     * SubThumbThread is started if none is running; it returns null while paused.
     */
    private Bitmap getValidBitmap(int idx)
    {
        Bitmap bmp;

        if(mStopThread) { bmp = null; }
        else
        {
            bmp = marThuhmbnail.get(idx);
            if(bmp == null)
            {
                // Queued on every miss, so a position built repeatedly can appear several times;
                // SubThumbThread skips entries already loaded.
                marFillThumb.add(idx);
                if(!mnThumbThreadRunning && !mnSubThumbThreadRunning)
                {
                    mSubThumbThread = new SubThumbThread();
                    mSubThumbThread.start();
                }
            }
        }

        return bmp;
    }

    /**
     * Recycles the bitmaps exactly MAX_VALID_THUMB positions before and after idx. For idx 15
     * these are slots 5 and 25, and positions outside the list are ignored.
     */
    private void removeLoadedBitmap(int idx)
    {
        int index;
        Bitmap bmp;

        // Each recycled slot is set to null first, so a later getView queues it for reloading
        // instead of using a recycled bitmap.
        index = idx - MAX_VALID_THUMB;
        if(index < 0 || index >= marThuhmbnail.size()) {}
        else
        {
            bmp = marThuhmbnail.get(index);
            if(bmp != null)
            {
                marThuhmbnail.set(index, null);
                bmp.recycle();
                mnValidThumbCount -= 1;
            }
        }

        // The slot after idx is checked the same way, and each bitmap freed lowers
        // mnValidThumbCount.
        index = idx + MAX_VALID_THUMB;
        if(index < 0 || index >= marThuhmbnail.size()) {}
        else
        {
            bmp = marThuhmbnail.get(index);
            if(bmp != null)
            {
                marThuhmbnail.set(index, null);
                bmp.recycle();
                mnValidThumbCount -= 1;
            }
        }
    }
}
