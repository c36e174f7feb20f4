/*
 * Two checks used by updateDev: whether a device is a DB-1 below "DB-1 V1.46" by isLower, and
 * whether its sp is the single value isUserRebootDevManual accepts.
 */
package com.dalterex.app.core.modules.update.service;

import com.dalterex.app.core.modules.camera.model.Device;

import app.util.StringUtils;

public class UpdateUtils {
	
	public static boolean isDb1OldVersion(Device device) {
		if (StringUtils.isEmpty(device.getModel())) {
			return false;
		} 
		
		boolean b1 = device.getModel().equals("DB-1");
		boolean b2 = UpdateService.isLower(device.getVersion(), "DB-1 V1.46");
		return b1 && b2;
	}
	
	public static boolean isUserRebootDevManual(Device device) {
		if (device != null && "APICAL".equalsIgnoreCase(device.sp) ) {
			return true;
		}
		return false;
	}
}
