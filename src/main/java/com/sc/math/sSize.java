/*
 * A float width and height pair with setters, an exact-equality comparison, copying and a
 * semicolon-separated text form.
 */
package com.sc.math;

public class sSize {
	public float w, h;

	public sSize(){}
	
	public sSize(final float width, final float height) {
		w = width;
		h = height;
	}
	
	public sSize Set(final float width, final float height) {
		w = width;
		h = height;
		return this;
	}

	public boolean sizeEqual(sSize obj) {
		return obj.w == w && obj.h == h;
	}

	public sSize clone() {
		return new sSize(w, h);
	}
	
	public String toString() {
		return String.format(" %f;%f ", w, h);
	}
}
