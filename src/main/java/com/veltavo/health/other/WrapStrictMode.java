package com.veltavo.health.other;

/**
 * <p>
 * Wraps access to {@code android.os.StrictMode}.
 * </p>
 * 
 * <p>
 * Loading this class fails with a RuntimeException when StrictMode is not
 * available on the device.
 * </p>
 * 
 */

public class WrapStrictMode {
	static {
		try {
			// Forcing the class lookup here means any use of this class, including checkAvailable,
			// fails with the RuntimeException when StrictMode is absent.
			Class.forName("android.os.StrictMode");
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Check if all is well within this class. This is done automatically in the
	 * static constructor of this class.
	 */
	public static void checkAvailable() {}
	
	/**
	 * Sets a thread policy that permits everything.
	 */
	public static void setThreadPolicyPermitAll() {
		android.os.StrictMode.setThreadPolicy(new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build());
	}
}
