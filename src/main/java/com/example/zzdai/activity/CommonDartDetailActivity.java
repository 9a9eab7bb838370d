/*
 * Shows one loan project's details and its investment records, and lets a logged-in user buy into
 * it. onCreate builds the views, the two purchase dialogs, the two-page pager and the popup menu;
 * onStart then queues a type 1 CurrentThread that fetches the detail. Each CurrentThread posts its
 * result as a numbered message to CurrentHandler, which runs on the looper chosen in
 * CurrentThread.run. Message 1 fills the header and queues the records fetch. Purchase tasks 2 and
 * 4 read json_end, which the worker thread writes and the UI reads. A status 1 purchase reply
 * becomes a signed parameter map handed to ControllerActivity.
 */
package com.example.zzdai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.zzdai.R;
import com.example.zzdai.adapter.PageAdapter;
import com.example.zzdai.ecom.BaseRequest;
import com.example.zzdai.ecom.Default;
import com.example.zzdai.ecom.ThreadPoolManager;
import com.example.zzdai.utils.BitmapUtil;
import com.example.zzdai.utils.JsonHandleException;
import com.example.zzdai.utils.NameHidden;
import com.example.zzdai.utils.NetWork;
import com.example.zzdai.utils.RegularUtils;
import com.example.zzdai.view.CustomDialog;
import com.example.zzdai.view.CustomPopupView;
import com.example.zzdai.view.RoundProgressBar;
import com.example.zzdai.view.RtxProgressDialog;
import com.google.gson.Gson;
import com.zentetec.more.activity.ControllerActivity;
import com.zentetec.more.basil.Conts;
import com.zentetec.more.bean.ParamMap;
import com.zentetec.more.utils.RSAUtil;
import com.zentetec.more.utils.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so run() can drive the one-second countdown, and OnClickListener for the
 * four fee and description texts registered in initView.
 */
public class CommonDartDetailActivity extends Activity implements Runnable,
		OnClickListener {
	/**
	 * Alias of this, used as the Context inside the anonymous listeners and inner classes.
	 */
	private Activity activity;
	private ViewPager wPager;
	private CustomPopupView popu_view;
	private Button invest_btn;
	private ListView current_listview;
	/**
	 * Tracks whether the popup menu is showing; the more button toggles it, and each menu item
	 * sets it back to false after dismissing the popup.
	 */
	private Boolean isOpen = false;
	/**
	 * Bundle passed under the extra key "bd"; its "id" and "type" are the parameters of the detail
	 * request, and its "suo" chooses which purchase dialog opens.
	 */
	private Bundle bd;
	/**
	 * Loan detail from the last type 1 request, assigned on the worker thread even when the
	 * request returns null; the UI reads it for the amount check, the calculator extras and the
	 * purchase parameters, so the invest button and the calculator check it for null first.
	 */
	private JSONObject json_end;
	private WebView webView;
	/**
	 * Truncated from the server's progress value in message 1, so 37.5 becomes 37; the invest
	 * button treats 0 as open and any nonzero multiple of 100 as full.
	 */
	private int intProgress; // 投资进度100%
	/**
	 * Set by saveMyBitmap before the file is written, then handed to the share dialog as its image
	 * path.
	 */
	private String end_path;// 二维码图片存放路径
	private RoundProgressBar round_ProgressBar; // 圆形进度条
	private TextView surplus_time,start_money,credit_rating,repayment_type,
			release_date,website_award,loan_time,year_rate,loan_money,dart_name,
			btn_text_one,btn_text_two;
	private ImageView image_one,image_two;
	private EditText zhifu_money,dx_money,dx_psd;
	private Dialog dialog;
	/**
	 * Countdown handler on the main thread: each what 1001 message posted by run() calls data()
	 * and shows its text; returning false lets Handler.handleMessage run as well, which does
	 * nothing here.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1001) {
				surplus_time.setText(data());
			}
			return false;
		}
	});

	/**
	 * Countdown parts that data() decrements once per tick and formats into the remaining-time
	 * text.
	 */
	private int day;
	private int hour;
	private int minute;
	private int seconds;

	/**
	 * zf_dialog asks only for an amount and is used when suo is 0; dx_zf_dialog asks for an amount
	 * and a password and is used for any other suo.
	 */
	private Dialog zf_dialog,dx_zf_dialog;

	private LayoutInflater mInflater;

	private List<View> listViews; // Tab页面列表

	
	private int suo; //判断是否为锁定标 1是 0 非锁
	

	/**
	 * Adapter of the records tab; it starts empty and receives json_data through passData when
	 * message 2 arrives.
	 */
	private RecordAdapter adapter;

	/**
	 * Rows of the records list, rebuilt from the response's list array on every message 2.
	 */
	private ArrayList<JSONObject> json_data;

	/**
	 * Reassigned by every CurrentThread at the start of its run() and then used by that thread to
	 * post its results.
	 */
	private CurrentHandler mHandler;
	private LinearLayout title_linearlayout;
	private Thread thread;
	/**
	 * Payment values copied out of a message 4 reply before they go into the signed map:
	 * transferAction, transferType, needAudit, timeStamp, tremark1 (from Action) and notifyURL are
	 * the ones assigned in this class.
	 */
	String action,transferAction,transferType,needAudit,tremark1,tremark2
	,tremark3,notifyURL,timeStamp,platformMdd,joanList; //借款
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_detail);

		// The order matters: initPopuView inflates with mInflater, which initViewPager assigns, so
		// running initPopuView before initViewPager would use a null inflater.
		initView(); // 初始化view
		initViewPager(); // 初始化ViewPager
		initPopuView();
	}

	private void initView() {
		activity = this;
		// getBundleExtra returns null when the launcher sent no "bd" bundle, and the next line
		// would then throw, so callers must always pass it.
		bd = getIntent().getBundleExtra("bd");
		// Bundle.getInt returns 0 when "suo" is absent, which selects the amount-only dialog.
		suo = bd.getInt("suo");
		((TextView) findViewById(R.id.title)).setText("项目详情");
		invest_btn = (Button) findViewById(R.id.invest_btn);
		LinearLayout back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		//文字变色
		TextView tiqian = (TextView) findViewById(R.id.tiqian);
		// Colors characters 15 to 22 of the text red; each pair of indexes must fit inside the
		// text that the layout put in that TextView, or setSpan throws.
		agreementLink(15,23,tiqian);
		TextView guanlifeiyong = (TextView) findViewById(R.id.guanlifeiyong);
		agreementLink(7,15,guanlifeiyong);
		TextView tiqianfeiyong = (TextView) findViewById(R.id.tiqianfeiyong);
		agreementLink(11,19,tiqianfeiyong);
		TextView jieshao = (TextView) findViewById(R.id.jieshao);
		agreementLink(99,107,jieshao);
		// All four texts share this activity's onClick, which opens the same explanation screen
		// whichever view was tapped.
		tiqian.setOnClickListener(this);
		guanlifeiyong.setOnClickListener(this);
		tiqianfeiyong.setOnClickListener(this);
		jieshao.setOnClickListener(this);
		
		//点击切换断点
		RelativeLayout loan_info_btn = (RelativeLayout) findViewById(R.id.loan_info_btn);
		RelativeLayout investment_record_btn = (RelativeLayout) findViewById(R.id.investment_record_btn);
		btn_text_one = (TextView) findViewById(R.id.btn_text_one);
		btn_text_two = (TextView) findViewById(R.id.btn_text_two);
		image_one = (ImageView) findViewById(R.id.image_one);
		image_two = (ImageView) findViewById(R.id.image_two);
		// The tab buttons recolor the tab labels and underline images and move the pager;
		// GuidePageChangeListener applies the same colors when the user swipes instead.
		loan_info_btn.setOnClickListener(new OnClickListener() {		
			
			@Override
			public void onClick(View v) {
				btn_text_one.setTextColor(getResources().getColor(R.color.blue_text_color));
				btn_text_two.setTextColor(getResources().getColor(R.color.gundong_color_text));
				image_one.setBackgroundColor(getResources().getColor(R.color.blue_text_color));
				image_two.setBackgroundColor(getResources().getColor(R.color.grey_color_line));
				wPager.setCurrentItem(0);		
			}		
			
		});
		investment_record_btn.setOnClickListener(new OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				btn_text_one.setTextColor(getResources().getColor(R.color.gundong_color_text));
				btn_text_two.setTextColor(getResources().getColor(R.color.blue_text_color));
				image_one.setBackgroundColor(getResources().getColor(R.color.grey_color_line));
				image_two.setBackgroundColor(getResources().getColor(R.color.blue_text_color));
				wPager.setCurrentItem(1);		
			}				
		});	
		
		// Loading dialog shown until the detail request answers; CurrentHandler dismisses it on
		// message 0 or 1, and the purchase paths show it again for their own requests.
		dialog = RtxProgressDialog.createLoadingDialog(this);
		dialog.show();


		/* 头部标信息 */
		dart_name = (TextView) findViewById(R.id.dart_name); // 标的名称
		loan_money = (TextView) findViewById(R.id.loan_money); // 借款金额
		year_rate = (TextView) findViewById(R.id.year_rate); // 约定年利率
		loan_time = (TextView) findViewById(R.id.loan_time); // 借款期限
		release_date = (TextView) findViewById(R.id.release_date); // 发标日期
		round_ProgressBar = (RoundProgressBar) findViewById(R.id.round_ProgressBar); // 进度条
		website_award = (TextView) findViewById(R.id.website_award); // 网站奖励
		repayment_type = (TextView) findViewById(R.id.repayment_type); // 还款方式
		credit_rating = (TextView) findViewById(R.id.credit_rating); // 信用等级
		start_money = (TextView) findViewById(R.id.start_money); // 起投金额
		surplus_time = (TextView) findViewById(R.id.surplus_time); // 剩余时间

		
		// 支付弹出框
		LayoutInflater inflater_zf = LayoutInflater.from(CommonDartDetailActivity.this);
		// Inflated with a null parent, so the content is given an explicit match-parent width and
		// wrap-content height when it is added to the dialog.
		View contextView_zf = inflater_zf.inflate(R.layout.change_psd_dialog,
				null);
		zf_dialog = new CustomDialog(CommonDartDetailActivity.this, R.style.mystyle);
		zf_dialog.addContentView(contextView_zf, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));

		zhifu_money = (EditText) contextView_zf.findViewById(R.id.et_email_user);
		zhifu_money.setHint("请输入购买金额"); 
		// Restricts the keyboard to digits; the text is still parsed as a double below, inside a
		// NumberFormatException catch.
		zhifu_money.setInputType(InputType.TYPE_CLASS_NUMBER);
		TextView tishi_txt = (TextView) contextView_zf.findViewById(R.id.tishi_txt);
		tishi_txt.setText("请输入您的购买金额，第三方托管方将为您提供最安全、最快捷的支付服务，保障您的财产安全。");
		Button post_enter = (Button) contextView_zf
				.findViewById(R.id.post_enter);
		post_enter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!NetWork.isNetworkAvailable(activity)) {

					Toast.makeText(activity, "请检查网络链接", 1000).show();

				} else if (RegularUtils.isEmpty(zhifu_money.getText()
						.toString())) {

					Toast.makeText(activity, "购买金额不能为空", 1000).show();

				} else {
					try {
						// The amount must be a nonzero whole multiple of borrow_min: with
						// borrow_min 100, 300 passes (300 % 100 is 0), 250 fails with remainder
						// 50, and 0 fails the second test. If borrow_min is 0 the remainder is
						// NaN, so every amount is refused.
						if (Double
								.valueOf(zhifu_money.getText().toString())
								% json_end.getDouble("borrow_min") == 0
								&& Double.valueOf(
										zhifu_money.getText().toString())
										.doubleValue() != 0) {
							// The amount dialog closes before the loading dialog opens; task type
							// 2 reads zhifu_money from the worker thread, so the field must still
							// hold the text when the request is built.
							zf_dialog.dismiss();
							dialog.show();
							ThreadPoolManager.getInstance().addTaskAll(
									new CurrentThread(2));
						} else {
							Toast.makeText(activity,
									"购买金额必须为"
											+ json_end
													.getDouble("borrow_min")
											+ "的整倍", 1000).show();
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	
	
		
		//锁定弹出框
		LayoutInflater inflater_dx = LayoutInflater.from(CommonDartDetailActivity.this);
		View contextView_dx_zf = inflater_dx.inflate(R.layout.dingxiang_dart_dialog,
				null);
		dx_zf_dialog = new CustomDialog(CommonDartDetailActivity.this, R.style.mystyle);
		dx_zf_dialog.addContentView(contextView_dx_zf, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));

		dx_money = (EditText) contextView_dx_zf.findViewById(R.id.dx_money);
		dx_psd = (EditText) contextView_dx_zf.findViewById(R.id.dx_psd);
		Button dx_post_enter = (Button) contextView_dx_zf.findViewById(R.id.dx_post_enter);
		dx_post_enter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!NetWork.isNetworkAvailable(activity)) {

					Toast.makeText(activity, "请检查网络链接", 1000).show();

				} else if (RegularUtils.isEmpty(dx_money.getText()
						.toString())) {

					Toast.makeText(activity, "购买金额不能为空", 1000).show();

				} else {
					try {
						// Same multiple-of-borrow_min rule as the normal purchase dialog.
						if (Double.valueOf(dx_money.getText().toString())
								% json_end.getDouble("borrow_min") == 0
								&& Double.valueOf(
										dx_money.getText().toString())
										.doubleValue() != 0) {
							// The dialog closes before the password check, so an empty password
							// shows its toast with the dialog already gone, and the user has to
							// reopen it from the invest button.
							dx_zf_dialog.dismiss();
							//判断密码不能为空

							if (RegularUtils.isEmpty(dx_psd.getText()
									.toString())) {
								Toast.makeText(activity, "支付密码不能为空", 1000).show();

							}else{
								dialog.show();
								// Type 4 sends both the amount and dx_psd, the latter as
								// borrow_pass.
								ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(4));
							}
						} else {
							Toast.makeText(activity,
									"购买金额必须为"
											+ json_end
													.getDouble("borrow_min")
											+ "的整倍", 1000).show();
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		invest_btn.setOnClickListener(new OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View arg0) {
				if (!NetWork.isNetworkAvailable(activity)) {
					Toast.makeText(activity, "请检查网络链接", 1000).show();
				} else if (json_end == null) {
					// The amount is checked against the loan's detail, so buying waits for it
					Toast.makeText(activity, "请检查网络链接", 1000).show();
				} else {
					// Progress 0 means nothing is invested yet and skips the full-loan test; any
					// other value that is a multiple of 100 shows the full toast, while a value
					// such as 45 goes on to the login check or a purchase dialog.
					if (intProgress  == 0) {		
						// A null Default.json is taken as logged out and opens LoginActivity
						// instead of a dialog.
						if (Default.json == null) {
							Intent intent = new Intent();
							intent.setClass(activity, LoginActivity.class);
							activity.startActivity(intent);
						} else {
							// suo 0 opens the amount-only dialog; any other value opens the
							// locked-loan dialog that also asks for a password.
							if (suo==0) {
								zf_dialog.show();
							} else {
								dx_zf_dialog.show();
							}					
						}
					} else {
						if (intProgress % 100 == 0) {
							Toast.makeText(activity, "此标已投满", 1000).show();
						} else {
							if (Default.json == null) {
								Intent intent = new Intent();
								intent.setClass(activity, LoginActivity.class);
								activity.startActivity(intent);
							} else {
								if (suo==0) {
									zf_dialog.show();
								} else {
									dx_zf_dialog.show();
								}					
							}
						}
					}
				}
			}	
		});
		title_linearlayout = (LinearLayout) findViewById(R.id.title_linearlayout);
	}

	@SuppressLint("InflateParams")
	private void initViewPager() {
		wPager = (ViewPager) findViewById(R.id.wPager);
		listViews = new ArrayList<View>();
		mInflater = getLayoutInflater();
		View view_one = mInflater.inflate(R.layout.page_one, null);
		View view_two = mInflater.inflate(R.layout.page_two, null);
		listViews.add(view_one);
		listViews.add(view_two);
		wPager.setAdapter(new PageAdapter(listViews));
		// Starts on the records page; the change listener is attached after this call, so this
		// first switch does not run onPageSelected.
		wPager.setCurrentItem(1);
		wPager.setOnPageChangeListener(new GuidePageChangeListener());
		webView = (WebView) view_one.findViewById(R.id.webView_info);
		// 设置编码
		webView.getSettings().setDefaultTextEncodingName("UTF-8");

		/* Tab 2 投资记录 */
		current_listview=(ListView)view_two.findViewById(R.id.current_listview);
		// Created with null data, so getCount returns 0 until message 2 passes the records.
		adapter=new RecordAdapter(null);
		current_listview.setAdapter(adapter);
		// On press and on release the list asks its parent not to intercept the gesture, so the
		// pager does not take over the swipe; returning false leaves normal scrolling to the list
		// itself.
		current_listview.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") 
			@Override
			public boolean onTouch(View v, MotionEvent event) {		
				 switch (event.getAction()) { 
                 case MotionEvent.ACTION_DOWN: 
                 	 //允许ListView内部的控件获得焦点
                     v.getParent().requestDisallowInterceptTouchEvent(true); 
                     break; 
                 case MotionEvent.ACTION_UP: 
                	 //允许ViewPager内部的控件获得焦点
                     v.getParent().requestDisallowInterceptTouchEvent(true); 
                     break; 
                 default: 
                     break; 
                 }	
				return false;
			}

		});
		// Same gesture handling for the description page's WebView.
		webView.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 switch (event.getAction()) { 
                 case MotionEvent.ACTION_DOWN: 
                 	 //允许ListView内部的控件获得焦点
                     v.getParent().requestDisallowInterceptTouchEvent(true); 
                     break; 
                 case MotionEvent.ACTION_UP: 
                	 //允许ViewPager内部的控件获得焦点
                     v.getParent().requestDisallowInterceptTouchEvent(true); 
                     break; 
                 default: 
                     break; 
                 }	
				return false;
			}

		});
	}

	private void initPopuView() {
		// 添加自定义的菜单
		View conentView = mInflater.inflate(R.layout.custom_popu_view, null);
		popu_view = new CustomPopupView(this, conentView);
		ImageButton btn_more = (ImageButton) findViewById(R.id.more_btn);
		btn_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isOpen) {
					// Shows the menu from the top, offset downward by one and a half title-bar
					// heights; with a 48-pixel bar the y offset is 72.
					popu_view.showAtLocation(title_linearlayout, Gravity.TOP, 0, (int)(title_linearlayout.getHeight() * 1.5));
					isOpen = true;
				} else {
					popu_view.dismiss();
					isOpen = false;
				}
			}
		});

		/* 计算器 */
		LinearLayout calculator_btn = (LinearLayout) conentView
				.findViewById(R.id.calculator_btn);
		calculator_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popu_view.dismiss();
				isOpen = false;
				// The calculator needs the loaded detail; until message 1 has run, json_end may be
				// null and there is nothing to pass.
				if (json_end == null) {
					Toast.makeText(activity, "请检查网络链接", 1000).show();
					return;
				}
				Intent intent = new Intent();
				// If any key is missing, getString throws and the extras added so far are kept;
				// the calculator is started anyway with that partial data.
				try {
					intent.putExtra("id", json_end.getString("id"));
					intent.putExtra("rate",
							json_end.getString("borrow_interest_rate"));
					intent.putExtra("time",
							json_end.getString("borrow_duration"));
					intent.putExtra("min_money",
							json_end.getString("borrow_min"));
					intent.putExtra("need", json_end.getString("need"));
					intent.putExtra("type", json_end.getString("type"));
					// repayment_type 1 is sent as "1" and every other value as "0", matching the
					// detail header, which shows the term in days for 1 and in months otherwise.
					if (json_end.getInt("repayment_type") == 1) {
						intent.putExtra("repayment_type", "1");
					} else {
						intent.putExtra("repayment_type", "0");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.setClass(activity, CalculatorActivity.class);
				activity.startActivity(intent);
			}
		});

		/* 分享 */
		LinearLayout share_btn = (LinearLayout) conentView
				.findViewById(R.id.share_btn);
		share_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popu_view.dismiss();
				isOpen = false;
				// ShareSDK is initialized on every share tap, before the one-key share dialog is
				// built.
				ShareSDK.initSDK(getApplicationContext()); // 初始化SDK
				OnekeyShare oks = new OnekeyShare();
				// 关闭sso授权
				oks.disableSSOWhenAuthorize();
				// 分享时Notification的图标和文字
				oks.setTitle(getString(R.string.share));
				// text是分享文本，所有平台都需要这个字段
				
				if(Default.json==null){
					oks.setTitleUrl(Default.ip);
					Bitmap bt=BitmapUtil.create2DCoderBitmap(Default.ip,
							280, 280);
					// Writes the 280 by 280 QR bitmap as a PNG and sets end_path, which
					// setImagePath reads below.
					saveMyBitmap("share_one", bt);
					oks.setText("Duang~用"+activity.getResources().getString(R.string.app_name)+"手机App,睡觉都赚钱！快扫我点我！^_^"+Default.ip);
				}else{
					// If uid cannot be read it stays null, and String concatenation appends the
					// text "null" to the invite link.
					String uid=null;
					try {
						uid = String.valueOf(Default.json.getInt("uid"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					oks.setTitleUrl(Default.ip);
					Bitmap bt=BitmapUtil.create2DCoderBitmap(Default.ip+"/member/common/register?invite="
							+uid, 280, 280);
					saveMyBitmap("share_one", bt);
					oks.setText("Duang~用"+activity.getResources().getString(R.string.app_name)+"手机App,睡觉都赚钱！快扫我点我！^_^"+Default.ip+"/member/common/register?invite="+uid);
				}
				oks.setImagePath(end_path);
				oks.setUrl("http://sharesdk.cn");
				oks.setComment("我是测试评论文本");
				oks.setSite(getString(R.string.app_name));
				oks.setSiteUrl("http://sharesdk.cn");
				oks.show(getApplicationContext());
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including each return from login, the calculator or the payment
		// screen, so the detail and then the records are fetched again each time.
		if (bd != null) {
			if (!NetWork.isNetworkAvailable(activity)) {
				Toast.makeText(activity, "请检查网络链接", 1000).show();
			} else {
				ThreadPoolManager.getInstance()
						.addTaskAll(new CurrentThread(1));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs every time the screen comes back to the foreground, so these three views
		// lose focusability again on each return.
		invest_btn.setFocusable(false);
		webView.setFocusable(false);
		wPager.setFocusable(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ControllerActivity is started with request code 200, but only resultCode is tested here;
		// with resultCode 500, a "code" extra of 88 means success, and any other value or a
		// missing extra (default -1) means failure.
		if (resultCode == 500) {
			if (data.getIntExtra("code", -1) == 88) {
				Toast.makeText(activity, "购买成功", 1000).show();
			} else {
				Toast.makeText(activity, "购买失败", 1000).show();
			}
		}
	}

	/**
	 * Adapter for the investment record list; rows are JSONObjects from the investlog reply, and
	 * each row view keeps a ListItemView holder in its tag.
	 */
	private class RecordAdapter extends BaseAdapter{
		private LayoutInflater cListContainer;     //视图容器
        private ArrayList<JSONObject> data;

		@Override
		public int getCount() {
			// Null data counts as an empty list.
			return data==null?0:data.size();
		}


		public RecordAdapter(ArrayList<JSONObject> data){
			this.data=data;
			this.cListContainer = LayoutInflater.from(activity); //创建视图容器并设置上下文
		}

		@Override
		public Object getItem(int arg0) {
			// getItem and getItemId carry no data; rows are reached only through the data list in
			// getView.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		/**
		 * Stores the given list reference, not a copy, and redraws; message 2 passes a newly built
		 * list each time.
		 */
		public void passData(ArrayList<JSONObject> data){
			this.data=data;
			this.notifyDataSetChanged();
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ListItemView listItemView=null;
			// A recycled row reuses the holder from its tag, so the three findViewById lookups run
			// only once per row view.
			if(convertView==null){
				listItemView=new ListItemView();
				convertView = cListContainer.inflate(R.layout.item_invest_record, null);//根据布局文件item_invest_record.xml生成转换视图对象 	
				listItemView.invest_people=(TextView) convertView.findViewById(R.id.invest_people);
				listItemView.invest_money=(TextView) convertView.findViewById(R.id.invest_money);
				listItemView.invest_time=(TextView) convertView.findViewById(R.id.invest_time);
				convertView.setTag(listItemView);
			}else{
				listItemView=(ListItemView) convertView.getTag();
			}
			if(data!=null){
				try {
					// A non-empty name is passed with its length to NameHidden.replaceSubString
					// and the returned text is shown; an empty name clears the field so that a
					// reused row does not keep an old name.
					if(data.get(position).getString("user_name")!=null&&!data.get(position).getString("user_name").equals("")){
						NameHidden model=new NameHidden();
						String str=model.replaceSubString(data.get(position).getString("user_name"), data.get(position).getString("user_name").length());
						listItemView.invest_people.setText(str);
					}else{
						listItemView.invest_people.setText("");
					}				
					// An investor_capital of 10000 or more is shown in units of ten thousand, so
					// 25000 gives ￥2.5万元 and 5000 gives ￥5000.0元, because a Double prints with a
					// decimal part.
					Double dou_money=Double.valueOf(data.get(position).getString("investor_capital"));
					Double end_money;
					if(dou_money>=10000){
						end_money=dou_money/10000;	
						listItemView.invest_money.setText("￥"+end_money+"万元");
					}else{
						listItemView.invest_money.setText("￥"+dou_money+"元");
					}					
					listItemView.invest_time.setText(data.get(position).getString("add_time"));
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}	
			return convertView;
		}
		}
	
	// 计时控件
	private String data() {
		// Steps the countdown back one second and returns the text to show, setting Default.isTime
		// true on each call. Trace: with seconds 1 and minute 5, seconds reaches 0, so minute
		// becomes 4 and seconds resets to 60. The result is "0", with Default.isTime cleared, only
		// when all four parts are zero; otherwise it is day天hour时minute分seconds秒.
		Default.isTime = true;
		seconds--;
		if (seconds == 0) {
			minute--;
			seconds = 60;
		}
		if (minute == 0 && seconds == 0) {
			hour--;
			minute = 60;
		}
		if (minute == 0 && seconds == 0 && hour == 0) {
			day--;
			hour = 24;
		}
		String result;
		if (minute == 0 && seconds == 0 && hour == 0 && day == 0) {
			Default.isTime = false;
			result = "0";
		} else {
			result = day + "天" + hour + "时" + minute + "分" + seconds + "秒";
		}
		return result;
	}

	// 倒计时
	@Override
	public void run() {
		// Posts what 1001 to the countdown handler once a second in an endless loop; an interrupt
		// only prints its trace and the loop carries on, so the thread never ends by itself.
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(1001);
		}
	}

	// 保存图片
	public void saveMyBitmap(String bitName, Bitmap mBitmap) {
		// Fixed path under /sdcard, so calls with the same name overwrite one file; end_path is
		// set even if the write below fails.
		end_path = "/sdcard/" + bitName + ".png";
		File f = new File(end_path);
		try {
			// A createNewFile failure is ignored; FileOutputStream below creates or truncates the
			// file by itself.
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
		// PNG is lossless, so the quality value 100 does not change the output.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/* 文本标红局部 */
	public SpannableStringBuilder setRed(Context context, int resId,
			String value) {
		// Formats the string resource with value and colors the first occurrence of value red; a
		// template "剩余%s元" with "50" gives "剩余50元" and colors indexes 2 and 3. value must appear
		// in the formatted text, because indexOf returns -1 otherwise and setSpan rejects a
		// negative start.
		String text = String.format(
				context.getResources().getString(resId), value);
		int[] index = new int[1];
		index[0] = text.indexOf(value);
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		style.setSpan(new ForegroundColorSpan(Color.RED), index[0], index[0]
				+ value.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}

	/**
	 * Background task for the four network requests, chosen by type. Results go back as messages:
	 * 0 for no response, 1 for the detail, 2 for the records, 3 for a status 0 purchase reply and
	 * 4 for a status 1 purchase reply.
	 */
	private class CurrentThread extends Thread implements Runnable {
		private Integer type;

		public CurrentThread(Integer type) {
			this.type = type;
		}

		public void run() {
			super.run();
			Message m;
			// If this thread has no looper, the handler is bound to the main looper, so
			// handleMessage runs on the UI thread and may touch views; a thread that has its own
			// looper would receive the messages itself.
			Looper curlooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			if (curlooper == null)
				mHandler = new CurrentHandler(mainLooper);
			else
				mHandler = new CurrentHandler(curlooper);
			mHandler.removeMessages(0);
			JSONObject js = new JSONObject();
			try {
				if (type == 1) { // 项目详情
					js.put("id", bd.getString("id"));
					js.put("type", bd.getString("type"));
					BaseRequest request = new BaseRequest(Default.ip + "/Apps/Main/detail", js);
					JSONObject json=request.SendPostRequest(); 
					// json_end is set before the null test, so a failed load replaces the earlier
					// detail with null, and the invest button refuses until the next load
					// succeeds.
					json_end = json;
					if (json == null) {
						m = mHandler.obtainMessage(0);
						mHandler.sendMessage(m);
					} else {
						Message m_other = mHandler.obtainMessage(1, json);
						mHandler.sendMessage(m_other);
					}
				}
				if (type == 2) { // 购买请求
					// Reached only after the invest button saw json_end non-null; Default.json
					// must hold the logged-in user's uid, or getInt throws and nothing is posted.
					js.put("borrow_id", json_end.getInt("id"));
					js.put("uid", Default.json.getInt("uid"));
					// org.json returns the text "null" for a JSON null, and that case is sent as
					// type 3.
					if("null".equals(json_end.getString("type"))){
						js.put("type", "3");
					}else{
						js.put("type", json_end.getString("type"));
					}
					
					// Reads the EditText on this worker thread; the text was already checked on
					// the UI thread.
					js.put("zhifu_money", zhifu_money.getText().toString());
					BaseRequest request = new BaseRequest(Default.ip + "/Apps/Main/investmoney", js);
					JSONObject json=request.SendPostRequest(); 
					if (json == null) {
						m = mHandler.obtainMessage(0);
						mHandler.sendMessage(m);
					} else {
						// Status 0 and status 1 are the only values handled; any other status, or
						// a missing one (JSONException), posts nothing and leaves the loading
						// dialog open.
						if(json.getInt("status") == 0){
							m = mHandler.obtainMessage(3,json);
							mHandler.sendMessage(m);
						}
						if (json.getInt("status") == 1) {
							m = mHandler.obtainMessage(4,json);
							mHandler.sendMessage(m);
						}
					}
				}
				if (type == 3) { // 投资记录
						JSONObject record_js = new JSONObject();
						record_js.put("id", json_end.getString("id"));
						BaseRequest request_record = new BaseRequest(Default.ip+ "/Apps/Main/investlog", record_js);
						JSONObject record_json=request_record.SendPostRequest();
						// Records are posted only on status 1; a null or failed reply sends
						// nothing and leaves the list as it was.
						if (record_json != null && record_json.getInt("status") == 1) {
							m = mHandler.obtainMessage(2, record_json);
							mHandler.sendMessage(m);
						}
				}
				if (type == 4) { // 购买密码请求
					js.put("borrow_id", json_end.getInt("id"));
					js.put("uid", Default.json.getInt("uid"));
					// Unlike type 2, the type value is sent as received, with no replacement of
					// "null".
					js.put("type", json_end.getString("type"));
					js.put("zhifu_money", dx_money.getText().toString());
					js.put("borrow_pass",dx_psd.getText().toString());
					BaseRequest request = new BaseRequest(Default.ip+ "/Apps/Main/investmoney", js);	
					JSONObject json=request.SendPostRequest(); 
					if (json == null) {
						m = mHandler.obtainMessage(0);
						mHandler.sendMessage(m);			
					} else {
						if(json.getInt("status") == 0){
							m = mHandler.obtainMessage(3,json);
							mHandler.sendMessage(m);
						}
						if (json.getInt("status") == 1) {
							m = mHandler.obtainMessage(4,json);
							mHandler.sendMessage(m);
						}
					}

				}
			} catch (JSONException e) {
				// A JSON error in any branch only prints the trace and posts nothing, so the
				// loading dialog can stay visible.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Receives the task results on the looper chosen in CurrentThread.run and updates the views;
	 * codes 0 to 4 are tested by separate ifs, and each message matches one code.
	 */
	private class CurrentHandler extends Handler {
		public CurrentHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// No response: only the loading dialog closes, and nothing else changes.
			if (msg.what == 0) {
				dialog.dismiss();
			}
			if (msg.what == 1) {	
				JSONObject end_json = (JSONObject) msg.obj;
				dialog.dismiss();
				try {
					// surplus_time gets the server's lefttime here and again after the other
					// fields are set.
					surplus_time.setText(end_json.getString("lefttime"));
					dart_name.setText(end_json.getString("borrow_name"));
					Double dou_money=Double.valueOf(end_json.getString("borrow_money"));
					Double end_money;
					if(dou_money>=10000){
						end_money=dou_money/10000;	
						loan_money.setText("￥"+end_money+"万元");
					}else{
						loan_money.setText("￥"+dou_money+"元");
					}		
					year_rate.setText(String.valueOf(end_json.getString("borrow_interest_rate")) + "%");
					if(end_json.getInt("repayment_type")==1){
						loan_time.setText(String.valueOf(end_json.getString("borrow_duration")) + "天");
					}else{
						loan_time.setText(String.valueOf(end_json.getString("borrow_duration")) + "个月");
					}					
					// progress drives the button and the ring: 0 and partial values keep the first
					// background, and a nonzero multiple of 100 switches to the second; 100 gives
					// bg_2, and 37.5 gives bg_1 with intProgress 37.
					Double dou = Double.valueOf(end_json.getString("progress"));
					intProgress =dou.intValue(); 
					if(dou == 0){
						invest_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_btn_touzi_bg_1));
					}else if(dou%100 == 0){
						invest_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_btn_touzi_bg_2));
					}else{
						invest_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_btn_touzi_bg_1));
					}
					// The ring receives both the exact double and the truncated percentage.
					round_ProgressBar.setDouble(dou);
					if(intProgress==0){
						round_ProgressBar.setProgress(0);
					}else{
						round_ProgressBar.setProgress(intProgress);
					}			
							
					release_date.setText(end_json.getString("addtime"));
					website_award.setText(String
							.valueOf(end_json.getString("reward")) + "%");
					repayment_type.setText(end_json
							.getString("huankuan_type"));
					credit_rating.setText(end_json
							.getString("credit_rating"));
					NameHidden model = new NameHidden();
					model.replaceSubString(
							end_json.getString("user_name"),
							end_json.getString("user_name").length());
					// 起投金额
					Double dou_statrt_money=Double.valueOf(end_json.getString("borrow_min"));
					Double end_money2;
					if(dou_statrt_money>=10000){
						end_money2=dou_statrt_money/10000;	
						start_money.setText("￥"+end_money2+"万元");
					}else{
						start_money.setText("￥"+dou_statrt_money+"元");
					}		
					surplus_time.setText(end_json.getString("lefttime"));
					// The description is shown only when getStringfromjson finds it. Opening p
					// tags that carry attributes are removed (the pattern needs a space after p),
					// and trailing breaks and nbsp entities add room below the text.
					if (JsonHandleException.getStringfromjson(end_json, "borrow_breif")!=null) {
						String str = end_json.getString("borrow_breif");
						String regEx = "<p .*?>";
						String delStr = str.replaceAll(regEx, "");
						String s1 = delStr + "<br><br>&nbsp;<br>&nbsp;";
						// With a null base URL, relative links in this HTML have no page address
						// to resolve against; UTF-8 is the encoding the text is read with.
						webView.loadDataWithBaseURL(null, s1, "text/html", "UTF-8", null);
					} 
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// The records request needs json_end's id, so it is queued only after a detail
				// message arrives; a JSON error above is caught first, so this line still runs.
				ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(3));
			}
			if (msg.what == 2) {
				JSONObject end_json = (JSONObject) msg.obj;
				// Without a list array the adapter keeps its old rows.
				if(JsonHandleException.getArrayfromjson(end_json, "list")!=null){
					try {
						JSONArray json_array = end_json.getJSONArray("list");
						// A new list is built for each message, so the adapter's earlier list is
						// never changed here after being passed.
						json_data = new ArrayList<JSONObject>();
						for (int i = 0; i < json_array.length(); i++) {
							JSONObject js = (JSONObject) json_array.get(i);
							json_data.add(js);
						}
						adapter.passData(json_data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}		
			} 
			// Status 0 from either purchase request: the server's message is shown and no payment
			// screen opens.
			if (msg.what == 3) {
				JSONObject end_json = (JSONObject) msg.obj;
				dialog.dismiss();
				try {
					Toast.makeText(activity,
							end_json.getString("message"), 1000).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
			if (msg.what == 4) {
				// Sets the service address in Conts before the controller screen is started.
				if (StringUtil.isEmpty("https://www.moneymoremore.com/")) {
					Conts.setServiceUrl("http://218.4.234.150:88/main/loan/loan.action");
				}else{
					Conts.setServiceUrl("https://transfer.moneymoremore.com/loan/loan.action");
				}
				JSONObject json = (JSONObject) msg.obj;
				dialog.dismiss();
				Map<String, String> map = new HashMap<String, String>();
				try {
					// SecondaryJsonList selects one of four layouts: borrow_fee only, reward_money
					// only, both (the reward entry listed before the fee entry), or no secondary
					// list. If the object exists but holds neither key, no branch matches and no
					// payment screen opens, though the loading dialog is already closed.
					if(JsonHandleException.getObjectfromjson(json, "SecondaryJsonList")!=null){
						JSONObject js_loanJsonLists_second = json.getJSONObject("SecondaryJsonList"); 
						// Gson turns the secondary entries into a JSON array string, which is
						// stored as a text value inside LoanJsonList.
						Gson gson = new Gson();
						//有平台收费无红包
						if (JsonHandleException.getObjectfromjson(js_loanJsonLists_second, "borrow_fee")!=null 
								&& JsonHandleException.getObjectfromjson(js_loanJsonLists_second, "reward_money")==null ) {
							JSONObject borrow_fee = js_loanJsonLists_second.getJSONObject("borrow_fee"); 
							String LoanInMoneymoremore_second = borrow_fee.getString("LoanInMoneymoremore");
							String Amount_second = borrow_fee.getString("Amount");
							String TransferName_second = borrow_fee.getString("TransferName");
							String Remark_second = borrow_fee.getString("Remark");
							Map<String, String> jsonMap_second = new HashMap<String, String>();
							jsonMap_second.put("LoanInMoneymoremore", LoanInMoneymoremore_second);
							jsonMap_second.put("Amount", Amount_second);
							jsonMap_second.put("TransferName", TransferName_second);
							jsonMap_second.put("Remark", Remark_second);
							ArrayList<Map<String, String>> second_list = new ArrayList<Map<String, String>>();
							second_list.add(jsonMap_second);
							// One entry gives a one-element array of its four keys; HashMap key
							// order is not fixed, so the field order inside this text can vary.
							String json_second = gson.toJson(second_list);
							
							transferAction = json.getString("TransferAction");
							transferType = json.getString("TransferType");
							needAudit = json.getString("NeedAudit");
							timeStamp = json.getString("RandomTimeStamp");
							tremark1 = json.getString("Action");
							notifyURL = json.getString("NotifyURL");
			
							JSONObject js_LoanJsonLists = json.getJSONObject("LoanJsonList"); 
							String TransferName = js_LoanJsonLists.getString("TransferName");
							String Amount = js_LoanJsonLists.getString("Amount");
							String LoanInMoneymoremore = js_LoanJsonLists.getString("LoanInMoneymoremore");
							String OrderNo = js_LoanJsonLists.getString("OrderNo");
							String LoanOutMoneymoremore = js_LoanJsonLists.getString("LoanOutMoneymoremore");
							String Remark = js_LoanJsonLists.getString("Remark");
							String BatchNo = js_LoanJsonLists.getString("BatchNo");
							String FullAmount = js_LoanJsonLists.getString("FullAmount");
					
							Map<String, String> jsonMap_one = new HashMap<String, String>();
							jsonMap_one.put("TransferName", TransferName);
							jsonMap_one.put("Amount", Amount);
							jsonMap_one.put("LoanInMoneymoremore", LoanInMoneymoremore);
							jsonMap_one.put("OrderNo", OrderNo);
							jsonMap_one.put("LoanOutMoneymoremore", LoanOutMoneymoremore);
							jsonMap_one.put("Remark", Remark);
							jsonMap_one.put("BatchNo", BatchNo);
							jsonMap_one.put("FullAmount", FullAmount);
							jsonMap_one.put("SecondaryJsonList", json_second);
							
							// The primary entry's eight fields plus the secondary array text form
							// LoanJsonList, which goes into the map as a string.
							JSONObject json_one = new JSONObject(jsonMap_one);
							map.put("LoanJsonList", json_one.toString());
							map.put("PlatformMoneymoremore", json.getString("PlatformMoneymoremore"));
							map.put("TransferAction", transferAction);
							map.put("Action", tremark1);
							map.put("TransferType", transferType);
							map.put("NeedAudit", needAudit);
							map.put("RandomTimeStamp", timeStamp);
							map.put("NotifyURL", notifyURL);
							
							// The text to sign joins LoanJsonList and the seven other values in a
							// fixed order, the same in every branch; reordering it, or changing a
							// map value after this point, would make SignInfo no longer match the
							// map.
							String infos = json_one.toString()
									+ json.getString("PlatformMoneymoremore")
									+ transferAction + tremark1 + transferType
									+ needAudit + timeStamp + notifyURL;
							// RSAUtil signs the joined text with the key string passed here, and
							// the result goes into the map as SignInfo.
							String sign = RSAUtil
									.getInstance()
									.signData(
											infos,
											"YOUR_RSA_PRIVATE_KEY");
							map.put("SignInfo", sign);
					
							// ParamMap carries the map in the intent, next to the extra type 4;
							// request code 200 brings the reply back to onActivityResult.
							ParamMap params = new ParamMap();
							params.setMap(map);
							Intent intent = new Intent();
							intent.setClass(activity, ControllerActivity.class);
							intent.putExtra("type", 4);
							intent.putExtra("params", params);
							activity.startActivityForResult(intent, 200);
						}
						//无平台收费有红包
						if (JsonHandleException.getObjectfromjson(js_loanJsonLists_second, "borrow_fee")==null 
								&& JsonHandleException.getObjectfromjson(js_loanJsonLists_second, "reward_money")!=null ) {
							JSONObject reward_money = js_loanJsonLists_second.getJSONObject("reward_money"); 
							String LoanInMoneymoremore_second = reward_money.getString("LoanInMoneymoremore");
							String Amount_second = reward_money.getString("Amount");
							String TransferName_second = reward_money.getString("TransferName");
							String Remark_second = reward_money.getString("Remark");
							Map<String, String> jsonMap_second = new HashMap<String, String>();
							jsonMap_second.put("LoanInMoneymoremore", LoanInMoneymoremore_second);
							jsonMap_second.put("Amount", Amount_second);
							jsonMap_second.put("TransferName", TransferName_second);
							jsonMap_second.put("Remark", Remark_second);
							ArrayList<Map<String, String>> second_list = new ArrayList<Map<String, String>>();
							second_list.add(jsonMap_second);
							String json_second = gson.toJson(second_list);
							
							transferAction = json.getString("TransferAction");
							transferType = json.getString("TransferType");
							needAudit = json.getString("NeedAudit");
							timeStamp = json.getString("RandomTimeStamp");
							tremark1 = json.getString("Action");
							notifyURL = json.getString("NotifyURL");
			
							JSONObject js_LoanJsonLists = json.getJSONObject("LoanJsonList"); 
							String TransferName = js_LoanJsonLists.getString("TransferName");
							String Amount = js_LoanJsonLists.getString("Amount");
							String LoanInMoneymoremore = js_LoanJsonLists.getString("LoanInMoneymoremore");
							String OrderNo = js_LoanJsonLists.getString("OrderNo");
							String LoanOutMoneymoremore = js_LoanJsonLists.getString("LoanOutMoneymoremore");
							String Remark = js_LoanJsonLists.getString("Remark");
							String BatchNo = js_LoanJsonLists.getString("BatchNo");
							String FullAmount = js_LoanJsonLists.getString("FullAmount");

							Map<String, String> jsonMap_one = new HashMap<String, String>();
							jsonMap_one.put("TransferName", TransferName);
							jsonMap_one.put("Amount", Amount);
							jsonMap_one.put("LoanInMoneymoremore", LoanInMoneymoremore);
							jsonMap_one.put("OrderNo", OrderNo);
							jsonMap_one.put("LoanOutMoneymoremore", LoanOutMoneymoremore);
							jsonMap_one.put("Remark", Remark);
							jsonMap_one.put("BatchNo", BatchNo);
							jsonMap_one.put("FullAmount", FullAmount);
							jsonMap_one.put("SecondaryJsonList", json_second);
							
							JSONObject json_one = new JSONObject(jsonMap_one);
							map.put("LoanJsonList", json_one.toString());
							map.put("PlatformMoneymoremore", json.getString("PlatformMoneymoremore"));
							map.put("TransferAction", transferAction);
							map.put("Action", tremark1);
							map.put("TransferType", transferType);
							map.put("NeedAudit", needAudit);
							map.put("RandomTimeStamp", timeStamp);
							map.put("NotifyURL", notifyURL);
							
							String infos = json_one.toString()
									+ json.getString("PlatformMoneymoremore")
									+ transferAction + tremark1 + transferType
									+ needAudit + timeStamp + notifyURL;
							String sign = RSAUtil
									.getInstance()
									.signData(
											infos,
											"YOUR_RSA_PRIVATE_KEY");
							map.put("SignInfo", sign);
					
							ParamMap params = new ParamMap();
							params.setMap(map);
							Intent intent = new Intent();
							intent.setClass(activity, ControllerActivity.class);
							intent.putExtra("type", 4);
							intent.putExtra("params", params);
							activity.startActivityForResult(intent, 200);
						}
						//平台收费有红包
						if (JsonHandleException.getObjectfromjson(js_loanJsonLists_second, "borrow_fee")!=null 
								&& JsonHandleException.getObjectfromjson(js_loanJsonLists_second, "reward_money")!=null ) {
							JSONObject reward_money = js_loanJsonLists_second.getJSONObject("reward_money"); 
							String LoanInMoneymoremore_second_reward = reward_money.getString("LoanInMoneymoremore");
							String Amount_second_reward = reward_money.getString("Amount");
							String TransferName_second_reward = reward_money.getString("TransferName");
							String Remark_second_reward = reward_money.getString("Remark");
							Map<String, String> jsonMap_second_reward = new HashMap<String, String>();
							jsonMap_second_reward.put("LoanInMoneymoremore", LoanInMoneymoremore_second_reward);
							jsonMap_second_reward.put("Amount", Amount_second_reward);
							jsonMap_second_reward.put("TransferName", TransferName_second_reward);
							jsonMap_second_reward.put("Remark", Remark_second_reward);
							
							JSONObject borrow_fee = js_loanJsonLists_second.getJSONObject("borrow_fee"); 
							String LoanInMoneymoremore_second_fee = borrow_fee.getString("LoanInMoneymoremore");
							String Amount_second_fee = borrow_fee.getString("Amount");
							String TransferName_second_fee = borrow_fee.getString("TransferName");
							String Remark_second_fee = borrow_fee.getString("Remark");
							Map<String, String> jsonMap_second_fee = new HashMap<String, String>();
							jsonMap_second_fee.put("LoanInMoneymoremore", LoanInMoneymoremore_second_fee);
							jsonMap_second_fee.put("Amount", Amount_second_fee);
							jsonMap_second_fee.put("TransferName", TransferName_second_fee);
							jsonMap_second_fee.put("Remark", Remark_second_fee);
							
							ArrayList<Map<String, String>> list_second = new ArrayList<Map<String, String>>();
							list_second.add(jsonMap_second_reward);
							list_second.add(jsonMap_second_fee);
							String json_second = gson.toJson(list_second);
							
							transferAction = json.getString("TransferAction");
							transferType = json.getString("TransferType");
							needAudit = json.getString("NeedAudit");
							timeStamp = json.getString("RandomTimeStamp");
							tremark1 = json.getString("Action");
							notifyURL = json.getString("NotifyURL");
			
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
							jsonMap_one.put("LoanInMoneymoremore", LoanInMoneymoremore);
							jsonMap_one.put("OrderNo", OrderNo);
							jsonMap_one.put("LoanOutMoneymoremore", LoanOutMoneymoremore);
							jsonMap_one.put("Remark", Remark);
							jsonMap_one.put("BatchNo", BatchNo);
							jsonMap_one.put("FullAmount", FullAmount);
							jsonMap_one.put("SecondaryJsonList", json_second);
							
							JSONObject json_one = new JSONObject(jsonMap_one);
							map.put("LoanJsonList", json_one.toString());
							map.put("PlatformMoneymoremore", json.getString("PlatformMoneymoremore"));
							map.put("TransferAction", transferAction);
							map.put("Action", tremark1);
							map.put("TransferType", transferType);
							map.put("NeedAudit", needAudit);
							map.put("RandomTimeStamp", timeStamp);
							map.put("NotifyURL", notifyURL);
							
							String infos = json_one.toString()
									+ json.getString("PlatformMoneymoremore")
									+ transferAction + tremark1 + transferType
									+ needAudit + timeStamp + notifyURL;
							
							String sign = RSAUtil
									.getInstance()
									.signData(
											infos,
											"YOUR_RSA_PRIVATE_KEY");
							map.put("SignInfo", sign);
					
							ParamMap params = new ParamMap();
							params.setMap(map);
							Intent intent = new Intent();
							intent.setClass(activity, ControllerActivity.class);
							intent.putExtra("type", 4);
							intent.putExtra("params", params);
							activity.startActivityForResult(intent, 200);
						}
						
				}else{ //没有SecondaryJsonList值(转移方信息)
						// No SecondaryJsonList: LoanJsonList gets only its eight primary fields,
						// with no SecondaryJsonList key.
						transferAction = json.getString("TransferAction");
						transferType = json.getString("TransferType");
						needAudit = json.getString("NeedAudit");
						timeStamp = json.getString("RandomTimeStamp");
						tremark1 = json.getString("Action");

						notifyURL = json.getString("NotifyURL");
						
						JSONObject js_LoanJsonLists = json.getJSONObject("LoanJsonList"); 
						String TransferName = js_LoanJsonLists.getString("TransferName");
						String Amount = js_LoanJsonLists.getString("Amount");
						String LoanInMoneymoremore = js_LoanJsonLists.getString("LoanInMoneymoremore");
						String OrderNo = js_LoanJsonLists.getString("OrderNo");
						String LoanOutMoneymoremore = js_LoanJsonLists.getString("LoanOutMoneymoremore");
						String Remark = js_LoanJsonLists.getString("Remark");
						String BatchNo = js_LoanJsonLists.getString("BatchNo");
						String FullAmount = js_LoanJsonLists.getString("FullAmount");
				
						Map<String, String> jsonMap_one = new HashMap<String, String>();
						jsonMap_one.put("TransferName", TransferName);
						jsonMap_one.put("Amount", Amount);
						jsonMap_one.put("LoanInMoneymoremore", LoanInMoneymoremore);
						jsonMap_one.put("OrderNo", OrderNo);
						jsonMap_one.put("LoanOutMoneymoremore", LoanOutMoneymoremore);
						jsonMap_one.put("Remark", Remark);
						jsonMap_one.put("BatchNo", BatchNo);
						jsonMap_one.put("FullAmount", FullAmount);
						
						JSONObject json_one = new JSONObject(jsonMap_one);
						map.put("LoanJsonList", json_one.toString());
						map.put("PlatformMoneymoremore", json.getString("PlatformMoneymoremore"));
						map.put("TransferAction", transferAction);
						map.put("Action", tremark1);
						map.put("TransferType", transferType);
						map.put("NeedAudit", needAudit);
						map.put("RandomTimeStamp", timeStamp);
						map.put("NotifyURL", notifyURL);
						
						String infos = json_one.toString()
								+ json.getString("PlatformMoneymoremore")
								+ transferAction + tremark1 + transferType
								+ needAudit + timeStamp + notifyURL;
						String sign = RSAUtil
								.getInstance()
								.signData(
										infos,
										"YOUR_RSA_PRIVATE_KEY");
						
						map.put("SignInfo", sign);
				
						ParamMap params = new ParamMap();
						params.setMap(map);
						Intent intent = new Intent();
						intent.setClass(activity, ControllerActivity.class);
						intent.putExtra("type", 4);
						intent.putExtra("params", params);
						activity.startActivityForResult(intent, 200);
					}	
				} catch (JSONException e) {
					// A missing key ends the branch after the loading dialog has closed, so the
					// user sees neither an error nor a payment screen.
					e.printStackTrace();
				}	
			}
		}
	}

	//联动textview
	  public void agreementLink(int i,int j,TextView txt) {

		    // Rebuilds the TextView's current text as a spannable with characters i to j-1 in red;
		    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncolored.
		    String text=txt.getText().toString();
		    SpannableStringBuilder spannable = new SpannableStringBuilder(text);

		    ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
		    spannable.setSpan(span, i, j, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		    txt.setText(spannable);
		}
	  
	  @Override
		public void onClick(View paramView) {
			// The switch has only a default case, so every view registered here opens
			// ShuomingshuActivity.
			switch (paramView.getId()) {
			default:
				Intent intent = new Intent(activity,
						ShuomingshuActivity.class);
				startActivity(intent);
				break;
			}
		}
	/**
	 * ViewPager页面改变监听器
	 */
	private final class GuidePageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
				// Mirrors the tab buttons: page 0 highlights the first tab, and any other page
				// highlights the second.
				if(arg0== 0){
					btn_text_one.setTextColor(getResources().getColor(R.color.blue_text_color));
					btn_text_two.setTextColor(getResources().getColor(R.color.gundong_color_text));
					image_one.setBackgroundColor(getResources().getColor(R.color.blue_text_color));
					image_two.setBackgroundColor(getResources().getColor(R.color.grey_color_line));
				}else{
					btn_text_one.setTextColor(getResources().getColor(R.color.gundong_color_text));
					btn_text_two.setTextColor(getResources().getColor(R.color.blue_text_color));
					image_one.setBackgroundColor(getResources().getColor(R.color.grey_color_line));
					image_two.setBackgroundColor(getResources().getColor(R.color.blue_text_color));
				}
		}
	}
	/**
	 * Holder for one record row's three TextViews, stored in the row's tag by getView.
	 */
	public class ListItemView { // 投资记录
		TextView invest_people, invest_money, invest_time;	
	}

}
