package com.tencent.zebra.ui;

/**
 * Empty subclass; all activity-like behavior comes from ZebraBaseQZoneActivity.
 */
public class ZebraBaseActivity extends ZebraBaseQZoneActivity {
}
