package com.zentetec.more.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.zentetec.more.basil.Conts;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * getServiceImage and the three-argument postData use the caller's client, so any state that
 * client keeps carries over between calls.
 */
public class HttpClientUtil {
	/**
	 * 获取验证码图片
	 * 
	 * @param httpClient
	 *            发送请求的客户端
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap getServiceImage(HttpClient httpClient) {
		// Stays null on a non-200 status, on an I/O error, or when the body cannot be decoded as
		// an image.
		Bitmap bitmap = null;
		String url = StringUtil.appendString(Conts.getServiceUrl(),
				Conts.getImageAction());

		HttpPost httpPost = new HttpPost(url);
		try {
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream inputStream = response.getEntity().getContent();
				bitmap = BitmapFactory.decodeStream(inputStream);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * final Http 请求
	 * 
	 * @param action
	 * @param data
	 * @param handler
	 * @param msgFlag
	 */
	public static void finalPostData(String action, Map data, Handler handler,
			int msgFlag) {
		// Returns before the request completes; the response goes to FormPostCallback.
		String url = StringUtil.appendString(Conts.getServiceUrl(), action);
		AjaxParams ajaxParams = new AjaxParams(data);
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(url, ajaxParams, new FormPostCallback(msgFlag, handler));
	}

	/**
	 * 根据地址提交数据
	 * 
	 * @param action
	 * @param data
	 * @return 响应内容，IO 异常时为 "TIMEOUT"
	 */
	@SuppressWarnings("deprecation")
	public static String postData(String action, Map data) {

		// Stays null on a non-200 status or an encoding or protocol error. An IOException returns
		// the literal "TIMEOUT" instead, so callers must check for that value before treating the
		// result as a body.
		String result_data = null;

		String url = StringUtil.appendString(Conts.getServiceUrl(), action);
		System.out.println("url===>" + url);
		HttpPost httpPost = new HttpPost(url);
		HttpClient httpClient = null;
		try {
			// A new client for every call, so no cookies or connections carry over from earlier
			// calls.
			httpClient = new DefaultHttpClient();
			List<NameValuePair> list = null;
			// When data is null, the POST is sent without a body.
			if (data != null) {
				list = new ArrayList<NameValuePair>();

				BasicNameValuePair nameValuePair = null;
				Set<String> set = data.keySet();
				System.out.println("action---->" + action);
				for (String mkey : set) {
					// Each value is cast to String. A non-String value throws ClassCastException,
					// which none of the catch blocks handle.
					nameValuePair = new BasicNameValuePair(mkey,
							(String) data.get(mkey));
					// Only the field's name: values such as ID and card numbers stay off the log
					System.out.println(mkey + "----->");
					list.add(nameValuePair);

				}

				// Fields are form-encoded as UTF-8, in the map's key iteration order.
				httpPost.setEntity(new UrlEncodedFormEntity(list, "utf-8"));
			}

			HttpResponse response = httpClient.execute(httpPost);

			if (response.getStatusLine().getStatusCode() == 200) {

				// With no charset argument, the response's declared charset is used, falling back
				// to ISO-8859-1.
				result_data = EntityUtils.toString(response.getEntity());

				System.out.println("result_data==>" + result_data);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			result_data = "TIMEOUT";
		} finally {
			// The client is this call's own, so its connections are closed with it
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result_data;
	}

	/**
	 * 根据地址和网络请求提交数据
	 * 
	 * @param action
	 * @param data
	 * @param httpClient
	 * @return 响应内容，IO 异常时为 "TIMEOUT"
	 */
	@SuppressWarnings("deprecation")
	public static String postData(String action, Map data, HttpClient httpClient) {

		String result_data = null;

		String url = StringUtil.appendString(Conts.getServiceUrl(), action);
		HttpPost httpPost = new HttpPost(url);
		// Same contract as the two-argument version. A null httpClient throws NullPointerException
		// at execute, which is not caught.
		try {
			List<NameValuePair> list = null;
			if (data != null) {
				list = new ArrayList<NameValuePair>();

				BasicNameValuePair nameValuePair = null;
				Set<String> set = data.keySet();
				for (String mkey : set) {
					nameValuePair = new BasicNameValuePair(mkey,
							(String) data.get(mkey));
					// Only the field's name: values such as ID and card numbers stay off the log
					System.out.println(mkey + "----->");
					list.add(nameValuePair);

				}

				httpPost.setEntity(new UrlEncodedFormEntity(list, "utf-8"));
			}

			HttpResponse response = httpClient.execute(httpPost);

			if (response.getStatusLine().getStatusCode() == 200) {

				result_data = EntityUtils.toString(response.getEntity());

				System.out.println("result_data==>" + result_data);
			}
		} catch (UnsupportedEncodingException e) {
			result_data = null;
		} catch (ClientProtocolException e) {
			result_data = null;
		} catch (IOException e) {
			result_data = "TIMEOUT";
		}
		return result_data;
	}

}
