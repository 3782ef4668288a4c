/*
 * Reads device and install facts as plain values: locale tag, total RAM, free storage, and whole
 * days since the app was first installed. Total RAM is cached in a static after the first lookup.
 * The other values are read fresh on every call.
 */
package com.zenlanix.cameraplus.Utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;
import java.util.Locale;

public class DeviceUtils {
    private static String sRam = "";
    private static final long DAY = 1000 * 60 * 60 * 24;
    private static final String TAG = "DeviceUtils";

    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        if (TextUtils.isEmpty(language)) {
            language = "";
        }
        // Joins language and country with an underscore, for example "en_US". A locale with no
        // country gives "en_".
        return language + "_" + getCountry();
    }

    private static String getCountry() {
        String country = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(country)) {
            country = "";
        }
        return country;
    }

    public static String getRam(Context context) {
        // Computed once and cached as a string. If the ActivityManager is unavailable, totalMem
        // stays 0 and "0" is cached for the life of the process.
        if (TextUtils.isEmpty(sRam)) {
            ActivityManager am = (ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            if (am != null) {
                am.getMemoryInfo(mi);
            }
            // Converts bytes to MiB by dividing by 1024 × 1024. For example, 4294967296 bytes
            // gives "4096".
            sRam = String.valueOf(mi.totalMem / 1048576L);
        }
        return sRam;
    }

    public static String getStorage() {
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        long size ;
        // Reports free bytes, not MiB: external storage when it is mounted, otherwise the /data
        // partition.
        if(sdCardExist) {
            size = DeviceUtils.getAvailableSize(Environment.getExternalStorageDirectory()
                    .toString());
        }else {
            size = DeviceUtils.getAvailableSize("/data");
        }
        String result = String.valueOf(size);
        return result;
    }

    @SuppressWarnings("deprecation")
    private static long getAvailableSize(String path){
        StatFs f = new StatFs(path);
        // restat refreshes the counts so the numbers are current.
        f.restat(path);
        @SuppressLint("ObsoleteSdkInt")
        long availCount = Build.VERSION.SDK_INT >= 18 ? f.getAvailableBlocksLong() : f
                .getAvailableBlocksLong();
        long bSize = Build.VERSION.SDK_INT >= 18 ? f.getBlockSizeLong()
                : f.getBlockSizeLong();
        // Free bytes are available blocks times block size. For example, 1000 blocks of 4096 bytes
        // gives 4096000.
        long result = availCount * bSize;
        return result;
    }


    public static int getInstallTime(Context context){
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long firstInstallTime = packInfo.firstInstallTime;
            long lastUpdateTime = packInfo.lastUpdateTime;
            Log.d("getInstallTime", "firstInstallTime=" + firstInstallTime + " last update time :" + lastUpdateTime);

            Log.d("getInstallTime", "getInstallTime: firstInstallTime=" + new Date(firstInstallTime) + ",lastUpdateTime=" + new Date(lastUpdateTime));
            long currentTimeMillis = System.currentTimeMillis();
            if (firstInstallTime < currentTimeMillis) {
                long nowInstall = currentTimeMillis - firstInstallTime;
                // Whole days are truncated, so 36 hours gives 1. The result is 0 when the install
                // time is not in the past or the package lookup fails.
                return (int) (nowInstall / DAY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "getInstallTime: ",e);
        }
        return 0;
    }
}
