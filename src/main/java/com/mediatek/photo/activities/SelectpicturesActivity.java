/*
 * Lists the device's pictures one album at a time in a three-column grid and acts on a tapped
 * picture according to the intent's type extra. In browse mode the picture opens in a preview
 * whose buttons delete it, set it as wallpaper or open the editor; in the other modes it goes
 * straight to the editor and the activity closes. Albums come from AlbumModel once storage reading
 * is allowed. They are reloaded after a delete, or on resume when the edit flag is set. A
 * SelectionEvent on EventBus switches the shown album.
 */
package com.mediatek.photo.activities;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mediatek.camera.R;
import com.huantansheng.easyphotos.models.album.AlbumModel;
import com.huantansheng.easyphotos.models.album.entity.AlbumItem;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.sticker.MediaChangeObserver;
import com.huantansheng.easyphotos.ui.EditPictureActivity;
import com.huantansheng.easyphotos.ui.adapter.PhotosAdapter;
import com.huantansheng.easyphotos.ui.dialog.AlbumDialog2;
import com.huantansheng.easyphotos.ui.dialog.DeleteDialog;
import com.huantansheng.easyphotos.ui.dialog.NoPictureDialog;
import com.huantansheng.easyphotos.ui.dialog.SetWallpaperDialog;
import com.huantansheng.easyphotos.ui.edit.EditConstants;
import com.huantansheng.easyphotos.ui.edit.SelectionEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

/**
 * The album, by folder. Extra "type": 3 browses (a tapped picture opens, to delete, set as
 * wallpaper or edit); 1 picks a picture for the editor; 5 does the same and hands the editor the
 * store's sticker (apply_* extras).
 */
public class SelectpicturesActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * 3 when the extra is absent; 5 also forwards this intent's extras to the editor, and any
     * value but 3 edits directly.
     */
    private int type;
    private ArrayList<AlbumItem> albums = new ArrayList<>();
    /**
     * Index into albums of the album in the grid; it is kept across reloads while still in range.
     */
    private int albumIndex;
    private TextView albumView;
    private View preview;
    private ImageView previewImage;
    private PhotosAdapter adapter;
    /**
     * Set when a picture opens in browse mode, and read by the delete, wallpaper and edit buttons.
     */
    private Photo opened;
    /**
     * Registered in onCreate and unregistered in onDestroy, together with the EventBus
     * subscription.
     */
    private MediaChangeObserver observer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectpictures);
        type = getIntent().getIntExtra("type", 3);
        albumView = findViewById(R.id.select_album);
        preview = findViewById(R.id.select_preview);
        previewImage = findViewById(R.id.select_preview_image);
        // One click handler serves the back, album, delete, wallpaper and edit buttons, which
        // onClick tells apart by id.
        for (int id : new int[]{R.id.select_back, R.id.select_album, R.id.select_delete, R.id.select_wallpaper, R.id.select_edit}) {
            findViewById(id).setOnClickListener(this);
        }
        // Starts empty; showAlbum fills it once albums are loaded.
        adapter = new PhotosAdapter(this, new ArrayList<Photo>(), new PhotosAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(int position) {
                // position indexes the photo list that showAlbum handed to the adapter, so both
                // must come from the same albumIndex.
                Photo photo = albums.get(albumIndex).photos.get(position);
                if (type == 3) {
                    opened = photo;
                    preview.setVisibility(View.VISIBLE);
                    // Glide loads the file at photo.path into the preview image asynchronously.
                    Glide.with(SelectpicturesActivity.this).load(photo.path).into(previewImage);
                } else {
                    edit(photo);
                }
            }
        });
        RecyclerView grid = findViewById(R.id.select_photos);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(adapter);
        // A picture saved or deleted elsewhere (the editor) marks the album for reloading.
        observer = new MediaChangeObserver(new Handler());
        // true also reports changes to URIs below the images collection, such as single pictures.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        EventBus.getDefault().register(this);
        // With reading allowed the albums load at once; otherwise the answer arrives in
        // onRequestPermissionsResult, which loads or closes.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadAlbums();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refusal, or an empty result from an interrupted request, ends the activity, since
        // nothing can be listed.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadAlbums();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (EditConstants.isEdited) {
            // The flag is cleared before reloading, so one change causes one reload.
            EditConstants.isEdited = false;
            loadAlbums();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(observer);
        EventBus.getDefault().unregister(this);
    }

    private void loadAlbums() {
        // Replaces the whole list; the grid keeps showing the old photos until showAlbum runs.
        albums = AlbumModel.query(this);
        // Only the first album is checked: when it has no photos, a dialog is shown whose OK
        // closes the activity, and the grid is left as it was.
        if (albums.get(0).photos.isEmpty()) {
            final NoPictureDialog dialog = new NoPictureDialog(this);
            dialog.show();
            dialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            return;
        }
        // After a reload with fewer albums, for example index 4 with 3 albums, the grid falls back
        // to the first album.
        if (albumIndex >= albums.size()) {
            albumIndex = 0;
        }
        showAlbum();
    }

    private void showAlbum() {
        albumView.setText(albums.get(albumIndex).name);
        adapter.setPhotos(albums.get(albumIndex).photos);
    }

    /**
     * EventBus calls this on the posting thread by default, and it touches views, so the event has
     * to be posted on the main thread.
     */
    @Subscribe
    public void onAlbumSelected(SelectionEvent event) {
        // event.index is used as given and must be a valid index into albums.
        albumIndex = event.index;
        showAlbum();
    }

    private void edit(Photo photo) {
        Intent intent = new Intent(this, EditPictureActivity.class);
        if (type == 5) {
            // Copies every extra of this intent before the path is put, so EXTRA_PATH wins if both
            // use that key.
            intent.putExtras(getIntent());
        }
        intent.putExtra(EditPictureActivity.EXTRA_PATH, photo.path);
        startActivity(intent);
        // In browse mode the album stays below the editor to return to; the picking modes close
        // once they hand over the picture.
        if (type != 3) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.select_back) {
            // Goes through onBackPressed so the back button first closes an open preview.
            onBackPressed();
        } else if (id == R.id.select_album) {
            // The dialog gets the current list and index to show the selection.
            new AlbumDialog2(this, albums, albumIndex).show();
        } else if (id == R.id.select_delete) {
            final DeleteDialog dialog = new DeleteDialog(this);
            dialog.show();
            dialog.setDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Deletes the previewed picture, then hides the preview and reloads so the
                    // grid no longer lists it.
                    AlbumModel.delete(SelectpicturesActivity.this, opened);
                    preview.setVisibility(View.GONE);
                    loadAlbums();
                }
            });
            dialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else if (id == R.id.select_wallpaper) {
            final SetWallpaperDialog dialog = new SetWallpaperDialog(this);
            dialog.show();
            // Home and lock screen apart only from Android 7.
            dialog.setExtraVisible(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
            // Each button gets its own listener with its target flags; the combined flags set both
            // screens from one decode.
            dialog.setWallpaperClickListener(wallpaper(dialog, WallpaperManager.FLAG_SYSTEM));
            dialog.setLockScreenClickListener(wallpaper(dialog, WallpaperManager.FLAG_LOCK));
            dialog.setWlClickListener(wallpaper(dialog, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK));
        } else if (id == R.id.select_edit) {
            edit(opened);
        }
    }

    /**
     * Builds a listener that closes the dialog and sets the previewed picture as wallpaper; which
     * holds WallpaperManager flags that are used only from Android 7.
     */
    private View.OnClickListener wallpaper(final SetWallpaperDialog dialog, final int which) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    WallpaperManager manager = WallpaperManager.getInstance(SelectpicturesActivity.this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The null crop hint uses the whole picture, true allows backup, and which
                        // picks home, lock or both.
                        manager.setBitmap(BitmapFactory.decodeFile(opened.path), null, true, which);
                    } else {
                        // Before Android 7 there is no choice of screen, so which is ignored.
                        manager.setBitmap(BitmapFactory.decodeFile(opened.path));
                    }
                } catch (Exception e) {
                    // Any failure is only printed to the log; the dialog is already dismissed, so
                    // nothing is shown to the user.
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open preview and only then leaves the activity.
        if (preview.getVisibility() == View.VISIBLE) {
            preview.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
