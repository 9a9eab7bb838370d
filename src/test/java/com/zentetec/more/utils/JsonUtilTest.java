/*
 * Feeds each JsonUtil parser literal answers and checks the map it returns, under "status",
 * "code", "message" and parser-specific keys. The expected values cover full answers, answers
 * missing fields, empty or null text and malformed JSON. Several parsers put a String where others
 * put an Integer, and assertEquals compares the boxed types, so the tests pin the type as well as
 * the value.
 */
package com.zentetec.more.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zentetec.more.NetworkTestRunner;
import com.zentetec.more.R;
import com.zentetec.more.bean.Bank;
import com.zentetec.more.bean.Card;
import com.zentetec.more.bean.User;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(NetworkTestRunner.class)
public class JsonUtilTest {

	@Test
	public void parseBankGivesImagesAndFallsBackToTheLauncherIcon() {
		// Each "|"-separated entry is "id,name,code"; id 6 has no bank drawable, so it falls back
		// to ic_launcher.
		List<Bank> banks = JsonUtil.parseBank("1,工商银行,ICBC|6,某银行,XX");
		assertEquals(2, banks.size());
		assertEquals(R.drawable.bank_1, banks.get(0).getImageId());
		assertEquals("ICBC", banks.get(0).getCode());
		assertEquals(R.drawable.ic_launcher, banks.get(1).getImageId());
		// An empty string gives null, not an empty list.
		assertNull(JsonUtil.parseBank(""));
	}

	@Test
	public void parserRegisterReadsFlagsAndMapsFailureCodes() {
		// Flag 6 gives code 1 and a User carrying the flag and the real name.
		Map open = JsonUtil.parseRegister("{\"tempid\":\"T1\",\"flag\":6,\"RealName\":\"张三\",\"Mobile\":\"13800000000\"}");
		assertEquals(1, open.get("code"));
		User user = (User) open.get("user");
		assertEquals(6, user.getFlag());
		assertEquals("张三", user.getRealname());

		// LoanRegisterBindList arrives as a JSON string whose quotes are still backslash-escaped
		// after the outer parse, so the parser must unescape it again; entries come back with keys
		// starting lowercase, as "moneymoremoreId".
		Map bind = JsonUtil.parseRegister("{\"tempid\":\"T2\",\"flag\":1,\"mid\":\"M\",\"RealName\":\"李四\",\"idcardType\":1,"
				+ "\"LoanRegisterBindList\":\"[{\\\\\\\"MoneymoremoreId\\\\\\\":\\\\\\\"m1\\\\\\\",\\\\\\\"MoneymoremoreAccount1\\\\\\\":\\\\\\\"a1\\\\\\\"}]\"}");
		User bound = (User) bind.get("user");
		assertEquals("M", bound.getWid());
		assertEquals("m1", ((Map) bound.getLoanList().get(0)).get("moneymoremoreId"));

		// With flag 7, tempid is returned under "sid".
		Map more = JsonUtil.parseRegister("{\"tempid\":\"T3\",\"flag\":7,\"sidsigninfo\":\"S\"}");
		assertEquals("T3", more.get("sid"));
		assertEquals("S", more.get("sidsigninfo"));

		// An answer with no ResultCode gives 100 and a fixed message, a ResultCode (17) passes
		// through, and text that is not JSON gives 101.
		Map noCode = JsonUtil.parseRegister("{\"Message\":\"\"}");
		assertEquals(100, noCode.get("code"));
		assertEquals("返回数据异常", noCode.get("message"));
		assertEquals(17, JsonUtil.parseRegister("{\"ResultCode\":17,\"Message\":\"no\"}").get("code"));
		assertEquals(101, JsonUtil.parseRegister("not json").get("code"));
	}

	@Test
	public void rechargeParsersKeepCardsAndMapCodes() {
		// An answer with rid gives 666, and UsedCardList becomes Card objects under "cardList".
		Map first = JsonUtil.parseRechargeData("{\"rid\":\"R1\",\"Amount\":\"10\",\"UsedCardList\":[{\"id\":3,\"bankName\":\"工行\",\"tailNo\":\"1234\"}]}");
		assertEquals(666, first.get("status"));
		assertEquals("1234", ((List<Card>) first.get("cardList")).get(0).getTailNo());
		Map noCards = JsonUtil.parseRechargeData("{\"rid\":\"R1\"}");
		// Without UsedCardList the key is left out rather than set to an empty list.
		assertFalse(noCards.containsKey("cardList"));
		// {} and null both give 100, while broken JSON gives 101.
		assertEquals(100, JsonUtil.parseRechargeData("{}").get("status"));
		assertEquals(100, JsonUtil.parseRechargeData(null).get("status"));
		assertEquals(101, JsonUtil.parseRechargeData("{").get("status"));

		Map paid = JsonUtil.parseEnterRecharge("{\"ResultCode\":88,\"LoanNo\":\"L9\"}");
		assertEquals(88, paid.get("status"));
		assertEquals("L9", paid.get("LoanNo"));
		// With no ResultCode the status is 102, and a code other than 88 gets a fixed message.
		assertEquals(102, JsonUtil.parseEnterRecharge("{}").get("status"));
		assertEquals("充值失败,请重试", JsonUtil.parseEnterRecharge("{\"ResultCode\":3}").get("message"));
	}

	@Test
	public void withdrawParsersNeedCardAndRecordAndPassCodesThrough() {
		Map ok = JsonUtil.parseWithdrawDeposit("{\"cardid\":\"c\",\"wid\":\"w\",\"Amount\":\"5\",\"BankName\":\"b\",\"CardNo\":\"n\",\"Fee\":\"1\","
				+ "\"MoneymoremoreAccount\":\"m\",\"PlatformAccount\":\"p\",\"RealAmount\":\"4\",\"RealName\":\"r\",\"RecordId\":\"i\",\"SumAmount\":\"5\"}");
		assertEquals(666, ok.get("status"));
		assertEquals("4", ((User) ok.get("user")).getRealAmount());
		// Only cardid and wid present gives 101; the other fields of the full answer are needed
		// for 666.
		assertEquals(101, JsonUtil.parseWithdrawDeposit("{\"cardid\":\"c\",\"wid\":\"w\"}").get("status"));
		assertEquals("提现失败", JsonUtil.parseWithdrawDeposit("{}").get("message"));

		assertEquals(88, JsonUtil.parseEnterWithdraw("{\"ResultCode\":88,\"LoanNo\":\"L\"}").get("status"));
		// The empty answer's status is the String "100", not an Integer.
		assertEquals("100", JsonUtil.parseEnterWithdraw("").get("status"));
	}

	@Test
	public void transferAndLoanParsersFollowTheAnswerShape() {
		Map one = JsonUtil.parseEnterTransfer("{\"ResultCode\":88,\"LoanNo\":\"L1\"}");
		// A single object gives status 1 and carries the code, the LoanNo as "loanno" and a
		// success message.
		assertEquals(1, one.get("status"));
		assertEquals(88, one.get("code"));
		assertEquals("L1", one.get("loanno"));
		assertEquals("转账成功", one.get("message"));
		// An array gives status 2; its first item goes under "blocked" and its second under
		// "check", with codes as Strings.
		Map list = JsonUtil.parseEnterTransfer("[{\"ResultCode\":88},{\"ResultCode\":89,\"Action\":\"1\"}]");
		assertEquals(2, list.get("status"));
		assertEquals("88", ((Map) list.get("blocked")).get("code"));
		assertEquals("89", ((Map) list.get("check")).get("code"));

		Map loan = JsonUtil.parseLoan("{\"ids\":\"1\",\"MoneymoremoreAccount\":\"a\",\"PlatformAccount\":\"p\",\"RecordId\":\"r\",\"LoanList\":"
				+ "[{\"Amount\":\"1\",\"InAccount\":\"i\",\"InMoneymoremore\":\"im\",\"InName\":\"n\",\"OutAccount\":\"o\",\"OutMoneymoremore\":\"om\",\"OutName\":\"on\"}]}");
		// A full answer gives 888 and one User loan entry per LoanList item.
		assertEquals(888, loan.get("status"));
		assertEquals(1, ((User) loan.get("user")).getLoanList().size());
		assertEquals(101, JsonUtil.parseLoan("{\"ids\":\"1\"}").get("status"));
		// Only ids present gives 101, while {} gives 0.
		assertEquals(0, JsonUtil.parseLoan("{}").get("status"));
	}

	@Test
	public void authorizationBindAndMessageParsers() {
		Map auth = JsonUtil.parseAuthorization("{\"smid\":\"S\",\"Disclaimer\":\"d\"}");
		assertEquals(888, auth.get("status"));
		assertEquals("d", ((User) auth.get("user")).getDisclaimer());
		assertEquals("操作失败", JsonUtil.parseAuthorization("{\"ResultCode\":5}").get("message"));
		// An empty answer gives an empty map, with no status at all.
		assertTrue(JsonUtil.parseAuthorization("").isEmpty());
		// Here status is the String "88".
		assertEquals("88", JsonUtil.parseEnterAuthorization("{\"ResultCode\":88}").get("status"));
		assertEquals("授权失败，请重试", JsonUtil.parseEnterAuthorization("{\"ResultCode\":4}").get("message"));

		Map bind = JsonUtil.parseBindData("{\"ResultCode\":88,\"AccountNumber\":\"A\",\"MoneymoremoreId\":\"m\"}");
		assertEquals(88, bind.get("status"));
		assertEquals("m", bind.get("mddId"));
		// {} gives 102 and an empty AccountNumber rather than a missing one.
		Map failed = JsonUtil.parseBindData("{}");
		assertEquals(102, failed.get("status"));
		assertEquals("", failed.get("AccountNumber"));

		// sendState "success" gives 1; any other value tested gives -1 with a fixed message.
		assertEquals(1, JsonUtil.parseSendMessage("{\"sendState\":\"success\",\"sendResult\":\"已发送\"}").get("status"));
		Map notSent = JsonUtil.parseSendMessage("{\"sendState\":\"fail\"}");
		assertEquals(-1, notSent.get("status"));
		assertEquals("短信发送失败", notSent.get("message"));
	}
}
