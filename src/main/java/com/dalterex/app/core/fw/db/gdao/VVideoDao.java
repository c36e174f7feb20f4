/*
 * Maps VVideo entities to rows of the VVIDEO table and back, for greenDAO's AbstractDao, which
 * runs every insert, update, load and delete through these methods. Each of the 20 columns has one
 * fixed position, its Property ordinal. That position is used everywhere: the column order in
 * createTable, the parameter index minus one in both bindValues overloads, and the cursor offset
 * in readKey and both readEntity methods. The key is the nullable _id column at ordinal 4. An
 * entity without an id is inserted with NULL there, SQLite picks the row id, and
 * updateKeyAfterInsert writes it back onto the entity.
 */
package com.dalterex.app.core.fw.db.gdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalterex.app.core.modules.album.model.VVideo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.db.AppDaoSession;

/** 
 * DAO for table "VVIDEO".
*/
public class VVideoDao extends AbstractDao<VVideo, Long> {

    /**
     * Same table name as the quoted "VVIDEO" written out in createTable and dropTable, so a rename
     * has to touch all three.
     */
    public static final String TABLENAME = "VVIDEO";

    /**
     * Properties of entity VVideo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals run from 0 to 19 without gaps and give each column's place in the table and in
         * every cursor read; the fourth argument marks the primary key. Changing one ordinal
         * without moving the matching bind and read calls shifts every later column.
         */
        public final static Property CodeRate = new Property(0, int.class, "codeRate", false, "CODE_RATE");
        public final static Property StartTime = new Property(1, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(2, long.class, "endTime", false, "END_TIME");
        public final static Property Duration = new Property(3, long.class, "duration", false, "DURATION");
        /**
         * Id is the only boxed property and the only key. Ordinal 4 means it is bound as parameter
         * 5 and read at cursor offset + 4, not first.
         */
        public final static Property Id = new Property(4, Long.class, "id", true, "_id");
        public final static Property LocalUrl = new Property(5, String.class, "localUrl", false, "LOCAL_URL");
        public final static Property RemoteUrl = new Property(6, String.class, "remoteUrl", false, "REMOTE_URL");
        public final static Property Name = new Property(7, String.class, "name", false, "NAME");
        public final static Property FileAttr = new Property(8, int.class, "fileAttr", false, "FILE_ATTR");
        public final static Property FileSize = new Property(9, long.class, "fileSize", false, "FILE_SIZE");
        public final static Property MakeType = new Property(10, int.class, "makeType", false, "MAKE_TYPE");
        public final static Property MediaType = new Property(11, int.class, "mediaType", false, "MEDIA_TYPE");
        /**
         * Stored as INTEGER 1 or 0, as bindValues writes it, and read back as true for any
         * non-zero value.
         */
        public final static Property IsDeleted = new Property(12, boolean.class, "isDeleted", false, "IS_DELETED");
        /**
         * The property and its column keep the spelling postion / POSTION, so queries must use
         * that exact name.
         */
        public final static Property Postion = new Property(13, int.class, "postion", false, "POSTION");
        public final static Property Location = new Property(14, String.class, "location", false, "LOCATION");
        public final static Property Longitude = new Property(15, String.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(16, String.class, "latitude", false, "LATITUDE");
        public final static Property CreateTime = new Property(17, long.class, "createTime", false, "CREATE_TIME");
        public final static Property ThumbnailPath = new Property(18, String.class, "thumbnailPath", false, "THUMBNAIL_PATH");
        public final static Property Status = new Property(19, int.class, "status", false, "STATUS");
    }


    /**
     * Both arguments go straight to AbstractDao, which takes the prepared statements and identity
     * scope for this table from the config.
     */
    public VVideoDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement becomes CREATE TABLE IF NOT EXISTS "VVIDEO", so
        // running it against a database that already has the table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every primitive-backed field is NOT NULL, which matches readEntity reading those columns
        // without a null check; only the TEXT columns and _id may hold NULL. _id INTEGER PRIMARY
        // KEY makes the column SQLite's row id, so a NULL inserted there gets a new unique value.
        db.execSQL("CREATE TABLE " + constraint + "\"VVIDEO\" (" +
                "\"CODE_RATE\" INTEGER NOT NULL ," + // 0: codeRate
                "\"START_TIME\" INTEGER NOT NULL ," + // 1: startTime
                "\"END_TIME\" INTEGER NOT NULL ," + // 2: endTime
                "\"DURATION\" INTEGER NOT NULL ," + // 3: duration
                "\"_id\" INTEGER PRIMARY KEY ," + // 4: id
                "\"LOCAL_URL\" TEXT," + // 5: localUrl
                "\"REMOTE_URL\" TEXT," + // 6: remoteUrl
                "\"NAME\" TEXT," + // 7: name
                "\"FILE_ATTR\" INTEGER NOT NULL ," + // 8: fileAttr
                "\"FILE_SIZE\" INTEGER NOT NULL ," + // 9: fileSize
                "\"MAKE_TYPE\" INTEGER NOT NULL ," + // 10: makeType
                "\"MEDIA_TYPE\" INTEGER NOT NULL ," + // 11: mediaType
                "\"IS_DELETED\" INTEGER NOT NULL ," + // 12: isDeleted
                "\"POSTION\" INTEGER NOT NULL ," + // 13: postion
                "\"LOCATION\" TEXT," + // 14: location
                "\"LONGITUDE\" TEXT," + // 15: longitude
                "\"LATITUDE\" TEXT," + // 16: latitude
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 17: createTime
                "\"THUMBNAIL_PATH\" TEXT," + // 18: thumbnailPath
                "\"STATUS\" INTEGER NOT NULL );"); // 19: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL raise an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VVIDEO\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared insert or update statement from the entity, with parameter n holding the
     * column of ordinal n - 1. This overload goes through greenDAO's Database wrapper; the
     * SQLiteStatement overload below has to stay identical to it.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, VVideo entity) {
        // A reused statement keeps its earlier parameter values, so clearing first makes every
        // skipped null field go in as NULL rather than the previous entity's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getCodeRate());
        stmt.bindLong(2, entity.getStartTime());
        stmt.bindLong(3, entity.getEndTime());
        stmt.bindLong(4, entity.getDuration());
 
        // A null id leaves parameter 5 unbound, therefore NULL, which lets SQLite choose the row
        // id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(5, id);
        }
 
        // Null strings are skipped instead of bound, so their TEXT column receives NULL. For
        // example, localUrl "a.mp4" with name null binds parameter 6 only, and parameter 8 stays
        // NULL.
        String localUrl = entity.getLocalUrl();
        if (localUrl != null) {
            stmt.bindString(6, localUrl);
        }
 
        String remoteUrl = entity.getRemoteUrl();
        if (remoteUrl != null) {
            stmt.bindString(7, remoteUrl);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }
        stmt.bindLong(9, entity.getFileAttr());
        stmt.bindLong(10, entity.getFileSize());
        stmt.bindLong(11, entity.getMakeType());
        stmt.bindLong(12, entity.getMediaType());
        // A true flag is stored as 1L and a false one as 0L.
        stmt.bindLong(13, entity.getIsDeleted() ? 1L: 0L);
        stmt.bindLong(14, entity.getPostion());
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(15, location);
        }
 
        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(16, longitude);
        }
 
        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(17, latitude);
        }
        stmt.bindLong(18, entity.getCreateTime());
 
        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(19, thumbnailPath);
        }
        // Status is ordinal 19, bound as the last parameter, 20; a new column would follow as
        // parameter 21.
        stmt.bindLong(20, entity.getStatus());
    }

    /**
     * The same binding as above for a raw Android SQLiteStatement; both overloads must list the
     * same columns in the same order.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, VVideo entity) {
        // Cleared for the same reason as in the other overload: skipped nulls must bind as NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getCodeRate());
        stmt.bindLong(2, entity.getStartTime());
        stmt.bindLong(3, entity.getEndTime());
        stmt.bindLong(4, entity.getDuration());
 
        // A null id stays NULL here too, so SQLite assigns the row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(5, id);
        }
 
        String localUrl = entity.getLocalUrl();
        if (localUrl != null) {
            stmt.bindString(6, localUrl);
        }
 
        String remoteUrl = entity.getRemoteUrl();
        if (remoteUrl != null) {
            stmt.bindString(7, remoteUrl);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }
        stmt.bindLong(9, entity.getFileAttr());
        stmt.bindLong(10, entity.getFileSize());
        stmt.bindLong(11, entity.getMakeType());
        stmt.bindLong(12, entity.getMediaType());
        stmt.bindLong(13, entity.getIsDeleted() ? 1L: 0L);
        stmt.bindLong(14, entity.getPostion());
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(15, location);
        }
 
        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(16, longitude);
        }
 
        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(17, latitude);
        }
        stmt.bindLong(18, entity.getCreateTime());
 
        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(19, thumbnailPath);
        }
        stmt.bindLong(20, entity.getStatus());
    }

    /**
     * Reads only the key from a row whose entity columns start at offset. _id is the fifth column,
     * so it is cursor column 4 at offset 0 and column 24 at offset 20. A NULL _id gives null, not
     * 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
    }    

    /**
     * Builds a new entity from the 20 columns starting at offset and passes them to the VVideo
     * constructor in ordinal order, so the constructor's parameter order must match the ordinals.
     */
    @Override
    public VVideo readEntity(Cursor cursor, int offset) {
        VVideo entity = new VVideo( //
            cursor.getInt(offset + 0), // codeRate
            cursor.getLong(offset + 1), // startTime
            cursor.getLong(offset + 2), // endTime
            cursor.getLong(offset + 3), // duration
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // localUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // remoteUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // name
            cursor.getInt(offset + 8), // fileAttr
            cursor.getLong(offset + 9), // fileSize
            cursor.getInt(offset + 10), // makeType
            cursor.getInt(offset + 11), // mediaType
            cursor.getShort(offset + 12) != 0, // isDeleted
            cursor.getInt(offset + 13), // postion
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // location
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // longitude
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // latitude
            cursor.getLong(offset + 17), // createTime
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // thumbnailPath
            cursor.getInt(offset + 19) // status
        );
        // Nullable columns arrive as null and NOT NULL columns as their stored numbers, so the
        // entity mirrors the row exactly.
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity from the row at offset, using the same columns
     * and null handling as the constructor path. This is the path for refreshing an object that is
     * already loaded instead of replacing it.
     */
    @Override
    public void readEntity(Cursor cursor, VVideo entity, int offset) {
        entity.setCodeRate(cursor.getInt(offset + 0));
        entity.setStartTime(cursor.getLong(offset + 1));
        entity.setEndTime(cursor.getLong(offset + 2));
        entity.setDuration(cursor.getLong(offset + 3));
        // A NULL _id sets id to null instead of 0.
        entity.setId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setLocalUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemoteUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFileAttr(cursor.getInt(offset + 8));
        entity.setFileSize(cursor.getLong(offset + 9));
        entity.setMakeType(cursor.getInt(offset + 10));
        entity.setMediaType(cursor.getInt(offset + 11));
        // Any non-zero stored value reads as deleted.
        entity.setIsDeleted(cursor.getShort(offset + 12) != 0);
        entity.setPostion(cursor.getInt(offset + 13));
        entity.setLocation(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLongitude(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setLatitude(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCreateTime(cursor.getLong(offset + 17));
        entity.setThumbnailPath(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setStatus(cursor.getInt(offset + 19));
     }
    
    /**
     * Called after an insert with SQLite's row id; because _id is the row id, storing it makes the
     * entity's id equal its primary key. Example: rowId 42 sets id to 42 and returns 42 as the
     * key.
     */
    @Override
    public final Long updateKeyAfterInsert(VVideo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null both for a null entity and for one that has no id yet.
     */
    @Override
    public Long getKey(VVideo entity) {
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
    public boolean hasKey(VVideo entity) {
        return entity.getId() != null;
    }

    /**
     * Returns true, marking VVideo entities as ones the base DAO may change in place through the
     * setter-based readEntity.
     */
    @Override    
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}
