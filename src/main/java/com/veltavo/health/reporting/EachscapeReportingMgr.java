package com.veltavo.health.reporting;

import android.text.TextUtils;
import android.util.Log;

import com.veltavo.health.AppResource;
import com.veltavo.health.managers.HttpManager;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.models.other.App;
import com.veltavo.health.models.other.ESView;
import com.veltavo.health.util.Constants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.message.BasicNameValuePair;

public class EachscapeReportingMgr extends ReportingMgr {
	/* Constants */
	private static final String CLASS_TAG = EachscapeReportingMgr.class.getSimpleName(); 
	/**
	 * Used when the config has no reportingDomain or an empty one.
	 */
	private static final String DEFAULT_HOST = "stats.eachscape.com";
	private static final String TAB = "\t";
	private static final String LINE_FEED = "\n";
	/**
	 * The timestamp line is the formatted date, a tab, "_timeStamp_" and a newline.
	 */
	private static final String TIME_STAMP_OUTPUT = TAB + "_timeStamp_" + LINE_FEED;
	private static final int MAX_LOG_ITEM_LENGTH = 20;
	private static final String SERVER_UPLOAD_PATH = "/uploads/android";
	private static final String LOG_FILENAME = "tracking.txt";
	private static final String UPLOAD_FILENAME = "tracking.up";
	/**
	 * 10 minutes, that is 600,000 ms between scheduled uploads.
	 */
	private static final int UPLOAD_TIMER_INTERVAL = 10 * 60 * 1000;
	/**
	 * 500 KB, that is 512,000 bytes. The size is only checked when the log is opened, so a running
	 * log can grow past it.
	 */
	private static final int MAX_LOG_FILE_SIZE = 500 * 1024;
	
	/* Member variables */
	private String mHost;
	/**
	 * These paths and the writer are static, so all instances share one log file. Each constructor
	 * overwrites the paths.
	 */
	private static String logPath;
	private static String uploadPath;
	private Date timeStamp;
	private long timeInMillis = 0;
	private boolean isUploading = false;
	private static BufferedWriter fileHandle;
	/** Guards fileHandle, which is closed, nulled and reopened under it. */
	private static final Object sLogLock = new Object();
	private Timer uploadTimer;
	
	/* Constructor */
	public EachscapeReportingMgr(HashMap<String, String> dict) {
		super();
		mHost = dict.get("reportingDomain");
		if (TextUtils.isEmpty(mHost)) {
			mHost = DEFAULT_HOST;
		}
		logPath = AppResource.getDocumentsPathForFile(LOG_FILENAME);
		uploadPath = AppResource.getDocumentsPathForFile(UPLOAD_FILENAME);
		openLogFile();
	}

	/* ReportingMgr Overrides */
	@Override
	public String getType() { return EACHSCAPE; }

	/* Functions */
	/**
	 * Writes an event line to the tracking log.
	 *
	 * @param eventName - eventName
	 */
	@Override
	public void logEvent(String eventName, String objectType, String objectId) {
		// The first event writes the timestamp line and fixes the base time. Every entry stores
		// whole seconds since that base: an event 90,500 ms later is logged as 90.
		if (timeInMillis == 0) {
			logTimeStamp();
		}
		
		long milliseconds = System.currentTimeMillis() - timeInMillis;
		long seconds = (milliseconds / 1000);
		String loggedObjectType = objectType == null ? "" : sanitizedLogItem(objectType);
		String loggedObjectId = objectId == null ? "" : sanitizedLogItem(objectId);
		// Entry format is seconds, event, type and id, separated by tabs and ended by a newline. A
		// null type or id gives an empty field.
		String logEntry = "" + seconds + TAB + eventName + TAB + loggedObjectType + TAB + loggedObjectId + LINE_FEED;
		
		writeToLog(logEntry);
	}

	@Override
	public void logLaunch() {
		logEvent("_launch_", null, null);
		// The first timer run happens immediately, because the delay is 0.
		startUploadTimer();
	}

	@Override
	public void logTerminate() {
		logEvent("_terminate_", null, null);
	}

	@Override
	public void logMemoryWarning() {
		logEvent("_memory_", null, null);
	}

	@Override
	public void logActivity(String id, String name) {
		logEvent("_view_", "v", id);
	}

	@Override
	public void logView(ESView view) {
		logEvent("_view_", view.getTrackingType(), view.getTrackingID());
	}

	public void logBack(ESView view) {
		logView(view);
	}

	/**
	 * Logs a "user" tap which represents a general interaction with the app such as button taps or video plays.
	 * @param objectType - What kind of object is being tapped such as "b" for Button and "v" for Video. Can be null.
	 * @param objectId - The identifier of the object being tapped. Can be null.
	 */
	@Override
	public void logUserObjectType(String objectType, String objectId) {
		logEvent("_user_", objectType, objectId);
	}

	/**
	 * A leftover upload file from a failed attempt is sent before the current log is moved. On a
	 * 200 or 201 the upload file is deleted and the timer is stopped. Any other status keeps the
	 * file for the next attempt.
	 */
	public void startUpload() {
		if (!isUploading) {
			File logFile = new File(logPath);
			if (!logFile.exists() || logFile.length() == 0) {
				// Missing or empty log file so no upload
			}
			else if ( ! prepareUploadFile()) {
				// Couldn't prepare log (move file)
			}
			else {
				HttpPost postMethod;

				// compose the url for the application's tracking log file
				postMethod = new HttpPost("http://" + mHost + SERVER_UPLOAD_PATH + "?file=" + LOG_FILENAME);

				// compose the data for the application's tracking log
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
				// set data per server specs
				nameValuePairs.add(new BasicNameValuePair("udid", AppResource.DEVICE_ID));
				nameValuePairs.add(new BasicNameValuePair("app", AppResource.getInstance().getApp().getAppID()));
				nameValuePairs.add(new BasicNameValuePair("file", LOG_FILENAME));

				// get the log body
				BufferedReader inputStream;
				File uploadFile;
				try {
					uploadFile = new File(uploadPath);
					inputStream = new BufferedReader(new FileReader(uploadFile));
					StringBuilder body = new StringBuilder();
					char[] buffer = new char[8 * 1024];
					int len;

					// The whole upload file is read into memory to become the "data" form field.
					while ((len = inputStream.read(buffer)) > 0) {
						body.append(buffer, 0, len);
					}
					inputStream.close();

					nameValuePairs.add(new BasicNameValuePair("data", body.toString()));
					postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				} catch (IOException e) {
					LogMgr.warn(CLASS_TAG, e);
					return;
				}

				try {
					// The flag is set before the request and cleared in finally, so timer ticks
					// during a request do nothing.
					isUploading = true;

					// attempt to push the log file
					final HttpResponse response = HttpManager.execute(postMethod);

					if ((response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) || (response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED)) {
						if (LogMgr.isLoggable(Log.INFO)) {
							LogMgr.info(CLASS_TAG, "Tracking Log File Sent to: " + mHost);
						}

						// After a successful upload no more periodic uploads run until
						// startUploadTimer is called again.
						if (uploadTimer != null) {
							uploadTimer.cancel();
							uploadTimer.purge();
							uploadTimer = null;
						}

						uploadFile.delete();
					} else {
						LogMgr.error(CLASS_TAG, "ERROR: URL: http://" + mHost
								+ " - Response Status line code: "
								+ response.getStatusLine());
					}
				} catch (IOException e) {
					LogMgr.warn(CLASS_TAG, "Tracking Log Failed: " + e.getMessage());
				} finally {
					isUploading = false;
				}
			}
		}
	}

	private void openLogFile() {
		File logFile = new File(logPath);
		boolean logRolledOver = false;

		// An oversized log is deleted before reopening. An _overflow_ event is written afterwards,
		// following the new header, so the new log records the loss.
		if (logFile.exists() && logFile.length() > MAX_LOG_FILE_SIZE) {
			logFile.delete();
			logRolledOver = true;
		}

		try {
			boolean logFileExists = logFile.exists();

			if (!logFileExists) {
				logFile = new File(logPath);
				logFile.createNewFile();
			}

			// The writer is only created when none is open on the file. Append mode keeps entries
			// already in the file.
			if (fileHandle == null || !logFileExists) {
				fileHandle = new BufferedWriter(new FileWriter(logPath, true));
			}

			// A newly created file always starts with the header line and then the timestamp line.
			if (!logFileExists) {
				writeLogFileHeader();
				logTimeStamp();
			}
		} catch (IOException e) {
			LogMgr.error(CLASS_TAG, e);
		}

		if (logRolledOver) {
			logEvent("_overflow_", null, null);
		}
	}

	private void writeLogFileHeader() {
		// format the app name & version
		App app = AppResource.getInstance().getApp();
		String header = String.format("app %s %s %s%s",
				app.getAppID(),
				app.getVersion(),
				app.getBuild(),
				LINE_FEED);

		// write the app name & version line to log file
		writeToLog(header);
	}

	private boolean prepareUploadFile() {
		boolean hadError = false;
		// If an upload file already exists it is returned unchanged. New entries stay in the log
		// until that file has been sent.
		File uploadFile = new File(uploadPath);

		// anything in upload file?
		if (uploadFile.exists()) {
			// previous upload failed, continue with that file and bail
			return true;
		}

		// currently using log file (tracking.txt)
		try {
			// The writer is closed and cleared before the move, so buffered text is written out
			// and the next write opens a new log. It is already null after a failed move.
			synchronized (sLogLock) {
				if (fileHandle != null) {
					fileHandle.close();
				}
				fileHandle = null;
				Process process = Runtime.getRuntime().exec("mv " + logPath + " " + uploadPath);
				// Any byte on the error stream counts as a failed move. In that case the log is
				// not reopened here.
				if (process.getErrorStream().read() != -1) {
					hadError = true;
					LogMgr.error(CLASS_TAG, "Couldn't move log to upload path!!");
				}
				process.destroy();
			}
		} catch (IOException e) {
			LogMgr.error(CLASS_TAG, e);
		}

		if ( ! hadError) {
			synchronized (sLogLock) {
				openLogFile(); // open a new empty log file
			}
		}

		// The result depends only on whether the upload file exists, not on the error flag.
		return uploadFile.exists();
	}

	public void startUploadTimer() {
		TimerTask uploadTimerTask = new TimerTask() {
			@Override
			public void run() {
				uploadTimerFired();
			}
		};

		if (uploadTimer == null) {
			uploadTimer = new Timer();
		}
		// Each call adds another repeating task to the same timer. A timer is nulled after it is
		// cancelled, so the next call creates a new one.
		uploadTimer.scheduleAtFixedRate(uploadTimerTask, 0, UPLOAD_TIMER_INTERVAL);
	}

	private void logTimeStamp() {
		// The base time is set once per instance. Later logs reuse the original start time, so
		// offsets stay relative to it.
		if (timeInMillis == 0) {
			timeInMillis = System.currentTimeMillis();
			timeStamp = Calendar.getInstance().getTime();
		}
		
		String outputTimeStamp = DateUtils.formatDate(timeStamp, Constants.METADATA_DATE_FORMATS[0]) + TIME_STAMP_OUTPUT;
		writeToLog(outputTimeStamp);
	}

	private void uploadTimerFired() {
		if (!isUploading) {
			startUpload();
		}
	}

	private String sanitizedLogItem(String itemToSanitize) {
		// strip control characters so they can't break the tab separated log format
		String sanitizedItem = itemToSanitize.replaceAll("[\\x00-\\x1f]", "");
		// Items are capped at 20 characters, so a 25-character id keeps only its first 20.
		if (sanitizedItem.length() > MAX_LOG_ITEM_LENGTH)
		{
			sanitizedItem = sanitizedItem.substring(0, MAX_LOG_ITEM_LENGTH);
		}
		return sanitizedItem;
	}
	
	private void writeToLog(String stringToLog) {
		try {
			synchronized (sLogLock) {
				if (fileHandle == null) {
					openLogFile();
				}
				fileHandle.write(stringToLog);
				// Each entry is flushed at once, so it is on disk before the file is moved.
				fileHandle.flush();
			}
		} catch (IOException e) {
			LogMgr.error(CLASS_TAG, stringToLog, e);
		}
	}
}
