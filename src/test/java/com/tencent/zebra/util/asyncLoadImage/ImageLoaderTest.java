/*
 * Checks that an ImageLoader with a memory cache serves a repeated load of the same path at once
 * from memory. The first load is awaited by polling while idling the main looper. Then the source
 * file is deleted, so the second view can only be filled from what the first load cached.
 */
package com.tencent.zebra.util.asyncLoadImage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void secondLoadOfTheSameImageComesFromMemoryAtOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "thumb.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(context, "thumbnail");
        params.setMemCacheSizePercent(0.2f);
        ImageLoader loader = new ImageLoader(context, 8, 8);
        loader.addImageCache(null, params);

        ImageView first = new ImageView(context);
        loader.loadImage(file.getPath(), first);
        // This polls up to 500 times at 10 ms, about 5 s in all. Idling the main looper on each
        // pass lets work posted to it reach the view.
        for (int i = 0; i < 500 && first.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the first load ends on the view", first.getDrawable());
        Bitmap loaded = ((BitmapDrawable) first.getDrawable()).getBitmap();

        // Without the file, only the memory cache can serve the second view, and it does so
        // before any queued work runs.
        assertTrue(file.delete());
        ImageView second = new ImageView(context);
        loader.loadImage(file.getPath(), second);
        assertNotNull(second.getDrawable());
        // assertSame proves the second view got the very Bitmap object of the first load, not a
        // fresh decode.
        assertSame(loaded, ((BitmapDrawable) second.getDrawable()).getBitmap());
    }
}
