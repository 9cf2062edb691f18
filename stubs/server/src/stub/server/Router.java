package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the shop backend's routing: maps method + path to an area handler. A pattern is
 * made of literal segments, "{name}" segments (path parameters) and an optional trailing "*" that
 * takes the rest of the path (as the parameter "*"). Empty segments are ignored, so "/a/b/" is
 * "/a/b". The most literal route wins; an exact route beats a prefix one.
 */
public final class Router implements HttpHandler {

    public interface Handler {
        Reply handle(Request req) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final boolean prefix;
        final Handler handler;
        final int score;

        Route(String method, String pattern, Handler handler) {
            String[] all = Request.segments(pattern);
            this.prefix = all.length > 0 && all[all.length - 1].equals("*");
            this.parts = prefix ? Arrays.copyOf(all, all.length - 1) : all;
            this.method = method;
            this.handler = handler;
            int literals = 0;
            for (String p : parts) {
                literals += p.startsWith("{") ? 0 : 1;
            }
            this.score = literals * 2 + (prefix ? 0 : 1);
        }

        Map<String, String> match(String[] path) {
            if (path.length < parts.length || (!prefix && path.length != parts.length)) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    params.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                } else if (!parts[i].equals(path[i])) {
                    return null;
                }
            }
            if (prefix) {
                params.put("*", String.join("/", Arrays.asList(path).subList(parts.length, path.length)));
            }
            return params;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public void get(String pattern, Handler h) {
        add("GET", pattern, h);
    }

    public void post(String pattern, Handler h) {
        add("POST", pattern, h);
    }

    public void put(String pattern, Handler h) {
        add("PUT", pattern, h);
    }

    public void delete(String pattern, Handler h) {
        add("DELETE", pattern, h);
    }

    public void add(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, h));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(Request.read(exchange));
        } catch (Exception e) {
            reply = Reply.error(500, "stub server: " + e);
        }
        reply.send(exchange);
    }

    Reply dispatch(Request req) throws Exception {
        String[] path = Request.segments(req.path);
        Route best = null;
        Map<String, String> bestParams = null;
        for (Route r : routes) {
            Map<String, String> params = r.method.equals(req.method) ? r.match(path) : null;
            if (params != null && (best == null || r.score > best.score)) {
                best = r;
                bestParams = params;
            }
        }
        if (best == null) {
            return Reply.error(404, "no such path: " + req.method + " " + req.path);
        }
        req.pathParams.putAll(bestParams);
        synchronized (State.get()) {
            try {
                return best.handler.handle(req);
            } catch (Request.NotSignedIn e) {
                return Reply.fail(e.getMessage());
            }
        }
    }
}
