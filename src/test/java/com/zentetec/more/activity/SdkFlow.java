package com.zentetec.more.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zentetec.more.R;
import com.zentetec.more.basil.Conts;
import com.zentetec.more.bean.ParamMap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.payment.PaymentService;

/** Drives the SDK's screens against the payment stand-in as a caller and a person would. */
public final class SdkFlow {
	static final String HOST = "https://localhost";

	public static PaymentService service() throws Exception {
		return PaymentService.shared();
	}

	/** Starts ControllerActivity as the app does: the first action's full URL set, then type and params. */
	static ControllerActivity startController(int type, String firstAction, Map<String, String> params) throws Exception {
		// Called for PaymentService.shared() before the screen sends its first request.
		service();
		// The URL carries the full first action. Later actions are built from this value.
		Conts.setServiceUrl(HOST + firstAction);
		ParamMap map = new ParamMap();
		map.setMap(params);
		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("params", map);
		return Robolectric.buildActivity(ControllerActivity.class, intent).setup().get();
	}

	/** The params that a caller gives, reported to notifyUrl and unsigned. */
	public static Map<String, String> params(String notifyUrl, String... pairs) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Pairs alternate key and value. An odd count throws on the last key.
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		// Added last, these override the same keys if they appear in pairs. SignInfo is always
		// empty.
		map.put("NotifyURL", notifyUrl);
		map.put("SignInfo", "");
		return map;
	}

	/** Starts a recharge with the params AccountFragment builds. */
	public static ControllerActivity startRecharge(String mid, String amount, String notifyUrl) throws Exception {
		return startController(2, "/loan/toloanrecharge.action",
				params(notifyUrl, "RechargeMoneymoremore", mid, "PlatformMoneymoremore", "p1000", "OrderNo", "C" + System.nanoTime(),
						"Amount", amount, "RechargeType", "2", "FeeType", "", "RandomTimeStamp", "", "Remark1", "", "Remark2", "",
						"Remark3", ""));
	}

	/** Recharges through RechargeActivity with a new card and gives back the controller that ended. */
	public static ControllerActivity recharge(String mid, String amount, String cardNo, String mobile, String notifyUrl) throws Exception {
		ControllerActivity controller = startRecharge(mid, amount, notifyUrl);
		RechargeActivity recharge = next(controller, RechargeActivity.class);
		type(recharge, R.id.cardno_edit, cardNo);
		type(recharge, R.id.mobile, mobile);
		click(recharge.sendCodeButton);
		waitFor(() -> "短信发送成功，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		type(recharge, R.id.message, service().lastCode(mobile));
		click(recharge.findViewById(R.id.recharge_submit));
		handBack(controller, recharge);
		return controller;
	}

	public static void waitFor(BooleanSupplier condition) {
		// The limit is 15 s, checked every 20 ms. The main looper is idled each round so posted
		// work runs, while other threads get real time.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** Waits for the screen that the parent starts for a result and opens it. */
	public static <T extends Activity> T next(Activity parent, Class<T> type) {
		// Also stops when the parent finishes, so the assert reports its result instead of timing
		// out.
		waitFor(() -> parent.isFinishing() || shadowOf(parent).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
		assertNotNull("no screen was started; result " + resultCode(parent) + " " + (result(parent) == null ? null : result(parent).getExtras()), started);
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		// Built from the started intent, so the screen gets the extras the parent sent.
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** Types the pay password on the screen that the controller opens, submits it and hands the result back. */
	public static void pay(ControllerActivity controller, Class<? extends Activity> screen, String password) {
		Activity pay = next(controller, screen);
		type(pay, R.id.password_edit, password);
		click(pay.findViewById(R.id.submit));
		handBack(controller, pay);
	}

	/** Hands a finished screen's result to the screen that started it. */
	public static void handBack(Activity parent, Activity child) {
		waitFor(child::isFinishing);
		// Robolectric does not deliver the child's result on its own. This passes it to the
		// parent's onActivityResult.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(View view) {
		view.performClick();
		// Idled so work posted by the click runs before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int resultCode(Activity activity) {
		return shadowOf(activity).getResultCode();
	}

	static Intent result(Activity activity) {
		return shadowOf(activity).getResultIntent();
	}
}
