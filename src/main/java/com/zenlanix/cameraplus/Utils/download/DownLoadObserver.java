package com.zenlanix.cameraplus.Utils.download;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** Observer of a download; subclasses add what the progress and the end mean to them. */
public abstract class DownLoadObserver implements Observer<DownloadInfo> {
    /**
     * onComplete is left abstract, so each subclass must decide what a finished download means.
     */
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(DownloadInfo downloadInfo) {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }
}
