// Stand-in for the native library "glf" behind com.sc.util.GLFunc (a Robolectric shadow).
package com.sc.natives;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.sc.util.GLFunc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matrices are column-major; "a then b" products put b on the left (out = b * a). Angles are in
 * radians, the field of view of a perspective is horizontal (FovReferenceH 1) and Euler angles
 * turn about x, then y, then z (EulerSequence 0), right-handed (Coordinate 1): the values
 * PointerPack sets. Curves are NaN-separated x,y polylines drawn as line strips on attribute 0.
 */
@Implements(GLFunc.class)
public class ShadowGLFunc {
    static final Map<String, float[]> params = new HashMap<>();
    static final Map<Integer, float[]> curves = new HashMap<>();

    @Implementation
    public static int MatrixOperate2(int op, float[] a, int ao, float[] b, int bo) {
        float[] r = new float[16];
        float[] t = new float[16];
        switch (op) {
            case GLFunc.MF2_IDENTITY:
                Matrix.setIdentityM(r, 0);
                break;
            case GLFunc.MF2_INVERSE:
                if (!Matrix.invertM(r, 0, b, bo))
                    return -1;
                break;
            case GLFunc.MF2_TRANSPOSE:
                Matrix.transposeM(r, 0, b, bo);
                break;
            case GLFunc.MF2_SRT:
                euler(t, b[bo + 3], b[bo + 4], b[bo + 5]);
                Matrix.setIdentityM(r, 0);
                Matrix.translateM(r, 0, b[bo + 6], b[bo + 7], b[bo + 8]);
                Matrix.multiplyMM(r, 0, r.clone(), 0, t, 0);
                Matrix.scaleM(r, 0, b[bo], b[bo + 1], b[bo + 2]);
                break;
            case GLFunc.MF2_ROTATE_EULER:
                euler(r, b[bo], b[bo + 1], b[bo + 2]);
                break;
            case GLFunc.MF2_LOOKAT:
                Matrix.setLookAtM(r, 0, b[bo], b[bo + 1], b[bo + 2], b[bo + 3], b[bo + 4], b[bo + 5],
                        b[bo + 6], b[bo + 7], b[bo + 8]);
                break;
            case GLFunc.MF2_ORTHO:
                Matrix.orthoM(t, 0, -b[bo] / 2, b[bo] / 2, -b[bo + 1] / 2, b[bo + 1] / 2, b[bo + 2], b[bo + 3]);
                rotated(r, t, b[bo + 4]);
                break;
            case GLFunc.MF2_PERSPECTIVE: {
                float f = 1f / (float) Math.tan(b[bo] / 2), n = b[bo + 2], fa = b[bo + 3];
                t[0] = f;
                t[5] = f * b[bo + 1];
                t[10] = (fa + n) / (n - fa);
                t[11] = -1;
                t[14] = 2 * fa * n / (n - fa);
                rotated(r, t, b[bo + 4]);
            }
            break;
            default:
                return -1;
        }
        System.arraycopy(r, 0, a, ao, 16);
        return 0;
    }

    static void euler(float[] r, float x, float y, float z) {
        float[] t = new float[16];
        Matrix.setRotateM(r, 0, (float) Math.toDegrees(z), 0, 0, 1);
        Matrix.setRotateM(t, 0, (float) Math.toDegrees(y), 0, 1, 0);
        Matrix.multiplyMM(r, 0, r.clone(), 0, t, 0);
        Matrix.setRotateM(t, 0, (float) Math.toDegrees(x), 1, 0, 0);
        Matrix.multiplyMM(r, 0, r.clone(), 0, t, 0);
    }

    /** r = (turn about z by ang) * m: the projected picture turned on screen. */
    static void rotated(float[] r, float[] m, float ang) {
        float[] z = new float[16];
        Matrix.setRotateM(z, 0, (float) Math.toDegrees(ang), 0, 0, 1);
        Matrix.multiplyMM(r, 0, z, 0, m, 0);
    }

    @Implementation
    public static int MatrixOperate3(int op, float[] a, int ao, float[] l, int lo, float[] r, int ro) {
        if (op != 0)
            return -1;
        float[] o = new float[16];
        Matrix.multiplyMM(o, 0, r, ro, l, lo);
        System.arraycopy(o, 0, a, ao, 16);
        return 0;
    }

    @Implementation
    public static int SetParam(String op, float[] fl) {
        params.put(op, fl.clone());
        return 0;
    }

    static int get(int[] kv, int key, int def) {
        for (int i = 0; i + 1 < kv.length; i += 2)
            if (kv[i] == key)
                return kv[i + 1];
        return def;
    }

    /** Fills the rectangle L,R,T,B of the bound texture with colour 203 (ARGB). */
    @Implementation
    public static int TxuClear(int[] kv) {
        int l = get(kv, GLFunc.GLH_TXU_POS_L, 0), t = get(kv, GLFunc.GLH_TXU_POS_T, 0);
        int w = get(kv, GLFunc.GLH_TXU_POS_R, 0) - l, h = get(kv, GLFunc.GLH_TXU_POS_B, 0) - t;
        int c = get(kv, GLFunc.GLH_TXU_COLOR, 0);
        int fmt = get(kv, GLFunc.GLH_TXU_GLFORMAT, GLES20.GL_RGBA), ty = get(kv, GLFunc.GLH_TXU_GLTYPE, GLES20.GL_UNSIGNED_BYTE);
        if (w <= 0 || h <= 0)
            return 0;
        if (ty != GLES20.GL_UNSIGNED_BYTE)
            return -1;
        byte[] px = fmt == GLES20.GL_RGB ? new byte[]{(byte) (c >> 16), (byte) (c >> 8), (byte) c}
                : new byte[]{(byte) (c >> 16), (byte) (c >> 8), (byte) c, (byte) (c >>> 24)};
        ByteBuffer bb = ByteBuffer.allocateDirect(w * h * px.length);
        for (int i = 0; i < w * h; i++)
            bb.put(px);
        bb.position(0);
        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, l, t, w, h, fmt, ty, bb);
        return 0;
    }

    /** Uploads a pixel buffer (with its BufferImageInfo trailer) into the bound texture. */
    @Implementation
    public static int TxuSubImage2D(byte[] src, int[] kv) {
        GLFunc.BufferImageInfo bii = GLFunc.BufferImageInfo.Get(src);
        int w = get(kv, GLFunc.GLH_TXU_WIDTH, bii.w), h = get(kv, GLFunc.GLH_TXU_HEIGHT, bii.h);
        int row = w * GLFunc.GetPixelSize(bii.format), stride = Math.max(row, bii.stride);
        ByteBuffer bb = ByteBuffer.allocateDirect(row * h);
        for (int y = 0; y < h; y++)
            bb.put(src, bii.byteoffset + y * stride, row);
        bb.position(0);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, get(kv, GLFunc.GLH_TXU_POS_L, 0), get(kv, GLFunc.GLH_TXU_POS_T, 0),
                w, h, get(kv, GLFunc.GLH_TXU_GLFORMAT, GLES20.GL_RGBA), get(kv, GLFunc.GLH_TXU_GLTYPE, GLES20.GL_UNSIGNED_BYTE), bb);
        return 0;
    }

    @Implementation
    public static int TxuSubImage2D(Bitmap src, int[] kv) {
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, get(kv, GLFunc.GLH_TXU_POS_L, 0), get(kv, GLFunc.GLH_TXU_POS_T, 0), src);
        return 0;
    }

    static final Pattern DECL = Pattern.compile(
            "\\b(attribute|uniform)\\s+(?:(?:lowp|mediump|highp)\\s+)?(\\w+)\\s+([^;]+);");

    /** Lists the attributes and uniforms of GLSL source as "name;t0;t1;" (utShader.AnalyseAU). */
    @Implementation
    public static String AnalyseShader(String src) {
        StringBuilder sb = new StringBuilder();
        Matcher m = DECL.matcher(src.replaceAll("//[^\n]*|/\\*(?s:.*?)\\*/", ""));
        while (m.find()) {
            String ty = m.group(2);
            int kind = 1, num = 1;
            if (ty.startsWith("mat")) {
                kind = 2;
                num = ty.charAt(3) - '0';
            } else if (ty.startsWith("vec")) {
                num = ty.charAt(3) - '0';
            } else if (ty.equals("float")) {
                num = 1;
            } else {
                kind = 0;
                if (ty.matches("[ib]vec\\d"))
                    num = ty.charAt(4) - '0';
            }
            for (String part : m.group(3).split(",")) {
                Matcher n = Pattern.compile("\\s*(\\w+)\\s*(?:\\[\\s*(\\d+)\\s*\\])?\\s*").matcher(part);
                if (!n.matches())
                    continue;
                int arr = n.group(2) == null ? 1 : Integer.parseInt(n.group(2));
                int t0 = (kind << 4) | (m.group(1).equals("uniform") ? 1 : 0);
                sb.append(n.group(1)).append(';').append(t0).append(';').append(arr << 8 | num).append(';');
            }
        }
        return sb.toString();
    }

    /** Stores the points of a curve (the tree calls it with the curve id first). */
    @Implementation
    public static int CurveModify(int curve_id, int type_and_pt_count_x4, int stride, float[] data) {
        curves.put(curve_id, data.clone());
        return 0;
    }

    /** 0 create, 1 delete, 2 draw; called as (curve id, command). */
    @Implementation
    public static int CurveCmd(int curve_id, int cmd) {
        switch (cmd) {
            case GLFunc.CURVECMD_CREATE:
                curves.put(curve_id, new float[0]);
                break;
            case GLFunc.CURVECMD_DELETE:
                curves.remove(curve_id);
                break;
            case GLFunc.CURVECMD_DRAW: {
                float[] d = curves.get(curve_id);
                if (d == null)
                    return -1;
                FloatBuffer fb = ByteBuffer.allocateDirect(d.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                fb.put(d).position(0);
                GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 8, fb);
                GLES20.glEnableVertexAttribArray(0);
                int start = 0;
                for (int i = 0; i <= d.length; i++)
                    if (i == d.length || Float.isNaN(d[i])) {
                        int n = (i - start) / 2;
                        if (n > 1)
                            GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, start / 2, n);
                        start = i + 1;
                    }
            }
            break;
        }
        return 0;
    }

    /**
     * Recolours text drawn in marker colours: each pixel's red, green and blue amounts weigh the
     * colours given for 240 (word), 241 (shadow) and 242 (background).
     */
    @Implementation
    public static int FixFontImage(Bitmap bmp, int[] format) {
        int word = get(format, GLFunc.GLH_FONT_COLORWORD, 0), shadow = get(format, GLFunc.GLH_FONT_COLORSHADOW, 0),
                back = get(format, GLFunc.GLH_FONT_COLORBACK, 0);
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int p = px[i], out = 0;
            for (int sh = 0; sh < 32; sh += 8) {
                float v = ((p >> 16 & 255) * (word >>> sh & 255) + (p >> 8 & 255) * (shadow >>> sh & 255)
                        + (p & 255) * (back >>> sh & 255)) / 255f;
                out |= Math.min(255, Math.round(v)) << sh;
            }
            px[i] = out;
        }
        bmp.setPixels(px, 0, w, 0, 0, w, h);
        return 0;
    }
}
