/*
 * Process-wide holder of two playback slots, first and second, each keeping a DeviceInfo, a
 * ChannelGroup and an int index that callers set and later read back. The single instance is
 * created lazily by getInstance. The plain getters and setters do no locking, so callers on
 * different threads get no ordering between them.
 */
package com.talbemex.hyuvms.ui.control.play;

import com.talbemex.hyuvms.ui.control.play.model.bean.ChannelGroup;
import com.talbemex.hyuvms.ui.control.play.model.bean.DeviceInfo;

public class PlayStateManager {

	private DeviceInfo firstListener = null;
	private ChannelGroup firstCallback = null;
	private int firstIndex = 0;
	private DeviceInfo secondListener = null;
	private ChannelGroup secondCallback = null;
	private int secondIndex = 0;

	/**
	 * volatile lets the double-checked creation in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile PlayStateManager instance = null;

	private PlayStateManager() {

	}

	/**
	 * The unlocked first check skips the lock once the instance exists. The second check, inside
	 * the lock, stops two threads that both saw null from each creating an instance.
	 */
	public static PlayStateManager getInstance() {
		if (instance == null)
			synchronized (PlayStateManager.class) {
				if (instance == null) {
					instance = new PlayStateManager();
				}
			}

		return instance;
	}

	public void setFirstIndex(int index) {
		firstIndex = index;
	}

	public void setFirstListener(DeviceInfo listener) {
		firstListener = listener;
	}

	public void setFirstCallback(ChannelGroup callback) {
		firstCallback = callback;
	}

	public DeviceInfo getFirstListener() {
		return firstListener;
	}

	public void setSecondIndex(int index) {
		secondIndex = index;
	}

	public void setSecondListener(DeviceInfo listener) {
		secondListener = listener;
	}

	public void setSecondCallback(ChannelGroup callback) {
		secondCallback = callback;
	}

	public ChannelGroup getFirstCallback() {
		return firstCallback;
	}

	public int getFirstIndex() {
		return firstIndex;
	}

	public DeviceInfo getSecondListener() {
		return secondListener;
	}

	public ChannelGroup getSecondCallback() {
		return secondCallback;
	}

	public int getSecondIndex() {
		return secondIndex;
	}

}
