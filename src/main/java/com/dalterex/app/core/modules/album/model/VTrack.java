/*
 * Models a GPS track file tied to a recorded video. The constructor derives a .TXT name from the
 * video path, places it under StorageMgr.USER_TRACk_PATH and keeps a sibling "_pd" path. newVTrack
 * chooses between this class and DayVTrack by device. Fixes are parsed from the local file on
 * demand and cached per calibration flag, while equality and hashing use only the name.
 */
package com.dalterex.app.core.modules.album.model;

import gps.GpsFix;

import app.bytes.FileUtils;
import app.detect.DeviceCapabilities;
import app.util.StringUtils;

import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;

import track.FixFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VTrack {
    private List<GpsFix> gnrmcList;
    private List<GpsFix> gnrmcSmoothList;
    public String name;
    public String localUrl;
    public String localHolderUrl;
    public String associaVideoUrl;

    public VTrack(String associaVideoUrl) {
        this.name = makeFilename(associaVideoUrl);
        this.localUrl = StorageMgr.USER_TRACk_PATH + name;
        this.localHolderUrl = localUrl + "_pd";
        this.associaVideoUrl = associaVideoUrl;
    }

    /**
     * Maps a video path to its track file name. Names ending in FR or RE (any case) just get .TXT.
     * A trailing _P plus one digit is cut off, so CLIP_P2 gives CLIP.TXT. Otherwise a final
     * uppercase R becomes F and B becomes A, so VID001R gives VID001F.TXT. An empty base name
     * reaches charAt(-1) and throws StringIndexOutOfBoundsException.
     */
    public static String makeFilename(String path) {
        path = path.replace("\\","/");
        String name = FileUtils.getNameWithoutExt(path);
        if (name.toUpperCase().endsWith("FR") || name.toUpperCase().endsWith("RE")) {
            name = name + ".TXT";
        } else {
            Pattern pattern = Pattern.compile("(_P[0-9])$");
            Matcher matcher = pattern.matcher(name);
            if(matcher.find()) {
                String suffix = matcher.group(1);
                if(suffix != null && name.endsWith(suffix)) {
                    return name.substring(0, name.indexOf(suffix)) + ".TXT";
                }
            }
            char lastChar = name.charAt(name.length() - 1);
            if(lastChar =='R') {
                name = name.substring(0, name.length() - 1) + "F";
            } else if(lastChar=='B') {
                name = name.substring(0, name.length() - 1) + "A";
            }
            name = name + ".TXT";
        }
        return name;
    }

    /**
     * Only a non-null device with non-empty model and brand and day-track support gets a DayVTrack
     * with the time range; otherwise startTime and endTime are ignored.
     */
    public static VTrack newVTrack(Device device,String associaVideoUrl,long startTime,long endTime) {
        if(device != null && !StringUtils.isEmpty(device.model) && !StringUtils.isEmpty(device.brand) && DeviceCapabilities.isDayTrackSupported(device)) {
            return new DayVTrack(associaVideoUrl, startTime, endTime);
        }
        return new VTrack(associaVideoUrl);
    }

    public boolean delete() {
        // The holder file's deletion result is ignored; only the main track file decides the
        // return value.
        FileUtils.deleteFile(this.localHolderUrl);
        return FileUtils.deleteFile(this.localUrl);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VTrack track = (VTrack) o;
        // Only name is compared, so tracks with equal names but different paths are equal,
        // matching hashCode.
        return Objects.equals(name, track.name);
    }

    public boolean exist() {
        File file = new File(this.localUrl);
        // Files of 100 bytes or less count as absent, so getGnrmcs returns an empty list for them.
        return file.exists() && file.length() > 100;
    }

    /**
     * Each flag has its own cache, filled on first use and never refreshed; when the file is
     * absent a new empty list is returned and nothing is cached.
     */
    public List<GpsFix> getGnrmcs(boolean calibration) {
        if(exist()) {
            if(calibration) {
                if (gnrmcSmoothList == null) {
                    gnrmcSmoothList = FixFilter.parseFile(new File(localUrl), true);
                }
                return gnrmcSmoothList;
            }else {
                if (gnrmcList == null) {
                    gnrmcList = FixFilter.parseFile(new File(localUrl), false);
                }
                return gnrmcList;
            }
        }else {
            return new ArrayList<>();
        }
    }

    public String getRemoteUrlNoExt() {
        // Example: .../R/VID001R.MP4 becomes .../F/VID001R.MP4, whose parent joined with the track
        // name without extension gives .../F/VID001F.
        String remoteUrl = this.associaVideoUrl.replace("/R/", "/F/");
        String parentUrl = FileUtils.getParentPath(remoteUrl);
        return parentUrl+File.separator+ FileUtils.getNameWithoutExt(name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getName() {
        return name;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public void setName(String name) {
        this.name = name;
    }
}
