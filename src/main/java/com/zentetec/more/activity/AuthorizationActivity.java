/*
 * Authorization confirmation on the shared pay-password flow: shows the platform account, the
 * types being opened and closed and the disclaimer, then sends smid with the pay password. Unlike
 * the transfer screen it posts straight to its own handler with type 0, without the BodyHandler
 * wrapper.
 */
package com.zentetec.more.activity;

import android.widget.TextView;

import com.zentetec.more.R;
import com.zentetec.more.basil.Conts;

import java.util.Collections;
import java.util.Map;

/**
 * 授权（type 5）：确认开启、关闭的授权类型和免责声明，输入支付密码
 */
public class AuthorizationActivity extends PayPasswordActivity {

	static void setState(AuthorizationActivity activity, int state) {
		activity.state = state;
	}

	@Override
	void initView() {
		setContentView(R.layout.activity_authorization);
		resultCode = 600;
		initTitle(R.id.authorization_title, R.string.status);
		handler = new AuthorizationActivityHandler(this);
		((TextView) findViewById(R.id.plat_account)).setText(user.getPlatformAccount());
		((TextView) findViewById(R.id.open_layout)).setText(getString(R.string.open) + user.getAuthorizeOpen());
		((TextView) findViewById(R.id.close_layout)).setText(getString(R.string.close) + user.getAuthorizeClose());
		((TextView) findViewById(R.id.statement)).setText(user.getDisclaimer());
	}

	@Override
	Map<String, String> request() {
		return Collections.singletonMap("smid", user.getSmid());
	}

	@Override
	void submit(Map<String, String> map) {
		post(handler, Conts.getAuthorizationEnterAction(), map, 0);
	}
}
