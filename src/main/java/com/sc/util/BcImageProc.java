/*
 * Wraps the native "bip" image-processing library. Parameters are pushed by name as float arrays,
 * and palette colours go in as normalized floats under the name "palette". The Execute and Query
 * helpers pack their four buffers or Bitmaps into a four-slot array before calling the native
 * entry point; for Execute, slot 0 is the destination.
 */
package com.sc.util;

import android.graphics.Bitmap;

public class BcImageProc {

	public static void SetPaletteColor(int index, int value) {
		// Maps a 0 to 255 channel value onto -0.5 to 0.5, so 255 gives 0.5 and 0 gives -0.5.
		float fval[] = {index, value / 255f - 0.5f};
		PushParam("palette", fval);
	}

    private static int charToByte(char c) {
        String hexStr = "0123456789ABCDEF";//十六进制字符范围
        int v = hexStr.indexOf(c);
        return v;
    }

	/**
	 * Reads six hex digits, in either case, as three bytes for palette slots 0, 1 and 2. For
	 * example, "1A2B3C" sets slot 0 from 0x1A (26), slot 1 from 0x2B (43) and slot 2 from 0x3C
	 * (60). A string of any other length is ignored.
	 */
	public static void SetPaletteColor(String cidhex) {
        if(cidhex.length()!=6){
            return;
        }
        cidhex=cidhex.toUpperCase();//转换大写
        char[]cidc=cidhex.toCharArray();
        int ci=0;
        for(int i=0;i<cidhex.length();i+=2){
            int v0=charToByte(cidc[i+0]);
            int v1=charToByte(cidc[i+1]);
            int v=v0<<4|v1;
            SetPaletteColor(ci,v);
            ci++;
        }
	}

	public static void SetPaletteColor(int back, int word, int shadow, int buffer) {
		SetPaletteColor(0, back);
		SetPaletteColor(1, word);
		SetPaletteColor(2, shadow);
		SetPaletteColor(3, buffer);
	}

	public static int SetParam(String name, float a0, float a1, float a2, float a3) {
		int ret = PushParam(name, new float[]{a0, a1, a2, a3});
		return ret;
	}

	public static native int Convert(int[] src_op, byte[] oimg_data, Bitmap bmp, byte[] oimg_data_for_op);

	public static native int ExecuteAA(String proj, Object[] arg);

	public static native int ExecuteBA(String proj, Bitmap[] arg);

	public static native int PushParam(String name, float[] ff);

	public static native int QueryAA(String proj, float[] outfv, Object[] arg);

	public static native int QueryBA(String proj, float[] outfv, Bitmap[] arg);

	public static float[] QueryB(String proj, float[] fv, Bitmap b0, Bitmap b1, Bitmap b2, Bitmap b3) {
		Bitmap[] b = new Bitmap[4];
		b[0] = b0;
		b[1] = b1;
		b[2] = b2;
		b[3] = b3;
		// A null output array is replaced by 16 floats. The native status is dropped, and the same
		// array passed to QueryBA is returned, so any values written into it reach the caller.
		if (fv == null)
			fv = new float[16];
		int cc = QueryBA(proj, fv, b);
		return fv;
	}

	public static float[] QueryO(String proj, float[] fv, byte[] b0, byte[] b1, byte[] b2, byte[] b3) {
		Object[] o = new Object[4];
		o[0] = b0;
		o[1] = b1;
		o[2] = b2;
		o[3] = b3;
		if (fv == null)
			fv = new float[16];
		int cc = QueryAA(proj, fv, o);
		return fv;
	}

	public static int ExecuteO(String projname, byte[] dst, byte[] src, byte[] source, byte[] src_2) {
		Object[] ab = new Object[4];
		ab[0] = dst;
		ab[1] = src;
		ab[2] = source;
		ab[3] = src_2;
		int ret = ExecuteAA(projname, ab);
		return ret;
	}

	public static int ExecuteB(String projname, Bitmap dst, Bitmap src0, Bitmap src1, Bitmap src2) {
		Bitmap[] ab = new Bitmap[4];
		ab[0] = dst;
		ab[1] = src0;
		ab[2] = src1;
		ab[3] = src2;
		int ret = ExecuteBA(projname, ab);
		return ret;
	}

	static {

		System.loadLibrary("bip");

		// never true; only references the native entry points
		if (Boolean.valueOf(false)) {
			PushParam(null, null);
			ExecuteBA(null, null);
			ExecuteAA(null, null);
			QueryBA(null, null, null);
			QueryAA(null, null, null);
			Convert(null, null, null, null);
		}
	}
}
