/*
 * Adapts HttpRequest to this server. setHeaderData stamps each request with the platform, app
 * version, current city key and session id, then logs every header. interceptRequestResults maps a
 * response to success or failure using the code in its body and sends the user to login when that
 * code is -1.
 */
package com.welronia.hkf.api;

import com.welronia.codebase.http.HttpConnectListener;
import com.welronia.codebase.http.HttpRequest;
import com.welronia.codebase.http.HttpResponse;
import com.welronia.codebase.utils.DeviceInfoUtil;
import com.welronia.codebase.utils.OutLoggerUtil;
import com.welronia.hkf.app.KFTApp;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

public class HttpApiRequest<T> extends HttpRequest {

	public HttpApiRequest(String url, List<BasicNameValuePair> paramList) {
		super(url, paramList);
	}

	public HttpApiRequest(String url, String jsonData) {
		super(url, jsonData);
	}
	
	public HttpApiRequest(String url, Map<String, String> paramMap,
			List<File> fileList) {
		super(url,paramMap, fileList);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void setHeaderData() {
		addHeader("osType", "ANDROID");
		addHeader("version", DeviceInfoUtil.getVersionCode(KFTApp.instance()) + "");
		addHeader("city", KFTApp.current_city.getKey());
		addHeader("sessionId", KFTApp.getSessionId());
		for (Header h : getAllHeaders()) {
			OutLoggerUtil.d("Header:", h.getName() + ":" + h.getValue());
		}
	}

	@Override
	protected void interceptRequestResults(HttpResponse response,
			HttpConnectListener connectListener) {
		// 无监听或监听已拦截时不再分发结果
		if(connectListener == null || connectListener.onRequestIntercept(response)){
			return;
		}
		// Only HTTP 200 is examined further; the body code then replaces the request code, so code
		// 0 reaches onRequestFailure with requestCode 0.
		if (response.getRequestCode() == HttpURLConnection.HTTP_OK) {
			response.setRequestCode(response.getCode());
			response.setRequestMsg(response.getInfo());
			if (response.getCode() == 1) {
				// 接口访问成功
				connectListener.onRequestSucceed(response);
			} else if(response.getCode() == -1){
				 // The login prompt overwrites the server's info, and the listener hears of the
				 // failure before KFTApp.toLogin() runs.
				 response.setRequestMsg("请先登录");
				 connectListener.onRequestFailure(response);
				 KFTApp.toLogin();
			}else{
				// 接口访问失败
				connectListener.onRequestFailure(response);
			}
		} else {
			connectListener.onRequestFailure(response);
		}
	}
}
