package com.tencent.zebra.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tencent.component.plugin.PluginHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start, as the host app would run it: the host activity loads the plug-in and shows
 * its fragment (or, with -Dscreen=sample, the sample StartActivity), then follows each screen the
 * program opens. For every screen it prints the class shown and writes target/start-N.png. The
 * phone is Device's: SD card, cameras, and the stand-in servers.
 * Runs only when named: mvn -q test -Dtest=StartProgram [-Dscreen=sample]
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    private static final int MAX_SCREENS = 5;

    @Test
    public void start() throws Exception {
        Device.setUp();
        Intent intent = new Intent();
        if ("sample".equals(System.getProperty("screen"))) {
            intent.putExtra(PluginHostActivity.EXTRA_SCREEN, "com.tencent.camera.StartActivity");
        }
        for (int n = 1; intent != null && n <= MAX_SCREENS; n++) {
            FragmentActivity host;
            try {
                host = Host.start(intent);
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                System.out.println("screen " + n + " cannot start: " + cause);
                return;
            }
            Fragment shown = Host.shown(host);
            System.out.println("screen " + n + ": " + (shown != null ? shown.getClass().getName() : "none")
                    + (host.isFinishing() ? " (finished)" : ""));
            screenshot(host, new File("target/start-" + n + ".png"));
            Intent next = Host.nextStarted(host);
            intent = next != null && next.getComponent() != null
                    && PluginHostActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
            if (next != null && intent == null) {
                System.out.println("opens outside the plug-in: " + next);
            }
        }
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("  screenshot " + file.getPath());
    }
}
