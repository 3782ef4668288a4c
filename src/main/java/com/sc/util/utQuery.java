package com.sc.util;

import android.opengl.GLES20;

/**
 * GL capabilities, filled by Check() on the GL thread and read on any thread.
 */
public class utQuery {
	/** Largest texture side; decoding clamps photos to it. Kept at 4096 until a GL driver tells. */
	public static int max_txu_size = 4096;
	/** Snapshot read format: 1 GL_RGB, 2 GL_RGBA, 3 GL_BGRA_EXT (utGL.getSnapGLFormat). */
	public static int snap_prefered = 2;
	public static boolean advisePreferBGRA = false;

	public static void Check() {
		int[] v = new int[2];
		GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, v, 0);
		// A zero or failed query keeps the earlier value, 4096 at first.
		if (v[0] > 0)
			max_txu_size = v[0];
		GLES20.glGetIntegerv(GLES20.GL_IMPLEMENTATION_COLOR_READ_FORMAT, v, 0);
		GLES20.glGetIntegerv(GLES20.GL_IMPLEMENTATION_COLOR_READ_TYPE, v, 1);
		// Only byte-typed read formats are mapped. Any other type or format keeps the earlier
		// snap_prefered.
		if (v[1] == GLES20.GL_UNSIGNED_BYTE)
			switch (v[0]) {
				case GLES20.GL_RGB: snap_prefered = 1; break;
				case GLES20.GL_RGBA: snap_prefered = 2; break;
				case 0x80E1 /* GL_BGRA_EXT */: snap_prefered = 3; break;
			}
		// BGRA is advised only when the driver reports it.
		advisePreferBGRA = snap_prefered == 3;
		utLog.i(1, "caps: txu " + max_txu_size + " snap " + snap_prefered);
	}
}
