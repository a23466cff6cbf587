/*
 * Plain JUnit tests of JsonParsers' static helpers. They cover enum parsing and its defaults,
 * parsing and copying payment items, and collecting ThreeDV2 brand keys.
 */
package app.checkout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

import app.config.MsdkFlow;
import app.config.UiMode;
import app.payment.PaymentItem;

public class JsonParsersTest {

    @Test
    public void parsesUiModeAndMsdkFlow() throws Exception {
        assertEquals(UiMode.HYBRID, JsonParsers.parseUiMode(new JSONObject("{\"ui\":\"hybrid\"}")));
        assertEquals(UiMode.NATIVE, JsonParsers.parseUiMode(new JSONObject("{\"ui\":\"native\"}")));
        // An absent ui key gives NATIVE, the same as an explicit native.
        assertEquals(UiMode.NATIVE, JsonParsers.parseUiMode(new JSONObject()));
        assertEquals(MsdkFlow.WEB, JsonParsers.parseMsdkFlow(new JSONObject("{\"msdkFlow\":\"web\"}")));
        assertEquals(MsdkFlow.DISABLED, JsonParsers.parseMsdkFlow(new JSONObject("{\"msdkFlow\":\"disabled\"}")));
        // Any value other than web or disabled, and also a missing key, falls back to APP.
        assertEquals(MsdkFlow.APP, JsonParsers.parseMsdkFlow(new JSONObject("{\"msdkFlow\":\"other\"}")));
        assertEquals(MsdkFlow.APP, JsonParsers.parseMsdkFlow(new JSONObject()));
    }

    @Test
    public void parsesAndCopiesPaymentItems() throws Exception {
        JSONObject request = new JSONObject("{\"items\":[{\"label\":\"Tea\",\"amount\":\"2.50\"},"
            + "{\"label\":\"no amount\"},{\"label\":\"Cake\",\"amount\":\"4.00\"}],\"bad\":[{}]}");
        // The middle item has no amount and is left out, so two items remain and the second one is
        // Cake.
        PaymentItem[] items = JsonParsers.parseItems(request, "items");
        assertEquals(2, items.length);
        assertEquals("Tea", items[0].getLabel());
        assertEquals("4.00", items[1].getAmount());
        // An array with no usable item, like bad, gives null instead of an empty array, just as a
        // missing key does.
        assertNull(JsonParsers.parseItems(request, "bad"));
        assertNull(JsonParsers.parseItems(request, "missing"));

        PaymentItem[] copies = JsonParsers.copyItems(items);
        // The copy is a new object with the same label and amount, so changing one array never
        // affects the other.
        assertNotSame(items[1], copies[1]);
        assertEquals("Cake", copies[1].getLabel());
        assertEquals("4.00", copies[1].getAmount());
        assertNull(JsonParsers.copyItems(null));
    }

    @Test
    public void collectsThreeDsBrandsWithAliases() throws Exception {
        JSONObject brands = new JSONObject("{\"visaThreeDV2\":true,\"MASTERThreeDV2\":true,"
            + "\"AMEXThreeDV2\":true,\"JCBThreeDV2\":false,\"DINERS\":true}");
        // JCBThreeDV2 is false and DINERS lacks the ThreeDV2 suffix, and neither appears. The
        // expected order is alphabetical, and names such as MAESTRO and VPAY that no input key
        // spells out come from aliases.
        assertArrayEquals(new String[] {"AMEX", "MAESTRO", "MASTER", "MASTERDEBIT", "VISA", "VISADEBIT",
            "VISAELECTRON", "VPAY"}, JsonParsers.getThreeDsKeys(brands));
    }
}
