/*
 * greenDAO mapping for the app configuration table: a nullable id key followed by eleven setting
 * columns. Primitive fields map to NOT NULL columns, and String fields map to nullable TEXT.
 * bindValues copies an entity into statement parameters for inserts and updates, and readEntity
 * builds or refills an entity from a cursor row. The Property ordinals fix the column order, so
 * the statement index is ordinal + 1 and the cursor column is offset + ordinal. createTable, both
 * binders and both readers must be changed together.
 */
package com.dalterex.app.core.fw.db.gdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalterex.app.core.modules.base.model.ConfigInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.db.AppDaoSession;

/** 
 * DAO for table "CONFIG_INFO".
*/
public class ConfigInfoDao extends AbstractDao<ConfigInfo, Long> {

    public static final String TABLENAME = "CONFIG_INFO";

    /**
     * Properties of entity ConfigInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 11 are column positions. For example, Language has ordinal 3, so it binds
         * at index 4 and is read from offset + 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IsSupportNativePlay = new Property(1, int.class, "isSupportNativePlay", false, "IS_SUPPORT_NATIVE_PLAY");
        public final static Property IsLanguageFollowSystem = new Property(2, int.class, "isLanguageFollowSystem", false, "IS_LANGUAGE_FOLLOW_SYSTEM");
        public final static Property Language = new Property(3, String.class, "language", false, "LANGUAGE");
        public final static Property Country = new Property(4, String.class, "country", false, "COUNTRY");
        public final static Property TimeFormat = new Property(5, String.class, "timeFormat", false, "TIME_FORMAT");
        public final static Property SpeedUnit = new Property(6, String.class, "speedUnit", false, "SPEED_UNIT");
        /**
         * A boolean property stored in an INTEGER column as 1 or 0.
         */
        public final static Property IsShwoPlayerDial = new Property(7, boolean.class, "isShwoPlayerDial", false, "IS_SHWO_PLAYER_DIAL");
        /**
         * This is a long column, bound and read as a 64-bit value, unlike the int columns.
         */
        public final static Property AppStorageSize = new Property(8, long.class, "appStorageSize", false, "APP_STORAGE_SIZE");
        public final static Property AppStoragePath = new Property(9, String.class, "appStoragePath", false, "APP_STORAGE_PATH");
        public final static Property AppUseTimes = new Property(10, int.class, "appUseTimes", false, "APP_USE_TIMES");
        public final static Property CrashNum = new Property(11, int.class, "crashNum", false, "CRASH_NUM");
    }


    public ConfigInfoDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes the call do nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONFIG_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"IS_SUPPORT_NATIVE_PLAY\" INTEGER NOT NULL ," + // 1: isSupportNativePlay
                "\"IS_LANGUAGE_FOLLOW_SYSTEM\" INTEGER NOT NULL ," + // 2: isLanguageFollowSystem
                "\"LANGUAGE\" TEXT," + // 3: language
                "\"COUNTRY\" TEXT," + // 4: country
                "\"TIME_FORMAT\" TEXT," + // 5: timeFormat
                "\"SPEED_UNIT\" TEXT," + // 6: speedUnit
                "\"IS_SHWO_PLAYER_DIAL\" INTEGER NOT NULL ," + // 7: isShwoPlayerDial
                "\"APP_STORAGE_SIZE\" INTEGER NOT NULL ," + // 8: appStorageSize
                "\"APP_STORAGE_PATH\" TEXT," + // 9: appStoragePath
                "\"APP_USE_TIMES\" INTEGER NOT NULL ," + // 10: appUseTimes
                "\"CRASH_NUM\" INTEGER NOT NULL );"); // 11: crashNum
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONFIG_INFO\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, ConfigInfo entity) {
        // SQLite keeps bindings on a reused statement until they are cleared. Resetting first
        // makes every null text field below bind as NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so SQLite assigns the row id on insert.
            stmt.bindLong(1, id);
        }
        // The int settings are NOT NULL columns, so they are always bound.
        stmt.bindLong(2, entity.getIsSupportNativePlay());
        stmt.bindLong(3, entity.getIsLanguageFollowSystem());
 
        String language = entity.getLanguage();
        if (language != null) {
            // Each text field is bound only when it is non-null; otherwise its column is written
            // as NULL.
            stmt.bindString(4, language);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(5, country);
        }
 
        String timeFormat = entity.getTimeFormat();
        if (timeFormat != null) {
            stmt.bindString(6, timeFormat);
        }
 
        String speedUnit = entity.getSpeedUnit();
        if (speedUnit != null) {
            stmt.bindString(7, speedUnit);
        }
        // The boolean is stored as an integer: true binds 1 and false binds 0.
        stmt.bindLong(8, entity.getIsShwoPlayerDial() ? 1L: 0L);
        // appStorageSize is bound as a long, so sizes beyond the int range are kept.
        stmt.bindLong(9, entity.getAppStorageSize());
 
        String appStoragePath = entity.getAppStoragePath();
        if (appStoragePath != null) {
            stmt.bindString(10, appStoragePath);
        }
        // Example: an entity with id null, language "en", the other strings null and the flag true
        // binds indexes 2, 3, 4, 8, 9, 11 and 12. Indexes 1, 5, 6, 7 and 10 stay NULL.
        stmt.bindLong(11, entity.getAppUseTimes());
        stmt.bindLong(12, entity.getCrashNum());
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, ConfigInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getIsSupportNativePlay());
        stmt.bindLong(3, entity.getIsLanguageFollowSystem());
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(4, language);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(5, country);
        }
 
        String timeFormat = entity.getTimeFormat();
        if (timeFormat != null) {
            stmt.bindString(6, timeFormat);
        }
 
        String speedUnit = entity.getSpeedUnit();
        if (speedUnit != null) {
            stmt.bindString(7, speedUnit);
        }
        stmt.bindLong(8, entity.getIsShwoPlayerDial() ? 1L: 0L);
        stmt.bindLong(9, entity.getAppStorageSize());
 
        String appStoragePath = entity.getAppStoragePath();
        if (appStoragePath != null) {
            stmt.bindString(10, appStoragePath);
        }
        stmt.bindLong(11, entity.getAppUseTimes());
        stmt.bindLong(12, entity.getCrashNum());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity in the row, which is non-zero when other
        // columns come before it. A NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ConfigInfo readEntity(Cursor cursor, int offset) {
        // The arguments follow the constructor's parameter order, which matches the column order.
        // Text columns map NULL to null, and the NOT NULL numeric columns are read without a
        // check.
        ConfigInfo entity = new ConfigInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // isSupportNativePlay
            cursor.getInt(offset + 2), // isLanguageFollowSystem
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // language
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // country
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // timeFormat
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // speedUnit
            cursor.getShort(offset + 7) != 0, // isShwoPlayerDial
            cursor.getLong(offset + 8), // appStorageSize
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // appStoragePath
            cursor.getInt(offset + 10), // appUseTimes
            cursor.getInt(offset + 11) // crashNum
        );
        return entity;
    }
     
    /**
     * Refills an existing entity in place, using the same column-to-field mapping as the
     * constructor call above.
     */
    @Override
    public void readEntity(Cursor cursor, ConfigInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIsSupportNativePlay(cursor.getInt(offset + 1));
        entity.setIsLanguageFollowSystem(cursor.getInt(offset + 2));
        entity.setLanguage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCountry(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTimeFormat(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSpeedUnit(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Any non-zero value in the flag column reads back as true; for example, 1 gives true and
        // 0 gives false.
        entity.setIsShwoPlayerDial(cursor.getShort(offset + 7) != 0);
        // Read as a long to match the long binding of APP_STORAGE_SIZE.
        entity.setAppStorageSize(cursor.getLong(offset + 8));
        entity.setAppStoragePath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAppUseTimes(cursor.getInt(offset + 10));
        entity.setCrashNum(cursor.getInt(offset + 11));
     }
    
    @Override
    public final Long updateKeyAfterInsert(ConfigInfo entity, long rowId) {
        // The id SQLite generated on insert is written back to the entity, so a later save of the
        // same object updates this row rather than inserting a copy.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ConfigInfo entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ConfigInfo entity) {
        // A null id marks the entity as not yet stored. The entity itself must not be null here.
        return entity.getId() != null;
    }

    @Override    
    public final boolean isEntityUpdateable() {
        // Returning true lets the DAO run updates on this table's rows.
        return true;
    }
    
}
