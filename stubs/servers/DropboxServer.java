/*
 * Stand-in for Dropbox's servers (API v2 as dropbox-core-sdk 3.1.5 calls it, and the sign-in page of
 * its Android AuthActivity), which can't be reached here. One loopback port serves every host; the
 * user's Dropbox is a folder on disk, whose files may also be changed directly (the changes are seen
 * on the next call and by the long poll):
 *   GET  /1/connect?k=<app key>&state=..      the sign-in page: signs the user in at once and sends
 *        the browser to db-<app key>://1/connect with a new access token (oauth_token_secret);
 *   POST /2/users/get_current_account         the account (name from the command line);
 *   POST /2/files/list_folder (+/continue)    entries (file, folder, deleted) and a cursor;
 *   POST /2/files/list_folder/longpoll        waits (timeout s) for changes after a cursor;
 *   POST /2/files/download, /2/files/upload   file content, argument in Dropbox-API-Arg, result
 *        in Dropbox-API-Result (download) or the body (upload);
 *   POST /2/files/upload_session/start, /append_v2, /finish   chunked upload;
 *   POST /2/files/delete_v2, /2/files/create_folder_v2.
 * Calls but the long poll need "Authorization: Bearer <token>" with a token handed out by the
 * sign-in page (tokens live as long as the server). Paths are case-insensitive as on Dropbox; a
 * file's client_modified is its time on disk (whole seconds).
 * Run (JDK and Gson, loopback): java -cp <gson jar> stubs/servers/DropboxServer.java <port> <folder> [display name]
 * The app's setting is then the system property onesafe.dropbox.server=http://127.0.0.1:<port>
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class DropboxServer {

    private static final SecureRandom RANDOM = new SecureRandom();

    private static File root;
    private static String displayName;
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Upload sessions: id -> bytes received so far. */
    private static final Map<String, ByteArrayOutputStream> sessions = new ConcurrentHashMap<>();

    /** What is known of each path (by lower-case path): the state last seen and its change number. */
    private static final Map<String, Entry> known = new TreeMap<>();
    /** Paths changed, by change number (a deleted path has no entry in known). */
    private static final TreeMap<Long, String> changes = new TreeMap<>();
    private static long lastChange;

    /** The state of a path: folder, or file with its time (ms) and size. */
    record Entry(String pathDisplay, boolean folder, long modified, long size) {
    }

    /** An answer with an HTTP status. */
    static final class ApiError extends Exception {
        final int status;
        final Object error;

        ApiError(int status, String summary, Object error) {
            super(summary);
            this.status = status;
            this.error = error;
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java DropboxServer.java <port> <folder> [display name]");
            System.exit(2);
        }
        root = new File(args[1]).getAbsoluteFile();
        root.mkdirs();
        displayName = args.length > 2 ? args[2] : "Local Dropbox User";
        rescan(false);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", DropboxServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Dropbox stand-in on http://127.0.0.1:" + args[0] + " folder " + root);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("GET") && path.equals("/1/connect")) {
                signIn(exchange);
                return;
            }
            if (!exchange.getRequestMethod().equals("POST") || !path.startsWith("/2/")) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String route = path.substring(3);
            if (!route.equals("files/list_folder/longpoll")) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
                    throw new ApiError(401, "invalid_access_token/", tag("invalid_access_token"));
                }
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String header = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
            if (header != null) {
                // content call: argument in the header, data in the body
                Map<String, Object> arg = asMap(Json.parse(header));
                if (route.equals("files/download")) {
                    File file = resolve(string(arg, "path"));
                    if (!file.isFile()) {
                        throw notFound("path");
                    }
                    Map<String, Object> metadata;
                    byte[] data;
                    synchronized (DropboxServer.class) {
                        data = Files.readAllBytes(file.toPath());
                        metadata = metadata(file);
                    }
                    exchange.getResponseHeaders().set("Dropbox-API-Result", asciiJson(metadata));
                    send(exchange, 200, "application/octet-stream", data);
                } else {
                    sendJson(exchange, content(route, arg, body));
                }
            } else {
                Object arg = body.length == 0 ? null : Json.parse(new String(body, StandardCharsets.UTF_8));
                sendJson(exchange, rpc(route, arg));
            }
        } catch (ApiError e) {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("error_summary", e.getMessage());
            reply.put("error", e.error);
            send(exchange, e.status, "application/json", Json.write(reply).getBytes(StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | ClassCastException e) {
            send(exchange, 400, "text/plain", ("Error in call: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The sign-in page: the user is signed in at once and sent back to the app with a token. */
    private static void signIn(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String appKey = query.get("k");
        if (appKey == null || appKey.isEmpty()) {
            send(exchange, 400, "text/plain", "missing app key (k)".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] secret = new byte[32];
        RANDOM.nextBytes(secret);
        String token = HexFormat.of().formatHex(secret);
        tokens.add(token);
        String location = "db-" + appKey + "://1/connect?oauth_token=oauth2%3A&oauth_token_secret=" + token
                + "&uid=" + uid() + "&state=" + URLEncoder.encode(query.getOrDefault("state", ""), StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, "text/html", ("<a href=\"" + location + "\">Back to the app</a>").getBytes(StandardCharsets.UTF_8));
    }

    /** Calls with a JSON argument and a JSON answer. */
    private static Object rpc(String route, Object argument) throws Exception {
        switch (route) {
            case "users/get_current_account":
                return account();
            case "files/list_folder": {
                Map<String, Object> arg = asMap(argument);
                String path = lower(string(arg, "path"));
                boolean recursive = Boolean.TRUE.equals(arg.get("recursive"));
                synchronized (DropboxServer.class) {
                    rescan(true);
                    // Only path and recursive are read. include_deleted is ignored, so the first
                    // listing never shows deleted entries, which Dropbox lists when that flag is
                    // true.
                    if (!path.isEmpty() && (known.get(path) == null || !known.get(path).folder())) {
                        throw notFound("path");
                    }
                    List<Object> entries = new ArrayList<>();
                    for (Map.Entry<String, Entry> e : known.entrySet()) {
                        if (isUnder(e.getKey(), path, recursive)) {
                            entries.add(metadata(e.getKey(), e.getValue(), true));
                        }
                    }
                    return listResult(entries, path, recursive);
                }
            }
            case "files/list_folder/continue": {
                String[] cursor = cursor(string(asMap(argument), "cursor"));
                synchronized (DropboxServer.class) {
                    rescan(true);
                    List<Object> entries = new ArrayList<>();
                    for (String path : changedSince(Long.parseLong(cursor[0]), cursor[2], Boolean.parseBoolean(cursor[1]))) {
                        Entry entry = known.get(path);
                        if (entry != null) {
                            entries.add(metadata(path, entry, true));
                        } else {
                            Map<String, Object> deleted = new LinkedHashMap<>();
                            deleted.put(".tag", "deleted");
                            deleted.put("name", path.substring(path.lastIndexOf('/') + 1));
                            deleted.put("path_lower", path);
                            deleted.put("path_display", path);
                            entries.add(deleted);
                        }
                    }
                    return listResult(entries, cursor[2], Boolean.parseBoolean(cursor[1]));
                }
            }
            case "files/list_folder/longpoll": {
                Map<String, Object> arg = asMap(argument);
                String[] cursor = cursor(string(arg, "cursor"));
                // Dropbox adds a random extra wait of up to 90 seconds to the timeout and may
                // answer with a backoff. Here the wait ends at the clamped timeout, changes are
                // checked every 300 ms, and no backoff is ever sent.
                long timeout = arg.get("timeout") instanceof Long t ? Math.max(30, Math.min(480, t)) : 30;
                long end = System.currentTimeMillis() + timeout * 1000;
                boolean changed;
                do {
                    synchronized (DropboxServer.class) {
                        rescan(true);
                        changed = !changedSince(Long.parseLong(cursor[0]), cursor[2], Boolean.parseBoolean(cursor[1])).isEmpty();
                    }
                    if (!changed) {
                        Thread.sleep(300);
                    }
                } while (!changed && System.currentTimeMillis() < end);
                return Map.of("changes", changed);
            }
            case "files/delete_v2": {
                synchronized (DropboxServer.class) {
                    rescan(true);
                    File file = resolve(string(asMap(argument), "path"));
                    if (!file.exists() || file.equals(root)) {
                        throw new ApiError(409, "path_lookup/not_found/", Map.of(".tag", "path_lookup", "path_lookup", tag("not_found")));
                    }
                    Map<String, Object> metadata = metadata(file);
                    deleteTree(file);
                    rescan(false);
                    return Map.of("metadata", metadata);
                }
            }
            case "files/create_folder_v2": {
                synchronized (DropboxServer.class) {
                    rescan(true);
                    File folder = resolve(string(asMap(argument), "path"));
                    if (folder.exists()) {
                        throw new ApiError(409, "path/conflict/folder/", Map.of(".tag", "path", "path",
                                Map.of(".tag", "conflict", "conflict", tag(folder.isDirectory() ? "folder" : "file"))));
                    }
                    if (!folder.mkdirs()) {
                        throw new ApiError(409, "path/no_write_permission/", Map.of(".tag", "path", "path", tag("no_write_permission")));
                    }
                    rescan(false);
                    Map<String, Object> metadata = metadata(folder);
                    metadata.remove(".tag");
                    return Map.of("metadata", metadata);
                }
            }
            default:
                throw new ApiError(404, "unknown route " + route, tag("other"));
        }
    }

    /** Calls with the argument in the Dropbox-API-Arg header and data in the body. */
    private static Object content(String route, Map<String, Object> arg, byte[] body) throws Exception {
        switch (route) {
            case "files/upload":
                // Dropbox refuses single uploads over 150 MB; no size limit is checked here.
                return commit(arg, body);
            case "files/upload_session/start": {
                byte[] id = new byte[16];
                RANDOM.nextBytes(id);
                String sessionId = HexFormat.of().formatHex(id);
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                data.write(body);
                sessions.put(sessionId, data);
                return Map.of("session_id", sessionId);
            }
            // The close flag of start and append_v2 is not read, so a session still takes appends
            // here. Dropbox refuses them with a closed lookup error once the session was closed.
            case "files/upload_session/append_v2":
                appendToSession(asMap(arg.get("cursor")), body, false);
                return null;
            case "files/upload_session/finish": {
                byte[] data = appendToSession(asMap(arg.get("cursor")), body, true);
                return commit(asMap(arg.get("commit")), data);
            }
            default:
                throw new ApiError(404, "unknown route " + route, tag("other"));
        }
    }

    /** Adds data at the cursor's offset of an upload session; at the end, returns all and closes it. */
    private static byte[] appendToSession(Map<String, Object> cursor, byte[] body, boolean finish) throws ApiError, IOException {
        ByteArrayOutputStream data = sessions.get(string(cursor, "session_id"));
        if (data == null) {
            throw lookupError(finish, tag("not_found"), "not_found");
        }
        synchronized (data) {
            long offset = ((Number) cursor.get("offset")).longValue();
            if (offset != data.size()) {
                Map<String, Object> error = new LinkedHashMap<>();
                error.put(".tag", "incorrect_offset");
                error.put("correct_offset", (long) data.size());
                throw lookupError(finish, error, "incorrect_offset");
            }
            data.write(body);
            if (finish) {
                sessions.remove(string(cursor, "session_id"));
            }
            return data.toByteArray();
        }
    }

    private static ApiError lookupError(boolean finish, Object lookupError, String summary) {
        if (finish) {
            return new ApiError(409, "lookup_failed/" + summary + "/", Map.of(".tag", "lookup_failed", "lookup_failed", lookupError));
        }
        return new ApiError(409, summary + "/", lookupError);
    }

    /** Writes a file as the commit info says (mode add or overwrite, client_modified). */
    private static Object commit(Map<String, Object> commit, byte[] data) throws Exception {
        synchronized (DropboxServer.class) {
            rescan(true);
            File file = resolve(string(commit, "path"));
            Object mode = commit.get("mode");
            String modeTag = mode instanceof Map<?, ?> m ? String.valueOf(m.get(".tag")) : String.valueOf(mode);
            // Mode update and autorename are not handled: any mode other than overwrite fails on
            // an existing file. Dropbox, in update mode, replaces a file whose rev matches, and
            // with autorename true saves under a new name instead of failing.
            if (file.isDirectory() || (file.exists() && !"overwrite".equals(modeTag))) {
                throw new ApiError(409, "path/conflict/file/", Map.of(".tag", "path", "reason",
                        Map.of(".tag", "conflict", "conflict", tag("file")), "upload_session_id", ""));
            }
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data);
            long modified = System.currentTimeMillis() / 1000 * 1000;
            if (commit.get("client_modified") instanceof String clientModified) {
                modified = time(clientModified);
            }
            file.setLastModified(modified);
            rescan(false);
            Map<String, Object> metadata = metadata(file);
            metadata.remove(".tag");
            return metadata;
        }
    }

    /**
     * Brings known in line with the folder, numbering each change. A file changed directly on disk
     * (outside the API, external true) gets the next whole second as its time, so its
     * client_modified is later than the one of the copy it replaces.
     */
    private static void rescan(boolean external) {
        Map<String, Entry> seen = new TreeMap<>();
        walk(root, "", seen);
        for (Map.Entry<String, Entry> e : seen.entrySet()) {
            Entry now = e.getValue();
            Entry before = known.get(e.getKey());
            if (before == null || before.folder() != now.folder()
                    || (!now.folder() && (before.modified() != now.modified() || before.size() != now.size()))) {
                if (external && !now.folder() && now.modified() % 1000 != 0) {
                    long whole = (now.modified() / 1000 + 1) * 1000;
                    new File(root, now.pathDisplay()).setLastModified(whole);
                    now = new Entry(now.pathDisplay(), false, whole, now.size());
                }
                known.put(e.getKey(), now);
                changes.put(++lastChange, e.getKey());
            }
        }
        for (String path : new ArrayList<>(known.keySet())) {
            if (!seen.containsKey(path)) {
                known.remove(path);
                changes.put(++lastChange, path);
            }
        }
    }

    private static void walk(File dir, String prefix, Map<String, Entry> seen) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String path = prefix + "/" + file.getName();
            seen.put(lower(path), new Entry(path, file.isDirectory(), file.isDirectory() ? 0 : file.lastModified(), file.length()));
            if (file.isDirectory()) {
                walk(file, path, seen);
            }
        }
    }

    /** Paths changed after a change number under a folder, each once. */
    private static List<String> changedSince(long change, String path, boolean recursive) {
        List<String> paths = new ArrayList<>();
        for (String changed : changes.tailMap(change, false).values()) {
            if (isUnder(changed, path, recursive) && !paths.contains(changed)) {
                paths.add(changed);
            }
        }
        return paths;
    }

    private static boolean isUnder(String path, String folder, boolean recursive) {
        if (!path.startsWith(folder + "/")) {
            return false;
        }
        return recursive || path.indexOf('/', folder.length() + 1) < 0;
    }

    private static Map<String, Object> listResult(List<Object> entries, String path, boolean recursive) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("entries", entries);
        result.put("cursor", lastChange + ":" + recursive + ":" + path);
        // has_more is always false and the listing comes in one answer. Dropbox may split a
        // listing over several pages, and the limit argument it accepts is not read here.
        result.put("has_more", false);
        return result;
    }

    /** A cursor: change number, recursive, lower-case folder path. */
    private static String[] cursor(String cursor) throws ApiError {
        String[] parts = cursor.split(":", 3);
        if (parts.length != 3 || !parts[0].matches("\\d+")) {
            throw new ApiError(409, "reset/", tag("reset"));
        }
        return parts;
    }

    /** The local file of a Dropbox path, matching existing names without regard to case. */
    private static File resolve(String path) throws ApiError {
        if (!path.isEmpty() && !path.startsWith("/")) {
            throw new ApiError(409, "path/malformed_path/", Map.of(".tag", "path", "path", tag("malformed_path")));
        }
        File file = root;
        for (String name : path.split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            if (name.equals(".") || name.equals("..")) {
                throw new ApiError(409, "path/malformed_path/", Map.of(".tag", "path", "path", tag("malformed_path")));
            }
            String found = name;
            String[] names = file.list();
            for (String existing : names == null ? new String[0] : names) {
                if (existing.equalsIgnoreCase(name)) {
                    found = existing;
                    break;
                }
            }
            file = new File(file, found);
        }
        return file;
    }

    private static Map<String, Object> metadata(File file) {
        String display = root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        String path = "/" + display;
        return metadata(lower(path), new Entry(path, file.isDirectory(), file.lastModified(), file.length()), true);
    }

    private static Map<String, Object> metadata(String pathLower, Entry entry, boolean tagged) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (tagged) {
            m.put(".tag", entry.folder() ? "folder" : "file");
        }
        m.put("name", entry.pathDisplay().substring(entry.pathDisplay().lastIndexOf('/') + 1));
        m.put("id", "id:" + hash(pathLower).substring(0, 22));
        // File metadata here has no content_hash, which Dropbox includes for files.
        if (!entry.folder()) {
            m.put("client_modified", format(entry.modified()));
            // server_modified equals client_modified here, while Dropbox sets it to the time the
            // file reached its servers.
            m.put("server_modified", format(entry.modified()));
            // The rev comes only from the time and the size, so two versions with the same time
            // and length share a rev here. Dropbox gives each revision its own.
            m.put("rev", Long.toHexString(entry.modified()) + String.format("%08x", entry.size()));
            m.put("size", entry.size());
        }
        m.put("path_lower", pathLower);
        m.put("path_display", entry.pathDisplay());
        return m;
    }

    private static Map<String, Object> account() {
        Map<String, Object> name = new LinkedHashMap<>();
        String[] words = displayName.split(" ", 2);
        name.put("given_name", words[0]);
        name.put("surname", words.length > 1 ? words[1] : "");
        name.put("familiar_name", words[0]);
        name.put("display_name", displayName);
        name.put("abbreviated_name", (words[0].substring(0, 1) + (words.length > 1 ? words[1].substring(0, 1) : "")).toUpperCase(Locale.ROOT));
        Map<String, Object> rootInfo = new LinkedHashMap<>();
        rootInfo.put(".tag", "user");
        rootInfo.put("root_namespace_id", uid());
        rootInfo.put("home_namespace_id", uid());
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("account_id", "dbid:" + hash(displayName).substring(0, 35));
        account.put("name", name);
        account.put("email", displayName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", ".") + "@localhost");
        account.put("email_verified", true);
        account.put("disabled", false);
        account.put("locale", "en");
        account.put("referral_link", "https://www.dropbox.com/referrals/local");
        account.put("is_paired", false);
        account.put("account_type", tag("basic"));
        account.put("root_info", rootInfo);
        return account;
    }

    private static String uid() {
        return String.valueOf(Long.parseLong(hash(displayName).substring(0, 8), 16));
    }

    private static ApiError notFound(String where) {
        return new ApiError(409, where + "/not_found/", Map.of(".tag", where, where, tag("not_found")));
    }

    private static Map<String, Object> tag(String tag) {
        return Map.of(".tag", tag);
    }

    private static void deleteTree(File file) throws IOException {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            deleteTree(child);
        }
        Files.delete(file.toPath());
    }

    private static String lower(String path) {
        return path.toLowerCase(Locale.ROOT);
    }

    private static String string(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (!(value instanceof String s)) {
            throw new IllegalArgumentException("missing \"" + key + "\"");
        }
        return s;
    }

    private static String hash(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String format(long time) {
        return dateFormat().format(new Date(time));
    }

    private static long time(String text) {
        try {
            return dateFormat().parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad time " + text);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("JSON object expected");
        }
        return (Map<String, Object>) value;
    }

    /** JSON with every non-ASCII character escaped, as HTTP headers carry it. */
    private static String asciiJson(Object value) {
        StringBuilder out = new StringBuilder();
        for (char c : Json.write(value).toCharArray()) {
            out.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return out.toString();
    }

    private static void sendJson(HttpExchange exchange, Object reply) throws IOException {
        send(exchange, 200, "application/json", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** JSON through Gson: objects as maps, arrays as lists, whole numbers as Long, others as Double. */
    static final class Json {
        private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                .serializeNulls().disableHtmlEscaping().create();

        static Object parse(String text) {
            return GSON.fromJson(text, Object.class);
        }

        static String write(Object value) {
            return GSON.toJson(value);
        }
    }
}
