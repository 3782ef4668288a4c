package com.ft;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.mediatek.camera.common.FaceFinder;
import com.sc.PointerPack;
import com.sc.util.utMail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertNull(box.Pop(CameraRender.crname));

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
        assertEquals(2, found.size());
        assertArrayEquals(new int[]{-1, -1}, found.get(0));
        assertArrayEquals(new int[]{1, 1}, found.get(1));
    }

    @Test
    public void settersReachTheDictionaryTheModesRead() {
        CameraHolder holder = new CameraHolder(RuntimeEnvironment.getApplication());
        PointerPack.dict.SetInt("ScrSize", new int[]{1000, 2000, 0, 0});
        holder.setFaceLiftParameter(5);
        holder.setEyeParameter(3);
        holder.setDermabrasionParameter(10);
        holder.setFaceWhiteningParameter(1);
        holder.setDepthOfFocusParameter(300, 400, 100);
        holder.setBlurConfig(11);
        holder.setManPortraitConfig(4);
        holder.setFrontPhotoFlip(true);
        Bitmap mark = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        holder.setWatermark(2, mark, 0.25f, 0.75f, 0.1f, 128);

        float[] thin = PMStatics.GetF("fThinface");
        assertEquals(0.5f, thin[2], 1e-6);
        assertEquals(0.3f, thin[3], 1e-6);
        assertEquals(1.0f, thin[4], 1e-6);
        assertEquals(0.1f, thin[5], 1e-6);
        float[] ring = PMStatics.GetF("bringc");
        assertEquals(300, ring[0], 0);
        assertEquals(400, ring[1], 0);
        assertEquals(1.05f, ring[2], 1e-6);
        assertEquals(0.1f, ring[3], 1e-6);
        assertEquals(0.4f, PMStatics.GetF("upperbd")[0], 1e-6);
        assertEquals(1, PointerPack.dict.GetInt("ptflip")[1]);
        PMStatics.WatermarkDesc w = ((PMStatics.WatermarkDesc[]) PointerPack.dict.GetObj("wmark"))[2];
        assertEquals(mark, w.Bmp);
        assertEquals(0.25f, w.x, 0);
        assertEquals(0.75f, w.y, 0);
        assertEquals(0.1f, w.scale, 0);
        assertEquals(128 / 255f, w.color[3], 1e-6);
    }
}
