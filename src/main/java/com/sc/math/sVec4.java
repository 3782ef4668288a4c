/*
 * Four-component float vector in the public array v, usable as a homogeneous point whose w is kept
 * in v[3]. The static methods follow the same pattern as the smaller vectors, filling r or a new
 * vector when r is null, and Normalize brings x, y, z back to w=1.
 */
package com.sc.math;

public class sVec4 {
	public float v[]=new float[4];

	public sVec4(){  }
	public sVec4(float vv){v[3]=v[2]=v[1]=v[0]=vv;}
	public sVec4(float x,float y,float z,float w){v[0]=x;v[1]=y;v[2]=z;v[3]=w;}
	public sVec4(sVec3 vv,float w){ v[3]=w; v[0]=vv.v[0]; v[1]=vv.v[1]; v[2]=vv.v[2]; }

	public sVec4 Set(float x,float y,float z,float w){v[0]=x;v[1]=y;v[2]=z;v[3]=w; return this;}

	/**
	 * Divides x, y, z by w and sets w to 1, e.g. (2,4,6,2) becomes (1,2,3,1); nothing changes when
	 * w is already 1, and w=0 gives infinite or NaN components.
	 */
	public sVec4 Normalize(){if(v[3]!=1.0f){v[0] /= v[3];v[1] /= v[3];v[2] /= v[3];v[3] = 1.0f; }return this;}
	
	public static sVec4 Add(sVec4 r,sVec4 a,sVec4 b){ return (r!=null?r:new sVec4()).Set(a.v[0]+b.v[0],a.v[1]+b.v[1],a.v[2]+b.v[2],a.v[3]+b.v[3]);}
	public static sVec4 Sub(sVec4 r,sVec4 a,sVec4 b){ return (r!=null?r:new sVec4()).Set(a.v[0]-b.v[0],a.v[1]-b.v[1],a.v[2]-b.v[2],a.v[3]-b.v[3]);}
	public static sVec4 Mul(sVec4 r,sVec4 a,float f){ return (r!=null?r:new sVec4()).Set(a.v[0]*f,a.v[1]*f,a.v[2]*f,a.v[3]*f);	 }
	/**
	 * All four components count, including w.
	 */
	public static float Dot(sVec4 a,sVec4 b){ return a.v[0]*b.v[0]+a.v[1]*b.v[1]+a.v[2]*b.v[2]+a.v[3]*b.v[3];}
	public static sVec4 Modulate(sVec4 r,sVec4 a,sVec4 b){ if(r==null)r=new sVec4();return r.Set(a.v[0]*b.v[0],a.v[1]*b.v[1],a.v[2]*b.v[2],a.v[3]*b.v[3]);}
	
	// t=1 will be b, 
	// t=0 will be a
	public static sVec4 Lerp(sVec4 r,sVec4 a,sVec4 b,float t){if(r==null)r=new sVec4(); float t2=1-t; r.Set(a.v[0]*t2+b.v[0]*t,a.v[1]*t2+b.v[1]*t,a.v[2]*t2+b.v[2]*t,a.v[3]*t2+b.v[3]*t);return r;}

	public float[] ToArray(){ return v.clone(); }
	@Override public sVec4 clone(){ return new sVec4(v[0],v[1],v[2],v[3]); }
	@Override public String toString(){ return String.format(" %f;%f;%f;%f ",v[0],v[1],v[2],v[3]); }
}
