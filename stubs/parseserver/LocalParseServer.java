// Stands in for the Parse Server the app's Parse SDK talks to: a small REST server on this machine.
package parseserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Keeps the objects it is sent in memory, per class, and answers as Parse's REST API does:
 * POST classes/&lt;Class&gt; creates (201 {objectId, createdAt}), PUT classes/&lt;Class&gt;/&lt;id&gt;
 * updates (200 {updatedAt}).
 * Requests with another application id are refused with 403, as Parse Server does.
 */
public class LocalParseServer {

    private final String applicationId;
    private final String mount;
    private final HttpServer server;
    private final Map<String, Map<String, JSONObject>> classes = new LinkedHashMap<>();

    /** serverUrl as the app is configured with, e.g. http://localhost:1337/parse/ */
    public LocalParseServer(String serverUrl, String applicationId) throws IOException {
        java.net.URL url = new java.net.URL(serverUrl);
        this.applicationId = applicationId;
        this.mount = url.getPath().endsWith("/") ? url.getPath() : url.getPath() + "/";
        server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
        server.createContext(mount, this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored objects of one class, oldest first. */
    public synchronized List<JSONObject> objects(String className) {
        Map<String, JSONObject> stored = classes.get(className);
        return stored == null ? new ArrayList<JSONObject>() : new ArrayList<>(stored.values());
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        Object reply;
        String appId = exchange.getRequestHeaders().getFirst("X-Parse-Application-Id");
        // A null applicationId lets every request through, whatever its header says, unlike Parse
        // Server, which refuses requests that do not carry its application id.
        if (applicationId != null && !applicationId.equals(appId)) {
            status = 403;
            reply = error(0, "unauthorized");
        } else {
            try {
                String body = read(exchange.getRequestBody());
                String path = exchange.getRequestURI().getPath().substring(mount.length());
                JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                Result result = route(exchange.getRequestMethod(), path, json);
                status = result.status;
                reply = result.body;
            } catch (JSONException e) {
                status = 400;
                reply = error(107, "invalid JSON");
            }
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Result route(String method, String path, JSONObject body) throws JSONException {
        String[] parts = path.split("/");
        if (parts.length < 2 || !parts[0].equals("classes")) {
            return new Result(404, error(119, "unknown route: " + path));
        }
        String className = parts[1];
        String objectId = parts.length > 2 ? parts[2] : null;
        // Only create and update are served: GET of one object, class queries and DELETE, which
        // Parse Server answers, fall through to the 404 with code 119 here.
        if ("POST".equals(method) && objectId == null) {
            return create(className, body);
        }
        if ("PUT".equals(method) && objectId != null) {
            return update(className, objectId, body);
        }
        return new Result(404, error(119, "unsupported: " + method + " " + path));
    }

    private synchronized Result create(String className, JSONObject body) throws JSONException {
        // The id holds only hexadecimal digits, while Parse Server draws its 10 characters from
        // letters of both cases and digits.
        String objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        String now = now();
        JSONObject stored = new JSONObject();
        apply(stored, body);
        stored.put("objectId", objectId).put("createdAt", now).put("updatedAt", now);
        Map<String, JSONObject> objects = classes.get(className);
        if (objects == null) {
            objects = new LinkedHashMap<>();
            classes.put(className, objects);
        }
        objects.put(objectId, stored);
        return new Result(201, new JSONObject().put("objectId", objectId).put("createdAt", now));
    }

    private synchronized Result update(String className, String objectId, JSONObject body) throws JSONException {
        JSONObject stored = classes.containsKey(className) ? classes.get(className).get(objectId) : null;
        if (stored == null) {
            return new Result(404, error(101, "Object not found."));
        }
        apply(stored, body);
        String now = now();
        stored.put("updatedAt", now);
        return new Result(200, new JSONObject().put("updatedAt", now));
    }

    /** Plain values replace the field; {"__op":"Delete"} removes it. */
    private static void apply(JSONObject stored, JSONObject changes) throws JSONException {
        Iterator<String> keys = changes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = changes.get(key);
            // Delete is the only operation this stub applies: Increment, Add, AddUnique and
            // Remove, which Parse Server carries out, are stored here as the literal {"__op": ...}
            // object.
            if (value instanceof JSONObject && "Delete".equals(((JSONObject) value).optString("__op"))) {
                stored.remove(key);
            } else {
                stored.put(key, value);
            }
        }
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static class Result {
        final int status;
        final Object body;

        Result(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }
}
