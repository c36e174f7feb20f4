// A replacement for the JieLi SDK's PUT command bean, written from its callers.
package com.jieli.lib.dv.control.json.bean;

import androidx.collection.ArrayMap;

public class SettingCmd extends CmdInfo {
    public SettingCmd(String topic, ArrayMap<String, String> params) {
        super("PUT", topic, params);
    }
}
