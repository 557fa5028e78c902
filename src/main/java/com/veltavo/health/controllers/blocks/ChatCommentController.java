/*
 * Provides a single-line text box for posting a chat comment to a remote comment service. The Send
 * action on the soft keyboard, or Enter or D-pad centre as a key event, passes the box to
 * handleEvent. handleEvent posts the text on a background thread and can store it in the
 * dictionary under the block's comment key. It then clears the box and raises the block's done
 * event. Focus changes show or hide the soft keyboard, and refreshView requests focus when the
 * block asks for the keyboard and the device has no physical one.
 */
package com.veltavo.health.controllers.blocks;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.ChatCommentBlock;
import com.veltavo.health.util.URLRequest;
import com.veltavo.health.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class ChatCommentController extends BlockViewController {

	private static final String CLASS_TAG = ChatCommentController.class.getSimpleName();
	private Activity mContext;
	private EditText mEditText;

	public ChatCommentController(Block block) {
		super(block);
	}
	
	public Class getBlockClass() {
		return ChatCommentBlock.class;
	}
	
	public ChatCommentBlock getBlock() {
		return (ChatCommentBlock)block;  
	}

	@Override
	public View getViewLayout(final AppViewControllerActivity context) {
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		FrameLayout layout = (FrameLayout)inflater.inflate(R.layout.chat_comment, null);
		setLayoutBackground(context, layout, block);

		mEditText = (EditText)layout.findViewById(R.id.chatCommentEditText);
		mEditText.setOnEditorActionListener(new outEditorListener());
		mEditText.setOnKeyListener(new inTextKeyListener());
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View view, boolean hasfocus) 
			{
				if(!hasfocus)
				{
					Util.dismissKeyboard(view);
				}
				else
				{
					Util.showKeyboard(view);
				}
			}
		});

		return layout;
	}

	public void refreshView() {
		if (getBlock().showsKeyboard()) {
			if (!AppResource.getInstance().hasPhysicalKeyboard()) {
				// Taking focus here triggers the focus listener, which shows the soft keyboard.
				mEditText.requestFocus();
				mEditText.requestFocusFromTouch();
			}
		}
	}

	/**
	 * Sends the comment, author name and avatar as a URL-encoded form POST. The request runs on
	 * its own thread with a null delegate, so the outcome is not reported back, and an encoding
	 * failure is only logged.
	 */
	private void sendComment(String comment) {
		HttpPost postMethod = new HttpPost(getCommentUrl());
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair("comment", comment));
		nameValuePairs.add(new BasicNameValuePair("author_name", getBlock().getUserName()));
		nameValuePairs.add(new BasicNameValuePair("avatar", getBlock().getPicture()));

		try {
			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			final URLRequest request = new URLRequest(postMethod);
			new Thread() {
				@Override public void run() {
					request.start(null);
				}
			}.start();
		} catch (UnsupportedEncodingException e) {
			LogMgr.warn(CLASS_TAG, e);
		}
	}

	/**
	 * The host depends on whether this is an ad hoc build, and the path carries the app id and the
	 * block's event code.
	 */
	private String getCommentUrl() {
		final String prodAPIServerURL = "chat.app.example";
		String apiServerURL = prodAPIServerURL;
		if (AppResource.getInstance().isAdHocBuild()) {
			final String adhocAPIServerURI = "chat.staging.app.example";
			apiServerURL = adhocAPIServerURI;
		}
		String apiURLFormat = "https://%s/comments/create/%s/%s/guest.xml";
		return String.format(apiURLFormat, apiServerURL, AppResource.getInstance().getAppID(), getBlock().getEventCode());
	}

	// Returns false once a non-empty comment has been sent, true for empty input.
	private boolean handleEvent(final TextView textView) {
		// Newlines are stripped first, so text made only of line breaks counts as empty.
		String txt = textView.getText().toString().replace("\n", "");
		if(txt.length() != 0)
		{
			sendComment(txt);
			
			String key = getBlock().getCommentKey();
			// A blank comment key skips storing the text in the dictionary.
			if (key.length() != 0){
				DictMgr.getInstance().setDictValue(key, txt);
			}

			textView.setText("");
			
			//dismiss keyboard
			Util.dismissKeyboard(textView);
			
			// Posting to the UI thread queues the done event behind the current key handling
			// rather than running it inside the listener.
			mContext.runOnUiThread(new Runnable() {
				public void run() {
					getBlock().handleEvent(mContext, "done", textView);
				}
			});

			return false;
		}
		return true;
	}
	
	private class outEditorListener implements TextView.OnEditorActionListener {
		public boolean onEditorAction(TextView textBox, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				return handleEvent(textBox);
			} else {
				return false;
			}
		}
	}
	
	private class inTextKeyListener implements View.OnKeyListener
	{
		/**
		 * onKey fires for both key down and key up. The down event sends and clears the text, so
		 * the matching up event sees an empty box and is consumed by returning true.
		 */
		public boolean onKey(View textBox, int keyCode, KeyEvent event) {
			if((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) )
			{
				return handleEvent((TextView) textBox);
			} else {
				return false;
			}
		}
	}
	
}
