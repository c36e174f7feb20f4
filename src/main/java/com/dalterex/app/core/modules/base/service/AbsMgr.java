package com.dalterex.app.core.modules.base.service;

/**
 * A manager owned by a service: made by the service, then init, and destroy when the service ends.
 */
public abstract class AbsMgr {

    public abstract void init();

    public abstract void destroy();
}
