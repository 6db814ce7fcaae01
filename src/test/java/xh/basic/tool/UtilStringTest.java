/*
 * Checks how UtilString.getListMapByJson turns JSON into a list of string maps. An object gives
 * one map whose values are each member's JSON text, so a nested object stays as text. An array
 * gives one map per element, and text that is not JSON, or null, gives an empty list.
 */
package xh.basic.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilStringTest {

    @Test
    public void objectArrayAndBadStringBecomeLists() throws Exception {
        List<Map<String, String>> object = UtilString.getListMapByJson("{\"a\":1,\"b\":{\"c\":null}}");
        assertEquals(1, object.size());
        assertEquals("1", object.get(0).get("a"));
        assertEquals("{\"c\":null}", object.get(0).get("b"));

        List<Map<String, String>> array = UtilString.getListMapByJson("[{\"a\":\"x\"},2]");
        assertEquals(2, array.size());
        assertEquals("x", array.get(0).get("a"));
        // An element that is not an object, here the number 2, lands in its map under the empty
        // key as its text.
        assertEquals("2", array.get(1).get(""));

        assertEquals("v", UtilString.getListMapByJson(new JSONArray("[{\"k\":\"v\"}]")).get(0).get("k"));
        assertTrue(UtilString.getListMapByJson("not json").isEmpty());
        assertTrue(UtilString.getListMapByJson(null).isEmpty());
    }
}
