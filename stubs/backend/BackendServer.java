/*
 * Stand-in for the app's backend web API, which is not available here. It answers the calls the app makes
 * (shared/notes/protocol.md §2) with the reply shapes its projections read (§3), on the JDK's own HTTP server,
 * with state in memory seeded from seed.json (read as the class-path resource /backend/seed.json, else from the
 * file stubs/backend/seed.json). Each start() reseeds. Start: BackendServer.start(18080); stop: BackendServer.stop().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class BackendServer implements HttpHandler {

    // Protocol values, the same as in src/main/res/values/protocol.xml (param, object and key names there equal
    // their values, so the code below uses those words directly).
    static final String PREFIX = "/api/", EXT = ".json", SECRET = "dev-secret", BOUNDARY_TOKEN = "ZvkB0undaryQ7x",
            REGISTER = "/register";
    static final int NORMAL = 1, QUIZ = 2, INFO = 4, QR = 6, CODE = 7, KEY = 8, QUIZREPEAT = 9, MULTIFIELD = 12; // R.integer.challenge_*
    static final String[] TYPE_NAMES = {"", "normal", "quiz", "prediction", "info", "api", "qr", "code", "key",
            "quizrepeat", "poll", "invitation", "multifield", "personality_quiz"};
    static final Set<String> ACTIONS = new HashSet<>(Arrays.asList("login", "login_api", "update_user",
            "validate_session", "join", "claim", "accept", "bookmark", "rate", "follow", "comment", "delete_claim",
            "purchase", "redeem"));
    private static final String INSTANCE = "backend.BackendServer.instance"; // one server per JVM, whatever loader
    private static HttpServer running;
    static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** Starts a fresh server (state reseeded) on localhost:port, stopping one that is running. */
    public static synchronized void start(int port) throws IOException {
        stop();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", new BackendServer(port));
        s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
        s.start();
        System.getProperties().put(INSTANCE, running = s);
    }

    public static synchronized void stop() {
        Object s = System.getProperties().remove(INSTANCE);
        if (s instanceof HttpServer) ((HttpServer) s).stop(0);
        if (running != null && running != s) running.stop(0);
        running = null;
    }

    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    static final class Req {
        String method, path;
        final Map<String, String> p = new HashMap<>();
        byte[] file;
        JSONObject me;
        String get(String k) { return p.get(k); }
    }

    private final String base;
    private final Map<String, Map<Integer, JSONObject>> db = new HashMap<>();
    private final Set<String> rel = new LinkedHashSet<>(); // "userId kind objectId", e.g. "1 join 21"
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int nextId = 1000;

    private BackendServer(int port) throws IOException {
        base = "http://localhost:" + port + "/";
        InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json");
        if (in == null) in = new FileInputStream(new File("stubs/backend/seed.json"));
        try (InputStream s = in) {
            JSONObject seed = new JSONObject(new String(s.readAllBytes(), StandardCharsets.UTF_8));
            for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                String table = it.next();
                JSONArray rows = seed.getJSONArray(table);
                for (int i = 0; i < rows.length(); i++) {
                    if (table.equals("relations")) rel.add(rows.getString(i));
                    else t(table).put(rows.getJSONObject(i).getInt("id"), rows.getJSONObject(i));
                }
            }
            collectImages(seed);
        } catch (JSONException e) {
            throw new IOException("bad seed.json", e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange x) throws IOException {
        byte[] out;
        String type = "application/json; charset=UTF-8";
        int status = 200;
        try {
            synchronized (this) {
                Req r = parse(x);
                if (r.path.startsWith("/images/") && images.containsKey(r.path.substring(8))) {
                    out = images.get(r.path.substring(8));
                    type = out.length > 1 && out[0] == (byte) 0xFF && out[1] == (byte) 0xD8 ? "image/jpeg" : "image/png";
                } else if (r.path.equals(REGISTER)) {
                    out = registerPage(r).getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=UTF-8";
                } else if (r.path.startsWith(PREFIX) && r.path.endsWith(EXT)) {
                    out = api(r).toString().replace(BOUNDARY_TOKEN, "").getBytes(StandardCharsets.UTF_8);
                } else {
                    status = 404;
                    out = "not found".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                }
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    private Req parse(HttpExchange x) throws IOException {
        Req r = new Req();
        r.method = x.getRequestMethod();
        r.path = x.getRequestURI().getRawPath();
        boolean browser = r.path.equals(REGISTER); // a real form post: fully encoded
        if (x.getRequestURI().getRawQuery() != null) form(x.getRequestURI().getRawQuery(), r.p, browser);
        byte[] body = x.getRequestBody().readAllBytes();
        String ct = x.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0) return r;
        if (ct != null && ct.toLowerCase().startsWith("multipart/")) multipart(body, ct, r);
        else form(new String(body, StandardCharsets.UTF_8), r.p, browser);
        return r;
    }

    /** The app percent-encodes query and form values (a space as %20); a browser's form sends a space as '+'.
     *  %XX is decoded where it is well formed. */
    static void form(String s, Map<String, String> m, boolean browser) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = dec(i < 0 ? kv : kv.substring(0, i), browser);
            m.put(k, dec(i < 0 ? "" : kv.substring(i + 1), browser));
        }
    }

    static String dec(String s, boolean plus) {
        if (plus) s = s.replace('+', ' ');
        if (s.indexOf('%') < 0) return s;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Tolerant of the client's quirks (§1.7): a CRLF before the first boundary, per-part Content-Length
     *  (ignored), empty parts, a declared file type that does not match the bytes. */
    static void multipart(byte[] body, String contentType, Req r) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            if (part.startsWith("\r\n")) part = part.substring(2);
            if (part.endsWith("\r\n")) part = part.substring(0, part.length() - 2);
            int h = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(h < 0 ? "" : part.substring(0, h));
            if (part.startsWith("--") || !m.find()) continue;
            byte[] value = part.substring(h + 4).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, h).contains("filename=")) r.file = value;
            else r.p.put(m.group(1), new String(value, StandardCharsets.UTF_8));
        }
    }

    private JSONObject api(Req r) {
        String[] s = r.path.substring(PREFIX.length(), r.path.length() - EXT.length()).split("/");
        try {
            String key = r.get("session_key");
            if (key != null && !key.isEmpty() && !key.equals("null")) {
                Integer uid = sessions.get(key);
                if (uid == null || user(uid) == null) throw new Fail(401, "Invalid session, please sign in again");
                r.me = user(uid);
            }
            JSONObject res = s.length == 1 && ACTIONS.contains(s[0]) ? action(s[0], r) : data(s, r);
            if (!res.has("code")) res.put("code", 200);
            return res;
        } catch (Fail f) {
            return o("code", f.code, "error", f.getMessage());
        } catch (Exception e) {
            return o("code", 500, "error", "Server error: " + e);
        }
    }

    // ---------------------------------------------------------------- actions

    private JSONObject action(String a, Req r) throws JSONException {
        switch (a) {
            case "login": {
                secret(r);
                JSONObject u = byEmail(r.get("email"));
                if (u == null || !u.optString("password").equals(r.get("password")))
                    throw new Fail(401, "Wrong e-mail or password");
                return loginReply(u);
            }
            case "login_api": {
                secret(r);
                String fb = r.get("fb_id"), email = r.get("email");
                JSONObject u = null;
                for (JSONObject c : all("users")) if (fb != null && fb.equals(c.optString("fb_id", null))) u = c;
                if (u == null) u = byEmail(email);
                if (u == null) u = newUser(email, r.get("username"));
                if (fb != null && !u.has("fb_id")) u.put("fb_id", fb);
                return loginReply(u);
            }
            case "validate_session":
                secret(r);
                return o("bundle_id", pos(need(r).optInt("bundle_id")), "master_id", first("masters"), "user_id", id(r.me));
            case "update_user":
                need(r).put("device_token", r.get("device_token"));
                return o();
            case "join": {
                int me = id(need(r));
                JSONObject g = must("games", r.get("type_id"), "Game not found");
                if (expired(g)) throw new Fail(410, "This game has expired");
                if (gameLocked(g, me)) throw new Fail(403, "This game is locked");
                link(me, "join", id(g), true);
                return o("id", id(g), "joined", true);
            }
            case "accept": {
                int me = id(need(r));
                JSONObject c = must("challenges", r.get("type_id"), "Challenge not found");
                if (expired(c)) throw new Fail(410, "This challenge has expired");
                if (locked(c, me)) throw new Fail(403, "This challenge is locked");
                link(me, "accept", id(c), true);
                return o("id", id(c), "accepted", true);
            }
            case "bookmark": {
                int me = id(need(r));
                JSONObject c = must("challenges", r.get("type_id"), "Challenge not found");
                boolean on = !"false".equals(r.get("flag"));
                link(me, "bookmark", id(c), on);
                return o("id", id(c), "bookmarked", on);
            }
            case "rate": {
                int me = id(need(r));
                boolean claim = "claim".equals(r.get("type"));
                if (!claim && !"challenge".equals(r.get("type"))) throw new Fail(400, "Unknown type: " + r.get("type"));
                JSONObject target = must(claim ? "claims" : "challenges", r.get("type_id"), "Not found");
                String kind = claim ? "like_claim" : "like_challenge";
                boolean liked = !has(me, kind, id(target));
                link(me, kind, id(target), liked);
                if (claim && liked) notify(target.optInt("user_id"), me, "claim", id(target), target.optInt("challenge_id"),
                        r.me.optString("name") + " likes your claim");
                return o("like_no", count(kind, id(target)), "points", target.optInt("points"), "rated_like", liked);
            }
            case "follow": {
                int me = id(need(r));
                JSONObject u = must("users", r.get("type_id"), "User not found");
                if (id(u) == me) throw new Fail(400, "You cannot follow yourself");
                boolean on = !has(me, "follow", id(u));
                link(me, "follow", id(u), on);
                if (on) notify(id(u), me, "user", me, null, r.me.optString("name") + " started following you");
                return o("followed", on);
            }
            case "comment": {
                int me = id(need(r));
                String type = r.get("type"), text = r.get("content") == null ? "" : r.get("content").trim();
                if (!Arrays.asList("challenge", "claim", "game").contains(type)) throw new Fail(400, "Unknown type: " + type);
                JSONObject target = must(type + "s", r.get("type_id"), "Not found");
                if (text.isEmpty()) throw new Fail(422, "The comment is empty");
                int cid = nextId++;
                t("comments").put(cid, o("id", cid, "user_id", me, "type", type, "target", id(target), "message", text, "created_at", now()));
                if (type.equals("claim")) notify(target.optInt("user_id"), me, "claim", id(target), target.optInt("challenge_id"),
                        r.me.optString("name") + " commented on your claim");
                return o("id", cid);
            }
            case "claim":
                secret(r);
                return claim(r);
            case "delete_claim": {
                int me = id(need(r));
                JSONObject cl = must("claims", r.get("type_id"), "Claim not found");
                if (cl.optInt("user_id") != me) throw new Fail(403, "You can only delete your own claims");
                t("claims").remove(id(cl));
                r.me.put("points", r.me.optInt("points") - cl.optInt("points"));
                return o("id", id(cl));
            }
            case "purchase": {
                int me = id(need(r));
                JSONObject item = must("store", r.get("type_id"), "Item not found");
                int price = item.optInt("price"), available = r.me.optInt("points") - r.me.optInt("points_spent");
                if (item.optInt("quantity_left") <= 0) throw new Fail(409, "Sorry, " + item.optString("name") + " is sold out");
                if (available < price)
                    throw new Fail(402, "Not enough points: " + item.optString("name") + " costs " + price + ", you have " + available);
                item.put("quantity_left", item.optInt("quantity_left") - 1);
                r.me.put("points_spent", r.me.optInt("points_spent") + price);
                int pid = nextId++;
                t("purchases").put(pid, o("id", pid, "user_id", me, "item_id", id(item), "created_at", now()));
                return o("purchase_id", pid, "item_id", id(item), "points_available", available - price);
            }
            case "redeem": {
                int me = id(need(r));
                JSONObject pu = must("purchases", r.get("type_id"), "Purchase not found");
                if (pu.optInt("user_id") != me) throw new Fail(403, "This is not your purchase");
                if (pu.has("used_at")) throw new Fail(409, "This item was already redeemed on " + pu.optString("used_at"));
                pu.put("used_at", now());
                return o("purchase_id", id(pu), "used_at", pu.optString("used_at"));
            }
            default:
                throw new Fail(404, "Unknown action " + a);
        }
    }

    private JSONObject claim(Req r) throws JSONException {
        JSONObject u = need(r);
        int me = id(u);
        JSONObject c = must("challenges", r.get("challenge_id"), "Challenge not found");
        int cid = id(c), type = c.optInt("type_id");
        String text = r.get("comment") == null ? "" : r.get("comment").trim();
        if (type == INFO) throw new Fail(400, "This challenge cannot be completed");
        if (expired(c)) throw new Fail(410, "This challenge has expired");
        if (locked(c, me)) throw new Fail(403, "This challenge is locked");
        if (!c.optBoolean("repeat") && !claims(x -> x.optInt("challenge_id") == cid && x.optInt("user_id") == me).isEmpty())
            throw new Fail(409, "You have already completed this challenge");
        if (c.optBoolean("photo_only") && r.file == null) throw new Fail(422, "A photo is required");
        int id = nextId; // taken below, once the claim is accepted
        JSONObject cl = o("id", id, "user_id", me, "challenge_id", cid, "created_at", now());
        boolean correct = true;
        String correctText = null;
        JSONObject tag = null;
        JSONArray options = c.optJSONArray("options");
        if (options != null) { // quiz, quiz-repeat, poll, prediction, personality quiz
            Set<String> chosen = new LinkedHashSet<>();
            if (r.get("quiz_option_id") != null) chosen.add(r.get("quiz_option_id"));
            if (r.get("quiz_option_id_list") != null) {
                JSONArray l = new JSONArray(r.get("quiz_option_id_list"));
                for (int i = 0; i < l.length(); i++) chosen.add(l.getJSONObject(i).optString("id"));
            }
            if (chosen.isEmpty()) throw new Fail(422, "Please choose an option");
            Set<String> right = new LinkedHashSet<>(), titles = new LinkedHashSet<>(), valid = new HashSet<>();
            List<String> rightTitles = new ArrayList<>();
            for (JSONObject opt : list(options)) {
                valid.add(opt.optString("id"));
                if (opt.optBoolean("correct")) { right.add(opt.optString("id")); rightTitles.add(opt.optString("title")); }
                if (chosen.contains(opt.optString("id"))) { titles.add(opt.optString("title")); tag = opt.optJSONObject("tag"); }
            }
            if (!valid.containsAll(chosen)) throw new Fail(422, "Unknown option");
            if (type == QUIZ || type == QUIZREPEAT) {
                correct = right.equals(chosen);
                correctText = String.join(", ", rightTitles);
            }
            cl.put("option_ids", new JSONArray(chosen));
            if (text.isEmpty()) text = String.join(", ", titles);
        } else if (type == KEY || type == CODE || type == QR) {
            Map<String, String> qr = new HashMap<>(); // a scanned QR code is a link: ...?id={challenge}&code={answer}
            if (type == QR && text.contains("?")) form(text.substring(text.indexOf('?') + 1), qr, true);
            if (c.has("answer") && !c.optString("answer").equalsIgnoreCase(qr.getOrDefault("code", text)))
                throw new Fail(422, type == KEY ? "Wrong answer" : type == CODE ? "Incorrect code: " + text : "Unknown QR code");
        } else if (type == MULTIFIELD) {
            cl.put("entries", entries(c, r.get("entries")));
        } else if (text.isEmpty() && r.file == null && type == NORMAL) throw new Fail(422, "Please write something");
        if (!text.isEmpty()) cl.put("text", text);
        if (r.file != null) {
            String name = "claim" + id + (r.file.length > 1 && r.file[0] == (byte) 0xFF && r.file[1] == (byte) 0xD8 ? ".jpg" : ".png");
            images.put(name, r.file);
            cl.put("image", name);
        }
        int points = correct ? c.optInt("points") : 0;
        cl.put("points", points).put("correct", correct);
        t("claims").put(nextId++, cl);
        u.put("points", u.optInt("points") + points);
        link(me, "accept", cid, true);
        link(me, "join", c.optInt("game_id"), true);
        JSONArray unlocked = new JSONArray(), items = new JSONArray();
        JSONArray unlocks = c.optJSONArray("unlocks");
        for (int i = 0; unlocks != null && i < unlocks.length(); i++) {
            link(me, "unlock", unlocks.getInt(i), true);
            unlocked.put(o("id", unlocks.getInt(i)));
        }
        boolean unlockedGame = c.has("unlocks_game") && !has(me, "unlock_game", c.optInt("unlocks_game"));
        if (unlockedGame) link(me, "unlock_game", c.optInt("unlocks_game"), true);
        for (JSONObject rw : all("rewards"))
            if (correct && rw.optInt("challenge_id") == cid && !has(me, "earn", id(rw))) {
                link(me, "earn", id(rw), true);
                items.put(o("name", rw.optString("name"), "image_large", url(rw.optString("image")), "description_after", rw.optString("description")));
            }
        for (Integer f : who("follow", me))
            notify(f, me, "claim", id, cid, u.optString("name") + " completed " + c.optString("title"));
        String img = url(cl.optString("image", null));
        return o("claimId", id, "imageLarge", img, "challenge_id", cid, "type_id", type,
                "completion_message", c.optString("completion_message", null), "points", points,
                "correct_answer_text", correctText, "correct_answer", correct, "unlockedGame", unlockedGame,
                "unlockedChallenge", unlocked.length() > 0, "unlockedChallenges", unlocked, "items", items,
                "tag", tag == null ? null : o("name", tag.optString("name"), "image", url(tag.optString("image")),
                        "description", tag.optString("description")));
    }

    /** Checks the multi-field entries ([{"field_id","field_entry"}]) against the challenge's fields. */
    private JSONArray entries(JSONObject c, String json) throws JSONException {
        Map<String, String> given = new HashMap<>();
        if (json != null) for (JSONObject e : list(new JSONArray(json))) given.put(e.optString("field_id"), e.optString("field_entry").trim());
        JSONArray out = new JSONArray();
        for (JSONObject f : list(c.optJSONArray("fields"))) {
            String v = given.getOrDefault(f.optString("id"), ""), title = f.optString("title"), type = f.optString("type");
            if (v.isEmpty()) {
                if (f.optBoolean("required")) throw new Fail(422, "Please fill in: " + title);
                continue;
            }
            JSONObject e = o("field_id", f.optInt("id"), "field_title", title, "field_type", type, "text", v);
            try {
                switch (type) {
                    case "INTEGER": Long.parseLong(v); break;
                    case "FLOAT": Double.parseDouble(v); break;
                    case "CALENDAR": {
                        SimpleDateFormat d = new SimpleDateFormat(v.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
                        d.setLenient(false);
                        d.parse(v);
                        e.put("date_time", v);
                        break;
                    }
                    case "OPTION": {
                        JSONObject opt = null;
                        for (JSONObject x : list(f.optJSONArray("options"))) if (x.optString("id").equals(v)) opt = x;
                        if (opt == null) throw new NumberFormatException();
                        e.put("option_id", opt.optInt("id")).put("text", opt.optString("title"));
                        break;
                    }
                    default:
                }
            } catch (NumberFormatException | ParseException ex) {
                throw new Fail(422, "Invalid value for " + title + ": " + v);
            }
            out.put(e);
        }
        return out;
    }

    // ---------------------------------------------------------------- reads

    private JSONObject data(String[] s, Req r) throws JSONException {
        // [scope/scopeId/]object or object/id (protocol.md §1.2); "notifications/unread" is a scope without id
        boolean idForm = s.length == 2 && s[1].matches("-?\\d+");
        String scope = s.length >= 3 || (s.length == 2 && !idForm) ? s[0] : null, sid = s.length >= 3 ? s[1] : null;
        String obj = s.length >= 3 ? s[2] : s.length == 2 && !idForm ? s[1] : s[0], oid = idForm ? s[1] : null;
        Integer me = r.me == null ? null : id(r.me);
        int sc = toInt(sid);
        switch (obj) {
            case "masters":
            case "bundles": {
                List<JSONObject> bs = all("bundles");
                if ("masters".equals(scope)) bs.removeIf(b -> b.optInt("master_id") != sc);
                if ("latest".equals(r.get("type"))) bs.sort(Comparator.comparing((JSONObject b) -> b.optString("created_at")).reversed());
                return page(r, map(bs, this::bundleItem));
            }
            case "categories": {
                List<JSONObject> cs = all("categories");
                cs.removeIf(c -> !inScope(bundle(c.optInt("bundle_id")), scope, sc));
                return page(r, map(cs, c -> o("id", id(c), "title", c.optString("title"), "description", c.optString("description"), "icon", url(c.optString("icon")))));
            }
            case "games":
                return games(r, scope, sc, me);
            case "challenges":
                if (oid != null) return challenge(must("challenges", oid, "Challenge not found"), me);
                return page(r, map(challenges(c -> inScope(c, scope, sc) && matches(c, r.get("keywords"))), c -> challenge(c, me)));
            case "accepts":
            case "bookmarks": {
                String kind = obj.equals("accepts") ? "accept" : "bookmark";
                return page(r, map(challenges(c -> has(sc, kind, id(c)) && inParams(c, r)
                        && (kind.equals("bookmark") || c.optBoolean("repeat") || claims(x -> x.optInt("challenge_id") == id(c) && x.optInt("user_id") == sc).isEmpty())),
                        c -> challenge(c, me)));
            }
            case "bonus_challenge": {
                JSONObject b = bundle(sc);
                if (b == null || !b.has("bonus_challenge")) throw new Fail(500, "There is no bonus challenge");
                return challenge(must("challenges", b.optString("bonus_challenge"), "Challenge not found"), me);
            }
            case "claims": {
                if (oid != null) return claimItem(must("claims", oid, "Claim not found"), me);
                int user = toInt(r.get("user_id"));
                return page(r, map(claims(cl -> inScope(cl, scope, sc) && (user <= 0 || cl.optInt("user_id") == user)
                        && (!"image".equals(r.get("filter")) || cl.has("image"))), cl -> claimItem(cl, me)));
            }
            case "comments": {
                if (scope == null) throw new Fail(400, "Comments need a game, challenge or claim");
                String type = scope.substring(0, scope.length() - 1);
                return page(r, map(comments(type, sc), this::commentItem));
            }
            case "users":
                if ("teams".equals(scope)) { // a team's profile: the team, then its members
                    JSONObject tm = must("teams", sid, "Team not found");
                    return page(r, map(users(u -> u.optInt("team_id") == sc), u -> person(u, me))).put("team", o("id", id(tm),
                            "name", tm.optString("name"), "image", url(tm.optString("image")), "description", tm.optString("description")));
                }
                return profile(must("users", oid, "User not found"), me);
            case "widget": {
                JSONObject u = must("users", sid, "User not found");
                int balance = u.optInt("points") - u.optInt("points_spent"); // what the user has to spend
                return o("name", u.optString("name"), "photo_small", url(u.optString("photo")), "points", balance,
                        "points_available", balance);
            }
            case "followers":
                return page(r, map(users(u -> has(id(u), "follow", sc)), u -> person(u, me)));
            case "following":
                return page(r, map(users(u -> has(sc, "follow", id(u))), u -> person(u, me)));
            case "notifications": {
                int uid = id(need(r));
                List<JSONObject> ns = all("notifications");
                ns.removeIf(n -> n.optInt("user_id") != uid);
                ns.sort(Comparator.comparing((JSONObject n) -> n.optString("created_at")).thenComparing(n -> id(n)).reversed());
                JSONObject res = page(r, map(ns, this::notificationItem));
                int[] shown = range(r, ns.size());
                for (JSONObject n : ns.subList(shown[0], shown[1])) n.put("read", true); // listed means seen
                return res;
            }
            case "unread": {
                int uid = id(need(r));
                return o("unread", (int) all("notifications").stream().filter(n -> n.optInt("user_id") == uid && !n.optBoolean("read")).count());
            }
            case "teams": {
                List<JSONObject> ts = all("teams");
                String kw = r.get("keywords");
                ts.removeIf(tm -> !inScope(bundle(tm.optInt("bundle_id")), scope, sc)
                        || (kw != null && !tm.optString("name").toLowerCase().contains(kw.toLowerCase().trim())));
                return page(r, map(ts, tm -> o("id", id(tm), "name", tm.optString("name"), "image", url(tm.optString("image")),
                        "description", tm.optString("description"), "member_no", users(u -> u.optInt("team_id") == id(tm)).size())));
            }
            case "score":
                return score(r, scope, sc, me);
            case "store": {
                List<JSONObject> items = all("store");
                items.removeIf(i -> !inScope(bundle(i.optInt("bundle_id")), scope, sc));
                return page(r, map(items, this::storeItem));
            }
            case "purchases": {
                int uid = "users".equals(scope) ? sc : id(need(r));
                int b = "bundles".equals(scope) ? sc : toInt(r.get("bundle_id"));
                List<JSONObject> ps = all("purchases");
                ps.removeIf(p -> p.optInt("user_id") != uid || (b > 0 && get("store", p.optInt("item_id")).optInt("bundle_id") != b));
                return page(r, map(ps, this::purchaseItem));
            }
            case "rewards": {
                int uid = "users".equals(scope) ? sc : r.get("user_id") != null && toInt(r.get("user_id")) > 0 ? toInt(r.get("user_id")) : me == null ? 0 : me;
                List<JSONObject> rs = all("rewards");
                rs.removeIf(rw -> !inScope(bundle(rw.optInt("bundle_id")), scope, sc));
                return page(r, map(rs, rw -> rewardItem(rw, uid)));
            }
            case "alerts": {
                List<JSONObject> as = all("alerts");
                as.removeIf(a -> !inScope(bundle(a.optInt("bundle_id")), scope, sc));
                return page(r, map(as, a -> o("id", id(a), "title", a.optString("title"), "message", a.optString("message"),
                        "image", url(a.optString("image")), "url", a.optString("url"), "created_at", a.optString("created_at"))));
            }
            default:
                throw new Fail(404, "Unknown request " + String.join("/", s));
        }
    }

    private JSONObject games(Req r, String scope, int sc, Integer me) throws JSONException {
        JSONObject b = "bundles".equals(scope) ? bundle(sc) : null;
        if ("bundles".equals(scope) && b == null) throw new Fail(404, "Bundle not found");
        int cat = toInt(r.get("category_id"));
        List<JSONObject> gs = all("games");
        gs.removeIf(g -> !inScope(bundle(g.optInt("bundle_id")), scope, sc) || (cat > 0 && g.optInt("category_id") != cat));
        JSONObject res = page(r, map(gs, g -> {
            int gid = id(g);
            List<JSONObject> cs = challenges(c -> c.optInt("game_id") == gid);
            Set<Integer> done = new HashSet<>();
            claims(cl -> me != null && cl.optInt("user_id") == me && get("challenges", cl.optInt("challenge_id")).optInt("game_id") == gid)
                    .forEach(cl -> done.add(cl.optInt("challenge_id")));
            return o("id", gid, "title", g.optString("title"), "description", g.optString("description"),
                    "expired_at", g.optString("expired_at", null), "created_at", g.optString("created_at"),
                    "banner", url(g.optString("banner")), "icon", url(g.optString("icon")), "private", g.optBoolean("private"),
                    "unlockable", gameLocked(g, me == null ? 0 : me), "expired", expired(g), "challenge_no", cs.size(),
                    "claim_no", claims(cl -> get("challenges", cl.optInt("challenge_id")).optInt("game_id") == gid).size(),
                    "player_no", count("join", gid), "joined", me != null && has(me, "join", gid), "challenge_completed", done.size());
        }));
        if (b != null) res.put("bundle", o("id", id(b), "title", b.optString("title"), "description", b.optString("description"),
                "image", url(b.optString("icon")), "private", b.optBoolean("private"), "team_enabled", b.optBoolean("team_enabled")));
        JSONObject c = get("categories", cat);
        if (c != null) res.put("category", o("id", id(c), "name", c.optString("title"), "description", c.optString("description"), "image", url(c.optString("icon"))));
        JSONObject tm = r.me == null ? null : get("teams", r.me.optInt("team_id"));
        if (tm != null && (b == null || tm.optInt("bundle_id") == id(b)))
            res.put("team", o("id", id(tm), "name", tm.optString("name"), "image", url(tm.optString("image")), "description", tm.optString("description")));
        return res;
    }

    private JSONObject score(Req r, String scope, int sc, Integer me) throws JSONException {
        String start = periodStart(r.get("type"));
        int bundleId = "bundles".equals(scope) ? sc : 0;
        Map<Integer, Integer> pts = new LinkedHashMap<>();
        for (JSONObject u : all("users")) pts.put(id(u), start == null ? u.optInt("points") : 0);
        if (start != null) for (JSONObject cl : claims(cl -> cl.optString("created_at").compareTo(start) >= 0))
            if (bundleId <= 0 || bundleOf(cl) == bundleId) pts.merge(cl.optInt("user_id"), cl.optInt("points"), Integer::sum);
        boolean teams = "teams".equals(scope) || r.p.containsKey("team_id"); // team boards: ListTeamScoreFragment
        List<JSONObject> board = new ArrayList<>();
        int target;
        if (!teams) {
            List<JSONObject> us = all("users");
            us.sort(Comparator.comparing((JSONObject u) -> -pts.get(id(u))).thenComparing(u -> id(u)));
            for (JSONObject u : us) {
                JSONObject tm = get("teams", u.optInt("team_id"));
                board.add(o("user_id", id(u), "alias", u.optString("alias", u.optString("name")), "name", u.optString("name"),
                        "description", tm == null ? null : tm.optString("name"), "photo_large", url(u.optString("photo")),
                        "photo_small", url(u.optString("photo")), "points", pts.get(id(u)), "rank", board.size() + 1));
            }
            target = toInt(r.get("user_id")) > 0 ? toInt(r.get("user_id")) : me == null ? 0 : me;
        } else {
            List<JSONObject> ts = all("teams");
            ts.removeIf(tm -> bundleId > 0 && tm.optInt("bundle_id") != bundleId);
            Map<Integer, Integer> tp = new HashMap<>();
            for (JSONObject tm : ts) tp.put(id(tm), users(u -> u.optInt("team_id") == id(tm)).stream().mapToInt(u -> pts.get(id(u))).sum());
            ts.sort(Comparator.comparing((JSONObject tm) -> -tp.get(id(tm))).thenComparing(tm -> id(tm)));
            for (JSONObject tm : ts)
                board.add(o("team_id", id(tm), "name", tm.optString("name"), "image", url(tm.optString("image")),
                        "points", tp.get(id(tm)), "rank", board.size() + 1));
            target = "teams".equals(scope) ? sc : toInt(r.get("team_id"));
        }
        String key = teams ? "team_id" : "user_id";
        int at = -1;
        for (int i = 0; i < board.size(); i++) if (board.get(i).optInt(key) == target) at = i;
        List<JSONObject> mine = at < 0 ? new ArrayList<>() : teams ? board.subList(at, at + 1)
                : board.subList(Math.max(0, at - 1), Math.min(board.size(), at + 2));
        return o("board", new JSONArray(board), teams ? "team_board" : "user_board", new JSONArray(mine));
    }

    // ---------------------------------------------------------------- reply items

    private JSONObject challenge(JSONObject c, Integer me) {
        int id = id(c), m = me == null ? 0 : me;
        List<JSONObject> cl = claims(x -> x.optInt("challenge_id") == id);
        List<JSONObject> mine = cl.stream().filter(x -> x.optInt("user_id") == m).collect(Collectors.toList());
        boolean claimed = !mine.isEmpty();
        String img = url(c.optString("image"));
        JSONArray options = new JSONArray(), photos = new JSONArray(), medias = new JSONArray();
        List<String> right = new ArrayList<>();
        for (JSONObject opt : list(c.optJSONArray("options"))) {
            String oid = opt.optString("id");
            Predicate<JSONObject> chose = x -> String.valueOf(x.optJSONArray("option_ids")).contains("\"" + oid + "\"");
            if (opt.optBoolean("correct")) right.add(opt.optString("title"));
            options.put(o("id", oid, "title", opt.optString("title"), "image", url(opt.optString("image")),
                    "answer_no", (int) cl.stream().filter(chose).count(), "answered", mine.stream().anyMatch(chose),
                    "correct", claimed && opt.optBoolean("correct")));
        }
        for (JSONObject x : cl) if (x.has("image") && photos.length() < 3) {
            String p = url(x.optString("image"));
            photos.put(o("claim_id", id(x), "photo_large", p, "photo_medium", p, "photo_small", p, "photo_type", "image"));
        }
        for (JSONObject md : list(c.optJSONArray("medias"))) medias.put(o("url", url(md.optString("url")), "type", md.optString("type")));
        boolean quiz = c.optInt("type_id") == QUIZ || c.optInt("type_id") == QUIZREPEAT;
        return o("id", id, "title", c.optString("title"), "description", c.optString("description"), "type", typeName(c),
                "type_id", c.optInt("type_id"), "points", c.has("points") ? c.optInt("points") : null,
                "image_large", img, "image_medium", img, "image_small", img, "image_type", img == null ? null : "image",
                "footnote", c.optString("footnote", null), "completion_message", c.optString("completion_message", null),
                "latitude", c.optString("latitude", null), "longitude", c.optString("longitude", null),
                "expired_at", c.optString("expired_at", null), "updated_at", c.optString("updated_at", c.optString("created_at")),
                "created_at", c.optString("created_at"), "repeat", c.optBoolean("repeat"), "unlockable", c.optBoolean("unlockable"),
                "location_only", c.optBoolean("location_only"), "photo_only", c.optBoolean("photo_only"), "expired", expired(c),
                "accept_no", count("accept", id), "claim_no", cl.size(), "comment_no", comments("challenge", id).size(),
                "like_no", count("like_challenge", id), "accepted", has(m, "accept", id) || has(m, "unlock", id),
                "bookmarked", has(m, "bookmark", id), "claimed", claimed, "rated_like", has(m, "like_challenge", id),
                "correct_answer", claimed && mine.get(0).optBoolean("correct"), "claim_photos", photos, "quiz_options", options,
                "multi_select", c.optBoolean("multi_select"),
                "correct_answer_no", quiz ? (int) cl.stream().filter(x -> x.optBoolean("correct")).count() : null,
                "wrong_answer_no", quiz ? (int) cl.stream().filter(x -> !x.optBoolean("correct")).count() : null,
                "correct_answer_title", claimed && quiz ? String.join(", ", right) : null,
                "fields", c.optJSONArray("fields"), "medias", medias);
    }

    private JSONObject claimItem(JSONObject cl, Integer me) {
        JSONObject c = get("challenges", cl.optInt("challenge_id")), u = get("users", cl.optInt("user_id"));
        String img = url(cl.optString("image")), photo = url(u == null ? null : u.optString("photo"));
        int id = id(cl);
        return o("id", id, "challenge", o("id", id(c), "title", c.optString("title"), "type", typeName(c), "type_id", c.optInt("type_id"),
                        "location_only", c.optBoolean("location_only"), "photo_only", c.optBoolean("photo_only")),
                "image_small", img, "image_medium", img, "image_large", img, "image_type", img == null ? null : "image",
                "claim_type", img == null ? "text" : "photo", "comment_no", comments("claim", id).size(),
                "correct", cl.optBoolean("correct"), "created_at", cl.optString("created_at"), "like_no", count("like_claim", id),
                "text", cl.optString("text", null), "points", cl.optInt("points"), "rated_like", me != null && has(me, "like_claim", id),
                "entries", cl.optJSONArray("entries"), "user_id", cl.optInt("user_id"), "user_name", u == null ? null : u.optString("name"),
                "user_photo_small", photo, "user_photo_large", photo);
    }

    private JSONObject commentItem(JSONObject cm) {
        JSONObject u = get("users", cm.optInt("user_id"));
        String photo = url(u.optString("photo"));
        return o("id", id(cm), "created_at", cm.optString("created_at"), "message", cm.optString("message"), "user_id", id(u),
                "user_name", u.optString("name"), "user_alias", u.optString("alias"), "photo_small", photo, "photo_large", photo);
    }

    private JSONObject notificationItem(JSONObject n) {
        JSONObject from = get("users", n.optInt("from"));
        return o("id", n.optInt("target"), "user_id", n.optInt("from"), "challenge_id", n.has("challenge_id") ? n.optInt("challenge_id") : null,
                "photo_small", from == null ? null : url(from.optString("photo")), "content", n.optString("content"),
                "created_at", n.optString("created_at"), "read", n.optBoolean("read"), "type", n.optString("type"));
    }

    private JSONObject person(JSONObject u, Integer me) {
        String photo = url(u.optString("photo"));
        return o("id", id(u), "name", u.optString("name"), "photo_small", photo, "photo_large", photo,
                "followed", me != null && has(me, "follow", id(u)));
    }

    private JSONObject profile(JSONObject u, Integer me) {
        int id = id(u);
        JSONObject tm = get("teams", u.optInt("team_id"));
        JSONArray rewards = new JSONArray(), following = new JSONArray(), followers = new JSONArray();
        for (JSONObject rw : all("rewards")) if (has(id, "earn", id(rw)) && rewards.length() < 4) rewards.put(o("photo_small", url(rw.optString("image"))));
        for (JSONObject f : users(x -> has(id, "follow", id(x)))) if (following.length() < 4) following.put(o("photo_small", url(f.optString("photo"))));
        for (JSONObject f : users(x -> has(id(x), "follow", id))) if (followers.length() < 4) followers.put(o("photo_small", url(f.optString("photo"))));
        List<JSONObject> members = tm == null ? new ArrayList<>() : users(x -> x.optInt("team_id") == id(tm));
        return o("id", id, "name", u.optString("name"), "given_name", u.optString("given_name", null),
                "middle_name", u.optString("middle_name", null), "family_name", u.optString("family_name", null),
                "photo_large", url(u.optString("photo")), "claim_no", claims(x -> x.optInt("user_id") == id).size(),
                "follower_no", who("follow", id).size(), "following_no", users(x -> has(id, "follow", id(x))).size(),
                "points", u.optInt("points"), "facebook_id", u.optString("fb_id", null), "followed", me != null && has(me, "follow", id),
                "twitter_screen_name", u.optString("twitter", null),
                "team", tm == null ? null : o("id", id(tm), "name", tm.optString("name"), "image", url(tm.optString("image")),
                        "photo", url(tm.optString("image")), "members", members.size(),
                        "member_photo", members.isEmpty() ? null : url(members.get(0).optString("photo"))),
                "reward_photos", rewards, "following_photos", following, "follower_photos", followers);
    }

    private JSONObject bundleItem(JSONObject b) {
        return o("id", id(b), "title", b.optString("title"), "description", b.optString("description"),
                "icon", url(b.optString("icon")), "private", b.optBoolean("private"), "master_id", b.optInt("master_id"));
    }

    private JSONObject storeItem(JSONObject i) {
        return o("id", id(i), "name", i.optString("name"), "description", i.optString("description"), "image_large", url(i.optString("image")),
                "image_small", url(i.optString("image")), "price", i.optInt("price"), "quantity_left", i.optInt("quantity_left"));
    }

    private JSONObject rewardItem(JSONObject rw, int user) {
        return o("id", id(rw), "name", rw.optString("name"), "description", rw.optString("description"), "image_large",
                url(rw.optString("image")), "image_small", url(rw.optString("image")), "earned", has(user, "earn", id(rw)));
    }

    private JSONObject purchaseItem(JSONObject p) {
        JSONObject i = get("store", p.optInt("item_id"));
        return o("purchase_id", id(p), "item_id", id(i), "name", i.optString("name"), "image_large", url(i.optString("image")),
                "image_small", url(i.optString("image")), "created_at", p.optString("created_at"), "used_at", p.optString("used_at", null));
    }

    private JSONObject loginReply(JSONObject u) throws JSONException {
        String key = "s" + UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, id(u));
        boolean first = !u.optBoolean("logged_in");
        u.put("logged_in", true);
        return o("completed_registration", u.optBoolean("registered", true), "session_key", key, "bundle_id", pos(u.optInt("bundle_id")),
                "user", o("id", id(u), "name", u.optString("name"), "photo", url(u.optString("photo"))),
                "twitter_id", u.optString("twitter", null), "facebook_id", u.optString("fb_id", null), "first_login", first);
    }

    // ---------------------------------------------------------------- registration web page

    /** The registration page (webbase + register), opened with the session_key of a signed-in user whose registration
     *  is not complete: that user's name and password. It ends at callback_url?completed=true&password=...
     *  (GTCallbackWebFragment, RegistrationWebFragment). */
    private String registerPage(Req r) {
        String cb = r.get("callback_url"), key = r.get("session_key"), pw = r.get("password"), error = "";
        JSONObject me = key == null ? null : user(sessions.getOrDefault(key, 0));
        if (me == null) return "<!DOCTYPE html><html><head><title>Register</title></head><body><p class=\"error\">Please sign in first</p></body></html>";
        if ("POST".equals(r.method) && pw != null) {
            try {
                if (pw.isEmpty()) throw new Fail(422, "A password is required");
                if (r.get("username") != null && !r.get("username").trim().isEmpty()) me.put("name", r.get("username").trim());
                me.put("password", pw).put("registered", true);
                String done = cb == null ? null : cb + (cb.contains("?") ? "&" : "?") + "completed=true&password="
                        + URLEncoder.encode(pw, StandardCharsets.UTF_8);
                return "<!DOCTYPE html><html><head><title>Registered</title>"
                        + (done == null ? "" : "<meta http-equiv=\"refresh\" content=\"0;url=" + esc(done) + "\">")
                        + "</head><body><p>Welcome, " + esc(me.optString("name")) + "!</p>"
                        + (done == null ? "" : "<a href=\"" + esc(done) + "\">Continue</a>") + "</body></html>";
            } catch (Fail | JSONException f) {
                error = "<p class=\"error\">" + esc(f.getMessage()) + "</p>";
            }
        }
        return "<!DOCTYPE html><html><head><title>Register</title></head><body><h1>Register</h1>" + error
                + "<form method=\"post\" action=\"" + REGISTER + "\">"
                + (cb == null ? "" : "<input type=\"hidden\" name=\"callback_url\" value=\"" + esc(cb) + "\">")
                + "<input type=\"hidden\" name=\"session_key\" value=\"" + esc(key) + "\">"
                + "<p><label>Name <input name=\"username\" value=\"" + esc(me.optString("name")) + "\"></label></p>"
                + "<p>E-mail: " + esc(me.optString("email")) + "</p>"
                + "<p><label>Password <input name=\"password\" type=\"password\"></label></p>"
                + "<p><button type=\"submit\">Register</button></p></form></body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- state helpers

    private Map<Integer, JSONObject> t(String table) { return db.computeIfAbsent(table, k -> new LinkedHashMap<>()); }
    private List<JSONObject> all(String table) { return new ArrayList<>(t(table).values()); }
    private JSONObject get(String table, int id) { return t(table).get(id); }
    private JSONObject user(int id) { return get("users", id); }
    private JSONObject bundle(int id) { return get("bundles", id); }
    private int first(String table) { return t(table).keySet().iterator().next(); }

    private JSONObject must(String table, String id, String message) {
        JSONObject o = get(table, toInt(id));
        if (o == null) throw new Fail(404, message);
        return o;
    }

    private JSONObject need(Req r) {
        if (r.me == null) throw new Fail(401, "No session: please sign in");
        return r.me;
    }

    private void secret(Req r) {
        if (!SECRET.equals(r.get("secret_key"))) throw new Fail(403, "Invalid secret key");
    }

    private JSONObject byEmail(String email) {
        for (JSONObject u : all("users")) if (email != null && u.optString("email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private JSONObject newUser(String email, String name) {
        if (email == null || !email.contains("@")) throw new Fail(422, "A valid e-mail address is required");
        if (byEmail(email) != null) throw new Fail(409, "This e-mail address is already registered");
        int id = nextId++;
        String n = name == null || name.trim().isEmpty() ? email.substring(0, email.indexOf('@')) : name.trim();
        JSONObject u = o("id", id, "email", email.trim(), "name", n, "alias", n, "points", 0);
        t("users").put(id, u);
        return u;
    }

    private void notify(int to, int from, String type, int target, Integer challenge, String content) {
        if (to == from || user(to) == null) return;
        int id = nextId++;
        t("notifications").put(id, o("id", id, "user_id", to, "from", from, "type", type, "target", target,
                "challenge_id", challenge, "content", content, "read", false, "created_at", now()));
    }

    private boolean has(int user, String kind, int id) { return rel.contains(user + " " + kind + " " + id); }

    private void link(int user, String kind, int id, boolean on) {
        if (on) rel.add(user + " " + kind + " " + id); else rel.remove(user + " " + kind + " " + id);
    }

    private int count(String kind, int id) { return who(kind, id).size(); }

    private List<Integer> who(String kind, int id) {
        List<Integer> out = new ArrayList<>();
        for (String s : rel) if (s.endsWith(" " + kind + " " + id)) out.add(Integer.parseInt(s.substring(0, s.indexOf(' '))));
        return out;
    }

    private List<JSONObject> users(Predicate<JSONObject> p) {
        return all("users").stream().filter(p).collect(Collectors.toList());
    }

    private List<JSONObject> challenges(Predicate<JSONObject> p) {
        return all("challenges").stream().filter(p).collect(Collectors.toList());
    }

    /** Claims, newest first. */
    private List<JSONObject> claims(Predicate<JSONObject> p) {
        List<JSONObject> l = all("claims").stream().filter(p).collect(Collectors.toList());
        l.sort(Comparator.comparing((JSONObject c) -> c.optString("created_at")).thenComparing(c -> id(c)).reversed());
        return l;
    }

    /** Comments on one game, challenge or claim, newest first. */
    private List<JSONObject> comments(String type, int target) {
        List<JSONObject> l = all("comments");
        l.removeIf(c -> !c.optString("type").equals(type) || c.optInt("target") != target);
        l.sort(Comparator.comparing((JSONObject c) -> c.optString("created_at")).thenComparing(c -> id(c)).reversed());
        return l;
    }

    private int bundleOf(JSONObject claim) {
        JSONObject c = get("challenges", claim.optInt("challenge_id"));
        JSONObject g = c == null ? null : get("games", c.optInt("game_id"));
        return g == null ? 0 : g.optInt("bundle_id");
    }

    /** Whether a challenge, claim or bundle lies in the list scope of the URL (no scope: everything). */
    private boolean inScope(JSONObject x, String scope, int id) {
        if (scope == null || x == null) return scope == null;
        JSONObject claim = x.has("challenge_id") && x.has("user_id") ? x : null;
        JSONObject c = claim != null ? get("challenges", claim.optInt("challenge_id")) : x.has("game_id") ? x : null;
        JSONObject g = c != null ? get("games", c.optInt("game_id")) : null;
        JSONObject b = g != null ? bundle(g.optInt("bundle_id")) : c == null ? x : null;
        switch (scope) {
            case "masters": return b != null && b.optInt("master_id") == id;
            case "bundles": return b != null && id(b) == id;
            case "games": return g != null && id(g) == id;
            case "challenges": return c != null && id(c) == id;
            case "users": return claim != null && claim.optInt("user_id") == id;
            default: return false;
        }
    }

    /** The master_id / bundle_id query filters of the accepts and bookmarks lists. */
    private boolean inParams(JSONObject c, Req r) {
        int b = toInt(r.get("bundle_id")), m = toInt(r.get("master_id"));
        return (b <= 0 || inScope(c, "bundles", b)) && (m <= 0 || inScope(c, "masters", m));
    }

    private boolean matches(JSONObject c, String keywords) {
        if (keywords == null) return true;
        String text = (c.optString("title") + " " + c.optString("description")).toLowerCase();
        for (String w : keywords.toLowerCase().trim().split("\\s+")) if (!text.contains(w)) return false;
        return true;
    }

    private boolean locked(JSONObject c, int user) {
        JSONObject g = get("games", c.optInt("game_id"));
        return (c.optBoolean("unlockable") && !has(user, "unlock", id(c)) && !has(user, "accept", id(c))) || (g != null && gameLocked(g, user));
    }

    private boolean gameLocked(JSONObject g, int user) {
        return (g.optBoolean("unlockable") || g.optBoolean("private")) && !has(user, "unlock_game", id(g)) && !has(user, "join", id(g));
    }

    private boolean expired(JSONObject o) {
        String e = o.optString("expired_at", "");
        return !e.isEmpty() && e.compareTo(now()) < 0;
    }

    private String url(String name) {
        return name == null || name.isEmpty() ? null : name.startsWith("http") ? name : base + "images/" + name;
    }

    private void collectImages(Object v) throws JSONException {
        if (v instanceof JSONObject) for (Iterator<String> it = ((JSONObject) v).keys(); it.hasNext(); ) collectImages(((JSONObject) v).get(it.next()));
        else if (v instanceof JSONArray) for (int i = 0; i < ((JSONArray) v).length(); i++) collectImages(((JSONArray) v).get(i));
        else if (v instanceof String && ((String) v).endsWith(".png")) images.put((String) v, png(v.hashCode()));
    }

    /** A tiny solid-colour 8x8 PNG. */
    static byte[] png(int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
            for (int y = 0; y < 8; y++) {
                raw.write(0);
                for (int x = 0; x < 8; x++) raw.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw.toByteArray()); }
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(8).putInt(8).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        ByteBuffer b = ByteBuffer.allocate(12 + data.length).putInt(data.length).put(type.getBytes(StandardCharsets.ISO_8859_1)).put(data);
        CRC32 crc = new CRC32();
        crc.update(b.array(), 4, 4 + data.length);
        out.writeBytes(b.putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- small utilities

    /** A list reply: page (from 1) and limit (0: all) cut the items; more says whether items follow. */
    private static JSONObject page(Req r, List<JSONObject> items) {
        int[] at = range(r, items.size());
        return o("list", new JSONArray(items.subList(at[0], at[1])), "more", at[1] < items.size());
    }

    private static int[] range(Req r, int size) {
        int limit = Math.max(0, toInt(r.get("limit"))), page = Math.max(1, toInt(r.get("page")));
        int from = limit > 0 ? Math.min(size, (page - 1) * limit) : 0;
        return new int[]{from, limit > 0 ? Math.min(size, from + limit) : size};
    }

    private static <T> List<JSONObject> map(List<T> l, java.util.function.Function<T, JSONObject> f) {
        return l.stream().map(f).collect(Collectors.toList());
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) l.add(a.optJSONObject(i));
        return l;
    }

    /** A JSON object from key/value pairs; null values are left out. */
    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) j.putOpt((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return j;
    }

    private static int id(JSONObject o) { return o.optInt("id"); }
    private static Integer pos(int i) { return i > 0 ? i : null; }

    static int toInt(String s) {
        try { return s == null ? 0 : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static String typeName(JSONObject c) {
        int t = c.optInt("type_id");
        return t == NORMAL && c.optBoolean("photo_only") ? "photo" : t > 0 && t < TYPE_NAMES.length ? TYPE_NAMES[t] : "normal";
    }

    private static String now() { synchronized (DATE) { return DATE.format(new Date()); } }

    private static String periodStart(String type) {
        String n = now();
        if (type == null) return null;
        switch (type) {
            case "daily": return n.substring(0, 10) + " 00:00:00";
            case "monthly": return n.substring(0, 7) + "-01 00:00:00";
            default: return null;
        }
    }
}
