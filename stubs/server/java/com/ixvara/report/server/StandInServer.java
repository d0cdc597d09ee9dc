/*
 * A stand-in for the app's own backend server (paths under /report_card/v01, v02 and v03), which
 * can't be had. Written from the app's calls: every endpoint the code calls, with the request it
 * sends, answered in the JSON shapes the screens read. It keeps what it is sent in memory and
 * answers from that. Reference data (subjects, grades, score types, goods, specials, prizes, point
 * rules, notices) comes from standin-data.json on the class path; images under /images/ are plain
 * placeholders drawn here.
 */
package com.ixvara.report.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInServer {

	/** The system property utils/URLUtil reads for the server's host:port. */
	public static final String PROPERTY = "report.server";
	/** The service account: feedback goes to it, and IdeaReturn shows toUserId 1 as the user's own row. */
	static final int SERVICE_USER = 1;
	static final int PAGE_SIZE = 4;
	/** Order states as the order screens number them. */
	static final String[] ORDER_STATES = { "订单待确认", "订单已提交，等待付款", "已付款，等待发货", "商品已发出",
			"已签收，等待评价", "交易完成", "订单已关闭" };

	private static HttpServer server;
	private static String base;
	private static JsonObject ref;
	private static final Random random = new Random();

	// state, reset by start()
	private static int nextId;
	private static Map<Integer, JsonObject> users, students, reports, questions, feedback, cart,
			addresses, orders, comments, goods, prizes;
	private static Map<Integer, Integer> points;
	private static Map<Integer, Set<Integer>> likes;
	private static Map<String, String> smsCodes;
	private static Map<String, byte[]> files, images;
	private static final Map<String, String> replies = new java.util.concurrent.ConcurrentHashMap<>();
	private static final Set<String> replied = java.util.concurrent.ConcurrentHashMap.newKeySet();

	public static void main(String[] args) throws IOException {
		System.out.println("Stand-in server at "
				+ start(args.length > 0 ? Integer.parseInt(args[0]) : 7990));
	}

	/** Starts the server on 127.0.0.1 (port 0: any free port) with fresh state; returns its base URL. */
	public static synchronized String start(int port) throws IOException {
		if (server != null) {
			return base;
		}
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.createContext("/", StandInServer::handle);
		s.setExecutor(Executors.newCachedThreadPool(run -> {
			Thread t = new Thread(run, "stand-in server");
			t.setDaemon(true);
			return t;
		}));
		base = "http://127.0.0.1:" + s.getAddress().getPort();
		try (InputStream in = StandInServer.class.getResourceAsStream("/standin-data.json")) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			ref = JsonParser.parseString(text.replace("{base}", base)
					.replace("{port}", "" + s.getAddress().getPort())).getAsJsonObject();
		}
		nextId = SERVICE_USER + 1;
		users = new LinkedHashMap<>(); students = new LinkedHashMap<>(); reports = new LinkedHashMap<>();
		questions = new LinkedHashMap<>(); feedback = new LinkedHashMap<>(); cart = new LinkedHashMap<>();
		addresses = new LinkedHashMap<>(); orders = new LinkedHashMap<>(); comments = new LinkedHashMap<>();
		goods = byId(ref.getAsJsonArray("goods"), "id");
		prizes = byId(ref.getAsJsonArray("prizes"), "id");
		points = new HashMap<>(); likes = new HashMap<>(); smsCodes = new HashMap<>();
		files = new HashMap<>(); images = new HashMap<>();
		s.start();
		server = s;
		return base;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/**
	 * Starts the server on a free port if it isn't running and points the app at it by setting
	 * the property URLUtil reads. Call it before anything loads URLUtil (its URLs are built once,
	 * when the class loads). Returns the base URL.
	 */
	public static synchronized String startForApp() throws IOException {
		start(0);
		System.setProperty(PROPERTY, base.substring("http://".length()));
		return base;
	}

	// ---- for tests ----

	/** The last SMS code sent to this mobile (null if none). */
	public static synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	public static synchronized void setPoints(int userId, int value) {
		points.put(userId, value);
	}

	/** Ids of the user's orders, oldest first. */
	public static synchronized List<Integer> orderIds(int userId) {
		List<Integer> ids = new ArrayList<>();
		for (JsonObject o : orders.values()) {
			if (i(o, "userId") == userId) {
				ids.add(i(o, "orderId"));
			}
		}
		return ids;
	}

	/** Moves an order to a state (0 to confirm, 1 to pay, 2 to ship, 3 to receive, 4 to review, 5 done, 6 closed). */
	public static synchronized void setOrderStatus(int orderId, int status) {
		JsonObject o = orders.get(orderId);
		o.addProperty("status", status);
		track(o, ORDER_STATES[status]);
	}

	/** Until it is called again with a null body, requests to this path get this HTTP status and body. */
	public static synchronized void reply(String path, int status, String body) {
		replied.remove(path);
		if (body == null) replies.remove(path); else replies.put(path, status + " " + body);
	}

	/** Whether a request to this path has had the reply that reply() set. */
	public static boolean replied(String path) {
		return replied.contains(path);
	}

	// ---- HTTP ----

	private static void handle(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getPath();
		r.q = params(ex.getRequestURI().getRawQuery());
		r.type = ex.getRequestHeaders().getFirst("Content-Type");
		r.body = ex.getRequestBody().readAllBytes();
		System.out.println("[stand-in] " + r.method + " " + ex.getRequestURI());
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			String canned = replies.get(r.path);
			if (r.path.startsWith("/images/")) {
				type = "image/png";
				out = placeholder(r.path);
			} else if (r.path.startsWith("/files/")) {
				type = r.path.endsWith(".png") ? "image/png" : "image/jpeg";
				synchronized (StandInServer.class) {
					out = files.get(r.path.substring("/files/".length()));
				}
			} else if (canned != null) {
				replied.add(r.path);
				String[] reply = canned.split(" ", 2);
				status = Integer.parseInt(reply[0]);
				out = reply[1].getBytes(StandardCharsets.UTF_8);
			} else {
				JsonObject reply;
				synchronized (StandInServer.class) {
					reply = route(r);
				}
				out = reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8);
			}
			if (out == null) {
				status = 404;
				type = "application/json; charset=utf-8";
				out = fail(404, "not found").toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			type = "application/json; charset=utf-8";
			out = fail(500, e.toString()).toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** One request: method, path, query, body, and the groups of the route that matched. */
	static class Req {
		String method, path, type;
		Map<String, String> q;
		byte[] body;
		Matcher m;

		boolean at(String methods, String pattern) {
			if (!Arrays.asList(methods.split("\\|")).contains(method)) {
				return false;
			}
			m = Pattern.compile("/report_card/" + pattern + "/?").matcher(path);
			return m.matches();
		}

		int n(int group) {
			return Integer.parseInt(m.group(group));
		}

		int qn(String key) {
			String v = q.get(key);
			return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
		}

		JsonObject json() {
			return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
		}

		Map<String, String> form() {
			return params(new String(body, StandardCharsets.UTF_8));
		}
	}

	private static JsonObject route(Req r) {
		// users
		if (r.at("POST", "v01/users/login")) return login(r.form());
		if (r.at("POST", "v01/users/register")) return register(r.form());
		if (r.at("POST", "v01/users/modify(Name|Sex|Age|Photo)")) return modifyUser(r.m.group(1), r.form());
		if (r.at("POST", "v02/users/registerTryUser")) return registerTryUser();
		if (r.at("GET", "v02/users/tryUserLogin")) return tryUserLogin(r.q.get("uuid"), r.q.get("verifyCode"));
		if (r.at("POST", "v02/users/retrievePassword")) return retrievePassword(r.form());
		if (r.at("GET", "v02/sms/(register|retrievePassword)/([^/]+)")) return sms(r.m.group(2));
		if (r.at("GET", "v03/userCenter/userInfo/(\\d+)")) return userCenter(r.n(1));
		if (r.at("GET", "v02/init/(\\d+)")) return init(r.n(1));
		// students
		if (r.at("POST", "v01/students/add")) return addStudent(r.json());
		if (r.at("POST", "v01/students/modify")) return modifyStudent(r.json());
		if (r.at("POST", "v01/students/del")) return delStudent(Integer.parseInt(r.form().get("studentId")));
		if (r.at("PUT", "v01/students/changeOne/(\\d+)")) return changeStudent(r.n(1));
		// files
		if (r.at("POST", "v01/files/(photos|questions/images)")) return upload(r);
		// reports
		if (r.at("POST", "v01/report/add")) return addReport(r.json());
		if (r.at("POST", "v01/report/modify")) return modifyReport(r.json());
		if (r.at("GET", "v01/analysis/getBigExamReport")) return ok(reportsOf(r.qn("studentId")));
		// wrong questions
		if (r.at("POST", "v01/question/add")) return addQuestion(r.json());
		if (r.at("POST", "v01/question/modify")) return modifyQuestion(r.json());
		if (r.at("GET", "v01/question/list")) return ok(select(questions, "studentId", r.qn("studentId")));
		if (r.at("GET", "v01/question/del")) return delQuestion(r.qn("studentId"), r.qn("questionId"));
		// feedback
		if (r.at("POST", "v01/feedback/add")) return addFeedback(r.form());
		if (r.at("GET", "v01/feedback/findAll/(\\d+)")) return feedbackOf(r.n(1));
		// notices and points
		if (r.at("GET", "v03/notice/list")) return ok(ref.get("notices"));
		if (r.at("GET", "v03/exchange/products/online/list")) return prizeList();
		if (r.at("GET", "v03/exchange/products/rule")) return ok(ref.get("pointRules"));
		if (r.at("POST", "v02/exchange")) return exchange(r.json());
		// store
		if (r.at("GET", "v03/special/online")) return ok(ref.get("specials"));
		if (r.at("GET", "v03/commodity/(\\d+)/findByPage/(\\d+)")) return ok(page(goodsFor(r.n(1), ""), r.n(2)));
		if (r.at("GET", "v03/commodity/(\\d+)/find/(\\d+)")) return findGoods(r.n(1), r.n(2));
		if (r.at("POST", "v03/commodity/(\\d+)/query")) return ok(goodsFor(r.n(1), r.q.getOrDefault("keyword", "")));
		if (r.at("POST", "v03/commodityComment/(\\d+)/(like|unlike)/(\\d+)")) return like(r.n(1), r.m.group(2), r.n(3));
		if (r.at("GET", "v03/commodityComment/(\\d+)/findByPage/(\\d+)")) return ok(page(commentsOf(r.n(1)), r.n(2)));
		// cart
		if (r.at("GET", "v03/shoppingCar/(\\d+)/addCommodity/(\\d+)")) return addToCart(r.n(1), r.n(2), r.qn("count"), r.qn("commodityStyleId"));
		if (r.at("GET", "v03/shoppingCar/update/(\\d+)/(\\d+)")) return updateCart(r.n(1), r.n(2));
		if (r.at("GET", "v03/shoppingCar/delete/(\\d+)")) return cart.remove(r.n(1)) == null ? fail(201, "no such row") : ok(null);
		if (r.at("GET", "v03/shoppingCar/(\\d+)")) return cartOf(r.n(1));
		// addresses
		if (r.at("GET", "v03/consignee/(\\d+)/list")) return ok(select(addresses, "userId", r.n(1)));
		if (r.at("POST", "v03/consignee/add")) return saveAddress(r.json(), true);
		if (r.at("POST", "v03/consignee/update")) return saveAddress(r.json(), false);
		if (r.at("POST", "v03/consignee/delete/(\\d+)")) return deleteAddress(r.n(1));
		// orders
		if (r.at("POST", "v03/order/save")) return saveOrder(r.json());
		if (r.at("GET", "v03/order/detail/(\\d+)")) return orderDetail(r.n(1));
		if (r.at("GET", "v03/order/logistics/(\\d+)")) return logistics(r.n(1));
		if (r.at("GET|POST", "v03/order/(\\d+)/delete/(\\d+)")) return deleteOrder(r.n(1), r.n(2));
		if (r.at("GET", "v03/order/(\\d+)/(all|waitingPay|waitingSend|waitingReceipt|waitingComment)/(\\d+)"))
			return ordersOf(r.n(1), r.m.group(2), r.n(3));
		// reviews
		if (r.at("POST", "v03/commodityComment/save")) return saveComments(r.json());
		if (r.at("GET", "v03/commodityComment/(\\d+)/order/(\\d+)")) return orderComments(r.n(1), r.n(2));
		return null;
	}

	// ---- users ----

	private static JsonObject login(Map<String, String> f) {
		for (JsonObject u : users.values()) {
			if (!s(u, "mobile").isEmpty() && s(u, "mobile").equals(f.get("mobile"))
					&& s(u, "password").equals(f.get("password"))) {
				return ok(obj("userId", i(u, "userId")));
			}
		}
		return fail(201, "wrong mobile or password");
	}

	private static JsonObject register(Map<String, String> f) {
		String mobile = f.get("mobile");
		if (mobile == null || !f.getOrDefault("verifyCode", "").equals(smsCodes.get(mobile))) {
			return fail(201, "wrong verify code");
		}
		for (JsonObject u : users.values()) {
			if (s(u, "mobile").equals(mobile)) {
				return fail(202, "user exists");
			}
		}
		smsCodes.remove(mobile);
		return ok(obj("userId", i(newUser(mobile, mobile, f.get("password")), "userId")));
	}

	private static JsonObject registerTryUser() {
		String uuid = UUID.randomUUID().toString();
		String code = String.format("%06d", random.nextInt(1000000));
		newUser("", uuid, code);
		return ok(obj("uuid", uuid, "verifyCode", code));
	}

	private static JsonObject tryUserLogin(String uuid, String code) {
		for (JsonObject u : users.values()) {
			if (s(u, "mobile").isEmpty() && s(u, "loginName").equals(uuid)
					&& s(u, "password").equals(code)) {
				return ok(obj("userId", i(u, "userId")));
			}
		}
		return fail(201, "no such try user");
	}

	private static JsonObject retrievePassword(Map<String, String> f) {
		String mobile = f.get("mobile");
		if (mobile == null || !f.getOrDefault("verifyCode", "").equals(smsCodes.get(mobile))) {
			return fail(201, "wrong verify code");
		}
		for (JsonObject u : users.values()) {
			if (s(u, "mobile").equals(mobile)) {
				smsCodes.remove(mobile);
				u.addProperty("password", f.get("password"));
				u.addProperty("updateAt", now());
				return ok(null);
			}
		}
		return fail(202, "no such user");
	}

	/** "Sends" a code by logging it; register and retrievePassword then require it. */
	private static JsonObject sms(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		System.out.println("[stand-in] SMS to " + mobile + ": verify code " + code);
		return ok(null);
	}

	private static JsonObject newUser(String mobile, String loginName, String password) {
		int id = nextId++;
		long t = now();
		JsonObject u = obj("age", 0, "createAt", t, "gender", 0, "loginName", loginName, "mobile", mobile,
				"password", password, "photo", "", "sex", 0, "status", 1, "updateAt", t, "userId", id);
		users.put(id, u);
		points.put(id, ref.get("newUserPoints").getAsInt());
		return u;
	}

	private static JsonObject modifyUser(String what, Map<String, String> f) {
		JsonObject u = users.get(Integer.parseInt(f.get("userId")));
		if (u == null) {
			return fail(201, "no such user");
		}
		if (what.equals("Name")) u.addProperty("loginName", f.get("name"));
		if (what.equals("Sex")) u.addProperty("sex", Integer.parseInt(f.get("sex")));
		if (what.equals("Age")) u.addProperty("age", Integer.parseInt(f.get("age")));
		if (what.equals("Photo")) u.addProperty("photo", f.get("photo"));
		u.addProperty("updateAt", now());
		return ok(null);
	}

	private static JsonObject userCenter(int userId) {
		if (!users.containsKey(userId)) {
			return fail(201, "no such user");
		}
		return ok(obj("scoreOfUserNumber", points.get(userId),
				"commodityInShoppingCarNumber", select(cart, "userId", userId).size(),
				"orderOfUserNumber", select(orders, "userId", userId).size()));
	}

	// ---- init ----

	private static JsonObject init(int userId) {
		JsonObject u = users.get(userId);
		if (u == null) {
			return fail(201, "no such user");
		}
		JsonArray own = select(students, "userId", userId);
		JsonObject sel = null;
		int records = 0;
		for (JsonElement e : own) {
			if (i(e.getAsJsonObject(), "isSelected") == 1) {
				sel = e.getAsJsonObject();
			}
			records += select(reports, "studentId", i(e.getAsJsonObject(), "studentId")).size();
		}
		JsonObject d = new JsonObject();
		d.add("user", u);
		d.addProperty("userRecord", records);
		d.add("subjectList", named(ref.getAsJsonArray("subjects"), "subjectId", "name"));
		d.add("scoreList", sel == null ? new JsonArray() : scoresOf(i(sel, "studentId")));
		if (own.size() > 0) {
			d.add("studentInfoList", own);
		}
		d.add("gradeList", named(ref.getAsJsonArray("grades"), "gradeId", "gradeName"));
		d.add("scoreTypeList", named(ref.getAsJsonArray("scoreTypes"), "scoreTypeId", "scoreTypeName"));
		if (sel != null) {
			d.add("scoreSummary", summary(i(sel, "studentId")));
			d.add("selectedStudentInfo", sel);
		}
		return ok(d);
	}

	/** The student's scores, report by report. */
	private static JsonArray scoresOf(int studentId) {
		JsonArray list = new JsonArray();
		for (JsonElement rep : reportsOf(studentId)) {
			list.addAll(rep.getAsJsonObject().getAsJsonArray("scoreList"));
		}
		return list;
	}

	/**
	 * The trend of the student's latest report against the one before it: the subject whose
	 * score moved most since the student's previous report with that subject.
	 */
	private static JsonObject summary(int studentId) {
		JsonArray own = reportsOf(studentId);
		int subjectId = 0, direction = 0, value = 0, best = -1;
		if (own.size() > 0) {
			JsonObject last = own.get(own.size() - 1).getAsJsonObject();
			for (JsonElement e : last.getAsJsonArray("scoreList")) {
				int sid = i(e.getAsJsonObject(), "subjectId");
				int score = i(e.getAsJsonObject(), "score");
				if (subjectId == 0) {
					subjectId = sid;
				}
				for (int k = own.size() - 2; k >= 0; k--) {
					JsonObject prev = scoreIn(own.get(k).getAsJsonObject(), sid);
					if (prev != null) {
						int diff = score - i(prev, "score");
						if (Math.abs(diff) > best) {
							best = Math.abs(diff);
							subjectId = sid;
							direction = Integer.signum(diff);
							value = Math.abs(diff);
						}
						break;
					}
				}
			}
		}
		return obj("subjectId", subjectId, "trendDirection", direction, "trendValue", value,
				"subjectName", subjectId == 0 ? "" : ref.getAsJsonArray("subjects").get(subjectId - 1).getAsString());
	}

	// ---- students ----

	private static JsonObject addStudent(JsonObject b) {
		int userId = i(b, "userId");
		if (!users.containsKey(userId)) {
			return fail(201, "no such user");
		}
		int id = nextId++;
		boolean first = select(students, "userId", userId).size() == 0;
		students.put(id, obj("studentId", id, "userId", userId, "gradeId", i(b, "gradeId"), "classId", 0,
				"isSelected", first ? 1 : 0, "name", s(b, "name"), "photo", s(b, "photo")));
		return ok(select(students, "userId", userId));
	}

	private static JsonObject modifyStudent(JsonObject b) {
		JsonObject st = students.get(i(b, "studentId"));
		if (st == null) {
			return fail(201, "no such student");
		}
		st.addProperty("name", s(b, "name"));
		st.addProperty("photo", s(b, "photo"));
		st.addProperty("gradeId", i(b, "gradeId"));
		return ok(select(students, "userId", i(st, "userId")));
	}

	private static JsonObject delStudent(int studentId) {
		JsonObject st = students.remove(studentId);
		if (st == null) {
			return fail(201, "no such student");
		}
		reports.values().removeIf(o -> i(o, "studentId") == studentId);
		questions.values().removeIf(o -> i(o, "studentId") == studentId);
		JsonArray rest = select(students, "userId", i(st, "userId"));
		if (i(st, "isSelected") == 1 && rest.size() > 0) {
			rest.get(0).getAsJsonObject().addProperty("isSelected", 1);
		}
		return ok(rest);
	}

	private static JsonObject changeStudent(int studentId) {
		JsonObject st = students.get(studentId);
		if (st == null) {
			return fail(201, "no such student");
		}
		for (JsonElement e : select(students, "userId", i(st, "userId"))) {
			e.getAsJsonObject().addProperty("isSelected", i(e.getAsJsonObject(), "studentId") == studentId ? 1 : 0);
		}
		return ok(st);
	}

	// ---- files ----

	/** Keeps the bytes of the multipart field "file" and answers the URL it is served at. */
	private static JsonObject upload(Req r) {
		byte[] bytes = null;
		String ext = ".jpg";
		int at = r.type == null ? -1 : r.type.indexOf("boundary=");
		if (at >= 0) {
			String delimiter = "\r\n--" + r.type.substring(at + 9).replace("\"", "");
			// ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the body
			String text = "\r\n" + new String(r.body, StandardCharsets.ISO_8859_1);
			int part = text.indexOf(delimiter);
			while (part >= 0 && bytes == null) {
				int start = text.indexOf("\r\n\r\n", part);
				int end = text.indexOf(delimiter, part + delimiter.length());
				if (start < 0 || end < 0) {
					break;
				}
				String headers = text.substring(part, start);
				if (headers.contains("name=\"file\"")) {
					bytes = Arrays.copyOfRange(r.body, start + 4 - 2, end - 2);
					Matcher m = Pattern.compile("filename=\"[^\"]*(\\.\\w+)\"").matcher(headers);
					if (m.find()) {
						ext = m.group(1).toLowerCase();
					}
				}
				part = end;
			}
		}
		if (bytes == null) {
			return fail(201, "no file");
		}
		String name = nextId++ + ext;
		files.put(name, bytes);
		return ok(obj("defaultPath", base + "/files/" + name));
	}

	/** A plain one-colour PNG whose colour follows the path. */
	private static byte[] placeholder(String path) throws IOException {
		synchronized (images) {
			byte[] png = images.get(path);
			if (png == null) {
				BufferedImage img = new BufferedImage(240, 180, BufferedImage.TYPE_INT_RGB);
				int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.35f, 0.9f);
				for (int x = 0; x < img.getWidth(); x++) {
					for (int y = 0; y < img.getHeight(); y++) {
						img.setRGB(x, y, rgb);
					}
				}
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				ImageIO.write(img, "png", bo);
				png = bo.toByteArray();
				images.put(path, png);
			}
			return png;
		}
	}

	// ---- reports ----

	private static JsonArray reportsOf(int studentId) {
		return select(reports, "studentId", studentId);
	}

	private static JsonObject scoreIn(JsonObject report, int subjectId) {
		for (JsonElement e : report.getAsJsonArray("scoreList")) {
			if (i(e.getAsJsonObject(), "subjectId") == subjectId) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject addReport(JsonObject b) {
		int studentId = i(b, "studentId");
		if (!students.containsKey(studentId)) {
			return fail(201, "no such student");
		}
		int id = nextId++;
		JsonObject rep = obj("reportId", id, "studentId", studentId, "reportName", s(b, "reportName"),
				"reportTypeId", i(b, "reportType"), "totalScore", 0);
		rep.add("scoreList", new JsonArray());
		reports.put(id, rep);
		putScores(rep, b.getAsJsonArray("scoreList"));
		return ok(obj("reportId", id));
	}

	private static JsonObject modifyReport(JsonObject b) {
		JsonObject rep = reports.get(i(b, "reportId"));
		if (rep == null) {
			return fail(201, "no such report");
		}
		rep.addProperty("reportName", s(b, "reportName"));
		rep.addProperty("reportTypeId", i(b, "reportType"));
		// the sent scores are the report's scores now
		rep.add("scoreList", new JsonArray());
		putScores(rep, b.getAsJsonArray("scoreList"));
		return ok(rep);
	}

	/** Sets each sent subject's score in the report (adding the subject if new) and the total. */
	private static void putScores(JsonObject rep, JsonArray sent) {
		long t = now();
		for (JsonElement e : sent == null ? new JsonArray() : sent) {
			int subjectId = i(e.getAsJsonObject(), "subjectId");
			if (subjectId == 0) {
				continue;
			}
			JsonObject sc = scoreIn(rep, subjectId);
			if (sc == null) {
				sc = obj("createAt", new SimpleDateFormat("yyyy-MM-dd").format(new Date(t)),
						"reportId", i(rep, "reportId"), "scoreId", nextId++,
						"studentId", i(rep, "studentId"), "subjectId", subjectId);
				rep.getAsJsonArray("scoreList").add(sc);
			}
			sc.addProperty("score", i(e.getAsJsonObject(), "score"));
			sc.addProperty("updateAt", t);
		}
		int total = 0;
		for (JsonElement e : rep.getAsJsonArray("scoreList")) {
			total += i(e.getAsJsonObject(), "score");
		}
		rep.addProperty("totalScore", total);
	}

	// ---- wrong questions ----

	private static JsonObject addQuestion(JsonObject b) {
		if (!students.containsKey(i(b, "studentId"))) {
			return fail(201, "no such student");
		}
		int id = nextId++;
		long t = now();
		questions.put(id, obj("questionId", id, "studentId", i(b, "studentId"), "subjectId", i(b, "subjectId"),
				"description", s(b, "description"), "images", s(b, "images"), "createAt", t, "updateAt", t,
				"status", 1));
		return ok(obj("questionId", id));
	}

	private static JsonObject modifyQuestion(JsonObject b) {
		JsonObject qn = questions.get(i(b, "questionId"));
		if (qn == null) {
			return fail(201, "no such question");
		}
		qn.addProperty("subjectId", i(b, "subjectId"));
		qn.addProperty("description", s(b, "description"));
		qn.addProperty("images", s(b, "images"));
		qn.addProperty("updateAt", now());
		return ok(null);
	}

	private static JsonObject delQuestion(int studentId, int questionId) {
		JsonObject qn = questions.get(questionId);
		if (qn == null || i(qn, "studentId") != studentId) {
			return fail(201, "no such question");
		}
		questions.remove(questionId);
		return ok(null);
	}

	// ---- feedback ----

	private static JsonObject addFeedback(Map<String, String> f) {
		int userId = Integer.parseInt(f.get("userId"));
		if (!users.containsKey(userId)) {
			return fail(201, "no such user");
		}
		int id = nextId++;
		feedback.put(id, obj("feedBackId", id, "fromUserId", userId, "toUserId", SERVICE_USER,
				"message", f.getOrDefault("message", ""), "createAt", now(), "status", 0));
		return ok(null);
	}

	private static JsonObject feedbackOf(int userId) {
		JsonArray list = new JsonArray();
		for (JsonObject o : feedback.values()) {
			if (i(o, "fromUserId") == userId || i(o, "toUserId") == userId) {
				list.add(o);
			}
		}
		return ok(list);
	}

	// ---- points ----

	private static JsonObject prizeList() {
		int main = ref.get("mainPrize").getAsInt();
		JsonArray others = new JsonArray();
		for (JsonObject p : prizes.values()) {
			if (i(p, "id") != main) {
				others.add(p);
			}
		}
		JsonObject d = new JsonObject();
		d.add("mainProduct", prizes.get(main));
		d.add("productList", others);
		return ok(d);
	}

	/** Exchanges a prize for points: deducts the points and one from the prize's stock. */
	private static JsonObject exchange(JsonObject b) {
		int userId = i(b, "userId");
		JsonObject p = prizes.get(i(b, "productId"));
		if (p == null || !users.containsKey(userId)) {
			return fail(201, "no such prize or user");
		}
		if (points.get(userId) < i(p, "costScore")) {
			return fail(202, "积分不足");
		}
		if (i(p, "count") < 1) {
			return fail(203, "库存不足");
		}
		points.put(userId, points.get(userId) - i(p, "costScore"));
		p.addProperty("count", i(p, "count") - 1);
		System.out.println("[stand-in] prize " + i(p, "id") + " to " + s(b, "consignee") + ", "
				+ s(b, "mobile") + ", " + s(b, "address"));
		return ok(null);
	}

	// ---- store ----

	/** The goods as the store screens read them (SpecailGoodsInfo), with this user's like. */
	private static JsonObject goodsInfo(int userId, JsonObject g) {
		JsonObject info = g.deepCopy();
		Set<Integer> who = likes.getOrDefault(i(g, "id"), new HashSet<>());
		info.addProperty("like", who.contains(userId));
		info.addProperty("likeNumber", who.size());
		return info;
	}

	private static JsonArray goodsFor(int userId, String keyword) {
		JsonArray list = new JsonArray();
		for (JsonObject g : goods.values()) {
			if (s(g, "commodityName").contains(keyword) || s(g, "commodityDescribe").contains(keyword)) {
				list.add(goodsInfo(userId, g));
			}
		}
		return list;
	}

	private static JsonObject findGoods(int userId, int id) {
		JsonObject g = goods.get(id);
		return g == null ? fail(201, "no such goods") : ok(goodsInfo(userId, g));
	}

	private static JsonObject like(int userId, String how, int id) {
		if (!goods.containsKey(id)) {
			return fail(201, "no such goods");
		}
		Set<Integer> who = likes.computeIfAbsent(id, k -> new HashSet<>());
		if (how.equals("like")) {
			who.add(userId);
		} else {
			who.remove(userId);
		}
		return ok(obj("likeNumber", who.size()));
	}

	private static JsonArray commentsOf(int commodityId) {
		JsonArray list = new JsonArray();
		for (JsonObject c : comments.values()) {
			if (i(c, "commodityId") == commodityId) {
				JsonObject u = users.get(i(c, "userId"));
				list.add(obj("userName", u == null ? "" : s(u, "loginName"), "userPhoto", u == null ? "" : s(u, "photo"),
						"commentContent", s(c, "commentContent"),
						"commodityCommentCreateTime", c.get("commodityCommentCreateTime").getAsLong(),
						"commodityModel", styleName(commodityId, i(c, "commodityStyleId"))));
			}
		}
		return reversed(list);
	}

	private static String styleName(int commodityId, int styleId) {
		JsonObject g = goods.get(commodityId);
		for (JsonElement e : g == null ? new JsonArray() : g.getAsJsonArray("commodityStyles")) {
			if (i(e.getAsJsonObject(), "id") == styleId) {
				return s(e.getAsJsonObject(), "commodityStyleName");
			}
		}
		return "";
	}

	// ---- cart ----

	private static JsonObject addToCart(int userId, int commodityId, int count, int styleId) {
		if (!users.containsKey(userId) || !goods.containsKey(commodityId)) {
			return fail(201, "no such user or goods");
		}
		for (JsonObject row : cart.values()) {
			if (i(row, "userId") == userId && i(row, "commodityId") == commodityId
					&& i(row, "commodityStyleId") == styleId) {
				row.addProperty("quantity", i(row, "quantity") + Math.max(count, 1));
				return ok(null);
			}
		}
		int id = nextId++;
		cart.put(id, obj("id", id, "userId", userId, "commodityId", commodityId, "commodityStyleId", styleId,
				"quantity", Math.max(count, 1)));
		return ok(null);
	}

	private static JsonObject updateCart(int id, int quantity) {
		JsonObject row = cart.get(id);
		if (row == null) {
			return fail(201, "no such row");
		}
		row.addProperty("quantity", quantity);
		return ok(null);
	}

	private static JsonObject cartOf(int userId) {
		JsonArray list = new JsonArray();
		for (JsonObject row : cart.values()) {
			if (i(row, "userId") == userId) {
				JsonObject g = goods.get(i(row, "commodityId"));
				list.add(obj("id", i(row, "id"), "commodityId", "" + i(row, "commodityId"),
						"commodityStyleId", i(row, "commodityStyleId"),
						"commodityStyleName", styleName(i(g, "id"), i(row, "commodityStyleId")),
						"commodityName", s(g, "commodityName"), "commodityCover", s(g, "commodityCover"),
						"commodityPrice", g.get("commodityPrice").getAsDouble(), "quantity", i(row, "quantity"),
						"commodityStock", i(g, "commodityStock")));
			}
		}
		return ok(list);
	}

	// ---- addresses ----

	/** Adds an address (it becomes the default) or updates one by id; a default clears the others. */
	private static JsonObject saveAddress(JsonObject b, boolean add) {
		JsonObject a;
		if (add) {
			if (!users.containsKey(i(b, "userId"))) {
				return fail(201, "no such user");
			}
			int id = nextId++;
			a = obj("id", id, "userId", i(b, "userId"), "isDefaultAddress", 1);
			addresses.put(id, a);
		} else {
			a = addresses.get(i(b, "id"));
			if (a == null) {
				return fail(201, "no such address");
			}
			a.addProperty("isDefaultAddress", i(b, "isDefaultAddress"));
		}
		for (String k : new String[] { "consigneeName", "consigneeAddress", "consigneePhone", "addressRange" }) {
			a.addProperty(k, s(b, k));
		}
		if (i(a, "isDefaultAddress") == 1) {
			for (JsonElement e : select(addresses, "userId", i(a, "userId"))) {
				if (e.getAsJsonObject() != a) {
					e.getAsJsonObject().addProperty("isDefaultAddress", 0);
				}
			}
		}
		return ok(a);
	}

	private static JsonObject deleteAddress(int id) {
		JsonObject a = addresses.remove(id);
		if (a == null) {
			return fail(201, "no such address");
		}
		JsonArray rest = select(addresses, "userId", i(a, "userId"));
		if (i(a, "isDefaultAddress") == 1 && rest.size() > 0) {
			rest.get(0).getAsJsonObject().addProperty("isDefaultAddress", 1);
		}
		return ok(null);
	}

	// ---- orders ----

	/**
	 * Makes an order of the given cart rows (commodityInfo maps cart-row id to quantity), takes
	 * them out of the cart and answers the Alipay order fields; the order waits for payment.
	 */
	private static JsonObject saveOrder(JsonObject b) {
		int userId = i(b, "userId");
		JsonArray lines = new JsonArray();
		List<Integer> taken = new ArrayList<>();
		JsonObject info = b.getAsJsonObject("commodityInfo");
		for (String key : info == null ? new HashSet<String>() : info.keySet()) {
			JsonObject row = cart.get(Integer.parseInt(key));
			if (row == null || i(row, "userId") != userId) {
				return fail(201, "no such cart row: " + key);
			}
			JsonObject g = goods.get(i(row, "commodityId"));
			int count = info.get(key).getAsInt();
			lines.add(obj("commodityId", i(g, "id"), "commodityStyleId", i(row, "commodityStyleId"),
					"commodityStyleName", styleName(i(g, "id"), i(row, "commodityStyleId")),
					"commodityName", s(g, "commodityName"), "commodityPicture", s(g, "commodityCover"),
					"commodityPrice", g.get("commodityPrice").getAsDouble(), "commodityCount", count));
			taken.add(Integer.parseInt(key));
		}
		JsonObject consignee = addresses.get(i(b, "consigneeId"));
		if (lines.size() == 0 || consignee == null) {
			return fail(202, "no goods or no address");
		}
		for (int key : taken) {
			JsonObject g = goods.get(i(cart.remove(key), "commodityId"));
			g.addProperty("commodityStock", Math.max(0, i(g, "commodityStock") - info.get("" + key).getAsInt()));
		}
		int id = nextId++;
		JsonObject o = obj("orderId", id, "userId", userId, "status", 1, "createAt", now(),
				"note", s(b, "remarks"), "price", b.get("price").getAsDouble(),
				"transportationExpenses", ref.get("transportationExpenses").getAsInt());
		o.add("commodityList", lines);
		o.add("consignee", consignee.deepCopy());
		o.add("logistics", new JsonArray());
		orders.put(id, o);
		track(o, ORDER_STATES[1]);
		String tradeNo = String.format("SI%08d", id);
		JsonObject first = lines.get(0).getAsJsonObject();
		return ok(obj("partner", "standin-partner", "service", "mobile.securitypay.pay", "tradeNo", tradeNo,
				"subject", s(first, "commodityName"), "body", s(first, "commodityName") + " 等" + lines.size() + "件",
				"totalFee", String.format("%.2f", o.get("price").getAsDouble()), "returnURL", "",
				"notifyURL", "", "success", "true", "itBPay", "30m", "paymentType", "1",
				"inputCharset", "utf-8", "sellerId", "standin-seller", "sign", "standin-sign", "signType", "RSA"));
	}

	/** Adds a line to the order's logistics history. */
	private static void track(JsonObject o, String info) {
		o.getAsJsonArray("logistics").add(obj("statusInfo", info,
				"statusTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now()))));
	}

	private static JsonObject orderContent(JsonObject o) {
		int count = 0;
		for (JsonElement e : o.getAsJsonArray("commodityList")) {
			count += i(e.getAsJsonObject(), "commodityCount");
		}
		JsonObject c = obj("orderId", i(o, "orderId"), "status", i(o, "status"), "count", count,
				"price", o.get("price").getAsDouble(), "createAt", o.get("createAt").getAsLong(),
				"note", s(o, "note"), "transportationExpenses", i(o, "transportationExpenses"));
		c.add("commodityList", o.get("commodityList"));
		return c;
	}

	private static JsonObject ordersOf(int userId, String which, int pageNo) {
		int status = Arrays.asList("all", "waitingPay", "waitingSend", "waitingReceipt", "waitingComment")
				.indexOf(which);
		JsonArray list = new JsonArray();
		for (JsonObject o : orders.values()) {
			if (i(o, "userId") == userId && (status == 0 || i(o, "status") == status)) {
				list.add(orderContent(o));
			}
		}
		return ok(page(reversed(list), pageNo));
	}

	private static JsonObject orderDetail(int orderId) {
		JsonObject o = orders.get(orderId);
		if (o == null) {
			return fail(201, "no such order");
		}
		JsonArray track = o.getAsJsonArray("logistics");
		JsonObject latest = track.get(track.size() - 1).getAsJsonObject().deepCopy();
		latest.addProperty("id", track.size());
		latest.addProperty("logisticsId", orderId);
		JsonObject d = new JsonObject();
		d.add("orderDetail", orderContent(o));
		d.add("consignee", o.get("consignee"));
		d.add("logisticsItem", latest);
		return ok(d);
	}

	private static JsonObject logistics(int orderId) {
		JsonObject o = orders.get(orderId);
		if (o == null) {
			return fail(201, "no such order");
		}
		JsonObject company = ref.getAsJsonObject("logistics");
		JsonObject d = obj("status", ORDER_STATES[i(o, "status")], "companyName", s(company, "companyName"),
				"logisticsNumber", String.format("SI%08d", orderId), "officialPhone", s(company, "officialPhone"));
		d.add("detailList", reversed(o.getAsJsonArray("logistics")));
		return ok(d);
	}

	private static JsonObject deleteOrder(int userId, int orderId) {
		JsonObject o = orders.get(orderId);
		if (o == null || i(o, "userId") != userId) {
			return fail(201, "no such order");
		}
		orders.remove(orderId);
		return ok(null);
	}

	// ---- reviews ----

	private static JsonObject saveComments(JsonObject b) {
		JsonArray list = b.getAsJsonArray("commodityCommentList");
		for (JsonElement e : list == null ? new JsonArray() : list) {
			JsonObject c = e.getAsJsonObject();
			if (!orders.containsKey(i(c, "orderId")) || !goods.containsKey(i(c, "commodityId"))) {
				return fail(201, "no such order or goods");
			}
			if (s(c, "commentContent").trim().isEmpty()) {
				return fail(202, "empty comment");
			}
		}
		for (JsonElement e : list == null ? new JsonArray() : list) {
			JsonObject c = e.getAsJsonObject();
			int id = nextId++;
			comments.put(id, obj("id", id, "commodityId", i(c, "commodityId"),
					"commodityStyleId", i(c, "commodityStyleId"), "orderId", i(c, "orderId"),
					"userId", i(c, "userId"), "commodityCommentCreateTime", now(),
					"starNumber", i(c, "starNumber"), "commentContent", s(c, "commentContent")));
		}
		return ok(null);
	}

	/** The order's goods, each with this user's comments on it for this order. */
	private static JsonObject orderComments(int userId, int orderId) {
		JsonObject o = orders.get(orderId);
		if (o == null) {
			return fail(201, "no such order");
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : o.getAsJsonArray("commodityList")) {
			JsonObject line = e.getAsJsonObject();
			JsonArray own = new JsonArray();
			for (JsonObject c : comments.values()) {
				if (i(c, "userId") == userId && i(c, "orderId") == orderId
						&& i(c, "commodityId") == i(line, "commodityId")
						&& i(c, "commodityStyleId") == i(line, "commodityStyleId")) {
					own.add(c);
				}
			}
			JsonObject item = obj("commodityId", i(line, "commodityId"), "commodityStyleId", i(line, "commodityStyleId"),
					"commodityName", s(line, "commodityName"), "commodityPicture", s(line, "commodityPicture"),
					"commodityStyleName", s(line, "commodityStyleName"));
			item.add("commodityCommentList", own);
			list.add(item);
		}
		return ok(list);
	}

	// ---- helpers ----

	private static JsonObject ok(JsonElement data) {
		JsonObject o = obj("code", 200, "msg", "success");
		if (data != null) {
			o.add("data", data);
		}
		return o;
	}

	private static JsonObject fail(int code, String msg) {
		return obj("code", code, "msg", msg);
	}

	/** A JSON object from key, value pairs (values: String, Number or Boolean). */
	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int k = 0; k < kv.length; k += 2) {
			Object v = kv[k + 1];
			if (v instanceof Number) {
				o.addProperty((String) kv[k], (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty((String) kv[k], (Boolean) v);
			} else {
				o.addProperty((String) kv[k], (String) v);
			}
		}
		return o;
	}

	private static int i(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** The records whose key has this value, oldest first (the records themselves, not copies). */
	private static JsonArray select(Map<Integer, JsonObject> records, String key, int value) {
		JsonArray list = new JsonArray();
		for (JsonObject o : records.values()) {
			if (i(o, key) == value) {
				list.add(o);
			}
		}
		return list;
	}

	private static JsonArray reversed(JsonArray list) {
		JsonArray r = new JsonArray();
		for (int k = list.size() - 1; k >= 0; k--) {
			r.add(list.get(k));
		}
		return r;
	}

	/** Names from the data file as records whose id is the position + 1. */
	private static JsonArray named(JsonArray names, String idKey, String nameKey) {
		JsonArray list = new JsonArray();
		for (int k = 0; k < names.size(); k++) {
			list.add(obj(idKey, k + 1, nameKey, names.get(k).getAsString()));
		}
		return list;
	}

	private static Map<Integer, JsonObject> byId(JsonArray list, String idKey) {
		Map<Integer, JsonObject> map = new LinkedHashMap<>();
		for (JsonElement e : list) {
			map.put(i(e.getAsJsonObject(), idKey), e.getAsJsonObject());
		}
		return map;
	}

	/** One page (numbered from 1) of a list, in the paging shape the app reads. */
	private static JsonObject page(JsonArray all, int pageNo) {
		int totalPages = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		JsonArray content = new JsonArray();
		for (int k = (pageNo - 1) * PAGE_SIZE; k >= 0 && k < Math.min(pageNo * PAGE_SIZE, all.size()); k++) {
			content.add(all.get(k));
		}
		JsonObject d = obj("firstPage", pageNo <= 1, "lastPage", pageNo >= totalPages, "pageNumber", pageNo,
				"pageSize", PAGE_SIZE, "totalPages", totalPages, "totalElements", all.size());
		d.add("content", content);
		return d;
	}

	private static Map<String, String> params(String text) {
		Map<String, String> map = new HashMap<>();
		if (text != null) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (!pair.isEmpty()) {
					map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	private static long now() {
		return Instant.now().toEpochMilli();
	}
}
