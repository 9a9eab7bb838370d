/*
 * Stand-in for the xUtils library's HttpException (no registry serves xUtils): why a request failed.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	/**
	 * No status code is kept, unlike xUtils, whose HttpException has getExceptionCode.
	 */
	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
