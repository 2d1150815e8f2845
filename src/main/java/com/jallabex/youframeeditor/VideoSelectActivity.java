/*
 * Lets the user pick, order and check the videos a template uses, listing entries read from a
 * downloaded list file or a single HDMI-input entry, and hands the checked paths back to the
 * caller. m_ParsingHandler starts ParsingThread after a 100 ms delay; startParsing fills the
 * adapter by posting to the UI thread, then starts ThumbnailThread, which queues rows for one
 * ThumbnailMakeThread worker. That worker fills the adapter's parallel item, bitmap and check
 * lists from local files, a bundled drawable, the YouTube manager or socket downloads routed
 * through m_ThumbRefreshHandler message codes. mStopThread, set in onPause and cleared on resume
 * and parse start, halts these threads and handlers. Socket callbacks become dialogs through
 * mSocketHandler, and mNeedSave decides whether the edited selection is written back into the
 * template on pause and finish.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.ListItemView;
import com.jallabex.youframeeditor.controls.TouchInterceptor;
import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.data.IDSelectData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.TemplateListItemData;
import com.jallabex.youframeeditor.data.ViewerFileData;
import com.jallabex.youframeeditor.data.YouTubeVideoData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.network.TransferSocketManager;
import com.jallabex.youframeeditor.parser.TemplateDownloadListXMLParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;
import java.util.Collections;

public class VideoSelectActivity extends Activity {
	/**
	 * The TouchInterceptor created in onCreate; rows are looked up with findViewById(position)
	 * because getView sets each row's id to its position, and the drag, refresh, trim and destroy
	 * code depend on that.
	 */
	private AbsListView mListView = null;
	private VideoSelectAdapter adapter = null;
	/**
	 * Template being edited, taken from the TemplateListItemData parcel; arVideoItem holds the
	 * selected paths in order, and use_hdmi_in picks between the single HDMI entry and the parsed
	 * list.
	 */
	private TemplateListItemData mTemplateListItemData = null;
	/**
	 * Entries from the last parse, YouTube-derived ones first and then the list file's video
	 * entries; getVideoFileData and getTotalVideoTime search it by path.
	 */
	private ArrayList<ViewerFileData> marVideoFileData = null;
	private ArrayList<YouTubeVideoData> marYouTubeVideoData = null;
	/**
	 * Read from the PageType extra and passed unchanged to each ListItemView the adapter creates.
	 */
	private int mPageType = 0;
	/**
	 * Loaded from LastDeviceType; when it is 1 the memory/HDMI button is shown and its touch
	 * handler may flip use_hdmi_in.
	 */
	private int mnYouFrameType = 0;
	private float mfDensity = 1.0f;
	/**
	 * Starts from the NeedSave extra and is raised by drags, check toggles, select all, the HDMI
	 * switch and the apply dialog; when set, onPause and returnData rebuild arVideoItem from the
	 * adapter.
	 */
	private boolean mNeedSave = false;
	/**
	 * True while the posted filler appends to the adapter; message 2 of m_ParsingHandler skips
	 * notifyDataSetChanged while it is set.
	 */
	private boolean mbAdapterAdding = false;
	/**
	 * Derived in onCreate from the real rotation; it picks the 1920 or 1080 reference width in
	 * getCurrentVlaue, the axis the side bar is sized along, and the exit animations.
	 */
	private boolean mbLandscape = false;
	/**
	 * Display width in pixels, the width handed to getCurrentVlaue throughout this class.
	 */
	private int mnWidth;

	private PopupWindow mPopupWindow = null;

	private SocketClientThread mSocketThread = null;
	private SocketCallback mSocketCB = null;
	private boolean mSocketReady = false;
	private String msIPAddress = "";
	private int mnPort = 0;
	/**
	 * Set only when the user accepts the network-error dialog; returnData passes it back as
	 * NetErrorClose.
	 */
	private boolean mbNetErrorClose = false;
	/**
	 * Set by onPause and cleared by onResume and parsing message 1; the parsing, thumbnail and
	 * worker loops and most handlers check it and return early.
	 */
	private boolean mStopThread = false;
	private boolean mThreadCompleted = false;
	private String msdCardPath;

	/**
	 * Position a drag has just moved an entry to; while isInvisible is set, getView hides that row
	 * and shows the others, until the drop listener clears the flag.
	 */
	private int mInvisibleIndex;
	private boolean isInvisible;

	/**
	 * Progress dialog shown by m_BusyUiHandler message 1 and dismissed and cleared by message 2.
	 */
	private TransparentProgressDlg mBusyUiDlg;

	/**
	 * Times four it caps the thumbnails queued in single-socket mode (40); added to
	 * MAX_VALID_THUMB it sets the trim trigger (110).
	 */
	private static final int ADDITIONAL_THUMB_CNT = 10;
	/**
	 * Target count of decoded thumbnails kept by recycleThumbnail; half of it (50) is the distance
	 * around the current row that trimming leaves alone.
	 */
	private static final int MAX_VALID_THUMB = 100;

	/**
	 * Pixel size of an 86 x 51 dp thumbnail; setBitmapAtToAdapter fits decoded images into this
	 * box.
	 */
	private int mnThumbWidth;
	private int mnThumbHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen as the active activity in the shared SlideTagManager; onResume
		// registers it again.
		SlideTagManager.getInstance().mActiveActivity = this;
		Intent intent = getIntent();
		mPageType = intent.getIntExtra("PageType", 0);
		mNeedSave = intent.getBooleanExtra("NeedSave", false);
		Bundle bdl = intent.getExtras();
		// Extras may be absent, in which case mTemplateListItemData stays null.
		if (bdl != null)
			mTemplateListItemData = (TemplateListItemData) bdl
					.getParcelable("TemplateListItemData");
		SharedPreferences pref = getSharedPreferences("YouFrameEditor",
				Activity.MODE_PRIVATE);
		// Device type, server address and port come from the shared preferences file; the address
		// and port are what startSocketThread connects with when no socket thread exists yet.
		mnYouFrameType = pref.getInt("LastDeviceType", 0);
		msIPAddress = pref.getString("ServerIp", "");
		mnPort = pref.getInt("ServerPort", 0);
		startSocketThread();

		YouFrameUtils.changeLocaleConfiguration(getBaseContext(),
				pref.getInt("LanguageCode", 0));
		// The screen is kept on unless DisableAutoLock was saved as false.
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		if (bAutoLockDisable)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(),
				pref.getInt("LanguageCode", 0));
		msdCardPath = SlideTagManager.getInstance().getStoragePath();
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		int nImgWidth = 86;
		int nImgHeight = 51;
		// Converts the dp sizes to pixels with rounding: at 480 dpi the factor is 3, giving a 258
		// x 153 thumbnail box.
		mnThumbWidth = (int) (nImgWidth * (metrics.densityDpi / 160f) + 0.5f);
		mnThumbHeight = (int) (nImgHeight * (metrics.densityDpi / 160f) + 0.5f);

		setContentView(R.layout.select_video);

		adapter = new VideoSelectAdapter(this, R.layout.video_select_slide_li);

		mfDensity = metrics.density;
		mnWidth = metrics.widthPixels;
		// getRealRotation maps the display rotation using the configuration; results 1 and 3 mean
		// landscape, 2 and 4 portrait, and any other value leaves mbLandscape false.
		int nRotation = display.getRotation();
		int nRealRotation = YouFrameUtils.getRealRotation(nRotation,
				getResources().getConfiguration());
		if (nRealRotation == 1
				|| nRealRotation == 3)
			mbLandscape = true;
		else if (nRealRotation == 2
				|| nRealRotation == 4)
			mbLandscape = false;

		// ViewUI reads mnWidth and mbLandscape, so it must run after both are set above.
		ViewUI();
		onTouchEvent();

		selectVideoBtnTouchEvent();

		// The list bar's XML children are replaced by a TouchInterceptor whose drag item width is
		// 140 dp, 420 px at 480 dpi.
		FrameLayout floListBar = (FrameLayout) findViewById(R.id.list_bar);
		floListBar.removeAllViews();

		int nDensityDpi = metrics.densityDpi;
		int nItemW = 140;
		int nItemWidth = (int) (nItemW * (nDensityDpi / 160f) + 0.5f);

		TouchInterceptor twoLine = new TouchInterceptor(this, nItemWidth);
		twoLine.setDividerHeight(0);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		floListBar.addView(twoLine, param);


		// In landscape the drag start offset is the side bar width; at a 2560 px width that is 112
		// * 2560 / 1920 + 0.5 truncated to 149.
		if (mbLandscape) {
			int nDragInitPos = getCurrentVlaue(112, mnWidth);
			twoLine.setInitPosX(nDragInitPos);
		}

		// Drag callback where from and to are adapter positions: the visible rows trade content at
		// once, then the item, bitmap and check lists move the entry so the data matches what is
		// drawn.
		twoLine.setDragListener(new TouchInterceptor.DragListener() {

			@Override
			public void drag(int from, int to) {
				if (mListView != null) {
					ListItemView fromView = (ListItemView) mListView
							.findViewById(from);
					ListItemView toView = (ListItemView) mListView
							.findViewById(to);

					// The on-screen swap happens only when both rows are bound; the list moves
					// below run either way.
					if (fromView != null && toView != null) {
						String sFromTitle = fromView.getTitle();
						String sFromStepInfo = fromView.getStepInfo();
						String sFromDateInfo = fromView.getDateInfo();
						boolean bFromChecked = fromView.getChecked();
						String sToTitle = toView.getTitle();
						String sToStepInfo = toView.getStepInfo();
						String sToDateInfo = toView.getDateInfo();
						boolean bToChecked = toView.getChecked();
						fromView.setThumbnailBitmap(adapter.getBitmapAt(to));
						fromView.setTitle(sToTitle);
						fromView.setStepInfoS(sToStepInfo);
						fromView.setDateInfoS(sToDateInfo);
						fromView.setChecked(bToChecked, 0);
						// Ids are exchanged along with the content so findViewById(position) keeps
						// finding the row that now shows that position.
						fromView.setId(to);
						toView.setThumbnailBitmap(adapter.getBitmapAt(from));
						toView.setTitle(sFromTitle);
						toView.setStepInfoS(sFromStepInfo);
						toView.setDateInfoS(sFromDateInfo);
						toView.setChecked(bFromChecked, 0);
						toView.setId(from);
					}
				}

				// The row at the target position is hidden until drop, through the isInvisible
				// check in getView.
				mInvisibleIndex = to;
				isInvisible = true;
				// Each of the three parallel lists gets the same remove-then-insert, keeping them
				// aligned; moving from 2 to 5 shifts entries 3 to 5 down one place and puts the
				// moved entry at 5.
				Bitmap bm = adapter.removeBitmapAt(from);
				adapter.insertBitmapAt(to, bm);
				ViewerFileData item = adapter.removeItemAt(from);
				adapter.insertItemAt(to, item);
				int nChecked = adapter.removeCheckedAt(from);
				adapter.insertCheckedAt(to, nChecked);
				adapter.notifyDataSetChanged();
				mNeedSave = true;
			}
		});
		twoLine.setDropListener(new TouchInterceptor.DropListener() {
			@Override
			public void drop(int from, int to) {
				isInvisible = false;
			}
		});
		twoLine.setDragEnable(true);
		isInvisible = false;
		mListView = twoLine;
		twoLine.setAdapter(adapter);

		// Row taps toggle the check flag between 0 and 1, but a tap while the menu popup is open
		// closes the popup and changes nothing.
		twoLine.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				} else {
					if (view != null) {
						int nChecked = adapter.getCheckedAt(position);
						if (nChecked == 0) {
							nChecked = 1;
						} else {
							nChecked = 0;
						}
						adapter.setCheckedAt(position, nChecked);

						// The mode argument given to setChecked follows the template's use_hdmi_in
						// flag.
						if (mTemplateListItemData.use_hdmi_in == 1) {
							((ListItemView) view).setChecked(
									nChecked != 0 ? true : false, 1);
						} else {
							((ListItemView) view).setChecked(
									nChecked != 0 ? true : false, 0);
						}

						mNeedSave = true;
					}
				}
			}
		});
		// Shows the busy dialog; parsing message 1 then clears mStopThread and starts
		// ParsingThread 100 ms later, and startParsing dismisses the dialog once the adapter has
		// been filled.
		m_BusyUiHandler.sendEmptyMessage(1);
		m_ParsingHandler.sendEmptyMessage(1);
	}

	@Override
	protected void onPause() {
		// Pending edits are written into the template and copied into this activity's own intent
		// extras.
		if (mNeedSave) {
			applyAdapterToData();

			Intent intent = getIntent();
			intent.putExtra("NeedSave", mNeedSave);
			intent.putExtra("TemplateListItemData", mTemplateListItemData);
		}

		// Makes the parsing, thumbnail and worker threads and the thumbnail handler stop at their
		// next check.
		mStopThread = true;

		// Cancels socket transfers in progress and forgets which thumbnail indices were requested,
		// so the 0xfff1 path can ask for them again later.
		TransferSocketManager.getInstance().abortAllTransfer();

		if (marRequestIdx != null) {
			marRequestIdx.clear();
			marRequestIdx = null;
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		// Clears the stop flag so the handlers act on messages again.
		mStopThread = false;

		SlideTagManager.getInstance().mActiveActivity = this;

		// The thread is looked up again as the shared default and given this screen's callback;
		// after releaseSocketThread mSocketCB is null and nothing is attached.
		if (mSocketCB != null) {
			mSocketThread = SocketClientThread.getDefaultSocketThread();
			if (mSocketThread != null)
				mSocketThread.setCallBack(mSocketCB);
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {

		if (marRequestIdx != null) {
			marRequestIdx.clear();
			marRequestIdx = null;
		}

		// Rows are found by their position ids and recycled before the whole decor view, then the
		// adapter recycles its cached bitmaps.
		int nIdx = adapter.getCount();
		for (int i = 0; i < nIdx; i++) {
			View giv = mListView.findViewById(i);
			if (giv != null) {
				YouFrameUtils.recursiveRecycle(giv);
			}
		}
		YouFrameUtils.recursiveRecycle(getWindow().getDecorView());

		if (adapter != null) {
			adapter.releaseAdapter();
		}

		if (marVideoFileData != null)
			marVideoFileData.clear();

		System.gc();

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		doFinish();
	}

	/**
	 * Closes the menu popup, sets the result and finishes; the exit animation follows the
	 * orientation.
	 */
	private void doFinish() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		// The result must be set before finish so the caller receives it.
		returnData();

		finish();

		if (mbLandscape)
			overridePendingTransition(R.anim.lefe_silde_in, R.anim.right_slide_out);
		else
			overridePendingTransition(R.anim.lefe_silde_in, R.anim.bottom_sile_out);
	}

	private void returnData() {
		// Server address and port are returned as they stand, empty and 0 after a socket error,
		// together with the NetErrorClose flag.
		Intent intent = new Intent();
		intent.putExtra("ServerIp", msIPAddress);
		intent.putExtra("ServerPort", mnPort);
		intent.putExtra("NetErrorClose", mbNetErrorClose);

		// The template is returned only when something changed; otherwise the caller gets no
		// TemplateListItemData extra.
		if (mNeedSave && mTemplateListItemData != null) {
			applyAdapterToData();
			intent.putExtra("TemplateListItemData", mTemplateListItemData);
		}
		setResult(RESULT_OK, intent);
	}

	/**
	 * Rebuilds arVideoItem from the checked rows in their current list order, so drag order
	 * becomes selection order.
	 */
	private void applyAdapterToData() {
		if (mTemplateListItemData != null) {
			mTemplateListItemData.arVideoItem.clear();

			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getCheckedAt(i) != 0) {
					ViewerFileData data = adapter.getItem(i);
					if (data != null) {
						String sVideo;
						// Entries of file_type 6 are stored by file_folder alone, which
						// youTubeVideoParsing fills with the YouTube id; other types store folder
						// plus file name.
						if (data.file_type == 6)
							sVideo = data.file_folder;
						else
							sVideo = data.file_folder + data.file_name;
						mTemplateListItemData.arVideoItem.add(sVideo);
					}
				}
			}
		}
	}

	/**
	 * Click entry point; only the back button id leads anywhere, to doFinish.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			doFinish();
			break;
		}
	}

	/**
	 * Scales a length given for a 1920-wide landscape or 1080-wide portrait reference to the real
	 * width, with rounding: 112 at a 1080 px portrait width stays 112, at 720 px it becomes 75.
	 */
	public int getCurrentVlaue(int value, int deviceW) {
		if (mbLandscape)
			return (int) (value * (float) deviceW / (float) 1920 + 0.5f);
		else
			return (int) (value * (float) deviceW / (float) 1080 + 0.5f);
	}

	/**
	 * Sizes the bars, buttons and list padding from the display width; most heights are fixed
	 * ratios of the 112-unit button width.
	 */
	public void ViewUI() {
		int deviceW = mnWidth;
		int nBtnWidth = getCurrentVlaue(112, deviceW);
		int nBtnHeight = (int) (nBtnWidth * (float) 1);
		int videoTypeW = getCurrentVlaue(267, deviceW);
		// With nBtnWidth 112 (1080 px portrait) the select button comes out 267 x 80 and the top
		// bar margin nTopBarMgnT 172.
		int videoTypeH = (int) (nBtnWidth * (float) 0.71428573);

		int nTextMgnL = getCurrentVlaue(54, deviceW);
		int nTextMgnT = (int) (nBtnWidth * (float) 0.5625);
		int applyVideoMgnR = getCurrentVlaue(30, deviceW);
		int nBtnMenuMgnR = getCurrentVlaue(31, deviceW);
		int nBtnMenuMgnT = (int) (nBtnWidth * (float) 0.2857143);
		int nBtnMenuW = getCurrentVlaue(108, deviceW);
		int nBtnMenuH = (int) (nBtnWidth * (float) 0.96428573);
		int nTopBar = (int) (nBtnWidth * (float) 0.44642857);
		int nTopBarMgnT = (int) (nBtnWidth * (float) 1.5357143);
		int nListMgnT = (int) (nBtnWidth * (float) 0.17857143);

		FrameLayout floSlideSideBar = (FrameLayout) findViewById(R.id.silde_side_bar);
		LayoutParams slideSideBarParam = (LayoutParams) floSlideSideBar
				.getLayoutParams();
		// The side bar is a column in landscape, so its width is set; in portrait it is a row, so
		// its height is set.
		if (mbLandscape)
			slideSideBarParam.width = nBtnWidth;
		else
			slideSideBarParam.height = nBtnHeight;
		floSlideSideBar.setLayoutParams(slideSideBarParam);

		FrameLayout floTopBarPd = (FrameLayout) findViewById(R.id.lo_top_bar_pd);
		floTopBarPd.setPadding(0, 0, 0, 0);

		FrameLayout floTopBarBg = (FrameLayout) findViewById(R.id.lo_top_bar_bg);
		LayoutParams floPrms_TopBar = (LayoutParams) floTopBarBg
				.getLayoutParams();
		floPrms_TopBar.height = nTopBarMgnT;
		floTopBarBg.setLayoutParams(floPrms_TopBar);

		FrameLayout floTitleBarPd = (FrameLayout) findViewById(R.id.lo_title_bar_pd);
		floTitleBarPd.setPadding(nTextMgnL, nTextMgnT, 0, 0);

		FrameLayout floTitleBarBg = (FrameLayout) findViewById(R.id.lo_title_bar_bg);
		LayoutParams floPrmsNumberBar = (LayoutParams) floTitleBarBg
				.getLayoutParams();
		floPrmsNumberBar.height = nTopBar;
		floTitleBarBg.setLayoutParams(floPrmsNumberBar);
		FrameLayout floSelectVideoBtnPd = (FrameLayout) findViewById(R.id.select_video_btn_pd);
		// Right padding leaves room for the menu button plus two margins: 30 * 2 + 108 = 168 at
		// the 1080 px reference.
		floSelectVideoBtnPd.setPadding(0, 0, applyVideoMgnR * 2 + nBtnMenuW, 0);
		// INVISIBLE keeps the space taken, so the layout does not shift between device types.
		if (mnYouFrameType == 1) {
			floSelectVideoBtnPd.setVisibility(View.VISIBLE);
		} else {
			floSelectVideoBtnPd.setVisibility(View.INVISIBLE);
		}

		FrameLayout floSelectVideoBtnBg = (FrameLayout) findViewById(R.id.select_video_btn_bg);
		LayoutParams floVideotype = (LayoutParams) floSelectVideoBtnBg
				.getLayoutParams();
		floVideotype.width = videoTypeW;
		floVideotype.height = videoTypeH;
		floSelectVideoBtnBg.setLayoutParams(floVideotype);

		FrameLayout floSelectVideoBtnRangeBg = (FrameLayout) findViewById(R.id.select_video_btn_range_bg);
		LayoutParams floVideoRange = (LayoutParams) floSelectVideoBtnRangeBg
				.getLayoutParams();
		floVideoRange.width = videoTypeW;
		floVideoRange.height = videoTypeH * 2;
		floSelectVideoBtnRangeBg.setLayoutParams(floVideoRange);

		FrameLayout floSelectVideoBtnRange = (FrameLayout) findViewById(R.id.select_video_btn_range);
		LayoutParams floVideoRang = (LayoutParams) floSelectVideoBtnRange
				.getLayoutParams();
		floVideoRang.width = videoTypeW;
		floVideoRang.height = videoTypeH * 2;
		floSelectVideoBtnRange.setLayoutParams(floVideoRang);
		Button selectVideoBtn = (Button) findViewById(R.id.select_video_btn);
		selectVideoBtn.setWidth(videoTypeW);
		selectVideoBtn.setHeight(videoTypeH);
		// The button shows the HDMI drawable only for device type 1 with HDMI input on;
		// selectVideoBtnTouchEvent repeats this choice.
		int nId = R.drawable.btn_memory;
		if (mnYouFrameType == 1 && mTemplateListItemData != null
				&& mTemplateListItemData.use_hdmi_in == 1) {
			nId = R.drawable.btn_hdmi_in;
		}
		selectVideoBtn.setBackgroundDrawable(getResources().getDrawable(nId));
		FrameLayout floMenuBtnPd = (FrameLayout) findViewById(R.id.menu_btn_pd);
		floMenuBtnPd.setPadding(0, nBtnMenuMgnT, nBtnMenuMgnR, 0);

		FrameLayout floMenuBtnBg = (FrameLayout) findViewById(R.id.menu_btn_bg);
		LayoutParams floprmsMeunuBtn = (LayoutParams) floMenuBtnBg
				.getLayoutParams();
		floprmsMeunuBtn.height = nBtnMenuW;
		floprmsMeunuBtn.width = nBtnMenuH;
		floMenuBtnBg.setLayoutParams(floprmsMeunuBtn);
		Button btnCreatePopup = (Button) findViewById(R.id.menu_btn);
		// The menu button is hidden for the one template whose ID equals this fixed string.
		if (mTemplateListItemData.strTemplateID.equals("20000101000002"))
			btnCreatePopup.setVisibility(View.INVISIBLE);
		else
			btnCreatePopup.setVisibility(View.VISIBLE);
		btnCreatePopup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				initiatePopupWindow();
			}
		});
		FrameLayout floListPd = (FrameLayout) findViewById(R.id.flo_list_body_pd);
		// List content starts below the top bar plus a small gap.
		floListPd.setPadding(0, nTopBarMgnT + nListMgnT, 0, 0);

		TextView textViewPlus = (TextView) findViewById(R.id.textViewPlus_title1);
		// Text size in sp from the top bar height: 172 * 0.235 / 3.0 gives about 13.5 at density
		// 3.
		textViewPlus.setTextSize((float) (nTopBarMgnT * 0.235 / mfDensity));
		textViewPlus.setText(R.string.select_video);

	}

	/**
	 * Sums durations parsed from file_info_01 for each selected path that getVideoFileData finds
	 * in marVideoFileData; paths not found add nothing, and a null template gives 0.
	 */
	private int getTotalVideoTime() {
		int totalTime = 0;
		if (mTemplateListItemData == null)
			return totalTime;
		for (int i = 0; i < mTemplateListItemData.arVideoItem.size(); i++) {
			String videoPath = mTemplateListItemData.arVideoItem.get(i);
			if (videoPath != null) {
				ViewerFileData vfdata = getVideoFileData(videoPath,
						marVideoFileData);
				if (vfdata != null) {
					int duration = YouFrameUtils
							.getDurationFromInfo(vfdata.file_info_01);
					totalTime += duration;
				}
			}
		}
		return totalTime;
	}

	/**
	 * Confirm dialog; on OK the current selection is written into the template and broadcast with
	 * action apply_display_video along with the total duration, while Cancel does nothing.
	 */
	public void popApplyAll() {

		LinearLayout loTitle = (LinearLayout) View.inflate(this,
				R.layout.popup_title, null);
		TextView tvTitle = (TextView) loTitle
				.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(getString(R.string.select_video));

		LinearLayout loBody = (LinearLayout) View.inflate(this,
				R.layout.popup_body_text, null);
		TextView tvText = (TextView) loBody
				.findViewById(R.id.popup_title);
		if (tvText != null)
			tvText.setText(getString(R.string.apply_video_popup));

		new AlertDialog.Builder(this)
				.setCustomTitle(loTitle)
				.setView(loBody)
				.setPositiveButton(getResources().getString(R.string.popup_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mNeedSave = true;
								// The broadcast carries the rebuilt arVideoItem, so
								// applyAdapterToData must run before getTotalVideoTime reads it.
								applyAdapterToData();
								Intent intent = new Intent();
								intent.putExtra("TemplateListItemDataChanged",
										mTemplateListItemData);
								intent.putExtra("TotalVideoTime", getTotalVideoTime());
								intent.setAction("apply_display_video");
								sendBroadcast(intent);
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.popup_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

	/**
	 * If any row is unchecked all rows become checked, otherwise all become unchecked: 3 of 5
	 * checked gives 5 checked, 5 of 5 gives none, and an empty list stays empty.
	 */
	private void selectAllItems() {
		int nCount = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getCheckedAt(i) == 1) {
				nCount++;
			}
		}
		boolean bEnable;
		if (nCount != adapter.getCount()) {
			bEnable = true;
		} else {
			bEnable = false;
		}

		for (int i = 0; i < adapter.getCount(); i++) {
			adapter.setCheckedAt(i, bEnable ? 1 : 0);
		}
		adapter.notifyDataSetChanged();

		mNeedSave = true;
	}

	// Dismisses the popup when the user touches outside of it
	private View.OnTouchListener botton_view = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE
					&& mPopupWindow != null) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
			// Returning false lets the event go on to normal handling.
			return false;
		}
	};

	/**
	 * Toggles the menu popup, so a second call closes it; the popup is sized from 893 units wide
	 * and placed at the top right below the top bar.
	 */
	private void initiatePopupWindow() {

		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		} else {
			int deviceW = mnWidth;

			int nBtnWidth = getCurrentVlaue(112, deviceW);
			int nTopBarMgnT = (int) (nBtnWidth * (float) 1.5357143);
			int nTopBarMgnTCell = (int) (nBtnWidth * (float) 0.08928572);

			int nPupupBgW = getCurrentVlaue(893, deviceW);
			int nPupupBgH = (int) (nBtnWidth * (float) 2.544643);

			try {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.screen_popup_video_select,
						(ViewGroup) findViewById(R.id.popup_element));

				// Vertical offset: in landscape the top bar height plus a small gap (172 + 10 =
				// 182 at 1920 px); in portrait the side bar row is added (112 + 172 = 284 at 1080
				// px).
				mPopupWindow = new PopupWindow(layout, nPupupBgW, nPupupBgH);
				mPopupWindow.showAtLocation(layout, Gravity.TOP | Gravity.RIGHT,
						0, mbLandscape ? nTopBarMgnT+nTopBarMgnTCell : nBtnWidth + nTopBarMgnT);

				TextView selectAllText = (TextView) layout.findViewById(R.id.select_all_text);

				selectAllText.setTextSize((float) (nTopBarMgnT * 0.235 / mfDensity));

				LinearLayout loSelectAll = (LinearLayout) layout.findViewById(R.id.select_all_bg);
				final ImageView selectAllBtn = (ImageView) layout.findViewById(R.id.select_all_img);

				// The select-all icon shows check_box_s when every row is checked and check_box_n
				// otherwise.
				int nCount = 0;
				for (int i = 0; i < adapter.getCount(); i++) {
					if (adapter.getCheckedAt(i) == 1) {
						nCount++;
					}
				}
				boolean bEnable;
				if (nCount != adapter.arChecked.size()) {
					bEnable = true;
				} else {
					bEnable = false;
				}
				int nCheckBoxRes = bEnable ? R.drawable.check_box_n
						: R.drawable.check_box_s;
				selectAllBtn.setBackgroundDrawable(getResources().getDrawable(
						nCheckBoxRes));

				// On press, flips select-all and recomputes the icon from the new flags; returning
				// false leaves the touch for other handlers.
				loSelectAll.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						if (action == MotionEvent.ACTION_DOWN) {
							selectAllItems();
							int nCount = 0;
							for (int i = 0; i < adapter.getCount(); i++) {
								if (adapter.getCheckedAt(i) == 1) {
									nCount++;
								}
							}
							boolean bEnable;
							if (nCount != adapter.arChecked.size()) {
								bEnable = true;
							} else {
								bEnable = false;
							}
							int nCheckBoxRes = bEnable ? R.drawable.check_box_n
									: R.drawable.check_box_s;
							selectAllBtn
									.setBackgroundDrawable(getResources()
											.getDrawable(nCheckBoxRes));

							mNeedSave = true;
							return false;
						}
						return false;
					}
				});

				TextView applyTextUI = (TextView) layout
						.findViewById(R.id.apply_video_selection);
				applyTextUI.setTextSize((float) (nTopBarMgnT * 0.235 / mfDensity));

				LinearLayout applyTextLayout = (LinearLayout) layout
						.findViewById(R.id.apply_video_selection_bg);
				// On press, opens the apply confirm dialog and closes the popup; the reference is
				// cleared so the next menu tap reopens it.
				applyTextLayout.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						if (action == MotionEvent.ACTION_DOWN) {
							popApplyAll();

							if (mPopupWindow != null) {
								mPopupWindow.dismiss();
								mPopupWindow = null;
							}
							mNeedSave = true;
						}
						return false;
					}
				});

				LinearLayout popup_element = (LinearLayout) layout
						.findViewById(R.id.popup_element);
				// The same listener goes on the popup body and serves as the window's touch
				// interceptor, so an ACTION_OUTSIDE touch closes the popup.
				popup_element.setOnTouchListener(botton_view);
				mPopupWindow.setTouchInterceptor(botton_view);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Sets the memory/HDMI drawable and installs the handler on the larger range frame around the
	 * button, so touches near the button count.
	 */
	public void selectVideoBtnTouchEvent() {

		Button selectVideoBtn = (Button) findViewById(R.id.select_video_btn);
		int nId = R.drawable.btn_memory;
		if (mnYouFrameType == 1 && mTemplateListItemData != null
				&& mTemplateListItemData.use_hdmi_in == 1) {
			nId = R.drawable.btn_hdmi_in;
		}
		selectVideoBtn.setBackgroundDrawable(getResources().getDrawable(nId));

		FrameLayout floSelectVideoBtnRange = (FrameLayout) findViewById(R.id.select_video_btn_range);
		floSelectVideoBtnRange.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				Button selectVideoBtn = (Button) findViewById(R.id.select_video_btn);

				// Only device type 1 with a template reacts; the press flips use_hdmi_in and
				// reloads the list for the new source.
				if (action == MotionEvent.ACTION_DOWN
						&& mTemplateListItemData != null
						&& mnYouFrameType == 1) {
					if (mTemplateListItemData.use_hdmi_in == 1)
						mTemplateListItemData.use_hdmi_in = 0;
					else
						mTemplateListItemData.use_hdmi_in = 1;
					// Turning HDMI input on clears use_total_video_time when set and fixes
					// nTemplateDuration at 60.
					if (mTemplateListItemData.use_hdmi_in == 1
							&& mTemplateListItemData.use_total_video_time == 1) {
						mTemplateListItemData.use_total_video_time = 0;
						mTemplateListItemData.nTemplateDuration = 60;
					}

					mNeedSave = true;
					int nId = R.drawable.btn_memory;
					if (mTemplateListItemData.use_hdmi_in == 1) {
						nId = R.drawable.btn_hdmi_in;
					}
					if (selectVideoBtn != null)
						selectVideoBtn.setBackgroundDrawable(getResources()
								.getDrawable(nId));

					// Cached bitmaps are recycled and the lists cleared before the busy dialog and
					// a new parse, so startParsing fills an empty adapter.
					adapter.releaseAdapter();
					adapter.notifyDataSetChanged();

					m_BusyUiHandler.sendEmptyMessage(1);
					m_ParsingHandler.sendEmptyMessage(1);
				}
				return false;
			}
		});

	}

	/**
	 * On release, finishes when the point lies at least twice the button size from the view origin
	 * along the layout axis: x >= 224 for a 112 px landscape button, y in portrait.
	 */
	public void onTouchEvent() {
		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int deviceW = mnWidth;

				int nBtnWidth = getCurrentVlaue(112, deviceW);
				int nBtnHeight = (int) (nBtnWidth * (float) 1);

				float end_x = 0.0f, end_y = 0.0f;
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP) {
					end_x = event.getX();
					end_y = event.getY();
					if (mbLandscape && end_x >= nBtnWidth*2) {
						doFinish();
					} else if (!mbLandscape && end_y >= nBtnHeight*2) {
						doFinish();
					}
					return false;
				}
				return false;
			}
		});
	}

	/**
	 * Linear search by path: the compare key is file_folder, plus file_name for file_type 2; null
	 * input gives null.
	 */
	private ViewerFileData getVideoFileData(String sVideo,
			ArrayList<ViewerFileData> arData) {
		if (sVideo == null || arData == null)
			return null;

		for (int i = 0; i < arData.size(); i++) {
			ViewerFileData data = arData.get(i);
			if (data != null) {
				String sCompare = data.file_folder;
				if (data.file_type == 2)
					sCompare += data.file_name;
				if (sCompare.equals(sVideo))
					return data;
			}
		}
		return null;
	}

	/**
	 * True when the entry's path, built as in getVideoFileData, appears in arVideoItem; an empty
	 * list or null template gives false.
	 */
	private boolean isSelectedVideoFile(ViewerFileData data) {
		if (mTemplateListItemData == null
				|| mTemplateListItemData.arVideoItem.size() == 0)
			return false;

		String sPath;
		if (data.file_type == 2)
			sPath = data.file_folder + data.file_name;
		else
			sPath = data.file_folder;
		for (int i = 0; i < mTemplateListItemData.arVideoItem.size(); i++) {
			if (sPath.equals(mTemplateListItemData.arVideoItem.get(i)))
				return true;
		}

		return false;
	}

	/**
	 * Runs on ParsingThread; pending transfers and request indices are dropped first, since
	 * adapter positions are about to change.
	 */
	private void startParsing() {
		TransferSocketManager.getInstance().abortAllTransfer();
		if (marRequestIdx != null) {
			marRequestIdx.clear();
			marRequestIdx = null;
		}

		boolean bSucceed = false;

		// HDMI mode lists one type 3 entry and reads no file.
		if (mTemplateListItemData.use_hdmi_in == 1) {
			final ViewerFileData data = new ViewerFileData();
			data.file_type = 3;
			m_ParsingHandler.post(new Runnable() {
				public void run() {
					adapter.addItem(data);
				}
			});
		} else {
			TemplateDownloadListXMLParser parsr = new TemplateDownloadListXMLParser();
			String path = msdCardPath + "/YouFrameDevice/TemplateDownload/"
					+ "TemplateDownloadList.xml";

			// A fresh list each run; it stays empty when the file fails to parse.
			marVideoFileData = new ArrayList<ViewerFileData>();

			if (parsr.Parse(path)) {
				marYouTubeVideoData = parsr.getYouTubeVideoDataArray();
				// YouTube entries are appended first, so they precede the list file's video
				// entries in marVideoFileData.
				youTubeVideoParsing();
				for (int i = 0; i < parsr.getViewerFileDataVideoArray().size(); i++) {
					marVideoFileData.add(parsr.getViewerFileDataVideoArray()
							.get(i));
				}

				// The adapter is filled on the UI thread, where the list reads it; the messages
				// sent below are queued after this.
				m_ParsingHandler.post(new Runnable() {
					public void run() {
						mbAdapterAdding = true;
						// With nothing selected yet, every unselected type 2 entry starts checked,
						// giving a default selection.
						boolean bDefaultVideo = mTemplateListItemData.arVideoItem
								.size() == 0;
						if (mTemplateListItemData != null) {
							// Four passes fix the order: selected type 2 entries in saved order,
							// other selected entries in saved order, unselected type 2 entries,
							// then unselected others unchecked.
							for (int i = 0; i < mTemplateListItemData.arVideoItem
									.size(); i++) {
								String videoPath = mTemplateListItemData.arVideoItem
										.get(i);
								if (videoPath != null) {
									ViewerFileData vfdata = getVideoFileData(videoPath,
											marVideoFileData);
									if (vfdata != null
											&& vfdata.file_type == 2)
										adapter.addItem(vfdata, 1);
								}
							}
							for (int i = 0; i < mTemplateListItemData.arVideoItem
									.size(); i++) {
								String videoPath = mTemplateListItemData.arVideoItem
										.get(i);
								if (videoPath != null) {
									ViewerFileData vfdata = getVideoFileData(videoPath,
											marVideoFileData);
									if (vfdata != null
											&& vfdata.file_type != 2)
										adapter.addItem(vfdata, 1);
								}
							}
						}
						for (int i = 0; i < marVideoFileData.size(); i++) {
							ViewerFileData data = marVideoFileData.get(i);
							if (data != null
									&& !isSelectedVideoFile(data)
									&& data.file_type == 2)
								adapter.addItem(data, bDefaultVideo ? 1 : 0);
						}
						for (int i = 0; i < marVideoFileData.size(); i++) {
							ViewerFileData data = marVideoFileData.get(i);
							if (data != null
									&& !isSelectedVideoFile(data)
									&& data.file_type != 2)
								adapter.addItem(data, 0);
						}
						mbAdapterAdding = false;
					}
				});
			}
			// Reached even when parsing fails, so the busy dialog is still closed and thumbnail
			// loading starts for whatever the adapter holds.
			bSucceed = true;
		}
		if (bSucceed) {
			// Queued after the posted filler: refresh the list, close the dialog, then start
			// ThumbnailThread.
			m_ParsingHandler.sendEmptyMessage(2);
			m_BusyUiHandler.sendEmptyMessage(2);

			m_ParsingHandler.sendEmptyMessage(3);
		}
		if (!bSucceed)
			m_BusyUiHandler.sendEmptyMessage(2);
	}

	/**
	 * Turns parsed YouTube data into file_type 6 entries, playlist items first and single videos
	 * after, each with an hh:mm:ss duration in file_info_01.
	 */
	private void youTubeVideoParsing() {
		if (marYouTubeVideoData == null || marYouTubeVideoData.size() == 0)
			return;
		// Sorted by YouTubeVideoData's own ordering, which sets the order of entries within each
		// group.
		Collections.sort(marYouTubeVideoData);
		for (int i = 0; i < marYouTubeVideoData.size(); i++) {
			if (marYouTubeVideoData.get(i).youtube_play_list == 1) {
				// The manager is initialised on first use; marPlVideoData is read right after the
				// call, so its result must be in place when the call returns.
				if (!YouTubeManager.getInstance().isInited())
					YouTubeManager.getInstance().init(getApplicationContext());
				YouTubeManager.getInstance().onGetYouTubePlVideoInfoThread(
						marYouTubeVideoData.get(i).youtube_id, "", "");

				if (YouTubeManager.getInstance().marPlVideoData != null
						&& YouTubeManager.getInstance().marPlVideoData.size() != 0) {
					ArrayList<IDSelectData> arPlVideoData = YouTubeManager
							.getInstance().marPlVideoData;
					for (int j = 0; j < YouTubeManager.getInstance().marPlVideoData
							.size(); j++) {
						ViewerFileData viewerFileData = new ViewerFileData();
						viewerFileData.file_type = 6;
						viewerFileData.file_folder = arPlVideoData.get(j).item_id;
						viewerFileData.file_name = arPlVideoData.get(j).item_title;
						String itemInfo = arPlVideoData.get(j).item_info;
						// Seconds to hh:mm:ss with zero padding below 10: 3725 gives 01:02:05,
						// while hours of 10 or more print as they are, 36000 giving 10:00:00.
						int len = YouFrameUtils.getSafeInteger(itemInfo);
						int h = len / 3600;
						int m = ((len % 3600) / 60);
						int s = ((len % 3600) % 60);
						viewerFileData.file_info_01 = (h <= 9 ? "0" + h : h)
								+ ":" + (m <= 9 ? "0" + m : m) + ":"
								+ (s <= 9 ? "0" + s : s);

						if (marVideoFileData != null)
							marVideoFileData.add(viewerFileData);
					}
				}
			}
		}
		for (int i = 0; i < marYouTubeVideoData.size(); i++) {
			if (marYouTubeVideoData.get(i).youtube_play_list == 0) {
				ViewerFileData viewerFileData = new ViewerFileData();
				viewerFileData.file_type = 6;
				viewerFileData.file_name = marYouTubeVideoData.get(i).youtube_title;
				viewerFileData.file_folder = marYouTubeVideoData.get(i).youtube_id;
				int h = marYouTubeVideoData.get(i).youtube_play_time / 3600;
				int m = ((marYouTubeVideoData.get(i).youtube_play_time % 3600) / 60);
				int s = ((marYouTubeVideoData.get(i).youtube_play_time % 3600) % 60);
				viewerFileData.file_info_01 = (h <= 9 ? "0" + h : h) + ":"
						+ (m <= 9 ? "0" + m : m) + ":"
						+ (s <= 9 ? "0" + s : s);
				if (marVideoFileData != null)
					marVideoFileData.add(viewerFileData);
			}
		}
	}

	/**
	 * Entry point run by ThumbnailThread.
	 */
	public void MakeThumbnail() {
		{
			MakeThumbnailSeverItems();

		}
	}

	/**
	 * Loads a file from disk and hands it to setBitmapAtToAdapter; a stop request skips the load.
	 */
	private void loadBitmapSetBitmapAt(int idx, String path, boolean bLast) {
		if (mStopThread)
			return;

		Bitmap bm = YouFrameUtils.loadSafeBitmap(path, 2);
		setBitmapAtToAdapter(bm, idx, bLast);
	}

	/**
	 * The HDMI entry uses a bundled drawable instead of a file.
	 */
	private void loadHdmiThumbnail(int idx, boolean bLast) {
		if (mStopThread)
			return;

		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.hdmi);
		setBitmapAtToAdapter(bm, idx, bLast);
	}

	/**
	 * Scales the decoded image into the thumbnail box keeping aspect: taller images keep the box
	 * height, so 300 x 600 in a 258 x 153 box becomes 77 x 153, and wider ones keep the width, so
	 * 640 x 480 becomes 258 x 194.
	 */
	private void setBitmapAtToAdapter(Bitmap bm, int idx, boolean bLast) {
		if (mStopThread || bm == null)
			return;

		int width = mnThumbWidth;
		int height = mnThumbHeight;

		int widthBmp = bm.getWidth();
		int heightBmp = bm.getHeight();
		if (widthBmp < heightBmp && heightBmp > 0) {
			width = (int) Math.round(((float) height * widthBmp)
					/ (float) heightBmp);
		} else if (widthBmp >= heightBmp && widthBmp > 0) {
			// Images of exactly 480 x 270 or 960 x 540 skip the aspect step and fill the whole
			// box.
			if ((widthBmp == 480 && heightBmp == 270)
					|| (widthBmp == 960 && heightBmp == 540)) {

			} else {
				height = (int) Math.round(((float) width * heightBmp)
						/ (float) widthBmp);
			}
		}

		Bitmap reSize = null;
		boolean bResult = true;
		// Running out of memory while scaling drops this thumbnail instead of ending the worker.
		try {
			reSize = Bitmap.createScaledBitmap(bm, width, height, true);
		} catch (OutOfMemoryError e) {
			bResult = false;
		}
		if (!bResult) {
			reSize = null;
			System.gc();
		}
		// The source is recycled unless the scaler returned the same object.
		if (bm != reSize)
			bm.recycle();

		// Storing the bitmap raises mnValidThumbCount and sends the bare index, type 0, so the UI
		// thread redraws that row.
		if (reSize != null && !mStopThread) {
			adapter.setBitmapAt(idx, reSize);
			mnValidThumbCount++;
			m_ThumbRefreshHandler.sendEmptyMessage(idx);
		}
	}

	/**
	 * Coordinates the load steps on the UI thread: 1 arms a delayed start, 101 starts
	 * ParsingThread, 2 refreshes the list, 3 starts ThumbnailThread unless stopped, and 5 marks
	 * thumbnail queuing done.
	 */
	private Handler m_ParsingHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mStopThread = false;
				m_ParsingHandler.sendEmptyMessageDelayed(101, 100);
			} else if (msg.what == 2) {
				if (!mbAdapterAdding)
					adapter.notifyDataSetChanged();
			} else if (msg.what == 3) {
				if (!mStopThread) {
					mThumbnailThread = new ThumbnailThread();
					mThumbnailThread.start();
				}
			} else if (msg.what == 5) {
				mThreadCompleted = true;
			} else if (msg.what == 101) {
				mStartParsingThread = new ParsingThread();
				mStartParsingThread.start();
			}
		}
	};

	private ParsingThread mStartParsingThread = null;

	/**
	 * Wraps startParsing so the XML parse and YouTube lookups run off the UI thread.
	 */
	class ParsingThread extends Thread {

		public void run() {
			startParsing();
		}
	}

	/**
	 * Receives row refreshes (type 0), download requests (0xfff1) and downloaded-file loads
	 * (0xfff2); a stop request or a missing adapter ends handling.
	 */
	private Handler m_ThumbRefreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mStopThread)
				return;
			if (adapter == null)
				return;

			// Low 16 bits carry the item index, the upper bits the request type
			int nMask = 0xffff;
			int nIndex = (msg.what & nMask);
			if ((msg.what & ~nMask) == 0x00000000) {
				if (mListView != null) {
					try {
						ListItemView liv = (ListItemView) mListView
								.findViewById(nIndex);
						// A row bound to this index gets the cached bitmap; the count check guards
						// against a stale index after the lists shrank.
						if (liv != null && nIndex < adapter.getCount()) {
							liv.setThumbnailBitmap(adapter.getBitmapAt(nIndex));
							liv.invalidate();
						}
					} catch (Exception e) {

					}
				}
			} else if ((msg.what & ~nMask) == 0xfff10000) {

				// Requests need a socket thread; an index already in marRequestIdx is not asked
				// for twice, and the list is created here on first use.
				if (mSocketThread != null) {
					if (marRequestIdx == null)
						marRequestIdx = new ArrayList<Integer>();

					for (int i = 0; i < marRequestIdx.size(); i++) {
						if (marRequestIdx.get(i) == nIndex) {
							return;
						}
					}

					ViewerFileData data = adapter.getItem(nIndex);
					if (data != null) {
						mSocketThread.downloadViewerThumbnail(
								data.file_thumbnail, nIndex, 0,
								21);
						if (marRequestIdx != null) {
							marRequestIdx.add(nIndex);
						}
					}
				}

			} else if ((msg.what & ~nMask) == 0xfff20000) {
				// Loads a downloaded file only when no bitmap is cached and the row is on screen;
				// this load runs on the UI thread.
				if (mListView != null) {
					Bitmap bmp = adapter.getBitmapAt(nIndex);
					if (bmp != null)
						return;

					ListItemView liv = (ListItemView) mListView
							.findViewById(nIndex);
					if (liv != null) {
						ViewerFileData data = adapter.getItem(nIndex);
						if (data != null) {
							String filePath = msdCardPath
									+ "/YouFrameDevice/TemplateDownload/Video/"
									+ data.file_thumbnail;
							if (YouFrameUtils.FileExists(filePath)) {

								loadBitmapSetBitmapAt(nIndex, filePath, true);
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Network error dialog: OK marks NetErrorClose and finishes, while the other button opens a
	 * selection activity for a result with request code 1794.
	 */
	public void popNetworkConnectDlg() {
		LinearLayout loTitle = (LinearLayout) View.inflate(this,
				R.layout.popup_title, null);
		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.popup_yf_connection);

		LinearLayout loBody = (LinearLayout) View.inflate(this,
				R.layout.popup_body_text, null);
		TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);
		if (tvText != null)
			tvText.setText(R.string.popup_wifi_text);

		new AlertDialog.Builder(this)
				.setCustomTitle(loTitle)
				.setView(loBody)
				.setPositiveButton(getResources().getString(R.string.popup_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mbNetErrorClose = true;
								doFinish();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.popup_sel_youframe),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent intent = new Intent(
										getBaseContext(),
										YouFrameSelectActivity.class);
								startActivityForResult(intent,
										1794);

								if (mbLandscape)
									overridePendingTransition(R.anim.right_slide_in, R.anim.lefe_slide_out);
								else
									overridePendingTransition(R.anim.bottom_silde_in, R.anim.lefe_slide_out);

							}
						}).show();
	}

	/**
	 * Shown for socket popup 0: OK asks the socket thread to disconnect the other client under a
	 * busy dialog, and Cancel drops the connection.
	 */
	public void popExistingClientDlg() {
		LinearLayout loTitle = (LinearLayout) View.inflate(this,
				R.layout.popup_title, null);
		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.popup_yf_connection);

		LinearLayout loBody = (LinearLayout) View.inflate(this,
				R.layout.popup_body_text, null);
		TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);
		if (tvText != null)
			tvText.setText(R.string.popup_exist_msg);

		new AlertDialog.Builder(this)
				.setCustomTitle(loTitle)
				.setView(loBody)
				.setPositiveButton(getResources().getString(R.string.popup_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (mSocketThread != null) {
									m_BusyUiHandler.sendEmptyMessage(1);
									mSocketThread
											.setThreadState(
													CommandType.COMMAND_REQUEST_OTHER_CLIENT_DISCONNECT,
													null, null);
								}
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.popup_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								releaseSocketThread();
							}
						}).show();
	}

	public void popViewerUpdate() {

	}

	/**
	 * Password prompt for socket popup 6: a non-empty entry is saved under Password_ plus the last
	 * query key and then checked by the socket thread, while empty input, no socket or Cancel
	 * drops the connection.
	 */
	public void popDevicePassword() {
		LinearLayout loTitle = (LinearLayout) View.inflate(this,
				R.layout.popup_title, null);
		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.password);

		LinearLayout loBody = (LinearLayout) View.inflate(this,
				R.layout.popup_body_edit, null);
		final EditText edName = (EditText) loBody
				.findViewById(R.id.popup_edit);
		if (edName != null) {
			edName.setHint(getResources().getString(R.string.type_password));
			edName.setText("");
		}

		new AlertDialog.Builder(this)
				.setCustomTitle(loTitle)
				.setView(loBody)
				.setPositiveButton(getResources().getString(R.string.save),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String password = null;
								if (edName != null)
									password = edName.getText().toString();

								if (mSocketThread == null || password == null
										|| password.length() <= 0) {
									releaseSocketThread();
								} else {
									SharedPreferences pref = getSharedPreferences(
											"YouFrameEditor",
											Activity.MODE_PRIVATE);
									String query = pref.getString(
											"LastPasswordQuery", "");
									SharedPreferences.Editor editor = pref
											.edit();
									editor.putString("Password_" + query,
											password);
									editor.commit();
									m_BusyUiHandler.sendEmptyMessage(1);
									mSocketThread.setThreadState(
											CommandType.COMMAND_REQUEST_PASSWORD_CHECK,
											null, null);
								}
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								releaseSocketThread();
							}
						}).show();
	}

	/**
	 * Stops and forgets the connection and clears the shared default and ready state; onResume
	 * then has no callback to attach.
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
	 * Reuses the shared socket thread if one exists, swapping in this screen's callback and
	 * reading its ready state, or starts a new thread and publishes it as the default; returns
	 * whether a reused thread was already ready, and false for a new one.
	 */
	private boolean startSocketThread() {
		if (mSocketCB == null)
			mSocketCB = new SocketCallback();

		boolean bPrevConnected = false;
		mSocketThread = SocketClientThread.getDefaultSocketThread();
		if (mSocketThread == null) {
			mSocketThread = new SocketClientThread(getApplicationContext(),
					msIPAddress, mnPort);
			mSocketThread.setCallBack(mSocketCB);
			mSocketThread.start();
			SocketClientThread.setDefaultSocketThread(mSocketThread);
		} else {
			mSocketThread.setCallBack(mSocketCB);
			mSocketReady = mSocketThread.getSocketReadyInitCheckingFinished();
			bPrevConnected = mSocketReady;
		}

		return bPrevConnected;
	}

	/**
	 * Persists the current address and port; after a socket error these are empty and 0.
	 */
	private void saveServerInfo() {
		SharedPreferences pref = getSharedPreferences("YouFrameEditor",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("ServerIp", msIPAddress);
		editor.putInt("ServerPort", mnPort);
		editor.commit();
	}

	/**
	 * Socket events; work that touches views is sent to handlers created with the activity on the
	 * main thread.
	 */
	private class SocketCallback implements SocketClientThread.CallBack {
		@Override
		public void onReady() {

		}

		@Override
		public void onUploadProgress(final int nNo, int nCount) {
			// Upload events are acted on only when the socket thread supports multiple sockets.
			if (mSocketThread != null
					&& mSocketThread.isSupportMultipleSocket()) {
				// A count of 65535 only drops nNo from the pending request list; any other count
				// queues a 0xfff2 load of the downloaded file.
				if (nCount == 65535) {
					// The entry is dropped on the UI thread, where requests are added; onPause or
					// startParsing may have set the list to null by then.
					m_ThumbRefreshHandler.post(new Runnable() {
						public void run() {
							if (marRequestIdx == null)
								return;
							for (int i = 0; i < marRequestIdx.size(); i++) {
								if (marRequestIdx.get(i) == nNo) {
									marRequestIdx.remove(i);
									return;
								}
							}
						}
					});
				} else {
					m_ThumbRefreshHandler
							.sendEmptyMessage(0xfff20000 | nNo);
				}
			}
		}

		@Override
		public void onDownloadProgress(int nNo, int nCount) {

		}

		@Override
		public void onTransmissionComplete() {

		}

		@Override
		public void onAllTransmissionComplete() {

		}

		@Override
		public boolean onReturnValue(int nCommnd, Object objReturn) {
			boolean bProgAlive = true;
			return bProgAlive;
		}

		@Override
		public void onPopupNotify(int nPopup) {
			// Popup codes 0, 1 and 6 become socket handler messages 11, 12 and 17; other codes are
			// ignored.
			if (nPopup == 0) {
				mSocketHandler.sendEmptyMessage(11);
			} else if (nPopup == 1) {
				mSocketHandler.sendEmptyMessage(12);
			} else if (nPopup == 6) {
				mSocketHandler.sendEmptyMessage(17);
			}
		}

		@Override
		public void onErrorOccur(int nError) {
			DebugLog.log("onErrorOccur [" + nError + "]");
			releaseSocketThread();
			msIPAddress = "";
			mnPort = 0;
			saveServerInfo();
			mSocketHandler.sendEmptyMessage(10);
		}
	};

	private Handler mSocketHandler = new Handler() {
		public void handleMessage(Message msg) {
			// While stopped only message 10 passes, so a socket error during pause still shows the
			// network dialog.
			if (mStopThread && msg.what != 10)
				return;

			if (msg.what == 1) {

			} else if (msg.what == 2) {

			} else if (msg.what == 9) {
				m_BusyUiHandler.sendEmptyMessage(2);
			} else if (msg.what == 10) {
				m_BusyUiHandler.sendEmptyMessage(2);
				popNetworkConnectDlg();
			} else if (msg.what == 11) {
				m_BusyUiHandler.sendEmptyMessage(3);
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
	 * Message 1 shows a cancelable progress dialog; message 2 dismisses it and clears the field.
	 */
	private Handler m_BusyUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mBusyUiDlg = TransparentProgressDlg.show(
						R.style.style_trans_prog_dlg, VideoSelectActivity.this,
						"", "", true, true, new DialogInterface.OnCancelListener() {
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

	/**
	 * Runs MakeThumbnail off the UI thread; it only queues work for ThumbnailMakeThread.
	 */
	class ThumbnailThread extends Thread {
		public void run() {
			MakeThumbnail();
		}
	}

	/**
	 * FIFO of pending thumbnail jobs, guarded by the activity's monitor together with
	 * mbThumbnailMakeThreadRunning.
	 */
	ArrayList<ThumbnailItem> marThumbnailItem = new ArrayList<ThumbnailItem>();

	private ThumbnailMakeThread mThumbnailMakeThread = null;
	private boolean mbThumbnailMakeThreadRunning = false;
	private ThumbnailThread mThumbnailThread = null;

	/**
	 * One queued thumbnail job for an adapter position.
	 */
	private class ThumbnailItem {
		public int idx = 0;
		public boolean check_cnt = false;
		public boolean thumb_request = false; 

		ThumbnailItem(int nIndex, boolean bCheckCnt, boolean bRequestThumb) {
			idx = nIndex;
			check_cnt = bCheckCnt;
			thumb_request = bRequestThumb;
		}
	}

	/**
	 * Multiple-socket mode: queues a job for every row from getCurAddedBmpSize, which returns 0,
	 * whose view is not on screen or lacks a loaded thumbnail, then reports completion with
	 * message 5.
	 */
	public void MakeThumbnailViewerSlide() {
		if (adapter == null || mListView == null)
			return;

		int nStart = adapter.getCurAddedBmpSize();

		for (int i = nStart; i < adapter.getCount(); i++) {
			if (mStopThread)
				return;

			ListItemView liv = null;
			try {
				liv = (ListItemView) mListView.findViewById(i);
			} catch (Exception e) {
				continue;
			}

			if (liv == null || !liv.isThumbnailLoaded()) {
				requestMakeThumbnail(i, true, true);
			}
		}
		m_ParsingHandler.sendEmptyMessage(5);
	}

	/**
	 * Without a socket thread or without multiple sockets, rows are queued in order until
	 * mnValidThumbCount reaches 40; the count is read while the worker is still filling it, so
	 * more than 40 rows may be queued.
	 */
	public void MakeThumbnailSeverItems() {
		if (adapter == null || mListView == null)
			return;

		if (mSocketThread == null
				|| mSocketThread.isSupportMultipleSocket() == false) {
			for (int i = 0; i < adapter.getCount(); i++) {
				if (mStopThread || mListView == null)
					return;

				if (mnValidThumbCount >= ADDITIONAL_THUMB_CNT * 4)
					break;

				ListItemView liv = null;
				try {
					liv = (ListItemView) mListView.findViewById(i);
				} catch (Exception e) {

					continue;
				}

				if (liv == null || !liv.isThumbnailLoaded()) {
					requestMakeThumbnail(i, true, false);
				}
			}
			m_ParsingHandler.sendEmptyMessage(5);
		} else
			MakeThumbnailViewerSlide();
	}

	/**
	 * Adds the job under the lock and starts a worker only when none is marked running; the same
	 * lock guards the worker's empty check, so a job added while it exits is picked up by a new
	 * worker.
	 */
	private void requestMakeThumbnail(int idx, boolean bCheckCnt, boolean bRequestThumb) {
		boolean bNeedStart = false;
		synchronized (this) {
			marThumbnailItem.add(new ThumbnailItem(idx, bCheckCnt, bRequestThumb));
			if (mbThumbnailMakeThreadRunning == false) {
				mbThumbnailMakeThreadRunning = true;
				bNeedStart = true;
			}
		}

		if (bNeedStart) {
			mThumbnailMakeThread = new ThumbnailMakeThread();
			mThumbnailMakeThread.start();
		}
	}

	/**
	 * Runs on the UI thread and first finds the lowest and highest positions holding a bitmap;
	 * with none, the range stays inverted at count-1 and 0.
	 */
	public void recycleThumbnail(int idx) {

		int nMinValid = adapter.getCount() - 1;
		int nMaxValid = 0;

		for (int i = 0; i < adapter.getCount(); i++) {

			Bitmap bmp = adapter.getBitmapAt(i);
			if (bmp != null) {

				if (i < nMinValid)
					nMinValid = i;
				if (i > nMaxValid)
					nMaxValid = i;
			}
		}

		// Keeps at most MAX_VALID_THUMB decoded thumbnails by recycling from whichever end of the
		// loaded range lies further from idx, so bitmaps near the row just loaded survive; a bitmap
		// whose row is on screen is passed over. An end within MAX_VALID_THUMB/2 of idx is marked
		// -1 and no longer trimmed; when both ends are marked, trimming stops even if the count is
		// still above the limit.
		while (mnValidThumbCount > MAX_VALID_THUMB) {
			if (nMinValid > (idx - (MAX_VALID_THUMB / 2))) {
				nMinValid = -1;
			}
			if (nMaxValid < (idx + (MAX_VALID_THUMB / 2))) {
				nMaxValid = -1;
			}
			if (nMinValid == -1 && nMaxValid == -1) {
				break;
			}

			Bitmap bmp;
			// The end further from idx goes first: idx 120 with bitmaps from 0 to 180 trims upward
			// from 0 while 120 - min exceeds 180 - 120.
			if (nMinValid != -1 && (nMaxValid == -1 || (idx - nMinValid) > (nMaxValid - idx))) {

				bmp = adapter.getBitmapAt(nMinValid);
				// The end moves on whether or not a bitmap was recycled, so rows on screen are
				// passed over.
				if (bmp != null && mListView.findViewById(nMinValid) == null) {
					adapter.setBitmapAt(nMinValid, null);
					bmp.recycle();
					mnValidThumbCount--;
				}

				nMinValid++;
			} else if (nMaxValid != -1) {

				bmp = adapter.getBitmapAt(nMaxValid);
				if (bmp != null && mListView.findViewById(nMaxValid) == null) {
					adapter.setBitmapAt(nMaxValid, null);
					bmp.recycle();
					mnValidThumbCount--;
				}

				nMaxValid--;
			}
		}
	}

	private int mnValidThumbCount = 0;
	private boolean mnThumbThreadRunning = false;
	/**
	 * Indices with a socket thumbnail download in flight; filled by 0xfff1 messages, emptied by
	 * 65535 callbacks, and dropped on pause, new parse and destroy.
	 */
	ArrayList<Integer> marRequestIdx = null;

	/**
	 * Fills one position: a cached bitmap just triggers a row refresh; otherwise type 3 uses the
	 * drawable, type 6 looks for a jpg named after file_folder, and others look for
	 * file_thumbnail, both under TemplateDownload/Video.
	 */
	private void onThumbnailMakeThread(int idx, boolean bCheckCnt, boolean bRequestThumb) {
		if (mStopThread)
			return;

		String path = null;

		Bitmap bm = adapter.getBitmapAt(idx);
		if (bm != null) {
			m_ThumbRefreshHandler.sendEmptyMessage(idx);
		} else {
			ViewerFileData data = adapter.getItem(idx);
			if (data == null)
				return;

			if (data.file_type == 3) {
				loadHdmiThumbnail(idx, true);
			} else if (data.file_type == 6) {
				if (data.file_folder != null) {
					path = msdCardPath
							+ "/YouFrameDevice/TemplateDownload/Video/"
							+ data.file_folder + ".jpg";
				}
				if (YouFrameUtils.FileExists(path)) {
					loadBitmapSetBitmapAt(idx, path, true);
				} else {
					// A type 6 file not on disk is requested from the YouTube manager; an entry
					// with no folder leaves the slot empty.
					if (path != null) {
						YouTubeManager.getInstance()
								.onDownloadYouTubeThumbnail(data.file_folder);
					} else {
						adapter.setBitmapAt(idx, null);
					}
				}
			} else {

				if (data.file_thumbnail != null) {
					path = msdCardPath
							+ "/YouFrameDevice/TemplateDownload/Video/"
							+ data.file_thumbnail;
				}
				if (YouFrameUtils.FileExists(path)) {
					loadBitmapSetBitmapAt(idx, path, true);
				} else {
					// A missing thumbnail file becomes a 0xfff1 socket request handled on the UI
					// thread; an entry with no thumbnail name leaves the slot empty.
					if (path != null) {
						m_ThumbRefreshHandler.sendEmptyMessage(0xfff10000 | idx);
					} else {
						adapter.setBitmapAt(idx, null);
					}
				}
			}
		}
	}

	/**
	 * Single worker draining marThumbnailItem in order until it is empty or mStopThread is set.
	 */
	private class ThumbnailMakeThread extends Thread {
		@Override
		public void run() {
			while (!mStopThread) {
				ThumbnailItem item = null;
				synchronized (VideoSelectActivity.this) {
					if(marThumbnailItem.size() == 0){
						mbThumbnailMakeThreadRunning = false;
						return;
					}
					item = marThumbnailItem.get(0);
					marThumbnailItem.remove(0);
				}
				
				if(item == null)
					continue;

					// The count before the job tells whether the job stored a new bitmap.
					int nLast = mnValidThumbCount;
					onThumbnailMakeThread(item.idx, item.check_cnt, item.thumb_request);

					if (mStopThread) {
						break;
					}

					// Trimming runs only when this item added a bitmap and the count passed
					// MAX_VALID_THUMB plus ADDITIONAL_THUMB_CNT (110), so a whole batch of loads
					// happens between trims rather than one recycle per load.
					// The trim runs on the UI thread, where rows are bound, so that it can keep the
					// bitmaps that rows on screen draw.
					if (item.idx != 0 && nLast != mnValidThumbCount && mnValidThumbCount > (MAX_VALID_THUMB + ADDITIONAL_THUMB_CNT)) {
						final int nIdx = item.idx;
						m_ThumbRefreshHandler.post(new Runnable() {
							public void run() {
								recycleThumbnail(nIdx);
							}
						});

					}
			}
			// Stopped by onPause: the flag is cleared too, so a request after onResume starts a
			// new worker.
			synchronized (VideoSelectActivity.this) {
				mbThumbnailMakeThreadRunning = false;
			}
		}
	}

	/**
	 * Called from getView: returns the cached bitmap, or null after queuing a job whose result
	 * redraws the row later.
	 */
	private Bitmap getValidBitmap(int idx) {
		if (mStopThread)
			return null;

		Bitmap bmp = null;
		bmp = adapter.getBitmapAt(idx);
		if (bmp == null) {
			requestMakeThumbnail(idx, false, true);
		}
		return bmp;
	}

	/**
	 * Keeps three parallel lists of items, bitmaps and check flags indexed by position; every add,
	 * insert and remove must touch all three to keep them aligned.
	 */
	class VideoSelectAdapter extends BaseAdapter {
		private ArrayList<ViewerFileData> arViewerFileItems;
		private ArrayList<Bitmap> arBitmaps;
		private ArrayList<Integer> arChecked;
		private Context maincon;
		private int mLayout = 0;

		private int mnLastBmpAddedIdx = -1;

		public VideoSelectAdapter(Context context, int layout) {
			maincon = context;
			mLayout = layout;
			arBitmaps = new ArrayList<Bitmap>();
			arChecked = new ArrayList<Integer>();

			arViewerFileItems = new ArrayList<ViewerFileData>();
		}

		/**
		 * New entries start with no bitmap; this overload also starts them unchecked.
		 */
		public void addItem(ViewerFileData item) {
			arViewerFileItems.add(item);
			arBitmaps.add(null);
			arChecked.add(0);
		}

		public void addItem(ViewerFileData item, int nChecked) {
			arViewerFileItems.add(item);
			arBitmaps.add(null);
			arChecked.add(nChecked);
		}

		@Override
		public int getCount() {
			return arViewerFileItems.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Out-of-range positions, including one past the end, append instead; after a remove the
		 * old last index equals the count, so a move to the end appends.
		 */
		public void insertItemAt(int idx, ViewerFileData item) {
			if (idx >= 0 && idx < this.getCount()) {
				arViewerFileItems.add(idx, item);
			} else {
				arViewerFileItems.add(item);
			}
		}

		/**
		 * Out-of-range positions return null and change nothing.
		 */
		public ViewerFileData removeItemAt(int idx) {
			if (idx >= 0 && idx < this.getCount()) {
				return arViewerFileItems.remove(idx);
			}
			return null;
		}

		@Override
		public ViewerFileData getItem(int position) {
			if (position >= 0 && position < arViewerFileItems.size()) {
				return arViewerFileItems.get(position);
			}
			return null;
		}

		public void insertBitmapAt(int idx, Bitmap item) {
			if (idx >= 0 && idx < arBitmaps.size()) {
				arBitmaps.add(idx, item);
			} else {
				arBitmaps.add(item);
			}
		}

		public Bitmap removeBitmapAt(int idx) {
			if (idx >= 0 && idx < arBitmaps.size()) {
				return arBitmaps.remove(idx);
			}
			return null;
		}

		public int getCurAddedBmpSize() {
			return 0;
		}

		/**
		 * Out-of-range positions give null, the same as a slot not yet loaded.
		 */
		public Bitmap getBitmapAt(int idx) {
			if (idx >= 0 && idx < arBitmaps.size()) {
				return arBitmaps.get(idx);
			}
			return null;
		}

		/**
		 * Setting null frees the slot for a later reload; an out-of-range index is ignored.
		 */
		public void setBitmapAt(int idx, Bitmap bmp) {
			if (idx >= 0 && idx < arBitmaps.size()) {
				arBitmaps.set(idx, bmp);
				mnLastBmpAddedIdx = idx;
			}
		}

		public void insertCheckedAt(int idx, int value) {
			if (idx >= 0 && idx < arChecked.size()) {
				arChecked.add(idx, value);
			} else {
				arChecked.add(value);
			}
		}

		public int removeCheckedAt(int idx) {
			if (idx >= 0 && idx < arChecked.size()) {
				return arChecked.remove(idx);
			}
			return 0;
		}

		/**
		 * Out-of-range positions read as unchecked (0).
		 */
		public int getCheckedAt(int idx) {
			if (idx >= 0 && idx < arChecked.size())
				return arChecked.get(idx);
			return 0;
		}

		public void setCheckedAt(int idx, int value) {
			if (idx >= 0 && idx < arChecked.size())
				arChecked.set(idx, value);
		}

		/**
		 * Clears items and flags and recycles every cached bitmap; recycled bitmaps cannot be
		 * drawn again.
		 */
		public void releaseAdapter() {
			if (arViewerFileItems != null) {
				arViewerFileItems.clear();
			}
			if (arChecked != null) {
				arChecked.clear();
			}

			if (arBitmaps != null) {
				for (int i = 0; i < arBitmaps.size(); i++) {
					Bitmap bmp = arBitmaps.get(i);
					if (bmp != null)
						bmp.recycle();
				}
				arBitmaps.clear();
			}

		}

		/**
		 * Reuses the recycled row when given and binds thumbnail, title, duration and check mark.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView liv;
			if (convertView == null) {
				liv = new ListItemView(maincon, mPageType, mLayout);
			} else {
				liv = (ListItemView) convertView;
			}

			liv.setThumbnailBitmap(getValidBitmap(position));

			ViewerFileData data = arViewerFileItems.get(position);
			if (data != null) {
				// The HDMI entry gets a fixed title and no duration; other entries show the file
				// name passed through convertXmlString.
				if(data.file_type == 3){
					liv.setTitle("HDMI IN");
				}else{
					String sTitle = data.file_name;
					sTitle = YouFrameUtils.convertXmlString(sTitle);
					liv.setTitle(sTitle);
					liv.setInfo01(data.file_info_01);
				}
			}

			// The HDMI entry is drawn checked in mode 1 whatever its stored flag.
			if (data.file_type == 3) {
				liv.setChecked(true, 1);
			} else {
				liv.setChecked((getCheckedAt(position) == 1) ? true : false, 0);
			}

			// Visibility is set only while isInvisible is true, hiding the drag target and showing
			// the other rows.
			if (isInvisible) {
				if (mInvisibleIndex == position) {
					liv.setVisibility(View.INVISIBLE);
				} else {
					liv.setVisibility(View.VISIBLE);
				}
			}

			// YouTube thumbnails are cropped to fill the view; others are fitted inside.
			liv.setThumbnailScaleType((data != null && data.file_type == 6) ? ImageView.ScaleType.CENTER_CROP
					: ImageView.ScaleType.CENTER_INSIDE);

			// The position id is what findViewById(position) relies on elsewhere in this class.
			liv.setId(position);
			return liv;
		}

	}

}
