/*
 * Binds an existing account to the platform in two requests. Tapping a row selects it and at once
 * posts that account's baseId, MoneymoremoreId and tempid for verification. Submitting needs a
 * selection, a mid on that row and a login password. It then posts the caller's params plus
 * tempid, mid and LoginPassword, and state keeps a second bind from being sent while one is out.
 */
package com.zentetec.more.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentetec.more.R;
import com.zentetec.more.adapter.BindAdapter;
import com.zentetec.more.basil.BaseActivity;
import com.zentetec.more.basil.Conts;
import com.zentetec.more.bean.ParamMap;
import com.zentetec.more.bean.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已有账户（flag 1-5）：选择账户、验证后以登录密码绑定到平台
 */
public class BindActivity extends BaseActivity {
	Handler handler;
	ProgressDialog progressDialog;
	User user;
	List<Map<Object, Object>> loanList;
	BindAdapter bindAdapter;
	/**
	 * -1 means no row chosen yet; submitData checks it before indexing loanList.
	 */
	int selectedIndex = -1;

	private ParamMap paramMap;
	private EditText passwordEdit;
	// 1 可提交，2 绑定中
	private int state = 1;

	/**
	 * Lets other classes in the package set state back to 1 so another bind can be sent.
	 */
	static void setState(BindActivity activity, int state) {
		activity.state = state;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);
		resultCode = 200;
		initTitle(findViewById(R.id.bind_title), getString(R.string.bind_title), null)[0].setOnClickListener(new SubmitClickListener(this));

		handler = new BindActivityHandler(this);
		user = (User) getIntent().getSerializableExtra("user");
		paramMap = (ParamMap) getIntent().getSerializableExtra("params");
		// A null loan list becomes an empty one, so the adapter and the loanList lookups always
		// have a list.
		loanList = user.getLoanList() == null ? new ArrayList<Map<Object, Object>>() : user.getLoanList();

		int[] flagMessages = { R.string.flag_1, R.string.flag_2, R.string.flag_3, R.string.flag_4, R.string.flag_5 };
		// A flag maps to flagMessages[flag - 1]; for example flag 3 shows flag_3, and any flag
		// outside 1 to 5 keeps the layout's own text.
		if (user.getFlag() >= 1 && user.getFlag() <= flagMessages.length) {
			((TextView) findViewById(R.id.bind_message)).setText(flagMessages[user.getFlag() - 1]);
		}
		((TextView) findViewById(R.id.register_mdd_name)).setText(user.getRealname());
		((TextView) findViewById(R.id.id_card)).setText(user.getIdcard());

		bindAdapter = new BindAdapter(loanList, this, user);
		ListView listView = (ListView) findViewById(R.id.bind_listview);
		listView.setAdapter(bindAdapter);
		final BindItemClickListener itemClickListener = new BindItemClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item listener has to run first, because checkAccount reads selectedIndex to
				// find the row to verify.
				itemClickListener.onItemClick(parent, view, position, id);
				checkAccount();
			}
		});
		passwordEdit = (EditText) findViewById(R.id.user_logid_psd_edit);
		findViewById(R.id.bind_submit_btn).setOnClickListener(new SubmitClickListener(this));
	}

	/** 验证所选账户，结果中的 mid 记在该账户上 */
	private void checkAccount() {
		Map<Object, Object> loan = loanList.get(selectedIndex);
		Map<String, String> map = new HashMap<String, String>();
		map.put("baseId", String.valueOf(loan.get("baseId")));
		map.put("MoneymoremoreId", String.valueOf(loan.get("moneymoremoreId")));
		map.put("tempid", user.getRid());
		// The final true makes this verification dialog cancelable, unlike the one shown for the
		// bind request.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.dialog_message), false, true);
		post(handler, Conts.getSendBaseidAction(), map, 200);
	}

	@Override
	public void submitData(Object... paramsValue) {
		String password = passwordEdit.getText().toString();
		if (selectedIndex == -1) {
			showToastResource(this, R.string.bind_else_message, 1);
		} else if (loanList.get(selectedIndex).get("mid") == null) {
			showToastString(this, "账户验证失败，请点击重新验证", 1);
		} else if (password.length() == 0) {
			showToastResource(this, R.string.input_login_pad, 1);
		} else if (state == 1) {
			state = 2;
			// Copy the caller's params so the added fields leave paramMap's own map unchanged.
			Map<String, String> map = new HashMap<String, String>(paramMap.getMap());
			map.put("tempid", user.getRid());
			map.put("mid", String.valueOf(loanList.get(selectedIndex).get("mid")));
			map.put("LoginPassword", password);
			progressDialog = ProgressDialog.show(this, null, getString(R.string.dialog_message));
			post(handler, Conts.getRegisterBind(), map, 300);
		}
	}
}
