package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's image server, which is not part of this project. It serves, from the
 * folder it is given, on this machine:
 * - /images?start=S&limit=L: a page of the folder's images, in name order, numbered from 1, as
 *   {"statuscode":true,"total_count":"N","imageData":[{"id":"1","name":"a.jpg"},...]}, or
 *   {"statuscode":false} when the folder has no images;
 * - /image/NAME: the file NAME under the folder, whole (a size parameter is ignored);
 * - /meta: the online lists, {"tattoos":[...],"stickers":[...],"border":[...]}, the URLs of the
 *   images in the folder's tattoos/, stickers/ and border/ sub-folders.
 * Run: java stubs/server/ImageServer.java FOLDER [PORT]   (PORT 8080 unless given)
 */
public class ImageServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		start(new File(args[0]), port);
		System.out.println("Serving " + args[0] + " on http://localhost:" + port);
	}

	/** Starts serving the folder on the port of localhost (0: any free one). */
	public static HttpServer start(File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/images", exchange -> list(exchange, folder));
		server.createContext("/image/", exchange -> image(exchange, folder));
		server.createContext("/meta", exchange -> meta(exchange, folder));
		server.start();
		return server;
	}

	static List<String> images(File folder) {
		String[] names = folder.list((dir, name) -> name.matches("(?i).*\\.(png|jpe?g|gif|webp)")
				&& new File(dir, name).isFile());
		List<String> list = new ArrayList<>(Arrays.asList(names == null ? new String[0] : names));
		list.sort(null);
		return list;
	}

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return params;
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void list(HttpExchange exchange, File folder) throws IOException {
		List<String> all = images(folder);
		if (all.isEmpty()) {
			send(exchange, 200, "application/json", "{\"statuscode\":false}".getBytes());
			return;
		}
		Map<String, String> params = query(exchange);
		int start = Math.max(0, Integer.parseInt(params.getOrDefault("start", "0")));
		int limit = Math.max(0, Integer.parseInt(params.getOrDefault("limit", "10")));
		StringBuilder json = new StringBuilder("{\"statuscode\":true,\"total_count\":\""
				+ all.size() + "\",\"imageData\":[");
		for (int i = start; i < Math.min(all.size(), start + limit); i++) {
			json.append(i > start ? "," : "").append("{\"id\":\"").append(i + 1)
					.append("\",\"name\":").append(quote(all.get(i))).append('}');
		}
		send(exchange, 200, "application/json", json.append("]}").toString().getBytes());
	}

	static void image(HttpExchange exchange, File folder) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/image/".length());
		File file = new File(folder, name);
		if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
			send(exchange, 404, "text/plain", "not found".getBytes());
			return;
		}
		String type = name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
		send(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}

	static void meta(HttpExchange exchange, File folder) throws IOException {
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/image/";
		StringBuilder json = new StringBuilder("{");
		for (String key : new String[] { "tattoos", "stickers", "border" }) {
			json.append(json.length() > 1 ? "," : "").append(quote(key)).append(":[");
			List<String> names = images(new File(folder, key));
			for (int i = 0; i < names.size(); i++) {
				json.append(i > 0 ? "," : "").append(quote(base + key + "/" + names.get(i)));
			}
			json.append(']');
		}
		send(exchange, 200, "application/json", json.append('}').toString().getBytes());
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
