/*
 * Shows whether the user's email, phone and identity are verified, and lets each unverified row
 * open its authentication screen. Each onStart queues a CurrentThread that posts the uid to the
 * verify endpoint. The thread hands the reply to CurrentHandler as message 1, or sends message 0
 * on no reply or any exception. The handler sets each row's status text and arrow icon, and it
 * removes the row's click listener once that item is verified or, for identity, under review.
 */
package com.example.zzdai.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zzdai.R;
import com.example.zzdai.ecom.BaseRequest;
import com.example.zzdai.ecom.Default;
import com.example.zzdai.ecom.ThreadPoolManager;
import com.example.zzdai.utils.NetWork;
import com.example.zzdai.utils.SysApplication;
import com.example.zzdai.view.RtxProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationCenterActivity extends Activity {

	private Activity context;
	private RelativeLayout name_renzheng_btn;
	private RelativeLayout email_renzheng_btn;
	private RelativeLayout phone_renzheng_btn;
	private CurrentHandler mHandler;
	private Dialog dialog;
	private TextView email_txt, phone_txt, name_txt;
	
	/**
	 * Arrow icons on the email, phone and identity rows, made invisible once that row stops being
	 * clickable.
	 */
	ImageView image_one,image_two,image_three;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certification_center);

		SysApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		context = this;

		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("认证中心");
		LinearLayout back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				context.finish();
			}
		});

		email_renzheng_btn = (RelativeLayout) findViewById(R.id.email_renzheng_btn);
		email_renzheng_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, EmailAuthentActivity.class);
				context.startActivity(intent);
			}
		});

		phone_renzheng_btn = (RelativeLayout) findViewById(R.id.phone_renzheng_btn);
		phone_renzheng_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, PhoneAuthentActivity.class);
				context.startActivity(intent);
			}
		});
		name_renzheng_btn = (RelativeLayout) findViewById(R.id.name_renzheng_btn);
		name_renzheng_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, NameAuthentActivity.class);
				context.startActivity(intent);
			}
		});

		email_txt = (TextView) findViewById(R.id.email_txt);
		phone_txt = (TextView) findViewById(R.id.phone_txt);
		name_txt = (TextView) findViewById(R.id.name_txt);
		
		image_one=(ImageView)findViewById(R.id.image_one);
		image_two=(ImageView)findViewById(R.id.image_two);
		image_three=(ImageView)findViewById(R.id.image_three);

		// Created once per activity instance, while onStart, which shows it, may run many times.
		dialog = RtxProgressDialog.createLoadingDialog(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs again on return from an authentication screen, so the statuses are
		// refetched each time the screen comes back.
		if (!NetWork.isNetworkAvailable(this)) {
			Toast.makeText(this, "请检查网络链接", 1000).show();
		} else {
			dialog.show();

			ThreadPoolManager.getInstance().addTaskAll(new CurrentThread());
		}
	}

	private class CurrentThread extends Thread implements Runnable {

		@Override
		public void run() {
			super.run();
			Looper curlooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();

			// A thread without a looper binds the handler to the main looper, so the view updates
			// in handleMessage run on the UI thread.
			if (curlooper == null) {
				mHandler = new CurrentHandler(mainLooper);
			} else {
				mHandler = new CurrentHandler(curlooper);
			}
			mHandler.removeMessages(0);

			// Any exception, including a missing uid, ends the task with the failure message, so
			// the loading dialog is closed.
			try {
				JSONObject js = new JSONObject();
				js.put("uid", Default.json.getInt("uid"));

				BaseRequest request = new BaseRequest(
						Default.ip + "/Apps/verify/verify", js);
				JSONObject json = request.SendPostRequest();

				if (json == null) {
					Message m = mHandler.obtainMessage(0);
					mHandler.sendMessage(m);
				} else {
					Message m = mHandler.obtainMessage(1, json);
					mHandler.sendMessage(m);
				}
			} catch (Exception e) {
				mHandler.sendMessage(mHandler.obtainMessage(0));
			}
		}
	}

	private class CurrentHandler extends Handler {

		public CurrentHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Message 0 covers both a null reply and any exception in the task; message 1 carries
			// the reply.
			if (msg.what == 0) {
				dialog.dismiss();
				Toast.makeText(context, "网络连接失败,请检查您的网络", 1000).show();
			}
			if (msg.what == 1) {
				JSONObject json = (JSONObject) msg.obj;
				dialog.dismiss();
				try {
					// Status 1 shows verified, hides the arrow (4 is View.INVISIBLE) and removes
					// the listener. Listeners are set only in initView, so a later status of 0
					// does not bring them back.
					if (json.getInt("email_status") == 1) {
						email_txt.setText("已认证");
						image_one.setVisibility(4);
						email_renzheng_btn.setOnClickListener(null);
					} else {
						email_txt.setText("未认证");
						image_one.setVisibility(View.VISIBLE);
					}

					if (json.getInt("phone_status") == 1) {
						phone_txt.setText("已认证");
						image_two.setVisibility(4);
						phone_renzheng_btn.setOnClickListener(null);
					} else {
						phone_txt.setText("未认证");
						image_two.setVisibility(View.VISIBLE);
					}

					// id_status is handled for 1 (verified), 2 (under review, also locked) and 0
					// (not verified); any other value leaves the name row unchanged.
					if (json.getInt("id_status") == 1) {
						name_txt.setText("已认证");
						image_three.setVisibility(4);
						name_renzheng_btn.setOnClickListener(null);
					}
					if (json.getInt("id_status") == 2) {
					    name_txt.setText("审核中");
					    image_three.setVisibility(4);
						name_renzheng_btn.setOnClickListener(null);
					}
					if (json.getInt("id_status") == 0){
						name_txt.setText("未认证");
						image_three.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					// A missing status key ends the update here, so the rows after it keep their
					// layout text or the previous load's values.
					e.printStackTrace();
				}
			}
		}
	}
}
