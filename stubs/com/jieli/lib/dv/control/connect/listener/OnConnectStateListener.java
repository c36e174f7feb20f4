// A replacement for the JieLi SDK's connection listener, written from its callers.
package com.jieli.lib.dv.control.connect.listener;

/**
 * States: 0 connected, 1 not connected (idle or the connect failed), 2 connecting, 3 the
 * connection was lost.
 */
public interface OnConnectStateListener {
    void onStateChanged(Integer state);
}
