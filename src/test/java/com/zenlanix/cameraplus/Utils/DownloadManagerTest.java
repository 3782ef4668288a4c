/*
 * Tests DownloadManager against local HTTP servers: one test checks that a partly written file is
 * completed with a ranged request and then left unchanged, the other that a download failing with
 * a server error fails again on each new request.
 */
package com.zenlanix.cameraplus.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;
import com.zenlanix.cameraplus.Utils.download.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest extends StoreTestBase {

    @Test
    public void aPartialFileIsResumedAndACompleteOneIsLeftAsItIs() throws Exception {
        File source = new File(DATA, "files/gp_05_star_01.pk");
        byte[] whole = Files.readAllBytes(source.toPath());
        File file = new File(ConstUtils.SAVED_PATH, "gp_05_star_01.pk");
        file.getParentFile().mkdirs();
        // Seeds the target with only the first 10 bytes, so the download must start at offset 10.
        Files.write(file.toPath(), Arrays.copyOf(whole, 10));
        String[] url = {server.baseUrl() + "files/gp_05_star_01.pk"};

        DownloadManager.getInstance().getDownloadObv(url, false, 1f, 1, 0).blockingLast();
        assertEquals(md5(source), md5(file));
        // For a 100-byte source the first range asked for is bytes=10-99, since the end index is
        // inclusive.
        assertEquals("bytes=10-" + (whole.length - 1), server.ranges.get(0));

        DownloadManager.getInstance().getDownloadObv(url, false, 1f, 1, 0).blockingLast();
        assertEquals(md5(source), md5(file));
    }

    @Test
    public void aDownloadThatFailedIsTriedAgainWhenAskedAgain() throws Exception {
        // Port 0 lets the system pick a free port, read back below.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", ex -> {
            // The length lookup gets 4 bytes; the ranged download gets 503.
            ex.sendResponseHeaders(ex.getRequestHeaders().containsKey("Range") ? 503 : 200, 4);
            ex.getResponseBody().write(new byte[4]);
            ex.close();
        });
        busy.start();
        String[] url = {"http://127.0.0.1:" + busy.getAddress().getPort() + "/files/busy.pk"};
        // Both rounds must rethrow the error through blockingGet, so a second request fails like
        // the first.
        for (int i = 0; i < 2; i++) {
            assertThrows(RuntimeException.class, () -> DownloadManager.getInstance().getDownloadObv(url, false, 1f, 1, 0).toList().blockingGet());
        }
        busy.stop(0);
    }
}
