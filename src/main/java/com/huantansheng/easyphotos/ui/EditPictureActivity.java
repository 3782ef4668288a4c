/*
 * Edits one picture in place. A mutable copy of the source is the bitmap that every sticker,
 * filter tint and text is drawn onto, and the ImageView shows that same bitmap. The sticker and
 * filter lists arrive through Handler callbacks from two loaders. Each arrival refreshes the panel
 * if its list is the one shown, then tries to apply an item the store handed over. Both lists
 * share one panel, and showFilters chooses which list titleAdapter and itemAdapter read. Any
 * drawing sets changed, which makes Back ask before leaving; a successful save clears it.
 */
package com.huantansheng.easyphotos.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.huantansheng.easyphotos.R;
import com.huantansheng.easyphotos.sticker.CuteFilterLoader;
import com.huantansheng.easyphotos.sticker.StickerManager;
import com.huantansheng.easyphotos.sticker.image.BitmapUtils;
import com.huantansheng.easyphotos.sticker.image.SaveBitmapCallback;
import com.huantansheng.easyphotos.ui.adapter.StickerAdapter;
import com.huantansheng.easyphotos.ui.adapter.StickerTitleAdapter;
import com.huantansheng.easyphotos.ui.adapter.TextStickerAdapter;
import com.huantansheng.easyphotos.ui.dialog.ExitDialog;
import com.huantansheng.easyphotos.ui.edit.EditConstants;
import com.zenlanix.cameraplus.Utils.StoreManager;
import com.zenlanix.cameraplus.bean.CuteFaceInfo;
import com.zenlanix.cameraplus.bean.CuteGroupInfoForShow;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The photo editor: the picture from the album (extra "path") or the camera's review
 * (EditConstants.previewBitmap), with sticker, filter and text panels. Stickers and texts are drawn
 * onto the picture; a filter tints it with its thumbnail's colour (the GL filters can't run on a
 * still picture). A sticker or filter handed over by the store (extras apply_mode, apply_id) is
 * selected and applied once the lists are loaded.
 */
public class EditPictureActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * When this extra is absent, the editor falls back to the camera's preview bitmap.
     */
    public static final String EXTRA_PATH = "path";

    private ImageView image;
    private View stickerPanel;
    private RecyclerView textList;
    private StickerTitleAdapter titleAdapter;
    private StickerAdapter itemAdapter;
    /**
     * Both lists start empty so that showPanel and showGroup work before the loaders answer; each
     * loader message replaces its list as a whole.
     */
    private List<CuteGroupInfoForShow> stickerGroups = new ArrayList<>();
    private List<CuteGroupInfoForShow> filterGroups = new ArrayList<>();
    /**
     * Chooses which list the shared panel shows: false means stickers, true means filters. It
     * starts on stickers.
     */
    private boolean showFilters;
    /**
     * The mutable copy that all edits draw into and that save writes; the source bitmap itself is
     * never drawn on.
     */
    private Bitmap picture;
    /**
     * Set by every draw and cleared by a successful save; onBackPressed reads it to decide whether
     * to ask first.
     */
    private boolean changed;
    /**
     * The intent whose apply_mode and apply_id are still pending. It is set to null once the item
     * has been applied, so later list reloads don't apply it again.
     */
    private Intent handedOver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        // An album path takes precedence over the preview bitmap. A file that can't be decoded
        // gives null, and the screen then ends with a toast.
        Bitmap source = path != null ? BitmapFactory.decodeFile(path) : EditConstants.previewBitmap;
        if (source == null || source.isRecycled()) {
            Toast.makeText(this, R.string.editor_no_picture, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_edit_picture);
        // A Canvas can only draw into a mutable bitmap, so the source is copied as mutable
        // ARGB_8888; the source bitmap stays untouched.
        picture = source.copy(Bitmap.Config.ARGB_8888, true);
        image = findViewById(R.id.edit_image);
        image.setImageBitmap(picture);
        stickerPanel = findViewById(R.id.edit_sticker_panel);
        textList = findViewById(R.id.edit_texts);
        // All six bottom buttons share onClick, which dispatches by view id.
        for (int id : new int[]{R.id.edit_back, R.id.edit_sticker, R.id.edit_filter, R.id.edit_text, R.id.edit_more, R.id.edit_save}) {
            findViewById(id).setOnClickListener(this);
        }

        titleAdapter = new StickerTitleAdapter(this);
        titleAdapter.setListener(new StickerTitleAdapter.OnTitleClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showGroup(position);
            }
        });
        itemAdapter = new StickerAdapter(this);
        itemAdapter.setStickers(new ArrayList<CuteFaceInfo>());
        itemAdapter.setListener(new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clickItem(position);
            }
        });
        RecyclerView groupList = findViewById(R.id.edit_groups);
        groupList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        groupList.setAdapter(titleAdapter);
        RecyclerView itemList = findViewById(R.id.edit_items);
        itemList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        itemList.setAdapter(itemAdapter);
        textList.setLayoutManager(new LinearLayoutManager(this));
        textList.setAdapter(new TextStickerAdapter(this, new TextStickerAdapter.OnTextStickerClickListener() {
            @Override
            public void onStickerSelected(String text) {
                // The text "-1" is replaced by today's date in the default locale's date format;
                // any other text is drawn as given.
                drawText("-1".equals(text) ? DateFormat.getDateInstance().format(new Date()) : text);
            }
        }));
        // The launching intent may already carry an apply_id from the store.
        handedOver = getIntent();
        loadLists();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The store hands a downloaded sticker or filter back to this editor.
        handedOver = intent;
        // Reloading both lists picks up the newly downloaded item, and onListLoaded then applies
        // it.
        loadLists();
    }

    private void loadLists() {
        StickerManager.getInstance().loadStickers(this, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Unchecked cast: the loader must post a List of CuteGroupInfoForShow as msg.obj.
                stickerGroups = (List<CuteGroupInfoForShow>) msg.obj;
                onListLoaded(false);
                return true;
            }
        });
        CuteFilterLoader.getInstance().loadFilters(this, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                filterGroups = (List<CuteGroupInfoForShow>) msg.obj;
                onListLoaded(true);
                return true;
            }
        });
    }

    private void onListLoaded(boolean filters) {
        // Only the list that matches the shown mode redraws the panel. This also hides the text
        // list. A filter list that arrives while stickers are shown only updates filterGroups.
        if (showFilters == filters) {
            showPanel(filters);
        }
        String id = handedOver == null ? null : handedOver.getStringExtra("apply_id");
        // The handed-over id is searched for only in the matching list. An apply_mode of "Filter"
        // in any letter case means filters; any other value means stickers. For example, with
        // apply_mode "filter", the sticker list's arrival returns here and the filter list's
        // arrival does the search.
        if (id == null || filters != "Filter".equalsIgnoreCase(handedOver.getStringExtra("apply_mode"))) {
            return;
        }
        List<CuteGroupInfoForShow> groups = filters ? filterGroups : stickerGroups;
        for (int g = 0; g < groups.size(); g++) {
            List<CuteFaceInfo> items = groups.get(g).getCuteFaceList();
            for (int i = 0; i < items.size(); i++) {
                // A match that is still remote is skipped, so handedOver stays set and a later
                // reload can apply the item once it is downloaded.
                if (id.equals(items.get(i).getId()) && !isRemote(items.get(i))) {
                    handedOver = null;
                    // The order matters. showPanel resets to group 0, then showGroup(g) loads
                    // group g's items into itemAdapter, which clickItem reads by index i.
                    showPanel(filters);
                    showGroup(g);
                    clickItem(i);
                    return;
                }
            }
        }
    }

    private void showPanel(boolean filters) {
        showFilters = filters;
        textList.setVisibility(View.GONE);
        stickerPanel.setVisibility(View.VISIBLE);
        titleAdapter.setGroups(filters ? filterGroups : stickerGroups);
        // Switching panels always returns to the first group with no item selected.
        showGroup(0);
    }

    private void showGroup(int position) {
        List<CuteGroupInfoForShow> groups = showFilters ? filterGroups : stickerGroups;
        titleAdapter.setSelectedIndex(position);
        titleAdapter.notifyDataSetChanged();
        // An out-of-range index, such as 0 on a list that hasn't loaded, shows an empty row
        // instead of throwing.
        itemAdapter.setStickers(position < groups.size() ? groups.get(position).getCuteFaceList() : new ArrayList<CuteFaceInfo>());
        itemAdapter.setSelectedIndex(-1);
        itemAdapter.notifyDataSetChanged();
    }

    private static boolean isRemote(CuteFaceInfo item) {
        // An item is remote only when it has no drawable resource (-1) and its path is null or
        // starts with "http". An item with -1 and a local file path counts as local.
        return item.getDrawbleNum() == -1 && (item.getPath() == null || item.getPath().startsWith("http"));
    }

    private void clickItem(int position) {
        CuteFaceInfo item = itemAdapter.getStickers().get(position);
        // The group selected in titleAdapter supplies the page, sub-page and group id that the
        // download dialog receives.
        CuteGroupInfoForShow group = (showFilters ? filterGroups : stickerGroups).get(titleAdapter.getSelectedIndex());
        if (isRemote(item)) {
            // Not on this device yet: the store's download dialog fetches it and hands it back.
            CuteGroupInfoForShow download = new CuteGroupInfoForShow();
            download.setPageName(group.getPageName());
            download.setSubPage(group.getSubPage());
            download.setGroupId(group.getGroupId());
            download.setCuteFaceList(new ArrayList<>(Collections.singletonList(item)));
            StoreManager.getInstance().showDownloadDialog(this, download);
            return;
        }
        itemAdapter.setSelectedIndex(position);
        itemAdapter.notifyDataSetChanged();
        // The artwork comes from the drawable resource if the item has one, otherwise from its
        // thumbnail bitmap, and if that is null, from decoding thumbUrl as a file path.
        Bitmap art = item.getDrawbleNum() != -1 ? BitmapFactory.decodeResource(getResources(), item.getDrawbleNum()) : item.getThumbnail();
        if (art == null && item.getThumbUrl() != null) {
            art = BitmapFactory.decodeFile(item.getThumbUrl());
        }
        if (art == null) {
            return;
        }
        Canvas canvas = new Canvas(picture);
        if (showFilters) {
            // The artwork is scaled to a single pixel, whose colour becomes the filter colour.
            // That colour is then drawn over the whole picture at alpha 80 out of 255.
            int color = Bitmap.createScaledBitmap(art, 1, 1, true).getPixel(0, 0);
            canvas.drawColor(Color.argb(80, Color.red(color), Color.green(color), Color.blue(color)));
        } else {
            // The sticker is a third of the picture's width, keeps the artwork's aspect ratio and
            // is centred. For example, a 1200x1600 picture with 200x100 artwork gives w 400, h
            // 200, left 400 and top 700.
            int w = picture.getWidth() / 3;
            int h = w * art.getHeight() / art.getWidth();
            int left = (picture.getWidth() - w) / 2;
            int top = (picture.getHeight() - h) / 2;
            canvas.drawBitmap(art, null, new Rect(left, top, left + w, top + h), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        pictureChanged();
    }

    private void drawText(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The text size is a twelfth of the picture's width, and the text is centred horizontally
        // with its baseline at 85% of the height. For example, a 1200x1600 picture gives 100 px
        // text with its baseline at y 1360.
        paint.setTextSize(picture.getWidth() / 12f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(4, 0, 0, Color.BLACK);
        new Canvas(picture).drawText(text, picture.getWidth() / 2f, picture.getHeight() * 0.85f, paint);
        pictureChanged();
    }

    private void pictureChanged() {
        changed = true;
        // The bitmap is set again and the view invalidated so the view redraws the pixels that
        // changed.
        image.setImageBitmap(picture);
        image.invalidate();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_back) {
            onBackPressed();
        } else if (id == R.id.edit_sticker || id == R.id.edit_filter) {
            showPanel(id == R.id.edit_filter);
        } else if (id == R.id.edit_text) {
            stickerPanel.setVisibility(View.GONE);
            textList.setVisibility(View.VISIBLE);
        } else if (id == R.id.edit_more) {
            List<CuteGroupInfoForShow> groups = showFilters ? filterGroups : stickerGroups;
            int index = titleAdapter.getSelectedIndex();
            // The store opens in the current list's mode, on the selected group's sub-page, or
            // with a null sub-page when no group exists at that index.
            StoreManager.enterStore(this, showFilters ? "Filter" : "Sticker", index < groups.size() ? groups.get(index).getSubPage() : null, true);
        } else if (id == R.id.edit_save) {
            save();
        }
    }

    private void save() {
        // The picture is saved under DCIM/Camera in public external storage, with the file name
        // prefix "IMG_".
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera";
        BitmapUtils.saveBitmap(this, dir, "IMG_", picture, true, new SaveBitmapCallback() {
            @Override
            public void onSuccess(File file) {
                // Clearing changed lets Back leave without the dialog, and RESULT_OK is returned
                // to the caller.
                changed = false;
                setResult(RESULT_OK);
                Toast.makeText(EditPictureActivity.this, getString(R.string.editor_saved, file.getPath()), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onIOFailed(IOException exception) {
                Toast.makeText(EditPictureActivity.this, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCreateDirFailed() {
                Toast.makeText(EditPictureActivity.this, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With no unsaved drawing, Back leaves at once. Otherwise ExitDialog asks: confirming
        // finishes without saving, and cancelling stays on the editor.
        if (!changed) {
            super.onBackPressed();
            return;
        }
        final ExitDialog dialog = new ExitDialog(this);
        dialog.show();
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
