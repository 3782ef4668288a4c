/*
 * Connects a camera UI to an OpenGL render context. The constructor builds an ES2Context around a
 * CameraRender and seeds the shared parameter arrays in PointerPack.dict. It also registers a
 * "holder" mailbox receiver. Setters either write straight into those shared arrays (beauty, blur,
 * flips, watermarks) or post numbered messages to the "crender" mailbox. Captures decode the image
 * within the texture size limit, post the pack to the render side and block on its monitor until
 * notified, then return compressed bytes. Face results come back through the "holder" mailbox and
 * go to the FaceFinder callback.
 */
package com.ft;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import com.mediatek.camera.common.FaceFinder;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;
import com.mediatek.camera.common.effect.EffectHost;
import com.sc.ES2Context;
import com.sc.PointerPack;
import com.sc.obj.oNodeQuad;
import com.sc.util.BcCoder;
import com.sc.util.GLFunc;
import com.sc.util.utLog;
import com.sc.util.utMail;
import com.sc.util.utQuery;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 这个类摒弃了部分glview的功能,并以一组高抽象api的形式重新实现
 *
 */
public class CameraHolder implements IZenlanixGL, EffectHost.EffectListener, FaceFinder {
    /**
     * Channel mask passed to utLog.w for this class's capture trace messages.
     */
    private static final int HOLDERMASK = 0x100;
    public static final LogUtil.Tag TAG = new LogUtil.Tag(CameraHolder.class.getSimpleName());

    public interface PreviewBufferCallback {
        void AddPreviewBuffer(byte[] buf);
    }

    private Context AppCtx;
    private ES2Context.ES2Render es2render;
    public ES2Context es2context;
    /**
     * Indexed by forientation / 90, so 0 maps to 3, 90 to 2, 180 to 1 and 270 to 0; forientation
     * must lie in 0..449 to stay inside the four entries.
     */
    private static int[] orient_translate = {3, 2, 1, 0};
    /**
     * Preview width divided by height, set by PreviewSizeChanged and returned by GetPreviewAspect;
     * stays 1 until the first preview size arrives.
     */
    private float preview_aspect = 1;
    private int currentPhotoMode = 0;

    /**
     * The context must exist before setStatics and setShowFaceBox, because both post through
     * es2context.mailbox.
     */
    public CameraHolder(Context cntx) {
        AppCtx = cntx;
        es2render = new CameraRender();
        es2context = new ES2Context(cntx, es2render);
        es2context.init();
        es2context.SetRenderDelay(0);
        setStatics();
        // Field initializers run before the constructor body, so mailplug is already assigned when
        // it is registered here.
        es2context.mailbox.RegisterReceiver("holder", mailplug, null, 0);
        setShowFaceBox(false);
    }
    /**
     * 辅助方法,利用libgl中的sampler2d功能将String转为Bitmap
     *
     * @param str   待转化字符串
     * @param hight 字体尺寸
     * @return Bitmap对象
     */
    private static Bitmap StringToBitmap(String str, float hight) {
        // Renders str as a text quad at text height hight and returns the resulting bitmap.
        oNodeQuad.QuadTextDesc qtd = new oNodeQuad.QuadTextDesc();
        qtd.text = str;
        qtd.textHi = hight;
        return qtd.GetBmp();

    }

    private String GetPhoneType() {
        final String model = Build.MODEL;
        return model;
    }

    /**
     * 根据手机型号猜测出合适的参数
     *
     * @param prod
     *            手机标识
     */
    private void SetPhoneProperty(String prod) {
        LogHelper.log(TAG,"Phone Type "+prod);
        final CameraParam.ConfigBag[] configBags={new CameraParam.ConfigBag(),new CameraParam.ConfigBag()};
        // "COMIO" and "omega_lite_4" set PreferedSnapFormat to 2, the other listed models change
        // nothing, and any unlisted model only logs an error.
        switch (prod){
            case "omega_lite_":
                break;
            case "COMIO":
            case "omega_lite_4":


                CameraParam.ConfigBag.PreferedSnapFormat=2;
                break;
            case "MEIZU M6":

                break;
            default:
                Log.e("","type not found!");
                break;

        }

        // Case-insensitive match, so "Nexus 6" and "nexus 6P" both set ptflip slot 3. drawMarks
        // mirrors when the camera id in iCameraID[2] is 3.
        if (prod.toLowerCase().contains("nexus 6")){
            LogHelper.log(TAG,"SetPhoneProperty: setFrontPhotoFlip");
            PointerPack.dict.GetInt("ptflip")[3]=1;
        }

        // Runs after the switch for every model, so PreferedSnapFormat ends as 2 whichever case
        // matched.
        CameraParam.ConfigBag.PreferedSnapFormat=2;
        //保存
        CameraParam.CameraConfig=configBags;

    }

    /**
     * Registers the shared arrays that other methods read and write by fixed slot. For example,
     * bringc slots 0..3 hold depth-of-field values, fThinface slots 2..5 hold beauty levels, and
     * iCameraID[2] selects the ptflip slot.
     */
    private void setStatics() {
        PointerPack.dict.SetInt("iPrvsize", new int[]{0, 0, 512, 512, 0, 0});
        PointerPack.dict.SetInt("iOrient", new int[]{1, 0, 0, 0});
        PointerPack.dict.SetInt("iCameraID", new int[]{1, 0, 1, 4});//相机开关ID
        PointerPack.dict.SetInt("iPrvMode", new int[]{0, 0, 0, 0});
        PointerPack.dict.SetInt("rcFace", new int[]{0,0,0,0,});
        PointerPack.dict.SetInt("energy", new int[]{0,0,0,0});

        //景深参数
        PointerPack.dict.SetFloat("fbright", new float[]{0,0,0,0});
        PointerPack.dict.SetFloat("bringc", new float[16]);
        PointerPack.dict.SetFloat("upperbd", new float[]{1.0f,0,0,0,});
        //大眼瘦脸
        PointerPack.dict.SetFloat("fThinface", new float[8]);
        PointerPack.dict.SetFloat("fUImisc", new float[]{2.0f,0,0,0,0,0,0,0});
        //手指触控
        PointerPack.dict.SetFloat("fTouchpos", new float[8]);
        //相机区域(fordraw)
        PointerPack.dict.SetFloat("fPrvRc", new float[8]);
        PointerPack.dict.SetInt("ptflip",new int[]{0,0,0,0});

        PointerPack.dict.SetObj("xFilterRect", new Rect[9]);

        PointerPack.dict.SetStr("sCurFilter", "none");
        //水印
        PointerPack.dict.SetObj("wmark", new PMStatics.WatermarkDesc[]{
                new PMStatics.WatermarkDesc(), new PMStatics.WatermarkDesc(),
                new PMStatics.WatermarkDesc(), new PMStatics.WatermarkDesc()});

        // Must follow the ptflip registration above, because SetPhoneProperty may write ptflip[3].
        // The ConfigBag assignments after it override the class defaults.
        SetPhoneProperty(GetPhoneType());
        // SnapMethod 0 sends processPhoto down the branch that drops OriginImage before
        // compressing.
        CameraParam.ConfigBag.SnapMethod=0;


        CameraParam.ConfigBag.LargestPhotoW=4096;

        CameraParam.ConfigBag.ThinfaceMax=1.5f;//瘦脸最大系数

    }

    /**
     * 应该在整体的dethochain被调用,用于释放空间
     */
    public void DeleteContext() {
        es2context.DestroyContext();
    }

    @Override
    public void RequestRender() {
        es2context.RequestDraw();
    }

    @Override
    public void SurfacePause() {

    }

    @Override
    public void SurfaceResume() {

    }

    @Override
    public void SurfaceDestroy() {
        es2context.SurfaceUnbind();
    }

    @Override
    public void setSavingPower(boolean saving) {

    }

    /**
     * Posts asynchronously to the "crender" receiver. Codes used here: 1 preview size, 2
     * orientation, 3 camera id, 4 mode, 6 photo, 10 filter path, 11 align mode, 12 face box, 13
     * screen snap, 20 buffer callback, 21 preview ready.
     */
    private void sendRenderMsg(int what, Object o1, Object o2) {
        es2context.mailbox.Post("crender", new utMail.dcMsg(what, o1, o2));
    }

    /**
     * 通知被渲染的插件
     */
    @Override
    public void PreviewSizeChanged(int prv_x, int prv_y) {
        // The float cast avoids integer division: 1920 x 1080 gives 1.777. A prv_y of zero yields
        // Infinity or NaN rather than an exception.
        preview_aspect = (float) prv_x / prv_y;
        int prvsize[] = new int[]{prv_x, prv_y};
        sendRenderMsg(1, prvsize, null);
    }

    @Override
    public void SurfaceSizeChanged(int w, int h) {
        es2context.NotifyResize(w, h);
    }

    @Override
    public void onOrientationChanged(int forientation) {
        //转换角度计算方法
        int rawOrientation = orient_translate[(forientation / 90)];
        sendRenderMsg(2, rawOrientation, null);
    }

    @Override
    public void SetAddBufferCallback(Object buffercb) {
        sendRenderMsg(20, buffercb, null);
    }

    @Override
    public void PreviewIsReady(int hprv, int bpp) {
        sendRenderMsg(21, hprv, bpp);
    }

    //拍照参数 -处理拍照过程 从这里接入原始图片
    @Override
    public byte[] processPhoto(byte[] databytes) {
        // The time watermark is refreshed first so it carries the capture minute.
        refleshTimeWatermark();
        TakePhoto.PhotoPack helppack = new TakePhoto.PhotoPack();
        utLog.w(HOLDERMASK,"takephoto: will decode");
        int usr_encode;
        // Format 0 defers to utQuery.snap_prefered (1 gives 2, anything else gives 5), format 1
        // gives 2, and any other value gives 5. With the startup value of 2, the result is 5.
        switch (CameraParam.ConfigBag.PreferedSnapFormat){
            // 按配置首选值进行设定
            case 0://默认跟随配置设置
                switch (utQuery.snap_prefered){
                    case 1://cfg是1普通解码
                        usr_encode=2;
                        break;
                    default:
                        usr_encode=5;
                        break;
                }
                break;
            case 1:
                usr_encode=2;
                break;
            default:
                usr_encode=5;
                break;
        }
        // Key/value pairs for DecodeAA; the values at index 1 and 3 receive the target width and
        // height, and index 7 carries usr_encode.
        int[] mxspec=new int[]{
                81,0,
                83,0,
                3,1,
                80,usr_encode,
                10,0,
                4,0,
        };

        // Slots 2 and 3 of the result are treated as the source width and height.
        int[]vspec=BcCoder.QueryBInt(databytes,"base",new int[]{0,0});
        int maxpicsize=utQuery.max_txu_size;
        // Fits the longer side to max_txu_size and keeps the aspect ratio. With a limit of 4096,
        // 6000x4000 gives ratio 1.5 and 4096x2730, and 3000x6000 gives ratio 0.5 and 2048x4096.
        // Smaller images keep their own size.
        if (vspec[2]>maxpicsize ||vspec[3]>maxpicsize){
            float ratio=(float) vspec[2]/vspec[3];
            if (ratio<1){
                mxspec[3]=maxpicsize;
                mxspec[1]=(int) (maxpicsize*ratio);
            }
            else{
                mxspec[1]=maxpicsize;
                mxspec[3]=(int) (maxpicsize/ratio);
            }
        }
        else{
            mxspec[1]=vspec[2];
            mxspec[3]=vspec[3];
        }

        helppack.OriginImage=BcCoder.DecodeAA(databytes,mxspec);

        utLog.w(HOLDERMASK,"takephoto: end-decode");

        BcCoder.ExifPush(4,databytes);
        GLFunc.BufferImageInfo.Get(helppack.OriginImage);//设置标准信息


        // The camera id comes from slot 2 of iCameraID, the same slot drawMarks uses to pick a
        // ptflip entry.
        helppack.cameraId=PMStatics.GetI("iCameraID")[2];
        utLog.w(HOLDERMASK,"takephoto :synchronized wait");
        // Posting while holding the pack's monitor means a notify on the pack cannot slip in
        // before wait releases the lock. If interrupted, the trace is printed and the method
        // continues with whatever the pack holds.
        synchronized (helppack){
            sendRenderMsg(6, helppack, null);
            try {
                helppack.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        utLog.w(HOLDERMASK,"takephoto : returned,will encode photo");
        //此处根据硬件参数和策略选择不同的编码
        if (CameraParam.ConfigBag.SnapMethod==2){
            utLog.w(1,"takephoto : will encode-gbsnap");
            if (CameraParam.ConfigBag.HALCoder<0){
                helppack.compressImage(helppack.OriginImage);
            }
            utLog.w(1,"takephoto : will encode-use hardware");
        }
        else{
            helppack.OriginImage=null;
            if (helppack.compressResult==null){
                helppack.compressImage(null);
            }
        }
        utLog.w(HOLDERMASK, "takephoto : encode-end " + helppack.compressResult.length);
        return helppack.compressResult;
    }

    @Override
    public void setCurrentMode(int mode) {
        // The mode is kept locally and also forwarded as message 4.
        currentPhotoMode = mode;
        //對景深傳遞一個mode状态
        sendRenderMsg(4,mode,null);
    }

    @Override
    public void setDepthOfFocusParameter(float x, float y, float radius) {
        // bringc layout: slots 0 and 1 hold the raw focus x and y, slot 2 the blur, and slot 3 the
        // radius divided by screen width. For example, radius 270 on a 1080-wide screen gives
        // 0.25.
        float[] p = PMStatics.GetF("bringc");
        int[] ss = PMStatics.GetScreenSize();
        float[] prvrc = PMStatics.GetF("fPrvRc");
        float tx = prvrc[6];
        float ty = prvrc[7];

        p[0] = x;
        p[1] = y;
        p[3] = radius / ss[0];
    }

    @Override
    public void setBlurConfig(float blur) {
        float[] p = PMStatics.GetF("bringc");
        // Maps blur linearly with an offset: 0 gives 0.05 and 11 gives 1.05.
        p[2] = blur / 11 + 0.05f;
    }

    @Override
    public void setManPortraitConfig(float pingming) {
        // Scales the value by a tenth, so 5 becomes 0.5.
        PMStatics.GetF("upperbd")[0] = pingming / 10;

    }

    /**
     * Each beauty setter divides an integer level by 10f into its own fThinface slot: 2 face lift,
     * 3 eye, 4 skin, 5 whitening. For example, 7 becomes 0.7.
     */
    @Override
    public void setEyeParameter(int eye_big) {
        //0.0f~1.0f
        PMStatics.GetF("fThinface")[3] = eye_big / 10f;

    }

    @Override
    public void setDermabrasionParameter(int skin) {
        //0.0f~1.0f
        PMStatics.GetF("fThinface")[4] = skin / 10f;

    }

    @Override
    public void setFaceLiftParameter(int face_lift) {
        //0.0f~1.0f
        PMStatics.GetF("fThinface")[2] = face_lift / 10f;
    }

    @Override
    public void setFaceWhiteningParameter(int white) {
        //0.0f~1.0f
        PMStatics.GetF("fThinface")[5] = white / 10f;
    }

    /**
     * 切换滤镜
     */
    @Override
    public void setCuteFacePath(String path) {
        // The second argument is true when the path is null or contains neither "sdcard" nor
        // "Zenlanix_Camera".
        sendRenderMsg(10,path,(path==null
                ||!path.contains("sdcard")&&!path.contains("Zenlanix_Camera")));

    }

    @Override
    public void onPreviewStarted(String camera_id_str) {
        // A camera_id_str that is not a decimal integer throws NumberFormatException here.
        int cameraid = Integer.parseInt(camera_id_str);
        LogHelper.log(TAG, "onPreviewStarted: id="+cameraid);
        sendRenderMsg(3, cameraid, null);
    }

    public void setShowFaceBox(boolean b){
        sendRenderMsg(12,b,null);
    }

    /**
     * Each flip flag has its own ptflip slot: 1 here, 2 for upside-down and 3 set at startup.
     * drawMarks only reads the slot named by iCameraID[2].
     */
    public void setFrontPhotoFlip(boolean b){
        PointerPack.dict.GetInt("ptflip")[1]=b?1:0;
    }

    public void setWatermark(int idx,Bitmap bmp,float x,float y,float scale,float alpha){
        PMStatics.WatermarkDesc[] mdesc=(PMStatics.WatermarkDesc[])PointerPack.dict.GetObj("wmark");
        // Alpha above 1.1 is treated as 0..255 and rescaled, so 128 becomes about 0.502. Smaller
        // values are used as a 0..1 fraction. idx must be 0..3.
        mdesc[idx].color[3]=alpha>1.1f?alpha/255f:alpha;
        mdesc[idx].set(bmp,scale,x,y);
    }

    public void setAlignYMode(int filter ,int timeoffset){
        sendRenderMsg(11,filter,timeoffset);
    }

    /**
     * 防止时间水印落后于系统时间
     */
    private void refleshTimeWatermark(){
        PMStatics.WatermarkDesc[] mdesc=(PMStatics.WatermarkDesc[])PointerPack.dict.GetObj("wmark");
        // Slot 1 holds the time mark; while its x is 0 the stored bitmap is left unchanged.
        if (mdesc[1].x==0)
            return;

        // Minute resolution, rendered as text of height 64.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        String time = format.format(new Date(System.currentTimeMillis()));
        mdesc[1].Bmp=StringToBitmap(time,64);
    }

    /**
     * Decodes the JPEG, mirrors it if the current camera's ptflip slot is set, draws up to four
     * watermarks, and re-encodes at PhotoQuality. Unlike processPhoto, key 80 is always 5 here.
     */
    public  byte[] drawMarks(byte[] databytes){
        refleshTimeWatermark();
        int[] mxspec=new int[]{
                81,0,
                83,0,
                3,1,
                80,5,
                10,0,
                4,0,
        };
        int[]vspec=BcCoder.QueryBInt(databytes,"base",new int[]{0,0});
        int maxpicsize= utQuery.max_txu_size;
        if (vspec[2]>maxpicsize ||vspec[3]>maxpicsize){
            float ratio=(float) vspec[2]/vspec[3];
            if (ratio<1){
                mxspec[3]=maxpicsize;
                mxspec[1]=(int) (maxpicsize*ratio);
            }
            else{
                mxspec[1]=maxpicsize;
                mxspec[3]=(int) (maxpicsize/ratio);
            }
        }
        else{
            mxspec[1]=vspec[2];
            mxspec[3]=vspec[3];
        }
        PMStatics.WatermarkDesc[] mdesc=(PMStatics.WatermarkDesc[])PointerPack.dict.GetObj("wmark");
        // bitmap receives the decoded pixels; backsrc is the canvas target that is finally
        // encoded.
        Bitmap bitmap=Bitmap.createBitmap(vspec[2],vspec[3], Bitmap.Config.ARGB_8888);
        Bitmap backsrc=Bitmap.createBitmap(vspec[2],vspec[3], Bitmap.Config.ARGB_8888);
        BcCoder.DecodeAB(databytes,bitmap,mxspec);

        utLog.w(HOLDERMASK,"takephoto: after dec");
        Canvas canvas=new Canvas(backsrc);
        Paint paint=new Paint();
        Matrix matrix=new Matrix();
        //镜像
        if (PointerPack.dict.GetInt("ptflip")[PMStatics.GetI("iCameraID")[2]]!=0){
            // Scaling by -1 and then shifting by the width maps x to width - x, so on a 4000-wide
            // image column 0 lands at 4000.
            matrix.postScale(-1,1);
            matrix.postTranslate(vspec[2],0);
        }
        canvas.drawBitmap(bitmap,matrix,paint);
        for (int i=0;i<4;++i){
            if (mdesc[i].Bmp!=null){
                // Mark size scales with the shorter image side. Scale 0.1 on 4000x3000 with a
                // 64-high mark gives scl 4.6875 and a drawn height of 300.
                float scl=mdesc[i].scale*Math.min(vspec[2],vspec[3])/mdesc[i].Bmp.getHeight();
                float dw=mdesc[i].Bmp.getWidth()*scl,dh=mdesc[i].Bmp.getHeight()*scl;
                //水印以中心点定位
                float cx=vspec[2]*mdesc[i].x;
                float cy=vspec[3]*mdesc[i].y;
                // x and y are fractions of the image size, and half the drawn size is subtracted
                // so the mark is centred on that point.
                matrix.reset();
                matrix.postScale(scl,scl);
                matrix.postTranslate(cx-dw*0.5f,cy-dh*0.5f);
                canvas.drawBitmap(mdesc[i].Bmp,matrix,paint);
            }
        }

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        utLog.w(HOLDERMASK,"takephoto: before enc");
        byte[] bytes=BcCoder.EncodeBA(backsrc,new int[]{
                1,1,
                2,CameraParam.ConfigBag.PhotoQuality,
                4,0,
                3,1,
        });
        utLog.w(HOLDERMASK,"takephoto: canvas end");
        // Both bitmaps are recycled only after encoding, since EncodeBA reads backsrc.
        bitmap.recycle();
        backsrc.recycle();
        return bytes;
    }

    @Override
    public byte[] snapScreen(){
        TakePhoto.PhotoPack helppack = new TakePhoto.PhotoPack();
        utLog.w(HOLDERMASK,"takephoto:(snap) wait for opengl process");
        synchronized (helppack){
            sendRenderMsg(13, helppack, null);
            try {
                helppack.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        utLog.w(HOLDERMASK,"takephoto:(snap) returned,will encode photo");
        return helppack.compressResult;
    }

    /**
     * Each ring pops one "holder" message. Code 1 carries a float[] position, or null, which is
     * reported as (-1,-1). Code 2 carries a Float width fraction turned into a percent, so 0.35
     * gives 35. Other codes are ignored, and both codes are dropped while no callback is set.
     */
    private utMail.iMsgPlug mailplug = new utMail.iMsgPlug() {

        @Override
        public void ring(utMail currentil) {
            utMail.dcMsg msg = currentil.Pop("holder");
            switch (msg.iwhat) {
                case 1:
                    //更新坐标点到与activity资源对接部分
                    if (mFaceFinderCallback!=null) {
                        float[] dt = (float[]) msg.bag[0];
                        if (dt!=null)
                            mFaceFinderCallback.onFaceBeFound((int)dt[0],(int)dt[1]);
                        else
                            mFaceFinderCallback.onFaceBeFound(-1,-1);
                    }
                    break;
                case 2://单纯利用宽度信息
                    Float width=(Float)msg.bag[0];
                    if (mFaceFinderCallback!=null)
                        mFaceFinderCallback.onFaceBeFoundPercent((int) (width*100));
                    Log.e("","mail-facewidth "+width);
                    break;

            }
        }
    };

    public float GetPreviewAspect(){
        return preview_aspect;
    }

    /**
     * Read by mailplug at ring time, so it may be set or replaced after registration.
     */
    private FaceFinder.Callback mFaceFinderCallback=null;
    @Override
    public void setFaceFinderCallback(FaceFinder.Callback cb) {
        mFaceFinderCallback = cb;
    }

    public void setPhotoUpsideDown(boolean istrue) {
        // Slot 2 of ptflip; see setFrontPhotoFlip for how slots are chosen.
        PointerPack.dict.GetInt("ptflip")[2]=istrue?1:0;
    }
}
