/*
 * Turns a captured camera frame into final photo pixels using GL temp canvases, then reads the
 * pixels back and hands them to the encoder. DealPhoto draws the source rotated into canvas 1001,
 * lets the current preview mode filter it (or uses canvas 1001 as is), and draws the chosen result
 * into canvas 1102 with watermarks. It then reads back through glReadPixels-style Snap, a pixel
 * pack buffer, or GBSnap, depending on SnapMethod. DealSnap does the same rotate, watermark, read
 * and compress on an existing texture without filtering. RunEmpty walks the GBSnap and canvas path
 * at 64x64 and then shrinks everything.
 */
package com.ft;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;

import com.zenlanix.GBSnap;
import com.zenlanix.face.FindFace3;
import com.sc.PointerPack;
import com.sc.Shell;
import com.sc.math.sRectR;
import com.sc.math.sSizeI;
import com.sc.obj.oFBO;
import com.sc.obj.oMtxStack;
import com.sc.obj.oShader;
import com.sc.obj.oTempCanvas;
import com.sc.obj.oTexture;
import com.sc.util.BcCoder;
import com.sc.util.FPSHelper;
import com.sc.util.GLFunc;
import com.sc.util.utBmp;
import com.sc.util.utGL;
import com.sc.util.utLog;
import com.sc.util.utPixelFormat;
import com.sc.util.utQuery;
import com.sc.util.utShader;

import java.nio.ByteBuffer;

public class TakePhoto {
    FPSHelper fpsHelper = new FPSHelper();


    /**
     * Per-shot state passed between TakePhoto and PhotoPack's read-back and encode methods; a pack
     * is filled once, since Snap refuses to overwrite an existing result.
     */
    public static class PhotoPack {
        public oTexture originTxu;
        public int cameraId;
        public sSizeI snapSize = new sSizeI(1,1);
        /**
         * Index 0 is the full render size and indexes 1 to 3 are scaled from it by
         * PMStatics.scalelevel; only DealPhoto fills them.
         */
        public sSizeI[] LayerSize = new sSizeI[4];
        public float PhotoAspect;
        public boolean needFaceinfo = false;
        public FindFace3.FindPack faces;

        public int faceFindMaxWH = 512;  //人脸检测 , 图像边框最大值;

        public PointerPack ppack;
        public byte[] compressResult;
        public ByteBuffer snapResultByte;
        public byte[] OriginImage;
        public sRectR faceViewport;
        /**
         * Replaced by chooseSnapFormat at the start of every TakePhoto entry point, and forced to
         * 2 when a pixel pack buffer is created.
         */
        public int snapFormat = 1;
        public boolean snapuseRGB = false;
        public boolean FilterisCommon = false;

        /**
         * Encodes from the GL buffer named by glBufferId, passing no byte array and only the
         * rectangle's width and height, so the pixels must already be packed into that buffer.
         */
        public void SnapCompress(sRectR r, int glBufferId){
            compressResult = BcCoder.EncodeAA(null,new int[]{1,1,2, CameraParam.ConfigBag.PhotoQuality,4,0,3,1,10,4,11, 1, 6, glBufferId, 41, (int)r.w, 43, (int)r.h,40,5});
            BcCoder.ExifPush(4,null);
        }

        /**
         * Reads the rectangle from whatever framebuffer is bound at call time, so the caller must
         * bind the finished canvas first.
         */
        public void Snap(sRectR r){
            if(snapResultByte != null){
                return; //already
            }
            // snapFormat 1 reads in buffer format 2; every other value, including 2 and 3, reads
            // in format 5.
            int fmt;
            if(snapFormat == 1){
                fmt = 2;
            }else{
                fmt = 5;
            }
            snapResultByte = GLFunc.BufferImageInfo.NewByteBuffer((int)r.w,0,(int)r.h,fmt);
            Log.e("","slowtest snap begin: "+String.format("%d %d", (int)r.w,(int)r.h));
            utGL.SnapshotB(snapResultByte, (int) r.x, (int) r.y, (int) r.w, (int) r.h,fmt);
            Log.e("","slowtest snap end");
            snapSize.Set((int) r.w, (int) r.h);
            // Re-parses the header that NewByteBuffer wrote at the start of the array.
            GLFunc.BufferImageInfo.Get(snapResultByte.array());
        }

        /**
         * With null input it encodes snapResultByte, so Snap must have run first.
         */
        public void compressImage(byte[] bytes){
            if(bytes == null) bytes = snapResultByte.array();
            if(bytes == null) return ;
            // The inner table gives 1 only for snapFormat 1; formats 0, 2 and 3 all pass 0.
            compressResult = BcCoder.EncodeAA(bytes,new int[]{1,1,2, CameraParam.ConfigBag.PhotoQuality,4,new int[]{0,1,0,0}[snapFormat],3,2,10,4,11, 1, 6, 0
            });
            BcCoder.ExifPush(4,null);
        }
    }


    public TakePhoto(Shell shell,PreviewMng ppm){
        this.shell = shell;
        this.previewMng = ppm;
    }

    static final String TAG = "TakePhoto";

    PreviewMng previewMng;
    Shell shell;

    /**
     * Returns the draw rotation for the raw input, taken from slot 2 of "iOrient" and this
     * camera's input mirroring. For example, orientation 1 with no mirroring selects table entry
     * 1, which is 3.
     */
    int GetRotate(PhotoPack pack){
        int[] cfg = PointerPack.dict.GetInt("iOrient");
        final int[] hw_skycfg = new int[]{0,3,2,1,4,5,6,7};
        int[] OutputFlipX = new int[]{0,0,0,0};
        int[] fx = PointerPack.dict.GetInt("ptflip");
        int rtt = 0;
        // A nonzero third "ptflip" entry turns off rotation entirely and returns 0.
        if(fx[2] == 0){
            // second half of the table is used when the input photo is mirrored
            rtt = hw_skycfg[cfg[2] + (CameraParam.CameraConfig[pack.cameraId].InputPhotoFlipX ? 4 : 0)];
        }else{
            rtt = 0;
        }
        utLog.w(1,"takephoto : Orient:"+cfg[2]);
        return rtt;
    }

    /**
     * Holds a GL pixel pack buffer name; 0 means none exists. DealPhoto creates it for SnapMethod
     * 1 and deletes it again before returning.
     */
    int[] snapBuffer = new int[]{0,0};

    /**
     * Draws every watermark that has a bitmap on top of the currently bound canvas. It uses a 2D
     * projection of the given viewport with the origin at its centre.
     */
    void DrawWatermark(oShader sha,sRectR viewport){
        //水印绘制
        PMStatics.WatermarkDesc[] wmark = (PMStatics.WatermarkDesc[])PointerPack.dict.GetObj("wmark");
        boolean hasMark = false;
        if(wmark != null) {
            for (int i = 0; i < wmark.length; i++) {
                hasMark |= wmark[i] != null && (wmark[i].Bmp != null);
            }
        }
        // An array with only null entries or null bitmaps draws nothing.
        if(!hasMark){ return; }
        //#贴边缩放
        float imlen = Math.min(viewport.h,viewport.w);
        for(int j=0;j<wmark.length;j++){
            if(wmark[j] != null && wmark[j].Bmp!= null){

                utLog.w(1,"takephoto : drawmark");
                // Scales each mark so its height is scale times the shorter viewport side, keeping
                // the bitmap's aspect. For example, a 4000x3000 viewport, scale 0.1 and a 200x100
                // bitmap give sz2 3, so the mark is drawn at 600x300.
                float sz2= (wmark[j].scale/wmark[j].Bmp.getHeight())*imlen;
                float w = sz2*wmark[j].Bmp.getWidth();
                float h = sz2*wmark[j].Bmp.getHeight();
                // Mark positions are 0..1 fractions turned into offsets from the centre, so x 0.75
                // on a 4000-wide viewport lands 1000 units right of centre.
                float x = (wmark[j].x-0.5f)*viewport.w;
                float y = (wmark[j].y-0.5f)*viewport.h;
                oTexture imm = shell.GetResMng().CreateEmptyTexture("photoimage");
                utBmp.TextureFromBitmap(imm,wmark[j].Bmp,5);
                imm.Bind(0);
                oMtxStack stack = new oMtxStack();
                stack.Set2DVPMode(viewport,0, 3);
                stack.SetSRT(w,h,0,x,y);
                // Blending is switched on here and left on; callers set their own blend mode
                // before their next draw.
                utGL.SetBlend(1);
                sha.UseMe();
                sha.SetDefaultOnly();
                sha.SetUniform("uvDiffuse",wmark[j].color);
                sha.SetWVPMatrix(stack);
                utPixelFormat.Apply(sha,utShader.quad_center,0,1);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
            }
        }

    }

    /**
     * Runs the GBSnap create and delete path and the canvas setup on a 64x64 buffer, then rebuilds
     * the canvases at 1x1.
     */
    public void RunEmpty(PhotoPack pack){
        pack.snapFormat = chooseSnapFormat();
        utLog.w(1,"takephoto : run empty ");
        fpsHelper.SetTag(1);
        oTempCanvas imgfbo = shell.GetPaintMng().FindTempCanvas(1102,true);
        oTexture txutemp = shell.GetResMng().CreateEmptyTexture("photoimage");

        byte[] b64 = GLFunc.BufferImageInfo.NewArray(64,64,64,5);
        oTexture target = imgfbo.GetTxu(0);
        int[] infos = new int[]{txutemp.GenID(),0,0,0,target.GenID(),0,imgfbo.fbo.GenID(),0};
        // GBSnap binds the 64x64 buffer to txutemp, the 1102 canvas texture and its FBO by their
        // GL ids. The oTexture sizes are then set by hand because the wrapper objects do not learn
        // them otherwise.
        GBSnap.Create(infos,b64);
        txutemp.fullsz.Set(64,64);txutemp.valid_rect.Set(0,0,64,64);
        target.fullsz.Set(64,64);target.valid_rect.Set(0,0,64,64);
        oFBO.UseNone();
        oTexture.BindNull(0);

        fpsHelper.SetTag(2);
        oTempCanvas renderA = shell.GetPaintMng().FindTempCanvas(1001,true);
        oTempCanvas renderB = shell.GetPaintMng().FindTempCanvas(1100,true);
        oTempCanvas rendFilter = shell.GetPaintMng().FindTempCanvas(1101,true);

        oShader sha = shell.GetResMng().FindShader("base",null);
        oShader cam_sh = shell.GetResMng().FindShader("cameras",null);

        sSizeI samplesz = txutemp.GetFullSize();
        int rot9 = GetRotate(pack);

        sSizeI realsz = new sSizeI(64,64);

        renderA.Build(realsz,2);
        renderB.Build(realsz,2);
        rendFilter.Build(realsz, 2);
        PreviewMng.PrvModeBase cPMode = previewMng.GetCurrent();
        Boolean face_info = (Boolean)cPMode.GetParam(3,pack);
        // Unlike DealPhoto, a missing mode answer here means no face info.
        pack.needFaceinfo = face_info==null?false:face_info.booleanValue();

        renderA.UseMe();
        utGL.SetBlend(0);

        oTexture.BindNull(0);
        txutemp.Bind(0);
        utShader.SimpleQuad(cam_sh,null,rot9);
        oTexture.BindNull(0);

        //renderB没有做任何工作。所以用renderA作为过滤贴图
        //滤镜
        oTempCanvas filter_result = shell.GetPaintMng().FindTempCanvas(1001,false);
        utGL.SetBlend(0);
        imgfbo.UseMe();
        utGL.SetViewPort(new sRectR(samplesz));
        // Binds canvas 1001 as the filter result in imgfbo's viewport, with no draw issued.
        filter_result.GetTxu(0).Bind(0);
        // The buffer must be deleted before the canvases are shrunk, since GBSnap still references
        // their GL objects.
        GBSnap.Delete(b64); //回收
        rendFilter.Build(1,1,2);
        imgfbo.Build(1,1,2);
        filter_result.Build(1,1,2);
        utLog.w(1,"takephoto : run empty end");
    }

    /**
     * Renders pack.originTxu rotated into canvas 1102, adds watermarks, then reads back and
     * compresses, leaving the result in pack.compressResult.
     */
    public void DealSnap(PhotoPack pack)
    {
        pack.snapFormat = chooseSnapFormat();
        int[] orient = PointerPack.dict.GetInt("iOrient");
        oTempCanvas mainCanvas = shell.GetPaintMng().FindTempCanvas(1102,true);
        oShader sha = shell.GetResMng().FindShader("base",null);

        // Identity table, so irot is the orientation plus 4 when output mirroring is on.
        int[] x =new int[][]{{0, 1, 2, 3,4,5,6,7}}[0];
        sSizeI grSize = pack.originTxu.GetFullSize();
        // Odd orientations are quarter turns and swap width and height; for example, a 4000x3000
        // texture with orientation 1 gets a 3000x4000 canvas.
        if((orient[2] & 1) != 0) {
            grSize.Set(grSize.h, grSize.w);
        }

        sRectR cur_vp = new sRectR(grSize);

        mainCanvas.Build(grSize.w,grSize.h, 2);
        pack.originTxu.Bind(0);
        mainCanvas.UseMe();
        int irot = x[orient[2]+(CameraParam.CameraConfig[pack.cameraId].OutputPhotoFlipX?4:0)];
        utShader.SimpleQuad(sha,null,irot);

        DrawWatermark(sha,mainCanvas.GetViewRect());
        utLog.w(1,"takephoto: will snap");
        pack.Snap(cur_vp);//读的就是mainCanvas.
        utLog.w(1,"takephoto: snap end");
        pack.compressImage(null);
        utLog.w(1,"takephoto: compress end");

        oFBO.UseNone();
        // Rebuilt at 1x1 after the pixels have been read, so the full-size canvas does not stay
        // allocated.
        mainCanvas.Build(1,1, 2);

    }

    /**
     * Full photo pipeline for pack.OriginImage; the filtered, rotated and watermarked result ends
     * in pack.compressResult, or, for SnapMethod 2, is handled through GBSnap.
     */
    public void DealPhoto(PhotoPack pack)
    {
        pack.snapFormat = chooseSnapFormat();
        utLog.w(1,"takephoto : create empty "+pack.snapFormat);
        fpsHelper.SetTag(1);
        oTempCanvas imgfbo = shell.GetPaintMng().FindTempCanvas(1102,true);
        oTexture txutemp = shell.GetResMng().CreateEmptyTexture("photoimage");
        GLFunc.BufferImageInfo bif = GLFunc.BufferImageInfo.Get(pack.OriginImage);
        int snapMethod = CameraParam.ConfigBag.SnapMethod;
        // SnapMethod 0 and 1 upload the bytes into txutemp; 2 lets GBSnap bind them to GL objects
        // directly, without that upload.
        if(snapMethod == 0) {
            utBmp.TextureFromByteArray(txutemp,pack.OriginImage, null);
            utLog.w(1,"takephoto : use readpixel method");

        }else if(snapMethod == 1){
            utBmp.TextureFromByteArray(txutemp,pack.OriginImage, null);
            // Because the buffer is deleted at the end of every call, this runs on each SnapMethod
            // 1 photo and always forces snapFormat 2.
            if(snapBuffer[0] == 0) {
                GLES30.glGenBuffers(1, snapBuffer, 0);
                pack.snapFormat = 2;
            }
            utLog.w(1,"takephoto : use pbo method");


        }else if(snapMethod == 2){
            int[] infos = new int[]{txutemp.GenID(),0,0,0,imgfbo.GetTxu(0).GenID(),0,imgfbo.fbo.GenID(),0};
            GBSnap.Create(infos,pack.OriginImage);
            utGL.CheckError("aftergbsnap");
            // The sizes come from the BufferImageInfo header, because GBSnap does not update the
            // oTexture wrappers.
            txutemp.fullsz.Set(bif.w,bif.h);txutemp.valid_rect.Set(0,0,bif.w,bif.h);
            oTexture target = imgfbo.GetTxu(0);
            target.fullsz.Set(bif.w,bif.h);target.valid_rect.Set(0,0,bif.w,bif.h);
            oFBO.UseNone();
            oTexture.BindNull(0);
            utLog.w(1,String.format("takephoto : useGB: %d %d %d",bif.w,bif.h,bif.format));
        }

        fpsHelper.SetTag(2);
        oTempCanvas renderA = shell.GetPaintMng().FindTempCanvas(1001,true);
        oTempCanvas renderB = shell.GetPaintMng().FindTempCanvas(1100,true);

        oShader sha = shell.GetResMng().FindShader("base",null);
        oShader cam_sh = shell.GetResMng().FindShader("cameras",null);

        sSizeI samplesz = txutemp.GetFullSize();
        int rot9 = GetRotate(pack);

        //返回的渲染尺寸
        pack.LayerSize[0] = samplesz.w > samplesz.h ?samplesz.clone(): new sSizeI(samplesz.h,samplesz.w);
        // LayerSize[0] is always landscape: 3000x4000 becomes 4000x3000. It is reduced to
        // LargestPhotoW when wider.
        if(pack.LayerSize[0].w > CameraParam.ConfigBag.LargestPhotoW) {
            pack.LayerSize[0] = PMStatics.GetScaled(pack.LayerSize[0], CameraParam.ConfigBag.LargestPhotoW);
            utLog.w(1,"takephoto : photo resize:"+pack.LayerSize[0].w+" ; "+pack.LayerSize[0].h);
        }
        // Aspect is taken after the cap, so it reflects the size actually rendered.
        pack.PhotoAspect = pack.LayerSize[0].w/(float)pack.LayerSize[0].h;
        pack.LayerSize[1] =  PMStatics.GetScaled(pack.LayerSize[0],PMStatics.scalelevel[0]);
        pack.LayerSize[2] =  PMStatics.GetScaled(pack.LayerSize[0],PMStatics.scalelevel[1]);
        pack.LayerSize[3] =  PMStatics.GetScaled(pack.LayerSize[0],PMStatics.scalelevel[2]);

        utLog.w(1,"takephoto : layer size:"+pack.LayerSize[0].w+"-"+pack.LayerSize[0].h);
        {
            if(snapBuffer[0] != 0) {
                GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, snapBuffer[0]);
                // Storage is 4 bytes per pixel of the full-size source canvas; for example, 4000x3000
                // needs 48,000,000 bytes.
                GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, samplesz.w*samplesz.h*4, null, GLES30.GL_DYNAMIC_COPY);
                GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
            }
        }
        renderA.Build(pack.LayerSize[0].w,pack.LayerSize[0].h,2);
        renderB.Build(pack.LayerSize[0].w,pack.LayerSize[0].h,2);

        PreviewMng.PrvModeBase cPMode = previewMng.GetCurrent();
        Boolean face_info = (Boolean)cPMode.GetParam(3,pack);
        // Here a missing mode answer defaults to wanting face info.
        pack.needFaceinfo = face_info==null?true:face_info.booleanValue();

        renderA.UseMe();
        utLog.e(-1,"glerror 004");
        utGL.SetBlend(0);
        int ccc = CameraParam.ConfigBag.SnapMethod;
        if(ccc == 2){
            oTexture.BindNull(0);
            txutemp.Bind(0);
            utShader.SimpleQuad(sha,null,rot9);
        }else if(ccc == 0 || ccc == 1){
            txutemp.Bind(0);
            utShader.SimpleQuad(sha,null,rot9);
            // Methods 0 and 1 release the uploaded texture once it is drawn into renderA. Method 2
            // keeps it until after GBSnap.Delete.
            txutemp.KillMe();
        }

        oTexture.BindNull(0);

        fpsHelper.SetTag(3);
        //滤镜
        int ipp = pack.FilterisCommon?1001:cPMode.Photo(pack);
        oTempCanvas filter_result = shell.GetPaintMng().FindTempCanvas(ipp,false);
        int[] orentid = PointerPack.dict.GetInt("iOrient");
        int[] ptflip = PointerPack.dict.GetInt("ptflip");
        // Mirroring is the output setting toggled by this camera's "ptflip" entry, so both set
        // cancel out.
        boolean flipx = CameraParam.CameraConfig[pack.cameraId].OutputPhotoFlipX != (ptflip[pack.cameraId]!=0);
        // Unmirrored orientations map to themselves; mirrored even orientations map to 6 and odd
        // ones to 7. For example, orientation 1 mirrored gives index 5 and rotation 7.
        int rot = new int[]{0, 1, 2, 3,6,7,6,7}[orentid[2] + (flipx?4:0)];
        utGL.SetBlend(0);
        // Methods 0 and 1 size canvas 1102 to the source. For method 2 its texture is GBSnap's
        // target and keeps the size set earlier.
        if(ccc == 0 || ccc == 1 || ccc == 0) {
            imgfbo.Build(samplesz, 2);
            imgfbo.UseMe();
        }else if(ccc == 2) {
            utLog.e(-1,"glerror 009");
            imgfbo.UseMe();
            utGL.Clear(1f,0,0,1);
            utLog.e(-1,"glerror 010");
            utGL.SetViewPort(new sRectR(samplesz));
        }
        // The filter result is drawn at the source size, samplesz, not at LayerSize[0].
        filter_result.GetTxu(0).Bind(0);
        utLog.w(1,"takephoto : Result w="+filter_result.GetTxu(0).fullsz.w+" : "+filter_result.GetTxu(0).fullsz.h);
        utShader.SimpleQuad(sha,null,rot);
        utLog.w(1,"takephoto : rotate "+rot9+" "+rot);
        utLog.e(-1,"glerror 011");

        if(ccc == 2 )
        {
            DrawWatermark(sha,imgfbo.GetViewRect());
            // glFinish blocks until all drawing into the GBSnap target is done, so deleting the
            // buffer cannot cut off pending GPU work.
            GLES30.glFinish();
            GBSnap.Delete(pack.OriginImage); //回收
            utLog.w(1,"takephoto : after gbsnap-delete");
            // Shrinks the GBSnap-linked objects to 4x4 after the buffer is released.
            txutemp.Build(4,4, 5);
            imgfbo.Build(4,4,2);
            filter_result.Build(4,4,2);
        }else {
            DrawWatermark(sha,imgfbo.GetViewRect());

            utLog.w(1,"takephoto : begin snap");
            // With a pixel pack buffer the encoder works from the GL buffer; otherwise pixels are
            // read into pack.snapResultByte, and compressing is left to the caller.
            if(snapBuffer[0] != 0) {
                pack.SnapCompress(imgfbo.GetViewRect(), snapBuffer[0]);
            }else{
                pack.Snap(imgfbo.GetViewRect());
            }
            utLog.w(1,"takephoto : snap end");
            fpsHelper.SetTag(4);
            imgfbo.Build(64,64,2);
            filter_result.Build(64,64,2);
        }
        fpsHelper.SetTag(5);
        // Second KillMe; methods 0 and 1 already released txutemp after drawing renderA.
        txutemp.KillMe();
        PMStatics.GetPreviewSize()[0] ++;
        // Resetting the name to 0 makes the next SnapMethod 1 call create a new buffer.
        if(snapBuffer[0] != 0) { GLES30.glDeleteBuffers(1, snapBuffer, 0); snapBuffer[0] = 0; }
    }

    /**
     * Maps PreferedSnapFormat 0 to 3 when BGRA is advised and to 1 otherwise. Values 1 to 3 pass
     * through unchanged, and any other value yields 0.
     */
    int chooseSnapFormat()
    {
        int format = 0;
        switch(CameraParam.ConfigBag.PreferedSnapFormat) {
            case 0:format = utQuery.advisePreferBGRA?3:1;break;
            case 1:format = 1;break;
            case 2:format = 2;break;
            case 3:format = 3;
        }
        return format;
    }
}
