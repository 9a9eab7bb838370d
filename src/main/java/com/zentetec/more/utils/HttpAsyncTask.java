/*
 * Runs the three-argument HttpClientUtil.postData off the main thread and posts the reply to a
 * Handler, tagged with the request type.
 */
package com.zentetec.more.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

import org.apache.http.client.HttpClient;

public class HttpAsyncTask extends AsyncTask<Object, Void, String> {
	private Handler handler;
	private int type;

	public HttpAsyncTask(Handler handler, int type) {
		this.handler = handler;
		this.type = type;
	}

	@Override
	protected String doInBackground(Object... params) {
		// params must be the action String, the form Map and the HttpClient, in that order; other
		// types throw ClassCastException.
		return HttpClientUtil.postData((String) params[0], (Map) params[1],
				(HttpClient) params[2]);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Message message = new Message();
		// 1 unless the reply is null, "" or "null"; "TIMEOUT" from an IO failure is non-empty, so
		// it also gives 1.
		message.what = StringUtil.isEmpty(result) ? -1 : 1;
		message.arg1 = type;
		message.obj = result;
		handler.sendMessage(message);
	}
}
