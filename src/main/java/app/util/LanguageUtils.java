/*
 * Switches the locale of the app's resources and forces font scale to 1.0. setConfigLocale chooses
 * between the LocaleList API on API 24+ and the single-locale setter below that, and the other
 * methods route through it.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.dalterex.app.core.modules.base.service.ConfigMgr;

import java.util.Locale;

import app.bytes.Logger;

public class LanguageUtils {

    /**
     * 设置应用语言
     */
    public static void setAppLocale(final Context context, Locale newLocale) {
        // Changes the Configuration returned by getResources in place, then pushes it to both the
        // app and system Resources. On N+ the default LocaleList is changed as well, and on older
        // versions the default Locale.
        Resources appRes = context.getResources();
        Configuration config = appRes.getConfiguration();
        Locale curLocale = config.locale;
        Logger.warn("LanguageUtils", "Application curLocale = " + curLocale + ", newLocale  = " + newLocale);
        config.fontScale = 1.0f;
        setConfigLocale(config, newLocale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(newLocale);
            LocaleList.setDefault(localeList);
            context.getApplicationContext().createConfigurationContext(config);
        } else {
            Locale.setDefault(newLocale);
        }
        appRes.updateConfiguration(config, appRes.getDisplayMetrics());
        Resources.getSystem().updateConfiguration(config, appRes.getDisplayMetrics());
    }

    /**
     * Applies the locale to the caller's Configuration and to this context's resources. No new
     * context is created.
     */
    public static void updateConfigLocale(Context context, Configuration conf, Locale newLocale) {
        conf.fontScale = 1.0f;
        Resources res = context.getResources();
        setConfigLocale(conf, newLocale);
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    /**
     * 应用语言改变时同步提示语言
     */
    public static Context createLocalizedContext(Context sContext, Locale newLocale) {
        // Returns a context built for the new locale and also updates the source context's
        // resources, because config is their live Configuration.
        Resources resources = sContext.getResources();
        Configuration config = resources.getConfiguration();
        config.fontScale = 1.0f;
        setConfigLocale(config, newLocale);
        Context newContext = sContext.createConfigurationContext(config);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        Logger.warn("LanguageUtils", " curLocale = " + config.locale + ", newLocale  = " + newLocale);
        return newContext;
    }

    /**
     * 判断是不是简体中文
     */
    public static boolean isChineseLocale() {
        // The app's saved locale wins, and the system default is used only when none is saved. The
        // prefix matches "zh_CN" and "zh_CN_#Hans" but not "zh_TW".
        Locale locale = ConfigMgr.appInfo.curLocale;
        if (locale != null)
            return locale.toString().startsWith("zh_CN");
        return Locale.getDefault().toString().startsWith("zh_CN");
    }

    public static void setConfigLocale(Configuration conf, Locale newLoc) {
        // API 24+ sets a one-entry LocaleList. Older versions set a single Locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(newLoc);
            conf.setLocales(localeList);
        } else {
            conf.setLocale(newLoc);
        }
    }
}
