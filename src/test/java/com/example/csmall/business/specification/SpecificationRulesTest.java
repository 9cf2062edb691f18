/*
 * Checks the rules behind the spec pickers. These are how a chosen set of values or an id finds a
 * stock row, how a choice becomes a cart parameter, how SpecificationData builds a first choice
 * from either model, and how SpecificationImageHelper picks a picture for a choice. The shared
 * SPEC has two keys and includes a stock row shorter than the keys, to test that such rows are
 * skipped.
 */
package com.example.csmall.business.specification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.example.csmall.business.dao.cart.ToCartParam;
import com.example.csmall.business.decisiontree.SpecificationImageHelper;
import com.example.csmall.model.diamond.DiamondModel;
import com.example.csmall.model.mall.CommodityModel;
import com.example.csmall.module.mall.SpecificationFragmentResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Spec choice, stock/price lookup and the spec-image decision tree the spec pickers rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpecificationRulesTest {
    /**
     * One Gson instance builds all the fixtures from JSON text, the same way the app's models are
     * filled.
     */
    private static final Gson GSON = new Gson();
    /** Two keys; a short stock row first (one value only), then the full rows. */
    private static final CommodityModel.Specification SPEC = GSON.fromJson("{"
            + "\"value\":[{\"name\":\"材质\",\"key\":\"metal\",\"values\":[\"白金\",\"铂金\"]},"
            + "{\"name\":\"手寸\",\"key\":\"size\",\"values\":[\"10\",\"12\"]}],"
            + "\"image\":[{\"values\":\"[metal:铂金]\",\"imgUrl\":\"pt.jpg\"},"
            + "{\"values\":\"[size:12]\",\"imgUrl\":\"s12.jpg\"}],"
            + "\"stock\":[{\"id\":\"short\",\"values\":[\"铂金\"],\"stock\":1,\"price\":\"1\"},"
            + "{\"id\":\"S-1\",\"values\":[\"白金\",\"10\"],\"stock\":3,\"price\":\"100.00\"},"
            + "{\"id\":\"S-2\",\"values\":[\"铂金\",\"12\"],\"stock\":0,\"price\":\"150.00\"}]}",
            CommodityModel.Specification.class);

    /**
     * Builds a choice for the two keys of SPEC; an empty string stands for a key that has not been
     * picked yet.
     */
    private static SpecificationFragmentResult pick(String metal, String size) {
        SpecificationFragmentResult r = new SpecificationFragmentResult();
        r.mMap.put("metal", metal);
        r.mMap.put("size", size);
        return r;
    }

    @Test
    public void stockLookupByChoiceAndById() {
        assertEquals("S-1", SpecificationHelper.findSpecificationStock(SPEC, pick("白金", "10")).id);
        // a row shorter than the keys is skipped, not thrown on
        assertEquals("S-2", SpecificationHelper.findSpecificationStock(SPEC, pick("铂金", "12")).id);
        // No row has this pair of values, so the lookup gives null.
        assertNull(SpecificationHelper.findSpecificationStock(SPEC, pick("铂金", "10")));
        // an unpicked key matches any value
        assertEquals("S-1", SpecificationHelper.findSpecificationStock(SPEC, pick("", "10")).id);

        // The id lookup ignores case: "s-2" finds row S-2. A null id gives null.
        assertEquals("150.00", SpecificationHelper.findSpecificationStock(SPEC, "s-2").price);
        assertNull(SpecificationHelper.findSpecificationStock(SPEC, (String) null));

        List<DiamondModel.StockInfo> rings = GSON.fromJson("[{\"id\":\"R-1\",\"specValue\":[\"白金\"]}]",
                new TypeToken<List<DiamondModel.StockInfo>>() { }.getType());
        assertEquals("R-1", SpecificationHelper.findStock(rings, "R-1").id);
        // findStock on the ring list compares ids case-sensitively, so "r-1" does not match R-1.
        assertNull(SpecificationHelper.findStock(rings, "r-1"));

        SpecificationFragmentResult chosen = pick("白金", "10");
        chosen.specificationId = "S-1";
        chosen.quality = 2;
        // convert takes the spec id and the quantity from the choice, so 2 becomes the cart count.
        // A null spec gives null.
        ToCartParam param = SpecificationHelper.convert(SPEC, chosen);
        assertEquals("S-1", param.specId);
        assertEquals(2, param.count);
        assertNull(SpecificationHelper.convert(null, chosen));
    }

    @Test
    public void specDataChoosesFirstValuesAndLooksUpRows() {
        SpecificationData data = new SpecificationData(SPEC);
        // The first choice takes the first value of each key: 白金 and 10.
        Map<String, String> first = data.generateResult();
        assertEquals("白金", first.get("metal"));
        assertEquals("10", first.get("size"));
        assertEquals("S-1", data.findStock(first).getId());
        first.put("size", "12");
        // After size is changed to 12 the choice is 白金/12, and no stock row matches that.
        assertNull(data.findStock(first));
        // generateMap works the other way: it rebuilds the choice from row S-2's values.
        assertEquals("12", data.generateMap("S-2").get("size"));

        List<DiamondModel.StockInfo> stock = GSON.fromJson("[{\"id\":\"R-2\",\"specValue\":[\"铂金\",\"12\"],\"stock\":\"2\"}]",
                new TypeToken<List<DiamondModel.StockInfo>>() { }.getType());
        List<DiamondModel.SpecConfig> config = GSON.fromJson("[{\"name\":\"材质\",\"enabledValueList\":\"白金,铂金\"},"
                + "{\"name\":\"手寸\",\"enabledValueList\":\"10,12\"}]",
                new TypeToken<List<DiamondModel.SpecConfig>>() { }.getType());
        // The second constructor takes its keys from the config names and splits each
        // comma-separated enabledValueList, so index 1 (手寸) has the two values 10 and 12.
        SpecificationData ring = new SpecificationData(stock, config);
        assertEquals(2, ring.mPossibleValue.get(1).length);
        Map<String, String> choice = new LinkedHashMap<>();
        choice.put("材质", "铂金");
        choice.put("手寸", "12");
        // The string "2" in the stock JSON comes back from getStock() as the number 2.
        assertEquals(2, ring.findStock(choice).getStock());
    }

    @Test
    public void specImageDecisionTree() {
        SpecificationImageHelper images = new SpecificationImageHelper(SPEC);
        Map<String, String> chosen = new LinkedHashMap<>();
        chosen.put("metal", "铂金");
        // The picture for metal 铂金 is found when that is the only key chosen.
        assertEquals("pt.jpg", images.decideImage(chosen));
        chosen.put("size", "12");
        // no picture for the whole choice: the value just picked decides
        assertNull(images.decideImage(chosen));
        // With the value just picked passed in, size 12 leads to s12.jpg. An empty key or a null
        // choice gives null.
        assertEquals("s12.jpg", images.decideImage(chosen, "size", "12"));
        assertNull(images.decideImage(chosen, "", "12"));
        assertNull(images.decideImage(null, "size", "12"));
    }
}
