package com.veltavo.health;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.commonsware.cwac.cache.CacheBase;
import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.commonsware.cwac.thumbnail.ThumbnailBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;
import com.veltavo.health.datasource.DataSource;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.local.LocalDataSource;
import com.veltavo.health.datasource.local.LocalQueryMgr;
import com.veltavo.health.datasource.remote.RemoteQueryMgr;
import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.managers.SqlUpdateMgr;
import com.veltavo.health.managers.TrackingMgr;
import com.veltavo.health.managers.UpdateMgr;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.other.App;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.models.other.ESView;
import com.veltavo.health.models.other.Nav;
import com.veltavo.health.models.other.scripts.Script;
import com.veltavo.health.models.other.scripts.SwitchViewScript;
import com.veltavo.health.models.other.settings.Setting;
import com.veltavo.health.models.parsers.AppParser;
import com.veltavo.health.other.WrapStrictMode;
import com.veltavo.health.util.ConnectionChangeReceiver;
import com.veltavo.health.util.Constants;
import com.veltavo.health.util.SDCardBroadcastReceiver;
import com.veltavo.health.util.Util;
import com.veltavo.health.util.WebServer;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.impl.cookie.DateUtils;

public class AppResource extends Application {

  private static final String CLASS_TAG = AppResource.class.getSimpleName();
  public static final int LOW_MEMORY = 1242342;
  public static final String SOUND_TRACK = "track";
  public static String DEVICE_ID;
  public static int DEFAULT_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
  private static BroadcastReceiver mConnectionChangeReceiver = new ConnectionChangeReceiver();
  private static BroadcastReceiver mSDCardReceiver = new SDCardBroadcastReceiver();
  public static final String ADHOC_FILE = "adhocApp.txt";
  public static final String SD_CARD_TMP_PATH = "/sdcard/.eachscape_tmp/com.veltavo.health";
  private static boolean mHasStrictMode;
  static {
    // Throwable is caught so that class loading or verification errors also count as "no
    // StrictMode".
    try {
      WrapStrictMode.checkAvailable();
      mHasStrictMode = true;
    } catch (Throwable ignore) {
      mHasStrictMode = false;
    }
  }
  private static AppResource instance = null;
  private static boolean mHasPhysicalKeyboard;
  public LaunchStatus mLaunchStatus;
  private App app = null;
  private ThumbnailBus mBus = new ThumbnailBus();
  private SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> mImageCache;
  private boolean mIsLaunch = false;
  private String homePageViewId;
  private AppLaunchType mLaunchType;
  private boolean mSupportsAccelerometer = true;
  private float scale;
  private boolean mIsFromBackButton;
  private ArrayList<Script> mPostSwitchViewScripts;
  private Handler mSplashScreenHandler;
  private Timer mUpdateTimer;
  private boolean mIsOutOfSpace;
  private boolean mIsMapBlockInHistory;
  private boolean mIsSDCardMounted = false;
  private Timer mTimer = null;
  private TimerTask mViewTimerTask = null;
  private TimerTask mAppCloseTimerTask = null;
  private TimerTask mWebServerCloseTimerTask = null;
  private AppViewControllerActivity mCurrentAppViewControllerActivity = null;
  private final Stack<Activity> mActivityStack = new Stack<Activity>();

  /**
   * Disk cache policy for downloaded images.
   * Cached files expire after 10 minutes.
   */
  private final CacheBase.DiskCachePolicy policy = new CacheBase.DiskCachePolicy() {
    @Override
    public boolean eject(File filepath) {
      // 10 * 60 * 1000 = 600000 ms. The comparison is strictly greater, so a file exactly 600000
      // ms old is kept.
      return (System.currentTimeMillis() - filepath.lastModified() > 10 * 60 * 1000);
    }
  };

  public static AppResource getInstance() {
    checkInstance();
    return instance;
  }

  public ThumbnailBus getBus() {
    // Recreated on demand if the field was cleared.
    if (mBus == null) {
      mBus = new ThumbnailBus();
    }

    return mBus;
  }

  public SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> getCache() {
    if (mImageCache == null) {
      mImageCache = new SimpleWebImageCache<ThumbnailBus, ThumbnailMessage>(getCacheDir(),
              policy, 101, getBus());
    }

    return mImageCache;
  }

  /**
   * Builds an App object from an HashMap of xml attributes.
   * @param attributes Attributes from the broader set of the app XML file
   */
  public App getApp(HashMap<String, String> attributes) {
    // Built only once. Later attributes are ignored until resetApp clears the app.
    if (this.app == null) {
      checkInstance();
      this.app = new App(attributes);
    }

    return this.app;
  }

  public App getApp() {
    return this.app;
  }

  private static void checkInstance() {
    if (instance == null) {
      throw new IllegalStateException("Application not created yet!!");
    }
  }

  public boolean hasHistory() {
    return mActivityStack.size() > 0;
  }

  /**
   * Finishes every activity in the history, newest first, then empties every query manager's state
   * stack. This leaves no state for a later pop to restore.
   */
  public void clearHistory() {
    setIsMapBlockInHistory(false);
    while (!mActivityStack.empty()) {
      Activity activity = mActivityStack.pop();
      activity.finish();
    }

    App a = this.getApp();
    if (a != null) {
      for (DataSource dataSource : a.getDataSources().values()) {
        for (QueryMgr queryMgr : dataSource.getAllQueryMgrs()) {
          if (queryMgr != null) {
            queryMgr.clearQueryStateStack();
          }
        }
      }
    }
  }

  public void incrementHistoryStackCounter(Activity activity) {
    mActivityStack.push(activity);
    // Settings screens are pushed without saving query state. decrementHistoryStackCounter skips
    // the pop for them the same way, so the query state stacks stay in step with the activity
    // stack.
    if (!activity.getClass().equals(Settings.class)) {
      pushQueryMgrState();
    }
  }

  public void decrementHistoryStackCounter() {
    if (!mActivityStack.empty()) {
      Activity a = mActivityStack.pop();
      if (!a.getClass().equals(Settings.class)) {
        popQueryMgrState();
      }
    }
    // The map flag is cleared only when no history remains and the current activity shows no map.
    if (mActivityStack.empty() && !mCurrentAppViewControllerActivity.getContainsMap()) {
      setIsMapBlockInHistory(false);
    }
  }

  /**
   * Delete the app object and its contents.
   */
  public void resetApp() {
    this.app = null;
  }

  /**
   * Returns true or false depending whether the device has a physical keyboard.
   */
  public boolean hasPhysicalKeyboard() {
    return mHasPhysicalKeyboard;
  }

  /**
   * Return the App ID.
   */
  public String getAppID() {
    return this.getApp().getAppID();
  }

  /**
   * Returns the app's version.
   */
  public String getAppVersion() {
    return this.getApp().getVersion();
  }

  public String getAppBuild() {
    return this.getApp().getBuild();
  }

  /**
   * Returns the view for the viewID passed.
   */
  public ESView getViewWithId(String viewID) {
    return this.getApp().getViewByViewID(viewID);
  }

  /**
   * Returns the block object with the block ID passed.
   */
  public Block getBlockWithID(String blockID) {
    return this.getApp().getBlockByBlockID(blockID);
  }

  /**
   * Returns the block object with the passed in name.
   */
  public Block getBlockWithName(String blockName) {
    Block result = null;

    ArrayList<Block> blocks = new ArrayList<Block>(this.getApp().getBlocksByIdList());
    // Returns the first block whose name matches exactly, case-sensitive, or null when none does.
    for (Iterator<Block> iterator = blocks.iterator(); iterator.hasNext();) {
      Block block = iterator.next();
      if (block.getName().equals(blockName)) {
        result = block;
        break;
      }
    }

    return result;
  }

  /**
   * Return the launch state.
   *  <p>
   * Return true if the launch sequence for the app
   *  has been invoked and is in progress. Return false otherwise.
   *
   * @return true if app is launching.
   */
  public boolean isLaunch() {
    return this.mIsLaunch;
  }

  public String getHomePageViewId() {
    return homePageViewId;
  }

  /**
   * Converts a size in density-independent pixels to physical pixels
   * using the display density, rounded to the nearest pixel.
   */
  public int getScaledDimension(int stdSizePx) {
    // A scale of 0 means the density has not been read yet. At density 1.5, 25 gives 25 * 1.5 +
    // 0.5 = 38.0, so 38. At 1.0 the size is returned unchanged.
    if (this.scale == 0) {
      this.getScale();
    }

    if (this.scale != 1.0f) {
      return (int) (stdSizePx * this.getScale() + 0.5f);
    }
    return stdSizePx;
  }

  /**
   * Returns the display density, reading it on first use.
   */
  public float getScale() {
    if (this.scale == 0) {
      scale = getInstance().
      getResources().getDisplayMetrics().density;
    }
    return scale;
  }

  public boolean getSupportsAccelerometer() {
    return mSupportsAccelerometer;
  }

  public void setSupportAccelerometer(boolean supportsAccelerometer) {
    mSupportsAccelerometer = supportsAccelerometer;
  }

  /**
   * Changing the launch flag always discards the whole history as well.
   */
  public void setLaunch(boolean launch) {
    getInstance().mIsLaunch = launch;
    this.clearHistory();
  }

  public void addPostSwitchViewScript(Script script) {
    if (mPostSwitchViewScripts == null) {
      mPostSwitchViewScripts = new ArrayList<Script>();
    }
    mPostSwitchViewScripts.add(script);
  }

  public ArrayList<Script> getPostSwitchViewScripts() {
    return mPostSwitchViewScripts;
  }

  /**
   * Return the documents directory for accessing files.
   *
   * @return The local path of the documents directory.
   */
  public String getDocumentsDir() {
    return "/data/data/com.veltavo.health/";
  }

  /**
   * Force the Application to exit.
   */
  public static void exitApp() {
    ActivityManager am =
            (ActivityManager) getInstance().getSystemService(Context.ACTIVITY_SERVICE);
    am.restartPackage("com.veltavo.health");
    System.exit(0);
  }

  public static void enableBroadcastReceivers() {
    // The SD card receiver is registered once per action, mounted and eject, each with its own
    // filter. Media broadcasts carry the card's file: URI, so the filters take that scheme.
    getInstance().registerReceiver(mConnectionChangeReceiver,
        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    IntentFilter mounted = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
    mounted.addDataScheme("file");
    getInstance().registerReceiver(mSDCardReceiver, mounted);
    IntentFilter eject = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
    eject.addDataScheme("file");
    getInstance().registerReceiver(mSDCardReceiver, eject);
  }

  /**
   * Return the documents directory for app files.
   * @return The local path of the application directory.
   */
  public static String getDocumentsAppDir() {
    return "/data/data/com.veltavo.health/databases/app/";
  }

  /**
   * Get default database path for a file.
   * @param file to get path for
   */
  public static String getDefaultDatabasePathForFile(String file) {
    return "/data/data/com.veltavo.health/databases/" + file;
  }

  /**
   * Return the temp directory for the app in case we need to store temp files.
   * @return The local path of the application temp directory.
   */
  public static String getTempDir() {
    final String dir = "/data/data/com.veltavo.health/tmp/";
    File dirFile = new File(dir);
    // Created on demand on every call. A failed mkdirs is ignored, and the path is returned
    // anyway.
    if (!dirFile.exists()) {
      dirFile.mkdirs();
    }
    return dir;
  }

  public static String getTempDirSDCard() {
    // SD_CARD_TMP_PATH on the external storage the platform names, which is /sdcard on devices.
    return SD_CARD_TMP_PATH.replaceFirst("^/sdcard", android.os.Environment.getExternalStorageDirectory().getPath());
  }

  public static String getTempPathForFile(String filename) {
    return getTempDir() + filename;
  }

  public static String getDocumentsPathForFile(String filename) {
    return "/data/data/com.veltavo.health/" + filename;
  }

  public static String getDocumentsPathForVersion(String filename) {
    return "/data/data/com.veltavo.health/Version/" + filename;
  }

  /**
   * Return the local path of the file from the application directory.
   * @param filename Name of the file
   * @return The local path of the file.
   */
  public static String getDocumentsAppPathForFile(String filename) {
    return getDocumentsAppDir() + filename;
  }

  /**
   * Return the local database name for the DataSource with path passed.
   */
  public static String getDatabaseNameForDataSourcePath(DataSourcePath dataSourcePath) {
    String result = null;

    // The lookup is by ID only. If nothing matches, the path's database string is used as the name
    // as it stands.
    DataSource dataSource = AppResource.getInstance()
            .getApp().getDataSourceByDataSourceID(dataSourcePath.getDatabase());
    if (dataSource == null) {
      result = dataSourcePath.getDatabase();
    } else {
      result = dataSource.getName();
    }

    return result;
  }

  /**
   * Returns the QueryMgr with the passed in name,
   * Returns null if it couldn't find a matching one.
   */
  public static QueryMgr getQueryMgrWithDataSourcePath(DataSourcePath dataSourcePath) {
    QueryMgr result = null;

    DataSource dataSource = getDataSourceWithDataSourcePath(dataSourcePath);
    if (dataSource != null) {
      result = dataSource.getQueryMgrWithTableName(dataSourcePath.getTable());
    }

    return result;
  }

  /**
   * Returns the local QueryMgr with the passed in name,
   * returns null if it couldn't find a matching one.
   */
  public static LocalQueryMgr getLocalQueryMgrWithDataSourcePath(DataSourcePath dataSourcePath) {
    LocalQueryMgr result = null;

    QueryMgr querymgr = getQueryMgrWithDataSourcePath(dataSourcePath);
    // An exact class match is required, so subclasses of LocalQueryMgr return null.
    if (querymgr != null && querymgr.getClass().equals(LocalQueryMgr.class)) {
      result = (LocalQueryMgr) querymgr;
    }

    return result;
  }

  /**
   * Returns the remote QueryMgr with the passed in name.
   * Returns null if it couldn't find a match.
   * @return RemoteQueryMgr object with a matching name.
   */
  public static RemoteQueryMgr getRemoteQueryMgrWithDataSourcePath(DataSourcePath dataSourcePath) {
    RemoteQueryMgr result = null;

    QueryMgr querymgr = getQueryMgrWithDataSourcePath(dataSourcePath);

    if (querymgr != null && querymgr.getClass().equals(RemoteQueryMgr.class)) {
      result = (RemoteQueryMgr) querymgr;
    }

    return result;
  }

  /**
   * Returns an array of all the LocalDataSources in the App object.
   */
  public static ArrayList<LocalDataSource> getLocalDataSources() {
    ArrayList<LocalDataSource> result = new ArrayList<LocalDataSource>();

    Collection<DataSource> values = getInstance().getApp().getDataSources().values();
    for (DataSource dataSource : values) {
      // An exact class match is required, so subclasses of LocalDataSource are left out.
      if (dataSource.getClass().equals(LocalDataSource.class)) {
        result.add((LocalDataSource) dataSource);
      }
    }

    return result;
  }

  /**
   * Returns the DataSource with the passed in id.
   * Returns null if it couldn't find a match.
   */
  public static DataSource getDataSourceByID(final String dsId) {
    return getInstance().getApp().getDataSourceByDataSourceID(dsId);
  }

  /**
   * Returns the LocalDataSource with the passed in id.
   * Returns null if it isn't a LocalDataSource.
   * @return The LocalDataSource object with a matching ID.
   */
  public static LocalDataSource getLocalDataSourceByID(final String dsId) {
    LocalDataSource result = null;

    DataSource dataSource = getInstance().getApp().getDataSourceByDataSourceID(dsId);
    if (dataSource != null && dataSource.getClass().equals(LocalDataSource.class)) {
      result = (LocalDataSource) dataSource;
    }

    return result;
  }

  /**
   * Returns the datasource for the path's database, matched by ID or else by name.
   */
  public static DataSource getDataSourceWithDataSourcePath(DataSourcePath dataSourcePath) {
    DataSource dataSource = null;

    // A null database logs a warning and returns null. Otherwise the ID is tried first, then a
    // case-insensitive match on data source names.
    String dsId = dataSourcePath.getDatabase();
    if (dsId == null) {
      LogMgr.warn(CLASS_TAG, "Database does not exist: " + dataSourcePath.getTable());
    } else {
      dataSource = getDataSourceByID(dsId);
      if (dataSource == null) {
        // as a last attempt, search for a matching name
        Collection<DataSource> dataSourceSet =
                getInstance().getApp().getDataSources().values();
        for (DataSource ds : dataSourceSet) {
          if (ds.getName().equalsIgnoreCase(dsId)) {
            dataSource = ds;
            break;
          }
        }
      }
    }

    return dataSource;
  }

  public void playAudio(String trackToPlay) {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    // Sound plays unless the "play_sounds" preference has been set to false.
    boolean allowSound = sharedPref.getBoolean("play_sounds", true);
    if (allowSound) {
      Intent i = new Intent("com.veltavo.health.services.AUDIO_PLAY_SERVICE");
      i.setPackage(getPackageName()); // the platform refuses an implicit service intent
      i.putExtra(SOUND_TRACK, trackToPlay);
      this.startService(i);
    }
  }

  public void viewTimerFired() {
    handleViewEventUsingHandler("timerExpiration");
  }

  /**
   * Clears the temporary directory.
   */
  public void clearTmpDir() {
    // Only direct entries are deleted. File.delete fails on a non-empty directory, so such
    // directories stay. listFiles returns null for a missing directory, which is skipped.
    File tmpDir = new File(getTempDir());
    File[] fileList = tmpDir.listFiles();
    if (fileList != null) {
      for (File fileToDelete : fileList) {
        fileToDelete.delete();
      }
    }

    tmpDir = new File(getTempDirSDCard());
    fileList = tmpDir.listFiles();
    if (fileList != null) {
      for (File fileToDelete : fileList) {
        fileToDelete.delete();
      }
    }
  }

  public void startAppCloseTimerTask() {
    // Cancels pending tasks first so that repeated calls leave only one exit task and one web
    // server task on the shared timer.
    cancelAppCloseTimerTask();
    if (mTimer == null) {
      mTimer = new Timer();
    }
    mAppCloseTimerTask = new TimerTask() {
      @Override
      public void run() {
        AppResource.exitApp();
      }
    };
    // Exit the app after two hours.
    mTimer.schedule(mAppCloseTimerTask, 7200000L);

    if (this.isAdHocBuild()) {
      mWebServerCloseTimerTask = new TimerTask() {
        @Override
        public void run() {
          WebServer.getInstance().stop();
        }
      };
      // Turn off the webserver after 10 minutes.
      mTimer.schedule(mWebServerCloseTimerTask, 600000);
    }
  }

  public void cancelAppCloseTimerTask() {
    if (mAppCloseTimerTask != null) {
      mAppCloseTimerTask.cancel();
    }

    if (mWebServerCloseTimerTask != null) {
      mWebServerCloseTimerTask.cancel();
    }
  }

  public void startViewTimer(BigDecimal expirationInterval) {
    cancelViewTimer();
    mViewTimerTask = new TimerTask() {
      @Override
      public void run() {
        viewTimerFired();
      }
    };
    // The interval is in seconds and is converted to milliseconds: 2.5 gives 2500. longValue drops
    // any fraction of a millisecond, so 0.0015 gives 1. A fresh TimerTask is built on each call
    // because a cancelled TimerTask cannot be scheduled again.
    mTimer.schedule(mViewTimerTask, expirationInterval.multiply(
        new BigDecimal(1000)).longValue());
  }

  public void cancelViewTimer() {
    if (mViewTimerTask != null) {
      mViewTimerTask.cancel();
    }
  }

  public AppViewControllerActivity getCurrentAppViewControllerActivity() {
    return mCurrentAppViewControllerActivity;
  }

  public void setCurrentAppViewControllerActivity(
          AppViewControllerActivity appViewControllerActivity) {
    mCurrentAppViewControllerActivity = appViewControllerActivity;
  }

  public void handleAppEventUsingHandler(String event) {
    handleEventUsingHandler(event, AppViewControllerActivity.APP_EVENT);
  }

  public void handleViewEventUsingHandler(String event) {
    handleEventUsingHandler(event, AppViewControllerActivity.EVENT);
  }

  /**
   * The event is stored under String.valueOf(AppViewControllerActivity.EVENT) for both message
   * types, the key the receiver reads for both. Events are dropped when no view controller activity
   * is current.
   */
  private void handleEventUsingHandler(String event, int messageType) {
    if (mCurrentAppViewControllerActivity != null) {
      Bundle b = new Bundle();
      b.putString(String.valueOf(AppViewControllerActivity.EVENT), event);
      Message msg = new Message();
      msg.what = messageType;
      msg.setData(b);
      mCurrentAppViewControllerActivity.sendHandleMsg(msg);
    }
  }

  @Override
  public void onCreate() {
    // Set first, because getInstance and checkInstance throw until instance is non-null.
    instance = this;
    mIsLaunch = true;
    mLaunchStatus = LaunchStatus.NOT_STARTED;
    //init timer
    mTimer = new Timer();
    DEVICE_ID = android.provider.Settings.Secure.getString(instance.getContentResolver(),
            android.provider.Settings.Secure.ANDROID_ID);
    // A null ANDROID_ID is replaced, so "_deviceIdentifier" is never set to null.
    if (DEVICE_ID == null) {
      DEVICE_ID = "simulator";
    }
    // The SD card may already be mounted before any broadcast arrives.
    if (Util.hasStorage(true)) {
      mIsSDCardMounted = true;
    }

    // These must be set before any scripts are run
    DictMgr dictMgr = DictMgr.getInstance();
    dictMgr.setDictValue("_deviceIdentifier", DEVICE_ID);
    dictMgr.setDictValue("_os", "android");
  }
  /**
   * Method is called when the App has low memory.
   */
  @Override
  public void onLowMemory() {
    if (LogMgr.isLoggable(android.util.Log.INFO)) {
      LogMgr.info(CLASS_TAG, "low memory warning");
    }
    // Get the tracking manager and log this.
    TrackingMgr.getInstance().logMemoryWarning();
    super.onLowMemory();
  }
  /**
   * Logs termination with the tracking manager.
   */
  @Override
  public void onTerminate() {
    TrackingMgr.getInstance().logTerminate();
    super.onTerminate();
  }
  /**
   * Returns width of the device.
   * @return int value of width.
   */
  public int getWidth() {
    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    return windowManager.getDefaultDisplay().getWidth();
  }
  /**
   * Returns height of the device, less the action bar or status bar.
   * @return int value of height.
   */
  public int getHeight() {
    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    int height = windowManager.getDefaultDisplay().getHeight();
    // From Honeycomb on, 48 dp is subtracted for the action bar. On older versions 25 dp is
    // subtracted only when the current activity shows the status bar. Example at density 2.0: 800
    // - 96 = 704.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      height -= getScaledDimension(48);
    } else if (mCurrentAppViewControllerActivity != null
            && mCurrentAppViewControllerActivity.showsStatusBar()) {
      height -= getScaledDimension(25);
    }
    return height;
  }
  /**
   * Method called when navigating to prior view.
   */
  public void setIsFromBackButton(boolean value) {
    mIsFromBackButton = value;
  }
  /**
   * Check if on previous view.
   * @return boolean value
   */
  public boolean isFromBackButton() {
    return mIsFromBackButton;
  }

  /**
   *   This begins the installation/update process for the application.
   */
  public void startApp(Handler splashScreenHandler) throws IOException {
    mSplashScreenHandler = splashScreenHandler;
    if (LogMgr.isLoggable(android.util.Log.INFO)) {
      LogMgr.info(CLASS_TAG, "startup at "
          + DateUtils.formatDate(Calendar.getInstance().getTime(),
          Constants.METADATA_DATE_FORMATS[0]));
    }

    // app is non-null here only if parsing filled it. Otherwise both splash messages are skipped.
    AppParser.parseXML(this.getInstance());
    if (app != null) {
      Bundle b = new Bundle();
      b.putInt("updateNoticePosition", app.getUpdateNoticePos());
      Message msg = new Message();
      msg.what = 51;
      msg.setData(b);
      splashScreenHandler.sendMessage(msg);

      // Pass the Rhythm launch ID to the splash screen.
      if (!TextUtils.isEmpty(app.getRhythmLaunchId())) {
        Bundle b2 = new Bundle();
        b2.putString("appId", app.getRhythmLaunchId());
        Message msg2 = new Message();
        msg2.what = 50;
        msg2.setData(b2);
        splashScreenHandler.sendMessage(msg2);
      }

    }
    // Clean up any files from a failed install
    clearTmpDir();
    // The Version directory holds a marker file named after the installed version.
    File fp = new File(AppResource.getInstance().getDocumentsPathForVersion(""));

    // No Version directory means a new install. If the marker name differs from the package
    // versionName, it is an update. An existing but empty directory gives "", which counts as
    // updated unless versionName is also "".
    if (!fp.exists()) {
      mLaunchType = AppLaunchType.AppLaunchTypeNew;
    } else if (!getOldVersionFileName().equals(getNewVersionFileName())) {
      mLaunchType = AppLaunchType.AppLaunchTypeUpdated;
    } else {
      mLaunchType = AppLaunchType.AppLaunchTypeNormal;
    }
    // The marker is rewritten only after UpdateMgr.updateVersion returns, so it names the new
    // version only once that step has finished.
    if (mLaunchType != AppLaunchType.AppLaunchTypeNormal) {
      createAndShowBusyView("Initializing...", null);
      UpdateMgr.getInstance().updateVersion();
      updateVersion();
    } else {
      UpdateMgr.getInstance().installOptionalUpdates();
    }
    // Validate the parsed application
    loadApp();

    // Only databases whose file already exists are opened. Others are left for the download
    // stages.
    for (LocalDataSource ds : getLocalDataSources()) {
      fp = new File(ds.getDatabasePath());
      if (fp.exists()) {
        ds.openDatabase();
      }
    }
    checkForRequiredDownloads();
    if (this.isAdHocBuild()) {
      WebServer.getInstance().start();
    }

    // Relax the thread policy except on ad hoc builds
    if (mHasStrictMode && !this.isAdHocBuild()) {
      WrapStrictMode.setThreadPolicyPermitAll();
    }
  }

  public void loadApp() {
    if (this.getApp() == null) {
      LogMgr.error(CLASS_TAG, "The application could not be created.");
      return;
    }
    // Each problem below is only logged. startApp carries on after loadApp returns.
    if (!this.getApp().getXv().equals(this.getString(R.string.app_xml_version))) {
      LogMgr.error(CLASS_TAG, "The application version is invalid. "
            + this.getApp().getXv());
    }
    if (AppParser.hadParseError()) {
      LogMgr.error(CLASS_TAG, "The application format is invalid. "
            + AppParser.getErrorLineNumber());
    }
    if (!this.getApp().handlesEvent("launch", SwitchViewScript.class)) {
      LogMgr.error(CLASS_TAG, "The application has no initial view.");
    }
  }
  /**
   * Method for queuing SQL updates, and launching or installation of the SQL updates.
   */
  public void checkForSqlUpdates() {
    if (SqlUpdateMgr.getInstance().queueUpdates()) {
      createAndShowBusyView("Downloading updates...", null);
      SqlUpdateMgr.getInstance().startNextUpdate();
      mUpdateTimer = createUpdateTimer(new TimerTask() {
        @Override
        public void run() {
          sqlUpdateTimerFired();
        }
      });
    } else {
      checkForFailedUpdates();
    }
  }

  /**
   * Called to determine which datasource updates failed, then sends the appropriate message
   * to the handler.
   */
  public void checkForFailedUpdates() {
    // -11 means no data source reported a problem. The first data source with any problem decides
    // the state: out of space (82) wins over a failed update (8), which wins over a failed SQL
    // update (7). Only when no data source has a problem does the app launch.
    int state = -11;
    ArrayList<LocalDataSource> localDataSources = getLocalDataSources();
    for (LocalDataSource dataSource : localDataSources) {
      LocalDataSource.DataSourceUpdateStatus updateStatus = dataSource.getUpdateStatus();
      LocalDataSource.DataSourceUpdateStatus sqlUpdateStatus = dataSource.getSqlUpdateStatus();

      if (sqlUpdateStatus == LocalDataSource.DataSourceUpdateStatus.OUTOFSPACE
              || updateStatus == LocalDataSource.DataSourceUpdateStatus.OUTOFSPACE) {
        state = 82;
        break;
      } else if (updateStatus == LocalDataSource.DataSourceUpdateStatus.FAILED) {
        state = 8;
        break;
      } else if (sqlUpdateStatus == LocalDataSource.DataSourceUpdateStatus.FAILED) {
        state = 7;
        break;
      }
    }

    if (state != -11) {
      mSplashScreenHandler.sendEmptyMessage(state);
    } else {
      launchApp();
    }
  }
  /**
   * This method creates and shows a UI busy bar.
   * @param title - Title of the busy bar.
   * @param message - Description shown on busy bar.
   */
  public void createAndShowBusyView(String title, String message) {
    // A null message falls back to the default progress text. The Message keeps what = 0.
    if (message == null) {
      message = getString(R.string.progress_dialog_msg);
    }

    Bundle b = new Bundle();
    b.putString("title", title);
    b.putString("msg", message);
    Message msg = new Message();
    msg.setData(b);
    mSplashScreenHandler.sendMessage(msg);
  }

  public AppLaunchType getLaunchType() {
    // One-shot: New or Updated is returned only on the first call. Later calls return Normal.
    AppLaunchType tmpLaunchType = mLaunchType;
    // This will be used only once
    if (mLaunchType == AppLaunchType.AppLaunchTypeNew
            || mLaunchType == AppLaunchType.AppLaunchTypeUpdated) {
      mLaunchType = AppLaunchType.AppLaunchTypeNormal;
    }
    return tmpLaunchType;
  }

  public boolean isMapBlockInHistory() {
    return mIsMapBlockInHistory;
  }

  /**
   * Set mIsMapBlockInHistory to either true or false.
   */
  public void setIsMapBlockInHistory(boolean value) {
    mIsMapBlockInHistory = value;
  }

  /**
   * mIsOutOfSpace is checked for any updates that get started in the required update.
   */
  public void setIsOutOfSpace(boolean value) {
    mIsOutOfSpace = value;
  }

  public void alertViewDelegate(int tag) {
    // 81 restarts the required-download stage. 7 and 8 are the SQL and update failure states from
    // checkForFailedUpdates; for those the app launches anyway. Any other tag does nothing.
    if (tag == 81) {
      UpdateMgr.getInstance().startNextUpdate();
      mUpdateTimer = createUpdateTimer(new TimerTask() {
        @Override
        public void run() {
          requiredDownloadTimerFired();
        }
      });
    } else {
      if (tag == 7 || tag == 8) {
        launchApp();
      }
    }
  }

  public boolean isAdHocBuild() {
    try {
      // A build is ad hoc when adhocApp.txt sits at the asset root. An IOException counts as not
      // ad hoc. The assets are listed again on every call.
      String[] list = getAssets().list("");
      if (list != null && list.length > 0) {
        for (int i = 0; i < list.length; ++i) {
          if (list[i].equals(ADHOC_FILE)) {
            return true;
          }
        }
      }
    } catch (IOException ioe) {
      LogMgr.error(CLASS_TAG, "Adhoc asset list fail");
    }
    return false;
  }

  public boolean isSDCardMounted() {
    return mIsSDCardMounted;
  }

  public void setIsSDCardMounted(boolean isSDCardMounted) {
    mIsSDCardMounted = isSDCardMounted;
  }

  public String getCurrentViewReportingName() {
    String reportingName = "";
    if (mCurrentAppViewControllerActivity != null) {
      reportingName = mCurrentAppViewControllerActivity.getCurrentViewReportingName();
    }
    return reportingName;
  }

  /**
   * Checks whether any required downloads are needed and starts them.
   */
  private void checkForRequiredDownloads() {
    if (UpdateMgr.getInstance().queueRequiredDownloads()) {
      createAndShowBusyView("Downloading updates...", getString(R.string.progress_dialog_msg));
      UpdateMgr.getInstance().startNextUpdate();
      mUpdateTimer = createUpdateTimer(new TimerTask() {
        @Override
        public void run() {
          requiredDownloadTimerFired();
        }
      });
    } else {
      checkForRequiredUpdates();
    }
  }
  /**
   * Checks for required updates.
   */
  private void checkForRequiredUpdates() {
    if (LogMgr.isLoggable(android.util.Log.INFO)) {
      LogMgr.info(CLASS_TAG, "checking for required updates");
    }

    if (UpdateMgr.getInstance().queueRequiredUpdates()) {
      createAndShowBusyView("Downloading updates...", null);
      UpdateMgr.getInstance().startNextUpdate();
      mUpdateTimer = createUpdateTimer(new TimerTask() {
        @Override
        public void run() {
          requiredUpdateTimerFired();
        }
      });
    } else {
      checkForSqlUpdates();
    }
  }
  /**
   * Replaces the version marker file with one for the installed version.
   */
  private void updateVersion() {
    // The Version directory is meant to hold one marker file named after the version. Only the
    // first listed entry is removed before the new one is created. If the marker already exists,
    // createNewFile returns false without an exception.
    String version;
    try {
      File fp = new File(AppResource.getInstance().getDocumentsPathForVersion(""));
      if (!fp.exists()) {
        fp.mkdir();
      } else {
        File[] files = fp.listFiles();
        // Only the first listed entry is removed.
        if (files.length > 0) {
          files[0].delete();
        }
      }
      version = getNewVersionFileName();
      File versionFile =
            new File(AppResource.getInstance().getDocumentsPathForVersion(version));
      versionFile.createNewFile();
    } catch (Exception e) {
      LogMgr.error(CLASS_TAG, e.toString());
    }
  }

  /**
   * Returns the installed package's version name.
   */
  private String getNewVersionFileName() {
    String version;
    try {
      Context c = AppResource.getInstance();
      PackageManager pm = c.getPackageManager();
      PackageInfo pi = pm.getPackageInfo(c.getPackageName(), 0);
      version = pi.versionName;
    } catch (Exception e) {
      LogMgr.error(CLASS_TAG, e.toString());
      // On failure the sentinel "VERSION_FAILED" becomes the marker name, so a later successful
      // read counts as an update.
      version = "VERSION_FAILED";
    }
    return version;
  }
  /**
   * Returns the version name stored by the version marker file.
   */
  private String getOldVersionFileName() {
    // Returns "" when the directory is missing or empty. Otherwise it returns the first listed
    // entry's name.
    String version = "";
    File fp = new File(AppResource.getInstance().getDocumentsPathForVersion(""));
    if (fp.exists()) {
      String[] files = fp.list();
      if (files.length > 0) {
        version = files[0];
      }
    }
    return version;
  }
  /**
   * Creates a timer that runs the task every 100 milliseconds.
   */
  private Timer createUpdateTimer(TimerTask task) {
    // Each stage gets its own Timer that polls every 100 ms, the first time after 100 ms, once
    // the caller has stored it in mUpdateTimer. The poll
    // callback cancels and purges it, then nulls mUpdateTimer once its manager is no longer
    // active.
    Timer ret = new Timer();
    ret.scheduleAtFixedRate(task, 100, 100);
    return ret;
  }

  /**
   * Runs on the update timer's thread, not the UI thread. After installing, it checks the download
   * queue again: 82 if out of space, 83 if there is no connection, otherwise 81. Tag 81 in
   * alertViewDelegate restarts downloading.
   */
  public void requiredDownloadTimerFired() {
    if (!UpdateMgr.getInstance().isActive()) {
      mUpdateTimer.cancel();
      mUpdateTimer.purge();
      mUpdateTimer = null;
      UpdateMgr.getInstance().installRequiredUpdates();

      // check for additional required downloads
      if (UpdateMgr.getInstance().queueRequiredDownloads()) {
        if (mIsOutOfSpace) {
          mSplashScreenHandler.sendEmptyMessage(82);
        } else if (!Util.hasInternetConnection()) {
          mSplashScreenHandler.sendEmptyMessage(83);
        } else {
          mSplashScreenHandler.sendEmptyMessage(81);
        }
      } else {
        checkForRequiredUpdates();
      }
    }
  }
  /**
   * Polls for completion of the required updates.
   */
  private void requiredUpdateTimerFired() {
    // check for required update completion
    if (!UpdateMgr.getInstance().isActive()) {
      mUpdateTimer.cancel();
      mUpdateTimer.purge();
      mUpdateTimer = null;
      UpdateMgr.getInstance().installRequiredUpdates();
      checkForSqlUpdates();
    }
  }
  /**
   * Polls for completion of the SQL updates.
   */
  private void sqlUpdateTimerFired() {
    if (!SqlUpdateMgr.getInstance().isActive()) {
      mUpdateTimer.cancel();
      mUpdateTimer.purge();
      mUpdateTimer = null;
      checkForFailedUpdates();
    }
  }

  /**
   * Saves state on every query manager of every data source. Null entries are skipped.
   */
  private void pushQueryMgrState() {
    App a = this.getApp();
    for (DataSource dataSource : a.getDataSources().values()) {
      for (QueryMgr queryMgr : dataSource.getAllQueryMgrs()) {
        if (queryMgr != null) {
          queryMgr.pushQueryState();
        }
      }
    }
  }

  private void popQueryMgrState() {
    App a = this.getApp();
    for (DataSource dataSource : a.getDataSources().values()) {
      for (QueryMgr queryMgr : dataSource.getAllQueryMgrs()) {
        if (queryMgr != null) {
          queryMgr.popQueryState();
        }
      }
    }
  }

  private void launchApp() {
    // Receivers are registered here, after updates succeed, not in onCreate.
    AppResource.enableBroadcastReceivers();
    DictMgr dictMgr = DictMgr.getInstance();
    dictMgr.loadPreferences();
    dictMgr.setDictValue("_appIdentifier", this.getAppID());
    dictMgr.setDictValue("_appVersion", this.getAppVersion());
    dictMgr.setDictValue("_appBuild", this.getAppBuild());
    mHasPhysicalKeyboard = (this.
            getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS);

    // The home page is the target view of the first navigation setting's switch script.
    if (homePageViewId == null && app != null) {
      Nav nav = app.getNav(null);
      if (nav != null) {
        ArrayList<Setting> settings = nav.getSettings();

        if (settings != null && settings.size() > 0) {
          Setting launchSettings = settings.get(0);
          ArrayList<Script> launchScripts =
                  launchSettings.getEventMap().get("switch");
          if (launchScripts != null) {
            for (Iterator<Script> iterator = launchScripts.iterator(); iterator.hasNext();) {
              Script script = iterator.next();
              if (script.getAttribute("action").equals("view_change")) {
                homePageViewId = script.getAttribute("view");
                break;
              }
            }
          }
        }
      }
    }

    // Status 9 tells the splash screen that launch has finished. The handler is cleared last so
    // the messages above still reach it.
    this.getInstance().mLaunchStatus = LaunchStatus.FINISHED;
    mSplashScreenHandler.sendEmptyMessage(9);
    // Log the launch
    TrackingMgr.getInstance().logLaunch();
    // Start timer for checking optional update status
    UpdateMgr.getInstance().startOptionalUpdateTimer();
    // clear Handle at last
    mSplashScreenHandler = null;
  }

  /**
   * Enum values for app launch.
   */
  public enum AppLaunchType {
    AppLaunchTypeNew,
    AppLaunchTypeUpdated,
    AppLaunchTypeNormal
  }

  /**
   * Enum states for launch status.
   */
  public enum LaunchStatus {
    NOT_STARTED,
    RUNNING,
    FINISHED
  }
}
