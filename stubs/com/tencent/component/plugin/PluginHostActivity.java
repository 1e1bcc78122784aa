package com.tencent.component.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the host app's plug-in framework: the host activity that loads the plug-in and
 * shows one PluginFragment screen in a FrameLayout. Launched plainly it shows the plug-in's own
 * fragment; PluginFragment.startActivityForResult(Class, ...) starts it with EXTRA_SCREEN. The
 * launch intent's extras become the fragment's arguments, and activity results, back, key, touch,
 * focus and new-intent events go to the shown fragment.
 */
public class PluginHostActivity extends FragmentActivity {

    /**
     * Extra: class name of the Plugin to load; ZebraQZonePlugin when absent.
     */
    public static final String EXTRA_PLUGIN = "com.tencent.component.plugin.extra.PLUGIN";

    /**
     * Extra: class name of the PluginFragment to show instead of the plug-in's getFragment().
     */
    public static final String EXTRA_SCREEN = "com.tencent.component.plugin.extra.SCREEN";

    /**
     * The plug-in this host loads; named, not linked, as a host knows its plug-ins.
     */
    private static final String DEFAULT_PLUGIN = "com.tencent.zebra.ui.ZebraQZonePlugin";

    /**
     * DAO id the host sets once per process with the application Context (the plug-in's
     * ZebraQZonePluginDAO.DAO_APPLICATION_START).
     */
    private static final String DAO_APPLICATION_START = "application_start";

    private static final int CONTAINER_ID = 1;

    /** The host tells the plug-in of its start once per process. */
    private static boolean sApplicationStarted;

    private PluginFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        setContentView(container);
        if (savedInstanceState != null) {
            // The fragment manager has restored the screen.
            mFragment = (PluginFragment) getSupportFragmentManager().findFragmentById(CONTAINER_ID);
            return;
        }
        Intent intent = getIntent();
        String screen = intent.getStringExtra(EXTRA_SCREEN);
        if (screen == null || !sApplicationStarted) {
            String pluginName = intent.getStringExtra(EXTRA_PLUGIN);
            Plugin plugin = (Plugin) newInstance(pluginName != null ? pluginName : DEFAULT_PLUGIN);
            if (!sApplicationStarted) {
                sApplicationStarted = true;
                plugin.getDAO().set(DAO_APPLICATION_START, getApplicationContext());
            }
            if (screen == null) {
                screen = plugin.getFragment();
            }
        }
        mFragment = (PluginFragment) Fragment.instantiate(this, screen, intent.getExtras());
        getSupportFragmentManager().beginTransaction().add(CONTAINER_ID, mFragment).commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Cannot create " + className, e);
        }
    }

    /**
     * Every result goes to the shown fragment with the request code it used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (mFragment == null || !mFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (mFragment != null && mFragment.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return (mFragment != null && mFragment.onKeyUp(keyCode, event)) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mFragment != null) {
            mFragment.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return mFragment != null ? mFragment.dispatchTouchEvent(ev) : super.dispatchTouchEvent(ev);
    }

    /**
     * The plain Activity dispatch, which PluginFragment.dispatchTouchEvent does by default.
     */
    boolean superDispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onUserInteraction() {
        if (mFragment != null) {
            mFragment.onUserInteraction();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mFragment != null) {
            mFragment.onNewIntent(intent);
        }
    }
}
