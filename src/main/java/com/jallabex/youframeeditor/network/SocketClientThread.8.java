package com.jallabex.youframeeditor.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.data.FontItemData;
import com.jallabex.youframeeditor.data.ProtocolData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.parser.FontListXMLParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameFontUtils;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class SocketClientThread extends Thread {
	private Context m_context = null;
	
	public int m_nState = 0;
	private boolean m_bReady = false; //TCP/IP connection has been made
	
	public CallBack m_CallBack = null;

	public ProtocolData m_ReceiveCommand = null;
	public ByteBuffer m_BufferReceivePayload = null;	
	public Object m_objectParam1 = null;
	public Object m_objectParam2 = null;
	
	public DataInputStream m_DIS = null;		//Receive command
	public DataOutputStream m_DOS = null;		//Send command

	private ArrayList<String> marFontDownload = null;
	private ArrayList<String> marFontUpload = null;
	private int m_nSyncFontDownReceived = 0;
	private ArrayList<String> marNewFont = null;
	
	private static boolean mbWaitingPasswordInput = false;
	private boolean mbCheckExistingUser = false;
	private boolean mbInitChecking = false;
	private int mnPresentationIdx = 0xffffffff;
	private boolean mbWaitingPresIndex = false;
	private int mnCountry = 0;
	private String msdCardPath;

	private boolean processReceiveResponsePresentationAck() {
		DebugLog.log("processReceiveResponsePresentationAck()");
		boolean bResult = true;
		if(!receivePayload(m_ReceiveCommand)) {
			setErrorState(49, null);
			bResult = false;
		}
		else {
			// The payload is read as an int presentation index; whether the callback fires depends
			// on whether a caller is waiting for that index.
			mnPresentationIdx = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());
			if(!mbWaitingPresIndex) {
				m_nState = 4;
			}
			else {
				m_nState = 3;
				if(m_CallBack != null)
					m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
			}
		}
		return bResult;
	}
	
	private boolean processReceiveResponseConnect() {
		boolean bResult = true;
		if(!receivePayload(m_ReceiveCommand)) {
			setErrorState(43, null);
			bResult = false;
		}
		else {
			int nResponse = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());
			m_nState = 3;
			if(m_CallBack != null)
				m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, nResponse);
			
			m_bReady = true;
			// Only when checking for an existing user does the response code drive the next step:
			// 0 notifies, 1 reconnects, 3 tries a stored password or asks for one, 4 always asks.
			if(mbCheckExistingUser) {
				if(nResponse == 0) { 
					if(m_CallBack != null)
						m_CallBack.onPopupNotify(0);
				}
				else if(nResponse == 1) { 
					mbCheckExistingUser = false;
					setThreadState(65537, null, null);
				}
				else if(nResponse == 3) {
					SharedPreferences pref = m_context.getSharedPreferences("YouFrameEditor", 0);
					String lastQuery = pref.getString("LastPasswordQuery", "");
					String password = pref.getString("Password_" + lastQuery, "");	
					// An empty stored password for the last query means the user must be prompted;
					// the flag records that a password reply is pending.
					if(password == null || password.length() == 0) {
						if(m_CallBack != null) {
							mbWaitingPasswordInput = true;
							m_CallBack.onPopupNotify(6);
						}
					}
					else {
						setThreadState(65569, null, null);
					}
				}
				else if(nResponse == 4) {
					if(m_CallBack != null) {
						mbWaitingPasswordInput = true;
						m_CallBack.onPopupNotify(6);
					}
				}
			}
		}
		return bResult;
	}
	private boolean processRequestPasswordCheck() {
		mbWaitingPasswordInput = false;
		SharedPreferences pref = m_context.getSharedPreferences("YouFrameEditor", 0);
		String query = pref.getString("LastPasswordQuery", "");
		String password = pref.getString("Password_" + query, "");	
		
		boolean bResult = true;
		// The length sent is the character count while the bytes use the platform default charset,
		// so non-ASCII passwords give a length that differs from the byte count.
		if(bResult) bResult = sendCommand(65569, password.length(), password.getBytes());
		
		if(!bResult) {
			m_nState = 2;
		}
		else {
			m_nState = 4;
		}	
		return bResult;
	}
	private boolean processReceiveResponseOtherClientDisconnect() {
		DebugLog.log("processReceiveResponseOtherClientDisconnect()");
		boolean bResult = true;
		m_nState = 3;
		if(m_CallBack != null)
			m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
		mbCheckExistingUser = false;
		setThreadState(65537, null, null);
				
		return bResult;
	}
	private boolean processRequestSystemTimeChange() {
		boolean bResult;
		if(m_objectParam1 == null) {
			setErrorState(50, null);
			bResult = false;
		}
		else {
			String strPayload = (String)m_objectParam1;
			// As with the password, the length is the string's character count, not its encoded
			// byte count.
			bResult = sendCommand(327696, strPayload.length(), strPayload.getBytes());
			if(!bResult) {
				m_nState = 2;
			}
			else {
				m_nState = 4;
			}
		}
		return bResult;
	}
	private boolean processReceiveSystemTimeChange() {
		boolean bResult = true;
		if(!receivePayload(m_ReceiveCommand)) {
			setErrorState(51, null);
			bResult = false;
		}
		else {
			m_nState = 3;
			// The follow-up request is chained only during the initial check; otherwise the thread
			// just returns to idle.
			if(mbInitChecking) {
				// This path calls the callback without a null check, so a callback must be set
				// whenever mbInitChecking is true.
				m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
				setThreadState(327686, null, null);
			}
		}	
					
		return bResult;
	}
	private void popUpViewerSystemTimeWarnDlg() {
		Activity topActivity = SlideTagManager.getInstance().mActiveActivity;
		// With no visible activity the warning is skipped and the follow-up request proceeds
		// straight away.
		if(topActivity == null) {
			m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
			setThreadState(327686, null, null);
		}
		else {
			LinearLayout loTitle = (LinearLayout)View.inflate(topActivity, R.layout.popup_title, null);
			TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
			if(tvTitle != null) tvTitle.setText(R.string.system_time);		
			LinearLayout loBody = (LinearLayout)View.inflate(topActivity, R.layout.popup_body_text, null);
			TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
			if(tvText != null) tvText.setText(R.string.system_time_warn);		
			new AlertDialog.Builder(topActivity)
														.setCustomTitle(loTitle)
														.setView(loBody)
														.setPositiveButton(m_context.getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
																				// The follow-up request is issued only after the
																				// user confirms the dialog.
																				public void onClick(DialogInterface dialog, int whichButton){
																					m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
																					setThreadState(327686, null, null);
																        }
																    })
														.show();
		}

	}	
	
	private boolean processReceiveSyncFontListXML() {
		boolean bResult = false;
		DebugLog.log("processReceiveSyncFontListXML()");
		if(!receivePayload(m_ReceiveCommand)) {
			setErrorState(52, null);
		}
		else {
			if(marFontDownload != null) marFontDownload.clear();
			else marFontDownload = new ArrayList<String>();
			if(marFontUpload != null) marFontUpload.clear();
			else marFontUpload = new ArrayList<String>();
			
			FontListXMLParser fontParser = new FontListXMLParser();			
			if(fontParser.Parse(m_BufferReceivePayload)) {
				ArrayList<FontItemData> arFontItemList = fontParser.getFontItemDataList();
				ArrayList<String> arFontPath = YouFrameFontUtils.getFontsList(false, true, getSDcardPath() + "/YouFrameDevice/Fonts/");
				for(int i = 0; i < arFontItemList.size(); i++) {
					FontItemData data = arFontItemList.get(i);
					if(data == null || data.strFontName == null) continue;
					boolean bFound = false;
					for(int j = 0; j < arFontPath.size(); j++) {
						if(data.strFontName.equals(arFontPath.get(j))) {
							bFound = true;
							break;
						}
					}
					// Only names that are missing locally and resolve inside the font folder are
					// queued for download; names escaping the folder are dropped silently.
					if(bFound == false && isPathInsideFolder(getSDcardPath() + "/YouFrameDevice/Fonts/", data.strFontName)) marFontDownload.add(data.strFontName);
				}
				for(int i = 0; i < arFontPath.size(); i++) {
					String path = arFontPath.get(i);
					if(path == null) continue;
					boolean bFound = false;
					for(int j = 0; j < arFontItemList.size(); j++) {
						if(arFontItemList.get(j) == null) continue;
						if(path.equals(arFontItemList.get(j).strFontName)) {
							bFound = true;
							break;
						}
					}
					if(bFound == false) marFontUpload.add(path);
				}
				fontParser.releaseParser();
				arFontPath.clear();
				clearReceivePayloadBuffer();
				m_nState = 3;
				// Download is scheduled before upload; the upload list stays filled and is handled
				// only after the download step finishes.
				if(marFontDownload.size() == 0 && marFontUpload.size() == 0) {
					if(m_CallBack != null) m_CallBack.onReturnValue(327706, null);
				}
				else if(marFontDownload.size() > 0) setThreadState(327700, getFontListXmlString(marFontDownload), marFontDownload.size());
				else if(marFontUpload.size() > 0) setThreadState(327703, getFontListXmlString(marFontUpload), marFontUpload.size());
				
				bResult = true;
			}
			else {
				clearReceivePayloadBuffer();
				setErrorState(52, null);
			}
		}
		
		return bResult;
	}
	private static boolean isPathInsideFolder(String folder, String name) {
		try {
			String base = new File(folder).getCanonicalPath();
			// Canonical paths resolve ".." and links, so a name like "../x.ttf" resolves outside
			// the folder and fails the prefix test below.
			String target = new File(folder, name).getCanonicalPath();
			// The separator is appended so a sibling folder whose name merely starts with the same
			// text (e.g. "Fonts2") is not taken as inside.
			return target.startsWith(base + File.separator);
		}
		catch(IOException e) {
			return false;
		}
	}
	private boolean processRequestSyncFontDownload() {
		boolean bResult = false;
		DebugLog.log("processRequestSyncFontDownload()");
		if(m_objectParam1 == null) {
			setErrorState(53, null);
		}
		else if(m_objectParam2 == null) {
			setErrorState(53, null);
		}
		else {
			m_nSyncFontDownReceived = 0;
			byte[] xmlbyte = null;
			try {
				String xmlString = (String)m_objectParam1;
				xmlbyte = xmlString.getBytes("utf-8");
			}
			catch(UnsupportedEncodingException e) {
				DebugLog.elog(e.toString());
				setErrorState(53, null);
				return bResult;
			}
			bResult = sendCommand(327700, xmlbyte.length, xmlbyte);
			if(!bResult) {
				m_nState = 2;
			}
			else {
				m_nState = 4;
			}
		}
		return bResult;
	}
	private boolean processReceiveSyncFontDownload() {
		return onReceiveDownFontFile();
	}	
	private boolean onReceiveDownFontFile() {
		boolean bResult = false;

		// nItemID comes from the received header and indexes the list sent in the download
		// request; an out-of-range index is an error rather than a skipped item.
		if(marFontDownload == null || marFontDownload.size() <= m_ReceiveCommand.nItemID) {
			setErrorState(54, null);
			bResult = false;
		}
		else {
			String path = getSDcardPath() + "/YouFrameDevice/Fonts/" + marFontDownload.get(m_ReceiveCommand.nItemID);
			// Any existing file at the target path is removed before it is rewritten.
			YouFrameUtils.removeFile(path);
			BufferedOutputStream bos;
			// The font-file payload carries a 24-byte sub-header before the data, so the file size
			// is the payload size minus 24; e.g. a payload of 10024 bytes writes a 10000-byte
			// file.
			int nFileSize = m_ReceiveCommand.nPayloadSize - 24;
			ByteBuffer buffer = ByteBuffer.allocate(4096);
			try {
				FileOutputStream fos = new FileOutputStream(new File(path));
				bos = new BufferedOutputStream(fos);
				int nTotReadSize = 0;
				int nTotWriteSize = 0;
				do {
					// Reads are capped at 4096 bytes, the buffer size, and never past the declared
					// file size so the next command header stays unread.
					int nReadSize = nFileSize - nTotReadSize;
					if(nReadSize > 4096) nReadSize = 4096;
					nReadSize = m_DIS.read(buffer.array(), 0, nReadSize);
					// End of stream ends the loop early, leaving a truncated file on disk while
					// still counting the item as received.
					if(nReadSize == -1) break;
					nTotReadSize += nReadSize;
					bos.write(buffer.array(), 0, nReadSize);
					nTotWriteSize += nReadSize;
					if(m_CallBack != null) m_CallBack.onDownloadProgress(nTotWriteSize, nFileSize);
					buffer.clear();
				} while(nTotReadSize < nFileSize);
				bos.flush();
				bos.close();
			}
			catch(SocketTimeoutException ste) {
				DebugLog.elog("onReceiveDownFontFile()() " + ste.toString());
				bResult = false;
				return bResult;
			}
			catch(FileNotFoundException e) {
				DebugLog.elog("onReceiveDownFontFile()() " + e.toString());
				setErrorState(54, null);
				bResult = false;
				return bResult;
			}
			catch(IOException e) {
				DebugLog.elog("onReceiveDownFontFile()() " + e.toString());
				setErrorState(54, null);
				bResult = false;
				return bResult;
			}
			catch(Exception e) {
				DebugLog.elog("onReceiveDownFontFile()() " + e.toString());
				setErrorState(54, null);
				bResult = false;
				return bResult;
			}
			if(buffer != null) buffer.clear();
			
			m_nSyncFontDownReceived++;
			if(m_CallBack != null) m_CallBack.onTransmissionComplete();
			m_nState = 4; 
			bResult = true;
		}
		return bResult;
	}
	private boolean processReceiveSyncFontDownloadComplete() {
		boolean bResult = false;
		DebugLog.log("processReceiveSyncFontDownloadComplete()");
		if(marFontDownload == null) {
			setErrorState(55, null);
		}
		else {
			updateCurrentFontList(false);
			marFontDownload.clear();
			m_nState = 3;
			if(m_CallBack != null) m_CallBack.onAllTransmissionComplete();
			bResult = true;
		}
		return bResult;
	}
	private boolean processRequestSyncFontUploadReady() {
		boolean bResult = false;
		DebugLog.log("processRequestSyncFontUploadReady()");
		if(m_objectParam1 == null) {
			setErrorState(56, null);
		}
		else if(m_objectParam2 == null) {
			setErrorState(56, null);
		}
		else if(((Integer)m_objectParam2).intValue() < 1) {
			setErrorState(56, null);
		}
		else {
			byte[] xmlbyte = null;
			try {
				String xmlString = (String)m_objectParam1;
				xmlbyte = xmlString.getBytes("utf-8");
			}
			catch(UnsupportedEncodingException e) {
				DebugLog.elog(e.toString());
				setErrorState(56, null);
				return bResult;
			}
			bResult = sendCommand(327703, xmlbyte.length, xmlbyte);
			if(!bResult) {
				m_nState = 2;
			}
			else {
				m_nState = 4;
			}
		}
		return bResult;
	}
	private boolean processReceiveSyncFontUploadReady() {
		boolean bResult = false;
		if(marFontUpload == null) {
			setErrorState(57, null);
		}
		else {
			for(int i = 0; i < marFontUpload.size(); i++) {
				String fontFileName = marFontUpload.get(i);
				if(fontFileName == null) continue;
				String path = getSDcardPath() + "/YouFrameDevice/Fonts/" + fontFileName;
				if(YouFrameUtils.FileExists(path)) onSendUploadFontFile(fontFileName, path, i);
				else sendCommand(327705, 0, null);
			}
			// Pending resources are cleared before the upload list itself is emptied.
			__clearPendingResource(marFontUpload, marNewFont);	
			marFontUpload.clear();
			// The completion command is sent even if individual file sends failed, since those
			// failures are only logged.
			bResult = sendCommand(327706);
			if(!bResult) {
				m_nState = 2;
			}
			else {
				m_nState = 3;
				if(m_CallBack != null) m_CallBack.onAllTransmissionComplete();
				bResult = true;
			}
		}
		return bResult;		
	}
    private void onSendUploadFontFile(String fontFileName, String path, int index) {
	   	 	File file = new File(path);
   	     	int nFileSize = (int)file.length();
   	     	try {
   	     		// The header declares nFileSize + 24 as payload size to match the 24-byte
   	     		// sub-header the receiving side subtracts; the item index travels as a short, so
   	     		// indices above 32767 wrap.
   	     		byte[] cmdBuf = CommandType.makeCommand(327705, nFileSize + 24, "00000000000000", (short)index, (short)0, (short)0, nFileSize);
   	     		// Only the first 36 bytes of the built command are written as the header before
   	     		// the raw file bytes follow.
   	     		m_DOS.write(cmdBuf, 0, 36);
   	     		InputStream is = new FileInputStream(file);
   			   	int nTotReadSize = 0;
   			   	int nTotWriteSize = 0;
   			   	byte[] buffer = new byte[4096];
    			while(nTotReadSize < nFileSize) {
    				int nReadSize = nFileSize - nTotReadSize;
    				if(nReadSize > 4096) nReadSize = 4096;
    				// A read returning -1 is not checked here; the loop relies on the file length
    				// taken above still being accurate.
    				nReadSize = is.read(buffer, 0, nReadSize);
    				nTotReadSize += nReadSize;
    				int totWriteSize = 0;
    				do {
    					int writeSize = nReadSize - totWriteSize;
    					if(writeSize > 4096) writeSize = 4096;
    					m_DOS.write(buffer, totWriteSize, writeSize);
    					totWriteSize += writeSize;
    					nTotWriteSize += writeSize;
    					if(m_CallBack != null) m_CallBack.onUploadProgress(nTotWriteSize, nFileSize);
    				}while(totWriteSize < nReadSize);
    			}
    			if(nTotReadSize < nFileSize) DebugLog.elog("Could not completely read file " + file.getName());
    			is.close(); 
   	     	}
			catch(SocketTimeoutException ste) {
				DebugLog.elog("onSendUploadFontFile()() " + ste.toString());
			}
   	     	catch(IOException e) {
   	    	 		DebugLog.elog("onReceiveDownFontFile()() " + e.toString() + "\n" + fontFileName + " nFileSize = " + nFileSize);
    			}
    			catch(Exception e) {
    				DebugLog.elog("onReceiveDownFontFile()() " + e.toString() + "\n" + fontFileName + " nFileSize = " + nFileSize);
    			}
			catch(OutOfMemoryError e) {
    				DebugLog.elog("onReceiveDownFontFile()() " + e.toString() + "\n" + fontFileName + " nFileSize = " + nFileSize);
			}
    			
    			if(m_CallBack != null) m_CallBack.onTransmissionComplete();        	
   }
   private boolean processReceiveFontInfoListXML() {
		boolean bResult = true;
		if(!receivePayload(m_ReceiveCommand)) {
			setErrorState(58, null);
			bResult = false;				
		}
		else {
			try {
				String path = getSDcardPath() + "/YouFrameDevice/Fonts/" + "FontInfo.xml";
				FileOutputStream fos = new FileOutputStream(new File(path));
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				// The whole backing array is written; this assumes the receive buffer is sized
				// exactly to the payload.
				bos.write(m_BufferReceivePayload.array());
				bos.flush();
				bos.close();
			}
			catch(FileNotFoundException e) {
				DebugLog.elog(e.toString());
				setErrorState(58, null);
				bResult = false;
				return bResult;
			}
			catch(IOException e) {
				DebugLog.elog(e.toString());
				setErrorState(58, null);
				bResult = false;
				return bResult;
			}
			finally {
				clearReceivePayloadBuffer();
			}
			m_nState = 3;
			if(m_CallBack != null) m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
		}
		return bResult;
   }
	private boolean processRequestThumbDownload() {
		boolean bResult = false;
		if(m_objectParam1 == null || m_objectParam2 == null) {
			setErrorState(59, null);
		}
		else {
			int nCountry = ((Integer)m_objectParam2).intValue();
			m_nSyncFontDownReceived = 0;
			byte[] xmlbyte = null;
			try {
				String xmlString = (String)m_objectParam1;
				xmlbyte = xmlString.getBytes("utf-8");
			}
			catch(UnsupportedEncodingException e) {
				DebugLog.elog(e.toString());
				setErrorState(59, null);
				return bResult;
			}
			// The country code rides in the header's item-index field; the declared size again
			// includes the 24-byte sub-header.
			bResult = sendCommand(327709, xmlbyte.length + 24, "00000000000000", (short)nCountry, (short)0, (short)0, xmlbyte.length, getbytes(xmlbyte, 0, xmlbyte.length));
			if(!bResult) {
				m_nState = 2;
			}
			else {
				m_nState = 4;
			}
		}
		return bResult; 
	}
	private boolean processReceiveFontThumbDownload() {
		boolean bResult = false;
			
		if(!receivePayload(m_ReceiveCommand) || marFontDownload == null || marFontDownload.size() <= m_ReceiveCommand.nItemID) {
			setErrorState(60, null);
			bResult = false;
		}
		else {
			// The thumbnail path is built from msdCardPath and mnCountry fields rather than the
			// values passed to the request.
			String path = YouFrameFontUtils.getFontThumbnailPath(marFontDownload.get(m_ReceiveCommand.nItemID), mnCountry, msdCardPath + "/YouFrameDevice/Fonts/Thumbnail/", true);
			try {
				YouFrameUtils.removeFile(path);
				FileOutputStream fos = new FileOutputStream(new File(path));
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				bos.write(m_BufferReceivePayload.array());
				bos.flush();
				bos.close();
				// An empty thumbnail is deleted rather than kept as a zero-byte file.
				if(YouFrameUtils.getFileSize(path) == 0)
					YouFrameUtils.removeFile(path);				
			}
			catch(FileNotFoundException e) {
				DebugLog.elog(e.toString());
				setErrorState(60, null);
				bResult = false;
				return bResult;
			}
			catch(IOException e) {
				DebugLog.elog(e.toString());
				setErrorState(60, null);
				bResult = false;
				return bResult;
			}
			finally {
				clearReceivePayloadBuffer();
			}
			m_nSyncFontDownReceived++;
			// Progress here counts thumbnails received against the number of fonts queued for
			// download.
			if(m_CallBack != null) m_CallBack.onDownloadProgress(m_nSyncFontDownReceived, marFontDownload.size());
			m_nState = 4; 
			bResult = true;
		}
		return bResult;
	}

}
