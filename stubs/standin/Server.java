/*
 * Stand-in for the app's backend (stubs/, not part of the app): a small HTTP server on 127.0.0.1 that answers
 * GET <any path>/api/client_apps.php the way the real reseller platform does, and serves the logo under
 * <any path>/images/logo/<file>. Its state lives in memory, starts from stubs/seed.txt, and every reply is
 * computed from that state and the request. Nothing leaves it: an OTP that the real server would send by SMS
 * or mail is printed on its own output.
 *
 * Start it on its own:  javac -d target/standin stubs/standin/*.java && java -cp target/standin standin.Server 8080
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class Server {
    public final Store store;
    private final HttpServer http;
    private final Path logoDir;

    public Server(Store store, int port, Path logoDir) throws IOException {
        this.store = store;
        this.logoDir = logoDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
    }

    /** Starts a stand-in on the given port (0: a free one) with the seed data and logo in stubs/. */
    public static Server start(int port) throws IOException {
        Path stubs = Paths.get("stubs");
        Server server = new Server(Store.load(stubs.resolve("seed.txt")), port, stubs);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend on http://127.0.0.1:" + server.port() + "/appserver (domain 127.0.0.1:"
                + server.port() + "/appserver)");
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        byte[] body;
        String type = "text/plain; charset=utf-8";
        int status = 200;
        if (path.contains("/images/logo/")) {
            Path file = logoDir.resolve(Paths.get(path.substring(path.lastIndexOf('/') + 1)).getFileName());
            if (Files.isRegularFile(file) && file.toString().endsWith(".png")) {
                body = Files.readAllBytes(file);
                type = "image/png";
            } else {
                body = "Not found".getBytes(StandardCharsets.UTF_8);
                status = 404;
            }
        } else if (path.endsWith("/api/client_apps.php")) {
            String reply;
            try {
                reply = answer(params(ex.getRequestURI().getRawQuery()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = "Unable to process the request.";
            }
            if (reply == null || reply.trim().isEmpty()) reply = "0";
            body = (reply.replace("\n", " ") + "\n").getBytes(StandardCharsets.UTF_8);
        } else {
            body = "Not found".getBytes(StandardCharsets.UTF_8);
            status = 404;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Reads the raw query string: only %XX escapes are undone (the app sends spaces as %20), a literal '+'
     * stays a '+' as Base64 needs, and a parameter given twice keeps its last value.
     */
    static Map<String, String> params(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) map.put(pair, "");
            else map.put(pair.substring(0, eq), unescape(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                if (bytes.size() > 0) {
                    out.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                    bytes.reset();
                }
                out.append(c);
            }
        }
        if (bytes.size() > 0) out.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        return out.toString();
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    /** A Base64 parameter as the app sends it (Base64.DEFAULT, line breaks already stripped). */
    static String decode64(String value) {
        if (value == null) return "";
        return new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
    }

    /** Answers one call: a procedure named in `query` where there is one, else the call's index. */
    String answer(Map<String, String> p) {
        synchronized (store) {
            String query = p.get("query");
            if (query != null && !query.isEmpty()) {
                String sql = query.trim().regionMatches(true, 0, "call ", 0, 5) ? query.trim() : decode64(query).trim();
                return Calls.procedure(store, Sql.parse(sql), p);
            }
            return Calls.indexed(store, p.getOrDefault("index", ""), p);
        }
    }
}
