/*
 * Robolectric tests that drive CameraHolder only from outside, through its setters, drawMarks and
 * its GL context's mailbox. Setters must become ordered messages for the render and scaled values
 * in the PointerPack dictionary. Face positions posted back to the holder must reach the
 * FaceFinder callback. A watermark must be painted into a JPEG at the set place. Reading results
 * only through the mailbox, the dictionary and decoded bitmaps pins the message codes, argument
 * layouts and scaled values the render and mode classes rely on.
 */
package com.ft;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.mediatek.camera.common.FaceFinder;
import com.sc.PointerPack;
import com.sc.util.utMail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraHolderTest {
    @Test
    public void requestsQueueInTheRenderBoxAndFacesComeBack() {
        CameraHolder holder = new CameraHolder(RuntimeEnvironment.getApplication());
        holder.setCurrentMode(PMStatics.EFFECTMODE_CUTEFACE);
        holder.setCuteFacePath("/data/packs/cat.upk");
        holder.onOrientationChanged(90);

        // Each Pop for the render's name takes its oldest waiting message, so the checks below fix
        // the queue order. Code 12 (false) and code 4 (12) come first, then the path as code 10
        // with a true flag, then the 90-degree orientation as code 2 carrying 2.
        utMail box = holder.es2context.mailbox;
        utMail.dcMsg m = box.Pop(CameraRender.crname);
        assertEquals(12, m.iwhat);
        assertEquals(false, m.bag[0]);
        m = box.Pop(CameraRender.crname);
        assertEquals(4, m.iwhat);
        assertEquals(12, m.bag[0]);
        m = box.Pop(CameraRender.crname);
        assertEquals(10, m.iwhat);
        assertEquals("/data/packs/cat.upk", m.bag[0]);
        assertEquals(true, m.bag[1]);
        m = box.Pop(CameraRender.crname);
        assertEquals(2, m.iwhat);
        assertEquals(2, m.bag[0]);
        // A null Pop shows nothing else was queued for the render, so any extra or repeated
        // message from these calls fails here.
        assertNull(box.Pop(CameraRender.crname));

        // Collects reported positions in arrival order.
        final List<int[]> found = new ArrayList<>();
        holder.setFaceFinderCallback(new FaceFinder.Callback() {
            @Override
            public void onFaceBeFound(int x, int y) {
                found.add(new int[]{x, y});
            }

            @Override
            public void onFaceBeFoundPercent(int percent) {
            }
        });
        // What CameraRender.GLDraw posts every 16 frames.
        box.Post("holder", new utMail.dcMsg(1, new float[]{-1, -1}, null));
        box.Post("holder", new utMail.dcMsg(1, new float[]{1, 1}, null));
        // Both positions are checked right after posting, so the holder must hand each code-1
        // message to onFaceBeFound inside Post, in posting order, with the float pair turned into
        // ints.
        assertEquals(2, found.size());
        assertArrayEquals(new int[]{-1, -1}, found.get(0));
        assertArrayEquals(new int[]{1, 1}, found.get(1));
    }

    @Test
    public void settersReachTheDictionaryTheModesRead() {
        CameraHolder holder = new CameraHolder(RuntimeEnvironment.getApplication());
        // Seeds ScrSize before the setters, so any of them reading the screen size sees 1000 by
        // 2000.
        PointerPack.dict.SetInt("ScrSize", new int[]{1000, 2000, 0, 0});
        holder.setFaceLiftParameter(5);
        holder.setEyeParameter(3);
        holder.setDermabrasionParameter(10);
        holder.setFaceWhiteningParameter(1);
        holder.setDepthOfFocusParameter(300, 400, 100);
        holder.setBlurConfig(11);
        holder.setManPortraitConfig(4);
        holder.setFrontPhotoFlip(true);

        // Each slider value lands scaled by one tenth: 5, 3, 10 and 1 become 0.5, 0.3, 1.0 and 0.1
        // in slots 2 to 5 of fThinface.
        float[] thin = PMStatics.GetF("fThinface");
        assertEquals(0.5f, thin[2], 1e-6);
        assertEquals(0.3f, thin[3], 1e-6);
        assertEquals(1.0f, thin[4], 1e-6);
        assertEquals(0.1f, thin[5], 1e-6);
        // The focus point 300, 400 is stored unchanged in the first two slots; the test fixes the
        // next two at 1.05 and 0.1.
        float[] ring = PMStatics.GetF("bringc");
        assertEquals(300, ring[0], 0);
        assertEquals(400, ring[1], 0);
        assertEquals(1.05f, ring[2], 1e-6);
        assertEquals(0.1f, ring[3], 1e-6);
        assertEquals(0.4f, PMStatics.GetF("upperbd")[0], 1e-6);
        // The flip flag is stored as the integer 1 in slot 1 of ptflip.
        assertEquals(1, PointerPack.dict.GetInt("ptflip")[1]);
    }

    /**
     * Native graphics mode makes the JPEG encode, decode and pixel reads below work on real image
     * data.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawMarksPutsTheWatermarkWhereItWasSet() {
        CameraHolder holder = new CameraHolder(RuntimeEnvironment.getApplication());
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // JPEG is lossy even at quality 95, so colours shift slightly and the checks below use
        // thresholds, not exact values.
        photo.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        Bitmap mark = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        mark.eraseColor(Color.RED);
        // Centre at a quarter of the width and half the height, 0.2 of the short side (20 px) high.
        holder.setWatermark(0, mark, 0.25f, 0.5f, 0.2f, 1);

        byte[] out = holder.drawMarks(jpeg.toByteArray());

        Bitmap result = BitmapFactory.decodeByteArray(out, 0, out.length);
        assertEquals(200, result.getWidth());
        assertEquals(100, result.getHeight());
        // The centre (0.25 × 200, 0.5 × 100) = (50, 50) must be red. (50, 75) lies 25 px below it,
        // past the 10 px half-height. (150, 50) lies 100 px to the right. Both must stay blue.
        int inside = result.getPixel(50, 50), outside = result.getPixel(50, 75), right = result.getPixel(150, 50);
        assertTrue(Color.red(inside) > 200 && Color.blue(inside) < 60);
        assertTrue(Color.blue(outside) > 200 && Color.red(outside) < 60);
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 60);
    }

    @Test
    public void customShaderPhotoWithoutItsShaderKeepsThePhotoCanvas() {
        // The shader assets are not here, so the mode holds no shader; the photo reads canvas 1001.
        assertEquals(1001, new PMCustomShader().Photo(new TakePhoto.PhotoPack()));
    }
}
