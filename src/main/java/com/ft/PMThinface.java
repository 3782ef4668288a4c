/*
 * A preview mode that applies skin smoothing and then a face reshaping pass, each as a custom draw
 * that reads one temp canvas and returns the id of the canvas it wrote. onRegister loads textures
 * and shaders and registers the thinning pass in slot 4 and the smoothing pass in slot 6. Draw and
 * Photo call the smoothing pass on canvas 1001 and pass its result into the thinning pass. The
 * thinning pass blends per-face quads with the twist shader onto a canvas cleared to 0.5 grey,
 * then thinmix samples that map together with the input image. Both passes use the inherited
 * face3, PM, RM and prvpack fields.
 */
package com.ft;

import com.zenlanix.face.FindFace3;
import com.sc.PointerPack;
import com.sc.math.misc;
import com.sc.math.sRectR;
import com.sc.math.sSizeI;
import com.sc.math.sVec4;
import com.sc.obj.oCustomDraw;
import com.sc.obj.oFBO;
import com.sc.obj.oMtxStack;
import com.sc.obj.oShader;
import com.sc.obj.oTempCanvas;
import com.sc.obj.oTexture;
import com.sc.obj.oUnis;
import com.sc.util.utGL;

import zeusees.tracking.FaceResult;

public class PMThinface extends PreviewMng.PrvModeBase {

    /**
     * Uniform names used both when onRegister declares the uniform types and when the draw passes
     * set their values.
     */
    static final String un_tnormal = "tnormal";
    static final String un_subpts = "uvPts";
    static final String un_bias = "bias";
    static final String un_bc = "uvBlurPx";


    oTexture txublock;
    oTexture txuball, txustdball, txucheek;
    public static final String myname = "thinface";

    /**
     * Answers true for query types 1 and 3 and null for any other type.
     */
    @Override
    public Object GetParam(int typ, Object param) {
        switch (typ) {
            case 1:
                return new Boolean(true);
            case 3:
                return Boolean.valueOf(true);
        }
        return null;
    }


    @Override
    public void onRegister() {
        // Textures load only once because txublock guards the block; the shaders below are loaded
        // on every call.
        if (txublock == null) {
            txublock = sl.GetResMng().LoadImage(null, "ldot2.png");
            txustdball = sl.GetResMng().LoadImage(null, "stdball.png");
            txuball = sl.GetResMng().LoadImage(null, "ball1.png").SetFilter(1);
            txucheek = sl.GetResMng().LoadImage(null, "cheek1.png").SetFilter(1);
        }
        InitCD(cd_test);
        // PMUpperBody calls these same slot numbers through CallCustomDraw, first 6 and then 4.
        sl.GetPaintMng().RegisterCustomDraw(4, cd_thin);
        sl.GetPaintMng().RegisterCustomDraw(6, cd_skinsmooth2);
        // tnormal is declared as four floats, and its default {1,0,0,1} is the identity 2x2
        // rotation.
        sl.GetResMng().LoadShader("twist", null, "thin_vs.txt", "thin_fs.txt")
                .SetUniformType(un_tnormal, 512, 4, 1)
                .SetUniformDefault(un_tnormal, new oUnis(null, new float[]{1, 0, 0, 1,}));
        sl.GetResMng().LoadShader("thinmix", null, "base_vs.txt", "thinmix_fs.txt")
                .SetUniformType(un_bias, 512, 4, 1);
        sl.GetResMng().LoadShader("subs", null, "base_vs.txt", "subs_fs.txt")
                .SetUniformType(un_subpts, 512, 4, 2);
        sl.GetResMng().LoadShader("skinw", null, "base_vs.txt", "skin_fs.txt")
                .SetUniformType(un_bc, 512, 4, 1);
        sl.GetResMng().LoadShader("enlarges", null, "base_vs.txt", "enlarge_fs.txt")
                .SetUniformType(un_subpts, 512, 4, 2);
        sl.GetResMng().LoadShader("bilateral", null, "base_vs.txt", "bilateral_fs.txt");
        sl.GetResMng().LoadShader("skin2", null, "base_vs.txt", "skin2_fs.txt");
    }

    oCustomDraw cd_thin = new oCustomDraw() {
        oMtxStack ms = new oMtxStack();
        oShader sMix, sTwist;
        sVec4 clearFace = new sVec4(0.5f, 0.5f, 0.5f, 1);
        float eyescale = 100;
        float[] cheekbias = new float[]{.5f, .5f, 0, .2f, .2f};
        // Holds a 2x2 rotation, refilled before each quad as cos, -sin, sin, cos of the twist
        // angle.
        float[] uni_normal = new float[]{1, 0, 0, -1};
        // Only the first two entries change: both are set to .15 each frame, and the x entry is
        // then corrected for aspect.
        float[] fbias = new float[]{1, 1, 0, 0};

        // Tables indexed by orientid. scl holds an (x, y) scale pair per orientation, so orientid
        // 4 reads scl[8]=-1 and scl[9]=1 and mirrors x. eyetw and thintw give the quarter turns
        // added to the face roll for the eye and cheek quads; orientid 0 gives the eyes π and the
        // cheeks 0.
        int[] rots = new int[]{0, 1, 2, 3, 0, 1, 2, 3};
        int[] scl = new int[]{1, 1, 1, 1, 1, 1, 1, 1, -1, 1, 1, -1, -1, 1, 1, -1};
        int[] eyetw = new int[]{2, 3, 0, 1, 2, 3, 0, 1,};
        int[] thintw = new int[]{0, 1, 2, 3, 0, 1, 2, 3, };

        @Override
        public Object Draw(Object texID, Object snaparg) {
            TakePhoto.PhotoPack snap = (TakePhoto.PhotoPack) snaparg;
            byte[] data = null;
            if (snap != null)
                data = snap.OriginImage;
            int[] camid = PMStatics.GetI("iCameraID");
            oTempCanvas cv;
            int[] prvsize = PMStatics.GetPreviewSize();
            int[] orient = PMStatics.GetOrient();
            // The shaders and the projection are refreshed only on a size-change frame, so sTwist
            // and sMix stay null until such a frame arrives. The viewport is 1024 wide with its
            // height set by the preview aspect: a 1280x720 preview gives 1024/1.78 = 576.
            if (prvpack.NotifyPrvSizeChanged) {
                sTwist = RM.FindShader("twist", null);
                sMix = RM.FindShader("thinmix", null);
                float vw = 1024, vh;
                vw = 1024;
                float prvscl = (float) (prvsize[2]) / prvsize[3];
                vh = vw / prvscl;
                sRectR rcvp = new sRectR(0, 0, vw, vh);
                ms.Set3DVPMode(rcvp, misc.toRadian(40), 500, 0, 3);
            }
            // By their use below, index 3 scales the eye strength, 2 the cheek strength, and 4 and
            // 5 the skin pass.
            float[] thd = PMStatics.GetF("fThinface");
            int orientid = orient[2];
            oTempCanvas tf = PM.FindTempCanvas(1103, false);
            tf.UseMe();
            utGL.Clear(clearFace, null, null);
            UseShader(sTwist);
            // The pushed orientation frame is the base that each face quad copies with CopyLast
            // before applying its own SRT.
            ms.ClearStack().SetScale(scl[orientid * 2], scl[orientid * 2 + 1])
                    .SetRotate(misc.getOrientAngle(rots[orientid])).Push();
            sTwist.SetVPMatrix(ms);
            int sz1, sz0;
            sz1 = prvsize[2];
            sz0 = prvsize[3];
            if (face3 != null) {
                utGL.SetBlend(1);
                float[] df = new float[]{1, 1, 1, 1};
                float[] iv8 = new float[16];
                // Eye strength is BigeyeMax scaled by 0.09, and cheek strength is 0.9 of
                // ThinfaceMax.
                float scl0 = CameraParam.ConfigBag.BigeyeMax;
                scl0 *= .09f;
                float thin1 = .9f * CameraParam.ConfigBag.ThinfaceMax;
                for (FaceResult f2 : face3.Result) {
                    if (f2 != null && f2.valid) {
                        // eyes: rotate the twist direction by the face roll plus the orientation step
                        float rot0 = eyetw[orientid] * (float) Math.PI * .5f;
                        // pose[5] is added to the quarter-turn base, so the twist direction
                        // follows the face roll in radians.
                        float rot = rot0 + f2.pose[5];
                        float rsin = (float) Math.sin(rot), rcos = (float) Math.cos(rot);
                        uni_normal[0] = rcos;
                        uni_normal[1] = -rsin;
                        uni_normal[2] = rsin;
                        uni_normal[3] = rcos;
                        sTwist.SetUniform(un_tnormal, uni_normal);
                        txuball.Bind(0);
                        // Fills iv8 with point pairs: slots 0-3 from point 9 at .0 and .5, slots
                        // 4-7 from point 10, slots 8-9 from point 2 and slots 10-11 from point 1.
                        // Each eye quad is centred on the midpoint of its pair.
                        FindFace3.pg.GetPos(iv8, 0, 9, .0f, f2.points);
                        FindFace3.pg.GetPos(iv8, 2, 9, .5f, f2.points);
                        FindFace3.pg.GetPos(iv8, 4, 10, .0f, f2.points);
                        FindFace3.pg.GetPos(iv8, 6, 10, .5f, f2.points);
                        FindFace3.pg.GetPos(iv8, 8, 2, 1f, f2.points);
                        FindFace3.pg.GetPos(iv8, 10, 1, .5f, f2.points);
                        // Quad size and strength follow pose[0]. mul weights by pose[0] through
                        // smoothLerp with bounds 100 and 400, so the alpha becomes
                        // thd[3]*mul*BigeyeMax*0.09.
                        float eyesize = .25f * f2.pose[0];
                        float eyedis = f2.pose[0];
                        float mul = misc.smoothLerp(eyedis, 100, 400);
                        df[3] = thd[3] * mul * scl0;
                        sTwist.SetUniform("uvDiffuse", df);
                        ms.CopyLast().SetSRT(eyesize, eyesize, f2.pose[5],
                                (iv8[0] + iv8[2]) * .5f, (iv8[1] + iv8[3]) * .5f);
                        sTwist.SetWMatrix(ms);
                        Quad();
                        ms.CopyLast().SetSRT(eyesize, eyesize, f2.pose[5],
                                (iv8[4] + iv8[6]) * .5f, (iv8[5] + iv8[7]) * .5f);
                        sTwist.SetWMatrix(ms);
                        Quad();


                        // cheeks
                        rot0 = thintw[orientid] * (float) Math.PI * .5f;
                        rot = rot0 + f2.pose[5];
                        rsin = (float) Math.sin(rot);
                        rcos = (float) Math.cos(rot);
                        uni_normal[0] = rcos;
                        uni_normal[1] = -rsin;
                        uni_normal[2] = rsin;
                        uni_normal[3] = rcos;
                        sTwist.SetUniform(un_tnormal, uni_normal);
                        txucheek.Bind(0);
                        // The cheek quad is 2 by 1.8 times pose[0], placed at factor .2 between
                        // the point-2 and point-1 positions and rotated by the roll.
                        ms.CopyLast().SetSRT(eyedis * 2, eyedis * 1.8f, f2.pose[5],
                                misc.lerpLinear(iv8[8], iv8[10], .2f),
                                misc.lerpLinear(iv8[9], iv8[11], .2f));
                        df[3] = mul * thd[2] * thin1;
                        sTwist.SetUniform("uvDiffuse", df);

                        sTwist.SetWMatrix(ms);
                        Quad();

                    }
                }

                // Drops the orientation frame pushed before the face loop.
                ms.Pop();


            }


            // The input image goes to unit 1 and the map drawn above goes to unit 0, which is
            // where thinmix reads them.
            oTempCanvas ima = PM.FindTempCanvas(((Integer) texID).intValue(), false);
            ima.GetTxu(0).Bind(1);

            // ping-pong between the two stream canvases
            int dest = (((Integer) texID).intValue() == 1100) ? 1001 : 1100;
            cv = PM.FindTempCanvas(dest, false);
            cv.UseMe();


            tf.GetTxu(0).Bind(0);

            UseShader(sMix);
            // Sets a bias of .15 on both axes, and x is divided by the aspect only when the canvas
            // is wider than tall: 1920x1080 gives .15/1.78 ≈ .084.
            fbias[0] = fbias[1] = .15f;
            sSizeI sz = cv.GetSize();
            float scl = (float) sz.w / sz.h;
            if (scl > 1) fbias[0] /= scl;
            sMix.SetUniform(un_bias, fbias);
            sMix.SetCopyMatrix(0);
            utGL.SetBlend(0);
            Quad();

            // Returns the written canvas id so the caller can chain the result.
            return cv.SelfID;
        }
    };

    float rtt = 0;
    oCustomDraw cd_test = new oCustomDraw() {
        oMtxStack ms = new oMtxStack(), ms3d = new oMtxStack();
        sRectR vpScr = new sRectR();
        sRectR vpMtx = new sRectR();
        oShader sBase;
        float scales = 0.9f;

        // Starts at -1 so the first Draw always looks up the base shader, and it reloads the
        // shader whenever the preview width changes.
        int sizechangecount = -1;
        float[] dif = new float[]{1, 1, 1, .1f};

        void setvp() {
        }


        @Override
        public Object Draw(Object texID, Object snap) {
            int[] prvsize = PMStatics.GetPreviewSize();
            if (prvsize[2] != sizechangecount) {
                sizechangecount = prvsize[2];
                sBase = RM.FindShader("base", null);
                setvp();
            }
            // Unbinds any framebuffer so the viewport below applies to the screen target.
            oFBO.UseNone();

            ms.ClearStack().SetSRT(.6f, .6f, 0, 0, 200);
            utGL.SetViewPort(vpScr);

            return null;
        }
    };


    oCustomDraw cd_skinsmooth2 = new oCustomDraw() {

        oShader sdBase, sdMix, sdSkin;
        float[] mixdif = new float[]{1, 1, 1, 1};
        final float submul = 1.4f;
        oMtxStack ms = new oMtxStack();

        @Override
        public Object Draw(Object texID, Object snap) {
            int orient = PMStatics.GetOrient()[2];
            int[] tmpz = PMStatics.GetPreviewSize();

            TakePhoto.PhotoPack snapPack = (TakePhoto.PhotoPack) snap;
            oTempCanvas cv, cv2, cv0, cv1;
            int srctex;

            srctex = ((Integer) texID).intValue();

            // Canvas 1002 is the blur source, and 1112 and 1111 are the blur temporaries. cv2
            // (1112) is read afterwards as the blurred image.
            cv0 = PM.FindTempCanvas(1002, false);
            cv1 = PM.FindTempCanvas(1111, false);
            cv2 = PM.FindTempCanvas(1112, false);
            float vw = 1024, vh;

            float prvscl = (float) (tmpz[2]) / tmpz[3];
            vh = vw / prvscl;
            sRectR rcvp = new sRectR(0, 0, vw, vh);

            ms.Set3DVPMode(rcvp, misc.toRadian(40), 500, 0, 3);


            // The shaders are looked up once, on the first draw.
            if (sdBase == null) {
                sdBase = RM.FindShader("base", null);
                sdSkin = RM.FindShader("skin2", null);
                sdMix = RM.FindShader("gmix", null);
            }

            // blur
            utGL.SetBlend(0);
            float lt = PMStatics.GetF("fThinface")[0];
            cv2.UseMe();
            PMcommon.BlurPack bp = new PMcommon.BlurPack();
            bp.srcTxu = PM.FindTempCanvas(cv0.SelfID, false).GetTxu(0);
            bp.tempTxu0 = cv2.SelfID;
            bp.tempTxu1 = cv1.SelfID;
            bp.blurtimes = 2;
            bp.blurMethod = 1;
            bp.BilaClipMax = .4f;
            // Slot 10 performs the blur described by the pack: two passes with method 1 and
            // BilaClipMax .4.
            sl.GetPaintMng().CallCustomDraw(10, bp, null);


            utGL.SetBlend(0);

            // The unblurred source goes to unit 0 and the blurred copy to unit 1, and the output
            // always goes to 1100.
            PM.FindTempCanvas(srctex, false).GetTxu(0).Bind(0);
            cv2.GetTxu(0).Bind(1);
            cv = PM.FindTempCanvas(1100, false);
            cv.UseMe();
            UseShader(sdSkin);

            float[] fBright = PointerPack.dict.GetFloat("fbright");
            float[] thd = PMStatics.GetF("fThinface");
            // Red gets the full brightening and green and blue get 90% of it: thd[5]=.5 with
            // WhiteskinMax=1 gives .5 and .45. The alpha carries the mix weight thd[4].
            float br1 = (thd[5] * 1f) * CameraParam.ConfigBag.WhiteskinMax;
            float br2 = (thd[5] * 0.9f) * CameraParam.ConfigBag.WhiteskinMax;

            mixdif[0] = br1;
            mixdif[1] = mixdif[2] = br2;
            mixdif[3] = thd[4];
            sdSkin.SetUniform("uvDiffuse", mixdif);
            sdSkin.SetCopyMatrix(0);
            utGL.SetBlend(0);
            Quad();


            // Always returns 1100, so the thinning pass that follows reads 1100 and writes 1001.
            return cv.SelfID;
        }
    };

    @Override
    public int Draw() {

        Integer tex;
        tex = 1001;
        // snapPack is the inherited photo pack, which the smoothing pass receives as its snapshot.
        Object tex2 = cd_skinsmooth2.Draw(tex, snapPack);

        tex2 = cd_thin.Draw(tex2, snapPack);

        return ((Integer) tex2).intValue();
    }

    @Override
    public int Photo(TakePhoto.PhotoPack p) {
        // Photo first runs slot 11 with the photo pack, then the same chain as Draw.
        sl.GetPaintMng().CallCustomDraw(11, null, p);
        Integer tex, tex2;
        tex = 1001;

        tex2 = (Integer) cd_skinsmooth2.Draw(tex, p);
        tex2 = (Integer) cd_thin.Draw(tex2, p);
        return tex2.intValue();
    }

    @Override
    public void onResume() {

    }


    @Override
    public void onPause() {

    }

    @Override
    public String GetName() {
        return myname;
    }

    /**
     * Writes the point at angle on an ellipse with radii bx and by, as cos·bx and sin·by, into
     * iv8[offset] and iv8[offset+1].
     */
    void countPoz(float[] iv8, int offset, float bx, float by, float angle) {

        iv8[offset] = (float) (Math.cos(angle)) * bx;
        iv8[offset + 1] = (float) (Math.sin(angle)) * by;

    }
}
