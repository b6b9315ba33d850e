/*
 * Describes one channel by number, name and enabled flag. A new instance starts with number -1, an
 * empty name and enabled set to true, and the setters overwrite each value without checks.
 */
package com.talbemex.hyuvms.ui.control.devices.config.entity;

public class WebAppChannel {

	  private int mChannelNo;
	  private String mName;
	  private boolean mEnable;

	  public WebAppChannel() {
		  mName = "";
		  mChannelNo = -1;
		  mEnable = true;
	  }
	  
	  public int getChannelNo() {
		  return mChannelNo;
	  }

	  public String getName() {
	    return mName;
	  }

	  public boolean isEnable() {
	    return mEnable;
	  }
	  
	  public void setChannelNo(int channelNo) {
		  mChannelNo = channelNo;
	  }

	  public void setEnable(boolean enable) {
		  mEnable = enable;
	  }

	  public void setName(String name) {
		  mName = name;
	  }
}
