/*
 * Robolectric tests, run against the server that ServerCase provides, of the invitation screen and
 * its share panel, the friend and bonus lists, the news and notice lists with their detail pages,
 * and buying a transferred debt. They reuse helpers from LoanInvestTest and RegisterLoginTest:
 * logIn signs a member in, and open builds a screen from an Intent. shared and sharedText read the
 * share panel, which is shown as the latest toast. The member shows in the link's invite number: 1
 * for wangwu, 2 for zhaoliu.
 */
package com.example.zzdai.activity;

import static com.example.zzdai.activity.LoanInvestTest.cell;
import static com.example.zzdai.activity.LoanInvestTest.listed;
import static com.example.zzdai.activity.LoanInvestTest.logIn;
import static com.example.zzdai.activity.LoanInvestTest.open;
import static com.example.zzdai.activity.LoanInvestTest.pull;
import static com.example.zzdai.activity.LoanInvestTest.row;
import static com.example.zzdai.activity.LoanInvestTest.shared;
import static com.example.zzdai.activity.LoanInvestTest.text;
import static com.example.zzdai.activity.RegisterLoginTest.click;
import static com.example.zzdai.activity.RegisterLoginTest.waitFor;
import static com.example.zzdai.activity.RegisterLoginTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zzdai.R;
import com.example.zzdai.ecom.Default;
import com.zentetec.more.NetworkTestRunner;
import com.zentetec.more.activity.AccountActivity;
import com.zentetec.more.activity.ControllerActivity;
import com.zentetec.more.activity.SdkFlow;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(NetworkTestRunner.class)
public class InviteNewsTransferTest extends ServerCase {

	@Test
	public void theInvitationShowsTheBonusTheInviteLinkTheFriendsAndTheirBonuses() throws Exception {
		// Makes sure /sdcard exists before the share step. The next test blocks the share image
		// paths under it.
		new File("/sdcard").mkdirs();
		logIn("wangwu", "wang123");
		Activity invitation = open(InvitationActivity.class, new Intent());
		waitFor(() -> text(invitation, R.id.act_invitation_text_bonus).equals("邀请好友成功投标\n立即送您千分之5的奖金"));
		click(invitation, R.id.share_btn);
		// The invite link is built from Default.ip, so it follows wherever the tests point the
		// app.
		String link = Default.ip + "/member/common/register?invite=1";
		String[] shared = shared();
		// shared()[0] is the panel's text and shared()[1] is the link decoded from its QR image.
		// The QR image must encode the link exactly, while the text only has to contain it.
		assertTrue(shared[0].contains("睡觉都赚钱！快扫我点我！^_^" + link));
		assertEquals(link, shared[1]);

		// listed taps the button, opens the screen it started and waits for that screen's rows.
		// Here the stub data gives two friends, with zhengshiyi in row 1.
		ListView friends = listed(invitation, R.id.tuiguang_btn, MyInvitationActivity.class);
		assertEquals(2, friends.getCount());
		assertEquals("zhengshiyi", cell(friends, 1, R.id.recharge_time));
		assertEquals("75元", cell(friends, 1, R.id.recharge_status));
		ListView bonuses = listed(invitation, R.id.bonus_btn, BonusListActivity.class);
		assertEquals(2, bonuses.getCount());
		assertEquals("好友zhengshiyi投标，奖金50元", cell(bonuses, 0, R.id.jjjl_status));
	}

	/** The text that the share panel shows. */
	private static String sharedText() {
		// Reads only the panel's first child, the text, so it still works when the QR image is
		// missing.
		return ((TextView) ((LinearLayout) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
	}

	@Test
	public void aShareWhoseQrImageCannotBeWrittenStillShowsItsText() throws Exception {
		// These are the image paths the share panel may write.
		File[] blocked = { new File("/sdcard/share.png"), new File("/sdcard/share_one.png"), new File("/sdcard/share_two.png"),
				new File("/sdcard/share_three.png") };
		for (File each : blocked) {
			// Each path is replaced by a directory of the same name, so a file can no longer be
			// written there.
			each.delete();
			each.mkdirs();
		}
		// The finally block deletes these now-empty directories, so later tests can write the
		// images again.
		try {
			logIn("zhaoliu", "zhao123");
			click(open(InvitationActivity.class, new Intent()), R.id.share_btn);
			// zhaoliu's link carries invite=2.
			assertTrue(sharedText().contains("register?invite=2"));
			for (Class<? extends Activity> empty : Arrays.asList(MyInvitationActivity.class, BonusListActivity.class)) {
				// The toast is reset so that the check below reads the panel opened by this tap,
				// not the one opened before it.
				ShadowToast.reset();
				Activity screen = open(empty, new Intent());
				TextView tips = (TextView) screen.findViewById(R.id.null_tips);
				// The tip only shows once the list has come back empty. Tapping it must still open
				// the share panel.
				waitFor(() -> tips.getVisibility() == View.VISIBLE);
				tips.performClick();
				assertTrue(sharedText().contains("register?invite=2"));
			}
			Object[][] details = { { CommonDartActivity.class, R.id.common_listview, CommonDartDetailActivity.class },
					{ CompanyDartActivity.class, R.id.company_listview, CompanyDartDetailActivity.class } };
			for (Object[] each : details) {
				@SuppressWarnings("unchecked")
				Activity detail = LoanInvestTest.tapRow((Class<? extends Activity>) each[0], (Integer) each[1], 0, (Class<? extends Activity>) each[2]);
				ShadowToast.reset();
				click(detail, R.id.more_btn);
				// The share button lives in the popup that more_btn opens, so it is looked up in
				// the application's latest popup window.
				shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_btn).performClick();
				assertTrue(sharedText().contains("register?invite=2"));
			}
		} finally {
			for (File each : blocked) {
				each.delete();
			}
		}
	}

	@Test
	public void newsAndNoticesListLoadMoreAndOpenADetail() {
		// Each row holds the list screen, its detail screen, the first title on page one and the
		// title of row 6 after loading more.
		Object[][] screens = { { NewsNoticeActivity.class, NewsNoticeDetailsActivity.class, "年末理财专场开启", "平台完成第三方资金托管对接" },
				{ SiteNoticeActivity.class, SiteNoticeDetailsActivity.class, "年度审计报告发布", "关于实名认证的公告" } };
		for (Object[] each : screens) {
			@SuppressWarnings("unchecked")
			Activity screen = open((Class<? extends Activity>) each[0], new Intent());
			ListView list = (ListView) screen.findViewById(R.id.current_listview);
			waitFor(() -> list.getCount() == 5);
			assertEquals(each[2], cell(list, 0, R.id.item_title));
			// Scrolls to row 4, the last of the five, and idles the looper so the list is laid out
			// at its end. A pull up from the bottom needs this before it can load more.
			list.setSelection(4);
			shadowOf(Looper.getMainLooper()).idle();
			pull(screen.findViewById(R.id.pull_refresh_view), -1);
			// The second page adds two rows, taking 5 rows to 7.
			waitFor(() -> list.getCount() == 7);
			assertEquals(each[3], cell(list, 6, R.id.item_title));

			shadowOf(list).performItemClick(6);
			@SuppressWarnings("unchecked")
			Activity detail = open((Class<? extends Activity>) each[1], shadowOf(screen).getNextStartedActivity());
			WebView page = (WebView) detail.findViewById(R.id.current_web_view);
			// The detail page is only checked once the WebView has loaded HTML that contains the
			// tapped row's title.
			waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null && shadowOf(page).getLastLoadDataWithBaseURL().data.contains((String) each[3]));
		}
		Activity notices = open(SiteNoticeActivity.class, new Intent());
		ListView list = (ListView) notices.findViewById(R.id.current_listview);
		waitFor(() -> list.getCount() == 5);
		ImageView picture = (ImageView) row(list, 0).findViewById(R.id.image_icon);
		// Waits until the row's picture has arrived, seen as a drawable 120 pixels wide.
		waitFor(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() == 120);
	}

	@Test
	public void aMemberBuysADebtThroughTheSdkAndTheServerShowsItSold() throws Exception {
		// Prepares the SDK payment service before the buy, as invest in LoanInvestTest does.
		SdkFlow.service();
		logIn("wangwu", "wang123");
		Activity transfer = open(TransferActivity.class, new Intent());
		ListView debts = (ListView) transfer.findViewById(R.id.transfer_listview);
		waitFor(() -> debts.getCount() == 2);
		assertEquals("宏远食品原料采购", cell(debts, 0, R.id.tv_title));
		assertEquals("购 买", cell(debts, 0, R.id.tv_buy_btn));
		row(debts, 0).findViewById(R.id.tv_buy_btn).performClick();
		// The buy starts ControllerActivity; SdkFlow then pays through AccountActivity with
		// pay001.
		SdkFlow.pay(SdkFlow.next(transfer, ControllerActivity.class), AccountActivity.class, "pay001");
		// The buyer's balance reaching 15000 on the server shows the purchase went through. Only
		// after that is the seller's balance checked.
		waitFor(() -> server.member("username", "wangwu").optDouble("mayuse") == 15000);
		assertEquals(5000, server.member("username", "zhengshiyi").getDouble("mayuse"), 0);

		Activity again = open(TransferActivity.class, new Intent());
		ListView after = (ListView) again.findViewById(R.id.transfer_listview);
		waitFor(() -> after.getCount() == 2);
		// A freshly opened list shows the bought row as finished instead of offering a buy.
		assertEquals("已完成", cell(after, 0, R.id.tv_buy_btn));
	}

	@Test
	public void buyingLoggedOutARefusedBuyAndAnEmptyList() {
		Activity transfer = open(TransferActivity.class, new Intent());
		ListView debts = (ListView) transfer.findViewById(R.id.transfer_listview);
		waitFor(() -> debts.getCount() == 2);
		// Logged out, a buy tap opens the login screen instead of buying.
		row(debts, 1).findViewById(R.id.tv_buy_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(transfer).getNextStartedActivity().getComponent().getClassName());

		logIn("zhengshiyi", "zheng123");
		// The same row tapped as zhengshiyi is refused with a toast.
		row(debts, 1).findViewById(R.id.tv_buy_btn).performClick();
		waitForToast("不能购买自己转让的债权");

		logIn("zhaoliu", "zhao123");
		Activity friends = open(MyInvitationActivity.class, new Intent());
		TextView tips = (TextView) friends.findViewById(R.id.null_tips);
		waitFor(() -> tips.getVisibility() == View.VISIBLE);
		// zhaoliu has invited no one, so the friends list shows its empty tip.
		assertEquals("您还没有邀请好友，点击返回", tips.getText().toString());
	}
}
