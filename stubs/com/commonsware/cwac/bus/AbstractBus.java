// Replacement for CommonsWare's cwac-bus: receivers register under a key and get each message sent for that key.
package com.commonsware.cwac.bus;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractBus<M> {
	public interface Receiver<M> {
		void onReceive(M message);
	}

	private final Map<Receiver<M>, String> mReceivers = new LinkedHashMap<Receiver<M>, String>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** The key a message is addressed to. */
	protected abstract String getKey(M message);

	public synchronized void register(String key, Receiver<M> receiver) {
		mReceivers.put(receiver, key);
	}

	public synchronized void unregister(Receiver<M> receiver) {
		mReceivers.remove(receiver);
	}

	/** Delivers the message on the main thread to every receiver registered under its key. */
	public void send(final M message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String key = getKey(message);
				List<Receiver<M>> targets = new ArrayList<Receiver<M>>();
				synchronized (AbstractBus.this) {
					for (Map.Entry<Receiver<M>, String> entry : mReceivers.entrySet()) {
						if (entry.getValue().equals(key)) {
							targets.add(entry.getKey());
						}
					}
				}
				for (Receiver<M> receiver : targets) {
					receiver.onReceive(message);
				}
			}
		});
	}
}
