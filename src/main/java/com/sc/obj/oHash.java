/*
 * Each construction takes the next value of the shared serindex counter as ser. equals compares
 * only id, so a clone, which gets a new ser, still equals its source.
 */
package com.sc.obj;

public class oHash {
	static int serindex=0;
	public int id;
	public int ser;
	public oHash(){ ser=++serindex;}  //a unique id.	
	public oHash(int iid){id=iid;ser=++serindex;}
	public oHash(Object lk){id=lk.hashCode(); ser=++serindex;}

	@Override public boolean equals(Object o){ return (o instanceof oHash)?(((oHash)o).id==id):false; }	
	@Override public oHash clone(){ return new oHash(id); }
}
