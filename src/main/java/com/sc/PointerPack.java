/*
 * Holds the shared context, the three managers with their message front ends, and the queue
 * through which requests reach those managers. InitCaps must run first on a thread with a current
 * GL context, since it issues GLES20 calls. Any thread may append to the concurrent queue;
 * DealMessage drains it in arrival order and calls the handler recorded on each message.
 */
package com.sc;

import android.content.Context;
import android.opengl.GLES20;

import com.sc.obj.oMsg;
import com.sc.obj.oTexture;
import com.sc.util.GLFunc;
import com.sc.util.utDict;
import com.sc.util.utGL;
import com.sc.util.utMail;
import com.sc.util.utQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PointerPack
{
	
	public static interface iMngPlug
	{
		int DealMsg(oMsg mx);
		int Init();
		int Exit();	
	};
	

	public Context mContext;
	
	public PaintManager mPaintMng;
	public ResManager mResMng;
	public SceneManager mSceneMng;

	public List<oTexture> TexStack=new ArrayList<oTexture>();

	public utMail mailbox;
	public static utDict dict=new utDict();
	
	protected PaintMsg MsgPainter;
	protected ResMsg MsgRes;
	protected SceneMsg MsgScene;
	
	public PointerPack(Context txt)
	{
		mContext=txt;
	}

	public void InitCaps(Context ctx)
	{
		 utQuery.Check();
		mContext=ctx;
	 
		mPaintMng=new PaintManager(this);
		mResMng=new ResManager(this);
		mSceneMng=new SceneManager(this);
		// Must come before the wrappers are built, because the PaintMsg constructor reads its
		// manager's ppack.
		mPaintMng.ppack=mResMng.ppack=mSceneMng.ppack=this;
		MsgPainter=new PaintMsg(mPaintMng);
		MsgRes=new ResMsg(mResMng);
		MsgScene=new SceneMsg(mSceneMng);
		GLFunc.SetParam("Coordinate",new float[]{1});
        GLFunc.SetParam("EulerSequence",new float[]{0});
        GLFunc.SetParam("FovReferenceH",new float[]{1});
		utGL.SetBlend(0);
		 GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		 GLES20.glDisable(GLES20.GL_CULL_FACE);
		 GLES20.glDisable(GLES20.GL_DITHER);
	}
	
	
	
	ConcurrentLinkedQueue<oMsg> clMsg=new ConcurrentLinkedQueue<oMsg>();
	
	public void AppendMsg(oMsg o,iMngPlug addr)
	{
		// Storing the handler on the message lets one queue serve all three managers.
		o.plug=addr;
		clMsg.offer(o);
	}
	public PaintMsg SendPaintMsg()
	{
		return MsgPainter;
	}
	public ResMsg SendResMsg()
	{
		return MsgRes;
	}
	public SceneMsg SendSceneMsg()
	{
		return MsgScene;
	}
	public void DropMessage()
	{
		while(!clMsg.isEmpty())
		{
			oMsg msg=clMsg.poll();
			msg._delete();
		}
	}
	public void DealMessage()
	{
	   oMsg msg;
	    // Messages appended while draining are handled in the same call, because the loop runs
	    // until the queue is empty.
	    while(!clMsg.isEmpty())
	    {
	    	msg=clMsg.poll();
	        msg.plug.DealMsg(msg);
	    }
	}

    
}
