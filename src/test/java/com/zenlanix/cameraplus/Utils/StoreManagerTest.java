/*
 * Checks StoreManager's handling of saved effects. downloadSuccess stores rows and notifies the
 * registered listener, and getGroupList and getCuteList read them back grouped and newest first.
 * delete removes rows. Rows are built with increasing times so that the order can be checked.
 */
package com.zenlanix.cameraplus.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlanix.cameraplus.bean.EffectGroup;
import com.zenlanix.cameraplus.database.EffectInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreManagerTest extends StoreTestBase {

    /**
     * The sku also names the .png and the .pk path under /store/, and time is the value that
     * ordering uses.
     */
    private static EffectInfo row(String mode, String subPage, String sku, long time) {
        return new EffectInfo(null, "table.png", mode, subPage, sku + ".png", "/store/" + sku + ".pk", sku, sku,
                false, null, time, false);
    }

    @Test
    public void savedEffectsAreGroupedAndListedNewestFirst() {
        final List<List<EffectGroup>> notified = new ArrayList<>();
        StoreManager.getInstance().registerListener(new StoreManager.IStoreListener() {
            public void onRequestAllEffectGroup(List<EffectGroup> groups) {
            }

            public void notifyCuteInfoChanged(List<EffectGroup> groups) {
                notified.add(groups);
            }
        });
        // Four saves are made. The Sticker save sends no notification, which gives the 3 checked
        // below.
        StoreManager.downloadSuccess(Arrays.asList(row("Filter", "Warm", "gp_02_warm_01", 1), row("Filter", "Warm", "gp_02_warm_02", 3)));
        StoreManager.downloadSuccess(Arrays.asList(row("Filter", "Cold", "gp_02_cold_01", 2)));
        StoreManager.downloadSuccess(Arrays.asList(row("Sticker", "Stars", "gp_05_star_01", 4)));
        StoreManager.downloadSuccess(Arrays.asList(row("Cutie", "Love", "gp_01_love_01", 5), row("Cutie", "Funny", "gp_01_funny_01", 6)));
        // The listener is removed before the reads, so only the saves above are counted.
        StoreManager.getInstance().unregisterListener();

        // Stickers are not announced to the camera; the others are, one group per save.
        assertEquals(3, notified.size());
        assertEquals("Warm", notified.get(0).get(0).getSubPage());

        List<EffectGroup> filters = StoreManager.getInstance().getGroupList(app, "Filter");
        // The Warm items have times 1 and 3, and the Cold item has time 2. Warm's newest, 3, beats
        // 2, so Warm comes first, and inside it warm_02 (3) comes before warm_01 (1).
        assertEquals("Warm", filters.get(0).getSubPage());
        assertEquals("gp_02_warm_02", filters.get(0).getInfoList().get(0).getGpSuk());
        assertEquals(2, filters.get(0).getInfoList().size());
        assertEquals("Cold", filters.get(1).getSubPage());

        List<EffectInfo> cute = StoreManager.getInstance().getCuteList(app);
        // The Cutie items are listed across sub-pages: funny (time 6) comes before love (time 5).
        assertEquals("gp_01_funny_01", cute.get(0).getGpSuk());
        assertEquals(2, cute.size());

        StoreManager.getInstance().delete(cute);
        assertTrue(StoreManager.getInstance().getCuteList(app).isEmpty());
        // Deleting the Cutie rows leaves the Sticker group in place.
        assertEquals(1, StoreManager.getInstance().getGroupList(app, "Sticker").size());
    }
}
