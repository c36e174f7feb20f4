package com.dalterex.app.core.modules.base.handler;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import app.bytes.Logger;

/**
 * Wi-Fi switch, scans and the internet check of the phone.
 */
public class WifiHandler {
    private static final String TAG = "WifiHandler";

    private final WifiManager wifiMgr;
    private final ConnectivityManager netConnMgr;

    public WifiHandler(WifiManager wifiMgr, ConnectivityManager netConnMgr) {
        this.wifiMgr = wifiMgr;
        this.netConnMgr = netConnMgr;
    }

    public boolean checkWifiIsEnable() {
        return wifiMgr != null && wifiMgr.isWifiEnabled();
    }

    /**
     * Starts a scan; the results arrive as SCAN_RESULTS_AVAILABLE_ACTION.
     *
     * @param openWifi switch Wi-Fi on first when it is off
     * @return whether the scan was started
     */
    @SuppressWarnings("deprecation")
    public boolean scanWifi(boolean openWifi) {
        if (wifiMgr == null) {
            return false;
        }
        if (!wifiMgr.isWifiEnabled()) {
            if (!openWifi || !wifiMgr.setWifiEnabled(true)) {
                return false;
            }
        }
        return wifiMgr.startScan();
    }

    /**
     * Whether some network of the phone reaches the internet: the system has validated it (a
     * camera's Wi-Fi is never validated).
     */
    @SuppressWarnings("deprecation")
    public boolean checkInteretNetwork() {
        boolean ok = false;
        if (netConnMgr != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (Network network : netConnMgr.getAllNetworks()) {
                    NetworkCapabilities caps = netConnMgr.getNetworkCapabilities(network);
                    if (caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                        ok = true;
                        break;
                    }
                }
            } else {
                NetworkInfo info = netConnMgr.getActiveNetworkInfo();
                ok = info != null && info.isConnected();
            }
        }
        Logger.info(TAG, "internet available: " + ok);
        return ok;
    }
}
