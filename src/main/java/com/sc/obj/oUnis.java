/*
 * Holds one named uniform as either a float array or an int array, plus a matching state that
 * starts as unknown. Setters grow the array as needed, and calling a setter of the other kind
 * drops the current array.
 */
package com.sc.obj;

import com.sc.math.sMtx4;
import com.sc.math.sVec2;
import com.sc.math.sVec3;
import com.sc.math.sVec4;

/**
 * a set of uniform datas,notice that they're not char* pointer
 * 一群统一变量数据.注意它们可是不是一个个char*指针
 * */
public class oUnis {
	final static public int UNIFORMMATCH_OK = 0;
	final static public int UNIFORMMATCH_FAILED = 1;
	final static public int UNIFORMMATCH_UNKNOWN = 2;
	public int matching = UNIFORMMATCH_UNKNOWN;
 	public String keyname;
 	public float[] fv;
 	public int[] iv;
 	public oUnis(){
 	}
 	public oUnis(String key,float v1,float v2,float v3,float v4){ keyname = key; fv = new float[]{v1,v2,v3,v4}; }
 	public oUnis(String key,int iv1){ keyname = key; iv = new int[]{iv1}; }
 	public oUnis(String key,sMtx4 mtx){ keyname = key; SetMatrix(0,mtx); }
 	public oUnis(String key,float[] farr){ keyname = key; fv = farr; }
 	/**
 	 * Grows to need and keeps existing values; it never shrinks, and it discards any float data.
 	 */
 	void enlargeIA(int need){
 		if(iv==null)iv = new int[need];
 		else if(need>iv.length){
 			int[] na = new int[need];
 			if(iv!=null) System.arraycopy(iv,0,na,0,need>iv.length?iv.length:need);
 			this.iv = na;
 		}
 		if(fv!=null)fv = null;
 	}
 	void enlargeFA(int need){
 		if(fv==null)fv = new float[need];
 		else if(need>fv.length){
 			float[] no = new float[need];
 			if(fv!=null) System.arraycopy(fv,0,no,0,need>fv.length?fv.length:need);
 			this.fv = no;
 		}
 		if(iv!=null)iv = null;
 	}
	public void SetMatrix(int offset, sMtx4 mtx){
		// Offset counts whole matrices: offset 1 writes elements 16..31 and grows the array to 32.
		final int bi = offset*16;
		this.enlargeFA(16+bi);
		System.arraycopy(mtx.m, 0, this.fv, bi, 16);
	}
	public void SetFloat(int offset,sVec2 v){
		final int bi = offset*2;
		this.enlargeFA(2+bi);
		this.fv[bi] = v.v[0];
		this.fv[bi+1] = v.v[1];
	}
	public void SetFloat(int offset,sVec3 v){
		final int bi = offset*3;
		this.enlargeFA(3+bi);
		this.fv[bi] = v.v[0];
		this.fv[bi+1] = v.v[1];
		this.fv[bi+2] = v.v[2];
	}
	public void SetFloat(int offset,sVec4 v){
		final int bi = offset*4;
		this.enlargeFA(4+bi);
		this.fv[bi] = v.v[0];
		this.fv[bi+1] = v.v[1];
		this.fv[bi+2] = v.v[2];
		this.fv[bi+3] = v.v[3];
	}
	public void SetFloat(int offset,float[] farr){
		// Here offset is an element index, not a multiple of a vector size.
		if(fv==null) this.fv = new float[farr.length+offset];
		else this.enlargeFA(farr.length+offset);
		System.arraycopy(farr,0,this.fv,offset,farr.length);
	}
	public void SetInt(int val){
		// A new int array starts with two slots; an existing one is kept, since need is 1.
		if(iv==null)this.iv = new int[2];
		else this.enlargeIA(1);
		this.iv[0] = val;
	}
	public void SetInt(int offset,int[] iarr){
		if(iv==null)this.iv = new int[Math.max(2, iarr.length+offset)];
		else this.enlargeIA(iarr.length+offset);
		System.arraycopy(iarr,0,this.iv,offset,iarr.length);
	}
	@Override
 	public oUnis clone(){
 		// Copies the key and arrays but not matching, so the clone starts as unknown.
 		oUnis unis = new oUnis();
 		if(fv!=null) unis.fv = fv.clone();
 		if(iv!=null) unis.iv = iv.clone();
 		unis.keyname = keyname;
 		return unis;
 	}
 }
