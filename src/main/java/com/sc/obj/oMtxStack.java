/*
 * Keeps a stack of world matrices for drawing, together with separate view and projection
 * matrices. Callers push to save the current top, change the top in place with translate, rotate,
 * scale or combined scale-rotate-translate calls, and pop to return to the saved matrix. Each
 * changing method returns the stack so calls can be chained. None of the methods shown leave the
 * world list empty. The combined and rotation methods share one scratch array, so each of those
 * calls overwrites its contents.
 */
package com.sc.obj;

import android.opengl.Matrix;

import com.sc.math.sMtx4;
import com.sc.math.sRectR;
import com.sc.math.sVec3;
import com.sc.util.GLFunc;

import java.util.ArrayList;
import java.util.List;

public class oMtxStack
{
	/**
	 * World matrices, bottom first; the last entry is the current top that every transform method
	 * changes.
	 */
	List<sMtx4>		lworld = new ArrayList<>(12);
	/**
	 * Scratch space: slots 16 to 24 receive the nine scale, rotation and translation values, and
	 * slots 0 to 15 hold the matrix that GLFunc then combines into the top.
	 */
	float[]			tmp1 = new float[16*2];
	
	public sMtx4		mView;
	public sMtx4 		mProj;
	/**
	 * Depth limit checked by Push.
	 */
	static final int 	MAX_WORLD = 64;
	
	public oMtxStack()
	{
		lworld.add(sMtx4.NewIdentity());
		mView = sMtx4.NewIdentity();
		mProj = sMtx4.NewIdentity();
	}
	
	public sMtx4 Top()
	{
		return lworld.get(lworld.size()-1);
	}
	
	public oMtxStack Identity()
	{
		Top().SetIdentity();
		return this;
	}
	
	/**
	 * Overwrites the top with the entry beneath it, discarding changes made since the last Push;
	 * for example [A, B] becomes [A, A]. With a single entry there is nothing beneath, so the top
	 * is reset to identity; an empty list gets one identity entry.
	 */
	public oMtxStack CopyLast()
	{
		int n = lworld.size();
		switch(n)
		{
		case 0:
			lworld.add(sMtx4.NewIdentity());
			return this;
		case 1:
			lworld.get(n-1).SetIdentity();
			return this;
		default:
			break;
		}
		sMtx4 mtx0 = lworld.get(n-2);
		sMtx4 mtx1 = lworld.get(n-1);
		System.arraycopy(mtx0.m, 0, mtx1.m, 0, mtx1.m.length);
		return this;
	}

	/**
	 * Duplicates the top so later changes can be undone by Pop. The new entry is added before the
	 * size check, so the exception fires when the 65th entry is pushed, and that entry stays on
	 * the list.
	 */
	public oMtxStack Push()
	{
		sMtx4 mtx = Top().clone();
		lworld.add(mtx);
		if (lworld.size() > MAX_WORLD)
		{
			throw new RuntimeException("stack overflow");
		}
		return this;
	}
	
	public oMtxStack Pop()
	{
		// Popping the last remaining entry does not empty the stack; it resets it to a single
		// fresh identity matrix, so Top stays valid.
		if (lworld.size() < 2)
		{
			lworld.clear();
			lworld.add(sMtx4.NewIdentity());
		} else
		{
			lworld.remove(lworld.size()-1);
		}
		return this;
	}
	
	public oMtxStack ClearStack()
	{
		lworld.clear();
		lworld.add(sMtx4.NewIdentity());
		return this;
	}
	
	/**
	 * Two-dimensional form: z scale is 1, only the third rotation component carries ang, and
	 * translation z is 0, filling the same nine slots as the three-dimensional overload.
	 */
	public oMtxStack SetSRT(float sx, float sy, float ang, float dx, float dy)
	{
		tmp1[16] = sx;
		tmp1[17] = sy;
		tmp1[18] = 1.0f;
		tmp1[19] = tmp1[20] = 0.0f;
		tmp1[21] = ang;
		tmp1[22] = dx;
		tmp1[23] = dy;
		tmp1[24] = 0.0f;
		GLFunc.MatrixOperate2(2,tmp1,0,tmp1,16);
		sMtx4 mtx = Top();
		GLFunc.MatrixOperate3(0,mtx.m,0,tmp1,0,mtx.m,0);
		return this;
	}
	
	/**
	 * Reads nine consecutive values from v starting at off, in scale, rotation, translation order,
	 * so v needs at least off + 9 elements.
	 */
	public oMtxStack SetSRT(float[] v, int off)
	{
		
		tmp1[16] = v[off++];
		tmp1[17] = v[off++];
		tmp1[18] = v[off++];
		tmp1[19] = v[off++];
		tmp1[20] = v[off++];
		tmp1[21] = v[off++];
		tmp1[22] = v[off++];
		tmp1[23] = v[off++];
		tmp1[24] = v[off++];
		GLFunc.MatrixOperate2(2,tmp1,0,tmp1,16);
		sMtx4 mtx = Top();
		GLFunc.MatrixOperate3(0,mtx.m,0,tmp1,0,mtx.m,0);
		return this;
	}
	
	public oMtxStack SetSRT(sVec3 scale, sVec3 rotate, sVec3 trans)
	{
		// A null vector contributes its neutral values: scale 1, rotation 0 or translation 0.
		if (scale != null)
		{
			tmp1[16] = scale.v[0];
			tmp1[17] = scale.v[1];
			tmp1[18] = scale.v[2];
		} else
		{
			tmp1[18] = tmp1[17] = tmp1[16] = 1.0f;
		}
		if (rotate != null)
		{
			tmp1[19] = rotate.v[0];
			tmp1[20] = rotate.v[1];
			tmp1[21] = rotate.v[2];
		} else
		{
			tmp1[21] = tmp1[20] = tmp1[19] = 0.0f;
		}
		if (trans != null)
		{
			tmp1[22] = trans.v[0];
			tmp1[23] = trans.v[1];
			tmp1[24] = trans.v[2];
		} else
		{
			tmp1[24] =  tmp1[23] =  tmp1[22] = 0.0f;
		}
		GLFunc.MatrixOperate2(2,tmp1,0,tmp1,16);
		sMtx4 mtx = Top();
		GLFunc.MatrixOperate3(0,mtx.m,0,tmp1,0,mtx.m,0);
		return this;
	}
	
	public oMtxStack SetSRT(float sx, float sy, float sz, float rotx, float roty, float rotz, float dx, float dy, float dz)
	{
		tmp1[16] = sx;
		tmp1[17] = sy;
		tmp1[18] = sz;
		tmp1[19] = rotx;
		tmp1[20] = roty;
		tmp1[21] = rotz;
		tmp1[22] = dx;
		tmp1[23] = dy;
		tmp1[24] = dz;
		GLFunc.MatrixOperate2(2,tmp1,0,tmp1,16);
		sMtx4 mtx = Top();
		GLFunc.MatrixOperate3(0,mtx.m,0,tmp1,0,mtx.m,0);
		return this;
	}
	
	public oMtxStack SetTrans(float dx, float dy)
	{
		// Android's translateM changes the matrix in place, multiplying the translation onto the
		// right of the current top.
		Matrix.translateM(Top().m,0,dx,dy,0.0f);
		return this;
	}
	
	public oMtxStack SetTrans(float dx, float dy, float dz)
	{
		Matrix.translateM(Top().m,0,dx,dy,dz);
		return this;
	}
	
	public oMtxStack SetRotate(float ang)
	{
		sMtx4 mtx = Top();
		// Only the third rotation slot carries ang; the first two are zeroed so stale values from
		// an earlier call are not reused.
		tmp1[17] = tmp1[16] = 0;
		tmp1[18] = ang;
		GLFunc.MatrixOperate2(7,tmp1,0,tmp1,16);
		GLFunc.MatrixOperate3(0,mtx.m,0,tmp1,0,mtx.m,0);
		return this;
	}
	
	public oMtxStack SetRotate(float rotx, float roty, float rotz)
	{
		sMtx4 mtx = Top();
		tmp1[16] = rotx;
		tmp1[17] = roty;
		tmp1[18] = rotz;
		GLFunc.MatrixOperate2(7,tmp1,0,tmp1,16);
		GLFunc.MatrixOperate3(0,mtx.m,0,tmp1,0,mtx.m,0);
		return this;
	}
	
	public oMtxStack SetScale(float scale)
	{
		return SetScale(scale,scale,scale);
	}
	
	public oMtxStack SetScale(float sx, float sy)
	{
		return SetScale(sx,sy,1.0f);
	}
	
	public oMtxStack SetScale(float sx, float sy, float sz)
	{
		// Android's scaleM also works in place on the current top, so the scale applies before any
		// transform already on it.
		Matrix.scaleM(Top().m,0,sx,sy,sz);
		return this;
	}
	
	public oMtxStack 	Set2DVPMode(sRectR viewport, int w, int h)
	{
		// Writes both mView and mProj from the viewport and the surface width and height; the
		// world stack is left untouched.
		sMtx4.VP2D(mView.m, 0, mProj.m, 0, viewport, w, h);
		return this;
	}
	
	public oMtxStack 	Set3DVPMode(sRectR viewport, float mnear, float mfar, int w, int h)
	{
		sMtx4.VP3D(mView.m, 0, mProj.m, 0, viewport, mnear, mfar, w, h);
		return this;
	}
}
