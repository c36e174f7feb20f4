/*
 * Value holder whose equality and hash cover level, scale and status together, so two readings are
 * equal only when all three match.
 */
package com.dalterex.app.core.modules.base.model;

/**
 * The phone's battery state as the battery broadcast gives it.
 */
public class BatteryInfo {
    public int level;
    /**
     * Defaults to 100, so level divided by scale is a percentage.
     */
    public int scale = 100;
    /** one of BatteryManager.BATTERY_STATUS_* */
    public int status;

    public BatteryInfo() {
    }

    public BatteryInfo(int level, int scale, int status) {
        this.level = level;
        this.scale = scale;
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BatteryInfo that = (BatteryInfo) o;
        return level == that.level && scale == that.scale && status == that.status;
    }

    @Override
    public int hashCode() {
        // For level 50, scale 100 and status 2: (50*31+100)*31+2 = 51152.
        return (level * 31 + scale) * 31 + status;
    }
}
