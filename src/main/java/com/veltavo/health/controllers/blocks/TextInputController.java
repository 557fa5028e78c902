/*
 * Builds a single-line text field for a TextInputBlock inside a FrameLayout and saves what the
 * user types in the shared dictionary under the block's result key. The value is written when the
 * field loses focus and when the user confirms with Enter, the D-pad centre or the keyboard's Done
 * action. Confirming goes through handleEvent, which also fires the block's "done" event.
 * getViewLayout must run before refreshView and handleEvent, since they use the text box and
 * context it stores.
 */
package com.veltavo.health.controllers.blocks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.TextInputBlock;
import com.veltavo.health.util.Util;

public class TextInputController extends BlockViewController {
	private AppViewControllerActivity mContext;
	private EditText textBox;
	private TextInputBlock mBlock;
	private static final int DIALOG_ALERT = 500;

	public TextInputController(Block block) {
		super(block);
		mBlock = (TextInputBlock) block;
	}

	@Override
	public Class getBlockClass() {
		return TextInputBlock.class;
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		mContext = context;
		textBox = new EditText(context);
		// IME_ACTION_DONE gives the soft keyboard a Done key, which the editor-action listener
		// below routes to handleEvent.
		textBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
		textBox.setSingleLine();
		textBox.setMaxHeight(getDefaultTextBoxTextHeight());
		textBox.setHint(mBlock.getPlaceHolder());
		if (mBlock.hasNumericKeyboard()) {
			textBox.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		// A maximum length of zero or less leaves the field unlimited; with 10, a LengthFilter
		// cuts off anything typed past the tenth character.
		int maxLength = ((TextInputBlock) block).getMaximumLength();
		if (maxLength > 0) {
			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(maxLength);
			textBox.setFilters(filters);
		}
		textBox.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Handled once, on the key press.
				if ((keyCode == KeyEvent.KEYCODE_ENTER
						|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
					// handleEvent returns true only for non-empty text, so the key is consumed
					// then; on an empty field the key is passed on.
					return handleEvent((TextView) v);
				}
				return false;
			}
		});
		textBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus stores the text even when it is empty, unlike handleEvent, which
				// rejects empty input and fires no event.
				if (!hasFocus) {
					Util.dismissKeyboard(v);
					DictMgr.getInstance().setDictValue(
							mBlock.getResultKey(),
							((TextView) v).getText().toString());
				} else {
					Util.showKeyboard(v);
				}
			}
		});
		textBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView textBox, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					return handleEvent(textBox);
				}
				return false;
			}
		});

		// A non-empty prompt replaces the placeholder set above as the hint.
		if (mBlock.getPrompt().length() > 0) {
			textBox.setHint(mBlock.getPrompt());
		}
		FrameLayout layout = new FrameLayout(context);
		setLayoutBackground(context, layout, mBlock);
		layout.addView(textBox, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, getDefaultTextBoxHeight()));
		return layout;
	}

	@Override
	public void refreshView() {
		// Only blocks set to show the keyboard take focus here; the focus listener then opens the
		// keyboard.
		if (mBlock.showsKeyboard()) {
			textBox.requestFocus();
			textBox.requestFocusFromTouch();
		}
	}

	/**
	 * Stores non-empty text, fires the block's "done" event, hides the keyboard and returns true.
	 * Empty text instead shows an alert and returns false, so nothing is stored and no event
	 * fires.
	 */
	private boolean handleEvent(TextView textBox) {
		if (textBox.getText().length() > 0) {
			DictMgr.getInstance().setDictValue(mBlock.getResultKey(),
					textBox.getText().toString());
			mBlock.handleEvent(mContext, "done", textBox);
			Util.dismissKeyboard(textBox);
			return true;
		} else {
			AlertDialog alert = new AlertDialog.Builder(mContext)
					.setMessage("Please input some text.")
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
							Util.dismissKeyboard(textBox);
						}
					}).create();
			showDialog(mContext, DIALOG_ALERT, alert);
		}
		return false;
	}
}
