package com.dalterex.app.core.modules.camera.service;

/**
 * Sender for device types that have no family sender of their own. Every request goes the common
 * way of AbsDevApiSender: through ApiCaller with the device's command map.
 */
public class DftDevApiSender extends AbsDevApiSender {
}
