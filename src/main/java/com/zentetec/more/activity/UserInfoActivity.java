/*
 * Pre-fills the form from the caller's RealName, IdentificationNo, Mobile and Email params, checks
 * it on submit and posts the corrected fields with the sid and sidsigninfo extras to the
 * open-account action. Replies go to UserInfoHandler. A screen started from here has its result
 * passed up to the caller before this activity finishes.
 */
package com.zentetec.more.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;

import com.zentetec.more.R;
import com.zentetec.more.basil.BaseActivity;
import com.zentetec.more.basil.Conts;
import com.zentetec.more.bean.ParamMap;
import com.zentetec.more.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 开户资料不全（flag 7）：补全姓名、身份证、手机、邮箱后再次提交
 */
public class UserInfoActivity extends BaseActivity {
	Handler handler;
	ProgressDialog progressDialog;
	ParamMap paramMap;

	private String sid;
	private String sidSignInfo;
	private EditText nameEdit;
	private EditText idcardEdit;
	private EditText mobileEdit;
	private EditText emailEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		resultCode = 100;
		// The title's back button asks whether to leave; other title buttons submit the form.
		initTitle(findViewById(R.id.userinfo_title), getString(R.string.register_title), null)[0].setOnClickListener(new SubmitClickListener(this));

		handler = new UserInfoHandler(this);
		paramMap = (ParamMap) getIntent().getSerializableExtra("params");
		sid = getIntent().getStringExtra("sid");
		sidSignInfo = getIntent().getStringExtra("sidsigninfo");

		// A key missing from params leaves its field empty.
		Map params = paramMap.getMap();
		nameEdit = (EditText) findViewById(R.id.user_name_edit);
		nameEdit.setText((String) params.get("RealName"));
		idcardEdit = (EditText) findViewById(R.id.user_idcar_edit);
		idcardEdit.setText((String) params.get("IdentificationNo"));
		mobileEdit = (EditText) findViewById(R.id.user_mobile_edit);
		mobileEdit.setText((String) params.get("Mobile"));
		emailEdit = (EditText) findViewById(R.id.user_email_edit);
		emailEdit.setText((String) params.get("Email"));
		findViewById(R.id.submit).setOnClickListener(new SubmitClickListener(this));
	}

	@Override
	public void submitData(Object... paramsValue) {
		// All four values are trimmed before checking and sending.
		String name = nameEdit.getText().toString().trim();
		String idcard = idcardEdit.getText().toString().trim();
		String mobile = mobileEdit.getText().toString().trim();
		String email = emailEdit.getText().toString().trim();
		if (name.length() == 0) {
			showToastResource(this, R.string.input_username, 1);
		} else if (idcard.length() == 0) {
			showToastResource(this, R.string.input_idcard, 1);
		} else if (!StringUtil.isMobile(mobile)) {
			showToastResource(this, R.string.input_mobile, 1);
		} else if (email.length() > 0 && !StringUtil.isEmail(email)) {
			showToastResource(this, R.string.input_email, 1);
		} else {
			// Trimmed values are written back into paramMap's own map, so paramMap itself now
			// holds the corrections.
			Map params = paramMap.getMap();
			params.put("RealName", name);
			params.put("IdentificationNo", idcard);
			params.put("Mobile", mobile);
			params.put("Email", email);
			// The copy keeps tempid and sidsigninfo out of paramMap.
			Map<String, String> map = new HashMap<String, String>(params);
			map.put("tempid", sid);
			map.put("sidsigninfo", sidSignInfo);
			progressDialog = ProgressDialog.show(this, null, getString(R.string.dialog_message));
			post(handler, Conts.getKaihuAction(), map, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Pass the started screen's result code and data to the caller unchanged and close this
		// form.
		setResult(resultCode, data);
		finish();
	}
}
