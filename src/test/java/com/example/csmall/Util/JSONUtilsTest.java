/*
 * Checks JSONUtils: parseJsonResponse turns JSON into nested HashMaps and Lists, changeGsonToBean
 * fills a plain class, and text that is not valid JSON comes back as null instead of throwing.
 */
package com.example.csmall.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JSONUtilsTest {

    /**
     * Target for changeGsonToBean; its two fields match the keys of the reply JSON.
     */
    static class Reply {
        boolean success;
        String msg;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nestedObjectsBecomeHashMapsAndArraysLists() {
        HashMap<String, Object> map = (HashMap<String, Object>) JSONUtils.parseJsonResponse(
                "{\"success\":true,\"data\":{\"unpay\":3,\"notice\":\"1\",\"list\":[{\"id\":\"a\"}],\"none\":null}}");
        HashMap<String, Object> data = (HashMap<String, Object>) map.get("data");
        // The value is compared through toString, so the number 3 has to print as "3" and not as a
        // decimal.
        assertEquals("3", data.get("unpay").toString());
        assertEquals("1", data.get("notice").toString());
        List<Object> list = (List<Object>) data.get("list");
        assertEquals("a", ((HashMap<String, Object>) list.get(0)).get("id"));
        // A JSON null keeps its key in the map with a null value, instead of being dropped.
        assertTrue(data.containsKey("none"));
        assertNull(data.get("none"));
    }

    @Test
    public void badJsonGivesNull() {
        // Both an HTML error page and a truncated object give null.
        assertNull(JSONUtils.parseJsonResponse("<html>502</html>"));
        assertNull(JSONUtils.parseJsonResponse("{\"success\":"));
        assertNull(JSONUtils.changeGsonToBean("<html>502</html>", Reply.class));
    }

    @Test
    public void goodJsonGivesBean() {
        Reply reply = JSONUtils.changeGsonToBean("{\"success\":true,\"msg\":\"ok\"}", Reply.class);
        assertTrue(reply.success);
        assertEquals("ok", reply.msg);
    }
}
