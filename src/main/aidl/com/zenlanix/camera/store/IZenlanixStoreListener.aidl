package com.zenlanix.camera.store;

import com.zenlanix.camera.store.CuteGroupInfo;

// Callbacks of the store service to a client app.
interface IZenlanixStoreListener {
    void onRequestAllInfosResult(in List<CuteGroupInfo> result);
    void notifyCuteInfoChanged(in List<CuteGroupInfo> result);
}
