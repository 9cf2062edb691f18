package stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-memory state of the backend stand-in, one per JVM (per Robolectric sandbox). Handlers
 * run one at a time while holding this object's lock; tests read it through State.get() (e.g. the
 * SMS code the stand-in made for a number). Each area adds the fields it needs.
 */
public final class State {
    private static final State STATE = new State();

    public static State get() {
        return STATE;
    }

    public final Catalog catalog = Catalog.load();
    /** Users by mobile number. */
    public final Map<String, Account> users = new LinkedHashMap<>();
    /** The last SMS code sent, by mobile number. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Signed-in users by token (the "uid" parameter). */
    public final Map<String, Account> sessions = new HashMap<>();
    public final List<JsonObject> coupons = new ArrayList<>();
    public final List<JsonObject> communityPosts = new ArrayList<>();
    public final List<JsonObject> tasks = new ArrayList<>();
    /** Vouchers offered for points (model/VoucherModel item), seeded from the catalogue. */
    public final List<JsonObject> vouchers = new ArrayList<>(catalog.vouchers);
    /** Added to the clock the server tells (seconds); a test may move it. */
    public long clockOffsetSeconds;
    /** Whether the pay config (UrlHelper.sPayConfig) offers cash on delivery; a test may switch it. */
    public boolean cashOnDelivery;

    private State() {
    }

    {
        coupons.addAll(catalog.coupons);
    }

    /** The user signed in with this token, or null. */
    public synchronized Account user(String token) {
        return token == null || token.isEmpty() ? null : sessions.get(token);
    }

    public long nowSeconds() {
        return System.currentTimeMillis() / 1000 + clockOffsetSeconds;
    }
}
