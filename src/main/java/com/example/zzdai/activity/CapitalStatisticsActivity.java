/*
 * Shows a money summary for the logged-in account, with one text view per figure and each value
 * followed by the yuan unit. Each time the screen starts and a network is available, onStart shows
 * a loading dialog and gives a CurrentThread to the shared thread pool. That thread posts the user
 * id to the summary endpoint and sends the reply to a CurrentHandler. The handler closes the
 * dialog and then either shows a network error toast or copies the reply's string fields into the
 * activity's fields and from there into the views.
 */
package com.example.zzdai.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zzdai.R;
import com.example.zzdai.ecom.BaseRequest;
import com.example.zzdai.ecom.Default;
import com.example.zzdai.ecom.ThreadPoolManager;
import com.example.zzdai.utils.NetWork;
import com.example.zzdai.view.RtxProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CapitalStatisticsActivity extends Activity {

	private TextView tv_title;
	private Activity activity;
	private Dialog dialog;
	private TextView tv_canuse;
	private TextView tv_money_collect;
	private TextView tv_money_freeze;
	private TextView tv_all_money;
	private TextView tv_getinterest;
	private TextView tv_outinterest;
	private TextView tv_authenticate;
	private TextView tv_borrow_manage;
	private TextView tv_overdue;
	private TextView tv_withdraw_fee;
	private TextView tv_ireward;
	private TextView tv_pay_tender;
	private TextView tv_spread_reward;
	private TextView tv_re_reward;
	private TextView tv_con_reward;
	private TextView tv_czfee;
	private TextView tv_iomoney;
	private TextView tv_ljtz;
	private TextView tv_jrje;
	private TextView tv_payonline;
	private TextView tv_withdraw;
	private TextView tv_commission;
	private TextView tv_interest_collection;
	private TextView tv_interest_pay;

	private String canuse;// 可用余额
	private String money_collect;// 账户待收金额
	private String money_freeze;// 冻结金额
	private String all_money;// 总资产
	private String getinterest;// 已收利息
	private String outinterest;// 已还利息
	private String authenticate;// 账户认证费用
	private String borrow_manage;// 借入管理费用
	private String overdue;// 逾期罚息
	private String withdraw_fee;// 提现手续费
	private String ireward;// 借入奖励
	private String pay_tender;// 支付认购
	private String spread_reward;// 推广奖励
	private String re_reward;// 介绍奖励
	private String con_reward;// 续投奖励
	private String czfee;// 充值费用
	private String iomoney;// 充值总额
	private String ljtz;// 累计投资
	private String jrje;// 今日借入
	private String payonline;// 在线充值
	private String withdraw;// 提现
	private String commission;// 我的佣金
	private String interest_collection; // 待收利息
	private String interest_pay; // 总待还利息合计

	/**
	 * Replaced by each CurrentThread run before that run sends its result, so a run's message goes
	 * to the handler that run created.
	 */
	private CurrentHandler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capital_statistics);
		initViews();
	}
	
	/**
	 * Stores the activity in a field so the anonymous click listener and the handler can refer to
	 * it. This must run before onStart, which uses dialog; onCreate always comes first in the
	 * lifecycle.
	 */
	private void initViews() {
		activity = this;
		
		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("资金统计");
		LinearLayout back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		tv_canuse = (TextView) findViewById(R.id.tv_canuse);
		tv_money_collect = (TextView) findViewById(R.id.tv_money_collect);
		tv_money_freeze = (TextView) findViewById(R.id.tv_money_freeze);
		tv_all_money = (TextView) findViewById(R.id.tv_all_money);
		tv_getinterest = (TextView) findViewById(R.id.tv_getinterest);
		tv_outinterest = (TextView) findViewById(R.id.tv_outinterest);
		tv_authenticate = (TextView) findViewById(R.id.tv_authenticate);
		tv_borrow_manage = (TextView) findViewById(R.id.tv_borrow_manage);
		tv_overdue = (TextView) findViewById(R.id.tv_overdue);
		tv_withdraw_fee = (TextView) findViewById(R.id.tv_withdraw_fee);
		tv_ireward = (TextView) findViewById(R.id.tv_ireward);
		tv_pay_tender = (TextView) findViewById(R.id.tv_pay_tender);
		tv_spread_reward = (TextView) findViewById(R.id.tv_spread_reward);
		tv_re_reward = (TextView) findViewById(R.id.tv_re_reward);
		tv_con_reward = (TextView) findViewById(R.id.tv_con_reward);
		tv_czfee = (TextView) findViewById(R.id.tv_czfee);
		tv_iomoney = (TextView) findViewById(R.id.tv_iomoney);
		tv_ljtz = (TextView) findViewById(R.id.tv_ljtz);
		tv_jrje = (TextView) findViewById(R.id.tv_jrje);
		tv_payonline = (TextView) findViewById(R.id.tv_payonline);
		tv_withdraw = (TextView) findViewById(R.id.tv_withdraw);
		tv_commission = (TextView) findViewById(R.id.tv_commission);
		tv_interest_collection = (TextView) findViewById(R.id.tv_interest_collection);
		tv_interest_pay = (TextView) findViewById(R.id.tv_interest_pay);

		// Created once and reused for every load. onStart shows it, and the handler dismisses it
		// on both the failure and the success message.
		dialog = RtxProgressDialog.createLoadingDialog(activity);
	}

	/**
	 * Runs on every start, including when the user comes back from another screen, so the summary
	 * is fetched again each time. Without a network only a toast appears, and the views keep what
	 * they showed before.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		if (!NetWork.isNetworkAvailable(this)) {
			Toast.makeText(this, "请检查网络链接", 1000).show();
		} else {
			dialog.show();
			ThreadPoolManager.getInstance().addTaskAll(
					new CurrentThread(1));
		}

	}

	/* Fetches the account summary in the background */
	private class CurrentThread extends Thread implements Runnable {

		/**
		 * Selects the request. Only 1 is handled; with any other value run sends no message, and
		 * the dialog stays shown.
		 */
		private Integer type;

		public CurrentThread(Integer type) {
			this.type = type;
		}

		@Override
		public void run() {
			super.run();
			// If this thread has no looper, myLooper returns null and the handler is bound to the
			// main looper, so handleMessage runs on the UI thread. Otherwise the handler uses this
			// thread's own looper.
			Looper curlooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			if (curlooper == null) {
				mHandler = new CurrentHandler(mainLooper);
			} else {
				mHandler = new CurrentHandler(curlooper);
			}

			mHandler.removeMessages(0);

			if (type == 1) {
				JSONObject js = new JSONObject();
				try {
					// If the stored login object has no int uid, the exception is only printed and
					// the request goes out with an empty body object.
					js.put("uid", Default.json.getInt("uid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// SendPostRequest is called on this background thread, so the network wait happens
				// off the UI thread. A null reply becomes message 0, and any other reply becomes
				// message 1 carrying the JSON object.
				BaseRequest request = new BaseRequest(Default.ip
						+ "/Apps/Mcenter/summary", js);
				JSONObject json = request.SendPostRequest();

				if (json == null) {
					Message m = mHandler.obtainMessage(0);
					mHandler.sendMessage(m);
				} else {
					Message m = mHandler.obtainMessage(1, json);
					mHandler.sendMessage(m);
				}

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

			// Message 0 means the request returned null. The dialog closes, a network error toast
			// appears, and the views are left unchanged.
			if (msg.what == 0) {
				dialog.dismiss();
				Toast.makeText(activity, "请检查您的网络连接", 1000).show();
			}

			if (msg.what == 1) {
				dialog.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				// Keys are read in this order, and the first missing key throws. Every field after
				// it keeps its value from an earlier load, or null on the first load, while fields
				// before it take the new values.
				try {
					canuse = json.getString("canuse");
					money_collect = json.getString("money_collect");
					money_freeze = json.getString("money_freeze");
					all_money = json.getString("all_money");
					getinterest = json.getString("getinterest");
					outinterest = json.getString("outinterest");
					authenticate = json.getString("authenticate");
					borrow_manage = json.getString("borrow_manage");
					overdue = json.getString("overdue");
					withdraw_fee = json.getString("withdraw_fee");
					ireward = json.getString("ireward");
					pay_tender = json.getString("pay_tender");
					spread_reward = json.getString("spread_reward");
					re_reward = json.getString("re_reward");
					con_reward = json.getString("con_reward");
					czfee = json.getString("czfee");
					iomoney = json.getString("iomoney");
					ljtz = json.getString("ljtz");
					jrje = json.getString("jrje");
					payonline = json.getString("payonline");
					withdraw = json.getString("withdraw");
					commission = json.getString("commission");
					interest_collection = json.getString("interest_collection");
					interest_pay = json.getString("interest_pay");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If "canuse" was missing on a first load, canuse is still null here, and is
				// logged as "null" (Log takes no null message).
				Log.i("dcy",String.valueOf(canuse));
				// Each text is the field joined with 元 by string concatenation, so a null field
				// shows as "null元". For example, canuse "120.50" is shown as "120.50元".
				tv_canuse.setText(canuse+"元");
				tv_money_collect.setText(money_collect+"元");
				tv_money_freeze.setText(money_freeze+"元");
				tv_all_money.setText(all_money+"元");
				tv_getinterest.setText(getinterest+"元");
				tv_outinterest.setText(outinterest+"元");
				tv_authenticate.setText(authenticate+"元");
				tv_borrow_manage.setText(borrow_manage+"元");
				tv_overdue.setText(overdue+"元");
				tv_withdraw_fee.setText(withdraw_fee+"元");
				tv_ireward.setText(ireward+"元");
				tv_pay_tender.setText(pay_tender+"元");
				tv_spread_reward.setText(spread_reward+"元");
				tv_re_reward.setText(re_reward+"元");
				tv_con_reward.setText(con_reward+"元");
				tv_czfee.setText(czfee+"元");
				tv_iomoney.setText(iomoney+"元");
				tv_ljtz.setText(ljtz+"元");
				tv_jrje.setText(jrje+"元");
				tv_payonline.setText(payonline+"元");
				tv_withdraw.setText(withdraw+"元");
				tv_commission.setText(commission+"元");
				tv_interest_collection.setText(interest_collection+"元");
				tv_interest_pay.setText(interest_pay+"元");
			}

		}
	}
}
