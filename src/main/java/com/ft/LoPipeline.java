/*
 * Runs a configurable render pass over named scenes, shaders, textures and offscreen canvases kept
 * in maps, plus an ordered list of steps. Drawsteps first rebuilds canvases flagged for refresh
 * and blurs those whose task asks for it, then clears the default canvas, selects the default
 * shader and runs each step's Do in list order against the shared PipelinePack. Steps are made by
 * Born from a type string and filled by Parse from a StepParsePack of attribute pairs, child-node
 * pairs and inner text. Steps reach the maps through their pipe field, which must point at this
 * pipeline before Do runs.
 */
package com.ft;

import android.opengl.GLES20;

import com.sc.Shell;
import com.sc.math.misc;
import com.sc.math.sSize;
import com.sc.math.sSizeI;
import com.sc.obj.oShader;
import com.sc.obj.oTempCanvas;
import com.sc.obj.oTexture;
import com.sc.util.utGL;
import com.sc.util.utLog;
import com.sc.util.utPixelFormat;
import com.sc.util.utShader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoPipeline {
    public static final String TAG = "lpl";
    public static final String PREVIEW_TXU0 = "preview0";
    public static final String PREVIEW_TXU1 = "preview1";
    public static final String BLUR_TXU1 = "blur1";

    public Map<String, LovelyLoader.LoScene> mScene = new HashMap<>();
    public Map<String, oShader> mShader = new HashMap<>();
    public Map<String, oTexture> mTxu = new HashMap<>();
    public Map<String, PPLCanvas> mCanvas = new HashMap<>();
    public List<LoPPStep> task = new ArrayList<>(8);
    public int blur_mask = 0;

    /**
     * Parse divides scale values by this and Do multiplies them back, so with 1 they pass through
     * unchanged.
     */
    public static final float SRTScale = 1;
    Shell mShell;
    public LoPipeline(Shell shell) {
        mShell = shell;
    }

    /**
     * Releases every scene, shader and texture and empties those maps; for canvases only the temp
     * canvases are released, and mCanvas itself keeps its entries.
     */
    public void KillMe() {
        for (LovelyLoader.LoScene one : mScene.values()) {
            one.KillMe();
        }
        mScene.clear();
        for (oShader one : mShader.values()) {
            one.KillMe();
        }
        mShader.clear();
        for (oTexture one : mTxu.values()) {
            one.KillMe();
        }
        mTxu.clear();
        for (PPLCanvas one : mCanvas.values()) {
            // Only temp canvases whose SelfID is -1 are released here; any other is left
            // untouched.
            if (one.tc.SelfID == -1) one.tc.KillMe();
            if (one.tcOther != null && one.tcOther.SelfID == -1) one.tcOther.KillMe();
        }
    } //KillMe

    /**
     * Marks every canvas so the next Drawsteps rebuilds it at its current desired size.
     */
    public void RefleshAllCanvas() {
        for (PPLCanvas canvas : mCanvas.values()) {
            canvas.reflesh = true;
        }
    }
    static final int LCANVAS_TASK_BLUR = 1;
    public void Drawsteps(PMLovely.PipelinePack ppp) {
        //before all: rebuild canvases whose size changed and run their blur tasks
        for ( PPLCanvas canvas : mCanvas.values() ) {
            if ( canvas.reflesh ) {
                int h;
                canvas.reflesh = false;
                // A positive desired height is used as is; otherwise height follows the preview
                // ratio, e.g. width 128 with preview elements 2 and 3 of 720 and 1280 gives
                // 128*1280/720 = 227.55, truncated to 227.
                if ( canvas.desireSize.h>0 ) {
                    h = (int) canvas.desireSize.h;
                } else {
                    int[] prvsize = PMStatics.GetPreviewSize();
                    h = (int) ( canvas.desireSize.w * prvsize[3]/prvsize[2] );
                }
                canvas.tc.Build((int) canvas.desireSize.w,h, 2);
                // The second canvas, when present, is built at the same size as the first so both
                // fit the blur pack below.
                if ( canvas.tcOther != null )
                    canvas.tcOther.Build((int) canvas.desireSize.w,h, 2);
            }
            // The blur runs on every frame for such canvases, not only after a rebuild, reading
            // texture 0 of temp canvas 1002 and writing through the canvas pair.
            if ( canvas.task== LCANVAS_TASK_BLUR ) {
                PMcommon.BlurPack2 bp2 = new PMcommon.BlurPack2();
                bp2.srcTxu = mShell.GetPaintMng().FindTempCanvas(1002, false).GetTxu(0);
                bp2.t1 = canvas.tc;
                bp2.t2 = canvas.tcOther;
                bp2.blurtimes = 2;
                if ( ppp.tpp !=null ) bp2.rotate = 0;
                else bp2.rotate = 0;
                mShell.GetPaintMng().CallCustomDraw(10, bp2, null);
            }
        }
        //clear default canvas
        ppp.SwitchToDefaultCanvas();
        // Clears to fully transparent black before any step draws.
        utGL.Clear(0,0,0,0);
        ppp.SwitchToDefaultShader();
        for (int i=0;i<task.size();i++) {
            task.get(i).Do(ppp);
        }

    }

    /**
     * Step that does nothing in both Do and Parse; Born has no case that creates it.
     */
    public static class LPPS_None extends LoPPStep {
        public LPPS_None() { super.dowhat = LPPSTEP_DONOTHING; }
        @Override public void Do(PMLovely.PipelinePack ppp) {}
        @Override public int Parse(StepParsePack spp) {return 0; }
        public void Refresh(int recur) {}
    }


    public static class LPPS_SetCanvas extends LoPPStep {
        String canvas_name = "";
        public LPPS_SetCanvas() {
            super.dowhat = LPPSTEP_SWITCH_CANVAS;
        }

        /**
         * An empty name selects the default canvas; any other name must exist in mCanvas, since
         * get returns null for an unknown name and c.tc then throws NullPointerException.
         */
        @Override public void Do(PMLovely.PipelinePack ppp) {
            if ( canvas_name.isEmpty() ) { ppp.SwitchToDefaultCanvas(); }
            else {
                PPLCanvas c = pipe.mCanvas.get(canvas_name);
                c.tc.UseMe();
                ppp.currentTc = c.tc;
                // The viewport is reset after the switch so drawing matches the newly bound
                // canvas.
                ppp.SetVP();
            }
        }

        @Override public int Parse(StepParsePack spp) {
            canvas_name = spp.InnerText;
            // Attributes come as name/value pairs, so the index advances by two.
            for (int ii=0;ii<spp.Attrs.size();ii += 2) {
                String pname = spp.Attrs.get(ii);
                String pvalue = spp.Attrs.get(ii+1);
                switch (pname) {
                    case "project":
                        break;
                }
            }
            return 0;
        }
        public void Refresh(int recur) {}
    }

    /* step uniform
            sets a uniform on the current shader: attributes type ("i" for int) and name, values in the inner text
     */
    public static class LPPS_SetUni extends LoPPStep {
        float []fvalue;
        int []ivalue;
        String target;
        public LPPS_SetUni() {
            super.dowhat = LPPSTEP_SET_UNIFORM;
        }
        /**
         * Float values take priority; if Parse set neither array, nothing is sent.
         */
        @Override public void Do(PMLovely.PipelinePack ppp) {
            if ( fvalue!= null ) {
                ppp.currShader.SetUniform(target, fvalue);
            } else if ( ivalue!=null ) {
                ppp.currShader.SetUniform(target, ivalue);
            }
        }
        @Override public int Parse(StepParsePack spp) {
            String pvalue, pname;
            boolean isInt = false;
            for ( int ii=0;ii<spp.Attrs.size();ii+=2 ) {
                pvalue = spp.Attrs.get(ii+1);
                pname = spp.Attrs.get(ii);
                switch (pname) {
                    case "type":
                        if ( pvalue.contentEquals("i") ) isInt= true;
                        break;
                    case "name":
                        target = pvalue;
                        break;
                }
                // The values are re-parsed on each attribute, so the final pick depends only on
                // whether type "i" appeared anywhere, e.g. name=uCount, type=i, inner "3" first
                // sets fvalue, then ivalue {3} with fvalue null. With no attributes neither array
                // is set.
                if ( !isInt ) fvalue = LovelyLoader.str2fa(spp.InnerText);
                else { ivalue = LovelyLoader.str2ia(spp.InnerText); fvalue = null; }
            }
            return 0;
        }
        public void Refresh(int recur) {}
    }

    public static class LPPS_ChangeShader extends LoPPStep {
        String ShaderName = "";
        public LPPS_ChangeShader() {
            super.dowhat = LPPSTEP_CHG_SHADER;
        }

        @Override public void Do(PMLovely.PipelinePack ppp) {
            // An empty name restores the default shader; a name missing from mShader leaves s null
            // and s.UseMe throws.
            if ( ShaderName.isEmpty() ) {ppp.SwitchToDefaultShader(); }
            else {
                oShader s = pipe.mShader.get(ShaderName);
                s.UseMe();
                s.SetDefaultOnly();
                utPixelFormat.Apply(s, utShader.quad_center, 0, 1); //全假设是center_tex
                // The pack is told of the change only after the shader is bound and its vertex
                // format applied, so later steps such as DrawTxu use it as currShader.
                ppp.ChangeShader(s);
            }
        }
        @Override public int Parse(StepParsePack spp) {
            ShaderName = spp.InnerText;
            return 0;
        }
        public void Refresh(int recur) {}
    }
    public static class LPPS_DrawTxu extends LoPPStep {
        static final float rotatelist[] = {0, 0, 1, 1, 1, 1};
        static int kk=0;
        /**
         * Up to four texture names; the index is the texture unit each is bound to, and empty
         * names are skipped.
         */
        String []txulayers = {"" ,"","",""};
        int blend = 0;
        float []SRT5= { 1000, 0, 0, 0, 0 }; //5个: 0,1 x,y 2 rotate 3,4 xy offset
        int mask_flag = -1; //>=0 sets the mask uniforms, >0 flips the mask
        public LPPS_DrawTxu() {
            super.dowhat = LPPSTEP_DRAW_TXU;
        }

        /**
         * Binds each layer, takes rotation and scale from layer 0, then draws one quad with the
         * current shader under a pushed matrix.
         */
        @Override public void Do(PMLovely.PipelinePack ppp) {
            float scalex=SRT5[0], scaley=SRT5[1];
            float uvAspect[] = {1,-1,1,1};
            float uvMaskMul[] = {1,0,1,1};
            float z=0.0f;
            float aspectlist[] = {1,1,1,1};
            float szlist[] = new float[16];
            int srcKind;
            for ( int ii=0;ii<txulayers.length;ii++) {
                if ( txulayers[ii].isEmpty() ) continue;
                srcKind = 0;
                // Names resolve first from mTxu, then from mCanvas (texture 0 of its canvas), then
                // from the special names preview0 and blur1.
                oTexture otxu = pipe.mTxu.get(txulayers[ii]);
                if ( otxu !=null ) srcKind = 0;
                else {
                    PPLCanvas pc = pipe.mCanvas.get(txulayers[ii]);
                    if ( pc!=null ) {
                        otxu = pc.tc.GetTxu(0);
                        srcKind = 1;
                    } else {
                        if ( PREVIEW_TXU0.contentEquals(txulayers[ii]) ) otxu = ppp.sourceTc.GetTxu(0);
                        else if ( BLUR_TXU1.contentEquals(txulayers[ii]) ) otxu = ppp.PM.FindTempCanvas(1110,false).GetTxu(0);
                        srcKind = 2;
                    }
                }
                // An unresolved name stops the loop, so later layers stay unbound and keep aspect
                // 1.
                if ( otxu == null ) break;
                otxu.Bind(ii);
                sSizeI tss = otxu.GetFullSize();

                // Aspects are kept per layer so the mask branch can combine layers 0 and 1.
                aspectlist[ii]= otxu.GetFullSize().GetAspect();
                szlist[ii*4]= tss.w;
                szlist[ii*4+1]= tss.h;
                szlist[ii*4+2]= 1;
                szlist[ii*4+3]= (float) tss.w/tss.h;
                // Only layer 0 decides the rotation and the derived scale. Canvas and preview
                // textures (srcKind 1 and 2) get a quarter turn added, plain textures none.
                if ( ii==0 ) { //computed from the main texture
                    switch ( srcKind ) {
                        case 0: z = 0;
                            break;
                        case 1: z = (float) Math.PI / 2f;
                            break;
                        case 2: //similar to CANVAS..
                            z = (float) Math.PI / 2f;
                            break;
                    }
                    // A zero y scale means derive it from layer 0's aspect sz. With scalex 1000
                    // and sz 2, a plain texture gets scaley 500, while canvas and preview sources
                    // get scalex 2000 and scaley 1000.
                    if ( scaley==0 ) {
                        float sz = otxu.fullsz.GetAspect();
                        switch (srcKind) {
                            case 0:
                                scaley = Math.abs(scalex / sz);
                                break;
                            case 1:
                                float tf = scalex;
                                scalex = Math.abs(tf * sz);
                                scaley = tf;
                                break;
                            case 2:
                                tf = scalex;
                                scalex = Math.abs(tf * sz);
                                scaley = tf;
                                break;
                        }
                    }
                }
            }
            // The matrix pushed here is popped after the draw, so the step leaves the stack as it
            // found it.
            ppp.currMtxStack.Push().SetSRT(SRTScale*scalex, SRTScale*scaley, z+ SRT5[2], SRT5[3],SRT5[4]);
            ppp.currShader.UseMe();
            ppp.currShader.SetDefaultOnly();
            ppp.currShader.SetWVPMatrix(ppp.currMtxStack);
            // Mask uniforms are set only when mask is 0 or more; uvAspect x becomes the product of
            // the aspects of layers 0 and 1.
            if ( mask_flag>=0 ) {
                uvAspect[0] = aspectlist[0]*aspectlist[1];
                ppp.currShader.SetUniform("uvAspect", uvAspect);
                if ( mask_flag>0 ) {
                    uvMaskMul[0] = -1;
                    uvMaskMul[1] =  1;
                }
                ppp.currShader.SetUniform("uvMaskMul", uvMaskMul);
            }
            if ( blend ==1 )  utGL.SetBlend(1);
            else utGL.SetBlend(1);
            utPixelFormat.Apply(ppp.currShader, utShader.quad_center, 0, 1);
            // Four vertices as a triangle fan form the quad described by quad_center.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0,4);
            ppp.currMtxStack.Pop();
        }
        @Override public int Parse(StepParsePack spp) {
            // Child nodes come as name/inner-text pairs.
            for ( int ii=0;ii<spp.SonNode.size();ii+=2) {
                String snn = spp.SonNode.get(ii+1);
                switch (spp.SonNode.get(ii)) {
                    case "txu":
                        txulayers = LovelyLoader.str2sa(snn);
                        // Names beyond the fourth are dropped to match the four texture units.
                        if ( txulayers.length >4) {
                            String txx[] = new String[4];
                            System.arraycopy(txulayers,0,txx,0,4);
                            txulayers = txx;
                        }
                        break;
                    case "scale":
                        float ff[] = LovelyLoader.str2fa(snn);
                        // One scale value sets y to 0, which makes Do derive y from the texture
                        // aspect; two values fix both axes.
                        if (ff.length == 1) {SRT5[0] = ff[0]/SRTScale; SRT5[1] = 0;}
                        else if (ff.length >= 2) {SRT5[0] = ff[0]/SRTScale; SRT5[1] = ff[1]/SRTScale;}
                        break;
                    case "rotate":
                        ff = LovelyLoader.str2fa(snn); //by angle
                        // Rotation is given in degrees and stored in radians.
                        SRT5[2] = misc.toRadian(ff[0]);
                        break;
                    case "trans":
                        ff = LovelyLoader.str2fa(snn);
                        // Translation needs at least two values.
                        SRT5[3] = ff[0];
                        SRT5[4] = ff[1];
                        break;
                    case "blend":
                        blend = LovelyLoader.str2ia(snn)[0];
                        break;
                    case "mask":
                        mask_flag = LovelyLoader.str2ia(snn)[0];
                        break;
                }
            }
            return 0;
        }
        public void Refresh(int recur) {}
    }

    /* draws a named scene of the pipeline
     */
    public static class LPPS_DrawScene extends LoPPStep {
        String scene_name;
        public LPPS_DrawScene() { super.dowhat = LPPSTEP_DRAW_SCENE; }
        @Override public void Do(PMLovely.PipelinePack ppp) {
            // An unknown scene name is skipped without drawing.
            LovelyLoader.LoScene scn = pipe.mScene.get(scene_name);
            if ( scn!=null ) ppp.DrawScene(scn);
        }
        @Override public int Parse(StepParsePack spp) {
            scene_name = spp.InnerText;
            return 0;
        }
        public void Refresh(int recur) {}
    }

    public static class LPPS_SetSRT extends LoPPStep {
        public static final int OPER_CLEAR = 0;
        public static final int OPER_POP = 1;
        public static final int OPER_PUSH = 2;
        public static final int OPER_COPY = 3;
        public static final int OPER_MUL = 4;

        float[]SRT = {1,1,1, 0,0,0, 0,0,0}; //scale xyz, rotate xyz, translate xyz
        /**
         * With no op attribute the step multiplies its SRT into the top of the stack.
         */
        int operate_code = OPER_MUL;

        public LPPS_SetSRT() {
            super.dowhat = LPPSTEP_SRT;
        }

        @Override public void Do(PMLovely.PipelinePack ppp) {
            switch (operate_code) {
                case OPER_CLEAR:ppp.currMtxStack.ClearStack(); break;
                case OPER_PUSH: ppp.currMtxStack.Push(); break;
                case OPER_POP:  ppp.currMtxStack.Pop(); break;
                // Copy pushes a new entry and then copies the previous matrix into it.
                case OPER_COPY: ppp.currMtxStack.Push().CopyLast(); break;
                case OPER_MUL:
                    ppp.currMtxStack.SetSRT(this.SRT,0); break;
            }
        }

        @Override public int Parse(StepParsePack spp) {
            float[]pvalue;
            // Inner text of nine values replaces SRT outright. Five values give x and y scale, z
            // scale 1, z rotation and x and y translation, with the rest zero: "2 3 0.5 10 20"
            // gives {2,3,1,0,0,0.5,10,20,0}. Other lengths leave the defaults.
            if ( !spp.InnerText.isEmpty() ) {
                pvalue = LovelyLoader.str2fa(spp.InnerText);
                if ( pvalue.length ==9 ) this.SRT = pvalue;
                else if ( pvalue.length ==5 ) { //2 scale 1 rt 2 trans
                    this.SRT = new float[9];
                    this.SRT[0] = pvalue[0]/SRTScale;
                    this.SRT[1] = pvalue[1]/SRTScale;
                    this.SRT[2] = 1;
                    // The z rotation from the five-value form is stored without the degree
                    // conversion that the r attribute applies.
                    this.SRT[5] = pvalue[2];
                    this.SRT[6] = pvalue[3];
                    this.SRT[7] = pvalue[4];
                }
            }

            // Attributes are read after the inner text, so they override values set there.
            for (int ii = 0; ii < spp.Attrs.size(); ii+=2) {
                switch ( spp.Attrs.get(ii))    {
                    case "s":
                        pvalue = LovelyLoader.str2fa(spp.Attrs.get(ii+1));
                        this.SRT[0] = pvalue[0]/SRTScale;
                        // A single scale value applies to both x and y.
                        if ( pvalue.length==1 ) this.SRT[1] = this.SRT[0];
                        else if (pvalue.length>1) this.SRT[1] = pvalue[1]/SRTScale;
                        break;
                    case "r":
                        pvalue = LovelyLoader.str2fa(spp.Attrs.get(ii+1));
                        // One value rotates about z; three values rotate about x, y and z, all in
                        // degrees.
                        if (pvalue.length==1) this.SRT[5] = misc.toRadian(pvalue[0]);
                        else if ( pvalue.length ==3 ) { //X Y Z
                            this.SRT[3] = misc.toRadian(pvalue[0]);
                            this.SRT[4] = misc.toRadian(pvalue[1]);
                            this.SRT[5] = misc.toRadian(pvalue[2]);
                        }
                        break;
                    case "t":
                        pvalue = LovelyLoader.str2fa(spp.Attrs.get(ii+1));
                        // Translation is taken only when exactly two values are given.
                        if (pvalue.length==2) {
                            this.SRT[6] = pvalue[0];
                            this.SRT[7] = pvalue[1];
                        }
                        break;
                    case "op":
                        // An unknown op name leaves the current operation unchanged.
                        switch ( spp.Attrs.get(ii+1))    {
                            case "clear": this.operate_code = OPER_CLEAR; break;
                            case "pop": this.operate_code = OPER_POP; break;
                            case "push": this.operate_code = OPER_PUSH; break;
                            case "copy": this.operate_code = OPER_COPY; break;
                        }
                        break;
                }
            }
            return 0;
        }
        public void Refresh(int recur) {}
    }
    public abstract static class LoPPStep {
        public static final int LPPSTEP_DONOTHING   = 0;
        public static final int LPPSTEP_SWITCH_CANVAS = 1;
        public static final int LPPSTEP_SRT         = 2;
        public static final int LPPSTEP_CHG_SHADER  = 4;
        public static final int LPPSTEP_SET_UNIFORM  = 5;
        public static final int LPPSTEP_DRAW_TXU  = 10;
        public static final int LPPSTEP_DRAW_SCENE  = 11;
        /**
         * Step kind code, set by each subclass constructor.
         */
        public int dowhat = LPPSTEP_DONOTHING;
        /**
         * Pipeline whose maps the step reads in Do; the steps that look names up dereference it,
         * so it must be set first.
         */
        LoPipeline pipe;
        public abstract void Do(PMLovely.PipelinePack ppp);

        public abstract int Parse(StepParsePack spp);
        public abstract void Refresh(int recur);
        /**
         * Returns a new, unparsed step for a type string, or null after logging an error for any
         * other string.
         */
        static LoPPStep Born(String steptype) {
            LoPPStep tstep = null;
            switch (steptype) {
                case "srt":
                    tstep = new LPPS_SetSRT();
                    break;
                case "setuni":
                    tstep = new LPPS_SetUni();
                    break;
                case "setcanvas":
                    tstep = new LPPS_SetCanvas();
                    break;
                case "setshader":
                    tstep = new LPPS_ChangeShader();
                    break;
                case "drawtxu":
                    tstep = new LPPS_DrawTxu();
                    break;
                case "drawscene":
                    tstep = new LPPS_DrawScene();
                    break;
                default:
                    utLog.e(1,"missing: " + steptype );
                    break;
            }
            return tstep;
        }
    } //base class

    /**
     * Parsed form of one step node, passed to Parse; clear resets it so it can be filled for the
     * next node.
     */
    public static class StepParsePack {
        String InnerText = "";
        List<String> Attrs = new ArrayList<>(); //even = pname, odd = pvalue
        List<String> SonNode = new ArrayList<>(); //even = nodename, odd = innertext

        void clear() {
            Attrs.clear();
            SonNode.clear();
            InnerText = "";
        }
    }

    /**
     * An offscreen target with an optional second canvas. reflesh starts true so the first
     * Drawsteps builds it, task 1 requests the blur, and a desired height of 0 means derive it
     * from the preview ratio.
     */
    public static class PPLCanvas {
        boolean reflesh = true;
        int task = 0;
        oTempCanvas tc,tcOther;
        sSize desireSize = new sSize(128,0);

        public PPLCanvas() {
            tc = new oTempCanvas();
        }
    }
}
