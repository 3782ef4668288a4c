/*
 * Test preview mode that blurs the level-2 preview canvas with a separable blur shader. onRegister
 * loads the shader and registers cd_blur. Each Draw then reads the blur strength and alpha from
 * the thinface entry and ping-pongs the image between two level-2 temp canvases, returning the id
 * of the canvas that holds the result.
 */
package com.ft;

import android.util.Log;

import com.sc.ResManager;
import com.sc.math.sRectR;
import com.sc.math.sSizeI;
import com.sc.obj.oCustomDraw;
import com.sc.obj.oShader;
import com.sc.obj.oTempCanvas;
import com.sc.obj.oTexture;
import com.sc.util.utGL;

public class PMTest extends PreviewMng.PrvModeBase
{
    public static final String myname="testmode";
    public String GetName(){return myname;}
    public void onResume(){}
    public void onPause(){}
    public void onRegister()
    {
        // The shader must be loaded here before the first Draw, because cd_blur looks it up by the
        // same name lazily.
        ResManager res=sl.GetResMng();
        res.LoadShader(PMStatics.shd_blurbila7,null,PMStatics.VSBASE,"blurbila7p_fs.txt");
        InitCD(cd_blur);
    }

    @Override
    public int Draw()
    {
        // cd_blur returns a boxed canvas id, TCID_LV2TEMP0 (1110), which is cast back to int here.
        return (int)cd_blur.Draw(null,null);
    }

    oCustomDraw cd_blur=new oCustomDraw()
    {
        oShader sdBlur;
        // Three vec4 offsets per direction. The horizontal array fills components 0 and 2 of each
        // vec4 with +d and -d; the vertical array fills components 1 and 3; the other components
        // stay zero.
        float[] blurstep3v=new float[3*4];
        float[] blurstep3h=new float[3*4];
        int sizechangecount=-1;
        // Diffuse multiplier; its alpha is replaced each frame from thinface[5].
        float[] dif=new float[]{1,1,1,1};

        void blur(oTexture src,int Tmp0,int Tmp1,int passcnt)
        {
            oTempCanvas tmp0canvas=PM.FindTempCanvas(Tmp0,false);
            oTempCanvas tmp1canvas=PM.FindTempCanvas(Tmp1,false);
            // Returns without drawing if either temp canvas is missing.
            if(tmp0canvas==null||tmp1canvas==null) return;

            // The blur size is the smallest of the source and both canvases, and the offsets are
            // in texture units of that size. For a width of 480 the horizontal taps are ±1/480,
            // ±2/480 and ±3/480.
            sSizeI blursz=sSizeI.min(src.fullsz,tmp0canvas.GetSize());
            blursz=sSizeI.min(blursz,tmp1canvas.GetSize());
            blurstep3h[0]=blurstep3h[2]=    1.0f/blursz.w;blurstep3h[2]*=-1;
            blurstep3h[4]=blurstep3h[6]=    2.0f/blursz.w;blurstep3h[6]*=-1;
            blurstep3h[8]=blurstep3h[10]=   3.0f/blursz.w;blurstep3h[10]*=-1;
            blurstep3v[1]=blurstep3v[3]=    1.0f/blursz.h;blurstep3v[3]*=-1;
            blurstep3v[5]=blurstep3v[7]=    2.0f/blursz.h;blurstep3v[7]*=-1;
            blurstep3v[9]=blurstep3v[11]=   3.0f/blursz.h;blurstep3v[11]*=-1;

            sRectR dst=new sRectR(0,0,blursz.w,blursz.h);
            utGL.SetBlend(0);

            UseShader(sdBlur);
            sdBlur.SetUniform("uvDiffuse",dif);
            // When tmp0 already holds src, the copy is skipped; otherwise src is first stamped
            // into tmp0 with the horizontal offsets, which adds one horizontal pass.
            if(tmp0canvas.GetTxu(0)!=src)
            {
                src.Bind(0);
                tmp0canvas.UseMe();

                utGL.Clear(0,0,0,1);
                sdBlur.SetUniform(PMStatics.su_smallstep,blurstep3h);
                sdBlur.SetCopyMatrix(0);
                Quad(); //stamp
            }
            // ping-pong between the two canvases: vertical pass, then horizontal pass
            for(int i=passcnt-1;i>=0;i--)
            {

                // Each pass reads tmp0 into tmp1 vertically, then tmp1 back into tmp0
                // horizontally, so the result always ends in tmp0. A passcnt of 0 leaves only the
                // initial copy.
                tmp1canvas.UseMe();tmp0canvas.GetTxu(0).Bind(0);
                sdBlur.SetUniform(PMStatics.su_blurstep,blurstep3v);
                Quad(); //stamp

                tmp0canvas.UseMe();tmp1canvas.GetTxu(0).Bind(0);
                sdBlur.SetUniform(PMStatics.su_blurstep,blurstep3h);
                Quad();
            }

        }

        @Override
        public Object Draw(Object drawtexture, Object argb)
        {
            TakePhoto.PhotoPack pp=(TakePhoto.PhotoPack)argb;
            int prvsz[]= PMStatics.GetPreviewSize();
            oTempCanvas tmpbuffed=PM.FindTempCanvas(PMStatics.TCID_PRVLEVEL2,false);
            if(sdBlur==null)
            {
                // Recorded once, on the first Draw, from the preview width.
                sizechangecount=prvsz[0];
                sdBlur= RM.FindShader(PMStatics.shd_blurbila7,null);
            }
            float[] thinpoint= PMStatics.GetF(PMStatics.thinface);
            // thinface[4] in 0..1 sets the pass count from 1 to 11: 0.35 * 10 = 3.5, truncated to
            // 3, plus 1 gives 4 passes.
            int bilacnt=(int)(thinpoint[4]*10)+1;
            android.util.Log.e("","blutbila "+bilacnt);
            dif[3]=thinpoint[5];
            blur(tmpbuffed.GetTxu(0) ,PMStatics.TCID_LV2TEMP0,
                    PMStatics.TCID_LV2TEMP1,bilacnt);

            // Returns the id of the canvas that blur left the result in.
            return PMStatics.TCID_LV2TEMP0;
        }
    };
}
