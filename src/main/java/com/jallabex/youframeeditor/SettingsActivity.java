/*
 * Shows and edits the settings of the connected viewer and of the editor as a preference list,
 * reading the viewer's current values over the shared SocketClientThread and sending each change
 * back as a command. On resume the viewer values are blanked and, once the socket is ready,
 * mSocketHandler message 1 requests them. SocketCallback.onReturnValue parses the reply into
 * fields, and message 9 copies those fields into the preference widgets. Until a reply arrives
 * mbNeedGetSettingInfo stays true, and clicks on viewer options are ignored. Editor-side options
 * are stored in the "YouFrameEditor" shared preferences, and list choices go through
 * SizeListActivity2 and return in onActivityResult, matched by request code.
 */
package com.jallabex.youframeeditor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.SgCheckPreference2;
import com.jallabex.youframeeditor.controls.SgPreferenceCategory;
import com.jallabex.youframeeditor.controls.SgTextValuePreference2;
import com.jallabex.youframeeditor.controls.SgVolumePreferenceNew;
import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameDefine;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class SettingsActivity extends PreferenceActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
	public static final String TAG = SettingsActivity.class.getSimpleName();

	/**
	 * Preference widgets built in createPreferenceHierarchy; they stay null only if that method
	 * returns early, which is why later code checks most of them for null.
	 */
	private SgTextValuePreference2 mYFDirection;
	private SgTextValuePreference2 mConnectedYF;
	private SgTextValuePreference2 mSlideEffect;
	private SgTextValuePreference2 mMultivison;

	private SgVolumePreferenceNew mVideoVolume;
	private SgCheckPreference2 mViewerAutoUpdate;
	private SgCheckPreference2 mShowWidgetOnVideo;
	private SgCheckPreference2 mDisableAutoLock;

	private SgTextValuePreference2 mLanguage;
	private SgTextValuePreference2 mSlideSort;
	private SgTextValuePreference2 mVersionInfo;
	private SgTextValuePreference2 mGmtOffset;
	private SgTextValuePreference2 mSystemTimeSync;

	private SgTextValuePreference2 mViewerVersion;

	private SgPreferenceCategory mPrefCatHardware;
	private SgPreferenceCategory mPrefCatEditor;

	/**
	 * Screen width in pixels, the base for all scaled sizes computed by getCurrentVlaue.
	 */
	private int mnWidth;
	/**
	 * Index into YouFrameDefine.mTimeZoneID; -1 means the viewer has not reported it yet, and
	 * getValueString then yields an empty label.
	 */
	private int mnGmtOffset = -1;
	/**
	 * Difference in milliseconds between the viewer clock and this device's clock; -1 means
	 * unknown and 0 means the two are within a minute of each other.
	 */
	private long mnSystemTimeOffset = -1;
	private float mfDensity = 1.0f;
	/**
	 * -1 is the "not yet known" value for these viewer settings; disableViewerSettingInfo resets
	 * them to it so their labels go blank.
	 */
	private int mnYfDirection = -1;
	private int mnSlideEffect = -1;
	private int mnMultivison = -1;
	private int mnVideoVolume = 0;
	private boolean mbShowWidget = false;
	private boolean mbViewerAutoUpdate = false;

	@SuppressWarnings("unused")
	private String mResponseSettingInfo = null;

	private boolean mbAutoLockDisable = true;
	private int mnLanguageCode = 0;
	private int mnSlideSort = 0;
	private String msVerInfo = "";

	/**
	 * Server address and port, loaded from preferences in onCreate, replaced by the selection
	 * screen or by onReady, cleared on socket error, and handed back to the caller by returnData.
	 */
	private String msIPAddress = "";
	private int mnPort = 0;
	/**
	 * Set while paused; mSocketHandler then drops every message except 10, and stopSocketCheck
	 * does nothing.
	 */
	private boolean mStopThread = false;
	
	private SocketClientThread mSocketThread = null;
	private SocketCallback mSocketCB = null;
	private boolean mSocketReady = false;
	/**
	 * True until the viewer's settings have been received; while true, clicks on viewer-side
	 * options are ignored, so stale values are never sent.
	 */
	private boolean mbNeedGetSettingInfo = true;
	/**
	 * mbCheckingSocketUsing and mbNoMoreSocketUsing together form a one-second idle timer that
	 * keeps the socket marked as in use while commands keep arriving; see startSocketCheck.
	 */
	private boolean mbCheckingSocketUsing = false;
	private boolean mbNoMoreSocketUsing = true;
	private boolean mbLandscape = false;

	/**
	 * Receives volume changes from mVideoVolume, which is given this handler as its notify
	 * handler. Only newer viewers (above 1.63, or 1.63 with minor version 1014 or more) get the
	 * volume command.
	 */
	private Handler m_SeekBarHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		// msg.what carries the new volume from the seek bar
		if (mSocketThread != null && (mSocketThread.getMajorVersion() > 1.63f || (mSocketThread.getMajorVersion() == 1.63f && mSocketThread.getMinorVersion() >= 1014)))
		{
			// A volume is sent only once settings are loaded and only when it differs from the
			// last value, so repeated seek bar events with the same position send nothing.
			if (mSocketReady == true && mbNeedGetSettingInfo == false && mnVideoVolume != msg.what)
			{
				mnVideoVolume = msg.what;
				// Marks the socket as busy before the command is queued, so the idle timer covers
				// this send.
				startSocketCheck();
				mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_VIDEO_VOLUME, mnVideoVolume, null);
			}
		}
	}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Locale is changed here, before any getString call below, so the title and every
		// preference label are built in the stored language.
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
		msIPAddress = pref.getString("ServerIp", "");
		mnPort = pref.getInt("ServerPort", 0);

		mbAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		mnLanguageCode = pref.getInt("LanguageCode", 0);
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), mnLanguageCode);
		// Slide sort defaults to 1, which getValueString type 23 shows as the tag label.
		mnSlideSort = pref.getInt("SlideSort", 1);

		// Width, density and orientation must be known before createPreferenceHierarchy, because
		// every preference widget is sized from them.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
	    this.mfDensity = metrics.density ;
		mnWidth = metrics.widthPixels;

		int rotation = display.getRotation();
		rotation = YouFrameUtils.getRealRotation(rotation, getResources().getConfiguration());

		// Only 1 and 3 count as landscape and 2 and 4 as portrait; any other value leaves
		// mbLandscape at its default of false.
		switch (rotation) {
		case 1:
		case 3:
			mbLandscape = true;
			break;

		case 2:
		case 4:
			mbLandscape = false;
			break;
		}

		if(mbAutoLockDisable)
			SettingsActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		
		try	{
			PackageManager pm = getPackageManager(); 
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0); 
			msVerInfo = pi.versionName;
		}

		catch (PackageManager.NameNotFoundException nnfe)	{
			nnfe.printStackTrace();
		}

		// Cuts the version name at the first "test", for example "2.1.0test3" becomes "2.1.0".
		int idx = msVerInfo.indexOf("test");
    	if (idx != -1)
    	{
    		msVerInfo = msVerInfo.substring(0, idx);
    	}

		// The preference screen is set before the layout; the layout must be in place before
		// ViewUI and onTouchEvent look up their views by id.
		setPreferenceScreen(createPreferenceHierarchy());

		setContentView(R.layout.setting_page);

		ViewUI();
		onTouchEvent();

		if(mYFDirection != null)
			mYFDirection.setOnPreferenceClickListener(this);
		if(mConnectedYF != null)
			mConnectedYF.setOnPreferenceClickListener(this);
		if(mSlideEffect != null)
			mSlideEffect.setOnPreferenceClickListener(this);
		if(mMultivison != null)
			mMultivison.setOnPreferenceClickListener(this);
		if(mViewerAutoUpdate != null)
			mViewerAutoUpdate.setOnPreferenceClickListener(this);
		if(mShowWidgetOnVideo != null)
			mShowWidgetOnVideo.setOnPreferenceClickListener(this);
		if(mDisableAutoLock != null)
			mDisableAutoLock.setOnPreferenceClickListener(this);
		if(mLanguage != null)
			mLanguage.setOnPreferenceClickListener(this);
		if(mSlideSort != null)
			mSlideSort.setOnPreferenceClickListener(this);
		if(mVersionInfo != null)
			mVersionInfo.setOnPreferenceClickListener(this);
		if(mViewerVersion != null)
			mViewerVersion.setOnPreferenceClickListener(this);
		if(mGmtOffset != null)
			mGmtOffset.setOnPreferenceClickListener(this);
		if(mSystemTimeSync != null)
			mSystemTimeSync.setOnPreferenceClickListener(this);

	}

	@Override
	protected void onDestroy() {
		// Releases the activity's claim on the shared socket; the thread itself is left running
		// for other screens.
		if (mSocketThread != null)
		{
			mSocketThread.setUsingSocketInActivity(false);
		}

		// Each preference's frame layout and then the whole window are recycled through
		// YouFrameUtils.recursiveRecycle before the activity is destroyed.
		if(mYFDirection !=null)
			YouFrameUtils.recursiveRecycle(mYFDirection.getPreferenceFrameLayout());
		if(mConnectedYF !=null)
			YouFrameUtils.recursiveRecycle(mConnectedYF.getPreferenceFrameLayout());
		if(mSlideEffect !=null)
			YouFrameUtils.recursiveRecycle(mSlideEffect .getPreferenceFrameLayout());
		if(mMultivison !=null)
			YouFrameUtils.recursiveRecycle(mMultivison .getPreferenceFrameLayout());
		if(mLanguage !=null)
			YouFrameUtils.recursiveRecycle(mLanguage .getPreferenceFrameLayout());
		if(mSlideSort !=null)
			YouFrameUtils.recursiveRecycle(mSlideSort .getPreferenceFrameLayout());
		if(mVersionInfo !=null)
			YouFrameUtils.recursiveRecycle(mVersionInfo .getPreferenceFrameLayout());
		if(mViewerVersion !=null)
			YouFrameUtils.recursiveRecycle(mViewerVersion .getPreferenceFrameLayout());
		if(mGmtOffset !=null)
			YouFrameUtils.recursiveRecycle(mGmtOffset .getPreferenceFrameLayout());
		if(mSystemTimeSync !=null)
			YouFrameUtils.recursiveRecycle(mSystemTimeSync .getPreferenceFrameLayout());

		YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		if (mSocketThread != null)
		{
			mSocketThread.setUsingSocketInActivity(false);
		}

		// From here on mSocketHandler ignores queued messages except the error popup (10).
		mStopThread = true;
		super.onPause();
	}
	@Override
	protected void onResume() {
		mStopThread = false;
		// Reattaches to the process-wide socket thread, which may have changed while another
		// screen was in front; a callback is created only the first time a thread exists.
		if (mSocketCB != null)
		{
			mSocketThread = SocketClientThread.getDefaultSocketThread();
			if (mSocketThread != null)
			{
				mSocketThread.setCallBack(mSocketCB);
			}
		}
		else
		{
			if (SocketClientThread.getDefaultSocketThread() != null)
			{
				mSocketCB = new SocketCallback();
				mSocketThread = SocketClientThread.getDefaultSocketThread();
				mSocketThread.setCallBack(mSocketCB);
			}
		}

		// Only when settings are still needed (first show, or after choosing another device) are
		// the viewer values blanked and requested again.
		if (mbNeedGetSettingInfo == true)
		{
			disableViewerSettingInfo();
			if (mSocketThread != null && (mSocketThread.getMajorVersion() > 1.63f || (mSocketThread.getMajorVersion() == 1.63f && mSocketThread.getMinorVersion() >= 1014)))
			{
				// If the socket is not ready yet, the request is sent later from
				// SocketCallback.onReady instead.
				mSocketReady = mSocketThread.getSocketReadyInitCheckingFinished();
				if (mSocketReady == true)
				{
					mSocketHandler.sendEmptyMessage(1);
				}
			}
		}
		
		super.onResume();
	}

	@Override
	public void onBackPressed() { 
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive the server info.
		returnData();
		super.onBackPressed();
		overridePendingTransition(R.anim.lefe_silde_in,
				mbLandscape ? R.anim.right_slide_out
						: R.anim.bottom_sile_out);

	}

	/**
	 * Hands the current server address and port back to the caller with RESULT_OK, including
	 * values changed by the selection screen or cleared after a socket error.
	 */
	public void returnData() {
		Intent intent = new Intent();  
		intent.putExtra("ServerIp", msIPAddress);
		intent.putExtra("ServerPort", mnPort);

		setResult(RESULT_OK, intent);
	}

	/**
	 * Same exit as the back key: result first, then finish, then the slide-out animation chosen by
	 * orientation.
	 */
	public void doFinish() {
		returnData();
		finish();
		overridePendingTransition(R.anim.lefe_silde_in,
				mbLandscape ? R.anim.right_slide_out
						: R.anim.bottom_sile_out);
	}

	/**
	 * Adds a touch listener to the back button that finishes the screen when a touch is released
	 * far enough along the bar. Event coordinates are relative to the button, and the threshold is
	 * twice the scaled button size: in portrait on a 1080-pixel-wide screen the size is 112, so a
	 * release at y of 224 or more finishes.
	 */
	public void onTouchEvent() {
		Button backBtn = (Button) findViewById(R.id.btn_back);

		backBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int deviceW = mnWidth;
				int nBtnWidth = getCurrentVlaue(112, deviceW);
				int nBtnHeight = (int) (nBtnWidth * 1.0f);

				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					float end_x = event.getX();
					float end_y = event.getY();
					if (mbLandscape) {
						if (end_x >= nBtnWidth * 2) {
							doFinish();
						}

					} else {
						if (end_y >= nBtnHeight * 2) {
							doFinish();
						}
					}

					break;
				default:
					break;
				}

				// Returning false leaves the event unconsumed, so the button's normal click
				// handling still runs.
				return false;
			}
		});

	}

	/**
	 * Handles the back button by its id and finishes through doFinish; other ids are ignored.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			doFinish();
		}
			break;
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The key identifies which row was clicked; the keys are set in createPreferenceHierarchy.
		String key = preference.getKey();
		// The direction row is display-only: it does nothing but still reports the click as
		// handled.
		if (key.equals("youframe_direction")) {
		} else if (key.equals("connected_youframe")) {
			// Forces a fresh settings request in onResume, since another device may be chosen on
			// the selection screen.
			mbNeedGetSettingInfo = true;
			Intent intent = new Intent(getBaseContext(), YouFrameSelectActivity.class);
			startActivityForResult(intent, 1794);
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in
					: R.anim.bottom_silde_in, R.anim.lefe_slide_out);
		} else if (key.equals("slide_effect")) {
			// Each list row passes its current value, a ListValueType equal to the getValueString
			// type for that setting, and a title; the request code picks the branch in
			// onActivityResult.
			if (mbNeedGetSettingInfo == false && mSocketThread != null && (mSocketThread.getMajorVersion() > 1.63f))
			{
				String Title = getString(R.string.settings) + " / "	+ getString(R.string.slide_effect);
				Intent intent = new Intent(getBaseContext(), SizeListActivity2.class);
				intent.putExtra("IntValue", mnSlideEffect);
				intent.putExtra("ListValueType", 10);
				intent.putExtra("Title", Title);

				startActivityForResult(intent, 1795);
				overridePendingTransition(mbLandscape ? R.anim.right_slide_in	: R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			}
		} else if (key.equals("multi_vision")) {
			// Multi vision is offered only when the socket thread reports that the viewer supports
			// it.
			if (mSocketThread != null && mSocketThread.isSupportMultiVisionDefaultValue() == true && mbNeedGetSettingInfo == false && mSocketThread != null)
			{
				String Title = getString(R.string.settings) + " / "	+ getString(R.string.multi_vision);
				Intent intent = new Intent(getBaseContext(), SizeListActivity2.class);
				intent.putExtra("IntValue", mnMultivison);
				intent.putExtra("ListValueType", 25);
				intent.putExtra("Title", Title);

				startActivityForResult(intent, 1800);
				overridePendingTransition(mbLandscape ? R.anim.right_slide_in	: R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			}
		} else if (key.equals("auto_update")) {
			// The local flag and checkbox are flipped first; the command is sent only when the
			// socket is also ready.
			if (mbNeedGetSettingInfo == false && mSocketThread != null && mSocketThread.getMajorVersion() > 1.9f)
			{
				mbViewerAutoUpdate = !mbViewerAutoUpdate;
				mViewerAutoUpdate.setCheckedEx(mbViewerAutoUpdate);
				if (mSocketThread != null && mSocketReady == true && mSocketThread.getMajorVersion() > 1.9f)
				{
					startSocketCheck();
					// The boolean is sent as 1 or 0, the same encoding updateSettingInfo reads
					// back from "auto_update".
					mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_SET_AUTO_UPDATE, (mbViewerAutoUpdate == true ? 1 : 0), null);
				}
			}
		} else if (key.equals("show_widget")) {
			if (mbNeedGetSettingInfo == false && mSocketThread != null && mSocketThread.getMajorVersion() > 1.63f)
			{
				mbShowWidget = !mbShowWidget;
				mShowWidgetOnVideo.setCheckedEx(mbShowWidget);
				if (mSocketThread != null && mSocketReady == true && mSocketThread.getMajorVersion() > 1.63f)
				{
					startSocketCheck();
					mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_SET_SHOW_WIDGET, (mbShowWidget == true ? 1 : 0), null);
				}
			}
		} else if (key.equals("gmt_offset")) {
			// Requires viewer version 1.96 with minor version 222 or later, or any major version
			// above 1.96.
			if (mbNeedGetSettingInfo == false && mSocketThread != null && mSocketThread.getMajorVersion() >= 1.96f && (mSocketThread.getMajorVersion() != 1.96f  || mSocketThread.getMinorVersion() >= 222))
			{
				String Title = getString(R.string.settings) + " / "	+ getString(R.string.time_zone);
				Intent intent = new Intent(getBaseContext(), SizeListActivity2.class);
				intent.putExtra("IntValue", mnGmtOffset);
				intent.putExtra("ListValueType", 24);
				intent.putExtra("Title", Title);

				startActivityForResult(intent, 1799);
				overridePendingTransition(mbLandscape ? R.anim.right_slide_in	: R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			}
		} else if (key.equals("system_time_sync")) {
			// Sync is offered only when settings are loaded, the viewer is new enough, and its
			// clock is known and off by more than a minute (offset neither -1 nor 0).
			if (!(mbNeedGetSettingInfo == true || mnSystemTimeOffset == -1 || mnSystemTimeOffset == 0 || mSocketThread == null || mSocketThread.getMajorVersion() < 1.96f || (mSocketThread.getMajorVersion() == 1.96f && mSocketThread.getMinorVersion() < 222)))
			{
				popUpSystemTimeSyncDlg();
			}
		} else if (key.equals("disable_auto_lock")) {
			// Auto-lock is an editor-side option: it is toggled, saved and applied to this window
			// without any socket traffic.
			mbAutoLockDisable = mbAutoLockDisable == false ? true : false;
			mDisableAutoLock.setCheckedEx(mbAutoLockDisable);
			applyAutoLock();

		} else if (key.equals("language")) {
			String Title = getString(R.string.settings) + " / "
					+ getString(R.string.language);
			Intent intent = new Intent(getBaseContext(),
					SizeListActivity2.class);
			intent.putExtra("IntValue", mnLanguageCode);
			intent.putExtra("ListValueType",
					12);
			intent.putExtra("Title", Title);

			// Language and slide sort are editor settings, so these rows work with or without a
			// connected viewer.
			startActivityForResult(intent, 1796);
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in
					: R.anim.bottom_silde_in, R.anim.lefe_slide_out);
		} else if (key.equals("slide_sort")) {
			String Title = getString(R.string.settings) + " / "
					+ getString(R.string.slide_sort);
			Intent intent = new Intent(getBaseContext(),
					SizeListActivity2.class);
			intent.putExtra("IntValue", mnSlideSort);
			intent.putExtra("ListValueType",
					23);
			intent.putExtra("Title", Title);

			startActivityForResult(intent, 1798);
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in
					: R.anim.bottom_silde_in, R.anim.lefe_slide_out);

		}
		else {
			// version_info and unknown keys are not handled
			return false;
		}

		return true;
	}

	/**
	 * Asks the user to confirm setting the viewer's clock; only the positive button does anything.
	 */
	public void popUpSystemTimeSyncDlg() {

		LinearLayout loTitleBar = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView) loTitleBar.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.system_time);
		LinearLayout lo = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
		TextView tvBody = (TextView) lo.findViewById(R.id.popup_title);
		if (tvBody != null)
			tvBody.setText(R.string.msg_system_time_sync);
		new AlertDialog.Builder(this).setCustomTitle(loTitleBar).setView(lo).setPositiveButton(
				getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The socket may have been released by an error while the dialog was open.
						if (mSocketThread == null)
							return;
						startSocketCheck();
						mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_SET_SYSTEM_TIME, null, null);
						// Once the sync command is queued the offset is treated as zero, so the
						// displayed time follows this device's clock, is drawn in the non-warning
						// color, and further sync clicks are ignored.
						mnSystemTimeOffset = 0;
						mSystemTimeSync.applyNewData(getViewerSystemTimeString());
					}
				}).setNegativeButton(getResources().getString(R.string.popup_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled results and results without data are ignored, so the current values stay
		// unchanged.
		if (resultCode == RESULT_OK && data != null) {

			switch (requestCode) {

			case 1796: {
				if (data != null) {
					// language codes are Windows LCIDs, 1033 = English
					int nCode = data.getIntExtra("nReturnValue",
							1033);
					// If the language changed, the locale is switched and every visible label is
					// rebuilt, because the widgets hold text fetched in the old language.
					if (nCode != mnLanguageCode) {
						mnLanguageCode = nCode;
						applyLanguage();

						((TextView) findViewById(R.id.textViewPlus_title1))
							.setText(R.string.settings);
						mPrefCatHardware.updateCategory(getString(R.string.hardware));
						mPrefCatEditor.updateCategory(getString(R.string.yf_editor));
						mYFDirection.applyNewData(getValueString(mnYfDirection, 9));
						mYFDirection.updateTitle(getString(R.string.yf_direction));
						mConnectedYF.updateTitle(getString(R.string.hardware_connect));
						mSlideEffect.applyNewData(getValueString(mnSlideEffect, 10));
						mSlideEffect.updateTitle(getString(R.string.slide_effect));
						mMultivison.applyNewData(getValueString(mnMultivison, 25));
						mMultivison.updateTitle(getString(R.string.multi_vision));
						mVideoVolume.updateTitle(getString(R.string.video_volume));
						mViewerAutoUpdate.updateTitle(getString(R.string.update_opt));
						mShowWidgetOnVideo.updateTitle(getString(R.string.widget_opt));
						mDisableAutoLock.updateTitle(getString(R.string.disable_auto_lock));
						mLanguage.applyNewData(getValueString(mnLanguageCode, 12));
						mLanguage.updateTitle(getString(R.string.language));
						if (mSlideSort != null)
						{
							mSlideSort.applyNewData(getValueString(mnSlideSort, 23));
							mSlideSort.updateTitle(getString(R.string.slide_sort));
						}
						if (mGmtOffset != null)
						{
							mGmtOffset.applyNewData(getValueString(mnGmtOffset, 24));
							mGmtOffset.updateTitle(getString(R.string.time_zone));
						}
						if (mSystemTimeSync != null)
						{
							mSystemTimeSync.applyNewData(getViewerSystemTimeString());
							mSystemTimeSync.updateTitle(getString(R.string.system_time));
						}
						mVersionInfo.updateTitle(getString(R.string.ver_info));
						mViewerVersion.updateTitle(getString(R.string.viewer_ver));
					}
				}
			}
				break;
			case 1794: {
				if (data != null) {
					// The address comes straight from the result; the port keeps its old value
					// when the extra is absent.
					msIPAddress = data.getStringExtra("ServerIp");
					mnPort = data.getIntExtra("ServerPort", mnPort);

					String title = "";
					// The device name is shown only when a socket thread exists; otherwise the row
					// is blanked.
					if (SocketClientThread.getDefaultSocketThread() != null)
					{
						SharedPreferences pref = null;
						pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
						title = pref.getString("LastDeviceID", "");
					}
					mConnectedYF.applyNewData(title);
				}
			}
				break;
			case 1795: {
				if (data != null) {
					int nCode = -1;
					// If the extra is missing, 4 is used, which getValueString type 10 shows as
					// the fade-out effect.
					nCode = data.getIntExtra("nReturnValue", 4);
					mnSlideEffect = nCode;
					if (mSlideEffect != null)
						mSlideEffect.applyNewData(getValueString(mnSlideEffect, 10));
					if (mSocketThread != null && mSocketReady == true && mSocketThread.getMajorVersion() > 1.63f)
					{
						startSocketCheck();
						mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_SET_SLIDE_EFFECT, mnSlideEffect, null);
					}
				}
			}
				break;
			case 1798: {
				if (data != null) {
					// Slide sort is stored locally only; nothing is sent to the viewer.
					mnSlideSort = data.getIntExtra("nReturnValue", 1);
					SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("SlideSort",  mnSlideSort);
					editor.commit();

					if (mSlideSort != null)
						mSlideSort.applyNewData(getValueString(mnSlideSort, 23));
				}
			}
				break;
			case 1799: {
				if (data != null) {
					int nCode = -1;
					nCode = data.getIntExtra("nReturnValue", 4);
					mnGmtOffset = nCode;
					if (mGmtOffset != null)
						mGmtOffset.applyNewData(getValueString(mnGmtOffset, 24));
					// The time display is rebuilt because the viewer time is formatted in the
					// chosen zone.
					if (mSystemTimeSync != null)
						mSystemTimeSync.applyNewData(getViewerSystemTimeString());
					// The version check matches the one in onPreferenceClick for the gmt_offset
					// row.
					if (mSocketThread != null && mSocketReady == true && (mSocketThread.getMajorVersion() > 1.96f || (mSocketThread.getMajorVersion() == 1.96f && mSocketThread.getMinorVersion() >= 222)))
					{
						startSocketCheck();
						mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_SET_TIME_ZONE, mnGmtOffset, null);
					}
				}
			}
				break;
			case 1800: {
				if (data != null) {
					int nCode = -1;
					nCode = data.getIntExtra("nReturnValue", 4);
					mnMultivison = nCode;
					if (mMultivison != null)
						mMultivison.applyNewData(getValueString(mnMultivison, 25));
					// The new value is sent only if the socket is ready; otherwise only the label
					// changes.
					if (mSocketThread != null && mSocketReady == true && mSocketThread.isSupportMultiVisionDefaultValue() == true)
					{
						startSocketCheck();
						mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_SET_MULTI_VISION, mnMultivison, null);
					}
				}
			}
			break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds two categories: the viewer ("hardware") rows, then the editor rows. Every row gets
	 * the orientation, width and density so it can size itself. Viewer fields still hold their
	 * "unknown" values here, so their labels start empty until message 9 fills them.
	 */
	private PreferenceScreen createPreferenceHierarchy() {
		PreferenceManager preferenceManager = getPreferenceManager();
		// Returning null leaves onCreate with no preference screen to set.
		if (preferenceManager == null) {
			return null;
		}
		PreferenceScreen preferenceScreen = preferenceManager
				.createPreferenceScreen(this);
		if (preferenceScreen == null) {
			return null;
		}

		SharedPreferences pref = null;
		String sValue = "";
		mPrefCatHardware = new SgPreferenceCategory(
				this, getString(R.string.hardware));
		preferenceScreen.addPreference(mPrefCatHardware);

		// The last device name is shown only when a socket thread already exists.
		if (SocketClientThread.getDefaultSocketThread()	!= null)
		{
			pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
			sValue = pref.getString("LastDeviceID", "");

		}
		mConnectedYF = new SgTextValuePreference2(this,
				getString(R.string.hardware_connect), sValue, true, mbLandscape, mnWidth, mfDensity);
		mConnectedYF.setKey("connected_youframe");
		mConnectedYF.setFontPreference(true);
		mPrefCatHardware.addPreference(mConnectedYF);

		sValue = getValueString(mnYfDirection,
				9);
		mYFDirection = new SgTextValuePreference2(this,
				getString(R.string.yf_direction), sValue, false, mbLandscape, mnWidth, mfDensity);
		mYFDirection.setKey("youframe_direction");
		mPrefCatHardware.addPreference(mYFDirection);

		sValue = getValueString(mnSlideEffect, 10);
		mSlideEffect = new SgTextValuePreference2(this,
				getString(R.string.slide_effect), sValue, true, mbLandscape, mnWidth, mfDensity);
		mSlideEffect.setKey("slide_effect");
		mPrefCatHardware.addPreference(mSlideEffect);

		sValue = getValueString(mnMultivison, 25);
		mMultivison = new SgTextValuePreference2(this, getString(R.string.multi_vision), sValue, true, mbLandscape, mnWidth, mfDensity);
		mMultivison.setKey("multi_vision");
		mPrefCatHardware.addPreference(mMultivison);

		sValue = getValueString(mnVideoVolume, 22);
		// The volume row starts at "0"; the real position arrives with message 9, which also
		// enables the seek bar.
		mVideoVolume = new SgVolumePreferenceNew(this, getString(R.string.video_volume), "0", mbLandscape, mnWidth, mfDensity);
		mVideoVolume.setNotifyHandler(m_SeekBarHandler);
		mVideoVolume.setKey("size");
		mPrefCatHardware.addPreference(mVideoVolume);

		mViewerAutoUpdate = new SgCheckPreference2(this, getString(R.string.update_opt), mbShowWidget, mbLandscape, mnWidth, mfDensity);
		mViewerAutoUpdate.setKey("auto_update");
		mPrefCatHardware.addPreference(mViewerAutoUpdate);

		mShowWidgetOnVideo = new SgCheckPreference2(this, getString(R.string.widget_opt), mbShowWidget, mbLandscape, mnWidth, mfDensity);
		mShowWidgetOnVideo.setKey("show_widget");
		mPrefCatHardware.addPreference(mShowWidgetOnVideo);

		sValue = getValueString(mnGmtOffset, 24);
		mGmtOffset = new SgTextValuePreference2(this,
				getString(R.string.time_zone), sValue, true, mbLandscape, mnWidth, mfDensity);
		mGmtOffset.setKey("gmt_offset");
		mPrefCatHardware.addPreference(mGmtOffset);

		// mSystemTimeSync is still null here; getViewerSystemTimeString is safe only because
		// mnSystemTimeOffset is still -1, which skips the branch that touches the widget.
		sValue = getViewerSystemTimeString();
		mSystemTimeSync = new SgTextValuePreference2(this,
				getString(R.string.system_time), sValue, true, mbLandscape, mnWidth, mfDensity);
		mSystemTimeSync.setKey("system_time_sync");
		mPrefCatHardware.addPreference(mSystemTimeSync);

		sValue = "";
		mViewerVersion = new SgTextValuePreference2(this,
				getString(R.string.viewer_ver), sValue, false, mbLandscape, mnWidth, mfDensity);
		mViewerVersion.setKey("viewer_version");
		mPrefCatHardware.addPreference(mViewerVersion);

		mPrefCatEditor = new SgPreferenceCategory(
				this, getString(R.string.yf_editor));
		preferenceScreen.addPreference(mPrefCatEditor);

		mDisableAutoLock = new SgCheckPreference2(this, getString(R.string.disable_auto_lock), mbAutoLockDisable, mbLandscape, mnWidth, mfDensity);
		mDisableAutoLock.setKey("disable_auto_lock");
		mPrefCatEditor.addPreference(mDisableAutoLock);

		sValue = getValueString(mnLanguageCode, 12);
		mLanguage = new SgTextValuePreference2(this,
				getString(R.string.language), sValue, true, mbLandscape, mnWidth, mfDensity);
		mLanguage.setKey("language");
		mPrefCatEditor.addPreference(mLanguage);

		sValue = getValueString(mnSlideSort, 23);
		mSlideSort = new SgTextValuePreference2(this,
				getString(R.string.slide_sort), sValue, true, mbLandscape, mnWidth, mfDensity);
		mSlideSort.setKey("slide_sort");
		mPrefCatEditor.addPreference(mSlideSort);

		sValue = msVerInfo;
		mVersionInfo = new SgTextValuePreference2(this,
				getString(R.string.ver_info), sValue, false, mbLandscape, mnWidth, mfDensity);
		mVersionInfo.setKey("version_info");
		mPrefCatEditor.addPreference(mVersionInfo);

		return preferenceScreen;
	}

	/**
	 * Sizes the side bar, top bar, title bar and list padding from the scaled button size. Each
	 * size is a fixed multiple of nBtnWidth, for example nTextMgnT = 112 × 0.5625 = 63 when the
	 * button is 112 pixels wide.
	 */
	public void ViewUI() {
		int deviceW = mnWidth;
		int nBtnWidth = 0;
		int nBtnHeight = 0;
		int nSpacing = 0;
		int nValueTextW = getCurrentVlaue(267, deviceW);

		int nIconSize = 0;

		int nTextMgnL = 0;
		int nTextMgnT = 0;

		int nTopBar = 0;
		int nTopBarMgnT = 0;
		int nListMgnT = 0;

		if (mbLandscape == true) {
			nBtnWidth = getCurrentVlaue(112, deviceW);
			nBtnHeight = (int) (nBtnWidth * 1.0f);
			nIconSize = (int) (nBtnWidth * 0.71428573f);
			nTextMgnL = getCurrentVlaue(
					54, deviceW);
			nTextMgnT = (int) (nBtnWidth * 0.5625f);
			nTopBar = (int) (nBtnWidth * 0.44642857f);
			nTopBarMgnT = (int) (nBtnWidth * 1.5357143f);
			nSpacing = (int) (nBtnWidth * 0.95535713f);
			nListMgnT = (int) (nBtnWidth * 0.17857143f);
		}
		else {
			nBtnWidth = getCurrentVlaue(112, deviceW);
			nBtnHeight = (int) (nBtnWidth * 1.0f);
			nIconSize = (int) (nBtnWidth * 0.71428573f);
			nTextMgnL = getCurrentVlaue(
					54, deviceW);
			nTextMgnT = (int) (nBtnWidth * 0.5625f);
			nTopBar = (int) (nBtnWidth * 0.44642857f);
			nTopBarMgnT = (int) (nBtnWidth * 1.5357143f);
			nSpacing = (int) (nBtnWidth * 0.95535713f);
			nListMgnT = (int) (nBtnWidth * 0.17857143f);
			}

		FrameLayout fLayout = (FrameLayout) findViewById(R.id.silde_side_bar);
		FrameLayout.LayoutParams floPrmsSideBar = (FrameLayout.LayoutParams) fLayout
				.getLayoutParams();
		// The side bar runs down the side in landscape, so only its width is set; in portrait it
		// runs across, so only its height is set.
		if (mbLandscape == true)
			floPrmsSideBar.width = nBtnWidth;
		else
			floPrmsSideBar.height = nBtnHeight;
		fLayout.setLayoutParams(floPrmsSideBar);

		FrameLayout flo_top_bar = (FrameLayout) findViewById(R.id.lo_top_bar_pd);
		flo_top_bar.setPadding(0, 0, 0, 0);

		FrameLayout fLayoutTopBar = (FrameLayout) findViewById(R.id.lo_top_bar_bg);
		FrameLayout.LayoutParams floPrms_TopBar = (FrameLayout.LayoutParams) fLayoutTopBar
				.getLayoutParams();
		floPrms_TopBar.height = nTopBarMgnT;
		fLayoutTopBar.setLayoutParams(floPrms_TopBar);

		FrameLayout fLayoutTitleBar = (FrameLayout) findViewById(R.id.lo_title_bar_pd);
		fLayoutTitleBar.setPadding(nTextMgnL, nTextMgnT, 0, 0);
		FrameLayout fLayout_NumberBar = (FrameLayout) findViewById(R.id.lo_title_bar_bg);
		FrameLayout.LayoutParams floPrmsNumberBar = (FrameLayout.LayoutParams) fLayout_NumberBar
				.getLayoutParams();
		floPrmsNumberBar.height = nTopBar;
		fLayout_NumberBar.setLayoutParams(floPrmsNumberBar);

		FrameLayout flo_list_body_pd = (FrameLayout) findViewById(R.id.flo_list_body_pd);
		// The list starts below the top bar plus a small gap so the first row is not hidden under
		// it.
		int nTopMargin = nTopBarMgnT +nListMgnT;
		flo_list_body_pd.setPadding(0, nTopMargin, 0, 0);

		TextView tv = (TextView) findViewById(R.id.textViewPlus_title1);
		// setTextSize(float) takes scaled pixels, so the pixel height is divided by density; for
		// example 172 × 0.235 / 3.0 gives about 13.5.
		tv.setTextSize((float) ((nTopBarMgnT * 0.235) /mfDensity));
		tv.setText(R.string.settings);
		}

	// Scales a size from the 1920 (landscape) / 1080 (portrait) wide layout to the device width
	public int getCurrentVlaue(int value, int deviceW) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 112 on a 2560-wide landscape
		// screen is 112 × 2560 / 1920 = 149.33, giving 149.
		int nValue = 0;
		if (mbLandscape == true)
		{
			nValue = (int) ((((float) value
					* deviceW / 1920.0f) + 0.5f));
		}
		else
		{
			nValue = (int) ((((float) value
					* deviceW / 1080.0f) + 0.5f));
		}
		return nValue;
	}

	/**
	 * Maps a stored setting to its display text, with the type picking the setting: 9 direction,
	 * 10 slide effect, 25 multi vision, 12 language, 23 slide sort, 22 volume, 24 time zone.
	 * Values with no match, such as -1, give an empty string, except for type 12, which falls back
	 * to English.
	 */
	protected String getValueString(int value, int type)
	{
		String sResult = "";
		if (type == 9)
		{
			switch (value)
			{
			// 0 and 2 both show as portrait, and 1 and 3 both show as landscape.
			case 0:
				sResult = getString(R.string.portrait);
				break;
			case 1:
				sResult = getString(R.string.landscape);
				break;
				
			case 2:
				sResult = getString(R.string.portrait);
				break;
			case 3:
				sResult = getString(R.string.landscape);
				break;
			}
		}
		else if (type == 10)
		{
			if (value == 7)	{
				sResult = getString(R.string.no_effect);
			}
			else if (value == 0) {
				sResult = getString(R.string.slide_to_left);
			}
			else if (value == 1) {
				sResult = getString(R.string.slide_to_right);
			}
			else if (value == 2) {
				sResult = getString(R.string.slide_to_top);
			}
			else if (value == 3) {
				sResult = getString(R.string.slide_to_bottom);
			}
			else if (value == 4) {
				sResult = getString(R.string.slide_fade_out);
			}
			else if (value == 5) {
				sResult = getString(R.string.slide_random);
			}
			else if (value == 6) {
				sResult = getString(R.string.slide_fade_out_no_resize);
			}
		}
		else if (type == 25)
		{
			if (value == 0)	{
				sResult = getString(R.string.not_use);
			}
			else if (value == 1) {
				sResult = getString(R.string.master);
			}
			else if (value == 2) {
				sResult = getString(R.string.slave);
			}
		}
		else if (type == 12)
		{
			// Windows LCIDs; anything else is shown as English
			if (value == 1042) {
					sResult = getString(R.string.korean);
				}
			else if (value == 2052) {
				sResult = getString(R.string.chinese);
			}
			else if (value == 1041) {
				sResult = getString(R.string.japanese);
			}
			else if (value == 1054) {
				sResult = getString(R.string.thai);
			}
			else if (value == 1034) {
				sResult = getString(R.string.spanish);
			}
			else
				sResult = getString(R.string.english);

		}
		else if (type == 23)
		{
			if (value == 0)	{
				sResult = getString(R.string.group);
			}
			else if (value == 1) {
				sResult = getString(R.string.tag);
			}
		}
		else if (type == 22)
		{
			sResult = Integer.toString(value);
		}
		else if (type == 24)
		{
			// The bounds check keeps -1 and out-of-range indexes from reaching the table, giving
			// an empty label.
			if (0 <= value && value < YouFrameDefine.mTimeZoneID.length)
			{
				sResult = YouFrameDefine.mTimeZoneDisplayName[value];
			}
		}
		return sResult;
	}
	
	/**
	 * Returns the viewer's current date and time, formatted in its time zone, or "" when the clock
	 * offset or the zone is still unknown. It also colors the value: red when the clocks differ by
	 * more than a minute, blue when they agree.
	 */
	protected String getViewerSystemTimeString() {
		String sTime = "";
		if (mnSystemTimeOffset != -1 
			&& 0 <= mnGmtOffset && mnGmtOffset < YouFrameDefine.mTimeZoneID.length) {
			mSystemTimeSync.setValueTextColor(mnSystemTimeOffset != 0 ? 0xFFFF0000 : 0xFF0A74B9);
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone(YouFrameDefine.mTimeZoneID[mnGmtOffset]));
			// The viewer time is rebuilt as this device's current time plus the measured offset,
			// so it keeps advancing each time the label is refreshed.
			cal.setTimeInMillis(System.currentTimeMillis() + mnSystemTimeOffset);

			DateFormat dateformat = DateFormat.getDateInstance(DateFormat.MEDIUM);
			dateformat.setTimeZone(TimeZone.getTimeZone(YouFrameDefine.mTimeZoneID[mnGmtOffset]));
			DateFormat timeformat = DateFormat.getTimeInstance(DateFormat.SHORT);
			timeformat.setTimeZone(TimeZone.getTimeZone(YouFrameDefine.mTimeZoneID[mnGmtOffset]));

			sTime = dateformat.format(cal.getTime()) + "  " + timeformat.format(cal.getTime());
		}
		return sTime;
	}

	/**
	 * Stores the auto-lock choice and applies it to the window at once; onCreate applies the same
	 * flag from preferences on the next launch.
	 */
	protected void applyAutoLock() {
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean("DisableAutoLock", mbAutoLockDisable);
		editor.commit();

		if (mbAutoLockDisable)
			SettingsActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			SettingsActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Stores the code and switches the base context's locale, so later getString calls in this
	 * activity return the new language.
	 */
	protected void applyLanguage() {
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putInt("LanguageCode", mnLanguageCode);
		editor.commit();

		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), mnLanguageCode);
	}

	/**
	 * Marks the socket as used by this activity and starts or extends a one-second idle timer. The
	 * first call posts message 199. Later calls before it fires only clear mbNoMoreSocketUsing, so
	 * stopSocketCheck waits another second instead of releasing. Must only be called while
	 * mSocketThread is non-null.
	 */
	private void startSocketCheck() 
	{
		synchronized(this)
		{
			mSocketThread.setUsingSocketInActivity(true);
			if (mbCheckingSocketUsing == false)
			{
				mbCheckingSocketUsing = true;
				mbNoMoreSocketUsing = true;
				mSocketHandler.sendEmptyMessageDelayed(199, 1000);
			}
			else
			{
				mbNoMoreSocketUsing = false;
			}
		}
	}

	/**
	 * Runs when message 199 fires. If no command came during the last second, the socket is
	 * released; otherwise the flag is re-armed and another check is posted. For example, commands
	 * at 0 s and 0.5 s cause checks at 1 s (extend) and 2 s (release).
	 */
	private void stopSocketCheck() 
	{
		if (mStopThread == false)
		{
			synchronized(this)
			{
				if (mbNoMoreSocketUsing == true)
				{
					mbCheckingSocketUsing = false;
					mbNoMoreSocketUsing = false;
					if (mSocketThread != null)
					{
						mSocketThread.setUsingSocketInActivity(false);
					}

				}
				else
				{
					mbNoMoreSocketUsing = true;
					mSocketHandler.sendEmptyMessageDelayed(199, 1000);
				}
			}
		}
	}

	/**
	 * Runs socket results on the thread that created the activity so widgets can be touched.
	 * Message 1 requests settings, 9 shows received values, 10 shows the connection error dialog,
	 * and 199 runs the idle check.
	 */
	private Handler mSocketHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			if (mStopThread != true || msg.what == 10)
			{
				if(msg.what == 1) 
				{
					if (mSocketThread != null && mbNeedGetSettingInfo == true)
					{
						mSocketThread.setUsingSocketInActivity(true);
						// Older viewers cannot send the full settings, so only the volume is
						// queried; 65535 is passed as the value in that query.
						if (mSocketThread.getMajorVersion() > 1.63f)
						{
							mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_SETTING_INFO, null, null);
						}
						else
						{
							mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_VIDEO_VOLUME, 65535, null);
						}
					}
				}
				else if (msg.what == 9) 
				{
					// The reply has arrived, so the activity releases its claim on the socket
					// before refreshing the widgets.
					if (mSocketThread != null)
					{
						mSocketThread.setUsingSocketInActivity(false);
					}
					// Widgets are filled only if a reply actually cleared the "need settings"
					// flag; a null settings string leaves them blank.
					if (mbNeedGetSettingInfo != true)
					{
						if (mVideoVolume != null)
						{
							mVideoVolume.setSeekEnable(true);
						}
						if (mVideoVolume != null)
							mVideoVolume.setSeekbarPos(mnVideoVolume);
						if (mYFDirection != null)
							mYFDirection.applyNewData(getValueString(mnYfDirection, 9));
						if (mSlideEffect != null)
							mSlideEffect.applyNewData(getValueString(mnSlideEffect, 10));
						if (mMultivison != null)
							mMultivison.applyNewData(getValueString(mnMultivison, 25));
						if (mViewerAutoUpdate != null && mSocketThread != null && mSocketThread.getMajorVersion() > 1.9f)
						{
							mViewerAutoUpdate.setCheckedEx(mbViewerAutoUpdate);
						}
						if (mShowWidgetOnVideo != null)
							mShowWidgetOnVideo.setCheckedEx(mbShowWidget);

						if (mGmtOffset != null)
							mGmtOffset.applyNewData(getValueString(mnGmtOffset, 24));
						if (mSystemTimeSync != null)
							mSystemTimeSync.applyNewData(getViewerSystemTimeString());

						if (mViewerVersion != null && mSocketThread != null)
						{
							// Formats the viewer version as major with two decimals and minor as
							// four digits, for example 1.96 and 222 become "1.96.0222".
							String sVerInfo = String.format("%3.02f.%04d", mSocketThread.getMajorVersion(), mSocketThread.getMinorVersion());
							mViewerVersion.applyNewData(sVerInfo);
						}
					}
				}
				else if (msg.what == 10) 
				{
					popNetworkConnectDlg();
				}
				else if (msg.what == 199) {
					stopSocketCheck();
				}
			}
		}
	};

	/**
	 * Socket events for this screen; it sets fields and then posts to mSocketHandler rather than
	 * touching widgets itself.
	 */
	private class SocketCallback implements SocketClientThread.CallBack 
	{
		@Override
		public void onPopupNotify(int nType) 
		{
		}
		@Override
		public void onReady() 
		{
			// The ready state is also published on SocketClientThread, and the server address the
			// thread actually used is saved for the next launch.
			mSocketReady = true;
			SocketClientThread.setSocketReady(mSocketReady);

			msIPAddress = mSocketThread.getServerIpAddress();
			mnPort = mSocketThread.getServerPort();
			saveServerInfo();

			// Requests settings as soon as the connection is ready, without the version check used
			// in onResume.
			mSocketHandler.sendEmptyMessage(1);
		}
		
		@Override
		public void onUploadProgress(int nCount, int nTotCount) 
		{
		}

		@Override
		public void onDownloadProgress(int nCount, int nTotCount) 
		{
		}
		@Override
		public void onTransmissionComplete() 
		{				
		}
		@Override
		public void onAllTransmissionComplete() 
		{
		}
		
		@Override
		public boolean onReturnValue(int nCommnd, Object objReturn) 
		{
			if (nCommnd == CommandType.COMMAND_RESPONSE_VIDEO_VOLUME)
			{
				// Older viewers reply with only the volume, and that alone counts as having the
				// settings.
				mbNeedGetSettingInfo = false;
				mnVideoVolume = (Integer)objReturn;
				mSocketHandler.sendEmptyMessage(9);
			}
			else if (nCommnd == CommandType.COMMAND_RESPONSE_SETTING_INFO)
			{
				updateSettingInfo((String)objReturn);
				mSocketHandler.sendEmptyMessage(9);
			}
			return true;
		}
		@Override
		public void onErrorOccur(int nErrorCode) 
		{
			DebugLog.log("onErrorOccur [" + nErrorCode + "]");

			// On any socket error the shared thread is stopped, the saved server is cleared, and
			// the user is asked to reconnect or pick a device.
			releaseSocketThread();
			msIPAddress = "";
			mnPort = 0;
			saveServerInfo();
			mSocketHandler.sendEmptyMessage(10);

		}
	}

	/**
	 * Stops the process-wide socket thread and clears both its static reference and its ready
	 * state, so other screens see no connection.
	 */
	private void releaseSocketThread()
	{
		mSocketThread = SocketClientThread.getDefaultSocketThread();
		if (mSocketThread != null)
		{
			mSocketThread.TerminateThread();
		}
		mSocketThread = null;
		mSocketCB = null;
		mSocketReady = false;
		SocketClientThread.setDefaultSocketThread(null);
		SocketClientThread.setSocketReady(mSocketReady);
	}

	private void saveServerInfo()
	{
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("ServerIp", msIPAddress);
		editor.putInt("ServerPort", mnPort);
		editor.commit();
	}

	/**
	 * Disables the volume seek bar and resets every viewer value to its unknown state (-1, false
	 * or empty), so each row shows a blank label or an unchecked box until new settings arrive.
	 */
	private void disableViewerSettingInfo() {
		if (mVideoVolume != null)
		{
			mVideoVolume.setSeekEnable(false);
		}
		if (mYFDirection != null) {
			mnYfDirection = -1;
			mYFDirection.applyNewData(getValueString(mnYfDirection, 9));
		}

		if (mSlideEffect != null)
		{
			mnSlideEffect = -1;
			mSlideEffect.applyNewData(getValueString(mnSlideEffect, 10));
		}

		if (mMultivison != null)
		{
			mnMultivison = -1;
			mMultivison.applyNewData(getValueString(mnMultivison, 25));
		}

		if (mViewerAutoUpdate != null)
		{
			mbViewerAutoUpdate = false;
			mViewerAutoUpdate.setCheckedEx(mbViewerAutoUpdate);
		}

		if (mShowWidgetOnVideo != null)
		{
			mbShowWidget = false;
			mShowWidgetOnVideo.setCheckedEx(mbShowWidget);
		}

		if (mGmtOffset != null)
		{
			mnGmtOffset = -1;
			mGmtOffset.applyNewData(getValueString(mnGmtOffset, 24));
		}

		if (mSystemTimeSync != null)
		{
			mnSystemTimeOffset = -1;
			mSystemTimeSync.applyNewData(getViewerSystemTimeString());
		}

		if (mViewerVersion != null)
		{
			mViewerVersion.applyNewData("");
		}
	}

	/**
	 * Parses the tagged settings reply, updating only the fields whose tag is present; a missing
	 * tag keeps the previous value.
	 */
	private void updateSettingInfo(String sInfo)
	{
		if (sInfo != null)
		{
			mbNeedGetSettingInfo = false;
			String sValue = null;
			sValue = getStringValue(sInfo, "orientation");
			if (sValue != null)
			{
				// Viewers older than 1.65 always get direction 1, which is shown as landscape.
				if (mSocketThread != null && mSocketThread.getMajorVersion() >= 1.65f)
				{
					mnYfDirection = YouFrameUtils.getSafeInteger(sValue);
				}
				else
				{
					mnYfDirection = 1;
				}
			}
			sValue = getStringValue(sInfo, "slide_effect");
			if (sValue != null)
			{
				mnSlideEffect = YouFrameUtils.getSafeInteger(sValue);
			}
			sValue = getStringValue(sInfo, "gmt_offset");
			if (sValue != null)
			{
				mnGmtOffset = YouFrameUtils.getSafeInteger(sValue);
			}
			sValue = getStringValue(sInfo, "system_time");
			if (sValue != null)
			{
				long llTime = System.currentTimeMillis();
				long llEditTime = YouFrameUtils.getSafeLong(sValue);
				// Differences of a minute or less count as in sync. For example, a viewer clock
				// 90,000 ms ahead is stored as 90,000, while 30,000 ms ahead is stored as 0.
				if (Math.abs(llEditTime - llTime) > 60 * 1000)
				{
					mnSystemTimeOffset = llEditTime - llTime;
				}
				else
				{
					mnSystemTimeOffset = 0;
				}
			}
			sValue = getStringValue(sInfo, "video_volume");
			if (sValue != null)
			{
				mnVideoVolume = YouFrameUtils.getSafeInteger(sValue);
			}
			sValue = getStringValue(sInfo, "show_widget");
			if (sValue != null)
			{
				mbShowWidget = sValue.equals("1") == true ? true : false;
			}
			sValue = getStringValue(sInfo, "auto_update");
			if (sValue != null)
			{
				mbViewerAutoUpdate = sValue.equals("1") == true ? true : false;
			}
			sValue = getStringValue(sInfo, "multi_vision");
			if (sValue != null)
			{
				mnMultivison = YouFrameUtils.getSafeInteger(sValue);
			}
		}
	}

	/**
	 * Returns the text between the first "<tag>" and the first "</tag>", or null if either is
	 * absent. For "<slide_effect>4</slide_effect>" the tag has 12 characters, so the text starts
	 * at 0 + 12 + 2 = 14 and ends at 15, giving "4".
	 */
	private String getStringValue(String sInfo, String sTagName)
	{
		String sValue = null;
		if (sInfo != null)
		{
			int nIdx = sInfo.indexOf("<" + sTagName + ">");
			if (nIdx != -1)
			{
				int nEnd = sInfo.indexOf("</" + sTagName + ">");
				if (nEnd != -1)
				{
					sValue = sInfo.substring(nIdx + sTagName.length() + 2, nEnd);
				}
			}
		}
		return sValue;
	}

	/**
	 * Offers two ways out after a socket error: OK blanks the device name and all viewer values,
	 * and the other button opens the device selection screen under the same request code as the
	 * connected-device row.
	 */
	public void popNetworkConnectDlg() 
	{

		LinearLayout loTitleBar = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView) loTitleBar.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.popup_yf_connection);
		LinearLayout lo = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
		TextView tvBody = (TextView) lo.findViewById(R.id.popup_title);
		if (tvBody != null)
			tvBody.setText(R.string.popup_wifi_text);
		new AlertDialog.Builder(this).setCustomTitle(loTitleBar).setView(lo).setPositiveButton(
				getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (mConnectedYF != null) {
							mConnectedYF.applyNewData("");
						}
						disableViewerSettingInfo();
					}
				}).setNegativeButton(getResources().getString(R.string.popup_sel_youframe),
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						Intent intent = new Intent(getBaseContext(), YouFrameSelectActivity.class);
						startActivityForResult(intent, 1794);
						overridePendingTransition(mbLandscape ? R.anim.right_slide_in
								: R.anim.bottom_silde_in, R.anim.lefe_slide_out);
					}
				}).show();
	}

}
