/*
 * Gives each store test a content server on a free port, granted storage permissions and mounted
 * external storage, and a new save directory and database. Static parse caches are cleared between
 * tests. Subclasses use waitFor to poll asynchronous results while running the main looper, and
 * md5 to compare files with what the server reports.
 */
package com.zenlanix.cameraplus.Utils;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.zenlanix.cameraplus.AppContext;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

/** Starts the content-server stand-in on loopback, points the app at it, and gives the store fresh storage. */
public abstract class StoreTestBase {
    /**
     * Relative path, resolved against the working directory that the tests run from.
     */
    protected static final File DATA = new File("stubs/server/data");
    protected ContentServer server;
    protected Application app;

    @Before
    public void startStore() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl reports the address that was
        // chosen.
        server = ContentServer.start(DATA, 0);
        // The app reads its server address from this property, so it must be set before any
        // request is made.
        System.setProperty("store.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // nanoTime gives each test its own directory, so saved effects and database rows never
        // carry over between tests.
        File saved = new File(app.getFilesDir(), "store" + System.nanoTime());
        ConstUtils.SAVED_PATH = saved.getPath();
        ConstUtils.DATABASE_PATH = saved.getPath() + "/databases";
        // The database is opened after DATABASE_PATH is set, so it lands in the new directory.
        AppContext.initDatabase(app);
        // These static maps are filled as a side effect of parsing, and would otherwise keep
        // entries from earlier tests.
        ServerApi.sContentMap.clear();
        ServerApi.sGroupMap.clear();
    }

    @After
    public void stopStore() {
        server.stop();
        System.clearProperty("store.server");
    }

    /** Runs the main looper until the condition holds; background work goes on in real time. */
    protected static void waitFor(Callable<Boolean> condition, long ms) throws Exception {
        // The condition is checked before the deadline, so a late success still passes. Each pass
        // runs the main looper's queued tasks, then sleeps 20 ms so that background threads can
        // progress. Exceptions from the condition propagate unchanged.
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Reads the whole file into memory and returns the digest as lowercase hex, two digits per
     * byte: byte 0x0a becomes "0a".
     */
    protected static String md5(File file) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
