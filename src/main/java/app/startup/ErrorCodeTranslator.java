/*
 * Translates unit words and error-code keys into text for the current locale, using two static
 * string tables read from XML resources. loadErrorCodes fills the default table on first use, then
 * clears and refills the locale table from the resource matching the locale's language and
 * country, with US English as the fallback. localizeUnit first swaps a Chinese unit word for its
 * default-table value, then lower-cases the text and replaces the first recognized unit word
 * through lookupString, which returns the localized value or its input unchanged. loadErrorCodes
 * must run before localizeUnit gets Chinese text, since defaultKeys stays null until then.
 */
package app.startup;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.service.ConfigMgr;

import app.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import app.bytes.Logger;

public class ErrorCodeTranslator {
    public static final String TAG = "ErrCodeStr";
    public static final HashMap<String, String> localizedStrings = new HashMap<String, String>(100);
    public static final HashMap<String, String> defaultStrings = new HashMap<String, String>(100);
    public static Set<String> defaultKeys;
    /**
     * Whole-string pattern: optional digits, optional whitespace, then h, matching "12 h" or "3h".
     */
    public static final String HOUR_REGEXP = "[0-9]*\\s*h";

    public static String localizeUnit(String str) {
        if (StringUtils.containsChinese(str)) {
            // swap the first default-table key found in the text for its mapped value
            Iterator<String> it = defaultKeys.iterator();
            while (it.hasNext()) {
                String next = it.next();
                if (str.contains(next)) {
                    str = str.replace(next, defaultStrings.get(next));
                    break;
                }
            }
        }
        // Results from here on are lower-cased and trimmed, so "5 Minutes " becomes "5 " plus the
        // localized min text, or "5 min" when no entry exists.
        String lowerCase = str.toLowerCase().trim();
        if (lowerCase.contains("min")) {
            // Longer forms are tested before shorter ones, since replacing min first would turn
            // minutes into the translation followed by utes.
            if (lowerCase.contains("min_close")) {
                return lowerCase.replace("min_close", lookupString("min_close"));
            }
            if (lowerCase.contains("minutes")) {
                return lowerCase.replace("minutes", lookupString("min"));
            } else if (lowerCase.contains("minute")) {
                return lowerCase.replace("minute", lookupString("min"));
            } else {
                return lowerCase.replace("min", lookupString("min"));
            }

        } else if (lowerCase.contains("sec")) {
            if (lowerCase.contains("sec_close")) {
                return lowerCase.replace("sec_close", lookupString("sec_close"));
            }
            if (lowerCase.contains("seconds")) {
                return lowerCase.replace("seconds", lookupString("sec"));
            } else if (lowerCase.contains("second")) {
                return lowerCase.replace("second", lookupString("sec"));
            }
            return lowerCase.replace("sec", lookupString("sec"));
        } else if (lowerCase.endsWith("days")) {
            return lowerCase.replace("days", lookupString("days"));
        } else if (lowerCase.contains("ms")) {
            // Matches ms anywhere in the text, reached only after the min, sec and days checks
            // fail.
            return lowerCase.replace("ms", lookupString("ms"));
        } else if (lowerCase.endsWith("days")) {
            return lowerCase.replace("days", lookupString("days"));
        } else if (lowerCase.contains("hour")) {
            if (lowerCase.contains("hours")) {
                return lowerCase.replace("hours", lookupString("hour"));
            }
            return lowerCase.replace("hour", lookupString("hour"));
        } else if (lowerCase.endsWith("h") && matchesRegex(lowerCase, HOUR_REGEXP)) {
            return lowerCase.replace("h", lookupString("hour"));
        } else if (lowerCase.endsWith("fps")) {
            return lowerCase.replace("fps", lookupString("fps"));
        } else if (lowerCase.endsWith("fps/s")) {
            return lowerCase.replace("fps/s", lookupString("fps/s"));
        } else if (lowerCase.endsWith("frame/s")) {
            return lowerCase.replace("frame/s", lookupString("frame/s"));
        } else if (lowerCase.contains("middle")) {
            return lowerCase.replace("middle", lookupString("middle"));
        }
        // Falls back to looking up the whole text, which keeps its original case and spacing when
        // no entry matches.
        return lookupString(str);
    }

    public static String lookupString(String str) {
        // Keys are matched in lower case; a missing or empty value returns the argument as given.
        String str2 = localizedStrings.get(str.toLowerCase());
        return !StringUtils.isEmpty(str2) ? str2 : str;
    }

    public static boolean matchesRegex(String str, String str2) {
        // Pattern.matches needs the whole text to match, and here the regex is the second
        // argument.
        return Pattern.matches(str2, str);
    }

    public static synchronized void loadErrorCodes(Context context) {
        // The default table is parsed only on the first call, and defaultKeys is a live view of
        // its keys.
        if (defaultStrings.size() <= 0) {
            parseStringXml(context, defaultStrings, R.xml.errcode_zh_dft_string);
            defaultKeys = defaultStrings.keySet();
        }
        // Cleared on every call, so switching locale leaves no entries from the previous language.
        localizedStrings.clear();
        Locale locale = ConfigMgr.appInfo.curLocale;
        int i = R.xml.errcode_string_en_us;
        if (locale != null) {
            // A zh_TW locale selects errcode_string_zh_tw, while en_GB or any unlisted pair keeps
            // the US English table.
            String str = locale.getLanguage() + "_" + locale.getCountry();
            Logger.w(TAG, "loadErrorInfo:" + str);
            if (str.equals("zh_CN")) {
                i = R.xml.errcode_string_zh_cn;
            } else if (str.equals("zh_TW")) {
                i = R.xml.errcode_string_zh_tw;
            } else if (str.equals("ja_JP")) {
                i = R.xml.errcode_string_ja_jp;
            } else if (str.equals("ru_RU")) {
                i = R.xml.errcode_string_ru_ru;
            } else if (str.equals("uk_UA")) {
                i = R.xml.errcode_string_uk_ua;
            } else if (str.equals("de_DE")) {
                i = R.xml.errcode_string_de_de;
            } else if (str.equals("it_IT")) {
                i = R.xml.errcode_string_it_it;
            } else if (str.equals("es_ES")) {
                i = R.xml.errcode_string_es_es;
            } else if (str.equals("fr_FR")) {
                i = R.xml.errcode_string_fr_fr;
            } else if (str.equals("th_TH")) {
                i = R.xml.errcode_string_th_th;
            }

        }
        parseStringXml(context, localizedStrings, i);
    }

    public static void parseStringXml(Context context, HashMap<String, String> hashMap, int i) {
        XmlResourceParser xml = context.getResources().getXml(i);
        String str = "";
        String str2 = str;
        try {
            // Event type 1 is XmlPullParser.END_DOCUMENT and 2 is START_TAG; each String element,
            // matched case-insensitively, adds one entry.
            while (xml.getEventType() != 1) {
                if (xml.getEventType() == 2 && "String".equalsIgnoreCase(xml.getName())) {
                    for (int i2 = 0; i2 < xml.getAttributeCount(); i2++) {
                        if ("key".equals(xml.getAttributeName(i2))) {
                            str2 = xml.getAttributeValue(i2);
                        } else if ("value".equals(xml.getAttributeName(i2))) {
                            str = xml.getAttributeValue(i2);
                        }
                    }
                    // Key and value are not reset between elements, so an element lacking one of
                    // the attributes reuses the value read for the previous element.
                    hashMap.put(str2, str);
                }
                xml.next();
            }
        } catch (Exception e) {
            // A parse error is logged and stops reading; entries added so far stay in the map, and
            // the parser is closed either way.
            Logger.logException(TAG, e);
        } finally {
            if (xml != null) {
                xml.close();
            }
        }
    }
}
