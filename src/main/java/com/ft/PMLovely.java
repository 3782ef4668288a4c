/*
 * Implements the "lovely" preview mode, which loads a sticker pipeline and draws it over preview
 * frames and photos. SetParam builds an LoPipeline through LovelyLoader and keeps it in lpl until
 * a later load or onPause releases it. Draw and Photo can run a two-pass custom-draw chain first,
 * then fill pplPack with source and result canvases and run cd_drawpp, which hands pplPack to
 * lpl.Drawsteps. PipelinePack offers canvas, shader and scene helpers for those steps, and
 * DrawScene routes into cd_drawscene. cd_drawscene draws screen-fixed nodes, then face-attached
 * nodes for each valid face, animated by the shared lovely_timer.
 */
package com.ft;

import android.util.Log;

import com.sc.PaintManager;
import com.sc.ResManager;
import com.sc.math.misc;
import com.sc.math.sRectR;
import com.sc.obj.oCustomDraw;
import com.sc.obj.oMtxStack;
import com.sc.obj.oShader;
import com.sc.obj.oTempCanvas;
import com.sc.obj.oTexture;
import com.sc.obj.oUnis;
import com.sc.util.utGL;
import com.sc.util.utLog;
import com.sc.util.utPixelFormat;
import com.sc.util.utShader;

import zeusees.tracking.FaceResult;

public class PMLovely extends PreviewMng.PrvModeBase {

    public static final String myname = "lovely";
    LoPipeline lpl;
    String lastFilename = "";
    /**
     * 1 << 16 is 65536, so lovely_timer counts 0..65535 and then wraps back to 0.
     */
    int lovelytimer_mod = 1 << 16;
    /**
     * Advanced once per Draw call and read by every node animation lookup in the scene draw; Photo
     * does not advance it.
     */
    int lovely_timer = 0;
    /**
     * Nothing in this class sets this to false, so Draw and Photo always run the two extra
     * custom-draw passes.
     */
    boolean need_smoothskin = true;

    public PMLovely() {}

    @Override
    public String GetName() {
        return myname;
    }

    @Override
    public void onRegister() {

        // These uniform defaults are what SwitchToDefaultShader restores through SetDefaultOnly;
        // uvTxuSize gets sixteen ones.
        oShader sPP = sl.GetResMng().LoadShader("love",null,"base_vs.txt","cute_fs.txt");
        sPP.SetUniformDefault("uvAspect", new oUnis(null,new float[]{0,0,0,0}));
        sPP.SetUniformDefault("uvMaskMul", new oUnis(null,new float[]{0,1,0,0}));
        sPP.SetUniformDefault("uvTxuSize", new oUnis(null,new float[]
                { 1,1
                    ,1,1,1,1
                    ,1,1,1,1
                    ,1,1,1,1
                    ,1,1,
                }));

        InitCD(cd_drawscene);
        InitCD(cd_drawpp);

        dad.RegisterOther("thinface");
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
        // lastFilename is cleared with the pipeline so that, after resume, SetParam with the same
        // name reloads instead of returning the cached result 1.
        if (lpl != null){
            lpl.KillMe();
            lpl = null;
            lastFilename = "";
        }
    }

    @Override
    public Object GetParam(int id, Object param0) {
        // Only id 3 answers (true); every other id yields null.
        switch (id){
            case 3:
                return true;
        }
        return null;
    }

    @Override
    public int SetParam(int id, Object param0) {
        // rst stays 0 unless a loader call sets it, or becomes 1 when the requested name matches
        // the last successful load.
        int rst = 0;
        String fname = "";

        switch (id){
            case 3: // 加载别处资源
            case 4: // assets文件名
            case 5: // assets路径
                LovelyLoader ll = new LovelyLoader(sl);
                if (param0 instanceof String){
                    fname = (String)param0;
                    // The early break keeps the current pipeline and skips reloading; the check
                    // only applies when param0 is a String.
                    if (fname.contentEquals(lastFilename)){
                        rst = 1;
                        break;
                    }
                }
                if (param0 != null){
                    switch (id){
                        case 3 : rst = ll.LoadFile((String)param0); break;
                        case 4 : rst = ll.LoadAsset(sl.ppack.mContext.getAssets(),fname); break;
                        case 5 : rst = ll.LoadAssetPath(sl.ppack.mContext.getAssets(), fname); break;
                    }
                }
                // Success is judged by GetResult, not by rst. The old pipeline is killed only once
                // a new one exists, and init must follow the assignment because it reads
                // lpl.mShell.
                if (ll.GetResult() != null){
                    if (lpl != null) lpl.KillMe();
                    lpl = ll.GetResult();
                    pplPack.init();
                    lastFilename = fname;
                    utLog.w(1,"lovely: load ok " + id);
                } else {
                    // A failed load also drops the current pipeline, so cd_drawpp then returns the
                    // source canvas unchanged.
                    if (lpl != null) lpl.KillMe();
                    lpl = null;
                    lastFilename = "";
                    utLog.w(1,"lovely: load fail " + id);
                }
                break;
        }
        return rst;
    }

    @Override
    public int Draw() {

        lovely_timer = (lovely_timer + 1) % lovelytimer_mod;

        // Custom draw 6 runs on canvas 1001, its returned id feeds custom draw 4, and that id
        // becomes the source for the pipeline.
        int srcid = 1001;
        if (need_smoothskin){
            int skinid = (int)sl.GetPaintMng().CallCustomDraw(6,srcid, null);
            srcid = (int)sl.GetPaintMng().CallCustomDraw(4,skinid, null);
        }
        // A null tpp marks a preview frame; Photo sets it instead, and DrawScene forwards it to
        // cd_drawscene.
        pplPack.tpp = null;
        pplPack.sourceTc = sl.GetPaintMng().FindTempCanvas(srcid,false);
        // The result canvas is whichever of 1100 and 1001 the source is not: source 1001 gives
        // 1100, source 1100 gives 1001, and any other id gives 1100.
        pplPack.currentTc = pplPack.resultTc = sl.GetPaintMng().FindTempCanvas(srcid != 1100 ? 1100 : 1001,false);
        int rstid = (int)cd_drawpp.Draw(null,null);

        return rstid;
    }

    @Override
    public int Photo(TakePhoto.PhotoPack tpp) {
        // Photo runs custom draw 11 with the photo pack first, then repeats the Draw chain,
        // passing tpp to every pass.
        sl.GetPaintMng().CallCustomDraw(11, null, tpp);
        int srcid = 1001;
        if (need_smoothskin){
            int skinid = (int)sl.GetPaintMng().CallCustomDraw(6,srcid, tpp);
            srcid = (int)sl.GetPaintMng().CallCustomDraw(4,skinid, tpp);
        }
        pplPack.tpp = tpp;
        pplPack.sourceTc = sl.GetPaintMng().FindTempCanvas(srcid,false);
        pplPack.currentTc = pplPack.resultTc = sl.GetPaintMng().FindTempCanvas(srcid != 1100 ? 1100 : 1001,false);
        int rstid = (int)cd_drawpp.Draw(null,tpp);
        return rstid;
    }

    /**
     * Per-frame state shared between this mode and the loaded pipeline; Draw and Photo refill its
     * canvases and tpp before each run.
     */
    public class PipelinePack{
        PaintManager PM;
        ResManager RM;
        public oTempCanvas sourceTc;
        public oTempCanvas resultTc;
        public oTempCanvas currentTc;
        public oShader currShader;
        public TakePhoto.PhotoPack tpp;
        public float PreviewAspect = 1.f;
        public int CurrOrient = 0;
        public oMtxStack currMtxStack = new oMtxStack();
        /**
         * Makes the result canvas the render target and current canvas again and resets the view
         * matrix for its aspect.
         */
        public void SwitchToDefaultCanvas() {
            resultTc.UseMe();
            currentTc = resultTc;
            SetVP();
        }
        public void SetVP() {
            // For a canvas aspect of 0.5625 the view rectangle is 562.5 by 1000, rotated by the
            // angle for orientation 3.
            float aspect = currentTc.GetSize().GetAspect();
            sRectR r = new sRectR(0, 0, aspect * 1000, 1000);
            currMtxStack.ClearStack().SetRotate(misc.getOrientAngle(3));
            currMtxStack.Set2DVPMode(r,0, 3);
        }
        public void ChangeShader(oShader newShader) {
            currShader = newShader;
        }
        public void SwitchToDefaultShader() {
            // Restores the "love" shader to the uniform defaults from onRegister and applies the
            // pixel-format setup for quad_center before making it current.
            oShader defaults = sl.GetResMng().FindShader("love",null);
            defaults.UseMe();
            defaults.SetDefaultOnly();
            utPixelFormat.Apply(defaults,utShader.quad_center,0,1);
            currShader = defaults;
        }
        public void DrawScene(LovelyLoader.LoScene newscene){
            // The single mScenePack is reused for every call, so each call overwrites the previous
            // scene and canvases.
            mScenePack.scene = newscene;
            mScenePack.sourceTc = sourceTc;
            mScenePack.destTc = currentTc;
            cd_drawscene.Draw(mScenePack, tpp);
        }
        void init(){
            RM = lpl.mShell.GetResMng();
            PM = lpl.mShell.GetPaintMng();
        }

        drawscenepack mScenePack = new drawscenepack();
    }
    PipelinePack pplPack = new PipelinePack();

    /**
     * Arguments for one cd_drawscene call; aspect2DY is filled in there from the destination
     * canvas and scales vertical node offsets.
     */
    class drawscenepack {
        oTempCanvas sourceTc;
        oTempCanvas destTc;
        LovelyLoader.LoScene scene;
        float aspect2DY;
    }

    oCustomDraw cd_drawpp = new oCustomDraw() {
        @Override
        public Object Draw(Object sender, Object param0) {
            // Null for preview frames and the photo pack when called from Photo.
            TakePhoto.PhotoPack tpp = (TakePhoto.PhotoPack) param0;

            int[] wh = PMStatics.GetPreviewSize();
            int[] od = PMStatics.GetOrient();
            // Entries 2 and 3 give the aspect; for example 1080 and 1920 give 0.5625.
            float asp = (float) wh[2] / wh[3];

            // 准备用于底层效果的变量
            if (prvpack.NotifyPrvSizeChanged){
                // Canvases are refreshed before Drawsteps so they match the new preview size.
                if (lpl != null)
                    lpl.RefleshAllCanvas();
            }
            pplPack.PreviewAspect = asp;
            pplPack.CurrOrient = od[2];
            if (prvpack.NotifyOrientChanged){
                // With aspect 0.5625 this viewport is 576 by 1024.
                float ScrW = 1024;
                float aspprv = (float) wh[2] / wh[3];
                sRectR immr = new sRectR(0,0,ScrW*aspprv,ScrW);
                pplPack.currMtxStack.Set2DVPMode(immr,0,3);
            }

            // Without a pipeline the source id is returned, so the caller shows the frame as
            // prepared by Draw or Photo.
            if (lpl == null) {
                return pplPack.sourceTc.SelfID;
            }
            // Drawsteps starts with the result canvas bound and the view matrix reset.
            pplPack.SwitchToDefaultCanvas();
            lpl.Drawsteps(pplPack);

            return pplPack.resultTc.SelfID;
        }
    };

    oCustomDraw cd_drawscene = new oCustomDraw() {
        // Separate stacks keep the screen-space and face-space transforms from disturbing each
        // other.
        oMtxStack ms2D = new oMtxStack();
        oMtxStack ms3D = new oMtxStack();

        oShader sCute;
        oShader sBase;

        final float ScrW = 1024;
        float[] diffuse = new float[]{1,1,1,1};
        float[] txulerp = new float[]{1,1,1,1};
        float faceXMul = -0.009f;

        @Override
        public Object Draw(Object sender, Object param0) {

            drawscenepack scenepack = (drawscenepack) sender;
            TakePhoto.PhotoPack tpp = (TakePhoto.PhotoPack) param0;
            int[] wh = PMStatics.GetPreviewSize();
            int[] od = PMStatics.GetOrient();
            // Copied into aspect2DY, which scales the vertical offsets of nodes.
            float aspNow = scenepack.destTc.GetSize().GetAspect();

            // 遍历寻找shader
            if (sCute == null) {
                // Both shaders are looked up on the first call only and then cached in these
                // fields.
                sCute = RM.FindShader("love", null);
                sBase = RM.FindShader("base", null);
            }
            scenepack.aspect2DY = aspNow;
            sRectR immr;
            float aspprv = (float) wh[2] / wh[3];
            // With aspprv 0.5625 the 2D viewport is 576 by 1024.
            immr = new sRectR(0,0,ScrW*aspprv,ScrW);
            ms2D.Set2DVPMode(immr,0,3);
            // 贴纸默认是竖屏的，因此向上对齐的正交方式的高 = ScrW/(ScrH/ScrW) = ScrWxScrW/ScrH = ScrW/asp
            immr.w = ScrW;
            // With aspprv 0.5625, h becomes 1024 / 0.5625, about 1820.4, so the 3D view is 1024
            // wide and 1820.4 high.
            immr.h = ScrW / aspprv;
            ms3D.Set3DVPMode(immr,0.75f,ScrW*0.8f, 0,3);

            Log.e("","lovely asp "+aspprv);

            // 将输入复制到输出,画一个底
            scenepack.destTc.UseMe();
            // Blending is off for the copy so the base fully replaces what was on the destination
            // canvas.
            utGL.SetBlend(0);
            scenepack.sourceTc.GetTxu(0).Bind(0);
            UseShader(sBase);
            utShader.SimpleQuad(sBase, null, 0);

            if (scenepack.scene != null) {
                // 画场景
                utGL.SetBlend(1);
                UseShader(sCute);

                // 先2D层，占满全屏境大小
                ms2D.ClearStack();
                ms2D.SetRotate(misc.getOrientAngle(3)).SetScale(ScrW);
                sCute.SetUniformPack(null,null);
                sCute.SetVPMatrix(ms2D);
                for (LovelyLoader.LoNode n : scenepack.scene.nodes){
                    // Nodes with attachMain 0 are screen-fixed and drawn once per frame, whatever
                    // the face count.
                    if (n.attachMain == 0){
                        drawNode2D(n,ms2D,scenepack);
                    }
                }

                // 准备画3D层了，投影矩阵推到窗口区域大小
                ms3D.ClearStack();
                ms3D.SetRotate(misc.getOrientAngle(od[2]));
                sCute.SetVPMatrix(ms3D);
                // 从识别结果中取脸，因为贴纸是基于脸来做的
                if (face3 != null && face3.ValidFaces != 0) {

                    // 对每张脸都画
                    for (FaceResult fc : face3.Result) {
                        // Empty result slots and entries whose flag valid is false are skipped.
                        if (fc == null) continue;
                        if (fc.valid) {
                            // pose[0] is the uniform scale; the translation then adds
                            // pose[4]·s·0.28 to pose[6] and pose[3]·s·0.01 to pose[7]. For s = 2,
                            // pose[4] = 10 and pose[6] = 100, x becomes 105.6.
                            float s = fc.pose[0] * 1.0f;

                            // 再3D层，利用脸部朝向画的东西
                            ms3D.Push()
                                    .SetSRT(s, s, s * 1.0f
                                            , fc.pose[3], fc.pose[4], fc.pose[5]
                                            , (fc.pose[6] + fc.pose[4] * s * 0.28f) * 1.0f
                                            , fc.pose[7] + fc.pose[3] * s * 0.01f
                                            , 0)
                                    .SetTrans(0,-0.05f,0.4f);
                            for (LovelyLoader.LoNode n : scenepack.scene.nodes){
                                // attachMain 2 nodes follow the full face pose, including scale,
                                // rotation from pose[3..5] and an offset position.
                                if (n.attachMain == 2){
                                    drawNode3D(n,ms3D,scenepack);
                                }
                            }
                            // Popping before the second push means attachMain 1 nodes do not
                            // inherit the rotation and offset used for attachMain 2.
                            ms3D.Pop();

                            ms3D.Push()
                                    .SetSRT(s, s, 1.0f, 0, 0, 0
                                            , fc.pose[6], fc.pose[7], 0);
                            for (LovelyLoader.LoNode n : scenepack.scene.nodes){
                                // attachMain 1 nodes follow only the face's scale and position
                                // (pose[6], pose[7]) with no rotation, so they stay upright.
                                if (n.attachMain == 1){
                                    drawNode3D(n,ms3D,scenepack);
                                }
                            }
                            ms3D.Pop();
                        }
                    }
                }
            }

            // Always returns 0; callers in this class ignore the value.
            return 0;
        }

        // Scratch buffers shared by both node drawers; recursive calls overwrite them, so each
        // parent rereads its own values after drawing a child.
        float[] tmpSRT = new float[10];
        int[] txuid_receiver = new int[2];
        float ssz = 0;
        void drawNode2D(LovelyLoader.LoNode node,oMtxStack ms,drawscenepack spack){
            // Fills txuid_receiver with the two frame texture ids and returns the blend weight
            // between them for the current timer.
            float lerp = node.GetAniTxuID(lovely_timer,txuid_receiver);

            oTexture t0 = null,t1 = null;
            LovelyLoader.LoTxu lt0 = null;
            LovelyLoader.LoTxu lt1 = null;
            lt0 = spack.scene.FindTxu(txuid_receiver[0]);
            if (lt0 == null) return;
            t0 = lt0.pTxu;
            // A missing second texture falls back to the first, so the blend then mixes a texture
            // with itself.
            if (txuid_receiver[0] != txuid_receiver[1]){
                lt1 = spack.scene.FindTxu(txuid_receiver[1]);
                if (lt1 == null) lt1 = lt0;
                t1 = lt1.pTxu;
            }else{
                lt1 = lt0;
                t1 = t0;
            }
            if (t0 != null) {
                // The quad's height follows the blended texture aspect. Aspects 0.5 and 1.0 with
                // lerp 0.5 give 0.75, so an x scale of 200 yields a y scale of about 266.7.
                float aspect = misc.lerpLinear(lt0.pTxu.GetFullSize().GetAspect(), t1.GetFullSize().GetAspect(), lerp);
                node.GetAniResult(lovely_timer,tmpSRT);
                // Node offsets are added to the animated translation, with the vertical offset
                // scaled by aspect2DY; the pivot shift is applied afterwards, with its y negated.
                ms.Push()
                        .SetSRT(tmpSRT[0],Math.abs(tmpSRT[0]/aspect),tmpSRT[5], tmpSRT[6] + node.offsetTrans[0], tmpSRT[7] + node.offsetTrans[1] * spack.aspect2DY)
                        .SetTrans(lt0.pivot.v[0],-lt0.pivot.v[1]);

                lt0.pTxu.Bind(0);
                sCute.SetWMatrix(ms);
                // tmpSRT[9] becomes the alpha of the diffuse colour.
                diffuse[3] = tmpSRT[9];
                sCute.SetUniform("uvDiffuse",diffuse);
                lt0.pTxu.Bind(0);
                lt1.pTxu.Bind(1);
                txulerp[3] = lerp;
                sCute.SetUniform("uvLerp",txulerp);
                Quad();
            }
            if (node.sons != null){
                for (LovelyLoader.LoNode n : node.sons){
                    // Each child starts from a copy of the parent's matrix with the parent's
                    // transform reapplied.
                    ms.CopyLast()
                            .SetSRT(tmpSRT[0],Math.abs(tmpSRT[0])    ,tmpSRT[5],tmpSRT[6] + node.offsetTrans[0], tmpSRT[7] + node.offsetTrans[1] * spack.aspect2DY)
                            .SetTrans(lt0.pivot.v[0],-lt0.pivot.v[1]);
                    drawNode2D(n,ms,spack);
                    // The child call overwrote tmpSRT, so the parent's values are reread before
                    // the next son.
                    node.GetAniResult(lovely_timer,tmpSRT);
                }
            }
            // Pops only when a matrix was pushed above.
            if (t0 != null) ms.Pop();
        }


        void drawNode3D(LovelyLoader.LoNode node,oMtxStack ms,drawscenepack spack){
            // Works like drawNode2D, but uses the 3D SRT form, pulls depth back by 0.25 and scales
            // child offsets by ScrW.
            float lerp = node.GetAniTxuID(lovely_timer,txuid_receiver);
            oTexture t0 = null,t1 = null;
            LovelyLoader.LoTxu lt0 = null;
            LovelyLoader.LoTxu lt1 = null;
            lt0 = spack.scene.FindTxu(txuid_receiver[0]);
            if (lt0 == null) return;
            t0 = lt0.pTxu;
            if (txuid_receiver[0] != txuid_receiver[1]){
                lt1 = spack.scene.FindTxu(txuid_receiver[1]);
                t1 = lt1 != null ? lt1.pTxu : t0;
            }else{
                lt1 = lt0;
                t1 = t0;
            }
            if (t0 != null) {
                float aspect = misc.lerpLinear(t0.GetFullSize().GetAspect(), t1.GetFullSize().GetAspect(), lerp);
                node.GetAniResult(lovely_timer,tmpSRT);
                // In the nine-value form used by the face transforms, this applies scale (x, y,
                // 1), rotation only about the third axis from tmpSRT[5], and translation from
                // tmpSRT[6..8].
                ms.Push()
                        .SetSRT(tmpSRT[0],Math.abs(tmpSRT[0]/aspect),1, 0,0, tmpSRT[5], tmpSRT[6], tmpSRT[7],tmpSRT[8]-0.25f);

                sCute.SetWMatrix(ms);
                diffuse[3] = tmpSRT[9];
                sCute.SetUniform("uvDiffuse",diffuse);
                lt0.pTxu.Bind(0);
                // When the second texture was not found, unit 1 gets the first texture and the
                // blend weight is 0, so only the first frame shows.
                if (lt1 != null){
                    lt1.pTxu.Bind(1);
                    txulerp[3] = lerp;
                }else{
                    lt0.pTxu.Bind(1);
                    txulerp[3] = 0;
                }
                sCute.SetUniform("uvLerp",txulerp);

                Quad();
            }
            if (node.sons != null){
                for (LovelyLoader.LoNode n : node.sons){
                    ms.CopyLast()
                            .SetSRT(tmpSRT[0],Math.abs(tmpSRT[0])    ,tmpSRT[5],tmpSRT[6] + node.offsetTrans[0] * ScrW, tmpSRT[7] + node.offsetTrans[1] * ScrW * spack.aspect2DY)
                            .SetTrans(lt0.pivot.v[0],-lt0.pivot.v[1]);
                    drawNode3D(n,ms,spack);
                    node.GetAniResult(lovely_timer,tmpSRT);
                }
            }
            if (t0 != null) ms.Pop();
        }

    };
}
