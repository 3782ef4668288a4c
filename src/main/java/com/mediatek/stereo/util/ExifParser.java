/*
 * Parses a UTF-8 JSON config buffer once, in the constructor, and serves typed getters over it.
 * Every getter falls back to a default instead of throwing, so a bad or partial buffer yields
 * zeros and nulls rather than errors.
 */
package com.mediatek.stereo.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Reads the capture's JSON config buffer. Each getter reads the key of its own name (getJpsWidth
 * reads "jpsWidth"); a missing key gives 0, 0.0 or null, and "maskInfo" is kept as its JSON text.
 */
public class ExifParser {
    private static final String TAG = Logger.getTag(ExifParser.class.getSimpleName());
    private JSONObject json;

    public ExifParser(byte[] configBuffer) {
        try {
            // Invalid JSON is logged and replaced by an empty object, so every getter then returns
            // its default.
            json = new JSONObject(new String(configBuffer, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            Logger.log(TAG, "<ExifParser> not json: " + e.getMessage());
            json = new JSONObject();
        }
    }

    private int optInt(String key) {
        // optInt also accepts a double, which it truncates (3.7 gives 3), or a numeric string;
        // anything else gives 0.
        return json.optInt(key, 0);
    }

    public String getMaskInfo() {
        // opt returns null only for a missing key; a JSON null comes back as JSONObject.NULL,
        // whose text is "null".
        Object mask = json.opt("maskInfo");
        // For a nested object or array, toString gives its compact JSON text.
        return mask == null ? null : mask.toString();
    }

    public int getJpsWidth() { return optInt("jpsWidth"); }
    public int getJpsHeight() { return optInt("jpsHeight"); }
    public int getMaskWidth() { return optInt("maskWidth"); }
    public int getMaskHeight() { return optInt("maskHeight"); }
    public int getPosX() { return optInt("posX"); }
    public int getPosY() { return optInt("posY"); }
    public int getViewWidth() { return optInt("viewWidth"); }
    public int getViewHeight() { return optInt("viewHeight"); }
    public int getOrientation() { return optInt("orientation"); }
    public int getDepthRotation() { return optInt("depthRotation"); }
    public int getMainCamPos() { return optInt("mainCamPos"); }
    public int getTouchX() { return optInt("touchX"); }
    public int getTouchY() { return optInt("touchY"); }
    public int getFaceCount() { return optInt("faceCount"); }
    public int getFocusLeft() { return optInt("focusLeft"); }
    public int getFocusTop() { return optInt("focusTop"); }
    public int getFocusRight() { return optInt("focusRight"); }
    public int getFocusBottom() { return optInt("focusBottom"); }
    public int getDofLevel() { return optInt("dofLevel"); }
    public int getLdcWidth() { return optInt("ldcWidth"); }
    public int getLdcHeight() { return optInt("ldcHeight"); }

    public double getConvergenceOffset() {
        // Numeric strings are coerced; a missing or non-numeric value gives 0.
        return json.optDouble("convergenceOffset", 0);
    }

    public float getNear() {
        // Narrowed from double to float.
        return (float) json.optDouble("near", 0);
    }

    public float getFar() {
        return (float) json.optDouble("far", 0);
    }

    public String getFormat() {
        // With a null fallback, a missing key returns null; other values are coerced to their
        // string form.
        return json.optString("format", null);
    }

    public String getMime() {
        return json.optString("mime", null);
    }
}
