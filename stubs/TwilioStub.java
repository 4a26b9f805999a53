// Stand-in for Twilio (the Messages API and Lookup v1), for tests and local runs. It is not
// Twilio: it sends no SMS. It records each message posted to
// POST /2010-04-01/Accounts/{sid}/Messages.json and lists them at GET /messages; it answers
// GET /v1/PhoneNumbers/{number} with the number in E.164 form when the number parses (an optional
// "+", then 8 to 15 digits once spaces, dots, hyphens and parentheses are dropped), and 404 when it
// does not. DELETE /messages forgets the messages.
// Start: java stubs/TwilioStub.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TwilioStub {

	private static final List<String> messages = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", TwilioStub::handle);
		server.start();
		System.out.println("Twilio stand-in on port " + args[0]);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getRawPath();
		// No credentials are checked, unlike Twilio, which rejects requests without valid account
		// credentials with 401.
		synchronized (messages) {
			if (method.equals("POST") && path.matches("/2010-04-01/Accounts/[^/]+/Messages\\.json")) {
				Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				if (form.get("To") == null || form.get("Body") == null) {
					error(exchange, 400, 21604, "A 'To' phone number and a 'Body' are required.");
					return;
				}
				// num_segments is always "1" here, while Twilio counts segments from the body's
				// length and encoding; a missing From becomes an empty string rather than being
				// refused.
				String json = "{\"sid\":\"SM" + UUID.randomUUID().toString().replace("-", "") + "\",\"account_sid\":\""
						+ json(path.split("/")[3]) + "\",\"to\":\"" + json(form.get("To")) + "\",\"from\":\""
						+ json(form.getOrDefault("From", "")) + "\",\"body\":\"" + json(form.get("Body"))
						+ "\",\"status\":\"queued\",\"direction\":\"outbound-api\",\"num_segments\":\"1\"}";
				messages.add(json);
				answer(exchange, 201, json);
			} else if (method.equals("GET") && path.startsWith("/v1/PhoneNumbers/")) {
				String number = URLDecoder.decode(path.substring("/v1/PhoneNumbers/".length()), StandardCharsets.UTF_8)
						.replaceAll("[\\s.()-]", "");
				if (!number.matches("\\+?[0-9]{8,15}")) {
					error(exchange, 404, 20404, "The requested resource " + path + " was not found");
					return;
				}
				String e164 = number.startsWith("+") ? number : "+" + number;
				// national_format just repeats the E.164 string and country_code is null, whereas
				// Twilio Lookup gives the national form and the country's code.
				answer(exchange, 200, "{\"phone_number\":\"" + e164 + "\",\"national_format\":\"" + e164
						+ "\",\"country_code\":null,\"carrier\":null,\"url\":\"/v1/PhoneNumbers/" + e164 + "\"}");
			} else if (method.equals("GET") && path.equals("/messages")) {
				answer(exchange, 200, "[" + String.join(",", messages) + "]");
			} else if (method.equals("DELETE") && path.equals("/messages")) {
				messages.clear();
				answer(exchange, 200, "[]");
			} else {
				error(exchange, 404, 20404, "The requested resource " + path + " was not found");
			}
		}
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static String json(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
	}

	private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
		answer(exchange, status, "{\"code\":" + code + ",\"message\":\"" + json(message) + "\",\"status\":" + status + "}");
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

}
