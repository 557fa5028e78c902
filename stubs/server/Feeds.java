// Stand-in for the app's feed server: XML and JSON feeds of the small data set below, with filters, search, paging and counts.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * GET or POST .../NAME.xml or .../NAME.json, NAME being "articles" or "topics" (each category
 * with its article count). Parameters:
 * <ul>
 * <li>q: search; a row matches when every word of q is in its title, summary or tags (any case)</li>
 * <li>FIELD=value (any field of the rows, e.g. category=Sleep, tag=walking): rows whose field
 * equals value, any case (for tags: one of them)</li>
 * <li>size (default 10), then offset (items to skip, from 0) or page (page number, from 1)</li>
 * </ul>
 * Reply: &lt;feed name= total= offset= size=&gt;&lt;total&gt;N&lt;/total&gt;&lt;item&gt;FIELD
 * elements (tags as &lt;tags&gt;&lt;tag&gt;..)&lt;/item&gt;..&lt;/feed&gt;; JSON has the same
 * shape: {"feed":{"name":..,"total":N,"item":[{..,"tags":{"tag":[..]}}]}}. Image fields are URLs
 * on the host the request named. Under /members/ a feed answers 401 unless token=ContentServer.MEMBER_TOKEN.
 */
final class Feeds implements HttpHandler {

    /** id, title, category, author, date, latitude, longitude, tags, summary. */
    private static final String[][] ARTICLES = {
        {"1", "Walking for a Healthy Heart", "Heart", "Ana Ruiz", "2011-03-02", "40.7128", "-74.0060", "walking,cardio", "Thirty minutes of brisk walking a day lowers blood pressure."},
        {"2", "Sleep and Your Immune System", "Sleep", "Tom Baker", "2011-03-04", "34.0522", "-118.2437", "sleep,immunity", "Adults who sleep seven hours fight colds better."},
        {"3", "Eating More Fiber", "Nutrition", "Mia Chen", "2011-03-05", "41.8781", "-87.6298", "diet,fiber", "Whole grains and beans keep digestion regular."},
        {"4", "Stretching Before a Run", "Fitness", "Ana Ruiz", "2011-03-07", "29.7604", "-95.3698", "running,stretching", "Gentle stretches warm the muscles and prevent strains."},
        {"5", "Cutting Back on Salt", "Heart", "Sam Odell", "2011-03-09", "33.4484", "-112.0740", "diet,blood pressure", "Less salt means lower blood pressure for most adults."},
        {"6", "Naps: How Long Is Too Long", "Sleep", "Tom Baker", "2011-03-11", "39.9526", "-75.1652", "sleep,naps", "A twenty minute nap restores alertness without grogginess."},
        {"7", "Breakfast and Weight", "Nutrition", "Mia Chen", "2011-03-12", "29.4241", "-98.4936", "diet,breakfast", "A protein breakfast curbs snacking later in the day."},
        {"8", "Strength Training After Fifty", "Fitness", "Sam Odell", "2011-03-14", "32.7157", "-117.1611", "strength,aging", "Two sessions a week keep bones and muscles strong."},
        {"9", "Cholesterol Numbers Explained", "Heart", "Ana Ruiz", "2011-03-16", "32.7767", "-96.7970", "cholesterol,tests", "What HDL, LDL and triglycerides mean for your heart."},
        {"10", "Screens Before Bedtime", "Sleep", "Lea Novak", "2011-03-18", "37.3382", "-121.8863", "sleep,screens", "Blue light from phones delays the sleep hormone melatonin."},
        {"11", "Drinking Enough Water", "Nutrition", "Lea Novak", "2011-03-20", "30.2672", "-97.7431", "hydration,diet", "Thirst is a late sign; sip water through the day."},
        {"12", "Swimming for Sore Joints", "Heart", "Mia Chen", "2011-03-22", "30.3322", "-81.6557", "swimming,joints", "Water supports the body while the muscles work."},
    };

    private final boolean mMembersOnly;

    Feeds(boolean membersOnly) {
        mMembersOnly = membersOnly;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = ContentServer.params(exchange);
        if (mMembersOnly && !ContentServer.MEMBER_TOKEN.equals(params.get("token"))) {
            ContentServer.send(exchange, 401, "text/plain", "Sign-in required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String file = exchange.getRequestURI().getPath();
        file = file.substring(file.lastIndexOf('/') + 1);
        int dot = file.lastIndexOf('.');
        String name = dot < 0 ? file : file.substring(0, dot);
        String format = dot < 0 ? "" : file.substring(dot + 1);
        String host = exchange.getRequestURI().getHost() != null ? exchange.getRequestURI().getHost()
                : exchange.getRequestHeaders().getFirst("Host");
        List<Map<String, Object>> rows = "articles".equals(name) ? articles(host) : "topics".equals(name) ? topics() : null;
        if (rows == null || !("xml".equals(format) || "json".equals(format))) {
            ContentServer.send(exchange, 404, "text/plain", ("No feed " + file).getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<Map<String, Object>> matched = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (matches(row, params)) {
                matched.add(row);
            }
        }
        int size = number(params.get("size"), 10);
        int offset = params.containsKey("page") ? (number(params.get("page"), 1) - 1) * size : number(params.get("offset"), 0);
        List<Map<String, Object>> page = matched.subList(Math.min(Math.max(offset, 0), matched.size()),
                Math.min(Math.max(offset, 0) + Math.max(size, 0), matched.size()));
        String body = "xml".equals(format) ? xml(name, matched.size(), offset, size, page)
                : json(name, matched.size(), offset, size, page);
        ContentServer.send(exchange, 200, "xml".equals(format) ? "text/xml; charset=UTF-8" : "application/json; charset=UTF-8",
                body.getBytes(StandardCharsets.UTF_8));
    }

    private static List<Map<String, Object>> articles(String host) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String[] a : ARTICLES) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", a[0]);
            row.put("title", a[1]);
            row.put("category", a[2]);
            row.put("author", a[3]);
            row.put("date", a[4]);
            row.put("latitude", a[5]);
            row.put("longitude", a[6]);
            row.put("image", "http://" + host + "/images/" + a[0] + ".png");
            row.put("tags", Arrays.asList(a[7].split(",")));
            row.put("summary", a[8]);
            rows.add(row);
        }
        return rows;
    }

    private static List<Map<String, Object>> topics() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String[] a : ARTICLES) {
            counts.merge(a[2], 1, Integer::sum);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("name", entry.getKey());
            row.put("count", String.valueOf(entry.getValue()));
            rows.add(row);
        }
        return rows;
    }

    private static boolean matches(Map<String, Object> row, Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            String key = param.getKey();
            String value = param.getValue().toLowerCase(Locale.US);
            if ("q".equals(key)) {
                String text = (row.get("title") + " " + row.get("summary") + " " + row.get("tags")).toLowerCase(Locale.US);
                for (String word : value.split("\\s+")) {
                    if (!text.contains(word)) {
                        return false;
                    }
                }
            } else if ("tag".equals(key) && row.containsKey("tags")) {
                if (!((List<?>) row.get("tags")).stream().anyMatch(t -> value.equals(t.toString().toLowerCase(Locale.US)))) {
                    return false;
                }
            } else if (row.get(key) instanceof String && !value.equals(((String) row.get(key)).toLowerCase(Locale.US))) {
                return false;
            }
        }
        return true;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String xml(String name, int total, int offset, int size, List<Map<String, Object>> rows) {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        out.append("<feed name=\"").append(name).append("\" total=\"").append(total).append("\" offset=\"")
                .append(offset).append("\" size=\"").append(size).append("\">\n<total>").append(total).append("</total>\n");
        for (Map<String, Object> row : rows) {
            out.append("<item>");
            for (Map.Entry<String, Object> field : row.entrySet()) {
                if (field.getValue() instanceof List) {
                    out.append("<tags>");
                    for (Object tag : (List<?>) field.getValue()) {
                        out.append("<tag>").append(escape(tag.toString())).append("</tag>");
                    }
                    out.append("</tags>");
                } else {
                    out.append('<').append(field.getKey()).append('>').append(escape(field.getValue().toString()))
                            .append("</").append(field.getKey()).append('>');
                }
            }
            out.append("</item>\n");
        }
        return out.append("</feed>\n").toString();
    }

    private static String json(String name, int total, int offset, int size, List<Map<String, Object>> rows) {
        StringBuilder out = new StringBuilder("{\"feed\":{\"name\":").append(quote(name)).append(",\"total\":").append(total)
                .append(",\"offset\":").append(offset).append(",\"size\":").append(size).append(",\"item\":[");
        for (int i = 0; i < rows.size(); i++) {
            out.append(i == 0 ? "{" : ",{");
            int f = 0;
            for (Map.Entry<String, Object> field : rows.get(i).entrySet()) {
                out.append(f++ == 0 ? "" : ",").append(quote(field.getKey())).append(':');
                if (field.getValue() instanceof List) {
                    out.append("{\"tag\":[");
                    List<?> tags = (List<?>) field.getValue();
                    for (int t = 0; t < tags.size(); t++) {
                        out.append(t == 0 ? "" : ",").append(quote(tags.get(t).toString()));
                    }
                    out.append("]}");
                } else {
                    out.append(quote(field.getValue().toString()));
                }
            }
            out.append('}');
        }
        return out.append("]}}").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
