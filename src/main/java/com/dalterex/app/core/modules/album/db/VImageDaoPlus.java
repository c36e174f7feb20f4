/*
 * Queries the greenDAO VImage table through the dao taken from DalterexSDK.daoSession. It counts
 * warn images, pages through images newest first, and looks up or deletes rows by local path. It
 * also asks the system media scanner to index files.
 */
package com.dalterex.app.core.modules.album.db;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.dalterex.app.core.fw.db.BaseDao;
import com.dalterex.app.core.fw.db.gdao.VImageDao;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.base.DalterexSDK;

import java.util.List;

/**
 * Local images, newest first.
 */
public class VImageDaoPlus extends BaseDao<VImage> {
    private static final int MAKE_TYPE_WARN = VBaseFile.MAKE_TYPE_WARN;

    public VImageDaoPlus() {
        // DalterexSDK.daoSession must already be set, or this throws a NullPointerException.
        dao = DalterexSDK.daoSession.getVImageDao();
    }

    public long findWarnImageCount() {
        return dao.queryBuilder().where(VImageDao.Properties.MakeType.eq(MAKE_TYPE_WARN)).count();
    }

    /**
     * 最新的size张图片
     */
    public List<VImage> findTopCount(int size) {
        return dao.queryBuilder().orderDesc(VImageDao.Properties.CreateTime).limit(size).build().list();
    }

    /**
     * 比topOld更早的size张图片
     */
    public List<VImage> findMoreCount(int size, long topOld) {
        // topOld is the createTime of the oldest image already shown; lt excludes it, so images
        // with exactly that time are not returned.
        return dao.queryBuilder().where(VImageDao.Properties.CreateTime.lt(topOld))
                .orderDesc(VImageDao.Properties.CreateTime).limit(size).build().list();
    }

    /**
     * 根据本地路径查找，没有则返回null
     */
    public VImage findByLocalPath(String localPath) {
        // unique() returns null when no row matches; limit(1) stops greenDAO throwing when several
        // rows share the path.
        return dao.queryBuilder().where(VImageDao.Properties.LocalUrl.eq(localPath)).limit(1).build().unique();
    }

    public void deleteByLocalPath(String localPath) {
        List<VImage> images = dao.queryBuilder().where(VImageDao.Properties.LocalUrl.eq(localPath)).build().list();
        // Every row with that path goes in one transaction; no match deletes nothing.
        dao.deleteInTx(images);
    }

    /**
     * 通知系统媒体库扫描这些文件，相册中即可看到
     */
    public void scanFileByPath(Context context, String... paths) {
        // With null MIME types the scanner infers them from the file extensions, and with a null
        // callback completion is not reported.
        MediaScannerConnection.scanFile(context, paths, null, null);
    }
}
