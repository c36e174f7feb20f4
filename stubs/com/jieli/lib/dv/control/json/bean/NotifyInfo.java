// A replacement for the JieLi SDK's notify bean, written from its callers.
package com.jieli.lib.dv.control.json.bean;

import androidx.collection.ArrayMap;

/**
 * A message from the device: a reply to a command or an unsolicited notify. errorType 0 means
 * success.
 */
public class NotifyInfo extends CmdInfo {
    private int errorType;

    public NotifyInfo() {
        setOperation("NOTIFY");
    }

    public NotifyInfo(String topic, int errorType, ArrayMap<String, String> params) {
        super("NOTIFY", topic, params);
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    @Override
    public String toString() {
        return "{op=" + getOperation() + ", topic=" + getTopic() + ", errno=" + errorType
                + ", params=" + getParams() + "}";
    }
}
