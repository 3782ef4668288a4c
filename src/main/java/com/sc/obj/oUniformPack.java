/*
 * Keeps uniform values by name; Get can create empty entries on demand, and Insert replaces an
 * entry with the same key.
 */
package com.sc.obj;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 一组统一变量数据的组合
 * */
public class oUniformPack {
	Map<String,oUnis> mapUD = new HashMap<String,oUnis>();
	void ResetMatching(){
		Iterator<oUnis> it = mapUD.values().iterator();
		while(it.hasNext()){
			oUnis n = it.next();
			// 2 is UNIFORMMATCH_UNKNOWN.
			n.matching = 2;
		}
	}
	public oUnis Get(String key,boolean canCreate){
		oUnis u = mapUD.get(key);
		if(u==null&&canCreate){
			u = new oUnis();
			mapUD.put(key, u);
		}
		return u;
	}
	public void Insert(oUnis un){
		if(un.keyname==null||un.keyname.isEmpty())return;
		mapUD.put(un.keyname, un);
	}
}
