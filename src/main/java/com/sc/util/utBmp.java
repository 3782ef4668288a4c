/*
 * Loads images from assets through utFiles.LoadAssetsEncrypt and turns them into Bitmaps or OpenGL
 * ES textures. LoadAssetsTexture decodes an asset with BcCoder into a raw buffer whose layout is
 * given by a GLFunc.BufferImageInfo trailer. When the file name marks a nine-patch, it reads and
 * then clears the markers, and it uploads the result with TextureFromByteArray. TextureFromBitmap
 * uploads a Bitmap through GLUtils instead. Both uploads unbind the texture once they finish.
 */
package com.sc.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.colorreco.libface.CRFaceV4;
import com.sc.math.misc;
import com.sc.obj.oTexture;

public class utBmp {

    static final boolean supportNPOT = true;

    static public Bitmap LoadAssetBitmap (AssetManager am,String path,String file)    {
        Bitmap bit = null;
        // A null path means file is used on its own. If the asset cannot be loaded, the error is
        // logged and a blank 4x4 ARGB_8888 bitmap is returned in its place.
        byte[] buffer = utFiles.LoadAssetsEncrypt(am, (path==null?file:path+file));
        if (buffer != null){
            BitmapFactory.Options opt = new BitmapFactory.Options();
            bit = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, opt);
        } else {
            utLog.e(1,String.format("load as-bmp error %s",file));
            bit = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        }
        return bit;
    }

    static public int TextureFromByteArray(oTexture tex,byte[] ibuf, Integer fm){
        int[] ntex=new int[2];// GLformat, GLtype
        GLFunc.BufferImageInfo bii= GLFunc.BufferImageInfo.Get(ibuf);
        // A non-null fm replaces the format stored in the buffer's info block when the GL format
        // and type are chosen.
        utGL.getGLFormat((fm==null?bii.format:fm), ntex);
        tex.GenID();
        tex.Bind(0);
        tex.fullsz.Set( bii.w,bii.h);
        tex.valid_rect.Set(0, 0, bii.w, bii.h);
        tex.gl_format = ntex[0];
        tex.gl_type = ntex[1];
        // Allocates storage at the buffer's full size with no data. The pixels are written next by
        // the native TxuSubImage2D, which receives width, height, top-left position and GL format
        // and type as key and value pairs.
        GLES20.glTexImage2D(tex.target_type, 0, ntex[0], bii.w, bii.h, 0, ntex[0], ntex[1], null);
        Log.e("",String.format("slowtest teximage2d %d,%d,%d %d %d",bii.w,bii.h,bii.format,ntex[0],ntex[1]));
        int ERR=GLFunc.TxuSubImage2D(ibuf, new int[]{
                GLFunc.GLH_TXU_WIDTH ,bii.w,
                GLFunc.GLH_TXU_HEIGHT,bii.h,
                GLFunc.GLH_TXU_POS_L,0,
                GLFunc.GLH_TXU_POS_T,0,
                GLFunc.GLH_TXU_GLFORMAT,ntex[0],GLFunc.GLH_TXU_GLTYPE,ntex[1],
        });
        utGL.SetTxuFilterMode(2,tex.target_type);
        utGL.SetTxuWrapMode(1,tex.target_type);

        // Unbinding stops later texture calls from changing this texture; the caller receives the
        // native upload's result.
        GLES20.glBindTexture(tex.target_type, 0);
        return ERR;
    }
    static public int TextureFromBitmap(oTexture out_tex, Bitmap bitmap, int fmt)    {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, out_tex.GenID());
        int imgWidth,imgHeight;
        imgWidth = misc.getMaxPower2(bitmap.getWidth() );
        imgHeight = misc.getMaxPower2(bitmap.getHeight() );
        int[] gl=new int[2];
        int gl_format,gl_type;
        // A true result from getGLFormat is treated as failure, and -1 is returned before any
        // upload.
        if (utGL.getGLFormat (fmt, gl))    {
            return -1;
        }
        gl_format = gl[0];        gl_type = gl[1];
        int e=0;
        int targeted=out_tex.target_type;
        // Both branches upload the bitmap at its own size. The first branch runs only when the
        // power-of-two sizes equal the bitmap's, so the recorded size is the bitmap's either way.
        if(imgWidth == bitmap.getWidth() && imgHeight == bitmap.getHeight())  {
            GLUtils.texImage2D(targeted, 0, bitmap, 0);
            out_tex.fullsz.Set(imgWidth,imgHeight);
            out_tex.valid_rect.Set(0,0, imgWidth, imgHeight);
        }
        else    {
            GLUtils.texImage2D(targeted, 0, bitmap, 0);
            out_tex.fullsz.Set(bitmap.getWidth(),bitmap.getHeight());
            out_tex.valid_rect.Set(0,0, bitmap.getWidth(), bitmap.getHeight());
        }
        out_tex.gl_format = gl_format;
        out_tex.gl_type = gl_type;
        utGL.SetTxuFilterMode(2,targeted);
        utGL.SetTxuWrapMode(1,targeted);
        GLES20.glBindTexture(targeted, 0);
        return e;
    }

    static public int LoadAssetsTexture (AssetManager am,oTexture otex, String path,String file, int decmode)    {
        int status = -1;
        boolean isd9=IsDot9Filename(file);
        byte[] buffer = utFiles.LoadAssetsEncrypt(am, path + file);

        // Cleared first so a reused texture object keeps no nine-patch data from an earlier image.
        otex.d9info=null;
        if (buffer != null){
            // never true; only references the native entry points
            if(!"".equals("")) {
                BcCoder.SetParamInt("fuck mtk", new int[]{});
                BcCoder.DecodeAB(null, null, null);

                BcCoder.EncodeBA(null, null);
                BcCoder.ExifPush(0, null);
                BcCoder.ExifSetTag(0, 0, null);
                BcCoder.ExifGetTag(0, 0);
                BcCoder.ExifGetData(0, 0, 0);
                BcCoder.ExifSetData(0, 0, 0, null);
                BcImageProc.Convert(null, null, null, null);

                BcImageProc.PushParam("fuck mtk", null);
                BcImageProc.ExecuteBA(null, null);
                BcImageProc.QueryAA(null, null, null);
                CRFaceV4.getInstance().getMouthStatus();
                CRFaceV4.getInstance().initSDK(null);
                CRFaceV4.getInstance().detectARGB(null, 0, 0, 0, 0);
                CRFaceV4.getInstance().getEyesStatus(null, 0);
            }

            // Entries 0 to 3 of the returned array are logged. An entry 1 of 0 or below counts as
            // an undecodable asset and returns -2 without decoding.
            int [] queryinfo=BcCoder.QueryBInt(buffer,"base",new int []{0,0});
            utLog.i(1,String.format("bcco %d %d %d %d",queryinfo[0],queryinfo[1],queryinfo[2],queryinfo[3]));
            if(queryinfo[1]<=0) return -2;
            byte [] rgb = BcCoder.DecodeAA(buffer, new int[]{BcCoder.BCP_DCT, 1});
            // Markers are read before the border is cleared, because RemoveD9Border zeroes the
            // same alpha bytes that GetDot9Info tests.
            if (isd9 && rgb != null) {
                otex.d9info = GetDot9Info(rgb);
                RemoveD9Border(rgb);
            }
            if (rgb != null) {
                // decmode is boxed to a non-null Integer, so it always overrides the format
                // written by the decoder. status stays -1 when the asset or the decode yields no
                // buffer.
                status = TextureFromByteArray(otex, rgb, decmode);
            }
        }
        return status;
    }

    static boolean IsDot9Filename(String file) {
        return file.contains(".9.");
    }

    // clears the alpha of the nine-patch marker rows and columns
    static void RemoveD9Border(byte[] data) {
        GLFunc.BufferImageInfo bii = GLFunc.BufferImageInfo.Get(data);
        // Assumes 4-byte pixels with alpha at byte 3 of each. The top row starts at alpha byte 3,
        // and the bottom row starts at the same byte of row h-1.
        int bottom = bii.stride * (bii.h - 1) + 3;
        int top = 3;
        for (int x = 0; x < bii.w; x++) {
            data[bottom] = 0;
            data[top] = 0;
            top += 4;
            bottom += 4;
        }
        int left = bii.stride + 3;
        // The left pointer is the alpha of row 1's first pixel, and the right pointer is that
        // row's last byte. The loop runs h-2 times and covers rows 1 to h-2, since the first and
        // last rows were cleared above.
        int right = bii.stride * 2 - 1;
        for (int y = 2; y < bii.h; y++) {
            data[right] = 0;
            data[left] = 0;
            left += bii.stride;
            right += bii.stride;
        }
    }

    // reads the marker pixels (first byte 0, alpha 0xff) of the left column and top row
    static oTexture.Dot9Info GetDot9Info(byte[] data) {
        oTexture.Dot9Info d9 = new oTexture.Dot9Info();
        GLFunc.BufferImageInfo bii = GLFunc.BufferImageInfo.Get(data);
        float[] sizes = new float[64];
        float[] coords = new float[64];
        int pixelSize = GLFunc.GetPixelSize(bii.format);

        // Scans the first pixel of each row down the left column, and each edge of a marker run
        // adds one entry. coords gets the boundary over the height, and sizes gets the length of
        // the span before that boundary. The length is positive for a span ending where a marker
        // starts and negative for a marker span. With h 10 and markers in rows 3 to 5, fy is {3,
        // -3, 4}, fv is {0, 0.3, 0.6, 1.0}, and yFree sums the marker lengths, here 3.
        int countY = 0;
        float lastY = 0;
        boolean inMarkY = false;
        for (int y = 0; y < bii.h; y++) {
            byte first = data[bii.stride * y];
            byte alpha = data[bii.stride * y + 3];
            if (first == 0 && alpha == -1) {
                if (!inMarkY) {
                    float pos = y;
                    coords[countY] = pos / bii.h;
                    sizes[countY] = pos - lastY;
                    lastY = pos;
                    countY++;
                }
                inMarkY = true;
            } else {
                if (inMarkY) {
                    float pos = y;
                    float len = pos - lastY;
                    d9.yFree += len;
                    coords[countY] = pos / bii.h;
                    sizes[countY] = -len;
                    lastY = pos;
                    countY++;
                }
                inMarkY = false;
            }
        }
        // The trailing span is closed at 1.0 and is negative when the scan ended inside a marker.
        // At most 63 edges fit the 64-slot scratch arrays.
        coords[countY] = 1.0f;
        if (lastY < bii.h) {
            sizes[countY] = inMarkY ? -(bii.h - lastY) : bii.h - lastY;
            countY++;
        }
        if (countY == 0) {
            d9.fy = new float[]{-bii.h};
        } else {
            d9.fy = new float[countY];
            System.arraycopy(sizes, 0, d9.fy, 0, countY);
            d9.fv = new float[countY + 1];
            System.arraycopy(coords, 0, d9.fv, 1, countY);
        }

        sizes[0] = 0;
        int countX = 0;
        float lastX = 0;
        boolean inMarkX = false;
        for (int x = 0; x < bii.w; x++) {
            // The top row is stepped by pixel size, but alpha is still taken at byte 3, so this
            // pass also assumes 4-byte pixels. The scratch arrays are reused, and each entry is
            // written before it is copied.
            int offset = x * pixelSize;
            byte first = data[offset];
            byte alpha = data[offset + 3];
            if (first == 0 && alpha == -1) {
                if (!inMarkX) {
                    float pos = x;
                    coords[countX] = pos / bii.w;
                    sizes[countX] = pos - lastX;
                    lastX = pos;
                    countX++;
                }
                inMarkX = true;
            } else {
                if (inMarkX) {
                    float pos = x;
                    float len = pos - lastX;
                    d9.xFree += len;
                    coords[countX] = pos / bii.w;
                    sizes[countX] = -len;
                    lastX = pos;
                    countX++;
                }
                inMarkX = false;
            }
        }
        coords[countX] = 1.0f;
        if (lastX < bii.w) {
            sizes[countX] = inMarkX ? -(bii.w - lastX) : bii.w - lastX;
            countX++;
        }
        if (countX == 0) {
            d9.fx = new float[]{-bii.w};
        } else {
            d9.fx = new float[countX];
            System.arraycopy(sizes, 0, d9.fx, 0, countX);
            d9.fu = new float[countX + 1];
            System.arraycopy(coords, 0, d9.fu, 1, countX);
        }
        return d9;
    }
}
