package com.dalterex.libs.player;

/**
 * A player that can start its current source again in place (after an end or an error).
 */
public interface ReplayablePlayer {
    void replay();
}
