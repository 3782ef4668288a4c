/*
 * Shows one store page as a list and loads its data lazily, only once both its view exists and its
 * tab is visible. The four flags coordinate this: onViewCreated sets viewCreated,
 * setUserVisibleHint sets userVisible, and whichever arrives second passes shouldLoad and starts
 * loadData. loadData fetches the store detail on an IO thread, parses it on the main thread into
 * items and the adapter, then hides MainActivity's loading indicator and shows the no-network
 * image if nothing loaded while offline. Each adapter is registered with CutieManager when the
 * view is built and removed again on detach and destroy.
 */
package com.zenlanix.cameraplus;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * fragment for cute page
 */
public class CutieListFragment extends BaseFragment {
	private static final String TAG = "CutieListFragment";
	static String getLogTag() {
		return TAG;
	}
	private String pageName;
	private String pageId;
	private StoreItemAdapter cutieAdapter;
	/**
	 * Set true only after a non-null response. It stays false after a null response or an error,
	 * so the next visibility change retries.
	 */
	private boolean dataLoaded = false; //数据是否请求过
	private boolean dataLoading = false;  //数据是否正在请求
	private boolean viewCreated = false; //是否已经oncreateview函数
	private boolean userVisible = false; //是否current tab.

	private ImageView noNetworkImage;

	/**
	 * Lives with the fragment rather than the view, so a recreated view can refill a new adapter
	 * without another request.
	 */
	private List<TGNBaseItem> items = new ArrayList<>();

	/**
	 * The arguments are read back in onCreate.
	 */
	public static CutieListFragment newInstance(String pageName, String pageId) {
		CutieListFragment fragment = new CutieListFragment();
		Bundle args = new Bundle();
		args.putString("pageName", pageName);
		args.putString("pageId", pageId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.d(TAG, "onDestroy: ");
		// The adapter is unregistered from CutieManager before it is released.
		if (cutieAdapter != null) {
			CutieManager.getInstance(getActivity()).removeAdapter(cutieAdapter);
			cutieAdapter.release();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			pageName = getArguments().getString("pageName");
			pageId = getArguments().getString("pageId");
			LogUtils.d(TAG, "onCreate: mPageName=" + pageName + ",mPageId=" + pageId
					+ ",address=" + this);
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common, container, false);
		RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv_main);
		noNetworkImage = (ImageView) view.findViewById(R.id.img_no_network);
		rv.setLayoutManager(new LinearLayoutManager(context));
		//此处需要使用activity context，否则在adapter的item中去start sticker,因为parent.context的context类型为TintContextWrapper，没法使用startActivity？
		if (cutieAdapter != null) {
			// A recreated view gets a new adapter, so the previous one is dropped from
			// CutieManager first; otherwise CutieManager would hold both.
			CutieManager.getInstance(getActivity()).removeAdapter(cutieAdapter);
		}
		cutieAdapter = new StoreItemAdapter(getActivity(), pageName, null, false);
		// Reuses data fetched for an earlier view. The cast holds because items is always created
		// as an ArrayList.
		if (dataLoaded) {
			cutieAdapter.setItems((ArrayList<TGNBaseItem>) items);
		}
		rv.setAdapter(cutieAdapter);
		CutieManager.getInstance(getActivity()).addAdapter(cutieAdapter);
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewCreated = true;
		// Example: if setUserVisibleHint(true) arrived before the view existed, shouldLoad was
		// false then. It is true now, so loading starts here.
		if (shouldLoad()) {
			loadData();
			//if not user visible, will register to main in setUserVisibleHint.
		}

		//处理当前用tap tab进入MainActivity，此时setUserVisibleHint不会触发，需要在viewCreate显示loading
		if (userVisible && context instanceof MainActivity) {
			if (dataLoading) {
				((MainActivity)context).showLoading(this);
			} else {
				((MainActivity)context).hideLoading(this);
			}
		}

	}

	/**
	 * 视图已经创建且当前可见，数据没有加载过也没有正在加载
	 */
	private boolean shouldLoad() {
		return viewCreated && userVisible && !dataLoaded && !dataLoading;
	}

	/**
	 * 进行界面数据加载以及界面上loading显示。
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		userVisible = isVisibleToUser;
		LogUtils.d(TAG, "setUserVisibleHint: isVisibleToUser=" + isVisibleToUser + ",pageName=" + pageName);
		// This covers the case where the tab becomes visible after its view was created.
		if (shouldLoad()) {
			loadData();
		}
		// The loading indicator is tracked per fragment via `this`. When this tab becomes visible,
		// it reflects this fragment's own loading state.
		if (isVisibleToUser && context instanceof MainActivity) {
			if (dataLoading) {
				((MainActivity)context).showLoading(this);
			} else {
				((MainActivity)context).hideLoading(this);
			}
		}
	}


	private void loadData() {
		// Set before the async work starts, so repeated visibility calls fail shouldLoad and
		// cannot start a second request.
		dataLoading = true;
		if (context instanceof MainActivity) {
			((MainActivity)context).showLoading(this);
		}

		Observable.create(new ObservableOnSubscribe<StoreDetailResponse>() {
			@Override
			public void subscribe(ObservableEmitter<StoreDetailResponse> emitter) {
				// Runs on the IO thread. The flags are updated here, before anything is emitted to
				// the main thread.
				StoreDetailResponse response = ServerApi.requestStoreDetailSync(pageId);
				if (response != null) {
					dataLoaded = true;
					dataLoading = false;
					emitter.onNext(response);
					emitter.onComplete();
				} else {
					dataLoaded = false;
					dataLoading = false;
					// Ends the stream on a null response; onComplete updates the views on the
					// main thread.
					emitter.onComplete();
				}
			}
		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<StoreDetailResponse>() {
					@Override
					public void onSubscribe(Disposable d) {
						// The subscription is handed to BaseFragment's addDisposable.
						addDisposable(d);
					}


					@Override
					public void onNext(StoreDetailResponse response) {
						// Clears first, so a reload replaces the previous entries instead of
						// adding to them.
						items.clear();
						ServerApi.parseDetailData(response, items, pageName, null);
						LogUtils.d(TAG, "onNext: parseDetailData finish size=" + items.size());
						cutieAdapter.setItems((ArrayList<TGNBaseItem>) items);
					}

					@Override
					public void onError(Throwable e) {
						LogUtils.e(TAG, "onError: ", e);
						// Only dataLoading is reset, so dataLoaded stays false and a later
						// visibility change can retry.
						dataLoading = false;
						updateNetworkState();
					}

					@Override
					public void onComplete() {
						// Reached after a good response and after a null one alike, so the loading
						// indicator is hidden either way.
						updateNetworkState();
					}
				});
	}

	private void updateNetworkState() {
		unregisterFromMain();
		// Example: no items while online hides the image; no items while offline shows it; any
		// items hide it regardless of connectivity.
		if (items.size() == 0 && !ConstUtils.isNetworkConnected(context)) {
			noNetworkImage.setVisibility(View.VISIBLE);
		} else {
			noNetworkImage.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏MainActivity中的loading
	 */
	private void unregisterFromMain() {
		if (context instanceof MainActivity) {
			((MainActivity)context).hideLoading(this);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The adapter is also unregistered on detach, independently of onDestroy.
		CutieManager.getInstance(getActivity()).removeAdapter(cutieAdapter);
	}
}
