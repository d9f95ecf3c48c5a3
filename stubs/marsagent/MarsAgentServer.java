/*
 * Stand-in for the game's "Mars agent" server (accounts, binding, mail and phone verification,
 * orders, gifts) and for the DSS voice/image upload and download servers, which cannot be reached
 * from here. Nothing is canned: every answer is computed from what the request sent and the
 * in-memory state (accounts, sessions, verify codes, orders, gift codes, uploaded files).
 *
 * Loopback only, on the JDK's HttpServer:
 * - POST p=<url-encoded JSON {"cmd":..,"session":..,"action":..,...}> (any path): a Mars agent request,
 *   keyed on the wire cmd and action, answered {"SVRCB":{"0":{"reply":..,"status":..,...}}} with the
 *   fields the SDK's request classes read; failures carry MarsNetworkAgent's STATUS_* codes.
 * - POST multipart (upload_file, optional upload_file2, DSSSession), any path: a DSS upload, answered
 *   with a downloadKey "dss/<playerId>/<name>"; GET <any prefix>/<downloadKey> (or ?key=) downloads it.
 * - GET /page/<name>: the pages behind URLs the server hands out (terms, privacy, web billing).
 *   GET /mail/activate?mail=&code=: the link a new mobile-mail account's mail carries.
 * - /twitter/...: TwitterApiServer.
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
import java.util.Locale;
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
            GOOGLE_RSA_KEY_NOT_MATCH = 67022, MISS_SOME_CHARACTER_DATA = 67026, ALREADY_IN_BILLING_LIST = 67036, CREATE_HANDLE_LOST_GOLD_EVENT = 67041,
            THIRD_WEB_API_ERROR_RESPONSE = 67045, PASSWORD_FORMAT_INVALID = 71001, PASSWORD_NOT_MATCH = 71002,
            PASSWORD_IS_EMPTY = 71003, PLAYER_ID_NOT_EXISTS = 71004;
    static final long REGRET_SECONDS = 7 * 24 * 3600;                      // how long a requested reset can be taken back
    /** Keys of the bind list (LoginMgr's bind platform list) by login platform; the SDK itself names Google's "_GO_". */
    static final Map<Integer, String> BIND_KEYS = Map.of(1, "_FB_", 3, "_GO_", 6, "_TW_", 16, "_FG_", 18, "_TEL_", 19, "_MM_",
            21, "_GC_", 22, "_DMM_", 23, "_AP_");
    static final String PHONE = "\\+?[0-9]{6,15}";
    /** Calling codes and countries of the phones texts can be sent to. */
    static final String[][] AREA_CODES = {{"1", "US"}, {"44", "GB"}, {"81", "JP"}, {"82", "KR"}, {"852", "HK"}, {"86", "CN"}, {"886", "TW"}};

    private HttpServer server;
    private final TwitterApiServer twitter = new TwitterApiServer(this);
    private final SecureRandom random = new SecureRandom();
    private int seq;
    private final Map<String, Account> byAccountId = new HashMap<>(), byPlayerId = new HashMap<>(), guests = new HashMap<>(),
            bound = new HashMap<>(), sessions = new HashMap<>(), dssKeys = new HashMap<>();   // guests by device, bound by "platform:uid"
    private final Map<String, Code> codes = new HashMap<>();                // by mail address, phone number or request token
    private final Map<String, String[]> mobileMails = new HashMap<>();      // mail -> {password, "1" once activated}
    private final Map<String, String> tickets = new HashMap<>(), robotCodes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<Integer, String> items = new TreeMap<>();             // item (design) id -> store product id
    private final Map<String, Integer> giftCodes = new HashMap<>(), gifts = new HashMap<>();
    private final Set<String> redeemed = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final JSONObject settings = new JSONObject();
    private final JSONArray errorLogs = new JSONArray();
    private long termsTime = now(), privacyTime = now();
    private String googleKey;

    static final class Account {
        String accountId, playerId, password, deviceId = "", nickname = "", pgsUid = "", rsaKey = "", session = "", passKey = "", dssKey = "";
        int pwdVersion = 1, verifyFails;
        boolean isNew = true, ownPassword, deleted;
        long resetDeadline;                                                 // epoch seconds, 0 = no reset asked
        final Map<Integer, String> binds = new TreeMap<>();                 // platform -> uid
        final Map<String, String> mails = new HashMap<>(), pending = new HashMap<>();   // "mail"/"mojoy" -> address
        final Set<String> devices = new HashSet<>();
    }

    static final class Order {
        String id, playerId, productId, serverId, characterId, storeOrderId = "", token = "";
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

    /** The last code sent to a mail address or phone number (or the PIN of a Twitter request token), or null. */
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

    /** The game's Play license key (base64 X.509); billing init with another key is refused. Unset, any RSA key is taken. */
    public synchronized void setGoogleKey(String base64) {
        googleKey = base64;
    }

    /** The state of the order a store purchase (by its store order id) paid or left pending (Order.state), or -1. */
    public synchronized int orderState(String storeOrderId) {
        Order o = findOrder("", "", storeOrderId);
        return o == null ? -1 : o.state;
    }

    /** A field the settings reply (cmd 11) carries, e.g. "SocialMedia": {key: {Name, ID, URL}}. */
    public synchronized void setSetting(String key, Object value) throws JSONException {
        settings.put(key, value);
    }

    /** The error logs the SDK sent (cmd 30), oldest first, as a JSON array of their texts. */
    public synchronized String errorLogs() {
        return errorLogs.toString();
    }

    /** Epoch seconds at which the terms and the privacy policy last changed. */
    public synchronized void setRuleTimes(long terms, long privacy) {
        termsTime = terms;
        privacyTime = privacy;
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
                download(ex, query.containsKey("key") ? query.get("key") : lastSegments(path, 3));
            }
        } catch (Exception e) {
            reply(ex, 500, "text/plain", e.toString());
        } finally {
            ex.close();
        }
    }

    static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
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
        for (int i = from, j = 0; i <= data.length - what.length; i++, j = 0) {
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
        if (a == null || !parts.containsKey("upload_file")) return envelope(r(AUTH_FAIL));
        String dir = "dss/" + a.playerId + "/", file = ++seq + "_" + new String(parts.getOrDefault("upload_file.filename", new byte[0]),
                StandardCharsets.UTF_8).replaceAll("[^A-Za-z0-9._-]", "_");
        if (parts.containsKey("upload_file2")) {                            // a message image: large and small copies
            files.put(dir + "L" + file, parts.get("upload_file"));
            files.put(dir + "S" + file, parts.get("upload_file2"));
        } else {
            files.put(dir + file, parts.get("upload_file"));
        }
        return envelope(r(OK, "downloadKey", dir + file));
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
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, data.length);
        ex.getResponseBody().write(data);
    }

    // ---- Mars agent requests ----

    private static String envelope(JSONObject entry) throws JSONException {
        return new JSONObject().put("SVRCB", new JSONObject().put("0", entry)).toString();
    }

    /** A reply entry: the status, then field names and values. */
    private static JSONObject r(int status, Object... fields) throws JSONException {
        return obj(fields).put("status", status);
    }

    private static JSONObject obj(Object... fields) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < fields.length; i += 2) o.put((String) fields[i], fields[i + 1]);
        return o;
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
        switch (cmd) {                                                      // requests sent without a login session
            case 11: r = r(OK, "language_code", q.optString("language_code"), "serverTime", now());   // settings
                for (Iterator<String> k = settings.keys(); k.hasNext(); ) { String key = k.next(); r.put(key, settings.get(key)); }
                break;
            case 30: errorLogs.put(q.optString("l2s_log")); r = r(OK); break;   // an error log: kept, nothing to answer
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
            case 142: r = message("sms", phoneOf(q), q); break;             // the last text to a phone (a test tool)
            default:
                Account a = sessions.get(q.optString("session"));
                r = a == null ? r(AUTH_FAIL) : loggedIn(cmd, action, q, a);
        }
        return envelope(r.put("reply", replyCmd(cmd)));
    }

    private JSONObject loggedIn(int cmd, int action, JSONObject q, Account a) throws JSONException {
        String kind = cmd < 125 ? "mail" : "mojoy";                          // 121/122 plain mail, 129/130 MoJoy mail
        switch (cmd) {
            case 36: return bindPlatform(q, a);
            case 38: return unbindPlatform(q, a);
            case 57: return billingInit(q, a);
            case 61: return giftCode(q, action);
            case 70: return modifyPassword(q, a);
            case 84: return modifyMobileMail(q);
            case 86: return webBillingToken(q, a);
            case 94: return r(OK, "sessionKey", a.dssKey);
            case 101: return nickname(q, a);
            case 111: return oneStore(q, a, action);
            case 113: return billing(q, a, action);
            case 115: return action == 1 ? orderStates(q) : claimOrder(q, a);
            case 121: case 129: return action == 1 ? sendBindCode(a, kind, q.optString("mail").trim()) : verifyBindCode(q, a, kind);
            case 122: case 130: return verifyStatus(a, kind);
            case 124: return createOrder(q, a, q.optInt("designId"));
            case 126: return resetAccount(q, a);
            case 131: return message(q.optString("type"), a.pending.getOrDefault(q.optString("type"), a.pending.getOrDefault("mail", "")), q);
            case 135: return orderCount(q);
            case 136: return sendBindCode(a, "phone", phoneOf(q));
            case 137: return verifyBindCode(q, a, "phone");
            case 138: return verifyStatus(a, "phone");
            case 139: return sendBindCode(a, "pass", phoneOf(q));
            case 140: return verifyBindCode(q, a, "pass");
            case 141: return areaCodes(q);
            case 302: return eroLabs(q, action);
            default: return q.has("data") ? r(OK, "data", q.get("data")) : r(UNKNOWN_ACTION);   // pass-through: echo
        }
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
        while (s.length() < n) s.append(random.nextInt(10));
        return s.toString();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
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
        return a.deleted |= a.resetDeadline > 0 && now() > a.resetDeadline;
    }

    /** The account's fields in a login reply; the generated one-click password is shown to a new account only. */
    private static Object[] ids(Account a) {
        return new Object[] {"0", a.accountId, "1", a.playerId, "2", a.isNew ? "1" : "0", "3", a.isNew && !a.ownPassword ? a.password : ""};
    }

    private static Object[] with(Object[] fields, Object... more) {
        Object[] all = Arrays.copyOf(fields, fields.length + more.length);
        System.arraycopy(more, 0, all, fields.length, more.length);
        return all;
    }

    private void bind(Account a, int platform, String uid) {
        a.binds.put(platform, uid);
        bound.put(platform + ":" + uid, a);
    }

    private static String bindList(Account a) throws JSONException {
        JSONObject list = new JSONObject();
        for (Map.Entry<Integer, String> e : a.binds.entrySet()) list.put(BIND_KEYS.get(e.getKey()), e.getValue());
        return list.toString();
    }

    /** The user behind a platform token; for mobile mail (19) the token is "gameaccount,mail" from a mail login. */
    private String snsUid(int platform, String token) {
        if (platform != 19) return token.isEmpty() ? null : token;
        String mail = tickets.get(token.split(",")[0]);
        return mail != null && token.endsWith("," + mail) ? mail : null;
    }

    /**
     * cmd 44: session is the device id, "0"/"1" the account and player ids; a stale pwd_version is refused.
     * An account waiting to be reset logs in (the SDK then offers the restore); a deleted one is refused.
     */
    private JSONObject quickLogin(JSONObject q) throws JSONException {
        Account a = byAccountId.get(q.optString("0"));
        String version = q.optString("pwd_version");
        if (a == null || !a.playerId.equals(q.optString("1"))) return r(PLAYER_ID_NOT_EXISTS);
        if (gone(a)) return r(ACCOUNT_IS_RESET);
        if (!version.isEmpty() && !version.equals(String.valueOf(a.pwdVersion))) return r(CHECK_PASSWORD_FAIL);
        logout(a);
        a.session = hex(16);
        a.passKey = hex(8);
        a.dssKey = hex(12);
        sessions.put(a.session, a);
        dssKeys.put(a.dssKey, a);
        a.devices.add(a.deviceId = q.optString("session"));
        if (!q.optString("PGSLinkRequest").isEmpty()) a.pgsUid = q.optString("PGSLinkRequest");
        JSONObject r = r(OK, "0", hex(16), "1", a.session, "2", a.passKey, "3", bindList(a), "5", a.dssKey, "6", a.isNew ? "1" : "0");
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
        Account a = guests.get(device);
        if (device.isEmpty()) return r(PARAM_ERROR);
        if (a != null && !gone(a) && a.resetDeadline > 0) return r(ACCOUNT_IS_RESET);
        if (a == null || gone(a)) guests.put(device, a = newAccount());
        return r(OK, with(ids(a), "3", a.ownPassword ? "" : a.password, "4", String.valueOf(a.pwdVersion), "platformId", "9"));
    }

    /** cmd 43: session is "playerId,password". */
    private JSONObject playerIdLogin(JSONObject q) throws JSONException {
        String[] s = q.optString("session").split(",", 2);
        Account a = byPlayerId.get(s[0]);
        if (a == null || gone(a)) return r(PLAYER_ID_NOT_EXISTS);
        if (s.length < 2 || !s[1].equals(a.password)) return r(CHECK_PASSWORD_FAIL);
        if (a.resetDeadline > 0) return r(ACCOUNT_IS_RESET);
        return r(OK, with(ids(a), "3", a.deviceId, "pwd_version", String.valueOf(a.pwdVersion)));
    }

    /** cmd 41/72/132 (132: existing accounts only): session is "token,platformId,1,NOREGID,language"; the token may hold commas. */
    private JSONObject platformLogin(JSONObject q, boolean existingOnly) throws JSONException {
        String[] s = q.optString("session").split(",", -1);
        int platform = s.length < 5 ? -1 : parseInt(s[s.length - 4]);
        String uid = !BIND_KEYS.containsKey(platform) ? null : snsUid(platform, String.join(",", Arrays.copyOf(s, s.length - 4)));
        if (uid == null) return r(AUTH_FAIL);
        Account a = bound.get(platform + ":" + uid);
        if (a != null && !gone(a) && a.resetDeadline > 0) return r(ACCOUNT_IS_RESET);
        if (a == null || gone(a)) {
            if (existingOnly) return r(NOT_BIND);
            bind(a = newAccount(), platform, uid);
        }
        return r(OK, with(ids(a), "5", String.valueOf(a.pwdVersion), "platformId", String.valueOf(platform)));
    }

    /** cmd 36: data is "token,platformId,option,extra" (the token may hold commas); option 1 keeps the other account, 2 moves the bind here. */
    private JSONObject bindPlatform(JSONObject q, Account a) throws JSONException {
        String[] d = q.optString("data").split(",", -1);
        if (d.length < 4) return r(INPUT_BIND_PARAMS_ERROR);
        int platform = parseInt(d[d.length - 3]), option = parseInt(d[d.length - 2]);
        String uid = snsUid(platform, String.join(",", Arrays.copyOf(d, d.length - 3)));
        Account other = bound.get(platform + ":" + uid);
        if (!BIND_KEYS.containsKey(platform)) return r(UNKNOWN_BIND_OPTION);
        if (uid == null) return r(AUTH_FAIL);
        if (a.binds.containsKey(platform) && !a.binds.get(platform).equals(uid)) return r(ALREADY_BIND);
        if (other != null && other != a && !gone(other)) {
            if (option == 1) return bindReply(other, platform, 1);
            if (option != 2) return r(ALREADY_BIND_OTHER);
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
        if (uid == null) return r(NOT_BIND);
        bound.remove(platform + ":" + uid);
        return bindReply(a, platform, 0);
    }

    private static JSONObject bindReply(Account a, int platform, int needRestart) throws JSONException {
        return r(OK, "0", a.accountId, "1", a.playerId, "2", platform, "3", needRestart, "5", bindList(a));
    }

    private static int passwordError(String password) {
        return password.isEmpty() ? PASSWORD_IS_EMPTY : password.matches("[A-Za-z0-9]{6,20}") ? OK : PASSWORD_FORMAT_INVALID;
    }

    /** cmd 70: the player-id (one-click) password; a new password version makes older logins stale. */
    private JSONObject modifyPassword(JSONObject q, Account a) throws JSONException {
        String password = q.optString("password");
        if (passwordError(password) != OK) return r(passwordError(password));
        if (!password.equals(q.optString("confirmPassword"))) return r(PASSWORD_NOT_MATCH);
        a.password = password;
        a.ownPassword = true;
        return r(OK, "pwd_version", String.valueOf(++a.pwdVersion), "password", password);
    }

    private JSONObject nickname(JSONObject q, Account a) throws JSONException {
        String name = q.optString("nickname").trim();
        if (name.isEmpty() || name.length() > 20) return r(INPUT_PARAMS_ERROR);
        return r(OK, "nickname", a.nickname = name);
    }

    /** cmd 125: session is a login session or the device id of a guest account. */
    private JSONObject syncPgs(JSONObject q) throws JSONException {
        Account a = sessions.getOrDefault(q.optString("session"), guests.get(q.optString("session")));
        if (a == null || q.optString("PGSToken").isEmpty()) return r(AUTH_FAIL);
        a.pgsUid = q.optString("PGSToken");
        return r(OK);
    }

    /** cmd 126: ends the session; with canRegret the reset can be taken back for regretCountDownTime seconds (cmd 134). */
    private JSONObject resetAccount(JSONObject q, Account a) throws JSONException {
        if (!a.accountId.equals(q.optString("accountId")) || !a.playerId.equals(q.optString("playerId"))) return r(PARAM_ERROR);
        logout(a);
        if (!q.optBoolean("canRegret")) a.deleted = true;
        else a.resetDeadline = now() + REGRET_SECONDS;
        return a.deleted ? r(OK) : r(OK, "regretCountDownTime", REGRET_SECONDS);
    }

    /** cmd 134: session is a device id that logged in to the account. */
    private JSONObject regretReset(JSONObject q) throws JSONException {
        Account a = byPlayerId.get(q.optString("playerId"));
        if (q.optString("playerId").isEmpty()) return r(REGRET_PLAYERID_IS_EMPTY);
        if (a == null || !a.devices.contains(q.optString("session"))) return r(AUTH_FAIL);
        if (gone(a)) return r(REGRET_RESET_TIMEOUT);
        if (a.resetDeadline == 0) return r(ACCOUNT_NOT_RESET);
        a.resetDeadline = 0;
        return r(OK);
    }

    /** cmd 107: the terms and privacy pages for the game, company and language asked, and when they last changed. */
    private JSONObject userRule(JSONObject q) throws JSONException {
        String query = "?id=" + enc(q.optString("id")) + "&comp=" + enc(q.optString("comp")) + "&lang=" + enc(q.optString("lang"));
        return r(OK, "uURL", baseUrl() + "page/terms" + query, "pURL", baseUrl() + "page/privacy" + query, "time", termsTime, "ptime", privacyTime);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    // ---- verify codes: mail, phone, Twitter PIN ----

    /** Sends a new code to an address; null once today's sends reached the limit. */
    Code sendCode(String address, int length, int dailyLimit, long ttl) {
        Code c = codes.computeIfAbsent(address, k -> new Code());
        if (c.day != now() / 86400) {
            c.day = now() / 86400;
            c.sent = 0;
        }
        if (c.sent >= dailyLimit) return null;
        c.sent++;
        c.code = c.last = digits(length);
        c.prefix = "";
        c.expires = now() + ttl;
        return c;
    }

    /** OK (the code is used up), CHECK_PASSWORD_FAIL for a wrong code, AUTH_FAIL when none is waiting. */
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

    private static String phoneOf(JSONObject q) {
        return q.optString("telephoneNumber").replaceAll("[\\s-]", "");
    }

    /**
     * Sends a code that verifies an address for the account: kind "mail" (cmd 121 action 1), "mojoy"
     * (129 action 1), "phone" (136) or "pass" (139: the verified phone, to make it a login). Status 4
     * (locked) carries dailyLock and lockForever, as these requests read it.
     */
    private JSONObject sendBindCode(Account a, String kind, String address) throws JSONException {
        boolean phone = kind.startsWith("p");
        Account owner = kind.equals("pass") ? bound.get("18:" + address) : null;
        for (Account o : byPlayerId.values()) {
            if (address.equals(o.mails.get(kind)) && !gone(o)) owner = o;
        }
        if (a.verifyFails >= 5) return r(4, "dailyLock", 0, "lockForever", 1);
        if (phone ? !address.matches(PHONE) : !isMail(address)) return r(INPUT_BIND_PARAMS_ERROR);
        if (kind.equals("pass") && !address.equals(a.mails.get("phone"))) return r(NOT_BIND);
        if (owner != null) return r(owner == a ? ALREADY_BIND : ALREADY_BIND_OTHER);
        Code c = sendCode(address, 6, 5, 600);
        if (c == null) return r(4, "dailyLock", 1, "lockForever", 0);
        c.prefix = phone ? "" : "" + (char) ('A' + random.nextInt(26)) + (char) ('A' + random.nextInt(26));
        a.pending.put(kind, address);
        return r(OK, "verifyCodeExpiryTime", 600, "prefix", c.prefix, "messageCount", String.valueOf(5 - c.sent));
    }

    /** cmd 121/129 action 2, 137, 140: the code sent for the address; five wrong codes lock the account's verification. */
    private JSONObject verifyBindCode(JSONObject q, Account a, String kind) throws JSONException {
        String address = a.pending.get(kind);
        int status = address == null || (q.has("telephoneNumber") && !address.equals(phoneOf(q))) ? AUTH_FAIL
                : verifyCode(address, q.optString("verifyCode").trim());
        if (status == CHECK_PASSWORD_FAIL) a.verifyFails++;
        if (status == OK) {
            a.verifyFails = 0;
            a.pending.remove(kind);
            if (kind.equals("pass")) bind(a, 18, address);                  // the phone now logs in to this account (cmd 109)
            else a.mails.put(kind, address);
        }
        return r(status);
    }

    /** cmd 122/130/138: the verified address, today's codes left and the locks. */
    private JSONObject verifyStatus(Account a, String kind) throws JSONException {
        String address = a.mails.getOrDefault(kind, ""), pending = a.pending.getOrDefault(kind, "");
        Code c = codes.get(pending.isEmpty() ? address : pending);
        int sent = c == null || c.day != now() / 86400 ? 0 : c.sent;
        return r(OK, kind.equals("phone") ? "telephoneNumber" : "mail", address, "isVerify", address.isEmpty() ? 0 : 1, "pending", pending,
                "messageCount", String.valueOf(Math.max(0, 5 - sent)), "dailyLock", sent >= 5 ? 1 : 0, "lockForever", a.verifyFails >= 5 ? 1 : 0);
    }

    /** cmd 131 (a verify mail; mode = its type) and 142 (a text): the last message sent to an address. */
    private JSONObject message(String mode, String address, JSONObject q) throws JSONException {
        Code c = codes.get(address);
        return r(OK, "mode", mode, "subtitle", "Verify code for " + address, "msg", c == null ? ""
                : "Your verify code is " + c.prefix + c.last + " (" + q.optString("language_code") + ")");
    }

    /** cmd 141: the area codes texts go to, labelled in the language asked. */
    private static JSONObject areaCodes(JSONObject q) throws JSONException {
        JSONArray list = new JSONArray();
        Locale language = Locale.forLanguageTag(q.optString("language_code").replace('_', '-'));
        for (String[] area : AREA_CODES) list.put("+" + area[0] + " (" + new Locale("", area[1]).getDisplayCountry(language) + ")");
        return r(OK, "areaCodes", list);
    }

    /** cmd 109: telephone login; action 1 gives a robot-check code, 2 texts a code to the phone, 3 logs in with it. */
    private JSONObject telephoneLogin(JSONObject q, int action) throws JSONException {
        String device = q.optString("session"), phone = phoneOf(q);
        Account a = bound.get("18:" + phone);
        if (action == 1) {
            robotCodes.put(device, digits(4));
            return r(OK, "verifyCode", robotCodes.get(device));
        } else if (action == 2) {
            if (!q.optString("verifyCode").equals(robotCodes.remove(device))) return r(CHECK_PASSWORD_FAIL);
            if (!phone.matches(PHONE)) return r(AUTH_FAIL, "platformCode", "INVALID_NUMBER");   // 5: not sent
            if (a != null && !gone(a) && a.resetDeadline > 0) return r(9);  // 9: the number's account is being reset
            Code c = sendCode(phone, 6, 20, 300);
            return c == null ? r(4) : r(OK, "expiry", "300", "messageCount", String.valueOf(c.sent));   // 4: today's messages used up
        } else if (action != 3) {
            return r(UNKNOWN_ACTION);
        }
        int status = verifyCode(phone, q.optString("verifyCode").trim());
        if (status != OK) return r(status);
        if (a == null || gone(a)) bind(a = newAccount(), 18, phone);
        a.devices.add(device);
        return r(OK, "data", obj(with(ids(a), "4", String.valueOf(a.pwdVersion))));
    }

    // ---- mobile-mail accounts: code MAIL_VERIFY until the link its mail carries is opened, then SUCCESS ----

    private JSONObject createMobileMail(JSONObject q) throws JSONException {
        String mail = q.optString("mobilemailaccount").trim(), password = q.optString("mobilemailpassword");
        if (!isMail(mail)) return r(INPUT_PARAMS_ERROR);
        if (passwordError(password) != OK) return r(passwordError(password));
        if (mobileMails.containsKey(mail)) return r(OK, "code", "ACCOUNT_EXIST");
        mobileMails.put(mail, new String[] {password, "0"});
        sendCode(mail, 8, 20, 24 * 3600);
        return r(OK, "code", "MAIL_VERIFY");
    }

    private synchronized boolean activate(String mail, String code) {
        boolean ok = mobileMails.containsKey(mail) && verifyCode(mail, code) == OK;
        if (ok) mobileMails.get(mail)[1] = "1";
        return ok;
    }

    private JSONObject loginMobileMail(JSONObject q) throws JSONException {
        String mail = q.optString("mobilemailaccount").trim(), ticket = hex(8);
        String[] m = mobileMails.get(mail);
        if (m == null) return r(PLAYER_ID_NOT_EXISTS);
        if (!m[0].equals(q.optString("mobilemailpassword"))) return r(PASSWORD_NOT_MATCH);
        if (!m[1].equals("1")) return sendCode(mail, 8, 20, 24 * 3600) == null ? r(PARAM_ERROR) : r(OK, "code", "MAIL_VERIFY");
        tickets.put(ticket, mail);
        return r(OK, "code", "SUCCESS", "gameaccount", ticket);
    }

    /** cmd 83: mails a new password (lastCode of the address). */
    private JSONObject forgotMobileMail(JSONObject q) throws JSONException {
        String mail = q.optString("mobilemailaccount").trim();
        Code c = mobileMails.containsKey(mail) ? sendCode(mail, 8, 5, 24 * 3600) : null;
        if (c == null) return r(mobileMails.containsKey(mail) ? PARAM_ERROR : PLAYER_ID_NOT_EXISTS);
        mobileMails.get(mail)[0] = c.code;
        c.code = null;                                                      // a password, not a code to verify
        return r(OK, "code", "SUCCESS");
    }

    private JSONObject modifyMobileMail(JSONObject q) throws JSONException {
        String[] m = mobileMails.get(q.optString("mobilemailaccount").trim());
        String password = q.optString("newmobilemailpassword");
        if (m == null) return r(PLAYER_ID_NOT_EXISTS);
        if (!m[0].equals(q.optString("mobilemailpassword"))) return r(PASSWORD_NOT_MATCH);
        if (passwordError(password) != OK) return r(passwordError(password));
        m[0] = password;
        return r(OK, "code", "SUCCESS");
    }

    // ---- gifts ----

    /** cmd 61: action 1 redeems a code for a character (once per code and character), action 2 counts its gifts. */
    private JSONObject giftCode(JSONObject q, int action) throws JSONException {
        String character = q.optString("serverID") + "/" + q.optString("characterID"), code = q.optString("giftCode").trim().toUpperCase();
        Integer left = giftCodes.get(code);
        if (q.optString("characterID").isEmpty()) return r(MISS_SOME_CHARACTER_DATA);
        if (action == 2) return r(OK, "giftCount", gifts.getOrDefault(character, 0));
        if (!code.matches("[A-Z0-9]{4,20}")) return r(GIFT_CODE_FORMAT_IS_NOT_CORRECT);
        if (left == null) return r(GIFT_CODE_NOT_FOUND);
        if (redeemed.contains(code + "@" + character)) return r(GIFT_CODE_DUPLICATE);
        if (left <= 0) return r(GIFT_CODE_EXCEEDED_AVAILABLE_COUNT);
        giftCodes.put(code, left - 1);
        redeemed.add(code + "@" + character);
        return r(OK, "giftToken", hex(8), "giftCount", gifts.merge(character, 1, Integer::sum));
    }

    // ---- billing ----

    /** A field the requests spell either serverID or serverId. */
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

    /** The purchase the store signed (SHA1withRSA over originalJson, checked with the key given at billing init), or null. */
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

    private JSONObject itemList() throws JSONException {
        JSONObject list = new JSONObject();
        for (Map.Entry<Integer, String> e : items.entrySet()) list.put(String.valueOf(e.getKey()), e.getValue());
        return list;
    }

    private String itemOf(String productId) {
        for (Map.Entry<Integer, String> e : items.entrySet()) {
            if (e.getValue().equals(productId)) return String.valueOf(e.getKey());
        }
        return "";
    }

    /** The order with this id, store token or store order id. */
    private Order findOrder(String id, String token, String storeOrderId) {
        for (Order o : orders.values()) {
            if (o.id.equals(id) || (!token.isEmpty() && o.token.equals(token)) || (!storeOrderId.isEmpty() && o.storeOrderId.equals(storeOrderId))) return o;
        }
        return null;
    }

    /** The order a signed purchase pays: "order" in the request, else the obfuscatedProfileId (= order id) it was bought with. */
    private Order orderOf(JSONObject q, JSONObject purchase) {
        return orders.get(q.optString("order").isEmpty() ? purchase.optString("obfuscatedProfileId") : q.optString("order"));
    }

    /** Orders delivered to a character, which the game hands out. */
    private int delivered(String serverId, String characterId) {
        int n = 0;
        for (Order o : orders.values()) {
            if (o.state >= 60 && o.serverId.equals(serverId) && o.characterId.equals(characterId)) n++;
        }
        return n;
    }

    private JSONObject orderCount(JSONObject q) throws JSONException {
        return r(OK, "orderListCount", String.valueOf(delivered(field(q, "serverID"), field(q, "characterID"))));
    }

    /** cmd 57 action 23: the items on sale and the paid, unconsumed orders; a key that is no RSA public key, or not the game's, is refused. */
    private JSONObject billingInit(JSONObject q, Account a) throws JSONException {
        JSONObject unconsumed = new JSONObject();
        if (field(q, "serverID").isEmpty() || field(q, "characterID").isEmpty()) return r(MISS_SOME_CHARACTER_DATA);
        String key = q.optString("googleRSAKey");
        if (rsaKey(key) == null || googleKey != null && !googleKey.equals(key)) return r(GOOGLE_RSA_KEY_NOT_MATCH);
        a.rsaKey = key;
        for (Order o : orders.values()) {
            if (o.playerId.equals(a.playerId) && o.state == 2) unconsumed.put(o.id, o.productId);
        }
        return r(OK, "list", itemList(), "s_list", new JSONObject(), "unc_list", unconsumed);
    }

    /** cmd 113 action 20, 124 action 30, 111 action 1; the store purchase is made with ObfuscatedProfileId = the order id. */
    private JSONObject createOrder(JSONObject q, Account a, int itemId) throws JSONException {
        if (!items.containsKey(itemId)) return r(GET_ITEM_INFO_FAIL);
        if (field(q, "serverID").isEmpty() || field(q, "characterID").isEmpty()) return r(MISS_SOME_CHARACTER_DATA);
        for (Order o : orders.values()) {                                   // paid, not delivered: the game must see to that gold first
            if (o.state == 2 && o.playerId.equals(a.playerId) && o.characterId.equals(field(q, "characterID"))) return r(CREATE_HANDLE_LOST_GOLD_EVENT);
        }
        Order o = newOrder(q, a, itemId);
        return r(OK, "ujOrderId", o.id, "productId", o.productId, "designId", String.valueOf(itemId), "ObfuscatedProfileId", o.id,
                "ObfuscatedAccountId", a.accountId);
    }

    private Order newOrder(JSONObject q, Account a, int itemId) {
        Order o = new Order();
        o.id = "UJ" + System.currentTimeMillis() + (++seq);
        o.playerId = a.playerId;
        o.productId = items.get(o.itemId = itemId);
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
            default: return r(UNKNOWN_ACTION);
        }
    }

    /** action 21: a signed purchase pays its order. */
    private JSONObject verifyPurchase(JSONObject q, Account a) throws JSONException {
        JSONObject p = signedPurchase(q, a);
        Order o = p == null ? null : orderOf(q, p), other = p == null ? null : findOrder("", p.optString("purchaseToken"), p.optString("orderId"));
        if (p == null) return r(CHECK_SIGNATURE_FAIL);
        if (o == null) return r(ORDER_NOT_FOUND);
        if (!o.playerId.equals(a.playerId)) return r(BUYER_PLAYER_ID_NOT_MATCH);
        if (!o.productId.equals(productOf(p))) return r(PRODUCT_ID_NOT_MATCH);
        if (o.state >= 60) return r(ALREADY_OFFER_PRODUCT);
        if (other != null && other != o) return r(ALREADY_IN_BILLING_LIST);
        o.state = 2;
        o.token = p.optString("purchaseToken");
        o.storeOrderId = p.optString("orderId");
        return r(OK, "productId", o.productId, "ujOrderId", o.id, "purchaseToken", o.token);
    }

    /** action 22 (signed purchase; c_status = the store's consume result) and 25 (purchase token): delivers a paid order. */
    private JSONObject consume(JSONObject q, Account a, boolean signed) throws JSONException {
        JSONObject p = signed ? signedPurchase(q, a) : null;
        if (signed && p == null) return r(CHECK_SIGNATURE_FAIL);
        Order o = findOrder(q.optString("order"), signed ? p.optString("purchaseToken") : q.optString("token"), "");
        if (o == null || o.state < 2 || !o.playerId.equals(a.playerId)) return r(ORDER_NOT_FOUND);
        int status = o.state >= 60 ? ALREADY_OFFER_PRODUCT : q.optString("c_status").matches("0|8") ? OK : UPDATE_UJ_ORDER_FAIL;  // 8: no longer owned
        if (status == OK) o.state = 60;
        return r(status, "purchaseToken", o.token, "payOrderId", o.storeOrderId, "partyTrack", obj("productId", o.productId, "ujOrderId", o.id),
                "orderListCount", delivered(o.serverId, o.characterId));
    }

    /** action 27: a purchase the store still holds as pending. */
    private JSONObject recordPending(JSONObject q, Account a) throws JSONException {
        JSONObject p = signedPurchase(q, a);
        Order o = p == null ? null : orderOf(q, p);
        if (p == null) return r(CHECK_SIGNATURE_FAIL);
        if (o == null || !o.playerId.equals(a.playerId)) return r(ORDER_NOT_FOUND);
        o.state = Math.max(o.state, 1);
        o.token = p.optString("purchaseToken");
        o.storeOrderId = p.optString("orderId");
        return r(OK, "productId", o.productId, "ujOrderId", o.id, "purchaseToken", o.token);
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
        return r(OK, "orderStateList", states);
    }

    /** cmd 115 action 2: claims a signed reward purchase for the character. */
    private JSONObject claimOrder(JSONObject q, Account a) throws JSONException {
        JSONObject p = signedPurchase(q, a);
        if (p == null) return r(CHECK_SIGNATURE_FAIL);
        Order o = findOrder("", p.optString("purchaseToken"), p.optString("orderId"));
        if (o == null && itemOf(productOf(p)).isEmpty()) return r(GET_ITEM_INFO_FAIL);
        if (o == null) {
            o = newOrder(q, a, Integer.parseInt(itemOf(productOf(p))));
            o.token = p.optString("purchaseToken");
            o.storeOrderId = p.optString("orderId");
        }
        if (o.state >= 60) return r(ALREADY_OFFER_PRODUCT);
        o.state = 100;
        return r(OK, "orderListCount", String.valueOf(delivered(o.serverId, o.characterId)));
    }

    /** cmd 111: OneStore create (1), verify (2: signed like Google's, for the player's open order of that product), count (3), items (4). */
    private JSONObject oneStore(JSONObject q, Account a, int action) throws JSONException {
        switch (action) {
            case 1: return createOrder(q, a, q.optInt("itemId"));
            case 2: break;
            case 3: return orderCount(q);
            case 4: return r(OK, "list", itemList());
            default: return r(UNKNOWN_ACTION);
        }
        JSONObject p = signedPurchase(q, a);
        if (p == null) return r(CHECK_SIGNATURE_FAIL);
        for (Order o : orders.values()) {
            if (o.playerId.equals(a.playerId) && o.state < 60 && o.productId.equals(productOf(p))) {
                o.state = 60;
                return r(OK, "orderListCount", String.valueOf(delivered(o.serverId, o.characterId)));
            }
        }
        return r(ORDER_NOT_FOUND);
    }

    /** cmd 302: the EroLabs wallet stands in empty, as the billing stand-in answers unpaid. */
    private JSONObject eroLabs(JSONObject q, int action) throws JSONException {
        switch (action) {
            case 1: return r(THIRD_WEB_API_ERROR_RESPONSE, "erolabsResultCode", "INSUFFICIENT_ECOIN");
            case 2: return r(OK, "count", String.valueOf(delivered(field(q, "serverID"), field(q, "characterID"))));
            case 3: return r(OK, "ecoin", "0");
            case 4: return findOrder("", q.optString("token"), "") == null ? r(ORDER_NOT_FOUND) : r(OK);
            default: return r(UNKNOWN_ACTION);
        }
    }

    /** cmd 86: the web billing page of the logged-in player, if keys (the pass key) and playerid match the session. */
    private JSONObject webBillingToken(JSONObject q, Account a) throws JSONException {
        if (!q.optString("keys").equals(a.passKey) || !q.optString("playerid").equals(a.playerId)) {
            return r(AUTH_FAIL, "errmsg", "keys or playerid do not match the session");
        }
        return r(OK, "gameid", q.optString("gameid"), "playerid", a.playerId, "url", baseUrl() + "page/billing?gameid=" + enc(q.optString("gameid"))
                + "&playerid=" + a.playerId + "&lan=" + enc(q.optString("lan")) + "&itemid=" + enc(q.optString("itemid")) + "&token=" + hex(8));
    }
}
