/*
 * Shows the user's recharge log as a list that loads when the screen starts and grows when the
 * user pulls down or up. Each load runs as a CurrentThread task in the shared thread pool. The
 * task POSTs to the chargelog endpoint and passes the result to CurrentHandler under a numbered
 * message code. The handler dismisses the shared loading dialog, ends the refresh animation and
 * fills end_data. CurrentAdapter reads end_data directly, so each change to it is followed by
 * notifyDataSetChanged. Pulls need a non-empty end_data because they send the largest or smallest
 * record id to the server.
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

/*
 * @Description: 充值记录页面
 */
public class RechargeHistoryActivity extends Activity implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	private Activity context;
	/**
	 * Reassigned by every CurrentThread run, so it always holds the handler made by the latest
	 * task.
	 */
	private CurrentHandler mHandler;
	private Dialog dialog;
	private PullToRefreshView mPullToRefreshView;
	private TextView tv_title; //标题
	private TextView null_tips;/* 你狠穷，什么都没有TextView提示 */
	/**
	 * Rows of the list, one JSON object per record; null until the first successful load, replaced
	 * by each initial load and appended to by each pull.
	 */
	private ArrayList<JSONObject> end_data;
	private CurrentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_history);
		SysApplication.getInstance().addActivity(this);
		initViews();
	}

	private void initViews() {
		// Must be set before the adapter is built, because the adapter's inflater field is
		// initialised from context when the adapter is constructed.
		context = this;
		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("充值记录");

		LinearLayout back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ListView current_listview = (ListView) findViewById(R.id.recharge_listview);
		// The constructor ignores its argument; rows come from end_data, and getCount returns 0
		// while that is still null.
		adapter = new CurrentAdapter(null);
		current_listview.setAdapter(adapter);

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
			dialog = RtxProgressDialog.createLoadingDialog(this); /* 数据载入等待 */
		}
		// onStart runs each time the screen becomes visible again, so the whole list is fetched
		// afresh each time and replaces what was shown.
		if (!NetWork.isNetworkAvailable(this)) {
			Toast.makeText(this, "请检查网络链接", 1000).show();
		} else {
			dialog.show();
			ThreadPoolManager.getInstance().addTaskAll(
					new CurrentThread(1, null));
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The dialog created in onStart is shown first and dismissed on each early exit below;
		// otherwise the handler dismisses it on code 2 or 3.
		dialog.show();
		if (!NetWork.isNetworkAvailable(this)) {
			dialog.dismiss();
			mPullToRefreshView.onHeaderRefreshComplete();
			Toast.makeText(this, "请检查网络链接", 1000).show();
		} else {
			/* 下滑获得最新ID */
			if (end_data == null || end_data.isEmpty()) {
				dialog.dismiss();
				mPullToRefreshView.onHeaderRefreshComplete();
				Toast.makeText(this, "没有新数据", 1000).show();
			} else {
				// A header pull sends 1 with the largest known id, while a footer pull sends 0
				// with the smallest; the trailing 5 is passed in both cases.
				JSONObject json = new ClientConvertJson().SiteIdCovertJson(
						1, getMaxId(), 5);
				ThreadPoolManager.getInstance().addTaskAll(
						new CurrentThread(2, json));
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		dialog.show();
		if (!NetWork.isNetworkAvailable(this)) {
			dialog.dismiss();
			mPullToRefreshView.onFooterRefreshComplete();
			Toast.makeText(this, "请检查网络链接", 1000).show();
		} else {
			/* 上拉获得最后ID */
			if (end_data == null || end_data.isEmpty()) {
				dialog.dismiss();
				mPullToRefreshView.onFooterRefreshComplete();
				Toast.makeText(this, "没有更多数据", 1000).show();
			} else {
				JSONObject json = new ClientConvertJson().SiteIdCovertJson(
						0, getMinId(), 5);
				ThreadPoolManager.getInstance().addTaskAll(
						new CurrentThread(3, json));
			}
		}
	}

	/**
	 * Task for the thread pool; type 1 is the initial load, 2 the header pull and 3 the footer
	 * pull, and each type maps a null or non-null response to its own failure or success code.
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

			// When the pool thread has no Looper of its own, the handler binds to the main looper,
			// so handleMessage runs where it may touch views and the dialog.
			Looper curlooper = Looper.myLooper();
			Looper mainlooper = Looper.getMainLooper();

			if (curlooper == null) {
				mHandler = new CurrentHandler(mainlooper);
			} else {
				mHandler = new CurrentHandler(curlooper);
			}

			// Drops any pending code-0 failure message on this new handler before the request
			// starts.
			mHandler.removeMessages(0);

			/* 获取本页面初始化数据 */
			if (type == 1) {
				JSONObject jso = new JSONObject();
				try {
					// If the stored session JSON has no uid, the exception is only logged and the
					// request is sent without it.
					jso.put("uid", Default.json.getInt("uid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				BaseRequest request = new BaseRequest(Default.ip
						+ "/Apps/Mcenter/chargelog", jso);
				JSONObject result = request.SendPostRequest();
				// A null response is treated as a network failure: code 0 shows a toast, while
				// code 1 carries the response object to the handler.
				if (result == null) {
					Message m = mHandler
							.obtainMessage(0);
					mHandler.sendMessage(m);
				} else {
					Message m = mHandler.obtainMessage(
							1, result);
					mHandler.sendMessage(m);
				}
			}

			/* 下拉数据 */
			if (type == 2) {

				// js was built by onHeaderRefresh from the largest id; failure and success here
				// use codes 3 and 2.
				BaseRequest request = new BaseRequest(Default.ip
						+ "/Apps/Mcenter/chargelog", js);
				JSONObject result = request.SendPostRequest();
				if (result == null) {
					Message m = mHandler
							.obtainMessage(3);
					mHandler.sendMessage(m);
				} else {
					Message m = mHandler.obtainMessage(
							2, result);
					mHandler.sendMessage(m);
				}
			}

			/* 上拉数据 */
			if (type == 3) {

				// Same request with the footer payload from onFooterRefresh; failure and success
				// use codes 5 and 4.
				BaseRequest request = new BaseRequest(Default.ip
						+ "/Apps/Mcenter/chargelog", js);
				JSONObject result = request.SendPostRequest();
				if (result == null) {
					Message m = mHandler
							.obtainMessage(5);
					mHandler.sendMessage(m);
				} else {
					Message m = mHandler.obtainMessage(
							4, result);
					mHandler.sendMessage(m);
				}
			}
		}
	}

	/**
	 * Handles the six codes: 0, 3 and 5 are failures; 1 replaces the list; 2 and 4 append to it.
	 * Every code dismisses the dialog, and codes 2 to 5 also end the matching refresh animation.
	 */
	private class CurrentHandler extends Handler {
		public CurrentHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			/* 初始化数据加载失败 */
			if (msg.what == 0) {
				dialog.dismiss();
				Toast.makeText(context, "请检查网络连接", 1000).show();
			}
			/* 获取本页面初始化数据处理结果 */
			if (msg.what == 1) {
				dialog.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				JSONArray json_array = JsonHandleException.getArrayfromjson(
						json, "list");
				// A response with no "list" array shows the empty-state tip, and tapping the tip
				// closes the screen.
				if (json_array == null) {
					null_tips = (TextView) findViewById(R.id.null_tips);
					null_tips.setVisibility(View.VISIBLE);
					null_tips.setText(R.string.my_tixian_null);
					null_tips.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							context.finish();
						}
					});
				} else {
					try {
						JSONArray json_array2 = json.getJSONArray("list");
						// A fresh list is built so that a reload from onStart replaces the earlier
						// rows instead of duplicating them.
						end_data = new ArrayList<JSONObject>();
						for (int i = 0; i < json_array2.length(); i++) {
							JSONObject js = json_array2.getJSONObject(i);
							end_data.add(js);
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			/* 下拉数据处理结果 */
			if (msg.what == 2) {
				dialog.dismiss();
				mPullToRefreshView.onHeaderRefreshComplete();
				JSONObject json = (JSONObject) msg.obj;
				JSONArray json_array = JsonHandleException.getArrayfromjson(
						json, "list");
				if (json_array == null) {
					Toast.makeText(context, "没有新数据", 1000).show();
				} else {
					try {
						JSONArray json_array2 = json.getJSONArray("list");
						// Rows from a header pull are added at the end of end_data, just like rows
						// from a footer pull.
						for (int i = 0; i < json_array2.length(); i++) {
							JSONObject js = json_array2.getJSONObject(i);
							end_data.add(js);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
				}
			}

			/* 下拉数据加载失败 */
			if (msg.what == 3) {
				dialog.dismiss();
				mPullToRefreshView.onHeaderRefreshComplete();
				Toast.makeText(context, "请检查网络连接", 1000).show();
			}

			/* 上拉数据处理结果 */
			if (msg.what == 4) {
				dialog.dismiss();
				mPullToRefreshView.onFooterRefreshComplete();
				JSONObject json = (JSONObject) msg.obj;
				JSONArray json_array = JsonHandleException.getArrayfromjson(
						json, "list");
				if (json_array == null) {
					Toast.makeText(context, "没有更多数据", 1000).show();
				} else {
					try {
						JSONArray json_array2 = json.getJSONArray("list");
						for (int i = 0; i < json_array2.length(); i++) {
							JSONObject js = json_array2.getJSONObject(i);
							end_data.add(js);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
				}
			}

			/* 上拉数据加载失败 */
			if (msg.what == 5) {
				dialog.dismiss();
				mPullToRefreshView.onFooterRefreshComplete();
				Toast.makeText(context, "请检查网络连接", 1000).show();
			}
		}
	}

	/**
	 * Collects every record's "id" and returns the largest; for ids 12, 7 and 15 it returns 15.
	 * Records without an id are logged and skipped.
	 */
	private int getMaxId() {
		ArrayList<Integer> array = new ArrayList<Integer>();
		for (int i = 0; i < end_data.size(); i++) {
			JSONObject jso;
			try {
				jso = end_data.get(i);
				int id = jso.getInt("id");
				array.add(id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Requires at least one collected id; the callers only call this when end_data is
		// non-empty.
		int max_id = array.get(0);
		for (int i : array) {
			if (max_id <= i) {
				max_id = i;
			}
		}
		return max_id;
	}

	/**
	 * Mirror of getMaxId returning the smallest id; for ids 12, 7 and 15 it returns 7.
	 */
	private int getMinId() {
		ArrayList<Integer> array = new ArrayList<Integer>();
		for (int i = 0; i < end_data.size(); i++) {
			JSONObject jso;
			try {
				jso = end_data.get(i);
				int id = jso.getInt("id");
				array.add(id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		int min_id = array.get(0);
		for (int i : array) {
			if (min_id >= i) {
				min_id = i;
			}
		}
		return min_id;
	}

	private class CurrentAdapter extends BaseAdapter {
		@SuppressWarnings("unused")
		public CurrentAdapter(ArrayList<JSONObject> object) {
		}

		private LayoutInflater sListContainer = LayoutInflater.from(context);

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView = null;
			// The ListView reuses row views, so the holder with the three TextViews is stored as
			// the view's tag and fetched again instead of repeating findViewById.
			if (convertView == null) {
				listItemView = new ListItemView(); // 创建一个listItemView对象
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

			/* 初始化到各个TextView上 */
			if (end_data != null) {
				try {
					// getString throws when a key is absent; the catch below then skips the rest
					// of that row's fields.
					if (RegularUtils.isEmpty(Default.ip
							+ end_data.get(position).getString("add_time"))) {
						listItemView.recharge_time.setText("");
					} else {
						listItemView.recharge_time.setText(end_data.get(
								position).getString("add_time"));
					}

					if (RegularUtils.isEmpty(Default.ip
							+ end_data.get(position).getString("money"))) {
						listItemView.recharge_money.setText("");
					} else {
						// The amount is shown as the server string followed by the yuan sign 元.
						listItemView.recharge_money.setText(end_data.get(
								position).getString("money")
								+ "元");
					}

					if (RegularUtils.isEmpty(Default.ip
							+ end_data.get(position).getString("status1"))) {
						listItemView.recharge_status.setText("");
					} else {
						listItemView.recharge_status.setText(end_data.get(
								position).getString("status1"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}

	private class ListItemView { /* 列表项控件缓存 */
		TextView recharge_time; /* 充值日期 */
		TextView recharge_money; /* 充值金额 */
		TextView recharge_status; /* 充值状态 */
	}
}
