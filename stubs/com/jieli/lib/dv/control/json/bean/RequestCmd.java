// A replacement for the JieLi SDK's GET command bean, written from its callers.
package com.jieli.lib.dv.control.json.bean;

import androidx.collection.ArrayMap;

public class RequestCmd extends CmdInfo {
    public RequestCmd(String topic, ArrayMap<String, String> params) {
        super("GET", topic, params);
    }
}
