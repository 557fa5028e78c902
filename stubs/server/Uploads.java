// Stand-in for the tracking log's upload endpoint: keeps each form POSTed to /uploads/android and answers 201.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Uploads implements HttpHandler {

    private static final List<Map<String, String>> sReceived = new CopyOnWriteArrayList<>();

    /** The uploads kept so far, oldest first: each one's query and form fields. */
    public static List<Map<String, String>> received() {
        return sReceived;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            ContentServer.send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        sReceived.add(ContentServer.params(exchange));
        ContentServer.send(exchange, 201, "text/plain", new byte[0]);
    }
}
