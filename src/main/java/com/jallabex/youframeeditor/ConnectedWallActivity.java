/*
 * Lets the user lay out a wall of physical displays on a zoomable, pannable grid, save the layout
 * as XML and send it to a networked device for mapping and live preview. A touch picks the topmost
 * display view, focuses it and sets mnDpMode, and applyDisplayEditMode then shows that mode's
 * panels. Device requests set mnSocketWaitMode, get the shared socket thread and post
 * MSG_SOCKET_PENDING_JOB. SocketCallback posts the replies to mSocketHandler, where
 * doCompleteSocketJob finishes the mode switch. Google Sheet and Drive results come back as codes
 * on m_BusyUiHandler, and mNeedSave makes Back offer to save.
 */
package com.jallabex.youframeeditor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jallabex.connectedwall.CWDisplayData;
import com.jallabex.connectedwall.CWDisplayMapping;
import com.jallabex.connectedwall.CWDisplayMatrix;
import com.jallabex.connectedwall.CWDisplayView;
import com.jallabex.connectedwall.CWMagnitudeView;
import com.jallabex.connectedwall.ConnectedWallParser;
import com.jallabex.youframeeditor.controls.ChoiceItemsAdapter;
import com.jallabex.youframeeditor.controls.IDSelectAdapter;
import com.jallabex.youframeeditor.controls.SearchQueryAdapter;
import com.jallabex.youframeeditor.controls.TextViewPlus;
import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.data.IDSelectData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.googlesheet.GoogleDriveManager;
import com.jallabex.youframeeditor.googlesheet.GoogleSheetManager;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.network.TransferSocketManager;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The activity is its own click and touch listener. Clicks perform a single action, and touch
 * events on the nudge and rotate buttons only drive the press-and-hold repeat.
 */
@SuppressWarnings("deprecation")
public class ConnectedWallActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Pixel tolerance before a touch counts as a drag. With 10, a finger that moves 11 px from its
     * down point on either axis starts dragging, while movement of up to 10 px keeps the gesture a
     * tap.
     */
    private static int LONG_CLICK_RANGE  = 10;
    /**
     * Edit modes stored in mnDpMode. applyDisplayEditMode maps each mode to a set of visible
     * panels, and onTouchEvent uses the mode to decide what a tap on a display does.
     */
    private static int DP_MODE_NORMAL    = 0;
    private static int DP_MODE_DP_MOVE   = 1;
    private static int DP_MODE_MAPPING   = 2;
    private static int DP_MODE_PREVIEW   = 3;

    /**
     * Output kinds for __getConnectedWallXmlString: the full slide, the slide plus the preview
     * scene computation, or only the saved display-model list.
     */
    private static int XML_NORMAL        = 0;
    private static int XML_PREVIEW       = 1;
    private static int XML_SAVED_DP      = 2;

    private int mnTotalStep;
    private String msdCardPath = null;
    /**
     * Defaults only. onCreate overwrites them with the window metrics before the delayed slide
     * load draws anything.
     */
    private int mnDeviceWidth = 1920;
    private int mnDeviceHeight = 1080;
    /**
     * Title-bar height in pixels. The grid bitmaps and the zoom checks use the device height minus
     * this value as the usable editing height.
     */
    private int mnTitleHeight = 42;
    private float mDensity = 1.0f;
    private int mDensityDpi = 160;
    private boolean mbLandscape = false;
    private TextViewPlus mtvpTitle = null;

    private FrameLayout mfloScreen = null;
    private ImageView mivScreenGrid = null;
    private ImageView mivPreviewGrid = null;
    private Bitmap mbmpScreenGrid = null;
    private Bitmap mbmpPreviewGrid = null;
    /**
     * Spacing in pixels between background grid lines. It is saved in the slide and is also scaled
     * into the preview grid.
     */
    private int mnGridSpacing = 50;

    private FrameLayout mfloGridBtns = null;
    private FrameLayout mfloMenuBtns = null;
    private FrameLayout mfloDpMoveBtns = null;
    private FrameLayout mfloDpMappingBtns = null;
    private FrameLayout mfloMenuBtns2 = null;
    private FrameLayout mfloMagnitude = null;
    private CWMagnitudeView mCWMagnitudeView = null;

    /**
     * Set while the activity is paused, so mSocketHandler drops socket messages except the
     * connection-retry popup.
     */
    private boolean mStopThread = false;
    private int mnDpMode = DP_MODE_NORMAL;
    /**
     * Mapping picker created when the device mapping file loads. __applyDisplayMapping reads its
     * selected matrix.
     */
    private CWDisplayMapping mCWDisplayMapping = null;
    private Button mBtnDetailedMove = null;
    private boolean mbDetailedMove = false;

    /**
     * Main-thread handler that runs the press-and-hold repeat of the move and rotate buttons.
     */
    private Handler mHandler = new Handler();
    private ButtonRepeatRunnable mBtnRepeatRunnable = new ButtonRepeatRunnable();
    /**
     * Id of the button touched last. ButtonRepeatRunnable repeats the action that belongs to this
     * id.
     */
    private int mnRepeatId = 0;
    /**
     * True when the layout has changed since it was last written. Back then opens the save dialog
     * instead of finishing.
     */
    private boolean mNeedSave = false;

    private String mSlideName = "Connected Wall";
    /**
     * Name typed in the save dialog. It is copied to mSlideName only when it is not empty.
     */
    private String mSlideSaveAs = null;

    /**
     * The single tracked popup. releasePopupDlg dismisses it before another tracked dialog opens,
     * so at most one such dialog is referenced here at a time.
     */
    private AlertDialog mPopupDlg = null;
    private LinearLayout mloPopupEdit = null;

    /**
     * Display views in insertion order. The last element is drawn on top in mfloScreen, and each
     * view's index equals its list position.
     */
    private ArrayList<CWDisplayView> marWDisplayView = new ArrayList<CWDisplayView>();
    /**
     * Zoom of mfloScreen relative to the device area. Values above 1 allow panning, and the
     * frame's layout size uses only the integer part of each factor.
     */
    private float mfScreenZoomX = 1.0f;
    private float mfScreenZoomY = 1.0f;
    /**
     * Pan offset of mfloScreen in pixels. onDragging keeps it between 0 and the negative overflow
     * of the zoomed frame.
     */
    private int mfScreenPosX = 0;
    private int mfScreenPosY = 0;
    /**
     * Drag state set in onTouchEvent: whether the tolerance was passed, the down or last pan
     * point, and the display grabbed at ACTION_DOWN, which is null when the background was
     * touched.
     */
    private boolean mbDragging = false;
    private int mnDragPosX = 0;
    private int mnDragPosY = 0;
    private CWDisplayView mDraggingDpView = null;
    /**
     * Display that the move and rotate buttons act on. It shows a focus mark while it is set.
     */
    private CWDisplayView mFocusedDpView = null;

    /**
     * Display models read from the saved list file, shown in the add popup and edited through it.
     * The popup and the handler address entries by list position.
     */
    ArrayList<CWDisplayData> marDisplayDataSaved = new ArrayList<CWDisplayData>();
    /**
     * Largest resolution ratio among the placed displays, starting at 0. All views are re-scaled
     * whenever a newly added display raises it.
     */
    private float mfDpResRatio = 0.0f;

    /**
     * Applies the stored language and keep-screen-on setting, reads the window metrics, reattaches
     * to any shared socket thread and wires the buttons. The slide itself is loaded later by a
     * delayed handler message.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connected_wall);

        // The preference file gives the UI language and whether the screen stays on.
        // Keep-screen-on defaults to true when it was never set.
        SharedPreferences pref = this.getSharedPreferences("YouFrameEditor", Activity.MODE_PRIVATE);
        int nLanguageCode = pref.getInt("LanguageCode", 0);
        YouFrameUtils.changeLocaleConfiguration(getBaseContext(), nLanguageCode);
        boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
        if(bAutoLockDisable){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Views are not yet measured during onCreate, so the window metrics supply the sizes used
        // by the grid, zoom and pan math.
        msdCardPath = SlideTagManager.getInstance().getStoragePath();
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        mnDeviceWidth = metrics.widthPixels;
        mnDeviceHeight = metrics.heightPixels;
        // Scales the 42 dp title bar to pixels with rounding. At 320 dpi this gives 42 * 2 + 0.5 =
        // 84.5, stored as 84.
        mnTitleHeight = (int)(42 * ((float)metrics.densityDpi / 160.0f) + 0.5f);
        mDensity = metrics.density;
        mDensityDpi = metrics.densityDpi;
        Configuration cf = this.getResources().getConfiguration();
        // Landscape is decided from the corrected rotation. The flag only selects which slide
        // animation is used when screens open and close.
        int rotation = YouFrameUtils.getRealRotation(display.getRotation(), cf);
        mbLandscape = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) ? true : false;

        // Reuses an existing shared socket thread and points its callbacks at this screen. No new
        // connection is started here.
        mSocketThread = SocketClientThread.getDefaultSocketThread();
        if (mSocketThread != null) {
            mSocketCB = new SocketCallback();
            mSocketThread.setCallBack(mSocketCB);
        }
        // Drive results are posted to m_BusyUiHandler as codes from 9000 up, which
        // onGoogleDriveMessage handles.
        GoogleDriveManager.getInstance().init(getApplicationContext(), m_BusyUiHandler);

        mtvpTitle = (TextViewPlus) findViewById(R.id.textViewPlus_title1);
        mtvpTitle.setText(mSlideName);

        mfloScreen = (FrameLayout) findViewById(R.id.flo_screen);
        mivScreenGrid = (ImageView) findViewById(R.id.iv_screen_grid);
        mivPreviewGrid = (ImageView) findViewById(R.id.iv_preview_grid);
        // The preview grid stays hidden until a preview XML is built.
        mivPreviewGrid.setVisibility(View.INVISIBLE);
        mfloGridBtns = (FrameLayout) findViewById(R.id.flo_grid_btns);
        mfloMenuBtns = (FrameLayout) findViewById(R.id.flo_menu_btns);
        mfloDpMoveBtns = (FrameLayout) findViewById(R.id.flo_dp_move_btns);
        mfloDpMappingBtns = (FrameLayout) findViewById(R.id.flo_mapping_btns);
        mfloMenuBtns2 = (FrameLayout) findViewById(R.id.flo_menu_btns2);
        // Starts in normal mode with the menu panel shown.
        applyDisplayEditMode();

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_grid_narrow).setOnClickListener(this);
        findViewById(R.id.btn_grid_wide).setOnClickListener(this);
        findViewById(R.id.btn_google_drive).setOnClickListener(this);
        findViewById(R.id.btn_google_sheet).setOnClickListener(this);
        findViewById(R.id.btn_dp_add).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_dp_mapping).setOnClickListener(this);
        findViewById(R.id.btn_dp_preview).setOnClickListener(this);
        findViewById(R.id.btn_dp_preview_play).setOnClickListener(this);
        findViewById(R.id.btn_dp_preview_close).setOnClickListener(this);
        findViewById(R.id.btn_move_left).setOnClickListener(this);
        findViewById(R.id.btn_move_right).setOnClickListener(this);
        findViewById(R.id.btn_move_up).setOnClickListener(this);
        findViewById(R.id.btn_move_down).setOnClickListener(this);
        findViewById(R.id.btn_rotate_ccw).setOnClickListener(this);
        findViewById(R.id.btn_rotate_cw).setOnClickListener(this);
        // The magnitude control lives inside the move panel. Its position scales every nudge and
        // rotate step.
        mfloMagnitude = (FrameLayout) mfloDpMoveBtns.findViewById(R.id.prog_magnitude);
        mCWMagnitudeView = new CWMagnitudeView(this, metrics.densityDpi, metrics.density);
        mfloMagnitude.addView(mCWMagnitudeView);
        findViewById(R.id.btn_dp_delete).setOnClickListener(this);
        mBtnDetailedMove = (Button)findViewById(R.id.btn_dp_detailed_move);
        mBtnDetailedMove.setOnClickListener(this);
        // Detailed move starts off, which the unchecked drawable shows.
        mBtnDetailedMove.setBackgroundResource(R.drawable.check_box_n);

        // Touch listeners are added on top of the click listeners for the six nudge and rotate
        // buttons, so holding one of them repeats its action.
        findViewById(R.id.btn_move_left).setOnTouchListener(this);
        findViewById(R.id.btn_move_right).setOnTouchListener(this);
        findViewById(R.id.btn_move_up).setOnTouchListener(this);
        findViewById(R.id.btn_move_down).setOnTouchListener(this);
        findViewById(R.id.btn_rotate_ccw).setOnTouchListener(this);
        findViewById(R.id.btn_rotate_cw).setOnTouchListener(this);

        // Shows the busy overlay. The MSG_LOAD_CW_SLIDE case of m_BusyUiHandler loads the slide,
        // draws the grid and then closes the overlay.
        m_BusyUiHandler.sendEmptyMessage(BUSY_UI_START);
        m_BusyUiHandler.sendEmptyMessageDelayed(MSG_LOAD_CW_SLIDE, 1000);      // time delay for display initialization
    }

    /**
     * If a preview is still showing on the remote screen, asks the shared socket thread to close
     * it; this method does not wait for the reply. It then frees the view tree and both grid
     * bitmaps.
     */
    @Override
    protected void onDestroy() {
        if(mbPreviewShowing && mSocketReady) {
            mSocketThread = SocketClientThread.getDefaultSocketThread();
            if(mSocketThread != null){
                mnSocketWaitMode = SOCKET_OFF_DISPLAY_PREVIEW_OFF;
                mSocketThread.setUsingSocketInActivity(true);
                mSocketThread.setThreadState(CommandType.COMMAND_CW_CLOSE_PREVIEW, null, null);
            }
        }
        YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
        if(mbmpScreenGrid != null) {
            mbmpScreenGrid.recycle();
            mbmpScreenGrid = null;
        }
        if(mbmpPreviewGrid != null) {
            mbmpPreviewGrid.recycle();
            mbmpPreviewGrid = null;
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Closes any busy overlay and stops mSocketHandler from acting on socket messages until
     * onResume.
     */
    @Override
    protected void onPause() {
        if(mBusyUiDlg != null){
            mBusyUiDlg.dismiss();
            mBusyUiDlg = null;
        }
        mStopThread = true;
        super.onPause();
    }

    /**
     * Resumes socket message handling, makes this activity the active one in SlideTagManager, and
     * registers this screen's callback again on whatever shared thread exists now, so its events
     * reach this screen.
     */
    @Override
    protected void onResume() {
        mStopThread = false;
        SlideTagManager.getInstance().mActiveActivity = this;
        if(mSocketCB != null) {
            mSocketThread = SocketClientThread.getDefaultSocketThread();
            if(mSocketThread != null) mSocketThread.setCallBack(mSocketCB);
        }
        super.onResume();
    }

    /**
     * Unsaved edits open the save dialog in back mode, which finishes after a successful save or
     * after Cancel.
     */
    @Override
    public void onBackPressed() {
        if(mNeedSave)
            popUpSlSaveDlg(true);
        else
            doFinish();
    }

    /**
     * One listener serves all buttons. Both preview buttons call onDisplayPreview, which ignores
     * repeated taps while a request is pending.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_grid_narrow:
                onGridNarrow();
                break;
            case R.id.btn_grid_wide:
                onGridWide();
                break;
            case R.id.btn_google_drive:
                onGoogleDriveFolder();
                break;
            case R.id.btn_google_sheet:
                onGoogleSheetOption();
                break;
            case R.id.btn_dp_add:
                onDisplaySelectPoup();
                break;
            case R.id.btn_save:
                popUpSlSaveDlg(false);
                break;
            case R.id.btn_dp_mapping:
                onDisplayMapping();
                break;
            case R.id.btn_dp_preview:
                onDisplayPreview();
                break;
            case R.id.btn_dp_preview_play:
                onDisplayPreview();
                break;
            case R.id.btn_dp_preview_close:
                // The shared close button ends mapping mode locally, or sends a close-preview
                // command in preview mode. Other modes ignore it.
                if(mnDpMode == DP_MODE_MAPPING)
                    __onDisplayMappingClose();
                else if(mnDpMode == DP_MODE_PREVIEW)
                    __onDisplayPreviewClose();
                break;
            case R.id.btn_move_up:
                // Each arrow passes a unit value in one of the left, right, up or down slots,
                // which onDisplayMove then multiplies by the magnitude.
                onDisplayMove(0.0f, 0.0f, 1.0f, 0.0f);
                break;
            case R.id.btn_move_left:
                onDisplayMove(1.0f, 0.0f, 0.0f, 0.0f);
                break;
            case R.id.btn_move_right:
                onDisplayMove(0.0f, 1.0f, 0.0f, 0.0f);
                break;
            case R.id.btn_move_down:
                onDisplayMove(0.0f, 0.0f, 0.0f, 1.0f);
                break;
            case R.id.btn_rotate_ccw:
                onDisplayRotate(1.0f, 0.0f);
                break;
            case R.id.btn_rotate_cw:
                onDisplayRotate(0.0f, 1.0f);
                break;
            case R.id.btn_dp_detailed_move:
                onDisplayDetailedMove();
                break;
            case R.id.btn_dp_delete:
                onDisplayDeletePoup();
                break;
        }
    }

    /**
     * Records which button is pressed. A press schedules the first repeat after 1 s, and release
     * or cancel removes it. Returning false lets the normal click still fire, so a short tap moves
     * once.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mnRepeatId = v.getId();
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                mHandler.postDelayed(mBtnRepeatRunnable, 1000);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mBtnRepeatRunnable);
                break;
        }
        return false;
    }

    /**
     * Repeats the held button's action and reschedules itself every 100 ms. Held for 1.5 s, it
     * runs at about 1.0, 1.1 … 1.5 s, six times, plus the one step from the click on release.
     */
    private class ButtonRepeatRunnable implements Runnable {
        @Override
        public void run() {
            switch(mnRepeatId){
                case R.id.btn_move_up:
                    onDisplayMove(0.0f, 0.0f, 1.0f, 0.0f);
                    break;
                case R.id.btn_move_left:
                    onDisplayMove(1.0f, 0.0f, 0.0f, 0.0f);
                    break;
                case R.id.btn_move_right:
                    onDisplayMove(0.0f, 1.0f, 0.0f, 0.0f);
                    break;
                case R.id.btn_move_down:
                    onDisplayMove(0.0f, 0.0f, 0.0f, 1.0f);
                    break;
                case R.id.btn_rotate_ccw:
                    onDisplayRotate(1.0f, 0.0f);
                    break;
                case R.id.btn_rotate_cw:
                    onDisplayRotate(0.0f, 1.0f);
                    break;
            }
            // The chain continues until onTouch calls removeCallbacks on release or cancel.
            mHandler.postDelayed(this, 100);
        }
    }

    /**
     * Receives the touches that no child view consumed, which are touches on the editing area.
     * ACTION_MASK strips the pointer index, so second-finger down and up events match no case.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new touch starts as a tap. The topmost display under the finger, if there is
                // one, becomes the drag target.
                mbDragging = false;
                mnDragPosX = (int)ev.getX();
                mnDragPosY = (int)ev.getY();
                mDraggingDpView = findPtInView(mnDragPosX, mnDragPosY);
                // In normal, move and preview modes, touching a display focuses it, and normal
                // mode switches to move mode. In mapping mode the touched display receives the
                // selected mapping instead.
                if(mDraggingDpView != null){
                    if(mnDpMode == DP_MODE_NORMAL)
                        onLongClickTriggered();
                    else if(mnDpMode == DP_MODE_DP_MOVE)
                        onLongClickTriggered();
                    else if(mnDpMode == DP_MODE_MAPPING)
                        __applyDisplayMapping();
                    else if(mnDpMode == DP_MODE_PREVIEW) {
                        onLongClickTriggered();
                    }
                }
                else if(mnDpMode == DP_MODE_DP_MOVE){
                    // Touching empty space in move mode leaves that mode, unless the touch lands
                    // inside the move-button panel.
                    if(!ptInRectDpMoveButtons(mnDragPosX, mnDragPosY))
                        __onDisplayDpMoveClose();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int)ev.getX();
                int y = (int)ev.getY();
                // Once movement passes LONG_CLICK_RANGE on either axis, the gesture stays a drag
                // until the finger lifts.
                if(!mbDragging){
                    if((mnDragPosX - x <= LONG_CLICK_RANGE && x - mnDragPosX <= LONG_CLICK_RANGE
                            && mnDragPosY - y <= LONG_CLICK_RANGE && y - mnDragPosY <= LONG_CLICK_RANGE) == false)
                        mbDragging = true;
                }
                onDragging(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // At the end of the gesture the dragged view finalizes its position and the drag
                // target is dropped.
                mbDragging = false;
                if(mDraggingDpView != null){
                    mDraggingDpView.onDragFinished();
                    mDraggingDpView = null;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Hit test from the last view to the first, so the view added last, which is drawn on top,
     * wins where displays overlap. Returns null if no view contains the point.
     */
    private CWDisplayView findPtInView(int x, int y){
        CWDisplayView dpView;
        for(int i = marWDisplayView.size() - 1 ; i >= 0 ; i--){
            dpView = marWDisplayView.get(i);
            if(dpView != null) {
                if(dpView.ptInRect(x, y))
                    return dpView;
            }
        }
        return null;
    }

    /**
     * Tests a point against the move panel's on-screen bounds; points exactly on an edge count as
     * outside.
     */
    private boolean ptInRectDpMoveButtons(int x, int y){
        int[] location = new int[2] ;
        mfloDpMoveBtns.getLocationOnScreen(location) ;
        int viewX = location[0];
        int viewY = location[1];
        return (x > viewX && x < (viewX+ mfloDpMoveBtns.getWidth()) && y > viewY && y < (viewY+mfloDpMoveBtns.getHeight()));
    }

    private boolean ptInRectDpMapping(int x, int y){
        int[] location = new int[2] ;
        mfloDpMappingBtns.getLocationOnScreen(location) ;
        int viewX = location[0];
        int viewY = location[1];
        return (x > viewX && x < (viewX+ mfloDpMappingBtns.getWidth()) && y > viewY && y < (viewY+mfloDpMappingBtns.getHeight()));
    }

    /**
     * Moves the focus to the drag target. Preview mode keeps its mode so the preview panels stay
     * visible; any other mode becomes move mode. Does nothing when there is no target.
     */
    private void onLongClickTriggered(){
        if(mDraggingDpView != null){
            if(mFocusedDpView != null)
                mFocusedDpView.setFocsuedDisplay(false);
            mFocusedDpView = mDraggingDpView;
            mFocusedDpView.setFocsuedDisplay(true);
            if(mnDpMode != DP_MODE_PREVIEW)
                mnDpMode = DP_MODE_DP_MOVE;
            applyDisplayEditMode();
        }
    }

    /**
     * Closes the activity with a slide-out animation chosen by orientation.
     */
    public void doFinish() {
        returnData();
        finish();
        this.overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
    }

    public void returnData() {}

    /**
     * Recycles the edit layout used by the save and password dialogs and dismisses the tracked
     * dialog. Fields that are already null are skipped.
     */
    public void releasePopupDlg(){
        if(mloPopupEdit != null) {
            YouFrameUtils.recursiveRecycle(mloPopupEdit);
            mloPopupEdit = null;
        }
        if(mPopupDlg != null) {
            mPopupDlg.dismiss();
            mPopupDlg = null;
        }
    }

    /**
     * Asks for a slide name, prefilled with the current one. With bFromBack, a save that leaves
     * mNeedSave false finishes the activity and Cancel finishes without saving; otherwise the
     * title shows the new name.
     */
    public void popUpSlSaveDlg(final boolean bFromBack ) {
        releasePopupDlg();
        LinearLayout loPopupTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
        TextView tvTitle = (TextView)(loPopupTitle.findViewById(R.id.popup_title));
        if(tvTitle != null) tvTitle.setText(R.string.sl_save);
        mloPopupEdit = (LinearLayout) View.inflate(this, R.layout.popup_body_edit, null);
        final EditText edName = (EditText) mloPopupEdit.findViewById(R.id.popup_edit);
        if(edName != null) {
            edName.setHint(getResources().getString(R.string.type_slide));
            edName.setText(mSlideName);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(loPopupTitle);
        builder.setView(mloPopupEdit);
        builder.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The text is read before releasePopupDlg recycles the layout that holds the
                // field.
                if(edName != null)
                    mSlideSaveAs = edName.getText().toString();
                releasePopupDlg();
                // An empty name saves nothing. The dialog is already gone and, even when opened
                // from Back, the activity stays open.
                if(!YouFrameUtils.isEmpty(mSlideSaveAs)){
                    mSlideName = mSlideSaveAs;
                    // Cleared before saving so that onSlideSaveFailed can set it again; that is
                    // how a failed write is detected just below.
                    mNeedSave = false;
                    saveConnectedWallSlide();
                    if(bFromBack && !mNeedSave)
                        doFinish();
                    else
                        mtvpTitle.setText(mSlideName);
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                releasePopupDlg();
                if(bFromBack)
                    doFinish();
            }
        });
        mPopupDlg = builder.create();
        mPopupDlg.show();
    }

    /**
     * Rebuilds the editor from the saved slide file under the storage root. Data and matrix lists
     * are paired by index and used only when both exist with equal sizes; otherwise nothing loads
     * and the defaults stay.
     */
    private void loadConnectedWallSlide(){
        String path = msdCardPath + "/YouFrameDevice/SaveTemplate/";
        path += "connected_wall.xml";
        if(YouFrameUtils.FileExists(path)) {
            ConnectedWallParser parser = new ConnectedWallParser();
            if(parser.parse(path)){
                ArrayList <CWDisplayData> arCWDisplayData = parser.getCWDisplayDataArray();
                ArrayList <CWDisplayMatrix> arCWDisplayMatrix = parser.getCWDisplayMatrixArray();
                if(arCWDisplayData != null && arCWDisplayMatrix != null
                        && arCWDisplayData.size() == arCWDisplayMatrix.size() ){
                    mSlideName = parser.getSlideName();
                    mnGridSpacing = parser.getGridSpacing();
                    // The folder id and name are kept only as a pair. If either is empty, both
                    // become null.
                    mGoogleFodlerId = parser.getGoogleFodlerId();
                    mGoogleFodlerName = parser.getGoogleFodlerName();
                    if(YouFrameUtils.isEmpty(mGoogleFodlerId) || YouFrameUtils.isEmpty(mGoogleFodlerName)){
                        mGoogleFodlerId = null;
                        mGoogleFodlerName = null;
                    }
                    mGoogleSheetId = parser.getCwGoogleSheetId();
                    // The shared resolution ratio is recomputed from scratch as the displays are
                    // added.
                    mfDpResRatio = 0.0f;
                    for(int i = 0 ; i < arCWDisplayMatrix.size(); i++) {
                        CWDisplayData dpData = arCWDisplayData.get(i);
                        CWDisplayMatrix dpMatrix = arCWDisplayMatrix.get(i);
                        if(dpData != null && dpMatrix != null) {
                            // A display whose ratio beats the current maximum raises it and
                            // re-scales every view created so far.
                            float ratio = CWDisplayView.getDisplayResRatio(dpData.actual_dp_w);
                            if(ratio > mfDpResRatio){
                                mfDpResRatio = ratio;
                                for(int j = 0 ; j < marWDisplayView.size() ; j++) {
                                    CWDisplayView dpView = marWDisplayView.get(j);
                                    if(dpView != null) dpView.applyDisplayResRatio(mfDpResRatio);
                                }
                            }
                            // Grows the zoom when the placed displays plus a margin (212 px on the
                            // right, 246 dp at the bottom) pass the zoomed area. For example, a
                            // 2500 px right edge on a 1920 px device gives 2712 > 1920, so zoom X
                            // = round(1.30) + 1 = 2. Only views added before this one are
                            // measured.
                            int w0 = mnDeviceWidth;
                            int h0 = mnDeviceHeight - mnTitleHeight;
                            float ratioX = mfScreenZoomX;
                            float ratioY = mfScreenZoomY;
                            int mgrR = 212;
                            int mgrB = Math.round(246.0f * (float) mDensityDpi / 160.0f);
                            if( (getDisplayRight() + mgrR) > Math.round(w0 * ratioX) )
                                mfScreenZoomX = Math.round((float)getDisplayRight() / (float)w0 ) + 1.0f;
                            if( (getDisplayBottom() + mgrB) > Math.round(h0 * ratioY) )
                                mfScreenZoomY = Math.round((float)getDisplayBottom() / (float)h0 ) + 1.0f;
                            // Only a changed zoom resizes the frame. The new size is the integer
                            // part of the zoom times the full device size, so zoom 2 on 1920 px
                            // gives 3840 px.
                            if(ratioX != mfScreenZoomX || ratioY != mfScreenZoomY) {
                                FrameLayout.LayoutParams fLoParams = (FrameLayout.LayoutParams) mfloScreen.getLayoutParams();
                                fLoParams.width = mnDeviceWidth * (int) mfScreenZoomX;
                                fLoParams.height = mnDeviceHeight * (int) mfScreenZoomY;
                                mfloScreen.setLayoutParams(fLoParams);
                            }
                            // The new view gets the next index, which matches its position in
                            // marWDisplayView.
                            CWDisplayView dpView = new CWDisplayView(getApplicationContext(), dpData, dpMatrix, mfDpResRatio, marWDisplayView.size());
                            mfloScreen.addView(dpView);
                            marWDisplayView.add(dpView);
                        }
                    }
                    // The parser lists are emptied once their items are referenced by the views.
                    arCWDisplayData.clear();
                    arCWDisplayMatrix.clear();
                }
            }
        }
    }

    /**
     * Builds one XML document for three uses: XML_NORMAL for the saved slide, XML_PREVIEW for the
     * preview sent to the device, XML_SAVED_DP for the display-model list. XML_PREVIEW also
     * changes state: it recomputes every view's matrix, sets the scene rectangle on each view, and
     * draws and shows the preview grid.
     */
    private String __getConnectedWallXmlString(int type){
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        strBuffer.append("<YouFrame version=\"0.1\" xmlns:jallabex=\"http://vendor.example/\">\n");

        if(type == XML_NORMAL || type == XML_PREVIEW){
            // Only the slide name is HTML-encoded. The ids are inserted as they are.
            strBuffer.append("<slide_name>" + TextUtils.htmlEncode(mSlideName) + "</slide_name>\n");
            strBuffer.append("<grid_space>" + mnGridSpacing + "</grid_space>\n");
            // The Drive folder is written only as a complete id and name pair, matching how
            // loading discards a half pair.
            if( ! YouFrameUtils.isEmpty(mGoogleFodlerId) && ! YouFrameUtils.isEmpty(mGoogleFodlerName)){
                strBuffer.append("<gd_folder_id>" + mGoogleFodlerId + "</gd_folder_id>\n");
                strBuffer.append("<gd_folder_name>" + mGoogleFodlerName + "</gd_folder_name>\n");
            }
            if( ! YouFrameUtils.isEmpty(mGoogleSheetId))
                strBuffer.append("<cw_gsheet_id>" + mGoogleSheetId + "</cw_gsheet_id>\n");
        }

        if(type == XML_PREVIEW) {
            CWDisplayView dpView;
            CWDisplayMatrix dpMatrix;
            for(int i = 0; i < marWDisplayView.size(); i++){
                dpView = marWDisplayView.get(i);
                // Matrices are refreshed first so that the bounding box below uses current
                // positions.
                if(dpView != null)
                    dpView.calculateDisplayMatrix();
            }
            // 0.77 marks a side that is not yet set. The first matrix fills all four sides, and
            // later matrices widen them to the union of all displays.
            float l = 0.77f, r = 0.77f, t = 0.77f, b = 0.77f;
            float w, h;
            for(int i = 0; i < marWDisplayView.size(); i++){
                dpView = marWDisplayView.get(i);
                if(dpView != null){
                    dpMatrix = dpView.getDisplayMatrix();
                    if(dpMatrix != null) {
                        if(l == 0.77f || dpMatrix.l < l)
                            l = dpMatrix.l;
                        if(r == 0.77f || dpMatrix.r > r)
                            r = dpMatrix.r;
                        if(t == 0.77f || dpMatrix.t < t)
                            t = dpMatrix.t;
                        if(b == 0.77f || dpMatrix.b > b)
                            b = dpMatrix.b;
                    }
                }
            }
            // Pads the bounding box to 16:9 by shifting top and bottom, or left and right,
            // outward. A 300 by 100 box has ratio 3 > 1.78, so its height becomes 300 * 9 / 16 =
            // 168.75. A 100 by 100 box is widened to 100 * 16 / 9 = 177.8.
            w = r - l;
            h = b - t;
            if(w / h > (16.0f / 9.0f)){
                h = w * 9.0f / 16.0f;
                t -= (h - (b - t)) / 2.0f;
                b += (h - (b - t)) / 2.0f;
            }
            else{
                w = h * 16.0f / 9.0f;
                l -= (w - (r - l)) / 2.0f;
                r += (w - (r - l)) / 2.0f;
            }
            // Every view receives the same 16:9 scene rectangle, and drawPreviewGrid draws that
            // same rectangle.
            for(int i = 0; i < marWDisplayView.size(); i++){
                dpView = marWDisplayView.get(i);
                if(dpView != null)
                    dpView.setSceneRect(l, t, w, h);
            }
            drawPreviewGrid(l, t, w, h);
        }

        // Normal and preview output both append each view's own XML. The saved-list output wraps
        // each model in a display element instead.
        if(type == XML_NORMAL || type == XML_PREVIEW){
            CWDisplayView dpView;
            for(int i = 0; i < marWDisplayView.size(); i++){
                dpView = marWDisplayView.get(i);
                if(dpView != null)
                    strBuffer.append(dpView.getXmlDataString());
            }
        }
        else if(type == XML_SAVED_DP){
            CWDisplayData dpData;
            for(int i = 0; i < marDisplayDataSaved.size(); i++){
                dpData = marDisplayDataSaved.get(i);
                if(dpData != null)
                    strBuffer.append("<display>\n" + dpData.getXmlDataString() + "</display>\n");
            }
        }

        strBuffer.append("</YouFrame>");
        return strBuffer.toString();
    }

    /**
     * Writes the slide XML to the fixed slide file, then copies it to a file named after the
     * slide. Any write error is logged and reported through onSlideSaveFailed, and the copy step
     * runs in either case.
     */
    private void saveConnectedWallSlide(){
        String path = msdCardPath + "/YouFrameDevice/SaveTemplate/";
        try {
            byte[] xmlbyte = __getConnectedWallXmlString(XML_NORMAL).getBytes("utf-8");
            File file = new File(path, "connected_wall.xml");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bos.write(xmlbyte);
            bos.flush();
            bos.close();
        } catch (UnsupportedEncodingException e) {
            DebugLog.log(e.toString());
            onSlideSaveFailed(e);
        } catch (FileNotFoundException e) {
            DebugLog.log(e.toString());
            onSlideSaveFailed(e);
        } catch (IOException e) {
            DebugLog.log(e.toString());
            onSlideSaveFailed(e);
        }
        YouFrameUtils.copyFile(path + "connected_wall.xml", path + "connected_wall_" + mSlideName + ".xml");
    }

    /**
     * Marks the slide as unsaved again and shows the exception text in a toast.
     */
    private void onSlideSaveFailed(Exception e){
        mNeedSave = true;
        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
    }

    /**
     * Panel visibility per mode: normal shows the grid and menu panels; move adds the move panel;
     * mapping shows grid, mapping and second menu; preview shows grid, move and second menu.
     * INVISIBLE keeps the layout space of hidden panels.
     */
    private void applyDisplayEditMode(){
        mfloGridBtns.setVisibility(View.VISIBLE);
        mfloMenuBtns.setVisibility(mnDpMode == DP_MODE_NORMAL || mnDpMode == DP_MODE_DP_MOVE ? View.VISIBLE : View.INVISIBLE);
        mfloDpMoveBtns.setVisibility(mnDpMode == DP_MODE_DP_MOVE || mnDpMode == DP_MODE_PREVIEW ? View.VISIBLE : View.INVISIBLE);
        mfloDpMappingBtns.setVisibility(mnDpMode == DP_MODE_MAPPING ? View.VISIBLE : View.INVISIBLE);
        mfloMenuBtns2.setVisibility(mnDpMode == DP_MODE_MAPPING || mnDpMode == DP_MODE_PREVIEW ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Redraws the background grid into a new bitmap of the editing area, recycling the previous
     * bitmap first. Lines sit at each multiple of mnGridSpacing after 0: with 50 px on a 1920 px
     * width, the vertical lines are at 50, 100 … 1900.
     */
    private void drawBgGrid() {
        int w = mnDeviceWidth;
        int h = mnDeviceHeight - mnTitleHeight;
        if(mbmpScreenGrid != null){
            mbmpScreenGrid.recycle();
            mbmpScreenGrid = null;
        }
        mbmpScreenGrid = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mbmpScreenGrid);
        Paint paint = new Paint() ;
        paint.setColor(0x3f000000);
        for(int i = mnGridSpacing ; i < w ; i += mnGridSpacing)
            canvas.drawLine(i, 0, i, h, paint);
        for(int j = mnGridSpacing ; j < h ; j += mnGridSpacing)
            canvas.drawLine(0, j, w, j, paint);
        mivScreenGrid.setImageBitmap(mbmpScreenGrid);
    }

    /**
     * Draws the 16:9 preview frame in screen pixels. The scene rectangle is scaled by
     * CWDisplayView.EDT_SCR_RATIO, rounded and shifted by the current pan offset, then filled
     * translucent and outlined.
     */
    private void drawPreviewGrid(float l, float t, float w, float h) {
        int dvW = mnDeviceWidth;
        int dvH = mnDeviceHeight - mnTitleHeight;
        if(mbmpPreviewGrid != null){
            mbmpPreviewGrid.recycle();
            mbmpPreviewGrid = null;
        }
        mbmpPreviewGrid = Bitmap.createBitmap(dvW, dvH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mbmpPreviewGrid);
        Paint paint = new Paint() ;

        int l0 = (int)(CWDisplayView.EDT_SCR_RATIO * l + 0.5f) + mfScreenPosX;
        int t0 = (int)(CWDisplayView.EDT_SCR_RATIO * t + 0.5f) + mfScreenPosY;
        int w0 = (int)(CWDisplayView.EDT_SCR_RATIO * w + 0.5f);
        int h0 = (int)(CWDisplayView.EDT_SCR_RATIO * h + 0.5f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x3FFFFF00);
        canvas.drawRect(l0, t0, l0 + w0, t0 + h0, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0x7f000000);
        canvas.drawRect(l0, t0, l0 + w0, t0 + h0, paint);

        // Preview grid spacing follows the editor grid, scaled to the frame width with 384 as the
        // reference width. Spacing 50 and a 768 px frame give 50 * 768 / 384 = 100 px.
        int space = (int)((float)(mnGridSpacing * w0) / 384.0f + 0.5f);

        // Vertical lines are red and horizontal lines blue, each starting one spacing in from the
        // frame edge.
        paint.setColor(0xFFFF0000);
        for(int i = l0 + space ; i < l0 + w0 ; i += space)
            canvas.drawLine(i, t0, i, t0 + h0, paint);
        paint.setColor(0xFF0000FF);
        for(int j = t0 + space ; j < t0 + h0 ; j += space)
            canvas.drawLine(l0, j, l0 + w0, j, paint);

        mivPreviewGrid.setImageBitmap(mbmpPreviewGrid);
        mivPreviewGrid.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the grabbed display or, without one, grows and pans the editing area. Nothing happens
     * before the drag tolerance is passed or when the point has not moved.
     */
    private void onDragging(int x, int y){
        if(mbDragging == false || (mnDragPosX == x && mnDragPosY == y))
            return;
        if(mDraggingDpView != null) {
            // Displays can be dragged only in normal and move modes; mapping and preview leave
            // them where they are.
            if(mnDpMode == DP_MODE_NORMAL || mnDpMode == DP_MODE_DP_MOVE) {
                mDraggingDpView.onDragging(x, y);
                mNeedSave = true;
            }
        }
        else{
            // Background drag: each event that finds the displays plus their margin past the
            // zoomed area adds 0.2 to that axis's zoom, resizes the frame and returns without
            // panning.
            int w0 = mnDeviceWidth;
            int h0 = mnDeviceHeight - mnTitleHeight;
            float ratioX = mfScreenZoomX;
            float ratioY = mfScreenZoomY;
            int mgrL = 212;
            int mgrR = (int)(246.0f * ((float)mDensityDpi / 160.0f) + 0.5f);
            if( (getDisplayRight() + mgrL) > (int)(w0 * ratioX) )
                mfScreenZoomX += 0.2f;
            if( (getDisplayBottom() + mgrR) > (int)(h0 * ratioY) )
                mfScreenZoomY += 0.2f;
            if(ratioX != mfScreenZoomX || ratioY != mfScreenZoomY) {
                FrameLayout.LayoutParams fLoParams = (FrameLayout.LayoutParams) mfloScreen.getLayoutParams();
                fLoParams.width = (int) mfScreenZoomX * w0;
                fLoParams.height = (int) mfScreenZoomY * h0;
                mfloScreen.setLayoutParams(fLoParams);
                return;
            }
            else if(ratioX <= 1.0f && ratioY <= 1.0f)
                return;
            // Pans by the finger delta and clamps the offset between w0 - w0 * zoom and 0, for
            // example between -1920 and 0 at zoom 2 on a 1920 px width.
            mfScreenPosX += x - mnDragPosX;
            mfScreenPosY += y - mnDragPosY;
            mnDragPosX = x;
            mnDragPosY = y;
            if(mfScreenPosX > 0)
                mfScreenPosX = 0;
            if(mfScreenPosY > 0)
                mfScreenPosY = 0;
            if(mfScreenPosX + (int)(w0 * ratioX) < w0)
                mfScreenPosX = w0 - (int)(w0 * ratioX);
            if(mfScreenPosY + (int)(h0 * ratioY) < h0)
                mfScreenPosY = h0 - (int)(h0 * ratioY);
            // A zero-duration animation applies the translation at once.
            mfloScreen.animate().translationX(mfScreenPosX).translationY(mfScreenPosY).setDuration(0).setListener(null);
        }
    }

    /**
     * Right-most display edge in editor pixels, computed as position plus width. Returns 0 when
     * there are no displays.
     */
    private int getDisplayRight(){
        int right = 0;
        CWDisplayView dpView;
        for(int i = 0 ; i < marWDisplayView.size() ; i++) {
            dpView = marWDisplayView.get(i);
            if( dpView != null &&
                    dpView.getDisplayPosX() + dpView.getDisplayWidth() > right
                    ){
                right = dpView.getDisplayPosX() + dpView.getDisplayWidth();
            }
        }
        return right;
    }

    /**
     * Lowest display edge in editor pixels, computed as position plus height. Returns 0 when there
     * are no displays.
     */
    private int getDisplayBottom(){
        int bottom = 0;
        CWDisplayView dpView;
        for(int i = 0 ; i < marWDisplayView.size() ; i++) {
            dpView = marWDisplayView.get(i);
            if( dpView != null &&
                    dpView.getDisplayPosY() + dpView.getDisplayHeight() > bottom
                    ){
                bottom = dpView.getDisplayPosY() + dpView.getDisplayHeight();
            }
        }
        return bottom;
    }

    /**
     * Steps the spacing down by 10 while it is above 10, so the default 50 goes to 40, 30, 20, 10
     * and then stays.
     */
    private void onGridNarrow(){
        if(mnGridSpacing > 10) {
            mnGridSpacing -= 10;
            drawBgGrid();
        }
    }

    /**
     * No upper limit: each tap adds 10 px and redraws the grid.
     */
    private void onGridWide(){
        mnGridSpacing += 10;
        drawBgGrid();
    }

    /**
     * Opens the folder setting only when Play services report success. Otherwise the availability
     * check shows its own error dialog or toast.
     */
    private void onGoogleDriveFolder(){
        if(isGooglePlayServicesAvailable())
            popupGoogleDriveFolder(true);
    }

    /**
     * Reloads the saved display models and lists them by model name; an empty list goes straight
     * to the blank add form. Choosing an entry places that display, and the add button in the
     * title opens the form for a new model.
     */
    private void onDisplaySelectPoup(){
        releasePopupDlg();
        __loadDisplayList();
        if(marDisplayDataSaved.size() != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title_add, null);
            TextView tvTitle = (TextView) (loTitle.findViewById(R.id.popup_title));
            if (tvTitle != null) tvTitle.setText(R.string.cw_select_dp_add);
            final Button addBtn = (Button) (loTitle.findViewById(R.id.popup_add_btn));
            addBtn.setBackgroundResource(R.drawable.add_nor);
            addBtn.setOnTouchListener(new View.OnTouchListener(){
                public boolean onTouch(View v, MotionEvent event) {
                    // Swaps the pressed drawable and opens the form when the finger lifts.
                    // Returning false leaves the button's own handling of the event in place.
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        addBtn.setBackgroundResource(R.drawable.add_sel);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_UP) {
                        addBtn.setBackgroundResource(R.drawable.add_nor);
                        onDisplayAddEditPoup(new CWDisplayData(), true);
                    }
                    return false;
                }
            });
            builder.setCustomTitle(loTitle);
            ArrayList<String> arDpName = new ArrayList<String>();
            for (int i = 0; i < marDisplayDataSaved.size(); i++)
                arDpName.add(marDisplayDataSaved.get(i).model_name);
            // The adapter gets m_BusyUiHandler and the base code MSG_CW_SEL_DP_LALALAL. That
            // handler turns codes in the two ranges above this base into delete and edit actions
            // on marDisplayDataSaved.
            SearchQueryAdapter adapter = new SearchQueryAdapter(this.getApplicationContext(), arDpName, MSG_CW_SEL_DP_LALALAL);
            adapter.setNotifyHandler(m_BusyUiHandler);
            LinearLayout loBody_Video = (LinearLayout) View.inflate(this, R.layout.popup_video_list, null);
            ListView listView = (ListView) loBody_Video.findViewById(R.id.video_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is checked against the current list before use.
                    if (position < marDisplayDataSaved.size()) {
                        releasePopupDlg();
                        __onDisplayAdd(marDisplayDataSaved.get(position));
                    }
                }
            });
            builder.setView(loBody_Video);
            builder.setNegativeButton(getResources().getString(R.string.popup_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {}
            });
            mPopupDlg = builder.create();
            mPopupDlg.show();
        }
        else{
            onDisplayAddEditPoup(new CWDisplayData(), true);
        }
    }

    /**
     * Edits dpData in a nine-field form; with bNeedAdd the data is appended as a new saved model.
     * Zero values leave their fields empty so that the hints show.
     */
    private void onDisplayAddEditPoup(final CWDisplayData dpData, final boolean bNeedAdd){
        releasePopupDlg();
        if(dpData != null) {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
            TextView tvTitle = (TextView) (loTitle.findViewById(R.id.popup_title));
            if (tvTitle != null) tvTitle.setText(R.string.cw_display_info);
            ScrollView loBody = (ScrollView) View.inflate(this, R.layout.popup_cw_dp_info, null);
            final EditText editText1 = (EditText) loBody.findViewById(R.id.popup_edit1);
            final EditText editText2 = (EditText) loBody.findViewById(R.id.popup_edit2);
            final EditText editText3 = (EditText) loBody.findViewById(R.id.popup_edit3);
            final EditText editText4 = (EditText) loBody.findViewById(R.id.popup_edit4);
            final EditText editText5 = (EditText) loBody.findViewById(R.id.popup_edit5);
            final EditText editText6 = (EditText) loBody.findViewById(R.id.popup_edit6);
            final EditText editText7 = (EditText) loBody.findViewById(R.id.popup_edit7);
            final EditText editText8 = (EditText) loBody.findViewById(R.id.popup_edit8);
            final EditText editText9 = (EditText) loBody.findViewById(R.id.popup_edit9);
            editText1.setText(dpData.model_name);
            if(dpData.res_w != 0) editText2.setText(dpData.res_w + "");
            if(dpData.res_h != 0) editText3.setText(dpData.res_h + "");
            if(dpData.actual_dp_w != 0.0f) editText4.setText(dpData.actual_dp_w + "");
            if(dpData.actual_dp_h != 0.0f) editText5.setText(dpData.actual_dp_h + "");
            if(dpData.actual_bz_l != 0.0f) editText6.setText(dpData.actual_bz_l + "");
            if(dpData.actual_bz_r != 0.0f) editText7.setText(dpData.actual_bz_r + "");
            if(dpData.actual_bz_t != 0.0f) editText8.setText(dpData.actual_bz_t + "");
            if(dpData.actual_bz_b != 0.0f) editText9.setText(dpData.actual_bz_b + "");
            builder.setCustomTitle(loTitle);
            builder.setView(loBody);
            builder.setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The fields are parsed with getSafeInteger and getSafeFloat and written into
                    // dpData before validation, so an invalid edit still changes the object in
                    // memory. Only valid data reaches the file.
                    releasePopupDlg();
                    dpData.model_name = editText1.getText().toString();
                    dpData.res_w = YouFrameUtils.getSafeInteger(editText2.getText().toString());
                    dpData.res_h = YouFrameUtils.getSafeInteger(editText3.getText().toString());
                    dpData.actual_dp_w = YouFrameUtils.getSafeFloat(editText4.getText().toString());
                    dpData.actual_dp_h = YouFrameUtils.getSafeFloat(editText5.getText().toString());
                    dpData.actual_bz_l = YouFrameUtils.getSafeFloat(editText6.getText().toString());
                    dpData.actual_bz_r = YouFrameUtils.getSafeFloat(editText7.getText().toString());
                    dpData.actual_bz_t = YouFrameUtils.getSafeFloat(editText8.getText().toString());
                    dpData.actual_bz_b = YouFrameUtils.getSafeFloat(editText9.getText().toString());
                    if(!dpData.isValidData())
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_cw_invalid_data), Toast.LENGTH_LONG).show();
                    else {
                        // After saving, the selection popup reopens and reloads the list from
                        // file, sorted again.
                        if( bNeedAdd) marDisplayDataSaved.add(dpData);
                        __saveDisplayList();
                        onDisplaySelectPoup();
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.popup_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {}
            });
            mPopupDlg = builder.create();
            mPopupDlg.show();
        }
    }

    /**
     * Confirms removal of saved model idx. This dialog is not kept in mPopupDlg, so
     * releasePopupDlg does not dismiss it.
     */
    private void popUpDisplayDataDelete(final int idx){
        LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
        TextView tvTitle = (TextView) (loTitle.findViewById(R.id.popup_title));
        if (tvTitle != null) tvTitle.setText(R.string.connected_wall);
        LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
        TextView tvText = (TextView) (loBody.findViewById(R.id.popup_title));
        tvText.setText(R.string.msg_cw_dp_data_delete);
        new AlertDialog.Builder(this).setCustomTitle(loTitle).setView(loBody)
                .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        __onDisplayDataDelete(idx);
                    }
                }).setNegativeButton(getResources().getString(R.string.popup_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    /**
     * Removes the model if idx is still in range, rewrites the list file and reopens the selection
     * popup with the shorter list.
     */
    private void __onDisplayDataDelete(int idx){
        if( idx < marDisplayDataSaved.size() ){
            marDisplayDataSaved.remove(idx);
            __saveDisplayList();
            onDisplaySelectPoup();
        }
    }

    /**
     * Replaces marDisplayDataSaved with the models from the list file in the download folder. A
     * missing or unparsable file leaves the list empty.
     */
    private void __loadDisplayList(){
        marDisplayDataSaved.clear();
        String path = msdCardPath + "/YouFrameDevice/TemplateDownload/";
        path += "cw_display_list.xml";
        if(YouFrameUtils.FileExists(path)) {
            ConnectedWallParser parser = new ConnectedWallParser();
            if(parser.parse(path)) {
                ArrayList<CWDisplayData> arDpData = parser.getCWDisplayDataArray();
                if(arDpData != null && arDpData.size() > 0)
                    marDisplayDataSaved.addAll(arDpData);
                CWDisplayData dpData;
                // Walks backward so that removing an invalid entry does not shift entries not yet
                // checked. Null entries are kept.
                for(int i = marDisplayDataSaved.size() - 1; i >= 0; i--){
                    dpData = marDisplayDataSaved.get(i);
                    if(dpData != null && dpData.isValidData() == false)
                        marDisplayDataSaved.remove(i);
                }
                // Sorted by CWDisplayData's natural order, so the list positions used by the popup
                // and the handler follow that order.
                Collections.sort(marDisplayDataSaved);
            }
        }
    }

    /**
     * Writes marDisplayDataSaved as XML_SAVED_DP. Failures are only logged, and the in-memory list
     * stays as it is.
     */
    private void __saveDisplayList(){
        String path = msdCardPath + "/YouFrameDevice/TemplateDownload/";
        path += "cw_display_list.xml";
        try {
            byte[] xmlbyte = __getConnectedWallXmlString(XML_SAVED_DP).getBytes("utf-8");
            File file = new File(path);
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bos.write(xmlbyte);
            bos.flush();
            bos.close();
        } catch (UnsupportedEncodingException e) {
            DebugLog.log(e.toString());
        } catch (FileNotFoundException e) {
            DebugLog.log(e.toString());
        } catch (IOException e) {
            DebugLog.log(e.toString());
        }
    }

    /**
     * Places a new display for dpData to the right of the last-added display and level with its
     * top, or at (200, 200) for the first one. A last display at x 300, width 400, y 150 gives the
     * new one x 700, y 150.
     */
    private void __onDisplayAdd(CWDisplayData dpData) {
        if(dpData != null){
            float ratio = CWDisplayView.getDisplayResRatio(dpData.actual_dp_w);
            if(ratio > mfDpResRatio){
                mfDpResRatio = ratio;
                for(int i = 0; i < marWDisplayView.size(); i++) {
                    CWDisplayView dpView = marWDisplayView.get(i);
                    if(dpView != null) dpView.applyDisplayResRatio(mfDpResRatio);
                }
            }
            int left = 200;
            int top = 200;
            if(marWDisplayView.size() > 0){
                CWDisplayView dpView = marWDisplayView.get(marWDisplayView.size() - 1);
                if(dpView != null){
                    left = dpView.getDisplayWidth() + dpView.getDisplayPosX();
                    top = dpView.getDisplayPosY();
                }
            }
            // Uses the same zoom growth as loading, measured before the new view exists.
            int w0 = mnDeviceWidth;
            int h0 = mnDeviceHeight - mnTitleHeight;
            float ratioX = mfScreenZoomX;
            float ratioY = mfScreenZoomY;
            int mgrR = 212;
            int mgrB = Math.round(246.0f * (float) mDensityDpi / 160.0f);
            if( (getDisplayRight() + mgrR) > Math.round(w0 * ratioX) )
                mfScreenZoomX = Math.round((float)getDisplayRight() / (float)w0 ) + 1.0f;
            if( (getDisplayBottom() + mgrB) > Math.round(h0 * ratioY) )
                mfScreenZoomY = Math.round((float)getDisplayBottom() / (float)h0 ) + 1.0f;
            if(ratioX != mfScreenZoomX || ratioY != mfScreenZoomY) {
                FrameLayout.LayoutParams fLoParams = (FrameLayout.LayoutParams) mfloScreen.getLayoutParams();
                fLoParams.width = mnDeviceWidth * (int) mfScreenZoomX;
                fLoParams.height = mnDeviceHeight * (int) mfScreenZoomY;
                mfloScreen.setLayoutParams(fLoParams);
            }
            // Only the position is set on the fresh matrix; its other fields keep their defaults.
            CWDisplayMatrix dpMatrix = new CWDisplayMatrix();
            dpMatrix.mfPosX = left;
            dpMatrix.mfPosY = top;
            CWDisplayView dpView = new CWDisplayView(getApplicationContext(), dpData, dpMatrix, mfDpResRatio, marWDisplayView.size());
            mfloScreen.addView(dpView);
            marWDisplayView.add(dpView);
            mNeedSave = true;
        }
    }

    /**
     * Nudges the focused display. Each argument is a unit direction multiplied by the magnitude,
     * so left with magnitude 3 sends (3, 0, 0, 0). Nothing happens without a focused display.
     */
    private void onDisplayMove(float l, float r, float t, float b){
        if(mFocusedDpView != null) {
            float mag = mCWMagnitudeView.getPos();
            mFocusedDpView.onDisplayMove(l * mag, r * mag, t * mag, b * mag);
            mNeedSave = true;
        }
    }

    /**
     * Rotation works the same way: the argument that is 1 becomes the magnitude and the other
     * stays 0.
     */
    private void onDisplayRotate(float ccw, float cw){
        if(mFocusedDpView != null) {
            float mag = mCWMagnitudeView.getPos();
            mFocusedDpView.onDisplayRotate(ccw * mag, cw * mag);
            mNeedSave = true;
        }
    }

    /**
     * Leaves move mode: clears the focus and returns to normal mode and its panels.
     */
    private void __onDisplayDpMoveClose() {
        if(mFocusedDpView != null) {
            mFocusedDpView.setFocsuedDisplay(false);
            mFocusedDpView = null;
        }
        mnDpMode = DP_MODE_NORMAL;
        applyDisplayEditMode();
    }

    /**
     * Asks for confirmation before removing the focused display. The confirmation dialog is not
     * stored in mPopupDlg.
     */
    private void onDisplayDeletePoup() {
        releasePopupDlg();
        LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
        TextView tvTitle = (TextView) (loTitle.findViewById(R.id.popup_title));
        if (tvTitle != null) tvTitle.setText(R.string.connected_wall);
        LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
        TextView tvText = (TextView) (loBody.findViewById(R.id.popup_title));
        tvText.setText(R.string.msg_cw_dp_delete);
        new AlertDialog.Builder(this).setCustomTitle(loTitle).setView(loBody)
                .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        __onDisplayDelete();
                    }
                }).setNegativeButton(getResources().getString(R.string.popup_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    /**
     * Removes the focused view from the list and from the frame, then renumbers the remaining
     * views so each index equals its list position again, as it did when the views were created.
     */
    private void __onDisplayDelete() {
        if(mFocusedDpView != null) {
            CWDisplayView dpView;
            for (int i = 0; i < marWDisplayView.size(); i++) {
                dpView = marWDisplayView.get(i);
                if( (dpView != null) && (dpView == mFocusedDpView) ) {
                    marWDisplayView.remove(i);
                    mfloScreen.removeView(dpView);
                    break;
                }
            }
            for (int i = 0; i < marWDisplayView.size(); i++) {
                dpView = marWDisplayView.get(i);
                if(dpView != null)
                    dpView.setDisplayIndex(i);
            }
            mNeedSave = true;
        }
    }

    /**
     * Toggles fine movement in the magnitude control and switches the checkbox look of its button.
     */
    private void onDisplayDetailedMove() {
        mbDetailedMove = !mbDetailedMove;
        mBtnDetailedMove.setBackgroundResource(mbDetailedMove ? R.drawable.check_box_s : R.drawable.check_box_n);
        mCWMagnitudeView.setDetailedMove(mbDetailedMove);
    }

    /**
     * Requests the device mapping. If the shared socket is ready, the command goes out now through
     * MSG_SOCKET_PENDING_JOB; if a thread had to be started, onReady posts the same message once
     * it connects.
     */
    private void onDisplayMapping() {
        mnSocketWaitMode = SOCKET_OFF_DISPLAY_MAPPING_WAIT;
        m_BusyUiHandler.sendEmptyMessage(BUSY_UI_START);
        if(startSocketThread())
            mSocketHandler.sendEmptyMessage(MSG_SOCKET_PENDING_JOB);
    }

    /**
     * Reads the mapping from the download folder, sorts it and, if it has entries, enters mapping
     * mode with a new picker that replaces any earlier one. Missing or empty data leaves the mode
     * unchanged.
     */
    private void __loadDeviceMapping() {
        String path = msdCardPath + "/YouFrameDevice/TemplateDownload/";
        path += "cw_device_mapping.xml";
        if(YouFrameUtils.FileExists(path)) {
            ConnectedWallParser parser = new ConnectedWallParser();
            if(parser.parse(path)){
                ArrayList<CWDisplayMatrix> arCWDisplayMatrix = parser.getCWDisplayMatrixArray();
                if(arCWDisplayMatrix != null && arCWDisplayMatrix.size() != 0){
                    Collections.sort(arCWDisplayMatrix);
                    mfloDpMappingBtns.removeAllViews();
                    mnDpMode = DP_MODE_MAPPING;
                    applyDisplayEditMode();
                    mCWDisplayMapping = new CWDisplayMapping(this, arCWDisplayMatrix, mDensityDpi, m_BusyUiHandler);
                    mfloDpMappingBtns.addView(mCWDisplayMapping);
                }
            }
        }
    }

    /**
     * Called on a tap in mapping mode. The tapped display takes the picker's selected matrix, if
     * one is selected.
     */
    private void __applyDisplayMapping(){
        if(mDraggingDpView != null && mCWDisplayMapping != null) {
            CWDisplayMatrix dpMatrix = mCWDisplayMapping.getSelectedDpMatrix();
            if(dpMatrix != null) {
                mDraggingDpView.applyDisplayMapping(dpMatrix);
                mNeedSave = true;
            }
        }
    }

    /**
     * Local only: closing mapping mode sends no device command.
     */
    private void __onDisplayMappingClose(){
        mnDpMode = DP_MODE_NORMAL;
        applyDisplayEditMode();
    }

    /**
     * mbPreViewRequesting blocks a second preview request until completion, a connection retry or
     * a transfer failure clears it. mbPreviewShowing tells onDestroy that a preview still has to
     * be closed.
     */
    private boolean mbPreViewRequesting = false;
    private boolean mbPreviewShowing = false;
    /**
     * Sends the current layout as a preview. Repeated taps while the request is waiting are
     * ignored.
     */
    private void onDisplayPreview() {
        if(!mbPreViewRequesting){
            mbPreViewRequesting = true;
            mnSocketWaitMode = SOCKET_OFF_DISPLAY_PREVIEW_WAIT;
            m_BusyUiHandler.sendEmptyMessage(BUSY_UI_START);
            if(startSocketThread())
                mSocketHandler.sendEmptyMessage(MSG_SOCKET_PENDING_JOB);
        }
    }

    /**
     * Runs after the device acknowledges the preview, switching to the preview panels.
     */
    private void __onDisplayPreviewStarted() {
        mnDpMode = DP_MODE_PREVIEW;
        applyDisplayEditMode();
    }

    /**
     * Returns the UI to normal at once and hides the preview grid, then sends the close command.
     * mbPreviewShowing is cleared only when the acknowledgement arrives.
     */
    private void __onDisplayPreviewClose() {
        mnDpMode = DP_MODE_NORMAL;
        applyDisplayEditMode();
        mivPreviewGrid.setVisibility(View.INVISIBLE);
        mnSocketWaitMode = SOCKET_OFF_DISPLAY_PREVIEW_OFF;
        m_BusyUiHandler.sendEmptyMessage(BUSY_UI_START);
        if(startSocketThread())
            mSocketHandler.sendEmptyMessage(MSG_SOCKET_PENDING_JOB);
    }

////-----------------------------------------socket------------------------------------------////////////

    private SocketClientThread mSocketThread = null;
    /**
     * Callback object given to the shared thread. It is kept so that onResume can register it
     * again.
     */
    private SocketCallback mSocketCB = null;
    /**
     * Readiness of the shared socket as last seen by this activity. It is also published through
     * SocketClientThread.setSocketReady.
     */
    private boolean mSocketReady = false;
    private boolean mbSmoothClosed = false; // for disconnection event
    /**
     * Set to 1 by a type 5 notification. It makes popupTransferFail show the transfer-manager
     * message.
     */
    private int mnTransferSocketManagerErr = 0;
    /**
     * Request currently in flight. doSocketPendingJob sends by this value, and onReturnValue and
     * doCompleteSocketJob match replies against it.
     */
    private int mnSocketWaitMode = SOCKET_OFF_NONE;
    /**
     * Server address and port used when a new thread is created. They are taken from a connected
     * thread and saved, and reset to empty and 0 after an error.
     */
    private String msIPAddress = "";
    private int mnPort = 0;
    private boolean mbNetErrorClose = false;
    private boolean mbStepProgMode = false;
    private int mnLastProgIdx = -1;
    private int mnCurProgIdx = 0;

    /**
     * Main-thread dispatcher for the socket events that SocketCallback posts. Its codes are
     * separate from m_BusyUiHandler's even where the values repeat. While paused, every message
     * except MSG_POPUP_CONNECT_RETRY is dropped, and each popup case closes the busy overlay
     * first.
     */
    private Handler mSocketHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if((mStopThread ==  false || msg.what == MSG_POPUP_CONNECT_RETRY)) {
                if (msg.what == MSG_SOCKET_PENDING_JOB) {
                    doSocketPendingJob();
                } else if (msg.what == MSG_SOCKET_COMPLETE_JOB) {
                    doCompleteSocketJob();
                } else if (msg.what == MSG_POPUP_CONNECT_RETRY) {
                    m_BusyUiHandler.sendEmptyMessage(BUSY_UI_FINISH);
                    mbPreViewRequesting = false;
                    popNetworkConnectDlg();
                } else if (msg.what == MSG_POPUP_EXISTING_CLIENT) {
                    m_BusyUiHandler.sendEmptyMessage(BUSY_UI_FINISH);
                    popExistingClientDlg();
                } else if (msg.what == MSG_POPUP_VIEWER_UPDATE) {
                    m_BusyUiHandler.sendEmptyMessage(BUSY_UI_FINISH);
                    popViewerUpdate();
                } else if (msg.what == MSG_POPUP_TRANSFER_FAIL) {
                    m_BusyUiHandler.sendEmptyMessage(BUSY_UI_FINISH);
                    popupTransferFail();
                } else if (msg.what == MSG_SOCKET_REQ_PASSWORD) {
                    m_BusyUiHandler.sendEmptyMessage(BUSY_UI_FINISH);
                    popDevicePassword();
                }
            }
        }
    };

    /**
     * Stops the thread and clears the process-wide default thread and ready flag, so the next
     * startSocketThread creates a new connection.
     */
    private void releaseSocketThread() {
        if(mSocketThread != null)
            mSocketThread.TerminateThread();
        mSocketThread = null;
        mSocketCB = null;
        mSocketReady = false;
        SocketClientThread.setDefaultSocketThread(mSocketThread);
        SocketClientThread.setSocketReady(mSocketReady);
    }

    /**
     * Returns true only when an existing shared thread has finished its ready check, meaning the
     * caller can send now. A missing thread is created, started and shared, and false is returned;
     * its onReady callback later posts MSG_SOCKET_PENDING_JOB.
     */
    private boolean startSocketThread(){
        if(mSocketCB == null)
            mSocketCB = new SocketCallback();
        mSocketThread = SocketClientThread.getDefaultSocketThread();
        if(mSocketThread == null) {
            mSocketThread = new SocketClientThread(getApplicationContext(), msIPAddress, mnPort);
            mSocketThread.setCallBack(mSocketCB);
            mSocketThread.start();
            SocketClientThread.setDefaultSocketThread(mSocketThread);
            return false;
        }
        else {
            mSocketThread.setCallBack(mSocketCB);
            mSocketReady = mSocketThread.getSocketReadyInitCheckingFinished();
            return mSocketReady;
        }
    }

    /**
     * Saves the server endpoint in the same preference file that onCreate reads.
     */
    private void saveServerInfo() {
        SharedPreferences pref = getSharedPreferences("YouFrameEditor", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ServerIp", msIPAddress);
        editor.putInt("ServerPort", mnPort);
        editor.commit();
    }

    /**
     * Sends the command for the current wait mode, first marking the socket as used by this
     * activity. The preview case builds XML_PREVIEW here, which also computes the scene and shows
     * the preview grid.
     */
    private void doSocketPendingJob() {
        if(mnSocketWaitMode == SOCKET_OFF_NONE || mSocketThread == null)
            return;
        if(mnSocketWaitMode == SOCKET_OFF_DISPLAY_MAPPING_WAIT){
            mSocketThread.setUsingSocketInActivity(true);
            mSocketThread.setThreadState(CommandType.COMMAND_CW_REQUEST_DEVICE_MAPPING, null, null);
        }
        else if(mnSocketWaitMode == SOCKET_OFF_DISPLAY_PREVIEW_WAIT){
            mSocketThread.setUsingSocketInActivity(true);
            mSocketThread.setThreadState(CommandType.COMMAND_CW_SEND_PREVIEW, __getConnectedWallXmlString(XML_PREVIEW), null);
        }
        else if(mnSocketWaitMode == SOCKET_OFF_DISPLAY_PREVIEW_OFF){
            mSocketThread.setUsingSocketInActivity(true);
            mSocketThread.setThreadState(CommandType.COMMAND_CW_CLOSE_PREVIEW, null, null);
        }
    }

    /**
     * Handles a matched acknowledgement: releases the activity's claim on the socket, closes the
     * busy overlay, and then loads the mapping, enters preview mode or marks the preview closed,
     * depending on the wait mode.
     */
    private void doCompleteSocketJob() {
        if (mSocketThread != null)
            mSocketThread.setUsingSocketInActivity(false);
        if(mnSocketWaitMode == SOCKET_OFF_DISPLAY_MAPPING_WAIT){
            m_BusyUiHandler.sendEmptyMessage(BUSY_UI_FINISH);
            __loadDeviceMapping();
        }
        else if(mnSocketWaitMode == SOCKET_OFF_DISPLAY_PREVIEW_WAIT){
            m_BusyUiHandler.sendEmptyMessage(BUSY_UI_FINISH);
            mbPreViewRequesting = false;
            mbPreviewShowing = true;
            __onDisplayPreviewStarted();
        }
        else if(mnSocketWaitMode == SOCKET_OFF_DISPLAY_PREVIEW_OFF){
            m_BusyUiHandler.sendEmptyMessage(BUSY_UI_FINISH);
            mbPreViewRequesting = false;
            mbPreviewShowing = false;
        }
    }

    /**
     * Shown after a connection error. OK only closes the dialog; the other button opens the device
     * selection screen for a result.
     */
    public void popNetworkConnectDlg(){
        LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
        TextView tvTitle = (TextView)(loTitle.findViewById(R.id.popup_title));
        if(tvTitle != null) tvTitle.setText(R.string.popup_yf_connection);
        LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
        TextView tvText = (TextView)(loBody.findViewById(R.id.popup_title));
        if(tvText != null) tvText.setText(R.string.popup_wifi_text);
        new AlertDialog.Builder(this).setCustomTitle(loTitle).setView(loBody)
                .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).setNegativeButton(getResources().getString(R.string.popup_sel_youframe), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(getBaseContext(), YouFrameSelectActivity.class);
                startActivityForResult(intent, REQUEST_SETUP_CONNECTION);
                overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
            }
        }).show();
    }

    /**
     * Another client is connected. OK asks the server to disconnect it, and Cancel drops this
     * connection instead.
     */
    public void popExistingClientDlg(){
        LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
        TextView tvTitle = (TextView)(loTitle.findViewById(R.id.popup_title));
        if(tvTitle != null) tvTitle.setText(R.string.popup_yf_connection);
        LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
        TextView tvText = (TextView)(loBody.findViewById(R.id.popup_title));
        if(tvText != null) tvText.setText(R.string.popup_exist_msg);
        new AlertDialog.Builder(this).setCustomTitle(loTitle).setView(loBody)
                .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(mSocketThread != null) {
                            m_BusyUiHandler.sendEmptyMessage(BUSY_UI_START);
                            mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_OTHER_CLIENT_DISCONNECT, null, null);
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.popup_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {releaseSocketThread();}
        }).show();
    }

    /**
     * Shows the update text supplied by the socket thread. The dialog only informs and triggers
     * nothing.
     */
    public void popViewerUpdate(){
        LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
        TextView tvTitle = (TextView)(loTitle.findViewById(R.id.popup_title));
        if(tvTitle != null) tvTitle.setText(R.string.yf_viewer_update);
        LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
        TextView tvText = (TextView)(loBody.findViewById(R.id.popup_title));
        if(tvText != null) tvText.setText(mSocketThread.getViewerUpdateMsg());
        new AlertDialog.Builder(this).setCustomTitle(loTitle).setView(loBody)
                .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    /**
     * Asks for the device password. A non-empty entry is stored under a key built from the
     * LastPasswordQuery preference, and a password check is requested. An empty entry or Cancel
     * releases the socket thread.
     */
    public void popDevicePassword(){
        releasePopupDlg();
        LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
        TextView tvTitle = (TextView)(loTitle.findViewById(R.id.popup_title));
        if(tvTitle != null) tvTitle.setText(R.string.password);
        mloPopupEdit = (LinearLayout) View.inflate(this, R.layout.popup_body_edit, null);
        final EditText edName = (EditText) mloPopupEdit.findViewById(R.id.popup_edit);
        if(edName != null) {
            edName.setHint(getResources().getString(R.string.type_password));
            edName.setText("");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(loTitle);
        builder.setView(mloPopupEdit);
        builder.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String password = null;
                if(edName != null)
                    password = edName.getText().toString();
                releasePopupDlg();
                if(mSocketThread != null && password != null && password.length() > 0) {
                    SharedPreferences pref = getSharedPreferences("YouFrameEditor", Activity.MODE_PRIVATE);
                    String query = pref.getString("LastPasswordQuery", "");
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("Password_" + query, password);
                    editor.commit();
                    m_BusyUiHandler.sendEmptyMessage(BUSY_UI_START);
                    mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_PASSWORD_CHECK, null, null);
                }
                else
                    releaseSocketThread();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                releasePopupDlg();
                releaseSocketThread();
            }
        });
        mPopupDlg = builder.create();
        mPopupDlg.show();

    }

    /**
     * Reports a failed exchange. A last fail code of 7 shows as (7), or as (1007) when the link
     * was closed smoothly; with no thread the code starts at -1. A transfer-manager error instead
     * shows that manager's last error as four hex digits.
     */
    public void popupTransferFail() {
        if(mSocketThread != null)
            mSocketThread.setUsingSocketInActivity(false);
        LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
        TextView tvTitle = (TextView) (loTitle.findViewById(R.id.popup_title));
        if (tvTitle != null) tvTitle.setText(R.string.slide_transfer);
        LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
        TextView tvText = (TextView) (loBody.findViewById(R.id.popup_title));
        if (tvText != null) {
            String msg;
            if(mnTransferSocketManagerErr != 0) {
                msg = getString(R.string.file_transfer_fail_msg);
                msg += " (" + String.format("0x%04x", TransferSocketManager.getInstance().getLastError()) + ")";
            }
            else {
                int errcode = -1;
                if (mSocketThread != null)
                    errcode = mSocketThread.getLastFailCode();
                if (mbSmoothClosed)
                    errcode += 1000;
                msg = getString(R.string.slide_transfer_fail_msg) + " (" + errcode + ")";
            }
            tvText.setText(msg);
        }
        new AlertDialog.Builder(this).setCustomTitle(loTitle).setView(loBody)
                .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // OK after a smooth close drops the thread so that the next request
                        // reconnects. The preview guard is cleared unless mbStepProgMode is set.
                        if (mbSmoothClosed) releaseSocketThread();
                        if(!mbStepProgMode) mbPreViewRequesting = false;
                    }
                }).show();
    }

    /**
     * Bridges socket-thread events to this activity by posting messages to mSocketHandler, so the
     * dialogs and UI work run from the main message queue.
     */
    private class SocketCallback implements SocketClientThread.CallBack {
        @Override
        public void onPopupNotify(int nType) {
            // Notification types map to popups: 0 for an existing client, 1 for a viewer update, 6
            // for a password, 2 and 3 for a transfer failure (3 marks a smooth close), and 5 for a
            // transfer-manager failure. Other values are ignored.
            if(nType == 0)
                mSocketHandler.sendEmptyMessage(MSG_POPUP_EXISTING_CLIENT);
            else if(nType == 1)
                mSocketHandler.sendEmptyMessage(MSG_POPUP_VIEWER_UPDATE);
            else if(nType == 6)
                mSocketHandler.sendEmptyMessage(MSG_SOCKET_REQ_PASSWORD);
            else if(nType == 2) {
                mbSmoothClosed = false;
                mSocketHandler.sendEmptyMessage(MSG_POPUP_TRANSFER_FAIL);
            }
            else if(nType == 3) {
                mbSmoothClosed = true;
                mSocketHandler.sendEmptyMessage(MSG_POPUP_TRANSFER_FAIL);
            }
            else if(nType == 5) {
                mnTransferSocketManagerErr = 1;
                mSocketHandler.sendEmptyMessage(MSG_POPUP_TRANSFER_FAIL);
            }
        }

        /**
         * Connection established: publishes readiness, remembers and saves the endpoint, then
         * sends whatever request was waiting.
         */
        @Override
        public void onReady() {
            mSocketReady = true;
            SocketClientThread.setSocketReady(mSocketReady);
            msIPAddress = mSocketThread.getServerIpAddress();
            mnPort = mSocketThread.getServerPort();
            saveServerInfo();
            mSocketHandler.sendEmptyMessage(MSG_SOCKET_PENDING_JOB);
        }

        /**
         * Any error tears the thread down, forgets the endpoint and offers the connection dialog.
         */
        @Override
        public void onErrorOccur(int nErrorCode) {
            releaseSocketThread();
            msIPAddress = "";
            mnPort = 0;
            saveServerInfo();
            mSocketHandler.sendEmptyMessage(MSG_POPUP_CONNECT_RETRY);
        }

        @Override
        public void onUploadProgress(int nCount, int nTotCount) {}

        @Override
        public void onDownloadProgress(int nCount, int nTotCount) {}

        @Override
        public void onTransmissionComplete() {}

        @Override
        public void onAllTransmissionComplete() {}

        /**
         * Returns true when the reply belongs to this screen. A screen-switch end sends the
         * pending job again. An acknowledgement completes the job only when it matches
         * mnSocketWaitMode, so replies for another mode are returned as unhandled.
         */
        @Override
        public boolean onReturnValue(int nCommnd, Object objReturn) {
            boolean bHandled = true;
            if (nCommnd == CommandType.COMMAND_SERVER_SCREEN_SWITCHING_END) {
                DebugLog.ilog("onReturnValue() COMMAND_SERVER_SCREEN_SWITCHING_END !!!!");
                mSocketHandler.sendEmptyMessage(MSG_SOCKET_PENDING_JOB);
            }
            else if (mnSocketWaitMode == SOCKET_OFF_DISPLAY_MAPPING_WAIT && nCommnd == CommandType.COMMAND_CW_RESPONSE_DEVICE_MAPPING)
                mSocketHandler.sendEmptyMessage(MSG_SOCKET_COMPLETE_JOB);
            else if (mnSocketWaitMode == SOCKET_OFF_DISPLAY_PREVIEW_WAIT && nCommnd == CommandType.COMMAND_CW_SEND_PREVIEW_ACK)
                mSocketHandler.sendEmptyMessage(MSG_SOCKET_COMPLETE_JOB);
            else if (mnSocketWaitMode == SOCKET_OFF_DISPLAY_PREVIEW_OFF && nCommnd == CommandType.COMMAND_CW_CLOSE_PREVIEW_ACK)
                mSocketHandler.sendEmptyMessage(MSG_SOCKET_COMPLETE_JOB);
            else
                bHandled = false;
            return bHandled;
        }
    }


////-----------------------------------------google sheet------------------------------------------////////////


    private String mGoogleSheetId = null;
    /**
     * Working copy of the sheet id while the sheet dialog is open. Only OK commits it to
     * mGoogleSheetId.
     */
    private String mGoogleSheetIdTmp = null;
    private String mGoogleSheetName = null;
    /**
     * Name label of the open sheet dialog, filled in when the asynchronous title lookup answers.
     */
    private TextView mtvSheetName = null;
    private ChoiceItemsAdapter mGSheetAdapter = null;

    private void onGoogleSheetOption() {
        popupGoogleSheetSelect();
    }

    /**
     * Handles the title lookup reply: closes the busy overlay and shows the sheet title, or on
     * failure clears the title and shows a toast.
     */
    private void onGoogleSheetMessage(int msg) {
        if (msg == MSG_GET_TEMPLATE_TITLE_FAIL) {
            if(mBusyUiDlg != null){
                mBusyUiDlg.dismiss();
                mBusyUiDlg = null;
            }
            mGoogleSheetName = "";
            if(mtvSheetName != null)
                mtvSheetName.setText(mGoogleSheetName);
            Toast.makeText(getApplicationContext(), getString(R.string.msg_fail_get_google_sheet_title), Toast.LENGTH_SHORT).show();
        } else if (msg == MSG_GET_TEMPLATE_TITLE_OK) {
            if(mBusyUiDlg != null){
                mBusyUiDlg.dismiss();
                mBusyUiDlg = null;
            }
            mGoogleSheetName = GoogleSheetManager.getInstance().getSheetTitle();
            if(mtvSheetName != null)
                mtvSheetName.setText(mGoogleSheetName);
        }
    }

    /**
     * Lets the user enable a template sheet and take its id from the clipboard. The compact layout
     * is used when the device height is under 500 px. Title lookups run asynchronously and answer
     * through m_BusyUiHandler codes 3014 and 3015.
     */
    private void popupGoogleSheetSelect() {
        int nStyle;
        boolean bSmall;
        if(mnDeviceHeight < 500) {
            bSmall = true;
            nStyle = R.layout.popup_google_sheet_opt_s;
        }
        else {
            bSmall = false;
            nStyle = R.layout.popup_google_sheet_opt;
        }

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            builder = new AlertDialog.Builder(this);
        else
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title2, null);
        TextView tvTitle = (TextView) (loTitle.findViewById(R.id.popup_title));
        if (tvTitle != null) {
            tvTitle.setText(R.string.template_sheet);
            tvTitle.setTextColor(0xFF34B4E3);
        }
        builder.setCustomTitle(loTitle);
        mGoogleSheetIdTmp = mGoogleSheetId;
        if(mGoogleSheetIdTmp == null)
            mGoogleSheetIdTmp = "";
        LinearLayout loBody = (LinearLayout) View.inflate(this, nStyle, null);
        mtvSheetName = (TextView)loBody.findViewById(R.id.tmplt_sheet_name_title);
        final TextView tvSheetId = (TextView)loBody.findViewById(R.id.tmplt_sheet_id_title);
        final CheckBox chkShow = (CheckBox)loBody.findViewById(R.id.use_tmplt_sheet_check);
        // An existing id starts a title lookup right away so the name field fills in.
        if(!YouFrameUtils.isEmpty(mGoogleSheetIdTmp)) {
            m_BusyUiHandler.sendEmptyMessage(BUSY_UI_START);
            GoogleSheetManager.getInstance().setNotifyHandler(m_BusyUiHandler);
            GoogleSheetManager.getInstance().startGetGoogleSheetTitle(mGoogleSheetIdTmp);
        }
        mtvSheetName.setSingleLine(true);
        mtvSheetName.setEllipsize(TextUtils.TruncateAt.END);
        mtvSheetName.setClickable(true);
        mtvSheetName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the name or the id opens the sheet in a viewer, but only while the
                // checkbox is on and an id exists.
                if(chkShow.isChecked() && !YouFrameUtils.isEmpty(mGoogleSheetIdTmp)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://drive.google.com/open?id=" + mGoogleSheetIdTmp)));
                    overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
                }
            }
        });
        tvSheetId.setText(mGoogleSheetIdTmp);
        tvSheetId.setSingleLine(true);
        tvSheetId.setEllipsize(TextUtils.TruncateAt.END);
        tvSheetId.setClickable(true);
        tvSheetId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chkShow.isChecked() && !YouFrameUtils.isEmpty(mGoogleSheetIdTmp)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://drive.google.com/open?id=" + mGoogleSheetIdTmp)));
                    overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
                }
            }
        });
        // Uses the platform's holo checkbox drawable, looked up by name in the system resources.
        int id = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
        chkShow.setButtonDrawable(id);
        chkShow.setChecked(!YouFrameUtils.isEmpty(mGoogleSheetIdTmp));
        LinearLayout lLayout = (LinearLayout)loBody.findViewById(R.id.use_tmplt_sheet);
        lLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row flips the checkbox. Checked shows the last fetched name and the
                // saved id; unchecked blanks both.
                boolean bChecked = chkShow.isChecked() ? false : true ;
                chkShow.setChecked(bChecked);
                mtvSheetName.setText(bChecked ? mGoogleSheetName : "");
                tvSheetId.setText(bChecked ? mGoogleSheetId : "");
            }
        });
        int cnt = 0;
        ArrayList<String> arTemplate = new ArrayList<String>();
        // The list has a single entry, which reads a drive id from the clipboard.
        arTemplate.add(cnt++, getString(R.string.clipboard_data));
        int nSel = -1;
        mGSheetAdapter = new ChoiceItemsAdapter(this.getApplicationContext(), arTemplate, false);
        mGSheetAdapter.setTitleFontSizeSp(bSmall ? 16 : 18);
        mGSheetAdapter.setSelectedIdx(nSel);
        ListView listView = (ListView) loBody.findViewById(R.id.sheet_list);
        listView.setAdapter(mGSheetAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mGSheetAdapter.setSelectedIdx(position);
                mGSheetAdapter.notifyDataSetChanged();
                String sheetId;
                // parseDriveId extracts the id from the clipboard text. When an id is found, it
                // becomes the working id, the box is checked and a title lookup starts; otherwise
                // nothing changes.
                sheetId = GoogleSheetManager.parseDriveId(getClipBoardText());
                if(!YouFrameUtils.isEmpty(sheetId)){
                    mGoogleSheetIdTmp = sheetId;
                    if(!chkShow.isChecked()) chkShow.setChecked(true);
                    tvSheetId.setText(mGoogleSheetIdTmp);
                    m_BusyUiHandler.sendEmptyMessage(BUSY_UI_START);
                    GoogleSheetManager.getInstance().setNotifyHandler(m_BusyUiHandler);
                    GoogleSheetManager.getInstance().startGetGoogleSheetTitle(mGoogleSheetIdTmp);
                }
            }
        });
        builder.setView(loBody);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Unchecked commits an empty id, which removes the sheet from the saved slide. Any
                // change marks the slide as unsaved.
                String s = chkShow.isChecked() ? mGoogleSheetIdTmp : "";
                if(s != null && !s.equals(mGoogleSheetId)) {
                    mGoogleSheetId	= s	;
                    mNeedSave = true;
                }
                mGSheetAdapter = null;
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mGSheetAdapter = null;
            }
        });
        // Kept in mPopupOptDlg, separate from mPopupDlg, so releasePopupDlg does not close it.
        mPopupOptDlg = builder.create();
        mPopupOptDlg.show();
    }

    /**
     * Returns the first clipboard item's text when the primary clip is plain text. Returns null
     * when the clipboard is empty or holds another type, or when reading throws, for example for
     * an item without text.
     */
    private String getClipBoardText(){
        String pasteData = null;
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
                if(!clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
                    return null;
                else{
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    pasteData = item.getText().toString();
                }
            }
        } catch (Exception e) {
            DebugLog.elog("getClipBoardText()" + e.toString());
            pasteData = null;
        }
        return pasteData;
    }


////-----------------------------------------google drive------------------------------------------////////////


    private String mGmailAccount = null;
    /**
     * Saved folder id and name, kept as a pair. The Tmp fields hold the user's choice while the
     * folder dialogs are open.
     */
    private String mGoogleFodlerId = null;
    private String mGoogleFodlerName = null;
    private String mGoogleFodlerIdTmp = null;
    private String mGoogleFodlerNameTmp = null;
    /**
     * Adapter of the open folder list, refreshed when a new listing arrives.
     */
    private IDSelectAdapter mIDSelectAdapter = null;
    /**
     * OK button of the folder list dialog, enabled only away from the root.
     */
    private Button mButtonOk = null;

    /**
     * True only when Play services report SUCCESS. A user-recoverable error shows the library's
     * fix dialog, and any other failure shows a toast.
     */
    private boolean isGooglePlayServicesAvailable() {
        boolean bRet = false;
        int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode))
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        else if (connectionStatusCode != ConnectionResult.SUCCESS)
            Toast.makeText(getApplicationContext(), getString(R.string.msg_google_play_service), Toast.LENGTH_LONG).show();
        else
            bRet = true;
        return bRet;
    }

    /**
     * Shown through runOnUiThread, so it can be called from any thread. Results come back with
     * REQUEST_GOOGLE_PLAY_SERVICES.
     */
    private void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                        connectionStatusCode,
                        ConnectedWallActivity.this,
                        REQUEST_GOOGLE_PLAY_SERVICES);
                dialog.show();
            }
        });
    }

    /**
     * Shows the folder setting. With bInit the working copy is taken from the saved pair, and when
     * no folder is saved the account picker opens instead. It is called with false after a new
     * folder has been granted, to show that working copy.
     */
    private void popupGoogleDriveFolder(boolean bInit){
        if(bInit){
            mGoogleFodlerIdTmp = mGoogleFodlerId;
            mGoogleFodlerNameTmp = mGoogleFodlerName;
            if(YouFrameUtils.isEmpty(mGoogleFodlerIdTmp)) {
                popUpGmailIdDlg();
                return;
            }
        }

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            builder = new AlertDialog.Builder(this);
        else
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title2, null);
        TextView tvTitle = (TextView) (loTitle.findViewById(R.id.popup_title));
        if (tvTitle != null) {
            tvTitle.setText(R.string.google_drive);
            tvTitle.setTextColor(0xFF34B4E3);
        }
        builder.setCustomTitle(loTitle);

        if(mGoogleFodlerIdTmp == null) mGoogleFodlerIdTmp = "";
        LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_google_folder_id, null);
        TextView tvFolderName = (TextView)loBody.findViewById(R.id.tmplt_sheet_name_title);
        tvFolderName.setSingleLine(true);
        tvFolderName.setEllipsize(TextUtils.TruncateAt.END);
        tvFolderName.setClickable(true);
        tvFolderName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!YouFrameUtils.isEmpty(mGoogleFodlerIdTmp)) {
                    // Tapping the name or the id opens the folder in a viewer when an id exists.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://drive.google.com/folderview?id=" + mGoogleFodlerIdTmp)));
                    overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
                }
            }
        });
        tvFolderName.setText(mGoogleFodlerNameTmp);
        TextView tvFolderId = (TextView) loBody.findViewById(R.id.tmplt_sheet_id_title);
        tvFolderId.setSingleLine(true);
        tvFolderId.setEllipsize(TextUtils.TruncateAt.END);
        tvFolderId.setClickable(true);
        tvFolderId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!YouFrameUtils.isEmpty(mGoogleFodlerIdTmp)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://drive.google.com/folderview?id=" + mGoogleFodlerIdTmp)));
                    overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
                }
            }
        });
        tvFolderId.setText(mGoogleFodlerIdTmp);
        builder.setView(loBody);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Commits only when the id and the name are both non-empty and both differ from
                // the saved pair; the slide is then marked as unsaved.
                if(!YouFrameUtils.isEmpty(mGoogleFodlerIdTmp)
                        && !mGoogleFodlerIdTmp.equals(mGoogleFodlerId)
                        && !YouFrameUtils.isEmpty(mGoogleFodlerNameTmp)
                        && !mGoogleFodlerNameTmp.equals(mGoogleFodlerName)){
                    mGoogleFodlerId	= mGoogleFodlerIdTmp	;
                    mGoogleFodlerName = mGoogleFodlerNameTmp ;
                    mNeedSave = true;
                }
            }
        });
        // The negative button starts picking a different folder, beginning with the account
        // choice.
        builder.setNegativeButton(getResources().getString(R.string.select_folder), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                popUpGmailIdDlg();
            }
        });
        mPopupDlg = builder.create();
        mPopupDlg.show();
    }

    /**
     * Lists the device's Google accounts plus a final add-account entry. Each tap dismisses the
     * dialog before acting.
     */
    private void popUpGmailIdDlg() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            builder = new AlertDialog.Builder(this);
        else
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
        TextView tvTitle = (TextView) (loTitle.findViewById(R.id.popup_title));
        if (tvTitle != null) tvTitle.setText(R.string.sel_account);
        builder.setCustomTitle(loTitle);
        LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_list, null);
        final ArrayList<String> arAccount = new ArrayList<String>();
        int nSel = -1;
        AccountManager manager = AccountManager.get(this);
        Account[] accounts = manager.getAccountsByType("com.google");
        if(accounts != null) {
            for (int i = 0; i < accounts.length; i++)
                arAccount.add(accounts[i].name);
        }
        arAccount.add(getString(R.string.add_new_account));
        CharSequence[] choiceList = arAccount.toArray(new CharSequence[arAccount.size()]);
        builder.setSingleChoiceItems(choiceList, nSel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(mPopupDlg != null) {
                    mPopupDlg.dismiss();
                    mPopupDlg = null;
                }
                // The last row opens the system add-account screen. NEW_TASK is cleared because an
                // activity started in a new task does not return a result to its caller.
                if (which == arAccount.size() - 1) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_ADD_ACCOUNT);
                    intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(intent, REQUEST_AUTHENTICATE);
                    overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
                }
                else if(which < arAccount.size()){
                    // Any other row switches the Drive account and lists the root folder. The
                    // result arrives as code 9041.
                    mGmailAccount = arAccount.get(which);
                    if(!YouFrameUtils.isEmpty(mGmailAccount)) {
                        m_BusyUiHandler.sendEmptyMessage(BUSY_UI_START);
                        GoogleDriveManager.getInstance().changeGoogleDriveAccount(mGmailAccount);
                        GoogleDriveManager.getInstance().startGetGoogleDriveFolderList("");
                    }
                }
            }
        });
        builder.setView(loBody);
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        mPopupDlg = builder.create();
        mPopupDlg.show();
    }

    /**
     * Browses Drive folders through GoogleDriveManager's live list. Tapping a folder descends and
     * fetches again; the back button climbs and is hidden at the root, where OK stays disabled. OK
     * requests a permission on the current folder, and success arrives as code 9045.
     */
    private void popUpGoogleDriveFolderListDlg() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            builder = new AlertDialog.Builder(this);
        else
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title_gd, null);
        final TextView tvTitle = (TextView)(loTitle.findViewById(R.id.popup_title));
        if (tvTitle != null) tvTitle.setText(GoogleDriveManager.getInstance().getCurrentFolderName());
        final Button btnGdBack = (Button)(loTitle.findViewById(R.id.btn_popup_gd_back));
        if(btnGdBack != null) btnGdBack.setVisibility(View.INVISIBLE);
        builder.setCustomTitle(loTitle);
        // The adapter wraps the manager's list object itself, so notifyDataSetChanged after a new
        // fetch shows the new folders.
        ArrayList<IDSelectData> arIdData = GoogleDriveManager.getInstance().marFolderData;
        mIDSelectAdapter = new IDSelectAdapter(this.getApplicationContext(), arIdData, DRIVE_FOLDER_SEL);
        builder.setSingleChoiceItems(mIDSelectAdapter, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                if(GoogleDriveManager.getInstance().prepareMoveToSubFolder(which)) {
                    if(tvTitle != null)
                        tvTitle.setText(GoogleDriveManager.getInstance().getCurrentFolderName());
                    if(btnGdBack != null) btnGdBack.setVisibility(View.VISIBLE);
                    if(btnGdBack != null) mButtonOk.setEnabled(true);
                    m_BusyUiHandler.sendEmptyMessage(BUSY_UI_START);
                    GoogleDriveManager.getInstance().startGetGoogleDriveFolderList();
                }
            }
        });
        if(btnGdBack != null) {
            btnGdBack.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP){
                        if(GoogleDriveManager.getInstance().prepareMoveToUpperFolder()) {
                            if (tvTitle != null)
                                tvTitle.setText(GoogleDriveManager.getInstance().getCurrentFolderName());
                            if (btnGdBack != null)
                                btnGdBack.setVisibility(GoogleDriveManager.getInstance().isMyDrive() ? View.INVISIBLE : View.VISIBLE);
                            if(btnGdBack != null) mButtonOk.setEnabled(!GoogleDriveManager.getInstance().isMyDrive());
                            m_BusyUiHandler.sendEmptyMessage(BUSY_UI_START);
                            GoogleDriveManager.getInstance().startGetGoogleDriveFolderList();
                        }
                    }
                    return false;
                }
            });
        }
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mGoogleFodlerIdTmp = GoogleDriveManager.getInstance().getCurrentFolderId();
                mGoogleFodlerNameTmp = GoogleDriveManager.getInstance().getCurrentFolderName();
                if(!YouFrameUtils.isEmpty(mGoogleFodlerIdTmp) && !YouFrameUtils.isEmpty(mGoogleFodlerNameTmp)) {
                    m_BusyUiHandler.sendEmptyMessage(BUSY_UI_START);
                    GoogleDriveManager.getInstance().startAddGoogleDriveFolderPermission(mGoogleFodlerIdTmp);
                }
                else
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_fail_get_gdfolder), Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}
        });
        mPopupDlg = builder.create();
        mPopupDlg.show();
        // Dialog buttons exist only after show(), so OK is fetched and disabled here; it starts
        // disabled because the dialog opens at the root.
        mButtonOk = mPopupDlg.getButton(AlertDialog.BUTTON_POSITIVE);
        mButtonOk.setEnabled(false);
    }

    /**
     * Dispatches Drive results; each case closes the busy overlay first. On 9041 an empty root
     * gives a toast, otherwise the open list refreshes when mbRootParesed is set, else the list
     * dialog opens. 9042: listing failure. 9043: Play services dialog. 9044: authorization screen.
     * 9045: folder setting reopens. 9046: permission failure.
     */
    private void onGoogleDriveMessage(int msg){
        if(msg == 9041) {
            m_BusyUiHandler.sendEmptyMessage(BUSY_UI_FINISH);
            if(GoogleDriveManager.getInstance().marFolderData.size() == 0 && GoogleDriveManager.getInstance().isMyDrive()) {
                Toast.makeText(getApplicationContext(), getString(R.string.msg_no_gdfolder), Toast.LENGTH_LONG).show();
            }
            else{
                if(GoogleDriveManager.getInstance().mbRootParesed)
                {
                    if(mIDSelectAdapter != null)
                        mIDSelectAdapter.notifyDataSetChanged();
                }
                else{
                    popUpGoogleDriveFolderListDlg();
                }
            }
        }
        else if(msg == 9042){
            m_BusyUiHandler.sendEmptyMessage(BUSY_UI_FINISH);
            Toast.makeText(getApplicationContext(), getString(R.string.msg_fail_get_gdfolder), Toast.LENGTH_LONG).show();
        }
        else if(msg == 9043){
            m_BusyUiHandler.sendEmptyMessage(BUSY_UI_FINISH);
            showGooglePlayServicesAvailabilityErrorDialog(GoogleDriveManager.getInstance().mnLastGpsAvailError);
        }
        else if(msg == 9044){
            m_BusyUiHandler.sendEmptyMessage(BUSY_UI_FINISH);
            startActivityForResult(GoogleDriveManager.getInstance().mIntentUserAuth, REQUEST_AUTHORIZATION);
        }
        else if(msg == 9045) {
            m_BusyUiHandler.sendEmptyMessage(BUSY_UI_FINISH);
            popupGoogleDriveFolder(false);
        }
        else if(msg == 9046) {
            m_BusyUiHandler.sendEmptyMessage(BUSY_UI_FINISH);
            Toast.makeText(getApplicationContext(), getString(R.string.msg_fail_gd_permission), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Sheet dialog, tracked apart from mPopupDlg.
     */
    private AlertDialog mPopupOptDlg = null;
    /**
     * Busy overlay created on BUSY_UI_START and dismissed by BUSY_UI_FINISH, onPause or the sheet
     * reply.
     */
    private TransparentProgressDlg mBusyUiDlg;

    /**
     * Codes for m_BusyUiHandler: overlay control, the delayed slide load and closing mapping mode.
     */
    private static final int BUSY_UI_START          = 1;
    private static final int BUSY_UI_FINISH         = 2;
    private static final int MSG_LOAD_CW_SLIDE      = 102;
    private static final int MSG_CLOSE_CW_MAPPING   = 103;
    private static final int DRIVE_FOLDER_SEL       = 226;

    /**
     * Codes for mSocketHandler only. They may equal m_BusyUiHandler codes without conflict because
     * each handler reads only its own messages.
     */
    private static final int MSG_SOCKET_PENDING_JOB         = 1;
    private static final int MSG_SOCKET_COMPLETE_JOB        = 9;
    private static final int MSG_POPUP_CONNECT_RETRY        = 10;
    private static final int MSG_POPUP_EXISTING_CLIENT      = 11;
    private static final int MSG_POPUP_VIEWER_UPDATE        = 12;
    private static final int MSG_POPUP_TRANSFER_FAIL        = 15;
    private static final int MSG_SOCKET_REQ_PASSWORD        = 17;

    /**
     * Sheet title replies, which fall inside the 3010 to 3019 range routed to
     * onGoogleSheetMessage.
     */
    private static final int MSG_GET_TEMPLATE_TITLE_OK      = 3015;
    private static final int MSG_GET_TEMPLATE_TITLE_FAIL    = 3014;

    /**
     * Base for actions on the saved-model list: base + 1 to base + 1000 delete a model, and base +
     * 1001 to base + 2000 edit one.
     */
    private static final int MSG_CW_SEL_DP_LALALAL          = 999;

    /**
     * Values of mnSocketWaitMode. SOCKET_OFF_NONE makes doSocketPendingJob send nothing.
     */
    private static final int SOCKET_OFF_NONE                     = 0;
    private static final int SOCKET_OFF_DISPLAY_MAPPING_WAIT     = 30;
    private static final int SOCKET_OFF_DISPLAY_PREVIEW_WAIT     = 31;
    private static final int SOCKET_OFF_DISPLAY_PREVIEW_OFF      = 32;

    /**
     * Request codes for activities started for a result.
     */
    private static final int REQUEST_AUTHENTICATE				= 2000;
    static final int REQUEST_AUTHORIZATION					    = 1001;
    static final int REQUEST_GOOGLE_PLAY_SERVICES				= 1002;
    static final int REQUEST_SETUP_CONNECTION				    = 1794;

    /**
     * Main-thread handler for UI work posted by this activity, the list adapter and the Google
     * managers. Besides the busy overlay, it loads the slide, closes mapping mode and routes code
     * ranges to the saved-list, sheet and Drive handling.
     */
    private Handler m_BusyUiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == BUSY_UI_START) {
                // Each START creates a new overlay and stores it in mBusyUiDlg. FINISH, onPause
                // and the sheet replies dismiss the stored overlay.
                mBusyUiDlg = TransparentProgressDlg.show(R.style.style_trans_prog_dlg, ConnectedWallActivity.this, "","", true, true, new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                    }
                });
            }
            else if(msg.what == BUSY_UI_FINISH) {
                if(mBusyUiDlg != null){
                    mBusyUiDlg.dismiss();
                    mBusyUiDlg = null;
                }
            }
            else if(msg.what == MSG_LOAD_CW_SLIDE) {
                // Runs shortly after onCreate: loads the slide, shows its name, draws the grid at
                // the loaded spacing and closes the overlay.
                loadConnectedWallSlide();
                mtvpTitle.setText(mSlideName);
                drawBgGrid();
                m_BusyUiHandler.sendEmptyMessage(BUSY_UI_FINISH);
            }
            else if(msg.what == MSG_CLOSE_CW_MAPPING){
                __onDisplayMappingClose();
            }
            else if(msg.what >= (MSG_CW_SEL_DP_LALALAL + 1) && msg.what <= (MSG_CW_SEL_DP_LALALAL + 1000)){
                final int idx = msg.what - (MSG_CW_SEL_DP_LALALAL + 1);
                if(idx < marDisplayDataSaved.size())
                    popUpDisplayDataDelete(idx);
            }
            else if(msg.what >= (MSG_CW_SEL_DP_LALALAL + 1001) && msg.what <= (MSG_CW_SEL_DP_LALALAL + 2000)){
                int idx = msg.what - (MSG_CW_SEL_DP_LALALAL + 1001);
                if(idx < marDisplayDataSaved.size()) {
                    CWDisplayData dpData = marDisplayDataSaved.get(idx);
                    if(dpData != null)
                        onDisplayAddEditPoup(dpData, false);
                }
            }
            else if(msg.what >= 3010 && msg.what < 3020){
                onGoogleSheetMessage(msg.what);
            }
            else if(msg.what >= 9000 && msg.what < 9999){
                onGoogleDriveMessage(msg.what);
            }
        }
    };
}
