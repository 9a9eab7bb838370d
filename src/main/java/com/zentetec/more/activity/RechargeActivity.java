/*
 * Recharge screen: the user picks a bank or a saved card, asks for an SMS code, then submits card,
 * mobile and code. The code request (type 200) and the payment (type 300) both go through
 * BodyHandler to RechargeHandler and share the fields built by request(). state blocks repeated
 * code requests until onFreshActivity gets the countdown's TIME_CODE. Choosing a saved card opens
 * UserCardActivity and copies the returned card into the form.
 */
package com.zentetec.more.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentetec.more.R;
import com.zentetec.more.adapter.BankAdapter;
import com.zentetec.more.basil.BaseActivity;
import com.zentetec.more.basil.CodeTimer;
import com.zentetec.more.basil.Conts;
import com.zentetec.more.bean.Bank;
import com.zentetec.more.bean.Card;
import com.zentetec.more.bean.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值（type 2）：选择银行或已用银行卡，短信验证后快捷支付
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {
	Handler handler;
	ProgressDialog progressDialog;
	CodeTimer codeTimer;
	Button sendCodeButton;

	private User user;
	private List<Bank> bankList;
	private ArrayList<Card> cardList;
	private Spinner bankSpinner;
	private EditText cardNoEdit;
	private EditText mobileEdit;
	private EditText codeEdit;
	// 1 可发送短信，2 发送中或倒计时
	private int state = 1;

	/**
	 * Lets other classes in the package put state back to 1 so the send button works again.
	 */
	static void setState(RechargeActivity activity, int state) {
		activity.state = state;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		resultCode = 300;
		initTitle(findViewById(R.id.recharge_title), getString(R.string.recharge), null)[0].setOnClickListener(this);

		handler = new RechargeHandler(this);
		user = (User) getIntent().getSerializableExtra("user");
		bankList = getIntent().getParcelableArrayListExtra("banklist");
		cardList = getIntent().getParcelableArrayListExtra("cardList");

		((TextView) findViewById(R.id.moneymoremore)).setText(getString(R.string.mdd_user_account) + user.getMddAccount());
		((TextView) findViewById(R.id.username)).setText(getString(R.string.username) + user.getRealname());
		((TextView) findViewById(R.id.idcard)).setText(getString(R.string.idcard) + user.getIdcard());
		((TextView) findViewById(R.id.amount)).setText(getString(R.string.amount) + user.getAmount());
		bankSpinner = (Spinner) findViewById(R.id.bank_spinner);
		bankSpinner.setAdapter(new BankAdapter(bankList, this));
		TextView cardNo = (TextView) findViewById(R.id.card_no);
		// The saved-card link only shows when at least one card was passed in.
		cardNo.setVisibility(cardList == null || cardList.isEmpty() ? View.GONE : View.VISIBLE);
		cardNo.setOnClickListener(this);
		cardNoEdit = (EditText) findViewById(R.id.cardno_edit);
		mobileEdit = (EditText) findViewById(R.id.mobile);
		codeEdit = (EditText) findViewById(R.id.message);
		sendCodeButton = (Button) findViewById(R.id.send_code);
		sendCodeButton.setOnClickListener(this);
		findViewById(R.id.recharge_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.left_btn) {
			// The title's back button behaves like the back key.
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
		} else if (id == R.id.card_no) {
			Intent intent = new Intent(this, UserCardActivity.class);
			intent.putParcelableArrayListExtra("cardList", cardList);
			// Request code 10; the chosen card comes back in onActivityResult as the card extra.
			startActivityForResult(intent, 10);
		} else if (id == R.id.send_code) {
			// Both fields are checked before state changes, so a rejected tap leaves sending open.
			if (state == 1 && checkCard()) {
				state = 2;
				sendCodeButton.setText(R.string.send_message);
				post(new BodyHandler(handler), Conts.getSendMessageAction(), request(), 200);
			}
		} else if (id == R.id.recharge_submit) {
			submitData();
		}
	}

	private boolean checkCard() {
		if (cardNoEdit.getText().length() == 0) {
			showToastResource(this, R.string.input_bank_card, 1);
			return false;
		}
		if (mobileEdit.getText().length() == 0) {
			showToastResource(this, R.string.input_mobile, 1);
			return false;
		}
		return true;
	}

	private Map<String, String> request() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", user.getRid());
		// BankCode is looked up by spinner position, so bankList and the spinner's adapter must
		// keep the same order.
		map.put("BankCode", bankList.get(bankSpinner.getSelectedItemPosition()).getCode());
		map.put("CardNo", cardNoEdit.getText().toString().trim());
		map.put("Mobile", mobileEdit.getText().toString().trim());
		return map;
	}

	@Override
	public void submitData(Object... paramsValue) {
		// Payment needs card, mobile and a non-empty code; it is not gated by the SMS state and
		// reuses request() with Code added.
		if (checkCard()) {
			if (codeEdit.getText().length() == 0) {
				showToastResource(this, R.string.input_msg_code, 1);
			} else {
				Map<String, String> map = request();
				map.put("Code", codeEdit.getText().toString().trim());
				progressDialog = ProgressDialog.show(this, null, getString(R.string.dialog_message));
				post(new BodyHandler(handler), Conts.getBankLoanAction(), map, 300);
			}
		}
	}

	/** 倒计时结束：可再次发送 */
	@Override
	public void onFreshActivity(Object... attachs) {
		// Integer.valueOf(...).equals accepts a null or non-Integer first attachment without
		// failing on unboxing.
		if (attachs != null && attachs.length > 0 && Integer.valueOf(CodeTimer.TIME_CODE).equals(attachs[0])) {
			codeTimer.cancel();
			state = 1;
			sendCodeButton.setText(R.string.send_msg_code);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data or without a card extra changes nothing.
		Card card = data == null ? null : (Card) data.getParcelableExtra("card");
		if (card != null) {
			cardNoEdit.setText(card.getCardNo());
			mobileEdit.setText(card.getMobile());
			// There is no break, so if several banks share a code the last match stays selected.
			for (int i = 0; i < bankList.size(); i++) {
				if (bankList.get(i).getCode().equals(card.getBankCode())) {
					bankSpinner.setSelection(i);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// codeTimer is only cancelled if one has been set.
		if (codeTimer != null) {
			codeTimer.cancel();
		}
		super.onDestroy();
	}
}
