/*
 * Stand-in for the afinal library's FinalHttp (no registry serves afinal): a form post on a background thread,
 * handed on to Apache httpclient, whose outcome reaches the callback on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class FinalHttp {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void post(final String url, final AjaxParams params, final AjaxCallBack callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		// Each call starts a new thread, where afinal uses its own thread pool. onStart, which
		// afinal calls first, is never called here.
		new Thread() {
			@Override
			public void run() {
				try (CloseableHttpClient client = HttpClients.createDefault()) {
					HttpPost post = new HttpPost(url);
					post.setEntity(new UrlEncodedFormEntity(params.getFields(), "utf-8"));
					HttpResponse response = client.execute(post);
					final int status = response.getStatusLine().getStatusCode();
					final String body = EntityUtils.toString(response.getEntity(), "utf-8");
					handler.post(new Runnable() {
						public void run() {
							if (status == 200) {
								callBack.onSuccess(body);
							} else {
								callBack.onFailure(null, status, body);
							}
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, 0, e.getMessage());
						}
					});
				}
			}
		}.start();
	}
}
