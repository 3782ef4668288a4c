/*
 * Walks from the store's Filter and Sticker tabs into a group's details screen and checks that
 * tapping one member stores rows for the whole group. tapGroup opens the store with StoreHomeTest
 * helpers, picks a tab, finds the page fragment by name, taps a group row and returns the intent
 * the store started. downloadFirstMember builds the details activity from that intent, taps the
 * first member and checks the member's row and a placeholder row for its sibling. The last test
 * finishes the sibling through the service's dialog behind a rewarded video. It then asks the
 * service for every item to confirm the sibling is listed once, with a real file.
 */
package com.zenlanix.cameraplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.zenlanix.camera.store.CuteGroupInfo;
import com.zenlanix.camera.store.CuteInfo;
import com.zenlanix.camera.store.IZenlanixStoreListener;
import com.zenlanix.camera.store.IZenlanixStoreService;
import com.zenlanix.camera.store.ZenlanixStoreService;
import com.zenlanix.cameraplus.Utils.StoreTestBase;
import com.zenlanix.cameraplus.Utils.ad.AdManager;
import com.zenlanix.cameraplus.database.EffectInfo;
import com.zenlanix.cameraplus.database.EffectInfoDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A group row in the Filter or Sticker tab opens the group's details; tapping a free member downloads it. */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailsTest extends StoreTestBase {

    private static List<EffectInfo> rows(String sku) {
        return AppContext.getEffectInfoDao().queryBuilder().where(EffectInfoDao.Properties.GpSuk.eq(sku)).build().list();
    }

    /** Opens the store on the given tab and taps the group row at the given position. */
    private static Intent tapGroup(int tab, String pageName, int position) throws Exception {
        // openStore and the tab, fragment and rows helpers belong to StoreHomeTest, so this helper
        // relies on the store layout that class expects.
        MainActivity store = StoreHomeTest.openStore();
        StoreHomeTest.tab(store.findViewById(R.id.mainIndicator), tab).performClick();
        List<Fragment> pages = store.getSupportFragmentManager().getFragments();
        Fragment page = StoreHomeTest.fragment(pages, StoreDetailFragment.class, pageName);
        // The page fills its list asynchronously, and waiting until the row count exceeds position
        // makes sure the tapped index exists.
        waitFor(() -> StoreHomeTest.rows(page) > position, 10000);
        RecyclerView list = page.getView().findViewById(R.id.rv_main);
        // A view holder exists only after the RecyclerView has laid out that position, so a second
        // wait is needed before clicking.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tgn1_item).performClick();
        // The tap starts the details activity, so its intent is read from the shadow's queue of
        // started activities.
        return shadowOf(store).getNextStartedActivity();
    }

    /** Taps the first member; it is saved under the group, the other member as a not-yet-downloaded row. */
    private static void downloadFirstMember(Class<? extends Activity> page, Intent intent, String sku, String mode,
                                            String group, String otherSku) throws Exception {
        // Fails early if the tap opened a screen other than the one expected for this group type.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        Activity details = Robolectric.buildActivity(page, intent).setup().get();
        RecyclerView list = details.findViewById(R.id.rv_details);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null, 5000);
        // Adapter position 1 is tapped as the first member, so with two members the adapter holds
        // three items in all.
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Polls the database until the tapped member's row appears.
        waitFor(() -> !rows(sku).isEmpty(), 20000);
        assertEquals(mode, rows(sku).get(0).getTableMode());
        assertEquals(group, rows(sku).get(0).getSubPage());
        // The sibling's row holds only a bare URI scheme as its value, which marks it as saved but
        // not yet downloaded.
        assertEquals("http://", rows(otherSku).get(0).getUriValue());
    }

    @Test
    public void filterGroup_opensItsDetails_andDownloadsTheGroup() throws Exception {
        // Tab 2 and group row 1 lead to the Warm filter group, as the asserted skus and group name
        // show.
        downloadFirstMember(FilterDetailsActivity.class, tapGroup(2, "Filter", 1), "gp_02_warm_01", "Filter", "Warm", "gp_02_warm_02");
    }

    @Test
    public void stickerGroup_opensItsDetails_andDownloadsTheGroup() throws Exception {
        // The Sticker tab is index 3, and the Stars group sits at row 0 of that page.
        downloadFirstMember(StickerDetailsActivity.class, tapGroup(3, "Sticker", 0), "gp_05_star_01", "Sticker", "Stars", "gp_05_star_02");
    }

    /** The service's dialog downloads the other member (a reward item) later: it replaces its placeholder, so other apps see it once. */
    @Test
    public void memberDownloadedLaterByTheServiceDialog_isListedOnceWithItsFile() throws Exception {
        downloadFirstMember(FilterDetailsActivity.class, tapGroup(2, "Filter", 1), "gp_02_warm_01", "Filter", "Warm", "gp_02_warm_02");
        AdManager.getInstance().release(); // drops ad loads an earlier test left pending; the service inits it again
        ZenlanixStoreService service = Robolectric.buildService(ZenlanixStoreService.class).create().get();
        IZenlanixStoreService store = IZenlanixStoreService.Stub.asInterface(service.onBind(new Intent()));
        // Asks for a dialog for the sibling, whose row at this point is still the placeholder left
        // by downloadFirstMember.
        store.showDownloadDialog(new CuteGroupInfo(null, "Filter", new CuteInfo[]{new CuteInfo("gp_02_warm_02", null, null)}));
        waitFor(() -> shadowOf(service).peekNextStartedActivity() != null, 5000);
        OffLineDialogActivity dialog = Robolectric.buildActivity(OffLineDialogActivity.class, shadowOf(service).getNextStartedActivity()).setup().get();
        // Keeping the ad that is on screen before the tap lets the wait below tell a newly shown
        // video from a leftover one.
        RewardedVideoAd before = RewardedVideoAd.onScreen();
        // The watch-ad prompt is its own dialog and shows once the activity finds that the item
        // needs a reward.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd) != null, 20000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();
        waitFor(() -> RewardedVideoAd.onScreen() != before, 10000);
        // Calling onRewarded on the video's listener acts as a finished video, and the download
        // only goes ahead after it.
        RewardedVideoAd.onScreen().getRewardedVideoAdListener().onRewarded(new RewardItem() {
            public String getType() {
                return "coins";
            }

            public int getAmount() {
                return 1;
            }
        });
        waitFor(() -> dialog.findViewById(R.id.tv_apply).getVisibility() == View.VISIBLE, 20000);

        final List<CuteGroupInfo> all = new ArrayList<>();
        // requestAllCuteInfos answers through onRequestAllInfosResult on a registered listener, so
        // the listener must be registered before the request.
        store.registerListener(new IZenlanixStoreListener.Stub() {
            public void onRequestAllInfosResult(List<CuteGroupInfo> result) {
                all.addAll(result);
            }

            public void notifyCuteInfoChanged(List<CuteGroupInfo> result) {
            }
        });
        store.requestAllCuteInfos();
        waitFor(() -> !all.isEmpty(), 10000);
        List<CuteInfo> warm2 = new ArrayList<>();
        // Counts entries that match both the sku and the Filter mode across all groups. Exactly
        // one means the download replaced the placeholder instead of adding a second entry.
        for (CuteGroupInfo group : all)
            for (CuteInfo info : group.getCuteInfos())
                if (info.getId().equals("gp_02_warm_02") && group.getMode().equals("Filter")) warm2.add(info);
        assertEquals(1, warm2.size());
        // The path must name an existing file, which shows the listed entry is the downloaded one
        // and not the placeholder.
        assertTrue(new File(warm2.get(0).getPath()).isFile());
    }
}
