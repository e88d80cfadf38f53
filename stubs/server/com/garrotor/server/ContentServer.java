// Stand-in for the publisher's content server: a JDK-only HTTP server that serves the sample
// content in stubs/server/content to the app's DownloadService, reader and analytics.
package com.garrotor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Endpoints (everything is computed from the content folder on each request):
 * <pre>
 * GET  /api/issues                 {"issues":[issues/&lt;id&gt;/issue.json ...]}
 * GET  /api/issues/{id}            {"issue": issue.json merged with detail.json}
 * GET  /api/issues/{id}/ads        issues/&lt;id&gt;/ads.json ({"ads":[...]})
 * GET  /api/entitlements?token=T   {"issue_ids":[...]} owned by the token's user, [] otherwise
 * POST /api/signin                 form email,password: 200 {"user_id","email","name","token"} or 401
 * POST /api/password               form token,old_password,new_password: 200 {"status":"ok"} or 401
 * POST /analytics                  a JSON body, kept in memory; GET /analytics returns them as an array
 * GET  /files/&lt;path&gt;               files/&lt;path&gt;
 * GET  /designs/&lt;name&gt;.zip          designs/&lt;name&gt;/ zipped
 * GET  /reader.zip                 reader/ zipped (reader2/reader4.html ...)
 * </pre>
 * In the JSON files "{base}" becomes this server's address and "{md5:&lt;path&gt;}" the MD5 hex of
 * files/&lt;path&gt;. Users come from users.txt (email|password|name|owned issue ids); signing in with
 * an unknown e-mail creates a new user who owns nothing.
 */
public class ContentServer {

    /**
     * Group 1 is the path inside "{md5:...}", which may hold any characters except a closing
     * brace.
     */
    private static final Pattern MD5 = Pattern.compile("\\{md5:([^}]+)\\}");

    private final HttpServer server;
    private final Path content;
    private final String base;
    /**
     * Each user is a String[] of email, password, name and comma-separated owned issue ids. The
     * same array is shared with usersByToken, so a password change made through a token is seen at
     * the next sign-in. Only signIn writes this map after start, and it locks on the map itself.
     */
    private final Map<String, String[]> usersByEmail = new HashMap<>();
    /**
     * Tokens are added at each sign-in and never removed, so every token stays valid until the
     * server stops.
     */
    private final Map<String, String[]> usersByToken = new ConcurrentHashMap<>();
    /**
     * Posts add through the synchronized wrapper; the GET that joins them holds the list's lock,
     * because iterating a synchronized list needs the caller to lock it.
     */
    private final List<String> analytics = Collections.synchronizedList(new ArrayList<String>());

    private ContentServer(int port) throws IOException {
        // Made absolute so that inside() can compare resolved request paths against it with
        // startsWith.
        content = Paths.get(System.getProperty("content.dir", "stubs/server/content")).toAbsolutePath();
        for (String line : Files.readAllLines(content.resolve("users.txt"), StandardCharsets.UTF_8)) {
            // The limit of -1 keeps trailing empty fields, so "a@b|pw|Ann|" still has four fields
            // and means a user who owns nothing. Lines with any other count are skipped, and a
            // repeated e-mail keeps its last line.
            String[] user = line.split("\\|", -1);
            if (user.length == 4) {
                usersByEmail.put(user[0], user);
            }
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // Read back from the bound address so that, for port 0, {base} in the JSON carries the
        // port actually chosen.
        base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        // Requests run on a cached pool of daemon threads, so handlers can overlap; this is why
        // the shared maps and the list are guarded.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts a server on the port (0 picks a free one). */
    public static ContentServer start(int port) throws IOException {
        return new ContentServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * A delay of 0 stops at once, without waiting for exchanges still in progress.
     */
    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ContentServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Content server on " + s.base + " serving " + s.content);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean post = "POST".equals(ex.getRequestMethod());
        try {
            if (path.equals("/api/issues")) {
                List<String> issues = new ArrayList<>();
                try (Stream<Path> dirs = Files.list(content.resolve("issues"))) {
                    // Sorted by directory name, so the catalogue order is the same on every run. A
                    // folder with no issue.json makes the whole listing fail as a 404.
                    for (Path dir : dirs.sorted().collect(Collectors.toList())) {
                        issues.add(read(dir.resolve("issue.json")));
                    }
                }
                json(ex, 200, "{\"issues\":[" + String.join(",", issues) + "]}");
            } else if (path.matches("/api/issues/[\\w-]+/ads")) {
                // For "/api/issues/abc/ads" the split gives "", "api", "issues", "abc", "ads", so
                // index 3 is the issue id.
                json(ex, 200, read(issueDir(path.split("/")[3]).resolve("ads.json")));
            } else if (path.matches("/api/issues/[\\w-]+")) {
                Path dir = issueDir(path.split("/")[3]);
                String issue = read(dir.resolve("issue.json")).trim();
                String detail = read(dir.resolve("detail.json")).trim();
                // The two objects are merged as text: the closing brace of issue.json and the
                // opening brace of detail.json are cut. For example, {"id":"a"} and {"pages":3}
                // give {"id":"a","pages":3}. Both trimmed files must therefore start with { and
                // end with }.
                json(ex, 200, "{\"issue\":" + issue.substring(0, issue.length() - 1) + ","
                        + detail.substring(1) + "}");
            } else if (path.equals("/api/entitlements")) {
                String[] user = usersByToken.get(form(ex.getRequestURI().getRawQuery()).get("token"));
                // Turns the owned-ids field into JSON strings, e.g. a,b becomes "a","b"; a user
                // who owns nothing gets an empty array.
                String ids = user == null || user[3].isEmpty() ? "" : "\"" + user[3].replace(",", "\",\"") + "\"";
                json(ex, 200, "{\"issue_ids\":[" + ids + "]}");
            } else if (post && path.equals("/api/signin")) {
                signIn(ex);
            } else if (post && path.equals("/api/password")) {
                Map<String, String> f = form(body(ex));
                String[] user = usersByToken.get(f.get("token"));
                // Refused when the token is unknown, the old password does not match, or the new
                // one is missing or empty.
                if (user == null || !user[1].equals(f.get("old_password")) || empty(f.get("new_password"))) {
                    json(ex, 401, "{\"error\":\"unauthorized\"}");
                } else {
                    // Only the in-memory user changes; users.txt is not rewritten, so a restart
                    // brings back the old password.
                    user[1] = f.get("new_password");
                    json(ex, 200, "{\"status\":\"ok\"}");
                }
            } else if (path.equals("/analytics")) {
                if (post) {
                    // The body is stored unparsed, and GET joins the stored bodies as they are, so
                    // the array is valid JSON only if each post was.
                    analytics.add(body(ex));
                    json(ex, 200, "{\"status\":\"ok\"}");
                } else {
                    synchronized (analytics) {
                        json(ex, 200, "[" + String.join(",", analytics) + "]");
                    }
                }
            } else if (path.startsWith("/files/")) {
                // substring(7) drops "/files/"; the rest is decoded and checked by inside()
                // against the files folder.
                send(ex, 200, type(path), Files.readAllBytes(inside(content.resolve("files"), path.substring(7))));
            } else if (path.matches("/designs/[\\w-]+\\.zip")) {
                // Drops "/designs/" and ".zip", e.g. "/designs/classic.zip" gives "classic".
                String name = path.substring(9, path.length() - 4);
                send(ex, 200, "application/zip", zip(inside(content.resolve("designs"), name)));
            } else if (path.equals("/reader.zip")) {
                send(ex, 200, "application/zip", zip(content.resolve("reader")));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (NoSuchFileException e) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void signIn(HttpExchange ex) throws IOException {
        Map<String, String> f = form(body(ex));
        String email = f.get("email");
        String password = f.get("password");
        String[] user;
        synchronized (usersByEmail) {
            user = usersByEmail.get(email);
            if (user == null && !empty(email) && !empty(password)) {
                user = new String[]{email, password, email.split("@")[0], ""};
                usersByEmail.put(email, user);
            }
        }
        if (user == null || !user[1].equals(password)) {
            json(ex, 401, "{\"error\":\"wrong email or password\"}");
            return;
        }
        // Each sign-in gets a fresh random token; earlier tokens of the same user keep working.
        String token = UUID.randomUUID().toString();
        usersByToken.put(token, user);
        // user_id is the hex of the e-mail's String.hashCode, so the same e-mail always gets the
        // same id.
        json(ex, 200, "{\"user_id\":\"" + Integer.toHexString(user[0].hashCode()) + "\",\"email\":\""
                + user[0] + "\",\"name\":\"" + user[2] + "\",\"token\":\"" + token + "\"}");
    }

    private Path issueDir(String id) throws IOException {
        return inside(content.resolve("issues"), id);
    }

    /** Resolves a request path below root, refusing anything outside it. */
    private static Path inside(Path root, String relative) throws IOException {
        // Percent escapes are decoded before resolving, and normalize() folds "..". So
        // "..%2Fusers.txt" under files becomes a path outside that folder, and startsWith rejects
        // it.
        Path p = root.resolve(URLDecoder.decode(relative, "UTF-8")).normalize();
        if (!p.startsWith(root) || !Files.exists(p)) {
            throw new NoSuchFileException(relative);
        }
        return p;
    }

    /** A JSON file with {base} and {md5:path} filled in. */
    private String read(Path file) throws IOException {
        // {base} is filled in first. Then each {md5:...} becomes the digest of the named file
        // under files; a referenced file that is missing fails the whole read. The hex replacement
        // holds no $ or \, which appendReplacement would otherwise treat specially.
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{base}", base);
        Matcher m = MD5.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, md5(Files.readAllBytes(inside(content.resolve("files"), m.group(1)))));
        }
        return m.appendTail(out).toString();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Formatting a negative byte with %02x gives its two low hex digits, e.g. -1 gives
                // "ff", so the result is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] zip(Path dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(dir)) {
            // Only regular files become entries, sorted for a stable order; folders are implied by
            // the entry names. Names are relative to dir and use '/', e.g. reader2/reader4.html.
            for (Path f : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                zip.putNextEntry(new ZipEntry(dir.relativize(f).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(f));
                zip.closeEntry();
            }
        }
        // Read after the try block, whose close of the ZipOutputStream writes the zip's central
        // directory.
        return bytes.toByteArray();
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                // Pairs without '=' or with an empty name are skipped; a repeated name keeps its
                // last value.
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return fields;
    }

    private static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until read() returns 0 or -1.
        for (int n; (n = ex.getRequestBody().read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String type(String path) {
        String p = path.toLowerCase();
        // .json is sent as application/javascript, and any extension not listed as
        // application/octet-stream.
        return p.endsWith(".pdf") ? "application/pdf" : p.endsWith(".png") ? "image/png"
                : p.endsWith(".jpg") ? "image/jpeg" : p.endsWith(".html") ? "text/html"
                : p.endsWith(".js") || p.endsWith(".json") ? "application/javascript" : "application/octet-stream";
    }

    private static void json(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpExchange there is no body; otherwise the response has a fixed
        // length.
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        // Closing the response body completes the exchange.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
