package com.tencent.zebra.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.tencent.component.plugin.PluginHostActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Drives the host app as a person's phone would: starts host activities, lets time pass, and
 * follows the screens the program opens.
 */
public final class Host {

    private Host() {
    }

    /** Starts a host activity with the intent (no EXTRA_SCREEN: the plug-in's own fragment). */
    public static FragmentActivity start(Intent intent) {
        FragmentActivity host = Robolectric.buildActivity(PluginHostActivity.class, intent).setup().get();
        settle();
        return host;
    }

    /** Starts a host activity showing the screen class, with the extras. */
    public static FragmentActivity startScreen(Class<?> screen, Intent extras) {
        Intent intent = new Intent(extras).putExtra(PluginHostActivity.EXTRA_SCREEN, screen.getName());
        return start(intent);
    }

    /** Three seconds of the screens' delays and background work. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The screen a host activity shows. */
    public static Fragment shown(FragmentActivity host) {
        return host.getSupportFragmentManager().findFragmentById(1);
    }

    /** The next activity the host was asked to start, or null. */
    public static Intent nextStarted(Activity host) {
        return shadowOf(host).getNextStartedActivity();
    }

    /** Starts the intent if it opens another screen of the program (a host activity), else null. */
    public static FragmentActivity follow(Intent next) {
        return next != null && next.getComponent() != null
                && PluginHostActivity.class.getName().equals(next.getComponent().getClassName()) ? start(next) : null;
    }

    /** Hands the result of a finished screen, started with the intent, back to its caller. */
    public static void returnResult(Activity caller, Intent started, Activity finished) {
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }
}
