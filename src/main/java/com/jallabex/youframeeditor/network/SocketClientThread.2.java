package com.jallabex.youframeeditor.network;

import com.jallabex.youframeeditor.data.FontData;
import com.jallabex.youframeeditor.data.TemplateBaseItemData;
import com.jallabex.youframeeditor.data.TemplateDownloadItemData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.data.ViewerFileData;
import com.jallabex.youframeeditor.parser.TemplateItemsXMLParser;
import com.jallabex.youframeeditor.parser.TemplateTypeXMLParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameFontUtils;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class SocketClientThread extends Thread
{
	private static ArrayList<TemplateTypeData> 	marViewerTmpltType;
	private static ArrayList<TemplateTypeData> 	marCurTmpltType;
	private static ArrayList<String>			marCurFont;
	
	private TemplateItemsXMLParser mTmpltItemParser;
	
	private boolean mbSocketDebug = false;
	
	public int m_nState = 0;
	private boolean m_bReady = false;
	
	public static boolean mbPlayingBySchedule = false;
	public static String mPlayingPlaylistId = "";
	public static int mPlayingTimeWeekday = 0;
	public static int mPlayingTimeHour = 0;
	public static int mPlayingTimeMin = 0;
	public CallBack m_CallBack = null;
	public HashMap<Object, ByteBuffer> m_HashMapBufferReceivePayload = new HashMap<Object, ByteBuffer>();
	public HashMap<Object, TemplateDownloadItemData> m_HashMapDownloadItemData = new HashMap<Object, TemplateDownloadItemData>();
	public Object m_objectParam1 = null;
	public Object m_objectParam2 = null;
	
	private Socket m_Socket = null;
	public DataInputStream m_DIS = null;
	public DataOutputStream m_DOS = null;
	
	private static SocketClientThread mDefault = null;
	
	private static boolean mbSocketReady = false;
	private static boolean mbWaitingPasswordInput = false;
	
	private boolean m_bIsWaitting = false;
	public ArrayList<TemplateBaseItemData> m_ListTemplateItemData = null;
	private ArrayList<TemplateDownloadItemData> m_ListCDItemData = null;
	private ArrayList<ViewerFileData> marThumbnailInfo = null;
	private ArrayList<String> marFontDownload = null;
	private ArrayList<String> marFontUpload = null;
	private ArrayList<String> marNewFont = null;
	public ArrayList<TemplateTypeData> marNewTmpltType = null;

	private ArrayList<String> marPendingFont = null;
	
	private boolean mbInitChecking = false;
	private boolean mbSkipOnReady = false;
	public float mfVersion = 1.0f;
	public int mnVersionMinor = 0;
	private boolean mbSupportSchedulePres = true;
	private int mnPresentationIdx = -1;
	
	private boolean mbUsingSocketInActivity = false;		// 현재 액티비티에서 통신을 사용하고 있음을 셋팅한다...
	private boolean mbWaitingPlayingPlId = false;		// 새로운 명령 보내기 전에 requestPlayingPlId 의 결과 오기를 기다리는 상태...
	private boolean mbWaitingPresIndex = false;
	private int mPendingCmd = 0;					// 결과를 기다리는 동안 들어온 명령을 나중에 처리하기 위해서 쌓아놓음.
	private Object mPendingParam1 = null;
	private Object mPendingParam2 = null;

	private int mnCountry = 0;
	
	public void updateTmpltTypeArrayForViewer()
	{
		// The previous font list is kept only to compute the newly added fonts and is then
		// cleared. marNewFont must already exist, and marCurFont must be non-null before the loop
		// reads it.
		ArrayList<String> arLastFont = marCurFont;
		marCurFont = YouFrameFontUtils.getFontsList(false, true, getSDcardPath()+"/YouFrameDevice/Fonts/");
		boolean bFound;
		String path;
		String pathLast;
		for (int i = 0; i < marCurFont.size(); i++)
		{
			path = marCurFont.get(i);
			if (path != null)
			{
				bFound = false;
				// arLastFont is dereferenced here before the null check below, so a null previous
				// list fails on the first font found.
				for (int j = 0; j < arLastFont.size(); j++)
				{
					pathLast = arLastFont.get(j);
					if (path.equals(pathLast))
					{
						bFound = true;
						break;
					}
				}
				if (!bFound)
					marNewFont.add(path);
			}
		}
		if (arLastFont != null)
			arLastFont.clear();
		
		if (marCurTmpltType != null)
		{
			marCurTmpltType.clear();
			marCurTmpltType = null;
		}
		TemplateTypeXMLParser parser = new TemplateTypeXMLParser();
		// The current template types are dropped first, so a failed parse leaves marCurTmpltType
		// null and marNewTmpltType unchanged.
		if (parser.Parse(getSDcardPath()+"/YouFrameDevice/Template/"+"TemplateType2.xml"))
		{
			marCurTmpltType = parser.getTemplateTypeDataList();
			if (marNewTmpltType != null)
			{
				marNewTmpltType.clear();
				marNewTmpltType = null;
			}
			marNewTmpltType = new ArrayList<TemplateTypeData>();
			if (marViewerTmpltType == null)
			{
				DebugLog.elog("updateTmpltTypeArrayForViewer null 222 .......................");
			}
			else if (marCurTmpltType != null && marViewerTmpltType != null && marNewTmpltType != null)
			{
				int j;
				// A template type is new when no viewer entry has the same group and type pair.
				// Null entries on either side are skipped.
				for (int i = 0; i < marCurTmpltType.size(); i++)
				{
					TemplateTypeData data = marCurTmpltType.get(i);
					if(data != null)
					{
						bFound = false;
						for (j = 0; j < marViewerTmpltType.size(); j++)
						{
							TemplateTypeData type = marViewerTmpltType.get(j);
							if (type != null)
							{
								if (type.nTemplateGroup == data.nTemplateGroup && type.nTemplateType == data.nTemplateType)
								{
									bFound = true;
									break;
								}
							}
						}
						if (!bFound)
							marNewTmpltType.add(data);
					}
				}
			}
		}
	}
	
	public static SocketClientThread getDefaultSocketThread()
	{
		// A default thread left waiting for password input is torn down on the next lookup, so
		// callers get null and must create a new connection.
		if (mDefault != null && true == mbWaitingPasswordInput)
		{
			mbWaitingPasswordInput = false;
			mDefault.TerminateThread();
			mDefault = null;
		}
		return mDefault;
	}
	
	public static void setDefaultSocketThread(SocketClientThread socketThread)
	{
		mDefault = socketThread;
	}

	public static boolean getSocketReady()
	{
		return mbSocketReady;
	}
	
	public static void setSocketReady(boolean bSet)
	{
		mbSocketReady = bSet;
	}

	public boolean getSocketReadyInitCheckingFinished()
	{
		// If the initial check has ended without the socket becoming ready, the socket is forced
		// ready and the next onReady handling is flagged to be skipped.
		if (false == getSocketReady() && false == mbInitChecking)
		{
			mbSkipOnReady = true;
			setSocketReady(true);
			DebugLog.ilog("startSocketThread() mbInitChecking finished.. mSocketReady false => true");
		}

		return getSocketReady();
	}

	public boolean isUsingSocketInActivity()
	{
		return mbUsingSocketInActivity;
	}

	public void setUsingSocketInActivity(boolean bSet)
	{
		mbUsingSocketInActivity = bSet;
		if (mbSocketDebug)
			DebugLog.ilog("setUsingSocketInActivity() mbUsingSocketInActivity = "+mbUsingSocketInActivity);
	}
	
	public boolean isPlayingBySchedule()
	{
		return mbPlayingBySchedule;
	}
	
	public String getPlayingPlaylistId()
	{
		return mPlayingPlaylistId;
	}

	public int getPlayingTimeWeekday()
	{
		return mPlayingTimeWeekday;
	}
	
	public int getPlayingTimeHour()
	{
		return mPlayingTimeHour;
	}

	public int getPlayingTimeMin()
	{
		return mPlayingTimeMin;
	}
	
	public int getPresentationIndex()
	{
		return mnPresentationIdx;
	}
	
	public boolean isSupportSchedulePres()
	{
		return mbSupportSchedulePres;
	}

	public float getMajorVersion()
	{
		return mfVersion;
	}

	public int getMinorVersion()
	{
		return mnVersionMinor;
	}
	
	public boolean isSupportMultipleSocket()
	{
		// Versions compare as a float major plus an integer minor. An exact float match on the
		// major is needed for the minor to matter; for example 1.65 with minor 1111 or higher
		// passes, and any major above 1.65 passes regardless of minor.
		if (mfVersion > 1.65f || (mfVersion == 1.65f && mnVersionMinor >= 1111))
			return true;
		return false;
	}
	
	public boolean isSupportViewerSectionInfo()
	{
		if (mfVersion > 1.99f || (mfVersion == 1.99f && mnVersionMinor >= 707))
			return true;
		return false;
	}

	public boolean isSupportYouTube()
	{
		if (mfVersion > 2.0f || (mfVersion == 2.0f && mnVersionMinor >= 209))
			return true;
		return false;
	}
	
	public boolean isSupportFontDefaultValue()
	{
		if (mfVersion > 2.0f || (mfVersion == 2.0f && mnVersionMinor >= 425))
			return true;
		return false;
	}
	
	public boolean isSupportMultiVisionDefaultValue()
	{
		if (mfVersion > 2.0f || (mfVersion == 2.0f && mnVersionMinor >= 821))
			return true;
		return false;
	}
	
	public boolean isSlidePlaying()
	{
		// This counts as a slide playing only when the id is exactly 14 characters and is not one
		// of the all-0, all-F or all-E values. An empty id gives false.
		if (mPlayingPlaylistId.length() == 14 && false == mPlayingPlaylistId.equals("00000000000000") && false == mPlayingPlaylistId.equalsIgnoreCase("FFFFFFFFFFFFFF") &&
				false == mPlayingPlaylistId.equalsIgnoreCase("EEEEEEEEEEEEEE"))
			return true;
		return false;
	}
	
	/**
	 * The state is reset and the callback dropped before waking a waiting thread, so the woken
	 * loop sees state 0 and reports nothing. Streams close before the socket. A close failure is
	 * only logged and skips the remaining closes.
	 */
	public void TerminateThread()
	{
		m_nState = 0;
		m_CallBack = null;
		if (m_bIsWaitting == true)
			notifyThread(this);
		clearAllBuffer();
		if (m_HashMapBufferReceivePayload != null)
		{
			m_HashMapBufferReceivePayload.clear();
			m_HashMapBufferReceivePayload = null;
		}
		if (m_HashMapDownloadItemData != null)
		{
			m_HashMapDownloadItemData.clear();
			m_HashMapDownloadItemData = null;
		}
		try
		{
			if (m_DIS != null)
			{
				m_DIS.close();
				m_DIS = null;
			}
			if (m_DOS != null)
			{
				m_DOS.close();
				m_DOS = null;
			}
			if (m_Socket != null)
			{
				m_Socket.close();
				m_Socket = null;
			}
		}
		catch (Exception e)
		{
			DebugLog.elog(""+e.toString());
		}
		if (m_ListTemplateItemData != null)
		{
			m_ListTemplateItemData.clear();
			m_ListTemplateItemData = null;
		}
		if (m_ListCDItemData != null)
		{
			m_ListCDItemData.clear();
			m_ListCDItemData = null;
		}
		if (mTmpltItemParser != null)
		{
			mTmpltItemParser.releaseParser();
			mTmpltItemParser = null;
		}
		if (marNewFont != null)
		{
			marNewFont.clear();
			marNewFont = null;
		}
		if (marNewTmpltType != null)
		{
			marNewTmpltType.clear();
			marNewTmpltType = null;
		}
		if (marPendingFont != null)
		{
			marPendingFont.clear();
			marPendingFont = null;
		}
	}
	
	/**
	 * The type argument is used only for logging; the same command is always sent.
	 */
	public void setThreadStateReqPlId(int type)
	{
		if (mbSocketDebug)
			DebugLog.ilog("setThreadStateReqPlId() type = "+type+" bUsing = "+mbUsingSocketInActivity);
		
		setThreadState(262154, null, null);
	}
	
	/**
	 * marFontUpload holds bare file names for the single-socket path. The multi-socket path
	 * instead uploads full paths under the Fonts folder with type 11, and always reports success.
	 */
	public boolean requestFontUpload(ArrayList<FontData> arFontData)
	{
		boolean bRet = true;
		
		if (arFontData != null)
		{
			if (marFontUpload != null)
				marFontUpload.clear();
			else
				marFontUpload = new ArrayList<String>();
			FontData item;
			for (int i = 0; i < arFontData.size(); i++)
			{
				item = arFontData.get(i);
				if (item != null)
					marFontUpload.add(item.msFileName);
			}
			
			if (isSupportMultipleSocket())
			{
					ArrayList<String> arFontPath = new ArrayList<String>();
					for (int i = 0; i < arFontData.size(); i++)
					{
						item = arFontData.get(i);
						if (item != null)
							arFontPath.add(getSDcardPath()+"/YouFrameDevice/Fonts/"+item.msFileName);
					}
					uploadEditorFile(arFontPath, 11);
					arFontPath.clear();
			}
			else
				bRet = setThreadState(327703, getFontListXmlString(marFontUpload), marFontUpload.size());
		}
		else
			bRet = false;
		
		return bRet;
	}
	
	/**
	 * This mirrors requestFontUpload but downloads. marFontDownload is shared with the remove and
	 * thumbnail requests, so each request replaces the last one's list.
	 */
	public boolean requestFontDownload(ArrayList<FontData> arFontData)
	{
		boolean bRet = true;
		
		if (arFontData != null)
		{
			if (marFontDownload != null)
				marFontDownload.clear();
			else
				marFontDownload = new ArrayList<String>();
			FontData item;
			for (int i = 0; i < arFontData.size(); i++)
			{
				item = arFontData.get(i);
				if (item != null)
					marFontDownload.add(item.msFileName);
			}
			
			if (isSupportMultipleSocket())
			{
					ArrayList<String> arFontPath = new ArrayList<String>();
					for (int i = 0; i < arFontData.size(); i++)
					{
						item = arFontData.get(i);
						if (item != null)
							arFontPath.add(getSDcardPath()+"/YouFrameDevice/Fonts/"+item.msFileName);
					}
					downloadViewerFile(arFontPath, 11);
					arFontPath.clear();
			}
			else
				bRet = setThreadState(327700, getFontListXmlString(marFontDownload), marFontDownload.size());
		}
		else
			bRet = false;
		
		return bRet;
	}
	
	public boolean requestFontRemove(ArrayList<String> arFont)
	{
		boolean bRet = true;
		
		if (arFont != null)
		{
			if (marFontDownload != null)
				marFontDownload.clear();
			else
				marFontDownload = new ArrayList<String>();
			String fontname;
			for (int i = 0; i < arFont.size(); i++){
				fontname = arFont.get(i);
				if (fontname != null)
					marFontDownload.add(fontname);
			}
			bRet = setThreadState(327712, getFontListXmlString(marFontDownload), null);
		}
		else
			bRet = false;
		
		return bRet;
	}
	
	/**
	 * nCountry is stored and is also passed as the second parameter, so the worker can read it
	 * from either place.
	 */
	public boolean requestFontThumbnail(ArrayList<String> arFont, int nCountry)
	{
		boolean bRet = true;
		
		if (arFont != null)
		{
			mnCountry = nCountry;
			
			if (marFontDownload != null)
				marFontDownload.clear();
			else
				marFontDownload = new ArrayList<String>();
			String fontname;
			for (int i = 0; i < arFont.size(); i++){
				fontname = arFont.get(i);
				if (fontname != null)
					marFontDownload.add(fontname);
			}
			bRet = setThreadState(327709, getFontListXmlString(marFontDownload), nCountry);
		}
		else
			bRet = false;
		
		return bRet;
	}	

	/**
	 * The result of the isSupportMultipleSocket call is not used; both paths build the same
	 * request.
	 */
	public boolean requestViewerThumbnail(ArrayList<ViewerFileData> arThumbnailInfo)
	{
		boolean bRet = true;

		if(arThumbnailInfo != null){
					isSupportMultipleSocket();
					
					// 템플릿, 이미지, 동영상 순서로 정렬한다
					if (marThumbnailInfo != null)
						marThumbnailInfo.clear();
					else
						marThumbnailInfo = new ArrayList<ViewerFileData>();
					ViewerFileData viewerFileData;
					for (int i = 0; i < arThumbnailInfo.size(); i++)
					{
						viewerFileData = arThumbnailInfo.get(i);
						if (viewerFileData != null && viewerFileData.file_type == 0)
							marThumbnailInfo.add(viewerFileData);
					}
					
					for (int i = 0; i < arThumbnailInfo.size(); i++)
					{
						viewerFileData = arThumbnailInfo.get(i);
						if (viewerFileData != null && viewerFileData.file_type == 1)
							marThumbnailInfo.add(viewerFileData);
					}

					for (int i = 0; i < arThumbnailInfo.size(); i++)
					{
						viewerFileData = arThumbnailInfo.get(i);
						if (viewerFileData != null && viewerFileData.file_type == 2)
							marThumbnailInfo.add(viewerFileData);
					}
					
					
					StringBuffer strTemplateDownloadRequestListXML = new StringBuffer();
					
					strTemplateDownloadRequestListXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
					strTemplateDownloadRequestListXML.append("<YouFrame version=\"0.1\" xmlns:jallabex=\"http://vendor.example/\">\n");										
				
					int i;
					for (i = 0; i < marThumbnailInfo.size(); i++)
					{
						viewerFileData = marThumbnailInfo.get(i);
						if (viewerFileData != null)		
						{
							String tag01 = "";
							String tag02 = "";
							String value = "";
							
							switch(viewerFileData.file_type){
							case 0:
								tag01 = "template";
								tag02 = "template_id";
								value = viewerFileData.file_name;
								break;							
							case 1:
								tag01 = "image_file";								
								tag02 = "file_thumbnail";
								value = viewerFileData.file_thumbnail;								
								break;
							case 2:
								tag01 = "video_file";
								tag02 = "file_thumbnail";
								value = viewerFileData.file_thumbnail;								
								break;
							default:
								break;
							}							
							// An entry with an unknown type would emit empty tags, but the
							// regrouping above already excludes such entries.
							strTemplateDownloadRequestListXML.append("\t<"+tag01+">\n");
							String title = YouFrameUtils.makeXmlString(value);
							strTemplateDownloadRequestListXML.append("\t\t<"+tag02+">"+title+"</"+tag02+">\n");
							strTemplateDownloadRequestListXML.append("\t</"+tag01+">\n");								
						}
					}
							
					strTemplateDownloadRequestListXML.append("</YouFrame>");
					String strXML = strTemplateDownloadRequestListXML.toString();

					// The count passed is the filtered list size, which matches the number of XML
					// entries.
					bRet = setThreadState(262147, strXML, marThumbnailInfo.size());
		}
		else
			bRet = false;
		
		return bRet;
	}	

	
	public boolean sendEditorAllFontList()
	{
		boolean bRet = false;
		
		if (marCurFont != null)
			bRet = setThreadState(327714, getFontListXmlString(marCurFont), null);			
		else
			bRet = false;
		
		return bRet;
	}
	
	public boolean setThreadState(int nCommand, Object param1, Object param2)
	{
		boolean bRet = true;
		
		// Commands are accepted only after the thread is ready and while m_nState is not 65535;
		// otherwise nothing is queued and false is returned.
		if (m_bReady && (m_nState != 65535))
		{
			// While a 262154 reply is outstanding, any other command is parked in a single pending
			// slot, so a second command arriving before the reply overwrites the first. A repeated
			// 262154 is dropped.
			if (mbWaitingPlayingPlId == true)
			{
				if (nCommand != 262154)
				{
					if (mbSocketDebug)
						DebugLog.elog("Processing PlayingPlId ===> Reserve Command = "+String.format("0x%x", nCommand));
					
					mPendingCmd = nCommand;
					mPendingParam1 = param1;
					mPendingParam2 = param2;
				}
			}
			else
			{
				// The waiting flags are recomputed on every accepted command, so any command other
				// than 262154 clears the wait for a playing playlist id.
				mbWaitingPlayingPlId = nCommand == 262154;
				mbWaitingPresIndex = nCommand == 262156 || nCommand == 262158;

				// When schedule presentations are unsupported, the 262154 and 262156/262158
				// requests are answered locally with the reply codes 262155 and 262159, and
				// nothing is sent. The presentation index becomes 0.
				if (false == mbSupportSchedulePres)
				{
					if (mbWaitingPlayingPlId == true)
					{
						m_nState = 3;
						if (m_CallBack != null)
							m_CallBack.onReturnValue(262155, null);
						return true;
					}
					else if (mbWaitingPresIndex)
					{
						m_nState = 3;
						mnPresentationIdx = 0;
						if (m_CallBack != null)
							m_CallBack.onReturnValue(262159, null);
						return true;
					}
				}

				// 명령에 따라 바로 전송하거나 스레드가 처리할 상태를 지정한다
				switch (nCommand)
				{
				case 65537:
				case 65539:
				case 65549:
				case 262151:
				case 262154:
				case 262156:
				case 262176:
				case 327684:
				case 327686:
				case 327698:
				case 327707:
				case 331777:
				case 393219:
				case 524289:
				case 983057:
					{
						processSendSimpleCommand(nCommand);
					}
					break;
					
				case 65541:
					m_nState = 7;
					break;
				case 65543:
					m_nState = 96;
					break;
				case 65545:
					m_nState = 103;
					break;
				case 65547:
					m_nState = 106;
					break;
				case 65551:
					m_nState = 109;
					break;
				case 65568:
					m_nState = 110;
					break;
				case 65569:
					{
						processRequestPasswordCheck();
					}
					break;
				case 65570:
					m_nState = 113;
					break;
				case 65571:
					m_nState = 114;
					break;
				case 65572:
					m_nState = 115;
					break;
				case 65573:
					m_nState = 121;
					break;
				case 131073:
					m_nState = 10;
					break;
				case 131075:
					m_nState = 17;
					break;
				case 131078:
					m_nState = 23;
					break;
				case 131082:
					m_nState = 63;
					break;
				case 196615:
					m_nState = 36;
					break;
				case 196617:
					m_nState = 51;
					break;
				case 262145:
					m_nState = 30;
					break;
				case 262147:
					m_nState = 32;
					break;
				case 262149:
					m_nState = 40;
					break;
				case 262153:
					m_nState = 43;
					break;
				case 262157:
					{
						processSendSimpleCommandNoReceiveAct(nCommand);
					}
					break;
				case 262158:
					m_nState = 68;
					break;
				case 262161:
					m_nState = 34;
					break;
				case 262163:
					m_nState = 45;
					break;
				case 262165:
					m_nState = 47;
					break;
				case 262167:
					m_nState = 49;
					break;
				case 266515:
					m_nState = 1045;
					break;
				case 327696:
					m_nState = 80;
					break;
				case 327700:
					m_nState = 83;
					break;
				case 327703:
					m_nState = 86;
					break;
				case 327709:
					m_nState = 89;
					break;
				case 327712:
					m_nState = 92;
					break;
				case 327714:
					m_nState = 94;
					break;
				case 331779:
					m_nState = 99;
					break;
				case 331781:
					m_nState = 101;
					break;
				case 393217:
					m_nState = 65;
					break;
				case 458758:
					m_nState = 111;
					break;
				case 458760:
					m_nState = 117;
					break;
				case 458762:
					m_nState = 119;
					break;
				case 524291:
					m_nState = 123;
					break;
				case 524293:
					m_nState = 125;
					break;
				case 983048:
					m_nState = 15;
					break;
					
				default:
					break;
				}
				// Null params do not overwrite earlier values, so a command sent with null params
				// sees whatever the previous command left in these fields.
				if(param1 != null)
					m_objectParam1 = param1;
				if(param2 != null)
					m_objectParam2 = param2;
				
				// This wakes the worker even for commands that were already sent directly above.
				notifyThread(this);
			}
		}
		else
			bRet = false;
		
		return bRet;
	}
}
