package com.zenlanix.camera.store;

import com.zenlanix.camera.store.CuteGroupInfo;
import com.zenlanix.camera.store.IZenlanixStoreListener;

// The store service that other apps (the camera) bind to.
interface IZenlanixStoreService {
    void registerListener(IZenlanixStoreListener listener);
    void unregisterListener(IZenlanixStoreListener listener);
    void requestAllCuteInfos();
    void requestCuteGroupInfo(String mode);
    void showDownloadDialog(in CuteGroupInfo info);
}
