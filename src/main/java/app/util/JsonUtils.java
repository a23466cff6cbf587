/*
 * Lenient JSONObject readers that return a default instead of throwing when a key is absent: null
 * for strings and arrays, false for booleans. A key that is present but holds the wrong type still
 * throws JSONException.
 */
package app.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static String[] getStringArray(JSONObject object, String key)
        throws JSONException {
        if (object.has(key)) {
            JSONArray array = object.getJSONArray(key);
            // An empty array also yields null, the same as a missing key.
            if (array.length() > 0) {
                String[] result = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    result[i] = array.getString(i);
                }
                return result;
            }
        }
        return null;
    }

    public static String getString(JSONObject object, String key)
        throws JSONException {
        return object.has(key) ? object.getString(key) : null;
    }

    public static Boolean getBoolean(JSONObject object, String key)
        throws JSONException {
        return object.has(key) ? object.getBoolean(key) : false;
    }

}
