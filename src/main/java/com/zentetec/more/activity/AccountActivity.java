/*
 * Transfer confirmation on the shared pay-password flow: shows the account and loan list, sends
 * the user's rid as ids with the pay password, and routes the reply through BodyHandler so a reply
 * without a body arrives as an empty string.
 */
package com.zentetec.more.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.zentetec.more.R;
import com.zentetec.more.adapter.LoanAdapter;
import com.zentetec.more.basil.Conts;

import java.util.Collections;
import java.util.Map;

/**
 * 转账（type 4）：确认转账列表，输入支付密码
 */
public class AccountActivity extends PayPasswordActivity {

	/**
	 * Package-level setter so other classes can put state back to 1 and reopen submission.
	 */
	static void setState(AccountActivity activity, int state) {
		activity.state = state;
	}

	@Override
	void initView() {
		setContentView(R.layout.activity_account);
		resultCode = 500;
		initTitle(R.id.transter_title, R.string.account);
		handler = new AccountActivityHandler(this);
		((TextView) findViewById(R.id.account_username)).setText(user.getMddAccount());
		((ListView) findViewById(R.id.account_listview)).setAdapter(new LoanAdapter(user.getLoanList(), this));
	}

	@Override
	Map<String, String> request() {
		return Collections.singletonMap("ids", user.getRid());
	}

	@Override
	void submit(Map<String, String> map) {
		post(new BodyHandler(handler), Conts.getLoanEnterAction(), map, 200);
	}
}
