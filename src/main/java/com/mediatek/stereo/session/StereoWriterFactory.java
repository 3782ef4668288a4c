/*
 * Maps an integer writer type to a concrete StereoWriter and casts the untyped info argument to
 * the class that writer expects. The caller must pair each key with the matching info type and
 * buffers, and must check the result for null.
 */
package com.mediatek.stereo.session;

import com.mediatek.stereo.info.CaptureConfig;
import com.mediatek.stereo.info.ExifTags;
import com.mediatek.stereo.info.JsonConfig;
import com.mediatek.stereo.info.ParamsSet;
import com.mediatek.stereo.info.StereoCaptureInfo;
import com.mediatek.stereo.info.XmpTags;

import java.util.Map;

/**
 * StereoWriterFactory.
 */
public class StereoWriterFactory {

    /**
     * Create StereoWriter by type.
     * @param key  writer type
     * @param info  info object matching the writer type
     * @return the writer, or null for an unknown type
     */
    public static StereoWriter create(int key, Object info, byte[] buffer1, byte[] buffer2,
                                      Map<String, byte[]> map) {
        StereoWriter writer;

         // Each cast throws ClassCastException when info is of the wrong class. For example, key 2
         // with a StereoCaptureInfo fails, while key 5 with a StereoCaptureInfo builds a
         // StereoCaptureWriter.
         switch (key) {
             case 0:
                 writer = new CaptureWriter(buffer1, buffer2, (CaptureConfig) info);
                 break;
             case 1:
                 writer = new JsonWriter(buffer1, map, (JsonConfig) info);
                 break;
             case 2:
                 writer = new MapWriter(map, (ParamsSet) info);
                 break;
             case 3:
                 writer = new ExifWriter(buffer1, buffer2, map, (ExifTags) info);
                 break;
             case 4:
                 writer = new XmpWriter(buffer1, buffer2, map, (XmpTags) info);
                 break;
            case 5:
                 // buffer1 and buffer2 are passed on as the EXIF and XMP buffers, in that order.
                 writer = new StereoCaptureWriter(buffer1, buffer2, map, (StereoCaptureInfo) info);
                 break;
             default:
                 // Keys outside 0–5 yield null instead of throwing.
                 writer = null;
                 break;
         }

         return writer;
    }
}
