/*
 * A 4x4 float matrix held in a 16-element array. Static builders pack their arguments into a float
 * array and pass it with an operation code to GLFunc.MatrixOperate2 or MatrixOperate3, while the
 * vector transforms are computed here and read m[12..14] as translation and m[3], m[7], m[11],
 * m[15] as the w terms. VP2D and VP3D pair LookAt2D with an orthographic or perspective build and
 * write the view and projection matrices into caller arrays at given offsets. A static block fills
 * the shared flips table and flipproj, and SetIdentity reads from that table.
 */
package com.sc.math;

import com.sc.util.GLFunc;

public class sMtx4 implements Cloneable {

	public static final int VP2DMODE_LEFTTOP = 1;
	public static final int VP2DMODE_LEFTBOTTOM = 2;
	public static final int VP2DMODE_CENTERUP = 3;
	public static final int VP2DMODE_CENTERDOWN = 4;
	public static final int VP2DMODE_IDENTITYUP = 5;
	public static final int VP2DMODE_IDENTITYDOWN = 6;

	public float[] m = new float[16];
	static final float copymtxflip[] = { 1, 0, -1, 0, -1, 0, 1, 0, 0, -1, 0, 1,
			0, -1, 0, 1, 0, 1, 0, -1, 0, -1, 0, 1, 1, 0, -1, 0, 1, 0, -1, 0 };

	public sMtx4() {
		// Float arrays start at zero, so setting the diagonal is enough to produce identity.
		m[0] = m[5] = m[10] = m[15] = 1.0f;
	}

	public static sMtx4 BuildSRT(final sMtx4 mtx, final float[] srt,
			final int offset) {
		GLFunc.MatrixOperate2(2, mtx.m, 0, srt, offset);
		return mtx;
	}

	public static sMtx4 BuildSRT(final sMtx4 mtx, final sVec3 scale,
			final sVec3 rotat, final sVec3 trans) {
		// Packs scale, rotation and translation in the same nine-float order the offset overload
		// reads from srt.
		final float[] param = { scale.v[0], scale.v[1], scale.v[2], rotat.v[0],
				rotat.v[1], rotat.v[2], trans.v[0], trans.v[1], trans.v[2] };
		GLFunc.MatrixOperate2(2, mtx.m, 0, param, 0);
		return mtx;
	}

	public static sMtx4 Inverse(sMtx4 di, final sMtx4 so) {
		if (di == null)
			di = new sMtx4();
		GLFunc.MatrixOperate2(1, di.m, 0, so.m, 0);
		return di;
	}

	public static sMtx4 Transpose(sMtx4 di, final sMtx4 so) {
		if (di == null)
			di = new sMtx4();
		GLFunc.MatrixOperate2(3, di.m, 0, so.m, 0);
		return di;
	}

	public static sMtx4 Perspective(final sMtx4 mtx, final float fovy,
			final float aspect, final float wnear, final float wfar,
			final float rotation) {
		final float[] params = { fovy, aspect, wnear, wfar, rotation };
		GLFunc.MatrixOperate2(6, mtx.m, 0, params, 0);
		return mtx;
	}

	public static sMtx4 Ortho(final sMtx4 orthom, final float width,
			final float height, final float znear, final float zfar,
			final float orthoRotat) {
		final float[] params = { width, height, znear, zfar, orthoRotat };
		GLFunc.MatrixOperate2(5, orthom.m, 0, params, 0);
		return orthom;
	}

	public static sMtx4 LookAt(final sMtx4 mtx, final sVec3 eye,
			final sVec3 center, final sVec3 up) {
		final float[] params = { eye.v[0], eye.v[1], eye.v[2], center.v[0],
				center.v[1], center.v[2], up.v[0], up.v[1], up.v[2] };
		GLFunc.MatrixOperate2(4, mtx.m, 0, params, 0);
		return mtx;
	}

	/**
	 * The camera sits at width/2 / tan(angle/2), and near and far lie at that distance minus and
	 * plus size; width 800 with angle pi/2 gives 400, so size 100 yields near 300 and far 500.
	 */
	public static void VP3D(final float[] vp, int vp_offset,
			final float[] proj, int proj_offset, final sRectR view,
			final float angle, final float size, final int orient, final int mode) {
		float local_angle = 0.0f;
		float flip = -1.0f;
		float width = 1.0f;
		float height = 1.0f;

		if (view != null) {
			width = view.w;
			height = view.h;
		}

		// CENTERDOWN turns the up vector by pi, and CENTERUP and IDENTITYUP keep the eye on +z,
		// while the other modes put it on -z through LookAt2D's flip.
		switch (mode) {
		case VP2DMODE_CENTERDOWN:
			local_angle = misc.PI;
			break;
		case VP2DMODE_CENTERUP:
		case VP2DMODE_IDENTITYUP:
			flip = 1.0f;
			break;
		}

		final float m_3dangleXAxis = angle * 0.5f;// θ/2;
		final float m_Half_Z = width * 0.5f / (float) Math.tan(m_3dangleXAxis);
		float size_z = m_Half_Z - size;
		// When size reaches the camera, the camera moves to size + 1 with near 1, and the angle is
		// recomputed so the full width stays in view; width 800 with size 500 gives distance 501,
		// far 1001 and angle 2*atan(400/501).
		if (size_z <= 0.0f) {
			size_z = size + 1.0f;
			final float m_3angleXAxis = (float) Math.atan((width * 0.5f)
					/ size_z);
			final float ye = size_z + size;
			LookAt2D(vp, vp_offset, 0, 0, size_z, local_angle, flip == -1.0f);
			GLFunc.MatrixOperate2(6, proj, proj_offset, new float[] {
					m_3angleXAxis * 2.0f, width / height, 1.0f, ye,
					orient * 0.5f * misc.PI }, 0);
		} else {
			final float ye = m_Half_Z + size;
			LookAt2D(vp, vp_offset, 0, 0, m_Half_Z, local_angle, flip == -1.0f);
			GLFunc.MatrixOperate2(6, proj, proj_offset, new float[] { angle,
					width / height, size_z, ye, orient * 0.5f * misc.PI }, 0);
		}
	}

	public static void VP2D(final float[] vp, final int vp_offset,
			final float[] orthom, final int proj_offset, final sRectR view,
			final int orient, final int mode) {
		float width = 1.0f;
		float height = 1.0f;
		float ox = 0.0f;
		float oy = 0.0f;
		float local_angle = 0;
		float flip = -1.0f;

		if (view != null) {
			width = view.w;
			height = view.h;
		}

		// LEFTBOTTOM and LEFTTOP read view.x and view.y, so view must be non-null for them; both
		// centre the camera on the rectangle, and LEFTTOP also turns up by pi. The eye sits width
		// away, and depth spans -width to width.
		switch (mode) {
		case VP2DMODE_LEFTBOTTOM:
			flip = 1.0f;
			ox = view.x + width * 0.5f;
			oy = view.y + height * 0.5f;
			break;
		case VP2DMODE_LEFTTOP:
			ox = view.x + width * 0.5f;
			oy = view.y + height * 0.5f;
			local_angle = misc.PI;
			break;
		case VP2DMODE_CENTERDOWN:
			local_angle = misc.PI;
			break;
		case VP2DMODE_CENTERUP:
		case VP2DMODE_IDENTITYUP:
			flip = 1.0f;
			break;
		}
		LookAt2D(vp, vp_offset, ox, oy, width, local_angle,
				flip == -1.0f);
		GLFunc.MatrixOperate2(5, orthom, proj_offset, new float[] { width,
				height, -width, width, orient * 0.5f * misc.PI }, 0);
	}

	public static void VP2D(final float[] mtx, final int offset,
			final sRectR view, final int orient, final int mode) {
		// A 32-float scratch holds the view in 0-15 and the projection in 16-31, which are then
		// combined by the same operation as Multiply, with the view as the left operand.
		final float[] vp = new float[32];
		VP2D(vp, 0, vp, 16, view, orient, mode);
		GLFunc.MatrixOperate3(0, mtx, offset, vp, 0, vp, 16);
	}

	public static void LookAt2D(final float[] vp, final int offset,
			final float dx, final float dy, final float dz, final float orient,
			final boolean flip) {
		// The eye is at (dx, dy, +/-dz) looking straight at (dx, dy, 0) with up (sin orient, cos
		// orient, 0), so orient 0 gives up +y and pi gives -y.
		final float fz = flip ? -dz : dz;
		GLFunc.MatrixOperate2(4, vp, offset, new float[] { dx, dy, fz, dx, dy,
				0, (float) Math.sin(orient), (float) Math.cos(orient), 0 }, 0);
	}

	public static sMtx4 LookAt2D(final sMtx4 viewmtx, final float dx,
			final float dy, final float orient, boolean flip) {
		LookAt2D(viewmtx.m, 0, dx, dy, 1.0f, orient, flip);
		return viewmtx;
	}

	public static sMtx4 Multiply(final sMtx4 mtx, final sMtx4 l,
			final sMtx4 r) {
		GLFunc.MatrixOperate3(0, mtx.m, 0, l.m, 0, r.m, 0);
		return mtx;
	}

	public static float[] Multiply(final float[] mtx, final int offset,
			final float[] l, final int l_offset, final float[] r, final int r_offset) {
		GLFunc.MatrixOperate3(0, mtx, offset, l, l_offset, r, r_offset);
		return mtx;
	}

	public static sVec2 MultiplyMV2(sVec2 v, final sVec2 vin, final sMtx4 mtx) {
		if (v == null)
			v = new sVec2();
		// Only x and y are read, so z is taken as 0 and w as 1, and no perspective divide is done.
		v.Set(vin.v[0] * mtx.m[0] + vin.v[1] * mtx.m[4] + mtx.m[12], vin.v[0]
				* mtx.m[1] + vin.v[1] * mtx.m[5] + mtx.m[13]);
		return v;
	}

	public static sVec3 MultiplyMV3(sVec3 v, final sVec3 vin, final float en,
			final sMtx4 mtx) {
		if (v == null)
			v = new sVec3();
		// Because the result goes to a separate buffer first, v may be the same object as vin.
		final float[] fsv = new float[4];
		MultiplyMVF3(fsv, 0, vin.v, 0, en, mtx);
		v.Set(fsv[0], fsv[1], fsv[2]);
		return v;
	}

	/**
	 * en is the input w, 1 for points and 0 for directions. The output range must not overlap the
	 * input, since to[to_offset] is written before the later components read vin.
	 */
	public static void MultiplyMVF3(final float[] to, final int to_offset,
			final float[] vin, final int vin_offset, final float en,
			final sMtx4 mtx) {
		to[to_offset] = vin[vin_offset] * mtx.m[0] +

				vin[vin_offset + 1] * mtx.m[4] +

				vin[vin_offset + 2] * mtx.m[8] +

				en * mtx.m[12];

		to[to_offset + 1] = vin[vin_offset] * mtx.m[1] +

				vin[vin_offset + 1] * mtx.m[5] +

				vin[vin_offset + 2] * mtx.m[9] +

				en * mtx.m[13];

		to[to_offset + 2] = vin[vin_offset] * mtx.m[2] +

				vin[vin_offset + 1] * mtx.m[6] +

				vin[vin_offset + 2] * mtx.m[10] +

				en * mtx.m[14];

		final float W = vin[vin_offset] * mtx.m[3] +

				vin[vin_offset + 1] * mtx.m[7] +

				vin[vin_offset + 2] * mtx.m[11] +

				en * mtx.m[15];

		// A W of 0 leaves the result undivided, and a W of 1 skips the divide.
		if (W == 0)
			return;
		else if (W != 1) {
			to[to_offset] /= W;
			to[to_offset + 1] /= W;
			to[to_offset + 2] /= W;
		}
	}

	public static sVec4 MultiplyMV4(sVec4 v, final sVec4 vin, final sMtx4 mtx) {
		if (v == null)
			v = new sVec4();

		// MultiplyMVF4 writes each component before it reads the inputs for the next, so v must
		// not be the same object as vin.
		MultiplyMVF4(v.v, 0, vin.v, 0, mtx);
		v.Normalize();
		return v;
	}

	public static void MultiplyMVF4(final float[] to, final int to_offset,
			final float[] vin, final int vin_offset, final sMtx4 mtx) {
		to[to_offset] = vin[vin_offset] * mtx.m[0] +

				vin[vin_offset + 1] * mtx.m[4] +

				vin[vin_offset + 2] * mtx.m[8] +

				vin[vin_offset + 3] * mtx.m[12];

		to[to_offset + 1] = vin[vin_offset] * mtx.m[1] +

				vin[vin_offset + 1] * mtx.m[5] +

				vin[vin_offset + 2] * mtx.m[9] +

				vin[vin_offset + 3] * mtx.m[13];

		to[to_offset + 2] = vin[vin_offset] * mtx.m[2] +

				vin[vin_offset + 1] * mtx.m[6] +

				vin[vin_offset + 2] * mtx.m[10] +

				vin[vin_offset + 3] * mtx.m[14];

		to[to_offset + 3] = vin[vin_offset] * mtx.m[3] +

				vin[vin_offset + 1] * mtx.m[7] +

				vin[vin_offset + 2] * mtx.m[11] +

				vin[vin_offset + 3] * mtx.m[15];
	}

	public static final sMtx4[] flips;
	public static final sMtx4 flipproj;
	static {
		flips = new sMtx4[8];
		// Each flips[i] starts as identity and takes its upper-left 2x2 (m[0], m[1], m[4], m[5])
		// from column i of copymtxflip, read as four rows of eight.
		for (int i = 0; i < 8; i++) {
			final sMtx4 mtxi = new sMtx4();
			flips[i] = mtxi;
			mtxi.m[0] = sMtx4.copymtxflip[i];
			mtxi.m[1] = sMtx4.copymtxflip[8 + i];
			mtxi.m[4] = sMtx4.copymtxflip[16 + i];
			mtxi.m[5] = sMtx4.copymtxflip[24 + i];
			mtxi.m[10] = mtxi.m[15] = 1.0f;
		}
		// flipproj is an Ortho build with width and height 1, depth -1 to 1 and no rotation.
		flipproj = Ortho(new sMtx4(), 1, 1, -1, 1, 0);
	}

	public static sMtx4 NewIdentity() {
		return new sMtx4();
	}

	public void SetIdentity() {
		// Copies all 16 entries of flips[0], which the static block builds.
		System.arraycopy(flips[0].m, 0, m, 0, 16);
	}

	@Override
	public sMtx4 clone() {
		final sMtx4 mtx = new sMtx4();
		System.arraycopy(m, 0, mtx.m, 0, 16);
		return mtx;
	}
}
