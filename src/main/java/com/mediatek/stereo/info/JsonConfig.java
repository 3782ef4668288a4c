package com.mediatek.stereo.info;

/**
 * Settings of a JSON capture for JsonWriter (none are read yet).
 */
public class JsonConfig {
}
