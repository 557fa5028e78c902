// Stand-in for the Facebook Android SDK's dialog error type.
package com.facebook.android;

public class DialogError extends Exception {
}
