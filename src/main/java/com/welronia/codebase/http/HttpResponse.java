/*
 * Holds a server reply parsed by Gson into code, info and data, plus the outcome fields that
 * HttpRequest fills in: requestCode, requestMsg, requestMark and the URL in requestType.
 */
package com.welronia.codebase.http;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class HttpResponse<T> implements HttpBaseConfig{
	protected int code;
	protected String info;
	protected T data;
	protected int requestCode;
	protected String requestMsg;
	protected int requestMark;
	protected String requestType;
	
	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public String getRequestMsg() {
		return requestMsg;
	}

	public void setRequestMsg(String requestMsg) {
		this.requestMsg = requestMsg;
	}

	public int getRequestMark() {
		return requestMark;
	}

	public void setRequestMark(int requestMark) {
		this.requestMark = requestMark;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public int getCode() {
		return code;
	}

	public String getInfo() {
		return info;
	}
	
	/**
	 * Round-trips data through JSON to turn the generic maps Gson produced into type t; null data
	 * stays null. A mismatch throws, which HttpRequest reports as a parse error.
	 */
	public void parsingData(Type t){
		if(data!=null)
		data=new Gson().fromJson(new Gson().toJson(data),t);
	}

	public T getData() {
		return data;
	}


}
