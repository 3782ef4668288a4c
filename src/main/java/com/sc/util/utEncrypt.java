/*
 * Maps asset names to hashed replacement names, and undoes a byte-wise XOR encoding applied to
 * such files.
 */
package com.sc.util;

public class utEncrypt {
  static final String code01 = "abcdefghijklmnopqrstuvwxyz0123456789";
  static final String encfile_ext = ".x";
  public static String ConvertFilename(String fn)
  {
    StringBuffer sb = new StringBuffer(64);
    sb.append('_');
    long hash = 0;
    int i;
    for( i = 0; i < fn.length(); i++) {
      hash = hash*131 + fn.charAt(i);
    }
    // Keeping the low 31 bits makes the base-36 digits below non-negative and at most six long.
    // For example, "a" hashes to 97, which gives 97%36=25 ('z') and then 2 ('c'), so the name is
    // "_zc.x".
    hash = (hash & 0x7fffFFFF);
    for(i = 0; i < 12 ; i++) {
      sb.append( code01.charAt( (int)(hash % 36) ) );
      hash /= 36;
      if(hash==0) break;
    }
    sb.append(encfile_ext);
    return sb.toString();
  }
  public static void DecryptBytes(byte[] buf,int size)
  {
    if(size==0) size = buf.length;
    // The key starts at the low byte of size and rises by one per byte, wrapping at 256; XOR
    // undoes itself, so the same call also encodes.
    byte key = (byte) size;
    for(int i=0;i<size;i++) {
      buf[i]^=key;
      ++key;
    }
  }
}
