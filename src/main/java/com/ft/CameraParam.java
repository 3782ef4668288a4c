/*
 * Holds capture settings, nearly all as static fields shared across the process. CameraHolder
 * overwrites several of them at startup and reads them while capturing.
 */
package com.ft;

import com.sc.math.sVec4;

public class CameraParam {

    /**
     * 硬件组合参数,可以根据品牌型号自定义一些流程
     */
    public static ConfigBag[] CameraConfig={
        new ConfigBag(),new ConfigBag(),
    };

    /**
     * Every field except the two flip flags is static, so all instances share one set; only
     * InputPhotoFlipX and OutputPhotoFlipX are per instance.
     */
    public static class ConfigBag{
        public static int LargestPhotoW =4096;
        public static int HALCoder=-1;
        public static int PhotoQuality=90;
        public static int   MaxPhotoSize=8192;
        public static int PreferedSnapFormat=2;
        public static sVec4 ClearScrColor=new sVec4(0,0,0,1);
        public static int SnapMethod=2;
        public static boolean showDemoMark=false;
        public static float ThinfaceMax=1;
        public static float BigeyeMax=1;
        public static float WhiteskinMax=1;
        public boolean InputPhotoFlipX=false;
        public boolean OutputPhotoFlipX=false;

        ConfigBag() {}
    }


}
