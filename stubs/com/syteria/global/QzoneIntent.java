package com.syteria.global;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the host app's intent factory for its own pages. The only page the plug-in opens is
 * 6, the host's VIP page; the host's page itself can't be had, so the intent only names it by
 * ACTION_VIP (in the host's package) and whoever answers that action plays the page.
 */
public class QzoneIntent {

    /** Page id of the host's VIP page. */
    public static final int PAGE_VIP = 6;

    /** Action of the intent that opens the host's VIP page. */
    public static final String ACTION_VIP = "com.syteria.global.action.VIP";

    /**
     * Returns the intent for the host page, or null for a page id the host does not know.
     */
    public static Intent newIntent(Activity activity, int page) {
        if (page != PAGE_VIP) {
            return null;
        }
        return new Intent(ACTION_VIP).setPackage(activity.getPackageName());
    }
}
