package com.sc.util;

import android.opengl.GLES20;

import com.sc.obj.oShader;

import java.nio.FloatBuffer;

/**
 * Vertex layouts. Attribute i of sAttribArray is bound to location i before a program links.
 * Format 1: x,y,z,u,v interleaved (20 bytes a vertex); format 2: x,y pairs.
 */
public class utPixelFormat {
	public static String[] sAttribArray = {"aPos", "aUV"};

	public static void Apply(oShader sh, FloatBuffer verts, int offset, int format) {
		// Stride is in bytes: 5 floats × 4 bytes = 20 for format 1, and 2 floats × 4 bytes = 8 for
		// format 2.
		int stride = format == 1 ? 20 : 8;
		for (int i = 0; i < sAttribArray.length; i++) {
			boolean has = false;
			if (sh.attribTable != null)
				for (oShader.AttribDecl a : sh.attribTable)
					has |= sAttribArray[i].equals(a.name);
			// An attribute the program does not declare is disabled, and so is UV in format 2,
			// which has no UV data.
			if (!has || (i == 1 && format != 1)) {
				GLES20.glDisableVertexAttribArray(i);
				continue;
			}
			// The position counts floats, not bytes. UV starts 3 floats after x,y,z, and only
			// format 1 reaches this line with i == 1.
			verts.position(offset + (i == 0 ? 0 : 3));
			GLES20.glVertexAttribPointer(i, i == 0 && format == 1 ? 3 : 2, GLES20.GL_FLOAT, false, stride, verts);
			GLES20.glEnableVertexAttribArray(i);
		}
		// The buffer position goes back to offset, so the caller sees it where it was passed in.
		verts.position(offset);
	}
}
