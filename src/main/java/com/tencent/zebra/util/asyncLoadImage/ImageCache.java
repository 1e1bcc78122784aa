package com.tencent.zebra.util.asyncLoadImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.tencent.zebra.util.log.ZebraLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Two-level image cache: decoded bitmaps in memory, in an LruCache counted in kilobytes, and the
 * fetched image files in a disk folder, one file per key named by the key's MD5. flush() trims
 * the folder to its size limit, least recently written first; after close() the disk level is no
 * longer used.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";

    // Default memory cache size in kilobytes
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 5;
    // Default disk cache size in bytes
    private static final long DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10;

    private final LruCache<String, Bitmap> mMemoryCache;
    private final long mDiskCacheSize;
    private File mDiskCacheDir;
    private final Object mDiskLock = new Object();

    /**
     * Settings of one cache: the disk folder, under the app's cache folder, and the memory size.
     */
    public static class ImageCacheParams {
        int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        long diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
        File diskCacheDir;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
        }

        /**
         * Sizes the memory cache as a share of the maximum heap: 0.2f of 64 MB is 13107 KB.
         */
        public void setMemCacheSizePercent(float percent) {
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    ImageCache(ImageCacheParams params) {
        mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // At least 1, so even tiny bitmaps count against the limit.
                return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
            }
        };
        mDiskCacheSize = params.diskCacheSize;
        mDiskCacheDir = params.diskCacheDir;
    }

    Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    void addBitmapToMemCache(String key, Bitmap bitmap) {
        mMemoryCache.put(key, bitmap);
    }

    /**
     * The cached file of key, or null when there is none or the cache is closed.
     */
    File getDiskCacheFile(String key) {
        synchronized (mDiskLock) {
            if (mDiskCacheDir == null) {
                return null;
            }
            File file = new File(mDiskCacheDir, hashKey(key));
            return file.isFile() ? file : null;
        }
    }

    /**
     * Writes data as the file of key, through a temporary file so a reader never sees half of it.
     */
    void addToDiskCache(String key, byte[] data) {
        synchronized (mDiskLock) {
            if (mDiskCacheDir == null || (!mDiskCacheDir.isDirectory() && !mDiskCacheDir.mkdirs())) {
                return;
            }
            File file = new File(mDiskCacheDir, hashKey(key));
            File temp = new File(mDiskCacheDir, file.getName() + ".tmp");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(temp);
                out.write(data);
                out.close();
                out = null;
                if (!temp.renameTo(file)) {
                    temp.delete();
                }
            } catch (IOException e) {
                ZebraLog.e(TAG, "addToDiskCache failed: " + key, e);
                temp.delete();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // nothing left to do
                    }
                }
            }
        }
    }

    /**
     * Empties memory and deletes every cached file.
     */
    void clearCache() {
        mMemoryCache.evictAll();
        synchronized (mDiskLock) {
            File[] files = mDiskCacheDir != null ? mDiskCacheDir.listFiles() : null;
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Deletes the least recently written files until the folder fits its size limit.
     */
    void flush() {
        synchronized (mDiskLock) {
            File[] files = mDiskCacheDir != null ? mDiskCacheDir.listFiles() : null;
            if (files == null) {
                return;
            }
            long total = 0;
            for (File file : files) {
                total += file.length();
            }
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    long diff = a.lastModified() - b.lastModified();
                    return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
                }
            });
            for (int i = 0; i < files.length && total > mDiskCacheSize; i++) {
                long length = files[i].length();
                if (files[i].delete()) {
                    total -= length;
                }
            }
        }
    }

    void close() {
        flush();
        synchronized (mDiskLock) {
            mDiskCacheDir = null;
        }
    }

    private static String hashKey(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return String.format("%032x", new BigInteger(1, digest.digest(key.getBytes("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        } catch (IOException e) {
            return String.valueOf(key.hashCode());
        }
    }
}
