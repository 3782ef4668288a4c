/*
 * Turns drawing requests into queued messages: each request method builds an oMsg with an RDMSG_
 * operation code, puts the target canvas handle in slot 0 and its arguments in slot 1 or slots 4
 * to 6, and appends it to the shared PointerPack queue with the PaintManager recorded as its
 * handler. Nothing is drawn here; the effect happens later, when the queue is drained. The create
 * methods return a handle derived from the canvas object they place in the message, and callers
 * pass that handle to the other methods. Most setters return this, so calls can be chained.
 */
package com.sc;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.sc.math.sRectR;
import com.sc.math.sVec2;
import com.sc.math.sVec3;
import com.sc.math.sVec4;
import com.sc.obj.oCustomDraw;
import com.sc.obj.oHash;
import com.sc.obj.oMsg;
import com.sc.obj.oPostCanvas;
import com.sc.obj.oSceneCanvas;
import com.sc.obj.oTexture;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PaintMsg
{	
	/**
	 * The high byte gives the message family. Anding a code with this mask gives RDMSG_KIND_RC
	 * (0x100) for render-canvas messages and RDMSG_KIND_PC (0x200) for post-canvas messages. For
	 * example, RDMSG_RC_SET_PROJ 0x111 & 0xFF00 = 0x100, while the create and delete codes 1 to 4
	 * give 0.
	 */
	public static final int RDMSG_KIND_MASK=0xFF00;
	public static final int RDMSG_KIND_RC=0x100;
	public static final int RDMSG_KIND_PC=0x200;
	//pair: rc
	public static final int RDMSG_CREATE_SC=1;//CreateNewRenderCanvas
	public static final int RDMSG_DELETE_SC=2; 
	public static final int RDMSG_RC_BIND_SCENE=RDMSG_KIND_RC | 0x01;
	public static final int RDMSG_RC_BIND_TC=RDMSG_KIND_RC | 0x02;//set temp canvas
	public static final int RDMSG_RC_SET_VIEWPORT=RDMSG_KIND_RC | 0x03;	
	public static final int RDMSG_RC_SET_CLEAR=RDMSG_KIND_RC | 0x04;	
	public static final int RDMSG_RC_SET_SLEEP=RDMSG_KIND_RC | 0x05; 
	public static final int RDMSG_RC_WAITSNAP=RDMSG_KIND_RC | 0x06;
	public static final int RDMSG_RC_TOUCHWHAT=RDMSG_KIND_RC | 0x07;
	public static final int RDMSG_RC_SET_LOOKAT=RDMSG_KIND_RC | 0x10;
	public static final int RDMSG_RC_SET_PROJ=RDMSG_KIND_RC | 0x11;
	//////////////////////////////////////////////////////////////////
	public static final int RDMSG_CREATE_PC=3;//CreateNewPostCanvas
	public static final int RDMSG_DELETE_PC=4; 
	public static final int RDMSG_PC_CUSTOMDRAW=RDMSG_KIND_PC | 0x01;
	public static final int RDMSG_PC_DRAWSTATE=RDMSG_KIND_PC | 0x02;
	/**
	 * Clear flags are separate bits combined with or, so 0x0001 | 0x0002 = 3 asks for both colour
	 * and depth clearing.
	 */
	public static final int RCCLEARFLAG_COLOR=0x0001;
	public static final int RCCLEARFLAG_DEPTH=0x0002;
	/**
	 * Recorded as the handler on every message built here; its PointerPack, copied at
	 * construction, is the queue that receives them.
	 */
	PaintManager mDad;
	PointerPack ppack;

	public PaintMsg(PaintManager dad)
	{
		mDad=dad;
		ppack=mDad.ppack;
	}

	public oHash PCCreate(String aName, oCustomDraw mp)
    {
        // The new post canvas travels in slot 1 and the drawer in slot 4 (1+3). The returned
        // handle is that canvas object's hash code, so the caller has it before the message is
        // handled.
        oMsg m=new oMsg(2, RDMSG_CREATE_PC);
        m.objs[0]=aName;
		
		m.objs[1]=new oPostCanvas();
	
		m.objs[1+3]=mp;
        ppack.AppendMsg(m,mDad);
         return new oHash(m.objs[1].hashCode());
		 
    }
	public void PCDelete(oHash _h)
	{
		oMsg m=new oMsg(2, RDMSG_DELETE_PC);
		m.objs[0]=_h;
		ppack.AppendMsg(m,mDad);
	}
	public oHash RCCreate(String aName)
    {
        oMsg m=new oMsg(2, RDMSG_CREATE_SC);
        m.objs[0]=aName;
		
		m.objs[1]=new oSceneCanvas();
        ppack.AppendMsg(m,mDad);
         // Same handle scheme as PCCreate, taken from the scene canvas carried in slot 1.
         return new oHash(m.objs[1].hashCode());
		 
    }
	
	/**
	 * Unlike PCDelete, this takes a raw int rather than an oHash.
	 */
	public void RCDelete(int hash)
	{
		oMsg m=new oMsg(2, RDMSG_DELETE_SC);
		// The raw int is wrapped into an oHash, so the delete message carries the same handle type
		// as the other messages.
		m.objs[0]=new oHash(hash);
		ppack.AppendMsg(m,mDad);
	}
	public PaintMsg RCSetSleep(oHash hSceneCanvas, boolean state)
	{
		oMsg m=new oMsg(2, RDMSG_RC_SET_SLEEP);
		m.objs[0]=hSceneCanvas;
		// Primitive arguments such as this boolean are autoboxed into the Object slots.
		m.objs[4]=state;
        ppack.AppendMsg(m,mDad);
        return this;
	}
	public PaintMsg RCBindScene(oHash hSceneCanvas,oHash hScene)
    {
        oMsg m=new oMsg(2, RDMSG_RC_BIND_SCENE);
        m.objs[0]=hSceneCanvas;
        m.objs[1]=hScene;
        ppack.AppendMsg(m,mDad);
         return this;
    }
	/**
	 * Carried in slot 4 of a snapshot request: it gives the handler the destination bitmap and
	 * area, and bb is where an int array comes back to the waiting caller.
	 */
	public static class SnapHelper
	{
		
		public BlockingQueue<int[]> bb = new LinkedBlockingQueue<int[]>();

		public Bitmap destBmp;
		public Rect rect=new Rect();
		
	};
	/**
	 * Blocks the calling thread until a result arrives on bb or the wait ends. It returns true
	 * only when an int array was received; a timeout or an interrupt leaves cc null and gives
	 * false.
	 */
	public boolean RCWaitSnapshot(oHash hSceneCanvas,
			int l,int top,
			Bitmap bmp, 
			long tick)
    {
        oMsg m=new oMsg(2, RDMSG_RC_WAITSNAP);
        SnapHelper itBack=new SnapHelper();
        m.objs[0]=hSceneCanvas;
        m.objs[4]=itBack;
       
		itBack.destBmp=bmp;
		// Here l and top are stored as left and top, and the bitmap's width and height as right and
		// bottom. A Rect built this way has a width of bmp width minus l.
		itBack.rect=new Rect(l,top,bmp.getWidth(), bmp.getHeight());
		ppack.AppendMsg(m,mDad);
		int[] cc=null;
		try
		{
			// wait up to one second for the render side to hand back the pixels
			cc=itBack.bb.poll(1, TimeUnit.SECONDS);
		}catch (InterruptedException e) {
			e.printStackTrace();
		}
        return cc!=null;
    }	
	public oHash RCQueryTouch(oHash hSceneCanvas,
			sVec2 srcDeviceXY)
    {
        oMsg m=new oMsg(2, RDMSG_RC_TOUCHWHAT);
        m.objs[0]=hSceneCanvas;
        // The device position rides in slot 4 of the touch query.
        m.objs[4]=srcDeviceXY;
       
		ppack.AppendMsg(m,mDad);
		
    	return null;
    }
    public PaintMsg RCSetTempCanvas(oHash hSceneCanvas, int mTempColorTxu,int mTempDepthTxu,
    		int mTempStencilTxu)
    {
        oMsg m=new oMsg(2, RDMSG_RC_BIND_TC);
        m.objs[0]=hSceneCanvas;
        // The colour, depth and stencil texture unit numbers fill slots 4, 5 and 6 in that order,
        // as boxed Integers.
        m.objs[4]=mTempColorTxu;
        m.objs[5]=mTempDepthTxu;
        m.objs[6]=mTempStencilTxu;
        ppack.AppendMsg(m,mDad);
         return this;
    }
	public PaintMsg RCSetClear(oHash hSceneCanvas,
			sVec4 mClearColor,int mClearFlag)
    {
        oMsg m=new oMsg(2, RDMSG_RC_SET_CLEAR);
        m.objs[0]=hSceneCanvas;
        m.objs[4]=mClearColor;
        m.objs[5]=mClearFlag;
        ppack.AppendMsg(m,mDad);
         return this;
    }	
	public PaintMsg RCSetViewport(oHash hSceneCanvas,
			sRectR newViewportNPOS)
    {
        oMsg m=new oMsg(2, RDMSG_RC_SET_VIEWPORT);
        m.objs[0]=hSceneCanvas;
        m.objs[4]=newViewportNPOS;
        ppack.AppendMsg(m,mDad);
         return this;
    }	
	
	/**
	 * Eye, target and up vectors go into slots 4, 5 and 6, the same layout that RCSetLookAt2D
	 * builds.
	 */
	public PaintMsg RCSetLookAt3D(oHash hSceneCanvas,
			sVec3 mEye,sVec3 mViewTarg,	sVec3 mViewUp)
    {
        oMsg m=new oMsg(2, RDMSG_RC_SET_LOOKAT);
        m.objs[0]=hSceneCanvas;
        m.objs[4]=mEye.clone();
        m.objs[5]=mViewTarg.clone();
        m.objs[6]=mViewUp.clone();
        ppack.AppendMsg(m,mDad);
         return this;
    }
	
	public PaintMsg RCSetLookAt2D(oHash hSceneCanvas,
			sVec2 mDeviceViewCenter,
			float frontAngle,
			boolean flip_y_fwd)
    {
    	float fv;
    	if(flip_y_fwd)
    	{
    		fv=1;
    	}
    	else
    	{
    		// without flipping the front angle is fixed to two quarter turns
    		frontAngle=2;
    		fv=-1;
    	}
    	// frontAngle counts quarter turns and is converted to radians here. With flipping and
    	// frontAngle 1, the up vector is (sin(pi/2), -cos(pi/2), 0) = (1, 0, 0). Without flipping,
    	// frontAngle becomes 2, so up is (0, 1, 0) up to rounding.
    	float hpi=(float) (Math.PI/2);
    	frontAngle*=hpi;
        oMsg m=new oMsg(2, RDMSG_RC_SET_LOOKAT);
        m.objs[0]=hSceneCanvas;
        // The eye sits one unit from z = 0 over the view centre and looks through it: with fv 1 it
        // looks from z = 1 toward z = -1, and with fv -1 from z = -1 toward z = 1.
        m.objs[4]=new sVec3(mDeviceViewCenter.v[0],mDeviceViewCenter.v[1],1*fv);
        m.objs[5]=new sVec3(mDeviceViewCenter.v[0],mDeviceViewCenter.v[1],-1*fv);
        m.objs[6]=new sVec3((float)Math.sin(frontAngle),(float)-Math.cos(frontAngle),0);
        ppack.AppendMsg(m,mDad);
         return this;
    }
	public PaintMsg RCSetPerspective(oHash hSceneCanvas,
			float mVerticalFOVd,
			float aspect,
			float mNearClipPlane,
			float mFarClipPlane)
    {
        // Perspective and orthographic setups share RDMSG_RC_SET_PROJ. Perspective values go in
        // slot 4 in the order field of view, aspect, near, far.
        oMsg m=new oMsg(2, RDMSG_RC_SET_PROJ);
        m.objs[0]=hSceneCanvas;
        m.objs[4]=new float[]{mVerticalFOVd,aspect,mNearClipPlane,mFarClipPlane};
        ppack.AppendMsg(m,mDad);
         return this;
    }	
	public PaintMsg RCSetOrtho(oHash hSceneCanvas,
			float width,float height,float zNear,float zFar)
    {
        oMsg m=new oMsg(2, RDMSG_RC_SET_PROJ);
        m.objs[0]=hSceneCanvas;
        // Unlike RCSetPerspective, these values go in slot 5 rather than slot 4.
        m.objs[5]=new float[]{width,height,zNear,zFar};
        ppack.AppendMsg(m,mDad);
         return this;
    }

	public PaintMsg PCSetState(oHash mPairHash, int index)
	{
		oMsg m=new oMsg(2, RDMSG_PC_DRAWSTATE);
        m.objs[0]=mPairHash;
        // The state index is boxed into slot 4 for the post canvas named by mPairHash.
        m.objs[4]=index;
		ppack.AppendMsg(m,mDad);
		return this;
	}	
     
	public PaintMsg PCSetCustomDraw(oHash mPairHash, oCustomDraw drawer)
	{
		oMsg m=new oMsg(2, RDMSG_PC_CUSTOMDRAW);
        m.objs[0]=mPairHash;
        m.objs[4]=drawer;
		ppack.AppendMsg(m,mDad);
		return this;
	}
	/**
	 * A data holder for post-process settings (shader name, source texture layer, destination
	 * handle, viewport and clear values); it queues no message itself.
	 */
	public static class PostProcessSetupDesc
	{
		public String shadername;//postcanvas property
		public oTexture.TxuLayer sourceTxu=new oTexture.TxuLayer();
		public oHash destTxu;//to frameset fbo
		public sRectR viewport;//destdrawport inside frameset's sourceport
		public sVec4 clearColor;
		public int clearflag=16384;
	};
	
}
