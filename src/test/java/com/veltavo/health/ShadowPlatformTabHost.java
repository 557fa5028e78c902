package com.veltavo.health;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the platform's own TabHost run on Robolectric, as on a device: its indicators go into the
 * TabWidget with their click listeners and its content into the tab content frame, where the
 * host's shadow keeps both on the TabHost itself.
 */
@Implements(TabHost.class)
public class ShadowPlatformTabHost extends ShadowViewGroup {
}
