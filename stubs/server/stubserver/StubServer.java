package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the servers the program talks to, on one port: the platform (requests for the
 * sdk-host.example hosts, see Platform) and the log server (every other POST: a gzip JSON array of
 * log entries, kept and printed, answered with an empty body). The program's fixed hosts reach it
 * through the JVM's proxy setting (http.proxyHost / http.proxyPort), so it reads absolute request URIs,
 * with or without a path (LogMgr's address has none). One request per connection.
 * Runs on its own: java stubserver.StubServer [port]
 */
public class StubServer implements Runnable {

	private static StubServer shared;

	private final ServerSocket socket;
	private final Platform platform = new Platform();
	private final List<Map<String, Object>> logEntries = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
	private final ObjectMapper mapper = new ObjectMapper();

	public StubServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	/**
	 * One server for the whole JVM, started on a free port and set as the HTTP proxy.
	 */
	public static synchronized StubServer shared() throws IOException {
		if (shared == null) {
			shared = new StubServer(0);
			Thread thread = new Thread(shared, "stubserver");
			thread.setDaemon(true);
			thread.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(shared.port()));
		}
		return shared;
	}

	public int port() {
		return socket.getLocalPort();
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

	public void stop() throws IOException {
		socket.close();
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			try {
				final Socket connection = socket.accept();
				new Thread(new Runnable() {
					@Override
					public void run() {
						handle(connection);
					}
				}).start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void handle(Socket connection) {
		try {
			DataInputStream in = new DataInputStream(connection.getInputStream());
			String[] requestLine = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
				int colon = line.indexOf(':');
				headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
			// Only Content-Length bodies are read; a chunked body arrives empty here, unlike in an
			// HTTP/1.1 server.
			byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
			in.readFully(body);
			URI uri = new URI(requestLine[1]);
			String host = uri.getHost() == null ? "" : uri.getHost();
			OutputStream out = connection.getOutputStream();
			if (host.endsWith("sdk-host.example")) {
				Platform.Reply reply = platform.handle(requestLine[0], uri, headers, new String(body, "UTF-8"));
				answer(out, "200 OK", reply.contentType, reply.body.getBytes("UTF-8"));
			} else if ("POST".equals(requestLine[0])) {
				receiveLog(body);
				answer(out, "200 OK", "text/plain", new byte[0]);
			} else {
				answer(out, "404 Not Found", "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				connection.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				throw new IOException("connection closed");
			}
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	@SuppressWarnings("unchecked")
	private void receiveLog(byte[] body) throws IOException {
		String json = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(body))), "UTF-8");
		for (Object entry : mapper.readValue(json, List.class)) {
			System.out.println("log entry: " + mapper.writeValueAsString(entry));
			logEntries.add((Map<String, Object>) entry);
		}
	}

	private static void answer(OutputStream out, String status, String contentType, byte[] body) throws IOException {
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + contentType + "; charset=UTF-8\r\nContent-Length: "
				+ body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
		out.write(body);
		out.flush();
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
		server.run();
	}
}
