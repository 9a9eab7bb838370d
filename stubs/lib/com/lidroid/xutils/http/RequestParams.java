/*
 * Stand-in for the xUtils library's RequestParams (no registry serves xUtils): the request body.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

/**
 * Holds only a body entity; xUtils' RequestParams also keeps headers and query and body
 * parameters.
 */
public class RequestParams {
	private HttpEntity bodyEntity;

	public HttpEntity getBodyEntity() {
		return bodyEntity;
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}
}
