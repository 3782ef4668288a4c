/*
 * Turns scene and node requests into queued messages. Each mutating method fills an oMsg with a
 * message code and payload slots, then hands it to the shared PointerPack through AppendMsg along
 * with the owning SceneManager, so the change waits for that queue to be processed. Create calls
 * build the scene or node object at once and return a hash of its identity hash code, which later
 * calls use to name the target. The two Get methods instead read the node tree at once through
 * SceneManager.WhichNode. Node calls return this so they can be chained.
 */
package com.sc;

import android.graphics.Bitmap;

import com.sc.math.sRectA;
import com.sc.math.sVec3;
import com.sc.math.sVec4;
import com.sc.obj.oHash;
import com.sc.obj.oMsg;
import com.sc.obj.oNode;
import com.sc.obj.oNodeQuad;
import com.sc.obj.oScene;
import com.sc.obj.oUnis;

public class SceneMsg {
 /** 类:场景管理
     函数:创建,删除，创建结点,删除结点
     */
	PointerPack ppack;
	public SceneMsg(SceneManager sm)
	{
		mDad=sm;
		// mDad must be set first because ppack is read from it.
		ppack=mDad.ppack;
	}

	/**
	 * Scene codes sit below NODEMSG_START___, so scene and node codes never collide.
	 */
	public static final int SCENEMSG_CREATE_SCENE=1;
	public static final int SCENEMSG_DELETE_SCENE=2;
	public static final int SCENEMSG_CREATE_NODE=3;
	public static final int SCENEMSG_DELETE_NODE=4;
	public static final int SCENEMSG_PROP_SET=5;

	public static final int NODEMSG_START___=0x100;
	public static final int NODEMSG_MOVE=0x100+1;
	public static final int NODEMSG_DIFFUSE=0x100+2;
	public static final int NODEMSG_UNIFORM=0x100+3;
	public static final int NODEMSG_SHADER=0x100+4;
	public static final int NODEMSG_ADDSHAKER=0x100+5;
	public static final int NODEMSG_ADDCUSTOMDRAW=0x100+6;

	//=====quad node msg===
	public static final int NODEMSG_RESIZE=0x100+0x2c;
	public static final int NODEMSG_BINDTXU=0x100+0x2d;
	public static final int NODEMSG_MODIFYCURVE=0x100+0x2e;
	public static final int NODEMSG_TEXT=0x100+0x2f;

	//======curve node msg========
	public static final int NODEMSG_CURVE_UVPARAM=0x100+0x30;

    SceneManager mDad;
	public oHash SceneCreate(String Name)
	{

		oScene sc=new oScene();
		// Slot 0 carries the new scene and slot 1 its name; the returned hash comes from
		// sc.hashCode(), so the caller can address the scene before the message is handled.
		oMsg m=new oMsg(1,SCENEMSG_CREATE_SCENE);
		m.objs[0]=sc;
		m.objs[1]=Name;
		ppack.AppendMsg(m, mDad);

		return new oHash(sc.hashCode());
	}
    public int SceneDelete(String sceneName,oHash hash)
    {
    	oMsg m=new oMsg(1,SCENEMSG_DELETE_SCENE);
		m.objs[0]=sceneName;
		m.objs[1]=hash;
		ppack.AppendMsg(m, mDad);

    	return 0;
    }

    public int SceneSetProp(String sceneName,oHash hash,oScene.SceneProperties props)
    {
    	oMsg m=new oMsg(1,SCENEMSG_PROP_SET);
		m.objs[0]=sceneName;
		m.objs[1]=hash;
		// Properties go in slot 4, the same payload slot the node messages use, leaving slots 2
		// and 3 empty.
		m.objs[4]=props;

		ppack.AppendMsg(m, mDad);

    	return 0;
    }

	public oHash NodeCreate(oHash scHash,oHash dad,int sonIdx)
	{
		// The node is built now from sonIdx; the scene hash and parent hash travel with it in the
		// message.
		oNode nd=oNode.CreateSonFree(sonIdx);
		oMsg m=new oMsg(1,SCENEMSG_CREATE_NODE);
		m.objs[0]=scHash;
		m.objs[1]=dad;
		m.objs[2]=nd;
		ppack.AppendMsg(m, mDad);

		return new oHash(nd.hashCode());
	}

	public int NodeDelete(oHash hash)
    {
		oMsg m=new oMsg(1,SCENEMSG_DELETE_NODE);
		// Slot 0 holds 0 instead of a scene hash, so the node is named by slot 1 alone.
		m.objs[0]=0;
		m.objs[1]=hash;
		ppack.AppendMsg(m, mDad);

    	return 0;
    }
	public oHash GetNodeParent(oHash who)
	{
		// Looks the node up at once rather than queueing; gives null when no node matches or the
		// node has no parent.
		oNode nd=mDad.WhichNode(who);
		if(nd==null)return null;

		nd=nd.GetDad();
		if(nd!=null)return new oHash(nd.hashCode());
		return null;
	}
	public boolean GetNodePosWorld(oHash who,sVec3 pos,sVec3 x,sVec3 y)
	{
		// Returns false when the node was found and its outputs filled, and true only when no node
		// matches.
		oNode nd=mDad.WhichNode(who);
		if(nd!=null)
		{
			// mtxInherit.m is read in groups of three: elements 0–2 fill pos, 3–5 fill x and 6–8
			// fill y, and each output is written only when it is not null.
			float[] m=nd.mtxInherit.m;
			
			if(pos!=null)
				pos.Set(m[0], m[1], m[2]);
			
			if(x!=null)
				x.Set(m[3], m[4], m[5]);

			if(y!=null)
				y.Set(m[6], m[7], m[8]);
		}
		else return true;
		
		return false;
	}
	public SceneMsg NodeMove(oHash who,sVec3 trans,sVec3 scale,sVec3 degs)
	{
		oMsg m=new oMsg(1,NODEMSG_MOVE);

		m.objs[0]=0;
		m.objs[1]=who;

		m.objs[4]=trans;
		m.objs[5]=scale;
		m.objs[6]=degs;

		ppack.AppendMsg(m, mDad);

		return this;
	}
	public SceneMsg NodeDiffuse(oHash who,sVec4 color)
	{
		oMsg m=new oMsg(1,NODEMSG_DIFFUSE);

		m.objs[1]=who;
		m.objs[2]=color;

		ppack.AppendMsg(m, mDad);

		return this;
	}
	public SceneMsg NodeSetShader(oHash who,String str,oHash hash)
	{
		oMsg m=new oMsg(1,NODEMSG_SHADER);

		m.objs[1]=who;
		m.objs[2]=str;
		m.objs[3]=hash;

		ppack.AppendMsg(m, mDad);

		return this;
	}
	public SceneMsg NodeSetUniform(oHash who,oUnis unis)
	{
		oMsg m=new oMsg(1,NODEMSG_UNIFORM);

		m.objs[1]=who;
		m.objs[4]=unis;

		ppack.AppendMsg(m, mDad);

		return this;
	}
	public SceneMsg QNodeBindTexture(oHash who,String texSlotName,oHash resHash,int texid,boolean updateExists)
	{
		oMsg m=new oMsg(1,NODEMSG_BINDTXU);

		m.objs[1]=who;
		m.objs[2]=texSlotName;
		// A null resource hash is replaced with a new empty oHash, so slot 3 is never null.
		if(resHash==null)resHash=new oHash();
		m.objs[3]=resHash;
		m.objs[4]=texid;
		m.objs[5]=updateExists;

		ppack.AppendMsg(m, mDad);

		return this;
	}
	public SceneMsg QNodeText(oHash who,oNodeQuad.QuadTextDesc desc)
	{
		oMsg m=new oMsg(1,NODEMSG_TEXT);

		m.objs[1]=who;
		m.objs[4]=desc;
		// The bitmap is taken from desc now and sent in bmps[0] beside the descriptor.
		Bitmap b=desc.GetBmp();
		m.bmps[0]=b;
		ppack.AppendMsg(m, mDad);

		return this;
	}
	
	public SceneMsg QNodeResize(oHash who,sRectA uvc)
	{
		oMsg m=new oMsg(1,NODEMSG_RESIZE);

		m.objs[1]=who;
		m.objs[4]=uvc;
		ppack.AppendMsg(m, mDad);

		return this;
	}

	public SceneMsg CvNodeParamUV(oHash who,float[] uvc)
	{
		oMsg m=new oMsg(1,NODEMSG_CURVE_UVPARAM);

		m.objs[1]=who;
		m.objs[4]=uvc;
		ppack.AppendMsg(m, mDad);

		return this;
	}
	
	public SceneMsg CvNodeCurve(oHash who,int ctrlId,Float dt,float[] curv)
	{
		oMsg m=new oMsg(1,NODEMSG_MODIFYCURVE);

		m.objs[1]=who;
		// ctrlId, the curve data and dt fill slots 4 to 6; dt is a boxed Float and may be null.
		m.objs[4]=ctrlId;
		m.objs[5]=curv;
		m.objs[6]=dt;

		ppack.AppendMsg(m, mDad);

		return this;
	}
}
