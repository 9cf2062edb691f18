package stub.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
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
    public final List<JsonObject> coupons = new ArrayList<>(catalog.coupons);
    public final List<JsonObject> communityPosts = new ArrayList<>();
    public final List<JsonObject> tasks = new ArrayList<>();
    /** Vouchers offered for points (model/VoucherModel item), seeded from the catalogue. */
    public final List<JsonObject> vouchers = new ArrayList<>(catalog.vouchers);
    /** Acceptances of tasks (a taker's bid and its submitted work), model/PloyTaskBidInfo's item shape. */
    public final List<JsonObject> taskAccepts = new ArrayList<>();
    /** Comments on tasks, model/PloyComment's Evaluate shape (pt_article_evaluate_fid = task id). */
    public final List<JsonObject> taskComments = new ArrayList<>();
    /** Tokens of the users who collected a task, by task id. */
    public final Map<String, List<String>> taskCollectors = new HashMap<>();
    /** Uploaded images (UrlHelper.uploadImage, community posts, head pictures) by the server path answered for them. */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** Added to the clock the server tells (seconds); a test may move it. */
    public long clockOffsetSeconds;
    /** Whether the pay config (UrlHelper.sPayConfig) offers cash on delivery; a test may switch it. */
    public boolean cashOnDelivery;

    private State() {
    }

    /** The user signed in with this token, or null. */
    public synchronized Account user(String token) {
        return token == null || token.isEmpty() ? null : sessions.get(token);
    }

    public long nowSeconds() {
        return System.currentTimeMillis() / 1000 + clockOffsetSeconds;
    }

    /** The server clock as the answers write a time: "yyyy-MM-dd HH:mm:ss". */
    public String nowText() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(nowSeconds() * 1000));
    }
}
