/*
 * Draws a textured line as a scene node through GLFunc curve commands. Its uniform pack is filled
 * with defaults at construction and refreshed with the world matrix and colour whenever UpdateTree
 * reports a change. The pack is then handed to the shader at draw time. The native curve is
 * created lazily on the first vertex update and released when the node is killed.
 */
package com.sc.obj;

import com.sc.PointerPack;
import com.sc.SceneMsg;
import com.sc.util.GLFunc;
import com.sc.util.utGL;

public class 		oNodeCurve extends oNode
{
	public static final String DOTTXUNAME = "ldot.png";
	static final String UVC = "uUVC";
	static final String UCOLOR = "uColors";
	static final float[] fuv =  {0,0,0.5f,0,  0.5f,0,  1,0,
	                               0,0.5f,0.5f,0.5f,  0.5f,0.5f,  1,0.5f,
	                               0,0.5f,0.5f,0.5f,  0.5f,0.5f,  1,0.5f,
	                                     0,1,       0.5f,1,       0.5f,1,     1,1};
	
	oShader		mShader;
	oTexture.TxuLayer		tlayer = new oTexture.TxuLayer();
	
	
	/**
	 * Shared counter for curve ids; ids start at 1, so 0 marks a curve not yet created.
	 */
	static int stCurveID;
	
	NTCurve		mCurve = new NTCurve();

	
	public oNodeCurve(oNode dad) { super(dad); _init(); }
	public oNodeCurve() { _init(); }
	
	void _init()
	{
		mNodeType = NODETYPE_CURVE;
		upack = new oUniformPack();
		// Default line width of 2, replaced by ModifyCurve(float).
		upack.Get("uvLineW", true).SetFloat(0, new float[]{2,0,0,0});
		upack.Get(oShader.UI_TXUNAME[0], true).SetInt(0);
		upack.Get(UVC, true).SetFloat(0, fuv);
		upack.Get(UCOLOR, true).SetFloat(0, new float[]{1,1,1,1,0,0,1,1,0,1,0,1,1,0,0,1});
	}
	
	@Override
	protected void 		DrawTree(oSceneCanvas pCanvas, PointerPack sta)
	{
		if (diffuseMe.v[3] < ffNodeInvisble)
			return;
		if (mShader == null) 
		{
			// Looked up on each draw until found; without it the node draws nothing of its own but
			// still draws its children.
			mShader = sta.mResMng.FindShader("lineb", null);
		}
		
		if (mShader != null)
		{
			mShader.UseMe();
			if (tlayer.txus[0] == null) tlayer.txus[0] = new oHash(sta.mResMng.FindTxuHash(DOTTXUNAME));
			sta.mResMng.BindTxuLayers(tlayer);
			mShader.SetUniformPack(upack, pCanvas.upublic);
			utGL.SetBlend(1);
			mCurve.Draw();
		}
		super.DrawTree(pCanvas,sta);
	}
	
	public void ModifyCurve(float vw)
    {
    	// Non-positive widths are ignored, keeping the previous width.
    	if (vw > 0) upack.Get("uvLineW", true).SetFloat(0, new float[]{vw, 0,0,0});
    }
    
    public void ModifyCurve(int mode, float[] bufs)
    {
    	// The curve is created on first use, so vertex data can be sent without a separate setup
    	// call.
    	if (!mCurve.IsReady()) mCurve.CreateCurve();
    	if (bufs != null)  mCurve.Modify(mode,0,bufs);
    }
	
	@Override
	public boolean		DealMessage(oMsg m, PointerPack sta)
	{
		 // Curve changes are handled only when the base class leaves the message unhandled; slot 4
		 // must be a non-null Integer because it is unboxed.
		 if ( super.DealMessage(m,sta) && m.msgid == SceneMsg.NODEMSG_MODIFYCURVE )
		 {
			 int ix = (Integer)m.objs[4];
			 float[] bufs = (float[])m.objs[5];
			 Float vw = (Float)m.objs[6];
			 if (vw != null)  ModifyCurve(vw);
			 if (bufs != null)  ModifyCurve(ix,bufs);
		 }
		 return false;
	}
	
	@Override
	public int			UpdateTree(int filter, float dt)
	{
		int res = super.UpdateTree(filter, dt);
		// For a parentless curve the base never returns the SRT bit, so the matrix uniform is not
		// refreshed here.
		if ( (res & oNode.NODECHANGEFLAG_SRT) != 0 ) 
			 upack.Get(oShader.UM_WVPNAME[0], true).SetFloat(0,mtxInherit.m);
		 if ( (res & oNode.NODECHANGEFLAG_DIF) != 0 )
			 upack.Get("uvDiffuse", true).SetFloat(0,diffuseInherit);
		return res;
	}
	
	@Override
	void 		KillMe()
	{
		mCurve.KillMe();
		super.KillMe();
	}

	public class 		NTCurve
	{
		int	CurveID;
		
		public NTCurve()
		{
			CurveID = 0;
		}
		
		public boolean 	IsReady()
		{
			return CurveID != 0;
		}
		
		public void 	CreateCurve()
		{
			if (CurveID != 0) return;
			CurveID = (++stCurveID);
			GLFunc.CurveCmd(CurveID, 0);
		}
		
		/**
		 * After this, IsReady is false and the next ModifyCurve creates a new id.
		 */
		public void 	KillMe()
		{
			GLFunc.CurveCmd(CurveID, 1);
			CurveID = 0;
		}
		
		public void 	Draw()
	    {
	    	GLFunc.CurveCmd(CurveID, 2);
	    }
		
		public void 	Modify(int ix, int istart, float[] pVtxBufs)
	    {
	    	GLFunc.CurveModify(CurveID, ix, istart, pVtxBufs);
	    }
	}
}
