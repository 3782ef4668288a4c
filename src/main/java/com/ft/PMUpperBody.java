/*
 * A preview mode that runs the smoothing pass (slot 6) and the thinning pass (slot 4), both
 * registered by PMThinface, and then its own cd_ub pass on their result. cd_ub draws a mask into
 * canvas 1110: white with no faces, otherwise black with a head quad and a body quad per valid
 * face. It blurs the input through slot 10 into 1111 and then draws with gmix into the other
 * stream canvas. gmix combines the mask, the input and the blurred copy, weighted by 1 minus
 * upperbd[0].
 */
package com.ft;

import com.zenlanix.face.FindFace3;
import com.sc.math.misc;
import com.sc.math.sRectR;
import com.sc.math.sSizeI;
import com.sc.obj.oCustomDraw;
import com.sc.obj.oMtxStack;
import com.sc.obj.oShader;
import com.sc.obj.oTempCanvas;
import com.sc.obj.oTexture;
import com.sc.util.utGL;

import zeusees.tracking.FaceResult;

public class PMUpperBody extends PreviewMng.PrvModeBase {
    oTexture txubody, txuhead;
    public static final String myname = "upperbody1";
    /**
     * A constant true, so the smoothing pass always runs before the others in Draw and Photo.
     */
    final boolean need_smoothskin = true;

    float lastblur = 2;

    public PMUpperBody() {

    }

    @Override
    public void onRegister() {

        txuhead = sl.GetResMng().LoadImage(null, "stdball.png");
        // gmix is loaded here and also looked up as sdMix by PMThinface's smoothing pass.
        sl.GetResMng().LoadShader("gmix", null, "thin_vs.txt", "mix_fs.txt");

        InitCD(cd_ub);
    }

    oCustomDraw cd_ub = new oCustomDraw() {
        oMtxStack ms = new oMtxStack();
        oShader sBase, sMix;
        float[] dif = new float[]{1, 1, 1, 1};
        float[] difmix = new float[]{0, 1, 1, 1};

        @Override
        public Object Draw(Object texID, Object psnap) {
            int in_texid = (Integer) texID;
            TakePhoto.PhotoPack snap = (TakePhoto.PhotoPack) psnap;
            int[] orient = PMStatics.GetOrient();
            int[] prvsize;
            prvsize = PMStatics.GetPreviewSize();
            // On a size-change frame, canvas 1111 is rebuilt at the scaled preview size and the
            // shaders are fetched. cd_ub therefore needs such a frame before its first mask draw.
            if (prvpack.NotifyPrvSizeChanged) {
                sSizeI sz = PMStatics.GetScaled(new sSizeI(prvsize[2], prvsize[3]), PMStatics.scalelevel[0]);
                sBase = RM.FindShader("base", null);
                sMix = RM.FindShader("gmix", null);
                oTempCanvas cv1 = PM.FindTempCanvas(1111, true);
                cv1.Build(sz, 2);
                float vw = 1024, vh;
                vw = 1024;
                float prvscl = (float) (prvsize[2]) / prvsize[3];
                vh = vw / prvscl;
                sRectR rcvp = new sRectR(0, 0, vw, vh);
                ms.Set2DVPMode(rcvp, 0, 3);
            }

            // ping-pong between the two stream canvases
            int dest = (in_texid == 1100) ? 1001 : 1100;

            oTempCanvas cvd = PM.FindTempCanvas(dest, true);

            // mask canvas: head and body shapes drawn over the detected faces
            oTempCanvas cv2 = PM.FindTempCanvas(1110, true);
            int orientid = orient[2];
            cv2.UseMe();
            ms.ClearStack();
            // The orientation rotation is pushed as the base frame that each face copies.
            ms.SetRotate(misc.getOrientAngle(orientid))
                    .Push();
            // With no valid faces, the whole mask is white; otherwise it is black except for the
            // shapes drawn below.
            if (face3 == null || face3.ValidFaces == 0)
                utGL.Clear(1, 1, 1, 1);
            else {
                utGL.Clear(0, 0, 0, 1);
                float[] iv8 = new float[16];
                UseShader(sBase);
                utGL.SetBlend(1);
                txuhead.Bind(0);
                dif[3] = 3;
                for (FaceResult f2 : face3.Result) {
                    if (f2 != null && f2.valid) {
                        // Each face is anchored at point 0 at .0 and scaled by pose[0]. The pushed
                        // face frame lets both the head and the body quads build on it.
                        FindFace3.pg.GetPos(iv8, 0, 0, .0f, f2.points);
                        float bodyx = f2.pose[0];
                        ms.CopyLast().SetSRT(bodyx, bodyx, 0, iv8[0], iv8[1]).Push();
                        // The head quad is 2.6 by 2.8 face sizes, rotated by the roll and moved .6
                        // units from the anchor.
                        ms.SetSRT(2.6f, 2.8f, f2.pose[5], 0, -.6f);
                        sBase.SetWVPMatrix(ms);
                        sBase.SetUniformPack(null, null);
                        sBase.SetUniform("uvDiffuse", dif);
                        Quad();

                        // The body quad is 7 by 4 face sizes, 2.2 units from the anchor on the
                        // other side; the Pop drops the pushed face frame.
                        ms.CopyLast().SetSRT(7, 4, f2.pose[5], 0, 2.2f);
                        sBase.SetWVPMatrix(ms);
                        Quad();
                        ms.Pop();
                    }
                }
            }

            float[] upbosySet = PMStatics.GetF("upperbd");

            // The input is blurred in three passes through slot 10, with 1111 and 1112 as
            // temporaries. 1111 is bound afterwards as the blurred copy.
            PMcommon.BlurPack bp = new PMcommon.BlurPack();
            bp.srcTxu = PM.FindTempCanvas(in_texid, false).GetTxu(0);
            bp.tempTxu0 = 1111;
            bp.tempTxu1 = 1112;
            bp.blurtimes = 3;
            sl.GetPaintMng().CallCustomDraw(10, bp, null);


            cvd.UseMe();
            UseShader(sMix);
            // The mask goes to unit 0, the unblurred input to unit 1 and the blurred copy to unit
            // 2.
            cv2.GetTxu(0).Bind(0);


            PM.FindTempCanvas(in_texid, false).GetTxu(0).Bind(1);
            PM.FindTempCanvas(1111, true).GetTxu(0).Bind(2);

            sMix.SetCopyMatrix(0);
            // The weight is 1 minus the upperbd setting, so a setting of .3 gives .7.
            difmix[0] = 1 - upbosySet[0];
            difmix[1] = 1;
            sMix.SetUniform("uvDiffuse", difmix);
            Quad();
            return dest;
        }
    };

    @Override
    public void onResume() {
        // Resuming the mode turns on blend mode 1.
        utGL.SetBlend(1);
    }

    @Override
    public void onPause() {
        lastblur = 1.0001f;
    }

    @Override
    public int Draw() {
        Integer tex;

        tex = 1001;
        // Draw chains the canvases: 1001 goes through smoothing and thinning, and their output
        // feeds cd_ub, whose result is returned.
        if (need_smoothskin) tex = (Integer) sl.GetPaintMng().CallCustomDraw(6, tex, null);
        tex = (Integer) sl.GetPaintMng().CallCustomDraw(4, tex, null);
        Integer tex2 = (Integer) cd_ub.Draw(tex, null);
        return tex2.intValue();
    }

    @Override
    public int Photo(TakePhoto.PhotoPack p) {
        // Runs slot 11 with the photo pack first, then the same chain as Draw, passing the pack to
        // each step.
        sl.GetPaintMng().CallCustomDraw(11, null, p);
        Integer tex, tex2;
        tex = 1001;
        if (need_smoothskin) tex = (Integer) sl.GetPaintMng().CallCustomDraw(6, tex, p);
        tex2 = (Integer) sl.GetPaintMng().CallCustomDraw(4, tex, p);
        tex2 = (Integer) cd_ub.Draw(tex2, p);
        return tex2.intValue();
    }

    /**
     * Answers true for query types 1 and 3 and null for any other type.
     */
    @Override
    public Object GetParam(int typ, Object param) {
        switch (typ) {
            case 1:
                return Boolean.valueOf(true);
            case 3:
                return Boolean.valueOf(true);
        }
        return null;
    }

    @Override
    public String GetName() {
        return myname;
    }
}
