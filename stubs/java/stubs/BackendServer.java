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
import java.util.Iterator;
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
 * Base64 of zlib data unless compression is off; in CCB mode framed as {"txcode","data"} on
 * /NCCB/CCBCommonTXRoute), prints one line per message (path, protol_type, body) and answers
 * the same way: download with the "configuration" of the file it is given and a licence that
 * is always refused (end_time today, so not after today), keepalive with status 0, the
 * server time and the commands under the file's "keepalive" (instruction, global, switch,
 * keep_running), upload with status 0, the CCB policy with the file's "ccb_policy", the CCB
 * gateway with the file's "ccb_gateway", else allow.
 * Run alone: java stubs.BackendServer [port] [config.json]; in-process: start, received, stop.
 */
public class BackendServer {
	private static final String RECEIVER = "/everisk/api/v4/receiver/";
	private static final String CCB_ROUTE = "/NCCB/CCBCommonTXRoute";

	private final HttpServer server;
	private final JSONObject configuration;
	private final JSONObject ccbPolicy;
	private final JSONObject keepalive;
	private final JSONObject ccbGateway;
	private final List<String> received = new CopyOnWriteArrayList<>();

	private BackendServer(int port, File config) throws Exception {
		JSONObject file = new JSONObject(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
		configuration = file.getJSONObject("configuration");
		ccbPolicy = file.optJSONObject("ccb_policy");
		keepalive = file.optJSONObject("keepalive");
		ccbGateway = file.optJSONObject("ccb_gateway");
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
		String path = exchange.getRequestURI().getPath();
		String txcode = null;
		String reply;
		try {
			String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (path.equals(CCB_ROUTE)) {
				JSONObject frame = new JSONObject(text);
				txcode = frame.getString("txcode");
				text = frame.getString("data");
			}
			text = a.q(text);
			compressed = !text.startsWith("{");
			JSONObject msg = new JSONObject(compressed ? inflate(text) : text);
			String line = path + " " + msg.optString("protol_type") + " " + msg;
			received.add(line);
			System.out.println("[server] " + line);
			reply = answer(txcode != null ? txcode : path.replace(RECEIVER, ""), msg).toString();
		} catch (Exception e) {
			status = 400;
			reply = "{\"status\":-1,\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
		}
		String cipher = a.p(compressed ? deflate(reply) : reply);
		if (txcode != null) {
			cipher = "{\"txcode\":" + JSONObject.quote(txcode) + ",\"data\":" + JSONObject.quote(cipher) + "}";
		}
		byte[] body = cipher.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** kind: the receiver path's last part, or the CCB transaction code. */
	private JSONObject answer(String kind, JSONObject msg) throws Exception {
		JSONObject reply = new JSONObject();
		if ("download".equals(kind)) {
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
		} else if ("keepalive".equals(kind)) {
			reply.put("status", 0).put("time", System.currentTimeMillis());
			for (Iterator<String> keys = keepalive != null ? keepalive.keys() : null; keys != null && keys.hasNext(); ) {
				String key = keys.next();
				reply.put(key, keepalive.get(key));
			}
		} else if ("upload".equals(kind)) {
			reply.put("status", 0);
		} else if ("policy".equals(kind)) {
			reply = ccbPolicy != null ? ccbPolicy : reply;
		} else if ("gateway".equals(kind)) {
			reply = ccbGateway != null ? ccbGateway : reply.put("allow", true);
		} else {
			throw new IllegalArgumentException("unknown request " + kind);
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
