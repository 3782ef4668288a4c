/*
 * Carries one message, with its kind (resource, scene or render), an id, a plugin reference and
 * fixed slots for up to 8 objects and 4 bitmaps.
 */
package com.sc.obj;

import android.graphics.Bitmap;

import com.sc.PointerPack;

public class oMsg{
	public final static int MSGKIND_RES=0;
	public final static int MSGKIND_SCENE=1;
	public final static int MSGKIND_RENDER=2;
	
	public final static int MAX_MSG_OBJS=8;
	public final static int MAX_MSG_BMPS=4;
	
	public int kindid;
	public int msgid;
	public oHash ret;
	public PointerPack.iMngPlug plug;
	public Object objs[]=new Object[MAX_MSG_OBJS];	
	public Bitmap bmps[]=new Bitmap[MAX_MSG_BMPS];
	
	public oMsg(int kind,int mg){kindid=kind;msgid=mg;}

	/**
	 * Recycles each non-null bitmap but leaves the references in bmps.
	 */
	public void _delete(){
		for(Bitmap b:bmps) if(b!=null)b.recycle();
	}
}
