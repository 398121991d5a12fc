/*
 * Stand-in for the ideas server, which can't be had here: a small working replacement on the
 * JDK's HTTP server that keeps each user's ideas in memory, on this machine's loopback address.
 * Start: IdeasServer <port> <user:password> [<user:password> ...]
 */
package ideasserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdeasServer implements HttpHandler {

    private final Map<String, String> passwords = new HashMap<String, String>();

    private final Map<String, JSONArray> ideas = new HashMap<String, JSONArray>();

    private int lastId = 0;

    public static void main(String[] args) throws IOException {
        String[] logins = new String[args.length - 1];
        System.arraycopy(args, 1, logins, 0, logins.length);
        HttpServer server = start(Integer.parseInt(args[0]), logins);
        System.out.println("Ideas server on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** Starts a server on the loopback address (port 0: any free port) for the user:password pairs. */
    public static HttpServer start(int port, String... logins) throws IOException {
        IdeasServer ideasServer = new IdeasServer();
        for (String login : logins) {
            String[] pair = login.split(":", 2);
            ideasServer.passwords.put(pair[0], pair[1]);
            ideasServer.ideas.put(pair[0], new JSONArray());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ideasServer);
        server.start();
        return server;
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        String user = user(exchange.getRequestHeaders().getFirst("Authorization"));
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (user == null) {
            answer(exchange, 401, "Unauthorized");
        } else if (path.equals("/ideas.json") && method.equals("GET")) {
            answer(exchange, 200, ideas.get(user).toString());
        } else if (path.equals("/ideas.json") && method.equals("POST")) {
            JSONObject idea = new JSONObject();
            idea.put("id", String.valueOf(++lastId));
            idea.put("date", String.valueOf(System.currentTimeMillis() / 1000));
            fill(idea, form(exchange));
            ideas.get(user).put(idea);
            answer(exchange, 201, idea.toString());
        } else if (path.matches("/ideas/[^/]+\\.json") && method.equals("POST")) {
            String id = path.substring("/ideas/".length(), path.length() - ".json".length());
            JSONObject idea = find(ideas.get(user), id);
            if (idea == null) {
                answer(exchange, 404, "Not Found");
            } else {
                fill(idea, form(exchange));
                answer(exchange, 200, idea.toString());
            }
        } else {
            answer(exchange, 404, "Not Found");
        }
    }

    /** The known user that the Basic auth header names with the right password, else null. */
    private String user(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String login;
        try {
            login = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ex) {
            return null;
        }
        int colon = login.indexOf(':');
        if (colon < 0 || !login.substring(colon + 1).equals(passwords.get(login.substring(0, colon)))) {
            return null;
        }
        return login.substring(0, colon);
    }

    private static JSONObject find(JSONArray list, String id) {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(id)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static void fill(JSONObject idea, Map<String, String> form) {
        idea.put("idea", form.get("idea"));
        idea.put("priori", form.get("priori"));
        idea.put("status", form.get("status"));
        idea.put("tags", new JSONArray().put(new JSONObject().put("tag", form.get("tags"))));
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String field : new String(body.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2) {
                form.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
