/*
 * Collects static helpers over GLES20. They cover clearing, viewport and colour mask, and mapping
 * the program's image-format codes to GL format and type pairs. They also set texture filter, wrap
 * and blend modes from small index tables, read pixels back into a buffer or Bitmap, check errors
 * and draw debug geometry. DebugPrepareUniform sets up a shader, and DebugDraw then streams caller
 * vertices through one shared direct FloatBuffer in chunks, colouring each call from a 16-entry
 * palette. The GL calls need a current context on the calling thread.
 */
package com.sc.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.sc.math.sRectR;
import com.sc.math.sVec4;
import com.sc.obj.oMtxStack;
import com.sc.obj.oShader;
import com.sc.obj.oTexture;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class utGL {
  //-------------------------------------------------------------------------------
  static final int DEBUGFB_SIZE = 64;
  //-------------------------------------------------------------------------------
  // holds DEBUGFB_SIZE floats, i.e. DEBUGFB_SIZE/2 two-component vertices
  static FloatBuffer DbgFB = ByteBuffer.allocateDirect(DEBUGFB_SIZE*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
  public static final int TXUWRAPMODE_REPEAT=0;
  public static final int TXUWRAPMODE_CLAMP=1;
  public static final int TXUWRAPMODE_MIRROR=2;
  public static final int TXUFILTERMODE_Q0=0;
  public static final int BLENDMODE_DISABLED=0;
  public static final int BLENDMODE_NORMAL=1;
  public static final int BLENDMODE_ADD=2;
  static final int[] txu_wrap_mode = new int[] {
      GLES20.GL_REPEAT,
      GLES20.GL_CLAMP_TO_EDGE,
      GLES20.GL_MIRRORED_REPEAT
  };
  /**
   * Pairs of min and mag filters, indexed by mode*2, for modes 0 to 4; for example, mode 3 gives
   * NEAREST_MIPMAP_LINEAR min and LINEAR mag.
   */
  static final int[] txu_filter_mode = new int[] {
      GLES20.GL_NEAREST,GLES20.GL_NEAREST,
      GLES20.GL_NEAREST,GLES20.GL_LINEAR,
      GLES20.GL_LINEAR,GLES20.GL_LINEAR,
      GLES20.GL_NEAREST_MIPMAP_LINEAR,GLES20.GL_LINEAR,
      GLES20.GL_LINEAR_MIPMAP_LINEAR,GLES20.GL_LINEAR
  };
  /**
   * Four factors per mode in glBlendFuncSeparate order (source colour, destination colour, source
   * alpha, destination alpha), indexed by mode*4. NORMAL blends colour by source alpha and adds
   * alpha, and ADD adds colour scaled by source alpha.
   */
  static final int[] blendarray = new int[] {
      GLES20.GL_ONE,GLES20.GL_ZERO,GLES20.GL_ONE,GLES20.GL_ONE
      ,GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA,GLES20.GL_ONE,GLES20.GL_ONE
      ,GLES20.GL_SRC_ALPHA,GLES20.GL_ONE,GLES20.GL_ONE,GLES20.GL_ONE
  };
  static float[] uni_uv = {0,0,1,1};
  /**
   * Sixteen RGBA colours of four floats each, picked by DebugDraw's colorIndex.
   */
  static float[] standarddif = new float[]{
      0,0,0,1, 0,0,0.6f,1, 0,0.6f,0,1, 0,0.6f,0.6f,1,
      0.6f,0,0,1, 0.6f,0,0.6f,1, 0.6f,0.6f,0,1, 0.6f,0.6f,0.6f,1,
      0.4f,0.4f,0.4f,1, 0.4f,0.4f,1,1, 0.4f,1,0.4f,1, 0.4f,1,1,1,
      1,0.4f,0.4f,1, 1,0.4f,1,1, 1,1,0.4f,1, 1,1,1,1};
  public static void Clear(float R,float G,float B,float A)
  {
    GLES20.glClearColor(R, G, B, A);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
  }
  /**
   * A null col or depth leaves that buffer uncleared.
   */
  public static void Clear(sVec4 col,Float depth,Integer stencil)
  {
    int mask=0;
    if(col!=null)
    {
      GLES20.glClearColor(col.v[0],col.v[1],col.v[2],col.v[3]);
      mask |= GLES20.GL_COLOR_BUFFER_BIT;
    }
    if(depth!= null)
    {
      GLES20.glClearDepthf(depth);
      mask |= GLES20.GL_DEPTH_BUFFER_BIT;
    }
    GLES20.glClear(mask);
  }
  static public boolean getSnapGLFormat(int format,int[] out)
  {
    // If getGLFormat reports an unknown code this returns true at once. Otherwise, for format 0,
    // snap_prefered 1, 2 or 3 replaces out[0] with RGB, RGBA or BGRA while keeping the type from
    // getGLFormat.
    if(getGLFormat(format,out)) return true;
    if(format==0)
    switch (utQuery.snap_prefered)
    {
      case 1: out[0]=GLES20.GL_RGB; break;
      case 2: out[0]=GLES20.GL_RGBA; break;
      case 3: out[0]=32993 /* GL_BGRA_EXT */; break;
    }
    return false;
  }
  /**
   * Writes the GL format to out[0] and the type to out[1]; unknown codes get RGBA with
   * UNSIGNED_BYTE and return true, known codes return false.
   */
  static public boolean getGLFormat(int format,int[] out)
  {
    int pic_fmt,pic_ty;
    boolean err = false;
    switch(format)
    {
      case GLFunc.IMGFMT_UNKNOWN:
      case GLFunc.IMGFMT_R8G8B8A8:      pic_fmt = GLES20.GL_RGBA; pic_ty = GLES20.GL_UNSIGNED_BYTE ; break;
      case GLFunc.IMGFMT_R4G4B4A4:      pic_fmt = GLES20.GL_RGBA; pic_ty = GLES20.GL_UNSIGNED_SHORT_4_4_4_4 ; break;
      case GLFunc.IMGFMT_R8G8B8:      pic_fmt = GLES20.GL_RGB ; pic_ty = GLES20.GL_UNSIGNED_BYTE ; break;
      case GLFunc.IMGFMT_A1R5G5B5:      pic_fmt = GLES20.GL_RGBA; pic_ty = GLES20.GL_UNSIGNED_SHORT_5_5_5_1 ; break;
      case GLFunc.IMGFMT_R5G6B5:      pic_fmt = GLES20.GL_RGB ; pic_ty = GLES20.GL_UNSIGNED_SHORT_5_6_5 ; break;
      case GLFunc.IMGFMT_L8:      pic_fmt = GLES20.GL_LUMINANCE; pic_ty = GLES20.GL_UNSIGNED_BYTE ; break;
      case GLFunc.IMGFMT_A8:      pic_fmt = GLES20.GL_ALPHA; pic_ty = GLES20.GL_UNSIGNED_BYTE ; break;
      case GLFunc.IMGFMT_DEPTH16:      pic_fmt = GLES20.GL_DEPTH_COMPONENT; pic_ty = GLES20.GL_UNSIGNED_SHORT ; break;
      case GLFunc.IMGFMT_LA8:      pic_fmt = GLES20.GL_LUMINANCE_ALPHA; pic_ty = GLES20.GL_UNSIGNED_SHORT ; break;
      case GLFunc.IMGFMT_BGRA32:     pic_fmt = 32993 /* GL_BGRA_EXT */; pic_ty = GLES20.GL_UNSIGNED_BYTE ; break;
      default:      pic_fmt = GLES20.GL_RGBA; pic_ty = GLES20.GL_UNSIGNED_BYTE ; err = true; break;
    }
    out[0]=pic_fmt; out[1]=pic_ty;
    return err;
  }
  public static void SetTxuFilterMode(int mode,int target)
  {
    // The even index holds the min filter and the next one the mag filter; modes above 4 fall
    // outside the table and throw ArrayIndexOutOfBoundsException.
    GLES20.glTexParameterf(target,GLES20.GL_TEXTURE_MIN_FILTER, txu_filter_mode[mode<<1]);
    GLES20.glTexParameterf(target,GLES20.GL_TEXTURE_MAG_FILTER, txu_filter_mode[1+(mode<<1)]);
  }
  public static void SetTxuWrapMode(int mode,int target)
  {
    // S and T both get the same wrap; mode must be one of the TXUWRAPMODE values, 0 to 2.
    GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, txu_wrap_mode[mode]);
    GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, txu_wrap_mode[mode]);
  }
  public static Buffer SnapshotB(Buffer buff, int x, int y, int width, int height, int format)
  {
    int[] ipf = new int[2];
    // The error flag is ignored, so an unknown format is read as RGBA bytes; buff must have room
    // for width*height pixels in that format.
    utGL.getSnapGLFormat(format,ipf);
    GLES20.glReadPixels(x, y , width, height, ipf[0], ipf[1], buff);

    return buff;
  }
  public static Bitmap Snapshot(int x, int y, int width, int height, int format)
  {
    // One int per pixel fits a 4-byte format. GL returns the bottom row first and the rows are
    // copied as they are, so row 0 of the Bitmap is the bottom of the read area.
    IntBuffer ib = IntBuffer.allocate( width * height);
    SnapshotB(ib,x,y,width,height,format);
    Bitmap bitmap;
    bitmap = Bitmap.createBitmap(ib.array(), width, height, Bitmap.Config.ARGB_8888);
    return bitmap;
  }
  public static void SetBlend(int mode)
  {
    // Disabling also loads the mode-0 factors ONE, ZERO, ONE, ONE.
    if(mode==BLENDMODE_DISABLED) {
      GLES20.glDisable(GLES20.GL_BLEND);
      GLES20.glBlendFuncSeparate(blendarray[0],blendarray[1],blendarray[2],blendarray[3]);
    }else{
      // mode*4 selects the four factors; for example, ADD (2) reads entries 8 to 11.
      mode<<=2;
      GLES20.glEnable(GLES20.GL_BLEND);
      GLES20.glBlendFuncSeparate(blendarray[mode],blendarray[mode+1],blendarray[mode+2],blendarray[mode+3]);
    }
  }
  public static void SetViewPort(Rect r)
  {
    // r.top is passed as GL's y unchanged, and GL measures y from the bottom edge.
    GLES20.glViewport(r.left,r.top,r.width(),r.height());
  }
  public static void SetViewPort(sRectR r)
  {
    GLES20.glViewport((int)r.x,(int)r.y,(int)r.w,(int)r.h);
  }
  public static void SetWriteMask(boolean r,boolean g,boolean b,boolean a)
  {
    GLES20.glColorMask(r,g,b,a);
  }
  public static int CheckError(String tag)
  {
    int errvalue = GLES20.glGetError();
    // Each call returns and clears one error flag; mask -1 logs under any nonzero utLog.AllowMask.
    if(errvalue!=GLES20.GL_NO_ERROR) utLog.e(-1,String.format("glerror [%s]:%d",tag,errvalue));
    return errvalue;
  }
  public static void DebugPrepareUniform(oShader ss,oMtxStack pmtx)
  {
    // Must run with the same shader before DebugDraw, since DebugDraw sets only the colour uniform
    // and the vertex data.
    ss.UseMe();
    ss.SetUniformPack(null,null);
    ss.SetWVPMatrix(pmtx);
    oTexture.BindNull(0);
  }
  public static void DebugDraw(oShader shader,int colorIndex,float[] data,int num,int gl_mode)
  {
    int glrem;
    // colorIndex%16 times 4 is the float offset of one RGBA entry; for example, index 19 gives 3,
    // offset 12, colour (0, 0.6, 0.6, 1).
    shader.SetUniform("uvDiffuse", standarddif, (colorIndex % 16)<<2);
    utPixelFormat.Apply(shader,DbgFB,0,2);
    // data holds num two-float vertices, and each pass uploads at most 32 of them, so num=70 draws
    // 32, 32 and then 6; strips do not continue from one chunk into the next.
    for(int i=0;i<num;i+=glrem) {
      glrem = num - i;
      if (glrem > DEBUGFB_SIZE/2) {
        glrem = DEBUGFB_SIZE/2;
      }
      DbgFB.position(0);
      // Offsets are counted in floats, so the shifts turn vertex counts into float counts; the
      // final position(0) makes the attribute read from the start.
      DbgFB.put(data, i<<1, glrem<<1).position(0);
      utPixelFormat.Apply(shader,DbgFB,0,2);
      GLES20.glDrawArrays(gl_mode, 0, glrem);
    }
  }
}
