/*
 * Keeps preview modes by name and tracks which one is current. RegisterPM stores a mode under its
 * GetName and gives it the shell, the shared PreviewPack and the pointer pack. onRegister waits
 * until RegisterOther or SwitchTo first reaches the mode, and the Inited flag limits it to one
 * call. SwitchTo raises both notify flags in the shared PreviewPack and DrawCurrent lowers them
 * after the current mode's Draw, so a mode sees them set on its first draw after a switch.
 */
package com.ft;

import com.zenlanix.face.FindFace3;
import com.sc.PointerPack;
import com.sc.Shell;
import com.sc.math.sSizeI;
import com.sc.obj.oCustomDraw;
import com.sc.util.GLFunc;

import java.util.HashMap;
import java.util.Map;

public class PreviewMng {




    /**
     * dad, sl, prvpack, ppack and face3 are filled in by PreviewMng.RegisterPM, and Inited is set
     * by PreviewMng.
     */
    public static abstract class PrvModeBase {

        public static final String TAG = "PreviewMng$PrvModeBase";

        public abstract int Draw();

        public int SetParam(int ID, Object val) {
            return 0;
        }

        public Object GetParam(int ID, Object prm) {
            return null;
        }

        public int Photo(TakePhoto.PhotoPack pp) {
            return 0;
        }


        public abstract void onRegister();

        public abstract void onResume();

        public abstract void onPause();

        public abstract String GetName();

        boolean Inited = false;
        public PreviewMng dad;
        public Shell sl;
        public PreviewPack prvpack;
        public TakePhoto.PhotoPack snapPack;
        public FindFace3.FindPack face3;
        public PointerPack ppack;

        /**
         * Reads ppack.mPaintMng and ppack.mResMng, so ppack must already be set by RegisterPM.
         */
        void InitCD(oCustomDraw cd) {
            cd.ppack = ppack;
            cd.PM = ppack.mPaintMng;
            cd.RM = ppack.mResMng;
        }
    }

    /**
     * RegisterPM hands this same instance to every mode, so the notify flags are shared state.
     */
    public static class PreviewPack {
        FindFace3.FindPack ff3fp0 = new FindFace3.FindPack();
        FindFace3.FindPack ff3fp1 = new FindFace3.FindPack();


        public boolean NotifyPrvSizeChanged = false;
        public boolean NotifyOrientChanged = false;

        /**
         * Only the two references are exchanged; neither FindPack is copied or cleared.
         */
        public void Swap() {
            FindFace3.FindPack t = ff3fp0;
            ff3fp0 = ff3fp1;
            ff3fp1 = t;
        }

        public void NotifyAll(boolean doing) {
            NotifyOrientChanged = doing;
            NotifyPrvSizeChanged = doing;
        }
    }

    PrvModeNull modeNull = new PrvModeNull();
    public FindFace3.PreviewCB previewcb;
    Map<String, PrvModeBase> mapPM = new HashMap<String, PrvModeBase>();
    PrvModeBase currMode;
    /**
     * Replaced with 400x640 in the constructor, which then rebuilds findfaceBuffer for that size,
     * because field initialisers run before the constructor body.
     */
    sSizeI previewSize = new sSizeI(16, 16);
    sSizeI newPreviewSize = null;

    public PreviewPack datapack = new PreviewPack();
    public byte[] findfaceBuffer =
        GLFunc.BufferImageInfo.NewArray(previewSize.w, 0, previewSize.h, 2);

    Shell mShell;

    public PreviewMng(Shell tt) {
        mShell = tt;
        previewSize = new sSizeI(400, 640);
        findfaceBuffer = GLFunc.BufferImageInfo.NewArray(previewSize.w, 0, previewSize.h, 2);
    }

    PrvModeBase findmode(String name) {
        if (name == null) return null;
        return mapPM.get(name);
    }

    /**
     * Runs onRegister for a registered mode without making it current; unknown names and modes
     * already initialised are ignored.
     */
    public void RegisterOther(String name) {
        PrvModeBase ret = findmode(name);
        if (ret != null && !ret.Inited) {
            ret.onRegister();
            ret.Inited = true;
        }
    }

    public PrvModeBase GetCurrent() {
        return currMode;
    }

    /**
     * currMode starts null, so SwitchTo must run before this. The flags are cleared only after
     * Draw returns, so the mode still sees them set during that draw.
     */
    public int DrawCurrent() {
        int tid = GetCurrent().Draw();
        datapack.NotifyAll(false);
        return tid;
    }

    /**
     * bDiff compares the requested name, not the resolved mode's, with the current mode and stays
     * false on the first call, so the first mode gets no onResume. An unregistered name falls back
     * to modeNull, still pausing the old mode when the names differ.
     */
    public void SwitchTo(String name) {
        boolean bDiff = false;
        if (currMode != null)
            bDiff = !name.contentEquals(currMode.GetName());
        PrvModeBase tm = findmode(name);
        if (tm == null) tm = modeNull;
        if (!tm.Inited) {
            tm.onRegister();
            tm.Inited = true;
        }

        if (bDiff) {
            currMode.onPause();
            tm.onResume();
        }

        currMode = tm;
        datapack.NotifyAll(true);
    }


    public static class PrvModeNull extends PrvModeBase {

        @Override
        public int Draw() {
            return 0;
        }

        @Override
        public void onRegister() {

        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public String GetName() {
            return "NULL";
        }

        @Override
        public int Photo(TakePhoto.PhotoPack pp) {
            return 0;
        }
    }


    /**
     * A mode with a name already in the map replaces the earlier entry. onRegister is not called
     * here.
     */
    public PrvModeBase RegisterPM(PrvModeBase pmb) {
        mapPM.put(pmb.GetName(), pmb);
        pmb.sl = mShell;
        pmb.prvpack = datapack;
        pmb.ppack = mShell.ppack;
        pmb.face3 = null;
        pmb.dad = this;

        return pmb;
    }

}
