/*
 * Stand-in for the game's "Mars agent" server (accounts, binding, mail and phone verification,
 * orders, gifts) and for the DSS voice/image upload and download servers, which cannot be reached
 * from here. Nothing is canned: every answer is computed from what the request sent and the
 * in-memory state (accounts, sessions, verify codes, orders, gift codes).
 *
 * It serves loopback only, on the JDK's HttpServer:
 * - POST form p=<url-encoded JSON {"cmd":..,"session":..,"action":..,...}> (any path) is a Mars agent
 *   request, keyed on the wire cmd and action, answered {"SVRCB":{"0":{"reply":..,"status":..,...}}}
 *   with the fields each request class of the SDK reads. Status codes are MarsNetworkAgent's STATUS_*.
 * - POST multipart (part upload_file, optional upload_file2, DSSSession) is a DSS upload, answered
 *   with a downloadKey "dss/<playerId>/<name>"; GET <any prefix>/<downloadKey> downloads it.
 * - GET /page/<name> is the page behind a URL the server hands out (terms, privacy, web billing);
 *   GET /mail/activate?mail=&code= activates a mobile-mail account (the link its mail carries).
 * - /twitter/ is TwitterApiServer.
 * What a mailbox or phone would receive is kept for tests: lastCode(address).
 */
package marsagent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarsAgentServer {
    // MarsNetworkAgent's STATUS_* values that this server answers with.
    static final int OK = 0, CHECK_PASSWORD_FAIL = 2, PARAM_ERROR = 4, AUTH_FAIL = 5, ACCOUNT_IS_RESET = 7,
            INPUT_BIND_PARAMS_ERROR = 36001, ALREADY_BIND = 36003, UNKNOWN_BIND_OPTION = 36004, ALREADY_BIND_OTHER = 36007,
            NOT_BIND = 36010, INPUT_PARAMS_ERROR = 41001, ACCOUNT_NOT_RESET = 42001, REGRET_RESET_TIMEOUT = 42002,
            REGRET_PLAYERID_IS_EMPTY = 42003, GIFT_CODE_FORMAT_IS_NOT_CORRECT = 61006, GIFT_CODE_NOT_FOUND = 61009,
            GIFT_CODE_EXCEEDED_AVAILABLE_COUNT = 61015, GIFT_CODE_DUPLICATE = 61018, UNKNOWN_ACTION = 67001,
            GET_ITEM_INFO_FAIL = 67003, ORDER_NOT_FOUND = 67009, PRODUCT_ID_NOT_MATCH = 67011, BUYER_PLAYER_ID_NOT_MATCH = 67012,
            UPDATE_UJ_ORDER_FAIL = 67013, CHECK_SIGNATURE_FAIL = 67017, ALREADY_OFFER_PRODUCT = 67018,
            GOOGLE_RSA_KEY_NOT_MATCH = 67022, MISS_SOME_CHARACTER_DATA = 67026, ALREADY_IN_BILLING_LIST = 67036,
            THIRD_WEB_API_ERROR_RESPONSE = 67045, PASSWORD_FORMAT_INVALID = 71001, PASSWORD_NOT_MATCH = 71002,
            PASSWORD_IS_EMPTY = 71003, PLAYER_ID_NOT_EXISTS = 71004;
    /** A requested reset can be taken back for this long (seconds). */
    static final long REGRET_SECONDS = 7 * 24 * 3600;

    private HttpServer server;
    private final TwitterApiServer twitter = new TwitterApiServer(this);
    private final SecureRandom random = new SecureRandom();
    private int seq;
    private final Map<String, Account> byAccountId = new HashMap<>(), byPlayerId = new HashMap<>(), guests = new HashMap<>(),
            bound = new HashMap<>(), sessions = new HashMap<>(), dssKeys = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String[]> mobileMails = new HashMap<>();      // mail -> {password, "1" once activated}
    private final Map<String, String> tickets = new HashMap<>(), robotCodes = new HashMap<>(), settings = new TreeMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<Integer, String> items = new TreeMap<>();             // item (design) id -> store product id
    private final Map<String, Integer> giftCodes = new HashMap<>(), gifts = new HashMap<>();
    private final Set<String> redeemed = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long termsTime = now(), privacyTime = now();

    static final class Account {
        String accountId, playerId, password, deviceId = "", nickname = "", pgsUid = "", rsaKey = "";
        String token = "", session = "", passKey = "", dssKey = "";
        int pwdVersion = 1, verifyFails;
        boolean isNew = true, ownPassword, deleted;
        long resetDeadline;                                                 // epoch seconds, 0 = no reset asked
        final Map<Integer, String> binds = new TreeMap<>();                 // platform -> uid
        final Map<String, String> mails = new HashMap<>(), pending = new HashMap<>();
        final Set<String> devices = new HashSet<>();
    }

    static final class Order {
        String id, playerId, productId, serverId, characterId, googleOrderId = "", token = "";
        int itemId, state;                                                  // 0 created, 1 pending, 2 paid, 60 delivered, 100 claimed
    }

    static final class Code {
        String code, last, prefix = "";
        long expires, day;
        int sent;
    }

    public static MarsAgentServer start(int port) {
        MarsAgentServer s = new MarsAgentServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent to a mail address, phone number or (Twitter PIN) request token, or null. */
    public synchronized String lastCode(String address) {
        Code c = codes.get(address);
        return c == null ? null : c.last;
    }

    /** Puts an item on sale under a store product id. */
    public synchronized void addItem(int itemId, String productId) {
        items.put(itemId, productId);
    }

    public synchronized void addGiftCode(String code, int uses) {
        giftCodes.put(code.toUpperCase(), uses);
    }

    /** Epoch seconds at which the terms and the privacy policy last changed. */
    public synchronized void setRuleTimes(long terms, long privacy) {
        termsTime = terms;
        privacyTime = privacy;
    }

    /** A client setting sent with every settings reply. */
    public synchronized void setSetting(String key, String value) {
        settings.put(key, value);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            boolean post = ex.getRequestMethod().equals("POST");
            if (path.startsWith("/twitter/")) {
                synchronized (this) {
                    twitter.handle(ex, path.substring("/twitter".length()), type, body);
                }
            } else if (type.startsWith("multipart/")) {
                reply(ex, 200, "application/json", upload(multipart(type, body)));
            } else if (post || query.containsKey("p")) {
                reply(ex, 200, "application/json", mars((post ? form(new String(body, StandardCharsets.UTF_8)) : query).get("p")));
            } else if (path.startsWith("/page/")) {
                reply(ex, 200, "text/html; charset=utf-8", "<html><body><h1>" + path.substring(6) + "</h1><p>" + query + "</p></body></html>");
            } else if (path.equals("/mail/activate")) {
                boolean ok = activate(query.getOrDefault("mail", ""), query.getOrDefault("code", ""));
                reply(ex, ok ? 200 : 403, "text/plain", ok ? "activated" : "wrong or expired code");
            } else {
                download(ex, query.get("key") != null ? query.get("key") : lastSegments(path, 3));
            }
        } catch (Exception e) {
            reply(ex, 500, "text/plain", e.toString());
        } finally {
            ex.close();
        }
    }

    static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        reply(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** Parts of a multipart body by name; a part's file name is under "<name>.filename". */
    static Map<String, byte[]> multipart(String type, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] sep = ("--" + type.replaceAll(".*boundary=\"?([^\";]*).*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        Pattern header = Pattern.compile("name=\"([^\"]*)\"(?:;\\s*filename=\"([^\"]*)\")?");
        for (int at = indexOf(body, sep, 0), next; at >= 0 && (next = indexOf(body, sep, at + sep.length)) >= 0; at = next) {
            int data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at) + 4;
            Matcher m = header.matcher(new String(body, at, Math.max(0, data - at), StandardCharsets.ISO_8859_1));
            if (data >= 4 && data <= next - 2 && m.find()) {
                parts.put(m.group(1), Arrays.copyOfRange(body, data, next - 2));
                if (m.group(2) != null) parts.put(m.group(1) + ".filename", m.group(2).getBytes(StandardCharsets.UTF_8));
            }
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        for (int i = from; i <= data.length - what.length; i++) {
            int j = 0;
            while (j < what.length && data[i + j] == what[j]) j++;
            if (j == what.length) return i;
        }
        return -1;
    }

    private static String lastSegments(String path, int n) {
        String[] s = path.replaceAll("^/|/$", "").split("/");
        return s.length < n ? "" : String.join("/", Arrays.copyOfRange(s, s.length - n, s.length));
    }

    // ---- DSS ----

    private synchronized String upload(Map<String, byte[]> parts) throws JSONException {
        Account a = dssKeys.get(new String(parts.getOrDefault("DSSSession", new byte[0]), StandardCharsets.UTF_8).trim());
        if (a == null || !parts.containsKey("upload_file")) return envelope(st(AUTH_FAIL));
        String name = new String(parts.getOrDefault("upload_file.filename", new byte[0]), StandardCharsets.UTF_8);
        String dir = "dss/" + a.playerId + "/", file = ++seq + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        if (parts.containsKey("upload_file2")) {                            // a message image: large and small copies
            files.put(dir + "L" + file, parts.get("upload_file"));
            files.put(dir + "S" + file, parts.get("upload_file2"));
        } else {
            files.put(dir + file, parts.get("upload_file"));
        }
        return envelope(st(OK).put("downloadKey", dir + file));
    }

    private void download(HttpExchange ex, String key) throws IOException {
        byte[] data;
        synchronized (this) {
            data = files.get(key);
        }
        if (data == null) {
            reply(ex, 404, "text/plain", "no file " + key);
            return;
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + key.substring(key.lastIndexOf('/') + 1) + "\"");
        reply(ex, 200, "application/octet-stream", data);
    }

    // ---- Mars agent ----

    private static String envelope(JSONObject entry) throws JSONException {
        return new JSONObject().put("SVRCB", new JSONObject().put("0", entry)).toString();
    }

    private static JSONObject st(int status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    static int replyCmd(int cmd) {
        switch (cmd) {
            case 44: return 47;
            case 40: case 41: case 69: case 72: return 42;
            case 43: return 45;
            case 115: return 116;
            case 302: return 303;
            default: return cmd >= 112 || (cmd >= 80 && cmd <= 84) ? cmd * 10 + 1 : cmd + 1;
        }
    }

    private synchronized String mars(String p) throws JSONException {
        JSONObject q = new JSONObject(p == null ? "{}" : p);
        int cmd = q.optInt("cmd"), action = q.optInt("action");
        JSONObject r;
        switch (cmd) {                                                      // requests made before a login session exists
            case 11: r = settings(q); break;
            case 30: r = st(OK); break;                                     // error log: nothing to answer
            case 40: case 69: r = oneClickLogin(q); break;
            case 41: case 72: case 132: r = platformLogin(q, cmd == 132); break;
            case 43: r = playerIdLogin(q); break;
            case 44: r = quickLogin(q); break;
            case 80: r = createMobileMail(q); break;
            case 82: r = loginMobileMail(q); break;
            case 83: r = forgotMobileMail(q); break;
            case 107: r = userRule(q); break;
            case 109: r = telephoneLogin(q, action); break;
            case 125: r = syncPgs(q); break;
            case 134: r = regretReset(q); break;
            default:
                Account a = sessions.get(q.optString("session"));
                r = a == null ? st(AUTH_FAIL) : loggedIn(cmd, action, q, a);
        }
        return envelope(r.put("reply", replyCmd(cmd)));
    }

    private JSONObject loggedIn(int cmd, int action, JSONObject q, Account a) throws JSONException {
        switch (cmd) {
            case 36: return bindPlatform(q, a);
            case 38: return unbindPlatform(q, a);
            case 57: return billingInit(q, a);
            case 61: return giftCode(q, action);
            case 70: return modifyPassword(q, a);
            case 84: return modifyMobileMail(q);
            case 86: return webBillingToken(q, a);
            case 94: return st(OK).put("sessionKey", a.dssKey);
            case 101: return nickname(q, a);
            case 111: return oneStore(q, a, action);
            case 113: return billing(q, a, action);
            case 115: return action == 1 ? orderStates(q) : claimOrder(q, a);
            case 121: return action == 1 ? sendMailCode(q, a, "mail") : verifyMailCode(q, a, "mail");
            case 122: return mailStatus(a, "mail");
            case 124: return createOrder(q, a, q.optInt("designId"));
            case 126: return resetAccount(q, a);
            case 129: return action == 1 ? sendMailCode(q, a, "mojoy") : verifyMailCode(q, a, "mojoy");
            case 130: return mailStatus(a, "mojoy");
            case 131: return mailContent(q, a);
            case 135: return q.has("serverID") ? orderCount(q) : telephoneBind(cmd, q, a);
            case 136: case 137: case 138: case 139: case 140: case 141: return telephoneBind(cmd, q, a);
            case 302: return eroLabs(q, a, action);
            default:                                                        // a pass-through protocol: echo its data
                return q.has("data") ? st(OK).put("data", q.get("data")) : st(UNKNOWN_ACTION);
        }
    }

    /**
     * PLACE FOR THE TELEPHONE BIND REQUESTS (cmd 135..141, replies cmd*10+1), whose request classes
     * under net/marsagent/request/telephone/ were not written yet when this server was. Until they
     * are, every one of them is answered as an unknown action.
     */
    private JSONObject telephoneBind(int cmd, JSONObject q, Account a) throws JSONException {
        return st(UNKNOWN_ACTION);
    }

    // ---- accounts and login ----

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(random.nextInt(10));
        return s.toString();
    }

    private Account newAccount() {
        Account a = new Account();
        a.accountId = hex(8);
        a.playerId = String.valueOf(100000 + ++seq);
        a.password = hex(4);
        byAccountId.put(a.accountId, a);
        byPlayerId.put(a.playerId, a);
        return a;
    }

    /** True once the account is deleted, which a requested reset becomes when its regret time ends. */
    private static boolean gone(Account a) {
        a.deleted |= a.resetDeadline > 0 && now() > a.resetDeadline;
        return a.deleted;
    }

    private static String bindKey(int platform) {
        switch (platform) {
            case 1: return "_FB_";
            case 3: return "_GO_";
            case 6: return "_TW_";
            case 16: return "_FG_";
            case 18: return "_TEL_";
            case 19: return "_MM_";
            case 21: return "_GC_";
            case 22: return "_DMM_";
            case 23: return "_AP_";
            default: return null;
        }
    }

    private void bind(Account a, int platform, String uid) {
        a.binds.put(platform, uid);
        bound.put(platform + ":" + uid, a);
    }

    private static JSONObject bindList(Account a) throws JSONException {
        JSONObject list = new JSONObject();
        for (Map.Entry<Integer, String> e : a.binds.entrySet()) list.put(bindKey(e.getKey()), e.getValue());
        return list;
    }

    /** The account id behind a platform's token; for mobile mail (19) the token is "ticket,mail" from a mail login. */
    private String snsUid(int platform, String token) {
        if (platform != 19) return token.isEmpty() ? null : token;
        String mail = tickets.get(token.split(",")[0]);
        return mail != null && token.endsWith("," + mail) ? mail : null;
    }

    private static String isNew(Account a) {
        return a.isNew ? "1" : "0";
    }

    /** The generated one-click password is shown until the player picks one; a new account shows it. */
    private static String shownPassword(Account a) {
        return a.ownPassword ? "" : a.password;
    }

    private JSONObject settings(JSONObject q) throws JSONException {
        JSONObject r = st(OK).put("language_code", q.optString("language_code")).put("serverTime", now());
        for (Map.Entry<String, String> e : settings.entrySet()) r.put(e.getKey(), e.getValue());
        return r;
    }

    /** cmd 44: session is the device id, "0"/"1" the account and player ids, pwd_version the last one given. */
    private JSONObject quickLogin(JSONObject q) throws JSONException {
        Account a = byAccountId.get(q.optString("0"));
        if (a == null || !a.playerId.equals(q.optString("1"))) return st(PLAYER_ID_NOT_EXISTS);
        if (gone(a) || a.resetDeadline > 0) return st(ACCOUNT_IS_RESET);
        String version = q.optString("pwd_version");
        if (!version.isEmpty() && !version.equals(String.valueOf(a.pwdVersion))) return st(CHECK_PASSWORD_FAIL);
        logout(a);
        a.token = hex(16);
        a.session = hex(16);
        a.passKey = hex(8);
        a.dssKey = hex(12);
        sessions.put(a.session, a);
        dssKeys.put(a.dssKey, a);
        a.deviceId = q.optString("session");
        a.devices.add(a.deviceId);
        if (!q.optString("PGSLinkRequest").isEmpty()) a.pgsUid = q.optString("PGSLinkRequest");
        JSONObject r = st(OK).put("0", a.token).put("1", a.session).put("2", a.passKey).put("3", bindList(a).toString())
                .put("5", a.dssKey).put("6", isNew(a));
        if (!a.pgsUid.isEmpty()) r.put("7", a.pgsUid);
        a.isNew = false;
        return r;
    }

    private void logout(Account a) {
        sessions.remove(a.session);
        dssKeys.remove(a.dssKey);
    }

    /** cmd 40/69: the guest account of the device id in session, made on its first call. */
    private JSONObject oneClickLogin(JSONObject q) throws JSONException {
        String device = q.optString("session");
        if (device.isEmpty()) return st(PARAM_ERROR);
        Account a = guests.get(device);
        if (a != null && !gone(a) && a.resetDeadline > 0) return st(ACCOUNT_IS_RESET);
        if (a == null || gone(a)) {
            a = newAccount();
            guests.put(device, a);
        }
        return st(OK).put("platformId", "9").put("0", a.accountId).put("1", a.playerId).put("2", isNew(a))
                .put("3", shownPassword(a)).put("4", String.valueOf(a.pwdVersion));
    }

    /** cmd 43: session is "playerId,password". */
    private JSONObject playerIdLogin(JSONObject q) throws JSONException {
        String[] s = q.optString("session").split(",", 2);
        Account a = byPlayerId.get(s[0]);
        if (a == null || gone(a)) return st(PLAYER_ID_NOT_EXISTS);
        if (s.length < 2 || !s[1].equals(a.password)) return st(CHECK_PASSWORD_FAIL);
        if (a.resetDeadline > 0) return st(ACCOUNT_IS_RESET);
        return st(OK).put("0", a.accountId).put("1", a.playerId).put("2", isNew(a)).put("3", a.deviceId)
                .put("pwd_version", String.valueOf(a.pwdVersion));
    }

    /** cmd 41/72/132: session is "token,platformId,1,NOREGID,language" (the token may hold commas). */
    private JSONObject platformLogin(JSONObject q, boolean existingOnly) throws JSONException {
        String[] s = q.optString("session").split(",", -1);
        if (s.length < 5) return st(PARAM_ERROR);
        int platform = parseInt(s[s.length - 4]);
        String uid = snsUid(platform, String.join(",", Arrays.copyOf(s, s.length - 4)));
        if (bindKey(platform) == null || uid == null) return st(AUTH_FAIL);
        Account a = bound.get(platform + ":" + uid);
        if (a != null && gone(a)) a = null;
        if (a != null && a.resetDeadline > 0) return st(ACCOUNT_IS_RESET);
        if (a == null) {
            if (existingOnly) return st(NOT_BIND);
            a = newAccount();
            bind(a, platform, uid);
        }
        return st(OK).put("platformId", String.valueOf(platform)).put("0", a.accountId).put("1", a.playerId).put("2", isNew(a))
                .put("3", a.isNew ? shownPassword(a) : "").put("5", String.valueOf(a.pwdVersion));
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * cmd 36: data is "token,platformId,option,extra" (the token may hold commas). A platform id
     * already bound to another account needs option 1 (switch to that account) or 2 (move it here).
     */
    private JSONObject bindPlatform(JSONObject q, Account a) throws JSONException {
        String[] d = q.optString("data").split(",", -1);
        if (d.length < 4) return st(INPUT_BIND_PARAMS_ERROR);
        int platform = parseInt(d[d.length - 3]), option = parseInt(d[d.length - 2]);
        String uid = snsUid(platform, String.join(",", Arrays.copyOf(d, d.length - 3)));
        if (bindKey(platform) == null) return st(UNKNOWN_BIND_OPTION);
        if (uid == null) return st(AUTH_FAIL);
        if (a.binds.containsKey(platform) && !a.binds.get(platform).equals(uid)) return st(ALREADY_BIND);
        Account other = bound.get(platform + ":" + uid);
        if (other != null && other != a && !gone(other)) {
            if (option == 1) return bindReply(other, platform, 1);
            if (option != 2) return st(ALREADY_BIND_OTHER);
            other.binds.remove(platform);
        }
        bind(a, platform, uid);
        return bindReply(a, platform, 0);
    }

    /** cmd 38: data is "token,platformId". */
    private JSONObject unbindPlatform(JSONObject q, Account a) throws JSONException {
        String[] d = q.optString("data").split(",");
        int platform = parseInt(d[d.length - 1]);
        String uid = a.binds.remove(platform);
        if (uid == null) return st(NOT_BIND);
        bound.remove(platform + ":" + uid);
        return bindReply(a, platform, 0);
    }

    private static JSONObject bindReply(Account a, int platform, int needRestart) throws JSONException {
        return st(OK).put("0", a.accountId).put("1", a.playerId).put("2", platform).put("3", needRestart).put("5", bindList(a).toString());
    }

    private static int passwordError(String password) {
        return password.isEmpty() ? PASSWORD_IS_EMPTY : password.matches("[A-Za-z0-9]{6,20}") ? OK : PASSWORD_FORMAT_INVALID;
    }

    /** cmd 70: the player-id (one-click) password. */
    private JSONObject modifyPassword(JSONObject q, Account a) throws JSONException {
        String password = q.optString("password");
        int error = passwordError(password);
        if (error != OK) return st(error);
        if (!password.equals(q.optString("confirmPassword"))) return st(PASSWORD_NOT_MATCH);
        a.password = password;
        a.ownPassword = true;
        a.pwdVersion++;
        return st(OK).put("pwd_version", String.valueOf(a.pwdVersion)).put("password", password);
    }

    private JSONObject nickname(JSONObject q, Account a) throws JSONException {
        String name = q.optString("nickname").trim();
        if (name.isEmpty() || name.length() > 20) return st(INPUT_PARAMS_ERROR);
        a.nickname = name;
        return st(OK).put("nickname", name);
    }

    /** cmd 125: session is a login session or a device id. */
    private JSONObject syncPgs(JSONObject q) throws JSONException {
        String session = q.optString("session");
        Account a = sessions.get(session);
        for (Iterator<Account> i = byPlayerId.values().iterator(); a == null && i.hasNext(); ) {
            Account next = i.next();
            if (next.devices.contains(session)) a = next;
        }
        if (a == null || q.optString("PGSToken").isEmpty()) return st(AUTH_FAIL);
        a.pgsUid = q.optString("PGSToken");
        return st(OK);
    }

    /** cmd 126: ends the session; with canRegret the account can be taken back until regretCountDownTime (epoch seconds). */
    private JSONObject resetAccount(JSONObject q, Account a) throws JSONException {
        if (!a.accountId.equals(q.optString("accountId")) || !a.playerId.equals(q.optString("playerId"))) return st(PARAM_ERROR);
        logout(a);
        if (!q.optBoolean("canRegret")) {
            a.deleted = true;
            return st(OK);
        }
        a.resetDeadline = now() + REGRET_SECONDS;
        return st(OK).put("regretCountDownTime", a.resetDeadline);
    }

    /** cmd 134: session is a device id that logged in to the account. */
    private JSONObject regretReset(JSONObject q) throws JSONException {
        if (q.optString("playerId").isEmpty()) return st(REGRET_PLAYERID_IS_EMPTY);
        Account a = byPlayerId.get(q.optString("playerId"));
        if (a == null || !a.devices.contains(q.optString("session"))) return st(AUTH_FAIL);
        if (gone(a)) return st(REGRET_RESET_TIMEOUT);
        if (a.resetDeadline == 0) return st(ACCOUNT_NOT_RESET);
        a.resetDeadline = 0;
        return st(OK);
    }

    /** cmd 107: the terms and privacy pages of the game and language asked, and when they last changed. */
    private JSONObject userRule(JSONObject q) throws JSONException {
        String query = "?id=" + enc(q.optString("id")) + "&comp=" + enc(q.optString("comp")) + "&lang=" + enc(q.optString("lang"));
        return st(OK).put("uURL", baseUrl() + "page/terms" + query).put("pURL", baseUrl() + "page/privacy" + query)
                .put("time", termsTime).put("ptime", privacyTime);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    // ---- verify codes (mail, phone) ----

    /** Sends a new code to an address; null when today's sends reached the limit. */
    Code sendCode(String address, int length, int dailyLimit, long ttl) {
        Code c = codes.computeIfAbsent(address, k -> new Code());
        if (c.day != now() / 86400) {
            c.day = now() / 86400;
            c.sent = 0;
        }
        if (c.sent >= dailyLimit) return null;
        c.sent++;
        c.code = c.last = digits(length);
        c.expires = now() + ttl;
        return c;
    }

    /** OK and the code used up, CHECK_PASSWORD_FAIL for a wrong one, AUTH_FAIL when none is waiting. */
    int verifyCode(String address, String code) {
        Code c = codes.get(address);
        if (c == null || c.code == null || now() > c.expires) return AUTH_FAIL;
        if (!code.equals(c.code) && !code.equals(c.prefix + c.code) && !code.equals(c.prefix + "-" + c.code)) return CHECK_PASSWORD_FAIL;
        c.code = null;
        return OK;
    }

    private static boolean isMail(String s) {
        return s.matches("[^@\\s,]+@[^@\\s,]+\\.[^@\\s,]+");
    }

    /** cmd 121/129 action 1. Status 4 (locked) carries dailyLock and lockForever, as these requests read it. */
    private JSONObject sendMailCode(JSONObject q, Account a, String kind) throws JSONException {
        String mail = q.optString("mail").trim();
        if (a.verifyFails >= 5) return st(4).put("dailyLock", 0).put("lockForever", 1);
        if (!isMail(mail)) return st(INPUT_BIND_PARAMS_ERROR);
        if (mail.equals(a.mails.get(kind))) return st(ALREADY_BIND);
        for (Account o : byPlayerId.values()) {
            if (o != a && !gone(o) && mail.equals(o.mails.get(kind))) return st(ALREADY_BIND_OTHER);
        }
        Code c = sendCode(mail, 6, 5, 600);
        if (c == null) return st(4).put("dailyLock", 1).put("lockForever", 0);
        c.prefix = String.valueOf((char) ('A' + random.nextInt(26))) + (char) ('A' + random.nextInt(26));
        a.pending.put(kind, mail);
        return st(OK).put("verifyCodeExpiryTime", 600).put("prefix", c.prefix);
    }

    /** cmd 121/129 action 2: five wrong codes lock the account's mail verification. */
    private JSONObject verifyMailCode(JSONObject q, Account a, String kind) throws JSONException {
        String mail = a.pending.get(kind);
        int status = mail == null ? AUTH_FAIL : verifyCode(mail, q.optString("verifyCode").trim());
        if (status == CHECK_PASSWORD_FAIL) a.verifyFails++;
        if (status == OK) {
            a.mails.put(kind, mail);
            a.pending.remove(kind);
            a.verifyFails = 0;
        }
        return st(status);
    }

    /** cmd 122/130. */
    private JSONObject mailStatus(Account a, String kind) throws JSONException {
        Code c = codes.get(a.pending.getOrDefault(kind, ""));
        return st(OK).put("mail", a.mails.getOrDefault(kind, "")).put("isVerify", a.mails.containsKey(kind) ? 1 : 0)
                .put("pendingMail", a.pending.getOrDefault(kind, "")).put("dailyLock", c != null && c.sent >= 5 ? 1 : 0)
                .put("lockForever", a.verifyFails >= 5 ? 1 : 0);
    }

    /** cmd 131: the text of the verify mail waiting for the account. */
    private JSONObject mailContent(JSONObject q, Account a) throws JSONException {
        String mail = a.pending.getOrDefault(q.optString("type"), a.pending.getOrDefault("mail", ""));
        Code c = codes.get(mail);
        return st(OK).put("mode", q.optString("type")).put("subtitle", "Verify code for " + mail)
                .put("msg", c == null || c.code == null ? "" : "Your verify code is " + c.prefix + c.code + " (language " + q.optString("language_code") + ")");
    }

    /** cmd 109: telephone login. Action 1 gives a robot-check code, 2 texts a code to the phone, 3 logs in with it. */
    private JSONObject telephoneLogin(JSONObject q, int action) throws JSONException {
        String device = q.optString("session"), phone = q.optString("telephoneNumber").replaceAll("[\\s-]", "");
        if (action == 1) {
            robotCodes.put(device, digits(4));
            return st(OK).put("verifyCode", robotCodes.get(device));
        }
        if (action == 2) {
            if (!q.optString("verifyCode").equals(robotCodes.remove(device))) return st(CHECK_PASSWORD_FAIL);
            if (!phone.matches("\\+?[0-9]{6,15}")) return st(AUTH_FAIL).put("platformCode", "INVALID_NUMBER"); // 5: not sent
            Account owner = bound.get("18:" + phone);
            if (owner != null && !gone(owner) && owner.resetDeadline > 0) return st(9);   // 9: the number's account is being reset
            Code c = sendCode(phone, 6, 20, 300);
            if (c == null) return st(4);                                        // 4: today's messages are used up
            return st(OK).put("expiry", "300").put("messageCount", String.valueOf(c.sent));
        }
        if (action != 3) return st(UNKNOWN_ACTION);
        int status = verifyCode(phone, q.optString("verifyCode").trim());
        if (status != OK) return st(status);
        Account a = bound.get("18:" + phone);
        if (a == null || gone(a)) {
            a = newAccount();
            bind(a, 18, phone);
        }
        a.devices.add(device);
        return st(OK).put("data", new JSONObject().put("0", a.accountId).put("1", a.playerId).put("2", isNew(a))
                .put("3", a.isNew ? shownPassword(a) : "").put("4", String.valueOf(a.pwdVersion)));
    }

    // ---- mobile-mail accounts (code: MAIL_VERIFY until the mailed link is opened, then SUCCESS) ----

    private JSONObject createMobileMail(JSONObject q) throws JSONException {
        String mail = q.optString("mobilemailaccount").trim(), password = q.optString("mobilemailpassword");
        if (!isMail(mail)) return st(INPUT_PARAMS_ERROR);
        if (passwordError(password) != OK) return st(passwordError(password));
        if (mobileMails.containsKey(mail)) return st(OK).put("code", "ACCOUNT_EXIST");
        mobileMails.put(mail, new String[] {password, "0"});
        sendCode(mail, 8, 20, 24 * 3600);                                   // the activation link's code
        return st(OK).put("code", "MAIL_VERIFY");
    }

    private synchronized boolean activate(String mail, String code) {
        boolean ok = mobileMails.containsKey(mail) && verifyCode(mail, code) == OK;
        if (ok) mobileMails.get(mail)[1] = "1";
        return ok;
    }

    private JSONObject loginMobileMail(JSONObject q) throws JSONException {
        String mail = q.optString("mobilemailaccount").trim();
        String[] m = mobileMails.get(mail);
        if (m == null) return st(PLAYER_ID_NOT_EXISTS);
        if (!m[0].equals(q.optString("mobilemailpassword"))) return st(PASSWORD_NOT_MATCH);
        if (!m[1].equals("1")) {
            sendCode(mail, 8, 20, 24 * 3600);
            return st(OK).put("code", "MAIL_VERIFY");
        }
        String ticket = hex(8);
        tickets.put(ticket, mail);
        return st(OK).put("code", "SUCCESS").put("gameaccount", ticket);
    }

    /** cmd 83: mails a new temporary password (lastCode of the address). */
    private JSONObject forgotMobileMail(JSONObject q) throws JSONException {
        String mail = q.optString("mobilemailaccount").trim();
        if (!mobileMails.containsKey(mail)) return st(PLAYER_ID_NOT_EXISTS);
        Code c = sendCode(mail, 8, 5, 24 * 3600);
        if (c == null) return st(PARAM_ERROR).put("code", "DAILY_LIMIT");
        mobileMails.get(mail)[0] = c.code;
        c.code = null;                                                      // a password, not a code to verify
        return st(OK).put("code", "SUCCESS");
    }

    private JSONObject modifyMobileMail(JSONObject q) throws JSONException {
        String[] m = mobileMails.get(q.optString("mobilemailaccount").trim());
        String password = q.optString("newmobilemailpassword");
        if (m == null) return st(PLAYER_ID_NOT_EXISTS);
        if (!m[0].equals(q.optString("mobilemailpassword"))) return st(PASSWORD_NOT_MATCH);
        if (passwordError(password) != OK) return st(passwordError(password));
        m[0] = password;
        return st(OK).put("code", "SUCCESS");
    }

    // ---- gifts ----

    /** cmd 61: action 1 redeems a code for a character, action 2 counts the character's gifts. */
    private JSONObject giftCode(JSONObject q, int action) throws JSONException {
        String character = q.optString("serverID") + "/" + q.optString("characterID");
        if (q.optString("characterID").isEmpty()) return st(MISS_SOME_CHARACTER_DATA);
        if (action == 2) return st(OK).put("giftCount", gifts.getOrDefault(character, 0));
        String code = q.optString("giftCode").trim().toUpperCase();
        if (!code.matches("[A-Z0-9]{4,20}")) return st(GIFT_CODE_FORMAT_IS_NOT_CORRECT);
        Integer left = giftCodes.get(code);
        if (left == null) return st(GIFT_CODE_NOT_FOUND);
        if (redeemed.contains(code + "@" + character)) return st(GIFT_CODE_DUPLICATE);
        if (left <= 0) return st(GIFT_CODE_EXCEEDED_AVAILABLE_COUNT);
        giftCodes.put(code, left - 1);
        redeemed.add(code + "@" + character);
        gifts.merge(character, 1, Integer::sum);
        return st(OK).put("giftToken", hex(8)).put("giftCount", gifts.get(character));
    }

    // ---- billing ----

    /** A field that requests spell either serverID or serverId. */
    private static String field(JSONObject q, String name) {
        return q.optString(name, q.optString(name.replace("ID", "Id"))).trim();
    }

    private static PublicKey rsaKey(String base64) {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
        } catch (Exception e) {
            return null;
        }
    }

    /** The purchase the store signed (SHA1withRSA over originalJson, the key given at billing init), or null. */
    private static JSONObject signedPurchase(JSONObject q, Account a) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(rsaKey(a.rsaKey));
            s.update(q.optString("originalJson").getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getDecoder().decode(q.optString("signature"))) ? new JSONObject(q.optString("originalJson")) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String productOf(JSONObject purchase) {
        JSONArray list = purchase.optJSONArray("productIds");
        return list != null ? list.optString(0) : purchase.optString("productId");
    }

    private String itemOf(String productId) {
        for (Map.Entry<Integer, String> e : items.entrySet()) {
            if (e.getValue().equals(productId)) return String.valueOf(e.getKey());
        }
        return "";
    }

    private Order findOrder(String id, String token, String googleOrderId) {
        for (Order o : orders.values()) {
            if (o.id.equals(id) || (!token.isEmpty() && o.token.equals(token)) || (!googleOrderId.isEmpty() && o.googleOrderId.equals(googleOrderId))) return o;
        }
        return null;
    }

    /** Orders delivered to a character, which the game has to hand out. */
    private int delivered(String serverId, String characterId) {
        int n = 0;
        for (Order o : orders.values()) {
            if (o.state >= 60 && o.serverId.equals(serverId) && o.characterId.equals(characterId)) n++;
        }
        return n;
    }

    private JSONObject orderCount(JSONObject q) throws JSONException {
        return st(OK).put("orderListCount", String.valueOf(delivered(field(q, "serverID"), field(q, "characterID"))));
    }

    /** cmd 57 action 23: the items on sale; a key that is no RSA public key is refused. */
    private JSONObject billingInit(JSONObject q, Account a) throws JSONException {
        if (field(q, "serverID").isEmpty() || field(q, "characterID").isEmpty()) return st(MISS_SOME_CHARACTER_DATA);
        if (rsaKey(q.optString("googleRSAKey")) == null) return st(GOOGLE_RSA_KEY_NOT_MATCH);
        a.rsaKey = q.optString("googleRSAKey");
        JSONObject list = new JSONObject(), unconsumed = new JSONObject();
        for (Map.Entry<Integer, String> e : items.entrySet()) list.put(String.valueOf(e.getKey()), e.getValue());
        for (Order o : orders.values()) {
            if (o.playerId.equals(a.playerId) && o.state == 2) unconsumed.put(o.id, o.productId);
        }
        return st(OK).put("list", list).put("s_list", new JSONObject()).put("unc_list", unconsumed);
    }

    /** cmd 113 action 20, 124 action 30, 111 action 1. */
    private JSONObject createOrder(JSONObject q, Account a, int itemId) throws JSONException {
        if (!items.containsKey(itemId)) return st(GET_ITEM_INFO_FAIL);
        if (field(q, "serverID").isEmpty() || field(q, "characterID").isEmpty()) return st(MISS_SOME_CHARACTER_DATA);
        Order o = newOrder(q, a, itemId);
        return st(OK).put("ujOrderId", o.id).put("productId", o.productId).put("designId", String.valueOf(itemId))
                .put("ObfuscatedProfileId", o.id).put("ObfuscatedAccountId", a.accountId);
    }

    private Order newOrder(JSONObject q, Account a, int itemId) {
        Order o = new Order();
        o.id = "UJ" + System.currentTimeMillis() + (++seq);
        o.playerId = a.playerId;
        o.itemId = itemId;
        o.productId = items.get(itemId);
        o.serverId = field(q, "serverID");
        o.characterId = field(q, "characterID");
        orders.put(o.id, o);
        return o;
    }

    private JSONObject billing(JSONObject q, Account a, int action) throws JSONException {
        switch (action) {
            case 20: return createOrder(q, a, q.optInt("itemId"));
            case 21: return verifyPurchase(q, a);
            case 22: return consume(q, a, true);
            case 24: return orderCount(q);
            case 25: return consume(q, a, false);
            case 27: return recordPending(q, a);
            default: return st(UNKNOWN_ACTION);
        }
    }

    /** action 21: "order" (or the purchase's obfuscatedProfileId) names the order the purchase pays. */
    private JSONObject verifyPurchase(JSONObject q, Account a) throws JSONException {
        JSONObject p = signedPurchase(q, a);
        if (p == null) return st(CHECK_SIGNATURE_FAIL);
        Order o = orders.get(q.optString("order").isEmpty() ? p.optString("obfuscatedProfileId") : q.optString("order"));
        if (o == null) return st(ORDER_NOT_FOUND);
        if (!o.playerId.equals(a.playerId)) return st(BUYER_PLAYER_ID_NOT_MATCH);
        if (!o.productId.equals(productOf(p))) return st(PRODUCT_ID_NOT_MATCH);
        if (o.state >= 60) return st(ALREADY_OFFER_PRODUCT);
        Order other = findOrder("", p.optString("purchaseToken"), p.optString("orderId"));
        if (other != null && other != o) return st(ALREADY_IN_BILLING_LIST);
        o.state = 2;
        o.token = p.optString("purchaseToken");
        o.googleOrderId = p.optString("orderId");
        return st(OK).put("productId", o.productId).put("ujOrderId", o.id).put("purchaseToken", o.token);
    }

    /** action 22 (signed store purchase, c_status = the store's consume result) and 25 (token). */
    private JSONObject consume(JSONObject q, Account a, boolean signed) throws JSONException {
        JSONObject p = signed ? signedPurchase(q, a) : null;
        if (signed && p == null) return st(CHECK_SIGNATURE_FAIL);
        Order o = findOrder(q.optString("order"), signed ? p.optString("purchaseToken") : q.optString("token"), "");
        if (o == null || o.state < 2 || !o.playerId.equals(a.playerId)) return st(ORDER_NOT_FOUND);
        String consumed = q.optString("c_status");
        JSONObject r = st(OK);
        if (o.state >= 60) r = st(ALREADY_OFFER_PRODUCT);
        else if (consumed.equals("0") || consumed.equals("8")) o.state = 60;  // consumed, or no longer owned in the store
        else r = st(UPDATE_UJ_ORDER_FAIL);
        return r.put("purchaseToken", o.token).put("payOrderId", o.googleOrderId)
                .put("partyTrack", new JSONObject().put("productId", o.productId).put("ujOrderId", o.id))
                .put("orderListCount", delivered(o.serverId, o.characterId));
    }

    /** action 27: a purchase the store still holds as pending. */
    private JSONObject recordPending(JSONObject q, Account a) throws JSONException {
        JSONObject p = signedPurchase(q, a);
        if (p == null) return st(CHECK_SIGNATURE_FAIL);
        Order o = orders.get(q.optString("order").isEmpty() ? p.optString("obfuscatedProfileId") : q.optString("order"));
        if (o == null || !o.playerId.equals(a.playerId)) return st(ORDER_NOT_FOUND);
        o.state = Math.max(o.state, 1);
        o.token = p.optString("purchaseToken");
        o.googleOrderId = p.optString("orderId");
        return st(OK).put("productId", o.productId).put("ujOrderId", o.id).put("purchaseToken", o.token);
    }

    /** cmd 115 action 1: orderInfoList is {storeOrderId: productId}. */
    private JSONObject orderStates(JSONObject q) throws JSONException {
        JSONObject asked = new JSONObject(q.optString("orderInfoList", "{}")), states = new JSONObject();
        for (Iterator<String> i = asked.keys(); i.hasNext(); ) {
            String id = i.next();
            Order o = findOrder("", "", id);
            states.put(id, new JSONObject().put("state", String.valueOf(o == null ? 0 : o.state))
                    .put("designId", o == null ? itemOf(asked.optString(id)) : String.valueOf(o.itemId)));
        }
        return st(OK).put("orderStateList", states);
    }

    /** cmd 115 action 2: claims a signed reward purchase for a character. */
    private JSONObject claimOrder(JSONObject q, Account a) throws JSONException {
        JSONObject p = signedPurchase(q, a);
        if (p == null) return st(CHECK_SIGNATURE_FAIL);
        Order o = findOrder("", p.optString("purchaseToken"), p.optString("orderId"));
        if (o == null) {
            String item = itemOf(productOf(p));
            if (item.isEmpty()) return st(GET_ITEM_INFO_FAIL);
            o = newOrder(q, a, Integer.parseInt(item));
            o.token = p.optString("purchaseToken");
            o.googleOrderId = p.optString("orderId");
        }
        if (o.state >= 60) return st(ALREADY_OFFER_PRODUCT);
        o.state = 100;
        return st(OK).put("orderListCount", String.valueOf(delivered(o.serverId, o.characterId)));
    }

    /** cmd 111: OneStore create (1), verify (2, signed like Google's), order count (3), items (4). */
    private JSONObject oneStore(JSONObject q, Account a, int action) throws JSONException {
        if (action == 1) return createOrder(q, a, q.optInt("itemId"));
        if (action == 3) return orderCount(q);
        if (action == 4) {
            JSONObject list = new JSONObject();
            for (Map.Entry<Integer, String> e : items.entrySet()) list.put(String.valueOf(e.getKey()), e.getValue());
            return st(OK).put("list", list);
        }
        if (action != 2) return st(UNKNOWN_ACTION);
        JSONObject p = signedPurchase(q, a);
        if (p == null) return st(CHECK_SIGNATURE_FAIL);
        Order o = orders.get(p.optString("developerPayload"));
        for (Iterator<Order> i = orders.values().iterator(); o == null && i.hasNext(); ) {
            Order next = i.next();
            if (next.playerId.equals(a.playerId) && next.state < 60 && next.productId.equals(productOf(p))) o = next;
        }
        if (o == null) return st(ORDER_NOT_FOUND);
        if (o.state >= 60) return st(ALREADY_OFFER_PRODUCT);
        o.state = 60;
        return st(OK).put("orderListCount", String.valueOf(delivered(o.serverId, o.characterId)));
    }

    /** cmd 302: the EroLabs wallet stands in empty (as the billing stand-in answers unpaid). */
    private JSONObject eroLabs(JSONObject q, Account a, int action) throws JSONException {
        switch (action) {
            case 1: return st(THIRD_WEB_API_ERROR_RESPONSE).put("erolabsResultCode", "INSUFFICIENT_ECOIN");
            case 2: return st(OK).put("count", String.valueOf(delivered(field(q, "serverID"), field(q, "characterID"))));
            case 3: return st(OK).put("ecoin", "0");
            case 4: return findOrder("", q.optString("token"), "") == null ? st(ORDER_NOT_FOUND) : st(OK);
            default: return st(UNKNOWN_ACTION);
        }
    }

    /** cmd 86: the web billing page for the logged-in player, if keys and playerid match the session. */
    private JSONObject webBillingToken(JSONObject q, Account a) throws JSONException {
        if (!q.optString("keys").equals(a.passKey) || !q.optString("playerid").equals(a.playerId)) {
            return st(AUTH_FAIL).put("errmsg", "keys or playerid do not match the session");
        }
        String url = baseUrl() + "page/billing?gameid=" + enc(q.optString("gameid")) + "&playerid=" + a.playerId
                + "&lan=" + enc(q.optString("lan")) + "&itemid=" + enc(q.optString("itemid")) + "&token=" + hex(8);
        return st(OK).put("gameid", q.optString("gameid")).put("playerid", a.playerId).put("url", url);
    }
}
