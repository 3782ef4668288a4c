package com.zenlanix.cameraplus.Utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {
    /** Closes each non-null stream; a failing close does not stop the others. */
    public static void closeAll(Closeable... closeables) {
        // A null array means there is nothing to close.
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    // The failure is only logged, so one failed close never leaves the later
                    // streams open.
                    e.printStackTrace();
                }
            }
        }
    }
}
