/*
 * Mesh scene node that keeps the base behaviour for updating and killing, repeats the transparency
 * check before drawing children, and always returns false from DealMessage.
 */
package com.sc.obj;

import com.sc.PointerPack;

public class 	oNodeMesh extends oNode
{
	public oNodeMesh(oNode dad) { super(dad); mNodeType = NODETYPE_MESH; }
	public oNodeMesh() { mNodeType = NODETYPE_MESH; }
	
	@Override
	protected void 		DrawTree(oSceneCanvas pCanvas, PointerPack sta)
	{
		if (diffuseMe.v[3] < ffNodeInvisble)
			return;
		super.DrawTree(pCanvas,sta);
	}
	
	@Override
	public boolean		DealMessage(oMsg m, PointerPack sta)
	{
		// Messages the base node leaves unhandled are ignored here.
		super.DealMessage(m,sta);
		return false;
	}
	
	@Override
	void 		KillMe()
	{
		super.KillMe();
	}

	@Override
	public int			UpdateTree(int filter, float dt)
	{
		return super.UpdateTree(filter, dt);
	}

}
