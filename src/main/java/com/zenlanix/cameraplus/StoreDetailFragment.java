/*
 * Lists one store tab's items, fetching them from the server in the background the first time the
 * tab's view exists and the user sees it. onShown is the single gate, called from both
 * onViewCreated and setUserVisibleHint. Four flags (viewCreated, userVisible, dataLoaded,
 * dataLoading) decide whether to load and whether the activity's loading indicator shows. Each
 * adapter is registered with CutieManager while the fragment holds it and is unregistered when it
 * is replaced or destroyed.
 */
package com.zenlanix.cameraplus;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenlanix.cameraplus.Utils.ConstUtils;
import com.zenlanix.cameraplus.Utils.CutieManager;
import com.zenlanix.cameraplus.Utils.LogUtils;
import com.zenlanix.cameraplus.Utils.ServerApi;
import com.zenlanix.cameraplus.base.BaseFragment;
import com.zenlanix.cameraplus.bean.StoreDetailResponse;
import com.zenlanix.cameraplus.item.TGNBaseItem;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * One store tab's list (Sticker, Filter, ... or a sub tab of the Cutie tab), loaded from the
 * server the first time the tab is both shown and selected, as CutieListFragment loads Festival.
 * Items on a Cutie sub tab are saved under the Cutie page with the sub tab's name as sub page.
 */
public class StoreDetailFragment extends BaseFragment {
	private static final String TAG = "StoreDetailFragment";
	private String pageName;
	private String pageId;
	private boolean inCutieTab;
	private StoreItemAdapter adapter;
	private ImageView noNetworkImage;
	/**
	 * Parsed items outlive view rebuilds, so a recreated view is refilled without another request.
	 */
	private final ArrayList<TGNBaseItem> items = new ArrayList<>();
	private boolean viewCreated;
	private boolean userVisible;
	/**
	 * Set only by a successful response; an error leaves it false, so the next showing retries.
	 */
	private boolean dataLoaded;
	/**
	 * Blocks a second request while one is in flight.
	 */
	private boolean dataLoading;

	public static Fragment newInstance(String pageName, String pageId, boolean inCutieTab) {
		StoreDetailFragment fragment = new StoreDetailFragment();
		Bundle args = new Bundle();
		args.putString("pageName", pageName);
		args.putString("pageId", pageId);
		args.putBoolean("inCutieTab", inCutieTab);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			pageName = getArguments().getString("pageName");
			pageId = getArguments().getString("pageId");
			inCutieTab = getArguments().getBoolean("inCutieTab");
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common, container, false);
		RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv_main);
		noNetworkImage = (ImageView) view.findViewById(R.id.img_no_network);
		rv.setLayoutManager(new LinearLayoutManager(context));
		// A rebuilt view gets a new adapter, so the previous one is unregistered first.
		if (adapter != null) {
			CutieManager.getInstance(getActivity()).removeAdapter(adapter);
		}
		// Inside the Cutie tab, the adapter uses the Cutie page with this tab's name as sub page;
		// otherwise the tab's name is the page and there is no sub page.
		adapter = inCutieTab ? new StoreItemAdapter(getActivity(), CutieManager.PAGE_CUTIE, pageName, true)
				: new StoreItemAdapter(getActivity(), pageName, null, false);
		rv.setAdapter(adapter);
		// Items already loaded are given to the new adapter straight away.
		if (dataLoaded) {
			adapter.setItems(items);
		}
		CutieManager.getInstance(getActivity()).addAdapter(adapter);
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewCreated = true;
		// A tab opened by tapping gets no setUserVisibleHint after its view exists.
		userVisible = getUserVisibleHint();
		onShown();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		userVisible = isVisibleToUser;
		onShown();
	}

	private void onShown() {
		// Starts at most one load at a time, and only when the view exists and the user sees the
		// tab.
		if (viewCreated && userVisible && !dataLoaded && !dataLoading) {
			loadData();
		}
		// The indicator follows the visible tab: it shows while that tab's load runs and hides
		// otherwise.
		if (viewCreated && userVisible && context instanceof MainActivity) {
			if (dataLoading) {
				((MainActivity) context).showLoading(this);
			} else {
				((MainActivity) context).hideLoading(this);
			}
		}
	}

	private void loadData() {
		dataLoading = true;
		// The blocking request runs on the IO scheduler, and results come back on the main thread,
		// where the adapter is touched.
		Observable.fromCallable(() -> ServerApi.requestStoreDetailSync(pageId))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<StoreDetailResponse>() {
					@Override
					public void onSubscribe(Disposable d) {
						// The subscription is handed to the base fragment.
						addDisposable(d);
					}

					@Override
					public void onNext(StoreDetailResponse response) {
						// Marked loaded before parsing, so a later showing does not request again.
						dataLoaded = true;
						// All Cutie sub tabs share the "Cutie" key, which the download dialog's recommendations read.
						ServerApi.parseDetailData(response, items, inCutieTab ? CutieManager.PAGE_CUTIE : pageName,
								inCutieTab ? pageName : null);
						LogUtils.d(TAG, "onNext: page=" + pageName + ",size=" + items.size());
						// parseDetailData filled items, and the adapter then gets that same list.
						adapter.setItems(items);
					}

					@Override
					public void onError(Throwable e) {
						// A null response (no network, server error) lands here; the next visit retries.
						LogUtils.e(TAG, "onError: page=" + pageName, e);
						done();
					}

					@Override
					public void onComplete() {
						// After onNext on success, the stream ends here; a failure calls onError
						// instead, so done runs exactly once either way.
						done();
					}
				});
	}

	private void done() {
		dataLoading = false;
		if (context instanceof MainActivity) {
			((MainActivity) context).hideLoading(this);
		}
		// The no-network image shows only when nothing is listed and the device is offline; an
		// empty list while online shows no image.
		boolean empty = items.size() == 0 && !ConstUtils.isNetworkConnected(context);
		noNetworkImage.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			// Unregistered and released, so CutieManager no longer holds this adapter.
			CutieManager.getInstance(getActivity()).removeAdapter(adapter);
			adapter.release();
		}
	}
}
