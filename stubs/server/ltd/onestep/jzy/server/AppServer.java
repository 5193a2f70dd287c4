package ltd.onestep.jzy.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/*
 * Stands in for the app's own server (the URLs of config/Constants.java), in-process on a free
 * 127.0.0.1 port, together with the object store (ObjectStore). AppServer.start() starts both once
 * per class loader and sets the settings jzy.host, jzy.oss.endpoint and jzy.bucket.
 * API for route files of this package: a class with `static void install(AppServer s)` that calls
 *   s.route("Account/GetProductList", req -> AppServer.ok(data));
 * and a line `Xxx.install(this);` in the constructor below once it compiles.
 * req.param(name) reads the form (UTF-8, URL-decoded); req.account() is the account of the session
 * token, or throws, which replies ret 2 (HttpHelper then logs the user out). A route returns the
 * whole reply: ok(data) = {ret 0, retMsg "success", data}, fail(msg) = {ret 1, retMsg msg}; put
 * more keys on it as needed; a thrown exception answers HTTP 500. Routes run one at a time.
 * Session token: the form field "jzyToken" (UserState.getBaseParm() sends the login reply's jzyToken).
 * Account: id (AcctID), info (LoginData's keys, as the login reply's data), roots (UserList of
 * Oss/DataSyncByAcct): root {ID, Name, HeadImg, dtCreate, dtLastUpdate, State, FirstLevelList} →
 * {ID, Name, CoverImg, BgColor, dtCreate, dtLastUpdate, State, SecondLevelList} → {ID, Name,
 * dtCreate, dtLastUpdate, State, FilesStoreList} → file {ID, Name, OssFile, Size, Length, MD5,
 * State, Cover, dtCreate, dtLastUpdate}; times in seconds; State 1 = deleted (file: 1 recycled,
 * 2 removed). New accounts are free ones: membership expired (ExpirationTime 0).
 */
public class AppServer {
    public interface Route {
        JSONObject handle(Request req) throws Exception;
    }

    public static class Account {
        public final String id = UUID.randomUUID().toString().replace("-", "");
        public final JSONObject info = new JSONObject();
        public final JSONArray roots = new JSONArray();
        String token;
    }

    public class Request {
        final Map<String, String> form;

        Request(Map<String, String> form) {
            this.form = form;
        }

        public String param(String name) {
            return form.get(name);
        }

        public Account account() {
            for (Account a : accounts.values()) {
                if (a.token != null && a.token.equals(param("jzyToken"))) {
                    return a;
                }
            }
            throw new NotLoggedIn();
        }
    }

    static class NotLoggedIn extends RuntimeException {
    }

    private static AppServer running;
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Phone → the last code sent to it (Phone/GetValidateCode). */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    public final ObjectStore store;
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;

    private AppServer(File dir) throws IOException {
        store = new ObjectStore(new File(dir, "objects"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "AppServer");
            t.setDaemon(true);
            return t;
        }));
        LoginRoutes.install(this);
        CloudRoutes.install(this);
        AccountRoutes.install(this);
    }

    public static synchronized AppServer start() throws IOException {
        if (running == null) {
            AppServer s = new AppServer(Files.createTempDirectory("jzy-server").toFile());
            s.http.start();
            s.store.start();
            System.setProperty("jzy.host", "http://127.0.0.1:" + s.http.getAddress().getPort() + "/");
            System.setProperty("jzy.oss.endpoint", "http://localhost:" + s.store.port());
            System.setProperty("jzy.bucket", "jzy");
            SpeechServer.install(s);
            running = s;
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.store.stop();
            running = null;
        }
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("ret", 0).put("retMsg", "success").put("data", data == null ? JSONObject.NULL : data);
    }

    public static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("ret", 1).put("retMsg", msg);
    }

    /** The login reply: {ret 0, jzyToken, data: LoginData}. */
    public static JSONObject loginReply(Account a) throws Exception {
        return ok(a.info).put("jzyToken", a.token);
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public Account newAccount(String phone) throws Exception {
        Account a = new Account();
        a.info.put("AcctID", a.id).put("NickName", "").put("Sex", 0).put("UnionID", "").put("HeadImgUrl", "")
                .put("Email", "").put("Phone", phone).put("Address", "")
                .put("InvitationCode", a.id.substring(0, 6).toUpperCase()).put("ExpirationTime", 0)
                .put("IsExpiration", 1).put("IsVip", "Free").put("Trial", "3").put("ProductID", "")
                .put("Statues", 0).put("FreeSize", 500L << 20).put("TotalSize", 500L << 20)
                .put("FreeUsed", 0).put("VoiceLimitLong", 30).put("VideoLimitLong", 10)
                .put("dtCreateTime", now());
        accounts.put(a.id, a);
        return a;
    }

    /** OSS STS credentials valid for an hour. */
    static JSONObject ossToken() throws Exception {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JSONObject().put("AccessKeyId", "STS.local").put("AccessKeySecret", "local")
                .put("Security", UUID.randomUUID().toString()).put("status", 200)
                .put("Expiration", df.format(new Date(System.currentTimeMillis() + 3600_000)));
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        int status = 200;
        String body;
        try {
            Map<String, String> form = new HashMap<>();
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            Route route = routes.get(path);
            if (route == null) {
                status = 404;
                body = "no route " + path;
            } else {
                synchronized (this) {
                    body = route.handle(new Request(form)).toString();
                }
            }
        } catch (NotLoggedIn e) {
            body = "{\"ret\":2,\"retMsg\":\"login\"}";
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        System.out.println("AppServer " + path + " -> " + status);
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
