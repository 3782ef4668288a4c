/*
 * Keeps a mapping from a second-level type to the page name last chosen for it, persisted in the
 * "pagePreference" preference file and mirrored in a static in-memory map. The static initializer
 * loads every stored entry whose key carries the type prefix, so SharedPrefUtils.init must have
 * run before this class is first used. savePageType writes to both stores, while
 * getSubPageNameForType reads only the memory copy.
 */
package com.zenlanix.cameraplus.Utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PageManager {
    private static final String TAG = PageManager.class.getSimpleName();
    /**
     * Prefix that namespaces keys, e.g. type "face" is stored as "second_type_face".
     */
    private static final String KEY_SECOND_TYPE = "second_type_";

    private static Map<String, String> sSecondTypeMap = new HashMap<>();
    private static PageManager sInstance;

    static {
        LogUtils.d(TAG, "static initializer: start");
        Map<String, ?> map = SharedPrefUtils.getInstance("pagePreference").getAll();
        if (map != null && map.size() > 0) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                if (map.get(key) != null) {
                    // Values are cast to String, so this preference file is expected to hold only
                    // strings.
                    String s = (String) map.get(key);
                    if (key.startsWith(KEY_SECOND_TYPE)) {
                        if (!s.equals(sSecondTypeMap.get(key))) {
                            sSecondTypeMap.put(key, s);
                        }
                    }
                }
            }

        }
        LogUtils.d(TAG, "static initializer: end");
    }

    public synchronized static PageManager getInstance() {
        if (sInstance == null) {
            sInstance = new PageManager();
        }

        return sInstance;
    }

    public void savePageType(String secondType, String pageName) {
        LogUtils.d(TAG, "savePageType() called with: secondType = [" + secondType + "], pageName = [" + pageName + "]");
        if (TextUtils.isEmpty(secondType) || TextUtils.isEmpty(pageName)) {
            return;
        }

        String key = KEY_SECOND_TYPE + secondType;
        if (TextUtils.isEmpty(secondType)) {
            return;
        }

        // Skips the disk write when this key already holds the same page name.
        if (sSecondTypeMap.containsKey(key) && pageName.equals(sSecondTypeMap.get(key))) {
            return;
        }

        SharedPrefUtils.getInstance("pagePreference").putString(key, pageName);
        sSecondTypeMap.put(key, pageName);
    }

    public String getSubPageNameForType(String secondType) {
        String pageName = sSecondTypeMap.get(KEY_SECOND_TYPE + secondType);
        // Unknown types and empty stored names fall back to "Love".
        return TextUtils.isEmpty(pageName) ? "Love" : pageName;
    }
}
