/*
 * Account opening form. On start it loads the image code through a BaseThread of type 100. The
 * image code must be filled in before an SMS code (type 200) or email code (type 201) can be
 * requested, and before the final submit (type 202). Each request has its own flag, set from -1 to
 * 1 before sending and reset only through the static setters, so repeat taps do nothing while a
 * request is out. Submit checks the fields in order, then posts the caller's params plus the form
 * fields to the register action.
 */
package com.zentetec.more.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentetec.more.R;
import com.zentetec.more.adapter.QuestionAdapter;
import com.zentetec.more.basil.BaseActivity;
import com.zentetec.more.basil.BaseHttpClient;
import com.zentetec.more.basil.BaseThread;
import com.zentetec.more.basil.Conts;
import com.zentetec.more.bean.ParamMap;
import com.zentetec.more.bean.User;

import java.util.HashMap;
import java.util.Map;

/**
 * 开户（flag 6）：登录密码、支付密码、安保问题、图形验证码、短信与邮箱验证码
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	Handler handler;
	ProgressDialog progressDialog;
	/**
	 * Both timers get 60000 and 1000 below and are told apart by the last argument, 1 for SMS and
	 * 2 for email.
	 */
	SmsCountDownTimer msgCodeTimer;
	SmsCountDownTimer emailCodeTimer;
	Button sendMsgCodeButton;
	Button sendEmailCodeButton;
	ImageView codeImage;

	private User user;
	private ParamMap paramMap;
	private EditText loginPasswordEdit;
	private EditText loginPasswordAgainEdit;
	private EditText payPasswordEdit;
	private EditText payPasswordAgainEdit;
	private Spinner questionSpinner;
	private EditText answerEdit;
	private EditText imageCodeEdit;
	private EditText msgCodeEdit;
	private EditText emailCodeEdit;

	// -1 空闲，1 请求中
	private int msgCodeState = -1;
	private int emailCodeState = -1;
	/**
	 * registerLoading guards the final submit and codeLoading the image code load.
	 */
	private int registerLoading = -1;
	private int codeLoading = -1;

	/**
	 * The four static setters let other classes in the package return a flag to -1 so the matching
	 * action works again.
	 */
	static void setMsgCodeState(RegisterActivity activity, int state) {
		activity.msgCodeState = state;
	}

	static void setEmailCodeState(RegisterActivity activity, int state) {
		activity.emailCodeState = state;
	}

	static void setRegisterLoading(RegisterActivity activity, int state) {
		activity.registerLoading = state;
	}

	static void setCodeLoading(RegisterActivity activity, int state) {
		activity.codeLoading = state;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		resultCode = 100;
		// The title's back button is handled in onClick like the back key.
		initTitle(findViewById(R.id.register_title), getString(R.string.register_title), null)[0].setOnClickListener(this);

		handler = new RegisterHandler(this);
		user = (User) getIntent().getSerializableExtra("user");
		paramMap = (ParamMap) getIntent().getSerializableExtra("params");

		((TextView) findViewById(R.id.name)).setText(getString(R.string.name) + user.getRealname());
		((TextView) findViewById(R.id.idcard)).setText(getString(R.string.idcard) + user.getIdcard());
		((TextView) findViewById(R.id.mobile)).setText(getString(R.string.mobile) + user.getMobile());
		((TextView) findViewById(R.id.email)).setText(getString(R.string.email) + user.getEmail());
		loginPasswordEdit = (EditText) findViewById(R.id.login_password);
		loginPasswordAgainEdit = (EditText) findViewById(R.id.login_psd_align);
		payPasswordEdit = (EditText) findViewById(R.id.pay_psd);
		payPasswordAgainEdit = (EditText) findViewById(R.id.pay_psd_align);
		questionSpinner = (Spinner) findViewById(R.id.quest_one_spinner);
		// Questions come from Conts; submitData treats position 0 as no choice.
		questionSpinner.setAdapter(new QuestionAdapter(Conts.getQuestions(), this));
		answerEdit = (EditText) findViewById(R.id.answer_edit);
		imageCodeEdit = (EditText) findViewById(R.id.input_image_code);
		codeImage = (ImageView) findViewById(R.id.code_image);
		codeImage.setOnClickListener(this);

		View msgLayout = findViewById(R.id.send_msg_code_layout);
		// Both included layouts reuse the code_text and send_code ids, so each view is looked up
		// inside its own layout.
		msgCodeEdit = (EditText) msgLayout.findViewById(R.id.code_text);
		sendMsgCodeButton = (Button) msgLayout.findViewById(R.id.send_code);
		sendMsgCodeButton.setText(R.string.send_msg_code);
		sendMsgCodeButton.setOnClickListener(this);
		View emailLayout = findViewById(R.id.send_email_code_layout);
		emailCodeEdit = (EditText) emailLayout.findViewById(R.id.code_text);
		emailCodeEdit.setHint(R.string.email_code);
		sendEmailCodeButton = (Button) emailLayout.findViewById(R.id.send_code);
		sendEmailCodeButton.setText(R.string.send_email_code);
		sendEmailCodeButton.setOnClickListener(this);
		// The email row is hidden when the user has no email; EmailCode is still sent, as whatever
		// text the hidden field holds.
		emailLayout.setVisibility(user.getEmail() == null || user.getEmail().length() == 0 ? View.GONE : View.VISIBLE);
		findViewById(R.id.register_submit).setOnClickListener(this);

		msgCodeTimer = new SmsCountDownTimer(this, 60000, 1000, 1);
		emailCodeTimer = new SmsCountDownTimer(this, 60000, 1000, 2);
		// Load the first image code as soon as the screen is built.
		loadImageCode();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.left_btn) {
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
		} else if (id == R.id.code_image) {
			loadImageCode();
		} else if (v == sendMsgCodeButton) {
			// The flag is set before posting, so a second tap before the reset is ignored; a
			// missing image code leaves the flag at -1.
			if (msgCodeState == -1 && checkImageCode()) {
				msgCodeState = 1;
				sendCode("1", "Mobile", user.getMobile(), 200);
			}
		} else if (v == sendEmailCodeButton) {
			if (emailCodeState == -1 && checkImageCode()) {
				emailCodeState = 1;
				sendCode("2", "Email", user.getEmail(), 201);
			}
		} else if (id == R.id.register_submit) {
			submitData();
		}
	}

	private void loadImageCode() {
		if (codeLoading == -1) {
			codeLoading = 1;
			// No params map is given; type 100 marks this as the image code load.
			BaseThread thread = new BaseThread(handler, null, BaseHttpClient.getHttpClient());
			thread.setType(100);
			thread.start();
		}
	}

	private boolean checkImageCode() {
		if (imageCodeEdit.getText().length() == 0) {
			showToastResource(this, R.string.input_image_code, 1);
			return false;
		}
		return true;
	}

	private void sendCode(String sendType, String key, String value, int type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("tempid", user.getRid());
		map.put("SendType", sendType);
		map.put(key, value);
		// The typed image code goes with every code request.
		map.put("ImageCode", imageCodeEdit.getText().toString());
		post(handler, Conts.getSendRegisterCode(), map, type);
	}

	@Override
	public void submitData(Object... paramsValue) {
		String loginPassword = loginPasswordEdit.getText().toString();
		String payPassword = payPasswordEdit.getText().toString();
		if (loginPassword.length() == 0) {
			showToastResource(this, R.string.input_login_pad, 1);
		} else if (!loginPassword.equals(loginPasswordAgainEdit.getText().toString())) {
			showToastResource(this, R.string.login_psd_error, 1);
		} else if (payPassword.length() == 0) {
			showToastResource(this, R.string.input_pay_psd, 1);
		} else if (!payPassword.equals(payPasswordAgainEdit.getText().toString())) {
			showToastResource(this, R.string.pay_psd_error, 1);
		} else if (questionSpinner.getSelectedItemPosition() <= 0) {
			showToastResource(this, R.string.question_choose, 1);
		} else if (answerEdit.getText().length() == 0) {
			showToastResource(this, R.string.question_hint, 1);
		} else if (checkImageCode()) {
			if (msgCodeEdit.getText().length() == 0) {
				showToastResource(this, R.string.input_msg_code, 1);
			} else if (registerLoading == -1) {
				registerLoading = 1;
				// Copy the caller's params so the form fields leave paramMap's own map unchanged.
				Map<String, String> map = new HashMap<String, String>(paramMap.getMap());
				map.put("tempid", user.getRid());
				map.put("LoginPassword", loginPassword);
				map.put("PayPassword", payPassword);
				map.put("Question", String.valueOf(questionSpinner.getSelectedItemPosition()));
				map.put("Answer", answerEdit.getText().toString());
				map.put("ImageCode", imageCodeEdit.getText().toString());
				map.put("MobileCode", msgCodeEdit.getText().toString());
				map.put("EmailCode", emailCodeEdit.getText().toString());
				progressDialog = ProgressDialog.show(this, null, getString(R.string.dialog_message));
				post(handler, Conts.getRegisterAccount(), map, 202);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Both timers are created in onCreate, so they are cancelled here along with any open
		// dialog.
		msgCodeTimer.cancel();
		emailCodeTimer.cancel();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
