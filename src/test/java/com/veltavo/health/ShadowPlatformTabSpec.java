package com.veltavo.health;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Lets the platform's own TabHost.TabSpec run on Robolectric, so that the platform's TabHost
 * (ShadowPlatformTabHost) gets the indicator and content that the app gives each tab.
 */
@Implements(TabHost.TabSpec.class)
public class ShadowPlatformTabSpec {
}
