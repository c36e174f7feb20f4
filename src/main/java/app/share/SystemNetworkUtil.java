/*
 * Reports whether the device's location service is on and, when it is off, either shows a
 * two-button dialog that leads to the system location settings or shows a toast. It also opens the
 * system Wi-Fi settings screen after starting a Wi-Fi scan. isLocationEnabled is the check behind
 * requireLocation and checkLocationService. openLocationSettings is the handler the dialog's
 * second button calls.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.bytes.Logger;
import setup.AppSetup;
import app.ui.dialog.DefaultDialog;

import java.util.List;

/**
 * 系统工具类
 */
public class SystemNetworkUtil {

    /** 默认 */
    public static final int OPENAS_NONE = 0;

    /** 自动由软件根据需求相关的软件类型 */
    public static final int OPENAS_APP_AUTO_BYTYPE = 1;

    /** 应用内浏览器打开 */
    public static final int OPENAS_BROWSER_INNER = 1001;

    /** 系统浏览器打开 */
    public static final int OPENAS_BROWSER_SYSTEM = 1002;

    /** 打开淘宝 */
    public static final int OPENAS_BROWSER_TAOBAO_APP = 1003;

    /** 京东应用打开 */
    public static final int OPENAS_BROWSER_JD_APP = 1004;

    /** 天猫网页 */
    public static final int OPENAS_TMALL_WEBSITE = 1005;

    /**
     * 要求打开Location服务
     * 
     * @param showDialog
     *            没有打开Location服务时，是否显示对话框
     * @param showToast
     *            没有打开Location服务且不显示对话框时，是否提示
     * @return Location服务是否已开启
     */
    public static boolean requireLocation(BaseActivity activity,
            boolean showDialog, boolean showToast) {
        // Returning here means no dialog, toast or warning log appears when location is already
        // on.
        if (isLocationEnabled()) {
            return true;
        }

        // showDialog takes precedence: the toast is shown only when showDialog is false and
        // showToast is true.
        if (showDialog) {
            DefaultDialog dlg = DialogFactory.createTwoButtonDialog(
                    activity,
                    activity.getString(R.string.comm_msg_location_service),
                    "Local_Service_Dlg");
            dlg.setFirstButtonText(activity.getString(R.string.comm_btn_cancel));
            dlg.setSecondButtonText(activity
                    .getString(R.string.comm_btn_goto_setting));
            // The lambda captures dlg so the handler can dismiss it before launching the settings
            // screen.
            dlg.setSecondButtonListener((v) -> openLocationSettings(
                    dlg, activity, v));
            dlg.show();
        } else {
            if (showToast) {
                AppSetup.showToast(R.string.comm_msg_location_service);
            }
        }

        // The warning is logged whenever the service is off, whatever the flags. The method
        // returns false even if the user then enables location from the dialog, so callers must
        // check again later.
        Logger.warn("SysViewUtil",
                "没有开启定位服务，将无法获取wifi相关、定位相关的信息");
        return false;
    }

    /**
     * 检测Location是否打开了
     * 
     * @return Location服务是否已开启
     */
    public static boolean checkLocationService(boolean showToast) {
        // Same check as requireLocation, but it never shows a dialog and never logs.
        if (!isLocationEnabled()) {
            if (showToast) {
                AppSetup.showToast(R.string.comm_msg_location_service);
            }
            return false;
        }
        return true;
    }
    
    /**
     * Returns true unconditionally; no device or version check is made.
     */
    public static boolean isSupported() {
        return true;
    }

    /**
     * 检查Location服务是否开启
     * 
     * @return Location服务是否已开启
     */
    public static boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) MyApplication
                .getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // LocationManager.isLocationEnabled() exists only from API level 28. Older versions count
        // location as on if either provider is enabled, so GPS off with the network provider on
        // yields true.
        if (Build.VERSION.SDK_INT >= 28) {
            return lm.isLocationEnabled();
        } else {
            boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = lm
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            return gps || network;
        }
    }

    /**
     * The parameters let the dialog's click lambda pass itself, the activity and the clicked view.
     * The dialog is dismissed before the settings screen starts.
     */
    public static void openLocationSettings(DefaultDialog dialog,
            BaseActivity activity, View v) {
        dialog.dismiss();
        Intent intent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Starts the settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * <p>
     * 说明： 打开Wifi设置界面
     * </p>
     */
    public static void openWifiSettings(Activity a) {
        // 先扫描，让数据在前面
        try {
            // The scan is requested before the screen opens so that results are already being
            // gathered. If it throws, the catch below only logs the exception and no settings
            // screen opens.
            DalterexSDK
                    .getModule(PhoneService.class).netMgr.wifiHandler.scanWifi(false);

            Intent i = new Intent();
            // Only on devices reporting manufacturer "LGE" is the standard Wi-Fi settings action
            // used, and there it is first checked that some activity resolves it. Every other
            // device uses the PICK_WIFI_NETWORK action with no such check.
            if (android.os.Build.MANUFACTURER
                    .equalsIgnoreCase("LGE")) {

                i.setAction(Settings.ACTION_WIFI_SETTINGS);
                final PackageManager packageManager = MyApplication
                        .getAppContext().getPackageManager();
                final List<ResolveInfo> list = packageManager
                        .queryIntentActivities(i, 0);

                // 没有能处理WIFI_SETTINGS的界面时，直接指定系统设置中的Wifi界面
                if (list == null || list.isEmpty()) {
                    // Falls back to the Settings app's Wi-Fi screen by explicit package and class
                    // name.
                    i = new Intent();
                    i.setClassName("com.android.settings",
                            "com.android.settings.wifi.WifiSettings");
                }

                // With an Activity, the screen is started for a result with request code 0.
                // Without one, the application context is used, and it needs
                // FLAG_ACTIVITY_NEW_TASK because it is not an activity context.
                if (a != null) {
                    a.startActivityForResult(i, 0);
                } else {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.getAppContext()
                            .startActivity(i);
                }

            } else {
                // This branch uses plain startActivity even when an Activity is given, so no
                // result comes back.
                i.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                if (a != null) {
                    a.startActivity(i);
                } else {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.getAppContext()
                            .startActivity(i);
                }
            }
        } catch (Exception e) {
            // Failures such as no activity handling the intent are only logged; the caller is not
            // told.
            Logger.error("SysViewUtil", e);
        }
    }
}
