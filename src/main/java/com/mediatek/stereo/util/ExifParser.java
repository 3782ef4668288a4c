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
            // configBuffer must not be null; text that is not a JSON object gives an empty object,
            // so every getter returns its default.
            json = new JSONObject(new String(configBuffer, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            Logger.log(TAG, "<ExifParser> not json: " + e.getMessage());
            json = new JSONObject();
        }
    }

    private int i(String key) {
        // optInt converts where it can: 3.7 gives 3, the string "12" gives 12, and anything else
        // gives 0.
        return json.optInt(key, 0);
    }

    public String getMaskInfo() {
        // An object or array gives its JSON text and a string gives itself; a missing key gives
        // null.
        Object mask = json.opt("maskInfo");
        return mask == null ? null : mask.toString();
    }

    public int getJpsWidth() { return i("jpsWidth"); }
    public int getJpsHeight() { return i("jpsHeight"); }
    public int getMaskWidth() { return i("maskWidth"); }
    public int getMaskHeight() { return i("maskHeight"); }
    public int getPosX() { return i("posX"); }
    public int getPosY() { return i("posY"); }
    public int getViewWidth() { return i("viewWidth"); }
    public int getViewHeight() { return i("viewHeight"); }
    public int getOrientation() { return i("orientation"); }
    public int getDepthRotation() { return i("depthRotation"); }
    public int getMainCamPos() { return i("mainCamPos"); }
    public int getTouchX() { return i("touchX"); }
    public int getTouchY() { return i("touchY"); }
    public int getFaceCount() { return i("faceCount"); }
    public int getFocusLeft() { return i("focusLeft"); }
    public int getFocusTop() { return i("focusTop"); }
    public int getFocusRight() { return i("focusRight"); }
    public int getFocusBottom() { return i("focusBottom"); }
    public int getDofLevel() { return i("dofLevel"); }
    public int getLdcWidth() { return i("ldcWidth"); }
    public int getLdcHeight() { return i("ldcHeight"); }

    public double getConvergenceOffset() {
        // Returned as double while the other decimal getters return float, so callers narrow it
        // themselves.
        return json.optDouble("convergenceOffset", 0);
    }

    public float getNear() {
        // Narrowed to float; 0 when missing or not a number.
        return (float) json.optDouble("near", 0);
    }

    public float getFar() {
        return (float) json.optDouble("far", 0);
    }

    public String getFormat() {
        // A missing key gives null rather than ""; a number comes back as its text.
        return json.optString("format", null);
    }

    public String getMime() {
        return json.optString("mime", null);
    }
}
