// Stand-in for the sign-in service: signs in the accounts it is told about with a fresh token, and takes comments only from a token it gave.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Form POSTs to .../account/ (method login: email, password) and .../comment/ (method addComment:
 * commentText, tagXml holding the personUUID). Each answers
 * {@code <ROOT><METHOD><status>1|0</status><uuid/><msg/></METHOD></ROOT>}.
 */
public final class Accounts implements HttpHandler {

    private static final Pattern PERSON = Pattern.compile("<personUUID>([^<]*)</personUUID>");
    private static final Map<String, String> sPasswords = new ConcurrentHashMap<>();
    private static final Set<String> sTokens = ConcurrentHashMap.newKeySet();

    /** The test account that may sign in from now on. */
    public static void addAccount(String email, String password) {
        sPasswords.put(email, password);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = ContentServer.params(exchange);
        String method = params.getOrDefault("method", "");
        String root;
        String reply;
        if (method.equals("login")) {
            root = "Nbcu_Api_Sn_Account_Login";
            String password = sPasswords.get(params.getOrDefault("email", ""));
            if (password != null && password.equals(params.get("password"))) {
                String token = UUID.randomUUID().toString();
                sTokens.add(token);
                reply = "<status>1</status><uuid>" + token + "</uuid>";
            } else {
                reply = "<status>0</status><msg>Wrong e-mail or password.</msg>";
            }
        } else if (method.equals("addComment")) {
            root = "Nbcu_Api_Sn_Comment_AddComment";
            Matcher person = PERSON.matcher(params.getOrDefault("tagXml", ""));
            if (!person.find() || !sTokens.contains(person.group(1))) {
                reply = "<status>0</status><msg>Please sign in to comment.</msg>";
            } else if (params.getOrDefault("commentText", "").isEmpty()) {
                reply = "<status>0</status><msg>The comment is empty.</msg>";
            } else {
                reply = "<status>1</status>";
            }
        } else {
            ContentServer.send(exchange, 404, "text/plain", ("No method " + method).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + "><" + method + ">" + reply + "</" + method + "></" + root + ">";
        ContentServer.send(exchange, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }
}
