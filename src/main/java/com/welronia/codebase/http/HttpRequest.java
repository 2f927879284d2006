/*
 * Builds a POST for one URL with a form, JSON or multipart body, runs it through ThreadPoolUtil
 * and delivers an HttpResponse to an HttpConnectListener. Each constructor validates its input,
 * fixes requestType, sets the URI and adds the device-type header. executeHttpRequest reads the
 * listener's type argument and hands it, with the name of executeHttpRequestAsynchronous, to
 * ThreadPoolUtil. That method builds the entity, sends it, maps the status or any exception to a
 * code and message, and parses the body. The callback then stamps the mark and URL on the result
 * and routes it to the listener.
 */
package com.welronia.codebase.http;

import com.google.gson.Gson;
import com.welronia.codebase.utils.OutLoggerUtil;
import com.welronia.codebase.utils.ThreadPoolUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequest extends HttpPost implements HttpBaseConfig{
	private String url;//url地址
	private static final int REQUEST_TYPE_PARAMETER = 0;//表示使用参数方式提交
	private static final int REQUEST_TYPE_JSON = 1;//表示使用json方式提交
	private static final int REQUEST_TYPE_FILE = 2;//表示使用文件+参数方式提交
	private int requestType = REQUEST_TYPE_PARAMETER;//请求类型

	/**
	 * These replace the client's defaults in executeHttpRequestAsynchronous, so each request gets
	 * 5 s to connect and 5 s between reads.
	 */
	private static final int SO_TIMEOUT =  5000;// 请求超时的设置
	private static final int CONNECTION_TIMEOUT = 5 * 1000;// 连接超时的设置
	private String requestJson;// 请求的json
	protected String responseJson;// 请求返回的json
	private int requestCode;// 请求返回的标示
	private String requestMsg;// 请求返回的信息
	private List<BasicNameValuePair> parameters;// 请求的参数
	private Map<String, String> parametersMap;//普通类型参数(建议尽量使用参数提交方式,在需要文件上传时使用该参数)
	private List<File> files;// 文件


	public HttpRequest(String url,String json) {
		if (url == null || url.trim().length() == 0) {
			throw new RuntimeException("url can not null !");
		}
		if(json == null || json.trim().length()==0){
			throw new RuntimeException("json can not null !");
		}
		requestType=REQUEST_TYPE_JSON;
		requestJson = json;
		setUrl(url);
		setHeaderData();
	}
	public HttpRequest(String url,List<BasicNameValuePair> parameters) {
		if (url == null || url.trim().length() == 0) {
			throw new RuntimeException("url can not null !");
		}
		if(parameters==null){
			throw new RuntimeException("parameters object can not null !");
		}
		requestType=REQUEST_TYPE_PARAMETER;
		this.parameters = parameters;
		setUrl(url);
		setHeaderData();
	}
	
	/**
	 * At least one of the map and the file list must be non-null; either one may be null alone.
	 */
	public HttpRequest(String url,Map<String, String> strParameters,List<File> files) {
		if (url == null || url.trim().length() == 0) {
			throw new RuntimeException("url can not null !");
		}
		if(strParameters==null&&files==null){
			throw new RuntimeException("parameters and files can not all be null !");
		}
		requestType=REQUEST_TYPE_FILE;
		this.parametersMap = strParameters;
		this.files = files;
		setUrl(url);
		setHeaderData();
	}

	private void setUrl(String url) {
		this.url = url;
		// URI.create throws IllegalArgumentException for a malformed URL, so a bad address fails
		// here, inside the constructor.
		setURI(URI.create(url));
	}

	/**
	 * 设置提交的头数据
	 */
	protected void setHeaderData() {
		addHeader("device-type", "Android");
	}

	/**
	 * Returns this so headers can be chained before sending, e.g. new HttpRequest(url,
	 * json).addHeaderThis(name, value).executeHttpRequest(listener).
	 */
	public HttpRequest addHeaderThis(String name, String value){
		super.addHeader(name, value);
		return this;
	}

	/**
	 * 不区分请求标记的请求
	 * @param listener
	 */
	public <T>void executeHttpRequest(HttpConnectListener<T> listener) {
		// Mark 0 is what ends up in the response's requestMark.
		executeHttpRequest(0, listener);
	}
	public <T>void executeHttpRequest(final int requestMark,final HttpConnectListener<T> listener){
		Type t;
		if(listener!=null){
			// The cast to ParameterizedType expects the listener's class to extend
			// HttpConnectListener directly with a concrete argument, as in new
			// HttpConnectListener<User>(){}; t then becomes User and is later used to convert the
			// data field.
			Type genType = listener.getClass().getGenericSuperclass();
			Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
			if(params!=null&&params.length>0)	{
				t=params[0];
			} else t=null;
		}else	t=null;
		ThreadPoolUtil.ThreadPoolMethodCallBack call = new ThreadPoolUtil.ThreadPoolMethodCallBack() {
			@Override
			@SuppressWarnings("unchecked")
			public void callBack(String methodName, Object object) {
				// Anything other than an HttpResponse, including null, is dropped and the listener
				// is not called.
				if(object!=null&&object instanceof HttpResponse<?>){
					final HttpResponse<T> res = (HttpResponse<T>) object;
					res.requestMark=requestMark;
					// requestType on the response carries the URL, not the body kind, so a
					// listener can tell which endpoint answered.
					res.requestType=url;
					interceptRequestResults(res, listener);
				}
			}
		};
		ThreadPoolUtil.executorMethod(call, this, "executeHttpRequestAsynchronous", t);
	}

	/**
	 * 设置http request入参
	 * 
	 * @throws UnsupportedEncodingException
	 */
	private void setEntityData() throws UnsupportedEncodingException {
		HttpEntity entity = null;
		log(url);
		// At most one branch matches, chosen by the requestType fixed in the constructor.
		if (requestType == REQUEST_TYPE_PARAMETER && parameters != null) {
			entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
			for (BasicNameValuePair param : parameters) {
				log(param.getName() + ":" + param.getValue());
			}
		}
		if (requestType == REQUEST_TYPE_JSON && requestJson != null) {
			StringEntity entityS = new StringEntity(requestJson, HTTP.UTF_8);
			entityS.setContentType("application/json");
			entity = entityS;
			log("json:" + requestJson);
		}
		if (requestType == REQUEST_TYPE_FILE && (parametersMap != null ||files != null)) {
			MultipartEntity entityM = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			if(parametersMap != null){
				for(String name : parametersMap.keySet()){
					// Entries with null values are left out of the body.
					if(parametersMap.get(name) == null){
						continue;
					}
					entityM.addPart(name,new StringBody(parametersMap.get(name),Charset.forName(HTTP.UTF_8)));
					log(name + ":" + parametersMap.get(name));
				}
			}
			if(files != null){
				// A single file goes under the part name myfile with extra name and filename text
				// parts; two or more each go under files. An empty list takes the loop branch,
				// adds no file parts, and the multipart body is still sent.
				if(files.size()==1){
					entityM.addPart("myfile", new FileBody(files.get(0)));
					entityM.addPart("name", new StringBody("myfile"));
					entityM.addPart("filename", new StringBody(files.get(0).getName(),Charset.forName(HTTP.UTF_8)));
					log("file:" + files.get(0).getAbsolutePath()+"  "+ files.get(0).getName());
				}else {
					for(File file : files){
						FileBody filebody = new FileBody(file);
						entityM.addPart("files", filebody);
						log("files:" + file.getAbsolutePath());
					}
				}
			}
			entity = entityM;
		}
		// Throwing UnsupportedEncodingException here sends a missing body down the parameter-error
		// path, code 10001.
		if(entity == null){
			throw new UnsupportedEncodingException("entity is null");
		}
		setEntity(entity);
	}

	/** 
	 * 异步线程中，执行请求
	 */
	protected HttpResponse<?> executeHttpRequestAsynchronous(Type t) {
		// A fresh pooled client is built on every call, so settings changed here do not touch
		// HttpClient.instance().
		DefaultHttpClient httpClient = HttpClient.newHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,CONNECTION_TIMEOUT);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,SO_TIMEOUT);
		// 请求结果
		HttpResponse<?> result=null;
		// 发送请求并等待响应
		org.apache.http.HttpResponse httpResponse = null;
		// 读取服务器响应
		HttpEntity entity = null;
		try {
			setEntityData();
			httpResponse = httpClient.execute(this);
			requestCode = httpResponse.getStatusLine().getStatusCode();
			entity = httpResponse.getEntity();
			// Any status other than 200 is a service error: the body is still read and logged, but
			// result stays null, so the fallback below returns the status itself, e.g. requestCode
			// 404 with the service message plus 404.
			if (isServiceError()) {
				// 服务请求错误
				requestMsg = ERROR_MES_SERVICE + requestCode;
				responseJson = EntityUtils.toString(entity,HTTP.UTF_8);
				log(url);
				log("StatusCode:"+requestCode + "; ResponseResult:"+ responseJson);
			} else {
				// 服务请求正常
				responseJson = EntityUtils.toString(entity,HTTP.UTF_8);
				log(url);
				log(responseJson);
				result = getHttpBaseResponsefromJson(t);
				// A parsed object gets requestCode 200; a failed parse leaves result null and
				// records 10003 for the fallback.
				if(result!=null){//解析数据成功
					result.requestCode=requestCode;
					result.requestMsg=ERROR_MES_NONE;
				}else{//解析数据失败
					requestCode=ERROR_CODE_PARSE;
					requestMsg=ERROR_MES_PARSE;
				}
			}
		} catch (UnsupportedEncodingException e) {// 构建请求参数错误
			// UnsupportedEncodingException, from encoding or from the missing-entity check, is an
			// IOException subclass, so it must be caught before the generic branch; it yields
			// 10001.
			e.printStackTrace();
			requestCode = ERROR_CODE_PARAMETERS;
			requestMsg = ERROR_MES_PARAMETERS;
		} catch (ClientProtocolException e) {
			// ClientProtocolException also extends IOException; it and other I/O failures such as
			// timeouts both yield 10002.
			e.printStackTrace();
			requestCode = ERROR_CODE_REQUEST;
			requestMsg = ERROR_MES_REQUEST;
		} catch (IOException e) {// 请求服务器失败
			e.printStackTrace();
			requestCode = ERROR_CODE_REQUEST;
			requestMsg = ERROR_MES_REQUEST;
		} finally {
			if (entity != null) {
				try {
					// A failure while consuming overwrites the code with 10004, which reaches the
					// caller only when no parsed result exists.
					entity.consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
					requestCode = ERROR_CODE_CONSUME;
					requestMsg = ERROR_MES_CONSUME;
				}
			}
			// abort() runs whatever the outcome, ending this request object's use of its
			// connection.
			abort();
		}
		// Every path ends here with a non-null response, so its requestCode alone tells success
		// (200) from failure.
		if(result == null){
			result = new HttpResponse<Object>();
			result.requestCode=requestCode;
			result.requestMsg=requestMsg;
		}
		return result;
	}

	/**
	 * 判断是否是系统错误
	 */
	private boolean isServiceError() {
		return requestCode != ERROR_NONE;
	}

	/**
	 * json转对象
	 */
	protected HttpResponse<?> getHttpBaseResponsefromJson(Type t) {
		HttpResponse<?> result = null;
		if (responseJson == null) {
			return result;
		}
		try {
			// Parsing into the raw class leaves data as generic maps and lists; parsingData then
			// converts it to t. A malformed body, or data that does not fit t, throws and is
			// reported as null, i.e. a parse error.
			result = new Gson().fromJson(responseJson,HttpResponse.class);
			 if(result!=null&&t!=null)
					result.parsingData(t);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	protected <T>void interceptRequestResults(HttpResponse<T> result,  HttpConnectListener<T> listener) {
		if (listener != null) {
			if (!listener.onRequestIntercept(result)) {
				// Only requestCode 200 counts as success; the server's own code field inside the
				// body is not checked here.
				if (result.requestCode == ERROR_NONE) {
					listener.onRequestSucceed(result);
				} else {
					listener.onRequestFailure(result);
				}
			}
		}
	}

	private void log(String logMsg) {
			if (logMsg == null) {
				return;
			}
			int leng = logMsg.length();
			// Long messages go out in 3000-character pieces, e.g. 7000 characters log as 0 to
			// 3000, 3000 to 6000 and 6000 to 7000; exactly 3000 goes out in one call.
			if (leng > 3000) {
				int num = 0;
				while (num < leng) {
					if (num+3000 > leng) {
						OutLoggerUtil.i(this, logMsg.substring(num, leng));
						num = leng;
					} else {
						OutLoggerUtil.i(this, logMsg.substring(num, num+3000));
						num += 3000;
					}
				}
			} else {
				OutLoggerUtil.i(this, logMsg);
			}
	}
}
