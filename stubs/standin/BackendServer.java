package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's servers, which can't be reached here: the events server (POST /Entry.php),
 * the receipts server, a billing service (POST /validateandroid.php), and the support server
 * (GET /api/v2/faq, POST /api/v2/tickets). One HTTP server on this machine's loopback; start()
 * also installs, once a JVM, a handler that sends the SDK's https://….example requests to it.
 */
public final class BackendServer {
    private static final String PORT_PROPERTY = "standin.backend.port";

    /** Each accepted event: its AppId and the parameters of its decoded JSON. */
    public static final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    public static final List<Map<String, String>> tickets = new CopyOnWriteArrayList<>();
    /** The receipts stand-in answers NotValid; only a test sets this. */
    public static volatile boolean paid;

    private static HttpServer server;

    private BackendServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null)
            return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
        if (System.getProperty(PORT_PROPERTY) == null)
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!url.getHost().endsWith(".example"))
                        throw new IOException("only the stand-in's hosts can be reached here: " + url);
                    int port = Integer.parseInt(System.getProperty(PORT_PROPERTY));
                    return new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), port, url.getFile()).openConnection();
                }
            } : null);
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
    }

    public static synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> form = decodeForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int code = 200;
        String answer;
        try {
            if (path.equals("/Entry.php")) {
                String params = form.get("Params");
                if (params == null || !md5(params).equals(form.get("md5")))
                    throw new IllegalArgumentException("wrong md5");
                Map<String, String> event = new HashMap<>();
                event.put("AppId", form.get("AppId"));
                JSONObject json = new JSONObject(params);
                for (String type : new String[]{"s", "d", "i"}) {
                    JSONArray list = json.optJSONArray(type);
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject parameter = list.getJSONObject(i);
                        String name = parameter.keys().next();
                        event.put(name, String.valueOf(parameter.get(name)));
                    }
                }
                events.add(event);
                answer = "OK";
            } else if (path.equals("/validateandroid.php")) {
                boolean valid = paid && form.get("receipt") != null && form.get("signature") != null;
                answer = new JSONObject().put("status", valid ? "Valid" : "NotValid").toString();
            } else if (path.equals("/api/v2/faq") && query != null && decodeForm(query).get("app_id") != null) {
                answer = new String(Files.readAllBytes(Paths.get("stubs", "standin", "faq.json")), StandardCharsets.UTF_8);
            } else if (path.equals("/api/v2/tickets") && form.get("message") != null) {
                tickets.add(form);
                answer = new JSONObject().put("id", tickets.size()).toString();
            } else {
                code = 404;
                answer = "not found";
            }
        } catch (Exception e) {
            code = 400;
            answer = String.valueOf(e.getMessage());
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> decodeForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0)
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
