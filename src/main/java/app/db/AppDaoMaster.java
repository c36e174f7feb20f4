/*
 * Builds the greenDAO master for the local database. It registers the eight DAO classes under
 * schema version 18, creates or drops all their tables together, and hands out AppDaoSession
 * objects that share its database and DAO configuration map. An AppDbOpenHelper subclass opens the
 * database and builds every table when the database is first created. A new entity must be added
 * to the create, drop and register lists here, and also to the session.
 */
package app.db;

import android.content.Context;
import android.util.Log;

import com.dalterex.app.core.fw.db.gdao.AppBootScreenDao;
import com.dalterex.app.core.fw.db.gdao.ConfigInfoDao;
import com.dalterex.app.core.fw.db.gdao.DeviceCloudDao;
import com.dalterex.app.core.fw.db.gdao.DeviceDao;
import com.dalterex.app.core.fw.db.gdao.MessageDao;
import com.dalterex.app.core.fw.db.gdao.VImageDao;
import com.dalterex.app.core.fw.db.gdao.VVideoDao;
import com.dalterex.app.core.fw.db.gdao.VersionDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * 本地数据库master
 * 
 */
public class AppDaoMaster extends AbstractDaoMaster
{
    /**
     * Given both to the open helper and to the master; raising this number is what makes the
     * helper's upgrade path run on existing databases.
     */
    public static final int SCHEMA_VERSION = 18;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        VImageDao.createTable(db, ifNotExists);
        VVideoDao.createTable(db, ifNotExists);
        ConfigInfoDao.createTable(db, ifNotExists);
        DeviceDao.createTable(db, ifNotExists);
        DeviceCloudDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        AppBootScreenDao.createTable(db, ifNotExists);
        VersionDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        VImageDao.dropTable(db, ifExists);
        VVideoDao.dropTable(db, ifExists);
        ConfigInfoDao.dropTable(db, ifExists);
        DeviceDao.dropTable(db, ifExists);
        DeviceCloudDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
        AppBootScreenDao.dropTable(db, ifExists);
        VersionDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because it leaves onUpgrade, which the Android open helper requires, to subclasses.
     */
    public static abstract class AppDbOpenHelper extends DatabaseOpenHelper {
        public AppDbOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false creates the tables without an existence check. That suits onCreate,
            // which runs only for a database being created for the first time.
            createAllTables(db, false);
        }
    }

    public AppDaoMaster(Database db) {
        // Each registered class adds an entry to the config map that newSession later passes on.
        super(db, SCHEMA_VERSION);
        registerDaoClass(VImageDao.class);
        registerDaoClass(VVideoDao.class);
        registerDaoClass(ConfigInfoDao.class);
        registerDaoClass(DeviceDao.class);
        registerDaoClass(DeviceCloudDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(AppBootScreenDao.class);
        registerDaoClass(VersionDao.class);
    }
    
    @Override
    public AppDaoSession newSession() {
        // Defaults to a session-scoped identity cache, so within one session the same key yields
        // the same entity object.
        return new AppDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public AppDaoSession newSession(IdentityScopeType type) {
        return new AppDaoSession(db, type, daoConfigMap);
    }
    
}
