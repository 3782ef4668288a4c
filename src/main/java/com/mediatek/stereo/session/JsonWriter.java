/*
 * Works in the StereoWriter order: write stores the JSON buffer in the parts map, then serialize
 * returns that same map and fills only the parts field.
 */
package com.mediatek.stereo.session;

import com.mediatek.stereo.info.JsonConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts a JSON config buffer into the parts map under "JsonConfig".
 */
public class JsonWriter implements StereoWriter {
    private final byte[] json;
    private final Map<String, byte[]> parts;

    public JsonWriter(byte[] json, Map<String, byte[]> map, JsonConfig config) {
        this.json = json;
        // A caller's map is written into directly, so the caller sees the entry too; null gets a
        // private map.
        this.parts = map != null ? map : new HashMap<String, byte[]>();
    }

    @Override
    public void write() {
        // A null buffer adds no key instead of a null value.
        if (json != null)
            parts.put("JsonConfig", json);
    }

    @Override
    public StereoResult serialize() {
        StereoResult result = new StereoResult();
        result.parts = parts;
        return result;
    }
}
