/*
 * Queries the greenDAO VVideo table through the dao taken from DalterexSDK.daoSession, splitting
 * videos by makeType into warn and non-warn. Each group has a count and newest-first paging: a
 * first page by size, then older pages below a createTime. Lookup and delete by local path ignore
 * the type.
 */
package com.dalterex.app.core.modules.album.db;

import com.dalterex.app.core.fw.db.BaseDao;
import com.dalterex.app.core.fw.db.gdao.VVideoDao;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.base.DalterexSDK;

import java.util.List;

/**
 * Local videos. Warn (emergency) videos have makeType 1; the video list holds the others. Lists are
 * newest first.
 */
public class VVideoDaoPlus extends BaseDao<VVideo> {
    private static final int MAKE_TYPE_WARN = VBaseFile.MAKE_TYPE_WARN;

    public VVideoDaoPlus() {
        dao = DalterexSDK.daoSession.getVVideoDao();
    }

    /**
     * 所有紧急视频
     */
    public List<VVideo> findWarnVideo() {
        // Unpaged: every warn video, newest first.
        return dao.queryBuilder().where(VVideoDao.Properties.MakeType.eq(MAKE_TYPE_WARN))
                .orderDesc(VVideoDao.Properties.CreateTime).build().list();
    }

    public long findWarnVideoCount() {
        return dao.queryBuilder().where(VVideoDao.Properties.MakeType.eq(MAKE_TYPE_WARN)).count();
    }

    /**
     * Counts the same set that findTopCount and findMoreCount page through.
     */
    public long findNotWarnVideoCount() {
        return dao.queryBuilder().where(VVideoDao.Properties.MakeType.notEq(MAKE_TYPE_WARN)).count();
    }

    /**
     * 最新的size个非紧急视频
     */
    public List<VVideo> findTopCount(int size) {
        return dao.queryBuilder().where(VVideoDao.Properties.MakeType.notEq(MAKE_TYPE_WARN))
                .orderDesc(VVideoDao.Properties.CreateTime).limit(size).build().list();
    }

    /**
     * 比topOld更早的size个非紧急视频
     */
    public List<VVideo> findMoreCount(int size, long topOld) {
        // Both conditions must hold. topOld is the createTime of the oldest video already shown,
        // and lt leaves out videos with exactly that time.
        return dao.queryBuilder().where(VVideoDao.Properties.MakeType.notEq(MAKE_TYPE_WARN),
                        VVideoDao.Properties.CreateTime.lt(topOld))
                .orderDesc(VVideoDao.Properties.CreateTime).limit(size).build().list();
    }

    /**
     * Warn-video counterpart of findTopCount, with the same newest-first order.
     */
    public List<VVideo> findTopWarnVideo(int size) {
        return dao.queryBuilder().where(VVideoDao.Properties.MakeType.eq(MAKE_TYPE_WARN))
                .orderDesc(VVideoDao.Properties.CreateTime).limit(size).build().list();
    }

    /**
     * Warn-video counterpart of findMoreCount: pass the oldest createTime already shown as topOld.
     */
    public List<VVideo> findMoreWarnVideoCount(int size, long topOld) {
        return dao.queryBuilder().where(VVideoDao.Properties.MakeType.eq(MAKE_TYPE_WARN),
                        VVideoDao.Properties.CreateTime.lt(topOld))
                .orderDesc(VVideoDao.Properties.CreateTime).limit(size).build().list();
    }

    /**
     * 根据本地路径查找，没有则返回null
     */
    public VVideo findByLocalPath(String localPath) {
        // unique() returns null when no row matches; limit(1) keeps duplicate paths from making it
        // throw.
        return dao.queryBuilder().where(VVideoDao.Properties.LocalUrl.eq(localPath)).limit(1).build().unique();
    }

    public void deleteByLocalPath(String localPath) {
        List<VVideo> videos = dao.queryBuilder().where(VVideoDao.Properties.LocalUrl.eq(localPath)).build().list();
        // Deletes every row with that path in one transaction; an empty result deletes nothing.
        dao.deleteInTx(videos);
    }
}
