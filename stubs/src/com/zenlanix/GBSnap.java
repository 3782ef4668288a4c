// Stand-in for the native shared-image helper com.zenlanix.GBSnap: uploads the image with GLES20.
package com.zenlanix;

import android.opengl.GLES20;

import com.sc.util.GLFunc;
import com.sc.util.utGL;

import java.nio.ByteBuffer;

public class GBSnap {
    /** info[0] is the texture that receives img (a pixel buffer with its BufferImageInfo trailer). */
    public static void Create(int[] info, byte[] img) {
        GLFunc.BufferImageInfo bii = GLFunc.BufferImageInfo.Get(img);
        int[] ft = new int[2];
        utGL.getGLFormat(bii.format, ft);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, info[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, ft[0], bii.w, bii.h, 0, ft[0], ft[1],
                ByteBuffer.wrap(img, bii.byteoffset, img.length - bii.byteoffset));
    }

    /** The image lives in the Java array, so there is nothing else to release. */
    public static void Delete(byte[] img) {
    }
}
