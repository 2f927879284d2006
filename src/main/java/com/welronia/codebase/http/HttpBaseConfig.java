/*
 * Shared result codes and messages for the request layer: 10001 to 10004 mark failures raised
 * locally, while 200 equals the HTTP OK status, so a successful response's status passes through
 * unchanged as the success code.
 */
package com.welronia.codebase.http;

public interface HttpBaseConfig {

	/**	构建请求参数错误码:10001     */
	int ERROR_CODE_PARAMETERS = 10001;

	/**	请求服务器失败错误码:10002     */
	int ERROR_CODE_REQUEST = 10002;

	/**	数据解析错误码:10003     */
	int ERROR_CODE_PARSE = 10003;
	
	/**	内部错误码:10004     */
	int ERROR_CODE_CONSUME = 10004;
	

	/**	没有错误码:200     */
	int ERROR_NONE = 200;

	/**	请求结果:构建请求参数错误     */
	String ERROR_MES_PARAMETERS = "构建请求参数错误";

	/**	请求结果:请求服务器失败      */
	String ERROR_MES_REQUEST = "请求服务器失败";
	
	/** 解析数据错误       */
	String ERROR_MES_PARSE = "数据解析错误";
	
	/** 内部错误       */
	String ERROR_MES_CONSUME = "内部错误";
	
	/**	请求结果:服务器错误   */
	String ERROR_MES_SERVICE = "服务器错误，状态码：";
	
	/**	请求结果 成功:    */
	String ERROR_MES_NONE = "成功";
}
