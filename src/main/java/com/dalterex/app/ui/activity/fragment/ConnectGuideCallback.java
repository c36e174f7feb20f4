/*
 * When the guide from the help choice is confirmed, this arms an open discovery and opens Wi-Fi
 * settings, so the fragment's next onResume connects.
 */
package com.dalterex.app.ui.activity.fragment;

import app.bytes.Callback;

import app.share.SystemNetworkUtil;

public class ConnectGuideCallback implements Callback {
    public final ConnectCameraTask task;

    public ConnectGuideCallback(ConnectCameraTask task) {
        this.task = task;
    }

    @Override
    public Object call(Object result) {
        task.fragment.connectPending = true;
        SystemNetworkUtil.openWifiSettings(task.fragment.getHostActivity());
        return null;
    }
}
