/*
 * Global picker settings kept in static fields that other classes read and write directly, plus
 * weakly held camera and album views.
 */
package com.huantansheng.easyphotos.config;

import android.view.View;

import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EasyPhotosConfig {
    public static int selectMode = 1;
    public static int maxSelectNum = 1;
    public static long minClickInterval = 1L;
    public static int sizeLimit = 1;
    public static ArrayList<Photo> photoList = new ArrayList<>();
    public static boolean useOriginalOption = false;
    public static boolean originalEnabled = false;
    public static String cameraLabel = "";
    public static boolean originalSelected = false;
    public static String authority = "com.example.app.fileprovider";
    public static boolean compressEnabled = false;
    public static boolean cropEnabled = false;
    public static boolean showGif = true;
    public static boolean showVideo = true;
    public static ImageEngine imageEngine = null;
    public static boolean cameraEnabled;
    public static boolean albumEnabled;
    /**
     * These views may be collected at any time, so get() can return null; hasCameraView and
     * hasAlbumView check for that.
     */
    public static WeakReference<View> cameraViewRef;
    public static WeakReference<View> albumViewRef;

    /**
     * True only while a camera view reference is set and its view has not been collected;
     * hasAlbumView does the same for the album view.
     */
    public static boolean hasCameraView() {
        return cameraViewRef != null && cameraViewRef.get() != null;
    }

    public static boolean hasAlbumView() {
        return albumViewRef != null && albumViewRef.get() != null;
    }
}
