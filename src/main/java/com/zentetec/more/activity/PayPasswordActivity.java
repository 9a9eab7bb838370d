/*
 * Base for the screens that end with a pay password. onCreate reads user before initView, since
 * subclasses use it there, and looks up password_edit and submit only after initView has set the
 * layout. submitData sends only while state is 1. It copies request() into a HashMap, because
 * subclasses return singleton maps that reject put, adds PayPassword and hands the map to submit.
 */
package com.zentetec.more.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;

import com.zentetec.more.R;
import com.zentetec.more.basil.BaseActivity;
import com.zentetec.more.bean.User;

import java.util.HashMap;
import java.util.Map;

/**
 * 确认页面（提现、转账、授权）：显示收到的信息，输入支付密码后提交
 */
abstract class PayPasswordActivity extends BaseActivity {
	Handler handler;
	ProgressDialog progressDialog;
	User user;
	// 1 可提交，2 提交中
	int state = 1;

	private EditText passwordEdit;

	/** 页面布局、标题栏、标题和结果码 */
	abstract void initView();

	/** 提交的字段（不含支付密码） */
	abstract Map<String, String> request();

	/** 提交支付密码：接口与接收结果的 Handler */
	abstract void submit(Map<String, String> map);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = (User) getIntent().getSerializableExtra("user");
		initView();
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		findViewById(R.id.submit).setOnClickListener(new SubmitClickListener(this));
	}

	/**
	 * The title's back button asks whether to leave, and other title buttons submit, through
	 * SubmitClickListener.
	 */
	void initTitle(int titleId, int title) {
		initTitle(findViewById(titleId), getString(title), null)[0].setOnClickListener(new SubmitClickListener(this));
	}

	@Override
	public void submitData(Object... paramsValue) {
		if (passwordEdit.getText().length() == 0) {
			showToastResource(this, R.string.input_pay_psd, 1);
		} else if (state == 1) {
			state = 2;
			Map<String, String> map = new HashMap<String, String>(request());
			map.put("PayPassword", passwordEdit.getText().toString());
			progressDialog = ProgressDialog.show(this, null, getString(R.string.dialog_message));
			submit(map);
		}
	}
}
