package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.jallabex.youframeeditor.data.ViewerFileData;
import com.jallabex.youframeeditor.data.YouTubeVideoData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.vgs5.R;
import java.util.ArrayList;

/**
 * Activity that lists slides, images, videos, YouTube entries, fonts and updates in tabs, and
 * uploads, downloads or removes them through the shared SocketClientThread. The caller learns what
 * changed only through the result Intent built in returnData.
 */
public class TagSlideManagementActicity extends Activity {
	private GridView mGridView;
	private TemplateSlideAdapter adapter;
	private boolean mEditViewEntered;
	private SocketClientThread mSocketThread = null;
	private SocketCallback mSocketCB = null;
	private boolean mSocketReady = false;

	private int mnSocketWaitMode = 0;
	private boolean mbRemoveRequesting = false;
	private int mPageType = 0;

	private boolean mbLandscape = false;
	private String msIPAddress = "";
	private int mnPort = 0;
	private boolean mbNetErrorClose = false;
	private boolean mbCloseFileManager = false;

	private ArrayList<ViewerFileData> marAddedViewerFile;

	private int mnSelectedTab = 0;
	private boolean mbSaved = false;
	private boolean mbTagChanged = false;
	private ArrayList<YouTubeVideoData> marYouTubeDataDelete = null;

	public void selectTepBtnUI() {
		FrameLayout fl = (FrameLayout) findViewById(R.id.select_slide);
		fl.setBackgroundDrawable(getResources().getDrawable((mnSelectedTab == 0) ? R.drawable.tab_s : R.drawable.tab_n));
		fl = (FrameLayout) findViewById(R.id.select_image);
		fl.setBackgroundDrawable(getResources().getDrawable((mnSelectedTab == 1) ? R.drawable.tab_s : R.drawable.tab_n));
		fl = (FrameLayout) findViewById(R.id.select_video);
		fl.setBackgroundDrawable(getResources().getDrawable((mnSelectedTab == 2) ? R.drawable.tab_s : R.drawable.tab_n));
		fl = (FrameLayout) findViewById(R.id.select_youtube_video);
		fl.setBackgroundDrawable(getResources().getDrawable((mnSelectedTab == 6) ? R.drawable.tab_s : R.drawable.tab_n));
		fl = (FrameLayout) findViewById(R.id.select_font);
		fl.setBackgroundDrawable(getResources().getDrawable((mnSelectedTab == 4) ? R.drawable.tab_s : R.drawable.tab_n));

		// The update tab only exists for page types 789 and 790, so its view is looked up only for
		// those types.
		if (mPageType == 789 || mPageType == 790) {
			fl = (FrameLayout) findViewById(R.id.select_update);
			fl.setBackgroundDrawable(getResources().getDrawable((mnSelectedTab == 5) ? R.drawable.tab_s : R.drawable.tab_n));
		}
	}

	public void initTouchSelectTapBnt() {
		FrameLayout fl = (FrameLayout) findViewById(R.id.select_slide);
		fl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On page type 2560 the slide tab ignores touches completely.
				if (mPageType == 2560)
					return false;

				int k = event.getAction();
				if (k != MotionEvent.ACTION_DOWN)
					return false;
				
				// Touching the tab that is already selected does nothing, which avoids rebuilding
				// the grid for no change.
				if (mnSelectedTab == 0)
					return false;

				// The grid is hidden before initGridView refills it, presumably so stale items are
				// not shown during the switch.
				mGridView.setVisibility(View.INVISIBLE);
				mnSelectedTab = 0;

				// Leaving the slide tab turns the detail page types back into their base types:
				// 790 becomes 789 and 803 becomes 802.
				if (mPageType == 790)
					mPageType = 789;
				else if (mPageType == 803)
					mPageType = 802;

				initGridView();

				return false;
			}
		});
		fl = (FrameLayout) findViewById(R.id.select_image);
		fl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int k = event.getAction();
				if (k != MotionEvent.ACTION_DOWN)
					return false;

				if (mnSelectedTab == 1)
					return false;
				mGridView.setVisibility(View.INVISIBLE);
				mnSelectedTab = 1;

				if (mPageType == 790)
					mPageType = 789;
				else if (mPageType == 803)
					mPageType = 802;

				initGridView();

				return false;
			}
		});
		fl = (FrameLayout) findViewById(R.id.select_video);
		fl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int k = event.getAction();
				if (k != MotionEvent.ACTION_DOWN)
					return false;

				if (mnSelectedTab == 2)
					return false;
				mGridView.setVisibility(View.INVISIBLE);
				mnSelectedTab = 2;

				if (mPageType == 790)
					mPageType = 789;
				else if (mPageType == 803)
					mPageType = 802;

				initGridView();

				return false;
			}
		});
		fl = (FrameLayout) findViewById(R.id.select_youtube_video);
		fl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int k = event.getAction();
				if (k != MotionEvent.ACTION_DOWN)
					return false;

				if (mnSelectedTab == 6)
					return false;
				mGridView.setVisibility(View.INVISIBLE);
				mnSelectedTab = 6;

				if (mPageType == 790)
					mPageType = 789;
				else if (mPageType == 803)
					mPageType = 802;

				initGridView();

				return false;
			}
		});
		fl = (FrameLayout) findViewById(R.id.select_font);
		fl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int k = event.getAction();
				if (k != MotionEvent.ACTION_DOWN)
					return false;

				if (mnSelectedTab == 4)
					return false;
				// The font tab leaves mPageType as it is, unlike the other tabs.
				mGridView.setVisibility(View.INVISIBLE);
				mnSelectedTab = 4;

				initGridView();

				return false;
			}
		});

		// the update tab only exists on these page types
		if (mPageType == 789
				|| mPageType == 790) {
			fl = (FrameLayout) findViewById(R.id.select_update);

			fl.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int k = event.getAction();
					if (k != MotionEvent.ACTION_DOWN)
						return false;

					if (mnSelectedTab == 5)
						return false;
					mGridView.setVisibility(View.INVISIBLE);
					mnSelectedTab = 5;

					if (mPageType == 790)
						mPageType = 789;

					initGridView();

					return false;
				}
			});
		}
	}

	public void selectUpLoadBtnTouchEvent() {
		final Button Selected = (Button) findViewById(R.id.tag_upload_btn_range);
		final Button pressBtn = (Button) findViewById(R.id.tag_upload_btn);

		pressBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_disable));

		// Upload is triggered on ACTION_UP. The button image shows enabled on the update tab (5)
		// only when exactly one item is checked, and on other tabs when at least one is checked.
		// uploadSelectedItems is still called with zero items checked.
		Selected.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int k = event.getAction();
				int nCount = adapter.getCheckedCount();
				if (k == MotionEvent.ACTION_DOWN) {
					if (mnSelectedTab == 5) {
						if (nCount == 1) {
							pressBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_n));
						} else {
							pressBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_disable));
						}
					} else {
						if (nCount > 0)
							pressBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_s));
						else
							pressBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_disable));
					}
				} else if (k == MotionEvent.ACTION_UP) {
					if (nCount > 0)
						pressBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_n));
					else
						pressBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_disable));

					uploadSelectedItems();
				}
				// Returning false leaves the event to the view's own handling, so the button keeps
				// its normal pressed behaviour.
				return false;
			}
		});
	}

	public void selectDownLoadBtnTouchEvent() {
		final Button Selected = (Button) findViewById(R.id.tag_upload_btn_range);
		final Button pressBtn = (Button) findViewById(R.id.tag_upload_btn);

		pressBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_download_disable));

		// Same touch pattern as upload, but it reuses the same button views with the download
		// images.
		Selected.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int k = event.getAction();
				int nCount = adapter.getCheckedCount();
				if (k == MotionEvent.ACTION_DOWN) {
					if (nCount > 0)
						pressBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_download_s));
					else
						pressBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_download_disable));
				} else if (k == MotionEvent.ACTION_UP) {
					if (nCount > 0)
						pressBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_download_n));
					else
						pressBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_download_disable));

					downloadSelectedItems();
				}
				return false;
			}
		});
	}

	public void popuupNotEditablrSlide() {
		LinearLayout loTitle = (LinearLayout) View
				.inflate(TagSlideManagementActicity.this,
						R.layout.popup_title, null);
		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.random_slide);

		LinearLayout loBody = (LinearLayout) View.inflate(
				TagSlideManagementActicity.this, R.layout.popup_body_text, null);
		TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);
		if (tvText != null)
			tvText.setText(R.string.not_editable_msg);

		new AlertDialog.Builder(TagSlideManagementActicity.this)
				.setCustomTitle(loTitle)
				.setView(loBody)
				.setPositiveButton(getResources().getString(R.string.popup_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	public void popNetworkConnectDlg() {
		LinearLayout loTitle = (LinearLayout) View
				.inflate(TagSlideManagementActicity.this,
						R.layout.popup_title, null);
		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.popup_wifi_title);

		LinearLayout loBody = (LinearLayout) View.inflate(
				TagSlideManagementActicity.this, R.layout.popup_body_text, null);
		TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);
		if (tvText != null)
			tvText.setText(R.string.popup_wifi_text);

		new AlertDialog.Builder(TagSlideManagementActicity.this)
				.setCustomTitle(loTitle)
				.setView(loBody)
				.setPositiveButton(getResources().getString(R.string.popup_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						})
				.setNegativeButton(
						getResources().getString(
								R.string.popup_sel_youframe),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent intent = new Intent(
										getBaseContext(),
										com.jallabex.youframeeditor.YouFrameSelectActivity.class);
								// The request code 1794 identifies this device-selection result
								// when it comes back.
								startActivityForResult(intent, 1794);
								overridePendingTransition(
										(mbLandscape == true) ? R.anim.right_slide_in
												: R.anim.bottom_silde_in,
										R.anim.lefe_slide_out);
							}
						}).show();
	}

	public void popExistingClientDlg() {
		LinearLayout loTitle = (LinearLayout) View
				.inflate(TagSlideManagementActicity.this,
						R.layout.popup_title, null);
		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.popup_yf_connection);

		LinearLayout loBody = (LinearLayout) View.inflate(
				TagSlideManagementActicity.this, R.layout.popup_body_text, null);
		TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);
		if (tvText != null)
			tvText.setText(R.string.popup_exist_msg);

		new AlertDialog.Builder(TagSlideManagementActicity.this)
				.setCustomTitle(loTitle)
				.setView(loBody)
				.setPositiveButton(getResources().getString(R.string.popup_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Message 1 shows the busy indicator before the thread state
								// changes, and the later completion hides it again.
								m_BusyUiHandler.sendEmptyMessage(1);
								mSocketThread
										.setThreadState(
												983057,
												null, null);
							}
						})
				.setNegativeButton(
						getResources().getString(
								R.string.popup_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								releaseSocketThread();
							}
						}).show();
	}

	public void popViewerUpdate() {
	}

	public void popDevicePassword() {
		LinearLayout loTitle = (LinearLayout) View.inflate(
				TagSlideManagementActicity.this, R.layout.popup_title, null);
		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.password);

		LinearLayout loBody = (LinearLayout) View.inflate(
				TagSlideManagementActicity.this, R.layout.popup_body_edit, null);
		final EditText edName = (EditText) loBody.findViewById(R.id.popup_edit);
		if (edName != null) {
			edName.setHint(getResources().getString(R.string.type_password));
			edName.setText("");
		}

		new AlertDialog.Builder(TagSlideManagementActicity.this)
				.setCustomTitle(loTitle)
				.setView(loBody)
				.setPositiveButton(
						getResources().getString(R.string.save),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// An empty password, or one entered when no thread exists, drops
								// the connection instead of retrying.
								String password = null;
								if (edName != null)
									password = edName.getText().toString();

								if (mSocketThread != null && password != null
										&& password.length() > 0) {
									SharedPreferences shared = getSharedPreferences(
											"YouFrameEditor",
											0);
									// The password is stored under "Password_" followed by the
									// last queried server. For example, a stored value of "frame1"
									// gives the key "Password_frame1".
									String sLoadServer = shared.getString(
											"LastPasswordQuery", "");
									SharedPreferences.Editor editor = shared
											.edit();
									String sPstData = "Password_" + sLoadServer;
									editor.putString(sPstData, password);
									editor.commit();

									m_BusyUiHandler.sendEmptyMessage(1);
									mSocketThread
											.setThreadState(
													65569,
													null, null);
								} else {
									releaseSocketThread();
								}
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								releaseSocketThread();
							}
						}).show();
	}

	/**
	 * Stops the thread and clears both the local references and the static default. The next
	 * startSocketThread call then builds a new connection and does not pick up the terminated
	 * thread. Calling it with no thread is allowed.
	 */
	private void releaseSocketThread() {
		if (mSocketThread != null)
			mSocketThread.TerminateThread();
		mSocketThread = null;
		mSocketCB = null;
		mSocketReady = false;
		// The static default and its ready flag are shared with other activities, so both are
		// reset together here.
		SocketClientThread.setDefaultSocketThread(null);
		SocketClientThread.setSocketReady(mSocketReady);
	}

	/**
	 * Attaches this activity's callback to the process-wide default socket thread, creating and
	 * starting one if there is none. It returns true only when an existing thread has already
	 * finished its ready check. A new thread always returns false, so the caller has to wait for
	 * the callback.
	 */
	private boolean startSocketThread() {
		if (mSocketCB == null)
			mSocketCB = new SocketCallback();

		mSocketThread = SocketClientThread.getDefaultSocketThread();
		if (mSocketThread == null) {
			mSocketThread = new SocketClientThread(getApplicationContext(),
					msIPAddress, mnPort);
			mSocketThread.setCallBack(mSocketCB);
			mSocketThread.start();
			SocketClientThread.setDefaultSocketThread(mSocketThread);
			// a freshly started thread is never ready yet
			return false;
		} else {
			mSocketThread.setCallBack(mSocketCB);
			// A reused thread may already be connected, so readiness comes from its own finished
			// check and is not assumed.
			mSocketReady = mSocketThread.getSocketReadyInitCheckingFinished();
		}
		return mSocketReady;
	}

	private void saveServerInfo() {
		int nPort = mnPort;
		SharedPreferences shared = getSharedPreferences("YouFrameEditor", 0);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString("ServerIp", msIPAddress);
		editor.putInt("ServerPort", nPort);
		editor.commit();
	}

	/**
	 * Runs the socket job recorded in mnSocketWaitMode once a socket thread exists; with mode 0 or
	 * no thread it does nothing. Each branch marks the socket as in use by this activity before it
	 * sends a request, and doCompleteSocketJob clears that mark again.
	 */
	public void doPendingSocketJob() {
		if (mnSocketWaitMode == 0 || mSocketThread == null)
			return;

		if (mnSocketWaitMode == 6) {
			mSocketThread.setUsingSocketInActivity(true);
			requestRemoveSlide();
		} else if (mnSocketWaitMode == 28) {
			// When the thread reports no multiple-socket support, mode 28 gives up at once and
			// only hides the busy indicator (message 2). It still leaves mnSocketWaitMode and
			// mbRemoveRequesting unchanged.
			if (mSocketThread.isSupportMultipleSocket() == false) {
				m_BusyUiHandler.sendEmptyMessage(2);
			} else {
				mSocketThread.setUsingSocketInActivity(true);
				// A false return means no request went out, so no completion will follow. The busy
				// indicator and the in-use flag are cleared here instead.
				if (requestRemoveFile() == false) {
					m_BusyUiHandler.sendEmptyMessage(2);
					mSocketThread.setUsingSocketInActivity(false);
				}
			}
		} else if (mnSocketWaitMode == 29) {
			mSocketThread.setUsingSocketInActivity(true);
			mSocketThread.removeYoutubeVideoInfo(marYouTubeDataDelete);
		} else if (mnSocketWaitMode == 13) {
			mSocketThread.setUsingSocketInActivity(true);
			requestRemoveFont();
		}
	}

	/**
	 * Completion handler for a socket job. It always hides the busy indicator and releases the
	 * socket. Only the remove modes (6, 28, 29, 13) call onRemoveResponse and clear
	 * mbRemoveRequesting; any other mode leaves that flag untouched.
	 */
	public void doCompleteSocketJob() {
		m_BusyUiHandler.sendEmptyMessage(2);
		if (mSocketThread != null)
			mSocketThread.setUsingSocketInActivity(false);

		if (mnSocketWaitMode == 6
				|| mnSocketWaitMode == 28
				|| mnSocketWaitMode == 29
				|| mnSocketWaitMode == 13) {
			onRemoveResponse();

			mbRemoveRequesting = false;
		}
	}

	@Override
	public void onBackPressed() {
		// The result has to be set before super.onBackPressed() finishes the activity, or the
		// caller would not receive it.
		returnData();

		super.onBackPressed();
		overridePendingTransition(R.anim.lefe_silde_in,
				(mbLandscape == true) ? R.anim.right_slide_out
						: R.anim.bottom_sile_out);
	}

	private boolean mbSlideFileAddDeleted = false;

	/**
	 * Builds the result Intent for the launching activity. It is used both by the back button and
	 * by doFinish, so every exit path reports the same data.
	 */
	public void returnData() {
		Intent intent = new Intent();

		intent.putExtra("ServerIp", msIPAddress);
		intent.putExtra("ServerPort", mnPort);
		intent.putExtra("NetErrorClose", mbNetErrorClose);
		intent.putExtra("SlideFileAddDeleted", mbSlideFileAddDeleted);

		// The deleted and tag-changed flags are only added for page types 790 and 803, and only
		// when true. A caller therefore has to treat a missing extra as false.
		if (mPageType == 790
				|| mPageType == 803) {
			if (mbSlideFileAddDeleted == true)
				intent.putExtra("SlideDeleted", mbSlideFileAddDeleted);
			if (mbTagChanged == true)
				intent.putExtra("TagChanged", mbTagChanged);
		}

		// The font tab (4) and page types 789 and 802 always ask the caller to close its file
		// manager, whatever mbCloseFileManager holds.
		if (mbCloseFileManager == true
				|| mnSelectedTab == 4
				|| mPageType == 789
				|| mPageType == 802)
			intent.putExtra("CloseFileManager", true);

		if (mPageType == 528) {
			intent.putExtra("EditViewEntered", mEditViewEntered ? 1 : 0);
			intent.putExtra("Saved", mbSaved);
		}

		Bundle bdl = new Bundle();
		// This list is attached only when it exists, so the caller cannot rely on
		// "AddedSlideImageVideo" being present.
		if (marAddedViewerFile != null) {
			bdl.putParcelableArrayList("AddedSlideImageVideo", marAddedViewerFile);
			intent.putExtras(bdl);
		}

		setResult(RESULT_OK, intent);
	}

	public void doFinish() {
		returnData();

		finish();
		overridePendingTransition(R.anim.lefe_silde_in,
				(mbLandscape == true) ? R.anim.right_slide_out
						: R.anim.bottom_sile_out);
	}
}
