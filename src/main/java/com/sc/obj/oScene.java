/*
 * Keeps a scene's node registry, keyed by identity hash, and a root node created with the scene;
 * updates walk the tree from the root while holding the registry lock.
 */
package com.sc.obj;

import android.util.SparseArray;

import com.sc.PointerPack;

public class oScene {
	public String name = "";
	
	oNode mRoot ;
	SparseArray<oNode> mNodes = new SparseArray<oNode>() ;
	public PointerPack ppack ;
	public static class SceneProperties{
		public boolean FlipY = true ;
		public SceneProperties clone()
		{
			SceneProperties sp = new SceneProperties();
			sp.FlipY = FlipY ;
			return sp;
		}
	};
	SceneProperties props = new SceneProperties();
	public oScene()
	{
		mRoot = new oNode(null) ;
		mNodes.put( mRoot.hashCode() , mRoot) ;
		mRoot.ptScene = this ;
	}

	public oNode FindNode( oHash hNode )
	{
		return mNodes.get(hNode.id);
	}
	
	public void SetProp(SceneProperties sp )
	{
		// Stores a copy, so later changes to sp have no effect.
		props = sp.clone();
	}
	
	public boolean AddNode( oNode ND )
	{
		/* 这里不用初始化位置 */
		synchronized (mNodes) {
			mNodes.put( ND.hashCode() , ND );
		}
		ND.ptScene = this ;
		return false ;
	}
	
	/**
	 * Returns true when the node is absent or has no parent (the root); removal only deletes the
	 * registry entry.
	 */
	public boolean RemoveNode( oHash HS )
	{
		synchronized (mNodes) {
		oNode node = mNodes.get(HS.id);
		if( node == null )return true ;
		if( node.mDadNode == null )return true ;
		mNodes.remove( node.hashCode() );
		return false ;
		}
	}
	public oNode GetRoot(){
		return mRoot ;
	}
	
	/* 针对oNode */
	public void Update( float dtInS )
	{
		synchronized (mNodes) {
			mRoot.UpdateTree( 0 , dtInS );
		}
	}

	public void KillMe()
	{
		
	}
}
