/*
 * Wraps a Context so that database files live under ConstUtils.DATABASE_PATH on external storage.
 * getDatabasePath creates the directory and an empty file when they are missing, and both
 * openOrCreateDatabase overloads open whatever File it returns.
 */
package com.zenlanix.cameraplus.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.zenlanix.cameraplus.Utils.ConstUtils;

import java.io.File;
import java.io.IOException;

public class DatabaseContext extends ContextWrapper {
    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Log.e("SD卡管理：", "SD卡不存在，请加载SD卡");
            // Null is returned when storage is not mounted, and the openOrCreateDatabase overrides
            // pass that null straight on.
            return null;
        }

        String dbDirPath = ConstUtils.DATABASE_PATH;
        //数据库名为name
        String dbPath = dbDirPath + "/" + name;

        //数据库文件是否创建成功
        boolean isFileCreateSuccess = false;
        //判断文件所在路径是否存在
        File dbDir = new File(dbDirPath);
        if (!dbDir.exists()) {
            // 如果该文件夹不存在，则进行创建
            dbDir.mkdirs();//创建文件夹
        }
        //判断文件是否存在，不存在则创建该文件
        File dbFile = new File(dbPath);
        if (!dbFile.exists()) {
            try {
                isFileCreateSuccess = dbFile.createNewFile();//创建文件
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            isFileCreateSuccess = true;
        }

        //返回创建的数据库文件
        if (isFileCreateSuccess) {
            return dbFile;
        } else {
            return null;
        }
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // Mode and the supplied factory are ignored: the file comes from getDatabasePath and the
        // factory is always null.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }
}
