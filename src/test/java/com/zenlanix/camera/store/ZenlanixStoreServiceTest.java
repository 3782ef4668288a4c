/*
 * Checks the store's bound service from a client's side. The test gets the service's binder from
 * Robolectric, registers it on the shadow application so that bindService delivers it, and turns
 * it into an IZenlanixStoreService. It registers a listener, asks for all groups, asks for the
 * download dialog and checks the started activity. It then starts a download through CutieManager
 * and waits for the change notification. Each asynchronous step is awaited with waitFor, which
 * also runs the main looper so that the callbacks are delivered.
 */
package com.zenlanix.camera.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import com.zenlanix.cameraplus.OffLineDialogActivity;
import com.zenlanix.cameraplus.Utils.CutieManager;
import com.zenlanix.cameraplus.Utils.ServerApi;
import com.zenlanix.cameraplus.Utils.StoreTestBase;
import com.zenlanix.cameraplus.bean.CuteContent;
import com.zenlanix.cameraplus.item.TGNBaseItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZenlanixStoreServiceTest extends StoreTestBase {

    @Test
    public void otherAppsBindListenGetAllInfosOpenTheDialogAndHearOfDownloads() throws Exception {
        ComponentName name = new ComponentName(app, ZenlanixStoreService.class);
        // setupService runs the service's creation, and onBind gives the binder that the client
        // will receive.
        IBinder binder = Robolectric.setupService(ZenlanixStoreService.class).onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        // A one-element array lets the anonymous connection set the proxy from inside its
        // callback.
        final IZenlanixStoreService[] store = {null};
        app.bindService(new Intent("com.zenlanix.camera.store.IZenlanixStoreService").setComponent(name), new ServiceConnection() {
            public void onServiceConnected(ComponentName n, IBinder service) {
                store[0] = IZenlanixStoreService.Stub.asInterface(service);
            }

            public void onServiceDisconnected(ComponentName n) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection callback is posted to the main looper, and waitFor runs that looper until
        // the callback has fired.
        waitFor(() -> store[0] != null, 2000);

        final List<List<CuteGroupInfo>> all = new ArrayList<>();
        final List<List<CuteGroupInfo>> changed = new ArrayList<>();
        // Both callbacks only append what they receive. The test then polls these lists, since
        // results come back asynchronously.
        store[0].registerListener(new IZenlanixStoreListener.Stub() {
            public void onRequestAllInfosResult(List<CuteGroupInfo> result) {
                all.add(result);
            }

            public void notifyCuteInfoChanged(List<CuteGroupInfo> result) {
                changed.add(result);
            }
        });
        store[0].requestAllCuteInfos();
        waitFor(() -> !all.isEmpty(), 10000);
        List<CuteGroupInfo> groups = all.get(0);
        assertEquals("Filter", groups.get(0).getMode());
        assertEquals("gp_02_warm_01", groups.get(0).getCuteInfos()[0].getId());
        // The thumb URL is a path to a local file, so the thumbnail must already be on disk when
        // the result is delivered.
        assertTrue(new File(groups.get(0).getCuteInfos()[0].getThumbUrl()).isFile());
        assertEquals("Lovely", groups.get(1).getMode());
        assertEquals(2, groups.size());

        store[0].showDownloadDialog(groups.get(1));
        final Intent[] dialog = {null};
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in
        // dialog[0] rather than calling it again.
        waitFor(() -> (dialog[0] = shadowOf(app).getNextStartedActivity()) != null, 3000);
        assertEquals(OffLineDialogActivity.class.getName(), dialog[0].getComponent().getClassName());
        // The dialog receives the requested group as the "info" parcelable, and that group's first
        // item is the Lovely group's love item.
        assertEquals("gp_01_love_01", ((CuteGroupInfo) dialog[0].getParcelableExtra("info")).getCuteInfos()[0].getId());

        // Parsing detail page 1012 under "Cutie" fills ServerApi.sContentMap["Cutie"], from which
        // the item to download is taken.
        ServerApi.parseDetailData(ServerApi.requestStoreDetailSync("1012"), new ArrayList<TGNBaseItem>(), "Cutie", null);
        CuteContent glasses = ServerApi.sContentMap.get("Cutie").get(0);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CutieManager.getInstance(activity).clickSingle(glasses, "Cutie", "Funny", true, activity, null, null, null);
        waitFor(() -> !changed.isEmpty(), 20000);
        // The download was started with Cutie and Funny, but the listener hears it as a Lovely
        // group holding the funny item.
        assertEquals("Lovely", changed.get(0).get(0).getMode());
        assertEquals("gp_01_funny_01", changed.get(0).get(0).getCuteInfos()[0].getId());
    }
}
