// Stand-in for the game's voice server, which is not rebuilt here: a plain HTTP server on
// 127.0.0.1 and a free port. A POST to /voice stores the bytes and answers with a URL to them; a
// GET of that URL gives them back; an unknown one gives 404.
package voiceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VoiceServer {
    private final Map<String, byte[]> voices = new ConcurrentHashMap<>();
    private final HttpServer server;

    public VoiceServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/voice", this::handle);
        server.start();
    }

    /** The address to give VoiceMessageConfig. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod()) && "/voice".equals(path)) {
                String url = getUrl() + "/voice/" + UUID.randomUUID();
                voices.put(url, body);
                reply(exchange, 200, url.getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(exchange.getRequestMethod()) && voices.containsKey(getUrl() + path)) {
                reply(exchange, 200, voices.get(getUrl() + path));
            } else {
                reply(exchange, 404, new byte[0]);
            }
        }
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
