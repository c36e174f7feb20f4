/*
 * Adds lookups by model and by category to the generic BaseDao for stored Version records, using
 * the VersionDao query builder and its property constants.
 */
package com.dalterex.app.core.modules.update.db;

import com.dalterex.app.core.fw.db.BaseDao;
import com.dalterex.app.core.fw.db.gdao.VersionDao;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.update.model.Version;

import java.util.List;

public class VersionDaoPlus extends BaseDao<Version> {

    public VersionDaoPlus(){
        // Takes the DAO from DalterexSDK.daoSession, so the session must exist before this object is
        // created.
        dao = DalterexSDK.daoSession.getVersionDao();
    }

    /**
     * 根据model查找版本信息
     */
    public Version findVersion(String model){
        // Only the first matching row is fetched, so when several rows share a model, the others
        // are ignored.
        return dao.queryBuilder().where(VersionDao.Properties.Model.eq(model)).limit(1).build().unique();
    }

    /**
     * 根据种类查找版本信息，如app、固件等
     */
    public List<Version> findVersionsByCategory(int category){
        // category takes the CAT_ codes from Version; the result holds every stored row with that
        // code.
        return dao.queryBuilder().where(VersionDao.Properties.Category.eq(category)).build().list();
    }
}
