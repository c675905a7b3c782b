// Stand-in for the dashboard server that commands the screens: serves the api/tv/v1 endpoints of app/remote/DeviceApi.kt from its own state and stubs/content.
package dashboard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain dashboard for tests and the start command. A person's actions on the portal are Java
 * calls: {@link #claim}, {@link #setPaid}, {@link #queueCommand}, {@link #setManifestVersion},
 * {@link #publishRelease}. Every request is logged and every body kept per path.
 */
public final class Dashboard implements Closeable {
    private static final String API = "/api/tv/v1/";
    private static final File CONTENT = new File("stubs/content");
    private static final long CODE_TTL_MS = 10 * 60_000L, ACCESS_TTL_MS = 60 * 60_000L, REFRESH_TTL_MS = 30L * 24 * 3600_000L;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Pairing> pairings = new LinkedHashMap<>();
    private final Map<String, Screen> screens = new LinkedHashMap<>();
    private final Map<String, Wall> walls = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> manifests = new LinkedHashMap<>();
    private final Map<String, File> assetFiles = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> received = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final List<JSONObject> commands = new ArrayList<>();
    private final JSONObject release;
    private boolean paid, releasePublished, reachable = true;
    private int manifestVersion = 1, syncPort = 47600, nextCommandId = 1;

    private static final class Pairing {
        String token, code, screenId, wallGroupId, status = "Waiting";
        long expiresAt;
        JSONObject device;
    }

    private static final class Screen {
        String id, name, accessToken, refreshToken, wallGroupId, readyManifestId, activeManifestId;
        long accessExpiresAt, refreshExpiresAt;
        JSONObject device, telemetry;
    }

    private static final class Wall {
        String id, masterScreenId, sessionId;
        int attempt, screens, syncPort;
        Long startAtUnixMs;
        final List<String> members = new ArrayList<>();
        final Set<String> ready = new HashSet<>();
    }

    private Dashboard() throws IOException {
        for (int n = 1; new File(CONTENT, "manifest-" + n + ".json").isFile(); n++) {
            manifests.put(n, prepare(json(read(new File(CONTENT, "manifest-" + n + ".json")))));
        }
        JSONObject rel = json(read(new File(CONTENT, "release.json")));
        File apk = new File(CONTENT, rel.optString("fileName"));
        release = obj("versionCode", rel.optInt("versionCode"), "versionName", rel.optString("versionName"),
                "required", rel.optBoolean("required"), "sha256Hex", sha256(Files.readAllBytes(apk.toPath())),
                "fileSizeBytes", apk.length());
        assetFiles.put("app-release", apk);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "dashboard");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on a free loopback port. */
    public static Dashboard start() throws IOException {
        return new Dashboard();
    }

    /** "http://127.0.0.1:PORT/", the app's API base URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    // ---- Calls standing for a person on the portal, and for tests ----

    /** The code of the latest pairing/start, or null. */
    public synchronized String lastPairingCode() {
        Pairing last = null;
        for (Pairing p : pairings.values()) last = p;
        return last == null ? null : last.code;
    }

    /** Claims a shown code, as a person would on the portal. */
    public void claim(String code) {
        claim(code, null);
    }

    /** Defines a wall group of n screens, as a person would on the portal: its session opens once n are paired. */
    public synchronized void createWall(String wallGroupId, int screens) {
        Wall w = new Wall();
        w.id = wallGroupId;
        w.screens = screens;
        w.syncPort = syncPort;
        w.sessionId = UUID.randomUUID().toString();
        walls.put(w.id, w);
    }

    /** Claims a code for a screen of a wall group: the group's first screen is its master. */
    public synchronized void claim(String code, String wallGroupId) {
        Pairing p = pairing(code);
        if (!status(p).equals("Waiting")) throw new IllegalStateException("Code " + code + " is " + status(p));
        p.status = "Claimed";
        p.wallGroupId = wallGroupId;
    }

    public synchronized void expireCode(String code) {
        pairing(code).expiresAt = 0;
    }

    public synchronized void cancelCode(String code) {
        pairing(code).status = "Canceled";
    }

    /** Every access token issued so far is expired; refresh tokens stay valid. */
    public synchronized void expireAccessTokens() {
        for (Screen s : screens.values()) s.accessExpiresAt = 0;
    }

    /** The account's subscription: unpaid (the default) locks every screen. */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** An unreachable dashboard answers every request with 503, as a failing server would. */
    public synchronized void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    /** The LAN port that wall groups created from now on use. */
    public synchronized void setSyncPort(int port) {
        syncPort = port;
    }

    /** Makes manifest version n (stubs/content/manifest-n.json or a published one) the active one. */
    public synchronized void setManifestVersion(int n) {
        if (!manifests.containsKey(n)) throw new IllegalArgumentException("No manifest version " + n);
        manifestVersion = n;
    }

    /** Publishes a manifest (assets name their file in stubs/content by fileName) as the next version; returns it. */
    public synchronized int publish(JSONObject manifest) {
        int n = manifests.size() + 1;
        manifests.put(n, prepare(manifest));
        manifestVersion = n;
        return n;
    }

    /** A copy of manifest version n as served (without wall data), e.g. to change and publish. */
    public synchronized JSONObject manifest(int n) {
        return copy(manifests.get(n));
    }

    /** Offers (or withdraws) the release in stubs/content/release.json to the screens. */
    public synchronized void publishRelease(boolean published) {
        releasePublished = published;
    }

    /** Edits the offered release, e.g. ("sha256Hex", another) or ("downloadUrl", "") for none; null drops the key. */
    public synchronized void editRelease(String key, Object value) {
        put(release, key, value);
    }

    /** Queues a device command for the screens, as the portal would; returns its id. */
    public synchronized String queueCommand(String type, String payloadJson, String executeAtUtc) {
        String id = "cmd-" + nextCommandId++;
        commands.add(obj("id", id, "commandType", type, "payloadJson", payloadJson, "executeAtUtc", executeAtUtc));
        return id;
    }

    /** The bodies received on paths (below api/tv/v1/) starting with pathPrefix, oldest first. */
    public synchronized List<JSONObject> received(String pathPrefix) {
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<String, List<JSONObject>> e : received.entrySet()) {
            if (e.getKey().startsWith(pathPrefix)) out.addAll(e.getValue());
        }
        return out;
    }

    /** The requests ("GET content/manifest?ifVersion=1") starting with prefix, oldest first. */
    public synchronized List<String> requests(String prefix) {
        List<String> out = new ArrayList<>();
        for (String r : requests) if (r.startsWith(prefix)) out.add(r);
        return out;
    }

    /** The paired screens' ids, in pairing order. */
    public synchronized List<String> screenIds() {
        return new ArrayList<>(screens.keySet());
    }

    /** A screen's state: screenId, wallGroupId, role, readyManifestId, activeManifestId, device, wallReady, telemetry (the last). */
    public synchronized JSONObject screen(String screenId) {
        Screen s = screens.get(screenId);
        Wall w = s.wallGroupId == null ? null : walls.get(s.wallGroupId);
        return obj("screenId", s.id, "wallGroupId", s.wallGroupId, "role", role(s), "readyManifestId", s.readyManifestId,
                "activeManifestId", s.activeManifestId, "device", s.device, "wallReady", w != null && w.ready.contains(s.id),
                "telemetry", s.telemetry);
    }

    /** The paired screens with their tokens, for a later stand-in to take over (RunApp -Drun.fresh=false). */
    public synchronized JSONObject state() {
        JSONArray list = new JSONArray();
        for (Screen s : screens.values()) {
            list.put(obj("id", s.id, "name", s.name, "accessToken", s.accessToken, "accessExpiresAt", s.accessExpiresAt,
                    "refreshToken", s.refreshToken, "refreshExpiresAt", s.refreshExpiresAt, "device", s.device));
        }
        return obj("screens", list);
    }

    /** Takes over the screens of {@link #state()} (standalone screens; wall groups are not kept). */
    public synchronized void restore(JSONObject state) {
        JSONArray list = state.optJSONArray("screens");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            Screen s = new Screen();
            s.id = o.optString("id");
            s.name = o.optString("name");
            s.accessToken = o.optString("accessToken");
            s.accessExpiresAt = o.optLong("accessExpiresAt");
            s.refreshToken = o.optString("refreshToken");
            s.refreshExpiresAt = o.optLong("refreshExpiresAt");
            s.device = o.optJSONObject("device");
            screens.put(s.id, s);
        }
    }

    // ---- HTTP ----

    private static final class Reply {
        final int code;
        final String json;
        final File file;
        final String type;

        Reply(int code, Object json) {
            this.code = code;
            this.json = json.toString();
            this.file = null;
            this.type = "application/json; charset=utf-8";
        }

        Reply(File file, String type) {
            this.code = 200;
            this.json = null;
            this.file = file;
            this.type = type;
        }
    }

    private static Reply error(int code, String message) {
        return new Reply(code, "{\"error\":" + JSONObject.quote(message) + "}");
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String full = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                if (!reachable) {
                    reply = error(503, "Service unavailable.");
                } else if (!full.startsWith(API)) {
                    reply = error(404, "Not found.");
                } else {
                    String path = full.substring(API.length());
                    requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
                    JSONObject body = text.isBlank() ? new JSONObject() : json(text);
                    if (!ex.getRequestMethod().equals("GET")) received.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
                    reply = route(ex.getRequestMethod(), path, params(query), body, auth);
                }
            }
        } catch (IllegalArgumentException e) {
            reply = error(400, e.getMessage());
        } catch (RuntimeException e) {
            reply = error(500, e.toString());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        byte[] bytes = reply.file != null ? Files.readAllBytes(reply.file.toPath()) : reply.json.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(String method, String path, Map<String, String> query, JSONObject body, String auth) {
        String[] p = path.split("/");
        boolean post = method.equals("POST");
        if (post && path.equals("pairing/start")) return startPairing(body);
        if (!post && path.equals("pairing/status")) return pairingStatus(query.get("token"));
        if (post && path.equals("pairing/complete")) return completePairing(body.optString("pairingToken"));
        if (post && path.equals("auth/refresh")) return refresh(body.optString("refreshToken"));
        if (!post && path.equals("device/app-update/package")) {
            return new Reply(assetFiles.get("app-release"), "application/vnd.android.package-archive");
        }
        Screen s = null;
        for (Screen c : screens.values()) {
            if (auth != null && auth.equals("Bearer " + c.accessToken) && c.accessExpiresAt > now()) s = c;
        }
        if (s == null) return error(401, "Unauthorized.");
        if (!post && path.equals("content/manifest")) return manifestFor(s, query.get("ifVersion"));
        if (!post && p.length == 4 && path.startsWith("content/assets/") && p[3].equals("file")) {
            File f = assetFiles.get(p[2]);
            return f == null ? error(404, "Unknown asset.") : new Reply(f, "application/octet-stream");
        }
        if (post && path.equals("content/assets/status")) return new Reply(200, new JSONObject());
        if (post && p.length == 4 && path.startsWith("content/manifest/")) {
            if (manifestVersionOf(p[2]) == null) return error(404, "Unknown manifest.");
            if (p[3].equals("ready")) s.readyManifestId = p[2];
            else if (p[3].equals("activate")) s.activeManifestId = p[2];
            else return error(404, "Not found.");
            return new Reply(200, obj("manifestId", p[2]));
        }
        if (post && path.equals("device/heartbeat")) return heartbeat(s);
        if (!post && path.equals("device/commands")) {
            JSONArray out = new JSONArray();
            for (JSONObject c : commands) out.put(c);
            commands.clear();
            return new Reply(200, out);
        }
        if (post && p.length == 4 && path.startsWith("device/commands/") && p[3].equals("result")) return new Reply(200, new JSONObject());
        if (!post && path.equals("device/app-update")) return new Reply(200, appUpdate());
        if (post && path.equals("device/app-update/status")) return new Reply(200, new JSONObject());
        if (post && path.equals("sync/restart-current-playback")) return restartPlayback(s);
        if (post && p.length == 3 && p[0].equals("sync")) return syncReport(s, p[1], p[2], body);
        return error(404, "Not found.");
    }

    // ---- Pairing and sessions ----

    private Reply startPairing(JSONObject device) {
        Pairing p = new Pairing();
        p.token = randomToken();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        p.code = code.toString();
        p.screenId = UUID.randomUUID().toString();
        p.expiresAt = now() + CODE_TTL_MS;
        p.device = device;
        pairings.put(p.token, p);
        String qr = baseUrl() + "Admin/Screens?token=" + p.token + "&pairingCode=" + p.code + "&pairingSource=tv-qr";
        return new Reply(200, obj("screenId", p.screenId, "pairingToken", p.token, "pairingCode", p.code, "qrPayload", qr,
                "expiresAtUtc", utc(p.expiresAt), "syncPort", syncPort));
    }

    private Reply pairingStatus(String token) {
        Pairing p = token == null ? null : pairings.get(token);
        if (p == null) return error(404, "Unknown pairing token.");
        String status = status(p);
        boolean claimed = status.equals("Claimed") || status.equals("Completed");
        return new Reply(200, obj("status", status, "claimed", claimed, "readyToComplete", status.equals("Claimed"),
                "expiresAtUtc", utc(p.expiresAt)));
    }

    private Reply completePairing(String token) {
        Pairing p = pairings.get(token);
        if (p == null) return error(404, "Unknown pairing token.");
        if (!status(p).equals("Claimed")) return error(409, "Pairing is " + status(p) + ", not ready to complete.");
        p.status = "Completed";
        Screen s = new Screen();
        s.id = p.screenId;
        s.name = "Screen " + (screens.size() + 1);
        s.device = p.device;
        s.wallGroupId = p.wallGroupId;
        screens.put(s.id, s);
        if (s.wallGroupId != null) {
            Wall w = walls.get(s.wallGroupId);
            if (w == null) {
                w = new Wall();
                w.id = s.wallGroupId;
                w.syncPort = syncPort;
                w.sessionId = UUID.randomUUID().toString();
                walls.put(w.id, w);
            }
            if (w.masterScreenId == null) w.masterScreenId = s.id;
            w.members.add(s.id);
        }
        return new Reply(200, issueSession(s));
    }

    private Reply refresh(String refreshToken) {
        for (Screen s : screens.values()) {
            if (refreshToken.equals(s.refreshToken) && s.refreshExpiresAt > now()) return new Reply(200, issueSession(s));
        }
        return error(401, "Invalid refresh token.");
    }

    private JSONObject issueSession(Screen s) {
        s.accessToken = randomToken();
        s.refreshToken = randomToken();
        s.accessExpiresAt = now() + ACCESS_TTL_MS;
        s.refreshExpiresAt = now() + REFRESH_TTL_MS;
        Wall w = s.wallGroupId == null ? null : walls.get(s.wallGroupId);
        return obj("accessToken", s.accessToken, "accessTokenExpiresAtUtc", utc(s.accessExpiresAt),
                "refreshToken", s.refreshToken, "refreshTokenExpiresAtUtc", utc(s.refreshExpiresAt), "screenId", s.id,
                "organizationId", "org-1", "locationId", "location-1", "screenName", s.name, "role", role(s),
                "wallGroupId", s.wallGroupId, "masterLocalIpAddress", w == null ? null : "127.0.0.1", "syncPort", w == null ? syncPort : w.syncPort,
                "locked", !paid, "offlineLicenseValidUntilUtc", paid ? utc(now() + 7 * 24 * 3600_000L) : null,
                "displayProfile", displayProfile(s));
    }

    private Pairing pairing(String code) {
        for (Pairing p : pairings.values()) if (p.code.equalsIgnoreCase(code)) return p;
        throw new IllegalArgumentException("Unknown pairing code " + code);
    }

    private String status(Pairing p) {
        return p.status.equals("Waiting") && p.expiresAt <= now() ? "Expired" : p.status;
    }

    private String role(Screen s) {
        Wall w = s.wallGroupId == null ? null : walls.get(s.wallGroupId);
        return w == null ? "Standalone" : w.masterScreenId.equals(s.id) ? "Master" : "Follower";
    }

    /** The screen's own display description from pairing, else a normal single screen. */
    private static JSONObject displayProfile(Screen s) {
        JSONObject given = s.device == null ? null : s.device.optJSONObject("displayProfile");
        return given != null ? given : obj("mode", "Normal", "rows", 1, "columns", 1);
    }

    // ---- Content ----

    /** Fills each asset's size, SHA-256 and download URL from its file in stubs/content. */
    private JSONObject prepare(JSONObject manifest) {
        JSONArray assets = manifest.optJSONArray("assets");
        for (int i = 0; assets != null && i < assets.length(); i++) {
            JSONObject a = assets.optJSONObject(i);
            String fileName = (String) a.remove("fileName");
            if (fileName == null) continue;
            File f = new File(CONTENT, fileName);
            assetFiles.put(a.optString("id"), f);
            try {
                put(a, "fileSizeBytes", f.length(), "sha256Hex", sha256(Files.readAllBytes(f.toPath())),
                        "downloadUrl", "api/tv/v1/content/assets/" + a.optString("id") + "/file");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return manifest;
    }

    private Reply manifestFor(Screen s, String ifVersion) {
        String id = "manifest-" + manifestVersion;
        if (String.valueOf(manifestVersion).equals(ifVersion)) {
            return new Reply(200, obj("changed", false, "manifestId", id, "version", manifestVersion));
        }
        JSONObject m = copy(manifests.get(manifestVersion));
        JSONArray assets = m.optJSONArray("assets");
        for (int i = 0; assets != null && i < assets.length(); i++) {
            JSONObject a = assets.optJSONObject(i);
            if (a.has("downloadUrl")) put(a, "downloadUrl", baseUrl() + a.optString("downloadUrl"));
        }
        Wall w = s.wallGroupId == null ? null : walls.get(s.wallGroupId);
        if (w != null) {
            // The wall canvas is the layout size, cut into equal columns (one a screen of the group) in pairing order.
            int n = Math.max(w.screens, w.members.size());
            JSONArray members = new JSONArray();
            for (int i = 0; i < w.members.size(); i++) {
                members.put(obj("screenId", w.members.get(i), "viewportX", 1920.0 * i / n, "viewportY", 0,
                        "viewportWidth", 1920.0 / n, "viewportHeight", 1080));
            }
            put(m, "wall", obj("wallGroupId", w.id, "canvasWidth", 1920, "canvasHeight", 1080, "members", members));
        }
        String sha = sha256(m.toString().getBytes(StandardCharsets.UTF_8));
        return new Reply(200, obj("changed", true, "manifestId", id, "version", manifestVersion, "sha256Hex", sha, "manifest", m));
    }

    private Integer manifestVersionOf(String manifestId) {
        for (Integer n : manifests.keySet()) if (manifestId.equals("manifest-" + n)) return n;
        return null;
    }

    // ---- Device ----

    private Reply heartbeat(Screen s) {
        Wall w = s.wallGroupId == null ? null : walls.get(s.wallGroupId);
        return new Reply(200, obj("screenId", s.id, "status", paid ? "Active" : "Locked", "locked", !paid,
                "lockReason", paid ? null : "unpaid", "desiredManifestVersion", manifestVersion,
                "desiredManifestId", "manifest-" + manifestVersion, "appUpdate", releasePublished ? appUpdate() : null,
                "wall", w == null ? null : wall(w, s), "masterLocalIpAddress", w == null ? null : "127.0.0.1",
                "displayProfile", displayProfile(s)));
    }

    private JSONObject appUpdate() {
        if (!releasePublished) return obj("updateAvailable", false);
        JSONObject r = copy(release);
        return obj("updateAvailable", true, "release", r.has("downloadUrl") ? r : put(r,
                "downloadUrl", baseUrl() + "api/tv/v1/device/app-update/package"));
    }

    // ---- Wall sync ----

    private JSONObject wall(Wall w, Screen s) {
        return obj("wallGroupId", w.id, "role", role(s), "masterScreenId", w.masterScreenId,
                "masterLocalIpAddress", "127.0.0.1", "syncPort", w.syncPort,
                "syncSessionId", w.members.size() < w.screens ? null : w.sessionId,
                "members", new JSONArray(w.members), "startAtUnixMs", w.startAtUnixMs);
    }

    private Reply syncReport(Screen s, String sessionId, String kind, JSONObject body) {
        Wall w = null;
        for (Wall c : walls.values()) if (c.sessionId.equals(sessionId) && c.members.contains(s.id)) w = c;
        if (w == null) return error(404, "Unknown sync session.");
        if (kind.equals("ready")) {
            w.ready.add(s.id);
            // Once every member is ready, playback starts together a moment later.
            if (w.startAtUnixMs == null && w.ready.containsAll(w.members)) w.startAtUnixMs = System.currentTimeMillis() + 1500;
        } else if (kind.equals("telemetry")) {
            s.telemetry = body;
        } else {
            return error(404, "Not found.");
        }
        return new Reply(200, obj("sessionId", w.sessionId, "readyCount", w.ready.size(), "memberCount", w.members.size(),
                "allReady", w.ready.containsAll(w.members), "startAtUnixMs", w.startAtUnixMs,
                "serverNowUnixMs", System.currentTimeMillis()));
    }

    private Reply restartPlayback(Screen s) {
        Wall w = s.wallGroupId == null ? null : walls.get(s.wallGroupId);
        if (w == null) return error(409, "Screen is not in a wall group.");
        w.sessionId = UUID.randomUUID().toString();
        w.attempt++;
        w.ready.clear();
        w.startAtUnixMs = null;
        return new Reply(200, obj("restarted", true, "sessionId", w.sessionId, "attempt", w.attempt));
    }

    // ---- Helpers ----

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String utc(long ms) {
        return Instant.ofEpochMilli(ms).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private String randomToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(data)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static JSONObject copy(JSONObject o) {
        return o == null ? null : json(o.toString());
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON: " + e.getMessage(), e);
        }
    }

    private static JSONObject obj(Object... keysAndValues) {
        return put(new JSONObject(), keysAndValues);
    }

    /** Puts key, value pairs (a null value leaves the key out) and returns o. */
    private static JSONObject put(JSONObject o, Object... keysAndValues) {
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> out = new LinkedHashMap<>();
        if (query == null) return out;
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                out.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }
}
