/*
 * Serves the media store's image queries in tests from one SQLite table holding the columns the
 * album reads: path, folder name, width, height and modification time. addPicture writes a real
 * PNG on external storage and inserts its row through the content resolver, so the row reaches
 * this provider only once it is registered under the "media" authority. Queries pass projection,
 * selection, arguments and sort straight to SQLite. Deletes also notify observers of the URI, and
 * updates change nothing.
 */
package com.huantansheng.easyphotos;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/** The media store in tests: one table of pictures under the "media" authority (register with Robolectric.setupContentProvider). */
public class FakeMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The table is created without IF NOT EXISTS, so this expects media.db not to exist yet in
        // the cache directory when the provider is created.
        db = SQLiteDatabase.openOrCreateDatabase(new java.io.File(getContext().getCacheDir(), "media.db"), null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT, width INTEGER, height INTEGER, date_modified INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Every URI reads the one images table; the URI itself is not examined.
        return db.query("images", projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = db.delete("images", selection, args);
        // After deleting, observers registered on the URI are told of the change so they can
        // reload.
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Writes a solid-colour picture into the folder and lists it in the media store; a higher time lists it first. */
    public static File addPicture(Context context, String folder, int color, int time) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, "p" + time + ".png");
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
        values.put(MediaStore.Images.Media.WIDTH, 60);
        values.put(MediaStore.Images.Media.HEIGHT, 40);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, time);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }
}
