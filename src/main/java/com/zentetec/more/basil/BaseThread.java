/*
 * Runs one server request off the UI thread and reports it to a Handler as a Message. Type 100
 * fetches a verification image and reports it with the IMAGE codes. Every other type posts params
 * to the action and reports the response string with the MDD codes, putting the type in arg1.
 * setAction and setType must be called before start.
 */
package com.zentetec.more.basil;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.zentetec.more.utils.HttpClientUtil;

import java.util.Map;

import org.apache.http.client.HttpClient;

public class BaseThread extends Thread {
	/**
	 * Null when the two-argument constructor is used; run then posts without a shared client.
	 */
	private HttpClient httpClient;
	private Handler handler;
	private String action;
	private Map params;
	private int type;

	public BaseThread(Handler handler,Map params){
		super();

		this.handler=handler;
		this.params=params;
	}

	public BaseThread(Handler handler,Map params,HttpClient httpClient){
		super();

		this.handler=handler;
		this.params=params;
		this.httpClient=httpClient;
	}

	public String getAction() {
		return action;
	}

	@Override
	public void run() {
		// type 100 requests the verification code image
		if(type==100){
			Bitmap bitmap = HttpClientUtil.getServiceImage(httpClient);

			Message message = new Message();
			if(null!=bitmap){
				message.obj = bitmap;
				message.what = Conts.IMAGE_SUCCESS_CODE;
			}else{
				message.what = Conts.IMAGE_ERROR_CODE;
			}

			// The image message leaves arg1 at zero, so receivers tell it apart by its what value.
			handler.sendMessage(message);
		}else{
			String result = null;

			if(null==httpClient){
				result=HttpClientUtil.postData(action, params);
			}else{
				result=HttpClientUtil.postData(action, params,httpClient);
			}

			Message message = new Message();
			// A null result maps to MDD_ERROR_CODE, the literal "TIMEOUT" to MDD_TIMEOUT_CODE, and
			// anything else to MDD_SUCCESS_CODE. In every case obj carries the raw result.
			if(null==result){
				message.what = Conts.MDD_ERROR_CODE;
			}else{
				if("TIMEOUT".equals(result)){
					message.what = Conts.MDD_TIMEOUT_CODE;
				}else{
					message.what = Conts.MDD_SUCCESS_CODE;
				}
			}
			message.obj = result;
			message.arg1 = type;

			handler.sendMessage(message);
		}
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setType(int type) {
		this.type = type;
	}
}
