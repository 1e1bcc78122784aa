package com.tencent.zebra.util.asyncLoadImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.zebra.util.log.ZebraLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads thumbnails into ImageViews off the UI thread. The data is an http(s) URL or a file path.
 * A bitmap in the memory cache is set at once; otherwise a worker takes the disk-cached file, or
 * downloads the URL and caches its bytes on disk, decodes it scaled down to about the requested
 * size, keeps it in memory and sets it on the view, unless the view was given other data
 * meanwhile. Until then the view keeps what it shows.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";
    private static final int WORKER_THREADS = 3;
    private static final int HTTP_TIMEOUT = 15 * 1000;

    private final int mImageWidth;
    private final int mImageHeight;
    private ImageCache mImageCache;

    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(WORKER_THREADS, WORKER_THREADS,
            30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** The data each view waits for; a view leaves it when its load ends. */
    private final Map<ImageView, String> mPending =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private final Object mPauseWorkLock = new Object();
    private boolean mPauseWork = false;
    private volatile boolean mExitTasksEarly = false;

    public ImageLoader(Context context, int imageWidth, int imageHeight) {
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        // Idle workers end, so a loader left behind by a closed screen holds no threads.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * The cache lives with this loader; fragmentManager, which could keep it over a
     * configuration change, is not used and may be null.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = new ImageCache(cacheParams);
    }

    public void loadImage(String data, ImageView imageView) {
        if (TextUtils.isEmpty(data) || imageView == null) {
            return;
        }
        Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromMemCache(data) : null;
        if (bitmap != null) {
            mPending.remove(imageView);
            imageView.setImageBitmap(bitmap);
            return;
        }
        // A rebind with the same data while it loads starts no second load.
        if (data.equals(mPending.put(imageView, data))) {
            return;
        }
        mExecutor.execute(new LoadTask(data, imageView));
    }

    /**
     * While paused, for example during a fling, workers wait before they load.
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!pauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * While set, waiting loads end without loading and finished ones are not shown.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    public void flushCache() {
        if (mImageCache != null) {
            mImageCache.flush();
        }
    }

    public void clearCache() {
        if (mImageCache != null) {
            mImageCache.clearCache();
        }
    }

    public void closeCache() {
        if (mImageCache != null) {
            mImageCache.close();
        }
    }

    private class LoadTask implements Runnable {
        private final String mData;
        private final WeakReference<ImageView> mViewReference;

        LoadTask(String data, ImageView imageView) {
            mData = data;
            mViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        public void run() {
            synchronized (mPauseWorkLock) {
                while (mPauseWork && !mExitTasksEarly) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            Bitmap bitmap = null;
            if (!mExitTasksEarly && isWanted()) {
                try {
                    bitmap = load(mData);
                } catch (Exception e) {
                    ZebraLog.e(TAG, "loading failed: " + mData, e);
                }
            }
            final Bitmap result = bitmap;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = mViewReference.get();
                    if (imageView == null || !mData.equals(mPending.get(imageView))) {
                        return;
                    }
                    mPending.remove(imageView);
                    if (result != null && !mExitTasksEarly) {
                        imageView.setImageBitmap(result);
                    }
                }
            });
        }

        private boolean isWanted() {
            ImageView imageView = mViewReference.get();
            return imageView != null && mData.equals(mPending.get(imageView));
        }
    }

    private Bitmap load(String data) throws IOException {
        ImageCache cache = mImageCache;
        Bitmap bitmap = null;
        File cached = cache != null ? cache.getDiskCacheFile(data) : null;
        if (cached != null) {
            bitmap = decodeFile(cached.getPath());
        }
        if (bitmap == null) {
            if (data.startsWith("http://") || data.startsWith("https://")) {
                byte[] bytes = download(data);
                if (bytes != null) {
                    if (cache != null) {
                        cache.addToDiskCache(data, bytes);
                    }
                    bitmap = decodeBytes(bytes);
                }
            } else {
                bitmap = decodeFile(data.startsWith("file://") ? data.substring(7) : data);
            }
        }
        if (bitmap != null && cache != null) {
            cache.addBitmapToMemCache(data, bitmap);
        }
        return bitmap;
    }

    /**
     * The body of a 200 reply, or null for any other status.
     */
    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(HTTP_TIMEOUT);
        connection.setReadTimeout(HTTP_TIMEOUT);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                ZebraLog.w(TAG, "download " + url + " returned " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private Bitmap decodeFile(String path) {
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private Bitmap decodeBytes(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * The largest power of two that keeps both sides at least the requested size: 1040x1386 for
     * 520x693 gives 2.
     */
    private int sampleSize(int width, int height) {
        int sampleSize = 1;
        if (mImageWidth > 0 && mImageHeight > 0) {
            while (width / (sampleSize * 2) >= mImageWidth && height / (sampleSize * 2) >= mImageHeight) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }
}
