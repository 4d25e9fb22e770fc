package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the servers the program talks to, on one port: the platform (requests for the
 * sdk-host.example hosts, see Platform) and the log server (every other POST: a gzip JSON array of
 * log entries, kept and printed, answered with an empty body). The program's fixed hosts reach it
 * through the JVM's proxy setting (http.proxyHost / http.proxyPort), so it reads absolute request URIs.
 * Runs on its own: java stubserver.StubServer [port]
 */
public class StubServer implements HttpHandler {

	private static StubServer shared;

	private final HttpServer http;
	private final Platform platform = new Platform();
	private final List<Map<String, Object>> logEntries = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
	private final ObjectMapper mapper = new ObjectMapper();

	public StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		http.start();
	}

	/**
	 * One server for the whole JVM, started on a free port and set as the HTTP proxy.
	 */
	public static synchronized StubServer shared() throws IOException {
		if (shared == null) {
			shared = new StubServer(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(shared.port()));
		}
		return shared;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public Platform platform() {
		return platform;
	}

	/**
	 * The log entries received so far, each one {"headers": {...}, "body": "..."}.
	 */
	public List<Map<String, Object>> logEntries() {
		synchronized (logEntries) {
			return new ArrayList<Map<String, Object>>(logEntries);
		}
	}

	public void stop() {
		http.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			byte[] body = readAll(exchange.getRequestBody());
			String host = uri.getHost() == null ? "" : uri.getHost();
			if (host.endsWith("sdk-host.example")) {
				Platform.Reply reply = platform.handle(exchange.getRequestMethod(), uri, exchange.getRequestHeaders(), new String(body, "UTF-8"));
				answer(exchange, reply.contentType, reply.body.getBytes("UTF-8"));
			} else if ("POST".equals(exchange.getRequestMethod())) {
				receiveLog(body);
				answer(exchange, "text/plain", new byte[0]);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	@SuppressWarnings("unchecked")
	private void receiveLog(byte[] body) throws IOException {
		String json = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(body))), "UTF-8");
		for (Object entry : mapper.readValue(json, List.class)) {
			System.out.println("log entry: " + mapper.writeValueAsString(entry));
			logEntries.add((Map<String, Object>) entry);
		}
	}

	private static void answer(HttpExchange exchange, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("stand-in platform and log server on 127.0.0.1:" + server.port()
				+ " (run the program with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port() + ")");
	}
}
