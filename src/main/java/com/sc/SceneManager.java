/*
 * Holds scenes in a SparseArray keyed by each scene's hashCode and routes engine messages to them
 * or to their nodes. A node lookup by oHash searches the scenes from the last index to the first
 * and takes the first scene that contains the node. DealMsg uses the message id to add or remove
 * scenes, attach or detach nodes and set scene properties. UpdateAll advances every scene by dt.
 */
package com.sc;

import android.util.SparseArray;

import com.sc.obj.oHash;
import com.sc.obj.oMsg;
import com.sc.obj.oNode;
import com.sc.obj.oScene;

public class SceneManager implements PointerPack.iMngPlug
{SparseArray<oScene> mScenes=new SparseArray<>();public PointerPack ppack;public oNode WhichNode(oHash hash){int scid=WhichScene(hash);oScene scene=mScenes.get(scid);if(scene==null)return null;return scene.FindNode(hash);}
/**
 * Returns 0 when no scene holds the node; WhichNode and DealMsg case 4 pass that value on to
 * mScenes.get.
 */
public int WhichScene(oHash hash){for(int i=mScenes.size()-1;i>=0;i--){oScene scene=mScenes.valueAt(i);oNode fndnode=scene.FindNode(hash);if(fndnode!=null)return scene.hashCode();}
return 0;}
SceneManager(PointerPack ppack){this.ppack=ppack;}
@Override public int Init(){return 0;}
/**
 * Returns an existing scene with the same name instead of adding a second. Scenes made here get no
 * ppack, unlike those added by message 1.
 */
public oScene CreateScene(String name){oScene ret=FindScene(name,null);if(ret!=null)return ret;ret=new oScene();ret.name=name;mScenes.put(ret.hashCode(),ret);return ret;}
public void DeleteScene(String name,oHash hashid){oScene ret=FindScene(name,hashid);if(ret!=null){ret.KillMe();mScenes.remove(ret.hashCode());}}
/**
 * Name matching comes first; the hash is tried only when name is null or matches no scene.
 */
public oScene FindScene(String name,oHash hashid){if(name!=null){for(int i=mScenes.size()-1;i>=0;i--){if(mScenes.valueAt(i).name.contentEquals(name))return mScenes.valueAt(i);}}
if(hashid!=null)return mScenes.get(hashid.id);return null;}
public void UpdateAll(float dt){for(int i=mScenes.size()-1;i>=0;i--){mScenes.valueAt(i).Update(dt);}}
//messages in the 0x100 range go to the node, the rest are scene messages
@Override public int DealMsg(oMsg msg){if((msg.msgid&0XFF00)==256){oNode node=WhichNode((oHash)msg.objs[1]);if(node!=null)node.DealMessage(msg,ppack);}else{switch(msg.msgid){case 1:{oScene scene=(oScene)msg.objs[0];scene.ppack=ppack;if(msg.objs[1]!=null)scene.name=(String)msg.objs[1];mScenes.put(scene.hashCode(),scene);}break;
case 2:{oScene fnd=FindScene((String)msg.objs[0],(oHash)msg.objs[1]);if(fnd!=null){fnd.KillMe();mScenes.remove(fnd.hashCode());}}break;
// Message 3 attaches objs[2] under the node whose hash is in objs[1], or under the root when
// objs[1] is null. An unknown parent drops the node.
case 3:{oScene scene=FindScene(null,(oHash)msg.objs[0]);if(scene==null)break;oNode nnode=(oNode)msg.objs[2];oHash parhash=(oHash)msg.objs[1];oNode parent=parhash==null?scene.GetRoot():scene.FindNode(parhash);if(parent!=null)parent.AddSon(nnode);}break;
// Message 4 finds the owning scene by searching every scene for the node.
case 4:{oHash nodehash=(oHash)msg.objs[1];oScene scene=mScenes.get(WhichScene(nodehash));if(scene!=null)scene.RemoveNode(nodehash);}break;
case 5:{oScene scene=FindScene((String)msg.objs[0],(oHash)msg.objs[1]);if(scene!=null){scene.SetProp((oScene.SceneProperties)msg.objs[4]);}}break;
default:break;}}
return 0;}
public void DealMessage(oMsg msg){}
@Override public int Exit(){return 0;}}
