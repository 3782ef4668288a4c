/*
 * Builds and inspects OpenGL ES 2.0 shader programs, and draws a unit quad with them.
 * LoadAssetShader reads vertex and fragment source from assets, compiles each one through
 * CompileShader and links them through LinkProgram; if a later step fails, it deletes whatever
 * objects were already created. An oShader's uniform and attribute tables come from one of two
 * places: querying the linked program (GetActiveUniforms, GetActiveAttrib), or descriptor strings
 * parsed by AnalyseAU and matched against the program by ClassifyAU. Both paths code the uniform
 * kind as 0x100 for integer-like types, 0x200 for float scalars and vectors, and 0x300 for
 * matrices. Every GL call here needs a current GL context on the calling thread.
 */
package com.sc.util;

import android.content.res.AssetManager;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.sc.ResManager;
import com.sc.obj.oMtxStack;
import com.sc.obj.oShader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Comparator;

public class utShader
{
	public static final String TAG = "sc.util";

	/**
	 * One descriptor produced by AnalyseAU: type holds 0x100, 0x200 or 0x300, and num holds the
	 * component count, which classify squares for matrices.
	 */
	public static class oAUDesc {
		public String name;
		public boolean isUniform;
		public int arraysize = 1;
		public int type;
		public int num;
	}

	/**
	 * Writes the vertex shader, fragment shader and program ids into pib at spos, spos+1 and
	 * spos+2, so pib needs three free slots from spos. Returns 0 on success; -1 for empty source
	 * or a failed vertex compile; -2 for a failed fragment compile; -3 for a failed link.
	 */
	public static int LoadAssetShader(AssetManager mgr, String folder, String vn, String fn, int pib[], int spos)
	{
		String vs = utFiles.LoadAssetsTxt(mgr, folder, vn);
		String fs = utFiles.LoadAssetsTxt(mgr, folder, fn);
		if (vs.isEmpty() || fs.isEmpty()) return -1;

		pib[spos+0] = CompileShader(vs, true);
		if (pib[spos+0] == 0) return -1;

		pib[spos+1] = CompileShader(fs, false);
		if (pib[spos+1] == 0) {
			ReleaseShader(pib[spos+0], 0, 0);
			return -2;
		}

		// After a successful link the two shader objects stay alive next to the program, so all
		// three ids in pib still need ReleaseShader later.
		pib[spos+2] = LinkProgram(pib[spos+0], pib[spos+1]);
		if (pib[spos+2] == 0) {
			ReleaseShader(pib[spos+0], pib[spos+1], 0);
			return -3;
		}

		return 0;
	}

	/**
	 * Ids of 0 are skipped, so callers pass 0 for any object they never created.
	 */
	public static void ReleaseShader(int ps0, int ps1, int ps2)
	{
		if (ps0 != 0) GLES20.glDeleteShader(ps0);
		if (ps1 != 0) GLES20.glDeleteShader(ps1);
		if (ps2 != 0) GLES20.glDeleteProgram(ps2);
	}

	public static int CompileShader(String shd, boolean isvert)
	{
		int ps = 0;
		int[] var = new int[2];

		ps = GLES20.glCreateShader(isvert ? GLES20.GL_VERTEX_SHADER : GLES20.GL_FRAGMENT_SHADER);
		if (ps == 0) return 0;

		GLES20.glShaderSource(ps, shd);
		GLES20.glCompileShader(ps);

		GLES20.glGetShaderiv(ps, GLES20.GL_COMPILE_STATUS, var, 0);
		if (var[0] == 0) {
			utLog.e(1, "VS compile Error. " + GLES20.glGetShaderInfoLog(ps));
			ReleaseShader(ps, 0, 0);
			return 0;
		}

		return ps;
	}

	public static int LinkProgram(int ps0, int ps1)
	{
		int[] var = new int[2];

		int ps = GLES20.glCreateProgram();
		if (ps == 0) return 0;
		// Bindings only take effect if made before glLinkProgram; the name at index i of
		// sAttribArray gets attribute location i.
		for (int i = 0; i < utPixelFormat.sAttribArray.length; i ++) {
			GLES20.glBindAttribLocation(ps, i, utPixelFormat.sAttribArray[i]);
		}

		GLES20.glAttachShader(ps, ps0);
		GLES20.glAttachShader(ps, ps1);

		GLES20.glLinkProgram(ps);

		GLES20.glGetProgramiv(ps, GLES20.GL_LINK_STATUS, var, 0);
		if (var[0] == 0) {
			utLog.e(1, "Prg Link Error." + GLES20.glGetProgramInfoLog(ps));
			ReleaseShader(0, 0, ps);
			return 0;
		}

		return ps;
	}

	/**
	 * var[0] first receives the uniform count and is then reused for each uniform: var[0] gets its
	 * array size and var[1] its GL type.
	 */
	public static oShader.UniformDecl[] GetActiveUniforms(int pb)
	{
		int[] var = new int[4];
		oShader.UniformDecl[] ud;

		//extract information
		GLES20.glGetProgramiv(pb, GLES20.GL_ACTIVE_UNIFORMS, var, 0);
		int cnt = var[0];
		ud = new oShader.UniformDecl[cnt];

		for (int i = 0; i < cnt; i ++) {
			oShader.UniformDecl u = new oShader.UniformDecl();

			u.name = GLES20.glGetActiveUniform(pb, i, var, 0, var, 1);
			// Array uniforms report names such as "m[0]". The suffix is cut so the location lookup
			// uses the base name, which resolves to element 0. A name that starts with '[' is left
			// whole because f must be above 0.
			int f = u.name.indexOf('[');
			if (f > 0) u.name = u.name.substring(0, f);
			u.pos = GLES20.glGetUniformLocation(pb, u.name);

			// GL types not listed below leave unitype and unitsize as UniformDecl initialises
			// them.
			switch (var[1])
			{
			case GLES20.GL_INT:
			case GLES20.GL_SAMPLER_2D:
			case GLES20.GL_SAMPLER_CUBE:
			case GLES11Ext.GL_SAMPLER_EXTERNAL_OES:
				u.unitype = 0x100;
				u.unitsize = 1;
				break;
			case GLES20.GL_FLOAT:
				u.unitype = 0x200;
				u.unitsize = 1;
				break;
			case GLES20.GL_FLOAT_VEC2:
				u.unitype = 0x200;
				u.unitsize = 2;
				break;
			case GLES20.GL_FLOAT_VEC3:
				u.unitype = 0x200;
				u.unitsize = 3;
				break;
			case GLES20.GL_FLOAT_VEC4:
				u.unitype = 0x200;
				u.unitsize = 4;
				break;
			case GLES20.GL_INT_VEC2:
			case GLES20.GL_BOOL_VEC2:
				u.unitype = 0x100;
				u.unitsize = 2;
				break;
			case GLES20.GL_INT_VEC3:
			case GLES20.GL_BOOL_VEC3:
				u.unitype = 0x100;
				u.unitsize = 3;
				break;
			case GLES20.GL_INT_VEC4:
			case GLES20.GL_BOOL_VEC4:
				u.unitype = 0x100;
				u.unitsize = 4;
				break;
			case GLES20.GL_BOOL:
				u.unitype = 0x100;
				u.unitsize = 1;
				break;
			// Matrix unitsize is the full element count: mat2 gives 4, mat3 gives 9, mat4 gives
			// 16.
			case GLES20.GL_FLOAT_MAT2:
				u.unitype = 0x300;
				u.unitsize = 4;
				break;
			case GLES20.GL_FLOAT_MAT3:
				u.unitype = 0x300;
				u.unitsize = 9;
				break;
			case GLES20.GL_FLOAT_MAT4:
				u.unitype = 0x300;
				u.unitsize = 16;
				break;
			}

			u.arraysize = var[0];
			// For example, a vec3 array of 4 gives unitsize 3, arraysize 4 and totalsize 12.
			u.totalsize = u.unitsize * u.arraysize;
			ud[i] = u;
		}
		return ud;
	}

	/**
	 * Orders declarations by ascending uniform location; equal locations compare as 0.
	 */
	public static Comparator<oShader.UniformDecl> uniform_sort = new Comparator<oShader.UniformDecl>() {
		public int compare(oShader.UniformDecl u1, oShader.UniformDecl u2) {
			if (u1.pos == u2.pos) return 0;
			else if (u1.pos < u2.pos) return -1;
			else return 1;
		}
	};

	/**
	 * Keeps only names the linked program reports a location for (q >= 0); names inactive in the
	 * program are dropped without notice.
	 */
	static void classify(ResManager.oVFS vfs, oShader shd, ArrayList<oShader.AttribDecl> ar, ArrayList<oShader.UniformDecl> au) {
		for (oAUDesc ud : vfs.au) {
			if (ud.isUniform) {
				int q = GLES20.glGetUniformLocation(shd.prgid, ud.name);
				if (q >= 0) {
					oShader.UniformDecl u = new oShader.UniformDecl();
					u.name = ud.name;
					u.pos = q;
					u.unitype = ud.type;
					u.arraysize = ud.arraysize;
					u.unitsize = ud.num;
					// matrix?
					if (ud.type == 0x300)
						u.unitsize *= ud.num;
					// For a matrix, num is the side length: num 3 becomes unitsize 9, and with
					// arraysize 2 the totalsize is 18.
					u.totalsize = u.unitsize * u.arraysize;
					au.add(u);
				}
			}
			// attrib
			else {
				int q = GLES20.glGetAttribLocation(shd.prgid, ud.name);
				if (q >= 0) {
					oShader.AttribDecl a = new oShader.AttribDecl();
					a.name = ud.name;
					a.type = ud.type;
					// Attribute size comes from arraysize, not from num.
					a.size = ud.arraysize;
					ar.add(a);
				}
			}
		}
	}

	/**
	 * Needs shd.prgid to be a linked program. Entries in both tables appear in descriptor order,
	 * vertex stage first and then fragment stage.
	 */
	public static void ClassifyAU(oShader shd) {
		ArrayList<oShader.AttribDecl> ar = new ArrayList<>(6);
		ArrayList<oShader.UniformDecl> au = new ArrayList<>(8);

		classify(shd.ptVs, shd, ar, au);
		classify(shd.ptFs, shd, ar, au);

		shd.attribTable = ar.toArray(new oShader.AttribDecl[0]);
		shd.uniTable = au.toArray(new oShader.UniformDecl[0]);
	}

	/**
	 * Input is repeating groups of name;flags;size. Bit 0 of flags marks a uniform, and flags >> 4
	 * indexes tys. The low 8 bits of size are num and the rest are arraysize. Example "c;17;260":
	 * uniform, 17>>4 = 1 gives 0x200, and 260 gives num 4 with arraysize 1. A size below 256 gives
	 * arraysize 0.
	 */
	public static oAUDesc[] AnalyseAU(String str) {
		int[] tys = {0x100, 0x200, 0x300};
		String[] sdata = str.split(";");
		oAUDesc[] result = new oAUDesc[sdata.length / 3];
		int idx = 0;

		// Fields left over after the last complete group of three are ignored; the array holds
		// sdata.length / 3 entries and each one is filled.
		for (int i = 0; i + 2 < sdata.length; i += 3) {
			oAUDesc ud = new oAUDesc();
			ud.name = sdata[i];
			int t0 = Integer.parseInt(sdata[i + 1]);
			int t1 = Integer.parseInt(sdata[i + 2]);

			// base information.
			ud.isUniform = (t0 & 1) != 0;
			ud.type = tys[t0 >> 4];
			ud.num = (t1 & 255);
			// arraysize
			ud.arraysize = t1 >> 8;
			result[idx ++] = ud;
		}

		return result;
	}

	/**
	 * Returns null when the program has no active attributes. Otherwise returns an 8-slot array
	 * indexed by attribute location, with unused slots left null.
	 */
	public static oShader.AttribDecl[] GetActiveAttrib(int pb) // 8
	{
		int[] var = new int[4];
		oShader.AttribDecl[] ad;

		//extract information
		GLES20.glGetProgramiv(pb, GLES20.GL_ACTIVE_ATTRIBUTES, var, 0);

		int acnt = var[0];
		if (acnt == 0) return null;

		ad = new oShader.AttribDecl[8];

		for (int i = 0; i < acnt; i ++) {
			String nm = GLES20.glGetActiveAttrib(pb, i, var, 0, var, 1);
			int fl = GLES20.glGetAttribLocation(pb, nm);

			oShader.AttribDecl a = new oShader.AttribDecl();
			ad[fl] = a;
			a.size = var[0];
			a.type = var[1];
			a.name = nm;

			utLog.w(1, String.format("attrib: %s %d ", nm, fl));
		}

		return ad;
	}

	/**
	 * Layout id passed to utPixelFormat.Apply for quad_center.
	 */
	public static final int quad_format = 1;
	static public FloatBuffer quad_center;

	static {
		// Five floats per vertex: x, y, z, then two values spanning 0 to 1 across the quad. The
		// second four vertices repeat the positions with the last value flipped.
		final float[] fb = {
				-0.5f,-0.5f, 0,0,0,
				 0.5f,-0.5f, 0,1,0,
				 0.5f, 0.5f, 0,1,1,
				-0.5f, 0.5f, 0,0,1,

				-0.5f,-0.5f, 0,0,1,
				 0.5f,-0.5f, 0,1,1,
				 0.5f, 0.5f, 0,1,0,
				-0.5f, 0.5f, 0,0,0,
		};

		// GL client-side arrays need a direct buffer in native byte order, at 4 bytes per float;
		// resetting position to 0 makes reads start at the first vertex.
		quad_center = ByteBuffer.allocateDirect(fb.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		quad_center.put(fb).position(0);
	}

	/**
	 * With no matrix stack, the low 4 bits of flag pick the copy matrix. Bit 0x100 draws only the
	 * first three fan vertices, which is one triangle. Because the offset is 0, only the first
	 * four vertices of quad_center are used here.
	 */
	public static void SimpleQuad(oShader shd, oMtxStack matStk, int flag)
	{
		shd.UseMe();
		shd.SetDefaultOnly();

		if (matStk != null)
			shd.SetWVPMatrix(matStk);
		else
			shd.SetCopyMatrix(flag & 0xf);

		int count = (flag & 0x100) != 0 ? 3 : 4;

		utPixelFormat.Apply(shd, quad_center, 0, quad_format);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, count);
	}
}
