/*
 * Keeps local database files current by three paths that share the inherited mQueue.
 * queueRequiredDownloads and queueRequiredUpdates fill it on demand, and the hourly timer fills it
 * with optional updates. process downloads each queued data source's metaUrl to a staged file
 * beside its database, so no live file is written during a download. installStagedFiles later
 * closes each database, renames the staged file over it, reopens it and records SUCEEDED or
 * FAILED. Queue-filling methods synchronize on this manager, and the timer leaves the queue alone
 * while the inherited mActive flag is set.
 */
package com.veltavo.health.managers;

import com.veltavo.health.AppResource;
import com.veltavo.health.R;
import com.veltavo.health.datasource.local.LocalDataSource;
import com.veltavo.health.datasource.local.LocalDataSource.DataSourceUpdateStatus;
import com.veltavo.health.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Singleton that installs and updates the database files of the local data sources.
 *
 * A new or updated install unpacks the databases shipped in the asset dbsCompressed.zip into
 * databases/app/. A data source's database is downloaded from its metaUrl when its file is
 * missing (required download), when its refuseAfter date has passed (required update) and, in
 * the background after launch, when its checkAfter date has passed (optional update). Downloads
 * are staged beside the database under the new_suffix name and swapped in by
 * installRequiredUpdates, or for optional ones by installOptionalUpdates at the next launch.
 */
public class UpdateMgr extends DataSourceUpdateQueue
{
	private static final String CLASS_TAG = UpdateMgr.class.getSimpleName();
	/**
	 * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000. The L suffix makes the product a long.
	 */
	private static final long OPTIONAL_UPDATE_INTERVAL = 60 * 60 * 1000L;

	private static UpdateMgr sharedMgr;

	/**
	 * Once set it is never cleared, so the timer is created at most once for the singleton.
	 */
	private Timer mOptionalUpdateTimer;

	private UpdateMgr()
	{
	}

	public static synchronized UpdateMgr getInstance()
	{
		if (sharedMgr == null)
			sharedMgr = new UpdateMgr();
		return sharedMgr;
	}

	/**
	 * Unpacks the shipped databases, if the app ships any, into databases/app/.
	 */
	public void updateVersion()
	{
		InputStream in;
		try
		{
			in = AppResource.getInstance().getAssets().open(Constants.DB_COMPRESSED_FILE_NAME);
		}
		catch (IOException e)
		{
			// When the asset cannot be opened the method returns quietly, leaving databases/app/
			// as it is.
			return;
		}
		File dir = new File(AppResource.getDocumentsAppDir());
		dir.mkdirs();
		ZipInputStream zip = new ZipInputStream(in);
		try
		{
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null)
			{
				// Only the entry's last path component is used, so every file lands directly in
				// databases/app/ whatever folders the zip holds. An existing file of that name is
				// overwritten, and a later entry with the same name replaces an earlier one.
				if (!entry.isDirectory())
					copy(zip, new File(dir, new File(entry.getName()).getName()));
			}
		}
		catch (IOException e)
		{
			LogMgr.error(CLASS_TAG, e);
			// The first error stops unpacking. Files already written stay, and the file being
			// written may be incomplete.
			if (isOutOfSpace(e))
				AppResource.getInstance().setIsOutOfSpace(true);
		}
		finally
		{
			close(zip);
		}
	}

	public void installOptionalUpdates()
	{
		installStagedFiles();
	}

	/**
	 * Runs the same swap as installOptionalUpdates: every staged file present is installed,
	 * whichever queue downloaded it.
	 */
	public void installRequiredUpdates()
	{
		installStagedFiles();
	}

	/**
	 * @return true if a data source's database file is missing and it has a metaUrl to get it from
	 */
	public synchronized boolean queueRequiredDownloads()
	{
		mQueue.clear();
		for (LocalDataSource ds : AppResource.getLocalDataSources())
		{
			// This test looks at the file on disk, not at getDatabase(), so it also catches data
			// sources that were never opened. An empty metaUrl keeps a data source out.
			if (!new File(ds.getDatabasePath()).exists() && ds.getMetaUrl().length() > 0)
				mQueue.add(ds);
		}
		return !mQueue.isEmpty();
	}

	/**
	 * @return true if an open database is past its refuseAfter date and has a metaUrl
	 */
	public synchronized boolean queueRequiredUpdates()
	{
		mQueue.clear();
		Date now = new Date();
		for (LocalDataSource ds : AppResource.getLocalDataSources())
		{
			// A data source with no open database yields null and is skipped, like one without a
			// refuseAfter date.
			Date refuseAfter = ds.getDatabase() == null ? null : ds.getRefuseAfterDate();
			if (refuseAfter != null && refuseAfter.before(now) && ds.getMetaUrl().length() > 0)
				mQueue.add(ds);
		}
		return !mQueue.isEmpty();
	}

	/**
	 * Checks hourly, from now on, for open databases past their checkAfter date and downloads them
	 * in the background.
	 */
	public synchronized void startOptionalUpdateTimer()
	{
		if (mOptionalUpdateTimer != null)
			return;
		// A daemon timer does not keep the process alive. A delay of 0 runs the first check at
		// once, and checks repeat every OPTIONAL_UPDATE_INTERVAL after that.
		mOptionalUpdateTimer = new Timer(CLASS_TAG, true);
		mOptionalUpdateTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// The task runs on the timer's own thread, so it takes the same lock as the
				// synchronized queue methods to avoid interleaving with them.
				synchronized (UpdateMgr.this)
				{
					if (mActive)
						return;
					mQueue.clear();
					Date now = new Date();
					for (LocalDataSource ds : AppResource.getLocalDataSources())
					{
						Date checkAfter = ds.getDatabase() == null ? null : ds.getCheckAfterDate();
						// A staged file already waiting for installation is not downloaded again
						// every hour.
						if (checkAfter != null && checkAfter.before(now) && ds.getMetaUrl().length() > 0
								&& !stagedFile(ds).exists())
							mQueue.add(ds);
					}
					if (!mQueue.isEmpty())
						startNextUpdate();
				}
			}
		}, 0, OPTIONAL_UPDATE_INTERVAL);
	}

	private static File stagedFile(LocalDataSource ds)
	{
		// The staged file is the database path plus the new_suffix string, in the same directory
		// as the database, which is where installStagedFiles renames it from.
		return new File(ds.getDatabasePath() + AppResource.getInstance().getString(R.string.new_suffix));
	}

	@Override
	protected void process(LocalDataSource ds)
	{
		File target = stagedFile(ds);
		// Creates the database directory, which does not exist yet when a required download
		// fetches a database that was never installed.
		target.getParentFile().mkdirs();
		InputStream in = null;
		try
		{
			in = new URL(ds.getMetaUrl()).openStream();
			// Success records no status here. SUCEEDED is set only when installStagedFiles swaps
			// the file in.
			copy(in, target);
		}
		catch (IOException e)
		{
			LogMgr.warn(CLASS_TAG, "Download failed: " + ds.getMetaUrl() + " " + e);
			// The partial or failed staged file is deleted, so installStagedFiles never swaps in a
			// truncated database and a later round can download it again.
			target.delete();
			if (isOutOfSpace(e))
			{
				AppResource.getInstance().setIsOutOfSpace(true);
				ds.setUpdateStatus(DataSourceUpdateStatus.OUTOFSPACE);
			}
			else
			{
				ds.setUpdateStatus(DataSourceUpdateStatus.FAILED);
			}
		}
		finally
		{
			close(in);
		}
	}

	/**
	 * Swaps each staged download in for its database and (re)opens it.
	 */
	private void installStagedFiles()
	{
		for (LocalDataSource ds : AppResource.getLocalDataSources())
		{
			File staged = stagedFile(ds);
			if (!staged.exists())
				continue;
			boolean wasOpen = ds.getDatabase() != null;
			// The database is closed before the rename so the file is not held open while it is
			// being replaced.
			ds.closeDatabase();
			boolean installed = staged.renameTo(new File(ds.getDatabasePath()));
			ds.setUpdateStatus(installed ? DataSourceUpdateStatus.SUCEEDED : DataSourceUpdateStatus.FAILED);
			// The database is reopened after a successful install. After a failed rename it is
			// reopened only if it was open before, so it stays on its old file. Example: a
			// database that was not open and whose rename fails stays closed.
			if (installed || wasOpen)
				ds.openDatabase();
		}
	}

	private static boolean isOutOfSpace(IOException e)
	{
		return e.getMessage() != null && e.getMessage().contains(Constants.OUT_OF_SPACE_EXCEPTION);
	}

	private static void copy(InputStream in, File target) throws IOException
	{
		OutputStream out = new FileOutputStream(target);
		try
		{
			// Reads until read returns -1. out is closed even on failure, but in is not closed
			// here, because updateVersion goes on reading later zip entries from the same stream.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
		}
		finally
		{
			out.close();
		}
	}

	private static void close(InputStream in)
	{
		// A null stream is skipped; process passes null when opening the URL threw.
		if (in == null)
			return;
		try
		{
			in.close();
		}
		catch (IOException e)
		{
			// nothing to do
		}
	}
}
