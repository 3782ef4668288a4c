/*
 * Taps rows of the Cutie tab's Love list in the store and checks the effect table, the saved pack
 * files and the test server's request log. loveRow opens the store, waits until the Love page
 * holds more than three rows, scrolls to the requested position and returns that row's item view.
 * Each test then taps or inspects the view it gets back. A separate test gives a BannerView an
 * empty page list and makes it measure and lay out.
 */
package com.zenlanix.cameraplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanix.cameraplus.Utils.ConstUtils;
import com.zenlanix.cameraplus.Utils.StoreTestBase;
import com.zenlanix.cameraplus.View.BannerView;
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

/** Items and ads in the Cutie tab's Love list: [banner, Heart ears (free), Bunny (reward video), ad]. */
@RunWith(RobolectricTestRunner.class)
public class StoreItemTapTest extends StoreTestBase {

    private static List<EffectInfo> rows(String sku) {
        return AppContext.getEffectInfoDao().queryBuilder().where(EffectInfoDao.Properties.GpSuk.eq(sku)).build().list();
    }

    /**
     * Opens the store again on every call and returns the item view at the given position of the
     * Love page.
     */
    private static View loveRow(int position) throws Exception {
        MainActivity store = StoreHomeTest.openStore();
        List<Fragment> pages = store.getSupportFragmentManager().getFragments();
        // The Love fragment may not exist right after the store opens, so the check finds it
        // before counting rows. More than three rows means positions 0 to 3 all exist.
        waitFor(() -> StoreHomeTest.fragment(pages, StoreDetailFragment.class, "Love") != null
                && StoreHomeTest.rows(StoreHomeTest.fragment(pages, StoreDetailFragment.class, "Love")) > 3, 10000);
        RecyclerView list = StoreHomeTest.fragment(pages, StoreDetailFragment.class, "Love").getView().findViewById(R.id.rv_main);
        // Scrolling first lets a position below the screen get a view holder.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void freeItem_downloadsAndSavesItsRowUnderTheCutieSubTab() throws Exception {
        loveRow(1).findViewById(R.id.tgn1_item).performClick();
        waitFor(() -> !rows("gp_01_love_01").isEmpty(), 20000);
        EffectInfo row = rows("gp_01_love_01").get(0);
        assertEquals("Cutie", row.getTableMode());
        assertEquals("Love", row.getSubPage());
        // The row's value is a local path, and a file at that path shows the download completed.
        assertTrue(new File(row.getUriValue()).isFile());
    }

    @Test
    public void rewardItem_showsTheWatchAdDialog_andDownloadsNothingWithoutTheReward() throws Exception {
        loveRow(2).findViewById(R.id.tgn1_item).performClick();
        // The dialog is read at once with no wait, so the reward item's dialog must show during
        // the tap itself.
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay.isShowing());
        pay.findViewById(R.id.btnWatchAd).performClick();
        // The sleep and the trivial waitFor give any download the tap might start time to run
        // before the checks below.
        Thread.sleep(1500);
        waitFor(() -> true, 100);
        assertTrue(rows("gp_01_love_02").isEmpty());
        assertFalse(new File(ConstUtils.SAVED_PATH, "gp_01_love_02.pk").exists());
        // The server's request log proves the pack was never even fetched, beyond being absent
        // from disk and database.
        assertFalse(server.requests.contains("files/gp_01_love_02.pk"));
    }

    @Test
    public void adRow_showsTheNativeAdStandIn() throws Exception {
        ViewGroup container = loveRow(3).findViewById(R.id.container);
        // The ad row's container must turn visible and gain at least one child view within five
        // seconds.
        waitFor(() -> container.getVisibility() == View.VISIBLE && container.getChildCount() > 0, 5000);
    }

    @Test
    public void bannerRowWithoutPages_laysOutEmpty() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerView banner = new BannerView(activity);
        // An empty page list is the edge case here. The test passes as long as measure and layout
        // throw nothing.
        banner.setLoopData(new ArrayList<>(), true, false);
        activity.setContentView(banner);
        banner.measure(1080, 600);
        banner.layout(0, 0, 1080, 600);
        waitFor(() -> true, 100);
    }
}
