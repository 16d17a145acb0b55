/*
 * Stand-in for the app's API server (API_URL, IMAGE_URL and GEO_LOCATION_API_URL of APIAgent,
 * and UpdateLogic's check_version), which cannot be had. One JDK HTTP server on 127.0.0.1 takes
 * what APIAgent and HttpUtil send: form posts and gets with HTTP Basic auth, multipart uploads,
 * internal/multiapi batches answered entry by entry, and serves back the images it was sent.
 * Answers come from Store (in memory) through the handlers in Api.
 *
 * Start:  ApiServer server = ApiServer.start();
 *         System.setProperty("taldenix.api.host", server.baseUrl());
 * or from a shell: java -cp <test classes> com.taldenix.android.server.ApiServer [port]
 */
package com.taldenix.android.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    /** An answer other than 200, with the JSON error body that JsonUtil.toErrorMessage reads. */
    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }

        String body() {
            return Json.write(Json.obj("error", Json.obj("type", 1, "code", status, "message",
                    getMessage())));
        }
    }

    /** One request, or one entry of a multiapi batch. */
    static final class Call {
        final String path;
        final Map<String, String> params;
        final Map<String, Upload> files;
        final Store.User user; // null when no account was sent

        Call(String path, Map<String, String> params, Map<String, Upload> files, Store.User user) {
            this.path = path;
            this.params = params;
            this.files = files;
            this.user = user;
        }

        String get(String key) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? null : v;
        }

        String need(String key) {
            String v = get(key);
            if (v == null) {
                throw new ApiError(400, "missing " + key);
            }
            return v;
        }

        int getInt(String key, int def) {
            String v = get(key);
            if (v == null) {
                return def;
            }
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new ApiError(400, "bad " + key);
            }
        }

        Double getDouble(String key) {
            String v = get(key);
            if (v == null) {
                return null;
            }
            try {
                return Double.valueOf(v);
            } catch (NumberFormatException e) {
                throw new ApiError(400, "bad " + key);
            }
        }

        Store.User me() {
            if (user == null) {
                throw new ApiError(401, "sign in first");
            }
            return user;
        }

        int viewer() {
            return user == null ? 0 : user.id;
        }
    }

    static final class Upload {
        final String filename;
        final String contentType;
        final byte[] bytes;

        Upload(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    interface Handler {
        Object handle(Call call);
    }

    /** How long a push poll is held open; below HttpUtil's long-connection read timeout. */
    static final long PUSH_HOLD_MS = 60000;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Api api;

    private ApiServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        this.api = new Api(store, "http://127.0.0.1:" + http.getAddress().getPort());
        this.executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts on 127.0.0.1 on a free port with a fresh store from seed.json. */
    public static ApiServer start() throws IOException {
        return start(0);
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer(
                HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), Store.load());
        server.http.start();
        return server;
    }

    /** The value for the system property taldenix.api.host, e.g. http://127.0.0.1:40123 */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath().replaceAll("^/+", "")
                    .replaceAll("/+", "/");
            byte[] body = readAll(exchange.getRequestBody());

            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("photos/")
                    && path.endsWith(".jpg")) {
                Store.Photo photo;
                synchronized (store) {
                    photo = store.photos.get(path.substring("photos/".length(), path.length() - 4));
                }
                if (photo == null || photo.bytes == null) {
                    throw new ApiError(404, "no such image");
                }
                exchange.getResponseHeaders().set("Content-Type", photo.contentType);
                send(exchange, 200, photo.bytes);
                return;
            }

            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("s/")) {
                String target;
                synchronized (store) {
                    target = store.shortLinks.get(path.substring(2));
                }
                if (target == null) {
                    throw new ApiError(404, "no such link");
                }
                exchange.getResponseHeaders().set("Location", target);
                send(exchange, 302, new byte[0]);
                return;
            }

            Map<String, String> params = new LinkedHashMap<String, String>();
            Map<String, Upload> files = new HashMap<String, Upload>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }

            if (path.startsWith("sync_setup/")) {
                // the web page for linking an SNS account; the WebView signs in when asked
                String page;
                synchronized (store) {
                    Store.User user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
                    if (user == null) {
                        exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"taldenix\"");
                        throw new ApiError(401, "sign in first");
                    }
                    page = api.syncSetupPage(path.substring("sync_setup/".length()), params, user,
                            "POST".equals(exchange.getRequestMethod()));
                }
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                send(exchange, 200, page.getBytes(StandardCharsets.UTF_8));
                return;
            }

            if (path.matches("[0-9a-f]{32}")) {
                // a push client's long poll: held until a notification arrives, else empty
                long until = System.currentTimeMillis() + PUSH_HOLD_MS;
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                Object found;
                do {
                    synchronized (store) {
                        Store.User user = authenticate(auth);
                        if (user == null) {
                            throw new ApiError(401, "sign in first");
                        }
                        found = api.push(path, user);
                    }
                    if (found == null) {
                        try {
                            Thread.sleep(250);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                } while (found == null && System.currentTimeMillis() < until);
                send(exchange, 200, found == null ? new byte[0]
                        : Json.write(found).getBytes(StandardCharsets.UTF_8));
                return;
            }

            Object result;
            synchronized (store) {
                Store.User user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
                result = dispatch(new Call(path, params, files, user));
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(exchange, 200, Json.write(result).getBytes(StandardCharsets.UTF_8));
        } catch (ApiError e) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(exchange, e.status, e.body().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, new ApiError(500, String.valueOf(e)).body()
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    /** No header: nobody signed in. An unknown account or a wrong password: 401. */
    private Store.User authenticate(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()),
                StandardCharsets.UTF_8);
        int colon = decoded.indexOf(':');
        String account = colon < 0 ? decoded : decoded.substring(0, colon);
        String password = colon < 0 ? "" : decoded.substring(colon + 1);
        Store.User user = store.findAccount(account);
        if (user == null) {
            throw new ApiError(401, "unknown account");
        }
        if (!user.password.equals(password)) {
            throw new ApiError(401, "wrong password");
        }
        return user;
    }

    @SuppressWarnings("unchecked")
    private Object dispatch(Call call) {
        String path = call.path;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        if (path.endsWith(".json")) {
            path = path.substring(0, path.length() - 5);
        }
        if ("internal/multiapi".equals(path)) {
            Object apis;
            try {
                apis = Json.parse(call.need("apis"));
            } catch (IllegalArgumentException e) {
                throw new ApiError(400, "apis is not JSON");
            }
            if (!(apis instanceof List)) {
                throw new ApiError(400, "apis is not a list");
            }
            List<Object> responses = new java.util.ArrayList<Object>();
            for (Object entry : (List<Object>) apis) {
                if (!(entry instanceof List) || ((List<Object>) entry).isEmpty()) {
                    throw new ApiError(400, "bad apis entry");
                }
                List<Object> e = (List<Object>) entry;
                String sub = String.valueOf(e.get(0)).replaceAll("^/+", "");
                Map<String, String> params = new LinkedHashMap<String, String>();
                int sq = sub.indexOf('?');
                if (sq >= 0) {
                    parseForm(sub.substring(sq + 1), params);
                    sub = sub.substring(0, sq);
                }
                if (e.size() > 1 && e.get(1) instanceof Map) {
                    for (Map.Entry<String, Object> p : ((Map<String, Object>) e.get(1)).entrySet()) {
                        if (p.getValue() != null) {
                            params.put(p.getKey(), p.getValue() instanceof String
                                    ? (String) p.getValue() : Json.write(p.getValue()));
                        }
                    }
                }
                // the batch's own lang/source/ver carry over
                for (String k : new String[] {"lang", "source", "ver"}) {
                    if (!params.containsKey(k) && call.params.containsKey(k)) {
                        params.put(k, call.params.get(k));
                    }
                }
                responses.add(dispatch(new Call(sub, params, new HashMap<String, Upload>(),
                        call.user)));
            }
            return Json.obj("responses", responses);
        }
        Handler handler = api.handler(path);
        if (handler == null) {
            throw new ApiError(404, "no such api: " + path);
        }
        Call c = path.equals(call.path) ? call : new Call(path, call.params, call.files, call.user);
        if (q >= 0) {
            parseForm(call.path.substring(q + 1), c.params);
        }
        return handler.handle(c);
    }

    private static void send(HttpExchange exchange, int status, byte[] out) throws IOException {
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) != -1;) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
            Map<String, Upload> files) {
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            throw new ApiError(400, "bad multipart body");
        }
        while (true) {
            pos += delimiter.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                return;
            }
            pos += 2; // CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int next = indexOf(body, delimiter, pos);
            if (headerEnd < 0 || next < 0) {
                throw new ApiError(400, "bad multipart body");
            }
            String headers = new String(body, pos, headerEnd - pos, StandardCharsets.UTF_8);
            int start = headerEnd + 4;
            int end = next - 2; // CRLF before the delimiter
            byte[] content = java.util.Arrays.copyOfRange(body, start, Math.max(start, end));
            String name = null;
            String filename = null;
            String contentType = "application/octet-stream";
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    contentType = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (filename != null) {
                    files.put(name, new Upload(filename, contentType, content));
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String header, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"")
                .matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
