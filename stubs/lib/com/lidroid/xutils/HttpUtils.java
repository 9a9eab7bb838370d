/*
 * Stand-in for the xUtils library's HttpUtils (no registry serves xUtils): sends a request on a background thread
 * through Apache httpclient and hands the body, as text, to the callback on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Returns nothing here, where xUtils returns a handler that can cancel the request, and each
	 * call starts a thread of its own instead of using xUtils's thread pool.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String body = null;
				HttpException error = null;
				try (CloseableHttpClient client = HttpClients.createDefault()) {
					HttpRequestBase request;
					if (method == HttpRequest.HttpMethod.POST) {
						HttpPost post = new HttpPost(url);
						if (params != null && params.getBodyEntity() != null) {
							post.setEntity(params.getBodyEntity());
						}
						request = post;
					} else {
						request = new HttpGet(url);
					}
					HttpResponse response = client.execute(request);
					int status = response.getStatusLine().getStatusCode();
					body = EntityUtils.toString(response.getEntity(), "utf-8");
					if (status >= 300) {
						error = new HttpException(response.getStatusLine().getReasonPhrase(), null);
					}
				} catch (Exception e) {
					error = new HttpException(e.toString(), e);
				}
				final String result = body;
				final HttpException failure = error;
				handler.post(new Runnable() {
					public void run() {
						if (failure != null) {
							callBack.onFailure(failure, failure.getMessage());
						} else {
							callBack.onSuccess(new ResponseInfo<String>(result));
						}
					}
				});
			}
		}.start();
	}
}
