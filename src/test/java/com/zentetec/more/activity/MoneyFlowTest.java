/*
 * Drives the SDK's money screens end to end: each test starts ControllerActivity through SdkFlow
 * with a type and a first action, then opens each screen the controller starts, fills it and
 * clicks it. Finished screens hand their results back, and the test then checks the controller's
 * result code, its result extras and the balance PaymentService reports. PaymentService.shared()
 * is one service for every test, so balances are read before and after a flow and only the
 * difference is asserted. Each order number carries System.nanoTime(), so every run sends a fresh
 * one.
 */
package com.zentetec.more.activity;

import static com.zentetec.more.activity.SdkFlow.click;
import static com.zentetec.more.activity.SdkFlow.handBack;
import static com.zentetec.more.activity.SdkFlow.next;
import static com.zentetec.more.activity.SdkFlow.params;
import static com.zentetec.more.activity.SdkFlow.pay;
import static com.zentetec.more.activity.SdkFlow.recharge;
import static com.zentetec.more.activity.SdkFlow.result;
import static com.zentetec.more.activity.SdkFlow.resultCode;
import static com.zentetec.more.activity.SdkFlow.startController;
import static com.zentetec.more.activity.SdkFlow.startRecharge;
import static com.zentetec.more.activity.SdkFlow.type;
import static com.zentetec.more.activity.SdkFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zentetec.more.NetworkTestRunner;
import com.zentetec.more.R;
import com.zentetec.more.basil.Conts;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(NetworkTestRunner.class)
public class MoneyFlowTest {
	@Test
	public void rechargeAddsTheAmount() throws Exception {
		// The balance is read before the recharge, because earlier tests may already have moved
		// money on this account.
		BigDecimal before = SdkFlow.service().balance("m0002");
		ControllerActivity controller = recharge("m0002", "300", "6222020200112233445", "13900000002", "");
		// For a recharge (type 2) the controller ends with result code 300 and a "code" extra of
		// 88; the other flows check 88 against their own result codes.
		assertEquals(300, resultCode(controller));
		assertEquals(88, result(controller).getIntExtra("code", 0));
		assertNotNull(result(controller).getStringExtra("LoanNo"));
		assertEquals(before.add(new BigDecimal("300.00")), SdkFlow.service().balance("m0002"));
	}

	@Test
	public void aCardChosenFromTheUsedCardsFillsTheRechargeForm() throws Exception {
		// This first recharge records 6228480011223344556 among m0002's used cards, so the second
		// recharge's form offers the card list.
		recharge("m0002", "10", "6228480011223344556", "13900000002", "");
		ControllerActivity controller = startRecharge("m0002", "20", "");
		RechargeActivity recharge = next(controller, RechargeActivity.class);
		View cards = recharge.findViewById(R.id.card_no);
		assertEquals(View.VISIBLE, cards.getVisibility());
		click(cards);
		UserCardActivity userCard = next(recharge, UserCardActivity.class);
		ListView list = (ListView) userCard.findViewById(R.id.card_list);
		// Robolectric's ListView has no child rows until populateItems runs, and performItemClick
		// needs them.
		shadowOf(list).populateItems();
		// This picks the last row, so the test relies on the card used most recently being listed
		// last.
		int last = list.getCount() - 1;
		shadowOf(list).performItemClick(last);
		assertEquals("6228480011223344556", userCard.selectedCard.getCardNo());
		// right_btn confirms the choice, and handBack passes UserCardActivity's result to the
		// recharge form, which fills the card number and the mobile.
		click(userCard.findViewById(R.id.right_btn));
		handBack(recharge, userCard);
		assertEquals("6228480011223344556", ((TextView) recharge.findViewById(R.id.cardno_edit)).getText().toString());
		assertEquals("13900000002", ((TextView) recharge.findViewById(R.id.mobile)).getText().toString());
	}

	@Test
	public void withdrawTakesTheAmountAfterThePayPassword() throws Exception {
		BigDecimal before = SdkFlow.service().balance("m0004");
		recharge("m0004", "500", "6222020200998877665", "13900000004", "");
		// The withdraw is of 200 with FeePercent 0.5 and an empty FeeMax, after a recharge of 500
		// on the same account.
		ControllerActivity controller = startController(3, "/loan/toloanwithdraws.action",
				params("", "WithdrawMoneymoremore", "m0004", "PlatformMoneymoremore", "p1000", "OrderNo", "W" + System.nanoTime(), "Amount", "200",
						"FeePercent", "0.5", "FeeMax", "", "FeeRate", "", "CardNo", "", "CardType", "", "BankCode", "",
						"BranchBankName", "", "Province", "", "City", "", "RandomTimeStamp", "", "Remark1", "", "Remark2", "", "Remark3", ""));
		WithdrawDepositActivity withdraw = next(controller, WithdrawDepositActivity.class);
		// 200 less 199.00 is a fee of 1.00, which is 0.5 percent of 200.
		assertEquals("到账金额：199.00", ((TextView) withdraw.findViewById(R.id.account_reallaccount)).getText().toString());

		// A wrong password must only raise the toast and leave the screen open, so the right
		// password is then typed on the same screen.
		type(withdraw, R.id.password_edit, "wrong4");
		click(withdraw.findViewById(R.id.submit));
		waitFor(() -> "支付密码输入错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(withdraw.isFinishing());
		type(withdraw, R.id.password_edit, "pay004");
		click(withdraw.findViewById(R.id.submit));
		handBack(controller, withdraw);
		assertEquals(400, resultCode(controller));
		assertEquals(88, result(controller).getIntExtra("code", 0));
		// The net change is +500 recharged − 200 withdrawn = +300.
		assertEquals(before.add(new BigDecimal("300.00")), SdkFlow.service().balance("m0004"));
	}

	@Test
	public void transferMovesTheLoanAmount() throws Exception {
		BigDecimal before = SdkFlow.service().balance("m0003");
		// The single loan entry moves 100 from m0001 to m0003 in batch 1.
		JSONObject loan = new JSONObject().put("TransferName", "投标").put("Amount", "100").put("LoanInMoneymoremore", "m0003")
				.put("OrderNo", "T" + System.nanoTime()).put("LoanOutMoneymoremore", "m0001").put("Remark", "").put("BatchNo", "1")
				.put("FullAmount", "").put("SecondaryJsonList", "");
		ControllerActivity controller = startController(4, "/loan/loan.action",
				params("", "LoanJsonList", loan.toString(), "PlatformMoneymoremore", "p1000", "TransferAction", "1", "Action", "1",
						"TransferType", "2", "NeedAudit", "1", "RandomTimeStamp", ""));
		pay(controller, AccountActivity.class, "pay001");
		assertEquals(500, resultCode(controller));
		assertEquals(88, result(controller).getIntExtra("code", 0));
		assertNotNull(result(controller).getStringExtra("loanNo"));
		// m0003 must have gained exactly the 100 of the loan entry.
		assertEquals(before.add(new BigDecimal("100.00")), SdkFlow.service().balance("m0003"));
	}

	@Test
	public void aCheckedTransferReplyMissingASectionEndsAsNotCompleted() throws Exception {
		// This entry has fewer fields than the one in transferMovesTheLoanAmount, and the reply is
		// fed to the handler by hand instead of coming from a submit.
		JSONObject loan = new JSONObject().put("TransferName", "投标").put("Amount", "100").put("LoanInMoneymoremore", "m0003")
				.put("OrderNo", "T" + System.nanoTime()).put("LoanOutMoneymoremore", "m0001");
		ControllerActivity controller = startController(4, "/loan/loan.action",
				params("", "LoanJsonList", loan.toString(), "PlatformMoneymoremore", "p1000", "TransferAction", "1", "Action", "1",
						"TransferType", "2", "NeedAudit", "1", "RandomTimeStamp", ""));
		AccountActivity account = next(controller, AccountActivity.class);
		// A progress dialog is set on the screen first, as it would be during a real request,
		// before the handler runs.
		account.progressDialog = ProgressDialog.show(account, null, "");
		// The message has what 1, arg1 200 and a one-entry JSON array as obj; a list reply gives
		// JsonUtil.parseEnterTransfer a "blocked" entry from its first item and a "check" entry
		// from its second, so this reply lacks the second.
		account.handler.handleMessage(Message.obtain(null, 1, 200, 0, "[{\"ResultCode\":88}]"));
		// Nothing is handed back to the controller here, so AccountActivity's own result is
		// checked.
		assertEquals(500, resultCode(account));
		assertEquals(103, result(account).getIntExtra("code", 0));
	}

	@Test
	public void authorizationOpensTheTypesAfterThePayPassword() throws Exception {
		Map<String, String> params = params("", "MoneymoremoreId", "m0001", "PlatformMoneymoremore", "p1000");
		// Every key that Conts.getAuthorizationParams() lists must be in the params; the key is
		// the assertion message, so a missing one is named.
		for (String key : Conts.getAuthorizationParams()) {
			assertNotNull(key, params.get(key));
		}
		ControllerActivity controller = startController(5, "/loan/toloanauthorize.action", params);
		pay(controller, AuthorizationActivity.class, "pay001");
		assertEquals(600, resultCode(controller));
		assertEquals(88, result(controller).getIntExtra("code", 0));
		// The result carries the authorization types joined with commas.
		assertEquals("1,2,3", result(controller).getStringExtra("AuthorizeType"));
	}

	@Test
	public void aRefusedFirstAnswerEndsWithItsCode() throws Exception {
		// m9999 gets a refusal in the first answer, so the controller finishes without starting a
		// screen; waiting on isFinishing replaces next.
		ControllerActivity controller = startRecharge("m9999", "5", "");
		waitFor(controller::isFinishing);
		assertEquals(300, resultCode(controller));
		assertEquals(1, result(controller).getIntExtra("code", 0));
		// The refusal's code and message come back unchanged in the controller's result.
		assertEquals("充值账户不存在", result(controller).getStringExtra("message"));
	}
}
