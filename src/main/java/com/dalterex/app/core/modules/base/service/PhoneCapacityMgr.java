/*
 * Builds a set of device identifiers that support media-codec playback, read from the bundled
 * asset support_media_codec_model. init parses lines of the form "mc=<identifier>" into the shared
 * static supportMdCodecList, lower-cased. isSupportMdCodec lower-cases its argument and tests
 * membership. It can only return true for identifiers added by an init call.
 */
package com.dalterex.app.core.modules.base.service;

import android.content.Context;

import app.util.StringUtils;

import app.bytes.IoUtils;
import app.bytes.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

public class PhoneCapacityMgr extends AbsMgr {
    private static String TAG = "PhoneCapacityMgr";
    private Context mContext;
    /**
     * Static and shared by every instance; it is filled by init and read by isSupportMdCodec.
     * Adding the same identifier twice leaves one entry.
     */
    public static final Set<String> supportMdCodecList = new HashSet<>();
    private static final String KEY_MEDIACODEC = "mc";
    private static final String FILE_NAME = "support_media_codec_model";

    public PhoneCapacityMgr(Context context) {
        mContext = context;
    }

    public static boolean isSupportMdCodec(String uniqueType){
        if(StringUtils.isEmpty(uniqueType)){
            return false;
        }

        Logger.warn(TAG,"phoneUniqueType="+uniqueType);
        return supportMdCodecList.contains(uniqueType.toLowerCase());
    }

    @Override
    public void init() {
        BufferedReader br = null;
        try{
            Logger.info(TAG,"init:" + FILE_NAME);
            br = new BufferedReader(new InputStreamReader(mContext.getAssets().open(FILE_NAME)));
            String line = null;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.length() <= 0 || line.startsWith("#")) {
                    continue;
                }
                // "mc=x" gives two parts and is kept. "mc=a=b" gives three parts and is skipped.
                // The key is lower-cased but not trimmed, so "MC=x" is kept and "mc =x" is
                // skipped.
                String[] arr = line.split("=");
                if (arr.length != 2 || !arr[0].toLowerCase().equals(KEY_MEDIACODEC)) {
                    continue;
                }
                // Only the model name is stored, trimmed and lower-cased to match the lookup.
                supportMdCodecList.add(arr[1].trim().toLowerCase());
            }
        }catch (IOException err){
            // A missing asset or read error is only logged, and the set keeps whatever lines were
            // already added.
            Logger.error(TAG,err);
        }finally {
            IoUtils.close(br);
        }
    }

    @Override
    public void destroy() {

    }
}
