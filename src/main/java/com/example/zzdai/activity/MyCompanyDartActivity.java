/*
 * Shows a list of records loaded from the "/Apps/Mcenter/ttending" endpoint, with pull-down and
 * pull-up loading. onStart queues a first request for the current uid on a pooled CurrentThread.
 * The header and footer pulls send requests built from the highest or lowest id already loaded.
 * Each CurrentThread posts a result code to a CurrentHandler, which dismisses the shared dialog,
 * fills or extends end_data and refreshes the adapter. The adapter reads end_data directly, so the
 * handler's changes to that list are what the screen shows.
 */
package com.example.zzdai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.example.zzdai.view.PullToRefreshView.OnFooterRefreshListener;
import com.example.zzdai.view.PullToRefreshView.OnHeaderRefreshListener;
import com.example.zzdai.view.RtxProgressDialog;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//企业直投记录
public class MyCompanyDartActivity extends Activity implements OnFooterRefreshListener, OnHeaderRefreshListener{

	/**
	 * The activity itself, used by the handler, the adapter and the listeners for toasts,
	 * inflating rows and starting or finishing activities.
	 */
	private Activity context;
	private TextView tv_title;
	private ListView current_listview;
	/**
	 * Rows shown by the list; null until the first successful load. Message 1 replaces it, and
	 * messages 2 and 4 append to it.
	 */
	private ArrayList<JSONObject> end_data;
	/**
	 * Reassigned on every CurrentThread run, so each request posts through its own handler.
	 */
	private CurrentHandler mHandler;
	/**
	 * Created in onStart; the pull callbacks call show() on it, so they rely on onStart having run
	 * first.
	 */
	private Dialog dialog;
	private CurrentAdapter adapter;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Looked up only when the first response carries no list.
	 */
	private TextView null_tips;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_history);
		
		initViews();
	}
	
	/**
	 * The adapter gets null because its constructor ignores its argument and reads end_data
	 * instead, which is still null here, so the list starts empty.
	 */
	private void initViews() {
		context = MyCompanyDartActivity.this;
		
		tv_title = (TextView)findViewById(R.id.title);
		tv_title.setText("企业直投记录");
		
		LinearLayout back_btn = (LinearLayout)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
		
		current_listview = (ListView)findViewById(R.id.recharge_listview);
		adapter = new CurrentAdapter(null);
		current_listview.setAdapter(adapter);
		
		mPullToRefreshView = (PullToRefreshView)findViewById(R.id.recharge_pull_refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());

	}
	
	/**
	 * Runs on every start, so coming back to the screen reloads the list through request type 1,
	 * which replaces end_data rather than appending.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// One loading dialog for the screen: a pull after an offline start uses it, and a new start
		// does not leave a shown one behind.
		if (dialog == null) {
			dialog = RtxProgressDialog.createLoadingDialog(this);
		}
		
		if (!NetWork.isNetworkAvailable(MyCompanyDartActivity.this)) {
			Toast.makeText(MyCompanyDartActivity.this, "请检查网络链接",
					1000).show();
		} else {
			// 开启进度条
			dialog.show();
			// Type 1 builds its own uid body inside the thread, so no JSON is passed.
			ThreadPoolManager.getInstance().addTaskAll(
					new CurrentThread(1, null));
		}
	}

	/**
	 * The dialog is shown first and dismissed again on each early exit. A non-empty end_data is
	 * required because getMaxId reads the first collected id.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		dialog.show();
		if (!NetWork.isNetworkAvailable(MyCompanyDartActivity.this)) {
			dialog.dismiss();
			mPullToRefreshView.onHeaderRefreshComplete();
			Toast.makeText(MyCompanyDartActivity.this, "请检查网络链接",
					1000).show();
		} else if (end_data == null || end_data.isEmpty()) {
			dialog.dismiss();
			mPullToRefreshView.onHeaderRefreshComplete();
			Toast.makeText(MyCompanyDartActivity.this, "没有新数据",
					1000).show();
		} else {

			ClientConvertJson js = new ClientConvertJson();
			// Builds the body from flag 1, the highest loaded id and 5. Type 2 answers with
			// message 2 on success and 3 on a null response.
			JSONObject json = js.SiteIdCovertJson(1, getMaxId(), 5);
			ThreadPoolManager.getInstance().addTaskAll(
					new CurrentThread(2, json));
		}
	}

	/**
	 * Mirrors onHeaderRefresh but uses the lowest loaded id with flag 0. Type 3 answers with
	 * message 4 or 5.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		dialog.show();
		if (!NetWork.isNetworkAvailable(MyCompanyDartActivity.this)) {
			dialog.dismiss();
			mPullToRefreshView.onFooterRefreshComplete();
			Toast.makeText(MyCompanyDartActivity.this, "请检查网络链接",
					1000).show();
		} else if (end_data == null || end_data.isEmpty()) {
			dialog.dismiss();
			mPullToRefreshView.onFooterRefreshComplete();
			Toast.makeText(MyCompanyDartActivity.this, "没有更多数据",
					1000).show();
		} else {

			ClientConvertJson js = new ClientConvertJson();
			JSONObject json = js.SiteIdCovertJson(0, getMinId(), 5);
			ThreadPoolManager.getInstance().addTaskAll(
					new CurrentThread(3, json));
		}
	}

	/**
	 * Collects every row's int "id" and skips rows where getInt throws; for ids 7, 12 and 9 it
	 * returns 12. At least one row must carry an int id, since array.get(0) seeds the maximum.
	 */
	private int getMaxId() {
		ArrayList<Integer> array = new ArrayList<Integer>();
		for (int i = 0; i < end_data.size(); i++) {
			try {
				int num = end_data.get(i).getInt("id");
				array.add(num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		int max = array.get(0);

		for (int num : array) {
			if (max > num) {
				continue;
			} else {
				max = num;
			}
		}
		return max;
	}

	/**
	 * Same collection as getMinId's twin; for ids 7, 12 and 9 the loop keeps 7. It also needs one
	 * readable id to seed array.get(0).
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
		int min = array.get(0);

		for (int num : array) {
			if (min < num) {
				continue;
			} else {
				min = num;
			}
		}
		return min;
	}
	
	/**
	 * Message codes: 0 and 1 are the first load failing or succeeding, 2 and 3 the header pull, 4
	 * and 5 the footer pull. Every branch dismisses the dialog.
	 */
	@SuppressLint("HandlerLeak")
	private class CurrentHandler extends Handler {
		public CurrentHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				dialog.dismiss();
				Toast.makeText(context, "请检查网络连接",
						1000).show();
			}
			if (msg.what == 1) {
				dialog.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				JSONArray array = JsonHandleException.getArrayfromjson(json,
					"list");
				// When the helper finds no "list" array, a tip is shown instead; tapping it opens
				// CompanyDartActivity and closes this screen.
				if (array == null) {
					null_tips = (TextView)findViewById(R.id.null_tips);
					null_tips.setVisibility(View.VISIBLE);
					null_tips.setText(R.string.my_company_null);
					null_tips.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,CompanyDartActivity.class);
							context.startActivity(intent);
							context.finish();
						}
					});
				} else {
					try {
						JSONArray json_array = json.getJSONArray("list");
						// A fresh list on each first load keeps repeated onStart calls from
						// duplicating rows.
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
					Toast.makeText(context, "没有新数据",
							1000).show();
				} else {
					try {
						JSONArray json_array = json.getJSONArray("list");
						// New rows go to the end of end_data whatever their ids, so the display
						// order follows arrival, not id.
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
			// A null response to a header pull; the header spinner is stopped so the view can be
			// pulled again.
			if (msg.what == 3) {
				dialog.dismiss();
				mPullToRefreshView.onHeaderRefreshComplete();
				Toast.makeText(context, "请检查网络连接",
						1000).show();
			}
			if (msg.what == 4) {
				dialog.dismiss();
				mPullToRefreshView.onFooterRefreshComplete();
				JSONObject json = (JSONObject) msg.obj;
				JSONArray array = JsonHandleException.getArrayfromjson(json,
						"list");
				if (array == null) {
					Toast.makeText(context, "没有更多数据",
							1000).show();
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
			// A null response to a footer pull; the footer spinner is stopped the same way.
			if (msg.what == 5) {
				dialog.dismiss();
				mPullToRefreshView.onFooterRefreshComplete();
				Toast.makeText(context, "请检查网络连接",
						1000).show();
			}
		}
	}

	/**
	 * Handed to the thread pool and run there. run() binds its handler to the current thread's
	 * looper if it has one, otherwise to the main looper, so handleMessage can touch views.
	 */
	private class CurrentThread extends Thread implements Runnable {

		private Integer type;
		private JSONObject js;

		public CurrentThread(Integer type, JSONObject json) {
			this.type = type;
			js = json;
		}

		public void run() {
			super.run();
			Looper curlooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			if (curlooper == null) {
				mHandler = new CurrentHandler(mainLooper);
			} else {
				mHandler = new CurrentHandler(curlooper);
			}
			mHandler.removeMessages(0);

			// The uid comes from Default.json; if it is missing, the exception is printed and the
			// request is sent without it.
			if (type == 1) {
				JSONObject jso = new JSONObject();
				try {
					jso.put("uid", Default.json.getInt("uid"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				BaseRequest br = new BaseRequest(Default.ip
						+ "/Apps/Mcenter/ttending", jso);
				JSONObject json = br.SendPostRequest();
				// BaseRequest returning null is treated as a failed request, mapped to message 0;
				// any object goes on as message 1.
				if (json == null) {
					Message m = mHandler.obtainMessage(0);
					mHandler.sendMessage(m);
				} else {
					Message m1 = mHandler.obtainMessage(1, json);
					mHandler.sendMessage(m1);
				}

			}
			
			if (type == 2) {
				BaseRequest br = new BaseRequest(Default.ip
						+ "/Apps/Mcenter/ttending", js);
				JSONObject json = br.SendPostRequest();

				if (json == null) {
					Message m = mHandler.obtainMessage(3);
					mHandler.sendMessage(m);
				} else {
					Message m1 = mHandler.obtainMessage(2, json);
					mHandler.sendMessage(m1);
				}
			}
			if (type == 3) {
				BaseRequest br = new BaseRequest(Default.ip
						+ "/Apps/Mcenter/ttending", js);
				JSONObject json = br.SendPostRequest();

				if (json == null) {
					Message m = mHandler.obtainMessage(5);
					mHandler.sendMessage(m);
				} else {
					Message m1 = mHandler.obtainMessage(4, json);
					mHandler.sendMessage(m1);
				}
			}
		}
	}
	
	/**
	 * getItem returns null and getItemId returns 0; rows are read from end_data by position, and
	 * getCount gives 0 while end_data is null.
	 */
	private class CurrentAdapter extends BaseAdapter {

		private LayoutInflater sListContainer = null;

		public CurrentAdapter(ArrayList<JSONObject> object) {
			this.sListContainer = LayoutInflater.from(context);	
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its ListItemView in the tag, so findViewById runs only when a
			// new row is inflated.
			ListItemView listItemView = null;
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = sListContainer.inflate(R.layout.item_recharge_history, null);
				
				listItemView.recharge_time = (TextView)convertView.findViewById(R.id.recharge_time);
				listItemView.recharge_money= (TextView)convertView.findViewById(R.id.recharge_money);
				listItemView.recharge_status = (TextView)convertView.findViewById(R.id.recharge_status);
				
				convertView.setTag(listItemView);
			}else{
				listItemView = (ListItemView)convertView.getTag();
			}
			
			// A key missing from a row makes getString throw, which skips the fields after it, so
			// those keep the text a recycled view already held.
			if(end_data != null){
				try {
					if(RegularUtils.isEmpty(Default.ip + end_data.get(position).getString("add_time"))){
						listItemView.recharge_time.setText("");
					}else{
						listItemView.recharge_time.setText(end_data.get(position).getString("add_time"));
					}
					
					if(RegularUtils.isEmpty(Default.ip + end_data.get(position).getString("investor_capital"))){
						listItemView.recharge_money.setText("");
					}else{
						// The amount is shown with 元 appended.
						listItemView.recharge_money.setText(end_data.get(position).getString("investor_capital")+"元");
					}
					
					if(RegularUtils.isEmpty(Default.ip + end_data.get(position).getString("transfer_month"))){
						listItemView.recharge_status.setText("");
					}else{
						listItemView.recharge_status.setText(end_data.get(position).getString("transfer_month"));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}
	
	/**
	 * Holds the three text views of one inflated row so recycling can reuse them.
	 */
	private class ListItemView {
		TextView recharge_time;
		TextView recharge_money;
		TextView recharge_status;
	}
}
