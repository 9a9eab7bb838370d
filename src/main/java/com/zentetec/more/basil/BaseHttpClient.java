/*
 * Lazily builds one Apache HttpClient shared by all callers. Synchronization stops two concurrent
 * first calls from building two clients. The pool allows 20 connections per route and 40 in total.
 */
package com.zentetec.more.basil;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * 共用的请求客户端：会话 Cookie 在各次请求间保留（图形验证码、短信验证码依赖同一会话）
 */
public class BaseHttpClient {
	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = HttpClients.custom().setMaxConnPerRoute(20).setMaxConnTotal(40).build();
		}
		return httpClient;
	}
}
