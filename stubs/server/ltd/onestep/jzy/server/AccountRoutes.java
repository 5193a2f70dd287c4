/*
 * Registers routes on an AppServer and keeps their state in the static maps, which install
 * empties, and in each account's info JSON; pay locks on the stored server, so install must come
 * first. Sign-in finds the account whose UnionID matches the prefixed code or token, or makes one,
 * and issues a fresh token. A purchase records an unpaid order; pay extends ExpirationTime by the
 * product's days and resets capacity keeping used space. A file's first share costs a non-member
 * one Trial and writes a page to the object store through put, as the version check does with its
 * package.
 */
package ltd.onestep.jzy.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/*
 * Stands in for the server's WeChat/QQ sign-in, profile, membership products and orders,
 * invitation and share calls, and the app version check. Plain: a WeChat code or QQ token names
 * its account; an order stays unpaid until a test calls pay(orderId); shares are kept per account.
 */
public class AccountRoutes {
    static final long DAY = 24 * 3600;
    /** Product ID → {price, capacity in bytes, days}. */
    static final Object[][] PRODUCTS = {{"ltd.onestep.jzy.monthly", 12.0, 10L << 30, 31L}, {"ltd.onestep.jzy.yearly", 98.0, 100L << 30, 366L}};
    /** The version the server offers: the setting jzy.appver, else the manifest's versionCode (1); a test may raise it. */
    public static int appVersion = Integer.getInteger("jzy.appver", 1);
    /** Order ID → {account, product, paid}. */
    static final Map<String, Object[]> orders = new ConcurrentHashMap<>();
    /** Account ID → its shares; account ID → the account whose invitation code it claimed. */
    static final Map<String, JSONArray> shares = new ConcurrentHashMap<>();
    static final Map<String, String> claimed = new ConcurrentHashMap<>();
    private static AppServer server;

    static void install(AppServer s) {
        server = s;
        orders.clear();
        shares.clear();
        claimed.clear();
        s.route("WeiXin/GetWeiXinUserInfo", req -> signIn(s, "wx_" + req.param("code")));
        s.route("QQ/GetQQUserInfo", req -> signIn(s, "qq_" + req.param("Token")));
        s.route("WeiXin/UpdateWXUserInfo", req -> {
            JSONObject info = req.account().info;
            for (String key : new String[]{"NickName", "Email", "Address", "Phone"}) {
                info.put(key, req.param(key));
            }
            return AppServer.ok(null);
        });
        s.route("Account/GetProductList", req -> {
            JSONArray list = new JSONArray();
            for (Object[] p : PRODUCTS) {
                list.put(new JSONObject().put("ID", p[0]).put("dPrice", p[1]).put("iCapacity", p[2]));
            }
            return AppServer.ok(list);
        });
        s.route("Account/UpdateAccountState", req -> {
            AppServer.Account a = req.account();
            String orderId = UUID.randomUUID().toString().replace("-", "");
            if (product(req.param("ProductID")) == null) {
                return AppServer.fail("无此产品");
            }
            orders.put(orderId, new Object[]{a, req.param("ProductID"), false});
            if (!"WeiXin".equals(req.param("PayType"))) {
                return AppServer.ok(new JSONObject().put("orderid", orderId).put("strPrePay", "out_trade_no=" + orderId));
            }
            return AppServer.ok(new JSONObject().put("orderid", orderId).put("appid", "YOUR_WX_APP_ID").put("partnerid", "local")
                    .put("prepayid", orderId).put("noncestr", UUID.randomUUID().toString().substring(0, 8))
                    .put("timestamp", String.valueOf(AppServer.now())).put("wxpackage", "Sign=WXPay").put("sign", "local"));
        });
        AppServer.Route query = req -> {
            Object[] order = orders.get(String.valueOf(req.param("OrderID")));
            if (order == null || order[0] != req.account()) {
                return AppServer.fail("订单不存在");
            }
            return (Boolean) order[2] ? AppServer.ok(null) : AppServer.fail("未支付");
        };
        s.route("Account/QueryOrderStateByWX", query);
        s.route("Account/QueryOrderStateByAli", query);
        s.route("Account/GetInvitationCode", req -> {
            AppServer.Account a = req.account();
            int used = 0;
            for (String owner : claimed.values()) {
                used += owner.equals(a.id) ? 1 : 0;
            }
            return AppServer.ok(new JSONObject().put("ID", a.id).put("Code", a.info.getString("InvitationCode")).put("Limit", 10 - used)
                    .put("TotalLimit", 10).put("ExpirationTime", String.valueOf(AppServer.now() + 30 * DAY)));
        });
        s.route("Account/InvitationReward", req -> {
            AppServer.Account a = req.account();
            AppServer.Account owner = null;
            for (AppServer.Account o : s.accounts.values()) {
                owner = o.info.getString("InvitationCode").equalsIgnoreCase(req.param("Code")) ? o : owner;
            }
            if (owner == null || owner == a || claimed.containsKey(a.id)) {
                return AppServer.fail("邀请码无效");
            }
            claimed.put(a.id, owner.id);
            extend(a, 7);
            return AppServer.loginReply(a).put("retMsg", "0");
        });
        s.route("Oss/GetShareUri", req -> {
            AppServer.Account a = req.account();
            JSONObject file = CloudRoutes.find(a.roots, String.valueOf(req.param("FileID")));
            if (file == null) {
                return AppServer.fail("文件不存在");
            }
            JSONArray list = shares.computeIfAbsent(a.id, k -> new JSONArray());
            JSONObject share = CloudRoutes.find(list, file.getString("ID"));
            if (share == null) {
                JSONObject info = a.info;
                boolean member = info.getLong("ExpirationTime") > AppServer.now();
                if (!member && info.getInt("Trial") <= 0) {
                    return AppServer.fail("40");
                }
                if (!member) {
                    info.put("Trial", String.valueOf(info.getInt("Trial") - 1));
                }
                String name = file.getString("Name"), oss = file.getString("OssFile");
                String shareUrl = url(a.id + "/" + file.getString("ID") + oss.substring(oss.lastIndexOf('.')));
                String webUrl = put(s, "share/" + file.getString("ID") + ".html", ("<html><body><h1>" + name
                        + "</h1><audio controls src=\"" + shareUrl + "\"></audio></body></html>").getBytes(StandardCharsets.UTF_8));
                share = new JSONObject().put("ID", file.getString("ID")).put("Name", name).put("File", oss).put("WebUrl", webUrl)
                        .put("ShareUrl", shareUrl).put("Commont", 0).put("Upvote", 0).put("ExpDate", AppServer.now() + 7 * DAY);
                list.put(share);
            }
            return AppServer.ok(new JSONObject().put("WebUrl", share.getString("WebUrl")).put("ShareUrl", share.getString("ShareUrl")));
        });
        s.route("Oss/GetShareList", req -> {
            JSONArray list = shares.getOrDefault(req.account().id, new JSONArray());
            for (int i = 0; i < list.length(); i++) {
                JSONObject share = list.getJSONObject(i);
                share.put("ExpDay", (int) Math.max(0, Math.ceil((share.getLong("ExpDate") - AppServer.now()) / (double) DAY)));
            }
            return AppServer.ok(list);
        });
        s.route("Account/GetAppVer", req -> AppServer.ok(new JSONObject().put("iVer", appVersion).put("vcShowVer", "1." + appVersion)
                .put("vcAppUrl", put(s, "app/jzy.apk", apk())).put("vcContent", "修复问题")));
    }

    /** Marks an order paid, as the payment provider's notice would, and gives its membership. */
    public static void pay(String orderId) throws Exception {
        Object[] order = orders.get(orderId);
        synchronized (server) {
            if (!(Boolean) order[2]) {
                order[2] = true;
                Object[] p = product((String) order[1]);
                AppServer.Account a = (AppServer.Account) order[0];
                extend(a, (Long) p[3]);
                long used = a.info.getLong("TotalSize") - a.info.getLong("FreeSize");
                a.info.put("IsVip", p == PRODUCTS[0] ? "Vip" : "SVip").put("ProductID", p[0])
                        .put("TotalSize", p[2]).put("FreeSize", (Long) p[2] - used);
            }
        }
    }

    /** Puts a file into the object store, which serves it at the returned URL. */
    static String put(AppServer s, String key, byte[] data) throws Exception {
        Files.write(s.store.file(key).toPath(), data);
        new File(s.store.file(key) + ".meta").createNewFile();
        return url(key);
    }

    static String url(String key) {
        return System.getProperty("jzy.oss.endpoint") + "/" + key;
    }

    /** A package of 256 KB for the upgrade to download; its content is not installed here. */
    public static byte[] apk() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            byte[] dex = new byte[256 << 10];
            new Random(appVersion).nextBytes(dex);
            ZipEntry entry = new ZipEntry("classes.dex");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(dex);
        }
        return out.toByteArray();
    }

    static Object[] product(String id) {
        for (Object[] p : PRODUCTS) {
            if (p[0].equals(id)) {
                return p;
            }
        }
        return null;
    }

    static void extend(AppServer.Account a, long days) throws Exception {
        long from = Math.max(AppServer.now(), a.info.getLong("ExpirationTime"));
        a.info.put("ExpirationTime", from + days * DAY).put("IsExpiration", 0)
                .put("ExpirationTimeYMD", new SimpleDateFormat("yyyy-MM-dd").format(new Date((from + days * DAY) * 1000)));
    }

    private static JSONObject signIn(AppServer s, String unionId) throws Exception {
        AppServer.Account acct = null;
        for (AppServer.Account a : s.accounts.values()) {
            acct = unionId.equals(a.info.getString("UnionID")) ? a : acct;
        }
        if (acct == null) {
            acct = s.newAccount("");
            acct.info.put("UnionID", unionId).put("NickName", unionId);
        }
        acct.token = UUID.randomUUID().toString();
        return AppServer.loginReply(acct);
    }
}
