package com.huantansheng.easyphotos.models.ad;

/**
 * The album's ad listener, held by AdListenerHolder; nothing calls it.
 */
public interface AdListener {
}
