/*
 * Maps Device objects to rows of the SQLite table DEVICE through greenDAO's AbstractDao, keyed by
 * the Long _id column. Properties describes each of the 35 columns with an ordinal, a Java type, a
 * property name, a primary-key flag and a column name, and createTable and dropTable issue the
 * matching DDL. The bindValues pair write an entity into the 1-based parameters of a prepared
 * statement, while readKey and the readEntity pair read a row from a cursor starting at a 0-based
 * offset. All these mappings share one column order: Property ordinal n, DDL column n, bind index
 * n+1 and cursor position offset+n name the same field. After an insert, updateKeyAfterInsert
 * copies the new row id into the entity so later updates and deletes can locate the row.
 */
package com.dalterex.app.core.fw.db.gdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalterex.app.core.modules.camera.model.Device;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.db.AppDaoSession;

/** 
 * DAO for table "DEVICE".
*/
public class DeviceDao extends AbstractDao<Device, Long> {

    /**
     * The SQL in createTable and dropTable spells the table name out as a literal rather than
     * using this constant, so renaming the table means changing all three places.
     */
    public static final String TABLENAME = "DEVICE";

    /**
     * Properties of entity Device.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The only property flagged as primary key; it is a boxed Long so that null can mean the
         * entity has no row yet, and it maps to the column _id rather than a name derived from the
         * field.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Properties of primitive type, such as this int, match columns declared INTEGER NOT NULL;
         * the binding and reading code treats them as always present and never checks them for
         * null.
         */
        public final static Property DevType = new Property(1, int.class, "devType", false, "DEV_TYPE");
        public final static Property UseType = new Property(2, int.class, "useType", false, "USE_TYPE");
        public final static Property MailSocketPort = new Property(3, int.class, "mailSocketPort", false, "MAIL_SOCKET_PORT");
        public final static Property LoginLevel = new Property(4, int.class, "loginLevel", false, "LOGIN_LEVEL");
        /**
         * String properties match nullable TEXT columns; every bind and read of them checks for
         * null first.
         */
        public final static Property DevUuid = new Property(5, String.class, "devUuid", false, "DEV_UUID");
        public final static Property Model = new Property(6, String.class, "model", false, "MODEL");
        public final static Property Brand = new Property(7, String.class, "brand", false, "BRAND");
        public final static Property Sp = new Property(8, String.class, "sp", false, "SP");
        public final static Property Soc = new Property(9, String.class, "soc", false, "SOC");
        public final static Property Ak = new Property(10, String.class, "ak", false, "AK");
        public final static Property Emmc = new Property(11, String.class, "emmc", false, "EMMC");
        public final static Property OrderNum = new Property(12, String.class, "orderNum", false, "ORDER_NUM");
        public final static Property DeviceName = new Property(13, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property IpAddrStr = new Property(14, String.class, "ipAddrStr", false, "IP_ADDR_STR");
        public final static Property Version = new Property(15, String.class, "version", false, "VERSION");
        public final static Property Hardversion = new Property(16, String.class, "hardversion", false, "HARDVERSION");
        /**
         * Ordinals are not grouped by type, so this int comes at ordinal 17, after a run of
         * strings; count positions instead of inferring them from the type.
         */
        public final static Property UCode = new Property(17, int.class, "uCode", false, "U_CODE");
        /**
         * Declared long, so this column and SD_CAPACITY are read with getLong and set through long
         * setters, while the other numeric columns are read with getInt.
         */
        public final static Property LastAccessDate = new Property(18, long.class, "lastAccessDate", false, "LAST_ACCESS_DATE");
        public final static Property Weight = new Property(19, int.class, "weight", false, "WEIGHT");
        public final static Property Bssid = new Property(20, String.class, "bssid", false, "BSSID");
        public final static Property Ssid = new Property(21, String.class, "ssid", false, "SSID");
        public final static Property WifiPwd = new Property(22, String.class, "wifiPwd", false, "WIFI_PWD");
        public final static Property Gpsid = new Property(23, String.class, "gpsid", false, "GPSID");
        public final static Property InnerModel = new Property(24, String.class, "innerModel", false, "INNER_MODEL");
        public final static Property InnerVersion = new Property(25, String.class, "innerVersion", false, "INNER_VERSION");
        public final static Property EdogModel = new Property(26, String.class, "edogModel", false, "EDOG_MODEL");
        public final static Property EdogVersion = new Property(27, String.class, "edogVersion", false, "EDOG_VERSION");
        public final static Property RadarModel = new Property(28, String.class, "radarModel", false, "RADAR_MODEL");
        public final static Property RadarVersion = new Property(29, String.class, "radarVersion", false, "RADAR_VERSION");
        public final static Property UpdateUrlAction = new Property(30, String.class, "updateUrlAction", false, "UPDATE_URL_ACTION");
        public final static Property SupportMailSocket = new Property(31, int.class, "supportMailSocket", false, "SUPPORT_MAIL_SOCKET");
        public final static Property SdCapacity = new Property(32, long.class, "sdCapacity", false, "SD_CAPACITY");
        public final static Property CamCount = new Property(33, int.class, "camCount", false, "CAM_COUNT");
        /**
         * Ordinal 34 is the last column. A new column needs ordinal 35, a DDL entry, bind index 36
         * in both bindValues methods, cursor position offset+35 in both readEntity methods and a
         * new constructor argument. Existing databases also need migration, since createTable with
         * IF NOT EXISTS leaves an older table unchanged.
         */
        public final static Property MstarDeviceid = new Property(34, String.class, "mstarDeviceid", false, "MSTAR_DEVICEID");
    }


    /**
     * Hands the config, which carries table metadata and statements, and the session to
     * AbstractDao; this class keeps no state of its own.
     */
    public DeviceDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when a DEVICE table already exists,
        // even if that table's columns differ from the ones listed below.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it an alias of SQLite's rowid, so a row
        // inserted with a NULL id gets a new id from SQLite. Primitive fields become NOT NULL
        // columns and the rest stay nullable.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DEV_TYPE\" INTEGER NOT NULL ," + // 1: devType
                "\"USE_TYPE\" INTEGER NOT NULL ," + // 2: useType
                "\"MAIL_SOCKET_PORT\" INTEGER NOT NULL ," + // 3: mailSocketPort
                "\"LOGIN_LEVEL\" INTEGER NOT NULL ," + // 4: loginLevel
                "\"DEV_UUID\" TEXT," + // 5: devUuid
                "\"MODEL\" TEXT," + // 6: model
                "\"BRAND\" TEXT," + // 7: brand
                "\"SP\" TEXT," + // 8: sp
                "\"SOC\" TEXT," + // 9: soc
                "\"AK\" TEXT," + // 10: ak
                "\"EMMC\" TEXT," + // 11: emmc
                "\"ORDER_NUM\" TEXT," + // 12: orderNum
                "\"DEVICE_NAME\" TEXT," + // 13: deviceName
                "\"IP_ADDR_STR\" TEXT," + // 14: ipAddrStr
                "\"VERSION\" TEXT," + // 15: version
                "\"HARDVERSION\" TEXT," + // 16: hardversion
                "\"U_CODE\" INTEGER NOT NULL ," + // 17: uCode
                "\"LAST_ACCESS_DATE\" INTEGER NOT NULL ," + // 18: lastAccessDate
                "\"WEIGHT\" INTEGER NOT NULL ," + // 19: weight
                "\"BSSID\" TEXT," + // 20: bssid
                "\"SSID\" TEXT," + // 21: ssid
                "\"WIFI_PWD\" TEXT," + // 22: wifiPwd
                "\"GPSID\" TEXT," + // 23: gpsid
                "\"INNER_MODEL\" TEXT," + // 24: innerModel
                "\"INNER_VERSION\" TEXT," + // 25: innerVersion
                "\"EDOG_MODEL\" TEXT," + // 26: edogModel
                "\"EDOG_VERSION\" TEXT," + // 27: edogVersion
                "\"RADAR_MODEL\" TEXT," + // 28: radarModel
                "\"RADAR_VERSION\" TEXT," + // 29: radarVersion
                "\"UPDATE_URL_ACTION\" TEXT," + // 30: updateUrlAction
                "\"SUPPORT_MAIL_SOCKET\" INTEGER NOT NULL ," + // 31: supportMailSocket
                "\"SD_CAPACITY\" INTEGER NOT NULL ," + // 32: sdCapacity
                "\"CAM_COUNT\" INTEGER NOT NULL ," + // 33: camCount
                "\"MSTAR_DEVICEID\" TEXT);"); // 34: mstarDeviceid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, ifExists false yields DROP TABLE "DEVICE", which fails when the table is
        // absent, while true yields DROP TABLE IF EXISTS "DEVICE", which does not.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from the entity through greenDAO's Database abstraction;
     * parameter k holds the column with Property ordinal k-1.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, Device entity) {
        // Statements are reused across entities, so the earlier bindings are cleared first.
        // Without this, a null field would keep the value bound for the previous entity instead of
        // becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so on insert SQLite assigns the next rowid; a
        // non-null id inserts or updates that exact row.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive getters cannot return null, so these values are bound unconditionally, with
        // each int widened to long.
        stmt.bindLong(2, entity.getDevType());
        stmt.bindLong(3, entity.getUseType());
        stmt.bindLong(4, entity.getMailSocketPort());
        stmt.bindLong(5, entity.getLoginLevel());
 
        // Each String is bound only when non-null, so null is stored as SQL NULL; an empty string
        // is bound as empty text, which stays distinct from NULL when read back.
        String devUuid = entity.getDevUuid();
        if (devUuid != null) {
            stmt.bindString(6, devUuid);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(7, model);
        }
 
        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(8, brand);
        }
 
        String sp = entity.getSp();
        if (sp != null) {
            stmt.bindString(9, sp);
        }
 
        String soc = entity.getSoc();
        if (soc != null) {
            stmt.bindString(10, soc);
        }
 
        String ak = entity.getAk();
        if (ak != null) {
            stmt.bindString(11, ak);
        }
 
        String emmc = entity.getEmmc();
        if (emmc != null) {
            stmt.bindString(12, emmc);
        }
 
        String orderNum = entity.getOrderNum();
        if (orderNum != null) {
            stmt.bindString(13, orderNum);
        }
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(14, deviceName);
        }
 
        String ipAddrStr = entity.getIpAddrStr();
        if (ipAddrStr != null) {
            stmt.bindString(15, ipAddrStr);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(16, version);
        }
 
        String hardversion = entity.getHardversion();
        if (hardversion != null) {
            stmt.bindString(17, hardversion);
        }
        // Index 18 holds the column with Property ordinal 17; the unconditional binds resume here
        // because these three fields are primitives.
        stmt.bindLong(18, entity.getUCode());
        stmt.bindLong(19, entity.getLastAccessDate());
        stmt.bindLong(20, entity.getWeight());
 
        String bssid = entity.getBssid();
        if (bssid != null) {
            stmt.bindString(21, bssid);
        }
 
        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(22, ssid);
        }
 
        String wifiPwd = entity.getWifiPwd();
        if (wifiPwd != null) {
            stmt.bindString(23, wifiPwd);
        }
 
        String gpsid = entity.getGpsid();
        if (gpsid != null) {
            stmt.bindString(24, gpsid);
        }
 
        String innerModel = entity.getInnerModel();
        if (innerModel != null) {
            stmt.bindString(25, innerModel);
        }
 
        String innerVersion = entity.getInnerVersion();
        if (innerVersion != null) {
            stmt.bindString(26, innerVersion);
        }
 
        String edogModel = entity.getEdogModel();
        if (edogModel != null) {
            stmt.bindString(27, edogModel);
        }
 
        String edogVersion = entity.getEdogVersion();
        if (edogVersion != null) {
            stmt.bindString(28, edogVersion);
        }
 
        String radarModel = entity.getRadarModel();
        if (radarModel != null) {
            stmt.bindString(29, radarModel);
        }
 
        String radarVersion = entity.getRadarVersion();
        if (radarVersion != null) {
            stmt.bindString(30, radarVersion);
        }
 
        String updateUrlAction = entity.getUpdateUrlAction();
        if (updateUrlAction != null) {
            stmt.bindString(31, updateUrlAction);
        }
        // Indexes 32 to 34 match ordinals 31 to 33, the last primitive columns, which fill NOT
        // NULL columns.
        stmt.bindLong(32, entity.getSupportMailSocket());
        stmt.bindLong(33, entity.getSdCapacity());
        stmt.bindLong(34, entity.getCamCount());
 
        String mstarDeviceid = entity.getMstarDeviceid();
        // Parameter 35 is the highest index, matching the final column and ordinal 34.
        if (mstarDeviceid != null) {
            stmt.bindString(35, mstarDeviceid);
        }
    }

    /**
     * Binds the same values into an Android SQLiteStatement. Both overloads must stay identical in
     * index order and null handling, or rows would be written differently depending on which
     * statement type is passed in.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, Device entity) {
        // Cleared for the same reason as in the other overload, so values from a previously bound
        // entity cannot leak into NULL parameters.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDevType());
        stmt.bindLong(3, entity.getUseType());
        stmt.bindLong(4, entity.getMailSocketPort());
        stmt.bindLong(5, entity.getLoginLevel());
 
        String devUuid = entity.getDevUuid();
        if (devUuid != null) {
            stmt.bindString(6, devUuid);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(7, model);
        }
 
        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(8, brand);
        }
 
        String sp = entity.getSp();
        if (sp != null) {
            stmt.bindString(9, sp);
        }
 
        String soc = entity.getSoc();
        if (soc != null) {
            stmt.bindString(10, soc);
        }
 
        String ak = entity.getAk();
        if (ak != null) {
            stmt.bindString(11, ak);
        }
 
        String emmc = entity.getEmmc();
        if (emmc != null) {
            stmt.bindString(12, emmc);
        }
 
        String orderNum = entity.getOrderNum();
        if (orderNum != null) {
            stmt.bindString(13, orderNum);
        }
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(14, deviceName);
        }
 
        String ipAddrStr = entity.getIpAddrStr();
        if (ipAddrStr != null) {
            stmt.bindString(15, ipAddrStr);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(16, version);
        }
 
        String hardversion = entity.getHardversion();
        if (hardversion != null) {
            stmt.bindString(17, hardversion);
        }
        // Same mapping as the other overload: index 18 is uCode, 19 lastAccessDate and 20 weight.
        stmt.bindLong(18, entity.getUCode());
        stmt.bindLong(19, entity.getLastAccessDate());
        stmt.bindLong(20, entity.getWeight());
 
        String bssid = entity.getBssid();
        if (bssid != null) {
            stmt.bindString(21, bssid);
        }
 
        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(22, ssid);
        }
 
        String wifiPwd = entity.getWifiPwd();
        if (wifiPwd != null) {
            stmt.bindString(23, wifiPwd);
        }
 
        String gpsid = entity.getGpsid();
        if (gpsid != null) {
            stmt.bindString(24, gpsid);
        }
 
        String innerModel = entity.getInnerModel();
        if (innerModel != null) {
            stmt.bindString(25, innerModel);
        }
 
        String innerVersion = entity.getInnerVersion();
        if (innerVersion != null) {
            stmt.bindString(26, innerVersion);
        }
 
        String edogModel = entity.getEdogModel();
        if (edogModel != null) {
            stmt.bindString(27, edogModel);
        }
 
        String edogVersion = entity.getEdogVersion();
        if (edogVersion != null) {
            stmt.bindString(28, edogVersion);
        }
 
        String radarModel = entity.getRadarModel();
        if (radarModel != null) {
            stmt.bindString(29, radarModel);
        }
 
        String radarVersion = entity.getRadarVersion();
        if (radarVersion != null) {
            stmt.bindString(30, radarVersion);
        }
 
        String updateUrlAction = entity.getUpdateUrlAction();
        if (updateUrlAction != null) {
            stmt.bindString(31, updateUrlAction);
        }
        stmt.bindLong(32, entity.getSupportMailSocket());
        stmt.bindLong(33, entity.getSdCapacity());
        stmt.bindLong(34, entity.getCamCount());
 
        String mstarDeviceid = entity.getMstarDeviceid();
        if (mstarDeviceid != null) {
            stmt.bindString(35, mstarDeviceid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor row, so the key sits at
        // offset+0. A NULL _id gives null rather than 0, which keeps it apart from a real id of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Device readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the all-arguments constructor, so the argument order must
        // match that constructor's parameter order exactly. Primitive columns are read without a
        // null check because the DDL declares them NOT NULL. For example, with offset 0, cursor
        // position 17 is passed as uCode.
        Device entity = new Device(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // devType
            cursor.getInt(offset + 2), // useType
            cursor.getInt(offset + 3), // mailSocketPort
            cursor.getInt(offset + 4), // loginLevel
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // devUuid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // model
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // brand
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // sp
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // soc
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // ak
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // emmc
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // orderNum
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // deviceName
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // ipAddrStr
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // version
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // hardversion
            cursor.getInt(offset + 17), // uCode
            cursor.getLong(offset + 18), // lastAccessDate
            cursor.getInt(offset + 19), // weight
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // bssid
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // ssid
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // wifiPwd
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // gpsid
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // innerModel
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // innerVersion
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // edogModel
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // edogVersion
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // radarModel
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // radarVersion
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // updateUrlAction
            cursor.getInt(offset + 31), // supportMailSocket
            cursor.getLong(offset + 32), // sdCapacity
            cursor.getInt(offset + 33), // camCount
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34) // mstarDeviceid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        // Overwrites every field of an existing entity from the row instead of creating a new
        // object, using the same offset+n positions as the constructor-based readEntity, so the
        // two methods must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDevType(cursor.getInt(offset + 1));
        entity.setUseType(cursor.getInt(offset + 2));
        entity.setMailSocketPort(cursor.getInt(offset + 3));
        entity.setLoginLevel(cursor.getInt(offset + 4));
        entity.setDevUuid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setModel(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBrand(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSp(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSoc(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAk(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setEmmc(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setOrderNum(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDeviceName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIpAddrStr(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setVersion(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setHardversion(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // Position offset+17 is uCode, read as int; the NOT NULL column lets it skip the null
        // check the text fields need.
        entity.setUCode(cursor.getInt(offset + 17));
        entity.setLastAccessDate(cursor.getLong(offset + 18));
        entity.setWeight(cursor.getInt(offset + 19));
        entity.setBssid(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setSsid(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setWifiPwd(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setGpsid(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setInnerModel(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setInnerVersion(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setEdogModel(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setEdogVersion(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setRadarModel(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setRadarVersion(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setUpdateUrlAction(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setSupportMailSocket(cursor.getInt(offset + 31));
        // sdCapacity is read with getLong to match its long property; reading it with getInt could
        // truncate large values.
        entity.setSdCapacity(cursor.getLong(offset + 32));
        entity.setCamCount(cursor.getInt(offset + 33));
        // offset+34 is the last column read, matching parameter 35 in bindValues.
        entity.setMstarDeviceid(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(Device entity, long rowId) {
        // rowId is the value SQLite reports for the inserted row, which equals _id because _id
        // aliases rowid. For example, inserting an entity with null id into a table whose largest
        // id is 7 usually yields 8, and the entity's id is set to 8 here.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Device entity) {
        // A null entity gives a null key instead of throwing, so callers can pass a possibly
        // missing entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Device entity) {
        // Requires a non-null entity, since it calls getId directly; returns true only once an id
        // is set, either by the caller or by updateKeyAfterInsert after an insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update statements for Device rows instead of
        // rejecting updates.
        return true;
    }
    
}
