// Stand-in for the native face SDK com.colorreco.libface.CRFaceV4 (only named in never-run code).
package com.colorreco.libface;

public class CRFaceV4 {
    static final CRFaceV4 ins = new CRFaceV4();

    public static CRFaceV4 getInstance() {
        return ins;
    }

    public void initSDK(Object ctx) {
    }

    public void detectARGB(Object img, int w, int h, int stride, int orient) {
    }

    public void getMouthStatus() {
    }

    public void getEyesStatus(Object face, int which) {
    }
}
