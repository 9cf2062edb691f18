package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import static stub.server.Util.find;

/**
 * Points, coupon and voucher calls of the app: week sign-ins (UrlHelper.SigninWeekGet),
 * sign in (SigninGet, once a day, +20 points), the points movements per filter with pages
 * (IntegralListGet/{all|get|use}), the points gifts (ProductlistGet) and their redemption (POST
 * TransitionGoodsPost), the recommended voucher and its exchange for points (app.points.example
 * coupon/list and user/coupon/exchange/{id}), the coupon centre (AllCouponsInfo list and
 * voucher/get/{id}), the user's coupons (user/voucher/list) and vouchers (user/coupon/list/{unused|used}).
 * A user's balance is the sum of Account.points.
 */
final class PointsApi {
    /** Points a daily sign-in gives (the points tab shows "每日签到 +20"). */
    static final int SIGNIN_POINTS = 20;
    /** A voucher whose "active" is this has been used. */
    static final String VOUCHER_USED = "2";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private PointsApi() {
    }

    static void register(Router r) {
        r.get("/user/signin/log/week", PointsApi::signinWeek);
        r.get("/user/signin", PointsApi::signin);
        r.get("/user/integral/{type}", PointsApi::movements);
        r.get("/integral/exchangeable/product/list", PointsApi::gifts);
        r.post("/integral/transition/goods/list", PointsApi::redeem);
        r.get("/coupon/list", PointsApi::offeredVouchers);
        r.get("/user/coupon/exchange/{id}", PointsApi::exchangeVoucher);
        r.get("/user/coupon/list/{state}", PointsApi::myVouchers);
        r.get("/voucher/list", PointsApi::coupons);
        r.get("/voucher/get/{id}", PointsApi::getCoupon);
        r.get("/user/voucher/list", PointsApi::myCoupons);
    }

    // ---- points -------------------------------------------------------------------------

    static BigDecimal balance(Account user) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject m : user.points) {
            sum = sum.add(new BigDecimal(m.get("value").getAsString()));
        }
        return sum;
    }

    /** "120" or "116.5": the balance as the points tab shows it. */
    static String balanceText(Account user) {
        BigDecimal b = balance(user).stripTrailingZeros();
        return b.signum() == 0 ? "0" : b.toPlainString();
    }

    /** Adds a points movement (model/IntegralDetailsModel item): value > 0 earned, < 0 spent. */
    static JsonObject addMovement(Account user, BigDecimal value, String desc, String type) {
        JsonObject m = new JsonObject();
        m.addProperty("id", "pt-" + user.token + "-" + (user.points.size() + 1));
        m.addProperty("shopName", "示例商城");
        m.addProperty("desc", desc);
        m.addProperty("descs", desc);
        m.addProperty("value", value.setScale(6).toPlainString());
        m.addProperty("time", State.get().nowText());
        m.addProperty("type", type);
        user.points.add(m);
        return m;
    }

    private static LocalDateTime now() {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(State.get().nowSeconds()), ZoneId.systemDefault());
    }

    /** This week (Monday first): the days signed in ("1"/"0"), their count, today and the balance. */
    static Reply signinWeek(Request req) {
        Account user = req.signedIn();
        LocalDate today = now().toLocalDate();
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        JsonArray list = new JsonArray();
        int times = 0;
        for (int i = 0; i < 7; i++) {
            boolean signed = user.signIns.contains(monday.plusDays(i).format(DAY));
            list.add(signed ? "1" : "0");
            times += signed ? 1 : 0;
        }
        JsonObject data = new JsonObject();
        data.addProperty("thisWeekSigninTimes", String.valueOf(times));
        data.add("list", list);
        data.addProperty("todayIsSignin", user.signIns.contains(today.format(DAY)) ? "1" : "0");
        data.addProperty("integral", balanceText(user));
        return Reply.ok(data);
    }

    /** Signs in for today (once a day) and gives the sign-in points. */
    static Reply signin(Request req) {
        Account user = req.signedIn();
        String today = now().toLocalDate().format(DAY);
        if (user.signIns.contains(today)) {
            return Reply.fail("今天已经签到过了");
        }
        user.signIns.add(today);
        addMovement(user, BigDecimal.valueOf(SIGNIN_POINTS), "每日签到赠送" + SIGNIN_POINTS + "积分", "SIGNIN");
        return Reply.envelope(true, "签到成功，积分+" + SIGNIN_POINTS, null);
    }

    /** The movements, newest first, of one filter: all, get (earned) or use (spent); 10 a page. */
    static Reply movements(Request req) {
        Account user = req.signedIn();
        String type = req.pathParams.get("type");
        Predicate<JsonObject> filter;
        if ("all".equals(type)) {
            filter = m -> true;
        } else if ("get".equals(type)) {
            filter = m -> new BigDecimal(m.get("value").getAsString()).signum() > 0;
        } else if ("use".equals(type)) {
            filter = m -> new BigDecimal(m.get("value").getAsString()).signum() < 0;
        } else {
            return Reply.fail("未知的积分类型: " + type);
        }
        List<JsonObject> chosen = new ArrayList<>();
        for (int i = user.points.size() - 1; i >= 0; i--) {
            if (filter.test(user.points.get(i))) {
                chosen.add(user.points.get(i));
            }
        }
        return Reply.list(req.page(chosen), chosen.size());
    }

    /** The gifts points buy, pictures on this host. */
    static Reply gifts(Request req) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : State.get().catalog.gifts) {
            JsonObject shown = g.deepCopy();
            shown.addProperty("img", req.url(g.get("img").getAsString()));
            out.add(shown);
        }
        return Reply.ok(out);
    }

    /** Redeems a gift (productId, count): takes its points and adds it to the user's gifts. */
    static Reply redeem(Request req) {
        Account user = req.signedIn();
        JsonObject gift = find(State.get().catalog.gifts, "productId", req.param("productId"));
        if (gift == null) {
            return Reply.fail("该礼品不存在");
        }
        int count = req.intParam("count", 1);
        if (count < 1) {
            return Reply.fail("兑换数量不对");
        }
        BigDecimal cost = new BigDecimal(gift.get("integral").getAsString()).multiply(BigDecimal.valueOf(count));
        if (balance(user).compareTo(cost) < 0) {
            return Reply.fail("积分不足，无法兑换");
        }
        addMovement(user, cost.negate(), "兑换礼品" + gift.get("name").getAsString(), "EXCHANGE");
        JsonObject got = gift.deepCopy();
        got.addProperty("id", gift.get("id").getAsString() + "-" + user.token + "-" + (user.gifts.size() + 1));
        got.addProperty("img", req.url(gift.get("img").getAsString()));
        got.addProperty("count", String.valueOf(count));
        user.gifts.add(got);
        return Reply.envelope(true, "兑换成功，请到我的礼品中查看", got);
    }

    // ---- vouchers (exchanged for points) ---------------------------------------------------

    /** The vouchers offered for points; recommend=1 keeps the recommended ones. */
    static Reply offeredVouchers(Request req) {
        boolean recommended = "1".equals(req.param("recommend"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : State.get().vouchers) {
            if (!recommended || "1".equals(v.get("recommend").getAsString())) {
                out.add(v);
            }
        }
        return Reply.list(req.page(out), out.size());
    }

    /** Exchanges points for a voucher: takes its required points and gives the user one. */
    static Reply exchangeVoucher(Request req) {
        Account user = req.signedIn();
        JsonObject voucher = find(State.get().vouchers, "id", req.pathParams.get("id"));
        if (voucher == null) {
            return Reply.fail("该代金券不存在");
        }
        BigDecimal cost = new BigDecimal(voucher.get("requiredIntegral").getAsString());
        if (balance(user).compareTo(cost) < 0) {
            return Reply.fail("积分不足");
        }
        addMovement(user, cost.negate(), "兑换" + voucher.get("name").getAsString(), "EXCHANGE");
        JsonObject got = voucher.deepCopy();
        got.addProperty("id", voucher.get("id").getAsString() + "-" + user.token + "-" + (user.vouchers.size() + 1));
        got.addProperty("active", "1");
        user.vouchers.add(got);
        return Reply.envelope(true, "兑换成功", got);
    }

    /** The user's vouchers, unused or used. */
    static Reply myVouchers(Request req) {
        Account user = req.signedIn();
        String state = req.pathParams.get("state");
        if (!"unused".equals(state) && !"used".equals(state)) {
            return Reply.fail("未知的代金券状态: " + state);
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : user.vouchers) {
            if (VOUCHER_USED.equals(v.get("active").getAsString()) == "used".equals(state)) {
                out.add(v);
            }
        }
        return Reply.ok(out);
    }

    // ---- coupons (coupon centre) -------------------------------------------------------------

    /** The coupon centre, newest first, each marked collected when this user has got it. */
    static Reply coupons(Request req) {
        Account user = req.user();
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> all = State.get().coupons;
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject shown = all.get(i).deepCopy();
            shown.addProperty("collect", user != null && find(user.coupons, "id", shown.get("id").getAsString()) != null);
            out.add(shown);
        }
        return Reply.list(req.page(out), out.size());
    }

    /** Gets a coupon of the centre, once per user, while any are left. */
    static Reply getCoupon(Request req) {
        Account user = req.signedIn();
        JsonObject coupon = find(State.get().coupons, "id", req.pathParams.get("id"));
        if (coupon == null) {
            return Reply.fail("该优惠券不存在");
        }
        if (find(user.coupons, "id", coupon.get("id").getAsString()) != null) {
            return Reply.fail("您已经领取过该优惠券");
        }
        int rest = coupon.get("restCount").getAsInt();
        if (rest < 1) {
            return Reply.fail("优惠券已被领完");
        }
        coupon.addProperty("restCount", String.valueOf(rest - 1));
        JsonObject got = coupon.deepCopy();
        got.addProperty("collect", true);
        user.coupons.add(got);
        return Reply.envelope(true, "领取成功", null);
    }

    /** The coupons this user has got, newest first. */
    static Reply myCoupons(Request req) {
        Account user = req.signedIn();
        List<JsonObject> out = new ArrayList<>(user.coupons);
        Collections.reverse(out);
        return Reply.list(req.page(out), out.size());
    }
}
