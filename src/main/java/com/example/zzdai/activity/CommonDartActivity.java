/*
 * Shows the investment project list with pull-to-refresh and four sort buttons for amount,
 * progress, rate and time. onCreate builds the buttons first, and then initPost attaches an empty
 * DartListAdapter and queues an RtxThread with the list URL, the list type, a loading dialog, the
 * adapter and the list view. Each sort click highlights its own button and marks it as the single
 * active key. It then redraws the other buttons' arrows from their saved directions and calls
 * SortingData, which flips the active key's direction and asks the adapter to reorder. Pull-down
 * and pull-up gestures go to the adapter's refresh methods after a network check.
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
 * 散标投资--项目列表
 */
public class CommonDartActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private PullToRefreshView mPullToRefreshView;
	private DartListAdapter adapter;
	private Activity activity;
	private TextView btn_money, btn_progress, btn_rate, btn_time;
	/**
	 * These flags record which sort key is active. All of them start false, each click sets
	 * exactly one to true, and SortingData acts only on that one.
	 */
	private boolean status_money = false;
	private boolean status_progress = false;
	private boolean status_rate = false;
	private boolean status_time = false;
	/**
	 * Direction flags remember the last sort for each key and start false: a Max call sets a flag
	 * true and a Min call sets it false. They are kept when the user switches keys, so returning
	 * to a key continues from that key's own last direction.
	 */
	private boolean status_money_direction = false;// 金额
	private boolean status_progress_direction = false;// 进度
	private boolean status_rate_direction = false;// 利率
	private boolean status_time_direction = false;// 时间
	/**
	 * drawable_1 and drawable_3 are shown only on the active button, after a Min sort and a Max
	 * sort respectively. drawable_2 and drawable_4 are shown on inactive buttons whose direction
	 * flag is false or true respectively; drawable_1 also marks the money button at start.
	 */
	private Drawable drawable_1, drawable_2, drawable_3, drawable_4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_dart);
		SysApplication.getInstance().addActivity(this);
		initView();
		initPost();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("散标投资");

		activity = this;
		btn_money = (TextView) findViewById(R.id.btn_money);
		btn_progress = (TextView) findViewById(R.id.btn_progress);
		btn_rate = (TextView) findViewById(R.id.btn_rate);
		btn_time = (TextView) findViewById(R.id.btn_time);
		// At start the money button looks selected, but status_money stays false until a click, so
		// no sort is applied when the list loads.
		btn_money
				.setTextColor(getResources().getColor(R.color.white_text_color));
		btn_progress.setTextColor(getResources().getColor(R.color.text_color));
		btn_rate.setTextColor(getResources().getColor(R.color.text_color));
		btn_time.setTextColor(getResources().getColor(R.color.text_color));
		btn_money.setBackgroundResource(R.drawable.shape_switch_btn_1);
		btn_progress.setBackgroundResource(R.drawable.shape_switch_btn_2);
		btn_rate.setBackgroundResource(R.drawable.shape_switch_btn_2);
		btn_time.setBackgroundResource(R.drawable.shape_switch_btn_2);

		drawable_1 = getResources().getDrawable(R.drawable.j_bottom1);
		// setCompoundDrawables draws nothing for a drawable that has no bounds, unlike the
		// WithIntrinsicBounds variant, so each drawable is sized here to its minimum width and
		// height.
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

		// All four listeners follow one pattern. Here money becomes the highlighted button, only
		// status_money is set true, and each other button gets drawable_2 or drawable_4 according
		// to its saved direction. The money button's own arrow is left for SortingData to set.
		btn_money.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				btn_money.setTextColor(getResources().getColor(
						R.color.white_text_color));
				btn_progress.setTextColor(getResources().getColor(
						R.color.text_color));
				btn_rate.setTextColor(getResources().getColor(R.color.text_color));
				btn_time.setTextColor(getResources().getColor(R.color.text_color));
				btn_money.setBackgroundResource(R.drawable.shape_switch_btn_1);
				btn_progress
						.setBackgroundResource(R.drawable.shape_switch_btn_2);
				btn_rate.setBackgroundResource(R.drawable.shape_switch_btn_2);
				btn_time.setBackgroundResource(R.drawable.shape_switch_btn_2);
				status_money = true;
				status_progress = false;
				status_rate = false;
				status_time = false;
				if (!status_progress_direction) {
					btn_progress.setCompoundDrawables(null, null, drawable_2,
							null);
				} else {
					btn_progress.setCompoundDrawables(null, null, drawable_4,
							null);
				}
				if (!status_rate_direction) {
					btn_rate.setCompoundDrawables(null, null, drawable_2, null);
				} else {
					btn_rate.setCompoundDrawables(null, null, drawable_4, null);
				}
				if (!status_time_direction) {
					btn_time.setCompoundDrawables(null, null, drawable_2, null);
				} else {
					btn_time.setCompoundDrawables(null, null, drawable_4, null);
				}
				// This call must come after the flags are set, because SortingData picks the key
				// from them.
				SortingData();
			}
		});
		// Same steps as the money listener, with progress as the selected key.
		btn_progress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				btn_progress.setTextColor(getResources().getColor(
						R.color.white_text_color));
				btn_money.setTextColor(getResources().getColor(
						R.color.text_color));
				btn_rate.setTextColor(getResources().getColor(R.color.text_color));
				btn_time.setTextColor(getResources().getColor(R.color.text_color));
				btn_progress
						.setBackgroundResource(R.drawable.shape_switch_btn_1);
				btn_money.setBackgroundResource(R.drawable.shape_switch_btn_2);
				btn_rate.setBackgroundResource(R.drawable.shape_switch_btn_2);
				btn_time.setBackgroundResource(R.drawable.shape_switch_btn_2);
				status_money = false;
				status_progress = true;
				status_rate = false;
				status_time = false;
				if (!status_money_direction) {
					btn_money.setCompoundDrawables(null, null, drawable_2, null);
				} else {
					btn_money.setCompoundDrawables(null, null, drawable_4, null);
				}
				if (!status_rate_direction) {
					btn_rate.setCompoundDrawables(null, null, drawable_2, null);
				} else {
					btn_rate.setCompoundDrawables(null, null, drawable_4, null);
				}
				if (!status_time_direction) {
					btn_time.setCompoundDrawables(null, null, drawable_2, null);
				} else {
					btn_time.setCompoundDrawables(null, null, drawable_4, null);
				}
				SortingData();
			}
		});
		// Same pattern, with rate as the selected key.
		btn_rate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				btn_rate.setTextColor(getResources().getColor(
						R.color.white_text_color));
				btn_money.setTextColor(getResources().getColor(
						R.color.text_color));
				btn_progress.setTextColor(getResources().getColor(
						R.color.text_color));
				btn_time.setTextColor(getResources().getColor(R.color.text_color));
				btn_rate.setBackgroundResource(R.drawable.shape_switch_btn_1);
				btn_money.setBackgroundResource(R.drawable.shape_switch_btn_2);
				btn_progress
						.setBackgroundResource(R.drawable.shape_switch_btn_2);
				btn_time.setBackgroundResource(R.drawable.shape_switch_btn_2);
				status_money = false;
				status_progress = false;
				status_rate = true;
				status_time = false;
				if (!status_money_direction) {
					btn_money.setCompoundDrawables(null, null, drawable_2, null);
				} else {
					btn_money.setCompoundDrawables(null, null, drawable_4, null);
				}
				if (!status_progress_direction) {
					btn_progress.setCompoundDrawables(null, null, drawable_2,
							null);
				} else {
					btn_progress.setCompoundDrawables(null, null, drawable_4,
							null);
				}
				if (!status_time_direction) {
					btn_time.setCompoundDrawables(null, null, drawable_2, null);
				} else {
					btn_time.setCompoundDrawables(null, null, drawable_4, null);
				}
				SortingData();
			}
		});
		// Same pattern, with time as the selected key.
		btn_time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				btn_time.setTextColor(getResources().getColor(
						R.color.white_text_color));
				btn_money.setTextColor(getResources().getColor(
						R.color.text_color));
				btn_progress.setTextColor(getResources().getColor(
						R.color.text_color));
				btn_rate.setTextColor(getResources().getColor(R.color.text_color));
				btn_time.setBackgroundResource(R.drawable.shape_switch_btn_1);
				btn_money.setBackgroundResource(R.drawable.shape_switch_btn_2);
				btn_progress
						.setBackgroundResource(R.drawable.shape_switch_btn_2);
				btn_rate.setBackgroundResource(R.drawable.shape_switch_btn_2);
				status_money = false;
				status_progress = false;
				status_rate = false;
				status_time = true;
				if (!status_money_direction) {
					btn_money.setCompoundDrawables(null, null, drawable_2, null);
				} else {
					btn_money.setCompoundDrawables(null, null, drawable_4, null);
				}
				if (!status_progress_direction) {
					btn_progress.setCompoundDrawables(null, null, drawable_2,
							null);
				} else {
					btn_progress.setCompoundDrawables(null, null, drawable_4,
							null);
				}
				if (!status_rate_direction) {
					btn_rate.setCompoundDrawables(null, null, drawable_2, null);
				} else {
					btn_rate.setCompoundDrawables(null, null, drawable_4, null);
				}
				SortingData();
			}
		});

		LinearLayout back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				activity.finish();
			}
		});
	}

	// 初始化列表--------------------------------------------------------------------
	private void initPost() {
		// 初始化下拉列表
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// Sets the header's last-updated text to the current time in the device's locale format.
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		// The adapter starts with null data; the adapter and this list view are handed to the task
		// queued below.
		ListView common_listview = (ListView) findViewById(R.id.common_listview);
		adapter = new DartListAdapter(this, null);
		common_listview.setAdapter(adapter);

		// The dialog is shown before the task is queued and is then passed to it; this method
		// never dismisses it.
		Dialog dialog = RtxProgressDialog.createLoadingDialog(this);
		dialog.show();
		// 自定义新线程
		ThreadPoolManager.getInstance()
				.addTask(
						new RtxThread(Default.ip + "/Apps/Main/getlist",
								Default.type_common_dart, this, dialog,
								adapter, common_listview));
	}

	// 下拉刷新
	public void onHeaderRefresh(PullToRefreshView view) {
		// 先检查网络链接
		if (!NetWork.isNetworkAvailable(this)) {
			// When offline, the header is told its refresh is complete at once, since no request
			// is started that could complete it, and a toast explains why.
			mPullToRefreshView.onHeaderRefreshComplete();
			Toast.makeText(this, "请检查网络链接", 1000).show();
		} else {
			adapter.onRefreshDataBottomCommon(mPullToRefreshView, this);
		}
	}

	// 上拉刷新
	public void onFooterRefresh(PullToRefreshView view) {
		// 先检查网络链接
		if (!NetWork.isNetworkAvailable(this)) {
			// Same offline handling for the footer gesture.
			mPullToRefreshView.onFooterRefreshComplete();
			Toast.makeText(this, "请检查网络链接", 1000).show();
		} else {
			adapter.onRefreshDataTopCommon(mPullToRefreshView, this);
		}
	}

	// 点击事件数据排序
	private void SortingData() {
		// Only the key whose status flag is true changes. For money, the first click finds the
		// direction false, shows drawable_3, calls MaxMoney and sets the flag true. A second click
		// finds it true, shows drawable_1, calls MinMoney and sets it false, so repeated clicks on
		// one button alternate between the two orders.
		if (status_money) {
			if (status_money_direction) {
				btn_money.setCompoundDrawables(null, null, drawable_1, null);
				adapter.MinMoney();
				status_money_direction = false;
			} else {
				btn_money.setCompoundDrawables(null, null, drawable_3, null);
				adapter.MaxMoney();
				status_money_direction = true;
			}
		}
		// Progress, rate and time follow the same toggle, each with its own direction flag and
		// pair of adapter methods.
		if (status_progress) {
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
		if (status_rate) {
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
		if (status_time) {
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
