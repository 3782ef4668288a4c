/*
 * Wraps one fixed tag string so log calls can print it, as toString returns it unchanged.
 */
package com.mediatek.camera.common.debug;

/**
 * Log tags for LogHelper.
 */
public class LogUtil {
    public static class Tag {
        private final String mTag;

        public Tag(String tag) {
            mTag = tag;
        }

        @Override
        public String toString() {
            return mTag;
        }
    }
}
