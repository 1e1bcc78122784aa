/*
 * Declares how to register one listener that is told a view and its new left, top, right and
 * bottom bounds.
 */
package com.android.camera.ui;

import android.view.View;

public interface LayoutChangeNotifier {

    public interface Listener {
        void onLayoutChange(View view, int left, int top, int right,
                int bottom);
    }

    void setOnLayoutChangeListener(Listener listener);
}
