/*
 * Shows the stored stickers in a four-column grid and lets the user select some or all of them,
 * then delete the selection after a confirmation dialog. onCreate binds the views and calls
 * initViews, which builds the adapter and starts loadCuteList. The list is read on an RxJava io
 * thread and handed to the adapter on the main thread. The adapter reports each change in the
 * number of selected items through its size listener, and that callback keeps the select-all
 * toggle, the delete button text and its enabled state, and the delete background in step. A
 * confirmed delete sets RESULT_OK for the activity that started this screen.
 */
package com.mediatek.camera;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlanix.camera.cutefacemode.MyCuteList;
import com.zenlanix.camera.cutefacemode.StickerManageAdapter;
import com.zenlanix.cameraplus.Utils.ActivityHelper;
import com.zenlanix.cameraplus.Utils.StoreManager;
import com.zenlanix.cameraplus.database.EffectInfo;
import com.zenlanix.cameraplus.AppContext;
import com.mediatek.camera.common.debug.LogHelper;
import com.mediatek.camera.common.debug.LogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class StickerManageActivity extends AppCompatActivity {
    public static final LogUtil.Tag TAG = new LogUtil.Tag(StickerManageActivity.class.getSimpleName());
    @BindView(R.id.ivBack)
    ImageView mIvBack;
    @BindView(R.id.selectAll)
    TextView mSelectAll;
    @BindView(R.id.cuteRecycler)
    RecyclerView mCuteRecycler;
    @BindView(R.id.btnDelete)
    TextView mBtnDelete;
    @BindView(R.id.deleteBg)
    ViewGroup mDeleteBg;
    /**
     * Created in initViews and used by the size callback, the loader and the click handler, so
     * initViews must run before any of them can fire.
     */
    private StickerManageAdapter adapter;
    /**
     * Kept so onDestroy can dispose the load; without that, the main-thread consumer could still
     * call the adapter after the activity is gone.
     */
    private Disposable loadDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.addToStack(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sticker_manage);
        // Binding needs the inflated layout, so it must follow setContentView; initViews then
        // relies on the bound fields being set.
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.removeFromStack(this);
        if (loadDisposable != null){
            loadDisposable.dispose();
        }
    }

    private void initViews() {
        // The database is set up before loadCuteList starts the background read of the sticker
        // list.
        AppContext.initDatabase(this);
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        mCuteRecycler.setLayoutManager(manager);
        adapter = new StickerManageAdapter(this, new MyCuteList.ListSizeListener() {
            @Override
            public void onListSizeChanged(int lastSize, int curSize) {
                LogHelper.debug(TAG, "onListSizeChanged() called with: lastSize = [" + lastSize + "], curSize = [" + curSize + "]");
                mBtnDelete.setText(getString(R.string.sticker_delete, curSize));
                if (curSize == 0) {
                    mSelectAll.setSelected(false);
                    mBtnDelete.setEnabled(false);
                    mDeleteBg.setBackgroundResource(R.drawable.manage_delete_normal);
                } else if (curSize > 0 && curSize < adapter.getItemCount()) {
                    mSelectAll.setSelected(false);
                    mBtnDelete.setEnabled(true);
                    mDeleteBg.setBackgroundResource(R.drawable.manage_delete_activated);
                } else if (curSize == adapter.getItemCount()) {
                    mSelectAll.setSelected(true);
                    mBtnDelete.setEnabled(true);
                    mDeleteBg.setBackgroundResource(R.drawable.manage_delete_all);
                }
            }
        });
        mCuteRecycler.setAdapter(adapter);
        // This is the initial state before any selection: the count reads zero and delete stays
        // disabled until the callback reports a selection.
        mBtnDelete.setText(getString(R.string.sticker_delete, 0));
        mBtnDelete.setEnabled(false);
        loadCuteList();
    }

    private void loadCuteList() {
        loadDisposable = Observable.create(new ObservableOnSubscribe<List<EffectInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<EffectInfo>> e) {
                List<EffectInfo> effectInfo = StoreManager.getInstance().
                        getCuteList(StickerManageActivity.this);
                // This runs on the io thread, so the view is set on the main thread.
                final boolean hasCutes = effectInfo != null && effectInfo.size() > 0;
                runOnUiThread(() -> mSelectAll.setEnabled(hasCutes));
                LogHelper.debug(TAG, "initCuteList: size=" + (effectInfo == null ? 0 : effectInfo.size()));
                // The list is emitted once and then the stream completes; the consumer below
                // receives it on the main thread because of observeOn.
                e.onNext(effectInfo);
                e.onComplete();
            }
        }).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<List<EffectInfo>>() {
                    @Override
                    public void accept(List<EffectInfo> cutes) {
                        // Runs on the main thread, so the adapter's list is replaced only from the
                        // UI thread.
                        applyCuteList(cutes);
                    }

                    public void applyCuteList(List<EffectInfo> cutes) {
                        adapter.setCuteList(cutes);
                    }
                });
    }

    @OnClick({R.id.ivBack, R.id.selectAll, R.id.btnDelete})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.selectAll:
                // The toggle follows the view's selected state, which the size callback also sets.
                // So after every item has been selected by hand, a tap here clears the whole
                // selection.
                if (mSelectAll.isSelected()) {
                    mSelectAll.setSelected(false);
                    adapter.unSelectAll();
                } else {
                    mSelectAll.setSelected(true);
                    adapter.selectAll();
                }
                break;
            case R.id.btnDelete:
                // Inflated without a parent because AlertDialog attaches the view to its own
                // layout through setView.
                View parent = LayoutInflater.from(this).inflate(R.layout.manage_delete_dialog, null);
                final AlertDialog dialog = new AlertDialog.Builder(this).setView(parent).
                        create();

                parent.findViewById(R.id.dialogDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tells the starting activity that a delete was confirmed before the
                        // adapter removes the stickers.
                        setResult(RESULT_OK);
                        // mSelectAll is handed to the adapter along with the delete, and
                        // select-all is then cleared here so the toggle starts unselected
                        // afterwards.
                        adapter.deleteSelectedStickers(mSelectAll);
                        mSelectAll.setSelected(false);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });

                parent.findViewById(R.id.dialogCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawableResource(R.drawable.dialogbackground);
                }
                break;
        }
    }
}
