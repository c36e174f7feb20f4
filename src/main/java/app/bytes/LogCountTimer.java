package app.bytes;

import java.util.Timer;

/**
 * A java.util.Timer whose thread carries the given name, so it can be told apart in thread dumps
 * and logs.
 */
public class LogCountTimer extends Timer {

    public LogCountTimer(String name) {
        super(name);
    }
}
