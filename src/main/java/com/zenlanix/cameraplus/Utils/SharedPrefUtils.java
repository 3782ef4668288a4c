/*
 * Wraps Android SharedPreferences, keeping one cached wrapper per preference-file name, each
 * opened in private mode. The static context set by init opens files whenever no other context is
 * supplied, so init must come before any single-argument getInstance for a new name. Typed getters
 * read straight through. Each writer takes the instance lock, builds an editor, applies one change
 * and commits it asynchronously with apply.
 */
package com.zenlanix.cameraplus.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SharedPrefUtils {
    /**
     * Shared context used to open preference files; it is set only through init.
     */
    private static Context cxt;
    private SharedPreferences settings;
    /**
     * Cache keyed by file name; once an entry is created, every later lookup of that name returns
     * it.
     */
    private static final Map<String, SharedPrefUtils> dic = new ConcurrentHashMap<String, SharedPrefUtils>();

    private SharedPrefUtils(String name) {
        this.settings = cxt.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Falls back to the static context when the caller passes null.
     */
    private SharedPrefUtils(String name, Context context) {
        if (context != null) {
            this.settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        } else {
            this.settings = cxt.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }

    public synchronized static void init(Context cxt) {
        SharedPrefUtils.cxt = cxt;
    }

    /**
     * The check-then-put runs under the class lock, so two threads asking for the same new name
     * share one wrapper.
     */
    synchronized public static SharedPrefUtils getInstance(String name) {
        if (!dic.containsKey(name)) {
            SharedPrefUtils sharedPrefUtils = new SharedPrefUtils(name);
            dic.put(name, sharedPrefUtils);
        }

        return dic.get(name);
    }

    /**
     * The context argument is used only when no wrapper exists yet for this name; a wrapper
     * already cached is returned unchanged.
     */
    synchronized public static SharedPrefUtils getInstance(String name, Context context) {
        if (!dic.containsKey(name)) {
            SharedPrefUtils sharedPrefUtils = new SharedPrefUtils(name, context);
            dic.put(name, sharedPrefUtils);
        }

        return dic.get(name);
    }


    /**
     * @param key defaultValue
     * @return value in boolean
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return settings.getBoolean(key, defaultValue);
    }

    /**
     * @param key value
     */
    public synchronized void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        // apply updates the in-memory values at once and persists them in the background, so a get
        // right after sees the new value, but no disk failure is reported to the caller.
        editor.apply();
    }

    /**
     * @param key defaultValue
     * @return value in int
     */
    public int getInt(String key, int defaultValue) {
        return settings.getInt(key, defaultValue);
    }

    /**
     * @param key value
     */
    public synchronized void putInt(String key, int value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * @param key defaultValue
     * @return value in long
     */
    public long getLong(String key, long defaultValue) {
        return settings.getLong(key, defaultValue);
    }

    /**
     * @param key value
     */
    public synchronized void putLong(String key, long value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * @param key defaultValue
     * @return value in string
     */
    public String getString(String key, String defaultValue) {
        return settings.getString(key, defaultValue);
    }

    /**
     * @param key value
     */
    public synchronized void putString(String key, String value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }


    public synchronized void putStringSet(String key, Set<String> value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }


    /**
     * @param key defaultValues
     * @return Set<String>
     */
    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        return settings.getStringSet(key, defaultValues);
    }

    /**
     * @param key       defaultValue
     *                  获取float类型
     */

    public float getFloat(String key, float defaultValue) {
        return settings.getFloat(key, defaultValue);
    }

    /**
     * @param key value
     */
    public synchronized void putFloat(String key, float value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public synchronized void remove(String key) {
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * All keys are removed through one editor and committed by a single apply; an empty list still
     * applies an empty edit.
     */
    public synchronized void remove(List<String> keys) {
        SharedPreferences.Editor editor = settings.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public void registerOnPrefChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Any exception from registration is swallowed, so the caller gets no sign that the
        // listener was not added.
        try{
            settings.registerOnSharedPreferenceChangeListener(listener);
        }catch (Exception e){}
    }

    public void unregisterOnPrefChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        try{
            settings.unregisterOnSharedPreferenceChangeListener(listener);
        }catch (Exception e){}
    }

    /**
     * Returns every entry in the file; PageManager scans this map when its class loads.
     */
    public Map<String, ?> getAll() {
        return settings.getAll();
    }
}
