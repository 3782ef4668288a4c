/*
 * Keeps a thread-safe map from string IDs to values of mixed type: float arrays, int arrays,
 * strings and arbitrary objects. The array getters create and store a zeroed 16-element array on
 * first access. The array setters copy into that stored array when it is long enough, so an array
 * handed out earlier sees later writes. Passing null to SetFloat, SetInt or SetStr removes the
 * key.
 */
package com.sc.util;

import java.util.concurrent.ConcurrentHashMap;

public class utDict {
  ConcurrentHashMap<String, Object> mapObj = new ConcurrentHashMap<>();
  public boolean Exist(String str)
  {
    return mapObj.containsKey(str);
  }
  //---------------------------------------------------------------------
  public void SetFloat(String ID, float A,float B,float C,float D)
  {
    SetFloat(ID,new float[]{A,B,C,D,0,0,0,0});
  }
  public void SetFloat(String ID,float[] data)
  {
    if(data==null) {
      mapObj.remove(ID);
    }
    else
    {
      // GetFloat creates a 16-slot array if the ID is absent, so the 8-element array from the
      // four-value SetFloat is copied into it and the stored length stays 16, while a 20-element
      // array replaces the entry instead.
      float[] old = GetFloat(ID);
      if(old!=null && old.length >= data.length) {
        System.arraycopy(data, 0, old, 0, data.length);
      }
      else mapObj.put(ID, data);
    }
  }
  public float[] GetFloat(String ID)
  {
    Object obj = mapObj.get(ID);
    if(obj == null) {
      obj = new float[16];
      mapObj.put(ID,obj);
    }
    // An ID holding another type, such as a string from SetStr, makes this cast throw
    // ClassCastException.
    return (float[])obj;
  }
  //---------------------------------------------------------------------
  public void SetInt(String ID,int A,int B,int C,int D)
  {
    SetInt(ID,new int[]{A,B,C,D,0,0,0,0});
  }
  public void SetInt(String ID,int[] data)
  {
    if(data==null) {
      mapObj.remove(ID);
    }
    else
    {
      // Same copy-or-replace rule as SetFloat: for example, SetInt with four ints writes slots 0
      // to 7 of the 16-slot array and leaves slots 8 to 15 as they were.
      int[] old = GetInt(ID);
      if(old!=null && old.length >= data.length) {
        System.arraycopy(data, 0, old, 0, data.length);
      }
      else mapObj.put(ID, data);
    }
  }
  public int[] GetInt(String ID)
  {
    Object obj = mapObj.get(ID);
    if(obj == null) {
      obj = new int[16];
      mapObj.put(ID,obj);
    }
    return (int[])obj;
  }
  //---------------------------------------------------------------------
  public void SetStr(String ID,String str)
  {
    if(str == null)
    {
      mapObj.remove(ID);
    }else mapObj.put(ID,str);
  }
  public String GetStr(String ID)
  {
    Object obj = mapObj.get(ID);
    // A missing ID yields an empty string rather than null.
    if(obj == null) return "";
    return (String)obj;
  }
  //---------------------------------------------------------------------
  public void SetObj(String ID,Object obj)
  {
    // Unlike the other setters, a null obj is not turned into a removal, and ConcurrentHashMap
    // rejects null values with NullPointerException.
    mapObj.put(ID,obj);
  }
  public Object GetObj(String ID)
  {
    return mapObj.get(ID);
  }
}
