package ltd.onestep.jzy.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;

/*
 * Stands in for the server's cloud data calls: the account's folder tree and files
 * (Oss/DataSyncByAcct, Oss/OssDirAdmin, Oss/Oss*File, Oss/OssExistFile), kept per account.
 */
public class CloudRoutes {
    private static final String[] LISTS = {"FirstLevelList", "SecondLevelList", "FilesStoreList"};

    static void install(AppServer s) {
        s.route("Oss/DataSyncByAcct", req -> {
            AppServer.Account a = req.account();
            JSONObject i = a.info;
            JSONObject acct = new JSONObject().put("ID", a.id).put("dFreeSize", i.get("FreeSize"))
                    .put("dtCreateTime", i.get("dtCreateTime")).put("dtExpirationTime", i.get("ExpirationTime"))
                    .put("iFreeUsed", i.get("FreeUsed")).put("iStatues", i.get("Statues")).put("iTrial", i.get("Trial"))
                    .put("vcProductID", i.get("ProductID")).put("IsExpiration", i.get("IsExpiration")).put("IsVip", i.get("IsVip"));
            return AppServer.ok(new JSONObject().put("ID", a.id).put("Acct", acct).put("UserList", a.roots))
                    .put("jzyToken", req.param("jzyToken")).put("ossToken", AppServer.ossToken());
        });
        s.route("Oss/OssDirAdmin", req -> {
            AppServer.Account a = req.account();
            JSONObject d = new JSONObject(URLDecoder.decode(req.param("Data"), "UTF-8"));
            JSONObject user = d.getJSONObject("User"), first = d.getJSONObject("FirstLevel");
            boolean done = level(a.roots, user, "FirstLevelList", "HeadImg")
                    && level(children(a, user, "FirstLevelList"), first, "SecondLevelList", "CoverImg", "BgColor")
                    && level(children(a, first, "SecondLevelList"), d.getJSONObject("SecondLevel"), "FilesStoreList");
            return done ? AppServer.ok(null) : AppServer.fail("目录不存在");
        });
        s.route("Oss/OssCreateFile", req -> {
            AppServer.Account a = req.account();
            JSONObject sub = find(a.roots, req.param("vcSLevelID"));
            if (sub == null || sub.getInt("State") == 1) {
                return AppServer.fail("目录不存在");
            }
            long size = Long.parseLong(req.param("dSize"));
            JSONObject file = find(a.roots, req.param("ID"));
            if (file == null) {
                file = new JSONObject().put("ID", req.param("ID")).put("dtCreate", AppServer.now()).put("Cover", 0);
                sub.getJSONArray("FilesStoreList").put(file);
                a.info.put("FreeUsed", a.info.getLong("FreeUsed") + size).put("FreeSize", a.info.getLong("FreeSize") - size);
            }
            file.put("Name", req.param("vcName")).put("OssFile", req.param("vcOssFile")).put("Size", size)
                    .put("Length", Double.parseDouble(req.param("dLength"))).put("MD5", req.param("MD5"))
                    .put("State", 0).put("dtLastUpdate", AppServer.now());
            return AppServer.ok(null);
        });
        fileRoute(s, "Oss/OssReNameFile", "Name", "vcName");
        fileRoute(s, "Oss/OssDelFile", "State", 1);
        fileRoute(s, "Oss/OssRecoverFile", "State", 0);
        fileRoute(s, "Oss/OssRealDelFile", "State", 2);
        fileRoute(s, "Oss/OssUpdateFileCover", "Cover", 1);
        s.route("Oss/OssMoveFile", req -> {
            AppServer.Account a = req.account();
            JSONObject sub = find(a.roots, req.param("vcSLevelID"));
            JSONArray from = holder(a.roots, req.param("ID"));
            if (sub == null || from == null) {
                return AppServer.fail("文件不存在");
            }
            for (int i = 0; i < from.length(); i++) {
                if (from.getJSONObject(i).getString("ID").equals(req.param("ID"))) {
                    sub.getJSONArray("FilesStoreList").put(((JSONObject) from.remove(i)).put("dtLastUpdate", AppServer.now()));
                }
            }
            return AppServer.ok(null);
        });
        s.route("Oss/OssExistFile", req -> {
            AppServer.Account a = req.account();
            JSONObject file = find(a.roots, req.param("ID"));
            String ret = "404";
            if (file != null) {
                String name = file.getString("OssFile");
                ret = file.getInt("State") == 2 ? "10"
                        : s.store.exists(a.id + "/" + file.getString("ID") + name.substring(name.lastIndexOf('.'))) ? "0" : "1";
            }
            return new JSONObject().put("ret", 0).put("retMsg", ret);
        });
    }

    /** A file call: ID names the file, and one key takes a fixed value or a form field's. */
    private static void fileRoute(AppServer s, String path, String key, Object value) {
        s.route(path, req -> {
            JSONObject file = find(req.account().roots, req.param("ID"));
            if (file == null) {
                return AppServer.fail("文件不存在");
            }
            file.put(key, value instanceof String ? req.param((String) value) : value).put("dtLastUpdate", AppServer.now());
            return AppServer.ok(null);
        });
    }

    /** The child list of a level's folder, where an Insert of the level below goes. */
    private static JSONArray children(AppServer.Account a, JSONObject level, String list) throws Exception {
        JSONObject folder = find(a.roots, level.getString("ID"));
        return folder == null ? null : folder.getJSONArray(list);
    }

    /** Applies one level of a PathDate: Insert, Update, Del (State 1) or No. */
    private static boolean level(JSONArray siblings, JSONObject level, String list, String... keys) throws Exception {
        String active = level.getString("Active");
        if (active.equals("No")) {
            return true;
        }
        JSONObject folder = siblings == null ? null : find(siblings, level.getString("ID"));
        long time = level.has("OperDateTime")
                ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(level.getString("OperDateTime")).getTime() / 1000 : AppServer.now();
        if (active.equals("Insert") && siblings != null && folder == null) {
            folder = new JSONObject().put("ID", level.getString("ID")).put("dtCreate", time).put(list, new JSONArray());
            siblings.put(folder);
        } else if (folder == null) {
            return active.equals("Del");
        }
        folder.put("State", active.equals("Del") ? 1 : 0).put("dtLastUpdate", time);
        if (!active.equals("Del")) {
            folder.put("Name", level.getString("Name"));
            for (String key : keys) {
                folder.put(key, level.getString(key));
            }
        }
        return true;
    }

    /** The entry (folder or file, at any depth) with this ID, or null. */
    public static JSONObject find(JSONArray list, String id) throws Exception {
        JSONArray in = holder(list, id);
        for (int i = 0; in != null && i < in.length(); i++) {
            if (in.getJSONObject(i).getString("ID").equals(id)) {
                return in.getJSONObject(i);
            }
        }
        return null;
    }

    /** The list (at any depth) that holds the entry with this ID. */
    private static JSONArray holder(JSONArray list, String id) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (o.getString("ID").equals(id)) {
                return list;
            }
            for (String key : LISTS) {
                JSONArray in = o.has(key) ? holder(o.getJSONArray(key), id) : null;
                if (in != null) {
                    return in;
                }
            }
        }
        return null;
    }
}
