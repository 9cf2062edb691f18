package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Small helpers the backend stand-in's areas share: a JSON member as text, the item of a list with
 * a given member, a page of a list, blank text and amounts as the answers write them.
 */
final class Util {

    private Util() {
    }

    /** The member as text, or null when it is missing or JSON null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The first item whose member key is value (as text), or null. */
    static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            if (value != null && value.equals(str(o, key))) {
                return o;
            }
        }
        return null;
    }

    /** Page n (from 1; below 1 counts as 1) of size items. */
    static <T> List<T> page(List<T> all, int n, int size) {
        int from = Math.min(all.size(), (Math.max(n, 1) - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** An amount with two decimals (half up). */
    static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
