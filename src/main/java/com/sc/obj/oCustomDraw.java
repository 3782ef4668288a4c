/*
 * Abstract base for custom GLES 2.0 drawing: subclasses implement Draw, and the final helpers bind
 * a shader and draw a centered quad as a four-vertex triangle fan. Each helper returns this so
 * calls can be chained.
 */
package com.sc.obj;

import android.opengl.GLES20;

import com.sc.PaintManager;
import com.sc.PointerPack;
import com.sc.ResManager;
import com.sc.util.utPixelFormat;
import com.sc.util.utShader;

public abstract class oCustomDraw {
	public PaintManager PM;
	public ResManager RM;
	public PointerPack ppack;

	public abstract Object Draw(Object crlayer,Object estr);

	/**
	 * Binds the shader with default settings and the quad vertex layout but draws nothing; call
	 * Quad() afterward.
	 */
	public final oCustomDraw UseShader(oShader sd){
		sd.UseMe();
		sd.SetDefaultOnly();
		utPixelFormat.Apply(sd,utShader.quad_center,0,1);
		return this;
	}
	
	public final oCustomDraw Quad(){
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
		return this;
	}

	/**
	 * In one call it applies the uniform pack, takes the matrix from ms, sets the quad vertex
	 * layout and draws.
	 */
	public final oCustomDraw Quad(oShader sd,oUniformPack up,oMtxStack ms){
		sd.UseMe();
		sd.SetUniformPack(up,null);
		sd.SetWVPMatrix(ms);
		utPixelFormat.Apply(sd,utShader.quad_center,0,1);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
		return this;
	}
}
