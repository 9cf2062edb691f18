package com.example.csmall.testutil;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.csmall.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stub.server.Account;
import stub.server.Catalog;

/**
 * Orders of a user seeded into the stand-in in the shapes the checkout stores them:
 * Account.orders (model.OrderPay.Data), crowdFundOrders (CrowdFundOrderModel.Data
 * plus the detail's fields) and diamondOrders (DiamondOrderModel.Data). Also finds an order's row.
 */
public final class Orders {
    /**
     * Shared by all three makers, so each call within one JVM gets the next number.
     */
    private static final AtomicInteger IDS = new AtomicInteger();

    private Orders() {
    }

    /** An ordinary order in a state ("unpay", "deliveryed", ...) of one bracelet; a new order (status "1"). */
    public static JsonObject order(Account user, String state) {
        int n = IDS.incrementAndGet();
        Catalog.Product p = Backend.state().catalog.product("a1c3e5f7090b1d3f5a7c9e1b3d5f7a9c");
        // With n = 1 the id ends in 3501 and the code ends in 4701; each call raises n by one.
        JsonObject o = common("30835887935255" + (3500 + n), "D2018101516" + (4700 + n));
        o.addProperty("currentStatus", state);
        o.addProperty("status", "1");
        o.addProperty("amount", p.price);
        o.addProperty("payType", "1");
        o.addProperty("payAccountId", "1");
        o.addProperty("createTime", "2018-10-15 16:47:22");
        // One product at its catalogue price with its first image; the product must have at least
        // one image, or get(0) throws.
        o.add("productList", goods(product(p.id, p.name, p.price, p.images.get(0))));
        return add(user.orders, o);
    }

    /** A crowd-funding order of one necklace, balance payable in [canPayTime, canPayEndTime] (seconds). */
    public static JsonObject crowdFund(Account user, int payStatus, int orderPayStatus, long canPayTime,
            long canPayEndTime) {
        int n = IDS.incrementAndGet();
        // The first crowd-funding entry, whose productId picks the product.
        JsonObject cf = Backend.state().catalog.crowdFunding.get(0);
        Catalog.Product p = Backend.state().catalog.product(cf.get("productId").getAsString());
        JsonObject o = common("43083588793525" + (3500 + n), "CF2018101516" + (4700 + n));
        o.addProperty("orderId", "53083588793525" + (3500 + n));
        o.addProperty("crowdfundingId", cf.get("id").getAsString());
        o.addProperty("status", 1);
        o.addProperty("statusText", "新订单");
        o.addProperty("payStatus", payStatus);
        o.addProperty("orderPayStatus", orderPayStatus);
        // Both amount and amountForShow are the crowd-funding price, and the subscription is its
        // deposit, not the product's own price.
        o.addProperty("amount", cf.get("price").getAsString());
        o.addProperty("amountForShow", cf.get("price").getAsString());
        o.addProperty("subscription", cf.get("deposit").getAsString());
        o.addProperty("canPayTime", canPayTime);
        o.addProperty("canPayEndTime", canPayEndTime);
        o.addProperty("time", "2018-10-15 16:47:22");
        o.add("productList", goods(product(p.id, p.name, cf.get("price").getAsString(), p.images.get(0))));
        return add(user.crowdFundOrders, o);
    }

    /** A diamond order: the catalogue's diamond and its ring mount. */
    public static JsonObject diamond(Account user, int payStatus) {
        int n = IDS.incrementAndGet();
        // The first catalogue diamond, and the product named by the first ring id.
        JsonObject d = Backend.state().catalog.diamonds.get(0);
        Catalog.Product ring = Backend.state().catalog.product(Backend.state().catalog.rings.get(0));
        JsonObject o = common("63083588793525" + (3500 + n), "DI2018101516" + (4700 + n));
        o.addProperty("status", "1");
        o.addProperty("statusText", "新订单");
        o.addProperty("payStatus", payStatus);
        // The amount is a fixed value, not the sum of the two prices; DiamondOrderTest expects
        // 19199.00 on the detail screen and a balance of this amount less the subscription.
        o.addProperty("amount", "19199.00");
        o.addProperty("subscription", d.get("subscription").getAsString());
        o.addProperty("time", "2018-10-15 16:47:22");
        // The diamond comes first and the ring second; DiamondOrderTest relies on this order when
        // it taps the first goods child.
        o.add("productList", goods(
                product(d.get("id").getAsString(), d.get("name").getAsString(), d.get("price").getAsString(),
                        d.get("image").getAsString()),
                product(ring.id, ring.name, ring.price, ring.images.get(0))));
        return add(user.diamondOrders, o);
    }

    /** The row of a list on screen that shows this order ("编号:" + its code), or null. */
    public static View row(ViewGroup list, JsonObject order) {
        // Rows show "编号:" followed by the code, and that whole text is what gets matched.
        String label = "编号:" + order.get("code").getAsString();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without the code view, such as headers or footers, are skipped;
            // contentEquals compares the shown CharSequence without converting it to a String.
            TextView code = list.getChildAt(i).findViewById(R.id.wait_Pay_tv);
            if (code != null && label.contentEquals(code.getText())) {
                return list.getChildAt(i);
            }
        }
        // Also null when the row exists but is not currently laid out as a child of the list.
        return null;
    }

    /** How many orders the list holds (its headers and footers apart). */
    public static int rows(ListView list) {
        // The adapter count includes headers and footers: a count of 12 with one header and one
        // footer gives 10.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps a row of the pay popup now showing: 1 WeChat, 2 Alipay. */
    public static void choosePay(int line) {
        // Asserting that the popup shows makes a tap on an earlier, dismissed popup fail.
        PopupWindow popup = Ui.latestPopup();
        assertTrue(popup.isShowing());
        // Any line other than 1 taps the second row.
        popup.getContentView().findViewById(line == 1 ? R.id.pop_choose_line1 : R.id.pop_choose_line2).performClick();
        // Lets the payment's requests answer before the caller checks logs or toasts.
        Backend.waitForHttp();
    }

    /**
     * Fields every order shares; across orders only the id and the code differ.
     */
    private static JsonObject common(String id, String code) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("code", code);
        o.addProperty("shopId", "257681386409910401");
        o.addProperty("consigneeName", "张三");
        o.addProperty("consigneeMobile", "13900000000");
        o.addProperty("deliveryAddress", "上海市浦东新区世纪大道100号");
        return o;
    }

    private static JsonObject product(String id, String name, String price, String pic) {
        JsonObject p = new JsonObject();
        p.addProperty("productId", id);
        // The product code repeats the product id.
        p.addProperty("code", id);
        p.addProperty("name", name);
        p.addProperty("price", price);
        p.addProperty("count", "1");
        p.addProperty("unit", "件");
        p.addProperty("pic", pic);
        return p;
    }

    private static JsonArray goods(JsonObject... products) {
        JsonArray a = new JsonArray();
        for (JsonObject p : products) {
            a.add(p);
        }
        return a;
    }

    private static JsonObject add(List<JsonObject> list, JsonObject o) {
        synchronized (Backend.state()) {
            list.add(o);
        }
        return o;
    }
}
