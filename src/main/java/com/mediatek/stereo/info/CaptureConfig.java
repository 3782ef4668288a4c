package com.mediatek.stereo.info;

/**
 * Settings of a plain capture for CaptureWriter (none are read yet).
 */
public class CaptureConfig {
}
