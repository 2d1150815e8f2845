/*
 * Keeps a TCP connection to a server open and asks it which playlist it is playing. run connects
 * with a 60-second read timeout and opens data streams. It then starts a Handler that sends a
 * playlist-ID request every 3 seconds, while the thread loops reading 12-byte headers and their
 * payloads. Only connection acks and playlist-ID responses are accepted. A response is parsed into
 * static fields of SocketClientThread before onReceivePlaylistID fires, and a failed send or
 * unexpected read goes to onSocketFail.
 */
package com.jallabex.youframeeditor.network;

import android.os.Handler;
import android.os.Message;

import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.data.ProtocolData;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

public class AliveSocketThread extends Thread {
    /**
     * The callbacks run on whichever thread triggers them. onReceivePlaylistID, and failures found
     * while reading, come from this thread's read loop. A failed alive-check send reports from the
     * Handler's thread.
     */
    public interface AliveSocketCallBack {
        public void onSocketFail();
        public void onReceivePlaylistID();
    }
    //socket
    private Socket m_Socket = null;
    private String m_strIPAddress = null;
    private int m_nPort = 0;
    private DataInputStream m_DIS = null;
    private DataOutputStream m_DOS = null;
    private ProtocolData m_ReceiveCommand = null; //processServerCommand()内
    /**
     * Holds the last payload read by receivePayload. It is cleared before each new command, so the
     * previous payload is not parsed for the next one.
     */
    private ByteBuffer m_BufferReceivePayload = null;
    private AliveSocketCallBack mAliveSocketCallBack = null;

    AliveSocketThread(String strIPAddress, int nPort) {
        m_strIPAddress = strIPAddress;
        m_nPort = nPort;
    }

    public void setAliveSocketCallBack(AliveSocketCallBack aliveSocketCallBack) {
        mAliveSocketCallBack = aliveSocketCallBack;
    }

    /**
     * Clears the callback before closing the streams. Closing makes the blocked read fail;
     * receiveCommand then returns null and processServerCommand calls onSocketFail, which is not
     * reported because the callback is already gone.
     */
    public void terminateThread() {
        clearReceivePayloadBuffer();
        mAliveSocketCallBack = null;
        try {
            if (m_DIS != null) {
                m_DIS.close();
                m_DIS = null;
            }
            if (m_DOS != null) {
                m_DOS.close();
                m_DOS = null;
            }
            if (m_Socket != null) {
                m_Socket.close();
                m_Socket = null;
            }
        } catch (Exception e) {
            DebugLog.elog("terminateThread() " + e.toString());
        }
    }

    // AliveSocketCallBack
    private void onSocketFail() {
        DebugLog.elog("onSocketFail() !!!!");
        if (mAliveSocketCallBack != null) {
            mAliveSocketCallBack.onSocketFail();
        }
    }

    @Override
    public void run() {
        try {
            m_Socket = new Socket(m_strIPAddress, m_nPort);
            if (m_Socket == null) {
                onSocketFail();
                return;
            }
            // A read that gets no data for 60 seconds throws SocketTimeoutException.
            // receiveCommand turns that into a null command, which is reported as a failure.
            m_Socket.setSoTimeout(60000);
            m_DIS = new DataInputStream(m_Socket.getInputStream());
            m_DOS = new DataOutputStream(m_Socket.getOutputStream());
            if (m_DIS == null || m_DOS == null) {
                onSocketFail();
                return;
            }

            // The first alive check is posted 3 seconds after the streams are ready, and the
            // Handler reposts it after each successful send.
            mAliveCheckHandler.sendEmptyMessageDelayed(1, 3000);

            // A rejected command is reported, not thrown, so the loop goes on reading. It ends
            // when terminateThread nulls m_Socket, when the socket reports it is not connected, or
            // when an exception escapes processServerCommand.
            while (m_Socket != null && m_Socket.isConnected()) {
                try {
                    processServerCommand();
                } catch (Exception e) {
                    DebugLog.elog("AliveSocketThread while loop err: " + e.getMessage());
                    break;
                }
            }
        } catch (Exception e) {
            DebugLog.elog("AliveSocketThread connect err: " + e.getMessage());
        }
    }

    // reads one command from the server; anything unexpected is reported as a socket failure
    private boolean processServerCommand() {
        clearReceivePayloadBuffer();
        m_ReceiveCommand = null;
        boolean bResult = false;
        m_ReceiveCommand = receiveCommand();
        // A header must carry the expected FourCC and one of the two handled commands. An ack's
        // payload is still read, so the stream is positioned at the next header.
        if (m_ReceiveCommand != null && m_ReceiveCommand.nFourCC == CommandType.FOURCC) {
            if (m_ReceiveCommand.nCommand == CommandType.COMMAND_CONNECTION_ACK) {
                if (receivePayload(m_ReceiveCommand)) {
                    bResult = true;
                }
            } else if (m_ReceiveCommand.nCommand == CommandType.COMMAND_RESPONSE_PLAYING_PLAYLIST_ID) {
                if (processResponsePlayingPlaylistID()) {
                    bResult = true;
                }
            }
        }
        if (!bResult) {
            if (m_ReceiveCommand == null) {
                DebugLog.elog("processWaittingServerCommand() m_ReceiveCommand = null");
            } else {
                DebugLog.elog("processServerCommand() " + String.format("0x%04x", m_ReceiveCommand.nCommand));
            }
            onSocketFail();
        }
        return bResult;
    }

    /**
     * The payload is decoded with the platform default charset and read by position. Character 0
     * is the schedule flag ("1" means playing by schedule), 1 to 14 are the playlist id, 15 is the
     * weekday, 16-17 the hour and 18-19 the minute. Example: "1", a 14-character id, "3", "09",
     * "30" and two more characters give schedule true, weekday 3, hour 9, minute 30. The time
     * fields are read only when at least 22 characters arrived; otherwise they are reset to 0.
     */
    private boolean processResponsePlayingPlaylistID() {
        boolean bResult = false;
        if (receivePayload(m_ReceiveCommand)) {
            String strResponse = new String(m_BufferReceivePayload.array());
            if (strResponse.length() >= 15) {
                //"1"
                SocketClientThread.mbPlayingBySchedule = strResponse.substring(0, 1).equals("1");
                //"0xxxxxxxxxxxxxx"
                SocketClientThread.mPlayingPlaylistId = strResponse.substring(1, 15);
            } else {
                SocketClientThread.mbPlayingBySchedule = false;
                SocketClientThread.mPlayingPlaylistId = "";
            }
            if (strResponse.length() >= 22) {
                //"1"
                SocketClientThread.mPlayingTimeWeekday = YouFrameUtils.getSafeInteger(strResponse.substring(15, 16));
                //"xx"
                SocketClientThread.mPlayingTimeHour = YouFrameUtils.getSafeInteger(strResponse.substring(16, 18));
                //"xx"
                SocketClientThread.mPlayingTimeMin = YouFrameUtils.getSafeInteger(strResponse.substring(18, 20));
            } else {
                SocketClientThread.mPlayingTimeWeekday = 0;
                SocketClientThread.mPlayingTimeHour = 0;
                SocketClientThread.mPlayingTimeMin = 0;
            }
            // Called after every field has been updated, so the listener sees the new values.
            if (mAliveSocketCallBack != null) {
                mAliveSocketCallBack.onReceivePlaylistID();
            }
            bResult = true;
        }
        return bResult;
    }


    private void clearReceivePayloadBuffer() {
        if (m_BufferReceivePayload != null) {
            m_BufferReceivePayload.clear();
            m_BufferReceivePayload = null;
        }
    }

    /**
     * Sends a 12-byte header built with a payload size of 0. A timeout, or an error whose message
     * mentions a closed socket, a timed-out connection or a broken pipe, returns false. Any other
     * exception is logged and still returns true, so the alive check keeps running.
     */
    private boolean sendCommand(int command) {
        boolean bRet = true;
        byte[] buffer = CommandType.makeCommand(command, 0);

        try {
            m_DOS.write(buffer, 0, 12);
        } catch (SocketTimeoutException ste) {
            DebugLog.elog("sendCommand(0x" + String.format("%x", command) + ") " + ste.toString());
            bRet = false;
        } catch (Exception e) {
            DebugLog.elog("sendCommand(0x" + String.format("%x", command) + ") " + e.toString());

            String err = e.toString();
            if (err.contains("Socket closed")
                    || err.contains("Connection timed out")
                    || err.contains("Broken pipe")) {
                bRet = false;
            }
        }

        return bRet;
    }

    /**
     * Reads until 12 bytes arrive or the stream ends. Bytes 4 to 7 hold the command, which is
     * checked before any object is built; the three 4-byte words are then passed to ProtocolData
     * in header order. Null is returned for any other command and for any read error, including
     * the 60-second timeout.
     */
    public ProtocolData receiveCommand() {
        int nTotReadSize = 0;
        int nReadSize = 0;
        ProtocolData data = null;
        byte[] commandBuffer = new byte[12];

        try {
            while (true) {
                nReadSize = m_DIS.read(commandBuffer, nTotReadSize, 12 - nTotReadSize);
                // -1 means the server closed the stream. The loop stops with the bytes that
                // arrived, and the rest of the buffer stays zero.
                if (nReadSize == -1) {
                    break;
                }
                nTotReadSize += nReadSize;
                if (nTotReadSize >= 12) {
                    break;
                }
            }
            //sync command
            int nCommand = YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandBuffer, 4, 4));
            if (nCommand != CommandType.COMMAND_CONNECTION_ACK
                    && nCommand != CommandType.COMMAND_RESPONSE_PLAYING_PLAYLIST_ID) {
                return data;
            }
        } catch (SocketTimeoutException ste) {
            DebugLog.elog("receiveCommand()() " + ste.toString());
            return data;
        } catch (Exception e) {
            DebugLog.elog("receiveCommand() " + e.toString());
            return data;
        }
        data = new ProtocolData(
                YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandBuffer, 0, 4)),
                YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandBuffer, 4, 4)),
                YouFrameUtils.byteArrayToInt(YouFrameUtils.getbytes(commandBuffer, 8, 4))
        );

        return data;
    }

    /**
     * Reads nPayloadSize bytes in chunks of up to 16 KB; a size of 40000, for example, needs at
     * least three reads (16384, 16384, 7232). The initial buffer is capped at 16 KB, so a large
     * declared size is not allocated up front. End of stream stops early but still returns true,
     * while an exception returns false. In both cases the bytes read so far are stored. A negative
     * size returns false and stores nothing.
     */
    public boolean receivePayload(ProtocolData protocol) {
        boolean bResult = false;
        clearReceivePayloadBuffer();
        int nTotReadSize = 0;
        int nReadSize;
        int nRealPayloadSize = protocol.nPayloadSize;
        if (nRealPayloadSize < 0) {
            DebugLog.elog("receivePayload() invalid payload size " + nRealPayloadSize);
            return bResult;
        }
        byte[] chunk = new byte[16 * 1024];
        ByteArrayOutputStream payload = new ByteArrayOutputStream(Math.min(nRealPayloadSize, chunk.length));

        try {
            while (nTotReadSize < nRealPayloadSize) {
                nReadSize = m_DIS.read(chunk, 0, Math.min(chunk.length, nRealPayloadSize - nTotReadSize));
                if (nReadSize == -1) {
                    break;
                }
                payload.write(chunk, 0, nReadSize);
                nTotReadSize += nReadSize;
            }
            bResult = true;
        } catch (SocketTimeoutException ste) {
            DebugLog.elog("receivePayload() " + ste.toString());
        } catch (Exception e) {
            DebugLog.elog("receivePayload() " + e.toString());
        }
        m_BufferReceivePayload = ByteBuffer.wrap(payload.toByteArray());

        return bResult;
    }

    /*--------------------------------------------------------------------------------------------------*
     * Periodic alive check: reports a socket failure when the check command cannot be sent.
     *--------------------------------------------------------------------------------------------------*/
    private Handler mAliveCheckHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that constructs this object.
        // The alive check and its socket writes therefore run there, not on this thread.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // terminateThread nulls all three, so after it runs a pending message does nothing
                // and the check is not posted again.
                if (m_Socket != null && m_DIS != null && m_DOS != null) {
                    // Only a failed send stops the cycle and reports a failure. The reply to the
                    // request arrives through the read loop in run.
                    if (!sendCommand(CommandType.COMMAND_REQUEST_PLAYING_PLAYLIST_ID2)) {
                        onSocketFail();
                    } else {
                        mAliveCheckHandler.sendEmptyMessageDelayed(1, 3000);
                    }
                }
            }
        }
    };
}
