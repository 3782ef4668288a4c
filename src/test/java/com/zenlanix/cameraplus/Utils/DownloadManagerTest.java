package com.zenlanix.cameraplus.Utils;

import static org.junit.Assert.assertEquals;

import com.zenlanix.cameraplus.Utils.download.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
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
        // The first 10 bytes stand for an interrupted download.
        Files.write(file.toPath(), Arrays.copyOf(whole, 10));
        String[] url = {server.baseUrl() + "files/gp_05_star_01.pk"};

        // blockingLast waits until the download completes.
        DownloadManager.getInstance().getDownloadObv(url, false, 1f, 1, 0).blockingLast();
        assertEquals(md5(source), md5(file));
        // The resume asks only for the rest: a 100-byte file gives "bytes=10-99".
        assertEquals("bytes=10-" + (whole.length - 1), server.ranges.get(0));

        // Run again on the complete file; it must stay byte-equal, not grow.
        DownloadManager.getInstance().getDownloadObv(url, false, 1f, 1, 0).blockingLast();
        assertEquals(md5(source), md5(file));
    }
}
