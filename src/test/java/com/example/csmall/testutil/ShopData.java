package com.example.csmall.testutil;

import com.google.gson.JsonObject;

import stub.server.Account;
import stub.server.CartApi;

/**
 * Seeds a user's cart and addresses in the backend stand-in.
 */
public final class ShopData {
    /** Catalogue specs: bracelet 16cm (1299/1599), pearl earrings white (499/699) and pink (529/729). */
    public static final String BRACELET_16 = "a1c3e5f7090b1d3f5a7c9e1b3d5f7a01";
    public static final String PEARL_WHITE = "b2d4f6a8c0e2a4c6e8b0d2f4a6c8e001";
    public static final String PEARL_PINK = "b2d4f6a8c0e2a4c6e8b0d2f4a6c8e002";

    private ShopData() {
    }

    public static JsonObject cartRow(Account user, String specId, int count, boolean checked) {
        JsonObject row = CartApi.cartItem(specId, count, checked);
        synchronized (Backend.state()) {
            user.cart.add(row);
        }
        return row;
    }

    public static JsonObject address(Account user, String consignee, String area, String address, boolean isDefault) {
        JsonObject a = new JsonObject();
        a.addProperty("consignee", consignee);
        a.addProperty("mobile", "13800000000");
        a.addProperty("area", area);
        a.addProperty("address", address);
        // isDefault is stored as the string "1" or "0", and every address gets the same mobile
        // number.
        a.addProperty("isDefault", isDefault ? "1" : "0");
        synchronized (Backend.state()) {
            user.addresses.add(a);
        }
        return a;
    }
}
