/*
 * Replacement for the app's web host (www.adserver.example, every URL in the code), which can't be
 * had here: a small HTTP server on this machine, reached by setting the JVM's proxy to it
 * (http.proxyHost=127.0.0.1, http.proxyPort=its port; useAsProxy does that), so the app's URLs
 * stay as they are. Real work: /android/audio/getJsonFile.do?packageName=K answers
 * {"abJson": <data>/catalogue/K.json} ({} when there is none), and any other path serves the file
 * under the data folder, or 404. Plain stand-in for the ad part: /android/ad/screenRequest.do
 * answers <data>/ads.json, and the click, install and score log calls (the other *.do) are
 * answered "ok" and recorded in getLogs().
 */
package webhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class WebHost implements HttpHandler {

	private final File data;
	private final HttpServer server;
	private final List<String> logs = new CopyOnWriteArrayList<String>();

	public WebHost(File data) throws IOException {
		this.data = data.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/**
	 * Points this JVM's plain HTTP at the server.
	 */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/**
	 * The log calls received so far, each as "name.do?query".
	 */
	public List<String> getLogs() {
		return logs;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] body = null;
		if (name.equals("getJsonFile.do")) {
			File catalogue = new File(data, "catalogue/" + param(uri.getRawQuery(), "packageName") + ".json");
			body = (catalogue.isFile() ? "{\"abJson\":" + read(catalogue) + "}" : "{}").getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		} else if (name.equals("screenRequest.do")) {
			body = Files.readAllBytes(new File(data, "ads.json").toPath());
		} else if (name.endsWith(".do")) {
			logs.add(name + "?" + uri.getRawQuery());
			body = "ok".getBytes("UTF-8");
		} else {
			File file = new File(data, path).getCanonicalFile();
			if (file.isFile() && file.getPath().startsWith(data.getPath() + File.separator)) {
				body = Files.readAllBytes(file.toPath());
			}
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private static String param(String query, String key) throws IOException {
		for (String pair : (query == null ? "" : query).split("&")) {
			if (pair.startsWith(key + "=")) {
				return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
			}
		}
		return "";
	}
}
