/*
 * Runs the queued data sources through process on one worker thread at a time. startNextUpdate
 * copies the queue and starts the thread unless a run is still active, and the worker clears the
 * flag when done.
 */
package com.veltavo.health.managers;

import com.veltavo.health.datasource.local.LocalDataSource;

import java.util.ArrayList;

/**
 * The local data sources an update manager has queued, worked through one after another on a
 * worker thread; isActive stays true until all are done.
 */
abstract class DataSourceUpdateQueue
{
	protected final ArrayList<LocalDataSource> mQueue = new ArrayList<LocalDataSource>();
	/**
	 * Volatile, so isActive on other threads sees the worker clear it.
	 */
	protected volatile boolean mActive;

	/** Brings one queued data source up to date; runs on the worker thread. */
	protected abstract void process(LocalDataSource ds);

	public synchronized void startNextUpdate()
	{
		// While a run is active the call does nothing.
		if (mActive)
			return;
		// The copy lets mQueue change during the run; sources added later are not part of this
		// run.
		final ArrayList<LocalDataSource> queue = new ArrayList<LocalDataSource>(mQueue);
		mActive = true;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					for (LocalDataSource ds : queue)
						process(ds);
				}
				finally
				{
					// The flag is cleared even if process throws, so a later startNextUpdate can
					// start again.
					mActive = false;
				}
			}
		}, getClass().getSimpleName()).start();
	}

	public boolean isActive()
	{
		return mActive;
	}
}
