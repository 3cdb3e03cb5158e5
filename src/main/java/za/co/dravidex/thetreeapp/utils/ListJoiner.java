package za.co.dravidex.thetreeapp.utils;

import java.util.List;

/**
 * Joins list values into the comma-separated text of an SQL "in (...)" list: ids as they are,
 * guids in single quotes. For example [1, 2, 3] gives "1,2,3" and [a, b] gives "'a','b'".
 */
public class ListJoiner {

    public static String joinInts(List<Integer> ids) {
        return join(ids, "");
    }

    public static String joinStrings(List<String> guids) {
        return join(guids, "'");
    }

    /**
     * Returns null for an empty list.
     */
    public static String toIdList(List<?> ids) {
        return ids.isEmpty() ? null : join(ids, "");
    }

    public static String toGuidList(List<?> guids) {
        return join(guids, "'");
    }

    private static String join(List<?> values, String quote) {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Object value : values) {
            if (!first) {
                result.append(',');
            }
            first = false;
            result.append(quote).append(value).append(quote);
        }
        return result.toString();
    }
}
