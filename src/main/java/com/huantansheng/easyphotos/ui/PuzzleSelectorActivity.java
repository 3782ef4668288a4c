/*
 * Shows one album's pictures in a three-column grid and lets the user pick pictures into the
 * shared PhotoSelection, up to EasyPhotosConfig.maxSelectNum. The selection is cleared on entry.
 * Each tap toggles a picture, then updates the count label and the Done button. Done calls
 * PhotoSelection.refreshPhotoInfo and sets RESULT_OK before finishing; the back button finishes
 * without setting a result.
 */
package com.huantansheng.easyphotos.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.huantansheng.easyphotos.R;
import com.huantansheng.easyphotos.config.EasyPhotosConfig;
import com.huantansheng.easyphotos.models.album.AlbumModel;
import com.huantansheng.easyphotos.models.album.entity.AlbumItem;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.selection.PhotoSelection;
import com.huantansheng.easyphotos.ui.adapter.PhotosAdapter;
import com.huantansheng.easyphotos.ui.dialog.NoPictureDialog;

import java.util.ArrayList;

/**
 * Picks the pictures of a collage from the album at extra "realPosition", up to
 * EasyPhotosConfig.maxSelectNum. Done leaves the picks in PhotoSelection (the collage itself is
 * not part of this app).
 */
public class PuzzleSelectorActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * This is the chosen AlbumItem's own list object, and grid taps index into it.
     */
    private ArrayList<Photo> photos;
    private PhotosAdapter adapter;
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle_selector);
        countView = findViewById(R.id.puzzle_count);
        findViewById(R.id.puzzle_back).setOnClickListener(this);
        findViewById(R.id.puzzle_done).setOnClickListener(this);
        PhotoSelection.deselectAll();
        ArrayList<AlbumItem> albums = AlbumModel.query(this);
        int position = getIntent().getIntExtra("realPosition", 0);
        // An out-of-range position falls back to album 0, which AlbumModel.query always fills with
        // all pictures. For example, realPosition 5 with three albums opens album 0.
        photos = albums.get(position < albums.size() ? position : 0).photos;
        // The dialog ends the screen only when OK is tapped; the empty grid is still built beneath
        // it.
        if (photos.isEmpty()) {
            final NoPictureDialog dialog = new NoPictureDialog(this);
            dialog.show();
            dialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
        adapter = new PhotosAdapter(this, photos, new PhotosAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(int position) {
                toggle(photos.get(position));
                adapter.notifyItemChanged(position);
            }
        });
        RecyclerView grid = findViewById(R.id.puzzle_photos);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(adapter);
        showCount();
    }

    private void toggle(Photo photo) {
        // A selected picture is deselected. An unselected one is added only while the count is
        // below the cap; otherwise a toast names the cap. For example, with a cap of 9 and 9
        // already picked, a tenth tap only shows the toast.
        if (photo.selected) {
            PhotoSelection.deselect(photo);
        } else if (PhotoSelection.size() >= EasyPhotosConfig.maxSelectNum) {
            Toast.makeText(this, getString(R.string.editor_select_limit, EasyPhotosConfig.maxSelectNum), Toast.LENGTH_SHORT).show();
        } else {
            PhotoSelection.select(photo);
        }
        showCount();
    }

    private void showCount() {
        countView.setText(PhotoSelection.size() + "/" + EasyPhotosConfig.maxSelectNum);
        // Done stays disabled while nothing is picked, so RESULT_OK always comes with at least one
        // picture.
        findViewById(R.id.puzzle_done).setEnabled(!PhotoSelection.isEmpty());
    }

    @Override
    public void onClick(View v) {
        // Both buttons finish the screen; only Done sets a result.
        if (v.getId() == R.id.puzzle_done) {
            PhotoSelection.refreshPhotoInfo();
            setResult(RESULT_OK);
        }
        finish();
    }
}
