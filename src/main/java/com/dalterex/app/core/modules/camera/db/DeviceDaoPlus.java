/*
 * Device table access on a greenDAO-style session. Targeted updates reload the stored row by
 * devUuid and copy one field into it, and list queries sort by last access date, newest first.
 */
package com.dalterex.app.core.modules.camera.db;

import com.dalterex.app.core.fw.db.BaseDao;
import com.dalterex.app.core.fw.db.gdao.DeviceDao;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import app.util.StringUtils;

import java.util.List;

public class DeviceDaoPlus extends BaseDao<Device> {

	/**
	 * DalterexSDK.daoSession must be set before this is constructed.
	 */
	public DeviceDaoPlus() {
		dao = DalterexSDK.daoSession.getDeviceDao();
	}

	/**
	 * Copies only camCount onto the stored row that matches devUuid, so the passed object itself
	 * is never saved. Nothing happens when no stored row matches.
	 */
	public void updateCamCount(Device dev) {
		Device ctn = dao.queryBuilder()
				.where(DeviceDao.Properties.DevUuid.eq(dev.devUuid))
				.limit(1)
				.unique();
		if (ctn != null) {
			ctn.camCount = dev.camCount;
			dao.save(ctn);
		}
	}

	public void updateSdCapacity(Device dev) {
		Device ctn = dao.queryBuilder()
				.where(DeviceDao.Properties.DevUuid.eq(dev.devUuid))
				.limit(1)
				.unique();
		if (ctn != null) {
			ctn.sdCapacity = dev.sdCapacity;
			dao.save(ctn);
		}
	}

	public List<Device> getDevicesOrderByAccessDate() {
		return dao.queryBuilder().orderDesc(DeviceDao.Properties.LastAccessDate)
				.build().list();
	}

	/**
	 * Returns null when the table is empty.
	 */
	public Device getLastAccessedDevice() {
		return dao.queryBuilder()
				.orderDesc(DeviceDao.Properties.LastAccessDate)
				.limit(1)
				.build().unique();
	}

	public void save(List<Device> devs) {
		// Saves the whole list in one transaction.
		dao.saveInTx(devs);
	}

	/**
	 * Only checks the argument and never touches the database. It returns 1 for a non-null device
	 * with a non-empty bssid and 0 otherwise.
	 */
	public int updateLastLoginByBssid(Device avts) {
		int accessNum = 0;
		boolean needCreate = (avts == null || StringUtils.isEmpty(avts.bssid));
		if (!needCreate) {
			accessNum = 1;
		}
		return accessNum;
	}

}
