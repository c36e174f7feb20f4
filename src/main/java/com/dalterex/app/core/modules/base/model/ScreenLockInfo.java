package com.dalterex.app.core.modules.base.model;

/**
 * Whether the phone's screen is on and whether the keyguard is showing.
 */
public class ScreenLockInfo {
    public boolean isScrrenOn = true;
    public boolean isScreenLocking = false;

    public ScreenLockInfo() {
    }

    public ScreenLockInfo(boolean isScrrenOn, boolean isScreenLocking) {
        this.isScrrenOn = isScrrenOn;
        this.isScreenLocking = isScreenLocking;
    }
}
