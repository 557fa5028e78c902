// Stand-in for the app's content servers: a loopback HTTP server, reached as a proxy for every host, that builds its replies from the data it holds.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * One server per process, started by {@link #start()}, which also makes this machine the HTTP
 * proxy of the JVM (http.proxyHost/http.proxyPort): every http URL the app names, whatever its
 * host, arrives here with its path, and a handler is picked by the longest path prefix.
 * <p>
 * A handler is a com.sun.net.httpserver.HttpHandler registered in the constructor below with
 * {@link #handle(String, HttpHandler)}; {@link #params(HttpExchange)} reads the query string and
 * a form body, {@link #send(HttpExchange, int, String, byte[])} answers. Paths served now:
 * /feeds/ and /members/feeds/ ({@link Feeds}), /images/ ({@link Images}), /uploads/android
 * ({@link Uploads}), /health/, /search.php, /media/ and /mobile/ ({@link HealthFeeds}), /query/
 * ({@link Queries}), /comments/ ({@link Chat}), /app/api/sn/ ({@link Accounts}); https reaches
 * them through {@link TlsProxy}.
 */
public final class ContentServer {

    /** The token the members-only feeds accept (query parameter token). */
    public static final String MEMBER_TOKEN = "member-7f3a";

    private static ContentServer sServer;

    private final HttpServer mServer;

    private ContentServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "ContentServer");
            thread.setDaemon(true);
            return thread;
        }));
        handle("/feeds/", new Feeds(false));
        handle("/members/feeds/", new Feeds(true));
        handle("/images/", new Images());
        handle("/uploads/android", new Uploads());
        HealthFeeds health = new HealthFeeds();
        for (String prefix : new String[] {"/health/", "/search.php", "/media/", "/mobile/"}) {
            handle(prefix, health);
        }
        handle("/query/", new Queries());
        handle("/comments/", new Chat());
        handle("/app/api/sn/", new Accounts());
        mServer.start();
        TlsProxy.start(mServer.getAddress());
    }

    /** Starts the server once and points the JVM's http proxy at it; returns its port. */
    public static synchronized int start() {
        if (sServer == null) {
            try {
                sServer = new ContentServer();
            } catch (IOException e) {
                throw new IllegalStateException("Content server cannot start", e);
            }
        }
        int port = sServer.mServer.getAddress().getPort();
        System.setProperty("http.proxyHost", sServer.mServer.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** Serves every request whose path starts with prefix (the longest registered prefix wins). */
    public void handle(String prefix, HttpHandler handler) {
        mServer.createContext(prefix, exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
    }

    /**
     * The query parameters and, for a form POST, the body's fields (decoded in the body's charset,
     * ISO-8859-1 when it names none, as HttpClient writes it; later ones win).
     */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        addFields(params, exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            int charset = type.indexOf("charset=");
            addFields(params, new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8),
                    charset < 0 ? StandardCharsets.ISO_8859_1 : Charset.forName(type.substring(charset + 8).trim()));
        }
        return params;
    }

    private static void addFields(Map<String, String> params, String encoded, Charset charset) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
