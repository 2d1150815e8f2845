/*
 * Remote control screen for a frame device's video player. A preference list picks the video
 * source, continuous playback and the playing folder, and the buttons below send playback and
 * volume commands. Every device request goes through one shared socket thread and one wait-mode
 * slot: an action sets mnSocketWaitMode, startSocketThread either finds a ready connection and
 * posts message 1 at once or creates the thread and leaves onReady to post it, doPendingSocketJob
 * sends the matching request, and the callback turns a matching response into message 9 for
 * doCompleteSocketJob. While the screen is resumed, a timer polls playback status once a second,
 * but only when no request is outstanding; a user action that arrives during a poll is parked in
 * mnSocketWaitModePending and sent after the poll completes. After each status response,
 * VideoStatus.xml under the storage path is read, and a busy overlay driven by m_BusyUiHandler
 * covers each request until it is answered.
 */
package com.jallabex.youframeeditor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.SgCheckPreference;
import com.jallabex.youframeeditor.controls.SgPreferenceCategory;
import com.jallabex.youframeeditor.controls.SgRadioPreference;
import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.TemplatePlayListItemData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.parser.VideoFolderListParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameDefine;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Handles clicks on its own preferences; the View click and shared-preference callbacks are empty,
 * and button taps are dispatched by mOnClick.
 */
public class VideoManagementActivity extends PreferenceActivity
	implements
		View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener
{
	/**
	 * Source values sent with the source request; SRC_HDMI_IN is offered and accepted only when
	 * the saved device type is 1.
	 */
	final static public int SRC_VIDEO = 0;
	final static public int SRC_HDMI_IN = 1;

	// user setting
	private int mPageType = 0;
	private SgCheckPreference mContiuiusPlay;
	private SgRadioPreference mVideoFolder;
	ArrayList<SgRadioPreference> marVideoFolders = null;
	private SgRadioPreference mExtnMemory;
	private SgRadioPreference mHdmiIn;
	/**
	 * 1 means continuous play and 0 means stop; read from the socket thread when the screen is
	 * built and flipped on each click of the check box.
	 */
	private int mnVideoContinuous;
	private TemplatePlayListItemData mTemplatePlayListItemData;
	private String msdCardPath;
	// applied setting
	private boolean mbAutoLockDisable = true;
	/**
	 * Device type read from preferences; only type 1 gets the HDMI choice and acts on source
	 * clicks.
	 */
	private int mnYouFrameType = 0;
	/**
	 * True between onPause and onResume; mSocketHandler then drops every message except the
	 * network-error message 10.
	 */
	private boolean mStopThread = false;
	// socket communication
	private SocketClientThread mSocketThread = null;
	private SocketCallback mSocketCB = null;
	private boolean mSocketReady = false;
	private String msIPAddress = "";
	private int mnPort = 0;
	/**
	 * Returned to the caller by returnData; set when the user leaves from the network error dialog
	 * or the selection screen reports it.
	 */
	private boolean mbNetErrorClose = false;
	/**
	 * Which device request is outstanding, as one of the SOCK_WAIT_ modes, or 0 when idle; a
	 * status poll starts only at 0, and onReturnValue accepts only a response that fits this mode.
	 */
	private int mnSocketWaitMode = 0;
	/**
	 * A single deferred user request held while a status poll is outstanding; a second action
	 * during the same poll overwrites the first.
	 */
	private int mnSocketWaitModePending = 0;
	/**
	 * Folder number sent with the change-folder request; taken from the selected item's index when
	 * the list is built and from the clicked key afterwards.
	 */
	private int mnSelectedFolder = 0;
	/**
	 * Result of the last change-folder response; 0 makes doCompleteSocketJob show the failure
	 * popup.
	 */
	private int mnChangeResponse = 0;
	// UI Control
	private Button mBtnPrev;
	private Button mBtnPlay;
	private Button mBtnPause;
	private Button mBtnNext;
	private Button mBtnVolDown;
	private Button mBtnVolUp;
	private Button mBtnMute;
	private Button mBtnUnmute;
	private TextView mtxtVidTitle;
	private TextView mtxtVidTime;
	/**
	 * Overlay shown by message 1 of m_BusyUiHandler; null while none is shown.
	 */
	private TransparentProgressDlg mBusyUiDlg;
	// Video Status
	private int mnVideoStatus = 0; // 0 : No Video, 1 : Video Playing, 2 : Video Paused
	private String mVideoTitle = "";
	private int mnVideoCurTime = 0;
	private int mnVideoTotalTime = 0; 
	private int mnVideoVolume = 0;
	private boolean mbVideoMuted = false;
	/**
	 * Copies taken by parseVideoStatus before each read, so doCompleteSocketJob redraws only the
	 * views whose values changed.
	 */
	private int mnVideoStatusPrev = 0;
	private boolean mbVideoMutedPrev = false;
	private String mVideoTitlePrev = "";
	private int mnVideoCurTimePrev = 0;
	private int mnVideoTotalTimePrev = 0; 
	private int mnVideoSrc = SRC_VIDEO;
	// Video Control 
	private static final int CMD_PLAY_PAUSE = 0;
	private static final int CMD_PREV = 1;
	private static final int CMD_NEXT = 2;
	private static final int CMD_VOL_UP = 3;
	private static final int CMD_VOL_DOWN = 4;
	private static final int CMD_MUTE = 5;
	/**
	 * Sent by the periodic status poll in place of a user command.
	 */
	private static final int CMD_STATUS = 0xffff; 
 	private int mnLastVideoCmd = CMD_STATUS;
	/**
	 * Values of vid_status as read from VideoStatus.xml into mnVideoStatus.
	 */
	private static final int STATUS_NO_VIDEO = 0;
	private static final int STATUS_VIDEO_PLAYING = 1;
	private static final int STATUS_VIDEO_PAUSED = 2;
	// Video Status Check
	private Handler mVideoTimeCheckHandler = null;
	private VideoTimeCheckTask mVideoTimeCheckTask = null;
	private VideoTimeCheckRunnable mVideoTimeCheckRunnable = null;
	private Timer mVideoTimeCheckTimer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Get Data from Intent
		final Intent intent = this.getIntent();
		// PageType decides whether playlist folder data is read here and whether folder clicks are
		// acted on.
		mPageType = intent.getIntExtra("PageType", 0);
		final Bundle bdl = intent.getExtras();
		if (mPageType == YouFrameDefine.PG_PL_MGMT_PL_SELECT_VIDEO)
			mTemplatePlayListItemData = bdl.getParcelable("PlaylistFolderData");
		// Base directory for both VideoFolderList.xml and VideoStatus.xml.
		msdCardPath = SlideTagManager.getInstance().getStoragePath();
		
		// ** Load saved server information, app configurations, LayoutDirection **
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
		msIPAddress = pref.getString("ServerIp", "");
		mnPort = pref.getInt("ServerPort", 0);
		// Runs before the preference screen is built, so createPreferenceHierarchy can ask the
		// shared socket thread for the current source, continuous flag and version; an existing
		// shared thread is reused.
		startSocketThread();
		mnYouFrameType = pref.getInt("LastDeviceType", 0);
		mbAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		int nLanguage = pref.getInt("LanguageCode", 0);
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), nLanguage);

		if (mbAutoLockDisable)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Must come after mnYouFrameType is read, because that type decides whether the HDMI
		// choice is added.
		setPreferenceScreen(createPreferenceHierarchy());
		
		setContentView(R.layout.video_mgmt);
		
		final TextView loTitle = (TextView) findViewById(R.id.lo_title);
		loTitle.setText(R.string.video_mgmt);
		
		// Video BGM Select Event Assign
		if (mExtnMemory != null)
			mExtnMemory.setOnPreferenceClickListener(this);
		// Any of these may be null: HDMI exists only for device type 1, continuous play only from
		// version 1.51, and either the folder list or the single root entry depending on the XML.
		if (mHdmiIn != null)
			mHdmiIn.setOnPreferenceClickListener(this);
		if (mVideoFolder != null)
			mVideoFolder.setOnPreferenceClickListener(this);
		if (mContiuiusPlay != null)
			mContiuiusPlay.setOnPreferenceClickListener(this);
		if (marVideoFolders != null)
		{
			for (int i = 0; i < marVideoFolders.size(); i++)
			{
				final SgRadioPreference checkPref = marVideoFolders.get(i);
				if (checkPref == null)
					continue;
				
				checkPref.setOnPreferenceClickListener(this);
			}
		}

		// Video Control Button Assign
		mBtnPrev = (Button) findViewById(R.id.btn_vid_prev);
		mBtnPlay = (Button) findViewById(R.id.btn_vid_play);
		mBtnPause = (Button) findViewById(R.id.btn_vid_pause);
		mBtnNext = (Button) findViewById(R.id.btn_vid_next);
		mBtnVolDown = (Button) findViewById(R.id.btn_vol_down);
		mBtnMute = (Button) findViewById(R.id.btn_vol_mute);
		mBtnUnmute = (Button) findViewById(R.id.btn_vol_unmute);
		mBtnVolUp = (Button) findViewById(R.id.btn_vol_up);
		mtxtVidTitle = (TextView) findViewById(R.id.txt_vid_title);
		mtxtVidTitle.setSingleLine();
		mtxtVidTime = (TextView) findViewById(R.id.txt_vid_time);
		// The first draw uses whatever VideoStatus.xml already holds, before any poll has
		// answered.
		parseVideoStatus();
		updateVideoBtnUI();
		updateVolumeBtnUI();
		updateVideoText();
		updateVideoTime();
	}

	@Override
	protected void onDestroy()
	{
		// Stops polling before the views are torn down so no tick posts work to a destroyed
		// screen.
		stopVideoTimeCheckTimer();

		if (marVideoFolders != null)
			marVideoFolders.clear();
			
		YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		// Stopping the timer also resets the wait mode to 0, so a request still in flight is
		// forgotten and its late response falls through onReturnValue unmatched.
		stopVideoTimeCheckTimer();
		if (mBusyUiDlg != null)
		{
			mBusyUiDlg.dismiss();
			mBusyUiDlg = null;
		}
		mStopThread = true;
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		// onResume 시 새로운 접속 시도는 수행하지 않는다.
		mStopThread = false;
		// Points the shared socket thread's callbacks back at this screen, creating the callback
		// object the first time a shared thread is found.
		if (mSocketCB != null)
		{
			mSocketThread = SocketClientThread.getDefaultSocketThread();
			if (mSocketThread != null)
				mSocketThread.setCallBack(mSocketCB);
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
		
		super.onResume();
		// Polling starts after super.onResume; the first tick comes 500 ms later.
		startVideoTimeCheckTimer();
	}
	
	/**
	 * Hands the possibly changed server address and the error-close flag to the starting activity;
	 * doFinish calls it just before finish so the result is in place.
	 */
	public void returnData()
	{
		final Intent intent = new Intent();
		
		intent.putExtra("ServerIp", msIPAddress);
		intent.putExtra("ServerPort", mnPort);
		intent.putExtra("NetErrorClose", mbNetErrorClose);
		
		setResult(RESULT_OK, intent);
	}
	
	public void doFinish()
	{
		returnData();
		finish();
	}
	
	/**
	 * Playback buttons always send commands; volume buttons act only when the device version is at
	 * least 1.51, matching updateVolumeBtnUI, which otherwise hides them.
	 */
	public void mOnClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_back:
				doFinish();
				break;
			case R.id.btn_vid_prev:
				doVideoControl(CMD_PREV);
				break;
			case R.id.btn_vid_play:
			case R.id.btn_vid_pause:
				doVideoControl(CMD_PLAY_PAUSE);
				break;
			case R.id.btn_vid_next:
				doVideoControl(CMD_NEXT);
				break;
		}

		if (mSocketThread != null && mSocketThread.getMajorVersion() >= 1.51f)
		{
			switch (v.getId())
			{
				case R.id.btn_vol_down:
					doVideoControl(CMD_VOL_DOWN);
					break;
				case R.id.btn_vol_mute:
				case R.id.btn_vol_unmute:
					doVideoControl(CMD_MUTE);
					break;
				case R.id.btn_vol_up:
					doVideoControl(CMD_VOL_UP);
					break;
			}
		}
	}
	
	/**
	 * Returns true for every key this screen owns, so the click counts as handled; any other key
	 * returns false.
	 */
	public boolean onPreferenceClick(final Preference preference)
	{
		final String key = preference.getKey();
		
		boolean bRequestToSand = false;
		
		if (key.equals("external_memory") || key.equals("hdmi_in"))
		{
			bRequestToSand = true;
			// On other device types a source click is reported as handled but changes nothing.
			if (mnYouFrameType != 1)
				return bRequestToSand;
			int nVideoSrc = SRC_VIDEO;
			
			if (key.equals("external_memory"))
				nVideoSrc = SRC_VIDEO;
			else if (key.equals("hdmi_in"))
				nVideoSrc = SRC_HDMI_IN;
			
			// Only a real change redraws the radios, refreshes the volume buttons (HDMI input
			// disables the step buttons) and shows the busy overlay.
			if (nVideoSrc != mnVideoSrc)
			{
				mnVideoSrc = nVideoSrc;

				if (mExtnMemory != null)
					mExtnMemory.setCheckedEx(mnVideoSrc==SRC_VIDEO);
				if (mHdmiIn != null)
					mHdmiIn.setCheckedEx(mnVideoSrc==SRC_HDMI_IN);
				updateVolumeBtnUI();

				m_BusyUiHandler.sendEmptyMessage(1);
				// A status poll is outstanding, so this request waits in the pending slot until
				// doCompleteSocketJob finishes the poll.
				if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_VIDEO_TIME)
				{
					// pending				
					mnSocketWaitModePending = YouFrameDefine.SOCK_WAIT_VIDEO_SRC;
				}
				else
				{
					mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_VIDEO_SRC;
					
					// Sends at once when the shared connection is ready; otherwise onReady later
					// posts message 1 and doPendingSocketJob picks up this mode.
					if (startSocketThread())
						mSocketHandler.sendEmptyMessage(1);
				}
			}
		}
		else if (key.equals("contiuous"))
		{
			bRequestToSand = true;
			
			m_BusyUiHandler.sendEmptyMessage(1);
			// Toggles between the two values; the new value is what the continuous request
			// carries.
			if (mnVideoContinuous == 0)
			{
				mContiuiusPlay.setCheckedEx(true);
				mnVideoContinuous = 1; // 1 is contiuous play, 0 is Stop
			}
			else if (mnVideoContinuous == 1)
			{
				mContiuiusPlay.setCheckedEx(false);
				mnVideoContinuous = 0; // 1 is contiuous play, 0 is Stop
			}

			// Only devices reporting version 1.51 or later receive the continuous request.
			if (mSocketThread != null && mSocketThread.getMajorVersion() >= 1.51f)
			{
				if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_VIDEO_TIME)
				{
					// pending				
					mnSocketWaitModePending = YouFrameDefine.SOCK_WAIT_CONTINUOUS;
				}
				else
				{
					mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_CONTINUOUS;
					
					if (startSocketThread())
						mSocketHandler.sendEmptyMessage(1);
				}
			}
		}
		else if (key.equals("video_root"))
		{
			// nothing to do
			bRequestToSand = true;
		}
		else if (marVideoFolders != null
			&& key.indexOf("video_folder_") == 0
			&& mPageType != YouFrameDefine.PG_PL_MGMT_PL_SELECT_VIDEO)
		{
			bRequestToSand = true;
			
			// Strips the 13-character "video_folder_" prefix, so the key "video_folder_3" gives 3.
			final String sIndex = key.substring(13);
			final int nSelected = Integer.parseInt(sIndex);

			if (mnSelectedFolder != nSelected)
			{
				mnSelectedFolder = nSelected;
				// The radio whose position in marVideoFolders equals the parsed number is checked,
				// and all others are cleared.
				for (int i = 0; i < marVideoFolders.size(); i++)
				{
					final SgRadioPreference checkPref = marVideoFolders.get(i);
					if (checkPref == null)
						continue;
					
					checkPref.setCheckedEx(i == mnSelectedFolder);
				}
				
				m_BusyUiHandler.sendEmptyMessage(1);
				if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_VIDEO_TIME)
				{
					// pending				
					mnSocketWaitModePending = YouFrameDefine.SOCK_WAIT_VIDEO_FOLDER;
				}
				else
				{
					mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_VIDEO_FOLDER;
					
					if (startSocketThread())
						mSocketHandler.sendEmptyMessage(1);
				}
			}
		}
		
		return bRequestToSand;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
	}

	@Override
	public void onClick(View v)
	{
	}
	
	/**
	 * Request 1794 is the device selection opened from the network error dialog; its address and
	 * port replace the current ones, and a set error-close flag ends this screen too.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK && data != null)
		{
			switch (requestCode)
			{
				case 1794:
					msIPAddress = data.getStringExtra("ServerIp");
					mnPort = data.getIntExtra("ServerPort", mnPort);
					mbNetErrorClose = data.getBooleanExtra("NetErrorClose", false);
					if (mbNetErrorClose)
						doFinish();
			}
		}
	}
	
	/**
	 * Builds up to three groups: the source radios, the continuous check box for version 1.51 or
	 * later, and the playing folders.
	 */
	private PreferenceScreen createPreferenceHierarchy()
	{
		PreferenceManager preferenceManager = getPreferenceManager();
		if (preferenceManager == null)
			return null;
		
		PreferenceScreen root = preferenceManager.createPreferenceScreen(this);
		if (root == null)
			return null;

		SgPreferenceCategory prefCat;
		
		prefCat = new SgPreferenceCategory(this, getString(R.string.video_src));
		root.addPreference(prefCat);

		// Starts from SRC_VIDEO and asks the socket thread for the real source only for device
		// type 1.
		mnVideoSrc = SRC_VIDEO;
		if (mnYouFrameType == 1 && mSocketThread != null)
			mnVideoSrc = mSocketThread.getVideoSource(); 
		
		mExtnMemory = new SgRadioPreference(this, getString(R.string.yf_ext_mem), mnVideoSrc == SRC_VIDEO);
		mExtnMemory.setKey("external_memory");
		prefCat.addPreference(mExtnMemory);

		if (mnYouFrameType == 1)
		{
			mHdmiIn = new SgRadioPreference(this, getString(R.string.hdmi_in), mnVideoSrc == SRC_HDMI_IN);
			mHdmiIn.setKey("hdmi_in");
			prefCat.addPreference(mHdmiIn);
		}
		
		if (mSocketThread != null && mSocketThread.getMajorVersion() >= 1.51f)
		{
			prefCat = new SgPreferenceCategory(this, getString(R.string.video_Play_back));
			prefCat.setTitle(R.string.video_Play_back);
			root.addPreference(prefCat);
		
			mnVideoContinuous = mSocketThread.getVideoContinuous();
			
			mContiuiusPlay = new SgCheckPreference (this, getString(R.string.continuous_play), mnVideoContinuous==1);
			mContiuiusPlay.setKey("contiuous");
			mContiuiusPlay.setTitle(R.string.continuous_play);
			mContiuiusPlay.setCheckedEx(mnVideoContinuous==1);
			prefCat.addPreference(mContiuiusPlay);
		}
		
		prefCat = new SgPreferenceCategory(this, getString(R.string.playing_folder));
		prefCat.setTitle(R.string.playing_folder);
		root.addPreference(prefCat);

		ArrayList<VideoFolderListParser.VideoFolderItem> arFolderItem = null;
		VideoFolderListParser parser = new VideoFolderListParser();
		String filePath = msdCardPath + "/YouFrameDevice/Video/" + "VideoFolderList.xml";
		if (parser.Parse(filePath))
			arFolderItem = parser.getVideoFolderItemList();


		// Folder entries with no name are skipped; the item marked selected sets mnSelectedFolder,
		// and each key carries the item's own index rather than its list position.
		if (arFolderItem != null && arFolderItem.size() > 0)
		{
			marVideoFolders = new ArrayList<SgRadioPreference>();
			SgRadioPreference videoFolder;
			for (int i = 0; i < arFolderItem.size(); i++)
			{
				final VideoFolderListParser.VideoFolderItem item = arFolderItem.get(i);
				if (item == null)
					continue;
				if (item.mFolderName == null || item.mFolderName.length() == 0)
					continue;
					
				if (item.mbSelected)
				{
					mnSelectedFolder = item.mIndex;
				}
				videoFolder = new SgRadioPreference(this, item.mFolderName, item.mbSelected);
				videoFolder.setKey("video_folder_" + item.mIndex);
				prefCat.addPreference(videoFolder);
				marVideoFolders.add(videoFolder);
			}
		}
		else
		{
			// Without a usable folder list, a single checked "Video" entry is shown, and clicking
			// it does nothing.
			mVideoFolder = new SgRadioPreference(this, "Video", true);
			mVideoFolder.setKey("video_root");
			prefCat.addPreference(mVideoFolder);
		}
		parser.releaseParser();
		
		return root;
	}
	
	/**
	 * Uses the same queueing as the preference actions: the command is stored in mnLastVideoCmd
	 * and is sent now, deferred behind a running poll, or sent once the connection reports ready.
	 */
	private void doVideoControl(final int nCmd)
	{
		m_BusyUiHandler.sendEmptyMessage(1);
		mnLastVideoCmd = nCmd;
		if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_VIDEO_TIME)
		{
			// pending				
			mnSocketWaitModePending = YouFrameDefine.SOCK_WAIT_VIDEO_CONTROL;
		}
		else
		{
			mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_VIDEO_CONTROL;
			if (startSocketThread())
				mSocketHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * With no video, all four transport buttons ignore taps; play is visible in every status
	 * except playing and pause only while playing, so exactly one of the two shows.
	 */
	private void updateVideoBtnUI()
	{
		if (mBtnPrev != null)
			mBtnPrev.setClickable(mnVideoStatus != STATUS_NO_VIDEO);
		if (mBtnPlay != null)
			mBtnPlay.setClickable(mnVideoStatus != STATUS_NO_VIDEO);
		if (mBtnPause != null)
			mBtnPause.setClickable(mnVideoStatus != STATUS_NO_VIDEO);
		if (mBtnNext != null)
			mBtnNext.setClickable(mnVideoStatus != STATUS_NO_VIDEO);
		if (mBtnPlay != null)
			mBtnPlay.setVisibility(mnVideoStatus != STATUS_VIDEO_PLAYING
				? View.VISIBLE : View.INVISIBLE);
		if (mBtnPause != null)
			mBtnPause.setVisibility(mnVideoStatus != STATUS_VIDEO_PLAYING
				? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * On HDMI input the step buttons stop responding but mute stays usable, and the mute and
	 * unmute buttons swap visibility with mbVideoMuted; older versions hide all four.
	 */
	private void updateVolumeBtnUI()
	{
		if (mSocketThread != null && mSocketThread.getMajorVersion() >= 1.51f)
		{
			if (mBtnVolDown != null)
				mBtnVolDown.setClickable(mnVideoSrc != SRC_HDMI_IN);
			if (mBtnVolUp != null)
				mBtnVolUp.setClickable(mnVideoSrc != SRC_HDMI_IN);
			if (mBtnMute != null)
				mBtnMute.setClickable(true);
			if (mBtnUnmute != null)
				mBtnUnmute.setClickable(true);
			if (mBtnMute != null)
				mBtnMute.setVisibility(mbVideoMuted
					? View.INVISIBLE : View.VISIBLE);
			if (mBtnUnmute != null)
				mBtnUnmute.setVisibility(mbVideoMuted
					? View.VISIBLE : View.INVISIBLE);
		}
		else
		{
			if (mBtnVolDown != null)
				mBtnVolDown.setVisibility(View.INVISIBLE);
			if (mBtnMute != null)
				mBtnMute.setVisibility(View.INVISIBLE);
			if (mBtnUnmute != null)
				mBtnUnmute.setVisibility(View.INVISIBLE);
			if (mBtnVolUp != null)
				mBtnVolUp.setVisibility(View.INVISIBLE);
		}
	}

	private void updateVideoText()
	{
		if (mtxtVidTitle != null)
			mtxtVidTitle.setText(mVideoTitle);
	}

	/**
	 * Times arrive in milliseconds and are rounded to whole seconds: 3725400 ms becomes 3725 s,
	 * shown as 1:02:05, and with a total of 7200000 ms the text reads 1:02:05/2:00:00. With no
	 * video the text is cleared.
	 */
	private void updateVideoTime()
	{
		String sTime = "";
		if (mnVideoStatus != STATUS_NO_VIDEO)
		{
			final int nCurTime = (int) (mnVideoCurTime / 1000.0 + 0.5); 
			final int nTotalTime = (int) (mnVideoTotalTime / 1000.0 + 0.5);
			sTime = String.format("%d:%02d:%02d/%d:%02d:%02d",
				nCurTime / 3600, (nCurTime % 3600) / 60, nCurTime % 60,
				nTotalTime / 3600, (nTotalTime % 3600) / 60, nTotalTime % 60);
		}
		
		if (mtxtVidTime != null)
			mtxtVidTime.setText(sTime);
	}

	/**
	 * Snapshots the current values first so callers can compare; any read or parse error is
	 * printed and swallowed, so fields read before the error keep their new values and the rest
	 * stay unchanged.
	 */
	private void parseVideoStatus()
	{
		mnVideoStatusPrev = mnVideoStatus;
		mbVideoMutedPrev = mbVideoMuted;
		mVideoTitlePrev = mVideoTitle;
		mnVideoCurTimePrev = mnVideoCurTime; 
		mnVideoTotalTimePrev = mnVideoTotalTime;

		try
		{
			__parseVideoStatus();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads a flat XML file in which each known element holds one value, assigning each text node
	 * to the name of the most recent start tag; a missing file throws before any field changes.
	 */
	public void __parseVideoStatus() throws Exception
	{
		String filePath = msdCardPath + "/YouFrameDevice/Video/" + "VideoStatus.xml";
		InputStream in = new BufferedInputStream(new FileInputStream(filePath));
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "utf-8");
			
			String key = null; 
			int eventType = xpp.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_DOCUMENT:
					break;
					
				case XmlPullParser.START_TAG:
					key = xpp.getName();
					break;
					
				case XmlPullParser.TEXT:
					final String value = xpp.getText();
					if(null == value)
						 break;

					// Unknown element names are ignored; key is cleared after each text so
					// whitespace after an end tag is not matched to the previous element.
					if (key.equals("vid_status"))
					{
						mnVideoStatus = Integer.parseInt(value);
					}
					else if (key.equals("vid_title"))
					{
						mVideoTitle = value;
					}
					else if (key.equals("vid_cur_time"))
					{
						mnVideoCurTime = Integer.parseInt(value);
					}
					else if (key.equals("vid_total_time"))
					{
						mnVideoTotalTime = Integer.parseInt(value);
					}
					else if (key.equals("vid_volume"))
					{
						mnVideoVolume = Integer.parseInt(value);
					}
					else if (key.equals("vid_muted"))
					{
						// Any non-zero number counts as muted.
						mbVideoMuted = Integer.parseInt(value) != 0;
					}
					key = "";
					break;
					
				case XmlPullParser.END_TAG:
					break;
				}

				eventType = xpp.next();
			}
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Message 1 shows the busy overlay, 2 hides it, and 3 hides it and also returns the wait mode
	 * to idle so polling can resume.
	 */
	private Handler m_BusyUiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				// Cancelable overlay; cancelling it leaves the outstanding request and the wait
				// mode untouched.
				mBusyUiDlg = TransparentProgressDlg.show(R.style.style_trans_prog_dlg, 
					VideoManagementActivity.this, "", "", true, true, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog)
					{
					}
				});
			}
			else if (msg.what == 2)
			{
				if (mBusyUiDlg != null)
				{
					mBusyUiDlg.dismiss();
					mBusyUiDlg = null;
				}
			}
			else if (msg.what == 3)
			{
				if (mBusyUiDlg != null)
				{
					mBusyUiDlg.dismiss();
					mBusyUiDlg = null;
				}
				mnSocketWaitMode = 0;
			}
		}
	};

	/**
	 * Starts a status poll only when no request is outstanding, so a poll never overlaps a user
	 * request or another poll.
	 */
	private class VideoTimeCheckRunnable implements Runnable
	{
		@Override
		public void run()
		{
			if (mnSocketWaitMode == 0)
			{
				mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_VIDEO_TIME;
				if (startSocketThread())
					mSocketHandler.sendEmptyMessage(1);
			}
		}
	}
	
	/**
	 * Runs on the Timer's own thread and only posts the runnable to mVideoTimeCheckHandler, so the
	 * wait mode and socket calls are handled on that handler's thread.
	 */
	class VideoTimeCheckTask extends TimerTask
	{
		public void run()
		{
			if (mVideoTimeCheckHandler != null && mVideoTimeCheckRunnable != null)
			{
				mVideoTimeCheckHandler.post(mVideoTimeCheckRunnable);
			}
		}
	}
	
	/**
	 * Also tells the socket thread that this activity is using it; the handler is created on the
	 * thread that calls onResume.
	 */
	private void startVideoTimeCheckTimer()
	{
		if (mSocketThread != null)
			mSocketThread.setUsingSocketInActivity(true);

		if (mVideoTimeCheckHandler == null)
			mVideoTimeCheckHandler = new Handler();
		if (mVideoTimeCheckTask == null)
			mVideoTimeCheckTask = new VideoTimeCheckTask();
		if (mVideoTimeCheckRunnable == null)
			mVideoTimeCheckRunnable = new VideoTimeCheckRunnable();
		if (mVideoTimeCheckTimer == null)
			mVideoTimeCheckTimer = new Timer();
			
		// First tick after 500 ms, then every 1000 ms.
		mVideoTimeCheckTimer.schedule(mVideoTimeCheckTask, 500, 1000);
	}
	
	/**
	 * A TimerTask that has been scheduled cannot be scheduled again, so the task is dropped here
	 * and rebuilt on the next start, while the runnable and handler are kept.
	 */
	private void stopVideoTimeCheckTimer()
	{
		if (mSocketThread != null)
			mSocketThread.setUsingSocketInActivity(false);

		if (mVideoTimeCheckTimer != null)
		{
			mVideoTimeCheckTimer.cancel();
			mVideoTimeCheckTimer = null;
		}
		if (mVideoTimeCheckTask != null)
		{
			mVideoTimeCheckTask = null;
		}
		// Abandons any outstanding request, so polling can start fresh on resume.
		mnSocketWaitMode = 0;
	}
	
	/**
	 * Shown when the change-folder response is 0; OK only closes the popup.
	 */
	public void popFolderChangeFail()
	{
		final LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.playing_folder);
			
		final LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);
		if (tvText != null)
			tvText.setText(R.string.change_folder_msg);

		new AlertDialog.Builder(this)
			.setCustomTitle(loTitle)
			.setView(loBody)
			.setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
				}
			})
			.show();
	}
	
	/**
	 * Offered after a socket error: OK closes the screen with NetErrorClose set, and the other
	 * button opens device selection with request 1794.
	 */
	public void popNetworkConnectDlg()
	{
		final LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.popup_yf_connection);

		final LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);
		if (tvText != null)
			tvText.setText(R.string.popup_wifi_text);

		new AlertDialog.Builder(this)
			.setCustomTitle(loTitle)
			.setView(loBody)
			.setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
					mbNetErrorClose = true;
					doFinish();
				}
			})
			.setNegativeButton(getResources().getString(R.string.popup_sel_youframe), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
					final Intent intent = new Intent(getBaseContext(), YouFrameSelectActivity.class);
					startActivityForResult(intent, 1794);
				}
			})
			.show();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Socket Call Back Anchoring
	//
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private class SocketCallback implements SocketClientThread.CallBack
    {
    	/**
    	 * Marks the connection ready for every user of the shared flag, saves the address the
    	 * thread actually connected to, and posts message 1 so a request held back by
    	 * startSocketThread's false return is sent now.
    	 */
    	@Override
		public void onReady()
    	{
			mSocketReady = true;
			SocketClientThread.setSocketReady(mSocketReady);
			msIPAddress = mSocketThread.getServerIpAddress();
			mnPort = mSocketThread.getServerPort();
			saveServerInfo();
			mSocketHandler.sendEmptyMessage(1);
		}
		
    	@Override
		public void onUploadProgress(int nCount, int nTotCount)
    	{
    		DebugLog.log("onUploadProgress [" + nCount + "/" + nTotCount + "]");
		}

    	@Override
		public void onDownloadProgress(int nCount, int nTotCount)
    	{
    		DebugLog.log("onDownloadProgress [" + nCount + "/" + nTotCount + "]");
		}

    	@Override
		public void onTransmissionComplete()
    	{
    		DebugLog.log("onTransmissionComplete ");
		}
    	
    	@Override
		public void onAllTransmissionComplete()
    	{
    		DebugLog.log("onAllTransmissionComplete ");
		}
    	
    	/**
    	 * A response is accepted only if its command fits the request type in mnSocketWaitMode;
    	 * control requests and polls both end on the status response.
    	 */
    	@Override
		public boolean onReturnValue(int nCommnd, Object objReturn)
    	{
    		DebugLog.log("onReturnValue [" + nCommnd + "]");
    		
			if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_VIDEO_FOLDER && nCommnd == CommandType.COMMAND_RESPONSE_CHANGE_VIDEO_FOLDER)
			{
				// The change-folder response carries an Integer, and 0 is treated as failure.
				mnChangeResponse = (Integer)objReturn;
				mSocketHandler.sendEmptyMessage(9);
			}
			else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_VIDEO_CONTROL && nCommnd == CommandType.COMMAND_RESPONSE_VIDEO_STATUS)
			{
				mSocketHandler.sendEmptyMessage(9);
			}
			else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_VIDEO_TIME && nCommnd == CommandType.COMMAND_RESPONSE_VIDEO_STATUS)
			{
				mSocketHandler.sendEmptyMessage(9);
			}
			else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_VIDEO_SRC && nCommnd == CommandType.COMMAND_RESPONSE_VIDEO_SRC)
			{
				mSocketHandler.sendEmptyMessage(9);
			}
			else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_CONTINUOUS && nCommnd == CommandType.COMMAND_RESPONSE_VIDEO_CONTINUOUS)
			{
				mSocketHandler.sendEmptyMessage(9);
			}
			else
			{
				// not processed
				return false;
			}
			
			return true;
		}
    
    	/**
    	 * Tears down the shared thread, clears the saved server address so later starts use empty
    	 * values, and posts message 10, which gets through even while paused.
    	 */
    	@Override
		public void onErrorOccur(int nErrorCode)
    	{
    		DebugLog.log("onErrorOccur [" + nErrorCode + "]");
    		
    		releaseSocketThread();
	    	msIPAddress = "";
    		mnPort = 0;
			saveServerInfo();
    		mSocketHandler.sendEmptyMessage(10);
		}
    	
		public void onPopupNotify(int nType)
		{
		}
    }
	
	/**
	 * Message 1 sends the request for the current wait mode, 9 finishes it, and 10 reports a
	 * network error; 2 calls an empty progress step.
	 */
	private Handler mSocketHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (mStopThread && msg.what != 10) // 10 is network error
				return;

			if (msg.what == 1)
			{
				doPendingSocketJob();
			}
			else if (msg.what == 2)
			{
				doProgressSocketJob();
			}
			else if (msg.what == 9)
			{
				doCompleteSocketJob();
			}
			else if (msg.what == 10)
			{
				m_BusyUiHandler.sendEmptyMessage(2);
				popNetworkConnectDlg(); 
			}
		}
	};
	
	/**
	 * Clears the static shared thread and ready flag too, so the next startSocketThread call
	 * builds a new connection.
	 */
	private void releaseSocketThread()
	{
		if (mSocketThread != null)
			mSocketThread.TerminateThread();
		mSocketThread = null;
		mSocketCB = null;
	    mSocketReady = false;
	    SocketClientThread.setDefaultSocketThread(null);
	    SocketClientThread.setSocketReady(mSocketReady);
	}
	
	/**
	 * Returns true only when a shared thread already exists and has finished its initial ready
	 * check; a newly created thread returns false, and the caller relies on onReady to post
	 * message 1. The new thread is registered statically so onResume and later calls reuse it.
	 */
	private boolean startSocketThread()
	{
		if (mSocketCB == null)
			mSocketCB = new SocketCallback();
	
		mSocketThread = SocketClientThread.getDefaultSocketThread();
		
		boolean bSocketReady = false;
		if (mSocketThread == null)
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
			bSocketReady = mSocketReady;
		}

		return bSocketReady;
	}
	
	/**
	 * Writes the same preference file and keys that onCreate reads; commit writes synchronously.
	 */
	private void saveServerInfo()
	{
		// ** Server Information Save **
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
		final SharedPreferences.Editor editor = pref.edit();
		editor.putString("ServerIp", msIPAddress);
	    editor.putInt("ServerPort", mnPort);
	    editor.commit();
	}
	
	/**
	 * Maps the wait mode to a request and its argument; at mode 0 nothing is sent.
	 */
	public void doPendingSocketJob()
	{
		if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_VIDEO_FOLDER)
			mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_CHANGE_VIDEO_FOLDER, mnSelectedFolder, null);
		else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_VIDEO_CONTROL)
			mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_VIDEO_CONTROL, mnLastVideoCmd, null);
		else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_VIDEO_TIME)
			mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_VIDEO_CONTROL, CMD_STATUS, null);
		else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_VIDEO_SRC)
			mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_VIDEO_SRC, mnVideoSrc, null);
		else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_CONTINUOUS)
			mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_VIDEO_CONTINUOUS, mnVideoContinuous, null);
	}
	
	public void doProgressSocketJob()
	{
	}
	
	/**
	 * Closes the outstanding request. Folder and control requests go idle through message 3, which
	 * is delayed 1.5 s after a successful folder change or a skip so no poll starts meanwhile;
	 * polls go idle at once and then start any pending action; source and continuous requests go
	 * idle directly.
	 */
	public void doCompleteSocketJob()
	{
		if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_VIDEO_FOLDER)
		{
			if (mnChangeResponse == 0)
			{
				m_BusyUiHandler.sendEmptyMessage(3);
				popFolderChangeFail();
			}
			else
			{
				// The overlay stays up and the mode stays busy for 1500 ms before message 3 clears
				// both.
				m_BusyUiHandler.sendEmptyMessageDelayed(3, 1500);
			}
		}
		else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_VIDEO_CONTROL || mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_VIDEO_TIME)
		{
			if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_VIDEO_CONTROL)
			{
				// Control
				if (mnLastVideoCmd == CMD_PREV || mnLastVideoCmd == CMD_NEXT)
					m_BusyUiHandler.sendEmptyMessageDelayed(3, 1500);
				else
					m_BusyUiHandler.sendEmptyMessage(3);
			}
			
			// Status GET
			parseVideoStatus();
			// Each view is redrawn only when a value it shows changed since the snapshot; a status
			// change redraws the buttons, the volume controls and the title.
			if (mnVideoStatusPrev != mnVideoStatus)
				updateVideoBtnUI();
			if (mnVideoStatusPrev != mnVideoStatus
				|| mbVideoMutedPrev != mbVideoMuted)
				updateVolumeBtnUI();
			if (mnVideoStatusPrev != mnVideoStatus
				|| !mVideoTitlePrev.equals(mVideoTitle))
				updateVideoText();
			if (mnVideoCurTimePrev != mnVideoCurTime
				|| mnVideoTotalTimePrev != mnVideoTotalTime)
				updateVideoTime();

			// Only a poll returns to idle here, since a control request waits for message 3; a
			// pending action becomes the new mode and is sent at once, without a fresh ready
			// check.
			if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_VIDEO_TIME)
			{
				mnSocketWaitMode = 0;
				if (mnSocketWaitModePending != 0)
				{
					mnSocketWaitMode = mnSocketWaitModePending;
					mnSocketWaitModePending = 0;
					doPendingSocketJob();
				}
			}
		}
		else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_VIDEO_SRC)
		{
			// The source change needs no status read, so the overlay is hidden and the mode
			// cleared together.
			m_BusyUiHandler.sendEmptyMessage(2);
			mnSocketWaitMode = 0;
		}
		else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_CONTINUOUS)
		{
			m_BusyUiHandler.sendEmptyMessage(2);
			mnSocketWaitMode = 0;
		}
		else
		{
			// An unmatched mode only hides the overlay and leaves mnSocketWaitMode as it is.
			m_BusyUiHandler.sendEmptyMessage(2);
		}
	}
}
