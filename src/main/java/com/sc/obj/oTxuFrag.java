/*
 * Pairs a hashed texture reference with an area, and declares fields for creating a fragment.
 */
package com.sc.obj;

import com.sc.math.sRectA;

/**
 * 纹理碎片
 * */
public class oTxuFrag{
	public class FragCreateDecl{
		public String dadTxuName;
		public boolean flip90;
		public sRectA dot9info;
		public sRectA area;
	}
	oHash hsTexture = new oHash();
	sRectA area = new sRectA();
}
