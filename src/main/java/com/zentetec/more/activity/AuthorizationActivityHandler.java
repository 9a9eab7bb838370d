/*
 * Handles the outcome of the authorization request and, except for a wrong or locked password,
 * finishes through activity.back with result code 600. The dialog is dismissed and the state reset
 * to 1 before the switch, so every message type clears the busy screen.
 */
package com.zentetec.more.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zentetec.more.basil.Conts;
import com.zentetec.more.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 委托授权操作返回值处理
 *
 */
final class AuthorizationActivityHandler extends Handler{

	private AuthorizationActivity activity;
	
	AuthorizationActivityHandler(AuthorizationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		
		activity.progressDialog.dismiss();
		AuthorizationActivity.setState(activity, 1);
		
		Map<Object, Object> resultData = new HashMap<Object, Object>();
		
		String resultMessage = null;
		switch (msg.what) {
		case Conts.MDD_ERROR_CODE:
			resultMessage = "授权失败，接口访问异常";
			resultData.put("message", resultMessage);
			activity.back(600, 101, resultData);
			break;
		case Conts.MDD_TIMEOUT_CODE:
			resultMessage = "授权失败，连接超时";
			resultData.put("message", resultMessage);
			activity.back(600, 102, resultData);
			break;
		case Conts.MDD_SUCCESS_CODE:
			resultMessage = (String) msg.obj;
			Map<String, String> map = JsonUtil.parseEnterAuthorization(resultMessage);
			// status arrives as a string and is parsed with Integer.parseInt. Values 5 and 12 only
			// show a toast, while any other value becomes the result code, with the text read from
			// the capitalised Message key.
			int status = Integer.parseInt(map.get("status"));
			if (5 == status) {
				Toast.makeText(activity, "密码错误,请重试", Toast.LENGTH_SHORT).show();
			} else if (12 == status) {
				Toast.makeText(activity, "密码验证码错误次数过多，锁定中", Toast.LENGTH_SHORT).show();
			} else {
				resultData.put("AuthorizeType", map.get("AuthorizeType"));
				resultData.put("message", map.get("Message"));
				activity.back(600, status, resultData);
			}
			break;
		}
	}

}
