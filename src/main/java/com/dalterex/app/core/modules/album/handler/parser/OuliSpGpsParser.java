package com.dalterex.app.core.modules.album.handler.parser;

import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.File;

import app.bytes.Logger;

/**
 * Track files of the "OULI" cameras: the camera keeps the GPS text of a video beside the front
 * video (rear videos' folder /R/ maps to /F/), named as the video with a TXT extension. It is
 * fetched over HTTP and kept only when it holds valid fixes.
 */
public class OuliSpGpsParser {
    private static final String TAG = "OuliSpGpsParser";

    public boolean phraseHttpTxt(Device device, VTrack track) {
        if (device == null || track == null || track.associaVideoUrl == null) {
            return false;
        }
        String remote = track.getRemoteUrlNoExt();
        File dest = new File(track.localUrl);
        for (String ext : new String[]{".TXT", ".txt"}) {
            try {
                device.getTransportLayer(Device.FILE_TP).downloadFile(remote + ext, dest, null, false);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            if (track.exist()) {
                if (GpsDataPhraseHandler.isGpsTxtValid(track.localUrl)) {
                    return true;
                }
                track.delete();
            }
        }
        return false;
    }
}
