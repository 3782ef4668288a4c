/*
 * Shows the contents of one group, passed in through the launch intent, as a list under an image
 * header that scrolls with parallax. Item taps and download callbacks go through the shared
 * CutieManager. init2 sets the layout and looks up the views. It then calls loadGroup, which reads
 * the "groupItem" parcelable and the "pageName" string from the extras. Only when the group has at
 * least one content does loadGroup build a GroupContentAdapter and register it with CutieManager.
 * CutieManager then calls back into this activity: onRewarded starts a download of the whole
 * group, hideShowLoadingProgress toggles the overlay, and onDownloaded refreshes the rows.
 */
package com.zenlanix.cameraplus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanix.cameraplus.Utils.ConstUtils;
import com.zenlanix.cameraplus.Utils.CutieManager;
import com.zenlanix.cameraplus.Utils.LogUtils;
import com.zenlanix.cameraplus.Utils.ad.AdManager;
import com.zenlanix.cameraplus.View.ParallaxRecyclerAdapter;
import com.zenlanix.cameraplus.base.BaseActivity;
import com.zenlanix.cameraplus.bean.CuteContent;
import com.zenlanix.cameraplus.item.GroupItem;

import java.util.List;

public class FilterDetailsActivity extends BaseActivity implements CutieManager.DownCallback,CutieManager.PayDownCallback{
/**
 * Loading overlay that hideShowLoadingProgress shows or hides whenever CutieManager reports that a
 * download has started or ended.
 */
private  View progressLayout;

private RecyclerView recyclerView;
/**
 * Group read from the intent extras. It is also passed to CutieManager for both item clicks and
 * downloads; it stays null when the extras lack it, and then no list is built.
 */
private GroupItem groupItem;
/**
 * Page name from the extras, forwarded unchanged to CutieManager with each click and each
 * download.
 */
private  String pageName;

    private static final String TAG = "FilterDetailsActivity";
    private CutieManager cutieManager;
    /**
     * Stays null unless loadGroup found contents. It is registered with CutieManager in loadGroup
     * and removed again in onDestroy.
     */
    private  GroupContentAdapter adapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public void init2() {
        // The views must be looked up before loadGroup runs, because loadGroup reads recyclerView
        // and the callbacks use progressLayout.
        setContentView(R.layout.activity_filter_details);

        AppContext.initDatabase(this);

        recyclerView = (RecyclerView) findViewById(R.id.rv_details);
        progressLayout = findViewById(R.id.progressLayout);

        cutieManager = CutieManager.getInstance(this);
        Intent intent = getIntent();
        loadGroup(intent.getExtras());

    }


    /**
     * Does nothing when the bundle or its groupItem is missing, which leaves an empty screen.
     * Otherwise the header is inflated against recyclerView without being attached (false), so
     * that the adapter can place it as the parallax header.
     */
    private void loadGroup(Bundle bundle) {
        if (bundle != null){
            groupItem = bundle.getParcelable("groupItem");
            if (groupItem != null){

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(linearLayoutManager);

                View headerView = LayoutInflater.from(this).inflate(R.layout.filter_parallax_layout, recyclerView, false);

                ImageView gPic = (ImageView)headerView.findViewById(R.id.img_group_pic);

                headerView.findViewById(R.id.iv_details_back).setOnClickListener(view -> {onBackClicked(view);});

                int screenW = ConstUtils.getScreenWidth(this);
                // The header image height is a fixed fraction of the screen width. For example, a
                // 1080 px wide screen gives (int)(1080 × 0.56237006) = 607 px, because the cast
                // truncates toward zero.
                int imgH = (int) (screenW * 0.56237006f);
                LogUtils.d(TAG, "parseIntent: screenW="+screenW+",imgH="+imgH);
                // Setting the height on the existing layout params before the first layout pass
                // resizes the image without creating a new params object.
                gPic.getLayoutParams().height = imgH;

                ConstUtils.bindImageView(this,gPic, groupItem.getShowPic(), R.drawable.default_1008_600);

                pageName = bundle.getString("pageName");

                List<CuteContent> contents = groupItem.getGroupContents();
                // A null or empty content list leaves adapter null, so in that case the header is
                // never attached and nothing is registered with CutieManager.
                if (contents != null && contents.size() > 0){

                   adapter = new GroupContentAdapter(contents,this);

                    recyclerView.setAdapter(adapter);
                    adapter.setParallaxHeader(headerView,recyclerView);
                    cutieManager.addAdapter(adapter);
                }
            }
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppContext.getAnalytics().setCurrentScreen(this,"商店商品详情页", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d(TAG, "onDestroy: ");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtils.d(TAG, "onDestroy: ");
        AdManager.getInstance().removeModelCallback("VSDFF");

        cutieManager.removeAdapter(adapter);
    }

    @Override
    public boolean requiresStoragePermission() {
        return true;
    }




    /**
     * Called through CutieManager's callback. It downloads the whole group, passing -1 instead of
     * an item position and this activity as the download callback, so progress and completion come
     * back to hideShowLoadingProgress and onDownloaded.
     */
    @Override
    public void onRewarded() {
        LogUtils.d(TAG,"onRewarded: ");
        cutieManager.downloadGroup(this,pageName,groupItem,-1,this);
    }

    @Override
    public void hideShowLoadingProgress(boolean isShow) {

        progressLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onRetryFailed() {

    }

    @Override
    public void onDownloaded() {

        // Rebinds every row, so each price and ad badge is recomputed through setPrice, and then
        // sets CutieManager's refresh flag.
        adapter.notifyDataSetChanged();
        cutieManager.setRefreshFlag();
    }

    /**
     * Keeps its own reference to the same list it hands to the superclass; bindItem and
     * getItemCount read that reference.
     */
    private class GroupContentAdapter extends ParallaxRecyclerAdapter<CuteContent>{
        private List<CuteContent> contents;

        private Context context;
        public GroupContentAdapter(List<CuteContent> data,Context context) {
            super(data);
            this.contents = data;
            this.context = context;
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter<CuteContent> adapter , final int position) {
            ItemViewHolder itemHolder = (ItemViewHolder)holder;

            CuteContent content = contents.get(position);
            cutieManager.setItemPic(itemHolder.thumb,content.getShowpicUrl(),context,1);
            // setPrice fills the price views and returns whether the ad badge should show. The
            // badge is explicitly set to GONE otherwise, so a recycled row never keeps the badge
            // of an earlier item.
            boolean showAd = cutieManager.setPrice(itemHolder.priceBackground,itemHolder.priceText,content);
            if (showAd){
                itemHolder.adBadge.setVisibility(View.VISIBLE);
            }else{
                itemHolder.adBadge.setVisibility(View.GONE);
            }

            // The handler captures position at bind time and passes the whole group plus that
            // index to clickGroup, with this activity as the callback.
            ConstUtils.click(itemHolder.itemView, new Runnable() {
                @Override
                public void run() {
                    cutieManager.clickGroup(FilterDetailsActivity.this,groupItem,position,pageName,FilterDetailsActivity.this);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, ParallaxRecyclerAdapter<CuteContent> adapter, int viewType) {

            View view = LayoutInflater.from(context).inflate(R.layout.filter_detail_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public int getItemCount(ParallaxRecyclerAdapter<CuteContent> adapter) {
            // A null list counts as zero rows.
            return contents== null ? 0 : contents.size();
        }


        class ItemViewHolder extends RecyclerView.ViewHolder{

            ImageView thumb;
            ImageView adBadge;
            ViewGroup priceBackground;
            TextView priceText;

            ItemViewHolder(View itemView) {
                super(itemView);

                thumb = (ImageView)itemView.findViewById(R.id.filter_thumb);
                adBadge = (ImageView)itemView.findViewById(R.id.item_ad);
                priceBackground = (ViewGroup)itemView.findViewById(R.id.item_price_bg);
                priceText = (TextView)itemView.findViewById(R.id.item_price);
            }
        }
    }


}
