/*
 * Manual test bench for the device socket protocol. onCreate connects 24 buttons to one click
 * handler, attaches a SocketCallback and starts a SocketClientThread. Each click queues one
 * command through setThreadState, but only once the callback's onReady has set m_socketReady.
 * Replies come back on the thread's callback: onReturnValue logs each payload, and for two
 * responses it also writes the raw bytes to XML files under the storage path.
 * onTransmissionComplete counts template uploads and sends a completion command when the count
 * reaches the total. onDestroy stops the thread.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class NetworkTestActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "NetworkTestActivity";
	
	/**
	 * Values for m_nState. Only STATE_SEND_TEMPLATE changes callback behaviour, because
	 * onTransmissionComplete counts transfers only in that state.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_SEND_TEMPLATE = 1;
	public static final int STATE_RECEIVE_TEMPLATE = 2;

	/**
	 * These fields are kept only to register listeners. onClick tells the buttons apart by view
	 * id, not by these references.
	 */
	private Button m_btnTest1 = null;
	private Button m_btnTest2 = null;
	private Button m_btnTest3 = null;
	private Button m_btnTest4 = null;
	private Button m_btnTest5 = null;
	private Button m_btnTest6 = null;
	private Button m_btnTest7 = null;
	private Button m_btnTest8 = null;
	private Button m_btnTest9 = null;
	private Button m_btnTest10 = null;
	private Button m_btnTest11 = null;
	private Button m_btnTest12 = null;
	private Button m_btnTest13 = null;
	private Button m_btnTest14 = null;
	private Button m_btnTest15 = null;
	private Button m_btnTest16 = null;
	private Button m_btnTest17 = null;
	private Button m_btnTest18 = null;
	private Button m_btnTest19 = null;
	private Button m_btnTest20 = null;
	private Button m_btnTest21 = null;
	private Button m_btnTest22 = null;
	private Button m_btnTest23 = null;
	private Button m_btnTest24 = null;
	

	/**
	 * Created and started in onCreate, terminated and cleared in onDestroy. Every send in onClick
	 * goes through this object.
	 */
	private SocketClientThread m_socketThread = null;
	/**
	 * Holds the same instance that is passed to setCallBack, so replies from the thread reach the
	 * handlers of this activity.
	 */
	private SocketCallback m_socketCB = null;
	/**
	 * Gate for every send in onClick: before onReady arrives, a click does nothing. No shown code
	 * sets it back to false.
	 */
	private boolean m_socketReady = false;
	/**
	 * Set to STATE_SEND_TEMPLATE by the second test button. Nothing shown returns it to
	 * STATE_NONE, so every later transmission completion is still counted.
	 */
	private int m_nState = STATE_NONE;
	/**
	 * Number of completed transfers expected for the current template send. The second test button
	 * sets it to 1, so a single onTransmissionComplete triggers the completion command.
	 */
	private int m_nSendTotCnt = 0;
	/**
	 * Transfers completed so far in the current send. It is reset to 0 on each test2 click and
	 * compared with m_nSendTotCnt after each increment, e.g. 0 becomes 1, which equals the total
	 * of 1.
	 */
	private int m_nSendCnt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must define btn_test1 through btn_test24. If an id is missing, findViewById
		// returns null and the following setOnClickListener call throws.
		setContentView(R.layout.test_network);

		m_btnTest1 = (Button) findViewById(R.id.btn_test1);
		m_btnTest1.setOnClickListener(this);
		m_btnTest2 = (Button) findViewById(R.id.btn_test2);
		m_btnTest2.setOnClickListener(this);
		m_btnTest3 = (Button) findViewById(R.id.btn_test3);
		m_btnTest3.setOnClickListener(this);
		m_btnTest4 = (Button) findViewById(R.id.btn_test4);
		m_btnTest4.setOnClickListener(this);
		m_btnTest5 = (Button) findViewById(R.id.btn_test5);
		m_btnTest5.setOnClickListener(this);
		m_btnTest6 = (Button) findViewById(R.id.btn_test6);
		m_btnTest6.setOnClickListener(this);
		m_btnTest7 = (Button) findViewById(R.id.btn_test7);
		m_btnTest7.setOnClickListener(this);
		m_btnTest8 = (Button) findViewById(R.id.btn_test8);
		m_btnTest8.setOnClickListener(this);
		m_btnTest9 = (Button) findViewById(R.id.btn_test9);
		m_btnTest9.setOnClickListener(this);
		m_btnTest10 = (Button) findViewById(R.id.btn_test10);
		m_btnTest10.setOnClickListener(this);
		m_btnTest11 = (Button) findViewById(R.id.btn_test11);
		m_btnTest11.setOnClickListener(this);
		m_btnTest12 = (Button) findViewById(R.id.btn_test12);
		m_btnTest12.setOnClickListener(this);
		m_btnTest13 = (Button) findViewById(R.id.btn_test13);
		m_btnTest13.setOnClickListener(this);
		m_btnTest14 = (Button) findViewById(R.id.btn_test14);
		m_btnTest14.setOnClickListener(this);
		m_btnTest15 = (Button) findViewById(R.id.btn_test15);
		m_btnTest15.setOnClickListener(this);
		m_btnTest16 = (Button) findViewById(R.id.btn_test16);
		m_btnTest16.setOnClickListener(this);
		m_btnTest17 = (Button) findViewById(R.id.btn_test17);
		m_btnTest17.setOnClickListener(this);
		m_btnTest18 = (Button) findViewById(R.id.btn_test18);
		m_btnTest18.setOnClickListener(this);
		m_btnTest19 = (Button) findViewById(R.id.btn_test19);
		m_btnTest19.setOnClickListener(this);
		m_btnTest20 = (Button) findViewById(R.id.btn_test20);
		m_btnTest20.setOnClickListener(this);
		m_btnTest21 = (Button) findViewById(R.id.btn_test21);
		m_btnTest21.setOnClickListener(this);
		m_btnTest22 = (Button) findViewById(R.id.btn_test22);
		m_btnTest22.setOnClickListener(this);
		m_btnTest23 = (Button) findViewById(R.id.btn_test23);
		m_btnTest23.setOnClickListener(this);
		m_btnTest24 = (Button) findViewById(R.id.btn_test24);
		m_btnTest24.setOnClickListener(this);

		
		// Uses the application context rather than the activity, so the thread does not keep a
		// reference to this activity.
		m_socketThread = new SocketClientThread(getApplicationContext());
		m_socketCB = new SocketCallback();
		// The callback is attached before start(), so it is already in place when the thread
		// begins running and reports readiness.
		m_socketThread.setCallBack(m_socketCB);
		m_socketThread.start();
	}

	@Override
	protected void onDestroy() {
		if (m_socketThread != null) {
			// Stops the socket thread before the activity is torn down. Clearing the field makes a
			// second pass skip the call.
			m_socketThread.TerminateThread();
			m_socketThread = null;
		}

		super.onDestroy();
	}

	// Each test button sends one raw command code to the socket thread.
	@Override
	public void onClick(View v) {
		// Views whose id matches no case fall to default and are ignored.
		switch (v.getId()) {
		case R.id.btn_test1:
			if (m_socketReady) {
				// setThreadState takes a command constant and up to two arguments. Depending on
				// the command these are a template or playlist id, an XML string, a file name, a
				// number or null.
				m_socketThread.setThreadState(CommandType.COMMAND_REQUEST_VERSION, null, null);
			}
			break;
		case R.id.btn_test2:
			if (m_socketReady) {
				// Starts tracking a one-template upload, so onTransmissionComplete can tell when
				// to send COMMAND_SEND_TEMPLATE_COMPLETE.
				m_nState = STATE_SEND_TEMPLATE;
				m_nSendTotCnt = 1;
				m_nSendCnt = 0;
				// The first argument is the id of the template to upload. The second is unused
				// here.
				m_socketThread.setThreadState(CommandType.COMMAND_SEND_TEMPLATE_XML, "20120719150140", null);
			}
			break;
		case R.id.btn_test3:
			if (m_socketReady) {
				m_socketThread.setThreadState(CommandType.COMMAND_REQUEST_TEMPLATE_DOWNLOAD_LIST_XML, null, null);
			}
			break;
		case R.id.btn_test4: {
			// The XML is built even when the socket is not ready. It lists two template ids and
			// goes to the thread as the first argument.
			StringBuffer strTemplateDownloadRequestListXML = new StringBuffer();
			strTemplateDownloadRequestListXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			strTemplateDownloadRequestListXML.append("<YouFrame version=\"0.1\" xmlns:jallabex=\"http://vendor.example/\">\n");
			strTemplateDownloadRequestListXML.append("\t<template>\n");
			strTemplateDownloadRequestListXML.append("\t\t<template_id>20120926155406</template_id>\n");
			strTemplateDownloadRequestListXML.append("\t</template>\n");
			strTemplateDownloadRequestListXML.append("\t<template>\n");
			strTemplateDownloadRequestListXML.append("\t\t<template_id>20120926155414</template_id>\n");
			strTemplateDownloadRequestListXML.append("\t</template>\n");
			strTemplateDownloadRequestListXML.append("</YouFrame>");
			String strXML = strTemplateDownloadRequestListXML.toString();
			if (m_socketReady) {
				m_socketThread.setThreadState(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE, strXML, null);
			}
			break;
			}
		case R.id.btn_test5: {
			// Thumbnail request list with two template entries.
			StringBuffer strTemplateThumbnailRequestListXML = new StringBuffer();
			strTemplateThumbnailRequestListXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			strTemplateThumbnailRequestListXML.append("<YouFrame version=\"0.1\" xmlns:jallabex=\"http://vendor.example/\">\n");
			strTemplateThumbnailRequestListXML.append("\t<template>\n");
			strTemplateThumbnailRequestListXML.append("\t\t<template_id>20120719150140</template_id>\n");
			strTemplateThumbnailRequestListXML.append("\t</template>\n");
			strTemplateThumbnailRequestListXML.append("\t<template>\n");
			strTemplateThumbnailRequestListXML.append("\t\t<template_id>20120814184953</template_id>\n");
			strTemplateThumbnailRequestListXML.append("\t</template>\n");
			strTemplateThumbnailRequestListXML.append("</YouFrame>");
			String strXML = strTemplateThumbnailRequestListXML.toString();
			if (m_socketReady) {
				// The third argument is 2, the same as the number of template elements in the list
				// above.
				m_socketThread.setThreadState(CommandType.COMMAND_REQUEST_TEMPLATE_DOWNLOAD_THUMBNAIL_XML, strXML, 2);
			}
			break;
			}
		case R.id.btn_test6: {
			// Removal list naming a single template id, passed as the first argument.
			StringBuffer strTemplateRemoveRequestListXML = new StringBuffer();
			strTemplateRemoveRequestListXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			strTemplateRemoveRequestListXML.append("<YouFrame version=\"0.1\" xmlns:jallabex=\"http://vendor.example/\">\n");
			strTemplateRemoveRequestListXML.append("\t<template>\n");
			strTemplateRemoveRequestListXML.append("\t\t<template_id>20120719150140</template_id>\n");
			strTemplateRemoveRequestListXML.append("\t</template>\n");
			strTemplateRemoveRequestListXML.append("</YouFrame>");
			String strXML = strTemplateRemoveRequestListXML.toString();
			if (m_socketReady) {
				m_socketThread.setThreadState(CommandType.COMMAND_REQUEST_REMOVE_TEMPLATE, strXML, null);
			}
			break;
			}
		case R.id.btn_test7: {
			// Playlist definition: one playlist block with id, name and colour, then two templates
			// with sequences 0 and 1 and durations 5 and 30.
			StringBuffer strPlaylistItemXML = new StringBuffer();
			strPlaylistItemXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			strPlaylistItemXML.append("<YouFrame version=\"0.1\" xmlns:jallabex=\"http://vendor.example/\">\n");
			strPlaylistItemXML.append("\t<playlist>\n");
			strPlaylistItemXML.append("\t\t<playlist_id>20120829110623</playlist_id>\n");
			strPlaylistItemXML.append("\t\t<playlist_name>?\u5360\uc38c\ub8de???\u5360\uc38c\ub8de?\u5360\uc372\ub71d?\u5360\uc38c\uc095?\u5360\uc3d9\uc619/playlist_name>\n");
			strPlaylistItemXML.append("\t\t<playlist_color>#FF9F73B4</playlist_color>\n");
			strPlaylistItemXML.append("\t</playlist>\n");
			strPlaylistItemXML.append("\t<template>\n");
			strPlaylistItemXML.append("\t\t<template_sequence>0</template_sequence>\n");
			strPlaylistItemXML.append("\t\t<template_id>20120719150140</template_id>\n");
			strPlaylistItemXML.append("\t\t<template_type>2</template_type>\n");
			strPlaylistItemXML.append("\t\t<template_name>QA_Polaroid_?\u5360\uc38c\ub8de?\u5360\uc372\ub71d?\u5360\uc3d9\uc619?\u5360\uc372\ub71d\u5360?template_name>\n");
			strPlaylistItemXML.append("\t\t<template_duration>5</template_duration>\n");
			strPlaylistItemXML.append("\t</template>\n");
			strPlaylistItemXML.append("\t<template>\n");
			strPlaylistItemXML.append("\t\t<template_sequence>1</template_sequence>\n");
			strPlaylistItemXML.append("\t\t<template_id>20120814184953</template_id>\n");
			strPlaylistItemXML.append("\t\t<template_type>2</template_type>\n");
			strPlaylistItemXML.append("\t\t<template_name>MySlide_Polaroidmul</template_name>\n");
			strPlaylistItemXML.append("\t\t<template_duration>30</template_duration>\n");
			strPlaylistItemXML.append("\t</template>\n");
			strPlaylistItemXML.append("</YouFrame>");
			String strXML = strPlaylistItemXML.toString();
			if (m_socketReady) {
				// The only case that sends XML in the second slot; the first slot carries the
				// playlist id, which matches playlist_id inside the XML.
				m_socketThread.setThreadState(CommandType.COMMAND_SEND_CLIENT_TEMPLATE_PLAYLIST_ITEM_XML, "20120829110623", strXML);
			}
			break;
			}
		case R.id.btn_test8:
			if (m_socketReady) {
				m_socketThread.setThreadState(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE_PLAYLIST_XML, null, null);
			}
			break;
		case R.id.btn_test9:
			if (m_socketReady) {
				// Requests the items of the same playlist id that test7 sends; test10 and test11
				// play and stop that playlist.
				m_socketThread.setThreadState(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE_PLAYLIST_ITEM_XML, "20120829110623", null);
			}
			break;
			case R.id.btn_test10:
			if (m_socketReady) {
				m_socketThread.setThreadState(CommandType.COMMAND_REQUEST_PLAY_TEMPLATE_PLAYLIST, "20120829110623", null);
			}
			break;
			case R.id.btn_test11:
			if (m_socketReady) {
				m_socketThread.setThreadState(CommandType.COMMAND_REQUEST_STOP_TEMPLATE_PLAYLIST, "20120829110623", null);
			}
			break;
		case R.id.btn_test12: {
			// Removal request naming that playlist id.
			StringBuffer strRemovePlaylistItemXML = new StringBuffer();
			strRemovePlaylistItemXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			strRemovePlaylistItemXML.append("<YouFrame version=\"0.1\" xmlns:jallabex=\"http://vendor.example/\">\n");
			strRemovePlaylistItemXML.append("\t<playlist>\n");
			strRemovePlaylistItemXML.append("\t\t<playlist_id>20120829110623</playlist_id>\n");
			strRemovePlaylistItemXML.append("\t</playlist>\n");
			strRemovePlaylistItemXML.append("</YouFrame>");
			String strXML = strRemovePlaylistItemXML.toString();
			if (m_socketReady) {
				m_socketThread.setThreadState(CommandType.COMMAND_REQUEST_REMOVE_PLAYLIST, strXML, null);
			}
			break;
			}
		case R.id.btn_test13:
			if (m_socketReady) {
				// Test13 and test14 open and close a preview of the same template id.
				m_socketThread.setThreadState(CommandType.COMMAND_SEND_PREVIEW_TEMPLATE_XML, "20120719150140", null);
			}
			break;
		case R.id.btn_test14:
			if (m_socketReady) {
				m_socketThread.setThreadState(CommandType.COMMAND_REQUEST_PREVIEW_CLOSE, "20120719150140", null);
			}
			break;
		case R.id.btn_test15:
			if (m_socketReady) {
				m_socketThread.setThreadState(CommandType.COMMAND_REQUEST_RESOURCE_LIST, null, null);
			}
			break;
		case R.id.btn_test16:
			if (m_socketReady) {
				m_socketThread.setThreadState(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE_TYPE_XML, null, null);
			}
			break;
		case R.id.btn_test17:
			if (m_socketReady) {
				// The argument here is an XML file name rather than an id or XML content.
				m_socketThread.setThreadState(CommandType.COMMAND_SEND_NEW_TEMPLATE_FRAME_XML, "Video_Right_2_frame.xml", null);
			}
			break;
		case R.id.btn_test18:
			if (m_socketReady) {
				m_socketThread.setThreadState(CommandType.COMMAND_REQUEST_OTHER_CLIENT_DISCONNECT, null, null);
			}
			break;
		case R.id.btn_test19:
			if (m_socketReady) {
				m_socketThread.setThreadState(CommandType.COMMAND_REQUEST_PLAYING_PLAYLIST_ID, null, null);
			}
			break;
		case R.id.btn_test20: {
			// Schedule with two entries for different playlist ids, both with schedule_week 1, at
			// schedule_time 16 and 17.
			StringBuffer strBufferScheduleXML = new StringBuffer();
			strBufferScheduleXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			strBufferScheduleXML.append("<YouFrame version=\"0.1\" xmlns:jallabex=\"http://vendor.example/\">\n");
			strBufferScheduleXML.append("\t<schedule>\n");
			strBufferScheduleXML.append("\t\t<playlist_id>20121015114338</playlist_id>\n");
			strBufferScheduleXML.append("\t\t<playlist_name>?\u5360\uc38c\uc41e\u5360??\u5360\uc38c\ub4aa??/playlist_name>\n");
			strBufferScheduleXML.append("\t\t<playlist_color>#FF81BEAF</playlist_color>\n");
			strBufferScheduleXML.append("\t\t<schedule_week>1</schedule_week>\n");
			strBufferScheduleXML.append("\t\t<schedule_time>16</schedule_time>\n");
			strBufferScheduleXML.append("\t</schedule>\n");
			strBufferScheduleXML.append("\t<schedule>\n");
			strBufferScheduleXML.append("\t\t<playlist_id>20121017173654</playlist_id>\n");
			strBufferScheduleXML.append("\t\t<playlist_name>???\u5360\uc38c\uae6e\uf9cf\u2478\uc909</playlist_name>\n");
			strBufferScheduleXML.append("\t\t<playlist_color>#FFBB8D76</playlist_color>\n");
			strBufferScheduleXML.append("\t\t<schedule_week>1</schedule_week>\n");
			strBufferScheduleXML.append("\t\t<schedule_time>17</schedule_time>\n");
			strBufferScheduleXML.append("\t</schedule>\n");
			strBufferScheduleXML.append("</YouFrame>");
			String strScheduleXML = strBufferScheduleXML.toString();
			if (m_socketReady) {
				m_socketThread.setThreadState(CommandType.COMMAND_SEND_CLIENT_SCHEDULE_XML, strScheduleXML, null);
			}
			break;
			}
		case R.id.btn_test21:
			if (m_socketReady) {
				m_socketThread.setThreadState(CommandType.COMMAND_REQUEST_SERVER_SCHEDULE_XML, null, null);
			}
			break;
		case R.id.btn_test22:
			if (m_socketReady) {
				m_socketThread.setThreadState(CommandType.COMMAND_REQUEST_PRESENTATION_START, null, null);
			}
			break;
		case R.id.btn_test23:
			if (m_socketReady) {
				// The only case that sends a number in the first slot; 0 is autoboxed to Integer.
				m_socketThread.setThreadState(CommandType.COMMAND_REQUEST_PRESENTATION_DISPLAY, 0, null);
			}
			break;
			case R.id.btn_test24:
			if (m_socketReady) {
				m_socketThread.setThreadState(CommandType.COMMAND_REQUEST_PRESENTATION_END, null, null);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Receives events from SocketClientThread. It sets readiness, logs progress and replies,
	 * drives the template-send completion step and stores two kinds of response as files.
	 */
	private class SocketCallback implements SocketClientThread.CallBack {

		@Override
		public void onReady() {
			DebugLog.log("onReady()");
			// Enables all sends in onClick from this point on.
			m_socketReady = true;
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
			DebugLog.log("onTransmissionComplete()");
			if (m_nState == STATE_SEND_TEMPLATE) {
				m_nSendCnt++;
				// The refresh command fires only when the completed count equals the total
				// exactly; each test2 click resets m_nSendCnt before sending.
				if (m_nSendTotCnt == m_nSendCnt) {
					// Sends the completion command through the same thread that carried the
					// upload.
					m_socketThread.setThreadState(CommandType.COMMAND_SEND_TEMPLATE_COMPLETE, null, null);
				}
			}
		}

		@Override
		public void onAllTransmissionComplete() {
			DebugLog.log("onAllTransmissionComplete()");
		}

		@Override
		public boolean onReturnValue(int nCommnd, Object objReturn) {
			// The command code is printed in hexadecimal.
			DebugLog.log("onReturnValue [" + String.format("%x", nCommnd) + "]");
			// The type of objReturn depends on the command: String, Integer or ByteBuffer. A cast
			// that does not match the runtime type throws ClassCastException.
			switch (nCommnd) {
			case CommandType.COMMAND_RESPONSE_VERSION:
				DebugLog.log("Return :" + (String) objReturn);
				break;
			case CommandType.COMMAND_RESPONSE_ORIENTATION:
				DebugLog.log("Return :" + (Integer) objReturn);
				break;
			case CommandType.COMMAND_SEND_NEW_TEMPLATE_FRAME_XML_ACK:
				DebugLog.log("Return :" + (Integer) objReturn);
				break;
			case CommandType.COMMAND_RESPONSE_PREVIEW_CLOSE:
				DebugLog.log("Return :" + (Integer) objReturn);
				break;
			case CommandType.COMMAND_RESPONSE_TEMPLATE_DOWNLOAD_LIST_XML:
				// array() returns the buffer's backing array, so this case needs a heap buffer
				// with an accessible array. The whole array is written out.
				ByteBuffer bufferServerTemplateListXML = (ByteBuffer) objReturn;
				try {
					String sdCardPath = SlideTagManager.getInstance().getStoragePath();
					// FileOutputStream does not create missing directories. If the folder is
					// absent, it throws FileNotFoundException, an IOException, which the catch
					// below absorbs.
					FileOutputStream fos= new FileOutputStream(new File(sdCardPath + "/YouFrameDevice/TemplateDownload/" + "/ServerTemplateList.xml"));
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					bos.write(bufferServerTemplateListXML.array());
					bos.flush();
					// flush then close, so buffered bytes reach the file before the stream is
					// released.
					bos.close();
				} catch (IOException e) {
				}
				break;
			case CommandType.COMMAND_SEND_CLIENT_TEMPLATE_PLAYLIST_ITEM_XML_ACK:
				DebugLog.log("Return :" + (Integer) objReturn);
				break;
			case CommandType.COMMAND_RESPONSE_SERVER_TEMPLATE_PLAYLIST_XML:
				DebugLog.log((String) objReturn);
				break;
			case CommandType.COMMAND_RESPONSE_PLAYING_PLAYLIST_ID:
				DebugLog.log((String) objReturn);
				break;
			case CommandType.COMMAND_RESPONSE_PRESENTATION_ACK:
				DebugLog.log("Return :" + (Integer) objReturn);
				break;
			case CommandType.COMMAND_RESPONSE_SERVER_TEMPLATE_PLAYLIST_ITEM_XML:
				DebugLog.log((String) objReturn);
				break;
			case CommandType.COMMAND_RESPONSE_REMOVE_TEMPLATE:
				DebugLog.log((String) objReturn);
				break;
			case CommandType.COMMAND_RESPONSE_PLAY_TEMPLATE_PLAYLIST:
				DebugLog.log("Return :" + (Integer) objReturn);
				break;
			case CommandType.COMMAND_RESPONSE_STOP_TEMPLATE_PLAYLIST:
				DebugLog.log("Return :" + (Integer) objReturn);
				break;
			case CommandType.COMMAND_RESPONSE_REMOVE_PLAYLIST:
				DebugLog.log((String) objReturn);
				break;
			case CommandType.COMMAND_RESPONSE_RESOURCE_LIST:
				// Decodes the bytes with the platform default charset for logging only. The same
				// bytes are then written to a file below.
				String strServerResourceListXML = new String(((ByteBuffer) objReturn).array());
				DebugLog.log("Return :" + strServerResourceListXML);
				// Casts the same object again to write its raw bytes to ServerResourceList.xml.
				ByteBuffer bufferServerResourceListXML = (ByteBuffer) objReturn;
				try {
					String sdCardPath = SlideTagManager.getInstance().getStoragePath();
					// This file goes one level above the TemplateDownload folder used for the
					// template list.
					FileOutputStream fos= new FileOutputStream(new File(sdCardPath + "/YouFrameDevice/" + "/ServerResourceList.xml"));
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					bos.write(bufferServerResourceListXML.array());
					bos.flush();
					bos.close();
				} catch (IOException e) {
				}
				break;
			case CommandType.COMMAND_RESPONSE_SERVER_TEMPLATE_TYPE_XML:
				// Decoded with the default charset and only logged. Nothing is stored.
				String strServerTemplateTypeXML = new String(((ByteBuffer) objReturn).array());
				DebugLog.log("Return :" + strServerTemplateTypeXML);
				break;
			case CommandType.COMMAND_SEND_CLIENT_SCHEDULE_XML_ACK:
				DebugLog.log("Return :" + (Integer) objReturn);
				break;
			case CommandType.COMMAND_RESPONSE_SERVER_SCHEDULE_XML:
				// The schedule reply arrives as a ByteBuffer, unlike most replies, which arrive as
				// String or Integer.
				String strServerScheduleXML = new String(((ByteBuffer) objReturn).array());
				DebugLog.log("Return :" + strServerScheduleXML);
				break;
			case CommandType.COMMAND_SERVER_SCREEN_SWITCHING_END:
				DebugLog.log("COMMAND_SERVER_SCREEN_SWITCHING_END");
				break;
			case CommandType.COMMAND_CONNECTION_ACK:
				DebugLog.log("Return :" + (Integer) objReturn);
				break;
			case CommandType.COMMAND_RESPONSE_OTHER_CLIENT_DISCONNECT:
				DebugLog.log("Other Client Disconnected");
				break;
			default:
				break;
			}
			// Returns true for every command, including codes that fall through to default.
			return true;
		}

		@Override
		public void onErrorOccur(int nErrorCode) {
			// The error code is only logged; readiness and state stay unchanged.
			DebugLog.log("onErrorOccur [" + nErrorCode + "]");
		}

		/**
		 * The notification type is ignored here.
		 */
		@Override
		public void onPopupNotify(int nType) {
		}
	}
}
