package com.sc.obj;

import android.opengl.GLES20;

import com.sc.math.sSizeI;
import com.sc.util.utGL;
import com.sc.util.utLog;

public class oFBO{
	final static String TAG="FBO";
	final static int FBO_NEED_NONE=0;
	final static int FBO_NEED_RBUFFER=1;
	final static int FBO_NEED_TXU=2;
	final static int FBO_STATE_NOPREPARE=0;
	final static int FBO_STATE_OK=1;
	final static int FBO_STATE_FAIL=2;

	public static class FBODesc{
		public sSizeI render_buffer_size;
		public int flag;
		public oTexture txus[];
	};

	/**
	 * A 0 id means no framebuffer exists yet; GenID and Detach rely on this.
	 */
	int fboid[]=new int[1];
	int rdbuffer_id[]= new int[3];

	sSizeI rdbuffer_size = new sSizeI();
	int state=FBO_STATE_NOPREPARE;
	
	public int GetState(){return state;}

	/**
	 * Creates the framebuffer only once; later calls return the same id.
	 */
	public int GenID(){
		if(fboid[0]==0)GLES20.glGenFramebuffers(1, fboid,0);
		return fboid[0];
	}

	/**
	 * Unlike Detach, leaves fboid holding the deleted id, so GenID will not create a new one.
	 */
	public void Recycle(){
		state=FBO_STATE_NOPREPARE;
		if(fboid[0]!=0) GLES20.glDeleteFramebuffers(1,fboid,0);
		// Deleting id 0 is ignored by GL, so unused slots are harmless here.
		GLES20.glDeleteRenderbuffers(3,rdbuffer_id,0);
		rdbuffer_id[0]=rdbuffer_id[1]=rdbuffer_id[2] =0;
	}

	public void Detach(){
		if(fboid[0]!=0){
			GLES20.glDeleteFramebuffers(1,fboid,0);
			fboid[0]=0;
		}

		GLES20.glDeleteRenderbuffers(3,rdbuffer_id,0);
		rdbuffer_id[0]=rdbuffer_id[1]=rdbuffer_id[2] =0;
		
		state=FBO_STATE_NOPREPARE; //making this FBO not available.
	}

	public static void UseNone(){ GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0); }
	public boolean UseMe(){
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER ,fboid[0]);
		return utGL.CheckError(String.format("BindFB "))!=0;		
	}

	/** 
	 * Fbo stands for "frame buffer object".
	 * it used to render to a texture.
	 * @return true:failed; false:success. 
	 */
	public boolean Prepare(FBODesc desc){
		//1.gen fboid and bind it.
		//2.create some texture as fbo-attachs. ex.color texture.
		//3.set some render-buffers as fbo-attachs depends on need.
		//4.check fbo is completed.
		boolean ret=true;
		// Keeps the caller's size object itself, not a copy.
		rdbuffer_size=desc.render_buffer_size;

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER ,GenID());
		// Any render buffers from an earlier Prepare are dropped before new attachments are made.
		GLES20.glDeleteRenderbuffers(3,rdbuffer_id,0);
		rdbuffer_id[0]=rdbuffer_id[1]=rdbuffer_id[2] =0;
		

		// Only the low 3 bits choose the attachment; values other than 0, 1 or 2 attach nothing
		// here.
		switch(desc.flag&0x7){
		case FBO_NEED_NONE:
			// Detaches any colour renderbuffer, so the framebuffer will normally fail the
			// completeness check.
			GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER
					, GLES20.GL_COLOR_ATTACHMENT0
					, GLES20.GL_RENDERBUFFER,0);
			break;
		case FBO_NEED_RBUFFER:
			//1.create render buffer
			//2.bind render buffer.
			//3:create(as storage) render buffer.
			//4:attach as the color buffer.
			GLES20.glGenRenderbuffers( 1, rdbuffer_id, 0 );
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER,rdbuffer_id[0]);
			int err=GLES20.glGetError();
			// Uses rdbuffer_size, so render_buffer_size must be set when this flag is used.
			GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, 
					GLES20.GL_RGB565, rdbuffer_size.w,rdbuffer_size.h);
			err=GLES20.glGetError();
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER,0);
			err=GLES20.glGetError();
			GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
					GLES20.GL_RENDERBUFFER,rdbuffer_id[0]);
			err=GLES20.glGetError();
			break;
		case FBO_NEED_TXU:
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, 
					GLES20.GL_COLOR_ATTACHMENT0,
					desc.txus[0].target_type,
					desc.txus[0].GenID(),0);
			break;
		}
		
		// Always leaves no depth attachment, whatever the flag.
		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER
				, GLES20.GL_DEPTH_ATTACHMENT
				, GLES20.GL_RENDERBUFFER,0);	
		
		//5.check fb state.
		int fb_status = GLES20.glCheckFramebufferStatus( GLES20.GL_FRAMEBUFFER );					
		if ( fb_status != GLES20.GL_FRAMEBUFFER_COMPLETE ) {
			utLog.w(1,"glerror FBO Build failed: "+ fb_status);
			state=FBO_STATE_FAIL;
		}  else {
			state=FBO_STATE_OK;
			ret=false;
			utLog.w(1,"FBO Build OK.");			
		}
		
		//the caller only check it, not to draw-on.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER ,0);	
		return ret;
	}
}
