/*
 * Owns an EGL context on its own HandlerThread and binds it to a Surface supplied by the caller.
 * Binding and unbinding are posted either asynchronously or, through the *Locked variants, with
 * the caller waiting on ForSync until the GL thread notifies it. The renderer is initialized once,
 * on the first successful surface creation, and paused and resumed around each unbind and bind. A
 * mailbox receiver forwards surface-texture and draw-size mail to an optional ES2ContextCb.
 */
package com.sc;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.sc.math.sSizeI;
import com.sc.util.utEGL;
import com.sc.util.utLog;
import com.sc.util.utMail;

public class ES2Context {
	   public static final int PMMSG_SURFACETEXTURE=100; 
	   public static final int PMMSG_GLDRAW=101;
		
	   static final int LOGMASK=  256;
	   public static final String SVC="head";
	   
	   Context mCtx;
	   ES2Render mRender;
	   boolean init_already;
	   /**
	    * Cleared on the GL thread at every surface destroy, so callbacks stop after an unbind
	    * until setES2ContextCb is called again.
	    */
	   private ES2ContextCb mES2ContextCb;
	   utEGL.EGLBag bag=new utEGL.EGLBag();
	   /**
	    * Non-null only while a *Locked call is waiting. The surface handlers notify it after they
	    * finish.
	    */
	   Object ForSync=null;
	   sSizeI mSurfaceSize=new sSizeI(256,256);
	   /**
	    * When true, an unbind stores -1 in lasthash so the same Surface can be bound again. When
	    * false, it stores that surface's hash, and binding the same object again is skipped.
	    */
	   boolean reuse_surface=true; 
	   public interface ES2ContextCb{  
			void onSurfaceTextureCreate(SurfaceTexture mHeadSurfaceTexture );
			void onGLDraw(int w, int h);
		}  
	   Surface surfaceCanvas=null;
	   public utMail mailbox=new utMail("");
		
	   /**
	    * The default of 20 makes rendering continuous. Set it to 0 for on-demand frames.
	    */
	   long render_delay=20;
	   
	   /**
	    * Mail of kind PMMSG_SURFACETEXTURE carries a SurfaceTexture in bag[0], and mail of kind
	    * PMMSG_GLDRAW carries an int[] of width then height. With no callback set, popped mail is
	    * dropped.
	    */
	   utMail.iMsgPlug mp=new utMail.iMsgPlug() {
			@Override
			public void ring(utMail mail) {
			 	utMail.dcMsg msg; 
				while( (msg=mail.Pop(SVC)) != null){
					switch(msg.iwhat){
					    case PMMSG_SURFACETEXTURE:{
						   SurfaceTexture mSt=(SurfaceTexture)msg.bag[0];			
						   if(mES2ContextCb!= null) mES2ContextCb.onSurfaceTextureCreate( mSt );
						 }
						break;
					    case PMMSG_GLDRAW:{
					    	  if(mES2ContextCb!= null ){
					    		  int[] szs=(int[])msg.bag[0];
					    		  if(szs!=null)
					    		     mES2ContextCb.onGLDraw(szs[0],szs[1]);
					    	  }
						 }  
					}
				}
			}
		};
		
		public abstract static class ES2Render{
			public static final int MSG_LOST_SURFACE=1;
			public static final int MSG_MAIL=2;
			public static final int DRAW_RET_SLOWRENDER=1;
			
			protected  ES2Context mGLCtx=null; 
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
		
		 /**
		  * Hash of a Surface whose rebinding is to be skipped. It starts at 0 and is set only by
		  * surface destroy.
		  */
		 int lasthash=0;
		 public ES2Context(Context mCtx, ES2Render mRender) {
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
		 
		public boolean IsContinuous() {
			return render_delay!=0;
		}
		
		/**
		 * A new value applies when the next render is scheduled. Setting it to 0 ends the chain
		 * after the frame in progress.
		 */
		public void SetRenderDelay(int delay) {
			render_delay = delay;
		}
		
		public  void ReuseSurface(boolean reuse) {
			reuse_surface=reuse;
		}
		
		/**
		 * ForSync is locked before the message is sent, so the GL thread's notify cannot run until
		 * wait() releases the monitor, and no wakeup is lost. Calling this on the GL thread itself
		 * would block forever. On interrupt the call returns without confirming the unbind.
		 */
		public void SurfaceUnbindLocked(){
			Message msg=new Message();
			msg.what=ES2Handler.ES2MSG_DESTROYSURFACE;
			ForSync=new Object();
			synchronized(ForSync){
				mHandler.sendMessage(msg);
				try {
					ForSync.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			ForSync=null;
		}
		/**
		 * Returns at once. The unbind happens later on the GL thread.
		 */
		public void SurfaceUnbind(){
			Message msg=new Message();
			msg.what=ES2Handler.ES2MSG_DESTROYSURFACE;
			mHandler.sendMessage(msg);
		}
		
		/**
		 * Same handshake as SurfaceUnbindLocked. It returns after the GL thread has tried the
		 * bind, whether or not the bind succeeded.
		 */
		public void SurfaceBindLocked( Surface surfaceTexture) {
			Message msg=new Message();
			msg.obj=surfaceTexture;
			msg.what=ES2Handler.ES2MSG_CREATESURFACE;
			ForSync=new Object();
			synchronized(ForSync){
				mHandler.sendMessage(msg);
				try {
					ForSync.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			ForSync=null;
		} 
		public void SurfaceBind( Surface surfaceTexture) {
			Message msg=new Message();
			msg.obj=surfaceTexture;
			msg.what=ES2Handler.ES2MSG_CREATESURFACE;
			mHandler.sendMessage(msg);
		} 
		
		public void NotifyResize(int w,int h) {			
			mSurfaceSize.Set(w, h);			
			mHandler.sendEmptyMessage(ES2Handler.ES2MSG_RESIZE);
		}
		
		 
		public void setES2ContextCb(ES2ContextCb mES2ContextCb) {
			this.mES2ContextCb = mES2ContextCb;
		} 
		
		public  void init() {
			mailbox.RegisterReceiver(SVC, mp, null, 0);
		} 
		 
		/**
		 * Guarded because a completed destroy leaves mHandler null.
		 */
		public void DestroyContext() { 
			if(mHandler != null)
			mHandler.sendEmptyMessage(ES2Handler.ES2MSG_DESTROYCONTEXT);
		} 
		
		public void RequestDraw(){
			_send_render_msg(render_delay);
		}
		
		public void RequestUpdate(){
			if(mHandler != null){
				if(!mHandler.hasMessages(ES2Handler.ES2MSG_UPDATE))
				   mHandler.sendEmptyMessage(ES2Handler.ES2MSG_UPDATE);
			}
		}
		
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
			public static final int ES2MSG_CONTINUE_RENDER=7;
			public static final int ES2MSG_RENDER=8;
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
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
				super.run();
			}
		}
		
		void handleMsg(Message msg) {
			switch (msg.what) {
			// Only the context is created here. The renderer waits for the first bound surface.
			case ES2Handler.ES2MSG_CREATECONTEXT: {
				bag.create_context(); 
			}
			break;
			case ES2Handler.ES2MSG_DESTROYCONTEXT: {
				// A second queued destroy finds mThread null and is ignored.
				if (mThread == null) {
					break;
				}
				if (surfaceCanvas != null) {
					mRender.GLPause();
					surfaceCanvas=null;
				}
				mRender.GLDestroy();
				bag.terminate();
				
				mThread.getLooper().quitSafely();
				mThread=null;
				mHandler=null;
			}
			break;
			case ES2Handler.ES2MSG_CREATESURFACE: {
				Surface sf = (Surface) msg.obj;
				// Even when the bind is skipped, a waiting *Locked caller must still be woken, or
				// it would block forever.
				if (lasthash == sf.hashCode()) {
					if(ForSync!=null){
						synchronized(ForSync){
							ForSync.notify();
						}
					}
					break;
				}

				// Any old window surface is released before a new one is created on the same
				// context.
				if (bag.mSurface != null) {
					utLog.e(1, "es2 cr-surf delete first");
					bag.destroy_surface(false);
					utLog.e(1, "es2 cr-surf delete first-");
				}

				utLog.e(1, "es2 cr-surf 1");
				boolean rets = bag.create_surface(sf);
				// A true return is handled as failure: surfaceCanvas stays unset and the renderer
				// is neither initialized nor resumed. Only a false return binds the surface.
				if (rets) {
					utLog.e(1, "es2 cr-surf 2");
				} else {
					surfaceCanvas = sf;
					utLog.e(1, "es2 cr-surf 3");
					// GLInit runs once for the context's life, while GLResume runs on every
					// successful bind.
					if (!init_already) {
						mRender.GLInit(mCtx, mailbox);
						utLog.e(1, "es2 cr-surf 4");
						init_already = true;
					}
					utLog.e(1, "es2 cr-surf 5");
					mRender.GLResume();
					utLog.e(1, "es2 cr-surf 6");
				}
	            if(ForSync!=null){
					synchronized(ForSync){
						ForSync.notify();
					}
				}
			}
			break;
			case ES2Handler.ES2MSG_DESTROYSURFACE: {
				// The callback is dropped and the surface destroyed even when no surface was
				// bound. lasthash changes only if one was bound.
				mES2ContextCb=null;
				if (surfaceCanvas != null) {
					mRender.GLPause();
					lasthash=reuse_surface?-1:surfaceCanvas.hashCode();
					surfaceCanvas=null;
				} 
				bag.destroy_surface(false);
				if(ForSync!=null)
				   synchronized(ForSync){
					ForSync.notify();
					utLog.e(1,"waites2 destroy notify");
				}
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
			// Frames are drawn only while a surface is bound. Unbinding ends a continuous chain
			// because the next render message finds surfaceCanvas null.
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
