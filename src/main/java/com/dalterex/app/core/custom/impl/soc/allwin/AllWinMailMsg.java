package com.dalterex.app.core.custom.impl.soc.allwin;

import app.api.ApiManager;

/**
 * One event an Allwinner camera pushes over its mail socket ({"event": N, ...}); it goes to the
 * family's handler of device events.
 */
public class AllWinMailMsg {
    public final int event;
    /** the api category of the handler that takes it */
    public final int type;

    public AllWinMailMsg(int event, int type) {
        this.event = event;
        this.type = type;
    }

    public static AllWinMailMsg fromEvent(int event) {
        return new AllWinMailMsg(event, ApiManager.CATEGORY_DEVICE);
    }
}
