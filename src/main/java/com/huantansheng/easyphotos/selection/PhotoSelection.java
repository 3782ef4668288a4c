/*
 * Keeps the current photo selection in one static list and mirrors membership in each Photo's
 * selected flag. select and the deselect methods update the list and the flag together.
 * refreshPhotoInfo copies the global original-quality choice onto each selected photo.
 */
package com.huantansheng.easyphotos.selection;

import android.graphics.BitmapFactory;
import android.os.Build;

import com.huantansheng.easyphotos.config.EasyPhotosConfig;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public class PhotoSelection {
    public static ArrayList<Photo> photos = new ArrayList<>();

    public static void select(Photo photo) {
        photo.selected = true;
        photos.add(photo);
    }

    /**
     * Removes by equality, so a photo that is not in the list only has its flag cleared.
     */
    public static void deselect(Photo photo) {
        photo.selected = false;
        photos.remove(photo);
    }

    public static void deselectAt(int index) {
        deselect(photos.get(index));
    }

    public static void deselectAll() {
        // The size is read once and index 0 is removed that many times, which empties the list and
        // clears each photo's flag; clear, by contrast, leaves the flags as they were.
        for (int index = 0, size = photos.size(); index < size; index++) {
            deselectAt(0);
        }
    }

    public static void refreshPhotoInfo() {
        // Nothing changes unless the original option is both used and enabled. Missing dimensions
        // are filled in only on API 15, and inJustDecodeBounds reads width and height without
        // decoding the pixels.
        boolean filterWidth = Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;

        if (EasyPhotosConfig.useOriginalOption && EasyPhotosConfig.originalEnabled) {
            for (Photo photo : photos) {
                photo.selectedOriginal = EasyPhotosConfig.originalSelected;
                if (filterWidth && photo.width == 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(photo.path, options);
                    photo.width = options.outWidth;
                    photo.height = options.outHeight;
                }
            }
        }
    }

    public static void clear() {
        photos.clear();
    }

    public static boolean isEmpty() {
        return photos.isEmpty();
    }

    public static int size() {
        return photos.size();
    }

    public static String getPathAt(int index) {
        return photos.get(index).path;
    }
}
