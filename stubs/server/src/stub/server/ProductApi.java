package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import static stub.server.Util.find;
import static stub.server.Util.money;
import static stub.server.Util.page;

/**
 * Product screens of the app: product detail (UrlHelper.sCommodityInfo, by code or id; a diamond is
 * served as a product too), recommendations, comments with pages, brand summary, service terms,
 * favourite state / add / remove, add to cart (sToCart, also "buy now" with direct=true),
 * crowd-funding detail and its deposit cart, diamond detail, diamond cart and diamond+ring cart.
 * The product list (/mall/product/list) is the mall area's and wins over /mall/product/{code}.
 */
final class ProductApi {
    /** Comments per page (CommentModel.pageSize). */
    static final int COMMENT_PAGE_SIZE = 3;
    private static final long DAY = 24 * 3600;
    private static final AtomicInteger GUESTS = new AtomicInteger();

    private ProductApi() {
    }

    static void register(Router r) {
        r.get("/mall/product/{code}", ProductApi::detail);
        r.get("/mall/product/recommend/{code}", ProductApi::recommend);
        r.get("/mall/product/comment/{id}/{type}/{page}", ProductApi::comments);
        r.get("/mall/product/service/{code}", ProductApi::service);
        r.get("/mall/brand/summary/{id}", ProductApi::brand);
        r.get("/mall/isFavorite/goods/{id}", ProductApi::isFavourite);
        r.post("/mall/favorite", ProductApi::favourite);
        r.delete("/mall/favorite/goods/{id}", ProductApi::unfavourite);
        r.post("/mall/cart", ProductApi::toCart);
        r.get("/crowdfunding/{id}", ProductApi::crowdFund);
        r.post("/cforder/cart/add", ProductApi::toCartCrowdFund);
        r.get("/diamond/item/{id}", ProductApi::diamond);
        r.post("/diyorder/cart/add", ProductApi::toCartDiamond);
        r.post("/diyorder/cart/batchAdd", ProductApi::toCartDiamondRing);
    }

    // ---------------------------------------------------------------- lookups

    /** A product by code or id, or null. */
    static Catalog.Product product(String codeOrId) {
        for (Catalog.Product p : State.get().catalog.products) {
            if (p.code.equals(codeOrId) || p.id.equals(codeOrId)) {
                return p;
            }
        }
        return null;
    }

    /** A diamond by id or code, or null. */
    static JsonObject diamond(String idOrCode) {
        for (JsonObject d : State.get().catalog.diamonds) {
            if (str(d, "id").equals(idOrCode) || str(d, "code").equals(idOrCode)) {
                return d;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---------------------------------------------------------------- product detail

    /** CommodityModel.data of a product, or of a diamond as a product with one stock row. */
    static Reply detail(Request req) {
        String code = req.param("code");
        Catalog.Product p = product(code);
        if (p != null) {
            return Reply.ok(productData(p, req));
        }
        JsonObject d = diamond(code);
        if (d != null) {
            return Reply.ok(diamondAsProduct(d, req));
        }
        return Reply.fail("商品不存在或已下架");
    }

    private static Map<String, Object> productData(Catalog.Product p, Request req) {
        Catalog catalog = State.get().catalog;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", p.id);
        data.put("code", p.code);
        data.put("name", p.name);
        data.put("price", p.price);
        data.put("marketPrice", p.marketPrice);
        data.put("stock", String.valueOf(p.totalStock()));
        data.put("lowestStock", String.valueOf(p.lowestStock()));
        Catalog.Brand b = p.brandId == null ? null : catalog.brand(p.brandId);
        if (b != null) {
            Map<String, Object> brand = new LinkedHashMap<>();
            brand.put("id", b.id);
            brand.put("code", b.code);
            brand.put("name", b.name);
            brand.put("logo", req.url(b.logo));
            data.put("brand", brand);
        }
        data.put("extend", p.extend);
        List<String> desc = new ArrayList<>();
        for (String path : p.descImages) {
            desc.add(req.url(path));
        }
        data.put("descImages", desc);
        data.put("commentCount", commentsOf(p.id).size());
        List<Map<String, String>> images = new ArrayList<>();
        for (String path : p.images) {
            Map<String, String> image = new LinkedHashMap<>();
            image.put("imgUrl", req.url(path));
            image.put("idServer", p.id);
            images.add(image);
        }
        data.put("images", images);
        Map<String, Object> spec = new LinkedHashMap<>();
        spec.put("value", p.specification.value);
        List<Map<String, String>> specImages = new ArrayList<>();
        for (Catalog.ImageMap im : p.specification.image) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("values", im.values);
            m.put("imgUrl", req.url(im.imgUrl));
            specImages.add(m);
        }
        spec.put("image", specImages);
        spec.put("stock", p.specification.stock);
        data.put("specification", spec);
        return data;
    }

    /** A diamond as CommodityModel.data: its attributes as parameters, one stock row (its specId). */
    private static Map<String, Object> diamondAsProduct(JsonObject d, Request req) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", str(d, "id"));
        data.put("code", str(d, "code"));
        data.put("name", str(d, "name"));
        data.put("price", str(d, "price"));
        data.put("marketPrice", str(d, "marketPrice"));
        data.put("stock", str(d, "stock"));
        data.put("lowestStock", str(d, "stock"));
        List<Map<String, String>> extend = new ArrayList<>();
        for (Map.Entry<String, JsonElement> a : d.getAsJsonObject("attrList").entrySet()) {
            Map<String, String> param = new LinkedHashMap<>();
            param.put("name", a.getKey());
            param.put("value", a.getValue().getAsString());
            extend.add(param);
        }
        data.put("extend", extend);
        data.put("descImages", new ArrayList<String>());
        data.put("commentCount", 0);
        Map<String, String> image = new LinkedHashMap<>();
        image.put("imgUrl", req.url(str(d, "image")));
        image.put("idServer", str(d, "id"));
        data.put("images", List.of(image));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", str(d, "specId"));
        row.put("values", new ArrayList<String>());
        row.put("stock", d.get("stock").getAsInt());
        row.put("price", str(d, "price"));
        row.put("marketPrice", str(d, "marketPrice"));
        row.put("default", true);
        Map<String, Object> spec = new LinkedHashMap<>();
        spec.put("value", new ArrayList<>());
        spec.put("image", new ArrayList<>());
        spec.put("stock", List.of(row));
        data.put("specification", spec);
        return data;
    }

    /** RecommendModel: the other products of the same brand. */
    static Reply recommend(Request req) {
        Catalog.Product p = product(req.param("code"));
        if (p == null) {
            return Reply.fail("商品不存在或已下架");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Catalog.Product other : State.get().catalog.products) {
            if (other == p || other.brandId == null || !other.brandId.equals(p.brandId)) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("code", other.code);
            item.put("name", other.name);
            item.put("imgUrl", req.url(other.image()));
            item.put("price", Float.parseFloat(other.price));
            item.put("marketPrice", Float.parseFloat(other.marketPrice));
            item.put("stock", other.totalStock());
            item.put("lowestStock", other.lowestStock());
            list.add(item);
        }
        return Reply.ok(list);
    }

    // ---------------------------------------------------------------- comments, brand, service

    private static List<JsonObject> commentsOf(String productId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : State.get().catalog.comments) {
            if (str(c, "productId").equals(productId)) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingLong((JsonObject c) -> c.get("time").getAsLong()).reversed());
        return out;
    }

    /** CommentModel: the product's comments, newest first, one page of COMMENT_PAGE_SIZE. */
    static Reply comments(Request req) {
        Catalog.Product p = product(req.param("id"));
        if (p == null) {
            return Reply.fail("商品不存在或已下架");
        }
        if (!"all".equals(req.param("type"))) {
            return Reply.fail("不支持的评论类型");
        }
        int page = req.intParam("page", 0);
        if (page < 1) {
            return Reply.fail("页码错误");
        }
        List<JsonObject> all = commentsOf(p.id);
        List<Map<String, Object>> data = new ArrayList<>();
        for (JsonObject c : page(all, page, COMMENT_PAGE_SIZE)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", str(c, "id"));
            item.put("content", str(c, "content"));
            item.put("parentId", null);
            item.put("time", c.get("time").getAsLong());
            List<Map<String, String>> images = new ArrayList<>();
            for (JsonElement e : c.getAsJsonArray("images")) {
                Map<String, String> image = new LinkedHashMap<>();
                image.put("alt", p.name);
                image.put("desc", "");
                image.put("imgUrl", req.url(e.getAsString()));
                images.add(image);
            }
            item.put("images", images);
            Map<String, String> commenter = new LinkedHashMap<>();
            commenter.put("id", "u-" + str(c, "nick").hashCode());
            commenter.put("nick", str(c, "nick"));
            commenter.put("type", "user");
            item.put("commenter", commenter);
            data.add(item);
        }
        Map<String, Object> whole = new LinkedHashMap<>();
        whole.put("success", true);
        whole.put("msg", "success");
        whole.put("pageSize", COMMENT_PAGE_SIZE);
        whole.put("recordCount", all.size());
        whole.put("data", data);
        return Reply.json(whole);
    }

    /** BrandModel.data: the brand with its promotion, pictures as URLs on this host. */
    static Reply brand(Request req) {
        Catalog.Brand b = State.get().catalog.brand(req.param("id"));
        if (b == null) {
            return Reply.fail("品牌不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", b.id);
        data.put("name", b.name);
        data.put("logo", req.url(b.logo));
        data.put("intro", b.intro);
        data.put("code", b.code);
        JsonObject activity = null;
        if (b.activity != null) {
            activity = b.activity.deepCopy();
            activity.addProperty("imgUrl", req.url(str(activity, "imgUrl")));
        }
        data.put("activity", activity);
        return Reply.ok(data);
    }

    /** ServiceModel.data: the shop's service terms, for a product that exists. */
    static Reply service(Request req) {
        String code = req.param("code");
        if (product(code) == null && diamond(code) == null) {
            return Reply.fail("商品不存在或已下架");
        }
        return Reply.ok(State.get().catalog.service.deepCopy());
    }

    // ---------------------------------------------------------------- favourites

    private static boolean goodsExist(String id) {
        return id != null && (product(id) != null || diamond(id) != null);
    }

    /** IsFavoriteResult.data: {has}. */
    static Reply isFavourite(Request req) {
        Account user = req.signedIn();
        Map<String, Boolean> data = new LinkedHashMap<>();
        data.put("has", user.favouriteGoods.contains(req.param("id")));
        return Reply.ok(data);
    }

    /** Form objectId + object ("goods"). */
    static Reply favourite(Request req) {
        Account user = req.signedIn();
        String id = req.param("objectId");
        if (!"goods".equals(req.param("object")) || !goodsExist(id)) {
            return Reply.fail("收藏对象不存在");
        }
        if (!user.favouriteGoods.contains(id)) {
            user.favouriteGoods.add(id);
        }
        return Reply.ok(null);
    }

    static Reply unfavourite(Request req) {
        Account user = req.signedIn();
        if (!user.favouriteGoods.remove(req.param("id"))) {
            return Reply.fail("未收藏该商品");
        }
        return Reply.ok(null);
    }

    // ---------------------------------------------------------------- ordinary cart

    /** The signed-in user, or a new guest cart owner whose token the answer hands back. */
    private static Account owner(Request req) {
        Account user = req.user();
        if (user == null) {
            user = new Account();
            user.token = "guest-" + GUESTS.incrementAndGet();
            State.get().sessions.put(user.token, user);
        }
        return user;
    }

    /** "长度:16cm;手寸:12" for a stock row of a product. */
    private static String specValue(Catalog.Product p, Catalog.Stock s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < p.specification.value.size() && i < s.values.size(); i++) {
            sb.append(sb.length() == 0 ? "" : ";").append(p.specification.value.get(i).name)
                    .append(":").append(s.values.get(i));
        }
        return sb.toString();
    }

    private static JsonObject cartItem(Catalog.Product p, Catalog.Stock s, String price, int count, Request req) {
        JsonObject item = new JsonObject();
        item.addProperty("id", s.id);
        item.addProperty("code", p.code);
        item.addProperty("name", p.name);
        item.addProperty("image", req.url(p.image()));
        item.addProperty("price", price);
        item.addProperty("basePrice", s.price);
        item.addProperty("marketPrice", s.marketPrice);
        item.addProperty("stock", String.valueOf(s.stock));
        item.addProperty("count", String.valueOf(count));
        item.addProperty("isCheck", true);
        item.addProperty("specId", s.id);
        item.addProperty("specValue", specValue(p, s));
        return item;
    }

    /**
     * Form specId, count, desc, direct. Adds the count to the cart line of that stock row; with
     * direct=true ("buy now") the line holds just that count and is the only checked line.
     */
    static Reply toCart(Request req) {
        String specId = req.param("specId");
        Catalog.Product p = State.get().catalog.productOfStock(specId);
        if (p == null) {
            return Reply.fail("商品规格不存在");
        }
        Catalog.Stock s = p.stock(specId);
        int count = req.intParam("count", 0);
        if (count < 1) {
            return Reply.fail("数量错误");
        }
        boolean direct = "true".equals(req.param("direct"));
        Account user = owner(req);
        JsonObject item = find(user.cart, "specId", specId);
        int total = direct || item == null ? count : count + item.get("count").getAsInt();
        if (total > s.stock) {
            return Reply.fail("库存不足");
        }
        if (item == null) {
            item = cartItem(p, s, s.price, total, req);
            user.cart.add(item);
        }
        item.addProperty("count", String.valueOf(total));
        item.addProperty("isCheck", true);
        if (direct) {
            for (JsonObject other : user.cart) {
                if (other != item) {
                    other.addProperty("isCheck", false);
                }
            }
        }
        return cartReply(user, req, user.cart, false);
    }

    /** CartListModel: the token of a guest cart, and the cart (CartResult) with its totals. */
    private static Reply cartReply(Account user, Request req, List<JsonObject> cart, boolean deposit) {
        Map<String, Object> whole = new LinkedHashMap<>();
        whole.put("success", true);
        whole.put("msg", "success");
        whole.put("token", user.token.equals(req.token()) ? null : user.token);
        whole.put("data", cartResult(cart, deposit));
        return Reply.json(whole);
    }

    /**
     * CartResult (CartResultCrowdFund with deposit=true) of a cart: counts, checked totals and lines.
     */
    static Map<String, Object> cartResult(List<JsonObject> cart, boolean deposit) {
        int totalCount = 0;
        int checkedCount = 0;
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal market = BigDecimal.ZERO;
        BigDecimal subscription = BigDecimal.ZERO;
        List<String> unchecked = new ArrayList<>();
        for (JsonObject item : cart) {
            int count = item.get("count").getAsInt();
            totalCount += count;
            if (!item.get("isCheck").getAsBoolean()) {
                unchecked.add(str(item, "specId"));
                continue;
            }
            checkedCount += count;
            BigDecimal n = BigDecimal.valueOf(count);
            amount = amount.add(new BigDecimal(str(item, "price")).multiply(n));
            String mp = str(item, "marketPrice");
            market = market.add(new BigDecimal(mp.isEmpty() ? str(item, "price") : mp).multiply(n));
            if (item.has("subscriptionPrice")) {
                subscription = subscription.add(new BigDecimal(str(item, "subscriptionPrice")).multiply(n));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("totalCount", String.valueOf(totalCount));
        data.put("checkedCount", String.valueOf(checkedCount));
        data.put("kindCount", String.valueOf(cart.size()));
        data.put("kindsCount", String.valueOf(cart.size()));
        data.put("totalAmount", money(amount));
        data.put("marketAmount", money(market));
        data.put("list", cart);
        data.put("unchechedList", unchecked);
        data.put("coupons", new ArrayList<String>());
        data.put("offerList", new ArrayList<Object>());
        data.put("offer", "0.00");
        data.put("offerForShow", "0.00");
        data.put("freight", "0.00");
        if (deposit) {
            data.put("subscription", money(subscription));
        }
        return data;
    }

    // ---------------------------------------------------------------- crowd-funding

    private static int buyCount(JsonObject cf) {
        int count = cf.has("buyCount") ? cf.get("buyCount").getAsInt() : 0;
        Set<Account> accounts = new LinkedHashSet<>(State.get().users.values());
        accounts.addAll(State.get().sessions.values());
        for (Account a : accounts) {
            for (JsonObject order : a.crowdFundOrders) {
                if (str(order, "crowdfundingId").equals(str(cf, "id"))) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The price of the highest tier reached by the buyers so far, else the crowd-funding price. */
    private static String currentPrice(JsonObject cf, int buyers) {
        String price = str(cf, "price");
        int reached = -1;
        if (cf.has("priceConfig")) {
            for (JsonElement e : cf.getAsJsonArray("priceConfig")) {
                int min = e.getAsJsonObject().get("min").getAsInt();
                if (buyers >= min && min > reached) {
                    reached = min;
                    price = str(e.getAsJsonObject(), "price");
                }
            }
        }
        return price;
    }

    /** CrowdFundDetailData: times in seconds from the catalogue's day offsets and the server clock. */
    static Reply crowdFund(Request req) {
        JsonObject cf = find(State.get().catalog.crowdFunding, "id", req.param("id"));
        if (cf == null) {
            return Reply.fail("众筹不存在");
        }
        long now = State.get().nowSeconds();
        long start = day(cf, "startOffsetDays", now);
        long end = day(cf, "endOffsetDays", now);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("startTime", start);
        data.put("endTime", end);
        data.put("now", now);
        data.put("canPayTime", String.valueOf(end));
        data.put("canPayEndTime", String.valueOf(end + 7 * DAY));
        data.put("subscription", str(cf, "deposit"));
        data.put("buyCount", String.valueOf(buyCount(cf)));
        data.put("status", now < start ? "0" : now < end ? "1" : "2");
        data.put("productId", str(cf, "productId"));
        data.put("id", str(cf, "id"));
        data.put("tenantId", null);
        data.put("price", str(cf, "price"));
        data.put("priceConfig", cf.has("priceConfig") ? cf.getAsJsonArray("priceConfig") : new JsonArray());
        return Reply.ok(data);
    }

    /** The start (seconds) of the day the crowd-funding's offset names, counted from today. */
    private static long day(JsonObject cf, String offsetDays, long now) {
        return now - now % DAY + cf.get(offsetDays).getAsLong() * DAY;
    }

    /**
     * Form cfId, specId (a stock row of the crowd-funded product), count, direct. The deposit cart
     * then holds this line (direct=true: only this line) at the price of the tier reached.
     */
    static Reply toCartCrowdFund(Request req) {
        Account user = req.signedIn();
        JsonObject cf = find(State.get().catalog.crowdFunding, "id", req.param("cfId"));
        if (cf == null) {
            return Reply.fail("众筹不存在");
        }
        long now = State.get().nowSeconds();
        if (now < day(cf, "startOffsetDays", now) || now >= day(cf, "endOffsetDays", now)) {
            return Reply.fail("众筹未开始或已结束");
        }
        Catalog.Product p = product(str(cf, "productId"));
        String specId = req.param("specId");
        Catalog.Stock s = p == null ? null : p.stock(specId);
        if (s == null) {
            return Reply.fail("商品规格不存在");
        }
        int count = req.intParam("count", 0);
        if (count < 1 || count > s.stock) {
            return Reply.fail(count < 1 ? "数量错误" : "库存不足");
        }
        if ("true".equals(req.param("direct"))) {
            user.cartCrowdFund.clear();
        }
        JsonObject item = find(user.cartCrowdFund, "specId", specId);
        if (item == null) {
            item = cartItem(p, s, currentPrice(cf, buyCount(cf)), 0, req);
            item.addProperty("subscriptionPrice", str(cf, "deposit"));
            item.addProperty("crowdfundingId", str(cf, "id"));
            user.cartCrowdFund.add(item);
        }
        item.addProperty("count", String.valueOf(item.get("count").getAsInt() + count));
        return cartReply(user, req, user.cartCrowdFund, true);
    }

    // ---------------------------------------------------------------- diamonds and rings

    /** The ring mounts offered for a diamond: its own list, else the catalogue's. */
    private static List<Catalog.Product> ringsFor(JsonObject d) {
        List<String> ids = new ArrayList<>();
        if (d.has("rings")) {
            for (JsonElement e : d.getAsJsonArray("rings")) {
                ids.add(e.getAsString());
            }
        } else {
            ids.addAll(State.get().catalog.rings);
        }
        List<Catalog.Product> rings = new ArrayList<>();
        for (String id : ids) {
            Catalog.Product p = product(id);
            if (p != null) {
                rings.add(p);
            }
        }
        return rings;
    }

    /** DiamondModel.RingModel of a ring product. */
    private static Map<String, Object> ringModel(Catalog.Product p, Request req) {
        List<Map<String, String>> config = new ArrayList<>();
        for (Catalog.SpecValue v : p.specification.value) {
            Map<String, String> c = new LinkedHashMap<>();
            c.put("name", v.name);
            c.put("enabledValueList", String.join(",", v.values));
            config.add(c);
        }
        List<Map<String, Object>> stocks = new ArrayList<>();
        String defaultId = null;
        for (Catalog.Stock s : p.specification.stock) {
            Map<String, Object> st = new LinkedHashMap<>();
            st.put("id", s.id);
            st.put("productId", p.id);
            st.put("specValue", s.values);
            st.put("price", s.price);
            st.put("marketPrice", s.marketPrice);
            st.put("stock", String.valueOf(s.stock));
            stocks.add(st);
            if (s.isDefault) {
                defaultId = s.id;
            }
        }
        Map<String, Object> stockList = new LinkedHashMap<>();
        stockList.put("specTotalStock", stocks);
        stockList.put("totalStock", String.valueOf(p.totalStock()));
        Map<String, Object> ring = new LinkedHashMap<>();
        ring.put("brandId", p.brandId);
        ring.put("code", p.code);
        ring.put("name", p.name);
        ring.put("price", p.price);
        ring.put("stock", String.valueOf(p.totalStock()));
        ring.put("specId", defaultId != null || p.specification.stock.isEmpty() ? defaultId
                : p.specification.stock.get(0).id);
        ring.put("image", p.images.isEmpty() ? "" : req.url(p.images.get(0)));
        ring.put("specConfig", config);
        ring.put("id", p.id);
        ring.put("stockList", stockList);
        return ring;
    }

    /** DiamondModel.data: the diamond, its ring mounts and the sizes they come in (ringAttr). */
    static Reply diamond(Request req) {
        JsonObject d = diamond(req.param("id"));
        if (d == null) {
            return Reply.fail("钻石不存在或已售出");
        }
        List<Map<String, Object>> rings = new ArrayList<>();
        Set<String> attr = new LinkedHashSet<>();
        for (Catalog.Product p : ringsFor(d)) {
            rings.add(ringModel(p, req));
            if (p.specification.value.size() > 1) {
                attr.addAll(p.specification.value.get(1).values);
            }
        }
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("id", str(d, "id"));
        detail.put("name", str(d, "name"));
        detail.put("attrList", d.getAsJsonObject("attrList"));
        detail.put("price", str(d, "price"));
        detail.put("code", str(d, "code"));
        detail.put("image", req.url(str(d, "image")));
        detail.put("marketPrice", str(d, "marketPrice"));
        detail.put("specId", str(d, "specId"));
        detail.put("subscription", str(d, "subscription"));
        detail.put("stock", d.get("stock").getAsInt());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", str(d, "id"));
        data.put("ringAttr", new ArrayList<>(attr));
        data.put("ringList", rings);
        data.put("detail", detail);
        return Reply.ok(data);
    }

    private static JsonObject diamondItem(JsonObject d, Request req) {
        JsonObject item = new JsonObject();
        item.addProperty("id", str(d, "specId"));
        item.addProperty("code", str(d, "code"));
        item.addProperty("name", str(d, "name"));
        item.addProperty("image", req.url(str(d, "image")));
        item.addProperty("price", str(d, "price"));
        item.addProperty("basePrice", str(d, "price"));
        item.addProperty("marketPrice", str(d, "marketPrice"));
        item.addProperty("subscriptionPrice", str(d, "subscription"));
        item.addProperty("stock", str(d, "stock"));
        item.addProperty("count", "1");
        item.addProperty("isCheck", true);
        item.addProperty("specId", str(d, "specId"));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, JsonElement> a : d.getAsJsonObject("attrList").entrySet()) {
            sb.append(sb.length() == 0 ? "" : ";").append(a.getKey()).append(":").append(a.getValue().getAsString());
        }
        item.addProperty("specValue", sb.toString());
        return item;
    }

    /** Form specId (a diamond's), count, desc, direct: the diamond cart then holds the diamond. */
    static Reply toCartDiamond(Request req) {
        Account user = req.signedIn();
        JsonObject d = find(State.get().catalog.diamonds, "specId", req.param("specId"));
        if (d == null) {
            return Reply.fail("钻石不存在或已售出");
        }
        int count = req.intParam("count", 0);
        if (count < 1 || count > d.get("stock").getAsInt()) {
            return Reply.fail(count < 1 ? "数量错误" : "库存不足");
        }
        if ("true".equals(req.param("direct"))) {
            user.cartDiamond.clear();
        }
        if (find(user.cartDiamond, "specId", str(d, "specId")) == null) {
            user.cartDiamond.add(diamondItem(d, req));
        }
        return cartReply(user, req, user.cartDiamond, true);
    }

    /**
     * Form list = {"<diamond specId>":1, "<ring stock id>":1}: a diamond with (or without) a ring
     * mount, bought together; the diamond cart then holds just this pair.
     */
    static Reply toCartDiamondRing(Request req) {
        Account user = req.signedIn();
        JsonObject list;
        try {
            JsonElement e = new JsonParser().parse(req.param("list") == null ? "" : req.param("list"));
            list = e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            list = null;
        }
        if (list == null) {
            return Reply.fail("参数错误");
        }
        JsonObject diamondLine = null;
        List<JsonObject> ringLines = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : list.entrySet()) {
            JsonObject d = find(State.get().catalog.diamonds, "specId", entry.getKey());
            Catalog.Product ring = d == null ? State.get().catalog.productOfStock(entry.getKey()) : null;
            int count = entry.getValue().getAsInt();
            if (d == null && ring == null) {
                return Reply.fail("商品规格不存在");
            }
            int stock = d != null ? d.get("stock").getAsInt() : ring.stock(entry.getKey()).stock;
            if (count < 1 || count > stock || (d != null && diamondLine != null)) {
                return Reply.fail(count > stock ? "库存不足" : "参数错误");
            }
            if (d != null) {
                diamondLine = diamondItem(d, req);
            } else {
                Catalog.Stock s = ring.stock(entry.getKey());
                ringLines.add(cartItem(ring, s, s.price, count, req));
            }
        }
        if (diamondLine == null) {
            return Reply.fail("请先选择钻石");
        }
        user.cartDiamond.clear();
        user.cartDiamond.add(diamondLine);
        user.cartDiamond.addAll(ringLines);
        return cartReply(user, req, user.cartDiamond, true);
    }
}
