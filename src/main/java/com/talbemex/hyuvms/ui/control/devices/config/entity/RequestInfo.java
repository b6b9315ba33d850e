/*
 * Carries the parts of one request as strings: URL, method, request id, user name, password and a
 * data body. All start null and are stored and read back unchanged; nothing here checks or
 * combines them.
 */
package com.talbemex.hyuvms.ui.control.devices.config.entity;

public class RequestInfo {
	private String mUrl;
	private String mMethod;
	private String mRequestId;
	private String mUsername;
	private String mPassword;
	private String mData;
	
	public RequestInfo() {
		
	}
	
	public String getData() {
		return mData;
	}
	
	public String getMethod() {
		return mMethod;
	}
	
	public String getPassword() {
		return mPassword;
	}
	
	/**
	 * Reads the field that setRequestId writes; only the getter spells it with a capital ID.
	 */
	public String getRequestID() {
		return mRequestId;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public String getUsername() {
		return mUsername;
	}
	
	public void setData(String Data) {
		mData = Data;
	}
	
	public void setMethod(String Method) {
		mMethod = Method;
	}
	
	public void setPassword(String Password) {
		mPassword = Password;
	}
	
	public void setRequestId(String RequestId) {
		mRequestId = RequestId;
	}
	
	public void setUrl(String Url) {
		mUrl = Url;
	}
	
	public void setUsername(String Username) {
		mUsername = Username;
	}
}
