package com.zentetec.more.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zentetec.more.R;
import com.zentetec.more.basil.BaseActivity;
import com.zentetec.more.basil.Conts;
import com.zentetec.more.bean.User;

import java.util.HashMap;
import java.util.Map;

/**
 * 提现（type 3）：确认提现信息，输入支付密码
 */
public class WithdrawDepositActivity extends BaseActivity implements View.OnClickListener {
	Handler handler;
	ProgressDialog progressDialog;

	private User user;
	private EditText passwordEdit;
	// 1 可提交，2 提交中
	private int withdrawState = 1;

	static void updateWithdrawState(WithdrawDepositActivity activity, int state) {
		activity.withdrawState = state;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deposit);
		resultCode = 400;
		initTitle(findViewById(R.id.deposit_title), getString(R.string.withdraw_deposit), null)[0].setOnClickListener(this);

		handler = new WithdrawHandler(this);
		user = (User) getIntent().getSerializableExtra("user");
		((TextView) findViewById(R.id.platform_name)).setText(user.getPlatformAccount());
		((TextView) findViewById(R.id.account_user)).setText(user.getRealname());
		((TextView) findViewById(R.id.account_bank)).setText(user.getBankName());
		((TextView) findViewById(R.id.account_cardno)).setText(user.getCardNo());
		((TextView) findViewById(R.id.account_amount)).setText(user.getAmount());
		((TextView) findViewById(R.id.account_fee)).setText(user.getFee());
		((TextView) findViewById(R.id.account_reallaccount)).setText(user.getRealAmount());
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
		} else {
			submitDate();
		}
	}

	@Override
	public void submitDate(Object... paramsValue) {
		if (passwordEdit.getText().length() == 0) {
			showToastResource(this, R.string.input_pay_psd, 1);
		} else if (withdrawState == 1) {
			withdrawState = 2;
			Map<String, String> map = new HashMap<String, String>();
			map.put("wid", user.getWid());
			map.put("cardid", user.getCardId());
			map.put("PayPassword", passwordEdit.getText().toString());
			progressDialog = ProgressDialog.show(this, null, getString(R.string.dialog_message));
			post(handler, Conts.getWidthdrawEnterAction(), map, 200);
		}
	}
}
