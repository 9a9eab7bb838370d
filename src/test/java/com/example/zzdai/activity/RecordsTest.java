/*
 * Checks the record screens, all filled from the test app server: capital details, recharge
 * history, tender bonus, capital statistics, the member's investments and the borrower's loans.
 * The first test makes its own records first, two investments and one recharge. It then waits on
 * the server balance so every list is read after those records exist. Lists are reached through
 * LoanInvestTest's listed, cell, pull and tapRow helpers, and paging is driven by selecting the
 * last row and pulling. The last test covers an empty list's tip and a request sent to a closed
 * port.
 */
package com.example.zzdai.activity;

import static com.example.zzdai.activity.LoanInvestTest.cell;
import static com.example.zzdai.activity.LoanInvestTest.invest;
import static com.example.zzdai.activity.LoanInvestTest.listed;
import static com.example.zzdai.activity.LoanInvestTest.logIn;
import static com.example.zzdai.activity.LoanInvestTest.open;
import static com.example.zzdai.activity.LoanInvestTest.pull;
import static com.example.zzdai.activity.LoanInvestTest.tapRow;
import static com.example.zzdai.activity.LoanInvestTest.text;
import static com.example.zzdai.activity.RegisterLoginTest.click;
import static com.example.zzdai.activity.RegisterLoginTest.waitFor;
import static com.example.zzdai.activity.RegisterLoginTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zzdai.R;
import com.example.zzdai.ecom.Default;
import com.zentetec.more.NetworkTestRunner;
import com.zentetec.more.activity.SdkFlow;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(NetworkTestRunner.class)
public class RecordsTest extends ServerCase {

	@Test
	public void capitalAndInvestmentScreensShowTheMembersOwnRecordsAndAddThemUp() throws Exception {
		logIn("wangwu", "wang123");
		invest(tapRow(CommonDartActivity.class, R.id.common_listview, 0, CommonDartDetailActivity.class), "500");
		invest(tapRow(CompanyDartActivity.class, R.id.company_listview, 1, CompanyDartDetailActivity.class), "2000");
		// Recharges 300 through the payment SDK flow; its notice goes to the recharge notify path
		// at Default.ip.
		SdkFlow.recharge("m0001", "300", "6222020200556677889", "13900000001", Default.ip + "/Apps/Notify/recharge");
		// The balance after all three records; 17800 is also what the statistics screen shows as
		// usable.
		waitFor(() -> server.member("username", "wangwu").optDouble("mayuse") == 17800);

		Activity capital = open(CapitalManageActivity.class, new Intent());
		ListView trading = listed(capital, R.id.capital_detail_btn, CapitalDetailActivity.class);
		// The three records are the recharge and the two investments, latest first: the 300
		// recharge on row 0 and the 2000 investment on row 1.
		assertEquals(3, trading.getCount());
		assertEquals("300元", cell(trading, 0, R.id.recharge_money));
		assertEquals("充值", cell(trading, 0, R.id.recharge_status));
		assertEquals("-2000元", cell(trading, 1, R.id.recharge_money));
		// Selecting the last row and pulling asks for another page. With only three records, the
		// screen toasts that there is no more.
		trading.setSelection(2);
		pull((View) trading.getParent(), -1);
		waitForToast("没有更多数据");
		ListView charges = listed(capital, R.id.recharge_history_btn, RechargeHistoryActivity.class);
		assertEquals("充值成功", cell(charges, 0, R.id.recharge_status));
		ListView bonus = listed(capital, R.id.tender_bonus_btn, TenderBonusActivity.class);
		assertEquals("投标奖励：安达建筑工程垫资", cell(bonus, 0, R.id.recharge_time));
		assertEquals("20元", cell(bonus, 0, R.id.recharge_status));

		click(capital, R.id.capital_statistics_btn);
		Activity statistics = open(CapitalStatisticsActivity.class, shadowOf(capital).getNextStartedActivity());
		waitFor(() -> text(statistics, R.id.tv_canuse).equals("17800.00元"));
		// The total 20300 is the usable 17800 plus the 2500 invested, which is 500 plus 2000.
		assertEquals("20300.00元", text(statistics, R.id.tv_all_money));
		assertEquals("300.00元", text(statistics, R.id.tv_payonline));
		assertEquals("300.00元", text(statistics, R.id.tv_iomoney));
		assertEquals("2500.00元", text(statistics, R.id.tv_ljtz));
		assertEquals("327.50元", text(statistics, R.id.tv_interest_collection));
		assertEquals("20.00元", text(statistics, R.id.tv_ireward));

		Activity investments = open(InvestManageActivity.class, new Intent());
		ListView common = listed(investments, R.id.my_common_btn, MyCommonDartActivity.class);
		assertEquals(1, common.getCount());
		// The common investment row shows the borrower's name and the rate, not an amount.
		assertEquals("sunqi", cell(common, 0, R.id.recharge_time));
		assertEquals("11.5%", cell(common, 0, R.id.recharge_status));
		ListView company = listed(investments, R.id.my_company_btn, MyCompanyDartActivity.class);
		assertEquals("2000元", cell(company, 0, R.id.recharge_money));
		assertEquals("12个月", cell(company, 0, R.id.recharge_status));
	}

	@Test
	public void myLoansListTheBorrowersLoansAndLoadMore() throws Exception {
		logIn("sunqi", "sun123");
		Activity loans = open(MyLoanActivity.class, new Intent());
		ListView list = (ListView) loans.findViewById(R.id.recharge_listview);
		// The first page shows five loans; pulling at row 4 loads five more, to ten.
		waitFor(() -> list.getCount() == 5);
		assertEquals("2026-12-09", cell(list, 0, R.id.recharge_time));
		assertEquals("70000元", cell(list, 0, R.id.recharge_money));
		assertEquals("招标中", cell(list, 0, R.id.recharge_status));
		shadowOf(list).performItemClick(1);
		// Tapping a loan opens the company loan detail screen, which fills in the loan's name from
		// the server.
		Activity loan = open(CompanyDartDetailActivity.class, shadowOf(loans).getNextStartedActivity());
		waitFor(() -> "个人购车借款".equals(text(loan, R.id.dart_name)));
		list.setSelection(4);
		pull(loans.findViewById(R.id.recharge_pull_refresh_view), -1);
		waitFor(() -> list.getCount() == 10);
	}

	@Test
	public void anEmptyListAndARefusedRequest() throws Exception {
		logIn("zhaoliu", "zhao123");
		Activity bonus = open(TenderBonusActivity.class, new Intent());
		TextView tips = (TextView) bonus.findViewById(R.id.null_tips);
		// With no bonus records, the tip view is shown instead of rows.
		waitFor(() -> tips.getVisibility() == View.VISIBLE);
		assertEquals("您还没有投标奖励，点击返回", tips.getText().toString());

		// Binds a free port and closes it at once, so Default.ip points where nothing listens and
		// the request is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			Default.ip = "http://127.0.0.1:" + closed.getLocalPort();
		}
		open(RechargeHistoryActivity.class, new Intent());
		waitForToast("请检查网络连接");
	}
}
