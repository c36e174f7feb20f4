/*
 * Tracks a camera recording's on/off state and elapsed time. It posts a CameraEBusMsg on EventBus
 * whenever recording actually starts or stops. getTimes derives a live duration from startTime
 * while recording and otherwise returns the stored duration.
 */
package com.dalterex.app.core.modules.camera.model;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;

import app.util.TimeUtils;

import org.greenrobot.eventbus.EventBus;

public class RecordInfo {
    public static final int REC_OFF = 0;
    public static final int REC_ON = 1;
    public static final int REC_UI_HISTORY_STATUS_INIT = -1;
    /** 上次录制的历时, 单位:毫秒 */
    public long times = 0;
    /** 本次开始录制的时间点 */
    public long startTime = 0;
    /** 是否已开始录制 */
    public boolean isStarted = false;
    /** 是否已打开传感器录制 */
    public boolean isSensorRecOn = false;
    public int uiHistoryStatus = REC_UI_HISTORY_STATUS_INIT;

    //********************************************************************
    public long getTimes() {
        // While recording, this recomputes and caches the elapsed time. After stoped, startTime is
        // 0, so the final duration stored there is returned unchanged.
        if (isStarted && startTime > 0) {
            times = System.currentTimeMillis() - startTime;
        }
        return times;
    }

    public void started() {
        if (!isStarted) {
            isStarted = true;
            times = 0;
            startTime = System.currentTimeMillis();
            EventBus.getDefault().post(new CameraEBusMsg<>(264449, true));
        }
    }

    public void stoped() {
        if (isStarted) {
            isStarted = false;
            times = System.currentTimeMillis() - startTime;
            startTime = 0;
            isSensorRecOn = false;
            EventBus.getDefault().post(new CameraEBusMsg<>(264449, false));
        }
    }

    public void started(long time) {
        if (!isStarted) {
            isStarted = true;
            //sec -- ms
            times = time * 1000;
            // Back-dates the start so that getTimes continues from the duration the caller
            // reports. For example, time 5 gives times 5000 and startTime now minus 5000, so
            // getTimes called 2000 ms later returns 7000.
            startTime = System.currentTimeMillis() - times;
            EventBus.getDefault().post(new CameraEBusMsg<>(264449, true));
        }
    }

    public String getShowTime() {
        return TimeUtils.formatDuration(getTimes());
    }
}
