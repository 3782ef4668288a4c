package com.mediatek.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.huantansheng.easyphotos.ui.PuzzleSelectorActivity;
import com.mediatek.photo.activities.SelectpicturesActivity;
import com.zenlanix.cameraplus.Utils.StoreManager;

/**
 * The launcher: the home from which the camera, the store, the album, the editor and the collage
 * screens open. The camera's review returns here (CLEAR_TOP, SINGLE_TOP).
 */
public class CameraMenuActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_menu);
        // Every entry goes to onClick below, which tells them apart by view id.
        for (int id : new int[]{R.id.menu_camera, R.id.menu_store, R.id.menu_album, R.id.menu_edit, R.id.menu_collage}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // The cases must match the five ids registered in onCreate; any other view falls through
        // to default and does nothing.
        switch (view.getId()) {
            case R.id.menu_camera:
                startActivity(new Intent(this, CameraActivity.class));
                break;
            case R.id.menu_store:
                StoreManager.enterStore(this, null, null, false);
                break;
            case R.id.menu_album:
                // The same extras as the floating menu: type 3 opens the album, 1 the editor's picker.
                startActivity(new Intent(this, SelectpicturesActivity.class).putExtra("type", 3));
                break;
            case R.id.menu_edit:
                startActivity(new Intent(this, SelectpicturesActivity.class).putExtra("type", 1));
                break;
            case R.id.menu_collage:
                startActivity(new Intent(this, PuzzleSelectorActivity.class).putExtra("realPosition", 0));
                break;
            default:
                break;
        }
    }
}
