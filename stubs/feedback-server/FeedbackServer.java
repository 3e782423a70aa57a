// STAND-IN for the game's feedback server, which can't be had (see README.md).
package feedback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the game's feedback server, which can't be had: answers POST
 * /deblock/send_feedback.php, takes the form fields id and content, prints and keeps them, and
 * answers 200. Run it with: java stubs/feedback-server/FeedbackServer.java [port] (port 80 by
 * default, the port of the game's URL).
 */
public class FeedbackServer {

	private final HttpServer server;
	private final List<Map<String, String>> received = new ArrayList<Map<String, String>>();

	public FeedbackServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/deblock/send_feedback.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				int status = 405;
				if ("POST".equals(exchange.getRequestMethod())) {
					Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					synchronized (received) {
						received.add(form);
					}
					System.out.println("feedback from " + form.get("id") + ":\n" + form.get("content"));
					status = 200;
				}
				byte[] body = (status == 200 ? "OK" : "POST only").getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(status, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	public List<Map<String, String>> getReceived() {
		synchronized (received) {
			return new ArrayList<Map<String, String>>(received);
		}
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new FeedbackServer(args.length > 0 ? Integer.parseInt(args[0]) : 80);
	}

}
