/*
 * Converts text to speech over one websocket: txtToAudio builds a single JSON request from the
 * shared voice, speed and volume settings and the Base64 text, then connects to the URL signed by
 * getAuthUrl. It sends the request when the socket opens and appends each decoded audio chunk from
 * the replies to the output file. Progress, completion and errors go to the Handler. The three
 * settings are static and read when the request is built, so a setter affects only later calls.
 */
package ltd.onestep.jzy.xunfei;

import android.os.Handler;
import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import ltd.onestep.jzy.config.Constants;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;

/**
 * XFYun online speech synthesis over a websocket. The MP3 frames are written to audioPath; the
 * handler gets what 1 with the percent in arg1, 2 when the file is complete, and -1 with the
 * error text in obj.
 */
public class WebTTSWS {
    /**
     * The endpoint; the system property jzy.tts points it elsewhere.
     */
    private static final String hostUrl = System.getProperty("jzy.tts", "https://tts-api.xfyun.cn/v2/tts");
    /**
     * One client serves every call, so its connection pool and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static String mVcn = "xiaoyan";
    private static int mVolume = 50;
    private static int mSpeed = 50;

    public static void setmVcn(String vcn) {
        mVcn = vcn;
    }

    public static void setmVolume(int volume) {
        mVolume = volume;
    }

    public static void setmSpeed(int speed) {
        mSpeed = speed;
    }

    public static void txtToAudio(String text, String audioPath, final Handler handler) throws Exception {
        final byte[] textBytes = text.getBytes(StandardCharsets.UTF_8);
        JSONObject business = new JSONObject().put("aue", "lame").put("sfl", 1).put("auf", "audio/L16;rate=16000")
                .put("vcn", mVcn).put("speed", mSpeed).put("volume", mVolume).put("tte", "UTF8");
        // The whole text goes in this one frame, so the socket sends nothing else after onOpen.
        final String frame = new JSONObject()
                .put("common", new JSONObject().put("app_id", Constants.XFYun_APPID))
                .put("business", business)
                .put("data", new JSONObject().put("status", 2).put("text", Base64.encodeToString(textBytes, Base64.NO_WRAP)))
                .toString();
        Request request = new Request.Builder().url(getAuthUrl()).build();
        // Opened before connecting so that fail can close it on any path; the file is created or
        // truncated even when the connection then fails.
        final FileOutputStream out = new FileOutputStream(audioPath);
        client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                webSocket.send(frame);
            }

            @Override
            public void onMessage(WebSocket webSocket, String message) {
                try {
                    JSONObject json = new JSONObject(message);
                    // A nonzero code is a service error: the socket closes normally and the
                    // handler gets the message with the code in parentheses.
                    if (json.getInt("code") != 0) {
                        webSocket.close(1000, null);
                        fail(json.optString("message") + " (" + json.getInt("code") + ")");
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    out.write(Base64.decode(data.optString("audio"), Base64.DEFAULT));
                    // The stream is closed before message 2 is posted, so the file is complete
                    // when the handler reacts.
                    if (data.getInt("status") == 2) {
                        out.close();
                        webSocket.close(1000, null);
                        handler.sendEmptyMessage(2);
                    } else {
                        // The percent compares ced with the UTF-8 byte count of the text. For
                        // example, ced 150 of 300 bytes gives 15000 / 300 = 50. Multiplying before
                        // dividing keeps integer precision, and min caps the result at 100.
                        int percent = Math.min(100, Integer.parseInt(data.optString("ced", "0")) * 100 / textBytes.length);
                        handler.obtainMessage(1, percent, 0).sendToTarget();
                    }
                } catch (Exception e) {
                    // A parse or write error drops the socket at once instead of waiting for a
                    // close handshake.
                    webSocket.cancel();
                    fail(e.getMessage());
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                fail(t.getMessage());
            }

            private void fail(String error) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                handler.obtainMessage(-1, error).sendToTarget();
            }
        });
    }

    /**
     * Signs "host date request-line" with the API secret, as the service's handshake asks.
     */
    private static String getAuthUrl() throws Exception {
        // HttpUrl.parse returns null for an unparseable hostUrl, which would fail at url.host().
        HttpUrl url = HttpUrl.parse(hostUrl);
        // A US locale and the GMT zone keep the day and month names in English and the zone as
        // GMT, whatever the device settings are.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        String signed = "host: " + url.host() + "\ndate: " + date + "\nGET " + url.encodedPath() + " HTTP/1.1";
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Constants.XFYun_APISecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String signature = Base64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        String authorization = "api_key=\"" + Constants.XFYun_APIKey + "\", algorithm=\"hmac-sha256\", headers=\"host date request-line\", signature=\"" + signature + "\"";
        // The date and host are sent alongside the signature so that the server can rebuild the
        // signed string; a different date would not match.
        return url.newBuilder()
                .addQueryParameter("authorization", Base64.encodeToString(authorization.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                .addQueryParameter("date", date)
                .addQueryParameter("host", url.host())
                .build().toString();
    }
}
