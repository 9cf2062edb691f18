package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.server.Util.empty;
import static stub.server.Util.find;
import static stub.server.Util.money;

/**
 * Cart, checkout, payment and address calls of the app: the cart list and its sync
 * (UrlHelper.sCartList, PUT sToCart with the JSON array, sCartItemNumber), the crowd-funding and
 * diamond carts, the three checkouts creating orders, the pay config (sPayConfig), the gift
 * redemption order (TransitionGoodPost) and the addresses (sAddressList, sAddressOperation, getDefaultAddress).
 * Cart rows have the app's CartResult.CartItem shape; an answer's data is a CartResult.
 */
public final class CartApi {
    /** The pay ways of PayManager: Alipay and WeChat (type "2"), cash on delivery (type "5"). */
    private static final String TYPE_ONLINE = "2";
    private static final String ACCOUNT_ALIPAY = "153";
    private static final String ACCOUNT_WEIXIN = "160";
    private static final String TYPE_COD = "5";
    private static final String ACCOUNT_COD = "0";
    /** The unit an order's goods are counted in (OrderGoodsItemAdapter shows "共 " + count + unit). */
    private static final String UNIT = "件";
    /** Days a crowd-funding buyer has for the balance once the crowd-funding has ended. */
    private static final int BALANCE_DAYS = 7;

    private static long sNextId = 308358879352553500L;

    private CartApi() {
    }

    static void register(Router r) {
        r.get("/mall/cart/list", CartApi::cartList);
        r.put("/mall/cart", CartApi::syncCart);
        r.post("/mall/order/{specId}", CartApi::itemCount);
        r.get("/cforder/cartList", req -> specialCart(req, true));
        r.get("/diyorder/cartList", req -> specialCart(req, false));
        r.post("/mall/cart/checkout", CartApi::checkout);
        r.post("/cforder/checkout", req -> checkoutSpecial(req, true));
        r.post("/diyorder/checkout", req -> checkoutSpecial(req, false));
        r.get("/mall/order/check_out/config", CartApi::payConfig);
        r.post("/integral/transition/goods", CartApi::giftOrder);
        r.get("/user/address/list", CartApi::addressList);
        r.post("/user/address", CartApi::addressAdd);
        r.put("/user/address/default", CartApi::addressDefault);
        r.put("/user/address/{index}", CartApi::addressEdit);
        r.delete("/user/address/{index}", CartApi::addressDelete);
    }

    // ---------------------------------------------------------------- cart

    /** A cart row for a stock entry of the catalogue, or null if no product has that spec id. */
    public static JsonObject cartItem(String specId, int count, boolean checked) {
        Catalog.Product p = State.get().catalog.productOfStock(specId);
        if (p == null) {
            return null;
        }
        Catalog.Stock s = p.stock(specId);
        JsonObject row = new JsonObject();
        row.addProperty("id", nextId());
        row.addProperty("code", p.id);
        row.addProperty("name", p.name);
        row.addProperty("image", p.image());
        row.addProperty("price", s.price);
        row.addProperty("marketPrice", s.marketPrice);
        row.addProperty("stock", String.valueOf(s.stock));
        row.addProperty("count", String.valueOf(count));
        row.addProperty("isCheck", checked);
        row.addProperty("specId", s.id);
        row.addProperty("specValue", String.join(" ", s.values));
        return row;
    }

    /** The signed-in user's cart; a visitor without a token has an empty one. */
    static Reply cartList(Request req) {
        Account user = req.user();
        return cartReply(user == null ? new ArrayList<>() : user.cart, true, null);
    }

    /**
     * The whole cart as the app holds it: one {specId, count, isChecked} per row, in order. Rows
     * left out are deleted; a row whose spec changed is rebuilt from the catalogue; rows of the
     * same spec are joined.
     */
    static Reply syncCart(Request req) {
        Account user = req.signedIn();
        if (!(req.json instanceof JsonArray)) {
            return Reply.fail("参数错误");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : (JsonArray) req.json) {
            JsonObject item = e.getAsJsonObject();
            String specId = item.has("specId") && !item.get("specId").isJsonNull()
                    ? item.get("specId").getAsString() : null;
            int count = parseInt(item.get("count"));
            boolean checked = item.has("isChecked") && item.get("isChecked").getAsBoolean();
            if (specId == null || count <= 0) {
                return Reply.fail("参数错误");
            }
            JsonObject row = find(rows, "specId", specId);
            if (row != null) {
                row.addProperty("count", String.valueOf(parseInt(row.get("count")) + count));
                row.addProperty("isCheck", checked || row.get("isCheck").getAsBoolean());
                continue;
            }
            row = find(user.cart, "specId", specId);
            if (row == null) {
                row = cartItem(specId, count, checked);
                if (row == null) {
                    return Reply.fail("商品规格不存在");
                }
            }
            row.addProperty("count", String.valueOf(count));
            row.addProperty("isCheck", checked);
            rows.add(row);
        }
        user.cart.clear();
        user.cart.addAll(rows);
        return cartReply(user.cart, true, null);
    }

    /** Sets the count of the cart row of one spec (form field count). */
    static Reply itemCount(Request req) {
        Account user = req.signedIn();
        JsonObject row = find(user.cart, "specId", req.param("specId"));
        int count = req.intParam("count", 0);
        if (row == null) {
            return Reply.fail("购物车中没有该商品");
        }
        if (count <= 0) {
            return Reply.fail("数量错误");
        }
        row.addProperty("count", String.valueOf(count));
        return cartReply(user.cart, true, null);
    }

    /** The crowd-funding or diamond cart: every row is bought, the deposit is "subscription". */
    static Reply specialCart(Request req, boolean crowdFund) {
        Account user = req.signedIn();
        List<JsonObject> rows = crowdFund ? user.cartCrowdFund : user.cartDiamond;
        return cartReply(rows, false, money(sum(rows, "subscriptionPrice")));
    }

    /**
     * {success, data: CartResult}: the counts and amounts are those of the ticked rows (all rows
     * when onlyChecked is false); "offer" is what the market prices exceed the prices by.
     */
    private static Reply cartReply(List<JsonObject> rows, boolean onlyChecked, String subscription) {
        List<JsonObject> bought = onlyChecked ? checked(rows) : rows;
        BigDecimal amount = sum(bought, "price");
        BigDecimal market = sum(bought, "marketPrice");
        int units = 0;
        List<String> unchecked = new ArrayList<>();
        for (JsonObject row : rows) {
            units += parseInt(row.get("count"));
            if (!row.get("isCheck").getAsBoolean()) {
                unchecked.add(row.get("specId").getAsString());
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("totalCount", String.valueOf(units));
        data.put("checkedCount", String.valueOf(bought.size()));
        data.put("kindCount", String.valueOf(rows.size()));
        data.put("kindsCount", String.valueOf(rows.size()));
        data.put("totalAmount", money(amount));
        data.put("marketAmount", money(market));
        data.put("offer", money(market.subtract(amount)));
        data.put("offerForShow", money(market.subtract(amount)));
        data.put("offerList", new ArrayList<>());
        data.put("coupons", new ArrayList<>());
        data.put("freight", "0.00");
        data.put("integral", "0");
        data.put("unchechedList", unchecked);
        data.put("list", rows);
        if (subscription != null) {
            data.put("subscription", subscription);
        }
        return Reply.ok(data);
    }

    // ---------------------------------------------------------------- checkout

    /** The pay way is one the pay config offers; cash on delivery only when it is switched on. */
    private static boolean payWayOffered(String typeId, String accountId) {
        if (TYPE_ONLINE.equals(typeId)) {
            return ACCOUNT_ALIPAY.equals(accountId) || ACCOUNT_WEIXIN.equals(accountId);
        }
        return State.get().cashOnDelivery && TYPE_COD.equals(typeId) && ACCOUNT_COD.equals(accountId);
    }

    /** The JSON CommitOrderParam checked: consignee, address and an offered pay way; else a message. */
    private static String checkCommit(Request req) {
        if (!(req.json instanceof JsonObject)) {
            return "参数错误";
        }
        if (empty(req.param("consigneeName")) || empty(req.param("consigneeMobile"))
                || empty(req.param("deliveryAddress"))) {
            return "请填写收货地址";
        }
        if (!payWayOffered(req.param("payType"), req.param("payAccountId"))) {
            return "不支持该支付方式";
        }
        return null;
    }

    /** Turns the ticked cart rows into an unpaid order (OrderPay.Data) and takes them out of the cart. */
    static Reply checkout(Request req) {
        Account user = req.signedIn();
        String error = checkCommit(req);
        List<JsonObject> rows = checked(user.cart);
        if (error == null && rows.isEmpty()) {
            error = "没有选中的商品";
        }
        if (error != null) {
            return Reply.fail(error);
        }
        JsonObject order = orderFor(req, user, rows);
        boolean cod = TYPE_COD.equals(req.param("payType"));
        order.addProperty("type", "STANDARD");
        order.addProperty("currentStatus", "unpay");
        order.addProperty("currentStatusText", "待付款");
        order.addProperty("status", "1");
        order.addProperty("statusText", "新订单");
        order.addProperty("payTypeText", cod ? "货到付款" : "在线支付");
        order.addProperty("payStatusText", cod ? "货到付款" : "等待付款");
        order.addProperty("createTime", order.get("time").getAsString());
        order.addProperty("deliveryStatus", "0");
        order.addProperty("deliveryStatusText", "商家未发货");
        order.addProperty("isComment", "0");
        order.addProperty("cancel", "0");
        order.addProperty("freight", "0.00");
        user.orders.add(order);
        user.cart.removeAll(rows);
        return orderIdReply(order);
    }

    /**
     * The whole crowd-funding or diamond cart becomes an order whose deposit ("subscription") is
     * due first: payStatus 1 unpaid, 3 deposit paid (the order screens' values).
     */
    static Reply checkoutSpecial(Request req, boolean crowdFund) {
        Account user = req.signedIn();
        List<JsonObject> cart = crowdFund ? user.cartCrowdFund : user.cartDiamond;
        String error = checkCommit(req);
        if (error == null && cart.isEmpty()) {
            error = "没有可结算的商品";
        }
        if (error != null) {
            return Reply.fail(error);
        }
        JsonObject order = orderFor(req, user, cart);
        order.addProperty("subscription", money(sum(cart, "subscriptionPrice")));
        order.addProperty("amountForShow", order.get("amount").getAsString());
        order.addProperty("statusText", "待付定金");
        order.addProperty("payStatus", 1);
        order.addProperty("deliveryStatusText", "未发货");
        if (crowdFund) {
            String cfId = cart.get(0).has("crowdfundingId") ? cart.get(0).get("crowdfundingId").getAsString() : null;
            long end = crowdFundEnd(cfId, cart.get(0).get("code").getAsString());
            order.addProperty("status", 1);
            order.addProperty("crowdfundingId", cfId);
            order.addProperty("orderPayStatus", 1);
            order.addProperty("canPayTime", end);
            order.addProperty("canPayEndTime", end + BALANCE_DAYS * 86400L);
            // The balance is paid as an ordinary order of its own id (UrlHelper.AliPayGet + orderId).
            order.addProperty("orderId", nextId());
            user.crowdFundOrders.add(order);
        } else {
            order.addProperty("status", "1");
            user.diamondOrders.add(order);
        }
        cart.clear();
        return orderIdReply(order);
    }

    /** The parts every order shares: ids, buyer, consignee, pay way, amount, goods. */
    private static JsonObject orderFor(Request req, Account user, List<JsonObject> rows) {
        String id = nextId();
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.addProperty("orderId", id);
        order.addProperty("code", "D" + new SimpleDateFormat("yyyyMMddHHmmss").format(now()) + id.substring(id.length() - 3));
        order.addProperty("buyerId", user.token);
        order.addProperty("buyerMobile", user.mobile);
        order.addProperty("amount", money(sum(rows, "price")));
        order.addProperty("paid", "0");
        order.addProperty("payType", req.param("payType"));
        order.addProperty("payAccountId", req.param("payAccountId"));
        order.addProperty("deliveryType", req.param("deliveryType"));
        order.addProperty("consigneeName", req.param("consigneeName"));
        order.addProperty("consigneeMobile", req.param("consigneeMobile"));
        order.addProperty("deliveryAddress", req.param("deliveryAddress"));
        order.addProperty("time", State.get().nowText());
        JsonArray goods = new JsonArray();
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject g = new JsonObject();
            g.addProperty("id", nextId());
            g.addProperty("orderId", id);
            g.addProperty("productId", row.get("code").getAsString());
            g.addProperty("code", row.get("code").getAsString());
            for (String key : new String[] {"name", "price", "count", "specId", "specValue", "crowdfundingId"}) {
                g.add(key, row.get(key));
            }
            g.add("basePrice", row.get("price"));
            g.add("pic", row.get("image"));
            g.addProperty("unit", UNIT);
            goods.add(g);
            JsonObject line = new JsonObject();
            for (String key : new String[] {"count", "price", "name", "code"}) {
                line.add(key, g.get(key));
            }
            line.add("pic", row.get("image"));
            list.add(line);
        }
        order.add("productList", goods);
        order.add("list", list);
        return order;
    }

    private static Reply orderIdReply(JsonObject order) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("orderId", order.get("id").getAsString());
        return Reply.ok(data);
    }

    /** The end (seconds) of the crowd-funding of the row, found by its id or else its product. */
    private static long crowdFundEnd(String cfId, String productId) {
        for (JsonObject cf : State.get().catalog.crowdFunding) {
            if (cf.get("id").getAsString().equals(cfId) || cf.get("productId").getAsString().equals(productId)) {
                return State.get().nowSeconds() + cf.get("endOffsetDays").getAsLong() * 86400L;
            }
        }
        return State.get().nowSeconds();
    }

    // ---------------------------------------------------------------- payment

    /** {success, data: PayConfig.Data}: Alipay and WeChat always, cash on delivery when switched on. */
    static Reply payConfig(Request req) {
        List<Map<String, Object>> accounts = new ArrayList<>();
        accounts.add(payAccount(TYPE_ONLINE, "在线支付", new String[][] {
                {ACCOUNT_ALIPAY, "支付宝"}, {ACCOUNT_WEIXIN, "微信支付"}}));
        if (State.get().cashOnDelivery) {
            accounts.add(payAccount(TYPE_COD, "货到付款", new String[][] {{ACCOUNT_COD, "货到付款"}}));
        }
        Map<String, String> logistics = new LinkedHashMap<>();
        logistics.put("key", "logistics");
        logistics.put("name", "快递");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("deliverType", List.of(logistics));
        data.put("accountList", accounts);
        return Reply.ok(data);
    }

    private static Map<String, Object> payAccount(String typeId, String typeName, String[][] ways) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String[] way : ways) {
            Map<String, String> w = new LinkedHashMap<>();
            w.put("id", way[0]);
            w.put("name", way[1]);
            w.put("logo", null);
            w.put("desc", way[1]);
            list.add(w);
        }
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("typeId", typeId);
        account.put("typeName", typeName);
        account.put("accounts", list);
        return account;
    }

    // ---------------------------------------------------------------- gifts

    /**
     * A gift order (no payment, waiting to be shipped) of the user's redeemed gifts whose product
     * ids are listed (form productIds, comma separated; one gift each, a product listed twice takes
     * two of its gifts); each gift's count drops by one for each time it is taken.
     */
    static Reply giftOrder(Request req) {
        Account user = req.signedIn();
        if (empty(req.param("consignee")) || empty(req.param("mobile")) || empty(req.param("address"))) {
            return Reply.fail("请填写收货地址");
        }
        List<JsonObject> gifts = new ArrayList<>();
        for (String productId : (req.param("productIds") == null ? "" : req.param("productIds")).split(",")) {
            if (productId.trim().isEmpty()) {
                continue;
            }
            JsonObject gift = null;
            for (JsonObject held : user.gifts) {
                long taken = gifts.stream().filter(g -> g == held).count();
                if (productId.trim().equals(Util.str(held, "productId")) && parseInt(held.get("count")) > taken) {
                    gift = held;
                    break;
                }
            }
            if (gift == null) {
                return Reply.fail("没有可兑换的礼品");
            }
            gifts.add(gift);
        }
        if (gifts.isEmpty()) {
            return Reply.fail("没有可兑换的礼品");
        }
        String id = nextId();
        String time = State.get().nowText();
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.addProperty("code", "G" + new SimpleDateFormat("yyyyMMddHHmmss").format(now()) + id.substring(id.length() - 3));
        order.addProperty("buyerId", user.token);
        order.addProperty("type", "INTEGRAL");
        order.addProperty("amount", "0.00");
        order.addProperty("paid", "1");
        order.addProperty("currentStatus", "undelivery");
        order.addProperty("currentStatusText", "待发货");
        order.addProperty("status", "2");
        order.addProperty("statusText", "积分换礼");
        order.addProperty("payTypeText", "积分兑换");
        order.addProperty("deliveryStatus", "0");
        order.addProperty("deliveryStatusText", "商家未发货");
        order.addProperty("consigneeName", req.param("consignee"));
        order.addProperty("consigneeMobile", req.param("mobile"));
        order.addProperty("deliveryAddress", req.param("address"));
        order.addProperty("createTime", time);
        order.addProperty("isComment", "0");
        order.addProperty("cancel", "0");
        JsonArray goods = new JsonArray();
        for (JsonObject gift : gifts) {
            JsonObject g = new JsonObject();
            g.addProperty("id", nextId());
            g.addProperty("orderId", id);
            g.add("productId", gift.get("productId"));
            g.add("code", gift.get("productId"));
            g.add("name", gift.get("name"));
            g.add("pic", gift.get("img"));
            g.addProperty("price", "0.00");
            g.addProperty("count", "1");
            g.addProperty("unit", UNIT);
            g.addProperty("priceName", "赠品");
            goods.add(g);
            int left = parseInt(gift.get("count")) - 1;
            gift.addProperty("count", String.valueOf(left));
            if (left == 0) {
                user.gifts.remove(gift);
            }
        }
        order.add("productList", goods);
        user.orders.add(order);
        return Reply.ok(null);
    }

    // ---------------------------------------------------------------- addresses

    /** {success, data: [AddressInfo]} in the order the app numbers them (index 0 first). */
    static Reply addressList(Request req) {
        return Reply.ok(req.signedIn().addresses);
    }

    /** A new address from the form (consignee, mobile, area, address); the first is the default. */
    static Reply addressAdd(Request req) {
        Account user = req.signedIn();
        JsonObject address = addressForm(req, new JsonObject());
        if (address == null) {
            return Reply.fail("请填写完整的收货信息");
        }
        address.addProperty("isDefault", user.addresses.isEmpty() ? "1" : "0");
        user.addresses.add(address);
        return Reply.envelope(true, "新增收货地址成功", null);
    }

    static Reply addressEdit(Request req) {
        Account user = req.signedIn();
        JsonObject old = address(user, req.intParam("index", -1));
        if (old == null) {
            return Reply.fail("收货地址不存在");
        }
        if (addressForm(req, old.deepCopy()) == null) {
            return Reply.fail("请填写完整的收货信息");
        }
        addressForm(req, old);
        return Reply.envelope(true, "保存收货地址成功", null);
    }

    static Reply addressDelete(Request req) {
        Account user = req.signedIn();
        JsonObject old = address(user, req.intParam("index", -1));
        if (old == null) {
            return Reply.fail("收货地址不存在");
        }
        user.addresses.remove(old);
        return Reply.envelope(true, "删除收货地址成功", null);
    }

    /** Form field index (0-based) becomes the only default address. */
    static Reply addressDefault(Request req) {
        Account user = req.signedIn();
        JsonObject chosen = address(user, req.intParam("index", -1));
        if (chosen == null) {
            return Reply.fail("收货地址不存在");
        }
        for (JsonObject a : user.addresses) {
            a.addProperty("isDefault", a == chosen ? "1" : "0");
        }
        return Reply.ok(null);
    }

    private static JsonObject address(Account user, int index) {
        return index < 0 || index >= user.addresses.size() ? null : user.addresses.get(index);
    }

    /** Copies the form's four fields into address; null if one is empty. */
    private static JsonObject addressForm(Request req, JsonObject address) {
        for (String key : new String[] {"consignee", "mobile", "area", "address"}) {
            String value = req.param(key);
            if (empty(value)) {
                return null;
            }
            address.addProperty(key, value.trim());
        }
        return address;
    }

    // ---------------------------------------------------------------- helpers

    private static synchronized String nextId() {
        return String.valueOf(sNextId++);
    }

    private static Date now() {
        return new Date(State.get().nowSeconds() * 1000L);
    }

    private static List<JsonObject> checked(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            if (row.get("isCheck").getAsBoolean()) {
                out.add(row);
            }
        }
        return out;
    }

    /** The sum of field × count over the rows (a missing field counts as the price). */
    private static BigDecimal sum(List<JsonObject> rows, String field) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject row : rows) {
            JsonElement v = row.has(field) && !row.get(field).isJsonNull() ? row.get(field) : row.get("price");
            total = total.add(new BigDecimal(v.getAsString()).multiply(BigDecimal.valueOf(parseInt(row.get("count")))));
        }
        return total;
    }

    private static int parseInt(JsonElement e) {
        try {
            return e == null || e.isJsonNull() ? 0 : Integer.parseInt(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}
