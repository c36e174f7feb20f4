/*
 * Opens the app's SQLite file through an upgrade helper and returns a greenDAO session over it.
 * When the schema version changes, the helper drops every table and creates the schema anew, so
 * stored rows do not survive an upgrade.
 */
package com.dalterex.app.core.fw.db;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

import app.db.AppDaoMaster;
import app.db.AppDaoSession;

/**
 * Opens the app's SQLite database and gives the greenDAO session over it.
 */
public class DaoSessionBuilder {
    public static final String DB_NAME = "dalterex_app.db";

    public AppDaoSession build(Context context) {
        AppDaoMaster.AppDbOpenHelper helper = new AppDbUpgradeHelper(context, DB_NAME);
        AppDaoMaster daoMaster = new AppDaoMaster(helper.getWritableDb());
        return daoMaster.newSession();
    }

    /**
     * 数据库版本升级时，删除旧表并重新建表
     */
    public static class AppDbUpgradeHelper extends AppDaoMaster.AppDbOpenHelper {

        public AppDbUpgradeHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Passing true makes each drop IF EXISTS, so a table missing from the old schema does
            // not abort the upgrade.
            AppDaoMaster.dropAllTables(db, true);
            onCreate(db);
        }
    }
}
