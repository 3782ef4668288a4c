/*
 * Gathers shared constants and stateless helpers used across the app. They cover intent and
 * preference keys, storage paths under external storage, unit conversion, click throttling, Glide
 * image binding, stream and bitmap I/O, and MD5 hashing of files. The page-thumbnail helpers work
 * as a chain: savePageThumb asks CutieManager for a drawable id and asks getPageThumbPath for a
 * target path. It then hands both to the resource-based saveBitmap, which writes the PNG through
 * writeStream. Most helpers print or log failures and return null or nothing instead of throwing.
 */
package com.zenlanix.cameraplus.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.io.Closeables;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

public class ConstUtils {

    private static final String TAG = ConstUtils.class.getSimpleName();
    public static final String STORE_KEY_CUTE_TYPE = "cute_type";
    public static final String STORE_KEY_FROM_EDIT = "from_edit";
    public static final String STORE_KEY_SUB_PAGE = "sub_page";

    public static final String CAMERA_PREVIEW_ACTION = "com.zenlanix.store.apply";
    public static final String CAMERA_GROUP_ACTION = "com.zenlanix.store.group";

    public static final String APPLY_INTENT_KEY_ID = "apply_id";
    public static final String APPLY_INTENT_KEY_MODE = "apply_mode";
    public static final String APPLY_INTENT_KEY_SUB_PAGE = "apply_sub_page";
    public static final String APPLY_INTENT_KEY_PATH = "apply_path";

    public static final String APPLY_INTENT_KEY_THUMBNAIL_URI = "apply_thumbnail_uri";

    public static final String PAGE_PREF = "pagePreference";

    /**
     * Evaluated once when the class loads. DATABASE_PATH is built from this value at that moment,
     * so assigning SAVED_PATH later does not change DATABASE_PATH.
     */
    public static String SAVED_PATH = Environment.getExternalStorageDirectory() + "/.Zenlanix_Camera";
    public static String DATABASE_PATH = SAVED_PATH +  "/databases";

    //防止快速点击时间300ms
    private static final int THROTTLE_TIME = 300;

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // Returns false when the service is unavailable, when there is no active network, or
            // when the active network is not fully connected.
            return info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED;
        }
    }

    @SuppressLint("CheckResult")
    public static void click(View view, final Runnable r) {
        // throttleFirst passes the first click and then drops further clicks for 300 ms. For
        // example, clicks at 0, 100 and 350 ms run r at 0 and 350 ms. The subscription is not
        // kept, so it lives as long as the view's click stream.
        RxView.clicks(view).throttleFirst(THROTTLE_TIME, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                r.run();
            }
        });
    }

    /**
     * 获取文件名
     */
    public static String getFileName(String path) {
        String surroundWhithSlash = null;
        // Returns null for a null path or one with no separator.
        if (path == null || !path.contains(File.separator)) {
            return surroundWhithSlash;
        }
        // The result keeps the leading separator, so "/sdcard/a/b.png" yields "/b.png".
        surroundWhithSlash = path.substring(path.lastIndexOf(File.separator));
        return surroundWhithSlash;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        if (wm != null) {
            wm.getDefaultDisplay().getSize(point);
        }
        // Returns 0 when the WindowManager service is unavailable, because the Point stays at its
        // default.
        return point.x;
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. With
        // density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */

    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font-size setting, so sp results change with that
        // setting while dp results do not.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }
    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */

    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int px2sp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / scale + 0.5f);
    }


    public static void bindImageView(Context context, ImageView imageView, String imageUrl, int placeHolder) {
        // Null arguments are ignored silently, so the view keeps whatever it showed before.
        if (imageView == null || imageUrl == null || context == null) {
            return;
        }
        try {
            // The placeholder shows while loading. centerCrop fills the view and may cut the
            // edges. dontAnimate swaps in the image without a fade.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(placeHolder)
                    .dontAnimate();
            Glide.with(context)
                    .load(imageUrl)
                    .apply(options)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 将文本文件中的内容读入到buffer中
     */
    public static String readFileByLines(InputStream in) {
        StringBuilder sb = new StringBuilder();
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            // Uses the platform default charset.
            reader = new InputStreamReader(in);
            bufferedReader = new BufferedReader(reader);
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are joined with no separator, so "a\nb" becomes "ab". The trim at the end
                // removes only outer whitespace.
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the readers also closes the caller's stream.
            Closeables.closeQuietly(bufferedReader);
            Closeables.closeQuietly(reader);
        }
        return sb.toString().trim();
    }

    public static Bitmap getAssetBitmap(Context context, String fileName) {
        if (fileName == null) {
            return null;
        }
        try {
            AssetManager assets = context.getAssets();
            InputStream inputStream = assets.open(fileName);
            // decodeStream returns null for data it cannot decode, so callers must handle null for
            // that case as well as for a missing file or a null name.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * bitmap 转byte[]
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap, int quality) {
        // 注意下压缩比
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // quality runs from 0 to 100 and trades JPEG size for fidelity. Any alpha channel is lost
        // in JPEG.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] result = baos.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect; the bytes are already copied into
            // result.
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    public static String getPageThumbPath(String type, String cuteType) {
        // An empty type and the type "Cutie" both take the file name from PageManager's sub-page
        // name for cuteType. Any other type is used as the name directly. For example, type
        // "Frame" gives SAVED_PATH/Frame_thumbnail_$.png, where the "$" is a literal character.
        if (TextUtils.isEmpty(type)) {
            String subPageNameForType = PageManager.getInstance().getSubPageNameForType(cuteType);
            return SAVED_PATH + File.separator + subPageNameForType + "_thumbnail_$.png";
        }
        if (type.equals("Cutie")) {
            String subPageNameForType = PageManager.getInstance().getSubPageNameForType(cuteType);
            return SAVED_PATH + File.separator + subPageNameForType + "_thumbnail_$.png";
        } else {
            return SAVED_PATH + File.separator + type + "_thumbnail_$.png";
        }
    }

    /**
     * 保存资源图片到本地某个目录
     */
    public static void saveBitmap(Context context, int resId, String targetPath) {
        if (context == null) {
            return;
        }
        if (targetPath == null) {
            return;
        }
        File source = new File(targetPath);
        // The resource is decoded before the existence check because both branches need it.
        Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (source.exists()) {
            Bitmap targetBitmap = BitmapFactory.decodeFile(targetPath);
            // sameAs compares the pixel data, so an unchanged thumbnail is not rewritten. A
            // different or undecodable file is overwritten.
            if (targetBitmap != null && targetBitmap.sameAs(srcBitmap)) {
                LogUtils.d(TAG, "saveBitmap: mode thumb exist");
            } else {
                writeStream(targetPath, srcBitmap);
            }
            // Both bitmaps are recycled here, so they must not be used after this method returns.
            if (targetBitmap != null) {
                targetBitmap.recycle();
            }
            srcBitmap.recycle();
        } else {
            File parentFile = new File(targetPath).getParentFile();
            // Creates any missing parent directories before the first write.
            parentFile.mkdirs();
            writeStream(targetPath, srcBitmap);
            srcBitmap.recycle();
        }
    }

    private static void writeStream(String targetPath, Bitmap srcBitmap) {
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(targetPath);
            // PNG is lossless, so the quality value 100 does not affect the output.
            srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "saveBitmap: ", e);
        } finally {
            IOUtil.closeAll(os);
        }
    }


    /**
     * 保存bitmap到本地某个目录
     */
    public static void saveBitmap(Bitmap srcBitmap, File targetFile) {
        if (targetFile == null) {
            return;
        }
        // An existing file is never overwritten, and unlike the resource-based overload its
        // contents are not compared. srcBitmap is not recycled, so the caller still owns it.
        if (targetFile.exists()) {
            return;
        }
        //创建父目录
        targetFile.getParentFile().mkdirs();
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(targetFile);
            srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "saveBitmap: ", e);
        } finally {
            IOUtil.closeAll(os);
        }
    }

    /**
     * 保存页面缩略图的资源路径
     */
    public static String savePageThumb(Context context, String type, String cuteType, String sources) {
        int thumbId;
        String pageThumbPath;
        // When cuteType is set, it takes the type position and sources takes the cuteType position
        // in both calls, so sources is what PageManager resolves on the Cutie path. The returned
        // path is the same whether or not the write succeeded.
        if (!TextUtils.isEmpty(cuteType)) {
            thumbId = CutieManager.getInstance(context).getTableThumb(cuteType, sources);
            pageThumbPath = getPageThumbPath(cuteType, sources);
        } else {
            thumbId = CutieManager.getInstance(context).getTableThumb(type, sources);
            pageThumbPath = getPageThumbPath(type, sources);
        }
        saveBitmap(context, thumbId, pageThumbPath);
        return pageThumbPath;
    }

    /**
     * 判断SD卡是否存在
     */
    public static boolean isSDCardExist() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only reports false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getMd5ByFile(File file) {
        String value = null;
        // file must not be null. A missing file returns null before any stream is opened.
        if (!file.exists()) {
            LogUtils.e(TAG, "getMd5ByFile: file not exist");
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // Maps the whole file read-only instead of reading it in chunks. A file longer than
            // Integer.MAX_VALUE bytes cannot be mapped, and any such failure is caught so the
            // method returns null.
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // Signum 1 keeps the digest positive; padded to the 32 hex digits the server sends.
            BigInteger bi = new BigInteger(1, md5.digest());
            // Padding keeps leading zeros: a digest starting with byte 0x0f gives "0f…" instead of
            // "f…".
            value = String.format("%032x", bi);
            LogUtils.d(TAG, "getMd5ByFile: value="+value);
        } catch (Exception e) {
            LogUtils.e(TAG, "getMd5ByFile: ", e);
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }
        return value;
    }

    /**
     * A null argument is ignored. A close failure is printed, not rethrown.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
