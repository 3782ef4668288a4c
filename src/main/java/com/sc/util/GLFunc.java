/*
 * Binds the native "glf" library for matrix operations, texture sub-image uploads, curve drawing,
 * shader analysis and font images, and defines the codes those calls take. BufferImageInfo
 * describes a raw image held in a byte array. The pixel data comes first, and width, height,
 * stride, format and byte offset are packed into a block at the end of the same array. A buffer
 * built by NewArray or NewByteBuffer therefore carries its own layout when it is handed to
 * TxuSubImage2D or read back by utBmp.
 */
package com.sc.util;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GLFunc {
	public final static int CURVEFLAG_POINT_SCALE = 0x10000;
	public final static int CURVEFLAG_POINT_ALPHA = 0x20000;
	public final static int CURVEFLAG_POINT_COLOR = 0x40000;

	public final static int CURVETYPE_POINTS = 0;
	public final static int CURVETYPE_LINES = 1;
	public final static int CURVETYPE_LOOPS = 2;
	public final static int CURVETYPE_CIRCLE = 16;
	public final static int CURVETYPE_BEZIER = 17;

	public final static int CURVECMD_CREATE = 0;
	public final static int CURVECMD_DELETE = 1;
	public final static int CURVECMD_DRAW = 2;

	public final static int IMGFMT_UNKNOWN = 0;
	public final static int IMGFMT_R4G4B4A4 = 1;
	public final static int IMGFMT_R8G8B8 = 2;
	public final static int IMGFMT_A1R5G5B5 = 3;
	public final static int IMGFMT_R5G6B5 = 4;
	public final static int IMGFMT_R8G8B8A8 = 5;
	public final static int IMGFMT_L8 = 6;
	public final static int IMGFMT_A8 = 7;
	public final static int IMGFMT_DEPTH16 = 8;
	public final static int IMGFMT_LA8 = 9;
	public final static int IMGFMT_NV21 = 12;
	public final static int IMGFMT_BGRA32 = 17;

	public final static int GLH_FONT_COLORWORD = 0xf0;
	public final static int GLH_FONT_COLORSHADOW = 0xf1;
	public final static int GLH_FONT_COLORBACK = 0xf2;

	public final static int GLH_TXU_WIDTH = 200;
	public final static int GLH_TXU_HEIGHT = 201;
	public final static int GLH_TXU_LEVEL = 202;
	public final static int GLH_TXU_COLOR = 203;
	public final static int GLH_TXU_EIFFORMAT = 204;
	public final static int GLH_TXU_GLFORMAT = 205;
	public final static int GLH_TXU_GLTYPE = 206;

	public final static int GLH_TXU_POS_L = 210;
	public final static int GLH_TXU_POS_R = 211;
	public final static int GLH_TXU_POS_T = 212;
	public final static int GLH_TXU_POS_B = 213;

	public final static int MF2_IDENTITY = 0;
	public final static int MF2_INVERSE = 1;
	public final static int MF2_SRT = 2;
	public final static int MF2_TRANSPOSE = 3;
	public final static int MF2_LOOKAT = 4;
	public final static int MF2_ORTHO = 5;
	public final static int MF2_PERSPECTIVE = 6;
	public final static int MF2_ROTATE_EULER = 7;
	public final static int MF2_ROTATE_QUATERNION = 8;

	public final static String MTXPRM_HAND_COORD = "Coordinate";
	public final static String MTXPRM_FOV_REF = "FovReferenceH";
	public final static String MTXPRM_EULER_SEQ = "EulerSequence";

	public static native int MatrixOperate2(int op, float[] a, int b_size, float[] b, int mpv);

	public static native int MatrixOperate3(int op, float[] a, int b_size, float[] b, int c_size, float[] c, int mpv);

	public static native int SetParam(String op, float[] fl);

	public static native int TxuClear(int[] dst_op);

	public static native int TxuSubImage2D(byte[] src, int[] ijkl);

	public static native int TxuSubImage2D(Bitmap src, int[] ijkl);

	// bytes per pixel, indexed by IMGFMT_*
	final static int[] pxsize = {0, 2, 3, 2, 2, 4, 1, 1, 2, 2, 0, 0, 2, 0, 0, 0, 4, 4, 0, 0,};

	/**
	 * f is an IMGFMT_* code and must index inside the table, or an ArrayIndexOutOfBoundsException
	 * is thrown. Formats whose entry is 0 report a size of 0.
	 */
	public static int GetPixelSize(int f) {
		return pxsize[f];
	}

	public static native String AnalyseShader(String src);

	public static native int CurveModify(int curve_id, int type_and_pt_count_x4, int stride, float[] data) ;

	public static native int CurveCmd(int curve_id, int cmd) ;

	public static native int FixFontImage(Bitmap bmp, int[] format) ;

	/**
	 * Any config other than ALPHA_8, RGB_565 and ARGB_8888 falls through and returns 0, which is
	 * IMGFMT_UNKNOWN.
	 */
	public static int BmpConfig2ImageFmt(Bitmap.Config config){
		int ret=0;
		switch (config){
			case ALPHA_8:
				ret=IMGFMT_A8;
				break;
			case RGB_565:
				ret=IMGFMT_R5G6B5;
				break;
			case ARGB_8888:
				ret=IMGFMT_R8G8B8A8;
				break;
		}
		return ret;
	}

	static {
		System.loadLibrary("glf");
	}

	static public class BufferImageInfo{
		public int w=0,h=0,format=0,stride=0,byteoffset=0;
		public BufferImageInfo(){}
		public BufferImageInfo(int w,int stride,int h,int format){
			this.w=w;this.h=h;this.stride=stride;this.format=format;
		}
		public static byte[] NewArray(int w,int stride,int h,int format){
			// Each row takes the larger of its packed width and the stride. With
			// GetPixelSize(format)*w of 30, stride 32 and h 5, buf_size is 160 and the array is
			// 160 + 32 = 192 bytes. A buf_size of 150 would first round to 152.
			int buf_size= Math.max( GetPixelSize(format)*w ,stride)*h;
			// pixel data rounded up to 4 bytes, plus room for the trailing info block
			byte[] buf=new byte[((buf_size + 3)&~3) + 8*4];
			BufferImageInfo bii= new BufferImageInfo(w,stride,h,format);
			bii.Set(buf);
			return buf;
		}
		public static ByteBuffer NewByteBuffer(int w,int stride,int h,int format){
			int buf_size= Math.max( GetPixelSize(format)*w ,stride)*h;
			ByteBuffer bb= ByteBuffer.allocate(((buf_size + 3)&~3) + 8*4);
			// The byte order only affects reads and writes made through bb. The info block is
			// written into the backing array by setI, so it is little-endian whatever the native
			// order is.
			bb.order(ByteOrder.nativeOrder());
			BufferImageInfo bii= new BufferImageInfo(w,stride,h,format);
			bii.Set(bb.array());
			return bb;
		}

		// little-endian int write
		static void setI(byte[]a,int offset, int value){
			// Each step keeps the low 8 bits and shifts the next byte down, so 0x01020304 is
			// stored as 04 03 02 01.
			a[offset]=  (byte)value;value>>>=8;
			a[offset+1]=(byte)value;value>>>=8;
			a[offset+2]=(byte)value;value>>>=8;
			a[offset+3]=(byte)value;
		}

		// little-endian int read
		static int getI(byte[]a,int offset){
			// Masking with 0xff undoes Java's sign extension of bytes, so a stored 0xff reads as
			// 255 rather than -1.
			int ret=a[offset] & 0xff;
			ret|=(a[offset+1]&0xff)<<8;
			ret|=(a[offset+2]&0xff)<<16;
			ret|=(a[offset+3]&0xff)<<24;
			return ret;
		}
		// the info is kept in the last 16 bytes of the buffer
		public static BufferImageInfo Get(byte[] data){
			BufferImageInfo bii= new BufferImageInfo();
			bii.w=getI(data,data.length-4);
			bii.stride=getI(data,data.length-8);bii.h=getI(data,data.length-12);
			int fb=getI(data,data.length-16);
			// The low 8 bits of the packed word are the format and bits 16 to 31 are the byte
			// offset, matching Set. A format above 255 does not read back unchanged.
			bii.format=fb&0xff;bii.byteoffset=fb>>16&0xffff;
			return bii;
		}
		public void Set(byte[] data){
			setI(data,data.length-4,w);
			setI(data,data.length-8,stride);setI(data,data.length-12,h);
			int fb=format| byteoffset<<16;
			setI(data,data.length-16,fb);
		}
	}
}
