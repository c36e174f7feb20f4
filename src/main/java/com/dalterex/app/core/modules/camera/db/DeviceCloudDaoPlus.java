package com.dalterex.app.core.modules.camera.db;

import com.dalterex.app.core.fw.db.BaseDao;
import com.dalterex.app.core.fw.db.gdao.DeviceCloudDao;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;

import java.util.List;

public class DeviceCloudDaoPlus extends BaseDao<DeviceCloud> {

    /**
     * DalterexSDK.daoSession must be set before this is constructed.
     */
    public DeviceCloudDaoPlus() {
        dao = DalterexSDK.daoSession.getDeviceCloudDao();
    }

    /**
     * Null when no row has this uuid.
     */
    public DeviceCloud getByDeviceCloudUuid(String uuid) {
        return dao.queryBuilder().where(DeviceCloudDao.Properties.Uuid.eq(uuid)).limit(1).build().unique();
    }

    /**
     * Null when no row has this model.
     */
    public DeviceCloud getByDeviceCloudModel(String model) {
        return dao.queryBuilder().where(DeviceCloudDao.Properties.Model.eq(model)).limit(1).build().unique();
    }

    public void deleteDeviceCloudByUuid(String uuid) {
        List<DeviceCloud> clouds = dao.queryBuilder().where(DeviceCloudDao.Properties.Uuid.eq(uuid)).build().list();
        dao.deleteInTx(clouds);
    }
}
