/*
 * Email verification screen: the user enters an address, taps the send button, and after local
 * checks a pooled CurrentThread posts the address and the stored uid to the server. The reply
 * comes back through CurrentHandler as a message code. The handler dismisses the loading dialog,
 * shows the server message and, on success, starts a 60-second TimeCount. While it counts, the
 * button is disabled and shows the seconds left. When the count ends the button is re-enabled and
 * a second request type asks the server for the user's verification state, closing the screen once
 * the email is marked verified.
 */
package com.example.zzdai.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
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

/*
 * 邮箱认证界面
 */

public class EmailAuthentActivity extends Activity {

	private EditText et_email;                     //邮箱地址
	/**
	 * Recreated by every CurrentThread run before it sends, so the handler that receives a reply
	 * is the one built by the latest request.
	 */
	private CurrentHandler mHandler;               
	private Activity activity;
	private Dialog dialog;
	private LinearLayout post_btn;                 //发送验证邮件按钮
	private TextView start_time;                   //倒计时
	/**
	 * Created once in initView and started only after a successful send (message code 1).
	 */
	private TimeCount time; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_authent);
		
		SysApplication.getInstance().addActivity(EmailAuthentActivity.this);
		
		initView();
		
	}

	private void initView() {
		
		activity = this;
		
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("邮箱认证");
		LinearLayout back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});
        
		et_email = (EditText) findViewById(R.id.et_email);
		dialog = RtxProgressDialog.createLoadingDialog(activity);
		
		post_btn = (LinearLayout) findViewById(R.id.post_btn);
		post_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
                // Checks run in order: network, empty field, then address format; only when all
                // pass is the dialog shown and a type-1 request queued.
                if (!NetWork.isNetworkAvailable(activity)) {
					Toast.makeText(activity, "请检查您的网络链接",
							1000).show();
				} else {
                    
					if(RegularUtils.isEmpty(et_email.getText().toString())){
						Toast.makeText(activity, "认证邮箱不能为空",
								1000).show();
					}else if(!RegularUtils.isEmail(et_email.getText().toString())){
						Toast.makeText(activity, "邮箱格式不匹配",
								1000).show();
					}else{
						dialog.show();
						ThreadPoolManager.getInstance().addTaskAll(
								new CurrentThread(1));
					}
				}
				
			}
		});
		
		start_time = (TextView) findViewById(R.id.start_time);
		time = new TimeCount(60000, 1000);//构造CountDownTimer对象
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 定制Handler消息的传递
	 */
	private class CurrentHandler extends Handler {
		public CurrentHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes: 0 means no reply, 1 means sent (status 1), 2 means refused (status 0), 4 is
			// the status query result; each code is matched by its own if, not else-if.
			if (msg.what == 0) {
				dialog.dismiss();
				Toast.makeText(activity, "请检查您的网络连接",
						1000).show();
			}

			if (msg.what == 1) {
				JSONObject json = (JSONObject) msg.obj;
				dialog.dismiss();
				// Starting the countdown here is what disables the send button for the next 60
				// seconds.
				time.start();
				
				try {
					Toast.makeText(activity, json.getString("message"),
							1000).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if (msg.what == 2) {
				JSONObject json = (JSONObject) msg.obj;
				dialog.dismiss();
                
				try {
					Toast.makeText(activity, json.getString("message"),
							1000).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if (msg.what == 4) {
				JSONObject json = (JSONObject) msg.obj;
				try {
					// Only email_status 1 closes the screen; any other value leaves it open so the
					// user can send again.
					if(json.getInt("email_status") == 1){
						activity.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 设置网络请求
	 */
	private class CurrentThread extends Thread implements Runnable {
		private Integer type;

		public CurrentThread(Integer type) {
			this.type = type;
		}

		public void run() {
			super.run();
			// When the running thread has no Looper, the handler is bound to the main looper, so
			// handleMessage runs on the UI thread and may touch views and the dialog.
			Looper curlooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			if (curlooper == null) {
				mHandler = new CurrentHandler(mainLooper);
			} else {
				mHandler = new CurrentHandler(curlooper);
			}
			mHandler.removeMessages(0);
			
			try {
				// Default.json supplies the uid; while it is null neither request is sent.
				if (Default.json != null) {
					
					/*
					 * 发送认证邮件
					 */
					if (type == 1) {
						JSONObject js = new JSONObject();
						js.put("email", et_email.getText().toString());
						js.put("uid", Default.json.getInt("uid"));
						
						BaseRequest request = new BaseRequest(Default.ip + "/Apps/verify/emailverify", js);// 创建请求类对象

						JSONObject json = request.SendPostRequest();
						Message m;

						if (json == null) {
							m = mHandler.obtainMessage(0);
							mHandler.sendMessage(m);
						}
                        // Status 0 maps to code 2 and status 1 to code 1, both carrying the reply
                        // so the handler can show its message field.
                        if(json.getInt("status") == 0){
                        	m = mHandler.obtainMessage(2, json);
							mHandler.sendMessage(m);
                        }
                        if(json.getInt("status") == 1){
                        	m = mHandler.obtainMessage(1, json);
							mHandler.sendMessage(m);
                        }
					}
					
					/*
					 * 查询用户认证状态
					 */
					if (type == 2) {
						JSONObject js = new JSONObject();
						js.put("uid", Default.json.getInt("uid"));
						
						BaseRequest request = new BaseRequest(Default.ip + "/Apps/verify/verify", js);// 创建请求类对象

						JSONObject json = request.SendPostRequest();
						
						Message m;

						if (json == null) {
							m = mHandler.obtainMessage(3);
							mHandler.sendMessage(m);
						}
						
						// Only a status 1 reply is passed on as code 4; the handler then reads
						// email_status from it.
						if(json.getInt("status") == 1){
							m = mHandler.obtainMessage(4, json);
							mHandler.sendMessage(m);
                        }
					}
				}
			} catch (Exception ex) {
			}

		}
	}
	
	/*
	 * 倒计时类
	 */
	class TimeCount extends CountDownTimer {        
		/**
		 * Built in initView with 60000 ms in total and a tick every 1000 ms.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
		
		@Override
		public void onFinish() {
			start_time.setText("发送");
			post_btn.setBackgroundResource(R.drawable.shape_btn_blue_bg_2);
			post_btn.setClickable(true);
			
			// The status query runs only when the network is up; otherwise the button is just
			// re-enabled.
			if (NetWork.isNetworkAvailable(activity)) {
				ThreadPoolManager.getInstance().addTaskAll(
						new CurrentThread(2));
			}
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			post_btn.setClickable(false);
			post_btn.setBackgroundResource(R.drawable.shape_btn_timer_gray);
			// Whole seconds left, by integer division: 45300 ms shows as 45秒.
			start_time.setText(millisUntilFinished / 1000 +"秒");
		}
	}
}
