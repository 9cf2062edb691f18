package stub.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Start and shell calls of the app: the left slide menu (UrlHelper.LeftMenuListGet), the version
 * check (UrlHelper.sVersion) and the package it offers (VersionManager.download), the account
 * sync (UrlHelper.PersonInfoGet), the server time (UrlHelper.serviceNowtime), the debug
 * screen's header echo and the pictures the answers name.
 */
final class StartApi {

    private StartApi() {
    }

    static void register(Router r) {
        r.get("/home/lefMenuList", StartApi::leftMenu);
        r.get("/apk/version", StartApi::version);
        r.get("/apk/{file}", StartApi::apk);
        r.get("/user/info", StartApi::userInfo);
        r.get("/utils/now", StartApi::now);
        r.get("/debug/header", StartApi::header);
        r.get("/img/*", StartApi::picture);
        r.get("/upload/*", StartApi::picture);
    }

    /** The menu blocks of the catalogue, each entry named and pictured from what it points at. */
    static Reply leftMenu(Request req) {
        Catalog catalog = State.get().catalog;
        List<Catalog.Menu> blocks = new ArrayList<>();
        for (Catalog.Menu m : catalog.menus) {
            Catalog.Menu block = new Catalog.Menu();
            block.name = m.name;
            block.desc = m.desc;
            block.url = req.url(m.url);
            block.mark = m.mark;
            for (Catalog.MenuItem item : m.items) {
                Catalog.MenuItem shown = menuItem(catalog, item, req);
                if (shown != null) {
                    block.items.add(shown);
                }
            }
            blocks.add(block);
        }
        return Reply.ok(blocks);
    }

    /** A product, brand or crowd-funding entry takes its name and picture from the catalogue. */
    private static Catalog.MenuItem menuItem(Catalog catalog, Catalog.MenuItem item, Request req) {
        Catalog.MenuItem out = new Catalog.MenuItem();
        out.hrefType = item.hrefType;
        out.hrefValue = item.hrefValue;
        out.name = item.name;
        out.desc = item.desc;
        out.url = req.url(item.url);
        String productId = item.hrefValue;
        if ("crowdfunding".equals(item.hrefType)) {
            JsonObject cf = Util.find(catalog.crowdFunding, "id", item.hrefValue);
            if (cf == null) {
                return null;
            }
            productId = cf.get("productId").getAsString();
        }
        if ("product".equals(item.hrefType) || "crowdfunding".equals(item.hrefType)) {
            Catalog.Product p = catalog.product(productId);
            if (p == null) {
                return null;
            }
            out.name = p.name;
            out.desc = "¥" + p.price;
            out.url = req.url(p.image());
        } else if ("brand".equals(item.hrefType)) {
            Catalog.Brand b = catalog.brand(item.hrefValue);
            if (b == null) {
                return null;
            }
            out.name = b.name;
            out.desc = b.intro;
            out.url = req.url(b.logo);
        }
        return out;
    }

    /** The newest release: {versionCode, versionName, url (the apk on this host), desc}. */
    static Reply version(Request req) {
        Catalog.Release release = State.get().catalog.release;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("versionCode", release.versionCode);
        data.put("versionName", release.versionName);
        data.put("url", req.url("/apk/csmall-" + release.versionName + ".apk"));
        data.put("desc", release.desc);
        return Reply.ok(data);
    }

    /**
     * The package of the newest release (the url the version check gives): a zip, as an apk is,
     * holding the release's code, name and notes. Any other file name is not found.
     */
    static Reply apk(Request req) throws IOException {
        Catalog.Release release = State.get().catalog.release;
        if (!req.pathParams.get("file").equals("csmall-" + release.versionName + ".apk")) {
            return Reply.error(404, "no such apk: " + req.path);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("release.txt"));
            zip.write(("versionCode=" + release.versionCode + "\nversionName=" + release.versionName
                    + "\ndesc=" + release.desc + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return Reply.file("application/vnd.android.package-archive", bytes.toByteArray());
    }

    /** The signed-in user's profile (model.User), found by the "uid" token. */
    static Reply userInfo(Request req) {
        return Reply.ok(req.signedIn());
    }

    /** The server time in seconds, as data[0] (StageOrderDetailActivity.getServiceTime). */
    static Reply now(Request req) {
        return Reply.ok(List.of(State.get().nowSeconds()));
    }

    /** The request headers as the server received them. */
    static Reply header(Request req) {
        Map<String, String> data = new LinkedHashMap<>();
        req.headers.forEach((name, values) -> data.put(name, String.join(", ", values)));
        return Reply.ok(data);
    }

    /**
     * A picture an answer named: an uploaded one with its bytes, one of the catalogue with the
     * placeholder; any other is not found. Scaling asked in the query (Utils.LoadImgHaveHead's
     * "?imageView2/2/w/../h/../q/..") keeps the picture as it is.
     */
    static Reply picture(Request req) {
        byte[] uploaded = State.get().uploads.get(req.path);
        if (uploaded != null) {
            String type = URLConnection.guessContentTypeFromName(req.path);
            return Reply.file(type == null ? "application/octet-stream" : type, uploaded);
        }
        if (State.get().catalog.pictures.contains(req.path)) {
            return Reply.file("image/png", State.get().catalog.placeholder);
        }
        return Reply.error(404, "no such picture: " + req.path);
    }
}
