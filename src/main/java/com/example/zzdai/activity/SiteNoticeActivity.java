/*
 * Shows a list of site notices that loads on each start, grows with pull gestures, and opens a
 * notice's details when a row is tapped. onStart and the two refresh callbacks each queue a
 * CurrentThread on the shared thread pool. The thread sends the request and posts the reply,
 * tagged with a message code, to a CurrentHandler on the main looper. The handler then fills or
 * extends end_data, re-sorts it by id from highest to lowest, and refreshes CurrentAdapter. The
 * adapter and the click listener both read end_data by position, so they always follow the sorted
 * order.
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
import android.widget.ImageView;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网站公告
 **/
public class SiteNoticeActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView mPullToRefreshView;

	/**
	 * Holds the notice rows. It is null until the first successful load. Message 1 replaces it,
	 * and messages 2 and 4 append to it. Each change re-sorts it by id from highest to lowest.
	 */
	private ArrayList<JSONObject> end_data;

	private CurrentAdapter adapter;

	private Activity context;

	private FinalBitmap finalBitmap;

	/**
	 * Each worker run reassigns this to a new handler before it posts its result.
	 */
	private CurrentHandler mHandler;

	/**
	 * Created in the first onStart, not onCreate. A pull gesture before the first onStart would
	 * therefore reach a null dialog.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_site_notice);
		SysApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		context = this;
		((TextView) findViewById(R.id.title)).setText("\u7f51\u7ad9\u516c\u544a");
		LinearLayout back_btn = (LinearLayout) this.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});

		ListView current_listview = (ListView) findViewById(R.id.current_listview);

		// The argument is ignored; the adapter reads end_data directly.
		adapter = new CurrentAdapter(null);
		current_listview.setAdapter(adapter);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setLastUpdated((new Date()).toLocaleString());
		finalBitmap = FinalBitmap.create(this);
		// Images load on one thread and are cached on disk under the app's files directory, with a
		// cap of 1024 * 1024 * 10 = 10,485,760 bytes.
		finalBitmap.configBitmapLoadThreadSize(1);
		finalBitmap.configDiskCachePath(this.getFilesDir().toString());
		finalBitmap.configDiskCacheSize(1024 * 1024 * 10);

		current_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				int id;
				try {
					// The position matches the index in end_data, which was sorted by id when it
					// was last loaded.
					id = end_data.get(position).getInt("id");
					Intent intent = new Intent();
					intent.putExtra("id", id);
					intent.setClass(context, SiteNoticeDetailsActivity.class);
					context.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// The dialog opens before the checks, so each early exit below has to dismiss it and close
		// the header indicator itself.
		dialog.show();
		if (!NetWork.isNetworkAvailable(this)) {
			dialog.dismiss();
			mPullToRefreshView.onHeaderRefreshComplete();
			Toast.makeText(this, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u94fe\u63a5", 1000).show();
		} else {
			// With no rows there is no id to ask about, and getMaxId would fail on an empty list.
			if (end_data == null || end_data.isEmpty()) {

				dialog.dismiss();
				mPullToRefreshView.onHeaderRefreshComplete();
				Toast.makeText(this, "\u6ca1\u6709\u65b0\u6570\u636e", 1000).show();

			} else {
				ClientConvertJson js = new ClientConvertJson();
				// Sends 1, the highest id held and 5. The reply arrives as message 2 on success or
				// 3 on failure.
				JSONObject json = js.SiteIdCovertJson(1, this.getMaxId(), 5);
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
			Toast.makeText(this, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u94fe\u63a5", 1000).show();
		} else {
			if (end_data == null || end_data.isEmpty()) {
				dialog.dismiss();
				mPullToRefreshView.onFooterRefreshComplete();
				Toast.makeText(this, "\u6ca1\u6709\u66f4\u591a\u6570\u636e", 1000).show();
			} else {
				ClientConvertJson js = new ClientConvertJson();
				// Sends 0, the lowest id held and 5. The reply arrives as message 4 on success or
				// 5 on failure.
				JSONObject json = js.SiteIdCovertJson(0, this.getMinId(), 5);
				ThreadPoolManager.getInstance().addTaskAll(
						new CurrentThread(3, json));

			}
		}
	}

	/**
	 * Collects every integer id and keeps the largest. For example, ids 7, 12 and 3 give 12.
	 */
	private int getMaxId() {

		int max_id = 0;
		ArrayList<Integer> array = new ArrayList<Integer>();
		for (int i = 0; i < end_data.size(); i++) {
			try {
				int num = end_data.get(i).getInt("id");
				// A row whose id fails to parse is skipped.
				array.add(num);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// Needs at least one row with an integer id. Callers only check that end_data is
		// non-empty.
		max_id = array.get(0);
		for (int num : array) {
			if (max_id > num) {
				continue;
			} else {
				max_id = num;
			}
		}

		return max_id;
	}

	/**
	 * Works like getMaxId but keeps the smallest id. For example, ids 7, 12 and 3 give 3.
	 */
	private int getMinId() {
		int min_id = 0;
		ArrayList<Integer> array = new ArrayList<Integer>();
		for (int i = 0; i < end_data.size(); i++) {
			try {
				int num = end_data.get(i).getInt("id");
				array.add(num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		min_id = array.get(0);
		for (int num : array) {
			if (min_id < num) {
				continue;
			} else {
				min_id = num;
			}
		}
		return min_id;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The dialog is built on the first start only, so a start during a load does not leave the
		// shown one behind the one that the refresh handlers and the message handler dismiss.
		if (dialog == null) {
			dialog = RtxProgressDialog.createLoadingDialog(this);
		}
		// This runs on every start, so returning from the details screen reloads the whole list.
		if (!NetWork.isNetworkAvailable(this)) {
			Toast.makeText(this, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u94fe\u63a5", 1000).show();
		} else {
			dialog.show();
			ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(1,null));
		}
	}

	private class CurrentHandler extends Handler {

		public CurrentHandler(Looper looper) {
			super(looper);
		}

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			// 此处可以更新UI
			super.handleMessage(msg);
			// The codes come from CurrentThread. 0 and 1 are the failure and success of the
			// initial load, 2 and 3 of a header pull, and 4 and 5 of a footer pull.
			if (msg.what == 0) {
				dialog.dismiss();
				Toast.makeText(context, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5", 1000).show();
			}
			if (msg.what == 1) {
				dialog.dismiss();
				JSONObject json = (JSONObject) msg.obj;

				if (JsonHandleException.getArrayfromjson(json, "list") != null) {
					JSONArray json_array;
					try {
						json_array = json.getJSONArray("list");
						// A new list replaces the old one, so rows from earlier pulls are dropped
						// on a full reload.
						end_data = new ArrayList<JSONObject>();
						for (int i = 0; i < json_array.length(); i++) {
							JSONObject js;
							js = json_array.getJSONObject(i);
							end_data.add(js);
						}
						// Sorting before notifying keeps the display and the click positions in
						// order from highest id to lowest.
						maxId(end_data);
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
					Toast.makeText(context, "\u6ca1\u6709\u65b0\u6570\u636e", 1000).show();
				} else {
					JSONArray json_array;
					try {
						json_array = json.getJSONArray("list");

						// Rows are appended as returned, with no check against ids already held,
						// and the later sort puts them in place.
						for (int i = 0; i < json_array.length(); i++) {
							JSONObject js;
							js = json_array.getJSONObject(i);
							end_data.add(js);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					maxId(end_data);
					adapter.notifyDataSetChanged();
				}
			}
			// A header failure closes only the header indicator, and message 5 closes only the
			// footer indicator.
			if (msg.what == 3) {
				dialog.dismiss();
				mPullToRefreshView.onHeaderRefreshComplete();
				Toast.makeText(context, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5", 1000).show();

			}

			if (msg.what == 4) {
				dialog.dismiss();
				mPullToRefreshView.onFooterRefreshComplete();
				JSONObject json = (JSONObject) msg.obj;

				if (JsonHandleException.getArrayfromjson(json, "list") == null) {
					Toast.makeText(context, "\u6ca1\u6709\u66f4\u591a\u6570\u636e", 1000).show();
				} else {
					JSONArray json_array;
					try {
						json_array = json.getJSONArray("list");

						for (int i = 0; i < json_array.length(); i++) {
							JSONObject js;
							js = json_array.getJSONObject(i);
							end_data.add(js);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					maxId(end_data);
					adapter.notifyDataSetChanged();
				}
			}
			if (msg.what == 5) {
				dialog.dismiss();
				mPullToRefreshView.onFooterRefreshComplete();
				Toast.makeText(context, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5", 1000).show();

			}
		}
	}

	/**
	 * The type selects the request. 1 is the initial list GET, and 2 and 3 are POSTs for a header
	 * or footer pull. The json argument is used only for 2 and 3.
	 */
	private class CurrentThread extends Thread implements Runnable {

		private JSONObject js;
		private Integer type;

		public CurrentThread(Integer type, JSONObject json) {
			this.type = type;
			this.js = json;
		}

		@Override
		public void run() {
			super.run();
			Looper curlooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			// A thread without a looper falls back to the main looper, so handleMessage can touch
			// views.
			if (curlooper == null) {
				mHandler = new CurrentHandler(mainLooper);
			} else {
				mHandler = new CurrentHandler(curlooper);
			}
			mHandler.removeMessages(0);
			if (type == 1) {
				BaseRequest request = new BaseRequest(Default.ip
						+ "/Apps/Main/gg_list");
				JSONObject json = request.SendGetDataRequest();
				if (json == null) {
					Message m = mHandler.obtainMessage(0);
					mHandler.sendMessage(m);
				} else {
					Message m = mHandler.obtainMessage(1, json);
					mHandler.sendMessage(m);
				}
			}
			// Types 2 and 3 call the same endpoint with the prepared body and differ only in the
			// message codes they post.
			if (type == 2) {
				BaseRequest request = new BaseRequest(Default.ip
						+ "/Apps/Main/gg_list_add", js);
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
						+ "/Apps/Main/gg_list_add", js);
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

	private class CurrentAdapter extends BaseAdapter {

		private LayoutInflater sListContainer;

		public CurrentAdapter(ArrayList<JSONObject> data) {

			sListContainer = LayoutInflater.from(context);
		}

		public final class ListItemView {
			TextView item_title;
			TextView item_time;
			TextView item_content;
			ImageView image_icon;
		}

		@Override
		public int getCount() {
			// Returns 0 before the first load, so the list shows nothing rather than reading a
			// null list.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ListItemView listItemView = null;

			// A new row view is inflated once and its child views are cached in the tag, so a
			// recycled view skips the findViewById calls.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = sListContainer.inflate(
						R.layout.item_site_notice, null);

				listItemView.item_title = (TextView) convertView
						.findViewById(R.id.item_title);
				listItemView.item_time = (TextView) convertView
						.findViewById(R.id.item_time);

				listItemView.item_content = (TextView) convertView
						.findViewById(R.id.item_content);
				
				listItemView.image_icon= (ImageView)convertView.findViewById(R.id.image_icon);

				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			if (end_data != null) {
				try {

					if(RegularUtils.isEmpty(Default.ip+ end_data.get(position).getString("title"))){
						listItemView.item_title.setText("");
					}else{
						listItemView.item_title.setText(end_data.get(position)
								.getString("title"));
					}
					
					if(RegularUtils.isEmpty(Default.ip+end_data
							.get(position).getString("art_time"))){
						listItemView.item_time.setText("");
					}else{
						listItemView.item_time.setText(end_data
								.get(position).getString("art_time"));
					}
					
					
					if(RegularUtils.isEmpty(Default.ip+end_data
										.get(position).getString("content"))){
						listItemView.item_content.setText("");
					}else{
						// Content longer than 27 characters is cut to its first 27, with "......"
						// added. A 30-character text shows 27 characters and the dots, after the
						// four-space indent.
						if(end_data
								.get(position).getString("content").length()>27){
							String content = end_data
									.get(position).getString("content");
							listItemView.item_content.setText("    "+content.substring(0, 27)+"......");
						}else{
							listItemView.item_content.setText("    "+end_data
									.get(position).getString("content"));
						}
						
					}
					
					if(!RegularUtils.isEmpty(Default.ip+"/"+end_data
										.get(position).getString("art_img"))){
						// The default icon shows while the image loads from the host plus the
						// art_img path.
						finalBitmap.configLoadingImage(R.drawable.note_default_icon);
						finalBitmap.display(listItemView.image_icon,
								Default.ip+"/"+end_data
										.get(position).getString("art_img"));
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			return convertView;
		}
	}

	/**
	 * Sorts by numeric id, descending. Equal ids compare as 0 and keep their order.
	 */
	private void maxId(ArrayList<JSONObject> data) {

		// sorts by id, highest first
		Collections.sort(data, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				double a;
				try {
					// Ids are parsed as numbers, so "10" sorts above "9", where a string order
					// would put it below. Double.compare(b, a) puts the larger id first.
					a = Double.valueOf(lhs.getString("id"));
					double b;
					b = Double.valueOf(rhs.getString("id"));
					return Double.compare(b, a);
				} catch (Exception e) {
					// entries without a numeric id compare as equal
				}
				return 0;
			}
		});
	}

}
