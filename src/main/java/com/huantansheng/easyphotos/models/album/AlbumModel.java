/*
 * Reads every row of the media store's external image table, newest modified first, and groups the
 * rows into albums. query returns one "all pictures" album followed by one album per bucket name.
 * The LinkedHashMap keeps the bucket albums in the order their first picture appeared. delete
 * removes a picture's media store row and then its file.
 */
package com.huantansheng.easyphotos.models.album;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.huantansheng.easyphotos.R;
import com.huantansheng.easyphotos.models.album.entity.AlbumItem;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Reads the pictures of the media store: the first album holds them all, then one album per folder.
 */
public class AlbumModel {

    public static ArrayList<AlbumItem> query(Context context) {
        LinkedHashMap<String, AlbumItem> albums = new LinkedHashMap<>();
        AlbumItem all = new AlbumItem(context.getString(R.string.album_all));
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        // The indices read below follow this projection's order: 0 is the path, 1 the bucket name,
        // 2 the width and 3 the height.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Photo photo = new Photo(cursor.getString(0), cursor.getInt(2), cursor.getInt(3));
                // Rows with no path, or whose file no longer exists, are skipped, so no album
                // lists or counts them.
                if (photo.path == null || !new File(photo.path).exists()) {
                    continue;
                }
                String bucket = cursor.getString(1);
                // Pictures with no bucket name all share one album keyed by null, which
                // LinkedHashMap allows.
                if (!albums.containsKey(bucket)) {
                    albums.put(bucket, new AlbumItem(bucket));
                }
                albums.get(bucket).photos.add(photo);
                // The same Photo object goes into its bucket album and into "all", so a selection
                // flag set on it shows in both.
                all.photos.add(photo);
            }
            cursor.close();
        }
        ArrayList<AlbumItem> list = new ArrayList<>();
        // The "all" album is always at index 0, even when it is empty.
        list.add(all);
        list.addAll(albums.values());
        return list;
    }

    public static void delete(Context context, Photo photo) {
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + "=?", new String[]{photo.path});
        new File(photo.path).delete();
    }
}
