/*
 * Stand-in for the xUtils library's ResponseInfo (no registry serves xUtils): a successful answer's body.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}
