package com.tencent.component.plugin;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Stand-in for the host app's plug-in framework: the base of every plug-in screen. The host
 * activity (PluginHostActivity) shows one such fragment and forwards to it the activity events a
 * plain Fragment does not get. A screen opens another screen by its class.
 */
public class PluginFragment extends Fragment {

    /**
     * Opens the screen class in a new host activity. The intent's extras (and action, data, flags)
     * reach the new screen, over the host's launch extras, which every screen the host shows gets;
     * its result comes back to this fragment's onActivityResult.
     */
    public void startActivityForResult(Class<?> screen, Intent intent, int requestCode) {
        Intent hostIntent = new Intent(intent);
        hostIntent.replaceExtras(getActivity().getIntent().getExtras());
        hostIntent.putExtras(intent);
        hostIntent.setClass(getActivity(), PluginHostActivity.class);
        hostIntent.putExtra(PluginHostActivity.EXTRA_SCREEN, screen.getName());
        startActivityForResult(hostIntent, requestCode);
    }

    /**
     * Starts through the host activity without the support library's request-code encoding, so
     * codes above 16 bits work; the host hands every result to the fragment it shows.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        getActivity().startActivityForResult(intent, requestCode, null);
    }

    /**
     * Returns true when the key was handled; otherwise the host activity handles it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Returns true when back was handled; otherwise the host activity does its default (finish).
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * The host's normal dispatch of a touch event to its window (Activity.dispatchTouchEvent).
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return ((PluginHostActivity) getActivity()).superDispatchTouchEvent(ev);
    }

    public void onUserInteraction() {
    }

    protected void onNewIntent(Intent intent) {
    }
}
