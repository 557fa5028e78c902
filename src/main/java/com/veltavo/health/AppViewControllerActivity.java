/*
 * Shows one app view inside this activity. The view id comes from the intent extra "view" or from
 * saved state, and each view is drawn as a vertical LinearLayout of block controllers split into
 * top, middle and bottom segments. Further views can be stacked as layers over the base view
 * inside a shared FrameLayout. addLayer and removeLayer only show or hide a layer, while
 * mLayersViewIdList keeps their order for the back key. onResume builds the view and starts
 * listeners and controllers, onPause stops them again, and onDestroy releases the bitmaps and
 * controllers registered through the add methods. Other code reaches the activity through the
 * handler's message codes, the public layer and block methods, and the AppResource singleton,
 * which holds the app model, the navigation history and the current activity.
 */
package com.veltavo.health;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltavo.health.controllers.blocks.BlockViewController;
import com.veltavo.health.controllers.blocks.ESMapController;
import com.veltavo.health.controllers.blocks.UnimplementedController;
import com.veltavo.health.controllers.blocks.VerticalSizerController;
import com.veltavo.health.managers.LocationMgr;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.managers.TrackingMgr;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.ContainerBlock;
import com.veltavo.health.models.blocks.VerticalSizerBlock;
import com.veltavo.health.models.blocks.VideoBlock;
import com.veltavo.health.models.other.App;
import com.veltavo.health.models.other.ESView;
import com.veltavo.health.models.other.Segment;
import com.veltavo.health.models.other.scripts.Script;
import com.veltavo.health.models.other.scripts.SelectPhotoScript;
import com.veltavo.health.models.other.settings.Setting;
import com.veltavo.health.other.popups.PopupWindow;
import com.veltavo.health.reporting.FlurryReportingMgr;
import com.veltavo.health.util.AnimUtils;
import com.veltavo.health.util.AppImage;
import com.veltavo.health.util.Constants;
import com.veltavo.health.util.ScalingBackgroundBitmapDrawable;
import com.veltavo.health.util.ShakeListener;
import com.veltavo.health.util.Util;
import com.veltavo.health.views.ESImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The activity's layout state lives in container, mLayersByViewId and mLayersViewIdList. The
 * methods below expect these to be used only on the UI thread; the handler is how other threads
 * reach the activity.
 */
public class AppViewControllerActivity extends Activity {

    /**
     * Message.what codes for the handler. APP_EVENT sends the named event to the App model, and
     * EVENT sends it to the current ESView.
     */
    public static final int APP_EVENT = 9098801;
    public static final int EVENT = 9098800;
    /**
     * Key under which the exit confirmation is stored in mDialogMap.
     */
    private static final int DIALOG_EXIT = 1000;
    private static final String CLASS_TAG = AppViewControllerActivity.class.getSimpleName();
    /**
     * Message code that clears history and restarts at the SplashScreen.
     */
    private static final int LAUNCH_INT = 9098809;
    /**
     * Set by onRestoreInstanceState so that the next onResume rebuilds the view from the restored
     * viewId instead of reading the intent.
     */
    private boolean redraw = false;
    private FrameLayout container;
    private ESView esView;
    private App app;
    /**
     * Id of the base view. It is set from the saved state in onCreate or onRestoreInstanceState,
     * or from the intent in onResume, and it is saved again under "view".
     */
    private String viewId;
    /**
     * One AppViewLayer per view id whose layout has been built. getLayerLayout refuses to build an
     * id that is already here. Code in this class only adds entries, because removeLayer hides a
     * layer's views and keeps its controllers.
     */
    private HashMap<String, AppViewLayer> mLayersByViewId;
    private ShakeListener shaker;
    private ShakeListener.OnShakeListener mShakeListener;
    private boolean mIsLandscape;
    /**
     * Ids of the layers shown over the base view, oldest first, so the last entry is the topmost
     * one for removeLastLayer. Being copy-on-write, the loop in loadView runs over a snapshot and
     * is not disturbed by addLayer calls made inside it.
     */
    private CopyOnWriteArrayList<String> mLayersViewIdList;
    /**
     * Block that gets the back key when history exists; set through setBackBlock.
     */
    private Block mBackBlock;
    /**
     * True when the view holds a map block. finish and the back key then clear AppResource's
     * map-in-history flag.
     */
    private boolean mContainsMap;
    private boolean mIsContainerSet;
    /**
     * Dialogs by id, returned by onCreateDialog when the managed dialog for that id is created.
     */
    private HashMap<Integer, Dialog> mDialogMap;
    /**
     * Sets of resources released in onDestroy. Being HashSets, a resource registered twice is
     * released once.
     */
    private HashSet<ScalingBackgroundBitmapDrawable> mScalingBitmapDrawableToRecycleList;
    private HashSet<Bitmap> mBitmapToRecycleList;
    private HashSet<ESImageView> mESImageViewToRecycleList;
    /**
     * Controllers that receive onResume, onPause and onDestroy from this activity, in the order
     * they were added.
     */
    private ArrayList<BlockViewController> mCallbackControllers;
    private PopupWindow mPopup;
    /**
     * Script that handles photo results in onActivityResult.
     */
    private Script mResultsHandleScript;
    /**
     * Once true, the orientation listener ignores all readings. It is reset only when the activity
     * is shown again after a back navigation.
     */
    private boolean mOrientationHandled;
    private OrientationEventListener mOrientationEventListener;
    /**
     * Set when the back key sends the user to the home page because no history is left.
     */
    private boolean mGoToHomePage;
    /**
     * Built with the no-argument constructor, so messages are handled on the thread that created
     * the activity. Messages arrive through sendHandleWhat and sendHandleMsg.
     */
    private final Handler handler = new Handler() {
        AppViewControllerActivity activity = AppViewControllerActivity.this;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LAUNCH_INT) {
                // Clears history and detaches this activity from AppResource before restarting at
                // the splash screen, so nothing points at the finished activity.
                AppResource.getInstance().clearHistory();
                AppResource.getInstance().setCurrentAppViewControllerActivity(null);
                activity.startActivity(new Intent(activity, SplashScreen.class));
                activity.finish();
            } else if (msg.what == AppResource.LOW_MEMORY) {
                // Low-memory alert with a single button that cancels it. It goes through
                // showDialog(int, Dialog), so it replaces any earlier alert with the same id.
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                        .setIcon(android.R.drawable.ic_dialog_alert).setMessage("low memory warning")
                        .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
                activity.showDialog(AppResource.LOW_MEMORY, dialog.create());
            } else if (msg.what == EVENT) {
                // The event name is read from the bundle under the key String.valueOf(EVENT).
                Bundle bundle = msg.getData();
                String evt = bundle.getString(String.valueOf(EVENT));
                activity.handleESViewEvent(evt);
            } else if (msg.what == APP_EVENT) {
                Bundle bundle = msg.getData();
                // APP_EVENT reads the same key as EVENT, String.valueOf(EVENT) = "9098800", so
                // senders put the event name under that key for both codes.
                String evt = bundle.getString(String.valueOf(EVENT));
                activity.handleAppEvent(evt);
            }
        }
    };

    /**
     * Nothing is drawn here, and onResume builds the view. With no app model loaded the activity
     * restarts at the splash screen. When there is a model, an empty FrameLayout container is
     * prepared, so that layers added later stack above one another, and viewId is restored from
     * saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        app = AppResource.getInstance().getApp();

        if (app == null) {
            AppResource.getInstance().clearHistory();
            startActivity(new Intent(this, SplashScreen.class));
            AppResource.getInstance().setCurrentAppViewControllerActivity(null);
            finish();
        } else {
            container = new FrameLayout(this);
            container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

            // Checked so that the map is created only if it is still null.
            if (mLayersByViewId == null) {
                mLayersByViewId = new HashMap<String, AppViewLayer>();
            }

            if (savedInstanceState != null) {
                viewId = savedInstanceState.getString("view");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the Flurry reporting session; onStop ends it.
        FlurryReportingMgr.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryReportingMgr.onEndSession(this);
    }


    /**
     * Two cases. A fresh or restored activity (viewId null, or redraw) builds its view here. An
     * activity shown again by the back key keeps its built view and only logs the return.
     * Listeners, GPS, controller callbacks and pending post-switch scripts are then started in
     * both cases.
     */
    @Override
    protected void onResume() {

        System.gc();

        // The timer started in onPause is cancelled here, so it only runs while this activity is
        // paused.
        AppResource.getInstance().cancelAppCloseTimerTask();

        // Registers this activity as AppResource's current one; the back key and menu paths set it
        // to null again when leaving.
        AppResource.getInstance().setCurrentAppViewControllerActivity(this);

        if (shaker != null) {
            shaker.resume();
        }

        if (viewId == null || redraw) {
            // On a restore the intent is not read again, so the restored viewId and the default
            // window animation are kept.
            if (!redraw) {
                if (getIntent() != null) {
                    viewId = getIntent().getStringExtra("view");
                    // A missing "transition" extra gives -1.
                    getWindow().setWindowAnimations(getIntent().getIntExtra("transition", -1));
                }
            }

            if (viewId != null) {
                // Cleared so that addLayer calls made while blocks handle "beforeDraw" during
                // loadView only record ids. loadView then adds those layers after the container is
                // set as the content view.
                mIsContainerSet = false;
                loadView(viewId);
            } else {
                AppResource.getInstance().clearHistory();
                startActivity(new Intent(this, SplashScreen.class));
                finish();
            }

            if (!redraw) {
                // A view rebuilt after a restore is not logged as a new view.
                if (esView != null) {
                    TrackingMgr.getInstance().logView(esView);
                }
            } else {
                // the view is rebuilt once after a restore
                redraw = false;
            }

            if (AppResource.getInstance().isFromBackButton()) {
                if (esView != null) {
                    TrackingMgr.getInstance().logBack(esView);
                }
                AppResource.getInstance().setIsFromBackButton(false);
            }
        } else if (AppResource.getInstance().isFromBackButton()) {
            if (getIntent() != null) {
                getWindow().setWindowAnimations(getIntent().getIntExtra("transition", -1));
            }
            AppResource.getInstance().decrementHistoryStackCounter();

            TrackingMgr.getInstance().logBack(esView);
            AppResource.getInstance().setIsFromBackButton(false);
            mOrientationHandled = false;

            if (mContainsMap) {
                super.onCreate(null);
            }
        }

        // GPS updates run only while a view that asks for them is in the foreground; onPause
        // cancels them.
        if (esView != null && esView.usesGpsUpdates()) {
            LocationMgr.getLocationMgr().startUpdates();
        }

        // registerListeners builds fresh listeners, because unregisterListeners in onPause sets
        // them to null.
        registerListeners();
        super.onResume();

        if (mCallbackControllers != null) {
            for (BlockViewController controller : mCallbackControllers) {
                controller.onResume();
            }
        }

        // Scripts queued for after a view switch run only if their postSwitchView attribute names
        // this view or is "Back", so each script must carry that attribute. The whole list is then
        // cleared, which also drops scripts meant for other views.
        ArrayList<Script> scripts = AppResource.getInstance().getPostSwitchViewScripts();
        if (scripts != null && scripts.size() > 0) {
            for (Script script : scripts) {
                String switchTo = this.viewId;
                String postSwitch = script.getAttribute("postSwitchView");
                if (postSwitch.equals(switchTo) || postSwitch.equals("Back")) {
                    script.execIfEnabled(this, null);
                }
            }
            scripts.clear();
        }
    }

    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key "view" is read back in onCreate and onRestoreInstanceState.
        outState.putString("view", this.viewId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onStart and before onResume, so setting redraw here makes the following
        // onResume rebuild the view.
        super.onRestoreInstanceState(savedInstanceState);

        if (viewId == null) {
            viewId = savedInstanceState.getString("view");
        }
        redraw = true;
    }

    /**
     * Reverses onResume: listeners, GPS and controllers are stopped, and the app close timer
     * starts, which the next onResume cancels.
     */
    @Override
    protected void onPause() {
        unregisterListeners();

        if (esView != null && esView.usesGpsUpdates()) {
            LocationMgr.getLocationMgr().cancelUpdates();
        }

        if (mCallbackControllers != null) {
            for (BlockViewController controller : mCallbackControllers) {
                controller.onPause();
            }
        }

        AppResource.getInstance().startAppCloseTimerTask();
        super.onPause();
        System.gc();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Returns the dialog stored by showDialog(int, Dialog), or null when none is stored under
        // that id.
        return mDialogMap == null ? null : mDialogMap.get(id);
    }

    public boolean isLandscapeMode() {
        return mIsLandscape;
    }

    public String getReportingName() {
        return esView != null ? esView.getReportingName() : "";
    }

    /**
     * Stores the dialog and shows it through the Activity's managed dialogs, and does nothing
     * while the activity is finishing. If a dialog was already stored under the id, removeDialog
     * discards the cached instance, so onCreateDialog is asked again and returns the new one.
     */
    public void showDialog(int id, Dialog dialog) {
        if (!isFinishing()) {
            if (mDialogMap == null) {
                mDialogMap = new HashMap<Integer, Dialog>();
            }
            if (mDialogMap.put(id, dialog) != null) {
                removeDialog(id);
            }
            this.showDialog(id);
        }
    }

    /**
     * Turns results from other activities into view events. SMS and email return events named
     * after the closed window, and photo results go to mResultsHandleScript. Other request codes
     * are ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (Script.SEND_SMS_RESULT == requestCode) {
            handleESViewEvent("textMessageWindowClosed");
        } else if (Script.EMAIL_RESULT == requestCode) {
            handleESViewEvent("emailWindowClosed");
        } else if (Script.SELECT_PHOTO_RESULT == requestCode || Script.CAPTURE_PICTURE_RESULT == requestCode) {
            // A CAPTURE_PICTURE_RESULT is passed on even with null data. mResultsHandleScript must
            // be a SelectPhotoScript set through setResultsHandleScript before these requests start.
            if (data != null || Script.CAPTURE_PICTURE_RESULT == requestCode) {
                ((SelectPhotoScript) mResultsHandleScript).saveImage(data, requestCode);
            }
        }
    }

    /**
     * No menu appears unless menu navigation is enabled. The items come from the nav order for the
     * current viewId.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!app.isMenuNavEnabled()) {
            return false;
        }

        boolean success = Util.setMenuItems(menu, getResources(), app.getNav().getNavOrderByViewId(viewId));
        super.onCreateOptionsMenu(menu);
        return success;
    }

    /**
     * History is cleared before any choice is handled. Item ids other than the settings item are
     * used directly as indexes into the nav settings list, so item 2 calls handleEvent on
     * settings.get(2). A successful switch finishes this activity so that the new view replaces
     * it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean success = false;
        AppResource.getInstance().clearHistory();

        if (itemId == Constants.SETTINGS_ITEM_ID) {
            startActivity(new Intent(this, Settings.class));
            AppResource.getInstance().setCurrentAppViewControllerActivity(null);
            success = true;
        } else {
            ArrayList<Setting> settings = app.getNav(null).getSettings();

            if (settings.size() != 0) {
                success = settings.get(itemId).handleEvent(this, "switch", null);
            }
        }

        if (success && !isFinishing()) {
            finish();
        }

        return success;
    }

    /**
     * Resolves the ESView and sets the orientation and background, then builds the base layout and
     * sets the container as content before showing the recorded layers again. With an unknown id
     * nothing is drawn. getLayerLayout returns null for an id already in mLayersByViewId, and then
     * no layout is added for it.
     */
    @SuppressWarnings("deprecation")
    public void loadView(String viewID) {

        esView = app.getViewByViewID(viewID);

        // Only landscape views lock the orientation. For other views no orientation is requested
        // here.
        if (esView != null && esView.isLandscape()) {
            mIsLandscape = true;
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            mIsLandscape = false;
        }

        if (esView != null) {
            // The background goes into the container first, so FrameLayout draws it under every
            // layer added after it.
            setLayoutBackground(container);

            if (!esView.showStatusBar()) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            View view = getLayerLayout(viewID);
            if (view != null) {
                container.addView(view);
            }

            // Set before the loop below, so addLayer attaches real views from now on instead of
            // only recording ids.
            mIsContainerSet = true;
            setContentView(container);

            if (mLayersViewIdList != null && mLayersViewIdList.size() > 0) {
                for (String appViewLayerId : mLayersViewIdList) {
                    addLayer(appViewLayerId);
                }
            }
        }
    }

    /**
     * cleanupView first clears the image and background drawables of the whole view tree. Then the
     * registered drawables, image views and bitmaps are recycled, and each callback controller
     * gets onDestroy before the lists are dropped.
     */
    @Override
    protected void onDestroy() {
        //clean up
        cleanupView(container);

        if (mScalingBitmapDrawableToRecycleList != null) {
            for (ScalingBackgroundBitmapDrawable background : mScalingBitmapDrawableToRecycleList) {
                if (background != null) {
                    background.recycleBitmap();
                }
            }
            mScalingBitmapDrawableToRecycleList.clear();
            mScalingBitmapDrawableToRecycleList = null;
        }

        if (mESImageViewToRecycleList != null) {
            for (ESImageView esImageView : mESImageViewToRecycleList) {
                if (esImageView != null) {
                    esImageView.recycle();
                }
            }
            mESImageViewToRecycleList.clear();
            mESImageViewToRecycleList = null;
        }

        if (mBitmapToRecycleList != null) {
            for (Bitmap bitmap : mBitmapToRecycleList) {
                // Skips bitmaps already recycled, so one recycled elsewhere is not recycled a
                // second time.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            mBitmapToRecycleList.clear();
            mBitmapToRecycleList = null;
        }

        if (mCallbackControllers != null) {
            for (BlockViewController controller : mCallbackControllers) {
                controller.onDestroy();
            }
            mCallbackControllers.clear();
            mCallbackControllers = null;
        }

        if (mDialogMap != null) {
            mDialogMap.clear();
        }
        if (mDialogMap != null) {
            mDialogMap.clear();
        }

        //end cleanup

        super.onDestroy();

        System.gc();
    }

    public String getCurrentViewReportingName() {
        return esView != null ? esView.getReportingName() : "";
    }

    public boolean isGoToHomePage() {
        return mGoToHomePage;
    }

    /**
     * Only the topmost layer is tried, and only if its view lets the user cancel it. Returns true
     * when a layer was hidden, so the back key ends there.
     */
    public boolean removeLastLayer() {
        if (mLayersViewIdList != null && mLayersViewIdList.size() > 0) {
            String layerId = mLayersViewIdList.get(mLayersViewIdList.size() - 1);
            ESView esView = app.getViewByViewID(layerId);
            if (esView != null) {
                if (esView.userCanCancel()) {
                    removeLayer(layerId);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void finish() {
        // Leaving a view that holds a map clears AppResource's map-in-history flag.
        if (mContainsMap) {
            AppResource.getInstance().setIsMapBlockInHistory(false);
        }
        super.finish();
    }

    /**
     * Back key order: repeats are swallowed, then the topmost cancellable layer is hidden. With no
     * history, the home page asks to exit, and any other view switches to the home page. With
     * history, a back block gets the key. With history but no back block, the default back
     * handling runs. The search key raises an app-level "search" event when the view's own search
     * is off.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = false;

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // A held key sends repeats with a count above zero, so one press acts only once.
            if (event.getRepeatCount() > 0) {
                return true;
            }
            if (removeLastLayer()) {
                return true;
            }
            final AppResource appRes = AppResource.getInstance();
            appRes.setIsFromBackButton(true);

            if (!appRes.hasHistory()) {
                // A null viewId counts as the home page here, so the exit dialog is shown.
                if (viewId == null || viewId.equals(appRes.getHomePageViewId())) {
                    showExitDialog();
                } else {
                    if (mContainsMap) {
                        appRes.setIsMapBlockInHistory(false);
                    }

                    mGoToHomePage = true;
                    // The home page is reached through the first nav setting, after a 170 ms delay
                    // and with the slideRight window animation. If that setting is missing or the
                    // switch fails, the exit dialog is shown.
                    getWindow().setWindowAnimations(AnimUtils.getTransitionResId("slideRight"));
                    container.postDelayed(new Runnable() {

                        AppViewControllerActivity activity = AppViewControllerActivity.this;

                        @Override
                        public void run() {
                            ArrayList<Setting> settings = app.getNav(null).getSettings();
                            if (settings.size() > 0) {
                                if (settings.get(0).handleEvent(activity, "switch", null)) {
                                    if (!activity.isFinishing()){
                                        activity.finish();
                                    }
                                } else {
                                    showExitDialog();
                                }
                            } else {
                                showExitDialog();
                            }

                        }

                    }, 170);
                }
                handled = true;
            } else if (mBackBlock != null) {
                if (mContainsMap) {
                    appRes.setIsMapBlockInHistory(false);
                }
                // Only an exact VideoBlock takes the video path; a subclass gets "tapLeft" like
                // any other block.
                if (mBackBlock.getClass().equals(VideoBlock.class)) {
                    // The cancelled playback is logged before the block sees the event.
                    TrackingMgr.getInstance().logVideo(((VideoBlock) mBackBlock).getVideoUrl(), ((VideoBlock) mBackBlock).getReportingValue(),
                            "cancel");
                    handled = mBackBlock.handleEvent(this, "playbackCancel", null);
                    // mBackBlock is checked again because the handler receives this activity and
                    // can change the back block through setBackBlock.
                    if (mBackBlock != null && !handled) {
                        handled = mBackBlock.handleEvent(this, "done", null);
                    }
                    if (!handled) {
                        return super.onKeyDown(keyCode, event);
                    }
                } else if (!mBackBlock.handleEvent(this, "tapLeft", null)) {
                    return super.onKeyDown(keyCode, event);
                }
                handled = true;
            } else {
                // History exists but no block takes the key, so the activity detaches from
                // AppResource and lets the default back handling run.
                AppResource.getInstance().setCurrentAppViewControllerActivity(null);// clear when leaving
            }
        } else if (KeyEvent.KEYCODE_SEARCH == keyCode) {
            if (event.getRepeatCount() == 0) {
                if (esView != null && !esView.isSearchEnabled()) {
                    handled = handleAppEvent("search");
                }
            }
        }


        if (handled) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        // Stored under DIALOG_EXIT, so each call replaces the previous exit dialog. OK exits
        // through AppResource.exitApp, and Cancel only dismisses.
        showDialog(DIALOG_EXIT, new AlertDialog.Builder(this)
                .setTitle("Exit")
                .setMessage("Exit App?")
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        AppResource.exitApp();
                    }

                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }

                }).create());
    }

    public void setBackBlock(Block block) {
        mBackBlock = block;
    }

    public boolean getContainsMap() {
        return mContainsMap;
    }

    public void setContainsMap(boolean isMapBlock) {
        mContainsMap = isMapBlock;
    }

    public boolean showsStatusBar() {
        if (esView != null) {
            return esView.showStatusBar();
        }

        return false;
    }

    public void setResultsHandleScript(Script script) {
        mResultsHandleScript = script;
    }

    /**
     * Current implementation assumes that blocks will be unique within layer
     */
    public void removeLayerByBlock(Block block) {
        if (mLayersViewIdList != null && mLayersViewIdList.size() > 0) {

            for (String viewId : mLayersByViewId.keySet()) {
                AppViewLayer layer = mLayersByViewId.get(viewId);
                for (BlockViewController controller : layer.mBlockControllers) {
                    if (controller.getBlock().equals(block)) {
                        removeLayer(viewId);
                        return;
                    }
                }
            }
        }
    }


    /**
     * Before loadView has set the container, this only records the id. After that, a layer not yet
     * built gets a new layout. A layer already built is found by its numeric id, its blocks get
     * "beforeDraw" and a refresh, and it is made visible again. In both cases the id ends up at
     * most once in mLayersViewIdList.
     */
    public void addLayer(final String viewId) {
        if (mIsContainerSet) {
            View layer = getLayerLayout(viewId);
            if (layer != null) {
                container.addView(layer);
            } else {
                // getLayerLayout gives each layer layout the id Integer.parseInt(viewId), so layer
                // view ids must be numeric strings.
                View layerView = container.findViewById(Integer.parseInt(viewId));
                if (layerView != null) {
                    AppViewLayer existingLayer = mLayersByViewId.get(viewId);
                    for (BlockViewController controller : existingLayer.mBlockControllers) {
                        controller.getBlock().handleEvent(this, "beforeDraw", null);
                        controller.refresh();
                    }
                    layerView.setVisibility(View.VISIBLE);
                }
            }

            TrackingMgr.getInstance().logLayer(esView);
        }

        if (mLayersViewIdList == null) {
            mLayersViewIdList = new CopyOnWriteArrayList<String>();
        }
        if (!mLayersViewIdList.contains(viewId)) {
            mLayersViewIdList.add(viewId);
        }
    }

    /**
     * Hides the layer rather than removing it, so its controllers and its mLayersByViewId entry
     * stay and addLayer can show it again. Empty or null ids are ignored. The id leaves
     * mLayersViewIdList only when a view with that numeric id exists in the container.
     */
    public void removeLayer(final String viewId) {

        if (TextUtils.isEmpty(viewId)) {
            return;
        }

        View layer = container.findViewById(Integer.parseInt(viewId));
        if (layer != null) {
            layer.setVisibility(View.GONE);
            if (mLayersViewIdList != null) {
                mLayersViewIdList.remove(viewId);
            }
        }

    }

    // will attempt to remove all layers besides the current one.
    public boolean removeAllLayers() {
        if (mLayersViewIdList == null || mLayersViewIdList.size() == 0) {
            return false;
        } else {
            // Walks the built layers in mLayersByViewId, not the recorded list. It returns true
            // whenever the recorded list was not empty, whether or not anything was hidden.
            for (String viId : mLayersByViewId.keySet()) {
                if (viId != viewId) {
                    removeLayer(viId);
                }
            }
            return true;
        }
    }

    /**
     * The set is created on the first call, even when the bitmap is null; null bitmaps are not
     * added. onDestroy recycles what is held.
     */
    public void addBitmapToRecycleList(Bitmap bitmap) {
        if (mBitmapToRecycleList == null) {
            mBitmapToRecycleList = new HashSet<Bitmap>();
        }
        if (bitmap != null) {
            mBitmapToRecycleList.add(bitmap);
        }
    }

    public void addESImageViewToRecycleList(ESImageView image) {
        if (mESImageViewToRecycleList == null) {
            mESImageViewToRecycleList = new HashSet<ESImageView>();
        }
        if (image != null) {
            mESImageViewToRecycleList.add(image);
        }
    }

    public void addScalingBackgroundDrawableToRecycleList(Drawable drawable) {
        if (mScalingBitmapDrawableToRecycleList == null) {
            mScalingBitmapDrawableToRecycleList = new HashSet<ScalingBackgroundBitmapDrawable>();
        }
        // Only exact ScalingBackgroundBitmapDrawable instances are kept. Subclasses and other
        // drawables are ignored.
        if (drawable != null && drawable.getClass().equals(ScalingBackgroundBitmapDrawable.class)) {
            mScalingBitmapDrawableToRecycleList.add((ScalingBackgroundBitmapDrawable) drawable);
        }
    }

    public void addCallbackController(BlockViewController controller) {
        if (mCallbackControllers == null) {
            mCallbackControllers = new ArrayList<BlockViewController>();
        }
        // This is a list, so a controller added twice receives each lifecycle callback twice.
        mCallbackControllers.add(controller);
    }

    private LinearLayout getLayerLayout(String viewId) {
        // A fresh AppViewLayer is passed and registered, so the new layout's controllers become
        // reachable through mLayersByViewId.
        return getLayerLayout(new AppViewLayer(), viewId, true);
    }

    /**
     * Returns null when the view id is unknown or already built. The layout takes the numeric view
     * id as its id. Controllers are created top, middle, bottom, so layer.mBlockControllers keeps
     * that order. Views are placed top and bottom first, and middle is then inserted between them.
     * With addLayer false the layout is built but the layer is not registered.
     */
    public LinearLayout getLayerLayout(AppViewLayer layer, String viewId, boolean addLayer) {
        ESView esView = AppResource.getInstance().getViewWithId(viewId);
        LinearLayout layout = null;
        if (esView != null && mLayersByViewId.get(viewId) == null) {
            layout = new LinearLayout(this);
            layout.setId(Integer.parseInt(viewId));
            layout.setOrientation(LinearLayout.VERTICAL);

            if (layer == null) {
                layer = new AppViewLayer();
            }

            ArrayList<BlockViewController> top = layer.createControllersForSegment(esView.getSegmentByAnchor("top"));
            ArrayList<BlockViewController> middle = layer.createControllersForSegment(esView.getSegmentByAnchor("middle"));
            ArrayList<BlockViewController> bottom = layer.createControllersForSegment(esView.getSegmentByAnchor("bottom"));

            if (addLayer && mLayersByViewId.get(viewId) == null) {
                mLayersByViewId.put(viewId, layer);
            }

            // Both calls append, so with two top blocks and one bottom block the children are [t1,
            // t2, b1]. The middle segment then starts at index top.size(), 2 here, which gives
            // [t1, t2, m1, b1].
            int topHeight = setLayoutBySegment(layer, layout, top, true, -1);
            int bottomHeight = setLayoutBySegment(layer, layout, bottom, true, -1);

            if (middle.size() > 0) {
                setLayoutBySegment(layer, layout, middle, false, top.size());
                // A map as the first middle block gets the screen height left over by the fixed
                // segments. For example, a height of 800 with top blocks of 100 and bottom blocks
                // of 50 gives 650.
                if (ESMapController.class.equals(middle.get(0).getClass())) {
                    ((ESMapController) middle.get(0)).setMapHeight(AppResource.getInstance().getHeight() - topHeight - bottomHeight);
                }
            } else {
                int indexPos = 0;
                if (top.size() > 0) {
                    indexPos = top.size();
                }
                // With no middle blocks, an empty FrameLayout with weight 1 takes the free height,
                // so the bottom blocks stay at the bottom of the screen.
                layout.addView(new FrameLayout(this), indexPos, new LinearLayout.LayoutParams(0, 0, 1f));
            }
        }
        return layout;
    }

    /**
     * One PopupWindow is reused for all popups. It is moved to the new anchor and dismissed before
     * its content is swapped and shown again.
     */
    public void showPopup(View anchor, View view) {
        if (mPopup == null) {
            mPopup = new PopupWindow(anchor);
        } else {
            mPopup.setAnchor(anchor);
        }
        mPopup.dismiss();
        mPopup.setContentView(view);
        mPopup.show();
    }

    public void dismissPopup() {
        if (mPopup != null) {
            mPopup.dismiss();
        }
    }

    /**
     * Refreshes every controller from getAllBlockControllers, including those of hidden layers.
     */
    public void refresh() {
        ArrayList<BlockViewController> controllers = getAllBlockControllers();
        for (BlockViewController controller : controllers) {
            controller.refresh();
        }
    }

    public void refreshBlock(String blockId, Animation animation) {
        BlockViewController controller = getControllerForBlock(blockId);
        if (controller != null) {
            controller.refresh(animation);
        }
    }

    /**
     * Returns the first match in getAllBlockControllers order, or null. Layers come in HashMap
     * order, so when two layers hold the same block id, the layer whose controller is returned is
     * not defined.
     */
    public BlockViewController getControllerForBlock(String blockId) {
        BlockViewController foundController = null;
        for (BlockViewController controller : getAllBlockControllers()) {
            if (controller.getBlock().getBlockID().equals(blockId)) {
                foundController = controller;
                break;
            }
        }
        return foundController;
    }

    /**
     * Shows the block blockId inside the container block containerBlockId. The layer is found
     * first through the container maps, and then through each controller's own block map. The
     * container FrameLayout, whose id is the numeric container id, hides its current child and
     * shows or adds the new one. The new controller then takes the current one's place in the
     * layer's list and map. A new controller is stored under the combined key, so for container
     * "12" and block "34", "12_34" finds it the next time block 34 is requested.
     */
    public void replaceBlockInContainer(String containerBlockId, String blockId) {
        AppViewLayer containingLayer = null;
        Map<String, BlockViewController> controllersByBlockId = null;

        for (AppViewLayer appViewLayer : mLayersByViewId.values()) {

            if (appViewLayer.mBlockControllersByContainerBlockId.containsKey(containerBlockId)) {
                containingLayer = appViewLayer;
                controllersByBlockId = appViewLayer.mBlockControllersByContainerBlockId;
                break;
            }

        }

        // search for the containerBlockId in controllers
        if (controllersByBlockId == null) {
            for (AppViewLayer appViewLayer : mLayersByViewId.values()) {
                for (BlockViewController controller : appViewLayer.getBlockViewControllers()) {
                    Map<String, BlockViewController> map = controller.getBlockControllersByBlockId();
                    if (map != null && map.containsKey(containerBlockId)) {
                        containingLayer = appViewLayer;
                        controllersByBlockId = controller.getBlockControllersByBlockId();
                        break;
                    }
                }
            }
        }

        if (containingLayer != null) {
            // handle this block replacement only if a 'containerControllerBlockId'
            // controller is available in the current view layout (ConatinersLayout)
            FrameLayout viewInContainer = (FrameLayout) container.findViewById(Integer.parseInt(containerBlockId));
            if (viewInContainer != null) {

                // The container id always maps to the controller now shown; the combined key maps
                // to a controller built for that block earlier.
                BlockViewController currentBlockController = controllersByBlockId.get(containerBlockId);
                BlockViewController newBlockController = controllersByBlockId.get(containingLayer.getCombinedContainerAndBlockId(containerBlockId, blockId));

                boolean newBlockControllerExistAlready = false;

                Block newBlock;
                if (newBlockController == null) {
                    //get new block from custom app structure
                    newBlock = AppResource.getInstance().getBlockWithID(blockId);
                    newBlockController = BlockViewController.getControllerWithBlock(newBlock);
                } else {
                    newBlock = newBlockController.getBlock();
                    newBlockControllerExistAlready = true;
                }

                // a block can replace another only if a 'newBlockController'controller is available in
                // controllers
                if (currentBlockController != null && newBlockController != null) {
                    newBlock.handleEvent(this, "beforeDraw", null);

                    // hide the block to replace
                    View v = viewInContainer.findViewById(Integer.parseInt(currentBlockController.getBlock().getBlockID()));
                    v.setVisibility(View.GONE);

                    View newView;

                    // An earlier controller already has its view inside the frame under the
                    // numeric block id, so it is only shown again and refreshed.
                    if (newBlockControllerExistAlready) {
                        newView = viewInContainer.findViewById(Integer.parseInt(blockId));
                        newView.setVisibility(View.VISIBLE);
                        newBlockController.refresh();
                    } else {
                        // set the new COntroller in controllersByBlockId dictionary
                        controllersByBlockId.put(containingLayer.getCombinedContainerAndBlockId(containerBlockId, blockId), newBlockController);


                        newView = newBlockController.getView(this);

                        if (newView != null) {
                            newView.setId(Integer.parseInt(blockId));
                            viewInContainer.addView(newView);
                        } else {
                            // A controller that yields no view stops the replacement after it has
                            // been stored under the combined key. The old block stays hidden and
                            // the layer's list and container entry are left unchanged.
                            LogMgr.warn(CLASS_TAG, "newView empty: " + newBlockController.getClass().getSimpleName());
                            return;
                        }
                    }

                    // The frame takes the new block's background, as setLayoutBySegment does when
                    // it first wraps a contained block.
                    viewInContainer.setBackgroundDrawable(newView.getBackground());

                    // The index is -1 when the replaced controller is not one of the layer's
                    // top-level controllers, and then the list is left alone.
                    int indexOfBlockForReplacement = containingLayer.mBlockControllers.indexOf(currentBlockController);
                    if (indexOfBlockForReplacement >= 0) {
                        containingLayer.mBlockControllers.remove(indexOfBlockForReplacement);
                        containingLayer.mBlockControllers.add(indexOfBlockForReplacement, newBlockController);
                    }
                    // The container id now points at the new controller, so the next replacement
                    // hides this one.
                    controllersByBlockId.put(containerBlockId, newBlockController);
                }
            }
        }
    }

    /**
     * Moves the sized block by deltaY pixels: its upper neighbour grows and its lower neighbour
     * shrinks by the same amount. The parent block is found through the sizer block's parent id,
     * and its neighbours through the layer's controller order.
     */
    public void adjustVerticalSizer(VerticalSizerController controller, int deltaY) {
        AppViewLayer layer = getLayerForController(controller);

        if (layer != null) {
            VerticalSizerBlock sizerBlock = (VerticalSizerBlock) controller.getBlock();
            BlockViewController blockController = getControllerForBlock(sizerBlock.getParentBlockId());

            // The first and last blocks of a layer have only one neighbour and are left unchanged,
            // as is a block that is not one of the layer's own (index -1).
            int index = layer.mBlockControllers.indexOf(blockController);
            // check for edge block cases
            if (index > 0 && index != layer.mBlockControllers.size() - 1) {
                BlockViewController prevController = layer.mBlockControllers.get(index - 1);
                BlockViewController nextBlockController = layer.mBlockControllers.get(index + 1);
                View prevBlock = container.findViewById(Integer.parseInt(prevController.getBlock().getBlockID()));
                View nextBlock = container.findViewById(Integer.parseInt(nextBlockController.getBlock().getBlockID()));
                View origBlock = container.findViewById(Integer.parseInt(blockController.getBlock().getBlockID()));

                // Clamped so the shrinking neighbour keeps at least 10 pixels. For example, deltaY
                // 30 with a next block 25 high becomes 15, and a next block 10 high gives 0, so
                // nothing moves. Going up, deltaY -50 with a previous block 40 high becomes -30.
                if (deltaY > 0) {
                    deltaY = Math.min(deltaY, nextBlock.getHeight() - 10);
                    if (deltaY <= 0) {
                        return;
                    }
                } else {
                    deltaY = Math.max(deltaY, 10 - prevBlock.getHeight());
                    if (deltaY >= 0) {
                        return;
                    }
                }

                ViewGroup.LayoutParams params = prevBlock.getLayoutParams();
                params.height += deltaY;
                prevBlock.setLayoutParams(params);

                // layout() shifts the block's drawn position by deltaY and keeps its height,
                // without changing its layout params.
                origBlock.layout(origBlock.getLeft(), origBlock.getTop() + deltaY, origBlock.getRight(), origBlock.getBottom() + deltaY);

                params = nextBlock.getLayoutParams();
                params.height -= deltaY;
                nextBlock.setLayoutParams(params);
            }
        }
    }

    public boolean handleESViewEvent(String event) {
        // Returns false when no view is loaded.
        return esView != null ? esView.handleEvent(this, event, null) : false;
    }

    /**
     * Returns false and logs a warning when no app model is loaded.
     */
    protected boolean handleAppEvent(String event) {
        if (app != null) {
            return app.handleEvent(this, event, null);
        } else {
            LogMgr.warn(CLASS_TAG, "Handle Event: App should not be null");
            return false;
        }
    }

    /**
     * Collects each layer's top-level controllers, then one level of their sub-block controllers.
     * Sizer controllers live only in mSizerControllersByParentBlockId and are not included. Layers
     * come in HashMap order.
     */
    private ArrayList<BlockViewController> getAllBlockControllers() {
        ArrayList<BlockViewController> controllers = new ArrayList<BlockViewController>();

        for (AppViewLayer layer : mLayersByViewId.values()) {
            controllers.addAll(layer.mBlockControllers);
            for (BlockViewController controller : layer.mBlockControllers) {
                ArrayList<BlockViewController> subControllerArray = controller.getSubBlockControllers();
                if (subControllerArray != null) {
                    controllers.addAll(subControllerArray);
                }
            }
        }

        return controllers;
    }

    /**
     * Called from each onResume. It builds the orientation listener and enables it, and it creates
     * a new shake listener when the device has an accelerometer. A shake raises an app-level
     * "shake" event.
     */
    private void registerListeners() {
        initOrientationEventListener();
        mOrientationEventListener.enable();
        if (AppResource.getInstance().getSupportsAccelerometer()) {
            shaker = new ShakeListener();
            mShakeListener = new ShakeListener.OnShakeListener() {
                AppViewControllerActivity activity = AppViewControllerActivity.this;

                @Override
                public void onShake() {
                    activity.handleAppEvent("shake");
                }

            };
            shaker.setOnShakeListener(mShakeListener);
        } else {
            shaker = null;
        }
    }

    /**
     * Called from onPause. Every listener is detached and set to null, so the next
     * registerListeners builds new ones.
     */
    private void unregisterListeners() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
            mOrientationEventListener = null;
        }
        if (shaker != null) {
            shaker.pause();
            shaker.setOnShakeListener(null);
            shaker = null;
        }
        mShakeListener = null;
    }

    private AppViewLayer getLayerForController(BlockViewController controller) {
        for (AppViewLayer layer : mLayersByViewId.values()) {
            // Sizer controllers are kept out of mBlockControllers, so the sizer map is also
            // checked; adjustVerticalSizer passes a sizer controller here.
            if (layer.mBlockControllers.contains(controller) || layer.mSizerControllersByParentBlockId.values().contains(controller)) {
                return layer;
            }
        }
        return null;
    }

    /**
     * @param containingView LinearLayout, RelativeLayout, etc.
     */
    private void setLayoutBackground(ViewGroup containingView) {
        if (esView != null) {
            if (esView.getFillColor() != 0) {
                containingView.setBackgroundColor(esView.getFillColor());
            }
            if (!TextUtils.isEmpty(esView.getBackgroundImage())) {
                ImageView iv = new ImageView(this);
                AppImage.setCropGravity(iv, esView.getBackgroundImage(), esView.getBackgroundImageCrop(), esView.getBackgroundImageGravity());
                containingView.addView(iv);
            }
        }
    }

    /**
     * Adds each controller's view to the layout, skipping controllers that return no view. A block
     * with a sizer sits in a horizontal row: the block takes the weighted width, the sizer has its
     * own width, and the block's side padding is set to zero. The view gets the numeric block id.
     * A block inside a container is wrapped in a FrameLayout that gets the container id and shares
     * the block's background. indexPosition -1 appends; any other value inserts from that index
     * onward.
     */
    private int setLayoutBySegment(AppViewLayer layer, LinearLayout container, ArrayList<BlockViewController> controllers, boolean isTopOrBottom, int indexPosition) {
        int heightTotal = 0;
        for (BlockViewController controller : controllers) {
            View tempView = controller.getView(this);
            if (tempView != null) {
                Block block = controller.getBlock();
                VerticalSizerController sizerController = (VerticalSizerController) layer.mSizerControllersByParentBlockId.get(block.getBlockID());
                if (sizerController != null) {
                    LinearLayout subLayout = new LinearLayout(this);
                    subLayout.setOrientation(LinearLayout.HORIZONTAL);

                    subLayout.addView(tempView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1f));
                    subLayout.addView(sizerController.getView(this), new LinearLayout.LayoutParams(sizerController.getWidth(), LinearLayout.LayoutParams.FILL_PARENT));
                    tempView.setPadding(0, tempView.getPaddingTop(), 0, tempView.getPaddingBottom());
                    tempView = subLayout;
                }

                tempView.setId(Integer.parseInt(block.getBlockID()));

                if (block.getParentContainerBlockId() != null) {
                    FrameLayout containerForBlock = new FrameLayout(this);
                    containerForBlock.setBackgroundDrawable(tempView.getBackground());
                    containerForBlock.addView(tempView);
                    containerForBlock.setId(Integer.parseInt(block.getParentContainerBlockId()));
                    tempView = containerForBlock;
                }
                LinearLayout.LayoutParams params;
                if (isTopOrBottom) {
                    // Top and bottom blocks get a fixed height, and a height of 0 falls back to
                    // the block's default. Heights of 60 and 0 with a default of 40 add up to 100,
                    // which is returned to getLayerLayout. Middle blocks each get weight 1, so
                    // several share the free height equally, and they add nothing to the total.
                    int blockHeight = block.getHeight();
                    if (blockHeight == 0) {
                        blockHeight = block.getDefaultHeight();
                    }
                    heightTotal += blockHeight;
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, blockHeight);
                } else {//middle
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1f); //height: 0, weight: 1f
                }

                if (indexPosition == -1) {
                    container.addView(tempView, params);
                } else {
                    int childCount = container.getChildCount();
                    // Index clamp: when fewer views were added than the segment had controllers,
                    // because some returned no view, the insert index drops to the child count
                    // instead of going out of range. Each block goes in after the one before it.
                    if (childCount < indexPosition) {
                        indexPosition = childCount;
                    }
                    container.addView(tempView, indexPosition++, params);
                }

            }

        }

        return heightTotal;
    }

    /**
     * The listener fires one "orientationChange" on the view, then sets mOrientationHandled and
     * ignores every later reading. deviceLandscape copies mIsLandscape when the default
     * orientation is portrait and is its inverse otherwise. A reading below 30 or between 331 and
     * 359 fires when deviceLandscape is true, and a reading from 240 to 299 fires when it is
     * false. Other readings, 90 among them, never fire. For example, with a portrait default and a
     * portrait view, a reading of 270 fires the event.
     */
    private void initOrientationEventListener() {
        if (mOrientationEventListener == null) {
            mOrientationEventListener = new OrientationEventListener(this,
                    SensorManager.SENSOR_DELAY_NORMAL) {
                // The listener is rebuilt on every resume, because unregisterListeners nulls it, so
                // it captures the esView current at that resume.
                ESView esViewRef = esView;
                AppViewControllerActivity activity = AppViewControllerActivity.this;

                @Override
                public void onOrientationChanged(int orientation) {

                    boolean deviceLandscape = false;

                    if (!mOrientationHandled) {
                        if (AppResource.DEFAULT_ORIENTATION == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            deviceLandscape = mIsLandscape;
                        } else {
                            if (!mIsLandscape) {
                                deviceLandscape = true;
                            } else {
                                deviceLandscape = false;
                            }
                        }

                        if ((orientation >= 0 && orientation < 30) ||
                                (330 < orientation && orientation < 360)) {
                            if (deviceLandscape && !mOrientationHandled) {
                                mOrientationHandled = true;
                                if (this.esViewRef != null) {
                                    this.esViewRef.handleEvent(activity, "orientationChange", null);
                                }
                            }
                        } else if ((240 <= orientation && orientation < 300)) {
                            if (!deviceLandscape && !mOrientationHandled) {
                                mOrientationHandled = true;
                                if (this.esViewRef != null) {
                                    this.esViewRef.handleEvent(activity, "orientationChange", null);
                                }
                            }
                        }
                    }
                }

            };
        }
    }

    /**
     * Both methods only post to the handler, which handles the message later on the activity's
     * thread.
     */
    public void sendHandleWhat(int what) {
        handler.sendEmptyMessage(what);
    }

    public void sendHandleMsg(Message msg) {
        handler.sendMessage(msg);
    }

    /**
     * Controllers for one view id drawn by getLayerLayout. mBlockControllers holds the top-level
     * controllers in top, middle, bottom order. mBlockControllersByContainerBlockId maps a
     * container block's id, and its "container_block" key, to the controller drawn inside it.
     * mSizerControllersByParentBlockId maps the id of each sized block to its sizer controller.
     */
    public class AppViewLayer {
        AppViewControllerActivity activity = AppViewControllerActivity.this;
        ArrayList<BlockViewController> mBlockControllers;
        HashMap<String, BlockViewController> mBlockControllersByContainerBlockId;
        HashMap<String, BlockViewController> mSizerControllersByParentBlockId;

        public AppViewLayer() {
            mBlockControllers = new ArrayList<BlockViewController>();
            mBlockControllersByContainerBlockId = new HashMap<String, BlockViewController>();
            mSizerControllersByParentBlockId = new HashMap<String, BlockViewController>();
        }

        /**
         * Builds controllers for a segment's blocks, which must not be null, and appends them to
         * mBlockControllers. A ContainerBlock is replaced by the block it contains, and that block
         * is stamped with the container's id, which setLayoutBySegment later uses to wrap its
         * view. Null and UnimplementedController results are dropped without "beforeDraw". Sizer
         * controllers are kept only in the sizer map and are not returned, though their blocks
         * still get "beforeDraw".
         */
        public ArrayList<BlockViewController> createControllersForSegment(Segment segment) {
            ArrayList<BlockViewController> controllers = new ArrayList<BlockViewController>();
            BlockViewController tempController = null;
            ContainerBlock containerBlock = null;

            for (Block block : segment.getBlocks()) {
                //if containerBlock just sets built in containedBlock;
                containerBlock = null;
                if (block.getClass().equals(ContainerBlock.class)) {
                    containerBlock = (ContainerBlock) block;
                    block = AppResource.getInstance().getBlockWithID(containerBlock.getContainedBlockId());
                    // The contained block looked up here must exist, since it is used without a
                    // null check.
                    block.setParentContainerBlockId(containerBlock.getBlockID());
                }

                tempController = BlockViewController.getControllerWithBlock(block);
                if (tempController != null && !tempController.getClass().equals(UnimplementedController.class)) {
                    if (block.getClass().equals(VerticalSizerBlock.class)) {
                        mSizerControllersByParentBlockId.put(((VerticalSizerBlock) block).getParentBlockId(), tempController);
                    } else {
                        if (containerBlock != null) {
                            // Both keys point at the same controller at first.
                            // replaceBlockInContainer later moves the plain container key to
                            // whichever block is shown.
                            mBlockControllersByContainerBlockId.put(containerBlock.getBlockID(), tempController);
                            mBlockControllersByContainerBlockId.put(getCombinedContainerAndBlockId(containerBlock.getBlockID(), block.getBlockID()),
                                    tempController);
                        }
                        controllers.add(tempController);
                    }

                    block.handleEvent(activity, "beforeDraw", null);
                }


            }

            mBlockControllers.addAll(controllers);
            return controllers;
        }

        protected String getCombinedContainerAndBlockId(String containerBlockId, String blockId) {
            // For container "12" and block "34" the key is "12_34".
            return containerBlockId + "_" + blockId;
        }

        public List<BlockViewController> getBlockViewControllers() {
            return mBlockControllers;
        }

        public HashMap<String, BlockViewController> getBlockControllersByContainerBlockId() {
            return mBlockControllersByContainerBlockId;
        }

    }


    public String getCurrentViewId() {
        // Returns null when no view is loaded.
        return esView != null ? esView.getViewID() : null;
    }

    /**
     * @return true if route is being displayed
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Walks the whole view tree. ImageView and its subclasses, ImageButton among them, lose their
     * image drawable, and every view loses its background drawable. Child views stay attached and
     * bitmaps are not recycled here; onDestroy does that for the ones registered with it.
     */
    public static final void cleanupView(View v) {
        if (v != null) {
            if (v instanceof ImageButton) {
                ImageButton ib = (ImageButton) v;
                ib.setImageDrawable(null);
            } else if (v instanceof ImageView) {
                ImageView iv = (ImageView) v;
                iv.setImageDrawable(null);
            }

            v.setBackgroundDrawable(null);

            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                int size = vg.getChildCount();
                for (int i = 0; i < size; i++) {
                    cleanupView(vg.getChildAt(i));
                }
            }
        }
    }


}
