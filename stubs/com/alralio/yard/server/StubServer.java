/*
 * 桩服务器：代替小院应用真正的服务器（那台服务器无法获得）。
 * Stands in for the app's real server, which cannot be had. It answers every call of
 * RequestMethondUtils, the four HTML pages and any image path, from its own in-memory state
 * loaded from stubs/seed.json. The SMS gateway is a stand-in as well: verification codes are
 * printed to the log and can be read with lastCode(phone).
 */
package com.alralio.yard.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * 小院应用的桩服务器。All state lives in memory; every answer is computed from it.
 * Order states (as OrderListAdapter/OrderDetailsActivity label them): 1 待支付, 2 待确认,
 * 3 待入住, 4 已入住, 5 待评价, 6 超时未支付取消, 7 已取消, 8 已取消(已退款), 9 已完成.
 * They follow from the order's facts and the server's clock, see {@link #state(Order)}.
 */
public class StubServer {

	/** 种子数据文件（相对于项目根目录）。 */
	public static final String SEED_PATH = "stubs/seed.json";
	/** 每页条数。 */
	public static final int PAGE_SIZE = 5;

	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter IN_DAY = DateTimeFormatter.ofPattern("yyyy-M-d");
	private static final byte[] IMAGE = png(64, 48, 0x8FBC8F);

	static final class User { long id; String phone, pwd, nick, name, head; int sex; BigDecimal balance = BigDecimal.ZERO; }
	static final class Room { long id; String name; int price, num; }
	static final class Yard { long id; long area; String city; JSONObject s; List<Room> rooms = new ArrayList<Room>(); List<String> images = new ArrayList<String>(); }
	static final class Order {
		long id, user, yard; String code, consume, name, phone, note; int people;
		boolean topUp, whole, cancelled, refunded, withdrawn;
		LocalDate in, out; LocalDateTime created, paid; BigDecimal price, sum;
		Map<Room, Integer> rooms = new LinkedHashMap<Room, Integer>(); Eval eval;
	}
	static final class Eval { long id, user, yard; int star; String text; LocalDateTime date; List<String> images = new ArrayList<String>(); }
	/** 钱包记录：1 消费，2 获赠（含退款），3 充值，4 提现。 */
	static final class Rec { long user; int type; String name; BigDecimal amount; LocalDateTime date; boolean refund; }
	static final class Points { long user; String text; int points; LocalDateTime date; boolean use; }
	static final class Follow { long user, yard; LocalDateTime date; }

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Random random = new Random();

	private final Map<Long, User> users = new LinkedHashMap<Long, User>();
	private final Map<Long, Yard> yards = new LinkedHashMap<Long, Yard>();
	private final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
	private final List<Eval> evals = new ArrayList<Eval>();
	private final List<Rec> records = new ArrayList<Rec>();
	private final List<Points> points = new ArrayList<Points>();
	private final List<Follow> follows = new ArrayList<Follow>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> lastCodes = new HashMap<String, String>();
	private final Map<String, Long> wordIds = new LinkedHashMap<String, Long>();
	private final Map<Long, String> areaNames = new LinkedHashMap<Long, String>();
	private JSONObject seed;
	private long nextUser = 1, nextOrder = 1, nextEval = 1;
	private LocalDate base;
	private LocalDate fixedToday;
	private int stamp;

	/** Loads stubs/seed.json and binds 127.0.0.1:port (0 = a free port). */
	public StubServer(int port) throws IOException {
		this(port, SEED_PATH);
	}

	public StubServer(int port, String seedPath) throws IOException {
		try {
			load(new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException("bad seed file " + seedPath, e);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(pool);
		http.createContext("/", this::handle);
	}

	public void start() { http.start(); }

	public void stop() { http.stop(0); pool.shutdownNow(); }

	public int getPort() { return http.getAddress().getPort(); }

	/** 最近一次发给该手机号的验证码（短信网关的替身），没有则为 null。 */
	public synchronized String lastCode(String phone) { return lastCodes.get(phone); }

	/** 设定服务器的“今天”（yyyy-MM-dd），null 则回到系统时钟。 */
	public synchronized void setToday(String day) { fixedToday = day == null ? null : LocalDate.parse(day); }

	public synchronized LocalDate today() { return fixedToday != null ? fixedToday : LocalDate.now(); }

	private LocalDateTime now() { return LocalDateTime.of(today(), LocalTime.now().withNano(0)); }

	public static void main(String[] args) throws IOException {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		server.start();
		System.out.println("StubServer listening on http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getPort());
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body;
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/gd/app/")) {
				Map<String, String> p = params(ex);
				p.put("base_url", "http://" + ex.getRequestHeaders().getFirst("Host"));
				Object answer;
				synchronized (this) {
					answer = route(path, p);
				}
				if (answer == null) {
					status = 404;
					answer = fail("接口不存在");
				}
				if (answer instanceof String) {
					type = "text/html; charset=UTF-8";
				}
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
			} else {
				type = "image/png";
				body = IMAGE;
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = fail("服务器错误").toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		InputStream in = ex.getRequestBody();
		parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
		return p;
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private Object route(String path, Map<String, String> p) throws JSONException {
		switch (path) {
		case "/gd/app/user/login": return login(p);
		case "/gd/app/user/sendVerify": return sendVerify(p);
		case "/gd/app/user/register": return register(p);
		case "/gd/app/user/retrievePassword": return retrievePassword(p);
		case "/gd/app/user/userData": {
			User u = users.get(num(p, "user_id"));
			return u == null ? fail("用户不存在") : ok(userJson(u));
		}
		case "/gd/app/user/saveUserData": return saveUserData(p);
		case "/gd/app/yard/bannerList": return bannerList(p);
		case "/gd/app/yard/recommendList": {
			JSONArray a = new JSONArray();
			for (Yard y : yards.values()) {
				if (y.s.optInt("rec") == 1) {
					a.put(yardRow(y, 0));
				}
			}
			return ok(a);
		}
		case "/gd/app/yard/mapList": {
			JSONArray a = new JSONArray();
			for (Yard y : yards.values()) {
				a.put(obj("id", y.id, "yardname", y.s.optString("name"), "yardlongitude", lngField(y), "yardlatitude", latField(y),
						"yardselfflag", y.s.optInt("self"), "yardauthflag", y.s.optInt("auth")));
			}
			return ok(obj("yardlist", a));
		}
		case "/gd/app/yard/yardList": return yardList(p);
		case "/gd/app/yard/areaList": return areaList(p);
		case "/gd/app/yard/cityList": {
			JSONArray a = new JSONArray();
			JSONArray cities = seed.getJSONArray("cities");
			for (int i = 0; i < cities.length(); i++) {
				a.put(obj("cityname", cities.getJSONObject(i).getString("name")));
			}
			return ok(a);
		}
		case "/gd/app/coop/coopList": {
			JSONArray a = new JSONArray();
			for (JSONObject c : page(list(seed.getJSONArray("coops")), p)) {
				a.put(obj("id", c.getLong("id"), "cooptitle", c.getString("title"), "coopinfo", c.getString("info"),
						"coopimage", "/upload/coop/" + c.getLong("id") + ".png"));
			}
			return ok(a);
		}
		case "/gd/app/yard/yardDetail": return yardDetail(p);
		case "/gd/app/yard/addFocus": return addFocus(p);
		case "/gd/app/yard/commentList": {
			Yard y = yards.get(num(p, "yard_id"));
			if (y == null) {
				return fail("小院不存在");
			}
			JSONArray a = new JSONArray();
			for (Eval e : page(evalsOf(y), p)) {
				a.put(commentJson(e));
			}
			return ok(a);
		}
		case "/gd/app/order/saveOrder": return saveOrder(p);
		case "/gd/app/order/orderList": return orderList(p);
		case "/gd/app/order/orderDetails": {
			Order o = orders.get(num(p, "order_id"));
			return o == null || o.topUp ? fail("订单不存在") : ok(orderDetail(o));
		}
		case "/gd/app/order/changeState": return changeState(p);
		case "/gd/app/order/refund": return refund(p);
		case "/gd/app/order/walletPay": return walletPay(p);
		case "/gd/app/order/paySuccess": return paySuccess(p);
		case "/gd/app/order/postEvaluation": return postEvaluation(p);
		case "/gd/app/user/evaluationList": return evaluationList(p);
		case "/gd/app/user/focusList": return focusList(p);
		case "/gd/app/user/footList": return footList(p);
		case "/gd/app/wallet/detail": return walletDetail(p);
		case "/gd/app/wallet/topUp": return topUp(p);
		case "/gd/app/wallet/topUpList": return topUpList(p);
		case "/gd/app/wallet/withDraw": return withDraw(p);
		case "/gd/app/user/integral": return integralPage(p);
		case "/gd/app/user/help": return helpPage();
		case "/gd/app/user/agreement": return agreementPage();
		case "/gd/app/coop/cooperDetail": return coopPage(p);
		default: return null;
		}
	}

	// ------------------------------------------------------------------ accounts

	private JSONObject login(Map<String, String> p) throws JSONException {
		User u = byPhone(str(p, "phone"));
		if (u == null || !u.pwd.equals(str(p, "password"))) {
			return fail("手机号或密码错误");
		}
		return ok(userJson(u));
	}

	private JSONObject sendVerify(Map<String, String> p) throws JSONException {
		String phone = str(p, "phone");
		String type = str(p, "type");
		if (!phone.matches("1\\d{10}")) {
			return fail("请输入正确的手机号");
		}
		if (!type.equals("1") && !type.equals("2")) {
			return fail("验证码类型不正确");
		}
		boolean known = byPhone(phone) != null;
		if (type.equals("1") && known) {
			return fail("该手机号已注册");
		}
		if (type.equals("2") && !known) {
			return fail("该手机号尚未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone + "#" + type, code);
		lastCodes.put(phone, code);
		System.out.println("[StubServer SMS] to " + phone + ": 您的验证码是 " + code + (type.equals("1") ? "（注册）" : "（找回密码）"));
		return ok(new JSONObject());
	}

	private boolean useCode(String phone, String type, String code) {
		String key = phone + "#" + type;
		if (code.isEmpty() || !code.equals(codes.get(key))) {
			return false;
		}
		codes.remove(key);
		return true;
	}

	private JSONObject register(Map<String, String> p) throws JSONException {
		String phone = str(p, "phone");
		String pwd = str(p, "password");
		if (!phone.matches("1\\d{10}")) {
			return fail("请输入正确的手机号");
		}
		if (byPhone(phone) != null) {
			return fail("该手机号已注册，请直接登录");
		}
		if (pwd.length() < 6 || pwd.length() > 16) {
			return fail("密码长度应为6到16位");
		}
		if (!useCode(phone, "1", str(p, "code"))) {
			return fail("验证码错误");
		}
		User u = new User();
		u.id = nextUser++;
		u.phone = phone;
		u.pwd = pwd;
		u.nick = "用户" + phone.substring(7);
		u.name = "";
		u.head = "/upload/head/" + u.id + ".png";
		users.put(u.id, u);
		return ok(new JSONObject());
	}

	private JSONObject retrievePassword(Map<String, String> p) throws JSONException {
		User u = byPhone(str(p, "phone"));
		String pwd = str(p, "password");
		if (u == null) {
			return fail("该手机号尚未注册");
		}
		if (pwd.length() < 6 || pwd.length() > 16) {
			return fail("密码长度应为6到16位");
		}
		if (!useCode(u.phone, "2", str(p, "code"))) {
			return fail("验证码错误");
		}
		u.pwd = pwd;
		return ok(new JSONObject());
	}

	private JSONObject saveUserData(Map<String, String> p) throws JSONException {
		User u = users.get(num(p, "user_id"));
		if (u == null) {
			return fail("用户不存在");
		}
		String nick = str(p, "nickname");
		long sex = num(p, "gender");
		if (nick.isEmpty()) {
			return fail("昵称不能为空");
		}
		if (sex < 0 || sex > 2) {
			return fail("性别不正确");
		}
		u.nick = nick;
		u.sex = (int) sex;
		return ok(userJson(u));
	}

	private User byPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	private JSONObject userJson(User u) throws JSONException {
		int score = 0;
		int used = 0;
		for (Points pt : points) {
			if (pt.user == u.id) {
				score += pt.points;
				used += pt.use ? -pt.points : 0;
			}
		}
		BigDecimal spent = BigDecimal.ZERO;
		for (Rec r : records) {
			if (r.user == u.id && r.type == 1) {
				spent = spent.add(r.amount);
			} else if (r.user == u.id && r.refund) {
				spent = spent.subtract(r.amount);
			}
		}
		int care = 0;
		for (Follow f : follows) {
			care += f.user == u.id ? 1 : 0;
		}
		return obj("id", u.id, "usernickname", u.nick, "userusername", u.name, "usermobilephone", u.phone, "usersex", u.sex,
				"userheadimage", u.head, "userscore", String.valueOf(score), "useraccount", money(u.balance),
				"usercarenum", String.valueOf(care), "scoreuse", String.valueOf(used), "accountuse", money(spent));
	}

	// ------------------------------------------------------------------ yards

	/** The app reads yardlongitude as LatLng's first (latitude) argument, so it carries the latitude. */
	private static String lngField(Yard y) { return String.valueOf(y.s.optDouble("lat")); }

	private static String latField(Yard y) { return String.valueOf(y.s.optDouble("lng")); }

	private List<Eval> evalsOf(Yard y) {
		List<Eval> r = new ArrayList<Eval>();
		for (Eval e : evals) {
			if (e.yard == y.id) {
				r.add(e);
			}
		}
		r.sort(Comparator.comparing((Eval e) -> e.date).thenComparing(e -> e.id).reversed());
		return r;
	}

	/** 好评率：四星及以上的评价所占的百分比。 */
	private int rate(Yard y) {
		List<Eval> list = evalsOf(y);
		int good = 0;
		for (Eval e : list) {
			good += e.star >= 4 ? 1 : 0;
		}
		return list.isEmpty() ? 0 : Math.round(good * 100f / list.size());
	}

	/** 热度：关注数加上已支付（未退款）的订单数。 */
	private int popularity(Yard y) {
		int n = 0;
		for (Follow f : follows) {
			n += f.yard == y.id ? 1 : 0;
		}
		for (Order o : orders.values()) {
			n += !o.topUp && o.yard == y.id && o.paid != null && !o.refunded ? 1 : 0;
		}
		return n;
	}

	private static int roomPrice(Yard y) {
		int min = Integer.MAX_VALUE;
		for (Room r : y.rooms) {
			min = Math.min(min, r.price);
		}
		return y.rooms.isEmpty() ? y.s.optInt("whole") : min;
	}

	private static int roomCount(Yard y) {
		int n = 0;
		for (Room r : y.rooms) {
			n += r.num;
		}
		return n;
	}

	private boolean following(long user, long yard) {
		for (Follow f : follows) {
			if (f.user == user && f.yard == yard) {
				return true;
			}
		}
		return false;
	}

	private static JSONArray images(List<String> paths, String key) throws JSONException {
		JSONArray a = new JSONArray();
		for (String s : paths) {
			a.put(obj(key, s));
		}
		return a;
	}

	private JSONObject yardRow(Yard y, long user) throws JSONException {
		JSONObject s = y.s;
		return obj("id", y.id, "yardname", s.getString("name"), "yardaddress", s.getString("addr"), "yardconstype", s.getString("type"),
				"yardfeature", s.getString("feature"), "yardtrait", s.getString("trait"), "yardfavorablerate", rate(y),
				"yardevanum", evalsOf(y).size(), "attentionstate", following(user, y.id) ? 1 : 0,
				"yardroomprice", String.valueOf(roomPrice(y)), "yardroompreprice", String.valueOf(roomPrice(y)),
				"yardwholeprice", String.valueOf(s.getInt("whole")), "yardauthflag", s.optInt("auth"), "yardselfflag", s.optInt("self"),
				"yardlongitude", lngField(y), "yardlatitude", latField(y), "gdyardimageList", images(y.images, "yardimageurl"));
	}

	private JSONObject yardDetail(Map<String, String> p) throws JSONException {
		Yard y = yards.get(num(p, "yard_id"));
		if (y == null) {
			return fail("小院不存在");
		}
		JSONObject d = yardRow(y, num(p, "user_id"));
		JSONObject rules = seed.getJSONObject("rules");
		JSONArray rooms = new JSONArray();
		for (Room r : y.rooms) {
			rooms.put(obj("id", r.id, "roomname", r.name, "roomprice", r.price, "roomcount", r.num));
		}
		JSONArray comments = new JSONArray();
		for (Eval e : evalsOf(y).subList(0, Math.min(3, evalsOf(y).size()))) {
			comments.put(commentJson(e));
		}
		d.put("yardphone", y.s.getString("phone"));
		d.put("yardroomcount", String.valueOf(roomCount(y)));
		d.put("yardwholepreprice", d.getString("yardwholeprice"));
		d.put("yarddeviceinfo", y.s.getString("trait"));
		d.put("yardstyleinfo", y.s.getString("type"));
		d.put("yardinfo", y.s.getString("info"));
		d.put("yardbookinfo", rules.getString("book"));
		d.put("yardpayinfo", rules.getString("pay"));
		d.put("yardpriceinfo", rules.getString("price"));
		d.put("yardoutbookinfo", rules.getString("cancel"));
		d.put("gdyardroomdList", rooms);
		d.put("gdyardevalList", comments);
		return ok(d);
	}

	private JSONObject commentJson(Eval e) throws JSONException {
		User u = users.get(e.user);
		return obj("id", e.id, "evalcontext", e.text, "evaldate", e.date.format(TIME), "evaltotal", e.star, "userid", e.user,
				"username", u.nick, "userheadimage", u.head, "gdyardevalimageList", images(e.images, "imageurl"));
	}

	private JSONObject yardList(Map<String, String> p) throws JSONException {
		long user = num(p, "user_id");
		String custom = str(p, "custom");
		String city = str(p, "privace");
		String area = str(p, "area");
		List<Yard> hits = new ArrayList<Yard>();
		for (Yard y : yards.values()) {
			JSONObject s = y.s;
			String text = s.getString("name") + s.getString("addr") + s.getString("type") + s.getString("feature") + s.getString("trait")
					+ s.getString("info") + areaNames.get(y.area) + y.city + s.getJSONArray("lm") + s.getJSONArray("ft") + s.getJSONArray("cs");
			boolean ok = city.isEmpty() || city.contains(y.city) || y.city.contains(city);
			ok &= area.isEmpty() || area.equals("全部") || area.equals("0") || area.equals(String.valueOf(y.area)) || area.equals(areaNames.get(y.area));
			for (String word : custom.trim().split("\\s+")) {
				ok &= text.contains(word);
			}
			ok &= anyWord(str(p, "trait"), s.getJSONArray("lm")) && anyWord(str(p, "feature"), s.getJSONArray("ft"))
					&& anyWord(str(p, "recomend"), s.getJSONArray("cs"));
			if (ok) {
				hits.add(y);
			}
		}
		String sort = str(p, "sort");
		Comparator<Yard> by = null;
		if (sort.equals("1") || sort.equals("2")) {
			by = Comparator.comparingInt(StubServer::roomPrice);
		} else if (sort.equals("3") || sort.equals("4")) {
			by = Comparator.comparingInt((Yard y) -> rate(y)).thenComparingInt(y -> evalsOf(y).size());
		} else if (sort.equals("5") || sort.equals("6")) {
			by = Comparator.comparingInt((Yard y) -> popularity(y));
		}
		if (by != null) {
			by = sort.equals("2") || sort.equals("4") || sort.equals("6") ? by.reversed() : by;
			hits.sort(by.thenComparingLong(y -> y.id));
		}
		JSONArray a = new JSONArray();
		for (Yard y : page(hits, p)) {
			a.put(yardRow(y, user));
		}
		return ok(a);
	}

	/** 逗号分隔的热词中任意一个在小院的热词里即匹配；没有选词则不筛选。 */
	private static boolean anyWord(String chosen, JSONArray words) throws JSONException {
		if (chosen.trim().isEmpty()) {
			return true;
		}
		for (String w : chosen.split(",")) {
			for (int i = 0; i < words.length(); i++) {
				if (words.getString(i).equals(w.trim())) {
					return true;
				}
			}
		}
		return false;
	}

	private JSONObject areaList(Map<String, String> p) throws JSONException {
		String name = str(p, "city_name");
		JSONArray cities = seed.getJSONArray("cities");
		for (int i = 0; i < cities.length(); i++) {
			JSONObject c = cities.getJSONObject(i);
			String city = c.getString("name");
			if (name.isEmpty() || !(name.contains(city) || city.contains(name))) {
				continue;
			}
			JSONArray area = new JSONArray().put(obj("areaid", 0, "areaname", "全部"));
			JSONArray areas = c.getJSONArray("areas");
			for (int k = 0; k < areas.length(); k++) {
				area.put(obj("areaid", areas.getJSONArray(k).getLong(0), "areaname", areas.getJSONArray(k).getString(1)));
			}
			JSONObject d = obj("area", area);
			String[][] groups = {{"landmark", "lm"}, {"feature", "ft"}, {"consume", "cs"}};
			for (String[] g : groups) {
				List<String> seen = new ArrayList<String>();
				JSONArray words = new JSONArray();
				for (Yard y : yards.values()) {
					JSONArray ws = y.s.getJSONArray(g[1]);
					for (int k = 0; y.city.equals(city) && k < ws.length(); k++) {
						if (!seen.contains(ws.getString(k))) {
							seen.add(ws.getString(k));
							words.put(obj("id", wordIds.get(ws.getString(k)), "hotwordlist", ws.getString(k)));
						}
					}
				}
				d.put(g[0], words);
			}
			return ok(d);
		}
		return fail("暂未开通该城市");
	}

	/** 轮播图；点开是对应合作社的网页，用本次请求的主机地址拼成完整网址（BannerAdapter 直接打开它）。 */
	private JSONObject bannerList(Map<String, String> p) throws JSONException {
		JSONArray a = new JSONArray();
		JSONArray banners = seed.getJSONArray("banners");
		for (int i = 0; i < banners.length(); i++) {
			JSONObject b = banners.getJSONObject(i);
			a.put(obj("id", b.getLong("id"), "adimageurl", "/upload/banner/" + b.getLong("id") + ".png",
					"adurl", p.get("base_url") + "/gd/app/coop/cooperDetail?coop_id=" + b.getLong("coop")));
		}
		return ok(a);
	}

	private JSONObject addFocus(Map<String, String> p) throws JSONException {
		User u = users.get(num(p, "user_id"));
		Yard y = yards.get(num(p, "yard_id"));
		if (u == null) {
			return fail("请先登录");
		}
		if (y == null) {
			return fail("小院不存在");
		}
		for (Follow f : follows) {
			if (f.user == u.id && f.yard == y.id) {
				follows.remove(f);
				return ok(0);
			}
		}
		follow(u.id, y.id, now());
		return ok(1);
	}

	private void follow(long user, long yard, LocalDateTime when) {
		Follow f = new Follow();
		f.user = user;
		f.yard = yard;
		f.date = when;
		follows.add(f);
	}

	// ------------------------------------------------------------------ orders

	/** 订单状态，由订单事实和服务器时钟推出。 */
	int state(Order o) {
		LocalDate t = today();
		if (o.cancelled) {
			return 7;
		}
		if (o.refunded) {
			return 8;
		}
		if (o.paid == null) {
			return t.isBefore(o.in) ? 1 : 6;
		}
		if (o.eval != null) {
			return 9;
		}
		if (!t.isBefore(o.out)) {
			return 5;
		}
		if (!t.isBefore(o.in)) {
			return 4;
		}
		return o.paid.toLocalDate().isBefore(t) ? 3 : 2;
	}

	private Order newOrder(long user, Yard y, LocalDate in, LocalDate out, Map<Room, Integer> rooms, LocalDateTime when) {
		Order o = new Order();
		o.id = nextOrder++;
		o.user = user;
		o.yard = y.id;
		o.in = in;
		o.out = out;
		o.created = when;
		o.whole = rooms.isEmpty();
		o.rooms.putAll(rooms);
		o.code = "YD" + when.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", o.id);
		int perNight = o.whole ? y.s.optInt("whole") : 0;
		for (Map.Entry<Room, Integer> e : rooms.entrySet()) {
			perNight += e.getKey().price * e.getValue();
		}
		o.price = BigDecimal.valueOf((long) perNight * ChronoUnit.DAYS.between(in, out));
		User u = users.get(user);
		o.name = u.name;
		o.phone = u.phone;
		o.note = "";
		o.people = 2;
		orders.put(o.id, o);
		return o;
	}

	private JSONObject saveOrder(Map<String, String> p) throws JSONException {
		User u = users.get(num(p, "user_id"));
		Yard y = yards.get(num(p, "yard_id"));
		if (u == null) {
			return fail("请先登录");
		}
		if (y == null) {
			return fail("小院不存在");
		}
		LocalDate in;
		LocalDate out;
		try {
			in = LocalDate.parse(str(p, "start_time"), IN_DAY);
			out = LocalDate.parse(str(p, "end_time"), IN_DAY);
		} catch (RuntimeException e) {
			return fail("请选择正确的入住和离店日期");
		}
		if (!in.isAfter(today())) {
			return fail("请至少提前一天预订");
		}
		if (!out.isAfter(in)) {
			return fail("离店日期必须晚于入住日期");
		}
		String people = str(p, "people_num");
		if (!people.isEmpty() && !people.matches("[1-9]\\d{0,2}")) {
			return fail("请填写正确的入住人数");
		}
		if (str(p, "name").isEmpty() || str(p, "phone").isEmpty()) {
			return fail("请填写联系人姓名和电话");
		}
		Map<Room, Integer> rooms = new LinkedHashMap<Room, Integer>();
		if (!str(p, "house_type").equals("1")) {
			String[] ids = str(p, "room_ids").split(",");
			String[] nums = str(p, "room_nums").split(",");
			for (int i = 0; i < ids.length && !ids[i].trim().isEmpty(); i++) {
				Room room = null;
				for (Room r : y.rooms) {
					room = ids[i].trim().equals(String.valueOf(r.id)) ? r : room;
				}
				int n = i < nums.length && nums[i].trim().matches("\\d{1,3}") ? Integer.parseInt(nums[i].trim()) : 0;
				if (room == null || n < 1) {
					return fail("所选房间不存在");
				}
				if (n > room.num) {
					return fail(room.name + "最多可订" + room.num + "间");
				}
				rooms.put(room, n);
			}
			if (rooms.isEmpty()) {
				return fail("请选择房间");
			}
		}
		Order o = newOrder(u.id, y, in, out, rooms, now());
		o.people = people.isEmpty() ? 1 : Integer.parseInt(people);
		o.name = str(p, "name");
		o.phone = str(p, "phone");
		o.note = str(p, "note");
		return ok(obj("orderid", o.id, "ordercode", o.code, "orderprice", money(o.price), "roomcount", String.valueOf(roomsOf(o)),
				"phone", o.phone, "linkname", o.name, "yardid", y.id, "yardname", y.s.getString("name"), "checkindate", o.in.format(DAY)));
	}

	private int roomsOf(Order o) {
		int n = 0;
		for (int c : o.rooms.values()) {
			n += c;
		}
		return o.whole ? roomCount(yards.get(o.yard)) : n;
	}

	private JSONObject orderRow(Order o) throws JSONException {
		Yard y = yards.get(o.yard);
		JSONObject r = obj("id", o.id, "ordercode", o.code, "yardid", y.id, "yardname", y.s.getString("name"), "yardaddress", y.s.getString("addr"),
				"orderpreprice", money(o.price), "orderstate", state(o), "ordercheckindate", o.in.format(DAY), "orderleavedate", o.out.format(DAY),
				"orderycount", String.valueOf(roomsOf(o)), "ordersubdate", o.created.format(TIME));
		if (o.consume != null) {
			r.put("orderconsumecode", o.consume);
		}
		return r;
	}

	private JSONObject orderDetail(Order o) throws JSONException {
		Yard y = yards.get(o.yard);
		JSONObject d = orderRow(o);
		JSONArray rooms = new JSONArray();
		int i = 1;
		for (Map.Entry<Room, Integer> e : o.rooms.entrySet()) {
			rooms.put(obj("id", i++, "roomid", e.getKey().id, "roomname", e.getKey().name, "roomprice", e.getKey().price, "count", e.getValue()));
		}
		d.put("gdorderdetailList", rooms);
		d.put("orderwholeflag", o.whole ? 1 : 0);
		d.put("orderpay", money(o.paid == null ? BigDecimal.ZERO : o.price));
		d.put("orderscorepay", "0");
		d.put("orderscorecount", "0");
		d.put("orderpcount", String.valueOf(o.people));
		d.put("orderbookday", String.valueOf(ChronoUnit.DAYS.between(o.in, o.out)));
		d.put("ordersinfo", o.note);
		d.put("orderlinkname", o.name);
		d.put("orderphone", o.phone);
		d.put("yardfeature", y.s.getString("feature"));
		d.put("yardtrait", y.s.getString("trait"));
		d.put("yardconstype", y.s.getString("type"));
		d.put("yardfavorablerate", rate(y));
		d.put("yardevanum", evalsOf(y).size());
		return d;
	}

	private List<Order> ordersOf(long user, boolean topUp) {
		List<Order> r = new ArrayList<Order>();
		for (Order o : orders.values()) {
			if (o.user == user && o.topUp == topUp) {
				r.add(o);
			}
		}
		r.sort(Comparator.comparing((Order o) -> o.created).thenComparingLong(o -> o.id).reversed());
		return r;
	}

	private JSONObject orderList(Map<String, String> p) throws JSONException {
		boolean finished = str(p, "type").equals("2");
		List<Order> list = new ArrayList<Order>();
		for (Order o : ordersOf(num(p, "user_id"), false)) {
			if ((state(o) >= 6) == finished) {
				list.add(o);
			}
		}
		JSONArray a = new JSONArray();
		for (Order o : page(list, p)) {
			a.put(orderRow(o));
		}
		return ok(a);
	}

	private JSONObject changeState(Map<String, String> p) throws JSONException {
		Order o = orders.get(num(p, "order_id"));
		if (o == null || o.topUp) {
			return fail("订单不存在");
		}
		if (!str(p, "state").equals("7")) {
			return fail("不支持的订单操作");
		}
		if (state(o) != 1) {
			return fail("只有待支付的订单可以取消");
		}
		o.cancelled = true;
		return ok(new JSONObject());
	}

	private JSONObject refund(Map<String, String> p) throws JSONException {
		Order o = orders.get(num(p, "order_id"));
		if (o == null || o.topUp) {
			return fail("订单不存在");
		}
		int st = state(o);
		if (st == 1) {
			return fail("订单尚未支付，无需退款");
		}
		if (st != 2 && st != 3) {
			return fail("该订单当前状态不能退款");
		}
		doRefund(o, now());
		return ok(new JSONObject());
	}

	private void doRefund(Order o, LocalDateTime when) {
		User u = users.get(o.user);
		o.refunded = true;
		u.balance = u.balance.add(o.price);
		record(u.id, 2, "订单退款 " + o.code, o.price, when).refund = true;
		point(u.id, "订单退款扣回 " + o.code, -o.price.intValue(), when, false);
	}

	private JSONObject walletPay(Map<String, String> p) throws JSONException {
		Order o = orders.get(num(p, "order_id"));
		User u = users.get(num(p, "user_id"));
		if (o == null || u == null || o.user != u.id) {
			return fail("订单不存在");
		}
		if (o.topUp) {
			return fail("充值订单不能使用余额支付");
		}
		if (state(o) != 1) {
			return fail("该订单当前状态不能支付");
		}
		if (u.balance.compareTo(o.price) < 0) {
			return fail("余额不足，请选择其他支付方式");
		}
		pay(o, true, now());
		return ok(new JSONObject());
	}

	private JSONObject paySuccess(Map<String, String> p) throws JSONException {
		Order o = orders.get(num(p, "order_id"));
		if (o == null) {
			return fail("订单不存在");
		}
		if (o.paid != null) {
			return fail("订单已支付");
		}
		if (!o.topUp && state(o) != 1) {
			return fail("该订单当前状态不能支付");
		}
		pay(o, false, now());
		return ok(new JSONObject());
	}

	/** 支付：余额支付扣余额；每笔订单支付记一条消费记录并按金额送积分；充值到账记充值记录。 */
	private void pay(Order o, boolean wallet, LocalDateTime when) {
		User u = users.get(o.user);
		o.paid = when;
		if (o.topUp) {
			u.balance = u.balance.add(o.sum);
			record(u.id, 3, "账户充值 " + o.code, o.sum, when);
			return;
		}
		o.consume = String.format("%08d", random.nextInt(100000000));
		if (wallet) {
			u.balance = u.balance.subtract(o.price);
		}
		record(u.id, 1, (wallet ? "余额支付 " : "银行卡支付 ") + o.code, o.price, when);
		point(u.id, "订单消费 " + o.code, o.price.intValue(), when, false);
	}

	private JSONObject postEvaluation(Map<String, String> p) throws JSONException {
		Order o = orders.get(num(p, "order_id"));
		if (o == null || o.topUp || o.user != num(p, "user_id")) {
			return fail("订单不存在");
		}
		if (state(o) != 5) {
			return fail("该订单当前不能评价");
		}
		int star;
		try {
			star = (int) Math.round(Double.parseDouble(str(p, "star_level")));
		} catch (NumberFormatException e) {
			star = 0;
		}
		if (star < 1 || star > 5) {
			return fail("请选择评分");
		}
		if (str(p, "message").trim().isEmpty()) {
			return fail("请填写评价内容");
		}
		evaluate(o, star, str(p, "message").trim(), now());
		return ok(new JSONObject());
	}

	private Eval evaluate(Order o, int star, String text, LocalDateTime when) {
		Eval e = new Eval();
		e.id = nextEval++;
		e.user = o.user;
		e.yard = o.yard;
		e.star = star;
		e.text = text;
		e.date = when;
		o.eval = e;
		evals.add(e);
		return e;
	}

	// ------------------------------------------------------------------ 安德坊 lists

	private JSONObject evaluationList(Map<String, String> p) throws JSONException {
		List<Eval> list = new ArrayList<Eval>();
		for (Eval e : evals) {
			if (e.user == num(p, "user_id")) {
				list.add(e);
			}
		}
		list.sort(Comparator.comparing((Eval e) -> e.date).thenComparing(e -> e.id).reversed());
		JSONArray a = new JSONArray();
		for (Eval e : page(list, p)) {
			Yard y = yards.get(e.yard);
			a.put(obj("id", e.id, "yardid", y.id, "yardname", y.s.getString("name"), "yardeva", e.text, "evalevel", e.star,
					"evadate", e.date.format(TIME), "imglist", images(e.images, "imageurl")));
		}
		return ok(a);
	}

	private JSONObject focusList(Map<String, String> p) throws JSONException {
		List<Follow> list = new ArrayList<Follow>();
		for (Follow f : follows) {
			if (f.user == num(p, "user_id")) {
				list.add(f);
			}
		}
		list.sort(Comparator.comparing((Follow f) -> f.date).reversed());
		JSONArray a = new JSONArray();
		for (Follow f : page(list, p)) {
			Yard y = yards.get(f.yard);
			a.put(obj("yardid", y.id, "yardname", y.s.getString("name"), "yardfeature", y.s.getString("feature"),
					"attentiondate", f.date.format(TIME), "imglist", images(y.images, "yardimageurl")));
		}
		return ok(a);
	}

	/** 足迹：已入住过的订单（已入住、待评价、已完成），按入住日期倒序。 */
	private JSONObject footList(Map<String, String> p) throws JSONException {
		List<Order> list = new ArrayList<Order>();
		for (Order o : ordersOf(num(p, "user_id"), false)) {
			int st = state(o);
			if (st == 4 || st == 5 || st == 9) {
				list.add(o);
			}
		}
		list.sort(Comparator.comparing((Order o) -> o.in).thenComparingLong(o -> o.id).reversed());
		JSONArray a = new JSONArray();
		for (Order o : page(list, p)) {
			Yard y = yards.get(o.yard);
			JSONObject r = obj("id", o.id, "yardid", y.id, "yardname", y.s.getString("name"), "yardfeature", y.s.getString("feature"),
					"tripdate", o.in.atStartOfDay().format(TIME));
			for (int i = 0; i < 3; i++) {
				r.put("imageurl" + (i + 1), i < y.images.size() ? y.images.get(i) : "");
			}
			a.put(r);
		}
		return ok(a);
	}

	// ------------------------------------------------------------------ wallet

	private Rec record(long user, int type, String name, BigDecimal amount, LocalDateTime when) {
		Rec r = new Rec();
		r.user = user;
		r.type = type;
		r.name = name;
		r.amount = amount;
		r.date = when;
		records.add(r);
		return r;
	}

	private void point(long user, String text, int n, LocalDateTime when, boolean use) {
		Points pt = new Points();
		pt.user = user;
		pt.text = text;
		pt.points = n;
		pt.date = when;
		pt.use = use;
		points.add(pt);
	}

	private JSONObject walletDetail(Map<String, String> p) throws JSONException {
		List<Rec> list = new ArrayList<Rec>();
		for (Rec r : records) {
			if (r.user == num(p, "user_id") && String.valueOf(r.type).equals(str(p, "type"))) {
				list.add(r);
			}
		}
		Collections.reverse(list);
		list.sort(Comparator.comparing((Rec r) -> r.date).reversed());
		JSONArray a = new JSONArray();
		for (Rec r : page(list, p)) {
			a.put(obj("conlistcardno", r.name, "conlistcount", money(r.amount), "conlistdealdate", r.date.format(TIME), "conlistcardtype", r.type));
		}
		return ok(a);
	}

	private JSONObject topUp(Map<String, String> p) throws JSONException {
		User u = users.get(num(p, "user_id"));
		if (u == null) {
			return fail("请先登录");
		}
		BigDecimal price;
		BigDecimal sum;
		try {
			price = new BigDecimal(str(p, "orderprice")).setScale(2, RoundingMode.DOWN);
			sum = str(p, "ordersum").isEmpty() ? price : new BigDecimal(str(p, "ordersum")).setScale(2, RoundingMode.DOWN);
		} catch (NumberFormatException e) {
			return fail("请输入正确的充值金额");
		}
		if (price.signum() <= 0 || sum.signum() <= 0 || price.compareTo(BigDecimal.valueOf(100000)) > 0) {
			return fail("请输入正确的充值金额");
		}
		Order o = newTopUp(u.id, price, sum, now());
		return ok(obj("id", o.id, "ordercode", o.code, "orderprice", money(o.price), "ordersum", money(o.sum),
				"ordersubdate", o.created.format(TIME), "orderstate", 1));
	}

	private Order newTopUp(long user, BigDecimal price, BigDecimal sum, LocalDateTime when) {
		Order o = new Order();
		o.id = nextOrder++;
		o.user = user;
		o.topUp = true;
		o.price = price;
		o.sum = sum;
		o.created = when;
		o.code = "CZ" + when.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", o.id);
		orders.put(o.id, o);
		return o;
	}

	private JSONObject topUpList(Map<String, String> p) throws JSONException {
		List<Order> list = new ArrayList<Order>();
		for (Order o : ordersOf(num(p, "user_id"), true)) {
			if (o.paid != null && !o.withdrawn) {
				list.add(o);
			}
		}
		list.sort(Comparator.comparing((Order o) -> o.paid).reversed());
		JSONArray a = new JSONArray();
		for (Order o : list) {
			a.put(obj("id", o.id, "ordercode", o.code, "orderpay", money(o.price), "ordersum", money(o.sum), "orderpaydate", o.paid.format(TIME)));
		}
		return ok(a);
	}

	private JSONObject withDraw(Map<String, String> p) throws JSONException {
		Order o = orders.get(num(p, "order_id"));
		if (o == null || !o.topUp) {
			return fail("充值记录不存在");
		}
		String refused = doWithDraw(o, now());
		return refused != null ? fail(refused) : ok(new JSONObject());
	}

	private String doWithDraw(Order o, LocalDateTime when) {
		User u = users.get(o.user);
		if (o.paid == null) {
			return "该笔充值尚未支付";
		}
		if (o.withdrawn) {
			return "该笔充值已经提现";
		}
		if (u.balance.compareTo(o.price) < 0) {
			return "您的账户金额不足,无法提现";
		}
		u.balance = u.balance.subtract(o.price);
		o.withdrawn = true;
		record(u.id, 4, "提现 " + o.code, o.price, when);
		return null;
	}

	// ------------------------------------------------------------------ pages

	private String integralPage(Map<String, String> p) throws JSONException {
		User u = users.get(num(p, "user_id"));
		if (u == null) {
			return html("我的积分", "<p>请先登录</p>");
		}
		List<Points> list = new ArrayList<Points>();
		for (Points pt : points) {
			if (pt.user == u.id) {
				list.add(pt);
			}
		}
		list.sort(Comparator.comparing((Points pt) -> pt.date).reversed());
		StringBuilder b = new StringBuilder("<p>当前积分：<b id=\"score\">" + userJson(u).getString("userscore") + "</b></p><table>");
		for (Points pt : list) {
			b.append("<tr><td>").append(pt.date.format(DAY)).append("</td><td>").append(esc(pt.text)).append("</td><td>")
					.append(pt.points > 0 ? "+" : "").append(pt.points).append("</td></tr>");
		}
		return html("我的积分", b.append("</table>").toString());
	}

	private String helpPage() throws JSONException {
		StringBuilder b = new StringBuilder();
		JSONArray help = seed.getJSONArray("help");
		for (int i = 0; i < help.length(); i++) {
			b.append("<h3>").append(esc(help.getJSONArray(i).getString(0))).append("</h3><p>")
					.append(esc(help.getJSONArray(i).getString(1))).append("</p>");
		}
		return html("帮助与反馈", b.toString());
	}

	private String agreementPage() throws JSONException {
		StringBuilder b = new StringBuilder();
		JSONArray text = seed.getJSONArray("agreement");
		for (int i = 0; i < text.length(); i++) {
			b.append("<p>").append(esc(text.getString(i))).append("</p>");
		}
		return html("用户协议", b.toString());
	}

	private String coopPage(Map<String, String> p) throws JSONException {
		for (JSONObject c : list(seed.getJSONArray("coops"))) {
			if (c.getLong("id") == num(p, "coop_id")) {
				return html(c.getString("title"), "<img src=\"/upload/coop/" + c.getLong("id") + ".png\" width=\"100%\"/><p>"
						+ esc(c.getString("info")) + "</p><p>" + esc(c.getString("text")) + "</p>");
			}
		}
		return html("合作社", "<p>该合作社不存在</p>");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ------------------------------------------------------------------ seed

	private LocalDateTime at(int days) {
		stamp++;
		LocalDateTime t = base.plusDays(days).atTime(9 + stamp % 10, stamp * 17 % 60, stamp * 7 % 60);
		return t.isAfter(LocalDateTime.now()) ? LocalDateTime.now().withNano(0) : t;
	}

	private void load(JSONObject s) throws JSONException {
		seed = s;
		base = LocalDate.now();
		JSONArray cities = s.getJSONArray("cities");
		for (int i = 0; i < cities.length(); i++) {
			JSONArray areas = cities.getJSONObject(i).getJSONArray("areas");
			for (int k = 0; k < areas.length(); k++) {
				areaNames.put(areas.getJSONArray(k).getLong(0), areas.getJSONArray(k).getString(1));
			}
		}
		for (JSONObject ys : list(s.getJSONArray("yards"))) {
			Yard y = new Yard();
			y.id = ys.getLong("id");
			y.s = ys;
			y.city = ys.getString("city");
			y.area = ys.getLong("area");
			for (int k = 1; k <= Math.max(1, ys.optInt("img")); k++) {
				y.images.add("/upload/yard/" + y.id + "_" + k + ".png");
			}
			JSONArray rooms = ys.getJSONArray("rooms");
			for (int k = 0; k < rooms.length(); k++) {
				Room r = new Room();
				r.id = rooms.getJSONArray(k).getLong(0);
				r.name = rooms.getJSONArray(k).getString(1);
				r.price = rooms.getJSONArray(k).getInt(2);
				r.num = rooms.getJSONArray(k).getInt(3);
				y.rooms.add(r);
			}
			for (String g : new String[] {"lm", "ft", "cs"}) {
				for (int k = 0; k < ys.getJSONArray(g).length(); k++) {
					String w = ys.getJSONArray(g).getString(k);
					if (!wordIds.containsKey(w)) {
						wordIds.put(w, (long) wordIds.size() + 1);
					}
				}
			}
			yards.put(y.id, y);
		}
		List<Order> withdrawals = new ArrayList<Order>();
		Map<Order, Integer> withdrawDays = new HashMap<Order, Integer>();
		for (JSONObject us : list(s.getJSONArray("users"))) {
			User u = new User();
			u.id = us.getLong("id");
			u.phone = us.getString("phone");
			u.pwd = us.getString("pwd");
			u.nick = us.getString("nick");
			u.name = us.getString("name");
			u.sex = us.optInt("sex");
			u.head = "/upload/head/" + u.id + ".png";
			users.put(u.id, u);
			nextUser = Math.max(nextUser, u.id + 1);
			for (JSONArray f : arrays(us.getJSONArray("follows"))) {
				follow(u.id, f.getLong(0), at(f.getInt(1)));
			}
			for (JSONArray g : arrays(us.getJSONArray("gifts"))) {
				BigDecimal amount = BigDecimal.valueOf(g.getLong(1));
				u.balance = u.balance.add(amount);
				record(u.id, 2, g.getString(0), amount, at(g.getInt(2)));
			}
			for (JSONObject t : list(us.getJSONArray("topups"))) {
				BigDecimal sum = BigDecimal.valueOf(t.getLong("sum"));
				Order o = newTopUp(u.id, sum, sum, at(t.getInt("d")));
				pay(o, false, o.created);
				if (t.has("wd")) {
					withdrawals.add(o);
					withdrawDays.put(o, t.getInt("wd"));
				}
			}
			for (JSONArray pt : arrays(us.getJSONArray("points"))) {
				point(u.id, pt.getString(0), pt.getInt(1), at(pt.getInt(2)), true);
			}
		}
		for (JSONObject os : list(s.getJSONArray("orders"))) {
			Yard y = yards.get(os.getLong("y"));
			Map<Room, Integer> rooms = new LinkedHashMap<Room, Integer>();
			for (JSONArray r : arrays(os.optJSONArray("rooms") == null ? new JSONArray() : os.getJSONArray("rooms"))) {
				for (Room room : y.rooms) {
					if (room.id == r.getLong(0)) {
						rooms.put(room, r.getInt(1));
					}
				}
			}
			int in = os.getInt("in");
			int created = os.optInt("c", Math.min(in - 3, -1));
			Order o = newOrder(os.getLong("u"), y, base.plusDays(in), base.plusDays(in + os.getInt("n")), rooms, at(created));
			if (os.has("pay")) {
				boolean wallet = os.getString("pay").equals("w");
				if (wallet && users.get(o.user).balance.compareTo(o.price) < 0) {
					throw new JSONException("seed: balance too low for order " + o.id);
				}
				pay(o, wallet, at(created));
			}
			o.cancelled = os.optInt("cancel") == 1;
			if (os.optInt("refund") == 1) {
				doRefund(o, at(created + 1));
			}
			if (os.has("star")) {
				Eval e = evaluate(o, os.getInt("star"), os.getString("text"), at(in + os.getInt("n") + 1));
				for (int k = 1; k <= os.optInt("imgs"); k++) {
					e.images.add("/upload/eval/" + e.id + "_" + k + ".png");
				}
			}
		}
		for (Order o : withdrawals) {
			String refused = doWithDraw(o, at(withdrawDays.get(o)));
			if (refused != null) {
				throw new JSONException("seed: " + refused);
			}
		}
	}

	// ------------------------------------------------------------------ helpers

	private static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			r.add(a.getJSONObject(i));
		}
		return r;
	}

	private static List<JSONArray> arrays(JSONArray a) throws JSONException {
		List<JSONArray> r = new ArrayList<JSONArray>();
		for (int i = 0; i < a.length(); i++) {
			r.add(a.getJSONArray(i));
		}
		return r;
	}

	/** 取第 page 页（从 1 开始，每页 PAGE_SIZE 条）；超出范围得到空页。 */
	private static <T> List<T> page(List<T> all, Map<String, String> p) {
		long page = Math.max(1, num(p, "page"));
		int from = (int) Math.min(all.size(), (page - 1) * PAGE_SIZE);
		return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
	}

	private static String str(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	/** 数字参数，缺失或不是整数时为 -1。 */
	private static long num(Map<String, String> p, String key) {
		try {
			return Long.parseLong(str(p, key));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String money(BigDecimal v) {
		return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
	}

	private static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static JSONObject ok(Object data) throws JSONException {
		return obj("code", 1, "data", data);
	}

	private static JSONObject fail(String message) {
		try {
			return obj("code", 0, "message", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 一张纯色的 PNG 占位图。 */
	private static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
				}
			}
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
