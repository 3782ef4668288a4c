/*
 * Wraps a Context and reports a fixed package name, delegating everything else to the base
 * context.
 */
package com.ft;

import android.content.Context;
import android.content.ContextWrapper;

public class ZenlanixContext extends ContextWrapper {

	public ZenlanixContext(Context base) {
		super(base);
	}
	
	@Override
	public String getPackageName(){
		return "com.zenlanix.test";
	}

}
