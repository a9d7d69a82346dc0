// Stand-in for the app's cloud server (a server that can't be had): the IOTServer HTTP API, with its state kept in memory.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Run from the checkout's root: java stubs/CloudServer.java [--user <phone> <password>]...
 * Listens on 127.0.0.1:8080. Paths are matched with "IOTServer/" and doubled slashes dropped, so
 * "/IOTServer/user/info", "//IOTServer/devices/list" and "/user/info" reach the same handler.
 * Every reply is HTTP 200 (unknown paths 404); failures are {"error","error_code","error_description"}.
 */
public class CloudServer {

	static final String SEED_GATEWAY = "C10UD001";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final int[] FIELDS = { 0, 2, 6, 10, 12, 18, 20 }; // lamp payload fields

	// State (guarded by lock)
	static final Object lock = new Object();
	static final Map<String, User> users = new LinkedHashMap<>();       // login name -> user
	static final Map<String, String> tokens = new HashMap<>();          // token -> login name
	static final Map<String, Code> codes = new HashMap<>();             // "<phone>|<message_type>" -> latest code
	static final Map<String, Gateway> gateways = new LinkedHashMap<>(); // id -> gateway
	static final Release app = new Release();
	static final SecureRandom random = new SecureRandom();

	static class User {
		String login, password, name, sex, email, mobile, qq;
	}

	static class Code {
		String phone, code, validToken;
	}

	static class Release {
		String software = "gykj", version = "1", utype = "0", content = "", url = "", ctype = "0", time;
	}

	static class Lamp {
		int sn;
		String type, online = "1", payload, timeOn = "3200", timeOff = "3200", mac, name;

		String record() {
			return sn + "-" + type + "-" + online + "-" + payload + "-" + timeOn + "-" + timeOff + "-" + mac + "-" + name;
		}
	}

	static class Gateway {
		String id, title, ver = "n-105-------M20", type = "10046", online = "1", allowNew = "1", ip;
		final Set<String> owners = new LinkedHashSet<>();
		final TreeMap<Integer, Lamp> lamps = new TreeMap<>();
		final List<Lamp> removed = new ArrayList<>(); // deleted lamps join again when new lamps are allowed
		final List<String[]> log = new ArrayList<>(); // {time, sensor_id, sensor_type, command}
		LocalDateTime stamp = now();

		String snapshot() {
			StringBuilder sb = new StringBuilder(title + "/" + allowNew);
			for (Lamp l : lamps.values()) {
				sb.append('/').append(l.record());
			}
			return sb.toString();
		}

		/** The last-change time only moves forward, at least one second per change. */
		void touch() {
			LocalDateTime n = now();
			stamp = n.isAfter(stamp) ? n : stamp.plusSeconds(1);
		}
	}

	/** A failed request: the handler throws it, the dispatcher sends its body. */
	static class Fail extends RuntimeException {
		final String body;

		Fail(String code, String error, String description) {
			super(description);
			body = obj("error", error, "error_code", code, "error_description", description);
		}
	}

	interface Handler {
		String handle(Map<String, String> p, String client);
	}

	static final Map<String, Handler> routes = new HashMap<>();

	public static void main(String[] args) throws IOException {
		app.time = now().format(TIME);
		Gateway seed = new Gateway();
		seed.id = SEED_GATEWAY;
		seed.title = "\u4e91\u7f51\u5173";
		seed.ver = "n-105-------M11";
		addLamp(seed, 1, "1", "0203e880800000000000", "ACCF23C00001", "\u5ba2\u5385\u706f");
		addLamp(seed, 2, "4", "0101f4804000ff000000", "ACCF23C00002", "\u5367\u5ba4\u706f");
		addLamp(seed, 3, "6", "02006440800300000000", "ACCF23C00003", "\u5f00\u5173");
		addLamp(seed, 4, "7", "0102bc80804000ff0000", "ACCF23C00004", "\u5f69\u706f");
		gateways.put(seed.id, seed);
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--user") && i + 2 < args.length) {
				User u = addUser(args[++i], args[++i]);
				u.mobile = u.login;
			} else {
				System.err.println("usage: java stubs/CloudServer.java [--user <phone> <password>]...");
				System.exit(2);
			}
		}

		routes.put("authorize", CloudServer::authorize);
		routes.put("user/info", CloudServer::userInfo);
		routes.put("user/message_valid", CloudServer::sendCode);
		routes.put("message_valid", CloudServer::sendCodeSdk);
		routes.put("user/register", CloudServer::register);
		routes.put("register", CloudServer::register);
		routes.put("register_m", CloudServer::register);
		routes.put("user/changepassword_m", CloudServer::resetPassword);
		routes.put("user/changepassword", CloudServer::changePassword);
		routes.put("user/changename", CloudServer::changeName);
		routes.put("user/changeemail", CloudServer::changeEmail);
		routes.put("user/forgotpwd", CloudServer::forgotPassword);
		routes.put("user/bind_qq", CloudServer::bindQQ);
		routes.put("user/check_qqbind", CloudServer::checkQQ);
		routes.put("user/unbind_qq", CloudServer::unbindQQ);
		routes.put("user/bind_mobile", CloudServer::bindMobile);
		routes.put("devices/list", CloudServer::deviceList);
		routes.put("devices/status", CloudServer::deviceStatus);
		routes.put("devices/add", CloudServer::deviceAdd);
		routes.put("devices/edit", CloudServer::deviceEdit);
		routes.put("devices/del", CloudServer::deviceDel);
		routes.put("sensors/list", CloudServer::sensorList);
		routes.put("sensors/list_all", CloudServer::sensorListAll);
		routes.put("sensors/control", CloudServer::sensorControl);
		routes.put("upgrade/query_ver", CloudServer::queryVersion);
		routes.put("app/update", CloudServer::appUpdate);

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/", CloudServer::serve);
		server.start();
		System.out.println("cloud stand-in listening on 127.0.0.1:8080");
	}

	static void serve(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "").replaceFirst("^IOTServer/", "");
			Handler h = routes.get(path);
			int status = 200;
			String body;
			if (h == null) {
				status = 404;
				body = new Fail("40400", "not_found", "no such path: " + path).body;
			} else {
				synchronized (lock) {
					try {
						body = h.handle(p, ex.getRemoteAddress().getAddress().getHostAddress());
					} catch (Fail f) {
						body = f.body;
					} catch (RuntimeException e) {
						status = 500;
						body = new Fail("50000", "server_error", e.toString()).body;
					}
				}
			}
			if (body.startsWith("{\"result\":")) { // HttpManager's JSONParser reads a code beside the result
				body = "{\"code\":0," + body.substring(1);
			}
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + status
					+ (body.contains("\"error_code\"") ? " " + body : ""));
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", (body.startsWith("<") ? "text/html" : "application/json") + "; charset=UTF-8");
			ex.sendResponseHeaders(status, b.length);
			ex.getResponseBody().write(b);
		} finally {
			ex.close();
		}
	}

	// ---- account ----

	/** userId + passwd -> a page holding value="<36-char token>"; wrong ones -> text with "error". */
	static String authorize(Map<String, String> p, String client) {
		User u = findUser(p.get("userId"));
		if (u == null || !passwordMatches(u, p.get("passwd"))) {
			throw new Fail("10002", "invalid_grant", "wrong user name or password");
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, u.login);
		return "<html><body><input type=\"hidden\" name=\"access_token\" value=\"" + token + "\"/></body></html>";
	}

	static String userInfo(Map<String, String> p, String client) {
		User u = user(p);
		return obj("loginname", u.login, "name", u.name, "sex", u.sex, "user_name", u.login, "user_nickname", u.name,
				"user_email", u.email, "email", u.email, "mobile", u.mobile);
	}

	/** mobile [+ message_type: 0 register, 1 password; none for the SDK] -> a new 6-digit code, printed. */
	static String sendCode(Map<String, String> p, String client) {
		String phone = required(p, "mobile");
		String purpose = p.getOrDefault("message_type", "");
		if (purpose.equals("0") && findUser(phone) != null) {
			throw new Fail("10004", "user_exists", "this number is already registered");
		}
		if (purpose.equals("1") && findUser(phone) == null) {
			throw new Fail("10005", "user_not_found", "no user with this number");
		}
		Code c = new Code();
		c.phone = phone;
		c.code = String.format("%06d", random.nextInt(1000000));
		c.validToken = UUID.randomUUID().toString();
		codes.put(phone + "|" + purpose, c);
		System.out.println("SMS to " + phone + ": " + c.code);
		return obj("result", "true", "valid_token", c.validToken);
	}

	/**
	 * Phone (phonecode + verify, or register_m's valid_token + verify), e-mail, or neither (a numbered
	 * account); a new user gets the seed gateway.
	 */
	static String register(Map<String, String> p, String client) {
		String phone = p.get("phonecode"), email = p.get("email");
		String password = required(p, "password");
		String login;
		if (!empty(phone)) {
			if (findUser(phone) != null) {
				throw new Fail("10004", "user_exists", "this number is already registered");
			}
			useCode(p, phone, "0", p.get("verify"));
			login = phone;
		} else if (!empty(email)) {
			if (findUser(email) != null) {
				throw new Fail("10004", "user_exists", "this e-mail is already registered");
			}
			login = email;
		} else {
			int n = 10000001 + users.size();
			while (users.containsKey(String.valueOf(n))) {
				n++;
			}
			login = String.valueOf(n);
		}
		User u = addUser(login, password);
		u.mobile = empty(phone) ? null : phone;
		u.email = empty(email) ? null : email;
		return obj("result", "true", "phonecode", u.mobile, "email", login);
	}

	/** phonecode + verifycode + newpassword (app), or valid_token + verify + password (SDK). */
	static String resetPassword(Map<String, String> p, String client) {
		String phone = p.get("phonecode");
		String code = p.containsKey("verifycode") ? p.get("verifycode") : p.get("verify");
		String password = p.containsKey("newpassword") ? required(p, "newpassword") : required(p, "password");
		if (phone != null && findUser(phone) == null) {
			throw new Fail("10005", "user_not_found", "no user with this number");
		}
		User u = findUser(useCode(p, phone, "1", code));
		if (u == null) {
			throw new Fail("10005", "user_not_found", "no user with this number");
		}
		u.password = password;
		return obj("result", "true");
	}

	static String changePassword(Map<String, String> p, String client) {
		User u = user(p);
		if (!passwordMatches(u, p.get("oldpassword"))) {
			throw new Fail("10002", "invalid_grant", "wrong old password");
		}
		u.password = required(p, "password");
		return obj("result", "true");
	}

	static String changeName(Map<String, String> p, String client) {
		user(p).name = required(p, "name");
		return obj("result", "true");
	}

	static String changeEmail(Map<String, String> p, String client) {
		User u = user(p);
		String email = required(p, "email");
		User other = findUser(email);
		if (other != null && other != u) {
			throw new Fail("10004", "user_exists", "this e-mail belongs to another user");
		}
		u.email = email;
		return obj("result", "true");
	}

	/** The user with this e-mail gets a new password, "mailed" to stdout. */
	static String forgotPassword(Map<String, String> p, String client) {
		String email = required(p, "email");
		for (User u : users.values()) {
			if (email.equals(u.email)) {
				u.password = String.format("%08d", random.nextInt(100000000));
				System.out.println("Mail to " + email + ": new password " + u.password);
				return obj("result", "true");
			}
		}
		throw new Fail("10005", "user_not_found", "no user with this e-mail");
	}

	static String bindQQ(Map<String, String> p, String client) {
		User u = user(p);
		String openid = required(p, "qq_openid");
		for (User other : users.values()) {
			if (other != u && openid.equals(other.qq)) {
				throw new Fail("10004", "qq_bound", "this QQ account is bound to another user");
			}
		}
		u.qq = openid;
		if (!empty(p.get("email"))) {
			u.email = p.get("email");
		}
		return obj("result", "true");
	}

	static String checkQQ(Map<String, String> p, String client) {
		String openid = required(p, "qq_openid");
		for (User u : users.values()) {
			if (openid.equals(u.qq)) {
				return obj("user_digit", u.login);
			}
		}
		throw new Fail("10005", "user_not_found", "no user bound to this QQ account");
	}

	static String unbindQQ(Map<String, String> p, String client) {
		User u = user(p);
		if (u.qq == null) {
			throw new Fail("10007", "qq_not_bound", "no QQ account bound");
		}
		u.qq = null;
		return obj("result", "true");
	}

	/** valid_token + verify (from message_valid) binds the number the code went to. */
	static String bindMobile(Map<String, String> p, String client) {
		User u = user(p);
		String phone = useCode(p, null, "", p.get("verify"));
		User other = findUser(phone);
		if (other != null && other != u) {
			throw new Fail("10004", "user_exists", "this number belongs to another user");
		}
		u.mobile = phone;
		return obj("result", "true");
	}

	// ---- gateways ----

	static String deviceList(Map<String, String> p, String client) {
		User u = user(p);
		List<String> list = new ArrayList<>();
		for (Gateway g : gateways.values()) {
			if (g.owners.contains(u.login)) {
				list.add(obj("id", g.id, "title", g.title, "ver", g.ver, "type", g.type, "about", g.lamps.size() + " lamps",
						"image", "", "status", g.online, "timestamp", g.stamp.format(TIME)));
			}
		}
		return "[" + String.join(",", list) + "]";
	}

	static String deviceStatus(Map<String, String> p, String client) {
		Gateway g = owned(user(p), p);
		return obj("id", g.id, "status", g.online, "timestamp", g.stamp.format(TIME));
	}

	/** Binds a known gateway, or a new 8-char id (created empty, IP = the caller's address). */
	static String deviceAdd(Map<String, String> p, String client) {
		User u = user(p);
		String id = p.get("device_id");
		if (id == null || id.length() != 8) {
			throw new Fail("20001", "invalid_device", "a device id has 8 characters");
		}
		Gateway g = gateways.get(id);
		if (g == null) {
			g = new Gateway();
			g.id = id;
			g.title = empty(p.get("title")) ? id : p.get("title");
			if (!empty(p.get("type"))) {
				g.type = p.get("type");
			}
			g.ip = client;
			gateways.put(id, g);
		}
		g.owners.add(u.login);
		return obj("result", "true");
	}

	static String deviceEdit(Map<String, String> p, String client) {
		Gateway g = owned(user(p), p);
		String title = required(p, "title");
		if (!title.equals(g.title)) {
			g.title = title;
			g.touch();
		}
		return obj("result", "true");
	}

	static String deviceDel(Map<String, String> p, String client) {
		User u = user(p);
		owned(u, p).owners.remove(u.login);
		return obj("result", "true");
	}

	// ---- lamps ----

	static String sensorList(Map<String, String> p, String client) {
		Gateway g = owned(user(p), p);
		String type = p.get("sensor_type");
		List<String> list = new ArrayList<>();
		for (Lamp l : g.lamps.values()) {
			if (type == null || type.equals(l.type)) {
				list.add(lampJson(l));
			}
		}
		return "[" + String.join(",", list) + "]";
	}

	/**
	 * No f_type: every lamp. f_type 1: the lamps named by sensor_id (999 = the gateway's IP);
	 * 2: control history, newest first, 20 per page; 3: timers "<timeOn>-<timeOff>".
	 */
	static String sensorListAll(Map<String, String> p, String client) {
		Gateway g = owned(user(p), p);
		String f = p.get("f_type"), sensor = p.get("sensor_id");
		List<String> list = new ArrayList<>();
		if (f == null) {
			for (Lamp l : g.lamps.values()) {
				list.add(lampJson(l));
			}
		} else if (f.equals("1") && "999".equals(sensor)) {
			if (g.ip != null) {
				list.add(obj("value", g.ip));
			}
		} else if (f.equals("1")) {
			for (Lamp l : targets(g, required(p, "sensor_id"))) {
				list.add(lampJson(l));
			}
		} else if (f.equals("2")) {
			int page = Math.max(1, toInt(p.getOrDefault("page", "1")));
			int skip = (page - 1) * 20;
			for (int i = g.log.size() - 1; i >= 0 && list.size() < 20; i--) {
				String[] e = g.log.get(i);
				if (sensor == null || sensor.equals(e[1])) {
					if (skip > 0) {
						skip--;
					} else {
						list.add(obj("value", e[3], "timestamp", e[0], "sensor_id", e[1], "sensor_type", e[2]));
					}
				}
			}
		} else if (f.equals("3")) {
			for (Lamp l : targets(g, required(p, "sensor_id"))) {
				list.add(obj("id", String.valueOf(l.sn), "value", l.timeOn + "-" + l.timeOff));
			}
		} else {
			throw new Fail("10003", "invalid_request", "f_type is 1, 2 or 3");
		}
		return "[" + String.join(",", list) + "]";
	}

	/** control_data {"value":"<command>"} (or the bare command) is applied to the gateway's lamps and logged. */
	static String sensorControl(Map<String, String> p, String client) {
		Gateway g = owned(user(p), p);
		String cmd = required(p, "control_data");
		if (cmd.startsWith("{\"value\":\"") && cmd.endsWith("\"}")) {
			cmd = cmd.substring(10, cmd.length() - 2);
		}
		String before = g.snapshot();
		apply(g, cmd);
		if (!before.equals(g.snapshot())) {
			g.touch();
		}
		g.log.add(new String[] { now().format(TIME), p.get("sensor_id"), p.get("sensor_type"), cmd });
		System.out.println(g.id + " <- " + cmd);
		return obj("result", "true");
	}

	/** The commands of the LAN protocol: /C002 state, /C003 /C004 timers, /C005 names, /C006 delete, /C007 new lamps. */
	static void apply(Gateway g, String cmd) {
		String[] f = cmd.length() > 6 ? cmd.substring(6).split("-", 3) : new String[0];
		if (f.length < 3 || cmd.charAt(0) != '/' || cmd.charAt(5) != '/') {
			throw new Fail("30002", "invalid_command", "not a gateway command: " + cmd);
		}
		switch (cmd.substring(1, 5)) {
		case "C002":
			for (Lamp l : targets(g, f[0])) {
				char[] c = l.payload.toCharArray();
				for (int i = 0; i + 1 < FIELDS.length && FIELDS[i] < f[2].length(); i++) {
					String field = f[2].substring(FIELDS[i], Math.min(FIELDS[i + 1], f[2].length()));
					// A field applies when given whole in hex; X (unchanged) and cut-off fields are left alone.
					if (field.length() == FIELDS[i + 1] - FIELDS[i] && field.matches("[0-9A-Fa-f]+")) {
						field.getChars(0, field.length(), c, FIELDS[i]);
					}
				}
				l.payload = new String(c);
			}
			break;
		case "C003":
		case "C004":
			if (!f[2].matches("\\d{4}")) {
				throw new Fail("30002", "invalid_command", "a timer is HHmm: " + cmd);
			}
			for (Lamp l : targets(g, f[0])) {
				if (cmd.startsWith("/C003")) {
					l.timeOn = f[2];
				} else {
					l.timeOff = f[2];
				}
			}
			break;
		case "C005":
			if (f[2].isEmpty() || f[2].matches(".*[,\\\\/-].*")) {
				throw new Fail("30002", "invalid_command", "a name without , \\ / -: " + cmd);
			}
			if (f[0].equals("0")) {
				g.title = f[2];
			} else {
				for (Lamp l : targets(g, f[0])) {
					l.name = f[2];
				}
			}
			break;
		case "C006":
			for (Lamp l : targets(g, f[0])) {
				g.removed.add(g.lamps.remove(l.sn));
			}
			break;
		case "C007":
			g.allowNew = f[2].endsWith("/1") ? "1" : "0";
			if (g.allowNew.equals("1")) {
				for (Lamp l : g.removed) {
					g.lamps.put(l.sn, l);
				}
				g.removed.clear();
			}
			break;
		default:
			throw new Fail("30002", "invalid_command", "unknown command: " + cmd);
		}
	}

	/** The lamps named by "sn" or "sn,sn,..."; 255 means every lamp. */
	static List<Lamp> targets(Gateway g, String sns) {
		List<Lamp> out = new ArrayList<>();
		for (String s : sns.split(",")) {
			if (s.trim().isEmpty()) {
				continue;
			}
			int sn = toInt(s.trim());
			for (Lamp l : g.lamps.values()) {
				if ((sn == 255 || l.sn == sn) && !out.contains(l)) {
					out.add(l);
				}
			}
		}
		return out;
	}

	static String lampJson(Lamp l) {
		return obj("value", l.record(), "id", String.valueOf(l.sn), "title", l.name, "about", l.mac, "type", l.type);
	}

	// ---- upgrades ----

	static String queryVersion(Map<String, String> p, String client) {
		if (!app.software.equals(p.get("software_name"))) {
			throw new Fail("40001", "unknown_software", "no release of " + p.get("software_name"));
		}
		return appUpdate(p, client);
	}

	static String appUpdate(Map<String, String> p, String client) {
		return obj("software_name", app.software, "version", app.version, "utype", app.utype, "content", app.content,
				"url", app.url, "local", app.url, "ctype", app.ctype, "update_time", app.time);
	}

	// ---- the SDK's SMS code ----

	/** The SDK's message_valid reads only "result": it carries the valid_token that register_m, changepassword_m and bind_mobile take. */
	static String sendCodeSdk(Map<String, String> p, String client) {
		sendCode(p, client);
		return obj("result", codes.get(p.get("mobile") + "|" + p.getOrDefault("message_type", "")).validToken);
	}

	// ---- helpers ----

	static Lamp addLamp(Gateway g, int sn, String type, String payload, String mac, String name) {
		Lamp l = new Lamp();
		l.sn = sn;
		l.type = type;
		l.payload = payload;
		l.mac = mac;
		l.name = name;
		g.lamps.put(sn, l);
		return l;
	}

	static User addUser(String login, String password) {
		User u = new User();
		u.login = login;
		u.password = password;
		users.put(login, u);
		gateways.get(SEED_GATEWAY).owners.add(login);
		return u;
	}

	/** By login name, e-mail or bound mobile number. */
	static User findUser(String name) {
		if (empty(name)) {
			return null;
		}
		if (users.containsKey(name)) {
			return users.get(name);
		}
		for (User u : users.values()) {
			if (name.equals(u.email) || name.equals(u.mobile)) {
				return u;
			}
		}
		return null;
	}

	/** Passwords are kept as given; the SDK sends MD5 hex, the app plain text: either form matches. */
	static boolean passwordMatches(User u, String given) {
		return given != null && (given.equals(u.password) || md5(given).equals(u.password) || given.equals(md5(u.password)));
	}

	static User user(Map<String, String> p) {
		String login = tokens.get(p.get("token"));
		if (login == null || !users.containsKey(login)) {
			throw new Fail("10001", "invalid_token", "unknown or missing token");
		}
		return users.get(login);
	}

	static Gateway owned(User u, Map<String, String> p) {
		Gateway g = gateways.get(p.get("device_id"));
		if (g == null) {
			throw new Fail("20004", "device_not_found", "no device " + p.get("device_id"));
		}
		if (!g.owners.contains(u.login)) {
			throw new Fail("20003", "device_not_bound", "device " + g.id + " is not bound to this user");
		}
		return g;
	}

	/**
	 * Checks and uses up an SMS code, found by valid_token or else by phone and message type;
	 * returns the number it was sent to.
	 */
	static String useCode(Map<String, String> p, String phone, String purpose, String given) {
		String key = null;
		if (p.get("valid_token") != null) {
			for (Map.Entry<String, Code> e : codes.entrySet()) {
				if (e.getValue().validToken.equals(p.get("valid_token"))) {
					key = e.getKey();
				}
			}
		} else if (phone != null) {
			key = phone + "|" + purpose;
		}
		Code c = key == null ? null : codes.get(key);
		if (c == null || !c.code.equals(given) || (phone != null && !phone.equals(c.phone))) {
			throw new Fail("10006", "invalid_verify", "wrong, used or missing SMS code");
		}
		codes.remove(key);
		return c.phone;
	}

	static String required(Map<String, String> p, String key) {
		if (empty(p.get(key))) {
			throw new Fail("10003", "invalid_request", "missing parameter " + key);
		}
		return p.get(key);
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			throw new Fail("10003", "invalid_request", "not a number: " + s);
		}
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static LocalDateTime now() {
		return LocalDateTime.now().withNano(0);
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void parseForm(String s, Map<String, String> into) {
		if (empty(s)) {
			return;
		}
		for (String pair : s.split("&")) {
			String[] kv = pair.split("=", 2);
			if (!kv[0].isEmpty()) {
				into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
	}

	/** A JSON object from key, value pairs; values are strings or null. */
	static String obj(String... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i + 1 < kv.length; i += 2) {
			sb.append(i > 0 ? "," : "").append(quote(kv[i])).append(':').append(kv[i + 1] == null ? "null" : quote(kv[i + 1]));
		}
		return sb.append('}').toString();
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) { // ASCII only, so any reader charset gets it right
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
