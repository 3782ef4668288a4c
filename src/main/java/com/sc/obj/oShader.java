/*
 * Wraps a linked GL ES 2.0 program with the vertex and fragment shader resources it holds
 * references to, plus a table of its uniforms giving each one's location, element type, components
 * per element and array length. The constructor registers the standard matrix, sampler, UV-rect
 * and diffuse uniforms. After that, callers bind the program with UseMe and push values in one of
 * three ways: one at a time through SetUniform, through the matrix helpers that read an oMtxStack,
 * or in bulk through SetUniformPack, which falls back to registered defaults. Every glUniform call
 * writes to whichever program is current in GL, so UseMe must come first.
 */
package com.sc.obj;

import android.opengl.GLES20;

import com.sc.ResManager;
import com.sc.math.sMtx4;
import com.sc.util.utShader;

public class oShader
{

    static final int ATTRIBNUM = 4;
    public static final int UMPOS_W = 0;
    public static final int UMPOS_V = 1;
    public static final int UMPOS_P = 2;
    public static final int UMPOS_WV = 3;
    public static final int UMPOS_VP = 4;
    public static final int UMPOS_WVP = 5;

    public static final String UV_UVRECT = "uvUVRC";
    public static final String UV_POSSCALE = "uvScale";
    public static final String UV_DIFFUSE = "uvDiffuse";
    public static final String UV_LINEWIDTH = "uvLineW";
    public static final String UV_SWAPRGB = "ubSwap";

    public static final String TAG = "sc.shader";
    /**
     * Type tags stored in UniformDecl.unitype; a declaration left at 0 matches none of them, so
     * SetUniform and SetUniformPack skip it.
     */
    public static final int UNIFORMTYPE_INT = 256;
    public static final int UNIFORMTYPE_FLOAT = 512;
    public static final int UNIFORMTYPE_MTX = 768;
    public String Name = "";
    public int prgid = 0;
    public ResManager.oVFS ptVs, ptFs;


    public static class AttribDecl
    {
        public String name;
        public int size, type;
    }

    public static class UniformDecl
    {
        public String name;
        /**
         * GL location passed directly to the glUniform calls; GetUniformInnerPos returns it.
         */
        public int pos;
        /**
         * Components per element: 1 to 4 for int and float vectors, or 4, 9 or 16 for 2x2, 3x3 and
         * 4x4 matrices; 0 means the type has not been set yet.
         */
        public int unitsize;
        public int totalsize;
        public int arraysize = 1;
        public int unitype;
        /**
         * Value uploaded by SetUniformPack when neither pack layer supplies one; null leaves the
         * uniform untouched.
         */
        public oUnis defaults;
    }

    public AttribDecl[] attribTable;
    public UniformDecl[] uniTable;
    //矩阵 uniform 名称，下标对应 UMPOS_*
    public static final String[] UM_WVPNAME = {"umW", "umV", "umP", "umWV", "umVP", "umWVP"};
    /**
     * Cached locations of the six matrix uniforms, filled by RegisterDefaultUniform; -1 for any
     * the program does not declare, which the Set*Matrix methods test before uploading.
     */
    int[] WVP_Position = new int[6];
    //采样器 uniform 名称
    public static final String[] UI_TXUNAME = {"sT0", "sT1", "sT2", "sT3", "sT4", "sT5", "sT6", "sT7"};
    /**
     * Bit i is set when the program declares sampler sTi; e.g. a shader with sT0 and sT2 gives 5.
     */
    int UniformFlag_Sampler = 0;

    public oShader()
    {

    }


    public oShader(ResManager.oVFS VS, ResManager.oVFS FS, int progid)
    {
        ptVs = VS;
        ptFs = FS;
        prgid = progid;
        // Both shader resources gain a reference here, matched by the decrements in KillMe.
        ptVs.refcount++;
        ptFs.refcount++;
        // RegisterDefaultUniform loops over uniTable, so the table must exist before the next
        // call.
        utShader.ClassifyAU(this);
        RegisterDefaultUniform();
    }

    //注册默认的矩阵、采样器及 uvUVRC/uvDiffuse uniform
    public oShader RegisterDefaultUniform()
    {
        // Each matrix uniform is a single 4x4 float matrix; its location is cached so per-draw
        // matrix uploads avoid a name search.
        for (int i = 0; i < UM_WVPNAME.length; i++)
        {
            SetUniformType(UM_WVPNAME[i], UNIFORMTYPE_MTX, 16, 1);
            WVP_Position[i] = GetUniformInnerPos(UM_WVPNAME[i]);
        }

        // ubits[i] equals 1 << i, one bit per sampler slot.
        int ubits[] = {1, 2, 4, 8, 16, 32, 64, 128};
        int samplerMask = 0;
        oUnis dup;
        for (int i = 0; i < UI_TXUNAME.length; i++)
        {
            // Only samplers the program declares get a default, which binds sTi to texture unit i.
            int pos = GetUniformInnerPos(UI_TXUNAME[i]);
            if (pos >= 0)
            {
                dup = new oUnis();
                SetUniformType(UI_TXUNAME[i], UNIFORMTYPE_INT, 1, 1);
                dup.SetInt(i);
                SetUniformDefault(UI_TXUNAME[i], dup);
                samplerMask |= ubits[i];
            }
        }
        UniformFlag_Sampler = samplerMask;
        // uvUVRC is an array of four vec4; the default supplies all 16 floats as four copies of 1,
        // 1, 0, 0.
        SetUniformType(UV_UVRECT, UNIFORMTYPE_FLOAT, 4, 4);
        SetUniformDefault(UV_UVRECT, new oUnis(null, new float[]{1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0}));

        // uvDiffuse defaults to a single vec4 of all ones.
        SetUniformType(UV_DIFFUSE, UNIFORMTYPE_FLOAT, 4, 1);
        SetUniformDefault(UV_DIFFUSE, new oUnis(null, new float[]{1, 1, 1, 1}));


        return this;
    }//RegisterDefaultUniform

    /**
     * Stores the element type, components per element and array length, with totalsize their
     * product, e.g. 4 x 4 = 16 for uvUVRC. A name the program lacks is ignored. A declaration
     * whose unitsize is already non-zero keeps its first setting, so later calls cannot change it.
     */
    public oShader SetUniformType(String uname, int unittype, int unitsize, int totalnum)
    {
        int bi = GetUniformDeclIndex(uname);
        if (bi >= 0)
        {
            if (uniTable[bi].unitsize != 0)
                return this;
            uniTable[bi].arraysize = totalnum;
            uniTable[bi].unitsize = unitsize;
            uniTable[bi].unitype = unittype;
            uniTable[bi].totalsize = totalnum * unitsize;
        }
        return this;
    }

    /**
     * Linear search by name returning the uniform's GL location, or -1 when absent; null table
     * slots are skipped.
     */
    public int GetUniformInnerPos(String uname)
    {
        for (UniformDecl td : uniTable)
        {
            if (td == null)
                continue;
            if (td.name.contentEquals(uname))
                return td.pos;
        }
        return -1;
    }

    /**
     * Same search as GetUniformInnerPos, but returns the index into uniTable, which the setters
     * use to reach the declaration.
     */
    public int GetUniformDeclIndex(String uname)
    {
        for (int i = 0; i < uniTable.length; i++)
        {
            if (uniTable[i] == null)
                continue;
            if (uniTable[i].name.contentEquals(uname))
                return i;
        }
        return -1;
    }

    /**
     * Stores og by reference as the fallback value; unknown names are ignored.
     */
    public oShader SetUniformDefault(String uname, oUnis og)
    {
        int bi = GetUniformDeclIndex(uname);
        if (bi >= 0)
            uniTable[bi].defaults = og;
        return this;
    }

    /**
     * Unbinds any program, deletes this one through utShader, and drops the references taken in
     * the constructor. Each shader resource then runs its own KillMe, and the fields are nulled
     * afterwards.
     */
    public void KillMe()
    {
        UseNone();
        utShader.ReleaseShader(0, 0, prgid);
        ptVs.refcount--;
        ptFs.refcount--;
        ptVs.KillMe();
        ptFs.KillMe();
        ptFs = ptVs = null;
    }

    public static void UseNone()
    {
        GLES20.glUseProgram(0);
    }

    public oShader UseMe()
    {
        GLES20.glUseProgram(prgid);
        return this;
    }

    /**
     * World comes from sMtx4.flips[itex] and view from flips[0]; projection and view-projection
     * both come from flipproj. itex must be a valid index into flips.
     */
    public oShader SetCopyMatrix(int itex)
    {
        if (WVP_Position[UMPOS_W] >= 0)
            GLES20.glUniformMatrix4fv(WVP_Position[UMPOS_W], 1, false, sMtx4.flips[itex].m, 0);
        if (WVP_Position[UMPOS_V] >= 0)
            GLES20.glUniformMatrix4fv(WVP_Position[UMPOS_V], 1, false, sMtx4.flips[0].m, 0);
        if (WVP_Position[UMPOS_P] >= 0)
            GLES20.glUniformMatrix4fv(WVP_Position[UMPOS_P], 1, false, sMtx4.flipproj.m, 0);
        if (WVP_Position[UMPOS_VP] >= 0)
            GLES20.glUniformMatrix4fv(WVP_Position[UMPOS_VP], 1, false, sMtx4.flipproj.m, 0);
        return this;
    }

    /**
     * Uploads only the world matrix, from the top of the stack, while view and projection stay as
     * last set.
     */
    public oShader SetWMatrix(oMtxStack omts)
    {
        if (WVP_Position[UMPOS_W] >= 0)
            GLES20.glUniformMatrix4fv(WVP_Position[UMPOS_W], 1, false, omts.Top().m, 0);
        return this;
    }

    public oShader SetVPMatrix(oMtxStack omts)
    {
        if (WVP_Position[UMPOS_V] >= 0)
            GLES20.glUniformMatrix4fv(WVP_Position[UMPOS_V], 1, false, omts.mView.m, 0);
        if (WVP_Position[UMPOS_P] >= 0)
            GLES20.glUniformMatrix4fv(WVP_Position[UMPOS_P], 1, false, omts.mProj.m, 0);
        if (WVP_Position[UMPOS_VP] >= 0)
        {
            // The combined matrix goes into the first 16 floats of the stack's scratch array tmp1
            // rather than a new array.
            sMtx4.Multiply(omts.tmp1, 0, omts.mView.m, 0, omts.mProj.m, 0);
            GLES20.glUniformMatrix4fv(WVP_Position[UMPOS_VP], 1, false, omts.tmp1, 0);
        }
        return this;
    }

    /**
     * Uploads every declared matrix uniform from the stack; tmp1 must hold at least 32 floats,
     * since its second half receives the world-view-projection product.
     */
    public oShader SetWVPMatrix(oMtxStack omts)
    {
        if (WVP_Position[UMPOS_W] >= 0)
            GLES20.glUniformMatrix4fv(WVP_Position[UMPOS_W], 1, false, omts.Top().m, 0);
        if (WVP_Position[UMPOS_V] >= 0)
            GLES20.glUniformMatrix4fv(WVP_Position[UMPOS_V], 1, false, omts.mView.m, 0);
        if (WVP_Position[UMPOS_P] >= 0)
            GLES20.glUniformMatrix4fv(WVP_Position[UMPOS_P], 1, false, omts.mProj.m, 0);

        // Lets the WVP step reuse the view-projection product already in tmp1[0..15] instead of
        // computing it twice.
        boolean vpComputed = false;
        if (WVP_Position[UMPOS_VP] >= 0)
        {
            sMtx4.Multiply(omts.tmp1, 0, omts.mView.m, 0, omts.mProj.m, 0);
            vpComputed = true;
            GLES20.glUniformMatrix4fv(WVP_Position[UMPOS_VP], 1, false, omts.tmp1, 0);
        }


        //计算 W*VP，结果放在 tmp1[16..]
        if (WVP_Position[UMPOS_WVP] >= 0)
        {
            if (vpComputed == false)
                sMtx4.Multiply(omts.tmp1, 0, omts.mView.m, 0, omts.mProj.m, 0);
            // Combines the stack top with the view-projection product at tmp1[0] and writes the
            // result to tmp1[16..31], so the product being read is not overwritten.
            sMtx4.Multiply(omts.tmp1, 16, omts.Top().m, 0, omts.tmp1, 0);
            GLES20.glUniformMatrix4fv(WVP_Position[UMPOS_WVP], 1, false, omts.tmp1, 16);
        }
        return this;
    }


    /**
     * Casts o to the array type the declaration needs: float[] for float and matrix, int[] for
     * int. A wrong array type throws ClassCastException, and an unknown name or unset type does
     * nothing.
     */
    public oShader SetUniform(String uname, Object o)
    {
        int id = GetUniformDeclIndex(uname);
        if (id < 0)
            return this;
        UniformDecl td = uniTable[id];

        switch (td.unitype)
        {
            case UNIFORMTYPE_FLOAT:
                UniformFV(td, (float[]) o, 0);
                break;
            case UNIFORMTYPE_INT:
                UniformIV(td, (int[]) o, 0);
                break;
            case UNIFORMTYPE_MTX:
                UniformMTXFV(td, (float[]) o, 0);
                break;

        }
        return this;
    }


    /**
     * Same as the two-argument form, but reads from o starting at index start.
     */
    public oShader SetUniform(String uname, Object o, int start)
    {
        int id = GetUniformDeclIndex(uname);
        if (id < 0)
            return this;
        UniformDecl td = uniTable[id];

        switch (td.unitype)
        {
            case UNIFORMTYPE_FLOAT:
                UniformFV(td, (float[]) o, start);
                break;
            case UNIFORMTYPE_INT:
                UniformIV(td, (int[]) o, start);
                break;
            case UNIFORMTYPE_MTX:
                UniformMTXFV(td, (float[]) o, start);
                break;

        }
        return this;
    }

    void UniformIV(UniformDecl td, int[] v, int start)
    {
        // Uploads as many whole elements as the array holds after start, capped at the declared
        // array length; e.g. unitsize 4, arraysize 4 and 10 ints from start 2 give min(8 / 4, 4) =
        // 2. unitsize must be non-zero or the integer division throws, and a size outside 1 to 4
        // uploads nothing.
        int num = Math.min((v.length - start) / td.unitsize, td.arraysize);
        switch (td.unitsize)
        {
            case 1:
                GLES20.glUniform1iv(td.pos, num, v, start);
                break;
            case 2:
                GLES20.glUniform2iv(td.pos, num, v, start);
                break;
            case 3:
                GLES20.glUniform3iv(td.pos, num, v, start);
                break;
            case 4:
                GLES20.glUniform4iv(td.pos, num, v, start);
                break;
        }
    }

    void UniformFV(UniformDecl td, float[] v, int start)
    {
        // Element count is worked out as in UniformIV; e.g. uvDiffuse with 4 floats gives min(4 /
        // 4, 1) = 1 vec4.
        int num = Math.min((v.length - start) / td.unitsize, td.arraysize);
        switch (td.unitsize)
        {
            case 1:
                GLES20.glUniform1fv(td.pos, num, v, start);
                break;
            case 2:
                GLES20.glUniform2fv(td.pos, num, v, start);
                break;
            case 3:
                GLES20.glUniform3fv(td.pos, num, v, start);
                break;
            case 4:
                GLES20.glUniform4fv(td.pos, num, v, start);
                break;
        }
    }


    void UniformMTXFV(UniformDecl td, float[] v, int start)
    {
        // unitsize selects the matrix shape: 4 floats for 2x2, 9 for 3x3, 16 for 4x4; the matrices
        // are passed untransposed.
        int num = Math.min((v.length - start) / td.unitsize, td.arraysize);
        switch (td.unitsize)
        {
            case 4:
                GLES20.glUniformMatrix2fv(td.pos, num, false, v, start);
                break;
            case 9:
                GLES20.glUniformMatrix3fv(td.pos, num, false, v, start);
                break;
            case 16:
                GLES20.glUniformMatrix4fv(td.pos, num, false, v, start);
                break;
        }
    }

    /**
     * Uploads every uniform that has a registered default and nothing else.
     */
    public oShader SetDefaultOnly()
    {
        return SetUniformPack(null, null);
    }

    public oShader SetUniformPack(oUniformPack layer0, oUniformPack layer1)
    {
        // A program id of 0 means there is no program, so nothing is uploaded.
        if (prgid == 0)
            return this;

        oUnis og;
        for (UniformDecl td : uniTable)
        {
            if (td == null)
                continue;
            // Reset on each pass so a value found for one uniform never carries over to the next.
            og = null;
            if (layer0 != null)
                og = layer0.Get(td.name, false);
            //依次查找 layer0、layer1，最后使用默认值
            if (og == null)
            {
                if (layer1 != null)
                    og = layer1.Get(td.name, false);

                if (og == null)
                {
                    if (td.defaults == null)
                    {
                        continue;
                    }
                    og = td.defaults;
                }
            }

            // og must carry fv for float and matrix uniforms and iv for int ones, matching the
            // declaration's type.
            switch (td.unitype)
            {
                case UNIFORMTYPE_FLOAT:
                    UniformFV(td, og.fv, 0);
                    break;
                case UNIFORMTYPE_INT:
                    UniformIV(td, og.iv, 0);
                    break;
                case UNIFORMTYPE_MTX:
                    UniformMTXFV(td, og.fv, 0);
                    break;
            }
        }//for each element
        return this;
    }

}//class
