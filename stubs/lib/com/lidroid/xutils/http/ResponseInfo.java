/*
 * Stand-in for the xUtils library's ResponseInfo (no registry serves xUtils): a successful answer's body.
 */
package com.lidroid.xutils.http;

/**
 * Carries only the body; xUtils' ResponseInfo also gives the status code and headers.
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
