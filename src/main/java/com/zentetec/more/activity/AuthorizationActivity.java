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
 * 授权（type 5）：确认开启、关闭的授权类型和免责声明，输入支付密码
 */
public class AuthorizationActivity extends BaseActivity implements View.OnClickListener {
	Handler handler;
	ProgressDialog progressDialog;

	private User user;
	private EditText passwordEdit;
	// 1 可提交，2 提交中
	private int state = 1;

	static void setState(AuthorizationActivity activity, int state) {
		activity.state = state;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorization);
		resultCode = 600;
		initTitle(findViewById(R.id.authorization_title), getString(R.string.status), null)[0].setOnClickListener(this);

		handler = new AuthorizationActivityHandler(this);
		user = (User) getIntent().getSerializableExtra("user");
		((TextView) findViewById(R.id.plat_account)).setText(user.getPlatformAccount());
		((TextView) findViewById(R.id.open_layout)).setText(getString(R.string.open) + user.getAuthorizeOpen());
		((TextView) findViewById(R.id.close_layout)).setText(getString(R.string.close) + user.getAuthorizeClose());
		((TextView) findViewById(R.id.statement)).setText(user.getDisclaimer());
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
			map.put("smid", user.getSmid());
			map.put("PayPassword", passwordEdit.getText().toString());
			progressDialog = ProgressDialog.show(this, null, getString(R.string.dialog_message));
			post(handler, Conts.getAuthorizationEnterAction(), map, 0);
		}
	}
}
