/*
 * Stand-in for the host platform's string helpers (kd.bos.dataentity.utils).
 */
package kd.bos.dataentity.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
