/*
 * Stand-in for the lending platform's own server that the app talks to (Default.ip + "/Apps/..."): not the real
 * server. A plain JDK HTTP server with its state in memory, seeded from seed.json beside this file (members,
 * loans, investments, debts on sale, bonuses, news and notices) and regions.txt (the provinces and cities of the
 * app's city.db). It takes and gives JSON as the app's BaseRequest sends it, serves the pictures it holds (uploaded
 * avatars, notice pictures), takes the payment service's reports (form posts to the NotifyURL it gave) and records
 * what they complete, and prints each SMS or mail that it "sends" (codes, new passwords, links) on its console;
 * a real-name review waits for its reviewer's link, mailed to REVIEWER, to be opened.
 * Run: java stub.app.AppServer [port] (8090 by default, where Default.ip points).
 */
package stub.app;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stub.payment.PaymentService;

public class AppServer {
	/** Fields of a member that the app reads after logging in. */
	/** The platform's own account at the payment service. */
	static final String PLATFORM = "p1000";
	/** Yearly rates (%) that the calculator sets beside a loan's: a money fund and a one-year bank deposit. */
	static final double FUND_RATE = 4, BANK_RATE = 1.5;
	/** The picture a member has before uploading an avatar; members' "head" is a path on this server. */
	static final String DEFAULT_HEAD = "/uploads/head/default.png";
	/** Where the platform's reviewer gets each real-name review, with the link that approves it. */
	public static final String REVIEWER = "review@localhost";
	/** The bonus (per mille of the amount) that an inviter gets when an invited friend invests. */
	static final int INVITE_BONUS = 5;
	static final String[] MEMBER_FIELDS = { "uid", "username", "head", "mayuse", "collect", "credits", "id_status",
			"phone_status", "email_status", "escrow", "bank_status" };

	interface Row {
		JSONObject view(JSONObject row) throws JSONException;
	}

	interface Route {
		JSONObject answer(JSONObject in, Session session) throws JSONException;
	}

	/** One client's cookie session: the member logged in on it, if any. */
	static final class Session {
		JSONObject member;
	}

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	final List<JSONObject> members = new ArrayList<JSONObject>();
	/** SMS codes sent, by phone number. */
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> lastSent = new HashMap<String, String>();
	/** The loans of the three lists ("list": company, common or zzlc); "invested" grows as investments complete. */
	final List<JSONObject> loans = new ArrayList<JSONObject>();
	/** Completed investments: id, uid, borrow_id, investor_capital, add_time. */
	public final List<JSONObject> investments = new ArrayList<JSONObject>();
	/** The members' money records ("kind": invest, recharge, withdraw or reward): id, uid, add_time and what the screens show. */
	private final List<JSONObject> records = new ArrayList<JSONObject>();
	/** News ("news") and site notices ("notices"), and the debts on sale: an investment offered at a price. */
	private final Map<String, List<JSONObject>> articles = new HashMap<String, List<JSONObject>>();
	private final List<JSONObject> debts = new ArrayList<JSONObject>();
	/** The payment service's reports already taken, by action and OrderNo. */
	private final Set<String> noticed = new HashSet<String>();
	/** Investments asked for and not yet reported by the payment service, by their OrderNo. */
	private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
	private int sequence = 1000;
	/** Uploaded pictures served back, by their path. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Province names by id, and each city's name and province by the city's id, as the app's city.db has them. */
	private final Map<Integer, String> provinces = new HashMap<Integer, String>();
	private final Map<Integer, String[]> cities = new HashMap<Integer, String[]>();

	@SuppressWarnings("unchecked")
	public AppServer(int port, String seedFile) throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
		articles.put("news", new ArrayList<JSONObject>());
		articles.put("notices", new ArrayList<JSONObject>());
		Object[][] tables = { { "members", members }, { "loans", loans }, { "investments", investments }, { "debts", debts },
				{ "bonuses", records }, { "news", articles.get("news") }, { "notices", articles.get("notices") } };
		for (Object[] table : tables) {
			JSONArray rows = seed.getJSONArray((String) table[0]);
			for (int i = 0; i < rows.length(); i++) {
				((List<JSONObject>) table[1]).add(rows.getJSONObject(i));
			}
		}
		int province = 2, city = 1;
		for (String line : Files.readAllLines(Paths.get(seedFile).resolveSibling("regions.txt"), StandardCharsets.UTF_8)) {
			String[] names = line.trim().split(" +");
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				provinces.put(province, names[0]);
				for (int i = 1; i < names.length; i++) {
					cities.put(city++, new String[] { names[i], String.valueOf(province) });
				}
				province++;
			}
		}
		for (JSONObject investment : investments) {
			JSONObject loan = loan(investment.getInt("borrow_id"), null);
			loan.put("invested", loan.optDouble("invested", 0) + investment.getDouble("investor_capital"));
		}
		for (JSONObject bonus : records) {
			bonus.put("kind", "bonus").put("affect_money", bonus.get("money")).put("info", "好友" + member("uid", bonus.getString("friend"))
					.getString("username") + "投标，奖金" + plain(bonus.getDouble("money")) + "元");
		}
		files.put(DEFAULT_HEAD, picture(0xBBBBBB));
		for (JSONObject m : members) {
			m.put("head", m.optString("head").isEmpty() ? DEFAULT_HEAD : m.getString("head"));
		}
		for (int i = 1; i <= 3; i++) {
			files.put("/uploads/banner/" + i + ".png", picture(new int[] { 0x2B7BD6, 0xF08C1E, 0x3AA65A }[i - 1]));
		}
		for (JSONObject notice : articles.get("notices")) {
			String path = "/uploads/notice/" + notice.getInt("id") + ".png";
			files.put(path, picture(0x2B7BD6 + notice.getInt("id") * 0x141414));
			notice.put("art_img", path.substring(1));
		}
		routes.put("/apps/mobilecommon/send_code", this::sendCode);
		routes.put("/apps/mobilecommon/registor", this::register);
		routes.put("/apps/mobilecommon/actlogin", this::login);
		routes.put("/apps/mobilecommon/dogetpass", this::resetPassword);
		routes.put("/apps/main/gettlist", (in, session) -> page("company", in));
		routes.put("/apps/main/getlist", (in, session) -> page("common", in));
		routes.put("/apps/main/getlist_zzlc", (in, session) -> page("zzlc", in));
		routes.put("/apps/main/detail", (in, session) -> detail(in, false));
		// My loans ask with no type: the member's loan, from any list.
		routes.put("/apps/main/tdetail", (in, session) -> detail(in, in.has("type") ? true : null));
		routes.put("/apps/main/investlog", this::investLog);
		routes.put("/apps/main/tinvestlog", this::investLog);
		routes.put("/apps/main/investmoney", (in, session) -> invest(in, session, false));
		routes.put("/apps/main/tinvestmoney", (in, session) -> invest(in, session, true));
		routes.put("/apps/main/tool_sum", this::toolSum);
		routes.put("/apps/notify/loan", this::loanNotice);
		routes.put("/apps/notify/recharge", this::rechargeNotice);
		routes.put("/apps/notify/withdraw", this::withdrawNotice);
		routes.put("/apps/mcenter/tradinglog", (in, session) -> records(in, session, "invest|recharge|withdraw", "id", "add_time",
				"affect_money", "type"));
		routes.put("/apps/mcenter/chargelog", (in, session) -> records(in, session, "recharge", "id", "add_time", "money", "status1"));
		routes.put("/apps/mcenter/withdrawlog", (in, session) -> records(in, session, "withdraw", "id", "add_time", "withdraw_money", "status1"));
		routes.put("/apps/mcenter/detail", (in, session) -> records(in, session, "reward", "id", "info", "add_time", "affect_money"));
		routes.put("/apps/mcenter/tending", (in, session) -> invested(in, session, false));
		routes.put("/apps/mcenter/ttending", (in, session) -> invested(in, session, true));
		routes.put("/apps/mcenter/borrowing", this::borrowing);
		routes.put("/apps/mcenter/summary", this::summary);
		routes.put("/apps/main/getbanner", this::banner);
		routes.put("/apps/main/appbroadcast", this::broadcast);
		routes.put("/apps/mcenter/bindingaccount", this::openAccount);
		routes.put("/apps/mcenter/recharge", this::recharge);
		routes.put("/apps/mcenter/mention", (in, session) -> withdraw(in, session, "0"));
		routes.put("/apps/mcenter/hkmention", (in, session) -> withdraw(in, session, "0.5"));
		routes.put("/apps/notify/register", this::registerNotice);
		routes.put("/apps/mcenter/promotionfriend", this::friends);
		routes.put("/apps/mcenter/promotionlog", (in, session) -> records(in, session, "bonus", "id", "addtime", "info"));
		routes.put("/bonus.txt", (in, session) -> new JSONObject().put("Bonus", String.valueOf(INVITE_BONUS)));
		routes.put("/apps/main/news_list", (in, session) -> page(articles.get("news"), in, 5, row -> row));
		routes.put("/apps/main/news_list_add", (in, session) -> page(articles.get("news"), in, 5, row -> row));
		routes.put("/apps/main/news_show", (in, session) -> article("news", in));
		routes.put("/apps/main/gg_list", (in, session) -> page(articles.get("notices"), in, 5, row -> row));
		routes.put("/apps/main/gg_list_add", (in, session) -> page(articles.get("notices"), in, 5, row -> row));
		routes.put("/apps/main/gg_show", (in, session) -> article("notices", in));
		routes.put("/apps/main/debt", this::debts);
		routes.put("/apps/main/invest_debt", this::buyDebt);
		routes.put("/apps/notify/debt", this::debtNotice);
		routes.put("/apps/mcenter/bank", this::bank);
		routes.put("/apps/mcenter/bindbank", this::bindBank);
		routes.put("/apps/mcenter/uphead", this::uploadHead);
		routes.put("/apps/mcenter/changepwd", this::changePassword);
		routes.put("/apps/mcenter/memberinfo", this::memberInfo);
		routes.put("/apps/mcenter/save_meminfo", this::saveMemberInfo);
		routes.put("/apps/verify/verify", this::verify);
		routes.put("/apps/verify/sendphone", this::sendPhoneCode);
		routes.put("/apps/verify/validatephone", this::validatePhone);
		routes.put("/apps/verify/emailverify", this::sendMail);
		routes.put("/apps/verify/emailactive", this::activateMail);
		routes.put("/apps/verify/idverify", this::verifyName);
		routes.put("/apps/verify/idapprove", this::approveName);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		System.out.println("[app] serving http on port " + port());
	}

	public static AppServer start(int port) throws Exception {
		return new AppServer(port, System.getProperty("stub.app.seed", "stubs/server/stub/app/seed.json"));
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last SMS or mail text sent to a phone number or address. */
	public synchronized String lastSent(String target) {
		return lastSent.get(target);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().toLowerCase(Locale.ROOT).replaceAll("/+", "/");
		byte[] request = exchange.getRequestBody().readAllBytes();
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String id = cookie != null && cookie.contains("APPSESSION=") ? cookie.replaceAll(".*APPSESSION=([^;]*).*", "$1") : null;
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		String query = exchange.getRequestURI().getRawQuery();
		byte[] body = null;
		try {
			synchronized (this) {
				Session session = id == null ? null : sessions.get(id);
				if (session == null) {
					id = Long.toHexString(random.nextLong());
					session = new Session();
					sessions.put(id, session);
					exchange.getResponseHeaders().add("Set-Cookie", "APPSESSION=" + id + "; Path=/");
				}
				Route route = routes.get(path);
				if (files.containsKey(path)) {
					body = files.get(path);
					type = "image/png";
				} else if (route != null) {
					String text = new String(request, StandardCharsets.UTF_8).trim();
					JSONObject in = type.startsWith("multipart/") ? new JSONObject().put("file", upload(request, type))
							: text.startsWith("{") ? new JSONObject(text) : new JSONObject(PaymentService.form(query != null ? query : text));
					body = route.answer(in, session).toString().getBytes(StandardCharsets.UTF_8);
					type = "application/json;charset=utf-8";
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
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

	// ---- register and log in ----

	private JSONObject sendCode(JSONObject in, Session session) throws JSONException {
		String phone = in.optString("phone");
		if (!phone.matches("1[3-9]\\d{9}")) {
			return result(0, "手机号码格式不正确");
		}
		if (member("phone", phone) != null) {
			return result(0, "该手机号已被注册");
		}
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(phone, code);
		sms(phone, "您的注册验证码是" + code);
		return result(1, "验证码已发送");
	}

	private JSONObject register(JSONObject in, Session session) throws JSONException {
		String phone = in.optString("phone");
		String name = in.optString("user_name").trim();
		String password = in.optString("pass");
		String invite = in.optString("invite").trim();
		if (in.optString("code").isEmpty() || !in.optString("code").equals(codes.get(phone))) {
			return result(0, "验证码错误");
		}
		if (member("phone", phone) != null) {
			return result(0, "该手机号已被注册");
		}
		if (name.length() < 2 || name.length() > 20) {
			return result(0, "用户名为2-20个字符");
		}
		if (member("username", name) != null) {
			return result(0, "用户名已存在");
		}
		if (password.length() < 6 || password.length() > 16) {
			return result(0, "密码长度为6-16个字符");
		}
		if (!invite.isEmpty() && member("username", invite) == null && member("uid", invite) == null) {
			return result(0, "推荐人不存在");
		}
		codes.remove(phone);
		int uid = 1;
		for (JSONObject m : members) {
			uid = Math.max(uid, m.getInt("uid") + 1);
		}
		JSONObject m = new JSONObject().put("uid", uid).put("username", name).put("phone", phone).put("email", "")
				.put("password", password).put("invite", invite).put("head", DEFAULT_HEAD).put("mayuse", 0).put("collect", 0)
				.put("credits", "普通会员").put("id_status", 0).put("phone_status", 1).put("email_status", 0).put("escrow", 0)
				.put("bank_status", 0).put("reg_time", now().substring(0, 10));
		members.add(m);
		System.out.println("[app] registered member " + uid + " " + name);
		return result(1, "注册成功").put("uid", uid).put("username", name);
	}

	private JSONObject login(JSONObject in, Session session) throws JSONException {
		String name = in.optString("sUserName");
		JSONObject m = member("username", name) != null ? member("username", name) : member("phone", name);
		if (m == null || !m.getString("password").equals(in.optString("sPassword"))) {
			return result(0, "用户名或密码错误");
		}
		session.member = m;
		JSONObject answer = result(1, "登录成功");
		for (String key : MEMBER_FIELDS) {
			answer.put(key, m.get(key));
		}
		return answer;
	}

	private JSONObject resetPassword(JSONObject in, Session session) throws JSONException {
		String user = in.optString("user").trim();
		JSONObject m = member("username", user) != null ? member("username", user) : user.isEmpty() ? null : member("email", user);
		if (m == null) {
			return result(0, "用户不存在");
		}
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
		}
		password.setCharAt(7, (char) ('2' + random.nextInt(8)));
		m.put("password", password.toString());
		sms(m.getString("phone"), "您的新密码是" + password);
		return result(1, "新密码已发送到您的手机，请查收");
	}

	// ---- the member's profile: bank card, avatar, password, personal info, certification ----

	/** Status 1 and the card bound; 2 and the real name when none is; 0 before real-name certification. */
	private JSONObject bank(JSONObject in, Session session) throws JSONException {
		JSONObject m = session.member, card = m == null ? null : m.optJSONObject("bank");
		if (m == null || m.optInt("id_status") != 1) {
			return result(0, "请先通过实名认证");
		}
		if (card == null) {
			return result(2, "").put("real_name", m.getString("real_name"));
		}
		String number = card.getString("bank_num");
		return result(1, "").put("real_name", m.getString("real_name")).put("bank_name", card.getString("bank_name"))
				.put("bank_num", number.substring(0, 4) + " **** **** " + number.substring(number.length() - 4))
				.put("bank_province", provinces.get(card.getInt("province"))).put("bank_city", cities.get(card.getInt("city"))[0])
				.put("bank_address", card.getString("bank_address"));
	}

	private JSONObject bindBank(JSONObject in, Session session) throws JSONException {
		JSONObject m = session.member;
		String[] city = cities.get(in.optInt("city"));
		if (m == null || m.optInt("id_status") != 1) {
			return result(0, "请先通过实名认证");
		}
		if (m.has("bank")) {
			return result(0, "您已绑定银行卡");
		}
		if (in.optString("bankname").isEmpty() || !in.optString("account").matches("\\d{16,19}") || in.optString("bankaddress").isEmpty()) {
			return result(0, "银行卡信息不完整");
		}
		if (city == null || !city[1].equals(in.optString("province"))) {
			return result(0, "开户行所在省市不正确");
		}
		m.put("bank", new JSONObject().put("bank_name", in.getString("bankname")).put("bank_num", in.getString("account"))
				.put("province", in.getInt("province")).put("city", in.getInt("city")).put("bank_address", in.getString("bankaddress")));
		m.put("bank_status", 1);
		return result(1, "银行卡绑定成功");
	}

	/** Keeps the uploaded picture, serves it back and makes it the member's head. */
	private JSONObject uploadHead(JSONObject in, Session session) throws JSONException {
		byte[] picture = (byte[]) in.opt("file");
		if (session.member == null || picture == null || picture.length == 0) {
			return result(0, session.member == null ? "请先登录" : "请选择头像图片");
		}
		String path = "/uploads/head/" + session.member.getInt("uid") + "-" + (++sequence) + ".png";
		files.put(path, picture);
		session.member.put("head", path);
		return result(1, "头像上传成功");
	}

	private JSONObject changePassword(JSONObject in, Session session) throws JSONException {
		JSONObject m = session.member;
		if (m == null || !m.getString("password").equals(in.optString("oldpwd"))) {
			return result(0, "原密码错误");
		}
		if (in.optString("newpwd").length() < 6 || in.optString("newpwd").length() > 16) {
			return result(0, "新密码长度为6-16个字符");
		}
		m.put("password", in.getString("newpwd"));
		return result(1, "密码修改成功");
	}

	private static final String[] INFO_FIELDS = { "age", "sex", "marry", "education", "income", "zy", "info" };

	/** The personal info; a value not given yet reads "未设置", a place not given yet the first province and city. */
	private JSONObject memberInfo(JSONObject in, Session session) throws JSONException {
		JSONObject m = session.member;
		if (m == null) {
			return result(0, "请先登录");
		}
		JSONObject answer = result(1, "").put("real_name", m.optString("real_name", "未设置")).put("idcard", m.optString("idcard", "未设置"))
				.put("cell_phone", m.optInt("phone_status") == 1 ? m.getString("phone") : "未设置");
		for (String key : INFO_FIELDS) {
			answer.put(key, m.optString(key, "未设置"));
		}
		for (String key : new String[] { "province", "province_now" }) {
			answer.put(key, m.optInt(key, 2));
		}
		for (String key : new String[] { "city", "city_now" }) {
			answer.put(key, m.optInt(key, 1));
		}
		return answer;
	}

	private JSONObject saveMemberInfo(JSONObject in, Session session) throws JSONException {
		JSONObject m = session.member;
		if (m == null) {
			return result(0, "请先登录");
		}
		for (String[] place : new String[][] { { "province", "city" }, { "province_now", "city_now" } }) {
			String[] city = cities.get(in.optInt(place[1]));
			if (city == null || !city[1].equals(in.optString(place[0]))) {
				return result(0, "请选择正确的省市");
			}
		}
		for (String key : INFO_FIELDS) {
			m.put(key, in.optString(key));
		}
		for (String key : new String[] { "province", "city", "province_now", "city_now" }) {
			m.put(key, in.getInt(key));
		}
		return result(1, "保存成功");
	}

	/** The member's summary, as the login answers it. */
	private JSONObject verify(JSONObject in, Session session) throws JSONException {
		if (session.member == null) {
			return result(0, "请先登录");
		}
		JSONObject answer = result(1, "");
		for (String key : MEMBER_FIELDS) {
			answer.put(key, session.member.get(key));
		}
		return answer;
	}

	private JSONObject sendPhoneCode(JSONObject in, Session session) throws JSONException {
		String phone = in.optString("phone");
		JSONObject owner = member("phone", phone);
		if (session.member == null || !phone.matches("1[3-9]\\d{9}")) {
			return result(0, "手机号码格式不正确");
		}
		if (owner != null && owner != session.member) {
			return result(0, "该手机号已被使用");
		}
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put("phone:" + session.member.getInt("uid"), phone + "|" + code);
		sms(phone, "您的手机认证验证码是" + code);
		return result(1, "验证码已发送至您的手机");
	}

	private JSONObject validatePhone(JSONObject in, Session session) throws JSONException {
		String sent = session.member == null ? null : codes.get("phone:" + session.member.getInt("uid"));
		if (sent == null || !sent.endsWith("|" + in.optString("code"))) {
			return result(0, "验证码错误");
		}
		codes.remove("phone:" + session.member.getInt("uid"));
		session.member.put("phone", sent.substring(0, sent.indexOf('|'))).put("phone_status", 1);
		return result(1, "手机认证成功");
	}

	/** "Mails" a link that certifies the address once it is opened. */
	private JSONObject sendMail(JSONObject in, Session session) throws JSONException {
		String email = in.optString("email");
		JSONObject owner = member("email", email);
		if (session.member == null || !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			return result(0, "邮箱格式不正确");
		}
		if (owner != null && owner != session.member) {
			return result(0, "该邮箱已被使用");
		}
		String code = Long.toHexString(random.nextLong());
		codes.put("mail:" + code, session.member.getInt("uid") + "|" + email);
		sms(email, "请打开链接完成邮箱认证：http://127.0.0.1:" + port() + "/Apps/verify/emailactive?code=" + code);
		return result(1, "认证邮件已发送，请登录邮箱完成认证");
	}

	private JSONObject activateMail(JSONObject in, Session session) throws JSONException {
		String sent = codes.remove("mail:" + in.optString("code"));
		if (sent == null) {
			return result(0, "认证链接已失效");
		}
		member("uid", sent.substring(0, sent.indexOf('|'))).put("email", sent.substring(sent.indexOf('|') + 1)).put("email_status", 1);
		return result(1, "邮箱认证成功");
	}

	/** Takes a real name and an ID number for review: id_status 2 until the platform has checked them. */
	private JSONObject verifyName(JSONObject in, Session session) throws JSONException {
		JSONObject m = session.member, owner = member("idcard", in.optString("idcard"));
		if (m == null || in.optString("real_name").isEmpty() || !in.optString("idcard").matches("\\d{17}[\\dXx]")) {
			return result(0, "请填写真实姓名与18位身份证号码");
		}
		if (m.optInt("id_status") == 1 || owner != null && owner != m) {
			return result(0, "该身份证号码已认证");
		}
		m.put("real_name", in.getString("real_name")).put("idcard", in.getString("idcard")).put("id_status", 2);
		String code = Long.toHexString(random.nextLong());
		codes.put("review:" + code, m.getString("uid"));
		sms(REVIEWER, "实名认证待审核：" + m.getString("username") + "，审核通过请打开：http://127.0.0.1:" + port()
				+ "/Apps/verify/idapprove?code=" + code);
		return result(1, "实名认证资料已提交，请等待审核");
	}

	/** The platform's reviewer approving a real-name review, through the link that verifyName mailed. */
	private JSONObject approveName(JSONObject in, Session session) throws JSONException {
		String uid = codes.remove("review:" + in.optString("code"));
		if (uid == null) {
			return result(0, "审核链接已失效");
		}
		member("uid", uid).put("id_status", 1);
		return result(1, "实名认证审核通过");
	}

	// ---- the member's records: money in and out, investments, loans, statistics ----

	/** Records a recharge that the payment service reports, once. */
	private JSONObject rechargeNotice(JSONObject in, Session session) throws JSONException {
		JSONObject m = member("mid", in.optString("RechargeMoneymoremore"));
		double amount = number(in.optString("Amount")), fee = number(in.optString("Fee", "0"));
		if (m == null || !"88".equals(in.optString("ResultCode")) || !noticed.add("recharge:" + in.optString("OrderNo"))) {
			return result(0, "未完成");
		}
		m.put("mayuse", m.getDouble("mayuse") + amount - fee);
		record(m, "recharge", amount).put("type", "充值").put("money", plain(amount)).put("fee", fee).put("status1", "充值成功");
		return result(1, "SUCCESS");
	}

	/** Records a withdrawal that the payment service reports, once. */
	private JSONObject withdrawNotice(JSONObject in, Session session) throws JSONException {
		JSONObject m = member("mid", in.optString("WithdrawMoneymoremore"));
		double amount = number(in.optString("Amount")), fee = number(in.optString("FeeWithdraws", "0"));
		if (m == null || !"88".equals(in.optString("ResultCode")) || !noticed.add("withdraw:" + in.optString("OrderNo"))) {
			return result(0, "未完成");
		}
		m.put("mayuse", m.getDouble("mayuse") - amount);
		record(m, "withdraw", -amount).put("type", "提现").put("withdraw_money", plain(amount)).put("fee", fee).put("status1", "提现成功");
		return result(1, "SUCCESS");
	}

	private JSONObject record(JSONObject m, String kind, double amount) throws JSONException {
		JSONObject record = new JSONObject().put("id", ++sequence).put("uid", m.getInt("uid")).put("kind", kind)
				.put("add_time", now()).put("affect_money", plain(Math.round(amount * 100) / 100.0));
		records.add(record);
		return record;
	}

	/** The logged-in member's records of the kinds given, paged, with the fields a screen shows. */
	private JSONObject records(JSONObject in, Session session, String kind, final String... fields) throws JSONException {
		if (session.member == null) {
			return result(0, "请先登录");
		}
		List<JSONObject> mine = rows(records, "uid", session.member.getString("uid"));
		return page(rows(mine, "kind", kind), in, 5, row -> new JSONObject(row, fields));
	}

	/** The member's investments in company loans, or in the others; all on the first page. */
	private JSONObject invested(JSONObject in, Session session, boolean company) throws JSONException {
		if (session.member == null) {
			return result(0, "请先登录");
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject investment : rows(investments, "uid", session.member.getString("uid"))) {
			if (loan(investment.getInt("borrow_id"), company) != null) {
				mine.add(investment);
			}
		}
		return page(mine, in, Integer.MAX_VALUE, row -> {
			JSONObject loan = loan(row.getInt("borrow_id"), null);
			return new JSONObject(row, new String[] { "id", "add_time", "investor_capital" })
					.put("borrow_user", member("uid", loan.getString("uid")).getString("username"))
					.put("borrow_interest_rate", loan.get("borrow_interest_rate"))
					.put("transfer_month", loan.getString("borrow_duration") + "个月");
		});
	}

	private JSONObject borrowing(JSONObject in, Session session) throws JSONException {
		if (session.member == null) {
			return result(0, "请先登录");
		}
		return page(rows(loans, "uid", session.member.getString("uid")), in, 5, loan -> new JSONObject().put("id", loan.getInt("id"))
				.put("add_time", loan.getString("addtime")).put("borrow_money", loan.get("borrow_money"))
				.put("status", loan.optDouble("invested", 0) < loan.getDouble("borrow_money") ? "招标中" : "已满标"));
	}

	private static final String[] SUMMARY_FIELDS = { "canuse", "money_collect", "money_freeze", "all_money", "getinterest",
			"outinterest", "authenticate", "borrow_manage", "overdue", "withdraw_fee", "ireward", "pay_tender", "spread_reward",
			"re_reward", "con_reward", "czfee", "iomoney", "ljtz", "jrje", "payonline", "withdraw", "commission",
			"interest_collection", "interest_pay" };

	/** The member's money, added up from the member's own records, investments and loans. */
	private JSONObject summary(JSONObject in, Session session) throws JSONException {
		JSONObject m = session.member;
		if (m == null) {
			return result(0, "请先登录");
		}
		Map<String, Double> sum = new HashMap<String, Double>();
		for (String key : SUMMARY_FIELDS) {
			sum.put(key, 0.0);
		}
		sum.put("canuse", m.getDouble("mayuse"));
		sum.put("money_collect", m.getDouble("collect"));
		sum.put("all_money", m.getDouble("mayuse") + m.getDouble("collect"));
		String[][] kinds = { { "recharge", "payonline", "czfee" }, { "withdraw", "withdraw", "withdraw_fee" }, { "reward", "ireward", null },
				{ "bonus", "spread_reward", null } };
		for (JSONObject record : rows(records, "uid", m.getString("uid"))) {
			for (String[] kind : kinds) {
				if (kind[0].equals(record.getString("kind"))) {
					sum.put(kind[1], sum.get(kind[1]) + Math.abs(record.getDouble("affect_money")));
					if (kind[2] != null) {
						sum.put(kind[2], sum.get(kind[2]) + record.getDouble("fee"));
					}
				}
			}
		}
		sum.put("iomoney", sum.get("payonline") + sum.get("withdraw"));
		for (JSONObject investment : investments) {
			JSONObject loan = loan(investment.getInt("borrow_id"), null);
			double amount = investment.getDouble("investor_capital"), interest = amount * loan.getDouble("borrow_interest_rate") / 100
					* loan.getDouble("borrow_duration") / (loan.optInt("repayment_type") == 1 ? 365 : 12);
			for (String[] side : new String[][] { { investment.getString("uid"), "ljtz", "interest_collection" },
					{ loan.getString("uid"), "jrje", "interest_pay" } }) {
				if (side[0].equals(m.getString("uid"))) {
					sum.put(side[1], sum.get(side[1]) + amount);
					sum.put(side[2], sum.get(side[2]) + interest);
				}
			}
		}
		JSONObject answer = result(1, "");
		for (String key : SUMMARY_FIELDS) {
			answer.put(key, String.format(Locale.ROOT, "%.2f", sum.get(key)));
		}
		return answer;
	}

	// ---- the start and the account tab: banners, broadcast lines, payment account, recharge, withdraw ----

	/** The version and the banners that this server serves. */
	private JSONObject banner(JSONObject in, Session session) throws JSONException {
		JSONArray images = new JSONArray();
		for (int i = 1; i <= 3; i++) {
			images.put("http://127.0.0.1:" + port() + "/uploads/banner/" + i + ".png");
		}
		return result(1, "").put("version", 1).put("img", images);
	}

	/** The latest investments, as lines for the home tab. */
	private JSONObject broadcast(JSONObject in, Session session) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = investments.size() - 1; i >= 0 && list.length() < 5; i--) {
			JSONObject investment = investments.get(i);
			String name = member("uid", investment.getString("uid")).getString("username");
			list.put(new JSONObject().put("data", "恭喜" + name.charAt(0) + "***" + name.charAt(name.length() - 1) + "成功投资"
					+ loan(investment.getInt("borrow_id"), null).getString("borrow_name") + investment.getString("investor_capital") + "元"));
		}
		return result(1, "").put("list", list);
	}

	/** The values that open the member's payment account (type 1); the report comes back to registerNotice. */
	private JSONObject openAccount(JSONObject in, Session session) throws JSONException {
		JSONObject m = session.member;
		if (m == null || m.optInt("escrow") == 1) {
			return result(0, m == null ? "请先登录" : "您已开通托管账户");
		}
		if (m.optInt("id_status") != 1) {
			return result(0, "请先通过实名认证");
		}
		return result(1, "").put("AccountType", "").put("Mobile", m.getString("phone")).put("Email", m.optString("email"))
				.put("RealName", m.getString("real_name")).put("IdentificationNo", m.getString("idcard"))
				.put("LoanPlatformAccount", m.getString("username")).put("PlatformMoneymoremore", PLATFORM).put("RandomTimeStamp", "")
				.put("Remark1", "").put("Remark2", "").put("Remark3", "").put("NotifyURL", notifyUrl("register"));
	}

	private JSONObject registerNotice(JSONObject in, Session session) throws JSONException {
		JSONObject m = member("username", in.optString("LoanPlatformAccount"));
		if (m == null || !"88".equals(in.optString("ResultCode")) || in.optString("MoneymoremoreId").isEmpty()) {
			return result(0, "未完成");
		}
		m.put("mid", in.getString("MoneymoremoreId")).put("escrow", 1);
		return result(1, "SUCCESS");
	}

	/** The values of a recharge (type 2); the report comes back to rechargeNotice. */
	private JSONObject recharge(JSONObject in, Session session) throws JSONException {
		JSONObject m = session.member;
		if (m == null || m.optString("mid").isEmpty()) {
			return result(0, "请先开通第三方托管账户");
		}
		if (!(number(in.optString("chongzhi_money")) > 0)) {
			return result(0, "充值金额错误");
		}
		return result(1, "").put("RechargeMoneymoremore", m.getString("mid")).put("PlatformMoneymoremore", PLATFORM)
				.put("OrderNo", "C" + (++sequence)).put("FeeType", "").put("RandomTimeStamp", "").put("Remark1", "").put("Remark2", "")
				.put("Remark3", "").put("NotifyURL", notifyUrl("recharge"));
	}

	/** The values of a withdrawal to the member's bank card (type 3), with its fee; the report comes back to withdrawNotice. */
	private JSONObject withdraw(JSONObject in, Session session, String feePercent) throws JSONException {
		JSONObject m = session.member, card = m == null ? null : m.optJSONObject("bank");
		double amount = number(in.optString("tixian_money"));
		if (m == null || m.optString("mid").isEmpty() || card == null) {
			return result(0, "请先开通第三方托管账户并绑定银行卡");
		}
		if (!(amount > 0) || amount > m.getDouble("mayuse")) {
			return result(0, "提现金额错误或可用余额不足");
		}
		return result(1, "").put("WithdrawMoneymoremore", m.getString("mid")).put("PlatformMoneymoremore", PLATFORM)
				.put("OrderNo", "W" + (++sequence)).put("FeePercent", feePercent).put("FeeMax", "").put("FeeRate", "")
				.put("CardNo", card.getString("bank_num")).put("CardType", "0").put("BankCode", card.getString("bank_name"))
				.put("BranchBankName", card.getString("bank_address")).put("Province", provinces.get(card.getInt("province")))
				.put("City", cities.get(card.getInt("city"))[0]).put("RandomTimeStamp", "").put("Remark1", "").put("Remark2", "")
				.put("Remark3", "").put("NotifyURL", notifyUrl("withdraw"));
	}

	private String notifyUrl(String action) {
		return "http://127.0.0.1:" + port() + "/Apps/Notify/" + action;
	}

	// ---- invitation, news and notices, debt transfer ----

	/** The members that the logged-in member invited, with the bonus each has brought. */
	private JSONObject friends(JSONObject in, Session session) throws JSONException {
		if (session.member == null) {
			return result(0, "请先登录");
		}
		List<JSONObject> friends = new ArrayList<JSONObject>();
		for (JSONObject m : members) {
			if (m.optString("invite").equals(session.member.getString("username")) || m.optString("invite").equals(session.member.getString("uid"))) {
				double bonus = 0;
				for (JSONObject record : rows(records, "friend", m.getString("uid"))) {
					bonus += record.getDouble("affect_money");
				}
				friends.add(new JSONObject().put("id", m.getInt("uid")).put("user_name", m.getString("username"))
						.put("reg_time", m.optString("reg_time")).put("jiangli", plain(bonus)));
			}
		}
		return page(friends, in, 5, row -> row);
	}

	private JSONObject article(String kind, JSONObject in) throws JSONException {
		for (JSONObject article : articles.get(kind)) {
			if (article.getInt("id") == in.optInt("id")) {
				return result(1, "").put("title", article.getString("title"))
						.put("art_content", "<h3>" + article.getString("title") + "</h3><p>" + article.getString("content") + "</p>");
			}
		}
		return result(0, "文章不存在");
	}

	private JSONObject debts(JSONObject in, Session session) throws JSONException {
		JSONObject answer = page(debts, in, 5, debt -> {
			JSONObject investment = investmentOf(debt), loan = loan(investment.getInt("borrow_id"), null);
			double capital = investment.getDouble("investor_capital");
			return new JSONObject(debt, new String[] { "id", "account", "premium", "nohold_time" })
					.put("borrow_id", loan.getString("borrow_name")).put("borrow_ids", loan.getString("id")).put("investor_net", capital)
					.put("yj", Math.round(capital * loan.getDouble("borrow_interest_rate") * debt.getInt("nohold_time") / 365) / 100.0)
					.put("borrow_status", debt.has("buyer") ? 1 : 2);
		});
		return answer.has("list") ? answer.put("dlist", answer.remove("list")) : answer;
	}

	/** Checks a purchase and answers the transfer from the buyer to the seller that the SDK is to make. */
	private JSONObject buyDebt(JSONObject in, Session session) throws JSONException {
		JSONObject m = session.member;
		List<JSONObject> found = rows(debts, "id", in.optString("id"));
		if (m == null || found.isEmpty()) {
			return result(0, m == null ? "请先登录" : "债权不存在");
		}
		JSONObject debt = found.get(0), seller = member("uid", investmentOf(debt).getString("uid"));
		if (debt.has("buyer")) {
			return result(0, "该债权已转让");
		}
		if (seller == m) {
			return result(0, "不能购买自己转让的债权");
		}
		if (m.optString("mid").isEmpty()) {
			return result(0, "请先开通第三方托管账户");
		}
		if (debt.getDouble("account") > m.getDouble("mayuse")) {
			return result(0, "您的可用余额不足");
		}
		String orderNo = "D" + (++sequence);
		orders.put(orderNo, new JSONObject().put("uid", m.getInt("uid")).put("debt", debt.getInt("id")));
		JSONObject transfer = new JSONObject().put("TransferName", "债权转让").put("Amount", plain(debt.getDouble("account")))
				.put("LoanInMoneymoremore", seller.getString("mid")).put("OrderNo", orderNo).put("LoanOutMoneymoremore", m.getString("mid"))
				.put("Remark", "债权" + debt.getInt("id")).put("BatchNo", debt.getString("id")).put("FullAmount", "");
		return result(1, "请完成支付").put("LoanJsonList", transfer).put("PlatformMoneymoremore", PLATFORM)
				.put("TransferAction", "2").put("Action", "1").put("TransferType", "2").put("NeedAudit", "1")
				.put("RandomTimeStamp", "").put("NotifyURL", notifyUrl("debt"));
	}

	/** The payment service's report of a debt purchase: the investment passes to the buyer, once. */
	private JSONObject debtNotice(JSONObject in, Session session) throws JSONException {
		JSONArray transfers = new JSONArray(in.optString("LoanJsonList", "[]"));
		for (int i = 0; i < transfers.length() && "88".equals(in.optString("ResultCode")); i++) {
			JSONObject order = orders.remove(transfers.getJSONObject(i).optString("OrderNo"));
			if (order != null) {
				JSONObject debt = rows(debts, "id", order.getString("debt")).get(0);
				JSONObject investment = investmentOf(debt);
				JSONObject buyer = member("uid", order.getString("uid")), seller = member("uid", investment.getString("uid"));
				double price = debt.getDouble("account"), capital = investment.getDouble("investor_capital");
				buyer.put("mayuse", buyer.getDouble("mayuse") - price).put("collect", buyer.getDouble("collect") + capital);
				seller.put("mayuse", seller.getDouble("mayuse") + price).put("collect", seller.getDouble("collect") - capital);
				record(buyer, "invest", -price).put("type", "购买债权" + debt.getInt("id"));
				record(seller, "invest", price).put("type", "转让债权" + debt.getInt("id"));
				investment.put("uid", buyer.getInt("uid"));
				debt.put("buyer", buyer.getInt("uid"));
				System.out.println("[app] " + buyer.getString("username") + " bought debt " + debt.getInt("id"));
			}
		}
		return result(1, "SUCCESS");
	}

	/** The investment that a debt offers. */
	private JSONObject investmentOf(JSONObject debt) {
		return rows(investments, "id", debt.optString("investment")).get(0);
	}

	// ---- loans: lists, details, investing, calculator ----

	private JSONObject page(String kind, JSONObject in) throws JSONException {
		return page(rows(loans, "list", kind), in, 5, this::view);
	}

	private JSONObject detail(JSONObject in, Boolean company) throws JSONException {
		JSONObject loan = loan(in.optInt("id"), company);
		return loan == null ? result(0, "借款标不存在") : view(loan).put("status", 1);
	}

	/** A loan as the lists and details read it. */
	private JSONObject view(JSONObject loan) throws JSONException {
		double money = loan.getDouble("borrow_money"), invested = loan.optDouble("invested", 0), need = money - invested;
		int repayment = loan.optInt("repayment_type");
		String kind = loan.getString("list");
		JSONObject v = new JSONObject(loan, new String[] { "id", "borrow_name", "borrow_money", "borrow_interest_rate",
				"borrow_duration", "reward", "addtime", "lefttime" });
		v.put("type", kind.equals("company") ? "2" : kind.equals("common") ? "1" : "6").put("repayment_type", repayment)
				.put("huankuan_type", repayment == 1 ? "到期还本付息" : "按月付息，到期还本").put("credit_rating", "A")
				.put("progress", Math.round(invested * 10000 / money) / 100.0).put("suo", loan.has("password") ? 1 : 0)
				.put("need", plain(need)).put("borrow_min", plain(minimum(loan)))
				.put("user_name", member("uid", loan.getString("uid")).getString("username"))
				.put("borrow_breif", "<p>" + loan.getString("borrow_name") + "：借款人资料与借款用途已经平台审核，资金由第三方托管。</p>");
		// What the company detail screen reads; a member's own loan opens there from any list.
		int share = (int) minimum(loan);
		return v.put("need_money", plain(need)).put("invested_money", plain(invested)).put("per_transfer", share)
				.put("transfer_leave", (int) (need / share)).put("borrow_max", loan.optString("borrow_max", "无"));
	}

	private JSONObject investLog(JSONObject in, Session session) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = investments.size() - 1; i >= 0; i--) {
			JSONObject investment = investments.get(i);
			if (investment.getInt("borrow_id") == in.optInt("id")) {
				list.put(new JSONObject(investment, new String[] { "investor_capital", "add_time" })
						.put("user_name", member("uid", investment.getString("uid")).getString("username")));
			}
		}
		return result(1, "").put("list", list);
	}

	/** Checks an investment and answers the transfer that the SDK is to make (type 4), reported back to loanNotice. */
	private JSONObject invest(JSONObject in, Session session, boolean company) throws JSONException {
		JSONObject m = session.member, loan = loan(in.optInt("borrow_id"), company);
		if (m == null) {
			return result(0, "请先登录");
		}
		if (loan == null) {
			return result(0, "借款标不存在");
		}
		if (m.optString("mid").isEmpty()) {
			return result(0, "请先开通第三方托管账户");
		}
		if (loan.has("password") && !loan.getString("password").equals(in.optString("borrow_pass"))) {
			return result(0, "定向密码错误");
		}
		double amount = number(in.optString("zhifu_money")), need = loan.getDouble("borrow_money") - loan.optDouble("invested", 0);
		if (!(amount >= minimum(loan))) {
			return result(0, "投资金额不能低于起投金额" + plain(minimum(loan)) + "元");
		}
		if (amount > need) {
			return result(0, "投资金额不能大于还需金额" + plain(need) + "元");
		}
		if (amount > m.getDouble("mayuse")) {
			return result(0, "您的可用余额不足");
		}
		String orderNo = "T" + (++sequence);
		orders.put(orderNo, new JSONObject().put("uid", m.getInt("uid")).put("borrow_id", loan.getInt("id")).put("amount", amount));
		JSONObject transfer = new JSONObject().put("TransferName", "投标").put("Amount", plain(amount))
				.put("LoanInMoneymoremore", member("uid", loan.getString("uid")).getString("mid")).put("OrderNo", orderNo)
				.put("LoanOutMoneymoremore", m.getString("mid")).put("Remark", loan.getString("borrow_name"))
				.put("BatchNo", loan.getString("id")).put("FullAmount", "");
		return result(1, "请完成支付").put("LoanJsonList", transfer).put("PlatformMoneymoremore", PLATFORM)
				.put("TransferAction", "1").put("Action", "1").put("TransferType", "2").put("NeedAudit", "1")
				.put("RandomTimeStamp", "").put("NotifyURL", notifyUrl("loan"));
	}

	/** The payment service's report of a transfer: each investment it completes is recorded once. */
	private JSONObject loanNotice(JSONObject in, Session session) throws JSONException {
		if (!"88".equals(in.optString("ResultCode"))) {
			return result(0, "未完成");
		}
		JSONArray transfers = new JSONArray(in.optString("LoanJsonList", "[]"));
		for (int i = 0; i < transfers.length(); i++) {
			JSONObject order = orders.remove(transfers.getJSONObject(i).optString("OrderNo"));
			if (order != null) {
				JSONObject loan = loan(order.getInt("borrow_id"), null), m = member("uid", order.getString("uid"));
				double amount = order.getDouble("amount");
				loan.put("invested", loan.optDouble("invested", 0) + amount);
				m.put("mayuse", m.getDouble("mayuse") - amount).put("collect", m.getDouble("collect") + amount);
				investments.add(new JSONObject().put("id", ++sequence).put("uid", m.getInt("uid")).put("borrow_id", loan.getInt("id"))
						.put("investor_capital", plain(amount)).put("add_time", now()));
				record(m, "invest", -amount).put("type", "投标：" + loan.getString("borrow_name"));
				if (loan.getDouble("reward") > 0) {
					record(m, "reward", amount * loan.getDouble("reward") / 100).put("info", "投标奖励：" + loan.getString("borrow_name"));
				}
				JSONObject inviter = m.optString("invite").isEmpty() ? null : member("username", m.getString("invite"));
				if (inviter != null) {
					double bonus = amount * INVITE_BONUS / 1000;
					record(inviter, "bonus", bonus).put("friend", m.getInt("uid")).put("addtime", now())
							.put("info", "好友" + m.getString("username") + "投标，奖金" + plain(bonus) + "元");
				}
				System.out.println("[app] " + m.getString("username") + " invested " + plain(amount) + " in loan " + loan.getInt("id"));
			}
		}
		return result(1, "SUCCESS");
	}

	/** Earnings of an amount over the loan's term: on the platform (interest and reward), in a money fund, in a bank. */
	private JSONObject toolSum(JSONObject in, Session session) throws JSONException {
		JSONObject loan = loan(in.optInt("id"), null);
		double amount = number(in.optString("amount"));
		if (loan == null || !(amount > 0)) {
			return result(0, "计算金额错误");
		}
		double years = loan.getDouble("borrow_duration") / (loan.optInt("repayment_type") == 1 ? 365 : 12);
		double platform = amount * (loan.getDouble("borrow_interest_rate") * years + loan.getDouble("reward")) / 100;
		double fund = amount * FUND_RATE * years / 100, bank = amount * BANK_RATE * years / 100;
		double most = Math.max(platform, Math.max(fund, bank));
		return result(1, "").put("reward_rate", platform).put("fund", fund).put("bank", bank).put("reward_percent", platform * 100 / most)
				.put("fund_percent", fund * 100 / most).put("bank_percent", bank * 100 / most);
	}

	/** The loan with this id, of the company list (true), of the others (false) or of any (null). */
	public synchronized JSONObject loan(int id, Boolean company) {
		for (JSONObject loan : loans) {
			if (loan.optInt("id") == id && (company == null || company == loan.optString("list").equals("company"))) {
				return loan;
			}
		}
		return null;
	}

	private static double minimum(JSONObject loan) {
		return loan.has("per_transfer") ? loan.optDouble("per_transfer") : loan.optDouble("borrow_min");
	}

	// ---- helpers ----

	public synchronized JSONObject member(String key, String value) {
		for (JSONObject m : members) {
			if (m.optString(key).equals(value)) {
				return m;
			}
		}
		return null;
	}

	private void sms(String phone, String text) {
		lastSent.put(phone, text);
		System.out.println("[app] " + (phone.contains("@") ? "mail" : "SMS") + " to " + phone + ": " + text);
	}

	/** The rows whose value under key matches the pattern, in their order. */
	private static List<JSONObject> rows(List<JSONObject> from, String key, String pattern) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : from) {
			if (row.optString(key).matches(pattern)) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** Newest first: the first page of rows, or, with an "id" posted, the "num" rows above it (type 1) or below it. */
	private static JSONObject page(List<JSONObject> rows, JSONObject in, int first, Row view) throws JSONException {
		boolean paging = in.has("id"), newer = in.optInt("type") == 1;
		int from = in.optInt("id"), num = paging ? in.optInt("num", 5) : first;
		JSONArray list = new JSONArray();
		for (int i = 0; i < rows.size() && list.length() < num; i++) {
			JSONObject row = rows.get(newer ? i : rows.size() - 1 - i);
			int id = row.getInt("id");
			if (!paging || (newer ? id > from : id < from)) {
				list.put(view.view(row));
			}
		}
		JSONObject answer = result(1, "");
		return list.length() == 0 ? answer : answer.put("list", list);
	}

	/** A small picture of one colour, as PNG. */
	private static byte[] picture(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	/** A money amount without trailing zeros: 100, 99.5 */
	static String plain(double amount) {
		return BigDecimal.valueOf(amount).stripTrailingZeros().toPlainString();
	}

	/** The first file of a multipart/form-data body. */
	static byte[] upload(byte[] body, String type) {
		String text = new String(body, StandardCharsets.ISO_8859_1), boundary = "--" + type.replaceAll(".*boundary=", "");
		int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4, end = text.indexOf("\r\n" + boundary, start);
		return start < 4 || end < 0 ? null : Arrays.copyOfRange(body, start, end);
	}

	static JSONObject result(int status, String message) throws JSONException {
		return new JSONObject().put("status", status).put("message", message);
	}
}
