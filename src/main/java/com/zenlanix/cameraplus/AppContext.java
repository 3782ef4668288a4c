/*
 * Keeps app-wide state in static fields: screen width, the analytics handle, the effect-info DAO
 * and the device uid. `init` must run once with the Application before any getter is used. It
 * records the screen width and analytics handle, then opens the database, sets up shared
 * preferences, and finally configures the shared OkGo HTTP client. Until `init` runs, the getters
 * return 0 or null.
 */
package com.zenlanix.cameraplus;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.zenlanix.cameraplus.Utils.ConstUtils;
import com.zenlanix.cameraplus.Utils.LogUtils;
import com.zenlanix.cameraplus.Utils.SharedPrefUtils;
import com.zenlanix.cameraplus.Utils.UidUtil;
import com.zenlanix.cameraplus.database.CustomDaoMaster;
import com.zenlanix.cameraplus.database.DaoSession;
import com.zenlanix.cameraplus.database.DatabaseContext;
import com.zenlanix.cameraplus.database.EffectInfoDao;
import com.zenlanix.cameraplus.database.MySQLiteOpenHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class AppContext {

    /**
     * Filled in by initNetwork from the device id and sent as the "uid" common header on every
     * OkGo request; null before init.
     */
    public static String uid;
    /** 当前设备屏幕宽度 */
    private static int screenWidth;
    private static AppContext instance;
    private static FirebaseAnalytics  analytics;
    private static EffectInfoDao effectInfoDao;

    private AppContext() {
    }

    //双重检查锁定单例模式
    public static AppContext getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two racing threads from each creating an instance.
        if (instance == null) {
            synchronized (AppContext.class) {
                if (instance == null) {
                    instance = new AppContext();
                }
            }
        }
        return instance;
    }

    /**
     * Order matters: the database opens before the network is set up, and the uid header is only
     * available after initNetwork has run.
     */
    public void init(Application context, FirebaseAnalytics firebaseAnalytics) {
        LogUtils.d("MyStoreApp", "onCreate: +");
        screenWidth = ConstUtils.getScreenWidth(context);
        analytics = firebaseAnalytics;
        initDatabase(context);
        SharedPrefUtils.init(context);
        initNetwork(context);
        LogUtils.d("MyStoreApp", "onCreate: -");
    }
    public static int getScreenWidth() {
        return screenWidth;
    }

    public static FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public static EffectInfoDao getEffectInfoDao() {
        return effectInfoDao;
    }

    /**
     * Returns early only when a DAO already exists and the database file is still on disk. If the
     * file has been removed, the session is rebuilt. On failure the exception is only logged, so
     * the DAO keeps its previous value, which is null on a first call.
     */
    public static void initDatabase(Context context) {
        File file = new File(ConstUtils.DATABASE_PATH, "cameraPlus.db");
        if (effectInfoDao != null && file.exists()) {
            return ;
        } else {
            try{
                DatabaseContext dbContext = new DatabaseContext(context);
                MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(
                        dbContext, "cameraPlus.db", null);
                CustomDaoMaster daoMaster = new CustomDaoMaster(mySQLiteOpenHelper.getWritableDb());
                // 获取Dao对象管理者
                DaoSession daoSession = daoMaster.newSession();
                // 获取具体每个JavaBean的Dao对象
                effectInfoDao = daoSession.getEffectInfoDao();
            } catch (Exception e){
                e.printStackTrace();
                Log.e("MyStoreApp", "initDb: ", e);
            }
        }
    }

    /**
     * Timeouts are 60000 ms, that is 60 s each for read, write and connect. The logging
     * interceptor is installed, but with print level NONE it prints nothing.
     */
    private void initNetwork(Application context) {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor("");
        //set log level
        httpLoggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.NONE);
        httpLoggingInterceptor.setColorLevel(Level.INFO);
        okHttpBuilder.addInterceptor(httpLoggingInterceptor);
        okHttpBuilder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        okHttpBuilder.writeTimeout(60000L, TimeUnit.MILLISECONDS);
        okHttpBuilder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
        uid = UidUtil.getDeviceId(context);
        HttpHeaders headers = new HttpHeaders();
        headers.put("uid", uid);
        // IF_NONE_CACHE_REQUEST serves a cached response when one exists and otherwise goes to the
        // network. The cache time of 21600000 ms is 6 hours, and a failed request is retried once.
        OkGo.getInstance()
                .init(context)
                .setOkHttpClient(okHttpBuilder.build())
                .setCacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .setCacheTime(21600000L)
                .setRetryCount(1)
                .addCommonHeaders(headers);
    }

}
