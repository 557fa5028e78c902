/*
 * Brings data sources' open databases up to date by running SQL fetched from each one's updateUrl.
 * It works through the inherited DataSourceUpdateQueue: queueUpdates rebuilds the inherited
 * mQueue, and process handles a single queued data source. Every outcome is recorded on the data
 * source as SUCEEDED, OUTOFSPACE or FAILED. An out-of-space failure also sets the app-wide
 * out-of-space flag.
 */
package com.veltavo.health.managers;

import com.veltavo.health.AppResource;
import com.veltavo.health.datasource.local.LocalDataSource;
import com.veltavo.health.datasource.local.LocalDataSource.DataSourceUpdateStatus;
import com.veltavo.health.util.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

/**
 * Singleton that brings open local databases up to date with SQL: once a database is past its
 * updateAfter date (counted from updatedAt), the statements served at its updateUrl, one a line,
 * run against it and updatedAt becomes now. The outcome is the data source's SQL update status.
 */
public class SqlUpdateMgr extends DataSourceUpdateQueue
{
	private static final String CLASS_TAG = SqlUpdateMgr.class.getSimpleName();

	private static SqlUpdateMgr sharedMgr;

	private SqlUpdateMgr()
	{
	}

	public static synchronized SqlUpdateMgr getInstance()
	{
		if (sharedMgr == null)
			sharedMgr = new SqlUpdateMgr();
		return sharedMgr;
	}

	/**
	 * @return true if an open database is past its updateAfter date and has an updateUrl
	 */
	public synchronized boolean queueUpdates()
	{
		// Each call starts from an empty queue, so a data source that is no longer due drops out
		// instead of lingering from an earlier call.
		mQueue.clear();
		Date now = new Date();
		for (LocalDataSource ds : AppResource.getLocalDataSources())
		{
			// process runs its statements through getDatabase(), so a data source without an open
			// database is never queued.
			if (ds.getDatabase() == null)
				continue;
			Date updateAfter = ds.getUpdateAfterDate();
			// A null updateAfter or an empty updateUrl keeps the data source out. Example:
			// updateAfter yesterday with a non-empty url is queued; updateAfter tomorrow is not.
			if (updateAfter != null && updateAfter.before(now) && ds.getUpdateUrl().length() > 0)
				mQueue.add(ds);
		}
		return !mQueue.isEmpty();
	}

	@Override
	protected void process(LocalDataSource ds)
	{
		ArrayList<String> statements = new ArrayList<String>();
		try
		{
			// Every line is read and the connection closed before any statement runs, so a network
			// failure partway through never touches the database.
			BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(ds.getUpdateUrl()).openStream(), "UTF-8"));
			try
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					// Blank and whitespace-only lines are dropped. Every other line is kept
					// untrimmed and executed as one whole statement.
					if (line.trim().length() > 0)
						statements.add(line);
				}
			}
			finally
			{
				reader.close();
			}
			// If a statement throws a RuntimeException, the rest are skipped and updatedAt is not
			// moved. The data source then keeps its earlier updatedAt and gets FAILED or
			// OUTOFSPACE from fail.
			for (String sql : statements)
				ds.getDatabase().executeSQL(sql);
			// updatedAt moves only after every statement has run, so the next updateAfter date
			// counts from this successful run.
			ds.updateUpdatedAtDate();
			ds.setSqlUpdateStatus(DataSourceUpdateStatus.SUCEEDED);
		}
		catch (IOException e)
		{
			fail(ds, e);
		}
		catch (RuntimeException e)
		{
			// Failures from the download and from the statements end the same way, recorded on the
			// data source instead of leaving process.
			fail(ds, e);
		}
	}

	private void fail(LocalDataSource ds, Exception e)
	{
		LogMgr.warn(CLASS_TAG, "SQL update failed: " + ds.getUpdateUrl() + " " + e);
		// Out-of-space is recognised only by the exception message containing
		// Constants.OUT_OF_SPACE_EXCEPTION. A null message counts as an ordinary failure.
		if (e.getMessage() != null && e.getMessage().contains(Constants.OUT_OF_SPACE_EXCEPTION))
		{
			AppResource.getInstance().setIsOutOfSpace(true);
			ds.setSqlUpdateStatus(DataSourceUpdateStatus.OUTOFSPACE);
		}
		else
		{
			ds.setSqlUpdateStatus(DataSourceUpdateStatus.FAILED);
		}
	}
}
