package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own backend server (DataManager.CURRENT_ADDRESS), which cannot be had:
 * a small working replacement written from the app's callers, plain JDK (com.sun.net.httpserver).
 * It keeps real in-memory state (users, sessions, coins and scores, tasks, sign-ins, follows,
 * bills, statistics), starting from the rows in {@link Seed}, and answers the paths the protocol
 * classes in com.taltato.api.protocol send, in the shapes they parse. Static files under /img/
 * come from stubs/server/img/, the database zip from the app's asset
 * src/main/assets/miku_live/miku_live.zip, head photos from memory. Unknown paths get 404.
 *
 * Start it alone, from the project root (port 0 picks a free port; it binds 127.0.0.1):
 *   javac -d /tmp/stubserver $(find stubs/server/java -name '*.java')
 *   java -cp /tmp/stubserver stubserver.BackendServer 18080
 * Options (system properties): -Dstubserver.img=<dir> -Dstubserver.dbzip=<zip>.
 * Then save "http://127.0.0.1:18080" as the app's "current_address" preference.
 * In a test: new BackendServer().start(0), getAddress(), stop().
 */
public class BackendServer {
	static final String K = "/KlmClient/client/", W = "/webClient/client/";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** A refused request: answered "failure" with this reason. */
	static class Refuse extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Refuse(String reason) {
			super(reason);
		}
	}

	interface Api {
		Object call(Req r) throws Exception;
	}

	/** Request parameters (query string, form body or multipart text parts) and uploaded files. */
	static class Req {
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		String opt(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		String req(String k) {
			String v = opt(k);
			if (v.isEmpty() || v.equals("null"))
				throw new Refuse("缺少参数" + k);
			return v;
		}

		int num(String k) {
			try {
				return Integer.parseInt(req(k));
			} catch (NumberFormatException e) {
				throw new Refuse("参数" + k + "不是数字");
			}
		}
	}

	static class User {
		int id, invitedBy;
		String account, pwd, nick, type, sex, birth, city, country = "中国", province = "", photo = "", photoUuid = "",
				invite;
		long coins, score, experience;
		boolean isreg, newbieDone;
	}

	static class Task {
		int id, account;
		String[] def;
		String status, day;
	}

	static class Bill {
		String no, status = "0";
		int account;
		String[] goods;
	}

	// ---- state ----
	final Map<Integer, User> users = new TreeMap<Integer, User>();
	final Map<String, Integer> sessions = new HashMap<String, Integer>(), binds = new HashMap<String, Integer>(),
			codes = new HashMap<String, Integer>(), oems = new HashMap<String, Integer>();
	final Map<String, String> follows = new LinkedHashMap<String, String>();
	final Map<String, Map<String, String>> appSessions = new HashMap<String, Map<String, String>>();
	final List<Task> tasks = new ArrayList<Task>();
	/** The tasks on offer (queryClientTaskAction lists these); withdrawTask takes one off. */
	final List<String[]> taskDefs = new ArrayList<String[]>(Arrays.asList(Seed.TASKS));
	/** Actions answered with a failure (refuse). */
	final List<String> refused = new ArrayList<String>();
	/** False while the operator has taken the rooms off the list (listRooms). */
	boolean roomsListed = true;
	/** Requests whose path contains this get no answer (drop); null: all are answered. */
	volatile String dropped;
	final Map<Integer, TreeMap<LocalDate, Integer>> signs = new HashMap<Integer, TreeMap<LocalDate, Integer>>();
	final Map<String, String> signClaims = new HashMap<String, String>();
	final Map<String, Bill> bills = new LinkedHashMap<String, Bill>();
	final Map<Integer, List<Map<String, Object>>> records = new HashMap<Integer, List<Map<String, Object>>>();
	final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	final java.util.Set<String> newbieDevices = new java.util.HashSet<String>();
	final List<Map<String, String>> events = new ArrayList<Map<String, String>>();
	int nextUser = Seed.FIRST_USER_ID, nextTourist = Seed.FIRST_TOURIST_ID, nextCode = Seed.FIRST_INVITATION_CODE,
			nextOem = 1, seq = 1;
	final Random random = new Random();

	final Map<String, Api> routes = new HashMap<String, Api>();
	File imgDir = new File(System.getProperty("stubserver.img", "stubs/server/img"));
	File dbZip = new File(System.getProperty("stubserver.dbzip", "src/main/assets/miku_live/miku_live.zip"));
	/** False while static files ignore Range and come whole with 200 (honourRanges). */
	volatile boolean ranges = true;
	private HttpServer http;
	private ExecutorService pool;

	public static void main(String[] args) throws IOException {
		BackendServer s = new BackendServer();
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("stubserver: backend stand-in listening on " + s.getAddress());
	}

	public BackendServer() {
		for (String[] u : Seed.USERS) {
			User x = newUser(Integer.parseInt(u[0]), u[1], md5(u[2]), u[3]);
			x.sex = u[4];
			x.birth = u[5];
			x.city = u[6];
			x.coins = Long.parseLong(u[7]);
			x.score = Long.parseLong(u[8]);
		}
		for (String[] h : Seed.HEAD_PHOTOS)
			users.get(Integer.valueOf(h[0])).photo = h[1];
		for (String[] o : Seed.OEMS) {
			oems.put(o[0], Integer.valueOf(o[1]));
			nextOem = Math.max(nextOem, Integer.parseInt(o[1]) + 1);
		}
		routes();
	}

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		if (http != null)
			http.stop(0);
		if (pool != null)
			pool.shutdownNow();
		http = null;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The value to save as the app's "current_address". */
	public String getAddress() {
		return "http://127.0.0.1:" + getPort();
	}

	// ---- read-only views for tests ----

	/** Recorded statistics and submissions of one kind (oemClick, appSession, online, roomStay, share, question, payment, unknown). */
	public synchronized List<Map<String, String>> events(String kind) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> e : events)
			if (kind.equals(e.get("kind")))
				l.add(new LinkedHashMap<String, String>(e));
		return l;
	}

	/** The profile userinfoQuery would answer, or null for an unknown id. */
	public synchronized Map<String, Object> userInfo(int id) {
		User u = users.get(id);
		return u == null ? null : view(u);
	}

	/** "0" unpaid, "1" paid, null unknown. */
	public synchronized String billStatus(String billno) {
		Bill b = bills.get(billno);
		return b == null ? null : b.status;
	}

	/** The account a login session (userLoginAction's sessionid) belongs to, or null. */
	public synchronized Integer sessionAccount(String sessionid) {
		return sessions.get(sessionid);
	}

	/** The account a third-party openid is bound to for loginway 2, 3 or 4, or null. */
	public synchronized Integer boundAccount(int loginway, String openid) {
		return binds.get(loginway + ":" + openid);
	}

	/** The invitation code handed out to an account, or null when none was asked for. */
	public synchronized String invitationCode(int id) {
		User u = users.get(id);
		return u == null ? null : u.invite;
	}

	public synchronized boolean isFollowing(int fan, int target) {
		return follows.containsKey(fan + ">" + target);
	}

	/** Today's status of a user's task (1/2 open, 3 done and claimable, 4 claimed), or null if never listed. */
	public synchronized String taskStatus(int id, String taskCode) {
		for (Task t : tasks)
			if (t.account == id && t.def[1].equals(taskCode) && t.day.equals(t.def[1].endsWith("NewTask") ? "" : LocalDate.now().toString()))
				return t.status;
		return null;
	}

	/** Takes every room off the list roomInfoQuery answers (false), or puts them back (true). */
	public synchronized void listRooms(boolean listed) {
		roomsListed = listed;
	}

	/** The account signed in on that day (a daily check-in made earlier). */
	public synchronized void signedIn(int id, LocalDate day) {
		signs.computeIfAbsent(id, k -> new TreeMap<LocalDate, Integer>()).put(day, seq++);
	}

	/** Answers every later request to that action (e.g. "exchangeScoreAction.do") with a failure and no result. */
	public synchronized void refuse(String action) {
		refused.add(action);
	}

	/** Takes a task off the list queryClientTaskAction offers (the operator withdrew it). */
	public synchronized void withdrawTask(String taskCode) {
		taskDefs.removeIf(d -> d[1].equals(taskCode));
	}

	/** Fails every request whose path contains pathPart: the connection closes with no answer (null: none). */
	public void drop(String pathPart) {
		dropped = pathPart;
	}

	/** Serves this zip as the database from now on (queryFileName names it by its content). */
	public synchronized void dbZip(File zip) {
		dbZip = zip;
	}

	// ---- transport ----

	void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), line = x.getRequestMethod() + " " + x.getRequestURI();
		try {
			if (dropped != null && path.contains(dropped)) {
				System.out.println("stubserver: dropped " + line);
				x.close();
				return;
			}
			if (path.startsWith("/img/")) {
				serveFile(x, path);
				return;
			}
			Api api = routes.get(path);
			Object res = null;
			if (api != null) {
				Req r = params(x);
				synchronized (this) {
					try {
						if (refused.contains(path.substring(path.lastIndexOf('/') + 1)))
							throw new Refuse("服务暂停");
						res = api.call(r);
					} catch (Refuse e) {
						res = path.endsWith("getRoomIpAndPortByRoomCode.do") ? obj("successCode", "FAILE", "reason", e.getMessage())
								: env("failure", e.getMessage(), "");
					}
				}
			}
			if (res == null) {
				notFound(x, line);
				return;
			}
			String body = res instanceof String ? (String) res : json(res);
			System.out.println("stubserver: " + line + " -> " + body);
			send(x, 200, "application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	void notFound(HttpExchange x, String line) throws IOException {
		System.out.println("stubserver: 404 " + line);
		synchronized (this) {
			event("unknown", "request", line);
		}
		send(x, 404, "text/plain", "not found".getBytes());
	}

	static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		boolean none = body.length == 0 || x.getRequestMethod().equals("HEAD");
		x.sendResponseHeaders(code, none ? -1 : body.length);
		if (!none)
			try (OutputStream o = x.getResponseBody()) {
				o.write(body);
			}
		x.close();
	}

	Req params(HttpExchange x) throws IOException {
		Req r = new Req();
		form(x.getRequestURI().getRawQuery(), r.p);
		byte[] body = x.getRequestBody().readAllBytes();
		String ct = x.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.contains("multipart/form-data"))
			multipart(body, ct, r);
		else if (ct != null && ct.contains("urlencoded"))
			form(new String(body, StandardCharsets.ISO_8859_1), r.p);
		return r;
	}

	/** Split on "&" and the first "=", then URL-decode (a stray "%" keeps the raw text). */
	static void form(String q, Map<String, String> p) {
		if (q == null)
			return;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(kv.substring(0, i), decode(kv.substring(i + 1)));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static void multipart(byte[] body, String ct, Req r) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		if (!m.find())
			return;
		byte[] b = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int i = indexOf(body, b, 0);
		while (i >= 0 && i + b.length + 2 <= body.length && body[i + b.length] != '-') {
			int start = i + b.length + 2, head = indexOf(body, "\r\n\r\n".getBytes(), start);
			int next = head < 0 ? -1 : indexOf(body, b, head + 4);
			if (next < 0)
				return;
			String h = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h);
			if (name.find()) {
				if (h.contains("filename="))
					r.files.put(name.group(1), data);
				else
					r.p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
			}
			i = next;
		}
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** Makes static files honour Range (true) or, as some servers do, ignore it and answer 200 (false). */
	public void honourRanges(boolean honour) {
		ranges = honour;
	}

	/** GET, POST or HEAD; honours "Range: bytes=N-[M]" with 206 (unless honourRanges(false)), Content-Length always set. */
	void serveFile(HttpExchange x, String path) throws IOException {
		String line = x.getRequestMethod() + " " + path, rest = path.substring(5);
		byte[] data = null;
		if (!rest.contains("..")) {
			if (rest.startsWith("sqliteDir/")) {
				String name = rest.substring(10);
				if (dbZip.isFile() && (name.equals(dbZip.getName()) || name.equals(dbFileName())))
					data = Files.readAllBytes(dbZip.toPath());
			} else if (rest.equals("clmappUpdate/android_live_update_info.xml")) {
				data = updateXml().getBytes(StandardCharsets.UTF_8);
			} else if (rest.startsWith("HeadPhotoInfo/")) {
				synchronized (this) {
					data = photos.get(rest.substring(14));
				}
			}
			File f = new File(imgDir, rest);
			if (data == null && f.isFile())
				data = Files.readAllBytes(f.toPath());
		}
		if (data == null) {
			notFound(x, line);
			return;
		}
		String range = x.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
		String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
				: path.endsWith(".xml") ? "text/xml" : path.endsWith(".html") ? "text/html;charset=UTF-8" : "application/octet-stream";
		x.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (ranges && m != null && m.matches()) {
			long len = data.length, from = Math.min(Long.parseLong(m.group(1)), len);
			long to = m.group(2).isEmpty() ? len - 1 : Math.min(Long.parseLong(m.group(2)), len - 1);
			byte[] part = from > to ? new byte[0] : Arrays.copyOfRange(data, (int) from, (int) to + 1);
			x.getResponseHeaders().set("Content-Range", part.length == 0 ? "bytes */" + len : "bytes " + from + "-" + to + "/" + len);
			System.out.println("stubserver: " + line + " [" + range + "] -> 206, " + part.length + " bytes");
			send(x, 206, type, part);
		} else {
			System.out.println("stubserver: " + line + " -> 200, " + data.length + " bytes");
			send(x, 200, type, data);
		}
	}

	/** The zip's name as queryFileName reports it: changes whenever its content does. */
	String dbFileName() throws IOException {
		return "miku_live_" + md5(Files.readAllBytes(dbZip.toPath())).substring(0, 8) + ".zip";
	}

	String updateXml() {
		String[] u = Seed.UPDATE, tags = {"versionName", "versionCode", "releaseType", "releaseDate", "updateContent", "updateUrl",
				"updateChannal"};
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n<versionInfo>\n");
		for (int i = 0; i < tags.length; i++)
			b.append('<').append(tags[i]).append('>').append(u[i]).append("</").append(tags[i]).append(">\n");
		return b.append("</versionInfo>\n</update>\n").toString();
	}

	// ---- JSON ----

	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	static void write(StringBuilder b, Object o) {
		if (o == null) {
			b.append("null");
		} else if (o instanceof Map) {
			String sep = "{";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(sep);
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			b.append(sep.equals("{") ? "{}" : "}");
		} else if (o instanceof Collection) {
			String sep = "[";
			for (Object e : (Collection<?>) o) {
				b.append(sep);
				write(b, e);
				sep = ",";
			}
			b.append(sep.equals("[") ? "[]" : "]");
		} else if (o instanceof Number || o instanceof Boolean) {
			b.append(o);
		} else {
			b.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 0x20)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
			b.append('"');
		}
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** The envelope every JSON-object reply carries; totalCount 1 for an object, the size for an array. */
	static Map<String, Object> env(String code, String msg, Object objec) {
		int n = objec instanceof Map ? 1 : objec instanceof List ? ((List<?>) objec).size() : 0;
		return obj("resultMsg", msg, "resultObjec", objec, "resultCode", code, "resultType", "", "totalCount", n);
	}

	static Map<String, Object> ok(Object objec) {
		return env("success", "", objec);
	}

	/** A list reply for Query parsers: envelope plus totalCount and result. */
	static Map<String, Object> list(List<?> l) {
		Map<String, Object> m = env("success", "", "");
		m.put("totalCount", l.size());
		m.put("result", l);
		return m;
	}

	// ---- helpers ----

	static String md5(String s) {
		return md5(s.getBytes(StandardCharsets.UTF_8));
	}

	static String md5(byte[] b) {
		try {
			StringBuilder h = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b))
				h.append(String.format("%02x", x));
			return h.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Base64 (as Android's DEFAULT writes it, newline included) back to text; raw text if it is not Base64. */
	static String unbase64(String s) {
		try {
			return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8).trim();
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	String server(String url) {
		return url.replace("{server}", http == null ? "" : getAddress());
	}

	void event(String kind, String... kv) {
		Map<String, String> e = new LinkedHashMap<String, String>();
		e.put("kind", kind);
		e.put("time", now());
		for (int i = 0; i < kv.length; i += 2)
			e.put(kv[i], kv[i + 1]);
		events.add(e);
	}

	User newUser(int id, String nick, String pwdMd5, String type) {
		User u = new User();
		u.id = id;
		u.account = String.valueOf(id);
		u.nick = nick;
		u.pwd = pwdMd5;
		u.type = type;
		u.sex = "2";
		u.birth = "1990-01-01";
		u.city = "";
		users.put(id, u);
		return u;
	}

	User user(String id) {
		try {
			User u = users.get(Integer.valueOf(id));
			if (u != null)
				return u;
		} catch (NumberFormatException e) {
		}
		throw new Refuse("用户不存在");
	}

	String[] row(String[][] table, int col, String key, String missing) {
		for (String[] r : table)
			if (r[col].equals(key))
				return r;
		throw new Refuse(missing);
	}

	Map<String, Object> view(User u) {
		int fans = 0, att = 0;
		for (String k : follows.keySet()) {
			if (k.endsWith(">" + u.id))
				fans++;
			if (k.startsWith(u.id + ">"))
				att++;
		}
		return obj("accountId", u.id, "account", u.account, "password", u.pwd, "nickName", u.nick, "typeCode", u.type, "uuid", u.type,
				"kcurrency", String.valueOf(u.coins), "integral", String.valueOf(u.score), "experience", String.valueOf(u.experience),
				"balance", "0", "userSex", Integer.parseInt(u.sex), "userBirth", u.birth, "userCiryCode", u.city, "userCountry", u.country,
				"userProvince", u.province, "usernName", "", "qqNumber", "", "userMoblieNumber", "", "userIntroduce", "",
				"headPhotoBigIco", u.photo, "headPhotouuid", u.photoUuid, "workCounts", "0", "fansCounts", String.valueOf(fans),
				"attentionCounts", String.valueOf(att), "albumCounts", "0", "photoCounts", "0", "favoriteCounts", "0", "commentCounts", "0",
				"becommentCounts", "0", "isreg", u.isreg ? "1" : "0");
	}

	static boolean realDevice(String mac) {
		return !mac.isEmpty() && !mac.equals("null") && !mac.startsWith("02:00:00:00:00:00");
	}

	/** Today's row of a daily task (the newbie task has one row ever), created on first sight. */
	Task task(User u, String[] def) {
		boolean newbie = def[1].endsWith("NewTask");
		String day = newbie ? "" : LocalDate.now().toString();
		for (Task t : tasks)
			if (t.account == u.id && t.def == def && t.day.equals(day))
				return t;
		Task t = new Task();
		t.id = seq++;
		t.account = u.id;
		t.def = def;
		t.day = day;
		t.status = newbie && u.newbieDone ? "4" : "1";
		tasks.add(t);
		return t;
	}

	/** A daily task done on the server's side (login, sign-in) becomes claimable. */
	void complete(User u, String code) {
		for (String[] d : Seed.TASKS)
			if (d[1].equals(code) && task(u, d).status.equals("1"))
				task(u, d).status = "3";
	}

	void credit(User u, long coins, String why) {
		u.coins += coins;
		System.out.println("stubserver: account " + u.id + " " + (coins >= 0 ? "+" : "") + coins + " coins (" + why + "), now " + u.coins);
	}

	/** Sign-in days of the current 7-day cycle: a streak ending today, or yesterday when not yet signed today. */
	int cycle(User u) {
		TreeMap<LocalDate, Integer> s = signs.computeIfAbsent(u.id, k -> new TreeMap<LocalDate, Integer>());
		LocalDate d = LocalDate.now();
		boolean today = s.containsKey(d);
		if (!today)
			d = d.minusDays(1);
		int n = 0;
		while (s.containsKey(d)) {
			n++;
			d = d.minusDays(1);
		}
		return today ? (n - 1) % 7 + 1 : n % 7;
	}

	// ---- endpoints ----

	void routes() {
		routes.put("/mikuweb/queryFileName.do", r -> {
			if (!r.opt("FileVersion.fileCode").equals("sqliteClmFile"))
				return "[]";
			if (!dbZip.isFile()) {
				System.out.println("stubserver: database zip missing: " + dbZip.getAbsolutePath());
				return null;
			}
			String mod = LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(dbZip.lastModified()), java.time.ZoneId.systemDefault())
					.format(TIME);
			return Arrays.asList(obj("FileVersion_fileId", 1, "FileVersion_fileCode", "sqliteClmFile", "FileVersion_fileName", dbFileName(),
					"FileVersion_modifydate", mod));
		});
		routes.put(K + "mobileActivity.do", r -> {
			List<Object> l = new ArrayList<Object>();
			for (String[] a : Seed.ACTIVITIES)
				if (r.opt("appType").isEmpty() || r.opt("appType").equals(a[4]))
					l.add(obj("actioncode", a[0], "imageUrl", a[1], "openWay", a[2], "url", server(a[3])));
			return list(l);
		});
		routes.put(K + "queryOemInfo.do", r -> {
			String code = r.req("oemCode");
			if (!oems.containsKey(code))
				oems.put(code, nextOem++);
			return list(Arrays.asList(obj("oemid", oems.get(code), "oemCode", code)));
		});
		routes.put(K + "oemClickAction.do", r -> {
			event("oemClick", "oemid", r.req("oemid"));
			return ok("");
		});
		routes.put(K + "mobileLogin.do", r -> {
			String type = r.req("loginType");
			if (type.equals("1")) {
				String id = String.valueOf(seq++);
				Map<String, String> s = new LinkedHashMap<String, String>();
				s.put("oemid", r.opt("oemid"));
				s.put("mac", r.opt("mac"));
				s.put("start", now());
				appSessions.put(id, s);
				event("appSession", "outLoginid", id, "loginType", "1", "oemid", r.opt("oemid"), "mac", r.opt("mac"));
				return ok(obj("outLoginid", id));
			}
			if (!type.equals("2"))
				throw new Refuse("loginType无效");
			Map<String, String> s = appSessions.get(r.req("loginid"));
			if (s == null || s.containsKey("end"))
				throw new Refuse("登录记录不存在或已退出");
			s.put("end", now());
			event("appSession", "outLoginid", r.opt("loginid"), "loginType", "2");
			return ok("");
		});
		routes.put(K + "oemOnlineLoginValidStatisicAction.do", r -> {
			event("online", "accountid", r.opt("accountid"), "onlinesecond", r.req("onlinesecond"), "way", r.opt("way"));
			return ok("");
		});
		routes.put(K + "oemOnlineRoomValidStatisicAction.do", r -> {
			String secs = unbase64(r.req("inRoomTimes"));
			if (!secs.matches("\\d+"))
				throw new Refuse("inRoomTimes无效");
			event("roomStay", "oemid", unbase64(r.opt("oemid")), "mac", unbase64(r.opt("mac")), "inRoomTimes", secs);
			return ok("");
		});
		routes.put(K + "userRegAction.do", r -> {
			String nick = r.req("nicknm"), pwd = r.req("userpwd");
			if (nick.length() < 2 || nick.length() > 16)
				throw new Refuse("昵称长度应为2-16个字符");
			if (pwd.length() < 6 || pwd.length() > 16)
				throw new Refuse("密码长度应为6-16个字符");
			for (User o : users.values())
				if (o.nick.equals(nick))
					throw new Refuse("昵称已存在");
			User u = newUser(nextUser++, nick, md5(pwd), Seed.MEMBER);
			u.isreg = true;
			credit(u, Seed.REG_COINS, "registration");
			return ok(obj("userid", String.valueOf(u.id)));
		});
		routes.put(K + "sendUserInvitationCodeAction.do", r -> {
			User u = user(r.req("accountid"));
			String code = r.opt("code");
			if (code.isEmpty())
				return env("success", "未填写邀请码", "");
			Integer from = codes.get(code);
			if (from == null)
				throw new Refuse("邀请码无效");
			if (from == u.id)
				throw new Refuse("不能使用自己的邀请码");
			if (u.invitedBy != 0)
				throw new Refuse("该账号已使用过邀请码");
			u.invitedBy = from;
			credit(u, Seed.INVITE_COINS, "invited by " + from);
			credit(users.get(from), Seed.INVITE_COINS, "invited " + u.id);
			return ok("");
		});
		routes.put(K + "queryUserInvitationCode.do", r -> {
			User u = user(r.req("accountid"));
			if (u.invite == null) {
				u.invite = String.valueOf(nextCode++);
				codes.put(u.invite, u.id);
			}
			return ok(obj("invitationCode", u.invite));
		});
		routes.put(K + "userLoginAction.do", r -> {
			User u;
			String pwd, three = r.opt("threeID"), token = r.opt("accessToken");
			if (!three.isEmpty()) {
				String way = r.req("loginway"), key = way + ":" + three;
				r.req("accessToken");
				Integer id = binds.get(key);
				if (id == null) {
					String nick = (way.equals("2") ? "QQ用户" : way.equals("3") ? "微博用户" : "腾讯微博用户") + (three.length() > 4
							? three.substring(three.length() - 4) : three);
					u = newUser(nextUser++, nick, md5(UUID.randomUUID().toString()), Seed.MEMBER);
					binds.put(key, u.id);
					credit(u, Seed.REG_COINS, "first third-party login");
					u.isreg = true;
				} else {
					u = users.get(id);
				}
				pwd = u.pwd;
			} else {
				u = user(r.req("userid"));
				pwd = r.req("userpwd");
				if (!pwd.equalsIgnoreCase(u.pwd))
					throw new Refuse("密码错误");
			}
			String sid = UUID.randomUUID().toString().replace("-", "");
			sessions.put(sid, u.id);
			complete(u, "mobileLoginTask");
			return ok(obj("accountid", String.valueOf(u.id), "pwd", pwd, "sessionid", sid, "openid", three, "accesstoken", token,
					"qqPhoto", ""));
		});
		routes.put(K + "queryTouristNumber.do", r -> {
			String plain = String.format("%06d", random.nextInt(1000000));
			int id = nextTourist++;
			User u = newUser(id, "游客" + id, md5(plain), Seed.TOURIST);
			u.account = "yk" + id;
			return ok(obj("accountid", id, "account", u.account, "password", plain));
		});
		routes.put(K + "userinfoQuery.do", r -> {
			User u = user(r.req("accountid"));
			String sid = r.opt("sessionid");
			if (!sid.isEmpty() && !Integer.valueOf(u.id).equals(sessions.get(sid)))
				throw new Refuse("会话已失效，请重新登录");
			Map<String, Object> v = view(u);
			if (!sid.isEmpty())
				u.isreg = false; // the welcome-bonus notice shows once, in the room
			return ok(v);
		});
		routes.put(K + "userinfoUpdate.do", r -> {
			User u = user(r.req("account"));
			if (!r.req("password").equalsIgnoreCase(u.pwd))
				throw new Refuse("密码错误");
			String way = r.req("way");
			if (way.equals("2")) {
				u.pwd = r.req("newPwd").toLowerCase();
				return ok("");
			}
			if (!way.equals("1"))
				throw new Refuse("way无效");
			String nick = r.opt("nickName"), birth = r.opt("userBirth");
			for (User o : users.values())
				if (o != u && o.nick.equals(nick))
					throw new Refuse("昵称已存在");
			if (!birth.isEmpty() && !birth.matches("\\d{4}-\\d{1,2}-\\d{1,2}"))
				throw new Refuse("生日格式应为yyyy-MM-dd");
			if (!nick.isEmpty())
				u.nick = nick;
			if (!birth.isEmpty()) {
				String[] d = birth.split("-");
				u.birth = String.format("%s-%02d-%02d", d[0], Integer.parseInt(d[1]), Integer.parseInt(d[2]));
			}
			if (r.p.containsKey("userCiryCode"))
				u.city = r.opt("userCiryCode");
			return ok("");
		});
		routes.put(K + "photoAction.do", r -> {
			User u = user(r.req("accountid"));
			byte[] img = r.files.get("headPhotoBigIco");
			if (img == null || img.length == 0)
				throw new Refuse("缺少头像文件headPhotoBigIco");
			u.photo = "hp" + u.id + "_" + seq++ + ".jpg";
			u.photoUuid = UUID.randomUUID().toString();
			photos.put(u.photo, img);
			return ok(obj("headPhotoBigIco", u.photo));
		});
		routes.put(K + "roomInfoQuery.do", r -> {
			List<Object> l = new ArrayList<Object>();
			for (String[] m : Seed.ROOMS)
				if (roomsListed && (r.opt("roomDistrictID").isEmpty() || r.opt("roomDistrictID").equals(m[3])))
					l.add(obj("roomPhotoPath", m[2], "uuid", "room-" + m[0], "ip", m[4], "roomName", m[1], "roomCode", m[0], "welcomeStr",
							m[6], "onlineUserCount", Integer.parseInt(m[8]), "maxUserCount", Integer.parseInt(m[7]), "port",
							Integer.parseInt(m[5]), "roomDistrictID", m[3], "hostId", Integer.parseInt(m[9])));
			return list(l);
		});
		routes.put(K + "getRoomIpAndPortByRoomCode.do", r -> {
			String[] m = row(Seed.ROOMS, 0, r.req("roomCode"), "房间不存在");
			return obj("successCode", "SUCCESS", "roomIP", m[4], "port", m[5]);
		});
		routes.put(K + "queryMcodeTaskAction.do", r -> {
			row(Seed.TASKS, 1, r.req("taskCode"), "任务不存在");
			String mac = r.opt("mcode");
			return ok(obj("retStatus", realDevice(mac) && newbieDevices.contains(mac) ? -1 : 1));
		});
		routes.put(K + "clientTaskExtendAction.do", r -> {
			User u = user(r.req("accountid"));
			String[] def = row(Seed.TASKS, 1, r.req("taskCode"), "任务不存在");
			String mac = r.opt("mcode");
			if (u.type.equals(Seed.TOURIST))
				return env("failure", "游客不能领取新手奖励", obj("retStatus", 0));
			if (u.newbieDone || realDevice(mac) && newbieDevices.contains(mac))
				return env("failure", "您已领取新手任务奖励", obj("retStatus", -1));
			u.newbieDone = true;
			if (realDevice(mac))
				newbieDevices.add(mac);
			task(u, def).status = "4";
			credit(u, Long.parseLong(def[4]), "newbie reward");
			return ok(obj("retStatus", 1));
		});
		routes.put(K + "queryClientTaskAction.do", r -> {
			User u = user(r.req("accountid"));
			List<Object> l = new ArrayList<Object>();
			for (String[] d : taskDefs) {
				if (!r.opt("taskCode").isEmpty() && !r.opt("taskCode").equals(d[1]))
					continue;
				Task t = task(u, d);
				l.add(obj("accountId", String.valueOf(u.id), "accountTaskId", t.id, "accountTaskStaus", t.status, "resCount",
						Integer.parseInt(d[4]), "taskCode", d[1], "taskuuid", d[0], "taskName", d[2], "taskDesc", d[3]));
			}
			return ok(l);
		});
		routes.put(K + "updateTaskStatusAction.do", r -> {
			int id = r.num("accountTaskId");
			for (Task t : tasks)
				if (t.id == id) {
					if (t.def[1].endsWith("NewTask") || !t.day.equals(LocalDate.now().toString()))
						throw new Refuse("该任务不能在此完成");
					if (!t.status.equals("1") && !t.status.equals("2"))
						throw new Refuse("任务已完成");
					t.status = "3";
					return ok("");
				}
			throw new Refuse("任务不存在");
		});
		routes.put(K + "getTaskRewardAction.do", r -> {
			User u = user(r.req("accountid"));
			Task t = task(u, row(Seed.TASKS, 0, r.req("taskuuid"), "任务不存在"));
			if (t.status.equals("4"))
				throw new Refuse("奖励已领取");
			if (!t.status.equals("3"))
				throw new Refuse("任务未完成");
			t.status = "4";
			credit(u, Long.parseLong(t.def[4]), "task " + t.def[1]);
			return ok(obj("kcurrency", String.valueOf(u.coins)));
		});
		routes.put(W + "queryRegister.do", r -> {
			User u = user(r.req("accountId"));
			int n = cycle(u);
			List<Object> log = new ArrayList<Object>();
			LocalDate today = LocalDate.now();
			for (Map.Entry<LocalDate, Integer> e : signs.get(u.id).descendingMap().entrySet())
				if (log.size() < n && !e.getKey().isAfter(today))
					log.add(0, obj("registerDate", e.getKey().toString(), "registerId", String.valueOf(e.getValue())));
			return ok(obj("toDayTime", today.toString(), "toDayStaus", signs.get(u.id).containsKey(today) ? "0" : "1", "registerLog", log));
		});
		routes.put(W + "dayRegister.do", r -> {
			User u = user(r.req("accountId"));
			cycle(u);
			if (signs.get(u.id).containsKey(LocalDate.now()))
				throw new Refuse("今天已经签到过了");
			int id = seq++;
			signs.get(u.id).put(LocalDate.now(), id);
			u.score += Seed.SIGN_SCORE;
			complete(u, "mobileSignTask");
			return ok(obj("registerId", String.valueOf(id), "registerDate", LocalDate.now().toString()));
		});
		routes.put(W + "receiveRegisterAction.do", r -> {
			User u = user(r.req("accountId"));
			String[] c = row(Seed.REGISTER_CONFIG, 0, r.req("configId"), "签到奖励不存在");
			String key = u.id + "/" + LocalDate.now();
			cycle(u);
			if (!signs.get(u.id).containsKey(LocalDate.now()))
				throw new Refuse("今天还未签到");
			if (signClaims.containsKey(key))
				throw new Refuse("今天的签到奖励已领取");
			if (Integer.parseInt(c[1]) != cycle(u))
				throw new Refuse("奖励与签到天数不符");
			signClaims.put(key, c[0]);
			credit(u, Long.parseLong(c[2]), "sign-in " + c[0]);
			return ok(obj("experience", String.valueOf(u.experience), "integral", String.valueOf(u.score), "kcurrency", String.valueOf(u.coins),
					"balance", "0", "overdrafts", "0", "ktvmiz", "0", "ktvkuz", "0"));
		});
		routes.put(K + "goodsPriceQueryAction.do", r -> {
			String[] g = row(Seed.GOODS, 0, r.req("goodsCode"), "商品不存在");
			return ok(obj("price", Integer.parseInt(g[1]), "desc", g[2], "goodsCode", g[0]));
		});
		routes.put(K + "billInsertAction.do", r -> {
			User u = user(r.req("accountid"));
			String[] g = row(Seed.GOODS, 0, r.req("goodsCode"), "商品不存在");
			if (u.type.equals(Seed.TOURIST))
				throw new Refuse("游客不能充值，请先登录");
			Bill b = new Bill();
			b.no = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", seq++);
			b.account = u.id;
			b.goods = g;
			bills.put(b.no, b);
			return ok(obj("billno", b.no, "price", Integer.parseInt(g[1])));
		});
		// The payment service's notification of a paid order (what Alipay's notify_url receives).
		routes.put(K + "alipayNotifyAction.do", r -> {
			Bill b = bills.get(r.req("out_trade_no"));
			String status = r.req("trade_status");
			if (b == null)
				throw new Refuse("订单不存在");
			event("payment", "billno", b.no, "trade_status", status);
			if (b.status.equals("1"))
				throw new Refuse("订单已支付");
			if (!status.equals("TRADE_SUCCESS") && !status.equals("TRADE_FINISHED"))
				throw new Refuse("订单未支付");
			b.status = "1";
			User u = users.get(b.account);
			String[] g = b.goods;
			String card = "", cardPwd = "";
			if (g[4].equals("0")) {
				credit(u, Long.parseLong(g[3]), "bill " + b.no);
			} else {
				u.type = g[5];
				card = "VIP" + b.no;
				cardPwd = String.format("%06d", random.nextInt(1000000));
			}
			records.computeIfAbsent(u.id, k -> new ArrayList<Map<String, Object>>()).add(obj("consumeMoney", g[1], "goodsCount", g[3],
					"account", card, "pwd", cardPwd, "transactiondate", now(), "type", g[4]));
			return ok(obj("billno", b.no, "status", b.status));
		});
		routes.put(K + "exchangeScoreAction.do", r -> {
			User u = user(r.req("userid"));
			String n = r.opt("scoreNumber"), why = null;
			int score = n.matches("\\d{1,9}") ? Integer.parseInt(n) : -1;
			if (score < Seed.EXCHANGE_RATE || score % Seed.EXCHANGE_RATE != 0)
				why = "兑换积分须为" + Seed.EXCHANGE_RATE + "的倍数";
			else if (score > u.score)
				why = "积分不足";
			int coins = why == null ? score / Seed.EXCHANGE_RATE : 0;
			if (why == null) {
				u.score -= score;
				credit(u, coins, "score exchange");
			}
			return env(why == null ? "success" : "failure", why == null ? "" : why, obj("cuMoney", coins, "iExchangeResult", why == null ? 1 : 0,
					"leftScore", u.score, "totalcuMoney", u.coins));
		});
		routes.put(K + "queryTransRecordAction.do", r -> {
			User u = user(r.req("suserid"));
			if (!r.opt("tuserid").isEmpty() && !r.opt("tuserid").equals(String.valueOf(u.id)))
				throw new Refuse("只能查询自己的购买记录");
			List<Map<String, Object>> l = records.getOrDefault(u.id, new ArrayList<Map<String, Object>>());
			return ok(l.isEmpty() ? "" : new ArrayList<Object>(l)); // no array when none: TransRecordActivity's "无购买记录~"
		});
		routes.put(K + "roomShareAction.do", r -> {
			List<Object> l = new ArrayList<Object>();
			for (String[] s : Seed.SHARES)
				if (r.opt("systemType").isEmpty() || r.opt("systemType").equals(s[0]))
					l.add(obj("roomUrl", server(s[1]), "shareContent", s[2]));
			return list(l);
		});
		routes.put(K + "addShareStatisic.do", r -> {
			User u = user(r.req("accountid"));
			if (!r.req("shareType").matches("[1-5]"))
				throw new Refuse("shareType无效");
			event("share", "accountid", String.valueOf(u.id), "shareType", r.opt("shareType"));
			return ok("");
		});
		routes.put(K + "attentionQueryAction.do", r -> {
			User s = user(r.req("attentionId")), t = user(r.req("beAttentionId"));
			Map<String, Object> sv = view(s), tv = view(t);
			String since = follows.get(s.id + ">" + t.id);
			return list(Arrays.asList(obj("attentionId", s.id, "beAttentionId", t.id, "myAttentionState", since == null ? 0 : 1,
					"myAttentionCreatetime", since == null ? "" : since, "snickName", s.nick, "tnickName", t.nick, "tuserBirth", t.birth,
					"suserSex", sv.get("userSex"), "tuserSex", tv.get("userSex"), "sheadPhotoIco", s.photo, "sheadPhotoBigIco", s.photo,
					"theadPhotoIco", t.photo, "theadPhotoBigIco", t.photo, "sfansCounts", Integer.valueOf((String) sv.get("fansCounts")),
					"sattentionCounts", Integer.valueOf((String) sv.get("attentionCounts")), "tfansCounts",
					Integer.valueOf((String) tv.get("fansCounts")), "tattentionCounts", Integer.valueOf((String) tv.get("attentionCounts")))));
		});
		routes.put(K + "attentionAction.do", r -> {
			User s = user(r.req("attentionId")), t = user(r.req("beAttentionId"));
			if (s == t)
				throw new Refuse("不能关注自己");
			if (s.type.equals(Seed.TOURIST))
				throw new Refuse("游客不能关注，请先登录");
			String key = s.id + ">" + t.id;
			if (follows.remove(key) == null)
				follows.put(key, now());
			return ok(obj("myAttentionState", follows.containsKey(key) ? 1 : 0));
		});
		routes.put(K + "queryTimeActivity.do", r -> {
			String[] p = Seed.PROMOTION;
			String today = LocalDate.now().toString();
			boolean on = today.compareTo(p[1]) >= 0 && today.compareTo(p[2]) <= 0;
			if (on && !r.opt("accountid").isEmpty()) {
				User u = user(r.opt("accountid"));
				for (Map<String, Object> rec : records.getOrDefault(u.id, new ArrayList<Map<String, Object>>()))
					on &= !"0".equals(rec.get("type"));
			}
			if (!on)
				throw new Refuse("暂无限时活动");
			return ok(obj("activityName", p[0], "endDate", p[2]));
		});
		routes.put(K + "queryproductSpreadConfig.do", r -> {
			List<Object> l = new ArrayList<Object>();
			for (String[] a : Seed.APPS)
				if (r.opt("type").isEmpty() || r.opt("type").equals(a[6]))
					l.add(obj("productCode", a[0], "productName", a[1], "productDesc", a[2], "productImage", a[3], "productUrl",
							server(a[4]), "packageName", a[5]));
			return list(l);
		});
		routes.put(K + "userQuestionInsertAction.do", r -> {
			event("question", "questionTitle", r.req("questionTitle"), "questionContent", r.req("questionContent"), "qUserid",
					r.opt("qUserid"), "contactWay", r.opt("contactWay"), "questionType", r.opt("questionType"));
			return ok("");
		});
	}
}
