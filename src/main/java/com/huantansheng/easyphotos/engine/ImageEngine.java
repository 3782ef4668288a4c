package com.huantansheng.easyphotos.engine;

/**
 * The picture loader a caller may set in EasyPhotosConfig.imageEngine; nothing calls it.
 */
public interface ImageEngine {
}
