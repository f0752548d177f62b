// Stand-in for the ThiefGuard back end (admin.thiefguardbd.com): run `java stubs/server/StandInServer.java <port> [dataDir]`.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public class StandInServer {
    static final List<String> REFUSED = Arrays.asList("api/android_login", "api/android_q_login", "api/forgetpwd",
            "api/android_q_forgetpwd", "api/getPassword", "index.php/api/demo_customer_validation");
    static final String REFUSAL = "This stand-in of the licence and sign-in service holds no accounts and accepts no login";
    static final List<String[]> FCM_TOKENS = new ArrayList<>();
    static Path dataDir;

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/server/StandInServer.java <port> [dataDir]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/server").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("StandInServer ready on http://127.0.0.1:" + port + "/ (data " + dataDir + ")");
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> form = parseForm(exchange.getRequestBody());
            if (REFUSED.contains(path)) {
                String mobile = form.containsKey("mobile") ? form.get("mobile") : form.get("mobile_no");
                json(exchange, 200, failure(REFUSAL + (mobile == null ? "" : " (mobile " + mobile + ")")));
            } else if (path.equals("api/get_country_code")) {
                json(exchange, 200, new String(Files.readAllBytes(dataDir.resolve("countries.json")), StandardCharsets.UTF_8));
            } else if (path.equals("api/check_version")) {
                json(exchange, 200, checkVersion(form.get("app_name")));
            } else if (path.equals("api/store_fcm_token")) {
                json(exchange, 200, storeToken(form));
            } else if (path.startsWith("apk/") && path.substring(4).matches("[A-Za-z0-9_-][A-Za-z0-9._-]*")
                    && Files.isRegularFile(dataDir.resolve("apk").resolve(path.substring(4)))) {
                byte[] apk = Files.readAllBytes(dataDir.resolve("apk").resolve(path.substring(4)));
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                send(exchange, 200, apk);
            } else {
                json(exchange, 404, failure("not found"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(exchange, 500, failure("stand-in server error: " + e));
        } finally {
            exchange.close();
        }
    }

    static String checkVersion(String appName) throws IOException {
        if (appName == null || appName.isEmpty()) {
            return failure("app_name is missing");
        }
        Properties versions = new Properties();
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("versions.properties"), StandardCharsets.UTF_8)) {
            versions.load(reader);
        }
        String version = versions.getProperty(appName);
        if (version == null) {
            return failure("No version is recorded for the app " + appName);
        }
        return "{\"response\":\"success\",\"current_version\":" + Integer.parseInt(version.trim()) + "}";
    }

    static String storeToken(Map<String, String> form) {
        String token = form.get("fcm_token");
        if (token == null || token.isEmpty()) {
            return failure("fcm_token is missing");
        }
        synchronized (FCM_TOKENS) {
            FCM_TOKENS.add(new String[]{form.get("app_name"), form.get("imei_no"), token});
        }
        return "{\"response\":\"success\",\"message\":" + quote("FCM token stored") + "}";
    }

    static Map<String, String> parseForm(InputStream body) throws IOException {
        Map<String, String> form = new HashMap<>();
        String text = new String(body.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.put(key, value);
        }
        return form;
    }

    static String failure(String message) {
        return "{\"response\":\"failure\",\"message\":" + quote(message) + "}";
    }

    static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.append('"').toString();
    }

    static void json(HttpExchange exchange, int status, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
