/*
 * Shows the given albums in a bottom-anchored dialog that spans the screen width and 80% of its
 * height. The album list is wrapped in a generic item list for AlbumAdapter. Tapping an album
 * whose index differs from currentIndex posts a SelectionEvent on the default EventBus. Any tap
 * closes the dialog.
 */
package com.huantansheng.easyphotos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.huantansheng.easyphotos.R;
import com.huantansheng.easyphotos.models.album.entity.AlbumItem;
import com.huantansheng.easyphotos.ui.adapter.AlbumAdapter;
import com.huantansheng.easyphotos.ui.edit.SelectionEvent;

import java.util.ArrayList;

public class AlbumDialog2 extends Dialog {

    RecyclerView albumList;

    /**
     * Source albums, copied into items each time the adapter is built.
     */
    private ArrayList<AlbumItem> albums;
    /**
     * The Object list that AlbumAdapter consumes.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private AlbumAdapter adapter;
    /**
     * Index of the album already showing; tapping it does not post an event.
     */
    private int currentIndex;

    public AlbumDialog2(@NonNull Context context, ArrayList<AlbumItem> albums, int currentIndex) {
        super(context, R.style.dialog);
        this.albums = albums;
        this.currentIndex = currentIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_dialog);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        DisplayMetrics d = getContext().getResources().getDisplayMetrics();
        lp.width = d.widthPixels;
        // For example, a 1920-pixel-tall display gives a 1536-pixel dialog.
        lp.height = (int) (d.heightPixels * 0.8);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.AnimBottom);
        // The view must be bound before setupAdapter runs, because setupAdapter uses albumList;
        // both steps depend on setContentView having run first.
        bindAlbumList();
        setupAdapter();
    }

    private void bindAlbumList(){
        albumList = findViewById(R.id.album_dialog_rec);
    }

    private void setupAdapter(){
        // Clearing first keeps a repeated call from duplicating the albums.
        items.clear();
        items.addAll(albums);
        adapter = new AlbumAdapter(getContext(), items, new AlbumAdapter.OnAlbumItemClickListener() {
            @Override
            public void onItemClick(int position, int index) {
                // Only a different album is announced on the event bus
                if (index != currentIndex){
                    // Subscribers receive the album index the user tapped.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new SelectionEvent(index));
                }
                // Dismisses on every tap, whether or not an event was posted.
                dismiss();
            }
        });
        albumList.setLayoutManager(new LinearLayoutManager(getContext()));
        albumList.setAdapter(adapter);
    }
}
