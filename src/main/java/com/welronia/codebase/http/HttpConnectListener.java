/*
 * Callbacks for one request's outcome; onRequestIntercept runs first and, by returning true,
 * suppresses the success or failure callback.
 */
package com.welronia.codebase.http;

public abstract class HttpConnectListener<T> {

	/** 返回true则拦截结果，不再调用 onRequestSucceed / onRequestFailure */
	public boolean onRequestIntercept(HttpResponse<T> result) {return false;}	

	/** 任务执行失败*/
	public void onRequestFailure(HttpResponse<T> resultModel) {}

	/** 任务执行成功 */
	public void onRequestSucceed(HttpResponse<T> result) {}
}
