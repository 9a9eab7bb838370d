package com.example.zzdai.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zzdai.R;
import com.example.zzdai.ecom.BaseRequest;
import com.example.zzdai.ecom.Default;
import com.example.zzdai.ecom.ThreadPoolManager;
import com.example.zzdai.utils.NetWork;
import com.example.zzdai.utils.RegularUtils;
import com.example.zzdai.utils.SysApplication;
import com.example.zzdai.view.RtxProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证：提交真实姓名与身份证号码，由平台审核
 */
public class NameAuthentActivity extends Activity {
	private Activity activity;
	private EditText et_real_name, et_idcard;
	private Dialog dialog;
	private CurrentHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name_authent);
		SysApplication.getInstance().addActivity(this);
		activity = this;
		((TextView) findViewById(R.id.title)).setText("实名认证");
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		et_real_name = (EditText) findViewById(R.id.et_real_name);
		et_idcard = (EditText) findViewById(R.id.et_idcard);
		dialog = RtxProgressDialog.createLoadingDialog(this);
		findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWork.isNetworkAvailable(activity)) {
					Toast.makeText(activity, "请检查网络链接", 1000).show();
				} else if (RegularUtils.isEmpty(et_real_name.getText().toString())) {
					Toast.makeText(activity, "真实姓名不能为空", 1000).show();
				} else if (!et_idcard.getText().toString().matches("\\d{17}[\\dXx]")) {
					Toast.makeText(activity, "请输入18位身份证号码", 1000).show();
				} else {
					dialog.show();
					ThreadPoolManager.getInstance().addTaskAll(new CurrentThread());
				}
			}
		});
	}

	/** what 0 无响应，1 已提交（关闭页面），2 被拒绝 */
	private class CurrentHandler extends Handler {
		public CurrentHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialog.dismiss();
			if (msg.what == 0) {
				Toast.makeText(activity, "请检查您的网络链接", 1000).show();
				return;
			}
			try {
				Toast.makeText(activity, ((JSONObject) msg.obj).getString("message"), 1000).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (msg.what == 1) {
				activity.finish();
			}
		}
	}

	private class CurrentThread extends Thread implements Runnable {
		@Override
		public void run() {
			super.run();
			mHandler = new CurrentHandler(Looper.getMainLooper());
			try {
				JSONObject js = new JSONObject();
				js.put("uid", Default.json.getInt("uid"));
				js.put("real_name", et_real_name.getText().toString().trim());
				js.put("idcard", et_idcard.getText().toString());
				JSONObject json = new BaseRequest(Default.ip + "/Apps/verify/idverify", js).SendPostRequest();
				if (json == null) {
					mHandler.sendEmptyMessage(0);
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(json.getInt("status") == 1 ? 1 : 2, json));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
