package com.dalterex.app.core.modules.base.handler;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dalterex.app.core.modules.base.DalterexSDK;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

import app.bytes.Logger;
import app.util.StringUtils;

/**
 * Finds the hardware address of a camera, from the ARP table or from the Wi-Fi it spans.
 */
public class MacHandler {
    private static final String TAG = "MacHandler";
    private static final String ARP_TABLE = "/proc/net/arp";
    private static final String EMPTY_MAC = "00:00:00:00:00:00";
    /** what Android reports when it hides the address */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    /**
     * The address that the phone's ARP table holds for the IP, or null. Newer systems do not let
     * apps read the table; null then too.
     */
    public static String getMacByIpAddress(String ipAddr) {
        if (StringUtils.isEmpty(ipAddr)) {
            return null;
        }
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(ARP_TABLE));
            String line;
            while ((line = br.readLine()) != null) {
                // IP address  HW type  Flags  HW address  Mask  Device
                String[] cols = line.trim().split("\\s+");
                if (cols.length >= 4 && cols[0].equals(ipAddr) && cols[3].matches("..:..:..:..:..:..")
                        && !EMPTY_MAC.equals(cols[3])) {
                    return cols[3];
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, "arp table not readable: " + e.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ignore) {
                }
            }
        }
        return null;
    }

    /**
     * The BSSID of the Wi-Fi with this name: the connected one first, then the scan results.
     */
    public static String getMacFromSSID(String ssid) {
        Context ctx = DalterexSDK.getContext();
        if (StringUtils.isEmpty(ssid) || ctx == null) {
            return null;
        }
        try {
            WifiManager wifiMgr = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr == null) {
                return null;
            }
            WifiInfo info = wifiMgr.getConnectionInfo();
            if (info != null && ssid.equals(StringUtils.normalize(info.getSSID())) && isUsable(info.getBSSID())) {
                return info.getBSSID();
            }
            List<ScanResult> results = wifiMgr.getScanResults();
            if (results != null) {
                for (ScanResult r : results) {
                    if (ssid.equals(StringUtils.normalize(r.SSID)) && isUsable(r.BSSID)) {
                        return r.BSSID;
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, "no bssid for " + ssid + ": " + e.getMessage());
        }
        return null;
    }

    private static boolean isUsable(String mac) {
        return !StringUtils.isEmpty(mac) && !EMPTY_MAC.equals(mac) && !HIDDEN_MAC.equals(mac);
    }
}
