/*
 * Applies one user-supplied shader as a full-canvas quad pass and lists such shaders from an asset
 * file. ParseXML builds CustomFilterXMLInfo entries from "f" tags. SetParam(1) or SetParam(2) then
 * names the mode, and SetParam(2) binds its shader. Preview Draw returns canvas 1001 unchanged, so
 * filtering happens only when GetParam(2) passes an int pair of source and destination canvas ids,
 * or when Photo reads canvas 1001 and writes canvas 1100.
 */
package com.ft;

import android.content.res.AssetManager;
import android.util.Xml;

import com.sc.obj.oCustomDraw;
import com.sc.obj.oShader;
import com.sc.obj.oTempCanvas;
import com.sc.util.utFiles;
import com.sc.util.utLog;
import com.sc.util.utShader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PMCustomShader extends PreviewMng.PrvModeBase {
    static public class CustomFilterXMLInfo{
        public String vs;
        public String fs;
        public String name;
        public String shadername;
        /**
         * An entry is usable only when all four strings are set.
         */
        public boolean check(){
            return vs!=null && fs!=null && shadername!=null && name!=null;
        }
    }

    oShader mShader;
    String customName;

    oCustomDraw cd_drawcus=new oCustomDraw() {
        @Override
        public Object Draw(Object param,Object pack) {
            // A non-null pack marks a photo capture, which uses fixed canvases 1001 and 1100
            // instead of the ids array.
            boolean ontakephoto=pack!=null;
            TakePhoto.PhotoPack vpack=(TakePhoto.PhotoPack)pack;
            if(mShader==null){
                return null;
            }
            // In preview, param must be an int array whose first element is the source canvas id
            // and whose second is the destination canvas id.
            int[] ids=(int[])param;
            oTempCanvas src, dst;
            if(ontakephoto){
                src=PM.FindTempCanvas(1001,false);
                dst=PM.FindTempCanvas(1100,false);
            }else{
                src=PM.FindTempCanvas(ids[0],false);
                dst=PM.FindTempCanvas(ids[1],false);
            }
            dst.UseMe();
            src.GetTxu(0).Bind(0);
            utShader.SimpleQuad(mShader,null,0);
            // Id 1100 is returned from both branches; GetParam(2) discards it.
            return 1100;
        }
    };

    @Override
    public String GetName() {
        return customName;
    }

    @Override
    public int SetParam(int i, Object obj) {
        int ret=0;
        switch(i){
            case 1:
                // The first name set wins; later case-1 calls are ignored.
                if(customName==null){
                    customName=(String)obj;
                }
                break;
            case 2:
                // Runs only while no shader is bound. It reuses a shader already registered under
                // shadername before loading from the vs and fs paths. On failure it logs, returns
                // -1 and leaves mShader null, yet still takes info.name as the mode name.
                if(mShader==null) {
                    CustomFilterXMLInfo info = (CustomFilterXMLInfo) obj;
                    mShader = ppack.mResMng.FindShader(info.shadername, null);
                    if (mShader == null) {
                        mShader = ppack.mResMng.LoadShader(info.shadername, "", info.vs, info.fs);
                    }
                    if (mShader == null) {
                        utLog.e(1,"custom shader load failed "+info.name);
                        ret = -1;
                    }
                    customName=info.name;
                }
                break;
        }
        return ret;
    }

    @Override
    public Object GetParam(int i, Object obj) {
        switch(i){
            case 3:
                return false;
            case 2:
                cd_drawcus.Draw(obj,null);
                break;
        }
        return null;
    }

    @Override
    public void onRegister() {
        InitCD(cd_drawcus);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public int Draw() {
        // Preview passes canvas 1001 through; filtering needs GetParam(2).
        return 1001;
    }

    @Override
    public int Photo(TakePhoto.PhotoPack vpack){
        // Without a shader the photo canvas passes through unchanged, as in preview.
        Object ret=cd_drawcus.Draw(null,vpack);
        return ret!=null?(int)ret:1001;
    }

    /**
     * Returns null when the asset cannot be loaded. A parse or read error is printed and returns
     * the entries collected so far.
     */
    public static List<CustomFilterXMLInfo> ParseXML(AssetManager am,String asset){
        List<CustomFilterXMLInfo> list=new ArrayList<CustomFilterXMLInfo>(32);
        byte[] ds=utFiles.LoadAssetsEncrypt(am,asset);
        if(ds==null){
            return null;
        }
        try {
            InputStream inputStream= new ByteArrayInputStream(ds);
            XmlPullParser parser= Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            CustomFilterXMLInfo info;

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_TAG:
                        switch(parser.getName()){
                            // For an "f" tag with name="warm" and fs="warm.txt", vs becomes
                            // "cs/vs_filterbase.txt", fs becomes "cs/warm.txt" and shadername
                            // falls back to "warm". A tag without a name is dropped by check.
                            case "f":
                                info=new CustomFilterXMLInfo();
                                info.vs=parser.getAttributeValue("","vs");
                                if(info.vs ==null){
                                    info.vs="vs_filterbase.txt";
                                }
                                info.vs="cs/"+info.vs;
                                info.fs=parser.getAttributeValue("","fs");
                                info.fs="cs/"+info.fs;
                                info.name=parser.getAttributeValue("","name");
                                info.shadername=parser.getAttributeValue("","sn");
                                if(info.shadername==null){
                                    info.shadername=info.name;
                                }
                                if(info.check()){
                                    list.add(info);
                                }
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        parser.getName();
                        break;
                    default:break;
                }
                // Advances to the next parse event; the loop ends at END_DOCUMENT.
                eventType = parser.next();
            }
            inputStream.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

}
