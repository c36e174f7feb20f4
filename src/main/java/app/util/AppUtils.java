package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import java.util.List;

import app.bytes.Logger;
import app.core.AppCore;
import app.share.ScreenUtils;

/**
 * App, thread and Wi-Fi facts the camera code asks for.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return ScreenUtils.getDisplayMetrics(context);
    }

    /**
     * True when no process of this app is in the foreground.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == Process.myPid()) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    /**
     * The Wi-Fi gateway from the system's DHCP info, e.g. "192.168.1.254"; null when there is
     * none (not on Wi-Fi).
     */
    public static String getGatewayIp(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wm.getDhcpInfo();
            if (dhcpInfo != null && dhcpInfo.gateway != 0) {
                return Formatter.formatIpAddress(dhcpInfo.gateway);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return null;
    }

    /**
     * This phone's own address on the Wi-Fi; null when it has none.
     */
    public static String getLocalIp(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            if (info != null && info.getIpAddress() != 0) {
                return Formatter.formatIpAddress(info.getIpAddress());
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return null;
    }

    /**
     * Sends the app's traffic over the Wi-Fi network (the camera's, which has no internet), even
     * while mobile data is the system's default network.
     */
    public static void prepareNetwork() {
        ConnectivityManager cm = connectivity();
        if (cm == null) {
            return;
        }
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                boolean bound = cm.bindProcessToNetwork(network);
                Logger.info(TAG, "bind process to wifi network " + network + ": " + bound);
                return;
            }
        }
        Logger.warn(TAG, "prepareNetwork: no wifi network");
    }

    /**
     * Gives the app's traffic back to the system's default network.
     */
    public static void releaseNetwork() {
        ConnectivityManager cm = connectivity();
        if (cm != null) {
            cm.bindProcessToNetwork(null);
        }
    }

    private static ConnectivityManager connectivity() {
        Context context = AppCore.getInstance().context;
        if (context == null) {
            return null;
        }
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
