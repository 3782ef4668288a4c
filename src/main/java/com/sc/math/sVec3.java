/*
 * Three-component float vector in the public array v, built from scalars or from an sVec2 plus z.
 * Its static arithmetic writes into r, or into a new vector when r is null, and returns it; Lerp
 * blends as a*(1-t)+b*t per component.
 */
package com.sc.math;

public class sVec3 {
	public float v[]=new float[3];

	public sVec3(){	}
	public sVec3(float vv){v[2]=v[1]=v[0]=vv;}
	/**
	 * z is not set here and keeps its default of 0, so sVec3(1,2) is (1,2,0).
	 */
	public sVec3(float vx,float vy){ v[0]=vx; v[1]=vy;}
	public sVec3(float vx,float vy,float vz){ v[0]=vx; v[1]=vy; v[2]=vz;}
	public sVec3(sVec2 vv,float vz){ v[0]=vv.v[0]; v[1]=vv.v[1]; v[2]=vz;}
	public sVec3 Set(float x,float y,float z){v[0]=x;v[1]=y;v[2]=z; return this;}

	
	public static sVec3 Add(sVec3 r,sVec3 a,sVec3 b){ return (r!=null?r:new sVec3()).Set(a.v[0]+b.v[0],a.v[1]+b.v[1],a.v[2]+b.v[2]);}
	public static sVec3 Sub(sVec3 r,sVec3 a,sVec3 b){ return (r!=null?r:new sVec3()).Set(a.v[0]-b.v[0],a.v[1]-b.v[1],a.v[2]-b.v[2]);}
	public static sVec3 Mul(sVec3 r,sVec3 a,float f){ return (r!=null?r:new sVec3()).Set(a.v[0]*f,a.v[1]*f,a.v[2]*f);	 }
	public static float Dot(sVec3 a,sVec3 b){ return a.v[0]*b.v[0]+a.v[1]*b.v[1]+a.v[2]*b.v[2];}
	public static sVec3 Modulate(sVec3 r,sVec3 a,sVec3 b){ if(r==null)r=new sVec3();return r.Set(a.v[0]*b.v[0],a.v[1]*b.v[1],a.v[2]*b.v[2]);}

	// t=1 will be b, 
	// t=0 will be a
	public static sVec3 Lerp(sVec3 r,sVec3 a,sVec3 b,float t){if(r==null)r=new sVec3(); float t2=1-t; r.Set(a.v[0]*t2+b.v[0]*t,a.v[1]*t2+b.v[1]*t,a.v[2]*t2+b.v[2]*t);return r;}
	
	/**
	 * Component-wise a*mv+addv, where a null mv means no scaling and a null addv means no offset;
	 * a=(1,2,3), mv=(2,2,2), addv=null gives (2,4,6).
	 */
	public static sVec3 Mad(sVec3 r,sVec3 a,sVec3 mv,sVec3 addv){
		if(r==null)r=new sVec3();
		if(mv==null)r.Set(a.v[0],a.v[1],a.v[2]);else r.Set(a.v[0]*mv.v[0],a.v[1]*mv.v[1],a.v[2]*mv.v[2]);
		if(addv!=null){r.v[0]+=addv.v[0];r.v[1]+=addv.v[1];r.v[2]+=addv.v[2];}
		return r;
	}

	/**
	 * The returned array is a separate copy of v.
	 */
	public float[] ToArray(){ return v.clone(); }
	@Override public sVec3 clone(){ return new sVec3(v[0],v[1],v[2]); }
	@Override public String toString(){ return String.format(" %f;%f;%f ",v[0],v[1],v[2]); }
}
