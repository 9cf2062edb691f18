package stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stub.server.Util.find;
import static stub.server.Util.str;

/**
 * The me tab's calls: the order status counts of its badges (UrlHelper.thePayCount), the station
 * letters (NoticeListGet, NoticeGet), the favourite goods and brands (FavoriteGoodsGet,
 * FavoriteGoodsDelect) and the gifts redeemed with points (TransitionGoodsGet). Every answer is
 * for the user of the "uid" token.
 */
public final class PersonApi {
    /** Order states the order tabs filter on (OrderPay.Data.currentStatus), counted for the badges. */
    private static final String[] COUNTED = {"unpay", "undelivery", "deliveryed", "uncomment"};

    private PersonApi() {
    }

    static void register(Router r) {
        r.get("/user/order/status_count", PersonApi::statusCount);
        r.get("/user/notice/list", PersonApi::notices);
        r.get("/user/notice/{id}", PersonApi::notice);
        r.get("/user/favorite/{type}", PersonApi::favourites);
        r.delete("/user/favorite/{type}/{id}", PersonApi::deleteFavourite);
        r.get("/integral/transition/goods/list", PersonApi::gifts);
    }

    /**
     * A new unread station letter for the user (model/StationLetterListModel's item), sent now;
     * the newest comes first in the list.
     */
    public static JsonObject addNotice(Account user, String title, String text) {
        synchronized (State.get()) {
            JsonObject n = new JsonObject();
            n.addProperty("id", "notice-" + user.mobile + "-" + (user.notices.size() + 1));
            n.addProperty("type", "system");
            n.addProperty("time", Long.toString(State.get().nowSeconds()));
            n.addProperty("title", title);
            n.addProperty("text", text);
            n.addProperty("memberId", user.mobile);
            n.addProperty("isShow", "1");
            n.addProperty("active", "1");
            n.addProperty("showTimes", "0");
            user.notices.add(0, n);
            return n;
        }
    }

    /** {unpay, undelivery, deliveryed, uncomment}: the user's orders by state; notice: unread letters. */
    static Reply statusCount(Request req) {
        Account user = req.signedIn();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String status : COUNTED) {
            counts.put(status, 0);
        }
        for (JsonObject order : user.orders) {
            String status = str(order, "currentStatus");
            if (counts.containsKey(status)) {
                counts.put(status, counts.get(status) + 1);
            }
        }
        int unread = 0;
        for (JsonObject n : user.notices) {
            unread += "0".equals(str(n, "isShow")) ? 0 : 1;
        }
        counts.put("notice", unread);
        return Reply.ok(counts);
    }

    /** One page (page from 1, length rows) of the user's letters, newest first, with the total. */
    static Reply notices(Request req) {
        Account user = req.signedIn();
        return Reply.list(req.page(user.notices), user.notices.size());
    }

    /** One letter; reading it marks it read. */
    static Reply notice(Request req) {
        Account user = req.signedIn();
        JsonObject n = find(user.notices, "id", req.param("id"));
        if (n == null) {
            return Reply.fail("站内信不存在");
        }
        n.addProperty("isShow", "0");
        return Reply.ok(n);
    }

    /**
     * The favourite goods (model/CollectModel's item) or brands (model/ActtionBandModel's item;
     * CollectActivity reads the same answer as CollectModel, so a brand also tells the lowest price
     * and the stock of its goods).
     */
    static Reply favourites(Request req) {
        Account user = req.signedIn();
        String type = req.param("type");
        Catalog catalog = State.get().catalog;
        List<JsonObject> items = new ArrayList<>();
        if ("goods".equals(type)) {
            for (String id : user.favouriteGoods) {
                JsonObject item = goods(catalog, id);
                if (item != null) {
                    items.add(favourite(item, user, id, "goods", items.size()));
                }
            }
        } else if ("brand".equals(type)) {
            for (String id : user.favouriteBrands) {
                JsonObject item = brand(catalog, id);
                if (item != null) {
                    items.add(favourite(item, user, id, "brand", items.size()));
                }
            }
        } else {
            return Reply.fail("未知的收藏类型");
        }
        return Reply.list(items, items.size());
    }

    static Reply deleteFavourite(Request req) {
        Account user = req.signedIn();
        String type = req.param("type");
        List<String> ids = "goods".equals(type) ? user.favouriteGoods
                : "brand".equals(type) ? user.favouriteBrands : null;
        if (ids == null) {
            return Reply.fail("未知的收藏类型");
        }
        return ids.remove(req.param("id")) ? Reply.ok(null) : Reply.fail("未收藏");
    }

    /** The gifts the user redeemed with points (model/ForCeremonyModel's items). */
    static Reply gifts(Request req) {
        return Reply.ok(req.signedIn().gifts);
    }

    /** A product (type "0") or a diamond (type "1") of the catalogue, or null. */
    private static JsonObject goods(Catalog catalog, String id) {
        JsonObject item = new JsonObject();
        Catalog.Product p = catalog.product(id);
        if (p != null) {
            item.addProperty("name", p.name);
            item.addProperty("image", p.images.isEmpty() ? "" : p.images.get(0));
            item.addProperty("price", p.price);
            item.addProperty("stock", Integer.toString(p.totalStock()));
            item.addProperty("type", "0");
            return item;
        }
        JsonObject d = find(catalog.diamonds, "id", id);
        if (d == null) {
            return null;
        }
        item.addProperty("name", str(d, "name"));
        item.addProperty("image", str(d, "image"));
        item.addProperty("price", str(d, "price"));
        item.addProperty("stock", str(d, "stock"));
        item.addProperty("type", "1");
        return item;
    }

    /** A brand of the catalogue with its goods count, its followers and its goods' price and stock. */
    private static JsonObject brand(Catalog catalog, String id) {
        Catalog.Brand b = catalog.brand(id);
        if (b == null) {
            return null;
        }
        int goods = 0;
        int stock = 0;
        Double lowest = null;
        for (Catalog.Product p : catalog.products) {
            if (id.equals(p.brandId)) {
                goods++;
                double price = Double.parseDouble(p.price);
                lowest = lowest == null ? price : Math.min(lowest, price);
                stock += p.totalStock();
            }
        }
        int love = 0;
        for (Account a : State.get().users.values()) {
            love += a.favouriteBrands.contains(id) ? 1 : 0;
        }
        JsonObject item = new JsonObject();
        item.addProperty("name", b.name);
        item.addProperty("image", b.logo);
        item.addProperty("shelveGoods", Integer.toString(goods));
        item.addProperty("love", Integer.toString(love));
        item.addProperty("price", lowest == null ? "" : String.format(Locale.ROOT, "%.2f", lowest));
        item.addProperty("stock", Integer.toString(stock));
        return item;
    }

    private static JsonObject favourite(JsonObject item, Account user, String objectId, String object, int order) {
        item.addProperty("id", user.mobile + "-" + object + "-" + objectId);
        item.addProperty("active", "1");
        item.addProperty("memberId", user.mobile);
        item.addProperty("objectId", objectId);
        item.addProperty("object", object);
        item.addProperty("__order", Integer.toString(order));
        return item;
    }
}
