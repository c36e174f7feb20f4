/*
 * Maps VImage objects to the sixteen-column VIMAGE SQLite table for greenDAO's AbstractDao.
 * Properties fixes each field's column index and name, and createTable declares the columns in
 * that order. Both bindValues overloads write fields to statement parameters at index plus one,
 * and both readEntity overloads read cursor columns at offset plus index. Text columns may be NULL
 * and are null-checked, while the int, long and boolean fields live in NOT NULL INTEGER columns,
 * with the boolean isDeleted stored as 1 or 0. The _id key is copied back onto the entity after an
 * insert.
 */
package com.dalterex.app.core.fw.db.gdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalterex.app.core.modules.album.model.VImage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.db.AppDaoSession;

/** 
 * DAO for table "VIMAGE".
*/
public class VImageDao extends AbstractDao<VImage, Long> {

    /**
     * Same name as the literal in createTable and dropTable; keep all three in step.
     */
    public static final String TABLENAME = "VIMAGE";

    /**
     * Properties of entity VImage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name. The
         * ordinal is the cursor column offset and, plus one, the bind parameter index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LocalUrl = new Property(1, String.class, "localUrl", false, "LOCAL_URL");
        public final static Property RemoteUrl = new Property(2, String.class, "remoteUrl", false, "REMOTE_URL");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property FileAttr = new Property(4, int.class, "fileAttr", false, "FILE_ATTR");
        public final static Property FileSize = new Property(5, long.class, "fileSize", false, "FILE_SIZE");
        public final static Property MakeType = new Property(6, int.class, "makeType", false, "MAKE_TYPE");
        public final static Property MediaType = new Property(7, int.class, "mediaType", false, "MEDIA_TYPE");
        /**
         * IsDeleted is boolean in Java, but SQLite has no boolean column type, so it is kept in an
         * INTEGER column as 1 or 0.
         */
        public final static Property IsDeleted = new Property(8, boolean.class, "isDeleted", false, "IS_DELETED");
        public final static Property Postion = new Property(9, int.class, "postion", false, "POSTION");
        public final static Property Location = new Property(10, String.class, "location", false, "LOCATION");
        public final static Property Longitude = new Property(11, String.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(12, String.class, "latitude", false, "LATITUDE");
        public final static Property CreateTime = new Property(13, long.class, "createTime", false, "CREATE_TIME");
        public final static Property ThumbnailPath = new Property(14, String.class, "thumbnailPath", false, "THUMBNAIL_PATH");
        public final static Property Status = new Property(15, int.class, "status", false, "STATUS");
    }


    public VImageDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists true, an existing VIMAGE table is kept instead of the statement
        // failing. The _id INTEGER PRIMARY KEY column is SQLite's rowid alias, so inserts without
        // an id get one assigned.
        db.execSQL("CREATE TABLE " + constraint + "\"VIMAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LOCAL_URL\" TEXT," + // 1: localUrl
                "\"REMOTE_URL\" TEXT," + // 2: remoteUrl
                "\"NAME\" TEXT," + // 3: name
                "\"FILE_ATTR\" INTEGER NOT NULL ," + // 4: fileAttr
                "\"FILE_SIZE\" INTEGER NOT NULL ," + // 5: fileSize
                "\"MAKE_TYPE\" INTEGER NOT NULL ," + // 6: makeType
                "\"MEDIA_TYPE\" INTEGER NOT NULL ," + // 7: mediaType
                "\"IS_DELETED\" INTEGER NOT NULL ," + // 8: isDeleted
                "\"POSTION\" INTEGER NOT NULL ," + // 9: postion
                "\"LOCATION\" TEXT," + // 10: location
                "\"LONGITUDE\" TEXT," + // 11: longitude
                "\"LATITUDE\" TEXT," + // 12: latitude
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 13: createTime
                "\"THUMBNAIL_PATH\" TEXT," + // 14: thumbnailPath
                "\"STATUS\" INTEGER NOT NULL );"); // 15: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, the drop fails when VIMAGE does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIMAGE\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, VImage entity) {
        // Clearing resets every parameter to NULL, so null text fields on this entity do not
        // inherit values bound for an earlier entity on the reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String localUrl = entity.getLocalUrl();
        if (localUrl != null) {
            stmt.bindString(2, localUrl);
        }
 
        String remoteUrl = entity.getRemoteUrl();
        if (remoteUrl != null) {
            stmt.bindString(3, remoteUrl);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        // From here through index 10 the fields are primitives and are always bound, matching the
        // NOT NULL columns; the int values are widened to long.
        stmt.bindLong(5, entity.getFileAttr());
        stmt.bindLong(6, entity.getFileSize());
        stmt.bindLong(7, entity.getMakeType());
        stmt.bindLong(8, entity.getMediaType());
        // true is stored as 1 and false as 0.
        stmt.bindLong(9, entity.getIsDeleted() ? 1L: 0L);
        stmt.bindLong(10, entity.getPostion());
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(11, location);
        }
 
        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(12, longitude);
        }
 
        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(13, latitude);
        }
        stmt.bindLong(14, entity.getCreateTime());
 
        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(15, thumbnailPath);
        }
        // status is the last column, so it takes the highest index, 16.
        stmt.bindLong(16, entity.getStatus());
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, VImage entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String localUrl = entity.getLocalUrl();
        if (localUrl != null) {
            stmt.bindString(2, localUrl);
        }
 
        String remoteUrl = entity.getRemoteUrl();
        if (remoteUrl != null) {
            stmt.bindString(3, remoteUrl);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindLong(5, entity.getFileAttr());
        stmt.bindLong(6, entity.getFileSize());
        stmt.bindLong(7, entity.getMakeType());
        stmt.bindLong(8, entity.getMediaType());
        stmt.bindLong(9, entity.getIsDeleted() ? 1L: 0L);
        stmt.bindLong(10, entity.getPostion());
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(11, location);
        }
 
        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(12, longitude);
        }
 
        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(13, latitude);
        }
        stmt.bindLong(14, entity.getCreateTime());
 
        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(15, thumbnailPath);
        }
        stmt.bindLong(16, entity.getStatus());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the _id column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public VImage readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the entity can be read from
        // a row where other columns come first. Arguments follow ordinal order; for example, at
        // offset 2, createTime is read from column 15.
        VImage entity = new VImage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // localUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // remoteUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.getInt(offset + 4), // fileAttr
            cursor.getLong(offset + 5), // fileSize
            cursor.getInt(offset + 6), // makeType
            cursor.getInt(offset + 7), // mediaType
            cursor.getShort(offset + 8) != 0, // isDeleted
            cursor.getInt(offset + 9), // postion
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // location
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // longitude
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // latitude
            cursor.getLong(offset + 13), // createTime
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // thumbnailPath
            cursor.getInt(offset + 15) // status
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, VImage entity, int offset) {
        // Refills an existing instance with the same mapping as the constructing overload; the two
        // must stay in line.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocalUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRemoteUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileAttr(cursor.getInt(offset + 4));
        entity.setFileSize(cursor.getLong(offset + 5));
        entity.setMakeType(cursor.getInt(offset + 6));
        entity.setMediaType(cursor.getInt(offset + 7));
        // Any nonzero stored value reads as true, so a stored 2 also gives true, and only 0 gives
        // false.
        entity.setIsDeleted(cursor.getShort(offset + 8) != 0);
        entity.setPostion(cursor.getInt(offset + 9));
        entity.setLocation(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLongitude(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLatitude(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCreateTime(cursor.getLong(offset + 13));
        entity.setThumbnailPath(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setStatus(cursor.getInt(offset + 15));
     }
    
    @Override
    public final Long updateKeyAfterInsert(VImage entity, long rowId) {
        // rowId is the insert result and, since _id aliases the rowid, it is the new row's key.
        // After this call, hasKey returns true for the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(VImage entity) {
        // A null entity and an entity without an id both give null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VImage entity) {
        // Requires a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override    
    public final boolean isEntityUpdateable() {
        // Returns true: the entity is changed after creation, as updateKeyAfterInsert and the
        // in-place readEntity do through setters.
        return true;
    }
    
}
