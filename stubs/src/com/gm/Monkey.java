// Stand-in for the native helper com.gm.Monkey (library not available): initialising does nothing.
package com.gm;

import android.content.Context;
import android.content.res.AssetManager;

public class Monkey {
    public static void InitGM(AssetManager am, Context ctx) {
    }
}
