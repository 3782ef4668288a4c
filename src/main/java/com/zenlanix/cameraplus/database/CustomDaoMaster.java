/*
 * greenDAO master for schema version 3, with EffectInfoDao as its only registered DAO.
 * Constructing it fills daoConfigMap, and every DaoSession built from it clones its EffectInfoDao
 * config, so the constructor must have run before newSession. Opening through DevOpenHelper
 * creates the table on a new database. On a version change, it drops and recreates the table, so
 * all rows are lost. When the old version is 2 or lower, it also starts a background RxJava
 * pipeline that deletes the entries directly under ConstUtils.SAVED_PATH.
 */
package com.zenlanix.cameraplus.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenlanix.cameraplus.Utils.ConstUtils;
import com.zenlanix.cameraplus.Utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 3): knows all DAOs.
*/
public class CustomDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the open helper and AbstractDaoMaster. Raising it makes existing installs go
     * through onUpgrade, which drops all data.
     */
    public static final int SCHEMA_VERSION = 3;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        EffectInfoDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        EffectInfoDao.dropTable(db, ifExists);
    }

    /**
     * Builds a new DevOpenHelper on each call and opens the database writable. An upgrade
     * therefore happens right here, wiping the tables.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DevOpenHelper(context, name).getWritableDb();
        return new CustomDaoMaster(db).newSession();
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // False is used because onCreate runs only on a brand new database, where the table
            // cannot exist yet.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade; upgrading from version 2 or older also deletes the old saved files. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // No migration: rows are dropped before the table is recreated.
            dropAllTables(db, true);
            onCreate(db);
            // For example, an upgrade from 2 to 3 or from 1 to 3 deletes the saved files, while a
            // later upgrade from 3 to 4 would not.
            if (oldVersion <= 2) {
                deleteOldFile();
            }

        }
    }

    /**
     * Emits the SAVED_PATH directory only if it exists as a directory, lists its names, and drops
     * a null list (which File.list gives on I/O error) or an empty one. It then emits each name
     * and deletes that entry on an io thread. The call returns at once, so onUpgrade does not wait
     * for the deletes.
     */
    private static void deleteOldFile() {
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> e) throws Exception {
                e.onNext(new File(ConstUtils.SAVED_PATH));
                e.onComplete();
            }
        }).filter(new Predicate<File>() {
            @Override
            public boolean test(File parentPath) throws Exception {
                return parentPath.exists() && parentPath.isDirectory();
            }
        }).map(new Function<File, String[]>() {
            @Override
            public String[] apply(File parentPath) throws Exception {
                return parentPath.list();
            }
        }).filter(new Predicate<String[]>() {
            @Override
            public boolean test(String[] eachPathName) throws Exception {
                return eachPathName != null && eachPathName.length > 0;
            }
        }).flatMap(new Function<String[], ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String[] strings) throws Exception {
                return Observable.fromArray(strings);
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtils.d("greenDAO", "onSubscribe: ");
                    }

                    @Override
                    public void onNext(String pathName) {
                        File eachFile = new File(ConstUtils.SAVED_PATH, pathName);
                        LogUtils.d("greenDAO", "onUpgrade: delete path=" + pathName + ",file=" + eachFile);
                        // Java evaluates the argument before the call, so the delete runs whatever
                        // LogUtils does with the message. A non-empty subdirectory is not removed
                        // and is logged as false.
                        LogUtils.d("greenDAO", "onNext: delete result=" + eachFile.delete());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors end the stream, and any remaining names are not deleted.
                        Log.e("greenDAO", "onError: ", e);
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.d("greenDAO", "onComplete: ");
                    }
                });
    }

    public CustomDaoMaster(SQLiteDatabase db) {
        // Wraps the raw SQLiteDatabase in greenDAO's Database interface so both constructors share
        // one path.
        this(new StandardDatabase(db));
    }

    public CustomDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registers the config that DaoSession later looks up; without it, newSession would fail.
        registerDaoClass(EffectInfoDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope means objects loaded twice within one session are the same cached
        // instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
