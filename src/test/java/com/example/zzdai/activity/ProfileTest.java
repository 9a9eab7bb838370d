/*
 * Drives the profile screens under Robolectric against the test app server that ServerCase starts:
 * card binding, password change, avatar upload, personal info, certification, and the refusals
 * each of them shows. Each test logs a seeded member in and builds each next screen from the
 * intent the one before started. It fills fields with type and click, then checks both the widgets
 * and the member record the server stored. Checks that depend on a reply go through waitFor or
 * waitForToast, while refusals made on the device are read from the latest toast at once.
 * StartHomeTest reuses bindCard and openLink.
 */
package com.example.zzdai.activity;

import static com.example.zzdai.activity.LoanInvestTest.logIn;
import static com.example.zzdai.activity.LoanInvestTest.open;
import static com.example.zzdai.activity.LoanInvestTest.text;
import static com.example.zzdai.activity.RegisterLoginTest.click;
import static com.example.zzdai.activity.RegisterLoginTest.type;
import static com.example.zzdai.activity.RegisterLoginTest.waitFor;
import static com.example.zzdai.activity.RegisterLoginTest.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.example.zzdai.R;
import com.example.zzdai.ecom.Default;
import com.zentetec.more.NetworkTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(NetworkTestRunner.class)
public class ProfileTest extends ServerCase {

	/** Picks a row of the list in the latest dialog. */
	private static void pick(int row) {
		// Takes the most recent dialog, so this must run right after the click that opened the
		// list. Bank, province, city and place lists are all looked up by R.id.bank_name_list.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.bank_name_list);
		shadowOf(list).performItemClick(row);
		// Idles the main looper so anything the item click posted runs before the caller's next
		// step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the binding screen's list behind the button and picks a row of it. */
	private static void pickIn(Activity bind, int button, int row) {
		click(bind, button);
		pick(row);
	}

	/** Binds a card of the first bank, in the tenth province's fifth city, on the binding screen. */
	static void bindCard(Activity bind, String card) {
		// Order matters: bank, then province, then city, because choosing a province afresh leaves
		// no city chosen, as the first test's refusal shows.
		pickIn(bind, R.id.bank_name_btn, 0);
		pickIn(bind, R.id.province_btn, 9);
		pickIn(bind, R.id.city_btn, 4);
		type(bind, R.id.bank_card_num_one, card);
		type(bind, R.id.bank_card_num_two, card);
		type(bind, R.id.bank_name_zihang, "苏州工业园区支行");
		click(bind, R.id.right_btn);
		// Waiting for the success toast means the bind has reached the server before callers check
		// the member record.
		waitForToast("银行卡绑定成功");
	}

	/** Opens the link in a mail that the app server stand-in sent: the message that it answers. */
	static String openLink(String mail) throws Exception {
		// Everything from the first "http" to the end of the mail is taken as the URL. A mail
		// without "http" makes indexOf return -1, and substring then throws
		// StringIndexOutOfBoundsException.
		try (InputStream opened = new URL(mail.substring(mail.indexOf("http"))).openStream()) {
			// Reads the whole reply as UTF-8 JSON and returns its message field. A reply without
			// that field makes getString throw JSONException.
			return new JSONObject(new String(opened.readAllBytes(), "utf-8")).getString("message");
		}
	}

	private static Activity loaded(Class<? extends Activity> screen, int id) {
		Activity shown = open(screen, new Intent());
		// The screen counts as loaded once its loading dialog is closed and the field id shows
		// text.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && text(shown, id).length() > 0);
		return shown;
	}

	@Test
	public void aMemberBindsACardInAProvinceAndCityOfTheBundledDatabase() throws Exception {
		logIn("wangwu", "wang123");
		// bank_user_name is filled from the member's real name, so text there means the fetch came
		// back.
		Activity bind = loaded(BindingBankActivity.class, R.id.bank_user_name);
		assertEquals("王五", text(bind, R.id.bank_user_name));
		pickIn(bind, R.id.bank_name_btn, 0);
		pickIn(bind, R.id.province_btn, 3);
		pickIn(bind, R.id.city_btn, 1);
		// Choosing another province after a city leaves no city chosen, so the submit below is
		// refused and the toast is read straight away.
		pickIn(bind, R.id.province_btn, 9);
		click(bind, R.id.right_btn);
		assertEquals("请选择开户银行所在市", ShadowToast.getTextOfLatestToast());
		bindCard(bind, "6222020200112233445");
		assertEquals("江苏省", text(bind, R.id.tv_province));
		assertEquals("苏州市", text(bind, R.id.tv_city));
		// bank_status 1 in the member record shows the server stored the card.
		assertEquals(1, server.member("username", "wangwu").getInt("bank_status"));

		// For a member who already has a card, the screen shows the bound-card view, so this waits
		// on tv_id instead of the name.
		Activity bound = loaded(BindingBankActivity.class, R.id.tv_id);
		// The number is masked to its first and last four digits: 6222020200112233445 shows as
		// 6222 **** **** 3445.
		assertEquals("6222 **** **** 3445", text(bound, R.id.tv_id));
		assertEquals("中国银行", text(bound, R.id.tv_bank_name));
		assertEquals("苏州市", text(bound, R.id.tv_city));
	}

	@Test
	public void aMemberChangesThePasswordAndLogsInWithTheNewOne() {
		logIn("sunqi", "sun123");
		Activity safety = open(NumberAndSafetyActivity.class, new Intent());
		click(safety, R.id.psd_manger_btn);
		Activity passwords = open(PsdManagerActivity.class, shadowOf(safety).getNextStartedActivity());
		click(passwords, R.id.change_psd_btn);
		Activity change = open(ChangePsdActivity.class, shadowOf(passwords).getNextStartedActivity());
		type(change, R.id.et_one, "sun123");
		type(change, R.id.et_two, "sun4567");
		type(change, R.id.et_three, "sun4567");
		click(change, R.id.enter);
		waitForToast("密码修改成功");
		// Clearing the stored login first means the username checked below can only come from
		// logging in with the new password.
		Default.json = null;
		logIn("sunqi", "sun4567");
		assertEquals("sunqi", Default.json.optString("username"));
	}

	@Test
	public void anAvatarChosenAndCroppedIsUploadedAndServed() throws Exception {
		// The app writes the avatar to /sdcard/icon_head.png, which is read back below, so the
		// directory must exist.
		new File("/sdcard").mkdirs();
		logIn("wangwu", "wang123");
		NumberAndSafetyActivity safety = open(NumberAndSafetyActivity.class, new Intent());
		click(safety, R.id.head_upload);
		ShadowDialog.getLatestDialog().findViewById(R.id.select_image_btn).performClick();
		Intent gallery = shadowOf(safety).getNextStartedActivityForResult().intent;
		// The gallery pick is answered with a content URI, and the app answers that by starting
		// the crop action checked next.
		shadowOf(safety).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(safety).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A 340 by 340 bitmap of one colour is returned as the crop result under the data extra.
		Bitmap cropped = Bitmap.createBitmap(340, 340, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFF2B7BD6);
		shadowOf(safety).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitForToast("头像上传成功");

		// The member record keeps the uploaded path. Fetching Default.ip plus that path must
		// return, byte for byte, the file the app wrote.
		String head = server.member("username", "wangwu").getString("head");
		try (InputStream served = new URL(Default.ip + head).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File("/sdcard/icon_head.png").toPath()), served.readAllBytes());
		}
		// A fresh login must report the same head path.
		logIn("wangwu", "wang123");
		assertEquals(head, Default.json.getString("head"));

		// Putting a directory where the file was makes the app's next write of the avatar fail.
		// Delivering the crop result again must then end in the network-error toast.
		File blocked = new File("/sdcard/icon_head.png");
		blocked.delete();
		blocked.mkdir();
		try {
			shadowOf(safety).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
			waitForToast("请检查您的网络链接");
		} finally {
			// Removes the directory even when the wait fails, so the file can be written again
			// later.
			blocked.delete();
		}
	}

	/** Picks a native place's province and city in the info screen's dialog, then closes it with the button. */
	private static void pickPlace(Activity info, int province, int city, int button) {
		// The native-place dialog's province and city labels each open the shared list dialog, so
		// pick must follow each label's click.
		click(info, R.id.jiguan_btn);
		Dialog place = ShadowDialog.getLatestDialog();
		place.findViewById(R.id.text_jg_she).performClick();
		pick(province);
		place.findViewById(R.id.text_jg_shi).performClick();
		pick(city);
		place.findViewById(button).performClick();
	}

	@Test
	public void personalInfoIsSavedAndReadBack() {
		logIn("wangwu", "wang123");
		Activity info = loaded(UserInfoActivity.class, R.id.user_info_tv_city);
		assertEquals("王五", text(info, R.id.user_info_real_name));
		click(info, R.id.sex_btn);
		// The second sex item is what the reopened screen shows after saving.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Province row 19 with city row 2 reads back as the province and city asserted below.
		pickPlace(info, 19, 2, R.id.jg_ok_btn);
		assertEquals("广西壮族自治区", text(info, R.id.user_info_tv_province));
		click(info, R.id.right_btn);
		waitForToast("保存成功");

		Activity again = loaded(UserInfoActivity.class, R.id.user_info_tv_city);
		assertEquals("女", text(again, R.id.user_info_tv_sex));
		assertEquals("广西壮族自治区", text(again, R.id.user_info_tv_province));
		assertEquals("桂林市", text(again, R.id.user_info_tv_city));
		// city_now was not touched here, so it comes from the member's stored record.
		assertEquals("北京市", text(again, R.id.user_info_tv_city_now));
		// A different place is picked but cancelled, so saving again must keep the city saved
		// before.
		pickPlace(again, 3, 1, R.id.jg_cancel_btn);
		click(again, R.id.right_btn);
		waitForToast("保存成功");
		assertEquals("桂林市", text(loaded(UserInfoActivity.class, R.id.user_info_tv_city), R.id.user_info_tv_city));
	}

	@Test
	public void personalInfoOpensOfflineAndWithNoPlaceSet() throws Exception {
		logIn("wangwu", "wang123");
		// With no active network, the screen still opens and the place lists still fill, so those
		// lists do not come from a reply.
		offline(true);
		Activity info = open(UserInfoActivity.class, new Intent());
		pickPlace(info, 19, 2, R.id.jg_ok_btn);
		assertEquals("桂林市", text(info, R.id.user_info_tv_city));
		click(info, R.id.right_btn);
		// Saving offline is refused with this toast, even though a place was picked above.
		waitForToast("请选择正确的省市");
		offline(false);

		// Every request now gets this body: a member whose four place codes are all 0.
		answering("{\"status\":1,\"real_name\":\"王五\",\"idcard\":\"未设置\",\"cell_phone\":\"未设置\",\"age\":\"未设置\",\"sex\":\"男\","
				+ "\"marry\":\"未设置\",\"education\":\"未设置\",\"income\":\"未设置\",\"zy\":\"未设置\",\"info\":\"未设置\","
				+ "\"province\":0,\"city\":0,\"province_now\":0,\"city_now\":0}");
		Activity unset = loaded(UserInfoActivity.class, R.id.user_info_real_name);
		// Place code 0 shows as empty text rather than a name.
		assertEquals("", text(unset, R.id.user_info_tv_province));
		assertEquals("", text(unset, R.id.user_info_tv_city_now));
	}

	@Test
	public void phoneEmailAndRealNameCertifiedShowOnTheCertificationCenter() throws Exception {
		logIn("zhaoliu", "zhao123");
		Activity center = loaded(CertificationCenterActivity.class, R.id.name_txt);
		assertEquals("未认证", text(center, R.id.phone_txt));

		click(center, R.id.phone_renzheng_btn);
		Activity phone = open(PhoneAuthentActivity.class, shadowOf(center).getNextStartedActivity());
		type(phone, R.id.et_phone, "13900000002");
		click(phone, R.id.post_btn);
		waitForToast("验证码已发送至您的手机");
		String sms = server.lastSent("13900000002");
		// The code is the last six characters of the SMS the server recorded for the number.
		type(phone, R.id.et_code, sms.substring(sms.length() - 6));
		click(phone, R.id.enter);
		// Success shows as the screen finishing, not as a toast.
		waitFor(phone::isFinishing);

		click(center, R.id.email_renzheng_btn);
		Activity email = open(EmailAuthentActivity.class, shadowOf(center).getNextStartedActivity());
		type(email, R.id.et_email, "zhaoliu@example.com");
		click(email, R.id.post_btn);
		waitForToast("认证邮件已发送，请登录邮箱完成认证");
		// Following the mailed link completes email certification on the server, which answers
		// with that message.
		assertEquals("邮箱认证成功", openLink(server.lastSent("zhaoliu@example.com")));
		// Moves the main looper's clock on 61 seconds so work the email screen posted with a delay
		// of up to a minute runs. The screen is expected to finish after that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		waitFor(email::isFinishing);

		click(center, R.id.name_renzheng_btn);
		Activity name = open(NameAuthentActivity.class, shadowOf(center).getNextStartedActivity());
		type(name, R.id.et_real_name, "赵六");
		type(name, R.id.et_idcard, "110101198202020022");
		click(name, R.id.enter);
		waitFor(name::isFinishing);

		Activity after = loaded(CertificationCenterActivity.class, R.id.name_txt);
		assertEquals("已认证", text(after, R.id.phone_txt));
		assertEquals("已认证", text(after, R.id.email_txt));
		// Real name stays under review until the link mailed to the reviewer is followed, as
		// StartHomeTest does.
		assertEquals("审核中", text(after, R.id.name_txt));
	}

	@Test
	public void wrongOrMissingValuesAreRefused() throws Exception {
		logIn("zhaoliu", "zhao123");
		Activity change = open(ChangePsdActivity.class, new Intent());
		type(change, R.id.et_one, "nothis1");
		type(change, R.id.et_two, "zhao456");
		type(change, R.id.et_three, "zhao457");
		click(change, R.id.enter);
		// Mismatched new passwords are refused on the device, before the old one is sent.
		assertEquals("新密码两次输入不一致", ShadowToast.getTextOfLatestToast());
		type(change, R.id.et_three, "zhao456");
		click(change, R.id.enter);
		// Once the new passwords match, the server rejects the wrong old one and the screen stays
		// open.
		waitForToast("原密码错误");
		assertFalse(change.isFinishing());

		Activity phone = open(PhoneAuthentActivity.class, new Intent());
		type(phone, R.id.et_phone, "13900000002");
		click(phone, R.id.post_btn);
		waitForToast("验证码已发送至您的手机");
		String sms = server.lastSent("13900000002");
		// Chooses a code sure to differ from the real one: if that ends in 000000, 111111 is sent
		// instead.
		type(phone, R.id.et_code, sms.endsWith("000000") ? "111111" : "000000");
		click(phone, R.id.enter);
		waitForToast("验证码错误");
		assertFalse(phone.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// After a minute has passed on the main looper, the phone field takes input again.
		assertTrue(phone.findViewById(R.id.et_phone).isFocusableInTouchMode());

		Activity name = open(NameAuthentActivity.class, new Intent());
		type(name, R.id.et_idcard, "110101198202020022");
		click(name, R.id.enter);
		assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());
		Activity bind = open(BindingBankActivity.class, new Intent());
		// Without real-name certification the binding screen toasts and finishes, and the server's
		// bank_status stays 0.
		waitForToast("请先通过实名认证");
		assertEquals(0, server.member("username", "zhaoliu").getInt("bank_status"));
		waitFor(bind::isFinishing);

		// A reply with no status must end in the network toast with the loading dialog closed.
		answering("{\"message\":\"服务器忙\"}");
		Activity unanswered = open(PhoneAuthentActivity.class, new Intent());
		type(unanswered, R.id.et_phone, "13900000002");
		click(unanswered, R.id.post_btn);
		waitForToast("请检查您的网络连接");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
