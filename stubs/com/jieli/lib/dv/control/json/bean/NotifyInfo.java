// A replacement for the JieLi SDK's notify bean, written from its callers.
package com.jieli.lib.dv.control.json.bean;

/**
 * A message from the device: a reply to a command or an unsolicited notify. errorType 0 means
 * success.
 */
public class NotifyInfo extends CmdInfo {
    private int errorType;

    public NotifyInfo() {
        setOperation("NOTIFY");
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
