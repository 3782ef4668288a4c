/*
 * Checks that StereoInfoAccessor.writeStereoCaptureInfo packs a StereoCaptureInfo into a binary
 * record and turns its JSON config into XMP-style attributes. The test builds an info with an id,
 * image and depth bytes and a config, writes it, then reads the bytes back and checks each named
 * entry.
 */
package com.mediatek.stereo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mediatek.stereo.info.StereoCaptureInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StereoInfoAccessorTest {
    @Test
    public void captureInfoIsWrittenAndEncoded() throws Exception {
        StereoCaptureInfo info = new StereoCaptureInfo();
        info.captureId = "cap7";
        info.imageBuffer = new byte[]{1, 2, 3};
        info.depthMap = new byte[]{4, 5};
        // The config carries near, far and jpsWidth, which become XMP attributes, and a nested
        // maskInfo object, which becomes its own entry.
        info.configBuffer = "{\"near\":0.5,\"far\":9,\"jpsWidth\":640,\"maskInfo\":{\"w\":4}}"
                .getBytes(StandardCharsets.UTF_8);

        byte[] out = new StereoInfoAccessor().writeStereoCaptureInfo(info);

        // The output is read as a UTF id, then an int count of entries, each a UTF name followed
        // by an int length and that many bytes.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(out));
        assertEquals("cap7", in.readUTF());
        Map<String, byte[]> entries = new HashMap<>();
        for (int n = in.readInt(); n > 0; n--) {
            String name = in.readUTF();
            byte[] b = new byte[in.readInt()];
            in.readFully(b);
            entries.put(name, b);
        }
        // The EXIF entry holds XMP text, so it is checked by substring and not by exact bytes.
        String xmp = new String(entries.get("EXIF"), StandardCharsets.UTF_8);
        assertTrue(xmp.contains("stereo:Near=\"0.5\""));
        // far is 9 in the JSON but is written as "9.0", while jpsWidth 640 stays an integer.
        assertTrue(xmp.contains("stereo:Far=\"9.0\""));
        assertTrue(xmp.contains("stereo:JpsWidth=\"640\""));
        assertArrayEquals(new byte[]{1, 2, 3}, entries.get("ImageBuffer"));
        assertArrayEquals(new byte[]{4, 5}, entries.get("DepthMap"));
        // The MaskInfo entry holds just the nested maskInfo object, re-serialized as compact JSON.
        assertEquals("{\"w\":4}", new String(entries.get("MaskInfo"), StandardCharsets.UTF_8));
    }
}
