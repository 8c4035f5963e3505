/*
 * Stand-in for the SSO token server (a sign-in service, not to be had here): a small HTTP server
 * that exchanges an authorization code for an access token. It checks the HTTP Basic client
 * credentials against the clients it was started with and that a code is present, and answers
 * JSON with an access token it makes for that code; wrong credentials get status 401.
 *
 * Run: java stubs/sso/SsoTokenServer.java PORT CLIENT_ID:SECRET[,CLIENT_ID:SECRET...]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;

public class SsoTokenServer {

    public static void main(String[] args) throws IOException {
        Map<String, String> clients = new HashMap<>();
        for (String client : args[1].split(",")) {
            String[] idSecret = client.split(":", 2);
            clients.put(idSecret[0], idSecret[1]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, clients);
            } catch (Exception e) {
                send(exchange, 500, "{\"error\":\"server_error\"}");
            }
        });
        server.start();
    }

    private static void answer(HttpExchange exchange, Map<String, String> clients) throws Exception {
        String client = clientOf(exchange.getRequestHeaders().getFirst("Authorization"), clients);
        if (client == null) {
            send(exchange, 401, "{\"error\":\"invalid_client\",\"error_description\":\"bad client credentials\"}");
            return;
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        for (String text : new String[] { query, body }) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                String[] nameValue = pair.split("=", 2);
                form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        String code = form.get("code");
        if (code == null || code.isEmpty()) {
            send(exchange, 400, "{\"error\":\"invalid_request\",\"error_description\":\"code is missing\"}");
            return;
        }
        String nonce = UUID.randomUUID().toString();
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((client + ":" + code + ":" + nonce).getBytes(StandardCharsets.UTF_8));
        String accessToken = HexFormat.of().formatHex(digest);
        send(exchange, 200, "{\"access_token\":\"" + accessToken + "\",\"token_type\":\"bearer\",\"expires_in\":7200,"
                + "\"client_id\":\"" + client + "\",\"code\":\"" + code.replace("\"", "") + "\"}");
    }

    /** The client id whose Basic credentials are right, else null. */
    private static String clientOf(String authorization, Map<String, String> clients) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String[] idSecret = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                StandardCharsets.UTF_8).split(":", 2);
        return idSecret.length == 2 && idSecret[1].equals(clients.get(idSecret[0])) ? idSecret[0] : null;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
