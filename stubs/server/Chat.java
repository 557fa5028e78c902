// Stand-in for the chat server: keeps the comments posted to each stream and serves them back as an event_stream document.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POST /comments/create/APP/EVENT/TYPE.xml (fields comment, author_name, avatar) adds a comment
 * to the stream APP/EVENT/TYPE and answers it; GET /comments/show/APP/EVENT/TYPE.xml?max=N&after=ID
 * answers the stream's last N comments with an id above ID:
 * {@code <event_stream now="S"><comment id="" timestamp="S"><author_name/><avatar/><comment/></comment></event_stream>},
 * times in seconds. An empty comment is refused with 400, a comment sent without TLS with 403.
 */
final class Chat implements HttpHandler {

    private record Comment(long id, long timestamp, String author, String avatar, String text) {
    }

    private final Map<String, List<Comment>> mStreams = new HashMap<>();
    private long mLastId;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/", 4);
        Map<String, String> params = ContentServer.params(exchange);
        if (parts.length < 4 || !parts[3].endsWith(".xml")) {
            ContentServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String stream = parts[3].substring(0, parts[3].length() - 4);
        long now = System.currentTimeMillis() / 1000;
        List<Comment> answer = new ArrayList<>();
        synchronized (mStreams) {
            List<Comment> comments = mStreams.computeIfAbsent(stream, key -> new ArrayList<>());
            if (parts[2].equals("create") && exchange.getRequestMethod().equals("POST")) {
                if (!TlsProxy.tunneled(exchange.getRemoteAddress())) {
                    ContentServer.send(exchange, 403, "text/plain", "https only".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String text = params.getOrDefault("comment", "");
                if (text.isEmpty()) {
                    ContentServer.send(exchange, 400, "text/plain", "No comment".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Comment comment = new Comment(++mLastId, now, params.getOrDefault("author_name", ""),
                        params.getOrDefault("avatar", ""), text);
                comments.add(comment);
                answer.add(comment);
            } else if (parts[2].equals("show")) {
                long after = number(params.get("after"), 0);
                for (Comment comment : comments) {
                    if (comment.id() > after) {
                        answer.add(comment);
                    }
                }
                long max = Math.max(0, number(params.get("max"), answer.size()));
                answer = answer.subList((int) Math.max(0, answer.size() - max), answer.size());
            } else {
                ContentServer.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><event_stream now=\"" + now + "\">");
        for (Comment comment : answer) {
            xml.append("<comment id=\"").append(comment.id()).append("\" timestamp=\"").append(comment.timestamp())
                    .append("\"><author_name>").append(escape(comment.author()))
                    .append("</author_name><avatar>").append(escape(comment.avatar()))
                    .append("</avatar><comment>").append(escape(comment.text())).append("</comment></comment>");
        }
        xml.append("</event_stream>");
        ContentServer.send(exchange, 200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static long number(String value, long otherwise) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
