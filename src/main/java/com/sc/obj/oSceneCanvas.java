/*
 * Renders one scene, looked up by hash, into the current framebuffer or an optional oTempCanvas
 * target. Messages set the viewport, projection, look-at, clear settings and sleep state, and mark
 * VPRefleshFlag. PrepareDraw then uploads the changed view, projection and combined matrices into
 * upublic, which nodes pass to their shaders, so it belongs before Draw. Draw binds the target,
 * sets the viewport, clears, draws the root tree and unbinds any FBO.
 */
package com.sc.obj;

import android.opengl.GLES20;

import com.sc.PaintManager;
import com.sc.PaintMsg;
import com.sc.PointerPack;
import com.sc.math.sMtx4;
import com.sc.math.sRectR;
import com.sc.math.sVec3;
import com.sc.math.sVec4;
import com.sc.util.utGL;

public class oSceneCanvas {
	public static final int SCFLAG_REL_VIEW = 0x1 ;
	public static final int SCFLAG_REL_PROJ = 0x2 ;

	oHash hsScene = new oHash();
	public	oUniformPack upublic = new oUniformPack();
	sRectR mViewport = new sRectR();
	public float mAspect = 1.f;
	
	PaintMsg.SnapHelper snap_once ;
	
	/* 计算Inherit投影视图矩阵 */
	public sMtx4 mtxProject = sMtx4.NewIdentity();
	public sMtx4 mtxView = sMtx4.NewIdentity();
	public sMtx4 mtxVP=sMtx4.NewIdentity();
	/**
	 * Dirty bits for view and projection; both start set, so the first PrepareDraw uploads every
	 * matrix.
	 */
	int VPRefleshFlag = SCFLAG_REL_VIEW|SCFLAG_REL_PROJ ;
	public static class LookAtDesc{
		sVec3 eyepos = new sVec3(0,0,-1) ;
		sVec3 lookto = new sVec3(0,0,1) ;
		sVec3 headup = new sVec3(0,-1,0) ;
		float znear=-1,zfar=1,width=1,height=1,fov=0,aspect=1;
	}
	LookAtDesc lookInfo = new LookAtDesc();
	boolean Sleeping = false;
	
	public oTexture GetDestTxu( int idx )
	{
		if( tc == null )return null ;
		return tc.GetTxu( idx );
	};

	public String name = "";
	
	sVec4 clear_color = new sVec4(0,0,0,1);
	int clear_flag = 0 ;
	
	oTempCanvas tc = null ;
	/**
	 * A tw of 0 releases the target. Otherwise the target is created or rebuilt, and a null
	 * view_VP makes the viewport cover the full target, e.g. 256×128 gives (0,0,256,128).
	 */
	public void ResetDestCanvas( int tw,int th ,int buffmask,sRectR view_VP )
	{
		if( tw==0)
		{
			if( tc != null )
			{
				tc.KillMe();
				tc=null;
			}
		}
		else 
		{
			if( tc == null )
			{
				tc = new oTempCanvas();
			}
			tc.Build( tw, th, buffmask );
			if( view_VP == null )
				mViewport.Set( 0,0, tw,th );
			else
				mViewport = view_VP.clone();
		}
	}
	

	public oSceneCanvas BindScene( oScene scene )	
	{
		hsScene.id = scene==null?0:scene.hashCode() ;
		return this;
	}
	public oSceneCanvas BindScene( oHash hscene )	/* Overlap */
	{
		hsScene.id = hscene==null?0:hscene.id ;
		return this;
	}
	public oSceneCanvas SetViewport( sRectR vp )
	{
		mViewport = vp.clone();
		return this;
	}
	public void KillMe()
	{
		if( tc != null )
		{
			tc.KillMe() ;
			tc = null;
		}
	}
	/**
	 * A null rectangle reuses the current viewport; VP2D writes both matrices, so both dirty bits
	 * are set.
	 */
	public oSceneCanvas SetVP2DMode( sRectR mnl_vp,int mode )
	{
		if( mnl_vp == null )
			mnl_vp = mViewport ;
		else
			mViewport = mnl_vp.clone() ;
		VPRefleshFlag |= SCFLAG_REL_VIEW | SCFLAG_REL_PROJ ;
		sMtx4.VP2D(mtxView.m, 0, mtxProject.m,0 , mnl_vp, 0, mode );
		return this ;
	}
	
	public void PrepareDraw( PaintManager Mgr )
	{
		if( VPRefleshFlag != 0 )
		{
			if( (VPRefleshFlag & SCFLAG_REL_VIEW)!=0 )
				upublic.Get(oShader.UM_WVPNAME[1], true ).SetFloat( 0,mtxView.m );
			if( (VPRefleshFlag & SCFLAG_REL_PROJ)!=0 )
				upublic.Get(oShader.UM_WVPNAME[2], true ).SetFloat( 0,mtxProject.m );
			// The combined matrix is recomputed whenever either part changed.
			sMtx4.Multiply( mtxVP, mtxView ,mtxProject );
			upublic.Get(oShader.UM_WVPNAME[4], true ).SetFloat( 0,mtxVP.m );
			VPRefleshFlag = 0 ;
		}
	}
	
	public void Draw( PaintManager Mgr )
	{
		if( Sleeping ) return ;
		PointerPack ppack = Mgr.ppack ;
		if( tc!=null )
		{
			// A true result from UseMe skips the whole frame.
			if( tc.UseMe() )return;
		}
		utGL.SetViewPort( mViewport );
		if( clear_flag != 0 )
		{
			GLES20.glClearColor( clear_color.v[0]
					,clear_color.v[1]
					,clear_color.v[2]
					,clear_color.v[3] );
			GLES20.glClear( clear_flag );
		}
		// The scene is looked up on every draw; if it is gone, only the clear happens.
		oScene scene = ppack.mSceneMng.FindScene( null , hsScene );

		if( scene != null )
		{
			scene.GetRoot().DrawTree( this, ppack );
		}
		oFBO.UseNone();
		PaintMsg.SnapHelper tmpHelper = snap_once ;
	}
	
	
	public boolean DealMessage(oMsg msg,PointerPack ppack)
	{
		switch( msg.msgid )
		{
		case PaintMsg.RDMSG_RC_BIND_SCENE:
			BindScene( (oHash) msg.objs[1] );
			break;
		case PaintMsg.RDMSG_RC_SET_PROJ:
		{
			// objs[4] holds {fov, aspect, znear, zfar} for a perspective projection; otherwise
			// objs[5] holds {width, height, znear, zfar} for an orthographic one.
			if( msg.objs[4]!=null )
			{
				float[] value = (float[]) msg.objs[4];
				lookInfo.fov = value[0];
				lookInfo.aspect = value[1];
				lookInfo.znear = value[2];
				lookInfo.zfar = value[3];
				sMtx4.Perspective(mtxProject, lookInfo.fov, lookInfo.aspect, lookInfo.znear, lookInfo.zfar,0);
			}
			else
			{
				float[] value = (float[]) msg.objs[5];
				lookInfo.width = value[0];
				lookInfo.height = value[1];
				lookInfo.znear = value[2];
				lookInfo.zfar = value[3];
				sMtx4.Ortho( mtxProject, lookInfo.width, lookInfo.height, lookInfo.znear, lookInfo.zfar,0);
			}
			VPRefleshFlag |= SCFLAG_REL_PROJ ;
		}
		break;
		case PaintMsg.RDMSG_RC_SET_LOOKAT:
			lookInfo.eyepos = (sVec3)msg.objs[4];
			lookInfo.lookto = (sVec3)msg.objs[5];
			lookInfo.headup = (sVec3)msg.objs[6];
			sMtx4.LookAt( mtxView , lookInfo.eyepos, lookInfo.lookto, lookInfo.headup );
			// Only the view bit is set, so the projection stays untouched.
			VPRefleshFlag |= SCFLAG_REL_VIEW ;
			break ;
		case PaintMsg.RDMSG_RC_SET_VIEWPORT:
		{
			SetViewport( (sRectR)msg.objs[4] );
		}
			break;
		case PaintMsg.RDMSG_RC_SET_CLEAR:
		{
			if( msg.objs[4]!=null )
				clear_color = (sVec4) msg.objs[4];
			clear_flag = translate_clear_flag( (Integer)msg.objs[5] );
		}
			break ;
		case PaintMsg.RDMSG_RC_SET_SLEEP:
			Sleeping = (Boolean)msg.objs[4];	break;
		case PaintMsg.RDMSG_RC_WAITSNAP:
			// Keeps only the first helper and, unlike the other handled cases, returns true.
			if( snap_once == null )
				snap_once = (PaintMsg.SnapHelper) msg.objs[4] ;
			return true ;
		default:
			return true ;
		}
		return false ;
	}
	/**
	 * Maps the message flags to GL clear bits and drops any other bits; for example, colour plus
	 * depth gives GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT.
	 */
	static int translate_clear_flag( int flag )
	{
		int cf = 0 ;

		if( (flag & PaintMsg.RCCLEARFLAG_COLOR)!=0 ) cf |= GLES20.GL_COLOR_BUFFER_BIT;
		if( (flag & PaintMsg.RCCLEARFLAG_DEPTH)!=0 ) cf |= GLES20.GL_DEPTH_BUFFER_BIT;
		return cf;
	}
}
