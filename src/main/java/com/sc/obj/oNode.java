/*
 * Builds a scene tree in which each node keeps its own scale, rotation and translation values and
 * its own colour, and derives inherited versions from its parent. Setters only store values and
 * mark dirty bits. UpdateTree then runs from the root down: it advances attached shakers and
 * rebuilds the matrix and colour when this node's or an ancestor's bit is set. It also removes
 * children marked to die and recurses into the rest. DrawTree walks the same children for drawing,
 * DealMessage applies move, colour and uniform messages, and nodes are registered with the owning
 * scene when attached and removed from it when killed.
 */
package com.sc.obj;

import com.sc.PointerPack;
import com.sc.SceneMsg;
import com.sc.math.sMtx4;
import com.sc.math.sVec2;
import com.sc.math.sVec3;
import com.sc.math.sVec4;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class 	oNode 
{
	/**
	 * Active shakers, created lazily by AddShaker; each is advanced in UpdateTree and dropped once
	 * AddTime reports it finished.
	 */
	List<oShaker.cShakeBinder>		lShaker; 	
	List<oNode>		lSon;
	int				mNodeType = NODETYPE_BASE;
	protected oNode mDadNode;
	public oScene			ptScene;
    public oUniformPack	upack;
	String			nodename = "";
	
	/**
	 * Nine values: scale in 0 to 2, rotation in 3 to 5, translation in 6 to 8; the default is unit
	 * scale with no rotation or offset.
	 */
	public float[]	fSRT = {1,1,1,0,0,0,0,0,0};
	public sMtx4	mtxSelf = sMtx4.NewIdentity();
	public sMtx4	mtxInherit = sMtx4.NewIdentity();
	
    public sVec4	diffuseMe = new sVec4(1,1,1,1);
    public sVec4	diffuseInherit = new sVec4(1,1,1,1);
    
	boolean			will_die = false;
	int				blend_method = 0; 
	
	public static final int NODECHANGEFLAG_SRT = 1;
	public static final int NODECHANGEFLAG_DIF = 2;
    /**
     * Both bits start set so the first UpdateTree computes the matrix and colour.
     */
    int changedFlag = NODECHANGEFLAG_SRT | NODECHANGEFLAG_DIF;

    public static class CollisionBox
    {
    	public sVec3 minb = new sVec3(0);
    	public sVec3 maxb = new sVec3(0);
    	public boolean PointInMe(float x, float y)
    	{
    		return false;
    	}
    	public boolean PointInMe(float x, float y, float z)
    	{
    		return false;
    	}
    }	//collisionboxs
    
    public oNode() { }
	public oNode(oNode dad)
	{
		mDadNode = dad;
	}
	
	public oNode 	GetDad()
	{
		return mDadNode;
	}

	public void 		ChangedPos()
	{
		changedFlag |= NODECHANGEFLAG_SRT;
	}
	

	public int			UpdateTree(int filter, float dt)
	{
		if (lShaker != null)
		{
			// Walking backward lets finished shakers be removed without skipping the next one.
			for(int i = lShaker.size()-1; i >= 0; i--)
			{
				if (lShaker.get(i).AddTime(dt, this)) { lShaker.remove(i); }
			}
		}
		int resturn = 0;
		// Dirty bits from ancestors are merged with this node's own, so a moved parent forces
		// every descendant to rebuild; for example a parent with bit 1 set passes filter 1 to a
		// clean child, which still rebuilds its matrix.
		int new_filter = filter | changedFlag;
		if ( (new_filter & NODECHANGEFLAG_SRT) != 0 )
		{
			sMtx4.BuildSRT(mtxSelf, fSRT, 0);
			// A node without a parent rebuilds mtxSelf but leaves mtxInherit and the returned SRT
			// bit untouched. Children read mDadNode.mtxInherit, which is why this node is updated
			// before its children.
			if (mDadNode != null)
			{
				sMtx4.Multiply(mtxInherit, mtxSelf, mDadNode.mtxInherit);
				resturn |= NODECHANGEFLAG_SRT;
			}
		}
		if ( (new_filter & NODECHANGEFLAG_DIF) != 0 )
		{
			if (mDadNode != null)
			{
				sVec4.Modulate(diffuseInherit, diffuseMe, mDadNode.diffuseInherit);
			} else
			{
				// The root copies its colour rather than sharing it, so later SetAlpha calls on
				// diffuseMe do not reach diffuseInherit until the next update.
				diffuseInherit = diffuseMe.clone();
			}
			resturn |=	NODECHANGEFLAG_DIF;
		}
		if (lSon != null)
		{
	        for (int ix=lSon.size()-1;ix >= 0;ix--)
	        {
	            oNode o = lSon.get(ix);
                // Children flagged will_die are unlinked and killed here, during the update,
                // instead of being updated; the backward walk keeps removal from skipping a
                // sibling.
                if (o.will_die)
                {
                    lSon.remove(ix);
                    o.KillMe();
                } 	else
                {
                    o.UpdateTree(new_filter, dt);
                }
	        }
		}
		// Cleared only after the children have received new_filter.
		changedFlag &= ~(NODECHANGEFLAG_SRT | NODECHANGEFLAG_DIF);
		return resturn;
	}
	
	/**
	 * Searches from the end, so with duplicate names the most recently added binder is the one
	 * applied with applyAtEnd and removed; returns false when none matches.
	 */
	public boolean 	DelShaker(String name, int applyAtEnd)
	{
		if (lShaker == null)  return false;
		for(int i = lShaker.size()-1;i >= 0; i--)
		{
			oShaker.cShakeBinder bb = lShaker.get(i);
			if (Objects.equals(bb.target.name, name))
			{
				bb.ApplyNow(this, applyAtEnd);
				lShaker.remove(i);
				return true;
			}
		}
		return false;
	}
	
	public boolean		AddShaker(oShaker m)
	{
		if (m == null)  return false;
		if (lShaker == null) lShaker = new ArrayList<oShaker.cShakeBinder>(4);
		// Adding a shaker with an existing name first applies and removes the old one, so at most
		// one binder per name is added through here.
		DelShaker(m.name, 1);
		oShaker.cShakeBinder bb = new oShaker.cShakeBinder(m);
		lShaker.add(bb);
		return true;
	}
	
	public int 		MyType() { return mNodeType; }
	
	/**
	 * Requires ptScene to be set on this node, since the new child is registered with that scene
	 * before being linked.
	 */
	public oNode 		CreateSon(int ntype)
	{
		oNode p = CreateSonFree(ntype);
        ptScene.AddNode(p);
        p.mDadNode = this;
        if (lSon == null)
        {
            lSon = new LinkedList<oNode>();
        }
        lSon.add(p);
        return p;
    }

	/**
	 * Builds an unattached node of the matching subclass; any unknown type yields a plain oNode.
	 */
	public static oNode 	CreateSonFree(int ntype)
	{
        oNode p;
        switch(ntype)
        {
        case NODETYPE_MESH:
        	p = new oNodeMesh();
        	break;
		case NODETYPE_QUAD:
            p = new oNodeQuad();
            break;
		case NODETYPE_CURVE:
            p = new oNodeCurve();
            break;
		default:
            p = new oNode();
        }
        return p;
    }
	
    /**
     * Returns true without changing anything when p is already a child, and false after
     * registering and linking it.
     */
    public boolean 	AddSon(oNode p)
    {
        if (lSon == null)
        {
            lSon = new LinkedList<oNode>();
        }
        if (lSon.contains(p)) return true;
        ptScene.AddNode(p);
        p.mDadNode = this;
        lSon.add(p);
        return false;
    }

    boolean 		DeleteSon(oNode p)
    {
    	if (lSon != null)
    	{
            int i = lSon.indexOf(p);
            if (i >= 0)
            {
                ptScene.RemoveNode(new oHash(p));
                p.KillMe();
                lSon.remove(i);
                return true;
            }
    	}
        return false;
    }
    
    public  oNode		SetAlpha(float a)
    {
    	changedFlag |= NODECHANGEFLAG_DIF;
    	diffuseMe.v[3] = a;
    	return this;
    }
    
    public  oNode		SetDiffuse(sVec4 col)
    {
    	diffuseMe = col.clone();
    	changedFlag |= NODECHANGEFLAG_DIF;
    	return this;
    }
    
	public  oNode 		SetSRT(float[] fsrt, int off)
	{
		System.arraycopy(fsrt, off, fSRT, 0, 9);
		ChangedPos();
		return this;
	}
	
	public  oNode 		SetTrans(sVec3 v3)
	{
		fSRT[6] = v3.v[0];
		fSRT[7] = v3.v[1];
		fSRT[8] = v3.v[2];
		ChangedPos();
		return this;
	}
	
	public  oNode 		SetScale(float s)
	{
		fSRT[0] = fSRT[1] = fSRT[2] = s;
		ChangedPos();
		return this;
	}
	
	public  oNode 		SetScale(sVec3 s3)
	{
		fSRT[0] = s3.v[0];
		fSRT[1] = s3.v[1];
		fSRT[2] = s3.v[2];
		ChangedPos();
		return this;
	}
	
	public  void 		SetRotateZ(float ang)
	{
		fSRT[5] = ang;
		fSRT[4] = fSRT[3] = 0f;
		ChangedPos();
	}
	
	public  oNode 		SetRotate(sVec3 r3)
	{
		fSRT[3] = r3.v[0];
		fSRT[4] = r3.v[1];
		fSRT[5] = r3.v[2];
		ChangedPos();
		return this;
	}
	
	public  oNode 		SetBlend(int method)
	{
		blend_method = method;
		return this;
	}
	
	public static final int NODETYPE_BASE = 0;
	public static final int NODETYPE_CURVE = 1;
	public static final int NODETYPE_QUAD = 2;
	public static final int NODETYPE_MESH = 3;
	static final float ffNodeInvisble = 0.025f;
	
	protected void 		DrawTree(oSceneCanvas pCanvas, PointerPack sta)
	{
		// A nearly transparent node, alpha below 0.025, hides its whole subtree because its
		// children are not drawn either; the test uses this node's own alpha, not the inherited
		// one.
		if (diffuseMe.v[3] < ffNodeInvisble)
			return;
		if (lSon != null)
		{
			for(oNode p: lSon)
			{
				p.DrawTree(pCanvas,sta);
			}
		}
	}
	
	// Returns true when the message was not handled here.
	public boolean		DealMessage(oMsg m, PointerPack sta)
	{
		switch(m.msgid)
		{
		case SceneMsg.NODEMSG_MOVE:
		{
				// Slots 4 to 6 carry position, scale and rotation; a null slot leaves that part of
				// fSRT as it was.
				sVec3 pos = (sVec3) m.objs[4];
				sVec3 scale = (sVec3) m.objs[5];
				sVec3 rotation = (sVec3) m.objs[6];
				if (pos != null) System.arraycopy(pos.v, 0, fSRT, 6, 3);
				if (scale != null) System.arraycopy(scale.v, 0, fSRT, 0, 3);
				if (rotation != null) System.arraycopy(rotation.v, 0, fSRT, 3, 3);
				ChangedPos();
				break;
		}
		case SceneMsg.NODEMSG_DIFFUSE:
			// Stores the message's vector itself, unlike SetDiffuse which clones, so later changes
			// to that vector reach this node.
			diffuseMe = (sVec4) m.objs[2];
			changedFlag |= NODECHANGEFLAG_DIF;
			break;
		case SceneMsg.NODEMSG_UNIFORM:
			if (upack == null) upack = new oUniformPack();
			upack.Insert((oUnis)m.objs[4]);
			break;
		case SceneMsg.NODEMSG_ADDCUSTOMDRAW:
			return false;
		default:
			return true;
		}
		return false;	
	}

	/**
	 * Removes this node from the scene, then recurses into its children.
	 */
	void 		KillMe()
	{
		// The scene entry is keyed by this node's hashCode.
		ptScene.mNodes.delete(hashCode());
		if (lSon != null)
		{
			for(oNode p: lSon)
			{
				p.KillMe();
			}
		}
	}
	
	boolean 	PointInMe(sVec2 v2)
	{
		return false;
	}
}
