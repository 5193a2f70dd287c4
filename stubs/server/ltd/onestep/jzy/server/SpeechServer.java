/*
 * Each call to install registers the transcript route again, with a fresh set of files already
 * asked about, but starts the websocket server only once and copies the keys from Constants at
 * that first start, so later changes to Constants are not seen. Every socket handles a single
 * message and then closes with code 1000; an exception while answering sends code 10160 first.
 * synthesise sends one frame per code point: status 1, and status 2 on the last. Each frame's ced
 * is the running UTF-8 byte count, so "aé" gives 1, then 3. An empty text sends no frame, but
 * lastBusiness is still set.
 */
package ltd.onestep.jzy.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;
import ltd.onestep.jzy.config.Constants;
import okhttp3.HttpUrl;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

import org.json.JSONObject;

/*
 * Stands in for XFYun's streaming speech synthesis (websocket GET /v2/tts, on its own port): it
 * checks the HMAC-SHA256 signature with the configured key and answers with base64 MP3 frames made
 * from the text: one tone per character, its pitch from the voice and the character, its length
 * from the speed, encoded with LAME (jump3r). Blank XFYun keys in Constants get its own; the
 * setting jzy.tts points at it. Also stands in for the server's speech recogniser
 * (Oss/OssGetTranslateText): the first call for a file answers "in progress", later ones a text
 * made from the file's name. AppServer.start() installs it after setting the other
 * settings, since it loads Constants.
 */
public class SpeechServer {
    /** The business parameters of the last accepted synthesis request. */
    public static volatile JSONObject lastBusiness;
    private static MockWebServer server;
    private static String appId, apiKey, apiSecret;

    static synchronized void install(AppServer s) throws IOException {
        Set<String> asked = new HashSet<>();
        s.route("Oss/OssGetTranslateText", req -> {
            JSONObject file = CloudRoutes.find(req.account().roots, req.param("FileId"));
            if (file == null) {
                return AppServer.fail("文件不存在");
            }
            if (asked.add(file.getString("ID"))) {
                return new JSONObject().put("ret", 0).put("retMsg", "in progress");
            }
            return AppServer.ok("Transcript of " + file.getString("Name") + ".");
        });
        if (server != null) {
            return;
        }
        if (Constants.XFYun_APISecret.isEmpty()) {
            Constants.XFYun_APPID = "tts-app";
            Constants.XFYun_APIKey = "tts-key";
            Constants.XFYun_APISecret = "tts-secret";
        }
        appId = Constants.XFYun_APPID;
        apiKey = Constants.XFYun_APIKey;
        apiSecret = Constants.XFYun_APISecret;
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                if (!"/v2/tts".equals(url.encodedPath())) {
                    return new MockResponse().setResponseCode(404);
                }
                if (!signed(url)) {
                    return new MockResponse().setResponseCode(401).setBody("{\"message\":\"HMAC signature does not match\"}");
                }
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        try {
                            synthesise(webSocket, new JSONObject(text));
                        } catch (Exception e) {
                            webSocket.send("{\"code\":10160,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}");
                        }
                        webSocket.close(1000, null);
                    }
                });
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("jzy.tts", server.url("/v2/tts").toString());
    }

    private static boolean signed(HttpUrl url) {
        String authorization = url.queryParameter("authorization");
        if (authorization == null) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(apiSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String line = "host: " + url.queryParameter("host") + "\ndate: " + url.queryParameter("date") + "\nGET " + url.encodedPath() + " HTTP/1.1";
            String signature = ByteString.of(mac.doFinal(line.getBytes(StandardCharsets.UTF_8))).base64();
            return new String(Base64.getDecoder().decode(authorization), StandardCharsets.UTF_8).equals("api_key=\"" + apiKey
                    + "\", algorithm=\"hmac-sha256\", headers=\"host date request-line\", signature=\"" + signature + "\"");
        } catch (Exception e) {
            return false;
        }
    }

    private static void synthesise(WebSocket webSocket, JSONObject request) throws Exception {
        if (!appId.equals(request.getJSONObject("common").optString("app_id"))) {
            webSocket.send(new JSONObject().put("code", 10313).put("message", "invalid appid").toString());
            return;
        }
        JSONObject business = request.getJSONObject("business");
        lastBusiness = business;
        String text = new String(Base64.getDecoder().decode(request.getJSONObject("data").getString("text")), StandardCharsets.UTF_8);
        int samples = 16 * (300 - 2 * business.optInt("speed", 50));
        int pitch = 200 + Math.floorMod(business.optString("vcn").hashCode(), 200);
        double amplitude = 100 * business.optInt("volume", 50);
        LameEncoder lame = new LameEncoder(new AudioFormat(16000, 16, 1, true, false), 32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_LOW, false);
        byte[] mp3 = new byte[lame.getMP3BufferSize()];
        int ced = 0;
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            int c = text.codePointAt(i);
            byte[] pcm = new byte[samples * 2];
            for (int s = 0; s < samples; s++) {
                int v = (int) (amplitude * Math.sin(2 * Math.PI * (pitch + c % 50 * 8) * s / 16000));
                pcm[2 * s] = (byte) v;
                pcm[2 * s + 1] = (byte) (v >> 8);
            }
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            for (int off = 0; off < pcm.length; off += lame.getPCMBufferSize()) {
                frame.write(mp3, 0, lame.encodeBuffer(pcm, off, Math.min(lame.getPCMBufferSize(), pcm.length - off), mp3));
            }
            ced += new String(Character.toChars(c)).getBytes(StandardCharsets.UTF_8).length;
            boolean last = i + Character.charCount(c) >= text.length();
            if (last) {
                frame.write(mp3, 0, lame.encodeFinish(mp3));
            }
            JSONObject data = new JSONObject().put("audio", Base64.getEncoder().encodeToString(frame.toByteArray()))
                    .put("status", last ? 2 : 1).put("ced", String.valueOf(ced));
            webSocket.send(new JSONObject().put("code", 0).put("message", "success").put("sid", "tts" + System.nanoTime()).put("data", data).toString());
        }
        lame.close();
    }
}
