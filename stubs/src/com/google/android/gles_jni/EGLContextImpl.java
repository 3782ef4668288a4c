// Stand-in for com.google.android.gles_jni.EGLContextImpl on a host with no GL driver: a context handle with no GL behind it.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    /** No GL driver here, so a context has no GL interface. */
    @Override
    public GL getGL() {
        // Android's own class returns the context's GLImpl here.
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLContext);
    }
}
