// Stand-in for the native image codec "bcco" behind com.sc.util.BcCoder (a Robolectric shadow over android.graphics).
package com.sc.natives;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.sc.util.BcCoder;
import com.sc.util.GLFunc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Specs are key,value pairs (BcCoder.BCP_*). Decoded pixels are byte arrays with the
 * GLFunc.BufferImageInfo trailer, in format 5 (RGBA), 2 (RGB) or 17 (BGRA). EXIF: ExifPush keeps
 * the APP1 segment of a JPEG in a slot; an encode with BCP_NEED_EXIF set to that slot writes it
 * back; ExifPush with no buffer empties the slot.
 */
@Implements(BcCoder.class)
public class ShadowBcCoder {
    static final Map<Integer, byte[]> exif = new HashMap<>();

    static int get(int[] kv, int key, int def) {
        for (int i = 0; kv != null && i + 1 < kv.length; i += 2)
            if (kv[i] == key)
                return kv[i + 1];
        return def;
    }

    static Bitmap decode(byte[] p, int[] kv) {
        int off = get(kv, BcCoder.BCP_SRC_OFFSET, 0);
        return BitmapFactory.decodeByteArray(p, off, get(kv, BcCoder.BCP_SRC_LENGTH, p.length - off));
    }

    /** Answers {image type (1 JPEG, 2 PNG, 0 unknown), 1 if it decodes, width, height}. */
    @Implementation
    public static int[] QueryBInt(byte[] buff, String json, int[] PrjName) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(buff, 0, buff.length, o);
        int type = buff.length > 2 && (buff[0] & 255) == 0xFF && (buff[1] & 255) == 0xD8 ? BcCoder.BCV_JPG
                : buff.length > 4 && buff[1] == 'P' && buff[2] == 'N' && buff[3] == 'G' ? BcCoder.BCV_PNG : 0;
        return new int[]{type, o.outWidth > 0 ? 1 : 0, Math.max(o.outWidth, 0), Math.max(o.outHeight, 0)};
    }

    /** Decodes into the given bitmap, scaled to fill it. */
    @Implementation
    public static int DecodeAB(byte[] src, Bitmap bmp, int[] kv) {
        Bitmap b = decode(src, kv);
        if (b == null)
            return -1;
        new Canvas(bmp).drawBitmap(b, null, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), null);
        return 0;
    }

    @Implementation
    public static int SetParamInt(String name, int[] p) {
        return 0;
    }

    /** Decodes to pixels, scaled to BCP_DST_W x BCP_DST_H when those are set. */
    @Implementation
    public static byte[] DecodeAA(byte[] p, int[] kv) {
        Bitmap b = decode(p, kv);
        if (b == null)
            return null;
        int w = get(kv, BcCoder.BCP_DST_W, 0), h = get(kv, BcCoder.BCP_DST_H, 0);
        if (w > 0 && h > 0 && (w != b.getWidth() || h != b.getHeight()))
            b = Bitmap.createScaledBitmap(b, w, h, true);
        w = b.getWidth();
        h = b.getHeight();
        int fmt = get(kv, BcCoder.BCP_DST_FORMAT, GLFunc.IMGFMT_R8G8B8A8);
        int bpp = GLFunc.GetPixelSize(fmt);
        if (bpp != 3 && bpp != 4)
            return null;
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        byte[] out = GLFunc.BufferImageInfo.NewArray(w, 0, h, fmt);
        boolean bgr = (fmt == GLFunc.IMGFMT_BGRA32) != (get(kv, BcCoder.BCP_SWAP_RGB, 0) != 0);
        for (int i = 0, o = 0; i < px.length; i++, o += bpp) {
            int c = px[i];
            out[o] = (byte) (bgr ? c : c >> 16);
            out[o + 1] = (byte) (c >> 8);
            out[o + 2] = (byte) (bgr ? c >> 16 : c);
            if (bpp == 4)
                out[o + 3] = (byte) (c >>> 24);
        }
        return out;
    }

    static byte[] encode(Bitmap bmp, int[] kv) {
        int type = get(kv, BcCoder.BCP_IMAGETYPE, BcCoder.BCV_JPG);
        Bitmap.CompressFormat cf = type == BcCoder.BCV_PNG ? Bitmap.CompressFormat.PNG
                : type == BcCoder.BCV_WEBP ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        bmp.compress(cf, get(kv, BcCoder.BCP_QUALITY, 90), bo);
        byte[] r = bo.toByteArray();
        byte[] app1 = exif.get(get(kv, BcCoder.BCP_NEED_EXIF, -1));
        if (cf != Bitmap.CompressFormat.JPEG || app1 == null || r.length < 2)
            return r;
        byte[] j = new byte[r.length + app1.length];
        System.arraycopy(r, 0, j, 0, 2);
        System.arraycopy(app1, 0, j, 2, app1.length);
        System.arraycopy(r, 2, j, 2 + app1.length, r.length - 2);
        return j;
    }

    @Implementation
    public static byte[] EncodeBA(Bitmap bmp, int[] kv) {
        return encode(bmp, kv);
    }

    /** Encodes a pixel buffer (format from its trailer: 5, 2 or 17). */
    @Implementation
    public static byte[] EncodeAA(byte[] p, int[] kv) {
        if (p == null)
            return null;
        GLFunc.BufferImageInfo bii = GLFunc.BufferImageInfo.Get(p);
        int bpp = GLFunc.GetPixelSize(bii.format);
        if (bpp != 3 && bpp != 4 || bii.w <= 0 || bii.h <= 0)
            return null;
        int stride = Math.max(bii.stride, bii.w * bpp);
        boolean bgr = (bii.format == GLFunc.IMGFMT_BGRA32) != (get(kv, BcCoder.BCP_SWAP_RGB, 0) != 0);
        int[] px = new int[bii.w * bii.h];
        for (int y = 0; y < bii.h; y++)
            for (int x = 0; x < bii.w; x++) {
                int o = bii.byteoffset + y * stride + x * bpp;
                int r = p[o] & 255, g = p[o + 1] & 255, b = p[o + 2] & 255, a = bpp == 4 ? p[o + 3] & 255 : 255;
                px[y * bii.w + x] = a << 24 | (bgr ? b : r) << 16 | g << 8 | (bgr ? r : b);
            }
        return encode(Bitmap.createBitmap(px, bii.w, bii.h, Bitmap.Config.ARGB_8888), kv);
    }

    /** Keeps the EXIF (APP1) segment of a JPEG in slot pos; a null buffer empties the slot. */
    @Implementation
    public static int ExifPush(int pos, byte[] jpeg) {
        exif.remove(pos);
        if (jpeg == null)
            return 0;
        for (int i = 2; i + 4 < jpeg.length && (jpeg[i] & 255) == 0xFF; ) {
            int marker = jpeg[i + 1] & 255, len = (jpeg[i + 2] & 255) << 8 | (jpeg[i + 3] & 255);
            if (marker == 0xE1) {
                byte[] seg = new byte[len + 2];
                System.arraycopy(jpeg, i, seg, 0, Math.min(seg.length, jpeg.length - i));
                exif.put(pos, seg);
                return 0;
            }
            if (marker == 0xDA)
                break;
            i += 2 + len;
        }
        return -1;
    }

    @Implementation
    public static int ExifSetTag(int ifd, int tagid, String value) {
        return -1;
    }

    @Implementation
    public static String ExifGetTag(int ifd, int tagid) {
        return null;
    }

    @Implementation
    public static byte[] ExifGetData(int ifd, int tagid, int pos) {
        return null;
    }

    @Implementation
    public static int ExifSetData(int ifd, int tagid, int pos, byte[] nbuf) {
        return -1;
    }
}
