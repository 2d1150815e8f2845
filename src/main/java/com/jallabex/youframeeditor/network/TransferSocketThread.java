/*
 * Runs one client-side file transfer over a TCP socket on its own thread. It either uploads the
 * local file at mFilePath to the peer or downloads one into that path. run connects, then keeps
 * reading a 12-byte command header with receiveCommand and dispatching it in processServerCommand:
 * a connection acknowledgement triggers an XML transfer request, a transfer acknowledgement starts
 * the upload or reports completion, a data command streams the file to disk, and a response
 * command yields a list of filenames. Progress, completion and failure reach the owner only
 * through TransferSocketCallBack, while mnState records the current stage or error code. A check
 * posted through a Handler fails the transfer if the byte count stops growing for five seconds,
 * and restartThread sends a new request on the same open socket.
 */
package com.jallabex.youframeeditor.network;

import android.os.Handler;

import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.data.ProtocolData;
import com.jallabex.youframeeditor.data.ViewerTmpltHelper;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;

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
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public class TransferSocketThread extends Thread {
	public static final boolean TRANSFER_SOCKET_REUSE = true;
	
	/**
	 * Codes below 0x1000 mark a stage of a working transfer, and every failure code below carries
	 * the 0x1000 bit. run and onCheckTransfer detect failure with (mnState & XFER_ERR_FAIL) ==
	 * XFER_ERR_FAIL, not by comparing against single codes.
	 */
	public static final int XFER_ERR_NONE   						= 0x0000;
	public static final int XFER_ERR_READY   						= 0x0001;
	public static final int XFER_ERR_UPLOADING   					= 0x0004;
	public static final int XFER_ERR_DOWNLOADING   					= 0x0005;
	public static final int XFER_ERR_COMPLETE   					= 0x0003;
	
	public static final int XFER_ERR_FAIL   						= 0x1000;
	public static final int XFER_ERR_NULL_SOCKET   					= 0x1001;
	public static final int XFER_ERR_NULL_DATA_STREAM   			= 0x1002;
	public static final int XFER_ERR_CONNECT_ON_RUN   				= 0x1003;
	public static final int XFER_ERR_NO_PROGRESS   					= 0x1004;
	public static final int XFER_ERR_FALSE_FOURCC   				= 0x1005;
	public static final int XFER_ERR_NOT_MATCHED_CMD   				= 0x1006;
	public static final int XFER_ERR_REQUEST_ENCODE_FAIL   			= 0x1007;
	public static final int XFER_ERR_SEND_CMD_TIMEOUT   			= 0x1008;
	public static final int XFER_ERR_SEND_CMD_EXCEPTION   			= 0x1009;
	public static final int XFER_ERR_RCV_CMD_NOT_MATCHED   			= 0x100a;
	public static final int XFER_ERR_RCV_CMD_TIMEOUT   				= 0x100b;
	public static final int XFER_ERR_RCV_CMD_EXCEPTION   			= 0x100c;
	public static final int XFER_ERR_RCV_PLD_TIMEOUT   				= 0x100d;
	public static final int XFER_ERR_RCV_PLD_EXCEPTION   			= 0x100e;
	public static final int XFER_ERR_SEND_FILE_TIMEOUT   			= 0x100f;
	public static final int XFER_ERR_SEND_FILE_IO_EXCEPTION   		= 0x1010;
	public static final int XFER_ERR_SEND_FILE_EXCEPTION   			= 0x1011;
	public static final int XFER_ERR_SEND_FILE_OUT_OF_MEM   		= 0x1012;
	public static final int XFER_ERR_SEND_FILE_NOT_COMPLETE   		= 0x1013;
	public static final int XFER_ERR_RCV_FILE_OUT_OF_MEM   			= 0x1014;
	public static final int XFER_ERR_RCV_FILE_TIMEOUT   			= 0x1015;
	public static final int XFER_ERR_RCV_FILE_NOT_FOUND   			= 0x1016;
	public static final int XFER_ERR_RCV_FILE_IO_EXCEPTION   		= 0x1017;
	public static final int XFER_ERR_RCV_FILE_EXCEPTION   			= 0x1018;
	public static final int XFER_ERR_RCV_FILE_NOT_COMPLETE   		= 0x1019;
	/**
	 * Also the base that processFileTransferAck ORs an unrecognised acknowledgement into: nAck 5
	 * becomes 0x1105, and nAck 6 becomes 0x1106, the same value as XFER_ERR_VIEWER_FILE_NOT_EXIST.
	 */
	public static final int XFER_ERR_FAIL_VIEWER   					= 0x1100;
	public static final int XFER_ERR_ON_WHILE_LOOP   				= 0x1101;
	public static final int XFER_ERR_ACK_FAIL   					= 0x1102;
	
	public static final int XFER_ERR_V_RCV_FILE_OUT_OF_MEM			= 0x1110;
	public static final int XFER_ERR_V_RCV_FILE_TIMEOUT				= 0x1111;
	public static final int XFER_ERR_V_RCV_FILE_NOT_FOUND			= 0x1112;
	public static final int XFER_ERR_V_RCV_FILE_IO_EXCEPTION		= 0x1113;
	public static final int XFER_ERR_V_RCV_FILE_EXCEPTION			= 0x1114;
	public static final int XFER_ERR_V_RCV_FILE_NOT_COMPLETE		= 0x1115;
	
	public static final int XFER_ERR_V_SEND_FILE_OUT_OF_MEM			= 0x1120;
	public static final int XFER_ERR_V_SEND_FILE_TIMEOUT			= 0x1121;
	public static final int XFER_ERR_V_SEND_FILE_NOT_FOUND			= 0x1122;
	public static final int XFER_ERR_V_SEND_FILE_IO_EXCEPTION		= 0x1123;
	public static final int XFER_ERR_V_SEND_FILE_EXCEPTION			= 0x1124;
	public static final int XFER_ERR_V_SEND_FILE_NOT_COMPLETE		= 0x1125;
	
	public static final int XFER_ERR_VIEWER_FILE_NOT_EXIST			= 0x1106;
	
	/**
	 * Milliseconds between progress checks posted on mRunnableHandler; a transfer that moves no
	 * bytes during one interval is failed with XFER_ERR_NO_PROGRESS.
	 */
	public static final int XFER_CHECK_INTERVAL							= 5000;
	/**
	 * Largest chunk moved per read from the file or socket, and the starting size of the payload
	 * array in receivePayload.
	 */
	public static final int XFER_BUFFER_SIZE								= 4096;

	/**
	 * Set on entry to run and cleared on every path that leaves it.
	 */
	public boolean mbThreadRunning = false;
	public String m_strIPAddress = null;
	public int    m_nPort = 0;
	public boolean mbUpload = false;	
	public int mnFileType = 2;
	public int mnRetry = 0;
	public String mFilePath = null;
	public boolean mbLastTransfer = false;
	public boolean mbSlidePreView = false;
	public String  mCurTmpltId = "";
	public int mnCurTmpltType = 0;
	public int mnThumbIdx = 0;
	public int mnCountryCode = 1033; //default;
	/**
	 * Current stage or failure code, read by the run loop after each command; the loop only stops
	 * for a code carrying the 0x1000 bit, so a failing step must set one.
	 */
	public int mnState = XFER_ERR_NONE;

	private Socket m_Socket			= null;
	private DataInputStream m_DIS 	= null;
	private DataOutputStream m_DOS 	= null;

	private ProtocolData m_ReceiveCommand 			= null;
	private ByteBuffer m_BufferReceivePayload 		= null;

	private TransferSocketCallBack mTransferSocketCallBack = null;
	private Handler mRunnableHandler = null;
	private TransferCheckRunnable mTransferCheckRunnable = null;
	/**
	 * Bytes moved so far in the current file; onCheckTransfer compares it with mnTransferSizeLast,
	 * the value it saw at its previous check.
	 */
	private long mnTransferSize = 0;
	private long mnTransferSizeLast = 0;

	TransferSocketThread (String ipAddress, int port, boolean bUpload, int type, int retry, String path) {
		m_strIPAddress = ipAddress;
		m_nPort = port;
		mbUpload = bUpload;
		mnFileType = type;
		mnRetry = retry;
		mFilePath = path;
		
		// The no-argument Handler binds to the Looper of the thread calling this constructor,
		// which must have one. The progress check therefore runs on that thread, not on this
		// socket thread.
		mRunnableHandler = new Handler();
		mTransferCheckRunnable = new TransferCheckRunnable();
	}
	
	public void setTransferSocketCallBack (TransferSocketCallBack cb) {
		mTransferSocketCallBack = cb;
	}
	
	private class TransferCheckRunnable implements Runnable {
		public void run() {
			onCheckTransfer();
		}
	}

	/**
	 * Watchdog step. For example, a check that sees 40960 bytes against 0 stores 40960 and reposts
	 * itself; if the next check five seconds later still sees 40960, the transfer is failed. It
	 * does nothing once the streams are gone or the state is complete or failed, and then it does
	 * not repost itself.
	 */
	private void onCheckTransfer() {
		if (m_Socket == null || m_DIS == null || m_DOS == null ||
			mnState == XFER_ERR_COMPLETE || (mnState & XFER_ERR_FAIL) == XFER_ERR_FAIL)
			return;
		
		if (mnTransferSize == mnTransferSizeLast) {
			mnState = XFER_ERR_NO_PROGRESS;
			onSocketFail ();
		} else {
			mnTransferSizeLast = mnTransferSize;
			DebugLog.ilog("onCheckTransfer() " + mnTransferSizeLast);
			
			if (mRunnableHandler != null && mTransferCheckRunnable != null) {
				mRunnableHandler.postDelayed(mTransferCheckRunnable, XFER_CHECK_INTERVAL);
			}
		}
	}

	public void setLastTransfer (boolean bSet) {
		mbLastTransfer = bSet;
	}
	
	/**
	 * These values only go into the XML built by requestFileTransfer, so they must be set before
	 * the connection acknowledgement arrives or before restartThread is called.
	 */
	public void setSlideInfo (int tmpltType, String tmpltId, boolean bPreview) {
		mnCurTmpltType = tmpltType;
		mCurTmpltId = tmpltId;
		mbSlidePreView = bPreview;
	}
	
	public void setThumbnailInfo (String tmpltId, int idx, int nCode) {
		mCurTmpltId = tmpltId;
		mnThumbIdx = idx;
		// A code of 0 is ignored, so the request keeps the previous value, 1033 unless an earlier
		// call changed it.
		if (nCode == 0) return;
		mnCountryCode = nCode;
	}
	
	/**
	 * The callback is cleared before the socket is closed. Closing makes the blocked read in run
	 * throw, and the resulting onSocketFail then has no one to notify. Setting the state to
	 * XFER_ERR_NONE also releases run from its wait on XFER_ERR_COMPLETE, and the loop condition
	 * then fails on the null callback.
	 */
	public void terminateThread () {
		clearReceivePayloadBuffer();
		
		mTransferSocketCallBack = null;
		mnState = XFER_ERR_NONE;
		
		if (mRunnableHandler != null && mTransferCheckRunnable != null) {
			mRunnableHandler.removeCallbacks(mTransferCheckRunnable);			
		}

		try {
			if (m_DIS != null) { m_DIS.close(); m_DIS = null; }
			if (m_DOS != null) { m_DOS.close(); m_DOS = null; }
			if (m_Socket != null) { m_Socket.close(); m_Socket = null; }
		} catch (Exception e) {
			DebugLog.elog("terminateThread() " + e.toString());
		}
	}
	
	/**
	 * Reuses the already connected socket for another file: it sends the request from the caller's
	 * thread. Resetting mnState lets the run loop leave its completion wait and read the peer's
	 * acknowledgement.
	 */
	public void restartThread (boolean bUpload, int type, int retry, String path) {
		clearReceivePayloadBuffer();
		
		mbUpload = bUpload;	
		mnFileType = type;
		mnRetry = retry;
		mFilePath = path;
		
		mnState = XFER_ERR_NONE;
		
		if (!requestFileTransfer())
			onSocketFail();
	}
	
	/**
	 * Only logs and notifies. It neither closes the socket nor stops the loop; the loop stops
	 * through the failure bit in mnState.
	 */
	private void onSocketFail () {
		DebugLog.elog("onSocketFail() mnState = 0x" + String.format("%04x", mnState));
		
		if (mTransferSocketCallBack != null)
			mTransferSocketCallBack.onSocketFail(this);
	}
	
    public void run() {
    	mbThreadRunning = true;
    	
        try {
        	// The Socket constructor returns a connected socket or throws, and a throw lands in
        	// the outer catch with XFER_ERR_CONNECT_ON_RUN.
        	m_Socket = new Socket (m_strIPAddress, m_nPort);
			if (m_Socket == null)
			{
				mbThreadRunning = false;
				mnState = XFER_ERR_NULL_SOCKET;
				onSocketFail();
				return;
			}
    	
        	m_DIS 	= new DataInputStream(m_Socket.getInputStream());
	    	m_DOS 	= new DataOutputStream(m_Socket.getOutputStream());
	    	
	    	if (m_DIS == null || m_DOS == null) 
	    	{
				mbThreadRunning = false;
				DebugLog.elog("TransferSocketThread null Data Stream");
				mnState = XFER_ERR_NULL_DATA_STREAM;
				onSocketFail();
				return;
			}
	    	
	    	// Each pass handles exactly one command from the peer. terminateThread clearing the
	    	// callback ends the loop after the current pass.
	    	while (mTransferSocketCallBack != null && m_Socket != null && m_Socket.isConnected())
	    	{
	    		try {
					processServerCommand();
				} catch (Exception e) {
	        		mbThreadRunning = false;
	        		DebugLog.elog("TransferSocketThread while loop err: " + e.getMessage());
	        		mnState = XFER_ERR_ON_WHILE_LOOP;
	        		onSocketFail();
	        		return;
				}
	    		
	    		// processServerCommand has already called onSocketFail for this failure, so the
	    		// loop just exits.
	    		if ((mnState & XFER_ERR_FAIL) == XFER_ERR_FAIL)
	    			break;
	    		
	    		// After completion the thread polls every 10 ms without reading the socket.
	    		// restartThread or terminateThread must change mnState for it to continue.
	    		while (mnState == XFER_ERR_COMPLETE)
	    		{
	    			try {				    		
				        Thread.sleep (10);
				    }
	    			catch (InterruptedException e) {
				        DebugLog.elog (e.toString());
				    }
	    		}
	    	}
			
        } 
        catch (Exception e) {
        	mbThreadRunning = false;
        	DebugLog.elog("TransferSocketThread connect err: " + e.getMessage());
        	mnState = XFER_ERR_CONNECT_ON_RUN;
			onSocketFail();
			return;
        }
        
        mbThreadRunning = false;
    }
    
    /**
     * Reads one header and routes it by command. Every handler that fails leaves its own code in
     * mnState, and this method reports the failure once through onSocketFail. The receive payload
     * is dropped first, so payload data never carries over from the previous command.
     */
    private boolean processServerCommand () {
    	boolean bResult  = false;
    	
    	clearReceivePayloadBuffer();
    	m_ReceiveCommand = null;
    	
    	m_ReceiveCommand = receiveCommand();
    	if (m_ReceiveCommand != null)
		{
    		bResult = true;
    		
			// expected protocol FourCC
			if (m_ReceiveCommand.nFourCC != CommandType.FOURCC)
			{
				bResult = false;
				mnState = XFER_ERR_FALSE_FOURCC;
			}
			else if (m_ReceiveCommand.nCommand == CommandType.COMMAND_CONNECTION_ACK)
			{
				// The connection acknowledgement's payload is read only to drain it from the
				// stream; only then is the transfer request sent.
				if (receivePayload(m_ReceiveCommand))
					bResult = requestFileTransfer();
				else
					bResult = false;
			}
			else if (m_ReceiveCommand.nCommand == CommandType.COMMAND_REQUEST_FILE_TRANSFER_ACK)
			{
				if (processFileTransferAck())
					bResult = true;
				else
					bResult = false;
			}
			else if (m_ReceiveCommand.nCommand == CommandType.COMMAND_RESPONSE_FILE_TRANSFER)
			{
				if (processFileTransferResponse())
					bResult = true;
				else
					bResult = false;
			}
			else if (m_ReceiveCommand.nCommand == CommandType.COMMAND_SEND_FILE_TRANSFER_DATA)
			{
				// Here the header's payload size is the file size, and the bytes are streamed
				// straight to disk rather than buffered.
				if (receiveFileWithBuffer())
					bResult = true;
				else
					bResult = false;
			}
			else
			{
				bResult = false;
				mnState = XFER_ERR_NOT_MATCHED_CMD;
			}
		}
    	
    	if (!bResult)
    	{
    		if (m_ReceiveCommand == null) {
    			DebugLog.elog("processServerCommand() m_ReceiveCommand = null");
    		} else {
    			DebugLog.elog("processServerCommand() " + String.format("0x%04x", m_ReceiveCommand.nCommand));
    		}
    		
    		onSocketFail();
    	}
    	
    	return bResult;
    }
  
    /**
     * Builds the XML request from the current fields and sends it as the payload of
     * COMMAND_REQUEST_FILE_TRANSFER.
     */
    private boolean requestFileTransfer ()
	{
		StringBuffer stringBuffer = new StringBuffer();
	
		stringBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "\n");
		stringBuffer.append("<YouFrame version=\"0.1\" xmlns:jallabex=\"http://jallabex.com/\">" + "\n");
		stringBuffer.append("\t<transfer>" + (mbUpload ? "1" : "0") + "</transfer>\n");
		stringBuffer.append("\t<transfer_type>" + mnFileType + "</transfer_type>\n");

		String filename = YouFrameUtils.getFilenameFromPath(mFilePath);
		
        // this transfer type is sent without the file extension
        if (mnFileType == 22) {
        	// Cuts at the last dot only: "photo.jpg" is sent as "photo" and "a.tar.gz" as "a.tar";
        	// a name without a dot is sent whole.
        	int idx = filename.lastIndexOf(".");
        	if (idx != -1)
        		filename = filename.substring(0, idx);
        } 

        String title = YouFrameUtils.makeXmlString(filename);
		
		stringBuffer.append("\t<transfer_filename>" + title + "</transfer_filename>\n");
		stringBuffer.append("\t<transfer_lastfile>" + (mbLastTransfer ? "1" : "0") + "</transfer_lastfile>\n");
		
		stringBuffer.append("\t<transfer_tmplt_type>" + mnCurTmpltType + "</transfer_tmplt_type>\n");
		stringBuffer.append("\t<transfer_tmplt_id>" + mCurTmpltId + "</transfer_tmplt_id>\n");
		stringBuffer.append("\t<transfer_preview>" + (mbSlidePreView ? "1" : "0") + "</transfer_preview>\n");
		stringBuffer.append("\t<transfer_cr_code>" + mnCountryCode + "</transfer_cr_code>\n");
		
		// Only an upload whose converted filename equals Template.xml carries the is_section flag,
		// taken from the current template type.
		if (mbUpload && title != null && title.equals("Template.xml")) {
			boolean bSection = ViewerTmpltHelper.getInstance().isSlideVideoSectionTmplt(mnCurTmpltType);
			stringBuffer.append("\t<is_section>" + (bSection ? "1" : "0") + "</is_section>\n");
		}
		
		stringBuffer.append("</YouFrame>");
	
		String s = stringBuffer.toString();
	
		byte[] xmlbyte = null;
	
		try {
			// The header's payload size is the UTF-8 byte count, not the character count, so a
			// two-byte character such as é adds 2.
			xmlbyte = s.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			DebugLog.elog(e.toString());
			
			mnState = XFER_ERR_REQUEST_ENCODE_FAIL;
			
			return false;
		}
	
		return sendCommand (CommandType.COMMAND_REQUEST_FILE_TRANSFER, xmlbyte.length, xmlbyte);
	}
    
    /**
     * Interprets the peer's answer to the transfer request. On 1 with upload it sends the file at
     * once; on 1 with download it waits for the data command. It treats 3 or 7 as finished and 2
     * as a refusal, and folds any other value into a viewer failure code.
     */
    private boolean processFileTransferAck () {
    	boolean bResult	= false;
    
		if (receivePayload (m_ReceiveCommand)) 
		{
			// The whole payload array is decoded as one int by byteArrayToInt.
			int nAck = YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array());
			
			if (nAck == 1)
			{
				mnState = XFER_ERR_READY;
				
				// The file itself arrives as a later COMMAND_SEND_FILE_TRANSFER_DATA command on
				// the next loop pass.
				if (mbUpload)
					bResult = sendFileWithBuffer();
				else {										
					bResult = true;
				}
			}
			else if (nAck == 2)
			{
				mnState = XFER_ERR_ACK_FAIL;
				bResult = false;
			}
			else if (nAck == 3 || nAck == 7)
			{
				// The completion state parks run in its wait loop until the owner restarts or
				// terminates the thread.
				mnState = XFER_ERR_COMPLETE;
				bResult = true;
				
				if (mTransferSocketCallBack != null)
					mTransferSocketCallBack.onTransferComplete(this);
			}
			else {
				// For example, nAck 9 gives 0x1109, which carries the failure bit, so the run loop
				// stops.
				mnState = XFER_ERR_FAIL_VIEWER | nAck;
				bResult = false;
			}
		}
    	
    	return bResult;
    }
    
    /**
     * Pulls every transfer_filename element out of the payload, in order, and hands the list to
     * the callback. The payload is decoded with the platform default charset.
     */
    private boolean processFileTransferResponse() {
        if (receivePayload (m_ReceiveCommand)) {
        	String strXml = new String(m_BufferReceivePayload.array());
        	ArrayList<String> arSlideFile = new ArrayList<String>();
        	
        	while (true) {
        		int idx = strXml.indexOf("<transfer_filename>");
        		int idx2 = strXml.indexOf("</transfer_filename>");
        		if (idx == -1 || idx2 == -1) break;
        		
        		// 19 and 20 are the lengths of the opening and closing tags. For
        		// "<transfer_filename>a.jpg</transfer_filename><transfer_filename>b.jpg</transfer_filename>"
        		// the first pass takes "a.jpg", keeps the text after the first closing tag, and
        		// the second pass takes "b.jpg".
        		arSlideFile.add(YouFrameUtils.convertXmlString(strXml.substring (idx + 19, idx2)));
        		strXml = strXml.substring (idx2 + 20);
        	}        	
          	
        	// Set even when no element was found, so the callback may get an empty list.
        	mnState = XFER_ERR_COMPLETE;
			
			if (mTransferSocketCallBack != null)
				mTransferSocketCallBack.onSlideDownloadResponse (this, arSlideFile);
			
            return true;
        } else {
            return false;
        }
    }

    /**
     * Streams the file at mFilePath after a 12-byte header carrying its size. It feeds
     * mnTransferSize for the watchdog and reports progress after each chunk. On success the state
     * stays XFER_ERR_UPLOADING; only a later acknowledgement handled by processFileTransferAck
     * moves it on.
     */
    private boolean sendFileWithBuffer ()
    {
    	boolean bResult = true;
    	int nFileSize 	= 0;
    	int nTotSendSize = 0;
    	
    	mnTransferSize = 0;
    	mnTransferSizeLast = 0;
    	
    	// Cancelling first keeps only one pending check, whose five-second window starts now.
    	if (mRunnableHandler != null && mTransferCheckRunnable != null) {
    		mRunnableHandler.removeCallbacks(mTransferCheckRunnable);
    		mRunnableHandler.postDelayed(mTransferCheckRunnable, XFER_CHECK_INTERVAL);
		}
    	
		mnState = XFER_ERR_UPLOADING;
    	
    	File file = new File(mFilePath);
    	// A missing file has length 0; the FileInputStream constructor then throws
    	// FileNotFoundException, which is an IOException, after the header has already been
    	// written.
    	nFileSize = (int)file.length();
		
		try {
			byte[] cmdBuf = CommandType.makeCommand(CommandType.COMMAND_SEND_FILE_TRANSFER_DATA, nFileSize);
			
			// Same 12-byte layout that receiveCommand parses: FourCC, command, payload size.
			m_DOS.write(cmdBuf, 0, 12);
			
			InputStream is;
			
			is = new FileInputStream(file);
			
			int nTotReadSize = 0;
			byte[] buffer = new byte[XFER_BUFFER_SIZE];
			
			// For a 10000-byte file the reads are 4096, 4096 and 1808 bytes. Byte-count types
			// report 4096, 8192 and 10000 of 10000, and percentage types report 40, 81 and 100
			// with -1 as the total.
			while (nTotReadSize < nFileSize) {
				int nReadSize = nFileSize - nTotReadSize;
				if (nReadSize > XFER_BUFFER_SIZE) nReadSize = XFER_BUFFER_SIZE;
								
				nReadSize = is.read(buffer, 0, nReadSize);
				nTotReadSize += nReadSize;
									
				int totWriteSize = 0;
				
	            // A chunk never exceeds XFER_BUFFER_SIZE, so this loop makes a single write per
	            // chunk.
	            do {
	            	int writeSize = nReadSize - totWriteSize;
	            	if (writeSize > XFER_BUFFER_SIZE) writeSize = XFER_BUFFER_SIZE;
	            	
	                m_DOS.write(buffer, totWriteSize, writeSize);
	                totWriteSize += writeSize;
	            } while (totWriteSize < nReadSize);
								
				nTotSendSize += totWriteSize;
				mnTransferSize = nTotSendSize;
				
				if (mTransferSocketCallBack != null)
				{
					// these types report byte counts, the next group a percentage
					if (mnFileType == 1
						|| mnFileType == 2
						|| mnFileType == 11
						|| mnFileType == 23
						|| mnFileType == 25) {						
						mTransferSocketCallBack.onUploadProgress(this, nTotSendSize, nFileSize);
					} else if (mnFileType == 13
								|| mnFileType == 14
								|| mnFileType == 15
								|| mnFileType == 16
								|| mnFileType == 17
								|| mnFileType == 18) {
						int nPos = 0;
						if (nFileSize > 0) nPos = nTotReadSize*100/nFileSize;
						mTransferSocketCallBack.onUploadProgress(this, nPos, -1);
					}
				}		
			}
		
			is.close();
		} 
		catch (OutOfMemoryError error) {
			DebugLog.elog("sendFileWithBuffer() " + error.toString());
			bResult = false;
			mnState = XFER_ERR_SEND_FILE_OUT_OF_MEM;
		}
		catch (SocketTimeoutException ste) {
			DebugLog.elog("sendFileWithBuffer() " + ste.toString());
			bResult = false;
			mnState = XFER_ERR_SEND_FILE_TIMEOUT;
		}
		catch (IOException e) {
			DebugLog.elog("sendFileWithBuffer() " + e.toString());
			bResult = false;
			mnState = XFER_ERR_SEND_FILE_IO_EXCEPTION;
		}
		catch (Exception e) {
			DebugLog.elog("sendFileWithBuffer() " + e.toString());
			bResult = false;
			mnState = XFER_ERR_SEND_FILE_EXCEPTION;
		}
		
		// Catches a transfer that ended without an exception but sent fewer bytes than the header
		// announced.
		if (bResult && nTotSendSize < nFileSize) {
        	DebugLog.elog("sendFileWithBuffer() FAIL nTotSendSize = " + nTotSendSize + ", nFileSize = " + nFileSize);
        	mnState = XFER_ERR_SEND_FILE_NOT_COMPLETE;
        	bResult = false;
		}
		
		// Stops the watchdog so it cannot fail a transfer that is now only waiting for the peer's
		// acknowledgement.
		if (mRunnableHandler != null && mTransferCheckRunnable != null) {
			mRunnableHandler.removeCallbacks(mTransferCheckRunnable);
		}
		
    	return bResult;
    }
    
    /**
     * Writes exactly the header's payload size of bytes from the socket into mFilePath. On any
     * failure the partial file is deleted. On success the state is set to complete and the
     * callback is notified.
     */
    private boolean receiveFileWithBuffer ()
    {
    	boolean bResult = true;
        int nFileSize   = 0;
    	
    	mnTransferSize = 0;
    	mnTransferSizeLast = 0;
    	
    	if (mRunnableHandler != null && mTransferCheckRunnable != null) {
    		mRunnableHandler.removeCallbacks(mTransferCheckRunnable);
    		mRunnableHandler.postDelayed(mTransferCheckRunnable, XFER_CHECK_INTERVAL);
		}
    	
		mnState = XFER_ERR_DOWNLOADING;
        
        // The old file is deleted before writing, so a failed download never leaves the previous
        // content behind.
        YouFrameUtils.removeFile(mFilePath);
        
        nFileSize = m_ReceiveCommand.nPayloadSize;
        
        ByteBuffer buffer = ByteBuffer.allocate(XFER_BUFFER_SIZE);

        int nTotWriteSize 	    	= 0;
        
        FileOutputStream os = null;
        BufferedOutputStream bos = null;
        
        try {
        	os = new FileOutputStream(new File(mFilePath));
            bos = new BufferedOutputStream(os);
            
            int nTotReadSize = 0;
            
            do {
            	int nReadSize = nFileSize - nTotReadSize;
            	if (nReadSize > XFER_BUFFER_SIZE) nReadSize = XFER_BUFFER_SIZE;
            	
            	// Never asks for more than the bytes still owed, so the bytes of the next command
            	// header stay in the stream.
            	nReadSize = m_DIS.read(buffer.array(), 0, nReadSize);
            	
            	// End of stream leaves the loop with a short count, which the size check after the
            	// loop turns into a failure.
            	if (nReadSize == -1) break;
            	nTotReadSize += nReadSize;
            	
                bos.write(buffer.array(), 0, nReadSize);               
                nTotWriteSize += nReadSize;
                
                mnTransferSize = nTotWriteSize;
                
                ((Buffer) buffer).clear();
                
                if (mTransferSocketCallBack != null)
				{
					// these types report byte counts, the next group a percentage
					if (mnFileType == 1
						|| mnFileType == 2
						|| mnFileType == 11) {
						mTransferSocketCallBack.onDownloadProgress(this, nTotReadSize, nFileSize);
					} else if (mnFileType == 13
								|| mnFileType == 14
								|| mnFileType == 15
								|| mnFileType == 16
								|| mnFileType == 17
								|| mnFileType == 18) {
						int nPos = 0;
						// Uses int arithmetic, so nTotReadSize times 100 must stay below
						// Integer.MAX_VALUE; for example, 5000 of 20000 bytes reports 25.
						if (nFileSize > 0) nPos = nTotReadSize*100/nFileSize;
						mTransferSocketCallBack.onDownloadProgress(this, nPos, -1);
					}
				}
                
            } while(nTotReadSize < nFileSize);            
            
            
        } 
        catch (OutOfMemoryError error) {
        	DebugLog.elog("sendFileWithBuffer() " + error.toString());
			bResult = false;
			mnState = XFER_ERR_RCV_FILE_OUT_OF_MEM;
		}
        catch (SocketTimeoutException e) {
			DebugLog.elog("receiveFileWithBuffer() " + e.toString());
	        bResult = false;
			mnState = XFER_ERR_RCV_FILE_TIMEOUT;
		} 
        catch (FileNotFoundException e) {
			DebugLog.elog("receiveFileWithBuffer() " + e.toString());
	        bResult = false;
			mnState = XFER_ERR_RCV_FILE_NOT_FOUND;
		} 
        catch (IOException e) {
			DebugLog.elog("receiveFileWithBuffer() " + e.toString());
	        bResult = false;
			mnState = XFER_ERR_RCV_FILE_IO_EXCEPTION;
		} 
        catch (Exception e) {
        	DebugLog.elog("receiveFileWithBuffer() " + e.toString());
	        bResult = false;
			mnState = XFER_ERR_RCV_FILE_EXCEPTION;
		}
        
        // Closing the BufferedOutputStream flushes its remaining bytes to the file before the
        // FileOutputStream is closed.
        try {
			if (bos != null)  bos.close();
			if (os != null) os.close();
		} catch (IOException e) {
			DebugLog.elog("receiveFileWithBuffer() " + e.toString());
		} 
        
        if (buffer != null) ((Buffer) buffer).clear();
        
        // A short read deletes the partial file. An earlier, more specific error code is kept, and
        // XFER_ERR_RCV_FILE_NOT_COMPLETE is set only when no exception occurred.
        if (nTotWriteSize < nFileSize) {
        	DebugLog.elog("receiveFileWithBuffer() FAIL nTotWriteSize = " + nTotWriteSize + ", nFileSize = " + nFileSize);
        	YouFrameUtils.removeFile(mFilePath);
        	if (bResult) {
        		mnState = XFER_ERR_RCV_FILE_NOT_COMPLETE;
        		bResult = false;
        	}
		}        
                
        if (mRunnableHandler != null && mTransferCheckRunnable != null) {
			mRunnableHandler.removeCallbacks(mTransferCheckRunnable);
		}
        
		if (bResult) {
			mnState = XFER_ERR_COMPLETE;
			
			if (mTransferSocketCallBack != null)
				mTransferSocketCallBack.onTransferComplete(this);
		}
		
		return bResult;
    }
    
	/**
	 * Calling clear through Buffer binds to Buffer.clear(), which exists on every runtime, rather
	 * than the covariant ByteBuffer override added in Java 9. Dropping the reference lets the
	 * array be collected.
	 */
	private void clearReceivePayloadBuffer() {
		if (m_BufferReceivePayload != null) {
			((Buffer) m_BufferReceivePayload).clear();
			m_BufferReceivePayload = null;
		}
	}
    
    /**
     * Writes the 12-byte header and then the payload, if any. A null payload sends the header
     * alone, whatever size it announces.
     */
    private boolean sendCommand (int cmd, int nPayloadSize, byte[] payload)
    {
    	boolean bRet = true;
    	
    	byte[] buffer = CommandType.makeCommand(cmd, nPayloadSize);
    	
    	try {
    		m_DOS.write(buffer, 0, 12);
    		if (payload != null)
    			m_DOS.write(payload);
        }
    	catch (SocketTimeoutException ste) {
			DebugLog.elog("sendCommand(" + "0x" + String.format("%x", cmd) + ") " + ste.toString());
			bRet = false;
			mnState = XFER_ERR_SEND_CMD_TIMEOUT;
		} 
        catch (Exception e) {
			DebugLog.elog("sendCommand(" + "0x" + String.format("%x", cmd) + ") " + e.toString());
			bRet = false;
			mnState = XFER_ERR_SEND_CMD_EXCEPTION;
		}
    	
    	return bRet;
    }
    
  
	/**
	 * Blocks until a full 12-byte header is read. It returns null, with mnState set, for an
	 * unknown command, a timeout or any other exception. The command is checked here; the FourCC
	 * is left to processServerCommand.
	 */
	public ProtocolData receiveCommand()
	{
		ProtocolData data = null;
		
		// header: FourCC, command, payload size
		byte[] commandBuffer = new byte[12];
		
		try {
			int nTotReadSize = 0;
			
			do {
				// A single read may return fewer bytes than asked, so reading continues at the
				// current offset until all 12 arrive.
				int nReadSize = m_DIS.read(commandBuffer, nTotReadSize, 12 - nTotReadSize);
				
				if (nReadSize == -1) break;
				nTotReadSize += nReadSize;
	            
	        } while(nTotReadSize < 12);
			
			
			int nCommand = YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandBuffer, 4, 4));
			
			if(!(nCommand == CommandType.COMMAND_CONNECTION_ACK ||
				 nCommand == CommandType.COMMAND_REQUEST_FILE_TRANSFER_ACK ||
				 nCommand == CommandType.COMMAND_SEND_FILE_TRANSFER_DATA ||
				 nCommand == CommandType.COMMAND_RESPONSE_FILE_TRANSFER))
			{
				mnState = XFER_ERR_RCV_CMD_NOT_MATCHED;
				return data;
			}
		} 
		catch (SocketTimeoutException ste) {
			DebugLog.elog("receiveCommand()() " + ste.toString());
			mnState = XFER_ERR_RCV_CMD_TIMEOUT;
	        return data;
		} 
		catch (Exception e) {
			DebugLog.elog("receiveCommand() " + e.toString());
			mnState = XFER_ERR_RCV_CMD_EXCEPTION;
			return data;
		}

		// Bytes 0 to 3 hold the FourCC, 4 to 7 the command and 8 to 11 the payload size.
		data = new ProtocolData(YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandBuffer, 0, 4)),
							YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandBuffer, 4, 4)),
							YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandBuffer, 8, 4)));
							
		return data;
	}
  
	/**
	 * Reads the payload announced in the header into m_BufferReceivePayload. A negative size is
	 * rejected before anything is allocated.
	 */
	public boolean receivePayload(ProtocolData protocol)
	{
		boolean bResult = false;
		clearReceivePayloadBuffer();
		
		int nRealPayloadSize = protocol.nPayloadSize;
		int nTotReadSize = 0;
		
		if (nRealPayloadSize < 0) {
			DebugLog.elog("receivePayload() invalid payload size " + nRealPayloadSize);
			mnState = XFER_ERR_RCV_PLD_EXCEPTION;
			return bResult;
		}
		
		// the buffer grows with the data actually read from the stream
		byte[] payload = new byte[Math.min(nRealPayloadSize, XFER_BUFFER_SIZE)];
		
		try {
			
			do {
				if (nTotReadSize == payload.length) {
					// The array grows only as data actually arrives: a 10000-byte payload goes
					// 4096, 8192, 10000. The long arithmetic keeps the doubling from overflowing
					// int. A size of 0 makes one zero-length read and yields an empty buffer.
					int nNewSize = (int) Math.min((long) payload.length * 2, (long) nRealPayloadSize);
					payload = Arrays.copyOf(payload, nNewSize);
				}
				
				int nReadSize = m_DIS.read(payload, nTotReadSize, payload.length - nTotReadSize);				
				if (nReadSize == -1) break;
				
				nTotReadSize += nReadSize;
            } while(nTotReadSize < nRealPayloadSize);
												
			bResult = true;
		} 
		catch (SocketTimeoutException ste) {
			DebugLog.elog("receivePayload() " + ste.toString());
			mnState = XFER_ERR_RCV_PLD_TIMEOUT;
		} 
		catch (OutOfMemoryError error) {
			DebugLog.elog("receivePayload() " + error.toString());
			mnState = XFER_ERR_RCV_PLD_EXCEPTION;
		}
		catch (Exception e) {
			DebugLog.elog("receivePayload() " + e.toString());
			mnState = XFER_ERR_RCV_PLD_EXCEPTION;
		}
		
		// Wrapped even after a failure, so the buffer always holds whatever was read.
		m_BufferReceivePayload = ByteBuffer.wrap(payload);
		
		return bResult;
	}

    /**
     * The progress methods receive either bytes done and total bytes, or a percentage with -1 as
     * the total, depending on mnFileType. Other file types get no progress calls.
     */
    public interface TransferSocketCallBack {
		void onSocketFail(TransferSocketThread thread);
		void onUploadProgress(TransferSocketThread thread, int nCurSize, int nTotSize);
		void onDownloadProgress(TransferSocketThread thread, int nCurSize, int nTotSize);
		void onTransferComplete(TransferSocketThread thread);
		void onSlideDownloadResponse (TransferSocketThread thread, ArrayList<String> arSlideFile);
	}
}
