package com.zenlanix.cameraplus.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;

/** Opens the store database; unlike DevOpenHelper, an upgrade keeps the downloaded rows. */
public class MySQLiteOpenHelper extends CustomDaoMaster.OpenHelper {

    public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Tables are only created here, never dropped, so rows from the old version survive the
        // upgrade.
        CustomDaoMaster.createAllTables(db, true);
    }
}
