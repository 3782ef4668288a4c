/*
 * Supplies shared GPU passes for preview drawing: a camera-to-canvas draw with a chain of
 * downscaled copies, a separable blur, a layer chain for photos, and a canvas-to-canvas copy.
 * onRegister loads the shaders and registers three oCustomDraw objects with the paint manager
 * under fixed IDs, while cd_drawonce is reached through GetParam. cd_common rebuilds its temp
 * canvases only when the shared PreviewPack reports a preview size change. On every call it
 * renders the external camera texture into canvas 1001 and shrinks it into 1002, 1003 and 1004 in
 * turn. The blur draw picks its routine from the type of the data object it receives.
 */
package com.ft;

import com.sc.PointerPack;
import com.sc.math.sRectR;
import com.sc.math.sSizeI;
import com.sc.obj.oCustomDraw;
import com.sc.obj.oMtxStack;
import com.sc.obj.oShader;
import com.sc.obj.oTempCanvas;
import com.sc.obj.oTexture;
import com.sc.obj.oUnis;
import com.sc.util.utGL;
import com.sc.util.utShader;

import java.nio.IntBuffer;

public class PMcommon extends PreviewMng.PrvModeBase {
    /**
     * Parameters for blur: srcTxu is blurred through the temp canvases whose IDs are tempTxu0 and
     * tempTxu1, and the result ends in tempTxu0's canvas. blurtimes counts
     * vertical-plus-horizontal pass pairs after the first pass; blurMethod 0 picks the blur7p
     * shader and 1 picks bb5, which then also receives BilaClipMax as the fourth uvDiffuse
     * component.
     */
    public static class BlurPack {
        public oTexture srcTxu;
        public int tempTxu0;
        public int tempTxu1;
        public int blurtimes = 2;

        public int blurMethod = 0;
        float BilaClipMax = 0.5f;
    }

    /**
     * Parameters for blur2, which takes the canvases t1 and t2 directly instead of looking them up
     * by ID. rotate goes to SetCopyMatrix when srcTxu is first copied into t1, and the blurred
     * result is left in t1.
     */
    public static class BlurPack2 {
        public oTexture srcTxu;
        public oTempCanvas t1;
        public oTempCanvas t2;
        public int blurtimes;
        public int rotate;
    }

    public static final String myname = "common";
    public static int snapMax = 640;

    @Override
    public String GetName() {
        return myname;
    }

    @Override
    public void onRegister() {
        // The names blur7p, bb5 and smaller are the keys the custom draws below later pass to
        // FindShader.
        sl.GetResMng().LoadShader("gray", null, "base_vs.txt", "f_gray_fs.txt");
        oShader bl7 = sl.GetResMng().LoadShader("blur7p", null, "base_vs.txt", "blur7p_fs.txt");
        // uvWit is set once as a default at load time, so neither blur routine uploads weights per
        // call.
        bl7.SetUniformDefault("uvWit", new oUnis(null,
            new float[]{0.3f, 0.175f, 0.1f, 0.075f}));

        sl.GetResMng().LoadShader("smaller", null, "base_vs.txt", "small_fs.txt");

        oShader bb7 = sl.GetResMng().LoadShader("bb5", null, "base_vs.txt", "blurbila7p_fs.txt");
        bb7.SetUniformDefault("uvWit", new oUnis(null,
            new float[]{0.3f, 0.175f, 0.1f, 0.075f}));

        // cd_drawonce is not registered here and is reached only through GetParam.
        sl.GetPaintMng().RegisterCustomDraw(1, cd_common);
        sl.GetPaintMng().RegisterCustomDraw(10, cd_blurstd);
        sl.GetPaintMng().RegisterCustomDraw(11, cd_common_photo);

        float[] f_rc = new float[8];
        PointerPack.dict.SetFloat("fPrvRc", f_rc);

        // InitCD reads ppack, which PreviewMng.RegisterPM sets, so a mode must be registered
        // before onRegister runs; cd_drawonce's Draw needs the PM and RM fields this fills.
        InitCD(cd_drawonce);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public int Draw() {
        // Returns the ID of the temp canvas that cd_common renders the camera frame into;
        // PreviewMng.DrawCurrent passes it back to its caller.
        return 1001;
    }

    @Override
    public int Photo(TakePhoto.PhotoPack pp) {
        return 0;
    }


    /**
     * Builds a chain of layers for a photo: layer i, from 1 upward, is rendered at pp.LayerSize[i]
     * into canvas 1002, 1003 or 1004 by sampling the previous layer, starting from canvas 1001, so
     * each level is derived from the one before rather than from the full frame.
     */
    oCustomDraw cd_common_photo = new oCustomDraw() {

        @Override
        public Object Draw(Object data, Object param) {
            TakePhoto.PhotoPack pp = (TakePhoto.PhotoPack) param;
            oShader shBase = RM.FindShader("base", null);
            oTempCanvas tempBuff = PM.FindTempCanvas(1001, false);
            oTexture texLast = tempBuff.GetTxu(0);

            // Slot 0 is never read because the loop starts at 1; layer 0 is the existing canvas
            // 1001.
            int texIDs[] = {0, 1002, 1003, 1004};
            float[] step = new float[12];
            UseShader(shBase);
            for (int i = 1; i < pp.LayerSize.length; i++) {
                int cw = pp.LayerSize[i].w;
                int ch = pp.LayerSize[i].h;

                oTempCanvas cav = PM.FindTempCanvas(texIDs[i], true);
                // Rebuilding at the layer's own size overrides the preview-derived size cd_common
                // gave this canvas.
                cav.Build(cw, ch, 2);
                cav.UseMe();
                texLast.Bind(0);

                // Sample offsets are two thirds of an output texel; for cw = 300 that is 0.666 /
                // 300 ≈ 0.00222 in texture coordinates.
                float chw = 0.666f / cw;
                float chh = 0.666f / ch;

                // Read as six (x, y) pairs, step holds (-chw, 0), (chw, chh), (-chw, 0), (chw, 0),
                // (-chw, 0), (chw, -chh); slots 1, 5, 7 and 9 are never written and stay 0, and
                // each layer overwrites the same slots.
                step[2] = step[6] = step[10] = chw;
                step[3] = chh;
                step[4] = step[0] = step[8] = -chw;
                step[11] = -chh;

                shBase.SetUniform("uvStep", step);
                shBase.SetCopyMatrix(0);
                Quad();

                texLast = cav.GetTxu(0);
            }
            return 0;
        }
    };

    oCustomDraw cd_common = new oCustomDraw() {
        @Override
        public Object Draw(Object data, Object param) {
            PMStatics.GetOrient();
            int vMaxRes[] = PMStatics.GetI("iCameraID");
            int[] prvSize = PMStatics.GetPreviewSize();

            // PreviewMng.SwitchTo raises this flag and DrawCurrent lowers it after the mode's
            // Draw. sSmall, sCam and sBase are assigned only inside this block, so the draws below
            // depend on it having run at least once.
            if (PMcommon.this.prvpack.NotifyPrvSizeChanged) {
                // scs[0] is the preview size taken from prvSize[2] and prvSize[3]; scs[1] to
                // scs[4] are that size scaled by the four PMStatics.scalelevel entries.
                sSizeI scs[] = new sSizeI[5];
                scs[0] = new sSizeI(prvSize[2], prvSize[3]);
                scs[1] = PMStatics.GetScaled(scs[0], PMStatics.scalelevel[0]);
                scs[2] = PMStatics.GetScaled(scs[0], PMStatics.scalelevel[1]);
                scs[3] = PMStatics.GetScaled(scs[0], PMStatics.scalelevel[2]);
                scs[4] = PMStatics.GetScaled(scs[0], PMStatics.scalelevel[3]);

                // Canvases 1001 to 1004 get scs[0] to scs[3], the sizes the downscale loop below
                // draws into; 1100 and 1101 get full size, 1102 scs[3], 1103 scs[4], 1110 to 1113
                // scs[1], and 1128 and 1129 PMStatics.coverSz, and this class only allocates
                // those.
                int cacheMax = 2;
                PM.FindTempCanvas(1001, true).Build(scs[0], cacheMax);
                PM.FindTempCanvas(1002, true).Build(scs[1], cacheMax);
                PM.FindTempCanvas(1003, true).Build(scs[2], cacheMax);
                PM.FindTempCanvas(1004, true).Build(scs[3], cacheMax);

                PM.FindTempCanvas(1100, true).Build(scs[0], cacheMax);
                PM.FindTempCanvas(1101, true).Build(scs[0], cacheMax);
                PM.FindTempCanvas(1102, true).Build(scs[3], cacheMax);
                PM.FindTempCanvas(1103, true).Build(scs[4], cacheMax);

                PM.FindTempCanvas(1110, true).Build(scs[1], cacheMax);
                PM.FindTempCanvas(1111, true).Build(scs[1], cacheMax);
                PM.FindTempCanvas(1112, true).Build(scs[1], cacheMax);
                PM.FindTempCanvas(1113, true).Build(scs[1], cacheMax);

                PM.FindTempCanvas(1128, true).Build(PMStatics.coverSz, cacheMax);
                int bcd = PM.FindTempCanvas(1129, true).Build(PMStatics.coverSz, cacheMax);
                // Canvas 1129's texture is cleared only when its Build returns 0; any other result
                // keeps its contents.
                if (bcd == 0) {
                    PM.FindTempCanvas(1129, false).GetTxu(0).Clear(0xffffff);
                }

                sSmall = RM.FindShader("smaller", null);
                sCam = RM.FindShader("cameras", null);
                sBase = RM.FindShader("base", null);
                msMark.Set2DVPMode(
                    new sRectR(0, 0, prvSize[2],
                        prvSize[3]), 0, 4);
            }

            oTempCanvas tmp0 = PM.FindTempCanvas(1001, true);

            tmp0.UseMe();
            // With blending off, the camera quad overwrites canvas 1001 instead of mixing with
            // what was there.
            utGL.SetBlend(0);
            RM.GetExternalTxu(0).getTxu().Bind(0);

            // When the ptflip entry at vMaxRes[2] + 2 is nonzero, orient turns by two steps within
            // its group of four: for 0..3, 3 becomes (3 + 2) % 4 = 1; for 4..7, 5 becomes 3 and
            // then 3 % 4 + 4 = 7, so 4 and 6 swap, as do 5 and 7.
            int flip[] = PointerPack.dict.GetInt("ptflip");
            int orient = vMaxRes[3];
            if (flip[vMaxRes[2] + 2] != 0) {
                if (orient < 4) {
                    orient = (orient + 2) % 4;
                } else {
                    orient = orient - 2;
                    orient = orient % 4 + 4;
                }
            }

            // While vMaxRes[4] is nonzero the canvas is cleared to opaque black instead of showing
            // the camera, and that element of the array from GetI drops by one.
            if (vMaxRes[4] != 0) {
                vMaxRes[4] -= 1;
                utGL.Clear(0, 0, 0, 1);
            } else
                utShader.SimpleQuad(sCam, null, orient);

            // Each pass draws into the next canvas and then binds its output, so 1003 is shrunk
            // from 1002 and 1004 from 1003, not from the full frame.
            UseShader(sSmall);
            tmp0.GetTxu(0).Bind(0);
            for (int i = 0; i < 3; i++) {
                oTempCanvas cavout = PM.FindTempCanvas(1002 + i, true);
                cavout.UseMe();
                sSizeI i2 = cavout.GetSize();
                // Offsets are half an output texel each side; for an output width of 200 the x
                // offsets are ±0.0025. Slots 1, 5, 7 and 9 stay 0.
                fv_step[0] = fv_step[4] = fv_step[8] = -0.5f / i2.w;
                fv_step[2] = fv_step[6] = fv_step[10] = 0.5f / i2.w;
                fv_step[3] = 0.5f / i2.h;
                fv_step[11] = -0.5f / i2.h;
                sSmall.SetUniform("uvStep", fv_step);
                sSmall.SetCopyMatrix(0);
                Quad();
                cavout.GetTxu(0).Bind(0);
            }

            boolean bOrientChanged = PMcommon.this.prvpack.NotifyOrientChanged;
            PMStatics.GetI("iPrvMode");

            return null;
        }

        oShader sSmall;
        oShader sCam;
        oShader sBase;
        float[] fv_step = new float[12];
        int[] snapSize = new int[]{1, 1};

        final sRectR vpProbeLight = new sRectR(0, 0, 32, 32);
        IntBuffer ibProbeLight = IntBuffer.allocate((int) (vpProbeLight.w * vpProbeLight.h));

        int ProbeLightSkip = 0;

        oMtxStack msMark = new oMtxStack();
    };

    oCustomDraw cd_blurstd = new oCustomDraw() {
        // Offset tables shared by blur and blur2, refilled per call. As (x, y) pairs blurstep3h
        // holds (1/w, 0), (-1/w, 0), (2/w, 0), (-2/w, 0), (3/w, 0), (-3/w, 0), and blurstep3v
        // follows the same pattern on y; for w = 320 the x offsets are ±0.003125, ±0.00625 and
        // ±0.009375.
        float[] blurstep3h = new float[12];
        float[] blurstep3v = new float[12];
        // Sent as uvDiffuse on every blur. Method 1 writes its clip value into dif[3], and because
        // dif is never reset, that value stays for later calls of either routine.
        float[] dif = new float[]{1, 1, 1, 1};

        oShader sdBase;

        oShader sdBlur;
        oShader sdBlurBlia5;

        // Offsets come from the smaller of t1 and t2. The source is copied into t1 with the base
        // shader and pp.rotate unless t1 already owns it, then each iteration runs a vertical pass
        // t1 to t2 and a horizontal pass t2 to t1, so the result ends in t1.
        void blur2(BlurPack2 pp) {
            sSizeI siz = sSizeI.min(pp.t1.GetSize(), pp.t2.GetSize());

            blurstep3h[2] = -(blurstep3h[0] = 1 / (float) siz.w);
            blurstep3h[6] = -(blurstep3h[4] = 2 / (float) siz.w);
            blurstep3h[10] = -(blurstep3h[8] = 3 / (float) siz.w);

            blurstep3v[3] = -(blurstep3v[1] = 1 / (float) siz.h);
            blurstep3v[7] = -(blurstep3v[5] = 2 / (float) siz.h);
            blurstep3v[11] = -(blurstep3v[9] = 3 / (float) siz.h);

            oShader sd = sdBlur;

            UseShader(sdBase);
            utGL.SetBlend(0);
            // When t1's texture is the source, the copy is skipped and the passes below blur t1 in
            // place.
            if (pp.t1.GetTxu(0) != pp.srcTxu) {
                pp.srcTxu.Bind(0);
                pp.t1.UseMe();
                utGL.Clear(0, 0, 0, 1);
                sdBase.SetCopyMatrix(pp.rotate);
                Quad();
            }

            UseShader(sd);
            sd.SetUniform("uvDiffuse", dif);

            // A blurtimes of 0 leaves t1 as the plain copy; each count adds two full-screen
            // passes.
            for (int i = pp.blurtimes; i > 0; i--) {
                pp.t2.UseMe();
                pp.t1.GetTxu(0).Bind(0);
                sd.SetUniform("uvStep", blurstep3v);
                sd.SetCopyMatrix(0);
                Quad();

                pp.t1.UseMe();
                pp.t2.GetTxu(0).Bind(0);
                sd.SetUniform("uvStep", blurstep3h);
                sd.SetCopyMatrix(0);
                Quad();
            }
        }

        // Returns without drawing if either canvas ID is unknown. Unlike blur2, the first pass
        // into cav0 is already a horizontal blur with the chosen shader, and no rotation is
        // applied.
        void blur(BlurPack prms) {
            oTempCanvas cav0 = PM.FindTempCanvas(prms.tempTxu0, false);
            oTempCanvas cav1 = PM.FindTempCanvas(prms.tempTxu1, false);
            if (cav0 == null || cav1 == null)
                return;

            // Taking the minimum over the source and both canvases makes each step one texel of
            // the smallest of the three.
            sSizeI siz = sSizeI.min(prms.srcTxu.fullsz, cav0.GetSize());
            siz = sSizeI.min(siz, cav1.GetSize());

            blurstep3h[2] = -(blurstep3h[0] = 1 / (float) siz.w);
            blurstep3h[6] = -(blurstep3h[4] = 2 / (float) siz.w);
            blurstep3h[10] = -(blurstep3h[8] = 3 / (float) siz.w);

            blurstep3v[3] = -(blurstep3v[1] = 1 / (float) siz.h);
            blurstep3v[7] = -(blurstep3v[5] = 2 / (float) siz.h);
            blurstep3v[11] = -(blurstep3v[9] = 3 / (float) siz.h);

            oShader sd = null;
            switch (prms.blurMethod) {
                case 0:
                    sd = sdBlur;
                    break;
                case 1:
                    sd = sdBlurBlia5;
                    dif[3] = prms.BilaClipMax;
                    break;
            }

            UseShader(sd);
            sd.SetUniform("uvDiffuse", dif);

            utGL.SetBlend(0);
            // When cav0 already holds the source this pass is skipped and cav0 is blurred in
            // place. Otherwise, with the default blurtimes of 2, there are five passes: one
            // horizontal, then two vertical-horizontal pairs, ending in cav0.
            if (cav0.GetTxu(0) != prms.srcTxu) {
                prms.srcTxu.Bind(0);
                cav0.UseMe();
                utGL.Clear(0, 0, 0, 1);
                sd.SetUniform("uvStep", blurstep3h);
                sd.SetCopyMatrix(0);
                Quad();
            }

            for (int i = prms.blurtimes; i > 0; i--) {
                {
                    cav1.UseMe();
                    cav0.GetTxu(0).Bind(0);
                    sd.SetUniform("uvStep", blurstep3v);
                    Quad();
                }

                {
                    cav0.UseMe();
                    cav1.GetTxu(0).Bind(0);
                    sd.SetUniform("uvStep", blurstep3h);
                    Quad();
                }
            }
        }

        @Override
        public Object Draw(Object data, Object param) {
            // Blending is off during the passes and switched on afterwards, so callers find
            // blending enabled after this draw.
            utGL.SetBlend(0);
            // The three shaders are looked up once, on the first draw; sdBase being null marks
            // that none has been fetched.
            if (sdBase == null) {
                sdBase = RM.FindShader("base", null);
                sdBlur = RM.FindShader("blur7p", null);
                sdBlurBlia5 = RM.FindShader("bb5", null);
            }
            // Data of any other type, and null, draws nothing.
            if (data != null) {
                if (data instanceof BlurPack)
                    blur((BlurPack) data);
                else if (data instanceof BlurPack2)
                    blur2((BlurPack2) data);
            }
            utGL.SetBlend(1);

            return null;
        }
    };

    @Override
    public Object GetParam(int ID, Object prm) {
        // ID 2 copies one temp canvas into another, and prm must be an int[] holding the source ID
        // then the destination ID. Every ID returns null.
        switch (ID) {
            case 2:
                cd_drawonce.Draw(prm, null);
                break;
        }
        return null;
    }

    /**
     * Copies the first texture of canvas id[0] into canvas id[1] through the base shader with copy
     * matrix 0; blending is left as the caller set it.
     */
    oCustomDraw cd_drawonce = new oCustomDraw() {
        oShader sBase;

        @Override
        public Object Draw(Object data, Object param) {
            int[] id = (int[]) data;

            oTempCanvas src = PM.FindTempCanvas(id[0], false);
            oTempCanvas dst = PM.FindTempCanvas(id[1], false);
            if (sBase == null) {
                sBase = RM.FindShader("base", null);
            }
            dst.UseMe();
            src.GetTxu(0).Bind(0);
            utShader.SimpleQuad(sBase, null, 0);
            return null;
        }
    };
}
