/*
 * Stands in for the app's update server (www.update-server.example, asked by control/UpdateControl)
 * and its theme store (android320|640[099b].theme-store.example, used by theme/ThemeSelector and
 * theme/ThemeDownloadAsyncClass). One loopback HTTP server on 127.0.0.1:80 answers for all of these
 * names (stubs/hosts maps them to 127.0.0.1) from the files under stubs/data:
 *   update/latest.properties  version = the latest app version, apk = its file in update/
 *   themes/list.json          the store's skin version and its themes; count, themeFileSize (KB,
 *                             from the skin file) and thumbUrl (on the asked store host) are added here
 *   themes/<file>             thumbnails and skins (<fileName>.apk), served at the store's root
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreServer implements HttpHandler {
	public static final String UPDATE_HOST = "www.update-server.example";
	public static final String STORE_DOMAIN = ".theme-store.example";
	/** Set in the JVM's system properties once started: every class loader (Robolectric sandbox) of the JVM sees it. */
	private static final String STARTED = "stubs.StoreServer.started";
	private final File dataDir = new File(System.getProperty("user.dir"), "stubs/data");

	/** Starts the server once in this JVM; later calls (from any test) do nothing. */
	public static synchronized void start() throws IOException {
		if (System.getProperty(STARTED) != null) {
			return;
		}
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		s.createContext("/", new StoreServer());
		Thread starter = new Thread(s::start); // a daemon starter makes the server's threads daemons
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		System.setProperty(STARTED, "127.0.0.1:80");
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
			String path = ex.getRequestURI().getPath();
			if (host.equals(UPDATE_HOST) && path.equals("/app/event/app_android_update.php")) {
				send(ex, 200, checkUpdate(query(ex, "v")).getBytes("UTF-8"), "text/plain; charset=UTF-8");
			} else if (host.equals(UPDATE_HOST) && path.startsWith("/app/download/")) {
				sendFile(ex, new File(dataDir, "update/" + path.substring("/app/download/".length())));
			} else if (host.endsWith(STORE_DOMAIN) && path.equals("/vellefen_theme_list.thm")) {
				send(ex, 200, themeList(host).getBytes("UTF-8"), "text/plain; charset=UTF-8");
			} else if (host.endsWith(STORE_DOMAIN)) {
				sendFile(ex, new File(dataDir, "themes/" + path.substring(1)));
			} else {
				send(ex, 404, "not found".getBytes("UTF-8"), "text/plain");
			}
		} catch (Exception e) {
			send(ex, 500, String.valueOf(e).getBytes("UTF-8"), "text/plain");
		}
	}

	/** "noUpdate" when v is not older than the latest version, else "<apk url>|<size in KB>". */
	private String checkUpdate(String v) throws IOException {
		Properties latest = new Properties();
		try (FileInputStream in = new FileInputStream(new File(dataDir, "update/latest.properties"))) {
			latest.load(in);
		}
		if (compareVersions(v == null ? "" : v.trim(), latest.getProperty("version")) >= 0) {
			return "noUpdate";
		}
		String apk = latest.getProperty("apk");
		long kb = (new File(dataDir, "update/" + apk).length() + 1023) / 1024;
		return "http://" + UPDATE_HOST + "/app/download/" + apk + "|" + kb;
	}

	/** Dotted versions part by part: numbers as numbers, other parts (e.g. "9b") as text. */
	static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "0";
			String y = i < pb.length ? pb[i] : "0";
			int c = x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private String themeList(String host) throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "themes/list.json").toPath()), "UTF-8"));
		JSONArray list = data.getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			JSONObject theme = list.getJSONObject(i);
			long size = new File(dataDir, "themes/" + theme.getString("fileName") + ".apk").length();
			theme.put("themeFileSize", Math.round(size * 10 / 1024.0) / 10.0);
			theme.put("thumbUrl", "http://" + host + "/" + theme.remove("thumb"));
		}
		data.put("count", list.length());
		return data.toString();
	}

	private static String query(HttpExchange ex, String name) throws IOException {
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			for (String pair : q.split("&")) {
				if (pair.startsWith(name + "=")) {
					return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
				}
			}
		}
		return null;
	}

	private static void sendFile(HttpExchange ex, File file) throws IOException {
		if (!file.isFile()) {
			send(ex, 404, "not found".getBytes("UTF-8"), "text/plain");
			return;
		}
		String name = file.getName();
		send(ex, 200, Files.readAllBytes(file.toPath()), name.endsWith(".png") ? "image/png"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
