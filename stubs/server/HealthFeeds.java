// Stand-in for the Health app's content hosts: topics, subtopics, article lists and pages, features, search, videos and apps as XML feeds of the small data set below.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

/**
 * Every feed answers &lt;feed&gt;&lt;item&gt;FIELD elements&lt;/item&gt;..&lt;/feed&gt;. Paths:
 * <ul>
 * <li>/health/topics.xml: topictitle, topicurl</li>
 * <li>/health/subtopics.xml?url=TOPICURL: subtopicstitle, subtopicsurl, url (the topic's)</li>
 * <li>/health/content.xml?url=SUBTOPICURL: the subtopic's articles: title, summary, type, url</li>
 * <li>/health/features.xml: the featured articles, as content plus image</li>
 * <li>/health/pages.xml?url=ARTICLEURL: the article's pages: title, body, page (from 1), type, url</li>
 * <li>/search.php?terms=WORDS: the articles whose title, summary or pages hold every word (any
 * case), as content plus term</li>
 * <li>/media/app-feed.xml: videos: title, description, url_android_all, thumbnail</li>
 * <li>/mobile/syndication/xml/android.xml: apps: title, description, applink; an applink
 * (/mobile/app/ID.html) answers a page about the app</li>
 * </ul>
 */
final class HealthFeeds implements HttpHandler {

    private static final String SITE = "http://articles.example";

    /** title, path. */
    private static final String[][] TOPICS = {
        {"Heart Health", "/heart"},
        {"Skin Care", "/skin"},
        {"Sleep", "/sleep"},
    };

    /** topic path, title, path. */
    private static final String[][] SUBTOPICS = {
        {"/heart", "High Blood Pressure", "/heart/blood-pressure"},
        {"/heart", "Surgeries & Procedures", "/heart/surgeries"},
        {"/skin", "Acne", "/skin/acne"},
        {"/sleep", "Insomnia", "/sleep/insomnia"},
    };

    /** subtopic path, path, title, summary, then each page's title and body. */
    private static final String[][] ARTICLES = {
        {"/heart/blood-pressure", "/heart/blood-pressure/salt", "Cutting Back on Salt", "Less salt means lower blood pressure.",
            "Why salt matters", "Salt makes the body hold water, which raises blood pressure. <a href=\"/heart/blood-pressure/walking\">Walking</a> helps too.",
            "Where salt hides", "Bread, soups and sauces hold most of the salt we eat.",
            "Reading labels", "Pick foods with less than 140 mg of sodium a serving."},
        {"/heart/blood-pressure", "/heart/blood-pressure/walking", "Walking for a Healthy Heart", "Brisk walking lowers blood pressure.",
            "Start slowly", "Begin with ten minutes a day and add five minutes each week.",
            "Keep it up", "Thirty minutes of walking most days keeps the heart strong."},
        {"/heart/surgeries", "/heart/surgeries/bypass", "Bypass Surgery: What to Expect", "How to prepare and how long recovery takes.",
            "Before surgery", "Stop smoking and ask which medicines to pause.",
            "Recovery", "Most people walk the next day and go home within a week."},
        {"/skin/acne", "/skin/acne/washing", "Washing Your Face Right", "A gentle routine clears pores.",
            "Twice a day", "Use warm water and a mild cleanser, then pat dry."},
        {"/sleep/insomnia", "/sleep/insomnia/screens", "Screens Before Bedtime", "Blue light from phones delays sleep.",
            "Blue light", "Phone and tablet light holds back melatonin, the sleep hormone.",
            "A better routine", "Put screens away an hour before bed and read a book instead."},
    };

    /** The featured articles' paths. */
    private static final String[] FEATURES = {"/heart/blood-pressure/salt", "/sleep/insomnia/screens"};

    /** id, title, description. */
    private static final String[][] VIDEOS = {
        {"pressure", "Taking Your Blood Pressure", "How to use a home blood pressure cuff."},
        {"stretch", "A Five Minute Stretch", "Stretches for the neck, back and legs."},
        {"sleep", "Better Sleep Habits", "Small changes for a better night's sleep."},
    };

    /** id, title, description. */
    private static final String[][] APPS = {
        {"pillbox", "Pill Reminder", "Reminds you when to take each medicine."},
        {"heartlog", "Heart Rate Log", "Keeps a diary of your pulse and blood pressure."},
    };

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = ContentServer.params(exchange);
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestURI().getHost() != null ? exchange.getRequestURI().getHost()
                : exchange.getRequestHeaders().getFirst("Host");
        StringBuilder items = new StringBuilder();
        if (path.equals("/health/topics.xml")) {
            for (String[] t : TOPICS) {
                item(items, "topictitle", t[0], "topicurl", SITE + t[1]);
            }
        } else if (path.equals("/health/subtopics.xml")) {
            for (String[] s : SUBTOPICS) {
                if ((SITE + s[0]).equals(params.get("url"))) {
                    item(items, "subtopicstitle", s[1], "subtopicsurl", SITE + s[2], "url", SITE + s[0]);
                }
            }
        } else if (path.equals("/health/content.xml") || path.equals("/health/features.xml") || path.equals("/search.php")) {
            String terms = params.get("terms");
            for (String[] a : ARTICLES) {
                boolean featured = false;
                for (String f : FEATURES) {
                    featured |= f.equals(a[1]);
                }
                if (path.equals("/health/content.xml") ? (SITE + a[0]).equals(params.get("url"))
                        : path.equals("/search.php") ? matches(a, terms) : featured) {
                    item(items, "title", a[2], "summary", a[3], "type", "Article", "url", SITE + a[1],
                            "image", "http://" + host + "/images/" + a[1].substring(a[1].lastIndexOf('/') + 1) + ".png",
                            "term", terms == null ? "" : terms);
                }
            }
        } else if (path.equals("/health/pages.xml")) {
            for (String[] a : ARTICLES) {
                if ((SITE + a[1]).equals(params.get("url"))) {
                    for (int p = 4; p < a.length; p += 2) {
                        item(items, "title", a[p], "body", a[p + 1], "page", String.valueOf(p / 2 - 1), "type", "list", "url", SITE + a[1]);
                    }
                }
            }
        } else if (path.equals("/media/app-feed.xml")) {
            for (String[] v : VIDEOS) {
                item(items, "title", v[1], "description", v[2], "url_android_all", "http://media.northwind.example/video/" + v[0] + ".mp4",
                        "thumbnail", "http://" + host + "/images/" + v[0] + ".png");
            }
        } else if (path.equals("/mobile/syndication/xml/android.xml")) {
            for (String[] app : APPS) {
                item(items, "title", app[1], "description", app[2], "applink", "http://apps.northwind.example/mobile/app/" + app[0] + ".html");
            }
        } else {
            for (String[] app : APPS) {
                if (path.equals("/mobile/app/" + app[0] + ".html")) {
                    ContentServer.send(exchange, 200, "text/html; charset=UTF-8",
                            ("<html><body><h1>" + app[1] + "</h1><p>" + app[2] + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            ContentServer.send(exchange, 404, "text/plain", ("No feed " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        ContentServer.send(exchange, 200, "text/xml; charset=UTF-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed>\n" + items + "</feed>\n").getBytes(StandardCharsets.UTF_8));
    }

    /** True when every word of terms is in the article's title, summary or pages. */
    private static boolean matches(String[] article, String terms) {
        if (terms == null || terms.trim().isEmpty()) {
            return false;
        }
        String text = String.join(" ", article).toLowerCase(Locale.US);
        for (String word : terms.toLowerCase(Locale.US).trim().split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static void item(StringBuilder out, String... fields) {
        out.append("<item>");
        for (int i = 0; i < fields.length; i += 2) {
            out.append('<').append(fields[i]).append('>')
                    .append(fields[i + 1].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(fields[i]).append('>');
        }
        out.append("</item>\n");
    }
}
