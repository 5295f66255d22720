// A stand-in for Flickr's auth page, REST API and upload API, for the app's tests
// and its start command on this machine. Everything is kept in memory.
package flickr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves imitations of Flickr's sign-in page, REST endpoint and upload endpoint from a local HTTP
 * server on a free port, keeping people, frobs, tokens and uploaded photos only in memory. A frob
 * issued by the sign-in page can be exchanged once through flickr.auth.getToken for a token, which
 * flickr.test.login and uploads then accept.
 */
public class FlickrServer {
    public static class Photo {
        public final byte[] bytes;
        public final Map<String, String> fields;
        public final String owner;

        Photo(byte[] bytes, Map<String, String> fields, String owner) {
            this.bytes = bytes;
            this.fields = fields;
            this.owner = owner;
        }
    }

    public final List<Photo> photos = new CopyOnWriteArrayList<>();

    private final String apiKey, sharedSecret, callbackUrl;
    private final Map<String, String> people = new ConcurrentHashMap<>(); // username -> nsid
    private final Map<String, String> frobs = new ConcurrentHashMap<>();  // frob -> username
    private final Map<String, String> tokens = new ConcurrentHashMap<>(); // token -> username
    private final AtomicInteger nsids = new AtomicInteger(12345678), photoIds = new AtomicInteger();
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private HttpServer server;

    public FlickrServer(String apiKey, String sharedSecret, String callbackUrl) {
        this.apiKey = apiKey;
        this.sharedSecret = sharedSecret;
        this.callbackUrl = callbackUrl;
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "flickr-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The person with this username authorises the app; returns a new auth token. */
    public String authorise(String username) {
        person(username);
        String token = random();
        tokens.put(token, username);
        return token;
    }

    private String person(String username) {
        return people.computeIfAbsent(username, u -> nsids.getAndIncrement() + "@N01");
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals("/services/auth/") && method.equals("GET")) {
                auth(ex, parseQuery(ex.getRequestURI().getRawQuery()));
            } else if (path.equals("/services/rest/") && method.equals("GET")) {
                // REST calls are served only for GET here, whereas Flickr also accepts POST.
                rest(ex, parseQuery(ex.getRequestURI().getRawQuery()));
            } else if (path.equals("/services/upload/") && method.equals("POST")) {
                upload(ex);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found\n");
            }
        }
    }

    private void auth(HttpExchange ex, Map<String, String> params) throws IOException {
        String username = params.get("username");
        String[] error = check(params, "username");
        if (error != null) {
            send(ex, 200, "text/html; charset=utf-8", "<html><body><p>Error " + error[0] + ": " + html(error[1])
                    + "</p></body></html>\n");
        } else if (username == null || username.isEmpty()) {
            // Any username is accepted with no password, whereas Flickr makes the person sign in
            // to an existing account.
            StringBuilder page = new StringBuilder("<html><body><h1>Sign in to Flickr</h1>\n"
                    + "<form method=\"GET\" action=\"/services/auth/\">\n");
            params.forEach((k, v) -> {
                if (!k.equals("username")) {
                    page.append("<input type=\"hidden\" name=\"").append(html(k)).append("\" value=\"")
                            .append(html(v)).append("\">\n");
                }
            });
            page.append("<input type=\"text\" name=\"username\">\n")
                    .append("<input type=\"submit\" value=\"Authorise\">\n</form></body></html>\n");
            send(ex, 200, "text/html; charset=utf-8", page.toString());
        } else {
            String frob = random();
            person(username);
            frobs.put(frob, username);
            ex.getResponseHeaders().set("Location", callbackUrl + "?frob=" + frob);
            ex.sendResponseHeaders(302, -1);
        }
    }

    private void rest(HttpExchange ex, Map<String, String> params) throws IOException {
        String[] error = check(params, null);
        String method = params.get("method");
        String json;
        if (error != null) {
            json = fail(error[0], error[1]);
        } else if ("flickr.auth.getToken".equals(method)) {
            String username = frobs.remove(params.getOrDefault("frob", ""));
            if (username == null) {
                json = fail("108", "Invalid frob");
            } else {
                // Permissions are always reported as write, whatever the sign-in request asked
                // for, unlike Flickr, which reports the level that was granted.
                json = "{\"auth\":{\"token\":{\"_content\":" + str(authorise(username))
                        + "},\"perms\":{\"_content\":\"write\"},\"user\":{\"nsid\":" + str(person(username))
                        + ",\"username\":" + str(username) + ",\"fullname\":" + str(username) + "}},\"stat\":\"ok\"}";
            }
        } else if ("flickr.test.login".equals(method)) {
            String username = tokens.get(params.getOrDefault("auth_token", ""));
            json = username == null ? fail("98", "Invalid auth token")
                    : "{\"user\":{\"id\":" + str(person(username)) + ",\"username\":{\"_content\":"
                    + str(username) + "}},\"stat\":\"ok\"}";
        } else {
            // Only flickr.auth.getToken and flickr.test.login are implemented, so every other
            // Flickr method gets code 112 here.
            json = fail("112", "Method \"" + (method == null ? "" : method) + "\" not found");
        }
        // The format and nojsoncallback parameters are ignored, so replies are always JSON wrapped
        // in jsonFlickrApi(...), while Flickr answers in XML unless format=json is sent.
        send(ex, 200, "application/json", "jsonFlickrApi(" + json + ")");
    }

    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> params = new LinkedHashMap<>();
        byte[] photo = null;
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b >= 0) {
            String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
            String[] parts = body.split(Pattern.quote("--" + boundary), -1);
            for (int i = 1; i < parts.length; i++) {
                String part = parts[i];
                int headEnd = part.indexOf("\r\n\r\n");
                if (part.startsWith("--") || headEnd < 0) {
                    continue;
                }
                String head = part.substring(0, headEnd);
                String content = part.substring(headEnd + 4);
                content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
                Matcher m = NAME.matcher(head);
                if (!m.find()) {
                    continue;
                }
                String name = m.group(1);
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (name.equals("photo")) {
                    photo = bytes;
                } else {
                    params.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }
        String[] error = check(params, null);
        String owner = tokens.get(params.getOrDefault("auth_token", ""));
        if (error == null) {
            error = owner == null ? new String[] {"98", "Invalid auth token"}
                    : photo == null ? new String[] {"2", "No photo specified"}
                    : photo.length == 0 ? new String[] {"4", "Filesize was zero"} : null;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n";
        if (error != null) {
            xml += "<rsp stat=\"fail\">\n<err code=\"" + error[0] + "\" msg=\"" + html(error[1]) + "\" />\n</rsp>\n";
        } else {
            Map<String, String> fields = new LinkedHashMap<>(params);
            fields.keySet().removeAll(List.of("api_key", "api_sig", "auth_token", "format"));
            photos.add(new Photo(photo, fields, owner));
            xml += "<rsp stat=\"ok\">\n<photoid>" + photoIds.incrementAndGet() + "</photoid>\n</rsp>\n";
        }
        send(ex, 200, "text/xml", xml);
    }

    /** Checks api_key and api_sig; returns {code, message} or null when all is well. */
    private String[] check(Map<String, String> params, String unsigned) {
        if (!apiKey.equals(params.get("api_key"))) {
            return new String[] {"100", "Invalid API Key"};
        }
        String sig = params.get("api_sig");
        if (sig == null || sig.isEmpty()) {
            return new String[] {"97", "Missing signature"};
        }
        TreeMap<String, String> sorted = new TreeMap<>(params);
        sorted.remove("api_sig");
        if (unsigned != null) {
            sorted.remove(unsigned);
        }
        StringBuilder s = new StringBuilder(sharedSecret);
        sorted.forEach((k, v) -> s.append(k).append(v));
        return sig.equals(md5(s.toString())) ? null : new String[] {"96", "Invalid signature"};
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String piece : raw.split("&")) {
                int eq = piece.indexOf('=');
                String name = eq < 0 ? piece : piece.substring(0, eq);
                String value = eq < 0 ? "" : piece.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String fail(String code, String message) {
        return "{\"stat\":\"fail\",\"code\":" + code + ",\"message\":" + str(message) + "}";
    }

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
