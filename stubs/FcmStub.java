// Stand-in for Firebase Cloud Messaging (the HTTP v1 send API), for tests and local runs.
// It is not FCM: it delivers nothing. It records every message posted to
// POST /v1/projects/{project}/messages:send and lists them at GET /messages (a JSON array of the
// posted bodies, oldest first); DELETE /messages forgets them.
// Start: java stubs/FcmStub.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FcmStub {

	private static final List<String> messages = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", FcmStub::handle);
		server.start();
		System.out.println("FCM stand-in on port " + args[0]);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		synchronized (messages) {
			if (method.equals("POST") && path.matches("/v1/projects/[^/]+/messages:send")) {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				// This stub only checks that the body names a message and ignores auth headers,
				// unlike FCM, which also requires an OAuth token and a valid target.
				if (!body.contains("\"message\"")) {
					answer(exchange, 400, "{\"error\":{\"code\":400,\"message\":\"no message\"}}");
					return;
				}
				messages.add(body);
				String project = path.split("/")[3];
				answer(exchange, 200, "{\"name\":\"projects/" + project + "/messages/" + UUID.randomUUID() + "\"}");
			} else if (method.equals("GET") && path.equals("/messages")) {
				answer(exchange, 200, "[" + String.join(",", messages) + "]");
			} else if (method.equals("DELETE") && path.equals("/messages")) {
				messages.clear();
				answer(exchange, 200, "[]");
			} else {
				answer(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"not found\"}}");
			}
		}
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

}
