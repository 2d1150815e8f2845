package com.jallabex.youframeeditor.network;

import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.data.ProtocolData;
import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemImageData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.data.TemplateBaseItemData;
import com.jallabex.youframeeditor.data.TemplateBorderItemData;
import com.jallabex.youframeeditor.data.TemplateImageExItemData;
import com.jallabex.youframeeditor.data.TemplateImageItemData;
import com.jallabex.youframeeditor.data.TemplateNewsItemData;
import com.jallabex.youframeeditor.data.TemplateTextItemData;
import com.jallabex.youframeeditor.data.TemplateWeatherItemData;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SocketClientThread extends Thread 
{
	/**
	 * The font list ID is the current local time down to the second, so two lists built in the
	 * same second share an ID. font_id is the list index, starting at 0. A null list returns null,
	 * while an empty list still yields a document with no items.
	 */
	public String getFontListXmlString(ArrayList<String> arFontList) {
		if(arFontList != null) {
			long lCurTime = System.currentTimeMillis();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String strFontListID = dateFormat.format(new Date(lCurTime));
			
			StringBuffer strFontListXML = new StringBuffer();
			strFontListXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			strFontListXML.append("<YouFrame version=\"0.1\" xmlns:jallabex=\"http://jallabex.com/\">\n");
			strFontListXML.append("<font_list_id>"+strFontListID+"</font_list_id>\n");
			for(int i=0; i<arFontList.size(); i++) {
				strFontListXML.append("\t<item>\n");
				strFontListXML.append("\t\t<font_id>"+i+"</font_id>\n");
				// Font names are passed through makeXmlString before they are put into the element
				// text.
				String title = YouFrameUtils.makeXmlString(arFontList.get(i));
				strFontListXML.append("\t\t<font_name>"+title+"</font_name>\n");
				strFontListXML.append("\t</item>\n");
			}
			strFontListXML.append("</YouFrame>");
			
			return ( strFontListXML.toString() );
		}
		return null;
	}
	
	/**
	 * Throws if off + len goes past the end of b or if len is negative.
	 */
	public static final byte[] getbytes(byte[] b, int off, int len)
	{
	    byte[] res = new byte[len];
	    System.arraycopy(b, off, res, 0, len);
	    return res;
	}
	
	private boolean mbSocketDebug = false;
			
	public int m_nState = 0;		
	public CallBack m_CallBack = null;
	
	public DataInputStream m_DIS = null;
	public DataOutputStream m_DOS = null;
	
	public ArrayList<TemplateBaseItemData> m_ListTemplateItemData = null;
	
	public float mfVersion = 1.0f;

	/**
	 * Clears the receive buffer and sets m_nState to 2 before the callback runs, so the callback
	 * already sees the error state.
	 */
	public void setErrorState(int nErrorCode, Object errorDetail)
	{		
		DebugLog.elog2("setErrorState() ErrorCode: "+nErrorCode);
		
		clearAllBuffer();
		
		m_nState = 2;
		
		if(m_CallBack != null){
			m_CallBack.onErrorOccur( nErrorCode );
		}
	}

	public String findItemSrcUrl(int nItemID, int nItemSubID)
	{		
		// m_ListTemplateItemData must be set before any lookup is made, because the loop does not
		// check it for null.
		for(TemplateBaseItemData itemData : m_ListTemplateItemData) {
			if( itemData.nItemID != nItemID )
				continue;
									
			if(itemData.strItemType.compareTo("Text") == 0)
			{
				TemplateTextItemData tempItemData = (TemplateTextItemData) itemData;
				return tempItemData.strSrcUrl;
			}
			else if(itemData.strItemType.compareTo("Image") == 0)
			{
				TemplateImageItemData tempItemData = (TemplateImageItemData) itemData;				
				// nItemSubID is used directly as a list index here, so an out-of-range value
				// throws.
				return tempItemData.listSrcUrl.get(nItemSubID).strSrcUrl;
			}
			else if(itemData.strItemType.compareTo("Border") == 0)
			{
				TemplateBorderItemData tempItemData = (TemplateBorderItemData) itemData;				
				return tempItemData.listSrcUrl.get(nItemSubID).strSrcUrl;
			}
			else if (itemData.strItemType.equals("News") || itemData.strItemType.equals("Weather") || itemData.strItemType.equals("ImageEx") )
			{
				ArrayList<SubItemGroupData> arSubItemGroupData = null;
				if(itemData.strItemType.equals("News"))
				{
					TemplateNewsItemData itemdata = (TemplateNewsItemData)itemData;
					if(itemdata == null || itemdata.arSubItemGroupData == null)
						return null;
					arSubItemGroupData = itemdata.arSubItemGroupData;
				}
				else if(itemData.strItemType.equals("Weather"))
				{
					TemplateWeatherItemData itemdata = (TemplateWeatherItemData)itemData;
					if(itemdata == null || itemdata.arSubItemGroupData == null)
						return null;
					arSubItemGroupData = itemdata.arSubItemGroupData;
				}
				else if(itemData.strItemType.equals("ImageEx"))
				{
					TemplateImageExItemData itemdata = (TemplateImageExItemData)itemData;
					if(itemdata == null || itemdata.arSubItemGroupData == null)
						return null;
					arSubItemGroupData = itemdata.arSubItemGroupData;
				}
				
				// nImgIdx counts only images with a non-empty source URL, across all groups in
				// order. Default images (nIsDefault != 0) still advance the count but are never
				// returned.
				int nImgIdx = 0;
				for(int k=0; k<arSubItemGroupData.size(); k++)
				{
					SubItemGroupData subItemGroupData = arSubItemGroupData.get(k);
					if(subItemGroupData != null && subItemGroupData.arSubItemImageData != null) 
					{
						for(int kk=0; kk<subItemGroupData.arSubItemImageData.size(); kk++) {
							SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(kk);
							if(subItemImageData != null && subItemImageData.strSrcUrl != null && subItemImageData.strSrcUrl.length() != 0)
							{
								if(subItemImageData.nIsDefault == 0 && nItemSubID == nImgIdx )
									return subItemImageData.strSrcUrl;
								
								nImgIdx++;
							}
						}
					}
				}
			}
			
			// Only the first item with a matching ID is examined. An unsupported type, or no match
			// in its lists, returns null.
			break;
		}
		
		return null;
	}

	public boolean checkNewResource(int nItemID, int nItemSubID)
	{
		boolean bExistNewResource = false;
		for(TemplateBaseItemData itemData : m_ListTemplateItemData) {
			if( itemData.nItemID != nItemID )
				continue;
									
			if(itemData.strItemType.compareTo("Text") == 0)
			{
				TemplateTextItemData tempItemData = (TemplateTextItemData) itemData;				
				// For Text items, only sub ID 1 is checked, and only the exact value 2 counts. The
				// other item types test bit 2 instead.
				if(nItemSubID == 1 && tempItemData.nNewResource == 2)
					bExistNewResource = true;
				return bExistNewResource;
			}			
			else if ( itemData.strItemType.equals("News") || itemData.strItemType.equals("Weather") || itemData.strItemType.equals("ImageEx") )
			{
				// Below version 1.27, News, Weather and ImageEx items are skipped, and the search
				// goes on to the next item with the same ID.
				if( mfVersion < 1.27f )
					continue;
				
				// From 1.35 on, text sub IDs start at 65281, so 65281 picks the first text entry
				// and 65283 the third. Before 1.35, only 65281 is accepted, and it stands for
				// every text entry of the item.
				if(mfVersion >= 1.35f) {
					if(nItemSubID < 65281)
						return bExistNewResource;
				}
				else {
					if(nItemSubID != 65281)
						return bExistNewResource;
				}
				
				ArrayList<SubItemGroupData> arSubItemGroupData = null;
				if(itemData.strItemType.equals("News"))
				{
					TemplateNewsItemData itemdata = (TemplateNewsItemData)itemData;
					if(itemdata == null || itemdata.arSubItemGroupData == null)
						return bExistNewResource;
					arSubItemGroupData = itemdata.arSubItemGroupData;
				}
				else if(itemData.strItemType.equals("Weather"))
				{
					TemplateWeatherItemData itemdata = (TemplateWeatherItemData)itemData;
					if(itemdata == null || itemdata.arSubItemGroupData == null)
						return bExistNewResource;
					arSubItemGroupData = itemdata.arSubItemGroupData;
				}
				else if(itemData.strItemType.equals("ImageEx"))
				{
					TemplateImageExItemData itemdata = (TemplateImageExItemData)itemData;
					if(itemdata == null || itemdata.arSubItemGroupData == null)
						return bExistNewResource;
					arSubItemGroupData = itemdata.arSubItemGroupData;
				}
				
				if(mfVersion >= 1.35f) {
					int nTxtIdx = 0;
					// Example: nItemSubID 65282 gives i = 1, which matches the second text entry
					// with a non-empty font type, counted across all groups in order.
					int i = nItemSubID - 65281;
					for(int k=0; k<arSubItemGroupData.size(); k++)
					{
						SubItemGroupData subItemGroupData = arSubItemGroupData.get(k);
						// A group is skipped when its image list is null, even though only its
						// text list is walked next. The text list itself is assumed to be
						// non-null.
						if(subItemGroupData == null || subItemGroupData.arSubItemImageData == null)
							continue;
						
						for(int kk=0; kk<subItemGroupData.arSubItemTextData.size(); kk++)
						{
							SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(kk);
							if(subItemTextData != null && subItemTextData.strFontType != null && subItemTextData.strFontType.length() != 0)
							{
								if(i == nTxtIdx)
								{
									if((subItemTextData.nNewResource & 2) == 2)
										bExistNewResource = true;
									return bExistNewResource;
								}
								nTxtIdx++;
							}
						}
					}
				}
				else {
					// Before 1.35, every text entry flagged with bit 2 counts, and its
					// nNewResource is reset to 0. A second call therefore reports false until the
					// flag is set again.
					for(int k=0; k<arSubItemGroupData.size(); k++)
					{
						SubItemGroupData subItemGroupData = arSubItemGroupData.get(k);
						if(subItemGroupData != null && subItemGroupData.arSubItemImageData != null) 
						{
							for(int kk=0; kk<subItemGroupData.arSubItemTextData.size(); kk++) {
								SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(kk);
								if(subItemTextData != null )
								{
									if((subItemTextData.nNewResource & 2) == 2)
									{
										bExistNewResource = true;								
										subItemTextData.nNewResource = 0;							
									}
								}
							}
						}
					}
				}
				return bExistNewResource;
			}
		}
		
		return bExistNewResource;
	}

	public String findFontName(int nItemID, int nItemSubID)
	{
		for(TemplateBaseItemData itemData : m_ListTemplateItemData) {
			if( itemData.nItemID != nItemID )
				continue;
									
			if(itemData.strItemType.compareTo("Text") == 0)
			{
				TemplateTextItemData tempItemData = (TemplateTextItemData) itemData;
				return tempItemData.strFontType;
			}		
			else if (itemData.strItemType.equals("News") || itemData.strItemType.equals("Weather") || itemData.strItemType.equals("ImageEx") )
			{				
				ArrayList<SubItemGroupData> arSubItemGroupData = null; 
				if(itemData.strItemType.equals("News"))
				{
					TemplateNewsItemData itemdata = (TemplateNewsItemData)itemData;
					if(itemdata == null || itemdata.arSubItemGroupData == null)
						return null;
					arSubItemGroupData = itemdata.arSubItemGroupData;
				}
				else if(itemData.strItemType.equals("Weather"))
				{
					TemplateWeatherItemData itemdata = (TemplateWeatherItemData)itemData;
					if(itemdata == null || itemdata.arSubItemGroupData == null)
						return null;
					arSubItemGroupData = itemdata.arSubItemGroupData;
				}
				else if(itemData.strItemType.equals("ImageEx"))
				{
					TemplateImageExItemData itemdata = (TemplateImageExItemData)itemData;
					if(itemdata == null || itemdata.arSubItemGroupData == null)
						return null;
					arSubItemGroupData = itemdata.arSubItemGroupData;
				}
				
				int nTxtIdx = 0;
				// Sub IDs for text entries are offset by 65281 here as well. Before 1.35 the index
				// is ignored, and the first non-empty font type is returned.
				nItemSubID -= 65281;
				for(int k=0; k<arSubItemGroupData.size(); k++)
				{
					SubItemGroupData subItemGroupData = arSubItemGroupData.get(k);
					if(subItemGroupData == null || subItemGroupData.arSubItemImageData == null)
						continue;
					
					for(int kk=0; kk<subItemGroupData.arSubItemTextData.size(); kk++)
					{
						SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(kk);
						if(subItemTextData != null && subItemTextData.strFontType != null && subItemTextData.strFontType.length() != 0)
						{
							if(mfVersion >= 1.35f) {
								if(nItemSubID == nTxtIdx)
								{
									return subItemTextData.strFontType;
								}
								nTxtIdx++;
							}
							else
								return subItemTextData.strFontType;
						}
					}
				}
			}
		}
		
		return null;
	}	

	private void clearAllBuffer(){
		clearReceivePayloadBuffer();
	}

	/**
	 * Returns false for a closed socket, a connection timeout or a broken pipe, so the send
	 * reports failure. Any other exception text returns true, and the send counts as successful.
	 */
	private boolean checkSocketCloseException( String err )
	{
		if( err.contains( "Socket closed") || err.contains("Connection timed out") || err.contains("Broken pipe")) 
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Sends the 12-byte command block with a 4-byte payload holding param, then flushes.
	 */
	public boolean sendAck(int command, int param) 
	{
		ByteBuffer bufferSendPayload = ByteBuffer.allocate(4);
		bufferSendPayload.put( YouFrameUtils.intToByteArray(param), 0, 4);
		byte[] buffer = CommandType.makeCommand(command, 4);
	
		boolean bRet = true;
		try {

			// Only the first 12 bytes of the built command are written, the fixed command block
			// size.
			m_DOS.write(buffer, 0, 12 );			
			m_DOS.write(bufferSendPayload.array() );
			m_DOS.flush();
				
		}catch(SocketTimeoutException ste){
			DebugLog.elog2("sendAck(0x" + String.format("%x", command) + ") "+ ste.toString());		
			bRet = false;
			
		}catch (Exception e){
			DebugLog.elog2("sendAck(0x" + String.format("%x", command) + ") "+ e.toString());		
			bRet = checkSocketCloseException(e.toString());
		}
		
		// clear() only resets the buffer's position and limit. The array it wraps is discarded
		// after return.
		if(bufferSendPayload != null){
			((Buffer) bufferSendPayload).clear();
		}

		return bRet;
	}	
	
	public boolean sendCommand(int command) 
	{
		boolean bRet = true;
		byte[] buffer = CommandType.makeCommand(command, 0);

		try {

			// This overload does not flush, so the command may stay buffered until a later write
			// or flush.
			m_DOS.write(buffer, 0, 12 );					
		}catch(SocketTimeoutException ste){
			DebugLog.elog2("sendCommand(0x" + String.format("%x", command) + ") "+ ste.toString());		
			bRet = false;
			
		}catch (Exception e){
			DebugLog.elog2("sendCommand(0x" + String.format("%x", command) + ") "+ e.toString());
			bRet = checkSocketCloseException(e.toString());
		}
		
		return bRet;
	}
	
	public boolean sendCommand(int command, int payload) 
	{
		boolean bRet = true;
		byte[] buffer = CommandType.makeCommand(command, 4);

		try {

			m_DOS.write(buffer, 0, 12 );			
			m_DOS.write(YouFrameUtils.intToByteArray(payload));
			m_DOS.flush();			
		}catch(SocketTimeoutException ste){
			DebugLog.elog2("sendCommand(0x" + String.format("%x", command) + ") "+ ste.toString());		
			bRet = false;
			
		}catch (Exception e){
			DebugLog.elog2("sendCommand(0x" + String.format("%x", command) + ") "+ e.toString());
			bRet = checkSocketCloseException(e.toString());
		}
		
		return bRet;
	}
	
	public boolean sendCommand(int command, int nPayloadSize, byte[] payload) 
	{
		
		if( mbSocketDebug ) DebugLog.elog( "sendCommand() cmd = "+ String.format("0x%x",command) + " " + "nPayloadSize = " + nPayloadSize);
		
		boolean bRet = true;
		byte[] buffer = CommandType.makeCommand(command, nPayloadSize);

		try {

			// nPayloadSize goes into the header as given and is not checked against
			// payload.length. A null payload sends the header alone. Like the one-argument
			// overload, this one does not flush.
			m_DOS.write(buffer, 0, 12 );
			if (payload != null) {
				m_DOS.write(payload);
			}
		}catch(SocketTimeoutException ste){
			DebugLog.elog2("sendCommand(0x" + String.format("%x", command) + ") "+ ste.toString());		
			bRet = false;
			
		}catch (Exception e){
			DebugLog.elog2("sendCommand(0x" + String.format("%x", command) + ") "+ e.toString());
			bRet = checkSocketCloseException(e.toString());
		}
		
		return bRet;
	}
	
	public boolean sendCommand(int command, int nPayloadSize, String strTemplateID, short sItemID, short sItemSubID, short sDataSeq, int nRemainSize, byte[] payload) 
	{
		boolean bRet = true;
		byte[] buffer = CommandType.makeCommand(command, nPayloadSize, strTemplateID, sItemID, sItemSubID, sDataSeq, nRemainSize);

		try {

			// This command form has a 36-byte block: the 12-byte command followed by the 24-byte
			// item header that receiveCommand parses.
			m_DOS.write(buffer, 0, 36 );
			if (payload != null) {
				m_DOS.write(payload);
			}
		}catch(SocketTimeoutException ste){
			DebugLog.elog2("sendCommand(0x" + String.format("%x", command) + ") "+ ste.toString());		
			bRet = false;
			
		}catch (Exception e){
			DebugLog.elog2("sendCommand(0x" + String.format("%x", command) + ") "+ e.toString());
			bRet = checkSocketCloseException(e.toString());
		}
		
		return bRet;
	}
	
	public ProtocolData receiveCommand() {
		
		ProtocolData recvCommand = null;
		
		byte[] commandBuffer = new byte[12];
		
		boolean bResult = true;
		int nReadSize;
		int nTotReadSize = 0;
		
		try{
			
			do {
				// DataInputStream.read may return fewer bytes than asked for, so the loop keeps
				// reading at the current offset until all 12 bytes are in. A return of -1 means
				// the stream ended mid-block, which leaves bResult false so no ProtocolData is
				// built.
				nReadSize = m_DIS.read(commandBuffer, nTotReadSize, 12-nTotReadSize);
				if (nReadSize == -1){
					bResult = false;
					break;				
				}
				
				nTotReadSize += nReadSize;
				
			} while (nTotReadSize < 12);

			// Bytes 0-3 of the 12-byte command block hold the first ProtocolData field, bytes 4-7
			// the command code, and bytes 8-11 the payload size. The command code is decoded
			// before the payload size because the code decides whether a payload size is read at
			// all.
			int nCommand = YouFrameUtils.byteArrayToInt( YouFrameUtils.getbytes(commandBuffer, 4, 4));

			int nCommandPayloadSize = 0;
			byte[] commandHeaderBuffer = null;
			
			// These commands carry no item header after the command block
			if( nCommand == 131083 || nCommand == 196610 || nCommand == 196611 || nCommand == 196613
					|| nCommand == 196614 || nCommand == 196616 || nCommand == 196618 || nCommand == 196620
					|| nCommand == 196628 || nCommand == 262146 || nCommand == 262150 || nCommand == 262152
					|| nCommand == 262160 || nCommand == 262162 || nCommand == 262168 || nCommand == 262155
					|| nCommand == 327685 || nCommand == 327687 || nCommand == 393218 || nCommand == 393220
					|| nCommand == 524292 || nCommand == 524294 || nCommand == 524290 || nCommand == 983047
					|| nCommand == 983052 || nCommand == 983056 || nCommand == 983058 || nCommand == 327697
					|| nCommand == 327699 || nCommand == 327702 || nCommand == 327704 || nCommand == 327708
					|| nCommand == 327711 || nCommand == 327713 || nCommand == 327715 || nCommand == 458759
					|| nCommand == 458761 || nCommand == 458763 || nCommand == 65544 || nCommand == 331778
					|| nCommand == 331780 || nCommand == 331782 || nCommand == 65546 || nCommand == 65548
					|| nCommand == 262177 || nCommand == 65550
					)
			{
			}
			else {
				nCommandPayloadSize = YouFrameUtils.byteArrayToInt( YouFrameUtils.getbytes(commandBuffer, 8, 4));	
				
				// The 24-byte item header is read only when the declared payload is at least 24
				// bytes. A smaller payload leaves its bytes in the stream for the caller to read.
				if(nCommandPayloadSize >= 24)
				{
				
					nTotReadSize = 0;
					commandHeaderBuffer = new byte[24];
					
					do {
						nReadSize = m_DIS.read(commandHeaderBuffer, nTotReadSize, 24-nTotReadSize);
						if (nReadSize == -1){
							bResult = false;
							break;				
						}
						
						nTotReadSize += nReadSize;				
					} while (nTotReadSize < 24);
				}
			}
			
			// If the stream ended during either block, recvCommand stays null, the same result as
			// a timeout or any other exception.
			if( bResult ) 
			{
				if(nCommandPayloadSize >= 24)
				{
					// Item header layout: bytes 0-13 are the template ID as a string, then three
					// 2-byte fields (item ID, sub ID, data sequence) and a 4-byte remaining size.
					recvCommand = new ProtocolData( 
							YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandBuffer, 0, 4)),
							YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandBuffer, 4, 4)),
							YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandBuffer, 8, 4)),
							
							new String(YouFrameUtils.getbytes(commandHeaderBuffer, 0, 14)),
							YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandHeaderBuffer, 14, 2)),
							YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandHeaderBuffer, 16, 2)),
							YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandHeaderBuffer, 18, 2)),
							YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandHeaderBuffer, 20, 4))
							);

				}
				else
				{
					recvCommand = new ProtocolData( 
							YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandBuffer, 0, 4)),
							YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandBuffer, 4, 4)),
							YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandBuffer, 8, 4)));
				}
			}
			
			if( mbSocketDebug ) 
				if( recvCommand != null ) DebugLog.elog( "receiveCommand() nCommand = "+ String.format("0x%x",recvCommand.nCommand));
			
		}catch(SocketTimeoutException ste){
			DebugLog.elog2("receiveCommand()() "+ ste.toString());			
			recvCommand = null;
			
		}catch (Exception e){
			DebugLog.elog2("receiveCommand() "+ e.toString());		
			recvCommand = null;
		}
		
		return recvCommand;
	}

}
