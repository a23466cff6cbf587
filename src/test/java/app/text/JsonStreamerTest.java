package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JsonStreamerTest {
    @Test
    public void writesJsonThatOrgJsonReads() throws Exception {
        JsonStreamer w = new JsonStreamer(null, new Object());
        w.beginObject();
        w.writeNamedValue("name", "Ann \"A\" \u00e9/\n", 2);
        w.writeNamedValue("age", "42", 3);
        w.writeName("list");
        w.beginArray();
        w.writeValue("1.5", 3);
        w.writeValue("x", 2);
        w.beginObject();
        w.writeNamedValue("ok", "true", 0);
        w.endObject();
        w.endArray();
        w.endObject();
        w.finish();

        JSONObject o = new JSONObject(w.getBuffered());
        assertEquals("Ann \"A\" \u00e9/\n", o.getString("name"));
        assertEquals(42, o.getInt("age"));
        JSONArray list = o.getJSONArray("list");
        assertEquals(1.5, list.getDouble(0), 0);
        assertEquals("x", list.getString(1));
        assertTrue(list.getJSONObject(2).getBoolean("ok"));
        assertThrows(JsonException.class, () -> w.writeName("late"));
    }

    @Test
    public void parsesJsonAndSelectsByPath() throws Exception {
        JSONObject doc = new JSONObject().put("id", 7).put("tags", new JSONArray().put("a").put(new JSONObject().put("k", "v\u20ac")));
        JsonStreamer r = new JsonStreamer(null, new Object());
        r.sourceText = doc.toString();
        r.setValidateNames(true);
        r.parse();

        assertTrue(r.hasEntry("/tags/[2]/k"));
        assertEquals("k", r.getLastValue());
        assertEquals("v\u20ac", r.getErrorText());
        assertEquals(2, r.getDepth2());
        assertTrue(r.hasEntry("../.."));
        assertEquals("/tags", r.getText());
        assertEquals(new JSONArray("[\"a\",{\"k\":\"v\u20ac\"}]").toString(), new JSONArray(r.getErrorText()).toString());
        assertTrue(r.hasEntry("/id"));
        assertEquals("7", r.getErrorText());
        assertEquals(3, r.getDepth2());
        assertFalse(r.hasEntry("/nothing"));
        assertEquals("/id", r.getText());
    }

    @Test
    public void keepsByteOrderMarkInsideLaterChunk() {
        // the reader takes the input in chunks of 131072 chars; a U+FEFF opening the second chunk is data
        StringBuilder text = new StringBuilder("\ufeff{\"a\":\"");
        while (text.length() < 131072 + 1)
            text.append('x');
        text.setCharAt(131072, '\ufeff');
        text.append("\"}");
        JsonStreamer r = new JsonStreamer(null, new Object());
        r.settings.setEncoding("UTF-8");
        r.inputStream = new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8));
        r.setValidateNames(true);
        r.parse();
        assertTrue(r.hasEntry("/a"));
        assertEquals(text.substring(7, text.length() - 2), r.getErrorText());
    }

    @Test
    public void refusesMisplacedSeparatorsAndDanglingNames() {
        for (String text : new String[] {"[1 2 3]", "{\"a\":1 \"b\":2}", "{\"a\",1}", "[1,,2]", "{\"k\"}", "{\"o\":{\"k\"},\"x\":1}", "[1,]", "1,"}) {
            JsonStreamer r = new JsonStreamer(null, new Object());
            r.sourceText = text;
            assertThrows(text, JsonException.class, r::parse);
        }
    }

    @Test
    public void writesWithAListenerThatOnlyTakesErrors() {
        JsonStreamer w = new JsonStreamer((MessageListener) (code, message) -> { }, new Object());
        w.beginArray();
        w.endArray();
        assertEquals("[]", w.getBuffered());
    }
}
