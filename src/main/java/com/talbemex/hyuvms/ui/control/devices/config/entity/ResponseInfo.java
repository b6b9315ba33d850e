/*
 * Holds one reply: its data body, the id of the request it answers, and a numeric and a text
 * status. Each is stored and returned as given, with the code at 0 and the strings null until set.
 */
package com.talbemex.hyuvms.ui.control.devices.config.entity;

public class ResponseInfo {
	private String mData;
	private String mRequestId;
	private String mStatusString;
	private int mStatusCode;
	
	public ResponseInfo() {
		
	}
	
	public String getData() {
		return mData;
	}
	
	public String getRequestId() {
		return mRequestId;
	}
	
	public int getStatusCode() {
		return mStatusCode;
	}
	
	public String getStatusString() {
		return mStatusString;
	}
	
	public void setData(String Data) {
		mData = Data;
	}
	
	public void setRequestId(String RequestId) {
		mRequestId = RequestId;
	}
	
	public void setStatusCode(int StatusCode) {
		mStatusCode = StatusCode;
	}
	
	public void setStatusString(String StatusString) {
		mStatusString = StatusString;
	}
}
