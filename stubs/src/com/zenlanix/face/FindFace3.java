// Stand-in for the native face finder com.zenlanix.face.FindFace3 (SDK not available): finds no faces.
package com.zenlanix.face;

import android.content.Context;

import com.sc.util.GLFunc;

import zeusees.tracking.FaceResult;

public class FindFace3 {
    public interface PreviewCB {
        void AddBuffer(byte[] buf);
    }

    /** A preview frame to search and, once state_now is 2, the faces found in it. */
    public static class FindPack {
        public int ValidFaces;
        public FaceResult[] Result = new FaceResult[4];
        public int state_now;
        public boolean isNewTracking;
        public boolean SrcFlip;
        int w, h, orient;
        byte[] gray;

        /** Keeps the Y plane of an NV21 frame, scaled so its longer side is at most maxSide. */
        public void ConvertYUV(byte[] buf, int w, int h, int maxSide, int orient) {
            int step = Math.max(1, (Math.max(w, h) + maxSide - 1) / maxSide);
            int off = GLFunc.BufferImageInfo.Get(buf).byteoffset;
            this.w = w / step;
            this.h = h / step;
            this.orient = orient;
            gray = new byte[this.w * this.h];
            for (int y = 0; y < this.h; y++)
                for (int x = 0; x < this.w; x++)
                    gray[y * this.w + x] = buf[off + y * step * w + x * step];
            state_now = 1;
        }
    }

    /** Landmark positions: GetPos writes point `part` (moved by t towards the next one) to out. */
    public static class PosGetter {
        public void GetPos(float[] out, int off, int part, float t, float[] points) {
            int n = points.length / 2;
            if (n == 0)
                return;
            int a = Math.min(part, n - 1), b = Math.min(part + 1, n - 1);
            out[off] = points[2 * a] + (points[2 * b] - points[2 * a]) * t;
            out[off + 1] = points[2 * a + 1] + (points[2 * b + 1] - points[2 * a + 1]) * t;
        }
    }

    public static PosGetter pg = new PosGetter();
    static FindFace3 ins;

    public static void InitFace3Lib(Context ctx) {
    }

    public static synchronized FindFace3 GetIns() {
        if (ins == null)
            ins = new FindFace3();
        return ins;
    }

    public void InitThread(int mode) {
    }

    /** No face model ships here, so the search ends at once with no faces. */
    public void Find(FindPack pack) {
        pack.ValidFaces = 0;
        for (int i = 0; i < pack.Result.length; i++)
            pack.Result[i] = null;
        pack.state_now = 2;
    }
}
