/*
 * Stand-in for the xUtils library's HttpRequest (no registry serves xUtils): the request methods.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only GET and POST; xUtils also has PUT, DELETE, HEAD and others.
		 */
		GET, POST
	}
}
