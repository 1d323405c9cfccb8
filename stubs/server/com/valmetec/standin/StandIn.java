/*
 * Backend stand-in for the app's server, which can't be had: a small HTTP server on loopback that
 * answers each path the app calls, in the JSON shape the app parses, from its own data
 * (standin/data.json on the class path, then what the routes store in memory).
 *
 * The app's URLs name many placeholder hosts (*.example), http and https. The stand-in is reached
 * as the JVM's proxy: a plain proxied request ("GET http://api.example/update_app?... HTTP/1.1") is
 * relayed to its plain listener, a "CONNECT host:443" is answered 200 and tunnelled into its TLS
 * listener; both serve by path whatever the host. A .jpg/.png path of an outside http host (not
 * *.example) is answered with a generated picture, as the paths under /standin/img/ are.
 *
 * TLS key: standin/standin.jks (JKS, alias "standin", store and key password "standin"). It is a
 * test key, self-signed, made with keytool, with a SubjectAlternativeName DNS entry for each host
 * the app's code names and localhost. The same file is the run's trust store.
 */
package com.valmetec.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in server. Tests call {@link #startForTests()}; areas add their paths with
 * {@link #on(String, Route)} (one class per area, each created by one line in the constructor).
 */
public final class StandIn {

	/** Password of standin/standin.jks (a test key). */
	public static final String PASSWORD = "standin";
	/** Base of the picture URLs the stand-in hands out; any host reaches it, by path. */
	public static final String IMG = "http://image.healthapp.example/standin/img/";

	private static final String IMG_PATH = "/standin/img/";
	private static StandIn running;

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	/** SMS "sent": {phone, code, text}. */
	private final List<String[]> outbox = new ArrayList<String[]>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** Paths that came in on the plain listener (http, not through TLS) since the last reset. */
	private final Set<String> inClear = new HashSet<String>();
	private final Random random = new Random();
	private JsonObject data;
	private ServerSocket front;
	private HttpServer http;
	private HttpsServer https;
	private String trustStore;

	private final AtomicInteger busy = new AtomicInteger();

	private StandIn() {
		reset();
		for (JsonElement page : list("pages")) {
			final String path = str(page, "path");
			on(path, r -> page(path));
		}
		// The areas, one line each.
		new HomeRoutes(this);
		new AccountRoutes(this);
		new BookingRoutes(this);
		new OrderRoutes(this);
		new MemberRoutes(this);
		new ForumRoutes(this);
		new FreeConsultRoutes(this);
		new RecordRoutes(this);
		new DoctorRoutes(this);
		new ApplicationRoutes(this);
		new SearchRoutes(this);
	}

	/**
	 * Starts the stand-in once (per class loader) on free loopback ports, and points this JVM at it:
	 * http.proxyHost/-Port, https.proxyHost/-Port, http.nonProxyHosts (empty: nothing bypasses it),
	 * javax.net.ssl.trustStore/-Password/-Type.
	 */
	public static synchronized StandIn startForTests() {
		if (running == null) {
			StandIn s = new StandIn();
			try {
				s.start();
			} catch (Exception e) {
				throw new IllegalStateException("stand-in did not start", e);
			}
			running = s;
		}
		running.point();
		return running;
	}

	/** Adds (or replaces) the answer of one path, written exactly as the app sends it. */
	public synchronized StandIn on(String path, Route route) {
		routes.put(path, route);
		return this;
	}

	/** Back to the seed data: reloads standin/data.json, empties the outbox and the uploads. */
	public synchronized void reset() {
		try (InputStream in = StandIn.class.getResourceAsStream("/standin/data.json")) {
			data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		outbox.clear();
		uploads.clear();
		inClear.clear();
	}

	/** True when the path was requested over plain http (not https) since the last reset. */
	public synchronized boolean sentInClear(String path) {
		return inClear.contains(path);
	}

	/** The live data: seed data plus what the routes stored. */
	public JsonObject data() {
		return data;
	}

	/** The array under key in the data, made empty when it isn't there yet. */
	public JsonArray list(String key) {
		if (!data.has(key)) {
			data.add(key, new JsonArray());
		}
		return data.getAsJsonArray(key);
	}

	/** The first object of list key whose field has value, or null. */
	public JsonObject find(String key, String field, String value) {
		for (JsonElement e : list(key)) {
			if (value != null && value.equals(str(e, field))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The text of a field, "" when absent. */
	public static String str(JsonElement o, String field) {
		JsonElement v = o == null ? null : o.getAsJsonObject().get(field);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	/** An answer {"state": "..."}. */
	public static JsonObject state(Object state) {
		JsonObject o = new JsonObject();
		o.addProperty("state", String.valueOf(state));
		return o;
	}

	/** An answer {"status": "..."}, as text. */
	public static JsonObject status(String status) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		return o;
	}

	/** An answer {"status": ...}, as a number. */
	public static JsonObject status(int status) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		return o;
	}

	/** The whole number in text, else otherwise. */
	public static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** The whole number in value, spaces around it allowed, else 0. */
	public static int number(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** The time now, yyyy-MM-dd HH:mm:ss. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The next number for a new item: one past the highest field of the list. */
	public static int nextId(JsonArray list, String field) {
		int max = 0;
		for (JsonElement e : list) {
			max = Math.max(max, number(str(e, field)));
		}
		return max + 1;
	}

	/** The objects of list key, the latest add_time first. */
	public List<JsonObject> newestFirst(String key) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : list(key)) {
			all.add(0, e.getAsJsonObject()); // the later stored first where the times are the same
		}
		all.sort((a, b) -> str(b, "add_time").compareTo(str(a, "add_time")));
		return all;
	}

	/** The items from "start", at most "end" of them (the app sends a page size there). */
	public static List<JsonObject> page(List<JsonObject> all, Request r) {
		int from = Math.min(all.size(), number(r.param("start")));
		String end = r.param("end");
		int size = end == null || end.isEmpty() ? all.size() : number(end);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	/** "Sends" a 6-digit SMS code to phone: kept in the outbox and printed to the log. */
	public synchronized String sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		String text = "您的验证码是" + code + "，请勿告诉他人。";
		outbox.add(new String[] {phone, code, text});
		System.out.println("[standin] SMS to " + phone + ": " + text);
		return code;
	}

	/** The last code sent to phone, or null. */
	public synchronized String lastCode(String phone) {
		for (int i = outbox.size() - 1; i >= 0; i--) {
			if (outbox.get(i)[0].equals(phone)) {
				return outbox.get(i)[1];
			}
		}
		return null;
	}

	/**
	 * Keeps uploaded picture bytes and gives their URL, IMG + "up/N" + ext. The same picture is
	 * also served under its thumbnail name (N_150X150 + ext).
	 */
	public synchronized String saveImage(byte[] bytes, String ext) {
		String name = "up/" + (uploads.size() + 1) + ext;
		uploads.put(name, bytes);
		return IMG + name;
	}

	/** A body sent as it is: pictures, pages, downloads. */
	public static final class Reply {
		final String type;
		final byte[] body;

		Reply(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	public static Reply bytes(String type, byte[] body) {
		return new Reply(type, body);
	}

	public static Reply html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + body + "</body></html>";
		return new Reply("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private Reply page(String path) {
		JsonObject page = find("pages", "path", path);
		return html(str(page, "title"), str(page, "body"));
	}

	private Reply image(String name) {
		byte[] stored = uploads.get(name.replace("_150X150", ""));
		if (stored != null) {
			return bytes(name.endsWith(".png") ? "image/png" : "image/jpeg", stored);
		}
		return bytes("image/png", png(name));
	}

	/** A small solid PNG whose colour comes from the name, for seed and outside pictures. */
	private static byte[] png(String name) {
		int size = 64;
		int rgb = 0x404040 | (name.hashCode() & 0x7f7f7f);
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				int at = y * (1 + size * 3) + 1 + x * 3;
				raw[at] = (byte) (rgb >> 16);
				raw[at + 1] = (byte) (rgb >> 8);
				raw[at + 2] = (byte) rgb;
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(header);
			h.writeInt(size);
			h.writeInt(size);
			h.write(new byte[] {8, 2, 0, 0, 0});
			chunk(out, "IHDR", header.toByteArray());
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(packed)) {
				z.write(raw);
			}
			chunk(out, "IDAT", packed.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(content);
		d.writeInt(content.length);
		d.write(name);
		d.write(content);
		d.writeInt((int) crc.getValue());
	}

	private void handle(HttpExchange exchange) throws IOException {
		busy.incrementAndGet();
		try {
			Request request = new Request(exchange);
			Object answer;
			synchronized (this) {
				if (!(exchange instanceof HttpsExchange)) {
					inClear.add(request.path);
				}
				Route route = routes.get(request.path);
				if (route != null) {
					answer = route.answer(request);
				} else if (request.path.startsWith(IMG_PATH)) {
					answer = image(request.path.substring(IMG_PATH.length()));
				} else if (request.path.matches(".+\\.(jpg|png)") && exchange.getRequestURI().getHost() != null
						&& !exchange.getRequestURI().getHost().endsWith(".example")) {
					answer = image(request.path);
				} else {
					System.out.println("[standin] no route: " + request.method + " " + request.path);
					send(exchange, 404, "text/plain; charset=utf-8", "no route".getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
			if (answer instanceof Reply) {
				send(exchange, 200, ((Reply) answer).type, ((Reply) answer).body);
			} else {
				String json = answer instanceof String ? (String) answer : gson.toJson(answer);
				send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			System.out.println("[standin] failed: " + exchange.getRequestURI());
			e.printStackTrace(System.out);
			send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			busy.decrementAndGet();
		}
	}

	/** True while no request is being answered (tests wait for this before they end). */
	public boolean idle() {
		return busy.get() == 0;
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private void start() throws Exception {
		// Started from a daemon thread: the servers' own threads inherit it and keep no JVM alive.
		Exception[] failed = new Exception[1];
		Thread starter = new Thread(() -> {
			try {
				listen();
			} catch (Exception e) {
				failed[0] = e;
			}
		}, "standin-start");
		starter.setDaemon(true);
		starter.start();
		starter.join();
		if (failed[0] != null) {
			throw failed[0];
		}
		System.out.println("[standin] proxy on " + front.getLocalSocketAddress());
	}

	private void listen() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		Path store = Files.createTempFile("standin", ".jks");
		store.toFile().deleteOnExit();
		try (InputStream in = StandIn.class.getResourceAsStream("/standin/standin.jks")) {
			Files.copy(in, store, StandardCopyOption.REPLACE_EXISTING);
		}
		trustStore = store.toString();
		KeyStore keys = KeyStore.getInstance("JKS");
		try (InputStream in = Files.newInputStream(store)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD.toCharArray());
		SSLContext tls;
		try {
			tls = SSLContext.getInstance("TLS", "SunJSSE");
		} catch (Exception e) {
			tls = SSLContext.getInstance("TLS");
		}
		tls.init(kmf.getKeyManagers(), null, null);

		http = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
		https = HttpsServer.create(new InetSocketAddress(loopback, 0), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		for (HttpServer server : new HttpServer[] {http, https}) {
			server.createContext("/", this::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "standin-http", false)));
			server.start();
		}
		front = new ServerSocket(0, 50, loopback);
		daemon(this::accept, "standin-proxy", true);
	}

	private void point() {
		String host = InetAddress.getLoopbackAddress().getHostAddress();
		String port = String.valueOf(front.getLocalPort());
		System.setProperty("http.proxyHost", host);
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", host);
		System.setProperty("https.proxyPort", port);
		System.setProperty("http.nonProxyHosts", "");
		System.setProperty("javax.net.ssl.trustStore", trustStore);
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "JKS");
	}

	private static Thread daemon(Runnable r, String name, boolean start) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		if (start) {
			t.start();
		}
		return t;
	}

	private void accept() {
		while (true) {
			try {
				Socket client = front.accept();
				daemon(() -> proxy(client), "standin-proxy", true);
			} catch (IOException e) {
				return;
			}
		}
	}

	/** One proxy connection: CONNECT goes to the TLS listener, any other request to the plain one. */
	private void proxy(Socket client) {
		try (Socket c = client) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			byte[] head = readHead(in);
			if (head == null) {
				return;
			}
			boolean connect = new String(head, StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
			HttpServer target = connect ? https : http;
			try (Socket server = new Socket(InetAddress.getLoopbackAddress(), target.getAddress().getPort())) {
				if (connect) {
					c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					c.getOutputStream().flush();
				} else {
					// The plain listener takes the absolute URI of a proxied request and serves its path.
					server.getOutputStream().write(head);
				}
				daemon(() -> pipe(in, server), "standin-relay", true);
				pipe(server.getInputStream(), c);
			}
		} catch (IOException e) {
			// the client or the listener went away
		}
	}

	/** The request line and headers, up to the blank line; null when the client sent nothing. */
	private static byte[] readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int b;
		int last = 0;
		while ((b = in.read()) >= 0 && head.size() < 65536) {
			head.write(b);
			last = last << 8 | b;
			if (last == 0x0d0a0d0a) {
				return head.toByteArray();
			}
		}
		return null;
	}

	/** Copies in to the socket until either side ends, then closes the socket. */
	private static void pipe(InputStream in, Socket to) {
		try {
			OutputStream out = to.getOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// closed on the other side
		} finally {
			try {
				to.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
