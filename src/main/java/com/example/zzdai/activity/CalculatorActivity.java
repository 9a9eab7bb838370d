/*
 * Calculator screen for one investment listing: it reads the listing's fields from the launching
 * Intent, shows its rate and term, and checks an entered amount against the range min_money to
 * need. On a valid press it shows a loading dialog and queues a CurrentThread. That thread posts
 * type, id, need and the amount as JSON and hands the reply to CurrentHandler as message 0 (no
 * reply) or message 1 (the reply object). Message 1 fills the three amount labels and stores three
 * percentages. A separate thread then raises each progress bar one step per 10 ms up to its
 * rounded percentage.
 */
package com.example.zzdai.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zzdai.R;
import com.example.zzdai.ecom.BaseRequest;
import com.example.zzdai.ecom.Default;
import com.example.zzdai.ecom.ThreadPoolManager;
import com.example.zzdai.utils.RegularUtils;
import com.example.zzdai.utils.SysApplication;
import com.example.zzdai.view.RtxProgressDialog;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CalculatorActivity extends Activity {
	
	private TextView tx_pingta,tx_jijin,tx_yinhang;
	
	private ProgressBar progress_1,progress_2,progress_3;
	
	/**
	 * Values from the Intent extras; need is both the upper bound of the amount and the
	 * full-listing marker when it equals "0".
	 */
	private String id,type,rate,time,min_money,need;
	private Activity context;
	
	private CurrentHandler mHandler;
	private Dialog dialog;
	/**
	 * Percentages from the latest reply; they stay null until the first message 1 arrives, which
	 * is what the click handler tests before resetting the bars.
	 */
	private Double dou_pingtai,dou_jijin,dou_yinhang;
	
	private EditText et_js_money;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculator);
		SysApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		context = this;
		//获取数据
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		rate = getIntent().getStringExtra("rate");
		time = getIntent().getStringExtra("time");
		min_money = getIntent().getStringExtra("min_money");
		need = getIntent().getStringExtra("need");
		
		
		
		tx_pingta = (TextView) findViewById(R.id.tx_pingtai);
		tx_jijin = (TextView) findViewById(R.id.tx_jijin);
		tx_yinhang = (TextView) findViewById(R.id.tx_yinhang);
		
		
		TextView is_month_day = (TextView) findViewById(R.id.is_month_day);
		TextView year_rate = (TextView) findViewById(R.id.year_rate);
		TextView times = (TextView) findViewById(R.id.time);
		year_rate.setText(rate);
		times.setText(time);
		// Type "2" leaves the unit label blank; otherwise repayment_type "1" gives days and any
		// other value, including an absent one, gives months (for example "3" shows "个月").
		if (type.equals("2")) {
			is_month_day.setText("");
		} else {
			if (RegularUtils.isEmpty(getIntent().getStringExtra(
					"repayment_type"))) {
				is_month_day.setText("个月");
			} else {
				if (getIntent().getStringExtra("repayment_type").equals("1")) {
					is_month_day.setText("天");
				} else {
					is_month_day.setText("个月");
				}
			}

		}
		times.setText(time);
		
		dialog = RtxProgressDialog.createLoadingDialog(this);
		// 获取返回按钮的实例
		LinearLayout back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
               context.finish();
			}
		});
		
		 progress_1=(ProgressBar)findViewById(R.id.progress_1);
		 progress_2=(ProgressBar)findViewById(R.id.progress_2);
		 progress_3=(ProgressBar)findViewById(R.id.progress_3);
		 
		 // With a maximum of 100, one increment equals one percent, so a reward_percent of 37.6
		 // rounds to 38 steps.
		 progress_1.setMax(100);
		 progress_2.setMax(100);
		 progress_3.setMax(100);
		 
		 et_js_money = (EditText) findViewById(R.id.et_js_money);
		 // A remaining amount of "0" disables input; otherwise the hint shows the allowed range,
		 // for example "(100~5000元)".
		 if(need.equals("0")){
			 et_js_money.setHint("此标已满！");
			 et_js_money.setEnabled(false);
		 }else{
			 et_js_money.setHint("("+min_money+"~"+need+"元)");
		 }
		 
		 Button post_enter = (Button) findViewById(R.id.post_enter);
		 post_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Bars are cleared only once an earlier result exists, so the next animation
				// starts from zero instead of adding to the old fill.
				if(dou_pingtai!=null){
				progress_1.setProgress(0);
				progress_2.setProgress(0);
				progress_3.setProgress(0);
				}
				if(need.equals("0")){
					Toast.makeText(context, "此标已满！", 1000).show();
				}else{
				if(TextUtils.isEmpty(et_js_money.getText().toString())){
					Toast.makeText(context, "请输入投资金额！", 1000).show();
				}else{
					// Non-numeric input, such as a lone ".", gets the range message too. The
					// non-short-circuit | evaluates both bounds; the range is inclusive of
					// min_money and need.
					try {
						if((Double.valueOf(et_js_money.getText().toString())<Double.valueOf(min_money))
								|(Double.valueOf(et_js_money.getText().toString())>Double.valueOf(need))){
							Toast.makeText(context, "计算金额只能在"+min_money+"~"+need+"元之间", 1000).show();
						}
						else{
							// The dialog opens before the task is queued; both message branches in
							// CurrentHandler dismiss it.
							dialog.show();
							ThreadPoolManager.getInstance().addTaskAll(new CurrentThread());
						}	
					} catch (NumberFormatException e) {
						Toast.makeText(context, "计算金额只能在"+min_money+"~"+need+"元之间", 1000).show();
					}
				}
			}	
			}
		});
		 
	}



	


	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * Passed to the pool as a Runnable; its run builds and sends the request, then reports through
	 * mHandler.
	 */
	private class CurrentThread extends Thread implements Runnable {
		@Override
		public void run() {
			super.run();
			// 获取当前线程的Looper
			Looper curlooper = Looper.myLooper();
			// 获取主线程的Looper
			Looper mainLooper = Looper.getMainLooper();
			// When the running thread has no Looper the handler binds to the main Looper, so
			// handleMessage runs on the UI thread and may touch the views.
			if (curlooper == null) {
				mHandler = new CurrentHandler(mainLooper);
			} else {
				mHandler = new CurrentHandler(curlooper);
			}
			// 在新线程中发送消息时，若已有消息从队列中移除
			mHandler.removeMessages(0);
			try {
				//发送消息
				JSONObject js = new JSONObject();
				js.put("type", type);
				js.put("id", id);
				js.put("need", need);
				// The amount is read from the field when the task runs, not when the button was
				// pressed.
				js.put("amount", et_js_money.getText().toString());
				
				BaseRequest request = new BaseRequest(Default.ip+"/Apps/Main/tool_sum", js);
				JSONObject json = request.SendPostRequest();
				
				// A null reply becomes message 0 (network toast); any other reply travels as
				// message 1 with the JSON in obj.
				if (json == null) {
					Message m = mHandler.obtainMessage(0);
					mHandler.sendMessage(m);
				}else{
					Message m = mHandler.obtainMessage(1,json);
					mHandler.sendMessage(m);
				}
			

			} catch (Exception e) {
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
			// Only codes 0 and 1 are handled; both are checked independently.
			if (msg.what == 0) {
				dialog.dismiss();
				Toast.makeText(context, "请检查网络", 1000).show();
			}
			if (msg.what == 1) {
				dialog.dismiss();
				JSONObject js = (JSONObject)msg.obj;
				//将数据解析
				Double pingtai,jijin,yinhang;
				
				try {
					 pingtai = js.getDouble("reward_rate");
					 jijin = js.getDouble("fund");
					 yinhang = js.getDouble("bank");
					 
					 // At most two decimals, rounded toward negative infinity, with grouping size
					 // 0; values above 10000 are shown in units of ten thousand, so 12345.678
					 // becomes "1.23万元", while exactly 10000 stays "10000元" and 9999.999 floors to
					 // "9999.99元".
					 DecimalFormat formater=new DecimalFormat();
					 formater.setMaximumFractionDigits(2);                    
					 
					 formater.setGroupingSize(0);                     
					 
					 formater.setRoundingMode(RoundingMode.FLOOR); 
					 if(pingtai>10000){
						 tx_pingta.setText(formater.format(pingtai/10000)+"万元");
					 }else{
						 tx_pingta.setText(formater.format(pingtai)+"元");
					 }
					 if(jijin>10000){
						 tx_jijin.setText(formater.format(jijin/10000)+"万元");
					 }else{
						 tx_jijin.setText(formater.format(jijin)+"元");
					 }
					 if(yinhang>10000){
						 tx_yinhang.setText(formater.format(yinhang/10000)+"万元");
					 }else{
						 tx_yinhang.setText(formater.format(yinhang)+"元");
					 }
					 
					 
					//百分比
					 dou_pingtai = js.getDouble("reward_percent");
					 dou_jijin = js.getDouble("fund_percent");
					 dou_yinhang = js.getDouble("bank_percent");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				//进度条
				new Thread(new Runnable() {
					public void run() {// 耗时的操作
						try {
							//平台
							int int_dp = (int) Math.round(dou_pingtai);
							for (int i = 0; i < int_dp; i++) {
								Thread.sleep(10);
								progress_1.incrementProgressBy(1);
								}
							//基金
							int int_dj = (int) Math.round(dou_jijin);
							for (int i = 0; i < int_dj; i++) {
								Thread.sleep(10);
								progress_2.incrementProgressBy(1);
								}
							//银行
							int int_dy = (int) Math.round(dou_yinhang);
							for (int i = 0; i < int_dy; i++) {
								Thread.sleep(10);
								progress_3.incrementProgressBy(1);
								}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				
			
			}
		}
	}


}
