/*
 * Checks the camera screen set up by CameraTestBase, whose camera is shadowed by SensorCamera. It
 * covers the screen's layout, the camera opening once the GL side hands back the texture, and the
 * messages the screen sent to the renderer's mailbox. A second test shows that creating the
 * store's main activity finishes the camera.
 */
package com.mediatek.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.ft.CameraRender;
import com.ft.PMStatics;
import com.sc.util.utMail;

import com.zenlanix.cameraplus.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraTestBase.SensorCamera.class)
public class CameraActivityTest extends CameraTestBase {
    @Test
    public void theCameraShowsTheModeAndOpensOnTheTextureTheGlSideHandsBack() {
        ViewGroup bottomBar = camera.findViewById(R.id.bottom_bar);
        // A shared root view shows that the cute-face chooser sits in the same window as the
        // bottom bar.
        assertEquals(camera.findViewById(R.id.cute_main_choose_layout).getRootView(), bottomBar.getRootView());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.filterAnimation).getVisibility());
        // The preview can only start after this; the asserts below depend on it.
        glHandsBackTheCameraTexture();

        assertTrue(device().isPreviewing());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        List<Integer> requests = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        utMail.dcMsg msg;
        // Drains every message addressed to the renderer. It keeps each message's code and first
        // bag value in two parallel lists, in the order the messages were sent.
        while ((msg = holder.es2context.mailbox.Pop(CameraRender.crname)) != null) {
            requests.add(msg.iwhat);
            values.add(msg.bag[0]);
        }
        // Cute-face mode, then on opening: preview size, the frame-buffer callback, preview started.
        assertEquals(PMStatics.EFFECTMODE_CUTEFACE, values.get(requests.indexOf(4)));
        // indexOf finds the first occurrence, so this compares the first message with code 1
        // against the first with code 4.
        assertTrue(requests.indexOf(1) > requests.indexOf(4));
        assertTrue(requests.containsAll(java.util.Arrays.asList(1, 20, 3)));
        assertEquals(0, values.get(requests.indexOf(3)));
    }

    @Test
    public void theStoreFinishesTheCameraThroughTheActivityRegistry() {
        // Only create runs on the store activity; the camera is already finishing after that.
        Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(camera.isFinishing());
    }
}
