/*
 * Shows a server-loaded list with four sort tabs (money, progress, rate, time) and pull-to-refresh
 * at both ends. onCreate wires up the tabs first. It then creates an empty DartListAdapter and
 * queues an RtxThread task on the shared thread pool, passing it the loading dialog, adapter and
 * list view. A tab click restyles all four tabs, marks only itself as selected and calls
 * SortingData. SortingData flips that tab's stored direction and calls the adapter's matching Max
 * or Min method. Header and footer pulls check the network first, then delegate to the adapter
 * along with the refresh view.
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

/**
 * Implements both PullToRefreshView listener interfaces itself, so initPost can register this
 * activity for header and footer pulls.
 */
public class ZhizhilistActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private DartListAdapter adapter;
	private PullToRefreshView mPullToRefreshView;
	private Activity activity;
	private TextView btn_money, btn_progress, btn_rate, btn_time;
	/**
	 * Selection flags. Each click handler sets its own flag true and the other three false, so at
	 * most one is true. All start false, so SortingData changes nothing before the first click,
	 * even though initView draws the money tab as selected.
	 */
	private boolean status_money = false, status_progress = false,
			status_rate = false, status_time = false;
	/**
	 * Per-tab sort direction, kept while other tabs are selected. true means the tab's last sort
	 * called the adapter's Max method; false means Min or not yet sorted. SortingData flips it for
	 * the selected tab only.
	 */
	private boolean status_money_direction = false,
			status_progress_direction = false, status_rate_direction = false,
			status_time_direction = false;
	/**
	 * Each drawable gets its bounds once in initView, because setCompoundDrawables draws with the
	 * bounds already set. The selected tab shows drawable_1 or drawable_3; an unselected tab shows
	 * drawable_2 when its direction is false and drawable_4 when true.
	 */
	private Drawable drawable_1, drawable_2, drawable_3, drawable_4;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_dart);
		SysApplication.getInstance().addActivity(this);
		// Tab clicks call SortingData, which uses the adapter created in initPost; both run inside
		// onCreate, so the adapter exists before any click can arrive.
		initView();
		initPost(); // 使用ListView展示数据
	}

	/***
	 * Tab初始化与监听事件
	 **/
	private void initView() {
		((TextView) findViewById(R.id.title)).setText("智智理财");
		activity = this;
		btn_money = (TextView) findViewById(R.id.btn_money);
		btn_progress = (TextView) findViewById(R.id.btn_progress);
		btn_rate = (TextView) findViewById(R.id.btn_rate);
		btn_time = (TextView) findViewById(R.id.btn_time);
		// The starting look marks money as the selected tab (white text, shape_switch_btn_1) and
		// the other three as unselected, the same styling the money click handler applies.
		btn_money.setTextColor(getResources().getColor(R.color.white_text_color));
		btn_progress.setTextColor(getResources().getColor(R.color.text_color));
		btn_rate.setTextColor(getResources().getColor(R.color.text_color));
		btn_time.setTextColor(getResources().getColor(R.color.text_color));
		btn_money.setBackgroundResource(R.drawable.shape_switch_btn_1);
		btn_progress.setBackgroundResource(R.drawable.shape_switch_btn_2);
		btn_rate.setBackgroundResource(R.drawable.shape_switch_btn_2);
		btn_time.setBackgroundResource(R.drawable.shape_switch_btn_2);
		drawable_1 = getResources().getDrawable(R.drawable.j_bottom1);
		drawable_1.setBounds(0, 0, drawable_1.getMinimumWidth(),
				drawable_1.getMinimumHeight());
		btn_money.setCompoundDrawables(null, null, drawable_1, null);
		drawable_2 = getResources().getDrawable(R.drawable.j_bottom2);
		drawable_2.setBounds(0, 0, drawable_2.getMinimumWidth(),
				drawable_2.getMinimumHeight());
		drawable_3 = getResources().getDrawable(R.drawable.j_top1);
		drawable_3.setBounds(0, 0, drawable_3.getMinimumWidth(),
				drawable_3.getMinimumHeight());
		drawable_4 = getResources().getDrawable(R.drawable.j_top2);
		drawable_4.setBounds(0, 0, drawable_4.getMinimumWidth(),
				drawable_4.getMinimumHeight());
		btn_progress.setCompoundDrawables(null, null, drawable_2, null);
		btn_rate.setCompoundDrawables(null, null, drawable_2, null);
		btn_time.setCompoundDrawables(null, null, drawable_2, null);
		btn_money.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btn_money.setTextColor(getResources().getColor(
						R.color.white_text_color));
				btn_progress.setTextColor(getResources().getColor(
						R.color.text_color));
				btn_rate.setTextColor(getResources().getColor(
						R.color.text_color));
				btn_time.setTextColor(getResources().getColor(
						R.color.text_color));
				btn_money.setBackgroundResource(R.drawable.shape_switch_btn_1);
				btn_progress
						.setBackgroundResource(R.drawable.shape_switch_btn_2);
				btn_rate.setBackgroundResource(R.drawable.shape_switch_btn_2);
				btn_time.setBackgroundResource(R.drawable.shape_switch_btn_2);
				// Only the selection flags change here; SortingData reads them afterwards to
				// choose which tab to sort and which direction flag to flip.
				status_money = true;
				status_progress = false;
				status_rate = false;
				status_time = false;

				// Unselected tabs keep showing their stored direction through the unselected icon
				// variants, so switching tabs does not reset their direction.
				if (!status_progress_direction)
					btn_progress.setCompoundDrawables(null, null, drawable_2,
							null);
				else
					btn_progress.setCompoundDrawables(null, null, drawable_4,
							null);

				if (!status_rate_direction)
					btn_rate.setCompoundDrawables(null, null, drawable_2, null);
				else
					btn_rate.setCompoundDrawables(null, null, drawable_4, null);

				if (!status_time_direction)
					btn_time.setCompoundDrawables(null, null, drawable_2, null);
				else
					btn_time.setCompoundDrawables(null, null, drawable_4, null);

				// Must run after the flags are set. It also replaces this tab's icon with
				// drawable_1 or drawable_3, overriding the initial drawable_1.
				SortingData();
			}
		});
		// Same steps as the money handler, with progress as the selected tab and the other three
		// redrawn from their direction flags.
		btn_progress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btn_progress.setTextColor(getResources().getColor(
						R.color.white_text_color));
				btn_money.setTextColor(getResources().getColor(
						R.color.text_color));
				btn_rate.setTextColor(getResources().getColor(
						R.color.text_color));
				btn_time.setTextColor(getResources().getColor(
						R.color.text_color));
				btn_progress.setBackgroundResource(R.drawable.shape_switch_btn_1);
				btn_money.setBackgroundResource(R.drawable.shape_switch_btn_2);
				btn_rate.setBackgroundResource(R.drawable.shape_switch_btn_2);
				btn_time.setBackgroundResource(R.drawable.shape_switch_btn_2);
				status_money = false;
				status_progress = true;
				status_rate = false;
				status_time = false;

				if (!status_money_direction)
					btn_money.setCompoundDrawables(null, null, drawable_2, null);
				else
					btn_money.setCompoundDrawables(null, null, drawable_4, null);

				if (!status_rate_direction)
					btn_rate.setCompoundDrawables(null, null, drawable_2, null);
				else
					btn_rate.setCompoundDrawables(null, null, drawable_4, null);

				if (!status_time_direction)
					btn_time.setCompoundDrawables(null, null, drawable_2, null);
				else
					btn_time.setCompoundDrawables(null, null, drawable_4, null);
				
				SortingData();
			}
		});
		// Same steps as the money handler, with rate as the selected tab.
		btn_rate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btn_rate.setTextColor(getResources().getColor(
						R.color.white_text_color));
				btn_money.setTextColor(getResources().getColor(
						R.color.text_color));
				btn_progress.setTextColor(getResources().getColor(
						R.color.text_color));
				btn_time.setTextColor(getResources().getColor(
						R.color.text_color));
				btn_rate.setBackgroundResource(R.drawable.shape_switch_btn_1);
				btn_money.setBackgroundResource(R.drawable.shape_switch_btn_2);
				btn_progress
						.setBackgroundResource(R.drawable.shape_switch_btn_2);
				btn_time.setBackgroundResource(R.drawable.shape_switch_btn_2);
				status_money = false;
				status_progress = false;
				status_rate = true;
				status_time = false;

				if (!status_money_direction)
					btn_money.setCompoundDrawables(null, null, drawable_2, null);
				else
					btn_money.setCompoundDrawables(null, null, drawable_4, null);

				if (!status_progress_direction)
					btn_progress.setCompoundDrawables(null, null, drawable_2,
							null);
				else
					btn_progress.setCompoundDrawables(null, null, drawable_4,
							null);

				if (!status_time_direction)
					btn_time.setCompoundDrawables(null, null, drawable_2, null);
				else
					btn_time.setCompoundDrawables(null, null, drawable_4, null);

				SortingData();
			}
		});
		// Same steps as the money handler, with time as the selected tab.
		btn_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btn_time.setTextColor(getResources().getColor(
						R.color.white_text_color));
				btn_money.setTextColor(getResources().getColor(
						R.color.text_color));
				btn_progress.setTextColor(getResources().getColor(
						R.color.text_color));
				btn_rate.setTextColor(getResources().getColor(
						R.color.text_color));
				btn_time.setBackgroundResource(R.drawable.shape_switch_btn_1);
				btn_money.setBackgroundResource(R.drawable.shape_switch_btn_2);
				btn_progress
						.setBackgroundResource(R.drawable.shape_switch_btn_2);
				btn_rate.setBackgroundResource(R.drawable.shape_switch_btn_2);
				status_money = false;
				status_progress = false;
				status_rate = false;
				status_time = true;

				if (!status_money_direction)
					btn_money.setCompoundDrawables(null, null, drawable_2, null);
				else
					btn_money.setCompoundDrawables(null, null, drawable_4, null);

				if (!status_progress_direction)
					btn_progress.setCompoundDrawables(null, null, drawable_2,
							null);
				else
					btn_progress.setCompoundDrawables(null, null, drawable_4,
							null);

				if (!status_rate_direction)
					btn_rate.setCompoundDrawables(null, null, drawable_2, null);
				else
					btn_rate.setCompoundDrawables(null, null, drawable_4, null);

				SortingData();
			}
		});

		LinearLayout back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the activity field because inside this listener, this refers to the
				// anonymous OnClickListener, not the activity.
				activity.finish();
			}
		});
	}

	/**
	 * 请求网络并展示数据的代码
	 **/
	private void initPost() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// Sets the last-updated label to the current time, formatted for the device locale.
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		ListView common_listview = (ListView) findViewById(R.id.common_listview);
		// The adapter starts with null data. The queued task below receives this adapter and the
		// list view.
		adapter = new DartListAdapter(ZhizhilistActivity.this, null);
		common_listview.setAdapter(adapter);
		// The dialog is shown before the task is queued and is passed to it. This activity never
		// dismisses the dialog itself.
		final Dialog pBar = RtxProgressDialog.createLoadingDialog(this);
		pBar.show();
		// Queues the request on the shared ThreadPoolManager. The URL is Default.ip plus the list
		// path, and Default.type_zhizhilicai_dart is passed as the request type.
		ThreadPoolManager.getInstance()
				.addTask(
						new RtxThread(Default.ip + "/Apps/Main/getlist_zzlc",
								Default.type_zhizhilicai_dart, this, pBar,
								adapter, common_listview));
	}

	/**
	 * 下拉事件
	 **/
	public void onHeaderRefresh(PullToRefreshView view) {
		// With no network, the header refresh is completed right away so the pull view does not
		// wait for a load that never starts, and a toast asks the user to check the connection.
		if (!NetWork.isNetworkAvailable(this)) {
			mPullToRefreshView.onHeaderRefreshComplete();
			Toast.makeText(this, "请检查网络链接", 1000).show();
		} else {
			// Http请求 下拉刷新
			adapter.onRefreshDataBottomZhizhi(mPullToRefreshView,this);
		}
	}

	/**
	 * 上拉事件
	 **/
	public void onFooterRefresh(PullToRefreshView view) {
		// Same network guard as the header pull, but it completes the footer refresh instead.
		if (!NetWork.isNetworkAvailable(this)) {
			mPullToRefreshView.onFooterRefreshComplete();
			Toast.makeText(this, "请检查网络链接", 1000).show();
		} else {
			// Http请求 上拉
			adapter.onRefreshDataTopZhizhi(mPullToRefreshView,this);
		}
	}

	/***
	 * 按当前选中的列排序，并切换该列的升降方向
	 **/
	private void SortingData() {
		// Only the branch for the selected tab runs. For example, money starting at direction
		// false shows drawable_3, calls MaxMoney and sets direction to true; the next money click
		// shows drawable_1, calls MinMoney and sets it back to false.
		if (status_money == true) {
			if (status_money_direction) {
				btn_money.setCompoundDrawables(null, null, drawable_1, null); // 向下
				adapter.MinMoney();
				status_money_direction = false;
			} else {
				btn_money.setCompoundDrawables(null, null, drawable_3, null); // 向上
				adapter.MaxMoney();
				status_money_direction = true;
			}
		}
		// Progress follows the same toggle: MaxProgress when the direction was false, MinProgress
		// when it was true.
		if (status_progress == true) {
			if (status_progress_direction) {
				btn_progress.setCompoundDrawables(null, null, drawable_1, null);
				adapter.MinProgress();
				status_progress_direction = false;
			} else {
				btn_progress.setCompoundDrawables(null, null, drawable_3, null);
				adapter.MaxProgress();
				status_progress_direction = true;
			}
		}
		// Rate follows the same toggle with MaxRate and MinRate.
		if (status_rate == true) {
			if (status_rate_direction) {
				btn_rate.setCompoundDrawables(null, null, drawable_1, null);
				adapter.MinRate();
				status_rate_direction = false;
			} else {
				btn_rate.setCompoundDrawables(null, null, drawable_3, null);
				adapter.MaxRate();
				status_rate_direction = true;
			}
		}
		// Time follows the same toggle with MaxTime and MinTime. Returning to a tab sorted earlier
		// flips its stored direction rather than repeating the last order.
		if (status_time == true) {
			if (status_time_direction) {
				btn_time.setCompoundDrawables(null, null, drawable_1, null);
				adapter.MinTime();
				status_time_direction = false;
			} else {
				btn_time.setCompoundDrawables(null, null, drawable_3, null);
				adapter.MaxTime();
				status_time_direction = true;
			}
		}
	}
}
