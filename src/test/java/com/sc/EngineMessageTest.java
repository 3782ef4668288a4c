/*
 * Checks that scene and painter commands sent through the Shell's message helpers are only queued,
 * and take effect when DealMessage runs. The test queues a scene, a node, a move and a render
 * canvas, runs DealMessage and Update, then checks the node's parent, the canvas and the node's
 * inherited matrix. It then queues the two deletions and runs DealMessage again to see both
 * objects gone.
 */
package com.sc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.sc.math.sVec3;
import com.sc.obj.oHash;
import com.sc.obj.oNode;
import com.sc.obj.oScene;
import com.sc.util.utMail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineMessageTest {
    @Test
    public void queuedCommandsReachTheirManagers() {
        Context ctx = RuntimeEnvironment.getApplication();
        Shell sl = new Shell(ctx);
        sl.Init(ctx, new utMail(""));

        oHash sc = sl.Msg2Scene().SceneCreate("queued");
        oHash node = sl.Msg2Scene().NodeCreate(sc, null, 0);
        sl.Msg2Scene().NodeMove(node, new sVec3(10, 20, 30), new sVec3(2, 3, 1), new sVec3(0, 0, (float) (Math.PI / 2)));
        oHash rc = sl.Msg2Painter().RCCreate("queuedcanvas");
        // The scene is still missing here, which shows that SceneCreate only queued the command.
        assertNull(sl.GetSceneMng().FindScene("queued", null));

        sl.DealMessage();
        // Update runs before mtxInherit is read below.
        sl.Update();

        oScene scene = sl.GetSceneMng().FindScene("queued", null);
        oNode n = scene.FindNode(node);
        assertSame(scene.GetRoot(), n.GetDad());
        assertNotNull(sl.GetPaintMng().FindRenderCanvas("queuedcanvas", null));
        // Scale 2,3 turned a quarter about z, then moved to 10,20,30 (column-major).
        float[] m = n.mtxInherit.m;
        // Column 0 is the x axis scaled by 2 and turned 90 degrees: (2cos90, 2sin90) = (0, 2).
        // Column 1 is y scaled by 3: (-3sin90, 3cos90) = (-3, 0). Elements 12 to 14 hold the
        // translation.
        assertEquals(0, m[0], 1e-4);
        assertEquals(2, m[1], 1e-4);
        assertEquals(-3, m[4], 1e-4);
        assertEquals(0, m[5], 1e-4);
        assertEquals(10, m[12], 1e-4);
        assertEquals(20, m[13], 1e-4);
        assertEquals(30, m[14], 1e-4);

        // Deletions are queued as well, so a second DealMessage is needed before they show.
        // RCDelete takes the id held by the hash, not the hash itself.
        sl.Msg2Scene().NodeDelete(node);
        sl.Msg2Painter().RCDelete(rc.id);
        sl.DealMessage();
        assertNull(scene.FindNode(node));
        assertNull(sl.GetPaintMng().FindRenderCanvas("queuedcanvas", null));
    }
}
