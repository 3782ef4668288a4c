/*
 * A rectangle stored as an origin plus width and height, convertible to the edge-based sRectA,
 * with in-place scaling, a containment test that includes the edges, interpolation, and per-field
 * min and max combinations.
 */
package com.sc.math;

public class sRectR implements Cloneable {
	public float x, y, w, h;

	public sRectR(){}
	
	public sRectR(final sSize size){
		y=x=0;
		w=size.w; h=size.h;
	}
	
	public sRectR(final sSizeI size){
		y=x=0;
		w=size.w; h=size.h;
	}
	
	public sRectR Set(float left, float top, float width, float height) {
		x = left;
		y = top;
		w = width;
		h = height;
		return this;
	}

	/**
	 * Scales x and width by fw and y and height by fh in place, returning this for chaining.
	 */
	public sRectR Mul(float fw, float fh) {
		x *= fw;
		w *= fw;
		y *= fh;
		h *= fh;
		return this;
	}

	public sRectR(float left, float top, float width, float height) {
		x = left;
		y = top;
		w = width;
		h = height;
	}

	public sRectA toAbsolute() {
		return new sRectA(x, y, x + w, y + h);
	}

	public boolean Contain(final float x, final float y) {
		if (x < this.x || y < this.y || x - this.x > this.w
				|| y - this.y > this.h)
			return false;
		else
			return true;
	}

	public static sRectR Lerp(sRectR dst, final sRectR src1, final sRectR src2,
			final float p) {
		if (dst==null) dst = new sRectR();
		final float po = (1 - p);
		dst.Set(src1.x * po + src2.x * p, src1.y * po + src2.y * p, src1.w * po
				+ src2.w * p, src1.h * po + src2.h * p);
		return dst;
	}

	/**
	 * Takes the larger origin and the smaller size, each field on its own; (0,0,10,10) with
	 * (5,5,10,10) gives (5,5,10,10).
	 */
	public static sRectR min(final sRectR r1, final sRectR r2) {
		return new sRectR(Math.max(r1.x, r2.x), Math.max(r1.y, r2.y), Math.min(
				r1.w, r2.w), Math.min(r1.h, r2.h));
	}

	/**
	 * Takes the smaller origin and the larger size, each field independently.
	 */
	public static sRectR max(final sRectR r1, final sRectR r2) {
		return new sRectR(Math.min(r1.x, r2.x), Math.min(r1.y, r2.y), Math.max(
				r1.w, r2.w), Math.max(r1.h, r2.h));
	}

	public sRectR clone() {
		return new sRectR(x, y, w, h);
	}

	public String toString() {
		return String.format(" %f;%f;%f;%f ", x, y, w, h);
	}
}
