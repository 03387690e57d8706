// Stand-in for the platform's dataentity StringUtils: null-safe text checks and join.
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean isBlank(Object obj) {
        return obj == null || obj.toString().trim().isEmpty();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String join(String[] parts, String sep) {
        return parts == null ? null : String.join(sep, parts);
    }
}
