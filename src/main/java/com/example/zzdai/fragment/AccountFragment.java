/*
 * Shows the signed-in user's account page and starts the escrow actions for registration binding,
 * recharge and withdrawal. Button clicks, lifecycle calls and a broadcast create CurrentThread
 * tasks that post to a thread pool. Each task sends one server request and posts the result to
 * CurrentHandler as a numbered message. The handler updates the views and the shared Default.json
 * user record, or builds a parameter map and opens ControllerActivity. Verify (type 3) yields
 * message 6, which refreshes the screen and always queues the avatar fetch (type 1); it also
 * queues the bind request (type 2) when the escrow row was just tapped. The task fields, such as
 * the _c and _t strings, are filled by one handler branch and read right after in that same
 * branch.
 */
package com.example.zzdai.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zzdai.R;
import com.example.zzdai.activity.BindingBankActivity;
import com.example.zzdai.activity.CapitalManageActivity;
import com.example.zzdai.activity.CertificationCenterActivity;
import com.example.zzdai.activity.EmailAuthentActivity;
import com.example.zzdai.activity.InvestManageActivity;
import com.example.zzdai.activity.InvitationActivity;
import com.example.zzdai.activity.MainActivity;
import com.example.zzdai.activity.MyLoanActivity;
import com.example.zzdai.activity.NameAuthentActivity;
import com.example.zzdai.activity.NumberAndSafetyActivity;
import com.example.zzdai.activity.PhoneAuthentActivity;
import com.example.zzdai.activity.UserInfoActivity;
import com.example.zzdai.ecom.BaseRequest;
import com.example.zzdai.ecom.Default;
import com.example.zzdai.ecom.ThreadPoolManager;
import com.example.zzdai.shuangqian.utils.BaseUtil;
import com.example.zzdai.utils.JsonHandleException;
import com.example.zzdai.utils.NetWork;
import com.example.zzdai.utils.RegularUtils;
import com.example.zzdai.utils.SysApplication;
import com.example.zzdai.view.CustomDialog;
import com.example.zzdai.view.RtxProgressDialog;
import com.example.zzdai.view.SelectableRoundedImageView;
import com.zentetec.more.activity.ControllerActivity;
import com.zentetec.more.basil.Conts;
import com.zentetec.more.bean.ParamMap;
import com.zentetec.more.utils.RSAUtil;
import com.zentetec.more.utils.StringUtil;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the account tab, and the shared click listener for the five navigation rows. The
 * host activity must implement OnArticleSelectedListener; handler code also casts it to
 * MainActivity.
 */
public class AccountFragment extends Fragment implements OnClickListener {
	/**
	 * Content of the confirmation dialog; its message TextView is rewritten before each show.
	 */
	private View contextView;
	/**
	 * Root view inflated in onCreateView; every findViewById in initView searches it.
	 */
	private View current_view;
	private RelativeLayout setting_btn, capital_manage_btn, invest_manage_btn,
			loan_manage_btn, invitation_btn;
	/**
	 * Loading dialog shown while a recharge, withdrawal or bind request is running; the matching
	 * handler branches dismiss it.
	 */
	private Dialog dialog;
	/**
	 * Confirmation dialog that asks the user to complete one verification step; renzheng_state
	 * decides where its confirm button goes.
	 */
	private Dialog current_dialog;
	private TextView message, is_bangding;
	private ImageButton image_card_btn, image_phone_btn, image_email_btn;
	// 创建Handler对象，在主线程上，广播在任何请求之前到来时也有它
	private CurrentHandler mHandler = new CurrentHandler(Looper.getMainLooper());
	// 声明一个消息对象m
	private Message m = null;
	private SelectableRoundedImageView image_view;

	/**
	 * Set in onAttach from the host activity; nothing else in this class reads it.
	 */
	private OnArticleSelectedListener mListener;
	// 是否绑定
	private Boolean isBangding = false;
	private TextView account_name, account_money, due_in_money, huiyuan;
	/**
	 * Pending verification target for the confirm button: 1 email, 2 phone, 3 real-name. Zero
	 * makes the confirm button do nothing.
	 */
	private Integer renzheng_state = 0;
	/**
	 * True after the escrow row is tapped while unbound; message 6 reads it once and clears it, so
	 * only a tap-triggered refresh goes on to binding.
	 */
	private Boolean isDianji = false;

	/**
	 * Any broadcast with the action registered in onCreateView redraws the page from the cached
	 * Default.json.
	 */
	BroadcastReceiver broader = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			flushScreen();
		}
	};

	/**
	 * Renders the cached user record without a network call by posting it as message 6. That
	 * branch also queues the avatar fetch and, if isDianji is set, the bind flow.
	 */
	public void flushScreen() {
		if (Default.json != null) {
			JSONObject json = Default.json;
			System.out.println("onResume获取的值：：：" + json);
			// Uses the main-looper handler, so the redraw runs on the UI thread even when the
			// broadcast arrives first.
			m = mHandler.obtainMessage(6, json);
			mHandler.sendMessage(m);
		}

	}

	/**
	 * Lifecycle hook run when the fragment's view is torn down.
	 */
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registerReceiver call in onCreateView; each view creation registers once,
		// so each destroy must unregister once.
		getActivity().unregisterReceiver(broader);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The receiver is registered every time the view is created, which keeps it matched with
		// the unregister in onDestroyView.
		IntentFilter intent = new IntentFilter();
		intent.addAction("dcy");
		getActivity().registerReceiver(broader, intent);
		current_view = inflater.inflate(R.layout.fragment_account, null);
		// Registers the host activity with the application-wide activity list before the views are
		// set up.
		SysApplication.getInstance().addActivity(getActivity());
		initView();
		return current_view;
	}

	/**
	 * Binds every view and wires its listener. It also builds the three dialogs (confirmation,
	 * recharge and withdrawal), which must exist before any click handler or message branch uses
	 * them.
	 */
	@SuppressLint("InflateParams")
	private void initView() {
		TextView title_txt = (TextView) current_view
				.findViewById(R.id.title_txt);
		title_txt.setText("我的账号");
		image_view = (SelectableRoundedImageView) current_view
				.findViewById(R.id.image_head);
		image_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image_view.setOval(true);
		image_view.setImageResource(R.drawable.head_image);
		// Tapping the avatar opens the account-and-security screen.
		image_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						NumberAndSafetyActivity.class);
				getActivity().startActivity(intent);

			}
		});
		account_name = (TextView) current_view.findViewById(R.id.account_name);
		account_money = (TextView) current_view
				.findViewById(R.id.account_money);
		due_in_money = (TextView) current_view.findViewById(R.id.due_in_money);
		huiyuan = (TextView) current_view.findViewById(R.id.huiyuan);
		image_card_btn = (ImageButton) current_view
				.findViewById(R.id.image_card_btn);
		image_phone_btn = (ImageButton) current_view
				.findViewById(R.id.image_phone_btn);
		image_email_btn = (ImageButton) current_view
				.findViewById(R.id.image_email_btn);
		RelativeLayout certification_center_btn = (RelativeLayout) current_view
				.findViewById(R.id.certification_center_btn);
		certification_center_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						CertificationCenterActivity.class);
				getActivity().startActivity(intent);
			}
		});
		// One loading dialog is shared by all request flows, so only one of them can show it at a
		// time.
		dialog = RtxProgressDialog.createLoadingDialog(getActivity());
		setting_btn = (RelativeLayout) current_view
				.findViewById(R.id.setting_btn);
		setting_btn.setOnClickListener(this);
		capital_manage_btn = (RelativeLayout) current_view
				.findViewById(R.id.capital_manage_btn);
		capital_manage_btn.setOnClickListener(this);
		invest_manage_btn = (RelativeLayout) current_view
				.findViewById(R.id.invest_manage_btn);
		invest_manage_btn.setOnClickListener(this);
		loan_manage_btn = (RelativeLayout) current_view
				.findViewById(R.id.loan_manage_btn);
		loan_manage_btn.setOnClickListener(this);
		invitation_btn = (RelativeLayout) current_view
				.findViewById(R.id.invitation_btn);
		invitation_btn.setOnClickListener(this);
		// 提示对话框
		contextView = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_back_dialog, null);
		// Text view that the recharge, withdrawal and message-6 checks fill with the verification
		// prompt.
		message = (TextView) contextView.findViewById(R.id.message);
		// Must run after contextView is inflated, because it attaches that view to the
		// confirmation dialog.
		initDialog();

		is_bangding = (TextView) current_view.findViewById(R.id.is_bangding);
		RelativeLayout tuoguan_btn = (RelativeLayout) current_view
				.findViewById(R.id.tuoguan_btn);
		// Escrow row: once bound it does nothing. Otherwise it sets isDianji and refreshes the
		// user record first, so the binding checks in message 6 use fresh server status rather
		// than the cached one.
		tuoguan_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isBangding == true) {

				} else {
					if (!NetWork.isNetworkAvailable(getActivity())) {
						Toast.makeText(getActivity(), "请检查网络链接",
								1000).show();
					} else {
						isDianji = true;
						ThreadPoolManager.getInstance().addTaskAll(
								new CurrentThread(3));
					}
				}
			}
		});

		// 充值弹出框
		View contextView_cz = LayoutInflater.from(getActivity()).inflate(
				R.layout.change_psd_dialog, null);
		// Recharge dialog reuses the change-password layout: its email field becomes the amount
		// input and the hint text is replaced.
		cz_dialog = new CustomDialog(getActivity(), R.style.mystyle);
		cz_dialog.addContentView(contextView_cz, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		chongzhi_money = (EditText) contextView_cz
				.findViewById(R.id.et_email_user);
		chongzhi_money.setHint("请输入充值金额");
		// Number-class input keeps the keyboard numeric, so the Double.valueOf checks below get
		// digit strings.
		chongzhi_money.setInputType(InputType.TYPE_CLASS_NUMBER);
		tishi_txt = (TextView) contextView_cz.findViewById(R.id.tishi_txt);
		tishi_txt.setText("请输入您的充值金额，第三方托管方将为您提供最安全、最快捷的支付服务，保障您的财产安全。");

		// 提现弹出框
		View contextView_tx = LayoutInflater.from(getActivity()).inflate(
				R.layout.tx_dialog, null);
		tx_dialog = new CustomDialog(getActivity(), R.style.mystyle);
		tx_dialog.addContentView(contextView_tx, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		tixian_money = (EditText) contextView_tx.findViewById(R.id.et_tixian);
		tixian_money.setHint("请输入提现金额");
		tixian_money.setInputType(InputType.TYPE_CLASS_NUMBER);

		// 充值按钮
		Button chongzhi_btn = (Button) current_view
				.findViewById(R.id.chongzhi_btn);
		// Recharge button checks the cached status in a fixed order: email, phone, real name (0
		// unverified, 2 under review), then escrow binding. Only the first unmet step is reported.
		// Example: email_status 1 and phone_status 0 set state 2 and prompt for phone
		// verification.
		chongzhi_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWork.isNetworkAvailable(getActivity())) {
					Toast.makeText(getActivity(), "请检查网络链接",
							1000).show();
				} else {
					try {
						// The verification branches set renzheng_state before showing the dialog,
						// so the confirm button opens the matching screen.
						if (Default.json.getInt("email_status") == 0) {
							message.setText("您尚未认证邮箱，确认要认证吗?");
							renzheng_state = 1;
							current_dialog.show();
						} else if (Default.json.getInt("phone_status") == 0) {
							message.setText("您尚未认证手机，确认要认证吗?");
							renzheng_state = 2;
							current_dialog.show();
						} else if (Default.json.getInt("id_status") == 0) {
							message.setText("您尚未实名认证，确认要认证吗?");
							renzheng_state = 3;
							current_dialog.show();
						} else if (Default.json.getInt("id_status") == 2) {
							Toast.makeText(getActivity(), "您的实名认证正在审核中",
									1000).show();
						} else {
							// Only a bound escrow account reaches the amount dialog.
							if (Default.json.getInt("escrow") == 0) {
								Toast.makeText(getActivity(), "您没有绑定托管账户，请先绑定",
										1000).show();
							} else {
								cz_dialog.show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		Button tixian_btn = (Button) current_view
				.findViewById(R.id.tixian_btn);
		// 提现按钮
		tixian_btn.setOnClickListener(new OnClickListener() {
			// Withdrawal button runs the same checks as recharge plus one more: with bank_status 0
			// it opens the bank-binding screen instead of the amount dialog.
			@Override
			public void onClick(View v) {
				if (!NetWork.isNetworkAvailable(getActivity())) {
					Toast.makeText(getActivity(), "请检查网络链接",
							1000).show();
				} else {
					try {
						if (Default.json.getInt("email_status") == 0) {
							message.setText("您尚未认证邮箱，确认要认证吗?");
							renzheng_state = 1;
							current_dialog.show();
						} else if (Default.json.getInt("phone_status") == 0) {
							message.setText("您尚未认证手机，确认要认证吗?");
							renzheng_state = 2;
							current_dialog.show();
						} else if (Default.json.getInt("id_status") == 0) {
							message.setText("您尚未实名认证，确认要认证吗?");
							renzheng_state = 3;
							current_dialog.show();
						} else if (Default.json.getInt("id_status") == 2) {
							Toast.makeText(getActivity(), "您的实名认证正在审核中",
									1000).show();
						} else if (Default.json.getInt("escrow") == 0) {
							Toast.makeText(getActivity(), "您没有绑定托管账户，请先绑定",
									1000).show();
						} else if (Default.json.getInt("bank_status") == 0) {
							Toast.makeText(getActivity(), "您没有绑定银行账户，请先绑定",
									1000).show();
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									BindingBankActivity.class);
							getActivity().startActivity(intent);
						} else {
							tx_dialog.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		Button post_enter = (Button) contextView_cz
				.findViewById(R.id.post_enter);
		// Confirms the recharge amount: it must be non-empty and at least 20. For example "15" is
		// rejected and "20" is accepted. A valid amount closes the input dialog, shows the loading
		// dialog and queues the type 4 request.
		post_enter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetWork.isNetworkAvailable(getActivity())) {
					Toast.makeText(getActivity(), "请检查网络链接",
							1000).show();
				} else {
					if (RegularUtils.isEmpty(chongzhi_money.getText()
							.toString())) {
						Toast.makeText(getActivity(), "金额不能为空",
								1000).show();
					} else {
						// Parses the same text that the type 4 task and message 8 read again
						// later, so the amount sent matches what was checked unless the field
						// changes in between.
						if (Double.valueOf(chongzhi_money.getText().toString()) < 20) {
							Toast.makeText(getActivity(), "充值金额不得小于20元",
									1000).show();
						} else {
							cz_dialog.dismiss();
							dialog.show();
							ThreadPoolManager.getInstance().addTaskAll(
									new CurrentThread(4));
						}
					}

				}
			}
		});
		Button pt_enter = (Button) contextView_tx.findViewById(R.id.pt_enter);
		// First withdrawal button: the minimum is 1. A valid amount queues type 5, which posts to
		// the mention endpoint.
		pt_enter.setOnClickListener(new OnClickListener() {// pt提现
					@Override
					public void onClick(View v) {
						if (!NetWork.isNetworkAvailable(getActivity())) {
							Toast.makeText(getActivity(), "请检查网络链接",
									1000).show();
						} else {
							if (RegularUtils.isEmpty(tixian_money.getText()
									.toString())) {
								Toast.makeText(getActivity(), "金额不能为空",
										1000).show();
							} else {
								if (Double.valueOf(tixian_money.getText()
										.toString()) < 1) {
									Toast.makeText(getActivity(), "提现金额不得小于1元",
											1000).show();
								} else {
									tx_dialog.dismiss();
									dialog.show();
									ThreadPoolManager.getInstance().addTaskAll(
											new CurrentThread(5));
								}
							}
						}
					}
				});

		Button hk_enter = (Button) contextView_tx.findViewById(R.id.hk_enter);
		// Second withdrawal button: same validation as the first. It queues type 6, which posts to
		// the hkmention endpoint; both results come back as messages 10, 11 or 13.
		hk_enter.setOnClickListener(new OnClickListener() {// hk提现

					@Override
					public void onClick(View v) {
						if (!NetWork.isNetworkAvailable(getActivity())) {
							Toast.makeText(getActivity(), "请检查网络链接",
									1000).show();
						} else {
							if (RegularUtils.isEmpty(tixian_money.getText()
									.toString())) {
								Toast.makeText(getActivity(), "金额不能为空",
										1000).show();
							} else {
								if (Double.valueOf(tixian_money.getText()
										.toString()) < 1) {
									Toast.makeText(getActivity(), "提现金额不得小于1元",
											1000).show();
								} else {
									tx_dialog.dismiss();
									dialog.show();
									ThreadPoolManager.getInstance().addTaskAll(
											new CurrentThread(6));
								}
							}
						}
					}
				});

	}

	// 认证提示对话框
	private void initDialog() {
		// 对话框
		current_dialog = new CustomDialog(getActivity(), R.style.mystyle);
		// The dialog gets the prompt layout here; the confirm and cancel listeners below belong to
		// buttons inside that layout.
		current_dialog.addContentView(contextView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		Button confirm_btn = (Button) contextView.findViewById(R.id.confirm_btn);
		// Dismisses and routes to the screen for renzheng_state; the checks are separate ifs, but
		// the state holds one value, so at most one screen opens.
		confirm_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (renzheng_state == 1) {
					current_dialog.dismiss();
					Intent intent = new Intent(getActivity(),
							EmailAuthentActivity.class);
					getActivity().startActivity(intent);
				}
				if (renzheng_state == 2) {
					current_dialog.dismiss();
					Intent intent = new Intent(getActivity(),
							PhoneAuthentActivity.class);
					getActivity().startActivity(intent);
				}
				if (renzheng_state == 3) {
					current_dialog.dismiss();
					Intent intent = new Intent(getActivity(),
							NameAuthentActivity.class);
					getActivity().startActivity(intent);
				}

			}
		});
		Button cancel_btn = (Button) contextView.findViewById(R.id.cancel_btn);
		// Cancel only closes the dialog and leaves renzheng_state unchanged; the next prompt
		// overwrites it before showing again.
		cancel_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				current_dialog.dismiss();
			}
		});

	}

	// 字节数组转换为图片
	public Bitmap Bytes2Bimap(byte[] b) {
		// An empty array returns null without calling the decoder; otherwise BitmapFactory decodes
		// the full range 0..length.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	/**
	 * Each time the fragment becomes visible it refreshes the user record through the verify
	 * request (type 3). It skips this while Default.json is null, since that request needs the uid
	 * from it.
	 */
	public void onStart() {
		super.onStart();
		if (!NetWork.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "请检查网络链接", 1000).show();
		} else {
			if (Default.json == null) {
			} else {
				ThreadPoolManager.getInstance().addTaskAll(
						new CurrentThread(3));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Routes the rows registered with setOnClickListener(this); any other view id falls
		// through and does nothing.
		switch (v.getId()) {
		// 进入设置页面
		case R.id.setting_btn:
			Intent intent = new Intent(getActivity(), UserInfoActivity.class);
			getActivity().startActivity(intent);
			break;
		// 进入资金管理
		case R.id.capital_manage_btn:
			Intent intent1 = new Intent(getActivity(),
					CapitalManageActivity.class);
			getActivity().startActivity(intent1);
			break;
		// 进入投资管理
		case R.id.invest_manage_btn:
			Intent intentInvestManageActivity = new Intent(getActivity(),
					InvestManageActivity.class);
			getActivity().startActivity(intentInvestManageActivity);
			break;
		// 进入融资管理
		case R.id.loan_manage_btn:
			Intent intentLoanManageActivity = new Intent(getActivity(),
					MyLoanActivity.class);
			getActivity().startActivity(intentLoanManageActivity);
			break;
		// 进入邀请好友
		case R.id.invitation_btn:
			Intent intentInvitationActivity = new Intent(getActivity(),
					InvitationActivity.class);
			getActivity().startActivity(intentInvitationActivity);
			break;

		}
	}

	/**
	 * Callback contract required of the host activity by onAttach.
	 */
	public interface OnArticleSelectedListener {
		public void onArticleSelected(Uri uri);
	}

	/**
	 * Fails fast with a ClassCastException naming the activity when it does not implement
	 * OnArticleSelectedListener.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnArticleSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implementOnArticleSelectedListener");
		}
	}

	/**
	 * Receives results from CurrentThread tasks by message code and runs on the looper it was
	 * built with. Codes by request: avatar 0/1, bind 4/2/3, verify 7/5/6, recharge 9/12/8,
	 * withdrawal 11/13/10 (failure / server refusal / success).
	 */
	private class CurrentHandler extends Handler {
		public CurrentHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Each what value is tested in a separate if, and each message carries one code, so
		 * exactly one branch runs per message.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 页面已离开（碎片已分离）时回来的结果不再处理
			if (getActivity() == null) {
				return;
			}
			// Avatar download returned no bytes.
			if (msg.what == 0) {
				Toast.makeText(getActivity(), "头像加载失败,请检查网络", 1000)
						.show();
			}
			// Decoded avatar is shown here, handed to MainActivity and cached in
			// Default.image_icon for other screens.
			if (msg.what == 1) {
				byte[] by = (byte[]) msg.obj;
				if (by != null) {
					Bitmap bt = Bytes2Bimap(by);
					((MainActivity) getActivity()).changeImage(bt);
					image_view.setImageBitmap(bt);
					Default.image_icon = bt;
				} else {
					image_view.setImageResource(R.drawable.head_image);
				}
			}
			// Bind request refused (status 0): closes the loading dialog and shows the server's
			// message text.
			if (msg.what == 2) {
				dialog.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				try {
					Toast.makeText(getActivity(), json.getString("message"),
							1000).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Bind request accepted: sets the service URL that ControllerActivity will use, then
			// copies each response field. A key the helper reports as missing becomes an empty
			// string, so the map never holds null.
			if (msg.what == 3) {
				if (StringUtil.isEmpty("https://www.moneymoremore.com/")) {
					Conts.setServiceUrl("http://218.4.234.150:88/main/loan/toloanregisterbind.action");
				} else {
					Conts.setServiceUrl("https://register.moneymoremore.com/loan/toloanregisterbind.action");
				}
				// Closes the loading dialog that was shown before the type 2 task was queued.
				dialog.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				try {
					if (JsonHandleException.getStringfromjson(json,
							"AccountType") == null) {
						accountType = "";
					} else {
						accountType = json.getString("AccountType");
					}
					if (JsonHandleException.getStringfromjson(json, "Mobile") == null) {
						mobile = "";
					} else {
						mobile = json.getString("Mobile");
					}
					if (JsonHandleException.getStringfromjson(json, "Email") == null) {
						email = "";
					} else {
						email = json.getString("Email");
					}
					if (JsonHandleException.getStringfromjson(json, "RealName") == null) {
						realname = "";
					} else {
						realname = json.getString("RealName");
					}
					if (JsonHandleException.getStringfromjson(json,
							"IdentificationNo") == null) {
						cardNum = "";
					} else {
						cardNum = json.getString("IdentificationNo");
					}
					if (JsonHandleException.getStringfromjson(json,
							"LoanPlatformAccount") == null) {
						formAccount = "";
					} else {
						formAccount = json.getString("LoanPlatformAccount");
					}
					if (JsonHandleException.getStringfromjson(json,
							"PlatformMoneymoremore") == null) {
						mddAccount = "";
					} else {
						mddAccount = json.getString("PlatformMoneymoremore");
					}
					if (JsonHandleException.getStringfromjson(json,
							"RandomTimeStamp") == null) {
						timeStamp = "";
					} else {
						timeStamp = json.getString("RandomTimeStamp");
					}
					if (JsonHandleException.getStringfromjson(json, "Remark1") == null) {
						remark1 = "";
					} else {
						remark1 = json.getString("Remark1");
					}
					if (JsonHandleException.getStringfromjson(json, "Remark2") == null) {
						remark2 = "";
					} else {
						remark2 = json.getString("Remark2");
					}
					if (JsonHandleException.getStringfromjson(json, "Remark3") == null) {
						remark3 = "";
					} else {
						remark3 = json.getString("Remark3");
					}
					if (JsonHandleException.getStringfromjson(json, "NotifyURL") == null) {
						notifyUrl = "";
					} else {
						notifyUrl = json.getString("NotifyURL");
					}

					// ControllerActivity receives the signed map and type 1 and is started for a
					// result with request code 1; this fragment has no onActivityResult, so the
					// result goes unhandled.
					Intent intent = new Intent(getActivity(),
							ControllerActivity.class);
					// LinkedHashMap keeps keys in insertion order, so any iteration over them,
					// such as during signing, sees them in the order written here.
					Map<String, String> params = new LinkedHashMap<String, String>();
					params.put("RegisterType", "2");
					params.put("AccountType", accountType);
					params.put("Mobile", mobile);
					params.put("Email", email);
					params.put("RealName", realname);
					params.put("IdentificationNo", cardNum);
					params.put("LoanPlatformAccount", formAccount);
					params.put("PlatformMoneymoremore", mddAccount);
					params.put("RandomTimeStamp", timeStamp);
					params.put("Remark1", remark1);
					params.put("Remark2", remark2);
					params.put("Remark3", remark3);
					params.put("NotifyURL", notifyUrl);
					// The signature is computed over the map before SignInfo is added, so the
					// signature never covers itself.
					String sign = BaseUtil.getSignString(params);
					params.put("SignInfo", sign);

					ParamMap map = new ParamMap();
					map.setMap(params);
					intent.putExtra("params", map);
					intent.putExtra("type", 1);
					startActivityForResult(intent, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Bind request got no response.
			if (msg.what == 4) {
				dialog.dismiss();
				Toast.makeText(getActivity(), "请检查网络链接", 1000)
						.show();
			}

			// Verify refused: shows the server message. No loading dialog is dismissed here,
			// because the type 3 requests from onStart and the escrow row do not show it.
			if (msg.what == 5) {
				JSONObject json = (JSONObject) msg.obj;
				try {
					Toast.makeText(getActivity(), json.getString("message"),
							1000).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Fresh user record: replaces the shared Default.json, passes it to MainActivity, then
			// redraws the page.
			if (msg.what == 6) {
				JSONObject json = (JSONObject) msg.obj;
				Default.json = json;
				((MainActivity) getActivity()).changData(json);
				try {
					// A missing credits value clears the label instead of throwing, unlike the
					// other fields, which use getString and skip the rest of the redraw when
					// absent.
					if (JsonHandleException.getStringfromjson(json, "credits") == null) {
						huiyuan.setText("");
					} else {
						huiyuan.setText(json.getString("credits"));
					}
					account_name.setText(Default.json.getString("username"));
					Double total = Default.json.getDouble("mayuse");
					// Grouping by three with exactly two decimals, for example 12345.6 becomes
					// "12,345.60" and 0 becomes "0.00"; the currency suffix is appended after.
					DecimalFormat df = new DecimalFormat("###,##0.00");
					account_money.setText(df.format(total) + "元");
					Double collect = Default.json.getDouble("collect");
					due_in_money.setText(df.format(collect) + "元");
					// Status 1 means verified and picks the second icon; any other value,
					// including 2 (under review), keeps the first.
					if (Default.json.getInt("id_status") == 1) {
						image_card_btn
								.setBackgroundResource(R.drawable.image_card_2);
					} else {
						image_card_btn
								.setBackgroundResource(R.drawable.image_card_1);
					}
					if (Default.json.getInt("phone_status") == 1) {
						image_phone_btn
								.setBackgroundResource(R.drawable.image_phone_2);
					} else {
						image_phone_btn
								.setBackgroundResource(R.drawable.image_phone_1);
					}
					if (Default.json.getInt("email_status") == 1) {
						image_email_btn
								.setBackgroundResource(R.drawable.image_mailbox_2);
					} else {
						image_email_btn
								.setBackgroundResource(R.drawable.image_mailbox_1);
					}
					// Caches escrow binding for the escrow row click, which does nothing once
					// bound.
					if (Default.json.getInt("escrow") == 1) {
						isBangding = true;
						is_bangding.setText("已绑定");
					} else {
						isBangding = false;
						is_bangding.setText("未绑定");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Escrow-row path only: checks phone, then real-name status, but not email. When
				// both pass, it shows the loading dialog and queues the bind request (type 2).
				if (isDianji == true) {
					isDianji = false;
					try {
						if (Default.json.getInt("phone_status") == 0) {
							message.setText("您尚未认证手机，确认要认证吗?");
							renzheng_state = 2;
							current_dialog.show();
						} else if (Default.json.getInt("id_status") == 0) {
							message.setText("您尚未实名认证，确认要认证吗?");
							renzheng_state = 3;
							current_dialog.show();
						} else if (Default.json.getInt("id_status") == 2) {
							Toast.makeText(getActivity(), "您的实名认证正在审核中",
									1000).show();
						} else {
							dialog.show();
							ThreadPoolManager.getInstance().addTaskAll(
									new CurrentThread(2));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// Runs on every message 6, so each refresh, whether from onStart, a broadcast or
				// an escrow-row tap, also fetches the avatar.
				ThreadPoolManager.getInstance().addTaskAll(
						new CurrentThread(1));
			}
			// Verify got no response; nothing is shown.
			if (msg.what == 7) {// 请求连接
			}
			// Recharge accepted: picks the recharge service URL, fills the _c fields (missing keys
			// become empty strings), builds the signed map and opens ControllerActivity with type
			// 2 and request code 2.
			if (msg.what == 8) {
				if (StringUtil.isEmpty("https://www.moneymoremore.com/")) {
					Conts.setServiceUrl("http://218.4.234.150:88/main/loan/toloanrecharge.action");
				} else {

					Conts.setServiceUrl("https://recharge.moneymoremore.com/loan/toloanrecharge.action");
				}

				JSONObject json = (JSONObject) msg.obj;
				dialog.dismiss();
				try {
					if (JsonHandleException.getStringfromjson(json,
							"RechargeMoneymoremore") == null) {
						rechargeMdd_c = "";
					} else {
						rechargeMdd_c = json.getString("RechargeMoneymoremore");
					}
					if (JsonHandleException.getStringfromjson(json,
							"PlatformMoneymoremore") == null) {
						platFormMdd_c = "";
					} else {
						platFormMdd_c = json.getString("PlatformMoneymoremore");
					}
					if (JsonHandleException.getStringfromjson(json, "OrderNo") == null) {
						orderno_c = "";
					} else {
						orderno_c = json.getString("OrderNo");
					}
					// The amount comes from the input field as it reads now, not from the server
					// response.
					amount_c = chongzhi_money.getText().toString();
					if (JsonHandleException
							.getStringfromjson(json, "FeeType") == null) {
						feeType_c = "";
					} else {
						feeType_c = json.getString("FeeType");
					}
					if (JsonHandleException.getStringfromjson(json,
							"RandomTimeStamp") == null) {
						timeStamp_c = "";
					} else {
						timeStamp_c = json.getString("RandomTimeStamp");
					}
					if (JsonHandleException.getStringfromjson(json, "Remark1") == null) {
						remark1_c = "";
					} else {
						remark1_c = json.getString("Remark1");
					}
					if (JsonHandleException.getStringfromjson(json, "Remark2") == null) {
						remark2_c = "";
					} else {
						remark2_c = json.getString("Remark2");
					}
					if (JsonHandleException.getStringfromjson(json, "Remark3") == null) {
						remark3_c = "";
					} else {
						remark3_c = json.getString("Remark3");
					}
					if (JsonHandleException.getStringfromjson(json, "NotifyURL") == null) {
						notifyUrl_c = "";
					} else {
						notifyUrl_c = json.getString("NotifyURL");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The signed order is the insertion order below; RechargeType is fixed at "2"
				// rather than read from the response.
				Map<String, String> map = new LinkedHashMap<String, String>();
				map.put("RechargeMoneymoremore", rechargeMdd_c);
				map.put("PlatformMoneymoremore", platFormMdd_c);
				map.put("OrderNo", orderno_c);
				map.put("Amount", amount_c);
				map.put("RechargeType", "2");
				map.put("FeeType", feeType_c);
				map.put("RandomTimeStamp", timeStamp_c);
				map.put("Remark1", remark1_c);
				map.put("Remark2", remark2_c);
				map.put("Remark3", remark3_c);
				map.put("NotifyURL", notifyUrl_c);

				// Signed by the same BaseUtil helper as the bind flow, before SignInfo is added.
				String singInfo = BaseUtil.getSignString(map);
				map.put("SignInfo", singInfo);

				Intent intent = new Intent(getActivity(),
						ControllerActivity.class);

				ParamMap params = new ParamMap();
				params.setMap(map);

				intent.putExtra("params", params);
				intent.putExtra("type", 2);
				startActivityForResult(intent, 2);

			}
			// Recharge got no response: closes the loading dialog and shows the network hint.
			if (msg.what == 9) {
				dialog.dismiss();
				Toast.makeText(getActivity(), "请检查网络链接", 1000)
						.show();
			}
			
			// Recharge refused: closes the loading dialog and shows the server message.
			if (msg.what == 12) {
				JSONObject json = (JSONObject) msg.obj;
				dialog.dismiss();
				try {
					Toast.makeText(getActivity(), json.getString("message"),
							1000).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Withdrawal accepted from either button: picks the withdrawal service URL, then fills
			// the _t fields, with missing keys becoming empty strings.
			if (msg.what == 10) {
				if (StringUtil.isEmpty("https://www.moneymoremore.com/")) {
					Conts.setServiceUrl("http://218.4.234.150:88/main/loan/toloanwithdraws.action");
				} else {
					Conts.setServiceUrl("https://www.moneymoremore.com/loan/toloanwithdraws.action");
				}
				JSONObject json = (JSONObject) msg.obj;
				dialog.dismiss();
				try {
					if (JsonHandleException.getStringfromjson(json,
							"WithdrawMoneymoremore") == null) {
						withdrawMdd_t = "";
					} else {
						withdrawMdd_t = json.getString("WithdrawMoneymoremore");
					}
					if (JsonHandleException.getStringfromjson(json,
							"PlatformMoneymoremore") == null) {
						platformMdd_t = "";
					} else {
						platformMdd_t = json.getString("PlatformMoneymoremore");
					}
					if (JsonHandleException.getStringfromjson(json, "OrderNo") == null) {
						orderno_t = "";
					} else {
						orderno_t = json.getString("OrderNo");
					}
					// Amount is read from the withdrawal input as it reads now.
					amount_t = tixian_money.getText().toString();
					if (JsonHandleException.getStringfromjson(json, "FeePercent") == null) {
						feePercent_t = "";
					} else {
						feePercent_t = json.getString("FeePercent");
					}
					if (JsonHandleException.getStringfromjson(json, "FeeMax") == null) {
						feeMax_t = "";
					} else {
						feeMax_t = json.getString("FeeMax");
					}
					if (JsonHandleException.getStringfromjson(json, "FeeRate") == null) {
						feeRate_t = "";
					} else {
						feeRate_t = json.getString("FeeRate");
					}
					if (JsonHandleException.getStringfromjson(json, "CardNo") == null) {
						cardNo_t = "";
					} else {
						cardNo_t = json.getString("CardNo");
					}
					if (JsonHandleException.getStringfromjson(json, "CardType") == null) {
						cardType_t = "";
					} else {
						cardType_t = json.getString("CardType");
					}
					if (JsonHandleException.getStringfromjson(json, "BankCode") == null) {
						bankCode_t = "";
					} else {
						bankCode_t = json.getString("BankCode");
					}
					if (JsonHandleException
							.getStringfromjson(json, "BranchBankName") == null) {
						branchBankName_t = "";
					} else {
						branchBankName_t = json.getString("BranchBankName");
					}
					if (JsonHandleException
							.getStringfromjson(json, "Province") == null) {
						province_t = "";
					} else {
						province_t = json.getString("Province");
					}
					if (JsonHandleException.getStringfromjson(json, "City") == null) {
						city_t = "";
					} else {
						city_t = json.getString("City");
					}
					if (JsonHandleException.getStringfromjson(json,
							"RandomTimeStamp") == null) {
						timeStamp_t = "";
					} else {
						timeStamp_t = json.getString("RandomTimeStamp");
					}
					if (JsonHandleException.getStringfromjson(json, "Remark1") == null) {
						remark1_t = "";
					} else {
						remark1_t = json.getString("Remark1");
					}
					if (JsonHandleException.getStringfromjson(json, "Remark2") == null) {
						remark2_t = "";
					} else {
						remark2_t = json.getString("Remark2");
					}
					if (JsonHandleException.getStringfromjson(json, "Remark3") == null) {
						remark3_t = "";
					} else {
						remark3_t = json.getString("Remark3");
					}
					if (JsonHandleException.getStringfromjson(json, "NotifyURL") == null) {
						notifyUrl_t = "";
					} else {
						notifyUrl_t = json.getString("NotifyURL");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Unlike recharge and bind, this map is signed by hand below with RSAUtil rather
				// than through BaseUtil.
				Map<String, String> map = new LinkedHashMap<String, String>();
				map.put("WithdrawMoneymoremore", withdrawMdd_t);
				map.put("PlatformMoneymoremore", platformMdd_t);
				map.put("OrderNo", orderno_t);
				map.put("Amount", amount_t);
				map.put("FeePercent", feePercent_t);
				map.put("FeeMax", feeMax_t);
				map.put("FeeRate", feeRate_t);

				// The card number stored in the map is the RSA-encrypted form, made with the key
				// from Conts.getMddPublicKey.
				String cardNo = RSAUtil.getInstance().encryptData(cardNo_t,
						Conts.getMddPublicKey());
				map.put("CardNo", cardNo);
				map.put("CardType", cardType_t);
				map.put("BankCode", bankCode_t);
				map.put("BranchBankName", branchBankName_t);
				map.put("Province", province_t);
				map.put("City", city_t);
				map.put("RandomTimeStamp", timeStamp_t);
				map.put("Remark1", remark1_t);
				map.put("Remark2", remark2_t);
				map.put("Remark3", remark3_t);
				map.put("NotifyURL", notifyUrl_t);

				// The text to sign joins the values without separators, in this exact order. It
				// uses the plain card number rather than the encrypted one, and RandomTimeStamp is
				// not included though the map carries it. Changing the order or set of parts
				// changes the signature.
				String str = map.get("WithdrawMoneymoremore")
						+ map.get("PlatformMoneymoremore") + map.get("OrderNo")
						+ map.get("Amount") + map.get("FeePercent")
						+ map.get("FeeMax") + map.get("FeeRate") + cardNo_t
						+ map.get("CardType") + map.get("BankCode") + ""
						+ map.get("BranchBankName") + map.get("Province")
						+ map.get("City") + map.get("Remark1")
						+ map.get("Remark2") + map.get("Remark3")
						+ map.get("NotifyURL");
				// Signed with the key from Conts.getMddPrivateKey; the result goes into the map
				// last as SignInfo.
				String sign = RSAUtil.getInstance().signData(str,
						Conts.getMddPrivateKey());
				map.put("SignInfo", sign);

				ParamMap params = new ParamMap();
				params.setMap(map);

				Intent intent = new Intent(getActivity(),
						ControllerActivity.class);
				intent.putExtra("type", 3);
				intent.putExtra("params", params);
				// ControllerActivity gets type 3 and is started with request code 400.
				startActivityForResult(intent, 400);
			}

			// Withdrawal got no response: closes the loading dialog and shows the network hint.
			if (msg.what == 11) {
				dialog.dismiss();
				Toast.makeText(getActivity(), "请检查网络链接", 1000)
						.show();
			}
			// Withdrawal refused: closes the loading dialog and shows the server message.
			if (msg.what == 13) {
				dialog.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				try {
					Toast.makeText(getActivity(), json.getString("message"),
							1000).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 充值
	private String rechargeMdd_c;
	/**
	 * Recharge fields, filled in message 8 and read only in that same branch to build the map.
	 */
	private String platFormMdd_c, orderno_c, amount_c, feeType_c, timeStamp_c,
			remark1_c, remark2_c, remark3_c, notifyUrl_c;
	/**
	 * Amount inputs, read both on the UI thread during validation and again by the type 4, 5 and 6
	 * tasks when they build the request.
	 */
	private EditText chongzhi_money, tixian_money;
	/**
	 * Amount dialogs; each confirm button dismisses its dialog before the request starts, so the
	 * loading dialog appears alone.
	 */
	private Dialog cz_dialog, tx_dialog;
	private TextView tishi_txt;

	// 托管账户注册绑定
	private String accountType, mobile, email, realname, cardNum, formAccount,
			mddAccount, timeStamp, remark1, remark2, remark3, notifyUrl;

	// 提现
	private String withdrawMdd_t, platformMdd_t, orderno_t, amount_t,
			feePercent_t, feeMax_t, feeRate_t, cardNo_t, cardType_t,
			bankCode_t, branchBankName_t, province_t, city_t, timeStamp_t,
			remark1_t, remark2_t, remark3_t, notifyUrl_t;

	/**
	 * One network request chosen by type: 1 avatar, 2 escrow bind, 3 verify, 4 recharge, 5 and 6
	 * withdrawal. It is handed to the thread pool as a Runnable, so run executes on whichever
	 * thread the pool uses.
	 */
	private class CurrentThread extends Thread implements Runnable {
		/**
		 * Selects the request; a value outside 1..6 makes run do nothing.
		 */
		private Integer type;

		public CurrentThread(Integer type) {
			this.type = type;
		}

		@Override
		public void run() {
			// A Thread built without a target runs nothing in super.run(), so this call has no
			// effect.
			super.run();
			// 每个线程用自己的消息，不与同时运行的线程共用字段 m
			Message m;
			// Picks the current thread's looper if it has one, else the main looper, and stores
			// the new handler in the shared mHandler field; replies then run on that looper.
			Looper curlooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			if (null == curlooper) {
				mHandler = new CurrentHandler(mainLooper);
			} else {
				mHandler = new CurrentHandler(curlooper);
			}
			// Clears any queued avatar-failure messages addressed to this handler before the
			// request.
			mHandler.removeMessages(0);
			try {
				// Every request needs the cached user record, at least for its uid, so nothing is
				// sent while it is null.
				if (Default.json == null) {
				} else {
					// The avatar path from the record is appended to Default.ip; null bytes post
					// 0, any bytes post 1.
					if (type == 1) {
						String image_url = Default.json.getString("head");
						BaseRequest request = new BaseRequest(Default.ip
								+ image_url);
						byte[] by = request.SendGetImageRequest();
						if (by == null) {
							m = mHandler.obtainMessage(0);
							mHandler.sendMessage(m);
						} else {
							m = mHandler.obtainMessage(1, by);
							mHandler.sendMessage(m);
						}
					}
					// Posts the uid to the bind endpoint. Status 0 posts message 2 and status 1
					// posts message 3. A null reply posts 4, after which the status read throws
					// and the catch below ends the task.
					if (type == 2) {
						JSONObject js = new JSONObject();
						js.put("uid", Default.json.getInt("uid"));
						BaseRequest request = new BaseRequest(Default.ip
								+ "/Apps/Mcenter/bindingAccount", js);
						JSONObject json = request.SendPostRequest();
						// Status values other than 0 and 1 post nothing, so the loading dialog
						// stays until another branch dismisses it.
						if (json == null) {
							m = mHandler.obtainMessage(4);
							mHandler.sendMessage(m);
						}
						if (json.getInt("status") == 0) {
							m = mHandler.obtainMessage(2, json);
							mHandler.sendMessage(m);
						}
						if (json.getInt("status") == 1) {
							m = mHandler.obtainMessage(3, json);
							mHandler.sendMessage(m);
						}
					}
					// Verify: posts the uid and sends the full user record back as message 6 on
					// status 1, message 5 on status 0, or message 7 when there is no reply.
					if (type == 3) {
						JSONObject js = new JSONObject();
						js.put("uid", Default.json.getInt("uid"));
						BaseRequest request = new BaseRequest(Default.ip
								+ "/Apps/verify/verify", js);
						JSONObject json = request.SendPostRequest();
						if (json == null) {
							m = mHandler.obtainMessage(7);
							mHandler.sendMessage(m);
						}
						if (json.getInt("status") == 0) {
							m = mHandler.obtainMessage(5, json);
							mHandler.sendMessage(m);
						}
						if (json.getInt("status") == 1) {
							m = mHandler.obtainMessage(6, json);
							mHandler.sendMessage(m);
						}
					}
					// Recharge: sends the uid and the typed amount; the codes are 9 (no reply), 12
					// (status 0) and 8 (status 1).
					if (type == 4) {
						JSONObject js = new JSONObject();
						js.put("uid", Default.json.getInt("uid"));
						js.put("chongzhi_money", chongzhi_money.getText()
								.toString());
						BaseRequest request = new BaseRequest(Default.ip
								+ "/Apps/Mcenter/recharge", js);
						JSONObject json = request.SendPostRequest();
						if (json == null) {
							m = mHandler.obtainMessage(9);
							mHandler.sendMessage(m);
						}
						if (json.getInt("status") == 0) {
							m = mHandler.obtainMessage(12, json);
							mHandler.sendMessage(m);
						}
						if (json.getInt("status") == 1) {
							m = mHandler.obtainMessage(8, json);
							mHandler.sendMessage(m);
						}
					}
					// Withdrawal to the mention endpoint, with the same reply codes as type 6: 11,
					// 13, 10.
					if (type == 5) {
						JSONObject js = new JSONObject();
						js.put("uid", Default.json.getInt("uid"));
						js.put("tixian_money", tixian_money.getText()
								.toString());
						BaseRequest request = new BaseRequest(Default.ip
								+ "/Apps/Mcenter/mention", js);
						JSONObject json = request.SendPostRequest();
						if (json == null) {
							m = mHandler.obtainMessage(11);
							mHandler.sendMessage(m);
						}
						if (json.getInt("status") == 0) {
							m = mHandler.obtainMessage(13, json);
							mHandler.sendMessage(m);
						}
						if (json.getInt("status") == 1) {
							m = mHandler.obtainMessage(10, json);
							mHandler.sendMessage(m);
						}
					}
					// Same request body as type 5 but posted to the hkmention endpoint; success
					// also lands in message 10, so both buttons share one signing path.
					if (type == 6) {
						JSONObject js = new JSONObject();
						js.put("uid", Default.json.getInt("uid"));
						js.put("tixian_money", tixian_money.getText().toString());
						BaseRequest request = new BaseRequest(Default.ip
								+ "/Apps/Mcenter/hkmention", js);
						JSONObject json = request.SendPostRequest();
						if (json == null) {
							m = mHandler.obtainMessage(11);
							mHandler.sendMessage(m);
						}
						if (json.getInt("status") == 0) {
							m = mHandler.obtainMessage(13, json);
							mHandler.sendMessage(m);
						}
						if (json.getInt("status") == 1) {
							m = mHandler.obtainMessage(10, json);
							mHandler.sendMessage(m);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
