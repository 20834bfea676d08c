/*
 * Sends every request through handle, which serves paths under /images/ from Images and looks up
 * all other paths in a route table that routes() fills once, matching the raw path and method
 * exactly. Each handler builds a Req from the query, body and OAuth header, calls Store and
 * answers with JSON or HTML. A Store.Fail becomes its own status and text, and any other runtime
 * exception becomes a 500. start gives the Store the bound URL only after the server has started,
 * so a port of 0 is already resolved.
 */
package com.tortavex.wuliao.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's API server, for development and tests; not the real backend.
 * <p>
 * Serves the paths of AppConfig.URL_* on the JDK's HTTP server, with its state in memory (see
 * {@link Store}), seeded from stub-server-data.json on the class path, and generated images (see
 * {@link Images}). Listens on 127.0.0.1 only. Each start begins from the seed data again.
 * Errors: HTTP 450 with "code:message" for app errors, other statuses with short text.
 */
public class StubServer {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private interface Handler {
        Out handle(Req r) throws IOException;
    }

    private static final class Route {
        final String method;
        final Handler handler;

        Route(String method, Handler handler) {
            this.method = method;
            this.handler = handler;
        }
    }

    /** A response: status, content type and body. */
    private static final class Out {
        final int status;
        final String type;
        final byte[] body;

        Out(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final String mHost;
    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Images mImages = new Images();
    private final Store mStore = new Store(mImages);
    private final Map<String, Route> mRoutes = new HashMap<String, Route>();

    private StubServer(String host, int port) throws IOException {
        mHost = host;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        mExecutor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        routes();
    }

    /** Starts a server on host (127.0.0.1) and port (0 = a free port). */
    public static StubServer start(String host, int port) {
        try {
            if (!InetAddress.getByName(host).isLoopbackAddress()) {
                throw new IllegalArgumentException("The stand-in server listens on 127.0.0.1 only");
            }
            StubServer server = new StubServer(host, port);
            server.mServer.start();
            server.mStore.setBase(server.getUrl());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** http://host:port, without a trailing slash. */
    public String getUrl() {
        return "http://" + mHost + ":" + getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** Runs the server on 127.0.0.1, port args[0] (default 8080), until the process is ended. */
    public static void main(String[] args) throws InterruptedException {
        StubServer server = start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.getUrl());
        Thread.currentThread().join();
    }

    private void routes() {
        // device
        post("/device/signup", r -> {
            String info = r.need("device_info");
            try {
                mStore.addDevice(JsonParser.parseString(info));
            } catch (RuntimeException e) {
                throw Store.Fail.http(400, "Bad parameter: device_info");
            }
            return json(new JsonPrimitive(true));
        });
        post("/device/upgrade", r -> json(mStore.upgrade(r.needInt("version_code"))));

        // accounts
        Handler signup = r -> json(mStore.signup(r.p("nick_name"), r.p("auth_password"), r.p("auth_name"),
                r.optInt("gender", 0), r.p("portrait"), r.optInt("app_type"), r.optInt("oauth_token_id"),
                r.p("oauth_token")));
        post("/account/signup", signup);
        post("/account/signup_third_oauth", signup);
        post("/account/login", r -> json(mStore.login(r.p("auth_name"), r.p("auth_password"),
                r.optInt("app_type"), r.optInt("oauth_token_id"), r.p("oauth_token"))));
        get("/account/login_third_oauth", r -> {
            // the app encodes the token once more than the query encoding
            String token = r.need("token");
            return json(mStore.thirdLogin(r.needInt("apptype"), r.needLong("uid"),
                    token.indexOf('%') >= 0 ? decode(token) : token));
        });
        post("/account/logout", r -> {
            mStore.logout(r.auth.get("token_secret"));
            return json(new JsonPrimitive(true));
        });
        post("/account/pwd_update", r -> json(mStore.pwdUpdate(user(r), r.p("old_pwd"), r.p("new_pwd"))));
        post("/account/profile_update", r -> json(mStore.profileUpdate(user(r), r.p("nick_name"),
                r.optInt("gender"), r.files.get("pic"))));
        get("/account/profile_basic", r -> json(mStore.account(user(r))));
        get("/account/verify_credentials", r -> json(mStore.account(user(r))));
        get("/account/oauth/profile", r -> json(mStore.oauthProfile(user(r))));
        post("/account/oauth/create", r -> json(mStore.oauthCreate(user(r), r.needInt("app_type"))));
        post("/account/oauth/update", r -> json(mStore.oauthCreate(user(r), r.needInt("app_type"))));
        get("/users/show", r -> json(mStore.userInfo(r.needLong(r.p("user_id") != null ? "user_id" : "id"))));

        // third-party pages and links
        Handler authorize = r -> html(page(mStore.authorize("1".equals(r.p("signup")),
                r.optInt("apptype", 0), r.p("t"))));
        get("/thirdoauth/authorize", authorize);
        get("/thirdoauth/callback", authorize);
        post("/thirdoauth/remove_bind", r -> json(mStore.removeBind(user(r), r.needInt("app_type"))));
        post("/thirdoauth/share", r -> json(mStore.share(dataType(r), r.needLong("data_id"),
                r.needInt("app_type"), user(r))));
        post("/poser/share", r -> json(mStore.share(Store.POSER,
                r.needLong(r.p("data_id") != null ? "data_id" : "id"), r.needInt("app_type"), user(r))));

        // actions
        get("/action/favorites_create", r -> json(mStore.favorite(dataType(r), r.needLong("id"), user(r))));
        post("/action/like", r -> json(mStore.like(dataType(r), r.needLong("id"), user(r))));

        // wan: the timeline is wrapped as {"data":[...]}, base info and digg as ResultCallback
        get("/V2/play/public_timeline", r -> raw("{\"data\":" + GSON.toJson(timeline(Store.WAN, r)) + "}"));
        get("/V2/Play/get_base_info", r -> json(result(mStore.baseInfo(Store.WAN, r.needLong("id")))));
        post("/V2/Play/Digg/", r -> json(result(mStore.like(Store.WAN, r.needLong("id"), user(r)))));
        get("/v2/play/comments", r -> comments(Store.WAN, r));
        post("/v2/Play/comment_create", r -> commentCreate(Store.WAN, r));

        content(Store.POSER, "/poser", "/v2/news/comments");
        get("/poser/home_timeline", r -> json(timeline(Store.POSER, r)));
        content(Store.DISUO, "/disuopic", "/v2/images/comments");
        content(Store.APP, "/app", "/v2/apps/comments");
    }

    /** public_timeline, public_hot, show, comments and comment_create of one kind. */
    private void content(int type, String prefix, String commentsPath) {
        get(prefix + "/public_timeline", r -> json(timeline(type, r)));
        get(prefix + "/public_hot", r -> json(mStore.hot(type, r.optInt("page", 1), count(r))));
        get(prefix + "/show", r -> json(mStore.show(type, r.needLong("id"))));
        get(commentsPath, r -> comments(type, r));
        post(prefix + "/comment_create", r -> commentCreate(type, r));
    }

    private JsonElement timeline(int type, Req r) {
        return mStore.timeline(type, r.optInt("get_status", 1) == 2, r.optLong("end_id"), r.optLong("max_id"),
                count(r));
    }

    private Out comments(int type, Req r) {
        return json(mStore.comments(type, r.needLong("id"), r.optLong("end_id"), count(r)));
    }

    private Out commentCreate(int type, Req r) {
        return json(mStore.commentCreate(type, r.needLong("id"), r.p("comment"), user(r)));
    }

    private static int count(Req r) {
        int count = r.optInt("count", 25);
        return count > 0 ? count : 25;
    }

    private static int dataType(Req r) {
        int type = r.needInt("data_type");
        if (type < Store.POSER || type > Store.WAN) {
            throw Store.Fail.http(400, "Bad parameter: data_type");
        }
        return type;
    }

    private Store.User user(Req r) {
        return mStore.user(r.auth.get("token_secret"));
    }

    private static JsonObject result(JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", 200);
        o.addProperty("message", "ok");
        o.add("result", value);
        return o;
    }

    /** The page a provider shows once it has signed its user in: it goes on to the result URL at once. */
    private static String page(String url) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta http-equiv=\"refresh\" content=\"0;url=" + url + "\">"
                + "<title>授权</title></head>\n<body>\n"
                + "<p><a id=\"result\" href=\"" + url + "\">" + url + "</a></p>\n"
                + "<script>window.location.replace(\"" + url + "\");</script>\n"
                + "</body></html>\n";
    }

    private void get(String path, Handler handler) {
        mRoutes.put(path, new Route("GET", handler));
    }

    private void post(String path, Handler handler) {
        mRoutes.put(path, new Route("POST", handler));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            Out out;
            try {
                if (path.startsWith("/images/")) {
                    if (!method.equals("GET")) {
                        throw Store.Fail.http(405, "Use GET for " + path);
                    }
                    byte[] bytes = mImages.get(path);
                    if (bytes == null) {
                        throw Store.Fail.http(404, "No such image: " + path);
                    }
                    out = new Out(200, Images.contentType(path), bytes);
                } else {
                    Route route = mRoutes.get(path);
                    if (route == null) {
                        throw Store.Fail.http(404, "Not found: " + path);
                    }
                    if (!route.method.equals(method)) {
                        throw Store.Fail.http(405, "Use " + route.method + " for " + path);
                    }
                    out = route.handler.handle(new Req(ex));
                }
            } catch (Store.Fail f) {
                out = new Out(f.status, "text/plain; charset=UTF-8", f.body.getBytes(StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = new Out(500, "text/plain; charset=UTF-8",
                        ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().set("Content-Type", out.type);
            ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
            if (out.body.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private static Out json(JsonElement value) {
        return raw(GSON.toJson(value != null ? value : JsonNull.INSTANCE));
    }

    private static Out raw(String json) {
        return new Out(200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static Out html(String html) {
        return new Out(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw Store.Fail.http(400, "Bad URL encoding");
        }
    }

    /**
     * A request's parameters: query string, form or multipart body ({@link #params}, {@link #files}),
     * and the Authorization header "OAuth base64(k=v&...)" ({@link #auth}).
     */
    private static final class Req {
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, String> auth = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();

        Req(HttpExchange ex) throws IOException {
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
                if (!m.find()) {
                    throw Store.Fail.http(400, "Multipart body without boundary");
                }
                parseMultipart(body, m.group(1));
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String authorization = ex.getRequestHeaders().getFirst("Authorization");
            if (authorization != null && authorization.startsWith("OAuth ")) {
                String encoded = authorization.substring(6).replaceAll("\\s", "");
                try {
                    byte[] decoded = (encoded.indexOf('-') >= 0 || encoded.indexOf('_') >= 0
                            ? Base64.getUrlDecoder() : Base64.getDecoder()).decode(encoded);
                    parseForm(new String(decoded, StandardCharsets.UTF_8), auth);
                } catch (IllegalArgumentException e) {
                    throw Store.Fail.http(400, "Bad Authorization header");
                }
            }
        }

        /** A body or query parameter, else one from the Authorization header. */
        String p(String name) {
            String value = params.get(name);
            return value != null ? value : auth.get(name);
        }

        String need(String name) {
            String value = p(name);
            if (value == null) {
                throw Store.Fail.http(400, "Missing parameter: " + name);
            }
            return value;
        }

        long needLong(String name) {
            try {
                return Long.parseLong(need(name).trim());
            } catch (NumberFormatException e) {
                throw Store.Fail.http(400, "Bad parameter: " + name);
            }
        }

        int needInt(String name) {
            try {
                return Integer.parseInt(need(name).trim());
            } catch (NumberFormatException e) {
                throw Store.Fail.http(400, "Bad parameter: " + name);
            }
        }

        Integer optInt(String name) {
            return p(name) == null ? null : needInt(name);
        }

        int optInt(String name, int fallback) {
            return p(name) == null ? fallback : needInt(name);
        }

        long optLong(String name) {
            return p(name) == null ? 0 : needLong(name);
        }

        private static void parseForm(String text, Map<String, String> into) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                into.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                int next = indexOf(body, delimiter, start);
                int headers = indexOf(body, headerEnd, start);
                if (next < 0 || headers < 0 || headers > next) {
                    break;
                }
                String head = new String(body, start, headers - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headers + 4, Math.max(headers + 4, next - 2));
                String name = attribute(head, "name");
                if (name != null) {
                    if (attribute(head, "filename") != null) {
                        files.put(name, content);
                    } else {
                        params.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String attribute(String head, String key) {
            Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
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
}
