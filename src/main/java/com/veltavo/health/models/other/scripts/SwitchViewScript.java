/*
 * Script of type "view_change" that navigates using the "view", "transition" and "history"
 * attributes. A view of "Back", in any case, clears the activity's back block and sends a Back key
 * down and up. Any other view starts a new AppViewControllerActivity with the view ID and the
 * transition resource ID as extras. The history attribute decides whether the history counter is
 * pushed or the history is cleared, and whether the current activity is then finished.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.util.AnimUtils;

/**
 * Switches to another view.
 *
 *
 */
public class SwitchViewScript extends Script {

    public SwitchViewScript() {
        super();
    }

    @Override
    public String getType() {
        return "view_change";
    }

    @SuppressWarnings({"ConstantConditions", "UnqualifiedFieldAccess"})
    @Override
    public boolean exec(Activity context, View view) {
        String viewID = getViewID();

        // The literal is compared against viewID, so a null view ID goes to the else branch
        // instead of throwing. This branch casts the context to AppViewControllerActivity without
        // a check.
        if ("Back".equalsIgnoreCase(viewID)) {

            // clear any back block
            ((AppViewControllerActivity)context).setBackBlock(null);

            // simulate back key press (down and up: the default Back acts on the key's release)
            context.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            context.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        else {

            // create intent for new view
            Intent intent = new Intent(context, AppViewControllerActivity.class);
            intent.putExtra("view", viewID);

            // apply transition
            context.getWindow().setWindowAnimations(0);
            intent.putExtra("transition", AnimUtils.getTransitionResId(getTransition()));

            // adjust history if applicable
            String history = attributesMap.get("history");
            // Only an exact, case-sensitive "push" enables pushing. A missing attribute leaves
            // pushHistory false.
            boolean pushHistory = history != null && history.equals("push");

            // If the current activity reports that it is going to the home page, pushing is turned
            // off. The activity is then finished below even when history is "push".
            if (context instanceof AppViewControllerActivity &&
                    ((AppViewControllerActivity)context).isGoToHomePage()) {
                pushHistory = false;
            }

            // Push and clear never both happen. With history="push" turned off by the home-page
            // check, the clear branch is still skipped, because history equals "push" and not
            // "clear".
            if (pushHistory) {
                AppResource.getInstance().incrementHistoryStackCounter(context);
            } else if (history != null && history.equals("clear")) {
                AppResource.getInstance().clearHistory();
            }

            // finish current activity and start new one
            AppResource.getInstance().setCurrentAppViewControllerActivity(null);
            // By this point the shared current-activity reference is null. Any popup on the
            // outgoing activity is dismissed before the new activity starts.
            if(context instanceof AppViewControllerActivity){
                AppViewControllerActivity avContext = (AppViewControllerActivity)context;
            	avContext.dismissPopup();
            }
            context.startActivity(intent);
            // With a push, the current activity stays beneath the new one. Otherwise it is
            // finished right after startActivity, so the new view replaces it.
            if (!pushHistory)
                context.finish();
        }

        return true;
    }


    /**
     * Gets the view ID.
     *
     * @return the string
     */
    private String getViewID() {
        return attributesMap.get("view");
    }

    private String getTransition() {
        return attributesMap.get("transition");
    }
}
