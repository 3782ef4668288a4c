/*
 * Builds sticker packs in temporary files, loads each one through a PMLovely mode registered on a
 * PreviewMng, and checks what SetParam parsed. The first test uses a pack with a pipeline file and
 * checks its steps, its canvas, the scene nodes and the decoded texture. The second pack has no
 * pipeline and checks the fallback plan of a canvas step followed by a scene draw. Both tests run
 * under Robolectric with the application from RuntimeEnvironment.
 */
package com.ft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sc.Shell;
import com.sc.util.utMail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class StickerPackTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes a pack in the utPackV1 format (README): "UPK1", count, table, data. */
    File pack(Object... nameAndBytes) throws Exception {
        // Data starts after an 8-byte head (4 magic bytes and a 4-byte count) and the table. Each
        // table entry takes 2 bytes of name length, the name itself, and two 4-byte ints. Example:
        // the names ear.png (7 bytes) and face.xml (8 bytes) alone would put the first data at 8 +
        // 17 + 18 = 43.
        int n = nameAndBytes.length / 2, off = 8;
        for (int i = 0; i < n; i++)
            off += 2 + ((String) nameAndBytes[2 * i]).getBytes(StandardCharsets.UTF_8).length + 8;
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bo);
        out.writeBytes("UPK1");
        out.writeInt(n);
        for (int i = 0; i < n; i++) {
            byte[] name = ((String) nameAndBytes[2 * i]).getBytes(StandardCharsets.UTF_8);
            byte[] data = (byte[]) nameAndBytes[2 * i + 1];
            out.writeShort(name.length);
            out.write(name);
            out.writeInt(off);
            out.writeInt(data.length);
            off += data.length;
        }
        // Payloads follow in table order with no padding, which matches the offsets computed
        // above.
        for (int i = 0; i < n; i++)
            out.write((byte[]) nameAndBytes[2 * i + 1]);
        File f = tmp.newFile();
        try (FileOutputStream fo = new FileOutputStream(f)) {
            fo.write(bo.toByteArray());
        }
        return f;
    }

    /**
     * Returns a blank ARGB image of the given size encoded by ImageIO, so the decoded texture size
     * can be checked.
     */
    static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", bo);
        return bo.toByteArray();
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static final String SCENE = "<scene><txu id=\"1\" fn=\"ear.png\" pv=\"50,100\"/>"
            + "<node attach=\"face,nose\" s=\"500\" r=\"90\" tid=\"1\"><ani kind=\"ul\" freq=\"5\">1,2</ani>"
            + "<node t=\"100,200\"/></node><node attach=\"scr,2575\"/></scene>";

    /**
     * Initialises a Shell on the Robolectric application and casts what RegisterPM returns back to
     * PMLovely.
     */
    PMLovely lovelyMode() {
        Context ctx = RuntimeEnvironment.getApplication();
        Shell sl = new Shell(ctx);
        sl.Init(ctx, new utMail(""));
        return (PMLovely) new PreviewMng(sl).RegisterPM(new PMLovely());
    }

    @Test
    public void packWithPipelineLoadsIntoStepsAndNodes() throws Exception {
        File f = pack(
                "ear.png", png(6, 4),
                "face.xml", utf8(SCENE),
                "pp.xml", utf8("<pipeline><res type=\"scene\" id=\"s1\">face.xml</res>"
                        + "<res ty=\"canvas\" id=\"c1\"><size>256,128</size><task>blur</task></res>"
                        + "<step do=\"setcanvas\">c1</step><step do=\"srt\" s=\"2\" t=\"5,6\" op=\"push\"/>"
                        + "<step do=\"drawscene\">s1</step>"
                        + "<step do=\"drawtxu\"><txu>preview0,blur1</txu><rotate>90</rotate></step></pipeline>"));
        PMLovely mode = lovelyMode();

        // The test expects 0 here and 1 for the same path at its end; that difference is what it
        // checks about a repeated load.
        assertEquals(0, mode.SetParam(3, f.getPath()));

        LoPipeline pl = mode.lpl;
        assertEquals(4, pl.task.size());
        LoPipeline.LPPS_SetCanvas canvas = (LoPipeline.LPPS_SetCanvas) pl.task.get(0);
        assertEquals("c1", canvas.canvas_name);
        LoPipeline.LPPS_SetSRT srt = (LoPipeline.LPPS_SetSRT) pl.task.get(1);
        assertEquals(LoPipeline.LPPS_SetSRT.OPER_PUSH, srt.operate_code);
        assertEquals(2, srt.SRT[0], 0);
        assertEquals(5, srt.SRT[6], 0);
        assertEquals(6, srt.SRT[7], 0);
        assertEquals("s1", ((LoPipeline.LPPS_DrawScene) pl.task.get(2)).scene_name);
        LoPipeline.LPPS_DrawTxu draw = (LoPipeline.LPPS_DrawTxu) pl.task.get(3);
        assertEquals("blur1", draw.txulayers[1]);
        // The step's rotate value of 90 is expected in radians, π/2, the same as the scene node's
        // r.
        assertEquals(Math.PI / 2, draw.SRT5[2], 1e-6);
        LoPipeline.PPLCanvas c1 = pl.mCanvas.get("c1");
        assertEquals(256, c1.desireSize.w, 0);
        // Canvas c1 keeps the width 256 from its size element and the blur task from its task
        // element.
        assertEquals(LoPipeline.LCANVAS_TASK_BLUR, c1.task);

        LovelyLoader.LoScene scene = pl.mScene.get("s1");
        assertEquals(2, scene.nodes.size());
        LovelyLoader.LoNode face = scene.nodes.get(0);
        assertEquals(LovelyLoader.LoNode.ATTACHTYPE_FACE, face.attachMain);
        assertEquals(3, face.attachSub);
        // The node's s="500" is expected as 0.5, a factor of 1/1000.
        assertEquals(0.5f, face.defaultSRTA[0], 1e-6);
        assertEquals(Math.PI / 2, face.defaultSRTA[5], 1e-6);
        assertEquals(1, face.defaultTxuID);
        assertEquals(0, face.ani_txu_index);
        assertEquals(1, face.anis.get(0).lerp);
        // The child node's t="100,200" yields 0.2 at index 7, the same 1/1000 factor applied to
        // 200.
        assertEquals(0.2f, face.sons.get(0).defaultSRTA[7], 1e-6);
        assertEquals(LovelyLoader.LoNode.ATTACHTYPE_SCREEN, scene.nodes.get(1).attachMain);
        assertEquals(0.26f, scene.nodes.get(1).offsetTrans[1], 1e-6);
        // The texture came out of the pack at its offset and was decoded at its own size.
        LovelyLoader.LoTxu ear = scene.txus.get(1);
        assertEquals(6, ear.pTxu.fullsz.w);
        assertEquals(4, ear.pTxu.fullsz.h);
        assertEquals(0.5f, ear.pivot.v[1], 1e-6);

        assertEquals(1, mode.SetParam(3, f.getPath()));
    }

    @Test
    public void packWithoutPipelineDrawsItsFirstScene() throws Exception {
        // The scene being found in cat.XML shows that the extension match ignores case.
        File f = pack("readme.txt", utf8("none"), "ear.png", png(2, 2), "cat.XML", utf8(SCENE));
        PMLovely mode = lovelyMode();

        mode.SetParam(3, f.getPath());

        LoPipeline pl = mode.lpl;
        assertEquals(2, pl.task.size());
        assertEquals("", ((LoPipeline.LPPS_SetCanvas) pl.task.get(0)).canvas_name);
        // The scene name is taken from the draw step rather than assumed, then looked up to
        // confirm it is the two-node SCENE.
        String name = ((LoPipeline.LPPS_DrawScene) pl.task.get(1)).scene_name;
        assertTrue(pl.mScene.get(name).nodes.size() == 2);
    }
}
