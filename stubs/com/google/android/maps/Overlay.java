// Stand-in for the Google Maps v1 add-on's Overlay: a layer of a MapView; the stand-in draws none.
package com.google.android.maps;

/**
 * Unlike the add-on's Overlay, has no draw or onTap methods to override.
 */
public abstract class Overlay {
}
