/*
 * Checks the requested type and the caller's required params, then posts the params to that type's
 * first action, with ControllerActivityHandler taking the reply. Bad input ends the activity at
 * once through back with a message. Otherwise, when a started screen returns, its result code and
 * data go to the caller unchanged and this activity finishes.
 */
package com.zentetec.more.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zentetec.more.R;
import com.zentetec.more.basil.BaseActivity;
import com.zentetec.more.basil.Conts;
import com.zentetec.more.bean.ParamMap;
import com.zentetec.more.bean.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 入口：type 1 开户，2 充值，3 提现，4 转账，5 授权；params 为调用方的 ParamMap。
 * 向该类型的第一个接口提交参数，其后各页面的结果经 setResult 交回调用方。
 */
public class ControllerActivity extends BaseActivity {
	/** 各类型的结果码，下标为 type */
	private static final int[] RESULT_CODES = { 0, 100, 300, 400, 500, 600 };

	User user;
	ParamMap paramMap;
	List items;
	Handler handler;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_controller);
		initTitle(findViewById(R.id.controller_title), getString(R.string.mdd_app_name), null);

		handler = new ControllerActivityHandler(this);
		int type = getIntent().getIntExtra("type", 0);
		paramMap = (ParamMap) getIntent().getSerializableExtra("params");
		// Type 0 (also the value when the extra is missing) or any type above 5 has no result
		// code, so the caller gets RESULT_CANCELED.
		if (type < 1 || type >= RESULT_CODES.length) {
			Map map = new HashMap();
			map.put("message", getString(R.string.error_params_null));
			back(RESULT_CANCELED, 100, map);
			return;
		}
		// For example type 3 gives resultCode 400, which the missing-params reply below also uses.
		resultCode = RESULT_CODES[type];
		if (paramMap == null || paramMap.getMap() == null || !hasParams(type, paramMap.getMap())) {
			Map map = new HashMap();
			map.put("message", getString(R.string.error_params_null));
			back(resultCode, 100, map);
			return;
		}

		// The caller gives the first action's full URL; later actions are appended to its base.
		String url = Conts.getServiceUrl();
		// A service URL of B/loan/X is split into base B and action /loan/X, so later actions are
		// built on B; without /loan/ the type's own first action is posted to the unchanged URL.
		int loan = url.indexOf("/loan/");
		String action = loan == -1 ? firstAction(type) : url.substring(loan);
		if (loan != -1) {
			Conts.setServiceUrl(url.substring(0, loan));
		}

		progressDialog = ProgressDialog.show(this, null, getString(R.string.dialog_message));
		post(handler, action, paramMap.getMap(), type);
	}

	private static boolean hasParams(int type, Map map) {
		String[][] must = { null, Conts.getKaihuMustParams(), Conts.getToloanRechargeParams(),
				Conts.getDepositMustParams(), Conts.getLoanMustParams(), Conts.getAuthorizationParams() };
		// A required key counts as missing when its value is null, whether it is absent or mapped
		// to null.
		for (String key : must[type]) {
			if (map.get(key) == null) {
				return false;
			}
		}
		return true;
	}

	private static String firstAction(int type) {
		String[] actions = { null, Conts.getKaihuAction(), Conts.getRechargeAction(),
				Conts.getWithdrawDepositAction(), Conts.getLoanAction(), Conts.getAuthorizationAction() };
		return actions[type];
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Forward the child screen's result code and data so the caller sees the final outcome.
		setResult(resultCode, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
