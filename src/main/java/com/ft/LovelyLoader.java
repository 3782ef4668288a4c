/*
 * Builds a render pipeline from a resource pack, held either in memory or read entry by entry from
 * app assets. If the pack has pp.xml, X_PipelineLoader streams it: resources are loaded as each
 * <res> closes and steps are appended as each <step> closes. Otherwise the first .xml file is
 * parsed as a scene by X_SceneLoader and wrapped in a two-step pipeline. Both parsers walk
 * pull-parser events and keep the element that is currently open in fields, and closing tags
 * commit or pop that state. LoNode and LoAni then turn a frame number into transform, alpha and
 * texture values. Callers run one of the Load methods and then read GetResult.
 */
package com.ft;

import android.content.res.AssetManager;
import android.util.Log;
import android.util.Xml;

import com.sc.PointerPack;
import com.sc.ResManager;
import com.sc.Shell;
import com.sc.math.misc;
import com.sc.math.sVec2;
import com.sc.obj.oShader;
import com.sc.obj.oTempCanvas;
import com.sc.obj.oTexture;
import com.sc.util.BcCoder;
import com.sc.util.utBmp;
import com.sc.util.utFiles;
import com.sc.util.utLog;
import com.sc.util.utPackV1;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LovelyLoader {
	/**
	 * Returned by both parsers when the first start tag is not the expected root element.
	 */
	static final int NOT_CORRECT_XML = -200;
	/**
	 * Divisor for node scale and translate attributes, so s="1500" gives a scale of 1.5.
	 */
	static final float SRTScale = 1000;
	static final String TAG = "LL";
	/**
	 * Pipeline description looked up first in every pack.
	 */
	static final String pipename = "pp.xml";
	Shell mShell;
	/**
	 * Pack of the latest load; each LoadMem replaces it.
	 */
	utPackV1 tmpPack;

    /**
     * Result for GetResult; left as it was when the pack has no XML or the scene parse yields no
     * scene.
     */
    LoPipeline tmpPPline;

	public LovelyLoader(Shell shell) {
		mShell = shell;
	}

    //从包中读取纹理
    public static oTexture LoadPackedTexture(String filename, utPackV1 pPack) {
        // The texture object is returned even when the entry is missing or decoding fails, so
        // callers always get a non-null oTexture and failures only show in the log.
        oTexture pTxu = new oTexture();

        int format = 5;

        utPackV1.PackFileDesc pFile = pPack.FindFile(filename);
        if (pFile != null) {
            byte[] colors = null;
            // An asset-backed pack has no shared buffer, so the entry is read into its own array
            // and decoded from offset 0 over its full length; a memory pack is decoded in place
            // with the entry's offset and length.
            if (pPack.GetBuffer() == null) { //没有文件流
                byte[] dd = pPack.LoadFromAsset(pFile.filename);
                if (dd != null) {
                    colors = BcCoder.DecodeAA(dd, new int[]{3, 1, 44, 0, 45, dd.length, 80, format});
                }
            } else {//在内存中
                colors = BcCoder.DecodeAA(pPack.GetBuffer(), new int[]{3, 1, 44, pFile.offset, 45, pFile.length, 80, format});
            }

            if (colors != null) {
                utBmp.TextureFromByteArray(pTxu, colors, format);
            } else {
                Log.e(TAG, "decode txu error");
            }
        } else {//txu missing
            Log.e(TAG, "txu missing");
        }
        return pTxu;
    }

    //------------------------pipeline
    //Read a MEM ----> PPLine
    //Return Error Code
    public int LoadMem(byte[] fbuf, AssetManager ast, String ass_path) {
        // A null buffer selects an asset-backed pack rooted at ass_path; otherwise the pack is
        // parsed from the given bytes.
        if (fbuf == null) {
            tmpPack = new utPackV1(ast, ass_path);
        } else {
            tmpPack = new utPackV1(fbuf);
        }
        int ret =0;

        //1, GetPP: pp.xml is a must
        // or GetXml -> Import Scene
        utPackV1.PackFileDesc pFILE = tmpPack.FindFile(pipename);
        // Without pp.xml, the first name FindFileWithExt reports for .xml is treated as a scene.
        if (pFILE == null) {
            //Find The first XML
            List<String> tmp_res = tmpPack.FindFileWithExt(".xml");
            // Nothing to load: ret stays 0 and tmpPPline keeps its previous value.
            if (tmp_res.isEmpty()) { //no XML in pack, nothing to load
            } else {
                String xml = tmp_res.get(0);
                utPackV1.PackFileDesc pFILE2 = tmpPack.FindFile(xml);

                InputStream tmp_is;
                if (tmpPack.GetBuffer() == null) {
                    byte[] buf = tmpPack.LoadFromAsset(pFILE2.filename);
                    tmp_is = new ByteArrayInputStream(buf, 0, buf.length);
                } else {
                    tmp_is = new ByteArrayInputStream(tmpPack.GetBuffer(), pFILE2.offset, pFILE2.length);
                }
                X_SceneLoader xl_scene2 = new X_SceneLoader(mShell, tmpPack, tmp_is);
                ret = xl_scene2.Parse();
                if (xl_scene2.tmpScene == null) {
                    return ret;
                }
                // The synthetic pipeline gets two tasks in this order: set the canvas, then draw
                // the scene.
                tmpPPline = new LoPipeline(mShell);

                // The scene is stored under its own name, which is the key the draw step carries
                // in scene_name.
                tmpPPline.mScene.put(xl_scene2.tmpScene.name, xl_scene2.tmpScene);
                //create pipeline
                {
                    //set canvas
                    LoPipeline.LPPS_SetCanvas cc = new LoPipeline.LPPS_SetCanvas();
                    cc.canvas_name = "";
                    tmpPPline.task.add(cc);

                    //draw scene
                    LoPipeline.LPPS_DrawScene ss = new LoPipeline.LPPS_DrawScene();
                    ss.pipe = tmpPPline;
                    ss.scene_name = xl_scene2.tmpScene.name;
                    tmpPPline.task.add(ss);
                }
            }
        } else {
            InputStream tmp_is;
            if (tmpPack.GetBuffer() == null) {
                byte[] buf = tmpPack.LoadFromAsset(pipename);
                tmp_is = new ByteArrayInputStream(buf, 0, buf.length);
            } else {
                tmp_is = new ByteArrayInputStream(tmpPack.GetBuffer(), pFILE.offset, pFILE.length);
            }
            // This loader fills its own tmpPPline while parsing, and that pipeline is taken as the
            // result.
            X_PipelineLoader xl_ppline = new X_PipelineLoader(mShell, tmpPack, tmp_is);
            ret = xl_ppline.Parse();
            // When the root tag is not pipeline, the loader never creates a pipeline, so the
            // result becomes null.
            tmpPPline = xl_ppline.tmpPPline;
        }

        return ret;
    }

	/**
	 * Reads the whole file into memory and returns LoadMem's code, or 0 after an IOException.
	 */
	public int LoadFile(String fn) {
		try {
			FileInputStream fs = new FileInputStream(fn);
			// The buffer is sized from available() and filled by a single read.
			byte[] buf=new byte[fs.available()];
			fs.read(buf);
			fs.close();
			return LoadMem(buf, null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Passes a null buffer so the pack reads its entries from assets under fn; LoadMem's code is
	 * dropped and 0 is returned.
	 */
	public int LoadAssetPath(AssetManager am, String fn) {
        LoadMem(null, am, fn);
		return 0;
	}
	
	/**
	 * Opens the asset in buffered mode, copies it into memory and loads it like a file.
	 */
	public int LoadAsset(AssetManager am, String fn) {
		InputStream is;
		try {
		  is=am.open(fn,AssetManager.ACCESS_BUFFER);
		  byte[] buf=new byte[is.available()];
		  is.read(buf);
		  is.close();
		  return LoadMem(buf, null, null);
		} catch (IOException e) {
		  e.printStackTrace();
		}		
		return 0;
	}

	/**
	 * Pipeline from the latest load; null if no load has produced one.
	 */
	public LoPipeline GetResult() {
		return tmpPPline;
	}
	
	//----------------------------------
	/////////Attribute GetHelper
	public static String GetAttStr(XmlPullParser parser, String long_name, String short_name){
		// The long name wins; the short name is tried only when the long one is absent and a short
		// name was given.
		String str = parser.getAttributeValue("",long_name);
		if(str == null && short_name != null){
			str = parser.getAttributeValue("", short_name);
		}
		return str;
	}
	
	/**
	 * The default is used only when neither name is present; a present but non-numeric value
	 * throws NumberFormatException.
	 */
	public static int GetAttInt(XmlPullParser parser, String long_name, String short_name, int def){
		int ret = def;
		String str = GetAttStr(parser, long_name, short_name);
		if(str != null){
			ret = Integer.parseInt(str);
		}
		return ret;
	}
	
	public static float GetAttFloat(XmlPullParser parser, String long_name, String short_name, float def){
		float ret = def;
		String str = GetAttStr(parser, long_name, short_name);
		if(str != null){
			ret = Float.parseFloat(str);
		}
		return ret;
	}
	
	/**
	 * Scales in place; a null array is ignored.
	 */
	static void scalearray(float[] f, float unit){
		if(f == null){
			return;
		}
		for(int i=0;i<f.length;i++){
			f[i] = f[i]*unit;
		}
	}

    /**
     * Splits on either separator, so "1,2;3" gives three pieces; null input gives null.
     */
    public static String[] str2sa(String s) {
        if(s == null){
            return null;
        }
        return s.split(";|,");
    }

    /**
     * Parses the pieces from str2sa into floats, so "50,,50" gives {50, 50}; null input gives
     * null.
     */
    public static float[] str2fa(String s) {
        String[] sub = str2sa(s);
        if(sub == null){
            return null;
        }

        List<Float> li = new ArrayList<Float>(sub.length);
        for(String ss : sub){
            // Empty pieces, such as those from doubled separators, are skipped rather than parsed.
            if(!ss.isEmpty()){
                li.add(Float.parseFloat(ss));
            }
        }
        float[] fa = new float[li.size()];
        int ind = 0;
        for(float fl:li){
            fa[ind++] = fl;
        }
        return fa;
    }

    /**
     * Same rules as str2fa, but the pieces are parsed as ints.
     */
    public static int[] str2ia(String s) {
        String[] sub = str2sa(s);
        if(sub == null){
            return null;
        }

        List<Integer> li = new ArrayList<Integer>(sub.length);
        for(String ss : sub){
            if(!ss.isEmpty()){
                li.add(Integer.parseInt(ss));
            }
        }
        int[] ia = new int[li.size()];
        int ind = 0;
        for(int i:li){
            ia[ind++] = i;
        }
        return ia;
    }
	
	//------------Pipe Class
	public static class LoScene {
		Shell mShell;
	    //name
	    public String name="0";
	    public String filename="";

	    //hash_index --Txu
	    public Map<Integer, LoTxu> txus =new HashMap<Integer, LoTxu>(8);

	    //roots
	    public List<LoNode> nodes = new ArrayList<LoNode>(4);

	    public LoScene(Shell shell){
	        mShell = shell;
	    }

	    public LoTxu FindTxu(int index) {
	        return txus.get(index);
	    }

		/**
		 * Releases each texture through the resource manager and empties the map; the node tree is
		 * left in place.
		 */
		public void KillMe(){
			for(LoTxu pt:txus.values()){
				mShell.GetResMng().DeleteTxu(pt.pTxu);
			}
			txus.clear();
		}
	}
	
	//Super clean data struct
	public static class LoNode {
	    public List<LoNode> sons = new ArrayList<LoNode>();
	    public LoNode dad;

	    public static final int ATTACHTYPE_SCREEN = 0;
	    public static final int ATTACHTYPE_HEAD = 1;
	    public static final int ATTACHTYPE_FACE = 2;

	    /**
	     * Slots 0-2 hold scale, 3-5 rotation, 6-8 translation and 9 alpha; the constructor sets
	     * scale x/y/z and alpha to 1.
	     */
	    float[] defaultSRTA = new float[10]; //SSSRRRTTTA
	    /**
	     * Filled only for screen attachment with a four-digit position.
	     */
	    float[] offsetTrans = new float[3];

	    int defaultTxuID;
	    /**
	     * Index into anis of the texture track; -1 means the node always shows defaultTxuID.
	     */
	    int ani_txu_index = -1;
	    public List<LoAni> anis;

	    /**
	     * -1 means unset; only root nodes read an attach attribute.
	     */
	    int attachMain = -1;
	    int attachSub = -1;

	    public LoNode() {
	        //default scale and alpha
	        defaultSRTA[0] = defaultSRTA[1] = defaultSRTA[2] = 1;
	        defaultSRTA[9] = 1;
	    }

	    //read ss .. tt
	    public void GetAniResult(int fraN, float[] tmpSRT) {

	        //copy default Transform
	        System.arraycopy(defaultSRTA, 0, tmpSRT, 0, 10);
	        // tmpSRT needs at least 10 slots; without tracks it ends up as a copy of the defaults.
	        if(anis == null){
	            return;
	        }

	        // Each track overwrites its slot, so a later track of the same kind and channel wins.
	        // Scale writes slot 0 only, as a factor of the default. Rotation and alpha replace
	        // their slots, translation adds to the default (default 0.2 plus track 0.05 gives
	        // 0.25), and texture tracks (kind 4) leave tmpSRT unchanged.
	        for (LoAni pa : anis) {
	            int fn = fraN % pa.modby;

	            //loop
	            float v = pa.GetV(fraN);
	            switch (pa.kind) {
	                case 0: //scale
	                    tmpSRT[0] = v * defaultSRTA[0];
	                    break;
	                case 1: //rotate
	                    tmpSRT[3 + pa.channel] = v;
	                    break;
	                case 2: //translate
	                    tmpSRT[6 + pa.channel] = v + defaultSRTA[6 + pa.channel];
	                    break;
	                case 3: //alpha
	                    tmpSRT[9] =  v;
	                    break;
	            }
	        }
	    }

	    //return frac; indexcuv[0,1];
	    public float GetAniTxuID(int fraN, int[] indexcuv) {
	        float frac = 0;
	        // With no texture track, both indices are the default and the blend fraction is 0.
	        if (ani_txu_index < 0) {
	            indexcuv[0] = indexcuv[1] = defaultTxuID;
	        } else {
	            LoAni pa = anis.get(ani_txu_index);
	            frac=pa.GetTxu(fraN, indexcuv);
	        }
	        return frac;
	    }
	}
	
	/**
	 * Keyframe track: each value in v is held for freq frames, and modby is the loop length in
	 * frames.
	 */
	public static class LoAni {
        public int lerp;    //0: no lerp, 1: lerp

        public int kind;
        public int channel;
        /**
         * Frames per keyframe; the scene loader defaults it to 10.
         */
        public int freq = 1;
        public int bias;    //bias. 0 is first

        /**
         * Set by the scene loader from freq and the number of keys.
         */
        public int modby = 1;  //loop length in frames
        public float v[];

        //get_p: 0..1..2..0..1..2./..
        public float GetTxu(int fraN, int[] indexcuv) {
            float frac = 0;
            //loop
            int fn = (fraN + bias) % modby;
            int v_p = fn / freq;
            if (lerp == 0) {//no lerp
                indexcuv[0] = indexcuv[1] = (int) v[v_p];
            } else {
                // With lerp, indexcuv holds a key and the next key, and frac is the position
                // between them: freq 4 and fn 6 give key 1, next key 2 and frac 0.5. A lerp loop
                // spans freq*(n-1) frames, so the next key stays within v.
                int sub_fn = (freq == 1) ? 0 : (fn % freq);
                indexcuv[0] = (int) v[v_p];
                indexcuv[1] = (int) v[v_p + 1];
                frac = (float) sub_fn / freq;
            }
            return frac;
        }

        public float GetV(int fraN) {
            //loop
            int fn = (fraN + bias) % modby;
            // Frame to key: freq 10 and fn 23 give key 2, with 3 frames into it.
            int v_p = fn / freq;
            int sub_fn = fn % freq;
            if (lerp == 0) {//no lerp
                return v[v_p];
            } else {
                // Linear blend of a key and the next one: v={0,1}, freq 10 and fn 3 give 0.3.
                float frac = (float) sub_fn / freq;
                if (v_p >= v.length) {
                    v_p = 0;
                }
                return v[v_p] * (1 - frac) + v[v_p + 1] * frac;
            }
        }
    }

	public static class LoTxu {
	    public int index;

	    public String texture_filename = "";
	    oTexture pTxu;

	    //from 0 to 100(%); translate to -0.5..0.5
	    sVec2 pivot = new sVec2(0, 0);

	    /**
	     * pTxu is set only when the scene's </txu> closes.
	     */
	    public void KillMe() {
	        pTxu.KillMe();
	    }
	}
	//--------Res
	static class ResLoadTask{
		public String sType;
		public String sID;

		public Map<String, String> mapSon = new HashMap<String, String>();
		public String[] param = new String[8];
		public String innerText;

		public ResLoadTask(){}

		/**
		 * Stores the built resource in the matching pipeline map under sID; unlisted types do
		 * nothing, and the result is always 0.
		 */
		public int Load(LoPipeline pipe, utPackV1 pPack){
			switch(sType){
				case "txu":{
					oTexture txu = LoadPackedTexture(innerText, pPack);
					if(txu == null){
						utLog.e(2, "pp-res txu load fail:"+innerText);
					}else{
						pipe.mTxu.put(sID, txu);
						utLog.i(1, "pp-res txu load ok:"+innerText);
					}
				}
				break;
				case "shader":{
					String vs_src = mapSon.get("vs");
					// With no vs child, the default vertex shader is read from app assets at the
					// dictionary's shaderpath plus base_vs.txt; otherwise vs names a text file in
					// the pack. The fragment source is always the pack file named by innerText.
					if(vs_src == null){
						//use default
						PointerPack pp = pipe.mShell.ppack;
						vs_src = PointerPack.dict.GetStr("shaderpath");
						vs_src+="base_vs.txt";
						vs_src = utFiles.LoadAssetsTxt(pipe.mShell.ppack.mContext.getAssets(), null, vs_src);
					}else{
						vs_src = pPack.GetTxtContent(vs_src);
					}
					oShader sh = ResManager.LoadShaderIdp(vs_src, pPack.GetTxtContent(innerText));
					if(sh == null){
						utLog.e(1, "pp-res shader fail:"+innerText);
					}else{
						pipe.mShader.put(sID, sh);
						utLog.i(1, "pp-res shader ok:"+innerText);
					}
				}
					break;
				case "scene":{
					// A scene file missing from the pack is skipped without a log entry.
					utPackV1.PackFileDesc pFILE = pPack.FindFile(innerText);
					if(pFILE == null){
						break;
					}
					InputStream tmp_is;
					if (pPack.GetBuffer() == null) {
						byte[] buf = pPack.LoadFromAsset(pFILE.filename);
						tmp_is = new ByteArrayInputStream(buf, 0, buf.length);
					} else {
						tmp_is = new ByteArrayInputStream(pPack.GetBuffer(), pFILE.offset, pFILE.length);
					}

					X_SceneLoader xl = new X_SceneLoader(pipe.mShell, pPack, tmp_is);
					xl.Parse();
					if(xl.tmpScene != null){
						// Keyed by the res id, not by the scene's own name as in LoadMem's
						// fallback.
						pipe.mScene.put(sID, xl.tmpScene);
						utLog.i(1, "pp-res scene ok:"+innerText);
					}else{
						utLog.i(1, "pp-res scene fail:"+innerText);
					}
				}
				break;
				case "canvas":{
					LoPipeline.PPLCanvas pc = new LoPipeline.PPLCanvas();
					// Size is "w" or "w,h": "512" gives 512 by 0, while "512,256" gives both
					// sides.
					String canvas_size = mapSon.get("size");
					if(canvas_size!=null){
						float[] sz = str2fa(canvas_size);
						if(sz.length == 1){
							pc.desireSize.w = sz[0];
							pc.desireSize.h = 0;
						}else{
							pc.desireSize.w = sz[0];
							pc.desireSize.h = sz[1];
						}
					}

					// The default name matches no case, so only "blur" sets task 1 and creates the
					// extra temporary canvas.
					final String def_task = "nullblur";
					String task = mapSon.get("task");
					if(task == null) task = def_task;

					switch(task){
						case "blur":{
							pc.task = 1; //blur
							pc.tcOther = new oTempCanvas();
						}
						break;
					}

					pc.reflesh = true;

					pipe.mCanvas.put(sID, pc);
				}
				break;
			}

			return 0;
		}
	}

	//----------------------------Loader
	static class X_PipelineLoader {
		public LoPipeline tmpPPline;

		LoPipeline.LoPPStep tmpStep;
		/**
		 * One collector reused for every step and cleared after each step is parsed.
		 */
		LoPipeline.StepParsePack spp = new LoPipeline.StepParsePack();

		ResLoadTask tmpRes = null;

		Shell mShell;
		utPackV1 mPack;
		InputStream mIs;
		XmlPullParser parser;

		public X_PipelineLoader(Shell shell, utPackV1 pPack, InputStream is){
			mIs = is;
			mShell = shell;
			mPack = pPack;
			parser = Xml.newPullParser();
		}

		/**
		 * Returns NOT_CORRECT_XML if the first start tag is not pipeline, in which case the stream
		 * stays open; parse and IO errors are printed, and the result is then 0.
		 */
		int Parse(){
			// Name of the open child inside a res (its text goes to mapSon) or inside a step (its
			// name and text go to SonNode as a pair); empty when none is open.
			String innertag_now ="";
			String son_now = "";
			try {
				parser.setInput(mIs, "utf-8");
				int eventType = parser.getEventType();
				boolean expect_pipeline=true;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:

							break;
						case XmlPullParser.START_TAG:
							{
								String xmlTag = parser.getName();
								if(expect_pipeline){
									if(!xmlTag.contentEquals("pipeline")){
										return NOT_CORRECT_XML;
									}else{
										expect_pipeline = false;
									}
								}

								switch(xmlTag){
									case "pipeline":{
										tmpPPline = new LoPipeline(mShell);
									}
									break;
									case "res":{
										tmpRes = new ResLoadTask();
										tmpRes.sType = GetAttStr(parser,"type","ty");
										tmpRes.sID = GetAttStr(parser,"id", null);
									}
									break;
									case "step":{
										String sDo = GetAttStr(parser, "do", null);
										// Born returns null for an unknown do value, and the
										// step's attributes, text and end tag are then ignored.
										tmpStep = LoPipeline.LoPPStep.Born(sDo);
										if(tmpStep != null){
											tmpStep.pipe = tmpPPline;
											//get attr
											int att_num = parser.getAttributeCount();
											// Attributes, including do, are appended as flat key
											// and value pairs, from the last attribute to the
											// first.
											for(int ti = att_num-1;ti>=0;--ti){
												String k = parser.getAttributeName(ti);
												String v = parser.getAttributeValue(ti);
												spp.Attrs.add(k);
												spp.Attrs.add(v);
											}
										}
									}
									break;
									// An unknown tag counts as a child only inside a res or step;
									// elsewhere it is ignored.
									default:{
										if(tmpRes != null){
											innertag_now = xmlTag;
										}else if(tmpStep != null){
											son_now = xmlTag;
										}
									}
								}
							}
							break;
						case XmlPullParser.TEXT:
							String v = parser.getText();
							// Text goes to the first match in this order: res child, step child,
							// the res itself, the step itself.
							if(!innertag_now.isEmpty()){
								tmpRes.mapSon.put(innertag_now, parser.getText());
							} else if(!son_now.isEmpty()){
								spp.SonNode.add(son_now);
								spp.SonNode.add(v);
							} else if(tmpRes != null){
								tmpRes.innerText = parser.getText();
							}else if(tmpStep != null){
								spp.InnerText = parser.getText();
							}
							break;
						case XmlPullParser.END_TAG:
							String cur_tag = parser.getName();

							//Stop Send All
							switch(cur_tag){
								case "res":{
									// Resources load at once as they close, in document order,
									// into the pipeline built so far.
									tmpRes.Load(tmpPPline, mPack);
									tmpRes = null;
								}
								break;
								case "step":{
									if(tmpStep != null){
										// The step reads the collected attributes and text, then
										// joins the task list in document order.
										tmpStep.Parse(spp);
										tmpPPline.task.add(tmpStep);

										tmpStep = null;
										spp.clear();
									}
								}
								break;
								default:{
									// Closing a child clears its name, so any further text goes
									// back to the enclosing res or step.
									if(cur_tag.contentEquals(innertag_now)) {
										innertag_now = "";
									}
									else if(cur_tag.contentEquals(son_now)){
										son_now = "";
									}
								}
							}

							break;
					}
					eventType = parser.next();
				}
				// The stream is closed only when parsing reaches the end of the document.
				mIs.close();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return 0;
		}
	}

    //--------------------------------------------------------------parser
	static class X_SceneLoader {
		public LoScene tmpScene;

		Shell mShell;
		utPackV1 mPack;
		InputStream mIs;
		XmlPullParser parser;

		public X_SceneLoader(Shell shell, utPackV1 pPack, InputStream is){
			mIs = is;
			mShell = shell;
			mPack = pPack;
		}

		int Parse(){
			boolean expect_scene = true;
			LoTxu tmpTxu = null;
			LoNode tmpNode = null;
			LoAni tmpAni = null;
			parser = Xml.newPullParser();
			try {
				parser.setInput(mIs, "utf-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:

							break;
						case XmlPullParser.START_TAG:
							{
								String xmlTag = parser.getName();
								if(expect_scene){
									if(!xmlTag.contentEquals("scene")){
										return NOT_CORRECT_XML;
									}else{
										expect_scene = false;
									}
								}

								switch(xmlTag){
									case "scene":{
										tmpScene = new LoScene(mShell);
									}
									break;
									case "txu": {
										LoTxu txu = new LoTxu();

										// The id defaults to 0. A repeated id keeps the first
										// texture, and because tmpTxu stays null the skipped
										// element's text and end tag change nothing.
										txu.index = GetAttInt(parser, "id", null, 0);

										//already loaded: skip
										if(tmpScene.txus.containsKey(txu.index))
											break;

										txu.texture_filename = GetAttStr(parser, "fn", "filename");

										//pivot
										float[] vec2 = str2fa(GetAttStr(parser, "pv", "pivot"));
										if(vec2 != null){
											// Percent to centred offset: pv="50,100" gives (0,
											// 0.5).
											txu.pivot.v[0] = vec2[0]*0.01f -0.5f;
											txu.pivot.v[1] = vec2[1]*0.01f -0.5f;
										}

										tmpScene.txus.put(txu.index, txu);
										tmpTxu = txu;
									}
									break;
									case "node":{
										LoNode nod =new LoNode();

										//attach -> next scope
										if(tmpNode != null){
											// A node opened inside another becomes its child.
											nod.dad = tmpNode;
										}

										if(nod.dad == null){ //root nodes only: read attach
											String att_to = GetAttStr(parser, "attach", "at");
											String[] sub = str2sa(att_to);
											if(sub != null){
												String sType = (sub.length > 1) ?
														sub[1] : "";

												switch(sub[0]){
													case "screen":
													case "scr": {
														nod.attachMain = LoNode.ATTACHTYPE_SCREEN;

														//parse attach position: two 2-digit percentages
														if(sType.length() == 4 && sType.charAt(0)>='0' && sType.charAt(0) <='9'){
															nod.attachSub = LoNode.ATTACHTYPE_SCREEN;
															String sF = sType.substring(0,2);
															String sS = sType.substring(2,4);
															float f = Integer.parseInt(sF);
															float s = Integer.parseInt(sS);
															nod.offsetTrans[0] = f/100.0f-0.5f;
															nod.offsetTrans[1] = s/100.0f-0.5f;
															if(nod.offsetTrans[0] > 0){
																nod.offsetTrans[0] += 0.01f;
															}
															if(nod.offsetTrans[1] > 0){
																nod.offsetTrans[1] += 0.01f;
															}
														}
													}
													break;
													case "head": {
														nod.attachMain = LoNode.ATTACHTYPE_HEAD;
													}
													break;
													case "face": {
														nod.attachMain = LoNode.ATTACHTYPE_FACE;

														// Face parts map to sub ids 1-5; any other name
														// leaves -1.
														switch(sType){
															case "eyel":
																nod.attachSub = 1; break;
															case "eyer":
																nod.attachSub = 2; break;
															case "nose":
																nod.attachSub = 3; break;
															case "mouth":
																nod.attachSub = 4; break;
															case "chin":
																nod.attachSub = 5; break;
														}
													}
													break;
												}
											}
										}

										String sSc = GetAttStr(parser, "s", "scale");
										// Scale goes to slot 0 divided by 1000; rotation is read
										// in degrees and stored in radians in slot 5; up to three
										// translate values, divided by 1000, go to slots 6-8.
										if(sSc != null) nod.defaultSRTA[0] = Float.parseFloat(sSc)/SRTScale;
										sSc = GetAttStr(parser, "r", "rotate");
										if(sSc != null) nod.defaultSRTA[5] = misc.toRadian(Float.parseFloat(sSc));
										sSc = GetAttStr(parser, "t", "trans");
										if(sSc != null){
											float[] vec3 = str2fa(sSc);
											scalearray(vec3, 1/SRTScale);
											System.arraycopy(vec3, 0, nod.defaultSRTA, 6, vec3.length);
										}
										nod.defaultSRTA[9] = GetAttFloat(parser, "a", "alpha", 1);

										//txu id and default
										nod.defaultTxuID = GetAttInt(parser, "tid", null, 0);

										// Root nodes join the scene list and children join their
										// parent's sons.
										if(nod.dad == null) {
											tmpScene.nodes.add(nod);
										}else{
											nod.dad.sons.add(nod);
										}

										tmpNode = nod;
									}
									break;
									case "ani":{
										// An ani element must sit inside a node, since it attaches
										// to tmpNode.
										tmpAni = new LoAni();

										//get TimeLine
										if(tmpNode.anis==null){
											tmpNode.anis = new ArrayList<LoAni>(4);
										}

										// Defaults: 10 frames per key and no start offset.
										tmpAni.freq = GetAttInt(parser, "freq", "fq", 10);
										tmpAni.bias = GetAttInt(parser, "of", "offset", 0);

										String sKind = GetAttStr(parser, "kind", "ki");

										// The first letter picks the kind; later letters set
										// channel y or z, l turns on lerp and any other letter
										// resets the channel to 0. For example, "tyl" is a lerped
										// y translation.
										switch(sKind.charAt(0)){
											case 's': //scale
												tmpAni.kind = 0;
												tmpAni.channel = 0;
												break;
											case 't': //translate
												tmpAni.kind = 2;
												break;
											case 'r': //rotate
												tmpAni.kind = 1;
												tmpAni.channel = 2;
												break;
											case 'u': //texture
												tmpAni.kind = 4;
												tmpAni.channel = 2;
												// This is the index the track gets when </ani>
												// appends it.
												tmpNode.ani_txu_index = tmpNode.anis.size();
												break;
											case 'a': //alpha
												tmpAni.kind = 3;
												break;
										}

										if(sKind.length() > 1){
											for(int i=1;i<sKind.length();++i) {
												char c = sKind.charAt(i);
												switch (c) {
													case 'y':
														tmpAni.channel = 1;
														break;
													case 'z':
														tmpAni.channel = 2;
														break;
													case 'l': //lerp
														tmpAni.lerp = 1;
														break;
													default:
														tmpAni.channel = 0;
												}
											}
										}
									}
									break;
									default:{
									}
								}
							}
							break;
						case XmlPullParser.TEXT:
							// Scale and translate keys are divided by 1000 and rotation keys go
							// from degrees to radians. The loop is freq*n frames, or freq*(n-1)
							// with lerp, because the last key is only a blend target: 3 keys at
							// freq 10 give 30 or 20 frames.
							if(tmpAni != null){
								float[] f = str2fa(parser.getText());
								tmpAni.v = f;
								//prepare for 1/1000
								switch(tmpAni.kind){
									case 0:
									case 2:
										scalearray(tmpAni.v, 0.001f);
										break;
									case 1:
										scalearray(f, misc.Dgr2Rad); //degrees to radians
										break;
								}
								if(tmpAni.lerp == 0) {
									tmpAni.modby = tmpAni.freq * f.length;
								}else{
									tmpAni.modby = tmpAni.freq * (f.length-1);
								}
							}else if(tmpTxu !=null && (tmpTxu.texture_filename == null || tmpTxu.texture_filename.isEmpty())){
								tmpTxu.texture_filename = parser.getText();
							}
							break;
						case XmlPullParser.END_TAG:
							String cur_tag = parser.getName();

							//Stop Send All
							switch(cur_tag){
								case "ani":{
									// Appended at close, matching the index saved for a texture
									// track.
									tmpNode.anis.add(tmpAni);
									tmpAni = null;
								}
								break;
								case "node":{ //up a node
									// Returns to the parent; after a root node tmpNode is null
									// again.
									tmpNode = tmpNode.dad;
								}
								break;
								case "txu":{
									if(tmpTxu != null)
										tmpTxu.pTxu = LoadPackedTexture(tmpTxu.texture_filename, mPack);
									tmpTxu = null;
								}
								break;
							}

							break;
					}
					eventType = parser.next();
				}
				mIs.close();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return 0;
		}
	}

}
