/*
 * Holds the fields read from a JieLi device's description file, filled through its setters, and
 * derives the front stream's frame size from them. getWidth and getHeight both pick the highest
 * resolution level in the front camera's supported list through maxLevel. They then read element 0
 * (width) or element 1 (height) of the size JieliUtils.getResolution gives for that level. The
 * other fields are only stored by their setters.
 */
package app.protocol;

import java.util.List;

import app.jieli.JieliUtils;

/**
 * A JieLi device's description file (dev_desc.txt): product, firmware, network and the stream
 * resolutions each camera supports.
 */
public class DeviceDesc {

    private String uuid;
    private String productType;
    private String matchAppType;
    private String firmwareVersion;
    private String deviceType;
    private boolean supportBumping;
    private int rtsType;
    private int netType;
    private boolean supportProjection;
    private String[] forwardSupport;
    private String[] behindSupport;
    private String[] rtspForwardSupport;
    private String[] rtspBehindSupport;
    private String[] forwardRecordSupport;
    private String[] behindRecordSupport;
    private AndroidVerList androidVerList;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setMatchAppType(String matchAppType) {
        this.matchAppType = matchAppType;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setSupportBumping(boolean supportBumping) {
        this.supportBumping = supportBumping;
    }

    public void setRtsType(int rtsType) {
        this.rtsType = rtsType;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public void setSupportProjection(boolean supportProjection) {
        this.supportProjection = supportProjection;
    }

    public void setForwardSupport(String[] forwardSupport) {
        this.forwardSupport = forwardSupport;
    }

    public void setBehindSupport(String[] behindSupport) {
        this.behindSupport = behindSupport;
    }

    public void setRtspForwardSupport(String[] rtspForwardSupport) {
        this.rtspForwardSupport = rtspForwardSupport;
    }

    public void setRtspBehindSupport(String[] rtspBehindSupport) {
        this.rtspBehindSupport = rtspBehindSupport;
    }

    public void setForwardRecordSupport(String[] forwardRecordSupport) {
        this.forwardRecordSupport = forwardRecordSupport;
    }

    public void setBehindRecordSupport(String[] behindRecordSupport) {
        this.behindRecordSupport = behindRecordSupport;
    }

    public void setAndroidVerList(AndroidVerList androidVerList) {
        this.androidVerList = androidVerList;
    }

    /**
     * Width of the largest stream the front camera supports (forward_support lists resolution
     * levels: 0 480P, 1 720P, 2 1080P); 720P when it lists none.
     */
    public int getWidth() {
        // The level is worked out again on each call, so a forwardSupport set later changes the
        // next result at once.
        return JieliUtils.getResolution(maxLevel(forwardSupport))[0];
    }

    public int getHeight() {
        return JieliUtils.getResolution(maxLevel(forwardSupport))[1];
    }

    /**
     * Picks the highest numeric entry, or 1 when none parses (null array, empty array, or only
     * null or non-numeric entries). The found flag lets the first valid entry replace the default
     * 1 even when it is lower: ["0"] gives 0, not 1. ["0", "2", "x"] gives 2: "0" replaces 1, "2"
     * is higher, "x" is skipped.
     */
    private static int maxLevel(String[] levels) {
        int max = 1;
        boolean found = false;
        if (levels != null) {
            for (String level : levels) {
                if (level == null) {
                    continue;
                }
                try {
                    // trim lets entries such as " 2" count as level 2.
                    int value = Integer.parseInt(level.trim());
                    if (!found || value > max) {
                        max = value;
                        found = true;
                    }
                } catch (NumberFormatException e) {
                    // not a level
                }
            }
        }
        return max;
    }

    /**
     * The Android versions the device's app_list names.
     */
    public static class AndroidVerList {
        /**
         * Kept as handed to the setter.
         */
        private List<String> versions;

        public void setVersions(List<String> versions) {
            this.versions = versions;
        }
    }
}
