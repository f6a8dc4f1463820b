/*
 * Upper-cases only the first character and returns null and empty strings unchanged.
 */
package au.com.wavedigital.utils;

public class StringUtils {

    public static String capitalize(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
