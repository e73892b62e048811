/*
 * Stands in for the app's backend (Contacts.DEV_BASE_URL), which can't be had. A small loopback
 * HTTP server: every ApiService path under /api, the driver app's side under /driver, uploads
 * served back under /files, placeholder pictures of the reference data under /img, and the
 * location WebSocket (LocationSocket) on a second port. State lives in memory (Backend); the
 * reference data comes from stubs/server/data.json.
 */
package cn.bralavia.usercarnations.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {
    /** Where the data file is looked for when no path is given (the Maven build runs from the repo root). */
    public static final String DEFAULT_DATA = "stubs/server/data.json";

    /** A started server: its bound ports, the state behind it, and stop(). */
    public static final class Running {
        public final int port;
        public final int wsPort;
        public final Backend backend;
        private final HttpServer http;
        private final LocationSocket socket;

        Running(HttpServer http, LocationSocket socket, Backend backend) {
            this.http = http;
            this.socket = socket;
            this.backend = backend;
            this.port = http.getAddress().getPort();
            this.wsPort = socket.getPort();
        }

        public String baseUrl() {
            return "http://127.0.0.1:" + port;
        }

        public String wsUrl() {
            return "ws://127.0.0.1:" + wsPort;
        }

        public void stop() {
            http.stop(0);
            try {
                socket.stop(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** args: HTTP port [WebSocket port [data file]]; 0 picks a free port. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : (port == 0 ? 0 : port + 1);
        Running r = start(port, wsPort, args.length > 2 ? args[2] : null);
        System.out.println("[server] " + r.baseUrl() + "  location socket " + r.wsUrl());
    }

    public static Running start(int port, int wsPort) throws Exception {
        return start(port, wsPort, null);
    }

    /** dataPath null: the system property stub.server.data, else stubs/server/data.json. */
    public static Running start(int port, int wsPort, String dataPath) throws Exception {
        if (dataPath == null) {
            dataPath = System.getProperty("stub.server.data", DEFAULT_DATA);
        }
        String json = new String(Files.readAllBytes(new File(dataPath).toPath()), StandardCharsets.UTF_8);
        final Backend backend = new Backend(json);
        LocationSocket socket = new LocationSocket(new InetSocketAddress("127.0.0.1", wsPort), backend);
        backend.socket = socket;
        socket.startAndWait();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", ex -> {
            try {
                serve(ex, backend);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } catch (Exception ignored) {
                    // the exchange is already broken
                }
            } finally {
                ex.close();
            }
        });
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return new Running(http, socket, backend);
    }

    private static void serve(HttpExchange ex, Backend backend) throws Exception {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host);
        if (path.startsWith("/files/")) {
            Backend.Upload u = backend.upload(path.substring(7));
            if (u == null) {
                send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, u.type, u.bytes);
            }
            return;
        }
        if (path.startsWith("/img/")) {
            send(ex, 200, "image/png", picture(path));
            return;
        }
        Backend.Req q = new Backend.Req(path, base);
        parseQuery(ex.getRequestURI().getRawQuery(), q.p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(body, type, q);
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), q.p);
        }
        q.token = ex.getRequestHeaders().getFirst("token");
        String out = backend.handle(q);
        System.out.println("[server] " + path + " " + q.p + " -> " + (out.length() > 300 ? out.substring(0, 300) + "..." : out));
        send(ex, 200, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
    }

    static void parseQuery(String raw, Map<String, String> into) throws Exception {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Splits a multipart body on its boundary; file parts become uploads, the others parameters. */
    static void parseMultipart(byte[] body, String type, Backend.Req q) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            Map<String, String> heads = new HashMap<>();
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                int c = line.indexOf(':');
                if (c > 0) {
                    heads.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
                }
            }
            int dataEnd = next - 2; // CRLF before the next boundary
            byte[] data = new byte[Math.max(0, dataEnd - headEnd - 4)];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String disp = heads.getOrDefault("content-disposition", "");
            String name = attr(disp, "name");
            String file = attr(disp, "filename");
            if (file != null) {
                q.files.add(new Backend.Upload(file, heads.getOrDefault("content-type", "application/octet-stream"), data));
            } else if (name != null) {
                q.p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String disp, String key) {
        for (String part : disp.split(";")) {
            String t = part.trim();
            if (t.startsWith(key + "=")) {
                return t.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        }
    }

    private static final Map<String, byte[]> PICTURES = new LinkedHashMap<>();

    /** The reference data's pictures: one solid colour per name, so that each shows and differs. */
    private static synchronized byte[] picture(String path) throws Exception {
        byte[] png = PICTURES.get(path);
        if (png == null) {
            BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.55f, 0.85f);
            for (int y = 0; y < 48; y++) {
                for (int x = 0; x < 64; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            PICTURES.put(path, png);
        }
        return png;
    }
}
