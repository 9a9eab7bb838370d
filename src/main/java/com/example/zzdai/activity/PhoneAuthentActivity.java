/*
 * Verifies the user's phone number with two server calls. The send button posts uid and phone to
 * get an SMS code, and the finish button posts uid and the typed code to validate it. Each call
 * runs as a CurrentThread on the thread pool after local checks, with the loading dialog shown,
 * and reports through CurrentHandler with codes 0 to 4. A confirmed send starts TimeCount, which
 * hides the send button for 60 seconds, and a confirmed validation closes the screen. The back
 * arrow and the back key both open a confirmation dialog instead of leaving at once.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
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
import com.example.zzdai.view.CustomDialog;
import com.example.zzdai.view.RtxProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneAuthentActivity extends Activity{
	private Activity activity;
	private EditText et_phone;
	private EditText et_code;
	private TextView start_time;
	private LinearLayout post_btn;
	/**
	 * Cooldown started only after the server confirms that a code was sent.
	 */
	private TimeCount time;
	private LinearLayout enter;
	private View contextView;
	private Dialog current_dialog;
	private Dialog dialog;
	/**
	 * Replaced by each CurrentThread when it runs.
	 */
	private CurrentHandler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_authent);
		SysApplication.getInstance().addActivity(this);
		initView();
	}
	
	private void initView(){
		activity = this;
		//头标题
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("手机认证");
		//返回按钮
		LinearLayout back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				current_dialog.show();
			}
		});
		//获取验证码
		post_btn = (LinearLayout) findViewById(R.id.post_btn);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		dialog = RtxProgressDialog.createLoadingDialog(activity);
		start_time = (TextView) findViewById(R.id.start_time);
		// Starts with no countdown text and the send button visible.
		start_time.setText("");
		post_btn.setVisibility(View.VISIBLE);
		post_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!NetWork.isNetworkAvailable(activity)) {
					Toast.makeText(activity, "请检查网络链接", 1000).show();
				} else {
					// Only a non-empty number that passes RegularUtils.isMobileNO is sent.
					if(RegularUtils.isEmpty(et_phone.getText().toString())){
						Toast.makeText(activity, "请输入手机号", 1000).show();
					}else if(!RegularUtils.isMobileNO(et_phone.getText().toString())){
						Toast.makeText(activity, "手机号格式不匹配", 1000).show();
					}else{
						dialog.show();
						ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(1));
					}
				}
			}
		});
		// 60000 ms in total in 1000 ms steps, so onTick fires about once a second for a minute.
		time = new TimeCount(60000,1000);
		//完成认证
		enter = (LinearLayout) findViewById(R.id.enter);
		enter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!NetWork.isNetworkAvailable(activity)) {
					Toast.makeText(activity, "请检查网络链接", 1000).show();
				}else{
					// The code is only checked for emptiness here; the server decides whether it
					// is right.
					if(RegularUtils.isEmpty(et_phone.getText().toString())){
						Toast.makeText(activity, "认证手机号不能为空", 1000).show();
					}else if(RegularUtils.isEmpty(et_code.getText().toString())){
						Toast.makeText(activity, "验证码不能为空", 1000).show();
					}else{
						dialog.show();
						ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(2));
					}
				}
			}
		});
		
		// Back confirmation layout, inflated once; initDialog needs it set first.
		contextView = LayoutInflater.from(this).inflate(R.layout.custom_back_dialog, null);
		initDialog();
	}
	
	//返回确认dialog
	private void initDialog(){
		current_dialog = new CustomDialog(this , R.style.mystyle);
		current_dialog.addContentView(contextView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
		//自定义退出按钮
		Button confirm_btn = (Button) contextView.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});
		//自定义取消按钮
		Button cancel_btn = (Button) contextView.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				current_dialog.dismiss();
			}
		});
		
	}
	
	/**
	 * Sends the back key to the same confirmation as the back arrow, and returning true skips the
	 * default finish. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			current_dialog.show();
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private class CurrentHandler extends Handler {

		public CurrentHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Maps the worker's codes to UI results: 0 no reply, 1 code sent and countdown started, 2
		 * send refused, 3 phone verified and screen closed, 4 verification refused. Every branch
		 * dismisses the loading dialog, and every branch except 0 shows the server's message.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				dialog.dismiss();
				Toast.makeText(activity, "请检查您的网络连接", 1000).show();
			}
			if(msg.what == 1){
				JSONObject json = (JSONObject) msg.obj;
				dialog.dismiss();
				time.start();
				try {
					Toast.makeText(activity, json.getString("message"), 1000).show();
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
			if(msg.what == 2){
				JSONObject json = (JSONObject) msg.obj;
				dialog.dismiss();
				try {
					Toast.makeText(activity, json.getString("message"), 1000).show();
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
			if(msg.what == 3){
				JSONObject json = (JSONObject) msg.obj;
				dialog.dismiss();
				activity.finish();
				try {
					Toast.makeText(activity, json.getString("message"), 1000).show();
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
			if(msg.what == 4){
				JSONObject json = (JSONObject) msg.obj;
				dialog.dismiss();
				try {
					Toast.makeText(activity, json.getString("message"), 1000).show();
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		}
	}

	// 继承线程
	private class CurrentThread extends Thread implements Runnable {
		/**
		 * Chooses the request. 1 sends a code to the number in et_phone: status 1 posts code 1 and
		 * status 0 posts code 2. 2 validates the code in et_code: status 1 posts code 3 and status
		 * 0 posts code 4.
		 */
		private Integer type;

		public CurrentThread(Integer type) {
			this.type = type;
		}

		@Override
		public void run() {
			super.run();
			Looper curlooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			// When the pool thread has no looper, the handler binds to the main looper, so the
			// replies are handled on the UI thread.
			if (curlooper == null) {
				mHandler = new CurrentHandler(mainLooper);
			} else {
				mHandler = new CurrentHandler(curlooper);
			}
			
			mHandler.removeMessages(0);
			try {
				// The uid comes from Default.json, so a request is only made when that data is
				// set.
				if(Default.json!=null){
					if(type==1){
						JSONObject js = new JSONObject();
						js.put("uid", Default.json.getInt("uid"));
						// The fields are read when the task runs, so the values sent are whatever
						// has been typed at that moment.
						js.put("phone", et_phone.getText().toString());
						BaseRequest request = new BaseRequest(Default.ip+"/Apps/Verify/sendphone", js);
						JSONObject json = request.SendPostRequest();
						// A null reply is reported as a network problem with code 0.
						if (json == null) {
							Message m = mHandler.obtainMessage(0);
							mHandler.sendMessage(m);
							return;
						}
						if (json.getInt("status") == 0) {
							Message m = mHandler.obtainMessage(2, json);
							mHandler.sendMessage(m);
						}
						if (json.getInt("status") == 1) {
							Message m = mHandler.obtainMessage(1, json);
							mHandler.sendMessage(m);
						}
					}
					if(type == 2){
						JSONObject js = new JSONObject();
						js.put("uid", Default.json.getInt("uid"));
						js.put("code", et_code.getText().toString());
						BaseRequest request = new BaseRequest(Default.ip+"/Apps/Verify/validatephone", js);
						JSONObject json = request.SendPostRequest();
						if (json == null) {
							Message m = mHandler.obtainMessage(0);
							mHandler.sendMessage(m);
							return;
						}
						if (json.getInt("status") == 0) {
							Message m = mHandler.obtainMessage(4, json);
							mHandler.sendMessage(m);
						}
						if (json.getInt("status") == 1) {
							Message m = mHandler.obtainMessage(3, json);
							mHandler.sendMessage(m);
						}
					}
				}
			} catch (Exception e) {
				// A reply without a status, or a failed request, still closes the loading dialog
				mHandler.sendMessage(mHandler.obtainMessage(0));
			}
		}
	}
	
	//获取验证码倒计时
	 /**
     * 定义一个倒计时的内部类
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }
        /**
         * Once the 60 seconds run out, the phone field becomes editable again and the send button
         * is shown and clickable again.
         */
        @Override
        public void onFinish() {//计时完毕时触发
        	start_time.setText("");
        	et_phone.setFocusable(true);
        	et_phone.setFocusableInTouchMode(true);
        	post_btn.setBackgroundResource(R.drawable.shape_btn_blue_bg_2);
        	post_btn.setClickable(true);
        	post_btn.setVisibility(View.VISIBLE);
        	NetWork.isNetworkAvailable(activity);
        }
        /**
         * Locks the phone field and the send button while counting. The text shows whole seconds
         * by integer division, so 42700 ms left reads as 42.
         */
        @Override
        public void onTick(long millisUntilFinished){//计时过程显示
        	et_phone.setFocusable(false);
        	post_btn.setClickable(false);
        	post_btn.setBackgroundResource(R.drawable.shape_btn_timer_gray);
        	start_time.setText("发送成功，如果未收到短信验证码，"+millisUntilFinished /1000+"秒后可重新发送");
        	post_btn.setVisibility(View.INVISIBLE);
        	
        }
    }
}
