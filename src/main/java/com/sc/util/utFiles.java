/*
 * Loads Android asset files as bytes or as UTF-8 text, and writes bitmaps as PNG files into the
 * public DCIM directory. LoadAssetsTxt goes through LoadAssetsEncrypt, which goes through
 * LoadAssetsByte. When the plain name is missing, the loader falls back to a hashed, XOR-encoded
 * copy, and a leading UTF-8 byte-order mark is stripped before decoding.
 */
package com.sc.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class utFiles {
  public static final String TAG = "sc.util";
  public static byte[] LoadAssetsByte(AssetManager asm,String path)
  {
    byte[] buf = null;
    int size;
    try {
      InputStream input = asm.open(path);
      // available() is taken as the full file size, and a single read is expected to fill the
      // buffer; any exception, including a missing asset, yields null.
      size = input.available();
      buf = new byte[size];
      input.read(buf);
      input.close();
      return buf;
    } catch (Exception e) {
      return null;
    }
  }
  public static byte[] LoadAssetsEncrypt(AssetManager asm,String filename)
  {
    byte[] buf = LoadAssetsByte(asm,filename);
    if(buf!=null) return buf;
    // The fallback name is utEncrypt.ConvertFilename of the full path, and size 0 decodes the
    // whole buffer.
    filename = utEncrypt.ConvertFilename(filename);
    buf = LoadAssetsByte(asm,filename);
    if(buf==null) return null;
    utEncrypt.DecryptBytes(buf,0);
    return buf;
  }
  public static boolean IsUTF8TxtFile(byte[] buf,int file_size)
  {
    // Looks for EF BB BF, the UTF-8 byte-order mark written as signed Java bytes, at offset
    // file_size; a buffer of length file_size+3 or less returns false.
    if(file_size+3 >= buf.length) return false;
    if( buf[file_size+0]!=-17 ||
        buf[file_size+1]!=-69 ||
        buf[file_size+2]!=-65
      ) return false;
    return true;
  }
  public static String LoadAssetsTxt(AssetManager asm,String dir_prefix,String filename) {
    String filetext = null;
    String filedir = filename;
    if(dir_prefix != null) filedir = dir_prefix + filename;
    byte[] buf = LoadAssetsEncrypt(asm,filedir);
    if(buf==null) {
      utLog.e(1,String.format("load txt [%s] failed",filename));
      return null;
    }
    int file_size = 0;
    // file_size serves as the decode offset: 3 skips the mark and 0 decodes from the start.
    if(IsUTF8TxtFile(buf,0)) file_size = 3;
    try {
      filetext = new String(buf, file_size, buf.length - file_size, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    utLog.e(1,String.format("load txt [%s] succ",filename));
    return filetext;
  }
  public static String getSDPath() {
    File sdDir = null;
    boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); //判断sd卡是否存在
    if (sdCardExist)
    {
      sdDir = Environment.getExternalStorageDirectory();//获取根目录
    }
    if (sdDir != null) {
      return sdDir.toString();
    }
    else return null;
  }
  public static void saveBitmap(Bitmap bitmap, String filename)
  {
    // Always writes into the public DCIM directory, not the path from getSDPath, and an existing
    // file with the same name is overwritten.
    String sdpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
    utLog.i(1,"start save png "+sdpath);
    File pic = new File(sdpath, filename);
    try {
      FileOutputStream out = new FileOutputStream(pic);
      // PNG is lossless, so the quality value 90 has no effect.
      boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
      out.flush();
      out.close();
      if (compressed) {
        utLog.i(1,"save success");
      }else {
        utLog.i(1,"save fail");
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      utLog.i(1,"save exce "+e.getMessage());
    }
  }
}
