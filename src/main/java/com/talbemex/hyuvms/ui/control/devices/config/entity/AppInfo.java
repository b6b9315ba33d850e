/*
 * Holds one device's connection settings, its analog channel and alarm input counts, skin and
 * language choices, a channel list and named capability flags, all through plain getters and
 * setters with no checks. Host, user name and password start as empty strings and the port as
 * 8000. The two counts start at 0, and skin and language stay null until set.
 */
package com.talbemex.hyuvms.ui.control.devices.config.entity;

import java.util.ArrayList;
import java.util.HashMap;

public class AppInfo {

	private String mHostName = "";
	private int mDevicePort = 8000;
	private String mUserName = "";
	private String mPassword = "";
	
	private int mAnalogAlarmInputNum;
	private int mAnalogChannelNum;
	
	private String mSkin;
	private String mLanguage;
	
	/**
	 * getChannelList returns this same list object, so adding to it changes this instance;
	 * setChannelList swaps in the caller's list outright, null included.
	 */
	private ArrayList<WebAppChannel> mChannelList = new ArrayList<WebAppChannel>();
	
	/**
	 * Maps a capability name to a boolean. As with the channel list, the getter hands out the live
	 * map and the setter replaces it.
	 */
	private HashMap<String, Boolean> mCapabilities = new HashMap<String, Boolean>();
	
	public AppInfo() {
		
	}
	
	public int getAnalogAlarmInputNum() {
		return mAnalogAlarmInputNum;
	}
	
	public int getAnalogChannelNum() {
		return mAnalogChannelNum;
	}
	
	public HashMap<String, Boolean> getCapabilities() {
		return mCapabilities;
	}
	
	public ArrayList<WebAppChannel> getChannelList() {
		return mChannelList;
	}
	
	public int getDevicePort() {
		return mDevicePort;
	}
	
	public String getHostName() {
		return mHostName;
	}
	
	public String getLanguage() {
		return mLanguage;
	}
	
	public String getPassword() {
		return mPassword;
	}
	
	public String getSkin() {
		return mSkin;
	}
	
	public String getUserName() {
		return mUserName;
	}
	
	public void setAnalogAlarmInputNum(int analogAlarmInputNum) {
		mAnalogAlarmInputNum = analogAlarmInputNum;
	}
	
	public void setAnalogChannelNum(int analogChannelNum) {
		mAnalogChannelNum = analogChannelNum;
	}
	
	public void setCapabilities(HashMap<String, Boolean> capabilities) {
		mCapabilities = capabilities;
	}
	
	public void setChannelList(ArrayList<WebAppChannel> channelList) {
		mChannelList = channelList;
	}
	
	public void setDevicePort(int devicePort) {
		mDevicePort = devicePort;
	}
	
	public void setHostName(String hostName) {
		mHostName = hostName;
	}
	
	public void setLanguage(String language) {
		mLanguage = language;
	}
	
	public void setPassword(String password) {
		mPassword = password;
	}
	
	public void setSkin(String skin) {
		mSkin = skin;
	}
	
	public void setUserName(String userName) {
		mUserName = userName;
	}
}
