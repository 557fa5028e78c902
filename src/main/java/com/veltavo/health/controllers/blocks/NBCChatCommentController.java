/*
 * Lets the user type a chat comment, posts it as a URL-encoded form to a remote comment service
 * and reports the outcome. getViewLayout inflates the layout and wires the send action, the Enter
 * and D-pad center keys, and keyboard dismissal on focus loss; refreshView may then raise the soft
 * keyboard. sendComment builds the form, shows the busy overlay and starts the request on a new
 * thread. ChatRequestDelegate parses the XML reply and posts all view changes through mContext to
 * the UI thread, hiding the overlay and then either firing the block's "done" event or showing an
 * error dialog. getViewLayout must run before the other methods, since it sets mContext and
 * mEditText.
 */
package com.veltavo.health.controllers.blocks;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.NBCChatCommentBlock;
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

public class NBCChatCommentController extends BlockViewController {
	private static final String CLASS_TAG = NBCChatCommentController.class
			.getSimpleName();
	private static final String CommentUrl = "https://www.nbc.com/app/api/sn/comment/";
	/**
	 * Filled by String.format with the user ID and then the show ID; for example, user "u1" and
	 * show "s9" give a personUUID of u1 and a siteId tag whose text is s9.
	 */
	private static final String TagXmlFormat = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><systemTag><person><personUUID>%s</personUUID></person><tags><tag><classifier>siteId</classifier><tagText>%s</tagText><type>SYSTEM</type></tag></tags></systemTag>";
	/**
	 * XPaths into the reply: a status of "1" means success, and otherwise msg carries the server's
	 * error text.
	 */
	private static final String CommentStatusPath = "/Nbcu_Api_Sn_Comment_AddComment/addComment/status";
	private static final String CommentMsgPath = "/Nbcu_Api_Sn_Comment_AddComment/addComment/msg";
	private static final String CommentNetworkErrorMsg = "Post comment failed.  Please check your nework connection and try again.";
	private static final String CommentUnknownErrorMsg = "An unknown error occurred.";
	/**
	 * Set in getViewLayout; the delegate uses it to get back onto the UI thread and to host
	 * dialogs.
	 */
	private Activity mContext;
	private EditText mEditText;
	/**
	 * Created on the first send's worker thread and reused for later requests.
	 */
	protected ChatRequestDelegate chatRequestDelegate;

	public NBCChatCommentController(Block block) {
		super(block);
	}

	@Override
	public Class getBlockClass() {
		return NBCChatCommentBlock.class;
	}

	@Override
	public NBCChatCommentBlock getBlock() {
		return (NBCChatCommentBlock) block;
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		mContext = context;
		View result = LayoutInflater.from(context).inflate(
				R.layout.nbc_chat_comment, null);
		setLayoutBackground(context, result, block);

		mBusyView = result.findViewById(R.id.loading_layer);

		mEditText = (EditText) result.findViewById(R.id.chatCommentEditText);
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;

				// Only the soft keyboard's Send action posts; returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					sendComment();
					handled = true;
				}
				return handled;
			}
		});
		mEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;

				// Hardware Enter or D-pad center also posts, and returning true keeps the key from
				// reaching the field.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					sendComment();
					handled = true;
				}
				return handled;
			}
		});
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Hides the soft keyboard whenever the field loses focus.
				if (!hasFocus) {
					Util.dismissKeyboard(v);
				}
			}
		});
		return result;
	}

	@Override
	public void refreshView() {
		NBCChatCommentBlock block = getBlock();

		// Runs only when the block asks for the keyboard and no hardware keyboard is present; both
		// focus calls are made so the field holds focus even in touch mode before the keyboard
		// opens.
		if (block.showsKeyboard()
				&& !AppResource.getInstance().hasPhysicalKeyboard()) {
			mEditText.requestFocus();
			mEditText.requestFocusFromTouch();
			Util.showKeyboard(mEditText);
		}
	}

	private void sendComment() {
		String commentText = mEditText.getText().toString();
		// An empty field sends nothing and leaves the UI untouched.
		if (commentText.length() != 0) {
			// Input stays disabled until a delegate callback calls hideBusy on the UI thread.
			showBusy();

			NBCChatCommentBlock block = getBlock();
			// For example, type "video" with asset 42 gives contentSSUniqueKey "VIDEO-42" and
			// contentType "SS_VIDEO".
			String commentType = block.getCommentType().toUpperCase();
			String showId = block.getShowID();
			HttpPost postMethod = new HttpPost(CommentUrl);
			// Ten pairs are added, which matches the initial capacity.
			List<NameValuePair> nvp = new ArrayList<NameValuePair>(10);
			nvp.add(new BasicNameValuePair("method", "addComment"));
			nvp.add(new BasicNameValuePair("contentSSUniqueKey", String.format(
					"%s-%s", commentType, block.getAssetID())));
			nvp.add(new BasicNameValuePair("contentID", ""));
			nvp.add(new BasicNameValuePair("contentURL", ""));
			nvp.add(new BasicNameValuePair("contentType", String.format("SS_%s",
					commentType.toUpperCase())));
			nvp.add(new BasicNameValuePair("commentText", commentText));
			// The show ID serves both as siteId and as the tag text inside tagXml.
			nvp.add(new BasicNameValuePair("siteId", showId));
			nvp.add(new BasicNameValuePair("tagXml", String.format(
					TagXmlFormat, block.getUserID(), showId)));
			nvp.add(new BasicNameValuePair("siteName", "nbc.com"));
			nvp.add(new BasicNameValuePair("siteDomainName", "my.nbc.com"));

			try {
				// The form is encoded as UTF-8, so non-ASCII comment text is sent intact.
				postMethod.setEntity(new UrlEncodedFormEntity(nvp, "UTF-8"));
				final URLRequest request = new URLRequest(postMethod);
				// The request runs off the UI thread, so the delegate posts every view change with
				// runOnUiThread.
				new Thread() {
					@Override
					public void run() {
						if (chatRequestDelegate == null) {
							chatRequestDelegate = new ChatRequestDelegate();
						}
						request.start(chatRequestDelegate);
					}
				}.start();
			} catch (UnsupportedEncodingException e) {
				LogMgr.warn(CLASS_TAG, e);
			}
		}
	}

	/**
	 * Disabling the field and making it unfocusable blocks further input while a request is
	 * pending.
	 */
	private void showBusy() {
		mBusyView.setVisibility(View.VISIBLE);
		mEditText.setEnabled(false);
		mEditText.setFocusable(false);
	}

	private void hideBusy() {
		mBusyView.setVisibility(View.GONE);
		mEditText.setEnabled(true);
		// setFocusableInTouchMode(true) also makes the view focusable again, undoing showBusy.
		mEditText.setFocusableInTouchMode(true);
	}

	/**
	 * Logs the block's identifiers but not the comment text; both failure paths of the delegate
	 * call it.
	 */
	private void writeErrorLog() {
		NBCChatCommentBlock block = getBlock();

		LogMgr.warn(CLASS_TAG, String.format(
				"Failed to comment: [Asset Id: %s] [Comment Type: %s] [UserId: %s] [ShowID: %s]",
				block.getAssetID(), block.getCommentType(), block.getUserID(),
				block.getShowID()));
	}

	protected class ChatRequestDelegate implements URLRequestDelegate {
		@Override
		public void finishWithData(URLRequest request, StringBuilder data) {
			// getErrorMsgFromDocument returns null only on success, and that null selects the
			// "done" branch.
			XmlDocument document = new XmlDocument(data.toString());

			final String errorMsg = getErrorMsgFromDocument(document);
			if (errorMsg == null) {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideBusy();

						block.handleEvent(mContext, "done", null);
					}
				});
			} else {
				writeErrorLog();

				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideBusy();

						AlertDialog alert = new AlertDialog.Builder(mContext)
								.setPositiveButton(R.string.alert_dialog_ok,
										null).setMessage(errorMsg.length() > 0 ? errorMsg : CommentUnknownErrorMsg).create();
						Util.showDialog(mContext, 1000, alert);
					}
				});
			}
		}

		@Override
		public void finishWithFile(String filePath) {
		}

		@Override
		public void failedWithError(URLRequest request, String errorMessage) {
			writeErrorLog();

			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideBusy();

					AlertDialog alert = new AlertDialog.Builder(mContext)
							.setMessage(CommentNetworkErrorMsg).create();
					Util.showDialog(mContext, 1000, alert);
				}
			});
		}

		/**
		 * Anything other than a status of exactly "1" counts as a failure, and the msg node's text
		 * is returned.
		 */
		private String getErrorMsgFromDocument(XmlDocument opResponse) {
			String result = null;

			String status = opResponse
					.getStringForXPath(CommentStatusPath);
			if (!"1".equals(status)) {
				result = opResponse.getStringForXPath(CommentMsgPath);
			}

			return result;
		}
	}
}
