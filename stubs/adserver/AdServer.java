// Stand-in for the ad server of the bid ads and the interstitial config, which can't be had here.
// A plain HTTP server on this machine: it answers ad requests from ads.json (by app id "aid" and
// ad kind: "st" 0 is a banner, 1 an interstitial), interstitial configs from config.json (by
// "key"), serves img/ and files/ from its data folder, and logs every request and report that it
// receives.
// Run: java -cp <classes>:<android-all jar> adserver.AdServer PORT DATA_FOLDER
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdServer implements HttpHandler {

	/** What the server was told: one line an ad request, report, monitor hit or app report. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final File data;
	private HttpServer server;

	public AdServer(File data) {
		this.data = data;
	}

	public static void main(String[] args) throws IOException {
		new AdServer(new File(args[1])).start(Integer.parseInt(args[0]));
		System.out.println("ad server stand-in on port " + args[0] + ", data " + args[1]);
	}

	public AdServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> params = parse(body.isEmpty() ? query : body);
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		try {
			if (path.equals("/agent/request")) {
				record(path + " " + body);
				String kind = "1".equals(params.get("st")) ? "instl" : "banner";
				JSONObject entry = lookup("ads.json", params.get("aid"));
				JSONObject answer = entry == null ? null : entry.optJSONObject(kind);
				reply(ex, 200, answer == null ? "{\"reason\":\"NO_FILL\"}" : withBase(answer, base).toString());
			} else if (path.equals("/agent/config")) {
				JSONObject config = lookup("config.json", params.get("key"));
				reply(ex, config == null ? 404 : 200, config == null ? "{}" : config.toString());
			} else if (path.startsWith("/img/") || path.startsWith("/files/")) {
				File file = new File(data, path.substring(1));
				byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
				ex.sendResponseHeaders(file.isFile() ? 200 : 404, bytes.length == 0 ? -1 : bytes.length);
				ex.getResponseBody().write(bytes);
				ex.close();
			} else {
				// display and click reports, monitor links and app reports
				record(path + " " + (body.isEmpty() ? String.valueOf(query) : body));
				reply(ex, 200, "{}");
			}
		} catch (Exception e) {
			reply(ex, 500, e.toString());
		}
	}

	private void record(String line) {
		log.add(line);
		System.out.println("[ad server] " + line);
	}

	private JSONObject lookup(String file, String key) throws Exception {
		JSONObject all = new JSONObject(new String(Files.readAllBytes(new File(data, file).toPath()), StandardCharsets.UTF_8));
		return key == null ? null : all.optJSONObject(key);
	}

	/** Points the ad's images and server-relative links at this server. */
	private static JSONObject withBase(JSONObject answer, String base) throws Exception {
		JSONObject result = new JSONObject(answer.toString());
		JSONObject ad = result.getJSONObject("ad");
		ad.put("getImageUrl", base + "/img/");
		for (String key : new String[] { "adLink", "adLogLink", "mon_s", "mon_c" })
			if (ad.optString(key).startsWith("/"))
				ad.put(key, base + ad.getString(key));
		return result;
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<String, String>();
		if (form != null)
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return params;
	}

	private static void reply(HttpExchange ex, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}
}
