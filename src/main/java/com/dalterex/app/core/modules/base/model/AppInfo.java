/*
 * Holds the running app's identity as public fields: package, version name and code, supported
 * languages, current locale, key and secret, plus fixed SDK version and type values. The static
 * build-channel checks return constants, with release true and beta and develop false. isOverseas
 * reads the device locale through LanguageUtils and ignores curLocale.
 */
package com.dalterex.app.core.modules.base.model;

import app.util.LanguageUtils;

import java.util.Arrays;
import java.util.Locale;

public class AppInfo {
    /**
     * APP软件的包名
     */
    public String appPackage;

    /**
     * APP软件的版本号
     */
    public String appVersion;

    /**
     * APK的版本号
     */
    public int appVersionCode;

    /**
     * APP软件支持的语言
     */
    public String[] supportLanguages;

    /**
     * 当前的语言设置
     */
    public Locale curLocale;

    /**
     * App的key
     */
    public String appKey;

    /**
     * App的密钥
     */
    public String appSecret;

    public final String sdkVersion = "v1.0.0.1";

    /**
     * SDK类型
     */
    public final int sdkType = 0;

    /**
     * True whenever LanguageUtils does not report a Chinese locale; the instance's own fields play
     * no part.
     */
    public boolean isOverseas() {
        return !LanguageUtils.isChineseLocale();
    }
    /**
     * Always the negation of isReleaseVersion, so with the current constants it returns false.
     */
    public static boolean isNotReleaseVersion(){
        return !isReleaseVersion();
    }
    /**
     * 是不是Release版本
     */
    public static boolean isReleaseVersion(){
        return true;
    }
    /**
     * 是不是beta版本
     */
    public static boolean isBetaVersion(){
        return false;
    }
    /**
     * 是不是开发版本
     */
    public static boolean isDevelopVersion(){
        return false;
    }

    @Override
    public String toString() {
        // Prints only locale, package, version name and languages; key, secret, version code and
        // SDK fields are left out.
        return "AppInfo{" +
                '\'' +
                ", curLocale=" + curLocale +
                ", appPackage='" + appPackage + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", supportLanguages=" + Arrays.toString(supportLanguages) +
                '}';
    }
}
