package com.zentetec.more.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentetec.more.R;
import com.zentetec.more.adapter.LoanAdapter;
import com.zentetec.more.basil.BaseActivity;
import com.zentetec.more.basil.Conts;
import com.zentetec.more.bean.User;

import java.util.HashMap;
import java.util.Map;

/**
 * 转账（type 4）：确认转账列表，输入支付密码
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {
	Handler handler;
	ProgressDialog progressDialog;

	private User user;
	private EditText passwordEdit;
	// 1 可提交，2 提交中
	private int state = 1;

	static void setState(AccountActivity activity, int state) {
		activity.state = state;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		resultCode = 500;
		initTitle(findViewById(R.id.transter_title), getString(R.string.account), null)[0].setOnClickListener(this);

		handler = new AccountActivityHandler(this);
		user = (User) getIntent().getSerializableExtra("user");
		((TextView) findViewById(R.id.account_username)).setText(user.getMddAccount());
		((ListView) findViewById(R.id.account_listview)).setAdapter(new LoanAdapter(user.getLoanList(), this));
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
		} else if (state == 1) {
			state = 2;
			Map<String, String> map = new HashMap<String, String>();
			map.put("ids", user.getRid());
			map.put("PayPassword", passwordEdit.getText().toString());
			progressDialog = ProgressDialog.show(this, null, getString(R.string.dialog_message));
			post(new BodyHandler(handler), Conts.getLoanEnterAction(), map, 200);
		}
	}
}
