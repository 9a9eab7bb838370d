/*
 * Processes the reply to the withdrawal request, which arg1 200 marks, for the withdraw screen.
 * For arg1 200 replies and for any timeout, updateWithdrawState(…, 1) runs first. Except for a
 * wrong payment password, each such outcome then closes the screen through back with result code
 * 400. An error with any other arg1 is ignored.
 */
package com.zentetec.more.activity;

import android.os.Handler;
import android.os.Message;

import com.zentetec.more.basil.Conts;
import com.zentetec.more.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

final class WithdrawHandler extends Handler {

	private WithdrawDepositActivity withdrawActivity;

	WithdrawHandler(WithdrawDepositActivity withdrawActivity) {
		this.withdrawActivity = withdrawActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		Map<String, Object> backData = new HashMap<String, Object>();
		int code;
		String json;
		switch (msg.what) {
		case Conts.MDD_ERROR_CODE:
			if (msg.arg1 == 200) {
				WithdrawDepositActivity.updateWithdrawState(withdrawActivity, 1);
				backData.put("message", "服务器数据返回异常");
				withdrawActivity.back(400, 100, backData);
			}
			break;
		case Conts.MDD_TIMEOUT_CODE:
			WithdrawDepositActivity.updateWithdrawState(withdrawActivity, 1);
			backData.put("message", "网络连接超时，请重试");
			withdrawActivity.back(400, 101, backData);
			break;
		case Conts.MDD_SUCCESS_CODE:
			if (msg.arg1 == 200) {
				WithdrawDepositActivity.updateWithdrawState(withdrawActivity, 1);
				json = (String) msg.obj;
				withdrawActivity.progressDialog.dismiss();
				Map<String, Object> withdrawResult = JsonUtil.parseEnterWithdraw(json);
				// Status 88 returns "提现成功" with code 88. Status 9 only shows a payment password
				// toast and keeps the screen open. Any other status returns the server message
				// with that status as the code.
				code = (Integer) withdrawResult.get("status");
				if (code == 88) {
					backData.put("message", "提现成功");
					withdrawActivity.back(400, code, backData);
				} else if (code == 9) {
					withdrawActivity.showToastString(withdrawActivity, "支付密码输入错误", 1);
				} else {
					backData.put("message", withdrawResult.get("message").toString());
					withdrawActivity.back(400, code, backData);
				}
			}
			break;
		}
	}
}
