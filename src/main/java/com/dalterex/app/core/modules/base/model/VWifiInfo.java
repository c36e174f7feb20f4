/*
 * Wraps one Wi-Fi network, built from an active connection, a scan result, a saved configuration
 * or an explicit SSID and BSSID. Equality and hash use only the BSSID, so two access points
 * sharing an SSID are distinct. Ordering uses the SSID case-insensitively, so compareTo and equals
 * can disagree. getRssiLevel turns the stored signal strength into a bucket index.
 */
package com.dalterex.app.core.modules.base.model;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import app.util.StringUtils;

import java.util.ArrayList;

/**
 * WIFI连接信息
 */
public class VWifiInfo implements Comparable<VWifiInfo>{
    /**
     * rssi is left at 0 on this path and on the configuration path.
     */
    public VWifiInfo(String ssid,String mac) {
        this.ssid = ssid;
        this.bssid = mac;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VWifiInfo that = (VWifiInfo) o;

        // A null BSSID equals only another null BSSID, which keeps the method consistent with
        // hashCode.
        return bssid != null ? bssid.equals(that.bssid) : that.bssid == null;

    }

    @Override
    public int hashCode() {
        return bssid != null ? bssid.hashCode() : 0;
    }

    public VWifiInfo(WifiInfo wifiInfo) {
        this.ssid = StringUtils.normalize(wifiInfo.getSSID());
        this.bssid = StringUtils.normalize(wifiInfo.getBSSID());
        this.rssi = wifiInfo.getRssi();
    }

    public VWifiInfo(ScanResult ssid) {
        this.ssid = StringUtils.normalize(ssid.SSID);
        this.bssid = StringUtils.normalize(ssid.BSSID);
        this.rssi = ssid.level;
    }

    public VWifiInfo(WifiConfiguration configuration) {
        this.ssid = StringUtils.normalize(configuration.SSID);
        this.bssid = StringUtils.normalize(configuration.BSSID);
    }

    /**
     * Field initializers run before any constructor body whatever their textual position, so the
     * constructors' assignments win.
     */
    public String ssid = "";
    public String bssid = "";
    public String password = "1234567890";
    private int rssi;

    public ArrayList<String> repeatSsidList; //wifi重复的SSID列表

    @Override
    public String toString() {
        return "VWifiInfo{" +
                "ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", password='" + password + '\'' +
                ", repeatSsidList=" + repeatSsidList +
                '}';
    }

    //得到信号的等级，在0到numLevels-1之间
    public int getRssiLevel(int numLevels){
        // Splits 326 units into numLevels buckets starting at -126, and numLevels of 0 throws
        // ArithmeticException. With numLevels 5, pLevels is 65 and the thresholds are -126, -61,
        // 4, 69 and 134, so an rssi of -70 gives 1 and an rssi of -50 gives 2.
        int pLevels = 326/numLevels;
        for (int i = 0; i < numLevels; i++) {
            if (rssi < -126 + i * pLevels) {
                return i;
            }
        }
        return numLevels-1;
    }

    @Override
    public int compareTo(VWifiInfo vWifiInfo) {
        // A null argument or null SSID sorts before this one, and a null SSID here sorts first.
        if(vWifiInfo == null || vWifiInfo.ssid == null){
            //从小到大排序
            return 1;
        }
        if(this.ssid == null){
            return -1;
        }
        // Clamps the case-insensitive difference to -1, 0 or 1.
        int ret = this.ssid.compareToIgnoreCase(vWifiInfo.ssid);
        if(ret > 0){
            ret = 1;
        }else if(ret < 0){
            ret = -1;
        }
        return ret;
    }
}
