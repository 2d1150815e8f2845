package com.jallabex.youframeeditor.network;
import android.content.Context;

import com.jallabex.youframeeditor.YouFrameDeviceActivity2;
import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.data.NetworkConnectionData;
import com.jallabex.youframeeditor.data.ProtocolData;
import com.jallabex.youframeeditor.data.YouTubeVideoData;
import com.jallabex.youframeeditor.parser.IPPortXMLParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Client thread that talks to the server over the socket. It holds the state
 * handlers that process server responses and send requests, plus the server
 * lookup and version-check logic.
 */
public class SocketClientThread extends Thread {

    private boolean mbSocketDebug = false;
	private Context m_context = null;

	public int m_nState = 0;

	public ByteBuffer m_BufferReceivePayload  = null;

    public boolean mbDataTransferManagerWaiting = false;

	public CallBack m_CallBack = null;
	public ProtocolData m_ReceiveCommand = null;
	public Object m_objectParam1 = null;
	private boolean m_bIsWaitting = false;
	private boolean mbInitChecking = false;
	private String mViewerVersion = "1.00.0927";
    public String mstrVersion = "";
    public float mfVersion = 1.0f;
    public int mnVersionMinor = 0;
	private boolean mbSentEditorVer = false;
    private boolean mbSupportSchedulePres = true;
    private boolean mbWaitingPlayingPlId = false;

	private boolean processReceiveResponseUploadYouTube() {
		boolean bResult = true;

		if(!receivePayload(m_ReceiveCommand)) {
			setErrorState(73, null);
			bResult = false;				
		}else{
			// The payload is decoded with the platform default charset.
			String strResponse = new String(m_BufferReceivePayload.array());
			m_nState = 3;
			if(m_CallBack != null) {
				m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, strResponse);
			}
		}
		return bResult;
	}

	/**
	 * Only queued when multiple sockets are supported; otherwise, or on null input, it returns
	 * false without queuing anything.
	 */
	public boolean removeYoutubeVideoInfo(ArrayList<YouTubeVideoData> arYouTubeData) {
		if(arYouTubeData != null && isSupportMultipleSocket()){
			return setThreadState(458762, getYoutubeVideoInfoXmlString(arYouTubeData), null);
		}
		return false;
	}

	/**
	 * The XML is sent as UTF-8, with its length given in bytes.
	 */
	private boolean processRequestRemoveYouTube() {
		boolean bResult = true;
		if(m_objectParam1 == null){
			setErrorState(74, null);
			bResult = false;
		}else{
			try{
				byte[] xmlbyte = ((String)m_objectParam1).getBytes("utf-8");
				bResult = sendCommand(458762, xmlbyte.length, xmlbyte);
			}catch (UnsupportedEncodingException e){
				DebugLog.elog(e.toString());
				setErrorState(74, null);
				return false;
			}

			if(!bResult){
				m_nState = 2;
			}else{
				m_nState = 4;
			}
		}
		return bResult;
	}

	private boolean processReceiveResponseRemoveYouTube() {
		boolean bResult = true;
		if(!receivePayload(m_ReceiveCommand)) {
			setErrorState(75, null);
			bResult = false;	
		}else{
			String strRemoveResponse = new String(m_BufferReceivePayload.array());
			m_nState = 3;
			if(m_CallBack != null) {
				m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, strRemoveResponse);
			}
		}
		return bResult;
	}

	/**
	 * Blocks until notifyThread is called on this instance; an interrupt makes it return false.
	 * m_bIsWaitting is set after waking and cleared by the notifier, so it does not track the
	 * blocked period.
	 */
	private boolean waitForThread() {
		boolean bResult = true;

		synchronized(this) {
			try{
				DebugLog.log("SocketClientThread waitting...");
				wait();
				DebugLog.log("SocketClientThread wake up...");
				m_bIsWaitting = true;
			}catch (InterruptedException e){
				DebugLog.elog(e.toString());
				bResult = false;
			}
		}
		return bResult;
	}

	/**
	 * The monitor must be the same object that waitForThread waits on, so callers pass this thread
	 * itself.
	 */
	public void notifyThread(SocketClientThread thread) {
		DebugLog.log("notifyThread...");
		synchronized(thread) {
			thread.notify();
			m_bIsWaitting = false;
		}
	}

	private NetworkConnectionData getServerIPPort() {
		int nRetryCnt = 0;
		boolean bFoundYfServer = false;
		NetworkConnectionData networkConnectionData = null;

        InetAddress localhost = YouFrameUtils.getLocalIpAddress(1);
        if (localhost != null) {
            InetAddress broadcast = YouFrameUtils.getBroadcastInetAddress(m_context);
            // Broadcast a lookup request and wait for the server's IP/port answer
            do {
                DatagramSocket socket = null;
                try {
                    socket = new DatagramSocket();
                    socket.setBroadcast(true);
                    // Each receive waits at most 2.5 s; with two attempts, discovery can block
                    // about 5 s, plus the payload receive.
                    socket.setSoTimeout(2500);

                    int nSendBufferSize = 12;
                    ByteBuffer sendBuf = ByteBuffer.allocate(nSendBufferSize);
                    // The lookup datagram is a single 12-byte header with no payload, sent to
                    // broadcast port 2098.
                    sendBuf.put(CommandType.makeCommand(655361, 0));
                    DatagramPacket SendPacket = new DatagramPacket(sendBuf.array(), nSendBufferSize, broadcast, 2098);
                    socket.send(SendPacket);

                    ProtocolData recvCommand = null;
                    byte[] commandbuf = new byte[12];
                    DatagramPacket ReceivePacket = new DatagramPacket(commandbuf, commandbuf.length);
                    socket.receive(ReceivePacket);
                    // The reply header is three 4-byte ints: FourCC, command, payload size.
                    recvCommand = new ProtocolData(YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(ReceivePacket.getData(), 0, 4)),
                            YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(ReceivePacket.getData(), 4, 4)),
                            YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(ReceivePacket.getData(), 8, 4)));

                    // A UDP datagram carries at most 65535 bytes
                    if (recvCommand != null && recvCommand.nFourCC == 1397184818 && recvCommand.nCommand == 655362
                            && recvCommand.nPayloadSize >= 0 && recvCommand.nPayloadSize <= 65535) {
                        byte[] payloadbuf = new byte[recvCommand.nPayloadSize];
                        DatagramPacket PayloadPacket = new DatagramPacket(payloadbuf, payloadbuf.length);
                        socket.receive(PayloadPacket);
                        ByteArrayInputStream payloadStream = new ByteArrayInputStream(PayloadPacket.getData());
                        IPPortXMLParser ipxp = new IPPortXMLParser();
                        if (ipxp.Parse(payloadStream)) {
                            networkConnectionData = ipxp.getNetworkConnectionData();
                            if (networkConnectionData != null) {
                                bFoundYfServer = true;
                            }
                        }
                    }
                } catch (SocketException e) {

                } catch (IOException e) {

                }
                if (socket != null) {
                    socket.disconnect();
                    socket.close();
                }
            } while (++nRetryCnt < 2 && !bFoundYfServer);
        }
		return networkConnectionData;
	}

	public void clearReceivePayloadBuffer() {
		if(m_BufferReceivePayload != null) {
			m_BufferReceivePayload.clear();
			m_BufferReceivePayload = null;
		}
	}

	private boolean processWaittingServerCommand() {
		boolean bResult = true;
        boolean bDataTransferManagerWaiting = false;
        // The flag is read and cleared at once, so a failure in this round reports a disconnect to
        // the waiting transfer manager exactly once; otherwise the failure only moves the thread
        // to state 2.
        if(mbDataTransferManagerWaiting){
            bDataTransferManagerWaiting = true;
            mbDataTransferManagerWaiting = false;
        }

		// The previous payload and command are discarded before reading, so handlers never see
		// stale data from an earlier round.
		clearAllBuffer();
		m_ReceiveCommand = null;
		m_ReceiveCommand = receiveCommand();
        // While a playing playlist id is awaited, any other command is taken as unexpected: its
        // payload is drained so the stream stays aligned, the popup is raised, the wait is
        // cleared, and the command is not dispatched.
        if(mbWaitingPlayingPlId && m_ReceiveCommand != null && m_ReceiveCommand.nCommand != 262155) {
            DebugLog.elog2("Waiting PlayingPlId ===> Command: 0x" + String.format("%x", m_ReceiveCommand.nCommand));
            receivePayload(m_ReceiveCommand);
            if(m_CallBack != null) {
                m_CallBack.onPopupNotify(4);
            }
            mbWaitingPlayingPlId = false;
            bResult = false;
        }else {
            if (m_ReceiveCommand != null) {
                boolean bDone = false;

                // Only frames with the expected FourCC are dispatched; an unknown command, or a
                // wrong FourCC, takes the same failure path as a missing frame.
                if (m_ReceiveCommand.nFourCC == 1397184818) {
                    bDone = true;
                    // Map the received command to the state that handles it
                    switch (m_ReceiveCommand.nCommand) {
                        case 65538:
                            m_nState = 5;
                            break;
                        case 65540:
                            m_nState = 6;
                            break;
                        case 65542:
                            m_nState = 8;
                            break;
                        case 65544:
                            m_nState = 97;
                            break;
                        case 65546:
                            m_nState = 104;
                            break;
                        case 65548:
                            m_nState = 107;
                            break;
                        case 65550:
                            m_nState = 108;
                            break;
                        case 69633:
                            m_nState = 105;
                            break;
                        case 131074:
                            m_nState = 11;
                            break;
                        case 131076:
                            m_nState = 18;
                            break;
                        case 131077:
                            m_nState = 22;
                            break;
                        case 131079:
                            m_nState = 24;
                            break;
                        case 131083:
                            m_nState = 64;
                            break;
                        case 196616:
                            m_nState = 37;
                            break;
                        case 262146:
                            m_nState = 31;
                            break;
                        case 262148:
                            m_nState = 33;
                            break;
                        case 262150:
                            m_nState = 41;
                            break;
                        case 262152:
                            m_nState = 42;
                            break;
                        case 262155:
                            m_nState = 52;
                            break;
                        case 262159:
                            m_nState = 69;
                            break;
                        case 262160:
                            m_nState = 44;
                            break;
                        case 262162:
                            m_nState = 35;
                            break;
                        case 262164:
                            m_nState = 46;
                            break;
                        case 262166:
                            m_nState = 48;
                            break;
                        case 262168:
                            m_nState = 50;
                            break;
                        case 262177:
                            m_nState = 116;
                            break;
                        case 327685:
                            m_nState = 61;
                            break;
                        case 327687:
                            m_nState = 62;
                            break;
                        case 327697:
                            m_nState = 81;
                            break;
                        case 327699:
                            m_nState = 82;
                            break;
                        case 327701:
                            m_nState = 84;
                            break;
                        case 327702:
                            m_nState = 85;
                            break;
                        case 327704:
                            m_nState = 87;
                            break;
                        case 327708:
                            m_nState = 88;
                            break;
                        case 327710:
                            m_nState = 90;
                            break;
                        case 327711:
                            m_nState = 91;
                            break;
                        case 327713:
                            m_nState = 93;
                            break;
                        case 327715:
                            m_nState = 95;
                            break;
                        case 331778:
                            m_nState = 98;
                            break;
                        case 331780:
                            m_nState = 100;
                            break;
                        case 331782:
                            m_nState = 102;
                            break;
                        case 393218:
                            m_nState = 66;
                            break;
                        case 393220:
                            m_nState = 67;
                            break;
                        case 458759:
                            m_nState = 112;
                            break;
                        case 458761:
                            m_nState = 118;
                            break;
                        case 458763:
                            m_nState = 120;
                            break;
                        case 524290:
                            m_nState = 122;
                            break;
                        case 524292:
                            m_nState = 124;
                            break;
                        case 524294:
                            m_nState = 126;
                            break;
                        case 983042:
                            m_nState = 14;
                            break;
                        case 983044:
                            m_nState = 21;
                            break;
                        case 983047:
                            m_nState = 60;
                            break;
                        case 983049:
                            m_nState = 16;
                            break;
                        case 983050:
                            m_nState = 27;
                            break;
                        case 983052:
                            m_nState = 28;
                            break;
                        case 983056:
                            m_nState = 70;
                            break;
                        case 983058:
                            m_nState = 71;
                            break;
                        default:
                            bDone = false;
                            break;
                    }
                }
                if (!bDone) {
                    DebugLog.elog2("processWaittingServerCommand() Unknown 0x" + String.format("%x", m_ReceiveCommand.nCommand));
                    if(bDataTransferManagerWaiting) {
                        notifyFailDisconnect(-1);
                    }else{
                        m_nState = 2;
                    }
                    bResult = false;
                }
            } else {
                DebugLog.elog2("processWaittingServerCommand() m_ReceiveCommand = null");
                if(bDataTransferManagerWaiting) {
                    notifyFailDisconnect(-1);
                }else {
                    m_nState = 2;
                }
                bResult = false;
            }
        }
        return bResult;
	}

	/**
	 * A successful send moves to state 4 to wait for the reply; a failed send moves to 2.
	 */
	private boolean processSendSimpleCommand(int nCommand) {
		boolean bResult = true;
		bResult = sendCommand(nCommand);
		if(mbSocketDebug) {
			DebugLog.elog("processSendSimpleCommand() nCommand = " + String.format("0x%x", nCommand) + " bResult = " + bResult);
		}
		if(!bResult) {
			m_nState = 2;
		}else{
			m_nState = 4;
		}

		return bResult;
	}

    /**
     * Unlike processSendSimpleCommand, this goes straight to state 3 rather than 4, so no response
     * is awaited for this command.
     */
    private boolean processSendSimpleCommandNoReceiveAct(int nCommand) {
        boolean bResult = true;

        DebugLog.log("processSendSimpleCommandNoReceiveAct()");
        bResult = sendCommand(nCommand);
        if(!bResult) {
            m_nState = 2;
        }else{
            m_nState = 3;
        }
        return bResult;
    }

	/**
	 * The parameter must be an Integer; unboxing another type throws ClassCastException.
	 */
	private boolean processSendSlideEffect() {
		boolean bResult = true;
		
		DebugLog.log("processSendSlideEffect()");

		if(m_objectParam1 == null){
			setErrorState(4, null);
			bResult = false;
		}else{
			bResult = sendCommand(65541, (int)m_objectParam1);
			if(!bResult) {
				m_nState = 2;
			}else{
				m_nState = 4;
			}
		}

		return bResult;
	}

	private boolean processSendRequestVersion2() {
		String strVerstion;
		// The leading digit tells the device which editor version format follows: "2" for devices
		// at 1.32 or later, "1" for older ones.
		if(mfVersion >= 1.32f) {
		    strVerstion = "2" + YouFrameDeviceActivity2.mVersionInfo;
        }else{
            strVerstion = "1" + YouFrameDeviceActivity2.mVersionInfo;
        }
		// The length passed is the character count, which equals the byte count only while
		// mVersionInfo is single-byte text in the default charset.
		boolean bResult = sendCommand(65793, strVerstion.length(), strVerstion.getBytes());

		if(!bResult) {
			m_nState = 2;
		}else{
			m_nState = 4;
		}
		return bResult;
	}

	private boolean processReceiveServerVersion() {
		DebugLog.log("processReceiveServerVersion()");
		boolean bResult = true;

		if(!receivePayload(m_ReceiveCommand)) {
			setErrorState(2, null);
			bResult = false;	
		}else{
			if(!mbInitChecking) {
				m_nState = 4;
				return true;
			}else {
				// Parsing runs on the first version reply, and again whenever the device is older
				// than 1.23, because such a device never gets the editor version and so never sets
				// mbSentEditorVer.
				if(!mbSentEditorVer || mfVersion < 1.23f) {
					if (m_CallBack != null) {
						mstrVersion = new String(m_BufferReceivePayload.array());
						try {
							// The first four characters become the float version, e.g. "1.96.0217"
							// gives 1.96 and minor 217 from the text after index 5; a non-numeric
							// prefix falls back to 1.0. A string shorter than five characters
							// throws out of this method, since substring is not guarded.
							mfVersion = Float.parseFloat(mstrVersion.substring(0, 4));
						}catch (NumberFormatException e){
							mfVersion = 1.0f;
						}
						mnVersionMinor = YouFrameUtils.getSafeInteger(mstrVersion.substring(5));

						// Count the dots; with exactly three, the second one is dropped
						int pos = -1;
						int cnt = 0;
						while ((pos = mstrVersion.indexOf(".", pos + 1)) != -1) {
							cnt++;
						}
						if (cnt == 3) {
							pos = mstrVersion.indexOf(".", 0);
							pos = mstrVersion.indexOf(".", pos + 1);
							mstrVersion = mstrVersion.substring(0, pos)
									+ mstrVersion.substring(pos + 1);
						}

						int posC0 = 0, posS0 = 0, posC, posS;
						boolean bNeedUpdate = false;
						String verC, verS;

						// Fields are compared left to right as integers; the first field that
						// differs decides, and the loop ends when either string runs out of dots.
						// An unparsable field counts as equal, so the comparison moves on to the
						// next field.
						while (true) {
							posC = mstrVersion.indexOf(".", posC0);
							if (posC == -1) {
								verC = mstrVersion.substring(posC0);
							} else {
								verC = mstrVersion.substring(posC0, posC);
							}
							posS = mViewerVersion.indexOf(".", posS0);
							if (posS == -1) {
								verS = mViewerVersion.substring(posS0);
							} else {
								verS = mViewerVersion.substring(posS0, posS);
							}
							// The device reports older than the viewer version, so the callback is
							// asked to show the update popup after the loops.
							if (isOldVer(verC, verS)) {
								bNeedUpdate = true;
								break;
							} else if (isOldVer(verS, verC)) {
								break;
							}
							if (posC == -1 || posS == -1) {
								break;
							}
							posC0 = posC + 1;
							posS0 = posS + 1;
						}

                        // Schedule presentation is assumed to be supported unless the device
                        // version is strictly below 1.01.1025 under the same field-by-field rule.
                        mbSupportSchedulePres = true;

                        int posCPP0 = 0, posCPP;
                        String verCPP;
                        String mVerCurPlPre = "1.01.1025";

                        posC0 = 0;
                        while (true) {
                            posC = mstrVersion.indexOf(".", posC0);
                            if (posC == -1) {
                                verC = mstrVersion.substring(posC0);
                            } else {
                                verC = mstrVersion.substring(posC0, posC);
                            }
                            posCPP = mVerCurPlPre.indexOf(".", posCPP0);
                            if (posCPP == -1) {
                                verCPP = mVerCurPlPre.substring(posCPP0);
                            } else {
                                verCPP = mVerCurPlPre.substring(posCPP0, posCPP);
                            }
                            if (isOldVer(verC, verCPP)) {
                                mbSupportSchedulePres = false;
                                break;
                            } else if (isOldVer(verCPP, verC)) {
                                break;
                            }
                            if (posC == -1 || posCPP == -1) {
                                break;
                            }
                            posC0 = posC + 1;
                            posCPP0 = posCPP + 1;
                        }

						if (bNeedUpdate) {
							m_CallBack.onPopupNotify(1);
						}
					}
				}

                // The state is set to 3 before the follow-up request, because
                // processSendRequestVersion2 and setThreadState may overwrite it.
                m_nState = 3;
				// The editor version is sent at most once, and only to devices at 1.23 or later;
				// the reply comes back through this same handler with mbSentEditorVer already set.
				if(!mbSentEditorVer && mfVersion >= 1.23f){
					mbSentEditorVer = true;
					processSendRequestVersion2();
				}else if(mfVersion >= 1.1f){
					// Firmware newer than 1.96, or 1.96 with minor build 217 or later, takes the
					// clock as raw epoch milliseconds; older firmware gets a yyyyMMddHHmmss
					// string, e.g. "20240101093000" style local time.
					if(mfVersion > 1.96f || (mfVersion == 1.96f && mnVersionMinor >= 217)) {
						String sysTime = System.currentTimeMillis() + "";
						setThreadState(327696, sysTime, null);
					}else{
						SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
						String sysTime = formatter.format(new Date(System.currentTimeMillis()));
						setThreadState(327696, sysTime, null);
					}

					if(mbSentEditorVer){
						// m_CallBack is not null-checked on this path, unlike the parsing branch
						// above.
						m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, null);
					}
				}else{
					// Devices older than 1.1 get no time sync, and init checking ends here.
					mbInitChecking = false;
				}
			}
		}

		return bResult;
	}

	/**
	 * Returns true only when verCur is numerically less than verSvr; if either field fails to
	 * parse, both count as 0, so the result is false.
	 */
	private boolean isOldVer(String verCur, String verSvr) {
		int nCur = 0;
		int nSvr = 0;
		try {
			nCur = Integer.parseInt(verCur);
			nSvr = Integer.parseInt(verSvr);
		}catch (NumberFormatException nfe){
			DebugLog.log(nfe.toString());
			nCur = 0;
			nSvr = 0;
		}
		return (nCur < nSvr);
	}

	private boolean processReceiveServerOrientation() {
		DebugLog.log("processReceiveServerOrientation()");
		boolean bResult = true;

		if(!receivePayload(m_ReceiveCommand)) {
			setErrorState(3, null);
			bResult = false;
		}else{
			m_nState = 3;
			if(m_CallBack != null) {
				m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array()));				
			}
		}

		return bResult;
	}

	private boolean processReceiveSlideEffectAck() {
		DebugLog.log("processReceiveSlideEffectAck()");
		boolean bResult = true;

		if(!receivePayload(m_ReceiveCommand)) {
			setErrorState(5, null);
			bResult = false;	
		}else{
			m_nState = 3;
			if(m_CallBack != null) {
				m_CallBack.onReturnValue(m_ReceiveCommand.nCommand, YouFrameUtils.byteArrayToInt(m_BufferReceivePayload.array()));				
			}
		}
		return bResult;
	}

	/**
	 * The callback fires even when the payload read fails, then with a null string, and the buffer
	 * is released afterwards.
	 */
	private boolean processReceiveSettingInfo() {
		boolean bResult = true;
		String settingInfo = null;

		if(receivePayload(m_ReceiveCommand)) {
			settingInfo = new String(m_BufferReceivePayload.array());
		}
		m_nState = 3;
		if(m_CallBack != null) {
			m_CallBack.onReturnValue(65550, settingInfo);
		}
		clearReceivePayloadBuffer();
		return bResult;
	}


	/**
	 * These setters send and go to state 3 without waiting for an ack. A null parameter leaves the
	 * state unchanged and still returns true; the send result is ignored.
	 */
	private boolean processRequestSetSlideEffect() {
		boolean bResult = true;

		if (m_objectParam1 != null) {
			sendCommand(65551, (int) m_objectParam1);
			m_nState = 3;
		}

		return bResult;
	}

	private boolean processRequestSetMultiVision() {
		boolean bResult = true;
		if (m_objectParam1 != null) {
			sendCommand(65573, (int) m_objectParam1);
			m_nState = 3;
		}
		return bResult;
	}

	private boolean processRequestSetShowWidget() {
		boolean bResult = true;
		if (m_objectParam1 != null) {
			sendCommand(65568, (int) m_objectParam1);
			m_nState = 3;
		}
		return bResult;
	}

	private boolean processRequestSetAutoUpdate() {
		boolean bResult = true;
		if (m_objectParam1 != null) {
			sendCommand(65570, (int) m_objectParam1);
			m_nState = 3;
		}
		return bResult;
	}

	private boolean processRequestSetTimeZone() {
		boolean bResult = true;
		if (m_objectParam1 != null) {
			sendCommand(65571, (int) m_objectParam1);
			m_nState = 3;
		}
		return bResult;
	}

	/**
	 * m_objectParam1 only gates the send; the payload is always the current epoch milliseconds as
	 * text.
	 */
	private boolean processRequestSetSystemTime() {
		boolean bResult = true;
		if (m_objectParam1 != null) {
			String curTime = System.currentTimeMillis() + "";
			sendCommand(65572, curTime.length(), curTime.getBytes());
			m_nState = 3;
		}
		return bResult;
	}
}
