package stubs;

import com.misarel.everisk.core.loaderUtils.a;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN for the back-end server (the maker's own, not available). An HTTP server on
 * 127.0.0.1 that decodes each request the way the SDK encodes it (loader cipher a.p, over
 * Base64 of zlib data unless compression is off), prints one line per message (path,
 * protol_type, body) and answers the same way: download with the configuration file it is
 * given and a licence that is always refused (end_time today, so not after today), keepalive
 * with status 0 and the server time, upload with status 0.
 * Run alone: java stubs.BackendServer [port] [config.json]; in-process: start, received, stop.
 */
public class BackendServer {
	private static final String RECEIVER = "/everisk/api/v4/receiver/";

	private final HttpServer server;
	private final JSONObject configuration;
	private final List<String> received = new CopyOnWriteArrayList<>();

	private BackendServer(int port, File config) throws Exception {
		configuration = new JSONObject(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8))
				.getJSONObject("configuration");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts on a free loopback port. */
	public static BackendServer start(File config) throws Exception {
		return new BackendServer(0, config);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** One line per message received: path, protol_type, body. */
	public List<String> received() {
		return received;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		boolean compressed = false;
		String reply;
		try {
			String path = exchange.getRequestURI().getPath();
			String text = a.q(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			compressed = !text.startsWith("{");
			JSONObject msg = new JSONObject(compressed ? inflate(text) : text);
			String line = path + " " + msg.optString("protol_type") + " " + msg;
			received.add(line);
			System.out.println("[server] " + line);
			reply = answer(path, msg).toString();
		} catch (Exception e) {
			status = 400;
			reply = "{\"status\":-1,\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
		}
		byte[] body = a.p(compressed ? deflate(reply) : reply).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject answer(String path, JSONObject msg) throws Exception {
		JSONObject reply = new JSONObject();
		if (path.equals(RECEIVER + "download")) {
			JSONArray types = msg.optJSONArray("type");
			for (int i = 0; types != null && i < types.length(); i++) {
				if ("configuration".equals(types.getString(i))) {
					reply.put("configuration", configuration);
				} else if ("license".equals(types.getString(i))) {
					SimpleDateFormat fmt = new SimpleDateFormat("yy-MM-dd");
					fmt.setTimeZone(TimeZone.getTimeZone("Etc/GMT+0"));
					reply.put("license", new JSONObject().put("end_time", fmt.format(new Date())));
				}
			}
		} else if (path.equals(RECEIVER + "keepalive")) {
			reply.put("status", 0).put("time", System.currentTimeMillis());
		} else if (path.equals(RECEIVER + "upload")) {
			reply.put("status", 0);
		} else {
			throw new IllegalArgumentException("unknown path " + path);
		}
		return reply;
	}

	private static String inflate(String base64) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InflaterOutputStream inflater = new InflaterOutputStream(out)) {
			inflater.write(Base64.getDecoder().decode(base64));
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private static String deflate(String text) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
			deflater.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File config = new File(args.length > 1 ? args[1] : "stubs/config.json");
		BackendServer server = new BackendServer(port, config);
		System.out.println("[server] listening on " + server.url() + " with " + config);
	}
}
