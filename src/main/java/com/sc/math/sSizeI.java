/*
 * Integer width and height, built from values or an Android Size, with an aspect ratio, exact
 * comparison, copying and per-field min and max.
 */
package com.sc.math;

import android.util.Size;

public class sSizeI {
	public int w, h;

	public sSizeI() {
	}

	public sSizeI(Size size) {
		w = size.getWidth();
		h = size.getHeight();
	}

	public sSizeI(final int width, final int height) {
		w = width;
		h = height;
	}

	public sSizeI Set(final int width, final int height) {
		w = width;
		h = height;
		return this;
	}

	/**
	 * Uses float division, so 1920 by 1080 gives about 1.778, and a zero height gives infinity or
	 * NaN rather than an exception.
	 */
	public float GetAspect() {
		return (float) w / (float) h;
	}

	public boolean sizeEqual(sSizeI obj) {
		return obj.w == w && obj.h == h;
	}

	public sSizeI clone() {
		return new sSizeI(w, h);
	}

	public String toString() {
		return String.format(" %d;%d ", w, h);
	}

	public static sSizeI min(final sSizeI size1, final sSizeI size2) {
		return new sSizeI(Math.min(size1.w, size2.w), Math.min(size1.h,
				size2.h));
	}

	public static sSizeI max(final sSizeI size1, final sSizeI size2) {
		return new sSizeI(Math.max(size1.w, size2.w), Math.max(size1.h,
				size2.h));
	}
}
