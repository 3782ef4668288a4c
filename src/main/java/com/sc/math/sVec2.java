/*
 * Two-component float vector held in the public array v, with static helpers that write their
 * result into r, or into a new vector when r is null, and return it. Inputs are read before Set
 * stores anything, so Add, Sub, Mul, Modulate and Lerp can take an input as r.
 */
package com.sc.math;

public class sVec2 {
	public float v[]=new float[2];

	public sVec2(){	}
	/**
	 * Both components get the same value, e.g. sVec2(3) is (3,3).
	 */
	public sVec2(float vv){v[1]=v[0]=vv;}
	public sVec2(float vx,float vy){ v[0]=vx; v[1]=vy;}
	public sVec2 Set(float vx,float vy){ v[0]=vx; v[1]=vy; return this;}


	public static sVec2 Add(sVec2 r,sVec2 av,sVec2 bv){ return (r!=null?r:new sVec2()).Set(av.v[0]+bv.v[0],av.v[1]+bv.v[1]);}
	public static sVec2 Sub(sVec2 r,sVec2 av,sVec2 bv){ return (r!=null?r:new sVec2()).Set(av.v[0]-bv.v[0],av.v[1]-bv.v[1]);}
	public static sVec2 Mul(sVec2 r,sVec2 av,float bv){ return (r!=null?r:new sVec2()).Set(av.v[0]*bv,av.v[1]*bv);}
	public static float Dot(sVec2 a,sVec2 b){ return a.v[0]*b.v[0]+a.v[1]*b.v[1];}
	public static sVec2 Modulate(sVec2 r,sVec2 av,sVec2 bv){if(r==null)r=new sVec2(); return r.Set(av.v[0]*bv.v[0],av.v[1]*bv.v[1]); }
	

	/**
	 * Component-wise a*mv+addv, where a null mv skips the multiply and a null addv skips the add;
	 * a=(2,3), mv=(4,5), addv=(1,1) gives (9,16).
	 */
	public static sVec2 Mad(sVec2 r,sVec2 a,sVec2 mv,sVec2 addv){
		if(r==null)r=new sVec2();
		if(mv==null)r.Set(a.v[0],a.v[1]);else r.Set(a.v[0]*mv.v[0],a.v[1]*mv.v[1]);
		if(addv!=null){r.v[0]+=addv.v[0];r.v[1]+=addv.v[1];}
		return r;
	}

	// t=1 will be b, 
	// t=0 will be a
	public static sVec2 Lerp(sVec2 r,sVec2 a,sVec2 b,float t){if(r==null)r=new sVec2(); float t2=1-t; r.Set(a.v[0]*t2+b.v[0]*t,a.v[1]*t2+b.v[1]*t);return r;}
	
	/**
	 * Returns a new array, so writing to it leaves v unchanged.
	 */
	public float[] ToArray(){ return new float[]{v[0],v[1]}; }
	@Override public sVec2 clone(){ return new sVec2(v[0],v[1]); }
	@Override public String toString(){ return String.format(" %f;%f ",v[0],v[1]); }
}
