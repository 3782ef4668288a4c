/*
 * Base fragment that remembers the host Context from onAttach and gathers subscriptions through
 * addDisposable into a shared CompositeDisposable.
 */
package com.zenlanix.cameraplus.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseFragment extends Fragment {
    protected CompositeDisposable disposables=new CompositeDisposable();
    protected Context context;

    public BaseFragment() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing on detach disposes of every subscription added while attached and leaves the
        // container usable if the fragment is attached again.
        this.disposables.clear();
    }

    protected void addDisposable(Disposable disposable) {
        this.disposables.add(disposable);
    }
}
