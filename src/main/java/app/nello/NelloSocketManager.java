package app.nello;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

import app.api.ApiHandler;
import app.api.ApiManager;
import protocol.NelloCommand;
import protocol.NelloCommandCodes;
import app.bytes.ByteUtils;
import app.bytes.IoUtils;
import app.bytes.Logger;
import app.bytes.ThreadUtils;
import app.net.AddressUtil;

public class NelloSocketManager {
    public static final String TAG = "NelloMgr";
    /**
     * Read without a lock in getInstance, so it is volatile for the double-checked creation there.
     */
    public static volatile NelloSocketManager instance;
    public static final int SOCKET_PORT = 10080;
    public static final int SOCKET_BUFFER = 1024;

    public String host = "192.168.1.1";
    public int port = SOCKET_PORT;
    public Socket socket;
    public Thread receiveThread;
    public Thread sendThread;

    // 接收缓冲
    public byte[] recvBuffer = new byte[SOCKET_BUFFER * 2];
    /**
     * Valid bytes are recvBuffer[0, recvLength), starting at a frame header. handleReceived parses
     * from parsePos, then moves any leftover partial frame to index 0, so both fields point at a
     * frame start after each call.
     */
    public int parsePos = 0;// 已解析的数据位置
    public int recvLength = 0;// recvBuffer中已接收的数据长度

    /**
     * Each loop sets its flag when it starts and clears it on exit; destroy polls both to learn
     * when the threads are gone.
     */
    public boolean receiving = false;
    public boolean sending = false;
    /**
     * Filled by sendCommand, drained in order by sendLoop, and emptied by resetState.
     */
    public LinkedBlockingQueue<NelloCommand> sendQueue = new LinkedBlockingQueue<NelloCommand>();
    // 最近再后一条命令响应结果
    public com.dalterex.libs.transport.model.SocketResponse lastResponse;
    // 最新执行命令
    public NelloCommand pendingCommand;
    // 序列号，命令顺序
    public int seqNum = 0;
    /**
     * Taken from bytes 8 to 13 of a reply with command code 1, as 12 upper-case hex digits.
     */
    public String deviceId;// 设备ID

    /**
     * Fetched from ApiManager the first time connect gets both streams, then kept across sessions
     * because resetState does not clear it.
     */
    public ApiHandler responseListener;

    public Device device; // 主设备
    /**
     * stopping is set only by destroy. running becomes true in connect once both streams are open
     * and false when receiveLoop exits. Both loops and sendCommand check these flags.
     */
    public boolean stopping = false;
    public boolean running = false;

    public static NelloSocketManager getInstance() {
        if (instance == null) {
            synchronized (NelloSocketManager.class) {
                if (instance == null) {
                    instance = new NelloSocketManager();
                }
            }
        }

        return instance;
    }

    /**
     * Passes each chunk read to handleReceived until end of stream, an exception, or
     * stopping/running being seen between reads; with no read timeout, a silent socket keeps it
     * blocked in read. On exit it closes the socket and clears running, which also ends sendLoop,
     * then resets the session state.
     */
    private void receiveLoop(InputStream inputStream) {
        byte[] buf = new byte[1024];

        try {
            Logger.debug(TAG, "start nello receive thread from: " + this.host);
            receiving = true;

            while (!stopping && running) {
                int num = inputStream.read(buf, 0, buf.length);
                if (-1 == num) {
                    Logger.debug(TAG, "num == -1");
                    break;
                } else if (num > 0) {
                    handleReceived(buf, num);
                } else {
                    Logger.debug(TAG, "num == 0");
                }
            }

            Logger.debug(TAG, "nello receive thread is stopped");
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            IoUtils.close(inputStream);
            IoUtils.close(socket);
            receiving = false;
            running = false;
            resetState();
        }
    }

    /**
     * Writes queued commands one at a time in queue order, sleeping 200 ms whenever the queue is
     * empty, so a command can wait about 200 ms before it is written.
     */
    private void sendLoop(OutputStream outputStream) {
        try {
            Logger.debug(TAG, "start nello send thread from: " + this.host);
            sending = true;
            while (!stopping && running) {
                NelloCommand nello = sendQueue.poll();
                if (nello != null) {
                    outputStream.write(nello.toBytes());
                    outputStream.flush();
                    Logger.debug(TAG, "[WRITE DATA]" + nello.label);
                } else {
                    ThreadUtils.sleep(200);
                }
            }

            Logger.debug(TAG, "nello send thread is stopped");
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            IoUtils.close(outputStream);
            sending = false;
        }
    }

    public final void startReceiveThread(InputStream inputStream) {
        receiveThread = new Thread(() -> NelloSocketManager.this.receiveLoop(inputStream), "nell_tcp_socket_rev");
        receiveThread.start();
    }

    public final void startSendThread(OutputStream outputStream) {
        sendThread = new Thread(() -> NelloSocketManager.this.sendLoop(outputStream), "nell_tcp_socket_send");
        sendThread.start();
    }

    /**
     * Clears the thread references, flags, queue, parse state, pending and last reply, sequence,
     * device and deviceId; running, the socket and responseListener are left as they are.
     */
    public final void resetState() {
        receiveThread = null;
        this.receiving = false;

        sendThread = null;
        this.sending = false;

        this.sendQueue.clear();
        this.stopping = false;

        this.parsePos = 0;
        this.recvLength = 0;
        this.lastResponse = null;
        this.pendingCommand = null;
        this.seqNum = 0;

        this.device = null;
        this.deviceId = null;
    }

    /**
     * Unregistering first lets connect register again right after this call, since EventBus
     * rejects a second registration of the same subscriber.
     */
    public synchronized void destroy() {
        EventBus.getDefault().unregister(this);
        if (!running) {
            return;
        }

        // The logout code goes out while running is still true, because sendCommand refuses
        // commands once stopping is set.
        sendCommand(NelloCommand.create(286331154));
        ThreadUtils.sleep(500);

        stopping = true;
        int loopCount = 0;
        // 最多等待约 5 秒，直到收发线程退出
        while (receiving || sending) {
            if (loopCount < 5000) {
                loopCount += 200;
                ThreadUtils.sleep(200);
            } else {
                break;
            }
        }

        // Runs even if a thread is still alive after the wait; running is cleared only when
        // receiveLoop exits.
        resetState();
        Logger.info(TAG, "destroy...");
    }

    /**
     * Returns 1 on the first call after resetState; once seqNum reaches Integer.MAX_VALUE, the
     * next value is 0.
     */
    public final int nextSeq() {
        if (seqNum >= Integer.MAX_VALUE) {
            seqNum = 0;
        } else {
            seqNum += 1;
        }
        return seqNum;
    }

    /**
     * Adds a chunk to recvBuffer and passes every complete frame in it to dispatchResponse. A
     * chunk that starts with 0xFF 0xF0 replaces anything buffered, and one without it is appended
     * only if a frame is already in progress. Otherwise the bytes before the first 0xFF 0xF0 are
     * dropped, and a chunk with no marker is dropped entirely.
     */
    public final void handleReceived(byte[] data, int end) {
        Logger.debug(TAG, "[RCV]" + NelloUtils.bytesToHexRange(data, 0, end));

        // 首部
        if ((data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xf0) {
            System.arraycopy(data, 0, this.recvBuffer, 0, end);
            this.parsePos = 0;
            this.recvLength = end;
        } else {
            if (this.recvLength > 0) {
                ensureRecvCapacity(this.recvLength + end);
                System.arraycopy(data, 0, this.recvBuffer, this.recvLength, end);
                this.recvLength += end;
            } else {
                // 丢弃
                for(int i = 0; i + 1 < end; ++i) {
                    if ((data[i] & 0xff) == 0xff && (data[i + 1] & 0xff) == 0xf0) {
                        System.arraycopy(data, i, this.recvBuffer, 0, end - i);
                        this.parsePos = 0;
                        this.recvLength = end - i;
                        break;
                    }
                }
            }
        }

        com.dalterex.libs.transport.model.SocketResponse r = null;
        // 解析
        while (this.recvLength - this.parsePos >= 12) {
            // The 12-byte header holds the status code at offset 4, the command code as an
            // unsigned 32-bit value at 6 and the body length at 10, all big-endian. With length 5
            // a frame needs 17 bytes from parsePos; if only 15 have arrived, the loop stops and
            // waits for the next chunk.
            int dataLen = ByteUtils.readShortBE(this.recvBuffer, this.parsePos + 10);
            // A negative length drops the whole buffer.
            if (dataLen < 0) {
                // 长度无效，丢弃已缓存数据
                this.recvLength = 0;
                this.parsePos = 0;
                break;
            }
            if (dataLen > 0) {
                if (this.recvLength - this.parsePos < 12 + dataLen) {
                    // 数据不够，等下次
                    break;
                }
            }

            int respCode = ByteUtils.readShortBE(this.recvBuffer, this.parsePos + 2);
            int statusCode = ByteUtils.readShortBE(this.recvBuffer, this.parsePos + 4);
            long cmdCode = ByteUtils.readUInt32BE(this.recvBuffer, this.parsePos + 6);

            r = new com.dalterex.libs.transport.model.SocketResponse();
            r.device = this.device;
            r.cmdCode = cmdCode;
            r.code = statusCode;
            r.dataLen = dataLen;
            if (dataLen > 0) {
                r.data = new byte[dataLen];
                System.arraycopy(this.recvBuffer, this.parsePos + 12, r.data, 0, dataLen);
            }
            // Moves past the frame, so back-to-back frames in one chunk are parsed in turn.
            this.parsePos = this.parsePos + 12 + dataLen;

            try {
                // A failure in dispatch is logged, so the rest of the buffer still gets parsed.
                dispatchResponse(r);
            } catch (Throwable t){
                Logger.error(TAG, t);
            }

            // 可能一次读取多条数据，循环直到数据不够为止
            r = null;
        }

        // Example: recvLength 30 and parsePos 20 leave a 10-byte partial frame, which moves to
        // index 0 with recvLength 10.
        int remainSize = this.recvLength - this.parsePos;
        if (remainSize > 0) {
            System.arraycopy(this.recvBuffer, this.parsePos, this.recvBuffer, 0, remainSize);

            this.recvLength = remainSize;
            this.parsePos = 0;
        } else {
            this.recvLength = 0;
            this.parsePos = 0;
        }
    }

    /**
     * Grows to the larger of the required size and double the current size, keeping the first
     * recvLength bytes: a 2048-byte buffer needing 2500 becomes 4096.
     */
    private void ensureRecvCapacity(int required) {
        if (required > this.recvBuffer.length) {
            byte[] grown = new byte[Math.max(required, this.recvBuffer.length * 2)];
            System.arraycopy(this.recvBuffer, 0, grown, 0, this.recvLength);
            this.recvBuffer = grown;
        }
    }

    /**
     *
     * 分为
     * 1. 普通响应, 由 sendCommand 处理
     * 2. 特殊/message 响应，使用handler 处理
     */
    public final void dispatchResponse(com.dalterex.libs.transport.model.SocketResponse r) {
        // Replies reach the listener only while device is set. The reply whose code equals the
        // pending command's responseId goes to handleResponse and is then stored in lastResponse,
        // where sendCommand's poll finds it. Everything else goes to handleMessage, including late
        // replies that arrive after sendCommand has timed out and cleared pendingCommand.
        String cmdName = NelloCommandCodes.nameOf(r.cmdCode);
        Logger.debug(TAG, "[RSP Start] cmd:" + cmdName);

        if (r.cmdCode == 1) {
            byte[] data = r.data;
            // A code-1 reply must carry at least 14 data bytes here.
            deviceId = NelloUtils.bytesToHexRange(data, 8,  6);
        }

        if (device != null) {
            if (this.pendingCommand == null) {
                // 处理消息
                this.responseListener.handleMessage(this.device, null, r);
            } else if (this.pendingCommand.responseId == r.cmdCode) {
                this.responseListener.handleResponse(null, r);
            } else {
                this.responseListener.handleMessage(this.device, null, r);
            }
        }
        Logger.debug(TAG, "[RSP End] cmd:" + cmdName);

        if (this.pendingCommand == null) {
            // nothing to do
        } else if (this.pendingCommand.responseId == r.cmdCode) {
            lastResponse = r;
            // The 50 ms pause runs on the receive thread, so parsing of later frames waits with
            // it.
            ThreadUtils.sleep(50);
        }
    }

    /**
     * Synchronized, so only one command is pending at a time; connect and destroy take the same
     * lock, so commands wait while a session is being closed or opened. Returns code -1 when no
     * session is running or one is stopping.
     */
    public synchronized com.dalterex.libs.transport.model.SocketResponse sendCommand(NelloCommand nello) {
        if (stopping || !running) {
            com.dalterex.libs.transport.model.SocketResponse errorRsp = new com.dalterex.libs.transport.model.SocketResponse();
            errorRsp.code = -1;
            return errorRsp;
        }

        nello.seqNum = nextSeq();
        this.pendingCommand = nello;

        com.dalterex.libs.transport.model.SocketResponse ret = null;

        int calculatedTime = 0;
        Logger.debug(TAG, "[START CMD]" + nello.toString());

        sendQueue.add(nello);

        // A responseId of -1 means no reply is awaited: success (code 0) is reported at once under
        // the command's own code.
        if (nello.responseId == -1) {
            lastResponse = new com.dalterex.libs.transport.model.SocketResponse();
            lastResponse.device = this.device;
            lastResponse.code = 0;// code
            lastResponse.cmdCode = nello.commandId;//commandCode
        } else {
            // Polls every 20 ms. With 3000 ms, the loop ends after about 151 polls, when
            // calculatedTime reaches 3020, and the result becomes timeout code 0x1018 under the
            // command's code.
            int intervalMills = 3000;
            if (pendingCommand.commandId == 32783L) {
                // format card
                intervalMills = 15000;
            }

            // 等待响应
            while (calculatedTime <= intervalMills) {
                // Only a reply whose code matches the awaited responseId ends the wait.
                if (lastResponse != null && lastResponse.cmdCode == pendingCommand.responseId) {
                    break;
                }
                ThreadUtils.sleep(20);
                calculatedTime += 20;
            }

            // 读取响应命令超时
            if (calculatedTime > intervalMills) {
                lastResponse = new com.dalterex.libs.transport.model.SocketResponse();
                lastResponse.cmdCode = nello.commandId;
                lastResponse.device = this.device;
                lastResponse.code = 0x1018;

                Logger.warn(TAG, "[TIMEOUT] " + NelloCommandCodes.nameOf(lastResponse.cmdCode));
            }
        }

        Logger.debug(TAG, "[END CMD]errCode:" + lastResponse.code + "," + NelloCommandCodes.nameOf(lastResponse.cmdCode));
        // Cleared before returning, so the next command starts with no pending command and no
        // stored reply.
        this.pendingCommand = null;
        ret = lastResponse;
        this.lastResponse = null;

        return ret;
    }

    /**
     * Closes any previous session and registers for camera events, then after a 500 ms pause opens
     * a new socket. The socket gets 16 KB buffers, no read timeout, keep-alive and Nagle's
     * algorithm left on, with 10 s allowed to connect. Returns running; an exception during setup
     * is logged rather than thrown.
     */
    public synchronized boolean connect(Device dev) {
        this.destroy();
        EventBus.getDefault().register(this);
        ThreadUtils.sleep(500);

        Logger.info(TAG, "start...");
        // A null dev keeps whatever device is already stored.
        if (dev != null) {
            this.device = dev;
        }

        this.socket = new Socket();
        try {
            this.socket.setSendBufferSize(SOCKET_BUFFER * 16);
            this.socket.setReceiveBufferSize(SOCKET_BUFFER * 16);
            this.socket.setSoTimeout(0);
            this.socket.setTcpNoDelay(false);
            this.socket.setKeepAlive(true);

            InetSocketAddress remoteAddr = AddressUtil.route(this.host, this.port);
            this.socket.connect(remoteAddr, 10000);

            InputStream is = this.socket.getInputStream();
            OutputStream os = this.socket.getOutputStream();
            this.running = true;

            startReceiveThread(is);
            startSendThread(os);

            if (this.responseListener == null) {
                this.responseListener = ApiManager.getInstance().getHandler(7, 5);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

        return this.running;
    }

    @Subscribe
    public void onCameraMsg(CameraEBusMsg msg) {
        // Message 263426 closes the session.
        if (msg.msgId == 263426){
            this.destroy();
        }
    }
}
