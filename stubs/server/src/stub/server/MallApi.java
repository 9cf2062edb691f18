package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stub.server.Util.page;

/**
 * Home and mall calls of the app: the home image pages (UrlHelper.MallProduct), the mall tab's top
 * block, middle modules and product pages (mallTopData, mallMiddleData, mallProducts), the product
 * list with its sort and filters (commodityList), the crowd-funding and presale lists (preSales)
 * and the diamond list with its banner (diamondList, diamondLogoImage). Answers come from the
 * catalogue; server paths of pictures and pages become URLs on the host the app asked.
 */
final class MallApi {
    /** Page sizes where the app names none (it sends only the page number). */
    static final int LIST_PAGE_SIZE = 2;
    static final int MALL_PRODUCTS_PAGE_SIZE = 4;
    static final int DIAMOND_PAGE_SIZE = 3;
    static final int CROWD_FUND_PAGE_SIZE = 10;

    /** Diamond colours and clarities from the lowest grade to the highest. */
    private static final List<String> COLORS = Arrays.asList("K", "J", "I", "H", "G", "F", "E", "D");
    private static final List<String> NEATNESS = Arrays.asList("SI2", "SI1", "VS2", "VS1", "VVS2", "VVS1", "IF", "FL");
    /** The diamond list's filter groups: key and name. */
    private static final String[][] DIAMOND_ATTRS = {
            {"shape", "形状"}, {"color", "颜色"}, {"neatness", "净度"}, {"cut", "切工"}};

    private MallApi() {
    }

    static void register(Router r) {
        r.get("/home/image_list", MallApi::homeImages);
        r.get("/mall/index_top", MallApi::mallTop);
        r.get("/mall/index_middle", MallApi::mallMiddle);
        r.get("/mall/products/{page}", MallApi::mallProducts);
        r.get("/mall/product/list", MallApi::productList);
        r.get("/crowdfunding/list", MallApi::crowdFunding);
        r.get("/diamond/banner/top", MallApi::diamondBanner);
        r.get("/diamond/list", MallApi::diamondList);
    }

    /** One page ("page" from 1, "size") of the home images: HomeFragmentInfo. */
    static Reply homeImages(Request req) {
        List<JsonObject> page = page(State.get().catalog.homeImages, req.intParam("page", 1), req.intParam("size", 10));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject image : page) {
            out.add(absolute(image, req, "img", "url"));
        }
        return Reply.ok(out);
    }

    /** MallTopData: the carousel (popList, the catalogue's banners), icons, booths and the banner. */
    static Reply mallTop(Request req) {
        Catalog catalog = State.get().catalog;
        JsonObject data = new JsonObject();
        data.add("popList", items(catalog.banners, req));
        data.add("iconList", items(catalog.mallTop.getAsJsonArray("iconList"), req));
        data.add("boothList", items(catalog.mallTop.getAsJsonArray("boothList"), req));
        data.add("banner", link(catalog.mallTop.getAsJsonObject("banner"), req));
        return Reply.ok(data);
    }

    /** MallMiddleData: the modules, each with its own entries. */
    static Reply mallMiddle(Request req) {
        JsonArray out = new JsonArray();
        for (JsonObject module : State.get().catalog.mallMiddle) {
            JsonObject m = link(module, req);
            if (module.has("list")) {
                m.add("list", items(module.getAsJsonArray("list"), req));
            }
            out.add(m);
        }
        return Reply.ok(out);
    }

    /** MallProducts: the path's page of the catalogue, newest first. */
    static Reply mallProducts(Request req) {
        List<Catalog.Product> products = new ArrayList<>(State.get().catalog.products);
        products.sort(Comparator.comparing((Catalog.Product p) -> p.createTime).reversed());
        int page = req.intParam("page", 1);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Catalog.Product p : page(products, page, MALL_PRODUCTS_PAGE_SIZE)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("image", req.url(p.image()));
            item.put("name", p.name);
            item.put("marketPrice", p.marketPrice);
            item.put("price", p.price);
            item.put("code", p.code);
            out.add(item);
        }
        return Reply.ok(out);
    }

    /**
     * CommodityListMode: the products matching keyword k (name or brand), brand b, attribute node
     * ids s (comma separated, all needed), price range ps..pe, coupon cid (its productIds) and
     * product ids pids (comma separated), ordered by o (salesCount|price|createTime _asc|_desc),
     * one page of them; brand lists what the matching products offer, attr what the products of
     * the search (k, b, cid, pids) offer, with counts: the filter's groups stay those of the search.
     */
    static Reply productList(Request req) {
        Catalog catalog = State.get().catalog;
        String k = req.param("k");
        String b = req.param("b");
        List<String> s = split(req.param("s"));
        Double ps = number(req.param("ps"));
        Double pe = number(req.param("pe"));
        Set<String> couponIds = req.param("cid") == null ? null : couponProducts(req.param("cid"), req);
        List<String> pids = req.param("pids") == null ? null : split(req.param("pids"));
        List<Catalog.Product> searched = new ArrayList<>();
        List<Catalog.Product> found = new ArrayList<>();
        for (Catalog.Product p : catalog.products) {
            Catalog.Brand brand = catalog.brand(p.brandId);
            double price = Double.parseDouble(p.price);
            if ((isSet(k) && !p.name.contains(k) && (brand == null || !brand.name.contains(k)))
                    || (isSet(b) && !b.equals(p.brandId))
                    || (couponIds != null && !couponIds.contains(p.id))
                    || (pids != null && !pids.contains(p.id))) {
                continue;
            }
            searched.add(p);
            if (p.attributes.containsAll(s) && (ps == null || price >= ps) && (pe == null || price <= pe)) {
                found.add(p);
            }
        }
        Comparator<Catalog.Product> order = productOrder(req.param("o"));
        if (order != null) {
            found.sort(order);
        }
        int page = req.intParam("page", 1);
        int size = req.intParam("size", LIST_PAGE_SIZE);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Catalog.Product p : page(found, page, size)) {
            list.add(listItem(p, req));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("page", page);
        data.put("size", size);
        data.put("total", found.size());
        data.put("count", list.size());
        data.put("list", list);
        data.put("brand", brandFacets(found, req));
        data.put("attr", attributeFacets(searched));
        return Reply.ok(data);
    }

    private static Comparator<Catalog.Product> productOrder(String o) {
        if (!isSet(o) || !o.contains("_")) {
            return null;
        }
        String field = o.substring(0, o.lastIndexOf('_'));
        Comparator<Catalog.Product> c;
        if (field.equals("salesCount")) {
            c = Comparator.comparingInt(p -> p.sales);
        } else if (field.equals("price")) {
            c = Comparator.comparingDouble(p -> Double.parseDouble(p.price));
        } else if (field.equals("createTime")) {
            c = Comparator.comparing(p -> p.createTime);
        } else {
            return null;
        }
        return o.endsWith("_desc") ? c.reversed() : c;
    }

    /** CommodityListMode.DataList. */
    private static Map<String, Object> listItem(Catalog.Product p, Request req) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", p.id);
        item.put("code", p.code);
        item.put("name", p.name);
        item.put("image", req.url(p.image()));
        item.put("price", p.price);
        List<Map<String, String>> extend = new ArrayList<>();
        for (Catalog.Param param : p.extend) {
            Map<String, String> e = new LinkedHashMap<>();
            e.put("key", param.name);
            e.put("name", param.name);
            e.put("value", param.value);
            extend.add(e);
        }
        item.put("extend", extend);
        item.put("stock", p.totalStock());
        item.put("lowestStock", p.lowestStock());
        return item;
    }

    /** CommodityListMode.DataBrand for each brand of the products, with their number. */
    private static List<Map<String, Object>> brandFacets(List<Catalog.Product> products, Request req) {
        Map<String, Map<String, Object>> brands = new LinkedHashMap<>();
        for (Catalog.Brand brand : State.get().catalog.brands) {
            int count = 0;
            for (Catalog.Product p : products) {
                count += brand.id.equals(p.brandId) ? 1 : 0;
            }
            if (count > 0) {
                Map<String, Object> b = new LinkedHashMap<>();
                b.put("id", brand.id);
                b.put("code", brand.code);
                b.put("name", brand.name);
                b.put("logo", req.url(brand.logo));
                b.put("intro", brand.intro);
                b.put("count", count);
                brands.put(brand.id, b);
            }
        }
        return new ArrayList<>(brands.values());
    }

    /** CommodityListMode.DataAttr: each group with the nodes the products have, with their number. */
    private static JsonArray attributeFacets(List<Catalog.Product> products) {
        JsonArray groups = new JsonArray();
        for (JsonObject group : State.get().catalog.attributeGroups) {
            JsonArray nodes = new JsonArray();
            for (JsonElement e : group.getAsJsonArray("nodes")) {
                JsonObject node = e.getAsJsonObject().deepCopy();
                int count = 0;
                for (Catalog.Product p : products) {
                    count += p.attributes.contains(node.get("id").getAsString()) ? 1 : 0;
                }
                if (count > 0) {
                    node.addProperty("count", count);
                    nodes.add(node);
                }
            }
            if (nodes.size() > 0) {
                JsonObject g = group.deepCopy();
                g.add("nodes", nodes);
                groups.add(g);
            }
        }
        return groups;
    }

    /** The product ids of coupon cid (coupon centre or the user's own; "productIds" holds a JSON array). */
    private static Set<String> couponProducts(String cid, Request req) {
        List<JsonObject> coupons = new ArrayList<>(State.get().coupons);
        Account user = req.user();
        if (user != null) {
            coupons.addAll(user.coupons);
        }
        Set<String> ids = new HashSet<>();
        for (JsonObject coupon : coupons) {
            if (coupon.has("id") && coupon.get("id").getAsString().equals(cid) && coupon.has("productIds")) {
                JsonElement pids = coupon.get("productIds");
                JsonArray array = pids.isJsonArray() ? pids.getAsJsonArray()
                        : new JsonParser().parse(pids.getAsString()).getAsJsonArray();
                for (JsonElement id : array) {
                    ids.add(id.getAsString());
                }
            }
        }
        return ids;
    }

    /**
     * The crowd-funding entries. With "pageIndex" (CrowdFundListActivity) a page as CrowdFundModel
     * ({totalLength, list}, product {name, price, image}); without it (PreSaleActivity) every entry
     * as PreSaleModel (a list, product {img, name, salesCount, subscription}).
     */
    static Reply crowdFunding(Request req) {
        Catalog catalog = State.get().catalog;
        boolean paged = req.param("pageIndex") != null;
        long now = State.get().nowSeconds();
        List<JsonObject> entries = paged
                ? page(catalog.crowdFunding, req.intParam("pageIndex", 1), CROWD_FUND_PAGE_SIZE)
                : catalog.crowdFunding;
        JsonArray list = new JsonArray();
        for (JsonObject cf : entries) {
            Catalog.Product p = catalog.product(cf.get("productId").getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("id", cf.get("id").getAsString());
            item.addProperty("productId", p.id);
            item.addProperty("startTime", now + cf.get("startOffsetDays").getAsLong() * 86400);
            item.addProperty("endTime", now + cf.get("endOffsetDays").getAsLong() * 86400);
            item.addProperty("now", now);
            item.addProperty("subscription", cf.get("deposit").getAsString());
            item.addProperty("buyCount", cf.get("buyCount").getAsString());
            item.addProperty("price", cf.get("price").getAsString());
            item.add("priceConfig", cf.get("priceConfig").deepCopy());
            JsonObject product = new JsonObject();
            String image = req.url(p.image());
            product.addProperty("name", p.name);
            if (paged) {
                product.addProperty("price", p.price);
                product.addProperty("image", image);
            } else {
                product.addProperty("img", image);
                product.addProperty("salesCount", cf.get("buyCount").getAsString());
                product.addProperty("subscription", cf.get("deposit").getAsString());
            }
            item.add("product", product);
            list.add(item);
        }
        if (!paged) {
            return Reply.ok(list);
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalLength", catalog.crowdFunding.size());
        data.add("list", list);
        return Reply.ok(data);
    }

    /** data[0].imageUrl: the picture on top of the diamond list. */
    static Reply diamondBanner(Request req) {
        JsonObject image = new JsonObject();
        image.addProperty("imageUrl", req.url(State.get().catalog.diamondBanner));
        return Reply.ok(List.of(image));
    }

    /**
     * DiamodCustomModel: the diamonds within price ps..pe and karat l_karat..r_karat of the given
     * shape, cut, neatness and color, ordered by order (price|karat|color|neatness _asc|_desc),
     * one page; length is how many of the total this page reaches to, attr the filter groups.
     */
    static Reply diamondList(Request req) {
        Double ps = number(req.param("ps"));
        Double pe = number(req.param("pe"));
        Double lk = number(req.param("l_karat"));
        Double rk = number(req.param("r_karat"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject d : State.get().catalog.diamonds) {
            double price = d.get("price").getAsDouble();
            double karat = d.get("karat").getAsDouble();
            boolean match = (ps == null || price >= ps) && (pe == null || price <= pe)
                    && (lk == null || karat >= lk) && (rk == null || karat <= rk);
            for (String[] attr : DIAMOND_ATTRS) {
                String wanted = req.param(attr[0]);
                match &= !isSet(wanted) || wanted.equals(d.get(attr[0]).getAsString());
            }
            if (match) {
                found.add(d);
            }
        }
        Comparator<JsonObject> order = diamondOrder(req.param("order"));
        if (order != null) {
            found.sort(order);
        }
        int page = req.intParam("page", 1);
        List<JsonObject> shown = page(found, page, DIAMOND_PAGE_SIZE);
        JsonArray list = new JsonArray();
        for (JsonObject d : shown) {
            JsonObject item = new JsonObject();
            item.addProperty("id", d.get("id").getAsString());
            item.addProperty("productId", d.get("id").getAsString());
            item.addProperty("code", d.get("code").getAsString());
            item.addProperty("image", req.url(d.get("image").getAsString()));
            for (String key : new String[] {"price", "subscription", "stock", "shape", "cut", "color", "neatness", "karat"}) {
                item.addProperty(key, d.get(key).getAsString());
            }
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("pageIndex", page);
        data.addProperty("totalLength", found.size());
        data.addProperty("length", Math.min(found.size(), (Math.max(page, 1) - 1) * DIAMOND_PAGE_SIZE + shown.size()));
        data.add("list", list);
        data.add("attr", diamondAttrs());
        return Reply.ok(data);
    }

    private static Comparator<JsonObject> diamondOrder(String order) {
        if (!isSet(order) || !order.contains("_")) {
            return null;
        }
        String field = order.substring(0, order.lastIndexOf('_'));
        Comparator<JsonObject> c;
        if (field.equals("price") || field.equals("karat")) {
            c = Comparator.comparingDouble(d -> d.get(field).getAsDouble());
        } else if (field.equals("color")) {
            c = Comparator.comparingInt(d -> COLORS.indexOf(d.get("color").getAsString()));
        } else if (field.equals("neatness")) {
            c = Comparator.comparingInt(d -> NEATNESS.indexOf(d.get("neatness").getAsString()));
        } else {
            return null;
        }
        return order.endsWith("_desc") ? c.reversed() : c;
    }

    /** DiamodCustomModel.DataAttr: each filter group with the values the diamonds have. */
    private static JsonArray diamondAttrs() {
        JsonArray attrs = new JsonArray();
        for (String[] attr : DIAMOND_ATTRS) {
            JsonArray values = new JsonArray();
            for (JsonObject d : State.get().catalog.diamonds) {
                if (!values.contains(d.get(attr[0]))) {
                    values.add(d.get(attr[0]));
                }
            }
            JsonObject group = new JsonObject();
            group.addProperty("key", attr[0]);
            group.addProperty("name", attr[1]);
            group.add("list", values);
            attrs.add(group);
        }
        return attrs;
    }

    /** Link entries (title, imgUrl, hrefType, hrefValue) with absolute pictures and pages. */
    private static JsonArray items(Iterable<? extends JsonElement> entries, Request req) {
        JsonArray out = new JsonArray();
        for (JsonElement e : entries) {
            out.add(link(e.getAsJsonObject(), req));
        }
        return out;
    }

    private static JsonObject link(JsonObject entry, Request req) {
        JsonObject out = absolute(entry, req, "imgUrl");
        out.remove("list");
        if (out.has("hrefType") && "html".equals(out.get("hrefType").getAsString())) {
            out.addProperty("hrefValue", req.url(out.get("hrefValue").getAsString()));
        }
        return out;
    }

    /** A copy of the object whose named members (server paths) are absolute URLs. */
    private static JsonObject absolute(JsonObject o, Request req, String... keys) {
        JsonObject out = o.deepCopy();
        for (String key : keys) {
            if (out.has(key) && !out.get(key).isJsonNull()) {
                out.addProperty(key, req.url(out.get(key).getAsString()));
            }
        }
        return out;
    }

    /** Comma-separated values, without spaces, brackets or quotes; none for null or empty. */
    private static List<String> split(String value) {
        List<String> out = new ArrayList<>();
        if (value != null) {
            for (String v : value.replaceAll("[\\[\\]\" ]", "").split(",")) {
                if (!v.isEmpty()) {
                    out.add(v);
                }
            }
        }
        return out;
    }

    private static boolean isSet(String value) {
        return value != null && !value.isEmpty();
    }

    private static Double number(String value) {
        try {
            return isSet(value) ? Double.valueOf(value.trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
