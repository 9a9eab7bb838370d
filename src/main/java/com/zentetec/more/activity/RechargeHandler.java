/*
 * Drives the recharge screen's two requests, told apart by arg1. 200 sends the SMS code and starts
 * a 60 second countdown on the send button. 300 confirms the recharge and finishes through
 * activity.back with result code 300. Network errors and timeouts restore the button and state for
 * the SMS request but are ignored for the recharge request. Countdown text arrives as TIME_CODE
 * messages, and their obj is shown on the button.
 */
package com.zentetec.more.activity;

import android.os.Handler;
import android.os.Message;

import com.zentetec.more.basil.CodeTimer;
import com.zentetec.more.basil.Conts;
import com.zentetec.more.utils.JsonUtil;
import com.zentetec.more.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

final class RechargeHandler extends Handler{

	private RechargeActivity activity;
	
	RechargeHandler(RechargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		String message = null;
		Map<Object, Object> data = new HashMap<Object, Object>();
		// obj is read for every message, including timer ticks, so each message must carry a
		// non-null obj.
		final String text = msg.obj.toString();
		final int code = msg.arg1;
		switch (msg.what) {
		case Conts.MDD_ERROR_CODE:
			if (code == 200) {
				RechargeActivity.setState(activity, 1);
				activity.sendCodeButton.setText("发送短信验证码");
				message = "网络连接超时，短信发送失败";
				activity.showToastString(activity, message, 1);
			}
			break;
		case Conts.MDD_TIMEOUT_CODE:
			if (code == 200) {
				RechargeActivity.setState(activity, 1);
				activity.sendCodeButton.setText("发送短信验证码");
				message = "网络连接超时，短信发送失败";
				activity.showToastString(activity, message, 1);
			}
			break;
		case Conts.MDD_SUCCESS_CODE:
			if (code == 200) {
				String result = msg.obj.toString();
				Map<String, Object> map = JsonUtil.parseSendMessage(result);
				// A blank server message is replaced by a default success text, which is shown
				// whatever the status.
				if (!StringUtil.isEmpty(map.get("message").toString())) {
					message = map.get("message").toString();
				} else {
					message = "短信发送成功，请注意查收";
				}
				// Status 1 starts a CodeTimer of 60000 ms that ticks every 1000 ms, set to 60
				// seconds. Any other status makes the button usable again.
				if (Integer.parseInt(map.get("status").toString()) == 1) {
					// 设置验证码倒计时
					activity.codeTimer = new CodeTimer(60000, 1000,
							activity.handler, activity);
					activity.codeTimer.setTimer(60);
					activity.codeTimer.start();
				} else {
					activity.sendCodeButton.setText("发送短信验证码");
					RechargeActivity.setState(activity, 1);
				}
				activity.showToastString(activity, message, 1);
			} else if (code == 300) {
				// 充值短信联动接口信息响应操作
				activity.progressDialog.dismiss();
				Map<String, Object> map = JsonUtil.parseEnterRecharge(
						String.valueOf(msg.obj));
				int key = (Integer) map.get("status");
				if (88 == key) {
					data.put("message", "充值成功");
					data.put("LoanNo", map.get("LoanNo").toString());
					activity.back(300, 88, data);
				} else if (8 == key) {
					message = "银行卡号错误";
					activity.showToastString(activity, message, 1);
				} else {
					data.put("message", map.get("message").toString());
					activity.back(300, key, data);
				}
			}
			break;
		case CodeTimer.TIME_CODE:
			activity.sendCodeButton.setText(text + "秒后发送");
			break;
		}
	}

}
