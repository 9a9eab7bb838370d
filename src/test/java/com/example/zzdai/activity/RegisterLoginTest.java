/*
 * Covers registration and login, and supplies the helpers the other screen tests import: waitFor,
 * waitForToast, type, click, filledForm and login. A registration asks the server for an SMS code,
 * reads it back from the server's sent messages and submits. Login tests then read the saved
 * preferences and Default.json that the login screen fills. people is a static counter bumped
 * before each registration, so each test in one run gets a new phone number and username.
 */
package com.example.zzdai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.example.zzdai.R;
import com.example.zzdai.ecom.Default;
import com.zentetec.more.NetworkTestRunner;
import com.zentetec.more.activity.SdkFlow;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(NetworkTestRunner.class)
public class RegisterLoginTest extends ServerCase {
	/**
	 * Starts at 10, so the first registration uses 11: phone 15800001100 and username newuser11.
	 */
	private static int people = 10;

	static void waitFor(BooleanSupplier condition) {
		// Hands the condition to SdkFlow.waitFor, so every test waits the same way.
		SdkFlow.waitFor(condition);
	}

	static void waitForToast(String text) {
		// Only the latest toast is compared, so an earlier toast with the same text that is still
		// the latest also satisfies it.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling the main looper lets work the click handler posted run before the next step;
		// replies from the server still need a wait.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the form with valid values and an SMS code asked for and received. */
	static RRegisterActivity filledForm(String name, String phone) {
		// setup runs create, start and resume, so the form's views are ready to type into.
		RRegisterActivity register = Robolectric.buildActivity(RRegisterActivity.class, new Intent()).setup().get();
		type(register, R.id.et_phone, phone);
		click(register, R.id.bt_yzm);
		waitForToast("验证码已发送");
		String sms = server.lastSent(phone);
		// The code is the last six characters of the SMS the server recorded for the phone.
		type(register, R.id.et_yzm, sms.substring(sms.length() - 6));
		// The username goes into the et_email field.
		type(register, R.id.et_email, name);
		type(register, R.id.et_password, "abc12345");
		type(register, R.id.et_confirm_password, "abc12345");
		// Ticks the agreement; a second click unticks it, as the form test shows.
		click(register, R.id.image_change_btn);
		return register;
	}

	static LoginActivity login(Intent intent, String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login, R.id.et_username, name);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		return login;
	}

	@Test
	public void aNewMemberRegistersThenLogsIn() throws Exception {
		String phone = "1580000" + (++people) + "00";
		RRegisterActivity register = filledForm("newuser" + people, phone);
		click(register, R.id.btn_register);
		waitForToast("注册成功，立即登录吧！");

		Intent next = shadowOf(register).getNextStartedActivity();
		// Registration starts login with the new phone already in the username field, so login is
		// clicked without typing.
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals(phone, ((TextView) login.findViewById(R.id.et_username)).getText().toString());
		click(login, R.id.btn_login);
		waitFor(login::isFinishing);
		SharedPreferences remembered = login.getSharedPreferences("zzdapp", 0);
		assertEquals(phone, remembered.getString("name", null));
		// Login remembers the name under zzdapp but must not store the password.
		assertFalse(remembered.contains("password"));
		assertEquals("newuser" + people, Default.json.getString("username"));
		assertNotNull(Default.json.get("mayuse"));
		// The first broadcast the app sent has the action dcy.
		assertEquals("dcy", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void theRegisterFormRefusesWhatItChecks() {
		RRegisterActivity register = filledForm("", "1580000" + (++people) + "00");
		click(register, R.id.btn_register);
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_email, "member" + people);
		type(register, R.id.et_password, "abc");
		click(register, R.id.btn_register);
		// Each value fixed uncovers the next check: length 6 to 16, matching confirmation,
		// agreement, an SMS code present, then the server's check of the code.
		assertEquals("密码长度为6-16个字符", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_password, "abc12399");
		click(register, R.id.btn_register);
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_password, "abc12345");
		click(register, R.id.image_change_btn);
		click(register, R.id.btn_register);
		assertEquals("请同意网贷协议", ShadowToast.getTextOfLatestToast());
		click(register, R.id.image_change_btn);
		String code = ((TextView) register.findViewById(R.id.et_yzm)).getText().toString();
		type(register, R.id.et_yzm, "");
		click(register, R.id.btn_register);
		assertEquals("请输入手机验证码", ShadowToast.getTextOfLatestToast());
		// Chooses a code sure to differ from the real one.
		type(register, R.id.et_yzm, code.equals("111111") ? "222222" : "111111");
		click(register, R.id.btn_register);
		waitForToast("验证码错误");
		assertFalse(register.isFinishing());

		RRegisterActivity again = Robolectric.buildActivity(RRegisterActivity.class, new Intent()).setup().get();
		type(again, R.id.et_phone, "13900000001");
		click(again, R.id.bt_yzm);
		// A phone already among the server's members is refused as soon as a code is asked for.
		waitForToast("该手机号已被注册");
	}

	@Test
	public void aWrongPasswordIsRefusedAndAResetPasswordLogsIn() throws Exception {
		LoginActivity wrong = login(new Intent(), "zhaoliu", "nothis1");
		waitForToast("用户名或密码错误");
		assertFalse(wrong.isFinishing());

		click(wrong, R.id.remember_pass_btn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.et_email_user)).setText("zhaoliu@example.com");
		dialog.findViewById(R.id.post_enter).performClick();
		waitForToast("新密码已发送到您的手机，请查收");
		String sms = server.lastSent("13900000002");
		// The reset password goes by SMS to the member's phone and is its last eight characters.
		LoginActivity login = login(new Intent(), "zhaoliu", sms.substring(sms.length() - 8));
		waitFor(login::isFinishing);
		assertEquals(2, Default.json.getInt("uid"));
	}
}
