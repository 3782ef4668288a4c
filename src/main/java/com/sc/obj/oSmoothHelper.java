/*
 * Smooths a vector of mUnits floats by keeping its last mFrames samples in a ring buffer and
 * returning their mean.
 */
package com.sc.obj;

//按多帧取平均值做平滑
public class oSmoothHelper {
    float[] dat;
    int mUnits, mFrames;
    boolean isfirst=false;
    int curr=0;

    public oSmoothHelper() {
    }

    public oSmoothHelper(int units,int frames) {
        init(units, frames);
    }

    public void init(int units,int frames)
    {
        dat=new float[units*frames];
        mUnits=units;
        mFrames=frames;
    }
    public void reset()
    {
        // The next set fills every slot with its sample, so the average matches it at once;
        // isfirst starts false, so this fill only follows a reset.
        isfirst=true;
        curr=0;
    }
    public void get(float[] outs)
    {
        int cur=mUnits;
        System.arraycopy(dat,0,outs,0,mUnits);

        for(int i=1;i<mFrames;i++)
            for(int j=0;j<mUnits;j++)
                outs[j]+=dat[cur++];

        for(int i=0;i<mUnits;i++)
            outs[i]/=mFrames;
    }

    public void set(float[] ins)
    {
        if(isfirst)
        {
            isfirst=false;
            curr=1;
            int cur=0;
            for(int k=0;k<mFrames;k++)
                for(int i=0;i<mUnits;i++)
                    dat[cur++]=ins[i];
        }
        else
        {
            // curr is the slot the next sample overwrites, wrapping after mFrames.
            int cur=curr*mUnits;
            for(int i=0;i<mUnits;i++)
                dat[cur++]=ins[i];
            //current++
            curr++;
            if(curr>=mFrames)
                curr-=mFrames;
        }
    }
}
