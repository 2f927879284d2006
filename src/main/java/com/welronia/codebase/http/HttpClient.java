/*
 * Builds pooled Apache HttpClient instances for HTTP on port 80 and HTTPS on port 443, and keeps
 * one shared instance. newHttpClient assembles the scheme registry, the connection parameters and
 * a thread-safe connection manager, then wraps them in a new client. instance() returns the shared
 * copy, created lazily through a nested holder class. HttpRequest calls newHttpClient directly for
 * each request rather than going through instance().
 */
package com.welronia.codebase.http;

import org.apache.http.HttpVersion;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpClient extends DefaultHttpClient{
	private static final int HTTP_WAIT_TIMEOUT = 10 * 1000;
	private static final int HTTP_CONNECT_TIMEOUT = 5 * 1000;
	private static final int HTTP_SOCKET_BUFFER_SIZE = 8192;
	private static final int HTTP_CONN_MAXCOUNT=20;

	private HttpClient(){
		newHttpClient();
	}
	private HttpClient(final ClientConnectionManager conman, final HttpParams params) {
		super(conman,params);
	}

	private static HttpClient client;
	
	/**
	 * The JVM initialises the holder class only on its first access here, so the shared client is
	 * built on the first call and then cached in client.
	 */
	public static HttpClient instance(){
		if(client==null){
			client=NewHttpClient.client;
		}
		return client;
	}
	
	
	private static class NewHttpClient{
		private static HttpClient client=newHttpClient();
	}
	
	/** 连接池管理 */
     public static HttpClient newHttpClient() {
            /** 支持HTTP、HTTPS两种模式 */
             SchemeRegistry schemeRegistry = new SchemeRegistry();
             /** Scheme代表方案名称 参数1：http方案的名称 参数2：提供Socket */
             final SocketFactory socketFactory = PlainSocketFactory.getSocketFactory();
             schemeRegistry.register(new Scheme("http", socketFactory, 80));
             schemeRegistry.register(new Scheme("https",SSLSocketFactory.getSocketFactory(), 443));

             final HttpParams params = new BasicHttpParams();
             HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
             // The user agent comes from the system property http.agent, so requests carry the
             // platform's default agent string.
             HttpProtocolParams.setUserAgent(params,System.getProperty("http.agent"));
             HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
             HttpConnectionParams.setStaleCheckingEnabled(params, false);
             // Connect timeout is 5 s and read timeout 10 s; HttpRequest overwrites both on its
             // own client with 5 s each.
             HttpConnectionParams.setConnectionTimeout(params, HTTP_CONNECT_TIMEOUT);
             HttpConnectionParams.setSoTimeout(params, HTTP_WAIT_TIMEOUT);
             HttpConnectionParams.setSocketBufferSize(params,HTTP_SOCKET_BUFFER_SIZE);
             // Both limits are 20, so a single host can take the whole pool of 20 connections.
             ConnManagerParams.setMaxTotalConnections(params, HTTP_CONN_MAXCOUNT);
             ConnManagerParams.setMaxConnectionsPerRoute(params,new ConnPerRouteBean(HTTP_CONN_MAXCOUNT));
             // With redirects off, a 3xx reply comes back as is, and HttpRequest treats it as a
             // server error because it is not 200.
             HttpClientParams.setRedirecting(params, false);
             ClientConnectionManager managers=new ThreadSafeClientConnManager(params, schemeRegistry);
             return new HttpClient(managers,params);
     }

}
