package com.mediatek.camera.host;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Host fix: Robolectric's AssetManager.list answers every file below a folder (as "a/b/c");
 * a device answers the folder's own entries ("a"), which CuteDataHandler's scan of
 * assets/builtin relies on.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowAssetList extends ShadowArscAssetManager14 {
    /**
     * This applies only from API 34 on, where the listing comes from the native call.
     */
    @Implementation(minSdk = 34)
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager10.nativeList(ptr, path);
        // A null listing is passed through as null.
        if (all == null) return null;
        Set<String> names = new LinkedHashSet<>();
        // "a/b/c" becomes "a". The LinkedHashSet drops repeats and keeps first-seen order.
        for (String name : all) names.add(name.split("/")[0]);
        return names.toArray(new String[0]);
    }
}
