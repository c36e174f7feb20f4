package com.dalterex.libs.player;

import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The players' event bus: every player event (a code and an optional payload) is sent as a
 * Message to each registered Handler.
 */
public class EventHandler {
    private static EventHandler instance;
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public static synchronized EventHandler getInstance() {
        if (instance == null) {
            instance = new EventHandler();
        }
        return instance;
    }

    public void addHandler(Handler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public void callback(int event, Object obj) {
        for (Handler h : handlers) {
            Message msg = h.obtainMessage(event, obj);
            h.sendMessage(msg);
        }
    }
}
