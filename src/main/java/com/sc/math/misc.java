/*
 * Stateless float helpers for angles, interpolation, clamping, powers of two, alignment rectangles
 * and triangle hit tests, plus GetScreenCoord, which pushes vertices through a chain of sMtx4
 * transforms with sMtx4.MultiplyMVF3. get_hermit_param fills the caller's array or allocates one
 * when given null, while getAlignRect always returns a new sRectA.
 */
package com.sc.math;

public class misc {

	public static final float PI = 3.1415927f;
	public static final float PI_1D2 = 1.5707964f;
	public static final float PI_3D4 = 2.3561945f;
	public static final float PI_1D4 = 0.7853982f;
	public static final float PI_2 = 6.2831855f;
	public static final float Dgr2Rad = 0.01745329f;
	public static final float Rad2Dgr = 57.29578f;

	/**
	 * Scans from the end, so among duplicate entries the highest matching index wins; a null str
	 * returns -1 without scanning.
	 */
	public static int getStrIndex(final String[] strings, final String str) {
		if (str != null)
			for (int i = strings.length - 1; i >= 0; i--)
				if (str.contentEquals(strings[i]) == true)
					return i;

		return -1;
	}

	public static sRectA getAlignRect(final float width, final float height,
			final float align_x, final float align_y) {
		final sRectA rect = new sRectA();
		// An align of -1 puts the left edge at 0, 0 centres the rectangle, and 1 puts the right
		// edge at 0; width 100 with align_x 0 gives l = -50, r = 50.
		rect.l = -((align_x + 1) * 0.5f) * width;
		rect.r = rect.l + width;
		rect.t = -((align_y + 1) * 0.5f) * height;
		rect.b = rect.t + height;

		return rect;
	}

	/**
	 * Cubic Hermite basis weights for p come first, then p squared and p cubed, so param needs at
	 * least six floats; p = 0.5 gives 0.5, 0.5, 0.125, -0.125, 0.25, 0.125.
	 */
	public static float[] get_hermit_param(float[] param, final float p) {
		if (param == null)
			param = new float[6];
		final float v0 = p;
		final float v1 = v0 * v0;
		final float v2 = v1 * v0;

		param[0] = 2 * v2 - 3 * v1 + 1;
		param[1] = 3 * v1 - 2 * v2;
		param[2] = -2 * v1 + v2 + v0;
		param[3] = v2 - v1;

		param[4] = v1;
		param[5] = v2;
		return param;
	}

	public static float toRadian(final float degree) {
		return Dgr2Rad * degree;
	}

	/**
	 * Takes radians.
	 */
	public static float toDegree(final float radian) {
		return Rad2Dgr * radian;
	}

	public static float getDistance(final float x, final float y) {
		return (float) Math.sqrt(x * x + y * y);
	}

	public static float getOrientAngle(final int orient) {
		if (orient == 0)
			return 0;
		else
			return PI_1D2 * orient;
	}

	public static float lerpLinear(final float from, final float to,
			final float p) {
		return from * (1 - p) + to * p;
	}

	public static float smoothLerp(final float f, final float from,
			final float to) {
		if (f > to)
			return 1.0f;
		else if (f < from)
			return 0;
		else
			return (f - from) / (to - from);
	}

	public static float clamp(final float min, final float max, final float value) {
		if (value < min)
			return min;
		else if (value > max)
			return max;
		else
			return value;
	}

	/**
	 * Smallest power of two not below value: 5 gives 8 and 8 gives 8, while negative input returns
	 * 1 because the loop never runs.
	 */
	public static int getMaxPower2(final int value) {
		if (value == 0)
			return 0;
		int c = 1;
		while (c < value)
			c <<= 1;
		return c;
	}

	public static int getMinPower2(final int value) {
		if (value == 0)
			return 0;
		int c = 1;
		// The loop stops at the first power above value and the shift steps back one, so 5 gives 4
		// and 8 gives 8.
		while (c <= value)
			c <<= 1;
		return c >> 1;
	}

	public static void GetScreenCoord(final float[] target, int tar_offset,
			final float[] vertcs, int vert_offset, final int vert_size,
			final sMtx4[] mtxs) {
		final float[] tmp = new float[16];

		for (int i = 0; i < vert_size; i++) {
			tmp[0] = vertcs[vert_offset];
			tmp[1] = vertcs[vert_offset + 1];
			tmp[2] = vertcs[vert_offset + 2];

			int toffset = 0;
			// Matrices apply in array order up to the first null, with stage j reading tmp at 4j
			// and writing at 4j + 4, so at most three stages fit in tmp; at least one non-null
			// matrix is required, or the read below indexes tmp[-4].
			for (int j = 0; j < mtxs.length; j++)
				if (mtxs[j] != null) {
					sMtx4.MultiplyMVF3(tmp, toffset + 4, tmp, toffset, 1.0f,
							mtxs[j]);
					toffset += 4;
				} else
					break;

			// reads the input of the last transform stage
			target[tar_offset] = tmp[toffset - 4];
			target[tar_offset + 1] = tmp[toffset - 3];
			vert_offset += 3;
			tar_offset += 2;
		}
	}

	/**
	 * Solves P = A + u(C - A) + v(B - A) for the triangle A, B, C in vertices[0..5] and accepts
	 * points on the edges; A(0,0), B(1,0), C(0,1) with P(0.25, 0.25) gives u = v = 0.25, so it
	 * returns true.
	 */
	public static boolean IsInTriangle(final float x, final float y,
			final float[] vertices, final int index, final float[] out) {
		final float v0_x = vertices[4] - vertices[0];
		final float v0_y = vertices[5] - vertices[1];
		final float v1_x = vertices[2] - vertices[0];
		final float v1_y = vertices[3] - vertices[1];

		final float v2_x = x - vertices[0];
		final float v2_y = y - vertices[1];

		final float dot00 = v0_x * v0_x + v0_y * v0_y;
		final float dot01 = v0_x * v1_x + v0_y * v1_y;
		final float dot02 = v0_x * v2_x + v0_y * v2_y;
		final float dot11 = v1_x * v1_x + v1_y * v1_y;
		final float dot12 = v1_x * v2_x + v1_y * v2_y;

		final float inv = 1.0f / (dot00 * dot11 - dot01 * dot01);
		final float u = (dot11 * dot02 - dot01 * dot12) * inv;
		if ((u < 0.0f) || (u > 1.0f)) // if u out of range, return directly
			return false;

		final float v = (dot00 * dot12 - dot01 * dot02) * inv;
		if ((v < 0.0f) || (v > 1.0f)) // if v out of range, return directly
			return false;

		if (u + v <= 1.0f) {
			if (out != null) {
				out[0] = u;
				out[1] = v;
			}
			return true;
		} else
			return false;
	}
}
