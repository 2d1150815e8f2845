/*
 * Shows a list of named rows with checkboxes and runs a sync exchange over the shared
 * SocketClientThread. Tapping Save opens a busy spinner and either starts a new default socket
 * thread or reuses the existing one. SocketCallback then reports readiness, popups, replies and
 * errors by posting numeric codes to mSocketHandler, which closes the spinner and opens the
 * matching dialog. The server address and port are read from and saved to the app's shared
 * preferences, and are handed back to the caller as the activity result. mStopThread is set in
 * onPause and cleared in onResume, and while it is set the handler drops every message.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;


public class SyncActivity extends Activity{

	public static final String TAG = "PlayListManagementActivity";
	
    private ListView mListView = null;
	private SyncAdapter mAdapter = null;

	private SocketClientThread mSocketThread = null;
	private SocketCallback     mSocketCB = null;
	private boolean mSocketReady = false;
	private String msIPAddress = "";
	private int    mnPort = 0;
	private boolean  mbNetErrorClose = false;
	
	private boolean  mStopThread = false;
	private boolean  mbUpdatePopupShowing = false;
	private boolean mbProceedSubMenu = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The callback is attached only when a shared thread already exists; otherwise
		// startSocketThread creates both later.
		mSocketThread = SocketClientThread.getDefaultSocketThread();
		if(mSocketThread!=null){
			mSocketCB = new SocketCallback();
			mSocketThread.setCallBack(mSocketCB);
		}

		SharedPreferences    pref = getSharedPreferences("YouFrameEditor", 0);
		
		// A blank address and port 0 are the defaults when nothing has been saved; onErrorOccur
		// writes these same values back.
		msIPAddress = pref.getString("ServerIp", "");
		mnPort = pref.getInt("ServerPort", 0);
	 	
		// A missing key counts as true, so the screen stays on unless the preference is explicitly
		// false.
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
	  	if(bAutoLockDisable)getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	      
		setContentView(R.layout.sync);
		
		mAdapter = new SyncAdapter(SyncActivity.this);
		
		mListView = (ListView) findViewById(R.id.plmgmt_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(view != null) {
					ImageView iv = (ImageView) view.findViewById(R.id.img_check);
					if (iv != null) {
						// toggle the check state of the tapped row
						int nChecked = mAdapter.getCheckedAt(position);
						if(nChecked == 0)nChecked = 1;
						else             nChecked = 0;
						
						iv.setImageResource((nChecked==0) ? R.drawable.checkbox_n : R.drawable.checkbox_s);
						mAdapter.setCheckedAt(position, nChecked);
					}
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		// getView sets each row's id to its position, so findViewById(i) finds rows that are still
		// attached to the list. Rows that are not attached return null and are skipped.
		int nIdx = mAdapter.getCount();
		for(int i = 0; i < nIdx; i++) {
			View giv = mListView.findViewById(i);
			if(giv != null) {
				YouFrameUtils.recursiveRecycle(giv);
			}
		}
		// The whole window tree is recycled afterwards, which covers any view the per-row loop did
		// not reach.
		YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
		if(mAdapter != null) {
			mAdapter.releaseAdapter();
		}
		System.gc();
		super.onDestroy();
		DebugLog.ilog("onDestroy 999" + "Used Heap: " + YouFrameUtils.getUsedHeapMemory() + " MB");

	}
	@Override
	protected void onPause() {
		// The spinner is closed here because the handler that would dismiss it ignores messages
		// while paused.
		if(mBusyUiDlg!=null){
			mBusyUiDlg.dismiss();
			mBusyUiDlg = null;
		}	
		mStopThread = true;
		
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The default thread is fetched again and this activity's callback re-attached, so the
		// callback points at whichever thread is the default now.
		mStopThread = false;
		
		// mSocketCB is null after releaseSocketThread, so nothing is re-attached after an error or
		// a cancelled dialog until Save runs again.
		if(mSocketCB!=null){
			mSocketThread = SocketClientThread.getDefaultSocketThread();
			if(mSocketThread!=null){
				mSocketThread.setCallBack(mSocketCB);
			}
		}

		super.onResume();
	}

	
    /**
     * Packs the current address, port and error-close flag into the result. It does not finish the
     * activity; doFinish does that.
     */
    public void returnData() {
    	Intent intent = new Intent();
    	
    	intent.putExtra("ServerIp", msIPAddress);
    	intent.putExtra("ServerPort", mnPort);
    	intent.putExtra("NetErrorClose", mbNetErrorClose);
        setResult(RESULT_OK, intent);
    }
    
    public void doFinish() {
      	returnData();
      	finish();
    }
    
    public void mOnClick(View v) {
        switch (v.getId()) {
        case R.id.btn_save:
        	// The spinner shows first. If startSocketThread reports a ready existing connection,
        	// message 1 runs the pending job at once; otherwise the new thread's onReady posts the
        	// same message later.
        	m_BusyUiHandler.sendEmptyMessage(1);
        	
        	if( startSocketThread() )
        		mSocketHandler.sendEmptyMessage(1);
        	
            break;
        case R.id.btn_back:
        	doFinish();
            break;
        default:
            break;
        }
    }
    
	/**
	 * Keeps two parallel lists, holding each row's text and a 0/1 check flag. addItem appends to
	 * both, so their indices line up.
	 */
	class SyncAdapter extends BaseAdapter {
		private LayoutInflater  Inflater;
		private ArrayList<String>  arItems;
		private ArrayList<Integer> arChecked;
		
		public SyncAdapter(Context context) {
			super();
			Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arItems = new ArrayList<String>();
			arChecked  = new ArrayList<Integer>();
		}
		public void addItem(String item) {
			arItems.add(item);
			arChecked.add(0);
		}
		@Override
		public int getCount() {
			return arItems.size();
		}
		
		@Override
		public Object getItem(int position) {
			return arItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * An out-of-range index reads as unchecked (0) instead of throwing, and setCheckedAt
		 * ignores it.
		 */
		public int getCheckedAt(int idx) {
			return (idx>=0) && (idx<arChecked.size()) ? arChecked.get(idx) : 0;
		}
		public void setCheckedAt(int idx, int iValue) {
			if ((idx>=0) && (idx<arChecked.size())) 
				arChecked.set(idx, iValue);
		}
		public void releaseAdapter(){
			if(arItems!=null){
				arItems.clear();
			}
			if(arChecked!=null){
				arChecked.clear();
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView txt;
			
			// Recycled row views are reused; a row is inflated only when no view is passed in.
			if (convertView==null) {
				convertView = Inflater.inflate(R.layout.sync_li, parent, false);
			}
			
			txt = (TextView) convertView.findViewById(R.id.pl_text);
			txt.setText(arItems.get(position));

			ImageView iv = (ImageView) convertView.findViewById(R.id.img_check);
			if (iv != null) {
				iv.setImageResource((getCheckedAt(position)==0) ? R.drawable.checkbox_n : R.drawable.checkbox_s);
			}
			
			// Giving the row its position as its id is what lets onDestroy find it.
			convertView.setId(position);
			return convertView;
		}
	}
	private class SocketCallback implements SocketClientThread.CallBack{
		@Override
		public void onReady() {
			// Readiness is also published to the static flag. The address and port the thread
			// reports then replace the stored ones before the pending job is posted.
			mSocketReady = true;
			SocketClientThread.setSocketReady(mSocketReady);
			msIPAddress = mSocketThread.getServerIpAddress();
	    	mnPort      = mSocketThread.getServerPort();

			saveServerInfo();
			mSocketHandler.sendEmptyMessage(1);
		}

		@Override
		public void onPopupNotify(int nType) {
			// Type 0 leads to the existing-client dialog (code 11) and type 1 to the viewer-update
			// dialog (code 12). Any other type is ignored.
			if(nType==0){
				mSocketHandler.sendEmptyMessage(11);	
			}
			else if(nType==1){
				mbUpdatePopupShowing = true;
				mSocketHandler.sendEmptyMessage(12);
			}
		}
		
		@Override
		public void onUploadProgress(int nCount, int nTotCount) {
			DebugLog.log("onUploadProgress [" + nCount + "/" + nTotCount + "]");
		}

		@Override
		public void onDownloadProgress(int nCount, int nTotCount) {
			DebugLog.log("onDownloadProgress [" + nCount + "/" + nTotCount + "]");
		}

		@Override
		public void onTransmissionComplete() {
			
		}

		@Override
		public void onAllTransmissionComplete() {
			
		}

		@Override
		public boolean onReturnValue(int nCommand, Object objReturn) {
			// CommandType.COMMAND_RESPONSE_SYSTEM_TIME_CHANGE: system time change response
			if (nCommand == CommandType.COMMAND_RESPONSE_SYSTEM_TIME_CHANGE) {
            	DebugLog.ilog("onReturnValue(COMMAND_RESPONSE_SYSTEM_TIME_CHANGE) " + objReturn);
            	mSocketHandler.sendEmptyMessage(9);
            }
			return true;
		}

		@Override
		public void onErrorOccur(int nErrorCode) {
			DebugLog.log("onErrorOccur [" + nErrorCode + "]");
			
			// On any error the thread is torn down and the saved address is cleared, so the next
			// Save creates a new thread. Code 10 then shows the network dialog.
			releaseSocketThread();

			msIPAddress = "";
			mnPort      = 0;
			saveServerInfo();
			
			mSocketHandler.sendEmptyMessage(10);
		}
	}
	
	private TransparentProgressDlg mBusyUiDlg;
	/**
	 * Message 1 opens the busy dialog and message 2 closes it and clears the reference.
	 */
	private Handler m_BusyUiHandler = new Handler() {								
		@Override																	
		public void handleMessage(Message msg) {									
			if(msg.what==1) {
				mBusyUiDlg = TransparentProgressDlg.show( R.style.style_trans_prog_dlg, 
					SyncActivity.this, "" , "", true, true, new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			}else if(msg.what==2){
				if(mBusyUiDlg!=null){
					mBusyUiDlg.dismiss();
        			mBusyUiDlg = null;
        		}	
			}
		}																				
	};																				
	
	/**
	 * Codes: 1 runs the pending job, 9 means the command finished, 10 is a network error, 11 means
	 * another client exists, and 12 is a viewer update. Other codes fall through.
	 */
	private Handler mSocketHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			if( !mStopThread )
			{
			    if( msg.what == 1 ){
			    	doSocketPendingJob();
			    }else if( msg.what == 9 ){
			    	m_BusyUiHandler.sendEmptyMessage(2);
			    	
			    	doCompleteSocketJob();
			    }
			    else if(msg.what == 10){
			    	
			    	m_BusyUiHandler.sendEmptyMessage(2);
			    	popNetworkConnectDlg();	
			    }
			    else if(msg.what == 11){
			    	
			    	m_BusyUiHandler.sendEmptyMessage(2);
			    	popExistingClientDlg();	
			    }
			    else if(msg.what == 12){
			    	m_BusyUiHandler.sendEmptyMessage(2);
			    	popViewerUpdate();			    	
			    }
		    }		
		}
	};
	
	public void doSocketPendingJob()
	{
		if(mbUpdatePopupShowing){
		}

	}
	public void doCompleteSocketJob()
	{		
		if( mSocketThread != null )
			mSocketThread.setUsingSocketInActivity(false);
	}
	
	public void popNetworkConnectDlg(){
		
		LinearLayout loTitle = (LinearLayout) LinearLayout.inflate(SyncActivity.this, R.layout.popup_title, null);
		{
			TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
			if(tvTitle!=null){
				tvTitle.setText(R.string.popup_yf_connection);
			}
		}
		LinearLayout loBody = (LinearLayout) LinearLayout.inflate(SyncActivity.this, R.layout.popup_body_text, null);
		{
			TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
			if(tvText!=null){
				tvText.setText(R.string.popup_wifi_text);
			}
		}
		new AlertDialog.Builder(SyncActivity.this)
		.setCustomTitle(loTitle)
		.setView(loBody)
		.setPositiveButton(getResources().getString(R.string.popup_ok),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}
			})
			
			.setNegativeButton(getResources().getString(R.string.popup_sel_youframe),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){
					// Opens the selection screen and expects a result under request code 1794.
					Intent intent = new Intent(getBaseContext(), YouFrameSelectActivity.class);
				  	SyncActivity.this.startActivityForResult(intent, 1794);	
				}
			}).show();
	}
	
	public void popExistingClientDlg(){
		
		LinearLayout loTitle = (LinearLayout) LinearLayout.inflate(SyncActivity.this, R.layout.popup_title, null);
		{
			TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
			if(tvTitle!=null){
				tvTitle.setText(R.string.popup_yf_connection);
			}
		}
		LinearLayout loBody = (LinearLayout) LinearLayout.inflate(SyncActivity.this, R.layout.popup_body_text, null);
		{
			TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
			if(tvText!=null){
				tvText.setText(R.string.popup_exist_msg);
			}
		}

		new AlertDialog.Builder(SyncActivity.this)
		.setCustomTitle(loTitle)
		.setView(loBody)
		.setPositiveButton(getResources().getString(R.string.popup_ok),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if(mSocketThread!=null){
						// The spinner shows again while the disconnect request is sent through the
						// thread.
						m_BusyUiHandler.sendEmptyMessage(1);
						// ask the frame to drop the other connected client
						mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_OTHER_CLIENT_DISCONNECT, null, null);	
					}
				}
			})
			
			.setNegativeButton(getResources().getString(R.string.popup_cancel),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){
					// Cancel tears down the connection and nulls the callback, so onResume will
					// not re-attach it.
					releaseSocketThread();
				}
			}).show();
	}
	
	public void popViewerUpdate(){
		
		// The flag is set here as well as in onPopupNotify, and startSocketThread resets it.
		mbUpdatePopupShowing = true;

		LinearLayout loTitle = (LinearLayout) LinearLayout.inflate(SyncActivity.this, R.layout.popup_title, null);
		{
			TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
			if(tvTitle!=null){
				tvTitle.setText(R.string.yf_viewer_update);
			}
		}
		LinearLayout loBody = (LinearLayout) LinearLayout.inflate(SyncActivity.this, R.layout.popup_body_text, null);
		{
			TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
			if(tvText!=null){
				tvText.setText(mSocketThread.getViewerUpdateMsg());
			}
		}
		
		new AlertDialog.Builder(SyncActivity.this)
		.setCustomTitle(loTitle)
		.setView(loBody)
		.setPositiveButton(getResources().getString(R.string.popup_ok),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
		}).show();
	}

	private void releaseSocketThread()
	{
		// The static default is fetched rather than relying on the field. It is then terminated
		// and the default reset to null, so the next startSocketThread creates a new thread.
		mSocketThread = SocketClientThread.getDefaultSocketThread();
		if(mSocketThread!=null){
			mSocketThread.TerminateThread();
		}
		
		mSocketThread = null;
		mSocketCB = null;
		
		mSocketReady = false;
		SocketClientThread.setDefaultSocketThread(mSocketThread);
		SocketClientThread.setSocketReady(mSocketReady);
	}
	
	private boolean startSocketThread(){
		
		mbUpdatePopupShowing  = false;
		mbProceedSubMenu      = false;
		
		// The callback is recreated if an earlier release cleared it.
		if(mSocketCB == null) mSocketCB = new SocketCallback();

		mSocketThread = SocketClientThread.getDefaultSocketThread();
		if( mSocketThread == null ){	
		
			mSocketThread = new SocketClientThread(getApplicationContext(), msIPAddress, mnPort);
			mSocketThread.setCallBack(mSocketCB);
			mSocketThread.start();
			SocketClientThread.setDefaultSocketThread(mSocketThread);
			// A new thread is not ready yet, so this returns false; its onReady callback posts
			// message 1 later.
			return false;
		}
		else {
			mSocketThread.setCallBack(mSocketCB);
			// An existing thread counts as ready only once its initial check has finished.
			mSocketReady = mSocketThread.getSocketReadyInitCheckingFinished();
			return mSocketReady;
		}
	}
	
	private void saveServerInfo()
	{
		SharedPreferences    pref = getSharedPreferences("YouFrameEditor", 0);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putString("ServerIp", msIPAddress);
		editor.putInt("ServerPort", mnPort);
	 	// commit writes synchronously, so the values are stored before the caller continues.
	 	editor.commit();
	}
}
