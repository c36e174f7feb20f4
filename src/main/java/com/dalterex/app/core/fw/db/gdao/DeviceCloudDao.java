/*
 * Maps DeviceCloud objects to rows of the DEVICE_CLOUD SQLite table for greenDAO's AbstractDao,
 * which calls these methods when inserting, loading and updating. Properties fixes each field's
 * column index and name, and createTable lays out the columns in that same index order. Both
 * bindValues overloads write fields into statement parameters at index plus one, and both
 * readEntity overloads read cursor columns at offset plus index. After an insert,
 * updateKeyAfterInsert copies the new _id back onto the entity. Any column change must be made in
 * the same order in all of these places.
 */
package com.dalterex.app.core.fw.db.gdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalterex.app.core.modules.camera.model.DeviceCloud;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.db.AppDaoSession;

/** 
 * DAO for table "DEVICE_CLOUD".
*/
public class DeviceCloudDao extends AbstractDao<DeviceCloud, Long> {

    /**
     * Table name; createTable and dropTable spell the same name as a literal, so a rename must
     * touch all three.
     */
    public static final String TABLENAME = "DEVICE_CLOUD";

    /**
     * Properties of entity DeviceCloud.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property takes its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the column's cursor offset in readEntity and, plus one, its bind
         * index in bindValues. Only Id is the primary key, and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Model = new Property(2, String.class, "model", false, "MODEL");
        public final static Property Brand = new Property(3, String.class, "brand", false, "BRAND");
        public final static Property DevLogoPath = new Property(4, String.class, "devLogoPath", false, "DEV_LOGO_PATH");
        public final static Property BigDevLogoPath = new Property(5, String.class, "bigDevLogoPath", false, "BIG_DEV_LOGO_PATH");
        public final static Property Certid = new Property(6, String.class, "certid", false, "CERTID");
        /**
         * Userid, Bindtime, Status, ActivateTime and LastStatusTime use primitive types, which is
         * why their columns are NOT NULL and why they are bound and read without null checks.
         */
        public final static Property Userid = new Property(7, long.class, "userid", false, "USERID");
        public final static Property Bindtime = new Property(8, long.class, "bindtime", false, "BINDTIME");
        public final static Property Iccid = new Property(9, String.class, "iccid", false, "ICCID");
        public final static Property Imei = new Property(10, String.class, "imei", false, "IMEI");
        public final static Property Sdkver = new Property(11, String.class, "sdkver", false, "SDKVER");
        public final static Property Status = new Property(12, int.class, "status", false, "STATUS");
        public final static Property ActivateTime = new Property(13, long.class, "activateTime", false, "ACTIVATE_TIME");
        public final static Property LastStatusTime = new Property(14, long.class, "lastStatusTime", false, "LAST_STATUS_TIME");
        public final static Property Gpslast = new Property(15, String.class, "gpslast", false, "GPSLAST");
        public final static Property Basestatus = new Property(16, String.class, "basestatus", false, "BASESTATUS");
        public final static Property Extend = new Property(17, String.class, "extend", false, "EXTEND");
    }


    /**
     * The config and session are handed to the base class; this DAO keeps no state of its own.
     */
    public DeviceCloudDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "DEVICE_CLOUD"
        // (...), so running it on a database that already has the table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Property ordinals. _id is INTEGER PRIMARY KEY, which in
        // SQLite makes it an alias for the rowid, so an insert with no id bound gets a new key
        // assigned.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_CLOUD\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UUID\" TEXT," + // 1: uuid
                "\"MODEL\" TEXT," + // 2: model
                "\"BRAND\" TEXT," + // 3: brand
                "\"DEV_LOGO_PATH\" TEXT," + // 4: devLogoPath
                "\"BIG_DEV_LOGO_PATH\" TEXT," + // 5: bigDevLogoPath
                "\"CERTID\" TEXT," + // 6: certid
                "\"USERID\" INTEGER NOT NULL ," + // 7: userid
                "\"BINDTIME\" INTEGER NOT NULL ," + // 8: bindtime
                "\"ICCID\" TEXT," + // 9: iccid
                "\"IMEI\" TEXT," + // 10: imei
                "\"SDKVER\" TEXT," + // 11: sdkver
                "\"STATUS\" INTEGER NOT NULL ," + // 12: status
                "\"ACTIVATE_TIME\" INTEGER NOT NULL ," + // 13: activateTime
                "\"LAST_STATUS_TIME\" INTEGER NOT NULL ," + // 14: lastStatusTime
                "\"GPSLAST\" TEXT," + // 15: gpslast
                "\"BASESTATUS\" TEXT," + // 16: basestatus
                "\"EXTEND\" TEXT);"); // 17: extend
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false this is DROP TABLE "DEVICE_CLOUD", which fails when the table is
        // absent; with true a missing table is ignored.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_CLOUD\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, DeviceCloud entity) {
        // Clearing first resets every parameter to NULL. A String field that is null on this
        // entity is then stored as NULL instead of keeping a value bound for an earlier entity on
        // the same reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameter indexes are one-based, so the field with ordinal 0 goes to index 1. When
            // id is null it stays unbound and SQLite assigns the key.
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(3, model);
        }
 
        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(4, brand);
        }
 
        String devLogoPath = entity.getDevLogoPath();
        if (devLogoPath != null) {
            stmt.bindString(5, devLogoPath);
        }
 
        String bigDevLogoPath = entity.getBigDevLogoPath();
        if (bigDevLogoPath != null) {
            stmt.bindString(6, bigDevLogoPath);
        }
 
        String certid = entity.getCertid();
        if (certid != null) {
            stmt.bindString(7, certid);
        }
        // Primitive fields have no null state and are always bound, matching their NOT NULL
        // columns.
        stmt.bindLong(8, entity.getUserid());
        stmt.bindLong(9, entity.getBindtime());
 
        String iccid = entity.getIccid();
        if (iccid != null) {
            stmt.bindString(10, iccid);
        }
 
        String imei = entity.getImei();
        if (imei != null) {
            stmt.bindString(11, imei);
        }
 
        String sdkver = entity.getSdkver();
        if (sdkver != null) {
            stmt.bindString(12, sdkver);
        }
        // The int status is widened to long for binding; the INTEGER column stores it either way.
        stmt.bindLong(13, entity.getStatus());
        stmt.bindLong(14, entity.getActivateTime());
        stmt.bindLong(15, entity.getLastStatusTime());
 
        String gpslast = entity.getGpslast();
        if (gpslast != null) {
            stmt.bindString(16, gpslast);
        }
 
        String basestatus = entity.getBasestatus();
        if (basestatus != null) {
            stmt.bindString(17, basestatus);
        }
 
        String extend = entity.getExtend();
        if (extend != null) {
            stmt.bindString(18, extend);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload, but for the Android SQLiteStatement type.
     * The two bodies must stay identical, or rows written through one path would differ from rows
     * written through the other.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, DeviceCloud entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(3, model);
        }
 
        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(4, brand);
        }
 
        String devLogoPath = entity.getDevLogoPath();
        if (devLogoPath != null) {
            stmt.bindString(5, devLogoPath);
        }
 
        String bigDevLogoPath = entity.getBigDevLogoPath();
        if (bigDevLogoPath != null) {
            stmt.bindString(6, bigDevLogoPath);
        }
 
        String certid = entity.getCertid();
        if (certid != null) {
            stmt.bindString(7, certid);
        }
        stmt.bindLong(8, entity.getUserid());
        stmt.bindLong(9, entity.getBindtime());
 
        String iccid = entity.getIccid();
        if (iccid != null) {
            stmt.bindString(10, iccid);
        }
 
        String imei = entity.getImei();
        if (imei != null) {
            stmt.bindString(11, imei);
        }
 
        String sdkver = entity.getSdkver();
        if (sdkver != null) {
            stmt.bindString(12, sdkver);
        }
        stmt.bindLong(13, entity.getStatus());
        stmt.bindLong(14, entity.getActivateTime());
        stmt.bindLong(15, entity.getLastStatusTime());
 
        String gpslast = entity.getGpslast();
        if (gpslast != null) {
            stmt.bindString(16, gpslast);
        }
 
        String basestatus = entity.getBasestatus();
        if (basestatus != null) {
            stmt.bindString(17, basestatus);
        }
 
        String extend = entity.getExtend();
        if (extend != null) {
            stmt.bindString(18, extend);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset; a NULL _id yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DeviceCloud readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor, so the same code reads a
        // plain query at offset 0 or columns further along in a wider row. Arguments follow
        // ordinal order: nullable columns check isNull so they come back as null, while NOT NULL
        // columns are read directly. For example, with offset 3, imei comes from cursor column 13.
        DeviceCloud entity = new DeviceCloud( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // model
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // brand
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // devLogoPath
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // bigDevLogoPath
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // certid
            cursor.getLong(offset + 7), // userid
            cursor.getLong(offset + 8), // bindtime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // iccid
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // imei
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // sdkver
            cursor.getInt(offset + 12), // status
            cursor.getLong(offset + 13), // activateTime
            cursor.getLong(offset + 14), // lastStatusTime
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // gpslast
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // basestatus
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // extend
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DeviceCloud entity, int offset) {
        // Fills an existing instance in place with the same mapping as the constructing overload,
        // so the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setModel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBrand(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDevLogoPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBigDevLogoPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCertid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserid(cursor.getLong(offset + 7));
        entity.setBindtime(cursor.getLong(offset + 8));
        entity.setIccid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setImei(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSdkver(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setStatus(cursor.getInt(offset + 12));
        entity.setActivateTime(cursor.getLong(offset + 13));
        entity.setLastStatusTime(cursor.getLong(offset + 14));
        entity.setGpslast(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setBasestatus(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setExtend(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
     }
    
    @Override
    public final Long updateKeyAfterInsert(DeviceCloud entity, long rowId) {
        // rowId is what the insert returned, and because _id aliases the rowid it is the row's
        // key. For example, an insert returning 42 leaves 42 both in the table and in
        // entity.getId().
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DeviceCloud entity) {
        // Returns null both for a null entity and for one that has no id yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceCloud entity) {
        // Unlike getKey, this needs a non-null entity. It reports whether an id has been set,
        // either by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override    
    public final boolean isEntityUpdateable() {
        // Returns true: entity objects are changed after creation, as updateKeyAfterInsert and the
        // three-argument readEntity do through setters.
        return true;
    }
    
}
