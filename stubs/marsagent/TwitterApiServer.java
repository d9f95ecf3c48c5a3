/*
 * Stand-in for the few Twitter API paths that twitter4j 4.0.7 calls for the SDK's TwitterManager:
 * oauth/request_token, oauth/authorize|authenticate (a page showing the PIN), oauth/access_token,
 * 1.1/statuses/update.json and update_with_media.json, and upload/media/upload.json. MarsAgentServer
 * serves it under /twitter/, so twitter4j's ConfigurationBuilder (or its twitter4j.oauth.*URL and
 * twitter4j.restBaseURL / uploadBaseURL system properties) points at baseUrl() + "twitter/oauth/...",
 * "twitter/1.1/" and "twitter/upload/". Nothing is canned: tokens, PINs (MarsAgentServer.lastCode of
 * the request token) and statuses are made from what each request sent; each consumer key has one user.
 */
package marsagent;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TwitterApiServer {
    private final MarsAgentServer owner;
    private final Map<String, String> requestTokens = new HashMap<>();     // request token -> consumer key
    private final Map<String, String[]> grants = new HashMap<>();          // consumer key -> {token, secret, user id, screen name}
    private final Map<String, String[]> accessTokens = new HashMap<>();    // access token -> the same
    private long lastId;

    TwitterApiServer(MarsAgentServer owner) {
        this.owner = owner;
    }

    void handle(HttpExchange ex, String path, String type, byte[] body) throws IOException, JSONException {
        Map<String, String> oauth = new HashMap<>(), form = MarsAgentServer.form(ex.getRequestURI().getRawQuery());
        // Only the key="value" pairs of the Authorization header are read, and oauth_signature,
        // timestamp and nonce are never checked, whereas Twitter rejects a request whose signature
        // does not match.
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        while (m.find()) oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        Map<String, byte[]> parts = type.startsWith("multipart/") ? MarsAgentServer.multipart(type, body) : new HashMap<>();
        if (type.startsWith("application/x-www-form-urlencoded")) form.putAll(MarsAgentServer.form(new String(body, StandardCharsets.UTF_8)));
        String consumer = oauth.get("oauth_consumer_key"), token = oauth.getOrDefault("oauth_token", form.get("oauth_token"));
        switch (path) {
            case "/oauth/request_token": {
                if (consumer == null) break;
                String requestToken = owner.hex(16);
                requestTokens.put(requestToken, consumer);
                owner.sendCode(requestToken, 7, Integer.MAX_VALUE, 600);   // the PIN the authorize page shows
                MarsAgentServer.reply(ex, 200, "text/plain", "oauth_token=" + requestToken + "&oauth_token_secret=" + owner.hex(16) + "&oauth_callback_confirmed=true");
                return;
            }
            case "/oauth/authorize":
            case "/oauth/authenticate":
                if (!requestTokens.containsKey(token)) break;
                MarsAgentServer.reply(ex, 200, "text/html; charset=utf-8", "<html><body>PIN: <b>" + owner.lastCode(token) + "</b></body></html>");
                return;
            case "/oauth/access_token": {
                String verifier = oauth.getOrDefault("oauth_verifier", form.getOrDefault("oauth_verifier", ""));
                if (!requestTokens.containsKey(token) || owner.verifyCode(token, verifier) != MarsAgentServer.OK) break;
                String[] grant = grants.computeIfAbsent(requestTokens.remove(token), k -> {
                    String user = String.valueOf(1000 + grants.size());
                    return new String[] {user + "-" + owner.hex(12), owner.hex(16), user, "user" + user};
                });
                accessTokens.put(grant[0], grant);
                MarsAgentServer.reply(ex, 200, "text/plain", "oauth_token=" + grant[0] + "&oauth_token_secret=" + grant[1] + "&user_id=" + grant[2] + "&screen_name=" + grant[3]);
                return;
            }
            case "/1.1/statuses/update.json":
            case "/1.1/statuses/update_with_media.json": {
                String[] user = accessTokens.get(token);
                String text = parts.containsKey("status") ? new String(parts.get("status"), StandardCharsets.UTF_8) : form.getOrDefault("status", "");
                if (user == null) break;
                if (text.isEmpty() || (path.endsWith("media.json") && !parts.containsKey("media[]"))) {
                    error(ex, 403, 170, "Missing required parameter: " + (text.isEmpty() ? "status." : "media[]."));
                    return;
                }
                String now = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date());
                // The author's created_at is the time of this post, not when the account was made
                // as Twitter reports it.
                JSONObject author = new JSONObject().put("id", Long.parseLong(user[2])).put("id_str", user[2]).put("name", user[3])
                        .put("screen_name", user[3]).put("created_at", now);
                MarsAgentServer.reply(ex, 200, "application/json", new JSONObject().put("id", ++lastId).put("id_str", String.valueOf(lastId))
                        .put("text", text).put("created_at", now).put("user", author).toString());
                return;
            }
            case "/upload/media/upload.json":
                if (!accessTokens.containsKey(token) || !parts.containsKey("media")) break;
                // The image block always says image/jpeg with width and height 0, whatever bytes
                // were sent, while Twitter reports the real type and size.
                MarsAgentServer.reply(ex, 200, "application/json", new JSONObject().put("media_id", ++lastId).put("media_id_string", String.valueOf(lastId))
                        .put("size", parts.get("media").length).put("image", new JSONObject().put("image_type", "image/jpeg").put("w", 0).put("h", 0)).toString());
                return;
            default:
                error(ex, 404, 34, "Sorry, that page does not exist.");
                return;
        }
        error(ex, 401, 89, "Invalid or expired token.");
    }

    private static void error(HttpExchange ex, int http, int code, String message) throws IOException, JSONException {
        MarsAgentServer.reply(ex, http, "application/json", new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message))).toString());
    }
}
