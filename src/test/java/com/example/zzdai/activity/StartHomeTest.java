/*
 * Drives the splash, the main screen and its account tab against the test app server, and through
 * SdkFlow against the payment SDK's screens. splash runs the logo screen until it starts the main
 * screen, whose intent carries the banner images; later tests build MainActivity from that intent
 * or from an empty one. The lifecycle test finds the home tab's banner threads by their stack
 * traces. It also uses ServerCase's holding flag so a reply arrives after its screen is destroyed.
 * The long test walks a new member from registration through certification, opening the payment
 * account, recharge, card binding and withdrawal, checking the server's record and the account tab
 * after each step.
 */
package com.example.zzdai.activity;

import static com.example.zzdai.activity.LoanInvestTest.logIn;
import static com.example.zzdai.activity.LoanInvestTest.open;
import static com.example.zzdai.activity.LoanInvestTest.text;
import static com.example.zzdai.activity.RegisterLoginTest.click;
import static com.example.zzdai.activity.RegisterLoginTest.type;
import static com.example.zzdai.activity.RegisterLoginTest.waitFor;
import static com.example.zzdai.activity.RegisterLoginTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.example.zzdai.R;
import com.example.zzdai.ecom.Default;
import com.zentetec.more.NetworkTestRunner;
import com.zentetec.more.activity.ControllerActivity;
import com.zentetec.more.activity.OpenAccountTest;
import com.zentetec.more.activity.RechargeActivity;
import com.zentetec.more.activity.RegisterActivity;
import com.zentetec.more.activity.SdkFlow;
import com.zentetec.more.activity.WithdrawDepositActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.app.AppServer;

@RunWith(NetworkTestRunner.class)
public class StartHomeTest extends ServerCase {

	/** Runs the splash until it starts the main screen: the intent it starts it with. */
	static Intent splash() {
		Activity logo = Robolectric.buildActivity(LogoActivity.class, new Intent()).setup().get();
		// peekNextStartedActivity leaves the intent in place, so the condition can be checked
		// again and again, and the intent is then taken below.
		waitFor(() -> shadowOf(logo).peekNextStartedActivity() != null);
		return shadowOf(logo).getNextStartedActivity();
	}

	private static String started(Activity from, int button) {
		click(from, button);
		// Taking the started intent consumes it, so the next click's intent is the one read next
		// time.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theSplashOpensTheMainScreenWithBannersBroadcastLinesAndEntries() {
		Intent intent = splash();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals(3, intent.getStringArrayListExtra("image_array").size());
		// The splash hands three banner images on, and the pager makes one page for each.
		assertEquals(3, ((ViewPager) main.findViewById(R.id.adv_pager)).getAdapter().getCount());
		ViewFlipper lines = (ViewFlipper) main.findViewById(R.id.ViewFlipper);
		waitFor(() -> lines.getChildCount() == 2);
		assertEquals("恭喜z***i成功投资宏远食品原料采购5000元", ((TextView) lines.getChildAt(0)).getText().toString());

		// Each button is paired with the screen it should start; account_tab leads to login
		// because no one is logged in.
		Object[][] entries = { { R.id.btn_qy, CompanyDartActivity.class }, { R.id.btn_sb, CommonDartActivity.class },
				{ R.id.btn_zzlc, ZhizhilistActivity.class }, { R.id.main_login, LoginActivity.class },
				{ R.id.main_reg, RRegisterActivity.class }, { R.id.news_btn, NewsNoticeActivity.class },
				{ R.id.notice_btn, SiteNoticeActivity.class }, { R.id.transfer_btn, TransferActivity.class },
				{ R.id.account_tab, LoginActivity.class } };
		for (Object[] entry : entries) {
			assertEquals(((Class<?>) entry[1]).getName(), started(main, (Integer) entry[0]));
		}
	}

	/** The home tab's banner loops that are running. */
	private static Set<Thread> bannerLoops() {
		Set<Thread> loops = new HashSet<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> each : Thread.getAllStackTraces().entrySet()) {
			// A thread counts while any frame of its stack mentions FinancingFragment.
			if (Arrays.toString(each.getValue()).contains("FinancingFragment")) {
				loops.add(each.getKey());
			}
		}
		return loops;
	}

	/** Lets the replies to requests already sent come in and be handled. */
	private static void settle() throws InterruptedException {
		// Fifty rounds of idling plus a 20 ms sleep give about one second for replies to arrive on
		// other threads and be posted back.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void theMainScreenShowsEachFetchOnceAndLetsGoOfItsLoopAndLateReplies() throws Exception {
		// Loops already running from earlier tests are noted so only this screen's loop is
		// counted.
		Set<Thread> earlier = bannerLoops();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, splash()).setup();
		ViewFlipper lines = (ViewFlipper) controller.get().findViewById(R.id.ViewFlipper);
		waitFor(() -> lines.getChildCount() == 2);
		View first = lines.getChildAt(0);
		back(controller);
		// Coming back replaces the first line, while the count stays at two instead of growing.
		waitFor(() -> lines.getChildAt(0) != first);
		assertEquals(2, lines.getChildCount());

		Set<Thread> loops = bannerLoops();
		loops.removeAll(earlier);
		assertEquals(1, loops.size());
		controller.pause().stop().destroy();
		// After destroy, the screen's loop thread must end.
		waitFor(() -> !loops.iterator().next().isAlive());

		logIn("wangwu", "wang123");
		answering("{\"status\":1,\"list\":[{\"data\":\"恭喜\"}],\"username\":\"wangwu\",\"mayuse\":0,\"collect\":0}");
		// The server now counts requests but holds its answers, so the account tab's request is
		// still unanswered when its screen is destroyed. Releasing it and settling delivers that
		// reply to a destroyed screen without failing the test.
		holding = true;
		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		click(left.get(), R.id.account_tab);
		left.pause().stop().destroy();
		holding = false;
		settle();

		Default.ip = "http://127.0.0.1:" + server.port();
		// The account tab is clicked with no network. Once the device is online and logged in
		// again, that same screen must still show the name.
		offline(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		click(main, R.id.account_tab);
		offline(false);
		logIn("wangwu", "wang123");
		waitFor(() -> text(main, R.id.account_name).equals("wangwu"));
	}

	/** Brings the main screen back to the front, as after the SDK's screens close. */
	private static void back(ActivityController<MainActivity> main) {
		// Runs pause through restart to resume, so whatever the screen does on coming back to the
		// front runs again.
		main.pause().stop().restart().start().resume();
	}

	/** The account tab's prompt to certify first, confirmed: the certification screen that it opens. */
	private static Activity certify(MainActivity main, String prompt, Class<? extends Activity> screen) {
		// Waits for the dialog showing exactly this prompt, confirms it, and opens the screen the
		// main screen started for a result.
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
				&& prompt.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		return open(screen, shadowOf(main).getNextStartedActivityForResult().intent);
	}

	@Test
	public void aNewMemberCertifiedAndApprovedOpensThePaymentAccountRechargesAndWithdraws() throws Exception {
		SdkFlow.service();
		RRegisterActivity form = RegisterLoginTest.filledForm("qianba", "13900000008");
		click(form, R.id.btn_register);
		waitForToast("注册成功，立即登录吧！");
		// Login is built from the intent that registration started for a result.
		LoginActivity login = RegisterLoginTest.login(shadowOf(form).getNextStartedActivityForResult().intent, "qianba", "abc12345");
		waitFor(login::isFinishing);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		MainActivity main = controller.get();
		click(main, R.id.account_tab);
		waitFor(() -> text(main, R.id.account_name).equals("qianba"));
		assertEquals("0.00元", text(main, R.id.account_money));
		assertEquals("未绑定", text(main, R.id.is_bangding));
		assertEquals("qianba", text(main, R.id.tab_account));

		click(main, R.id.tuoguan_btn);
		// The first click asks for real-name certification. After it is submitted, the next click
		// reports review pending, and following the link mailed to the reviewer approves it.
		Activity name = certify(main, "您尚未实名认证，确认要认证吗?", NameAuthentActivity.class);
		type(name, R.id.et_real_name, "钱八");
		type(name, R.id.et_idcard, "110101199008080088");
		click(name, R.id.enter);
		waitFor(name::isFinishing);
		click(main, R.id.tuoguan_btn);
		waitForToast("您的实名认证正在审核中");
		assertEquals("实名认证审核通过", ProfileTest.openLink(server.lastSent(AppServer.REVIEWER)));

		click(main, R.id.tuoguan_btn);
		ControllerActivity open = SdkFlow.next(main, ControllerActivity.class);
		// Clears earlier toasts so waits on the SDK's toasts cannot match one shown before.
		ShadowToast.reset();
		RegisterActivity register = OpenAccountTest.fillRegister(open, "13900000008");
		OpenAccountTest.typeSmsCode(register, SdkFlow.service().lastCode("13900000008"));
		click(register, com.zentetec.more.R.id.register_submit);
		SdkFlow.handBack(open, register);
		// The server sets escrow to 1 once the SDK reports the account opened; coming back then
		// shows the account as bound.
		waitFor(() -> server.member("username", "qianba").optInt("escrow") == 1);
		back(controller);
		waitFor(() -> text(main, R.id.is_bangding).equals("已绑定"));

		click(main, R.id.chongzhi_btn);
		// Recharge first asks for email certification. Following the mailed link sets
		// email_status, which Default.json shows once the screen comes back.
		Activity email = certify(main, "您尚未认证邮箱，确认要认证吗?", EmailAuthentActivity.class);
		type(email, R.id.et_email, "qianba@example.com");
		click(email, R.id.post_btn);
		waitForToast("认证邮件已发送，请登录邮箱完成认证");
		ProfileTest.openLink(server.lastSent("qianba@example.com"));
		back(controller);
		waitFor(() -> Default.json.optInt("email_status") == 1);
		click(main, R.id.chongzhi_btn);
		Dialog amount = ShadowDialog.getLatestDialog();
		((TextView) amount.findViewById(R.id.et_email_user)).setText("1000");
		amount.findViewById(R.id.post_enter).performClick();
		ControllerActivity charge = SdkFlow.next(main, ControllerActivity.class);
		RechargeActivity recharge = SdkFlow.next(charge, RechargeActivity.class);
		type(recharge, com.zentetec.more.R.id.cardno_edit, "6216610100002233445");
		type(recharge, com.zentetec.more.R.id.mobile, "13900000008");
		click(recharge, com.zentetec.more.R.id.send_code);
		waitForToast("短信发送成功，请注意查收");
		type(recharge, com.zentetec.more.R.id.message, SdkFlow.service().lastCode("13900000008"));
		click(recharge, com.zentetec.more.R.id.recharge_submit);
		SdkFlow.handBack(charge, recharge);
		waitFor(() -> server.member("username", "qianba").optDouble("mayuse") == 1000);
		back(controller);
		// The recharged 1000 shows with a thousands separator.
		waitFor(() -> text(main, R.id.account_money).equals("1,000.00元"));

		click(main, R.id.tixian_btn);
		// Withdrawal first needs a bank card. bindCard binds one on the screen the tab started,
		// and bank_status becomes 1.
		waitForToast("您没有绑定银行账户，请先绑定");
		ProfileTest.bindCard(open(BindingBankActivity.class, shadowOf(main).getNextStartedActivityForResult().intent), "6216610100002233445");
		back(controller);
		waitFor(() -> Default.json.optInt("bank_status") == 1);
		click(main, R.id.tixian_btn);
		Dialog withdrawal = ShadowDialog.getLatestDialog();
		((TextView) withdrawal.findViewById(R.id.et_tixian)).setText("300");
		withdrawal.findViewById(R.id.pt_enter).performClick();
		SdkFlow.pay(SdkFlow.next(main, ControllerActivity.class), WithdrawDepositActivity.class, "pay456");
		// Withdrawing 300 with the pay password leaves 1000 - 300 = 700.
		waitFor(() -> server.member("username", "qianba").optDouble("mayuse") == 700);
		back(controller);
		waitFor(() -> text(main, R.id.account_money).equals("700.00元"));
	}

	@Test
	public void certificationPromptsAnEmptyRechargeAndTheLinksOnceLoggedIn() {
		logIn("zhaoliu", "zhao123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		// Once logged in, the main screen hides its login and register buttons.
		assertEquals(View.GONE, main.findViewById(R.id.main_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_reg).getVisibility());
		click(main, R.id.account_tab);
		waitFor(() -> text(main, R.id.account_name).equals("zhaoliu"));
		click(main, R.id.chongzhi_btn);
		Dialog prompt = ShadowDialog.getLatestDialog();
		// zhaoliu has no certified email, so recharge prompts first, and confirming opens the
		// email certification screen.
		assertEquals("您尚未认证邮箱，确认要认证吗?", ((TextView) prompt.findViewById(R.id.message)).getText().toString());
		prompt.findViewById(R.id.confirm_btn).performClick();
		assertEquals(EmailAuthentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		logIn("wangwu", "wang123");
		MainActivity member = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		click(member, R.id.account_tab);
		waitFor(() -> text(member, R.id.account_name).equals("wangwu"));
		click(member, R.id.chongzhi_btn);
		// wangwu passes the certification checks, so the amount dialog opens; submitting it empty
		// is refused on the device.
		ShadowDialog.getLatestDialog().findViewById(R.id.post_enter).performClick();
		assertEquals("金额不能为空", ShadowToast.getTextOfLatestToast());
	}
}
