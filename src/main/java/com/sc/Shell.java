/*
 * Drives the engine. The constructor creates the PointerPack, and Init sets up caps, the mailbox
 * and the three managers, then loads shaders and a texture. After that, DealMessage, Update and
 * DrawScene process queued messages, step the scenes by a fixed time and paint. Settings live in
 * the static PointerPack.dict, which every instance shares; Init stores path keys and default
 * screen entries there, and ResizeScreen updates them. Exit drops pending messages, and the
 * accessors hand out the pack's message builders and managers.
 */
package com.sc;

import android.content.Context;

import com.sc.math.sRectR;
import com.sc.obj.oShader;
import com.sc.util.utDict;
import com.sc.util.utMail;

public class Shell {
	public static String STAG="scload";
	public PointerPack ppack;
	
    public Shell(Context context)
    {
    	ppack=new PointerPack(context);
    }
	/**
	 * Fixed step of one thirtieth of a second, passed to UpdateAll whatever the real frame time.
	 */
	final float delta_time = 1.f / 30.f;
	
	public int Init(Context context,utMail mail)
    {
		ppack.InitCaps(context);

		ppack.mailbox=mail;

		ppack.mResMng.Init();
		ppack.mPaintMng.Init();
		ppack.mSceneMng.Init();

		// The paths must be stored before the LoadShader calls below read shaderpath.
		PointerPack.dict.SetStr("shaderpath", "sd/");
		PointerPack.dict.SetStr("respath", "pic/");
		PointerPack.dict.SetStr("shakerpath", "sk/");
		ppack.mResMng.LoadShader("base", PointerPack.dict.GetStr("shaderpath"), baseVS, "base_fs.txt");
		ppack.mResMng.LoadShader("cameras", PointerPack.dict.GetStr("shaderpath"), baseVS, "camera_fs.txt");
		{
			oShader shp=ppack.mResMng.LoadShader("lineb", PointerPack.dict.GetStr("shaderpath"), "curve_vs.txt", "curve_fs.txt");
			// Uniform types are declared only when the curve shader actually loaded.
			if(shp!=null)
				shp.SetUniformType("uvLineW", 512, 4, 1)
				.SetUniformType("uUVC", 512, 2, 16)
				.SetUniformType("uColors", 512, 4, 16);
		}
		
		ppack.MsgRes.TextureFromAsset("ldot.png");
		// Defaults are written only when a key is absent, so values stored before Init are kept.
		if(PointerPack.dict.GetObj(KEY_SCREENVP)==null)
			PointerPack.dict.SetObj(KEY_SCREENVP, new sRectR(0, 0, 64, 64));
		if(PointerPack.dict.GetObj(KEY_SCREENSIZE)==null)
			PointerPack.dict.SetObj(KEY_SCREENSIZE,new int[]{32,32,0,0});
    	
    	return 0;
    }
	public int DealMessage()
    {
		ppack.DealMessage();
    	return 0;
    }
	public int Update()
    {
		ppack.mSceneMng.UpdateAll(delta_time);

    	return 0;
    }

    public void DrawScene()
    {
    	ppack.mPaintMng.DrawAll();
    }
	public int Exit()
    {
		ppack.DropMessage();
    	return 0;
    }
	public static final String KEY_SCREENSIZE="ScrSize";
	public static final String KEY_SCREENVP="ScrVp";
	public void ResizeScreen(int x,int y,sRectR viewPort)
    {
		// Updates in place the array stored under KEY_SCREENSIZE, so Init must have run first; a
		// null viewport becomes the full screen, so 800 by 600 gives the rect 0, 0, 800, 600.
		int[] dat = (int[])PointerPack.dict.GetObj(KEY_SCREENSIZE);
		dat[0]=x;
		dat[1]=y;

		if(viewPort==null)
			viewPort=new sRectR(0, 0,x,y);

		PointerPack.dict.SetObj(KEY_SCREENVP,viewPort);
    }

    public utDict Dict()
    {
    	return PointerPack.dict;
    }

    public utMail Mail()
    {
        return ppack.mailbox;
    }

    public SceneMsg Msg2Scene()
    {
    	return ppack.MsgScene;
    }

    public ResMsg Msg2Res()
    {
    	return ppack.MsgRes;
    }

    public PaintMsg Msg2Painter()
    {
    	return ppack.MsgPainter;
    }

    public SceneManager GetSceneMng()
    {
    	return ppack.mSceneMng;
    }

    public ResManager GetResMng()
    {
    	return ppack.mResMng;
    }

    public PaintManager GetPaintMng()
    {
    	return ppack.mPaintMng;
    }


	//base vertex shader file
	static final String baseVS="base_vs.txt";
}
