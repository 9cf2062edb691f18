package stub.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/**
 * Form bodies for the backend stand-in: url-encoded pairs and multipart/form-data parts (UTF-8).
 * A repeated name keeps its first value.
 */
final class Forms {

    /** One uploaded file of a multipart body. */
    public static final class Part {
        public final String filename;
        public final byte[] bytes;

        Part(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    private Forms() {
    }

    static void parseUrlEncoded(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            into.putIfAbsent(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static void parseMultipart(byte[] body, String contentType, Map<String, String> form,
                               Map<String, Part> files) {
        String boundary = attribute(contentType, "boundary");
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) {
                return;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                return;
            }
            part(Arrays.copyOfRange(body, start + 2, next - 2), form, files);
            at = next;
        }
    }

    /** One part: headers, an empty line, then the content (between CRLFs around the delimiters). */
    private static void part(byte[] raw, Map<String, String> form, Map<String, Part> files) {
        int split = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (split < 0) {
            return;
        }
        String head = new String(raw, 0, split, StandardCharsets.UTF_8);
        byte[] content = Arrays.copyOfRange(raw, split + 4, raw.length);
        String disposition = null;
        for (String line : head.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                disposition = line;
            }
        }
        String name = attribute(disposition, "name");
        String filename = attribute(disposition, "filename");
        if (name == null) {
            return;
        }
        if (filename != null) {
            files.putIfAbsent(name, new Part(filename, content));
        } else {
            form.putIfAbsent(name, new String(content, StandardCharsets.UTF_8));
        }
    }

    /** The value of `key=value` or `key="value"` in a header line such as Content-Disposition. */
    private static String attribute(String header, String key) {
        if (header == null) {
            return null;
        }
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.toLowerCase().startsWith(key + "=")) {
                String v = p.substring(key.length() + 1).trim();
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2
                        ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
