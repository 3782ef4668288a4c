/*
 * Declares the Java side of the native "bcco" codec library: image decoding and encoding between
 * byte arrays and Bitmaps, parameter setting, buffer queries, and EXIF tag and data access. The
 * int constants are keys and values for the int[] option arrays. utBmp's DecodeAA call passes
 * {BCP_DCT, 1}, which pairs a key with its value. The static initializer loads the library before
 * any native method can run.
 */
package com.sc.util;

import android.graphics.Bitmap;

public class BcCoder {

public static final int BCV_UNCOMPRESS = 0;
public static final int BCV_JPG = 1;
public static final int BCV_PNG = 2;
public static final int BCV_WEBP = 3;

public static final int BCP_NONE = 0;
public static final int BCP_IMAGETYPE = 1;
public static final int BCP_QUALITY = 2;
public static final int BCP_DCT = 3;
public static final int BCP_SWAP_RGB = 4;
public static final int BCP_W_ALIGN = 5;
public static final int BCP_GLBUFFERID = 6;
public static final int BCP_NEED_EXIF = 10;
public static final int BCP_NEED_THUMB = 11;

/**
 * BCP_SRC_FORMAT is 40, so the source keys take 40 to 45. Stride is 42 and height is 43, so their
 * order in the code does not follow their numeric order. The destination keys use the same offsets
 * from 80.
 */
public static final int BCP_SRC_FORMAT = BCV_UNCOMPRESS + 40;
public static final int BCP_SRC_W = BCP_SRC_FORMAT + 1;
public static final int BCP_SRC_H = BCP_SRC_FORMAT + 3;
public static final int BCP_SRC_STRIDEBYTE = BCP_SRC_FORMAT + 2;
public static final int BCP_SRC_OFFSET = BCP_SRC_FORMAT + 4;
public static final int BCP_SRC_LENGTH = BCP_SRC_FORMAT + 5;

public static final int BCP_DST_FORMAT = 80;

public static final int BCP_DST_W = BCP_DST_FORMAT + 1;
public static final int BCP_DST_H = BCP_DST_FORMAT + 3;
public static final int BCP_DST_STRIDEBYTE = BCP_DST_FORMAT + 2;
public static final int BCP_DST_OFFSET = BCP_DST_FORMAT + 4;
// 仅exif用
public static final int BCEXIF_DATATYPE_THUMB = -1;
public static final int BCEXIF_DATATYPE_TAG = -2;

static {
    // This runs once, at class initialization, so the first use of any BcCoder member loads the
    // library. If the library cannot be found, an UnsatisfiedLinkError is thrown at that point.
    System.loadLibrary("bcco");
    // never true; only references the native entry points
    if (Boolean.valueOf(false)) {
        DecodeAB(null, null, null);
        DecodeAA(null, null);
        EncodeBA(null, null);
        EncodeAA(null, null);
        SetParamInt(null, null);
        QueryBInt(null, null, null);
        ExifPush(0, null);
        ExifSetTag(0, 0, null);
        ExifGetTag(0, 0);
        ExifGetData(0, 0, 0);
        ExifSetData(0, 0, 0, null);
    }
}

public static native int[] QueryBInt(byte[] buff, String json, int[] PrjName);

public static native int DecodeAB(byte[] AorO, Bitmap bmp, int[] purecuterect);

public static native int SetParamInt(String name, int[] p);

public static native byte[] DecodeAA(byte[] p, int[] pp);

public static native byte[] EncodeBA(Bitmap bmp, int[] pp);

public static native byte[] EncodeAA(byte[] p, int[] pp);

public static native int ExifPush(int pos, byte[] oldbuffer);

public static native int ExifSetTag(int tif1cmm0ex2gps4, int tagid, String subString);

public static native String ExifGetTag(int tif1cmm0ex2gps4, int tagid);

public static native byte[] ExifGetData(int tif1cmm0ex2gps4, int tagid, int pos);

public static native int ExifSetData(int tif1cmm0ex2gps4, int tagid, int pos, byte[] nbuf);

}
