/*
 * Estimates frames per second from calls to Plus. Frames are counted in 1024 ms buckets (the
 * millisecond clock shifted right by 10), and the result is the average of the filled buckets in a
 * five-slot ring. The class also times named tags in milliseconds.
 */
package com.sc.util;

import java.util.HashMap;
import java.util.Map;

public class FPSHelper {
    long currSecond = 0;
    float last_fps = 1;
    int frames = 0;

    final int secs = 5;
    int[] framelist = new int[5];
    int currpointer = 0;


    Map<Integer, Long> timeTag = new HashMap();

    public void SetTag(int tag) {
        timeTag.put(tag, System.currentTimeMillis());
    }

    public int GetLaps(int tag) {
        Long lt = timeTag.get(tag);
        if (lt == null)
            return 0;
        return (int) (System.currentTimeMillis() - lt);
    }

    public int GetTimePass(int tag) {
        int pass = GetLaps(tag);
        SetTag(tag);
        return pass;
    }

    public FPSHelper() {
        Reset();
    }

    public void Reset() {
        frames = 0;
        currSecond = System.currentTimeMillis() >> 10;
        framelist = new int[5];
        currpointer = 0;
    }

    void count() {
        float ttl = 0;
        float n = 0;
        for (int i = 0; i < framelist.length; i++) {
            if (framelist[i] != 0) {
                ttl += framelist[i];
                n += 1;
            }
        }
        // Empty slots are skipped, so {30, 28, 0, 0, 0} gives 29, and a ring with no filled slot
        // gives 0.
        last_fps = n != 0 ? ttl / n : 0;
    }

    public void Plus() {
        long sec = System.currentTimeMillis() >> 10;
        if (currSecond != sec) {
            // On a bucket change, the finished count is stored and the pointer wraps at secs. The
            // next slot is zeroed so its stale count leaves the average, and frames restarts at 1
            // for this call.
            framelist[currpointer] = frames;
            currpointer++;
            if (currpointer >= secs)
                currpointer = 0;
            framelist[currpointer] = 0;

            currSecond = sec;
            frames = 1;
            count();
        } else {
            frames++;
        }

    }

    public float GetFPS() {
        return last_fps;
    }

    static public void longwait(int sec) {
        try {
            Thread.sleep(sec * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
