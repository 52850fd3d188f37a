/*
 * Copies a string-keyed map into a new HashMap, keeping only entries with a non-empty key and a
 * non-null value.
 */
package velverix.context.utils;

import java.util.HashMap;
import java.util.Map;

public class MapSanitizer {

    /**
     * A copy without null or empty keys and without null values. A null map stays null.
     */
    public static <V> Map<String, V> sanitize(Map<String, V> map) {
        if (map == null) {
            return null;
        }
        Map<String, V> clean = new HashMap<String, V>();
        for (Map.Entry<String, V> entry : map.entrySet()) {
            // {a=1, b=null} becomes {a=1}; the HashMap copy does not keep the input's key order.
            if (entry.getKey() != null && entry.getKey().length() > 0 && entry.getValue() != null) {
                clean.put(entry.getKey(), entry.getValue());
            }
        }
        return clean;
    }
}
