/*
 * Keeps OkHttp cookies in a map mirrored to SharedPreferences: the constructor loads all saved
 * entries, add stores or deletes a cookie in both, and get filters the map for a request. Each
 * saved value is a Base64 string holding one serialized SerializableOkHttpCookies.
 */
package ltd.onestep.jzy.networks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ltd.onestep.jzy.base.Log;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * The cookies the server sets, kept in the preferences file "cookies" so that they outlast the
 * app. A cookie replaces an earlier one of the same name, domain and path.
 */
public class PersistentCookieStore {
    private final SharedPreferences prefs;
    /**
     * Keyed by name@domain plus path; a concurrent map, so add and get may run on different
     * threads without locking.
     */
    private final Map<String, Cookie> cookies = new ConcurrentHashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                // An entry that fails to decode or cast is logged and skipped, and the remaining
                // cookies still load.
                SerializableOkHttpCookies saved = (SerializableOkHttpCookies) new ObjectInputStream(
                        new ByteArrayInputStream(Base64.decode((String) entry.getValue(), Base64.NO_WRAP))).readObject();
                cookies.put(entry.getKey(), saved.getCookies());
            } catch (Exception ex) {
                Log.e("PersistentCookieStore", "read cookie error:", ex);
            }
        }
    }

    public void add(HttpUrl url, Cookie cookie) {
        String key = cookie.name() + "@" + cookie.domain() + cookie.path();
        // An already expired cookie acts as a delete, which is how a server clears one.
        if (cookie.expiresAt() < System.currentTimeMillis()) {
            cookies.remove(key);
            prefs.edit().remove(key).apply();
            return;
        }
        // The map is set before saving, so a cookie that fails to serialize still lasts for this
        // run.
        cookies.put(key, cookie);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new SerializableOkHttpCookies(cookie));
            out.close();
            prefs.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception ex) {
            Log.e("PersistentCookieStore", "save cookie error:", ex);
        }
    }

    /**
     * The unexpired cookies to send to url.
     */
    public List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : cookies.values()) {
            // Expired cookies are skipped here but stay stored until a cookie with the same key
            // replaces or removes them.
            if (cookie.matches(url) && cookie.expiresAt() >= System.currentTimeMillis())
                result.add(cookie);
        }
        return result;
    }
}
