/*
 * Opens the picture editor on a 300x300 grey bitmap passed through the static
 * EditConstants.previewBitmap, as the camera's review screen does. It checks built-in stickers, a
 * filter, a date text, a sticker fetched through the store, and saving. Each test first waits,
 * with StoreTestBase's waitFor, until the sticker groups have loaded in the background. It then
 * taps rows in the groups and items lists and reads pixels of the bitmap shown in edit_image. A
 * corner pixel staying grey shows that a sticker was drawn in the middle and not tinted over the
 * whole picture.
 */
package com.huantansheng.easyphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.huantansheng.easyphotos.ui.EditPictureActivity;
import com.huantansheng.easyphotos.ui.adapter.StickerAdapter;
import com.huantansheng.easyphotos.ui.dialog.ExitDialog;
import com.huantansheng.easyphotos.ui.edit.EditConstants;
import com.zenlanix.cameraplus.Utils.StoreTestBase;
import com.zenlanix.cameraplus.bean.CuteFaceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.List;

/** The editor as the camera's review screen opens it (ConfirmManager: EditConstants.previewBitmap). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest extends StoreTestBase {
    /**
     * Opaque mid grey fills the whole starting picture, so any other value at a pixel means the
     * editor drew there.
     */
    private static final int GREY = 0xFF808080;
    private ActivityController<EditPictureActivity> controller;
    private EditPictureActivity editor;

    @Before
    public void openEditor() throws Exception {
        Bitmap review = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        review.eraseColor(GREY);
        // The activity is built without an intent, so this static field is how the picture reaches
        // it. It must therefore be set before buildActivity.
        EditConstants.previewBitmap = review;
        controller = Robolectric.buildActivity(EditPictureActivity.class).setup();
        editor = controller.get();
        // Groups load off the main thread. Tapping a group before the adapter has any rows would
        // find no view holder.
        waitFor(() -> list(R.id.edit_groups).getAdapter().getItemCount() > 0, 10000);
    }

    private RecyclerView list(int id) {
        return editor.findViewById(id);
    }

    private void clickRow(int listId, int position) {
        RecyclerView list = list(listId);
        // A 1080x400 layout pass creates the holders, so the holder for the position exists before
        // it is clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private Bitmap picture() {
        // The bitmap is read from the ImageView on every call instead of being kept, so each read
        // sees the drawable set last.
        return ((BitmapDrawable) ((android.widget.ImageView) editor.findViewById(R.id.edit_image)).getDrawable()).getBitmap();
    }

    @Test
    public void builtInSticker_isDrawnOnThePicture_andLeavingAsksFirst() {
        clickRow(R.id.edit_groups, 0);
        clickRow(R.id.edit_items, 0);
        // The first item of the first group paints 0xFF43A047 at the centre (150, 150) while the
        // corner (5, 5) keeps the grey.
        assertEquals(0xFF43A047, picture().getPixel(150, 150));
        assertEquals(GREY, picture().getPixel(5, 5));

        // Leaving after a change goes through ExitDialog first. Only its exit button finishes the
        // editor.
        editor.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog);
        exit.findViewById(R.id.dialog_exit).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void sunlightFilter_tintsThePictureWithItsColour() throws Exception {
        editor.findViewById(R.id.edit_filter).performClick();
        // Switching to filters reloads the groups list in the background, hence a second wait
        // before tapping the first filter.
        waitFor(() -> list(R.id.edit_groups).getAdapter().getItemCount() > 0, 10000);
        clickRow(R.id.edit_items, 0);
        int pixel = picture().getPixel(5, 5);
        // Grey has equal red and blue, so red above blue by more than 0x20 shows a warm tint. The
        // pixel in hex is the failure message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > Color.blue(pixel) + 0x20);
    }

    @Test
    public void dateTextSticker_isWrittenOnThePicture() {
        editor.findViewById(R.id.edit_text).performClick();
        // Row 1 of the text list draws the date, as the white pixels near the bottom show.
        clickRow(R.id.edit_texts, 1);
        int white = 0;
        // The scanned band is x 0 to 299 and y 230 to 259, which is 9000 pixels. More than 20
        // pure-white pixels there means the text was drawn.
        for (int x = 0; x < 300; x++) {
            for (int y = 230; y < 260; y++) {
                if (picture().getPixel(x, y) == Color.WHITE) white++;
            }
        }
        assertTrue(white > 20);
    }

    @Test
    public void stickerNotYetDownloaded_goesThroughTheStoreAndComesBackApplied() throws Exception {
        int item = -1;
        // Groups are tapped one by one until a group's StickerAdapter holds the sticker whose id
        // is gp_05_star_01. The item is then that sticker's position in that group.
        for (int g = 0; item < 0 && g < list(R.id.edit_groups).getAdapter().getItemCount(); g++) {
            clickRow(R.id.edit_groups, g);
            List<CuteFaceInfo> items = ((StickerAdapter) list(R.id.edit_items).getAdapter()).getStickers();
            for (int i = 0; i < items.size(); i++) if ("gp_05_star_01".equals(items.get(i).getId())) item = i;
        }
        clickRow(R.id.edit_items, item);
        // Tapping the sticker opens the store's dialog. Its apply button becomes visible only
        // after a wait, hence the long timeout before it is clicked.
        waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000);
        View apply = ShadowDialog.getLatestDialog().findViewById(com.zenlanix.cameraplus.R.id.tv_apply);
        waitFor(() -> apply.getVisibility() == View.VISIBLE, 20000);
        apply.performClick();
        // Apply starts the editor again with type 5. controller.newIntent delivers that intent to
        // the running editor, which then draws the sticker in the centre only.
        Intent back = shadowOf(editor).getNextStartedActivity();
        assertEquals(EditPictureActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(5, back.getIntExtra("type", 0));

        controller.newIntent(back);
        waitFor(() -> picture().getPixel(150, 150) != GREY, 10000);
        assertEquals(GREY, picture().getPixel(5, 5));
    }

    @Test
    public void save_writesThePictureAndHasTheMediaStoreScanIt() throws Exception {
        clickRow(R.id.edit_groups, 0);
        clickRow(R.id.edit_items, 1);
        // Saving writes the picture under DCIM/Camera and asks the media scanner to scan it.
        // Robolectric records the scanned paths, and the first recorded one is taken as the saved
        // file.
        editor.findViewById(R.id.edit_save).performClick();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        waitFor(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty(), 5000);
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertEquals(dir, saved.getParentFile());
        assertNotEquals(0, saved.length());

        // Unlike the unsaved case in the sticker test, back after saving finishes the editor
        // without ExitDialog.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }
}
