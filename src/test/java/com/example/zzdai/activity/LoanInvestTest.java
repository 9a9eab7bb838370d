/*
 * Helpers shared by the other screen tests, and tests of the loan lists, buying through the SDK
 * and the loan detail screens. Screens are built and resumed with Robolectric against the
 * ServerCase server. Each helper that reads a list builds row views from the adapter, and waits by
 * polling until data has arrived. pull sends a synthetic drag and idles the main looper, and
 * shared decodes the share panel's QR image with ZXing. Buying runs detail, pay dialog,
 * ControllerActivity, AccountActivity and then back to the detail. The server's records and the
 * SDK balance are checked afterwards.
 */
package com.example.zzdai.activity;

import static com.example.zzdai.activity.RegisterLoginTest.click;
import static com.example.zzdai.activity.RegisterLoginTest.type;
import static com.example.zzdai.activity.RegisterLoginTest.waitFor;
import static com.example.zzdai.activity.RegisterLoginTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zzdai.R;
import com.example.zzdai.ecom.Default;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zentetec.more.NetworkTestRunner;
import com.zentetec.more.activity.AccountActivity;
import com.zentetec.more.activity.ControllerActivity;
import com.zentetec.more.activity.SdkFlow;

import java.io.File;
import java.math.BigDecimal;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(NetworkTestRunner.class)
public class LoanInvestTest extends ServerCase {

	static void logIn(String name, String password) {
		// Login counts as done once LoginActivity is finishing; callers can then open screens as
		// that member.
		LoginActivity login = RegisterLoginTest.login(new Intent(), name, password);
		waitFor(login::isFinishing);
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup runs create, start and resume, so anything the screen loads on start is already
		// requested when this returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The list, once the loans have arrived. */
	static ListView loaded(Activity screen, int id) {
		ListView list = (ListView) screen.findViewById(id);
		// Returns as soon as at least one row is present; callers needing an exact count wait
		// again.
		waitFor(() -> list.getCount() > 0);
		return list;
	}

	static View row(ListView list, int row) {
		// Building the row with a null convertView gives a fresh view from the adapter's data,
		// whatever is on screen; row must be below getCount().
		return list.getAdapter().getView(row, null, list);
	}

	static String cell(ListView list, int row, int id) {
		return ((TextView) row(list, row).findViewById(id)).getText().toString();
	}

	/** Taps a row of a menu screen and opens the screen it starts, once its records have loaded. */
	static ListView listed(Activity menu, int button, Class<? extends Activity> screen) {
		click(menu, button);
		// getNextStartedActivity consumes the Intent, so each tap can be read this way only once.
		// The opened screen must hold its list under recharge_listview.
		Activity shown = open(screen, shadowOf(menu).getNextStartedActivity());
		ListView list = (ListView) shown.findViewById(R.id.recharge_listview);
		waitFor(() -> list.getCount() > 0);
		return list;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A finger pulling the view's content down from its top (1) or up from its bottom (-1), then letting go. */
	static void pull(View view, int direction) {
		long time = SystemClock.uptimeMillis();
		// The drag starts 20 px inside the edge it pulls from, then makes five moves of 60 px. A
		// pull down on a 800 px view goes from y 20 to 320; a pull up goes from 780 to 480.
		float y = direction > 0 ? 20 : view.getHeight() - 20;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 5; i++) {
			y += direction * 60;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, 100, y, 0));
		// Runs what the gesture posted to the main looper, so callers can read toasts and rows
		// right after.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the list as the home tab does and taps a row: the detail screen that the tap starts. */
	static Activity tapRow(Class<? extends Activity> screen, int listId, int row, Class<? extends Activity> detail) {
		Activity shownList = open(screen, new Intent());
		return opensRow(shownList, loaded(shownList, listId), row, detail);
	}

	@Test
	public void eachListShowsItsLoansLoadsMoreOnAPullAndOpensTheTappedDetail() {
		// Each row holds the screen, its list id, the first title as loaded, the title of row 6
		// after loading more, the first title after sorting by amount, and the detail screen
		// class.
		Object[][] lists = {
				{ CompanyDartActivity.class, R.id.company_listview, "恒通贸易进口垫款", "华丰建材流动资金周转", "安达建筑工程垫资", CompanyDartDetailActivity.class },
				{ CommonDartActivity.class, R.id.common_listview, "个人购车借款", "个人装修借款", "个人经营周转", CommonDartDetailActivity.class },
				{ ZhizhilistActivity.class, R.id.common_listview, "智智理财第7期", "智智理财第1期", "智智理财第5期", CommonDartDetailActivity.class } };
		for (Object[] each : lists) {
			@SuppressWarnings("unchecked")
			Activity screen = open((Class<? extends Activity>) each[0], new Intent());
			ListView list = loaded(screen, (Integer) each[1]);
			View pullView = screen.findViewById(R.id.pull_refresh_view);
			assertEquals(5, list.getCount());
			assertEquals(each[2], cell(list, 0, R.id.title));
			// Sorting by rate first shows that a tapped row still opens its own loan in the sorted
			// order.
			click(screen, R.id.btn_rate);
			opensRow(screen, list, 1, (Class<? extends Activity>) each[5]);

			// Selects the last of the five rows and lays it out, so the pull up starts at the
			// list's end and loads a second page: 5 rows become 7.
			list.setSelection(4);
			shadowOf(Looper.getMainLooper()).idle();
			pull(pullView, -1);
			waitFor(() -> list.getCount() == 7);
			assertEquals(each[3], cell(list, 6, R.id.title));

			// Back at the top, a pull down on a list that is already current only shows the
			// no-new-data toast.
			list.setSelection(0);
			shadowOf(Looper.getMainLooper()).idle();
			pull(pullView, 1);
			waitForToast("没有新数据");

			click(screen, R.id.btn_money);
			assertEquals(each[4], cell(list, 0, R.id.title));
			opensRow(screen, list, 1, (Class<? extends Activity>) each[5]);
		}
	}

	/** Taps a row: the detail that opens shows the loan of that row, in the order shown. */
	static Activity opensRow(Activity screen, ListView list, int row, Class<? extends Activity> detail) {
		shadowOf(list).performItemClick(row);
		// The list starts its detail for a result, so the Intent is taken from the for-result
		// queue and checked to target the expected class.
		Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(detail.getName(), next.getComponent().getClassName());
		Activity shown = open(detail, next);
		// The title is read from the same row after the tap. The detail must show that loan, not
		// the row's position in another order.
		String title = cell(list, row, R.id.title);
		waitFor(() -> title.equals(text(shown, R.id.dart_name)));
		return shown;
	}

	/** Buys through the detail's pay dialog and the SDK's transfer screen (type 4), to its result on the detail. */
	static void invest(Activity detail, String amount) throws Exception {
		SdkFlow.service();
		// The pay dialog is the latest dialog once invest_btn is tapped; its amount field is
		// filled before confirming.
		click(detail, R.id.invest_btn);
		Dialog pay = ShadowDialog.getLatestDialog();
		((TextView) pay.findViewById(R.id.et_email_user)).setText(amount);
		pay.findViewById(R.id.post_enter).performClick();
		ControllerActivity controller = SdkFlow.next(detail, ControllerActivity.class);
		SdkFlow.pay(controller, AccountActivity.class, "pay001");
		// handBack returns the SDK's result to the detail. The success toast only appears after
		// that.
		SdkFlow.handBack(detail, controller);
		waitForToast("购买成功");
	}

	@Test
	public void aMemberInvestsInALoanThroughTheSdkAndTheServerRecordsIt() throws Exception {
		// Records the SDK account's balance before buying. BigDecimal equality also compares
		// scale, so 500.00 is subtracted with two decimals.
		BigDecimal paid = SdkFlow.service().balance("m0001");
		logIn("wangwu", "wang123");
		Activity detail = tapRow(CommonDartActivity.class, R.id.common_listview, 0, CommonDartDetailActivity.class);
		int before = server.investments.size();
		invest(detail, "500");
		// The server's investment count must grow by exactly one before the balances are checked.
		waitFor(() -> server.investments.size() == before + 1);
		// wangwu's available balance ends at 19500 and loan 20 has 500 invested.
		assertEquals(19500, server.member("username", "wangwu").getDouble("mayuse"), 0);
		assertEquals(500, server.loan(20, false).getDouble("invested"), 0);
		assertEquals(paid.subtract(new BigDecimal("500.00")), SdkFlow.service().balance("m0001"));

		// A detail opened afresh after the buy lists one investment record. It shows the buyer's
		// name masked as w****u and the amount as ￥500.0元.
		Activity again = tapRow(CommonDartActivity.class, R.id.common_listview, 0, CommonDartDetailActivity.class);
		click(again, R.id.loan_info_btn);
		WebView description = (WebView) again.findViewById(R.id.wPager).findViewById(R.id.webView_info);
		assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("个人购车借款"));
		ListView records = (ListView) again.findViewById(R.id.current_listview);
		waitFor(() -> records.getCount() == 1);
		View record = records.getAdapter().getView(0, null, records);
		assertEquals("w****u", ((TextView) record.findViewById(R.id.invest_people)).getText().toString());
		assertEquals("￥500.0元", ((TextView) record.findViewById(R.id.invest_money)).getText().toString());
	}

	@Test
	public void aMemberBuysCompanyLoanSharesThroughTheSdk() throws Exception {
		logIn("wangwu", "wang123");
		Activity detail = tapRow(CompanyDartActivity.class, R.id.company_listview, 1, CompanyDartDetailActivity.class);
		assertEquals("￥60.0万元", text(detail, R.id.need_money));
		invest(detail, "2000");
		// Waits for the server's loan 16 to count 2000 invested. A new detail then shows the
		// shares left after the buy.
		waitFor(() -> server.loan(16, true).optDouble("invested") == 2000);
		Activity again = tapRow(CompanyDartActivity.class, R.id.company_listview, 1, CompanyDartDetailActivity.class);
		waitFor(() -> "598份".equals(text(again, R.id.transfer_leave)));
	}

	@Test
	public void anAmountOffTheLoansLimitsIsRefusedWithItsMessage() {
		logIn("wangwu", "wang123");
		Activity detail = tapRow(CommonDartActivity.class, R.id.common_listview, 1, CommonDartDetailActivity.class);
		click(detail, R.id.invest_btn);
		Dialog pay = ShadowDialog.getLatestDialog();
		((TextView) pay.findViewById(R.id.et_email_user)).setText("50");
		pay.findViewById(R.id.post_enter).performClick();
		assertEquals("购买金额必须为100.0的整倍", ShadowToast.getTextOfLatestToast());
		((TextView) pay.findViewById(R.id.et_email_user)).setText("50100");
		pay.findViewById(R.id.post_enter).performClick();
		waitForToast("投资金额不能大于还需金额50000元");
		((TextView) pay.findViewById(R.id.et_email_user)).setText("20100");
		pay.findViewById(R.id.post_enter).performClick();
		waitForToast("您的可用余额不足");
	}

	@Test
	public void investingLoggedOutOpensTheLogin() {
		Activity detail = tapRow(ZhizhilistActivity.class, R.id.common_listview, 0, CommonDartDetailActivity.class);
		// Logged out, the invest button opens the login screen instead of the pay dialog.
		click(detail, R.id.invest_btn);
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theCalculatorShowsTheEarningsOfAnAmountAndRefusesNone() {
		Activity detail = tapRow(CommonDartActivity.class, R.id.common_listview, 0, CommonDartDetailActivity.class);
		click(detail, R.id.more_btn);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.calculator_btn).performClick();
		Activity calculator = open(CalculatorActivity.class, shadowOf(detail).getNextStartedActivity());
		// Confirming with no amount shows a toast, and no result is computed.
		click(calculator, R.id.post_enter);
		assertEquals("请输入投资金额！", ShadowToast.getTextOfLatestToast());
		type(calculator, R.id.et_js_money, "1000");
		click(calculator, R.id.post_enter);
		// For 1000 the three results are 115元, 40元 and 15元. A lone dot is refused with the range
		// toast.
		waitFor(() -> "115元".equals(text(calculator, R.id.tx_pingtai)));
		assertEquals("40元", text(calculator, R.id.tx_jijin));
		assertEquals("15元", text(calculator, R.id.tx_yinhang));
		type(calculator, R.id.et_js_money, ".");
		click(calculator, R.id.post_enter);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("计算金额只能在"));
	}

	@Test
	public void aDetailThatDidNotLoadTakesNoAmountAndOpensNoCalculator() throws Exception {
		logIn("wangwu", "wang123");
		Object[][] lists = { { CommonDartActivity.class, R.id.common_listview, CommonDartDetailActivity.class },
				{ CompanyDartActivity.class, R.id.company_listview, CompanyDartDetailActivity.class } };
		for (Object[] each : lists) {
			// Each round points the app at the server again, because the round before leaves
			// Default.ip on a closed port.
			pointAtServer();
			@SuppressWarnings("unchecked")
			Activity screen = open((Class<? extends Activity>) each[0], new Intent());
			shadowOf(loaded(screen, (Integer) each[1])).performItemClick(0);
			Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
			// Binding port 0 and closing the socket gives an address that refuses connections. The
			// detail opened next fails to load its loan.
			try (ServerSocket closed = new ServerSocket(0)) {
				Default.ip = "http://127.0.0.1:" + closed.getLocalPort();
			}
			@SuppressWarnings("unchecked")
			Activity detail = open((Class<? extends Activity>) each[2], next);
			Dialog shown = ShadowDialog.getLatestDialog();
			// The detail's loading dialog must close after the failure before buttons are tapped.
			waitFor(() -> !shown.isShowing());
			click(detail, R.id.invest_btn);
			assertEquals("请检查网络链接", ShadowToast.getTextOfLatestToast());
			// Tapping invest shows the network toast and opens no new dialog: the latest dialog is
			// still the closed loading one.
			assertTrue(shown == ShadowDialog.getLatestDialog() && !shown.isShowing());
			// The toast is reset, so the calculator check sees only its own toast.
			ShadowToast.reset();
			click(detail, R.id.more_btn);
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.calculator_btn).performClick();
			assertEquals("请检查网络链接", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void sortingAColumnOverAndBackKeepsRowsOfEqualValuesInTheirOrder() {
		Activity screen = open(CompanyDartActivity.class, new Intent());
		ListView list = loaded(screen, R.id.company_listview);
		// Three clicks sort by progress, reverse, then sort back. Rows with equal progress must
		// return in the same order as after the first click.
		click(screen, R.id.btn_progress);
		String first = titles(list);
		click(screen, R.id.btn_progress);
		click(screen, R.id.btn_progress);
		assertEquals(first, titles(list));
	}

	private static String titles(ListView list) {
		// Joins every title with a trailing space into one string, so two orders compare with one
		// assertEquals.
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			titles.append(cell(list, i, R.id.title)).append(' ');
		}
		return titles.toString();
	}

	@Test
	public void shareShowsTheTextAndAQrCodeOfTheLink() throws Exception {
		new File("/sdcard").mkdirs();
		Activity detail = tapRow(CompanyDartActivity.class, R.id.company_listview, 0, CompanyDartDetailActivity.class);
		click(detail, R.id.more_btn);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_btn).performClick();
		String[] shared = shared();
		// Logged out, the shared link is Default.ip alone. After logIn as wangwu it becomes the
		// register link with invite=1.
		assertTrue(shared[0].contains("睡觉都赚钱！快扫我点我！^_^" + Default.ip));
		assertEquals(Default.ip, shared[1]);
		logIn("wangwu", "wang123");
		click(detail, R.id.more_btn);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_btn).performClick();
		assertEquals(Default.ip + "/member/common/register?invite=1", shared()[1]);
	}

	/** What the share panel shows: its text, and the link that its QR image encodes. */
	static String[] shared() throws Exception {
		// The share panel is the latest toast's view. Child 0 is the text and child 1 an ImageView
		// holding a BitmapDrawable.
		LinearLayout shown = (LinearLayout) ShadowToast.getLatestToast().getView();
		Bitmap qr = ((BitmapDrawable) ((ImageView) shown.getChildAt(1)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// The pixels go through ZXing's luminance source and hybrid binarizer. QRCodeReader throws
		// if it finds no QR code, which fails the calling test.
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
		return new String[] { ((TextView) shown.getChildAt(0)).getText().toString(), new QRCodeReader().decode(image).getText() };
	}
}
