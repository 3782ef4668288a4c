// Stand-in for the native image library "bip" behind com.sc.util.BcImageProc (a Robolectric shadow; only named in never-run code).
package com.sc.natives;

import android.graphics.Bitmap;

import com.sc.util.BcImageProc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/** Parameters are kept; no image project exists here, so running or querying one answers -1. */
@Implements(BcImageProc.class)
public class ShadowBcImageProc {
    static final Map<String, float[]> params = new HashMap<>();

    @Implementation
    public static int PushParam(String name, float[] ff) {
        params.put(name, ff);
        return 0;
    }

    @Implementation
    public static int Convert(int[] src_op, byte[] oimg_data, Bitmap bmp, byte[] oimg_data_for_op) {
        return -1;
    }

    @Implementation
    public static int ExecuteAA(String proj, Object[] arg) {
        return -1;
    }

    @Implementation
    public static int ExecuteBA(String proj, Bitmap[] arg) {
        return -1;
    }

    @Implementation
    public static int QueryAA(String proj, float[] outfv, Object[] arg) {
        return -1;
    }

    @Implementation
    public static int QueryBA(String proj, float[] outfv, Bitmap[] arg) {
        return -1;
    }
}
