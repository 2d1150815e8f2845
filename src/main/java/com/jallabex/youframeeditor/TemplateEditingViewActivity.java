/*
 * Loads a template's layout file and its editable item values on a background thread, then builds
 * a scaled copy of every item in one FrameLayout layer per z-order and walks the user through the
 * editable items one step at a time, with a zoom animation and a focus frame. Handler messages put
 * the work in order: m_BusyUiHandler runs the busy dialog and the first layout, mAniHandler runs
 * the shrink-then-expand step animation, and mSocketHandler turns socket-thread callbacks into
 * dialogs and progress. Tapping the focused item or the edit button opens a property screen for
 * that item's type. The returned data replaces the entry at mStepCnt, and the view at the same
 * index is rebuilt in its layer. mTmpltItemDataList, mViewObjectList and mLoParamsList are indexed
 * together, and mStepCnt points into all three. Saving writes the items as XML plus a thumbnail
 * under a template-id folder; previewing saves to the temp folder and uploads it through the
 * shared socket thread.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallabex.youframeeditor.controls.CalendarAgendaView;
import com.jallabex.youframeeditor.controls.ImageExView;
import com.jallabex.youframeeditor.controls.NewsItemView;
import com.jallabex.youframeeditor.controls.TextViewPlus;
import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.controls.WeatherTimeView;
import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.data.SlideTagData;
import com.jallabex.youframeeditor.data.TemplateBaseItemData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.data.TemplateImageExItemData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.parser.TemplateItemsXMLParser;
import com.jallabex.youframeeditor.parser.TemplateXMLParser;
import com.jallabex.youframeeditor.utils.YouFrameDefine;
import com.jallabex.youframeeditor.vgs5.R;
import java.util.ArrayList;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;
import com.jallabex.youframeeditor.controls.ChoiceItemsAdapter;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import java.util.Locale;
import com.jallabex.youframeeditor.data.SrcUrlItem;
import com.jallabex.youframeeditor.data.TemplateBorderItemData;
import com.jallabex.youframeeditor.data.TemplateImageItemData;
import com.jallabex.youframeeditor.data.TemplateNewsItemData;
import com.jallabex.youframeeditor.data.TemplateTextItemData;
import com.jallabex.youframeeditor.data.TemplateWeatherItemData;
import android.view.LayoutInflater;
import android.widget.EditText;
import com.jallabex.youframeeditor.controls.TemplateInfo;
import com.jallabex.youframeeditor.data.SubItemImageData;
import java.io.File;
import java.io.FileOutputStream;
import android.graphics.Rect;
import android.view.MotionEvent;
import com.jallabex.youframeeditor.data.TemplateVideoItemData;
import android.content.res.Configuration;
import android.view.Gravity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import com.jallabex.youframeeditor.utils.YouFrameFontUtils;
import android.graphics.Canvas;
import java.io.IOException;
import java.io.OutputStream;
import com.jallabex.youframeeditor.network.TransferSocketManager;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;
import com.jallabex.youframeeditor.data.SubItemFolderData;
import com.jallabex.youframeeditor.data.TemplateFolderData;
import com.jallabex.youframeeditor.googlesheet.GoogleSheetManager;
import com.jallabex.youframeeditor.parser.TemplateMySlideParser;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Template editor screen. Holds the template layout parsed from the template file, the editable
 * item values parsed from the saved or property file, and a default copy of those items made at
 * load time.
 *
 * Editing screen that steps through a template's items one at a time, laying a focus frame with
 * four corner images over the current item and building a view for each item type from its
 * template data.
 */
public class TemplateEditingViewActivity extends Activity implements View.OnClickListener {
    public static final String TAG = TemplateEditingViewActivity.class.getSimpleName();

    /**
     * Request codes passed to startActivityForResult by __onProperty. onActivityResult switches on
     * them to decide which returned parcelable to read and which view builder to run again for the
     * item at mStepCnt.
     */
    private static final int TEXT_PROPERTY = 1001;
    private static final int IMAGE_PROPERTY = 1002;
    private static final int BORDER_PROPERTY = 1003;
    private static final int VIDEO_PROPERTY = 1004;
    private static final int NEWS_PROPERTY = 1005;
    private static final int WEATHER_PROPERTY = 1006;
    private static final int IMAGE_PROPERTY_EX = 1007;
    private static final int IMAGE_PROPERTY_EX_CALENDAR = 1008;
    private static final int IMAGE_PROPERTY_EX_GROUP_WIRE = 1009;

    /**
     * Length in milliseconds of each half of a step change. The shrink back from the old zoom and
     * the zoom into the new item each run this long, so a full step change takes about twice this.
     */
    private static final int ANIMATION_DURATION = 200;

    /**
     * Pivot type handed to ScaleAnimation. 0 is Animation.ABSOLUTE, so mPivotRatioX and
     * mPivotRatioY are read as pixel coordinates inside the animated view, not as fractions of its
     * size.
     */
    private static final int ANI_PIVOT = 0;
    /**
     * What-codes for mAniHandler. INIT covers the screen, START1 shrinks from the previous zoom
     * back to 1, END1 starts the zoom into the new item, and END2 stores the finished state. END2
     * + 1 and END2 + 2 serve as the rotate stage and the show-frame stage.
     */
    private static final int ANI_STEP_END1_SHRINK = 10;
    private static final int ANI_STEP_END2_EXPAND = 20;
    private static final int ANI_STEP_INIT = 1;
    private static final int ANI_STEP_START1_SHRINK = 2;

    private Button mbtnBack;
    private Button mbtnPreview;
    private Button mbtnHideProgressBar;
    private Button mbtnGoogleSheet;
    private Button mbtnSave;
    private Button mbtnStepPrev;
    private Button mbtnStepEdit;
    private Button mbtnStepMove;
    private Button mbtnStepNext;


    private TextViewPlus mtvpTitle;

    private TextViewPlus mtvpStepCount;
    private TextViewPlus mtvpStepTotal;

	private TemplateTypeData		mTmlptTypeData = null;			///< 지정한 관리 아이디로 구성된 템플릿 데이터
	private TemplateGroupData mTmlptGpData = null;
	private TemplateData 			mTmpltData          = null;		///< 지정한 경로  파일로 구성된 템플릿 데이터
	//Container array of items
	//for original data
	private ArrayList<TemplateBaseItemData> mTmpltDataList = null;
	//identify current Template Header
	private TemplateData 			mTmpltItemData		= null;		///< 편집되서 저장된된 경로의 파일로 구성된 템플릿 데이터
	//for edit data
	private ArrayList<TemplateBaseItemData> mTmpltItemDataList = null;
	/**
	 * Copy of the edited item values made by copyToDefaultData right after parsing, with its own
	 * URL, group and sub-item objects. __onProperty sends the entry at mStepCnt as the ...Dft
	 * extra next to the live entry, so property screens get the values as they were at load time.
	 */
	private ArrayList<TemplateBaseItemData> mTmpltItemDataListDft = null;

    /**
     * Saved-template folder id taken from the intent. It is read only for template group 999,
     * where startParsing uses it to find SaveTemplate/<id>/Template.xml.
     */
    private String mTmlptID;
    /**
     * Name typed into the save dialog. SaveTemplate stores it as the template name when a new id
     * is made, and returnData hands it back as TemplateFileName.
     */
    private String mSlSaveAs;
    private String msdCardPath;
    /**
     * ISO3 language code after the preference locale is applied. "kor" selects the Korean title
     * and the Korean property file; every other value selects the English ones.
     */
    private String mLocale;

	//xml parsing
	private TemplateXMLParser 		mTmpltXmlParser = null;
	private TemplateItemsXMLParser 	mTmpltItemXMLParser = null;

	/**
	 * One bar serves two modes: step seek bar (type 0) for the move button, and upload progress
	 * (type 1) for preview. mfloProgBar and mfloProgBg are shown in place of the bottom buttons by
	 * showHidePreviewProgressBar.
	 */
	private ProgressSeekBar mProgressBar = null;
	private FrameLayout mfloProgBar = null;
    private FrameLayout mfloProgBg = null;
    /**
     * Upload progress reported by SocketCallback.onUploadProgress: mnProgPos of mnProgMax for the
     * whole upload, and mnFileProg for the current file when maxProgress arrives as -1.
     * mSocketHandler message 2 combines them into a percentage.
     */
    private int mnProgPos = 0;
    private int mnProgMax = 0;
    private int mnFileProg = 0;

    /**
     * mfLoScreen is the on-screen template area sized in setLayout. The Virtual pair is a separate
     * off-screen copy that holds the item layers; makeScreenBitmap captures it for the animation
     * view, and SaveTemplate draws its thumbnail from it.
     */
    private FrameLayout mfLoScreen;
    private FrameLayout mfLoScreenVirtual;
    private FrameLayout mfLoScreenBase;
    private FrameLayout mfLoScreenBaseVirtual;
	private FrameLayout mfLoFocusCover;			// 포커스 되어있는 아이템 뒤를 채우는 화면
	private FrameLayout mfLoFocusEdge;			// 포커스 되어있는 아이템의 테두리를 표시하는 화면
	private FrameLayout mfLoFullCover;			// 편집 영역 전체를 가려주는 화면
    /**
     * Image view that shows the captured screen bitmap. The step animations scale this single view
     * instead of the many live item views.
     */
    private ImageView mAniDummyView;
	private SelectView mSelectView;				// 선택된 아이템의 범위를 표시 하는 화면
	//Text, Image, Layout container
	private ArrayList<View> mViewObjectList;					// TemplateBoxImage Box의 array
	private ArrayList<FrameLayout.LayoutParams> mLoParamsList;	// 각 box의 위치/크기 정보
	//Container....(Layout array)
    private ArrayList<FrameLayout> mFrameLoList;

    /**
     * Device size in pixels from DisplayMetrics. The editing area below the title bar is
     * m_nDeviceHeight - m_nTitleHeight everywhere in this class.
     */
    private int m_nDeviceWidth;
    private int m_nDeviceHeight;
    /**
     * Drawn template area computed in setLayout. m_nScreenWidthActual differs from m_nScreenWidth
     * only for portrait templates on a landscape device, where it is the 9:16 (or template-aspect)
     * width.
     */
    private int m_nScreenWidth;
    private int m_nScreenHeight;
    private int m_nScreenWidthActual;
    /**
     * Offsets of the template area inside the editing area, set by centering in selectLayer.
     * calcFocusRatio adds them to an item's margins to get its center on screen.
     */
    private int mScrMgnTop;
    private int mScrMgnLeft;
    private int m_nTitleHeight;
    /**
     * Last capture of the virtual layout. makeScreenBitmap recycles it before each forced
     * recapture and shows it in mAniDummyView.
     */
    private Bitmap mBmpCapture;
    private float mDensity = 1.0f;
    /**
     * mStepCnt is the index of the focused item in mTmpltItemDataList. mStepCntLast is the index
     * where the last step animation ended; viewStep animates only when the two differ, and
     * selectLayer sets mStepCntLast to -1 to force the first animation.
     */
    private int mStepCnt = 0;
    private int mStepCntLast = 0;

    private int mnSelectedGroupIdx = 0;
    private int mnSelectedSlideIdx = 0;
    private SlideTagData mSlideTagData = null;

	private boolean mbPortraitMode    = false;      ///< 템플릿 가로/세로 모드 설정
    private boolean mbDftTmpltSize = true; // is default template size or not

    /**
     * Count of editable items (nNotEditable != 1) from getActualTotal. The step total text and the
     * seek bar range use it.
     */
    private int mnTotalStep;
    /**
     * mAniStarted is true from the start of a step animation until its last stage. While it is
     * set, viewStep only records the requested step in mNextAniStepCnt, where -1 means nothing is
     * pending.
     */
    private boolean mAniStarted = false;
    private int mNextAniStepCnt = -1;
    /**
     * Zoom factor and pivot for the current focus, from calcFocusRatio. The Last copies hold the
     * previous step's values, so the shrink stage starts from where the last zoom ended.
     */
    private float mFocusRatio = 1.0f;
    private float mFocusRatioLast = 1.0f;
    private float mPivotRatioX = 0.5f;
    private float mPivotRatioY = 0.5f;
    private float mPivotRatioXLast = 0.5f;
    private float mPivotRatioYLast = 0.5f;
    private AnimationSet mStepChangeAni1;
    private AnimationSet mStepChangeAni2;
    private StepAniListener mStepAniListener;
    /**
     * mnZOrderMax is the highest nZOrder merged in startParsing, starting at 1; setLayout makes
     * layers 0 through this value, so there are at least two. mnItemIdMax tracks the highest
     * nItemID the same way.
     */
    private int mnZOrderMax = 1;
    private int mnItemIdMax = 1;

    /**
     * Width and height of the focused item's rotated bounding box, stored by calcFocusRatio.
     */
    private float mObjRotateW;
    private float mObjRotateH;

    /**
     * mNeedSave is set when a property screen returns RESULT_OK or the sheet id changes. Back then
     * opens the save dialog instead of closing.
     */
    private boolean mNeedSave = false;
    /**
     * Set when a touch goes down inside the focus hit area. onTouchEvent opens the property screen
     * only when the matching up also lands inside, and cancel clears it.
     */
    private boolean mTouchDownFocus = false;

    private SocketClientThread mSocketThread = null;
    private SocketCallback mSocketCB = null;
    /**
     * mSocketReady mirrors the socket thread's ready state and is published through
     * SocketClientThread.setSocketReady. mbSmoothClosed selects the error code that
     * popupTransferFail shows, and mnTransferSocketManagerErr switches that dialog to the transfer
     * manager's hex error.
     */
    private boolean mSocketReady = false;
    private boolean mbSmoothClosed = false;
    private int mnTransferSocketManagerErr = 0;

	private int 					mnSocketWaitMode = 0; // 0: Nothing, 11: wait for SyncPlayback pending
    /**
     * Last server address and port. They are loaded from preferences in onCreate, replaced by
     * onReady or by the selection screen's result, cleared by onErrorOccur, and returned to the
     * caller in returnData.
     */
    private String msIPAddress = "";
    private int mnPort = 0;

    private static final boolean USE_NEW_PROGRESS_UI = true;
    private TransparentProgressDlg mBusyUiDlg;

    private boolean mbNetErrorClose = false;

    /**
     * True while the progress bar shows an upload rather than the step seek bar. onDestroy then
     * asks the device to close the preview.
     */
    private boolean mbPreviewShowing = false;

    /**
     * mbStepProgMode means the progress bar is acting as the step seek bar. mnLastProgIdx holds
     * the item index last jumped to, and mnCurProgIdx the editable-step number shown in the
     * bubble.
     */
    private boolean mbStepProgMode = false;
    private int mnLastProgIdx = -1;

    private int mnCurProgIdx = 0;

    /**
     * Blocks a second preview request while one is running. It is cleared when the transfer
     * completes, when a failure dialog is dismissed, or when the bar is hidden outside seek mode.
     */
    private boolean mbPreViewRequesting = false;
    /**
     * Set by the apply_all and apply_text_style broadcasts. The next updateChangedImageExObject
     * uses it once to rebuild the other matching ImageEx views, then clears it.
     */
    private boolean mApplyAll = false;
    private BroadcastReceiver mBroadcast = null;

    /**
     * Only one news view and one weather view are kept. Their builders uninit and recycle the
     * previous one before creating a new one, and onDestroy releases whichever remains.
     */
    private NewsItemView mNewsItemView = null;
	// WeatherTimeView
    private WeatherTimeView mWeatherTimeView = null;
    //
	// Image and Calendar View
	//
    private ArrayList<ImageExView> mImageExViewList = null;
    /**
     * One calendar view per calendar type 1 to 3. BuildCalendarViewLayout releases the old view of
     * the same type before storing the new one.
     */
    private CalendarAgendaView mCalendarAgendaView1 = null;
    private CalendarAgendaView mCalendarAgendaView2 = null;
    private CalendarAgendaView mCalendarAgendaView3 = null;

    /**
     * True when onCreate finds the EditImageEx flag, meaning this instance replaces one destroyed
     * while an ImageEx property screen was open. startParsing then reads the backup XML, and busy
     * message 3 applies the held result.
     */
    private boolean mbRecreated = false;

    /**
     * Step saved before an ImageEx editor was opened and restored after recreation.
     * mTmpltImageExItemDataTemp holds that editor's result until the rebuilt layout exists.
     */
    private int mStepCntBackup = 0;
    private TemplateImageExItemData mTmpltImageExItemDataTemp = null;

    /**
     * Selects the slide animations for screen transitions. It is set from the display rotation in
     * onCreate.
     */
    private boolean mbLandscape = false;
    /**
     * Counts saves that created a new template id; it is returned as NewlySavedCnt. SaveTemplate
     * treats zero as "no new id yet" when deciding whether a save needs one.
     */
    private int mnNewlySavedCnt = 0;
    private boolean mbModified = false;

    /**
     * Set when the save dialog was opened from the save button. onBackPressedSuper then only
     * clears it instead of finishing.
     */
    private boolean mbSwBtnSave = false;

	private AlertDialog mPopupDlg = null;
	private LinearLayout mloPopupEdit = null;

    /**
     * Sequences the load and the busy dialog on the main thread. 1 shows the dialog. 2 arrives
     * from ParsingThread after parsing, and 10 builds the layout. 11 captures the screen for the
     * animations, with 111 and 113 doing that capture with the dummy view hidden while zoomed. 3
     * dismisses the dialog. Codes 3010 to 3019 arrive from GoogleSheetManager, which gets this
     * handler through setNotifyHandler.
     */
    private Handler m_BusyUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) // show busy UI
            {
                // The cancel listener is empty, so cancelling the dialog dismisses it and leaves
                // the running work alone.
                mBusyUiDlg = TransparentProgressDlg.show(R.style.style_trans_prog_dlg, TemplateEditingViewActivity.this,
                        "", "", true, true, new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
            } else if (msg.what == 2) // Wait more for clearing activity pending resource
            {
                // Broadcasts release_adapter2, then waits 500 ms before message 10 builds the
                // layout with the data parsed on the thread.
                Intent bintent = new Intent();
                bintent.setAction("release_adapter2");
                sendBroadcast(bintent);

                m_BusyUiHandler.sendEmptyMessageDelayed(10, 500);
            } else if (msg.what == 3) // Showing busy UI completed
            {
                if (mBusyUiDlg != null) {
                    mBusyUiDlg.dismiss();
                    mBusyUiDlg = null;
                }

                // After recreation the held ImageEx result is applied only here, once setLayout
                // has created the view list it replaces. The flag is cleared first, so the message
                // 3 that follows the recapture does not apply it twice.
                if (mbRecreated) {
                    mbRecreated = false;

                    if (mTmpltImageExItemDataTemp != null) {
                        updateChangedImageExObject(mTmpltImageExItemDataTemp, mStepCntBackup);
                        System.gc();
                        m_BusyUiHandler.sendEmptyMessageDelayed(11, 500);
                    }
                }
            } else if (msg.what == 10) // Continue initializing screen
            {
                // Continue only once all template data has been loaded
                if (mTmpltData == null || mTmpltDataList == null || mTmpltItemData == null || mTmpltItemDataList == null) {
                    if (mBusyUiDlg != null) {
                        mBusyUiDlg.dismiss();
                        mBusyUiDlg = null;
                    }
                    doFinish();
                    return;
                }

                // setLayout builds the layers and item views. selectLayer then adds the dimming
                // overlay and focus frame and starts the first step; both need the four parsed
                // fields checked above.
                setLayout();
                selectLayer(m_nDeviceWidth, m_nDeviceHeight - m_nTitleHeight);

                m_BusyUiHandler.sendEmptyMessageDelayed(11, 100);
            } else if (msg.what == 11) {
                // With a zoomed focus on API levels above 15, the capture goes through 111 and
                // 113, which hide the dummy view around it. Otherwise the screen is captured
                // directly and the dialog is dismissed 100 ms later.
                if (mFocusRatio != 1.0f && (Build.VERSION.SDK_INT > 15)) {
                    m_BusyUiHandler.sendEmptyMessage(111);
                } else {
                    makeScreenBitmap(true);
                    m_BusyUiHandler.sendEmptyMessageDelayed(3, 100);
                }
            } else if (msg.what == 111) {
                if (mFocusRatio != 1.0f && (Build.VERSION.SDK_INT > 15)) {
                    // The dummy view stays invisible during the capture and is made visible again
                    // by message 113, 100 ms later, before message 3 closes the busy dialog.
                    mAniDummyView.setVisibility(View.INVISIBLE);
                    makeScreenBitmap(true);
                    mAniDummyView.setVisibility(View.INVISIBLE);
                    m_BusyUiHandler.sendEmptyMessageDelayed(113, 100);
                }
            } else if (msg.what == 113) {
                if (mFocusRatio != 1.0f && (Build.VERSION.SDK_INT > 15)) {
                    mAniDummyView.setVisibility(View.VISIBLE);
                    m_BusyUiHandler.sendEmptyMessageDelayed(3, 100);
                }
            } else if (msg.what >= 3010 && msg.what < 3020) {
                onGoogleSheetMessage(msg.what);
            }
        }
    };

    /**
     * mStopThread is set in onPause and cleared in onResume. While it is set, the parsing start
     * request is dropped and mSocketHandler handles only connection failures.
     */
    private ParsingThread mParseThread = null;
    private boolean mStopThread = false;

    /**
     * Starts the parsing thread from the main looper. The request posted in onCreate is dropped if
     * the activity paused before it was handled.
     */
    private Handler m_ParsingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!mStopThread) {
                if (msg.what == 1) {
                    mStopThread = false;
                    mParseThread = new ParsingThread();
                    mParseThread.start();
                }
            }
        }
    };

    /**
     * Runs startParsing off the main thread, then posts message 2 so the layout is built on the
     * main thread from the parsed fields. The thread writes those fields and the handler reads
     * them afterwards.
     */
    class ParsingThread extends Thread {
        public void run() {
            startParsing();
            m_BusyUiHandler.sendEmptyMessage(2);
        }
    }

    // Step change animation: shrink back from the last focus, then zoom into the new one
    private Handler mAniHandler = new Handler() {
        // Each stage posts the next, either directly or through StepAniListener when an
        // AnimationSet ends, so the stages run in order on the main thread.
        @Override
        public void handleMessage(Message msg) {
            // INIT hides the selection overlay, focus cover, focus frame and corner images and
            // shows the full cover, so only the captured bitmap is visible while it is scaled.
            if (msg.what == ANI_STEP_INIT) {
                fillFullCover();

                mAniHandler.sendEmptyMessage(ANI_STEP_START1_SHRINK);
            } else if (msg.what == ANI_STEP_START1_SHRINK) {
                // Nothing needs shrinking when the previous step was 0 at scale 1, so the shrink
                // is skipped. Otherwise the dummy view scales from the last zoom back to 1 around
                // the last pivot, and StepAniListener posts END1 when that ends.
                if (mStepCntLast == 0 && mFocusRatioLast == 1.) {
                    mAniHandler.sendEmptyMessage(ANI_STEP_END1_SHRINK);
                } else {
                    ScaleAnimation scaleAni = new ScaleAnimation(mFocusRatioLast, 1.0f,
                            mFocusRatioLast, 1.0f, ANI_PIVOT, mPivotRatioXLast, ANI_PIVOT, mPivotRatioYLast);
                    scaleAni.setDuration(ANIMATION_DURATION);

                    mStepChangeAni1 = new AnimationSet(true);
                    mStepChangeAni1.setAnimationListener(mStepAniListener);
                    mStepChangeAni1.addAnimation(scaleAni);
                    // FillBefore and FillAfter keep the scaled state applied before and after the
                    // run, so the view does not jump back to scale 1 between the two stages.
                    mStepChangeAni1.setFillBefore(true);
                    mStepChangeAni1.setFillAfter(true);
                    mStepChangeAni1.setInterpolator(new AccelerateInterpolator());
                    mStepChangeAni1.setZAdjustment(Animation.ZORDER_NORMAL);
                    mAniDummyView.startAnimation(mStepChangeAni1);
                }
            } else if (msg.what == ANI_STEP_END1_SHRINK) {
                // A step requested during the shrink replaces the target here, so the zoom goes
                // straight to the newest request.
                if (mNextAniStepCnt != -1) {
                    mStepCnt = mNextAniStepCnt;
                    mNextAniStepCnt = -1;
                }

                // Ratio and pivot for the new mStepCnt are computed only now, after the shrink has
                // finished with the previous values.
                calcFocusRatio();

                // Example: a focused item 400 px wide and wider than 16:9, in a 900 px area with
                // 100 px of horizontal margin, gives (900 + 100) / (400 + 100) = 2. The dummy view
                // then scales from 1 to 2 about the pivot that moves the item's center onto the
                // area's center.
                if (mStepCnt == 0 && mFocusRatio == 1.) {
                    mAniHandler.sendEmptyMessage(ANI_STEP_END2_EXPAND);
                } else {
                    ScaleAnimation scaleAni = new ScaleAnimation(1.0f, mFocusRatio,
                            1.0f, mFocusRatio, ANI_PIVOT, mPivotRatioX, ANI_PIVOT, mPivotRatioY);
                    scaleAni.setDuration(ANIMATION_DURATION);

                    mStepChangeAni2 = new AnimationSet(true);
                    mStepChangeAni2.setAnimationListener(mStepAniListener);
                    mStepChangeAni2.addAnimation(scaleAni);
                    mStepChangeAni2.setFillBefore(true);
                    mStepChangeAni2.setFillAfter(true);
                    mStepChangeAni2.setInterpolator(new DecelerateInterpolator());
                    mStepChangeAni2.setZAdjustment(Animation.ZORDER_NORMAL);
                    mAniDummyView.startAnimation(mStepChangeAni2);
                }
            } else if (msg.what == ANI_STEP_END2_EXPAND) {
                // The finished values become the starting point of the next shrink.
                mFocusRatioLast = mFocusRatio;
                mStepCntLast = mStepCnt;
                mPivotRatioXLast = mPivotRatioX;
                mPivotRatioYLast = mPivotRatioY;

                // Shows the 1-based editable-step number with a trailing space. Example: item
                // index 3 with one locked item before it gives getActualIndex 2, shown as "3 ".
                mtvpStepCount.setText(new StringBuilder(String.valueOf(getActualIndex(mStepCnt) + 1)).append(" ").toString());

                // A step change queued during the animation starts the next animation
                if (mNextAniStepCnt != -1) {
                    mStepCnt = mNextAniStepCnt;
                    mNextAniStepCnt = -1;
                    mAniHandler.sendEmptyMessage(ANI_STEP_START1_SHRINK);
                } else {
                    // mAniStarted is still true here, so this call only stores mStepCnt in
                    // mNextAniStepCnt. The END2 + 2 stage replays it after clearing the flag, and
                    // because mStepCntLast now equals the step, viewStep then runs __viewStep to
                    // place the frame.
                    viewStep(mStepCnt);

                    mAniHandler.sendEmptyMessage(ANI_STEP_END2_EXPAND + 1);
                }
            } else if (msg.what == ANI_STEP_END2_EXPAND + 1) {
                // A RotateAnimation with equal start and end angles applies a fixed rotation about
                // the frame's top-left, the same way the item views are rotated, so the corner
                // frame matches a rotated item.
                TemplateBaseItemData baseData = mTmpltItemDataList.get(mStepCnt);
                RotateAnimation rotAni = new RotateAnimation(baseData.fRotate, baseData.fRotate);
                rotAni.setFillAfter(true);
                mfLoFocusEdge.setAnimation(rotAni);

                mAniHandler.sendEmptyMessage(ANI_STEP_END2_EXPAND + 2);
            } else if (msg.what == ANI_STEP_END2_EXPAND + 2) {
                // Clearing mAniStarted before replaying the pending step lets viewStep act on it
                // instead of queuing it again.
                showFocusEdge();

                mAniStarted = false;

                if (mNextAniStepCnt != -1) {
                    viewStep(mNextAniStepCnt);
                    mNextAniStepCnt = -1;
                }
            }
        }
    };

    /**
     * Routes each AnimationSet's end to the next stage by identity: the shrink set leads to END1
     * and the expand set to END2. Repeat and start events are not used.
     */
    private final class StepAniListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation.equals(mStepChangeAni1)) {
                mAniHandler.sendEmptyMessage(ANI_STEP_END1_SHRINK);
            } else if (animation.equals(mStepChangeAni2)) {
                mAniHandler.sendEmptyMessage(ANI_STEP_END2_EXPAND);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    private static final int BORDER_OFFSET = 33;
    private static final int SCREEN_WIDTH_MARGIN_RATE = 5;
    private static final int SCREEN_HEIGHT_MARGIN_RATE = 5;
    private static final int RESOURCE_HEIGHT = 1080;
    private static final int THUMBNAIL_WIDTH = 480;
    private static final int THUMBNAIL_HEIGHT = 270;
    /**
     * Side of each corner image of the focus frame, 20 dp in pixels. SelectView also sizes and
     * insets its bold and italic icons from it.
     */
    private int mFocusEdgeW;

    // Socket 상태 메시지 처리. thread 중지 후에는 연결 실패(10) 메시지만 처리함.
    private Handler mSocketHandler = new Handler()
    {
        @Override
        public void handleMessage( Message msg )
        {
        	if( !mStopThread || msg.what == 10 )
        	{
        		// 1 means the socket is ready or the device reported the end of a screen switch.
        		// The busy dialog closes and the job recorded in mnSocketWaitMode runs.
        		if( msg.what == 1 )
        		{
        			m_BusyUiHandler.sendEmptyMessage(3);
        			doSocketPendingJob();
        		}
        		else if( msg.what == 2 )	// progress 표시
        		{
        			int nPos = 0;
        			if( mnProgMax > 0 )
        			{
        				// Overall percent plus a per-file share, rounded. Example: 3 of 10 sent
        				// and mnFileProg 40 give 30 + 40 / 10 + 0.5 = 34.5, drawn as 34. The
        				// second term uses integer division.
        				nPos = (int)( (float)mnProgPos / mnProgMax * 100.0f + mnFileProg / mnProgMax + 0.5f );
        			}
        			if( nPos > 100 )
        			{
        				nPos = 100;
        			}
        			mProgressBar.setPos100( nPos );
        			mProgressBar.invalidate();
        		}
        		else if( msg.what == 9 )
        		{
        			// 9 marks transmission complete. The socket is handed back from the activity,
        			// the bar is drawn full, and mbPreViewRequesting is cleared so a new preview
        			// can be started.
        			if( mSocketThread != null )
        			{
        				mSocketThread.setUsingSocketInActivity( false );
        			}
        			mbPreViewRequesting = false;
        			mProgressBar.setPos100( 100 );
        			mProgressBar.invalidate();
        		}
        		else if( msg.what == 10 )
        		{
        			// 10 is a connection failure. onErrorOccur has already released the thread;
        			// the dialog offers to close or to open the device selection screen.
        			m_BusyUiHandler.sendEmptyMessage(3);
        			popNetworkConnectDlg();
        		}
        		else if( msg.what == 11 )
        		{
        			// Each error message first sends 3, so the busy dialog is gone before the
        			// error dialog appears.
        			m_BusyUiHandler.sendEmptyMessage(3);
        			popExistingClientDlg();
        		}
        		else if( msg.what == 12 )
        		{
        			m_BusyUiHandler.sendEmptyMessage(3);
        			popViewerUpdate();
        		}
        		else if( msg.what == 15 )
        		{
        			m_BusyUiHandler.sendEmptyMessage(3);
        			popupTransferFail();
        		}
        		else if( msg.what == 17 )
        		{
        			// Like the other error paths this sends 3 to the busy handler before asking for
        			// the device password.
        			m_BusyUiHandler.sendEmptyMessage(3);
        			popDevicePassword();
        		}
        	}
        }
    };

    /**
     * State of the sheet link dialog: mTmpltSheetId is the id being edited, mTmpltSheetName its
     * fetched title, mtvSheetName the view showing it, and mnGSheetExtraCnt the count of fixed
     * rows placed before any sheet entries.
     */
    private AlertDialog mPopupOptDlg = null;
    private String mTmpltSheetId = null;
    private String mTmpltSheetName = null;
    private boolean mbWaitingGoogleDrive = false;
    private TextView mtvSheetName = null;
    private ChoiceItemsAdapter mGSheetAdapter = null;
    private int mnGSheetExtraCnt = 0;
    
	/**
	 * Reads the launch extras and preferences, wires the buttons, measures the display and creates
	 * the progress bar. It then posts message 1 for the busy dialog and a parsing request;
	 * everything that needs parsed data runs later from m_BusyUiHandler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Publishes this activity to the shared manager; onResume sets it again when returning
		// from another screen.
		SlideTagManager.getInstance().mActiveActivity = this;
		
		setContentView(R.layout.template_editing_view);
		
		SharedPreferences pref = getSharedPreferences( "YouFrameEditor", 0 );
		
		// EditImageEx is 1 only between __makeBackupDataForRecreate and the matching result. A
		// value of 1 here means this instance replaces one destroyed while an ImageEx editor was
		// open, so the saved step is restored.
		int nRecreated = pref.getInt( "EditImageEx", 0 	);
		
		if( nRecreated == 1 )
		{
			mbRecreated = true;
			mStepCntBackup = pref.getInt( "StepCntBackup", 0 	);
			mStepCnt = mStepCntBackup;
		}
		
		
		msIPAddress = pref.getString( "ServerIp", "" );
		mnPort = pref.getInt( "ServerPort", 0 );
	
		Intent intentBase = getIntent();
    	Bundle bdl = intentBase.getExtras();
    	// The intent must carry extras with a TemplateTypeData parcelable; its group and names are
    	// used without further checks.
    	mTmlptTypeData = (TemplateTypeData)bdl.getParcelable("TemplateTypeData");
		if ( mTmlptTypeData.nTemplateGroup == 999 )	// predefine template
		{
			mTmlptID = intentBase.getStringExtra( "TemplateID" );
		}
    	mTmlptGpData = (TemplateGroupData)bdl.getParcelable("TemplateGroupData");
		// When present, copied into the parsed template's tag data at the end of startParsing.
		mSlideTagData = (SlideTagData)bdl.getParcelable( "SlideTagData" );
		mnSelectedGroupIdx = intentBase.getIntExtra( "SelectedGroupIdx", 0 );
		mnSelectedSlideIdx = intentBase.getIntExtra( "SelectedSlideIdx", 0 );

		
        /* Socket Thread 설정 */
		mSocketThread = SocketClientThread.getDefaultSocketThread();
		// Reuses a running socket thread and points its callbacks at this activity. No connection
		// is started until a preview is requested.
		if( mSocketThread != null )
		{
            mSocketCB = new SocketCallback();
            mSocketThread.setCallBack(mSocketCB);
		}

		// Receives settings pushed from the property screens. apply_all sets effect, slide time
		// and font on every ImageEx item; apply_effect sets only effect and time; apply_text_style
		// copies fonts to matching ImageEx items. The two font cases also set mApplyAll, so the
		// next ImageEx result rebuilds the other views.
		mBroadcast = new BroadcastReceiver() 
        { 
            @Override
            public void onReceive(Context context, Intent intent) 
            { 
                if( intent.getAction().equals( "apply_all" ))
                {
            		Bundle bunapply = intent.getExtras();

    				setSettingApply( (SubItemTextData)bunapply.getParcelable( "subitemtextdata" ) , intent.getIntExtra( "sildeeffect", 0 ) , intent.getIntExtra( "sildetime", 0 )  );
    				mApplyAll = true;
                }
                else if( intent.getAction().equals( "apply_effect" ))
                {
                	applyAllEffect( intent.getIntExtra( "sildeeffect", 0 ) , intent.getIntExtra( "sildetime", 0 ) );
                }
                else if( intent.getAction().equals( "apply_text_style" ))
                {
            		Bundle bunapply = intent.getExtras();
                	applyAllTextStyle( (TemplateImageExItemData)bunapply.getParcelable( "textstyle" ));
                	mApplyAll = true;
                }
            }
        };

        
        // One receiver serves all three actions; onDestroy unregisters it.
        registerLocalReceiver(mBroadcast, new IntentFilter( "apply_all" ));
        registerLocalReceiver(mBroadcast, new IntentFilter( "apply_effect" ));
		registerLocalReceiver(mBroadcast, new IntentFilter( "apply_text_style" ));
        
		msdCardPath = SlideTagManager.getInstance().getStoragePath();
		
	    // The locale is changed first, so mLocale and the title below follow the language chosen
	    // in preferences.
	    YouFrameUtils.changeLocaleConfiguration(getBaseContext(), pref.getInt( "LanguageCode", 0 ) );
	    
	    mLocale = Locale.getDefault().getISO3Language();

		// DisableAutoLock defaults to true, so the screen stays on unless the user turned that
		// setting off.
		boolean bAutoLockDisable = pref.getBoolean( "DisableAutoLock", true );
		if( bAutoLockDisable )
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		

		mViewObjectList = new ArrayList<View>();
		mLoParamsList = new ArrayList<FrameLayout.LayoutParams>();
		
		mtvpTitle = new TextViewPlus( getBaseContext() );
		mtvpStepCount = new TextViewPlus( getBaseContext() );
		mtvpStepTotal = new TextViewPlus( getBaseContext() );

		mtvpTitle = (TextViewPlus)findViewById( R.id.textViewPlus_title1 );
		mtvpStepCount = (TextViewPlus)findViewById( R.id.textViewPlus_step_count );
		mtvpStepTotal =(TextViewPlus)findViewById( R.id.textViewPlus_step_total );

		String title;
		// The ISO3 code kor selects the Korean template name; every other language gets the
		// English one.
		if( mLocale.equals( "kor" ))
			title = mTmlptTypeData.TemplateNameKor;
		else
			title = mTmlptTypeData.TemplateNameEng;
		
		title = YouFrameUtils.convertXmlString( title );

		mtvpTitle.setText( title );

		mbtnBack = (Button)findViewById( R.id.btn_back );
		mbtnBack.setOnClickListener( this );
		mbtnStepPrev = (Button)findViewById( R.id.btn_step_prev );
		mbtnStepPrev.setOnClickListener( this );
		mbtnStepMove = (Button)findViewById( R.id.btn_step_move );
		mbtnStepMove.setOnClickListener( this );
		mbtnStepNext = (Button)findViewById( R.id.btn_step_next );
		mbtnStepNext.setOnClickListener( this );

		mbtnSave = (Button)findViewById( R.id.btn_save );
		mbtnSave.setOnClickListener( this );
		mbtnPreview = (Button)findViewById( R.id.btn_previews );
		mbtnPreview.setOnClickListener( this );

		mbtnStepEdit = (Button)findViewById( R.id.btn_step_edit );
		mbtnStepEdit.setOnClickListener( this );
		mbtnGoogleSheet = (Button)findViewById( R.id.btn_google_sheet );
		mbtnGoogleSheet.setOnClickListener( this );
        
        // measure display size(in pixels)
        Display display = ( (WindowManager)getBaseContext().getSystemService(Context.WINDOW_SERVICE ) ).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        
        int nRotation = display.getRotation();
        // Rotations 1 and 3 from getRealRotation mean landscape and 2 and 4 portrait; any other
        // value leaves mbLandscape false.
        int rotation = YouFrameUtils.getRealRotation( nRotation, getResources().getConfiguration() );

        {
        	// 1, 3: 90/270도 회전(가로 화면)
        	if( rotation == 1 || rotation == 3 )
        	{
        		mbLandscape = true;
        	}
        	else if( rotation == 2 || rotation == 4 )
        	{
        		mbLandscape = false;
        	}
        }            
        mDensity = dm.density;
        m_nDeviceWidth = dm.widthPixels;
        m_nDeviceHeight = dm.heightPixels;
        // A 42 dp title bar and 20 dp corner images converted to pixels. Example: at 480 dpi the
        // title is 42 x 3 + 0.5 = 126.5, stored as 126.
        m_nTitleHeight = (int)(42 * (dm.densityDpi / 160f) + 0.5f);
        mFocusEdgeW = (int)(20 * (dm.densityDpi / 160f) + 0.5f);
		
		mfloProgBg = (FrameLayout)findViewById( R.id.flo_prog_bg );
		mbtnHideProgressBar = (Button)findViewById( R.id.btn_hide_proressbar );
		mbtnHideProgressBar.setOnClickListener( this );

		mfloProgBar = (FrameLayout)findViewById( R.id.flo_prog_bar );
		// The bar gets the full editing area below the title, and its constructor scales the skin
		// bitmaps to the density.
		mProgressBar = new ProgressSeekBar( this, m_nDeviceWidth, m_nDeviceHeight - m_nTitleHeight, dm.densityDpi, dm.density );

		LinearLayout.LayoutParams loPrm = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
		mfloProgBar.addView( mProgressBar, loPrm );

		// A fresh start clears the temp folder. After recreation it is kept, because it holds
		// TemplateBackup.xml and the resources edited so far.
		if( !mbRecreated )
		{
			String path = msdCardPath + "/YouFrameDevice/Temp/";
			if( YouFrameUtils.isDirectory( path ))
			{
				YouFrameUtils.removeDir( path );        	    	    	
			}
			YouFrameUtils.CreateDirectory( path );
		}

		// Shows the busy dialog, then starts parsing; message 2 from the thread continues the
		// setup.
		m_BusyUiHandler.sendEmptyMessage(1);
		m_ParsingHandler.sendEmptyMessage(1);
	}
	
	/**
	 * Registers a receiver only this app can reach. On API 33 and later it is marked not exported;
	 * before that, senders must hold the app's own internal broadcast permission.
	 */
	private void registerLocalReceiver( BroadcastReceiver receiver, IntentFilter filter )
	{
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU )
			registerReceiver( receiver, filter, Context.RECEIVER_NOT_EXPORTED );
		else
			registerReceiver( receiver, filter, getPackageName() + ".permission.INTERNAL_BROADCAST", null );
	}

	/**
	 * Sets slide effect and time on every ImageEx item whose nTextureFade is 0. The loop runs over
	 * the template list's size but reads the edited list, so the edited list must be at least as
	 * long.
	 */
	public void applyAllEffect( int nSildeEffect , int nSlideTime ) 
	{
		for( int i=0; i < mTmpltDataList.size(); i++ )
		{
			TemplateBaseItemData item = mTmpltItemDataList.get( i );
			
			if( item != null && item.strItemType != null )
			{
				if( item.strItemType.equals( "ImageEx" ) )
				{
					if( item.nTextureFade == 0 )
					{
						((TemplateImageExItemData)item).nSlideEffect = nSildeEffect;
						((TemplateImageExItemData)item).nSlideTime = nSlideTime;
					}
				}
			}
						
		}
	}
	

	/**
	 * Copies font properties from one group of the source item onto every group of each ImageEx
	 * item (nTextureFade 0) that isSameTypeImageExData accepts as the same layout.
	 */
	private void applyAllTextStyle( TemplateImageExItemData srcItemData )
	{
		// source text property 선택.
		if( srcItemData != null )
		{
			int idx = 0;
			if( srcItemData.arSubItemGroupData.size() > 1 )
			{
				if( srcItemData.nNotAddible == 0 )	// group title이 없음. 1번째 그룹이 조작 대상임.
					idx = 1;
			}

			SubItemGroupData subItemGroupDataSrc = srcItemData.arSubItemGroupData.get( idx );
			if( subItemGroupDataSrc != null )
			{
				for( int i=0; i < mTmpltDataList.size(); i++ )
				{
					TemplateBaseItemData item = mTmpltItemDataList.get( i );
					if( item != null && item.strItemType != null )
					{
						if( item.strItemType.equals( "ImageEx" ) )
						{
							if( item.nTextureFade == 0 )
							{
								TemplateImageExItemData targetItemData = (TemplateImageExItemData)item;

								boolean bSameTypeData = false;
								// A failure while comparing is logged and treated as no match, so
								// one bad item does not stop the rest.
								try {
									bSameTypeData = isSameTypeImageExData(srcItemData, targetItemData);
								} catch( Exception e ) {
									DebugLog.elog( "isSameTypeImageExData() " + e.toString() );
								}

								if( bSameTypeData )
								{
									// Text k of the source group supplies text k of each target
									// group. Target texts past the source's count keep their
									// fonts.
									ArrayList<SubItemTextData> arSubItemTextDataSrc = subItemGroupDataSrc.arSubItemTextData;
					
									// target 그룹 item 갯수는 동일한 것으로 간주함.(사전에 같은 target 그룹이라는 것을 검사함)
									for( int j=0; j < targetItemData.arSubItemGroupData.size(); j++ )
									{
										SubItemGroupData subItemGroupData = targetItemData.arSubItemGroupData.get( j );
					
										if( subItemGroupData != null )
										{
											for( int k=0; k < subItemGroupData.arSubItemTextData.size(); k++ )
											{
												SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get( k );
												SubItemTextData subItemTextDataSrc = null;
												if( k < arSubItemTextDataSrc.size() )
													subItemTextDataSrc = arSubItemTextDataSrc.get( k );
					
												if( subItemTextData != null && subItemTextDataSrc != null )
												{
													subItemTextData.copyFontProperty( subItemTextDataSrc );
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	
	/**
	 * Decides whether fonts can be carried from source to target. Both must agree on nNotAddible
	 * and nNotTextParentRect. A shared non-zero nStyleType is then enough; otherwise the chosen
	 * group must exist in both and, unless both flags are 0, have equal image and text counts and
	 * texts at the same x, y, width and height.
	 */
	private boolean isSameTypeImageExData( TemplateImageExItemData srcItemData, TemplateImageExItemData targetItemData )
	{
		boolean bRet = false;
		if( srcItemData != null && targetItemData != null )
		{
			if( srcItemData.nNotAddible == targetItemData.nNotAddible
					&& srcItemData.nNotTextParentRect == targetItemData.nNotTextParentRect )
			{
				// Example: style types 3 and 3 match at once; 0 and 0, or 3 and 5, fall through to
				// the group comparison below.
				if( srcItemData.nStyleType == 0 || srcItemData.nStyleType != targetItemData.nStyleType )
				{
					// source text property 선택.
					int idx = 0;
					if( srcItemData.arSubItemGroupData.size() > 1 )
					{
						if( srcItemData.nNotAddible == 0 )	// group title이 없음. 1번째 그룹이 조작 대상임.
							idx = 1;
					}
					
					if( idx < srcItemData.arSubItemGroupData.size() )
					{
						SubItemGroupData subItemGroupDataSrc = srcItemData.arSubItemGroupData.get( idx );
						if( subItemGroupDataSrc != null )
						{
							if( idx < targetItemData.arSubItemGroupData.size() )
							{
								SubItemGroupData subItemGroupDatatarget = targetItemData.arSubItemGroupData.get( idx );
								if( subItemGroupDatatarget != null )
								{
									// group title이 없는 경우는 text parent 의 타입만 같으면 됨.
									if( srcItemData.nNotAddible == 0 && srcItemData.nNotTextParentRect == 0 )
									{
										bRet = true;
									}
									else
									{
										// Example: source and target groups with 1 image and 2
										// texts each match only if both texts have identical
										// rectangles; one text shifted by a pixel makes them
										// different.
										if( subItemGroupDataSrc.arSubItemImageData.size() == subItemGroupDatatarget.arSubItemImageData.size()
												&& subItemGroupDataSrc.arSubItemTextData.size() == subItemGroupDatatarget.arSubItemTextData.size() )
										{
											// subItemText location data만 일치하면 동일 그룹임.
											boolean bDifferentFound = false;
											for( int j=0; j < subItemGroupDatatarget.arSubItemTextData.size(); j++ )
											{
												SubItemTextData subItemTextData = subItemGroupDatatarget.arSubItemTextData.get( j );
												SubItemTextData subItemTextDataSrc = null;
												if( j < subItemGroupDataSrc.arSubItemTextData.size() )
													subItemTextDataSrc = subItemGroupDataSrc.arSubItemTextData.get( j );

												if( subItemTextData != null && subItemTextDataSrc != null )
												{
													if( subItemTextData.nX != subItemTextDataSrc.nX ||
															subItemTextData.nY != subItemTextDataSrc.nY ||
															subItemTextData.nWidth != subItemTextDataSrc.nWidth ||
															subItemTextData.nHeight != subItemTextDataSrc.nHeight )
													{
														bDifferentFound = true;
														break;
													}
												}
											}
											
											if( !bDifferentFound )
												bRet = true;
										}
									}
								}
							}
						}
					}
				}
				else
				{
					// 같은 style type(0이 아님)이면 동일 타입으로 간주함.
					bRet = true;
				}
			}
		}
		
		return bRet;
	}

	/**
	 * Like applyAllEffect, and also gives every text of every group the font properties of the
	 * given text. Each text is replaced by a new SubItemTextData built from the old one, so the
	 * list ends up holding new objects.
	 */
	public void setSettingApply( SubItemTextData nSubItemTextData , int nSildeEffect , int nSlideTime )
	{
			for( int i=0; i < mTmpltDataList.size(); i++ )
			{
				TemplateBaseItemData item = mTmpltItemDataList.get( i );
				
				if( item != null && item.strItemType != null )
				{
					if( item.strItemType.equals( "ImageEx" ) )
					{
						if( item.nTextureFade == 0 )
						{
							((TemplateImageExItemData)item).nSlideEffect = nSildeEffect;
							((TemplateImageExItemData)item).nSlideTime = nSlideTime;
							
							// 모든 그룹의 text item에 font property를 적용함.
							for( int j=0; j < ((TemplateImageExItemData)item).arSubItemGroupData.size(); j++ )
							{
								SubItemGroupData subItemGroupData = ((TemplateImageExItemData)item).arSubItemGroupData.get( j );
								if( subItemGroupData != null )
								{
									for( int k=0; k < subItemGroupData.arSubItemTextData.size(); k++ )
									{
										SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get( k );
										if( subItemTextData != null )
										{
											SubItemTextData subItemTextDataApply = new SubItemTextData( subItemTextData );
	
											subItemTextDataApply.copyFontProperty( nSubItemTextData );
											subItemGroupData.arSubItemTextData.set( k, subItemTextDataApply );
										}
									}
								}
							}
						}
					}
								
				}
			}
	}

	/**
	 * Asks the device to close a preview that is still showing, then unregisters the receiver,
	 * closes dialogs, uninits each custom view, recycles the window's view tree and bitmaps, and
	 * empties the item and view lists.
	 */
	@Override
	protected void onDestroy() {
		// The close request is sent only when a preview is showing and the socket is ready;
		// mnSocketWaitMode records what the activity is waiting for.
		if ( mbPreviewShowing && mSocketReady ) {
			mSocketThread = SocketClientThread.getDefaultSocketThread();
			if ( mSocketThread != null ) {
				mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_CLOSE_PREVIEW;
				mSocketThread.setUsingSocketInActivity(true);
				mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_PREVIEW_CLOSE, mTmpltItemData.strTemplateID, null);
			}
		}
		if ( mBroadcast != null ) {
			unregisterReceiver(mBroadcast);
			mBroadcast = null;
		}
		releasePopupDlg();

		if ( null != mNewsItemView ) {
			mNewsItemView.uninit();
			YouFrameUtils.recursiveRecycle(mNewsItemView);
			mNewsItemView = null;
		}
		if ( null != mWeatherTimeView ) {
			mWeatherTimeView.uninit();
			YouFrameUtils.recursiveRecycle(mWeatherTimeView);
			mWeatherTimeView = null;
		}
		if ( null != mImageExViewList ) {
			for(int i = 0; i < mImageExViewList.size(); i++) {
				ImageExView ivEx = mImageExViewList.get(i);
				if ( null != ivEx ) {
					ivEx.uninit();
					YouFrameUtils.recursiveRecycle(ivEx);
				}
			}
			mImageExViewList.clear();
			mImageExViewList = null;
		}
		if ( null != mCalendarAgendaView1 ) {
			mCalendarAgendaView1.uninit();
			YouFrameUtils.recursiveRecycle(mCalendarAgendaView1);
			mCalendarAgendaView1 = null;
		}
		if ( null != mCalendarAgendaView2 ) {
			mCalendarAgendaView2.uninit();
			YouFrameUtils.recursiveRecycle(mCalendarAgendaView2);
			mCalendarAgendaView2 = null;
		}
		if ( null != mCalendarAgendaView3 ) {
			mCalendarAgendaView3.uninit();
			YouFrameUtils.recursiveRecycle(mCalendarAgendaView3);
			mCalendarAgendaView3 = null;
		}
		// Recycles the whole window view tree after the custom views were uninit one by one.
		YouFrameUtils.recursiveRecycle(getWindow().getDecorView());

		clearVirtualLayout();
		if ( mProgressBar != null ) mProgressBar.releaseView();
		if ( mTmpltXmlParser != null) mTmpltXmlParser.releaseParser();
		if ( mTmpltItemXMLParser != null ) mTmpltItemXMLParser.releaseParser();
		
		if ( mTmpltDataList != null ) mTmpltDataList.clear();
		if ( mTmpltItemDataList != null ) mTmpltItemDataList.clear(); 
		if ( mFrameLoList != null ) mFrameLoList.clear();		
		if ( mViewObjectList != null ) mViewObjectList.clear();
		if ( mLoParamsList != null ) mLoParamsList.clear();

		System.gc();
		super.onDestroy();
	}

	/**
	 * Drops the busy dialog and sets mStopThread, so m_ParsingHandler ignores the start request
	 * and mSocketHandler ignores all but connection failures.
	 */
	@Override
	protected void onPause() {
		if ( mBusyUiDlg != null ) {
			mBusyUiDlg.dismiss();
			mBusyUiDlg = null;
		}
		mStopThread = true;
		super.onPause();
	}

	/**
	 * Clears the stop flag and attaches this activity's callback to the shared socket thread
	 * again, since another screen may have set its own while this one was hidden.
	 */
	@Override
	protected void onResume() {
		mStopThread = false;
		SlideTagManager.getInstance().mActiveActivity = this;
		if ( mSocketCB != null ) {
			mSocketThread = SocketClientThread.getDefaultSocketThread();
			if ( mSocketThread != null ) {
				mSocketThread.setCallBack(mSocketCB);
			}
		}
		super.onResume();
	}

	/**
	 * Result for the caller: server address, port and the network-close flag on every call, plus
	 * save count, modified flag, file name and template id when an item file was parsed.
	 */
	public void returnData() {
		Intent it = new Intent();
		it.putExtra("ServerIp", msIPAddress);
		it.putExtra("ServerPort", mnPort);
		it.putExtra("NetErrorClose", mbNetErrorClose);
		if ( mTmpltItemData != null ) {
			it.putExtra("NewlySavedCnt", mnNewlySavedCnt);
			it.putExtra("Modified", mbModified);
			it.putExtra("TemplateFileName", mSlSaveAs);
			it.putExtra("TemplateID", mTmpltItemData.strTemplateID);
		}
		setResult( RESULT_OK, it );
	}

	/**
	 * Sets the result before finishing, then plays the exit slide chosen by orientation.
	 */
	public void doFinish() {
		returnData();
		finish();
		overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
	}

	@Override
	public void onClick(View v) {
		TemplateBaseItemData itemData;

		switch(v.getId()) {
		case R.id.btn_back:
			// Back with unsaved changes asks for a name first, and the dialog's buttons decide
			// whether to finish.
			if ( mNeedSave == true ) {
				popUpSlSaveDlg(false, false);
			}
			else {
				doFinish();
			}
			break;

		case R.id.btn_google_sheet:
			// The sheet option is offered only for item templates in groups 100 to 999.
			if ( mTmpltItemData != null && mTmpltItemData.nTemplateGroup >= 100 &&
					mTmpltItemData.nTemplateGroup < 1000) {
				onGoogleSheetOption();
			}
			break;

		case R.id.btn_save:
			popUpSlSaveDlg(false, true);
			break;

		case R.id.btn_step_prev:
			if ( mTmpltItemDataList != null ) {
				// skip back over items that are not editable
				int prevStep = mStepCnt - 1;
				for (; prevStep >= 0; prevStep--) {
					itemData = (TemplateBaseItemData) mTmpltItemDataList.get(prevStep);

					if ( itemData == null || itemData.nNotEditable != 1 ) break;
				}
				// Example: at step 3 with item 2 locked, prevStep stops at 1. If every earlier
				// item is locked it ends at -1 and nothing happens.
				if ( prevStep >= 0 ) viewStep(prevStep);
			}
			break;

		// Turns the progress bar into a step seek bar, with range 0 to total - 1 and the focused
		// editable step as its position.
		case R.id.btn_step_move:
			if ( mTmpltItemDataList != null && mTmpltItemDataList.size() > 1 ) {
				mbStepProgMode = true;
				showHidePreviewProgressBar(true);
				// Example: 6 editable steps with focus on the third give setMinMax(0, 5) and
				// setPos(2), that is 2 x 100 / 5 + 0.5 = 40.5, drawn at 40.
				int nFocusedIndex = getActualIndex(mStepCnt);
				mnCurProgIdx = nFocusedIndex;
				mProgressBar.setProgType(0);
				mProgressBar.setMinMax(0, mnTotalStep - 1);
				mProgressBar.setPos(nFocusedIndex);
				mProgressBar.invalidate();
			}
			break;

		case R.id.btn_step_next:
			if ( mTmpltDataList != null && mTmpltItemDataList != null ) {
				// skip forward over items that are not editable
				int nextStep = mStepCnt + 1;
				for (; nextStep < mTmpltDataList.size(); nextStep++) {
					itemData = (TemplateBaseItemData) mTmpltItemDataList.get(nextStep);

					if ( itemData == null || itemData.nNotEditable != 1 ) break;
				}
				if ( nextStep < mTmpltDataList.size() ) viewStep(nextStep);
			}
			break;

		case R.id.btn_previews:
			previewTemplate();
			break;

		case R.id.btn_step_edit:
			onProperty();
			break;

		// Hiding the bar while it shows upload progress also clears the request flag and asks the
		// device to close the preview; in seek mode it only hides the bar.
		case R.id.btn_hide_proressbar:
			if ( mbStepProgMode == false ) {
				mbPreViewRequesting = false;
			}
			if ( mbStepProgMode == false && mSocketReady ) {
				if ( mSocketThread != null ) {
					mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_CLOSE_PREVIEW;
					mSocketThread.setUsingSocketInActivity(true);
					mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_PREVIEW_CLOSE, mTmpltItemData.strTemplateID, null);
				}
			}
			showHidePreviewProgressBar(false);
			break;
		}
	}

	/**
	 * Maps a 0-100 bar position to an editable item and focuses it. Example: 5 editable steps and
	 * pos 60 give 60 x 4 / 100 + 0.5 = 2.9, so nPos 2, and the loop picks the index of the third
	 * item with nNotEditable 0.
	 */
	public void onSeekBarChanged(int pos) {
		int nPos = (int) ((float)pos * (mnTotalStep - 1) / 100 + 0.5f);

		int nIndex = 0;
		int nCnt = 0;
		for ( int i = 0; i < mTmpltItemDataList.size(); i++ ) {
			TemplateBaseItemData itemData = (TemplateBaseItemData) mTmpltItemDataList.get(i);
			if ( itemData == null || itemData.nNotEditable != 0 ) continue;
			nCnt++;
			if ( nPos == nCnt - 1 ) {
				nIndex = i;
				break;
			}
		}
		// Moves only when the target item changes, so dragging within one step does not restart
		// the animation.
		if ( nIndex != mnLastProgIdx ) {
			mnLastProgIdx = nIndex;
			mnCurProgIdx = nPos;

			TemplateBaseItemData itemData = (TemplateBaseItemData) mTmpltItemDataList.get(nIndex);
			if(itemData == null || itemData.nNotEditable == 1 ) return;
			viewStep(nIndex);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result of the device selection screen opened from the connection dialog; only the server
		// address and port are taken from it.
		if ( (requestCode == 1794) && (data != null) ) {
			msIPAddress = data.getStringExtra("ServerIp");
			mnPort = data.getIntExtra("ServerPort", mnPort);
			return;
		}

		// Cancelled results leave everything as it was; OK marks the template as needing a save.
		if ( resultCode == RESULT_OK ) mNeedSave = true;
		else return;

		switch(requestCode) {
		// Replaces the text item and its view in the same layer, reusing the old view's layout
		// params.
		case TEXT_PROPERTY:
		{
			m_BusyUiHandler.sendEmptyMessage(1);
			TemplateTextItemData prevData = (TemplateTextItemData) mTmpltItemDataList.get(mStepCnt);

			TemplateTextItemData itemData = (TemplateTextItemData)data.getExtras().
					getParcelable("ReturnTextObject");
			mTmpltItemDataList.set(mStepCnt, itemData);

			FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)
					mViewObjectList.get(mStepCnt).getLayoutParams();

			TextViewPlus tvp = BuildTextViewLayout(param, itemData);

			mFrameLoList.get(itemData.nZOrder).removeView(mViewObjectList.get(mStepCnt));
			mViewObjectList.set(mStepCnt, tvp);
			mFrameLoList.get(itemData.nZOrder).addView(tvp);

			// refresh focus rect
			if ( prevData.nFontStyle != itemData.nFontStyle ) {
				// Reached only when the font style changed, because SelectView draws bold and
				// italic icons from nFontStyle. The frame size uses the current mFocusRatio.
				FrameLayout.LayoutParams prmItem = (FrameLayout.LayoutParams) mLoParamsList.get(mStepCnt);
				int w = (int)(mFocusRatio * prmItem.width + 0.5f);
				int h = (int)(mFocusRatio * prmItem.height + 0.5f);

				int offsetX = 0, offsetY = 0;
				// Same rotation offset as __viewStep. Example: 90 degrees on a 200 x 100 frame
				// moves its center from (100, 50) to (-50, 100), so the frame is shifted by (150,
				// -50) to keep the center in place.
				if ( itemData.fRotate != 0 ) {
					float fDegree = ((float) itemData.fRotate);
					if ( fDegree > 90.f ) fDegree -= 360.f;
					fDegree = (float) Math.toRadians(fDegree);
					float radius = (float)Math.sqrt(w * w + h * h) / 2;
					float fTheta = (float) Math.atan( (double) h / w );
					offsetX = (int)(radius * ((float)Math.cos(fTheta) - (float)Math.cos(fTheta + fDegree)));
					offsetY = (int)(radius * ((float)Math.sin(fTheta) - (float)Math.sin(fTheta + fDegree)));
				}
				// 51 = top | left
				FrameLayout.LayoutParams prmFocus = new FrameLayout.LayoutParams(w, h, 51);
				prmFocus.leftMargin = (int)((m_nDeviceWidth - w) / 2.f) + offsetX;
				prmFocus.topMargin = (int)((m_nDeviceHeight - m_nTitleHeight - h) / 2.f) + offsetY;
				mSelectView.setRectParams(prmFocus, itemData);
				mSelectView.invalidate();
			}
		}
		break;
		// Replaces the image view, then applies the border item returned with it to the border
		// linked by nInnerItemID.
		case IMAGE_PROPERTY:
			if ( mTmpltItemDataList == null ) return;
			m_BusyUiHandler.sendEmptyMessage(1);
			TemplateImageItemData templateImageItemData = (TemplateImageItemData)data.getExtras().
					getParcelable("ReturnImageObject");
			mTmpltItemDataList.set(mStepCnt, templateImageItemData);

			FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)
					mViewObjectList.get(mStepCnt).getLayoutParams();

			ImageView iv = BuildImageViewLayout(param, templateImageItemData, false);
			mFrameLoList.get(templateImageItemData.nZOrder).removeView(mViewObjectList.get(mStepCnt));
			mViewObjectList.set(mStepCnt, iv);
			mFrameLoList.get(templateImageItemData.nZOrder).addView(iv);

			// process returned border object
			TemplateBorderItemData borderItem = (TemplateBorderItemData)data.getExtras().
					getParcelable("ReturnBorderObject");
			// A returned border is used only when it has a URL list; it replaces the linked entry
			// found by getBorderItemIndexOf.
			if ( borderItem != null && borderItem.listSrcUrl != null ) {
				int nIndex = getBorderItemIndexOf(templateImageItemData.nItemID);
				if ( nIndex != -1 ) {
					mTmpltItemDataList.set(nIndex, borderItem);
					boolean bNeedRefreshBorder = false;

					// An empty list, or a default editborder entry in slot 0, only needs the view
					// rebuilt, since BuildBorderViewLayout generates slot 0 itself.
					if ( borderItem.listSrcUrl.size() == 0 )
						bNeedRefreshBorder = true;

					for ( int i = 0; i < borderItem.listSrcUrl.size(); i++ ) {
						SrcUrlItem urlItem = borderItem.listSrcUrl.get(i);
						if ( urlItem == null || urlItem.nIsDefault != 1 ) continue;
						String borderPath = urlItem.strSrcUrl.toLowerCase();
						if ( borderPath.indexOf("editborder://") != 0 ) continue;
						if ( i == 0 ) {
							bNeedRefreshBorder = true;
						}
						else {
							try {
								// border type number follows "editborder://"
								int bdType = Integer.parseInt(borderPath.substring(13));
								String folder = msdCardPath + "/YouFrameDevice/Border/";
								// Entries after slot 0 are drawn to a file now, matched to image
								// slot i of the linked image. The entry then points to that file
								// and is copied into the temp resource folder when it is missing
								// there.
								String filename = makeBorderImage(bdType, 
										borderItem.nWidth, borderItem.nHeight, borderItem.nInnerItemID, i, false);
								urlItem.strSrcUrl = filename;
								urlItem.nIsDefault = 0;

								// copy border to resource directory
								String dstPath = msdCardPath + "/YouFrameDevice/Temp/" + 
										mTmpltItemData.strTemplateID + "/resource/" + filename;
								if ( !YouFrameUtils.FileExists(dstPath) ) {
									YouFrameUtils.copyFile(folder + filename, dstPath);
								}
							}
							catch( Exception e ) {
								e.printStackTrace();
							}
						}//- end of else
					}//- end of for loop
					if ( bNeedRefreshBorder ) {
						param = (FrameLayout.LayoutParams)
								mViewObjectList.get(nIndex).getLayoutParams();
						iv = BuildBorderViewLayout(param, borderItem);
						mFrameLoList.get(borderItem.nZOrder).removeView(mViewObjectList.get(nIndex));
						mViewObjectList.set(nIndex, iv);
						mFrameLoList.get(borderItem.nZOrder).addView(iv);
					}
				}
			}
			break;

		// Replaces the border item and rebuilds its view in the same layer.
		case BORDER_PROPERTY:
			m_BusyUiHandler.sendEmptyMessage(1);
			TemplateBorderItemData templateBorderItemData = (TemplateBorderItemData)
					data.getExtras().getParcelable("ReturnBorderObject");

			mTmpltItemDataList.set(mStepCnt, templateBorderItemData);

			param = (FrameLayout.LayoutParams)
					mViewObjectList.get(mStepCnt).getLayoutParams();
			iv = BuildBorderViewLayout(param, templateBorderItemData);
			mFrameLoList.get(templateBorderItemData.nZOrder).removeView(mViewObjectList.get(mStepCnt));
			mViewObjectList.set(mStepCnt, iv);
			mFrameLoList.get(templateBorderItemData.nZOrder).addView(iv);		
			break;

		// Returns before the recapture at the end, since no view changes.
		case VIDEO_PROPERTY:
		{
			System.gc();			
		}
		return;

		case NEWS_PROPERTY:
		{
			m_BusyUiHandler.sendEmptyMessage(1);
			TemplateNewsItemData templateNewsItemData = (TemplateNewsItemData)data.getExtras().
					getParcelable("ReturnNewsObject");
			mTmpltItemDataList.set(mStepCnt, templateNewsItemData);

			param = (FrameLayout.LayoutParams)
					mViewObjectList.get(mStepCnt).getLayoutParams();

			NewsItemView newsItemView = BuildNewsItemViewLayout(param, templateNewsItemData);

			mFrameLoList.get(templateNewsItemData.nZOrder).removeView(mViewObjectList.get(mStepCnt));
			mViewObjectList.set(mStepCnt, newsItemView);
			mFrameLoList.get(templateNewsItemData.nZOrder).addView(newsItemView);
		}
		break;

		case WEATHER_PROPERTY:
		{
			m_BusyUiHandler.sendEmptyMessage(1);
			TemplateWeatherItemData templateWeatherItemData = (TemplateWeatherItemData)data.getExtras().
					getParcelable("ReturnWeatherObject");
			mTmpltItemDataList.set(mStepCnt, templateWeatherItemData);

			param = (FrameLayout.LayoutParams)
					mViewObjectList.get(mStepCnt).getLayoutParams();

			WeatherTimeView wtv = BuildWeatherViewLayout(param, templateWeatherItemData);

			mFrameLoList.get(templateWeatherItemData.nZOrder).removeView(mViewObjectList.get(mStepCnt));
			mViewObjectList.set(mStepCnt, wtv);
			mFrameLoList.get(templateWeatherItemData.nZOrder).addView(wtv);
		}
		break;

		// The three ImageEx variants share one path: the recreate marker is cleared, calendar and
		// group-wire results are mapped back onto the item's own groups, and the view is rebuilt.
		case IMAGE_PROPERTY_EX:
		case IMAGE_PROPERTY_EX_CALENDAR:
		case IMAGE_PROPERTY_EX_GROUP_WIRE:
		{
			__resetBackupDataForRecreate();

			TemplateImageExItemData imageExItemData = null;
			if ( data != null ) {
				Bundle bundle = data.getExtras();
				if ( bundle != null ) {
					imageExItemData = (TemplateImageExItemData)bundle.getParcelable("ReturnImageExObject");
				}
			}
			// A missing parcel returns early, with no rebuild and no recapture.
			if ( imageExItemData == null ) return;

			if ( requestCode == IMAGE_PROPERTY_EX_CALENDAR ) {
				TemplateImageExItemData itmeDataOld = (TemplateImageExItemData)mTmpltItemDataList.get(mStepCnt);
				imageExItemData = restoreTempCalendarData(itmeDataOld, imageExItemData);
				if ( imageExItemData == null ) return;
			}
			else if ( requestCode == IMAGE_PROPERTY_EX_GROUP_WIRE ) {
				TemplateImageExItemData itmeDataOld = (TemplateImageExItemData)mTmpltItemDataList.get(mStepCnt);
				imageExItemData = restoreTempGroupWireDataData(itmeDataOld, imageExItemData);
				if ( imageExItemData == null ) return;
			}

			// After recreation the layout may not exist yet, so busy message 3 applies the held
			// data once setLayout has run.
			if ( mbRecreated ) {
				// keep the result until the activity has been rebuilt
				mTmpltImageExItemDataTemp = imageExItemData;
				return;
			}
			else {
				if ( mTmpltItemDataList != null ) {
					if ( requestCode == IMAGE_PROPERTY_EX_CALENDAR )
						updateChangedClaendarObject(imageExItemData, mStepCnt);
					else
						updateChangedImageExObject(imageExItemData, mStepCnt);
				}
			}
			break;
		}
		}//end of switch

		// Each rebuilt case ends with a delayed recapture through message 11, so the animation
		// bitmap shows the new view.
		System.gc();
		m_BusyUiHandler.sendEmptyMessageDelayed(11, 500);
	}
	
	/**
	 * Clears the recreate marker, so a later launch does not read the backup XML.
	 */
	private void __resetBackupDataForRecreate() {
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("EditImageEx", 0);
		editor.putInt("StepCntBackup", 0);
		editor.commit();
	}
	
	/**
	 * Replaces the ImageEx entry and view at nStepCnt, uninitting the old view and dropping it
	 * from mImageExViewList. When mApplyAll is set, each other ImageEx item with nTextureFade 0
	 * that matches the new data in isSameTypeImageExData gets its view rebuilt from its own data,
	 * and the flag is cleared.
	 */
	private void updateChangedImageExObject(TemplateImageExItemData paramImageExItemData, int nStepCnt) {
		m_BusyUiHandler.sendEmptyMessage(1);
		mTmpltItemDataList.set(nStepCnt, paramImageExItemData);
		/* remove pre object */
		
		ImageExView viewPrev = (ImageExView)mViewObjectList.get(nStepCnt);
		// The entry at this index is cast to ImageExView, so the step must hold an ImageEx item
		// without a calendar type.
		if(viewPrev != null && mImageExViewList != null
			)
		{
			for (int i = 0; i < mImageExViewList.size(); i++) {
				ImageExView ivEx = mImageExViewList.get(i);
				if(ivEx == viewPrev) {
					ivEx.uninit();
					YouFrameUtils.recursiveRecycle(ivEx);
					mImageExViewList.remove(i);
					break;
				}
			}
		}
		
		
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)mViewObjectList.get(nStepCnt).getLayoutParams();
		ImageExView iv = BuildImageExViewLayout(param, paramImageExItemData);
		
		mFrameLoList.get(paramImageExItemData.nZOrder).removeView(mViewObjectList.get(nStepCnt));
		mViewObjectList.set(nStepCnt, iv);
		
		mFrameLoList.get(paramImageExItemData.nZOrder).addView(iv);
		
		/* apply to other object */
		if(mApplyAll) {
			mApplyAll = false;
			
			for (int i = 0; i < mTmpltDataList.size(); i++) {
				TemplateBaseItemData itemData = mTmpltItemDataList.get(i);
				if(itemData == null)
					continue;
				
				if(i == nStepCnt)
					continue;
				if(!itemData.strItemType.equals("ImageEx"))
					continue;
				if(itemData.nTextureFade != 0)
					continue;
				
				TemplateImageExItemData targetItemData = (TemplateImageExItemData) itemData;
				// Targets are rebuilt from their own data, whose fonts the earlier broadcast
				// already changed; the match against the new data selects which ones.
				if(isSameTypeImageExData(paramImageExItemData, targetItemData)) {
					if(itemData.strItemType.equals("ImageEx")) {
						
						/* remove pre object */
						ImageExView viewPrevApply = (ImageExView)mViewObjectList.get(i);
						if(viewPrevApply != null && mImageExViewList != null
							)
						{
							int j = 0;
							for (; j < mImageExViewList.size(); j++) {
								ImageExView ivEx = mImageExViewList.get(j);
								if(ivEx == viewPrevApply) {
									ivEx.uninit();
									YouFrameUtils.recursiveRecycle(ivEx);
									mImageExViewList.remove(j);
									break;
								}
							}
						}
						
						
						FrameLayout.LayoutParams param2 = (FrameLayout.LayoutParams)mViewObjectList.get(i).getLayoutParams();
						ImageExView iva = BuildImageExViewLayout(param2, itemData);
						
						// The target view is taken out of, and put back into, the frame of its own
						// nZOrder.
						mFrameLoList.get(itemData.nZOrder).removeView(mViewObjectList.get(i));
						mViewObjectList.set(i, iva);
						
						mFrameLoList.get(itemData.nZOrder).addView(iva);
					}
				}
			}
			return;
		}
	}
	
	/**
	 * Drops the virtual screen copies and empties and releases the layer and view lists; onDestroy
	 * calls it.
	 */
	private void clearVirtualLayout() {
		if(mfLoScreenVirtual != null) {
			YouFrameUtils.recursiveRecycle(mfLoScreenVirtual);
			mfLoScreenVirtual = null;
		}
		if(mfLoScreenBaseVirtual != null) {
			YouFrameUtils.recursiveRecycle(mfLoScreenBaseVirtual);
			mfLoScreenBaseVirtual = null;
		}
		if(mFrameLoList != null) {
			mFrameLoList.clear();
			mFrameLoList = null;
		}
		if(mViewObjectList != null) {
			mViewObjectList.clear();
			mViewObjectList = null;
		}
	}
	
	/**
	 * Asks for an item's password. A match reopens the property screen through
	 * __onProperty(false), which skips this check; a mismatch shows popupPasswordMismatch.
	 */
	private void popupObjectPassword(String password) {
		releasePopupDlg();
		
		LayoutInflater factoryTitle = LayoutInflater.from(this); 
		final LinearLayout loTitle = (LinearLayout)factoryTitle.inflate(R.layout.popup_title, null);
		
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if(tvTitle != null) {
			tvTitle.setText(R.string.password);
		}
		
		LayoutInflater factory = LayoutInflater.from(this);
		mloPopupEdit = (LinearLayout)factory.inflate(R.layout.popup_body_edit, null);
		
		final EditText edName = (EditText)mloPopupEdit.findViewById(R.id.popup_edit);
		if(edName != null) {
			edName.setHint(getResources().getString(R.string.type_password));
			edName.setText("");
		}
		
		AlertDialog.Builder builder =new AlertDialog.Builder(this);
		builder.setCustomTitle(loTitle);
		
		builder.setView(mloPopupEdit);
		builder.setPositiveButton(getResources().getString(R.string.popup_ok),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String pass = null;
				if(edName != null) {
					pass = edName.getText().toString();
				}

				releasePopupDlg();
				
				//password match
				if(password.equals(pass)) {
					__onProperty(false);
				}
				else {
				//popup alert to reinput password.
					popupPasswordMismatch();
				}
				
			}
		});
		
		builder.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				releasePopupDlg();
				
			}
		});
		
		mPopupDlg = builder.create();
		mPopupDlg.show();
	}
	
	/**
	 * Plain notice whose OK does nothing; the user opens the item again to retry.
	 */
	public void popupPasswordMismatch() {
		LayoutInflater factoryTitle = LayoutInflater.from(this); 
		final LinearLayout loTitle = (LinearLayout)factoryTitle.inflate(R.layout.popup_title, null);
		
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if(tvTitle != null) {
			tvTitle.setText(R.string.password);
		}
		
		LayoutInflater factory = LayoutInflater.from(this);
		final LinearLayout loBody = (LinearLayout)factory.inflate(R.layout.popup_body_text, null);
		
		TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
		if(tvText != null) {
			tvText.setText(R.string.password_mismatch);
		}
		
		AlertDialog.Builder builder =new AlertDialog.Builder(TemplateEditingViewActivity.this);
		builder.setCustomTitle(loTitle);
		
		builder.setView(loBody);
		
		builder.setPositiveButton(getResources().getString(R.string.popup_ok),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		builder.show();
	}
	
	/**
	 * Entry point for the edit button and for taps, with the password check enabled.
	 */
	private void onProperty()
	{
		__onProperty(true);
	}
	
	/**
	 * Opens the property screen for the item at mStepCnt, sending the live data and its load-time
	 * copy. bInit true applies the password check to locked items; the retry after a correct
	 * password passes false.
	 */
	private void __onProperty(boolean bInit)
	{
		if(mTmpltItemDataList == null || mTmpltItemDataListDft == null)
			return;
		
		if(mStepCnt >= mTmpltItemDataList.size())
			return;
		if(mStepCnt >= mTmpltItemDataListDft.size())
			return;
		
		TemplateBaseItemData objectData = mTmpltItemDataList.get(mStepCnt);
		TemplateBaseItemData objectDataDft = mTmpltItemDataListDft.get(mStepCnt);
		
		if(objectData == null || objectDataDft == null)
			return;

		boolean bCalendarEdit = false;
		/* check editable */
		boolean bGroupWireAni = false;
		// ImageEx items choose between three editors: calendar when nCalendarType is not 0, group
		// wire when the fade flags and effect below match and nNotAddible is 1, and the plain
		// editor otherwise.
		if(objectData.strItemType.equals("ImageEx")) {
			TemplateImageExItemData imgExItem = (TemplateImageExItemData)objectData;
			
			/* password */
			if(bInit && imgExItem.nLocked != 0 && !YouFrameUtils.isEmpty(imgExItem.strPassword)) {
				/* popup password */
				popupObjectPassword(imgExItem.strPassword);
				return;
			}
		
			if(imgExItem.nCalendarType != 0)
				bCalendarEdit = true;
			else
				bCalendarEdit = false;
			
			// Example: nSlideEffect 20 passes the modulo test and 21 does not.
			if(imgExItem.nFadeRandomPos == 1 && imgExItem.nFadeNoTmpBg == 1 && (imgExItem.nSlideEffect % 10) == 0) {
				if(imgExItem.nNotAddible == 1) {
					bGroupWireAni = true;
				}
				else {
					bGroupWireAni = false;
				}
			}
			else {
				bGroupWireAni = false;
			}
		}
		
		// Shared flag read by the property screen; it is set on every call and is false for
		// non-ImageEx items.
		SlideTagManager.getInstance().mbGroupWireEdit = bGroupWireAni;
		
		if(objectData.strItemType.equals("Image")) {
			if(objectData.nNotEditable == 1)
				return;
			
			/* password */
			if(bInit && ((TemplateImageItemData)objectData).nLocked != 0 && !YouFrameUtils.isEmpty(((TemplateImageItemData)objectData).strPassword)) {
				/* popup password */
				popupObjectPassword(((TemplateImageItemData)objectData).strPassword);
				return;
			}
			
			Intent editIntent = new Intent(getBaseContext(), SetImageExPropertyActivity2.class);
			
			editIntent.putExtra("ImageEdit", (TemplateImageItemData)objectData);
			editIntent.putExtra("ImageEditDft", (TemplateImageItemData)objectDataDft);
			editIntent.putExtra("ImageTemplate", mTmpltItemData);
			
			// The border linked to this image by nInnerItemID goes along, or null when there is
			// none.
			TemplateBorderItemData borderItem = this.getBorderItemOf(objectData.nItemID);
			editIntent.putExtra("ImageBorder", borderItem);
			
			editIntent.putExtra("IsBG", objectData.nIsBackGround);			
			editIntent.putExtra("IsFullImage", objectData.nFullImage);
			
			startActivityForResult(editIntent, IMAGE_PROPERTY);
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			return;
		}
		else if(objectData.strItemType.equals("Text")) {
			/* password */
			if(bInit && ((TemplateTextItemData)objectData).nLocked != 0 && !YouFrameUtils.isEmpty(((TemplateTextItemData)objectData).strPassword)) {
				/* popup password */
				popupObjectPassword(((TemplateTextItemData)objectData).strPassword);
				return;
			}

			Intent editIntent = new Intent(getBaseContext(), SetImageExPropertyActivity2.class);
			editIntent.putExtra("TextEdit", (TemplateTextItemData)objectData);
			editIntent.putExtra("TextEditDft", (TemplateTextItemData)objectDataDft);
			startActivityForResult(editIntent, TEXT_PROPERTY);
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			return;
		}
		else if(objectData.strItemType.equals("Border")) {
			// Borders without source entries have nothing to edit.
			TemplateBorderItemData borderItemData = (TemplateBorderItemData)objectData;
			if(borderItemData.listSrcUrl == null || borderItemData.listSrcUrl.size() == 0)
				return;
			
			Intent editIntent = new Intent(getBaseContext(), SetBorderPropertyActivity.class);
			editIntent.putExtra("BorderEdit", (TemplateBorderItemData)objectData);
			editIntent.putExtra("BorderEditDft", (TemplateBorderItemData)objectDataDft);
			editIntent.putExtra("BorderTemplate", mTmpltItemData);
			startActivityForResult(editIntent, BORDER_PROPERTY);
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			return;
		}
		else if(objectData.strItemType.equals("Video")) {
			return;
		}
		else if(objectData.strItemType.equals("News")) {
			// The news screen is told whether the template also has a video item.
			boolean bHasVideo = false;
			for (int i = 0; i < mTmpltItemDataList.size(); i++) {
				TemplateBaseItemData itemData = mTmpltItemDataList.get(i);
				if(itemData == null)
					continue;
				if(itemData.strItemType == null)
					continue;
				if(itemData.strItemType.equals("Video")) {
					bHasVideo = true;
					break;
				}
			}
			
			Intent editIntent = new Intent(getBaseContext(), SetNewsPropertyActivity.class);
			editIntent.putExtra("HasVideo", bHasVideo);
			editIntent.putExtra("TextEdit", (TemplateNewsItemData)objectData);
			editIntent.putExtra("TextEditDft", (TemplateNewsItemData)objectDataDft);
			startActivityForResult(editIntent, NEWS_PROPERTY);
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			return;
		}
		else if(objectData.strItemType.equals("Weather")) {
			Intent editIntent = new Intent(getBaseContext(), SetWeatherPropertyActivity.class);
			editIntent.putExtra("TextEdit", (TemplateWeatherItemData)objectData);
			editIntent.putExtra("TextEditDft", (TemplateWeatherItemData)objectDataDft);
			startActivityForResult(editIntent, WEATHER_PROPERTY);
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			return;
		}
		else if(bCalendarEdit && objectData.strItemType.equals("ImageEx")) {
			// The calendar editor works on one merged group. Both copies are built the same way so
			// live and default stay comparable, and restoreTempCalendarData splits the result
			// back.
			TemplateImageExItemData calendarData = makeTempCalendarData((TemplateImageExItemData)objectData);
			TemplateImageExItemData calendarDataDft = makeTempCalendarData((TemplateImageExItemData)objectDataDft);
			
			if(calendarData == null)
				return;
			if(calendarDataDft == null)
				return;
			
			Intent editIntent = new Intent(getBaseContext(), SetImageExPropertyActivity2.class);
			editIntent.putExtra("ImageExEdit", calendarData);
			editIntent.putExtra("ImageExEditDft", calendarDataDft);
			editIntent.putExtra("ImageTemplate", mTmpltItemData);
			// The backup is written before launching, so a rebuilt activity can reload the current
			// edits.
			__makeBackupDataForRecreate();
			startActivityForResult(editIntent, IMAGE_PROPERTY_EX_CALENDAR);
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			return;
		}
        else if(bGroupWireAni && objectData.strItemType.equals("ImageEx")) {
            // The group-wire editor likewise gets merged groups, built the same way for the live
            // and default data.
            TemplateImageExItemData groupWireData = makeGroupWireData((TemplateImageExItemData) objectData);
            TemplateImageExItemData groupWireDataDft = makeGroupWireData((TemplateImageExItemData) objectDataDft);

            if (groupWireData == null)
                return;
            if (groupWireDataDft == null)
                return;

            Intent editIntent = new Intent(getBaseContext(), SetImageExPropertyActivity2.class);
            editIntent.putExtra("ImageExEdit", groupWireData);
            editIntent.putExtra("ImageExEditDft", groupWireDataDft);
            editIntent.putExtra("ImageTemplate", mTmpltItemData);
            __makeBackupDataForRecreate();
            startActivityForResult(editIntent, IMAGE_PROPERTY_EX_GROUP_WIRE);
            overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
            return;
        }
		else if(objectData.strItemType.equals("ImageEx")) {
			Intent editIntent = new Intent(getBaseContext(), SetImageExPropertyActivity2.class);
			editIntent.putExtra("ImageExEdit", (TemplateImageExItemData)objectData);
			editIntent.putExtra("ImageExEditDft", (TemplateImageExItemData)objectDataDft);
			editIntent.putExtra("ImageTemplate", mTmpltItemData);
			__makeBackupDataForRecreate();
			startActivityForResult(editIntent, IMAGE_PROPERTY_EX);
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			return;
		}
	}
	
	/**
	 * Marks that an ImageEx editor is open, stores the current step, and writes all items as
	 * TemplateBackup.xml in the temp folder. onCreate and startParsing use these if the activity
	 * is rebuilt; a failed write is only logged.
	 */
	private void __makeBackupDataForRecreate() {
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("EditImageEx", 1);
		editor.putInt("StepCntBackup", mStepCnt);
		editor.commit();
		
		String strPath = msdCardPath + "/YouFrameDevice/Temp/";
		TemplateInfo nTemplateInfo = new TemplateInfo(msdCardPath, mTmpltItemData, mTmpltItemDataList
				);
		String str = nTemplateInfo.returnXML();
		File file = new File(strPath, "TemplateBackup.xml");  
        FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			fos.write(str.getBytes());
	        fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}  
        
	}
    /**
     * Builds the group-wire form of an item: its groups are taken nGroupAniUnit at a time and
     * merged into one new group, skipping shadow images. Each image and text is inserted at the
     * front, so a block's order is reversed. Example: 4 groups with unit 2 produce 2 merged
     * groups. The unit must be positive for the loop to advance.
     */
    private TemplateImageExItemData makeGroupWireData(TemplateImageExItemData objectData) {
        if(objectData == null)
            return null;
        TemplateImageExItemData result = new TemplateImageExItemData(objectData);
        result.copyImageExItemData(objectData);
        result.nNotAddible =0;
        result.nNotTextParentRect = 1;
       
        for(int i=0;i < objectData.arSubItemGroupData.size();i+=objectData.nGroupAniUnit) {
            SubItemGroupData newSubItemGroupData = new SubItemGroupData();
            result.arSubItemGroupData.add(newSubItemGroupData);
            for (int k=0;k < objectData.nGroupAniUnit;k++) {
                if((i+k) < objectData.arSubItemGroupData.size()){
                    SubItemGroupData subItemGroupData = objectData.arSubItemGroupData.get(i+k);
                    if(subItemGroupData == null)
                        continue;
                    for(int j=0;j < subItemGroupData.arSubItemImageData.size();j++) {
                        SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(j);
                        if(subItemImageData == null || subItemImageData.nIsShadow != 0){
                            continue;
                        }
                        newSubItemGroupData.arSubItemImageData.add(0,new SubItemImageData(subItemImageData));
                    }

                    for(int j=0;j < subItemGroupData.arSubItemTextData.size();j++) {
                        SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(j);
                        if(subItemTextData == null)
                            continue;
                        newSubItemGroupData.arSubItemTextData.add(0,new SubItemTextData(subItemTextData));
                    }
                }
            }
            if (result.arSubItemGroupData.size() == 1) {
                result.arSubItemGroupData.add(newSubItemGroupData);
            }
        }

        return result;
    }

    /**
     * Maps the group-wire editor's result back onto the item's own grouping. Group 0 of the result
     * is skipped; each later group i covers old groups (i - 1) x unit up to i x unit - 1. Step 1
     * sizes the list to (result groups - 1) x unit, and step 2 copies the edited texts and images
     * in.
     */
    private TemplateImageExItemData restoreTempGroupWireDataData(TemplateImageExItemData itmeDataOld, TemplateImageExItemData itmeDataNew)
    {
        if(itmeDataOld == null || itmeDataNew == null || itmeDataNew.arSubItemGroupData.size() == 0)
            return null;

        TemplateImageExItemData imageExItemData = new TemplateImageExItemData( itmeDataNew );
        imageExItemData.copyImageExItemData( itmeDataNew );
        imageExItemData.nNotAddible = 1;
        imageExItemData.nNotTextParentRect = 1;
        // Example: 3 groups returned with unit 2 give a total of 4; a list holding 6 groups has
        // its last 2 removed below.
        final int total = (itmeDataNew.arSubItemGroupData.size()-1) * itmeDataOld.nGroupAniUnit;

        // Step.1 - adjust TemplateImageExItemData by old SubItemGroup
        while( total > imageExItemData.arSubItemGroupData.size() )
        {
            // Each pass appends copies of the first unit old groups, growing the list by up to
            // unit groups until it reaches total.
            for( int i=0; i<itmeDataOld.nGroupAniUnit ; i++ )
            {
                if( i < itmeDataOld.arSubItemGroupData.size() )
                {
                    SubItemGroupData subItemGpOld = (SubItemGroupData)itmeDataOld.arSubItemGroupData.get(i);
                    if( subItemGpOld != null )
                    {
                        SubItemGroupData subItemGpDataNew = new SubItemGroupData();
                        imageExItemData.arSubItemGroupData.add(subItemGpDataNew );

                        for( int j=0;j<subItemGpOld.arSubItemImageData.size(); j++ )
                        {
                            SubItemImageData subImageData = (SubItemImageData)subItemGpOld.arSubItemImageData.get(j);
                            if(subImageData!=null) {
                                subItemGpDataNew.arSubItemImageData.add(new SubItemImageData(subImageData));
                            }
                        }

                        for( int j=0;j<subItemGpOld.arSubItemTextData.size(); j++ )
                        {
                            SubItemTextData subTextData = (SubItemTextData)subItemGpOld.arSubItemTextData.get(j);
                            if(subTextData!=null) {
                                subItemGpDataNew.arSubItemTextData.add(new SubItemTextData(subTextData));
                            }
                        }
                    }
                }
            }
        }
        while( total < imageExItemData.arSubItemGroupData.size() )
        {
            imageExItemData.arSubItemGroupData.remove(imageExItemData.arSubItemGroupData.size()-1);
        }

        // Step.2 - overwrite by new data
        for(int i=1; i<itmeDataNew.arSubItemGroupData.size(); i++)
        {
            SubItemGroupData subItemGpNew = (SubItemGroupData)itmeDataNew.arSubItemGroupData.get(i);
            if( subItemGpNew != null )
            {
                int st = (i-1)*itmeDataOld.nGroupAniUnit;
                // Indexes count down because makeGroupWireData inserted at the front: the last
                // text of the merged group goes to the first text of the first old group.
                int txtIdx = subItemGpNew.arSubItemTextData.size()-1;
                int imgIdx = subItemGpNew.arSubItemImageData.size()-1;

                for( int k= st;k<st+itmeDataOld.nGroupAniUnit;k++ )
                {
                    if( k < imageExItemData.arSubItemGroupData.size() )
                    {
                        SubItemGroupData subItemGpOld = (SubItemGroupData)imageExItemData.arSubItemGroupData.get(k);
                        if( subItemGpOld != null )
                        {
                            for( int j=0;j<subItemGpOld.arSubItemTextData.size(); j++ )
                            {
                                SubItemTextData subTextNew = null;
                                if( txtIdx >= 0 && txtIdx < subItemGpNew.arSubItemTextData.size() )
                                {
                                    subTextNew = (SubItemTextData)subItemGpNew.arSubItemTextData.get(txtIdx);
                                }
                                txtIdx--;
                                if( subTextNew != null )
                                {
                                    subItemGpOld.arSubItemTextData.set( j,new SubItemTextData(subTextNew) );
                                }
                            }

                            for( int j=0;j<subItemGpOld.arSubItemImageData.size(); j++ )
                            {
                                SubItemImageData subImageOld = (SubItemImageData)subItemGpOld.arSubItemImageData.get(j);
                                // Shadow images were left out of the merged group, so they are
                                // skipped here and keep their old data.
                                if( subImageOld != null && subImageOld.nIsShadow != 1)
                                {
                                    SubItemImageData subImageNew = null;
                                    if( imgIdx >= 0 && imgIdx < subItemGpNew.arSubItemImageData.size() )
                                    {
                                        subImageNew = (SubItemImageData)subItemGpNew.arSubItemImageData.get(imgIdx);
                                    }
                                    imgIdx--;
                                    if( subImageNew != null )
                                    {
                                        subItemGpOld.arSubItemImageData.set( j,new SubItemImageData(subImageNew) );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return imageExItemData;
    }

    /**
     * Builds the calendar editor's input: a copy of the item plus one extra group holding copies
     * of all images and texts from groups whose nSubGroupIdx is at most 10, in group order.
     */
    private TemplateImageExItemData makeTempCalendarData(TemplateImageExItemData objectData)
    {
        if( objectData == null )
            return null;

        TemplateImageExItemData templateImageExItemData = new TemplateImageExItemData( objectData );
        templateImageExItemData.copyImageExItemData(objectData);
        SubItemGroupData subItemGroupData;
        subItemGroupData= new SubItemGroupData();
        templateImageExItemData.arSubItemGroupData.add(subItemGroupData );
        SubItemGroupData subItemGroupDataOri;
        for( int i=0; i<objectData.arSubItemGroupData.size(); i++ )
        {
            subItemGroupDataOri = (SubItemGroupData)objectData.arSubItemGroupData.get(i);
            if( subItemGroupDataOri != null && subItemGroupDataOri.nSubGroupIdx <= 10 )
            {
                for( int j=0; j<subItemGroupDataOri.arSubItemImageData.size(); j++)
                {
                    SubItemImageData subItemImageData = (SubItemImageData)subItemGroupDataOri.arSubItemImageData.get(j);
                    if(subItemImageData!=null) {
                        subItemGroupData.arSubItemImageData.add(new SubItemImageData(subItemImageData));
                    }
                }
                for( int j=0; j<subItemGroupDataOri.arSubItemTextData.size(); j++)
                {
                    SubItemTextData subItemTextData = (SubItemTextData)subItemGroupDataOri.arSubItemTextData.get(j);
                    if(subItemTextData!=null) {
                        subItemGroupData.arSubItemTextData.add(new SubItemTextData(subItemTextData));
                    }
                }
            }
        }
        return templateImageExItemData;
    }

    /**
     * Applies the calendar editor's merged group back. The old groups are copied, then image i and
     * text i of the result replace the i-th image and text counted across those groups in order.
     * Example: old groups with 2 and 3 images put result image 3 in the second group at position
     * 1.
     */
    private TemplateImageExItemData restoreTempCalendarData(TemplateImageExItemData itmeDataOld, TemplateImageExItemData itmeDataNew)
    {
        if (itmeDataOld == null || itmeDataNew == null || itmeDataNew.arSubItemGroupData.size() == 0) return null;

        SubItemGroupData subItemGroupDataNew;
        subItemGroupDataNew = (SubItemGroupData)itmeDataNew.arSubItemGroupData.get(0);
        if( subItemGroupDataNew == null )
            return null;

        TemplateImageExItemData templateImageExItemData = new TemplateImageExItemData( itmeDataOld );
        templateImageExItemData.copyImageExItemData(itmeDataOld);
        SubItemGroupData subItemGroupDataOld;
        for( int i=0; i<itmeDataOld.arSubItemGroupData.size(); i++ )
        {
            subItemGroupDataOld = (SubItemGroupData)itmeDataOld.arSubItemGroupData.get(i);
            if( subItemGroupDataOld != null )
            {
                SubItemGroupData subItemGroupData = new SubItemGroupData();
                subItemGroupData.nSubGroupIdx = subItemGroupDataOld.nSubGroupIdx;
                templateImageExItemData.arSubItemGroupData.add( subItemGroupData );

                for( int j=0;j<subItemGroupDataOld.arSubItemImageData.size(); j++ )
                {
                    SubItemImageData subItemImageData = (SubItemImageData)subItemGroupDataOld.arSubItemImageData.get(j);
                    if(subItemImageData!=null) {
                        subItemGroupData.arSubItemImageData.add(new SubItemImageData(subItemImageData));
                    }
                }
                for( int j=0;j<subItemGroupDataOld.arSubItemTextData.size(); j++ )
                {
                    SubItemTextData subItemTextData = (SubItemTextData)subItemGroupDataOld.arSubItemTextData.get(j);
                    if(subItemTextData!=null) {
                        subItemGroupData.arSubItemTextData.add(new SubItemTextData(subItemTextData));
                    }
                }
            }
        }

        for( int i=0; i<subItemGroupDataNew.arSubItemImageData.size() ; i++ )
        {
            final SubItemImageData subItemImageDataNew = (SubItemImageData)subItemGroupDataNew.arSubItemImageData.get(i);
            if( subItemImageDataNew != null )
            {
                int idx=0;
                boolean bFound = false;
                for( int j=0; j<templateImageExItemData.arSubItemGroupData.size(); j++ )
                {
                    SubItemGroupData subItemGroupData = (SubItemGroupData)templateImageExItemData.arSubItemGroupData.get(j);
                    if( subItemGroupData != null )
                    {
                        for( int k=0; k<subItemGroupData.arSubItemImageData.size(); k++ )
                        {
                            if( i == idx )
                            {
                                subItemGroupData.arSubItemImageData.set(k,new SubItemImageData(subItemImageDataNew));
                                bFound = true;
                                break;
                            }
                            idx += 1;
                        }
                        if( bFound == true ) break;
                    }
                }
            }
        }

        for( int i=0; i<subItemGroupDataNew.arSubItemTextData.size() ; i++ )
        {
            final SubItemTextData subItemTextDataNew = (SubItemTextData)subItemGroupDataNew.arSubItemTextData.get(i);
            if( subItemTextDataNew != null )
            {
                int idx=0;
                boolean bFound = false;
                for( int j=0; j<templateImageExItemData.arSubItemGroupData.size(); j++ )
                {
                    SubItemGroupData subItemGroupData = (SubItemGroupData)templateImageExItemData.arSubItemGroupData.get(j);
                    if( subItemGroupData != null )
                    {
                        for( int k=0; k<subItemGroupData.arSubItemTextData.size(); k++ )
                        {
                            if( i == idx )
                            {
                                subItemGroupData.arSubItemTextData.set(k,new SubItemTextData(subItemTextDataNew));
                                bFound = true;
                                break;
                            }
                            idx += 1;
                        }
                        if( bFound == true ) break;
                    }
                }
            }
        }

        // For calendar type 2, the first and second texts of subgroup 3 act as font sources.
        // Subgroups 12 and 13 are above 10 and were not in the merged group, so here every text of
        // 12 takes the second, and 13 takes the first at positions 0, 7, 14 and so on and the
        // second elsewhere.
        if( templateImageExItemData.nCalendarType == 2 )
        {
            SubItemGroupData subItemGroupData;
            SubItemTextData subItemTextDataRed = null;
            SubItemTextData subItemTextDataBlack = null;
            SubItemTextData subItemTextData;

            subItemGroupData = getSubItemGroupData( templateImageExItemData, 3 );
            if(subItemGroupData!=null && subItemGroupData.arSubItemTextData.size()>=2)
            {
                subItemTextDataRed = (SubItemTextData)subItemGroupData.arSubItemTextData.get(0);
                subItemTextDataBlack = (SubItemTextData)subItemGroupData.arSubItemTextData.get(1);
            }
            if(subItemTextDataRed!=null && subItemTextDataBlack!=null ) {
                subItemGroupData = getSubItemGroupData(templateImageExItemData, 12);
                if (subItemGroupData != null) {
                    for (int i = 0; i < subItemGroupData.arSubItemTextData.size(); i++) {
                        subItemTextData = (SubItemTextData) subItemGroupData.arSubItemTextData.get(i);
                        if (subItemTextData != null)
                            subItemTextData.copyFontProperty(subItemTextDataBlack);
                    }
                }

                subItemGroupData = getSubItemGroupData(templateImageExItemData, 13);
                if (subItemGroupData != null) {
                    for (int i = 0; i < subItemGroupData.arSubItemTextData.size(); i++) {
                        subItemTextData = (SubItemTextData) subItemGroupData.arSubItemTextData.get(i);
                        if (subItemTextData != null) {
                            if ((i % 7) == 0) subItemTextData.copyFontProperty(subItemTextDataRed);
                            else subItemTextData.copyFontProperty(subItemTextDataBlack);
                        }
                    }
                }
            }
        }
        return templateImageExItemData;
    }

    /**
     * Returns the first group with the given nSubGroupIdx, or null.
     */
    private SubItemGroupData getSubItemGroupData( TemplateImageExItemData templateImageExItemData, int nSubGroupIdx )
    {
        if( templateImageExItemData == null ) return null;

        SubItemGroupData subItemGroupData=null;
        for( int i=0; i<templateImageExItemData.arSubItemGroupData.size(); i++ )
        {
            subItemGroupData = (SubItemGroupData)templateImageExItemData.arSubItemGroupData.get(i);
            if( subItemGroupData != null && subItemGroupData.nSubGroupIdx == nSubGroupIdx )
            {
                return subItemGroupData;
            }
        }
        return null;
    }

    /**
     * Calendar counterpart of updateChangedImageExObject: rebuilds the CalendarAgendaView at the
     * same index and in the same layer.
     */
    private void updateChangedClaendarObject(TemplateImageExItemData templateImageExItemData, int nStepCnt )
    {
        m_BusyUiHandler.sendEmptyMessage(1);
        mTmpltItemDataList.set( nStepCnt, templateImageExItemData );
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mViewObjectList.get(nStepCnt).getLayoutParams();
        CalendarAgendaView cav =BuildCalendarViewLayout( param, templateImageExItemData );
        mFrameLoList.get(templateImageExItemData.nZOrder).removeView(mViewObjectList.get(nStepCnt));
        mViewObjectList.set(nStepCnt, cav );
        mFrameLoList.get(templateImageExItemData.nZOrder).addView(cav);
    }

    /**
     * The hit area is the focus frame widened by a quarter of its height above and below, in
     * window coordinates that include the title bar. Example: a frame 200 px high at top 100 under
     * a 42 px title covers y from 92 to 392.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if(mfLoFocusEdge!=null) {
                    FrameLayout.LayoutParams prms = (FrameLayout.LayoutParams) mfLoFocusEdge.getLayoutParams();
                    Rect rect = new Rect();
                    rect.set(prms.leftMargin,m_nTitleHeight + prms.topMargin - prms.height/4,prms.leftMargin + prms.width,m_nTitleHeight + prms.topMargin + prms.height/4*5 );
                    if(rect.contains((int)ev.getX(),(int)ev.getY()))
                    {
                        mTouchDownFocus = true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                if(mfLoFocusEdge!=null) {
                    if(mTouchDownFocus==true) {
                        FrameLayout.LayoutParams prms = (FrameLayout.LayoutParams) mfLoFocusEdge.getLayoutParams();
                        Rect rect = new Rect();
                        rect.set(prms.leftMargin, m_nTitleHeight + prms.topMargin - prms.height / 4, prms.leftMargin + prms.width, m_nTitleHeight + prms.topMargin + prms.height / 4 * 5);
                        if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                            onProperty();
                        }
                    }
                    mTouchDownFocus = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchDownFocus = false;
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * First border item with nEditBorder 1 linked to the given image id, or null.
     */
    public TemplateBorderItemData getBorderItemOf( int imgItemId )
    {
        TemplateBaseItemData item;

        for (int i = 0; i < mTmpltItemDataList.size(); i++) {
            item = mTmpltItemDataList.get(i);
            if (item != null && item.nInnerItemID==imgItemId && item.nEditBorder==1 && item.strItemType.equals("Border")) {
                return (TemplateBorderItemData) item;
            }
        }
        return null;
    }

    /**
     * Index of that same border item, or -1.
     */
    public int getBorderItemIndexOf( int imgItemId )
    {
        TemplateBaseItemData item;

        for (int i = 0; i < mTmpltItemDataList.size(); i++) {
            item = mTmpltItemDataList.get(i);
            if (item != null && item.nInnerItemID==imgItemId && item.nEditBorder==1 && item.strItemType.equals("Border")) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBackPressed() {
        if( mNeedSave )        popUpSlSaveDlg( true, false );
        else        doFinish();
    }

    /**
     * Called after the save dialog: it finishes unless the save button opened that dialog.
     */
    public void onBackPressedSuper() {
        if( mbSwBtnSave ) {
            mbSwBtnSave = false;
        } else {
            doFinish();
        }
    }

    /**
     * Recycles the edit body and dismisses the dialog; safe to call when neither exists.
     */
    public void releasePopupDlg()
    {
        if( mloPopupEdit != null ) {
            YouFrameUtils.recursiveRecycle( mloPopupEdit );
            mloPopupEdit = null;
        }
        if( mPopupDlg != null ) {
            mPopupDlg.dismiss();
            mPopupDlg = null;
        }
    }

    /**
     * Asks for a slide name prefilled with the current template name. Save with a non-empty name
     * writes the template and clears mNeedSave; every button then ends in onBackPressedSuper,
     * which finishes unless the save button opened the dialog.
     */
    public void popUpSlSaveDlg( final boolean bHwBtnBack, final boolean bSwBtnSave )
    {
        if( mTmpltItemData == null )
            return;

        releasePopupDlg();
        mbSwBtnSave = bSwBtnSave;

        LinearLayout loPopupTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
        TextView tvTitle = (TextView) loPopupTitle.findViewById(R.id.popup_title);
        if( tvTitle != null ) {
            tvTitle.setText(R.string.sl_save);
        }

        mloPopupEdit = (LinearLayout) View.inflate(this, R.layout.popup_body_edit, null);

        final EditText edName = (EditText) mloPopupEdit.findViewById(R.id.popup_edit);
        if( edName != null ) {
            edName.setHint(getResources().getString(R.string.type_slide));
            String title = mTmpltItemData.strTemplateName;
            title = YouFrameUtils.convertXmlString(title);
            edName.setText(title);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle( loPopupTitle );
        builder.setView( mloPopupEdit );
        builder.setPositiveButton( getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if( edName != null ) {
                    mSlSaveAs = edName.getText().toString();
                }
                releasePopupDlg();
                // An empty name skips the save; from the back paths the changes are dropped and the
                // activity proceeds, from the save button they stay marked as needing a save.
                if( mSlSaveAs != null && mSlSaveAs.length() > 0 ) {
                    SaveTemplate(false);
                    mNeedSave = false;
                    mtvpTitle.setText(mSlSaveAs);
                    onBackPressedSuper();
                } else {
                    if( !bSwBtnSave ) mNeedSave = false;
                    onBackPressedSuper();
                }
            }
        });
        builder.setNegativeButton( getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                releasePopupDlg();
                if( !bSwBtnSave ) mNeedSave = false;
                onBackPressedSuper();
            }
        });
        mPopupDlg = builder.create();
        mPopupDlg.show();
    }
	/**
	 * Corner images of the focus frame, added to mfLoFocusEdge in selectLayer and placed by
	 * __viewStep.
	 */
	private ImageView frameImage1;
	private ImageView frameImage2;
	private ImageView frameImage3;
	private ImageView frameImage4;
	
	

	/**
	 * Resolves the layout and value file paths, parses both, merges layout fields into the value
	 * items, and makes the default copy. It runs on ParsingThread and leaves fields null when a
	 * parse fails.
	 */
	private void startParsing() {
		String tmpltPath = "";
		String tmpltItemPath = "";
		String sdPath = msdCardPath;
		
		ArrayList<TemplateTypeData> tmpltTypeDataList = SlideTagManager.getInstance().getTemplateTypeDataArray();

		if(tmpltTypeDataList != null) {

			// Group 999 items find their layout by template type: the file named in the shared
			// type list, then <type>_frame.xml, then Frame_<type>.xml, each tried when the
			// previous path is empty or missing.
			if(mTmlptTypeData.nTemplateGroup == 999) {
				for(int i = 0; i < tmpltTypeDataList.size(); i++) {
					TemplateTypeData typeData = tmpltTypeDataList.get(i);
					
					if(typeData != null) {
						if(mTmlptTypeData.nTemplateType == typeData.nTemplateType) {
							tmpltPath = sdPath + "/YouFrameDevice/Template/" + typeData.strTemplateFileName;
							break;
						}
					}
				}
				
				if(tmpltPath.length() == 0 || !YouFrameUtils.FileExists(tmpltPath)) {
					tmpltPath = sdPath + "/YouFrameDevice/Template/" + mTmlptTypeData.nTemplateType + "_frame" + ".xml";
				}
				
				if(tmpltPath.length() == 0 || !YouFrameUtils.FileExists(tmpltPath)) {
					tmpltPath = sdPath + "/YouFrameDevice/Template/" + "Frame_" + mTmlptTypeData.nTemplateType + ".xml";
				}
				
				// Values come from the backup after recreation, otherwise from the saved folder
				// named by the intent's TemplateID.
				if(mbRecreated) {
					tmpltItemPath = sdPath + "/YouFrameDevice/Temp/" + "TemplateBackup.xml";
				} else {
					tmpltItemPath = sdPath + "/YouFrameDevice/SaveTemplate/" + mTmlptID + "/Template.xml";
				}
			} else {
				tmpltPath = sdPath + "/YouFrameDevice/Template/" + mTmlptTypeData.strTemplateFileName;
				if(mbRecreated) {
					tmpltItemPath = sdPath + "/YouFrameDevice/Temp/" + "TemplateBackup.xml";
				} else {
					// Other templates read a property file named after the layout file. Example:
					// Sample_frame.xml becomes Sample_property_eng.xml, or _property_kor.xml for
					// Korean; a name without _frame.xml is used unchanged.
					String fRName = mTmlptTypeData.strTemplateFileName;
					int barIndex = fRName.lastIndexOf("_frame" + ".xml");
					if(barIndex != -1) {
						if(mLocale.equals("kor")) {
							fRName = fRName.substring(0, barIndex) + "_property_kor" + ".xml";
						} else {
							fRName = fRName.substring(0, barIndex) + "_property_eng" + ".xml";
						}
					}

					tmpltItemPath = sdPath + "/YouFrameDevice/Template/" + fRName;
				}
			}

			// A failed parse leaves mTmpltData null; message 10 then finishes the activity.
			mTmpltXmlParser = new TemplateXMLParser();
			if(mTmpltXmlParser.Parse(tmpltPath)) {
				mTmpltData = mTmpltXmlParser.getTemplateData();
				mTmpltDataList = mTmpltXmlParser.getTemplateBaseItemDataList();
			}

			// Special transition published for other screens; groups 200 to 299 get 0 regardless
			// of the file.
			SlideTagManager.getInstance().mnSpTransition = (mTmpltData == null) ? 0 : mTmpltData.nSpecialTransition;

			if(mTmpltData != null && mTmpltData.nTemplateGroup >= 200 && mTmpltData.nTemplateGroup <= 299) {
				SlideTagManager.getInstance().mnSpTransition = 0;
			}

			if(mTmpltData != null) {
				SlideTagManager.getInstance().mnTmpltGroup = mTmpltData.nTemplateGroup;
			}

			mbPortraitMode = false;
			if(mTmpltData != null && mTmpltData.strTemplateOrientation.compareTo("portrait") == 0) {
				mbPortraitMode = true;
			}

			// Only 1920 x 1080 landscape, 1080 x 1920 portrait, or missing sizes count as the
			// default size; other sizes change the screen, view and thumbnail math.
			mbDftTmpltSize = true;
			if(mTmpltData != null) {
				if(mTmpltData.nTemplateWidth != 0 && mTmpltData.nTemplateHeight != 0) {
					if((mbPortraitMode == false && mTmpltData.nTemplateWidth == 1920 && mTmpltData.nTemplateHeight == 1080)
					|| (mbPortraitMode == true && mTmpltData.nTemplateWidth == 1080 && mTmpltData.nTemplateHeight == 1920)) {

					} else {
						mbDftTmpltSize = false;
					}
				}
			}

			mTmpltItemXMLParser = new TemplateItemsXMLParser();
			if(mTmpltItemXMLParser.Parse(tmpltItemPath)) {
				mTmpltItemData = mTmpltItemXMLParser.getTemplateData();
				mTmpltItemDataList = mTmpltItemXMLParser.getTemplateItemDataList();

				// Layout fields come from the template file by index and override those in the
				// value file, but only where both entries have the same item type.
				if(mTmpltDataList != null && mTmpltItemDataList != null) {
					for(int i = 0; i < mTmpltDataList.size(); i++) {
						if(i < mTmpltItemDataList.size()) {
							TemplateBaseItemData templateItemData = mTmpltDataList.get(i);
							TemplateBaseItemData innerIemplateItemData = mTmpltItemDataList.get(i);

							if(innerIemplateItemData.strItemType.equals(templateItemData.strItemType)) {
								innerIemplateItemData.fRotate = templateItemData.fRotate;
								innerIemplateItemData.nHeight = templateItemData.nHeight;
								innerIemplateItemData.nWidth = templateItemData.nWidth;
								innerIemplateItemData.nX = templateItemData.nX;
								innerIemplateItemData.nY = templateItemData.nY;
								innerIemplateItemData.nZOrder = templateItemData.nZOrder;
								innerIemplateItemData.nNotEditable = templateItemData.nNotEditable;
								innerIemplateItemData.nIsBackGround = templateItemData.nIsBackGround;
								innerIemplateItemData.nInnerItemID = templateItemData.nInnerItemID;
								innerIemplateItemData.nEditBorder = templateItemData.nEditBorder;
								innerIemplateItemData.nFullImage = templateItemData.nFullImage;
								innerIemplateItemData.nTextureFade = templateItemData.nTextureFade;
								innerIemplateItemData.nStyleType = templateItemData.nStyleType;

								if(mnZOrderMax < innerIemplateItemData.nZOrder)
									mnZOrderMax = innerIemplateItemData.nZOrder;
								
								if(mnItemIdMax < innerIemplateItemData.nItemID)
									mnItemIdMax = innerIemplateItemData.nItemID;
							}
						}

					}
					
					// The default copy is taken after the merge, so it carries the template's
					// layout.
					copyToDefaultData();
				}
			}

			// The slide tag from the intent replaces the tag data read from the value file.
			if(mSlideTagData != null && mTmpltItemData != null)
				mTmpltItemData.slideTagData.copyTag(mSlideTagData);
		}
	}

	///< 디폴트 편집 데이터 복사 기능
	private void copyToDefaultData() {
		// One copy per non-null item, built per type with new URL, group and sub-item objects, so
		// edits to the live list do not reach it. Null items and unknown types add no entry.
		mTmpltItemDataListDft = new ArrayList<TemplateBaseItemData>();
		
		for(int i = 0; i < mTmpltDataList.size() && i < mTmpltItemDataList.size(); i++) {
			TemplateBaseItemData dftItemData = mTmpltItemDataList.get(i);
			if(dftItemData == null)
				continue;
			
			if(dftItemData.strItemType.equals("Image")) {
				TemplateImageItemData dftImageItemData = new TemplateImageItemData(dftItemData);
				
				dftImageItemData.listSrcUrl = new ArrayList<SrcUrlItem>();
				for(int j = 0; j < ((TemplateImageItemData)dftItemData).listSrcUrl.size(); j++) {
					SrcUrlItem dftSrcUrlItem = ((TemplateImageItemData)dftItemData).listSrcUrl.get(j);
					SrcUrlItem srcUrlItem = new SrcUrlItem(dftSrcUrlItem.strSrcUrl, dftSrcUrlItem.nIsDefault, 0);
					dftImageItemData.listSrcUrl.add(srcUrlItem);
				}
				dftImageItemData.strBGColor = ((TemplateImageItemData)dftItemData).strBGColor;
				dftImageItemData.nSlideEffect = ((TemplateImageItemData)dftItemData).nSlideEffect;
				dftImageItemData.nSlideTime = ((TemplateImageItemData)dftItemData).nSlideTime;
				dftImageItemData.nNotEditable = ((TemplateImageItemData)dftItemData).nNotEditable;
				dftImageItemData.nIsBackGround = ((TemplateImageItemData)dftItemData).nIsBackGround;
				dftImageItemData.nFullImage = ((TemplateImageItemData)dftItemData).nFullImage;
				dftImageItemData.nTextureFade = ((TemplateImageItemData)dftItemData).nTextureFade;
				dftImageItemData.nStyleType = ((TemplateImageItemData)dftItemData).nStyleType;
				
				mTmpltItemDataListDft.add(dftImageItemData);
			} else if(dftItemData.strItemType.equals("Text")) {
				TemplateTextItemData dftTextItemData = new TemplateTextItemData(dftItemData);
				
				dftTextItemData.strSrcUrl = ((TemplateTextItemData)dftItemData).strSrcUrl;
				dftTextItemData.nIsDefault = ((TemplateTextItemData)dftItemData).nIsDefault;
				dftTextItemData.nNewResource = ((TemplateTextItemData)dftItemData).nNewResource;
				dftTextItemData.strBGColor = ((TemplateTextItemData)dftItemData).strBGColor;
				dftTextItemData.strText = ((TemplateTextItemData)dftItemData).strText;
				dftTextItemData.strFontType = ((TemplateTextItemData)dftItemData).strFontType;
				dftTextItemData.nFontStyle = ((TemplateTextItemData)dftItemData).nFontStyle;
				dftTextItemData.nFontSize = ((TemplateTextItemData)dftItemData).nFontSize;
				dftTextItemData.strFontColor = ((TemplateTextItemData)dftItemData).strFontColor;
				dftTextItemData.fStrokeWidth = ((TemplateTextItemData)dftItemData).fStrokeWidth;
				dftTextItemData.strStrokeColor = ((TemplateTextItemData)dftItemData).strStrokeColor;
				dftTextItemData.fShadowDX = ((TemplateTextItemData)dftItemData).fShadowDX;
				dftTextItemData.fShadowDY = ((TemplateTextItemData)dftItemData).fShadowDY;
				dftTextItemData.fShadowRadius = ((TemplateTextItemData)dftItemData).fShadowRadius;
				dftTextItemData.strShadowColor = ((TemplateTextItemData)dftItemData).strShadowColor;
				dftTextItemData.nMarqueeCount = ((TemplateTextItemData)dftItemData).nMarqueeCount;
				dftTextItemData.nWordBreak = ((TemplateTextItemData)dftItemData).nWordBreak;
				dftTextItemData.fTextLineSpacing = ((TemplateTextItemData)dftItemData).fTextLineSpacing;

				mTmpltItemDataListDft.add(dftTextItemData);
			} else if(dftItemData.strItemType.equals("Border")) {
				TemplateBorderItemData dftBorderItemData = new TemplateBorderItemData(dftItemData);
				dftBorderItemData.listSrcUrl = new ArrayList<SrcUrlItem>();
				for(int j = 0; j < ((TemplateBorderItemData)dftItemData).listSrcUrl.size(); j++) {
					SrcUrlItem dftSrcUrlItem = ((TemplateBorderItemData)dftItemData).listSrcUrl.get(j);
					SrcUrlItem srcUrlItem = new SrcUrlItem(dftSrcUrlItem.strSrcUrl, dftSrcUrlItem.nIsDefault, 0);
					dftBorderItemData.listSrcUrl.add(srcUrlItem);
				}
				dftBorderItemData.nInnerItemID = ((TemplateBorderItemData)dftItemData).nInnerItemID;
				dftBorderItemData.nEditBorder = ((TemplateBorderItemData)dftItemData).nEditBorder;
				
				mTmpltItemDataListDft.add(dftBorderItemData);
			} else if(dftItemData.strItemType.equals("Video")) {
				TemplateVideoItemData dftVideoItemData = new TemplateVideoItemData(dftItemData);
				dftVideoItemData.strSrcUrl = ((TemplateVideoItemData)dftItemData).strSrcUrl;
				mTmpltItemDataListDft.add(dftVideoItemData);
			} else if(dftItemData.strItemType.equals("News")) {
				TemplateNewsItemData dftNewsItemData = new TemplateNewsItemData(dftItemData);
				dftNewsItemData.nUpdateInterval = ((TemplateNewsItemData)dftItemData).nUpdateInterval;
				dftNewsItemData.nDisplayTime = ((TemplateNewsItemData)dftItemData).nDisplayTime;
				dftNewsItemData.strLangId = ((TemplateNewsItemData)dftItemData).strLangId;
				dftNewsItemData.strFeedId = ((TemplateNewsItemData)dftItemData).strFeedId;
				dftNewsItemData.nNewsPatch = ((TemplateNewsItemData)dftItemData).nNewsPatch;
				dftNewsItemData.nDispalySetting = ((TemplateNewsItemData)dftItemData).nDispalySetting;
				dftNewsItemData.nSlideEffect = ((TemplateNewsItemData)dftItemData).nSlideEffect;
				dftNewsItemData.nDisplayPeriod = ((TemplateNewsItemData)dftItemData).nDisplayPeriod;
				dftNewsItemData.nUseAutoRead = ((TemplateNewsItemData)dftItemData).nUseAutoRead;
				dftNewsItemData.nSearchType = ((TemplateNewsItemData) dftItemData).nSearchType;
				dftNewsItemData.nSnsUiType = ((TemplateNewsItemData) dftItemData).nSnsUiType;
				dftNewsItemData.nChangeTime = ((TemplateNewsItemData) dftItemData).nChangeTime;
				dftNewsItemData.nFontSize = ((TemplateNewsItemData)dftItemData).nFontSize;
				dftNewsItemData.nUseFilter = ((TemplateNewsItemData)dftItemData).nUseFilter;
				dftNewsItemData.strAutoReadclr = ((TemplateNewsItemData) dftItemData).strAutoReadclr;
				dftNewsItemData.strFocusFontclr = ((TemplateNewsItemData) dftItemData).strFocusFontclr;
				// Filter lists are appended element by element into the copy's own lists.
				dftNewsItemData.arFilter.addAll(((TemplateNewsItemData)dftItemData).arFilter);
				dftNewsItemData.arFilterId.addAll(((TemplateNewsItemData)dftItemData).arFilterId);
				
				for(int j = 0; j < ((TemplateNewsItemData)dftItemData).arSubItemGroupData.size(); j++) {
					SubItemGroupData subItemGroupData = ((TemplateNewsItemData)dftItemData).arSubItemGroupData.get(j);
					if(subItemGroupData == null)
						continue;
					
					SubItemGroupData dftSubItemGroupData = new SubItemGroupData();
					
					// copy SubItemImageData to default data
					for(int k = 0; k < subItemGroupData.arSubItemImageData.size(); k++) {
						SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(k);
						if(subItemImageData == null)
							continue;
						
						SubItemImageData dftSubItemImageData = new SubItemImageData(subItemImageData);
						
						dftSubItemGroupData.arSubItemImageData.add(dftSubItemImageData);
					}
					
					// copy SubItemTextData to default data
					for(int k = 0; k < subItemGroupData.arSubItemTextData.size(); k++) {
						SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(k);
						if(subItemTextData == null)
							continue;
						
						SubItemTextData dftSubItemTextData = new SubItemTextData(subItemTextData);
						
						dftSubItemGroupData.arSubItemTextData.add(dftSubItemTextData);
					}
					
					dftNewsItemData.arSubItemGroupData.add(dftSubItemGroupData);
				}
				
				mTmpltItemDataListDft.add(dftNewsItemData);
						
			} else if(dftItemData.strItemType.equals("Weather")) { // Weather
				TemplateWeatherItemData dftWeatherItemData = new TemplateWeatherItemData(dftItemData);
				dftWeatherItemData.nUpdateInterval = ((TemplateWeatherItemData)dftItemData).nUpdateInterval;
				dftWeatherItemData.strCityCode = ((TemplateWeatherItemData)dftItemData).strCityCode;
				dftWeatherItemData.strCityName = ((TemplateWeatherItemData)dftItemData).strCityName;
				dftWeatherItemData.nTempFormat = ((TemplateWeatherItemData)dftItemData).nTempFormat;
				dftWeatherItemData.nDateFormat = ((TemplateWeatherItemData)dftItemData).nDateFormat;
				dftWeatherItemData.nTimeFormat = ((TemplateWeatherItemData)dftItemData).nTimeFormat;
				
				for(int j = 0; j < ((TemplateWeatherItemData)dftItemData).arSubItemGroupData.size(); j++) {
					SubItemGroupData subItemGroupData = ((TemplateWeatherItemData)dftItemData).arSubItemGroupData.get(j);
					if(subItemGroupData == null)
						continue;
					
					SubItemGroupData dftSubItemGroupData = new SubItemGroupData();
					
					// copy SubItemImageData to default data
					for(int k = 0; k < subItemGroupData.arSubItemImageData.size(); k++) {
						SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(k);
						if(subItemImageData == null)
							continue;
						
						SubItemImageData dftSubItemImageData = new SubItemImageData(subItemImageData);
						
						dftSubItemGroupData.arSubItemImageData.add(dftSubItemImageData);
					}
					
					// copy SubItemTextData to default data
					for(int k = 0; k < subItemGroupData.arSubItemTextData.size(); k++) {
						SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(k);
						if(subItemTextData == null)
							continue;
						
						SubItemTextData dftSubItemTextData = new SubItemTextData(subItemTextData);
						
						dftSubItemGroupData.arSubItemTextData.add(dftSubItemTextData);
					}
					
					dftWeatherItemData.arSubItemGroupData.add(dftSubItemGroupData);
				}
				
				mTmpltItemDataListDft.add(dftWeatherItemData);
			} else if(dftItemData.strItemType.equals("ImageEx")) {
				TemplateImageExItemData dftImageExItemData = new TemplateImageExItemData(dftItemData);
				dftImageExItemData.copyImageExItemData((TemplateImageExItemData)dftItemData);
				
				for(int j = 0; j < ((TemplateImageExItemData)dftItemData).arSubItemGroupData.size(); j++) {
					SubItemGroupData subItemGroupData = ((TemplateImageExItemData)dftItemData).arSubItemGroupData.get(j);
					if(subItemGroupData == null)
						continue;
					
					SubItemGroupData dftSubItemGroupData = new SubItemGroupData();
					
					// copy SubItemImageData to default data
					for(int k = 0; k < subItemGroupData.arSubItemImageData.size(); k++) {
						SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(k);
						if(subItemImageData == null)
							continue;
						
						SubItemImageData dftSubItemImageData = new SubItemImageData(subItemImageData);
						
						dftSubItemGroupData.arSubItemImageData.add(dftSubItemImageData);
					}
					
					// copy SubItemTextData to default data
					for(int k = 0; k < subItemGroupData.arSubItemTextData.size(); k++) {
						SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(k);
						if(subItemTextData == null)
							continue;
						
						SubItemTextData dftSubItemTextData = new SubItemTextData(subItemTextData);
						
						dftSubItemGroupData.arSubItemTextData.add(dftSubItemTextData);
					}
					
					dftImageExItemData.arSubItemGroupData.add(dftSubItemGroupData);
				}
				
				mTmpltItemDataListDft.add(dftImageExItemData);
			}
		}
	}
	
	/**
	 * Hides the focus overlay pieces and shows the full cover, leaving only the captured bitmap
	 * visible during a step animation.
	 */
	private void fillFullCover() {
		mfLoFullCover.setVisibility(View.VISIBLE);
		mSelectView.setVisibility(View.INVISIBLE);
		mfLoFocusCover.setVisibility(View.INVISIBLE);
		mfLoFocusEdge.setVisibility(View.INVISIBLE);
		frameImage1.setVisibility(View.INVISIBLE);    
		frameImage2.setVisibility(View.INVISIBLE);    
		frameImage3.setVisibility(View.INVISIBLE);    
		frameImage4.setVisibility(View.INVISIBLE);	
	}
	
	/**
	 * Computes the zoom that fits the focused item into the editing area and the pivot that keeps
	 * its center at the area's center. The item's rotated bounding box is used; a box wider than
	 * 16:9 fits by width, otherwise by height, each including the margin around the template area.
	 */
	private void calcFocusRatio(){
		TemplateBaseItemData ObjectData = mTmpltItemDataList.get(mStepCnt);
		FrameLayout.LayoutParams fLoParams = mLoParamsList.get(mStepCnt);
		
		float fObjWidth, fObjWidthR;
		float fObjHeight, fObjHeightR;
		float fScrWidth, fScrHeight;
		int nScrMidX, nScrMidY;
		int nObjMidX, nObjMidY;
		int nScrMgnX, nScrMgnY;
		float fAngleRad;
		float fAngle;
		fObjWidth = fLoParams.width;
		fObjHeight = fLoParams.height;
		fScrWidth = (float)m_nScreenWidth;
		fScrHeight = (float)m_nScreenHeight;
		nScrMgnX = m_nDeviceWidth - m_nScreenWidth;
		nScrMgnY = (m_nDeviceHeight - m_nTitleHeight) - m_nScreenHeight;
		nScrMidX = (int)((fScrWidth + nScrMgnX) / 2.0f + 0.5f);
		nScrMidY = (int)((fScrHeight + nScrMgnY) / 2.0f + 0.5f);
		fAngle = ObjectData.fRotate;
		// Angles above 90 are taken as negative, for example 350 as -10, so only the two rotated
		// branches below are needed.
		if(fAngle > 90.0f){
			fAngle -= 360.0f;
		}
		
		fAngleRad = fAngle * ((float)Math.PI/180);
		if(fAngleRad > 0.0){
			fObjWidthR= fObjHeight * (float)Math.sin(fAngleRad) + fObjWidth * (float)Math.cos(fAngleRad);
			fObjHeightR= fObjHeight * (float)Math.cos(fAngleRad) + fObjWidth * (float)Math.sin(fAngleRad);
			nObjMidX = mScrMgnLeft + fLoParams.leftMargin + (int)((float)(fObjWidthR / 2.0f) - (float)(fObjHeight * (float)Math.sin(fAngleRad)) + 0.5f);
			nObjMidY = mScrMgnTop + fLoParams.topMargin + (int)((float)(fObjHeightR / 2.0f) + 0.5f);
		}
		else if(fAngleRad < 0.0){
			fObjWidthR= fObjWidth * (float)Math.cos(-fAngleRad) + fObjHeight * (float)Math.sin(-fAngleRad);
			fObjHeightR= fObjWidth * (float)Math.sin(-fAngleRad) + fObjHeight * (float)Math.cos(-fAngleRad);
			nObjMidX = mScrMgnLeft + fLoParams.leftMargin + (int)((float)(fObjWidthR / 2.0f) + 0.5f);
			nObjMidY = mScrMgnTop + fLoParams.topMargin + (int)((float)(fObjHeightR / 2.0f) - (float)(fObjWidth * (float)Math.sin(-fAngleRad)) + 0.5f);
			
		}
		else{
			fObjWidthR = fObjWidth;
			fObjHeightR = fObjHeight;
			nObjMidX = mScrMgnLeft + fLoParams.leftMargin + (int)((float)(fObjWidthR / 2.0f) + 0.5f);
			nObjMidY = mScrMgnTop + fLoParams.topMargin + (int)((float)(fObjHeightR / 2.0f) + 0.5f);
		}
		
		// Example: a 400 x 200 box, wider than 16:9, in a 900 px area with 100 px horizontal
		// margin gives (900 + 100) / (400 + 100) = 2.
		if((fObjWidthR/fObjHeightR) > (16/9.0f)){
			mFocusRatio = (fScrWidth + nScrMgnX) / (fObjWidthR + nScrMgnX);
			
		}
		else{
			mFocusRatio = (fScrHeight + nScrMgnY) / (fObjHeightR + nScrMgnY);
		}
		// A ratio of exactly 1 for an item that differs from the area becomes 0.95; an item equal
		// to the area stays at 1.
		if(mFocusRatio == 1.0){
			if((fObjWidthR != fScrWidth)||(fObjHeightR != fScrHeight))
				mFocusRatio = 0.95f;
		}
		
		mObjRotateW = fObjWidthR;
		mObjRotateH = fObjHeightR;
		if(mFocusRatio == 1.0f){
			mPivotRatioX = (float)nObjMidX;
			mPivotRatioY = (float)nObjMidY;
		}
		else{
			// The pivot P solves P + r(o - P) = s, so scaling about P moves the item center o onto
			// the area center s. Example: o = 300, s = 500, r = 2 give P = 300 - 200 / 1 = 100,
			// and 100 + 2 x 200 = 500. A ratio of 1 would divide by zero, hence the branch above.
			mPivotRatioX = (float)nObjMidX - (int)((float)(nScrMidX - nObjMidX) / (mFocusRatio - 1.0) + 0.5);
			mPivotRatioY = (float)nObjMidY - (int)((float)(nScrMidY - nObjMidY) / (mFocusRatio - 1.0) + 0.5);
		}
	}
	
	/**
	 * Renders the off-screen layout at the editing-area size and puts a scaled copy into
	 * mAniDummyView, which the step animations scale. bForce recaptures even when a bitmap exists.
	 * On any failure, including out of memory, the partial bitmaps are recycled and mBmpCapture
	 * stays null.
	 */
	private void makeScreenBitmap(boolean bForce){
		Bitmap bmpTmp = null;
		if((mBmpCapture == null)|| bForce){
			try{
				if(mBmpCapture != null){
					mBmpCapture.recycle();
					mBmpCapture = null;
				}
				
				mfLoScreenBaseVirtual.setDrawingCacheEnabled(true);
				mfLoScreenBaseVirtual.buildDrawingCache(true);
				// An unspecified measure followed by an explicit layout at the editing-area size
				// gives the virtual layout its size before its drawing cache is read.
				mfLoScreenBaseVirtual.measure(
			    	       View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
			    	       View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				mfLoScreenBaseVirtual.layout(0, 0, m_nDeviceWidth, (m_nDeviceHeight - m_nTitleHeight));
						
				bmpTmp = mfLoScreenBaseVirtual.getDrawingCache(); 
				mfLoScreenBaseVirtual.setDrawingCacheEnabled(true);
				if (bmpTmp != null){
					mBmpCapture = Bitmap.createScaledBitmap(bmpTmp
						, m_nDeviceWidth, (m_nDeviceHeight - m_nTitleHeight), true);
				}

				mAniDummyView.setImageBitmap(mBmpCapture);
				mfLoScreenBaseVirtual.setDrawingCacheEnabled(false);
		         
				// The cache bitmap is recycled only when the scaled copy is a different object.
				if((bmpTmp!= null) && (bmpTmp != mBmpCapture)){
					bmpTmp.recycle();
				}
			}catch(OutOfMemoryError e){
				if(mBmpCapture != null){
					mBmpCapture.recycle();
					mBmpCapture = null;
				}
				if(bmpTmp != null){
					bmpTmp.recycle();
				}
				DebugLog.elog("makeScreenBitmap " + e.toString());
				System.gc();
			}catch(Exception e){
				if(mBmpCapture != null){
					mBmpCapture.recycle();
					mBmpCapture = null;
				}
				if(bmpTmp != null){
					bmpTmp.recycle();
				}
				DebugLog.elog("makeScreenBitmap " + e.toString());
				System.gc();
			}
		}
	}
	
	/**
	 * Sizes the template area for the device orientation, creates one FrameLayout per z-order
	 * level in the virtual screen, and builds a view for each item, scaled from template pixels to
	 * screen pixels by fRate and placed in the layer of its nZOrder.
	 */
	private void setLayout(){ 
		if(( mTmpltData == null) 
				|| (mTmpltDataList == null)
				|| (mTmpltItemData == null)	
				|| (mTmpltItemDataList == null)){
			if(mBusyUiDlg != null ){
				mBusyUiDlg.dismiss();
				mBusyUiDlg = null;
			}
			doFinish();
		}
		else{ 
			mfLoScreen = (FrameLayout)findViewById(R.id.FrameLayout_screen);
			mfLoScreenBase = (FrameLayout)findViewById(R.id.flo_screen_base);
			mfLoScreenVirtual = new FrameLayout(getBaseContext());
			mfLoScreenBaseVirtual = new FrameLayout(getBaseContext());
			mfLoScreenBaseVirtual.addView(mfLoScreenVirtual);
			mfLoFocusCover = (FrameLayout)findViewById(R.id.flo_focus_cover);
			
			mAniDummyView = (ImageView)findViewById(R.id.img_ani_dummy);
			mStepAniListener = new StepAniListener();
			// Example: 5 editable steps show "/ 05", 12 show "/ 12".
			mnTotalStep = getActualTotal();
			mtvpStepCount.setText("1 ");
			if(mnTotalStep < 10)
				mtvpStepTotal.setText("/ 0" + mnTotalStep); 
			else
				mtvpStepTotal.setText("/ " + mnTotalStep); 
			FrameLayout.LayoutParams fLoParams,  fLoParamsV;
			// The template pixel basis defaults to 1920 x 1080 and is replaced only for
			// non-default template sizes.
			int nTemplateLeft, nTemplateTop, nTemplateWidth = 1920;
			int nTemplateHeight = 1080, nItemLeft = 0, nItemTop = 0;
			int nItemWidth = 1, nItemHeight = 1;
			float fRate = 0.0f;
			int Orientation = getResources().getConfiguration().orientation;

			
			// Landscape device: the area takes 90% of the editing height at 16:9. Example: a 1080
			// px tall device with a 63 px title gives round(1017 x 0.9) = 915 high and round(915 x
			// 16 / 9) = 1627 wide.
			if (Orientation == Configuration.ORIENTATION_LANDSCAPE){
				m_nScreenHeight = Math.round((float)((m_nDeviceHeight - m_nTitleHeight) * 90.0f/100));
				m_nScreenWidth = Math.round((float)(m_nScreenHeight * 16.0f / 9.0f));
				if((mbDftTmpltSize == false) 
				&& (mTmpltData != null)
				&& (mTmpltData.nTemplateWidth != 0)
				&& (mTmpltData.nTemplateHeight != 0) ){
					// Non-default sizes use the template's own aspect instead of 16:9.
					m_nScreenWidth = Math.round(((float) m_nScreenHeight * (float)mTmpltData.nTemplateWidth/(float)mTmpltData.nTemplateHeight));
					nTemplateWidth = mTmpltData.nTemplateWidth;
				}
				// Portrait templates on a landscape device use a 9:16 width for the actual area;
				// nTemplateHeight then takes the template's width, which fRate is divided by.
				if(mbPortraitMode){
					m_nScreenWidthActual = Math.round((float)(m_nScreenHeight * 9.0f / 16.0f));
					if((mbDftTmpltSize == false) 
					&& (mTmpltData != null)
					&& (mTmpltData.nTemplateWidth != 0)
					&& (mTmpltData.nTemplateHeight != 0) ){
						m_nScreenWidthActual = Math.round(((float) m_nScreenHeight * (float)mTmpltData.nTemplateWidth/(float)mTmpltData.nTemplateHeight));
						nTemplateHeight = mTmpltData.nTemplateWidth;
					}
				}
				else
					m_nScreenWidthActual = m_nScreenWidth;
			}
			else if (Orientation == Configuration.ORIENTATION_PORTRAIT){
				// In a portrait device orientation the screen takes 90% of the device width at 16:9.
				m_nScreenWidth = Math.round((float)(m_nDeviceWidth * 90.0f/100));
				m_nScreenHeight = Math.round((float)(m_nScreenWidth * 9 / 16.0f));
				m_nScreenWidthActual = m_nScreenWidth;
			}

			fLoParams = (FrameLayout.LayoutParams)mfLoScreen.getLayoutParams();
			fLoParams.width = m_nScreenWidthActual;
			fLoParams.height = m_nScreenHeight;
			mfLoScreen.setLayoutParams(fLoParams);
			// The virtual copy gets the same params, so captures and thumbnails match the
			// on-screen area.
			mfLoScreenVirtual.setLayoutParams(fLoParams);
			
			fLoParamsV = (FrameLayout.LayoutParams)mfLoScreenBase.getLayoutParams();
			mfLoScreenBaseVirtual.setLayoutParams(fLoParamsV);
			
			nTemplateLeft = fLoParams.leftMargin;
			nTemplateTop = fLoParams.topMargin;
			// Example: a 1627 px area over a 1920 basis gives fRate 0.847, so an item at x 960 and
			// 400 wide lands 813 px from the left margin, 338 px wide.
			fRate = (float)fLoParams.width / (float)nTemplateWidth;
			if(mbPortraitMode)
				fRate = (float)fLoParams.width / (float)nTemplateHeight;
			FrameLayout frameLoTmp = null;
			TemplateBaseItemData ObjectData = null;
			FrameLayout.LayoutParams loParamsTmp = null;
			
			View textObjView = null;
			
			// one frame layer per z-order level
			mFrameLoList = new ArrayList<FrameLayout> ();
			// Layers 0 to mnZOrderMax are added in order, so higher z-orders are drawn above lower
			// ones.
			for (int i = 0 ; i <= mnZOrderMax; i ++) {
				frameLoTmp = new FrameLayout(getBaseContext());
				frameLoTmp.setLayoutParams(fLoParams);
				mFrameLoList.add(frameLoTmp);
				mfLoScreenVirtual.addView(frameLoTmp);
			}
			for (int i = 0 ; i < mTmpltItemDataList.size(); i++) {
				ObjectData = mTmpltItemDataList.get(i);
				if(ObjectData != null){
					nItemLeft = nTemplateLeft + (int)(ObjectData.nX * fRate);
					nItemTop = nTemplateTop + (int)(ObjectData.nY * fRate);
					nItemWidth = (int)(ObjectData.nWidth * fRate);
					nItemHeight = (int)(ObjectData.nHeight * fRate);
					// Sizes that truncate to 0 become 1, so every view has a non-zero size.
					if(nItemWidth == 0) 
						nItemWidth = 1; 
					if(nItemHeight == 0)
						nItemHeight = 1;
			
					loParamsTmp = new FrameLayout.LayoutParams(nItemWidth, nItemHeight, Gravity.LEFT | Gravity.TOP);
					// Params are stored at the item's own index, keeping this list aligned with
					// the item list that calcFocusRatio and __viewStep read by mStepCnt.
					mLoParamsList.add(i, loParamsTmp);
					loParamsTmp.leftMargin = nItemLeft;
					loParamsTmp.topMargin = nItemTop;
					
					frameLoTmp = mFrameLoList.get(ObjectData.nZOrder);
					if(frameLoTmp == null)
						continue;
					if(ObjectData.strItemType.compareTo("Image") == 0){
						ImageView imgView = BuildImageViewLayout(loParamsTmp, (TemplateImageItemData)ObjectData, false);
						if(imgView != null){
							frameLoTmp.addView(imgView);
							mViewObjectList.add(imgView);
						}
					} 
					else if(ObjectData.strItemType.compareTo("Text") == 0){
						textObjView = BuildTextViewLayout(loParamsTmp, (TemplateTextItemData)ObjectData);
						if(textObjView != null){
							frameLoTmp.addView(textObjView);
							mViewObjectList.add((TextViewPlus)textObjView);
						}
					}  
					else if(ObjectData.strItemType.compareTo("Border") == 0){
						ImageView imgView = BuildBorderViewLayout(loParamsTmp, (TemplateBorderItemData)ObjectData);
						if(imgView != null){
							frameLoTmp.addView(imgView);
							mViewObjectList.add(imgView);
						}
					}   
					else if(ObjectData.strItemType.compareTo("Video") == 0){
						ImageView imgView = BuildVideoViewLayout(loParamsTmp, (TemplateVideoItemData)ObjectData);
						if(imgView != null){
							frameLoTmp.addView(imgView);
							mViewObjectList.add(imgView);
						}
					}
					else if(ObjectData.strItemType.compareTo("News") == 0){
						NewsItemView newsItemView = BuildNewsItemViewLayout(loParamsTmp, (TemplateNewsItemData)ObjectData);
						if(newsItemView != null){
							frameLoTmp.addView(newsItemView);
							mViewObjectList.add(newsItemView);
						}
					} 
					else if(ObjectData.strItemType.compareTo("Weather") == 0){
						WeatherTimeView weatherTimeView = BuildWeatherViewLayout(loParamsTmp, (TemplateWeatherItemData)ObjectData);
						if(weatherTimeView != null){
							frameLoTmp.addView(weatherTimeView);
							mViewObjectList.add(weatherTimeView);
						}
					}
					else if(ObjectData.strItemType.compareTo("ImageEx") == 0){
						boolean bCalendarType = false;
						TemplateImageExItemData objExTmp = (TemplateImageExItemData)ObjectData;
								
						// ImageEx items with a calendar type get a CalendarAgendaView; the others
						// get an ImageExView.
						if((objExTmp != null)&&(objExTmp.nCalendarType != 0)){
							bCalendarType = true;
						}
							
						if((bCalendarType == false)){
							ImageExView imageExView = BuildImageExViewLayout(loParamsTmp, (TemplateImageExItemData)ObjectData);
							if(imageExView != null){
								frameLoTmp.addView(imageExView);
								mViewObjectList.add(imageExView);
							}
						}
						else{
							CalendarAgendaView calAgendaView = BuildCalendarViewLayout(loParamsTmp, (TemplateBaseItemData)ObjectData);
							if(calAgendaView != null){
								frameLoTmp.addView(calAgendaView);
								mViewObjectList.add(calAgendaView);
							}
						}
					}
				}
			}

		}
	}
	
	
	/**
	 * Centers the template area, creates the dimming SelectView and the focus frame with its four
	 * corner images, and chooses the first step. Item 0 is used as is when it is editable and
	 * fills the whole area; otherwise the first editable item from the start is focused with an
	 * animation.
	 */
	public void selectLayer(int nScreenWidth, int nScreenHeight){
		mScrMgnLeft = (m_nDeviceWidth - m_nScreenWidthActual) / 2;
		mScrMgnTop = ((m_nDeviceHeight - m_nTitleHeight) - m_nScreenHeight) / 2;
		mfLoFullCover = (FrameLayout)findViewById(R.id.flo_full_cover);
		mSelectView = new SelectView(getBaseContext(), nScreenWidth, nScreenHeight, mScrMgnLeft, mScrMgnTop);
		mfLoFocusCover.addView(mSelectView);
		mfLoFocusEdge = new FrameLayout(getBaseContext());
		mfLoFocusEdge.setVisibility(View.INVISIBLE);
		mfLoFocusCover.addView(mfLoFocusEdge, (FrameLayout.LayoutParams)mfLoScreen.getLayoutParams());
		
		frameImage1 = new ImageView(getBaseContext());
		frameImage1.setVisibility(View.INVISIBLE);
		frameImage1.setImageResource(R.drawable.stepfocus_topleft);
		frameImage2 = new ImageView(getBaseContext());
		frameImage2.setVisibility(View.INVISIBLE);
		frameImage2.setImageResource(R.drawable.stepfocus_topright);
		frameImage3 = new ImageView(getBaseContext());
		frameImage3.setVisibility(View.INVISIBLE);
		frameImage3.setImageResource(R.drawable.stepfocus_bottomright);
		frameImage4 = new ImageView(getBaseContext());
		frameImage4.setVisibility(View.INVISIBLE);
		frameImage4.setImageResource(R.drawable.stepfocus_bottomleft);
		
		mfLoFocusEdge.addView(frameImage1);
		mfLoFocusEdge.addView(frameImage2);
		mfLoFocusEdge.addView(frameImage3);
		mfLoFocusEdge.addView(frameImage4);		
		
		boolean bNeedMoveStep = false;
		int nStep = 0;
		
		if((mTmpltItemDataList != null)&&(mTmpltItemDataList.size() > 0)){
			TemplateBaseItemData ObjectData = mTmpltItemDataList.get(0);
			if(ObjectData != null){
				if(ObjectData.nNotEditable == 1){
					bNeedMoveStep = true;
					nStep = 1;
				}
				else if((mLoParamsList != null)&&(mLoParamsList.size() > 0)){
					FrameLayout.LayoutParams fLoParams = mLoParamsList.get(0);
					if(fLoParams != null){
						// Item 0 that does not cover the whole area is focused through the loop
						// below, starting at 0, so it gets the zoom animation.
						if((fLoParams.leftMargin != 0)||(fLoParams.rightMargin != 0)
							||(fLoParams.width != m_nScreenWidthActual)
							||(fLoParams.height != m_nScreenHeight)){
							bNeedMoveStep = true;
						}
					}
				}
			}
		}	
		if(bNeedMoveStep){
			TemplateBaseItemData ObjectData;
			for(; nStep < mTmpltDataList.size() ; nStep ++){
				ObjectData = mTmpltItemDataList.get(nStep);
				if((ObjectData != null)&&(ObjectData.nNotEditable != 1)){
					// -1 differs from every step, so viewStep starts the zoom animation instead of
					// only placing the frame.
					mStepCntLast = -1;
					viewStep(nStep);
					return;
				}
			}
		}
	 
		// Here item 0 fills the area, or a step was restored after recreation. mStepCntLast is
		// still 0, so step 0 is placed without animation and any other restored step animates.
		viewStep(mStepCnt);
		showFocusEdge();
		
		// A single item leaves nothing to seek.
		if(mTmpltItemDataList.size() <= 1 )
			mbtnStepMove.setEnabled(false);
	}

	/**
	 * Converts an item index to an editable-step number by subtracting the locked items before it.
	 * Example: items [edit, locked, edit, edit] with index 3 give 2.
	 */
	public int getActualIndex(int nStep){
		int nNotEditableCnt = 0;
		TemplateBaseItemData ObjectData = null;
		for(int i = 0; i < nStep; i ++){
			ObjectData = mTmpltItemDataList.get(i);
			if((ObjectData != null)&&(ObjectData.nNotEditable == 1)){
				nNotEditableCnt ++;
			}
		}

		return (nStep - nNotEditableCnt);
	}
	
	/**
	 * Number of items not marked nNotEditable 1; null entries count as editable here.
	 */
	public int getActualTotal(){
		int nNotEditableCnt = 0;
		TemplateBaseItemData ObjectData = null;
		for(int i = 0; i < mTmpltItemDataList.size(); i ++){
			ObjectData = mTmpltItemDataList.get(i);
			if((ObjectData != null)&&(ObjectData.nNotEditable == 1)){
				nNotEditableCnt ++;
			}
		}

		return (mTmpltItemDataList.size() - nNotEditableCnt);
	}
	
	/**
	 * Requests focus on item nStep: during an animation the step is queued, a different step
	 * starts the animation, and the current step only updates the frame and buttons.
	 */
	public void viewStep(int nStep){
		if(mAniStarted){
			mNextAniStepCnt = nStep;
			return;
		}		
		if(mStepCntLast != nStep){
			mAniStarted = true;
			mStepCnt = nStep;
			// start the step change animation
			mAniHandler.sendEmptyMessage(1);
		}
		else{
			__viewStep();
		}
	}
	
	/**
	 * Enables next and previous only when an editable item exists in that direction. It then sizes
	 * the focus frame to the item times mFocusRatio, centers it in the editing area, places the
	 * four corner images, and redraws the overlay with the same rectangle.
	 */
	public void __viewStep(){
		int nCnt = mStepCnt + 1;
		while(nCnt < mTmpltDataList.size()){
			TemplateBaseItemData item = (TemplateBaseItemData)mTmpltItemDataList.get(nCnt);
			if(item == null || item.nNotEditable != 1)
				break;
			nCnt++;
		}
		mbtnStepNext.setEnabled(nCnt < mTmpltDataList.size());
		
		nCnt = mStepCnt - 1;
		while(nCnt >= 0){
			TemplateBaseItemData item = (TemplateBaseItemData)mTmpltItemDataList.get(nCnt);
			if(item == null || item.nNotEditable != 1)
				break;
			nCnt--;
		}
		mbtnStepPrev.setEnabled(nCnt >= 0);
		
		FrameLayout.LayoutParams prmItem = (FrameLayout.LayoutParams)mLoParamsList.get(mStepCnt);
		FrameLayout.LayoutParams prmFocus;
		
		int nW = (int)(prmItem.width * mFocusRatio + 0.5f);
		int nH = (int)(prmItem.height * mFocusRatio + 0.5f);
		
		int nDX = 0, nDY = 0;
		TemplateBaseItemData data = (TemplateBaseItemData)mTmpltItemDataList.get(mStepCnt);
		if(data.fRotate != 0.0f){
			// shift the focus so that it follows the item rotated around its center
			float fDegree = data.fRotate;
			if (fDegree > 90.0f) {
				fDegree = fDegree - 360.0f;
			}
			fDegree = (float)Math.toRadians(fDegree);
			// fWidth is half the diagonal and fTheta the diagonal's angle, so fWidth x (cos, sin)
			// gives the frame center relative to its top-left before and after the rotation about
			// that corner; the difference is the shift that keeps the center fixed.
			float fWidth = (float)Math.sqrt(nW * nW + nH * nH) / 2;
			float fTheta = (float)Math.atan((double)nH / (double)nW);
			nDX = (int)(((float)Math.cos(fTheta) - (float)Math.cos(fTheta + fDegree)) * fWidth);
			nDY = (int)(((float)Math.sin(fTheta) - (float)Math.sin(fTheta + fDegree)) * fWidth);
		}
		
		prmFocus = new FrameLayout.LayoutParams(nW, nH, Gravity.LEFT | Gravity.TOP);
		// Example: a 1080 px wide device and a 600 px frame without rotation give leftMargin (1080
		// - 600) / 2 = 240.
		prmFocus.leftMargin = (int)(((float)m_nDeviceWidth - (float)nW) / 2) + nDX;
		prmFocus.topMargin = (int)(((float)m_nDeviceHeight - (float)m_nTitleHeight - (float)nH) / 2) + nDY;
		mfLoFocusEdge.setLayoutParams(prmFocus);
		mSelectView.setRectParams(prmFocus, data);
		
		// Corners go top-left, top-right, bottom-right, bottom-left, each an mFocusEdgeW square
		// kept inside the frame.
		prmFocus = new FrameLayout.LayoutParams(mFocusEdgeW, mFocusEdgeW, Gravity.LEFT | Gravity.TOP);
		prmFocus.leftMargin = 0;
		prmFocus.topMargin = 0;
		frameImage1.setLayoutParams(prmFocus);
		
		prmFocus = new FrameLayout.LayoutParams(mFocusEdgeW, mFocusEdgeW, Gravity.LEFT | Gravity.TOP);
		prmFocus.leftMargin = nW - mFocusEdgeW;
		prmFocus.topMargin = 0;
		frameImage2.setLayoutParams(prmFocus);
		
		prmFocus = new FrameLayout.LayoutParams(mFocusEdgeW, mFocusEdgeW, Gravity.LEFT | Gravity.TOP);
		prmFocus.leftMargin = nW - mFocusEdgeW;
		prmFocus.topMargin = nH - mFocusEdgeW;
		frameImage3.setLayoutParams(prmFocus);
		
		prmFocus = new FrameLayout.LayoutParams(mFocusEdgeW, mFocusEdgeW, Gravity.LEFT | Gravity.TOP);
		prmFocus.leftMargin = 0;
		prmFocus.topMargin = nH - mFocusEdgeW;
		frameImage4.setLayoutParams(prmFocus);
	}
	
	/**
	 * Makes the frame, corners, cover and overlay visible and hides the full cover; the last step
	 * of an animation and selectLayer call it.
	 */
	public void showFocusEdge(){
		frameImage1.setVisibility(ImageView.VISIBLE);
		frameImage2.setVisibility(ImageView.VISIBLE);
		frameImage3.setVisibility(ImageView.VISIBLE);
		frameImage4.setVisibility(ImageView.VISIBLE);
		
		mfLoFocusEdge.setVisibility(FrameLayout.VISIBLE);
		mfLoFocusCover.setVisibility(FrameLayout.VISIBLE);
		mSelectView.setVisibility(ImageView.VISIBLE);
		mfLoFullCover.setVisibility(FrameLayout.INVISIBLE);
	}
	
	/**
	 * Builds a text view: background color or image, text with literal backslash-n turned into
	 * line breaks, a font from the fonts folder sized from the item height and nFontSize percent,
	 * and optional shadow, stroke and underline.
	 */
	private TextViewPlus BuildTextViewLayout(FrameLayout.LayoutParams params, TemplateTextItemData ObjectData){
		TextViewPlus tvp = new TextViewPlus(getBaseContext());
        String strText = null;
    	// Font height is the item height mapped to the screen, minus 3, times nFontSize percent;
    	// findActualFontSize turns it into a size for that font, and 1 is used when the result is
    	// not positive.
    	int fontHeight = ((YouFrameUtils.res_px2device_px(1080, ObjectData.nHeight, m_nScreenHeight)) - 3) * ObjectData.nFontSize / 100;        
        tvp.setLayoutParams(params);
        tvp.setGravity(Gravity.CENTER);

        if (ObjectData.fRotate != 0.0) { 
            RotateAnimation ranim = new RotateAnimation(ObjectData.fRotate, ObjectData.fRotate);
            ranim.setFillAfter(true);
            tvp.setAnimation(ranim);
        }
        if(ObjectData.strAlign != null){
        	int align = getGravity(ObjectData.strAlign);
        	tvp.setGravity(align);
        }
        
        if (null != ObjectData.strBGColor) {
        	int color = Color.parseColor(ObjectData.strBGColor);
        	tvp.setBackgroundColor(color);
        }
        
        // load background image
        if (null != ObjectData.strSrcUrl && ObjectData.strSrcUrl.length() > 0) {
            String imagePath = msdCardPath;
            // Default backgrounds come from the shared ETC folder; others come from the temp
            // resource folder, falling back to the saved folder.
            if (ObjectData.nIsDefault == 1) {
            	imagePath += "/YouFrameDevice/DefaultResource/Image/ETC/" + ObjectData.strSrcUrl;
            } else {
            	imagePath += "/YouFrameDevice/Temp/" + mTmpltItemData.strTemplateID + "/resource/" + ObjectData.strSrcUrl;
            	if (!YouFrameUtils.FileExists(imagePath)) {
            		imagePath = msdCardPath + "/YouFrameDevice/SaveTemplate/" + mTmpltItemData.strTemplateID + "/resource/" + ObjectData.strSrcUrl;
            	}
            }
            try {
                Bitmap bm = YouFrameUtils.loadBitmap2(imagePath, true, m_nScreenWidth, m_nScreenHeight, mDensity);
                if (bm != null) {
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bm);
                    if (null != drawable) {
                        drawable.setFilterBitmap(true);
                        drawable.setAntiAlias(true);
                        drawable.setDither(true);
                        tvp.setBackgroundDrawable(drawable);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.gc();
            }
        }
        
        // text setting
        if (null != ObjectData.strText) {
        	// The regex matches a backslash followed by n, and the replacement yields a real
        	// newline, so stored two-character sequences become line breaks.
        	strText = ObjectData.strText.replaceAll("\\\\n", "\\\n");
        }
        tvp.setText(strText);
        
        tvp.setFont(msdCardPath + "/YouFrameDevice/Fonts/" + ObjectData.strFontType, ObjectData.nFontStyle);
        int fontsize = 1;
        if(fontHeight > 0){
        	fontsize = YouFrameFontUtils.findActualFontSize(fontHeight, msdCardPath + "/YouFrameDevice/Fonts/" + ObjectData.strFontType);
        }
        tvp.setTextSize(YouFrameUtils.pixelsToSp(getBaseContext(), (float)fontsize));
        if (null != ObjectData.strFontColor) {
            int color = Color.parseColor(ObjectData.strFontColor);
        	tvp.setTextColor(color);
        }
        // Shadow and stroke use fixed sizes scaled from a 1920-wide basis; the stored radius and
        // width only decide whether each is drawn.
        if (null != ObjectData.strShadowColor && ObjectData.fShadowRadius > 0.0f) {
            String strShadowColor = ObjectData.strShadowColor; 
        	if (null == strShadowColor) strShadowColor = "#000000"; 
            float radius = (float)YouFrameUtils.res_px2device_px(1920, 12, m_nScreenWidth);
            float dx = (float)YouFrameUtils.res_px2device_px(1920, 3, m_nScreenWidth);
            float dy = (float)YouFrameUtils.res_px2device_px(1920, 3, m_nScreenWidth);
            int color = Color.parseColor(strShadowColor);
        	tvp.setShadowLayer(radius, dx, dy, color);
        }
        if (null != ObjectData.strStrokeColor && ObjectData.fStrokeWidth > 0.0f) {
            String strStrokeColor = ObjectData.strStrokeColor; 
        	if (null == strStrokeColor) strStrokeColor = "#000000"; 
            int width = YouFrameUtils.res_px2device_px(1920, 3, m_nScreenWidth);
        	tvp.setStrokeWidth(width);
            tvp.setStrokeColor(strStrokeColor);
        }
        if (ObjectData.nUnderline == 1) {
        	tvp.setPaintFlags(tvp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        tvp.setSingleLine(false);
        return tvp;
	}
	
	/**
	 * Builds an image view. bHidden builds an invisible view from the second URL entry instead of
	 * the first. Nothing is loaded when nTextureFade is not 0 or the entry is missing, leaving
	 * only the background color.
	 */
	private ImageView BuildImageViewLayout(FrameLayout.LayoutParams params, TemplateImageItemData ObjectData, boolean bHidden){
		ImageView iv = new ImageView(getBaseContext());
		if (null != params) {
			iv.setLayoutParams(params);
		}
		if (bHidden) {
			iv.setVisibility(View.INVISIBLE);
		}
		
		int nImageIndex = 0;
		if (!bHidden) {
			nImageIndex = 0;
		} else
			nImageIndex = 1;

		SrcUrlItem srcItem = null;
		if (null != ObjectData.listSrcUrl && ObjectData.listSrcUrl.size() > nImageIndex) {
			srcItem = (SrcUrlItem)ObjectData.listSrcUrl.get(nImageIndex);
		}
		
		if (ObjectData.fRotate != 0.0) { 
            RotateAnimation ranim = new RotateAnimation(ObjectData.fRotate, ObjectData.fRotate);
			ranim.setFillAfter(true);
            iv.setAnimation(ranim);
		}
		
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		
		if (ObjectData.nTextureFade == 0 && null != srcItem) {
            String imagePath = msdCardPath;
            String imgFileName = srcItem.strSrcUrl; 
            // Default background images come from the BackGround folder with ETC as fallback.
            // Non-default images come from the downloaded template's folder while unmodified,
            // otherwise from the temp resources, then the saved folder.
            if (srcItem.nIsDefault == 1) {
            	if (ObjectData.nIsBackGround == 1) {
            		imagePath += "/YouFrameDevice/DefaultResource/Image/BackGround/" + imgFileName;
            		if (!YouFrameUtils.FileExists(imagePath)) {
            			imagePath = msdCardPath + "/YouFrameDevice/DefaultResource/Image/ETC/" + imgFileName;
            		}
            	} else {
            		imagePath += "/YouFrameDevice/DefaultResource/Image/ETC/" + imgFileName;
            	}
            } else {
            	if (mTmpltItemData.strTemplateOriginalID != null && ObjectData.nIsModify == 0) {
            		imagePath += "/YouFrameDevice/TemplateDownload/" + mTmpltItemData.strTemplateOriginalID + "/resource/" + imgFileName;
            	} else {
            		imagePath += "/YouFrameDevice/Temp/" + mTmpltItemData.strTemplateID + "/resource/" + imgFileName;
            		if (!YouFrameUtils.FileExists(imagePath)) {
            			imagePath = msdCardPath + "/YouFrameDevice/SaveTemplate/" + mTmpltItemData.strTemplateID + "/resource/" + imgFileName;
            		}
                }
            }
            
            if (null != imgFileName) {
            	try {
                	Bitmap bm;
                	// These listed template types load with a sample size chosen for the view
                	// height instead of the screen-sized loader.
                	if (mTmlptTypeData.nTemplateType == 10 || mTmlptTypeData.nTemplateType == 28 || 
                		mTmlptTypeData.nTemplateType == 10301 || mTmlptTypeData.nTemplateType == 10328) {
                		bm = YouFrameUtils.loadSafeBitmap(imagePath, YouFrameUtils.getSampleSize(imagePath, params.height));
                	} else {
                    	bm = YouFrameUtils.loadBitmap2(imagePath, true, m_nScreenWidth, m_nScreenHeight, mDensity);
                	}
                    if (bm != null) {
                    	iv.setImageBitmap(bm);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.gc();
                }
            }
		}
		
		// set background color
        if (null != ObjectData.strBGColor) {
        	int color = Color.parseColor(ObjectData.strBGColor);
        	iv.setBackgroundColor(color);
        }

		return iv;
	}

	private ImageView BuildBorderViewLayout(FrameLayout.LayoutParams params, TemplateBorderItemData ObjectData){
		ImageView iv = new ImageView(getBaseContext());
		iv.setLayoutParams(params);
		if(ObjectData.listSrcUrl.size() > 0){
			SrcUrlItem srcItem = (SrcUrlItem)ObjectData.listSrcUrl.get(0);
			if (null != srcItem) {
				
        		if (ObjectData.fRotate != 0.0) { 
                    RotateAnimation ranim = new RotateAnimation(ObjectData.fRotate, ObjectData.fRotate);
                    ranim.setFillAfter(true);
                    iv.setAnimation(ranim);
        		}
        		
        		if (ObjectData.nEditBorder == 1) {
	                String borderPath = srcItem.strSrcUrl; 
	                if (borderPath != null) {
	                	if (borderPath.indexOf("editborder://") == 0) {
		    				// make border
		            		try {
		        				int bdType = Integer.parseInt(borderPath.substring(13));
		                        String folder = msdCardPath + "/YouFrameDevice/Border/";
		        				String filename = makeBorderImage(bdType, ObjectData.nWidth, ObjectData.nHeight, ObjectData.nInnerItemID, 0, false);
		        				Bitmap bm = YouFrameUtils.loadBitmap2(folder + filename, true, m_nScreenWidth, m_nScreenHeight, mDensity);
		        				if (bm != null) {
									iv.setImageBitmap(bm);
				                	srcItem.strSrcUrl = filename;
				                	srcItem.nIsDefault = 0;

				                	// copy to resource folder from border folder
				                    String dstPath = msdCardPath + "/YouFrameDevice/Temp/" + mTmpltItemData.strTemplateID; 
				                    File dir2 = new File(dstPath);
				                    if (dir2 != null) {
										if (!dir2.exists()) {
				                        	dir2.mkdirs();
				                        }
				        				dstPath += "/resource/"; 
				        				dir2 = new File(dstPath);
										if ((dir2 != null) && (!dir2.exists()))
											dir2.mkdirs();
				                    }

				        			dstPath += filename; 
				                	if (!YouFrameUtils.FileExists(dstPath)) {
				        				YouFrameUtils.copyFile(folder + filename, dstPath);
				                	}
		        				}
		            		} catch (Exception e) {
		            			e.printStackTrace();
		            			System.gc();
		            		}
		            		// Generated borders return here whether or not loading worked,
		            		// skipping the path lookup below.
		            		return iv;
	                	} 
	                }
        		}
        		
                String imagePath = msdCardPath;
                if (srcItem.nIsDefault == 1) {
                	imagePath += "/YouFrameDevice/DefaultResource/Image/Border/" + srcItem.strSrcUrl;
                } else{
                	if (mTmpltItemData.strTemplateOriginalID != null && ObjectData.nIsModify == 0) {
                		imagePath += "/YouFrameDevice/TemplateDownload/" + mTmpltItemData.strTemplateOriginalID + "/resource/" + srcItem.strSrcUrl;
                	} else {
                		imagePath += "/YouFrameDevice/Temp/" + mTmpltItemData.strTemplateID + "/resource/" + srcItem.strSrcUrl;
                		if (!YouFrameUtils.FileExists(imagePath)) {
                			imagePath = msdCardPath + "/YouFrameDevice/SaveTemplate/" + mTmpltItemData.strTemplateID + "/resource/" + srcItem.strSrcUrl;
                		}
                	}
                }
                if (null != srcItem.strSrcUrl) {
                	try {
	                	Bitmap bm = YouFrameUtils.loadBitmap2(imagePath, true, m_nScreenWidth, m_nScreenHeight, mDensity);
		                if(bm != null)
		                	iv.setImageBitmap(bm);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                    System.gc();
	                }
                }
			}
		}
		return iv;
	}
	
	/**
	 * Videos show a fixed placeholder image, the portrait one when the item is taller than it is
	 * wide.
	 */
	private ImageView BuildVideoViewLayout(FrameLayout.LayoutParams params, TemplateVideoItemData ObjectData){
		ImageView iv = new ImageView(getBaseContext());
		iv.setLayoutParams(params);
		if (ObjectData.fRotate != 0.0) { 
            RotateAnimation ranim = new RotateAnimation(ObjectData.fRotate, ObjectData.fRotate);
            ranim.setFillAfter(true);
            iv.setAnimation(ranim);
		}
		iv.setScaleType(ImageView.ScaleType.FIT_XY); 
		
		String path = msdCardPath;
		path += "/YouFrameDevice/DefaultResource/Image/ETC/";
    	if (ObjectData.nWidth < ObjectData.nHeight) {
    		path += "port_video_bg.png";
    	} else {
    		path += "video_bg.jpg";
    	}
		Bitmap bm = YouFrameUtils.loadBitmap2(path, true, m_nScreenWidth, m_nScreenHeight, mDensity);
		if(bm != null)
			iv.setImageBitmap(bm);
		
		return iv;
	}
	
	/**
	 * Replaces the single news view and either shows a static UI-type image or initializes live
	 * content for the item's size.
	 */
	private NewsItemView BuildNewsItemViewLayout(FrameLayout.LayoutParams params, TemplateBaseItemData ObjectData){
		if (mNewsItemView != null) {
			mNewsItemView.uninit();
			YouFrameUtils.recursiveRecycle(mNewsItemView);
			mNewsItemView = null;
		}
		
		mNewsItemView = new NewsItemView(getBaseContext(), msdCardPath);
		if(params != null)
			mNewsItemView.setLayoutParams(params);
		TemplateNewsItemData newsItem = (TemplateNewsItemData)ObjectData;
		int nDivWidth  = m_nScreenWidth;
		int nDivHeight = m_nScreenHeight;
		// Portrait templates pass 9/16 of the screen size as the divisor sizes.
		if (mbPortraitMode) {
			nDivWidth = Math.round(m_nScreenWidth * 9 / 16.0f);
			nDivHeight = Math.round(m_nScreenHeight * 9 / 16.0f);
		}

		// Display settings 1 to 3 show a static image of the UI type. An nSnsUiType of 0 is filled
		// from the low 4 bits of nDisplayTime, then defaults to 2. Example: nDisplayTime 0x13
		// gives type 3.
		if (newsItem.nDispalySetting == 1 || newsItem.nDispalySetting == 2 || newsItem.nDispalySetting == 3) {
			// make UI type
			if (newsItem.nSnsUiType == 0) {
				newsItem.nSnsUiType = newsItem.nDisplayTime & 0x000F;
			}
			if (newsItem.nSnsUiType == 0) {
				newsItem.nSnsUiType = 2;
			}
			ImageView iv = new ImageView(getBaseContext());
			// Type 4 and above keep their aspect with CENTER_INSIDE; the others stretch to fit.
			iv.setScaleType(newsItem.nSnsUiType == 4 ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.FIT_XY);
			if (newsItem.nSnsUiType == 2) {
				iv.setImageResource(R.drawable.sns_ui_type_02); 
			} else if (newsItem.nSnsUiType == 3) {
				iv.setImageResource(R.drawable.sns_ui_type_03); 
			} else if (newsItem.nSnsUiType >= 4) {
				iv.setImageResource(R.drawable.sns_ui_type_04); 
			} else {
				iv.setImageResource(R.drawable.sns_ui_type_02);
			}
	        mNewsItemView.addView(iv);
		} else {
			mNewsItemView.initView(nDivWidth, nDivHeight, params.width, params.height, newsItem, mTmpltItemData.strTemplateID, false);
		}

		return mNewsItemView;
	}
    
    /**
     * Replaces the single weather view and initializes it for the item's size, with 9/16 divisor
     * sizes for portrait templates.
     */
    private WeatherTimeView BuildWeatherViewLayout(  FrameLayout.LayoutParams params
            ,final TemplateBaseItemData ObjectData
            )
    {
    	if( mWeatherTimeView != null )
    	{
    		mWeatherTimeView.uninit();
    		YouFrameUtils.recursiveRecycle(mWeatherTimeView);
    		
    		mWeatherTimeView = null;
    	}
    	
    	mWeatherTimeView = new WeatherTimeView( getBaseContext(), msdCardPath );

    	if( params != null )
			mWeatherTimeView.setLayoutParams( params );
		
		TemplateWeatherItemData objWeather = (TemplateWeatherItemData)ObjectData;
		
		int nScreenWidth = (int)(m_nScreenWidth);
		int nScreenHeight = (int)(m_nScreenHeight);
		if( mbPortraitMode )
		{
			nScreenWidth = Math.round( m_nScreenWidth * 9 / 16.0f );
			nScreenHeight = Math.round( m_nScreenHeight * 9 / 16.0f );
		}

		mWeatherTimeView.initView( nScreenWidth, nScreenHeight, 
				 params.width,
		         params.height,
		         objWeather, mTmpltItemData.strTemplateID, false );
		
    	return mWeatherTimeView;
    }

    /**
     * Builds the calendar view for the item's calendar type, releasing the previous view of that
     * type, then fills and draws it and applies the item's rotation.
     */
    private CalendarAgendaView BuildCalendarViewLayout(  FrameLayout.LayoutParams params
			                                            ,final TemplateBaseItemData ObjectData
			                                            )
	{
    	TemplateImageExItemData objImageEx = (TemplateImageExItemData)ObjectData;
    	
    	CalendarAgendaView currentCalendarView = null;
    	
    	if( objImageEx.nCalendarType == 1 && mCalendarAgendaView1 != null )
    	{
    		mCalendarAgendaView1.uninit();
    		YouFrameUtils.recursiveRecycle(mCalendarAgendaView1);
    	}
    	if( objImageEx.nCalendarType == 2 && mCalendarAgendaView2 != null )
    	{
    		mCalendarAgendaView2.uninit();
    		YouFrameUtils.recursiveRecycle(mCalendarAgendaView2);
    	}
    	if( objImageEx.nCalendarType == 3 && mCalendarAgendaView3 != null )
    	{
    		mCalendarAgendaView3.uninit();
    		YouFrameUtils.recursiveRecycle(mCalendarAgendaView3);
    	}
    	
    	CalendarAgendaView cav = new CalendarAgendaView( getBaseContext(), msdCardPath );

    	if( objImageEx.nCalendarType == 1 )
    		mCalendarAgendaView1 = cav;
    	else if( objImageEx.nCalendarType == 2 )
    		mCalendarAgendaView2 = cav;
    	else if( objImageEx.nCalendarType == 3 )
    		mCalendarAgendaView3 = cav;
    	
    	if( params != null )
    		cav.setLayoutParams( params );
    	
		int nScreenWidth = (int)(m_nScreenWidth);
		int nScreenHeight = (int)(m_nScreenHeight);
		if( mbPortraitMode )
		{
			nScreenWidth = Math.round( m_nScreenWidth * 9 / 16.0f );
			nScreenHeight = Math.round( m_nScreenHeight * 9 / 16.0f );
		}

    	cav.initViewData( nScreenWidth, nScreenHeight, 
    			          params.width,
    			          params.height,
    			          objImageEx, mTmpltItemData.strTemplateID, false );
    	cav.updateCalendarView();
    	
		if( ObjectData.fRotate != 0.0f )
		{
			RotateAnimation ranim = new RotateAnimation(ObjectData.fRotate, ObjectData.fRotate);
			ranim.setFillAfter(true);
			
			cav.setAnimation( ranim );
		}

		currentCalendarView = cav;
		
    	return currentCalendarView;
	}
    
    /**
     * Builds an ImageExView and records it in mImageExViewList, so rebuild and onDestroy can
     * uninit it. Non-default template sizes set the view's resource basis from the template.
     */
    private ImageExView BuildImageExViewLayout( FrameLayout.LayoutParams params
                                               ,final TemplateBaseItemData ObjectData
                                               )
    {
    	if( mImageExViewList == null )
    	{
    		mImageExViewList = new ArrayList<ImageExView>();
    	}

    	ImageExView imageExView = new ImageExView( getBaseContext(), msdCardPath, false );

    	if( params != null )
        	imageExView.setLayoutParams( params );
    	
    	if( mbDftTmpltSize == false && mTmpltData != null && mTmpltData.nTemplateWidth != 0 && mTmpltData.nTemplateHeight != 0 )
    	{
    		imageExView.RESOURCE_WIDTH = mTmpltData.nTemplateWidth;
    		imageExView.RESOURCE_HEIGHT = mTmpltData.nTemplateHeight;
    	}

    	TemplateImageExItemData objImageEx = (TemplateImageExItemData)ObjectData;

		int nScreenWidth = (int)(m_nScreenWidth);
		int nScreenHeight = (int)(m_nScreenHeight);
		if( mbPortraitMode )
		{
			nScreenWidth = Math.round( m_nScreenWidth * 9 / 16.0f );
			nScreenHeight = Math.round( m_nScreenHeight * 9 / 16.0f );
			
	    	// For non-default sizes m_nScreenWidth already carries the template's aspect, so the
	    	// 9/16 reduction is undone.
	    	if( mbDftTmpltSize == false && mTmpltData != null && mTmpltData.nTemplateWidth != 0 && mTmpltData.nTemplateHeight != 0 )
	    	{
	    		nScreenWidth = (int)(m_nScreenWidth);
	    		nScreenHeight = (int)(m_nScreenHeight);
	    	}
		}

    	imageExView.initView( nScreenWidth, nScreenHeight, 
    	 				 params.width,
    	                 params.height,
    	                 objImageEx, mTmpltItemData.strTemplateID, false );
    	mImageExViewList.add( imageExView );
    	
		if( ObjectData.fRotate != 0.0f )
		{
			RotateAnimation ranim = new RotateAnimation(ObjectData.fRotate, ObjectData.fRotate);
			ranim.setFillAfter(true);
			
			imageExView.setAnimation( ranim );
		}

    	return imageExView;
    }

    /**
     * Loads one of eight border pieces from the Border_New folder by column nX and row nY.
     * Example: nBdIndex 4, nX 2, nY 0 load Border05_TR.png; numbers 10 and above get no leading
     * zero. The middle piece (1, 1) has no name and is not requested.
     */
    private Bitmap loadBorderImage( int nBdIndex, int nX, int nY )
	{
		int nIndex = nBdIndex + 1;
		Bitmap bmp = null;
		
		String strFile = msdCardPath + "/YouFrameDevice/DefaultResource/Image/Border_New/";
		String strFileTail = "";

		strFile += "Border";
		
		if( nIndex < 10 )
			strFile += "0";
		
		switch( nX )
		{
		case 0:
			switch( nY )
			{
			case 0:
				strFileTail += nIndex + "_TL.png";
				break;
			case 1:
				strFileTail += nIndex + "_ML.png";
				break;
			case 2:
				strFileTail += nIndex + "_BL.png";
				break;
			}
			break;

		case 1:
			switch( nY )
			{
			case 0:
				strFileTail += nIndex + "_TM.png";
				break;
			case 2:
				strFileTail += nIndex + "_BM.png";
				break;
			}
			break;
			
		case 2:
			switch( nY )
			{
			case 0:
				strFileTail += nIndex + "_TR.png";
				break;
			case 1:
				strFileTail += nIndex + "_MR.png";
				break;
			case 2:
				strFileTail += nIndex + "_BR.png";
				break;
			}
			break;
		}

		strFile += strFileTail;
		bmp = YouFrameUtils.loadOrigianlPicture( strFile, 1 );

		return bmp;
	}

    /**
     * Draws a border of nBdWidth x nBdHeight from eight pieces and saves it as PNG in the Border
     * folder, returning only the file name. If the linked image's URL encodes a crop, the border
     * is shrunk and offset to the part of the crop covering the original. An existing file, or
     * bCheckPath true, returns the name without drawing.
     */
    private String makeBorderImage( int nBdIndex, int nBdWidth, int nBdHeight, int nInnerItem, int nIndex, boolean bCheckPath )
	{
    	final int nEdge = 66;
		String strFileFolder = this.msdCardPath + "/YouFrameDevice/Border/";
		String strFileName = "";
		
		String strImageSrcUrl = "";
		// Finds the image item whose nItemID is nInnerItem; only a non-default URL in slot nIndex
		// supplies crop data.
		for( int i = 0; i < mTmpltItemDataList.size(); ++i )
		{
			TemplateBaseItemData itemData = mTmpltItemDataList.get( i );
			if( itemData == null ) continue;
			if( itemData.nItemID != nInnerItem ) continue;
			if( itemData.strItemType.equals( "Image" ) == false ) continue;
			
			TemplateImageItemData imgItem = (TemplateImageItemData)itemData;
			if( imgItem.listSrcUrl != null && imgItem.listSrcUrl.size() > 0 )
			{
				SrcUrlItem srcItem = (SrcUrlItem)imgItem.listSrcUrl.get( nIndex );
				if( srcItem != null && srcItem.nIsDefault == 0 )
				{
					strImageSrcUrl = srcItem.strSrcUrl;
				}
			}

			break;
		}
		
		int nLeft = 0, nTop = 0;
		int nLeftMgn = 0, nTopMgn = 0;
		int nWidth = 0, nHeight = 0;
		int nOriWidth = 0, nOriHeight = 0;

		int nActualWidth = nBdWidth, nActualHeight = nBdHeight;
		
		if( strImageSrcUrl.length() > 0 )
		{
			boolean bParseOk = false;
			
			try
			{
				int a = 0, b = 0;
				// extract position, size and original size from url
				a = strImageSrcUrl.indexOf( "__" );
				// Expected pattern: name__left_top__width_height__origW_origH.ext. Example:
				// pic__-10_20__300_200__280_240.jpg gives left -10, top 20, a 300 x 200 crop, and
				// a 280 x 240 original.
				if( a != -1 )
				{
					b = strImageSrcUrl.indexOf( "__", a + 2 );
					if( b != -1 )
					{
						String strLeftTop = strImageSrcUrl.substring( a + 2, b );
						a = strLeftTop.indexOf( "_" );
						if( a != -1 )
						{
							String strLeft = strLeftTop.substring( 0, a );
							String strTop = strLeftTop.substring( a + 1 );

							nLeft = Integer.parseInt( strLeft );
							nTop = Integer.parseInt( strTop );

							a = strImageSrcUrl.indexOf( "__", b );
							if( a != -1 )
							{
								b = strImageSrcUrl.indexOf( "__", a + 2 );
								if( b != -1 )
								{
									String strWidthHeight = strImageSrcUrl.substring( a + 2, b );
									a = strWidthHeight.indexOf( "_" );
									if( a != -1 )
									{
										String strWidth = strWidthHeight.substring( 0, a );
										String strHeight = strWidthHeight.substring( a + 1 );

										nWidth = Integer.parseInt( strWidth );
										nHeight = Integer.parseInt( strHeight );

										a = strImageSrcUrl.indexOf( "__", b );
										if( a != -1 )
										{
											b = strImageSrcUrl.indexOf( ".", a + 2 );
											if( b != -1 )
											{
												String strOriWidthHeight = strImageSrcUrl.substring( a + 2, b );
												a = strOriWidthHeight.indexOf( "_" );
												if( a != -1 )
												{
													String strOriWidth = strOriWidthHeight.substring( 0, a );
													String strOriHeight = strOriWidthHeight.substring( a + 1 );
	
													nOriWidth = Integer.parseInt( strOriWidth );
													nOriHeight = Integer.parseInt( strOriHeight );
													
													bParseOk = true;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			catch( NumberFormatException e )
			{
				DebugLog.ilog( e.toString() );
			}

			// Any missing part or bad number drops the crop data, and the plain size is used.
			if( bParseOk == false )
			{
				strImageSrcUrl = "";
			}
		}

		// The file name encodes all inputs, so a border with the same type, size and crop is
		// reused from disk.
		strFileName = "EditBorder_" + nBdIndex + "___";

		if( strImageSrcUrl.length() > 0 )
		{
			strFileName += nLeft + "_" + nTop + "___" + nWidth + "_" + nHeight + "____";
			strFileName += nOriWidth + "_" + nOriHeight + "_" + ".png";

			// Example with the numbers above and a 366 px border: the crop starts 10 px left of
			// the original, giving a left margin of 10 / 300 x 300 = 10. Another 10 px overhangs
			// on the right (290 > 280), so the width becomes (300 - 20) / 300 x 300 + 66 = 346.
			if( nLeft < 0 )
			{
				nLeftMgn = (int)( 0.5f + ( (float)-nLeft / nWidth ) * ( nBdWidth - nEdge ));
			}
			if( nTop < 0 )
			{
				nTopMgn = (int)( 0.5f + ( (float)-nTop / nHeight ) * ( nBdHeight - nEdge )); 
			}

			if( nLeft < 0 || ( nWidth + nLeft ) > nOriWidth )
			{
				nActualWidth = 0;
				
				if( nLeft < 0 )
					nActualWidth += -nLeft;
				if( ( nWidth + nLeft ) > nOriWidth )
					nActualWidth += ( nWidth + nLeft - nOriWidth );
				
				nActualWidth = (int)( ( (float)( nWidth - nActualWidth ) / nWidth ) * ( nBdWidth - nEdge ) ) + nEdge;
			}

			if( nTop < 0 || ( nHeight + nTop ) > nOriHeight )
			{
				nActualHeight = 0;
				
				if( nTop < 0 )
					nActualHeight += -nTop;
				if( ( nHeight + nTop ) > nOriHeight )
					nActualHeight += ( nHeight + nTop - nOriHeight );
				
				nActualHeight = (int)( ( (float)( nHeight - nActualHeight ) / nHeight ) * ( nBdHeight - nEdge ) ) + nEdge;
			}
		}
		else
		{
			strFileName += nBdWidth + "_" + nBdHeight + ".png";
		}

		if( bCheckPath == true )
			return strFileName;
		
		if( YouFrameUtils.FileExists( strFileFolder + strFileName ) == true )
			return strFileName;
		
		Bitmap bmpSave = null;
		Bitmap bmp11 = null, bmp12 = null, bmp13 = null;
		Bitmap bmp21 = null, bmp23 = null;
		Bitmap bmp31 = null, bmp32 = null, bmp33 = null;
		
		try
		{
			bmpSave = Bitmap.createBitmap( nBdWidth, nBdHeight, Bitmap.Config.ARGB_8888 );
			Canvas canvas = new Canvas( bmpSave );
			Paint paint = new Paint();
			paint.setAntiAlias(true); 
			paint.setFilterBitmap(true); 
			paint.setDither(true); 
			
			// load the border pieces (corners and sides)
			bmp11 = loadBorderImage( nBdIndex, 0, 0 );
			bmp12 = loadBorderImage( nBdIndex, 1, 0 );
			bmp13 = loadBorderImage( nBdIndex, 2, 0 );
			bmp21 = loadBorderImage( nBdIndex, 0, 1 );
			bmp23 = loadBorderImage( nBdIndex, 2, 1 );
			bmp31 = loadBorderImage( nBdIndex, 0, 2 );
			bmp32 = loadBorderImage( nBdIndex, 1, 2 );
			bmp33 = loadBorderImage( nBdIndex, 2, 2 );
			
			// draw border region
			final int nMgn = 0;
			int nPosX = nMgn + nLeftMgn, nPosY = nMgn + nTopMgn;
			Rect rcSrc = new Rect();
			Rect rcDst = new Rect();

			// draw top-left corner
			rcSrc.left = 0;
			rcSrc.right = bmp11.getWidth();
			rcSrc.top = 0;
			rcSrc.bottom = bmp11.getHeight();
			rcDst.left = nPosX;
			rcDst.right = (int)( nPosX + bmp11.getWidth() );
			rcDst.top = nPosY;
			rcDst.bottom = (int)( nPosY + bmp11.getHeight() );
			canvas.drawBitmap( bmp11, rcSrc, rcDst, paint);

			// draw bottom-left corner
			rcSrc.left = 0;
			rcSrc.right = bmp11.getWidth();
			rcSrc.top = 0;
			rcSrc.bottom = bmp11.getHeight();
			// The bottom-left piece is drawn with the top-left piece's size; only top and bottom
			// change from the previous draw.
			rcDst.top = nTopMgn + nActualHeight - nMgn - bmp11.getHeight();
			rcDst.bottom = nTopMgn + nActualHeight - nMgn;
			canvas.drawBitmap( bmp31, rcSrc, rcDst, paint);

			// draw middle top and bottom with repeat
			nPosX += bmp11.getWidth();
			// Top and bottom edges are tiled between the corners, the last tile cut to the
			// remaining width. Example: width 346 with 30 px corners and 40 px tiles leaves 286
			// px, filled by seven full tiles and one of 6 px.
			int nWidthLeft = nActualWidth - ( bmp11.getWidth() * 2 + 0 );
			while( nWidthLeft > 0 )
			{
				int nDrawWidth = bmp12.getWidth();
				if( nWidthLeft < nDrawWidth )
					nDrawWidth = nWidthLeft;

				rcSrc.right = nDrawWidth;
				rcDst.left = nPosX;
				rcDst.right = rcDst.left + nDrawWidth;
				rcDst.top = nPosY;
				rcDst.bottom = (int)( nPosY + bmp11.getHeight() );
				canvas.drawBitmap( bmp12, rcSrc, rcDst, paint);
				
				rcDst.top = nTopMgn + nActualHeight - nMgn - bmp11.getHeight();
				rcDst.bottom = nTopMgn + nActualHeight - nMgn;
				canvas.drawBitmap( bmp32, rcSrc, rcDst, paint);
				
				nWidthLeft -= nDrawWidth;
				nPosX += nDrawWidth;
			}
			
			// draw right corners
			rcSrc.right = bmp13.getWidth();
			rcDst.left = nPosX;
			rcDst.right = rcDst.left + (int)( bmp13.getWidth() );
			rcDst.top = nPosY;
			rcDst.bottom = (int)( nPosY + bmp13.getHeight() );
			canvas.drawBitmap( bmp13, rcSrc, rcDst, paint);

			rcDst.top = nTopMgn + nActualHeight - nMgn - bmp11.getHeight();
			rcDst.bottom = nTopMgn + nActualHeight - nMgn;
			canvas.drawBitmap( bmp33, rcSrc, rcDst, paint);
			
			// draw left and right sides with repeat
			nPosY += bmp11.getHeight();
			// Left and right sides are tiled the same way between the top and bottom corners.
			int nHeightLeft = nActualHeight - ( bmp11.getHeight() * 2 + 0 );
			while( nHeightLeft > 0 )
			{
				int nDrawHeight = bmp21.getHeight();
				if( nHeightLeft < nDrawHeight )
					nDrawHeight = nHeightLeft;

				rcSrc.bottom = nDrawHeight;
				rcDst.top = nPosY;
				rcDst.bottom = rcDst.top + nDrawHeight;

				rcDst.left = nMgn + nLeftMgn;
				rcDst.right = ( nMgn + nLeftMgn ) + bmp21.getWidth();
				
				canvas.drawBitmap( bmp21, rcSrc, rcDst, paint);
				rcDst.left = nLeftMgn + nActualWidth - nMgn - bmp23.getWidth();
				rcDst.right = nLeftMgn + nActualWidth - nMgn;
				
				canvas.drawBitmap( bmp23, rcSrc, rcDst, paint);
				
				nHeightLeft -= nDrawHeight;
				nPosY += nDrawHeight;
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		// The drawn bitmap is saved even if a piece failed partway, since that exception was
		// caught above.
		if( bmpSave != null )
		{
			try
			{
				File f = new File( strFileFolder, strFileName );
				f.createNewFile();
				OutputStream fOut = new FileOutputStream( f );
				bmpSave.compress( Bitmap.CompressFormat.PNG, 100, fOut );
				fOut.close();
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}
		}

		// release
		if( bmpSave != null )
		{
			bmpSave.recycle();
		}
		if( bmp11 != null )
		{
			bmp11.recycle();
		}
		if( bmp12 != null )
		{
			bmp12.recycle();
		}
		if( bmp13 != null )
		{
			bmp13.recycle();
		}
		if( bmp21 != null )
		{
			bmp21.recycle();
		}
		if( bmp23 != null )
		{
			bmp23.recycle();
		}
		if( bmp31 != null )
		{
			bmp31.recycle();
		}
		if( bmp32 != null )
		{
			bmp32.recycle();
		}
		if( bmp33 != null )
		{
			bmp33.recycle();
		}
		
		return strFileName;
	}

	/**
	 * Connection failure dialog: OK hides the bar, and the other button also opens the device
	 * selection screen with request 1794, whose address and port onActivityResult stores.
	 */
	public void popNetworkConnectDlg()
    {
		LinearLayout loTitle = (LinearLayout)View.inflate( this, R.layout.popup_title, null );
		TextView tvTitle = (TextView)loTitle.findViewById( R.id.popup_title );
		if( tvTitle != null )
			tvTitle.setText( R.string.popup_yf_connection );

		LinearLayout loBody = (LinearLayout)View.inflate( this, R.layout.popup_body_text, null );
		TextView tvText = (TextView)loBody.findViewById( R.id.popup_title );
		if( tvText != null )
			tvText.setText( R.string.popup_wifi_text );

    	new AlertDialog.Builder( this )
        .setCustomTitle( loTitle )
        .setView( loBody )
        .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
            	showHidePreviewProgressBar( false );
            }
        })
        .setNegativeButton(getResources().getString(R.string.popup_sel_youframe), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
            	showHidePreviewProgressBar( false );
            	Intent i = new Intent( getBaseContext(), YouFrameSelectActivity.class );
            	// request code for selecting a YouFrame
            	startActivityForResult( i, 1794 );
            	overridePendingTransition( mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out );
            }
        }).show();
    }

    /**
     * Shown when the socket thread reports another client. OK asks it to disconnect that client;
     * Cancel tears the thread down.
     */
    public void popExistingClientDlg()
    {
		LinearLayout loTitle = (LinearLayout)View.inflate( this, R.layout.popup_title, null );
		TextView tvTitle = (TextView)loTitle.findViewById( R.id.popup_title );
		if( tvTitle != null )
			tvTitle.setText( R.string.popup_yf_connection );

		LinearLayout loBody = (LinearLayout)View.inflate( this, R.layout.popup_body_text, null );
		TextView tvText = (TextView)loBody.findViewById( R.id.popup_title );
		if( tvText != null )
			tvText.setText( R.string.popup_exist_msg );

    	new AlertDialog.Builder( this )
        .setCustomTitle( loTitle )
        .setView( loBody )
        .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
            	// The UI is marked busy before the socket thread is asked to act. mSocketThread
            	// is null here once an error released it.
            	if (mSocketThread != null) {
            		m_BusyUiHandler.sendEmptyMessage( 1 );
            		// ask the socket thread to remove the existing client
            		mSocketThread.setThreadState( CommandType.COMMAND_REQUEST_OTHER_CLIENT_DISCONNECT, null, null );
            	}
            }
        })
        .setNegativeButton(getResources().getString(R.string.popup_cancel), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
        		releaseSocketThread();
            }
        }).show();
    }
	
	/**
	 * Shows the viewer update text supplied by the socket thread.
	 */
	public void popViewerUpdate()
	{
		LinearLayout loTitle;
	    loTitle = (LinearLayout) LinearLayout.inflate(this, R.layout.popup_title, null);
	    TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);;
	    if (tvTitle != null) tvTitle.setText(R.string.yf_viewer_update);

	    LinearLayout loBody;
	    loBody = (LinearLayout) LinearLayout.inflate(this, R.layout.popup_body_text, null);
	    TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);;
	    if (tvText != null) tvText.setText(mSocketThread.getViewerUpdateMsg());

	    AlertDialog dlgAlert = new AlertDialog.Builder(this)
	    .setCustomTitle(loTitle)
	    .setView(loBody)
	    .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton){
	        }
	    })
	    .show();
	}

	/**
	 * Asks for the device password. A non-empty entry is stored under Password_ plus the
	 * LastPasswordQuery value and the thread is asked to check it; an empty entry or cancel tears
	 * the socket thread down.
	 */
	public void popDevicePassword()
	{
		releasePopupDlg();
		
		LinearLayout loTitle;
	    loTitle = (LinearLayout) LinearLayout.inflate(this, R.layout.popup_title, null);
	    TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);;
	    if (tvTitle != null) tvTitle.setText(R.string.password);
		final EditText edName;

		mloPopupEdit = (LinearLayout) LinearLayout.inflate(this, R.layout.popup_body_edit, null);
		edName = (EditText) mloPopupEdit.findViewById(R.id.popup_edit);
		if (edName != null) {
			edName.setHint(getResources().getString(R.string.type_password));
			edName.setText("");
		}
		
	    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setCustomTitle(loTitle);
		dlgAlert.setView(mloPopupEdit);
		
	    dlgAlert.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton){
	        	String password = null;
	        	
	        	if (edName != null) {
	        		password = edName.getText().toString();
	        	}
	        	releasePopupDlg();
	        	
				if (mSocketThread != null && password != null && password.length() > 0 ) {
		        	/* Save password */
					SharedPreferences pref = getSharedPreferences("YouFrameEditor",0);
					String query = pref.getString("LastPasswordQuery", "");
					SharedPreferences.Editor editor = pref.edit();
			    	editor.putString("Password_"+query, password);
			    	editor.commit();
			    	
			        m_BusyUiHandler.sendEmptyMessage(1); //Show
					mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_PASSWORD_CHECK, null, null);						
				} else {
					releaseSocketThread();
				}
	        }
	    });

	    dlgAlert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton){
	        	releasePopupDlg();
	        	releaseSocketThread();
	        }
	        });
	    mPopupDlg = dlgAlert.create();
	    mPopupDlg.show();		
	}
	
	
	/**
	 * Reports a failed transfer, hands the socket back from the activity, and on OK hides the bar,
	 * releasing the thread after a smooth close.
	 */
	public void popupTransferFail()
	{
		if (mSocketThread != null) mSocketThread.setUsingSocketInActivity(false); 
		LinearLayout loTitle;
	    loTitle = (LinearLayout) LinearLayout.inflate(this, R.layout.popup_title, null);
	    TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);;
	    if (tvTitle != null) tvTitle.setText(R.string.slide_transfer);
	    
	    LinearLayout loBody;
	    loBody = (LinearLayout) LinearLayout.inflate(this, R.layout.popup_body_text, null);
	    TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);;
	    if (tvText != null) {
	    	String msg;
	    	// Transfer manager errors show as four hex digits, for example 26 as 0x001a. Otherwise
	    	// the thread's last fail code is shown, plus 1000 after a smooth close, for example 7
	    	// as 1007.
	    	if (mnTransferSocketManagerErr != 0) {
	    		msg = getString(R.string.file_transfer_fail_msg);
	    		msg += " (" + String.format("0x%04x",  TransferSocketManager.getInstance().getLastError()) + ")";
	    		
	    	} else {
	    		int errcode = -1;
	    		if (mSocketThread != null) {
	    			errcode = mSocketThread.getLastFailCode();
	    		}
	    		if (mbSmoothClosed) errcode += 1000;
	    		msg = getString(R.string.slide_transfer_fail_msg);
	    		msg += " (" + errcode + ")";
	    	}
	    	tvText.setText(msg);	    	
	    }
	    
	    AlertDialog dlgAlert  = new AlertDialog.Builder(this)
	    .setCustomTitle(loTitle)
	    .setView(loBody)
	    .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton){
	        	if (mbSmoothClosed) releaseSocketThread();
	        	if (!mbStepProgMode) mbPreViewRequesting = false;
	        	showHidePreviewProgressBar(false);	        	
	        }
	    })
	    .show();
	}

	/**
	 * Stops the thread and clears the activity's and the shared default references, so the next
	 * preview starts a new thread.
	 */
	private void releaseSocketThread()
	{
		if (mSocketThread != null) mSocketThread.TerminateThread();
		mSocketThread = null;
		mSocketCB = null;
		mSocketReady = false;
		SocketClientThread.setDefaultSocketThread(null);
		SocketClientThread.setSocketReady(mSocketReady);
	}

	//return true when socket exists and ready already, else return false 
	private boolean startSocketThread()
	{
		// Starts a new connection to the saved address when no thread exists and registers it as
		// the default. It returns true only when an existing thread had already finished its ready
		// check; the caller then continues at once instead of waiting for onReady.
		boolean bSocketReadyAlready = false;
		
		if (mSocketCB == null)
			mSocketCB = new SocketCallback();

		mSocketThread = SocketClientThread.getDefaultSocketThread();
		if (mSocketThread == null) {
			mSocketThread = new SocketClientThread(getApplicationContext(), msIPAddress, mnPort);
			mSocketThread.setCallBack(mSocketCB);
			mSocketThread.start();
			SocketClientThread.setDefaultSocketThread(mSocketThread);			
		} else {
			mSocketThread.setCallBack(mSocketCB);
			mSocketReady = mSocketThread.getSocketReadyInitCheckingFinished(); 
			bSocketReadyAlready = mSocketReady;
		}
		
		return bSocketReadyAlready;
	}

	/**
	 * Stores the current address and port for the next launch.
	 */
	private void saveServerInfo()
	{
		SharedPreferences pref = getSharedPreferences("YouFrameEditor",0);
		SharedPreferences.Editor editor = pref.edit();
	
    	editor.putString("ServerIp",msIPAddress);
    	editor.putInt("ServerPort",mnPort);
    	editor.commit();
	}

	
	/**
	 * Runs the job recorded in mnSocketWaitMode once the socket is ready. For a pending preview it
	 * compares the template's orientation with the last device type, rotation and portrait-video
	 * settings and may warn first; otherwise it uploads through the multi-socket upload or the
	 * older preview command.
	 */
	public void doSocketPendingJob()
	{
		if ( mnSocketWaitMode != 0 && mSocketThread != null) {
			ArrayList<TemplateTypeData> typeDataList = SlideTagManager.getInstance().getTemplateTypeDataArray();
			if(typeDataList != null && mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_SEND_PREVIEW) { //for SyncPlayback state
				if (mTmpltData != null) {
					SharedPreferences pref = getSharedPreferences("YouFrameEditor",0);
					int nHwType = pref.getInt("LastDeviceType", 0);
					int nRotation =pref.getInt("LastOrientation", 0);
					int nPortraitVideo =pref.getInt("LastPortraitVideo", 0);
					for( int j = 0 ; j < typeDataList.size() ; j++) {
						TemplateTypeData templateTypeData = typeDataList.get(j);
						if(templateTypeData != null && templateTypeData.nTemplateType == mTmpltData.nTemplateType) {
							int nMsgType = 0;
							if( templateTypeData.nIsPortrait == 1 && nPortraitVideo == 0 && nHwType == 0) { //player is set to potrait orientation
								nMsgType = 1; // potrait
							}
							// These checks run after the first and can replace its value; for
							// example, a portrait template with rotation 1 ends as type 3 even
							// when type 1 was set.
							if( templateTypeData.nIsPortrait == 1 && nPortraitVideo == 0 && nHwType == 1
									&& mSocketThread != null && mSocketThread.isSupportMultipleSocket() == true) {
								nMsgType = 2; // for tv, need fw update
							} else if( templateTypeData.nIsPortrait == 1 && 
									(nRotation == 1 || nRotation == 3)) { //video: potrait orientation and play: landscape
								nMsgType = 3; // landscape
							} else if( templateTypeData.nIsPortrait == 0 && 
									(nRotation == 0 || nRotation == 2)) {
								nMsgType = 4; // potrait
							}
							if (nMsgType != 0) {
								popUpOrientationWarnDlg(nMsgType);
								return;
							}
							break;
						}
					}						
				}
				//--start the zip upload
				mSocketThread.setUsingSocketInActivity(true);
				//--
				if (mSocketThread.isSupportMultipleSocket() == true) {
					ArrayList<String> arTmpltId = new ArrayList<String>();
					arTmpltId.add(mTmpltItemData.strTemplateID);
					mSocketThread.uploadEditorSlide(arTmpltId, true);
					arTmpltId.clear();
				} else {
					mSocketThread.setThreadState(CommandType.COMMAND_SEND_PREVIEW_TEMPLATE_XML, mTmpltItemData.strTemplateID, null);
				}										
			}
		}
    }	

	/**
	 * Shows the orientation warning chosen by doSocketPendingJob. OK starts the same upload
	 * anyway; Cancel hides the bar and, outside seek mode, allows a new request.
	 */
	private void popUpOrientationWarnDlg(int nMsgType)
	{
		LinearLayout loTitle;
		loTitle = (LinearLayout) LinearLayout.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null) tvTitle.setText(R.string.yf_direction);
		
		LinearLayout loBody;
		loBody = (LinearLayout) LinearLayout.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);;
		if (tvText != null) {
			if (nMsgType == 1)
				tvText.setText(R.string.yf_player_potrait_warn);
			else if (nMsgType == 2)
				tvText.setText(R.string.yf_tv_fw_update_warn);
			else if (nMsgType == 3)
				tvText.setText(R.string.yf_direction_warn_land);
			else if (nMsgType == 4)
				tvText.setText(R.string.yf_direction_warn_port);
		}
		
		new AlertDialog.Builder(this)
		.setCustomTitle(loTitle)
		.setView(loBody)
		.setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton){
				//--start the zip upload
				mSocketThread.setUsingSocketInActivity(true);
				if (mSocketThread.isSupportMultipleSocket() == true) {
					ArrayList<String> arTmpltId = new ArrayList<String>();
					arTmpltId.add(mTmpltItemData.strTemplateID);
					mSocketThread.uploadEditorSlide(arTmpltId, true);
					arTmpltId.clear();
				} else {
					mSocketThread.setThreadState(CommandType.COMMAND_SEND_PREVIEW_TEMPLATE_XML, mTmpltItemData.strTemplateID, null);
				}
			}
		})
		.setNegativeButton(getResources().getString(R.string.popup_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton){
				if (!mbStepProgMode) mbPreViewRequesting = false;
				showHidePreviewProgressBar(false);
			}
		})
		.show();		
	}



	/**
	 * Saves the current state to the temp folder, shows the bar in upload mode, records the
	 * preview as the pending socket job, and starts or reuses the socket thread. The upload begins
	 * from mSocketHandler message 1.
	 */
	private void previewTemplate()
	{
		//show progressbar
		if (!mbPreViewRequesting) {
			mbPreViewRequesting = true;
			if (SaveTemplate(true)) {
				mbStepProgMode = false;
				showHidePreviewProgressBar(true);
				mnProgPos = 0;
				mnProgMax = 0;
				mnFileProg = 0;
				mProgressBar.setProgType(1);
				mProgressBar.setPos100(0);
				mProgressBar.invalidate();
			
				//save, upload, and observe progress from thread
				mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_SEND_PREVIEW;
				m_BusyUiHandler.sendEmptyMessage(1); //Show
				
				if (startSocketThread())
					mSocketHandler.sendEmptyMessage(1); // for already ready case				
			}
		}
	}
	
	/**
	 * Swaps the bottom buttons for the progress bar; the preview-showing flag follows only in
	 * upload mode.
	 */
	private void showHidePreviewProgressBar(boolean bShow)
	{
		if ( !mbStepProgMode) mbPreviewShowing = bShow;
		mbtnStepPrev.setVisibility(bShow ? View.INVISIBLE : View.VISIBLE);
		mbtnStepMove.setVisibility(bShow ? View.INVISIBLE : View.VISIBLE);
		mbtnStepNext.setVisibility(bShow ? View.INVISIBLE : View.VISIBLE);
		mbtnSave.setVisibility(bShow ? View.INVISIBLE : View.VISIBLE);
		mbtnPreview.setVisibility(bShow ? View.INVISIBLE : View.VISIBLE);
		mbtnStepEdit.setVisibility(bShow ? View.INVISIBLE : View.VISIBLE);
		mbtnGoogleSheet.setVisibility(bShow ? View.INVISIBLE : View.VISIBLE);
		mfloProgBg.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
		mfloProgBar.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Splits on any of the characters [, | and ], so left|center_vertical gives LEFT |
	 * CENTER_VERTICAL. Unknown tokens add nothing, and a string of only unknown tokens gives 0.
	 */
	private int getGravity(String strAlign)
	{
		int nGravity = 0;
		
		if (strAlign == null) {
			nGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		} else {
			StringTokenizer st = new StringTokenizer(strAlign, "[|]");
			String[] align = new String[st.countTokens()];
			for(int stCount = 0;st.hasMoreTokens();stCount++){   
				align[stCount] = st.nextToken().trim();   
				if (align[stCount].compareTo("top") == 0) nGravity |= Gravity.TOP;
				else if (align[stCount].compareTo("bottom") == 0) nGravity |= Gravity.BOTTOM;
				else if (align[stCount].compareTo("left") == 0) nGravity |= Gravity.LEFT;
				else if (align[stCount].compareTo("right") == 0) nGravity |= Gravity.RIGHT;
				else if (align[stCount].compareTo("center_vertical") == 0) nGravity |= Gravity.CENTER_VERTICAL;
				else if (align[stCount].compareTo("center_horizontal") == 0) nGravity |= Gravity.CENTER_HORIZONTAL;
				else if (align[stCount].compareTo("center") == 0) nGravity |= Gravity.CENTER;
			}
		}
		return nGravity;
	}

	/**
	 * Writes the items as Template.xml and a thumbnail. A preview writes to Temp/<id> after
	 * copying the saved resources in. A real save writes to SaveTemplate/<id>, first switching to
	 * a new timestamp id when needed and copying the old id's and the temp folder's resources. It
	 * returns true on every path, including failed writes.
	 */
	public boolean SaveTemplate(boolean bPreview)
	{
		String tmpltIdPrev = mTmpltItemData.strTemplateID;
		if (!bPreview) {
			// A new 14-digit timestamp id is made on the first save of a non-predefined template,
			// or when the typed name differs from the current one; the new slide is also
			// registered in the slide list.
			if (mnNewlySavedCnt == 0 && mTmlptTypeData.nTemplateGroup != 999 ||
					mSlSaveAs != null && !mSlSaveAs.equals(mTmpltItemData.strTemplateName)) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
				mTmpltItemData.strTemplateID = formatter.format(new Date(System.currentTimeMillis()));
				mTmpltItemData.strTemplateName = mSlSaveAs;
				mnNewlySavedCnt++;
				//update myForlderArray
				saveMyForlderData();
			}
		}
		
		// A save into the existing id marks the source as modified for the caller.
		if (!bPreview && mnNewlySavedCnt == 0) mbModified = true;
		
		String path = msdCardPath;
		if (bPreview) {
			path += ("/YouFrameDevice/Temp/" + mTmpltItemData.strTemplateID);
		} else {
			path += ("/YouFrameDevice/SaveTemplate/" + mTmpltItemData.strTemplateID);
		}
		
		File dir = new File(path);   
		if (dir!=null) {
            if(dir.exists() == false){
                dir.mkdirs();
            }
            
            dir = new File(path + "/resource/");
            if (dir!=null) {
            	if ( dir.exists() == false){
            		dir.mkdirs();
            	}
            }
		}

		if (bPreview) {
			String srcPath = msdCardPath;
			srcPath += ("/YouFrameDevice/SaveTemplate/" + mTmpltItemData.strTemplateID);
			copyFilesInFolder(srcPath+"/resource/", path+"/resource/");
		} else {
			//when a template is re-saved, copy all images into the newly saved location
			if (!tmpltIdPrev.equals(mTmpltItemData.strTemplateID)) {
				String srcPath = msdCardPath;
			    srcPath += ("/YouFrameDevice/SaveTemplate/" + tmpltIdPrev);
				copyFilesInFolder(srcPath+"/resource/", path+"/resource/");
				srcPath = msdCardPath;
				srcPath += ("/YouFrameDevice/Temp/" + tmpltIdPrev);
				copyFilesInFolder(srcPath+"/resource/", path+"/resource/");
			}
			String srcPath = msdCardPath;
			srcPath += ("/YouFrameDevice/Temp/" + mTmpltItemData.strTemplateID);
			copyFilesInFolder(srcPath+"/resource/", path+"/resource/");
		}

		TemplateInfo nTemplateInfo = new TemplateInfo(msdCardPath, path, false, mTmpltItemData, mTmpltItemDataList, bPreview);
		String xml = nTemplateInfo.returnXML();
		File file = new File(path, "Template.xml");
		
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(xml.getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The thumbnail is drawn from the off-screen layout, not from the animated screen.
		screenshot(mfLoScreenVirtual, path);
		return true;
	}

	/**
	 * Step count stored for a template type, or dft when the type is not listed.
	 */
	public int getActualTmpltStep(int nType, int dft)
	{
		ArrayList<TemplateTypeData> templateTypeArray;
		int steps = dft;
		templateTypeArray = SlideTagManager.getInstance().getTemplateTypeDataArray();
		if(templateTypeArray != null){
			for( int j = 0 ; j < templateTypeArray.size() ; j++) {
				TemplateTypeData templateTypeData = (TemplateTypeData)templateTypeArray.get(j);
				if( templateTypeData != null && templateTypeData.nTemplateType == nType) {
					steps = templateTypeData.nTemplateSteps;
					break;
				}
			}
		}
		return steps;
	}

	/**
	 * Registers the new slide with the manager and, when myslidedata2.xml exists and parses,
	 * appends it to the first root folder there and writes the file back.
	 */
	private void saveMyForlderData()
	{

		// save new slide data for slide tab
		SlideTagManager.getInstance().addNewSlideAfterSave(mTmpltItemData) ;

		String mFolderDirPath = msdCardPath + "/YouFrameDevice/SaveTemplate/" ;
		// save new slide data
		String mFileDirPath = mFolderDirPath ;
		mFileDirPath += "myslidedata2.xml" ;
		if ( YouFrameUtils.FileExists(mFileDirPath) )
		{
			TemplateMySlideParser mySlideparser = new TemplateMySlideParser() ;
			if ( mySlideparser.Parse(mFileDirPath) )
			{
				ArrayList<TemplateFolderData> monthlist = mySlideparser.getTemplateFolderDataArray() ;
				if ( monthlist != null )
				{
					TemplateFolderData dayData = null ;
					for ( int i = 0 ; i < monthlist.size() ; i++ )
					{
						dayData = monthlist.get( i ) ;
						if ( dayData != null
								&& dayData.nFolderRoot == 1)
						{
							dayData.arSubItemFolderData.add(new SubItemFolderData( mTmpltItemData.nTemplateType,
									mTmpltItemData.nTemplateGroup, mTmpltItemData.strTemplateName,
									getActualTmpltStep(mTmpltItemData.nTemplateType,0), mTmpltItemData.strTemplateID, 0, 0, 0 ));
							TemplateMySlideParser.saveMySlideFolderDataList( msdCardPath,monthlist ) ;
							break ;
						}
					}
				}
			}
		}
	}

	/**
	 * Copies each entry of a folder by name into the target; both paths must end with a slash. A
	 * missing source folder copies nothing.
	 */
	private void copyFilesInFolder( String sSrcFilePath,String sDestFilePath )
	{
		// copy every file of the source folder
		File file = new File( sSrcFilePath );
		if ( file != null && file.isDirectory() )
		{
			String[] sfileList = null ;
			if ( file != null )
			sfileList = file.list() ;
			if ( sfileList != null && sfileList.length > 0 )
			{
				for ( int i = 0 ; i < sfileList.length ; i++ )
				{
					YouFrameUtils.copyFile( sSrcFilePath + sfileList[i] ,sDestFilePath + sfileList[i] ) ;
				}
			}
		}
	}

	/**
	 * Captures the view's drawing cache, scales it to thumbnail size and writes Thumbnail.png into
	 * filePath. The default is 480 x 270, or 270 x 480 for portrait.
	 */
	public void screenshot( View view, String filePath ) {
		view.setDrawingCacheEnabled(true);
		//get the bitmap of screen.
		Bitmap origin_bitmap = view.getDrawingCache();
		int dst_w = 480 ;
		int dst_h = 270 ;
		if ( mbPortraitMode )
		{
			dst_w = 270 ;
			dst_h = 480 ;
		}

		// Non-default sizes keep the template's aspect with the longer side at 480. Example: a
		// 1280 x 1080 landscape template gives an x ratio of 1.5, so 320 x 270, then scaled to 480
		// x 405.
		if(mTmpltData != null && mTmpltData.nTemplateWidth != 0 && mTmpltData.nTemplateHeight != 0) {
			float fx_ratio = 1.0f;
			float fy_ratio = 1.0f;
			if (mbPortraitMode) {
				if (mTmpltData.nTemplateWidth != 1080)
					fx_ratio = 1080.0f / mTmpltData.nTemplateWidth;
				if (mTmpltData.nTemplateHeight != 1920)
					fy_ratio = 1920.0f / mTmpltData.nTemplateHeight;
			} else {
				if (mTmpltData.nTemplateWidth != 1920)
					fx_ratio = 1920.0f / mTmpltData.nTemplateWidth;
				if (mTmpltData.nTemplateHeight != 1080)
					fy_ratio = 1080.0f / mTmpltData.nTemplateHeight;
			}

			if (fx_ratio != 1.0f || fy_ratio != 1.0f) {
				dst_w = (int) (dst_w / fx_ratio + 0.5f);
				dst_h = (int) (dst_h / fy_ratio + 0.5f);
				if (dst_w >= dst_h && dst_w != 480) {
					dst_h = (int) (dst_h * 480.0f / dst_w + 0.5f);
					dst_w = 480;
				} else if (dst_w < dst_h && dst_h != 480) {
					dst_w = (int) (dst_w * 480.0f / dst_h + 0.5f);
					dst_h = 480;
				}
			}
		}

		Bitmap resize_bitmap = null ;
		if ( origin_bitmap != null )
		{
			try
			{
				resize_bitmap = Bitmap.createScaledBitmap( origin_bitmap, dst_w, dst_h, true);

			}catch (Exception e) {
				e.printStackTrace();
				System.gc();
			}

			if ( resize_bitmap != null )
			{
				File file = null ;
				OutputStream outStream = null;
				try
				{
					file = new File(filePath, "Thumbnail.png" ) ;
					file.createNewFile();
					outStream = new FileOutputStream(file);
					resize_bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream );
					outStream.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		view.setDrawingCacheEnabled(false);
	}

	private void onGoogleSheetOption()
	{
		if ( mTmpltItemData != null )
			popupGoogleSheetSelect() ;
	}

	private void onGoogleSheetMessage( int nMsg )
	{
		// 3014: the sheet title could not be fetched, 3015: the sheet title is ready
		if ( nMsg == 3014 )
		{
			if ( mBusyUiDlg != null )
			{
				mBusyUiDlg.dismiss();
				mBusyUiDlg = null ;
			}
			mTmpltSheetName = "" ;
			if (mtvSheetName != null) {
				mtvSheetName.setText(mTmpltSheetName);
			}
			Toast.makeText( getApplicationContext(),
					getString(R.string.msg_fail_get_google_sheet_title), Toast.LENGTH_SHORT).show();
		}
		else if ( nMsg == 3015 )
		{
			if ( mBusyUiDlg != null )
			{
				mBusyUiDlg.dismiss();
				mBusyUiDlg = null ;
			}
			mTmpltSheetName = GoogleSheetManager.getInstance().getSheetTitle() ;
			if (mtvSheetName != null) {
				mtvSheetName.setText(mTmpltSheetName);
			}
		}
	}
	/**
	 * Shows the sheet link dialog. A check box turns the link on or off, taps on the name or id
	 * open the sheet in a viewer, and the single list row reads a Drive id from the clipboard.
	 * Titles are fetched in the background and arrive as 3014 or 3015; OK stores the id only when
	 * it changed, clearing the stored sheet version and marking the template for saving.
	 */
	private void popupGoogleSheetSelect()
	{
		// The small layout is used on screens under 500 px tall.
		boolean bSmall = ( m_nDeviceHeight < 500 ) ;

		AlertDialog.Builder builder ;

		int nVer = Build.VERSION.SDK_INT ;
		if ( nVer < 11 )
			builder = new AlertDialog.Builder( this );
		else
			builder = new AlertDialog.Builder( this, AlertDialog.THEME_HOLO_LIGHT );

		LinearLayout loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title2, null);
		TextView tvTitle = (TextView)loTitle.findViewById( R.id.popup_title );
		if ( tvTitle != null )
		{
			tvTitle.setText(R.string.template_sheet);
			tvTitle.setTextColor(0xff34b4e3);
		}
		builder.setCustomTitle(loTitle);

		mTmpltSheetId = (mTmpltItemData.strGoogleSheetId != null
				&& mTmpltItemData.strGoogleSheetId.length() > 0 ) ? mTmpltItemData.strGoogleSheetId : "" ;
		// Id at open time, compared on OK to detect a change.
		final String mTmpltSheetIdPrev = mTmpltSheetId ;

		LinearLayout loBody = (LinearLayout)View.inflate( this,
				bSmall ? R.layout.popup_google_sheet_opt_s : R.layout.popup_google_sheet_opt, null );

		mtvSheetName = (TextView) loBody.findViewById(R.id.tmplt_sheet_name_title);
		final TextView tvSheetId = (TextView) loBody.findViewById(R.id.tmplt_sheet_id_title);

		final CheckBox chkShow = (CheckBox) loBody.findViewById( R.id.use_tmplt_sheet_check );

		if ( YouFrameUtils.isEmpty(mTmpltSheetId) == false )
		{
			// show the busy dialog while the sheet title is fetched
			m_BusyUiHandler.sendEmptyMessage( 1 ) ;

			GoogleSheetManager.getInstance().setNotifyHandler(m_BusyUiHandler);
			GoogleSheetManager.getInstance().startGetGoogleSheetTitle( mTmpltSheetId ) ;
		}
		else
		{
			mTmpltSheetName = "" ;
		}
		mtvSheetName.setSingleLine(true);
		mtvSheetName.setEllipsize(TextUtils.TruncateAt.END);
		mtvSheetName.setClickable(true);
		mtvSheetName.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				if ( chkShow.isChecked() == false )
					return ;
				if ( YouFrameUtils.isEmpty(mTmpltSheetId) == false )
				{
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://drive.google.com/open?id=" + mTmpltSheetId ));
					startActivity(myIntent);
					overridePendingTransition( mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in,
							R.anim.lefe_slide_out ) ;
					mbWaitingGoogleDrive = true ;
				}
			}
		});
		tvSheetId.setText(mTmpltSheetId);
		tvSheetId.setSingleLine(true);
		tvSheetId.setEllipsize(TextUtils.TruncateAt.END);
		tvSheetId.setClickable(true);
		tvSheetId.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				if ( chkShow.isChecked() == false )
					return ;
				if ( YouFrameUtils.isEmpty(mTmpltSheetId) == false )
				{
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://drive.google.com/open?id=" + mTmpltSheetId ));
					startActivity(myIntent);
					overridePendingTransition( mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in,
							R.anim.lefe_slide_out ) ;
					mbWaitingGoogleDrive = true ;
				}
			}
		});

		int id = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
		chkShow.setButtonDrawable( id );
		chkShow.setChecked( YouFrameUtils.isEmpty(mTmpltSheetId) == false );

		LinearLayout lLayout = (LinearLayout) loBody.findViewById(R.id.use_tmplt_sheet);
		lLayout.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				// Toggling the row flips the check box and shows or hides the name and id, without
				// changing mTmpltSheetId.
				boolean bClickCheck = chkShow.isChecked() ? false : true ;
				chkShow.setChecked( bClickCheck );

				mtvSheetName.setText( bClickCheck ? mTmpltSheetName : "" );
				tvSheetId.setText( bClickCheck ? mTmpltSheetId : "" );
			}
		});

		ArrayList<String> arTemplate = new ArrayList<String>();

		// Only the clipboard row is listed, so nSel stays -1 and mnGSheetExtraCnt is 1.
		int nSel = -1 ;
		int cnt = 0 ;
		arTemplate.add( 0, getString(R.string.clipboard_data) ) ;
		cnt ++ ;

		if ( nSel != -1 )
			nSel ++ ;

		mnGSheetExtraCnt = cnt ;
		mGSheetAdapter = new ChoiceItemsAdapter(getApplicationContext(), arTemplate, false );
		mGSheetAdapter.setTitleFontSizeSp( bSmall ? 16 : 18 ) ;
		mGSheetAdapter.setSelectedIdx( nSel ) ;
		ListView listView = (ListView) loBody.findViewById( R.id.sheet_list );
		listView.setAdapter( mGSheetAdapter );
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				mGSheetAdapter.setSelectedIdx( position ) ;
				mGSheetAdapter.notifyDataSetChanged();

				// read clip board
				String sheetId = GoogleSheetManager.parseDriveId(getClipBoardText() ) ;
				if ( YouFrameUtils.isEmpty(sheetId) == false )
				{
					mTmpltSheetId = sheetId ;
					if ( chkShow.isChecked() == false )
						chkShow.setChecked( true ) ;
					tvSheetId.setText( mTmpltSheetId );

					m_BusyUiHandler.sendEmptyMessage( 1 ) ;

					GoogleSheetManager.getInstance().setNotifyHandler(m_BusyUiHandler);
					GoogleSheetManager.getInstance().startGetGoogleSheetTitle( mTmpltSheetId ) ;
				}
			}
		});

		builder.setView( loBody );

		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// An unchecked box stores an empty id, which counts as a change only when an id
				// was set before.
				String sNewId = chkShow.isChecked() ? mTmpltSheetId : "" ;
				if ( sNewId != null && sNewId.equals(mTmpltSheetIdPrev) == false )
				{
					mTmpltItemData.strGoogleSheetId = sNewId ;
					mTmpltItemData.strGoogleSheetVer = null ;
					mNeedSave = true ;
				}
				mGSheetAdapter = null ;
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				mGSheetAdapter = null ;
			}
		});

		mPopupOptDlg = builder.create();
		mPopupOptDlg.show();
	}

	/**
	 * Returns the first clip item's text when the clipboard holds plain text, otherwise null;
	 * errors are logged and also give null.
	 */
	private String getClipBoardText()
	{
		String pasteData = null ;
		try
		{
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if ( clipboard.hasPrimaryClip()
					&& clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
				ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
				pasteData = item.getText().toString();
			}
		}catch( Exception e )
		{
			DebugLog.elog( "getClipBoardText()" + e.toString() );
			pasteData = null ;
		}

        return pasteData ;
	}

	/*
	 * Custom progress bar view.
	 */
    // Seek bar view that scales its skin bitmaps to the screen density and maps touches to a 0-100 position.
	class ProgressSeekBar extends View
	{
		int mnType; // 0: 편집템플릿, 1: 진행상황
		int _nProgPos = 0; // 비율
		int _nProgMin = 0 ;
		int _nProgMax = 0 ;
		/**
		 * mnWidth is the usable width in pixels; touches to the right of it go to the default
		 * handler. The margins and mnInfoW, the bubble width, are also pixels.
		 */
		int mnWidth ;
		int mnBgLeftMgn ;
		int mnBgTopMgn ;
		int mnProgLeftMgn ;
		int mnProgTopMgn ;
		int mnInfoW ;
		Bitmap mBmpProgBgL ;
		Bitmap mBmpProgBgM ;
		Bitmap mBmpProgBgR ;
		Bitmap mBmpProgThumb1 ;
		Bitmap mBmpProgThumb2 ;
		int mnThumbRightMgn ;
		Bitmap mBmpProgL1 ;
		Bitmap mBmpProgM1 ;
		Bitmap mBmpProgR1 ;
		Bitmap mBmpProgL2 ;
		Bitmap mBmpProgM2 ;
		Bitmap mBmpProgR2 ;
		Bitmap mBmpInfoL1 ;
		Bitmap mBmpInfoM1 ;
		Bitmap mBmpInfoR1 ;
		Bitmap mBmpInfoB1 ;
		Bitmap mBmpInfoL2 ;
		Bitmap mBmpInfoM2 ;
		Bitmap mBmpInfoR2 ;
		Bitmap mBmpInfoB2 ;
		Rect rcSrc ;
		Rect rcDst ;
		Paint mPaint ;

		/**
		 * Sets only the mode; no skin bitmaps are loaded, so onDraw draws nothing.
		 */
		public ProgressSeekBar(Context context, int nType)
		{
			super(context);
			mnType = nType ;
		}

        /**
         * Main constructor: the width is reduced by 43 dp, margins come from dp, and each skin
         * group is scaled to a fixed height keeping its aspect: background and thumbs 27 dp, bars
         * 18 dp, info bubble 43 dp. The unscaled decodes are recycled when scaling made new
         * bitmaps.
         */
        public ProgressSeekBar(Context context, int nWidth, int nHeight, int nDensity, float fDensity) {
            super(context);
            mnWidth = nWidth - (int)(43*((float)nDensity/DisplayMetrics.DENSITY_DEFAULT) + 0.5f);
            mnBgLeftMgn = (int)(10*((float)nDensity/DisplayMetrics.DENSITY_DEFAULT) + 0.5f);
            mnBgTopMgn = (int)(34*((float)nDensity/DisplayMetrics.DENSITY_DEFAULT) + 0.5f);
            mnProgLeftMgn = (int)(5*((float)nDensity/DisplayMetrics.DENSITY_DEFAULT) + 0.5f);
            mnProgTopMgn = (int)(5*((float)nDensity/DisplayMetrics.DENSITY_DEFAULT) + 0.5f);
            mnInfoW = (int)(55*((float)nDensity/DisplayMetrics.DENSITY_DEFAULT) + 0.5f);
            
            Bitmap bmpProgBgL = BitmapFactory.decodeResource(getResources(), R.drawable.common_progressbar_bg_1);
            Bitmap bmpProgBgM = BitmapFactory.decodeResource(getResources(), R.drawable.common_progressbar_bg_2);
            Bitmap bmpProgBgR = BitmapFactory.decodeResource(getResources(), R.drawable.common_progressbar_bg_3);
            
            Bitmap bmpProgL1 = BitmapFactory.decodeResource(getResources(), R.drawable.scrollbar_1);
            Bitmap bmpProgM1 = BitmapFactory.decodeResource(getResources(), R.drawable.scrollbar_2);
            Bitmap bmpProgR1 = BitmapFactory.decodeResource(getResources(), R.drawable.scrollbar_3);
            Bitmap bmpProgThumb1 = BitmapFactory.decodeResource(getResources(), R.drawable.scrollbar_ball_n);
            Bitmap bmpInfoL1 = BitmapFactory.decodeResource(getResources(), R.drawable.scroll_control_f_1);
            Bitmap bmpInfoM1 = BitmapFactory.decodeResource(getResources(), R.drawable.scroll_control_f_2);
            Bitmap bmpInfoR1 = BitmapFactory.decodeResource(getResources(), R.drawable.scroll_control_f_4);
            Bitmap bmpInfoB1 = BitmapFactory.decodeResource(getResources(), R.drawable.scroll_control_f_3);
            
            Bitmap bmpProgL2 = BitmapFactory.decodeResource(getResources(), R.drawable.previewbar_1);
            Bitmap bmpProgM2 = BitmapFactory.decodeResource(getResources(), R.drawable.previewbar_2);
            Bitmap bmpProgR2 = BitmapFactory.decodeResource(getResources(), R.drawable.previewbar_3);
            Bitmap bmpProgThumb2 = BitmapFactory.decodeResource(getResources(), R.drawable.previewlbar_ball_n);
            Bitmap bmpInfoL2 = BitmapFactory.decodeResource(getResources(), R.drawable.preview_control_f_1);
            Bitmap bmpInfoM2 = BitmapFactory.decodeResource(getResources(), R.drawable.preview_control_f_2);
            Bitmap bmpInfoR2 = BitmapFactory.decodeResource(getResources(), R.drawable.preview_control_f_4);
            Bitmap bmpInfoB2 = BitmapFactory.decodeResource(getResources(), R.drawable.preview_control_f_3);
            
            float fRatio;
            int nBgH;
            
            if(bmpProgBgL != null && bmpProgBgM != null && bmpProgBgR != null && bmpProgThumb1 != null && bmpProgThumb2 != null) {
                nBgH = (int)(27*((float)nDensity/DisplayMetrics.DENSITY_DEFAULT) + 0.5f);
                fRatio = 1.0f;
                if(bmpProgBgL.getHeight() > 0) {
                    // Example: at 320 dpi 27 dp is 54 px; a 20 px tall source gives ratio 2.7, and
                    // a 10 px wide piece becomes 27 px wide.
                    fRatio = (float)nBgH/(float)bmpProgBgL.getHeight();
                }
                
                int nBmpBgW = (int)(bmpProgBgL.getWidth()*fRatio);
                mBmpProgBgL = Bitmap.createScaledBitmap(bmpProgBgL, nBmpBgW, nBgH, true);
                
                nBmpBgW = (int)(bmpProgBgM.getWidth()*fRatio);
                mBmpProgBgM = Bitmap.createScaledBitmap(bmpProgBgM, nBmpBgW, nBgH, true);
                
                nBmpBgW = (int)(bmpProgBgR.getWidth()*fRatio);
                mBmpProgBgR = Bitmap.createScaledBitmap(bmpProgBgR, nBmpBgW, nBgH, true);
                
                if(bmpProgBgL != mBmpProgBgL & bmpProgBgL != null){
                    bmpProgBgL.recycle();
                    bmpProgBgL = null;
                }
                                
                if(bmpProgBgM != mBmpProgBgM & bmpProgBgM != null){
                    bmpProgBgM.recycle();
                    bmpProgBgM = null;
                }
                
                if(bmpProgBgR != mBmpProgBgR & bmpProgBgR != null){
                    bmpProgBgR.recycle();
                    bmpProgBgR = null;
                }
                
                nBmpBgW = (int)(bmpProgThumb1.getWidth()*fRatio);
                mBmpProgThumb1 = Bitmap.createScaledBitmap(bmpProgThumb1, nBmpBgW, nBgH, true);
                
                nBmpBgW = (int)(bmpProgThumb2.getWidth()*fRatio);
                mBmpProgThumb2 = Bitmap.createScaledBitmap(bmpProgThumb2, nBmpBgW, nBgH, true);
                
                if(bmpProgThumb1 != mBmpProgThumb1 & bmpProgThumb1 != null){
                    bmpProgThumb1.recycle();
                    bmpProgThumb1 = null;
                }
                                
                if(bmpProgThumb2 != mBmpProgThumb2 & bmpProgThumb2 != null){
                    bmpProgThumb2.recycle();
                    bmpProgThumb2 = null;
                }
                
                // The thumb offset is scaled by the same ratio as the background.
                mnThumbRightMgn = (int)(21*fRatio);
            }
            
            if(bmpProgL1 != null && bmpProgM1 != null && bmpProgR1 != null && bmpProgL2 != null && bmpProgM2 != null && bmpProgR2 != null) {
                nBgH = (int)(18*((float)nDensity/DisplayMetrics.DENSITY_DEFAULT) + 0.5f);
                fRatio = 1.0f;
                if(bmpProgL1.getHeight() > 0) {
                    fRatio = (float)nBgH/(float)bmpProgL1.getHeight();
                }
                
                int nBmpBgW = (int)(bmpProgL1.getWidth()*fRatio);
                mBmpProgL1 = Bitmap.createScaledBitmap(bmpProgL1, nBmpBgW, nBgH, true);
                
                nBmpBgW = (int)(bmpProgM1.getWidth()*fRatio);
                mBmpProgM1 = Bitmap.createScaledBitmap(bmpProgM1, nBmpBgW, nBgH, true);

                nBmpBgW = (int)(bmpProgR1.getWidth()*fRatio);
                mBmpProgR1 = Bitmap.createScaledBitmap(bmpProgR1, nBmpBgW, nBgH, true);
                
                if(bmpProgL1 != null && bmpProgL1 != mBmpProgL1) {
                    bmpProgL1.recycle();
                    bmpProgL1 = null;
                }
                
                if(bmpProgM1 != null && bmpProgM1 != mBmpProgM1) {
                    bmpProgM1.recycle();
                    bmpProgM1 = null;
                }
                
                if(bmpProgR1 != null && bmpProgR1 != mBmpProgR1) {
                    bmpProgR1.recycle();
                    bmpProgR1 = null;
                }
                
                nBmpBgW = (int)(bmpProgL2.getWidth()*fRatio);
                mBmpProgL2 = Bitmap.createScaledBitmap(bmpProgL2, nBmpBgW, nBgH, true);
                
                nBmpBgW = (int)(bmpProgM2.getWidth()*fRatio);
                mBmpProgM2 = Bitmap.createScaledBitmap(bmpProgM2, nBmpBgW, nBgH, true);

                nBmpBgW = (int)(bmpProgR2.getWidth()*fRatio);
                mBmpProgR2 = Bitmap.createScaledBitmap(bmpProgR2, nBmpBgW, nBgH, true);
                
                if(bmpProgL2 != null && bmpProgL2 != mBmpProgL2) {
                    bmpProgL2.recycle();
                    bmpProgL2 = null;
                }
                
                if(bmpProgM2 != null && bmpProgM2 != mBmpProgM2) {
                    bmpProgM2.recycle();
                    bmpProgM2 = null;
                }
                
                if(bmpProgR2 != null && bmpProgR2 != mBmpProgR2) {
                    bmpProgR2.recycle();
                    bmpProgR2 = null;
                }
            }
            
            if(bmpInfoL1 != null && bmpInfoM1 != null && bmpInfoR1 != null && bmpInfoB1 != null && bmpInfoL2 != null && bmpInfoM2 != null && bmpInfoR2 != null && bmpInfoB2 != null) {
                nBgH = (int)(43*((float)nDensity/DisplayMetrics.DENSITY_DEFAULT) + 0.5f);
                fRatio = 1.0f;
                if(bmpInfoL1.getHeight() > 0) {
                    fRatio = (float)nBgH/(float)bmpInfoL1.getHeight();
                }
                
                int nBmpBgW = (int)(bmpInfoL1.getWidth()*fRatio);
                mBmpInfoL1 = Bitmap.createScaledBitmap(bmpInfoL1, nBmpBgW, nBgH, true);
                
                nBmpBgW = (int)(bmpInfoM1.getWidth()*fRatio);
                mBmpInfoM1 = Bitmap.createScaledBitmap(bmpInfoM1, nBmpBgW, nBgH, true);

                nBmpBgW = (int)(bmpInfoR1.getWidth()*fRatio);
                mBmpInfoR1 = Bitmap.createScaledBitmap(bmpInfoR1, nBmpBgW, nBgH, true);
                
                nBmpBgW = (int)(bmpInfoB1.getWidth()*fRatio);
                mBmpInfoB1 = Bitmap.createScaledBitmap(bmpInfoB1, nBmpBgW, nBgH, true);
                
                if(bmpInfoL1 != null && bmpInfoL1 != mBmpInfoL1) {
                    bmpInfoL1.recycle();
                    bmpInfoL1 = null;
                }
                
                if(bmpInfoM1 != null && bmpInfoM1 != mBmpInfoM1) {
                    bmpInfoM1.recycle();
                    bmpInfoM1 = null;
                }
                
                if(bmpInfoR1 != null && bmpInfoR1 != mBmpInfoR1) {
                    bmpInfoR1.recycle();
                    bmpInfoR1 = null;
                }
                
                if(bmpInfoB1 != null && bmpInfoB1 != mBmpInfoB1) {
                    bmpInfoB1.recycle();
                    bmpInfoB1 = null;
                }
                
                nBmpBgW = (int)(bmpInfoL2.getWidth()*fRatio);
                mBmpInfoL2 = Bitmap.createScaledBitmap(bmpInfoL2, nBmpBgW, nBgH, true);
                
                nBmpBgW = (int)(bmpInfoM2.getWidth()*fRatio);
                mBmpInfoM2 = Bitmap.createScaledBitmap(bmpInfoM2, nBmpBgW, nBgH, true);

                nBmpBgW = (int)(bmpInfoR2.getWidth()*fRatio);
                mBmpInfoR2 = Bitmap.createScaledBitmap(bmpInfoR2, nBmpBgW, nBgH, true);
                
                nBmpBgW = (int)(bmpInfoB2.getWidth()*fRatio);
                mBmpInfoB2 = Bitmap.createScaledBitmap(bmpInfoB2, nBmpBgW, nBgH, true);
                
                if(bmpInfoL2 != null && bmpInfoL2 != mBmpInfoL2) {
                    bmpInfoL2.recycle();
                    bmpInfoL2 = null;
                }
                
                if(bmpInfoM2 != null && bmpInfoM2 != mBmpInfoM2) {
                    bmpInfoM2.recycle();
                    bmpInfoM2 = null;
                }
                
                if(bmpInfoR2 != null && bmpInfoR2 != mBmpInfoR2) {
                    bmpInfoR2.recycle();
                    bmpInfoR2 = null;
                }
                
                if(bmpInfoB2 != null && bmpInfoB2 != mBmpInfoB2) {
                    bmpInfoB2.recycle();
                    bmpInfoB2 = null;
                }
            }
            
            rcSrc = new Rect();
            rcDst = new Rect();
    		Typeface font = null;
    		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    		try {
    			// The number font is loaded from the fonts folder; on failure the exception is
    			// logged, the typeface stays null, and the paint keeps its default.
    			font = Typeface.createFromFile(msdCardPath + "/YouFrameDevice/Fonts/"+"Helvetica.ttf");
    		} catch(Exception e) {
    			DebugLog.ilog(e.toString());
    		}
    		mPaint.setTypeface(font);
    		mPaint.setAntiAlias(true);
    		mPaint.setTextAlign(Paint.Align.CENTER);
    		// Text size is 30% of the 43 dp bubble height.
    		mPaint.setTextSize((43*((float)nDensity/DisplayMetrics.DENSITY_DEFAULT))*0.3f);
        }
        
        /**
         * Recycles the scaled skin bitmaps; onDestroy calls it.
         */
        public void releaseView() {
        	if(mBmpProgBgL != null){ mBmpProgBgL.recycle();}
            if(mBmpProgBgM != null){ mBmpProgBgM.recycle();}
            if(mBmpProgBgR != null){ mBmpProgBgR.recycle();}
            
            if(mBmpProgL1 != null){ mBmpProgL1.recycle();}
            if(mBmpProgM1 != null){ mBmpProgM1.recycle();}
            if(mBmpProgR1 != null){ mBmpProgR1.recycle();}
            if(mBmpProgThumb1 != null){ mBmpProgThumb1.recycle();}
            
            if(mBmpInfoL1 != null){ mBmpInfoL1.recycle();}
            if(mBmpInfoM1 != null){ mBmpInfoM1.recycle();}
            if(mBmpInfoR1 != null){ mBmpInfoR1.recycle();}
            if(mBmpInfoB1 != null){ mBmpInfoB1.recycle();}

            if(mBmpProgL2 != null){ mBmpProgL2.recycle();}
            if(mBmpProgM1 != null){ mBmpProgM2.recycle();}
            if(mBmpProgR2 != null){ mBmpProgR2.recycle();}
            if(mBmpProgThumb2 != null){ mBmpProgThumb2.recycle();}
            
            if(mBmpInfoL2 != null){ mBmpInfoL2.recycle();}
            if(mBmpInfoM2 != null){ mBmpInfoM2.recycle();}
            if(mBmpInfoR2 != null){ mBmpInfoR2.recycle();}
            if(mBmpInfoB2 != null){ mBmpInfoB2.recycle();}
        }
        
        public void setProgType(int nType) {
        	mnType = nType;
        }
        
        /**
         * Maps a value in the min-max range to 0-100, clamped. Example: range 0 to 9 and nPos 3
         * give 3 x 100 / 9 + 0.5 = 33.8, stored as 33.
         */
        public void setPos(int nPos) {
        	_nProgPos = (int)(nPos*100.0f/(_nProgMax-_nProgMin) + 0.5f);
            if(_nProgPos < 0)
            	_nProgPos = 0;
            if(_nProgPos > 100)
            	_nProgPos = 100;
        }
        
        /**
         * Takes a percentage directly, clamped to 0-100.
         */
        public void setPos100(int nPos) {
        	_nProgPos = nPos;
            if(_nProgPos < 0)
            	_nProgPos = 0;
            if(_nProgPos > 100)
            	_nProgPos = 100;
        }
        
        public void setMinMax(int nMin, int nMax) {
        	_nProgMin = nMin;
        	_nProgMax = nMax;
        }
            
        /**
         * In step mode a touch is mapped to 0-100 across the bar, between the left margin and the
         * same margin from the right end, and onSeekBarChanged picks the item. Example: mnWidth
         * 1000 and margin 40 map x 520 to (520 - 40) x 100 / 920 = 52.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
        	boolean handled;
        	if((int)event.getX() > mnWidth) {
        		handled = super.onTouchEvent(event);
        	}
        	else {
	        	switch(event.getAction()) {
	    			case MotionEvent.ACTION_DOWN:
	    			case MotionEvent.ACTION_MOVE:
	    				if(mnType == 0) {
	    					int nPos;
	    					int nMgn = mnBgLeftMgn+mnProgLeftMgn;
	    					if(mBmpProgL1 != null)
		    					nMgn += mBmpProgL1.getWidth();
	    					if((int)event.getX() >= mnWidth-nMgn)
	    						nPos = 100;
	    					else if((int)event.getX() < nMgn)
	    						nPos = 0;
	    					else
	    						nPos = (int)(((int)event.getX() - nMgn)*100.0f/(mnWidth-nMgn*2));
	    					onSeekBarChanged(nPos);
	    					_nProgPos = nPos;
	    		            invalidate();
	    		            DebugLog.ilog("ProgressSeekBar::onTouchEvent()"+"pos: "+nPos);
	    				}
	    				break;
	    			default:
	    				break;
	    		}
	        	// Touches inside the bar are consumed in both modes, so they do not reach the
	        	// activity's tap handling.
	        	handled = true;
        	}
        	
            return handled;
        }    
		/**
		 * Alternative skin with fixed pixel sizes from the caller; its bitmaps are used unscaled.
		 */
		public ProgressSeekBar(Context context, int edge_width, int mgn_left,
				int mgn_top, int prog_width, int content_width, int prog_top, int edge_top) {
			super(context);
			mnWidth = edge_width;
			mnInfoW = content_width;
			mnType = 0;
			mBmpProgBgL = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_bg_l_edge);
			mBmpProgBgM = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_bg_m_edge);
			mBmpProgBgR = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_bg_r_edge);

			mBmpProgL1 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_inner_blue_left);
			mBmpProgM1 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_inner_blue_middle);
			mBmpProgR1 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_inner_blue_right);

			mBmpProgL2 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_inner_green_left);
			mBmpProgM2 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_inner_green_middle);
			mBmpProgR2 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_inner_green_right);

			mBmpInfoL1 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_speech_blue_left);
			mBmpInfoM1 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_speech_blue_middle);
			mBmpInfoR1 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_speech_blue_right);
			mBmpInfoB1 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_speech_blue_bottom);

			mBmpInfoL2 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_speech_green_left);
			mBmpInfoM2 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_speech_green_middle);
			mBmpInfoR2 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_speech_green_right);
			mBmpInfoB2 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_speech_green_bottom);

			mBmpProgThumb1 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_thumb_1);
			mBmpProgThumb2 = BitmapFactory.decodeResource (this.getResources(), R.drawable.progress_thumb_2);
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mnBgLeftMgn = mgn_left;
			mnBgTopMgn = mgn_top;
			mnProgLeftMgn = (prog_width/3);
			mnProgTopMgn = prog_top;
			mnThumbRightMgn = (prog_width/2);
			rcSrc = new Rect();
			rcDst = new Rect();
		}
		/**
		 * Draws the track as left cap, tiled middle and right cap; the filled bar to _nProgPos
		 * percent of the inner width; a bubble over the end of the fill with the step number or
		 * the percent; and the thumb at that end. Any drawing exception is printed and the rest of
		 * the frame is skipped.
		 */
		@Override
		public void onDraw(Canvas canvas) {
			int nW;
			
			try {
				if ((mBmpProgBgL != null) && (mBmpProgBgM != null) && (mBmpProgBgR != null)) {
					int nPosX = mnBgLeftMgn;
					rcSrc.left = 0;
					rcSrc.right = mBmpProgBgL.getWidth();
					rcSrc.top = 0;
					rcSrc.bottom = mBmpProgBgL.getHeight();
					rcDst.left = nPosX;
					rcDst.right = rcDst.left + mBmpProgBgL.getWidth();
					rcDst.top = mnBgTopMgn;
					rcDst.bottom = rcDst.top + mBmpProgBgL.getHeight();
					canvas.drawBitmap(mBmpProgBgL, rcSrc, rcDst, null);
					
					nPosX += rcDst.width();
	
					// The track's middle fills the width minus both caps and both outer margins.
					nW = mnWidth - mBmpProgBgL.getWidth() - mBmpProgBgR.getWidth() - (mnBgLeftMgn * 2);
					while (nW > 0) {
						int nMidW = mBmpProgBgM.getWidth();
						if (nW < mBmpProgBgM.getWidth()) {
							nMidW = nW;
						}
						rcDst.left = nPosX;
						rcSrc.right = nMidW;
						rcDst.right = rcDst.left + nMidW;
						canvas.drawBitmap(mBmpProgBgM, rcSrc, rcDst, null);
						nPosX += nMidW;
						nW -= nMidW;
					}
	
					rcDst.left = nPosX;
					rcSrc.right = mBmpProgBgR.getWidth();
					rcDst.right = rcDst.left + mBmpProgBgR.getWidth();
					canvas.drawBitmap(mBmpProgBgR, rcSrc, rcDst, null);
				}
				
				int nProgLastPosCtr = 0;
				int nProgLastPosX = 0;
				if ((mBmpProgL1 != null) && (mBmpProgM1 != null) && (mBmpProgR1 != null) &&
						(mBmpProgL2 != null) && (mBmpProgM2 != null) && (mBmpProgR2 != null)) {
					Bitmap bmpProgL = mBmpProgL1;
					Bitmap bmpProgM = mBmpProgM1;
					Bitmap bmpProgR = mBmpProgR1;
					if (mnType == 1) {
						bmpProgL = mBmpProgL2;
						bmpProgM = mBmpProgM2;
						bmpProgR = mBmpProgR2;
					}

					if (_nProgPos > 0) { // 전진막대 출력
						int nPosX = mnBgLeftMgn + mnProgLeftMgn;
						rcSrc.left = 0;
						rcSrc.right = bmpProgL.getWidth();
						rcSrc.top = 0;
						rcSrc.bottom = bmpProgL.getHeight();
						rcDst.left = nPosX;
						rcDst.right = rcDst.left + bmpProgL.getWidth();
						rcDst.top = mnBgTopMgn + mnProgTopMgn;
						rcDst.bottom = rcDst.top + bmpProgL.getHeight();
						canvas.drawBitmap(bmpProgL, rcSrc, rcDst, null);
						nPosX += rcDst.width();
						nW = mnWidth - bmpProgL.getWidth() - bmpProgR.getWidth() - (mnBgLeftMgn * 2) - (mnProgLeftMgn * 2);
						// Example: an inner width of 800 at 40% gives 320 px of tiled middle.
						nW = _nProgPos * nW / 100; // 비율에 따라
						
						while (nW > 0) {
							int nMidW = bmpProgM.getWidth();
							if (nW < bmpProgM.getWidth()) {
								nMidW = nW;
							}
							rcDst.left = nPosX;
							rcSrc.right = nMidW;
							rcDst.right = rcDst.left + nMidW;
							canvas.drawBitmap(bmpProgM, rcSrc, rcDst, null);
							nPosX += nMidW;
							nW -= nMidW;
						}
		
						rcDst.left = nPosX;
						rcSrc.right = bmpProgR.getWidth();
						rcDst.right = rcDst.left + bmpProgR.getWidth();
						canvas.drawBitmap(bmpProgR, rcSrc, rcDst, null);						
						nProgLastPosCtr = nPosX;
						nProgLastPosX = nPosX + bmpProgR.getWidth();
					} else {
						nProgLastPosCtr = mnBgLeftMgn + mnProgLeftMgn + bmpProgL.getWidth();
					}
				}

				// 인포창 출력
				if ((mBmpInfoL1 != null) && (mBmpInfoM1 != null) && (mBmpInfoR1 != null) && (mBmpInfoB1 != null) &&
						(mBmpInfoL2 != null) && (mBmpInfoM2 != null) && (mBmpInfoR2 != null) && (mBmpInfoB2 != null)) {
					Bitmap bmpInfoL = mBmpInfoL1;
					Bitmap bmpInfoM = mBmpInfoM1;
					Bitmap bmpInfoR = mBmpInfoR1;
					Bitmap bmpInfoB = mBmpInfoB1;
					if (mnType == 1) {
						bmpInfoL = mBmpInfoL2;
						bmpInfoM = mBmpInfoM2;
						bmpInfoR = mBmpInfoR2;
						bmpInfoB = mBmpInfoB2;
					}
					int nPosX = nProgLastPosCtr;
					int nLW = 0;
					int nRW = 0;
					// Near either end the bubble shifts so it stays on the bar: below 5% its
					// pointer sits at the left, above 95% at the right, otherwise in the middle.
					if (_nProgPos < 5) {
						nPosX -= ((bmpInfoB.getWidth() / 2) + bmpInfoL.getWidth());
						nLW = 0;
						nRW = mnInfoW - bmpInfoR.getWidth() - bmpInfoB.getWidth() - bmpInfoL.getWidth();
					} else if (_nProgPos > 95) {
						nPosX -= (mnInfoW - (bmpInfoB.getWidth() / 2) - bmpInfoL.getWidth());
						nLW = mnInfoW - bmpInfoR.getWidth() - bmpInfoB.getWidth() - bmpInfoL.getWidth();
						nRW = 0;
					} else {
						nPosX -= (mnInfoW / 2);
						nLW = (mnInfoW / 2) - (bmpInfoB.getWidth() / 2) - bmpInfoL.getWidth();
						nRW = mnInfoW - bmpInfoR.getWidth() - bmpInfoB.getWidth() - bmpInfoL.getWidth() - nLW;
					}
					int nPosXOri = nPosX;
					rcSrc.left = 0;
					rcSrc.right = bmpInfoL.getWidth();
					rcSrc.top = 0;
					rcSrc.bottom = bmpInfoL.getHeight();
					rcDst.left = nPosX;
					rcDst.right = rcDst.left + bmpInfoL.getWidth();
					rcDst.top = 0;
					rcDst.bottom = rcDst.top + bmpInfoL.getHeight();
					canvas.drawBitmap(bmpInfoL, rcSrc, rcDst, null);
					
					nPosX += bmpInfoL.getWidth();
					nW = nLW;
					while (nW > 0) {
						int nMidW = bmpInfoM.getWidth();
						if (nW < bmpInfoM.getWidth()) {
							nMidW = nW;
						}
						rcDst.left = nPosX;
						rcSrc.right = nMidW;
						rcDst.right = rcDst.left + nMidW;
						canvas.drawBitmap(bmpInfoM, rcSrc, rcDst, null);
						nPosX += nMidW;
						nW -= nMidW;
					}
					
					rcDst.left = nPosX;
					rcSrc.right = bmpInfoB.getWidth();
					rcDst.right = rcDst.left + bmpInfoB.getWidth();
					canvas.drawBitmap(bmpInfoB, rcSrc, rcDst, null);
					
					nPosX += bmpInfoB.getWidth();
					nW = nRW;
					while (nW > 0) {
						int nMidW = bmpInfoM.getWidth();
						if (nW < bmpInfoM.getWidth()) {
							nMidW = nW;
						}
						rcDst.left = nPosX;
						rcSrc.right = nMidW;
						rcDst.right = rcDst.left + nMidW;
						canvas.drawBitmap(bmpInfoM, rcSrc, rcDst, null);
						nPosX += nMidW;
						nW -= nMidW;
					}
					
					rcDst.left = nPosX;
					rcSrc.right = bmpInfoR.getWidth();
					rcDst.right = rcDst.left + bmpInfoR.getWidth();
					canvas.drawBitmap(bmpInfoR, rcSrc, rcDst, null);
					
					// 숫자 출력
					rcSrc.left = nPosXOri;
					rcSrc.right = rcSrc.left + mnInfoW;
					rcSrc.top = 0;
					// The text is centered in the upper 34/43 of the bubble's height.
					rcSrc.bottom = bmpInfoB.getHeight() * 34 / 43;
					// Step mode shows the 1-based editable step; upload mode shows the percent.
					String txt = Integer.toString(mnCurProgIdx + 1);
					if (mnType == 1) {
						txt = Integer.toString(_nProgPos);
					}
					mPaint.getTextBounds(txt, 0, txt.length(), rcDst);
					float x = rcSrc.centerX();
					float y = rcSrc.centerY() + (rcDst.bottom - rcDst.top)/2;
					mPaint.setColor((mnType == 0)?(0xff0a74b9):(0xff2d2e2f));
					canvas.drawText(txt, x, y, mPaint);
				}

				// 끝이미지 출력
				if ((mBmpProgThumb1 != null) && (mBmpProgThumb2 != null)) {
					Bitmap bmpProgThumb = mBmpProgThumb1;
					if (mnType == 1) {
						bmpProgThumb = mBmpProgThumb2;
					}
					rcSrc.left = 0;
					rcSrc.right = bmpProgThumb.getWidth();
					rcSrc.top = 0;
					rcSrc.bottom = bmpProgThumb.getHeight();
					// With no progress the thumb sits at the track's left margin.
					if (_nProgPos > 0) {
						rcDst.left = nProgLastPosX - bmpProgThumb.getWidth() + mnThumbRightMgn;
					} else {
						rcDst.left = mnBgLeftMgn;
					}
					rcDst.right = rcDst.left + bmpProgThumb.getWidth();
					rcDst.top = mnBgTopMgn;
					rcDst.bottom = rcDst.top + bmpProgThumb.getHeight();
					canvas.drawBitmap(bmpProgThumb, rcSrc, rcDst, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
  

	/**
	 * Dimming overlay that clears the focused item's rectangle and outlines it in blue; text items
	 * also get bold and italic state icons.
	 */
	class SelectView extends View {
		int m_width;
		int m_height;
		int mScrMgnLeft;
		int mScrMgnTop;
		Paint trans;
		Paint imgPaint;
		Rect rcSrc, rcDst;
		Bitmap mBmpFocusCover;
		Bitmap mBmpBoldOn;
		Bitmap mBmpBoldOff;
		Bitmap mBmpItalicOn;
		Bitmap mBmpItalicOff;
		
		public SelectView(Context context, int width, int height, int mgnLeft, int mgnTop) {
			super(context);
			m_width = width;
			m_height = height;
			mScrMgnLeft = mgnLeft;
			mScrMgnTop = mgnTop;
			mBmpBoldOn = BitmapFactory.decodeResource (this.getResources(), R.drawable.text_bold_on);
			mBmpBoldOff = BitmapFactory.decodeResource (this.getResources(), R.drawable.text_bold_off);
			mBmpItalicOn = BitmapFactory.decodeResource (this.getResources(), R.drawable.text_italic_on);
			mBmpItalicOff = BitmapFactory.decodeResource (this.getResources(), R.drawable.text_italic_off);
			rcSrc = new Rect();
			rcDst = new Rect();
		}
		/**
		 * Redraws the overlay bitmap for one rectangle: fill with translucent black, rotate the
		 * canvas about the rectangle's top-left by the item's angle, clear the rectangle with a
		 * transparent SRC_OUT paint, then draw a 3 px blue outline.
		 */
		public void setRectParams(FrameLayout.LayoutParams param, TemplateBaseItemData data) {
			if (mBmpFocusCover != null) {
				// The old bitmap reference is dropped before a new full-size bitmap is made.
				mBmpFocusCover = null;
				System.gc();
			}

			try {
				float fRotate = data.fRotate;

				mBmpFocusCover = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(mBmpFocusCover);
				canvas.drawColor(Color.parseColor("#5f000000"));
				if (fRotate != 0) {
					canvas.rotate(fRotate, param.leftMargin,
							param.topMargin);
				}
				trans = new Paint(Paint.ANTI_ALIAS_FLAG);
				trans.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
				trans.setColor(Color.TRANSPARENT);
				canvas.drawRect(new Rect(param.leftMargin, param.topMargin,
						param.leftMargin + param.width, param.topMargin
						+ param.height), trans);
				trans.setColor(0xff0a74b9);
				trans.setStrokeWidth(3);
				canvas.drawLine(param.leftMargin,	param.topMargin,
						param.leftMargin + param.width,param.topMargin,trans);
				canvas.drawLine(param.leftMargin + param.width, param.topMargin,
						param.leftMargin + param.width, param.topMargin + param.height,trans);
				canvas.drawLine(param.leftMargin + param.width, param.topMargin + param.height, 
						param.leftMargin, param.topMargin + param.height,trans);
				canvas.drawLine(param.leftMargin, param.topMargin + param.height, 
						param.leftMargin, param.topMargin,trans);

				// Icons sit a third of the corner size inside the top-left corner, bold first and
				// then italic, shown lit when nFontStyle has that bit.
				if (data.strItemType.equals("Text") == true) {
					TemplateTextItemData mData = (TemplateTextItemData) data;
					Bitmap bmpBold = mBmpBoldOff;
					if ((mData.nFontStyle & Typeface.BOLD) == Typeface.BOLD) {
						bmpBold = mBmpBoldOn;
					}
					Bitmap bmpItalic = mBmpItalicOff;
					if ((mData.nFontStyle & Typeface.ITALIC) == Typeface.ITALIC) {
						bmpItalic = mBmpItalicOn;
					}
					rcSrc.left = 0;
					rcSrc.right = bmpBold.getWidth();
					rcSrc.top = 0;
					rcSrc.bottom = bmpBold.getHeight();
					rcDst.left = param.leftMargin + mFocusEdgeW/3;
					rcDst.right = rcDst.left + mFocusEdgeW;
					rcDst.top = param.topMargin + mFocusEdgeW/3;
					rcDst.bottom = rcDst.top + mFocusEdgeW;
					imgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					canvas.drawBitmap(bmpBold, rcSrc, rcDst, imgPaint);
					rcDst.left = rcDst.right;
					rcDst.right = rcDst.left + mFocusEdgeW;
					canvas.drawBitmap(bmpItalic, rcSrc, rcDst, imgPaint);
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.gc();
			}
		}

		@Override
		public void onDraw (Canvas canvas){ 
			try {
				if (mBmpFocusCover != null) {
					canvas.drawBitmap(mBmpFocusCover, 0, 0, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.gc();
			}
		}

	}

	/**
	 * Bridges socket-thread callbacks to the main thread through mSocketHandler; the fields set
	 * here are read later by handler code.
	 */
	private class SocketCallback implements SocketClientThread.CallBack {
		@Override
		public void onPopupNotify(int messageType) {
			// Popup types map to handler messages: 0 to 11 (existing client), 1 to 12 (viewer
			// update), 6 to 17 (password), and 2, 3 and 5 to 15 (transfer failure), after setting
			// the flags popupTransferFail reads.
			if (messageType == 0) {
				mSocketHandler.sendEmptyMessage(11);
			} else if (messageType == 1) {
				mSocketHandler.sendEmptyMessage(12);
			} else if (messageType == 6) {
				mSocketHandler.sendEmptyMessage(17);
			} else if (messageType == 2) {
				mbSmoothClosed = false;
				mSocketHandler.sendEmptyMessage(15);
			} else if (messageType == 3) {
				mbSmoothClosed = true;
				mSocketHandler.sendEmptyMessage(15);
			} else if (messageType == 5) {
				mnTransferSocketManagerErr = 1;
				mSocketHandler.sendEmptyMessage(15);
			}
		}

		@Override
		public void onReady() {
			// Ready: the state is stored and published, the address the thread connected to is
			// saved, and message 1 is posted to run the pending job.
			mSocketReady = true;
			SocketClientThread.setSocketReady(mSocketReady);
			msIPAddress = mSocketThread.getServerIpAddress();
			mnPort = mSocketThread.getServerPort();
			saveServerInfo();
			mSocketHandler.sendEmptyMessage(1);
		}

		@Override
		public void onUploadProgress(int progress, int maxProgress) {
			// A maxProgress of -1 reports per-file progress only; otherwise the overall counts are
			// taken and the file share is reset.
			if (maxProgress == -1) {
				mnFileProg = progress;
			} else {
				mnProgPos = progress;
				mnProgMax = maxProgress;
				mnFileProg = 0;
			}
			mSocketHandler.sendEmptyMessage(2);
		}

		@Override
		public void onDownloadProgress(int progress, int maxProgress) {
		}

		@Override
		public void onTransmissionComplete() {
			mSocketHandler.sendEmptyMessage(9);
		}

		@Override
		public void onAllTransmissionComplete() {
			mSocketHandler.sendEmptyMessage(9);
		}

		@Override
		public boolean onReturnValue(int commnd, Object object) {
			boolean result = false;

			// CommandType.COMMAND_SERVER_SCREEN_SWITCHING_END: screen switching end
			if (commnd == CommandType.COMMAND_SERVER_SCREEN_SWITCHING_END) {
				DebugLog.ilog("onReturnValue() COMMAND_SERVER_SCREEN_SWITCHING_END !!!!");
				mSocketHandler.sendEmptyMessage(1);
				result = true;
			}

			return result;
		}

		@Override
		public void onErrorOccur(int comm) {
			// Any error tears the thread down and forgets the saved address before message 10
			// shows the connection dialog.
			DebugLog.log("onErrorOccur [" + comm + "]");
			releaseSocketThread();
			msIPAddress = "";
			mnPort = 0;
			saveServerInfo();
			mSocketHandler.sendEmptyMessage(10);
		}

	}

}
