/*
 * Starts a local content server from stubs/server/data, with port argument 0, and passes its base
 * URL to the app through the store.server property. It then builds each activity named in STARTS
 * as a launcher would, lets the main looper run, and dumps each screen's visible views together
 * with a PNG under target/start. Afterwards it binds the store service as a client app would, asks
 * for all infos and prints each group's mode and ids. It asserts nothing: its output is the
 * printed lines and the pictures.
 */
package com.mediatek.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import com.zenlanix.camera.store.CuteGroupInfo;
import com.zenlanix.camera.store.CuteInfo;
import com.zenlanix.camera.store.IZenlanixStoreListener;
import com.zenlanix.camera.store.IZenlanixStoreService;
import com.zenlanix.camera.store.ZenlanixStoreService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import contentserver.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host here (README): on a device with storage, with the content-server
 * stand-in on loopback, starts what a user starts, as the user starts it, prints what each
 * started screen shows and writes a PNG of it under target/start/; then binds the store service
 * as another app does and prints what it answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {
    /**
     * The names are strings loaded with Class.forName, so a screen missing from the build is
     * reported and skipped instead of breaking compilation.
     */
    private static final String[] STARTS = {
            "com.mediatek.camera.CameraMenuActivity",
            "com.mediatek.camera.CameraActivity",
            "com.zenlanix.cameraplus.MainActivity",
    };

    @Test
    public void start() throws Exception {
        ContentServer server = ContentServer.start(new File("stubs/server/data"), 0);
        System.setProperty("store.server", server.baseUrl());
        System.out.println("Content server stand-in: " + server.baseUrl());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // The user allows storage when the store asks for it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        System.out.println("Application: " + app.getClass().getName());
        // Prints the launcher activity declared in the manifest; launch is null when none is
        // declared.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher: " + (launch == null ? "none declared yet" : launch.getComponent().getClassName()));
        int started = 0;
        for (String name : STARTS) {
            Class<?> cls;
            try {
                cls = Class.forName(name);
            } catch (ClassNotFoundException e) {
                System.out.println("Not started, not in the build yet: " + name);
                continue;
            }
            // ACTION_MAIN with an explicit class is how a launcher starts a screen.
            Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, name);
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup().get();
            // Three seconds of looper time let posted and background work reach the screen before
            // it is dumped.
            run(3000);
            show(activity);
            started++;
        }
        System.out.println("Started screens: " + started);
        bindStoreService(app);
        server.stop();
    }

    /** Another app binds the store service, asks for all cute infos and prints them. */
    private static void bindStoreService(Application app) throws Exception {
        ComponentName name = new ComponentName(app, ZenlanixStoreService.class);
        // Calls onBind directly on a service that Robolectric builds. The returned binder is
        // registered with the shadow application, so the bindService call below hands it to the
        // connection.
        IBinder binder = Robolectric.setupService(ZenlanixStoreService.class).onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        // One-element arrays let the anonymous callbacks store results that this method reads
        // afterwards.
        final IZenlanixStoreService[] store = {null};
        app.bindService(new Intent("com.zenlanix.camera.store.IZenlanixStoreService").setComponent(name), new ServiceConnection() {
            public void onServiceConnected(ComponentName n, IBinder service) {
                store[0] = IZenlanixStoreService.Stub.asInterface(service);
            }

            public void onServiceDisconnected(ComponentName n) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Robolectric posts onServiceConnected to the main looper, so store[0] is set only once
        // the looper idles here.
        run(200);
        System.out.println("== store service " + name.getClassName() + (store[0] == null ? ": not bound" : ": bound"));
        if (store[0] == null) {
            return;
        }
        final boolean[] answered = {false};
        // The listener is registered before the request so the answer has somewhere to go. Each
        // group prints as its mode followed by the ids of its infos.
        store[0].registerListener(new IZenlanixStoreListener.Stub() {
            public void onRequestAllInfosResult(List<CuteGroupInfo> result) {
                for (CuteGroupInfo group : result) {
                    StringBuilder line = new StringBuilder("  ").append(group.getMode()).append(':');
                    for (CuteInfo info : group.getCuteInfos()) {
                        line.append(' ').append(info.getId());
                    }
                    System.out.println(line);
                }
                answered[0] = true;
            }

            public void notifyCuteInfoChanged(List<CuteGroupInfo> result) {
            }
        });
        store[0].requestAllCuteInfos();
        // Waits in 100 ms steps at most 100 times, which is about ten seconds, and stops as soon
        // as the listener has answered. Without an answer the method just returns.
        for (int i = 0; i < 100 && !answered[0]; i++) {
            run(100);
        }
    }

    /** Lets the main looper run for about ms milliseconds while background work goes on. */
    private static void run(long ms) throws InterruptedException {
        // A wall-clock loop: idle runs everything due on the main looper, and the 20 ms sleep
        // gives other threads time to post more. For example, 3000 ms gives up to about 150
        // rounds.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Prints the view tree, then draws the decor view into a bitmap of its size and writes it as
     * <SimpleName>.png. A zero width or height becomes 1 because createBitmap rejects zero sizes.
     */
    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(root, "  ");
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + png.getPath());
    }

    /**
     * Skips invisible and gone views along with their whole subtree. An id is shown by its
     * resource entry name and is left out when it has none. A TextView's text is shown in quotes,
     * and children print two spaces deeper.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
