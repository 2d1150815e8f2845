package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.jallabex.youframeeditor.controls.GridItemView2;
import com.jallabex.youframeeditor.controls.SearchQueryAdapter;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;
import java.util.ArrayList;

//=============================================================================
//
//	Activity
//
//=============================================================================

public class TagSlideManagementActicity extends Activity {

	//	Grid
	private TemplateSlideAdapter adapter;
	private GridView mGridView;
	private ArrayList<String> marTmpltId;

	//	Current Information
	private float mfDensity;
	private int mnHeight;
	private int mnWidth;
	private int mPageType = 0;
	private boolean mbLandscape = false;
	private int mnSelectedTab = 0;
	private int mnSlideSort = 0;

	//  Popup Window
	private PopupWindow mPopupWindow = null;


	private String mYouTubeAccountTmp = null;
	private String mYouTubeUserIdTmp = null;
	private String mYouTubePlNameTmp = null;
	private String mYouTubePlIdTmp = null;

	private ParsingThread mParseThread = null;

	//	YouTube playlist popup
	private AlertDialog mPopupPlDlg = null;
	private TextView mtvVidAccount = null;
	private TextView mtvYouTubePl = null;
	private Button mButtonAdd = null;

	//	Custom input popup
	private String mResult = "";
	private AlertDialog mPopupInputDlg = null;
	private Button mButtonOk = null;

	//---------------------------------------------------------------------
	//	YouTube Playlist Add Thread
	//---------------------------------------------------------------------

	class ParsingThread extends Thread {
		@Override
		public void run() {
			// Runs off the UI thread. The handler message is posted with a short delay so the UI
			// side can react once the share info has been added.
			YouTubeShareVideoHelper.getInstance().__addYouTubeShareInfo(mYouTubePlIdTmp, mYouTubePlNameTmp, 1);
			m_YouTubeHandler.sendEmptyMessageDelayed(1, 100);
		}
	}

	//*************************************************************************
	//
	//	Popup menu buttons' initialization
	//
	//*************************************************************************

	//---------------------------------------------------------------------
	//	initGridView
	//---------------------------------------------------------------------


	public void initGridView(){

		// Resets the thumbnail worker and title before the grid contents are torn down and
		// rebuilt.
		resetSubThumbnailTread();
		updateTitleText();

		if(adapter != null)
		{
			// Grid children are looked up by view id equal to their position. Cells that are not
			// currently laid out return null and are skipped.
			for (int i = 0; i < adapter.getCount(); i++)
			{
				final GridItemView2 giv = (GridItemView2)mGridView.findViewById(i);
				if(giv != null)
					YouFrameUtils.recursiveRecycle(giv);
			}

			// The adapter is released only after its item views are recycled, so no view is left
			// pointing at freed bitmaps.
			adapter.releaseAdapter();

			// Recycle Bitmap
			System.gc();

		}

		if(marTmpltId != null)
			marTmpltId.clear();

		if (adapter != null)
			adapter.setPageType(mPageType);

		selectTepBtnUI();

		if(mGridView != null) mGridView.setVisibility(View.VISIBLE);
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		// The busy indicator is shown first, then parsing is triggered to refill the grid
		// asynchronously.
		m_BusyUiHandler.sendEmptyMessage(1);
		m_ParsingHandler.sendEmptyMessage(1);

	}

	//*****************************************************************************
	//
	//	PopUp Messages
	//
	//*****************************************************************************

	//---------------------------------------------------------------------
	//	PopUp a tag edit window
	//---------------------------------------------------------------------

	private void initiatePopupWindow() {

		// Acts as a toggle: a second call while the popup is showing only closes it.
		if(mPopupWindow!=null)
		{
			mPopupWindow.dismiss();
			mPopupWindow=null;
		}
		else
		{

			int deviceW = mnWidth;

			// Every popup dimension is scaled from this button width. For example, at 112 units
			// the top margin is about 172 and the base height about 285 before the one-line
			// halving.
			final int nBtnWidth = getCurrentVlaue(112, deviceW);

			final int nTopBarMgnT = (int)(nBtnWidth * 1.5357143f);
			final int nTopBarMgnTCell = (int)(nBtnWidth * 0.08928572f);

			final int nPupupBgW = getCurrentVlaue(893, deviceW);
			int nPupupBgH = (int)(nBtnWidth * 2.544643f);
			int nLayoutId = R.layout.screen_popup_oneline;

			boolean bWinPopupSelect = false;
			// The two-row tag layout (tag action plus delete) is used only for these tab, sort and
			// page combinations. All other cases get the one-line delete-only popup.
			if ((mnSelectedTab == 0 && mnSlideSort == 1)
					|| mnSelectedTab == 5 || (mPageType == 789 && mnSelectedTab == 6)) {
				nLayoutId = R.layout.screen_popup_tag;
				bWinPopupSelect = true;
			}


			LayoutInflater inflater = null;

			try
			{
				inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(nLayoutId, (ViewGroup) findViewById(R.id.popup_element));

				// The one-line layout has a single row, so it takes half the height of the two-row
				// layout.
				if (bWinPopupSelect == false)
					nPupupBgH = nPupupBgH / 2;

				mPopupWindow = new PopupWindow(layout, nPupupBgW, nPupupBgH);
				// Anchors to the top-right corner. In landscape the offset is the margin plus one
				// cell gap; otherwise it is one button width plus the margin, which clears the top
				// bar.
				mPopupWindow.showAtLocation(layout, Gravity.TOP | Gravity.RIGHT, 0, ((mbLandscape ? nTopBarMgnT + nTopBarMgnTCell : nBtnWidth + nTopBarMgnT)));


				// Text

				if(bWinPopupSelect)
				{
					TextView tagEditText = (TextView) layout.findViewById(R.id.tag_edit_text);
					// Divides by density so the size, given to setTextSize in scaled pixels,
					// matches a fraction of the pixel margin on any screen.
					tagEditText.setTextSize( (float)(nTopBarMgnT * 0.235 / mfDensity) );

					if (mnSelectedTab == 5)
						tagEditText.setText(R.string.download_apk);
					else if (mnSelectedTab == 6)
						tagEditText.setText(R.string.add);
					else if (mPageType == 789 || mPageType == 802)
						tagEditText.setText(R.string.tag_edit);
					else if (mPageType == 790 || mPageType == 803)
						tagEditText.setText(R.string.tag);

				}
				else
				{
					TextView tagEditText = (TextView) layout.findViewById(R.id.apply_display_time_text);
					tagEditText.setTextSize( (float)(nTopBarMgnT * 0.235 / mfDensity) );
					tagEditText.setText(R.string.delete);

				}



				//
				//	Touch events
				//
				if(bWinPopupSelect)
				{
					LinearLayout tagEdit = (LinearLayout) layout.findViewById(R.id.tag_edit_bg);
					tagEdit.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {

							int action = event.getAction();
							// Acts on ACTION_DOWN and returns false so the event is not consumed.
							// The popup is cleared after the action so a later toggle creates a
							// fresh one.
							if (action == MotionEvent.ACTION_DOWN) {

								if (mnSelectedTab == 5)
									__downloadSelectedItems();
								else if (mnSelectedTab == 6)
									popUpCustomInput(6);
								else
									popUpTagEdit();

								if (mPopupWindow != null) {
									mPopupWindow.dismiss();
									mPopupWindow = null;
								}
							}
							return false;
						}
					});
				}

				if(bWinPopupSelect)
				{
					TextView slideDeleteText = (TextView) layout.findViewById(R.id.slide_delete_text);
					slideDeleteText.setTextSize( (float)(nTopBarMgnT * 0.235 / mfDensity) );
					slideDeleteText.setText(R.string.delete);

					LinearLayout selectAllBg = (LinearLayout) layout.findViewById(R.id.slide_delete_bg);
					selectAllBg.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {

							int action = event.getAction();
							if (action == MotionEvent.ACTION_DOWN) {
								deleteSelectedItems();

								if (mPopupWindow != null) {
									mPopupWindow.dismiss();
									mPopupWindow = null;
								}
							}
							return false;
						}
					});
				}
				else
				{
					TextView slideDeleteText = (TextView) layout.findViewById(R.id.apply_display_time_text);
					slideDeleteText.setTextSize( (float)(nTopBarMgnT * 0.235 / mfDensity) );
					slideDeleteText.setText(R.string.delete);

					LinearLayout tvbg = (LinearLayout) layout.findViewById(R.id.tv_bg);
					tvbg.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {

							int action = event.getAction();
							if (action == MotionEvent.ACTION_DOWN) {
								deleteSelectedItems();

								if (mPopupWindow != null) {
									mPopupWindow.dismiss();
									mPopupWindow = null;
								}
							}
							return false;
						}
					});
				}


				LinearLayout popupElement = (LinearLayout) layout.findViewById(R.id.popup_element);
				popupElement.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							if (mPopupWindow != null) {
								mPopupWindow.dismiss();
								mPopupWindow = null;
							}
						}
						return false;
					}
				});


				// Closes on outside touches even when the touch never reaches the layout listener.
				mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							if (mPopupWindow != null) {
								mPopupWindow.dismiss();
								mPopupWindow = null;
							}
						}
						return false;
					}
				});

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	//---------------------------------------------------------------------
	//	PopUp a YouTube playlist add window
	//---------------------------------------------------------------------

	private void popUpOptionYouTubePlaylistAdd(final int type) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

		LinearLayout loTitle = (LinearLayout) View.inflate(TagSlideManagementActicity.this, R.layout.popup_title2, null);
		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.playlist);
		ab.setCustomTitle(loTitle);

		// Resets the playlist selection each time the dialog opens, so an earlier choice is never
		// added by mistake.
		mYouTubePlNameTmp = "";
		mYouTubePlIdTmp = "";

		LinearLayout loBody_Video = (LinearLayout) View.inflate(TagSlideManagementActicity.this, R.layout.popup_video_pl, null);

		// Account
		TextView tvAccountTitle = (TextView) loBody_Video.findViewById(R.id.youtube_popup_title);
		tvAccountTitle.setText(getString(R.string.youtube_account));

		// Snapshots the signed-in account. Later edits in the input popup change only these
		// temporary copies.
		mYouTubeAccountTmp = YouTubeManager.getInstance().mYouTubeAccount;
		mYouTubeUserIdTmp = YouTubeManager.getInstance().mYouTubeUserId;

		mtvVidAccount = (TextView) loBody_Video.findViewById(R.id.video_account_value);
		mtvVidAccount.setText(YouTubeManager.getInstance().mYouTubeAccount);

		LinearLayout accountLayout = (LinearLayout) loBody_Video.findViewById(R.id.video_account);
		accountLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popUpCustomInput(type);
			}
		});

		// Playlist
		TextView tvPlaylistTitle = (TextView) loBody_Video.findViewById(R.id.select_popup_title);
		tvPlaylistTitle.setText(getString(R.string.select_playlist));

		mtvYouTubePl = (TextView) loBody_Video.findViewById(R.id.select_popup_text_value);
		mtvYouTubePl.setText(YouTubeManager.getInstance().mYouTubePlName);

		LinearLayout playlistLayout = (LinearLayout) loBody_Video.findViewById(R.id.select_popup_llayout);
		playlistLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without an account there is nothing to query, so a message is shown instead of
				// starting the playlist fetch.
				if (YouFrameUtils.isEmpty(mYouTubeAccountTmp)) {
					popUpMessageDlg(-1, getString(R.string.select_playlist), getString(R.string.pt_device_youtube));
				} else {
					m_BusyUiHandler.sendEmptyMessage(1);
					// The handler is set before the thread starts so the playlist result is
					// delivered to this activity.
					YouTubeManager.getInstance().setNotifyHandler(mSocketHandler);
					YouTubeManager.getInstance().startGetYouTubePlaylistThread(mYouTubeUserIdTmp, false, false);
				}
			}
		});

		ab.setView(loBody_Video);

		// Button Add
		ab.setPositiveButton(getResources().getString(R.string.add), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The helper is initialized on demand before the worker thread uses it.
				if (!YouTubeShareVideoHelper.getInstance().isInited())
					YouTubeShareVideoHelper.getInstance().init(getBaseContext());

				mParseThread = new ParsingThread();
				mParseThread.start();
			}
		});

		// Button Cancel
		ab.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Display the dialog
		mPopupPlDlg = ab.create();
		mPopupPlDlg.show();
		// The window layout is set after show(), since the dialog window is sized at show time.
		mPopupPlDlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Disabled until a playlist is selected
		mButtonAdd = mPopupPlDlg.getButton(AlertDialog.BUTTON_POSITIVE);
		mButtonAdd.setEnabled(false);
	}

	/**
	 * Create an alert dialog builder with a theme suited to the platform version
	 */
	public AlertDialog.Builder getAlertDialogBuildert() {
		// Older platforms lack the themed constructor, so the default theme is used there.
		if (Build.VERSION.SDK_INT < 11)
			return new AlertDialog.Builder(this);
		return new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
	}

	/**
	 * Show custom alert dialog
	 */
	public void popUpCustomInput(int type) {
		AlertDialog.Builder ab = getAlertDialogBuildert();

		LinearLayout loTitle = (LinearLayout) View.inflate(TagSlideManagementActicity.this, R.layout.popup_title2, null);

		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.youtube_account);
		ab.setCustomTitle(loTitle);

		int nId = R.layout.popup_search_query;
		LinearLayout loBody = (LinearLayout) View.inflate(TagSlideManagementActicity.this, nId, null);

		ArrayList<String> arStringTitle = new ArrayList<String>();

		// Set an EditText view to get user input
		final EditText editText = (EditText) loBody.findViewById(R.id.popup_edit);
		// Set hint of edit box
		editText.setHint(R.string.type_query);
		editText.addTextChangedListener(mFileNameTextWatcher);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					mResult = editText.getText().toString();
					arStringTitle.add(0, mResult);
					// If same query with recent search
					for (int i = arStringTitle.size() - 1; i > 0; i--) {
						if (mResult.equalsIgnoreCase(arStringTitle.get(i))) {
							arStringTitle.remove(i);
						}
					}
					for (int i = 0; i < arStringTitle.size(); i++) {
						// History is stored as keys "YouTubeQuery0".."YouTubeQuery{n-1}" with the
						// count saved separately. Keys past the new count are left in place, and
						// the reader never visits them because it stops at the count.
						YouFrameUtils.setSharedPreferencesStringValue(getApplicationContext(), "SnsBoard", "YouTubeQuery" + i, arStringTitle.get(i));
	            	}
					YouFrameUtils.setSharedPreferencesIntValue(getApplicationContext(), "SnsBoard", "YouTubeQueryCnt", arStringTitle.size());

					mYouTubeAccountTmp = mResult;

					m_BusyUiHandler.sendEmptyMessage(1);
	            	YouTubeManager.getInstance().setNotifyHandler(mSocketHandler);
					YouTubeManager.getInstance().startGetYouTubePlaylistThread(mYouTubeAccountTmp, true, false);
					if(mPopupInputDlg != null){
						mPopupInputDlg.dismiss();
						mPopupInputDlg = null;
					}
					return false;
				}
				return false;
			}
		});

		ListView layout = (ListView) loBody.findViewById(R.id.search_list);
		LinearLayout.LayoutParams layparam = (LinearLayout.LayoutParams)layout.getLayoutParams();
    	// The history list takes half the stored screen height.
    	layparam.height = (int)(mnHeight * 0.5f);
		layout.setLayoutParams(layparam);

		editText.setText("");

		final ListView listView = (ListView) loBody.findViewById(R.id.search_list);
		// Reads back exactly as many keys as the saved count. Empty entries are skipped, so the
		// list can end up shorter than the count.
		int nCnt = YouFrameUtils.getSharedPreferencesIntValue(getApplicationContext(), "SnsBoard", "YouTubeQueryCnt", 0);
		for (int i = 0; i < nCnt; i++) {

			String query = YouFrameUtils.getSharedPreferencesStringValue(getApplicationContext(), "SnsBoard", "YouTubeQuery" + i, "");
			if (YouFrameUtils.isEmpty(query) == false)
				arStringTitle.add(query);
		}

		final SearchQueryAdapter sqAdapter = new SearchQueryAdapter(getApplicationContext(), arStringTitle, type);
		listView.setAdapter(sqAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Guards against a position beyond the list, since the history list is shared
					// with the handlers that change it.
					if (position < arStringTitle.size() == false)
						return;
					String title = arStringTitle.get(position);
					// If same query with recent search
					for (int i = arStringTitle.size() - 1; i >= 0; i--) {
						if (title.equalsIgnoreCase(arStringTitle.get(i))) {
							arStringTitle.remove(i);
						}
					}
					// Insert current query to first
					arStringTitle.add(0, title);
					for (int i = 0; i < arStringTitle.size(); i++) {
						YouFrameUtils.setSharedPreferencesStringValue(getApplicationContext(), "SnsBoard", "YouTubeQuery" + i, arStringTitle.get(i));
	            	}
					YouFrameUtils.setSharedPreferencesIntValue(getApplicationContext(), "SnsBoard", "YouTubeQueryCnt", arStringTitle.size());

					// After the reorder, index 0 holds the tapped title.
					mYouTubeAccountTmp = arStringTitle.get(0);

					m_BusyUiHandler.sendEmptyMessage(1);
		        	YouTubeManager.getInstance().setNotifyHandler(mSocketHandler);
					YouTubeManager.getInstance().startGetYouTubePlaylistThread(mYouTubeAccountTmp, true, false);
					if(mPopupInputDlg != null){
						mPopupInputDlg.dismiss();
						mPopupInputDlg = null;
					}
				}
			});

		ab.setView(loBody);

		// Button Cancel
		ab.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		  }
		});
		// Captures the text right after it is set to "", so the OK button below starts disabled.
		// The text watcher is then responsible for enabling it.
		mResult = editText.getText().toString();

		// Button OK
		ab.setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			mResult = editText.getText().toString();
			arStringTitle.add(0, mResult);
			// If same query with recent search
			for (int i = arStringTitle.size() - 1; i > 0; i--) {
				if (mResult.equalsIgnoreCase(arStringTitle.get(i))) {
					arStringTitle.remove(i);
				}
			}
			for (int i = 0; i < arStringTitle.size(); i++) {
				YouFrameUtils.setSharedPreferencesStringValue(getApplicationContext(), "SnsBoard", "YouTubeQuery" + i, arStringTitle.get(i));
        	}
			YouFrameUtils.setSharedPreferencesIntValue(getApplicationContext(), "SnsBoard", "YouTubeQueryCnt", arStringTitle.size());

			mYouTubeAccountTmp = mResult;

			m_BusyUiHandler.sendEmptyMessage(1);
          	YouTubeManager.getInstance().setNotifyHandler(mSocketHandler);
			YouTubeManager.getInstance().startGetYouTubePlaylistThread(mYouTubeAccountTmp, true, false);
			if(mPopupInputDlg != null){
				mPopupInputDlg.dismiss();
				mPopupInputDlg = null;
			}
		  }
		});

		// Display the dialog
		mPopupInputDlg = ab.create();
		mPopupInputDlg.show();

		mButtonOk = mPopupInputDlg.getButton(AlertDialog.BUTTON_POSITIVE);

		if(YouFrameUtils.isEmpty(mResult) || mResult ==""){
			mButtonOk.setEnabled(false);
		}
	}

}
