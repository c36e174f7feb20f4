/*
 * Keeps the single connection to the camera library CamWrapper and turns its asynchronous
 * notifications into blocking request/response calls. connect tears down any old session and polls
 * until the link is up. It then registers this object as the listener and starts the
 * handle_cmd_notify thread. statusCallBack only queues each notification; the thread drains the
 * queue into handleDeviceNotify, which forwards messages to msgDispatcher. A notification matching
 * pendingCmd's mode and command id is stored in response. sendCmd publishes pendingCmd and polls
 * response until a match or a timeout, and destroy stops the thread, clears the queue and
 * disconnects.
 */
package app.device.jieli;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import app.api.ApiHandler;
import app.api.ApiManager;
import app.bytes.Logger;
import app.bytes.ThreadUtils;
import app.cmdinfo.GoPlusCmdInfo;
import app.cmdinfo.GpCmdMessage;
import app.util.AppUtils;

import tortenia.com.GPCamLib.CamWrapper;
import tortenia.com.GPCamLib.MsgObj;

import java.util.concurrent.LinkedBlockingQueue;

public class GoPlusManager implements CamWrapper.GoPlusMsgListener {
    public static final String TAG = "GoPlusMgr";
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    public static volatile GoPlusManager instance;
    public int connectStatus = 1;
    // 与APP连接状态：0=链接成功，1=未连接，2=连接中
    public Device device;
    /**
     * Sequence counter from nextCmdIndex; reset to 0 by destroy.
     */
    public int cmdSeq = 0;
    /**
     * Exists only between a successful connect and destroy; while it is null, statusCallBack drops
     * notifications.
     */
    public LinkedBlockingQueue<MsgObj> msgQueue;
    public Thread handleThread;
    public volatile boolean stopRequested = false;
    /**
     * True whenever handleMsgLoop is not running; destroy polls it to know the loop has exited.
     */
    public volatile boolean handleThreadIdle = true;
    /**
     * Starts true, so a destroy before any successful connect returns at once; connect sets it
     * false only after the thread starts.
     */
    public boolean destroyed = true;

    /**
     * pendingCmd and response form the handshake between sendCmd and the loop thread, which is why
     * both are volatile.
     */
    public volatile GoPlusCmdInfo pendingCmd;
    public volatile GpCmdMessage response;

    public ApiHandler msgDispatcher;
    /**
     * Counts lost-connection errors (0xFFC0); the fifth one tears the session down. Reset by
     * destroy.
     */
    public int lostConnectionCount = 0;

    public static GoPlusManager getInstance() {
        if (instance == null) {
            synchronized (GoPlusManager.class) {
                if (instance == null) {
                    instance = new GoPlusManager();
                }
            }
        }
        return instance;
    }

    /**
     * poll does not block, so the loop sleeps 20 ms when the queue is empty and rechecks
     * stopRequested. Exceptions are logged and the loop continues, so one bad message does not end
     * notification handling.
     */
    private void handleMsgLoop() {
        Logger.info(TAG, "notifyHandleThread start...");
        handleThreadIdle = false;
        while (!stopRequested) {
            try {
                MsgObj msgObj = msgQueue.poll();
                if (msgObj != null) {
                    handleDeviceNotify(msgObj);
                } else {
                    ThreadUtils.sleep(20);
                }
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage(), e);
            }
        }
        handleThreadIdle = true;
        Logger.info(TAG, "notifyHandleThread exist");
    }

    /**
     * Polls the library status every 200 ms. Statuses 0 and 1 keep waiting with no limit and mark
     * the state as connecting. Status 2 succeeds. Statuses 3 and 10 use up one of 20 tries, which
     * are not reset in between, and the 20th such reading disconnects and marks the state
     * unconnected. Any other status loops without using a try.
     */
    public final boolean connectDevice(String ipAddress, int port) {
        CamWrapper.getComWrapperInstance().GPCamConnectToDevice(ipAddress, port);
        int checkTimes = 20;
        boolean useable = false;
        boolean nextLoop = true;
        while (nextLoop) {
            ThreadUtils.sleep(200);
            int status = CamWrapper.getComWrapperInstance().GPCamGetStatus();
            switch (status) {
                case 0:
                case 1:
                    useable = false;
                    nextLoop = true;
                    this.connectStatus = 2;
                    break;

                case 2:
                    CamWrapper.getComWrapperInstance().GPCamGetStatus();
                    useable = true;
                    nextLoop = false;
                    this.connectStatus = 0;
                    break;

                case 3:
                case 10:
                    useable = false;
                    checkTimes--;
                    nextLoop = checkTimes != 0;
                    if (!nextLoop) {
                        CamWrapper.getComWrapperInstance().GPCamDisconnect();
                        this.connectStatus = 1;
                    }
                    break;

                default:
                    break;
            }
        }
        return useable;
    }

    /**
     * Removing the listener first stops new notifications before state is reset and the thread
     * stopped. With active true, CameraService is also told about the disconnect of the current
     * device.
     */
    public synchronized void destroy(boolean active) {
        if (this.destroyed) {
            return;
        }
        Logger.info(TAG, "goplus mgr destroy...");

        CamWrapper.getComWrapperInstance().removeDevMsgListener();

        cmdSeq = 0;
        connectStatus = 1;
        lostConnectionCount = 0;
        response = null;
        pendingCmd = null;

        if (handleThread != null) {
            stopRequested = true;
            // Unless called from the loop's own thread, waits for the loop to exit for up to 500
            // checks of 100 ms, about 50 s.
            for (int j = 0; j < 50000 && Thread.currentThread() != handleThread; j += 100) {
                if (handleThreadIdle) {
                    break;
                }
                ThreadUtils.sleep(100);
            }
            // Cleared even if the wait ran out before the loop went idle.
            handleThread = null;
        }
        if (msgQueue != null) {
            msgQueue.clear();
            msgQueue = null;
        }
        CamWrapper.getComWrapperInstance().GPCamDisconnect();
        if (active) {
            DalterexSDK.getModule(CameraService.class).deviceDisconnect(device);
        }
        device = null;

        destroyed = true;
        Logger.info(TAG, "goplus mgr destroy done");
    }

    /**
     * Counts 1, 2, … up to Integer.MAX_VALUE, then returns 0 and starts again at 1.
     */
    public final int nextCmdIndex() {
        if (cmdSeq >= Integer.MAX_VALUE) {
            cmdSeq = 0;
        } else {
            cmdSeq++;
        }
        return cmdSeq;
    }

    /**
     * i32Mode and i32CMDID are carried as payloadSize and payloadType, the fields sendCmd matches
     * on. cmdStatus gets the current local cmdSeq, not the notification's index. Type 3 marks an
     * error notification, e.g. bytes 0xFB, 0xFF give 0xFFFB, which flags the missing SD card.
     */
    public final void handleDeviceNotify(final MsgObj msgObj) {
        Logger.info(TAG, "handle Device Notify=i32Mode:" + msgObj.i32Mode + "/i32CMDID:" + msgObj.i32CMDID);
        GpCmdMessage cmdResponse = new GpCmdMessage();
        cmdResponse.payloadSize = msgObj.i32Mode;
        cmdResponse.payloadType = msgObj.i32CMDID;
        cmdResponse.cmdStatus = cmdSeq;
        cmdResponse.msgObj = msgObj;
        cmdResponse.device = device;
        if (msgObj.i32Type == 3) {
            byte[] payloadData = msgObj.pbyData;
            // error code is sent little-endian in the first two bytes
            int errorCode = ((payloadData[0] & 255) + ((payloadData[1] & 255) << 8));
            Logger.debug(TAG, "sdk rsp error code:" + errorCode);

            CamWrapper.getComWrapperInstance().GPCamSendGetStatus();
            if (device != null) {
                if (errorCode == 0xFFFB) { //65531
                    CameraCommands.isNoSdCard = true;
                } else if (errorCode == 0xFFC1) { //65473
                    Logger.error(TAG, "sdk socket is closed :" + errorCode);
                    // This runs on the loop thread, so destroy skips its wait and stopRequested
                    // then ends this loop. destroy is synchronized, so while sendCmd holds the
                    // monitor this call waits until sendCmd returns.
                    destroy(true);
                } else if (errorCode == 0xFFC0) { //65472
                    lostConnectionCount++;
                    Logger.error(TAG, "sdk LostConnection :" + errorCode + ", count:" + lostConnectionCount);
                    if (lostConnectionCount >= 5) {
                        destroy(true);
                    }
                }
                // Among error notifications, only those for mode 3, command 3 are forwarded to the
                // dispatcher.
                if (msgObj.i32Mode == 3 && msgObj.i32CMDID == 3) {
                    msgDispatcher.handle(null, cmdResponse);
                }
            }
            // For error notifications code holds the device error code, the same field sendCmd
            // fills with 4120 on timeout.
            cmdResponse.code = errorCode;
        } else if (this.device != null) {
            // Regular notifications are forwarded only while a device is known.
            msgDispatcher.handle(null, cmdResponse);
        }

        // Matching compares only mode and command id, not msgId, so any reply with the same pair
        // counts; error notifications can complete a command too. A reply arriving after sendCmd
        // has cleared pendingCmd is dropped here.
        if (pendingCmd == null) {
            return;
        }
        if (pendingCmd.modeId != cmdResponse.payloadSize) {
            return;
        }
        if (pendingCmd.cmdId != cmdResponse.payloadType) {
            return;
        }
        response = cmdResponse;
    }

    /**
     * destroy(false) ends any old session without notifying CameraService. On a failed connect,
     * device and queue are reset and destroyed stays true. The queue must exist before connecting
     * so callbacks have somewhere to go.
     */
    public synchronized boolean connect(String devIpAddress) {
        destroy(false);

        Device tmpDevice = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
        if (tmpDevice != null && tmpDevice.isConnected()) {
            device = tmpDevice;
        }

        msgQueue = new LinkedBlockingQueue<>();
        if (!connectDevice(devIpAddress, 8081)) {
            device = null;
            msgQueue = null;
            return false;
        }
        CamWrapper.getComWrapperInstance().setFrom6zhentan();
        CamWrapper.getComWrapperInstance().setGoPlusMsgListener(this);
        CamWrapper.getComWrapperInstance().SetGPCamSetDownloadPath(StorageMgr.TEMP_CACHE_FILE_PATH);

        // The dispatcher is looked up once and kept across sessions.
        if (msgDispatcher == null) {
            msgDispatcher = ApiManager.getInstance().getHandler(7, 7);
        }
        stopRequested = false;
        // sendCmd checks this thread name to detect calls from the loop thread.
        handleThread = new Thread(GoPlusManager.this::handleMsgLoop, "handle_cmd_notify");
        handleThread.start();

        destroyed = false;
        return true;
    }

    /**
     * synchronized, so only one command is in flight at a time. Wrong-thread calls are only
     * logged. From handle_cmd_notify no reply can arrive, because that thread is the one that
     * fills response, so such a call ends in the timeout path.
     */
    public synchronized GpCmdMessage sendCmd(GoPlusCmdInfo cmdInfo) {
        if (AppUtils.isMainThread()) {
            Logger.error(TAG, "ERROR run on main thread" + cmdInfo.toString());
        } else if (Thread.currentThread().getName().equals("handle_cmd_notify")) {
            Logger.error(TAG, "ERROR run on msg handle thread" + cmdInfo.toString());
        }
        int retryTime = 0;
        // While connecting, waits in 300 ms steps: checks at 0, 300, … 4800 give 17 sleeps, about
        // 5.1 s, before the status is judged.
        while (connectStatus == 2 && retryTime < 5000) {
            ThreadUtils.sleep(300);
            retryTime += 300;
        }
        // Any status other than connected (0) gives code -1 without sending.
        if (connectStatus != 0) {
            GpCmdMessage errorResponse = new GpCmdMessage();
            errorResponse.code = -1;
            return errorResponse;
        }
        cmdInfo.msgId = nextCmdIndex();
        pendingCmd = cmdInfo;
        Logger.debug(TAG, "[SEND CMD]" + cmdInfo.toString());

        int timeout = 5000;
        // Commands (1,0) and (3,0) get 10 s instead of 5 s.
        if ((pendingCmd.modeId == 1 && pendingCmd.cmdId == 0) || (pendingCmd.modeId == 3 && pendingCmd.cmdId == 0)) {
            timeout = 10000;
        }
        int sleepTime = 0;

        // With a 5000 ms timeout the loop can sleep 501 times, since sleepTime 5000 still passes
        // the check.
        while (sleepTime <= timeout && !isCmdResponded(cmdInfo)) {
            ThreadUtils.sleep(10);
            sleepTime += 10;
        }

        // Polls in 10 ms steps until timeout has passed; a match that arrives during the last
        // sleep is still taken. Without one, a synthetic response with code 4120 stands in.
        if (!isCmdResponded(cmdInfo)) {
            response = new GpCmdMessage();
            response.payloadSize = cmdInfo.modeId;
            response.payloadType = cmdInfo.cmdId;
            response.cmdStatus = cmdSeq;
            response.code = 4120;
            Logger.error(TAG, "[TIMEOUT]modeId: " + response.payloadSize + "/cmdId:" + response.payloadType);
        }
        // Both fields are cleared before returning, so the next command starts with no leftover
        // reply.
        GpCmdMessage cmdResponse = this.response;
        Logger.debug(TAG, "[END CMD]errCode:" + cmdResponse.code + "," + cmdInfo.toString());
        pendingCmd = null;
        response = null;
        return cmdResponse;
    }

    /**
     * Ignores msgId; only the mode and command id pair is compared.
     */
    public final boolean isCmdResponded(GoPlusCmdInfo cmdInfo) {
        if (response != null && response.payloadSize == cmdInfo.modeId && response.payloadType == cmdInfo.cmdId) {
            return true;
        }
        return false;
    }

    /**
     * Null is ignored. The device is replaced only when none is set or the uuid differs; a device
     * with the same uuid keeps the existing object.
     */
    public synchronized void updateDevice(Device tmpDevice) {
        if (tmpDevice == null) {
            return;
        }
        Logger.info(TAG, "update device :" + tmpDevice.deviceName + "，uuid:" + tmpDevice.devUuid);
        if (this.device == null || this.device != null && !this.device.devUuid.equals(tmpDevice.devUuid)) {
            device = tmpDevice;
        }
    }

    /**
     * Only queues the data, so handling happens on the handle_cmd_notify thread in arrival order.
     */
    @Override
    public void statusCallBack(int i32CMDIndex, int i32Type, int i32Mode, int i32CMDID, int i32PayLoadSize, byte[] pbyData) {
        Logger.info(TAG, "REV Notify [i32CMDIndex]:" + i32CMDIndex + " [i32Type]:" + i32Type + " [i32Mode]:" + i32Mode + " [i32CMDID]:" + i32CMDID);
        if (msgQueue != null) {
            msgQueue.add(new MsgObj(i32CMDIndex, i32Type, i32Mode, i32CMDID, i32PayLoadSize, pbyData));
        }
    }

    /**
     * Registers this object as the library listener again without touching the queue or thread.
     */
    public void registerListener(){
        CamWrapper.getComWrapperInstance().setGoPlusMsgListener(this);
    }
}
