/*
 * Drives MainActivity against the local content server and reads the screen through the view tree.
 * It reads tab labels from the indicator's strip, finds fragments by class and page name through
 * nested fragment managers, and counts rows in their lists. Loading happens in the background, so
 * each check is awaited with waitFor. Tests cover the home tabs and Cutie sub-tabs, lazy loading
 * when tabs switch, the banner jump, entry from another activity with a named tab or sub-page, and
 * a stopped server.
 */
package com.zenlanix.cameraplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanix.cameraplus.Utils.StoreManager;
import com.zenlanix.cameraplus.Utils.StoreTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The store home as StoreManager.enterStore opens it, against the content-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreHomeTest extends StoreTestBase {

    /**
     * The indicator's first child is the strip of tabs. Each child of the strip is cast to
     * TextView, and the labels come back in tab order.
     */
    static List<String> tabNames(View indicator) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) indicator).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            names.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /**
     * Returns the clickable tab view at that index in the strip.
     */
    static View tab(View indicator, int position) {
        return ((ViewGroup) ((ViewGroup) indicator).getChildAt(0)).getChildAt(position);
    }

    /** The first fragment of the given class, searched through nested fragments too. */
    static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> type, String pageName) {
        // Depth-first: each fragment is checked before its children. A null pageName matches any
        // fragment of the type. Otherwise the fragment's arguments must carry a "pageName" string
        // equal to it.
        for (Fragment f : fragments) {
            if (type.isInstance(f) && (pageName == null || pageName.equals(f.getArguments().getString("pageName")))) {
                return type.cast(f);
            }
            T nested = fragment(f.getChildFragmentManager().getFragments(), type, pageName);
            if (nested != null) return nested;
        }
        return null;
    }

    /**
     * Needs the fragment's view to exist already. It returns the item count of the rv_main list's
     * adapter.
     */
    static int rows(Fragment f) {
        RecyclerView.Adapter adapter = ((RecyclerView) f.getView().findViewById(R.id.rv_main)).getAdapter();
        return adapter.getItemCount();
    }

    static MainActivity openStore() throws Exception {
        MainActivity store = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Four tab labels appear only once the home data has come back from the server.
        waitFor(() -> tabNames(store.findViewById(R.id.mainIndicator)).size() == 4, 10000);
        return store;
    }

    @Test
    public void home_showsServerTabs_andCutieSubTabsWithTheirList() throws Exception {
        MainActivity store = openStore();
        // The server's page named Festival is labeled Christmas, matching
        // CutieManager.REAL_FESTIVAL_NAME in ServerApiTest.
        assertEquals(Arrays.asList("Cutie", "Christmas", "Filter", "Sticker"), tabNames(store.findViewById(R.id.mainIndicator)));

        List<Fragment> pages = store.getSupportFragmentManager().getFragments();
        CutieTabFragment cutie = fragment(pages, CutieTabFragment.class, null);
        View subTabs = cutie.getView().findViewById(R.id.cuteIndicator);
        // The Cutie sub-tabs come from their own page request, so they are awaited apart from the
        // main tabs.
        waitFor(() -> tabNames(subTabs).size() == 2, 10000);
        assertEquals(Arrays.asList("Love", "Funny"), tabNames(subTabs));

        // The Love page fragment may not exist yet, so the wait checks that it exists and has rows
        // before counting them.
        waitFor(() -> fragment(pages, StoreDetailFragment.class, "Love") != null
                && rows(fragment(pages, StoreDetailFragment.class, "Love")) > 0, 10000);
        assertEquals(View.GONE, store.findViewById(R.id.progressLayout).getVisibility());
    }

    @Test
    public void switchingTabs_loadsTheFestivalListAndAnotherTabsList() throws Exception {
        MainActivity store = openStore();
        View indicator = store.findViewById(R.id.mainIndicator);
        ViewPager pager = store.findViewById(R.id.mainPager);

        tab(indicator, 1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The tab labeled Christmas holds a CutieListFragment whose page name is Festival.
        CutieListFragment festival = fragment(store.getSupportFragmentManager().getFragments(), CutieListFragment.class, "Festival");
        waitFor(() -> rows(festival) > 0, 10000);

        StoreDetailFragment sticker = fragment(store.getSupportFragmentManager().getFragments(), StoreDetailFragment.class, "Sticker");
        // The Sticker page fragment exists before its tab is chosen but has no rows. Its list
        // loads only after the tab is clicked.
        assertEquals(0, rows(sticker));
        tab(indicator, 3).performClick();
        assertEquals(3, pager.getCurrentItem());
        waitFor(() -> rows(sticker) > 0, 10000);
        assertTrue(tab(indicator, 3).isSelected());
    }

    @Test
    public void banner_tapOpensTheTabItNames_andItsAdPageShowsAnAd() throws Exception {
        MainActivity store = openStore();
        List<Fragment> pages = store.getSupportFragmentManager().getFragments();
        waitFor(() -> fragment(pages, StoreDetailFragment.class, "Love") != null
                && fragment(pages, StoreDetailFragment.class, "Love").getView().findViewById(R.id.banner_image) != null, 10000);
        View love = fragment(pages, StoreDetailFragment.class, "Love").getView();
        love.findViewById(R.id.banner_image).performClick();
        // Index 2 is the Filter tab. In ServerApiTest the first banner names page 1002, which
        // parses as the Filter page.
        assertEquals(2, ((ViewPager) store.findViewById(R.id.mainPager)).getCurrentItem());
        // The banner's ad page shows the native ad that the server's list names.
        waitFor(() -> love.findViewById(R.id.native_ad_pic) != null, 5000);
    }

    @Test
    public void enterStoreFromTheCamera_opensTheNamedTab() throws Exception {
        AppCompatActivity camera = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // enterStore starts an activity from the camera activity. The test takes the started
        // intent and builds MainActivity from it.
        StoreManager.enterStore(camera, "Sticker", null, false);
        Intent intent = shadowOf(camera).getNextStartedActivity();
        MainActivity store = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Index 3 is Sticker, the named tab, and the page is chosen only after the tabs have
        // loaded.
        waitFor(() -> ((ViewPager) store.findViewById(R.id.mainPager)).getCurrentItem() == 3, 10000);
        assertTrue(tab(store.findViewById(R.id.mainIndicator), 3).isSelected());
    }

    @Test
    public void enterStoreWithACutieSubPage_opensThatSubTab() throws Exception {
        AppCompatActivity camera = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Lovely opens the Cutie tab, and Funny is sub-tab 1 after Love.
        StoreManager.enterStore(camera, "Lovely", "Funny", false);
        MainActivity store = Robolectric.buildActivity(MainActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
        waitFor(() -> fragment(store.getSupportFragmentManager().getFragments(), CutieTabFragment.class, null) != null, 10000);
        View subPager = fragment(store.getSupportFragmentManager().getFragments(), CutieTabFragment.class, null).getView().findViewById(R.id.cutePager);
        waitFor(() -> ((ViewPager) subPager).getCurrentItem() == 1, 10000);
    }

    @Test
    public void noServer_showsNoNetworkImage() throws Exception {
        // The server is stopped before the store opens, so every request fails.
        server.stop();
        MainActivity store = Robolectric.buildActivity(MainActivity.class).setup().get();
        View noNetwork = store.findViewById(R.id.img_no_network);
        waitFor(() -> noNetwork.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, store.findViewById(R.id.progressLayout).getVisibility());
        // On failure the progress view is hidden, the no-network image is shown and no tabs are
        // added.
        assertEquals(0, tabNames(store.findViewById(R.id.mainIndicator)).size());
    }
}
