/*
 * Gathers device facts: model and system strings, CPU name, core count and frequencies from /proc
 * and /sys, SIM state, and a persistent device id. It also decides whether the config's
 * isSupportNativePlay flag is supported, unsupported or unknown. init must run first, because it
 * creates telephonyManager and phoneCapacityNao and sets the model strings that the cached-ability
 * check compares. initDelay then creates and initializes the capacity, status, network and
 * location managers and queries stored phone ability. GPS messages on the event bus are forwarded
 * to locMgr, which initDelay creates.
 */
package com.dalterex.app.core.modules.base.service;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalterex.app.core.fw.db.DatabaseInitializer;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.db.PhoneCapacityNao;
import com.dalterex.app.core.modules.base.model.ConfigInfo;

import org.greenrobot.eventbus.Subscribe;

import app.util.StringUtils;

import gps.GpsFix;

import app.bytes.ByteUtils;
import app.bytes.FileUtils;
import app.bytes.IoUtils;
import app.bytes.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.Random;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PhoneService extends AbsService {
    private static final String TAG = "PhoneService";
    /**
     * File name appended to a storage root in getImei to form the path where the device id is
     * mirrored.
     */
    public static final String IMEI_SAVE_FILE = ".clientsn";
    private TelephonyManager telephonyManager;/*手机状态管理器*/
    private String modelName; //型号
    private String systemVerInfo; //系统版本
    private String imei;/*手机唯一标识符*/

    public static final int NATIVE_PLAY_UNKNOW = -1;/*不在指定的型号里面*/
    public static final int NATIVE_PLAY_SUPPORT = 1;
    public static final int NATIVE_PLAY_UNSUPPORT = 0;
    /**
     * Holds one of the three NATIVE_PLAY_* values.
     */
    public static int isSupportNativePlay = -1;/*默认本地播放能力 1-支持本地播放, 0- 不支持本地播放, -1 - 不在指定的型号里面*/
    /**
     * 对于HD硬解码用到的标签
     */
    public static int HD_DECODE = 1;
    public static int SF_DECODE = 0;
    public static int supportHardDecode = -1; //是否支持硬件高清解码
    private static boolean isUpload = false;

    public static final int SCREEN_HIGH = 1;
    public static final int SCREEN_MID = 2;
    public static final int SCREEN_LOW = 3;
    public static int screenLevel = SCREEN_MID; //默认是中间屏幕
    public static boolean IS_FULL_SCREEN=false;
    public LocationMgr locMgr;
    public ConfigMgr configMgr;
    public PhoneCapacityMgr phoneCapacityMgr;
    public PhoneCapacityNao phoneCapacityNao;
    public PhoneStatusMgr phoneStatusMgr;
    public NetworkMgr netMgr;

    public PhoneService(Context context) {
        super(context);
    }

    /**
     * Produces "manufacturer/model/release", for example "Maker/M1/10". PhoneCapacityMgr
     * lower-cases it to "maker/m1/10" before checking its list.
     */
    public static String getPhoneUniqueType(){
        return android.os.Build.MANUFACTURER + "/" + android.os.Build.MODEL + "/" + android.os.Build.VERSION.RELEASE;
    }

    public String getModelName (){
        return modelName;
    }

    public String getSystemVerInfo (){
        return systemVerInfo;
    }

    public static String getCpuName() {
        FileReader fr = null;
        BufferedReader br = null;
        try {
            String text = null;
            fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr);
            text = br.readLine();
            if (text == null) {
                text = "";
            }
            // Splits the first cpuinfo line at the first colon followed by whitespace, so
            // "Processor\t: X rev 1" yields "X rev 1". With no such colon, or an empty line, there
            // is no second element, the index throws, and the catch returns null.
            String[] array = text.split(":\\s+", 2);
            return array[1];
        } catch (Exception e) {
            Logger.error(TAG, e);
            return null;
        }finally {
            IoUtils.close(br);
            IoUtils.close(fr);
        }
    }

    //CPU Core Count
    public static int getCpuNum() {
        // Only names cpu0 through cpu9 match, so at most ten entries are counted, and names like
        // cpufreq or cpuidle are excluded.
        class CpuFilter implements FileFilter {
            public boolean accept(File pathname) {
                // Check if filename is "cpu", followed by a single digit 0-9
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            // Return the number of cores (virtual CPU devices)
            return files.length;
        } catch (Exception e) {
            // Log failure
            Logger.error(TAG, "CPU Count: Failed." );
            // Default to return 1 core
            return 1;
        }
    }

    //CPU Freq
    public static final String CPU_INFO_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/";
    public static final String CPU_INFO_CUR_FREQ_PATH = CPU_INFO_PATH + "scaling_cur_freq";
    public static final String CPU_INFO_MAX_FREQ_PATH = CPU_INFO_PATH + "cpuinfo_max_freq";
    public static final String CPU_INFO_MIN_FREQ_PATH = CPU_INFO_PATH + "cpuinfo_min_freq";
    public static final String CPU_NAME_PATH = "/proc/cpuinfo";

    /**
     * Returns the number on the first line of the sysfs file, which getPhoneInfo labels as kHz. An
     * empty file makes parseInt("") throw, so a missing, empty or non-numeric file gives 0. The
     * max and min readers below follow the same pattern.
     */
    public static int getCurCpuFreq() {
        FileReader fr = null;
        BufferedReader br = null;
        try {
            String text = null;
            fr = new FileReader(CPU_INFO_CUR_FREQ_PATH);
            br = new BufferedReader(fr);
            text = br.readLine();
            if (text == null) {
                text = "";
            }
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            Logger.error(TAG,e);
        }finally {
            IoUtils.close(br);
            IoUtils.close(fr);
        }
        return 0;
    }

    public static int getMaxCpuFreq() {
        FileReader fr = null;
        BufferedReader br = null;
        try {
            String text = null;
            fr = new FileReader(CPU_INFO_MAX_FREQ_PATH);
            br = new BufferedReader(fr);
            text = br.readLine();
            if (text == null) {
                text = "";
            }
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            Logger.error(TAG,e);
        }finally {
            IoUtils.close(br);
            IoUtils.close(fr);
        }
        return 0;
    }

    public static int getMinCpuFreq() {
        FileReader fr = null;
        BufferedReader br = null;
        try {
            String text = null;
            fr = new FileReader(CPU_INFO_MIN_FREQ_PATH);
            br = new BufferedReader(fr);
            text = br.readLine();
            if (text == null) {
                text = "";
            }
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            Logger.error(TAG,e);
        }finally {
            IoUtils.close(br);
            IoUtils.close(fr);
        }
        return 0;
    }

    /**
     * Restores the cached ability JSON. Missing keys read as "" or 0. The cached decode value is
     * applied to the config only when both the stored model and system strings equal the current
     * ones. init sets those strings before calling this method.
     */
    private void getPhoneAbilityFromLocal(){
        String content = DatabaseInitializer.getString("app_hard_decode_support_tagstring","");
        if(StringUtils.isEmpty(content)){
            return;
        }
        try{
            JSONObject jsobj = new JSONObject(content);
            String localModel = jsobj.optString("phoneModel");
            String localSystem = jsobj.optString("phoneSystem");
            int decode = jsobj.optInt("decode");
            isUpload = (jsobj.optInt("upload")==1);
            if(localModel.equals(modelName) && localSystem.equals(systemVerInfo)){//如果是相同的手机型号和系统版本，就读取本地支持的能力
                DalterexSDK.configMgr.config.isSupportNativePlay = decode;
            }
        }catch (Exception e){
            Logger.warn(TAG,"get harDecode fail");
        }
    }

    /**
     * Writes the same key that getPhoneAbilityFromLocal reads, storing upload as 1 or 0. Any JSON
     * or storage exception is dropped silently.
     */
    private void savePhoneAbility(){
        try{
            JSONObject json = new JSONObject();
            json.put("phoneModel",modelName);
            json.put("phoneSystem",systemVerInfo);
            json.put("decode",supportHardDecode);
            json.put("upload",(isUpload?1:0));
            DatabaseInitializer.putString("app_hard_decode_support_tagstring",json.toString());
            Logger.warn(TAG,"savePhoneAbility:" + modelName + "|" + systemVerInfo + "|" + supportHardDecode + "|" + isUpload);
        }catch(Exception e){

        }
    }

    /**
     * @return String
     * @Description:读取IMEI
     */
    public synchronized String getImei() {
        // On Android R or later the id file lives under the app's inner root instead of the user
        // storage root.
        String imeiPath = StorageMgr.USER_PATH_ROOT + IMEI_SAVE_FILE;
        if (ByteUtils.isAndroidROrLater()) {
            imeiPath = StorageMgr.INNER_PATH_APP_ROOT + IMEI_SAVE_FILE;
        }
        // Once imei holds a value, it is returned without touching storage. Otherwise the sources
        // are tried in order: database, id file, ANDROID_ID, then a generated value. Because the
        // method is synchronized, concurrent first callers can't each create a different id.
        if (null == imei && (StringUtils.isEmpty(imei) || imei.length() < 6)) {
            imei = DatabaseInitializer.getString("my_android_id_tagstring", "");//先从数据库中读取imei号，如果数据库中没有才从文件中读
            if (StringUtils.isEmpty(imei)) {
                // Reached only when the database had no id.
                imei = FileUtils.readImeiFile(imeiPath);
                if (StringUtils.isEmpty(imei)) {
                    if (StringUtils.isEmpty(imei)) {
                        try {
                            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        } catch (Exception e) {
                            Logger.fatal(TAG, "Settings.Secure getDeviceId() failed.");
                        }
                    }
                    if (StringUtils.isEmpty(imei)) {
                        Random rd= new Random();
                        // r is always four digits, from 1000 to 9999, so the id is the millisecond
                        // clock followed by those four digits. For example, clock 1000 and r 4821
                        // give "10004821".
                        int r= rd.nextInt(9000) + 1000;
                        imei = System.currentTimeMillis() + String.valueOf(r);
                        Logger.warn(TAG, "make new imei = " + imei);
                    }
                    // A value that came from ANDROID_ID or was generated is stored in both places,
                    // so later runs find it in the database first.
                    DatabaseInitializer.putString("my_android_id_tagstring", imei);//先将imei写入数据库，再写入文件
                    FileUtils.writeImeiFile(imei, imeiPath);
                }else{//设备imie有内容，把数据库中的也更新一下
                    // The file copy is copied back into the database so that source is hit first
                    // next time.
                    DatabaseInitializer.putString("my_android_id_tagstring", imei);
                }
            }else{//先从数据库中读取，如果读取到，判断一下文件存在不存在，再同步写入文件
                // The database had the id, so the file is only rewritten when it is absent or
                // zero-length.
                File f = new File(imeiPath);
                if(!f.exists() || f.length() == 0){
                    FileUtils.writeImeiFile(imei, imeiPath);
                }
            }
        }
        return imei;
    }

    /**
     * Calling getImei here may create and persist an id. Unreadable CPU frequencies print as 0 and
     * an unparsable CPU name prints as "null".
     */
    public String getPhoneInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("MODE:" )
                .append(getModelName())
                .append("\nSystem Version:").append(getSystemVerInfo())
                .append("\nIMEI:").append(getImei())
                .append("\nCPU:").append(Build.CPU_ABI).append("-").append(Build.CPU_ABI2)
                .append("\nCPU_NAME:").append( getCpuName() )
                .append("\nCPU_MAX_FREQ:").append( getMaxCpuFreq() ).append("KHZ")
                .append("\nCPU_MIN_FREQ:").append( getMinCpuFreq() ).append("KHZ")
                .append("\nCPU_CUR_FREQ:").append( getCurCpuFreq() ).append("KHZ")
                .append("\nAPP Config:").append(ConfigMgr.appInfo.toString())
                .append("\n");
        return sb.toString();
    }

    /**
     * Needs telephonyManager from init. Only SIM_STATE_UNKNOWN and SIM_STATE_ABSENT return false,
     * so a locked or PIN-required SIM still counts as present.
     */
    public boolean getSIMState() {
        int p = telephonyManager.getSimState();
        Logger.warn(TAG, "UNKNOWN-0,ABSENT-1,PIN_REQUIRED-2,PUK_REQUIRED-3,NETWORK_LOCKED-4,READY-5"
            +" getSIMState()... "+p);
        if(p == TelephonyManager.SIM_STATE_UNKNOWN || p == TelephonyManager.SIM_STATE_ABSENT){
            return false;
        }else{
            return true;
        }
    }

    @Override
    public void init() {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        phoneCapacityNao = new PhoneCapacityNao();
        // Must be set before getPhoneAbilityFromLocal, which compares the cached strings against
        // these.
        modelName = Build.MANUFACTURER + " " + Build.MODEL;
        systemVerInfo = Build.BRAND + " " + Build.VERSION.RELEASE;
        getPhoneAbilityFromLocal();
        ConfigInfo configInfo = DalterexSDK.configMgr.config;
        // Falls back to the codec list only when the cache left the flag at -1. The result then
        // becomes 1 or 0.
        if(configInfo.isSupportNativePlay == NATIVE_PLAY_UNKNOW){
            boolean isSupport = PhoneCapacityMgr.isSupportMdCodec(getPhoneUniqueType());
            configInfo.isSupportNativePlay = (isSupport?NATIVE_PLAY_SUPPORT:NATIVE_PLAY_UNSUPPORT);
        }
    }

    /**
     * Each manager is constructed before any is initialized. getImei runs early so the id is
     * resolved and persisted as part of startup.
     */
    @Override
    public void initDelay() {
        configMgr = DalterexSDK.getModule(ConfigMgr.class);
        getImei();
        phoneCapacityMgr = new PhoneCapacityMgr(context);
        phoneStatusMgr = new PhoneStatusMgr(this,context);
        netMgr = new NetworkMgr(this,context);
        locMgr = new LocationMgr(context);
        phoneCapacityMgr.init();
        phoneStatusMgr.init();
        netMgr.init();
        locMgr.init();
        phoneCapacityNao.queryPhoneAbility();
    }


    @Override
    public void onDestroy() {
        netMgr.destroy();
        phoneStatusMgr.destroy();
        phoneCapacityMgr.destroy();
    }

    /**
     * The bus delivers this on a background thread. Message 265731 must carry a GpsFix, or the
     * cast throws. It uses locMgr, which is only set once initDelay has run.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDeviceMsgReceive(CameraEBusMsg<?> event) {
        // GPS info message
        if(event.msgId == 265731){
            GpsFix gpsFix = (GpsFix)event.param;
            locMgr.saveLastLatlng(gpsFix.position);
        }
    }
}
