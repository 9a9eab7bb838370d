/*
 * Withdrawal confirmation screen built on PayPasswordActivity. initView lays out the screen, fills
 * the account, bank card, amount, fee and arriving-amount labels from user, and installs a
 * WithdrawHandler. request builds the wid and cardid parameters, and submit posts whatever map it
 * is given to the withdraw-enter action through that handler.
 */
package com.zentetec.more.activity;

import android.widget.TextView;

import com.zentetec.more.R;
import com.zentetec.more.basil.Conts;

import java.util.HashMap;
import java.util.Map;

/**
 * 提现（type 3）：确认提现信息，输入支付密码
 */
public class WithdrawDepositActivity extends PayPasswordActivity {

	/**
	 * Sets state on the instance passed in rather than on this, with no check on the value.
	 */
	static void updateWithdrawState(WithdrawDepositActivity activity, int state) {
		activity.state = state;
	}

	@Override
	void initView() {
		setContentView(R.layout.activity_deposit);
		resultCode = 400;
		initTitle(R.id.deposit_title, R.string.withdraw_deposit);
		// Must be set before submit runs, since submit hands this field to post. Any null getter
		// on user below shows as the text null in its label.
		handler = new WithdrawHandler(this);
		((TextView) findViewById(R.id.platform_name)).setText(getString(R.string.platform) + user.getPlatformAccount());
		((TextView) findViewById(R.id.account_user)).setText(getString(R.string.username) + user.getRealname());
		((TextView) findViewById(R.id.account_bank)).setText(getString(R.string.bank) + user.getBankName());
		((TextView) findViewById(R.id.account_cardno)).setText(getString(R.string.bank_card) + user.getCardNo());
		((TextView) findViewById(R.id.account_amount)).setText(getString(R.string.amount) + user.getAmount());
		((TextView) findViewById(R.id.account_fee)).setText(getString(R.string.fee) + user.getFee());
		((TextView) findViewById(R.id.account_reallaccount)).setText(getString(R.string.arrive_money) + user.getRealAmount());
	}

	@Override
	Map<String, String> request() {
		// Each call returns a new HashMap, so callers may change it freely; a null wid or card id
		// is stored as a null value.
		Map<String, String> map = new HashMap<String, String>();
		map.put("wid", user.getWid());
		map.put("cardid", user.getCardId());
		return map;
	}

	@Override
	void submit(Map<String, String> map) {
		post(handler, Conts.getWithdrawEnterAction(), map, 200);
	}
}
