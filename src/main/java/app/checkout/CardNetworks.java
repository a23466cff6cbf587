/*
 * Maps an upper-case card network name to network names grouped with it, in a table filled once at
 * class load.
 */
package app.checkout;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CardNetworks {
   private static final Map<String, List<String>> ALIASES = new HashMap<>();

   static {
      ALIASES.put("VISA", Arrays.asList("VISADEBIT", "VISAELECTRON", "VPAY"));
      ALIASES.put("MASTER", Arrays.asList("MAESTRO", "MASTERDEBIT"));
      ALIASES.put("DINERS", Collections.singletonList("DISCOVER"));
      ALIASES.put("UNIONPAY", Collections.singletonList("UNIONPAY_GENERIC"));
   }

   /**
    * Yields null for any other name, lower-case spellings included.
    */
   public static List<String> getAliases(String net) {
      return ALIASES.get(net);
   }
}
