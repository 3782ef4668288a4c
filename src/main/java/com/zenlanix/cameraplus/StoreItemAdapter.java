/*
 * Renders a store page as a RecyclerView list of TGNBaseItem rows. Each row's getType picks both
 * the layout and holder created in onCreateViewHolder and the bind method run in onBindViewHolder.
 * State shared across binds is the items list, which setItems replaces, one bannerView reused by
 * every DB1 row, and adCache, which holds loaded ads by adapter position. Taps go to CutieManager
 * for single contents and groups, or to MainActivity for banner page switches and the horizontal
 * row's "all" button. The host calls release when the page goes away, to stop the banner, destroy
 * cached ads and empty the list.
 */
package com.zenlanix.cameraplus;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanix.cameraplus.Utils.ConstUtils;
import com.zenlanix.cameraplus.Utils.CutieManager;
import com.zenlanix.cameraplus.Utils.LogUtils;
import com.zenlanix.cameraplus.Utils.ServerApi;
import com.zenlanix.cameraplus.Utils.ad.AdManager;
import com.zenlanix.cameraplus.Utils.ad.MyAdListener;
import com.zenlanix.cameraplus.View.BannerView;
import com.zenlanix.cameraplus.View.BannerViewEntity;
import com.zenlanix.cameraplus.bean.AdRequestParam;
import com.zenlanix.cameraplus.bean.CuteContent;
import com.zenlanix.cameraplus.bean.TabBean;
import com.zenlanix.cameraplus.item.BaseItem;
import com.zenlanix.cameraplus.item.DB1item;
import com.zenlanix.cameraplus.item.GroupItem;
import com.zenlanix.cameraplus.item.ImgItem;
import com.zenlanix.cameraplus.item.ListItem;
import com.zenlanix.cameraplus.item.TG4Adapter;
import com.zenlanix.cameraplus.item.TG4Item;
import com.zenlanix.cameraplus.item.TGNBaseItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * 适配器，处理页面显示以及点击事件
 */
public class StoreItemAdapter extends RecyclerView.Adapter{
	private static final String TAG = "StoreItemAdapter";
	/**
	 * Backing list for every position; the adapter owns this ArrayList and setItems copies entries
	 * into it, so the caller's list is not kept.
	 */
	private List<TGNBaseItem> items;
	private LayoutInflater inflater;
	/**
	 * At most one banner exists at a time: the one built by the latest bindDb1Holder call, or null
	 * before any DB1 bind and after release.
	 */
	private BannerView bannerView;
	private Activity activity;

	private CutieManager cutieManager;
	private AdManager adManager;
	/**
	 * pageName is fixed for the adapter's lifetime and picks behaviour: "Festival" (any case)
	 * restyles titles and hides the TG4 "all" button, while "Sticker" and "Filter" (exact case)
	 * choose the group screen in clickGroup; pageId is only passed on to clickSingle.
	 */
	private String pageName,pageId;
	/**
	 * Passed unchanged to CutieManager.clickSingle and to each TG4Adapter.
	 */
	private boolean sharedFlag;

	/**
	 * Entries are added only by the ad load callback in bindAdHolder and removed only by release;
	 * setItems leaves them in place under their old positions.
	 */
	private SparseArray<Object> adCache;//<key=position,value=ad>

	/**
	 * Package-private, so only code in this package constructs the adapter; the CutieManager and
	 * AdManager instances come from their getInstance calls.
	 */
	StoreItemAdapter(Activity context, String pName, String pId, boolean shareFlag) {
		items = new ArrayList<>();
		adCache = new SparseArray<>();
		activity = context;
		pageName = pName;
		pageId = pId;
		sharedFlag = shareFlag;
		cutieManager = CutieManager.getInstance(context);
		adManager = AdManager.getInstance();
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Teardown order: stop the banner's auto scroll first, then hand every cached ad to
	 * AdManager.destroyAd, then empty the cache and the item list.
	 */
	void release() {
		LogUtils.d(TAG,"onDestroy: ");
		if (bannerView != null) {
			bannerView.stopAutoScroll();
			bannerView = null;
		}
		//adCache的销毁
		int size = adCache.size();
		// valueAt walks the cached ads by index in key order; the loop bound is read once before
		// any ad is destroyed.
		for (int i = 0; i < size; i++) {
			Object ad = adCache.valueAt(i);
			adManager.destroyAd(ad);
		}
		adCache.clear();
		items.clear();
	}

	/**
	 * Replaces all rows and rebinds the whole list with notifyDataSetChanged; a null argument
	 * makes ArrayList.addAll throw NullPointerException after the old rows are already cleared.
	 */
	public void setItems(ArrayList<TGNBaseItem> tabItems) {
		items.clear();
		items.addAll(tabItems);
		notifyDataSetChanged();
	}

	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		BaseViewHolder holder;
		View view;
		switch (viewType) {
			case ServerApi.STYLE_List:	//广告
				view = inflater.inflate(R.layout.item_ad, parent, false);
				holder = new AdViewHolder(view);
				break;
			case ServerApi.STYLE_IMG:	//图片
				view = inflater.inflate(R.layout.item_img, parent, false);
				holder = new ImgViewHolder(view);
				break;
			case ServerApi.STYLE_GN1:
			case ServerApi.STYLE_TG1:	//单行1个item
				view = inflater.inflate(R.layout.item_tgn1, parent, false);
				holder = new Tgn1ViewHolder(view);
				break;
			case ServerApi.STYLE_GN2:
			case ServerApi.STYLE_TG2:	//单行2个item
				view = inflater.inflate(R.layout.item_tgn2, parent, false);
				holder = new Tgn2ViewHolder(view);
				break;
			case ServerApi.STYLE_GN3:
			case ServerApi.STYLE_TG3:	//单行3个item
				view = inflater.inflate(R.layout.item_tgn3, parent, false);
				holder = new Tgn3ViewHolder(view);
				break;
			case ServerApi.STYLE_DB1:	//DB1-BannerView
				view = inflater.inflate(R.layout.item_db1, parent, false);
				holder = new Db1ViewHolder(view);
				break;
			case ServerApi.STYLE_TG4:
				view = inflater.inflate(R.layout.item_tg4, parent, false);
				holder = new Tg4ViewHolder(view);
				break;
			default:
				throw new IllegalArgumentException("viewType " + viewType + " is unsupported");
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// Dispatches on the same type used at creation; RecyclerView only binds a holder to
		// positions of its own view type, so each cast matches the holder made in
		// onCreateViewHolder.
		int type = getItemViewType(position);
		switch (type) {
			case ServerApi.STYLE_List:	//广告
				bindAdHolder((AdViewHolder) holder, position);
				break;
			case ServerApi.STYLE_IMG:
				bindImgHolder((ImgViewHolder) holder,position);
				break;
			case ServerApi.STYLE_GN1:
			case ServerApi.STYLE_TG1:
				bindTgn1Holder((Tgn1ViewHolder)holder, position);
				break;
			case ServerApi.STYLE_GN2:
			case ServerApi.STYLE_TG2:
				bindTgn2Holder((Tgn2ViewHolder)holder,position);
				break;
			case ServerApi.STYLE_GN3:
			case ServerApi.STYLE_TG3:
				bindTgn3Holder((Tgn3ViewHolder)holder,position);
				break;
			case ServerApi.STYLE_TG4:
				bindTg4Holder((Tg4ViewHolder) holder, position);
				break;
			case ServerApi.STYLE_DB1:
				bindDb1Holder((Db1ViewHolder)holder,position);
				break;
		}
		// Only the last row gets a 10dp bottom margin and every other row is reset to 0, because a
		// recycled holder that was once last would otherwise keep the margin. With 5 items,
		// position 4 gets dp2px(10) and positions 0 to 3 get 0. Layout params of any other class
		// are left unchanged.
		ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
		LogUtils.d(TAG,"onBindViewHolder: pos="+position+",params="+params);
		if (params instanceof FrameLayout.LayoutParams) {
			if (position == getItemCount()-1) {
				((FrameLayout.LayoutParams) params).bottomMargin = ConstUtils.dp2px(activity,10);
			} else {
				((FrameLayout.LayoutParams) params).bottomMargin = 0;
			}
		} else if (params instanceof RecyclerView.LayoutParams) {
			if (position == getItemCount()-1) {
				((RecyclerView.LayoutParams) params).bottomMargin = ConstUtils.dp2px(activity,10);
			} else {
				((RecyclerView.LayoutParams) params).bottomMargin = 0;
			}
		}
	}

	/**
	 * Binds only when the row really is an ImgItem. The placeholder shows until Glide finishes
	 * loading the URL, and Glide.with(activity) ties the request to the activity's lifecycle.
	 */
	private void bindImgHolder(ImgViewHolder holder, int position) {
		TGNBaseItem item = items.get(position);
		if (item instanceof ImgItem) {
			ImgItem imgItem = (ImgItem) item;
			RequestOptions glideOptions = new RequestOptions().placeholder(R.drawable.default_1008_540);// 显示的默认图片
			Glide.with(activity).load(imgItem.getImgUrl()).apply(glideOptions).into(holder.imageView);
		}
	}

	/**
	 * Binds a DB1 row only when the item is a DB1item.
	 */
	private void bindDb1Holder(Db1ViewHolder holder, int position) {
		TGNBaseItem item = items.get(position);
		if (item instanceof DB1item) {
			DB1item db1item = (DB1item) item;
			// Stops the previous banner's scrolling and removes it from this holder's container
			// before a new banner is added, so repeated binds of one container do not stack
			// banners.
			if (bannerView != null) {
				bannerView.stopAutoScroll();
				holder.bannerContainer.removeView(bannerView);
			}
			bannerView = new BannerView(activity);
			// Every bind of a DB1 row builds a fresh banner. The previous instance has its auto
			// scroll stopped before it is replaced.
			bannerView.setLoopData(db1item.getEntities(),true, false);
			// The listener receives an index into db1item's entities; the lambda keeps this bind's
			// db1item, so a later rebind with another item builds a new listener.
			bannerView.setOnItemClickListener(position1 -> bindBannerEntity(db1item,position1));
			holder.bannerContainer.addView(bannerView);
		}
	}

	/**
	 * The local pageName is the entity's own page, not the adapter field. Page navigation wins
	 * when the entity has a page and the host is MainActivity, and the flag passed is whether the
	 * title starts with "gp_01_". Otherwise a group entity is routed by its sku prefix. Example:
	 * pageName null and sku "gp_05_abc" start the sticker group, "gp_02_abc" starts the filter
	 * group, and a null sku or any other prefix does nothing.
	 */
	private void bindBannerEntity(DB1item db1Item, int position1) {
		//跳转，单个或者套装
		BannerViewEntity bannerViewEntity = db1Item.getEntities().get(position1);
		String pageName = bannerViewEntity.getPageName();
		String title = bannerViewEntity.getTitle();
		GroupItem groupItem = bannerViewEntity.getGroupItem();
		LogUtils.d(TAG,"bindDB1ViewHolder: bannerViewEntity="+bannerViewEntity);
		if (pageName != null && activity instanceof MainActivity) {
			((MainActivity) activity).bannerCuteType(pageName, title != null &&
					title.startsWith("gp_01_"));
		} else if (groupItem != null) {
			String id = groupItem.getGroupSku();
			LogUtils.d(TAG,"bindDB1ViewHolder: group entity id="+id);
			if (id != null && id.startsWith("gp_02_")) {//filter
				cutieManager.startFilterGroup(activity,groupItem,"Filter");
			} else if (id != null && id.startsWith("gp_05_")) {//sticker
				cutieManager.startStickerGroup(activity, groupItem,"Sticker");
			}
		}
	}

	/**
	 * Title visibility is set on every bind because holders are recycled. The Festival style is
	 * only ever applied, never reverted, which holds up because pageName cannot change within one
	 * adapter.
	 */
	private void bindTgn1Holder(BaseViewHolder holder, int position) {
		TGNBaseItem item = items.get(position);
		List<CuteContent> cuteContentList = item.getCuteContentList();
		List<GroupItem> groupItems = item.getGroupItemList();
		Tgn1ViewHolder viewHolder = (Tgn1ViewHolder) holder;
		String title = item.getTitle();
		if (title != null) {
			viewHolder.title.setVisibility(View.VISIBLE);
			viewHolder.title.setText(title);
			if ("Festival".equalsIgnoreCase(pageName)) {
				viewHolder.title.setTextAppearance(activity,R.style.TGN4TitleStyle);
			}
		} else {
			viewHolder.title.setVisibility(View.GONE);
		}
		// isGroup chooses which list drives the row; only its first entry is shown. A group's
		// getGroupContents must be non-empty, because get(0) supplies the new/hot badge.
		if (item.isGroup()) {
			//tgn1:套装
			View[] items = new View[]{viewHolder.item};
			cutieManager.showItemSize(viewHolder.itemView,groupItems, items);
			if (groupItems != null && groupItems.size() > 0) {
				GroupItem groupItem = groupItems.get(0);
				cutieManager.setItemPic(viewHolder.pic,groupItem.getShowPic(), activity,1);
				cutieManager.setNewHot(viewHolder.subscript, groupItem.getGroupContents().get(0));
				ConstUtils.click(viewHolder.item,() -> {
					LogUtils.d(TAG,"run: click group pageName="+pageName);
					clickGroup(groupItem);
				});
			}
		} else {
			//tgn1:单个
			View[] items = new View[]{viewHolder.item};
			cutieManager.showItemSize(viewHolder.itemView,cuteContentList,items);
			if (cuteContentList != null && cuteContentList.size() > 0) {
				CuteContent CuteContent = cuteContentList.get(0);
				cutieManager.setItemPic(viewHolder.pic,CuteContent.getShowpicUrl(),activity,1);
				cutieManager.setNewHot(viewHolder.subscript,CuteContent );
				// The one-slot layout has no price views, so clickSingle gets null for both; a
				// finished download only sets CutieManager's refresh flag.
				ConstUtils.click(viewHolder.item,() -> {
					cutieManager.clickSingle(CuteContent,pageName,pageId,sharedFlag,activity,
							null,null, new CutieManager.DownCallback() {
								@Override
								public void onDownloaded() {
									cutieManager.setRefreshFlag();
								}
							});
				});
			}
		}
	}

	//tgn2
	private void bindTgn2Holder(BaseViewHolder holder, int position) {
		TGNBaseItem item = items.get(position);
		List<CuteContent> cuteContentList = item.getCuteContentList();
		List<GroupItem> groupItems = item.getGroupItemList();
		Tgn2ViewHolder viewHolder = (Tgn2ViewHolder) holder;
		String title = item.getTitle();
		if (title != null) {
			viewHolder.title.setVisibility(View.VISIBLE);
			viewHolder.title.setText(title);
			if ("Festival".equalsIgnoreCase(pageName)) {
				viewHolder.title.setTextAppearance(activity,R.style.TGN4TitleStyle);
			}
		} else {
			viewHolder.title.setVisibility(View.GONE);
		}
		if (item.isGroup()) {
			//tgn2:套装
			View[] items = new View[]{viewHolder.item1, viewHolder.item2};
			cutieManager.showItemSize(viewHolder.itemView,groupItems, items);
			if (groupItems != null && groupItems.size() > 0) {
				for (int i1 = 0; i1 < groupItems.size(); i1++) {
					GroupItem groupItem = groupItems.get(i1);
					if (i1 == 0) {
						viewHolder.name1.setText(groupItem.getGroupName());
						cutieManager.setItemPic(viewHolder.pic1, groupItem.getShowPic(), activity,2);
						// getGroupContents().get(0) needs each group to have at least one content,
						// or the bind throws.
						cutieManager.setNewHot(viewHolder.subscript1, groupItem.getGroupContents().get(0));
						boolean isPriceShow = cutieManager.setPrice(viewHolder.priceBg1, viewHolder.price1, groupItem);
						viewHolder.ad1.setVisibility(isPriceShow ? View.VISIBLE : View.GONE);
						ConstUtils.click(viewHolder.item1,() -> {
							clickGroup(groupItem);
						});

					} else if (i1 == 1) {
						viewHolder.name2.setText(groupItem.getGroupName());
						cutieManager.setItemPic(viewHolder.pic2, groupItem.getShowPic(), activity,2);
						cutieManager.setNewHot(viewHolder.subscript2, groupItem.getGroupContents().get(0));
						boolean isPriceShow = cutieManager.setPrice(viewHolder.priceBg2, viewHolder.price2, groupItem);
						viewHolder.ad2.setVisibility(isPriceShow ? View.VISIBLE : View.GONE);
						ConstUtils.click(viewHolder.item2,() -> {
							clickGroup(groupItem);
						});
					}
				}
			}
		} else {
			//tgn2:单个
			View[] items = new View[]{viewHolder.item1, viewHolder.item2};
			cutieManager.showItemSize(viewHolder.itemView,cuteContentList,items);
			if (cuteContentList != null && cuteContentList.size() > 0) {
				for (int i1 = 0; i1 < cuteContentList.size(); i1++) {
					CuteContent cuteContent = cuteContentList.get(i1);
					if (i1 == 0) {
						viewHolder.name1.setText(cuteContent.getName());
						cutieManager.setItemPic(viewHolder.pic1,cuteContent.getShowpicUrl(),activity,2);
						cutieManager.setNewHot(viewHolder.subscript1, cuteContent);
						boolean isPriceShow = cutieManager.setPrice(viewHolder.priceBg1,viewHolder.price1,cuteContent);
						viewHolder.ad1.setVisibility(isPriceShow?View.VISIBLE:View.GONE);
						ConstUtils.click(viewHolder.item1,() -> {
							// Unlike the one-slot row, this slot's own price views are passed so
							// clickSingle can work on them for this content.
							cutieManager.clickSingle(cuteContent,pageName,pageId,sharedFlag,activity,
									viewHolder.price1,viewHolder.priceBg1, new CutieManager.DownCallback() {
										@Override
										public void onDownloaded() {
											cutieManager.setRefreshFlag();
										}
									});
						});

					} else if (i1 == 1) {
						viewHolder.name2.setText(cuteContent.getName());
						cutieManager.setItemPic(viewHolder.pic2,cuteContent.getShowpicUrl(),activity,2);
						cutieManager.setNewHot(viewHolder.subscript2, cuteContent);
						boolean isPriceShow = cutieManager.setPrice(viewHolder.priceBg2,viewHolder.price2,cuteContent);
						viewHolder.ad2.setVisibility(isPriceShow?View.VISIBLE:View.GONE);
						ConstUtils.click(viewHolder.item2,() -> {
							cutieManager.clickSingle(cuteContent,pageName,pageId,sharedFlag,activity,
									viewHolder.price2,viewHolder.priceBg2, new CutieManager.DownCallback() {
										@Override
										public void onDownloaded() {
											cutieManager.setRefreshFlag();
										}
									});
						});
					}
				}
			}
		}
	}

	/**
	 * Same scheme as bindTgn2Holder with three slots: entries at index 0, 1 and 2 are bound and
	 * any fourth or later entry is ignored. Each group needs at least one content for its badge.
	 */
	private void bindTgn3Holder(BaseViewHolder holder, int position) {
		TGNBaseItem item = items.get(position);
		List<CuteContent> list = item.getCuteContentList();
		List<GroupItem> groupItems = item.getGroupItemList();
		Tgn3ViewHolder viewHolder = (Tgn3ViewHolder) holder;
		String title = item.getTitle();
		LogUtils.d(TAG,"bindTGN3ViewHolder: pos="+position+",title="+title);
		if (title != null) {
			viewHolder.title.setVisibility(View.VISIBLE);
			viewHolder.title.setText(title);
			if ("Festival".equalsIgnoreCase(pageName)) {
				viewHolder.title.setTextAppearance(activity,R.style.TGN4TitleStyle);
			}
		} else {
			viewHolder.title.setVisibility(View.GONE);
		}
		if (item.isGroup()) {
			//tgn3:套装
			View[] items = new View[]{viewHolder.item1, viewHolder.item2, viewHolder.item3};
			cutieManager.showItemSize(viewHolder.itemView,groupItems, items);
			if (groupItems != null && groupItems.size() > 0) {
				for (int i2 = 0; i2 < groupItems.size(); i2++) {
					GroupItem groupItem = groupItems.get(i2);
					if (i2 == 0) {
						viewHolder.name1.setText(groupItem.getGroupName());
						cutieManager.setItemPic(viewHolder.pic1, groupItem.getShowPic(), activity,3);
						cutieManager.setNewHot(viewHolder.subscript1, groupItem.getGroupContents().get(0));
						boolean isPriceShow = cutieManager.setPrice(viewHolder.priceBg1, viewHolder.price1, groupItem);
						viewHolder.ad1.setVisibility(isPriceShow ? View.VISIBLE : View.GONE);
						ConstUtils.click(viewHolder.item1,() -> {
							clickGroup(groupItem);
						});
					} else if (i2 == 1) {
						viewHolder.name2.setText(groupItem.getGroupName());
						cutieManager.setItemPic(viewHolder.pic2, groupItem.getShowPic(), activity,3);
						cutieManager.setNewHot(viewHolder.subscript2, groupItem.getGroupContents().get(0));
						boolean isPriceShow = cutieManager.setPrice(viewHolder.priceBg2, viewHolder.price2, groupItem);
						viewHolder.ad2.setVisibility(isPriceShow ? View.VISIBLE : View.GONE);
						ConstUtils.click(viewHolder.item2,() -> {
							clickGroup(groupItem);
						});
					} else if (i2 == 2) {
						viewHolder.name3.setText(groupItem.getGroupName());
						cutieManager.setItemPic(viewHolder.pic3, groupItem.getShowPic(), activity,3);
						cutieManager.setNewHot(viewHolder.subscript3, groupItem.getGroupContents().get(0));
						boolean isPriceShow = cutieManager.setPrice(viewHolder.priceBg3, viewHolder.price3, groupItem);
						viewHolder.ad3.setVisibility(isPriceShow ? View.VISIBLE : View.GONE);
						ConstUtils.click(viewHolder.item3,() -> {
							clickGroup(groupItem);
						});
					}
				}
			}
		} else {
			//tgn3:单个
			View[] items = new View[]{viewHolder.item1, viewHolder.item2, viewHolder.item3};
			// showItemSize gets the whole list and all three slot views, even when the list holds
			// fewer than three entries.
			cutieManager.showItemSize(viewHolder.itemView,list,items);
			if (list != null && list.size() > 0) {
				LogUtils.d(TAG, "bindTGN3ViewHolder: size=" + list.size());
				for (int i = 0; i < list.size(); i++) {
					CuteContent cuteContent = list.get(i);
					if (i==0) {
						viewHolder.name1.setText(cuteContent.getName());
						cutieManager.setItemPic(viewHolder.pic1, cuteContent.getShowpicUrl(), activity,3);
						cutieManager.setNewHot(viewHolder.subscript1, cuteContent);
						boolean isPriceShow = cutieManager.setPrice(viewHolder.priceBg1,viewHolder.price1,cuteContent);
						viewHolder.ad1.setVisibility(isPriceShow?View.VISIBLE:View.GONE);
						ConstUtils.click(viewHolder.item1,() -> {
							cutieManager.clickSingle(cuteContent,pageName,pageId,sharedFlag,activity,
									viewHolder.price1,viewHolder.priceBg1,new CutieManager.DownCallback() {
										@Override
										public void onDownloaded() {
											cutieManager.setRefreshFlag();
										}
									});
						});
					} else if (i==1) {
						viewHolder.name2.setText(cuteContent.getName());
						cutieManager.setItemPic(viewHolder.pic2, cuteContent.getShowpicUrl(), activity,3);
						cutieManager.setNewHot(viewHolder.subscript2, cuteContent);
						boolean isPriceShow = cutieManager.setPrice(viewHolder.priceBg2, viewHolder.price2, cuteContent);
						viewHolder.ad2.setVisibility(isPriceShow ? View.VISIBLE : View.GONE);
						ConstUtils.click(viewHolder.item2,() -> {
							cutieManager.clickSingle(cuteContent,pageName,pageId,sharedFlag,activity,
									viewHolder.price2,viewHolder.priceBg2,new CutieManager.DownCallback() {
										@Override
										public void onDownloaded() {
											cutieManager.setRefreshFlag();
										}
									});
						});
					} else if (i==2) {
						viewHolder.name3.setText(cuteContent.getName());
						cutieManager.setItemPic(viewHolder.pic3, cuteContent.getShowpicUrl(), activity,3);
						cutieManager.setNewHot(viewHolder.subscript3, cuteContent);
						boolean isPriceShow = cutieManager.setPrice(viewHolder.priceBg3, viewHolder.price3, cuteContent);
						viewHolder.ad3.setVisibility(isPriceShow ? View.VISIBLE : View.GONE);
						ConstUtils.click(viewHolder.item3,() -> {
							cutieManager.clickSingle(cuteContent,pageName,pageId,sharedFlag,activity,
									viewHolder.price3,viewHolder.priceBg3,new CutieManager.DownCallback() {
										@Override
										public void onDownloaded() {
											cutieManager.setRefreshFlag();
										}
									});
						});
					}
				}
			}
		}
	}

	/**
	 * Routes by the adapter's pageName rather than by the group's sku, using an exact
	 * case-sensitive match. Example: pageName "Sticker" opens the sticker group, while "sticker",
	 * null or any other page does nothing.
	 */
	private void clickGroup(GroupItem groupItem) {
		LogUtils.d(TAG, "clickGroup() called with: mPageName = [" + pageName +
				"],GroupSku=[" + groupItem.getGroupSku() + "]");
		if (pageName != null) {
			switch (pageName) {
				case "Sticker":
					cutieManager.startStickerGroup(activity, groupItem, pageName);
					break;
				case "Filter":
					cutieManager.startFilterGroup(activity, groupItem, pageName);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * A new horizontal LinearLayoutManager and TG4Adapter are built on every bind, so a recycled
	 * holder shows only the current TG4Item. Rows that are not TG4Item instances are left unbound.
	 */
	private void bindTg4Holder(Tg4ViewHolder holder, int position) {
		TGNBaseItem item = items.get(position);
		if (item instanceof TG4Item) {
			TG4Item item1 = (TG4Item) item;
			holder.title.setText(item.getTitle());
			LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			holder.recycler.setLayoutManager(layoutManager);
			// For Festival pages the "all" button is hidden; otherwise a tap logs
			// "all_<page>_click" (page "Sticker" gives "all_Sticker_click") and switches
			// MainActivity's pager to that row's page. The cast needs the host to be a
			// MainActivity when the button is tapped.
			boolean isFestival = "Festival".equalsIgnoreCase(pageName);
			TG4Adapter adapter = new TG4Adapter(activity, item1,sharedFlag,isFestival);
			holder.recycler.setAdapter(adapter);
			if (isFestival) {
				holder.allButton.setVisibility(View.GONE);
			} else {
				holder.allButton.setVisibility(View.VISIBLE);
				ConstUtils.click(holder.allButton, () -> {
					String page = item1.getPageName();
					String id = item1.getPageId();
					LogUtils.d(TAG,"tg4 click all: pageName="+page+",pageId="+id);
					AppContext.getAnalytics().logEvent("all_"+page+"_click",null);
					TabBean tabBean = new TabBean(page,id);
					((MainActivity)activity).setPager(tabBean);
				});
			}
		}
	}

	/**
	 * A cached ad for this position is drawn into the container at once. Otherwise the container
	 * is hidden and a request is made; on success the ad is cached under this position and drawn
	 * into the holder captured by the callback. A failure is only logged and nothing is cached, so
	 * the next bind of the position asks again. An empty or null param list makes no request and
	 * leaves the container hidden.
	 */
	private void bindAdHolder(AdViewHolder holder, int position) {
		final BaseItem baseItem = items.get(position);
		if (baseItem instanceof ListItem) {
			//缓存中已经加载广告
			if (adCache.get(position) != null) {
				LogUtils.d(TAG, "bindAdViewHolder: ad loaded pos=" + position +
						",mPageName=" + pageName);
				adManager.parseListAd(adCache.get(position), holder.container,activity);
				return;
			}
			//缓存中没有就发起广告请求
			holder.container.setVisibility(View.GONE);
			List<AdRequestParam.ADParam> paramList = ((ListItem) baseItem).getParamList();
			if (paramList != null && paramList.size() > 0) {
				adManager.loadListAd(activity, paramList, new MyAdListener() {
					@Override
					public void onAdLoaded(Object ad) {
						LogUtils.d(TAG, "onAdLoaded: position=" + position + ",mPageName=" +
								pageName);
						//缓存广告
						adCache.put(position, ad);
						adManager.parseListAd(ad, holder.container,activity);
					}

					@Override
					public void onLoadFailed(int errorCode) {
						LogUtils.e(TAG, "onLoadFailed: position=" + position +
								",errorCode=" + errorCode +
								",mPageName=" + pageName);
					}

					@Override
					public void onAdClosed(Object ad) {

					}

					@Override
					public void onRewarded() {

					}
				});
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// items is assigned once in the constructor, so the type always comes from the item
		// itself; an index outside the list throws from items.get.
		return items != null ? items.get(position).getType() : super.getItemViewType(position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}


	/**
	 * Common base type, letting the bind methods for the one-, two- and three-slot rows take a
	 * BaseViewHolder and cast it to the concrete holder.
	 */
	static class BaseViewHolder extends RecyclerView.ViewHolder {
		BaseViewHolder(View itemView) {
			super(itemView);
		}
	}

	//广告
	static class AdViewHolder extends BaseViewHolder {
		ViewGroup container;
		AdViewHolder(View v) {
			super(v);
			// Not recyclable, so the holder captured by an in-flight ad callback is not handed to
			// another position before the ad arrives.
			setIsRecyclable(false);
			container = v.findViewById(R.id.container);
		}
	}

	//横滑
	static class Tg4ViewHolder extends BaseViewHolder {
		/**
		 * Views of the horizontal row: the nested list, its title and the "all" button.
		 */
		RecyclerView recycler;
		TextView title;
		TextView allButton;
		ImageView mask;
		Tg4ViewHolder(View v) {
			super(v);
			recycler = v.findViewById(R.id.tg4_recycler);
			title = v.findViewById(R.id.tg4_title);
			allButton = v.findViewById(R.id.tg4_all);
			mask = v.findViewById(R.id.tg4_mask);
		}
	}

	//单行3个
	static class Tgn3ViewHolder extends BaseViewHolder {
		/**
		 * Views grouped by slot 1 to 3; bindTgn3Holder fills slot n from the nth entry of the
		 * row's list.
		 */
		TextView title;
		ImageView pic1, pic2, pic3, subscript1, subscript2, subscript3;
		TextView name1, name2, name3, price1, price2, price3;
		ViewGroup priceBg1, priceBg2, priceBg3, item1, item2, item3;
		View ad1, ad2, ad3;

		Tgn3ViewHolder(View itemView) {
			super(itemView);
			title = itemView.findViewById(R.id.tg3_title);
			pic1 = itemView.findViewById(R.id.tg3_pic1);
			pic2 = itemView.findViewById(R.id.tg3_pic2);
			pic3 = itemView.findViewById(R.id.tg3_pic3);
			name1 = itemView.findViewById(R.id.tg3_name1);
			name2 = itemView.findViewById(R.id.tg3_name2);
			name3 = itemView.findViewById(R.id.tg3_name3);
			price1 = itemView.findViewById(R.id.tg3_price1);
			price2 = itemView.findViewById(R.id.tg3_price2);
			price3 = itemView.findViewById(R.id.tg3_price3);
			priceBg1 = itemView.findViewById(R.id.tg3_price_bg1);
			priceBg2 = itemView.findViewById(R.id.tg3_price_bg2);
			priceBg3 = itemView.findViewById(R.id.tg3_price_bg3);
			subscript1 = itemView.findViewById(R.id.tg3_subscript1);
			subscript2 = itemView.findViewById(R.id.tg3_subscript2);
			subscript3 = itemView.findViewById(R.id.tg3_subscript3);
			item1 = itemView.findViewById(R.id.tg3_item1);
			item2 = itemView.findViewById(R.id.tg3_item2);
			item3 = itemView.findViewById(R.id.tg3_item3);
			ad1 = itemView.findViewById(R.id.iv_ad1);
			ad2 = itemView.findViewById(R.id.iv_ad2);
			ad3 = itemView.findViewById(R.id.iv_ad3);
		}
	}

	//单行2张
	static class Tgn2ViewHolder extends BaseViewHolder {
		/**
		 * Views grouped by slot 1 and 2; bindTgn2Holder fills slot n from the nth entry of the
		 * row's list.
		 */
		TextView title;
		ImageView pic1, pic2, subscript1, subscript2;
		TextView name1, name2, price1, price2;
		ViewGroup priceBg1, priceBg2, item1, item2;
		View ad1, ad2;

		Tgn2ViewHolder(View itemView) {
			super(itemView);
			title = itemView.findViewById(R.id.tg2_title);
			pic1 = itemView.findViewById(R.id.tg2_pic1);
			pic2 = itemView.findViewById(R.id.tg2_pic2);
			name1 = itemView.findViewById(R.id.tg2_name1);
			name2 = itemView.findViewById(R.id.tg2_name2);
			price1 = itemView.findViewById(R.id.tg2_price1);
			price2 = itemView.findViewById(R.id.tg2_price2);
			priceBg1 = itemView.findViewById(R.id.tg2_price_bg1);
			priceBg2 = itemView.findViewById(R.id.tg2_price_bg2);
			subscript1 = itemView.findViewById(R.id.tg2_subscript1);
			subscript2 = itemView.findViewById(R.id.tg2_subscript2);
			item1 = itemView.findViewById(R.id.tg2_item1);
			item2 = itemView.findViewById(R.id.tg2_item2);
			ad1 = itemView.findViewById(R.id.iv_ad1);
			ad2 = itemView.findViewById(R.id.iv_ad2);
		}
	}

	//单行1张
	static class Tgn1ViewHolder extends BaseViewHolder {
		/**
		 * A single slot with no name or price views, which is why clickSingle gets nulls for this
		 * row.
		 */
		TextView title;
		ImageView pic, subscript;
		View item;

		Tgn1ViewHolder(View itemView) {
			super(itemView);
			title = itemView.findViewById(R.id.tgn1_title);
			pic = itemView.findViewById(R.id.tgn1_pic);
			subscript = itemView.findViewById(R.id.tgn1_subscript);
			item = itemView.findViewById(R.id.tgn1_item);
		}
	}

	//图片
	static class ImgViewHolder extends BaseViewHolder {
		/**
		 * Glide loads into this GifImageView through the ImageView it extends.
		 */
		GifImageView imageView;

		ImgViewHolder(View itemView) {
			super(itemView);
			imageView = itemView.findViewById(R.id.img_view);
		}
	}

	//bannerView
	static class Db1ViewHolder extends BaseViewHolder {
		/**
		 * Holds the BannerView that bindDb1Holder builds and adds on each bind.
		 */
		ViewGroup bannerContainer;

		Db1ViewHolder(View itemView) {
			super(itemView);
			bannerContainer = itemView.findViewById(R.id.banner_container);
		}
	}

}
