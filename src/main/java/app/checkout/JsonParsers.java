/*
 * Static helpers that read values out of a checkout request JSON. They cover the UI mode, payment
 * item arrays and the MSDK flow. One helper lists the brands flagged with ThreeDV2, expanded
 * through CardNetworks aliases.
 */
package app.checkout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.MsdkFlow;
import app.config.UiMode;
import app.payment.PaymentItem;
import app.util.JsonUtils;

class JsonParsers {
   static UiMode parseUiMode(JSONObject request) {
      // optString yields "" for a missing key, so anything other than exactly "hybrid" falls back
      // to NATIVE.
      if (request.optString("ui").equals("hybrid")) {
         return UiMode.HYBRID;
      } else {
         return UiMode.NATIVE;
      }
   }

   static PaymentItem[] parseItems(JSONObject request, String key) throws JSONException {
      ArrayList<PaymentItem> paymentItems = new ArrayList<>();

      if (request.has(key)) {
         JSONArray paymentItemsJson = request.getJSONArray(key);

         for (int i = 0; i < paymentItemsJson.length(); i++) {
            PaymentItem paymentItem = PaymentItem.fromJson(paymentItemsJson.getJSONObject(i));
            if (null != paymentItem) {
               paymentItems.add(paymentItem);
            }
         }
      }

      // Returns null rather than an empty array, both when the key is missing and when no entry
      // parses to a non-null item.
      return paymentItems.isEmpty() ? null : paymentItems.toArray(new PaymentItem[0]);
   }

   static PaymentItem[] copyItems(PaymentItem[] paymentItems) {
      if (null == paymentItems) {
         return null;
      }

      PaymentItem[] items = new PaymentItem[paymentItems.length];

      for (int i = 0; i < items.length; i++) {
         items[i] = paymentItems[i].copy(paymentItems[i]);
      }

      return items;
   }

   // Collects the brands whose "ThreeDV2" flag is set, together with their alias brands.
   static String[] getThreeDsKeys(JSONObject paymentBrands) throws JSONException {
      List<String> enabledKeys = new ArrayList<>();

      Iterator<String> it = paymentBrands.keys();

      while (it.hasNext()) {
         String key = it.next();

         if (key.contains("ThreeDV2") && JsonUtils.getBoolean(paymentBrands, key)) {
            // Takes the upper-cased prefix before "ThreeDV2". For example, "visaThreeDV2": true
            // gives "VISA", and the aliases VISADEBIT, VISAELECTRON and VPAY are then added.
            String childKey = key.substring(0, key.indexOf("ThreeDV2")).toUpperCase();

            enabledKeys.add(childKey);

            List<String> netAliases = CardNetworks.getAliases(childKey);

            if (null != netAliases) {
               enabledKeys.addAll(netAliases);
            }
         }
      }

      // Sorting makes the result independent of JSON key order; the example above yields VISA,
      // VISADEBIT, VISAELECTRON, VPAY.
      Collections.sort(enabledKeys);

      return enabledKeys.toArray(new String[0]);
   }

   static MsdkFlow parseMsdkFlow(JSONObject request) throws JSONException {
      if (request.has("msdkFlow")) {
         if (request.getString("msdkFlow").equals("web")) {
            return MsdkFlow.WEB;
         } else if (request.getString("msdkFlow").equals("disabled")) {
            return MsdkFlow.DISABLED;
         }
      }

      // Reached when msdkFlow is missing or holds any value other than "web" or "disabled".
      return MsdkFlow.APP;
   }
}
