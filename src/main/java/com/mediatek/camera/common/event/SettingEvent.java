package com.mediatek.camera.common.event;

/**
 * A change of a camera setting.
 */
public class SettingEvent {
}
