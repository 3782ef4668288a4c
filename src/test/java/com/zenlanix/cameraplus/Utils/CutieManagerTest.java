/*
 * Tests CutieManager's tap handling and price decision on Cutie items parsed from the test
 * server's store detail. content() fetches and parses the detail for id 1011 into
 * ServerApi.sContentMap and picks one item by sku. Tests then call clickSingle or calPrice and
 * check the pack file, its MD5 against the server's value, the EffectInfo row, the server's record
 * log and the apply intent. The reward test drives AdManager and a rewarded video by hand. The
 * last test compares ConstUtils.getMd5ByFile with the base class's md5 on a hash that begins with
 * zero.
 */
package com.zenlanix.cameraplus.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.zenlanix.cameraplus.AppContext;
import com.zenlanix.cameraplus.R;
import com.zenlanix.cameraplus.Utils.ad.AdManager;
import com.zenlanix.cameraplus.bean.CuteContent;
import com.zenlanix.cameraplus.bean.PriceInfo;
import com.zenlanix.cameraplus.database.EffectInfo;
import com.zenlanix.cameraplus.database.EffectInfoDao;
import com.zenlanix.cameraplus.item.TGNBaseItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CutieManagerTest extends StoreTestBase {

    /**
     * Parses the detail again on every call and refills the Cutie entry of sContentMap. It throws
     * an AssertionError naming the sku when the parsed list does not contain it.
     */
    private CuteContent content(String sku) {
        ServerApi.parseDetailData(ServerApi.requestStoreDetailSync("1011"), new ArrayList<TGNBaseItem>(), "Cutie", null);
        for (CuteContent c : ServerApi.sContentMap.get("Cutie")) if (c.getGpsku().equals(sku)) return c;
        throw new AssertionError(sku);
    }

    private List<EffectInfo> rows(String sku) {
        return AppContext.getEffectInfoDao().queryBuilder().where(EffectInfoDao.Properties.GpSuk.eq(sku)).build().list();
    }

    @Test
    public void freeItemDownloadsChecksMd5SavesARowAndIsAppliedNextTime() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CuteContent heart = content("gp_01_love_01");
        // A one-element array lets the lambda set a flag the test can read, because a lambda can
        // only capture effectively final locals.
        final boolean[] downloaded = {false};
        CutieManager.getInstance(activity).clickSingle(heart, "Cutie", "Love", true, activity, null, null,
                () -> downloaded[0] = true);
        waitFor(() -> downloaded[0], 20000);
        File pack = new File(ConstUtils.SAVED_PATH, "gp_01_love_01.pk");
        // The saved pack's MD5 must equal the value the server published for the item.
        assertEquals(heart.getDownloadMd5(), md5(pack));
        assertEquals(pack.getPath(), rows("gp_01_love_01").get(0).getUriValue());
        // The download must leave exactly one record on the server; the final check expects the
        // count still at one, so the second tap adds no record.
        waitFor(() -> server.records.size() == 1, 5000);
        assertTrue(server.records.get(0).contains("gp_01_love_01"));

        // Downloaded and valid: the tap applies it in the camera.
        CutieManager.getInstance(activity).clickSingle(heart, "Cutie", "Love", true, activity, null, null, null);
        // Once the file exists with the expected MD5, calPrice reports the item as applicable.
        assertTrue(CutieManager.getInstance(activity).calPrice(heart).isCanApply());
        Intent apply = shadowOf(activity).getNextStartedActivity();
        // The apply intent names the camera activity by class, uses the store's apply action and
        // passes the pack path as apply_path.
        assertEquals("com.mediatek.camera.CameraActivity", apply.getComponent().getClassName());
        assertEquals("com.zenlanix.store.apply", apply.getAction());
        assertEquals(pack.getPath(), apply.getStringExtra("apply_path"));
        assertEquals(1, server.records.size());
    }

    @Test
    public void rewardItemDownloadsOnlyAfterTheReward() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // AdManager is initialised with this activity, and the test waits until DOWNLOAD_TIME
        // equals 1 before tapping the item.
        AdManager.getInstance().init(activity);
        waitFor(() -> AdManager.DOWNLOAD_TIME == 1, 5000);
        CuteContent bunny = content("gp_01_love_02");
        final boolean[] downloaded = {false};
        CutieManager.getInstance(activity).clickSingle(bunny, "Cutie", "Love", true, activity, null, null,
                () -> downloaded[0] = true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();
        waitFor(() -> RewardedVideoAd.onScreen() != null, 5000);
        RewardedVideoAd video = RewardedVideoAd.onScreen();
        // With the video on screen but no reward yet, the sleep and idling the main looper let
        // queued work run, so the checks below would catch a download that started too early.
        Thread.sleep(1500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(downloaded[0]);
        assertFalse(new File(ConstUtils.SAVED_PATH, "gp_01_love_02.pk").exists());
        assertTrue(rows("gp_01_love_02").isEmpty());

        // Calling onRewarded by hand grants the reward, and only after it may the download go on.
        video.getRewardedVideoAdListener().onRewarded(new RewardItem() {
            public String getType() {
                return "coins";
            }

            public int getAmount() {
                return 1;
            }
        });
        waitFor(() -> downloaded[0], 20000);
        // The saved row for this item is flagged as unlocked by a rewarded video.
        assertTrue(rows("gp_01_love_02").get(0).isShowRewardVideo());
    }

    @Test
    public void priceDecisionAppliesOnlyAFileWithTheServersMd5() throws Exception {
        CutieManager manager = CutieManager.getInstance(app);
        CuteContent bunny = content("gp_01_love_02");
        // With no file on disk the item is not applicable and is priced as a reward video.
        PriceInfo absent = manager.calPrice(bunny);
        assertFalse(absent.isCanApply());
        assertTrue(absent.isRewardVideo());

        File file = new File(ConstUtils.SAVED_PATH, "gp_01_love_02.pk");
        file.getParentFile().mkdirs();
        // Copying the server's own pack gives a file whose MD5 matches, so calPrice accepts it
        // even though no database row exists.
        Files.copy(new File(DATA, "files/gp_01_love_02.pk").toPath(), file.toPath());
        assertTrue(manager.calPrice(bunny).isCanApply());

        // Overwriting the pack with three bytes breaks its MD5. With a row pointing at the file,
        // calPrice must reject it and, as the checks show, delete both the file and the row.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        AppContext.getEffectInfoDao().insert(new EffectInfo(null, null, "Cutie", "Love", null, file.getAbsolutePath(),
                "gp_01_love_02", "Bunny", false, null, 1L, true));
        assertFalse(manager.calPrice(bunny).isCanApply());
        assertFalse(file.exists());
        assertTrue(rows("gp_01_love_02").isEmpty());
    }

    @Test
    public void md5KeepsLeadingZeros() throws Exception {
        File file = new File(ConstUtils.SAVED_PATH, "zero");
        file.getParentFile().mkdirs();
        // Writes x0, x1 and so on until md5 yields a hash that begins with 0, which happens for
        // about one input in sixteen. Such a hash catches a hex conversion that drops leading
        // zeros.
        for (int i = 0; ; i++) {
            Files.write(file.toPath(), ("x" + i).getBytes("UTF-8"));
            if (md5(file).startsWith("0")) break;
        }
        assertEquals(md5(file), ConstUtils.getMd5ByFile(file));
    }
}
