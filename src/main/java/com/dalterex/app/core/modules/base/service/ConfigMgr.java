package com.dalterex.app.core.modules.base.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.dalterex.app.core.fw.db.DatabaseInitializer;
import com.dalterex.app.core.fw.db.gdao.ConfigInfoDao;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.model.AppInfo;
import com.dalterex.app.core.modules.base.model.ConfigInfo;
import com.dalterex.app.core.modules.base.model.VTimeFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.util.LanguageUtils;
import app.bytes.Logger;

/**
 * 配置管理：APP信息、用户配置（数据库）、语言及时间格式
 */
public class ConfigMgr extends AbsService {

    /**
     * The chosen locale ("en_US"), or "" when the language follows the system. Kept in the
     * key/value store too, so the splash screen can use it before the database is open.
     */
    private static final String KEY_APP_LOCALE = "app_cur_locale_tagstring";

    public static final AppInfo appInfo = new AppInfo();

    /**
     * The system's own locale, read before the app sets its own one over it.
     */
    private static Locale systemLocale;

    public ConfigInfo config;
    public ConfigInfoDao configDao;

    public ConfigMgr(Context ctx) {
        super(ctx);
    }

    /**
     * Sets the stored language before the splash screen shows its first text.
     */
    public static void initLanguageForSplash(Context ctx) {
        readSystemLocale();
        String code = DatabaseInitializer.getString(KEY_APP_LOCALE, "");
        Locale locale = code == null || code.isEmpty() ? systemLocale : parseLocale(code);
        appInfo.curLocale = locale;
        LanguageUtils.setAppLocale(ctx, locale);
    }

    @Override
    public void init() {
        if (systemLocale == null) {
            readSystemLocale();
        }
        configDao = DalterexSDK.daoSession.getConfigInfoDao();
        List<ConfigInfo> configs = configDao.loadAll();
        if (configs.isEmpty()) {
            config = new ConfigInfo();
            configDao.insert(config);
        } else {
            config = configs.get(0);
        }

        appInfo.appPackage = context.getPackageName();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(appInfo.appPackage, 0);
            appInfo.appVersion = pi.versionName;
            appInfo.appVersionCode = pi.versionCode;
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        if (DalterexSDK.appMode != null) {
            appInfo.supportLanguages = DalterexSDK.appMode.languages;
        }

        Locale locale;
        if (config.isLanguageFollowSystem == 1 || config.language == null || config.language.isEmpty()) {
            locale = getFollowSystemLanguage();
        } else {
            locale = new Locale(config.language, config.country == null ? "" : config.country);
        }
        setCurLocal(locale);
    }

    @Override
    public void initDelay() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * The supported language nearest to the system's: same language and country, else the same
     * language, else the first supported one.
     */
    public Locale getFollowSystemLanguage() {
        Locale sys = systemLocale != null ? systemLocale : Locale.getDefault();
        String[] codes = appInfo.supportLanguages;
        if (codes == null || codes.length == 0) {
            return sys;
        }
        for (String code : codes) {
            Locale lc = parseLocale(code);
            if (lc.getLanguage().equalsIgnoreCase(sys.getLanguage())
                    && lc.getCountry().equalsIgnoreCase(sys.getCountry())) {
                return lc;
            }
        }
        for (String code : codes) {
            Locale lc = parseLocale(code);
            if (lc.getLanguage().equalsIgnoreCase(sys.getLanguage())) {
                return lc;
            }
        }
        return parseLocale(codes[0]);
    }

    /**
     * Makes the locale the app's language and remembers it for the next start.
     */
    public void setCurLocal(Locale locale) {
        appInfo.curLocale = locale;
        boolean follow = config != null && config.isLanguageFollowSystem == 1;
        DatabaseInitializer.putString(KEY_APP_LOCALE, follow ? "" : locale.toString());
        LanguageUtils.setAppLocale(context, locale);
    }

    /**
     * After the system configuration changed: a language that follows the system is worked out
     * again, then the app's language is put back over the new configuration.
     */
    public void updateAppLocale() {
        readSystemLocale();
        if (config != null && config.isLanguageFollowSystem == 1) {
            appInfo.curLocale = getFollowSystemLanguage();
        }
        if (appInfo.curLocale != null) {
            LanguageUtils.setAppLocale(context, appInfo.curLocale);
        }
    }

    /**
     * The full date-time patterns of the known time formats, each once, in file order.
     */
    public List<String> getTimeFormates() {
        List<String> formats = new ArrayList<>();
        for (VTimeFormat tf : VTimeFormat.LIST) {
            if (!tf.full.isEmpty() && !formats.contains(tf.full)) {
                formats.add(tf.full);
            }
        }
        return formats;
    }

    /**
     * The index of the chosen pattern in getTimeFormates, -1 when the format follows the language.
     */
    public int getTimeFormatIndex() {
        if (config.timeFormat == null || config.timeFormat.isEmpty()) {
            return -1;
        }
        return getTimeFormates().indexOf(config.timeFormat);
    }

    /**
     * An empty format follows the language.
     */
    public void setTimeFormat(String timeFormat) {
        config.timeFormat = timeFormat;
        configDao.save(config);
    }

    private static void readSystemLocale() {
        Configuration conf = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            systemLocale = conf.getLocales().get(0);
        } else {
            systemLocale = conf.locale;
        }
    }

    /**
     * "en_US" or "en" to a Locale.
     */
    private static Locale parseLocale(String code) {
        String[] parts = code.split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
