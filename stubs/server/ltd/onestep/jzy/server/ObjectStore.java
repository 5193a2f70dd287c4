package ltd.onestep.jzy.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

/*
 * Stands in for the Aliyun OSS bucket that the OSS SDK talks to: HEAD, GET and multipart upload
 * (initiate, upload part, complete, abort) of objects kept on disk, with their x-oss-meta-*
 * headers stored and sent back. The SDK takes a host that is not *.aliyuncs.com as a CNAME of the
 * bucket, so the key is the path. A plain socket server: the SDK reads the metadata header names
 * case-sensitively, which the JDK's HttpServer would rewrite.
 */
public class ObjectStore {
    private final File dir;
    private final Map<String, Properties> uploads = new HashMap<>();
    private final Map<String, TreeMap<Integer, byte[]>> parts = new HashMap<>();
    private ServerSocket socket;

    ObjectStore(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    void start() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    Thread h = new Thread(() -> serve(s), "ObjectStore");
                    h.setDaemon(true);
                    h.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "ObjectStore");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    public File file(String key) {
        return new File(dir, URLEncoder.encode(key, StandardCharsets.UTF_8));
    }

    /** The x-oss-meta-* headers stored with the object (names in lower case). */
    public Properties meta(String key) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file(key) + ".meta")) {
            p.load(in);
        }
        return p;
    }

    public boolean exists(String key) {
        return file(key).exists();
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            DataInputStream in = new DataInputStream(sock.getInputStream());
            String[] line = readLine(in).split(" ");
            Properties headers = new Properties();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                headers.setProperty(h.substring(0, h.indexOf(':')).trim().toLowerCase(Locale.ROOT), h.substring(h.indexOf(':') + 1).trim());
            }
            byte[] body = new byte[Integer.parseInt(headers.getProperty("content-length", "0"))];
            in.readFully(body);
            String target = line[1], query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
            String key = URLDecoder.decode(target.replaceAll("\\?.*", "").substring(1).replace("+", "%2B"), "UTF-8");
            Map<String, String> q = new HashMap<>();
            for (String pair : query.split("&")) {
                q.put(pair.replaceAll("=.*", ""), pair.contains("=") ? URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8") : "");
            }
            synchronized (this) {
                handle(sock.getOutputStream(), line[0], key, q, headers, body);
            }
        } catch (Exception e) {
            System.out.println("ObjectStore: " + e);
        }
    }

    /**
     * Requests are served without checking the Authorization header or any STS credentials, unlike
     * OSS, which rejects a request whose signature does not verify.
     */
    private void handle(OutputStream out, String method, String key, Map<String, String> q, Properties headers, byte[] body) throws Exception {
        String id = q.get("uploadId");
        if (method.equals("POST") && q.containsKey("uploads")) {
            id = UUID.randomUUID().toString().replace("-", "");
            Properties meta = new Properties();
            for (String name : headers.stringPropertyNames()) {
                if (name.startsWith("x-oss-meta-")) {
                    meta.setProperty(name, headers.getProperty(name));
                }
            }
            uploads.put(id, meta);
            parts.put(id, new TreeMap<>());
            reply(out, 200, xml("InitiateMultipartUploadResult", "<Bucket>" + System.getProperty("jzy.bucket") + "</Bucket><Key>" + key + "</Key><UploadId>" + id + "</UploadId>"), null, method);
        } else if (method.equals("PUT") && id != null && parts.containsKey(id)) {
            parts.get(id).put(Integer.valueOf(q.get("partNumber")), body);
            reply(out, 200, new byte[0], new String[]{"ETag", "\"" + md5(body) + "\""}, method);
        } else if (method.equals("POST") && id != null && parts.containsKey(id)) {
            // Completing joins every uploaded part in part-number order and ignores the part list
            // in the request body, which OSS uses to choose and check the parts.
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (byte[] part : parts.remove(id).values()) {
                all.write(part);
            }
            Files.write(file(key).toPath(), all.toByteArray());
            try (OutputStream m = new FileOutputStream(file(key) + ".meta")) {
                uploads.remove(id).store(m, key);
            }
            // The ETag here is the MD5 of the whole object, whereas OSS gives an object built by
            // multipart upload an ETag that is not the MD5 of its content.
            reply(out, 200, xml("CompleteMultipartUploadResult", "<Location>/" + key + "</Location><Bucket>" + System.getProperty("jzy.bucket")
                    + "</Bucket><Key>" + key + "</Key><ETag>\"" + md5(all.toByteArray()) + "\"</ETag>"), null, method);
        } else if (method.equals("DELETE") && id != null) {
            parts.remove(id);
            uploads.remove(id);
            reply(out, 204, new byte[0], null, method);
        } else if ((method.equals("GET") || method.equals("HEAD")) && exists(key)) {
            byte[] data = Files.readAllBytes(file(key).toPath());
            Properties meta = meta(key);
            String[] h = new String[meta.size() * 2 + 4];
            int i = 0;
            for (String name : meta.stringPropertyNames()) {
                h[i++] = name;
                h[i++] = meta.getProperty(name);
            }
            h[i++] = "ETag";
            h[i++] = "\"" + md5(data) + "\"";
            h[i++] = "Last-Modified";
            h[i] = httpDate(new Date(file(key).lastModified()));
            reply(out, 200, data, h, method);
        } else {
            reply(out, 404, xml("Error", "<Code>NoSuchKey</Code><Message>The specified key does not exist.</Message><RequestId>0</RequestId><HostId>local</HostId>"), null, method);
        }
    }

    private static byte[] xml(String root, String content) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + ">" + content + "</" + root + ">").getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(OutputStream out, int status, byte[] body, String[] headers, String method) throws IOException {
        StringBuilder sb = new StringBuilder("HTTP/1.1 " + status + (status == 404 ? " Not Found" : " OK") + "\r\n");
        sb.append("x-oss-request-id: ").append(UUID.randomUUID()).append("\r\nDate: ").append(httpDate(new Date()))
                .append("\r\nContent-Length: ").append(body.length).append("\r\nConnection: close\r\n");
        if (body.length > 0 && body[0] == '<') {
            sb.append("Content-Type: application/xml\r\n");
        }
        for (int i = 0; headers != null && i < headers.length; i += 2) {
            sb.append(headers[i]).append(": ").append(headers[i + 1]).append("\r\n");
        }
        out.write(sb.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        if (!method.equals("HEAD")) {
            out.write(body);
        }
        out.flush();
    }

    private static String httpDate(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(d);
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static String readLine(DataInputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n' && c != -1; c = in.read()) {
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }
}
