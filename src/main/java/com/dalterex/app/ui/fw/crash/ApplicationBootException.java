package com.dalterex.app.ui.fw.crash;

/**
 * Thrown by a screen that the system recreated without the app having started through
 * SplashActivity; CrashHandler then exits the app without counting a crash.
 */
public class ApplicationBootException extends RuntimeException {

    public ApplicationBootException(String message) {
        super(message);
    }
}
