/*
 * Shows a day picker bar: previous and next arrows around a title naming a day relative to today.
 * Each arrow press moves the offset by one day within the block's past and future limits, updates
 * the controls, saves the chosen date under the block's dictionary key, and fires a "select"
 * event. getViewLayout must run before refreshView, which reads the buttons and title that it
 * creates.
 */
package com.veltavo.health.controllers.blocks;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.DateBarBlock;
import com.veltavo.health.models.other.FontSpec;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateBarController extends BlockViewController {
	private AppViewControllerActivity mContext;
	private ImageButton mPrevButton, mNextButton;
	private TextView mTitleLabel;
	/**
	 * Days from today; it starts at 0 (today), and negative values are in the past.
	 */
	private int mDateOffset;

    @Override
    public Class getBlockClass() {
        return DateBarBlock.class;
    }

	public DateBarController(Block aBlock) {
		super(aBlock);
	}

    public void refreshView() {
        updateControls();
	}
	
	public DateBarBlock getBlock() {
		return (DateBarBlock)super.getBlock();
	}

	public View getViewLayout(AppViewControllerActivity aContext) {
		mContext = aContext;

        mPrevButton = new ImageButton(aContext);
		mNextButton = new ImageButton(aContext);
		mTitleLabel = new TextView(aContext);

		mPrevButton.setImageResource(R.drawable.datebar_left_arrow);
		mPrevButton.setBackgroundColor(Color.TRANSPARENT);
        mPrevButton.setOnClickListener(onClickListener);
        mNextButton.setImageResource(R.drawable.datebar_right_arrow);
		mNextButton.setBackgroundColor(Color.TRANSPARENT);
        mNextButton.setOnClickListener(onClickListener);

        mTitleLabel.setGravity(Gravity.CENTER);
		mTitleLabel.setBackgroundColor(Color.TRANSPARENT);

        FontSpec fontSpec = getBlock().getTitleFontSpec();
		if (fontSpec != null) {
			mTitleLabel.setTextSize(fontSpec.getPointSize());
			mTitleLabel.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
			// A font colour of 0 (fully transparent) falls back to white.
			mTitleLabel.setTextColor(fontSpec.getColor() == 0 ? Color.WHITE : fontSpec.getColor());
		} else {
			 mTitleLabel.setTextAppearance(aContext, R.style.Theme_TitleBarTitleTextAppearance);
		}

		LinearLayout layout = new LinearLayout(aContext);
		layout.setGravity(Gravity.CENTER);
		layout.addView(mPrevButton);
		// Weight 1 lets the title take all the width the two arrows leave.
		layout.addView(mTitleLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
		layout.addView(mNextButton);

        // Fill in the background characteristics of this block
        setLayoutBackground(aContext, layout, getBlock());

		return layout;
	}

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            if (v.equals(mPrevButton)) {
				// For example, with a past limit of 3 the offset stops at -3 and further presses
				// do nothing; the next arrow works the same way against the future limit.
				if (mDateOffset == -getBlock().getMaximumPastDays()) {
                    return;
                }

				--mDateOffset;
			} else {
				if (mDateOffset == getBlock().getMaximumFutureDays()) {
                    return;
                }

				++mDateOffset;
			}

            // Update controls
            refreshView();

            // The date is saved in ISO form, such as 2024-01-21, with a US locale, so digits and
            // format do not depend on the device locale.
            String dateValue = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(getDateForDateOffset(mDateOffset));					
			DictMgr.getInstance().setDictValue(getBlock().getDictionaryKey(), dateValue);
            
            getBlock().handleEvent(mContext, "select", v);
        }
    };

	private String getTitleForDateOffset(int aDateOffset) {
		String title = "";

		if (aDateOffset == 0) {
			title = "Today";
		} else if (aDateOffset == 1) {
			title = "Tomorrow";
		} else if (aDateOffset == -1) {
			title = "Yesterday";
		} else {
			String pattern = "EEEE";
			// Offsets 2 to 6 show only the weekday name; -2 and earlier, and 7 and later, add the
			// month and day of the month.
			if (aDateOffset < 1 || aDateOffset > 6) { // "Friday"
				pattern = "EEEE MMMM d"; // "Friday January 21"
			}
			title = new SimpleDateFormat(pattern, Locale.US).format(getDateForDateOffset(aDateOffset));
		}

		return title;
	}

    private Date getDateForDateOffset(int aDateOffset) {
        Calendar cal = Calendar.getInstance();
        // Adding days to the calendar rolls over month and year ends, and the time of day is taken
        // from now.
        cal.add(Calendar.DATE, aDateOffset);
        return cal.getTime();
    }

	private void updateControls() {
		// Each arrow is disabled when the offset is at its limit.
		boolean enabledState = mDateOffset != -getBlock().getMaximumPastDays();
		mPrevButton.setEnabled(enabledState);
        mPrevButton.setAlpha(getAlpha(enabledState));

		enabledState = mDateOffset != getBlock().getMaximumFutureDays();
		mNextButton.setEnabled(enabledState);
        mNextButton.setAlpha(getAlpha(enabledState));

        mTitleLabel.setText(getTitleForDateOffset(mDateOffset));
	}

    private int getAlpha(boolean enabledState) {
        int alpha = 255;
        if (!enabledState) {
            // A disabled arrow gets alpha 0 and is fully hidden, not just greyed out.
            alpha = 0;
        }
        return alpha;
    }

	
}
