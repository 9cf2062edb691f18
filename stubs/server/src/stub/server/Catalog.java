package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The shop's catalogue for the backend stand-in, seeded from stubs/server/catalog.json (on the test
 * classpath as stub/server/catalog.json). Image fields hold server paths ("/img/..."); answers make
 * them absolute with Request.url. Each area extends the shape it serves.
 */
public final class Catalog {
    public List<Brand> brands = new ArrayList<>();
    public List<Product> products = new ArrayList<>();
    public List<JsonObject> diamonds = new ArrayList<>();
    /** Product ids of the ring mounts offered for a diamond. */
    public List<String> rings = new ArrayList<>();
    public List<JsonObject> crowdFunding = new ArrayList<>();
    public List<JsonObject> banners = new ArrayList<>();
    /** Blocks of the left slide menu. */
    public List<Menu> menus = new ArrayList<>();
    public Release release;
    /** The home tab's image list (the app's HomeFragmentInfo.data: id, title, img, desc, url). */
    public List<JsonObject> homeImages = new ArrayList<>();
    /** The mall tab's top block: iconList, boothList and banner (MallTopData.SmallTopDataItem); its carousel is banners. */
    public JsonObject mallTop;
    /** The mall tab's middle modules (MallMiddleData.MallDataItem, type list_3 / list_5 / banner). */
    public List<JsonObject> mallMiddle = new ArrayList<>();
    /** The product list's filter groups (CommodityListMode.DataAttr: id, name, nodes [{id, name}]). */
    public List<JsonObject> attributeGroups = new ArrayList<>();
    /** The picture on top of the diamond list. */
    public String diamondBanner;
    /** Points gifts (model/ForCeremonyModel item), coupon-centre coupons (model/AllCouponsInfo
     *  item) and vouchers offered for points (model/VoucherModel item). */
    public List<JsonObject> gifts = new ArrayList<>();
    public List<JsonObject> coupons = new ArrayList<>();
    public List<JsonObject> vouchers = new ArrayList<>();
    /** Product comments: {id, productId, nick, content, time (seconds), images: [server paths]}. */
    public List<JsonObject> comments = new ArrayList<>();
    /** The shop's service terms shown under every product: {summary: [{title, content}], verbose: [..]}. */
    public JsonObject service;
    /** Every picture path the catalogue names ("/img/..."); each is served as the placeholder. */
    public transient Set<String> pictures = new HashSet<>();
    /** The placeholder picture: stubs/server/placeholder.png, a 4x4 plain grey PNG. */
    public transient byte[] placeholder;

    public static final class Brand {
        public String id;
        public String code;
        public String name;
        public String logo;
        public String intro;
        /** The brand's current promotion (BrandModel.BrandActivity), or null. */
        public JsonObject activity;
    }

    public static final class Product {
        public String id;
        public String code;
        public String name;
        public String brandId;
        public String price;
        public String marketPrice;
        public List<String> images = new ArrayList<>();
        public List<Param> extend = new ArrayList<>();
        public Specification specification;
        /** "yyyy-MM-dd HH:mm:ss"; sales so far; ids of the attribute nodes (attributeGroups) it has. */
        public String createTime;
        public int sales;
        public List<String> attributes = new ArrayList<>();
        /** Description pictures shown under the product's detail tab. */
        public List<String> descImages = new ArrayList<>();

        /** The first picture (a server path), or null. */
        public String image() {
            return images.isEmpty() ? null : images.get(0);
        }

        /** The stock row with this id, or null. */
        public Stock stock(String stockId) {
            if (specification != null) {
                for (Stock s : specification.stock) {
                    if (s.id.equals(stockId)) {
                        return s;
                    }
                }
            }
            return null;
        }

        /** The stock of all its rows. */
        public int totalStock() {
            int total = 0;
            if (specification != null) {
                for (Stock s : specification.stock) {
                    total += s.stock;
                }
            }
            return total;
        }

        /** The stock of its scarcest row; 0 without rows. */
        public int lowestStock() {
            int lowest = Integer.MAX_VALUE;
            if (specification != null) {
                for (Stock s : specification.stock) {
                    lowest = Math.min(lowest, s.stock);
                }
            }
            return lowest == Integer.MAX_VALUE ? 0 : lowest;
        }
    }

    public static final class Param {
        public String name;
        public String value;
    }

    public static final class Specification {
        public List<SpecValue> value = new ArrayList<>();
        public List<Stock> stock = new ArrayList<>();
        /** Pictures per chosen values ("[key:value]..."), CommodityModel.ImageMap. */
        public List<ImageMap> image = new ArrayList<>();
    }

    public static final class ImageMap {
        public String values;
        public String imgUrl;
    }

    public static final class SpecValue {
        public String name;
        public String key;
        public List<String> values = new ArrayList<>();
    }

    public static final class Stock {
        public String id;
        public List<String> values = new ArrayList<>();
        public int stock;
        public String price;
        public String marketPrice;
        @SerializedName("default")
        public boolean isDefault;
    }

    /** A menu block; the app's LeftMenuListModel.data. */
    public static final class Menu {
        public String name;
        public String desc;
        public String url;
        public String mark;
        public List<MenuItem> items = new ArrayList<>();
    }

    /** A menu entry; the app's LeftMenuListModel.items. */
    public static final class MenuItem {
        public String url;
        public String hrefType;
        public String name;
        public String desc;
        public String hrefValue;
    }

    /** The newest app release, served by the version check; a test may raise it. */
    public static final class Release {
        public int versionCode;
        public String versionName;
        public String desc;
    }

    static Catalog load() {
        String text = new String(resource("catalog.json"), StandardCharsets.UTF_8);
        Catalog catalog = new Gson().fromJson(text, Catalog.class);
        Matcher m = Pattern.compile("\"(/img/[^\"]+)\"").matcher(text);
        while (m.find()) {
            catalog.pictures.add(m.group(1));
        }
        catalog.placeholder = resource("placeholder.png");
        return catalog;
    }

    private static byte[] resource(String name) {
        try (InputStream in = Catalog.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("stub server: stub/server/" + name + " not on the classpath");
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot read " + name, e);
        }
    }

    public Product product(String id) {
        for (Product p : products) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** The product holding the stock row with this id, or null. */
    public Product productOfStock(String stockId) {
        for (Product p : products) {
            if (p.stock(stockId) != null) {
                return p;
            }
        }
        return null;
    }

    public Brand brand(String id) {
        for (Brand b : brands) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        return null;
    }
}
