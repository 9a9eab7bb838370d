/*
 * Turns the network result of the account verification and transfer request into either a toast or
 * a finish through activity.back with result code 500. Error and timeout messages report codes 101
 * and 102. A success message with arg1 200 is parsed by JsonUtil.parseEnterTransfer and split by
 * status: 1 carries a single code, and 2 carries separate blocked and check sections that are
 * compared.
 */
package com.zentetec.more.activity;

import android.os.Handler;
import android.os.Message;

import com.zentetec.more.basil.Conts;
import com.zentetec.more.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 银行账户信息验证结果响应
 *
 */
final class AccountActivityHandler extends Handler{
	
	private AccountActivity activity;
	
	AccountActivityHandler(AccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		Map<Object, Object> data = new HashMap<Object, Object>();
		// Every message, including error and timeout ones, must carry a non-null obj, because it
		// is turned into text before the switch reads what.
		String result = msg.obj.toString();
		switch (msg.what) {
		case Conts.MDD_ERROR_CODE:
			AccountActivity.setState(activity, 1);
			data.put("message", "服务器连接失败");
			activity.back(500, 101, data);
			break;
		case Conts.MDD_TIMEOUT_CODE:
			AccountActivity.setState(activity, 1);
			data.put("message", "网络连接超时");
			activity.back(500, 102, data);
			break;
		case Conts.MDD_SUCCESS_CODE:
			if (msg.arg1 == 200) {
				activity.progressDialog.dismiss();
				AccountActivity.setState(activity, 1);
				Map<Object, Object> map = JsonUtil.parseEnterTransfer(result);
				int status = (Integer) map.get("status");
				// A status other than 1 or 2 only dismisses the dialog and resets the state, which
				// leaves the screen open.
				if (status == 1) {
					int code = (Integer) map.get("code");
					// Codes 22, 35 and 42 only show a toast and keep the screen open. Any other
					// code is passed on as the result code together with the server message.
					if (22 == code) {
						activity.showToastString(activity, "支付密码输入错误", 1);
					} else if (35 == code) {
						activity.showToastString(activity, "密码、验证码或安保问题错误次数过多，锁定中", 1);
					} else if (42 == code) {
						activity.showToastString(activity, "转账信息已过期", 1);
					} else {
						data.put("message", map.get("message").toString());
						// Amount and loanno are optional, and they are renamed to amount and
						// loanNo in the result data.
						if (map.get("Amount") != null) {
							data.put("amount", map.get("Amount").toString());
						}
						if (map.get("loanno") != null) {
							data.put("loanNo", map.get("loanno").toString());
						}
						activity.back(500, code, data);
					}
				} else if (status == 2) {
					Map<Object, Object> blockedMap = (Map<Object, Object>) map.get("blocked");
					if (blockedMap != null) {
						// 冻结金额操作返回信息
						data.put("code1", (String) blockedMap.get("code"));
						data.put("message1", (String) blockedMap.get("message"));
					}

					Map<Object, Object> checkMap = (Map<Object, Object>) map.get("check");
					if (checkMap != null) {
						// 冻结金额结果验证返回的结果信息
						data.put("code2", (String) checkMap.get("code"));
						data.put("message2", (String) checkMap.get("message"));
					}
					// The result code is 88 when both sections came and their codes are equal,
					// otherwise 103.
					int responseCode = 0;
					// Example: blocked code "0" with check code "0" gives 88, while a missing
					// check section gives 103.
					if (blockedMap != null && checkMap != null && ((String) blockedMap.get("code")).equals(checkMap
							.get("code"))) {
						responseCode = 88;
					} else {
						responseCode = 103;
					}
					activity.back(500, responseCode, data);
				}
			}
			break;
		}
	}
	
	
	
}
