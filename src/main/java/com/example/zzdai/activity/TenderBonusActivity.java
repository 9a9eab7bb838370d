/*
 * Shows a list of tender bonus records loaded as JSON from the server's detail endpoint, with a
 * pull-down header to fetch newer rows and a pull-up footer to fetch older ones. onStart and the
 * two refresh callbacks each queue a CurrentThread on ThreadPoolManager with a type code: 1 for
 * the first load, 2 for newer rows, 3 for older rows. The thread posts the request and sends the
 * result to CurrentHandler as message codes 0 to 5, which run on the main looper. The handler
 * fills end_data and notifies CurrentAdapter. The list, the loading dialog and the refresh view
 * are state shared by all these paths.
 */
package com.example.zzdai.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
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

public class TenderBonusActivity extends Activity implements PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener {

	private Activity context;
	private TextView tv_title;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Rows from the response's "list" array; null until the first load succeeds. A first load
	 * replaces the list and each pull result appends to it. The adapter, getMaxId and getMinId
	 * read this field directly.
	 */
	private ArrayList<JSONObject> end_data;
	private CurrentAdapter adapter;
	private Intent intent;
	private Dialog dialog;
	/**
	 * Set again by every worker thread at the start of run, so it holds the handler of the latest
	 * request.
	 */
	private CurrentHandler mHandler;
	private TextView null_tips;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_history);
        initViews();
	 }
	    
	/**
	 * The adapter is attached before any data arrives; getCount reports 0 while end_data is null,
	 * so the list starts empty.
	 */
	private void initViews() {
		context = this;
		tv_title = (TextView)findViewById(R.id.title);
		tv_title.setText("投标奖励明细");
		LinearLayout back_btn = (LinearLayout)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0)
				{
					context.finish();
				}
		});
		ListView transcation_listview = (ListView)findViewById(R.id.recharge_listview);
		adapter = new CurrentAdapter(null);
		transcation_listview.setAdapter(adapter);
		 mPullToRefreshView = (PullToRefreshView)findViewById(R.id.recharge_pull_refresh_view);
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
		// When offline, only a toast appears: no request is queued and the dialog stays hidden.
		if(! NetWork.isNetworkAvailable(this))
		{
			Toast.makeText(TenderBonusActivity.this, "请检查网络链接", 1000).show();
		}
		else
		{
	 		dialog.show();
	 		// Type 1 carries no body; the worker builds its own request from the stored uid.
	 		CurrentThread getInitData = new CurrentThread(1, null);
	 		ThreadPoolManager.getInstance().addTaskAll(getInitData);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The dialog is shown before the checks, so each early branch must dismiss it; on the
		// request path the handler dismisses it on message 2 or 3.
		dialog.show();
		if(! NetWork.isNetworkAvailable(this))
		{
			dialog.dismiss();
			mPullToRefreshView.onHeaderRefreshComplete();
	 		Toast.makeText(TenderBonusActivity.this, "请检查网络链接", 1000).show();
		}
		else if(end_data == null || end_data.isEmpty())
		{
			dialog.dismiss();
			mPullToRefreshView.onHeaderRefreshComplete();
	 		Toast.makeText(TenderBonusActivity.this, "没有新数据", 1000).show();
		}
		else
		{
			ClientConvertJson js = new ClientConvertJson();
	 		// The body is built from the flag 1, the largest loaded id and 5, and the worker sends
	 		// it unchanged.
	 		JSONObject json = js.SiteIdCovertJson(1, getMaxId(),5);
	 		CurrentThread getInitData = new CurrentThread(2, json);
	 		ThreadPoolManager.getInstance().addTaskAll(getInitData);
		}
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		dialog.show();
		if(! NetWork.isNetworkAvailable(this))
		{
			dialog.dismiss();
			mPullToRefreshView.onFooterRefreshComplete();
	 		Toast.makeText(TenderBonusActivity.this, "请检查网络链接", 1000).show();
		}
		else if(end_data == null || end_data.isEmpty())
		{
			dialog.dismiss();
			mPullToRefreshView.onFooterRefreshComplete();
	 		Toast.makeText(TenderBonusActivity.this, "没有更多数据", 1000).show();
		}
		else
		{
			ClientConvertJson js = new ClientConvertJson();
	 		// Same as the header path, but with the flag 0 and the smallest loaded id; the worker
	 		// answers with message 4 or 5.
	 		JSONObject json = js.SiteIdCovertJson(0, getMinId(),5);
	 		CurrentThread getInitData = new CurrentThread(3, json);
	 		ThreadPoolManager.getInstance().addTaskAll(getInitData);
		}
	}
	
	/**
	 * Gathers the integer "id" of every row, skipping rows where getInt throws, then keeps the
	 * larger value while scanning. For ids 12, 30 and 7 it starts at 12, keeps 12 past 7's turn,
	 * and returns 30. If no row yields an id, array.get(0) throws IndexOutOfBoundsException.
	 */
	private int getMaxId() {
		int max_id;
		ArrayList<Integer> array = new ArrayList<Integer>();
		for(int i=0;i<end_data.size();i++)
		{
			try 
			{
				int num = end_data.get(i).getInt("id");
				array.add(num);
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		max_id = array.get(0);
		for(int i : array)
		{
			if(max_id > i)
				continue;
			else
				max_id = i;
		}
		return max_id;
	}
	
	/**
	 * Mirror of getMaxId that keeps the smaller value: for ids 12, 30 and 7 it returns 7. An equal
	 * id replaces the current one, which gives the same result.
	 */
	private int getMinId() {
		int min_id;
		ArrayList<Integer> array = new ArrayList<Integer>();
		for(int i=0;i<end_data.size();i++)
		{
			try 
			{
				int num = end_data.get(i).getInt("id");
				array.add(num);
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		min_id = array.get(0);
		for(int i : array)
		{
			if(min_id < i)
				continue;
			else
				min_id = i;
		}
		return min_id;
	}
	
	// 本内容的适配器
	private class CurrentAdapter extends BaseAdapter
	{
		private LayoutInflater sListContainer;		// 视图容器
	
		public CurrentAdapter (ArrayList<JSONObject> data)
		{
			this.sListContainer = LayoutInflater.from(context);
		}
		
		/**
		 * Rows are read from the activity's end_data field on each call, so after that field is
		 * replaced or appended to, only notifyDataSetChanged is needed.
		 */
		public int getCount() 
		{
			return end_data==null?0:end_data.size();
		}

		public Object getItem(int arg0) 
		{
			return null;
		}

		public long getItemId(int arg0) 
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ListItemView listItemView;
	        // View holder pattern: the three TextViews are found once per inflated row and reused
	        // through the tag when ListView recycles the view.
	        if (convertView == null) 
	        {       
	                listItemView = new ListItemView();
	                convertView = sListContainer.inflate(R.layout.item_recharge_history, null);
	                listItemView.recharge_time = (TextView) convertView.findViewById(R.id.recharge_time);
	                listItemView.recharge_money = (TextView) convertView.findViewById(R.id.recharge_money);
	                listItemView.recharge_status = (TextView) convertView.findViewById(R.id.recharge_status);
	                convertView.setTag(listItemView);// 设置控件集到convertView
	        } 
	        else 
	        {
	                listItemView = (ListItemView) convertView.getTag();
	        }
                if(end_data != null)
                {
                	try 
        			{
						// Each field is set to "" when the check reports empty, otherwise to the
						// raw string. A missing key throws JSONException and skips the remaining
						// setText calls, so a recycled row keeps its old text in those fields.
						if(RegularUtils.isEmpty(Default.ip + end_data.get(position).getString("info")))
						{
							listItemView.recharge_time.setText("");
						}
						else
						{
							listItemView.recharge_time.setText(end_data.get(position).getString("info"));
						}
						if(RegularUtils.isEmpty(Default.ip + end_data.get(position).getString("add_time")))
						{
							listItemView.recharge_money.setText("");
						}
						else
						{
							listItemView.recharge_money.setText(end_data.get(position).getString("add_time"));
						}
						if(RegularUtils.isEmpty(Default.ip + end_data.get(position).getString("affect_money")))
						{
							listItemView.recharge_status.setText("");
						}
						else
						{
							// The amount is shown with 元 (yuan) appended.
							listItemView.recharge_status.setText(end_data.get(position).getString("affect_money") + "元");
						}
        			}
                	catch (JSONException e) 
        			{
						e.printStackTrace();
					}
                }
                else
                {
                    Toast.makeText(context, "你没有推广记录，赶快去推广吧！", Toast.LENGTH_LONG).show();
                    TextView tv = new TextView(context);
                    tv.setText("你没有推广记录，赶快去推广吧！");
                    tv.setGravity(Gravity.CENTER);
                    context.addContentView(tv, null);
                }

		        return convertView;
		}
	}
		
	private class ListItemView 
	{    
	        TextView recharge_money;
	        TextView recharge_time;
	        TextView recharge_status;
	}
	
	/**
	 * Message codes: 0 and 1 are failure and success of the first load, 2 and 3 of the header
	 * pull, 4 and 5 of the footer pull. Each code dismisses the dialog, and the pull codes also
	 * end the matching refresh animation.
	 */
	private class CurrentHandler extends Handler
	{
		public CurrentHandler (Looper loop)
		{
			super(loop);
		}
		
		public void handleMessage (Message msg) 
		{
			super.handleMessage(msg);
			if(msg.what == 0)
			{
				dialog.dismiss();
				Toast.makeText(context, "请检查网络连接", 1000).show();
			}
			
			if(msg.what == 1)
			{
				dialog.dismiss();
				JSONObject json = (JSONObject)msg.obj;
				// 判断是否有数据返回
		 		if(JsonHandleException.getArrayfromjson(json, "list") == null)
		 		{
		 			null_tips = (TextView)findViewById(R.id.null_tips);
		 			null_tips.setVisibility(View.VISIBLE);
		 			null_tips.setText(R.string.my_tender_bonus_null);
		 			null_tips.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							context.finish();
						}
					});
		 			return;
		 		}
				else
				{
					try 
					{
						JSONArray json_array = json.getJSONArray("list");
						// A fresh list replaces the old one, so calling onStart again reloads the
						// rows instead of adding copies.
						end_data = new ArrayList<JSONObject>();
						for(int i=0;i<json_array.length();i++)
						{
							JSONObject js = json_array.getJSONObject(i);
							end_data.add(js);
						}
						adapter.notifyDataSetChanged();
					}
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
			}
			
			if(msg.what == 2)
			{
				dialog.dismiss();
				mPullToRefreshView.onHeaderRefreshComplete();
				JSONObject json = (JSONObject)msg.obj;
				// 判断是否有数据返回
		 		if(JsonHandleException.getArrayfromjson(json, "list") == null)
		 		{
			 		Toast.makeText(context, "没有新数据", 1000).show();
		 		}
				else
				{
					try 
					{
						JSONArray json_array = json.getJSONArray("list");
						// New rows go to the end in response order, whatever their ids; the list
						// is not sorted.
						for(int i=0;i<json_array.length();i++)
						{
							JSONObject js = json_array.getJSONObject(i);
							end_data.add(js);
						}
					}
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
					// Called after the catch, so rows parsed before a bad element are still shown.
					adapter.notifyDataSetChanged();
				}
			}
			
			if(msg.what == 3)
			{
				dialog.dismiss();
				mPullToRefreshView.onHeaderRefreshComplete();
		 		Toast.makeText(TenderBonusActivity.this, "请检查网络连接", 1000).show();
			}
			
			if(msg.what == 4)
			{
				dialog.dismiss();
				mPullToRefreshView.onFooterRefreshComplete();
				JSONObject json = (JSONObject)msg.obj;
				// 判断是否有数据返回
		 		if(JsonHandleException.getArrayfromjson(json, "list") == null)
		 		{
		 			Toast.makeText(context, "没有更多数据", 1000).show();
		 		}
				else
				{
					try 
					{
						JSONArray json_array = json.getJSONArray("list");
						for(int i=0;i<json_array.length();i++)
						{
							JSONObject js = json_array.getJSONObject(i);
							end_data.add(js);
						}
					}
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
				}
			}
			
			if(msg.what == 5)
			{
				dialog.dismiss();
				mPullToRefreshView.onFooterRefreshComplete();
		 		Toast.makeText(TenderBonusActivity.this, "请检查网络连接", 1000).show();
			}
		}
	}
	
	// 网络通信线程
	private class CurrentThread extends Thread implements Runnable
	{
		private JSONObject js;
		private Integer type;
		
		public CurrentThread (Integer type, JSONObject js)
		{
			this.type = type;
			this.js = js;
		}
		
		public void run ()
		{
			super.run();
			
			// Pool threads with no looper fall back to the main looper, so handleMessage can touch
			// views; a thread that has its own looper would get a handler on that looper instead.
			Looper curlooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			if (curlooper == null)
			{
				mHandler = new CurrentHandler(mainLooper);
			} 
			else
			{
				mHandler = new CurrentHandler(curlooper);
			}
			
			mHandler.removeMessages(0);
			
			if(type == 1)
			{
				JSONObject jso = new JSONObject ();
				try 
				{
					// uid comes from the shared Default.json; if it is missing, the exception is
					// printed and the request is sent without it.
					jso.put("uid", Default.json.getInt("uid"));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				BaseRequest request = new BaseRequest(Default.ip + "/Apps/Mcenter/detail", jso);  // 创建提交给服务器的网络请求
				
				JSONObject json = request.SendPostRequest();
				
				// A null response from SendPostRequest is reported as failure code 0; any non-null
				// object goes to code 1 as msg.obj.
				if(json == null)
				{
					Message m = mHandler.obtainMessage(0);
					mHandler.sendMessage(m);
				}
				else
				{
					Message m = mHandler.obtainMessage(1, json);
					mHandler.sendMessage(m);
				}
			}
			
			if(type == 2)
			{
				// All three types post to the same endpoint; the header and footer paths send the
				// body built in the refresh callback.
				BaseRequest request = new BaseRequest(Default.ip + "/Apps/Mcenter/detail", js);  // 创建提交给服务器的网络请求
				
				JSONObject json = request.SendPostRequest();
				
				if(json == null)
				{
					Message m = mHandler.obtainMessage(3);
					mHandler.sendMessage(m);
				}
				else
				{
					Message m = mHandler.obtainMessage(2, json);
					mHandler.sendMessage(m);
				}
			}
			
			if(type == 3)
			{
				BaseRequest request = new BaseRequest(Default.ip + "/Apps/Mcenter/detail", js);  // 创建提交给服务器的网络请求
				
				JSONObject json = request.SendPostRequest();
				
				// For older rows the codes are 5 on a null response and 4 with the JSON, so the
				// handler ends the footer animation.
				if(json == null)
				{
					Message m = mHandler.obtainMessage(5);
					mHandler.sendMessage(m);
				}
				else
				{
					Message m = mHandler.obtainMessage(4, json);
					mHandler.sendMessage(m);
				}
			}
		}
	}
}
