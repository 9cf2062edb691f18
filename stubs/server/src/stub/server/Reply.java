package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A JSON answer of the backend stand-in. Most of the app's calls expect the envelope
 * {"success":true|false,"msg":..,"data":..} (FunctionUtil.cheakIsOperaSuccess reads "success");
 * json() sends any other shape as it is.
 */
public final class Reply {
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    final int status;
    final String body;
    /** A file answer's bytes and content type (file()), sent instead of body; else null. */
    private byte[] fileBytes;
    private String fileType;

    private Reply(int status, String body) {
        this.status = status;
        this.body = body;
    }

    public static Reply ok(Object data) {
        return envelope(true, "success", data);
    }

    /** A refusal the app shows: success false with its message, HTTP 200. */
    public static Reply fail(String msg) {
        return envelope(false, msg, null);
    }

    public static Reply envelope(boolean success, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("msg", msg);
        o.add("data", GSON.toJsonTree(data));
        return new Reply(200, GSON.toJson(o));
    }

    /** The envelope of the list screens: {"success":true,"msg":"success","total":"n","data":[..]}. */
    public static Reply list(List<?> data, int total) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("msg", "success");
        o.addProperty("total", String.valueOf(total));
        o.add("data", GSON.toJsonTree(data));
        return new Reply(200, GSON.toJson(o));
    }

    public static Reply json(Object whole) {
        return new Reply(200, GSON.toJson(whole));
    }

    /** A file (e.g. an apk download): its bytes as they are, with their content type. */
    public static Reply file(String contentType, byte[] bytes) {
        Reply r = new Reply(200, "");
        r.fileBytes = bytes;
        r.fileType = contentType;
        return r;
    }

    /** An HTTP error status with the envelope as its body. */
    public static Reply error(int status, String msg) {
        Reply r = fail(msg);
        return new Reply(status, r.body);
    }

    void send(HttpExchange ex) throws IOException {
        if (fileBytes != null) {
            ex.getResponseHeaders().set("Content-Type", fileType);
            ex.sendResponseHeaders(status, fileBytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(fileBytes);
            }
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
