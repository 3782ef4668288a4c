/*
 * Wraps one GL texture name with its format, type and recorded size. Build drops any old name,
 * makes a new one, maps a format code to a GL format/type pair through getGLFormatType, and
 * allocates storage only for 2D targets. BuildExternalTxu makes external OES textures, whose
 * recorded size is changed through ChangeExternalSize. Recycle shrinks a texture to 1x1 and keeps
 * its format, while KillMe deletes it outright.
 */
package com.sc.obj;

import android.opengl.GLES20;

import com.sc.math.misc;
import com.sc.math.sRectA;
import com.sc.math.sSizeI;
import com.sc.util.GLFunc;
import com.sc.util.utGL;

/**
 * 纹理对象
 * */
public class oTexture{
	final static public int DEFAULT_FILTER = 2;
	final static public int MAX_TXULAYER = 4;
	public int target_type;	//GLES20.GL_TEXTURE_2D or TEXTURE_EXTERNAL_OES
	public int gl_format;
	public int gl_type;
	public int[] gles_id = new int[1];
	public sSizeI fullsz = new sSizeI(1,1);	//full size of the texture
	public sRectA valid_rect = new sRectA();	//the valid rect
	public Dot9Info d9info;
	public int purpose = 0;
	public oTempCanvas tc_couple = null;	//notice 非null表示是TC的底层纹理
	final static public int TEXTURE_EXTERNAL_OES = 36197;
	final static public int TXUPURPOSE_RES = 0;
	final static public int TXUPURPOSE_FONT = 4;

	public oTexture(){ this.target_type = GLES20.GL_TEXTURE_2D;}
	public oTexture(int ttype){ this.target_type = ttype;}
	public int GenID(){
		// Creates a name only when none is held, so repeated calls return the same id.
		if(this.gles_id[0]==0) GLES20.glGenTextures(1, this.gles_id, 0);
		return this.gles_id[0]; 
	}
	public boolean dead(){return gles_id==null;}
	/**
	 * Zeroes the id and size but keeps the array, so GenID can create a new name afterwards.
	 */
	public void KillMe(){
		if(this.gles_id==null) return;
		GLES20.glDeleteTextures(1, this.gles_id, 0);
		this.gles_id[0] = 0;
		this.fullsz.Set(0,0);
	}
	public void Clear(int c){
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(this.target_type, this.gles_id[0]);
		GLFunc.TxuClear(new int[]{	//键值对：区域、尺寸、颜色、格式、类型
				210,0,
				211,this.fullsz.w,
				212,0,
				213,this.fullsz.h,
				200,this.fullsz.w,
				201,this.fullsz.h,
				203,c,
				205,this.gl_format,
				206,this.gl_type,
		});
	}
    
    /**
     * Starts from RGB with unsigned bytes, and each case overrides the format, the type, or both.
     * The returned flag stays false in every case here.
     */
    public static boolean getGLFormatType(int format,int[] fmt_type){
        int sf = GLES20.GL_RGB;
        int sft = GLES20.GL_UNSIGNED_BYTE;
        boolean complex = false;
        switch (format){
            // Sets the packed type, then falls into default to set the RGBA format.
            case GLFunc.IMGFMT_R4G4B4A4: // RGBA4444
				sft = GLES20.GL_UNSIGNED_SHORT_4_4_4_4;
				// fall through
            default: // RGBA
				sf = GLES20.GL_RGBA;
				break;
            case GLFunc.IMGFMT_R8G8B8: // RGB888
				break;
            case GLFunc.IMGFMT_R5G6B5: // RGB565
				sft = GLES20.GL_UNSIGNED_SHORT_5_6_5;
				break;
            case GLFunc.IMGFMT_A8: // Alpha
				sf = GLES20.GL_ALPHA;
				break;
            case GLFunc.IMGFMT_LA8: // LuminanceAlpha
				sf = GLES20.GL_LUMINANCE_ALPHA;
				break;
            case GLFunc.IMGFMT_BGRA32: // BGRA
				sf = 32993;	//GL_BGRA_EXT
				break;
        }
        fmt_type[0]= sf;
        fmt_type[1]= sft;
        return complex;
    }
    
	public static class TxuLayer{
		public oHash[] txus = new oHash[MAX_TXULAYER];
		public void CopyFrom(oHash[] src){
			// Copies at most MAX_TXULAYER entries, from the last index down to 0; slots past
			// src.length keep their old values.
			for(int i=Math.min(MAX_TXULAYER, src.length)-1;i>=0;i--)this.txus[i] = src[i];
		}
		public TxuLayer SetLayer(int index,oTexture v){
			// Stores only an oHash of the texture's hashCode, not the texture itself; null clears
			// the slot.
			txus[index] = v==null?null:new oHash(v.hashCode()); return this;
		}
	}
	
	public static class Dot9Info{
		public float xFree = 0;
		public float yFree = 0;
		public float[] fx;
		public float[] fy;
		public float[] fu;
		public float[] fv;
	}

	public sSizeI GetFullSize(){return this.fullsz.clone();}
	boolean IsNPOT(int w,int h){
		// True when either side differs from misc.getMaxPower2 of itself.
		return !(w==misc.getMaxPower2(w) && h==misc.getMaxPower2(h));
	}
	
	/**
	 * No storage is allocated here; 512x512 is only the recorded size.
	 */
	public static oTexture BuildExternalTxu(){	//给规定尺寸512
		oTexture n = new oTexture(TEXTURE_EXTERNAL_OES);
		n.GenID();
		final int wi=512,ht=512;
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		n.fullsz.Set(wi, ht);
		GLES20.glBindTexture(n.target_type, n.gles_id[0]);
		utGL.SetTxuFilterMode(DEFAULT_FILTER,n.target_type);
		utGL.SetTxuWrapMode(1,n.target_type);
		GLES20.glBindTexture(n.target_type, 0);
		return n;
	}
	
	public void ChangeExternalSize(sSizeI sz){
		this.fullsz.Set(sz.w, sz.h);
	}

	public int Build(int w,int h,int infomt){
		this.KillMe();
		this.GenID();
		
		int[] fmtytp = new int[2];
		// A true result returns -1 before anything is bound.
		if(getGLFormatType(infomt,fmtytp)) return -1;
		this.gl_format = fmtytp[0];
		this.gl_type = fmtytp[1];
		IsNPOT(w,h);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(this.target_type, this.gles_id[0]);
		
		//开始设格式
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		// External targets get no storage here; only filter and wrap are set on them.
		if(this.target_type == GLES20.GL_TEXTURE_2D) {
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, gl_format,
					w, h, 0,
					gl_format, gl_type, null);
		}
		utGL.SetTxuFilterMode(DEFAULT_FILTER,this.target_type);
		utGL.SetTxuWrapMode(1,this.target_type);
		GLES20.glBindTexture(this.target_type, 0);
		this.fullsz.Set(w,h);
		// Right and bottom follow the new size; left and top keep their old values.
		this.valid_rect.r = w;
		this.valid_rect.b = h;
		return 0;
	}
	public oTexture SetWrap(int wr){
		GLES20.glBindTexture(this.target_type, this.gles_id[0]);
		utGL.SetTxuWrapMode(wr,this.target_type);
		GLES20.glBindTexture(this.target_type, 0);
		return this;
	}
	public oTexture SetFilter(int ft){
		GLES20.glBindTexture(this.target_type, this.gles_id[0]);
		utGL.SetTxuFilterMode(ft,this.target_type);
		// Unlike SetWrap, this leaves the texture bound.
		return this;
	}
	/**
	 * Does nothing when no name is held. Otherwise it swaps in a fresh 1x1 name with the same
	 * format, always on GL_TEXTURE_2D whatever target_type is.
	 */
	public void Recycle(){
		if(this.gles_id[0]==0) return;
		GLES20.glDeleteTextures(1, this.gles_id, 0);//del
		GLES20.glGenTextures(1, this.gles_id, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.gles_id[0]);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, this.gl_format,
				1, 1, 0,
				this.gl_format, this.gl_type, null);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		this.fullsz.Set(1, 1);
		this.valid_rect.Set(0,0,1,1);
	}
	public oTexture Bind(int txuix){
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0+txuix);
		GLES20.glBindTexture(this.target_type, this.gles_id[0]);
		return this;
	}
	public static void BindNull(int txuix){
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0+txuix);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		// Clears both targets on the unit, so neither a 2D nor an external texture stays attached.
		GLES20.glBindTexture(oTexture.TEXTURE_EXTERNAL_OES, 0);
	}
	public boolean sizeEqual(oTexture other){ return other.fullsz.sizeEqual(this.fullsz);}
}
