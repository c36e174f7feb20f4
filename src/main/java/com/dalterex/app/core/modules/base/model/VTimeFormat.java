/*
 * Loads per-language date and time pattern sets from an asset file that holds one JSON object per
 * line, collecting them into the shared static LIST. init must run with a Context before LIST is
 * read, and it appends without clearing, so a second call duplicates entries. Lines that fail to
 * parse are dropped. If nothing loads, a single en_US entry is added, so LIST is non-empty once
 * init returns. Keys missing from a line become empty strings in the instance.
 */
package com.dalterex.app.core.modules.base.model;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import app.bytes.IoUtils;
import app.bytes.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 时间显示格式
 */
public class VTimeFormat {
    /**
     * Shared by all callers and filled only by init; nothing here removes entries.
     */
    public static final ArrayList<VTimeFormat> LIST = new ArrayList<>(); //多语言的时间格式

    private static final String FILE_NAME = "custom_time_format";
    /**
     * Set to false only when the constructor's JSON parse fails; init uses it to decide whether to
     * keep the entry.
     */
    private boolean isDataOk = true; //数据是否没问题

    public final String langStr;
    public final String full;
    public final String fullRu;
    public final String date;
    public final String time;
    public final String dayOfMonth;
    public final String fullLessSecond;
    public final String fullLessYearSecond;
    public final String timeLessSecond;

    /**
     * Never throws on bad input: a parse failure swaps in an empty object, so every field becomes
     * "" and isDataOk is false.
     */
    public VTimeFormat(String jsonStr) {
        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            isDataOk = false;
            json = new JSONObject();
        }
        langStr = json.optString("langStr");
        full = json.optString("full");
        // JSON key names differ from field names, for example "full_ru" feeds fullRu and "day"
        // feeds dayOfMonth.
        fullRu = json.optString("full_ru");
        date = json.optString("date");
        time = json.optString("time");
        dayOfMonth = json.optString("day");
        fullLessSecond = json.optString("full_less_second");
        fullLessYearSecond = json.optString("full_less_year_second");
        timeLessSecond = json.optString("time_less_second");
    }

    public static void init(Context ctx) {
        BufferedReader buf0 = null;
        try {
            buf0 = new BufferedReader(new InputStreamReader(
                    ctx.getAssets().open(VTimeFormat.FILE_NAME)));
            String oneDataStr;
            VTimeFormat tmpObj;
            // Each line is parsed on its own; a blank line throws a JSONException in the
            // constructor and is therefore skipped.
            while ((oneDataStr = buf0.readLine()) != null) {
                tmpObj = new VTimeFormat(oneDataStr);
                if (tmpObj.isDataOk) {
                    VTimeFormat.LIST.add(tmpObj);
                }
            }
        } catch (IOException e) {
            // An IO error stops reading, but entries added before the failure stay in LIST.
            Logger.error("VTimeFormat.init", e);
        } finally {
            // Runs even when opening the asset failed, in which case buf0 is still null.
            IoUtils.closeQuietly(buf0);
        }

        //only for sure
        if(VTimeFormat.LIST.isEmpty()) {
            try {
                JSONObject json = new JSONObject();
                json.put("langStr", "en_US");
                json.put("full", "M/d/yyyy h:mm:ss a");
                json.put("date", "M/d/yyyy");
                json.put("day", "M/d");
                json.put("time", "h:mm:ss a");
                json.put("full_less_second", "M/d/yyyy h:mm a");
                json.put("full_less_year_second", "M/d h:mm a");
                json.put("time_less_second", "h:mm a");

                // Goes through the string constructor so the fallback is parsed exactly like an
                // asset line.
                VTimeFormat.LIST.add(new VTimeFormat(json.toString()));
            } catch (Exception ignore) {}
        }
    }

    @Override
    public String toString() {
        return "VTimeFormat{" +
                "langStr='" + langStr + '\'' +
                '}';
    }
}
