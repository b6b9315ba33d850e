/*
 * Singleton that registers one exception callback with HCNetSDK when first created. It fans each
 * reported exception out to the listeners registered through addListener.
 */
package com.talbemex.hyuvms.util;

import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;

import java.util.concurrent.CopyOnWriteArrayList;

public class ExceptionCallbackManager {

	public interface ExceptionListener {
		void onException(int execeptionType, int userID, int handle);
	}

	/**
	 * CopyOnWriteArrayList lets the SDK callback iterate while listeners are added or removed,
	 * with no ConcurrentModificationException. Each loop walks a snapshot.
	 */
	private volatile CopyOnWriteArrayList<ExceptionListener> listeners;
	private static ExceptionCallbackManager instance;

	private ExceptionCallbackManager() {
		listeners = new CopyOnWriteArrayList<ExceptionListener>();
		listeners.clear();
		HCNetSDK.getInstance().NET_DVR_SetExceptionCallBack(
				new ExceptionCallBack() {
					@Override
					public void fExceptionCallBack(int execeptionType, int userID, int handle) {
						// The try wraps the whole loop, so a listener that throws ends delivery of
						// that event to the listeners after it. The event is then written to the
						// file log.
						try {
							for (ExceptionListener listener : listeners) {
								listener.onException(execeptionType, userID, handle);
							}
						} catch (Exception e) {
							e.printStackTrace();
							FileLogger.getInstance().write("APP上层异常捕获： execeptionType: " + execeptionType
									+ "     userID: " + userID + "     handle: " + handle);
							Logger.debug("zzzzzzzzzzzzz", "execeptionType: " + execeptionType);
						}
					}
				});
	}

	/**
	 * Synchronized lazy creation means the SDK callback is registered only once per process.
	 */
	public synchronized static ExceptionCallbackManager getInstance() {
		if (instance == null) {
			instance = new ExceptionCallbackManager();
		}
		return instance;
	}

	public synchronized void addListener(ExceptionListener listener) {
		// Null is ignored but duplicates are not. A listener added twice is called twice per
		// event, and remove() drops one occurrence.
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(ExceptionListener listener) {
		listeners.remove(listener);
	}
}
