package com.android.travelorange.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which cannot be had here: a small in-memory server (the JDK's
 * HTTP server, on loopback, on a free port) that the tests and the start command run in-process.
 * Both APIs of the app post forms to paths under {@link #baseUrl()}; the system property
 * "app.server" points them here. Every answer is the envelope the app reads: {err, errMsg, data}.
 * It keeps what it is sent in collections of records ({@link Store}), keeps a session per
 * PHPSESSID cookie, and answers from that: see {@link Routes} for the table of paths.
 */
public final class BackendStub {

    /** A request the app made: its form fields and its session. */
    public static final class Call {
        public final String path;
        public final Map<String, String> form;
        public final Map<String, Object> session;
        final BackendStub server;

        Call(String path, Map<String, String> form, Map<String, Object> session, BackendStub server) {
            this.path = path;
            this.form = form;
            this.session = session;
            this.server = server;
        }

        public String text(String name) {
            String value = form.get(name);
            return value == null ? "" : value;
        }

        public long number(String name, long otherwise) {
            try {
                return Long.parseLong(text(name).trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        /** The signed-in user's record; answers "please log in" when there is none. */
        public Map<String, Object> user() {
            Object id = session.get("userId");
            Map<String, Object> user = id == null ? null : server.store.find("guide", id);
            if (user == null) throw new Failure(401, "请先登录");
            return user;
        }

        public Store store() {
            return server.store;
        }
    }

    /** A refused request: err and errMsg of the envelope. */
    public static final class Failure extends RuntimeException {
        public final int err;

        public Failure(int err, String message) {
            super(message);
            this.err = err;
        }
    }

    /** What a path does with a call: the envelope's data, or a Failure. */
    public interface Route {
        Object answer(Call call);
    }

    private static BackendStub running;

    /** Starts the server once (per class loader) and points the app at it. */
    public static synchronized BackendStub start() {
        if (running == null) {
            try {
                running = new BackendStub();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("app.server", running.baseUrl());
        System.setProperty("app.upload", running.host());
        return running;
    }

    public final Store store = new Store();
    /** The paths called, in order (for tests that check what was or was not asked). */
    public final List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<String, Map<String, Object>> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Random random = new Random();
    private final HttpServer http;

    private BackendStub() throws IOException {
        Routes.install(this);
        Routes.referenceData(store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public String baseUrl() {
        return "http://" + host() + "/index.php/";
    }

    /** host:port of the server; it is also the picture store that uploads go to. */
    public String host() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** The pictures uploaded, by key. */
    private final Map<String, byte[]> files = new HashMap<>();

    public synchronized byte[] file(String key) {
        return files.get(key);
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Forgets every record, session, code and picture (between tests); keeps the reference data. */
    public synchronized void reset() {
        store.clear();
        sessions.clear();
        smsCodes.clear();
        files.clear();
        calls.clear();
        Routes.referenceData(store);
    }

    /** Issues a 6-digit code for a phone, as the SMS gateway would send it. */
    synchronized String issueSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    /** The last code issued for a phone (what its owner would read in the SMS), or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Checks and uses up the code sent to a phone. */
    synchronized void checkSmsCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) throw new Failure(1002, "验证码错误");
        smsCodes.remove(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            pictureUpload(exchange, contentType);
            return;
        }
        if (exchange.getRequestURI().getPath().startsWith("/files/")) {
            byte[] picture = file(exchange.getRequestURI().getPath().substring("/files/".length()));
            exchange.sendResponseHeaders(picture == null ? 404 : 200, picture == null ? -1 : picture.length);
            if (picture != null) try (OutputStream out = exchange.getResponseBody()) { out.write(picture); }
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath();
        int at = path.indexOf("/index.php/");
        path = at < 0 ? path.substring(1) : path.substring(at + "/index.php/".length());
        calls.add(path);
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) form.putAll(parseForm(query));

        String sessionId = null;
        for (String cookies : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("PHPSESSID")) sessionId = pair[1];
            }
        }
        Map<String, Object> envelope = new LinkedHashMap<>();
        synchronized (this) {
            if (sessionId == null || !sessions.containsKey(sessionId)) {
                sessionId = UUID.randomUUID().toString().replace("-", "");
                sessions.put(sessionId, new HashMap<>());
            }
            Route route = routes.get(path);
            try {
                if (route == null) throw new Failure(404, "unknown path " + path);
                Object data = route.answer(new Call(path, form, sessions.get(sessionId), this));
                envelope.put("err", 0);
                envelope.put("errMsg", "");
                if (data != null) envelope.put("data", data); // no data: no field (the older app reads "data" only when it is there)
            } catch (Failure f) {
                envelope.put("err", f.err);
                envelope.put("errMsg", f.getMessage());
            }
        }
        byte[] body = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sessionId + "; Path=/");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The picture store's form upload (as Qiniu takes it): fields "token" and "file"; answers
     * {key, hash}. The picture is then served at /files/KEY.
     */
    private void pictureUpload(HttpExchange exchange, String contentType) throws IOException {
        byte[] body = readBytes(exchange.getRequestBody());
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String token = null;
        byte[] picture = null;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            if (headers.contains("name=\"token\"")) token = value;
            if (headers.contains("name=\"file\"")) picture = value.getBytes(StandardCharsets.ISO_8859_1);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        int status = 200;
        synchronized (this) {
            if (token == null || store.findBy("uploadToken", "token", token) == null || picture == null) {
                status = 401;
                answer.put("error", "bad token");
            } else {
                String key = UUID.randomUUID().toString().replace("-", "") + ".jpg";
                files.put(key, picture);
                answer.put("key", key);
                answer.put("hash", Integer.toHexString(java.util.Arrays.hashCode(picture)));
            }
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream o = exchange.getResponseBody()) {
            o.write(out);
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return form;
    }

    /** The records the server keeps, by collection; each record has a numeric "id". */
    public static final class Store {
        private final Map<String, List<Map<String, Object>>> collections = new HashMap<>();
        private long nextId = 1000;

        public synchronized List<Map<String, Object>> all(String collection) {
            return collections.computeIfAbsent(collection, k -> new ArrayList<>());
        }

        /** Adds a record (given as key, value, key, value...) and gives it the next id. */
        public synchronized Map<String, Object> add(String collection, Object... keyValues) {
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("id", nextId++);
            for (int i = 0; i + 1 < keyValues.length; i += 2) record.put((String) keyValues[i], keyValues[i + 1]);
            all(collection).add(record);
            return record;
        }

        public synchronized Map<String, Object> find(String collection, Object id) {
            for (Map<String, Object> record : all(collection)) {
                if (String.valueOf(record.get("id")).equals(String.valueOf(id))) return record;
            }
            return null;
        }

        public synchronized Map<String, Object> findBy(String collection, String key, Object value) {
            for (Map<String, Object> record : all(collection)) {
                if (String.valueOf(record.get(key)).equals(String.valueOf(value))) return record;
            }
            return null;
        }

        public synchronized boolean remove(String collection, Object id) {
            return all(collection).removeIf(r -> String.valueOf(r.get("id")).equals(String.valueOf(id)));
        }

        synchronized void clear() {
            collections.clear();
        }
    }
}
