/*
 * Lets the user change their password: the enter button checks three fields in order, and only
 * when all checks pass does it show a loading dialog and queue a CurrentThread on the shared
 * thread pool. That task posts the uid, the old password and the new password to the changepwd
 * endpoint. It reports back through a CurrentHandler, which the task itself creates and stores in
 * the mHandler field. Message 0 means no reply or a JSON error, 1 means status 1 and closes the
 * page, and 2 means status 0 and keeps the page open; each of these dismisses the dialog and shows
 * a toast.
 */
package com.example.zzdai.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * 修改密码页
 */
public class ChangePsdActivity extends Activity {
	private Activity context;
	private EditText et_one, et_two, et_three;
	/**
	 * Assigned anew by each CurrentThread run, so it always refers to the handler of the most
	 * recent request.
	 */
	private CurrentHandler mHandler;
	/**
	 * Created once in initView and reused by every request; each handled message kind dismisses
	 * it.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_psd);
		SysApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		context = this;
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("修改密码");
		LinearLayout back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				context.finish();
			}
		});
		et_one = (EditText) findViewById(R.id.et_one);
		et_two = (EditText) findViewById(R.id.et_two);
		et_three = (EditText) findViewById(R.id.et_three);
		Button enter = (Button) findViewById(R.id.enter);
		// 初始化转圈动画
		dialog = RtxProgressDialog.createLoadingDialog(context);
		// The checks stop at the first failure, so only one toast appears. The length check counts
		// characters of the new password and allows 6 to 16 inclusive, so 5 characters fail and 16
		// pass. The confirm field is compared only after the new password has passed.
		enter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 先检查网络链接
				if (!NetWork.isNetworkAvailable(context)) {
					Toast.makeText(context, "请检查网络链接", 1000)
							.show();
				} else if (RegularUtils.isEmpty(et_one.getText().toString())) {
					Toast.makeText(context, "原密码为空", 1000)
							.show();
				} else if (RegularUtils.isEmpty(et_two.getText().toString())) {
					Toast.makeText(context, "新密码为空", 1000)
							.show();
				} else if (et_two.getText().toString().length() < 6
						| et_two.getText().toString().length() > 16) {
					Toast.makeText(context, "请输入6-16个字母、数字、汉字、下划线",
							1000).show();
				} else if (RegularUtils.isEmpty(et_three.getText().toString())) {
					Toast.makeText(context, "确认密码为空", 1000)
							.show();
				} else if (!et_two.getText().toString()
						.equals(et_three.getText().toString())) {
					Toast.makeText(context, "新密码两次输入不一致",
							1000).show();
				} else {
					dialog.show();
					// 修改密码线程
					ThreadPoolManager.getInstance().addTaskAll(
							new CurrentThread());
				}
			}
		});
	}

	// 修改密码 线程-----------------------------------------------------------------------------
	private class CurrentThread extends Thread implements Runnable {
		@Override
		public void run() {
			super.run();
			Message m = null;
			// When this thread has no Looper, the handler is bound to the main looper, so
			// handleMessage runs on the UI thread, where it touches the dialog and shows toasts.
			Looper curlooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			if (curlooper == null) {
				mHandler = new CurrentHandler(mainLooper);
			} else {
				mHandler = new CurrentHandler(curlooper);
			}
			mHandler.removeMessages(0);
			// 向post提交的json---------------------------------------
			try {
				JSONObject js = new JSONObject();
				// Requires Default.json to already hold a uid; if it does not, getInt throws
				// JSONException and the failure message is sent.
				js.put("uid", Default.json.getInt("uid"));
				js.put("oldpwd", et_one.getText().toString());
				js.put("newpwd", et_two.getText().toString());
				// 实例化post类----------------------------------------
				BaseRequest request = new BaseRequest(Default.ip
						+ "/Apps/Mcenter/changepwd", js);
				JSONObject json = request.SendPostRequest();
				// A null reply is treated like a network failure: message 0 is sent and the method
				// returns, so the status checks below never read a null object.
				if (json == null) {
					m = mHandler.obtainMessage(0);
					mHandler.sendMessage(m);
					return;
				}
				// Status 0 maps to message 2 and status 1 maps to message 1; the reply object
				// travels as msg.obj so the handler can read its message text.
				if (json.getInt("status") == 0) {
					m = mHandler.obtainMessage(2, json);
					mHandler.sendMessage(m);
				}
				if (json.getInt("status") == 1) {
					m = mHandler.obtainMessage(1, json);
					mHandler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(0));
			}
		}
	}

	// 修改密码结果 Handler-----------------------------------------------------------------------------
	private class CurrentHandler extends Handler {
		public CurrentHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject end_json;
			// Each branch dismisses the shared dialog first. Only message 1 closes the page, so
			// after message 0 or 2 the user can edit the fields and try again.
			if (msg.what == 0) {
				dialog.dismiss();
				Toast.makeText(context, "请检查您的网络链接", 1000)
						.show();
			}
			if (msg.what == 1) {
				dialog.dismiss();
				end_json = (JSONObject) msg.obj;
				try {
					Toast.makeText(context, end_json.getString("message"),
							1000).show();
					context.finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (msg.what == 2) {
				dialog.dismiss();
				end_json = (JSONObject) msg.obj;
				try {
					Toast.makeText(context, end_json.getString("message"),
							1000).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
