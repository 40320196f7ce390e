/*
 * Stand-in for the outside servers the app talks to, which can't be had here: one small HTTP
 * server on this machine that the JVM's http.proxyHost/http.proxyPort point at. It receives each
 * absolute URL and answers it by host and path from its own data:
 * - the update server (<destination>.updates.content-host.example/<destination>/D/<variant>/...):
 *   checksums.json computed from a folder laid out like bundle/ (meta.json, locations/, themes/,
 *   files/), and the files themselves;
 * - the content API (<destination>.content-host.example/api/locations/?guids=..., api/themes/...):
 *   those items, each with its checksum;
 * - the directions service (maps.google.com/maps/api/directions/json?origin=..&destination=..): a
 *   route it computes, along the meridian and then the parallel between the two points;
 * - a newspaper (see Paper): its Atom feeds (.../appfeed, .../*.atom) from the stories.json of
 *   its host's folder, the login check (.../auth.php) against the subscribers.json there, and the
 *   news-tip store (.../newstip.php), which keeps each complete tip in tips;
 * - any other host: the file <hosts>/<host>/<path> of its hosts folder.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

	static final String UPDATES = ".updates.content-host.example";
	static final String CONTENT = ".content-host.example";
	static final String DIRECTIONS = "maps.google.com";

	private final HttpServer http;
	private final File updates;
	private final File hosts;
	/** the news tips received, each a map of the form's fields */
	public final List<Map<String, String>> tips = java.util.Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private StubServer(File _updates, File _hosts) throws IOException {
		updates = _updates;
		hosts = _hosts;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** starts the server and points the JVM's HTTP at it */
	public static StubServer start(File _updates, File _hosts) throws IOException {
		StubServer server = new StubServer(_updates, _hosts);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	static String md5(byte[] _bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(_bytes))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception x) {
			throw new IllegalStateException(x);
		}
	}

	private void handle(HttpExchange _exchange) throws IOException {
		URI uri = _exchange.getRequestURI();
		String host = (uri.getHost() != null) ? uri.getHost() : _exchange.getRequestHeaders().getFirst("Host");
		String path = uri.getPath();
		String query = (uri.getQuery() == null) ? "" : uri.getQuery();
		File folder = new File(hosts, host);
		byte[] body;
		String type = "application/octet-stream";
		try {
			if (host.endsWith(UPDATES)) {
				// /<destination>/D/<variant>/<name>
				String name = path.replaceFirst("^/[^/]+/D/[^/]+/", "");
				if (name.equals("checksums.json")) {
					body = checksums().toString(1).getBytes(StandardCharsets.UTF_8);
					type = "application/json";
				} else {
					body = read(new File(new File(updates, "files"), name));
				}
			} else if (host.equals(DIRECTIONS) && path.equals("/maps/api/directions/json")) {
				body = directions(query).toString().getBytes(StandardCharsets.UTF_8);
				type = "application/json";
			} else if (host.endsWith(CONTENT) && path.startsWith("/api/")) {
				String section = path.replaceAll("^/api/|/$", "");
				String guids = query.replaceFirst("^guids=", "");
				body = items(section, guids.split(",")).toString().getBytes(StandardCharsets.UTF_8);
				type = "application/json";
			} else if (new File(folder, "stories.json").isFile() && (path.endsWith("/appfeed") || path.endsWith(".atom"))) {
				boolean breaking = "bn".equals(parameter(query, "sect")) || path.endsWith("bn.atom");
				body = Paper.feed(new File(folder, "stories.json"), "http://" + host + path, breaking, parameter(query, "story")).getBytes(StandardCharsets.UTF_8);
				type = "application/atom+xml";
			} else if (path.endsWith("/auth.php")) {
				body = Paper.auth(new File(folder, "subscribers.json"), parameter(query, "user"), parameter(query, "pw")).getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith("/newstip.php") && _exchange.getRequestMethod().equals("POST")) {
				String form = new String(_exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Map<String, String> tip = new TreeMap<String, String>();
				for (String field : new String[] { "k", "tip", "name", "email" })
					if (parameter(form, field) != null)
						tip.put(field, URLDecoder.decode(parameter(form, field), "UTF-8"));
				boolean complete = "ok".equals(tip.get("k")) && (tip.size() == 4) && !tip.containsValue("");
				if (complete)
					tips.add(tip);
				body = (complete ? "1" : "0").getBytes(StandardCharsets.UTF_8);
			} else {
				body = read(new File(folder, path));
			}
		} catch (Exception x) {
			body = null;
		}
		if (body == null) {
			_exchange.sendResponseHeaders(404, -1);
		} else {
			_exchange.getResponseHeaders().set("Content-Type", type);
			_exchange.sendResponseHeaders(200, body.length);
			OutputStream os = _exchange.getResponseBody();
			os.write(body);
			os.close();
		}
		_exchange.close();
	}

	/** the file's bytes, null when it is not a file of the folder */
	static byte[] read(File _file) throws IOException {
		return _file.isFile() ? Files.readAllBytes(_file.toPath()) : null;
	}

	/** checksums of each section's files, the meta.json stamps and the master checksum */
	JSONObject checksums() throws Exception {
		JSONObject checksums = new JSONObject(new String(read(new File(updates, "meta.json")), StandardCharsets.UTF_8));
		Map<String, Map<String, String>> sections = new TreeMap<String, Map<String, String>>();
		sections.put("locationd", folderChecksums(new File(updates, "locations"), true));
		sections.put("themed", folderChecksums(new File(updates, "themes"), true));
		sections.put("filed", folderChecksums(new File(updates, "files"), false));
		StringBuilder master = new StringBuilder();
		for (String section : new String[] { "locationd", "themed", "filed" }) {
			checksums.put(section, new JSONObject(sections.get(section)));
			for (Map.Entry<String, String> e : sections.get(section).entrySet())
				master.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		}
		checksums.put("master_checksum", md5(master.toString().getBytes(StandardCharsets.UTF_8)));
		return checksums;
	}

	/** item guid (the file's name less .json) or file path to the md5 of its bytes */
	static Map<String, String> folderChecksums(File _folder, boolean _items) throws IOException {
		Map<String, String> checksums = new TreeMap<String, String>();
		List<File> files = new ArrayList<File>();
		collect(_folder, files);
		for (File f : files) {
			String name = _folder.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
			checksums.put(_items ? name.replaceFirst("\\.json$", "") : name, md5(read(f)));
		}
		return checksums;
	}

	static void collect(File _folder, List<File> _files) {
		File[] children = _folder.listFiles();
		if (children != null)
			for (File child : children)
				if (child.isDirectory())
					collect(child, _files);
				else
					_files.add(child);
	}

	/** the value of a query parameter, null when missing */
	static String parameter(String _query, String _name) {
		for (String pair : _query.split("&"))
			if (pair.startsWith(_name + "="))
				return pair.substring(_name.length() + 1);
		return null;
	}

	/** metres between two points on a sphere of radius 6371 km */
	static double metres(double[] _a, double[] _b) {
		double dLat = Math.toRadians(_b[0] - _a[0]), dLon = Math.toRadians(_b[1] - _a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(_a[0])) * Math.cos(Math.toRadians(_b[0])) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	static JSONObject point(double[] _p) throws Exception {
		return new JSONObject().put("lat", _p[0]).put("lng", _p[1]);
	}

	/** a walk from origin to destination: along the meridian, then along the parallel */
	static JSONObject directions(String _query) throws Exception {
		String[] o = parameter(_query, "origin").split(","), d = parameter(_query, "destination").split(",");
		double[] from = { Double.parseDouble(o[0]), Double.parseDouble(o[1]) };
		double[] to = { Double.parseDouble(d[0]), Double.parseDouble(d[1]) };
		double[] corner = { to[0], from[1] };
		JSONArray steps = new JSONArray();
		String[][] legs = { { (to[0] >= from[0]) ? "Head north" : "Head south" }, { (to[1] >= from[1]) ? "Turn east" : "Turn west" } };
		double[][] ends = { from, corner, to };
		for (int i = 0; i < 2; i++) {
			double m = metres(ends[i], ends[i + 1]);
			// Each step has fewer fields than Google's Directions API returns. The duration
			// assumes a pace of 1.4 m/s, so 700 m gives 500 s.
			steps.put(new JSONObject().put("start_location", point(ends[i])).put("end_location", point(ends[i + 1]))
				.put("html_instructions", legs[i][0]).put("distance", new JSONObject().put("value", Math.round(m)))
				.put("duration", new JSONObject().put("value", Math.round(m / 1.4))));
		}
		return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(new JSONObject().put("legs", new JSONArray().put(new JSONObject().put("steps", steps)))));
	}

	/** the section's items of those guids, each with its checksum */
	JSONArray items(String _section, String[] _guids) throws Exception {
		JSONArray items = new JSONArray();
		for (String guid : _guids) {
			byte[] bytes = read(new File(new File(updates, _section), guid + ".json"));
			if (bytes != null)
				items.put(new JSONObject(new String(bytes, StandardCharsets.UTF_8)).put("checksum", md5(bytes)));
		}
		return items;
	}
}
