/*
 * Runs OpenGL ES work on a dedicated HandlerThread whose EGL context is created without a window
 * surface. The constructor starts that thread and queues context creation first, so the context
 * exists before any message posted later. Public methods only post messages, and handleMsg runs
 * each one on the GL thread through the ES2Render callbacks. Render messages draw and swap only
 * while surfaceCanvas is set, and they re-post themselves when render_delay is positive.
 */
package com.sc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.sc.math.sSizeI;
import com.sc.util.utEGL;
import com.sc.util.utLog;
import com.sc.util.utMail;

public class ES2BackGround {
	   public static final int PMMSG_SURFACETEXTURE=100; 
	   public static final int PMMSG_GLDRAW=101;
		
	   static final int LOGMASK=  256;
	   public static final String SVC="es2bk";
	   
	   Context mCtx;
	   ES2Render mRender;
	   /**
	    * Set to true on the GL thread right after GLInit succeeds while the context is created.
	    */
	   boolean init_already;
	   
	   utEGL.EGLBag bag=new utEGL.EGLBag();
	   /**
	    * Written on the caller's thread by NotifyResize and read on the GL thread when RESIZE is
	    * handled. It stays 4x4 until the first resize.
	    */
	   sSizeI mSurfaceSize=new sSizeI(4,4);	 
	   Surface surfaceCanvas=null;
	   public utMail mailbox=new utMail("");
		
	   /**
	    * With 0, RequestDraw posts a render at once and each drawn frame schedules no other. A
	    * positive value both delays the request and chains frames.
	    */
	   long render_delay=0; 
	   
	   // drains and discards every pending message for this service
	   utMail.iMsgPlug mp=new utMail.iMsgPlug() {
			@Override
			public void ring(utMail mail) {
				while(mail.Pop(SVC) != null){
				}
			}
		};
	   
		/**
		 * Callbacks that are run only on the GL thread; the owning ES2BackGround stores itself in
		 * mGLCtx when it is constructed.
		 */
		public abstract static class ES2Render{
			public static final int MSG_LOST_SURFACE=1;
			public static final int MSG_MAIL=2;
			public static final int DRAW_RET_SLOWRENDER=1;
			
			protected  ES2BackGround mGLCtx=null; 
			public abstract void GLInit(Context ctx,utMail mail);
			public abstract int GLUpdate(); 
			public abstract void GLPause();
			public abstract void GLResume();
			public abstract void GLDestroy(); 
			public abstract void GLResize(int w,int h);
			public abstract int GLDraw(); 			
			public abstract void sendBindTexture();
			public abstract void Message(int what, Object out);
		}
		
		 int lasthash=0;
		 /**
		  * HandlerThread.getLooper blocks until the new thread's looper exists, so the handler can
		  * be built right after start().
		  */
		 public ES2BackGround(Context mCtx, ES2Render mRender) {
			 this.mCtx = mCtx;
			 this.mRender = mRender;
			 this.mRender.mGLCtx=this;
			 
			 if (mThread == null) {
				mThread = new ES2Thread();
				mThread.start();
				mHandler = new ES2Handler(mThread.getLooper());
				mHandler.sendEmptyMessage(ES2Handler.ES2MSG_CREATECONTEXT);
				utLog.w(LOGMASK,"init thread");
			}
		}
		 
		 /**
		  * The size is stored before the message is posted. Two quick calls may therefore both
		  * resize to the second size.
		  */
		 public void NotifyResize(int w,int h) {
			mSurfaceSize.Set(w, h); 
			mHandler.sendEmptyMessage(ES2Handler.ES2MSG_RESIZE);
		} 
		 
		/**
		 * Until this registers mp under SVC, mail sent to this service is not drained.
		 */
		public  void init() {
			mailbox.RegisterReceiver(SVC, mp, null, 0);
		} 
		 
		/**
		 * The destroy runs only after every message already due ahead of it in the queue.
		 */
		public void DestroyContext() { 
			mHandler.sendEmptyMessage(ES2Handler.ES2MSG_DESTROYCONTEXT);
		} 
		
		public void RequestDraw(){
			_send_render_msg(render_delay);
		}
		
		/**
		 * Coalesces requests so that at most one UPDATE is ever queued.
		 */
		public void RequestUpdate(){
			if(mHandler != null){
				if(!mHandler.hasMessages(ES2Handler.ES2MSG_UPDATE))
					mHandler.sendEmptyMessage(ES2Handler.ES2MSG_UPDATE);
			}
		}
		
		  /**
		   * The hasMessages check keeps at most one RENDER pending. For example, calling
		   * RequestDraw three times before the GL thread runs draws a single frame.
		   */
		  void _send_render_msg(long delay){
			if(mHandler != null){
				if(!mHandler.hasMessages(ES2Handler.ES2MSG_RENDER))
					mHandler.sendEmptyMessageDelayed(ES2Handler.ES2MSG_RENDER,delay);
			}
		}
		
		private class ES2Handler extends Handler {
			public static final int ES2MSG_CREATECONTEXT = 1;
			public static final int ES2MSG_DESTROYCONTEXT = 2;
			public static final int ES2MSG_CREATESURFACE = 3;
			public static final int ES2MSG_DESTROYSURFACE = 4;
			public static final int ES2MSG_RESIZE = 5;
			public static final int ES2MSG_UPDATE = 6; 
			public static final int ES2MSG_RENDER=8;
			/**
			 * Held around every dispatch, so handleMsg never runs two messages at once.
			 */
			private Object mLock = new Object();
			
			public ES2Handler(Looper looper) {
				super(looper);
			}

			@Override
			public void handleMessage(Message msg) {
				synchronized (mLock) {						
					handleMsg(msg);
				}
			}
		}
		ES2Thread mThread;
		ES2Handler mHandler; 
		
		public class ES2Thread extends HandlerThread {
			public ES2Thread() {
				super("es2");
			}

			@Override
			public void run() {
				// Priority is set inside run() so that it applies to the new thread, before
				// super.run() starts looping.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
				super.run();
			}
		}
		
		void handleMsg(Message msg) {
			switch (msg.what) {
			// The renderer is initialized and resumed right after the context and its empty
			// surface exist, with no window surface needed.
			case ES2Handler.ES2MSG_CREATECONTEXT: {
				utLog.e(1, "es2 cr-surf 4");
				bag.create_context(); 
				bag.create_empty();				
				mRender.GLInit(mCtx,mailbox);  
				init_already = true;
				mRender.GLResume();
				utLog.e(1, "es2 cr-surf 5");
			}
			break;
			// GLDestroy runs before terminate so the renderer can free GL objects while the
			// context is still current. quitSafely drops any delayed render still pending, and
			// nulling mHandler turns RequestDraw and RequestUpdate into no-ops.
			case ES2Handler.ES2MSG_DESTROYCONTEXT: {
				if (surfaceCanvas != null) {
					mRender.GLPause();
					surfaceCanvas=null;
				}
				mRender.GLDestroy();
				bag.destroy_empty();
				bag.terminate();
				
				mThread.getLooper().quitSafely();
				mThread=null;
				mHandler=null;
			}
			break;
			
			case ES2Handler.ES2MSG_RESIZE: {
				mRender.GLResize(mSurfaceSize.w, mSurfaceSize.h);
			}
			break;
			case ES2Handler.ES2MSG_UPDATE: {
				mRender.GLUpdate();
			}
			break;
			// Draw, then swap, then schedule the next frame. With render_delay 20, frames chain
			// roughly every 20 ms until the surface goes away or the delay is set to 0.
			case ES2Handler.ES2MSG_RENDER: { 
				if (surfaceCanvas != null) {  
					mRender.GLDraw();
					bag.swap(); 
					if(render_delay>0)
					  _send_render_msg(render_delay);
				}
			}
			break;
			}
		}
	
}
