/*
 * Shows a list of sticker EffectInfo entries and lets the user tap each row to toggle it in or out
 * of a separate selection list. selectAll and unSelectAll act on that selection, and
 * deleteSelectedStickers acts on it and the shown list. The two lists hold the same EffectInfo
 * objects, and each row's check mark is read from the selection when it binds. Any change made
 * outside a tap must therefore be followed by notifyDataSetChanged. Deleting removes each selected
 * item's file, then its stored record, then its row, and finally sets CutieManager's refresh flag.
 */
package com.zenlanix.camera.cutefacemode;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenlanix.cameraplus.Utils.ConstUtils;
import com.zenlanix.cameraplus.Utils.CutieManager;
import com.zenlanix.cameraplus.Utils.StoreManager;
import com.zenlanix.cameraplus.database.EffectInfo;
import com.mediatek.camera.R;
import com.mediatek.camera.common.debug.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸列表适配器
 */
public class StickerManageAdapter extends RecyclerView.Adapter<StickerManageAdapter.MyHolder>{
    public static final LogUtil.Tag TAG = new LogUtil.Tag(StickerManageAdapter.class.getSimpleName());
    /**
     * setCuteList keeps the caller's list object rather than a copy, so deletions below also
     * remove entries from that list. The list may be set to null, which getItemCount handles by
     * reporting zero rows.
     */
    private List<EffectInfo> mCuteList = new ArrayList<>(); //原始列表
    /**
     * The adapter does not keep the size listener; it only hands it to this selection list in the
     * constructor.
     */
    private MyCuteList<EffectInfo> mSelectedList = new MyCuteList<>(); //被选中的list
    private Context mContext;

    public StickerManageAdapter(Context context, MyCuteList.ListSizeListener sizeListener) {
        this.mContext = context;
        mSelectedList.setSizeListener(sizeListener);
    }

    public void setCuteList(List<EffectInfo> cuteList) {
        this.mCuteList = cuteList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_sticker_manage, null);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, int position) {
        final EffectInfo data = mCuteList.get(position);
        ConstUtils.bindImageView(mContext, holder.cuteIcon, data.getUriKey(), R.drawable.default_312_312);
        // The check mark shows whether the item was selected when the row was bound. Bulk changes
        // in selectAll and unSelectAll need a full rebind to update it.
        holder.selectImg.setSelected(mSelectedList.contains(data));
        // A new listener is set on every bind and captures this row's data and holder. A recycled
        // holder therefore always toggles the item it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap updates only this row's view and the selection list; the adapter is not
                // notified.
                if (mSelectedList.contains(data)) {
                    mSelectedList.remove(data);
                    holder.selectImg.setSelected(false);
                } else {
                    mSelectedList.add(data);
                    holder.selectImg.setSelected(true);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        if (mCuteList == null) {
            return 0;
        }
        return mCuteList.size();
    }

    public List<EffectInfo> getCuteList() {
        return mCuteList;
    }

    //----------------->>> 贴纸全选、取消全选、删除
    //全选
    public void selectAll() {
        // Clearing first keeps items from being added twice. For example, with 2 of 5 selected,
        // clear and then addAll leaves exactly 5 entries, not 7.
        mSelectedList.clear();
        mSelectedList.addAll(mCuteList);
        notifyDataSetChanged();
    }


    //取消全选
    public void unSelectAll() {
        mSelectedList.clear();
        notifyDataSetChanged();
    }

    //删除选中的贴纸---删除文件，存储中删除，列表中删除，适配器刷新,如果列表是0操作，删除按钮也需要不可用
    public void deleteSelectedStickers(View btn) {
        // With nothing selected the method does nothing, and the button's state is left as it was.
        if (mSelectedList.size() > 0) {
            for (EffectInfo info : mSelectedList) {
                String uriValue = info.getUriValue();
                // A file is deleted only if its uri value is non-null and exists. The result of
                // delete is not checked, so one failure does not stop the rest.
                if (uriValue != null && new File(uriValue).exists()) {
                    new File(uriValue).delete();
                }
            }

            // Store deletion and list removal both read the selection, so the selection is cleared
            // only after them.
            StoreManager.getInstance().delete(mSelectedList);
            mCuteList.removeAll(mSelectedList);
            mSelectedList.clear();
            notifyDataSetChanged();
            CutieManager mgr = CutieManager.getInstance(mContext);
            mgr.setRefreshFlag();
            // The button is disabled once no stickers remain; nothing in this class enables it
            // again.
            if (mCuteList.size() == 0) {
                btn.setEnabled(false);

            }
        }
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        public ImageView cuteIcon;
        public ImageView selectImg;

        MyHolder(View v) {
            super(v);
            cuteIcon = (ImageView) v.findViewById(R.id.cuteImg);
            selectImg = (ImageView) v.findViewById(R.id.selectImg);
        }
    }
}
