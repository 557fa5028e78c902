/*
 * Wraps an Android popup window around a content view and an anchor, both set by the caller. Each
 * show builds a new window from the popup layout, moves the content view into its scroller, and
 * picks where to open and which arrow to show. dismiss acts only on the window made by the latest
 * show.
 */
package com.veltavo.health.other.popups;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.veltavo.health.R;

/**
 * Popup anchored to a view, drawn from R.layout.popup: it opens below the anchor, with the top
 * arrow, when the anchor sits in the upper half of the screen, and above it otherwise.
 */
public class PopupWindow {

    private View mAnchor;
    private View mContent;
    /**
     * Null until the first show, and replaced on every show after that.
     */
    private android.widget.PopupWindow mWindow;

    public PopupWindow(View anchor) {
        mAnchor = anchor;
    }

    public void setAnchor(View anchor) {
        mAnchor = anchor;
    }

    public void setContentView(View content) {
        mContent = content;
    }

    public void dismiss() {
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.dismiss();
        }
    }

    public void show() {
        // With no content no window is made, and dismiss does nothing.
        if (mContent == null) {
            return;
        }
        View root = LayoutInflater.from(mContent.getContext()).inflate(R.layout.popup, null);
        ScrollView scroller = (ScrollView) root.findViewById(R.id.scroller);
        // A view can have only one parent. Content still inside an earlier show's scroller, or
        // inside any other parent, is taken out before it is added here.
        if (mContent.getParent() != null) {
            ((ViewGroup) mContent.getParent()).removeView(mContent);
        }
        scroller.addView(mContent);

        // Passing true makes the popup focusable, so it receives key events and the back key
        // closes it.
        mWindow = new android.widget.PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The layout draws its own background; a transparent one lets outside touches dismiss.
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setOutsideTouchable(true);

        if (mAnchor == null) {
            // No anchor (an event without a view): the popup opens in the middle of the screen.
            root.findViewById(R.id.arrow_up).setVisibility(View.GONE);
            root.findViewById(R.id.arrow_down).setVisibility(View.GONE);
            // Centring needs a window to attach to, taken from the decor view of the content's
            // context, so this path requires the content to have an Activity as its context.
            mWindow.showAtLocation(((Activity) mContent.getContext()).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            return;
        }
        Rect anchorRect = new Rect();
        mAnchor.getGlobalVisibleRect(anchorRect);
        // Example: on a root view 1920 pixels high, an anchor centred at y=700 is in the upper
        // half, so the popup drops below it with the top arrow. An anchor centred at y=1200 makes
        // it open above.
        boolean below = anchorRect.centerY() < mAnchor.getRootView().getHeight() / 2;
        root.findViewById(R.id.arrow_up).setVisibility(below ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.arrow_down).setVisibility(below ? View.GONE : View.VISIBLE);
        mWindow.setAnimationStyle(below ? R.style.Animations_PopDownMenu : R.style.Animations_PopUpMenu);
        if (below) {
            mWindow.showAsDropDown(mAnchor);
        } else {
            // To open above, the popup's height must be known before it is shown. It is measured
            // without limits and its top placed that far above the anchor's top: an anchor top of
            // 1200 and a height of 300 put it at 900.
            root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, anchorRect.left, anchorRect.top - root.getMeasuredHeight());
        }
    }
}
