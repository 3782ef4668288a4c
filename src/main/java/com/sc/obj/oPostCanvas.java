/*
 * Holds an optional oCustomDraw set by message. Draw returns 1 when none is set; otherwise it runs
 * the drawer with null arguments and returns 0.
 */
package com.sc.obj;

import com.sc.PaintMsg;
import com.sc.PointerPack;

public class oPostCanvas {
	public String name = "";
	

	public int Draw( )
	{
		if(drawer == null)return 1;
		drawer.Draw( null,null);
		return 0 ;
	}
	public oCustomDraw drawer ;
	
	public void KillMe()
	{
		
	}
	public boolean DealMessage(oMsg msg,PointerPack ppack)
	{
		// Every message must carry an Integer in objs[1].
		int flags = (Integer)msg.objs[1]; 
		
		switch( msg.msgid )
		{
		case PaintMsg.RDMSG_PC_DRAWSTATE:
			break ;
		case PaintMsg.RDMSG_PC_CUSTOMDRAW:
			drawer = (oCustomDraw)msg.objs[4] ;
			drawer.ppack = ppack ;
			break;
		default:
			return true ;
		}
		return false ;
	}
	
}
