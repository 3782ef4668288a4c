/*
 * Renders a face-centred ring effect over the camera preview and returns the id of the canvas
 * holding the result. Each frame first draws the ball image as a quad onto temp canvas 1110, using
 * the "bringc" float array for position and size. It then blurs canvas 1002 twice through custom
 * draw 10. Finally the gmix2 shader mixes canvases 1110, 1001, 1111 and 1114 into canvas 1100.
 * onRegister must run before drawing, because it loads the shaders and ball texture and creates
 * "bringc".
 */
package com.ft;

import com.sc.PointerPack;
import com.sc.ResManager;
import com.sc.math.misc;
import com.sc.math.sRectR;
import com.sc.math.sSizeI;
import com.sc.math.sVec4;
import com.sc.obj.oCustomDraw;
import com.sc.obj.oMtxStack;
import com.sc.obj.oShader;
import com.sc.obj.oTempCanvas;
import com.sc.obj.oTexture;
import com.sc.util.utGL;

public class PMBlurRing extends PreviewMng.PrvModeBase {
    public static String myname = "blurring";
    @Override
    public String GetName() {
        return myname;
    }

    @Override
    public Object GetParam(int i, Object obj) {
        // Index 3 answers false; every other index yields null.
        switch (i) {
            case 3:
                return false;
        }
        return null;
    }

    oTexture txurand;
    oTexture txuball;
    /**
     * Shaders, the matrix stack and the colour arrays live in this anonymous draw object, so they
     * persist from frame to frame.
     */
    oCustomDraw cd_ring = new oCustomDraw() {
        oShader sBase;
        oShader sMix2;
        oShader sMix;
        oShader sRand;
        oMtxStack ms = new oMtxStack();

        final float faceMulX = 2.f;
        final float faceMulY = 2.f;
        sVec4 clearHasFace = new sVec4(0.f, 0.f, 0.f, 1.f);
        sVec4 clearNoneFace = new sVec4(1.f, 1.f, 1.f, 1.f);

        float[] difball = {1f, 1f, 1f, 1f};
        float[] difmix = {1f, 1f, 1f, 1f};

        @Override
        public Object Draw(Object param, Object pack) {
            TakePhoto.PhotoPack vpack = (TakePhoto.PhotoPack) pack;

            PMStatics.GetOrient();
            float[] faceinfo = PMStatics.GetF("bringc");
            int[] psize = PMStatics.GetPreviewSize();
            oTempCanvas tcCanvas = PM.FindTempCanvas(1110, true);

            oTempCanvas tcflt = PM.FindTempCanvas(1100, true);

            // Shaders are looked up only inside this branch, so a size-change notification must
            // arrive before the ball pass can use sBase.
            if (prvpack.NotifyPrvSizeChanged) {
                if (sBase == null) {
                    sMix2 = RM.FindShader("gmix2", null);
                    sBase = RM.FindShader("base", null);
                    sMix = RM.FindShader("gmix", null);
                }
                // Canvases 1114 and 1115 are rebuilt at the scaled preview size and serve as the
                // temporaries of the second blur below.
                sSizeI sz0 = new sSizeI(psize[2], psize[3]);
                sSizeI sz1 = PMStatics.GetScaled(sz0, PMStatics.scalelevel[2]);
                PM.FindTempCanvas(1114, true).Build(sz1, 2);
                PM.FindTempCanvas(1115, true).Build(sz1, 2);

            }
            if (prvpack.NotifyOrientChanged) {
                // For a 1280x720 preview the aspect is about 1.778, giving a 1024 by 576 viewport
                // rectangle.
                float aspect = (float) psize[2] / psize[3];
                sRectR rect = new sRectR(0, 0, 1024, 1024 / aspect);
                ms.Set2DVPMode(rect, 0, 3);
            }

            //ball
            {
                tcCanvas.UseMe();
                UseShader(sBase);
                PMStatics.GetScreenSize();
                float[] size = PMStatics.GetF("fPrvRc");
                float aspect = (float) psize[2] / psize[3];
                // Maps the face x into the preview rectangle, centred on zero; with size[0]=0,
                // size[1]=1000 and faceinfo[0]=500 the result is about 0. The added 0.01 keeps the
                // divisor non-zero when the rectangle has no width.
                float fx = (faceinfo[0] - size[0]) / (size[1] - size[0] + 0.01f) - 0.5f;
                float fy = ((faceinfo[1] - size[2]) / (size[3] - size[2] + 0.01f) - 0.5f) * 1024;
                float wr = faceinfo[3];
                // faceinfo[3] is treated as a width ratio, so 0.05 gives a quad scale of 204.8.
                float scale = wr * 4096;

                txuball.Bind(0);
                utGL.SetBlend(1);
                // The clear colour is applied after blending is set, so the ball is drawn over
                // opaque black.
                utGL.Clear(clearHasFace, null, null);
                sBase.SetUniformPack(null, null);
                ms.ClearStack().SetRotate(misc.getOrientAngle(0)).Push();
                sBase.SetVPMatrix(ms);
                // The translation uses fy for the first axis and -fx/aspect*1024 for the second,
                // after the orientation rotation pushed above.
                ms.SetSRT(scale, scale, 0,
                        fy, (-fx / aspect) * 1024
                );
                sBase.SetWMatrix(ms);
                sBase.SetUniform("uvDiffuse",difball);
                Quad();
            }

            //blur
            {
                // One pack is reused for both blurs: first one pass into canvases 1111 and 1112,
                // then two passes into 1114 and 1115, with every field set again before each call.
                PMcommon.BlurPack bp = new PMcommon.BlurPack();
                bp.srcTxu = PM.FindTempCanvas(1002, false).GetTxu(0);
                bp.tempTxu0 = 1111;
                bp.tempTxu1 = 1112;
                bp.blurtimes = 1;
                sl.GetPaintMng().CallCustomDraw(10, bp, null);
                bp.srcTxu = PM.FindTempCanvas(1002, false).GetTxu(0);
                bp.tempTxu0 = 1114;
                bp.tempTxu1 = 1115;
                bp.blurtimes = 2;
                sl.GetPaintMng().CallCustomDraw(10, bp, null);
            }

            // The twice-blurred result goes to texture unit 3, beside units 0 to 2 bound below,
            // for the mix pass.
            PM.FindTempCanvas(1114, false).GetTxu(0).Bind(3);

            //mixing
            {
                PM.FindTempCanvas(1111, false).GetTxu(0).Bind(2);
                PM.FindTempCanvas(1001, false).GetTxu(0).Bind(1);
                tcflt.UseMe();
                tcCanvas.GetTxu(0).Bind(0);
                UseShader(sMix2);
                // faceinfo[2]=1 gives 0.1 and faceinfo[2]=0 gives 1.
                difmix[0] = 1 - faceinfo[2] * .9f;
                difmix[1] = 1;
                sMix2.SetUniform("uvDiffuse", difmix);
                sMix2.SetCopyMatrix(0);
                Quad();
            }

            // The caller gets the id of canvas 1100, which holds the mixed frame.
            return tcflt.SelfID;
        }
    };

    @Override
    public void onRegister() {
        ResManager rm = sl.GetResMng();
        rm.LoadShader("randx", null, "base_vs.txt", "rand_fs.txt");
        txuball = rm.LoadImage(null, "stdball.png");

        rm.LoadShader("gmix2", null, "base_vs.txt", "mix2_fs.txt");
        rm.LoadShader("gmix", null, "base_vs.txt", "mix_fs.txt");

        // Creates a 16-float entry only when none exists, so Draw can read indices 0 to 3 of
        // "bringc".
        if (!PointerPack.dict.Exist("bringc")) {
            PointerPack.dict.SetFloat("bringc", new float[16]);
        }
        InitCD(cd_ring);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public int Draw() {
        int dst = (int) cd_ring.Draw(null, null);
        return dst;
    }

    @Override
    public int Photo(TakePhoto.PhotoPack vpack) {
        // Custom draw 11 runs with the photo pack before the ring pass, which then draws exactly
        // as in preview.
        sl.GetPaintMng().CallCustomDraw(11, null, vpack);
        return (int) cd_ring.Draw(null, vpack);
    }
}
