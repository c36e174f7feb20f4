package com.dalterex.libs.player;

/**
 * Switches for the players' diagnostics.
 */
public class PlayerConfig {
    /** log each decoded and drawn frame */
    public static boolean IS_SHOW_DECODER_LOG = false;
    /** log the number of dropped frames once a second */
    public static boolean isShowDropFrameNum = false;
}
