/*
 * Shows one loan's details and its investment records, and lets a logged-in user buy a share of
 * the loan. onCreate builds the views, the amount dialog, the two-page pager and the popup menu.
 * onStart then queues CurrentThread(1) on ThreadPoolManager; that thread posts the detail (what 1)
 * and the record list (what 2) to a CurrentHandler on the main looper, which fills the views and
 * stores json_end and intProgress. The buy button and the calculator read json_end, so both wait
 * for the detail to load. A confirmed amount runs CurrentThread(2), whose reply either shows a
 * server message (what 3) or becomes a signed parameter map passed to ControllerActivity (what 4).
 */
package com.example.zzdai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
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

public class CompanyDartDetailActivity extends Activity {
	private Button invest_btn;
	/**
	 * Holds this activity; anonymous listeners and inner classes use it as their Context and to
	 * start activities.
	 */
	private Activity activity;
	/**
	 * Bundle from the "t_bd" extra, carrying the loan's "id" and "type" strings. When it is null,
	 * onStart never loads anything and the screen stays empty.
	 */
	private Bundle bd;
	private WebView webView;
	private LayoutInflater mInflater;
	private TextView dart_name,financing_money,year_rate,financing_time,release_date;
	private RoundProgressBar round_ProgressBar;
	private TextView website_award,repayment_type,need_money,credit_rating,invested_money,per_transfer,transfer_leave,borrow_max,guarantee_institutions;
	private ListView current_listview;
	/**
	 * Detail object from the last what 1 message; null until then. The buy button, the calculator
	 * and CurrentThread(2) all read fields from it.
	 */
	private JSONObject json_end;
	/**
	 * Integer part of the loan's "progress" value. 0 and non-multiples of 100 allow buying; a
	 * nonzero multiple of 100 marks the loan as full.
	 */
	private int intProgress;
	private ArrayList<JSONObject> json_data;
	private TextView btn_text_one,btn_text_two;
	private ImageView image_one,image_two;
	/**
	 * zf_dialog takes the purchase amount; dialog is the loading spinner shown before each
	 * background request and dismissed by the handler on what 0, 1, 3 and 4.
	 */
	private Dialog zf_dialog,dialog;
	private EditText zhifu_money;
	private ViewPager wPager;
	private List<View> listViews;
	private RecordAdapter adapter;
	private TextView user_name;
	String action;
	String joanList;
	String needAudit;
	String notifyURL;
	String platformMdd;
	String timeStamp;
	String transferAction;
	String transferType;
	String tremark1;
	String tremark2;
	String tremark3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_detail);
		initView();
		initViewPager();
		initPopuView();
	}
	
	/**
	 * Binds the header, the two tab buttons and the detail text views. It also builds the purchase
	 * dialog and wires the buy flow; nothing here touches the network.
	 */
	@SuppressLint("InflateParams") private void initView() {
		activity = this;
		// May be null when the intent carries no "t_bd" bundle; onStart checks for that.
		bd = getIntent().getBundleExtra("t_bd");
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("项目详情");
		invest_btn = (Button)findViewById(R.id.invest_btn);
		LinearLayout back_btn = (LinearLayout)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				activity.finish();
			}
		});
		user_name = (TextView)findViewById(R.id.user_name);
		RelativeLayout loan_info_btn = (RelativeLayout)findViewById(R.id.loan_info_btn);
		RelativeLayout investment_record_btn = (RelativeLayout)findViewById(R.id.investment_record_btn);
		btn_text_one = (TextView)findViewById(R.id.btn_text_one);
		btn_text_two = (TextView)findViewById(R.id.btn_text_two);
		image_one = (ImageView)findViewById(R.id.image_one);
		image_two = (ImageView)findViewById(R.id.image_two);
		// Highlights the first tab and shows the loan-info page. The colors match
		// GuidePageChangeListener.onPageSelected(0), so a click and a swipe look the same.
		loan_info_btn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				btn_text_one.setTextColor(getResources().getColor(R.color.blue_text_color));
				btn_text_two.setTextColor(getResources().getColor(R.color.gundong_color_text));
				image_one.setBackgroundColor(getResources().getColor(R.color.blue_text_color));
				image_two.setBackgroundColor(getResources().getColor(R.color.grey_color_line));
				wPager.setCurrentItem(0);
			}
		});
		// Mirror of the first tab: highlights the record tab and shows page 1.
		investment_record_btn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				btn_text_one.setTextColor(getResources().getColor(R.color.gundong_color_text));
				btn_text_two.setTextColor(getResources().getColor(R.color.blue_text_color));
				image_one.setBackgroundColor(getResources().getColor(R.color.grey_color_line));
				image_two.setBackgroundColor(getResources().getColor(R.color.blue_text_color));
				wPager.setCurrentItem(1);
			}
		});
		// Created here so it exists before onStart shows it.
		dialog = RtxProgressDialog.createLoadingDialog(CompanyDartDetailActivity.this);
		dart_name = (TextView)findViewById(R.id.dart_name);
		financing_money = (TextView)findViewById(R.id.financing_money);
		year_rate = (TextView)findViewById(R.id.year_rate);
		financing_time = (TextView)findViewById(R.id.financing_time);
		release_date = (TextView)findViewById(R.id.release_date);
		round_ProgressBar = (RoundProgressBar)findViewById(R.id.round_ProgressBar);
		website_award = (TextView)findViewById(R.id.website_award);
		repayment_type = (TextView)findViewById(R.id.repayment_type);
		need_money = (TextView)findViewById(R.id.need_money);
		credit_rating = (TextView)findViewById(R.id.credit_rating);
		invested_money = (TextView)findViewById(R.id.invested_money);
		per_transfer = (TextView)findViewById(R.id.per_transfer);
		transfer_leave = (TextView)findViewById(R.id.transfer_leave);
		borrow_max = (TextView)findViewById(R.id.borrow_max);
		guarantee_institutions = (TextView)findViewById(R.id.guarantee_institutions);
		/******************************购买DIALOG***********************************/
		View contextView_zf = LayoutInflater.from(CompanyDartDetailActivity.this).inflate(R.layout.change_psd_dialog, null);
		zf_dialog = new CustomDialog(CompanyDartDetailActivity.this,R.style.mystyle);
		zf_dialog.addContentView(contextView_zf, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		zhifu_money = (EditText)contextView_zf.findViewById(R.id.et_email_user);
		zhifu_money.setHint("请输入购买金额");
		// Digit-only input, so the amount can have no sign and no decimal point.
		zhifu_money.setInputType(InputType.TYPE_CLASS_NUMBER);
		TextView tishi_txt = (TextView)contextView_zf.findViewById(R.id.tishi_txt);
		tishi_txt.setText("请输入您的购买金额，第三方托管方将为您提供最安全、最快捷的支付服务，保障您的财产安全。");
		Button post_enter = (Button)contextView_zf.findViewById(R.id.post_enter);
		post_enter.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Checks run in order: network, then empty text, then the multiple rule. Only an
				// amount that passes all three closes the dialog.
				if (!NetWork.isNetworkAvailable(activity)) {
					Toast.makeText(activity, "请检查网络链接", 1000).show();
				}else if(RegularUtils.isEmpty(zhifu_money.getText().toString())){
					Toast.makeText(activity, "购买金额不能为空", 1000).show();
				}else {
					try {
						// The amount must be a positive whole multiple of per_transfer. With
						// per_transfer 100, an amount of 250 gives 250 % 100 = 50 and is rejected;
						// 300 gives 0 and is accepted; 0 is rejected by the second test. json_end
						// is non-null here, because the dialog only opens after the json_end check
						// on invest_btn. If per_transfer is missing, the JSONException is only
						// logged and the dialog stays open.
						if(Double.valueOf(zhifu_money.getText().toString())%json_end.getDouble("per_transfer") != 0 || Double.valueOf(zhifu_money.getText().toString()) == 0 ){
							Toast.makeText(activity, "购买金额必须为"+json_end.getDouble("per_transfer")+"的整倍", 1000).show();
						}else {
							// Closes the input, shows the spinner, and queues the buy request. The
							// thread reads the amount from zhifu_money itself, so the text must
							// stay unchanged until it runs.
							zf_dialog.dismiss();
							dialog.show();
							ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(2));
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}								
			}
		});
		invest_btn.setOnClickListener(new View.OnClickListener() {			
			// Decides what a tap does: network check, then loaded detail, then progress state,
			// then login. A user who is not logged in (Default.json null) is sent to LoginActivity
			// instead of the dialog.
			@SuppressLint("ShowToast") public void onClick(View v) {
				if(!NetWork.isNetworkAvailable(activity)){
					Toast.makeText(activity, "请检查网络链接", 1000).show();
				}else if(json_end==null){
					// The amount is checked against the loan's detail, so buying waits for it
					Toast.makeText(activity, "请检查网络链接", 1000).show();
				}else if(intProgress==0){
					if(Default.json==null){
						Intent intent = new Intent();
						intent.setClass(activity, LoginActivity.class);
						activity.startActivity(intent);
					}else {
						zf_dialog.show();
					}
				}else if(intProgress%100==0){
					Toast.makeText(activity, "此标已投满", 1000).show();
				}else{
					if(Default.json==null){
						Intent intent = new Intent();
						intent.setClass(activity, LoginActivity.class);
						activity.startActivity(intent);
					}else {
						zf_dialog.show();
					}
				}			
			}
		});				
	}

	/**
	 * Builds the two pager pages: page 0 holds the HTML brief in a WebView, page 1 the
	 * investment-record list. Also sets mInflater, which initPopuView needs.
	 */
	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" }) private void initViewPager() {
		wPager = (ViewPager) findViewById(R.id.wPager);
		listViews = new ArrayList<View>();
		mInflater = getLayoutInflater();
		View view_one = mInflater.inflate(R.layout.page_one, null);
		View view_two = mInflater.inflate(R.layout.page_two, null);
		listViews.add(view_one);
		listViews.add(view_two);
		wPager.setAdapter(new PageAdapter(listViews));
		wPager.setCurrentItem(0);
		wPager.setOnPageChangeListener(new GuidePageChangeListener());
		webView = (WebView)view_one.findViewById(R.id.webView_info);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");	
		current_listview = (ListView)view_two.findViewById(R.id.current_listview);
		// Starts with null data, so getCount is 0 until a what 2 message passes the records in.
		adapter = new RecordAdapter(null);
		current_listview.setAdapter(adapter);
		current_listview.setClickable(false);
		// On press and release, the list asks its parent not to intercept the touch, so vertical
		// drags scroll the list instead of being taken by an enclosing view. It returns false, so
		// the list still handles the event normally.
		current_listview.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			@SuppressLint("ClickableViewAccessibility") public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {            
				case MotionEvent.ACTION_DOWN:
					arg0.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					arg0.getParent().requestDisallowInterceptTouchEvent(true);
					break;			
				default:
					break;
				}
				return false;
			}
		});
		// Same touch handling for the WebView, so the HTML brief can scroll inside the page.
		webView.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			@SuppressLint("ClickableViewAccessibility") public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {            
				case MotionEvent.ACTION_DOWN:
					arg0.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					arg0.getParent().requestDisallowInterceptTouchEvent(true);
					break;			
				default:
					break;
				}
				return false;
			}
		});
		
	}

	private CustomPopupView popu_view;
	private LinearLayout title_linearlayout;
	/**
	 * Tracks whether the popup menu is showing. The more button toggles it, and each menu item
	 * resets it to false after dismissing the popup.
	 */
	private Boolean isOpen = false;
	/**
	 * Builds the popup menu opened by the more button, with a calculator item and a share item. It
	 * relies on mInflater, which initViewPager sets.
	 */
	private void initPopuView() {
		title_linearlayout = (LinearLayout)findViewById(R.id.title_linearlayout);
		final View conentView = mInflater.inflate(R.layout.custom_popu_view, null);	
		popu_view = new CustomPopupView(CompanyDartDetailActivity.this,conentView);
		ImageButton btn_more = (ImageButton)findViewById(R.id.more_btn);
		btn_more.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!isOpen){
					// Shows the popup below the title bar at 1.5 times the bar's height; a 96 px
					// bar puts it at y = 144.
					popu_view.showAtLocation(title_linearlayout, Gravity.TOP|Gravity.NO_GRAVITY, 0, (int)(1.5*title_linearlayout.getHeight()));
					isOpen = true;
				}else {
					popu_view.dismiss();
					isOpen = false;
				}						
			}
		});
		LinearLayout calculator_btn  = (LinearLayout)conentView.findViewById(R.id.calculator_btn);
		// Opens CalculatorActivity with six loan fields copied as strings from json_end. If any
		// field is missing, the JSONException is logged and the activity still starts, with only
		// the extras put before the missing field.
		calculator_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				popu_view.dismiss();
				isOpen  = false;
				if(json_end==null){
					Toast.makeText(activity, "请检查网络链接", 1000).show();
					return;
				}
				Intent intent = new Intent();
				try {
					intent.putExtra("id", json_end.getString("id"));
					intent.putExtra("rate", json_end.getString("borrow_interest_rate"));
					intent.putExtra("time", json_end.getString("borrow_duration"));
					intent.putExtra("min_money", json_end.getString("per_transfer"));
					intent.putExtra("need", json_end.getString("need_money"));
					intent.putExtra("type", json_end.getString("type"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.setClass(activity, CalculatorActivity.class);
				activity.startActivity(intent);				
			}
		});
		LinearLayout share_btn  = (LinearLayout)conentView.findViewById(R.id.share_btn);
		// Builds a one-key share: it renders a QR code for a link, saves it as a PNG through
		// saveMyBitmap, and attaches that file as the share image.
		share_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {					
				popu_view.dismiss();
				isOpen  = false;	
				ShareSDK.initSDK(CompanyDartDetailActivity.this.getApplicationContext());
				OnekeyShare oks = new OnekeyShare();
				//关闭sso授权
				oks.disableSSOWhenAuthorize(); 
				// title标题
				oks.setTitle(getString(R.string.share));
				// titleUrl是标题的网络链接
				oks.setTitleUrl(Default.ip);
				String end_url = null,uid = null;
				// Without a login, the QR code and text carry only Default.ip. With a login, they
				// carry the register link with the user's uid as invite. If uid cannot be read it
				// stays null, and the concatenated link ends in "invite=null".
				if(Default.json==null){
					// The QR bitmap is 280 by 280 pixels.
					Bitmap bt = BitmapUtil.create2DCoderBitmap(Default.ip, 280, 280);
					saveMyBitmap("share_two", bt);
					oks.setText("Duang~用"+getResources().getString(R.string.app_name)+"手机App,睡觉都赚钱！快扫我点我！^_^"+Default.ip);
				}else {
					try {
						uid = String.valueOf(Default.json.getInt("uid"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					end_url = Default.ip+"/member/common/register?invite="+uid;
					Bitmap bt = BitmapUtil.create2DCoderBitmap(end_url, 280, 280);
					saveMyBitmap("share_two", bt);
					oks.setText("Duang~用"+getResources().getString(R.string.app_name)+"手机App,睡觉都赚钱！快扫我点我！^_^"+Default.ip+"/member/common/register?invite="+uid);
				}
				// imagePath是图片的本地路径
				oks.setImagePath(end_path);
				oks.setUrl(Default.ip);
				// comment是我对这条分享的评论
				oks.setComment("我是测试评论文本");
				// site是分享此内容的网站名称
				oks.setSite(getString(R.string.app_name));
				// siteUrl是分享此内容的网站地址
				oks.setSiteUrl(Default.ip);
				// 启动分享GUI
				oks.show(getApplicationContext());				
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
		if(bd!=null){
			if(!NetWork.isNetworkAvailable(activity)){
				Toast.makeText(activity, "请检查网络链接", 1000).show();
			}else{
				dialog.show();
				ThreadPoolManager.getInstance().addTaskAll(new CurrentThread(1));
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		invest_btn.setFocusable(false);
		webView.setFocusable(false);
		wPager.setFocusable(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==500){
			if(data.getIntExtra("code", -1)==88){
				Toast.makeText(activity, "购买成功", 1000).show();
			}else{
				Toast.makeText(activity, "购买失败", 1000).show();
			}				
		}
	}
	private String end_path;
	/**
	 * Writes mBitmap as a PNG at a fixed path and records that path in end_path for the share
	 * intent. Each share uses the name "share_two", so each call overwrites the previous file.
	 */
	public void saveMyBitmap(String bitName , Bitmap mBitmap) {
		end_path = "/sdcard/"+bitName+".png";
		File f = new File(end_path );
		try {
			// A failure here is ignored; opening the FileOutputStream below creates the file
			// anyway when it can.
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
		// PNG is lossless, so the quality argument 100 has no effect on the output.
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
	/**
	 * Replaced by every CurrentThread run. Pool threads have no Looper, so in practice each
	 * instance is bound to the main looper and handleMessage runs on the UI thread, where views
	 * may be changed.
	 */
	private CurrentHandler mHandler;
	/**
	 * Routes worker results by msg.what: 0 is a request failure, 1 the loan detail, 2 the record
	 * list, 3 a refusal message from the server, 4 the payment parameters.
	 */
	private class CurrentHandler extends Handler{
		public CurrentHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null reply from either request ends up here; it closes the spinner and shows a
			// network toast.
			if(msg.what==0){
				dialog.dismiss();
				Toast.makeText(activity, "请检查网络连接", 1000).show();
			}
			if(msg.what==1){
				JSONObject end_json = (JSONObject)msg.obj;
				// json_end is stored before any field is parsed, so a later JSONException still
				// leaves the detail available to the buy button and the calculator.
				json_end = end_json;
				dialog.dismiss();
				try {
					dart_name.setText(end_json.getString("borrow_name"));
					// Amounts of 10000 or more are shown in units of ten thousand: 25000 becomes
					// 2.5 with the 万元 suffix, while 9000 is shown as 9000.0 元, because Double's
					// toString keeps the ".0".
					Double dou_money = Double.valueOf(end_json.getString("borrow_money"));
					if(dou_money >= 10000){
						Double end_money = dou_money/10000.0;
						financing_money.setText("￥"+end_money+"万元");
					}else {
						financing_money.setText("￥"+dou_money+"元");
					}					
					year_rate.setText(end_json.getString("borrow_interest_rate")+"%");
					financing_time.setText(end_json.getString("borrow_duration"));
					// intProgress truncates the value: 99.6 becomes 99, so the loan can still be
					// bought, while 100.0 becomes 100 and counts as full.
					Double dou = Double.valueOf(end_json.getString("progress"));
					intProgress = dou.intValue();
					// A nonzero multiple of 100 gets the bg_2 background; 0 and partial progress
					// both get bg_1.
					if(dou.doubleValue()==0){
						invest_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_btn_touzi_bg_1));
					}else if(dou.doubleValue()%100 == 0){
						invest_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_btn_touzi_bg_2));
					}else {
						invest_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_btn_touzi_bg_1));
					}
					// The ring receives both the exact double and the truncated integer progress.
					round_ProgressBar.setDouble(dou);
					if(intProgress==0){
						round_ProgressBar.setProgress(0);
					}else {
						round_ProgressBar.setProgress(intProgress);
					}					
					release_date.setText(end_json.getString("addtime"));
					website_award.setText(end_json.getString("reward")+"%");
					repayment_type.setText(end_json.getString("huankuan_type"));
					Double dou_need_money = Double.valueOf(end_json.getString("need_money"));
					if(dou_need_money >= 10000){
						Double end_money = dou_need_money/10000.0;
						need_money.setText("￥"+end_money+"万元");
					}else {
						need_money.setText("￥"+dou_need_money+"元");
					}
					credit_rating.setText(end_json.getString("credit_rating"));
					Double dou_invested_money = Double.valueOf(end_json.getString("invested_money"));
					if(dou_invested_money >= 10000){
						Double end_money = dou_invested_money/10000.0;
						invested_money.setText("￥"+end_money+"万元");
					}else {
						invested_money.setText("￥"+dou_invested_money+"元");
					}
					Double dou_per_transfer_money = Double.valueOf(end_json.getString("per_transfer"));
					if(dou_per_transfer_money >= 10000){
						Double end_money = dou_per_transfer_money/10000.0;
						per_transfer.setText("￥"+end_money+"万元");
					}else {
						per_transfer.setText(String.valueOf("￥"+dou_per_transfer_money)+"元");
					}
					// Unlike the money fields, the threshold here is strictly above 10000 and the
					// division is integer division. 10000 shows "10000份", and 25000 shows "2万份",
					// dropping the remaining 5000.
					int int_transfer_leave = end_json.getInt("transfer_leave");
					if(int_transfer_leave > 10000){
						transfer_leave.setText(String.valueOf(int_transfer_leave/10000)+"万份");
					}else {
						transfer_leave.setText(String.valueOf(int_transfer_leave)+"份");
					}

					// borrow_max is either the literal "无", shown as is, or a number, formatted
					// with the same above-10000 integer rule as transfer_leave.
					if(end_json.getString("borrow_max").equals("无")){
						borrow_max.setText("无");
					}else {
						int int_borrow_max = end_json.getInt("borrow_max");						
						if(int_borrow_max > 10000){
							borrow_max.setText(String.valueOf(int_borrow_max/10000)+"万份");
						}else {
							borrow_max.setText(String.valueOf(int_borrow_max)+"份");
						}
					}
					guarantee_institutions.setText("有担保机构");
					String brief = end_json.getString("borrow_breif");
					// The brief is HTML, loaded with a null base URL and decoded as UTF-8.
					webView.loadDataWithBaseURL(null, brief, "text/html", "UTF-8", null);
					NameHidden model = new NameHidden();
					// The borrower's name is masked through NameHidden, passing its full length,
					// before it is shown.
					String hiddenName = model.replaceSubString(end_json.getString("user_name"), end_json.getString("user_name").length());
					user_name.setText("借款用户：" + hiddenName);
				} catch (JSONException e) {
					e.printStackTrace();
				}								
			}
			if(msg.what==2){								
				JSONObject end_json = (JSONObject)msg.obj;
				// Acts only when the reply holds a "list" array. A fresh list replaces the old
				// one, and passData refreshes the record page. This branch does not touch the
				// spinner.
				if(JsonHandleException.getArrayfromjson(end_json, "list")!=null){
					try {
						JSONArray json_array = end_json.getJSONArray("list");
						json_data = new ArrayList<JSONObject>();
						for(int i = 0;i<json_array.length();i++){
							JSONObject js = (JSONObject)json_array.get(i);
							json_data.add(js);
						}			
						adapter.passData(json_data);
					} catch (JSONException e) {
						e.printStackTrace();
					}		
				}
			}
			// Status 0 from the buy request: the server's "message" text is shown as a toast.
			if(msg.what==3){
				JSONObject end_json = (JSONObject)msg.obj;
				dialog.dismiss();
				try {
					Toast.makeText(activity, end_json.getString("message"), 1000).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Status 1 from the buy request. It sets the service URL held by Conts, then builds a
			// string map from the reply, signs it, and starts ControllerActivity with it.
			if(msg.what==4){
				if (StringUtil.isEmpty("https://www.moneymoremore.com/")) {
					Conts.setServiceUrl("http://218.4.234.150:88/main/loan/loan.action");
				} else {
					Conts.setServiceUrl("https://transfer.moneymoremore.com/loan/loan.action");
				}
				final JSONObject json = (JSONObject)msg.obj;
				dialog.dismiss();
				Map<String, String> map = new HashMap<String, String>();
				try {
					// The reply comes in one of four shapes: no SecondaryJsonList, or a
					// SecondaryJsonList holding borrow_fee only, reward_money only, or both. If
					// SecondaryJsonList has neither key, none of the three inner blocks runs and
					// nothing starts, though the spinner is already closed.
					if(JsonHandleException.getObjectfromjson(json, "SecondaryJsonList")==null){
						String TransferAction = json.getString("TransferAction");
						String TransferType = json.getString("TransferType");
						String NeedAudit = json.getString("NeedAudit");
						String RandomTimeStamp = json.getString("RandomTimeStamp");
						String Action = json.getString("Action");
						String NotifyURL = json.getString("NotifyURL");
						JSONObject js_LoanJsonList = json.getJSONObject("LoanJsonList");
						String TransferName = js_LoanJsonList.getString("TransferName");
						String Amount = js_LoanJsonList.getString("Amount");
						String LoanInMoneymoremore = js_LoanJsonList.getString("LoanInMoneymoremore");
						String OrderNo = js_LoanJsonList.getString("OrderNo");
						String LoanOutMoneymoremore = js_LoanJsonList.getString("LoanOutMoneymoremore");
						String Remark = js_LoanJsonList.getString("Remark");
						String BatchNo = js_LoanJsonList.getString("BatchNo");
						String FullAmount = js_LoanJsonList.getString("FullAmount");
						Map<String,String> jsonMap_one = new HashMap<String,String>();
						jsonMap_one.put("TransferName", TransferName);
						jsonMap_one.put("Amount", Amount);
						jsonMap_one.put("LoanInMoneymoremore", LoanInMoneymoremore);
						jsonMap_one.put("OrderNo", OrderNo);
						jsonMap_one.put("LoanOutMoneymoremore", LoanOutMoneymoremore);
						jsonMap_one.put("Remark", Remark);
						jsonMap_one.put("BatchNo", BatchNo);
						jsonMap_one.put("FullAmount", FullAmount);
						// The loan list is flattened into a JSON string and sent as one map value.
						// The same unchanged object is serialized again for the signed text, so
						// the value sent and the value signed match.
						JSONObject json_one = new JSONObject(jsonMap_one);
						map.put("LoanJsonList", json_one.toString());
						map.put("PlatformMoneymoremore", json.getString("PlatformMoneymoremore"));
						map.put("TransferAction", TransferAction);
						map.put("Action", Action);
						map.put("TransferType", TransferType);
						map.put("NeedAudit", NeedAudit);
						map.put("RandomTimeStamp", RandomTimeStamp);
						map.put("NotifyURL", NotifyURL);

						// The signed text joins the values in a fixed order: loan list JSON,
						// platform account, TransferAction, Action, TransferType, NeedAudit,
						// RandomTimeStamp, NotifyURL. Changing this order, or any value without
						// changing the map entry too, makes SignInfo disagree with the parameters.
						String infos=json_one.toString()+json.getString("PlatformMoneymoremore")+TransferAction+Action+TransferType+NeedAudit+RandomTimeStamp+NotifyURL;
						// RSAUtil signs the joined text, and the result goes into the map as
						// SignInfo.
						String sign=RSAUtil.getInstance().signData(infos,"YOUR_RSA_PRIVATE_KEY");
						map.put("SignInfo", sign);

						ParamMap params = new ParamMap();
						params.setMap(map);
						Intent intent = new Intent();
						intent.setClass(activity, ControllerActivity.class);
						intent.putExtra("type", 4);
						intent.putExtra("params", params);
						// Request code 200. The outcome comes back through onActivityResult, which
						// checks only resultCode 500.
						activity.startActivityForResult(intent, 200);
					}else{
						JSONObject js_loanJsonLists_second = json.getJSONObject("SecondaryJsonList");
						Gson gson = new Gson();
						//只有借款手续费
						if(JsonHandleException.getObjectfromjson(js_loanJsonLists_second, "borrow_fee")!=null && JsonHandleException.getObjectfromjson(js_loanJsonLists_second, "reward_money")==null){
							JSONObject borrow_fee = js_loanJsonLists_second.getJSONObject("borrow_fee");
							String LoanInMoneymoremore_second = borrow_fee.getString("LoanInMoneymoremore");
							String Amount_second = borrow_fee.getString("Amount");
							String TransferName_second = borrow_fee.getString("TransferName");
							String Remark_second = borrow_fee.getString("Remark");
							Map<String,String> jsonMap_second = new HashMap<String,String>();
							jsonMap_second.put("LoanInMoneymoremore", LoanInMoneymoremore_second);
							jsonMap_second.put("Amount", Amount_second);
							jsonMap_second.put("TransferName", TransferName_second);
							jsonMap_second.put("Remark", Remark_second);
							ArrayList<Map<String,String>> second_list = new ArrayList<Map<String,String>>();
							second_list.add(jsonMap_second);
							// Gson turns the list into a JSON array string. It is stored as a
							// string value under SecondaryJsonList, so it travels as escaped text
							// inside LoanJsonList rather than as a nested array.
							String json_second = gson.toJson(second_list);
							String TransferAction = json.getString("TransferAction");
							String TransferType = json.getString("TransferType");
							String NeedAudit = json.getString("NeedAudit");
							String RandomTimeStamp = json.getString("RandomTimeStamp");
							String Action = json.getString("Action");
							String NotifyURL = json.getString("NotifyURL");
							JSONObject js_LoanJsonLists = json.getJSONObject("LoanJsonList");
							String TransferName = js_LoanJsonLists.getString("TransferName");
							String Amount = js_LoanJsonLists.getString("Amount");
							String LoanInMoneymoremore = js_LoanJsonLists.getString("LoanInMoneymoremore");
							String OrderNo = js_LoanJsonLists.getString("OrderNo");
							String LoanOutMoneymoremore = js_LoanJsonLists.getString("LoanOutMoneymoremore");
							String Remark = js_LoanJsonLists.getString("Remark");
							String BatchNo = js_LoanJsonLists.getString("BatchNo");
							String FullAmount = js_LoanJsonLists.getString("FullAmount");
							Map<String,String> jsonMap_one = new HashMap<String,String>();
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
							map.put("TransferAction", TransferAction);
							map.put("Action", Action);
							map.put("TransferType", TransferType);
							map.put("NeedAudit", NeedAudit);
							map.put("RandomTimeStamp", RandomTimeStamp);
							map.put("NotifyURL", NotifyURL);
							String infos=json_one.toString()+json.getString("PlatformMoneymoremore")+TransferAction+Action+TransferType+NeedAudit+RandomTimeStamp+NotifyURL;
							String sign=RSAUtil.getInstance().signData(infos,"YOUR_RSA_PRIVATE_KEY");
							map.put("SignInfo", sign);
							ParamMap params = new ParamMap();
							params.setMap(map);
							Intent intent = new Intent();
							intent.setClass(activity, ControllerActivity.class);
							intent.putExtra("type", 4);
							intent.putExtra("params", params);
							activity.startActivityForResult(intent, 200);
						}
						//只有奖励手续费
						if(JsonHandleException.getObjectfromjson(js_loanJsonLists_second, "borrow_fee")==null && JsonHandleException.getObjectfromjson(js_loanJsonLists_second, "reward_money")!=null){
							JSONObject reward_money = js_loanJsonLists_second.getJSONObject("reward_money");
							String LoanInMoneymoremore_second = reward_money.getString("LoanInMoneymoremore");
							String Amount_second = reward_money.getString("Amount");
							String TransferName_second = reward_money.getString("TransferName");
							String Remark_second = reward_money.getString("Remark");
							Map<String,String> jsonMap_second = new HashMap<String,String>();
							jsonMap_second.put("LoanInMoneymoremore", LoanInMoneymoremore_second);
							jsonMap_second.put("Amount", Amount_second);
							jsonMap_second.put("TransferName", TransferName_second);
							jsonMap_second.put("Remark", Remark_second);
							ArrayList<Map<String,String>> second_list = new ArrayList<Map<String,String>>();
							second_list.add(jsonMap_second);
							String json_second = gson.toJson(second_list);
							String TransferAction = json.getString("TransferAction");
							String TransferType = json.getString("TransferType");
							String NeedAudit = json.getString("NeedAudit");
							String RandomTimeStamp = json.getString("RandomTimeStamp");
							String Action = json.getString("Action");
							String NotifyURL = json.getString("NotifyURL");
							JSONObject js_LoanJsonList = json.getJSONObject("LoanJsonList");
							String TransferName = js_LoanJsonList.getString("TransferName");
							String Amount = js_LoanJsonList.getString("Amount");
							String LoanInMoneymoremore = js_LoanJsonList.getString("LoanInMoneymoremore");
							String OrderNo = js_LoanJsonList.getString("OrderNo");
							String LoanOutMoneymoremore = js_LoanJsonList.getString("LoanOutMoneymoremore");
							String Remark = js_LoanJsonList.getString("Remark");
							String BatchNo = js_LoanJsonList.getString("BatchNo");
							String FullAmount = js_LoanJsonList.getString("FullAmount");
							Map<String,String> jsonMap_one = new HashMap<String,String>();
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
							map.put("TransferAction", TransferAction);
							map.put("Action", Action);
							map.put("TransferType", TransferType);
							map.put("NeedAudit", NeedAudit);
							map.put("RandomTimeStamp", RandomTimeStamp);
							map.put("NotifyURL", NotifyURL);
							String infos=json_one.toString()+json.getString("PlatformMoneymoremore")+TransferAction+Action+TransferType+NeedAudit+RandomTimeStamp+NotifyURL;
							String sign=RSAUtil.getInstance().signData(infos,"YOUR_RSA_PRIVATE_KEY");
							map.put("SignInfo", sign);
							ParamMap params = new ParamMap();
							params.setMap(map);
							Intent intent = new Intent();
							intent.setClass(activity, ControllerActivity.class);
							intent.putExtra("type", 4);
							intent.putExtra("params", params);
							activity.startActivityForResult(intent, 200);
						}
						//奖励+借款手续费
						if(JsonHandleException.getObjectfromjson(js_loanJsonLists_second, "borrow_fee")!=null && JsonHandleException.getObjectfromjson(js_loanJsonLists_second, "reward_money")!=null){
							JSONObject reward_money = js_loanJsonLists_second.getJSONObject("reward_money");
							String LoanInMoneymoremore_second_reward = reward_money.getString("LoanInMoneymoremore");
							String Amount_second_reward = reward_money.getString("Amount");
							String TransferName_second_reward = reward_money.getString("TransferName");
							String Remark_second_reward = reward_money.getString("Remark");
							Map<String,String> jsonMap_second_reward = new HashMap<String,String>();
							jsonMap_second_reward.put("LoanInMoneymoremore", LoanInMoneymoremore_second_reward);
							jsonMap_second_reward.put("Amount", Amount_second_reward);
							jsonMap_second_reward.put("TransferName", TransferName_second_reward);
							jsonMap_second_reward.put("Remark", Remark_second_reward);
							JSONObject borrow_fee = js_loanJsonLists_second.getJSONObject("borrow_fee");
							String LoanInMoneymoremore_second_fee = borrow_fee.getString("LoanInMoneymoremore");
							String Amount_second_fee = borrow_fee.getString("Amount");
							String TransferName_second_fee = borrow_fee.getString("TransferName");
							String Remark_second_fee = borrow_fee.getString("Remark");
							Map<String,String> jsonMap_second_fee = new HashMap<String,String>();
							jsonMap_second_fee.put("LoanInMoneymoremore", LoanInMoneymoremore_second_fee);
							jsonMap_second_fee.put("Amount", Amount_second_fee);
							jsonMap_second_fee.put("TransferName", TransferName_second_fee);
							jsonMap_second_fee.put("Remark", Remark_second_fee);
							ArrayList<Map<String,String>> list_second = new ArrayList<Map<String,String>>();
							list_second.add(jsonMap_second_reward);
							list_second.add(jsonMap_second_fee);
							String json_second = gson.toJson(list_second);
							String TransferAction = json.getString("TransferAction");
							String TransferType = json.getString("TransferType");
							String NeedAudit = json.getString("NeedAudit");
							String RandomTimeStamp = json.getString("RandomTimeStamp");
							String Action = json.getString("Action");
							String NotifyURL = json.getString("NotifyURL");
							JSONObject js_LoanJsonList = json.getJSONObject("LoanJsonList");
							String TransferName = js_LoanJsonList.getString("TransferName");
							String Amount = js_LoanJsonList.getString("Amount");
							String LoanInMoneymoremore = js_LoanJsonList.getString("LoanInMoneymoremore");
							String OrderNo = js_LoanJsonList.getString("OrderNo");
							String LoanOutMoneymoremore = js_LoanJsonList.getString("LoanOutMoneymoremore");
							String Remark = js_LoanJsonList.getString("Remark");
							String BatchNo = js_LoanJsonList.getString("BatchNo");
							String FullAmount = js_LoanJsonList.getString("FullAmount");
							Map<String,String> jsonMap_one = new HashMap<String,String>();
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
							map.put("TransferAction", TransferAction);
							map.put("Action", Action);
							map.put("TransferType", TransferType);
							map.put("NeedAudit", NeedAudit);
							map.put("RandomTimeStamp", RandomTimeStamp);
							map.put("NotifyURL", NotifyURL);
							String infos=json_one.toString()+json.getString("PlatformMoneymoremore")+TransferAction+Action+TransferType+NeedAudit+RandomTimeStamp+NotifyURL;
							String sign=RSAUtil.getInstance().signData(infos,"YOUR_RSA_PRIVATE_KEY");
							map.put("SignInfo", sign);
							ParamMap params = new ParamMap();
							params.setMap(map);
							Intent intent = new Intent();
							intent.setClass(activity, ControllerActivity.class);
							intent.putExtra("type", 4);
							intent.putExtra("params", params);
							activity.startActivityForResult(intent, 200);
						}
					}				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}		
	}

	/**
	 * Background request, queued on ThreadPoolManager as a Runnable. Type 1 loads the detail and
	 * records; type 2 submits a purchase. Results reach the UI only through mHandler messages.
	 */
	private class CurrentThread extends Thread implements Runnable {
		private Integer type;
		public CurrentThread(Integer type){
			this.type = type;
		}
		@Override
		public void run() {
			super.run();
			// A plain worker thread has no Looper, so the handler falls back to the main looper
			// and its messages are handled on the UI thread.
			Looper curlooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();	
			if(curlooper==null){
				mHandler = new CurrentHandler(mainLooper);
			}else {
				mHandler = new CurrentHandler(curlooper);
			}
			mHandler.removeMessages(0);
			JSONObject js = new JSONObject();			
			try {
				Message m;
				// The detail request uses the bundle's id and type. The record request runs
				// afterwards whatever the detail's result, reusing the id already put in js; a
				// null record reply posts nothing.
				if(type==1){
					js.put("id", bd.getString("id"));
					js.put("type", bd.getString("type"));
					BaseRequest request = new BaseRequest(Default.ip+"/Apps/Main/tdetail",js);
					JSONObject json = request.SendPostRequest();
					if(json==null){						
						m = mHandler.obtainMessage(0);
						mHandler.sendMessage(m);
					}else {
						Message m1= mHandler.obtainMessage(1,json);
						mHandler.sendMessage(m1);
					}
					/******************************投资记录**********************************/
					JSONObject record_js = new JSONObject();
					record_js.put("id", js.getString("id"));			
					BaseRequest request_record = new BaseRequest(Default.ip+"/Apps/Main/tinvestlog",record_js);
					JSONObject record_json = request_record.SendPostRequest();
					if(record_json!=null){
						m = mHandler.obtainMessage(2,record_json);
						mHandler.sendMessage(m);
					}					
				}
				// The buy request sends the loan id from json_end, the logged-in uid, a fixed type
				// 2, and the amount text read from the dialog's EditText.
				if(type==2){					
					js.put("borrow_id", json_end.getInt("id"));
					js.put("uid", Default.json.getInt("uid"));
					js.put("type", 2);
					js.put("zhifu_money", zhifu_money.getText().toString());
					BaseRequest request = new BaseRequest(Default.ip+"/Apps/Main/tinvestmoney",js);
					JSONObject json = request.SendPostRequest();
					// A null reply posts what 0 and stops before the status is read.
					if(json==null){						
						m = mHandler.obtainMessage(0);
						mHandler.sendMessage(m);
						return;
					}
					// Status 0 becomes a toast and status 1 a payment hand-off. Any other status,
					// or a JSONException, posts nothing, and the loading dialog stays shown.
					if(json.getInt("status")==0){
						m = mHandler.obtainMessage(3,json);
						mHandler.sendMessage(m);
					}
					if(json.getInt("status")==1){
						m = mHandler.obtainMessage(4,json);
						mHandler.sendMessage(m);
					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}				
		}		
	}
	/**
	 * 页面切换时更新借款信息与投资记录标签的颜色
	 */
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		/**
		 * Position 0 highlights the info tab; any other position highlights the record tab. It
		 * matches the colors set by the two tab clicks in initView.
		 */
		public void onPageSelected(int position) {
			if(position==0){
				btn_text_one.setTextColor(getResources().getColor(R.color.blue_text_color));
				btn_text_two.setTextColor(getResources().getColor(R.color.gundong_color_text));
				image_one.setBackgroundColor(getResources().getColor(R.color.blue_text_color));
				image_two.setBackgroundColor(getResources().getColor(R.color.grey_color_line));
			}else {
				btn_text_one.setTextColor(getResources().getColor(R.color.gundong_color_text));
				btn_text_two.setTextColor(getResources().getColor(R.color.blue_text_color));
				image_one.setBackgroundColor(getResources().getColor(R.color.grey_color_line));
				image_two.setBackgroundColor(getResources().getColor(R.color.blue_text_color));
			}
		}
	}
	
	/**
	 * View holder for one record row. It is stored as the row's tag so recycled rows skip the
	 * findViewById calls.
	 */
	public class ListItemView { 
        TextView invest_people;
		TextView invest_money;
		TextView invest_time;
      
    }
	
	/**
	 * Feeds the record ListView from a list of JSONObjects. A null list counts as empty; the list
	 * is replaced through passData.
	 */
	private class RecordAdapter extends BaseAdapter{

		private LayoutInflater cListContainer;
		private ArrayList<JSONObject> data ;
		public RecordAdapter(ArrayList<JSONObject> data){
			this.data = data;
			this.cListContainer = LayoutInflater.from(activity);
		}
		
		/**
		 * Swaps in the new list by reference and asks the ListView to redraw.
		 */
		public void passData(ArrayList<JSONObject> data){
			this.data = data;
			notifyDataSetChanged();
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			// A null list counts as zero rows, which is the state before the first what 2 message.
			return data == null ? 0 : data.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView  listItemView = null;
			// A new row is inflated and given a holder; a recycled row reuses the holder from its
			// tag.
			if (convertView == null) {	           
		          listItemView = new ListItemView();	            
		          convertView = cListContainer.inflate(R.layout.item_invest_record, null);
		          listItemView.invest_people = (TextView) convertView.findViewById(R.id.invest_people);
		          listItemView.invest_money = (TextView) convertView.findViewById(R.id.invest_money);
		          listItemView.invest_time = (TextView)convertView.findViewById(R.id.invest_time);
		          convertView.setTag(listItemView);
		      }else {	        	
		          listItemView = (ListItemView)convertView.getTag();
		      }
			if(data!=null){
				try {
					// An empty user_name leaves the name cell blank; otherwise the name is masked
					// through NameHidden before it is shown.
					if(data.get(position).getString("user_name")==null || data.get(position).getString("user_name").equals("")){
						listItemView.invest_people.setText("");
					}else {
						NameHidden model = new NameHidden();
						String str = model.replaceSubString(data.get(position).getString("user_name"), data.get(position).getString("user_name").length());
						listItemView.invest_people.setText(str);
					}
					// Same money display as the detail view: 15000 is shown as 1.5 with the 万元
					// suffix, and 800 as 800.0 元.
					Double dou_money = Double.valueOf(data.get(position).getString("investor_capital"));
					if(dou_money >= 10000){
						Double end_money = dou_money/10000.0;
						listItemView.invest_money.setText("￥"+end_money+"万元");
					}else {
						listItemView.invest_money.setText("￥"+dou_money+"元");
					}		
					// The add_time string is shown exactly as the server sent it.
					listItemView.invest_time.setText(data.get(position).getString("add_time"));
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}					
			return convertView;
		}
		
	}
}
