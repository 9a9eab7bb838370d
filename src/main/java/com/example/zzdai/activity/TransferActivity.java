/*
 * Shows a pull-to-refresh list of debt transfer offers fetched as JSON, and lets a logged-in user
 * buy one. Each network call runs as a CurrentThread task on the shared thread pool, chosen by a
 * type code (1 initial load, 2 purchase, 3 newer rows, 4 older rows), and reports back by sending
 * a numbered message to CurrentHandler, which dismisses the loading dialog and updates the screen.
 * Loaded rows live in end_data, the same list object the adapter displays, kept sorted by
 * descending "id" so list positions, item clicks and paging ids agree. An accepted purchase reply
 * becomes a signed parameter map handed to ControllerActivity.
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
import com.example.zzdai.view.PullToRefreshView;
import com.example.zzdai.view.RtxProgressDialog;
import com.google.gson.Gson;
import com.zentetec.more.activity.ControllerActivity;
import com.zentetec.more.bean.ParamMap;
import com.zentetec.more.utils.RSAUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both pull listeners itself, so dragging the header or footer calls onHeaderRefresh or
 * onFooterRefresh below.
 */
public class TransferActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Set to this activity in initView; used by the adapter's inflater and by handler and click
	 * code for toasts and intents.
	 */
	private Activity context;
	/**
	 * One loading dialog reused for every request: shown before a task is submitted and dismissed
	 * by every handler message.
	 */
	private Dialog dialog;
	/**
	 * Replaced by each CurrentThread run, so each task posts to its own handler instance.
	 */
	private CurrentHandler mHandler;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Null until the first successful load (message 2); from then on it is the same list object
	 * the adapter holds, so rows appended by paging appear after changData.
	 */
	private ArrayList<JSONObject> end_data;
	private CurrentAdapter adapter;
	private ListView transfer_listview;
	/**
	 * Row "id" of the tapped buy button; written on the UI thread before a type 2 task is
	 * submitted, and read by that task to build the purchase request.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer);
		initView();
	}

	/**
	 * Wires the title bar, pull-to-refresh view and list, and creates the loading dialog; the
	 * first data load happens later in onStart.
	 */
	private void initView() {
		// Must be assigned before new CurrentAdapter below, because the adapter's LayoutInflater
		// field reads this context when the adapter is constructed.
		context = this;
		TextView right_btn = (TextView) findViewById(R.id.right_btn);
		right_btn.setVisibility(View.INVISIBLE);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("债权转让");
		LinearLayout back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		transfer_listview = (ListView) findViewById(R.id.transfer_listview);
		// Starts with null data, so getCount returns 0 until the first load arrives.
		adapter = new CurrentAdapter(null);
		transfer_listview.setAdapter(adapter);
		transfer_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				try {
					// The click position indexes end_data directly, which works because end_data
					// is the adapter's own list. The detail screen gets "borrow_ids" as "id" and
					// type "2" inside a Bundle under "t_bd"; a row without "borrow_ids" throws
					// JSONException, which is printed and no screen opens.
					bd.putString("id", end_data.get(arg2).getString("borrow_ids"));
					bd.putString("type", "2");
					intent.putExtra("t_bd", bd);
					intent.setClass(context, CompanyDartDetailActivity.class);
					context.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Created once here and reused for all requests.
		dialog = RtxProgressDialog.createLoadingDialog(this);
	}

	/**
	 * Binds each JSONObject row to an item_transfer view, reusing recycled views through a
	 * ListItemView holder kept in the view's tag.
	 */
	public class CurrentAdapter extends BaseAdapter {
		private ArrayList<JSONObject> data;
		private LayoutInflater tListContainer = LayoutInflater
				.from(TransferActivity.this.context);

		public CurrentAdapter(ArrayList<JSONObject> data) {
			this.data = data;
		}

		/**
		 * Replaces the list reference and redraws; passing the same list after appending still
		 * refreshes, since notifyDataSetChanged makes the list re-read getCount and getView.
		 */
		public void changData(ArrayList<JSONObject> data) {
			this.data = data;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Null data counts as an empty list.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read by position from data or end_data instead, so no item object is
			// exposed here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Fills one row from data at position: a title, three money amounts, premium, days, and a
		 * buy button whose text, background and listener depend on "borrow_status".
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ListItemView listItemView = null;

			// First use inflates the row and caches its views in a holder; later calls with a
			// recycled convertView reuse that holder from the tag.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = tListContainer.inflate(R.layout.item_transfer,
						null);
				listItemView.tv_buy_btn = (TextView) convertView
						.findViewById(R.id.tv_buy_btn);
				listItemView.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				listItemView.tv_yj = (TextView) convertView
						.findViewById(R.id.tv_yj);
				listItemView.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				listItemView.tv_jz = (TextView) convertView
						.findViewById(R.id.tv_jz);
				listItemView.tv_yjlv = (TextView) convertView
						.findViewById(R.id.tv_yjlv);
				listItemView.tv_day = (TextView) convertView
						.findViewById(R.id.tv_day);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			// Stores the row position on the button so the shared click listener can tell which
			// row was tapped, since a recycled view may now show a different position.
			listItemView.tv_buy_btn.setTag(position);
			if (data != null) {
				try {
					listItemView.tv_title.setText(data.get(position).getString(
							"borrow_id"));
					// The ".##" pattern keeps at most two fraction digits: yj 25000 gives 2.5 and
					// "2.5万元", 12345.678 gives "1.23万元". Values of 10000 or less are shown
					// unscaled through String.valueOf, so 5000 shows "5000.0元".
					DecimalFormat df = new DecimalFormat(".##");
					Double yj = data.get(position).getDouble("yj");
					if (yj > 10000) {
						String yj_str = df.format(yj / 10000);
						listItemView.tv_yj.setText(yj_str + "万元");
					} else {
						listItemView.tv_yj.setText(String.valueOf(yj) + "元");
					}
					// Same scaling rule for the "account" amount.
					Double zr_money = data.get(position).getDouble("account");
					if (zr_money > 10000) {
						String zr_str = df.format(zr_money / 10000);
						listItemView.tv_money.setText(zr_str + "万元");
					} else {
						listItemView.tv_money.setText(String.valueOf(zr_money)
								+ "元");
					}
					// Same scaling rule for "investor_net".
					Double jz = data.get(position).getDouble("investor_net");
					if (jz > 10000) {
						String jz_str = df.format(jz / 10000);
						listItemView.tv_jz.setText(jz_str + "万元");
					} else {
						listItemView.tv_jz.setText(String.valueOf(jz) + "元");
					}
					// Premium and days are shown as raw doubles with a suffix, e.g. premium 3
					// gives "3.0%" and nohold_time 30 gives "30.0天".
					listItemView.tv_yjlv.setText(String.valueOf(data
							.get(position).getDouble("premium")) + "%");
					listItemView.tv_day.setText(String.valueOf(data.get(
							position).getDouble("nohold_time"))
							+ "天");
					// Status 1 disables buying: the listener is removed and the button turns gray
					// with the completed label.
					if (data.get(position).getInt("borrow_status") == 1) {
						listItemView.tv_buy_btn.setOnClickListener(null);
						listItemView.tv_buy_btn.setText("已完成");
						listItemView.tv_buy_btn
								.setBackground(getResources()
										.getDrawable(
												R.drawable.shape_btn_gray_bg));
					}
					// Status 2 enables buying: the click checks the network, then login
					// (Default.json null opens LoginActivity), then records the row id and submits
					// a purchase task.
					if (data.get(position).getInt("borrow_status") == 2) {
						listItemView.tv_buy_btn
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (!NetWork.isNetworkAvailable(context)) {
											Toast
													.makeText(context, "请检查网络链接",
															1000).show();
										} else {
											// 判断登录
											if (Default.json == null) {
												Intent intent = new Intent(
														context,
														LoginActivity.class);
												context.startActivity(intent);
											} else {
												// Reads the position tag set in getView; data here
												// is the adapter's list, the same object as
												// end_data.
												int i = (Integer) v.getTag();
												try {
													TransferActivity.this.id = data
															.get(i).getInt("id");
													// The dialog is shown before submitting so the
													// handler's dismiss follows a show.
													dialog.show();
													ThreadPoolManager
															.getInstance()
															.addTaskAll(
																	new CurrentThread(
																			2));
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}
									}
								});
						listItemView.tv_buy_btn.setText("购 买");
						listItemView.tv_buy_btn
								.setBackground(getResources().getDrawable(
										R.drawable.shape_btn_blue_bg_1));
					}
				} catch (JSONException e) {
					// A missing key stops filling the rest of this row; fields already set keep
					// their new values.
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}

	/**
	 * View holder for one row, kept in the row view's tag so getView avoids repeated findViewById
	 * lookups.
	 */
	public class ListItemView {
		private TextView tv_title;
		private TextView tv_yj;
		private TextView tv_money;
		private TextView tv_jz;
		private TextView tv_yjlv;
		private TextView tv_day;
		private TextView tv_buy_btn;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so the list reloads whenever this screen comes back to the
		// foreground, including after login or ControllerActivity.
		if (!NetWork.isNetworkAvailable(this)) {
			Toast.makeText(this, "请检查网络链接", 1000).show();
		} else {
			dialog.show();
			ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(1));
		}
	}

	/**
	 * One request per task; type selects the endpoint and the message codes sent to the handler.
	 */
	private class CurrentThread extends Thread implements Runnable {
		private Integer type;

		public CurrentThread(Integer type) {
			this.type = type;
		}

		@Override
		public void run() {
			super.run();
			Message m;
			// Pool threads normally have no Looper, so the handler binds to the main looper and
			// handleMessage runs on the UI thread, where it may touch views; a thread with its own
			// Looper would get messages handled there.
			Looper curlooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			if (curlooper == null) {
				mHandler = new CurrentHandler(mainLooper);
			} else {
				mHandler = new CurrentHandler(curlooper);
			}
			mHandler.removeMessages(0);
			// Type 1 is a plain GET of the debt list: no reply sends 0, status 0 sends 1 with the
			// reply, status 1 sends 2 with the reply.
			if (type == 1) {
				try {
					BaseRequest request = new BaseRequest(Default.ip
							+ "/Apps/Main/debt");
					JSONObject json = request.SendGetDataRequest();
					if (json == null) {
						m = mHandler.obtainMessage(0);
						mHandler.sendMessage(m);
					} else {
						if (json.getInt("status") == 0) {
							m = mHandler.obtainMessage(1, json);
							mHandler.sendMessage(m);
						}
						if (json.getInt("status") == 1) {
							m = mHandler.obtainMessage(2, json);
							mHandler.sendMessage(m);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Type 2 posts the logged-in "uid" from Default.json and the tapped row id to
			// invest_debt: no reply sends 0, status 0 sends 3, status 1 sends 4. Needs
			// Default.json non-null, which the buy button checks before submitting.
			if (type == 2) {
				JSONObject js = new JSONObject();
				try {
					js.put("uid", Default.json.getInt("uid"));
					js.put("id", id);
					BaseRequest request = new BaseRequest(Default.ip
							+ "/Apps/Main/invest_debt", js);
					JSONObject json = request.SendPostRequest();
					if (json == null) {
						m = mHandler.obtainMessage(0);
						mHandler.sendMessage(m);
					} else {
						if (json.getInt("status") == 0) {
							m = mHandler.obtainMessage(3, json);
							mHandler.sendMessage(m);
						}
						if (json.getInt("status") == 1) {
							m = mHandler.obtainMessage(4, json);
							mHandler.sendMessage(m);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Type 3 (header pull) posts type 1, the largest loaded id and num 5; no reply sends
			// 5, any reply sends 6 without a status check. getMaxId throws when end_data has no
			// ids, so onHeaderRefresh checks the list first.
			if (type == 3) {
				JSONObject js = new JSONObject();
				try {
					js.put("type", 1);
					js.put("id", getMaxId(end_data));
					js.put("num", 5);
					BaseRequest request = new BaseRequest(Default.ip
							+ "/Apps/Main/debt", js);
					JSONObject json = request.SendPostRequest();
					if (json == null) {
						m = mHandler.obtainMessage(5);
						mHandler.sendMessage(m);
					} else {
						m = mHandler.obtainMessage(6, json);
						mHandler.sendMessage(m);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Type 4 (footer pull) posts type 0, the smallest loaded id and num 5; no reply sends
			// 7, any reply sends 8.
			if (type == 4) {
				JSONObject js = new JSONObject();
				try {
					js.put("type", 0);
					js.put("id", getMinId(end_data));
					js.put("num", 5);
					BaseRequest request = new BaseRequest(Default.ip
							+ "/Apps/Main/debt", js);
					JSONObject json = request.SendPostRequest();
					if (json == null) {
						m = mHandler.obtainMessage(7);
						mHandler.sendMessage(m);
					} else {
						m = mHandler.obtainMessage(8, json);
						mHandler.sendMessage(m);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Dispatches on msg.what from CurrentThread; every code dismisses the loading dialog, and
	 * codes 5 to 8 also stop the matching pull spinner.
	 */
	private class CurrentHandler extends Handler {
		public CurrentHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 网络连接错误
			if (msg.what == 0) {
				dialog.dismiss();
				Toast.makeText(context, "请检查您的网络链接", 1000).show();
			}
			// Message 1 is a list reply with status 0; only the server's "message" text is shown
			// and the list is left unchanged.
			if (msg.what == 1) {
				dialog.dismiss();
				JSONObject end_json = (JSONObject) msg.obj;
				try {
					Toast.makeText(context, end_json.getString("message"), 1000)
							.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (msg.what == 2) {
				dialog.dismiss();
				JSONObject end_json = (JSONObject) msg.obj;
				// A reply without a readable "dlist" array shows a no-data toast and keeps the old
				// list.
				if (JsonHandleException.getArrayfromjson(end_json, "dlist") == null) {
					Toast.makeText(context, "没有数据", 1000).show();
				} else {
					try {
						JSONArray json_array = end_json.getJSONArray("dlist");
						ArrayList<JSONObject> data = new ArrayList<JSONObject>();
						for (int i = 0; i < json_array.length(); i++) {
							data.add(json_array.getJSONObject(i));
						}
						// Sorting before assigning and binding puts end_data, the adapter and
						// click positions in descending id order from the start.
						MaxIdData(data);
						// From here end_data and the adapter share this list, so appends in
						// messages 6 and 8 reach the adapter too.
						end_data = data;
						adapter.changData(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Message 3 is a purchase reply with status 0; the server's "message" text is shown.
			if (msg.what == 3) {
				dialog.dismiss();
				JSONObject end_json = (JSONObject) msg.obj;
				try {
					Toast.makeText(context, end_json.getString("message"), 1000)
							.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Message 4 is an accepted purchase. The branch depends on "SecondaryJsonList": absent
			// gives LoanJsonList only; present with only borrow_fee or only reward_money gives a
			// one-entry secondary list; both give two entries, reward_money first. With neither
			// key, no branch runs and nothing is launched.
			if (msg.what == 4) {
				dialog.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				Map<String, String> map = new HashMap<String, String>();
				try {
					if (JsonHandleException.getObjectfromjson(json,
							"SecondaryJsonList") == null) {
						String TransferAction = json.getString("TransferAction");
						String TransferType = json.getString("TransferType");
						String NeedAudit = json.getString("NeedAudit");
						String RandomTimeStamp = json
								.getString("RandomTimeStamp");
						String Action = json.getString("Action");
						String NotifyURL = json.getString("NotifyURL");
						// 获取LoanJsonLists对象里的所有数据
						JSONObject js_LoanJsonList = json
								.getJSONObject("LoanJsonList");

						String TransferName = js_LoanJsonList
								.getString("TransferName");
						String Amount = js_LoanJsonList.getString("Amount");
						String LoanInMoneymoremore = js_LoanJsonList
								.getString("LoanInMoneymoremore");
						String OrderNo = js_LoanJsonList.getString("OrderNo");
						String LoanOutMoneymoremore = js_LoanJsonList
								.getString("LoanOutMoneymoremore");
						String Remark = js_LoanJsonList.getString("Remark");
						String BatchNo = js_LoanJsonList.getString("BatchNo");
						String FullAmount = js_LoanJsonList
								.getString("FullAmount");

						Map<String, String> jsonMap_one = new HashMap<String, String>();
						jsonMap_one.put("TransferName", TransferName);
						jsonMap_one.put("Amount", Amount);
						jsonMap_one.put("LoanInMoneymoremore",
								LoanInMoneymoremore);
						jsonMap_one.put("OrderNo", OrderNo);
						jsonMap_one
								.put("LoanOutMoneymoremore", LoanOutMoneymoremore);
						jsonMap_one.put("Remark", Remark);
						jsonMap_one.put("BatchNo", BatchNo);
						jsonMap_one.put("FullAmount", FullAmount);
						// 创建LoanJsonList的json
						JSONObject json_one = new JSONObject(jsonMap_one);
						map.put("LoanJsonList", json_one.toString());
						// 平台商用户编号
						map.put("PlatformMoneymoremore", json
								.getString("PlatformMoneymoremore"));
						map.put("TransferAction", TransferAction);
						map.put("Action", Action);
						map.put("TransferType", TransferType);
						map.put("NeedAudit", NeedAudit);
						map.put("RandomTimeStamp", RandomTimeStamp);
						map.put("NotifyURL", NotifyURL);
						// The signed text joins, with no separators, the LoanJsonList text,
						// PlatformMoneymoremore, TransferAction, Action, TransferType, NeedAudit,
						// RandomTimeStamp and NotifyURL in that order; changing the order or any
						// value changes the signature stored as SignInfo.
						String infos = json_one.toString()
								+ json.getString("PlatformMoneymoremore")
								+ TransferAction + Action + TransferType
								+ NeedAudit + RandomTimeStamp + NotifyURL;
						// 签名信息
						String sign = RSAUtil
								.getInstance()
								.signData(infos,
										"YOUR_RSA_PRIVATE_KEY");
						map.put("SignInfo", sign);
						ParamMap params = new ParamMap();
						params.setMap(map);
						Intent intent = new Intent();
						intent.setClass(context, ControllerActivity.class);
						intent.putExtra("type", 4);
						intent.putExtra("params", params);
						// Started for result with request code 200 and type 4; returning to this
						// screen runs onStart, which reloads the list.
						context.startActivityForResult(intent, 200);
					} else {
						// Checked below for borrow_fee and reward_money to pick one of three
						// branches.
						JSONObject js_loanJsonLists_second = json
								.getJSONObject("SecondaryJsonList");
						Gson gson = new Gson();
						// 一个字段的状况
						if (JsonHandleException.getObjectfromjson(
								js_loanJsonLists_second, "borrow_fee") != null
								&& JsonHandleException.getObjectfromjson(
										js_loanJsonLists_second, "reward_money") == null) {
							JSONObject borrow_fee = js_loanJsonLists_second
									.getJSONObject("borrow_fee");
							String LoanInMoneymoremore_second = borrow_fee
									.getString("LoanInMoneymoremore");
							String Amount_second = borrow_fee
									.getString("Amount");
							String TransferName_second = borrow_fee
									.getString("TransferName");
							String Remark_second = borrow_fee
									.getString("Remark");
							Map<String, String> jsonMap_second = new HashMap<String, String>();
							jsonMap_second.put("LoanInMoneymoremore",
									LoanInMoneymoremore_second);
							jsonMap_second.put("Amount", Amount_second);
							jsonMap_second.put("TransferName",
									TransferName_second);
							jsonMap_second.put("Remark", Remark_second);
							ArrayList<Map<String, String>> second_list = new ArrayList<Map<String, String>>();
							second_list.add(jsonMap_second);
							// Gson turns the list of maps into a JSON array string, stored as a
							// string value under "SecondaryJsonList", so it appears escaped inside
							// the LoanJsonList text.
							String json_second = gson.toJson(second_list);
							String TransferAction = json
									.getString("TransferAction");
							String TransferType = json
									.getString("TransferType");
							String NeedAudit = json.getString("NeedAudit");
							String RandomTimeStamp = json
									.getString("RandomTimeStamp");
							String Action = json.getString("Action");
							String NotifyURL = json.getString("NotifyURL");
							// 获取LoanJsonLists对象里的所有数据
							JSONObject js_LoanJsonLists = json
									.getJSONObject("LoanJsonList");

							String TransferName = js_LoanJsonLists
									.getString("TransferName");
							String Amount = js_LoanJsonLists
									.getString("Amount");
							String LoanInMoneymoremore = js_LoanJsonLists
									.getString("LoanInMoneymoremore");
							String OrderNo = js_LoanJsonLists
									.getString("OrderNo");
							String LoanOutMoneymoremore = js_LoanJsonLists
									.getString("LoanOutMoneymoremore");
							String Remark = js_LoanJsonLists
									.getString("Remark");
							String BatchNo = js_LoanJsonLists
									.getString("BatchNo");
							String FullAmount = js_LoanJsonLists
									.getString("FullAmount");

							Map<String, String> jsonMap_one = new HashMap<String, String>();
							jsonMap_one.put("TransferName", TransferName);
							jsonMap_one.put("Amount", Amount);
							jsonMap_one.put("LoanInMoneymoremore",
									LoanInMoneymoremore);
							jsonMap_one.put("OrderNo", OrderNo);
							jsonMap_one.put("LoanOutMoneymoremore",
									LoanOutMoneymoremore);
							jsonMap_one.put("Remark", Remark);
							jsonMap_one.put("BatchNo", BatchNo);
							jsonMap_one.put("FullAmount", FullAmount);
							jsonMap_one.put("SecondaryJsonList", json_second);
							// 创建LoanJsonList的json
							JSONObject json_one = new JSONObject(jsonMap_one);
							map.put("LoanJsonList", json_one.toString());
							// 平台商用户编号
							map.put("PlatformMoneymoremore", json
									.getString("PlatformMoneymoremore"));
							map.put("TransferAction", TransferAction);
							map.put("Action", Action);
							map.put("TransferType", TransferType);
							map.put("NeedAudit", NeedAudit);
							map.put("RandomTimeStamp", RandomTimeStamp);
							map.put("NotifyURL", NotifyURL);
							// Same signing order as the branch without secondary data; the
							// secondary entries are covered only through the LoanJsonList text.
							String infos = json_one.toString()
									+ json.getString("PlatformMoneymoremore")
									+ TransferAction + Action + TransferType
									+ NeedAudit + RandomTimeStamp + NotifyURL;
							// 签名信息
							String sign = RSAUtil
									.getInstance()
									.signData(
											infos,
											"YOUR_RSA_PRIVATE_KEY");
							map.put("SignInfo", sign);
							ParamMap params = new ParamMap();
							params.setMap(map);
							Intent intent = new Intent();
							intent.setClass(context, ControllerActivity.class);
							intent.putExtra("type", 4);
							intent.putExtra("params", params);
							context.startActivityForResult(intent, 200);
						}
						// 一个字段的状况
						if (JsonHandleException.getObjectfromjson(
								js_loanJsonLists_second, "borrow_fee") == null
								&& JsonHandleException.getObjectfromjson(
										js_loanJsonLists_second, "reward_money") != null) {
							// reward_money-only case; builds the same shape as the borrow_fee-only
							// case from the other object.
							JSONObject reward_money = js_loanJsonLists_second
									.getJSONObject("reward_money");
							String LoanInMoneymoremore_second = reward_money
									.getString("LoanInMoneymoremore");
							String Amount_second = reward_money
									.getString("Amount");
							String TransferName_second = reward_money
									.getString("TransferName");
							String Remark_second = reward_money
									.getString("Remark");
							Map<String, String> jsonMap_second = new HashMap<String, String>();
							jsonMap_second.put("LoanInMoneymoremore",
									LoanInMoneymoremore_second);
							jsonMap_second.put("Amount", Amount_second);
							jsonMap_second.put("TransferName",
									TransferName_second);
							jsonMap_second.put("Remark", Remark_second);
							ArrayList<Map<String, String>> second_list = new ArrayList<Map<String, String>>();
							second_list.add(jsonMap_second);
							String json_second = gson.toJson(second_list);
							String TransferAction = json
									.getString("TransferAction");
							String TransferType = json
									.getString("TransferType");
							String NeedAudit = json.getString("NeedAudit");
							String RandomTimeStamp = json
									.getString("RandomTimeStamp");
							String Action = json.getString("Action");
							String NotifyURL = json.getString("NotifyURL");
							// 获取LoanJsonList对象里的所有数据
							JSONObject js_LoanJsonList = json
									.getJSONObject("LoanJsonList");

							String TransferName = js_LoanJsonList
									.getString("TransferName");
							String Amount = js_LoanJsonList.getString("Amount");
							String LoanInMoneymoremore = js_LoanJsonList
									.getString("LoanInMoneymoremore");
							String OrderNo = js_LoanJsonList.getString("OrderNo");
							String LoanOutMoneymoremore = js_LoanJsonList
									.getString("LoanOutMoneymoremore");
							String Remark = js_LoanJsonList.getString("Remark");
							String BatchNo = js_LoanJsonList.getString("BatchNo");
							String FullAmount = js_LoanJsonList
									.getString("FullAmount");

							Map<String, String> jsonMap_one = new HashMap<String, String>();
							jsonMap_one.put("TransferName", TransferName);
							jsonMap_one.put("Amount", Amount);
							jsonMap_one.put("LoanInMoneymoremore",
									LoanInMoneymoremore);
							jsonMap_one.put("OrderNo", OrderNo);
							jsonMap_one.put("LoanOutMoneymoremore",
									LoanOutMoneymoremore);
							jsonMap_one.put("Remark", Remark);
							jsonMap_one.put("BatchNo", BatchNo);
							jsonMap_one.put("FullAmount", FullAmount);
							jsonMap_one.put("SecondaryJsonList", json_second);
							// 创建LoanJsonList的json
							JSONObject json_one = new JSONObject(jsonMap_one);
							map.put("LoanJsonList", json_one.toString());
							// 平台商用户编号
							map.put("PlatformMoneymoremore", json
									.getString("PlatformMoneymoremore"));
							map.put("TransferAction", TransferAction);
							map.put("Action", Action);
							map.put("TransferType", TransferType);
							map.put("NeedAudit", NeedAudit);
							map.put("RandomTimeStamp", RandomTimeStamp);
							map.put("NotifyURL", NotifyURL);
							String infos = json_one.toString()
									+ json.getString("PlatformMoneymoremore")
									+ TransferAction + Action + TransferType
									+ NeedAudit + RandomTimeStamp + NotifyURL;
							// 签名信息
							String sign = RSAUtil
									.getInstance()
									.signData(
											infos,
											"YOUR_RSA_PRIVATE_KEY");
							map.put("SignInfo", sign);
							ParamMap params = new ParamMap();
							params.setMap(map);
							Intent intent = new Intent();
							intent.setClass(context, ControllerActivity.class);
							intent.putExtra("type", 4);
							intent.putExtra("params", params);
							context.startActivityForResult(intent, 200);
						}
						// 两个字段的状况
						if (JsonHandleException.getObjectfromjson(
								js_loanJsonLists_second, "borrow_fee") != null
								&& JsonHandleException.getObjectfromjson(
										js_loanJsonLists_second, "reward_money") != null) {
							JSONObject reward_money = js_loanJsonLists_second
									.getJSONObject("reward_money");
							String LoanInMoneymoremore_second_reward = reward_money
									.getString("LoanInMoneymoremore");
							String Amount_second_reward = reward_money
									.getString("Amount");
							String TransferName_second_reward = reward_money
									.getString("TransferName");
							String Remark_second_reward = reward_money
									.getString("Remark");
							Map<String, String> jsonMap_second_reward = new HashMap<String, String>();
							jsonMap_second_reward.put("LoanInMoneymoremore",
									LoanInMoneymoremore_second_reward);
							jsonMap_second_reward.put("Amount",
									Amount_second_reward);
							jsonMap_second_reward.put("TransferName",
									TransferName_second_reward);
							jsonMap_second_reward.put("Remark",
									Remark_second_reward);

							JSONObject borrow_fee = js_loanJsonLists_second.getJSONObject("borrow_fee");
							String LoanInMoneymoremore_second_fee = borrow_fee
									.getString("LoanInMoneymoremore");
							String Amount_second_fee = borrow_fee
									.getString("Amount");
							String TransferName_second_fee = borrow_fee
									.getString("TransferName");
							String Remark_second_fee = borrow_fee
									.getString("Remark");
							Map<String, String> jsonMap_second_fee = new HashMap<String, String>();
							jsonMap_second_fee.put("LoanInMoneymoremore",
									LoanInMoneymoremore_second_fee);
							jsonMap_second_fee.put("Amount", Amount_second_fee);
							jsonMap_second_fee.put("TransferName",
									TransferName_second_fee);
							jsonMap_second_fee.put("Remark", Remark_second_fee);

							// Adding reward before fee fixes the array order inside the signed
							// LoanJsonList text.
							ArrayList<Map<String, String>> list_second = new ArrayList<Map<String, String>>();
							list_second.add(jsonMap_second_reward);
							list_second.add(jsonMap_second_fee);
							String json_second = gson.toJson(list_second);
							String TransferAction = json.getString("TransferAction");
							String TransferType = json.getString("TransferType");
							String NeedAudit = json.getString("NeedAudit");
							String RandomTimeStamp = json
									.getString("RandomTimeStamp");
							String Action = json.getString("Action");
							String NotifyURL = json.getString("NotifyURL");
							// 获取LoanJsonList对象里的所有数据
							JSONObject js_LoanJsonList = json.getJSONObject("LoanJsonList");

							String TransferName = js_LoanJsonList.getString("TransferName");
							String Amount = js_LoanJsonList.getString("Amount");
							String LoanInMoneymoremore = js_LoanJsonList.getString("LoanInMoneymoremore");
							String OrderNo = js_LoanJsonList.getString("OrderNo");
							String LoanOutMoneymoremore = js_LoanJsonList.getString("LoanOutMoneymoremore");
							String Remark = js_LoanJsonList.getString("Remark");
							String BatchNo = js_LoanJsonList.getString("BatchNo");
							String FullAmount = js_LoanJsonList.getString("FullAmount");

							Map<String, String> jsonMap_one = new HashMap<String, String>();
							jsonMap_one.put("TransferName", TransferName);
							jsonMap_one.put("Amount", Amount);
							jsonMap_one.put("LoanInMoneymoremore",LoanInMoneymoremore);
							jsonMap_one.put("OrderNo", OrderNo);
							jsonMap_one.put("LoanOutMoneymoremore",LoanOutMoneymoremore);
							jsonMap_one.put("Remark", Remark);
							jsonMap_one.put("BatchNo", BatchNo);
							jsonMap_one.put("FullAmount", FullAmount);
							jsonMap_one.put("SecondaryJsonList", json_second);
							// 创建LoanJsonList的json
							JSONObject json_one = new JSONObject(jsonMap_one);
							map.put("LoanJsonList", json_one.toString());
							// 平台商用户编号
							map.put("PlatformMoneymoremore",json.getString("PlatformMoneymoremore"));
							map.put("TransferAction", TransferAction);
							map.put("Action", Action);
							map.put("TransferType", TransferType);
							map.put("NeedAudit", NeedAudit);
							map.put("RandomTimeStamp", RandomTimeStamp);
							map.put("NotifyURL", NotifyURL);
							String infos = json_one.toString()+ json.getString("PlatformMoneymoremore")
									+ TransferAction + Action + TransferType+ NeedAudit + RandomTimeStamp + NotifyURL;
							// 签名信息
							String sign = RSAUtil
									.getInstance()
									.signData(
											infos,
											"YOUR_RSA_PRIVATE_KEY");
							map.put("SignInfo", sign);
							ParamMap params = new ParamMap();
							params.setMap(map);
							Intent intent = new Intent();
							intent.setClass(context, ControllerActivity.class);
							intent.putExtra("type", 4);
							intent.putExtra("params", params);
							context.startActivityForResult(intent, 200);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Message 5: the header pull got no reply; the spinner is stopped and a network toast
			// shown.
			if (msg.what == 5) {
				dialog.dismiss();
				mPullToRefreshView.onHeaderRefreshComplete();
				Toast.makeText(context, "请检查网络连接", 1000).show();
			}
			// Message 6: new rows are appended and resorted, so larger ids move to the top.
			// Example: loaded ids [15, 12], reply [17, 16]; appending gives [15, 12, 17, 16] and
			// sorting gives [17, 16, 15, 12].
			if (msg.what == 6) {
				dialog.dismiss();
				mPullToRefreshView.onHeaderRefreshComplete();
				JSONObject json = (JSONObject) msg.obj;
				if (JsonHandleException.getArrayfromjson(json, "dlist") == null) {
					Toast.makeText(context, "没有新数据", 1000).show();
				} else {
					try {
						JSONArray json_array = json.getJSONArray("dlist");
						for (int i = 0; i < json_array.length(); i++) {
							JSONObject js = json_array.getJSONObject(i);
							end_data.add(js);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Sorting and binding still run if parsing stopped partway, so rows added
					// before the exception are shown.
					MaxIdData(end_data);
					adapter.changData(end_data);
				}
			}
			// Message 7: the footer pull got no reply; the spinner is stopped and a network toast
			// shown.
			if (msg.what == 7) {
				dialog.dismiss();
				mPullToRefreshView.onFooterRefreshComplete();
				Toast.makeText(context, "请检查网络连接", 1000).show();
			}
			// Message 8: older rows are appended and resorted, so they land below, e.g. [17, 16]
			// plus [10, 8] stays [17, 16, 10, 8].
			if (msg.what == 8) {
				dialog.dismiss();
				mPullToRefreshView.onFooterRefreshComplete();
				JSONObject json = (JSONObject) msg.obj;
				if (JsonHandleException.getArrayfromjson(json, "dlist") == null) {
					Toast.makeText(context, "没有更多数据", 1000).show();
				} else {
					try {
						JSONArray json_array = json.getJSONArray("dlist");
						for (int i = 0; i < json_array.length(); i++) {
							JSONObject js = json_array.getJSONObject(i);
							end_data.add(js);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					MaxIdData(end_data);
					adapter.changData(end_data);
				}
			}
		}
	}

	/**
	 * Collects every readable int "id" (rows without one are skipped) and returns the largest,
	 * e.g. [12, 15, 9] gives 15. array.get(0) throws IndexOutOfBoundsException when no id was
	 * collected, including for an empty list.
	 */
	private int getMaxId(ArrayList<JSONObject> data) {
		ArrayList<Integer> array = new ArrayList<Integer>();
		for (int i = 0; i < data.size(); i++) {
			try {
				int num = data.get(i).getInt("id");
				array.add(num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		int max = array.get(0);
		int num;
		for (Integer item : array) {
			num = item;
			if (max > num) {

			} else {
				max = num;
			}
		}
		return max;
	}

	/**
	 * Same collection as getMaxId but returns the smallest, e.g. [12, 15, 9] gives 9; the local
	 * named max holds the running minimum.
	 */
	private int getMinId(ArrayList<JSONObject> data) {
		ArrayList<Integer> array = new ArrayList<Integer>();
		for (int i = 0; i < data.size(); i++) {
			try {
				int num = data.get(i).getInt("id");
				array.add(num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		int max = array.get(0);
		int num;
		for (Integer item : array) {
			num = item;
			if (max < num) {

			} else {
				max = num;
			}
		}
		return max;
	}

	// Sorts the items by "id", highest first
	public void MaxIdData(ArrayList<JSONObject> data) {
		// Sorts in place; comparing ang2 to ang reverses natural order for descending ids. Ids are
		// read as strings and parsed as doubles, so "10" sorts above "9" by value, not text.
		Collections.sort(data, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				int returns = 0;
				try {
					double ang = Double.valueOf(lhs.getString("id"));
					double ang2 = Double.valueOf(rhs.getString("id"));
					returns = Double.compare(ang2, ang);
				} catch (Exception e) {
				}
				return returns;
			}
		});
	}

	/**
	 * Each early exit must call onHeaderRefreshComplete itself, because no handler message will
	 * arrive to stop the spinner.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (!NetWork.isNetworkAvailable(this)) {
			dialog.dismiss();
			mPullToRefreshView.onHeaderRefreshComplete();
			Toast.makeText(this, "请检查网络链接", 1000).show();
		} else if (end_data == null || end_data.isEmpty()) {
			// No debt loaded gives no id to page from
			mPullToRefreshView.onHeaderRefreshComplete();
			Toast.makeText(this, "没有新数据", 1000).show();
		} else {
			ClientConvertJson json = new ClientConvertJson();
			ThreadPoolManager.getInstance().addTaskAll(
					new CurrentThread(3));
			// Shown after submitting; with the handler on the main looper, its dismiss cannot run
			// until this callback returns, so the show still comes first.
			dialog.show();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Mirrors onHeaderRefresh, but pages toward older rows with the smallest id through a type
		// 4 task and stops the footer spinner on early exit.
		if (!NetWork.isNetworkAvailable(this)) {
			dialog.dismiss();
			mPullToRefreshView.onFooterRefreshComplete();
			Toast.makeText(this, "请检查网络链接", 1000).show();
		} else if (end_data == null || end_data.isEmpty()) {
			mPullToRefreshView.onFooterRefreshComplete();
			Toast.makeText(this, "没有更多数据", 1000).show();
		} else {
			dialog.show();
			ThreadPoolManager.getInstance().addTaskAll(
					new CurrentThread(4));
		}
	}

}
