/*
 * Routes the server reply for each entry action, told apart by arg1, either to the next activity
 * through startActivityForResult or back to the caller through activity.back. Action 1 picks a
 * screen from the user's flag. Actions 3, 4 and 5 open withdrawal, account check or authorization
 * on status 666, 888 or 888, and otherwise end with 400, 500 or 600. Action 2 has two stages: on
 * status 666 it keeps the user and card list on the activity and fires a bank list request, and
 * the reply to that request is handled as action 8, which opens the recharge screen.
 */
package com.zentetec.more.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zentetec.more.basil.BaseHttpClient;
import com.zentetec.more.basil.Conts;
import com.zentetec.more.bean.User;
import com.zentetec.more.utils.HttpAsyncTask;
import com.zentetec.more.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 返回结果响应
 * 
 */
final class ControllerActivityHandler extends Handler{
	
	
	private ControllerActivity activity;
	
	ControllerActivityHandler(ControllerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		String message = null;
		Intent intent = null;
		Map<Object, Object> data = new HashMap<Object, Object>();
		switch (msg.what) {
		case Conts.MDD_SUCCESS_CODE:
			String result = (String) msg.obj;
			if (msg.arg1 == 1) {
				Map<String, Object> resultMap = JsonUtil.parseRegister(
						result);
				int code = (Integer) resultMap.get("code");
				// Only code 1 continues, and the flag then picks the screen: 6 opens registration,
				// 7 opens user info with the sid values, 0 is refused with result 104, and any
				// other value opens binding.
				if (code == 1) {
					activity.user = (User) resultMap.get("user");
					if (activity.user.getFlag() == 6) {
						intent = new Intent(activity,
								RegisterActivity.class);
						intent.putExtra("user", activity.user);
						intent.putExtra("params", activity.paramMap);
						activity.startActivityForResult(intent, 10);
					} else if (activity.user.getFlag() == 7) {
						intent = new Intent(activity,
								UserInfoActivity.class);
						intent.putExtra("user", activity.user);
						intent.putExtra("params", activity.paramMap);
						intent.putExtra("sid",
								resultMap.get("sid").toString());
						intent.putExtra("sidsigninfo", resultMap
								.get("sidsigninfo").toString());
						activity.startActivityForResult(intent, 10);
					} else if(activity.user.getFlag() == 0){
						message = "暂不支持开通乾多多采集的商户";
						data.put("message", message);
						activity.back(104, code, data);
					}
					else {
						intent = new Intent(activity,
								BindActivity.class);
						intent.putExtra("user", activity.user);
						intent.putExtra("params", activity.paramMap);
						activity.startActivityForResult(intent, 20);
					}

				} else {
					data.put("message", resultMap.get(
							"message").toString());
					activity.back(100, code, data);
				}
			} else if (msg.arg1 == 2) {
				int status = 0;
				Map<String, Object> map = JsonUtil.parseRechargeData(
						result);
				// A missing status stays 0, so the flow ends with back(300, 0, ...).
				if (map.get("status") != null) {
					status = Integer.parseInt(map.get("status")
							.toString());
				}

				// The card list is saved before the status check so the action 8 branch can attach
				// it to the recharge screen.
				if (map.get("cardList") != null) {
					activity.items = 
							(List<Map<String, String>>) map
							.get("cardList");
				}
				if (666 == status) {
					// The user is stored for the action 8 branch, which stops with result 300 and
					// code 101 when it is absent. The bank list query passes activity.handler and
					// tag 8, with phone "1", card type "0" and act "1".
					activity.user = (User) map.get("user");
					// 获取银行列表
					new HttpAsyncTask(activity.handler, 8)
					.execute(Conts.getBankTypeAction(),
							getBankRequest("1", "0", "1"),
							BaseHttpClient.getHttpClient());
				} else {
					data.put("message", map.get("message")
							.toString());
					activity.back(300, status, data);
				}
			} else if (msg.arg1 == 3) {
				// 提款操作
				Map<String, Object> resultMap = JsonUtil
						.parseWithdrawDeposit(result);
				int code = (Integer) resultMap.get("status");
				if (code == 666) {
					intent = new Intent(activity,
							WithdrawDepositActivity.class);
					intent.putExtra("user", (User) resultMap.get("user"));
					activity.startActivityForResult(intent, 20);
				} else {
					data.put("message", resultMap.get("message")
							.toString());
					activity.back(400, code, data);
				}
			} else if (msg.arg1 == 4) {
				// 贷款选择操作
				Map<String, Object> resultMap = JsonUtil
						.parseLoan(result);
				int code = (Integer) resultMap.get("status");
				if (code == 888) {
					// 查询账户信息
					User user = (User) resultMap.get("user");
					intent = new Intent(activity,
							AccountActivity.class);
					intent.putExtra("user", user);
					activity.startActivityForResult(intent, 30);
				} else {
					data.put("message", resultMap.get("message")
							.toString());
					activity.back(500, code, data);
				}
			} else if(msg.arg1 == 5){
				Map<String, Object> map = JsonUtil.parseAuthorization(result);
				int code = (Integer)map.get("status");
				if(888 == code){
					intent = new Intent(activity,AuthorizationActivity.class);
					intent.putExtra("user", (User)map.get("user"));
					activity.startActivityForResult(intent, 40);
				}else{
					data.put("message", map.get("message").toString());
					activity.back(600, code, data);
				}
			} else if(msg.arg1 == 8){
				// 银行列表返回
				if(activity.user != null){
					List<Map<String, String>> list = JsonUtil.parseBank(String.valueOf(msg.obj));
					// A null or empty list ends the activity directly with setResult(300) and the
					// error code from Conts, instead of going through back.
					if(list != null && list.size() > 0){
						Intent intent2 = new Intent(activity,RechargeActivity.class);
						intent2.putExtra("user", activity.user);
						intent2.putParcelableArrayListExtra("banklist", (ArrayList)list);
						// cardList is attached only when the earlier action 2 reply contained
						// cards.
						if(activity.items != null && activity.items.size() > 0){
							intent2.putParcelableArrayListExtra("cardList", (ArrayList)activity.items);
						}
						activity.startActivityForResult(intent2, 20);
					}else{
						activity.progressDialog.dismiss();
						//银行列表获取失败
						Intent intent2 = new Intent();
						intent2.putExtra("code", Conts.getMddErrorCode());
						intent2.putExtra("message", "银行列表获取失败");
						activity.setResult(300, intent2);
						activity.finish();
					}
				}else{
					data.put("message", "银行列表获取失败");
					activity.back(300, 101, data);
				}
			}
			break;
		case Conts.MDD_TIMEOUT_CODE:
			data.put("message", "连接超时，请重试");
			// The caller receives whichever result code the activity currently holds, with code 90
			// for a timeout and 100 for an error.
			activity.back(activity.resultCode, 90, data);
			break;
		case Conts.MDD_ERROR_CODE:
			data.put("message", "获取服务器数据失败");
			activity.back(activity.resultCode, 100, data);
			break;
		}
	}
	
	/**
	 * Builds the form fields for the bank list query under the keys phone, cardtype and act.
	 */
	private Map<String, String> getBankRequest(String phone, String cardType,
			String act) {
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("phone", phone);
		requestMap.put("cardtype", cardType);
		requestMap.put("act", act);
		return requestMap;
	}
}
