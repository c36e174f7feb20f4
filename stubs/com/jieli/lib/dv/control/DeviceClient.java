// A replacement for the JieLi SDK's DeviceClient, written from its callers.
package com.jieli.lib.dv.control;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.RequestCmd;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import app.net.AddressUtil;

/**
 * The command channel to a JieLi camera: one TCP connection carrying topic commands as JSON
 * lines.
 * <pre>
 * app -> device: {"op":"GET"|"PUT","topic":"VIDEO_CTRL","param":{"status":"1"}}
 * device -> app: {"op":"NOTIFY","topic":"VIDEO_CTRL","errno":0,"param":{"status":"1"}}
 * </pre>
 * Every line from the device reaches the notify listeners; connection changes reach the state
 * listeners (see {@link OnConnectStateListener} for the values).
 */
public class DeviceClient {
    public static final int STATE_CONNECTED = 0;
    public static final int STATE_DISCONNECTED = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_LOST = 3;
    private static final int CONNECT_TIMEOUT = 5000;

    private final Context context;
    private final List<OnNotifyListener> notifyListeners = new CopyOnWriteArrayList<>();
    private final List<OnConnectStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile Socket socket;
    private volatile OutputStream out;
    private volatile int state = STATE_DISCONNECTED;
    private volatile boolean released = false;
    private String address;
    private int port;

    public DeviceClient(Context context, int mode) {
        this.context = context;
    }

    public void registerNotifyListener(OnNotifyListener listener) {
        if (listener != null && !notifyListeners.contains(listener)) {
            notifyListeners.add(listener);
        }
    }

    public void unregisterNotifyListener(OnNotifyListener listener) {
        notifyListeners.remove(listener);
    }

    public void registerConnectStateListener(OnConnectStateListener listener) {
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void unregisterConnectStateListener(OnConnectStateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * Connects in the background; the state listeners learn the outcome.
     */
    public void create(String address, int port) {
        this.address = address;
        this.port = port;
        setState(STATE_CONNECTING);
        Thread t = new Thread(this::connectAndRead, "jieli_client_" + port);
        t.setDaemon(true);
        t.start();
    }

    public String getAddress() {
        return address;
    }

    public boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    public void tryToGet(RequestCmd cmd, SendResponse response) {
        send(cmd, response);
    }

    public void tryToPut(SettingCmd cmd, SendResponse response) {
        send(cmd, response);
    }

    /**
     * Closes the connection; no listener is called afterwards.
     */
    public void release() {
        released = true;
        notifyListeners.clear();
        stateListeners.clear();
        closeSocket();
        sender.shutdown();
        state = STATE_DISCONNECTED;
    }

    private void connectAndRead() {
        Socket s = new Socket();
        try {
            s.connect(AddressUtil.route(address, port), CONNECT_TIMEOUT);
            socket = s;
            out = s.getOutputStream();
        } catch (IOException e) {
            closeQuietly(s);
            if (!released) {
                setState(STATE_DISCONNECTED);
            }
            return;
        }
        if (released) {
            closeSocket();
            return;
        }
        setState(STATE_CONNECTED);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while (!released && (line = reader.readLine()) != null) {
                NotifyInfo info = parse(line);
                if (info != null) {
                    for (OnNotifyListener l : notifyListeners) {
                        l.onNotify(info);
                    }
                }
            }
        } catch (IOException e) {
            // the connection ended
        }
        closeSocket();
        if (!released) {
            setState(STATE_LOST);
        }
    }

    private void send(final CmdInfo cmd, final SendResponse response) {
        if (released) {
            if (response != null) response.onResponse(-1);
            return;
        }
        final String line = toJson(cmd);
        sender.execute(() -> {
            int result = -1;
            OutputStream o = out;
            if (o != null && state == STATE_CONNECTED) {
                try {
                    synchronized (DeviceClient.this) {
                        o.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                        o.flush();
                    }
                    result = 0;
                } catch (IOException e) {
                    result = -1;
                }
            }
            if (response != null) {
                response.onResponse(result);
            }
        });
    }

    static String toJson(CmdInfo cmd) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("op", cmd.getOperation());
            obj.put("topic", cmd.getTopic());
            JSONObject param = new JSONObject();
            ArrayMap<String, String> params = cmd.getParams();
            if (params != null) {
                for (int i = 0; i < params.size(); i++) {
                    param.put(params.keyAt(i), params.valueAt(i));
                }
            }
            obj.put("param", param);
            return obj.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    static NotifyInfo parse(String line) {
        try {
            JSONObject obj = new JSONObject(line);
            NotifyInfo info = new NotifyInfo();
            info.setOperation(obj.optString("op", "NOTIFY"));
            info.setTopic(obj.optString("topic", ""));
            info.setErrorType(obj.optInt("errno", 0));
            ArrayMap<String, String> params = new ArrayMap<>();
            JSONObject param = obj.optJSONObject("param");
            if (param != null) {
                Iterator<String> keys = param.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, param.optString(key));
                }
            }
            info.setParams(params);
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    private void setState(int newState) {
        state = newState;
        for (OnConnectStateListener l : stateListeners) {
            l.onStateChanged(newState);
        }
    }

    private void closeSocket() {
        Socket s = socket;
        socket = null;
        out = null;
        closeQuietly(s);
    }

    private static void closeQuietly(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
