/*
 * Shows a pull-to-refresh list of news items fetched from the server and kept in end_data, sorted
 * by descending id. onStart shows the loading dialog and queues a first-load task on the thread
 * pool. A header pull asks for items around the largest loaded id, and a footer pull asks around
 * the smallest. Each background CurrentThread posts its result as a message code to a
 * CurrentHandler: 0/1 for the first load, 2/3 for newest and 4/5 for history. The handler
 * completes the matching refresh indicator and changes end_data, which the adapter reads directly,
 * so every change is followed by a re-sort and notifyDataSetChanged. Tapping a row opens the
 * details screen with that item's id.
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

//最新动态
public class NewsNoticeActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	
	/**
	 * Every refresh started on this view is ended by onHeaderRefreshComplete or
	 * onFooterRefreshComplete, either on an early return in the pull callbacks or in the handler.
	 */
	private PullToRefreshView mPullToRefreshView;
	private Activity context;
	/**
	 * Shared loading dialog, shown before each request; each early return and each handler branch
	 * dismisses it.
	 */
	private Dialog dialog;
	/**
	 * Reassigned by each CurrentThread when it runs; the thread posts its result through the
	 * instance it has just created.
	 */
	private CurrentHandler mHandler;
	/**
	 * Null until a first load returns a "list"; that load replaces it, header and footer replies
	 * append to it, and each change re-sorts it by descending id.
	 */
	private ArrayList<JSONObject> end_data;
	private CurrentAdapter adapter;
	private FinalBitmap finalBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_notice);
		SysApplication.getInstance().addActivity(this);
		initView();
	}

	@SuppressWarnings("unchecked")
	private void initView(){
		context=this;
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("最新动态");
		LinearLayout back_btn = (LinearLayout)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
		
		ListView current_listview = (ListView)findViewById(R.id.current_listview);
		// The adapter reads end_data on every call, so the list shows zero rows until the first
		// load fills end_data.
		adapter = new CurrentAdapter(null);
		current_listview.setAdapter(adapter);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
        
        //对图片进行处理。
        finalBitmap = FinalBitmap.create(this);
        // Disk cache goes in the app's files directory, limited to 10*1024*1024 = 10,485,760
        // bytes.
        finalBitmap.configBitmapLoadThreadSize(1);//线程1
        finalBitmap.configDiskCachePath(getFilesDir().toString());
        finalBitmap.configDiskCacheSize(10*1024*1024);
        
		current_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The row position indexes end_data directly because the adapter draws rows
					// from end_data in the same order; an item without an int "id" is logged and
					// nothing opens.
					int id_number = end_data.get(position).getInt("id");
					Intent intent = new Intent();
					intent.putExtra("id", id_number);
					intent.setClass(context, NewsNoticeDetailsActivity.class);
					context.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// dialog is created in onStart, with or without a network, so this show() always has one.
		dialog.show();
		if (!NetWork.isNetworkAvailable(this)) {
			dialog.dismiss();
			mPullToRefreshView.onFooterRefreshComplete();
			Toast.makeText(this, "请检查网络链接", 1000).show();
			return;
		} else {
			// A null or empty end_data means no item has loaded, so there is no id to page from
			// and the request is skipped.
			if (end_data == null || end_data.isEmpty()) {
				dialog.dismiss();
				mPullToRefreshView.onFooterRefreshComplete();
				Toast.makeText(this, "没有更多数据", 1000).show();
				return;
			}else {
				ClientConvertJson js = new ClientConvertJson();
				// With the list sorted by descending id, the footer sits below the smallest id, so
				// the request is built from getMinId.
				JSONObject json = js.SiteIdCovertJson(0, getMinId(), 5);
				// A type 3 task replies with message 4 on success or 5 when the reply is null.
				ThreadPoolManager.getInstance().addTaskAll(
						new CurrentThread(3, json));
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		dialog.show();
		if (!NetWork.isNetworkAvailable(this)) {
			dialog.dismiss();
			mPullToRefreshView.onHeaderRefreshComplete();
			Toast.makeText(this, "请检查网络链接", 1000).show();
			return;
		} else {
			// getMaxId reads array.get(0), so it needs at least one loaded item; this guard
			// ensures that.
			if (end_data == null || end_data.isEmpty()) {
				dialog.dismiss();
				mPullToRefreshView.onHeaderRefreshComplete();
				Toast.makeText(this, "没有新数据", 1000).show();
				return;
			}else {
				ClientConvertJson js = new ClientConvertJson();
				JSONObject json = js.SiteIdCovertJson(1, getMaxId(), 5);
				ThreadPoolManager.getInstance().addTaskAll(
						new CurrentThread(2, json));
			}
		}
	}
	
	/**
	 * Collects the int ids, skipping any item whose id fails to read, and keeps the larger value
	 * while walking the list; e.g. ids 7, 12, 9 give 12. At least one item must yield an id, or
	 * array.get(0) throws.
	 */
	private int getMaxId(){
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
		for (int i : array) {
			if (max > i) {
				continue;
			}else {
				max =i;
			}
		}
		return max;
	}
	
	/**
	 * Mirror of getMaxId that keeps the smaller value; e.g. ids 7, 12, 9 give 7. It has the same
	 * need for at least one readable id.
	 */
	private int getMinId(){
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
		for (int i : array) {
			if (min < i) {
				continue;
			}else {
				min =i;
			}
		}
		return min;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// One loading dialog for the screen: a pull after an offline start uses it, and a new start
		// does not leave a shown one behind.
		if (dialog == null) {
			dialog = RtxProgressDialog.createLoadingDialog(this);
		}
		// onStart runs again when the user returns from the details screen, so the whole list is
		// fetched again and end_data is replaced. An offline start leaves end_data as it was, so a
		// null list stays empty until a later start.
		if (!NetWork.isNetworkAvailable(this)) {
			Toast.makeText(this, "请检查网络链接", 1000).show();
			return;
		} else {
			dialog.show();
	        // A type 1 task sends a GET with no body and replies with message 0 or 1.
	        ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(1,null));
		}
	}
	
	//按id从大到小排序
	private void maxId(ArrayList<JSONObject> data){
		// Ids are read as strings and compared as doubles, so "10" sorts ahead of "9". Equal ids,
		// and an id that fails to parse, return 0.
		Collections.sort(data, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject o1, JSONObject o2) {
				try {
					double a = Double.valueOf(o1.getString("id"));
					double b = Double.valueOf(o2.getString("id"));
					return Double.compare(b, a);
				} catch (Exception e) {
				}
				return 0;
			}
		});
	}
	
	//type: 1 首次加载, 2 加载最新, 3 加载历史
	private class CurrentThread extends Thread implements Runnable{

		/**
		 * Any value other than 1, 2 or 3 makes run send no request and post no message.
		 */
		private Integer type;
		/**
		 * Request body for the POST types; null for type 1, whose GET sends none.
		 */
		private JSONObject js;
		
		public CurrentThread(Integer type,JSONObject js) {
			super();
			this.type=type;
			this.js=js;
		}

		@Override
		public void run() {
			super.run();
			// When the running thread has no looper, the handler binds to the main looper, so
			// handleMessage runs on the UI thread and may touch the dialog, the list and toasts.
			Looper curlooper = Looper.myLooper();
			Looper mainlooper = Looper.getMainLooper();
			if (curlooper == null) {
				mHandler = new CurrentHandler(mainlooper);
			} else {
				mHandler = new CurrentHandler(curlooper);
			}
			mHandler.removeMessages(0);
			if (type==1) {
				BaseRequest br = new BaseRequest(Default.ip+ "/Apps/Main/news_list");
				JSONObject json = br.SendGetDataRequest();
				// BaseRequest returning null is treated as a network failure.
				if (json == null) {
					Message message = mHandler.obtainMessage(0);
					mHandler.sendMessage(message);
				} else {
					Message message = mHandler.obtainMessage(1, json);
					mHandler.sendMessage(message);
				}
			}
			if (type==2) {
				BaseRequest br = new BaseRequest(Default.ip+ "/Apps/Main/news_list_add",js);
				JSONObject json = br.SendPostRequest();
				if (json == null) {
					Message message = mHandler.obtainMessage(3);
					mHandler.sendMessage(message);
				} else {
					Message message = mHandler.obtainMessage(2, json);
					mHandler.sendMessage(message);
				}
			}
			// Types 2 and 3 call the same endpoint and differ only in the body built by the
			// caller; the different message codes tell the handler which refresh indicator to
			// complete.
			if (type==3) {
				BaseRequest br = new BaseRequest(Default.ip+ "/Apps/Main/news_list_add",js);
				JSONObject json = br.SendPostRequest();
				if (json == null) {
					Message message = mHandler.obtainMessage(5);
					mHandler.sendMessage(message);
				} else {
					Message message = mHandler.obtainMessage(4, json);
					mHandler.sendMessage(message);
				}
			}
		}
		
	}
	
	/**
	 * Turns a CurrentThread's message code into screen changes: 0, 3 and 5 are failures that show
	 * a toast, and 1, 2 and 4 carry a reply object to read.
	 */
	private class CurrentHandler extends Handler{

		public CurrentHandler(Looper looper) {
			super(looper);
		}
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// No refresh indicator is completed here, since a first load is started by onStart,
			// not by a pull.
			if (msg.what == 0) {
				dialog.dismiss();
				Toast.makeText(context, "请检查网络连接", 1000).show();
			}
			if (msg.what == 1) {
				dialog.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				JSONArray list = JsonHandleException.getArrayfromjson(
						json, "list");
				// Without a "list" the old end_data stays, so after a failed first load it is
				// still null and later pulls report no data.
				if (list == null) {
					return;
				} else {
					try {
						JSONArray json_array = json.getJSONArray("list");
						// A new list replaces the old one, discarding items added by earlier
						// pulls.
						end_data = new ArrayList<JSONObject>();
						for (int i = 0; i < json_array.length(); i++) {
							JSONObject js = json_array.getJSONObject(i);
							end_data.add(js);
						}
						maxId(end_data);
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Items are appended without checking for ids already present, and the re-sort moves
			// newer ids to the top; e.g. [12, 9] plus [14, 13] becomes [14, 13, 12, 9].
			if (msg.what == 2) {//最新
				dialog.dismiss();
				mPullToRefreshView.onHeaderRefreshComplete();
				JSONObject json = (JSONObject) msg.obj;
				JSONArray list = JsonHandleException.getArrayfromjson(
						json, "list");
				if (list == null) {
					Toast.makeText(context, "没有新数据", 1000).show();
					return;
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
					// The sort and refresh run after the try, so items added before a parse error
					// still appear in order.
					maxId(end_data);
					adapter.notifyDataSetChanged();
				}
			}
			if (msg.what == 3) {
				dialog.dismiss();
				mPullToRefreshView.onHeaderRefreshComplete();
				Toast.makeText(context, "请检查网络连接", 1000).show();
			}
			// Appended items are re-sorted, so lower ids end up at the bottom next to the footer.
			if (msg.what == 4) {//历史
				dialog.dismiss();
				mPullToRefreshView.onFooterRefreshComplete();
				JSONObject json = (JSONObject) msg.obj;
				JSONArray list = JsonHandleException.getArrayfromjson(
						json, "list");
				if (list == null) {
					Toast.makeText(context, "没有更多数据", 1000).show();
					return;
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
					maxId(end_data);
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
	 * Holds no data of its own: the row count and the content of each row both come from end_data.
	 */
	private class CurrentAdapter extends BaseAdapter{

		public CurrentAdapter(ArrayList<JSONObject> datas) {}
		private LayoutInflater sListContainer = LayoutInflater.from(context);
		
		@Override
		public int getCount() {
			return (end_data == null) ? 0 : end_data.size();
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
			// A recycled row already holds its ListItemView in its tag, so findViewById runs only
			// when a row is first inflated.
			if(convertView == null) {
				listItemView = new ListItemView();
				convertView = sListContainer.inflate(R.layout.item_news_notice, null);
				listItemView.item_title = (TextView)convertView.findViewById(R.id.item_title);
				listItemView.item_time = (TextView)convertView.findViewById(R.id.item_time);
				listItemView.item_content = (TextView)convertView.findViewById(R.id.item_content);
				convertView.setTag(listItemView);
			}else {
				listItemView = (ListItemView)convertView.getTag();
			}
			if (end_data!=null) {
				try {
					if (RegularUtils.isEmpty(Default.ip+end_data.get(position).getString("title"))) {
						listItemView.item_title.setText("");
					}else {
						listItemView.item_title.setText(end_data.get(position).getString("title"));
					}
					if (RegularUtils.isEmpty(Default.ip+end_data.get(position).getString("art_time"))) {
						listItemView.item_time.setText("");
					}else {
						listItemView.item_time.setText(end_data.get(position).getString("art_time"));
					}
					if (RegularUtils.isEmpty(Default.ip+end_data.get(position).getString("content"))) {
						listItemView.item_content.setText("");
					}else {
						// Content longer than 39 characters is cut to its first 39 and followed by
						// six dots; e.g. 50 characters show as 4 spaces + 39 + 6 = 49 characters.
						// Exactly 39 characters show whole.
						if (end_data.get(position).getString("content").length()>39) {
							String content = end_data.get(position).getString("content");
							listItemView.item_content.setText("    "+content.substring(0, 39)+"......");
						}else {
							listItemView.item_content.setText("    "+end_data.get(position).getString("content"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}
	
	/**
	 * Row view holder stored as the row's tag, so each recycled row keeps its three TextViews.
	 */
	private final class ListItemView{
		public TextView item_title;
		public TextView item_time;
		public TextView item_content;
	}
	
}
