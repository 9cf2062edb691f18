package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stub.server.Util.find;
import static stub.server.Util.str;

/**
 * Order calls of the app, answered from the signed-in user's Account.orders, crowdFundOrders and
 * diamondOrders: the order list of a state with pages (OrderGet + "/unpay" etc.), cancel
 * (canclePayGet) and confirm receipt (take_goods), the crowd-funding order list and detail
 * (cforderList, CrowdFundDetail) and the diamond order list and detail (diyorderList,
 * DiamondOrderDetail).
 * The pay-order GETs the order screens call (AliPayGet, WeiXinPayGet, CrowdFoundAliPayGet,
 * WeiXinCrowdFundPayGet, DiamondAlipay, DiamondWeixinpay) are answered here too.
 */
final class OrderApi {
    /** A crowd-funding deposit / a diamond order paid in full (payStatus, orderPayStatus). */
    private static final int PAID = 3;
    /** A diamond order whose deposit is paid. */
    private static final int DEPOSIT_PAID = 99;
    /** A diamond order that is closed. */
    private static final int CLOSED = 5;

    private OrderApi() {
    }

    static void register(Router r) {
        r.get("/user/order/list/{state}", OrderApi::list);
        r.get("/user/order/cancel/{id}", OrderApi::cancel);
        r.get("/user/order/confirm_received/{id}", OrderApi::confirmReceived);
        r.get("/cforder/list", OrderApi::crowdFundList);
        r.get("/cforder/detail/{id}", OrderApi::crowdFundDetail);
        r.get("/diyorder/list", OrderApi::diamondList);
        r.get("/diyorder/{id}", OrderApi::diamondDetail);
        r.get("/pay/alipay/{id}", req -> aliPay(req, "order"));
        r.get("/pay/weiXin/{id}", req -> weiXinPay(req, "order"));
        r.get("/subscription/aliPay/{id}", req -> aliPay(req, "deposit"));
        r.get("/subscription/wechatPay/{id}", req -> weiXinPay(req, "deposit"));
        r.get("/diyorder/aliPay/{id}", req -> aliPay(req, "diamond"));
        r.get("/diyorder/wechatPay/{id}", req -> weiXinPay(req, "diamond"));
    }

    /** The user's orders in one state (model.OrderPay), newest first: ?page=N (from 1) &length=M. */
    static Reply list(Request req) {
        Account user = req.signedIn();
        String state = req.pathParams.get("state");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : user.orders) {
            if (state.equals(str(o, "currentStatus"))) {
                found.add(o);
            }
        }
        return page(req, found, req.intParam("page", 1), req.intParam("length", 10));
    }

    /** Cancels an unpaid order that still offers it (status "1", a new order). */
    static Reply cancel(Request req) {
        Account user = req.signedIn();
        JsonObject o = find(user.orders, "id", req.pathParams.get("id"));
        if (o == null) {
            return Reply.fail("订单不存在");
        }
        if (!"unpay".equals(str(o, "currentStatus")) || !"1".equals(str(o, "status"))) {
            return Reply.fail("该订单不能取消");
        }
        o.addProperty("currentStatus", "cancel");
        o.addProperty("currentStatusText", "已取消");
        o.addProperty("status", "5");
        o.addProperty("statusText", "订单取消");
        o.addProperty("cancel", "1");
        return Reply.envelope(true, "订单已取消", null);
    }

    /** Confirms the receipt of a delivered order: it moves on to "uncomment". */
    static Reply confirmReceived(Request req) {
        Account user = req.signedIn();
        JsonObject o = find(user.orders, "id", req.pathParams.get("id"));
        if (o == null) {
            return Reply.fail("订单不存在");
        }
        if (!"deliveryed".equals(str(o, "currentStatus"))) {
            return Reply.fail("该订单不在待收货状态");
        }
        o.addProperty("currentStatus", "uncomment");
        o.addProperty("currentStatusText", "已完成");
        o.addProperty("deliveryStatusText", "买家已收货");
        o.addProperty("dealTime", State.get().nowText());
        return Reply.envelope(true, "确认收货成功", null);
    }

    /** The user's crowd-funding orders (model.order.CrowdFundOrderModel): ?pageIndex=N&pageSize=M. */
    static Reply crowdFundList(Request req) {
        Account user = req.signedIn();
        return page(req, user.crowdFundOrders, req.intParam("pageIndex", 1), req.intParam("pageSize", 10));
    }

    /** One crowd-funding order (model.order.CrowdFundOrderDetail). */
    static Reply crowdFundDetail(Request req) {
        Account user = req.signedIn();
        JsonObject o = find(user.crowdFundOrders, "id", req.pathParams.get("id"));
        return o == null ? Reply.fail("订单不存在") : Reply.ok(detail(req, o));
    }

    /** The user's diamond orders (model.order.DiamondOrderModel): ?pageIndex=N&pageSize=M. */
    static Reply diamondList(Request req) {
        Account user = req.signedIn();
        return page(req, user.diamondOrders, req.intParam("pageIndex", 1), req.intParam("pageSize", 10));
    }

    /** One diamond order (model.order.DiamondOrderDetailModel). */
    static Reply diamondDetail(Request req) {
        Account user = req.signedIn();
        JsonObject o = find(user.diamondOrders, "id", req.pathParams.get("id"));
        return o == null ? Reply.fail("订单不存在") : Reply.ok(detail(req, o));
    }

    /** Alipay order data (model.cart.AliPayData): {out_trade_no, name} of what is due. */
    static Reply aliPay(Request req, String kind) {
        Account user = req.signedIn();
        JsonObject o = payable(user, kind, req.pathParams.get("id"));
        if (o == null) {
            return Reply.fail("没有待支付的订单");
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("out_trade_no", str(o, "code") + "-" + kind);
        data.put("name", productName(o));
        return Reply.ok(data);
    }

    /** WeChat prepay data (model.WxPayModel) for what is due; packages holds the amount. */
    static Reply weiXinPay(Request req, String kind) {
        Account user = req.signedIn();
        JsonObject o = payable(user, kind, req.pathParams.get("id"));
        if (o == null) {
            return Reply.fail("没有待支付的订单");
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("appid", req.headers.getFirst("Host"));
        data.put("partnerid", str(o, "shopId"));
        data.put("prepayid", "prepay-" + str(o, "code") + "-" + kind);
        data.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        data.put("timestamp", String.valueOf(State.get().nowSeconds()));
        data.put("packages", due(kind, o));
        data.put("sign", md5(String.join("&", data.values())));
        return Reply.ok(data);
    }

    /** The order a pay call of this kind is for, while something is due on it; else null. */
    private static JsonObject payable(Account user, String kind, String id) {
        JsonObject o;
        if ("deposit".equals(kind)) {
            o = find(user.crowdFundOrders, "id", id);
        } else if ("diamond".equals(kind)) {
            o = find(user.diamondOrders, "id", id);
        } else {
            o = find(user.orders, "id", id);
            if (o == null) {
                o = find(user.crowdFundOrders, "orderId", id);
            }
        }
        return o != null && due(kind, o) != null ? o : null;
    }

    /** The amount due on an order for a pay call of this kind, or null when nothing is. */
    private static String due(String kind, JsonObject o) {
        int payStatus = o.has("payStatus") ? o.get("payStatus").getAsInt() : 0;
        switch (kind) {
            case "deposit":
                return payStatus == PAID ? null : str(o, "subscription");
            case "diamond":
                if (payStatus == PAID || payStatus == CLOSED) {
                    return null;
                }
                return payStatus == DEPOSIT_PAID ? minus(str(o, "amount"), str(o, "subscription"))
                        : str(o, "subscription");
            case "order":
                if (o.has("currentStatus")) {
                    return "unpay".equals(str(o, "currentStatus")) ? str(o, "amount") : null;
                }
                // else the balance of a crowd-funding order (AliPayGet / WeiXinPayGet + its orderId)
            default:
                boolean balanceDue = payStatus == PAID && o.get("orderPayStatus").getAsInt() != PAID;
                return balanceDue ? minus(str(o, "amountForShow"), str(o, "subscription")) : null;
        }
    }

    /** The detail shape (StageOrderDetailModel.OrderDetailData): the order with its goods as "list". */
    private static JsonObject detail(Request req, JsonObject order) {
        JsonObject d = shown(req, order);
        JsonElement goods = d.remove("productList");
        JsonArray list = new JsonArray();
        if (goods != null && goods.isJsonArray()) {
            for (JsonElement e : goods.getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                for (String key : new String[] {"count", "price", "name", "pic", "code"}) {
                    if (p.has(key)) {
                        item.add(key, p.get(key));
                    }
                }
                list.add(item);
            }
        }
        d.add("list", list);
        return d;
    }

    /** {success, msg, total, data}: page (from 1) of the items, newest (last added) first. */
    private static Reply page(Request req, List<JsonObject> items, int page, int size) {
        List<JsonObject> newest = new ArrayList<>(items);
        Collections.reverse(newest);
        JsonArray data = new JsonArray();
        for (JsonObject order : Util.page(newest, page, size)) {
            data.add(shown(req, order));
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("msg", "success");
        o.addProperty("total", newest.size());
        o.add("data", data);
        return Reply.json(o);
    }

    /** A copy of an order as answers show it: its goods' pictures as absolute URLs. */
    private static JsonObject shown(Request req, JsonObject order) {
        JsonObject o = order.deepCopy();
        JsonElement goods = o.get("productList");
        if (goods != null && goods.isJsonArray()) {
            for (JsonElement e : goods.getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                if (p.has("pic") && !p.get("pic").isJsonNull()) {
                    p.addProperty("pic", req.url(p.get("pic").getAsString()));
                }
            }
        }
        return o;
    }

    private static String productName(JsonObject o) {
        JsonElement goods = o.get("productList");
        if (goods != null && goods.isJsonArray() && goods.getAsJsonArray().size() > 0) {
            return str(goods.getAsJsonArray().get(0).getAsJsonObject(), "name");
        }
        return str(o, "code");
    }

    private static String minus(String a, String b) {
        return new BigDecimal(a).subtract(new BigDecimal(b)).toPlainString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().toUpperCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
