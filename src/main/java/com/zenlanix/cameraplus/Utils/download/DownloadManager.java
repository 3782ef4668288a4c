/*
 * Downloads batches of URLs into ConstUtils.SAVED_PATH with OkHttp and resumes any file already
 * partly on disk by requesting only the missing byte range. Each URL goes through an RxJava chain:
 * it is filtered, turned into a DownloadInfo whose total comes from a separate GET, given the
 * length of any existing file as its starting progress, then streamed by DownloadSubscribe. The
 * downCalls map, locked on itself, tracks in-flight calls, so a URL already downloading is skipped
 * and cancelAll can abort the rest. The volatile canceled flag is set by cancelAll and cleared by
 * each new batch.
 */
package com.zenlanix.cameraplus.Utils.download;

import android.util.Log;

import com.zenlanix.cameraplus.Utils.ConstUtils;
import com.zenlanix.cameraplus.Utils.IOUtil;
import com.zenlanix.cameraplus.Utils.LogUtils;
import com.zenlanix.cameraplus.Utils.ad.AdManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.OkHttpClient;

public class DownloadManager {
    private static final String TAG="DownloadManager";
    private static final AtomicReference<DownloadManager> INSTANCE = new AtomicReference<>();
    /**
     * Keyed by URL, it holds a Call only while that URL's body is being fetched; every access
     * synchronizes on the map itself.
     */
    private HashMap<String, Call> downCalls;//用来存放各个下载的请求
    private OkHttpClient mClient;//OKhttpClient;
    private volatile boolean canceled;

    /**
     * Lazy lock-free singleton: when threads race, each may build an instance, but only the
     * compareAndSet winner is kept. A loser loops, reads the winner and returns it.
     */
    public static DownloadManager getInstance() {
        for (; ; ) {
            DownloadManager instance = INSTANCE.get();
            if (instance != null) return instance;
            instance = new DownloadManager();
            if (INSTANCE.compareAndSet(null, instance)) return instance;
        }
    }

    /**
     * The 30-second connect, read and write timeouts apply to both the length request and the
     * transfer.
     */
    private DownloadManager() {
        downCalls = new HashMap<>();
        mClient = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Delivers DownloadInfo updates to observer on the main thread, while filtering, length
     * requests and file writes run on the io scheduler. The whole array is passed along, so each
     * item knows its index and the batch size; the group values are fixed at one child and index
     * 0.
     */
    public void download(String[] url, boolean controlTime, float timeDelayRatio, DownLoadObserver observer) {
        canceled=false;
        final long downStartTime=System.currentTimeMillis();
        Observable.fromArray(url)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) {
                        // A URL is skipped when it is null, has no File.separator, or is already
                        // in downCalls. Skipped URLs still count in the batch size used for
                        // pacing.
                        synchronized (downCalls) {
                            return s != null && s.contains(File.separator) && !downCalls.containsKey(s);
                        }
                    }
                })
                .map(new Function<String, DownloadInfo>() {
                    @Override
                    public DownloadInfo apply(String s) {
                        return createDownInfo(s, Arrays.asList(url),downStartTime,controlTime,timeDelayRatio,1,0);
                    }})
                .map(new Function<DownloadInfo, DownloadInfo>() {
                    @Override
                    public DownloadInfo apply(DownloadInfo downloadInfo) {
                        return getRealFileName(downloadInfo);
                    }})
                .flatMap(new Function<DownloadInfo, ObservableSource<? extends DownloadInfo>>() {
                    // Each inner Observable runs its blocking subscribe on the same io thread, so
                    // the files download one after another, not in parallel.
                    @Override
                    public ObservableSource<? extends DownloadInfo> apply(DownloadInfo downloadInfo) {
                        return Observable.create(new DownloadSubscribe(downloadInfo));
                    }})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
    }

    /**
     * Builds the same pipeline as download but applies no schedulers and does not subscribe, so
     * the caller picks the threads and nothing runs until subscription. canceled is reset when
     * this method is called, not when the result is subscribed.
     */
    public Observable<DownloadInfo> getDownloadObv(String[] url, boolean controlTime,float timeDelayRatio,int childCnt,int groupIndex) {
        canceled=false;
        final long downStartTime=System.currentTimeMillis();
        return Observable.fromArray(url)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) {
                        LogUtils.d(TAG,"filter url=: "+s);
                        synchronized (downCalls) {
                            return s != null && s.contains(File.separator) && !downCalls.containsKey(s);
                        }
                    }
                })
                .map(new Function<String, DownloadInfo>() {
                    @Override
                    public DownloadInfo apply(String s) {
                        return createDownInfo(s, Arrays.asList(url),downStartTime,controlTime,timeDelayRatio,childCnt,groupIndex);
                    }})
                .map(new Function<DownloadInfo, DownloadInfo>() {
                    @Override
                    public DownloadInfo apply(DownloadInfo downloadInfo) {
                        return getRealFileName(downloadInfo);
                    }})
                .flatMap(new Function<DownloadInfo, ObservableSource<? extends DownloadInfo>>() {
                    @Override
                    public ObservableSource<? extends DownloadInfo> apply(DownloadInfo downloadInfo) {
                        return Observable.create(new DownloadSubscribe(downloadInfo));
                    }});
    }

    //取消全部下载
    public void cancelAll() {
        // Set before taking the lock so that a download which has not yet registered its call sees
        // the flag and stops itself.
        canceled=true;
        // Download threads add and remove entries under the same map lock held here.
        synchronized (downCalls) {
            // Cancelling makes the blocked execute or body read fail in that download's thread,
            // which reports it through onError. After the clear, the thread's own remove finds
            // nothing.
            for (String k : downCalls.keySet()) {
                Call call = downCalls.get(k);
                if (call != null) {
                    call.cancel();
                }
            }
            downCalls.clear();
        }
    }


    //生成DownloadInfo实例，设置下载开始的前置信息（文件大小，已下载进度，保存的文件名等）
    private DownloadInfo createDownInfo(String url, List<String> urls,long downStartTime,boolean controlTime, float timeDelayRatio,int childCnt,int groupIndex) {
        DownloadInfo downloadInfo = new DownloadInfo(url);
        downloadInfo.setGroupChildCnt(childCnt);
        downloadInfo.setTimeDelayRatio(timeDelayRatio);
        downloadInfo.setControlTime(controlTime);
        downloadInfo.setDownStartTime(downStartTime);
        downloadInfo.setDownloadCnt(urls.size());
        downloadInfo.setUrlIndex(urls.indexOf(url));
        downloadInfo.setGroupIndex(groupIndex);
        long contentLength = getContentLength(url);
        downloadInfo.setTotal(contentLength);
        String fileName = ConstUtils.getFileName(url);
        downloadInfo.setFileName(fileName);
        return downloadInfo;
    }

    //设置下载前置信息
    private DownloadInfo getRealFileName(DownloadInfo downloadInfo) {
        String fileName = downloadInfo.getFileName();
        long downloadLength = 0, contentLength = downloadInfo.getTotal();

        File file = new File(ConstUtils.SAVED_PATH, fileName);
        LogUtils.d(TAG, "getRealFileName: fileName=" +fileName+",contentLength="+contentLength+",exists="+file.exists());
        if (file.exists()) {
            downloadLength=file.length();
            LogUtils.d(TAG, "getRealFileName: file exist downloaded length="+downloadLength);
            if(downloadLength>contentLength) downloadLength=contentLength;
        }
        downloadInfo.setProgress(downloadLength);
        downloadInfo.setFileName(file.getName());
        return downloadInfo;
    }

    //获取下载长度
    private long getContentLength(String downloadUrl) {
        // A successful response gives the body's reported length. A length of 0, an unsuccessful
        // status or an IOException all give TOTAL_ERROR. OkHttp's -1 for an unknown length equals
        // that value.
        Request request = new Request.Builder().url(downloadUrl).build();
        try {
            Response response = mClient.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                long contentLength = response.body().contentLength();
                response.close();
                LogUtils.d(TAG, "getContentLength: contentLength="+contentLength);
                return contentLength==0?DownloadInfo.TOTAL_ERROR:contentLength;
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "getContentLength: ",e);
        }
        return DownloadInfo.TOTAL_ERROR;
    }


    /**
     * 真正的下载处理
     */
    private class DownloadSubscribe implements ObservableOnSubscribe<DownloadInfo> {
        private DownloadInfo downloadInfo;

        DownloadSubscribe(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
        }

        /**
         * Streams one URL into its file. It emits the shared DownloadInfo once with its starting
         * progress, then again after every 2 KB buffer. Failures go to onError; the final
         * onComplete is then ignored by the RxJava emitter.
         */
        @Override
        public void subscribe(ObservableEmitter<DownloadInfo> e) {
            int downposition = 1;
            float actualMinTime=0;
            float actualStepTime=0;

            // The pacing step is a quarter of the per-child minimum time, times 1000, and is used
            // as milliseconds in the sleep. Example: if DOWNLOAD_TIME were 8 with two children,
            // the minimum is 4 and each step 1000.
            int childCnt=downloadInfo.getGroupChildCnt()<1?1:downloadInfo.getGroupChildCnt();
            actualMinTime=AdManager.DOWNLOAD_TIME/childCnt;
            actualStepTime=actualMinTime*1000*0.25F;//取最小时间的1/4

            String downloadUrl = downloadInfo.getUrl();// 下载地址
            long downloadLength = downloadInfo.getProgress(), contentLength = downloadInfo.getTotal();//已经下载好的长度、 总长度

            LogUtils.d(TAG, "subscribe: url="+downloadUrl+",downloadLength="+downloadLength+",contentLength="+contentLength+",actualMinTime="+actualMinTime+",timeDelayRatio="+downloadInfo.getTimeDelayRatio());
            // Ends before any transfer request, so nothing is put in downCalls for a URL whose
            // length is unknown.
            if(contentLength<=0) {
                e.onError(new Throwable("contentLength="+contentLength));
                return;
            }
            e.onNext(downloadInfo);
            //初始进度信息
            // HTTP ranges are inclusive: the last byte is contentLength-1.
            Request request = new Request.Builder().addHeader("RANGE", "bytes=" + downloadLength + "-" + (contentLength - 1))
                    .url(downloadUrl)
                    .build();
            // Example: progress 800 of 1000 asks for bytes=800-999. Progress equal to total asks
            // for a range that starts past the end, which the server can answer with 416.
            Call call = mClient.newCall(request);
            // Checked before registering so that a batch cancelled earlier never adds a call that
            // cancelAll has already passed over.
            if(canceled) {
                call.cancel();//直接取消亲亲
                e.onError(new Throwable("user canceled"));
                return;
            }
            synchronized (downCalls) {
                // While registered, the URL is treated as busy, and the filter of any later batch
                // skips it until the finally block removes it.
                downCalls.put(downloadUrl, call);//把这个任务放入队列中
            }

            InputStream is = null;
            FileOutputStream fileOutputStream = null;
            try {
                // This second check catches a cancelAll that ran between the first check and
                // registration; a cancelled call throws from execute, which leads to onError.
                if(canceled)
                    call.cancel();//直接取消亲亲
                Response response = call.execute();
                // 206 continues the partial file, 200 is the whole file written anew, 416 for a
                // file already complete adds nothing; any other status is an error.
                boolean complete = response.code() == 416 && downloadLength == contentLength;
                if (response.code() != 206 && response.code() != 200 && !complete) {
                    throw new IOException("HTTP " + response.code());
                }
                // A 200 reply ignores the range, so counting restarts at 0 and the file is opened
                // without append, replacing the partial bytes.
                if (response.code() == 200) downloadLength = 0;
                File file = new File(ConstUtils.SAVED_PATH, downloadInfo.getFileName());
                File dir = file.getParentFile();
                // Creates the save directory on first use.
                if (!dir.exists()) dir.mkdirs();
                    is = complete ? new java.io.ByteArrayInputStream(new byte[0]) : response.body().byteStream();
                    fileOutputStream = new FileOutputStream(file, response.code() == 206 || complete);
                    byte[] buffer = new byte[2048];//缓冲数组2kB
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                        downloadLength += len;
                        // Caps progress at total in case the body turns out longer than the
                        // earlier reported length.
                        if(downloadLength>contentLength) downloadLength=contentLength;
                        downloadInfo.setProgress(downloadLength);
                        if(downloadInfo.isControlTime()){
                            // Finished files count by index and the current file adds its
                            // fraction. Example: urlIndex 1 of 4 files, half done, gives 1.5/4 =
                            // 0.375. That passes the first quarter mark, so downposition becomes 2
                            // and timePosition is 1.
                            float filesDone = downloadInfo.getUrlIndex() + (downloadLength / (float)downloadInfo.getTotal());
                            float downloadRatio=filesDone/downloadInfo.getDownloadCnt();
                            // downposition advances by one per buffer, so a buffer that jumps
                            // several marks is caught up on the following buffers.
                            if (downloadRatio>=downposition*0.25F) {
                                downposition++;
                                // 判断是否先完成
                                int timePosition=(int)(downloadRatio/0.25F);
                                long downTime=0;
                                if(timePosition>=1) {
                                    // Sleeps until timePosition steps have passed since the batch
                                    // started. Example: step 1000, timePosition 2 and 1500 ms
                                    // elapsed gives a 500 ms sleep. An interrupted sleep is caught
                                    // below and becomes an error.
                                    downTime=(long)(timePosition*actualStepTime-(System.currentTimeMillis()-downloadInfo.getDownStartTime()));
                                    if(downTime>0)
                                    Thread.sleep(downTime);
                                }
                            }
                        }
                        // The same DownloadInfo object is emitted each time, not a copy.
                        e.onNext(downloadInfo);
                    }
                    fileOutputStream.flush();

            } catch (Exception error) {
                // Any failure, including cancellation and rejected statuses, reaches the observer
                // as onError. The partial bytes stay on disk, so a later run resumes from them.
                error.printStackTrace();
                Log.e(TAG, "subscribe: error="+error.getMessage());
                e.onError(error);
            } finally {
                // Runs after both success and failure, freeing the URL for later batches and
                // closing both streams.
                synchronized (downCalls) {
                    downCalls.remove(downloadUrl);
                }
                IOUtil.closeAll(is, fileOutputStream);
            }
            e.onComplete();//完成
        }
    }

}
