package com.zentetec.more.activity;

import static com.zentetec.more.activity.SdkFlow.click;
import static com.zentetec.more.activity.SdkFlow.handBack;
import static com.zentetec.more.activity.SdkFlow.next;
import static com.zentetec.more.activity.SdkFlow.result;
import static com.zentetec.more.activity.SdkFlow.resultCode;
import static com.zentetec.more.activity.SdkFlow.startController;
import static com.zentetec.more.activity.SdkFlow.type;
import static com.zentetec.more.activity.SdkFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentetec.more.R;
import com.zentetec.more.basil.Conts;
import com.zentetec.more.utils.RSAUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.zentetec.more.NetworkTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.payment.PaymentService;

@RunWith(NetworkTestRunner.class)
public class OpenAccountTest {
	/**
	 * Raised once per test, so mobiles, ID numbers and platform accounts differ within a run. For
	 * example, 101 gives mobile 13700010100. Numbers keep their length only while this stays three
	 * digits.
	 */
	private static int people = 100;

	/** The params AccountFragment builds for type 1. */
	static Map<String, String> openParams(String name, String idcard, String mobile, String platformAccount) {
		// Insertion order matters: params.toString() is the signed text. SignInfo is added after
		// signing, so it is not part of that text.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("RegisterType", "2");
		params.put("AccountType", "");
		params.put("Mobile", mobile);
		params.put("Email", "");
		params.put("RealName", name);
		params.put("IdentificationNo", idcard);
		params.put("LoanPlatformAccount", platformAccount);
		params.put("PlatformMoneymoremore", "p1000");
		params.put("RandomTimeStamp", "");
		params.put("Remark1", "");
		params.put("Remark2", "");
		params.put("Remark3", "");
		params.put("NotifyURL", "");
		params.put("SignInfo", RSAUtil.getInstance().signData(params.toString(), Conts.getMddPrivateKey()));
		return params;
	}

	/** Fills the opening form with valid values and sends the SMS code. */
	public static RegisterActivity fillRegister(ControllerActivity controller, String mobile) throws Exception {
		PaymentService service = SdkFlow.service();
		RegisterActivity register = next(controller, RegisterActivity.class);
		// The image code is read only after the picture has loaded.
		waitFor(() -> register.codeImage.getDrawable() != null);
		type(register, R.id.login_password, "abc123");
		type(register, R.id.login_psd_align, "abc123");
		type(register, R.id.pay_psd, "pay456");
		type(register, R.id.pay_psd_align, "pay456");
		((Spinner) register.findViewById(R.id.quest_one_spinner)).setSelection(2);
		// An answer goes with the question chosen at index 2.
		type(register, R.id.answer_edit, "李梅");
		// The image code the service last issued is typed back in.
		type(register, R.id.input_image_code, service.lastCode("image"));
		click(register.sendMsgCodeButton);
		// Waits until both the SMS code is recorded for this mobile and a toast has appeared.
		waitFor(() -> service.lastCode(mobile) != null && ShadowToast.getTextOfLatestToast() != null);
		assertEquals("短信验证码发送成功", ShadowToast.getTextOfLatestToast());
		return register;
	}

	public static void typeSmsCode(RegisterActivity register, String code) {
		((TextView) register.findViewById(R.id.send_msg_code_layout).findViewById(R.id.code_text)).setText(code);
	}

	@Test
	public void opensAnAccountThroughTheRegisterScreen() throws Exception {
		String mobile = "137000" + (++people) + "00";
		ControllerActivity controller = startController(1, "/loan/toloanregisterbind.action",
				openParams("张三", "3201021990010" + people + "1", mobile, "zz" + people));
		RegisterActivity register = fillRegister(controller, mobile);
		typeSmsCode(register, SdkFlow.service().lastCode(mobile));
		click(register.findViewById(R.id.register_submit));

		handBack(controller, register);
		assertTrue(controller.isFinishing());
		assertEquals(100, resultCode(controller));
		assertEquals(88, result(controller).getIntExtra("code", 0));
		// AccountNumber comes back as the mobile used to register.
		assertEquals(mobile, result(controller).getStringExtra("AccountNumber"));
		assertNotNull(result(controller).getStringExtra("mddId"));
	}

	@Test
	public void anExistingPersonBindsTheirAccountWithTheLoginPassword() throws Exception {
		// 13900000001 belongs to m0001, so the bind screen opens instead of the register screen.
		ControllerActivity controller = startController(1, "/loan/toloanregisterbind.action",
				openParams("王五", "110101198001010011", "13900000001", "zz" + (++people)));
		BindActivity bind = next(controller, BindActivity.class);
		ListView list = (ListView) bind.findViewById(R.id.bind_listview);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		// mid is filled in asynchronously after the row is clicked.
		waitFor(() -> bind.loanList.get(0).get("mid") != null);
		assertEquals("m0001", bind.loanList.get(0).get("mid"));

		type(bind, R.id.user_logid_psd_edit, "wrong1");
		click(bind.findViewById(R.id.bind_submit_btn));
		waitFor(() -> "登陆密码错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(bind.isFinishing());
		type(bind, R.id.user_logid_psd_edit, "login001");
		click(bind.findViewById(R.id.bind_submit_btn));
		handBack(controller, bind);
		assertEquals(200, resultCode(controller));
		assertEquals(88, result(controller).getIntExtra("code", 0));
	}

	@Test
	public void anIncompleteProfileIsCompletedBeforeOpening() throws Exception {
		// An empty name, ID and mobile send the flow to UserInfoActivity first.
		ControllerActivity controller = startController(1, "/loan/toloanregisterbind.action",
				openParams("", "", "", "zz" + (++people)));
		UserInfoActivity info = next(controller, UserInfoActivity.class);
		type(info, R.id.user_name_edit, "钱八");
		type(info, R.id.user_idcar_edit, "3201021985050" + people + "8");
		// A five-digit mobile is refused with a toast, and the screen stays.
		type(info, R.id.user_mobile_edit, "12345");
		click(info.findViewById(R.id.submit));
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(info, R.id.user_mobile_edit, "136000" + people + "00");
		click(info.findViewById(R.id.submit));
		RegisterActivity register = next(info, RegisterActivity.class);
		assertEquals("真实姓名：钱八", ((TextView) register.findViewById(R.id.name)).getText().toString());
		assertEquals("手机号码：136000" + people + "00", ((TextView) register.findViewById(R.id.mobile)).getText().toString());
	}

	@Test
	public void aWrongSmsCodeKeepsTheForm() throws Exception {
		String mobile = "135000" + (++people) + "00";
		ControllerActivity controller = startController(1, "/loan/toloanregisterbind.action",
				openParams("周九", "3201021991020" + people + "9", mobile, "zz" + people));
		RegisterActivity register = fillRegister(controller, mobile);
		// Picks a code that is certain to differ from the one sent.
		typeSmsCode(register, "000000".equals(SdkFlow.service().lastCode(mobile)) ? "111111" : "000000");
		click(register.findViewById(R.id.register_submit));
		waitFor(() -> "手机或邮箱验证码输入错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
	}

	@Test
	public void aRefusedOrIncompleteRequestEndsWithItsCode() throws Exception {
		Map<String, String> params = openParams("吴十", "320102199203030010", "13400000000", "zz" + (++people));
		// An empty platform account is refused by the server with code 16, and the controller
		// finishes by itself.
		params.put("PlatformMoneymoremore", "");
		ControllerActivity controller = startController(1, "/loan/toloanregisterbind.action", params);
		waitFor(controller::isFinishing);
		assertEquals(100, resultCode(controller));
		assertEquals(16, result(controller).getIntExtra("code", 0));
		assertEquals("平台账户参数不能为空", result(controller).getStringExtra("message"));

		// Without SignInfo the request is already finished when setup returns, so no wait is
		// needed.
		params.remove("SignInfo");
		ControllerActivity missing = startController(1, "/loan/toloanregisterbind.action", params);
		assertTrue(missing.isFinishing());
		assertEquals("请求参数不能为空", result(missing).getStringExtra("message"));
	}
}
