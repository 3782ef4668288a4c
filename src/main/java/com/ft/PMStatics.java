/*
 * Shared constants and helpers for the preview modes. The String fields are keys into the shared
 * PointerPack.dict store, shader asset names or shader uniform names, and the int fields are mode,
 * canvas, message, order and key ids. The Get* helpers read typed arrays from that store under
 * those keys, and GetF also creates a missing float entry. GetScaled computes an aspect-preserving
 * size, and WatermarkDesc holds one watermark bitmap with its tint, scale and position.
 */
package com.ft;

import android.graphics.Bitmap;

import com.sc.PointerPack;
import com.sc.math.sSize;
import com.sc.math.sSizeI;

public class PMStatics
{
    public static final boolean DebugDraw = false;

    /**
     * Keys for PointerPack.dict; the trailing notes give the element type or range stored under
     * each key.
     */
    public static final String currentfilter = "sCurFilter"; //str
    public static final String filternone = "none"; //int 1|0
    public static final String filterrect = "xFilterRect";// 0-1 x y w h (current filter) //float4
    public static final String facerect = "rcFace"; // 0-1 x y w h //float4 for each faces
    public static final String previewrect = "fPrvRc"; // for touch focus/ focus areas
    public static final String cameraid = "iCameraID"; //0/1
    public static final String previewsize = "iPrvsize";//w h
    public static final String orientvalue = "iOrient";//0123
    public static final String thinface = "fThinface";//0-1
    public static final String upperbody = "upperbd";//0-1
    public static final String photo_txu_name = "photoimage";
    public static final String brightness = "fbright";//0-1
    public static final String touchpos = "fTouchpos";//screen pos (pixel)
    public static final String photoflip = "ptflip";// int
    public static final String watermark = "wmark";// int
    public static final String covercansee = "ccs";// 0-1
    public static final String prvmode = "iPrvMode";
    public static final String UImisc = "fUImisc";
    public static final String energy = "energy";
    public static final String blurringinfo = "bringc";
    // energy 0 = camera useless
    // 1 = cushioned
    // 2 = normal

    public static final String shd_base = "base";
    public static final String shd_bilateral = "bilateral";
    public static final String shd_facemix = "thinmix";
    public static final String shd_enlarge = "enlarges";
    public static final String shd_twist = "twist";
    public static final String shd_small = "smaller";
    public static final String shd_sub = "subs";
    public static final String shd_skin2 = "skin2";
    public static final String shd_swaprgb = "swaprgb";
    public static final String shd_skinwhite = "skinw";
    public static final String shd_gray = "gray";
    public static final String shd_rand = "randx";
    public static final String shd_mix2 = "gmix2";
    public static final String shd_mix = "gmix";
    public static final String shd_lovely = "love";
    /**
     * Shader key that PMTest loads with VSBASE as its vertex shader and blurbila7p_fs.txt as its
     * fragment shader, then looks up again by this same name.
     */
    public static final String shd_blurbila7 = "bb5";
    public static final String shd_blur7 = "blur7p";
    public static final String VSBASE = "base_vs.txt";

    public static final String su_love_lerp = "uvLerp";
    public static final String su_lvAspect = "uvAspect";
    public static final String su_lvTxuSz = "uvTxuSize";
    public static final String su_lvMask = "uvMaskMul";
    /**
     * su_smallstep and su_blurstep are the same string "uvStep", so both set one uniform;
     * whichever is set last wins.
     */
    public static final String su_smallstep = "uvStep";
    public static final String su_blRing = "uvRing";
    public static final String su_blurstep = "uvStep";
    public static final String su_blurwit = "uvWit";
    public static final String su_blurref_px = "uvPt";
    public static final String su_blurref_num = "uiPxNum";

    /**
     * Ids from 1 to 3 for the requests a mode can make.
     */
    public static final int ASK_PHOTO_REQUIRE = 1;
    public static final int ASK_DRAWONCE = 2;
    public static final int ASK_NEED_FACERECT = 3;

    /**
     * The values are not contiguous (7 and 8 are absent) and are declared out of numeric order, so
     * compare against the named constants rather than any order or range.
     */
    public static final int EFFECTMODE_NONE = 0;
    public static final int EFFECTMODE_THIN = 1;
    public static final int EFFECTMODE_VIDEO = 2;
    public static final int EFFECTMODE_SLOW_VIDEO = 3;
    public static final int EFFECTMODE_FAST_VIDEO = 4;
    public static final int EFFECTMODE_PANO = 5;
    public static final int EEFECTMODE_HDR = 6;
    public static final int EFFECTMODE_CUTEFACE = 12;
    public static final int EFFECTMODE_BLURFACE = 10;
    public static final int EFFECTMODE_BLURRING = 9;
    public static final int EFFECTMODE_CONTINUESHOT = 11;

    /**
     * Canvas ids overlap between groups: PHOTO00..PHOTO03 equal PRVLEVEL1..PRVLEVEL4 (1001 to
     * 1004), and PHOTORESULT..PHOTOROTATE equal LV1TEMP0..LV1TEMP2 (1100 to 1102), so both names
     * in each pair reach the same canvas.
     */
    public static final int TCID_PHOTO00 = 1001;
    public static final int TCID_PHOTO01 = 1002;
    public static final int TCID_PHOTO02 = 1003;
    public static final int TCID_PHOTO03 = 1004;
    public static final int TCID_PHOTORESULT = 1100;
    public static final int TCID_PHOTORESULT2 = 1101;
    public static final int TCID_PHOTOROTATE = 1102;
    public static final int TCID_PRVLEVEL1 = 1001;
    public static final int TCID_PRVLEVEL2 = 1002;
    public static final int TCID_PRVLEVEL3 = 1003;
    public static final int TCID_PRVLEVEL4 = 1004;

    public static final int TCID_COVERSRC = 1128;
    public static final int TCID_COVER = 1129;
    public static final int TCID_CUTE_ID0 = 1150;
    public static final int TCID_LV1TEMP0 = 1100;
    public static final int TCID_LV1TEMP1 = 1101;
    public static final int TCID_LV1TEMP2 = 1102;
    public static final int TCID_LV1TEMP3 = 1103;
    public static final int TCID_LV2TEMP0 = 1110;
    public static final int TCID_LV2TEMP1 = 1111;
    public static final int TCID_LV2TEMP2 = 1112;
    public static final int TCID_LV2TEMP3 = 1113;
    public static final int TCID_LV2TEMP4 = 1114;
    public static final int TCID_LV2TEMP5 = 1115;
    public static final int TCID_LV2TEMP6 = 1116;
    public static final int TCID_LV2TEMP7 = 1117;
    public static final int TCID_LV2TEMP8 = 1118;
    public static final int TCID_LV2TEMP9 = 1119;
    public static final int TCID_LV2TEMP10 = 1120;

    /**
     * Message ids are unique but leave gaps (14, 15, 17, 18 and 22 to 29), and FACEFINDINFO (30)
     * is declared after FINDFACEENABLE (31).
     */
    public static final int MAILID_PRV_RESIZE = 1;
    public static final int MAILID_CHANGE_ORIENT = 2;
    public static final int MAILID_SWITCH_CAMERA = 3;
    public static final int MAILID_SWITCH_MODE = 4;
    public static final int MAILID_FILTERINFO = 5;
    public static final int MAILID_PHOTO = 6;
    public static final int MAILID_TOUCH = 7;
    public static final int MAILID_LOWPOWER = 8;
    public static final int MAILID_SWITCH_LED = 9;
    public static final int MAILID_CUTEPATH = 10;
    public static final int MAILID_ALIGN_MODE = 11;
    public static final int MAILID_NEED_FACEBOX = 12;
    public static final int MAILID_PHOTOSNAP = 13;
    public static final int MAILID_SCREEN_RESIZE = 16;

    public static final int MAILID_PHOTONOWAIT = 19;
    public static final int MAILID_PREVIEWCB = 20;
    public static final int MAILID_PREVIEWREADY = 21;

    public static final int MAILID_FINDFACEENABLE = 31;
    public static final int MAILID_FACEFINDINFO = 30;

    /**
     * Notification ids start at 100, above every MAILID value.
     */
    public static final int NOTIFY_PRVSIZE=100;
    public static final int NOTIFY_ORIENT=101;

    public static final int ORDER_CUSTOMNAME = 1;
    public static final int ORDER_CUSTOMSHADER = 2;
    public static final int ORDER_LOVELY_FILENAME = 3;
    public static final int ORDER_LOVELY_ASSETNAME = 4;
    public static final int ORDER_LOVELY_ASSETPATH = 5;

    public static final int CDKEY_COMMON = 1;
    public static final int CDKEY_THIN = 4;
    public static final int CDKEY_SMOOTH = 5;
    public static final int CDKEY_SMOOTH2 = 6;
    public static final int CDKEY_BLUR_STANDARD = 10;
    public static final int CDKEY_PHOTO = 11;

    public static final int[] scalelevel = new int[]{160, 96, 48,256};

    /**
     * Returns whatever the store holds under n; unlike GetF it creates no entry when the key is
     * missing.
     */
    public static int[] GetI(String n)
    {return PointerPack.dict.GetInt(n);}
    public static float[] GetF(String n)// float array by default have size
    {
        // Looks up the key first, so an array already stored under n keeps its existing size and
        // contents.
        float[] tmp= PointerPack.dict.GetFloat(n);
        if(tmp==null)
        {
            // A missing key gets a zero-filled 16-element array. The value is read back from the
            // store so the caller holds the stored array itself, and indexes up to 15 are then
            // valid (PMTest reads [4] and [5] of the thinface entry).
            PointerPack.dict.SetFloat(n,new float[16]);
            tmp= PointerPack.dict.GetFloat(n);
        }
        return tmp;
    }
    public static int[]GetPreviewSize(){ return PointerPack.dict.GetInt(previewsize); }
    public static int[]GetOrient(){ return PointerPack.dict.GetInt(orientvalue); }
    /**
     * Uses the literal key "ScrSize", which has no named constant here.
     */
    public static int[]GetScreenSize(){ return PointerPack.dict.GetInt("ScrSize"); }

    public static sSize ConvertTouchPoint2GL(int x,int y)
    {
        sSize ret=new sSize();
        int[]prvrc=GetI(PMStatics.previewrect);
        return ret;
    }

    /**
     * Public, non-final static instance, so any caller can replace it or change its fields for
     * everyone.
     */
    public static sSizeI coverSz=new sSizeI(64,64);

    /**
     * Makes the shorter side equal to targetsize and scales the longer side by the aspect ratio,
     * truncating to int. For 640x480 with target 160, ratio = 1.333, w > h, so the result is
     * 213x160. For 480x640 the result is 160x213. A square input gives target x target.
     */
    public static sSizeI GetScaled(sSizeI originsz,int targetsize)
    {
        sSizeI rt=new sSizeI(targetsize, targetsize);
        // The ratio is computed in float; a zero height makes it infinite or NaN.
        float ratio=1.0f*originsz.w/originsz.h;
        if(originsz.w<=originsz.h)
        {
            rt.h=(int)(targetsize/ratio);
        }
        else
        {
            rt.w=(int)(targetsize*ratio);
        }
        return rt;
    }
    /**
     * Holds one watermark bitmap plus its colour multiplier, scale and x/y placement.
     */
    public static class WatermarkDesc
    {
        public Bitmap Bmp;
        /**
         * Four components, all 1 by default.
         */
        public float[] color=new float[]{1,1,1,1};
        public float scale=1;
        public float x,y;
        public void set(Bitmap tgt, float scale, float x, float y)
        {
            // Recycles the bitmap already held before storing the new one. The caller must not use
            // the old bitmap after set, and passing the same bitmap again recycles the one that is
            // then stored.
            if(Bmp!=null) Bmp.recycle();
            Bmp = tgt;
            this.scale = scale;
            this.x = x;
            this.y = y;
        }
    }

}
