/*
 * Builds resource requests as oMsg objects and hands them to the ResManager through
 * PointerPack.AppendMsg; its DealMsg carries them out. Each request puts its arguments in fixed
 * objs slots (0, 1, 4, 5), which must match what DealMsg reads. Loaders return the oHash the
 * handler writes the texture hash into, so its id is meaningful only once the message has run.
 * GetTxuInfo instead reads the maps directly under their locks.
 */
package com.sc;

import android.graphics.Bitmap;

import com.sc.math.sSizeI;
import com.sc.obj.oHash;
import com.sc.obj.oMsg;
import com.sc.obj.oTexture;
import com.sc.obj.oTxuFrag;

public class ResMsg
{public static final int RESMSG_LOAD_ASSET=1,
			RESMSG_LOAD_BITMAP=2,
			RESMSG_DELETE_TXU=3,
			RESMSG_LOAD_FRAG=5,
			RESMSG_LOAD_SHADER=6,
			RESMSG_LOAD_SHAKER=7,
			RESMSG_RESIZE_EXTXU=8;public static class TxuInfo{public int Width,Height,Format;public int GLES_ID;}
PointerPack ppack;ResManager mDad;public ResMsg(ResManager rm){mDad=rm;ppack=mDad.ppack;}
/**
 * msg.ret is returned to the caller, and DealMsg sets its id when it handles the load.
 */
public oHash TextureFromAsset(String rsname){oMsg msg=new oMsg(0,RESMSG_LOAD_ASSET);msg.objs[1]=rsname;msg.ret=new oHash();ppack.AppendMsg(msg,mDad);return msg.ret;}
/**
 * A null name becomes "", which the loader keeps out of the name map, so each unnamed bitmap gets
 * its own texture. Passing an existing hash makes the load refill that texture.
 */
public oHash TextureFromBitmap(Bitmap bmp,String name,oHash hash,boolean autorecycle){oMsg msg=new oMsg(0,RESMSG_LOAD_BITMAP);msg.bmps[0]=bmp;msg.objs[1]=name!=null?name:"";msg.objs[4]=autorecycle;msg.ret=hash!=null?hash:new oHash();ppack.AppendMsg(msg,mDad);return msg.ret;}
public void ResizeExternalTxu(int extid,sSizeI newsize){oMsg msg=new oMsg(0,RESMSG_RESIZE_EXTXU);msg.objs[0]=extid;msg.objs[4]=newsize;ppack.AppendMsg(msg,mDad);}
public int TextureDelete(oHash hash){oMsg msg=new oMsg(0,RESMSG_DELETE_TXU);msg.objs[0]=hash;ppack.AppendMsg(msg,mDad);return 0;}
public oHash FragFromAsset(String txurl,oTxuFrag.FragCreateDecl fcd){oMsg msg=new oMsg(0,RESMSG_LOAD_FRAG);msg.objs[0]=txurl;msg.objs[1]=fcd;msg.ret=new oHash();ppack.AppendMsg(msg,mDad);return msg.ret;}
/**
 * The default shader path is resolved here, when the message is built, so the handler gets a
 * concrete prefix.
 */
public void ShaderFromAssets(String name,String rpath,String vspicture,String fspicture){oMsg msg=new oMsg(0,RESMSG_LOAD_SHADER);msg.objs[0]=name;msg.objs[1]=rpath!=null?rpath:PointerPack.dict.GetStr(ResManager.shaderpathkey);msg.objs[4]=vspicture;msg.objs[5]=fspicture;ppack.AppendMsg(msg,mDad);}
public void ShakerFromAsset(String rpath){oMsg msg=new oMsg(0,RESMSG_LOAD_SHAKER);msg.objs[0]=rpath;ppack.AppendMsg(msg,mDad);}
/**
 * Locks the name map before the object map, matching ResManager's writers. Returns null when
 * neither name nor hash finds a texture.
 */
public TxuInfo GetTxuInfo(String name,oHash hash){TxuInfo ret=new TxuInfo();synchronized(ppack.mResMng.mapTxuName){synchronized(ppack.mResMng.mapTxuObj){oTexture txu=ppack.mResMng.FindTxu(name,hash);if(txu!=null){ret.GLES_ID=txu.gles_id[0];ret.Height=txu.fullsz.h;ret.Width=txu.fullsz.w;ret.Format=txu.target_type;}else{ret=null;}}}
return ret;}
}
