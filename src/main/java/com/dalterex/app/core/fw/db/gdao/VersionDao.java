/*
 * Maps Version entities to rows of the VERSION table and back, for greenDAO's AbstractDao, which
 * routes every insert, update, load and delete through these methods. Each of the 22 columns keeps
 * one position, its Property ordinal. That position fixes the column order in createTable, the
 * parameter index minus one in both bindValues overloads, and the cursor offset in readKey and
 * both readEntity methods. The key is _id at ordinal 0. An entity without an id is inserted with
 * NULL there, SQLite picks the row id, and updateKeyAfterInsert copies it onto the entity. Only
 * the id, category, useType, resp, suggest, installTime and size columns are numeric; the rest are
 * nullable TEXT.
 */
package com.dalterex.app.core.fw.db.gdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalterex.app.core.modules.update.model.Version;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.db.AppDaoSession;

/** 
 * DAO for table "VERSION".
*/
public class VersionDao extends AbstractDao<Version, Long> {

    /**
     * Same table name as the quoted "VERSION" written out in createTable and dropTable, so a
     * rename has to touch all three.
     */
    public static final String TABLENAME = "VERSION";

    /**
     * Properties of entity Version.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the key and the first column, so it is bound as parameter 1 and read at cursor
         * offset + 0. Every other ordinal follows from it up to 21 without gaps.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Category = new Property(1, int.class, "category", false, "CATEGORY");
        public final static Property Model = new Property(2, String.class, "model", false, "MODEL");
        /**
         * The property and column named version sit inside a table also named VERSION; the quoting
         * in the SQL keeps the two apart from the keyword.
         */
        public final static Property Version = new Property(3, String.class, "version", false, "VERSION");
        public final static Property Oldversion = new Property(4, String.class, "oldversion", false, "OLDVERSION");
        public final static Property UseType = new Property(5, int.class, "useType", false, "USE_TYPE");
        public final static Property Resp = new Property(6, int.class, "resp", false, "RESP");
        public final static Property Suggest = new Property(7, int.class, "suggest", false, "SUGGEST");
        /**
         * installTime is stored as an int-sized INTEGER; values beyond the int range do not fit
         * the entity field.
         */
        public final static Property InstallTime = new Property(8, int.class, "installTime", false, "INSTALL_TIME");
        public final static Property DownloadPath = new Property(9, String.class, "downloadPath", false, "DOWNLOAD_PATH");
        public final static Property LocalPath = new Property(10, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property Md5 = new Property(11, String.class, "md5", false, "MD5");
        /**
         * size is an int as well, so the entity holds at most Integer.MAX_VALUE.
         */
        public final static Property Size = new Property(12, int.class, "size", false, "SIZE");
        /**
         * DESC is an SQL keyword, so this column can only be used in hand-written SQL when quoted,
         * as createTable does.
         */
        public final static Property Desc = new Property(13, String.class, "desc", false, "DESC");
        public final static Property DescEn = new Property(14, String.class, "descEn", false, "DESC_EN");
        public final static Property DescTw = new Property(15, String.class, "descTw", false, "DESC_TW");
        public final static Property DescJp = new Property(16, String.class, "descJp", false, "DESC_JP");
        public final static Property WarnDes = new Property(17, String.class, "warnDes", false, "WARN_DES");
        public final static Property WarnDesEn = new Property(18, String.class, "warnDesEn", false, "WARN_DES_EN");
        public final static Property WarnDesTw = new Property(19, String.class, "warnDesTw", false, "WARN_DES_TW");
        public final static Property WarnDesJp = new Property(20, String.class, "warnDesJp", false, "WARN_DES_JP");
        /**
         * St is the last property, ordinal 21, bound as parameter 22.
         */
        public final static Property St = new Property(21, String.class, "st", false, "ST");
    }


    /**
     * Both arguments go straight to AbstractDao, which takes the prepared statements and identity
     * scope for this table from the config.
     */
    public VersionDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement becomes CREATE TABLE IF NOT EXISTS "VERSION", so
        // running it again on an existing database does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every name is double-quoted, which lets DESC, a reserved word, and VERSION serve as
        // identifiers. The int fields are NOT NULL to match readEntity, which reads them without a
        // null check. _id INTEGER PRIMARY KEY is SQLite's row id, so NULL there on insert yields a
        // new value.
        db.execSQL("CREATE TABLE " + constraint + "\"VERSION\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CATEGORY\" INTEGER NOT NULL ," + // 1: category
                "\"MODEL\" TEXT," + // 2: model
                "\"VERSION\" TEXT," + // 3: version
                "\"OLDVERSION\" TEXT," + // 4: oldversion
                "\"USE_TYPE\" INTEGER NOT NULL ," + // 5: useType
                "\"RESP\" INTEGER NOT NULL ," + // 6: resp
                "\"SUGGEST\" INTEGER NOT NULL ," + // 7: suggest
                "\"INSTALL_TIME\" INTEGER NOT NULL ," + // 8: installTime
                "\"DOWNLOAD_PATH\" TEXT," + // 9: downloadPath
                "\"LOCAL_PATH\" TEXT," + // 10: localPath
                "\"MD5\" TEXT," + // 11: md5
                "\"SIZE\" INTEGER NOT NULL ," + // 12: size
                "\"DESC\" TEXT," + // 13: desc
                "\"DESC_EN\" TEXT," + // 14: descEn
                "\"DESC_TW\" TEXT," + // 15: descTw
                "\"DESC_JP\" TEXT," + // 16: descJp
                "\"WARN_DES\" TEXT," + // 17: warnDes
                "\"WARN_DES_EN\" TEXT," + // 18: warnDesEn
                "\"WARN_DES_TW\" TEXT," + // 19: warnDesTw
                "\"WARN_DES_JP\" TEXT," + // 20: warnDesJp
                "\"ST\" TEXT);"); // 21: st
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL raise an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VERSION\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared insert or update statement from the entity, with parameter n holding the
     * column of ordinal n - 1. This overload goes through greenDAO's Database wrapper; the
     * SQLiteStatement overload below has to stay identical to it.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, Version entity) {
        // A reused statement keeps earlier parameter values, so clearing first makes every skipped
        // null field go in as NULL, not the last entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound, therefore NULL, which lets SQLite choose the row
        // id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCategory());
 
        // Nullable strings are bound only when present. Example: model "X" with version null binds
        // parameter 3 and leaves parameter 4 as NULL.
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(3, model);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(4, version);
        }
 
        String oldversion = entity.getOldversion();
        if (oldversion != null) {
            stmt.bindString(5, oldversion);
        }
        // The four int fields bind as longs at parameters 6 to 9 in ordinal order; none of them
        // can be null.
        stmt.bindLong(6, entity.getUseType());
        stmt.bindLong(7, entity.getResp());
        stmt.bindLong(8, entity.getSuggest());
        stmt.bindLong(9, entity.getInstallTime());
 
        String downloadPath = entity.getDownloadPath();
        if (downloadPath != null) {
            stmt.bindString(10, downloadPath);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(11, localPath);
        }
 
        // md5 is bound like any other optional text, with no check on its content.
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(12, md5);
        }
        // size is the only number between the text columns and has to stay at parameter 13.
        stmt.bindLong(13, entity.getSize());
 
        // The eight description columns from desc to warnDesJp take parameters 14 to 21 in the
        // same order as their ordinals 13 to 20.
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(14, desc);
        }
 
        String descEn = entity.getDescEn();
        if (descEn != null) {
            stmt.bindString(15, descEn);
        }
 
        String descTw = entity.getDescTw();
        if (descTw != null) {
            stmt.bindString(16, descTw);
        }
 
        String descJp = entity.getDescJp();
        if (descJp != null) {
            stmt.bindString(17, descJp);
        }
 
        String warnDes = entity.getWarnDes();
        if (warnDes != null) {
            stmt.bindString(18, warnDes);
        }
 
        String warnDesEn = entity.getWarnDesEn();
        if (warnDesEn != null) {
            stmt.bindString(19, warnDesEn);
        }
 
        String warnDesTw = entity.getWarnDesTw();
        if (warnDesTw != null) {
            stmt.bindString(20, warnDesTw);
        }
 
        String warnDesJp = entity.getWarnDesJp();
        if (warnDesJp != null) {
            stmt.bindString(21, warnDesJp);
        }
 
        // st is the last column and binds as parameter 22; a new column would follow as parameter
        // 23.
        String st = entity.getSt();
        if (st != null) {
            stmt.bindString(22, st);
        }
    }

    /**
     * The same binding as above for a raw Android SQLiteStatement; both overloads must list the
     * same columns in the same order.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, Version entity) {
        // Cleared for the same reason as in the other overload: skipped nulls must bind as NULL.
        stmt.clearBindings();
 
        // A null id stays NULL here too, so SQLite assigns the row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCategory());
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(3, model);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(4, version);
        }
 
        String oldversion = entity.getOldversion();
        if (oldversion != null) {
            stmt.bindString(5, oldversion);
        }
        stmt.bindLong(6, entity.getUseType());
        stmt.bindLong(7, entity.getResp());
        stmt.bindLong(8, entity.getSuggest());
        stmt.bindLong(9, entity.getInstallTime());
 
        String downloadPath = entity.getDownloadPath();
        if (downloadPath != null) {
            stmt.bindString(10, downloadPath);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(11, localPath);
        }
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(12, md5);
        }
        // size binds at parameter 13 here as well, between md5 and desc.
        stmt.bindLong(13, entity.getSize());
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(14, desc);
        }
 
        String descEn = entity.getDescEn();
        if (descEn != null) {
            stmt.bindString(15, descEn);
        }
 
        String descTw = entity.getDescTw();
        if (descTw != null) {
            stmt.bindString(16, descTw);
        }
 
        String descJp = entity.getDescJp();
        if (descJp != null) {
            stmt.bindString(17, descJp);
        }
 
        String warnDes = entity.getWarnDes();
        if (warnDes != null) {
            stmt.bindString(18, warnDes);
        }
 
        String warnDesEn = entity.getWarnDesEn();
        if (warnDesEn != null) {
            stmt.bindString(19, warnDesEn);
        }
 
        String warnDesTw = entity.getWarnDesTw();
        if (warnDesTw != null) {
            stmt.bindString(20, warnDesTw);
        }
 
        String warnDesJp = entity.getWarnDesJp();
        if (warnDesJp != null) {
            stmt.bindString(21, warnDesJp);
        }
 
        String st = entity.getSt();
        if (st != null) {
            stmt.bindString(22, st);
        }
    }

    /**
     * Reads only the key from a row whose entity columns start at offset. _id is the first column,
     * so it is cursor column 0 at offset 0 and column 22 at offset 22. A NULL _id gives null, not
     * 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from the 22 columns starting at offset and hands them to the Version
     * constructor in ordinal order, so the constructor's parameter order must match the ordinals.
     */
    @Override
    public Version readEntity(Cursor cursor, int offset) {
        Version entity = new Version( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // category
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // model
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // version
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // oldversion
            cursor.getInt(offset + 5), // useType
            cursor.getInt(offset + 6), // resp
            cursor.getInt(offset + 7), // suggest
            cursor.getInt(offset + 8), // installTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // downloadPath
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // localPath
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // md5
            cursor.getInt(offset + 12), // size
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // desc
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // descEn
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // descTw
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // descJp
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // warnDes
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // warnDesEn
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // warnDesTw
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // warnDesJp
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21) // st
        );
        // Nullable text arrives as null and int columns as their stored values, so the entity
        // mirrors the row exactly.
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity from the row at offset, using the same columns
     * and null handling as the constructor path. This is the path for refreshing an object that is
     * already loaded instead of replacing it.
     */
    @Override
    public void readEntity(Cursor cursor, Version entity, int offset) {
        // A NULL _id sets id to null instead of 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategory(cursor.getInt(offset + 1));
        entity.setModel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVersion(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOldversion(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUseType(cursor.getInt(offset + 5));
        entity.setResp(cursor.getInt(offset + 6));
        entity.setSuggest(cursor.getInt(offset + 7));
        // Read with getInt, matching the int field the binder writes.
        entity.setInstallTime(cursor.getInt(offset + 8));
        entity.setDownloadPath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLocalPath(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMd5(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // Read with getInt, so a stored value wider than an int would not come back intact.
        entity.setSize(cursor.getInt(offset + 12));
        entity.setDesc(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDescEn(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDescTw(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDescJp(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setWarnDes(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setWarnDesEn(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setWarnDesTw(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setWarnDesJp(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        // The last column, at offset + 21; this is where a new column's read would follow.
        entity.setSt(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
     }
    
    /**
     * Called after an insert with SQLite's row id; because _id is the row id, storing it makes the
     * entity's id equal its primary key. Example: rowId 7 sets id to 7 and returns 7 as the key.
     */
    @Override
    public final Long updateKeyAfterInsert(Version entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null both for a null entity and for one that has no id yet.
     */
    @Override
    public Long getKey(Version entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * A non-null id counts as already stored; an entity whose id is null has no key yet.
     */
    @Override
    public boolean hasKey(Version entity) {
        return entity.getId() != null;
    }

    /**
     * Returns true, marking Version entities as ones the base DAO may change in place through the
     * setter-based readEntity.
     */
    @Override    
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}
