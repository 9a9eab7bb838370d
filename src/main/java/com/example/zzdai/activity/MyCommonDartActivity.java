/*
 * Shows the signed-in user's investment records in a pull-to-refresh list. Each time the screen
 * starts, it shows a loading dialog and hands a CurrentThread to the shared thread pool. That
 * worker posts the user's uid to the server and sends the parsed JSON to a CurrentHandler as a
 * numbered message. The handler, on the main looper unless the worker has its own, fills end_data
 * and refreshes CurrentAdapter, which reads end_data directly. Pull gestures at either end only
 * close the indicator and show a toast.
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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zzdai.R;
import com.example.zzdai.ecom.BaseRequest;
import com.example.zzdai.ecom.Default;
import com.example.zzdai.ecom.ThreadPoolManager;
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
 * Implements both pull listeners so the PullToRefreshView reports header and footer gestures back
 * to this activity.
 */
public class MyCommonDartActivity extends Activity implements PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener{

	private CurrentAdapter adapter;
	private Activity context;
	private Intent intent;
	/**
	 * Replaced on every worker run, so it always points at the handler of the latest request.
	 */
	private CurrentHandler mHandler;
	private Dialog dialog;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Rows of the list, shared by the handler (writer) and the adapter (reader); null until the
	 * first successful load, which gives the adapter a count of 0.
	 */
	private ArrayList<JSONObject> end_data;
	private TextView tv_title,null_tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_history);		
		initViews();
	}

	private void initViews(){
		context=this;
		tv_title=(TextView) findViewById(R.id.title);
		tv_title.setText("散标投资记录");
		LinearLayout back_btn=(LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
		ListView current_listview=(ListView) findViewById(R.id.recharge_listview);
		adapter=new CurrentAdapter(null);
		current_listview.setAdapter(adapter);

		mPullToRefreshView =(PullToRefreshView)findViewById(R.id.recharge_pull_refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);

		// Stamps the header with the current local time when the screen is built.
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());

	}

	@Override
	protected void onStart() {
		super.onStart();
		// One loading dialog for the screen, so a new start does not leave a shown one behind.
		if (dialog == null) {
			dialog = RtxProgressDialog.createLoadingDialog(MyCommonDartActivity.this);
		}
		// Without a network, nothing is requested and the dialog stays hidden.
		if(!NetWork.isNetworkAvailable(MyCommonDartActivity.this)){
			Toast.makeText(MyCommonDartActivity.this,"请检查网络链接",1000).show();
		}else{
			dialog.show();
			// onStart runs whenever the activity becomes visible again, so the record list is
			// fetched again on each return.
			ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(1, null));
		}
	}

	//刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// No request is made for either gesture; the indicator is closed at once so it does not
		// stay spinning.
		mPullToRefreshView.onHeaderRefreshComplete();
		Toast.makeText(context,"已经是最新记录了",1000).show();
	}

	//加载更多
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.onFooterRefreshComplete();
		Toast.makeText(context,"没有更多记录了",1000).show();
	}

	//取最大id 
	private int getMaxId(){
		// Needs end_data non-null with at least one entry holding a readable "id"; entries whose
		// "id" fails to parse are skipped. For ids 7, 3, 9 the loop keeps the larger value each
		// step and returns 9.
		int max_id=0;
		ArrayList<Integer> array=new ArrayList<Integer>();
		for(int i=0;i<end_data.size();i++){
			try {
				int num=end_data.get(i).getInt("id");
				array.add(num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		max_id=array.get(0);
		for(int i:array){
			max_id=max_id>i?max_id:i;
		}
		return max_id;
	}

	//取最小id 
	private int getMinId(){
		// Same collection as getMaxId but keeps the smaller value, so ids 7, 3, 9 give 3.
		int min_id=0;
		ArrayList<Integer> array=new ArrayList<Integer>();
		for(int i=0;i<end_data.size();i++){
			try {
				int num=end_data.get(i).getInt("id");
				array.add(num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		min_id=array.get(0);
		for(int i:array){
			min_id=min_id<i?min_id:i;
		}
		return min_id;
	}

	//散标投资记录列表
	private class CurrentAdapter extends BaseAdapter{

		private LayoutInflater sListContainer=LayoutInflater.from(context);
		/**
		 * The argument is not stored; rows always come from the outer end_data field.
		 */
		public CurrentAdapter(ArrayList<JSONObject> obj_list){

		}

		@Override
		public int getCount() {
			return end_data==null?0:end_data.size();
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
			ListItemView listItemView;
			// Row views are inflated once and then reused, with their TextViews cached in the tag
			// to avoid repeated lookups.
			if(convertView==null){
				listItemView=new ListItemView();
				convertView=sListContainer.inflate(R.layout.item_recharge_history, null);
				listItemView.recharge_time=(TextView) convertView.findViewById(R.id.recharge_time);
				listItemView.recharge_money=(TextView) convertView.findViewById(R.id.recharge_money);
				listItemView.recharge_status=(TextView) convertView.findViewById(R.id.recharge_status);
				convertView.setTag(listItemView);
			}else{
				listItemView=(ListItemView) convertView.getTag();
			}
			if(end_data!=null){
				// The fields are filled in order, so a missing key throws JSONException and leaves
				// the row's later fields unset.
				try {
					if(RegularUtils.isEmpty(end_data.get(position).getString("borrow_user"))){
						listItemView.recharge_time.setText("");
					}else{
						listItemView.recharge_time.setText(end_data.get(position).getString("borrow_user"));
					}
					if(RegularUtils.isEmpty(end_data.get(position).getString("investor_capital"))){
						listItemView.recharge_money.setText("");
					}else{
						// An amount of "5000" is shown as "5000元".
						listItemView.recharge_money.setText(end_data.get(position).getString("investor_capital")+"元");
					}
					if(RegularUtils.isEmpty(end_data.get(position).getString("borrow_interest_rate"))){
						listItemView.recharge_status.setText("");
					}else{
						// A rate of "12" is shown as "12%".
						listItemView.recharge_status.setText(end_data.get(position).getString("borrow_interest_rate")+"%");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}

	private class ListItemView{
		TextView recharge_time;
		TextView recharge_money;
		TextView recharge_status;
	}	

	/**
	 * type selects the request: 1 builds the body from the stored uid, while 2 and 3 send the
	 * given js as the body. Each type reports its result through its own pair of message codes.
	 */
	private class CurrentThread extends Thread implements Runnable{

		private JSONObject js;
		private Integer type;
		public CurrentThread(Integer type,JSONObject js) {
			this.type=type;
			this.js=js;
		}
		@Override
		public void run() {
			super.run();
			Looper curlooper=Looper.myLooper();
			Looper mainLooper=Looper.getMainLooper();
			// A pool worker with no prepared Looper binds the handler to the main looper, so
			// handleMessage can touch views.
			if(curlooper==null){
				mHandler=new CurrentHandler(mainLooper);
			}else{
				mHandler=new CurrentHandler(curlooper);
			}
			mHandler.removeMessages(0);

			//散标投资记录
			JSONObject json;
			Message m;
			Message m1;
			if(this.type==1){
				JSONObject jso=new JSONObject();
				try {
					// If the uid cannot be read, the exception is printed and the request goes out
					// with an empty body.
					jso.put("uid", Default.json.getInt("uid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				BaseRequest br=new BaseRequest(Default.ip+"/Apps/Mcenter/tending",jso);
				json=br.SendPostRequest();
				// A null response is treated as a connection failure and reported as code 0.
				if(json==null){
					m=mHandler.obtainMessage(0);
					mHandler.sendMessage(m);
				}else{
					m1=mHandler.obtainMessage(1, json);
					mHandler.sendMessage(m1);
				}
			}

			//下拉刷新
			if(this.type==2){
				BaseRequest br=new BaseRequest(Default.ip+"/Apps/Mcenter/tending",js);
				json=br.SendPostRequest();
				if(json==null){
					m=mHandler.obtainMessage(3);
					mHandler.sendMessage(m);
				}else{
					m1=mHandler.obtainMessage(2, json);
					mHandler.sendMessage(m1);
				}
			}

			//上拉加载
			if(this.type==3){
				BaseRequest br=new BaseRequest(Default.ip+"/Apps/Mcenter/tending",js);
				json=br.SendPostRequest();
				if(json==null){
					m=mHandler.obtainMessage(5);
					mHandler.sendMessage(m);
				}else{
					m1=mHandler.obtainMessage(4, json);
					mHandler.sendMessage(m1);
				}
			}
		}		
	}

	/**
	 * Message codes: 0, 3 and 5 are failures; 1 is the initial list; 2 and 4 are refresh and
	 * load-more results.
	 */
	private class CurrentHandler extends Handler{

		public CurrentHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			//网络问题
			if(msg.what==0){
				dialog.dismiss();
				Toast.makeText(context,"请检查网络连接",1000).show();
			}

			//散标投资记录
			if(msg.what==1){
				dialog.dismiss();
				JSONObject json=(JSONObject) msg.obj;
				// A null "list" array means there are no records, so a tip is shown that opens
				// CommonDartActivity and closes this screen when tapped.
				if(JsonHandleException.getArrayfromjson(json,"list")==null){
					null_tips=(TextView) findViewById(R.id.null_tips);
					null_tips.setVisibility(View.VISIBLE);
					null_tips.setText(R.string.my_common_null);
					null_tips.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent=new Intent(context,CommonDartActivity.class);
							context.startActivity(intent);
							context.finish();
						}
					});
				}else{
					try {
						JSONArray json_array=json.getJSONArray("list");
						// The initial load replaces end_data rather than appending, so each
						// restart shows a fresh list without duplicates.
						end_data=new ArrayList<JSONObject>();
						for(int i=0;i<json_array.length();i++){
							JSONObject js=json_array.getJSONObject(i);
							end_data.add(js);
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			//下拉刷新
			if(msg.what==2){
				dialog.dismiss();
				mPullToRefreshView.onHeaderRefreshComplete();
				JSONObject json=(JSONObject) msg.obj;
				if(JsonHandleException.getArrayfromjson(json,"list")==null){
					Toast.makeText(context,"没有新数据",1000).show();
				}else{
					try {
						JSONArray json_array=json.getJSONArray("list");
						// Appends to the existing end_data, so it relies on a code-1 response
						// having created the list first.
						for(int i=0;i<json_array.length();i++){
							JSONObject js=json_array.getJSONObject(i);
							end_data.add(js);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Called even if parsing stopped partway, so rows added before the exception
					// are still shown.
					adapter.notifyDataSetChanged();
				}
			}

			//下拉刷新网络问题
			if(msg.what==3){
				dialog.dismiss();
				mPullToRefreshView.onHeaderRefreshComplete();
				Toast.makeText(context,"请检查网络连接",1000).show();
			}

			//上拉加载
			if(msg.what==4){
				dialog.dismiss();
				// The footer indicator is closed before parsing, so it stops even if the response
				// has no list.
				mPullToRefreshView.onFooterRefreshComplete();
				JSONObject json=(JSONObject) msg.obj;
				if(JsonHandleException.getArrayfromjson(json,"list")==null){
					Toast.makeText(context,"没有更多数据",1000).show();
				}else{
					try {
						JSONArray json_array=json.getJSONArray("list");
						// New rows go after the current ones, in the server's order.
						for(int i=0;i<json_array.length();i++){
							JSONObject js=json_array.getJSONObject(i);
							end_data.add(js);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
				}
			}

			//网络问题
			if(msg.what==5){
				dialog.dismiss();
				// Closes the footer indicator so the load-more gesture can be tried again after a
				// failure.
				mPullToRefreshView.onFooterRefreshComplete();
				Toast.makeText(context,"请检查网络连接",1000).show();
			}
		}		
	}
}
