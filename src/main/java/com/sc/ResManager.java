/*
 * Keeps the engine's GL resources in maps keyed by name and by each object's hashCode: textures,
 * compiled shader stages, linked programs and shaker lists. The engine passes resource messages to
 * DealMsg, which carries them out. A name map gives a hash and a hash map gives the object, so
 * callers holding an oHash look up by id while loaders look up by path. Init gives texture 0 a 2×2
 * image and creates one external-texture unit, and Exit releases those units. The loaders, Init
 * and DealMsg issue GL calls, so they must run where a GL context is current.
 */
package com.sc;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;
import android.util.SparseArray;

import com.sc.math.sSizeI;
import com.sc.obj.oHash;
import com.sc.obj.oMsg;
import com.sc.obj.oShader;
import com.sc.obj.oShaker;
import com.sc.obj.oTexture;
import com.sc.obj.oTxuFrag;
import com.sc.util.GLFunc;
import com.sc.util.utBmp;
import com.sc.util.utFiles;
import com.sc.util.utGL;
import com.sc.util.utLog;
import com.sc.util.utShader;
import com.sc.util.utShaker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * oVFS is one compiled shader stage; KillMe deletes the GL shader only when refcount is zero or
 * below, so a stage still counted as in use survives the call.
 */
public class ResManager implements PointerPack.iMngPlug
{public static final String TAG="resm";public static final String respathkey="respath",shaderpathkey="shaderpath",shakerpathkey="shakerpath";public static final String shader_base="base",shader_curve="lineb",shader_camera="cameras";public static class oVFS{public int glesid;public boolean isVS;public utShader.oAUDesc[] au;public int refcount;public void KillMe(){if(refcount>0)return;utShader.ReleaseShader(glesid,0,0);glesid=0;au=null;}}
/**
 * Each texture is stored once in mapTxuObj under its hashCode, and mapTxuName only maps names to
 * that hash. An unnamed texture, such as an external unit or a bitmap sent without a name,
 * therefore lives only in mapTxuObj. Writers lock mapTxuName before mapTxuObj, the same order
 * GetTxuInfo uses; keeping that order avoids a deadlock.
 */
PointerPack ppack;Map<String,Integer> mapTxuName=new HashMap<>();SparseArray<oTexture> mapTxuObj=new SparseArray<>();Map<String,oTxuFrag> mapFrag=new HashMap<>();Map<String,oShaker> mapShaker=new HashMap<>();public Map<String,Integer> mapShaderHash=new HashMap<>();public Map<Integer,oShader> mapShaderObj=new HashMap<>();public Map<String,oVFS> mapVSFSs=new HashMap<>();
/**
 * Init order matters: MakeZeroTxu needs the GL context, and ExternalTxuPrepare creates the single
 * unit that GetExternalTxu(0) and SetExtSurfaceCB(0, ...) rely on.
 */
ResManager(PointerPack pp){ppack=pp;}@Override public int Init(){MakeZeroTxu();ExternalTxuPrepare(1);return 0;}
//shader相关
public int FindShaderHash(String shaname){Integer icc=mapShaderHash.get(shaname);return icc==null?0:icc;}
/**
 * A non-null name always decides: an unknown name yields hash 0, and the hash argument is then
 * never tried.
 */
public oShader FindShader(String name,oHash shahash){if(name!=null)return mapShaderObj.get(FindShaderHash(name));if(shahash!=null)return mapShaderObj.get(shahash.id);return null;}
/**
 * Compiles straight from source with no cache, so each returned stage belongs to the caller alone.
 */
static oVFS LoadVSFSIdp(String source,boolean isVS){int ccid=utShader.CompileShader(source,isVS);if(ccid!=0){oVFS ret=new oVFS();ret.isVS=isVS;ret.glesid=ccid;ret.au=utShader.AnalyseAU(GLFunc.AnalyseShader(source));Log.e(TAG,"compile ok");return ret;}else{Log.e(TAG,"compile fail");return null;}}
/**
 * Stages are cached by full asset path, so a second request returns the same oVFS without
 * recompiling, and programs sharing a file share one stage. Missing or empty source returns null
 * and caches nothing.
 */
oVFS LoadVSFS(String path,boolean isVS){oVFS ret=mapVSFSs.get(path);if(ret==null){String shdrsrc=utFiles.LoadAssetsTxt(ppack.mContext.getAssets(),null,path);if(shdrsrc==null||shdrsrc.isEmpty()){Log.e(TAG,"shader missing "+path);return null;}
// A failed compile leaves ret null and is not cached, so the next request for that path compiles
// again.
int ccid=utShader.CompileShader(shdrsrc,isVS);if(ccid!=0){ret=new oVFS();ret.isVS=isVS;ret.glesid=ccid;ret.au=utShader.AnalyseAU(GLFunc.AnalyseShader(shdrsrc));mapVSFSs.put(path,ret);Log.e(TAG,"compile ok");}else{Log.e(TAG,"compile fail");}}else{Log.e(TAG,"mapvsfs has "+path);}
return ret;}
//tex相关
public oTexture LoadImage(String props,String path){if(props==null)props=PointerPack.dict.GetStr(respathkey);String vpath=props+path;oTexture nt=FindTexture(vpath,0);if(nt!=null)return nt;nt=new oTexture();if(utBmp.LoadAssetsTexture(ppack.mContext.getAssets(),nt,props,path,5)<0){nt.KillMe();nt=null;}else{synchronized(mapTxuName){synchronized(mapTxuObj){mapTxuObj.put(nt.hashCode(),nt);mapTxuName.put(vpath,nt.hashCode());}}}
// nt is null only when the asset failed to load; that texture was killed and never registered,
// while a success is keyed by props+path.
return nt;}
/**
 * Builds a program from two source strings without touching any map, so the result cannot be found
 * by name. On failure, each stage compiled so far is passed to KillMe.
 */
public static oShader LoadShaderIdp(String vssource,String fssource)
{oVFS vshdr=LoadVSFSIdp(vssource,true);if(vshdr==null)return null;oVFS fshdr=LoadVSFSIdp(fssource,false);if(fshdr==null){if(vshdr!=null)vshdr.KillMe();return null;}
int progid=utShader.LinkProgram(vshdr.glesid,fshdr.glesid);if(progid!=0){oShader ret=new oShader(vshdr,fshdr,progid);return ret;}else{vshdr.KillMe();fshdr.KillMe();}
return null;}
/**
 * Programs are cached by name, so a later call with the same name returns the first program even
 * if the file names differ. props defaults to the shaderpath entry and is prefixed to both file
 * names. On a link failure the stages stay cached in mapVSFSs.
 */
public oShader LoadShader(String name,String props,String vsname,String fsname)
{oShader ret=FindShader(name,null);if(ret!=null)return ret;if(props==null)props=PointerPack.dict.GetStr(shaderpathkey);vsname=props+vsname;fsname=props+fsname;Log.e(TAG,"will load shader "+vsname+" ; "+fsname);oVFS vshdr=LoadVSFS(vsname,true),fshdr=LoadVSFS(fsname,false);if(vshdr!=null&&fshdr!=null){int progid=utShader.LinkProgram(vshdr.glesid,fshdr.glesid);if(progid==0){Log.e(TAG,"shader link failed");return null;}
// Both maps get the program's hashCode as id, so FindShader by name or by oHash reaches the same
// object.
ret=new oShader(vshdr,fshdr,progid);ret.Name=name;synchronized(mapShaderObj){synchronized(mapShaderHash){mapShaderHash.put(name,ret.hashCode());mapShaderObj.put(ret.hashCode(),ret);}}
// The logged number is 1 when only the vertex stage compiled, 2 when only the fragment stage did,
// and 0 when neither did.
Log.e(TAG,"shader ok:"+name);}else{Log.e(TAG,"shader empty "+((vshdr==null?0:1)+(fshdr==null?0:2)));return null;}
return ret;}
/**
 * Every shaker the loader reads from the shakerpath folder is added by name.
 */
public boolean LoadShaker(String name){List<oShaker> shks=utShaker.LoadAssetShaker(ppack.mContext.getAssets(),PointerPack.dict.GetStr(shakerpathkey),name);if(shks!=null){for(oShaker s:shks)
AppendShaker(s);}
return shks==null;}
public oShaker FindShaker(String name){return mapShaker.get(name);}
/**
 * A shaker whose name is already present replaces the earlier one.
 */
void AppendShaker(oShaker shaker){mapShaker.containsKey(shaker.name);mapShaker.put(shaker.name,shaker);}
/**
 * Wraps one SurfaceTexture that feeds the external texture found through txuhash. build releases
 * any previous SurfaceTexture, then creates one on a fresh GL name from GenID, with a 64×64
 * default buffer until a producer sets its own size.
 */
public class ExternalTxuUnit implements SurfaceTexture.OnFrameAvailableListener{public oHash txuhash;public SurfaceTexture surfaceTxu;public boolean needupdate;ExtSurfaceUpdateCB cbk;public void build(){Log.e("resm","surf txu create");oTexture txu=getTxu();if(surfaceTxu!=null){surfaceTxu.release();surfaceTxu=null;}
surfaceTxu=new SurfaceTexture(txu.GenID());surfaceTxu.setDefaultBufferSize(64,64);surfaceTxu.setOnFrameAvailableListener(this);}
public void resize(sSizeI size){oTexture txu=getTxu();txu.ChangeExternalSize(size);}
public oTexture getTxu(){return FindTxu(null,txuhash);}
/**
 * updateTexImage needs the GL context, so update must run on the GL thread. It latches only after
 * onFrameAvailable has set needupdate. A failing latch is logged but still clears the flag and
 * counts as updated.
 */
public boolean update(){if(surfaceTxu!=null){if(needupdate){try{surfaceTxu.updateTexImage();}catch(RuntimeException ex){utLog.e(1,"updateTexImage fail!");}
needupdate=false;return true;}}else
utLog.e(1,"on frame upd surf=null");
return false;}
/**
 * The listener is removed before release, so no frame callback reaches a released surface.
 */
public void release(){needupdate=false;if(surfaceTxu!=null){synchronized(surfaceTxu){surfaceTxu.setOnFrameAvailableListener(null);surfaceTxu.release();surfaceTxu=null;}}}
/**
 * SurfaceTexture may call this from another thread; it only raises the flag and notifies cbk,
 * leaving the GL work to update.
 */
@Override public void onFrameAvailable(SurfaceTexture surfaceTexture){needupdate=true;if(cbk!=null)cbk.Update();}}
/**
 * Only the first call creates units; later calls keep the existing array whatever count they pass.
 * Each unit's texture is registered in mapTxuObj only, with no name.
 */
public void ExternalTxuPrepare(int count){if(ExtTxus!=null)return;ExtTxus=new ExternalTxuUnit[count];for(int i=0;i<ExtTxus.length;i++){oTexture texdd=oTexture.BuildExternalTxu();ExtTxus[i]=new ExternalTxuUnit();ExtTxus[i].txuhash=new oHash(texdd.hashCode());synchronized(mapTxuObj){mapTxuObj.put(texdd.hashCode(),texdd);}}}
public void SetExtSurfaceCB(int id,ExtSurfaceUpdateCB cbk){ExtTxus[id].cbk=cbk;}
public void ExternalTxuRebuildAll(){for(int i=0;i<ExtTxus.length;i++)ExtTxus[i].build();}
/**
 * Bit i of the result is set when unit i latched a frame; with units 0 and 2 updated, the result
 * is 1|4 = 5.
 */
public int ExternalTxuUpdateAll(){int ret=0;int ck=1;for(ExternalTxuUnit etx:ExtTxus){ret|=(etx.update()?ck:0);ck<<=1;}
return ret;}
public void ExternalTxuReleaseAll(){for(int i=0;i<ExtTxus.length;i++)ExtTxus[i].release();}
public ExternalTxuUnit GetExternalTxu(int index)
{return ExtTxus[index];}
ExternalTxuUnit[] ExtTxus=null;
/**
 * Looks up by path first and falls back to the hash when the path is null or maps to no texture.
 */
public oTexture FindTxu(String path,oHash hash)
{oTexture ret=null;if(path!=null)
ret=mapTxuObj.get(FindTxuHash(path));if(ret!=null)return ret;if(hash!=null)ret=mapTxuObj.get(hash.id);return ret;}
public int FindTxuHash(String name)
{Integer hh=mapTxuName.get(name);int rt=hh!=null?hh:0;return rt;}
/**
 * A null hash, or one with no texture, unbinds slot seq so an older texture is not left bound
 * there.
 */
void BindTxuHash(oHash hash,int seq){if(hash==null)oTexture.BindNull(seq);else{oTexture ntx=mapTxuObj.get(hash.id);if(ntx==null)oTexture.BindNull(seq);else ntx.Bind(seq);}}
/**
 * Always covers slots 0 to 3, unbinding each slot whose layer entry is missing or unknown.
 */
public void BindTxuLayers(oTexture.TxuLayer layer)
{if(layer==null){for(int i=0;i<4;i++)oTexture.BindNull(i);}else{for(int i=0;i<4;i++){oTexture ntx=layer.txus[i]!=null?mapTxuObj.get(layer.txus[i].id):null;if(ntx==null)oTexture.BindNull(i);else ntx.Bind(i);}}}
/**
 * indexOfValue compares by identity, so only this exact object is removed. The name scan stops at
 * the first name pointing at the texture, which also ends the loop right after it removes from the
 * map it walks; any other name for the same texture stays in mapTxuName. KillMe runs after both
 * locks are released.
 */
public void DeleteTxu(oTexture npp){int hcd=npp.hashCode();synchronized(mapTxuName){synchronized(mapTxuObj){int idx=mapTxuObj.indexOfValue(npp);if(idx>=0)mapTxuObj.removeAt(idx);for(Map.Entry<String,Integer> kv:mapTxuName.entrySet()){if(kv.getValue()==hcd){mapTxuName.remove(kv.getKey());break;}}}}
npp.KillMe();}
/**
 * Returns the texture already registered under name, if any; a null name creates a fresh unnamed
 * texture on every call.
 */
public oTexture CreateEmptyTexture(String name){oTexture ret=FindTxu(name,null);if(ret==null){ret=new oTexture();synchronized(mapTxuName){synchronized(mapTxuObj){if(name!=null)mapTxuName.put(name,ret.hashCode());mapTxuObj.put(ret.hashCode(),ret);}}}
return ret;}
/**
 * A known path overrides the hash argument; an unknown or null path falls back to it.
 */
oTexture FindTexture(String path,int hash){if(path!=null){Integer ish=mapTxuName.get(path);if(ish!=null)hash=ish;}
return mapTxuObj.get(hash);}
/**
 * LOAD_ASSET keys the texture by the bare path in objs[1], not by respath+path as LoadImage does,
 * so the two do not share entries. The resulting hashCode is written into msg.ret, the oHash the
 * sender holds.
 */
@Override public int DealMsg(oMsg msg){switch(msg.msgid){case ResMsg.RESMSG_LOAD_ASSET:{String loadpath=(String)msg.objs[1];oTexture txu=FindTexture(loadpath,0);if(txu==null){txu=new oTexture();utBmp.LoadAssetsTexture(ppack.mContext.getAssets(),txu,PointerPack.dict.GetStr(respathkey),loadpath,5);synchronized(mapTxuName){synchronized(mapTxuObj){mapTxuName.put(loadpath,txu.hashCode());mapTxuObj.put(txu.hashCode(),txu);}}}
// LOAD_BITMAP looks up by name, or by msg.ret.id when the name is empty. A hit is re-uploaded in
// place, so its hash stays the same.
if(txu!=null)msg.ret.id=txu.hashCode();}break;case ResMsg.RESMSG_LOAD_BITMAP:{Bitmap bmp=msg.bmps[0];String texname=(String)msg.objs[1];if(texname!=null&&texname.isEmpty())texname=null;Boolean quitrecycle=(Boolean)msg.objs[4];oTexture txu=FindTexture(texname,msg.ret.id);if(txu==null){txu=new oTexture();utBmp.TextureFromBitmap(txu,bmp,0);synchronized(mapTxuName){synchronized(mapTxuObj){if(texname!=null)mapTxuName.put(texname,txu.hashCode());mapTxuObj.put(txu.hashCode(),txu);}}}else
utBmp.TextureFromBitmap(txu,bmp,0);
// The bitmap is recycled only after the upload and only when objs[4] is true. RESIZE_EXTXU's index
// must be below the count given to ExternalTxuPrepare.
msg.ret.id=txu.hashCode();if(quitrecycle)bmp.recycle();}break;case ResMsg.RESMSG_DELETE_TXU:{oHash hash=(oHash)msg.objs[0];oTexture txu=mapTxuObj.get(hash.id);if(txu!=null)DeleteTxu(txu);}break;case ResMsg.RESMSG_LOAD_SHADER:LoadShader((String)msg.objs[0],(String)msg.objs[1],(String)msg.objs[4],(String)msg.objs[5]);break;case ResMsg.RESMSG_LOAD_SHAKER:LoadShaker((String)msg.objs[0]);break;case ResMsg.RESMSG_RESIZE_EXTXU:{int idx=(int)msg.objs[0];sSizeI size=(sSizeI)msg.objs[4];ExternalTxuUnit etu=GetExternalTxu(idx);etu.resize(size);}break;}
return 0;}
/**
 * Only the external units are released here; textures and programs in the maps are left as they
 * are.
 */
@Override public int Exit()
{ExternalTxuReleaseAll();return 0;}
/**
 * Gives texture name 0 on GL_TEXTURE_2D a 2×2 RGBA image with the listed parameters, so that
 * binding has defined storage.
 */
void MakeZeroTxu()
{GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);int mw=2,mh=2;GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,0,GLES20.GL_RGBA,mw,mh,0,GLES20.GL_RGBA,GLES20.GL_UNSIGNED_BYTE,null);GLFunc.TxuClear(new int[]{210,0,211,2,212,0,213,0,200,2,201,2,203,-1});utGL.SetTxuFilterMode(0,GLES20.GL_TEXTURE_2D);utGL.SetTxuFilterMode(0,GLES20.GL_TEXTURE_2D);}
/**
 * Called from onFrameAvailable, on the thread that delivers the frame.
 */
public interface ExtSurfaceUpdateCB{void Update();}
}
