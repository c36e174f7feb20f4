/*
 * greenDAO mapping for the boot screen table: a nullable id key, two optional text columns and a
 * required integer SHOW_TIME. bindValues turns an entity into statement parameters for writes, and
 * readEntity turns a cursor row back into an entity. The Properties ordinals fix the column order,
 * so the statement index is ordinal + 1 and the cursor column is offset + ordinal. createTable,
 * the binders and the readers must change together.
 */
package com.dalterex.app.core.fw.db.gdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalterex.app.core.modules.skin.model.AppBootScreen;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.db.AppDaoSession;

/** 
 * DAO for table "APP_BOOT_SCREEN".
*/
public class AppBootScreenDao extends AbstractDao<AppBootScreen, Long> {

    public static final String TABLENAME = "APP_BOOT_SCREEN";

    /**
     * Properties of entity AppBootScreen.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals here are the column positions that the binders and readers rely on. Ordinal
         * 0 is the _id primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AdResLocalPath = new Property(1, String.class, "adResLocalPath", false, "AD_RES_LOCAL_PATH");
        public final static Property AdLink = new Property(2, String.class, "adLink", false, "AD_LINK");
        public final static Property ShowTime = new Property(3, int.class, "showTime", false, "SHOW_TIME");
    }


    public AppBootScreenDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // an existing schema does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"APP_BOOT_SCREEN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"AD_RES_LOCAL_PATH\" TEXT," + // 1: adResLocalPath
                "\"AD_LINK\" TEXT," + // 2: adLink
                "\"SHOW_TIME\" INTEGER NOT NULL );"); // 3: showTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_BOOT_SCREEN\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, AppBootScreen entity) {
        // SQLite keeps bindings on a reused statement until they are cleared. Resetting first
        // makes each null field skipped below bind as NULL rather than keep the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String adResLocalPath = entity.getAdResLocalPath();
        if (adResLocalPath != null) {
            stmt.bindString(2, adResLocalPath);
        }
 
        String adLink = entity.getAdLink();
        if (adLink != null) {
            stmt.bindString(3, adLink);
        }
        // showTime is a primitive int and SHOW_TIME is NOT NULL, so it is always bound. Example:
        // id null, path "a", link null and showTime 5 bind only indexes 2 and 4, and SQLite
        // assigns the row id.
        stmt.bindLong(4, entity.getShowTime());
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, AppBootScreen entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String adResLocalPath = entity.getAdResLocalPath();
        if (adResLocalPath != null) {
            stmt.bindString(2, adResLocalPath);
        }
 
        String adLink = entity.getAdLink();
        if (adLink != null) {
            stmt.bindString(3, adLink);
        }
        stmt.bindLong(4, entity.getShowTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row. A NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AppBootScreen readEntity(Cursor cursor, int offset) {
        // Text columns map SQL NULL to null. SHOW_TIME is read without a null check because the
        // schema forbids NULL there.
        AppBootScreen entity = new AppBootScreen( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // adResLocalPath
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // adLink
            cursor.getInt(offset + 3) // showTime
        );
        return entity;
    }
     
    /**
     * Refills an existing entity in place, using the same column-to-field mapping as the
     * constructor call above.
     */
    @Override
    public void readEntity(Cursor cursor, AppBootScreen entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAdResLocalPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAdLink(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setShowTime(cursor.getInt(offset + 3));
     }
    
    @Override
    public final Long updateKeyAfterInsert(AppBootScreen entity, long rowId) {
        // The row id generated by the insert becomes the entity's id, so a later save of the same
        // object updates that row instead of inserting a copy.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AppBootScreen entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AppBootScreen entity) {
        return entity.getId() != null;
    }

    @Override    
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}
