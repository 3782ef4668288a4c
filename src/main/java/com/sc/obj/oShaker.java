/*
 * Animates an oNode's scale, rotation, translation, alpha and kill flag over time from keyframe
 * data. NewShaker turns a descriptor into either a multi-timeline oShakerComplex or a keyed
 * oShakerSimple. Each implements Update, which samples its keys at a given time, writes the
 * results into the node and reports whether the end time has been reached. cShakeBinder owns the
 * running clock: AddTime advances it, calls Update, and at the end either wraps the clock back for
 * further loops or reports completion.
 */
package com.sc.obj;

import com.sc.math.misc;

import java.util.ArrayList;
import java.util.List;

//动画演出器基类
//cShakeBinder 负责管理循环和结束判断

public abstract class oShaker
{
    public String name = "";
    int loopNum;
    float timeStart, timeEnd;

    oShaker()
    {

    }

    /**
     * Returns null for any other descriptor type, and Init's result is not checked. A complex
     * descriptor should have passed IsValid first, since Init reads its first timeline as the time
     * axis.
     */
    public static oShaker NewShaker(Object desc)
    {
        oShaker ols_new = null;
        if (desc instanceof ShakerComplexDesc)
        {
            ols_new = new oShakerComplex();
            ols_new.Init(desc);
        }
        if (desc instanceof ShakerSimpleDesc)
        {
            ols_new = new oShakerSimple();
            ols_new.name = "simp";
            ols_new.Init(desc);
        }
        return ols_new;
    }


    public abstract boolean Update(oNode target, float timenow);

    abstract boolean Init(Object desc);


    /**
     * Finds the keys in ascending lsv that surround rate, writes their indices to elems and
     * returns the fraction between them; before the first key both indices are 0, at or after the
     * last both are the last index, and 0 is returned. E.g. keys {0, 1, 3} and rate 2 give elems
     * {1, 2} and (2 - 1) / (3 - 1) = 0.5. A match at i means lsv[i - 1] was below rate, so the
     * divisor is never zero for ascending keys.
     */
    float getv(float[] lsv, float rate, int elems[])
    {
        int lso = lsv.length;
        if (rate <= lsv[0])
        {
            elems[0] = 0;
            elems[1] = 0;
            return 0;
        }
        if (rate >= lsv[lso - 1])
        {
            elems[0] = elems[1] = lso - 1;
            return 0;
        }

        for (int i = 1; i < lso; i++)
        {
            if (lsv[i] >= rate)
            {
                elems[0] = i - 1;
                elems[1] = i;
                break;
            }
        }
        return (rate - lsv[elems[0]]) / (lsv[elems[1]] - lsv[elems[0]]);
    }

    /**
     * Saves the nine fSRT values and the node's alpha into a 10-float array such as
     * cShakeBinder.backup.
     */
    public static void BackupSRTA(float[] backup, oNode target)
    {
        //备份
        System.arraycopy(target.fSRT, 0, backup, 0, 9);
        backup[9] = target.diffuseMe.v[3];
    }

//*****************************************************************************************************

    // 控制内核运行
    public static class cShakeBinder
    {
        public cShakeBinder(oShaker src)
        {
            target = src;
            // loop_remain counts total plays, loopNum + 1, so loopNum 2 plays three times; a
            // negative loopNum becomes -1, meaning repeat forever.
            loop_remain = target.loopNum < 0 ? -1 : (target.loopNum + 1); //次数代表循环次数
            curr_time = target.timeStart;
        }


        public boolean AddTime(float fTimeElaps, oNode tooffect)
        {
            curr_time += fTimeElaps;
            boolean ffinished = target.Update(tooffect, curr_time);
            if (ffinished)//通知shaker已经走到结束!
            {
                // count is the number of whole periods the clock has run past the end, plus the
                // play just finished. E.g. start 0, end 1 and clock 1.2 give round(0.2) + 1 = 1,
                // so one play is used up and the clock drops to 0.2, keeping the overshoot.
                float fextra = (curr_time - target.timeEnd);
                int count = Math.round(fextra / (target.timeEnd - target.timeStart));
                count++;  //校正
                if (loop_remain >= 0)
                {
                    loop_remain -= count;//剩余循环减去这么多
                    if (loop_remain <= 0) ffinished = true;
                    else
                    {
                        curr_time -= (count * (target.timeEnd - target.timeStart));
                        ffinished = false;
                    }
                } else
                {
                    //反复
                    curr_time -= (count * (target.timeEnd - target.timeStart));
                    ffinished = false;
                }
                return ffinished;
            }
            return false;
        }


        /**
         * 0 applies the pose at timeStart and 1 the pose at timeEnd; other values change nothing.
         */
        void ApplyNow(oNode destp, int infinished)
        {
            switch (infinished)
            {
                case 0://开始
                    target.Update(destp, target.timeStart);
                    break;
                case 1://结束
                    target.Update(destp, target.timeEnd);
                    break;
            }
        }


        public oShaker target;
        public int loop_remain = 1;
        public float[] backup = new float[10];
        public float curr_time;
    }

//*********************************************************************************************************

    public static final int SKIND_SCL = 0;
    /**
     * SCL, ROT and TRANS are base indices of three-value groups in oNode.fSRT, and subkind picks
     * the entry within a group; e.g. ROT with subkind 2 writes fSRT[5].
     */
    public static final int SKIND_ROT = 3;
    public static final int SKIND_TRANS = 6;
    public static final int SKIND_SCLALL = 12;//单一scale
    public static final int SKIND_ALPHA = 13;
    public static final int SKIND_KILL = 14;//死亡bool值 

    //timeline 总是第一项
    public static final int SKIND_TIME = 15;

    public static final int SKTYPE_LINEAR = 0;
    //阶梯，表示没有插值过程
    public static final int SKTYPE_FLAT = 1;
    public static final int SKTYPE_HERMIT = 2;

    public static class cTimeline
    {
        public int frames;
        public int kind = SKIND_TRANS, subkind = 0;
        public float[] dat;//对齐在数组上
        public int lerptype = SKTYPE_FLAT;//hermit,linear

        /**
         * Records aframes as the key count and checks the data length: one value per key, or two
         * per key for Hermite, where the tangents follow the values from index frames on. Also
         * rejects a subkind outside 0 to 3.
         */
        boolean isInvalid(int aframes)
        {
            frames = aframes;
            boolean flag = (dat == null) || (lerptype == SKTYPE_HERMIT ? (dat.length != frames * 2) : (dat.length != frames));
            if (subkind < 0 || subkind > 3)
                flag = true;
            return flag;
        }

        float getValue(float ratio, int[] cpos, float[] hermitcache)
        {
            // A ratio of 0 occurs at or before the first key or at or past the last, and in both
            // cases the left key's value is the answer.
            if (ratio == 0)
                return dat[cpos[0]];

            float fval = 0;
            switch (lerptype)
            {
                case SKTYPE_LINEAR:
                    fval = misc.lerpLinear(dat[cpos[0]], dat[cpos[1]], ratio);
                    break;
                case SKTYPE_FLAT:
                    //直接按下标写入，因为已经是确定好的了
                    fval = dat[cpos[0]];
                    break;
                case SKTYPE_HERMIT:
                    // The weight cache is shared by all timelines in one Update because they share
                    // the ratio; it is filled only while element 5 is still zero.
                    if (hermitcache[5] == 0)
                        misc.get_hermit_param(hermitcache, ratio);
                    // Blends the two key values with weights 0 and 1, and their tangents, stored
                    // frames entries later, with weights 2 and 3.
                    fval = hermitcache[0] * dat[cpos[0]] + hermitcache[1] * dat[cpos[1]] + hermitcache[2] * dat[cpos[0] + frames]
                            + hermitcache[3] * dat[cpos[1] + frames];
                    break;
            }
            return fval;
        }

    }//单个时间线


    //===============================================================================
    public static class ShakerComplexDesc
    {
        /**
         * Also prepares the descriptor in place: the time timeline is moved to the front and its
         * frame numbers are turned into seconds, so each call rescales it again. Every other
         * timeline must have one entry per time key, or two for Hermite.
         */
        public boolean IsValid()
        {
            if (ls == null || ls.isEmpty())
                return false;
            if (shaker_name == null || shaker_name.isEmpty())
                return false;
            if (fps < 1 || fps > 1000)
                return false;
            // With the default fps of 30, frame 15 becomes 15 / 30 = 0.5 seconds.
            float fEqu = 1.0f / fps;
            cTimeline tl_index = null;

            //第一项是时间
            for (int i = 0; i < ls.size(); i++)
            {
                tl_index = ls.get(i);
                if (tl_index.kind == SKIND_TIME)
                {
                    if (i != 0)
                    {//初始化时间轴
                        ls.remove(i);
                        ls.add(0, tl_index);
                    }
                    break;
                }
            }
            // If no time timeline was found, tl_index is the last one scanned, and its kind fails
            // this test.
            if (tl_index == null || tl_index.kind != SKIND_TIME)//缺失时间轴
                return false;
            for (int i = 0; i < tl_index.dat.length; i++)
                tl_index.dat[i] *= fEqu;//桢换算到时间上

            //其余项目是否合格？
            int FrameRight = tl_index.dat.length;
            for (int i = 1; i < ls.size(); i++)
            {
                if (ls.get(i).isInvalid(FrameRight))
                    return false;
            }

            return true;
        }

        public List<cTimeline> ls = new ArrayList<>();
        public int loop_number;
        public int fps = 30;
        public String shaker_name;
    }

    public static class oShakerComplex extends oShaker
    {
        @Override
        boolean Init(Object desc)
        {
            ShakerComplexDesc scd = (ShakerComplexDesc) desc;
            // The descriptor's list is held by reference, not copied.
            lTL = scd.ls;
            // The first and last keys of the time axis at index 0 give the start and end times.
            timeStart = lTL.get(0).dat[0];
            timeEnd = lTL.get(0).dat[lTL.get(0).dat.length - 1];

            //其他数据
            loopNum = scd.loop_number;
            name = scd.shaker_name;
            return false;
        }


        @Override
        public boolean Update(oNode target, float fcurr_time)
        {

            int[] cpos = new int[2];
            float r;
            float[] hermitcache = new float[8];
            float value;
            r = getNode(0, fcurr_time, cpos);
            //遍历所有时间线，只能覆盖赋值
            for (int i = lTL.size() - 1; i > 0; i--)
            {
                value = lTL.get(i).getValue(r, cpos, hermitcache);
                switch (lTL.get(i).kind)
                {
                    case SKIND_TRANS:
                    case SKIND_ROT:
                    case SKIND_SCL:
                        target.fSRT[lTL.get(i).kind + lTL.get(i).subkind] = value;
                        target.changedFlag |= oNode.NODECHANGEFLAG_SRT;
                        break;
                    case SKIND_SCLALL:
                        target.fSRT[0] = target.fSRT[1] = target.fSRT[2] = value;
                        target.changedFlag |= oNode.NODECHANGEFLAG_SRT;
                        break;
                    case SKIND_KILL:
                        // The kill channel is treated as a boolean: a value above 0.99 marks the
                        // node to die.
                        target.will_die = value > 0.99f;
                        break;
                    case SKIND_ALPHA:
                        target.diffuseMe.v[3] = value;
                        target.changedFlag |= oNode.NODECHANGEFLAG_DIF;
                        break;
                }
            }//for all lTLs

            return (fcurr_time >= timeEnd);
        }


        float getNode(int index, float fcurr_time, int[] rcache)
        {
            return getv(lTL.get(index).dat, fcurr_time, rcache);
        }

        List<cTimeline> lTL = new ArrayList<cTimeline>(4);
    }

    //提供参数起始结束的简化版本
    public static class ShakerSimpleDesc
    {
        public ShakerSimpleDesc()
        {

        }

        /**
         * Builds a two-key animation from src at time 0 to dest at time; vmask selects the
         * animated fields.
         */
        public ShakerSimpleDesc(float[] src, float[] dest, float time, int vmask)
        {
            lsSRT.add(src);
            lsSRT.add(dest);
            lsTime.add(0.0f);
            lsTime.add(time);
            validmask = vmask;
        }


        public List<float[]> lsSRT = new ArrayList<float[]>(2);
        public List<Float> lsTime = new ArrayList<Float>(2);
        public int validmask;
    }

    public static class oShakerSimple extends oShaker
    {
        /**
         * Bit 9 of validmask; bits 0 to 8 select fSRT entries, e.g. 448 animates only the three
         * translation values.
         */
        public static final int DIFFUSEMASK = 512;

        @Override
        boolean Init(Object o)
        {
            ShakerSimpleDesc ss = (ShakerSimpleDesc) o;
            lsSRT = ss.lsSRT;
            timeline = new float[ss.lsTime.size()];
            for (int i = 0; i < timeline.length; i++)
                timeline[i] = ss.lsTime.get(i);
            validmask = ss.validmask;

            //获得动画起始终点
            timeStart = timeline[0];
            timeEnd = timeline[timeline.length - 1];
            return false;
        }


        @Override
        public boolean Update(oNode target, float fcurr_time)
        {
            int[] elems = new int[2];
            //根据 validmask 按比例插值
            float rate = getv(timeline, fcurr_time, elems);
            // Each key array holds nine SRT values followed by alpha at index 9, which is read
            // only when DIFFUSEMASK is set.
            float[] src = lsSRT.get(elems[0]), dest = lsSRT.get(elems[1]);
            int mask = 1;
            //SRT
            for (int i = 0; i < 9; i++)
            {
                if ((validmask & mask) != 0)
                    target.fSRT[i] = misc.lerpLinear(src[i], dest[i], rate);
                mask <<= 1;
            }

            //diffuse@9
            if ((validmask & DIFFUSEMASK) != 0)
            {
                target.diffuseMe.v[3] = misc.lerpLinear(src[9], dest[9], rate);
                target.changedFlag |= oNode.NODECHANGEFLAG_DIF;
            }

            // The SRT flag is raised on every call, even when validmask selects no SRT field.
            target.changedFlag |= oNode.NODECHANGEFLAG_SRT;
            return (fcurr_time >= timeEnd);
        }

        List<float[]> lsSRT;
        float[] timeline;
        int validmask = 0;
    }
}//oShaker
