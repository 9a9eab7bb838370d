/*
 * Shows the user's loan records in a pull-to-refresh list. onStart and the two pull gestures check
 * the network, show one shared loading dialog and hand a CurrentThread with a request type to the
 * thread pool. The thread posts the server's JSON reply, or a failure code, to a CurrentHandler.
 * On the looper it was built with, the handler dismisses the dialog, ends the pull and fills or
 * extends end_data. CurrentAdapter reads end_data directly, so each change there is followed by
 * notifyDataSetChanged, and tapping a row opens a detail screen with that record's id.
 */
package com.example.zzdai.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.example.zzdai.view.PullToRefreshView;
import com.example.zzdai.view.RtxProgressDialog;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 借款记录列表
 */
public class MyLoanActivity extends Activity implements
		PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener,
		AdapterView.OnItemClickListener {
	private Activity context;
	private Intent intent;
	private TextView tv_title;
	private TextView null_tips;
	/**
	 * Records backing the list: null until the first successful load, then replaced by that load
	 * and appended to by both pulls, each change made inside CurrentHandler.
	 */
	private ArrayList<JSONObject> end_data;
	private CurrentAdapter adapter;
	/**
	 * Replaced by every CurrentThread run before it sends its result, so it refers to the most
	 * recent run's handler.
	 */
	private CurrentHandler mHandler;
	private PullToRefreshView mPullToRefreshView;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_history);
		initViews();
	}

	private void initViews() {
		context = this;
		// 初始化title bar
		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("借款记录");

		// 关闭activity，销毁当前view
		LinearLayout back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				context.finish();
			}
		});
		// 初始化适配器
		ListView current_listview = (ListView) findViewById(R.id.recharge_listview);
		// The argument is ignored; the adapter reads end_data itself, which is still null here, so
		// the list starts with zero rows.
		adapter = new CurrentAdapter(null);
		current_listview.setAdapter(adapter);
		// 下拉刷新控件
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.recharge_pull_refresh_view);
		// 设置监听器
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		// item 单击
		current_listview.setOnItemClickListener(this);
	}

	/**
	 * 有网络时加载借款记录
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// One loading dialog for the screen: a pull after an offline start uses it, and a new start
		// does not leave a shown one behind.
		if (dialog == null) {
			dialog = RtxProgressDialog.createLoadingDialog(this);
		}
		if (!NetWork.isNetworkAvailable(this)) {
			Toast.makeText(this, "请检查网络链接", 1000).show();
		} else {
			// 显示正在加载
			dialog.show();
			ThreadPoolManager.getInstance().addTaskAll(
					new MyLoanActivity.CurrentThread(1, null));
		}

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (dialog == null) {
			dialog = RtxProgressDialog.createLoadingDialog(this);
		}
		// The dialog is shown before the network check, so each early exit below must dismiss it
		// again.
		dialog.show();
		if (!NetWork.isNetworkAvailable(this)) {

			dialog.dismiss();
			mPullToRefreshView.onHeaderRefreshComplete();
			Toast.makeText(this, "请检查网络链接", 1000).show();
		} else {
			// A pull needs loaded records because its request carries an id taken from them; with
			// none loaded only a toast is shown.
			if (end_data == null || end_data.isEmpty()) {

				dialog.dismiss();
				mPullToRefreshView.onHeaderRefreshComplete();
				Toast.makeText(this, "没有新数据", 1000).show();
			} else {
				ClientConvertJson js = new ClientConvertJson();
				// Sends the largest loaded id; for example, loaded ids 7, 12 and 9 send 12, and a
				// reply with a list is appended under message 2.
				JSONObject json = js.SiteIdCovertJson(1, getMaxId(), 5);
				ThreadPoolManager.getInstance().addTaskAll(
						new MyLoanActivity.CurrentThread(2, json));
			}
		}
	}

	/**
	 * 上拉刷新
	 */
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
		} else {
			if (end_data == null || end_data.isEmpty()) {

				dialog.dismiss();
				mPullToRefreshView.onFooterRefreshComplete();
				Toast.makeText(this, "没有更多数据", 1000).show();
			} else {
				ClientConvertJson js = new ClientConvertJson();
				// Sends the smallest loaded id; for example, loaded ids 7, 12 and 9 send 7, and a
				// reply with a list is appended under message 4.
				JSONObject json = js.SiteIdCovertJson(0, getMinId(), 5);
				ThreadPoolManager.getInstance().addTaskAll(
						new MyLoanActivity.CurrentThread(3, json));
			}
		}
	}

	/**
	 * 当前列表中最大的 id
	 */
	private int getMaxId() {
		// Ids are collected first, and a record whose id is missing or not an int is skipped, so
		// array.get(0) needs at least one readable id.
		int num;
		ArrayList<Integer> array = new ArrayList<Integer>();
		for (int i = 0; i < end_data.size(); i++) {
			try {
				num = end_data.get(i).getInt("id");

				array.add(num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		int max = array.get(0);
		// Keeps the larger value at each step; ids 7, 12 and 9 end at 12.
		for (int i : array) {
			if (max > i)
				continue;
			else
				max = i;
		}

		return max;
	}

	/**
	 * 当前列表中最小的 id
	 */
	private int getMinId() {
		int num;
		ArrayList<Integer> array = new ArrayList<Integer>();
		for (int i = 0; i < end_data.size(); i++) {
			try {
				num = end_data.get(i).getInt("id");
				array.add(num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		int max = array.get(0);
		// Keeps the smaller value at each step despite the variable name max; ids 7, 12 and 9 end
		// at 7.
		for (int i : array) {
			if (max < i)
				continue;
			else
				max = i;
		}

		return max;
	}

	/**
	 * 列表条目单击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// id comes from the adapter's getItemId, which returns 0 for every row, so tapping the
		// fourth row shows 3==0.
		Toast.makeText(this, position + "==" + id, Toast.LENGTH_LONG).show();
		if (!NetWork.isNetworkAvailable(this)) {
			Toast.makeText(this, "请检查网络", 1000).show();
		} else {
			Bundle bd = new Bundle();

			// position indexes end_data the same way getView does; optString does not throw for a
			// record without an id.
			bd.putString("id", end_data.get(position).optString("id"));
			// The Intent is kept and reused across clicks, and putExtra replaces the t_bd bundle
			// from the earlier click.
			if (intent == null) {
				intent = new Intent();
			}
			intent.putExtra("t_bd", bd);
			intent.setClass(this, CompanyDartDetailActivity.class);
			this.startActivity(intent);
		}

	}

	/**
	 * 自定义适配器
	 */
	private class CurrentAdapter extends BaseAdapter {
		// 定义布局的容器
		private LayoutInflater sListContainer = LayoutInflater.from(context);

		public CurrentAdapter(ArrayList<JSONObject> object) {
		}

		@Override
		public int getCount() {
			// Zero rows before the first load succeeds, since end_data is still null then.
			return end_data == null ? 0 : end_data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView;
			// A new row view is inflated only when there is none to recycle; its TextViews are
			// cached in the tag so recycled rows skip findViewById.
			if (convertView == null) {
				listItemView = new ListItemView();

				// 获取list_item布局文件的视图
				convertView = sListContainer.inflate(
						R.layout.item_recharge_history, null);

				// 获取控件对象
				listItemView.recharge_time = (TextView) convertView
						.findViewById(R.id.recharge_time);
				listItemView.recharge_money = (TextView) convertView
						.findViewById(R.id.recharge_money);
				listItemView.recharge_status = (TextView) convertView
						.findViewById(R.id.recharge_status);

				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			if (end_data != null) {
				// getString throws for a missing key, which skips the remaining fields of this
				// row.
				try {
					// 设置文字
					if (!RegularUtils.isEmpty(Default.ip
							+ end_data.get(position).getString("add_time"))) {
						listItemView.recharge_time
								.setText(end_data.get(position)
										.getString(
												"add_time"));
					} else {
						listItemView.recharge_time.setText("");
					}
					if (!RegularUtils.isEmpty(Default.ip
							+ end_data.get(position)
									.getString("borrow_money"))) {
						// The amount gets a currency suffix; for example, borrow_money 5000 shows
						// as 5000元.
						listItemView.recharge_money
								.setText(end_data
										.get(position).getString(
												"borrow_money")
										+ "元");
					} else {
						listItemView.recharge_money.setText("");
					}

					if (!RegularUtils.isEmpty(Default.ip
							+ end_data.get(position).getString("status"))) {
						listItemView.recharge_status
								.setText(end_data
										.get(position).getString("status"));
					} else {
						listItemView.recharge_status.setText("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			return convertView;
		}
	}

	private class ListItemView { // 自定义控件集合
		TextView recharge_time;
		TextView recharge_money;
		TextView recharge_status;
	}

	/**
	 * 消息处理 0：没有请求到数据 1：请求到数据 2：下拉刷新请求到数据 3：下拉刷新请求数据失败 4：更多数据 5
	 * ：更多请求数据失败
	 */
	private class CurrentHandler extends Handler {
		public CurrentHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 0 and 1 answer the first load, 2 and 3 the header pull, 4 and 5 the footer
			// pull; every branch dismisses the shared dialog.
			if (msg.what == 0) {
				dialog.dismiss();
				Toast.makeText(context, "请检查网络连接", 1000).show();
			}

			if (msg.what == 1) {
				dialog.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				// A reply without a list array shows the empty tip instead of rows, and tapping
				// the tip closes the screen.
				if (JsonHandleException.getArrayfromjson(json, "list") == null) {
					null_tips = (TextView) findViewById(R.id.null_tips);
					null_tips.setVisibility(View.VISIBLE);
					null_tips.setText(R.string.my_loan_null);
					null_tips.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							context.finish();
						}
					});
				} else {
					try {
						JSONArray json_array = json.getJSONArray("list");
						// A first load replaces end_data instead of appending, so onStart running
						// again after returning from the detail screen reloads the list without
						// duplicates.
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

				if (JsonHandleException.getArrayfromjson(json, "list") == null) {
					Toast.makeText(context, "没有新数据", 1000).show();
				} else {
					try {
						JSONArray json_array = json.getJSONArray("list");
						// Records from the header pull go after the ones already shown, not before
						// them.
						for (int i = 0; i < json_array.length(); i++) {
							JSONObject js = json_array.getJSONObject(i);
							end_data.add(js);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Runs even if parsing stopped partway, so records added before the exception
					// still appear.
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

				if (JsonHandleException.getArrayfromjson(json, "list") == null) {
					Toast.makeText(context, "没有更多数据", 1000).show();
				} else {
					try {
						JSONArray json_array = json.getJSONArray("list");
						// Records from the footer pull are also added at the end of the list.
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

	/**
	 * 网络请求线程
	 */
	private class CurrentThread extends Thread implements Runnable {
		/**
		 * 1 is the first load, 2 the header pull and 3 the footer pull; the type picks the request
		 * body and the pair of message codes sent back.
		 */
		private Integer type;
		/**
		 * Request body prepared by the pull methods; null for the first load, which builds its own
		 * body.
		 */
		private JSONObject js;

		public CurrentThread(Integer type, JSONObject json) {

			this.type = type;
			this.js = json;

		}

		@Override
		public void run() {
			super.run();
			// When the thread running this has no Looper, the handler uses the main looper, so
			// handleMessage runs on the UI thread where the views and end_data are touched.
			Looper curlooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();

			if (curlooper == null) {
				mHandler = new CurrentHandler(mainLooper);
			} else {
				mHandler = new CurrentHandler(curlooper);
			}

			// Clears any pending message with code 0 on the new handler before a result is sent.
			mHandler.removeMessages(0);
			// 响应数据
			JSONObject json;

			// 消息对象
			Message m;
			Message m1;

			if (type == 1) {
				JSONObject jso = new JSONObject();
				try {
					// If uid cannot be read from Default.json, the exception is printed and the
					// request goes out without it.
					jso.put("uid", Default.json.getInt("uid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				BaseRequest request = new BaseRequest(Default.ip
						+ "/Apps/mcenter/borrowing",
						jso);
				// 调用发送请求方法
				json = request.SendPostRequest();

				// A null reply counts as a failure and sends code 0; otherwise the reply is
				// carried as msg.obj under code 1.
				if (json == null) {
					m = mHandler.obtainMessage(0);
					mHandler.sendMessage(m);
				} else {
					m1 = mHandler.obtainMessage(1, json);
					mHandler.sendMessage(m1);
				}

			}

			// The pull's prepared JSON is sent unchanged; a null reply sends code 3, a reply is
			// carried under code 2.
			if (type == 2) {
				BaseRequest request = new BaseRequest(Default.ip
						+ "/Apps/mcenter/borrowing",
						js);
				// 调用发送请求方法
				json = request.SendPostRequest();

				if (json == null) {
					m = mHandler.obtainMessage(3);
					mHandler.sendMessage(m);
				} else {
					m1 = mHandler.obtainMessage(2, json);
					mHandler.sendMessage(m1);
				}

			}

			// Same request as the header pull but with the footer's body; a null reply sends code
			// 5, a reply is carried under code 4.
			if (type == 3) {
				BaseRequest request = new BaseRequest(Default.ip
						+ "/Apps/mcenter/borrowing",
						js);
				// 调用发送请求方法
				json = request.SendPostRequest();

				if (json == null) {
					m = mHandler.obtainMessage(5);
					mHandler.sendMessage(m);
				} else {
					m1 = mHandler.obtainMessage(4, json);
					mHandler.sendMessage(m1);
				}

			}

		}
	}
}
