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
import com.jallabex.youframeeditor.data.SlideTagData;
import com.jallabex.youframeeditor.data.TemplateBaseItemData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.data.TemplateImageExItemData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.parser.TemplateItemsXMLParser;
import com.jallabex.youframeeditor.parser.TemplateXMLParser;
import com.jallabex.youframeeditor.vgs5.R;
import java.util.ArrayList;

public class TemplateEditingViewActivity extends Activity implements View.OnClickListener {
    public static final String TAG = TemplateEditingViewActivity.class.getSimpleName();

    private static final int TEXT_PROPERTY = 1001;
    private static final int IMAGE_PROPERTY = 1002;
    private static final int BORDER_PROPERTY = 1003;
    private static final int VIDEO_PROPERTY = 1004;
    private static final int NEWS_PROPERTY = 1005;
    private static final int WEATHER_PROPERTY = 1006;
    private static final int IMAGE_PROPERTY_EX = 1007;
    private static final int IMAGE_PROPERTY_EX_CALENDAR = 1008;
    private static final int IMAGE_PROPERTY_EX_GROUP_WIRE = 1009;

    private static final int ANIMATION_DURATION = 200;

    private static final int ANI_PIVOT = 0;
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

    private TemplateTypeData mTmlptTypeData;
    private TemplateGroupData mTmlptGpData;
    private TemplateData mTmpltData;
    private ArrayList<TemplateBaseItemData> mTmpltDataList;
    private TemplateData mTmpltItemData;
    private ArrayList<TemplateBaseItemData> mTmpltItemDataList;
    private ArrayList<TemplateBaseItemData> mTmpltItemDataListDft;

    private String mTmlptID;
    private String mSlSaveAs;
    private String msdCardPath;
    private String mLocale;

    private TemplateXMLParser mTmpltXmlParser;
    private TemplateItemsXMLParser mTmpltItemXMLParser;

    private ProgressSeekBar mProgressBar;
    private FrameLayout mfloProgBar;
    private FrameLayout mfloProgBg;
    private int mnProgPos = 0;
    private int mnProgMax = 0;
    private int mnFileProg = 0;

    private FrameLayout mfLoScreen;
    private FrameLayout mfLoScreenVirtual;
    private FrameLayout mfLoScreenBase;
    private FrameLayout mfLoScreenBaseVirtual;
    private FrameLayout mfLoFocusCover;
    private FrameLayout mfLoFocusEdge;
    private FrameLayout mfLoFullCover;
    private ImageView mAniDummyView;
    private SelectView mSelectView;
    private ArrayList<View> mViewObjectList;
    private ArrayList<FrameLayout.LayoutParams> mLoParamsList;
    private ArrayList<FrameLayout> mFrameLoList;

    private int m_nDeviceWidth;
    private int m_nDeviceHeight;
    private int m_nScreenWidth;
    private int m_nScreenHeight;
    private int m_nScreenWidthActual;
    private int mScrMgnTop;
    private int mScrMgnLeft;
    private int m_nTitleHeight;
    private Bitmap mBmpCapture;
    private float mDensity = 1.0f;
    private int mStepCnt = 0;
    private int mStepCntLast = 0;

    private int mnSelectedGroupIdx = 0;
    private int mnSelectedSlideIdx = 0;
    private SlideTagData mSlideTagData = null;

    private boolean mbPortraitMode = false;
    private boolean mbDftTmpltSize = true;

    private int mnTotalStep;
    private boolean mAniStarted = false;
    private int mNextAniStepCnt = -1;
    private float mFocusRatio = 1.0f;
    private float mFocusRatioLast = 1.0f;
    private float mPivotRatioX = 0.5f;
    private float mPivotRatioY = 0.5f;
    private float mPivotRatioXLast = 0.5f;
    private float mPivotRatioYLast = 0.5f;
    private AnimationSet mStepChangeAni1;
    private AnimationSet mStepChangeAni2;
    private StepAniListener mStepAniListener;
    private int mnZOrderMax = 1;
    private int mnItemIdMax = 1;

    private float mObjRotateW;
    private float mObjRotateH;

    private boolean mNeedSave = false;
    private boolean mTouchDownFocus = false;

    private SocketClientThread mSocketThread = null;
    private SocketCallback mSocketCB = null;
    private boolean mSocketReady = false;
    private boolean mbSmoothClosed = false;
    private int mnTransferSocketManagerErr = 0;

    private int mnSocketWaitMode = 0;
    private String msIPAddress = "";
    private int mnPort = 0;

    private static final boolean USE_NEW_PROGRESS_UI = true;
    private TransparentProgressDlg mBusyUiDlg;

    private boolean mbNetErrorClose = false;

    private boolean mbPreviewShowing = false;

    private boolean mbStepProgMode = false;
    private int mnLastProgIdx = -1;

    private int mnCurProgIdx = 0;

    private boolean mbPreViewRequesting = false;
    private boolean mApplyAll = false;
    private BroadcastReceiver mBroadcast = null;

    private NewsItemView mNewsItemView = null;
    private WeatherTimeView mWeatherTimeView = null;
    private ArrayList<ImageExView> mImageExViewList = null;
    private CalendarAgendaView mCalendarAgendaView1 = null;
    private CalendarAgendaView mCalendarAgendaView2 = null;
    private CalendarAgendaView mCalendarAgendaView3 = null;

    private boolean mbRecreated = false;

    private int mStepCntBackup = 0;
    private TemplateImageExItemData mTmpltImageExItemDataTemp = null;

    private boolean mbLandscape = false;
    private int mnNewlySavedCnt = 0;
    private boolean mbModified = false;

    private boolean mbSwBtnSave = false;

    private AlertDialog mPopupDlg;
    private LinearLayout mloPopupEdit;

    private Handler m_BusyUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) // show busy UI
            {
                mBusyUiDlg = TransparentProgressDlg.show(R.style.style_trans_prog_dlg, TemplateEditingViewActivity.this,
                        "", "", true, true, new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
            } else if (msg.what == 2) // Wait more for clearing activity pending resource
            {
                // Broadcasts "release_adapter2" after parsing, then waits 500 ms before message 10
                // continues screen setup.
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

                // mbRecreated is cleared before the replay so that a later message 3 does not
                // reapply the same change.
                if (mbRecreated) {
                    mbRecreated = false;

                    if (mTmpltImageExItemDataTemp != null) {
                        // Reapplies the ImageEx change kept in mTmpltImageExItemDataTemp at the
                        // step kept in mStepCntBackup, then recaptures the screen through message
                        // 11.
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

                setLayout();
                // The layer area is the full device width and the device height minus the title
                // bar.
                selectLayer(m_nDeviceWidth, m_nDeviceHeight - m_nTitleHeight);

                m_BusyUiHandler.sendEmptyMessageDelayed(11, 100);
            } else if (msg.what == 11) {
                // When zoomed (mFocusRatio != 1) on API 16 and up, the capture goes through
                // messages 111 and 113 so the dummy view is hidden while the bitmap is made.
                if (mFocusRatio != 1.0f && (Build.VERSION.SDK_INT > 15)) {
                    m_BusyUiHandler.sendEmptyMessage(111);
                } else {
                    makeScreenBitmap(true);
                    m_BusyUiHandler.sendEmptyMessageDelayed(3, 100);
                }
            } else if (msg.what == 111) {
                if (mFocusRatio != 1.0f && (Build.VERSION.SDK_INT > 15)) {
                    // Hides the animation dummy view before capture so it is not drawn into the
                    // screen bitmap.
                    mAniDummyView.setVisibility(View.INVISIBLE);
                    makeScreenBitmap(true);
                    mAniDummyView.setVisibility(View.INVISIBLE);
                    m_BusyUiHandler.sendEmptyMessageDelayed(113, 100);
                }
            } else if (msg.what == 113) {
                if (mFocusRatio != 1.0f && (Build.VERSION.SDK_INT > 15)) {
                    // Shows the dummy view again 100 ms after capture, then message 3 closes the
                    // busy UI.
                    mAniDummyView.setVisibility(View.VISIBLE);
                    m_BusyUiHandler.sendEmptyMessageDelayed(3, 100);
                }
            } else if (msg.what >= 3010 && msg.what < 3020) {
                onGoogleSheetMessage(msg.what);
            }
        }
    };

    private ParsingThread mParseThread = null;
    private boolean mStopThread = false;

    private Handler m_ParsingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once mStopThread is set, a queued message 1 no longer starts a parsing thread.
            if (!mStopThread) {
                if (msg.what == 1) {
                    mStopThread = false;
                    mParseThread = new ParsingThread();
                    mParseThread.start();
                }
            }
        }
    };

    class ParsingThread extends Thread {
        public void run() {
            // Runs on a worker thread; only the handler message touches the UI after parsing.
            startParsing();
            m_BusyUiHandler.sendEmptyMessage(2);
        }
    }

    // Step change animation: shrink back from the last focus, then zoom into the new one
    private Handler mAniHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ANI_STEP_INIT) {
                // Covers the full screen before any scaling, so the change runs on mAniDummyView.
                fillFullCover();

                mAniHandler.sendEmptyMessage(ANI_STEP_START1_SHRINK);
            } else if (msg.what == ANI_STEP_START1_SHRINK) {
                // With the last step at 0 and no zoom, there is nothing to shrink, so the shrink
                // is skipped and the zoom starts at once.
                if (mStepCntLast == 0 && mFocusRatioLast == 1.) {
                    mAniHandler.sendEmptyMessage(ANI_STEP_END1_SHRINK);
                } else {
                    // Scales from the last zoom ratio back to 1.0 around the last pivot, where the
                    // pivot values are fractions of the view size, for example 0.5, 0.5 for the
                    // centre.
                    ScaleAnimation scaleAni = new ScaleAnimation(mFocusRatioLast, 1.0f,
                            mFocusRatioLast, 1.0f, ANI_PIVOT, mPivotRatioXLast, ANI_PIVOT, mPivotRatioYLast);
                    scaleAni.setDuration(ANIMATION_DURATION);

                    mStepChangeAni1 = new AnimationSet(true);
                    mStepChangeAni1.setAnimationListener(mStepAniListener);
                    mStepChangeAni1.addAnimation(scaleAni);
                    // fillBefore and fillAfter keep the scaled frame on screen between the two
                    // animations, so the view does not snap back to full size.
                    mStepChangeAni1.setFillBefore(true);
                    mStepChangeAni1.setFillAfter(true);
                    mStepChangeAni1.setInterpolator(new AccelerateInterpolator());
                    mStepChangeAni1.setZAdjustment(Animation.ZORDER_NORMAL);
                    mAniDummyView.startAnimation(mStepChangeAni1);
                }
            } else if (msg.what == ANI_STEP_END1_SHRINK) {
                // Takes up any step requested during the shrink so the zoom goes straight to the
                // newest target.
                if (mNextAniStepCnt != -1) {
                    mStepCnt = mNextAniStepCnt;
                    mNextAniStepCnt = -1;
                }

                // Must run after mStepCnt is final, because the zoom ratio and pivot come from the
                // current step.
                calcFocusRatio();

                // Step 0 at ratio 1.0 means full view, so no zoom is needed.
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
                // The "Last" values record where this zoom ended; the next shrink starts from
                // them.
                mFocusRatioLast = mFocusRatio;
                mStepCntLast = mStepCnt;
                mPivotRatioXLast = mPivotRatioX;
                mPivotRatioYLast = mPivotRatioY;

                // The step label is 1-based and uses getActualIndex, so it can differ from
                // mStepCnt; for example an actual index of 2 shows "3 ".
                mtvpStepCount.setText(new StringBuilder(String.valueOf(getActualIndex(mStepCnt) + 1)).append(" ").toString());

                // A step change queued during the animation starts the next animation
                if (mNextAniStepCnt != -1) {
                    mStepCnt = mNextAniStepCnt;
                    mNextAniStepCnt = -1;
                    mAniHandler.sendEmptyMessage(ANI_STEP_START1_SHRINK);
                } else {
                    viewStep(mStepCnt);

                    mAniHandler.sendEmptyMessage(ANI_STEP_END2_EXPAND + 1);
                }
            } else if (msg.what == ANI_STEP_END2_EXPAND + 1) {
                // mStepCnt must be a valid index into mTmpltItemDataList here.
                TemplateBaseItemData baseData = mTmpltItemDataList.get(mStepCnt);
                // Start and end angle are equal, so this just holds the focus edge at the item's
                // rotation; fillAfter keeps that rotation after it ends.
                RotateAnimation rotAni = new RotateAnimation(baseData.fRotate, baseData.fRotate);
                rotAni.setFillAfter(true);
                mfLoFocusEdge.setAnimation(rotAni);

                mAniHandler.sendEmptyMessage(ANI_STEP_END2_EXPAND + 2);
            } else if (msg.what == ANI_STEP_END2_EXPAND + 2) {
                showFocusEdge();

                // mAniStarted is cleared only after the focus edge is shown, at the end of the
                // sequence.
                mAniStarted = false;

                // A step that arrives after END2_EXPAND starts a new viewStep now instead of being
                // dropped.
                if (mNextAniStepCnt != -1) {
                    viewStep(mNextAniStepCnt);
                    mNextAniStepCnt = -1;
                }
            }
        }
    };

    private final class StepAniListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            // Both sets share this listener, so the ending set is matched by identity to choose
            // the next step.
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
    private int mFocusEdgeW;

}
