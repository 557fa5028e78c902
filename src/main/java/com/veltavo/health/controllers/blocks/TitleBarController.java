/*
 * Builds a title bar in two steps. getViewLayout creates the empty RelativeLayout and may register
 * the block as the back block, and refreshView clears that layout and fills it with the centred
 * title and the side buttons. The layout field links the two calls, so refreshView needs
 * getViewLayout to have run first. Each button click is passed to the block's handleEvent under
 * the event name chosen for its side.
 */
package com.veltavo.health.controllers.blocks;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.TitleBarBlock;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.util.AppImage;
import com.veltavo.health.util.Constants;

/**
 * A bar with a title (image, or text and subtitle) between a left and a right button. The buttons
 * fire "tapLeft" and "tapRight"; a left button of style "Back" also answers the back key, which
 * fires "tapLeft" on the back block.
 */
public class TitleBarController extends BlockViewController {
	/**
	 * Created by getViewLayout and emptied and refilled by every refreshView.
	 */
	private RelativeLayout mLayout;

	public TitleBarController(Block block) {
		super(block);
	}

	@Override
	public Class getBlockClass() {
		return TitleBarBlock.class;
	}

	@Override
	public TitleBarBlock getBlock() {
		return (TitleBarBlock) block;
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		mLayout = new RelativeLayout(context);
		setLayoutBackground(context, mLayout, block);
		// Only the left button's style decides this; a right button styled "Back" does not
		// register the block.
		if (Constants.XML_VALUE_BACK.equals(getBlock().getLeftButtonStyle())) {
			context.setBackBlock(block);
		}
		return mLayout;
	}

	@Override
	public void refreshView() {
		// Rebuilt on every refresh, so texts drawn from the data follow it.
		mLayout.removeAllViews();
		TitleBarBlock block = getBlock();

		LinearLayout title = new LinearLayout(mContext);
		title.setOrientation(LinearLayout.VERTICAL);
		title.setGravity(Gravity.CENTER);
		// An empty path skips the lookup. A path whose image does not load also falls back to the
		// title and subtitle texts.
		Bitmap titleImage = TextUtils.isEmpty(block.getTitleImage()) ? null
				: AppImage.getImageWithPath(block.getTitleImage());
		if (titleImage != null) {
			ImageView image = new ImageView(mContext);
			image.setImageBitmap(titleImage);
			title.addView(image);
		} else {
			addText(title, block.getTitleText(), block.getTitleFontSpec(), R.style.Theme_TitleBarTitleTextAppearance);
			addText(title, block.getSubTitleText(), block.getSubTitleFontSpec(), R.style.Theme_TitleBarSubTitleTextAppearance);
		}
		// The title is added before the buttons, so where they overlap the buttons are drawn on
		// top.
		mLayout.addView(title, layoutParams(RelativeLayout.CENTER_IN_PARENT));

		addButton(block.getLeftButtonText(), block.getLeftButtonImage(), block.getLeftButtonStyle(), "tapLeft",
				RelativeLayout.ALIGN_PARENT_LEFT);
		addButton(block.getRightButtonText(), block.getRightButtonImage(), block.getRightButtonStyle(), "tapRight",
				RelativeLayout.ALIGN_PARENT_RIGHT);
	}

	/**
	 * Adds nothing for a null or empty text, so a bar with a title but no subtitle gets a single
	 * line. A FontSpec overrides the theme style completely: its size, typeface, style and colour
	 * are all taken from it.
	 */
	private void addText(LinearLayout title, String text, FontSpec font, int defaultStyle) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		TextView view = new TextView(mContext);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		// One line, cut with an ellipsis at the end, so a long title keeps the bar's height.
		view.setSingleLine();
		view.setEllipsize(TextUtils.TruncateAt.END);
		if (font != null) {
			view.setTextSize(font.getPointSize());
			view.setTypeface(font.getTypeface(), font.getStyle());
			// A font colour of 0 counts as unset and falls back to white, as on the date bar.
			view.setTextColor(font.getColor() == 0 ? Color.WHITE : font.getColor());
		} else {
			view.setTextAppearance(mContext, defaultStyle);
		}
		title.addView(view);
	}

	/**
	 * An image makes an image button, else a text makes a text button; with neither there is no
	 * button on that side. The "Back" style puts the back arrow before the text.
	 */
	private void addButton(String text, String image, String style, final String event, int side) {
		View button = null;
		// The image must actually load here. For example, an image path that fails with a text
		// "Back" falls through to a text button that shows the back arrow.
		if (!TextUtils.isEmpty(image) && AppImage.getImageWithPath(image) != null) {
			ImageButton imageButton = new ImageButton(mContext);
			imageButton.setImageDrawable(AppImage.getStateListDrawable(mContext, image));
			imageButton.setBackgroundColor(Color.TRANSPARENT);
			button = imageButton;
		} else if (!TextUtils.isEmpty(text)) {
			Button textButton = new Button(mContext);
			textButton.setText(text);
			if (Constants.XML_VALUE_BACK.equals(style)) {
				// The arrow goes on the left of the text; image buttons never get it.
				textButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.left_arrow_normal, 0, 0, 0);
			}
			button = textButton;
		}
		if (button == null) {
			return;
		}
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Uses the block field and the event name fixed when the button was made, so a
				// left button always fires "tapLeft".
				block.handleEvent(mContext, event, v);
			}
		});
		RelativeLayout.LayoutParams params = layoutParams(side);
		// The side rule pins the button to an edge, and this rule centres it in the bar's height.
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		mLayout.addView(button, params);
	}

	/**
	 * Builds wrap-content parameters carrying the single given rule; callers add further rules
	 * themselves.
	 */
	private static RelativeLayout.LayoutParams layoutParams(int rule) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(rule);
		return params;
	}
}
