package com.jallabex.youframeeditor.network;
import com.jallabex.youframeeditor.data.ProtocolData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateDownloadItemData;
import com.jallabex.youframeeditor.data.ViewerFileData;
import com.jallabex.youframeeditor.parser.TemplateDownloadItemXMLParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class SocketClientThread extends Thread {
	private boolean mbSocketDebug = false;
	public int m_nState = 0;

	
	public ProtocolData m_ReceiveCommand = null;
	public ByteBuffer m_BufferReceivePayload = null;
	public HashMap<Object, ByteBuffer> m_HashMapBufferReceivePayload = new HashMap<Object, ByteBuffer>();
	public int m_nDownloadResourceCnt = 0;
	public HashMap<Object, TemplateDownloadItemData> m_HashMapDownloadItemData = new HashMap<Object, TemplateDownloadItemData>();
	public HashMapKey m_HashMapKey = new HashMapKey(0, 0);
	public Object m_objectParam1 = null;
	public Object m_objectParam2 = null;
	
	// downloadContinue
	private boolean m_bContinueDownload = false;
	private TemplateData m_CDTemplateData = null;
	private ArrayList<TemplateDownloadItemData> m_ListCDItemData = null;
	
	// downloadThumbnail
	private int m_nThumbnailReceiveTotCnt = 0;
	private int m_nThumbnailReceiveCnt = 0;
	private ArrayList<ViewerFileData> marThumbnailInfo = null;

	private DataTransferManager mDataTransferManager = null;	
	public CallBack m_CallBack = null;
	
	// Receive
	
	private static boolean isPathInside(String strBaseFolder, String strPath) throws IOException {
		String strBase = new File(strBaseFolder).getCanonicalPath();
		String strTarget = new File(strPath).getCanonicalPath();
		// Both sides are canonicalized so "..", "." and symbolic links are resolved before
		// comparing. Appending the separator stops a sibling such as "Fonts2" from matching a base
		// of "Fonts"; the base folder itself also counts as inside.
		return strTarget.equals(strBase) || strTarget.startsWith(strBase + File.separator);
	}
	
	// 리소스 파일 다운로드
	private boolean processReceiveServerTemplateResource() {
		boolean bResult = false;
		int nDownloadItemCnt = 0;
		// When robust transfer is available, the whole exchange is handed to mDataTransferManager
		// and none of the loop below runs.
		if (isRobustDataTransferAvailable() == false) 
		{
			bResult = true;	// initialize.
			do {
				m_ReceiveCommand = receiveCommand();
				if (m_ReceiveCommand == null) {
					m_nState = 2;
					bResult = false;
					return bResult;
				}
				
				if ((m_ReceiveCommand.nFourCC != 1397184818) ||
					(m_ReceiveCommand.nCommand != 196624)) {
					setErrorState(0, null);
					bResult = false;
					// Unlike the other failures, this one breaks instead of returning, so the 0
					// Ack below is still sent.
					break;
				}

				if (receiveResourcePayload(m_ReceiveCommand) == false) {
					setErrorState(21, null);
					bResult = false;
					return bResult;
				}

				m_HashMapKey.set(m_ReceiveCommand.nItemID, m_ReceiveCommand.nItemSubID);
				// 남은 데이터가 있으면 이어받기 Ack 전송 (24 = 리소스 헤더 크기)
				if (m_ReceiveCommand.nRemainSize > (m_ReceiveCommand.nPayloadSize - 24)) {
					if (sendAck(196626, 
							m_HashMapDownloadItemData.get(m_HashMapKey).nReceivedSize) == false) {
						setErrorState(21, null);
						bResult = false;
						return bResult;
					}
				}
				// The file is written only once the whole resource has arrived. A partial resource
				// loops back for its next chunk without counting as a downloaded item.
				if(m_HashMapDownloadItemData.get(m_HashMapKey).nResourceSize == m_HashMapDownloadItemData.get(m_HashMapKey).nReceivedSize){
					DebugLog.log("make resource");
					
					try {
						String strFilePath = "";
						String strBaseFolder = "";
						// New resources are fonts and go under Fonts. All other resources go under
						// the template's folder in SaveTemplate.
						if (checkNewResource(m_ReceiveCommand.nItemID, m_ReceiveCommand.nItemSubID)) {
							String strFontName = findFontName(m_ReceiveCommand.nItemID, m_ReceiveCommand.nItemSubID);
							if (strFontName == null) {
								setErrorState(21, null);
								bResult = false;
								return bResult;
							}
							
							strBaseFolder = getSDcardPath() + "/YouFrameDevice/Fonts";
							strFilePath = getSDcardPath() + "/YouFrameDevice/Fonts/" + strFontName;
						} else {
							strBaseFolder = getSDcardPath() + "/YouFrameDevice/SaveTemplate";
							// Item ID 0xFFFF is written as the template's Thumbnail.png instead of
							// a resource file.
							if (m_ReceiveCommand.nItemID == 0xFFFF) {
								strFilePath = getSDcardPath() + "/YouFrameDevice/SaveTemplate/" + m_ReceiveCommand.strTemplateID + "/Thumbnail.png";
							} else {
								strFilePath = getSDcardPath() + "/YouFrameDevice/SaveTemplate/" + m_ReceiveCommand.strTemplateID
										+ "/Resource"
										+ "/" + findItemSrcUrl(m_ReceiveCommand.nItemID, m_ReceiveCommand.nItemSubID);
							}
						}
						
						// The file name comes from the server (template ID, font name or item
						// source URL), so the resolved path is checked against the base folder
						// before anything is written.
						if (isPathInside(strBaseFolder, strFilePath) == false) {
							throw new IOException("Invalid resource path: " + strFilePath);
						}
						
						FileOutputStream fos = new FileOutputStream(new File(strFilePath));
						BufferedOutputStream bos = new BufferedOutputStream(fos);
						
						bos.write(m_HashMapBufferReceivePayload.get(m_HashMapKey).array());
						bos.flush();
						bos.close();
					} catch (FileNotFoundException e) {
						DebugLog.elog(e.toString());
						setErrorState(21, null);
						bResult = false;
						return bResult;
					} catch (IOException e) {
						DebugLog.elog(e.toString());
						setErrorState(21, null);
						bResult = false;
						return bResult;
					} finally {
						if (sendAck(196625, 1) == false) {
							setErrorState(21, null);
							bResult = false;
							return bResult;
						}
						nDownloadItemCnt++;
						if (m_CallBack != null) {
							m_CallBack.onDownloadProgress(nDownloadItemCnt, m_nDownloadResourceCnt);
						}					
					}
				}
			} while (nDownloadItemCnt < m_nDownloadResourceCnt);
			
			// A mismatched FourCC or command breaks out with bResult false. In that case a 0 Ack
			// is sent to end the exchange instead of moving to state 4.
			if (bResult == false) {
				if (sendAck(196625, 0) == false) {
					setErrorState(21, null);
					bResult = false;
				}
			} else {
				m_nState = 4;
			}
}
		else
		{
			bResult = mDataTransferManager.processReceiveServerTemplateResource();
		}

		return bResult;
	}
	private boolean processSendServerOneTemplateCompleteAck() {
		
		boolean bResult = false;
		if (isRobustDataTransferAvailable() == false) 
		{
			// A successful send moves to state 4 to wait for more data. The all-templates ack
			// below moves to state 3 instead.
			bResult = sendCommand(983051);
			if (bResult == false) {
				m_nState = 2;
			} else {
				if (m_CallBack != null) {
					m_CallBack.onTransmissionComplete();
				}
				m_nState = 4;
			}
		}
		else
		{
			bResult = mDataTransferManager.processSendServerOneTemplateCompleteAck();
		}
		return bResult;
	}

	private boolean processSendServerTemplateCompleteAck() {
		
		boolean bResult  = false;
		if (isRobustDataTransferAvailable() == false) 
		{
			bResult = sendCommand(983053);
			if (bResult == false) {
				m_nState = 2;
			} else {
				if (m_CallBack != null) {
					m_CallBack.onAllTransmissionComplete();
				}
				m_nState = 3;
			}
		}
		else
		{
			bResult = mDataTransferManager.processSendServerTemplateCompleteAck();
		}

		return bResult;
	}
	
	
	// function processing................................................................... 
	
	// 다운로드 가능한 컨텐츠 리스트 Request
	private boolean processRequestServerTemplateDownloadListXML() {
		DebugLog.log("processRequestServerTemplateDownloadListXML()");
		
		boolean bResult = sendCommand(262145);
		if (bResult == false) {
			m_nState = 2;
		} else {
			m_nState = 4;
		}

		return bResult;
	}
	
	// 다운로드 가능한 컨텐츠 리스트 받음
	private boolean processReceiveServerTemplateDownloadListXML() {
		DebugLog.log("processReceiveServerTemplateDownloadListXML()");
		
		boolean bResult = true;
		if (receivePayload(m_ReceiveCommand) == false) {
			setErrorState(17, null);
			bResult = false;
		} else {
			try {
				// TemplateDownloadList.xml 로 저장한다.
				final String TEMPLATE_DOWNLOADITEM_XML = "TemplateDownloadList.xml";
				String path = getSDcardPath() + "/YouFrameDevice/TemplateDownload/" + TEMPLATE_DOWNLOADITEM_XML;
				FileOutputStream fos = new FileOutputStream(new File(path));
				BufferedOutputStream bos = new BufferedOutputStream(fos);

				bos.write(m_BufferReceivePayload.array());
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				DebugLog.elog(e.toString());
				setErrorState(17, null);
				bResult = false;
				return bResult;
			} catch (IOException e) {
				DebugLog.elog(e.toString());
				setErrorState(17, null);
				bResult = false;
				return bResult;
			} finally {
				// The buffer is cleared in finally, before the callback below runs. The callback
				// therefore receives whatever m_BufferReceivePayload holds after clearing, not the
				// XML that was just saved.
				clearReceivePayloadBuffer();
			}
			m_nState = 3;
			if (m_CallBack != null) {
				m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, m_BufferReceivePayload);
			}
		}
		return bResult;
	}
	
	// 다운로드 할 썸네일 요청
	private boolean processRequestTemplateDownloadThumbnail() {
		boolean bResult = true;
		if (m_objectParam1 == null) {
			setErrorState(23, null);
			bResult = false;
		} else {
			if (m_objectParam2 == null) {
				setErrorState(23, null);
				bResult = false;
			} else {
				// m_objectParam2 must be an Integer, or the cast throws. Totals below 1 are
				// rejected, because the completion check below needs at least one thumbnail.
				m_nThumbnailReceiveTotCnt = (Integer) m_objectParam2;
				m_nThumbnailReceiveCnt = 0;
				if (m_nThumbnailReceiveTotCnt < 1) {
					setErrorState(23, null);
					bResult = false;
				} else {
					byte[] xmlbyte = null;
					
					try {
						xmlbyte = ((String)m_objectParam1).getBytes("utf-8");
					} catch (UnsupportedEncodingException e) {
						DebugLog.elog(e.toString());
						setErrorState(23, null);
						return false;
					}					
					bResult = sendCommand(262147, xmlbyte.length, xmlbyte);
					if (bResult == false) {
						m_nState = 2;
					} else {
						m_nState = 4;
					}
				}
			}
		}
		
		return bResult;
	}
	
	// 다운로드 할 썸네일 받음
	private boolean processReceiveTemplateDownloadThumbnail() {
		DebugLog.log("processReceiveTemplateDownloadThumbnail()");
		
		boolean bResult = true;
		if (receivePayload(m_ReceiveCommand) == false) {
			setErrorState(24, null);
			bResult = false;
		} else {
			try {
				String folder = "";
				String file = "";
				// These two fixed template IDs name thumbnails from the image and video lists. The
				// file name is looked up in marThumbnailInfo by sub-ID; if that lookup fails, file
				// stays empty and the path is the folder itself.
				if (m_ReceiveCommand.strTemplateID.equals("20000101000001"))
				{
					folder = getSDcardPath() + "/YouFrameDevice/TemplateDownload/Image/";
					if (marThumbnailInfo != null && m_ReceiveCommand.nItemSubID < marThumbnailInfo.size())
					{
						ViewerFileData viewerFileData = marThumbnailInfo.get(m_ReceiveCommand.nItemSubID);
						if (viewerFileData != null)
						{
							file = viewerFileData.file_thumbnail;
						}
					}
				}
				else if (m_ReceiveCommand.strTemplateID.equals("20000101000002"))
				{
					folder = getSDcardPath() + "/YouFrameDevice/TemplateDownload/Video/";
					if (marThumbnailInfo != null && m_ReceiveCommand.nItemSubID < marThumbnailInfo.size())
					{
						ViewerFileData viewerFileData = marThumbnailInfo.get(m_ReceiveCommand.nItemSubID);
						if (viewerFileData != null)
						{
							file = viewerFileData.file_thumbnail;
						}
					}
				} 
				else
				{
					folder = getSDcardPath() + "/YouFrameDevice/TemplateDownload/" + m_ReceiveCommand.strTemplateID + "/";
					file = "Thumbnail.png";
				}
				// Checking the combined path keeps both the server-supplied template ID and the
				// thumbnail file name inside TemplateDownload.
				if (isPathInside(getSDcardPath() + "/YouFrameDevice/TemplateDownload", folder + file) == false) {
					throw new IOException("Invalid thumbnail path: " + folder + file);
				}
				YouFrameUtils.CreateDirectory(folder);
				// Any old file is deleted before writing, and a zero-byte result is deleted
				// afterwards, so no empty thumbnail is left behind.
				YouFrameUtils.removeFile(folder + file);
				
				FileOutputStream fos = new FileOutputStream(new File(folder + file));
				BufferedOutputStream bos = new BufferedOutputStream(fos);

				bos.write(m_BufferReceivePayload.array());
				bos.flush();
				bos.close();
				
				if(YouFrameUtils.getFileSize(folder + file) == 0) {
					YouFrameUtils.removeFile(folder + file);
				}
			} catch (FileNotFoundException e) {
				DebugLog.elog(e.toString());
				setErrorState(24, null);
				bResult = false;
				return bResult;
			} catch (IOException e) {
				DebugLog.elog(e.toString());
				setErrorState(24, null);
				bResult = false;
				return bResult;
			} finally {
				clearReceivePayloadBuffer();
			}

			if (bResult == false) {
				m_nState = 2;
			} else {
				m_nThumbnailReceiveCnt++;
				if (m_CallBack != null) {
					m_CallBack.onDownloadProgress(m_nThumbnailReceiveCnt, m_nThumbnailReceiveTotCnt);
				}
				
				// State 3 is set only after the requested total number of thumbnails has arrived.
				// Until then state 4 keeps the receive going.
				if (m_nThumbnailReceiveCnt == m_nThumbnailReceiveTotCnt) {
					m_nState = 3;
				} else {
					m_nState = 4;		
				}
			}
		}

		return bResult;
	}
	
	// 이어받기 다운로드 XML 수신
	private boolean processReceiveContinueDownloadXML() {
		DebugLog.log("processReceiveContinueDownloadXML()");
		
		boolean bResult = true;
		if (receivePayload(m_ReceiveCommand) == false) {
			setErrorState(16, null);
			bResult = false;
		} else {
			TemplateDownloadItemXMLParser tdixp = new TemplateDownloadItemXMLParser();
			// If parsing fails, the earlier continue-download data is kept, but the continue flag
			// is still set.
			if (tdixp.Parse(m_BufferReceivePayload) == true) {
				m_CDTemplateData = tdixp.getTemplateData();
				m_ListCDItemData = tdixp.getTemplateDownloadItemDataList();
			}
			m_bContinueDownload = true;
		}
		
		return bResult;
	}
	
	// 템플릿 삭제 요청
	private boolean processRequestRemoveServerTemplate() {
		DebugLog.log("processRequestRemoveServerTemplate()");
		
		boolean bResult = true;
		if (m_objectParam1 == null) {
			setErrorState(25, null);
			bResult = false;
		} else {
			byte[] xmlbyte = null;
			
			try {
				xmlbyte = ((String)m_objectParam1).getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				DebugLog.elog(e.toString());
				setErrorState(25, null);
				return false;
			}					
			bResult = sendCommand(262417, xmlbyte.length, xmlbyte);
			
			if (bResult == false) {
				m_nState = 2;
			} else {
				m_nState = 4;
			}
		}
		
		return bResult;
	}
	
	// 템플릿 삭제 응답
	private boolean processReceiveResponseRemoveTemplate() {
		DebugLog.log("processReceiveResponseRemoveTemplate()");
		
		boolean bResult = true;
		if (receivePayload(m_ReceiveCommand) == false) {
			setErrorState(26, null);
			bResult = false;
		} else {
			// This uses the platform default charset, while the request was sent as UTF-8.
			String strRemoveResponse = new String(m_BufferReceivePayload.array());
			m_nState = 3;
			if (m_CallBack != null) {
				m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, strRemoveResponse);
			}
		}
		
		return bResult;
	}

	// 미리보기 닫기 요청
	private boolean processRequestPreviewClose() {
		// 24 is the header size with no body: all item fields are zero and there is no payload.
		boolean bResult = sendCommand(196615, 24, (String) m_objectParam1, (short) 0, (short) 0, (short) 0, 0, null);
		if (bResult == false) {
			m_nState = 2;
		} else {
			m_nState = 4;
		}
		
		return bResult;
	}
	
	// 미리보기 닫기 응답
	private boolean processReceiveResponsePreviewClose() {
		DebugLog.log("processReceiveResponsePreviewClose()");
		
		boolean bResult = true;
		if (receivePayload(m_ReceiveCommand) == false) {
			setErrorState(38, null);
			bResult = false;
		} else {
			m_nState = 3;
			if (m_CallBack != null) {
				m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array()));				
			}
			// Closing the preview releases the socket from activity use.
			setUsingSocketInActivity(false);
		}
		
		return bResult;
	}
	
	
	// playlist.
	// 재생목록 아이템 XML 전송 요청
	private boolean processSendPlaylistItemXML() {
		if (mbSocketDebug)DebugLog.elog("processSendPlaylistItemXML()");
		boolean bResult = false;		
		if (m_objectParam1 == null || m_objectParam2 == null) {
			setErrorState(27, null);
		} else {
			
			byte[] xmlbyte = null;
					
			try {
				xmlbyte = ((String)m_objectParam2).getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				DebugLog.elog(e.toString());
				setErrorState(27, null);
				return bResult;
			}					
			// The length is the 24-byte header plus the XML bytes. For example, 100 bytes of XML
			// give 124.
			bResult = sendCommand(262149, (24 + xmlbyte.length), (String)m_objectParam1, (short) 0, (short) 0, (short) 0, xmlbyte.length, xmlbyte);
			if (bResult == false) {
				m_nState = 2;
			} else {
				m_nState = 4;
			}
		}
		
		return bResult;
	}
	
	// 재생목록 아이템 XML 전송 요청에 대한 응답
	private boolean processReceivePlaylistItemXMLAck() {
		if (mbSocketDebug)DebugLog.log("processReceivePlaylistItemXMLAck()");
		
		boolean bResult = true;
		if (receivePayload(m_ReceiveCommand) == false) {
			setErrorState(28, null);
			bResult = false;
		} else {
			m_nState = 3;
			if (m_CallBack != null) {
				m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array()));				
			}
		}
		
		return bResult;
	}
	
	// 미디어폴더 재생목록 리스트 가져오기
	private boolean processReceiveServerPlaylistXML() {
		DebugLog.log("processReceiveServerPlaylistXML()");
		
		boolean bResult = true;
		if (receivePayload(m_ReceiveCommand) == false) {
			setErrorState(29, null);
			bResult = false;
		} else {
			try {
				final String TEMPLATE_DOWNLOADITEM_XML = "PlaylistList.xml";
				String path = getSDcardPath() + "/YouFrameDevice/PlayList/" + TEMPLATE_DOWNLOADITEM_XML;
				FileOutputStream fos = new FileOutputStream(new File(path));
				BufferedOutputStream bos = new BufferedOutputStream(fos);

				bos.write(m_BufferReceivePayload.array());
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				DebugLog.elog(e.toString());
				setErrorState(29, null);
				bResult = false;
				return bResult;
			} catch (IOException e) {
				DebugLog.elog(e.toString());
				setErrorState(29, null);
				bResult = false;
				return bResult;
			} finally {
				clearReceivePayloadBuffer();
			}	
			m_nState = 3;
			if (m_CallBack != null) {
				m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);	
			}
		}
		
		return bResult;
	}
	
	// 미디어폴더 재생목록 아이템 XML 요청
	private boolean processRequestServerPlaylistItemXML() {
		boolean bResult = false;
		DebugLog.log("processRequestServerPlaylistItemXML()");
		
		if (m_objectParam1 == null) {
			setErrorState(30, null);
		} else {
			bResult = sendCommand(262153, 24, (String) m_objectParam1, (short) 0, (short) 0, (short) 0, 0, null);
			if (bResult == false) {
				m_nState = 2;
			} else {
				m_nState = 4;
			}
		}
		
		return bResult;
	}
	
	// 미디어폴더 재생목록 아이템 XML 요청에 대한 응답
	private boolean processReceiveServerPlaylistItemXML() {
		DebugLog.log("processReceiveServerPlaylistItemXML()");
		
		boolean bResult = true;
		if (receivePayload(m_ReceiveCommand) == false) {
			setErrorState(31, null);
			bResult = false;
		} else {
			String strServerPlaylistItem = new String(m_BufferReceivePayload.array());
			try {
				String sPlId = "";
				// The playlist ID is the text between <playlist_id> and </playlist_id>; 13 is the
				// length of the opening tag. If the closing tag is missing, sPlId stays empty and
				// the file goes directly into PlayList.
				int idx = strServerPlaylistItem.indexOf("</playlist_id>");
				if (idx != -1) {
					sPlId = strServerPlaylistItem.substring(0, idx);

					idx = sPlId.indexOf("<playlist_id>");
					if (idx != -1) {
						// If only the opening tag is missing, everything before the closing tag is
						// used as the ID. The path check below still keeps it inside PlayList.
						sPlId = sPlId.substring(idx + 13);
					}				
				}				
				
				String path = getSDcardPath() + "/YouFrameDevice/PlayList/" + sPlId;
				// The ID comes from the payload, so it is confined to the PlayList folder before a
				// directory is created for it.
				if (isPathInside(getSDcardPath() + "/YouFrameDevice/PlayList", path) == false) {
					throw new IOException("Invalid playlist id: " + sPlId);
				}
				if (YouFrameUtils.isDirectory(path) == false) {
					YouFrameUtils.CreateDirectory(path);
				}
				
				path += "/TemplatePlayListItem.xml";
				FileOutputStream fos = new FileOutputStream(new File(path));
				BufferedOutputStream bos = new BufferedOutputStream(fos);

				bos.write(m_BufferReceivePayload.array());
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				DebugLog.elog(e.toString());
				setErrorState(31, null);
				bResult = false;
				return bResult;
			} catch (IOException e) {
				DebugLog.elog(e.toString());
				setErrorState(31, null);
				bResult = false;
				return bResult;
			} finally {
				clearReceivePayloadBuffer();
			}	
			m_nState = 3;
			if (m_CallBack != null) {
				m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);	
			}
		}
		
		return bResult;
	}
	
}
