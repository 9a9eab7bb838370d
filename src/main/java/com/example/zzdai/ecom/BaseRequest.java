package com.example.zzdai.ecom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器发送请求：JSON 请求体，JSON 响应；无响应或响应无法解析时返回 null。
 * 会话 Cookie 在各次请求间保留。
 */
public class BaseRequest {
	private static String cookie;

	private final String url;
	private final JSONObject json;

	public BaseRequest(String url) {
		this(url, null);
	}

	public BaseRequest(String url, JSONObject json) {
		this.url = url;
		this.json = json;
	}

	public JSONObject SendGetDataRequest() {
		return toJson(send("GET", null, null));
	}

	public JSONObject SendPostRequest() {
		return toJson(send("POST", "application/json;charset=utf-8", json == null ? new byte[0] : json.toString().getBytes(Charset.forName("utf-8"))));
	}

	public byte[] SendGetImageRequest() {
		return send("GET", null, null);
	}

	/** 以 multipart/form-data 上传图片文件（每个文件一个 file 字段） */
	public JSONObject executePostMorePic(List<File> files) {
		String boundary = "----zzdai" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			for (File file : files) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: image/png\r\n\r\n").getBytes("utf-8"));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, body);
				} finally {
					in.close();
				}
				body.write("\r\n".getBytes("utf-8"));
			}
			body.write(("--" + boundary + "--\r\n").getBytes("utf-8"));
		} catch (IOException e) {
			return null;
		}
		return toJson(send("POST", "multipart/form-data; boundary=" + boundary, body.toByteArray()));
	}

	private byte[] send(String method, String contentType, byte[] body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.setRequestMethod(method);
			if (cookie != null) {
				connection.setRequestProperty("Cookie", cookie);
			}
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			if (connection.getResponseCode() != 200) {
				return null;
			}
			String setCookie = connection.getHeaderField("Set-Cookie");
			if (setCookie != null) {
				cookie = setCookie.split(";")[0];
			}
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			copy(connection.getInputStream(), result);
			return result.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
	}

	private static JSONObject toJson(byte[] data) {
		try {
			return data == null ? null : new JSONObject(new String(data, "utf-8"));
		} catch (JSONException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}
}
