package com.dalterex.app.core.custom.impl.soc.hilicon;

import com.dalterex.app.core.custom.api.AbsApi;

/**
 * The events a HiSilicon camera pushes to the app's TCP server (9000/9002) as JSON with an
 * "eventid": its storage and record-state events. All go to the family's event handler
 * (category 1).
 */
public enum HisiMailMsg {
    STORAGEMNG_MOUNTED(AbsApi.DEV_SDCARD_STATUS_QUERY),
    STORAGEMNG_DEV_UNPLUGED(AbsApi.DEV_SDCARD_STATUS_QUERY),
    STATEMNG_START(AbsApi.DEV_SDCARD_STATUS_QUERY),
    STATEMNG_EMR_BEGIN(AbsApi.DEV_SDCARD_STATUS_QUERY),
    STATEMNG_EMR_END(AbsApi.DEV_SDCARD_STATUS_QUERY);

    public final AbsApi api;

    HisiMailMsg(AbsApi api) {
        this.api = api;
    }

    /**
     * The event of an id: the id is the event's name, alone or after a prefix ending in '_'
     * ("HI_EVENT_STATEMNG_START"), in any case. Null for an event not listed.
     */
    public static HisiMailMsg fromEventId(String eventId) {
        if (eventId == null) {
            return null;
        }
        String id = eventId.trim().toUpperCase();
        for (HisiMailMsg msg : values()) {
            if (id.equals(msg.name()) || id.endsWith("_" + msg.name())) {
                return msg;
            }
        }
        return null;
    }
}
