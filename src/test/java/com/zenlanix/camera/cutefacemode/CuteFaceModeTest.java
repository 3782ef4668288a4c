/*
 * Robolectric tests that start the camera activity and drive the cute-face mode through its views,
 * gestures and intents. Each test seeds downloaded effects with download, starts the activity with
 * start, and acts through click, tapSticker, tapFilterRow or direct calls on the mode. glPaths
 * then drains the GL mailbox to check what reached the GL side. The shutter is observed through
 * the activity's takingPicture flag, which can flip only after openCamera has given the activity a
 * texture and so a camera. Dialogs and started activities are read from Robolectric shadows.
 */
package com.zenlanix.camera.cutefacemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.SeekBar;

import com.ft.CameraHolder;
import com.ft.PMStatics;
import com.mediatek.camera.CameraActivity;
import com.mediatek.camera.R;
import com.mediatek.camera.StickerManageActivity;
import com.mediatek.camera.common.utils.Preferences;
import com.sc.util.utMail;
import com.zenlanix.cameraplus.AppContext;
import com.zenlanix.cameraplus.CuteDownloadPopup;
import com.zenlanix.cameraplus.MainActivity;
import com.zenlanix.cameraplus.Utils.ConstUtils;
import com.zenlanix.cameraplus.Utils.CutieManager;
import com.zenlanix.cameraplus.Utils.StoreTestBase;
import com.zenlanix.cameraplus.bean.CuteFaceInfo;
import com.zenlanix.cameraplus.bean.CuteGroupInfoForShow;
import com.zenlanix.cameraplus.database.EffectInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The cute-face mode as the camera creates it: the built-in group, the content-server stand-in's
 * dynamic list and effects downloaded earlier (database rows with their packs on storage).
 */
@RunWith(RobolectricTestRunner.class)
public class CuteFaceModeTest extends StoreTestBase {
    ActivityController<CameraActivity> controller;
    CameraActivity camera;
    CuteFaceMode mode;
    CuteFaceModeUI ui;

    /** An effect downloaded earlier: the stand-in's pack copied to storage and its row saved. */
    String download(String sku, String tableMode, String subPage, String name, long time) throws Exception {
        // The pack is written under the app's saved path, named by its sku with ".pk".
        File file = new File(ConstUtils.SAVED_PATH, sku + ".pk");
        file.getParentFile().mkdirs();
        // Files.copy throws if the target exists, so a sku can be downloaded only once while its
        // file remains.
        Files.copy(new File(DATA, "files/" + sku + ".pk").toPath(), file.toPath());
        // The row records table mode, sub page, thumbnail path, pack path, sku, name and time; the
        // returned pack path is what the GL side later receives.
        AppContext.getEffectInfoDao().insert(new EffectInfo(null, null, tableMode, subPage,
                new File(DATA, "files/th_" + sku + ".png").getPath(), file.getPath(), sku, name, false, null, time, false));
        return file.getPath();
    }

    void start(Intent intent) throws Exception {
        // The download popup is one for the app: forget a dialog an earlier test left open.
        ReflectionHelpers.setField(CuteDownloadPopup.getInstance(), "dialog", null);
        // setup runs the activity through create, start and resume, so onCreate's wiring and the
        // resumed flag are in place.
        controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        camera = controller.get();
        // The mode and its UI are private, so they are read by reflection.
        mode = ReflectionHelpers.getField(camera, "mode");
        ui = mode.getUI();
        // The group lists load asynchronously; this waits up to 10000 ms for them.
        waitFor(() -> ui.getAllGroupInfos() != null, 10000);
    }

    /** The sticker and filter paths the mode handed to the GL side since the last call. */
    List<String> glPaths() {
        CameraHolder holder = ReflectionHelpers.getField(camera, "cameraHolder");
        List<String> paths = new ArrayList<>();
        // Pops every queued "crender" message, so each call sees only what was sent since the
        // previous call, and keeps the first bag item of those whose iwhat is 10; a null entry
        // means an effect was cleared.
        for (utMail.dcMsg m; (m = holder.es2context.mailbox.Pop("crender")) != null; )
            if (m.iwhat == 10) paths.add((String) m.bag[0]);
        return paths;
    }

    View click(int id) {
        View v = camera.findViewById(id);
        v.performClick();
        // Idling the main looper runs any work the click posted.
        shadowOf(camera.getMainLooper()).idle();
        return v;
    }

    CuteFaceTabAdapter tabs() {
        return (CuteFaceTabAdapter) ((ViewPager) camera.findViewById(R.id.cute_list_viewpager)).getAdapter();
    }

    int tab(String subPage) {
        List groups = tabs().getCuteGroups();
        for (int i = 0; i < groups.size(); i++)
            if (subPage.equals(((CuteGroupInfoForShow) groups.get(i)).getSubPage())) return i;
        // Returns -1 when no group has that sub page.
        return -1;
    }

    /** Taps the sticker at index on a tab's page. */
    void tapSticker(int page, int index) {
        ((ViewPager) camera.findViewById(R.id.cute_list_viewpager)).setCurrentItem(page);
        // Idling lets the pager build and lay out the page before its grid is looked up.
        shadowOf(camera.getMainLooper()).idle();
        SparseArray<RecyclerView> pages = ReflectionHelpers.getField(tabs(), "mPages");
        // The holder must already be laid out; otherwise findViewHolderForAdapterPosition returns
        // null.
        pages.get(page).findViewHolderForAdapterPosition(index).itemView.performClick();
        shadowOf(camera.getMainLooper()).idle();
    }

    /** Taps a row of the filter strip (group rows and, once expanded, their filters). */
    void tapFilterRow(int position) {
        RecyclerView filters = camera.findViewById(R.id.filter_list_viewpager);
        filters.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(camera.getMainLooper()).idle();
    }

    /** Whether the download dialog showed; it is closed again, with what it opened (the popup is one for the app). */
    boolean downloadDialogShown() throws Exception {
        // Waits up to 5000 ms for a dialog, then reads whether the latest one is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000);
        boolean shown = ShadowDialog.getLatestDialog().isShowing();
        // Every shown dialog is dismissed so none carries into later checks.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();
        return shown;
    }

    boolean shutterFired() {
        // True from takePicture until the review is dismissed or the camera closes.
        return ReflectionHelpers.getField(camera, "takingPicture");
    }

    /** The GL side hands over its texture, so the camera (Robolectric's) opens as on a device. */
    void openCamera() {
        // A texture with name 0 is enough: the activity stores it and opens the camera.
        camera.onSurfaceTextureCreate(new SurfaceTexture(0));
        shadowOf(camera.getMainLooper()).idle();
    }

    @Test
    public void panelsOpenWithStickersFromAssetsDatabaseAndServer_andFiltersFromDatabaseAndServer() throws Exception {
        download("gp_01_love_02", "Cutie", "Love", "Bunny", 2);
        download("gp_02_warm_01", "Filter", "Warm", "Warm 1", 3);
        start(new Intent());

        // The sticker icon stays visible after the click, the sticker panel opens, and its loading
        // view is gone.
        assertEquals(View.VISIBLE, click(R.id.cuteIcon).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.cute_container).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.cute_loading).getVisibility());
        CuteGroupInfoForShow builtin = (CuteGroupInfoForShow) tabs().getCuteGroups().get(tab("Cool"));
        // Built-in stickers are listed by their pack path, three of them in the Cool group.
        assertEquals("builtin/cute_cool/1/pack.dat", builtin.getCuteFaceList().get(0).getPath());
        assertEquals(3, builtin.getCuteFaceList().size());
        CuteGroupInfoForShow downloaded = (CuteGroupInfoForShow) tabs().getCuteGroups().get(tab("Love"));
        assertEquals("Bunny", downloaded.getCuteFaceList().get(0).getName());
        CuteGroupInfoForShow server = (CuteGroupInfoForShow) tabs().getCuteGroups().get(tab("Lovely"));
        assertEquals("gp_01_love_01", server.getCuteFaceList().get(0).getId());
        // A server sticker has an id but no path, which is what marks it remote in the tab
        // adapter.
        assertNull(server.getCuteFaceList().get(0).getPath());
        CuteGroupInfoForShow my = (CuteGroupInfoForShow) tabs().getCuteGroups().get(tabs().getCount() - 1);
        assertEquals("MY", my.getPageName());
        // The last tab is the MY page, with six entries here.
        assertEquals(6, my.getCuteFaceList().size());

        click(R.id.filterIcon);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.filter_container).getVisibility());
        // The two panels are exclusive: opening filters hides the stickers.
        assertEquals(View.GONE, camera.findViewById(R.id.cute_container).getVisibility());
        RecyclerView filters = camera.findViewById(R.id.filter_list_viewpager);
        // The filter strip starts with two group rows; tapping row 0 expands its group and adds
        // two rows, giving four.
        assertEquals(2, filters.getAdapter().getItemCount());
        tapFilterRow(0);
        assertEquals(4, filters.getAdapter().getItemCount());
    }

    @Test
    public void choosingAStickerAppliesIt_aRemoteOneAsksToDownload_theChosenOneAgainTakesAPhoto() throws Exception {
        start(new Intent());
        click(R.id.cuteIcon);
        tapSticker(tab("Lovely"), 0);
        // The Lovely sticker has no path, so the tap asks to download and nothing reaches the GL
        // side.
        assertTrue(downloadDialogShown());
        assertTrue(glPaths().isEmpty());

        tapSticker(tab("Cool"), 1);
        // Index 1 of Cool is its second pack, so the path ends in 2/pack.dat.
        assertEquals("[builtin/cute_cool/2/pack.dat]", glPaths().toString());
        assertTrue(ui.getSelectedCutie().isSelected());
        // Without a camera, takePicture would return early, so one is opened before the repeated
        // tap.
        openCamera();
        // The same sticker, now selected and the UI's current one, triggers the shutter instead of
        // being applied again.
        tapSticker(tab("Cool"), 1);
        assertTrue(shutterFired());
        click(R.id.cute_clear);
        // Clearing sends a null path.
        assertEquals("[null]", glPaths().toString());
    }

    @Test
    public void choosingAFilterAppliesIt_aRemoteOneAsksToDownload() throws Exception {
        String warm1 = download("gp_02_warm_01", "Filter", "Warm", "Warm 1", 3);
        start(new Intent());
        click(R.id.filterIcon);
        // Row 0 is the Warm group; expanding it puts Warm 1 at row 1 and a remote filter at row 2.
        tapFilterRow(0);

        tapFilterRow(1);
        assertEquals("[" + warm1 + "]", glPaths().toString());
        tapFilterRow(2);
        assertTrue(downloadDialogShown());
        assertTrue(glPaths().isEmpty());
    }

    @Test
    public void beautyButtonsAndSliderReachTheGlSide_holdToCompare_levelsPersist() throws Exception {
        start(new Intent());
        // The live level array the GL side reads; the test checks it after each change.
        float[] levels = PMStatics.GetF("fThinface");
        click(R.id.beautyIcon);
        click(R.id.smoothBtn);
        SeekBar slider = camera.findViewById(R.id.beautySeekBar);
        slider.setProgress(7);
        click(R.id.thinBtn);
        slider.setProgress(1);
        // Slider progress is in tenths: 7 on smooth gives 0.7 at index 4, and 1 on thin gives 0.1
        // at index 2.
        assertEquals(0.7f, levels[4], 1e-6);
        assertEquals(0.1f, levels[2], 1e-6);

        View compare = camera.findViewById(R.id.txt_beauty_restore);
        long t = SystemClock.uptimeMillis();
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // While the compare view is held down, entries 2 through 5 sum to 0.
        assertEquals(0f, levels[2] + levels[3] + levels[4] + levels[5], 1e-6);
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        // Releasing the compare view restores both levels.
        assertEquals(0.7f, levels[4], 1e-6);
        assertEquals(0.1f, levels[2], 1e-6);

        // After the activity is destroyed, the levels are stored as the raw slider values, 7 and
        // 1.
        controller.pause().stop().destroy();
        assertEquals(7, Preferences.getInstance().getInt("pref_beauty_smooth_skin", 0));
        assertEquals(1, Preferences.getInstance().getInt("pref_beauty_thin_face", 0));
        start(new Intent());
        click(R.id.beautyIcon);
        click(R.id.smoothBtn);
        // A new activity loads the stored smooth level back into the slider.
        assertEquals(7, ((SeekBar) camera.findViewById(R.id.beautySeekBar)).getProgress());
    }

    @Test
    public void swipesGoThroughTheLocalFiltersInNameOrderAndBackToNone_notWhileStickersShow() throws Exception {
        // Warm 2 is downloaded first and with the later time, yet the swipes reach Warm 1 first,
        // so the order is by name.
        String warm2 = download("gp_02_warm_02", "Filter", "Warm", "Warm 2", 5);
        String warm1 = download("gp_02_warm_01", "Filter", "Warm", "Warm 1", 3);
        start(new Intent());
        MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0);

        String expected = warm1 + ", " + warm2;
        for (int i = 1; i <= 5; i++) expected += ", builtin/filter_sunlight/" + i + "/pack.dat";
        // Eight left flings walk through Warm 1, Warm 2, the five sunlight filters and then none
        // (null); one right fling steps back to sunlight 5.
        for (int i = 0; i < 8; i++) assertTrue(mode.onFling(e, e, -2000, 100));
        assertTrue(mode.onFling(e, e, 2000, 100));
        assertEquals("[" + expected + ", null, builtin/filter_sunlight/5/pack.dat]", glPaths().toString());

        click(R.id.cuteIcon);
        // With the sticker panel open, the fling is refused and no filter is sent.
        assertFalse(mode.onFling(e, e, -2000, 100));
        assertTrue(glPaths().isEmpty());
    }

    @Test
    public void moreOpensTheStoreOnTheTab_manageOpensTheStickerManager() throws Exception {
        start(new Intent());
        click(R.id.cuteIcon);
        ((ViewPager) camera.findViewById(R.id.cute_list_viewpager)).setCurrentItem(tab("Cool"));
        // More opens the store on the tab being shown, passing its sub page.
        click(R.id.cute_more_icon);
        Intent store = shadowOf(camera).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("Cool", store.getStringExtra("sub_page"));

        click(R.id.cute_manage);
        // Manage is started for a result, which the camera later uses to list again.
        assertEquals(StickerManageActivity.class.getName(),
                shadowOf(camera).getNextStartedActivityForResult().intent.getComponent().getClassName());

        click(R.id.filterIcon);
        click(R.id.filter_more);
        // From the filter panel, the store opens with the Filter type.
        assertEquals("Filter", shadowOf(camera).getNextStartedActivity().getStringExtra("cute_type"));
    }

    @Test
    public void withTouchCaptureATapTakesAPhoto_aTapBesideAnOpenPanelOnlyClosesIt() throws Exception {
        Preferences.getInstance().putBoolean("key_touch_capture", true);
        start(new Intent());
        openCamera();
        click(R.id.beautyIcon);
        // The first tap is consumed but only closes the open beauty panel, bringing back the
        // larger shutter.
        assertTrue(mode.onSingleTapUp(10, 10));
        assertEquals(View.GONE, camera.findViewById(R.id.beautyContainer).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.bigger_shutter).getVisibility());
        shadowOf(camera.getMainLooper()).idle();
        // Even after the posted work runs, no photo was taken.
        assertFalse(shutterFired());

        assertTrue(mode.onSingleTapUp(10, 10));
        shadowOf(camera.getMainLooper()).idle();
        // With no panel open, the next tap triggers the shutter.
        assertTrue(shutterFired());
    }

    @Test
    public void theStoresGroupApplyChoosesTheNamedFilterOnceListed_itsApplyWhileRunningChoosesTheSticker() throws Exception {
        String bunny = download("gp_01_love_02", "Cutie", "Love", "Bunny", 2);
        download("gp_02_warm_01", "Filter", "Warm", "Warm 1", 3);
        String warm2 = download("gp_02_warm_02", "Filter", "Warm", "Warm 2", 4);
        // A plain activity plays the store: CutieManager starts the camera from it, and that
        // started intent is then given to the camera.
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        CutieManager.getInstance(store).applyGroup("Filter", store, "Warm", "gp_02_warm_02");
        start(shadowOf(store).getNextStartedActivity());
        // The named filter, Warm 2, is applied once the lists load.
        assertEquals("[" + warm2 + "]", glPaths().toString());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.filter_container).getVisibility());
        CuteGroupInfoForShow warm = null;
        for (CuteGroupInfoForShow group : ui.getAllGroupInfos()) if ("Warm".equals(group.getSubPage())) warm = group;
        assertFalse(warm.getCuteFaceList().get(0).isSelected());
        // In the Warm group only the named filter is marked selected.
        assertTrue(warm.getCuteFaceList().get(1).isSelected());

        CutieManager.getInstance(store).applyDownloaded("gp_01_love_02", store, "Cutie", "Love");
        // While the camera is running, the store's next intent arrives through onNewIntent.
        controller.newIntent(shadowOf(store).getNextStartedActivity());
        shadowOf(camera.getMainLooper()).idle();
        assertEquals("[" + bunny + "]", glPaths().toString());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.cute_container).getVisibility());
        // The sticker panel opens on the Love tab with Bunny selected.
        assertEquals(tab("Love"), ((ViewPager) camera.findViewById(R.id.cute_list_viewpager)).getCurrentItem());
        assertTrue(ui.getSelectedCutie().isSelected());
        assertEquals("Bunny", ui.getSelectedCutie().getName());
    }

    @Test
    public void theStickerManagerDeletesTheChosenStickersAfterConfirming_andTheCameraListsAgain() throws Exception {
        String bunny = download("gp_01_love_02", "Cutie", "Love", "Bunny", 2);
        download("gp_01_love_01", "Cutie", "Love", "Heart ears", 3);
        start(new Intent());
        click(R.id.cute_manage);
        Intent manage = shadowOf(camera).getNextStartedActivityForResult().intent;
        StickerManageActivity manager = Robolectric.buildActivity(StickerManageActivity.class, manage).setup().get();
        RecyclerView grid = manager.findViewById(R.id.cuteRecycler);
        // The manager lists both downloaded stickers asynchronously.
        waitFor(() -> grid.getAdapter().getItemCount() == 2, 5000);
        TextView delete = manager.findViewById(R.id.btnDelete);
        View selectAll = manager.findViewById(R.id.selectAll);
        // Delete stays disabled until something is chosen.
        assertFalse(delete.isEnabled());

        selectAll.performClick();
        shadowOf(manager.getMainLooper()).idle();
        assertEquals("Delete (2)", delete.getText().toString());
        // Select all toggles, so a second press clears the choice.
        selectAll.performClick();
        shadowOf(manager.getMainLooper()).idle();
        assertEquals("Delete (0)", delete.getText().toString());
        // Tapping the row at position 1 chooses a single sticker.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Delete (1)", delete.getText().toString());
        assertTrue(delete.isEnabled());

        delete.performClick();
        shadowOf(manager.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogCancel).performClick();
        // Cancelling the confirmation keeps both stickers.
        assertEquals(2, grid.getAdapter().getItemCount());
        delete.performClick();
        shadowOf(manager.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogDelete).performClick();
        assertEquals(1, grid.getAdapter().getItemCount());
        // Confirming deletes the chosen pack file, Bunny's, and the manager reports RESULT_OK.
        assertFalse(new File(bunny).exists());
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());

        // Handing the result back makes the camera list again; the Love tab drops to Heart ears
        // alone.
        shadowOf(camera).receiveResult(manage, Activity.RESULT_OK, null);
        waitFor(() -> ((CuteGroupInfoForShow) tabs().getCuteGroups().get(tab("Love"))).getCuteFaceList().size() == 1, 10000);
        assertEquals("Heart ears", ((CuteGroupInfoForShow) tabs().getCuteGroups().get(tab("Love"))).getCuteFaceList().get(0).getName());
    }

    @Test
    public void theStoresApplyWaitsForTheListThenChoosesTheSticker_aGroupApplyWhileRunningChoosesTheNamedFilter() throws Exception {
        String bunny = download("gp_01_love_02", "Cutie", "Love", "Bunny", 2);
        download("gp_02_warm_01", "Filter", "Warm", "Warm 1", 3);
        String warm2 = download("gp_02_warm_02", "Filter", "Warm", "Warm 2", 4);
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        // Here the sticker apply comes first, at launch, before the lists exist; the mode waits
        // for them and then selects Bunny.
        CutieManager.getInstance(store).applyDownloaded("gp_01_love_02", store, "Cutie", "Love");
        start(shadowOf(store).getNextStartedActivity());
        assertEquals("[" + bunny + "]", glPaths().toString());
        assertEquals(tab("Love"), ((ViewPager) camera.findViewById(R.id.cute_list_viewpager)).getCurrentItem());
        // Bunny is the first entry of the Love tab and is marked selected.
        assertTrue(((CuteGroupInfoForShow) tabs().getCuteGroups().get(tab("Love"))).getCuteFaceList().get(0).isSelected());

        CutieManager.getInstance(store).applyGroup("Filter", store, "Warm", "gp_02_warm_02");
        controller.newIntent(shadowOf(store).getNextStartedActivity());
        shadowOf(camera.getMainLooper()).idle();
        assertEquals("[" + warm2 + "]", glPaths().toString());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.filter_container).getVisibility());
        // The filter chosen by the group apply is recorded in the UI's private mSelectedFilter.
        assertEquals("Warm 2", ReflectionHelpers.<CuteFaceInfo>getField(ui, "mSelectedFilter").getName());
    }
}
