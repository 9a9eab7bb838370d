/*
 * Stand-in for the lending platform's own server that the app talks to (Default.ip + "/Apps/..."): not the real
 * server. A plain JDK HTTP server with its state in memory, seeded from seed.json beside this file: members and
 * their logins. It takes and gives JSON as the app's BaseRequest sends it, and prints each SMS or mail that it
 * "sends" (codes, new passwords) on its console.
 * Run: java stub.app.AppServer [port] (8090 by default, where Default.ip points).
 */
package stub.app;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {
	/** Fields of a member that the app reads after logging in. */
	static final String[] MEMBER_FIELDS = { "uid", "username", "head", "mayuse", "collect", "credits", "id_status",
			"phone_status", "email_status", "escrow", "bank_status" };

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

	public AppServer(int port, String seedFile) throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
		JSONArray list = seed.getJSONArray("members");
		for (int i = 0; i < list.length(); i++) {
			members.add(list.getJSONObject(i));
		}
		routes.put("/apps/mobilecommon/send_code", this::sendCode);
		routes.put("/apps/mobilecommon/registor", this::register);
		routes.put("/apps/mobilecommon/actlogin", this::login);
		routes.put("/apps/mobilecommon/dogetpass", this::resetPassword);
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
				if (route != null) {
					String text = new String(request, StandardCharsets.UTF_8).trim();
					JSONObject answer = route.answer(text.startsWith("{") ? new JSONObject(text) : new JSONObject(), session);
					body = answer.toString().getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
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
				.put("password", password).put("invite", invite).put("head", "").put("mayuse", 0).put("collect", 0)
				.put("credits", "普通会员").put("id_status", 0).put("phone_status", 1).put("email_status", 0).put("escrow", 0)
				.put("bank_status", 0);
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

	// ---- helpers ----

	JSONObject member(String key, String value) {
		for (JSONObject m : members) {
			if (m.optString(key).equals(value)) {
				return m;
			}
		}
		return null;
	}

	private void sms(String phone, String text) {
		lastSent.put(phone, text);
		System.out.println("[app] SMS to " + phone + ": " + text);
	}

	static JSONObject result(int status, String message) throws JSONException {
		return new JSONObject().put("status", status).put("message", message);
	}
}
