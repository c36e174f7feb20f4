// A replacement for the JieLi SDK's send callback, written from its callers.
package com.jieli.lib.dv.control.connect.response;

/**
 * Told whether a command was written to the device: 0 sent, -1 not sent.
 */
public interface SendResponse {
    void onResponse(Integer result);
}
