/*
 * Stand-in for the merchant app's REST backend, kept in memory: accounts and sessions, the store,
 * its location, categories, merchandise, barcodes and uploaded pictures, plus the orders and
 * subscribers that customers make, which are loaded from a seed file.
 */
package backend;

import com.ellazo.utils.errors.Event;
import com.ellazo.utils.errors.Type;
import com.ellazo.utils.errors.Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request is a multipart POST to /grocery/&lt;path&gt; answered with {"code":0,"data":{...}}
 * or {"code":n,"message":"..."}; uploaded pictures are served by GET at /uploads/&lt;name&gt;.
 * Requests are handled one at a time on the server's own thread.
 */
public class BackendServer {

	static final int PAGE_SIZE = 10;
	static final long DAY = 24L * 60 * 60 * 1000;

	private final HttpServer server;
	private final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private int nextId = 1;

	/** A refusal, sent back as {"code": code, "message": message}. */
	static class Refusal extends RuntimeException {
		final int code;

		Refusal(int type, int event, String message) {
			super(message);
			this.code = Util.make(type, event, 0, 0);
		}
	}

	/** A file part of a request. */
	static class Upload {
		String filename;
		byte[] bytes;
	}

	private BackendServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					exchange.sendResponseHeaders(500, -1);
				} finally {
					exchange.close();
				}
			}
		});
	}

	/**
	 * Starts a server on port (0 picks a free one), loading accounts, orders and subscribers from
	 * seed when it is not null.
	 */
	public static BackendServer start(int port, File seed) throws IOException, JSONException {
		BackendServer backend = new BackendServer(port);
		if (seed != null) {
			backend.load(new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)));
		}
		backend.server.start();
		return backend;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The stored state of one account (store, location, categories, merchandise, barcodes, orders,
	 * subscribers), or null when there is no such account.
	 */
	public JSONObject account(String username) {
		return accounts.get(username);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File seed = args.length > 1 ? new File(args[1]) : null;
		BackendServer backend = start(port, seed);
		System.out.println("Backend listening on http://localhost:" + backend.getPort() + "/grocery/");
	}

	// ---- HTTP ----

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/uploads/")) {
			byte[] bytes = uploads.get(path.substring("/uploads/".length()));
			if (bytes == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			return;
		}

		Map<String, String> fields = new HashMap<String, String>();
		Map<String, Upload> files = new HashMap<String, Upload>();
		parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"),
				readAll(exchange.getRequestBody()), fields, files);

		String sid = null;
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				if (part.trim().startsWith("sid=")) {
					sid = part.trim().substring(4);
				}
			}
		}
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = "localhost:" + getPort();
		}

		JSONObject reply = new JSONObject();
		try {
			if (!path.startsWith("/grocery/")) {
				throw new Refusal(Type.INVALID, Event.NONE, "Unknown path " + path);
			}
			String action = path.substring("/grocery/".length());
			if (action.equals("user/login")) {
				sid = UUID.randomUUID().toString().replace("-", "");
				exchange.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
			}
			reply.put("code", 0);
			reply.put("data", act(action, fields, files, sid, "http://" + host + "/uploads/"));
		} catch (Refusal r) {
			reply = new JSONObject();
			try {
				reply.put("code", r.code);
				reply.put("message", r.getMessage());
			} catch (JSONException e) {
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}

		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Splits a multipart/form-data body into its text fields and its file parts.
	 */
	static void parseMultipart(String contentType, byte[] body, Map<String, String> fields,
			Map<String, Upload> files) {
		if (contentType == null || !contentType.contains("boundary=")) {
			return;
		}
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].trim();
		boundary = boundary.replace("\"", "");
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

		// The first delimiter has no leading CRLF.
		byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, first, 0);
		if (pos < 0) {
			return;
		}
		pos += first.length;
		while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
			int headerEnd = indexOf(body, blank, pos);
			if (headerEnd < 0) {
				return;
			}
			String headers = new String(body, pos, headerEnd - pos, StandardCharsets.UTF_8);
			int start = headerEnd + blank.length;
			int end = indexOf(body, delimiter, start);
			if (end < 0) {
				return;
			}
			String name = attribute(headers, "name");
			String filename = attribute(headers, "filename");
			if (name != null) {
				if (filename != null) {
					Upload upload = new Upload();
					upload.filename = filename;
					upload.bytes = Arrays.copyOfRange(body, start, end);
					if (upload.bytes.length > 0) {
						files.put(name, upload);
					}
				} else {
					fields.put(name, new String(body, start, end - start, StandardCharsets.UTF_8));
				}
			}
			pos = end + delimiter.length;
		}
	}

	/** Position of needle in haystack at or after from, or -1. */
	static int indexOf(byte[] haystack, byte[] needle, int from) {
		outer:
		for (int i = from; i + needle.length <= haystack.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (haystack[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** The quoted value of key="..." in the part's Content-Disposition header, or null. */
	static String attribute(String headers, String key) {
		for (String piece : headers.split(";|\r\n")) {
			piece = piece.trim();
			if (piece.startsWith(key + "=")) {
				return piece.substring(key.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	// ---- the API ----

	private JSONObject act(String action, Map<String, String> f, Map<String, Upload> files, String sid,
			String uploadUrl) throws JSONException {
		if (action.equals("user/register")) {
			String username = value(f, "username");
			if (username.isEmpty()) {
				throw new Refusal(Type.REQUIRED, Event.REGISTER, "Username is required");
			}
			if (accounts.containsKey(username)) {
				throw new Refusal(Type.EXISTED, Event.REGISTER, "Username is taken");
			}
			if (!value(f, "password").equals(value(f, "confirm"))) {
				throw new Refusal(Type.MISMATCH, Event.REGISTER, "Passwords do not match");
			}
			JSONObject account = register(username, value(f, "password"), value(f, "email"), value(f, "phone"));
			return new JSONObject().put("id", account.getInt("id")).put("username", username);
		}
		if (action.equals("user/login")) {
			JSONObject account = accounts.get(value(f, "username"));
			if (account == null) {
				throw new Refusal(Type.NOT_FOUND, Event.LOGIN, "No such user");
			}
			if (!account.getString("password").equals(value(f, "password"))) {
				throw new Refusal(Type.MISMATCH, Event.LOGIN, "Wrong password");
			}
			sessions.put(sid, account.getString("username"));
			return new JSONObject().put("id", account.getInt("id")).put("username", account.getString("username"));
		}
		if (action.equals("password/retrieve")) {
			String email = value(f, "email");
			for (JSONObject account : accounts.values()) {
				if (!email.isEmpty() && email.equals(account.getString("email"))) {
					return new JSONObject();
				}
			}
			throw new Refusal(Type.NOT_FOUND, Event.RETRIEVE, "No account has this email");
		}

		String username = sid == null ? null : sessions.get(sid);
		if (username == null) {
			throw new Refusal(Type.NOT_LOGIN, Event.NONE, "Not logged in");
		}
		JSONObject account = accounts.get(username);
		JSONObject store = account.getJSONObject("store");
		JSONObject location = account.getJSONObject("location");
		JSONArray categories = account.getJSONArray("categories");
		JSONArray merchandise = account.getJSONArray("merchandise");
		JSONArray barcodes = account.getJSONArray("barcodes");
		int page = intValue(f, "page", 1);

		if (action.equals("user/logout")) {
			sessions.remove(sid);
			return new JSONObject();
		}
		if (action.equals("user/profile")) {
			JSONObject extra = account.getJSONObject("extra");
			return new JSONObject()
					.put("id", account.getInt("id"))
					.put("username", username)
					.put("email", account.getString("email"))
					.put("phone", account.getString("phone"))
					.put("extra", new JSONObject()
							.put("logo", new JSONObject().put("url", url(uploadUrl, extra.getString("logo"))))
							.put("nickname", extra.getString("nickname"))
							.put("birthday", extra.getString("birthday"))
							.put("intro", extra.getString("intro"))
							.put("gender", extra.getInt("gender")));
		}
		if (action.equals("user/update")) {
			copy(f, account, "email", "phone");
			copy(f, account.getJSONObject("extra"), "intro");
			if (files.containsKey("logo")) {
				account.getJSONObject("extra").put("logo", save(files.get("logo")));
			}
			return new JSONObject();
		}
		if (action.equals("store/profile")) {
			JSONObject data = new JSONObject(store.toString());
			return data.put("logo", url(uploadUrl, store.getString("logo")));
		}
		if (action.equals("store/update")) {
			copy(f, store, "name", "phone", "address", "start_time", "end_time", "intro", "delivery_distance",
					"delivery_limit", "delivery", "delivery_fee");
			if (files.containsKey("logo")) {
				store.put("logo", save(files.get("logo")));
			}
			return new JSONObject();
		}
		if (action.equals("location/info")) {
			return location;
		}
		if (action.equals("location/update")) {
			copy(f, location, "latitude", "longitude");
			return new JSONObject();
		}

		if (action.equals("category/add")) {
			return addCategory(account, value(f, "name"), value(f, "order"));
		}
		if (action.equals("category/list")) {
			List<JSONObject> list = list(categories);
			Collections.sort(list, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return compareOrder(a.optString("order"), b.optString("order"));
				}
			});
			return new JSONObject().put("count", list.size()).put("results", new JSONArray(list));
		}
		if (action.equals("category/update")) {
			copy(f, find(categories, value(f, "id"), "category"), "name", "order");
			return new JSONObject();
		}
		if (action.equals("category/remove")) {
			categories.remove(indexOf(categories, find(categories, value(f, "id"), "category")));
			for (JSONObject item : list(merchandise)) {
				if (item.getString("category").equals(value(f, "id"))) {
					item.put("category", "");
				}
			}
			return new JSONObject();
		}

		if (action.equals("merchandise/add")) {
			JSONObject item = addMerchandise(account, f);
			if (files.containsKey("image")) {
				item.put("image", save(files.get("image")));
			}
			JSONObject category = findOrNull(categories, item.getString("category"));
			return new JSONObject()
					.put("id", item.getInt("id"))
					.put("name", item.getString("name"))
					.put("brand", item.getString("brand"))
					.put("intro", item.getString("desc"))
					.put("price", item.getString("price"))
					.put("category", item.getString("category"))
					.put("categoryName", category == null ? "" : category.getString("name"))
					.put("online", item.getBoolean("online"))
					.put("official", item.getBoolean("official"));
		}
		if (action.equals("merchandise/list") || action.equals("merchandise/query")) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			String q = value(f, "q").toLowerCase();
			for (JSONObject item : list(merchandise)) {
				boolean keep = true;
				if (action.equals("merchandise/query")) {
					keep = (item.getString("name") + "\n" + item.getString("brand") + "\n" + item.getString("desc"))
							.toLowerCase().contains(q);
				}
				if (!value(f, "category").isEmpty()) {
					keep = keep && item.getString("category").equals(value(f, "category"));
				}
				if (!value(f, "online").isEmpty()) {
					keep = keep && item.getBoolean("online") == value(f, "online").equals("1");
				}
				if (keep) {
					list.add(item);
				}
			}
			final String order = value(f, "order");
			if (!order.isEmpty()) {
				Collections.sort(list, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						if (order.equals("price")) {
							return Double.compare(number(a.optString("price")), number(b.optString("price")));
						}
						return Integer.compare(b.optInt(order), a.optInt(order));
					}
				});
			}
			JSONObject data = page(list.size(), page);
			JSONArray results = new JSONArray();
			for (JSONObject item : slice(list, data.getInt("page"))) {
				JSONObject category = findOrNull(categories, item.getString("category"));
				results.put(new JSONObject()
						.put("merchandise", brief(item))
						.put("category", new JSONObject()
								.put("id", category == null ? "" : category.get("id"))
								.put("name", category == null ? "" : category.getString("name")))
						.put("price", item.getString("price"))
						.put("online", item.getBoolean("online"))
						.put("images", images(uploadUrl, item)));
			}
			return data.put("results", results);
		}
		if (action.equals("merchandise/update")) {
			JSONObject item = find(merchandise, value(f, "id"), "merchandise");
			copy(f, item, "name", "desc", "brand", "price", "category");
			if (files.containsKey("image")) {
				item.put("image", save(files.get("image")));
			}
			return new JSONObject();
		}
		if (action.equals("merchandise/online")) {
			find(merchandise, value(f, "id"), "merchandise").put("online", value(f, "online").equals("true"));
			return new JSONObject();
		}
		if (action.equals("merchandise/remove")) {
			merchandise.remove(indexOf(merchandise, find(merchandise, value(f, "id"), "merchandise")));
			for (JSONObject barcode : list(barcodes)) {
				if (barcode.getString("merchandise").equals(value(f, "id"))) {
					barcode.put("merchandise", "");
				}
			}
			return new JSONObject();
		}

		if (action.equals("barcode/query")) {
			JSONObject barcode = null;
			for (JSONObject item : list(barcodes)) {
				if (item.getString("code").equals(value(f, "code")) && item.getString("format").equals(value(f, "format"))) {
					barcode = item;
				}
			}
			if (barcode == null) {
				barcode = new JSONObject()
						.put("id", nextId++)
						.put("format", value(f, "format"))
						.put("code", value(f, "code"))
						.put("approved", false)
						.put("merchandise", "");
				barcodes.put(barcode);
			}
			return barcodeReply(barcode, merchandise, false, uploadUrl);
		}
		if (action.equals("barcode/list")) {
			List<JSONObject> list = list(barcodes);
			JSONObject data = page(list.size(), page);
			JSONArray results = new JSONArray();
			for (JSONObject barcode : slice(list, data.getInt("page"))) {
				results.put(barcodeReply(barcode, merchandise, true, uploadUrl));
			}
			return data.put("results", results);
		}
		if (action.equals("barcode/bind")) {
			JSONObject barcode = find(barcodes, value(f, "barcode"), "barcode");
			JSONObject item = find(merchandise, value(f, "merchandise"), "merchandise");
			barcode.put("merchandise", String.valueOf(item.getInt("id")));
			return barcodeReply(barcode, merchandise, false, uploadUrl);
		}
		if (action.equals("barcode/unbind")) {
			find(barcodes, value(f, "barcode"), "barcode").put("merchandise", "");
			return new JSONObject();
		}

		if (action.equals("order/list") || action.equals("order/query")) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			long since = value(f, "days").isEmpty() ? Long.MIN_VALUE
					: System.currentTimeMillis() - intValue(f, "days", 0) * DAY;
			String q = value(f, "q").toLowerCase();
			for (JSONObject order : list(account.getJSONArray("orders"))) {
				boolean keep = order.getLong("created") >= since;
				for (String flag : new String[] { "is_finished", "is_payed", "is_cancelled" }) {
					if (value(f, flag).equals("true")) {
						keep = keep && order.getBoolean(flag);
					}
				}
				if (action.equals("order/query")) {
					String text = order.getString("no") + "\n" + order.getString("receiver") + "\n"
							+ order.getString("phone") + "\n" + order.getString("address") + "\n"
							+ order.getJSONObject("user").getString("username");
					JSONArray items = order.getJSONArray("merchandises");
					for (int i = 0; i < items.length(); i++) {
						text += "\n" + items.getJSONObject(i).getString("name");
					}
					keep = keep && text.toLowerCase().contains(q);
				}
				if (keep) {
					list.add(order);
				}
			}
			Collections.sort(list, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Long.compare(b.optLong("created"), a.optLong("created"));
				}
			});
			JSONObject data = page(list.size(), page);
			JSONArray results = new JSONArray();
			for (JSONObject order : slice(list, data.getInt("page"))) {
				JSONObject reply = new JSONObject(order.toString());
				reply.remove("created");
				reply.put("createdAt", time(order.getLong("created")));
				reply.put("updatedAt", time(order.getLong("created")));
				results.put(reply);
			}
			return data.put("results", results);
		}
		if (action.equals("subscribed/list")) {
			List<JSONObject> list = list(account.getJSONArray("subscribers"));
			JSONObject data = page(list.size(), page).put("count", list.size());
			JSONArray results = new JSONArray();
			for (JSONObject subscriber : slice(list, data.getInt("page"))) {
				results.put(new JSONObject()
						.put("id", subscriber.getInt("id"))
						.put("time", time(subscriber.getLong("created")))
						.put("user", subscriber.getJSONObject("user")));
			}
			return data.put("results", results);
		}
		throw new Refusal(Type.INVALID, Event.NONE, "Unknown path " + action);
	}

	// ---- state ----

	private JSONObject register(String username, String password, String email, String phone) throws JSONException {
		JSONObject account = new JSONObject()
				.put("id", nextId++)
				.put("username", username)
				.put("password", password)
				.put("email", email)
				.put("phone", phone)
				.put("extra", new JSONObject().put("logo", "").put("nickname", "").put("birthday", "")
						.put("intro", "").put("gender", 0))
				.put("store", new JSONObject().put("id", nextId++).put("name", "").put("phone", "")
						.put("address", "").put("start_time", "").put("end_time", "").put("intro", "")
						.put("logo", "").put("delivery_distance", "").put("delivery_limit", "")
						.put("delivery", "false").put("delivery_fee", ""))
				.put("location", new JSONObject().put("id", nextId++).put("latitude", "").put("longitude", ""))
				.put("categories", new JSONArray())
				.put("merchandise", new JSONArray())
				.put("barcodes", new JSONArray())
				.put("orders", new JSONArray())
				.put("subscribers", new JSONArray());
		accounts.put(username, account);
		return account;
	}

	private JSONObject addCategory(JSONObject account, String name, String order) throws JSONException {
		if (name.isEmpty()) {
			throw new Refusal(Type.REQUIRED, Event.CREATE, "Name is required");
		}
		JSONObject category = new JSONObject().put("id", nextId++).put("name", name).put("order", order);
		account.getJSONArray("categories").put(category);
		return category;
	}

	/** Adds an offline item from the fields name, brand, desc, price, category (sells, visits, online from a seed). */
	private JSONObject addMerchandise(JSONObject account, Map<String, String> f) throws JSONException {
		if (value(f, "name").isEmpty()) {
			throw new Refusal(Type.REQUIRED, Event.CREATE, "Name is required");
		}
		JSONObject item = new JSONObject()
				.put("id", nextId++)
				.put("name", value(f, "name"))
				.put("brand", value(f, "brand"))
				.put("desc", value(f, "desc"))
				.put("price", value(f, "price"))
				.put("category", findOrNull(account.getJSONArray("categories"), value(f, "category")) == null ? ""
						: value(f, "category"))
				.put("online", value(f, "online").equals("true"))
				.put("official", false)
				.put("sells", intValue(f, "sells", 0))
				.put("visits", intValue(f, "visits", 0))
				.put("image", "");
		account.getJSONArray("merchandise").put(item);
		return item;
	}

	/**
	 * Seed: {"accounts":[{username, password, email, phone, store:{...}, categories:[{name, order}],
	 * merchandise:[{name, brand, desc, price, category (a category name), online, sells, visits}],
	 * orders:[{no, days, receiver, phone, address, is_*, user, merchandises:[{name, price, number,
	 * url}]}], subscribers:[{user, days}]}]}, where days is the age in days.
	 */
	private void load(JSONObject seed) throws JSONException {
		JSONArray list = seed.getJSONArray("accounts");
		long now = System.currentTimeMillis();
		for (int i = 0; i < list.length(); i++) {
			JSONObject s = list.getJSONObject(i);
			JSONObject account = register(s.getString("username"), s.getString("password"), s.optString("email"),
					s.optString("phone"));
			JSONObject store = s.optJSONObject("store");
			for (int k = 0; store != null && k < store.names().length(); k++) {
				account.getJSONObject("store").put(store.names().getString(k), store.get(store.names().getString(k)));
			}
			JSONArray categories = s.optJSONArray("categories");
			for (int k = 0; categories != null && k < categories.length(); k++) {
				addCategory(account, categories.getJSONObject(k).getString("name"),
						categories.getJSONObject(k).optString("order"));
			}
			JSONArray merchandise = s.optJSONArray("merchandise");
			for (int k = 0; merchandise != null && k < merchandise.length(); k++) {
				JSONObject m = merchandise.getJSONObject(k);
				Map<String, String> f = new HashMap<String, String>();
				for (String key : new String[] { "name", "brand", "desc", "price", "online", "sells", "visits" }) {
					f.put(key, m.optString(key));
				}
				for (JSONObject category : list(account.getJSONArray("categories"))) {
					if (category.getString("name").equals(m.optString("category"))) {
						f.put("category", category.getString("id"));
					}
				}
				addMerchandise(account, f);
			}
			JSONArray orders = s.optJSONArray("orders");
			for (int k = 0; orders != null && k < orders.length(); k++) {
				JSONObject o = orders.getJSONObject(k);
				double summary = 0;
				JSONArray items = o.getJSONArray("merchandises");
				for (int j = 0; j < items.length(); j++) {
					summary += items.getJSONObject(j).getDouble("price") * items.getJSONObject(j).getInt("number");
				}
				account.getJSONArray("orders").put(new JSONObject()
						.put("id", nextId++)
						.put("no", o.getLong("no"))
						.put("summary", Math.round(summary * 100) / 100.0)
						.put("created", now - o.optInt("days") * DAY)
						.put("receiver", o.optString("receiver"))
						.put("phone", o.optString("phone"))
						.put("address", o.optString("address"))
						.put("is_commented", o.optBoolean("is_commented"))
						.put("is_finished", o.optBoolean("is_finished"))
						.put("is_payed", o.optBoolean("is_payed"))
						.put("is_cancelled", o.optBoolean("is_cancelled"))
						.put("merchandises", items)
						.put("user", new JSONObject().put("username", o.getString("user"))));
			}
			JSONArray subscribers = s.optJSONArray("subscribers");
			for (int k = 0; subscribers != null && k < subscribers.length(); k++) {
				JSONObject o = subscribers.getJSONObject(k);
				account.getJSONArray("subscribers").put(new JSONObject()
						.put("id", nextId++)
						.put("created", now - o.optInt("days") * DAY)
						.put("user", new JSONObject().put("username", o.getString("user"))));
			}
		}
	}

	private String save(Upload upload) {
		String name = (nextId++) + "-" + upload.filename.replaceAll("[^A-Za-z0-9._-]", "_");
		uploads.put(name, upload.bytes);
		return name;
	}

	// ---- helpers ----

	private JSONObject barcodeReply(JSONObject barcode, JSONArray merchandise, boolean listed, String uploadUrl)
			throws JSONException {
		JSONObject reply = new JSONObject().put("barcode", new JSONObject()
				.put("id", barcode.getInt("id"))
				.put("format", barcode.getString("format"))
				.put("code", barcode.getString("code")));
		JSONObject item = findOrNull(merchandise, barcode.getString("merchandise"));
		if (item != null) {
			reply.put("merchandise", brief(item));
		}
		if (listed) {
			reply.getJSONObject("barcode").put("approved", barcode.getBoolean("approved"));
			reply.put("images", item == null ? new JSONArray() : images(uploadUrl, item));
		}
		return reply;
	}

	static JSONObject brief(JSONObject item) throws JSONException {
		return new JSONObject()
				.put("id", item.getInt("id"))
				.put("name", item.getString("name"))
				.put("brand", item.getString("brand"))
				.put("desc", item.getString("desc"));
	}

	static JSONArray images(String uploadUrl, JSONObject item) throws JSONException {
		JSONArray images = new JSONArray();
		if (!item.getString("image").isEmpty()) {
			images.put(new JSONObject().put("url", uploadUrl + item.getString("image")));
		}
		return images;
	}

	static String url(String uploadUrl, String name) {
		return name.isEmpty() ? "" : uploadUrl + name;
	}

	/** {total (number of pages), page (clamped into range)} for count entries. */
	static JSONObject page(int count, int page) throws JSONException {
		int total = (count + PAGE_SIZE - 1) / PAGE_SIZE;
		page = Math.max(1, Math.min(page, total));
		return new JSONObject().put("total", total).put("page", page);
	}

	static List<JSONObject> slice(List<JSONObject> list, int page) {
		int from = (page - 1) * PAGE_SIZE;
		return list.subList(Math.min(from, list.size()), Math.min(from + PAGE_SIZE, list.size()));
	}

	static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	static int indexOf(JSONArray array, JSONObject item) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i) == item) {
				return i;
			}
		}
		return -1;
	}

	static JSONObject findOrNull(JSONArray array, String id) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i).getString("id").equals(id)) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}

	static JSONObject find(JSONArray array, String id, String what) throws JSONException {
		JSONObject item = findOrNull(array, id);
		if (item == null) {
			throw new Refusal(Type.NOT_FOUND, Event.GET, "No such " + what + " " + id);
		}
		return item;
	}

	/** Puts into target those of keys that the request sent. */
	static void copy(Map<String, String> f, JSONObject target, String... keys) throws JSONException {
		for (String key : keys) {
			if (f.containsKey(key)) {
				target.put(key, f.get(key));
			}
		}
	}

	static String value(Map<String, String> f, String key) {
		return f.containsKey(key) ? f.get(key).trim() : "";
	}

	static int intValue(Map<String, String> f, String key, int otherwise) {
		try {
			return Integer.parseInt(value(f, key));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Numeric orders compare as numbers and come before other text; an empty order comes last. */
	static int compareOrder(String a, String b) {
		if (a.isEmpty() || b.isEmpty()) {
			return Boolean.compare(a.isEmpty(), b.isEmpty());
		}
		boolean na = a.matches("-?\\d+(\\.\\d+)?");
		boolean nb = b.matches("-?\\d+(\\.\\d+)?");
		if (na && nb) {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		}
		return na != nb ? Boolean.compare(nb, na) : a.compareTo(b);
	}

	static String time(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}
}
