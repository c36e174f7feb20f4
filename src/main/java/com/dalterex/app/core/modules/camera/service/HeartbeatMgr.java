package com.dalterex.app.core.modules.camera.service;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiResponse;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import app.api.ApiCaller;
import app.bytes.Logger;
import app.bytes.NamedThread;
import app.bytes.ThreadUtils;

/**
 * Keeps a connected device alive: every MAIL_CHECK_PERIOD seconds it sends the device's mailbox
 * command (Basic_Msg_MailBox, the family's heartbeat, whose reply also updates the record state),
 * and every second, while the preview screen lets it, asks for the live GPS position. Once the
 * device has answered a heartbeat, MAX_FAILS heartbeats in a row without a reply make it count as
 * lost (message 262150, on which CameraService disconnects it). A family with no command for one
 * of the two skips it.
 */
public class HeartbeatMgr {
    public static final String TAG = "HeartbeatMgr";
    public static final int MAX_FAILS = 3;

    /** seconds between two heartbeats; a JieLi camera sets it to half its keep-alive timeout */
    public static int MAIL_CHECK_PERIOD = 5;
    /** no heartbeat is sent while set */
    public static volatile boolean isPaused = false;
    /** no GPS position is asked while set; the preview screen clears it while it shows */
    public static volatile boolean isGpsPaused = true;

    private final Map<Device, Worker> workers = new HashMap<>();

    public HeartbeatMgr(CameraService cameraService) {
    }

    /**
     * Starts the heartbeat of dev unless it already runs.
     */
    public synchronized void start(Device dev) {
        if (dev == null) {
            return;
        }
        Worker worker = workers.get(dev);
        if (worker != null && worker.isAlive() && !worker.stopped) {
            return;
        }
        worker = new Worker(dev);
        workers.put(dev, worker);
        worker.start();
    }

    public synchronized void stop(Device dev) {
        if (dev == null) {
            return;
        }
        Worker worker = workers.remove(dev);
        if (worker != null) {
            worker.stopped = true;
            worker.interrupt();
        }
    }

    public synchronized void destroy() {
        for (Worker worker : workers.values()) {
            worker.stopped = true;
            worker.interrupt();
        }
        workers.clear();
    }

    private synchronized void finished(Worker worker) {
        if (workers.get(worker.device) == worker) {
            workers.remove(worker.device);
        }
    }

    private class Worker extends NamedThread {
        final Device device;
        volatile boolean stopped = false;
        boolean heartbeatSupported = true;
        boolean gpsSupported = true;
        boolean answered = false;
        int fails = 0;

        Worker(Device device) {
            super("heartbeat_" + device.ssid);
            this.device = device;
        }

        @Override
        public void vrun() {
            long lastBeat = 0;
            // Runs until stopped: it starts before the router marks the device connected.
            while (!stopped) {
                long now = System.currentTimeMillis();
                if (heartbeatSupported && !isPaused
                        && now - lastBeat >= Math.max(1, MAIL_CHECK_PERIOD) * 1000L) {
                    lastBeat = now;
                    beat();
                    if (stopped) {
                        break;
                    }
                }
                if (gpsSupported && !isGpsPaused) {
                    ApiResponse rsp = ApiCaller.query(device, AbsApi.DEV_GET_REALTIME_GPS_POS);
                    if (rsp.code == ApiCaller.ERROR_NOT_SUPPORTED) {
                        gpsSupported = false;
                    }
                }
                ThreadUtils.sleep(1000L);
            }
        }

        private void beat() {
            ApiResponse rsp = ApiCaller.query(device, AbsApi.Basic_Msg_MailBox);
            if (rsp.code == ApiCaller.ERROR_NOT_SUPPORTED) {
                heartbeatSupported = false;
                return;
            }
            if (rsp.code == ApiCaller.ERROR_NO_REPLY) {
                // A heartbeat the device never answered (a family that keeps its own channel)
                // proves nothing about the link.
                if (!answered) {
                    return;
                }
                fails++;
                Logger.warn(TAG, "heartbeat without reply " + fails + " from " + device.ipAddrStr);
                if (fails >= MAX_FAILS && !stopped) {
                    stopped = true;
                    Logger.warn(TAG, "device lost: " + device.ssid);
                    EventBus.getDefault().post(new CameraEBusMsg<>(262150, device));
                }
            } else {
                answered = true;
                fails = 0;
            }
        }

        @Override
        public void onEnd() {
            finished(this);
        }
    }
}
