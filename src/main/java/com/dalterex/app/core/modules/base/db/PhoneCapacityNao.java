/*
 * Checks the system codec list once and stops at the first hardware decoder that lists the H.264
 * MIME type, skipping encoders and software-only codecs. queryPhoneAbility returns nothing; its
 * only output is the shared static PhoneService.supportHardDecode, which callers read after the
 * call.
 */
package com.dalterex.app.core.modules.base.db;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.dalterex.app.core.modules.base.service.PhoneService;

import app.bytes.Logger;

/**
 * Finds out what the phone can decode: PhoneService.supportHardDecode becomes HD_DECODE when the
 * phone has a hardware H.264 decoder, SF_DECODE otherwise.
 */
public class PhoneCapacityNao {
    private static final String TAG = "PhoneCapacityNao";
    private static final String MIME_AVC = "video/avc";

    @SuppressWarnings("deprecation")
    public void queryPhoneAbility() {
        boolean hard = false;
        try {
            int count = MediaCodecList.getCodecCount();
            // The !hard guard ends the outer scan as soon as a match is found.
            for (int k = 0; k < count && !hard; k++) {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(k);
                if (info.isEncoder() || isSoftware(info)) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (MIME_AVC.equalsIgnoreCase(type)) {
                        hard = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // If the list cannot be read, hard stays false, so SF_DECODE is written instead of
            // keeping the earlier value.
            Logger.warn(TAG, "codec list not readable: " + e.getMessage());
        }
        PhoneService.supportHardDecode = hard ? PhoneService.HD_DECODE : PhoneService.SF_DECODE;
        Logger.info(TAG, "hard decode: " + hard);
    }

    private static boolean isSoftware(MediaCodecInfo info) {
        // From Q on the system reports software-only codecs itself. Earlier versions go by the
        // platform codec name prefixes, so "OMX.google.h264.decoder" counts as software.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return info.isSoftwareOnly();
        }
        String name = info.getName().toLowerCase();
        return name.startsWith("omx.google.") || name.startsWith("c2.android.");
    }
}
