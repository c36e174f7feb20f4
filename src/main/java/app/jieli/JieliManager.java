/*
 * Owns the command connection to a camera through DeviceClient. It connects, sends one GET or PUT
 * command at a time and blocks until a matching reply arrives, and it runs the live preview
 * stream. Device notifications arrive on a library callback, are queued, and are drained by a
 * handle_cmd_notify thread that turns each into a CameraResponse. A notify whose topic matches the
 * pending request becomes lastResponse, which the blocked sendCommand polls for. Other notifies go
 * to the ApiHandler dispatcher, or are parked in pendingResponses until updateDevice supplies a
 * device. States -1, 1, 3 and 4 tear everything down through destroy.
 */
package app.jieli;

import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import app.bytes.Logger;
import app.bytes.NamedThread;
import app.util.StringUtils;
import app.bytes.ThreadUtils;
import app.core.AppCore;
import app.util.AppUtils;

import app.protocol.CameraRequest;
import app.protocol.CameraResponse;
import app.protocol.DeviceDesc;
import app.protocol.PreviewInfo;

import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.RequestCmd;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.player.VideoThumbnail;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.utils.demuxer.IDemuxer;
import com.dalterex.libs.utils.demuxer.LoopbackRelay;

import app.api.ApiHandler;
import app.api.ApiManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * jieli cmd sender.
 */

public class JieliManager implements OnNotifyListener, OnConnectStateListener {

    public static final String TAG = "JieliMgr";
    /**
     * Set by the library's state callback. isConnected accepts only 0, sendCommand waits while it
     * is 2, and connect treats anything but 1 (the initial and reset value) as success.
     */
    public int connectState = 1;
    public DeviceClient client;
    public Device device;

    /**
     * Last sequence number handed out. handleNotify stamps responses with it, and destroy resets
     * it to 0.
     */
    public int sequence = 0;
    public ApiHandler dispatcher;
    /**
     * Notifies that arrived while no device was set, drained in arrival order by updateDevice.
     * Iterating this synchronized list requires holding its lock, as updateDevice does.
     */
    public List<CameraResponse> pendingResponses = Collections.synchronizedList(new ArrayList<>());
    public LinkedBlockingQueue<NotifyInfo> notifyQueue;
    public Thread notifyThread;
    /**
     * notifyStopped asks the notify thread to exit. notifyThreadDone is cleared by that thread
     * when it starts and set when it leaves, so destroy can wait for it.
     */
    public volatile boolean notifyStopped = false;
    public volatile boolean notifyThreadDone = true;
    public static volatile JieliManager instance = null;

    /**
     * Double-checked locking. Because the field is volatile, the second check sees a fully built
     * instance.
     */
    public static JieliManager getInstance() {
        if (null == instance) {
            synchronized (JieliManager.class) {
                if (null == instance) {
                    instance = new JieliManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only one request can wait for a reply at a time, because sendCommand is synchronized.
     * lastResponse is written by the notify thread and read by the sending thread, which is why
     * both fields are volatile.
     */
    public volatile CameraRequest pendingRequest;
    public volatile CameraResponse lastResponse;

    public SendResponse sendResponse;
    /**
     * The format and frame rate come from the device's reply to the open-stream command and are
     * passed with every video frame to the relay.
     */
    public int rtsFormat = 1;
    public RealtimeStream realtimeStream;
    public int frameRate = 30;
    public DeviceDesc rtsConfig;
    public boolean rtsStarted = false;

    public VideoThumbnail thumbnail;
    public RemoteFile remoteFile;

    /**
     * Closes but does not release the thumbnail, so getThumbnail can reuse the same object.
     */
    public void closeThumbnail() {
        if (null != thumbnail) {
            thumbnail.close();
            Logger.info(TAG, "close video thumbnail uitl.");
        }
    }

    /**
     * destroy manager
     */
    public synchronized void destroy() {
        // Order matters: state is reset first, then the notify thread is stopped, then the queue
        // is dropped, then the client is released.
        Logger.info(TAG, "jieli mgr destroy");
        sequence = 0;
        connectState = 1;
        lastResponse = null;
        pendingRequest = null;
        pendingResponses.clear();
        if (notifyThread != null) {
            // Waits at most 50 000 ms in 100 ms steps, then drops the reference whether or not the
            // thread finished. notifyThreadDone starts as true, so a thread that has not yet run
            // its first line is not waited for.
            notifyStopped = true;
            int cost = 0;
            int waitstep = 100;
            int max = 5 * 10000;
            while (cost < max) {
                if (notifyThreadDone) {
                    break;
                }
                ThreadUtils.sleep(waitstep);
                cost += waitstep;
            }

            notifyThread = null;
        }

        // The queue is set to null so onNotify drops anything the library still delivers during
        // teardown.
        if (notifyQueue != null) {
            notifyQueue.clear();
            notifyQueue = null;
        }

        // Listeners are removed before release so the client's callbacks no longer reach this
        // manager.
        if (client != null) {
            client.unregisterNotifyListener(this);
            client.unregisterConnectStateListener(this);
            client.release();
            client = null;
        }
        device = null;
        if (thumbnail != null) {
            thumbnail.close();
            thumbnail.release();
            thumbnail = null;
        }

        closeRelay();
        Logger.info(TAG, "jieli mgr destroy done");
    }

    /**
     * Wraps from Integer.MAX_VALUE to 0 instead of overflowing. Otherwise it increments, so the
     * first call after destroy returns 1.
     */
    public final int nextSequence() {
        if (sequence >= Integer.MAX_VALUE) {
            sequence = 0;
        } else {
            sequence += 1;
        }
        return sequence;
    }

    /**
     * An existing thumbnail that is not receiving is closed and returned for reuse. If it is
     * receiving, or there is none, a new VideoThumbnail takes its place.
     */
    public VideoThumbnail getThumbnail() {
        if (thumbnail != null && !thumbnail.isReceiving()) {
            thumbnail.close();
        } else {
            thumbnail = new VideoThumbnail();
        }
        return thumbnail;
    }

    /**
     * Runs on the notify thread. Builds a CameraResponse stamped with the current sequence and
     * routes it. An error notify gets code -1. A success whose topic matches the pending request
     * goes to handleResponse, and any other success is dispatched or parked.
     */
    public final void handleNotify(NotifyInfo notify) {
        if (!"CTP_KEEP_ALIVE".equals(notify.getTopic())) {
            Logger.info(TAG, "Device Notify=" + notify);
        }
        String topic = notify.getTopic();
        // A notify without a topic is dropped before any routing or lastResponse update.
        if (StringUtils.isEmpty(topic)) {
            return;
        }
        CameraResponse response = new CameraResponse();
        response.topic = topic;
        response.sequence = sequence;
        response.info = notify;
        response.device = device;

        // Error notifies are neither dispatched nor parked. They only get code -1 and can still
        // become lastResponse below, which ends the sender's wait with a failure.
        if (notify.getErrorType() != 0) {
            response.code = -1;
            if (device != null) {
                // Error types 16 and 15 clear the device's camera-count options. A failed
                // MULTI_COVER_FIGURE closes the thumbnail and fetches the next one on a new
                // thread, which keeps the notify thread free to deliver that command's reply.
                if (notify.getErrorType() == 16
                        || notify.getErrorType() == 15) {
                    device.params.camNumOptions = null;
                } else if (topic.equals("MULTI_COVER_FIGURE")) {
                    closeThumbnail();
                    new NamedThread("cycle_thumb") {
                        @Override
                        public void vrun() {
                            ((JieLiDevApiSender) DalterexSDK.getModule(CameraService.class).cmdSender).fetchNextThumb();
                        }
                    }.start();
                }
            }
        } else {
            // response to the command currently waiting
            if (pendingRequest != null && pendingRequest.cmd.getTopic().equals(topic)) {
                // Without a device, the matching reply is not handed to the dispatcher. It still
                // becomes lastResponse below, so the waiting sendCommand receives it.
                if (device != null) {
                    this.dispatcher.handleResponse(null, response);
                }
            } else {
                if (device != null) {
                    this.dispatcher.dispatch(device, topic, response);
                } else {
                    // kept until a device is set
                    pendingResponses.add(response);
                }
            }
        }
        // Checked after routing, so the dispatcher sees the reply before sendCommand can pick it
        // up. Both success and error notifies with the pending topic end the wait.
        if (pendingRequest != null && pendingRequest.cmd.getTopic().equals(topic)) {
            // if topic is equal, lastResponse will be retained for return;
            lastResponse = response;
        }
    }

    /**
     * Matches by topic only, not by sequence, so any notify with the same topic counts as the
     * reply to this request.
     */
    public final boolean isResponseFor(CameraRequest request) {
        return lastResponse != null && lastResponse.topic.equals(request.cmd.getTopic());
    }

    /**
     * Always starts from a clean state through destroy. Success is judged from connectState, which
     * the library's callback sets, not from client.isConnected().
     */
    public synchronized boolean connect() {
        destroy();
        // The current device is adopted only if it reports connected. Otherwise notifies are
        // parked until updateDevice.
        Device udev = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
        if (udev != null && udev.isConnected()) {
            device = udev;
        }
        // The queue is created before the client so that onNotify has somewhere to put early
        // notifies.
        notifyQueue = new LinkedBlockingQueue<>();
        client = new DeviceClient(AppCore.getInstance().context, 0);
        client.registerNotifyListener(this);
        client.registerConnectStateListener(this);
        client.create("192.168.1.1", 3333);
        int cost = 0;
        int waitstep = 300;
        int max = 5 * 1000;
        do {
            ThreadUtils.sleep(waitstep);
            cost += waitstep;
        } while (client != null && !client.isConnected() && cost < max);
        // The notify thread starts only when the state has moved off 1. The dispatcher is created
        // once and kept across reconnects, because destroy does not clear it.
        if (connectState != 1) {
            sendResponse = new SendResponse() {
                @Override
                public void onResponse(Integer integer) {
                }
            };
            if (null == dispatcher) {
                dispatcher = ApiManager.getInstance().createHandler(7, 4);
            }
            notifyStopped = false;
            // loop start
            notifyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Logger.info(TAG, "notifyHandleThread start...");
                    notifyThreadDone = false;
                    // Polls without blocking and sleeps 20 ms when the queue is empty, so
                    // notifyStopped is seen within about one sleep. An exception while handling
                    // one notify is logged and the loop goes on.
                    while (!notifyStopped) {
                        try {
                            NotifyInfo notify = notifyQueue.poll();
                            if (null != notify) {
                                handleNotify(notify);
                            } else {
                                ThreadUtils.sleep(20);
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e.getMessage(), e);
                        }
                    }
                    notifyThreadDone = true;
                    Logger.info(TAG, "notifyHandleThread exist");
                }
            }, "handle_cmd_notify");
            notifyThread.start();
        }
        return connectState != 1;
    }

    /**
     * True when the command channel is up (state 0); otherwise it connects first and answers
     * whether that worked.
     */
    public boolean isConnected() {
        if (client != null && client.isConnected() && connectState == 0) {
            return true;
        }
        return connect();
    }

    @Override
    public void onNotify(NotifyInfo notifyInfo) {
        // Called on the library's thread and only enqueues, so handling runs on the notify thread.
        // Notifies are dropped while the queue is null, before connect or after destroy.
        if (notifyInfo != null && notifyQueue != null) {
            if (!"CTP_KEEP_ALIVE".equals(notifyInfo.getTopic())) {
                Log.v(TAG, "REV Notify and add to queue =" + notifyInfo.getTopic());
            }
            notifyQueue.add(notifyInfo);
        }
    }

    @Override
    public void onStateChanged(Integer connectState) {
        Logger.info(TAG, "jieli device status :" + connectState);
        // The state is stored before teardown. For -1, 3 and 4, destroy then overwrites it with 1.
        this.connectState = connectState;
        switch (connectState) {
            case -1:
            case 1:
            case 3:
            case 4:
                destroy();
                break;
        }
    }

    /**
     * Blocks and handles one command at a time. It must not be called from the notify thread: that
     * thread produces the reply, so the call would run out the full timeout.
     */
    public synchronized CameraResponse sendCommand(CameraRequest request) {
        if (AppUtils.isMainThread()) {
            Logger.error(TAG, "ERROR run on main thread" + request.toString());
        } else if (Thread.currentThread().getName().equals("handle_cmd_notify")) {
            Logger.error(TAG, "ERROR run on msg handle thread" + request.toString());
        }
        // An empty topic returns a default CameraResponse without touching the connection.
        if (StringUtils.isEmpty(request.cmd.getTopic())) {
            Logger.info(TAG, "unsupported topic");
            return new CameraResponse();
        }
        int cost = 0;
        int waitstep = 300;
        int max = 5 * 1000;
        // Waits up to about 5 s while the state is 2, then fails with code -1 unless the state is
        // 0.
        while (connectState == 2) {
            if (cost >= max) {
                break;
            }
            ThreadUtils.sleep(waitstep);
            cost += waitstep;
        }
        if (connectState != 0) {
            CameraResponse response = new CameraResponse();
            response.code = -1;
            return response;
        }
        // pendingRequest is set before the send so that handleNotify can match even a fast reply.
        request.sequence = nextSequence();
        pendingRequest = request;
        // An operation other than GET or PUT sends nothing, yet the method still waits and returns
        // the timeout response.
        if (request.cmd.getOperation().equals("GET")) {
            Logger.info(TAG, "[START CMD][GET]" + request.toString());
            client.tryToGet((RequestCmd) request.cmd, sendResponse);
        } else if (request.cmd.getOperation().equals("PUT")) {
            Logger.info(TAG, "[START CMD][PUT]" + request.toString());
            // Logs each parameter as key:value between pipes, e.g. [PARAM]:|w:1920|h:1080|.
            SimpleArrayMap<String, String> params = request.cmd.getParams();
            if (params != null && params.size() > 0) {
                StringBuilder builder = new StringBuilder();
                builder.append("[PARAM]:");
                builder.append("|");
                for (int i = 0; i < params.size(); i++) {
                    builder.append(params.keyAt(i));
                    builder.append(":");
                    builder.append(params.valueAt(i));
                    builder.append("|");
                }
                Logger.debug(TAG, builder.toString());
            }
            client.tryToPut((SettingCmd) request.cmd, sendResponse);
        }
        String topic = pendingRequest.cmd.getTopic();
        // Reply timeout per topic: 15 s for format and the file lists, 8 s for capture, access and
        // stream opening, and 3 s for the rest.
        if (topic.equals("FORMAT")
                || topic.equals("BEHIND_MEDIA_FILES_LIST")
                || topic.equals("FORWARD_MEDIA_FILES_LIST")) {
            max = 15 * 1000;
        } else if (topic.equals("PHOTO_CTRL")
                || topic.equals("VIDEO_CTRL")
                || topic.equals("APP_ACCESS")
                || topic.equals("OPEN_RT_STREAM")
                || topic.equals("OPEN_PULL_RT_STREAM")) {
            max = 8 * 1000;
        } else {
            max = 3 * 1000;
        }
        cost = 0;
        waitstep = 10;

        // Polls every 10 ms until max has passed; a reply that arrives during the last sleep is
        // still taken.
        while (cost <= max && !isResponseFor(request)) {
            cost += waitstep;
            ThreadUtils.sleep(waitstep);
        }
        // On timeout a synthetic response with code 4120 and the pending topic is returned like a
        // real reply, so callers must check the code. For a 3 s topic the loop sleeps 301 times,
        // about 3010 ms, before this check.
        if (!isResponseFor(request)) {
            //timed out.
            lastResponse = new CameraResponse();
            lastResponse.topic = pendingRequest.cmd.getTopic();
            lastResponse.sequence = sequence;
            lastResponse.code = 4120;
            Logger.error(TAG, "[TIMEOUT] " + lastResponse.topic);
        }
        Logger.info(TAG, "[END CMD]errCode:" + lastResponse.code + "," + request.toString());
        // Both fields are cleared before returning so the next call starts with no stale reply. A
        // late notify for this topic is then dispatched instead.
        pendingRequest = null;
        CameraResponse tmpResp = lastResponse;
        lastResponse = null;
        return tmpResp;
    }

    /**
     * Stream callbacks. onError stops the stream on a new thread because stopRts sends a command
     * and blocks.
     */
    public OnRealTimeListener realtimeListener = new OnRealTimeListener() {
        @Override
        public void onError(int what, String msg) {
            Log.v(TAG, "video onError:" + what + ",msg:" + msg);
            new NamedThread("stopRTS_runnable") {
                @Override
                public void vrun() {
                    stopRts();
                }
            }.start();
        }

        @Override
        public void onVideo(int type, int packageType, byte[] data, long timestamp, long svrTimestamp) {
            // Frames go to the relay only while one is open. closeRelay sets demuxListener to
            // null, so frames arriving after a stop are dropped.
            if (demuxListener != null) {
                demuxListener.onVideo(rtsFormat, data, timestamp, svrTimestamp, frameRate);
            }
        }

        // Audio packets are ignored.
        @Override
        public void onAudio(int type, int packageType, byte[] data, long timestamp, long svrTimestamp) {

        }

        @Override
        public void onStateChanged(int state) {
            Log.v(TAG, "video onStateChanged:" + state);
        }
    };
    public IDemuxer.SimpleDemuxDataListener demuxListener;

    /**
     * Requires rtsConfig, a device and a state other than 1, and returns code -1 otherwise. Opens
     * the local RealtimeStream first, then asks the device to start sending, and applies the
     * format, size and frame rate from its reply.
     */
    public CameraResponse startRts() {
        Logger.info(TAG, "start RTS...");
        CameraResponse resp = new CameraResponse();
        if (rtsConfig == null || connectState == 1
                || device == null) {
            resp.code = -1;
            return resp;
        }
        PreviewInfo previewInfo = JieliUtils.buildDeviceConfig(device, rtsConfig);
        int format = previewInfo.dataFormat;
        int streamType = previewInfo.payloadType;
        int connectType = previewInfo.cameraIndex;
        int[] resolution = {previewInfo.width, previewInfo.height};
        // Traced: for streamType 1 the local port is 2224, or 2225 when cameraIndex is 2, which
        // also switches to the pull topic. For streamType 0 the stream uses remotePort 2229 with
        // the client's address.
        int port = (streamType == 0) ? 2225 : 2224;
        String topic = "OPEN_RT_STREAM";
        int remotePort = (streamType == 0) ? 2229 : 2224;

        if (connectType == 2) {
            topic = "OPEN_PULL_RT_STREAM";
            port = (streamType == 0) ? 2229 : 2225;
        }
        // A stream still open from an earlier start (the preview's retry) holds the local port.
        if (realtimeStream != null) {
            realtimeStream.release();
        }
        // Any earlier relay is closed before a new LoopbackRelay is made. If creating it throws,
        // demuxListener stays null and frames are dropped.
        closeRelay();
        realtimeStream = new RealtimeStream(streamType);
        realtimeStream.registerStreamListener(realtimeListener);
        try {
            demuxListener = new LoopbackRelay();
        } catch (IOException e) {
            Logger.error(TAG, e);
        }
        if (streamType == 0) {
            realtimeStream.create(remotePort, client.getAddress());
        } else {
            realtimeStream.create(port);
        }
        if (streamType == 0) {
            ThreadUtils.sleep(500);
        }
        ArrayMap<String, String> options = new ArrayMap<>();
        options.put("format", String.valueOf(format));
        options.put("w", String.valueOf(resolution[0]));
        options.put("h", String.valueOf(resolution[1]));
        // The request always asks for 30 fps. The rate in the device's reply is the one applied.
        options.put("fps", String.valueOf(30));
        CameraRequest request = CameraRequest.create(topic, options);
        resp = getInstance().sendCommand(request);
        if (resp.isSuccess()) {
            ArrayMap<String, String> params = resp.info.getParams();
            rtsFormat = JieliUtils.getIntOrZero(params, "format");
            int h = JieliUtils.getIntOrZero(params, "h");
            int w = JieliUtils.getIntOrZero(params, "w");
            int fps = JieliUtils.getIntOrZero(params, "fps");
            JieliUtils.getIntOrDefault(params, "rate", 8000);
            // The resolution is applied to the stream only when the reply's format is 0. The frame
            // rate is applied in every case.
            if (rtsFormat == 0) {
                realtimeStream.setResolution(w, h);
            }
            realtimeStream.setFrameRate(fps);
            frameRate = fps;
            realtimeStream.setSoTimeout(5000);
            realtimeStream.useDeviceTimestamp(false);
            realtimeStream.setMute(true);
        }
        Logger.info(TAG, "start RTS end.");
        return resp;
    }

    /**
     * Without a device it returns a default response. Otherwise it sends the close command for
     * camera index 0, or the pull variant for any other index. It then releases the local stream
     * and relay whatever the device answers, and always returns a default response.
     */
    public CameraResponse stopRts() {
        if (null == device) {
            return new CameraResponse();
        }
        Logger.info(TAG, "stop RTS start...");
        String topic = device.params.camNumIndex == 0 ? "CLOSE_RT_STREAM" : "CLOSE_PULL_RT_STREAM";
        ArrayMap<String, String> option = new ArrayMap<>();
        option.put("status", "1");
        CameraRequest request = CameraRequest.create(topic, option);
        sendCommand(request);
        if (realtimeStream != null) {
            realtimeStream.unregisterStreamListener(realtimeListener);
            realtimeStream.close();
            realtimeStream.release();
            realtimeStream = null;
        }
        closeRelay();
        Logger.info(TAG, "stop RTS end");
        return new CameraResponse();
    }

    /** Closes the loopback relay the player reads the stream from. */
    private void closeRelay() {
        if (demuxListener instanceof LoopbackRelay) {
            ((LoopbackRelay) demuxListener).close();
        }
        // Set to null even when it is not a LoopbackRelay, so onVideo stops forwarding.
        demuxListener = null;
    }

    /**
     * Adopts term only when no device is set or its UUID differs. It then hands every parked
     * notify to the dispatcher in arrival order, removing each one first.
     */
    public synchronized void updateDevice(Device term) {
        if (term == null) {
            return;
        }

        Logger.info(TAG, "update device :" + term.deviceName + "，uuid:" + term.devUuid);
        if (device == null || (device != null && !device.devUuid.equals(term.devUuid))) {
            device = term;
        }
        Logger.info(TAG, "handle mail msg :" + pendingResponses.size());
        // Iterating a synchronized list needs its lock held. Meanwhile, an add from handleNotify
        // waits.
        synchronized (pendingResponses) {
            if (pendingResponses.size() > 0) {
                Iterator<CameraResponse> iterator = pendingResponses.iterator();
                while (iterator.hasNext()) {
                    CameraResponse resp = iterator.next();
                    iterator.remove();
                    this.dispatcher.dispatch(device, resp.topic, resp);
                }
            }
        }
    }
}
