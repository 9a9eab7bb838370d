/*
 * Handles the two requests of the card binding screen, told apart by arg1. 200 is the card
 * verification, which stores an id on the selected card. 300 is the binding itself, whose status
 * decides what is passed to activity.back with result code 200. Timeout messages match no case and
 * are ignored.
 */
package com.zentetec.more.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zentetec.more.basil.Conts;
import com.zentetec.more.utils.JsonUtil;
import com.zentetec.more.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 卡数据采集操作返回响应
 *
 */
final class BindActivityHandler extends Handler{

	private BindActivity activity;
	
	BindActivityHandler(BindActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(final Message msg) {
		Map<Object, Object> resultData = new HashMap<Object, Object>();
		String resultMessage = null;
		final int code = msg.arg1;
		switch (msg.what) {
		case Conts.MDD_SUCCESS_CODE:
			resultMessage = msg.obj.toString();
			// 卡验证信息
			if (code == 200) {
				activity.progressDialog.dismiss();
				if (StringUtil.isEmpty(resultMessage)
						|| resultMessage.indexOf("|") == -1) {
					Toast.makeText(activity, "账户验证失败，请点击重新验证", Toast.LENGTH_SHORT).show();
				} else {
					// The id is the text before the first |, so "A1|ok" stores mid "A1".
					// selectedIndex must point at a list entry here, as set by the item click
					// listener.
					String mid = resultMessage.substring(0,
							resultMessage.indexOf("|"));
					Map<Object, Object> loanMap = activity.loanList
							.get(activity.selectedIndex);
					loanMap.put("mid", mid);
				}
			} else if (code == 300) {
				// 卡绑定信息
				BindActivity.setState(activity, 1);
				activity.progressDialog.dismiss();
				Map<String, Object> map = JsonUtil.parseBindData(resultMessage);
				int status = (Integer) map.get("status");
				if (88 == status) {
					resultData.put("message", "绑定成功");
					activity.back(200, status, resultData);
				} else if (12 == status) {
					activity.showToastString(activity, "登陆密码错误，请重试", 1);
				} else {
					resultData.put("message", map.get("message").toString());
					activity.back(200, status, resultData);
				}
			}
			break;
		case Conts.MDD_ERROR_CODE:
			if (code == 200) {
				Toast.makeText(activity, "账户验证失败，请点击重新验证", Toast.LENGTH_SHORT).show();
			} else if (code == 300) {
				resultMessage = "绑定失败，请重试";
				resultData.put("message", resultMessage);
				// A failed binding request ends with code -1, whereas server statuses are passed
				// through unchanged.
				activity.back(200, -1, resultData);
			}
			break;
		}
	}
	
	

}
