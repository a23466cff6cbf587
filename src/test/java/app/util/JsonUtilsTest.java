/*
 * Checks JsonUtils' lenient getters on one object. An absent key gives null, or false for a
 * boolean, where JSONObject's own getters throw. An empty array also gives null rather than an
 * empty String[].
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class JsonUtilsTest {

    @Test
    public void readsOptionalValues() throws Exception {
        JSONObject json = new JSONObject("{\"brands\":[\"VISA\",\"MASTER\"],\"none\":[],\"id\":\"c1\",\"on\":true}");
        assertArrayEquals(new String[] {"VISA", "MASTER"}, JsonUtils.getStringArray(json, "brands"));
        assertNull(JsonUtils.getStringArray(json, "none"));
        assertNull(JsonUtils.getStringArray(json, "missing"));
        assertEquals("c1", JsonUtils.getString(json, "id"));
        assertNull(JsonUtils.getString(json, "missing"));
        assertTrue(JsonUtils.getBoolean(json, "on"));
        // A missing boolean key reads as false rather than null.
        assertFalse(JsonUtils.getBoolean(json, "missing"));
    }
}
