/*
 * Loads the user's withdrawal records and shows them in a list with pull-to-refresh at both ends.
 * onStart queues a type 1 CurrentThread on the shared thread pool, and each pull handler queues
 * type 2 or 3 with a request body built from the newest or oldest id on hand. The thread posts to
 * the withdrawlog endpoint and sends the reply to CurrentHandler as a numbered message. The
 * handler fills or extends end_data, then has the adapter redraw. The list, the loading dialog and
 * mHandler are shared between the UI callbacks and the background tasks.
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
import com.example.zzdai.view.PullToRefreshView;
import com.example.zzdai.view.RtxProgressDialog;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashRecordsActivity extends Activity implements PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {

	private PullToRefreshView mPullToRefreshView;
	private Activity context;
	private TextView tv_title;
	private CurrentAdapter adapter;
	/**
	 * Stays null until the first successful load. Both pull handlers check it and skip paging
	 * while it is null or empty, because getMaxId and getMinId need at least one row.
	 */
	private ArrayList<JSONObject> end_data;
	private Dialog dialog;
	/**
	 * Reassigned by every CurrentThread run, so it holds the handler of the most recently started
	 * task.
	 */
	private CurrentHandler mHandler;
	private TextView null_tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_history);

		initViews();
	}

	private void initViews() {
		this.context = this;

		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("提现记录");
		LinearLayout back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		ListView current_listview = (ListView) findViewById(R.id.recharge_listview);
		// The constructor argument is ignored; rows are read straight from the outer end_data, so
		// every change to that list must be followed by notifyDataSetChanged.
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
			dialog = RtxProgressDialog.createLoadingDialog(this);
		}
		if (!NetWork.isNetworkAvailable(this)) {
			Toast.makeText(this, "请检查网络链接", 1000).show();
		} else {
			dialog.show();

			// Type 1 is the full load: its reply replaces end_data rather than appending, so each
			// return to the screen reloads the whole list.
			ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(1, null));
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The dialog is shown before any check, so every early-exit branch below must dismiss it
		// and end the header animation itself.
		dialog.show();

		if (!NetWork.isNetworkAvailable(this)) {
			dialog.dismiss();
			mPullToRefreshView.onHeaderRefreshComplete();
			Toast.makeText(this, "请检查网络链接", 1000).show();
		} else {
			if (end_data == null || end_data.isEmpty()) {
				dialog.dismiss();
				mPullToRefreshView.onHeaderRefreshComplete();
				Toast.makeText(this, "没有新数据", 1000).show();
			} else {
				ClientConvertJson js = new ClientConvertJson();
				// Sends 1 with the newest id on hand; the footer sends 0 with the oldest id. The
				// reply comes back as message 2, or 3 when there is no reply.
				JSONObject json = js.SiteIdCovertJson(1, getMaxId(), 5);
				ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(2, json));
			}
		}
	}

	/**
	 * 加载更早的数据
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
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
				JSONObject json = js.SiteIdCovertJson(0, getMinId(), 5);
				// The reply arrives as message 4 with rows, or 5 when the request returns nothing.
				ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(3, json));
			}
		}
	}

	/**
	 * 获取最新的id
	 */
	private int getMaxId() {
		ArrayList<Integer> array = new ArrayList<Integer>();

		for (int i = 0; i < end_data.size(); i++) {
			try {
				int num = end_data.get(i).getInt("id");
				// A row whose "id" throws JSONException is skipped.
				array.add(num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// min ends as the largest id, because it moves only when the current value is not below
		// it; for ids 7, 3, 9 it goes 7, stays 7, then becomes 9.
		int min = array.get(0);
		for (int i : array) {
			if (min > i)
				continue;
			min = i;
		}
		return min;
	}

	/**
	 * 获取最早的id
	 */
	private int getMinId() {
		ArrayList<Integer> array = new ArrayList<Integer>();

		for (int i = 0; i < end_data.size(); i++) {
			try {
				int num = end_data.get(i).getInt("id");
				array.add(num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// max ends as the smallest id, because it moves only when the current value is not above
		// it; for ids 7, 3, 9 it goes 7, then 3, and stays 3.
		int max = array.get(0);
		for (int i : array) {
			if (max < i)
				continue;
			max = i;
		}
		return max;
	}

	private class CurrentAdapter extends BaseAdapter {
		private LayoutInflater sListContainer;

		public CurrentAdapter(ArrayList<JSONObject> object) {
			sListContainer = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Zero rows until the first load assigns end_data.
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
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			// Recycled rows keep their holder in the view tag, so the three TextViews are looked
			// up only when a row is first inflated.
			ListItemView listItemView = null;
			if (arg1 == null) {
				listItemView = new ListItemView();
				arg1 = sListContainer.inflate(R.layout.item_recharge_history, null);
				listItemView.recharge_time = (TextView) arg1.findViewById(R.id.recharge_time);
				listItemView.recharge_money = (TextView) arg1.findViewById(R.id.recharge_money);
				listItemView.recharge_status = (TextView) arg1.findViewById(R.id.recharge_status);

				arg1.setTag(listItemView);
			} else {
				listItemView = (ListItemView) arg1.getTag();
			}
			if (end_data.size() == 0) {
				Toast.makeText(context, "你还没有提现过！", Toast.LENGTH_LONG).show();
				finish();
			}

			if (end_data != null) {
				// One try covers all three fields, so a missing key stops the row there, and the
				// later fields keep whatever text the recycled view last held.
				try {
					if (RegularUtils.isEmpty(Default.ip + end_data.get(arg0).getString("add_time")))
						listItemView.recharge_time.setText("");
					else
						listItemView.recharge_time.setText(end_data.get(arg0).getString("add_time"));

					if (RegularUtils.isEmpty(Default.ip + end_data.get(arg0).getString("withdraw_money")))
						listItemView.recharge_money.setText("");
					else
						listItemView.recharge_money.setText(end_data.get(arg0).getString("withdraw_money") + "元");

					if (RegularUtils.isEmpty(Default.ip + end_data.get(arg0).getString("status1")))
						listItemView.recharge_status.setText("");
					else
						listItemView.recharge_status.setText(end_data.get(arg0).getString("status1"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return arg1;
		}

	}

	private class ListItemView {
		TextView recharge_time;
		TextView recharge_money;
		TextView recharge_status;
	}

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

			// A thread without a looper binds the handler to the main looper, so handleMessage
			// then runs on the UI thread, where it touches views and end_data.
			if (curlooper == null) {
				mHandler = new CurrentHandler(mainLooper);
			} else {
				mHandler = new CurrentHandler(curlooper);
			}
			mHandler.removeMessages(0);

			// Type 1 builds its own body from the logged-in uid; types 2 and 3 send the body the
			// pull handler built. If uid cannot be read, the body goes out without it.
			if (type == 1) {
				Message m;
				JSONObject jso = new JSONObject();
				try {
					jso.put("uid", Default.json.getInt("uid"));
				} catch (JSONException e2) {
					e2.printStackTrace();
				}

				BaseRequest request = new BaseRequest(Default.ip + "/Apps/Mcenter/withdrawlog", jso);
				JSONObject json = request.SendPostRequest();

				// A null reply becomes message 0 and any reply becomes message 1; types 2 and 3
				// follow the same pattern with 3/2 and 5/4.
				if (json == null) {
					m = mHandler.obtainMessage(0);
					mHandler.sendMessage(m);
				} else {
					m = mHandler.obtainMessage(1, json);
					mHandler.sendMessage(m);
				}
			}
			if (type == 2) {
				Message m;
				BaseRequest request = new BaseRequest(Default.ip + "/Apps/Mcenter/withdrawlog", js);
				JSONObject json = request.SendPostRequest();

				if (json == null) {
					m = mHandler.obtainMessage(3);
					mHandler.sendMessage(m);
				} else {
					m = mHandler.obtainMessage(2, json);
					mHandler.sendMessage(m);
				}
			}
			if (type == 3) {
				Message m;
				BaseRequest request = new BaseRequest(Default.ip + "/Apps/Mcenter/withdrawlog", js);
				JSONObject json = request.SendPostRequest();
				if (json == null) {
					m = mHandler.obtainMessage(5);
					mHandler.sendMessage(m);
				} else {
					m = mHandler.obtainMessage(4, json);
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

			// Codes: 0/1 are first-load failure/reply, 2/3 header reply/failure, 4/5 footer
			// reply/failure. Every branch dismisses the dialog, and the pull branches also end
			// their refresh animation.
			if (msg.what == 0) {
				dialog.dismiss();
				Toast.makeText(context, "请检查网络连接", 1000).show();
			}
			if (msg.what == 1) {
				dialog.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				// A reply without a list array shows the empty-state tip instead, and tapping the
				// tip closes the screen; end_data is left as it was.
				if (JsonHandleException.getArrayfromjson(json, "list") == null) {
					null_tips = (TextView) findViewById(R.id.null_tips);
					null_tips.setVisibility(View.VISIBLE);
					null_tips.setText(R.string.my_tixian_null);
					null_tips.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							context.finish();
						}
					});
				} else {
					try {
						JSONArray json_array = json.getJSONArray("list");
						// A fresh list drops earlier rows, so a reload from onStart does not
						// duplicate entries.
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
						for (int i = 0; i < json_array.length(); i++) {
							JSONObject js = json_array.getJSONObject(i);
							// Rows from a header pull are appended after the rows already shown,
							// not placed at the top.
							end_data.add(js);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The notify runs even if parsing stopped partway, so rows added before a
					// JSONException still appear.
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
}
