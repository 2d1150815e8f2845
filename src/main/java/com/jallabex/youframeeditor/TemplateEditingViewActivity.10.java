package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.jallabex.youframeeditor.controls.TemplateInfo;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.TemplateBaseItemData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.network.TransferSocketManager;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class TemplateEditingViewActivity extends Activity implements View.OnClickListener{
	private String 					msdCardPath;
	private FrameLayout 			mfLoScreenVirtual;
	private ProgressSeekBar 		mProgressBar;
	private Button 					mbtnPreview;
	private Button 					mbtnStepPrev;
	private Button 					mbtnStepMove;
	private Button 					mbtnStepNext;
	private Button 					mbtnSave;
	private Button 					mbtnGoogleSheet;
	private Button 					mbtnStepEdit;
	private FrameLayout 			mfloProgBg;
	private FrameLayout 			mfloProgBar;
	private int 					mnProgPos = 0;
	private int 					mnProgMax = 0;
	private int 					mnFileProg = 0;
	private SocketClientThread		mSocketThread = null;
	private SocketCallback 			mSocketCB = null;
	private boolean 				mSocketReady = false;
	private boolean 				mbSmoothClosed = false;
	private int 					mnTransferSocketManagerErr = 0;
	private int 					mnSocketWaitMode = 0; // 0: Nothing, 11: wait for SyncPlayback pending
	private String 					msIPAddress = "";
	private int 					mnPort = 0;
	private boolean 				mbPreviewShowing = false;	
	private boolean 				mbStepProgMode = false;	
	private boolean 				mbPreViewRequesting = false;	
	private TemplateData 			mTmpltData;
	private TemplateData 			mTmpltItemData;
	private TemplateTypeData 		mTmlptTypeData;
	private int 					mnNewlySavedCnt = 0;
	private ArrayList<TemplateBaseItemData>	mTmpltItemDataList;
	private String 					mSlSaveAs;
	private boolean 				mbModified = false;
	private AlertDialog 			mPopupDlg = null;
	private LinearLayout 			mloPopupEdit = null;
	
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

	public void popDevicePassword()
	{
		// Any earlier popup is released first so only one is tracked in mPopupDlg.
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
	        	// The dialog is released before the socket work so mPopupDlg no longer refers to
	        	// it.
	        	releasePopupDlg();
	        	
				// An empty password, or no thread, closes the connection instead of retrying.
				if (mSocketThread != null && password != null && password.length() > 0 ) {
		        	/* Save password */
					SharedPreferences pref = getSharedPreferences("YouFrameEditor",0);
					String query = pref.getString("LastPasswordQuery", "");
					SharedPreferences.Editor editor = pref.edit();
			    	// The password is stored under the last query key, e.g. query "abc" gives key
			    	// "Password_abc"; with no query recorded the key is just "Password_".
			    	editor.putString("Password_"+query, password);
			    	editor.commit();
			    	
			        // The busy view is shown before the thread resumes with the stored password.
			        m_BusyUiHandler.sendEmptyMessage(1); //Show
					mSocketThread.setThreadState(65569, null, null);						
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
	
	
	public void popupTransferFail()
	{
		// The socket is given back by the activity before the failure is shown.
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
	    	if (mnTransferSocketManagerErr != 0) {
	    		msg = getString(R.string.file_transfer_fail_msg);
	    		// The manager's error is shown as four hex digits, e.g. 255 becomes "0x00ff".
	    		msg += " (" + String.format("0x%04x",  TransferSocketManager.getInstance().getLastError()) + ")";
	    		
	    	} else {
	    		int errcode = -1;
	    		if (mSocketThread != null) {
	    			errcode = mSocketThread.getLastFailCode();
	    		}
	    		// A smooth close is told apart by adding 1000, e.g. fail code 5 shows as 1005, and
	    		// the -1 used when no thread exists shows as 999.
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
	        	// The thread is torn down only after a smooth close; otherwise it stays for reuse.
	        	if (mbSmoothClosed) releaseSocketThread();
	        	// In step-progress mode the request flag is left set, so a new preview cannot
	        	// start from here.
	        	if (!mbStepProgMode) mbPreViewRequesting = false;
	        	showHidePreviewProgressBar(false);	        	
	        }
	    })
	    .show();
	}

	private void releaseSocketThread()
	{
		// The shared default and the static ready flag are cleared as well, so the next start
		// builds a new thread.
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
		// A freshly created thread always gives false; its readiness comes later through the
		// callback.
		boolean bSocketReadyAlready = false;
		
		if (mSocketCB == null)
			mSocketCB = new SocketCallback();

		// The socket thread is shared through a static default, so an existing one is reused and
		// only its callback is switched to this activity.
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

	private void saveServerInfo()
	{
		SharedPreferences pref = getSharedPreferences("YouFrameEditor",0);
		SharedPreferences.Editor editor = pref.edit();
	
    	editor.putString("ServerIp",msIPAddress);
    	editor.putInt("ServerPort",mnPort);
    	editor.commit();
	}

	
	public void doSocketPendingJob()
	{
		// Only wait mode 11 does any work; other non-zero modes do nothing here.
		if ( mnSocketWaitMode != 0 && mSocketThread != null) {
			ArrayList<TemplateTypeData> typeDataList = SlideTagManager.getInstance().getTemplateTypeDataArray();
			if(typeDataList != null && mnSocketWaitMode == 11) { //for SyncPlayback state
				if (mTmpltData != null) {
					SharedPreferences pref = getSharedPreferences("YouFrameEditor",0);
					int nHwType = pref.getInt("LastDeviceType", 0);
					int nRotation =pref.getInt("LastOrientation", 0);
					int nPortraitVideo =pref.getInt("LastPortraitVideo", 0);
					for( int j = 0 ; j < typeDataList.size() ; j++) {
						TemplateTypeData templateTypeData = typeDataList.get(j);
						if(templateTypeData != null && templateTypeData.nTemplateType == mTmpltData.nTemplateType) {
							int nMsgType = 0;
							// The first check can be overwritten by the chain below, e.g. a
							// portrait template with LastPortraitVideo 0, LastDeviceType 0 and
							// LastOrientation 1 ends with type 3, not 1.
							if( templateTypeData.nIsPortrait == 1 && nPortraitVideo == 0 && nHwType == 0) { //player is set to potrait orientation
								nMsgType = 1; // potrait
							}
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
							// Upload is stopped here and resumed only by the OK button of the
							// warning dialog; Cancel leaves it unsent.
							if (nMsgType != 0) {
								popUpOrientationWarnDlg(nMsgType);
								return;
							}
							// Only the first type entry matching the template's type is checked.
							break;
						}
					}						
				}
				//--start the zip upload
				mSocketThread.setUsingSocketInActivity(true);
				//--
				if (mSocketThread.isSupportMultipleSocket() == true) {
					// The upload call takes a list, so the single template ID is wrapped in one.
					ArrayList<String> arTmpltId = new ArrayList<String>();
					arTmpltId.add(mTmpltItemData.strTemplateID);
					mSocketThread.uploadEditorSlide(arTmpltId, true);
					arTmpltId.clear();
				} else {
					// Without multiple-socket support the upload is started through a thread state
					// instead.
					mSocketThread.setThreadState(131075, mTmpltItemData.strTemplateID, null);
				}										
			}
		}
    }	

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
					mSocketThread.setThreadState(131075, mTmpltItemData.strTemplateID, null);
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



	private void previewTemplate()
	{
		//show progressbar
		if (!mbPreViewRequesting) {
			// Set before saving so repeated taps cannot start a second preview; it is cleared by
			// the failure and cancel dialogs.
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
				mnSocketWaitMode = 11;
				m_BusyUiHandler.sendEmptyMessage(1); //Show
				
				// A new thread reports readiness itself; a thread already ready would not, so the
				// handler is poked directly.
				if (startSocketThread())
					mSocketHandler.sendEmptyMessage(1); // for already ready case				
			}
		}
	}
	
	private void showHidePreviewProgressBar(boolean bShow)
	{
		// In step-progress mode the bar is shown without changing the preview state.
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

	private int getGravity(String strAlign)
	{
		int nGravity = 0;
		
		// A null alignment defaults to left, vertically centred.
		if (strAlign == null) {
			nGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		} else {
			// Each of '[', '|' and ']' is a separate delimiter, so "top|right" and "[top][right]"
			// both give TOP|RIGHT.
			StringTokenizer st = new StringTokenizer(strAlign, "[|]");
			String[] align = new String[st.countTokens()];
			for(int stCount = 0;st.hasMoreTokens();stCount++){   
				align[stCount] = st.nextToken().trim();   
				// Unknown words are skipped, and an empty string yields 0.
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

	public boolean SaveTemplate(boolean bPreview)
	{
		// The ID is kept before it may be replaced, so the resources under the old ID's folders
		// can still be found and copied into the new folder.
		String tmpltIdPrev = mTmpltItemData.strTemplateID;
		if (!bPreview) {
			// && binds tighter than ||, so a new ID is given either on the first save of a
			// template outside group 999, or when a save-as name is set and differs from the
			// current name.
			if (mnNewlySavedCnt == 0 && mTmlptTypeData.nTemplateGroup != 999 ||
					mSlSaveAs != null && !mSlSaveAs.equals(mTmpltItemData.strTemplateName)) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
				// The new ID is the 14-digit local time to the second, so two such saves within
				// the same second get the same ID and the same folder.
				mTmpltItemData.strTemplateID = formatter.format(new Date(System.currentTimeMillis()));
				mTmpltItemData.strTemplateName = mSlSaveAs;
				mnNewlySavedCnt++;
				//update myForlderArray
				saveMyForlderData();
			}
		}
		
		// A plain overwrite (nothing newly saved in this session) marks the template as modified;
		// saves that created a new ID leave mbModified as it was.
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

		// A preview is built in the Temp folder from the resources already saved under the same
		// ID.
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
		
		// A failed write is only printed; the method still takes the screenshot and reports
		// success.
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(xml.getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		screenshot(mfLoScreenVirtual, path);
		// Always true, so callers such as previewTemplate never take a failure branch.
		return true;
	}

	public int getActualTmpltStep(int nType, int dft)
	{
		ArrayList<TemplateTypeData> templateTypeArray;
		// dft is returned when the type list is missing or has no entry of this type.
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
}
