// Stand-in for the app's query service: works out a body-mass index from the weight and height sent, and describes an uploaded photo from its bytes.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * .../NAME.xml or .../NAME.json, the fields sent as a query string, a form body or multipart parts:
 * <ul>
 * <li>bmi: weight (kg) and height (cm), positive numbers, else 400. Reply: each field sent, then
 * value and category: &lt;bmi&gt;&lt;weight/&gt;&lt;height/&gt;&lt;value&gt;22.9&lt;/value&gt;&lt;category&gt;Normal&lt;/category&gt;&lt;/bmi&gt;.</li>
 * <li>photo: a multipart upload with one file part (400 without one, 415 when it is no image). Reply
 * &lt;photo&gt; with each text field sent (under its name), then name (the file part's), file, type,
 * bytes, width and height.</li>
 * </ul>
 * JSON has the same shape: {"bmi":{"value":"22.9",..}}. Any other NAME answers 404.
 */
final class Queries implements HttpHandler {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern DISPOSITION = Pattern.compile("(?i)\\b(name|filename)=\"([^\"]*)\"");
    private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([^\";\\s]+)");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String file = exchange.getRequestURI().getPath();
        file = file.substring(file.lastIndexOf('/') + 1);
        int dot = file.lastIndexOf('.');
        String name = dot < 0 ? file : file.substring(0, dot);
        String format = dot < 0 ? "" : file.substring(dot + 1);
        if (!("bmi".equals(name) || "photo".equals(name)) || !("xml".equals(format) || "json".equals(format))) {
            ContentServer.send(exchange, 404, "text/plain", ("No query " + file).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> fields = ContentServer.params(exchange);
        byte[][] upload = new byte[1][];
        String[] uploadInfo = multipart(exchange, fields, upload);
        Map<String, String> reply = new LinkedHashMap<>();
        String error;
        if ("bmi".equals(name)) {
            error = bmi(fields, reply);
        } else {
            error = photo(fields, uploadInfo, upload[0], reply);
        }
        if (error != null) {
            ContentServer.send(exchange, error.startsWith("Not an image") ? 415 : 400, "text/plain",
                    error.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String body = "xml".equals(format) ? xml(name, reply) : json(name, reply);
        ContentServer.send(exchange, 200, "xml".equals(format) ? "text/xml; charset=UTF-8" : "application/json; charset=UTF-8",
                body.getBytes(StandardCharsets.UTF_8));
    }

    private static String bmi(Map<String, String> fields, Map<String, String> reply) {
        double weight = number(fields.get("weight"));
        double height = number(fields.get("height"));
        if (weight <= 0 || height <= 0) {
            return "weight (kg) and height (cm) are required";
        }
        double bmi = weight / Math.pow(height / 100, 2);
        reply.putAll(fields);
        reply.put("value", String.format(Locale.US, "%.1f", bmi));
        reply.put("category", bmi < 18.5 ? "Underweight" : bmi < 25 ? "Normal" : bmi < 30 ? "Overweight" : "Obese");
        return null;
    }

    private static String photo(Map<String, String> fields, String[] info, byte[] bytes, Map<String, String> reply)
            throws IOException {
        if (info == null) {
            return "a photo (a multipart file part) is required";
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) {
            return "Not an image: " + info[1];
        }
        reply.putAll(fields);
        reply.put("name", info[0]);
        reply.put("file", info[1]);
        reply.put("type", info[2]);
        reply.put("bytes", String.valueOf(bytes.length));
        reply.put("width", String.valueOf(image.getWidth()));
        reply.put("height", String.valueOf(image.getHeight()));
        return null;
    }

    /**
     * Reads a multipart/form-data body: its text parts go into fields, the first file part's bytes
     * into upload[0]; returns that part's name, file name and content type (null without one).
     */
    private static String[] multipart(HttpExchange exchange, Map<String, String> fields, byte[][] upload) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = type == null || !type.startsWith("multipart/form-data") ? null : BOUNDARY.matcher(type);
        if (boundary == null || !boundary.find()) {
            return null;
        }
        byte[] body = ContentServer.readAll(exchange.getRequestBody());
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        String[] info = null;
        // The first delimiter has no line break before it.
        int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
        while (at >= -2) {
            int start = at + delimiter.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = indexOf(body, delimiter, headersEnd + 4);
            if (headersEnd < 0 || end < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, end);
            Map<String, String> disposition = new LinkedHashMap<>();
            Matcher m = DISPOSITION.matcher(headers);
            while (m.find()) {
                disposition.put(m.group(1).toLowerCase(Locale.US), m.group(2));
            }
            String partType = header(headers, "Content-Type");
            if (disposition.containsKey("filename")) {
                if (info == null) {
                    info = new String[] {disposition.get("name"), disposition.get("filename"), partType};
                    upload[0] = content;
                }
            } else if (disposition.containsKey("name")) {
                Matcher charset = CHARSET.matcher(partType == null ? "" : partType);
                fields.put(disposition.get("name"),
                        new String(content, charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8));
            }
            at = end;
        }
        return info;
    }

    private static String header(String headers, String name) {
        for (String line : headers.split("\r\n")) {
            if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
                return line.substring(name.length() + 1).trim();
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static double number(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String xml(String root, Map<String, String> reply) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><").append(root).append('>');
        for (Map.Entry<String, String> entry : reply.entrySet()) {
            String element = entry.getKey().replaceAll("[^A-Za-z0-9_.-]", "_");
            xml.append('<').append(element).append('>')
                    .append(entry.getValue().replace("&", "&amp;").replace("<", "&lt;"))
                    .append("</").append(element).append('>');
        }
        return xml.append("</").append(root).append('>').toString();
    }

    private static String json(String root, Map<String, String> reply) {
        StringBuilder json = new StringBuilder("{\"").append(root).append("\":{");
        for (Map.Entry<String, String> entry : reply.entrySet()) {
            json.append(json.charAt(json.length() - 1) == '{' ? "" : ",")
                    .append(quote(entry.getKey())).append(':').append(quote(entry.getValue()));
        }
        return json.append("}}").toString();
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < 0x20) {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }
}
