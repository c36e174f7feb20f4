/*
 * Holds one DAO per local entity for a single session, built from AppDaoMaster's configuration
 * map. The constructor clones each registered DaoConfig and gives the clone the requested identity
 * scope. It then creates each DAO on its clone with this session, and finally maps each entity
 * class to its DAO so the generic session methods can find it. The DAOs are exposed both as public
 * final fields and through getters.
 */
package app.db;

import com.dalterex.app.core.fw.db.gdao.AppBootScreenDao;
import com.dalterex.app.core.fw.db.gdao.ConfigInfoDao;
import com.dalterex.app.core.fw.db.gdao.DeviceCloudDao;
import com.dalterex.app.core.fw.db.gdao.DeviceDao;
import com.dalterex.app.core.fw.db.gdao.MessageDao;
import com.dalterex.app.core.fw.db.gdao.VImageDao;
import com.dalterex.app.core.fw.db.gdao.VVideoDao;
import com.dalterex.app.core.fw.db.gdao.VersionDao;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.base.model.ConfigInfo;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;
import com.dalterex.app.core.modules.msger.model.Message;
import com.dalterex.app.core.modules.skin.model.AppBootScreen;
import com.dalterex.app.core.modules.update.model.Version;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 本地数据库session
 * 
 */
public class AppDaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies of the master's configs, and each carries this session's own
     * identity scope.
     */
    public final DaoConfig vImageDaoConfig;
    public final DaoConfig vVideoDaoConfig;
    public final DaoConfig configInfoDaoConfig;
    public final DaoConfig deviceDaoConfig;
    public final DaoConfig deviceCloudDaoConfig;
    public final DaoConfig messageDaoConfig;
    public final DaoConfig appBootScreenDaoConfig;
    public final DaoConfig versionDaoConfig;

    public final VImageDao vImageDao;
    public final VVideoDao vVideoDao;
    public final ConfigInfoDao configInfoDao;
    public final DeviceDao deviceDao;
    public final DeviceCloudDao deviceCloudDao;
    public final MessageDao messageDao;
    public final AppBootScreenDao appBootScreenDao;
    public final VersionDao versionDao;

    /**
     * daoConfigMap must hold an entry for every DAO class below, as AppDaoMaster registers them. A
     * missing entry makes get return null, and the clone call then throws a NullPointerException.
     */
    public AppDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // initIdentityScope is called on the clone rather than on the master's entry, so the scope
        // chosen here belongs to this session's config only.
        vImageDaoConfig = daoConfigMap.get(VImageDao.class).clone();
        vImageDaoConfig.initIdentityScope(type);

        vVideoDaoConfig = daoConfigMap.get(VVideoDao.class).clone();
        vVideoDaoConfig.initIdentityScope(type);

        configInfoDaoConfig = daoConfigMap.get(ConfigInfoDao.class).clone();
        configInfoDaoConfig.initIdentityScope(type);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        deviceCloudDaoConfig = daoConfigMap.get(DeviceCloudDao.class).clone();
        deviceCloudDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        appBootScreenDaoConfig = daoConfigMap.get(AppBootScreenDao.class).clone();
        appBootScreenDaoConfig.initIdentityScope(type);

        versionDaoConfig = daoConfigMap.get(VersionDao.class).clone();
        versionDaoConfig.initIdentityScope(type);

        // Each DAO is created after its config's scope has been set, so the DAO starts with that
        // scope in place and with this session as its owner.
        vImageDao = new VImageDao(vImageDaoConfig, this);
        vVideoDao = new VVideoDao(vVideoDaoConfig, this);
        configInfoDao = new ConfigInfoDao(configInfoDaoConfig, this);
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        deviceCloudDao = new DeviceCloudDao(deviceCloudDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        appBootScreenDao = new AppBootScreenDao(appBootScreenDaoConfig, this);
        versionDao = new VersionDao(versionDaoConfig, this);

        // Maps each entity class to its DAO. This lets the inherited session methods, such as
        // insert or load, work from an entity class or object alone.
        registerDao(VImage.class, vImageDao);
        registerDao(VVideo.class, vVideoDao);
        registerDao(ConfigInfo.class, configInfoDao);
        registerDao(Device.class, deviceDao);
        registerDao(DeviceCloud.class, deviceCloudDao);
        registerDao(Message.class, messageDao);
        registerDao(AppBootScreen.class, appBootScreenDao);
        registerDao(Version.class, versionDao);
    }
    
    /**
     * Each getter returns the same final DAO that the constructor built, on every call.
     */
    public VImageDao getVImageDao() {
        return vImageDao;
    }

    public VVideoDao getVVideoDao() {
        return vVideoDao;
    }

    public ConfigInfoDao getConfigInfoDao() {
        return configInfoDao;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public DeviceCloudDao getDeviceCloudDao() {
        return deviceCloudDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public AppBootScreenDao getAppBootScreenDao() {
        return appBootScreenDao;
    }

    public VersionDao getVersionDao() {
        return versionDao;
    }
}
