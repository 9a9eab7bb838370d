/*
 * Feeds a list view of loan rows held as JSON objects, and fetches, sorts and reorders those rows.
 * passData builds the list from a response's "list" array, sorts it by id with the largest first,
 * publishes it as Default.data and redraws; passRefreshData merges a further array into the same
 * list the same way. getView fills a cached holder per row, converting progress, duration units
 * and amounts for display. The six pull-refresh methods send the largest or smallest loaded id to
 * one of three endpoints on a pooled RtxThread, which also receives this adapter, the pull view
 * and a loading dialog. The Min/Max methods re-sort the loaded rows in place by one numeric field
 * and redraw.
 */
package com.example.zzdai.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zzdai.R;
import com.example.zzdai.ecom.Default;
import com.example.zzdai.ecom.RtxThread;
import com.example.zzdai.ecom.ThreadPoolManager;
import com.example.zzdai.utils.ClientConvertJson;
import com.example.zzdai.utils.JsonHandleException;
import com.example.zzdai.view.PullToRefreshView;
import com.example.zzdai.view.RoundProgressBar;
import com.example.zzdai.view.RtxProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DartListAdapter extends BaseAdapter {
	/**
	 * Created from the activity in the constructor and used by getView to inflate
	 * R.layout.item_dart for each row that has no view to reuse.
	 */
	private LayoutInflater cListContainer; // manage item of view
	/**
	 * Null until passData runs; while it is null getCount reports 0, the sort methods do nothing
	 * and the refresh methods only show a toast.
	 */
	private ArrayList<JSONObject> data;
	private Activity activity;

	/**
	 * Keeps only the activity and an inflater; the data argument is not read, so rows appear only
	 * after passData.
	 */
	public DartListAdapter(Activity activity, ArrayList<JSONObject> data) {
		this.activity = activity;
		cListContainer = LayoutInflater.from(activity);
	}
	
	public void passData(JSONObject json){
		try {
			// If "list" is missing, the exception is caught before data is replaced, so the
			// previous rows stay and are still republished and redrawn.
			JSONArray json_array = json.getJSONArray("list");
			data = new ArrayList<JSONObject>();
			for(int i=0;i<json_array.length();i++){
				JSONObject js = (JSONObject) json_array.get(i);
				// Index i always equals the current size here, so each insert appends and the
				// array order is kept until the sort.
				data.add(i, js);
			}
			// Equal ids, and an id that fails to parse, make the comparator return 0. Ids are compared as doubles, so "10" sorts above "9" where a string
			// compare would not.
			Collections.sort(data, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject lhs, JSONObject rhs) {
					int id=0;
					try {
						double l = Double.valueOf(lhs.getString("id"));
						double r = Double.valueOf(rhs.getString("id"));
						// Example: ids "9" and "10" give l=9, r=10, so the result is 1 and the row
						// with id 10 is placed before id 9.
						if(l>r){
							id = -1;
						}else if(l<r){
							id = 1;
						}
					} catch (Exception e) {
					}
					return id;
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The row listeners read Default.data, so they open the rows in the order shown, and the
		// sorts below reorder this same list.
		Default.data = data;
		notifyDataSetChanged();
	}
	
	/**
	 * Needs data already set by passData. New rows are inserted at the front in array order, but
	 * the id sort that follows decides their final places.
	 */
	public void passRefreshData(JSONObject json){
		try {
			JSONArray json_array = json.getJSONArray("list");
			for(int i=0;i<json_array.length();i++){
				JSONObject js = (JSONObject) json_array.get(i);
				data.add(i, js);
			}
			Collections.sort(data, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject lhs, JSONObject rhs) {
					int id=0;
					try {
						double l = Double.valueOf(lhs.getString("id"));
						double r = Double.valueOf(rhs.getString("id"));
						if(l>r){
							id = -1;
						}else if(l<r){
							id = 1;
						}
					} catch (Exception e) {
					}
					return id;
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Default.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Every row count comes from data, so before passData the list shows no rows.
		return data == null ? 0 : data.size();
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
		// A fresh row inflates the layout once and stores its views in a holder set as the tag; a
		// recycled row reads the holder back instead of calling findViewById again.
		if (convertView == null) {
			listItemView = new ListItemView();
			// get layout from view of list
			convertView = cListContainer.inflate(R.layout.item_dart, null);
			listItemView.title = (TextView) convertView.findViewById(R.id.title);
			listItemView.year_rate = (TextView) convertView.findViewById(R.id.year_rate);
			listItemView.financing_time = (TextView) convertView.findViewById(R.id.financing_time);
			listItemView.financing_money = (TextView) convertView.findViewById(R.id.financing_money);
			listItemView.round_ProgressBar = (RoundProgressBar) convertView.findViewById(R.id.round_ProgressBar);
			listItemView.repayment_type = (TextView) convertView.findViewById(R.id.repayment_type);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		if (data != null) {
			try {
				listItemView.title.setText(data.get(position).getString("borrow_name"));
				// The progress string is parsed as a double; the bar gets the exact value through
				// setDouble and the truncated integer through setProgress, e.g. "66.7" gives 66.
				Double dou = Double.valueOf(data.get(position).getString("progress"));
				int intProgress = dou.intValue();
				listItemView.round_ProgressBar.setDouble(dou);
				if(intProgress==0){
					listItemView.round_ProgressBar.setProgress(0);
				}else{
					listItemView.round_ProgressBar.setProgress(intProgress);
				}
				listItemView.year_rate.setText(data.get(position).getString("borrow_interest_rate") + "%");
				
				// With no repayment_type the duration is shown in months; with repayment_type 1 it
				// is shown in days, e.g. borrow_duration "30" gives "30天"; any other value shows
				// months.
				if (JsonHandleException.getObjectfromjson(data.get(position), "repayment_type") == null) {
					listItemView.financing_time.setText(data.get(position).getString("borrow_duration") + "个月");
				}else{
					if(data.get(position).getInt("repayment_type") == 1)
						listItemView.financing_time.setText(data.get(position).getString("borrow_duration") + "天");
					else
						listItemView.financing_time.setText(data.get(position).getString("borrow_duration") + "个月");
				}
				Double dou_money = Double.valueOf(data.get(position).getString("borrow_money"));
				// Amounts of 10000 or more are shown in units of ten thousand: "25000" becomes 2.5
				// and shows "2.5万元", while "5000" shows "5000.0元" because String.valueOf prints
				// the double with its decimal.
				if (dou_money >= 10000) {
					Double dou_end_monry = dou_money / 10000;
					listItemView.financing_money.setText(String.valueOf(dou_end_monry) + "万元");
				} else {
					listItemView.financing_money.setText(String.valueOf(dou_money) + "元");
				}
				
				listItemView.repayment_type.setText(data.get((position)).getString("huankuan_type"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	/**
	 * item control of list component
	 */
	public class ListItemView {
		TextView title; // title
		TextView year_rate; // annual rate
		TextView financing_time; // duration
		TextView financing_money; // amount
		/**
		 * Receives both the exact double and the integer progress of the row.
		 */
		RoundProgressBar round_ProgressBar;
		TextView repayment_type;
	}

	/**
	 * Header refresh of the company list, requested with the largest loaded id.
	 */
	@SuppressLint("ShowToast")
	public void onRefreshDataBottomCompany(PullToRefreshView pullView, final Activity activity) {
		// getMaxId reads the first collected id, so this check must come before it; on an empty
		// list the header spinner is closed at once instead of waiting for a request.
		if(data==null||data.isEmpty()){
			Toast.makeText(activity, "没有新数据", 1000).show();
			pullView.onHeaderRefreshComplete();
			return;
		}

		ClientConvertJson js = new ClientConvertJson();
		// The first argument is 1 on the header-refresh methods and 0 on the footer-refresh ones;
		// the id bound comes from the loaded rows, and 5 is passed as the third argument.
		JSONObject json = js.CompanyIdCovertJson(1, getMaxId(), 5);
		// 打开对话框
		Dialog dialog = RtxProgressDialog.createLoadingDialog(activity);
		dialog.show();
		ThreadPoolManager
				.getInstance()
				.addTask(
						new RtxThread(Default.ip + "/Apps/Main/gettlist", Default.pull_to_refresh_bottom,
								activity, dialog,DartListAdapter.this, pullView,json));
	}

	/**
	 * Footer refresh of the company list, requested with the smallest loaded id.
	 */
	@SuppressLint("ShowToast")
	public void onRefreshDataTopCompany(PullToRefreshView pullView, final Activity activity) {
		// Same guard for the footer: an empty list closes the footer spinner instead of reaching
		// getMinId.
		if(data==null||data.isEmpty()){
			Toast.makeText(activity, "没有更多数据", 1000).show();
			pullView.onFooterRefreshComplete();
			return;
		}

		ClientConvertJson js = new ClientConvertJson();
		JSONObject json = js.CompanyIdCovertJson(0, getMinId(), 5);
		// 打开对话框
		Dialog dialog = RtxProgressDialog.createLoadingDialog(activity);
		dialog.show();
		ThreadPoolManager
				.getInstance()
				.addTask(
						new RtxThread(Default.ip + "/Apps/Main/gettlist", Default.pull_to_refresh_top,
								activity, dialog, DartListAdapter.this, pullView,json));
	}
	
	/**
	 * Header refresh of the common list, requested with the largest loaded id.
	 */
	@SuppressLint("ShowToast")
	public void onRefreshDataBottomCommon(PullToRefreshView pullView, final Activity activity) {
		if(data==null||data.isEmpty()){
			Toast.makeText(activity, "没有新数据", 1000).show();
			pullView.onHeaderRefreshComplete();
			return;
		}

		ClientConvertJson js = new ClientConvertJson();
		// Same request shape as the company header refresh, built by CommonIdCovertJson and sent
		// to /Apps/Main/getlist.
		JSONObject json = js.CommonIdCovertJson(1, getMaxId(), 5);
		// 打开对话框
		Dialog dialog = RtxProgressDialog.createLoadingDialog(activity);
		dialog.show();
		ThreadPoolManager
				.getInstance()
				.addTask(
						new RtxThread(Default.ip + "/Apps/Main/getlist", Default.pull_to_refresh_bottom,
								activity, dialog, DartListAdapter.this, pullView,json));
	}

	/**
	 * Footer refresh of the common list, requested with the smallest loaded id.
	 */
	@SuppressLint("ShowToast")
	public void onRefreshDataTopCommon(PullToRefreshView pullView, final Activity activity) {
		if(data==null||data.isEmpty()){
			Toast.makeText(activity, "没有更多数据", 1000).show();
			pullView.onFooterRefreshComplete();
			return;
		}

		ClientConvertJson js = new ClientConvertJson();
		// Uses the smallest loaded id and the footer code Default.pull_to_refresh_top.
		JSONObject json = js.CommonIdCovertJson(0, getMinId(), 5);
		// 打开对话框
		Dialog dialog = RtxProgressDialog.createLoadingDialog(activity);
		dialog.show();
		ThreadPoolManager
				.getInstance()
				.addTask(
						new RtxThread(Default.ip + "/Apps/Main/getlist", Default.pull_to_refresh_top,
								activity, dialog, DartListAdapter.this, pullView,json));
	}
	
	/**
	 * Header refresh of the zzlc list, requested with the largest loaded id.
	 */
	@SuppressLint("ShowToast")
	public void onRefreshDataBottomZhizhi(PullToRefreshView pullView, final Activity activity) {
		if(data==null||data.isEmpty()){
			Toast.makeText(activity, "没有新数据", 1000).show();
			pullView.onHeaderRefreshComplete();
			return;
		}

		ClientConvertJson js = new ClientConvertJson();
		// Builds its body with CommonIdCovertJson like the common list, but posts to the
		// getlist_zzlc endpoint.
		JSONObject json = js.CommonIdCovertJson(1, getMaxId(), 5);
		// 打开对话框
		Dialog dialog = RtxProgressDialog.createLoadingDialog(activity);
		dialog.show();
		ThreadPoolManager
				.getInstance()
				.addTask(
						new RtxThread(Default.ip + "/Apps/Main/getlist_zzlc", Default.pull_to_refresh_bottom,
								activity, dialog, DartListAdapter.this, pullView,json));
	}

	/**
	 * Footer refresh of the zzlc list, requested with the smallest loaded id.
	 */
	@SuppressLint("ShowToast")
	public void onRefreshDataTopZhizhi(PullToRefreshView pullView, final Activity activity) {
		if(data==null||data.isEmpty()){
			Toast.makeText(activity, "没有更多数据", 1000).show();
			pullView.onFooterRefreshComplete();
			return;
		}

		ClientConvertJson js = new ClientConvertJson();
		// Footer counterpart for getlist_zzlc, bounded by the smallest loaded id.
		JSONObject json = js.CommonIdCovertJson(0, getMinId(), 5);
		// 打开对话框
		Dialog dialog = RtxProgressDialog.createLoadingDialog(activity);
		dialog.show();
		ThreadPoolManager
				.getInstance()
				.addTask(
						new RtxThread(Default.ip + "/Apps/Main/getlist_zzlc", Default.pull_to_refresh_top,
								activity, dialog, DartListAdapter.this, pullView,json));
	}
	
	// get Max Id
	private int getMaxId(){
		// Rows whose id getInt cannot read are logged and left out, so the result comes from
		// readable ids only.
		final ArrayList<Integer> array = new ArrayList<Integer>();
		for(int i=0;i<data.size();i++){
			try {
				int num = (int)data.get(i).getInt("id");
				array.add(num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Starts from the first collected id and replaces it with any id that is not smaller; for
		// ids 3, 7, 5 the result is 7.
		int id = array.get(0);
		for (Integer j: array) {   
            if(id>j)  
               continue;  
            else   
               id = j;  
        } 
		return id;
	}
	
	/**
	 * Same collection as getMaxId, but keeps the smallest value; for ids 3, 7, 5 the result is 3.
	 */
	private int getMinId(){
		final ArrayList<Integer> array = new ArrayList<Integer>();
		for(int i=0;i<data.size();i++){
			try {
				int num = (int)data.get(i).getInt("id");
				array.add(num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		int id = array.get(0);
		for (Integer j: array) {   
        if(id<j)  
           continue;  
        else   
           id = j;  
		} 
		return id;
	}

	/**
	 * Sorts loaded rows by borrow_money ascending in place and redraws; does nothing before
	 * passData. Ties compare as 0, so rows of equal amounts keep their order.
	 */
	public void MinMoney() {
		if(data!=null){
			Collections.sort(data, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject lhs, JSONObject rhs) {
					int id=0;
					try {
						double l = Double.valueOf(lhs.getString("borrow_money"));
						double r = Double.valueOf(rhs.getString("borrow_money"));
						if(l>r){
							id = 1;
						}else if(l<r){
							id = -1;
						}
					} catch (Exception e) {
					}
					return id; //asc；return -id；desc
				}
			});
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Sorts borrow_money descending in place and redraws, e.g. 25000 comes before 5000;
	 * unparseable amounts compare as ties.
	 */
	public void MaxMoney(){
		if(data!=null){
			Collections.sort(data, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject lhs, JSONObject rhs) {
					int id=0;
					try {
						double l = Double.valueOf(lhs.getString("borrow_money"));
						double r = Double.valueOf(rhs.getString("borrow_money"));
						if(l>r){
							id = -1;
						}else if(l<r){
							id = 1;
						}
					} catch (Exception e) {
					}
					return id;
				}
			});
			notifyDataSetChanged();
		}
	}

	/**
	 * Sorts by progress ascending, e.g. 30.5 before 100; values that fail to parse compare as
	 * equal to anything.
	 */
	public void MinProgress() {
		if(data!=null){
			Collections.sort(data, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject lhs, JSONObject rhs) {
					int id=0;
					try {
						double l = Double.valueOf(lhs.getString("progress"));
						double r = Double.valueOf(rhs.getString("progress"));
						if(l>r){
							id = 1;
						}else if(l<r){
							id = -1;
						}
					} catch (Exception e) {
					}
					return id; //asc；return -id；desc
				}
			});
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Sorts by progress descending, so the furthest-funded rows come first.
	 */
	public void MaxProgress(){
		if(data!=null){
			Collections.sort(data, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject lhs, JSONObject rhs) {
					int id=0;
					try {
						double l = Double.valueOf(lhs.getString("progress"));
						double r = Double.valueOf(rhs.getString("progress"));
						if(l>r){
							id = -1;
						}else if(l<r){
							id = 1;
						}
					} catch (Exception e) {
					}
					return id;
				}
			});
			notifyDataSetChanged();
		}
	}

	/**
	 * Sorts by borrow_interest_rate ascending as a number, so "8.5" comes before "12".
	 */
	public void MinRate() {
		if(data!=null){
			Collections.sort(data, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject lhs, JSONObject rhs) {
					int id=0;
					try {
						double l = Double.valueOf(lhs.getString("borrow_interest_rate"));
						double r = Double.valueOf(rhs.getString("borrow_interest_rate"));
						if(l>r){
							id = 1;
						}else if(l<r){
							id = -1;
						}
					} catch (Exception e) {
					}
					return id; //asc；return -id；desc
				}
			});
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Sorts by borrow_interest_rate descending, highest rate first.
	 */
	public void MaxRate(){
		if(data!=null){
			Collections.sort(data, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject lhs, JSONObject rhs) {
					int id=0;
					try {
						double l = Double.valueOf(lhs.getString("borrow_interest_rate"));
						double r = Double.valueOf(rhs.getString("borrow_interest_rate"));
						if(l>r){
							id = -1;
						}else if(l<r){
							id = 1;
						}
					} catch (Exception e) {
					}
					return id;
				}
			});
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Sorts by the raw borrow_duration number ascending; the day or month unit getView picks from
	 * repayment_type plays no part, so 30 days ranks after 3 months.
	 */
	public void MinTime() {
		if(data!=null){
			Collections.sort(data, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject lhs, JSONObject rhs) {
					int id=0;
					try {
						double l = Double.valueOf(lhs.getString("borrow_duration"));
						double r = Double.valueOf(rhs.getString("borrow_duration"));
						if(l>r){
							id = 1;
						}else if(l<r){
							id = -1;
						}
					} catch (Exception e) {
					}
					return id; //asc；return -id；desc
				}
			});
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Sorts by the raw borrow_duration number descending, with the same disregard for units as
	 * MinTime.
	 */
	public void MaxTime(){
		if(data!=null){
			Collections.sort(data, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject lhs, JSONObject rhs) {
					int id=0;
					try {
						double l = Double.valueOf(lhs.getString("borrow_duration"));
						double r = Double.valueOf(rhs.getString("borrow_duration"));
						if(l>r){
							id = -1;
						}else if(l<r){
							id = 1;
						}
					} catch (Exception e) {
					}
					return id;
				}
			});
			notifyDataSetChanged();
		}
	}
}
