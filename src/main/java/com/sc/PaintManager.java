/*
 * Keeps the registries of scene, post and temporary canvases and of custom drawers, and serves
 * both direct calls and messages delivered to DealMsg. Scene and post canvases are keyed by their
 * hashCode, and messages name their target through an oHash whose id is that key. Temporary
 * canvases are keyed by an order number, with 0 reserved for the screen canvas built in Init.
 * DrawAll prepares and then draws every scene canvas.
 */
package com.sc;

import com.sc.obj.oCustomDraw;
import com.sc.obj.oHash;
import com.sc.obj.oMsg;
import com.sc.obj.oPostCanvas;
import com.sc.obj.oSceneCanvas;
import com.sc.obj.oTempCanvas;
import com.sc.obj.oTexture;

import java.util.HashMap;
import java.util.Map;

public class PaintManager implements PointerPack.iMngPlug {
  public PointerPack ppack;
  public static final int SCREEN_TC=0;
  public static final String ScrSizeKey="ScreenSize";
  
  Map<Integer,oSceneCanvas> mapRC=new HashMap<Integer,oSceneCanvas>();
  /**
   * Maps a post canvas name to its hashCode, which is its key in mapPC. Both maps are updated
   * together on create and delete.
   */
  Map<String,Integer> mapPCName=new HashMap<String,Integer>();
  Map<Integer,oPostCanvas> mapPC=new HashMap<Integer,oPostCanvas>(); 
  Map<Integer,oTempCanvas> mapTC=new HashMap<Integer,oTempCanvas>();  
  Map<Integer,oCustomDraw> mapCD=new HashMap<Integer,oCustomDraw>();
  
  PaintManager(PointerPack ppack){ 
	  this.ppack=ppack;  
  }
  
  @Override
  public int Init() {  
	    oTempCanvas tc0=new oTempCanvas();  	   
	    tc0.BuildScreen();
	    mapTC.put(0, tc0);  
	    return 0;
  }
  
  /**
   * The range is half-open. For example, min 1 and max 4 recycles canvases 1, 2 and 3, and canvas
   * 0 is recycled only if min is 0 or below.
   */
  public void RecycleTempCanvas(int min,int max){
	  for(Map.Entry<Integer, oTempCanvas> en:mapTC.entrySet()){		  
		  int hash=en.getKey();
		    if(hash>=min && hash<max){  
		    	oTempCanvas otc=en.getValue();
		    	otc.Recycle();
		    } 
	  }
  }
  
  /**
   * Returns the existing canvas, or null when it is absent and create is false. A new canvas gets
   * its framebuffer id and each of its up to 4 textures generated. Each texture is also registered
   * in the resource manager's texture map, which is shared and so updated under its own lock.
   */
  public oTempCanvas FindTempCanvas(int order, boolean create){  
	  oTempCanvas tc=mapTC.get(order);
	  if(tc!=null || !create){ 
		  return tc;
	  }
	   tc=new oTempCanvas();
	   tc.SelfID=order;
	   mapTC.put(order, tc);
	   tc.fbo.GenID();
	   for(int i=0;i<4;i++){
		   oTexture tx=tc.GetTxu(i);
		   if(tx!=null){
			   tx.GenID();
			   tx.SetFilter(1);
			   tx.SetWrap(1);
			   synchronized(ppack.mResMng.mapTxuObj){ppack.mResMng.mapTxuObj.put(tx.hashCode(), tx);}
		   }
	   } 
	   return tc; 
  }
  
  /**
   * Textures are unregistered from the shared map before KillMe, so the map keeps no entries for a
   * deleted canvas.
   */
  void DeleteTempCanvas(int ord){
	  if(ord==0){
		  return;
	  }
	  oTempCanvas tc=mapTC.remove(ord);
	  if(tc!=null){
	    for(int i=0;i<4;i++){
		   oTexture txu=tc.GetTxu(i);
		   if(txu!=null){
			    synchronized(ppack.mResMng.mapTxuObj){ppack.mResMng.mapTxuObj.remove(txu.hashCode());}
		   }
		  
	    }
	    tc.KillMe();
	  }
  }  
  
  /**
   * A name takes priority over the hash. An unknown name returns null without trying the hash.
   */
  public oPostCanvas FindPostCanvas(String name, oHash hash){
	   if(name!=null){
	       Integer i=mapPCName.get(name);
	       if(i!=null){
		     return mapPC.get(i);
	       }
	      return null;
	   }else if(hash!=null){
	      return mapPC.get(hash.id);
	   }
	   return null;
  }
  
  /**
   * Returns the existing canvas for a name rather than creating a duplicate. A new one is keyed by
   * its own hashCode.
   */
  public oSceneCanvas CreateRenderCanvas(String name){
      oSceneCanvas rc=FindRenderCanvas(name,null);
      if(rc!=null){
        return rc;
      }else{
    	  oSceneCanvas nw=new oSceneCanvas();
    	  nw.name=name;
    	  mapRC.put(nw.hashCode(),nw);
    	  return nw;
      }
  }
  public void DeleteRenderCanvas(String name,oHash hash){
	    oSceneCanvas rc=FindRenderCanvas(name,null);
	    if(rc==null){
	    	return;
	    }
	    rc.KillMe();
	    mapRC.remove(rc.hashCode());
  }
  /**
   * A name lookup is a linear scan that returns the first match in HashMap order. A hash lookup
   * uses its id directly as the map key.
   */
  public oSceneCanvas FindRenderCanvas(String name,oHash hash){
     if(name!=null){
    	 for(oSceneCanvas en:mapRC.values()){
    		 if(name.equals(en.name))
    			 return en;
    	 }
    	 return null;
     }else if(hash!=null){
    	 return mapRC.get(hash.id);
     }
     return null;
  }
  
  
  /**
   * The references to this manager, the resources and the pack are wired in even when hash is 0,
   * but a hash of 0 is never stored.
   */
  public void RegisterCustomDraw(int hash, oCustomDraw cd){
    if(mapCD.containsKey(hash)) return;//已经有了
    cd.PM=this;
    cd.RM=ppack.mResMng;
    cd.ppack=ppack;
    if(hash!=0)
    mapCD.put(hash,cd);
  }
  
  public oCustomDraw FindCustomDraw(int hash){
    return mapCD.get(hash);
  }
  
  /**
   * Returns null when no drawer is registered under hash. Otherwise it returns whatever Draw
   * produces.
   */
  public Object CallCustomDraw(int hash, Object tag, Object other){
    oCustomDraw cd=FindCustomDraw(hash);
    if(cd==null){
    	return null;
    }
    return cd.Draw(tag,other);
  }
  
  /**
   * Each canvas is prepared right before it is drawn. HashMap iteration fixes no order among
   * canvases.
   */
  public void  DrawAll() { 
	  for(oSceneCanvas rc:mapRC.values()){
       if(rc!=null){ 
           rc.PrepareDraw(this);
    	   rc.Draw(this);
       }
     }
  }
  
  @Override
  public int DealMsg(oMsg msg) { 
	// high byte selects the message group: 0 = manager, 256 = scene, 512 = poster
	switch(msg.msgid&PaintMsg.RDMSG_KIND_MASK){
	    // Manager messages are further told apart by their full message id.
	    case 0:
	    	switch(msg.msgid){
	            // objs[0] carries the name and objs[1] the canvas. Names are not checked here, so
	            // two scene canvases can share one name.
	            case PaintMsg.RDMSG_CREATE_SC:{  
	            	 String sname=(String)msg.objs[0];
	            	 oSceneCanvas sc=(oSceneCanvas)msg.objs[1];
	            	 sc.name=sname; 
	            	 mapRC.put(sc.hashCode(),sc);
	            }
	            break;
	            case PaintMsg.RDMSG_DELETE_SC:{
	            	oHash hash=(oHash)msg.objs[0];
	            	oSceneCanvas sc=mapRC.get(hash.id);
	            	if(sc!=null){
	            		sc.KillMe();
	            	} 
	            	mapRC.remove(hash.id);
	            }
	            break;
	            // The drawer in objs[4] is optional and is wired to this pack when present.
	            // Creating a second canvas under an existing name repoints mapPCName at the new
	            // canvas.
	            case PaintMsg.RDMSG_CREATE_PC:{   
	            	String sname=(String)msg.objs[0];
	            	oPostCanvas sc=(oPostCanvas)msg.objs[1]; 
	            	sc.drawer=(oCustomDraw)msg.objs[4];
	            	if(sc.drawer!=null){
	            	sc.drawer.ppack=ppack;
	            	sc.drawer.PM=ppack.mPaintMng;
	            	sc.drawer.RM=ppack.mResMng;
	            	}
	            	sc.name=sname; 
	            	mapPCName.put(sname,sc.hashCode());
	            	mapPC.put(sc.hashCode(),sc);
	            }
	            break;
	            // The name entry is removed only when the canvas was found, while the hash key is
	            // removed in any case.
	            case PaintMsg.RDMSG_DELETE_PC:{
	            	oHash hash=(oHash)msg.objs[0];
	            	oPostCanvas psc=mapPC.get(hash.id);
	            	if(psc!=null){
	            		psc.KillMe();
	            		mapPCName.remove(psc.name);
	            	}  
	            	mapPC.remove(hash.id);
	            }
	            break; 
	    	}
	    	
	    break;
	    // Scene and post messages carry the target's oHash in objs[0]. A message for an unknown id
	    // is ignored.
	    case PaintMsg.RDMSG_KIND_RC:{
	    	oHash hash=(oHash)msg.objs[0];
	    	 oSceneCanvas sc=mapRC.get(hash.id);
	    	 if(sc!=null){
	    	 sc.DealMessage(msg,ppack);
	    	 }
	    }
	    break;
	    case PaintMsg.RDMSG_KIND_PC:{
	    	oHash hash=(oHash)msg.objs[0];
	    	oPostCanvas sc=mapPC.get(hash.id);
	    	if(sc!=null){
	    		sc.DealMessage(msg,ppack);
	    	}
	    }
	    break;
	} 
	return 0;
  }
  
  /**
   * Returns 0 and releases nothing, and the canvas maps remain populated.
   */
  @Override
  public int Exit() {
	return 0;
  }
  
  
}
