/*
 * Stand-in for the payment-account service that the SDK (com.zentetec.more) posts to: not the real service.
 * It answers each /loan/*.action from the values posted and its own state in memory (accounts seeded from
 * accounts.txt beside this file), prints every image, SMS and mail code that it "sends", and reports each
 * completed operation to the NotifyURL that came with it. Served over TLS with the key pair that the build makes
 * with keytool (target/stub-tls.p12); the app's host names reach it through -Djdk.net.hosts.file.
 */
package stub.payment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers each posted form by the path after /loan/, holding accounts, pending orders and
 * verification codes in memory under one lock on the instance. Each of the five operation types
 * takes two calls: a begin action stores the posted values under a new id from the shared sequence
 * counter, and the finishing action looks them up by that id, checks codes or passwords, and
 * changes balances, cards, bindings or authorizations. Finishing goes through succeed(), which
 * answers ResultCode 88 and posts the notice to NotifyURL on its own thread. Image codes are tied
 * to the PAYSESSION cookie that checkCode.jsp sets, and lastCode() and balance() let tests read
 * state back.
 */
public class PaymentService {
	static final String BANKS = "1,中国工商银行,ICBC|2,中国农业银行,ABC|3,中国银行,BOC|4,中国建设银行,CCB|5,交通银行,BOCOM|7,招商银行,CMB|9,中国民生银行,CMBC";
	static final String[] AUTHORIZE_TYPES = { "", "投标", "还款", "二次分配审核" };
	private static PaymentService shared;

	static final class Account {
		String mid, number, realName, idcard, mobile, email, loginPassword, payPassword, answer;
		int question;
		BigDecimal balance = BigDecimal.ZERO;
		final List<Map<String, String>> cards = new ArrayList<Map<String, String>>();
		final Map<String, String> platforms = new HashMap<String, String>();
		final Set<String> authorized = new LinkedHashSet<String>();
	}

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final List<Account> accounts = new ArrayList<Account>();
	/** Posted values of the operations begun and not yet finished, by their id (tempid, rid, wid, ids, smid). */
	private final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
	/** Image codes by session cookie; SMS and mail codes by order and target. */
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Integer> sendCounts = new HashMap<String, Integer>();
	private int sequence = 1000;

	public PaymentService(int port, String keyStore, String seedFile) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keyStore)) {
			store.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(context));
		server = https;
		for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (f.length < 9 || line.startsWith("#")) {
				continue;
			}
			Account a = new Account();
			a.mid = f[0];
			a.number = f[1];
			a.realName = f[2];
			a.idcard = f[3];
			a.mobile = f[4];
			a.email = f[5];
			a.loginPassword = f[6];
			a.payPassword = f[7];
			a.balance = new BigDecimal(f[8]);
			accounts.add(a);
		}
		server.createContext("/", this::handle);
		server.start();
		System.out.println("[payment] serving https on port " + port);
	}

	/** The one service of this JVM, on port 443, as the build sets it up for tests. */
	public static synchronized PaymentService shared() throws Exception {
		if (shared == null) {
			shared = new PaymentService(443, System.getProperty("stub.keystore", "target/stub-tls.p12"),
					System.getProperty("stub.payment.seed", "stubs/server/stub/payment/accounts.txt"));
		}
		return shared;
	}

	public static void main(String[] args) throws Exception {
		shared();
	}

	/** The last code sent to a mobile or mail address, or the last image code ("image"). */
	public synchronized String lastCode(String target) {
		return codes.get("last:" + target);
	}

	public synchronized BigDecimal balance(String mid) {
		Account a = byMid(mid);
		return a == null ? null : a.balance;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> p = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String session = cookie != null && cookie.contains("PAYSESSION=") ? cookie.replaceAll(".*PAYSESSION=([^;]*).*", "$1") : null;
		byte[] body;
		String type = "text/plain;charset=utf-8";
		try {
			synchronized (this) {
				if (path.endsWith("/merchant/checkCode.jsp")) {
					if (session == null) {
						session = Long.toHexString(random.nextLong());
						exchange.getResponseHeaders().add("Set-Cookie", "PAYSESSION=" + session + "; Path=/");
					}
					String code = String.valueOf(1000 + random.nextInt(9000));
					codes.put("image:" + session, code);
					codes.put("last:image", code);
					System.out.println("[payment] image code " + code);
					body = image(code);
					type = "image/png";
				} else {
					String action = path.contains("/loan/") ? path.substring(path.indexOf("/loan/") + 6) : "";
					Object answer = answer(action, p, p.get("ImageCode") != null && p.get("ImageCode").equals(codes.get("image:" + session)));
					body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private Object answer(String action, Map<String, String> p, boolean imageCodeRight) throws JSONException {
		switch (action) {
		case "toloanregisterbind.action":
			return openAccount(p);
		case "register/sendMessage.action":
			return sendRegisterCode(p, imageCodeRight);
		case "loanregisterbind.action":
			return register(p, imageCodeRight);
		case "loangetbaseid.action": {
			Account a = byMid(p.get("MoneymoremoreId"));
			return a == null || !orders.containsKey(p.get("tempid")) ? "" : a.mid + "|" + a.number;
		}
		case "loanbind.action":
			return bind(p);
		case "toloanrecharge.action":
			return beginRecharge(p);
		case "loangetbanklistbytype.action":
			return BANKS;
		case "sendDKPhoneCode.action":
			return sendRechargeCode(p);
		case "loanrechargefastpay.action":
			return recharge(p);
		case "toloanwithdraws.action":
			return beginWithdraw(p);
		case "loanwithdraws.action":
			return withdraw(p);
		case "loan.action":
			return beginTransfer(p);
		case "loanact.action":
			return transfer(p);
		case "toloanauthorize.action":
			return beginAuthorize(p);
		case "loanauthorize.action":
			return authorize(p);
		default:
			return null;
		}
	}

	// ---- open account (type 1) ----

	private JSONObject openAccount(Map<String, String> p) throws JSONException {
		if (empty(p.get("PlatformMoneymoremore")) || empty(p.get("LoanPlatformAccount"))) {
			return fail(16, "平台账户参数不能为空");
		}
		if (boundAccount(p) != null) {
			return fail(20, "该平台账户已开通托管账户");
		}
		String tempid = p.get("tempid");
		if (tempid != null && (!orders.containsKey(tempid) || !sign(tempid).equals(p.get("sidsigninfo")))) {
			return fail(33, "会话已失效，请重新开户");
		}
		if (tempid == null) {
			tempid = "T" + (++sequence);
		}
		orders.put(tempid, p);
		JSONObject o = new JSONObject().put("tempid", tempid).put("LoanPlatformAccount", p.get("LoanPlatformAccount"));
		if (empty(p.get("RealName")) || empty(p.get("IdentificationNo")) || empty(p.get("Mobile"))) {
			return o.put("flag", 7).put("sidsigninfo", sign(tempid));
		}
		JSONArray list = new JSONArray();
		for (Account a : accounts) {
			if (a.idcard.equals(p.get("IdentificationNo"))) {
				list.put(new JSONObject().put("MoneymoremoreId", a.mid).put("MoneymoremoreAccount1", a.mobile)
						.put("MoneymoremoreAccount2", a.email).put("baseId", a.mid));
			}
		}
		if (list.length() > 0) {
			return o.put("flag", 1).put("mid", tempid).put("RealName", p.get("RealName")).put("idcardType", 1)
					.put("IdentificationNo", p.get("IdentificationNo")).put("EmailVerify", "0").put("QuestionVerify", "0")
					.put("LoanRegisterBindList", list.toString());
		}
		return o.put("flag", 6).put("RealName", p.get("RealName")).put("IdentificationNo", p.get("IdentificationNo"))
				.put("Mobile", p.get("Mobile")).put("Email", value(p.get("Email"))).put("EmailVerify", "0").put("QuestionVerify", "0");
	}

	private String sendRegisterCode(Map<String, String> p, boolean imageCodeRight) {
		Map<String, String> order = orders.get(p.get("tempid"));
		boolean mail = "2".equals(p.get("SendType"));
		String target = mail ? p.get("Email") : p.get("Mobile");
		if (order == null || empty(target)) {
			return "1";
		}
		if (!imageCodeRight) {
			return "6";
		}
		int count = sendCounts.merge(target, 1, Integer::sum);
		if (count > 10) {
			return "2";
		}
		send(p.get("tempid") + ":" + (mail ? "mail" : "sms"), target, mail ? "mail" : "SMS");
		return mail ? "" : "success";
	}

	private JSONObject register(Map<String, String> p, boolean imageCodeRight) throws JSONException {
		String tempid = p.get("tempid");
		Map<String, String> order = orders.get(tempid);
		if (order == null) {
			return fail(33, "会话已失效，请重新开户");
		}
		if (!imageCodeRight) {
			return fail(32, "图形验证码错误");
		}
		if (!sent(tempid + ":sms", p.get("MobileCode")) || !empty(p.get("EmailCode")) && !sent(tempid + ":mail", p.get("EmailCode"))) {
			return fail(22, "手机或邮箱验证码输入错误");
		}
		if (!password(p.get("LoginPassword"))) {
			return fail(12, "登录密码需为6位以上字母与数字组合");
		}
		if (!password(p.get("PayPassword")) || p.get("PayPassword").equals(p.get("LoginPassword"))) {
			return fail(13, "支付密码需为6位以上字母与数字组合，且不能与登录密码相同");
		}
		int question = parseInt(p.get("Question"));
		if (question < 1 || question > 16 || empty(p.get("Answer"))) {
			return fail(14, "请选择安保问题并填写答案");
		}
		String email = value(order.get("Email"));
		boolean mobileTaken = false, emailTaken = false;
		for (Account a : accounts) {
			mobileTaken |= a.mobile.equals(order.get("Mobile"));
			emailTaken |= !email.isEmpty() && a.email.equals(email);
		}
		if (mobileTaken || emailTaken) {
			return mobileTaken && emailTaken ? fail(9, "手机和邮箱已存在") : emailTaken ? fail(10, "邮箱已存在") : fail(11, "手机已存在");
		}
		Account a = new Account();
		a.mid = "m" + (++sequence);
		a.number = order.get("Mobile");
		a.realName = order.get("RealName");
		a.idcard = order.get("IdentificationNo");
		a.mobile = order.get("Mobile");
		a.email = email;
		a.loginPassword = p.get("LoginPassword");
		a.payPassword = p.get("PayPassword");
		a.question = question;
		a.answer = p.get("Answer");
		accounts.add(a);
		System.out.println("[payment] opened account " + a.mid + " for " + a.mobile);
		return bound(a, order);
	}

	private JSONObject bind(Map<String, String> p) throws JSONException {
		Map<String, String> order = orders.get(p.get("tempid"));
		Account a = byMid(p.get("mid"));
		if (order == null || a == null) {
			return fail(33, "会话已失效，请重新开户");
		}
		if (!a.loginPassword.equals(p.get("LoginPassword"))) {
			return fail(12, "登录密码错误");
		}
		return bound(a, order);
	}

	/** Binds the account to the posted platform account, reports it, and answers success. */
	private JSONObject bound(Account a, Map<String, String> order) throws JSONException {
		orders.remove(order.get("tempid"));
		a.platforms.put(order.get("PlatformMoneymoremore"), order.get("LoanPlatformAccount"));
		Map<String, String> n = copy(order, "RegisterType", "AccountType", "LoanPlatformAccount", "PlatformMoneymoremore",
				"RandomTimeStamp", "Remark1", "Remark2", "Remark3");
		n.put("AccountNumber", a.number);
		n.put("MoneymoremoreId", a.mid);
		n.put("Mobile", a.mobile);
		n.put("Email", a.email);
		n.put("RealName", a.realName);
		n.put("IdentificationNo", a.idcard);
		return succeed(order, n, "开户成功");
	}

	// ---- recharge (type 2) ----

	private JSONObject beginRecharge(Map<String, String> p) throws JSONException {
		Account a = byMid(p.get("RechargeMoneymoremore"));
		if (a == null) {
			return fail(1, "充值账户不存在");
		}
		if (amount(p.get("Amount")) == null) {
			return fail(13, "充值金额错误");
		}
		String rid = "R" + (++sequence);
		orders.put(rid, p);
		JSONArray cards = new JSONArray();
		for (Map<String, String> card : a.cards) {
			cards.put(new JSONObject(card));
		}
		JSONObject o = new JSONObject().put("rid", rid).put("RealName", a.realName).put("MoneymoremoreAccount", a.number)
				.put("Amount", p.get("Amount")).put("IdentificationNo", a.idcard).put("PlatformAccount", value(a.platforms.get(p.get("PlatformMoneymoremore"))))
				.put("RecordId", rid);
		return cards.length() == 0 ? o : o.put("UsedCardList", cards.toString());
	}

	private JSONObject sendRechargeCode(Map<String, String> p) throws JSONException {
		if (!orders.containsKey(p.get("rid"))) {
			return new JSONObject().put("sendState", "fail").put("sendResult", "充值信息已失效");
		}
		if (p.get("Mobile") == null || !p.get("Mobile").matches("1\\d{10}")) {
			return new JSONObject().put("sendState", "fail").put("sendResult", "手机号码格式错误");
		}
		send(p.get("rid") + ":sms", p.get("Mobile"), "SMS");
		return new JSONObject().put("sendState", "success").put("sendResult", "短信发送成功，请注意查收");
	}

	private JSONObject recharge(Map<String, String> p) throws JSONException {
		Map<String, String> order = orders.get(p.get("rid"));
		if (order == null) {
			return fail(33, "充值信息已失效");
		}
		if (p.get("CardNo") == null || !p.get("CardNo").matches("\\d{16,19}")) {
			return fail(8, "银行卡号错误");
		}
		if (!sent(p.get("rid") + ":sms", p.get("Code"))) {
			return fail(22, "短信验证码错误");
		}
		Account a = byMid(order.get("RechargeMoneymoremore"));
		a.balance = a.balance.add(amount(order.get("Amount")));
		Map<String, String> card = null;
		for (Map<String, String> c : a.cards) {
			card = c.get("cardNo").equals(p.get("CardNo")) ? c : card;
		}
		if (card == null) {
			card = new LinkedHashMap<String, String>();
			card.put("id", String.valueOf(a.cards.size() + 1));
			card.put("cardNo", p.get("CardNo"));
			a.cards.add(card);
		}
		String code = value(p.get("BankCode"));
		card.put("bankCode", code);
		card.put("bankId", code);
		card.put("bankName", bankName(code));
		card.put("tailNo", p.get("CardNo").substring(p.get("CardNo").length() - 4));
		card.put("mobile", value(p.get("Mobile")));
		Map<String, String> n = copy(order, "RechargeMoneymoremore", "PlatformMoneymoremore", "OrderNo", "Amount", "RechargeType",
				"FeeType", "RandomTimeStamp", "Remark1", "Remark2", "Remark3");
		n.put("Fee", "0.00");
		return succeed(order, n, "充值成功");
	}

	// ---- withdraw (type 3) ----

	private JSONObject beginWithdraw(Map<String, String> p) throws JSONException {
		Account a = byMid(p.get("WithdrawMoneymoremore"));
		if (a == null) {
			return fail(1, "提现账户不存在");
		}
		BigDecimal amount = amount(p.get("Amount"));
		if (amount == null || amount.compareTo(a.balance) > 0) {
			return fail(7, "提现金额错误或可用余额不足");
		}
		if (a.cards.isEmpty()) {
			return fail(8, "请先充值以使用银行卡");
		}
		Map<String, String> card = a.cards.get(a.cards.size() - 1);
		BigDecimal fee = amount.multiply(amount(p.get("FeePercent")) == null ? BigDecimal.ZERO : amount(p.get("FeePercent")))
				.divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
		if (amount(p.get("FeeMax")) != null && fee.compareTo(amount(p.get("FeeMax"))) > 0) {
			fee = amount(p.get("FeeMax"));
		}
		String wid = "W" + (++sequence);
		p.put("Fee", fee.toPlainString());
		orders.put(wid, p);
		return new JSONObject().put("cardid", card.get("id")).put("wid", wid).put("Amount", amount.toPlainString())
				.put("BankName", card.get("bankName")).put("CardNo", "**** **** **** " + card.get("tailNo")).put("Fee", fee.toPlainString())
				.put("MoneymoremoreAccount", a.number).put("PlatformAccount", value(a.platforms.get(p.get("PlatformMoneymoremore"))))
				.put("RealAmount", amount.subtract(fee).toPlainString()).put("RealName", a.realName).put("RecordId", wid)
				.put("SumAmount", a.balance.toPlainString());
	}

	private JSONObject withdraw(Map<String, String> p) throws JSONException {
		Map<String, String> order = orders.get(p.get("wid"));
		if (order == null) {
			return fail(33, "提现信息已失效");
		}
		Account a = byMid(order.get("WithdrawMoneymoremore"));
		if (!a.payPassword.equals(p.get("PayPassword"))) {
			return fail(9, "支付密码错误");
		}
		BigDecimal amount = amount(order.get("Amount"));
		if (amount.compareTo(a.balance) > 0) {
			return fail(7, "可用余额不足");
		}
		a.balance = a.balance.subtract(amount);
		Map<String, String> n = copy(order, "WithdrawMoneymoremore", "PlatformMoneymoremore", "OrderNo", "Amount", "FeePercent",
				"FeeMax", "FeeRate", "Fee", "RandomTimeStamp", "Remark1", "Remark2", "Remark3");
		n.put("FeeWithdraws", order.get("Fee"));
		return succeed(order, n, "提现成功").put("Amount", order.get("Amount")).put("Fee", order.get("Fee"))
				.put("FeeWithdraws", order.get("Fee"));
	}

	// ---- loan transfer (type 4) ----

	private JSONObject beginTransfer(Map<String, String> p) throws JSONException {
		String json = value(p.get("LoanJsonList")).trim();
		JSONArray transfers = json.startsWith("[") ? new JSONArray(json) : new JSONArray().put(new JSONObject(json.isEmpty() ? "{}" : json));
		JSONArray list = new JSONArray();
		Account out = null;
		BigDecimal total = BigDecimal.ZERO;
		for (int i = 0; i < transfers.length(); i++) {
			JSONObject t = transfers.getJSONObject(i);
			out = byMid(t.optString("LoanOutMoneymoremore"));
			Account in = byMid(t.optString("LoanInMoneymoremore"));
			BigDecimal amount = amount(t.optString("Amount"));
			if (out == null || in == null) {
				return fail(1, "转账账户不存在");
			}
			if (amount == null) {
				return fail(13, "转账金额错误");
			}
			total = total.add(amount);
			list.put(new JSONObject().put("Amount", amount.toPlainString()).put("InAccount", in.number).put("InMoneymoremore", in.mid)
					.put("InName", in.realName).put("OutAccount", out.number).put("OutMoneymoremore", out.mid).put("OutName", out.realName));
		}
		if (out == null) {
			return fail(1, "转账列表为空");
		}
		if (total.compareTo(out.balance) > 0) {
			return fail(7, "可用余额不足");
		}
		String ids = "L" + (++sequence);
		orders.put(ids, p);
		return new JSONObject().put("ids", ids).put("MoneymoremoreAccount", out.number)
				.put("PlatformAccount", value(out.platforms.get(p.get("PlatformMoneymoremore")))).put("RecordId", ids)
				.put("LoanJsonList", p.get("LoanJsonList")).put("LoanList", list.toString());
	}

	private JSONObject transfer(Map<String, String> p) throws JSONException {
		Map<String, String> order = orders.get(p.get("ids"));
		if (order == null) {
			return fail(42, "转账信息已过期");
		}
		String json = order.get("LoanJsonList").trim();
		JSONArray transfers = json.startsWith("[") ? new JSONArray(json) : new JSONArray().put(new JSONObject(json));
		Account out = byMid(transfers.getJSONObject(0).optString("LoanOutMoneymoremore"));
		if (!out.payPassword.equals(p.get("PayPassword"))) {
			return fail(22, "支付密码错误");
		}
		BigDecimal total = BigDecimal.ZERO;
		JSONArray done = new JSONArray();
		for (int i = 0; i < transfers.length(); i++) {
			JSONObject t = transfers.getJSONObject(i);
			BigDecimal amount = amount(t.optString("Amount"));
			if (amount.compareTo(out.balance) > 0) {
				return fail(7, "可用余额不足");
			}
			out.balance = out.balance.subtract(amount);
			byMid(t.optString("LoanInMoneymoremore")).balance = byMid(t.optString("LoanInMoneymoremore")).balance.add(amount);
			total = total.add(amount);
			done.put(t.put("LoanNo", "LN" + (++sequence)));
		}
		Map<String, String> n = copy(order, "PlatformMoneymoremore", "TransferAction", "Action", "TransferType", "NeedAudit",
				"RandomTimeStamp", "Remark1", "Remark2", "Remark3");
		n.put("LoanJsonList", done.toString());
		n.put("Amount", total.toPlainString());
		return succeed(order, n, "转账成功").put("Amount", total.toPlainString());
	}

	// ---- authorization (type 5) ----

	private JSONObject beginAuthorize(Map<String, String> p) throws JSONException {
		Account a = byMid(p.get("MoneymoremoreId"));
		if (a == null) {
			return fail(1, "授权账户不存在");
		}
		String open = empty(p.get("AuthorizeTypeOpen")) ? "1,2,3" : p.get("AuthorizeTypeOpen");
		String close = value(p.get("AuthorizeTypeClose"));
		String smid = "S" + (++sequence);
		orders.put(smid, p);
		p.put("AuthorizeTypeOpen", open);
		return new JSONObject().put("smid", smid).put("LoanPlatformAccount", value(a.platforms.get(p.get("PlatformMoneymoremore"))))
				.put("AuthorizeOpened", names(String.join(",", a.authorized))).put("AuthorizeOpen", names(open))
				.put("AuthorizeClose", names(close)).put("Disclaimer", "授权后，平台可在授权范围内代您完成投标、还款等操作，您可随时关闭授权。")
				.put("AuthorizeTypeOpen", open).put("AuthorizeTypeClose", close).put("NotifyURL", value(p.get("NotifyURL")))
				.put("RandomTimeStamp", value(p.get("RandomTimeStamp"))).put("Remark1", value(p.get("Remark1")))
				.put("Remark2", value(p.get("Remark2"))).put("Remark3", value(p.get("Remark3"))).put("SignInfo", value(p.get("SignInfo")))
				.put("RecordId", smid);
	}

	private JSONObject authorize(Map<String, String> p) throws JSONException {
		Map<String, String> order = orders.get(p.get("smid"));
		if (order == null) {
			return fail(33, "授权信息已失效");
		}
		Account a = byMid(order.get("MoneymoremoreId"));
		if (!a.payPassword.equals(p.get("PayPassword"))) {
			return fail(5, "支付密码错误");
		}
		for (String t : order.get("AuthorizeTypeOpen").split(",")) {
			a.authorized.add(t.trim());
		}
		for (String t : value(order.get("AuthorizeTypeClose")).split(",")) {
			a.authorized.remove(t.trim());
		}
		Map<String, String> n = copy(order, "MoneymoremoreId", "PlatformMoneymoremore", "AuthorizeTypeOpen", "AuthorizeTypeClose",
				"RandomTimeStamp", "Remark1", "Remark2", "Remark3");
		n.put("AuthorizeType", String.join(",", a.authorized));
		JSONObject o = succeed(order, n, "授权成功");
		for (Map.Entry<String, String> e : n.entrySet()) {
			o.put(e.getKey(), e.getValue());
		}
		return o;
	}

	// ---- helpers ----

	/** Reports a completed operation to its NotifyURL and answers ResultCode 88 with its LoanNo. */
	private JSONObject succeed(Map<String, String> order, Map<String, String> notice, String message) throws JSONException {
		String loanNo = "LN" + (++sequence);
		notice.put("LoanNo", loanNo);
		notice.put("ResultCode", "88");
		notice.put("Message", message);
		notify(order.get("NotifyURL"), notice);
		JSONObject o = new JSONObject().put("ResultCode", 88).put("Message", message).put("LoanNo", loanNo);
		for (String key : new String[] { "AccountNumber", "MoneymoremoreId" }) {
			if (notice.containsKey(key)) {
				o.put(key, notice.get(key));
			}
		}
		return o;
	}

	private static void notify(final String url, final Map<String, String> notice) {
		if (empty(url)) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					StringBuilder form = new StringBuilder();
					for (Map.Entry<String, String> e : notice.entrySet()) {
						form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(value(e.getValue()), "UTF-8"));
					}
					try (OutputStream out = c.getOutputStream()) {
						out.write(form.toString().getBytes(StandardCharsets.UTF_8));
					}
					System.out.println("[payment] notified " + url + ": " + c.getResponseCode());
				} catch (IOException e) {
					System.out.println("[payment] could not notify " + url + ": " + e);
				}
			}
		}.start();
	}

	private void send(String key, String target, String kind) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(key, code);
		codes.put("last:" + target, code);
		System.out.println("[payment] " + kind + " code for " + target + ": " + code);
	}

	private boolean sent(String key, String code) {
		return code != null && code.equals(codes.get(key));
	}

	private Account byMid(String mid) {
		for (Account a : accounts) {
			if (a.mid.equals(mid)) {
				return a;
			}
		}
		return null;
	}

	private Account boundAccount(Map<String, String> p) {
		for (Account a : accounts) {
			if (p.get("LoanPlatformAccount").equals(a.platforms.get(p.get("PlatformMoneymoremore")))) {
				return a;
			}
		}
		return null;
	}

	private static String bankName(String code) {
		for (String bank : BANKS.split("\\|")) {
			if (bank.endsWith("," + code)) {
				return bank.split(",")[1];
			}
		}
		return code;
	}

	private static String names(String types) {
		StringBuilder b = new StringBuilder();
		for (String t : types.split(",")) {
			int i = parseInt(t.trim());
			if (i > 0 && i < AUTHORIZE_TYPES.length) {
				b.append(b.length() == 0 ? "" : "、").append(AUTHORIZE_TYPES[i]);
			}
		}
		return b.toString();
	}

	private static JSONObject fail(int code, String message) throws JSONException {
		return new JSONObject().put("ResultCode", code).put("Message", message);
	}

	private static Map<String, String> copy(Map<String, String> from, String... keys) {
		Map<String, String> to = new LinkedHashMap<String, String>();
		for (String key : keys) {
			to.put(key, value(from.get(key)));
		}
		return to;
	}

	private static boolean password(String s) {
		return s != null && s.matches("[0-9a-zA-Z]{6,}") && !s.matches("\\d+") && !s.matches("[a-zA-Z]+");
	}

	private static BigDecimal amount(String s) {
		try {
			BigDecimal d = new BigDecimal(s.trim());
			return d.signum() > 0 ? d.setScale(2, RoundingMode.HALF_UP) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static String sign(String s) {
		return Integer.toHexString(("sid:" + s).hashCode());
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String value(String s) {
		return s == null ? "" : s;
	}

	/** The fields of a form-urlencoded body, in their order. */
	public static Map<String, String> form(String body) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	/** The code drawn in a 4x7 dot font, so that the image needs no fonts on the machine. */
	private static byte[] image(String code) throws IOException {
		String[] font = { "6999996", "2622227", "691248F", "E11611E", "999F111", "F88E11E", "688E996", "F112444", "6996996", "6997116" };
		int scale = 4;
		BufferedImage img = new BufferedImage((code.length() * 6 + 1) * scale, 9 * scale, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				img.setRGB(x, y, 0xFFF4D6);
			}
		}
		for (int i = 0; i < code.length(); i++) {
			String glyph = font[code.charAt(i) - '0'];
			for (int row = 0; row < 7; row++) {
				int bits = Integer.parseInt(String.valueOf(glyph.charAt(row)), 16);
				for (int col = 0; col < 4; col++) {
					if ((bits >> (3 - col) & 1) == 1) {
						for (int dx = 0; dx < scale; dx++) {
							for (int dy = 0; dy < scale; dy++) {
								img.setRGB(((i * 6 + 1 + col) * scale) + dx, ((row + 1) * scale) + dy, 0x1A3C8C);
							}
						}
					}
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
