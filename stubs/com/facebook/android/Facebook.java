// Stand-in for the Facebook Android SDK (sign-in service): never signed in; dialogs report cancel.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class Facebook {
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/** There is no sign-in service, so no session ever exists. */
	public boolean isSessionValid() {
		return false;
	}

	/** No login dialog can be shown: the attempt ends as cancelled. */
	public void authorize(Activity activity, String applicationId, String[] permissions, DialogListener listener) {
		listener.onCancel();
	}

	/**
	 * No dialog, unlike the SDK: cancels at once.
	 */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		listener.onCancel();
	}

	public String request(String graphPath, Bundle parameters) throws IOException {
		return request(graphPath, parameters, "GET");
	}

	/**
	 * Unlike the SDK, no Graph API call is made; always throws.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		throw new IOException("Not signed in to Facebook");
	}
}
