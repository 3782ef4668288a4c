/*
 * Drives both ways of opening the effect download dialog under Robolectric and checks that the
 * effect ends up in the EffectInfo table. One test opens the popup over a plain activity through
 * StoreManager. Another calls the bound store service, catches the intent it starts and builds
 * OffLineDialogActivity from that intent. The rest build that activity directly with
 * openUntilApplyShows. Every test waits until the Apply view turns visible, which marks the end of
 * the download, and only then reads rows from the DAO.
 */
package com.zenlanix.cameraplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zenlanix.camera.store.CuteGroupInfo;
import com.zenlanix.camera.store.CuteInfo;
import com.zenlanix.camera.store.IZenlanixStoreService;
import com.zenlanix.camera.store.ZenlanixStoreService;
import com.zenlanix.cameraplus.Utils.StoreManager;
import com.zenlanix.cameraplus.Utils.StoreTestBase;
import com.zenlanix.cameraplus.bean.CuteFaceInfo;
import com.zenlanix.cameraplus.bean.CuteGroupInfoForShow;
import com.zenlanix.cameraplus.database.EffectInfo;
import com.zenlanix.cameraplus.database.EffectInfoDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/** The download dialog over the camera (CuteDownloadPopup) and the one the store service starts (OffLineDialogActivity). */
@RunWith(RobolectricTestRunner.class)
public class DownloadDialogsTest extends StoreTestBase {

    /**
     * Returns every stored row whose GpSuk column equals the sku. The list stays empty until a
     * download saves a row, so callers that take get(0) fail with an exception when nothing was
     * saved.
     */
    private static List<EffectInfo> rows(String sku) {
        return AppContext.getEffectInfoDao().queryBuilder().where(EffectInfoDao.Properties.GpSuk.eq(sku)).build().list();
    }

    /** Opens OffLineDialogActivity for one item, as the store service's intent does, and waits for Apply. */
    private static OffLineDialogActivity openUntilApplyShows(String mode, String sku) throws Exception {
        // The group info carries only the mode and one CuteInfo holding just the sku, with every
        // other field null, the same shape the service test sends through the binder.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OffLineDialogActivity.class)
                .putExtra("info", new CuteGroupInfo(null, mode, new CuteInfo[]{new CuteInfo(sku, null, null)}));
        OffLineDialogActivity dialog = Robolectric.buildActivity(OffLineDialogActivity.class, intent).setup().get();
        // Apply becoming visible is the completion signal, and the 20 second limit leaves room for
        // the download from the test server.
        waitFor(() -> dialog.findViewById(R.id.tv_apply).getVisibility() == View.VISIBLE, 20000);
        return dialog;
    }

    @Test
    public void popupOverTheCamera_downloadsTheEffectAndOffersApply() throws Exception {
        // A bare AppCompatActivity is enough to host the popup, so no camera screen is built.
        AppCompatActivity camera = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CuteFaceInfo glasses = new CuteFaceInfo();
        glasses.setId("gp_01_funny_01");
        glasses.setName("Glasses");
        // The page name and sub page set here are the values the saved row must carry, as asserted
        // at the end of the test.
        CuteGroupInfoForShow info = new CuteGroupInfoForShow();
        info.setPageName("Cutie");
        info.setSubPage("Funny");
        info.setCuteFaceList(Collections.singletonList(glasses));

        StoreManager.getInstance().showDownloadDialog(camera, info);
        // The popup may appear asynchronously, so the test waits for ShadowDialog to report a
        // dialog before reading it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000);
        Dialog popup = ShadowDialog.getLatestDialog();
        waitFor(() -> popup.findViewById(R.id.tv_apply).getVisibility() == View.VISIBLE, 20000);
        assertTrue(popup.isShowing());
        // get(0) throws when no row was saved, so a missing download fails at this line.
        EffectInfo row = rows("gp_01_funny_01").get(0);
        assertEquals("Cutie", row.getTableMode());
        assertEquals("Funny", row.getSubPage());
    }

    @Test
    public void dialogStartedByTheStoreService_downloadsTheEffectAndOffersApply() throws Exception {
        ZenlanixStoreService service = Robolectric.buildService(ZenlanixStoreService.class).create().get();
        // Calling onBind directly and wrapping the binder with asInterface gives the same
        // interface a client would call.
        IZenlanixStoreService store = IZenlanixStoreService.Stub.asInterface(service.onBind(new Intent()));
        // The request names mode Lovely, yet the check below expects the stored row to say Cutie,
        // so the saved mode must come from the store's data and not from the caller.
        store.showDownloadDialog(new CuteGroupInfo(null, "Lovely", new CuteInfo[]{new CuteInfo("gp_01_funny_01", null, null)}));
        // peekNextStartedActivity only looks at the queue; getNextStartedActivity then takes the
        // intent off it.
        waitFor(() -> shadowOf(service).peekNextStartedActivity() != null, 5000);
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(OffLineDialogActivity.class.getName(), started.getComponent().getClassName());

        // Building the activity from the captured intent recreates what the system would launch
        // for the service.
        OffLineDialogActivity dialog = Robolectric.buildActivity(OffLineDialogActivity.class, started).setup().get();
        waitFor(() -> dialog.findViewById(R.id.tv_apply).getVisibility() == View.VISIBLE, 20000);
        assertEquals("Cutie", rows("gp_01_funny_01").get(0).getTableMode());
    }

    @Test
    public void dialogForAFilterItem_downloadsItThroughItsGroupUnderTheGroupThumbnail() throws Exception {
        openUntilApplyShows("Filter", "gp_02_warm_01");
        EffectInfo row = rows("gp_02_warm_01").get(0);
        assertEquals("Filter", row.getTableMode());
        // The thumbnail must be the group's file, not the item's own; passing the URI as the
        // message shows the actual value when the check fails.
        assertTrue(row.getTableThumbUri(), row.getTableThumbUri().endsWith("th_gp_02_g1.png"));
    }

    @Test
    public void dialogForAnItemAlreadyDownloaded_appliesItOnTap() throws Exception {
        // The first open downloads the item, so the second open of the same sku finds it already
        // stored.
        openUntilApplyShows("Lovely", "gp_01_funny_01");
        OffLineDialogActivity again = openUntilApplyShows("Lovely", "gp_01_funny_01");
        // On an item that is already downloaded, tapping Apply finishes the dialog activity, which
        // isFinishing then reports.
        again.findViewById(R.id.tv_apply).performClick();
        assertTrue(again.isFinishing());
    }
}
