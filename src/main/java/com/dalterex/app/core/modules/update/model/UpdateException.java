/*
 * Checked exception for update failures that carries an integer errCode beside the usual message
 * and cause. The four constructors cover each mix of message and cause, and each one sets errCode
 * from the constants below.
 */
package com.dalterex.app.core.modules.update.model;

/**
 * 异常
 *
 */
public class UpdateException extends Exception{

    public int errCode;//错误代码
    public static final int UPDATE_ERR_UNKNOWN = -1;
    public static final int UPDATE_ERR_FILE_NOEXIST = 1;
    public static final int UPDATE_ERR_ANOTHER_UPDATING = 2;
    public static final int UPDATE_ERR_UPLOAD_URL_EMPTY = 3;
    public static final int UPDATE_ERR_SEND_CMD = 4;

    /**
     * With this form the message and cause stay null.
     */
    public UpdateException(int errCode) {
        this.errCode = errCode;
    }

    public UpdateException(int errCode, String detailMessage) {
        super(detailMessage);
        this.errCode = errCode;
    }

    public UpdateException(int errCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.errCode = errCode;
    }

    public UpdateException(int errCode, Throwable throwable) {
        super(throwable);
        this.errCode = errCode;
    }
}
