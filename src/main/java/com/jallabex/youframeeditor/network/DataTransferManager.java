/*
 * Runs the individual steps of a template transfer over the socket owned by a SocketClientThread,
 * in both directions. Downloading saves a server template's XML, then its resource files, under
 * SaveTemplate on the SD card. Uploading sends a frame XML, then Template.xml, then each resource
 * and the thumbnail, waiting for an ack after each. Every step reads and writes shared fields on
 * the thread (m_objectParam1 with the template ID, m_ReceiveCommand with the last header, m_nState
 * with the next step) and usually ends by setting the state to waiting with
 * mbDataTransferManagerWaiting. Failures store a numbered code in mnLastFailCode, then notify a
 * popup or disconnect, send a zero ack, or ask the viewer to abort.
 */
package com.jallabex.youframeeditor.network;

import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.data.ProtocolData;
import com.jallabex.youframeeditor.data.SrcUrlItem;
import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemImageData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.data.TemplateBaseItemData;
import com.jallabex.youframeeditor.data.TemplateBorderItemData;
import com.jallabex.youframeeditor.data.TemplateImageExItemData;
import com.jallabex.youframeeditor.data.TemplateImageItemData;
import com.jallabex.youframeeditor.data.TemplateNewsItemData;
import com.jallabex.youframeeditor.data.TemplateTextItemData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.data.TemplateWeatherItemData;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.io.BufferedOutputStream;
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

public class DataTransferManager
{
	/**
	 * Chunk size used to stream resource bodies to and from the socket and to discard rejected
	 * bodies.
	 */
	public static final int XFER_BUFFER_SIZE = 4096;
	
	/**
	 * Values written into the thread's m_nState to choose which process method runs next.
	 */
	public static final int STATE_ERROR = 2;
	public static final int STATE_READY = 3;
	public static final int STATE_WAITING_SERVER_COMMAND = 4;
	
	public static final int STATE_SEND_TEMPLATE_RESOURCE = 12;
	public static final int STATE_SEND_TEMPLATE_TRANSMISSION_COMPLETE = 13;
	
	public static final int STATE_SEND_PREVIEW_TEMPLATE_XML = 17;
	public static final int STATE_SEND_PREVIEW_TEMPLATE_RESOURCE = 19;
	public static final int STATE_SEND_PREVIEW_TRANSMISSION_COMPLETE = 20;
	
	public static final int STATE_RECEIVE_SERVER_TEMPLATE_RESOURCE = 25;
	
	/**
	 * Gates only the success-path debug logs; error paths log unconditionally.
	 */
	private boolean mbTestLog = false;
	
	/**
	 * Chooses between streaming resources chunk by chunk straight through m_DIS/m_DOS and moving
	 * each resource as one in-memory payload, on both the receive and the send side.
	 */
	private boolean mbUseBuffer = true;
	
	private SocketClientThread mSocketClientThread = null;
	
	/**
	 * Zero means no failure; each failure point writes its own number. Some ack-send failures add
	 * 100, 200 or 400 to the code already set. Only some entry points reset it to 0, so other
	 * methods just overwrite it when they fail.
	 */
	private int mnLastFailCode = 0;
	
	/**
	 * The manager holds no socket of its own and works entirely through the thread's fields and
	 * methods.
	 */
	DataTransferManager(SocketClientThread socketClientThread)
	{
		mSocketClientThread = socketClientThread;
	}
	
	public int getLastFailCode()
	{
		return mnLastFailCode;
	}
	
	/**
	 * Sends the download request with the String in m_objectParam1, UTF-8 encoded, as payload,
	 * then hands control back to the thread's command loop to wait for the reply. A missing
	 * parameter gives code 1 and a popup; a failed send gives code 3 and a disconnect notice.
	 */
	public boolean processRequestServerTemplate()
	{
		boolean ret = true;
		mnLastFailCode = 0;
		
		if (mSocketClientThread.m_objectParam1 == null)
		{
			ret = false;
			
			DebugLog.elog2("processRequestServerTemplate Fail m_objectParam1 == null");
			mnLastFailCode = 1;
			mSocketClientThread.notifyFailPopup(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE);
		}
		else
		{
			// Set payload
			byte[] payload = null;
			int payloadSize = 0;
			try
			{
				// m_objectParam1 must be a String; any other type throws a ClassCastException that
				// is not caught here.
				payload = ((String)mSocketClientThread.m_objectParam1).getBytes("utf-8");
			} 
			catch (UnsupportedEncodingException e)
			{
				DebugLog.elog2("processRequestServerTemplate Fail " + e.toString());
				mnLastFailCode = 2;
				mSocketClientThread.notifyFailPopup(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE);
				return false;
			}
			payloadSize = payload.length;
			
			if (mSocketClientThread.sendCommand(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE, payloadSize, payload) == false)
			{
				DebugLog.elog2("processRequestServerTemplate Fail COMMAND_REQUEST_SERVER_TEMPLATE");
				mnLastFailCode = 3;
				mSocketClientThread.notifyFailDisconnect(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE);
				ret = false;
			}
			else
			{
				// Both fields must be set together so the thread goes back to reading the next
				// server command.
				mSocketClientThread.mbDataTransferManagerWaiting = true;
				mSocketClientThread.m_nState = STATE_WAITING_SERVER_COMMAND;
			}
		}
		return ret;
	}
	
	/**
	 * Reads the payload for the header already in m_ReceiveCommand and writes it to
	 * SaveTemplate/<templateID>/Template.xml. It then parses that file and copies a downloaded
	 * thumbnail if one exists. Finally it sends an ack of 1, or of 0 if any step failed. On
	 * success the next state is the resource loop, or waiting when the template lists no
	 * resources.
	 */
	public boolean processReceiveServerTemplateXML()
	{
		// Starts as success; each failing step clears it, and later steps run only while it is
		// still 1.
		int ack = 1;
		mnLastFailCode = 0;
		
		if (mSocketClientThread.m_ReceiveCommand == null)
		{
			DebugLog.elog2("processReceiveServerTemplateXML ACK_FAIL m_ReceiveCommand == null");
			mnLastFailCode = 4;
			ack = 0;
		}
		else
		{
			if (mSocketClientThread.receivePayload(mSocketClientThread.m_ReceiveCommand) == false)
			{
				DebugLog.elog2("processReceiveServerTemplateXML ACK_FAIL receivePayload");
				mnLastFailCode = 5;
				ack = 0;
			}
			else
			{
				String strSaveTemplateFolder = mSocketClientThread.getSDcardPath() + "/YouFrameDevice/SaveTemplate/";
				String strSavePath = strSaveTemplateFolder + mSocketClientThread.m_ReceiveCommand.strTemplateID;
				
				try
				{
					// The template ID comes from the wire, so the canonical path is checked before
					// any directory is made. For example, an ID of "../x" resolves outside
					// SaveTemplate, so the method throws, records code 6 and sends ack 0.
					if (!isPathInside(strSaveTemplateFolder, strSavePath + "/Template.xml"))
					{
						throw new FileNotFoundException(strSavePath + "/Template.xml");
					}
					YouFrameUtils.CreateDirectory(strSavePath);
					YouFrameUtils.CreateDirectory(strSavePath + "/resource");
					// Deletes any earlier copy first so nothing from an older Template.xml
					// remains.
					YouFrameUtils.removeFile(strSavePath + "/Template.xml");
					
					FileOutputStream fileoutputstream = new FileOutputStream(new File(strSavePath + "/Template.xml"));
					BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream);
					// The file content is the backing array of the thread's receive payload
					// buffer.
					bufferedoutputstream.write(mSocketClientThread.m_BufferReceivePayload.array());
					bufferedoutputstream.flush();
					bufferedoutputstream.close();
				} 
				catch (FileNotFoundException e)
				{
					DebugLog.elog2("processReceiveServerTemplateXML ACK_FAIL " + e.toString());
					mnLastFailCode = 6;
					ack = 0;
				} 
				catch (IOException e)
				{
					DebugLog.elog2("processReceiveServerTemplateXML ACK_FAIL " + e.toString());
					mnLastFailCode = 7;
					ack = 0;
				}
				finally
				{
					// The shared payload buffer is cleared on every path, including when opening
					// or writing the file failed.
					mSocketClientThread.clearReceivePayloadBuffer();
				}

				if (ack == 1)
				{
					String strTemplateXMLPath = strSavePath + "/Template.xml";

					if (mSocketClientThread.parseTemplateXML(strTemplateXMLPath) == false)
					{
						DebugLog.elog2("processReceiveServerTemplateXML ACK_FAIL parseTemplateXML");
						mnLastFailCode = 8;
						ack = 0;
					}
					else
					{
						// Copies the parsed resource count into the thread, where it becomes the
						// number of resource messages the next loop expects and the total shown in
						// progress.
						mSocketClientThread.m_nDownloadResourceCnt = mSocketClientThread.m_TemplateData.nTemplateDownloadResrcCnt;
						
						// Copy Thumbnail
						String strSrcThumbnailPath = mSocketClientThread.getSDcardPath() + "/YouFrameDevice/TemplateDownload/" + mSocketClientThread.m_ReceiveCommand.strTemplateID + "/Thumbnail.png";
						// A missing thumbnail in TemplateDownload is not an error; the copy is
						// simply skipped.
						if (YouFrameUtils.FileExists(strSrcThumbnailPath))
						{
							String strDesThumbnailPath = strSavePath + "/Thumbnail.png";
							YouFrameUtils.copyFile(strSrcThumbnailPath, strDesThumbnailPath);
						}
					}
				}
			}
		}
		
		// Send Ack
		if (ack == 0)
		{
			// Sends ack 0. If even that fails, 100 is added to the earlier code, so a parse
			// failure (8) becomes 108, and a disconnect is reported. If the nack goes out, the
			// thread returns to waiting but the method still returns false.
			if (mSocketClientThread.sendAck(CommandType.COMMAND_SEND_SERVER_TEMPLATE_XML_ACK, 0) == false)
			{
				DebugLog.elog2("processReceiveServerTemplateXML Fail COMMAND_SEND_SERVER_TEMPLATE_XML_ACK");
				mnLastFailCode += 100;
				mSocketClientThread.notifyFailDisconnect(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE);
				return false;
			}
			mSocketClientThread.mbDataTransferManagerWaiting = true;
			mSocketClientThread.m_nState = STATE_WAITING_SERVER_COMMAND;
			return false;
		}
				
		if (mSocketClientThread.sendAck(CommandType.COMMAND_SEND_SERVER_TEMPLATE_XML_ACK, ack) == false)
		{
			DebugLog.elog2("processReceiveServerTemplateXML Fail COMMAND_SEND_SERVER_TEMPLATE_XML_ACK");
			// Code 10 is set outright rather than added to, because no earlier step failed on this
			// path.
			mnLastFailCode = 10;
			mSocketClientThread.notifyFailDisconnect(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE);
			return false;
		}
		
		if (mbTestLog)
		{
			DebugLog.elog2("processReceiveServerTemplateXML Succeed " + mSocketClientThread.m_nDownloadResourceCnt);
		}

		// With no resources to fetch, the next message must be another server command; otherwise
		// the resource loop runs next.
		if (mSocketClientThread.m_nDownloadResourceCnt == 0)
		{
			mSocketClientThread.mbDataTransferManagerWaiting = true;
			mSocketClientThread.m_nState = STATE_WAITING_SERVER_COMMAND;
		}
		else
		{
			mSocketClientThread.m_nState = STATE_RECEIVE_SERVER_TEMPLATE_RESOURCE;
		}
		
		return true;
	}
	
	/**
	 * Number of resources saved and acked in the current download. It is reset per call and
	 * incremented by both the streaming and the whole-payload paths.
	 */
	private int mnDownloadItemCnt = 0;
	
	/**
	 * Reads one header per iteration and keeps looping only while resource messages arrive without
	 * error and fewer than m_nDownloadResourceCnt items have been counted. An abort from the
	 * viewer, an unknown command or a failure ends the loop. Normal and nack endings leave the
	 * thread waiting and return whether every item arrived.
	 */
	public boolean processReceiveServerTemplateResource()
	{
		int ack = 1;
		mnDownloadItemCnt = 0;
		
		if (mSocketClientThread.m_CallBack != null)
		{
			// Reports 0 of the expected total before the first item arrives.
			mSocketClientThread.m_CallBack.onDownloadProgress(0, mSocketClientThread.m_nDownloadResourceCnt);
		}
		
		String strSaveTemplatePath = mSocketClientThread.getSDcardPath() + "/YouFrameDevice/SaveTemplate/";
		while (true)
		{
			// Receive Command
			mSocketClientThread.m_ReceiveCommand = mSocketClientThread.receiveCommand();
			ProtocolData receiveCommand = mSocketClientThread.m_ReceiveCommand;
			// A null header or a wrong FourCC means no valid frame was read; it is treated as a
			// failure with code 11 and a nack.
			if (receiveCommand == null || receiveCommand.nFourCC != CommandType.FOURCC)
			{
				DebugLog.elog2("processReceiveServerTemplateResource ACK_FAIL receiveCommand == null or FOURCC");
				mnLastFailCode = 11;
				ack = 0;
			}
			else if (receiveCommand.nCommand == CommandType.COMMAND_REQUEST_ABORT_FROM_VIEWER) 
			{
				if (mSocketClientThread.receivePayload(mSocketClientThread.m_ReceiveCommand))
				{
					// The abort payload is text decoded with the platform charset and turned into
					// an int by getSafeInteger. The method returns false without sending any ack.
					String strAbortCmd = new String(mSocketClientThread.m_BufferReceivePayload.array());
					int nAbortCmd = YouFrameUtils.getSafeInteger(strAbortCmd);

					mSocketClientThread.receiveAbortCommandFromViewer(nAbortCmd);
					
					return false; // error
				}
				else
				{
					DebugLog.elog2("processReceiveServerTemplateResource ACK_FAIL COMMAND_REQUEST_RETRY receivePayload");
					// 400 is added to the current code so a payload failure here can be told apart
					// from one in other steps.
					mnLastFailCode += 400;
					ack = 0;
				}
			}
			else if (receiveCommand.nCommand == CommandType.COMMAND_SEND_SERVER_RESOURCE_DATA)
			{
				if (mbUseBuffer)
				{
					// Cleared before each call so the flag reflects only this item. When the
					// helper has already reported a disconnect, no second ack is attempted.
					mbFailNotified = false;
					if (onReceiveResourceFileWithBuffer(receiveCommand) == false)
					{
						if (mbFailNotified)
						{
							return false;
						}
						// The helper has already discarded or partly read the body, so all that
						// remains is to send the nack below.
						ack = 0;
					}
				}
				// receive payload
				else if (mSocketClientThread.receiveResourcePayload(receiveCommand) == false)
				{
					DebugLog.elog2("processReceiveServerTemplateResource ACK_FAIL receiveResourcePayload");
					ack = 0;
				}
				else
				{
					// The key (item ID, sub ID) selects the per-item entry in the thread's maps
					// that hold the accumulated buffer and the size counters.
					mSocketClientThread.m_HashMapKey.set(receiveCommand.nItemID, receiveCommand.nItemSubID);
					
					// Remain Size
					if (receiveCommand.nRemainSize > (receiveCommand.nPayloadSize - 24))
					{
						DebugLog.elog2("processReceiveServerTemplateResource ACK_FAIL nRemainSize > nPayloadSize");
						ack = 0;
					}
					else if (mSocketClientThread.m_HashMapDownloadItemData.get(mSocketClientThread.m_HashMapKey).nResourceSize
							== mSocketClientThread.m_HashMapDownloadItemData.get(mSocketClientThread.m_HashMapKey).nReceivedSize)
					{
						// The file is written only once the received size equals the announced
						// resource size. Until then the message is a partial chunk, and the loop
						// continues without an ack from this block.
						String strSaveResourcePath = "";
						try
						{
							String strFontName = null;
							boolean bPathInside = false;
							// Chooses where the file goes: a new font goes to Fonts under its font
							// name, item ID 65535 is the template thumbnail, and anything else
							// goes under the template's Resource folder by the item's source URL.
							if (mSocketClientThread.checkNewResource(receiveCommand.nItemID, receiveCommand.nItemSubID) == true)
							{
								if ((strFontName = mSocketClientThread.findFontName(receiveCommand.nItemID, receiveCommand.nItemSubID)) == null)
								{
									DebugLog.elog2("processReceiveServerTemplateResource ACK_FAIL strFontName == null");
									ack = 0;
								}
								else
								{
									strSaveResourcePath = mSocketClientThread.getSDcardPath() + "/YouFrameDevice/Fonts/" + strFontName;
									bPathInside = isPathInside(mSocketClientThread.getSDcardPath() + "/YouFrameDevice/Fonts/", strSaveResourcePath);
								}
							}
							else if (receiveCommand.nItemID == 65535)
							{
								// Thumbnail
								strSaveResourcePath = strSaveTemplatePath + receiveCommand.strTemplateID + "/Thumbnail.png";
								bPathInside = isPathInside(strSaveTemplatePath, strSaveResourcePath);
							}
							else
							{
								String strResourceFolder = strSaveTemplatePath + receiveCommand.strTemplateID + "/Resource";
								strSaveResourcePath = strSaveTemplatePath + receiveCommand.strTemplateID + "/Resource" + "/" + mSocketClientThread.findItemSrcUrl(receiveCommand.nItemID, receiveCommand.nItemSubID);
								// Checked in two steps. The template ID must stay inside
								// SaveTemplate, and the source URL must stay inside that
								// template's Resource folder.
								bPathInside = isPathInside(strSaveTemplatePath, strResourceFolder) && isPathInside(strResourceFolder, strSaveResourcePath);
							}

							if (ack == 1 && !bPathInside)
							{
								DebugLog.elog2("processReceiveServerTemplateResource ACK_FAIL invalid path " + strSaveResourcePath);
								ack = 0;
							}

							if (ack == 1)
							{
								FileOutputStream fileoutputstream = new FileOutputStream(new File(strSaveResourcePath));

								BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream);
								bufferedoutputstream.write(mSocketClientThread.m_HashMapBufferReceivePayload.get(mSocketClientThread.m_HashMapKey).array());
								bufferedoutputstream.flush();
								bufferedoutputstream.close();
									
								if (mbTestLog)
								{
									DebugLog.elog2("processReceiveServerTemplateResource Succeed " + strSaveResourcePath);
								}
							}
						}
						catch (FileNotFoundException e)
						{
							DebugLog.elog2("processReceiveServerTemplateResource ACK_FAIL " + e.toString());
							ack = 0;
						}
						catch (IOException e)
						{
							DebugLog.elog2("processReceiveServerTemplateResource ACK_FAIL " + e.toString());
							ack = 0;
						}
						finally
						{
							// Runs after every write attempt. It sends the per-resource ack,
							// counts the item and reports item progress; if the ack cannot be
							// sent, the disconnect is reported and the method returns.
							if (mSocketClientThread.sendAck(CommandType.COMMAND_SEND_SERVER_RESOURCE_DATA_ACK, 1) == false)
							{
								DebugLog.elog2("processReceiveServerTemplateResource Fail COMMAND_SEND_SERVER_RESOURCE_DATA_ACK");
								mSocketClientThread.notifyFailDisconnect(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE);
								return false;
							}

							mnDownloadItemCnt++;
							if (mbTestLog)
							{
								DebugLog.elog2("processReceiveServerTemplateResource() COMMAND_SEND_SERVER_RESOURCE_DATA_ACK " + mnDownloadItemCnt);
							}
							if (mSocketClientThread.m_CallBack != null)
							{
								mSocketClientThread.m_CallBack.onDownloadProgress(mnDownloadItemCnt, mSocketClientThread.m_nDownloadResourceCnt);
							}
						}
					}
				}
				
				// Goes on to the next header only while nothing failed and items are still
				// outstanding. After the last item it falls through to the waiting state and
				// returns true.
				if (ack == 1 && mnDownloadItemCnt < mSocketClientThread.m_nDownloadResourceCnt)
				{
					continue;
				}
			}
			else
			{
				// The unexpected command ID is logged in hex.
				DebugLog.elog2("processReceiveServerTemplateResource() Unknown command 0x" + String.format("%x", receiveCommand.nCommand));
				mnLastFailCode = 13;
				ack = 0;
			}
			
			if (ack == 0)
			{
				// If even the nack cannot be sent, 200 is added to the current code and the
				// disconnect is reported.
				if (mSocketClientThread.sendAck(CommandType.COMMAND_SEND_SERVER_RESOURCE_DATA_ACK, 0) == false)
				{
					DebugLog.elog2("processReceiveServerTemplateResource Fail COMMAND_SEND_SERVER_RESOURCE_DATA_ACK");
					mnLastFailCode += 200;
					mSocketClientThread.notifyFailDisconnect(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE);
					return false;
				}
			}
			// Both the nack ending and the complete ending return control to the thread's command
			// loop.
			mSocketClientThread.mbDataTransferManagerWaiting = true;
			mSocketClientThread.m_nState = STATE_WAITING_SERVER_COMMAND;
			return (ack == 1);
		}
	}
	
	/**
	 * Answers the server's one-template-complete message, fires onTransmissionComplete and goes
	 * back to waiting, since more templates may follow.
	 */
	public boolean processSendServerOneTemplateCompleteAck()
	{
		boolean ret = mSocketClientThread.sendCommand(CommandType.COMMAND_SEND_SERVER_ONE_TEMPLATE_COMPLETE_ACK);
		
		if (ret == false)
		{
			DebugLog.elog2("processSendServerOneTemplateCompleteAck Fail COMMAND_SEND_SERVER_ONE_TEMPLATE_COMPLETE_ACK");
			mnLastFailCode = 14;
			mSocketClientThread.notifyFailDisconnect(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE);
		}
		else
		{
			if (mbTestLog)
			{
				DebugLog.elog2("processSendServerOneTemplateCompleteAck Succeed ");
			}
			if (mSocketClientThread.m_CallBack != null)
			{
				mSocketClientThread.m_CallBack.onTransmissionComplete();
			}
			mSocketClientThread.mbDataTransferManagerWaiting = true;
			mSocketClientThread.m_nState = STATE_WAITING_SERVER_COMMAND;
		}
		return ret;
	}
	
	/**
	 * Answers the final complete message and fires onAllTransmissionComplete. Unlike the
	 * per-template ack, it leaves the thread READY rather than waiting.
	 */
	public boolean processSendServerTemplateCompleteAck()
	{
		boolean ret = mSocketClientThread.sendCommand(CommandType.COMMAND_SEND_SERVER_TEMPLATE_COMPLETE_ACK);
		
		if (ret == false)
		{
			DebugLog.elog2("processSendServerTemplateCompleteAck Fail COMMAND_SEND_SERVER_TEMPLATE_COMPLETE_ACK");
			mnLastFailCode = 15;
			mSocketClientThread.notifyFailDisconnect(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE);
		}
		else
		{
			if (mbTestLog)
			{
				DebugLog.elog2("processSendServerTemplateCompleteAck Succeed ");
			}
			if (mSocketClientThread.m_CallBack != null)
			{
				mSocketClientThread.m_CallBack.onAllTransmissionComplete();
			}
			mSocketClientThread.m_nState = STATE_READY;
		}
		return ret;
	}
	
	/**
	 * Set by the streaming helper only when its success ack could not be sent and the disconnect
	 * was already reported. The caller reads it to return without sending another ack.
	 */
	private boolean mbFailNotified = false;
	
	/**
	 * The header has already been read, so the body is streamed from m_DIS into the destination
	 * file in 4096-byte chunks instead of through the payload buffer. On success this method sends
	 * ack 1 itself. When a path is rejected or the file cannot be opened, the unread body is
	 * discarded so the stream stays aligned on the next header.
	 */
	private boolean onReceiveResourceFileWithBuffer(ProtocolData receiveCommand)
	{
		int ack = 1;
		
		String strSaveTemplatePath = mSocketClientThread.getSDcardPath() + "/YouFrameDevice/SaveTemplate/";

		String strFontName = null;
		String strSaveResourcePath = null;
		boolean bPathInside = false;
		if (mSocketClientThread.checkNewResource(receiveCommand.nItemID, receiveCommand.nItemSubID) == true)
		{
			if ((strFontName = mSocketClientThread.findFontName(receiveCommand.nItemID, receiveCommand.nItemSubID)) == null)
			{
				DebugLog.elog2("processReceiveServerTemplateResource ACK_FAIL strFontName == null");
				mnLastFailCode = 16;
				// Without this skip, the font bytes still in the stream would be read as the next
				// command header.
				skipResourceBody(receiveCommand.nPayloadSize - 24);
				return false;
			}
			strSaveResourcePath = mSocketClientThread.getSDcardPath() + "/YouFrameDevice/Fonts/" + strFontName;
			bPathInside = isPathInside(mSocketClientThread.getSDcardPath() + "/YouFrameDevice/Fonts/", strSaveResourcePath);
		}
		else if (receiveCommand.nItemID == 65535)
		{
			// Thumbnail
			strSaveResourcePath = strSaveTemplatePath + receiveCommand.strTemplateID + "/Thumbnail.png";
			bPathInside = isPathInside(strSaveTemplatePath, strSaveResourcePath);
		}
		else
		{
			String strResourceFolder = strSaveTemplatePath + receiveCommand.strTemplateID + "/Resource";
			strSaveResourcePath = strSaveTemplatePath + receiveCommand.strTemplateID + "/Resource" + "/" + mSocketClientThread.findItemSrcUrl(receiveCommand.nItemID,
					receiveCommand.nItemSubID);
			bPathInside = isPathInside(strSaveTemplatePath, strResourceFolder) && isPathInside(strResourceFolder, strSaveResourcePath);
		}
		
		// Uses the same destination rules and two-step containment checks as the whole-payload
		// path above. A rejected path gives code 18, and the body is skipped.
		if (!bPathInside)
		{
			DebugLog.elog2("onReceiveResourceFileWithBuffer() invalid path " + strSaveResourcePath);
			mnLastFailCode = 18;
			skipResourceBody(receiveCommand.nPayloadSize - 24);
			return false;
		}
		
		// The payload carries 24 bytes ahead of the file data. For example, nPayloadSize 10024
		// gives nFileSize 10000, read as 4096, 4096 and 1808 when every read is full.
		int nFileSize = (receiveCommand.nPayloadSize - 24);
		// Deletes any old file first so a shorter new file does not keep the old tail.
		YouFrameUtils.removeFile(strSaveResourcePath);
		int nTotReadSize = 0;
		int nTotWriteSize = 0;
		int nReadSize = 0;
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(XFER_BUFFER_SIZE);
		try
		{
			FileOutputStream fileoutputstream = new FileOutputStream(new File(strSaveResourcePath));
			BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream);
			
			// A do-while so that a zero-length body still makes one read of 0 bytes and ends at
			// once, with nothing written.
			do
			{
				int readSize = 0;
				
				readSize = XFER_BUFFER_SIZE;
				// Clamps the last read to the bytes left so it never takes bytes belonging to the
				// next message.
				if (nFileSize - nTotReadSize < XFER_BUFFER_SIZE)
				{
					readSize = nFileSize - nTotReadSize;
				}
				
				// A read may return fewer bytes than asked for; the loop repeats until the total
				// is reached. End of stream (-1) stops early, and the shortfall is caught after
				// the loop as code 21.
				nReadSize = mSocketClientThread.m_DIS.read(byteBuffer.array(), 0, readSize);
				
				if (nReadSize == -1)
				{
					break;
				}

				nTotReadSize += nReadSize;
				
				bufferedoutputstream.write(byteBuffer.array(), 0, nReadSize);
				nTotWriteSize += nReadSize;
				byteBuffer.clear();

				if (mSocketClientThread.m_CallBack != null)
				{
					int nProgress = 0;
					if (nFileSize > 0)
					{
						// Reports a per-file percentage with -1 as the total, unlike the
						// item-count calls. After the first 4096 of 10000 bytes: 4096*100/10000 =
						// 40.
						nProgress = (int)(((nTotWriteSize * 100) / nFileSize));
					}
					mSocketClientThread.m_CallBack.onDownloadProgress(nProgress, -1);
				}
			}
			while (nTotReadSize < nFileSize);
			
			bufferedoutputstream.flush();
			bufferedoutputstream.close();
		}
		catch (SocketTimeoutException ste)
		{
			DebugLog.elog2("onReceiveResourceFileWithBuffer() " + ste.toString());
			mnLastFailCode = 17;
			ack = 0;
		}
		catch (FileNotFoundException e)
		{
			DebugLog.elog2("onReceiveResourceFileWithBuffer() " + e.toString());
			mnLastFailCode = 18;
			ack = 0;
			// The open fails before any read, so this skips the whole body and keeps the stream
			// aligned.
			skipResourceBody(nFileSize - nTotReadSize);
		}
		catch (IOException e)
		{
			DebugLog.elog2("onReceiveResourceFileWithBuffer() " + e.toString());
			mnLastFailCode = 19;
			ack = 0;
		} 
		catch (Exception e)
		{
			DebugLog.elog2("onReceiveResourceFileWithBuffer() " + e.toString());
			mnLastFailCode = 20;
			ack = 0;
		}
		finally
		{
			if (byteBuffer != null)
			{
				byteBuffer.clear();
				byteBuffer = null;
			}
		}
		
		if (ack == 1)
		{
			// Fewer bytes than announced, from an early end of stream, counts as failure 21.
			if (nTotWriteSize < nFileSize)
			{
				DebugLog.elog2("onReceiveResourceFileWithBuffer ACK_FAIL nTotWriteSize = " + nTotWriteSize + ", nFileSize = " + nFileSize);
				mnLastFailCode = 21;
				ack = 0;
			}
		}
				
		if (ack == 1)
		{
			if (mbTestLog)
			{
				DebugLog.elog2("onReceiveResourceFileWithBuffer Succeed " + strSaveResourcePath);
			}
			// The success ack is sent here rather than by the caller. If it fails, mbFailNotified
			// tells the caller the disconnect was already reported.
			if (mSocketClientThread.sendAck(CommandType.COMMAND_SEND_SERVER_RESOURCE_DATA_ACK, 1) == false)
			{
				DebugLog.elog2("onReceiveResourceFileWithBuffer Fail COMMAND_SEND_SERVER_RESOURCE_DATA_ACK");
				mnLastFailCode = 22;
				mSocketClientThread.notifyFailDisconnect(CommandType.COMMAND_REQUEST_SERVER_TEMPLATE);
				mbFailNotified = true;
				return false;
			}

			mnDownloadItemCnt++;
			if (mbTestLog)
			{
				DebugLog.elog2("onReceiveResourceFileWithBuffer() COMMAND_SEND_SERVER_RESOURCE_DATA_ACK " + mnDownloadItemCnt);
			}
			if (mSocketClientThread.m_CallBack != null)
			{
				mSocketClientThread.m_CallBack.onDownloadProgress(mnDownloadItemCnt, mSocketClientThread.m_nDownloadResourceCnt);
			}
		}
		
		return (ack == 1 ? true : false);
	}
	
	/**
	 * Reads and discards nSkipSize bytes in chunks of at most 4096. It stops early at end of
	 * stream, does nothing for zero or negative sizes, and only logs exceptions.
	 */
	private void skipResourceBody(int nSkipSize)
	{
		byte[] buffer = new byte[XFER_BUFFER_SIZE];
		int nTotReadSize = 0;
		try
		{
			while (nTotReadSize < nSkipSize)
			{
				int nReadSize = mSocketClientThread.m_DIS.read(buffer, 0, Math.min(XFER_BUFFER_SIZE, nSkipSize - nTotReadSize));
				if (nReadSize == -1)
				{
					break;
				}
				nTotReadSize += nReadSize;
			}
		}
		catch (Exception e)
		{
			DebugLog.elog2("skipResourceBody() " + e.toString());
		}
	}
	
	/**
	 * Writes a 36-byte header built by makeCommand, with payload size 24 plus the file size,
	 * followed by the file in chunks to m_DOS. It reports a per-file upload percentage with -1 as
	 * the total. It does not wait for the ack; onSendResource does that afterwards.
	 */
	private boolean onSendResourceFileWithBuffer(String strTemplateID, String strResourcePath, int nItemID, int nItemSubID, boolean bPreview)
	{
		boolean bResult = true;
		int nCommand = CommandType.COMMAND_SEND_RESOURCE_DATA;
		if (bPreview)
		{
			nCommand = CommandType.COMMAND_SEND_PREVIEW_RESOURCE_DATA;
		}
		File file = new File(strResourcePath);
		int nFileSize = (int)file.length();
		
		int nTotReadSize = 0;
		int nTotWriteSize = 0;
		
		try
		{
			byte[] headBuffer = CommandType.makeCommand(nCommand, 24 + nFileSize, strTemplateID, (short)nItemID, (short)nItemSubID, (short)0, nFileSize);
			// Only the first 36 bytes of the buffer from makeCommand go out as the header, before
			// the file is opened.
			mSocketClientThread.m_DOS.write(headBuffer, 0, 36);
			
			InputStream is = new FileInputStream(file);
			int readSize = 0;
			int writeSize = 0;
			byte[] buffer = new byte[XFER_BUFFER_SIZE];
			while (nTotReadSize < nFileSize)
			{
				readSize = XFER_BUFFER_SIZE;
				if (nFileSize - nTotReadSize < XFER_BUFFER_SIZE)
				{
					readSize = nFileSize - nTotReadSize;
				}
				// The running total follows the bytes actually read, which may be fewer than asked
				// for.
				readSize = is.read(buffer, 0, readSize);
				nTotReadSize += readSize;
				
				int nPartWriteSize = 0;
				// readSize never exceeds XFER_BUFFER_SIZE, so this inner loop writes each chunk in
				// a single pass.
				do
				{
					writeSize = XFER_BUFFER_SIZE;
					if (readSize - nPartWriteSize < XFER_BUFFER_SIZE)
					{
						writeSize = readSize - nPartWriteSize;
					}
					mSocketClientThread.m_DOS.write(buffer, nPartWriteSize, writeSize);
					nPartWriteSize += writeSize;
				} while (nPartWriteSize < readSize);
				
				nTotWriteSize += nPartWriteSize;
				if (mSocketClientThread.m_CallBack != null)
				{
					int nProgress = 0;
					if (nFileSize > 0)
					{
						// Progress is based on bytes read, for example 8192 of 10000 gives 81.
						nProgress = (int)(((nTotReadSize * 100) / nFileSize));
					}
					mSocketClientThread.m_CallBack.onUploadProgress(nProgress, -1);
				}
			}
			is.close();
		}
		catch (SocketTimeoutException ste) 
		{
			DebugLog.elog2("onSendResourceFileWithBuffer() " + ste.toString());
			mnLastFailCode = 40;
			bResult = false;
		} 
		catch (IOException e)
		{
			DebugLog.elog2("onSendResourceFileWithBuffer() " + e.toString());
			mnLastFailCode = 41;
			bResult = false;
		}
		catch (Exception e)
		{
			DebugLog.elog2("onSendResourceFileWithBuffer() " + e.toString());
			mnLastFailCode = 42;
			bResult = false;
		}
		catch (OutOfMemoryError e)
		{
			DebugLog.elog2("onSendResourceFileWithBuffer() " + e.toString());
			mnLastFailCode = 43;
			bResult = false;
		}
		
		if (bResult)
		{
			// A total below the file length, for example from a file that shrank while being read,
			// fails with code 44.
			if (nTotWriteSize < nFileSize)
			{
				DebugLog.elog2("onSendResourceFileWithBuffer() ACK_FAIL nTotSendSize = " + nTotWriteSize + ", nFileSize = " + nFileSize);
				mnLastFailCode = 44;
				bResult = false;
			}
		}
		
		return bResult;
	}
	
	/**
	 * Sends the frame XML named by mPendingFrameXml from the Template folder as one whole payload,
	 * then waits. The viewer's reply is handled by processReceiveNewTemplateFrameXMLAck. A missing
	 * file gives code 23 and a popup; a failed read or send reports a disconnect.
	 */
	public boolean processSendNewTemplateFrameXML()
	{
		int payloadSize = 0;
		mnLastFailCode = 0;
		
		boolean ret = true;
		String strTemplateXMLPath = mSocketClientThread.getSDcardPath() + "/YouFrameDevice/Template/" + mSocketClientThread.mPendingFrameXml;
		if (YouFrameUtils.FileExists(strTemplateXMLPath) == false)
		{
			ret = false;
			DebugLog.elog2("processSendNewTemplateFrameXML File Not Exists" + strTemplateXMLPath);
			mSocketClientThread.notifyFailPopup(CommandType.COMMAND_SEND_NEW_TEMPLATE_FRAME_XML);
			mnLastFailCode = 23;
		}
		else
		{
			File file = new File(strTemplateXMLPath);
			
			payloadSize = (int)file.length();
			try {
				// Set payload
				byte[] payloadTemplatexml = YouFrameUtils.getBytesFromFile(file);

				if (mSocketClientThread.sendCommand(CommandType.COMMAND_SEND_NEW_TEMPLATE_FRAME_XML, payloadSize, payloadTemplatexml) == false) {
					ret = false;
				}
			} 
			catch (IOException e) 
			{
				DebugLog.elog2("processSendNewTemplateFrameXML Fail " + e.toString());
				ret = false;
				mnLastFailCode = 24;
			}
		
			if (ret == false)
			{
				mSocketClientThread.notifyFailDisconnect(CommandType.COMMAND_SEND_NEW_TEMPLATE_FRAME_XML);
			}
			else
			{
				if (mbTestLog)
				{
					DebugLog.elog2("processSendNewTemplateFrameXML Succeed ");
				}
				mSocketClientThread.mbDataTransferManagerWaiting = true;
				mSocketClientThread.m_nState = STATE_WAITING_SERVER_COMMAND;
			}
		}	
		return ret;
	}
	
	/**
	 * Reads the viewer's 4-byte ack for the frame XML. A value of 1 removes the matching pending
	 * entry and goes straight on to sending Template.xml through the thread, as preview or normal.
	 * A failed payload read or any other value asks the viewer to abort.
	 */
	public boolean processReceiveNewTemplateFrameXMLAck()
	{
		boolean ret = true;
		
		if (mSocketClientThread.receivePayload(mSocketClientThread.m_ReceiveCommand) == false)
		{
			DebugLog.elog2("processReceiveNewTemplateFrameXMLAck ABORT... Fail receivePayload");
			mnLastFailCode = 25;
			mSocketClientThread.requestAbortCommandToViewer(CommandType.COMMAND_SEND_NEW_TEMPLATE_FRAME_XML);
			ret = false;
		}
		else
		{
			int ack = YouFrameUtils.byteArrayToInt(mSocketClientThread.m_BufferReceivePayload.array());
			
			if (mbTestLog)
			{
				DebugLog.elog2("processReceiveNewTemplateFrameXMLAck() nAck = " + ack);
			}
			if (ack != 1)
			{
				DebugLog.elog2("processReceiveTemplateXMLAck ABORT... Fail nAck " + ack);
				mnLastFailCode = 26;
				mSocketClientThread.requestAbortCommandToViewer(CommandType.COMMAND_SEND_NEW_TEMPLATE_FRAME_XML);
				ret = false;
			}
			else
			{
				// Remove template type item
				if (mSocketClientThread.marNewTmpltType != null)
				{
					// Removes only the first entry whose file name matches. The break also avoids
					// going on with shifted indices after the removal.
					for (int i = 0; i < mSocketClientThread.marNewTmpltType.size(); i++)
					{
						TemplateTypeData templateTypeData = mSocketClientThread.marNewTmpltType.get(i);
						if (templateTypeData != null)
						{
							if (templateTypeData.strTemplateFileName.equals(mSocketClientThread.mPendingFrameXml))
							{
								mSocketClientThread.marNewTmpltType.remove(i);
								break;
							}
						}
					}
				}
				
				// additional template.xml
				if (mSocketClientThread.mbSendingPreview)
				{
					// The next send runs synchronously inside this call, before it returns.
					mSocketClientThread.processSendPreviewTemplateXML(false);
				}
				else
				{
					mSocketClientThread.processSendTemplateXML(false);
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Sends Temp/<id>/Template.xml for a preview or SaveTemplate/<id>/Template.xml otherwise, with
	 * the template ID in the header. When bCheckFrameXml is set and checkSendFrameXmlUpdateNewFlag
	 * returns true, nothing is sent in this call and it returns true. If that check also set
	 * mbNotSupportedSlideGroup, the transfer ends as complete in READY.
	 */
	public boolean processSendTemplateXML(boolean bPreview, boolean bCheckFrameXml)
	{
		boolean ret = true;
		int payloadSize = 0;
		mnLastFailCode = 0;
		
		if (mSocketClientThread.m_objectParam1 == null)
		{
			ret = false;
			mnLastFailCode = 27;
			mSocketClientThread.notifyFailPopup(CommandType.COMMAND_SEND_TEMPLATE_XML);
		}
		else
		{
			String strTemplateXMLPath = mSocketClientThread.getSDcardPath();
			if (bPreview)
			{
				strTemplateXMLPath += "/YouFrameDevice/Temp/";
			}
			else
			{
				strTemplateXMLPath += "/YouFrameDevice/SaveTemplate/";
			}
			
			strTemplateXMLPath += (String)mSocketClientThread.m_objectParam1 + "/Template.xml";
			
			if (YouFrameUtils.FileExists(strTemplateXMLPath) == false)
			{
				ret = false;
				mnLastFailCode = 28;
				mSocketClientThread.notifyFailPopup(CommandType.COMMAND_SEND_TEMPLATE_XML);
			}
			else
			{
				// Reset before the check so only the result of this check is read afterwards.
				mSocketClientThread.mbNotSupportedSlideGroup = false;
				
				if (bCheckFrameXml && mSocketClientThread.checkSendFrameXmlUpdateNewFlag(strTemplateXMLPath, bPreview))
				{
					if (mSocketClientThread.mbNotSupportedSlideGroup)
					{
						mSocketClientThread.m_nState = STATE_READY;
						if (mSocketClientThread.m_CallBack != null)
						{
							mSocketClientThread.m_CallBack.onTransmissionComplete();
						}
					}
					ret = true;
				}
				else
				{
					int command = CommandType.COMMAND_SEND_TEMPLATE_XML;
					if (bPreview)
					{
						command = CommandType.COMMAND_SEND_PREVIEW_TEMPLATE_XML;
					}
					File file = new File(strTemplateXMLPath);
					
					payloadSize = (int)file.length();
					try 
					{
						// The payload size counts 24 bytes ahead of the file bytes, the same
						// offset the receiving code subtracts. The three sub IDs are zero for the
						// XML.
						ret = mSocketClientThread.sendCommand(command, 24 + payloadSize, (String)mSocketClientThread.m_objectParam1,
							    (short)0, (short)0, (short)0, payloadSize, YouFrameUtils.getBytesFromFile(file));
					} 
					catch (IOException e) 
					{
						DebugLog.log(e.toString());
						ret = false;
					}
					if (ret == false)
					{
						// A read error and a failed send both end up as code 29 with a disconnect
						// notice.
						mnLastFailCode = 29;
						mSocketClientThread.notifyFailDisconnect(CommandType.COMMAND_SEND_TEMPLATE_XML);
					}
					else
					{
						if (mbTestLog)
						{
							DebugLog.elog2("processSendServerTemplateXML() Succeed....");
						}
						mSocketClientThread.mbDataTransferManagerWaiting = true;
						mSocketClientThread.m_nState = STATE_WAITING_SERVER_COMMAND;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Reads the viewer's int ack for Template.xml. Ack 1 moves on to sending resources (preview or
	 * normal). Ack 4 skips resources and waits for the next server command. Any other value, or a
	 * failed payload read, asks the viewer to abort.
	 */
	public boolean processReceiveTemplateXMLAck(boolean bPreview)
	{
		boolean ret = true;
		
		if (mSocketClientThread.receivePayload(mSocketClientThread.m_ReceiveCommand) == false)
		{
			DebugLog.elog2("processReceiveServerTemplateXMLAck ABORT... Fail receivePayload");
			mnLastFailCode = 30;
			mSocketClientThread.requestAbortCommandToViewer(CommandType.COMMAND_SEND_TEMPLATE_XML);
			ret = false;
		}
		else
		{
			int ack = YouFrameUtils.byteArrayToInt(mSocketClientThread.m_BufferReceivePayload.array());
			
			if (mbTestLog)
			{
				DebugLog.elog2("processReceiveTemplateXMLAck() nAck = " + ack);
			}
			if (ack != 1 && ack != 4)
			{
				DebugLog.elog2("processReceiveTemplateXMLAck ABORT... Fail nAck " + ack);
				mnLastFailCode = 31;
				mSocketClientThread.requestAbortCommandToViewer(CommandType.COMMAND_SEND_TEMPLATE_XML);
				ret = false;
			}
			else if (ack == 1)
			{
				if (bPreview)
				{
					mSocketClientThread.m_nState = STATE_SEND_PREVIEW_TEMPLATE_RESOURCE;
				}
				else
				{
					mSocketClientThread.m_nState = STATE_SEND_TEMPLATE_RESOURCE;
				}
			}
			else if (ack == 4)
			{
				mSocketClientThread.mbDataTransferManagerWaiting = true;
				mSocketClientThread.m_nState = STATE_WAITING_SERVER_COMMAND;
			}
		}
		return ret;
	}
	
	/**
	 * Upload counters used for progress: the total includes the thumbnail when one is sent.
	 * mResourceSendFail is set by any failed resource send and stops the item loop.
	 */
	private int mnSendResourceTotal = 0;
	private int mnSentResourceCnt = 0;
	private boolean mResourceSendFail = false;
	
	/**
	 * Parses Template.xml to refresh the thread's item list and resource count. It then sends each
	 * item's resources, blocking for each ack. For a normal send it ends with the thumbnail as
	 * item 0xFFFF, which is the 65535 the download side saves as Thumbnail.png. On success it
	 * moves to the matching transmission-complete state; on failure the state is left alone and an
	 * abort has already been requested.
	 */
	public boolean processSendTemplateResource(boolean bPreview)
	{
		boolean ret = true;
		
		String strTemplateID = (String)mSocketClientThread.m_objectParam1;
		if (strTemplateID == null)
		{
			DebugLog.elog2("processSendTemplateResource ABORT... No TemplateID ");
			mnLastFailCode = 32;
			mSocketClientThread.requestAbortCommandToViewer(CommandType.COMMAND_SEND_TEMPLATE_XML);
			ret = false;
		}
		else
		{
			String strResourcePath = mSocketClientThread.getSDcardPath();
			if (bPreview)
			{
				strResourcePath += "/YouFrameDevice/Temp/" + strTemplateID;
			}
			else
			{
				strResourcePath += "/YouFrameDevice/SaveTemplate/" + strTemplateID;
			}
			
			String strThumbnailPath = strResourcePath + "/Thumbnail.png";
			if (!mSocketClientThread.parseTemplateXML(strResourcePath + "/Template.xml"))
			{
				DebugLog.elog2("processSendTemplateResource ABORT... Fail Parse Template.xml");
				mnLastFailCode = 33;
				mSocketClientThread.requestAbortCommandToViewer(CommandType.COMMAND_SEND_TEMPLATE_XML);
				ret = false;
			}
			else
			{
				if (bPreview)
				{
					// A preview with no resources skips straight to the complete step, without
					// progress calls or a thumbnail.
					if (mSocketClientThread.m_TemplateData.nTemplateDownloadResrcCnt == 0)
					{
						// Immediate Complete
						if (mbTestLog)
						{
							DebugLog.elog2("processSendTemplateResource bPreview nSendResourceCnt = 0 => COMPLETE");
						}
						mSocketClientThread.m_nState = STATE_SEND_PREVIEW_TRANSMISSION_COMPLETE;
						return true;
					}
				}
				mnSendResourceTotal = mSocketClientThread.m_TemplateData.nTemplateDownloadResrcCnt;
				mnSentResourceCnt = 0;
				
				// Only a normal send counts the thumbnail. For example, 3 resources plus a
				// thumbnail give a total of 4, and acks report 1 to 4 of 4.
				if (bPreview == false && YouFrameUtils.FileExists(strThumbnailPath))
				{
					mnSendResourceTotal++;
				}
				
				if (mbTestLog)
				{
					DebugLog.elog2("processSendTemplateResource() ...." + mnSendResourceTotal);
				}
				if (mSocketClientThread.m_CallBack != null)
				{
					mSocketClientThread.m_CallBack.onUploadProgress(0, mnSendResourceTotal);
				}
				
				mResourceSendFail = false;
				
				String folder = strResourcePath + "/Resource/";
				String strFontFolder = mSocketClientThread.getSDcardPath() + "/YouFrameDevice/Fonts/";
				
				TemplateBaseItemData baseItemData;
				boolean bStatus = true;
				for (int i = 0; i < mSocketClientThread.m_ListTemplateItemData.size(); i++)
				{
					baseItemData = mSocketClientThread.m_ListTemplateItemData.get(i);
					if (baseItemData != null)
					{
						bStatus = onResourceFileSend(bPreview, strTemplateID, folder, strFontFolder, baseItemData);
						// Stops at the first item whose send failed, whether reported by the
						// return value or by the shared flag.
						if (bStatus == false || mResourceSendFail)
						{
							break;
						}
					}
				}
				
				if (bStatus && !mResourceSendFail)
				{
					if (bPreview == false && YouFrameUtils.FileExists(strThumbnailPath))
					{
						// Thumbnail
						bStatus = onSendResource(strTemplateID, strThumbnailPath, 0xFFFF, 0, bPreview);
					}
				}
				
				ret = bStatus;
				if (bStatus)
				{
					if (bPreview)
					{
						mSocketClientThread.m_nState = STATE_SEND_PREVIEW_TRANSMISSION_COMPLETE;
					}
					else
					{
						mSocketClientThread.m_nState = STATE_SEND_TEMPLATE_TRANSMISSION_COMPLETE;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Sends the complete message with the template ID and an empty body, with payload size 24 and
	 * data size 0. A failed send puts the thread into error state 10 with code 34 instead of
	 * waiting.
	 */
	public boolean processSendTemplateTransmissionComplete(boolean bPreview)
	{
		boolean ret = false;
		
		int command = CommandType.COMMAND_SEND_ONE_TEMPLATE_COMPLETE;
		if (bPreview)
		{
			command = CommandType.COMMAND_SEND_PREVIEW_TEMPLATE_COMPLETE;
		}
		ret = mSocketClientThread.sendCommand(command, 24, (String)mSocketClientThread.m_objectParam1,
			    (short)0, (short)0, (short)0, 0, null);
		
		if (ret == false)
		{
			mnLastFailCode = 34;
			mSocketClientThread.setErrorState(10, null);
		}
		else
		{
			if (mbTestLog)
			{
				DebugLog.elog2("processSendTemplateTransmissionComplete() Succeed....");
			}
			mSocketClientThread.mbDataTransferManagerWaiting = true;
			mSocketClientThread.m_nState = STATE_WAITING_SERVER_COMMAND;
		}
		return ret;
	}
	
	/**
	 * Same as the per-template complete message, but with no payload; it fails with code 35.
	 */
	public boolean processSendTemplateAllTransmissionComplete()
	{
		boolean ret = false;
		ret = mSocketClientThread.sendCommand(CommandType.COMMAND_SEND_TEMPLATE_COMPLETE);
		
		if (ret == false)
		{
			mnLastFailCode = 35;
			mSocketClientThread.setErrorState(10, null);
		}
		else
		{
			if (mbTestLog)
			{
				DebugLog.elog2("processSendTemplateAllTransmissionComplete() Succeed....");
			}
			mSocketClientThread.mbDataTransferManagerWaiting = true;
			mSocketClientThread.m_nState = STATE_WAITING_SERVER_COMMAND;
		}
		return ret;
	}
	
    /**
     * Canonicalises both paths, which resolves ".." and links, and requires the target to start
     * with the base plus a separator. So base /a/Save rejects /a/SaveX/f, and the base folder
     * itself is also rejected. Any IOException counts as outside.
     */
    private static boolean isPathInside(String strBaseFolder, String strPath)
    {
    	try
    	{
    		String strBase = new File(strBaseFolder).getCanonicalPath();
    		String strTarget = new File(strPath).getCanonicalPath();
    		return strTarget.startsWith(strBase.endsWith(File.separator) ? strBase : strBase + File.separator);
    	}
    	catch (IOException e)
    	{
    		return false;
    	}
    }
    
    private boolean isResourceExist(String filepath) 
    {	
    	return YouFrameUtils.FileExists(filepath);
    }
    
    /**
     * Maps one template item to its resource files and sub IDs. Text items send the source URL as
     * sub 0 and the font as sub 1. Image and Border items send each URL as sub j. News, Weather
     * and ImageEx items number images across all groups and send fonts as 0xFF01 plus an index.
     * Default resources (nIsDefault not 0) and files absent from the folder are skipped, and the
     * first failed send returns false.
     */
    private boolean onResourceFileSend(boolean bPreview, String strTemplateID, String folder, String strFontFolder, TemplateBaseItemData baseItemData) 
    {
		boolean bStatus = true;
		
		if (strTemplateID == null) 
		{
			mResourceSendFail = true;
			return false;
		}
		TemplateTextItemData itemData;
		TemplateImageItemData imageItemData;
		TemplateBorderItemData borderItemData;
		TemplateNewsItemData newsItemData;
		TemplateWeatherItemData weatherItemData;
		TemplateImageExItemData imageExItemData;
		SubItemGroupData subItemGroupData;
		SubItemImageData subItemImageData;
		SubItemTextData subItemTextData;
		
		if (baseItemData.strItemType.compareTo("Text") == 0) 
		{
			itemData = (TemplateTextItemData) baseItemData;
			if (itemData.strSrcUrl != null) 
			{
				if (itemData.strSrcUrl.length() > 0 && itemData.nIsDefault == 0) {
					if (isResourceExist(folder + itemData.strSrcUrl)) {
						bStatus = onSendResource(strTemplateID, folder + itemData.strSrcUrl, baseItemData.nItemID, 0, bPreview);
						if (bStatus == false) {
							return false;
						}
					}
				}
			}
			if (itemData.strFontType != null) 
			{
				// Bit value 2 of nNewResource marks the font for sending; for example 3 sends it
				// and 1 does not.
				if ((itemData.nNewResource & 2) == 2) 
				{
					bStatus = onSendResource(strTemplateID, strFontFolder + itemData.strFontType, baseItemData.nItemID, 1, bPreview);
					if (bStatus == false) {
						return false;
					}
				}
			}
		} 
		else if (baseItemData.strItemType.compareTo("Image") == 0) 
		{
			imageItemData = (TemplateImageItemData) baseItemData;
			SrcUrlItem urlItem;
			for (int j = 0; j < imageItemData.listSrcUrl.size(); j++) 
			{
				urlItem = (SrcUrlItem) imageItemData.listSrcUrl.get(j);
				if (urlItem != null)
					if (urlItem.strSrcUrl != null)
						if (urlItem.strSrcUrl.length() != 0 && urlItem.nIsDefault == 0)
							if (isResourceExist(folder + urlItem.strSrcUrl)) {
								// The sub ID is the list index, so it stays equal to the entry's
								// position even when earlier entries were skipped.
								bStatus = onSendResource(strTemplateID, folder + urlItem.strSrcUrl, baseItemData.nItemID, j, bPreview);
								if (bStatus == false)
									return false;
							}
			}
		} 
		else if (baseItemData.strItemType.compareTo("Border") == 0) 
		{
			borderItemData = (TemplateBorderItemData) baseItemData;
			SrcUrlItem urlItem;
			for (int j = 0; j < borderItemData.listSrcUrl.size(); j++) {
				urlItem = (SrcUrlItem) borderItemData.listSrcUrl.get(j);
				if (urlItem != null)
					if (urlItem.strSrcUrl != null)
						if (urlItem.strSrcUrl.length() != 0 && urlItem.nIsDefault == 0)
							if (isResourceExist(folder + urlItem.strSrcUrl)) {
								bStatus = onSendResource(strTemplateID, folder + urlItem.strSrcUrl, baseItemData.nItemID, j, bPreview);
								if (bStatus == false)
									return false;
							}
			}
		} 
		else if (baseItemData.strItemType.equals("News") || baseItemData.strItemType.equals("Weather") || baseItemData.strItemType.equals("ImageEx")) 
		{
			int k, kk;
			int nImgIdx = 0;
			int nTxtIdx = 0;
			ArrayList<SubItemGroupData> arSubItemGroupData = null;
			
			if (baseItemData.strItemType.equals("News")) 
			{
				newsItemData = (TemplateNewsItemData) baseItemData;
				if (newsItemData == null) 
					return true;
				if (newsItemData.arSubItemGroupData == null) 
					return true;
				arSubItemGroupData = newsItemData.arSubItemGroupData;
			} 
			else if (baseItemData.strItemType.equals("Weather")) 
			{
				weatherItemData = (TemplateWeatherItemData) baseItemData;
				if (weatherItemData == null) 
					return true;
				if (weatherItemData.arSubItemGroupData == null) 
					return true;
				arSubItemGroupData = weatherItemData.arSubItemGroupData;
			} 
			else if (baseItemData.strItemType.equals("ImageEx")) 
			{
				imageExItemData = (TemplateImageExItemData) baseItemData;
				if (imageExItemData == null) 
					return true;
				if (imageExItemData.arSubItemGroupData == null) 
					return true;
				arSubItemGroupData = imageExItemData.arSubItemGroupData;
			}

			// arSubItemGroupData was taken from whichever of the three item types matched above; a
			// null list returns true with nothing sent.
			for (k = 0; k < arSubItemGroupData.size(); k++) 
			{
				subItemGroupData = arSubItemGroupData.get(k);
				if (subItemGroupData != null) 
				{
					if (subItemGroupData.arSubItemImageData != null) 
					{
						for (kk = 0; kk < subItemGroupData.arSubItemImageData.size(); kk++) 
						{
							subItemImageData = subItemGroupData.arSubItemImageData.get(kk);
							if (subItemImageData != null) 
							{
								if (subItemImageData.strSrcUrl != null) 
								{
									if (subItemImageData.strSrcUrl.length() == 0) 
										continue;
									if (subItemImageData.nIsDefault == 0) 
									{
										if (isResourceExist(folder + subItemImageData.strSrcUrl)) 
										{
											bStatus = onSendResource(strTemplateID, folder + subItemImageData.strSrcUrl, baseItemData.nItemID, nImgIdx, bPreview);
											if (bStatus == false) 
												return false;
										}
									}
									// Counts every image with a non-empty URL, including defaults
									// and missing files, so an image's sub ID is its position
									// among those images across all groups. For example, with
									// group 0 [default a, b] and group 1 [c], b gets 1 and c gets
									// 2.
									nImgIdx++;
								}
							}
						}
						
						// texts
						if (mSocketClientThread.mfVersion >= 1.27f) 
						{
							for (kk = 0; kk < subItemGroupData.arSubItemTextData.size(); kk++) 
							{
								subItemTextData = subItemGroupData.arSubItemTextData.get(kk);
								if (subItemTextData != null) 
								{
									if (subItemTextData.strFontType != null) 
									{
										if (subItemTextData.strFontType.length() == 0) 
											continue;
										if ((subItemTextData.nNewResource & 2) == 2) 
										{
											DebugLog.ilog("Editor ResourceSendThread.. " + subItemTextData.strFontType + ", nTxtIdx = " + nTxtIdx);
											// The first index gives 0xFF01, and the second font
											// gives 0xFF02 once indices advance.
											bStatus = onSendResource(strTemplateID, strFontFolder + subItemTextData.strFontType, baseItemData.nItemID, 0xFF01 + nTxtIdx, bPreview);
											if (bStatus == false) 
												return false;
										}
										// The index advances only for non-empty fonts and only
										// from version 1.35, so between 1.27 and 1.35 every font
										// goes out as 0xFF01.
										if (mSocketClientThread.mfVersion >= 1.35f) 
										{
											nTxtIdx++;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return true;
	}
    
	/**
	 * Sends one resource, streamed or as a whole payload depending on mbUseBuffer, counts it as
	 * sent, and then blocks for its ack. Any failure sets mResourceSendFail and asks the viewer to
	 * abort using the template XML command.
	 */
	private boolean onSendResource(String strTemplateID, String strResourcePath, int nItemID, int nItemSubID, boolean bPreview)
	{
		boolean ret = true;
		
		if (mbUseBuffer)
		{
			ret = onSendResourceFileWithBuffer(strTemplateID, strResourcePath, nItemID, nItemSubID, bPreview);
		}
		else
		{
			File file = new File(strResourcePath);
			int payloadSize = (int)file.length();
			
			byte[] resourcePayload = null;
			try {
				resourcePayload = YouFrameUtils.getBytesFromFile(file);
			} catch (IOException e) {
				DebugLog.log("sendResource() " + e.toString() + ", " + strResourcePath);
				ret = false;
			}
			
			if (ret)
			{
				int nCommand = CommandType.COMMAND_SEND_RESOURCE_DATA;
				if (bPreview)
				{
					nCommand = CommandType.COMMAND_SEND_PREVIEW_RESOURCE_DATA;
				}
				// The header carries the item and sub IDs as shorts, and the body is the first
				// payloadSize bytes of the file contents.
				ret = mSocketClientThread.sendCommand(nCommand, 24 + payloadSize, strTemplateID,
					    (short)nItemID, (short)nItemSubID, (short)0, payloadSize, YouFrameUtils.getbytes(resourcePayload, 0, payloadSize));
			}
		}
		
		if (ret)
		{
			mnSentResourceCnt++;
			if (mbTestLog)
			{
				DebugLog.elog2("onSendResource() Succeed...." + mnSentResourceCnt + ", " + strResourcePath);
			}
			ret = onReceiveSendResourceAck(bPreview);
		}
		
		if (ret == false)
		{
			mResourceSendFail = true;
			mSocketClientThread.requestAbortCommandToViewer(CommandType.COMMAND_SEND_TEMPLATE_XML);
		}
		return ret;
	}
	
	/**
	 * Reads the next header, which must be the preview or normal resource ack matching bPreview,
	 * and requires its int payload to be 1. On success it reports upload progress as sent count
	 * over total. It also fails if mResourceSendFail is already set, even when a valid header
	 * arrived.
	 */
	private boolean onReceiveSendResourceAck(boolean bPreview)
	{
		boolean ret = true;
		
	    ProtocolData receiveCommand = mSocketClientThread.receiveCommand();
	    if (receiveCommand == null || receiveCommand.nFourCC != CommandType.FOURCC || mResourceSendFail)
		{
			DebugLog.elog2("onReceiveSendResourceAck() recvCommand == null ...  or Not FOURCC");
			mnLastFailCode = 36;
			return false;
		}
		
	    if ((bPreview && receiveCommand.nCommand == CommandType.COMMAND_SEND_PREVIEW_RESOURCE_DATA_ACK) ||
	    	(bPreview == false && receiveCommand.nCommand == CommandType.COMMAND_SEND_RESOURCE_DATA_ACK))
		{
			ret = mSocketClientThread.receivePayload(receiveCommand);
			
			if (ret == false) {
				DebugLog.elog2("onReceiveSendResourceAck() COMMAND_SEND_SERVER_RESOURCE_DATA_ACK Fail receivePayload");
				mnLastFailCode = 37;
			} 
			else
			{
				// The ack value is read as an int from the start of the shared receive payload
				// buffer.
				int ack = YouFrameUtils.byteArrayToInt(mSocketClientThread.m_BufferReceivePayload.array());
				if (ack == 1) {
					if (mbTestLog) {
						DebugLog.elog2("onReceiveSendResourceAck COMMAND_SEND_SERVER_RESOURCE_DATA_ACK Received...");
					}
					
					if (mSocketClientThread.m_CallBack != null) {
						mSocketClientThread.m_CallBack.onUploadProgress(mnSentResourceCnt, mnSendResourceTotal);
					}
					
					ret = true;
				} 
				else {
					DebugLog.elog2("onReceiveSendResourceAck() COMMAND_SEND_SERVER_RESOURCE_DATA_ACK Fail " + ack);
					mnLastFailCode = 38;
					ret = false;
				}
			}
		}
	    else
	    {
	    	DebugLog.elog2("onReceiveSendResourceAck() Unknown command 0x" + String.format("%x", receiveCommand.nCommand));
	    	mnLastFailCode = 39;
	    	ret = false;
	    }
	    return ret;
	}
}
