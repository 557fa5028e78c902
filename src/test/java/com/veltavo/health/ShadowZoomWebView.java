/*
 * Extends Robolectric's WebView shadow so that getZoomControls returns a new, empty View built on
 * the WebView's own context, giving callers a non-null control.
 */
package com.veltavo.health;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the device's WebView provider on Robolectric: getZoomControls gives a plain View,
 * as a device's WebView with zoom support does, where the host's WebView gives none.
 */
@Implements(WebView.class)
public class ShadowZoomWebView extends ShadowWebView {

    @RealObject
    private WebView webView;

    @Implementation
    protected View getZoomControls() {
        // A new View on every call; nothing is kept between calls.
        return new View(webView.getContext());
    }
}
