package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the backend stand-in: method, path, path parameters, query string, form body
 * (url-encoded or multipart, UTF-8, files apart) and JSON body. The app's login token travels as
 * the "uid" parameter (HttpHelper.addLogin).
 */
public final class Request {
    public final String method;
    public final String path;
    public final Headers headers;
    /** "http://host" or "https://host" as the client asked for it. */
    public final String origin;
    public final Map<String, String> pathParams = new HashMap<>();
    public final Map<String, String> query = new LinkedHashMap<>();
    public final Map<String, String> form = new LinkedHashMap<>();
    public final Map<String, Forms.Part> files = new LinkedHashMap<>();
    /** The body parsed as JSON when it is neither a form nor multipart and looks like JSON; else null. */
    public final JsonElement json;

    private Request(String method, String path, Headers headers, String origin, JsonElement json) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.origin = origin;
        this.json = json;
    }

    static Request read(HttpExchange ex) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        Headers h = ex.getRequestHeaders();
        String type = h.getFirst("Content-Type") == null ? "" : h.getFirst("Content-Type");
        String text = new String(body, StandardCharsets.UTF_8);
        JsonElement json = null;
        boolean urlEncoded = type.startsWith("application/x-www-form-urlencoded");
        boolean multipart = type.startsWith("multipart/form-data");
        String trimmed = text.trim();
        if (!urlEncoded && !multipart && (trimmed.startsWith("{") || trimmed.startsWith("["))) {
            try {
                json = new JsonParser().parse(trimmed);
            } catch (JsonParseException e) {
                json = null;
            }
        }
        String host = h.getFirst("Host") == null ? "localhost" : h.getFirst("Host");
        String scheme = ex instanceof HttpsExchange ? "https" : "http";
        Request req = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), h,
                scheme + "://" + host, json);
        Forms.parseUrlEncoded(ex.getRequestURI().getRawQuery(), req.query);
        if (urlEncoded) {
            Forms.parseUrlEncoded(text, req.form);
        } else if (multipart) {
            Forms.parseMultipart(body, type, req.form, req.files);
        }
        return req;
    }

    /** A path parameter, else a form field, else a query parameter, else a JSON body member. */
    public String param(String name) {
        for (Map<String, String> m : List.of(pathParams, form, query)) {
            if (m.containsKey(name)) {
                return m.get(name);
            }
        }
        if (json instanceof JsonObject) {
            JsonElement e = ((JsonObject) json).get(name);
            if (e != null && e.isJsonPrimitive()) {
                return e.getAsString();
            }
        }
        return null;
    }

    public int intParam(String name, int fallback) {
        String v = param(name);
        try {
            return v == null || v.isEmpty() ? fallback : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The page of the list that "page" (from 1) and "length" (rows, at least 1; 10 when not given) ask for. */
    public <T> List<T> page(List<T> all) {
        return Util.page(all, intParam("page", 1), Math.max(1, intParam("length", 10)));
    }

    /** The login token: the "uid" parameter (query first: HttpHelper.addLogin puts it there). */
    public String token() {
        String q = query.get("uid");
        return q != null && !q.isEmpty() ? q : param("uid");
    }

    /** The signed-in user of this request, or null. */
    public Account user() {
        return State.get().user(token());
    }

    /**
     * The signed-in user of this request; without one the call ends here and the Router answers
     * Reply.fail("请先登录").
     */
    public Account signedIn() {
        Account user = user();
        if (user == null) {
            throw new NotSignedIn();
        }
        return user;
    }

    /** Thrown by signedIn(); the Router answers it. */
    static final class NotSignedIn extends RuntimeException {
        NotSignedIn() {
            super("请先登录", null, false, false);
        }
    }

    /** An absolute URL on the host the client asked, for a server path ("/img/p1.jpg"). */
    public String url(String serverPath) {
        if (serverPath == null || serverPath.isEmpty() || serverPath.contains("://")) {
            return serverPath;
        }
        return origin + (serverPath.startsWith("/") ? "" : "/") + serverPath;
    }

    static String[] segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        return out.toArray(new String[0]);
    }
}
