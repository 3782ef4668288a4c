/*
 * Draws a textured rectangle as a scene-graph node. It draws either a plain four-vertex strip or,
 * when the texture on layer 0 carries Dot9Info, a stretched nine-patch grid. Resize calls and
 * messages replace RcQuad and set mMesh to null. DrawTree then rebuilds the mesh lazily through
 * BuildFB, sets blending, uniforms and texture layers, and issues one triangle strip of
 * modelDrawStrips vertices before drawing child nodes. Text messages render a string through
 * QuadTextDesc into a font-purpose texture, which DropTxtTxu and KillMe delete when it is replaced
 * or the node dies.
 */
package com.sc.obj;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;

import com.sc.PointerPack;
import com.sc.SceneMsg;
import com.sc.math.misc;
import com.sc.math.sRectA;
import com.sc.math.sSize;
import com.sc.math.sSizeI;
import com.sc.math.sVec2;
import com.sc.util.GLFunc;
import com.sc.util.utBmp;
import com.sc.util.utGL;
import com.sc.util.utPixelFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class oNodeQuad extends oNode{

	sRectA RcQuad = new sRectA(-1,-1, 1,1);
	/**
	 * Only element 0 is created and read; BuildFB uses it as the UV rectangle of the plain quad.
	 */
	sRectA RcTxu[] = new sRectA[4]; 
	oTexture.TxuLayer tlayer = new oTexture.TxuLayer();
	/**
	 * Interleaved vertex data, five floats per vertex (x, y, z, u, v) with z left at 0; null means
	 * DrawTree must rebuild it before drawing.
	 */
	FloatBuffer mMesh;
	oShader mShader;
	/**
	 * Vertex count passed to glDrawArrays: 4 for the plain quad, otherwise the count BuildDot9
	 * wrote.
	 */
	int modelDrawStrips = 4;

	public oNodeQuad() {
		super();
		mNodeType = NODETYPE_QUAD;
		RcTxu[0] = new sRectA(0,0, 1,1);
		upack = new oUniformPack();
	}

	public oNodeQuad(oNode DadNode)
	{
		super(DadNode);
		mNodeType = NODETYPE_QUAD;
		RcTxu[0] = new sRectA(0,0, 1,1);
		upack = new oUniformPack();
	}

	/**
	 * Deletes the texture at slot idx only when it was created for text (font purpose), so other
	 * textures stay in the resource manager; the slot is cleared only in that case.
	 */
	void DropTxtTxu( int idx , PointerPack ppack )
	{
		oTexture otxu = ppack.mResMng.FindTxu( null , tlayer.txus[idx] );
		if( otxu == null )return ; 
		if( otxu.purpose == oTexture.TXUPURPOSE_FONT )
		{
			ppack.mResMng.DeleteTxu( otxu );
			tlayer.txus[idx] = null;
		}
	}

	/**
	 * Textures are referenced by their identity hash wrapped in an oHash; passing null clears the
	 * layer.
	 */
	public void BindTxu(int layer,oTexture pTxu)
	{
		BindTxu( layer , pTxu == null?null: new oHash( pTxu.hashCode() ) );
	}
	public void BindTxu(int layer,oHash id)
	{
		tlayer.txus[ layer ] = id ;
	}

	/**
	 * Without Dot9Info this emits four strip vertices (l,ydn), (r,ydn), (l,yup), (r,yup), with ydn
	 * paired to the texture's top edge. For example, with FlipY true and the default rect, ydn = b
	 * = 1, so the first vertex is (-1, 1, 0, 0, 0) and the texture top lands on y = 1.
	 */
	void BuildFB(PointerPack mPtpack)
	{
		oTexture otxu = mPtpack.mResMng.FindTxu( null , tlayer.txus[0] );
		if( otxu == null || otxu.d9info == null )
		{
			float[] pfb = new float[20] ;
			float yup,ydn;
			if( ptScene.props.FlipY )
			{
				ydn = RcQuad.b;
				yup = RcQuad.t;
			}
			else
			{
				ydn = RcQuad.t;
				yup = RcQuad.b;
			}
			pfb[0+0] = RcQuad.l;
			pfb[0+1] = ydn;
			pfb[5+0] = RcQuad.r;
			pfb[5+1] = ydn;
			pfb[10+0] = RcQuad.l;
			pfb[10+1] = yup;
			pfb[15+0] = RcQuad.r;
			pfb[15+1] = yup;
			pfb[3] = RcTxu[0].l;
			pfb[4] = RcTxu[0].t;
			pfb[8] = RcTxu[0].r;
			pfb[9] = RcTxu[0].t;
			pfb[13] = RcTxu[0].l;
			pfb[14] = RcTxu[0].b;
			pfb[18] = RcTxu[0].r;
			pfb[19] = RcTxu[0].b;
			// Uses a direct buffer in native byte order so GL can read it: 20 floats × 4 bytes =
			// 80 bytes.
			mMesh = ByteBuffer.allocateDirect(pfb.length * Float.SIZE / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
			mMesh.put(pfb);
			mMesh.position(0);
			modelDrawStrips = 4;
		}
		else
			BuildDot9( otxu );
	}
	/**
	 * Builds a nine-patch grid. Entries of fx and fy that are ≥ 0 are fixed sizes, and negative
	 * entries are shares of the free space limx = quad width − full texture width + xFree.
	 * Example: width 100, fullsz.w 30, xFree 10 and fx {10,−10,10} give limx 80 and cumulative x
	 * of 10, 90 and 100, so px sits at l+10%, l+90% and r.
	 */
	void BuildDot9(oTexture otxu)
	{
		oTexture.Dot9Info d9 = otxu.d9info ;
		float[] px = new float[d9.fx.length +1];
		float[] py = new float[d9.fy.length +1];
		int pc = d9.fx.length +2 ;
		// Each row reserves pc*2 vertices: two per column boundary, plus two spare for the joins
		// between rows.
		float[] fdatas = new float[ pc*2 * (d9.fy.length +1) *5 ];

		px[0] = RcQuad.l;
		py[0] = RcQuad.t;
		
		float rcx,rcy,limx,limy;
		rcx = RcQuad.r - RcQuad.l;
		rcy = RcQuad.b - RcQuad.t ;
		limx = rcx - otxu.fullsz.w + d9.xFree;
		limy = rcy - otxu.fullsz.h + d9.yFree;
		float retx = 1.f ,rety = 1.f;
		float x,y;
		// When the quad is too small for the fixed parts, retx scales every segment by quad width
		// over texture width, and the stretch space is clamped to 1.
		if( limx < 1 )
		{
			retx = rcx / otxu.fullsz.w ;
			limx = 1;
		}
		if( limy < 1 )
		{
			rety = rcy / otxu.fullsz.h ;
			limy = 1;
		}
		x = 0;
		for( int i=0;i<d9.fx.length ;i++ )
		{
			float f = d9.fx[i];
			if( f>=0 )
				x += f*retx;
			else
			{
				x += (-f)/d9.xFree*limx*retx;
			}
			px[i+1] = misc.lerpLinear( RcQuad.l ,RcQuad.r , x/rcx );
		}
		y = 0;
		for( int i=0;i<d9.fy.length ;i++ )
		{
			float f = d9.fy[i];
			if( f>=0 )
				y += f*rety;
			else
			{
				y += (-f)/d9.yFree*limy*rety;
			}
			py[i+1] = misc.lerpLinear( RcQuad.t ,RcQuad.b , y/rcy );
		}
		int re_idx=0;
		// Each row emits a top/bottom vertex pair per column boundary using fu[ix] and fv, so fu
		// needs fx.length+1 entries and fv needs fy.length+1.
		for( int iy=1;iy<py.length; iy++)
		{
			for( int ix=0; ix<px.length; ix++ )
			{
				fdatas[re_idx++] = px[ix];
				fdatas[re_idx++] = py[iy-1];
				fdatas[re_idx++] = 0;
				fdatas[re_idx++] = d9.fu[ix];
				fdatas[re_idx++] = d9.fv[iy-1];
				// On every row after the first, the row's first vertex is also copied into the
				// second join slot that the previous row left open.
				if( iy>1 && ix==0 )
					System.arraycopy( fdatas,re_idx-5, fdatas,re_idx-10, 5 );
				fdatas[re_idx++] = px[ix];
				fdatas[re_idx++] = py[iy];
				fdatas[re_idx++] = 0;
				fdatas[re_idx++] = d9.fu[ix];
				fdatas[re_idx++] = d9.fv[iy];
			}
			/* 行间插入退化三角形 */
			if( iy < py.length-1 )
			{
				// Repeats the row's last vertex and skips ten floats. The second slot is filled
				// when the next row starts, so two repeated vertices join the rows with zero-area
				// triangles. A 3×3 grid gives 3 rows × 8 + 2 × 2 = 28 vertices.
				System.arraycopy( fdatas,re_idx-5, fdatas,re_idx, 5 );
				re_idx += 10;
			}
		}
		// Counts only the vertices written, since fdatas may end with unused space.
		modelDrawStrips = re_idx/5;
		mMesh = ByteBuffer.allocateDirect(fdatas.length * Float.SIZE / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mMesh.put(fdatas);
		mMesh.position(0);
	}

	public oNodeQuad Resize(sRectA sz)
	{
		// Keeps the given rectangle object itself and drops the mesh so that the next DrawTree
		// rebuilds it.
		RcQuad = sz;
		mMesh = null;
		return this;
	}
	public oNodeQuad Resize(sSizeI sz)
	{
		float w=sz.w*0.5f,h=sz.h*0.5f;
		RcQuad = new sRectA(-w,-h ,w,h );
		mMesh = null;
		return this;
	}
	/**
	 * 基于<n x n>的面板,长宽和锚点
	 */
	public oNodeQuad Resize(float w,float h,float x,float y)
	{
		// (x, y) is the anchor measured from the top-left; for example w=100, h=50, x=50, y=50
		// gives (-50,-50)-(50,0).
		RcQuad = new sRectA(-x,-y, w-x,h-y);
		mMesh = null;
		return this;
	}
	/**
	 * 基于<2n x 2n>的面板
	 */
	public oNodeQuad Resize(int tw,int th)
	{
		// Centres the quad on the origin: 200×100 gives (-100,-50)-(100,50).
		float w=tw*0.5f,h=th*0.5f;
		RcQuad = new sRectA(-w,-h ,w,h );
		mMesh = null;
		return this;
	}

	/**
	 * Text rendering settings. GetBmp renders them to an ARGB_8888 bitmap, and the NODEMSG_TEXT
	 * handler passes glFormat to utBmp.TextureFromBitmap.
	 */
	public static class QuadTextDesc
	{
		public String text = "";
		public boolean autoSize = true ;
		public float textHi = 16 ;
		public int textColor = 0xffffffff,backColor=0,shadowColor=0xff000000;
		public boolean AntiAlias = true ;
		public sSize alignPoint = new sSize(0,0) ;
		public sRectA border= new sRectA( 1,1,1,1 );
		public boolean needShadow;
		public int glFormat = 5;

		public QuadTextDesc()
		{
		}
		public QuadTextDesc(String text,float hi)
		{
			this.text = text ;
			textHi = hi ;
		}
		public Bitmap GetBmp()
		{
			Paint fp = new Paint(); // Create Font
			fp.setColor(Color.RED);
			fp.setTypeface(Typeface.DEFAULT);
			fp.setAntiAlias( AntiAlias );
			fp.setFilterBitmap(false);
			fp.setDither(false);
			fp.setTextSize(textHi); /* 注意高度 */
			fp.setShadowLayer( 1f,2,2,Color.GREEN );

			Paint.FontMetrics fm = fp.getFontMetrics();
			float tw = fp.measureText(text); /* 测长度 */
			float hi = fm.bottom-fm.top /* 测高度 */;
			// The bitmap size is the measured text width and the font box height plus the border
			// on each side, truncated to int.
			Bitmap bmp = Bitmap.createBitmap( (int)(tw+border.l+border.r), (int)(hi+border.t+border.b)
					,Bitmap.Config.ARGB_8888 );
			android.graphics.Canvas cvs = new android.graphics.Canvas(bmp);
			// Draws with a fixed blue background, red text and green shadow, then hands
			// FixFontImage the pfix pairs that carry the configured colours.
			cvs.drawColor(Color.BLUE);
			// fm.top is negative, so subtracting it puts the top of the font box at border.t.
			cvs.drawText( text , border.l , border.t - (int)fm.top , fp ); // 居底 (底线)
			/* 标记与颜色成对: 240 文字色, 241 阴影色, 242 底色 */
			int [] pfix = new int[6];
			pfix[0] = 240 ;
			pfix[1] = textColor;
			pfix[2] = 241 ;
			pfix[3] = shadowColor;
			pfix[4] = 242 ;
			pfix[5] = backColor ;
			GLFunc.FixFontImage(bmp, pfix );
			return bmp;
		}
	}



	@Override
	protected  void DrawTree(oSceneCanvas canvas,PointerPack ptpack)
	{
		// A nearly transparent node returns before drawing either itself or its children.
		if( diffuseMe.v[3]<0.025f )return ;
		
		if( mMesh == null )
			BuildFB( ptpack );

		// Falls back to the shader named "base" only while no shader is set, so an explicitly set
		// shader is kept.
		if( mShader == null ) mShader = ptpack.mResMng.FindShader("base", null);
		if( mShader != null )
		{
			{
				/* 混合方式0在继承透明度不足时改用1 */
				int mused = this.blend_method ;
				if( mused == 0 )
				{
					if( diffuseInherit.v[3]<0.975f )
						mused = 1 ;
				}
				utGL.SetBlend(mused);
			}
			
			mShader.UseMe() ;
			// Textures are bound before the uniforms; the sampler uniform points at unit 0, and
			// canvas.upublic supplies the matrices that oSceneCanvas.PrepareDraw uploaded.
			ptpack.mResMng.BindTxuLayers( tlayer );
			upack.Get("uvDiffuse", true).SetFloat(0, this.diffuseInherit );
			upack.Get(oShader.UM_WVPNAME[0], true).SetFloat(0,mtxInherit.m );
			upack.Get(oShader.UI_TXUNAME[0], true).SetInt(0);
			mShader.SetUniformPack(upack , canvas.upublic);
			utPixelFormat.Apply( mShader, mMesh ,0,1);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, modelDrawStrips );
		}

		// Children are drawn even when no shader was found.
		super.DrawTree(canvas, ptpack);
	}

	@Override
	public boolean DealMessage(oMsg msg,PointerPack ppack)
	{
		if( ! super.DealMessage(msg, ppack) )
			return false ;

		switch( msg.msgid )
		{
		case SceneMsg.NODEMSG_TEXT:
		{
			Bitmap bmp = msg.bmps[0] ;
			oTexture otxu = ppack.mResMng.FindTxu(null, tlayer.txus[0]);
			QuadTextDesc desc = (QuadTextDesc) msg.objs[4] ;
			boolean dirty = false;
			// An existing font texture on layer 0 is refreshed in place. Otherwise a new font
			// texture is created and bound, replacing the layer-0 reference without deleting the
			// previous texture.
			if( otxu==null || otxu.purpose != oTexture.TXUPURPOSE_FONT )
			{
				dirty = true ;
			}
			else
				utBmp.TextureFromBitmap( otxu , bmp , desc.glFormat );	/* 刷新式 */
			if( dirty )
			{
				otxu = ppack.mResMng.CreateEmptyTexture( null );
				otxu.purpose = oTexture.TXUPURPOSE_FONT;
				utBmp.TextureFromBitmap(otxu , bmp , desc.glFormat );
				this.BindTxu( 0 , new oHash( otxu.hashCode() ) );
			}
			// Resizes to the bitmap size around alignPoint; with autoSize off, an existing mesh
			// keeps its geometry.
			if( desc.autoSize || mMesh == null )
			{
				Resize( misc.getAlignRect( bmp.getWidth(), bmp.getHeight(), desc.alignPoint.w,desc.alignPoint.h ) );
			}
		}
		break ;
		case SceneMsg.NODEMSG_RESIZE:
			Resize( (sRectA)msg.objs[4] );
			break;
		case SceneMsg.NODEMSG_BINDTXU:
		{
			String flPostName = (String)msg.objs[2] ;
			oHash hTxu = (oHash)msg.objs[3] ;
			int idx = (Integer)msg.objs[4];
			boolean AutoFitSize = (Boolean)msg.objs[5];
			// A name takes precedence, and its hash is written into the message's oHash.
			if( flPostName != null )
			{
				hTxu.id =  ppack.mResMng.FindTxuHash( flPostName );
			}
			// Deletes any text texture previously in this slot before rebinding it.
			DropTxtTxu( idx , ppack );
			this.BindTxu( idx , hTxu );
			if(mMesh==null || AutoFitSize )
			{
				// Fits the quad to the size of the texture's valid_rect, aligned by getAlignRect
				// with (0,0).
				oTexture otxu = ppack.mResMng.FindTxu( null, hTxu );
				this.Resize( misc.getAlignRect( otxu.valid_rect.r-otxu.valid_rect.l, otxu.valid_rect.b-otxu.valid_rect.t
						, 0,0) );
			}
		}
			break;
		case SceneMsg.NODEMSG_SHADER:
			{
				String flPostName = (String) msg.objs[2];
				oHash hId = (oHash) msg.objs[3];
				oShader sdr = ppack.mResMng.FindShader(flPostName, hId);
				// An unknown shader leaves the current one in place.
				if (sdr != null)
					mShader = sdr;
			}
			break;
		default:
			return true ;
		}
		return false ;
	}

	public oNodeQuad SetShader( oShader sdr )
	{
		mShader = sdr ;
		return this;
	}

	@Override
	public int UpdateTree( int index, float ds )
	{
		return super.UpdateTree(index, ds) ;
	}
	
	@Override
	void KillMe()
	{
		// Only layer 0 is checked for a text texture.
		DropTxtTxu( 0 , ptScene.ppack);
		super.KillMe();
	}

	@Override
	boolean PointInMe(sVec2 pt)
	{
		return false;
	}

}
