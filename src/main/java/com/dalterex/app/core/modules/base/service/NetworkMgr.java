/*
 * Watches Wi-Fi and connectivity and steers which network the process uses. init creates the
 * system services and the WifiHandler, then registers a WifiReceiver for scan-result,
 * network-state and connectivity broadcasts until destroy unregisters it. The query methods read
 * the Wi-Fi state through ConnectivityManager and WifiManager, and return false or null before
 * init. switchToPriorityNetwork(false) remembers the network the process is bound to in devNetwork
 * and unbinds it; switchToPriorityNetwork(true) binds that remembered network again.
 */
package com.dalterex.app.core.modules.base.service;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.dalterex.app.core.modules.base.handler.WifiHandler;
import com.dalterex.app.core.modules.base.model.VWifiInfo;
import com.dalterex.app.core.modules.base.model.WifiReceiver;

import app.bytes.Logger;
import app.util.StringUtils;

/**
 * 网络管理：WIFI状态、当前连接的WIFI，以及进程绑定的网络（设备WIFI或可上网的网络）
 */
public class NetworkMgr extends AbsMgr {
    private static final String TAG = "NetworkMgr";

    private final Context context;

    /**
     * These public fields stay null until init runs.
     */
    public ConnectivityManager netConnMgr;
    public WifiManager wifiMgr;
    public WifiHandler wifiHandler;
    private WifiReceiver wifiReceiver;

    /**
     * The device network the process was bound to before switching to the internet one.
     */
    private Network devNetwork;

    public NetworkMgr(PhoneService manager, Context context) {
        this.context = context;
    }

    @Override
    public void init() {
        netConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Taken from the application context, so the WifiManager does not hold on to the caller's
        // context.
        wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiHandler = new WifiHandler(wifiMgr, netConnMgr);
        wifiReceiver = new WifiReceiver(netConnMgr, wifiMgr, wifiHandler);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(wifiReceiver, filter);
    }

    @Override
    public void destroy() {
        if (wifiReceiver != null) {
            try {
                // unregisterReceiver throws if the receiver is not registered; that case is
                // logged, and the field is cleared either way.
                context.unregisterReceiver(wifiReceiver);
            } catch (Exception e) {
                Logger.warn(TAG, "wifi receiver not registered");
            }
            wifiReceiver = null;
        }
    }

    /**
     * The Wi-Fi the phone is connected to, or null.
     */
    public VWifiInfo getCurrWifi() {
        if (!isWifiConnected()) {
            return null;
        }
        // Reached only after isWifiConnected succeeded, so init has run and wifiMgr is set.
        WifiInfo info = wifiMgr.getConnectionInfo();
        return info == null ? null : new VWifiInfo(info);
    }

    @SuppressWarnings("deprecation")
    public boolean isWifiConnected() {
        if (netConnMgr == null) {
            return false;
        }
        // Uses the deprecated per-type lookup; this is null on hardware without Wi-Fi.
        NetworkInfo info = netConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /**
     * The name of the connected Wi-Fi without quotes, or null when there is none or the system
     * hides it ("<unknown ssid>").
     */
    public String getValidConnectedSsid() {
        VWifiInfo wifi = getCurrWifi();
        // Any name containing "unknown" is rejected, including a real network whose name contains
        // that word.
        if (wifi == null || StringUtils.isEmpty(wifi.ssid) || wifi.ssid.contains("unknown")) {
            return null;
        }
        return wifi.ssid;
    }

    /**
     * Whether the phone reaches the internet now.
     */
    public boolean checkInternetLink() {
        return wifiHandler != null && wifiHandler.checkInteretNetwork();
    }

    /**
     * Whether the process is bound to a Wi-Fi network (the camera's).
     */
    public boolean isBindDevNetwork() {
        Network bound = getBoundNetwork();
        if (bound == null) {
            return false;
        }
        // netConnMgr is non-null here, because getBoundNetwork returns null without it.
        NetworkInfo info = netConnMgr.getNetworkInfo(bound);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * @param devFirst true binds the process to the device network again, false frees it so
     *                 traffic takes the network that reaches the internet
     */
    public void switchToPriorityNetwork(boolean devFirst) {
        if (netConnMgr == null) {
            return;
        }
        if (devFirst) {
            // If no device network was saved, true does nothing.
            if (devNetwork != null) {
                bindNetwork(devNetwork);
                Logger.info(TAG, "bind to device network " + devNetwork);
            }
        } else {
            // The saved network is overwritten only when something is bound. For example: bound to
            // camera network W, calling false saves W and unbinds; calling false again keeps W;
            // calling true binds W again.
            Network bound = getBoundNetwork();
            if (bound != null) {
                devNetwork = bound;
            }
            // Binding to null clears the binding, so traffic follows the system default network.
            bindNetwork(null);
            Logger.info(TAG, "unbind device network");
        }
    }

    @SuppressWarnings("deprecation")
    private Network getBoundNetwork() {
        if (netConnMgr == null) {
            return null;
        }
        // API 23 replaced the static process-network calls with instance methods.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return netConnMgr.getBoundNetworkForProcess();
        }
        return ConnectivityManager.getProcessDefaultNetwork();
    }

    @SuppressWarnings("deprecation")
    private void bindNetwork(Network network) {
        // Has no null check of its own; callers verify netConnMgr first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            netConnMgr.bindProcessToNetwork(network);
        } else {
            ConnectivityManager.setProcessDefaultNetwork(network);
        }
    }
}
