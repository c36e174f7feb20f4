// A replacement for the JieLi SDK's command bean, written from its callers.
package com.jieli.lib.dv.control.json.bean;

import androidx.collection.ArrayMap;

/**
 * One topic command or notify: the topic, the operation (GET, PUT or NOTIFY) and its params.
 */
public class CmdInfo {
    private String topic;
    private String operation;
    private ArrayMap<String, String> params;

    public CmdInfo() {
    }

    public CmdInfo(String operation, String topic, ArrayMap<String, String> params) {
        this.operation = operation;
        this.topic = topic;
        this.params = params;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public ArrayMap<String, String> getParams() {
        return params;
    }

    public void setParams(ArrayMap<String, String> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "{op=" + operation + ", topic=" + topic + ", params=" + params + "}";
    }
}
