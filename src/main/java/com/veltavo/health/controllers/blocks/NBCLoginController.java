/*
 * Shows an email and password form, posts the credentials to a remote account service and, on
 * success, stores the returned token in the shared DictMgr dictionary under the block's token key
 * before firing the block's "done" event. Both fields share one key listener and one editor-action
 * listener, and both call login. login shows a busy overlay and starts the request on a new
 * thread, and mRequest holds that request until either LoginDelegate callback clears it. The
 * delegate parses the XML reply and posts all view changes through mContext to the UI thread.
 * getViewLayout must run first, because it sets the views and mContext.
 */
package com.veltavo.health.controllers.blocks;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.NBCLoginBlock;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.models.parsers.XmlDocument;
import com.veltavo.health.util.URLRequest;
import com.veltavo.health.util.URLRequestDelegate;
import com.veltavo.health.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class NBCLoginController extends BlockViewController {
	private static final String CLASS_TAG = NBCLoginController.class
			.getSimpleName();
	private static final String LoginUrl = "https://www.nbc.com/app/api/sn/account/";
	/**
	 * A status of "1" marks success, and uuid then holds the token; msg holds the server's error
	 * text.
	 */
	private static final String LoginStatusPath = "/Nbcu_Api_Sn_Account_Login/login/status";
	private static final String LoginTokenPath = "/Nbcu_Api_Sn_Account_Login/login/uuid";
	private static final String LoginMsgPath = "/Nbcu_Api_Sn_Account_Login/login/msg";
	private static final String LoginNetworkErrorMsg = "Login failed.  Please check your nework connection and try again.";
	private static final String LoginUnknownErrorMsg = "An unknown error occurred.";
	/**
	 * Holds the request in flight; either delegate callback sets it back to null.
	 */
	private URLRequest mRequest;
	private AppViewControllerActivity mContext;
	private EditText mEmail;
	private EditText mPwd;
	/**
	 * Read from the block in the constructor; when it is null, setFont falls back to a theme text
	 * appearance.
	 */
	private FontSpec mPromptFontSpec;
	private View mBusyView;
	protected LoginDelegate loginRequestDelegate;
	/**
	 * Shared by both fields; handled is whatever login returns, so Enter with a field left empty
	 * is not consumed.
	 */
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean handled = false;

			if (keyCode == KeyEvent.KEYCODE_ENTER
					|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				handled = login();
			}
			return handled;
		}
	};
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;

			// Only the IME Go action starts login.
			if (actionId == EditorInfo.IME_ACTION_GO) {
				handled = login();
			}
			return handled;
		}
	};

	public NBCLoginController(Block block) {
		super(block);
		// Casts the raw block directly; a block of another type would throw ClassCastException
		// here.
		mPromptFontSpec = ((NBCLoginBlock) block).getPromptFontSpec();
	}

	@Override
	public Class getBlockClass() {
		return NBCLoginBlock.class;
	}

	@Override
	public NBCLoginBlock getBlock() {
		return (NBCLoginBlock) block;
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		mContext = context;
		RelativeLayout result = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.nbc_login, null);
		setLayoutBackground(context, result, block);

		// Both labels get the prompt font, and both fields get the shared listeners.
		TextView emailLabel = (TextView) result.findViewById(R.id.TextView01);
		setFont(emailLabel);
		TextView pwdLabel = (TextView) result.findViewById(R.id.TextView02);
		setFont(pwdLabel);
		mEmail = (EditText) result.findViewById(R.id.EditText01);
		setListeners(mEmail);
		mPwd = (EditText) result.findViewById(R.id.EditText02);
		setListeners(mPwd);
		mBusyView = result.findViewById(R.id.loading_layer);

		return result;
	}

	@Override
	public void refreshView() {
	}

	private void showBusy() {
		mBusyView.setVisibility(View.VISIBLE);
		mEmail.setEnabled(false);
		mPwd.setEnabled(false);
		mEmail.setFocusable(false);
		mPwd.setFocusable(false);
	}

	/**
	 * setFocusableInTouchMode(true) also makes each field focusable again, undoing showBusy.
	 */
	private void hideBusy() {
		mBusyView.setVisibility(View.GONE);
		mEmail.setEnabled(true);
		mPwd.setEnabled(true);
		mEmail.setFocusableInTouchMode(true);
		mPwd.setFocusableInTouchMode(true);
	}

	/**
	 * Returns true only when both fields are non-empty; for example, a filled email with an empty
	 * password returns false and starts no request. The keyboard is dismissed from both fields
	 * first in either case.
	 */
	private boolean login() {
		boolean result = false;

		Util.dismissKeyboard(mEmail);
		Util.dismissKeyboard(mPwd);
		String emailStr = mEmail.getText().toString();
		String pwdStr = mPwd.getText().toString();

		if (emailStr.length() != 0 && pwdStr.length() != 0) {
			result = true;

			showBusy();

			HttpPost postMethod = new HttpPost(LoginUrl);
			List<NameValuePair> nvp = new ArrayList<NameValuePair>(4);
			nvp.add(new BasicNameValuePair("method", "login"));
			nvp.add(new BasicNameValuePair("email", emailStr));
			nvp.add(new BasicNameValuePair("password", pwdStr));
			// Four pairs are sent, with remember fixed at "0".
			nvp.add(new BasicNameValuePair("remember", "0"));

			try {
				postMethod.setEntity(new UrlEncodedFormEntity(nvp));
				mRequest = new URLRequest(postMethod);
				// The request runs off the UI thread; the delegate creates itself there on first
				// use and posts view updates back.
				new Thread() {
					public void run() {
						if (loginRequestDelegate == null) {
							loginRequestDelegate = new LoginDelegate();
						}
						mRequest.start(loginRequestDelegate);
					}
				}.start();
			} catch (UnsupportedEncodingException e) {
				LogMgr.warn(CLASS_TAG, e);
			}
		}

		return result;
	}

	private void setListeners(EditText textBox) {
		textBox.setOnKeyListener(onKeyListener);
		textBox.setOnEditorActionListener(onEditorActionListener);
	}

	private void setFont(TextView textView) {
		if (mPromptFontSpec != null) {
			textView.setTextSize(mPromptFontSpec.getPointSize());
			textView.setTypeface(mPromptFontSpec.getTypeface(),
					mPromptFontSpec.getStyle());
			// A color value of 0 is treated as unset and replaced by white.
			textView.setTextColor(mPromptFontSpec.getColor() == 0 ? Color.WHITE
					: mPromptFontSpec.getColor());
		} else {
			textView.setTextAppearance(mContext,
					R.style.Theme_TitleBarTitleTextAppearance);
		}
	}

	protected class LoginDelegate implements URLRequestDelegate {
		@Override
		public void finishWithData(URLRequest request, StringBuilder data) {
			// Cleared before parsing, so a new login can start as soon as this callback has run.
			mRequest = null;

			XmlDocument document = new XmlDocument(data.toString());

			final String loginToken = getLoginTokenFromDocument(document);
			// A null token means the status was not "1"; the server's msg is shown, or the generic
			// text if the msg is empty.
			if (loginToken == null) {
				final String msg = document.getStringForXPath(LoginMsgPath);
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideBusy();

						AlertDialog alert = new AlertDialog.Builder(mContext)
								.setPositiveButton(R.string.alert_dialog_ok,
										null).setMessage(msg.length() > 0 ? msg : LoginUnknownErrorMsg).create();
						Util.showDialog(mContext, 1000, alert);
					}
				});
			} else {
				// The token is stored before the UI post, so DictMgr already holds it when the
				// "done" event runs.
				DictMgr.getInstance().setDictValue(
						getBlock().getTokenKey(), loginToken);
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideBusy();

						block.handleEvent(mContext, "done", null);
					}
				});
			}
		}

		@Override
		public void finishWithFile(String filePath) {
		}

		@Override
		public void failedWithError(URLRequest request, String errorMessage) {
			// A network failure clears the request and shows a fixed message without reading any
			// reply.
			mRequest = null;

			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideBusy();

					AlertDialog alert = new AlertDialog.Builder(mContext)
							.setMessage(LoginNetworkErrorMsg).create();
					Util.showDialog(mContext, 1000, alert);
				}
			});
		}

		/**
		 * Returns the uuid text only when the status is exactly "1"; otherwise it returns null.
		 */
		private String getLoginTokenFromDocument(XmlDocument opResponse) {
			String result = null;

			String status = opResponse.getStringForXPath(LoginStatusPath);
			if ("1".equals(status)) {
				result = opResponse.getStringForXPath(LoginTokenPath);
			}

			return result;
		}
	}
}
