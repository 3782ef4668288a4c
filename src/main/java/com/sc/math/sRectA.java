/*
 * A rectangle stored by its four edges, convertible to the origin-and-size sRectR, with a
 * containment test that includes the edges and linear interpolation between two rectangles.
 */
package com.sc.math;

public class sRectA implements Cloneable {
	public float l, t, r, b;

	public sRectA(){}
	
	public sRectA(final sSize size){
		l=t=0;
		r=size.w; b=size.h;
	}
	
	public sRectA(float left, float top, float right, float bottom) {
		l = left;
		t = top;
		r = right;
		b = bottom;
	}

	public sRectA Set(float left, float top, float right, float bottom) {
		l = left;
		t = top;
		r = right;
		b = bottom;
		return this;
	}

	public sRectR toRelative() {
		return new sRectR(l, t, r - l, b - t);
	}

	public sSize GetSize() {
		return new sSize(r - l, b - t);
	}

	public boolean Contain(final float x, final float y) {
		if (x < l || y < t || x > r || y > b)
			return false;
		else
			return true;
	}

	/**
	 * Blends each edge separately, so p 0 gives src1, p 1 gives src2 and p 0.5 gives the midpoint;
	 * a null dst gets a new rectangle.
	 */
	public static sRectA Lerp(sRectA dst, final sRectA src1, final sRectA src2,
			final float p) {
		if(dst==null)dst=new sRectA();
		final float po = (1 - p);
		dst.Set(src1.l * po + src2.l * p, src1.t * po + src2.t * p, src1.r * po
				+ src2.r * p, src1.b * po + src2.b * p);
		return dst;
	}

	public sRectA clone() {
		return new sRectA(l, t, r, b);
	}

	public String toString() {
		return String.format(" %f;%f;%f;%f ", l, t, r, b);
	}
}
