/*
 * Defaulting helpers: empty(s) turns only null into "", while empty(s, def) turns null or "" into
 * def.
 */
package la.renzhen.rtpt.admin.util;

public class Strings {

    public static String empty(String str) {
        return str == null ? "" : str;
    }

    public static String empty(String str, String def) {
        return str == null || str.isEmpty() ? def : str;
    }
}
