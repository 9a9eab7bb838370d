/*
 * Runs every pull-to-refresh list through three conditions: offline, an empty first page, and rows
 * that include one without an id. It also checks that a pull whose request failed does not stop
 * the next pull from loading. A screen counts as still loading while any of its dialogs is
 * showing. offline, answering and holding come from ServerCase and are set before the screen they
 * affect is opened.
 */
package com.example.zzdai.activity;

import static com.example.zzdai.activity.LoanInvestTest.loaded;
import static com.example.zzdai.activity.LoanInvestTest.logIn;
import static com.example.zzdai.activity.LoanInvestTest.open;
import static com.example.zzdai.activity.LoanInvestTest.pull;
import static com.example.zzdai.activity.RegisterLoginTest.waitFor;
import static com.example.zzdai.activity.RegisterLoginTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.zzdai.R;
import com.example.zzdai.ecom.Default;
import com.zentetec.more.NetworkTestRunner;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The pull-to-refresh lists, on the answers and conditions that their first page can meet. */
@RunWith(NetworkTestRunner.class)
public class ListPullTest extends ServerCase {
	/**
	 * Pairs each list screen with the id of its pull view. The first eight screens use
	 * recharge_pull_refresh_view and the rest use pull_refresh_view.
	 */
	private static final Object[][] SCREENS = { { CapitalDetailActivity.class, R.id.recharge_pull_refresh_view },
			{ RechargeHistoryActivity.class, R.id.recharge_pull_refresh_view }, { CashRecordsActivity.class, R.id.recharge_pull_refresh_view },
			{ TenderBonusActivity.class, R.id.recharge_pull_refresh_view }, { MyCompanyDartActivity.class, R.id.recharge_pull_refresh_view },
			{ MyLoanActivity.class, R.id.recharge_pull_refresh_view }, { MyInvitationActivity.class, R.id.recharge_pull_refresh_view },
			{ BonusListActivity.class, R.id.recharge_pull_refresh_view }, { NewsNoticeActivity.class, R.id.pull_refresh_view },
			{ SiteNoticeActivity.class, R.id.pull_refresh_view }, { TransferActivity.class, R.id.pull_refresh_view },
			{ CompanyDartActivity.class, R.id.pull_refresh_view }, { CommonDartActivity.class, R.id.pull_refresh_view },
			{ ZhizhilistActivity.class, R.id.pull_refresh_view } };

	/** Whether a dialog of the screen is showing. */
	private static boolean loading(Activity screen) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			Context context = dialog.getContext();
			// A dialog's context may be a wrapper around the activity, for example a themed one.
			// The loop unwraps base contexts until it reaches this screen or a context that is not
			// a wrapper.
			while (context != screen && context instanceof ContextWrapper) {
				context = ((ContextWrapper) context).getBaseContext();
			}
			// Only a dialog that belongs to this screen and is still showing counts. Dialogs of
			// other screens in the shown list are ignored.
			if (context == screen && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Opens the screen, brings it back once while its first page loads, and waits for that page. */
	@SuppressWarnings("unchecked")
	private Activity loadedTwice(Object screen) {
		holding = true;
		ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) screen, new Intent()).setup();
		// The whole pause-to-resume round trip runs while holding is set. Waiting for the dialog
		// only starts after holding is cleared.
		controller.pause().stop().restart().start().resume();
		holding = false;
		waitFor(() -> !loading(controller.get()));
		return controller.get();
	}

	private static void scrollTo(ListView list, int row) {
		list.setSelection(row);
		// Idling lets the selection lay the list out before the next gesture.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachListPullsOfflineOnAnEmptyPageAndPastARowWithoutAnId() throws Exception {
		logIn("wangwu", "wang123");
		for (Object[] each : SCREENS) {
			// Offline, both pull directions must end in the same network toast. offline(false)
			// runs before the next part opens its screen.
			offline(true);
			@SuppressWarnings("unchecked")
			Activity off = open((Class<? extends Activity>) each[0], new Intent());
			pull(off.findViewById((Integer) each[1]), 1);
			assertEquals(each[0] + " offline", "请检查网络链接", ShadowToast.getTextOfLatestToast());
			pull(off.findViewById((Integer) each[1]), -1);
			assertEquals("请检查网络链接", ShadowToast.getTextOfLatestToast());
			offline(false);

			// Both list and dlist are empty arrays, so a screen reading either key finds no rows.
			answering("{\"status\":1,\"list\":[],\"dlist\":[]}");
			// This empty answer goes to a screen brought back once while loading. The pulls that
			// follow must still give the no-new-data and no-more-data toasts.
			Activity empty = loadedTwice(each[0]);
			pull(empty.findViewById((Integer) each[1]), 1);
			assertEquals(each[0] + " empty", "没有新数据", ShadowToast.getTextOfLatestToast());
			pull(empty.findViewById((Integer) each[1]), -1);
			assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

			// The first row has no id. Pulls past it must keep working.
			String rows = "[{\"borrow_name\":\"a\"},{\"id\":5,\"borrow_name\":\"b\"}]";
			answering("{\"status\":1,\"list\":" + rows + ",\"dlist\":" + rows + "}");
			@SuppressWarnings("unchecked")
			Activity unnumbered = open((Class<? extends Activity>) each[0], new Intent());
			ViewGroup pullView = (ViewGroup) unnumbered.findViewById((Integer) each[1]);
			// The list is the pull view's second child.
			ListView list = (ListView) pullView.getChildAt(1);
			waitFor(() -> list.getCount() == 2 && !loading(unnumbered));
			scrollTo(list, 1);
			pull(pullView, -1);
			// Each answer carries two rows, so the count goes from 2 to 4 on a pull up, then to 6
			// on a pull down from the top.
			waitFor(() -> list.getCount() == 4 && !loading(unnumbered));
			scrollTo(list, 0);
			pull(pullView, 1);
			waitFor(() -> list.getCount() == 6 && !loading(unnumbered));
		}
	}

	@Test
	public void aPullWhoseRequestFailedLetsTheNextPullLoad() throws Exception {
		Activity screen = open(CompanyDartActivity.class, new Intent());
		ListView list = loaded(screen, R.id.company_listview);
		String ip = Default.ip;
		// The socket binds a free port and is closed at once. Default.ip then points at a port
		// where nothing listens, so requests fail to connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			Default.ip = "http://127.0.0.1:" + closed.getLocalPort();
		}
		scrollTo(list, 4);
		pull(screen.findViewById(R.id.pull_refresh_view), -1);
		// The failed request must first close its dialog. Only then is the address restored.
		waitFor(() -> !loading(screen));
		Default.ip = ip;
		pull(screen.findViewById(R.id.pull_refresh_view), -1);
		// The retried pull appends the second page, taking the 5 rows to 7. This shows the failure
		// left the list able to load again.
		waitFor(() -> list.getCount() == 7);
	}
}
