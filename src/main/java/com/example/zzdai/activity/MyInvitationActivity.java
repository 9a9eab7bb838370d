/*
 * Loads and shows the list of people the user has invited, with their registration time and
 * reward, and lets the user page through it by pulling. onStart posts a background request, and
 * each pull posts a request built from the smallest or largest loaded id. Replies come back as
 * numbered messages to a handler bound to the main looper. That handler fills or extends end_data,
 * which the adapter reads directly. When the first reply has no list, a tip is shown; tapping it
 * closes the screen and opens a share panel with an invite QR code.
 */
package com.example.zzdai.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.zzdai.R;
import com.example.zzdai.ecom.BaseRequest;
import com.example.zzdai.ecom.Default;
import com.example.zzdai.ecom.ThreadPoolManager;
import com.example.zzdai.utils.BitmapUtil;
import com.example.zzdai.utils.ClientConvertJson;
import com.example.zzdai.utils.JsonHandleException;
import com.example.zzdai.utils.NetWork;
import com.example.zzdai.utils.RegularUtils;
import com.example.zzdai.view.PullToRefreshView;
import com.example.zzdai.view.PullToRefreshView.OnFooterRefreshListener;
import com.example.zzdai.view.PullToRefreshView.OnHeaderRefreshListener;
import com.example.zzdai.view.RtxProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own pull-header, pull-footer and item-click listener, so the callbacks below share
 * the fields directly.
 */
public class MyInvitationActivity extends Activity implements OnFooterRefreshListener, OnHeaderRefreshListener,
		OnItemClickListener {

	/**
	 * Holds this activity so the inner adapter, handler and click listeners can show toasts,
	 * inflate views and finish the screen.
	 */
	private Activity context;
	private TextView tv_title;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Replaced by every CurrentThread run, so it always refers to the handler of the latest
	 * request.
	 */
	private CurrentHandler mHandler;
	/**
	 * Null until the first list arrives. Message 1 replaces it with a fresh list; messages 2 and 4
	 * append to it.
	 */
	private ArrayList<JSONObject> end_data;
	private CurrentAdapter adapter;
	private TextView null_tips;
	private Dialog dialog;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and its recharge_* ids are reused here for invitation rows.
		setContentView(R.layout.activity_recharge_history);
		initViews();
	}

	private void initViews() {
		context = this;

		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("推广明细");
		LinearLayout back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.finish();
			}
		});

		ListView current_listview = (ListView) findViewById(R.id.recharge_listview);
		// The argument is not kept; rows are read from end_data, so the list refreshes through
		// notifyDataSetChanged.
		adapter = new CurrentAdapter(null);
		current_listview.setAdapter(adapter);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.recharge_pull_refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);

		// 设置最后一次刷新的时间
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
	}

	@Override
	protected void onStart() {
		// onStart runs each time the screen becomes visible, so coming back reloads the list and
		// replaces any pages already fetched.
		super.onStart();
		// One loading dialog for the screen: a pull after an offline start uses it, and a new start
		// does not leave a shown one behind.
		if (dialog == null) {
			dialog = RtxProgressDialog.createLoadingDialog(this);
		}
		if (NetWork.isNetworkAvailable(this) == false) {
			Toast.makeText(MyInvitationActivity.this, "请检查网络链接", 1 * 1000).show();
		} else {
			dialog.show();
			// Task type 1 builds its own body from the user id and answers with message 0 or 1.
			ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(1, null));
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The dialog is shown before the network check, so each early exit below has to dismiss it
		// again.
		dialog.show();
		if (NetWork.isNetworkAvailable(this) == false) {
			dialog.dismiss();
			mPullToRefreshView.onHeaderRefreshComplete();
			Toast.makeText(MyInvitationActivity.this, "请检查网络链接", 1 * 1000).show();
		} else {
			// A null or empty end_data means no row has loaded yet, so there is no id to page from and the
			// pull is ended at once.
			if (end_data == null || end_data.isEmpty()) {
				dialog.dismiss();
				mPullToRefreshView.onHeaderRefreshComplete();
				Toast.makeText(MyInvitationActivity.this, "没有新数据", 1 * 1000).show();
			} else {
				ClientConvertJson js = new ClientConvertJson();
				// Body is built from flag 1, the largest loaded id and 5; task type 2 answers with
				// message 2 on success or 3 on failure.
				JSONObject json = js.SiteIdCovertJson(1, getMaxId(), 5);
				ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(2, json));
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		dialog.show();
		if (NetWork.isNetworkAvailable(this) == false) {
			dialog.dismiss();
			mPullToRefreshView.onFooterRefreshComplete();
			Toast.makeText(MyInvitationActivity.this, "请检查网络链接", 1 * 1000).show();
		} else {
			if (end_data == null || end_data.isEmpty()) {
				dialog.dismiss();
				mPullToRefreshView.onFooterRefreshComplete();
				Toast.makeText(MyInvitationActivity.this, "没有更多数据", 1 * 1000).show();
			} else {
				ClientConvertJson js = new ClientConvertJson();
				// Footer pages go from the smallest loaded id with flag 0; task type 3 answers
				// with message 4 or 5.
				JSONObject json = js.SiteIdCovertJson(0, getMinId(), 5);
				ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(3, json));
			}
		}
	}

	// find to max end_id from current list main data...

	private int getMaxId() {
		// Collects every row's integer "id" and skips rows where that read fails, then scans for
		// the largest; ids 7, 12, 9 give 12.
		ArrayList<Integer> array = new ArrayList<Integer>();
		for (int i = 0; i < end_data.size(); i++) {
			try {
				int num = end_data.get(i).getInt("id");
				array.add(num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// At least one row needs an integer id, since the scan starts from the first collected
		// value.
		int max = array.get(0);
		for (int i : array) {
			if (max > i) {
				continue;
			} else {
				max = i;
			}
		}
		return max;
	}

	/**
	 * Mirror of getMaxId that keeps the smallest id; ids 7, 12, 9 give 7.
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

		// Start from the first id and replace it whenever a value is not larger; duplicates leave
		// the result unchanged.
		int min = array.get(0);
		for (int i : array) {
			if (min < i) {
				continue;
			} else {
				min = i;
			}
		}
		return min;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The id half of this toast is always 0, because getItemId returns 0 for every row.
		Toast.makeText(MyInvitationActivity.this, arg2 + "==" + arg3, Toast.LENGTH_LONG).show();

		if (!NetWork.isNetworkAvailable(MyInvitationActivity.this)) {
			Toast.makeText(MyInvitationActivity.this, "请检查网络", 1 * 1000).show();
		} else {
			Bundle bd = new Bundle();
			// Every row opens the detail screen with the same fixed id "31", wrapped in a bundle
			// under "t_bd".
			bd.putString("id", "31");
			intent.putExtra("t_bd", bd);
			intent.setClass(MyInvitationActivity.this, CompanyDartDetailActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Opened from the empty-list tip. Sets up the one-key share panel with the invite link as text
	 * and a QR image saved to storage.
	 */
	public void my_share() {
		ShareSDK.initSDK(getApplicationContext());
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 分享标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl(Default.ip);
		// If "uid" cannot be read, uid stays null, and string concatenation puts "invite=null"
		// into the link.
		String uid = null;
		try {
			uid = String.valueOf(Default.json.getInt("uid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Encodes the register link with this user's invite id as a 280 by 280 QR code bitmap.
		Bitmap bt = BitmapUtil
				.create2DCoderBitmap(Default.ip + "/member/common/register?invite=" + uid, 280, 280);
		// Has to run before setImagePath, because it is what assigns end_path.
		saveMyBitmap("share_three", bt);

		// text是分享文本
		oks.setText("Duang~用" + getResources().getString(R.string.app_name)
				+ "手机App,睡觉都赚钱！快扫我点我！^_^" + Default.ip + "/member/common/register?invite=" + uid);

		// imagePath是图片的本地路径
		oks.setImagePath(end_path);
		oks.setUrl("http://sharesdk.cn");
		// comment是我对这条分享的评论
		oks.setComment("非常不错的p2p平台！");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(Default.ip);

		// 启动分享GUI
		oks.show(getApplicationContext());
	}

	/**
	 * Set at the start of saveMyBitmap, so it holds the path even when writing the image fails.
	 */
	private String end_path;

	/**
	 * Writes the bitmap as /sdcard/<bitName>.png, overwriting any earlier copy, so "share_three"
	 * gives /sdcard/share_three.png.
	 */
	public void saveMyBitmap(String bitName, Bitmap mBitmap) {
		end_path = "/sdcard/" + bitName + ".png";
		File f = new File(end_path);
		try {
			// A failure here is ignored; opening the stream below decides whether anything gets
			// written.
			f.createNewFile();

		} catch (IOException e) {

		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// A file that cannot be opened gets no picture
		if (fOut == null) {
			return;
		}
		// The quality value 100 is passed, but PNG output is lossless either way.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Close is in its own try, so a failed flush still reaches it.
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private class CurrentAdapter extends BaseAdapter {
		private LayoutInflater sListContainer;

		public CurrentAdapter(ArrayList<JSONObject> data) {
			sListContainer = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// With no list loaded there are zero rows, so getView is not called.
			return end_data == null ? 0 : end_data.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are not exposed as items; callers read end_data by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView = null;
			// A recycled row keeps its holder in the tag, so the three findViewById lookups happen
			// only once per inflated view.
			if (convertView == null) {
				listItemView = new ListItemView();
				// inflate the item layout
				convertView = sListContainer.inflate(R.layout.item_recharge_history, null);
				// bind the item views to the holder
				listItemView.recharge_time = (TextView) convertView.findViewById(R.id.recharge_time);
				listItemView.recharge_money = (TextView) convertView.findViewById(R.id.recharge_money);
				listItemView.recharge_status = (TextView) convertView.findViewById(R.id.recharge_status);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			if (end_data != null) {
				// Columns are mapped as follows: user_name goes to the time view, reg_time to the
				// money view, and jiangli to the status view. A missing key throws and skips the
				// remaining fields, so a recycled row keeps its old text there.
				try {
					if (RegularUtils.isEmpty(Default.ip + end_data.get(position).getString("user_name"))) {
						listItemView.recharge_time.setText("");
					} else {
						listItemView.recharge_time
								.setText(end_data.get(position).getString("user_name"));
					}

					if (RegularUtils.isEmpty(Default.ip + end_data.get(position).getString("reg_time"))) {
						listItemView.recharge_money.setText("");
					} else {
						listItemView.recharge_money.setText(end_data.get(position).getString(
								"reg_time"));
					}

					if (RegularUtils.isEmpty(Default.ip + end_data.get(position).getString("jiangli"))) {
						listItemView.recharge_status.setText("");
					} else {
						// The reward is shown with the yuan suffix, so "20" becomes "20元".
						listItemView.recharge_status.setText(end_data.get(position).getString("jiangli") + "元");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(context, "你没有推广记录，赶快去推广吧！", Toast.LENGTH_LONG).show();
				TextView tv = new TextView(context);
				tv.setText("你没有推广记录，赶快去推广吧！");
				tv.setGravity(Gravity.CENTER);
				context.addContentView(tv, null);
			}
			return convertView;
		}
	}

	// show item of current listview information...

	private class ListItemView {
		/**
		 * Field names follow the reused layout; see getView for which JSON key fills each one.
		 */
		TextView recharge_money;
		TextView recharge_time;
		TextView recharge_status;
	}

	// handle server responses on the handler's looper
	private class CurrentHandler extends Handler {
		/**
		 * The looper passed in decides which thread handleMessage runs on; CurrentThread passes
		 * the main looper when its own thread has none.
		 */
		public CurrentHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message codes: 0 and 1 are the first load failing or succeeding, 2 and 3 the header
			// pull, 4 and 5 the footer pull; success messages carry the reply JSON in obj.
			if (msg.what == 0) {
				dialog.dismiss();
				Toast.makeText(context, "请检查网络连接", 1 * 1000).show();
			}

			if (msg.what == 1) {
				dialog.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				// A reply whose "list" cannot be read as an array counts as empty, so the tip is
				// shown instead of rows.
				if (JsonHandleException.getArrayfromjson(json, "list") == null) {
					null_tips = (TextView) findViewById(R.id.null_tips);
					null_tips.setVisibility(View.VISIBLE);
					null_tips.setText(R.string.my_invitation_null);
					null_tips.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Closes this screen first, then opens the share panel so the user can
							// invite someone.
							context.finish();
							my_share();
						}
					});
				} else {
					try {
						JSONArray json_array = json.getJSONArray("list");
						// Starting from a new list drops rows from earlier pulls.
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
					Toast.makeText(context, "没有新数据", 1 * 1000).show();
				} else {
					try {
						JSONArray json_array = json.getJSONArray("list");
						// New rows are appended after the existing ones, even for a header pull.
						for (int i = 0; i < json_array.length(); i++) {
							JSONObject js = json_array.getJSONObject(i);
							end_data.add(js);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Notifying outside the try means rows added before a bad entry still show up.
					adapter.notifyDataSetChanged();
				}
			}

			if (msg.what == 3) {
				dialog.dismiss();
				// Failure of a header pull ends the header animation; code 5 does the same for the
				// footer.
				mPullToRefreshView.onHeaderRefreshComplete();
				Toast.makeText(context, "请检查网络连接", 1 * 1000).show();
			}

			if (msg.what == 4) {
				dialog.dismiss();
				mPullToRefreshView.onFooterRefreshComplete();
				JSONObject json = (JSONObject) msg.obj;
				if (JsonHandleException.getArrayfromjson(json, "list") == null) {
					Toast.makeText(context, "没有更多数据", 1 * 1000).show();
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
				Toast.makeText(context, "请检查网络连接", 1 * 1000).show();
			}
		}

	}

	// run server port to request data...

	private class CurrentThread extends Thread implements Runnable {

		/**
		 * 1 is the first load, 2 a header pull, 3 a footer pull. It selects the request body and
		 * the pair of message codes sent back.
		 */
		private Integer type;
		/**
		 * Request body for types 2 and 3; it is null for type 1, which builds its own.
		 */
		private JSONObject js;

		public CurrentThread(Integer type, JSONObject json) {
			this.type = type;
			this.js = json;
		}

		@Override
		public void run() {
			super.run();
			// A pool worker thread usually has no looper, so the handler falls back to the main
			// looper and replies touch views on the UI thread.
			Looper curlooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			if (curlooper == null) {
				mHandler = new CurrentHandler(mainLooper);
			} else {
				mHandler = new CurrentHandler(curlooper);
			}
			mHandler.removeMessages(0);

			if (type == 1) {
				JSONObject jso = new JSONObject();
				try {
					// Type 1 sends only the user id from the logged-in JSON; if that read fails,
					// the body is empty.
					jso.put("uid", Default.json.getInt("uid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				BaseRequest request = new BaseRequest(Default.ip + "/Apps/mcenter/promotionfriend",
						jso);
				JSONObject json = request.SendPostRequest();
				// A null reply from the request is treated as a failure and reported with code 0.
				if (json == null) {
					Message m = mHandler.obtainMessage(0);
					mHandler.sendMessage(m);
				} else {
					Message m = mHandler.obtainMessage(1, json);
					mHandler.sendMessage(m);
				}
			}

			if (type == 2) {
				BaseRequest request = new BaseRequest(Default.ip + "/Apps/mcenter/promotionfriend",
						js);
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
				BaseRequest request = new BaseRequest(Default.ip + "/Apps/mcenter/promotionfriend",
						js);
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

}
