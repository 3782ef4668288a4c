/*
 * Checks AdManager's ads, which are configured from the server's lists. The test initializes it,
 * waits until a native ad can be shown into a slot, and checks an interstitial's loaded state
 * before and after it is shown. It then loads a list ad from the parameters of a detail-page row
 * and renders it into a row view.
 */
package com.zenlanix.cameraplus.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zenlanix.cameraplus.R;
import com.zenlanix.cameraplus.Utils.ad.AdManager;
import com.zenlanix.cameraplus.Utils.ad.MyAdListener;
import com.zenlanix.cameraplus.item.ListItem;
import com.zenlanix.cameraplus.item.TGNBaseItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest extends StoreTestBase {

    @Test
    public void storeAdsLoadFromTheServersListAndShow() throws Exception {
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AdManager.getInstance().init(activity);
        final FrameLayout nativeSlot = new FrameLayout(activity);
        // showNativeAd returns false until that ad has loaded, so polling it waits for the load
        // and shows the ad in the same call.
        waitFor(() -> AdManager.getInstance().showNativeAd("NSDXZZ", nativeSlot, activity), 5000);
        assertEquals("Ad", ((TextView) nativeSlot.findViewById(R.id.appinstall_headline)).getText().toString());

        // The loaded ads sit in a private map keyed by ad id, which is read here by reflection to
        // reach the interstitial object.
        Field loaded = AdManager.class.getDeclaredField("mLoadedAdMap");
        loaded.setAccessible(true);
        InterstitialAd inter = (InterstitialAd) ((Map<?, ?>) loaded.get(AdManager.getInstance())).get("XSDDK");
        assertTrue(inter.isLoaded());
        AdManager.getInstance().showInters("XSDDK");
        // Showing the interstitial uses it up, so it no longer reports as loaded.
        assertFalse(inter.isLoaded());

        List<TGNBaseItem> rows = new ArrayList<>();
        ServerApi.parseDetailData(ServerApi.requestStoreDetailSync("1011"), rows, "Love", null);
        final Object[] listAd = {null};
        // Row 3 of detail page 1011 is a ListItem whose parameter list describes the list ad. Only
        // onAdLoaded is recorded, so a failed load ends in the waitFor timeout.
        AdManager.getInstance().loadListAd(activity, ((ListItem) rows.get(3)).getParamList(), new MyAdListener() {
            public void onAdLoaded(Object ad) {
                listAd[0] = ad;
            }

            public void onLoadFailed(int errorCode) {
            }

            public void onAdClosed(Object ad) {
            }

            public void onRewarded() {
            }
        });
        waitFor(() -> listAd[0] != null, 5000);
        FrameLayout row = new FrameLayout(activity);
        AdManager.getInstance().parseListAd(listAd[0], row, activity);
        // parseListAd puts the loaded ad into the row, and here the row's first child is an
        // AdView.
        assertTrue(row.getChildAt(0) instanceof AdView);
    }
}
