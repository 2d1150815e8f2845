/*
 * Lets the user choose how long a slide template is displayed. The choices are fixed presets, a
 * typed minutes-and-seconds value, or, for video templates, the summed length of the template's
 * videos. The edited template data goes back to the caller. onCreate reads preferences, screen
 * metrics and the passed template, then a background thread builds the list rows into a temporary
 * list that a main-thread handler copies into the adapter's list. Row taps, the custom-input
 * dialog, the popup menus and the video-selection result all edit mTemplateListItemData and set
 * mNeedSave, and returnData packs the result when the screen closes.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.TemplateListItemData;
import com.jallabex.youframeeditor.data.ViewerFileData;
import com.jallabex.youframeeditor.data.ViewerTmpltHelper;
import com.jallabex.youframeeditor.parser.TemplateDownloadListXMLParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;

public class DisplayTimeActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Time modes held in mnTimeMode: a fixed preset, the total of video lengths, or a user-entered
	 * duration. checkTimeMode picks one from the template, and getView uses it to decide which
	 * row's radio is on.
	 */
	public static final int TIME_NORMAL					= 0;
	public static final int TIME_TOTAL_VIDEO			= 1;
	public static final int TIME_CUSTOM					= 2;
	
	/**
	 * Row values that are not durations. getView and onItemClick compare a row's mSizeValue
	 * against these to find the total-video row and the custom-input row, so no preset duration
	 * may equal either.
	 */
	public static final int VALUE_TOTAL_VIDEO			= 0xeeeeeeee;
	public static final int VALUE_CUSTOM				= -1;
	
	private TemplateListItemData mTemplateListItemData= null;
	private ArrayList<ViewerFileData> marVideoFileData = null;
	/**
	 * Sum of video lengths from the most recent getTotalVideoTimeValueString call. It becomes
	 * nTemplateDuration whenever total-video mode is chosen or returned.
	 */
	private int mnLastVideoTotalTime = 0;
	/**
	 * Set by any edit. returnData attaches the template to the result only when this is true.
	 */
	private boolean mNeedSave = false;
	private int mnYouFrameType = 0;
	private boolean mbVideoTmplt = false;
	
	private int mnTimeMode = 0;
	/**
	 * Preset duration in seconds whose row shows as selected while in TIME_NORMAL mode.
	 */
	private int mnValue = VALUE_CUSTOM;
	
	private float mfDensity = 1.0f;
	private int mnWidth;
	private boolean mbLandscape = false;
	/**
	 * Null means no popup is showing. Each popup toggle, row tap and finishAnim dismisses it and
	 * sets it to null, so a tap while a popup is up only closes it.
	 */
	private PopupWindow mPopupWindow = null;
	private String msIPAddress = "";
	private int mnPort = 0;	
	private boolean mbNetErrorClose = false;
	
	/**
	 * mSizeItem is the list the adapter displays. mSizeItemTmp is filled on the parsing thread and
	 * copied over on the main thread.
	 */
	private ArrayList<SizeItem> mSizeItem;
	private ArrayList<SizeItem> mSizeItemTmp;
	
	private ListView mList;
	private SizeListAdapter mSizeListAdapter;
	
	private ParsingThread mStartParsingThread = null;
	/**
	 * Created on the main thread during construction, so its messages run there. A what of 2 swaps
	 * the freshly built rows into mSizeItem in place, because the adapter holds that same list
	 * object. It then empties the temporary list.
	 */
	private Handler m_ParsingHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				mSizeItem.clear();
				mSizeItem.addAll(mSizeItemTmp);
				mSizeListAdapter.notifyDataSetChanged();
				mSizeItemTmp.clear();
			}
		}
	};

	private TemplateSlideActivity2.ThumbnailThread mThumbnailThread = null;
	private TransparentProgressDlg mBusyUiDlg;
	/**
	 * A what of 1 shows a cancelable transparent busy dialog and a what of 2 dismisses it.
	 * ParsingThread sends 1, then the list swap, then 2, all queued on the main looper in that
	 * order.
	 */
	private Handler m_BusyUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				mBusyUiDlg = TransparentProgressDlg.show(
						R.style.style_trans_prog_dlg, DisplayTimeActivity.this, "", "",
						true, true, new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) { }
						});
			} else if(msg.what == 2) {
				if(mBusyUiDlg != null)
				{
					mBusyUiDlg.dismiss();
					mBusyUiDlg = null;
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_display_time);

		// Server address, port, device type and language come from the "YouFrameEditor"
		// preferences. The address and port are handed back unchanged unless video selection
		// returns new ones.
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", 0);
		msIPAddress = pref.getString("ServerIp", "");
		mnPort = pref.getInt("ServerPort", 0);
		mnYouFrameType = pref.getInt("LastDeviceType", 0);

		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), pref.getInt("LanguageCode", 0));
		
		// The keep-screen-on flag is added unless DisableAutoLock is stored as false, since it
		// defaults to true.
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		if (bAutoLockDisable == true) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);			
		}
		
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        mfDensity = metrics.density;
        mnWidth = metrics.widthPixels;
        // Rotation values 1 and 3 mean landscape, and 2 and 4 mean portrait. Any other value
        // leaves mbLandscape false, which selects the 1080-pixel portrait reference in
        // getCurrentVlaue.
        int nDis = YouFrameUtils.getRealRotation(display.getRotation(), getResources().getConfiguration());           
        
        switch(nDis){
        case 1:
        case 3:
        	mbLandscape = true;
        	break;
        case 2:
        case 4:
        	mbLandscape = false;
        	break;
        }
        
		Intent intent = getIntent();
		// A caller may pass NeedSave as true, so the template is returned even if nothing is
		// edited here.
		mNeedSave = intent.getBooleanExtra("NeedSave", false);
		Bundle bundle = intent.getExtras();
		if(bundle != null) {
			mTemplateListItemData = bundle.getParcelable("TemplateListItemData");
		}
		
		// Without template data, mnValue stays VALUE_CUSTOM and the template counts as non-video,
		// so no total-video row is offered.
		if(mTemplateListItemData != null) {
			mnValue = mTemplateListItemData.nTemplateDuration;
			mbVideoTmplt = isSlideVideoSectionTmplt(mTemplateListItemData.nTemplateType); 
		}
		
		checkTimeMode();
		
		mSizeItem = new ArrayList<SizeItem>();	
		// Only video templates need the downloaded video list, whose file info supplies lengths to
		// getTotalVideoTimeValueString. If parsing fails, marVideoFileData stays null and the
		// computed total stays 0.
		if (mbVideoTmplt == true) {
			String sdCardPath = SlideTagManager.getInstance().getStoragePath();
			String path = sdCardPath + "/YouFrameDevice/TemplateDownload/" + "TemplateDownloadList.xml";
			TemplateDownloadListXMLParser parsr = new TemplateDownloadListXMLParser();
			if(parsr.Parse(path)) {
				marVideoFileData = parsr.getViewerFileDataVideoArray();
			}			
		}
		
		// Rows are built in the background, so the adapter starts on the still-empty mSizeItem and
		// fills when the handler swaps the rows in.
		fillSlideTimePlMgmtThread();
		
		mSizeListAdapter = new SizeListAdapter(getBaseContext(), R.layout.radio_listview_item2, mSizeItem);
		
		mList = (ListView) this.findViewById(R.id.plmgmt_list);
		mList.setAdapter(mSizeListAdapter);
		mList.setOnItemClickListener(this);
		
		ViewUI();
		onTouchEvent();
		
	}
	
	@Override
	protected void onDestroy() {
		// Each row view carries its position as its id (set in getView). That is how each row is
		// found here to be recycled before the whole window tree.
		int nIdx = mSizeListAdapter.getCount();
		for(int i = 0; i < nIdx; i++) {
			View giv = mList.findViewById(i);
			if(giv != null) {
				YouFrameUtils.recursiveRecycle(giv);
			}
		}
		
		YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
		
		if(mSizeItem != null) {
			mSizeItem.clear();
		}
		
		if(marVideoFileData != null) {
			marVideoFileData.clear();
		}
		
		System.gc();
		super.onDestroy();
		DebugLog.ilog("onDestroy 999Used Heap: " + YouFrameUtils.getUsedHeapMemory() + " MB");
	}
	
	@Override
	protected void onPause() {
		// Writes the edits back into this activity's own intent, under the same extras that
		// onCreate reads.
		if(mNeedSave == true) {
			Intent intent = getIntent();
			intent.putExtra("NeedSave", mNeedSave);
			intent.putExtra("TemplateListItemData", mTemplateListItemData);
		}
		super.onPause();
	}
	/**
	 * Scales a size given for a 1920-wide landscape or 1080-wide portrait reference screen to this
	 * device's width, rounding to nearest. For example, 112 on a 1280-wide landscape screen gives
	 * 112*1280/1920+0.5 = 75.17, so 75.
	 */
	public int getCurrentVlaue(int value, int deviceW) {
		if(mbLandscape)
			return (int) ((float) value * deviceW / 1920.0f + 0.5f);
		else 
			return (int) ((float) value * deviceW / 1080.0f + 0.5f);
	}
	
	/**
	 * Only attaches a touch listener to the back button. It returns false so the button's normal
	 * click handling still runs.
	 */
	public void onTouchEvent(){

		Button backBtn = (Button) this.findViewById(R.id.btn_back);
		backBtn.setOnTouchListener(new Button.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int deviceW = mnWidth;
				int nBtnWidth = getCurrentVlaue(112, deviceW);
				int nBtnHeight = (int) (nBtnWidth * 1.0000f);
				
				int action = event.getAction();
				if(action == MotionEvent.ACTION_UP){
					float end_x = event.getX();
				 	float end_y = event.getY();
					
					// A release closes the screen only when it lands at least two button widths
					// from the button's origin. The distance is measured along x in landscape and
					// along y in portrait.
					if(mbLandscape && end_x >= nBtnWidth*2){
						finishAnim();
					} else if(!mbLandscape && end_y >= nBtnHeight*2){
						finishAnim();
					}
				}
				return false;
			}
			
		});
		
	}
	
	/**
	 * Closes any popup, then sets the result before finish() so the caller receives it. The exit
	 * slides out to the right in landscape or to the bottom in portrait.
	 */
	public void finishAnim() {
		if(mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		
		returnData();
		finish();
		overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
	}
	
	/**
	 * All sizes derive from a 112-unit button width on the reference screen. On a 1080-wide
	 * portrait screen nBtnWidth is 112, the top bar height nTopBarMgnT is 112*1.5357143 = 172, and
	 * the list starts 172 + 20 = 192 pixels down.
	 */
	public void ViewUI() {
		int deviceW = mnWidth;
		int nBtnWidth = getCurrentVlaue(112, deviceW);
		int nBtnHeight = (int) (nBtnWidth * 1.0f);
		int nTextViewBtH = getCurrentVlaue(537, deviceW);
		
		int nTextViewH = (int) (nBtnWidth * 0.52678572f);
		int nBtnMenuMgnR = getCurrentVlaue(31, deviceW);;
		int nBtnMenuMgnT = (int) (nBtnWidth * (2.0f/7.0f));	
		
		int nBtnMenuW = getCurrentVlaue(108, deviceW);
		int nBtnMenuH = (int) (nBtnWidth * 0.96428572f);
		
		int nTextMgnL;
		int nTextMgnT;
		int nTopBar;
		int nTopBarMgnT;
		int nListMgnT;
		int i;		

		nTextMgnT = (int) (nBtnWidth * 0.5625f);
		nTextMgnL = getCurrentVlaue(54, deviceW);

		
		if(mbLandscape){
			nTopBar = (int) (nBtnWidth * 0.44642857f);
			nTopBarMgnT = (int) (nBtnWidth * 1.5357143f);
			i = (int) (nBtnWidth * 0.95535713f);
			nListMgnT = (int) (nBtnWidth * 0.17857143f);
		} else {
			nTopBar = (int) (nBtnWidth * 0.44642857f);
			nTopBarMgnT = (int) (nBtnWidth * 1.5357143f);
			i = (int) (nBtnWidth * 0.95535713f);
			nListMgnT = (int) (nBtnWidth * 0.17857143f);
		}
		
		FrameLayout fLayout = (FrameLayout) this.findViewById(R.id.silde_side_bar);
		FrameLayout.LayoutParams floPrmsSideBar = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
		// The side bar runs vertically in landscape, so its width is set. In portrait it spans the
		// top, so its height is set.
		if(mbLandscape)
			floPrmsSideBar.width = nBtnWidth;
		else 
			floPrmsSideBar.height = nBtnHeight;
		fLayout.setLayoutParams(floPrmsSideBar);
				

		FrameLayout fLayout1 = (FrameLayout) this.findViewById(R.id.lo_top_bar_pd);
		fLayout1.setPadding(0, 0, 0, 0);
		FrameLayout fLayout2 = (FrameLayout) this.findViewById(R.id.lo_top_bar_bg);
		FrameLayout.LayoutParams floPrms_TopBar = (FrameLayout.LayoutParams) fLayout2.getLayoutParams();
		floPrms_TopBar.height = nTopBarMgnT;
		fLayout2.setLayoutParams(floPrms_TopBar);

		FrameLayout fLayout3 = (FrameLayout) this.findViewById(R.id.lo_title_bar_pd);
		fLayout3.setPadding(nTextMgnL, nTextMgnT, 0, 0);
		FrameLayout fLayout4 = (FrameLayout) this.findViewById(R.id.lo_title_bar_bg);
		FrameLayout.LayoutParams floPrmsNumberBar = (FrameLayout.LayoutParams) fLayout4.getLayoutParams();
		floPrmsNumberBar.height = nTopBar;
		fLayout4.setLayoutParams(floPrmsNumberBar);

		FrameLayout fLayout5 = (FrameLayout) this.findViewById(R.id.menu_btn_video_pd);
		fLayout5.setPadding(0, nBtnMenuMgnT, nBtnMenuMgnR, 0);
		FrameLayout fLayout6 = (FrameLayout) this.findViewById(R.id.menu_btn_video_bg);
		FrameLayout.LayoutParams floprmsMeunuBtn = (FrameLayout.LayoutParams) fLayout6.getLayoutParams();
		floprmsMeunuBtn.height = nBtnMenuW;
		floprmsMeunuBtn.width = nBtnMenuH;
		fLayout6.setLayoutParams(floprmsMeunuBtn);	
		
		FrameLayout fLayout7 = (FrameLayout) this.findViewById(R.id.list_bar);
		fLayout7.setPadding(0, nTopBarMgnT + nListMgnT, 0, 0);
		
		TextView tv = (TextView) this.findViewById(R.id.textViewPlus_title1);
		// setTextSize takes scaled pixels, so the pixel size is divided by density. For example,
		// 172*0.235 = 40.4 pixels at density 3.0 gives about 13.5.
		tv.setTextSize((float) ((nTopBarMgnT * 0.235) / mfDensity));
		tv.setText(R.string.slide_playtime);
		
		Button btnCreatePopup = (Button) findViewById(R.id.menu_video_btn);
		btnCreatePopup.setVisibility(View.VISIBLE);
		btnCreatePopup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Video templates get the full popup with video selection and playback options.
				// The one template whose ID matches this string, like image templates, gets the
				// one-line apply-to-all popup instead.
				if(mbVideoTmplt == true && mTemplateListItemData.strTemplateID.equals("20000101000002")==false) { // if video slide, show small popup window				
					initiatePopupWindow();
				} else { //if image slide, cannot change video time
					initiatePopupWindowSilde();
				}
			}
		});
	
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap while a popup is showing only closes the popup and leaves the selection unchanged.
		if(mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		} else {
			if(position < 0 || position >= mSizeItem.size()) {
				return;
			}
			
			int value = mSizeItem.get(position).mSizeValue;
			// The custom row opens the input dialog. durationPrev is the current duration only
			// when the template is already in custom mode, otherwise 0.
			if(value == VALUE_CUSTOM) {
				int durationPrev = 0;
				if(mnTimeMode == TIME_CUSTOM) {
					if(mTemplateListItemData != null) {
						durationPrev = mTemplateListItemData.nTemplateDuration;
					}
				}
				popUpCustomInput(durationPrev);
			} else if(value == VALUE_TOTAL_VIDEO) {
				mnTimeMode = TIME_TOTAL_VIDEO;
				if(mTemplateListItemData != null) {
					mTemplateListItemData.use_total_video_time = 1;
					mTemplateListItemData.fit_to_video_time = 1;
					mTemplateListItemData.nTemplateDuration = mnLastVideoTotalTime;
					mNeedSave = true;
				}
				finishAnim();
			} else {
				// A preset row stores its seconds, clears total-video mode and closes.
				// fit_to_video_time is left as it was.
				mnValue = value;
				if(mTemplateListItemData != null) {
					mTemplateListItemData.use_total_video_time = 0;
					mTemplateListItemData.nTemplateDuration = mnValue;
					mNeedSave = true;
				}
				finishAnim();
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode != RESULT_OK) {
			return;
		}
		
		if(data == null) {
			return;
		}
		
		// Request 1045 is the video selection started from initiatePopupWindow. It may return new
		// server settings and a changed template.
		if(requestCode == 1045) {
			msIPAddress = data.getStringExtra("ServerIp");
			mnPort = data.getIntExtra("ServerPort", mnPort);
			mbNetErrorClose = data.getBooleanExtra("NetErrorClose", false);
			// A network error reported by the selection screen closes this screen too, passing
			// NetErrorClose back to the caller.
			if(mbNetErrorClose == true) {
				finishAnim();
			} else {
				TemplateListItemData templateListItemData = data.getExtras().getParcelable("TemplateListItemData");
				
				if(templateListItemData != null) {
					mTemplateListItemData = templateListItemData;
					mNeedSave = true;
					// The returned template may carry a different duration or video list. The mode
					// is therefore reclassified and the rows rebuilt, which also recomputes the
					// total video time.
					checkTimeMode();
					if(mnTimeMode == TIME_NORMAL) {
						mnValue = mTemplateListItemData.nTemplateDuration;
					}
					fillSlideTimePlMgmtThread();				
				}			
			}
		}

	}
	
	/**
	 * Handles clicks by view id. Only the back button acts, closing the screen with its result.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishAnim();
			break;
		default:
			break;		
		}
	}
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed() finishes the activity, so the caller sees
		// it.
		returnData();
		super.onBackPressed();
		overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
	}
	
	/**
	 * Always returns RESULT_OK with the connection settings. The template is attached only when
	 * mNeedSave is set.
	 */
	public void returnData() {
		Intent intent = new Intent();			
		intent.putExtra("ServerIp", msIPAddress);
		intent.putExtra("ServerPort", mnPort);
		intent.putExtra("NetErrorClose", mbNetErrorClose);

		if(mNeedSave == true && mTemplateListItemData != null) {
			// In total-video mode the duration is refreshed from the latest computed sum, which
			// may differ if the rows were rebuilt after the choice.
			if(mTemplateListItemData.use_total_video_time == 1) {
				mTemplateListItemData.nTemplateDuration = mnLastVideoTotalTime;
			}
			intent.putExtra("TemplateListItemData", mTemplateListItemData);
		}
		setResult(RESULT_OK, intent);
	}
	
	private boolean isSlideVideoSectionTmplt(int type) {
		return ViewerTmpltHelper.getInstance().isSlideVideoSectionTmplt(type);
	}
	
	/**
	 * The total-video flag takes precedence. Otherwise a duration equal to one of the nine preset
	 * rows is a preset, and any other value, including 0, is custom. For example, 45 seconds is
	 * custom and 300 is the 5-minute preset.
	 */
	private void checkTimeMode() {
		if(mTemplateListItemData == null) {
			mnTimeMode = TIME_NORMAL;
			return;
		}
		
		if(mTemplateListItemData.use_total_video_time == 1) {
			mnTimeMode = TIME_TOTAL_VIDEO;
		} else {
			if(mTemplateListItemData.nTemplateDuration == 5
					|| mTemplateListItemData.nTemplateDuration == 10
					|| mTemplateListItemData.nTemplateDuration == 15
					|| mTemplateListItemData.nTemplateDuration == 30
					|| mTemplateListItemData.nTemplateDuration == 60
					|| mTemplateListItemData.nTemplateDuration == 300
					|| mTemplateListItemData.nTemplateDuration == 600
					|| mTemplateListItemData.nTemplateDuration == 1800
					|| mTemplateListItemData.nTemplateDuration == 3600) {
				mnTimeMode = TIME_NORMAL;
			} else {
				mnTimeMode = TIME_CUSTOM;
			}
		}
	}
	/**
	 * Runs on ParsingThread and builds only the temporary list. Row order is the optional
	 * total-video row, the nine presets in seconds, then the custom row. popUpCustomInput relies
	 * on the custom row being last.
	 */
	private void fillSlideTimePlMgmt() {
		mSizeItemTmp = new ArrayList<SizeItem>();
		if(mbVideoTmplt == true) {
			if(mTemplateListItemData != null) {
				if(mTemplateListItemData.use_hdmi_in == 0) { // total video time is not offered for HDMI input
					// Building this label also sets mnLastVideoTotalTime as a side effect.
					mSizeItemTmp.add(new SizeItem(VALUE_TOTAL_VIDEO, getTotalVideoTimeValueString()));
				}
			}
		}
		mSizeItemTmp.add(new SizeItem(5,    " 5 " + getString(R.string.sec)));
		mSizeItemTmp.add(new SizeItem(10,   "10 " + getString(R.string.sec)));
		mSizeItemTmp.add(new SizeItem(15,   "15 " + getString(R.string.sec)));
		mSizeItemTmp.add(new SizeItem(30,   "30 " + getString(R.string.sec)));
		mSizeItemTmp.add(new SizeItem(60,   " 1 " + getString(R.string.min)));
		mSizeItemTmp.add(new SizeItem(300,  " 5 " + getString(R.string.min)));
		mSizeItemTmp.add(new SizeItem(600,  "10 " + getString(R.string.min)));
		mSizeItemTmp.add(new SizeItem(1800, "30 " + getString(R.string.min)));
		mSizeItemTmp.add(new SizeItem(3600, "60 " + getString(R.string.min)));
		mSizeItemTmp.add(new SizeItem(VALUE_CUSTOM, getCustomInputValueString()));
	}
	
	/**
	 * Returns the first entry whose folder and file name, concatenated, equal the path exactly.
	 * Returns null when either argument is null or nothing matches.
	 */
	private ViewerFileData getVideoFileData(String videoPath, ArrayList<ViewerFileData> arData) {
		if(videoPath == null || arData == null) {
			return null;
		}
				
		for(int i = 0 ; i < arData.size() ; i++) {
			ViewerFileData data = arData.get(i);
			if(data != null) {
				String path = data.file_folder + data.file_name;
				if(path.equals(videoPath) == true) {
					return data;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Each call starts a new thread. A rebuild after video selection runs the same show-busy,
	 * build, swap and hide sequence.
	 */
	private void fillSlideTimePlMgmtThread() {
		mStartParsingThread = new ParsingThread();
		mStartParsingThread.start();
	}
	
	/**
	 * Sums the lengths in seconds of the template's video items. Paths containing "/YouFrame/"
	 * take their length from the matching downloaded entry's info. Other paths use a length cached
	 * in preferences under the path, and ask YouTubeManager when nothing is cached (-1).
	 */
	private String getTotalVideoTimeValueString() {
		int duration = 0;
		if(mTemplateListItemData != null && marVideoFileData != null) {
			if(mTemplateListItemData != null) {			
				for(int i = 0 ; i < mTemplateListItemData.arVideoItem.size() ; i++) {
					String videoPath = mTemplateListItemData.arVideoItem.get(i);
					if(videoPath != null) {
						if(videoPath.contains("/YouFrame/") == true) {
			    			ViewerFileData data = getVideoFileData(videoPath, marVideoFileData);
			    			if(data != null) {
			    				duration += YouFrameUtils.getDurationFromInfo(data.file_info_01);
			    			}
				    	} else {
				    		int time = YouFrameUtils.getSharedPreferencesIntValue(getBaseContext(), "YouTubeVideoTime", videoPath, -1);
				    		if(time == -1) {
				    			time = YouTubeManager.getInstance().onGetYouTubeVideoLength(videoPath);
				    		}
				    		duration += time;
				    	}
					}
				}
			}
			
			// With no video items at all, the total falls back to the lengths of every downloaded
			// video.
			if(duration == 0 && mTemplateListItemData.arVideoItem.size() == 0) {
				for(int i = 0 ; i < marVideoFileData.size() ; i++) {
	    			ViewerFileData data = marVideoFileData.get(i);
	    			if(data != null) {
	    				duration += YouFrameUtils.getDurationFromInfo(data.file_info_01);
	    			}
		    	}
			}
		}
		// Stored for onItemClick and returnData, which copy it into nTemplateDuration in
		// total-video mode.
		mnLastVideoTotalTime = duration;
		return getString(R.string.total_video_time) + " (" + getDurationString(duration) + ")";
	}
	
	/**
	 * Shows the current duration only in custom mode, otherwise 00:00.
	 */
	private String getCustomInputValueString() {
		int duration = 0;
		if(mnTimeMode == TIME_CUSTOM) {
			if(mTemplateListItemData != null) {
				duration = mTemplateListItemData.nTemplateDuration;
			}
		}
		return getString(R.string.custom_input) + " (" + getDurationString(duration) + ")";	
	}
	
	/**
	 * Minutes are not wrapped into hours: 125 gives "02:05" and 3600 gives "60:00".
	 */
	private String getDurationString(int duration) {
		return String.format("%02d:%02d", duration/60, duration%60);
	}
	
	/**
	 * On OK, marks the data changed and broadcasts the current template under the action
	 * "apply_display_time". Cancel changes nothing.
	 */
	public void popApplyAll() {
		LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null) {
			tvTitle.setText(getString(R.string.slide_playtime));
		}
		
		LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);
		if (tvText != null) {
			tvText.setText(getString(R.string.apply_diplay_popup));
		}
		
		new AlertDialog.Builder(this)
		.setCustomTitle(loTitle)
		.setView(loBody)
		.setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				mNeedSave = true;
				Intent intent = new Intent();
				intent.putExtra("TemplateListItemDataChanged", mTemplateListItemData);
				intent.setAction("apply_display_time");
				sendBroadcast(intent);		
			}
		})
		.setNegativeButton(getResources().getString(R.string.popup_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Do nothing
			}
		}).show();
	}
	
	AlertDialog mAlertDialog = null;
	/**
	 * Opens a minutes-and-seconds dialog, prefilled from the duration only in custom mode. For
	 * example, 90 seconds prefills 1 and 30.
	 */
	public void popUpCustomInput(final int durationPrev){
		String customMin = "";
		String customSec = "";
		if(mnTimeMode == TIME_CUSTOM) {
			if(mTemplateListItemData != null) {	
				customMin = Integer.toString(mTemplateListItemData.nTemplateDuration/60);
				customSec = Integer.toString(mTemplateListItemData.nTemplateDuration%60);
			}
		}
		
		final LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.coustom_popup_edit, null);
		loBody.setBackgroundColor(0xffffffff);
		final EditText editTextMin = (EditText) loBody.findViewById(R.id.popup_edit_min);
		editTextMin.setText(customMin);
		final EditText editTextSec = (EditText) loBody.findViewById(R.id.popup_edit_sec);
		editTextSec.setText(customSec);
		mAlertDialog = new AlertDialog.Builder(this).setView(loBody).show();

		Button popupOkBtn = (Button) loBody.findViewById(R.id.popup_ok_btn);
		popupOkBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				Button popupOkBtn = (Button) loBody.findViewById(R.id.popup_ok_btn);
				// The buttons act on touch rather than click. A press swaps in the pressed image,
				// and a release restores it and acts. Returning false leaves other handling in
				// place.
				if(action == MotionEvent.ACTION_DOWN){
					popupOkBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ok_s));
				} else if(action == MotionEvent.ACTION_UP){
					popupOkBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ok_n));
					
					if(editTextMin != null && editTextSec != null) {
						if(mTemplateListItemData != null) {
							int duration = 0;
							// Minutes and seconds are combined without limits, so 1 minute and 75
							// seconds gives 135.
							duration += YouFrameUtils.getSafeInteger(editTextMin.getText().toString())*60;
							duration += YouFrameUtils.getSafeInteger(editTextSec.getText().toString());
							// A zero total, or one equal to durationPrev, leaves the template
							// untouched. Otherwise custom mode is set and only the last row's
							// label is rebuilt, since that row is always the custom one.
							if(duration != 0 && duration != durationPrev) {
								mTemplateListItemData.use_total_video_time = 0;
								mTemplateListItemData.nTemplateDuration = duration;
								mNeedSave = true;
								mnTimeMode = TIME_CUSTOM;
								mSizeItem.set(mSizeItem.size()-1, new SizeItem(VALUE_CUSTOM, getCustomInputValueString()));
								mSizeListAdapter.notifyDataSetChanged();
							}
						}
					}
					// The dialog closes on every release, whether or not the value was accepted.
					mAlertDialog.dismiss();
				}
				return false;
			}		
		});
		
		Button cancelkBtn = (Button) loBody.findViewById(R.id.popup_cancel_btn);
		cancelkBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				Button cancelkBtn = (Button) loBody.findViewById(R.id.popup_cancel_btn);
				if(action == MotionEvent.ACTION_DOWN){
					cancelkBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_cancel_s));
				} else if(action == MotionEvent.ACTION_UP){
					cancelkBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_cancel_n));					
					mAlertDialog.dismiss();
				}
				return false;
			}		
		});
	}
	
	/**
	 * Toggles the one-line popup: a showing popup is closed, otherwise a new one is built under
	 * the bar. On a 1080-wide portrait screen it sits 112 + 172 = 284 pixels from the top.
	 */
	private void initiatePopupWindowSilde() {
		if(mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		} else {
			int deviceW = mnWidth;
			int nBtnWidth = getCurrentVlaue(112, deviceW);
			int nTopBarMgnT = (int) (nBtnWidth * 1.5357143f);
			int nTopBarMgnTCell = (int) (nBtnWidth * 0.08928572f);
			int nPupupBgW = getCurrentVlaue(893, deviceW);
			float fBtnWidth = (float)nBtnWidth;
			int nPupupBgH = (int) (( fBtnWidth) * 1.27678571f);
			
			try {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

				View layout = inflater.inflate(R.layout.screen_popup_oneline, (ViewGroup) findViewById(R.id.popup_element));
				mPopupWindow = new PopupWindow(layout, nPupupBgW, nPupupBgH);
				mPopupWindow.showAtLocation(layout, Gravity.RIGHT | Gravity.TOP, 0, mbLandscape ? nTopBarMgnT + nTopBarMgnTCell : nBtnWidth + nTopBarMgnT);

				TextView videoFile = (TextView) layout.findViewById(R.id.apply_display_time_text);
				videoFile.setTextSize((float) ((nTopBarMgnT * 0.235) / mfDensity));
				final LinearLayout popup_element = (LinearLayout) layout.findViewById(R.id.popup_element);
				popup_element.setOnTouchListener(new LinearLayout.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						if (action == MotionEvent.ACTION_DOWN) {
							popApplyAll();
							if(mPopupWindow != null) {
								mPopupWindow.dismiss();
								mPopupWindow = null;
							}
							mNeedSave = true;
						}
						return false;
					}
				});	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Toggles the full video popup, which holds video selection, the fit-to-video-time and
	 * continuous-play checkboxes, and apply-to-all. It is placed at the same offset as the
	 * one-line popup.
	 */
	private void initiatePopupWindow() {
		if(mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		} else {
			int deviceW = mnWidth;
			int nBtnWidth = getCurrentVlaue(112, deviceW);
			int nTopBarMgnT = (int) (nBtnWidth * 1.5357143f);
			int nTopBarMgnTCell = (int) (nBtnWidth * 0.08928572f);
			int nPupupBgW = getCurrentVlaue(893, deviceW);
			float fPopupBgH = nBtnWidth * 5.0982143f;
			
			try {
				int nPupupBgH = (int) fPopupBgH;
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				
				View layout = inflater.inflate(R.layout.screen_popup, (ViewGroup) findViewById(R.id.popup_element));
				mPopupWindow = new PopupWindow(layout, nPupupBgW, nPupupBgH);
				mPopupWindow.showAtLocation(layout, Gravity.RIGHT | Gravity.TOP, 0, mbLandscape ? nTopBarMgnT + nTopBarMgnTCell : nBtnWidth + nTopBarMgnT);

				TextView videoFile = (TextView) layout.findViewById(R.id.video_file);
				videoFile.setTextSize((float) ((nTopBarMgnT * 0.235) / mfDensity));
				final LinearLayout selsectVideoFileBtn = (LinearLayout) layout.findViewById(R.id.select_video_file);
				selsectVideoFileBtn.setOnTouchListener(new LinearLayout.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						// Starts video selection with the current template. The reply arrives in
						// onActivityResult under request 1045.
						if (action == MotionEvent.ACTION_DOWN) {
							Intent intent = new Intent(getBaseContext(), VideoSelectActivity.class);
							intent.putExtra("TemplateListItemData", mTemplateListItemData);
							startActivityForResult(intent, 1045);
							overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
							
							if(mPopupWindow != null) {
								mPopupWindow.dismiss();
								mPopupWindow = null;
							}

						}

						return false;
					}
				});

				TextView videoTime = (TextView) layout.findViewById(R.id.video_time);
				videoTime.setTextSize((float) ((nTopBarMgnT * 0.235) / mfDensity));
				
				final ImageView selectVideoTimeBtn = (ImageView) layout.findViewById(R.id.select_video_time_img);
				// The checked image means fit_to_video_time is 1.
				int nId = R.drawable.check_box_n;
				if(mTemplateListItemData != null) {
					if(mTemplateListItemData.fit_to_video_time == 1) {
						nId = R.drawable.check_box_s;
					}
				}
				selectVideoTimeBtn.setBackgroundDrawable(getResources().getDrawable(nId));
				LinearLayout videoTimeBg = (LinearLayout) layout.findViewById(R.id.video_time_bg);
				videoTimeBg.setOnTouchListener(new LinearLayout.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						if (action == MotionEvent.ACTION_DOWN) {
							// Each press flips the flag between 0 and 1, marks the data changed
							// and redraws the checkbox at once.
							if(mTemplateListItemData != null) {
								if(mTemplateListItemData.fit_to_video_time == 1) {
									mTemplateListItemData.fit_to_video_time = 0;
								} else {
									mTemplateListItemData.fit_to_video_time = 1;
								}
								mNeedSave = true;
								int nId = R.drawable.check_box_n;
								if(mTemplateListItemData.fit_to_video_time == 1)
									nId = R.drawable.check_box_s;

								if(selectVideoTimeBtn != null) {
									selectVideoTimeBtn.setBackgroundDrawable(getResources().getDrawable(nId));
								}
							}
						}
						return false;
					}
				});
				
				TextView continuousTitle = (TextView) layout.findViewById(R.id.continuous_play);
				continuousTitle.setTextSize((float) ((nTopBarMgnT * 0.235) / mfDensity));
				
				final ImageView continuous = (ImageView) layout.findViewById(R.id.continuous_img); // continuous play check
				// Continuous play is shown inverted: checked when play_from_first is 0, unchecked
				// when it is 1.
				nId = R.drawable.check_box_s;
				if(mTemplateListItemData != null) {
					if(mTemplateListItemData.play_from_first == 1) {
						nId = R.drawable.check_box_n;
					}
				}			
				continuous.setBackgroundDrawable(getResources().getDrawable(nId));
				LinearLayout continuousBg = (LinearLayout) layout.findViewById(R.id.continuous_bg);
				continuousBg.setOnTouchListener(new LinearLayout.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						if (action == MotionEvent.ACTION_DOWN) {
							// Each press flips play_from_first between 0 and 1, marks the data
							// changed and redraws the inverted checkbox.
							if(mTemplateListItemData != null) {
								if(mTemplateListItemData.play_from_first == 1) {
									mTemplateListItemData.play_from_first = 0;
								} else {
									mTemplateListItemData.play_from_first = 1;
								}
								mNeedSave = true;
								int nId = R.drawable.check_box_s;
								if(mTemplateListItemData.play_from_first == 1)
									nId = R.drawable.check_box_n;
								
								if(continuous != null) {
									continuous.setBackgroundDrawable(getResources().getDrawable(nId));
								}
							}
						}
						return false;
					}
				});
				
				TextView applyDisplyTimetxt = (TextView) layout.findViewById(R.id.apply_display_time_text);
				applyDisplyTimetxt.setTextSize((float) ((nTopBarMgnT * 0.235) / mfDensity));

				final LinearLayout applyDisplyTime = (LinearLayout) layout.findViewById(R.id.apply_display_time);
				applyDisplyTime.setOnTouchListener(new LinearLayout.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						// Opens the apply-to-all dialog and closes the popup. The data is marked
						// changed only if the dialog's OK is pressed.
						if (action == MotionEvent.ACTION_DOWN) {
							popApplyAll();
							if(mPopupWindow != null) {
								mPopupWindow.dismiss();
								mPopupWindow = null;
							}
						}
						return false;
					}
				});
				
				final LinearLayout popup_element = (LinearLayout) layout.findViewById(R.id.popup_element);
				popup_element.setOnTouchListener(new LinearLayout.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// This listener and the touch interceptor both close the popup on a touch
						// outside it and clear the reference, so the next menu press opens a fresh
						// popup.
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							if(mPopupWindow != null) {
								mPopupWindow.dismiss();
								mPopupWindow = null;
							}
						}
						return false;
					}
				});

				mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							if(mPopupWindow != null) {
								mPopupWindow.dismiss();
								mPopupWindow = null;
							}
						}
						return false;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * One list row: mSizeValue is seconds or one of the two non-duration values, and mSizeText is
	 * its label.
	 */
	class SizeItem {
		int mSizeValue;
		String mSizeText;
		SizeItem(int value, String text) {
			mSizeValue = value;
			mSizeText = text;
		}
	}
	
	/**
	 * Adapter over the shared mSizeItem list. Because it holds that list object, updates must
	 * change the list in place and then call notifyDataSetChanged.
	 */
	class SizeListAdapter extends BaseAdapter
	{
		Context mContext;
		LayoutInflater inflater;
		ArrayList<SizeItem> mSizeItem;
		int layout;

		public SizeListAdapter(Context context, int alayout, ArrayList<SizeItem> sizeItem) {
			mContext = context;
			inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
			mSizeItem = sizeItem;
			this.layout = alayout;
		}

		public void addItem(SizeItem item) {
			mSizeItem.add(item);
		}
		
		@Override
		public int getCount()
		{
			return mSizeItem.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mSizeItem.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Sizing happens only when a row is first inflated. Recycled views keep their sizes
			// and get only their text and radio state below.
			if(convertView==null){
				convertView = inflater.inflate(layout, parent, false);
				int deviceW = mnWidth;
				
				int nBtnWidth = getCurrentVlaue(112, deviceW);
				int nRadioMgnT = (int) (nBtnWidth * 0.30357143f+0.5f);
				int nRadioW = getCurrentVlaue(80, deviceW);
				int nRadioH = (int) (nBtnWidth * (5.0f / 7.0f)+0.5f);
				int nUnderBarH = (int) (nBtnWidth * (1.0f / 28.0f)+0.5f);
				int nRadioMgnR = getCurrentVlaue(45, deviceW);
				
				nBtnWidth = getCurrentVlaue(112, deviceW);
				// Row height is nBtnWidth*1.2232143 in portrait and 1.25 in landscape. The
				// underline sits at the bottom because its holder is padded down by the row height
				// minus the bar height.
				int nPrefH = (int) (nBtnWidth * 1.2232143f);
				if(mbLandscape)
					nPrefH = (int) (nBtnWidth * 1.25f);

				FrameLayout fLayout = (FrameLayout) convertView.findViewById(R.id.flo_bg);
				FrameLayout.LayoutParams floPrms_Height = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
				floPrms_Height.height = nPrefH;
				fLayout.setLayoutParams(floPrms_Height);
				
				FrameLayout fLayout1 =  (FrameLayout) convertView.findViewById(R.id.pref_radio_pd);
				
				fLayout1.setPadding(0, nRadioMgnT, nRadioMgnR, 0);
				FrameLayout fLayout2 = (FrameLayout) convertView.findViewById(R.id.pref_radio_bg);
				FrameLayout.LayoutParams floPrms_Arrow = (FrameLayout.LayoutParams) fLayout2.getLayoutParams();
				
				floPrms_Arrow.width = nRadioW;
				floPrms_Arrow.height = nRadioH;
				fLayout2.setLayoutParams(floPrms_Arrow);				

				FrameLayout fLayout3 = (FrameLayout) convertView.findViewById(R.id.flo_bottom_pd);
				fLayout3.setPadding(0, nPrefH - nUnderBarH, 0, 0);
				FrameLayout fLayout4 = (FrameLayout) convertView.findViewById(R.id.flo_bottom);
				FrameLayout.LayoutParams floPrms_bar= (FrameLayout.LayoutParams) fLayout4.getLayoutParams();
				floPrms_bar.height = nUnderBarH;
				fLayout4.setLayoutParams(floPrms_bar);
				
				TextView tvValue = (TextView) convertView.findViewById(R.id.pref_title);
				if(tvValue != null) {
					tvValue.setTextSize((float) ((nBtnWidth * 0.338) / mfDensity));
				}
			}

			if(convertView != null) {
				TextView tvValue = (TextView) convertView.findViewById(R.id.pref_title);
				if(tvValue != null) {
					String sValue = mSizeItem.get(position).mSizeText;
					tvValue.setText(sValue);
				}
				
				ImageView ivRadioOn = (ImageView) convertView.findViewById(R.id.pref_radio_on);
				ImageView ivRadioOff = (ImageView) convertView.findViewById(R.id.pref_radio_off);
				
				if(ivRadioOn != null || ivRadioOff != null) {
					boolean bMatched = false;
					// && binds tighter than ||, so a row is selected when it matches the current
					// mode: the preset equal to mnValue, the total-video row, or the custom row.
					if(mnTimeMode == TIME_NORMAL && mSizeItem.get(position).mSizeValue == mnValue
							|| mnTimeMode == TIME_TOTAL_VIDEO && mSizeItem.get(position).mSizeValue == VALUE_TOTAL_VIDEO
							|| mnTimeMode == TIME_CUSTOM && mSizeItem.get(position).mSizeValue == VALUE_CUSTOM) {
						bMatched = true;
					}
					
					ivRadioOn.setVisibility(bMatched ? View.VISIBLE : View.INVISIBLE);
					ivRadioOff.setVisibility(bMatched ? View.INVISIBLE : View.VISIBLE);
				}
				
				// The position used as the id lets onDestroy find the row views again.
				convertView.setId(position);
			}

			return convertView;
		}
	}
	
	/**
	 * Shows the busy dialog, builds the rows off the main thread, then posts the swap and the
	 * dismissal. The list UI is changed only inside the main-thread handlers.
	 */
	class ParsingThread extends Thread {
		@Override
		public void run() {					
			m_BusyUiHandler.sendEmptyMessage(1);
			
			fillSlideTimePlMgmt();
			m_ParsingHandler.sendEmptyMessage(2);
			
			m_BusyUiHandler.sendEmptyMessage(2);			
		}
	}
}
