/*
 * Shows a list loaded from the server in a pull-to-refresh ListView and lets the user sort it by
 * one of four columns: money, progress, rate or time. onCreate sets up the sort buttons, the
 * adapter and a loading dialog. Each time the activity starts with the network up, it shows the
 * dialog and submits an RtxThread to the shared thread pool, passing it the adapter and list view.
 * Header and footer pulls are handed to the adapter. A sort button click restyles the four
 * buttons, marks that column as the only selected one and calls SortingData, which flips that
 * column's direction and calls the adapter's Max or Min sort.
 */
package com.example.zzdai.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zzdai.R;
import com.example.zzdai.adapter.DartListAdapter;
import com.example.zzdai.ecom.Default;
import com.example.zzdai.ecom.RtxThread;
import com.example.zzdai.ecom.ThreadPoolManager;
import com.example.zzdai.utils.NetWork;
import com.example.zzdai.utils.SysApplication;
import com.example.zzdai.view.PullToRefreshView;
import com.example.zzdai.view.RtxProgressDialog;

import java.util.Date;

public class CompanyDartActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	/**
	 * Lets the anonymous click listeners call finish on the activity, because inside them this
	 * refers to the listener.
	 */
	private Activity activity;
	private ListView company_listview;
	private TextView btn_money, btn_progress,btn_rate,btn_time;
	/**
	 * drawable_1 and drawable_3 go on the selected column after a Min or Max sort. drawable_2 and
	 * drawable_4 go on unselected columns whose last sort was Min (or that were never sorted) or
	 * Max.
	 */
	private Drawable drawable_1,drawable_2,drawable_3,drawable_4;
	private PullToRefreshView mPullToRefreshView;
	private DartListAdapter adapter;
	private Dialog dialog;
	
	/**
	 * A click leaves exactly one of these true, and that flag picks the block SortingData runs.
	 * All start false, so nothing is sorted until a button is pressed, even though the money
	 * button starts out drawn as selected.
	 */
	private boolean status_money = false, status_progress = false, status_rate = false, status_time = false;
	
	/**
	 * True means the column's last sort was Max, so its next click sorts Min. False, the starting
	 * value, means the next click sorts Max. Each column keeps its own flag, so leaving a column
	 * and coming back continues its alternation.
	 */
	private boolean status_money_direction = false, status_progress_direction = false, status_rate_direction = false
			, status_time_direction = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_dart);
		SysApplication.getInstance().addActivity(this);
		initView();
		// Must run inside onCreate, because Android calls onStart only after onCreate returns, and
		// onStart uses the dialog and adapter built here.
		initPost();
	}
	
	private void initView(){
		activity = this;
		btn_money = (TextView)findViewById(R.id.btn_money);
		btn_progress = (TextView)findViewById(R.id.btn_progress);
		btn_rate = (TextView)findViewById(R.id.btn_rate);
		btn_time = (TextView)findViewById(R.id.btn_time);
		
		
		// Initial look: money gets the selected text colour, background and icon, and the other
		// three get the plain style with drawable_2.
		btn_money.setTextColor(getResources().getColor(R.color.white_text_color));
		btn_progress.setTextColor(getResources().getColor(R.color.text_color));
		btn_rate.setTextColor(getResources().getColor(R.color.text_color));
		btn_time.setTextColor(getResources().getColor(R.color.text_color));
		
		
		
		btn_money.setBackgroundResource(R.drawable.shape_switch_btn_1);
		btn_progress.setBackgroundResource(R.drawable.shape_switch_btn_2);
		btn_rate.setBackgroundResource(R.drawable.shape_switch_btn_2);
		btn_time.setBackgroundResource(R.drawable.shape_switch_btn_2);
		
		drawable_1= getResources().getDrawable(R.drawable.j_bottom1);
		// setCompoundDrawables draws with the drawable's current bounds, so without these calls
		// the icons would have empty bounds and not show.
		drawable_1.setBounds(0, 0, drawable_1.getMinimumWidth(), drawable_1.getMinimumHeight()); //设置边界  
		btn_money.setCompoundDrawables(null, null, drawable_1, null);
		
        drawable_2 = getResources().getDrawable(R.drawable.j_bottom2);  
        drawable_2.setBounds(0, 0, drawable_2.getMinimumWidth(), drawable_2.getMinimumHeight()); //设置边界  
        
		drawable_3 = getResources().getDrawable(R.drawable.j_top1);
		drawable_3.setBounds(0, 0, drawable_3.getMinimumWidth(), drawable_3.getMinimumHeight()); //设置边界  
		
		drawable_4 = getResources().getDrawable(R.drawable.j_top2);
		drawable_4.setBounds(0, 0, drawable_4.getMinimumWidth(), drawable_4.getMinimumHeight()); //设置边界  
		
		
        btn_progress.setCompoundDrawables(null, null, drawable_2, null);
        btn_rate.setCompoundDrawables(null, null, drawable_2, null);
        btn_time.setCompoundDrawables(null, null, drawable_2, null);
		
		
		// All four listeners follow one pattern. The clicked button gets white text and
		// shape_switch_btn_1, and the others get text_color and shape_switch_btn_2.
		btn_money.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				btn_money.setTextColor(getResources().getColor(R.color.white_text_color));
				btn_progress.setTextColor(getResources().getColor(R.color.text_color));
				btn_rate.setTextColor(getResources().getColor(R.color.text_color));
				btn_time.setTextColor(getResources().getColor(R.color.text_color));
				
				btn_money.setBackgroundResource(R.drawable.shape_switch_btn_1);
				btn_progress.setBackgroundResource(R.drawable.shape_switch_btn_2);
				btn_rate.setBackgroundResource(R.drawable.shape_switch_btn_2);
				btn_time.setBackgroundResource(R.drawable.shape_switch_btn_2);
		        
				status_money = true; status_progress = false; status_rate = false; status_time = false;
				
				// The other columns' icons are set from their own direction flags so they still
				// show their last order. The clicked button's icon is left to SortingData.
				if(!status_progress_direction)btn_progress.setCompoundDrawables(null, null, drawable_2, null);
				else  btn_progress.setCompoundDrawables(null, null, drawable_4, null);
				if(!status_rate_direction)btn_rate.setCompoundDrawables(null, null, drawable_2, null);
				else  btn_rate.setCompoundDrawables(null, null, drawable_4, null);
				if(!status_time_direction)btn_time.setCompoundDrawables(null, null, drawable_2, null);
				else  btn_time.setCompoundDrawables(null, null, drawable_4, null);
				
				// Example: on the first money click the direction is false, so SortingData shows
				// drawable_3, calls MaxMoney and sets the flag true. A second click shows
				// drawable_1, calls MinMoney and sets it back to false.
				SortingData();
			}
		});
		
		// Same pattern, with progress as the selected column.
		btn_progress.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				btn_progress.setTextColor(getResources().getColor(R.color.white_text_color));
				btn_money.setTextColor(getResources().getColor(R.color.text_color));
				btn_rate.setTextColor(getResources().getColor(R.color.text_color));
				btn_time.setTextColor(getResources().getColor(R.color.text_color));
				
				btn_progress.setBackgroundResource(R.drawable.shape_switch_btn_1);
				btn_money.setBackgroundResource(R.drawable.shape_switch_btn_2);
				btn_rate.setBackgroundResource(R.drawable.shape_switch_btn_2);
				btn_time.setBackgroundResource(R.drawable.shape_switch_btn_2);
				
				status_money = false; status_progress = true; status_rate = false; status_time = false;
				
				if(!status_money_direction)btn_money.setCompoundDrawables(null, null, drawable_2, null);
				else  btn_money.setCompoundDrawables(null, null, drawable_4, null);
				if(!status_rate_direction)btn_rate.setCompoundDrawables(null, null, drawable_2, null);
				else  btn_rate.setCompoundDrawables(null, null, drawable_4, null);
				if(!status_time_direction)btn_time.setCompoundDrawables(null, null, drawable_2, null);
				else  btn_time.setCompoundDrawables(null, null, drawable_4, null);
				
				
				SortingData();
			}
		});
		
		btn_rate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				btn_rate.setTextColor(getResources().getColor(R.color.white_text_color));
				btn_money.setTextColor(getResources().getColor(R.color.text_color));
				btn_progress.setTextColor(getResources().getColor(R.color.text_color));
				btn_time.setTextColor(getResources().getColor(R.color.text_color));
				
				btn_rate.setBackgroundResource(R.drawable.shape_switch_btn_1);
				btn_money.setBackgroundResource(R.drawable.shape_switch_btn_2);
				btn_progress.setBackgroundResource(R.drawable.shape_switch_btn_2);
				btn_time.setBackgroundResource(R.drawable.shape_switch_btn_2);
				
				status_money = false; status_progress = false; status_rate = true; status_time = false;
				
				if(!status_money_direction)btn_money.setCompoundDrawables(null, null, drawable_2, null);
				else  btn_money.setCompoundDrawables(null, null, drawable_4, null);
				if(!status_progress_direction)btn_progress.setCompoundDrawables(null, null, drawable_2, null);
				else  btn_progress.setCompoundDrawables(null, null, drawable_4, null);
				if(!status_time_direction)btn_time.setCompoundDrawables(null, null, drawable_2, null);
				else  btn_time.setCompoundDrawables(null, null, drawable_4, null);
				
				
				
				SortingData();
			}
		});
		
		btn_time.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				btn_time.setTextColor(getResources().getColor(R.color.white_text_color));
				btn_money.setTextColor(getResources().getColor(R.color.text_color));
				btn_progress.setTextColor(getResources().getColor(R.color.text_color));
				btn_rate.setTextColor(getResources().getColor(R.color.text_color));
				
				btn_time.setBackgroundResource(R.drawable.shape_switch_btn_1);
				btn_money.setBackgroundResource(R.drawable.shape_switch_btn_2);
				btn_progress.setBackgroundResource(R.drawable.shape_switch_btn_2);
				btn_rate.setBackgroundResource(R.drawable.shape_switch_btn_2);
				
				status_money = false; status_progress = false; status_rate =false; status_time = true;
				
				if(!status_money_direction)btn_money.setCompoundDrawables(null, null, drawable_2, null);
				else  btn_money.setCompoundDrawables(null, null, drawable_4, null);
				if(!status_progress_direction)btn_progress.setCompoundDrawables(null, null, drawable_2, null);
				else  btn_progress.setCompoundDrawables(null, null, drawable_4, null);
				if(!status_rate_direction)btn_rate.setCompoundDrawables(null, null, drawable_2, null);
				else  btn_rate.setCompoundDrawables(null, null, drawable_4, null);
				
				SortingData();
			}
		});
		
		// Closes the activity without returning a result.
		LinearLayout back_btn=(LinearLayout)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});
	}
	
	private void initPost(){
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// The timestamp is set once here, in the device locale's format.
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());

		company_listview = (ListView) findViewById(R.id.company_listview);
		
		// Starts with null data. This one instance is handed to the load task in onStart and also
		// receives every sort and refresh call, so all of them act on the same list.
		adapter=new DartListAdapter(CompanyDartActivity.this,null);
		
		company_listview.setAdapter(adapter);
		
		// Created once and reused: onStart shows it and passes it to the load task.
		dialog = RtxProgressDialog.createLoadingDialog(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(!NetWork.isNetworkAvailable(this)){
			Toast.makeText(CompanyDartActivity.this, "请检查网络链接", 1000).show();
		}else{
			dialog.show();
			// The request goes to Default.ip plus the gettlist path, with the type constant
			// Default.type_company_dart. It runs on ThreadPoolManager's pool, so onStart returns
			// without waiting for it.
			ThreadPoolManager.getInstance().addTask(new RtxThread(Default.ip + "/Apps/Main/gettlist",Default.type_company_dart,CompanyDartActivity.this,dialog,adapter,company_listview));		
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if(!NetWork.isNetworkAvailable(this)){
			mPullToRefreshView.onHeaderRefreshComplete();
			Toast.makeText(CompanyDartActivity.this, "请检查网络链接", 1000).show();
		}else{
			adapter.onRefreshDataBottomCompany(mPullToRefreshView,CompanyDartActivity.this);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if(!NetWork.isNetworkAvailable(this)){
			mPullToRefreshView.onFooterRefreshComplete();
			Toast.makeText(CompanyDartActivity.this, "请检查网络链接", 1000).show();
		}else{
			adapter.onRefreshDataTopCompany(mPullToRefreshView,CompanyDartActivity.this);
		}
	}
	
	// Toggles the sort direction of the selected column and re-sorts the list
	private void SortingData(){
		// These are separate if statements, but the click listeners leave only one status flag
		// true, so just one block runs per call.
		if (status_money) {	
			if(status_money_direction){
				btn_money.setCompoundDrawables(null, null, drawable_1, null);
				adapter.MinMoney();
				status_money_direction=false;
			}else{
				btn_money.setCompoundDrawables(null, null, drawable_3, null);
				adapter.MaxMoney();	
				status_money_direction = true;
			}
		}
		// Same toggle as money: a true direction sorts Min and clears the flag, a false one sorts
		// Max and sets it.
		if (status_progress) {
			if(status_progress_direction){
				btn_progress.setCompoundDrawables(null, null, drawable_1, null);
				adapter.MinProgress();
				status_progress_direction=false;
			}else{
				btn_progress.setCompoundDrawables(null, null, drawable_3, null);
				adapter.MaxProgress();	
				status_progress_direction = true;
			}
		}
		if (status_rate) {
			if(status_rate_direction){
				btn_rate.setCompoundDrawables(null, null, drawable_1, null);
				adapter.MinRate();
				status_rate_direction=false;
			}else{
				btn_rate.setCompoundDrawables(null, null, drawable_3, null);
				adapter.MaxRate();	
				status_rate_direction = true;
			}
		}
		
        // After the sort, the time button shows drawable_3 following a Max sort or drawable_1
        // following a Min sort. The next click reverses the order again.
        if(status_time){
			if(status_time_direction){
				btn_time.setCompoundDrawables(null, null, drawable_1, null);
				adapter.MinTime();
				status_time_direction=false;
			}else{
				btn_time.setCompoundDrawables(null, null, drawable_3, null);
				adapter.MaxTime();	
				status_time_direction = true;
			}
        }
	}
	
}
