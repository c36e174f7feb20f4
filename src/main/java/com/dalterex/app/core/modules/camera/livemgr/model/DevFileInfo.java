/*
 * A playback file entry that adds a stream match value and S3 thumbnail fields to the player's
 * file info, ordered by start time.
 */
package com.dalterex.app.core.modules.camera.livemgr.model;

import com.dalterex.libs.player.PlayFileInfo;

public class DevFileInfo extends PlayFileInfo implements
        Comparable<DevFileInfo> {

    public static int MATCHVAL_ONLY_BIG = 1;
    public static int MATCHVAL_ONLY_SMALL = 2;
    public static int MATCHVAL_ALL = 3;
    public static int MATCHVAL_NOT_DG = 0;

    /**
     * which streams can be played back, one of the MATCHVAL_* values
     */
    public int matchval = MATCHVAL_NOT_DG ;
    public String s3ThumbUrl = "";
    public boolean s3IsDelet;

    @Override
    public int compareTo(DevFileInfo another) {
        // A null argument compares as smaller, so nulls sort before real entries.
        if (another == null) return 1;
        if (this.startTime > another.startTime) {
            return 1;
        } else if (this.startTime < another.startTime) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Divides the span by compressRaito, treating it as seconds, floors it at one second and
     * converts to milliseconds. For example, 100 to 160 at ratio 4 gives 15, or 15000 ms. At ratio
     * 100 it gives 0.6, raised to 1000 ms.
     */
    public long getPlayDurationMs() {
        float len = endTime - startTime;
        len /= compressRaito;
        if (len < 1) {
            len = 1;
        }
        return (long) (len * 1000);
    }

    @Override
    public String toString() {
        return "DevFileInfo{"
                + "name:" + name
                + ",startTime:" + startTime
                + ",endTime:" + endTime
                + ",compressRaito=" + compressRaito
                + ",s3ThumbUrl=" + s3ThumbUrl
                + "}";
    }
}
