package com.mediatek.stereo.util;

/**
 * Systrace sections (android.os.Trace); names are cut to the 127 characters Trace allows.
 */
public class Trace {
    public static void beginSection(String name) {
        // android.os.Trace throws IllegalArgumentException for names longer than 127 characters.
        android.os.Trace.beginSection(name.length() > 127 ? name.substring(0, 127) : name);
    }

    public static void endSection() {
        android.os.Trace.endSection();
    }
}
