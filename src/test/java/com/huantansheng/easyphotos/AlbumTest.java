/*
 * Drives the picture album and the collage picker as Robolectric activities over a fake media
 * store, tapping rows and dialog buttons and checking what the screens, the files and the shared
 * selection end up holding. Before each test, storage permissions are granted, storage is mounted
 * and FakeMediaStore is registered under the "media" authority. Each test then adds its pictures
 * with FakeMediaStore.addPicture before building the activity, because the album reads its list
 * during setup. clickRow lays a list out at a fixed size so its rows exist, and count reads a
 * list's adapter size. The collage test changes a static limit and restores it in finally.
 */
package com.huantansheng.easyphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huantansheng.easyphotos.config.EasyPhotosConfig;
import com.huantansheng.easyphotos.selection.PhotoSelection;
import com.huantansheng.easyphotos.ui.EditPictureActivity;
import com.huantansheng.easyphotos.ui.PuzzleSelectorActivity;
import com.huantansheng.easyphotos.ui.dialog.AlbumDialog2;
import com.huantansheng.easyphotos.ui.dialog.DeleteDialog;
import com.huantansheng.easyphotos.ui.dialog.NoPictureDialog;
import com.huantansheng.easyphotos.ui.dialog.SetWallpaperDialog;
import com.mediatek.photo.activities.SelectpicturesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The album (SelectpicturesActivity) and the collage picker as the floating menu starts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {
    /**
     * Set again before every test and used as the context for pictures, intents and the wallpaper
     * manager.
     */
    private Application app;

    /**
     * Runs before every test, so each one starts with permissions granted, storage mounted and a
     * newly registered FakeMediaStore that the album queries as soon as it is set up.
     */
    @Before
    public void mediaStore() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    private SelectpicturesActivity album(Intent intent) {
        // setup() runs create, start and resume and makes the activity visible, so whatever the
        // album does on opening has already happened when this returns. That includes filling its
        // grid or showing its no-picture dialog.
        return Robolectric.buildActivity(SelectpicturesActivity.class, intent).setup().get();
    }

    private Intent albumIntent(int type) {
        return new Intent(app, SelectpicturesActivity.class).putExtra("type", type);
    }

    private static void clickRow(RecyclerView list, int position) {
        // A RecyclerView has no view holders until it is measured and laid out. Without this
        // 1080x1600 pass, findViewHolderForAdapterPosition returns null and performClick throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static int count(Activity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    @Test
    public void browsingByFolder_showsTheFolderPickedInTheAlbumList() throws Exception {
        // Times 3, 1 and 2 give the order by time in which the pictures are listed: the red Camera
        // picture first, then Shots, then the green Camera picture.
        FakeMediaStore.addPicture(app, "Camera", 0xFFFF0000, 3);
        FakeMediaStore.addPicture(app, "Camera", 0xFF00FF00, 1);
        FakeMediaStore.addPicture(app, "Shots", 0xFF0000FF, 2);
        SelectpicturesActivity album = album(albumIntent(3));
        assertEquals(3, count(album, R.id.select_photos));

        album.findViewById(R.id.select_album).performClick();
        Dialog folders = ShadowDialog.getLatestDialog();
        assertTrue(folders instanceof AlbumDialog2);
        // As the asserts below show, row 2 of the folder dialog is the Shots folder. Picking it
        // closes the dialog, puts the name on the folder button and narrows the grid to Shots'
        // single picture.
        clickRow(folders.findViewById(R.id.album_dialog_rec), 2);
        assertFalse(folders.isShowing());
        assertEquals("Shots", ((TextView) album.findViewById(R.id.select_album)).getText().toString());
        assertEquals(1, count(album, R.id.select_photos));
    }

    @Test
    public void openedPicture_isDeletedAfterConfirming() throws Exception {
        // Time 2 is the higher of the two times, so this picture is row 0, the one opened below.
        File first = FakeMediaStore.addPicture(app, "Camera", 0xFFFF0000, 2);
        FakeMediaStore.addPicture(app, "Camera", 0xFF00FF00, 1);
        SelectpicturesActivity album = album(albumIntent(3));
        clickRow(album.findViewById(R.id.select_photos), 0);
        assertEquals(View.VISIBLE, album.findViewById(R.id.select_preview).getVisibility());

        album.findViewById(R.id.select_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof DeleteDialog);
        confirm.findViewById(R.id.dialog_delete).performClick();
        // The confirmed delete removes the file from disk as well as the row from the grid, and it
        // closes the preview.
        assertFalse(first.exists());
        assertEquals(1, count(album, R.id.select_photos));
        assertEquals(View.GONE, album.findViewById(R.id.select_preview).getVisibility());
    }

    @Test
    public void openedPicture_becomesTheWallpaper() throws Exception {
        // The only picture is solid red, so any pixel of the wallpaper that is set must be
        // 0xFFFF0000.
        FakeMediaStore.addPicture(app, "Camera", 0xFFFF0000, 1);
        SelectpicturesActivity album = album(albumIntent(3));
        clickRow(album.findViewById(R.id.select_photos), 0);
        album.findViewById(R.id.select_wallpaper).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice instanceof SetWallpaperDialog);
        // Robolectric's WallpaperManager shadow keeps the bitmap set for each flag. Reading
        // FLAG_LOCK shows that this button set the lock-screen wallpaper.
        choice.findViewById(R.id.dialog_wl).performClick();
        android.app.WallpaperManager manager = android.app.WallpaperManager.getInstance(app);
        assertEquals(0xFFFF0000, shadowOf(manager).getBitmap(android.app.WallpaperManager.FLAG_LOCK).getPixel(0, 0));
    }

    @Test
    public void emptyAlbum_saysSoAndCloses() {
        // No pictures are added, so the album opens straight into NoPictureDialog, and its OK
        // button finishes the album.
        SelectpicturesActivity album = album(albumIntent(3));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof NoPictureDialog);
        notice.findViewById(R.id.dialog_ok).performClick();
        assertTrue(album.isFinishing());
    }

    @Test
    public void pictureForTheStoresSticker_opensInTheEditorWithTheSticker() throws Exception {
        File picture = FakeMediaStore.addPicture(app, "Camera", 0xFFFF0000, 1);
        // Type 5 with apply_id and apply_mode makes a picture tap hand the picture, together with
        // the sticker id, to the editor instead of opening the preview.
        SelectpicturesActivity album = album(albumIntent(5).putExtra("apply_id", "gp_05_star_01").putExtra("apply_mode", "Sticker"));
        clickRow(album.findViewById(R.id.select_photos), 0);
        Intent edit = shadowOf(album).getNextStartedActivity();
        assertEquals(EditPictureActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("gp_05_star_01", edit.getStringExtra("apply_id"));
        assertTrue(album.isFinishing());

        // The editor is built from the very intent the album started. This proves the intent alone
        // is enough to show the picture: pixel (30, 20) is the centre of the 60x40 red picture.
        EditPictureActivity editor = Robolectric.buildActivity(EditPictureActivity.class, edit).setup().get();
        ImageView image = editor.findViewById(R.id.edit_image);
        assertEquals(0xFFFF0000, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(30, 20));
        assertEquals(picture.getPath(), edit.getStringExtra(EditPictureActivity.EXTRA_PATH));
    }

    @Test
    public void collage_picksUpToTheLimitAndKeepsThePicks() throws Exception {
        // Times 3, 2 and 1 make row 0 p3.png, row 1 p2.png and row 2 p1.png.
        FakeMediaStore.addPicture(app, "Camera", 0xFFFF0000, 3);
        FakeMediaStore.addPicture(app, "Camera", 0xFF00FF00, 2);
        FakeMediaStore.addPicture(app, "Camera", 0xFF0000FF, 1);
        int limit = EasyPhotosConfig.maxSelectNum;
        // maxSelectNum is static, so it is saved and put back in finally. Otherwise every later
        // test would run with a limit of 2.
        EasyPhotosConfig.maxSelectNum = 2;
        try {
            PuzzleSelectorActivity picker = Robolectric.buildActivity(PuzzleSelectorActivity.class,
                    new Intent(app, PuzzleSelectorActivity.class).putExtra("realPosition", 0)).setup().get();
            RecyclerView grid = picker.findViewById(R.id.puzzle_photos);
            // Taps go to rows 2, 0 and 1 in that order. The third tap is over the limit of 2, so
            // the counter stays at 2/2 and the picks stay p1.png then p3.png, in tap order.
            clickRow(grid, 2);
            clickRow(grid, 0);
            clickRow(grid, 1);
            assertEquals("2/2", ((TextView) picker.findViewById(R.id.puzzle_count)).getText().toString());
            picker.findViewById(R.id.puzzle_done).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            // The picks are read from the static PhotoSelection, not from the result intent, so
            // they outlive the picker.
            assertEquals(2, PhotoSelection.size());
            assertTrue(PhotoSelection.getPathAt(0).endsWith("p1.png"));
            assertTrue(PhotoSelection.getPathAt(1).endsWith("p3.png"));
        } finally {
            EasyPhotosConfig.maxSelectNum = limit;
        }
    }
}
