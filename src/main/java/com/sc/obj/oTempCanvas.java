/*
 * Wraps an FBO and up to four textures as an off-screen render target. Build sizes the textures
 * from a packed flag word and hands them to oFBO.Prepare. UseMe then binds the FBO, clears it and
 * applies the stored viewport, and DrawOnScreen switches back to the default framebuffer.
 * lastsetting caches the last build key, so a repeated Build with the same size and flag does no
 * work.
 */
package com.sc.obj;

import android.opengl.GLES20;

import com.sc.PointerPack;
import com.sc.math.sRectR;
import com.sc.math.sSizeI;
import com.sc.util.utGL;
import com.sc.util.utLog;

/**
 * 临时画布
 * 临时画布就是绘画时的FBO设施，默认 2张纹理，第1张颜色
 * 临时画布在实际绘制中，会被当作RenderTarget.
 * */
public class oTempCanvas  {
	final static public int TCNEED_CRDXSX = 0x01;
	final static public int TCNEED_CTDXSX = 0x02;
	final static public int TCNEED_CTDRSX = 0x12;
	final static public int TCNEED_RGB888= 0x00020000;
	final static public int TCNEED_RGB565= 0x00040000;
	final static public int TCNEED_BGRA= 0x10000000;

	final static public int TC_BUFFER_COLOR = 0;
	final static public int TC_BUFFER_DEPTH = 1;
	final static public int TC_BUFFER_MAX = 4;	//最多可以有 4张Buffer

	int canvas_format = 5;
	sRectR viewport = new sRectR(0,0,32,32);
	public oFBO fbo = new oFBO();
	oTexture[] txus = new oTexture[TC_BUFFER_MAX];
	int lastsetting = 0;	//for rebuild check
	public int SelfID = -1;

	/**
	 * Only the first two slots get textures; the other slots stay null, so the loops over txus
	 * stop or skip at them.
	 */
	public oTempCanvas(){
		txus[0] = new oTexture();
		txus[1] = new oTexture();
		txus[0].tc_couple = this;
		txus[1].tc_couple = this;
	}
	public sRectR GetViewRect(){return viewport.clone();}
	public sSizeI GetSize(){return new sSizeI((int)viewport.w,(int)viewport.h);}
	public oTexture GetTxu(int i){return txus[i];}
	public boolean BuildScreen(){
		this.KillMe();
		this.viewport.Set(0,0,0,0);	//清空0
		return false;
	}
	public void SetViewport(sRectR vp){viewport = vp;}
	public int Build(sSizeI sz,int flag){
		int w = sz.w;
		int h = sz.h;
		return Build(w,h,flag);
	}
	public int Build(int w,int h,int flag){
		//@return 0:成功 1:不需要重建 -1:框架错误 (TCNEED_CRDXSX,TCNEED_CTDXSX,TCNEED_CTDRSX,  TCNEED_RGB888,TCNEED_RGB565,TCNEED_BGRA)
		if(w<1)w=1;if(h<1)h=1;
		// Rebuild key, for example 100x50 with flag 2 gives 1300 + 5050 + 2 = 6352.
		final int need = w*13 + h*101 + flag;
		if(this.lastsetting == need)return 1;
		this.canvas_format = CountCanvasFormat(flag);
		// Each texture reads the low two bits of its own 4-bit group. With flag 0x12, texture 0
		// sees 2 and gets full size, while texture 1 sees 1 and gets a 1x1 texture.
		for(int f=flag,i=0,m=0;i<txus.length;i++){
			m = (f&0x3);
			if(this.txus[i]==null)break;
			if(m==TCNEED_CTDXSX) this.txus[i].Build(w,h,this.canvas_format);
			else this.txus[i].Build(1,1,this.canvas_format);	//default is a point texture
			txus[i].SetWrap(1).SetFilter(oTexture.DEFAULT_FILTER);
			f>>=4;//如此后续标志以4位展开
		}
		this.lastsetting = need;

		oFBO.FBODesc desc = new oFBO.FBODesc();
		desc.flag = flag;
		desc.render_buffer_size = new sSizeI(w,h);
		desc.txus = txus;
		viewport.Set(0,0,w,h);
		boolean ret = this.fbo.Prepare(desc);
		// A true result from Prepare is reported as -1, otherwise 0.
		return ret?-1:0;
	}
	public static void DrawOnScreen(sRectR vp){
		oFBO.UseNone();
		utGL.SetViewPort(vp!=null?vp:(sRectR)PointerPack.dict.GetObj("ScrVp"));
	}
	/**
	 * Returns false on success. Returns true when fbo is null, its state is not 1, or binding
	 * fails. On success it clears colour and depth to transparent black before setting the
	 * viewport.
	 */
	public boolean UseMe(){
		if(fbo==null) {
			DrawOnScreen(null);
		}else{
			final int state = this.fbo.GetState();
			if(state==1) {
				boolean ret = this.fbo.UseMe();
				if (ret) {
					utLog.e(-1, String.format("fbofail tcid=%d %d %d", this.SelfID, this.txus[0].fullsz.w, this.txus[0].fullsz.h));
					return true;
				}
				GLES20.glClearColor(0,0,0,0);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT|GLES20.GL_DEPTH_BUFFER_BIT);
				utGL.SetViewPort(this.viewport);	//后渲染正式放入VP
				return ret;
			}else{
				utLog.e(-1,"glerror tcid1="+this.SelfID);
				return true;
			}
		}
		return true;
	}
	public void Recycle(){
		for(int i=0;i<TC_BUFFER_MAX;i++){
			if(txus[i]!=null)
				txus[i].Recycle();
		}
		fbo.Recycle();
		// Zeroing the key makes the next Build rebuild even with the same size and flag.
		lastsetting = 0;
	}
	public void KillMe(){
		for(int i=0;i<TC_BUFFER_MAX;i++){
			if(txus[i]!=null)
				txus[i].KillMe();
		}
		this.fbo.Detach();
	}
	int CountCanvasFormat(int need){
		//高16位为纹理格式，0时默认为 5 (RGBA8888)
		int mark = need>>16;
		// For example, TCNEED_RGB888 yields 2.
		if(mark == 0) mark = 5;
		return mark;
	}
}
