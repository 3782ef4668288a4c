/*
 * Filters Android log calls by bit mask: a message goes out under the fixed UTLOG tag only when
 * its mask shares a bit with AllowMask. The default of -1 passes every nonzero mask.
 */
package com.sc.util;

import android.util.Log;

public class utLog {
  /**
   * Setting 0 silences i, w and e for every mask.
   */
  public static int AllowMask = -1;
  static public final String TAG="UTLOG";
  static boolean allow(int mask){
    return (mask & AllowMask)!=0;
  }
  public static void i(int mask,String message) {
    if(allow(mask)) Log.i(TAG,message);
  }
  public static void w(int mask,String message) {
    if(allow(mask)) Log.w(TAG,message);
  }
  public static void e(int mask,String message) {
    if(allow(mask)) Log.e(TAG,message);
  }
}
