/*
 * Shows a pull-to-refresh list of trading-log rows fetched from the tradinglog endpoint. onStart
 * posts the uid from Default.json. Pulling down pages from the largest loaded id, and pulling up
 * pages from the smallest. Each request runs in a CurrentThread queued on the thread pool, and its
 * result comes back as a Message code to CurrentHandler. The handler dismisses the shared loading
 * dialog, ends the pull, and replaces or extends end_data. CurrentAdapter reads end_data directly,
 * so each change is shown only after notifyDataSetChanged.
 */
package com.example.zzdai.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zzdai.R;
import com.example.zzdai.ecom.BaseRequest;
import com.example.zzdai.ecom.Default;
import com.example.zzdai.ecom.ThreadPoolManager;
import com.example.zzdai.utils.ClientConvertJson;
import com.example.zzdai.utils.JsonHandleException;
import com.example.zzdai.utils.NetWork;
import com.example.zzdai.utils.RegularUtils;
import com.example.zzdai.utils.SysApplication;
import com.example.zzdai.view.PullToRefreshView;
import com.example.zzdai.view.RtxProgressDialog;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CapitalDetailActivity extends Activity implements
		PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Reassigned on every CurrentThread run, so each worker posts through the instance it just
	 * created.
	 */
	private CurrentHandler mHandler;
	private Dialog dialog;
	/**
	 * Rows as received. It is null until the first successful load; code 1 replaces it, and codes
	 * 2 and 4 append to it. Both refresh callbacks check it before sending a request.
	 */
	private ArrayList<JSONObject> end_data;
	private PullToRefreshView mPullToRefreshView;
	private Activity context;
	private CurrentAdapter adapter;
	
	private TextView null_tips;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capital_detail);
		ActivityManager.addCurrentActivity(this);
		SysApplication.getInstance().addActivity(this); 
		initView();

	}

	private void initView() {
		context = this;
		
		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("资金历史明细");
		
		LinearLayout back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
		
		ListView current_listview = (ListView) findViewById(R.id.recharge_listview);
		// The constructor ignores its argument and the adapter reads end_data itself, so passing
		// null is harmless.
		adapter = new CurrentAdapter(null);
		current_listview.setAdapter(adapter);

		// 下拉上拉刷新监听事件
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.recharge_pull_refresh_view);

		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());

	}

	@Override
	protected void onStart() {
		super.onStart();
		// One loading dialog for the screen: a pull after an offline start uses it, and a new start
		// does not leave a shown one behind.
		if (dialog == null) {
			dialog = RtxProgressDialog.createLoadingDialog(this);
		}
		if(!NetWork.isNetworkAvailable(this)){
			Toast.makeText(this, "请检查网络链接", 1000).show();
		}else{
			// The loading dialog is created above or lazily in the refresh callbacks; every
			// handler branch dismisses it, so it must exist before any request is queued.
			dialog.show();

			// Type 1 is the first-page load, and its reply replaces end_data, so every onStart
			// reloads the list from scratch.
			ThreadPoolManager.getInstance().addTaskAll(
					new CurrentThread(1, null)); 
		
		}
		
	}

	// 下拉刷新监听事件
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (dialog == null) {
			dialog = RtxProgressDialog.createLoadingDialog(this);
		}
		dialog.show();
		if (!NetWork.isNetworkAvailable(this)) {
			dialog.dismiss();
			mPullToRefreshView.onHeaderRefreshComplete();
			Toast.makeText(this, "请检查网络链接", 1000).show();
		} else if (end_data == null || end_data.isEmpty()) {
			dialog.dismiss();
			mPullToRefreshView.onHeaderRefreshComplete();
			Toast.makeText(this, "没有新数据", 1000).show();
		} else {
			ClientConvertJson js = new ClientConvertJson();
			// Pages from the largest loaded id, for example 15 when the ids are 12, 15 and 9; the
			// reply arrives as code 2 or code 3.
			JSONObject json = js.SiteIdCovertJson(1, getMaxId(), 5);
			ThreadPoolManager.getInstance().addTaskAll(
					new CurrentThread(2, json));
		}

	}

	// 上拉加载更多监听事件
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (dialog == null) {
			dialog = RtxProgressDialog.createLoadingDialog(this);
		}
		dialog.show();
		if (!NetWork.isNetworkAvailable(this)) {
			dialog.dismiss();
			mPullToRefreshView.onFooterRefreshComplete();
			Toast.makeText(this, "请检查网络链接", 1000).show();
		} else if (end_data == null || end_data.isEmpty()) {
			dialog.dismiss();
			mPullToRefreshView.onFooterRefreshComplete();
			Toast.makeText(this, "没有更多数据", 1000).show();
		} else {
			ClientConvertJson js = new ClientConvertJson();
			// Pages from the smallest loaded id, 9 for ids 12, 15 and 9; the reply arrives as code
			// 4 or code 5.
			JSONObject json = js.SiteIdCovertJson(0, getMinId(), 5); // 0 参数为向上拉
			ThreadPoolManager.getInstance().addTaskAll(
					new CurrentThread(3, json));
		}

	}

	/**
	 * Runs one request of the given type off the UI thread: 1 is the initial load with only the
	 * uid, while 2 and 3 send js built by the header and footer pulls. For each type, a null reply
	 * maps to a failure code and any other reply to a success code that carries the JSON.
	 */
	private class CurrentThread extends Thread implements Runnable {
		private Integer type;
		private JSONObject js;

		public CurrentThread(Integer type, JSONObject json) {
			this.type = type;
			this.js = json;
		}

		@Override
		public void run() {
			super.run();

			Looper curlooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();

			// When this thread has no Looper, the handler is bound to the main Looper, so
			// handleMessage runs on the UI thread, where it may touch views and the dialog.
			if (curlooper == null) {
				mHandler = new CurrentHandler(mainLooper);
			} else
				mHandler = new CurrentHandler(curlooper);

			mHandler.removeMessages(0);// 清除队列中 what 为 0 的消息

			if (type == 1) {
				JSONObject jso = new JSONObject();
				try {
					// If uid can't be read, the exception is only logged and the request goes out
					// with jso lacking uid.
					jso.put("uid", Default.json.getInt("uid"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				BaseRequest request = new BaseRequest(Default.ip
						+ "/Apps/Mcenter/tradinglog", jso);
				JSONObject json = request.SendPostRequest();

				if (json == null) {
					Message m = mHandler.obtainMessage(0);
					mHandler.sendMessage(m);
				} else {
					Message m = mHandler.obtainMessage(1, json);
					mHandler.sendMessage(m);
				}
			}

			if (type == 2) {
				BaseRequest request = new BaseRequest(Default.ip
						+ "/Apps/Mcenter/tradinglog", js);
				JSONObject json = request.SendPostRequest();

				if (json == null) {
					Message m = mHandler.obtainMessage(3);
					mHandler.sendMessage(m);
				} else {

					Message m = mHandler.obtainMessage(2, json);
					mHandler.sendMessage(m);
				}
			}
			if (type == 3) {
				BaseRequest request = new BaseRequest(Default.ip
						+ "/Apps/Mcenter/tradinglog", js);
				JSONObject json = request.SendPostRequest();
				if (json == null) {
					Message m = mHandler.obtainMessage(5);
					mHandler.sendMessage(m);
				} else {

					Message m = mHandler.obtainMessage(4, json);
					mHandler.sendMessage(m);
				}
			}
		}
	}

	/**
	 * Codes come in pairs: 0 and 1 are initial load failure and success, 3 and 2 are header pull
	 * failure and success, 5 and 4 are footer pull failure and success. Every code dismisses the
	 * dialog, and the pull codes also end the matching refresh so the view can be pulled again.
	 */
	private class CurrentHandler extends Handler {

		public CurrentHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0) {

				dialog.dismiss();
				Toast.makeText(context, "请检查网络连接", 1000).show();
			}

			if (msg.what == 1) {
				dialog.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				JSONArray array = JsonHandleException.getArrayfromjson(json,
						"list");

				// When there is no list in the reply, the empty-data tip is shown, and tapping it
				// closes the screen; end_data keeps whatever it held before.
				if (array == null) {
					null_tips = (TextView) findViewById(R.id.null_tips);
					null_tips.setVisibility(View.VISIBLE);
					null_tips.setText(R.string.my_capital_detail_null);
					null_tips.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							context.finish();
						}
					});
				} else {
					try {
						JSONArray json_array = json.getJSONArray("list");
						// A fresh list replaces rows from an earlier start, so a reload never
						// duplicates them.
						end_data = new ArrayList<JSONObject>();
						for (int i = 0; i < json_array.length(); i++) {
							JSONObject js = json_array.getJSONObject(i);
							end_data.add(js);
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			if (msg.what == 2) {

				dialog.dismiss();
				mPullToRefreshView.onHeaderRefreshComplete();

				JSONObject json = (JSONObject) msg.obj;
				JSONArray array = JsonHandleException.getArrayfromjson(json,
						"list");
				if (array == null) {
					Toast.makeText(context, "没有新数据", 1000).show();
				} else {
					try {
						JSONArray json_array = json.getJSONArray("list");

						// Header results are appended after the existing rows, not placed before
						// them.
						for (int i = 0; i < json_array.length(); i++) {
							JSONObject js = json_array.getJSONObject(i);
							end_data.add(js);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Called even when parsing stopped on a JSONException, so rows added before
					// the failure still appear.
					adapter.notifyDataSetChanged();
				}
			}
			if (msg.what == 3) {
				dialog.dismiss();
				mPullToRefreshView.onHeaderRefreshComplete();
				Toast.makeText(context, "请检查网络连接", 1000).show();
			}
			if (msg.what == 4) {
				dialog.dismiss();
				mPullToRefreshView.onFooterRefreshComplete();

				JSONObject json = (JSONObject) msg.obj;
				JSONArray array = JsonHandleException.getArrayfromjson(json,
						"list");
				if (array == null) {
					Toast.makeText(context, "没有更多数据", 1000).show();
				} else {
					try {
						JSONArray json_array = json.getJSONArray("list");

						for (int i = 0; i < json_array.length(); i++) {
							JSONObject js = json_array.getJSONObject(i);
							end_data.add(js);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
				}
			}
			if (msg.what == 5) {
				dialog.dismiss();
				mPullToRefreshView.onFooterRefreshComplete();
				Toast.makeText(context, "请检查网络连接", 1000).show();
			}

		}
	}

	// 填充listview
	private class CurrentAdapter extends BaseAdapter {

		/**
		 * 视图容器
		 */
		private LayoutInflater sListContainer;

		public CurrentAdapter(ArrayList<JSONObject> data) {
			sListContainer = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return end_data == null ? 0 : end_data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A recycled row reuses its holder from the tag, so findViewById runs only when
		 * item_recharge_history is inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView = null;
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = sListContainer.inflate(
						R.layout.item_recharge_history, null);
				listItemView.recharge_time = (TextView) convertView
						.findViewById(R.id.recharge_time);
				listItemView.recharge_money = (TextView) convertView
						.findViewById(R.id.recharge_money);
				listItemView.recharge_status = (TextView) convertView
						.findViewById(R.id.recharge_status);

				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			// Each row shows add_time, affect_money with 元 appended, and type. getString throws on
			// a missing key, which skips the row's remaining fields and leaves them as the
			// recycled view had them.
			if (end_data != null) {
				try {
					if (RegularUtils.isEmpty(Default.ip
							+ end_data
									.get(position).getString("add_time"))) {
						listItemView.recharge_time.setText("");
					} else {
						listItemView.recharge_time.setText(end_data
								.get(position).getString("add_time"));
					}

					if (RegularUtils.isEmpty(Default.ip
							+ end_data.get(position).getString(
									"affect_money"))) {
						listItemView.recharge_money.setText("");
					} else {
						listItemView.recharge_money.setText(end_data
								.get(position).getString("affect_money")
								+ "元");
					}

					if (RegularUtils.isEmpty(Default.ip
							+ end_data.get(position).getString("type"))) {
						listItemView.recharge_status.setText("");
					} else {
						listItemView.recharge_status.setText(end_data
								.get(position).getString("type"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}

	}

	private class ListItemView {
		TextView recharge_time;
		TextView recharge_money;
		TextView recharge_status;

	}

	/**
	 * Largest id among the loaded rows, for example 15 for ids 12, 15 and 9. Rows without a
	 * readable id are skipped, and array.get(0) needs at least one id, which the header pull
	 * checks before calling.
	 */
	private int getMaxId() {
		ArrayList<Integer> array = new ArrayList<Integer>();
		for (int i = 0; i < end_data.size(); i++) {
			try {
				Integer num = end_data.get(i).getInt("id");
				array.add(num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Integer max = array.get(0);
		for (Integer temp : array) {
			if (max > temp)
				continue;
			else
				max = temp;
		}

		return max;
	}

	/**
	 * Smallest "id" in end_data. For ids 12, 15 and 9 it returns 9. It has the same empty-list limit
	 * as getMaxId.
	 */
	private int getMinId() {
		ArrayList<Integer> array = new ArrayList<Integer>();
		for (int i = 0; i < end_data.size(); i++) {
			try {
				Integer num = end_data.get(i).getInt("id");
				array.add(num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Integer min = array.get(0);
		for (Integer temp : array) {
			if (min < temp)
				continue;
			else
				min = temp;
		}

		return min;
	}
}
