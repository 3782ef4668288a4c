/*
 * Sets up EGL10 for an OpenGL ES 2.0 context that draws into either an Android window surface or a
 * 4x4 pbuffer. A caller first runs create_context to initialise the default display, pick one
 * config and create the context. It then binds a target with create_surface or create_empty, draws
 * and calls swap. It releases the target with destroy_surface or destroy_empty and finally calls
 * terminate. EGLBag holds the display, config, context and surface that these steps share, and
 * most of its boolean methods return true on failure or when there is nothing to do.
 */
package com.sc.util;

import android.opengl.EGL14;
import android.opengl.GLES20;
import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class utEGL {
  static String TAG = "egl";
  public static class EGLBag {
    EGL10    mEgl         = null;
    EGLDisplay mEglDisplay  = EGL10.EGL_NO_DISPLAY;
    EGLConfig  mEglConfig   = null;
    EGLSurface mEglSurface  = EGL10.EGL_NO_SURFACE;
    EGLContext mEglContext  = EGL10.EGL_NO_CONTEXT;
    /**
     * True only while an EGL surface was created successfully; both destroy methods set it back to
     * false.
     */
    public boolean sttSurfaceReady = false;
    public   Surface mSurface = null;
    /**
     * Alpha bits requested when the config is chosen, so a change only takes effect if made before
     * create_context.
     */
    public int PreferedDesktopAlpha = 8;

    public EGLBag() {
      mEgl = (EGL10) EGLContext.getEGL();
    }
    // returns true when no matching config was found
    boolean choose_config_safe() {
      // Asks for at most one config, and eglChooseConfig writes the match count into
      // num_config[0]. The attributes request 8 green bits, the preferred alpha, no depth buffer
      // or multisampling, and both window and pbuffer support, so one config serves both
      // create_surface and create_empty.
      EGLConfig configs[]=new EGLConfig[1];
      int[] num_config = new int[]{0,0,0,0};
      mEgl.eglChooseConfig(mEglDisplay,new int[]{
          EGL10.EGL_GREEN_SIZE,8,
          EGL10.EGL_ALPHA_SIZE, PreferedDesktopAlpha,
          EGL10.EGL_DEPTH_SIZE, 0,
          EGL10.EGL_SAMPLES, 0,
          EGL10.EGL_SAMPLE_BUFFERS, 0,
          EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT | EGL10.EGL_PBUFFER_BIT,
          EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
          EGL10.EGL_NONE},configs,1,num_config);
      if(num_config[0]==0) return true;
      mEglConfig = configs[0];
      return false;
    }
    public boolean create_context() {
      utLog.e(1, "[gl] start egl_init");
      mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
      int version[] = new int[2];
      // Returns true on failure, like the other setup methods; the version array receives the
      // major and minor numbers but is not read afterwards.
      if (!mEgl.eglInitialize(mEglDisplay, version)) { utLog.e(1, "[gl] get display error!"); return true; }
      // The return value is ignored here; failure shows instead as mEglConfig still being null.
      choose_config_safe();
      if (mEglConfig == null) {utLog.e(1, "[gl] chooseconfig error!"); return true;}
      // Creates a client version 2 context that shares objects with no other context.
      mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, new int[] {
          EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
          EGL10.EGL_NONE});
      if (mEglContext == EGL10.EGL_NO_CONTEXT) { utLog.e(1, "[gl] eglCreateContext error!"); return true; }
      utLog.e(1,"[gl] context ready");
      return false;
    }
    public void terminate() {
      if(mEglDisplay == EGL10.EGL_NO_DISPLAY) return;
      // The surface is unbound and destroyed before the context and the display; false skips the
      // black frame.
      destroy_surface(false);
      mEgl.eglMakeCurrent(EGL10.EGL_NO_DISPLAY
          , EGL10.EGL_NO_SURFACE
          , EGL10.EGL_NO_SURFACE
          , EGL10.EGL_NO_CONTEXT);
      if (mEglContext != EGL10.EGL_NO_CONTEXT)
      {
        mEgl.eglDestroyContext(mEglDisplay, mEglContext);
        mEglContext = EGL10.EGL_NO_CONTEXT;
      }
      mEgl.eglTerminate(mEglDisplay);
      mEglDisplay = EGL10.EGL_NO_DISPLAY;
      utLog.e(1, "[gl] destroy display!");
    }
    public boolean destroy_surface(boolean BlackBeforeDestroy) {
      utLog.e(1, "[gl] will destroy surface");
      // With no surface there is nothing to do, and this is the only path that returns true.
      if(mEglSurface == EGL10.EGL_NO_SURFACE) return true;
      // Clears to opaque black and presents that frame, so the window shows black instead of the
      // last frame; this needs the context still current.
      if(BlackBeforeDestroy) {
        GLES20.glClearColor(0,0,0,1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        mEgl.eglSwapBuffers(mEglDisplay,mEglSurface);
      }
      // Unbinds first so the surface is no longer current when it is destroyed.
      mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
      if(mEglSurface != EGL10.EGL_NO_SURFACE) {
        mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
        mEglSurface = EGL10.EGL_NO_SURFACE;
        // Clearing mSurface lets the next create_surface bind a new window without logging the
        // rebind message.
        mSurface=null;
        sttSurfaceReady = false;
        utLog.e(1, "[gl] surf destroy =");
      }
      else utLog.e(1, "[gl] surf destroy !");
      utLog.e(1, "[gl] surf destroy");
      return false;
    }
    /**
     * Same teardown as destroy_surface, but with no black frame and without clearing mSurface; it
     * pairs with the pbuffer made by create_empty.
     */
    public boolean destroy_empty() {
      utLog.e(1, "[gl] will destroy surface");
      if(mEglSurface == EGL10.EGL_NO_SURFACE) return true;
      mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
      if(mEglSurface != EGL10.EGL_NO_SURFACE) {
        mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
        mEglSurface = EGL10.EGL_NO_SURFACE;
        sttSurfaceReady = false;
        utLog.e(1, "[gl] surf empty destroy =");
      }
      utLog.e(1, "[gl] surf empty destroy");
      return false;
    }
    public boolean create_empty() {
      if(mEglSurface == EGL10.EGL_NO_SURFACE) {
        // A 4x4 pbuffer with the config from create_context gives the context something to be
        // current on when no window exists.
        mEglSurface = mEgl.eglCreatePbufferSurface(mEglDisplay, mEglConfig,
                new int[]{
                        EGL10.EGL_HEIGHT, 4
                        , EGL10.EGL_WIDTH, 4
                        , EGL10.EGL_NONE
                        , EGL10.EGL_NONE
                });
        utLog.e(1, "[gl] create surface rt =" + mEgl.eglGetError());
        sttSurfaceReady = mEglSurface != EGL10.EGL_NO_SURFACE;
        if (sttSurfaceReady) mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
        utLog.e(1, "[gl] create surf and bind " + sttSurfaceReady);
      }
      else
      {
        utLog.e(1, "[gl] empty-surface !=0 ??");
      }
      // Returns false even when creation failed, so callers must check sttSurfaceReady.
      return false;
    }
    public boolean create_surface(Surface surface) {
      if(mSurface!=null) utLog.e(1, "[gl] surf rebind,correction!");
      utLog.e(1, "[gl] will create surface "+surface.hashCode()+" "+surface.isValid());
      // If an EGL surface, window or pbuffer, already exists it is kept and the new Surface is
      // ignored, so the result reflects the old surface.
      if(mEglSurface == EGL10.EGL_NO_SURFACE) {
        mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, surface, null);
        utLog.e(1, "[gl] create surface rt =" + mEgl.eglGetError());
        sttSurfaceReady = mEglSurface != EGL10.EGL_NO_SURFACE;
        if (sttSurfaceReady) {
          mSurface = surface;
          mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
        }
        utLog.e(1, "[gl] create surf and bind " + sttSurfaceReady);
      }
      else
      {
        utLog.e(1, "[gl] surface !=0 ??");
      }
      // True means no surface is bound.
      return !sttSurfaceReady;
    }
    public void purge(boolean clear) {
      int r;
      // r collects bit flags: 1 for the unbind, 2 for the rebind and 0x10 for the swap, so a log
      // line of purge19 (1|2|16) means all three succeeded.
      r = mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)?1:0;
      // Unbinding and then rebinding the same surface and context resets what is current on this
      // thread.
      r|= mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)?2:0;
      if(clear) {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        r|= mEgl.eglSwapBuffers(mEglDisplay, mEglSurface)?0x10:0;
      }
      utLog.e(1,"[gl] purge"+r);
    }
    public boolean swap() {
      // Requires a window bound by create_surface, since mSurface is null otherwise; an invalid
      // window returns true without swapping.
      if(mSurface.isValid() == false) return true;
      boolean result = mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
      if(!result) utLog.e(1,"[gl] swap error "+mEgl.eglGetError());
      return !result;
    }
  }
}
